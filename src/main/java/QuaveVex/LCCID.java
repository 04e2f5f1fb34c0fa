/*
 * Builds the byte messages a host sends to a smart-card reader under the USB CCID scheme, and
 * decodes the reader's replies. Every outgoing message starts with a 10-byte header: the message
 * type, a 4-byte payload length, the slot given to the constructor, the shared sequence number and
 * three message-specific bytes. Any payload follows the header. Each builder copies the current
 * sequence number into byte 6 and then advances it, so messages from all instances carry
 * consecutive numbers. GetICC splits a data-block reply into card data and two status words. Dump,
 * DumpError and GetStatusStr turn a reply header into readable text.
 */
package QuaveVex;

import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LArrayFunctions;

public class LCCID {

    //Command Pipe, Bulk-out Messages
    public final static byte PC_to_RDR_IccPowerOn = 0x62;
    public final static byte PC_to_RDR_IccPowerOff = 0x63;
    public final static byte PC_to_RDR_GetSlotStatus = 0x65;
    public final static byte PC_to_RDR_XfrBlock = 0x6F;
    public final static byte PC_to_RDR_GetParameters = 0x6C;


    //Response Pipe, Bulk-in Messages
    public final static byte RDR_to_PC_DataBlock = (byte)0x80;
    public final static byte RDR_to_PC_SlotStatus = (byte)0x81;
    public final static byte RDR_to_PC_Parameters = (byte)0x82;
    public final static byte RDR_to_PC_Escape = (byte)0x83;

    /**
     * Count of card data bytes found by the last GetICC call that finished its checks. LCard reads
     * it right after each GetICC to learn how much of its buffer holds card data.
     */
    public int len_data_iccInt = 0;
    /**
     * Written into byte 5 of every message this instance builds.
     */
    private final byte slot_number;

    /**
     * Static, so all instances share one counter. As a byte it runs 0x00..0x7F, continues through
     * 0x80..0xFF as negative values, and returns to 0x00 after 256 messages.
     */
    static public byte sequence_number = 0x00;

    /**
     * Logs the current sequence number at error level on every construction.
     */
    public LCCID(byte _slot) {
        slot_number = _slot;
        Log.e("CCID", " sequence_number "+ LAccessories.byteArrayToHex(sequence_number));
    }

    static public void IncreaseSequenceNumber()
    {
        // Byte overflow wraps: 0x7F becomes 0x80 (-128) and 0xFF (-1) becomes 0x00.
        sequence_number++;
    }


    public byte[] RDR_SetParameters()
    {
        // Byte 1 holds 0x07, the count of the seven bytes after the 10-byte header, so the message
        // is 17 bytes long. Type 0x61 is the same one SetParameters uses.
        byte msg[] = new byte[]{0x61, 0x07, 0x00, 0x00, 0x00, slot_number, sequence_number, 0x01, 0x00, 0x00, 0x18, 0x10, (byte)0xFF,(byte)0x45,0x00,(byte)0xFE, 0x00};
        // The increment comes after the array is built, so the message carries the value from
        // before the call. Every builder below keeps this order.
        IncreaseSequenceNumber();
        return msg;
    }

    public byte[] RDR_ResetParameters()
    {
        byte msg[] = new byte[]{0x6D, 0x00, 0x00, 0x00, 0x00, slot_number, sequence_number, 0x00, 0x00, 0x00};
        IncreaseSequenceNumber();
        return msg;
    }

    public byte[] RDR_GetParameters()
    {
        // Gives the same bytes as GetParameters, because 0x6C equals PC_to_RDR_GetParameters.
        byte msg[] = new byte[]{0x6C, 0x00, 0x00, 0x00, 0x00, slot_number, sequence_number, 0x00, 0x00, 0x00};
        IncreaseSequenceNumber();
        return msg;
    }

    public byte[] GetSlotStatus()
    {
        // Logs every slot-status request before the counter moves on.
        byte msg[] = new byte[]{PC_to_RDR_GetSlotStatus, 0x00, 0x00, 0x00, 0x00, slot_number, sequence_number, 0x00, 0x00, 0x00};
        Log.e("CCID", "GetSlotStatus "+ LAccessories.byteArrayToHex(msg));
        IncreaseSequenceNumber();
        return msg;
    }

    public byte[] RDR_IccClock()
    {
        byte msg[] = new byte[]{0x6E, 0x00, 0x00, 0x00, 0x00, slot_number, sequence_number, 0x00, 0x00, 0x00};
        IncreaseSequenceNumber();
        return msg;
    }

    public byte[] IccPowerOn(byte powerselect)
    {
        // powerselect goes into header byte 7. LCard.PowerOn calls this with 0, 1 and 2 in turn.
        byte msg[] = new byte[]{PC_to_RDR_IccPowerOn, 0x00, 0x00, 0x00, 0x00, slot_number, sequence_number, powerselect, 0x00, 0x00};
        IncreaseSequenceNumber();
        return msg;
    }

    public byte[] IccPowerOff()
    {
        byte msg[] = new byte[]{PC_to_RDR_IccPowerOff, 0x00, 0x00, 0x00, 0x00, slot_number, sequence_number, 0x00, 0x00, 0x00};
        IncreaseSequenceNumber();
        return msg;
    }

    public byte[] GetParameters()
    {
        byte msg[] = new byte[]{PC_to_RDR_GetParameters, 0x00, 0x00, 0x00, 0x00, slot_number, sequence_number, 0x00, 0x00, 0x00};
        IncreaseSequenceNumber();
        return msg;
    }

    public byte[] SetParameters(byte protocol)
    {
        // Payload length 5 in byte 1 gives a 15-byte message. The protocol argument sits in byte
        // 10, the first payload byte, while header byte 7 stays 0.
        byte msg[] = new byte[]{0x61, 0x05, 0x00, 0x00, 0x00, slot_number, sequence_number, 0x00, 0x00, 0x00, protocol, 0x00, 0x00, 0x0A, 0x00};
        IncreaseSequenceNumber();
        return msg;
    }

    public byte[] XferBlock(byte[] data)
    {
        // Room for the 10-byte header plus the payload.
        byte msg[] = new byte[data.length + 10];

        msg[0] = PC_to_RDR_XfrBlock;

        // The payload length is written in one of two byte orders. For a 300-byte payload
        // (0x012C), LSB or NULL gives 2C 01 00 00 in bytes 1 to 4; any other order gives 00 00 01
        // 2C.
        if(  (LIOUSB.ByteOrder.equals(LIOUSB.typeByteOrder.LSB)) || (LIOUSB.ByteOrder.equals(LIOUSB.typeByteOrder.NULL)) )
        {
            msg[1] = LConvert.ToByte(data.length &0x000000FF);
            msg[2] = LConvert.ToByte((data.length &0x0000FF00) >>> 8);
            msg[3] = LConvert.ToByte((data.length &0x00FF0000) >>> 16);
            msg[4] = LConvert.ToByte((data.length &0xFF000000) >>> 24);
        }
        else{
            msg[1] = LConvert.ToByte((data.length &0xFF000000) >>> 24);
            msg[2] = LConvert.ToByte((data.length &0x00FF0000) >>> 16);
            msg[3] = LConvert.ToByte((data.length &0x0000FF00) >>> 8);
            msg[4] = LConvert.ToByte(data.length &0x000000FF);
        }


        msg[5] = slot_number;
        msg[6] = sequence_number;
        // Bytes 7 to 9 are the same for every block; only the length and payload vary.
        msg[7] = (byte)0x9F;
        msg[8] = 0x00;
        msg[9] = 0x00;

        // The payload starts right after the header, at offset 10.
        System.arraycopy(data, 0, msg, 10, data.length);

        IncreaseSequenceNumber();
        return msg;
    }

    // Message type : Response
    public Boolean GetICC(byte[] src_hid_answer, Integer len_src_hid_answer, byte[] data_icc , byte[] sw)
    {
        // Accepts only a reply whose first byte is RDR_to_PC_DataBlock (0x80) and that is at least
        // 12 bytes long: the 10-byte header plus two status words. For a length of 14, bytes 10
        // and 11 go to data_icc and bytes 12 and 13 become sw. data_icc must hold length minus 12
        // bytes. Any exception, such as a buffer that is too small, returns false and leaves
        // len_data_iccInt unchanged.
        try {
            Boolean result = true;
            int lenData_icc = 0;
            // Preset to FF FF, so callers see that pair whenever the reply is rejected.
            sw[0] = (byte) 0xFF;
            sw[1] = (byte) 0xFF;


            if ((len_src_hid_answer > 0) && (src_hid_answer[0] == RDR_to_PC_DataBlock)) {
                if (len_src_hid_answer >= 12) {

                    sw[0] = src_hid_answer[len_src_hid_answer - 2];
                    sw[1] = src_hid_answer[len_src_hid_answer - 1];


                    lenData_icc = len_src_hid_answer - 12;
                    if (lenData_icc > 0) {
                        //Copy the ICC data without the 10 byte header and the status words
                        System.arraycopy(src_hid_answer, 10, data_icc, 0, lenData_icc);
                    }
                } else {
                    result = false;
                }

            } else {
                result = false;
            }

            // A rejected reply also lands here with 0, so no stale length survives a false result.
            len_data_iccInt = lenData_icc;
            return result;
        }catch (Exception e)
        {
            return false;
        }
    }






    //Dump message to screen
    public String Dump(byte[] data_in ,Integer len)
    {

        // data_in must hold at least 10 bytes. len is never read; every field comes from a fixed
        // offset.
        byte MessageType;
        int dwLength;
        String HexString="";

        //Message type
        MessageType = data_in[0];
        HexString += "Message type: " + LArrayFunctions.byteArrayToHexString(MessageType) + "\r\n";

        //Length of extra bytes in the message
        dwLength = (data_in[1] & 0xFF) + ((data_in[2] & 0xFF) * 256) + ((data_in[3] & 0xFF) * 256 * 256) + ((data_in[4] & 0xFF) * 256 * 256 * 256);
        // The length is read least significant byte first, whatever LIOUSB.ByteOrder says: 2C 01
        // 00 00 gives 44 + 256 = 300.
        HexString += "Data length: " + dwLength + "\r\n";

        //Slot number
        HexString += "Slot: " + LArrayFunctions.byteArrayToHexString(data_in[5]) + "\r\n";

        //Sequence
        HexString += "Sequence: " + LArrayFunctions.byteArrayToHexString(data_in[6]) + "\r\n";

        //Status
        HexString += "Status: " + GetStatusStr(data_in[7], (byte)0, (byte)0) + "\r\n";

        //Error
        HexString += "Error: " + "Ignored because CommandStatus!=Failed" + DumpError(data_in[8]) + "\r\n";

        // Byte 9 means different things for each reply type; other types add no line for it.
        if (MessageType == RDR_to_PC_DataBlock)
        {
            //Chain parameter
            HexString += "Chain param: " + LArrayFunctions.byteArrayToHexString(data_in[9]) + "\r\n";
        }else if (MessageType == RDR_to_PC_SlotStatus)
        {
            //Clock status
            if(data_in[9] == 0x01)
                HexString += "Clock status: " + "Clock running" + "\r\n";
            else if(data_in[9] == 0x02)
                HexString += "Clock status: " + "Clock stopped in state L" + "\r\n";
            else if(data_in[9] == 0x03)
                HexString += "Clock status: " + "Clock stopped in state H" + "\r\n";
            else if(data_in[9] == 0x04)
                HexString += "Clock status: " + "Clock stopped in an unknown state" + "\r\n";
            else
                HexString += "Clock status: " +"\r\n";
        }



        return HexString;
    }


    /**
     * Bytes compare as signed values. 0x81..0xC0 is -127..-64 and 0x01..0x7F is 1..127, so neither
     * range overlaps the named codes. A value that matches nothing, such as 0x80 or 0xF1, gives an
     * empty string.
     */
    private String DumpError(byte error)
    {
        String ErrorStr;

        if(error == (byte)0xFF)
            ErrorStr = "CMD_ABORTED";
        else if(error == (byte)0xFE)
            ErrorStr = "ICC_MUTE";
        else if(error == (byte)0xFD)
            ErrorStr = "XFR_PARITY_ERROR";
        else if(error == (byte)0xFC)
            ErrorStr = "XFR_OVERRUN";
        else if(error == (byte)0xFB)
            ErrorStr = "HW_ERROR";
        else if(error == (byte)0xF8)
            ErrorStr = "BAD_ATR_TS";
        else if(error == (byte)0xF7)
            ErrorStr = "BAD_ATR_TCK";
        else if(error == (byte)0xF6)
            ErrorStr = "ICC_PROTOCOL_NOT_SUPPORTED";
        else if(error == (byte)0xF5)
            ErrorStr = "ICC_CLASS_NOT_SUPPORTED";
        else if(error == (byte)0xF4)
            ErrorStr = "PROCEDURE_BYTE_CONFLICT";
        else if(error == (byte)0xF3)
            ErrorStr = "DEACTIVATED_PROTOCOL";
        else if(error == (byte)0xF2)
            ErrorStr = "BUSY_WITH_AUTO_SEQUENCE";
        else if(error == (byte)0xF0)
            ErrorStr = "PIN_TIMEOUT";
        else if(error == (byte)0xEF)
            ErrorStr = "PIN_CANCELLED";
        else if(error == (byte)0xE0)
            ErrorStr = "CMD_SLOT_BUSY";
        else if(error >= (byte)0x81 && error <= (byte)0xC0)
            ErrorStr = "User Defined";
        else if(error >= (byte)0x01 && error <= (byte)0x7F)
            ErrorStr = "Index of not supported/incorrect message parameter";
        else if(error == (byte)0)
            ErrorStr = "Command not supported";
        else
            ErrorStr = "";


        return ErrorStr;
    }


    /**
     * Takes bits 7 and 6 of the status byte, giving 0..3. The mask runs before the shift, so the
     * sign extension of a negative byte cannot leak in. Example: 0x42 & 0xC0 = 0x40, and shifting
     * by 6 gives 1.
     */
    public byte GetStatusCommand(byte Status_input)
    {
        return (byte)((Status_input & 192) >>> 6);
    }

    /**
     * Takes bits 1 and 0. For 0x42 this gives 2, which LCard.IsCardPresent treats as no card
     * present.
     */
    public byte GetStatusICC(byte Status_input)
    {
        return ((byte)(Status_input & 3));
    }


    /**
     * Only Status_in_Byte shapes the text: card state first, then command state, with RFU for code
     * 3.
     */
    private String GetStatusStr(byte Status_in_Byte, byte LastCommand, byte ApduLength)
    {
        String StatusStr = "";
        byte cmd_status;
        byte ICC_status;


        cmd_status = GetStatusCommand(Status_in_Byte);
        ICC_status = GetStatusICC(Status_in_Byte);


        if(ICC_status == 0)
            StatusStr += "ICC is present and active";
        else if(ICC_status == 1)
            StatusStr += "ICC is present and inactive";
        else if(ICC_status == 2)
            StatusStr += "No ICC is present";
        else
            StatusStr += "RFU";

        StatusStr += ", ";

        if(cmd_status == 0)
            StatusStr += "Command processed without error";
        else if(cmd_status == 1)
            StatusStr += "Command failed";
        else if(cmd_status == 2)
            StatusStr += "Command time extension is requested";
        else
            StatusStr += "RFU";

        return StatusStr;
    }


}
