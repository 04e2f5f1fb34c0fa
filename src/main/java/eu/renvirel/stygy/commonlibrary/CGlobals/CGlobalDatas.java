/*
 * Serves as the program's shared store: public static fields that any class can read and reassign,
 * with no locking, covering session data such as the driver, company, device, firmware, shop,
 * database handles, voice state and location. Final Boolean switches near the top can change only
 * by editing the source. Several mutable fields take their start value from showdebugtext,
 * FormatParticio or do_not_speak, so changing one of those switches moves every default tied to
 * it. Most session fields start as null, false, -1 or an enum's NULL/Null member until other code
 * assigns them; a few objects and the nation code are made when the class loads.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

import android.content.Context;
import android.content.res.AssetManager;
import android.location.Location;
import android.os.Handler;

import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CInternet.Prg_closed_Str;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.ActivePaymentMethodSTR;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.ItemStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Payment_methods;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Payment_types;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.WebShopUserStr;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolUtc;
import eu.renvirel.stygy.commonlibrary.Ctools.CardStatements;
import eu.renvirel.stygy.commonlibrary.Database.ManageDataBase;
import eu.renvirel.stygy.commonlibrary.Database.ManagePlannerDataBase;
import eu.renvirel.stygy.commonlibrary.Database.MinimumWageDataBase;
import eu.renvirel.stygy.commonlibrary.Database.myTachoDataBase;
import eu.renvirel.stygy.commonlibrary.IMI.Driver_TokenStr;
import eu.renvirel.stygy.commonlibrary.IMI.Posting_ConfirmationStr;
import eu.renvirel.stygy.commonlibrary.IMI.PostingsStr;
import eu.renvirel.stygy.commonlibrary.Minimumwage.Driver_to_CompanyStr;
import eu.renvirel.stygy.commonlibrary.MonthView.HolidayStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.nation_holiday;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CGlobalDatas {


    public static final Boolean Debug_version = false;
    public static final Boolean Show_Planner_real_name = false;
    public static final Boolean Waberers_test = false;
    public static final Boolean Show_AETRPlan = true;
    public static final Boolean Show_parkingPlace = false;
    /**
     * The only non-final flag in this block, so it alone can be switched while the program runs.
     */
    public static       Boolean TachographIndirectly_forced_debug = false;
    /**
     * Fields initialised from this value (CheckBaseOfWorkingTime, CheckNightWorking,
     * reduced_rest_strict, speaker_on, lock_showing_results) start true; each copies it once at
     * class load.
     */
    public static final Boolean showdebugtext = true;

    public static final Boolean debugserver                         = false;

    public static final Boolean deletedDataBase    = false;
    public static final Boolean enablereadTrep24 = false;
    public static final Boolean showpopupinformation_Enabled = false;
    public static final Boolean Endversion                    = false;
    /**
     * usbhostissupported, there_are_more_companies, deviceWasChanged and
     * WaitForAcceptdeviceWasChanged copy this false value at class load; reassigning them later
     * leaves this constant unchanged.
     */
    public static final Boolean FormatParticio                = false;

    public static final String Planner_DatabaseName = "RenviRelPlanner.db3";
    public static final String IniFileName = "MiniManager.ini";

    public static final String DownloadFrimwareStability = "stable";
    public static final String DownloaderFrimwareStability = "stable";

    public static final String lastfirmwareversion = "19.03.20.20";

    public static AssetManager assetManager = null;

    public static Calendar lastfrontdevicestart = null;

    public static int  actual_VuGeneration = 1;

    public static final int min_week_of_planning = 4;
    public static final int max_week_of_planning = 5;

    /**
     * Flags declared as boxed Boolean can hold null; an if-test on one that was set to null throws
     * NullPointerException when it is unboxed.
     */
    public static Boolean ble_not_supported = false;

    public static Boolean worktimeset = false;
    public static Boolean WorkTimeSettingModified = false;

    public static Boolean CheckBaseOfWorkingTime = showdebugtext;

    public static Boolean CheckNightWorking = showdebugtext;
    /**
     * Seconds after midnight: 22 * 3600 = 79200 is 22:00 and 6 * 3600 = 21600 is 06:00, so the
     * night window wraps past midnight with start greater than stop.
     */
    public static final int Basic_StartNight22 = (22 * 3600);
    public static final int Basic_StopNinght06 = (6 * 3600);

    /**
     * Adjustable window that starts at the basic values; the Basic_ constants keep the defaults
     * after these change.
     */
    public static int StartNight22 = Basic_StartNight22;
    public static int StopNinght06 = Basic_StopNinght06;

    /**
     * Both defaults sit at the low end of their bounds (start 0 within 0..10800, stop 14400 within
     * 14400..25200); nothing in this class clamps later assignments to those bounds.
     */
    public static int Law_night_start = 0;
    public static int Law_night_stop = 14400;
    public static final int Law_night_start_min = 0;
    public static final int Law_night_start_max = 10800;


    /**
     * Unlike the final start bounds, these stop bounds can be reassigned at runtime, which moves
     * the allowed stop range.
     */
    public static int Law_night_stop_min = 14400;
    public static int Law_night_stop_max = 25200;

    public static Boolean reduced_rest_strict = showdebugtext;

    /**
     * Handlers stay null until a component assigns them, so posting through any of them needs a
     * null check first.
     */
    public static android.os.Handler handrlerforenduser = null;
    public static android.os.Handler handlerforservice = null;
    public static Programtype programtype = Programtype.NULL;
    public static boolean firmwarefault = false;
    public static String GDPRhtml = null;
    public static String AFSZhtml = null;
    public static Calendar lastGDPRrequestTime = null;
    public static String lastGDPRrequestlanguage = null;
    public static Boolean usbhostissupported = FormatParticio;
    public static Boolean InternetIsWorking = false;
    public static Context context = null;
    public static Boolean DemoMode = false;
    public static String LocalLanguage = null;
    public static String Checked_device_firmware_version = null;
    public static String Downloaded_firmware_version = null;
    public static int BootloaderStatement = 0;
    public static ArrayList<YoutubeSwitcherStr> YoutubeSwitcher = null;
    public static Calendar YoutubeSwitcher_Update_time = null;
    public static String BluetoothMacAddress = null;
    public static String BluetoothMacAddressName = null;
    public static String EmailAddress = null;
    public static Boolean there_are_more_companies = FormatParticio;
    public static String Company_name = null;
    /**
     * -1 until a company id is stored; Companies stays null until a list is assigned.
     */
    public static int Company_id = -1;
    public static ArrayList<Driver_to_CompanyStr> Companies = null;
    public static Boolean AcceptGDPR = false;
    public static Boolean AcceptNewsLetters = false;

    public static String DownloadFrimwareType = "downloader";
    public static String FirmwareType = null;
    public static String BluetoothModuleSoftwareVersionNumber = null;

    public static final String BluetoothModuleSoftwareVersionNumberFirstIndirectDownloading = "20.06.30.00";

    public static         String IMEI = null;
    public static CDevice_types device = CDevice_types.NULL;
    public static Boolean join_to_company = false;
    public static Calendar Checked_device_firmware_time = null;
    public static Calendar expires_at = null;
    public static Calendar Vehicle_lastUpload_time = null;
    public static Calendar Vehicle_lastReading_time = null;
    public static UserStatement userStatement = UserStatement.Null;
    public static Animationstatement animationstatement = Animationstatement.waitfordevice;
    public static CardStatements tachographcardsstatement = null;
    public static Boolean deviceWasChanged = FormatParticio;
    public static Boolean WaitForAcceptdeviceWasChanged = FormatParticio;
    public static Calendar ServerTime = null;
    public static WebShopUserStr webShopUser = null;
    public static Payment_types payment_type = null;
    public static Payment_methods payment_method = null;
    public static ArrayList<ItemStr> Items = null;
    public static Boolean RegisteredUser = false;
    public static int testperiodindays = 30;
    public static String LocalCountry = null;
    public static String NetworkCountry = null;
    public static ArrayList Products = null;
    public static String validated_community_tax_number = null;
    public static String validated_community_tax_number_invalid = null;
    public static Calendar validated_community_tax_number_at = null;
    public static ActivePaymentMethodSTR  banksenabled = null;
    /**
     * Database handles start null; DataBaseIsReady is a separate field and changes only when it is
     * assigned, not when a handle is set.
     */
    public static ManageDataBase DataBase = null;
    public static myTachoDataBase mytachoDataBase = null;
    public static Boolean DataBaseIsReady = false;

    /**
     * Made at class load with the no-argument constructor, so it is not null at start: all parts
     * on except DetailedSpeed, both slot flags and UploadDdd.
     */
    public static DownloaderConfigurationStr downloaderConfiguration = new DownloaderConfigurationStr();
    public static DataTransferStr dataTransfer = new DataTransferStr();

    /**
     * Two-element arrays indexed 0 and 1; each element starts null until written.
     */
    public static String[] DriverIds = new String[2];
    public static String[] DriversNames = new String[2];
    /**
     * -1 until a slot number is stored; subscriptionLevel starts at the enum's NULL member.
     */
    public static int SubscriberSlotnumber = -1;
    public static SubscriptionLevels subscriptionLevel = SubscriptionLevels.NULL;

    public static TriState Deadline_is_written_into_Google_Calendar = TriState.Null;

    /**
     * All four warning values start at -1 until set.
     */
    public static int warning_before_nextcardreading = -1;
    public static int warning_before_nexttachographdownloading = -1;
    public static int warning_before_nextservice = -1;
    public static int warning_before_renewalcard = -1;

    public static Boolean Application_has_been_introduced = false;

    public static TriState K_Line_Statement = TriState.Null;

    /**
     * Same start values (automatic, -1) as the like-named fields in DownloaderConfigurationStr,
     * but separate storage: changing one set does not change the other.
     */
    public static Trep02 trep02 = Trep02.automatic;
    public static int setabledays = -1;
    public static int offsetofrealtime = 0;
    public static boolean UploadDddd = false;

    public static final String Bell = "@bell#";

    public static ManagePlannerDataBase planner_database = null;
    public static MinimumWageDataBase minimumWage_database = null;

    /**
     * These lists start null, unlike postings, which starts empty; read them only after a null
     * check.
     */
    public static ArrayList<Planning_data_str> drivers_list = null;
    public static ArrayList<Prg_closed_Str> prg_closeds = null;

    /**
     * No initialiser, so as a static reference it starts null.
     */
    public static CreateDriverEventList_smart createdrivereventlist;


    public static Calendar previous_weekly_rest_timeEnd = null;
    public static Calendar next_weekly_rest_timeBegin = null;
    public static Calendar next_weekly_rest_timeEnd = null;
    public static Boolean next_weekly_rest_based_on_mobility = false;

    public static int last_of_next_weekly_rest = 0;

    public static Boolean crossborder_enter_automatically = false;
    public static Boolean get_crossborder_signal = false;
    public static String actual_country_by_crossborder = null;


    /**
     * Start value for wait_for_is_voice_exist, is_voice_exist, dafni_introduced,
     * vocal_introduction, Database_is_ready and ISBUS, which all begin false by copying it.
     */
    public static final Boolean do_not_speak = false;
    public static       Boolean wait_for_is_voice_exist = do_not_speak;
    public static   Boolean is_voice_exist = do_not_speak;
    public static String voice_language = null;
    public static   Boolean speaker_on = showdebugtext;
    public static Boolean dafni_introduced = do_not_speak;
    public static Boolean vocal_introduction = do_not_speak;
    public static Calendar vocal_evaluation_time = null;


    public static Handler Google_Voice_handler = null;
    public static Handler handlerMyService = null;
    public static Handler handlerVoice_toast = null;
    /**
     * -1 until a toast id is stored.
     */
    public static int Voice_toast_id = -1;
    public static Handler Back_handlerVoice_toast = null;

    public static Boolean lock_showing_results = showdebugtext;
    public static String card_id_message = null;
    public static String company_group_message = null;
    public static String company_group = null;

    public static target_planning_processStr target_planning_process = null;
    public static String showed_language = null;
    /**
     * Separate field from DataBaseIsReady; assigning one leaves the other as it was.
     */
    public static Boolean Database_is_ready = do_not_speak;

    public static String Last_DriverId = null;
    public static String DriverId = null;
    public static String DriverFirstName = null;
    public static String DriverLastName = null;

    public static Calendar DriverBirthday = null;
    public static Calendar DriverCardValidityStop = null;
    public static Calendar memberStateCertificateEOV = null;
    public static Calendar cardCertificateEOV = null;

    public static String PasswordfromBirthday = null;

    public static String driver_s_license_number = null;

    public static String Lastfront_numberplate = null;
    public static String Last_NumberPlate = null;
    public static String actual_NUmberPlate = null;
    public static String NumberPlate = null;

    public static Boolean ISBUS = do_not_speak;


    public static ArrayList<CountryStr> countries = null;

    /**
     * 0 until set; since 0, 0 is itself a valid coordinate, a missing position cannot be told
     * apart by value alone, while location stays null until assigned.
     */
    public static double Latitude = 0;
    public static double Longitude = 0;

    public static Location location = null;
    public static String Actual_country = null;

    public static Posting_ConfirmationStr posting_confirmation = null;


    public static Driver_TokenStr driver_token = null;

    /**
     * The posting declarations fetched since the start; empty until the first one arrives.
     */
    public static ArrayList<PostingsStr> postings = new ArrayList<>();

    /**
     * Holiday lists start null until assigned.
     */
    public static ArrayList<nation_holiday> nation_holidays = null;

    public static ArrayList<HolidayStr> Holidays = null;

    /**
     * Computed once when the class is first loaded, from Locale.getDefault().getCountry(); a later
     * change of the default locale does not update it unless the field is reassigned.
     */
    public static int nation = CToolUtc.Code2_to_byte(Locale.getDefault().getCountry());




}
