package eu.renvirel.stygy.commonlibrary.CInternet;

/**
 * Kinds of server request. NULL comes first, so it has ordinal 0. Inserting or reordering
 * constants shifts every later ordinal, and renaming one changes its name() and valueOf() string.
 */
public enum CUploadTypes
{
    NULL,
    getServerTime,
    downloaderupload,
    uploaddd,//normal tacho card upload
    uploadddMfile,

    uploadddfromcardreader,

    get_card_info,
    youtubeswitcher,

    registration,
    jointocompany_registration,
    validateemailaddress,
    validateemailaddress_for_jointocompany,
    chageregistration,
    IsRegistered,
    IsRegisteredAfterChangedDevice,
    Statistic,
    IsBetatest,
    GetSubscriptionInfo,
    GetSubscriptionInfoFromWebshop,
    GetSubscriptionInfoCardreader,
    CheckCompanyWorkingterm,
    GetTokenInfo,
    devicechange,
    getGDPR,
    getGDPR_no_English,
    getAFSZ,
    getAFSZ_no_English,
    LanguageIsChanged,

    Check_join_to_company,

    CheckVehicle_lastUpload_time,
    GetProducts,
    GetWebShopUser,

    Order,
    GetPaymentMethods,

    Get_community_tax_number,

    firmware_update_check,
    download_firmware,

    getLastSimulationData,
    getLastddd,

    getworktime,
    update_worktime,

    upload_purchase,
    GetGeocode,
    Destination,

    getUsedvehicles,
    getplannigdata,
    getSimulationData,

    get_prg_closed,
    GetVoice,
}
