/*
 * Maps the numeric result codes of a JSON reply to named constants, each holding its own code.
 * GetValue turns a raw code back into a constant, while Compare and getCode let callers test or
 * read the number.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mcommunication.Minternet;

public enum MJsonErrors {

    Json_RESULT_OK(0),
    Json_Request_Didnothave_data(-1),
    Json_Blocked_TerminalId(-10100),
    Json_Invalid_TerminalId(-10101),
    Json_Sent_File_Was_Too_Big(-10200),
    Json_Sent_File_has_been_sent(-10201),
    Json_Fault(-10302),
    Json_Invalid_DDD_File(-10300),
    Json_Card_HasnotJoinedToCompany(-10400),
    Json_Request_Was_Empty(-10401),
    Json_TimeOut(-10402),
    Json_Company_Subscription_DoesNotHave_MorePlace(-10501),
    Json_Subscription_expired(-10502),
    Json_Company_Doesnothave_subscription(-10500),

    Json_CardId_WasRemoved_From_Company_In_Fortnigth(-10503),
    Json_Subscription_Fault(-10504),
    Json_AETRAPI_ERROR_COMPANY_WORKINGTERM_ENDED(-10505),
    Json_NO_FIRMWARE_UPDATE_FOUND(-10600),


    Json_Undefinited_Fault(-99999);

    /**
     * The number this constant stands for, set once in the constructor.
     */
    private final int code;

    MJsonErrors(int code){
        this.code = code;
    }

    public int getCode(){
        return this.code;
    }

    public boolean Compare(int code){
        return (this.code == code);
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code equals value;
     * for example, -10201 gives Json_Sent_File_has_been_sent.
     */
    public static  MJsonErrors GetValue(int value) {

        MJsonErrors[] TerminalStatus = values();

        for (int i = 0; i < TerminalStatus.length; i++) {

            if (TerminalStatus[i].Compare(value)) {
                return TerminalStatus[i];
            }
        }

        // Any code not listed maps to Json_Undefinited_Fault. For example,
        // -12345 becomes Json_Undefinited_Fault.
        return MJsonErrors.Json_Undefinited_Fault;
    }

}
