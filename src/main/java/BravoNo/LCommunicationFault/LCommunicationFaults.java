/*
 * Public string constants naming fault codes of tachograph communication, read statically; the
 * class holds no state.
 */
package BravoNo.LCommunicationFault;

/**
 * A kommunikáció hibaüzenetei.
 */
public class LCommunicationFaults {

    /**
     * A tachohoz nem lehet kapcsolódni
     */
    public final static String Can_not_connect_to_the_tachograph="201";
    public final static String Timeout_At_Wait_For_FinishDirectWrite="202";
    public final static String Fault_Answer_Length="FF";
    public final static String Fault_Trep01="101";
    public final static String Fault_CFile="102";

    /**
     * Codes below are two characters long; like the FF code above, FA is not a decimal number, so
     * these are matched as text, not parsed as integers.
     */
    public final static String Fault_Rejection="10";
    public final static String Fault_ServicesIsNotSupperted="11";
    public final static String Fault_FunctionIsNotSupperted="12";
    public final static String Fault_MessageLengthIsWrong="13";
    public final static String Fault_OutOfRange="31";
    public final static String Fault_RequestFault="22";
    public final static String Fault_ThereIsNotData="FA";
    public final static String Fault_UploadIsrefused="50";

    public LCommunicationFaults() {
        super();
    }
}
