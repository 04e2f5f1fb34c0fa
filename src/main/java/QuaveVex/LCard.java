/*
 * Runs card operations through a USB smart-card reader using three collaborators. LICC builds each
 * card command, LCCID wraps it in a reader message and unpacks the reply, and LIOUSB.IO sends the
 * bytes and returns a reply length, where -1 or lower means failure. ChangeDirectory, SelectFile,
 * ReadFile, PerformHashOfFile and ComputeDigitalSignature all follow one path. They send the
 * message and map a transfer failure to RESULT_ERROR_IOUSB_WRITE, _READ or plain
 * RESULT_ERROR_IOUSB. They then let GetICC fill icc_answer and sw_icc and turn the status words
 * into a RESULT_ code. These shared fields are overwritten by the next command, so results must be
 * read before issuing another.
 */
package QuaveVex;

import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LArrayFunctions;

public class LCard {

    public static final int RESULT_OK = 0x0000;
    public static final int RESULT_INVALID_CERT = 0x1001;
    public static final int RESULT_INVALID_CARDTYPE = 0x1002;

    public static final int RESULT_ERROR_IOUSB = 0x0100;
    public static final int RESULT_ERROR_IOUSB_WRITE = 0x0101;
    public static final int RESULT_ERROR_IOUSB_READ = 0x0102;

    public static final int RESULT_ERROR_CCID = 0x0200;

    public static final int RESULT_ERROR_ICC = 0x0300;

    public static final int RESULT_ERROR_AETR_NULL = 0x0400;
    /**
     * Both PowerOn length errors share 0x0401, so a caller comparing codes cannot tell which check
     * failed.
     */
    public static final int RESULT_ERROR_AETR_length_len_ccid_answer = 0x0401;
    public static final int RESULT_ERROR_len_ccid_answer = 0x0401;

    /**
     * The status words 6A 82 read as one number; SelectFile returns this code for exactly that
     * pair.
     */
    public static final int RESULT_FILENOTFOUND = 0x6a82;


    private final LIOUSB mycommusb;
    private final LCCID ccid;
    private final LICC icc;

    /**
     * The two status words from the latest GetICC, or FF FF when the reply was rejected.
     */
    private final byte[] sw_icc;
    /**
     * Updated only by IsCardPresent.
     */
    public Boolean present = false;
    /**
     * Set only by a successful ComputeDigitalSignature; a failed call leaves the previous array in
     * place.
     */
    public byte[] data = null;
    public int len_icc_answer;

    /**
     * Receives the card data from every GetICC call made by this instance. ReadFile copies out of
     * it before sending its next request.
     */
    private final byte[] icc_answer;

    static int norequest = 10;


    //esy debugging
    Boolean debug = false;
    String group = "USBBCard";



    public LCard(
            LIOUSB mycommusb,
            LCCID ccid,
            LICC icc) {
        this.mycommusb = mycommusb;
        this.ccid = ccid;
        this.icc = icc;

        //Set the class variables

        sw_icc = new byte[2];
        len_icc_answer = 0;
        icc_answer = new byte[100000];
    }


    /**
     * Reply length, or the negative error from the latest IO call, shared by all methods.
     */
    private Integer len_ccid_answer;
    private byte[] ccid_answer;
    /**
     * Returns RESULT_OK even when no card is inserted; the answer is carried in present. Transport
     * and reply-type errors clear present and return an error code instead.
     */
    public int IsCardPresent(Boolean usb_dummy_check) {
        int result;


        result = RESULT_OK;

        myLog("IsCardPresent");


        byte[] result_ccid_answer = new byte[33];

        len_ccid_answer = -1;



        if (((len_ccid_answer = mycommusb.IO(ccid.GetSlotStatus(), result_ccid_answer)) > -1)) {
            myLog("GetSlotStatus ccid_answer =" + byteArrayToHex(result_ccid_answer, len_ccid_answer));

            // 0x81 is RDR_to_PC_SlotStatus; any other reply type counts as a reader error.
            if (!(result_ccid_answer[0] == (byte) 0x81)) {
                myLog("IsCardPresent RESULT_ERROR_CCID");
                present = false;
                return RESULT_ERROR_CCID;
            }

            myLog("ccid_answer[0] == 0x81");


            byte ICC = ccid.GetStatusICC(result_ccid_answer[7]);

            byte CMD = ccid.GetStatusCommand(result_ccid_answer[7]);

            myLog("IsCardPresent ccid_answer[7]=" + result_ccid_answer[7]);

            // Example: status byte 0x01 gives command status 0 and card status 1 (present,
            // inactive), so present becomes true. 0x02 gives card status 2 and clears it.
            present = (CMD == 0) && (ICC != 2);//Command processed without error AND an ICC is present

        } else {
            myLog("len_ccid_answer=" + len_ccid_answer + "ccid_answer[0] =" + byteArrayToHex(result_ccid_answer[0]));
            present = false;

            // The two LIOUSB codes get their own results; every other failing length falls through
            // to RESULT_ERROR_IOUSB.
            if (len_ccid_answer == LIOUSB.RESULT_ERROR_WRITE) {
                return RESULT_ERROR_IOUSB_WRITE;
            }
            if (len_ccid_answer == LIOUSB.RESULT_ERROR_READ) {
                return RESULT_ERROR_IOUSB_READ;
            }
            myLog("IsCardPresent RESULT_ERROR_IOUSB");
            present = false;
            return RESULT_ERROR_IOUSB;
        }

        return result;
    }

    /**
     * Does nothing unless debug is true; otherwise it logs to the platform log and to
     * LAccessories.
     */
    private void myLoge(String message) {
        if (!debug) return;

        myLoge(group, message);
        LAccessories.myLog(group, message);
    }

    private void myLog(String message) {
        if (!debug) return;
        myLog(group, message);
    }

    /**
     * Two uppercase hex digits per byte with no separator; a null array gives "NULL".
     */
    public String byteArrayToHex(byte[] a) {
        if (a == null) return "NULL";
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a)
            sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }

    public String byteArrayToHex(byte a) {
        byte[] l = new byte[1];
        l[0] = a;
        return byteArrayToHex(l);
    }


    /**
     * Writes "XX " for each byte, leaving a trailing space. len is clamped to the array length,
     * and a negative len yields an empty string.
     */
    public String byteArrayToHex(byte[] a, int len) {
        if (a == null) return "NULL";
        if (a.length <= len) {
            len = a.length;
        }

        StringBuilder sb = new StringBuilder(len * 3);
        for (int i = 0; i < len; i++) {
            byte b = a[i];
            sb.append(String.format("%02X ", b & 0xff));
        }
        return sb.toString();
    }

    private void myLoge(String tag, String message) {
        if (!debug) return;

        Log.e(tag, message);
    }

    private void myLog(String tag, String message) {
        if (!debug) return;

        Log.e(tag, message);
        LAccessories.myLog(tag, message);
    }

    /**
     * Logs whatever debug says, wrapping the message in a quoted taskname/Error line for
     * LAccessories.
     */
    public void myLogError(String message) {

        String in = "taskname=" + "\";\"" + group + "\";\t\t;\"Error=\";\"" + message + "\"";
        LAccessories.myLog(group, in);
        Log.e(group, message);
    }

    /**
     * Logs whatever debug says, unlike myLog and myLoge.
     */
    private void myLogAlways(String message) {
        Log.e(group, message);
        LAccessories.myLog(group, message);
    }

    /**
     * Tries power-select values 0, 1 and 2 and stops at the first exchange that IO accepts. A
     * write or read error ends the method at once; any other transfer failure moves on to the next
     * value.
     */
    public Integer PowerOn(byte[] data) {
        byte power = 0;
        byte[] src_hid_answer = new byte[50];

        if (data == null) {
            myLogError("PowerOn" + " : " + "RESULT_ERROR_AETR_NULL");
            return RESULT_ERROR_AETR_NULL;
        }
        for (int i = 0; i != 3; i++) {
            power = (byte) i;

            if ((len_ccid_answer = mycommusb.IO(ccid.IccPowerOn(power), src_hid_answer)) > -1) {


                // Both tests together reduce to a reply length of at least 11.
                if ((len_ccid_answer - 10 >= 0) && (len_ccid_answer - 11 >= 0)) {

                    // Likewise, this reduces to data.length >= reply length - 10.
                    if ((data.length >= len_ccid_answer - 10) && (data.length >= len_ccid_answer - 11)) {

                        // The card's answer starts after the 10-byte header; if byte 10 is zero,
                        // that byte is skipped. Example: a 30-byte reply with byte 10 = 0x3B
                        // copies 20 bytes into data.
                        if (src_hid_answer[10] != 0) {


                            System.arraycopy(src_hid_answer, 10, data, 0, len_ccid_answer - 10);
                        } else {
                            System.arraycopy(src_hid_answer, 11, data, 0, len_ccid_answer - 11);
                        }
                    } else {
                        myLogError("PowerOn" + " : " + "RESULT_ERROR_AETR_length_len_ccid_answer");
                        return RESULT_ERROR_AETR_length_len_ccid_answer;
                    }


                } else {
                    myLogError("PowerOn" + " : " + "RESULT_ERROR_len_ccid_answer");
                    return RESULT_ERROR_len_ccid_answer;
                }

                // The first accepted exchange decides the result, so later power-select values are
                // never tried.
                return RESULT_OK;
            } else {
                if (len_ccid_answer == LIOUSB.RESULT_ERROR_WRITE) {
                    return RESULT_ERROR_IOUSB_WRITE;
                }
                if (len_ccid_answer == LIOUSB.RESULT_ERROR_READ) {
                    return RESULT_ERROR_IOUSB_READ;
                }

            }
        }


        // Reached only when all three attempts failed without a write or read error.
        return RESULT_ERROR_IOUSB;
    }

    /**
     * Any non-negative reply length counts as success; the reply content is not checked.
     */
    public Integer PowerOff() {
        len_ccid_answer = 1;
        byte[] ResponseBuffer = new byte[32];

        if ((len_ccid_answer = mycommusb.IO(ccid.IccPowerOff(), ResponseBuffer)) > -1) {

            return RESULT_OK;

        } else {
            if (len_ccid_answer == LIOUSB.RESULT_ERROR_WRITE) {
                return RESULT_ERROR_IOUSB_WRITE;
            }
            if (len_ccid_answer == LIOUSB.RESULT_ERROR_READ) {
                return RESULT_ERROR_IOUSB_READ;
            }
            return RESULT_ERROR_IOUSB;

        }
    }

    /**
     * Only the transfer outcome decides the return code; the reply content is not checked.
     */
    public Integer GetParameters(byte[] data) {
        len_ccid_answer = 1;
        byte[] ResponseBuffer = new byte[256];

        if ((len_ccid_answer = mycommusb.IO(ccid.GetParameters(), ResponseBuffer)) > -1) {
            byte[] result = new byte[len_ccid_answer];
            System.arraycopy(ResponseBuffer, 0, result, 0, (int) len_ccid_answer);

            return RESULT_OK;
        } else {
            if (len_ccid_answer == LIOUSB.RESULT_ERROR_WRITE) {
                return RESULT_ERROR_IOUSB_WRITE;
            }
            if (len_ccid_answer == LIOUSB.RESULT_ERROR_READ) {
                return RESULT_ERROR_IOUSB_READ;
            }
            return RESULT_ERROR_IOUSB;

        }
    }

    /**
     * Only the transfer outcome decides the return code; p_byte goes to LCCID.SetParameters.
     */
    public Integer SetParameters(byte p_byte, byte[] data) {
        len_ccid_answer = 1;
        byte[] ResponseBuffer = new byte[256];

        if ((len_ccid_answer = mycommusb.IO(ccid.SetParameters(p_byte), ResponseBuffer)) > -1) {
            byte[] result = new byte[len_ccid_answer];
            System.arraycopy(ResponseBuffer, 0, result, 0, (int) len_ccid_answer);

            return RESULT_OK;
        } else {
            if (len_ccid_answer == LIOUSB.RESULT_ERROR_WRITE) {
                return RESULT_ERROR_IOUSB_WRITE;
            }
            if (len_ccid_answer == LIOUSB.RESULT_ERROR_READ) {
                return RESULT_ERROR_IOUSB_READ;
            }
            return RESULT_ERROR_IOUSB;
        }
    }

    /**
     * Succeeds on 90 00 and on any status beginning 6A, so a 6A 82 reply counts as success here,
     * unlike in SelectFile.
     */
    public Integer ChangeDirectory(String id) {
        len_ccid_answer = -1;

        byte[] ResponseBuffer = new byte[64];

        if ((len_ccid_answer = mycommusb.IO(ccid.XferBlock(icc.ChangeDirectory(id)), ResponseBuffer)) > -1) {
            try {


                Boolean bresult = ccid.GetICC(ResponseBuffer, len_ccid_answer, icc_answer, sw_icc);

                if (bresult) {
                    len_icc_answer = ccid.len_data_iccInt;

                    if (((sw_icc[0] == (byte) 0x90) && (sw_icc[1] == (byte) 0x00))) {
                        return RESULT_OK;
                    } else if ((sw_icc[0] == (byte) 0x6A)) {
                        return RESULT_OK;
                    } else {
                        return RESULT_ERROR_ICC;
                    }
                } else {
                    return RESULT_ERROR_CCID;
                }
            } catch (Exception e) {
                return RESULT_ERROR_IOUSB;
            }

        }
        else {
            if (len_ccid_answer == LIOUSB.RESULT_ERROR_WRITE) {
                return RESULT_ERROR_IOUSB_WRITE;
            }
            if (len_ccid_answer == LIOUSB.RESULT_ERROR_READ) {
                return RESULT_ERROR_IOUSB_READ;
            }
            return RESULT_ERROR_IOUSB;
        }
    }

    /**
     * Maps 90 00 to RESULT_OK, 6A 82 to RESULT_FILENOTFOUND, and any other status words to
     * RESULT_ERROR_ICC.
     */
    public Integer SelectFile(Integer id) {
        len_ccid_answer = -1;

        byte[] ResponseBuffer = new byte[32];

        if ((len_ccid_answer = mycommusb.IO(ccid.XferBlock(icc.SelectFile(id)), ResponseBuffer)) > -1) {
            // GetICC gets its length from mycommusb.len_answer as it stands after IO, not from
            // IO's return value. len_ccid_answer is overwritten with it too.
            Integer len_answer = len_ccid_answer = mycommusb.len_answer;

            try {
                Boolean bresult = ccid.GetICC(ResponseBuffer, len_answer, icc_answer, sw_icc);
                len_icc_answer = ccid.len_data_iccInt;
                if (bresult) {
                    if (((sw_icc[0] == (byte) 0x90) && (sw_icc[1] == (byte) 0x00))) {
                        return RESULT_OK;
                    } else if ((sw_icc[0] == (byte) 0x6A) && (sw_icc[1] == (byte) 0x82)) {
                        return RESULT_FILENOTFOUND;
                    } else {
                        return RESULT_ERROR_ICC;
                    }

                } else {
                    return RESULT_ERROR_CCID;
                }

            } catch (Exception e) {
                return RESULT_ERROR_IOUSB;
            }
        }
        else {
            if (len_ccid_answer == LIOUSB.RESULT_ERROR_WRITE) {
                return RESULT_ERROR_IOUSB_WRITE;
            }
            if (len_ccid_answer == LIOUSB.RESULT_ERROR_READ) {
                return RESULT_ERROR_IOUSB_READ;
            }
            return RESULT_ERROR_IOUSB;
        }
    }


    /**
     * Reads up to len bytes into output in requests of at most 254 bytes each. len = -1 reads
     * until the card signals the end and fails if nothing arrived.
     */
    public Integer ReadFile(byte[] output, Integer Niv, Integer len) {
        try {
            Integer  len_read = 0;
            byte[] ResponseBuffer = new byte[100000];
            //Niv is actually unused!

            Boolean success = false;

            while (true) {

                //Request at most 254 bytes per APDU
                byte len_max_apdu;
                // Example: len 600 asks for 254, then 254, then 92 bytes and stops once len_read
                // reaches 600. With len -1 the first request is (-1 - 0) & 0xFF = 0xFF.
                if (len - len_read < 254) {
                    len_max_apdu = (byte) (len - len_read & 0xFF);
                } else {
                    len_max_apdu = (byte) 0xFE;
                }

                len_ccid_answer = -1;

                if (((len_ccid_answer = mycommusb.IO(ccid.XferBlock(icc.ReadFile(len_read, len_max_apdu)), ResponseBuffer)) > -1)) {


                    Integer len_answer = len_ccid_answer = mycommusb.len_answer;

                    try {
                        Boolean bresult = ccid.GetICC(ResponseBuffer, len_answer, icc_answer, sw_icc);

                        if (bresult) {
                            len_icc_answer = ccid.len_data_iccInt;

                            // 90 00 with data appends it at len_read, and 90 00 with no data marks
                            // the end. 61 00 also marks the end, while any other 61 status or an
                            // unlisted first byte is an error. A 90 status whose second byte is
                            // not zero changes nothing, so the same request goes out again.
                            switch (sw_icc[0]) {
                                case (byte) 0x90:


                                    if (sw_icc[1] == (byte) 0) {

                                        len_icc_answer = ccid.len_data_iccInt;
                                        if (len_icc_answer > 0) {
                                            // output must have room for len_read plus this chunk;
                                            // an overflow throws, is logged below, and returns
                                            // RESULT_ERROR_IOUSB.
                                            System.arraycopy(icc_answer, 0, output, len_read, len_icc_answer);

                                            len_read += len_icc_answer;
                                        } else {
                                            success = true;
                                        }
                                    }
                                    break;
                                case (byte) 0x61:
                                    if (sw_icc[1] == (byte) 0) {
                                        success = true;
                                    } else {
                                        return RESULT_ERROR_ICC;
                                    }
                                    break;
                                case (byte) 0x67:
                                    byte[] l;

                                    // When byte 1 of the array built from half the request size is
                                    // zero, reading ends. Otherwise the loop sends the same
                                    // request again.
                                    l = LArrayFunctions.intToByteArrayLo((int) ((float) LArrayFunctions.byteArrayToInt(len_max_apdu) / (float) 2.0));

                                    if (l[1] == 0)
                                    {
                                        success = true;
                                    }
                                    break;
                                default:
                                    return RESULT_ERROR_ICC;
                            }

                        } else {
                            // no card answer (e.g. the card was pulled out): ends as in the other commands
                            return RESULT_ERROR_CCID;
                        }

                    } catch (Exception e) {
                        LAccessories.myLogError("ReadFile", "  Readfile Exception e=" + e.getMessage());
                        return RESULT_ERROR_IOUSB;
                    }

                } else {
                    if (len_ccid_answer == LIOUSB.RESULT_ERROR_WRITE) {
                        return RESULT_ERROR_IOUSB_WRITE;
                    }
                    if (len_ccid_answer == LIOUSB.RESULT_ERROR_READ) {
                        return RESULT_ERROR_IOUSB_READ;
                    }
                    return RESULT_ERROR_IOUSB;
                }

                // Integer.equals compares values, so counts above the small Integer cache still
                // match.
                if ((success) || (len_read.equals(len))) {

                    // With a fixed len, ending early through a card signal is an error.
                    if ((len >= 0) && (!len_read.equals(len))) {
                        return RESULT_ERROR_ICC;
                    }


                    if ((len == -1) && (len_read == 0)) {
                        return RESULT_ERROR_ICC;
                    }

                    return RESULT_OK;
                }
            }


        } catch (Exception e) {
            return RESULT_ERROR_IOUSB;
        }

    }

    /**
     * Sends the current time, in milliseconds divided by LAccessories.onesec. Every transfer
     * failure returns RESULT_ERROR_IOUSB, and the card's reply is not examined.
     */
    public int UpdateBinary() {
        long unixTime = System.currentTimeMillis() / LAccessories.onesec;
        byte[] result_ccid_answer = new byte[32];

        if (((len_ccid_answer = mycommusb.IO(ccid.XferBlock(icc.UpdateBinary(unixTime)), result_ccid_answer)) > -1)) {
            return RESULT_OK;
        } else {
            return RESULT_ERROR_IOUSB;
        }
    }


    /**
     * Only 90 00 counts as success; P1 is passed through to LICC.PerformHashOfFile.
     */
    public Integer PerformHashOfFile(byte P1) {
        len_ccid_answer = -1;

        byte[] ResponseBuffer = new byte[32];

        if ((len_ccid_answer = mycommusb.IO(ccid.XferBlock(icc.PerformHashOfFile(P1)), ResponseBuffer)) > -1) {


            try {
                Boolean bresult = ccid.GetICC(ResponseBuffer, len_ccid_answer, icc_answer, sw_icc);
                if (bresult) {
                    len_icc_answer = ccid.len_data_iccInt;
                    if (((sw_icc[0] == (byte) 0x90) && (sw_icc[1] == (byte) 0x00))) {
                        return RESULT_OK;
                    } else {
                        return RESULT_ERROR_ICC;
                    }

                } else {
                    return RESULT_ERROR_CCID;
                }

            } catch (Exception e) {
                return RESULT_ERROR_IOUSB;
            }
        }
        else {
            if (len_ccid_answer == LIOUSB.RESULT_ERROR_WRITE) {
                return RESULT_ERROR_IOUSB_WRITE;
            }
            if (len_ccid_answer == LIOUSB.RESULT_ERROR_READ) {
                return RESULT_ERROR_IOUSB_READ;
            }
            return RESULT_ERROR_IOUSB;
        }
    }

    /**
     * On 90 00 the card data is copied into a new array stored in data. input is not read.
     */
    public Integer ComputeDigitalSignature(byte[] input, byte p2) {
        len_ccid_answer = -1;
        byte[] result_ccid_answer = new byte[256];

        if (((len_ccid_answer = mycommusb.IO(ccid.XferBlock(icc.ComputeDigitalSignature(p2)), result_ccid_answer)) > -1)) {


            try {
                Boolean bresult = ccid.GetICC(result_ccid_answer, len_ccid_answer, icc_answer, sw_icc);

                if (bresult) {
                    len_icc_answer = ccid.len_data_iccInt;

                    //Status words are equal success
                    if ((sw_icc[0] == (byte) 0x90) && (sw_icc[1] == (byte) 0x00)) {

                        // Sized from len_data_iccInt, so data holds exactly the bytes the card
                        // returned, without the status words.
                        byte[] data = new byte[ccid.len_data_iccInt];
                        System.arraycopy(icc_answer, 0, data, 0, ccid.len_data_iccInt);

                        this.data = data;
                        return RESULT_OK;

                    } else {
                        return RESULT_ERROR_ICC;
                    }


                } else {
                    return RESULT_ERROR_CCID;
                }
            } catch (Exception e) {
                return RESULT_ERROR_IOUSB;
            }
        }
        else {
            if (len_ccid_answer == LIOUSB.RESULT_ERROR_WRITE) {
                return RESULT_ERROR_IOUSB_WRITE;
            }
            if (len_ccid_answer == LIOUSB.RESULT_ERROR_READ) {
                return RESULT_ERROR_IOUSB_READ;
            }
            return RESULT_ERROR_IOUSB;
        }
    }
}
