/*
 * Builds ISO 7816-4 command APDUs as plain byte arrays for a smart card that carries
 * tachograph-style files, and turns the two status bytes of a card reply into readable text. No
 * method sends anything or keeps state: each builds a fresh array from its arguments and the
 * public constants. A caller would select a DF by name with ChangeDirectory and then an EF by
 * identifier with SelectFile. READ BINARY and UPDATE BINARY then act on whichever EF the card has
 * selected, so the select commands must go first. After each exchange, the reply's SW1 and SW2
 * bytes can be passed to Dump for a message.
 */
package QuaveVex;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LArrayFunctions;

import java.nio.charset.StandardCharsets;

/************************************************************************************************************************************************************************
 * Managing the added intelligence card
 */
public class  LICC {

    /**
     * Single-byte card type codes; GeCardtType maps the same four non-zero values to these
     * constant names as text.
     */
    public static final byte CARDTYPE_NOTSET        = 0x00; // Card type is not available or not defined
    public static final byte CARDTYPE_DRIVER        = 0x01; // Driver card (holding the employee drivers data)
    public static final byte CARDTYPE_WORKSHOP      = 0x02;
    public static final byte CARDTYPE_CONTROL       = 0x03;
    public static final byte CARDTYPE_COMPANY       = 0x04;


    /**
     * Unboxes the Byte for each comparison, so a null argument throws NullPointerException at the
     * first test; any value other than 0x01 to 0x04, including 0x00 and for example 0x05, yields
     * "CARDTYPE_NOTSET".
     */
    public  String GeCardtType(Byte cardtype) {
        if (cardtype == 0x01) return "CARDTYPE_DRIVER";
        if (cardtype == 0x02) return "CARDTYPE_WORKSHOP";
        if (cardtype == 0x03) return "CARDTYPE_CONTROL";
        if (cardtype == 0x04) return "CARDTYPE_COMPANY";
        return "CARDTYPE_NOTSET";
    }


    /**
     * Two-byte file identifiers that SelectFile splits into a high and a low byte; for example
     * 0xC108 becomes C1 08. They are boxed Integers above the Integer cache range, so compare them
     * with equals rather than ==.
     */
    public static final Integer FILE_ICC                        = 0x0002;
    public static final Integer FILE_IC                         = 0x0005;
    public static final Integer FILE_TACHO_Card_Certificate     = 0xC100;
    public static final Integer FILE_TACHO_CA_Certificate       = 0xC108;
    public static final Integer FILE_TACHO_Application_Identifier =  0x0501;
    public static final Integer FILE_TACHO_Identification       =  0x0520;
    /**
     * 0x2F00 and 0x2F01 are the ISO 7816-4 identifiers of EF.DIR and EF.ATR/INFO, which sit
     * outside the 0x05xx block used by most of the other entries.
     */
    public static final Integer FILE_DIR                        =  0x2F00;
    public static final Integer FILE_ATR_INFO                   =  0x2F01;
    public static final Integer FILE_EXTENDED_LENGTH            =  0x0006;
    public static final Integer FILE_TACHO_Card_Sign_Certificate=  0xC101;
    public static final Integer FILE_TACHO_Link_Certificate     =  0xC109;
    public static final Integer FILE_TACHO_Vehicleunits_Used    =  0x0523;
    public static final Integer FILE_TACHO_Gnss_Places          =  0x0524;
    public static final Integer FILE_TACHO_Card_Download        = 0x050E;
    public static final Integer FILE_TACHO_Driving_Licence_Info = 0x0521;
    public static final Integer FILE_TACHO_Events_Data          = 0x0502;
    public static final Integer FILE_TACHO_Faults_Data          = 0x0503;
    public static final Integer FILE_TACHO_Driver_Activity_Data = 0x0504;
    public static final Integer FILE_TACHO_Vehicles_Used        = 0x0505;
    public static final Integer FILE_TACHO_Places               = 0x0506;
    public static final Integer FILE_TACHO_Current_Usage        = 0x0507;
    public static final Integer FILE_TACHO_Control_Activity_Data= 0x0508;
    public static final Integer FILE_TACHO_Specific_Conditions  = 0x0522;
    public static final Integer FILE_TACHO_Application_Identification_V2 = 0x0525;
    public static final Integer FILE_TACHO_Places_Authentication         = 0x0526;
    public static final Integer FILE_TACHO_GNSS_Places_Authentication    = 0x0527;
    public static final Integer FILE_TACHO_Border_Crossings              = 0x0528;
    public static final Integer FILE_TACHO_Load_Unload_Operations        = 0x0529;
    public static final Integer FILE_TACHO_Load_Type_Entries             = 0x0530;
    public static final Integer FILE_TACHO_VU_Configuration              = 0x0540;


    /**
     * Second group of identifiers in the same 0x0500 to 0x050E range as the group above; every
     * value across both groups is distinct, so any identifier selects a single file.
     */
    public static final Integer FILE_TACHO_Tachograph              = 0x0500;
    public static final Integer FILE_TACHO_Controller_Activity_Data= 0x050C;
    public static final Integer FILE_TACHO_Company_Activity_Data   = 0x050D;
    public static final Integer FILE_TACHO_Card_Download_WS        = 0x0509;
    public static final Integer FILE_TACHO_Calibration             = 0x050A;
    public static final Integer FILE_TACHO_Sensor_Installation_Data= 0x050B;

    // SELECT by DF name: the name is prefixed with 0xFF, only its first five characters are copied
    public byte[] ChangeDirectory(String dirName) {
        // Buffer size is the 5-byte header plus the 0xFF prefix plus one byte per name character;
        // a five-character name gives 11 bytes, which the five copied characters fill exactly.
        byte[] abuff = new byte[dirName.length() + 6];
        // CLA 00, INS A4 (SELECT), P1 04 (select by DF name), P2 0C (ask for no response data).
        abuff[0] = (byte) 0x00 ;
        abuff[1] = (byte) 0xA4 ;
        abuff[2] = (byte) 0x04 ;
        abuff[3] = (byte) 0x0C ;
        // Lc counts the data field, which is the name plus its 0xFF prefix; for a five-character
        // name this is 6. A null dirName already throws at the earlier length() call.
        abuff[4] = LConvert.ToByte(dirName.length() + 1) ;

        // US_ASCII encoding replaces any non-ASCII character with '?'. The five fixed indexes
        // below need at least five characters, or name[4] and earlier reads throw
        // ArrayIndexOutOfBoundsException.
        byte[] name = dirName.getBytes(StandardCharsets.US_ASCII);
        abuff[5] = (byte) 0xFF ;
        abuff[6] = name[0] ;
        abuff[7] = name[1] ;
        abuff[8] = name[2] ;
        abuff[9] = name[3] ;
        abuff[10] = name[4] ;

        return abuff;
    }

    /**
     * Builds a 7-byte SELECT for an elementary file under the current DF: header 00 A4 02 0C, Lc
     * 2, then the identifier high byte first. For FILE_TACHO_Identification (0x0520) the result is
     * 00 A4 02 0C 02 05 20. A null fileID throws NullPointerException when it is unboxed for the
     * masking.
     */
    public byte[] SelectFile( Integer fileID) {
        byte[] abuff = new byte[7];
        abuff[0] = (byte) 0x00 ;
        abuff[1] = (byte) 0xA4 ;
        abuff[2] = (byte) 0x02 ;
        abuff[3] = (byte) 0x0C ;

        // Lc is fixed at 2 because the data field is always the two identifier bytes.
        abuff[4] = (byte) 0x02 ;

        // Masking with 0xFF00 and shifting right by 8 keeps only bits 8 to 15, so any bits above
        // 16 in the argument are dropped; 0xC100 gives C1 here and 00 on the next line.
        abuff[5] = LConvert.ToByte((fileID & 0xFF00) >>> 8) ;
        abuff[6] = LConvert.ToByte((fileID & 0x00FF)) ;

        return abuff;
    }

    /**
     * Builds a 5-byte READ BINARY (INS B0) with no data field. The given value is written into
     * P1-P2, which READ BINARY treats as the position in the selected EF to start from when the
     * top bit of P1 is clear. The amount is Le. For a value of 0x00C8 and amount 0x10 the command
     * is 00 B0 00 C8 10.
     */
    public byte[] ReadFile( Integer fileID ,byte amount ) {
        byte[] abuff = new byte[5];
        abuff[0] = (byte) 0x00 ;
        abuff[1] = (byte) 0xB0 ;
        abuff[2] = LConvert.ToByte((fileID & 0xFF00) >>> 8) ;
        abuff[3] = LConvert.ToByte((fileID & 0x00FF)) ;
        // Le is passed through unchanged; in short form an Le of 0x00 asks for up to 256 bytes.
        abuff[4] = amount ;

        return abuff;
    }


    /**
     * Returns a text for an SW1/SW2 status pair by walking one if/else chain where the first
     * matching branch wins. Exact SW2 values are tested before masked ranges within each SW1
     * block. For example, 63 C2 hits its own "2 try left" branch, while 63 C5 falls through to the
     * counter branch with low nibble 5. Block-level fallbacks come last: "RFU", "-", or a
     * procedure-byte text.
     */
    public  String Dump(byte status1, byte status2) {
        // The starting empty string is never returned, because the chain ends in an unconditional
        // else, so every path assigns result.
        String result = "";
        // status bytes compared as unsigned values
        int sw1 = status1 & 0xFF;
        // From here every comparison works on these 0 to 255 ints. SW2 reaches
        // LArrayFunctions.byteArrayToHexString only after being cast back to byte, and the same
        // holds for its masked low nibble.
        int sw2 = status2 & 0xFF;


        // 0x61 is tested first and ignores SW2 entirely; SW2 is only quoted as the count of bytes
        // waiting. For 61 1C the count shown is 1C. The same wording is reused near the end for
        // SW1 0x9F.
        if	((sw1 == 0x61) )   result = "Command successfully executed; '" + LArrayFunctions.byteArrayToHexString((byte) sw2) + "' bytes of data are available and can be requested using GET RESPONSE";

        else if	((sw1 == 0x62) && (sw2 == 0x00)) result = "No information given (NV-Ram not changed)";
        else if	((sw1 == 0x62) && (sw2 == 0x01)) result = "NV-Ram not changed 1";
        else if	((sw1 == 0x62) && (sw2 == 0x81)) result = "Part of returned data may be corrupted";
        else if	((sw1 == 0x62) && (sw2 == 0x82)) result = "End of file/record reached before reading Le bytes";
        else if	((sw1 == 0x62) && (sw2 == 0x83)) result = "Selected file invalidated";
        else if	((sw1 == 0x62) && (sw2 == 0x84)) result = "Selected file is not valid. FCI not formated according to ISO";
        else if	((sw1 == 0x62) && (sw2 == 0x85)) result = "No Purse Engine enslaved for R3bc";
        else if	((sw1 == 0x62) && (sw2 == 0xA2)) result = "Wrong R-MAC";
        else if	((sw1 == 0x62) && (sw2 == 0xA4)) result = " Card locked (during reset( )) ";
        else if	((sw1 == 0x62) && ((sw2 & 0xF0) == 0xC0)) result = "Counter with value '" + LArrayFunctions.byteArrayToHexString((byte) (sw2 & 0x0F)) + "' (command dependent)";
        else if	((sw1 == 0x62) && (sw2 == 0xF1)) result = "Wrong C-MAC";
        else if	((sw1 == 0x62) && (sw2 == 0xF3)) result = "Internal reset";
        else if	((sw1 == 0x62) && (sw2 == 0xF5)) result = "Default agent locked";
        else if	((sw1 == 0x62) && (sw2 == 0xF7)) result = "Cardholder locked";
        else if	((sw1 == 0x62) && (sw2 == 0xF8)) result = "Basement is current agent";
        else if	((sw1 == 0x62) && (sw2 == 0xF9)) result = "CALC Key Set not unblocked";
        else if	((sw1 == 0x62) && ((sw2 & 0xF0) == 0xF0)) result = "-";
        else if	((sw1 == 0x62)                        )  result = "RFU";


        else if	((sw1 == 0x63) && (sw2 == 0x00)  ) result = "No information given (NV-Ram changed)";
        else if	((sw1 == 0x63) && (sw2 == 0x81)  ) result = "File filled up by the last write. Loading/updating is not allowed";
        else if	((sw1 == 0x63) && (sw2 == 0x82)  ) result = "Card key not supported";
        else if	((sw1 == 0x63) && (sw2 == 0x83)  ) result = "Reader key not supported";
        else if	((sw1 == 0x63) && (sw2 == 0x84)  ) result = "Plaintext transmission not supported";
        else if	((sw1 == 0x63) && (sw2 == 0x85)  ) result = "Secured transmission not supported";
        else if	((sw1 == 0x63) && (sw2 == 0x86)  ) result = "Volatile memory is not available";
        else if	((sw1 == 0x63) && (sw2 == 0x87)  ) result = "Non-volatile memory is not available";
        else if	((sw1 == 0x63) && (sw2 == 0x88)  ) result = "Key number not valid";
        else if	((sw1 == 0x63) && (sw2 == 0x89)  ) result = "Key length is not correct";
        else if	((sw1 == 0x63) && (sw2 == 0xC0)  ) result = "Verify fail, no try left";
        else if	((sw1 == 0x63) && (sw2 == 0xC1)  ) result = "Verify fail, 1 try left";
        else if	((sw1 == 0x63) && (sw2 == 0xC2)  ) result = "Verify fail, 2 try left.";
        else if	((sw1 == 0x63) && (sw2 == 0xC3)  ) result = "Verify fail, 3 try left.";
        else if	((sw1 == 0x63) && ((sw2 & 0xF0) == 0xC0))  result = "The counter has reached the value ‘" + LArrayFunctions.byteArrayToHexString((byte)(sw2 & 0x0F)) + "’ (0 = x = 15) (command dependent).";
        else if	((sw1 == 0x63) && ((sw2 & 0xF0) == 0xF0))  result = "-";
        else if	((sw1 == 0x63))                             result = "RFU";


        else if	((sw1 == 0x64) &&  (sw2 == 0x00)  )        result = "No information given (NV-Ram not changed)";
        else if	((sw1 == 0x64) &&  (sw2 == 0x01)  )        result = "Command timeout";
        else if	((sw1 == 0x64)                    )        result = "RFU";

        else if	((sw1 == 0x65) && (sw2 == 0x00)   )        result = "No information given";
        else if	((sw1 == 0x65) && (sw2 == 0x01)   )        result= "Write error. Memory failure. There have been problems in writing or reading the EEPROM. Other hardware problems may also bring this error";
        else if	((sw1 == 0x65) && (sw2 == 0x81)   )        result = "Memory failure";
        else if	((sw1 == 0x65) && ((sw2 & 0xF0) == 0xF0) ) result = "-";
        else if	((sw1 == 0x65)                            ) result = "RFU";

        else if	((sw1 == 0x66) && (sw2 == 0x69)  )         result = "Incorrect Encryption/Decryption Padding";
        else if	((sw1 == 0x66) && (sw2 == 0x88)  )         result = "Védelmi hiba:";
        else if	((sw1 == 0x66) )                           result = "-";

        else if	((sw1 == 0x67)  && (sw2 == 0x00)   )       result = "Wrong length ";
        else if	((sw1 == 0x67)                  )          result = "length incorrect (procedure)(ISO 7816-3)";

        else if	((sw1 == 0x68) && (sw2 == 0x00)   )        result = "No information given (The request function is not supported by the card)";
        else if	((sw1 == 0x68) && (sw2 == 0x81)   )        result = "Logical channel not supported ";
        else if	((sw1 == 0x68) && (sw2 == 0x82)   )        result = "Secure messaging not supported";
        else if	((sw1 == 0x68) && (sw2 == 0x83)   )        result = "Last command of the chain expected";
        else if	((sw1 == 0x68) && (sw2 == 0x84)   )        result = "Command chaining not supported";
        else if	((sw1 == 0x68) && ((sw2 & 0xF0) == 0xF0) ) result = "-";
        else if	((sw1 == 0x68)                            ) result = "RFU";

        else if	((sw1 == 0x69)  && (sw2 == 0x00)           )  result = "No information given (Command not allowed)";
        else if	((sw1 == 0x69) && (sw2 == 0x81)            )  result = "Command incompatible with file structure";
        else if	((sw1 == 0x69) && (sw2 == 0x82)            )  result = "Security condition not satisfied";
        else if	((sw1 == 0x69) && (sw2 == 0x83)            )  result = "Authentication method blocked";
        else if	((sw1 == 0x69) && (sw2 == 0x84)            )  result = "Referenced data reversibly blocked (invalidated)";
        else if	((sw1 == 0x69) && (sw2 == 0x85)            )  result = "Conditions of use not satisfied ";
        else if	((sw1 == 0x69) && (sw2 == 0x86)            )  result = "Command not allowed (no current EF)";
        else if	((sw1 == 0x69) && (sw2 == 0x87)            )  result = "Expected secure messaging (SM) object missing";
        else if	((sw1 == 0x69) && (sw2 == 0x88)            )  result = "Incorrect secure messaging (SM) data object";
        else if	((sw1 == 0x69) && (sw2 == 0x96)            )  result = "Data must be updated again";
        else if	((sw1 == 0x69) && (sw2 == 0xF0)            )  result = "Permission Denied ";
        else if	((sw1 == 0x69) && (sw2 == 0xF1)            )  result = "Permission Denied - Missing Privilege";
        else if	((sw1 == 0x69) && ((sw2 & 0xF0) == 0xF0)   )  result = "-";
        else if	((sw1 == 0x69)                             )  result = "RFU";

        else if	((sw1 == 0x6A) && (sw2 == 0x00)            )  result = "No information given (Bytes P1 and/or P2 are incorrect)";
        else if	((sw1 == 0x6A) && (sw2 == 0x80)            )  result = "The parameters in the data field are incorrect.";
        else if	((sw1 == 0x6A) && (sw2 == 0x81)            )  result = "Function not supported";
        else if	((sw1 == 0x6A) && (sw2 == 0x82)            )  result = "File not found";
        else if	((sw1 == 0x6A) && (sw2 == 0x83)            )  result = "Record not found";
        else if	((sw1 == 0x6A) && (sw2 == 0x84)            )  result = "There is insufficient memory space in record or file";
        else if	((sw1 == 0x6A) && (sw2 == 0x85)            )  result = "Lc inconsistent with TLV structure ";
        else if	((sw1 == 0x6A) && (sw2 == 0x86)            )  result = "Incorrect P1 or P2 parameter";
        else if	((sw1 == 0x6A) && (sw2 == 0x87)            )  result = "Lc inconsistent with P1-P2";
        else if	((sw1 == 0x6A) && (sw2 == 0x88)            )  result = "Referenced data not found";
        else if	((sw1 == 0x6A) && (sw2 == 0x89)            )  result = "File already exists";
        else if	((sw1 == 0x6A) && (sw2 == 0x8A)            )  result = "DF name already exists";
        else if	((sw1 == 0x6A) && (sw2 == 0xF0)            )  result = "Wrong parameter value";
        else if	((sw1 == 0x6A) && ((sw2 & 0xF0) == 0xF0)   )  result = "-";
        else if	((sw1 == 0x6A)                             )  result = "RFU";

        else if	((sw1 == 0x6B) && (sw2 == 0x00)            )  result = "Wrong parameter(s) P1-P2";
        else if	((sw1 == 0x6B)                             )  result = "Reference incorrect (procedure byte), (ISO 7816-3)";

        else if	((sw1 == 0x6C) && (sw2 == 0x00)            )  result = "Incorrect P3 length. ";
        else if	((sw1 == 0x6C)                             )  result = " Bad length value in Le; '" + LArrayFunctions.byteArrayToHexString((byte) sw2) + "' is the correct exact Le ";


        else if	((sw1 == 0x6D) && (sw2 == 0x00)            ) result = "Instruction code not supported or invalid";
        else if	((sw1 == 0x6D)                             ) result = "Instruction code not programmed or invalid (procedure byte), (ISO 7816-3)";

        else if	((sw1 == 0x6E) && (sw2 == 0x00)            ) result = "Class not supported ";
        else if	((sw1 == 0x6E)                             ) result = "Instruction class not supported (procedure byte), (ISO 7816-3)";

        else if	((sw1 == 0x6F) && (sw2 == 0x00)            ) result = "Command aborted - more exact diagnosis not possible (e.g., operating system error)";
        else if	((sw1 == 0x6F) && (sw2 == 0xFF)            ) result = "Card dead (overuse, …)";
        else if	((sw1 == 0x6F)                             ) result = " No precise diagnosis (procedure byte), (ISO 7816-3)";

        else if	((sw1 == 0x90) && (sw2 == 0x00)            ) result = "Command successfully executed (OK)";
        else if	((sw1 == 0x90) && (sw2 == 0x04)            ) result = "PIN not succesfully verified, 3 or more PIN tries left";
        else if	((sw1 == 0x90) && (sw2 == 0x08)            ) result = "Key/file not found";
        else if	((sw1 == 0x90) && (sw2 == 0x80)            ) result = "Unblock Try Counter has reached zero";


        else if	((sw1 == 0x91) && (sw2 == 0x01)            ) result = "States.activity, States.lock Status or States.lockable has wrong value";
        else if	((sw1 == 0x91) && (sw2 == 0x02)            ) result = "Transaction number reached its limit";

        else if	((sw1 == 0x92) && ((sw2 & 0xF0) == 0x00)   ) result = "Writing to EEPROM successful after '" + LArrayFunctions.byteArrayToHexString((byte)(sw2 & 0x0F)) + "' attempts";
        else if	((sw1 == 0x92) && (sw2 == 0x10)            ) result = "Insufficient memory. No more storage available";
        else if	((sw1 == 0x92) && (sw2 == 0x40)            ) result = "Writing to EEPROM not successful";

        else if	((sw1 == 0x93) && (sw2 == 0x01)            ) result = "Integrity error";
        else if	((sw1 == 0x93) && (sw2 == 0x02)            ) result = "Candidate S2 invalid";

        else if	((sw1 == 0x94) && (sw2 == 0x00)            ) result = "No EF selected";
        else if	((sw1 == 0x94) && (sw2 == 0x01)            ) result = "Candidate currency code does not match purse currency";
        else if	((sw1 == 0x94) && (sw2 == 0x02)            ) result = "Candidate amount too high / Address range exceeded";
        else if	((sw1 == 0x94) && (sw2 == 0x03)            ) result = "Candidate amount too low";
        else if	((sw1 == 0x94) && (sw2 == 0x04)            ) result = "FID not found, record not found or comparison pattern not found";
        else if	((sw1 == 0x94) && (sw2 == 0x05)            ) result = "Problems in the data field";
        else if	((sw1 == 0x94) && (sw2 == 0x07)            ) result = "Bad currency : purse engine has no slot with R3bc currency";
        else if	((sw1 == 0x94) && (sw2 == 0x08)            ) result = "R3bc currency not supported in purse engine / Selected file type does not match command";

        else if	((sw1 == 0x95) && (sw2 == 0x80)            ) result = "Bad sequence";
        else if	((sw1 == 0x96) && (sw2 == 0x81)            ) result = "Slave not found";

        else if	((sw1 == 0x97) && (sw2 == 0x00)            ) result = "PIN blocked and Unblock Try Counter is 1 or 2";
        else if	((sw1 == 0x97) && (sw2 == 0x02)            ) result = "Main keys are blocked";
        else if	((sw1 == 0x97) && (sw2 == 0x04)            ) result = "PIN not succesfully verified, 3 or more PIN tries left ";
        else if	((sw1 == 0x97) && (sw2 == 0x84)            ) result = "Base key";
        else if	((sw1 == 0x97) && (sw2 == 0x85)            ) result = "Limit exceeded - C-MAC key";
        else if	((sw1 == 0x97) && (sw2 == 0x86)            ) result = "SM error - Limit exceeded - R-MAC key";
        else if	((sw1 == 0x97) && (sw2 == 0x87)            ) result = "Limit exceeded - sequence counter";
        else if	((sw1 == 0x97) && (sw2 == 0x88)            ) result = "Limit exceeded - R-MAC length";
        else if	((sw1 == 0x97) && (sw2 == 0x89)            ) result = "Service not available";

        else if	((sw1 == 0x98) && (sw2 == 0x02)            ) result = "No PIN defined";
        else if	((sw1 == 0x98) && (sw2 == 0x04)            ) result = "Access conditions not satisfied, authentication failed";
        else if	((sw1 == 0x98) && (sw2 == 0x35)            ) result = "ASK RANDOM or GIVE RANDOM not executed";
        else if	((sw1 == 0x98) && (sw2 == 0x40)            ) result = "PIN verification not successful";
        else if	((sw1 == 0x98) && (sw2 == 0x50)            ) result = "INCREASE or DECREASE could not be executed because a limit has been reached";

        else if	((sw1 == 0x99) && (sw2 == 0x00)            ) result = "1 PIN try left ";
        else if	((sw1 == 0x99) && (sw2 == 0x04)            ) result = "PIN not succesfully verified, 1 PIN try left";
        else if	((sw1 == 0x99) && (sw2 == 0x85)            ) result = "Wrong status - Cardholder lock";
        else if	((sw1 == 0x99) && (sw2 == 0x86)            ) result = "Missing privilege ";
        else if	((sw1 == 0x99) && (sw2 == 0x87)            ) result = "PIN is not installed";
        else if	((sw1 == 0x99) && (sw2 == 0x88)            ) result = "Wrong status - R-MAC state";

        else if	((sw1 == 0x9A) && (sw2 == 0x00)            ) result = "2 PIN try left";
        else if	((sw1 == 0x9A) && (sw2 == 0x04)            ) result = "PIN not succesfully verified, 2 PIN try left";
        else if	((sw1 == 0x9A) && (sw2 == 0x71)            ) result = "Wrong parameter value - Double agent AID";
        else if	((sw1 == 0x9A) && (sw2 == 0x72)            ) result = "Wrong parameter value - Double agent Type";

        else if	((sw1 == 0x9D) && (sw2 == 0x05)            ) result = "Incorrect certificate type";
        else if	((sw1 == 0x9D) && (sw2 == 0x07)            ) result = "Incorrect session data size";
        else if	((sw1 == 0x9D) && (sw2 == 0x08)            ) result = "Incorrect DIR file record size";
        else if	((sw1 == 0x9D) && (sw2 == 0x09)            ) result = "Incorrect FCI record size";
        else if	((sw1 == 0x9D) && (sw2 == 0x0A)            ) result = "Incorrect code size";
        else if	((sw1 == 0x9D) && (sw2 == 0x10)            ) result = "Insufficient memory to load application";
        else if	((sw1 == 0x9D) && (sw2 == 0x11)            ) result = "Invalid AID";
        else if	((sw1 == 0x9D) && (sw2 == 0x12)            ) result = "Duplicate AID";
        else if	((sw1 == 0x9D) && (sw2 == 0x13)            ) result= "Application previously loaded";
        else if	((sw1 == 0x9D) && (sw2 == 0x14)            ) result= "Application history list full";
        else if	((sw1 == 0x9D) && (sw2 == 0x15)            ) result = "Application not open";
        else if	((sw1 == 0x9D) && (sw2 == 0x17)            ) result = "Invalid offset";
        else if	((sw1 == 0x9D) && (sw2 == 0x18)            ) result = "Application already loaded";
        else if	((sw1 == 0x9D) && (sw2 == 0x19)            ) result= "Invalid certificate";
        else if	((sw1 == 0x9D) && (sw2 == 0x1A)            ) result= "Invalid signature";
        else if	((sw1 == 0x9D) && (sw2 == 0x1B)            ) result = "Invalid KTU";
        else if	((sw1 == 0x9D) && (sw2 == 0x1D)            ) result = "MSM controls not set";
        else if	((sw1 == 0x9D) && (sw2 == 0x1E)            ) result= "Application signature does not exist";
        else if	((sw1 == 0x9D) && (sw2 == 0x1F)            ) result= "KTU does not exist";
        else if	((sw1 == 0x9D) && (sw2 == 0x20)            ) result = "Application not loaded";
        else if	((sw1 == 0x9D) && (sw2 == 0x21)            ) result = "Invalid Open command data length";
        else if	((sw1 == 0x9D) && (sw2 == 0x30)            ) result = "Check data parameter is incorrect (invalid start address)";
        else if	((sw1 == 0x9D) && (sw2 == 0x31)            ) result = "Check data parameter is incorrect (invalid length)";
        else if	((sw1 == 0x9D) && (sw2 == 0x32)            ) result = "Check data parameter is incorrect (illegal memory check area)";
        else if	((sw1 == 0x9D) && (sw2 == 0x40)            ) result = "Invalid MSM Controls ciphertext";
        else if	((sw1 == 0x9D) && (sw2 == 0x41)            ) result = "MSM controls already set";
        else if	((sw1 == 0x9D) && (sw2 == 0x42)            ) result = "Set MSM Controls data length less than 2 bytes";
        else if	((sw1 == 0x9D) && (sw2 == 0x43)            ) result = "Invalid MSM Controls data length";
        else if	((sw1 == 0x9D) && (sw2 == 0x44)            ) result= "Excess MSM Controls ciphertext";
        else if	((sw1 == 0x9D) && (sw2 == 0x45)            ) result= "Verification of MSM Controls data failed";
        else if	((sw1 == 0x9D) && (sw2 == 0x50)            ) result = "Invalid MCD Issuer production ID";
        else if	((sw1 == 0x9D) && (sw2 == 0x51)            ) result = "Invalid MCD Issuer ID ";
        else if	((sw1 == 0x9D) && (sw2 == 0x52)            ) result = "Invalid set MSM controls data date";
        else if	((sw1 == 0x9D) && (sw2 == 0x53)            ) result = "Invalid MCD number ";
        else if	((sw1 == 0x9D) && (sw2 == 0x54)            ) result = "Reserved field error";
        else if	((sw1 == 0x9D) && (sw2 == 0x55)            ) result = "Reserved field error";
        else if	((sw1 == 0x9D) && (sw2 == 0x56)            ) result = "Reserved field error";
        else if	((sw1 == 0x9D) && (sw2 == 0x57)            ) result = "Reserved field error";
        else if	((sw1 == 0x9D) && (sw2 == 0x60)            ) result = "MAC verification failed";
        else if	((sw1 == 0x9D) && (sw2 == 0x61)            ) result = "Maximum number of unblocks reached";
        else if	((sw1 == 0x9D) && (sw2 == 0x62)            ) result = "Card was not blocked";
        else if	((sw1 == 0x9D) && (sw2 == 0x63)            ) result = "Crypto functions not available";
        else if	((sw1 == 0x9D) && (sw2 == 0x64)            ) result = "No application loaded" ;

        else if	((sw1 == 0x9E) && (sw2 == 0x00)            ) result = "PIN not installed ";
        else if	((sw1 == 0x9E) && (sw2 == 0x04)            ) result = "PIN not succesfully verified, PIN not installed";

        else if	((sw1 == 0x9F) && (sw2 == 0x00)            ) result = "PIN blocked and Unblock Try Counter is 3 ";
        else if	((sw1 == 0x9F) && (sw2 == 0x04)            ) result = "PIN not succesfully verified, PIN blocked and Unblock Try Counter is 3";
        else if	(sw1 == 0x9F)                              result = "Command successfully executed; '" + LArrayFunctions.byteArrayToHexString((byte) sw2) + "' bytes of data are available and can be requested using GET RESPONSE";

        else if	((sw1 &  0xF0) == 0x90)                    result = "Application related status, (ISO 7816-3)";
        else                                               result = "sw1=0x" + LArrayFunctions.byteArrayToHexString((byte) sw1) + ", sw2=0x" + LArrayFunctions.byteArrayToHexString((byte) sw2);

        // Order inside the chain matters: after all explicit 0x9F cases, any other SW1 whose high
        // nibble is 9 (such as 90 01) gets the generic application-related text. Pairs outside
        // every tested SW1, such as 60 00 or A0 00, reach the final else and come back as raw
        // "sw1=0x.., sw2=0x.." hex.
        return result;
    }

    // PSO: compute digital signature
    public  byte[] ComputeDigitalSignature( byte DataLength ) {
       // Case-2 PSO command: header 00 2A with P1 9E and P2 9A, and no data field. The fifth byte
       // therefore acts as Le, the number of response bytes expected; 0x00 would request up to
       // 256.
       return new byte[] { (byte)0x00, (byte)0x2A, (byte)0x9E,(byte) 0x9A, DataLength};
    }
    // PSO: hash of file
    public  byte[] PerformHashOfFile( byte HashControl ) {
        // Uses CLA 0x80, the ISO 7816-4 proprietary class, rather than 0x00 as the other builders
        // do. P1 is fixed at 0x90 and the caller's HashControl becomes P2. The fifth byte is
        // always zero, so this call offers no length control.
        return new byte[] { (byte)0x80, (byte)0x2A,(byte) 0x90, HashControl, (byte)0x00};
    }

    /**
     * Builds a 9-byte UPDATE BINARY (INS D6) that writes four bytes at position 0 of the currently
     * selected EF. The long is stored as its low 32 bits, most significant byte first, so
     * 0x12345678 gives 00 D6 00 00 04 12 34 56 78.
     */
    public byte[] UpdateBinary(long time) {
        byte[] rtn = new byte[9];
        rtn[0] = (byte)0x00;
        rtn[1] = (byte)0xD6;
        rtn[2] = (byte)0x00;
        rtn[3] = (byte)0x00;
        // Lc is fixed at 4 to match the four data bytes written below.
        rtn[4] = (byte)4;

        // Each mask keeps one byte of the low 32 bits before the shift. Bits 32 and up are
        // discarded, so 0x100000001 is written as 00 00 00 01. A negative long contributes its
        // two's-complement low word; for example, -1 gives FF FF FF FF.
        rtn[5] = (byte)((time & 0xFF000000L) >>> 24);
        rtn[6] = (byte)((time & 0x00FF0000L) >>> 16);
        rtn[7] = (byte)((time & 0x0000FF00L) >>> 8);
        rtn[8] = (byte)(time & 0x000000FFL);
        return rtn;
    }
}
