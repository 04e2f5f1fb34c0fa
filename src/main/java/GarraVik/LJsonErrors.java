/*
 * Maps the integer error codes in server JSON replies to named constants, grouped by hundreds,
 * with 0 meaning success. GetValue turns a raw code back into a constant by scanning values() and
 * falls back to Json_Undefinited_Fault. ToString gives readable text for a handful of subscription
 * rejections only.
 */
package GarraVik;

public enum LJsonErrors {
    Json_RESULT_OK (0),

    //JsonRequest error codes.
    Json_Request_Didnothave_data (-1),

    //Request errors
    Json_Blocked_TerminalId (-10100),
    Json_Invalid_TerminalId (-10101),
    // Aetr api error code to identify that the supplied terminal id already exists
    Json_AETRAPI_ERROR_TERMINAL_ID_ALREADY_EXIST (-10102),

    Json_Sent_File_Was_Too_Big (-10200),
    Json_Sent_File_has_been_sent (-10201),

    Json_Fault (-10302),
    Json_Invalid_DDD_File (-10300),

    //Subscription error codes
    Json_Card_HasnotJoinedToCompany (-10400),
    Json_Request_Was_Empty (-10401),
    Json_TimeOut (-10402),

    Json_Company_Subscription_DoesNotHave_MorePlace (-10501),
    Json_Subscription_expired (-10502),
    Json_Company_Doesnothave_subscription (-10500),
    Json_CardId_WasRemoved_From_Company_In_Fortnigth (-10503),
    Json_Subscription_Fault (-10504),
    /* Aetr api error code to identify reject reason when working term has ended */
    Json_AETRAPI_ERROR_COMPANY_WORKINGTERM_ENDED (-10505),

    //Firmware update errors
    Json_NO_FIRMWARE_UPDATE_FOUND (-10600),

    Json_Undefinited_Fault (-99999),
    ;
    /**
     * Fixed per constant, and no two constants share a code, so GetValue finds exactly one match
     * or none.
     */
    private final int Code;
    private String Url;

    LJsonErrors(int Code)
    {
        this.Code = Code;
    }

    public int getCode() { return this.Code; }

        public boolean Compare (int Code)
        {
            return (this.Code==Code);
        }

        /**
         * Linear search over all constants, so declaration order doesn't matter. For example,
         * GetValue(-10102) gives Json_AETRAPI_ERROR_TERMINAL_ID_ALREADY_EXIST, while an unlisted
         * code such as -7 gives Json_Undefinited_Fault, the same constant that -99999 maps to.
         */
        public static LJsonErrors GetValue (int Code)
        {
            LJsonErrors[] errors = values();
            int i;
            for (i=0; i<errors.length; i++)
            {
                if (errors[i].Compare(Code))
                    return errors[i];
            }
            return Json_Undefinited_Fault;
        }

        /**
         * Static and taking the constant as an argument, so it overloads rather than overrides
         * Enum.toString. Only five subscription codes have text and every other constant yields an
         * empty string. A null argument throws NullPointerException from the switch.
         */
        public static String ToString (LJsonErrors code)
    {
        switch (code)
        {
            case Json_Card_HasnotJoinedToCompany:
                return "Card has not joined to Company";
            case Json_Company_Subscription_DoesNotHave_MorePlace:
                return "Company subscription does not have more place";
            case Json_Subscription_expired:
                return "Subscription expired";
            case Json_Company_Doesnothave_subscription:
                return "Company does not have subscription";
            case Json_CardId_WasRemoved_From_Company_In_Fortnigth:
                return "CardId was removed from company in fortnight";
        }

        return "";
    }

}
