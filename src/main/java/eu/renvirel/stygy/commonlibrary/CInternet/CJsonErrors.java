/*
 * Maps the integer result codes of JSON responses to named constants: 0 is success and the errors
 * are negative. GetValue scans values() in declaration order and returns the first constant whose
 * code matches. Any code not listed falls back to Json_RESULT_OK, so here an unknown code looks
 * the same as success; CJsonInterpreter tells them apart by the raw number. ToString gives English
 * text only for five company and subscription errors.
 */
package eu.renvirel.stygy.commonlibrary.CInternet;

public enum CJsonErrors {
    Json_RESULT_OK (0),
    Json_Request_Didnothave_data (-1),
    Json_Email_has_already_been_taken (-10001),
    Json_Phone_already_registered (-10002),
    Json_Validation_error (-10003),
    Json_Blocked_TerminalId (-10100),
    Json_Invalid_TerminalId (-10101),
    Json_TERMINAL_ID_ALREADY_EXISTS (-10102),
    Json_USER_OR_PWD_INVALID (-10103),
    Json_User_Not_Found (-10104),
    Json_A_user_already_claimed_this_purchase_with_a_different_IMEI (-10105),
    Json_Sent_File_Was_Too_Big (-10200),
    Json_Sent_File_has_been_sent (-10201),
    Json_Invalid_DDD_File (-10300),
    Json_Fault (-10302),
    Json_Card_HasnotJoinedToCompany (-10400),
    Json_Request_Was_Empty (-10401),
    Json_TimeOut (-10402),
    Json_NEWER_DATA_EXISTS (-10403),
    Json_No_record_found (-10404),
    Json_Company_Doesnothave_subscription (-10500),
    Json_Company_Subscription_DoesNotHave_MorePlace (-10501),
    Json_Subscription_expired (-10502),
    Json_CardId_WasRemoved_From_Company_In_Fortnigth (-10503),
    Json_Subscription_Fault (-10504),
    Json_AETRAPI_ERROR_COMPANY_WORKINGTERM_ENDED (-10505),
    Json_No_valid_agreement_found (-10506),
    Json_NO_FIRMWARE_UPDATE_FOUND (-10600),
    Json_USERNAME_OR_PASSWORD_INCORRECT(-10800),
    Json_MISSING_CARD_ID (-10900),
    Json_INVALID_CARD_ID (-10901),
    Json_SUBSCRIPTION_EXPIRED (-10902),
    Json_No_Subscription(-10903),
    Json_AETRAPI_ERROR_NO_DEFAULT_WORK_DEF_FOR_COMPANY (-11000),
    Json_NO_SIMULATION_FOR_CARD (-11200),
    Json_AETRAPI_ERROR_CARD_NOT_FOUND (-11300),
    Json_AETRAPI_ERROR_NO_DEFINITION_FOUND (-11301),
    Json_This_order_has_already_been_acknowledged (-11400),
    Json_Text_not_found_in_the_Alltranslates_table (-11500),
    Json_vehicle_cannot_be_found_in_the_selected_company(-12100),
    Json_WRONG_FORMAT (-50000),
    Json_NO_USER (-50001),
    Json_WRONG_TERMINAL_ID (-50002),
    Json_NO_SUBSCRIPTION (-50003),
    Json_Invalid_EmailAddress (-50004),
    Json_Undefinited_Fault (-99999),

    Json_terminal_does_not_exist(-100000),
    Json_COMPANY_NOT_EXIST(-100001),
    Json_driver_does_not_exist(-100002),
    Json__DRIVER_NOT_HAVE_VEHICLE(-100003),
    Json_pdf_does_not_exist(-100004),
    Json_pdf_not_valid(-100005)
    ;

    /**
     * Numeric code exchanged with the server, matched by Compare and searched by GetValue.
     */
    private final int code;

    private CJsonErrors(int code) {
        this.code = code;
    }
    public int getCode() { return code; }
    public boolean Compare(int comparecode){ return this.code == comparecode; }
    /**
     * Linear search over all constants: GetValue(-10502) returns Json_Subscription_expired, while
     * GetValue(-12345), matching nothing, returns Json_RESULT_OK.
     */
    public static CJsonErrors GetValue(int code){
        int i;
        CJsonErrors[] Interface_URL_Type_vals = CJsonErrors.values();
        for(i=0; i< Interface_URL_Type_vals.length;i++) {if(Interface_URL_Type_vals[i].Compare(code)) {return Interface_URL_Type_vals[i];}}
        return Json_RESULT_OK;
    }
    /**
     * Returns display text for five subscription or company-membership errors and an empty string
     * for every other constant, success included.
     */
    public static String ToString(CJsonErrors jsonErrors){
        switch (jsonErrors){
            case Json_Card_HasnotJoinedToCompany:return "Card has not joined to Company";
            case Json_Company_Subscription_DoesNotHave_MorePlace:return "Company subscription does not have more place";
            case Json_Subscription_expired: return "Subscription expired";
            case Json_Company_Doesnothave_subscription:return "Company does not have subscription";
            case Json_CardId_WasRemoved_From_Company_In_Fortnigth:return "CardId was removed from company in fortnight";
            default:return "";
        }
    }
}
