/*
 * Maps each communication result to a fixed integer: zero for success and a distinct negative
 * number for each failure. Code that receives a bare int can turn it back into a constant with
 * GetValue, which scans all constants in order.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MCommunicationFault;

public enum MCommunicationErrorCode {
    RESULT_OK (0),
    RESULT_ERROR_WRITE    (-2),
    RESULT_ERROR_READ    (-3),
    OutputStream_Is_Null_WRITE    (-4),
    OutputStream_Is_Not_Opened_WRITE    (-5),
    Result_Time_Out (-6),
    OutputStream_Is_Not_Right_data (-7),
    Socket_Can_not_Connect (-8),
    Write_data_size_is_fault (-9),
    Answer_data_size_is_fault (-10),
    Answer_is_too_short (-11),
    There_is_not_tachograph_header  (-12),
    Answer_data_length_shorter_than_signed (-13),
    mBlueToothSocket_was_broken (-14),
    Bluetoothmodule_read_process_was_broken (-15),
    VU_requested_data_is_not_granted (-16),
    Request_upload_order_doesn_t_have_positive_response (-17),
    CloseLastAuthenticationAndOpenANew_manageCompanyCard_is_null (-18),
    CloseLastAuthenticationAndOpenANew_error_in_RemoteCompanyCardRead (-19),
    CloseLastAuthenticationAndOpenANew_error_in_CompanyCardToVUData (-20),
    CloseLastAuthenticationAndOpenANew_error_in_Authentication_process (-21),
    CreateRemoteDownloadDataRequestActivities_days_is_null (-22),
    Bluetoothmodule_has_been_closed (-23),
    DG_APDU_write_was_wrong (-24),
    DG_APDU_fault_answer (-25),
    DG_APDU_write_fault_answer (-26),
    DG_APDU_data_is_empty (-27),
    DG_APDU_Answer_length_error (-28),
    ManageCompanyCardSocket_read_process_was_broken (-29),
    DG_APDU_read_negativ_length (-30),
    mBlueToothAdapter_is_null (-31),
    InternetIsNotWorking (-32),
    ThereIsNotNeworkModul (-33),
    BluetoothEchoMistake (-34),
    DG_APDU_Does_not_find_NumberPlate (-35),
    CloseLastAuthenticationAndOpenANew_Can_not_open_tachograph_authentication (-36),
    TREP60_DigitalSignature_mistake (-37),
    TREP61_DigitalSignature_mistake (-38);


    private final int code;

    /**
     * Each constant stores its number here, and getCode and Compare read it back.
     */
    private MCommunicationErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public boolean Compare(int i) {
        return (code == i);
    }

    /**
     * A linear search over values(). GetValue(-6) returns Result_Time_Out. An int that matches no
     * constant, such as -1 or 5, also returns RESULT_OK, so the caller cannot tell it apart from a
     * real 0.
     */
    public static MCommunicationErrorCode GetValue(int i) {



        MCommunicationErrorCode[] values = MCommunicationErrorCode.values();
        for (int i1 = 0; i1 < values.length; i1++) {
            if (values[i1].Compare(i)) {
                return values[i1];
            }
        }
        return MCommunicationErrorCode.RESULT_OK;
    }
}
