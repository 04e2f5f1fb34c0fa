/*
 * Lists the tachograph's answer codes as enum constants with the byte values they match. Callers
 * can read a constant's value as an int or as hex text, and can turn an int or a hex string back
 * into a constant. Both lookups return RESULT_OK when nothing matches.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MCommunicationFault;

public enum MTachografCommunicationErrorCodes {
    RESULT_OK (0x00),
    Rejection (0x10),
    ServicesIsNotSupperted (0x11),
    FunctionIsNotSupperted (0x12),
    MessageLengthIsWrong (0x13),
    RequestFault (0x22),
    OutOfRange (0x31),
    UploadIsrefused (0x50),
    ThereIsNotData (0xFA),
    Fault_Answer_Length (0xFF),
    Fault_Trep01 (0xF0),
    Fault_CFile (0xF1),
    Can_not_connect_to_the_tachograph (0xF2),
    Interrupted (0xF3);


    private final int code;

    private MTachografCommunicationErrorCodes(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
    /**
     * Lower-case hex without padding or prefix: ThereIsNotData gives "fa" and RESULT_OK gives "0".
     */
    public String getHexCode() {
        return Integer.toHexString(code);
    }
    public boolean Compare (int i){
        return (code==i);
    }

    /**
     * A linear search, so GetValue(0x31) returns OutOfRange. Any value not listed, such as 0x20,
     * returns RESULT_OK.
     */
    public static MTachografCommunicationErrorCodes GetValue (int i){

        MTachografCommunicationErrorCodes[] values = MTachografCommunicationErrorCodes.values();
        for (int i1 = 0; i1 < values.length; i1++) {
            if (values[i1].Compare(i)){
                return values[i1];
            }
        }
        return MTachografCommunicationErrorCodes.RESULT_OK;
    }

    // the string holds the code as hex digits without the "0x" prefix
    public static MTachografCommunicationErrorCodes GetValue (String i){

        int s = 0;
        try
        {
            // Adds the prefix so Integer.decode reads the text as base 16. "fa" becomes 250 and
            // matches ThereIsNotData, which means getHexCode output converts back to the same
            // constant.
            s = Integer.decode("0x"+i);

        }
        catch(Exception exc)
        {
            // Text that does not parse, such as "zz" or an empty string, becomes 0 and therefore
            // maps to RESULT_OK.
            s=0;
        }

        MTachografCommunicationErrorCodes[] values = MTachografCommunicationErrorCodes.values();
        for (int i1 = 0; i1 < values.length; i1++) {
            if (values[i1].Compare(s)){
                return values[i1];
            }
        }
        return MTachografCommunicationErrorCodes.RESULT_OK;
    }
}
