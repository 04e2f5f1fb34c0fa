/*
 * Drives an indirect tachograph download over a Bluetooth module and turns the bytes that come
 * back into ddd file records. Three constructors serve three stages. The first encodes the
 * requested data groups and a day window into a 15-byte request, sends it, and waits on the
 * module's semaphore. The second scans a received buffer for a date frame and for a card-missing
 * pattern. The third splits the buffer into checksummed frames, sorts their payloads by type byte
 * into per-group lists, then assembles a vehicle-unit body and a card body, parses each with
 * CreateDriverEventList_smart, and reports the results to a Handler as DDDDatabaseFileStr records.
 */
package BravoNo.LBluetoothCommunication;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LArrayFunctions;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.DownloaderConfigurationStr;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Each constructor does all of its work before returning. The date-reading constructor leaves its
 * result in Ddd_reading_Time. The parsing constructor reports through the Handler instead and
 * clears its card buffer and time at the end.
 */
public class DonwloadTachographIndirectly
{
    /**
     * Identical to Downloadcommand except at index 5. The sending constructor copies this one
     * instead when CGlobalDatas.TachographIndirectly_forced_debug is set.
     */
    private final byte[] Downloadcommand_forced_debug
    ={
            0x5B,
            (byte)0x80,
            0xB,
            0x1,
            0x20,
            (byte)0xB1,
            0x0,
            0x0,
            0x0,
            0x0,
            0x55,
            0x66,
            0x77,
            (byte)0x88,
            0x5D
    };

    /**
     * Template for the request. The sending constructor copies it, then overwrites index 4 with
     * the group bit mask, indexes 6 to 9 with the day count and indexes 10 to 13 with the day
     * timestamp. The other bytes go out as written here.
     */
    private final byte[] Downloadcommand={0x5B, (byte)0x80, 0xB, 0x1, 0x20, (byte)0x81, 0x0, 0x0, 0x0, 0x0, 0x55, 0x66, 0x77, (byte)0x88, 0x5D};
    /**
     * findstartsequence matches these three bytes. In a frame the length byte follows at offset 3,
     * 0x76 at offset 4 and the type byte at offset 5.
     */
    private final byte[] startsequence={(byte)0x80, (byte)0xF0, (byte)0xEE}; // for only the response frame
    /**
     * findstartdate matches these three bytes. Their third byte is also the length passed to
     * GetDate, so a match always yields 8 date bytes.
     */
    private final byte[] datesequence={0x5B, 0xB, 0x8};
    private final byte[] statussequence= {0x5B, 0x6E, 0x1A};
    /**
     * Seven bytes searched for by findprobably_the_company_card_is_missing. Its first three bytes
     * equal startsequence, so the pattern starts like a response frame.
     */
    private final byte[] probably_the_company_card_is_missing={(byte)0x80, (byte)0xF0, (byte)0xEE, 0x3, 0x7F, 0x36, 0x50};
    /**
     * Each requested data group has one bit. The sending constructor ORs the chosen bits into
     * index 4 of the request, so all eight together give 0xFF.
     */
    private final byte Trep01 = (byte) 0x01;	    // Overview
    private final byte Trep02_2 =(byte)( 0x02); 	// DailyWorkPeriods
    private final byte Trep03 =(byte)( 0x04);  	    // Events & Faults
    private final byte Trep04 =(byte)( 0x08); 	    // Detailed Speed
    private final byte Trep05 = (byte)(0x10);       // Technical Data
    private final byte Trep06 = (byte)(0x20);       // DriverCard
    private final byte Trep07 = (byte)(0x40);       // Slot0DriverCard
    private final byte Trep08 = (byte)(0x80);       // Slot1DriverCard
    /**
     * Two-byte prefixes that createMFile writes in front of payloads. A plain group gets one
     * prefix for all of its payloads, and each activity day gets its own. The second byte equals
     * the type byte of the frames that filled the group.
     */
    private final byte[] trep01header = new byte[] {0x76,0x01};   // Overview --> Serializálva ezek az elemek.
    private final byte[] trep02header = new byte[] {0x76,0x02};   // DailyWorkPeriods
    private final byte[] trep03header = new byte[] {0x76,0x03};   // Events & Faults
    private final byte[] trep04header = new byte[] {0x76,0x04};   // Detailed Speed
    private final byte[] trep05header = new byte[] {0x76,0x05};   // Technical Data

    /**
     * Same use as the set above, for frames with type bytes 0x21 to 0x25.
     */
    private final byte[] trep21header = new byte[] {0x76,0x21};   // Overview --> Serializálva ezek az elemek.
    private final byte[] trep22header = new byte[] {0x76,0x22};   // DailyWorkPeriods
    private final byte[] trep23header = new byte[] {0x76,0x23};   // Events & Faults
    private final byte[] trep24header = new byte[] {0x76,0x24};   // Detailed Speed
    private final byte[] trep25header = new byte[] {0x76,0x25};   // Technical Data

    /**
     * Same use, for frames with type bytes 0x31 to 0x35.
     */
    private final byte[] trep31header = new byte[] {0x76,0x31};   // Overview --> Serializálva ezek az elemek.
    private final byte[] trep32header = new byte[] {0x76,0x32};   // DailyWorkPeriods
    private final byte[] trep33header = new byte[] {0x76,0x33};   // Events & Faults
    private final byte[] trep34header = new byte[] {0x76,0x34};   // Detailed Speed
    private final byte[] trep35header = new byte[] {0x76,0x35};   // Technical Data

    /**
     * Time used in file names. The date constructor sets it from the date frame. The parsing
     * constructor takes it from its argument, replaces a null or future value with now, and clears
     * it again when it finishes.
     */
    public Calendar Ddd_reading_Time=null;
    /**
     * Set by Getblock on a checksum mismatch. A successful rebuild of that block restores the value
     * it had before.
     */
    public Boolean DataFault=false;
    Boolean TachographIsTooOld=true;
    int VuVersion=0;

    Handler handler=null;
    Handler ownerhandler=null;
    DownloaderConfigurationStr command=null;
    /**
     * Set only by the parsing constructor. Getblock reports checksum mismatches through it and
     * skips that report while it is null.
     */
    LManageFrontBluetooth manageFrontBluetooth=null;




    /**
     * createMFile sets this to 1, 2 or 3 depending on which overview list is present.
     * create_ddd_file reads it only when parsing of a body fails.
     */
    private int tachographgeneration=1;
    /**
     * Received buffer that every finder and Getblock index into. Only the second and third
     * constructors set it.
     */
    private byte[] Datas=null;
    /**
     * Per-group payload lists, one entry per frame, with the frame header already removed by
     * getblockcontent. createMFile joins them in a fixed order and sets each one back to null.
     */
    private ArrayList<byte[]> trep01=null;	  // Overview --> Serializálva ezek az elemek.
    private ArrayList<byte[]> trep02=null;	  // DailyWorkPeriods
    /**
     * Payloads of the activity day still being assembled. dayconcat joins them into one trep02
     * entry when the day closes.
     */
    private ArrayList<byte[]> trep02day=null;
    private ArrayList<byte[]> trep03=null;    // Events & Faults
    private ArrayList<byte[]> trep04=null;    // Detailed Speed
    private ArrayList<byte[]> trep05=null;    // TechnicalData
    private ArrayList<byte[]> trep21=null;	  //  Overview --> Serializálva ezek az elemek.
    private ArrayList<byte[]> trep22=null;	  // DailyWorkPeriods
    /**
     * Payloads of the pending generation-2 activity day, joined into one trep22 entry when a
     * shorter block closes it.
     */
    private ArrayList<byte[]> trep22day=null;
    private ArrayList<byte[]> trep23=null;    // Events & Faults
    private ArrayList<byte[]> trep24=null;    // Detailed Speed
    private ArrayList<byte[]> trep25=null;    // Technical Data
    private ArrayList<byte[]> trep31=null;	     //  Overview --> Serializálva ezek az elemek.
    private ArrayList<byte[]> trep32=null;	     // DailyWorkPeriods
    /**
     * Payloads of the pending generation-3 activity day, joined into one trep32 entry the same
     * way.
     */
    private ArrayList<byte[]> trep32day=null;
    private ArrayList<byte[]> trep33=null;     // Events & Faults
    private ArrayList<byte[]> trep34=null;    // Detailed Speed (not filled)
    private ArrayList<byte[]> trep35=null;    // Technical Data




    /**
     * One buffer for the payloads of all card frame types, appended in arrival order by
     * ConcatDriverCardData whatever the type.
     */
    private byte[] drivercarddata=null;
    /**
     * Read once when the instance is created. While it is false, myLog and myLoge write nothing.
     */
    Boolean debug= CGlobalDatas.Debug_version;

    /**
     * Log tag that all the logging helpers use.
     */
    String group="DonwloadTachographIndirectly";
    /**
     * Set only by the sending constructor, after its null check.
     */
    LBluetoothmodule bluetoothmodule;

    //General function to download Tachograph blocks
    public DonwloadTachographIndirectly(LBluetoothmodule bluetoothmodule,DownloaderConfigurationStr command)
    {
        // Builds the download request from command, sends it, then blocks the calling thread for
        // up to 45 minutes on DonwloadTachographIndirectlySemaphore. command must not be null.
        // With a null module nothing is sent and no field is set; a refused request is logged and
        // nothing is waited for.
        if(bluetoothmodule==null)return;
        // timeintervalInt stays 0 and interval stays null unless Activities is requested. In that
        // case the day-count bytes keep the template's zeros.
        int timeintervalInt=0;
        byte[] interval=null;

        // Tomorrow in UTC. GetUnixTimestamOfDay truncates it to a whole multiple of
        // LAccessories.OneDay before it goes into the request.
        Calendar Calendarone =CAccessories.DatesAddDay(CAccessories.CalendarNowUTC(), 1);

       this.bluetoothmodule=bluetoothmodule;
       this.command=command;

        byte[] bcalendarone=GetUnixTimestamOfDay(Calendarone);

        byte Trepbyte=(byte) 0x0;

        // Each requested group sets its own bit. Example: Overview, Activities and EventsandFaults
        // give 0x01 | 0x02 | 0x04 = 0x07.
        if(command.Overview)Trepbyte=(byte)((int)Trepbyte | (int)Trep01);
        if(command.Activities) {
            Trepbyte = (byte) ((int) Trepbyte | (int) Trep02_2);
            // The day count includes one extra day: 91 for automatic and days90, 367 for oneyear,
            // and setabledays + 1 for setabledays. Example: setabledays 30 sends 31.
            switch (command.trep02) {
                case automatic:
                    timeintervalInt = 91;
                    Calendar c = CAccessories.CalendarNowUTCAddDays(-timeintervalInt);
                    break;
                case days90:
                    timeintervalInt = 91;
                    Calendar c1 = CAccessories.CalendarNowUTCAddDays(-timeintervalInt);
                    break;
                case oneyear:
                    timeintervalInt = 367;
                    Calendar c2 = CAccessories.CalendarNowUTCAddDays(-timeintervalInt);
                    break;
                case setabledays:
                    timeintervalInt = command.setabledays + 1;
                    Calendar c3 = CAccessories.CalendarNowUTCAddDays(-(command.setabledays + 1));
                    break;

            }
            // Encoded as 4 big-endian bytes, so 91 becomes 00 00 00 5B at indexes 6 to 9.
            interval = ByteBuffer.allocate(4).putInt(timeintervalInt).array();
        }
        if(command.EventsandFaults)Trepbyte=(byte)((int)Trepbyte | (int)Trep03);
        if(command.DetailedSpeed)Trepbyte=(byte)((int)Trepbyte | (int)Trep04);
        if(command.TechnicalData)Trepbyte=(byte)((int)Trepbyte | (int)Trep05);
        if(command.DriverCard)Trepbyte=(byte)((int)Trepbyte | (int)Trep06);
        if(command.Slot0DriverCard)Trepbyte=(byte)((int)Trepbyte | (int)Trep07);
        if(command.Slot1DriverCard)Trepbyte=(byte)((int)Trepbyte | (int)Trep08);

        // All edits go to this copy, so the two template arrays themselves are never changed.
        byte[] argcommand=new byte[Downloadcommand.length];
        if(CGlobalDatas.TachographIndirectly_forced_debug) {
            System.arraycopy(Downloadcommand_forced_debug, 0, argcommand, 0, argcommand.length);
        }else {
            System.arraycopy(Downloadcommand, 0, argcommand, 0, argcommand.length);
        }

        // GetUnixTimestamOfDay always returns 4 bytes, so this fills indexes 10 to 13.
        if(bcalendarone!=null) {
            System.arraycopy(bcalendarone, 0, argcommand, 10, bcalendarone.length);
        }
        if(interval!=null) {
            System.arraycopy(interval, 0, argcommand, 6, interval.length);
        }
        // Written after both copies, so the mask replaces the template byte at index 4 whichever
        // template was chosen.
        argcommand[4]=Trepbyte;

        // Reset Indirect Download Status
        bluetoothmodule.MemorydownloadcommandunLock();
        try {

            // A refused command ends here, without the wait below.
            bluetoothmodule.WriteWithAnswer(argcommand);


        } catch (IOException e) {
            myLogAlways("DonwloadTachographIndirectly WriteWithAnswer exception = " + e.getMessage());
            return;
        }
        try {
            // The wait ends when another thread releases a permit on the module's semaphore, or
            // when the timeout passes. The boolean result is not checked, so both cases return the
            // same way, and an interrupt only prints its stack trace.
            bluetoothmodule.DonwloadTachographIndirectlySemaphore.tryAcquire(45, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
    // Reads the download date from the received data
    public DonwloadTachographIndirectly(byte[] Datas, Handler handler)
    {
        // The time is cleared first and stays null when Datas is null or holds no date frame. The
        // handler is stored before the null check, so it is set even then.
        this.Ddd_reading_Time=null;
        this.handler=handler;
        if(Datas==null)return;
        this.Datas=Datas;
        // Index of the first 5B 0B 08 sequence, or -1 when there is none.
        int provisoryintundefined=findstartdate(0);
        if(provisoryintundefined<0)return;
        byte[] downloadedDailyPresenceCounter_fromblock;
        // Datas[index+2] is the matched 0x08, so GetDate copies the 8 bytes after the sequence.
        // Example: a match at 10 yields Datas[13..20], or null if the buffer ends before index 20.
        downloadedDailyPresenceCounter_fromblock=GetDate(provisoryintundefined,Datas[provisoryintundefined+2]);
        // This check scans the whole buffer, independent of where the date frame was found.
        if(findprobably_the_company_card_is_missing()){
            sendmessagetohandler(CGlobalHandlerTypes.ProbablyTheCompanyCardIsMissing);
        }

        // SetCalendar receives the bytes exactly as GetDate returned them, including null when the
        // buffer was too short.
        this.Ddd_reading_Time= LManageFrontBluetooth.SetCalendar(downloadedDailyPresenceCounter_fromblock);


    }


    /**
     * Posts the type's ordinal as what, with the file record as obj. Nothing is sent while handler
     * is null. The receiver maps what back through the ordinals of CGlobalHandlerTypes, so
     * reordering that enum changes the meaning of the messages.
     */
    public void sendmessagetohandler(CGlobalHandlerTypes type,DDDDatabaseFileStr object)
    {
        if(handler==null)return;
        Message msg = Message.obtain(null, type.ordinal());
        msg.what=type.ordinal();
        msg.obj=object;
        handler.sendMessage(msg);
    }
    /**
     * Same as the overload above, but the message carries no object.
     */
    public void sendmessagetohandler(CGlobalHandlerTypes type)
    {
        if(handler==null)return;
        Message msg = Message.obtain(null, type.ordinal());
        msg.what=type.ordinal();
        handler.sendMessage(msg);
    }

    // Processes the downloaded blocks and builds the ddd files
    public DonwloadTachographIndirectly(byte[] Datas, Calendar ddd_readintime, Handler handler, LManageFrontBluetooth manageFrontBluetooth)
    {

        // Cleared first so that a null Datas leaves no time behind.
        this.Ddd_reading_Time=null;

        if(Datas==null)return;
        myLog("ddd_reading_Time = " + CAccessories.DatetoyyyyMMdd_HHmmtoFilename(ddd_readintime)+ " Datas:" +CAccessories.byteArrayToHex(Datas,256));
        this.Datas=Datas;
        this.handler=handler;
        this.Ddd_reading_Time =ddd_readintime;
        try {
            // A null or future reading time is replaced by the current UTC time. The catch only
            // logs.
            if (this.Ddd_reading_Time == null || this.Ddd_reading_Time.after(CAccessories.CalendarNowUTC())) {
                this.Ddd_reading_Time = CAccessories.CalendarNowUTC();
            }
        }catch (Exception ex)
        {
            LAccessories.myLogError(group,"this.Ddd_reading_Time==null exception = "+ ex.getLocalizedMessage());
        }
        this.manageFrontBluetooth = manageFrontBluetooth;

        // Limits the scan to one frame per 10 received bytes. Example: 1,000 bytes allow at most
        // 100 frames, however many start sequences they contain.
        int countofdatablocks=Datas.length/10;
        int startsequencefindercounter=0;
        byte[] block=null;
        while (countofdatablocks>0)
        {
            // Each search starts one byte after the previous match, not after the end of the
            // previous frame. A start sequence that appears inside a payload is therefore also
            // visited.
            startsequencefindercounter=findstartsequence(startsequencefindercounter);
            if(startsequencefindercounter<0)
                break;

            // findstartsequence also accepts 0x76 at offset 8. Such matches are skipped here and
            // only advance the counter.
            if(Datas[startsequencefindercounter+4]==0x76) {
                // Datas[s+3] is the frame's length byte. Getblock returns that many bytes plus 4,
                // checked against the byte that follows them.
                block = Getblock(startsequencefindercounter, Datas[startsequencefindercounter + 3]);
                Boolean nextblockispresent = true;
                if (block != null) {
                    // block[3] is the length byte. 0xFF reads as -1: a full sub-message, more of
                    // its series follow (the flag is false for it, whatever its name says) and
                    // getblockcontent strips 8 header bytes. A shorter block is the last or only
                    // one of its series, which completes a pending day.
                    if (block[3] == -1) {
                        nextblockispresent = false;
                    }

                    // block[5] is the type byte after 0x76, and types without a case are dropped.
                    // Plain groups append one payload per frame, activity groups gather frames
                    // into days, and card types feed the shared card buffer.
                    if(block.length>=8) {
                        switch (block[5]) {
                            case 0x01:
                                if (trep01 == null) trep01 = new ArrayList<byte[]>();
                                trep01.add(getblockcontent(block, trep01.size(), nextblockispresent));
                                break;
                            case 0x02:
                                try
                                {
                                    // Only type 0x02 has this check. For 0x22 and 0x32 a day ends
                                    // only on a block shorter than a full sub-message.
                                    if ((trep02day != null) &&  (block.length > 8))
                                    {
                                        // a block starting with 0x00 0x01 closes the pending day
                                        if ((block[6] == 0) && (block[7] == 1)) {
                                            if (trep02 == null) trep02 = new ArrayList<byte[]>();
                                            byte[] lasttimeelement = dayconcat(trep02day);
                                            trep02.add(lasttimeelement);
                                            trep02day = null;
                                        }
                                    }
                                    Boolean trep02daynull = false;
                                    if (trep02day == null) {
                                        trep02daynull = true;
                                        trep02day = new ArrayList<byte[]>();
                                    }
                                    // trep02day.size() is 0 for the first block of a day, so a
                                    // short first block loses only 6 header bytes.
                                    byte[] currentblock = getblockcontent(block, trep02day.size(), nextblockispresent);
                                    trep02day.add(currentblock);
                                    // trep02 itself is created only when a day closes.
                                    if (nextblockispresent) {
                                        // A shorter block ends the day: all of its blocks join
                                        // into one entry, and the next block starts a new day.
                                        // Example: blocks with length bytes 0xFF, 0xFF and 0x40
                                        // form one day.
                                        if (trep02 == null) trep02 = new ArrayList<byte[]>();
                                        if (trep02day != null) {
                                            byte[] lasttimeelement = dayconcat(trep02day);
                                            trep02.add(lasttimeelement);
                                            trep02day = null;
                                        }
                                    }
                                }catch (Exception ex)
                                {
                                    myLogAlways(" 0x02 exception = "+ex.getMessage());
                                }

                                break;
                            case 0x03:
                                // Events & Faults
                                if (trep03 == null) trep03 = new ArrayList<byte[]>();
                                trep03.add(getblockcontent(block, trep03.size(), nextblockispresent));
                                break;
                            case 0x04:
                                // Detailed speed
                                if (trep04 == null) trep04 = new ArrayList<byte[]>();
                                trep04.add(getblockcontent(block, trep04.size(), nextblockispresent));
                                break;
                            case 0x05:
                                // Technical Data
                                if (trep05 == null) trep05 = new ArrayList<byte[]>();
                                trep05.add(getblockcontent(block, trep05.size(), nextblockispresent));
                                break;
                            case 0x06:
                                // card data block
                                drivercarddata = ConcatDriverCardData(drivercarddata, block);
                                break;
                            case 0x07:
                                drivercarddata = ConcatDriverCardData(drivercarddata, block);
                                break;
                            case 0x21:
                                // Gen 2 >>
                                if (trep21 == null) trep21 = new ArrayList<byte[]>();
                                trep21.add(getblockcontent(block, trep21.size(), nextblockispresent));
                                break;
                            case 0x22:
                                try {
                                    // Same day gathering as for 0x02, without the 00 01 close
                                    // check.
                                    Boolean trep22daynull = false;
                                    if (trep22day == null) {
                                        trep22daynull = true;
                                        trep22day = new ArrayList<byte[]>();
                                    }
                                    byte[] currentblock = getblockcontent(block, trep22day.size(), nextblockispresent);
                                    trep22day.add(currentblock);
                                    if (nextblockispresent) {
                                        if (trep22 == null) {
                                            trep22 = new ArrayList<byte[]>();
                                        }
                                        if (trep22day != null) {
                                            byte[] lasttimeelement = dayconcat(trep22day);
                                            trep22.add(lasttimeelement);
                                            trep22day = null;
                                        }

                                    }
                                }
                                catch (Exception ex)
                                {
                                    myLogAlways(" 0x22 exception = "+ex.getMessage());
                                }
                                break;
                            case 0x23:
                                // Gen-2 Events & Faults
                                if (trep23 == null) trep23 = new ArrayList<byte[]>();
                                trep23.add(getblockcontent(block, trep23.size(), nextblockispresent));
                                break;
                            case 0x24:
                                // Detailed speed
                                if (trep24 == null) trep24 = new ArrayList<byte[]>();
                                trep24.add(getblockcontent(block, trep24.size(), nextblockispresent));
                                break;
                            case 0x25:
                                // Technical Data
                                if (trep25 == null) trep25 = new ArrayList<byte[]>();
                                trep25.add(getblockcontent(block, trep25.size(), nextblockispresent));
                                break;
                            case 0x26:
                                drivercarddata = ConcatDriverCardData(drivercarddata, block);
                                break;
                            case 0x27:
                                drivercarddata = ConcatDriverCardData(drivercarddata, block);
                                break;
                            case 0x31:
                                // Gen 3 >>
                                if (trep31 == null) trep31 = new ArrayList<byte[]>();
                                trep31.add(getblockcontent(block, trep31.size(), nextblockispresent));
                                break;
                            case 0x32:
                                try {
                                    // Same day gathering as for 0x22, for generation-3 activity
                                    // frames.
                                    Boolean trep32daynull = false;
                                    if (trep32day == null) {
                                        trep32daynull = true;
                                        trep32day = new ArrayList<byte[]>();
                                    }
                                    byte[] currentblock = getblockcontent(block, trep32day.size(), nextblockispresent);
                                    trep32day.add(currentblock);
                                    if (nextblockispresent) {
                                        if (trep32 == null) {
                                            trep32 = new ArrayList<byte[]>();
                                        }
                                        if (trep32day != null) {
                                            byte[] lasttimeelement = dayconcat(trep32day);
                                            trep32.add(lasttimeelement);
                                            trep32day = null;
                                        }

                                    }
                                }
                                catch (Exception ex)
                                {
                                    myLogAlways(" 0x22 exception = "+ex.getMessage());
                                }
                                break;
                            case 0x33:
                                // Gen-3 Events & Faults
                                if (trep33 == null) trep33 = new ArrayList<byte[]>();
                                trep33.add(getblockcontent(block, trep33.size(), nextblockispresent));
                                break;
                            case 0x35:
                                // Technical Data
                                if (trep35 == null) trep35 = new ArrayList<byte[]>();
                                trep35.add(getblockcontent(block, trep35.size(), nextblockispresent));
                                break;
                            case 0x36:
                                drivercarddata = ConcatDriverCardData(drivercarddata, block);
                                break;
                            case 0x37:
                                drivercarddata = ConcatDriverCardData(drivercarddata, block);
                                break;
                        }
                    }
                }
            }
            // Advancing past the matched byte keeps the same frame from being found again.
            startsequencefindercounter=startsequencefindercounter+1;
            countofdatablocks--;
        }
        myLog("finish main process");

        if(this.drivercarddata==null)
            myLog("drivercarddata == null");

        // First pass: builds and reports the vehicle-unit body from the group lists. It does
        // nothing unless an overview list was filled.
        create_ddd_file(null);


        if(this.drivercarddata!=null) {
            myLog("drivercarddata.length:" +this.drivercarddata.length);
        }

        // Second pass: parses the card buffer when any card frame fed it. By this point
        // createMFile has already nulled any lists it used.
        create_ddd_file(this.drivercarddata);
        // Cleared so the instance keeps neither the card payload nor the time after reporting.
        this.drivercarddata=null;
        this.Ddd_reading_Time=null;
    }

    /**
     * Converts downloadDate to seconds by dividing by LAccessories.onesec, truncates the result to
     * a whole multiple of LAccessories.OneDay, and returns it as 4 big-endian bytes. A null date
     * means now in UTC.
     */
    private byte[] GetUnixTimestamOfDay(Calendar downloadDate) {


        if(downloadDate==null)downloadDate= CAccessories.CalendarNowUTC();
        long milliseconds=downloadDate.getTimeInMillis();
        long lunixtimestampsec= milliseconds/LAccessories.onesec;
        long lunixtimestampdays=(lunixtimestampsec)/LAccessories.OneDay;
        int unixtimestamp_forceday=((int)lunixtimestampdays)*LAccessories.OneDay;
        byte[] timestamp=intToByteArray(unixtimestamp_forceday);
        return timestamp;
    }
    /**
     * Copies length bytes starting 3 after startindex, skipping the matched 3-byte sequence. The
     * length byte is read unsigned, so 0xFF means 255. A zero length, an index outside Datas or a
     * buffer that ends early gives null.
     */
    byte[] GetDate(int startindex,byte length)
    {
        if(startindex<0 || startindex>=Datas.length)return null;
        int lengthint=length&0xFF;
        if(lengthint<=0)return null;
        byte[]  back=new byte[lengthint];
        if(Datas.length<startindex+3+back.length)return null;
        System.arraycopy(Datas, startindex+3, back, 0, back.length);
        return back;
    }




    /**
     * Joins a day's payloads in order. concatbytearray skips null payloads, so an empty list, or
     * one holding only nulls, gives null.
     */
    byte[] dayconcat(ArrayList<byte[]> datas )
    {
        if(datas==null)return null;
        byte[] back=null;

            for (int i = 0; i < datas.size(); i++) {
                back = concatbytearray(back, datas.get(i));
            }


        return back;
    }

    /**
     * Returns a new array holding array1 then array2. When either is null, the other is returned
     * itself, not copied. The result can then be the very same array as an input, such as a header
     * constant in createMFile.
     */
    byte[] concatbytearray(byte[] array1,byte[] array2)
    {
        if(array1==null)return array2;
        if(array2==null)return array1;

        byte[] back = new byte[array1.length+array2.length];
        System.arraycopy(array1, 0, back, 0, array1.length );
        System.arraycopy(array2, 0, back, array1.length,array2.length );
        return back;
    }

    /**
     * Removes the frame header: 8 bytes normally (with the 2-byte sub-message counter), only 6 for
     * a first block that is not a full sub-message (a message without counter). Example: such a
     * 20-byte block yields 14 bytes, any other 20-byte block 12. Blocks of 8 bytes or fewer give
     * null, which concatbytearray later skips.
     */
    byte[] getblockcontent(byte[] data,int countofblocks,Boolean nextblockispresent)
    {
        if(data.length<=8)return null;
        int start=8;
        // The count is kept per list. For the plain groups it is the size of the whole list, so
        // only the first frame of a download can lose 6 bytes. For the day lists the size restarts
        // with each day.
        if(countofblocks==0 && nextblockispresent)start=6;
        int length=data.length-start;
        byte[] back=new byte[length];
        System.arraycopy(data, start, back, 0, length);
        return back;
    }

    /**
     * Big-endian: 0x12345678 gives 12 34 56 78. Each cast keeps the low 8 bits of its shift, so
     * negative values encode as their two's complement.
     */
    public byte[] intToByteArray( int value ) {
        byte[] byteArray = new byte[4];
        byteArray[3] = (byte)(value & 0x000000FF);
        byteArray[2] = (byte)((value & 0x0000FF00) >> 8);
        byteArray[1] = (byte)((value & 0x00FF0000) >> 16);
        byteArray[0] = (byte)((value & 0xFF000000) >> 24);

        return byteArray;
    }


    /**
     * Assembles the vehicle-unit body in this order: overview, events, detailed speed, technical
     * data, then activity days, with generation 1, 2 then 3 inside each. Each list is set to null
     * after use, so a second call returns only groups refilled since. Example: trep03 holding X
     * and Y plus trep02 holding days A and B give 76 03 X Y 76 02 A 76 02 B.
     */
    byte[] createMFile()
    {
        byte[] back=null;
        byte[] currentbyte=null;

        if(trep01!=null) {
            // Each overview list present sets the generation. When several are present, the one
            // handled last wins.
            tachographgeneration = 1;
            currentbyte = trep01header;
            for (int i = 0; i < trep01.size(); i++) {
                currentbyte = concatbytearray(currentbyte, trep01.get(i));
            }
            back = concatbytearray(back, currentbyte);
            trep01 = null;
        }
        if(trep21!=null) {
            tachographgeneration = 2;
            currentbyte = trep21header;
            for (int i = 0; i < trep21.size(); i++) {
                currentbyte = concatbytearray(currentbyte, trep21.get(i));
            }
            back = concatbytearray(back, currentbyte);
            trep21 = null;
        }
        if(trep31!=null) {
            tachographgeneration = 3;
            currentbyte = trep31header;
            for (int i = 0; i < trep31.size(); i++) {
                currentbyte = concatbytearray(currentbyte, trep31.get(i));
            }
            back = concatbytearray(back, currentbyte);
            trep31 = null;
        }

        if(trep03!=null) {
            currentbyte = trep03header;
            for (int i = 0; i < trep03.size(); i++) {
                currentbyte = concatbytearray(currentbyte, trep03.get(i));
            }
            back = concatbytearray(back, currentbyte);
            trep03 = null;
        }
        if(trep23!=null) {
            currentbyte = trep23header;
            for (int i = 0; i < trep23.size(); i++) {
                currentbyte = concatbytearray(currentbyte, trep23.get(i));
            }
            back = concatbytearray(back, currentbyte);
            trep23 = null;
        }
        if(trep33!=null) {
            currentbyte = trep33header;
            for (int i = 0; i < trep33.size(); i++) {
                currentbyte = concatbytearray(currentbyte, trep33.get(i));
            }
            back = concatbytearray(back, currentbyte);
            trep33 = null;
        }

        if(trep04!=null) {
            currentbyte = trep04header;
            for (int i = 0; i < trep04.size(); i++) {
                currentbyte = concatbytearray(currentbyte, trep04.get(i));
            }
            back = concatbytearray(back, currentbyte);
            trep04 = null;
        }
        if(trep24!=null) {
            currentbyte = trep24header;
            for (int i = 0; i < trep24.size(); i++) {
                currentbyte = concatbytearray(currentbyte, trep24.get(i));
            }
            back = concatbytearray(back, currentbyte);
            trep24 = null;
        }



        if(trep05!=null) {
            currentbyte = trep05header;
            for (int i = 0; i < trep05.size(); i++) {
                currentbyte = concatbytearray(currentbyte, trep05.get(i));
            }
            back = concatbytearray(back, currentbyte);
            trep05 = null;
        }
        if(trep25!=null) {
            currentbyte = trep25header;
            for (int i = 0; i < trep25.size(); i++) {
                currentbyte = concatbytearray(currentbyte, trep25.get(i));
            }
            back = concatbytearray(back, currentbyte);
            trep25 = null;
        }


        if(trep35!=null) {
            currentbyte = trep35header;
            for (int i = 0; i < trep35.size(); i++) {
                currentbyte = concatbytearray(currentbyte, trep35.get(i));
            }
            back = concatbytearray(back, currentbyte);
            trep35 = null;
        }

        // Unlike the groups above, each activity day gets its own trep02header in front.
        if(trep02!=null) {

            byte[] concatenatedDays=null;
            for (int i = 0; i < trep02.size(); i++) {
                concatenatedDays=concatbytearray(concatenatedDays, concatbytearray(trep02header, trep02.get(i)));
            }
            back = concatbytearray(back, concatenatedDays);
            trep02 = null;
        }
        if(trep22!=null) {
            byte[] concatenatedDays=null;
            for (int i = 0; i < trep22.size(); i++) {
                currentbyte = concatbytearray(trep22header, trep22.get(i));
                int SourceDeviceID=LArrayFunctions.byteArrayToInt(LArrayFunctions.copy(currentbyte,7,10));
                Calendar lastdateelement=CAccessories.UnixTimestampToCalendar(SourceDeviceID);
                concatenatedDays=concatbytearray(concatenatedDays, currentbyte);

            }
            back = concatbytearray(back, concatenatedDays);
            trep22 = null;
        }
        if(trep32!=null) {
            byte[] concatenatedDays=null;
            for (int i = 0; i < trep32.size(); i++) {
                currentbyte = concatbytearray(trep32header, trep32.get(i));
                int SourceDeviceID=LArrayFunctions.byteArrayToInt(LArrayFunctions.copy(currentbyte,7,10));
                Calendar lastdateelement=CAccessories.UnixTimestampToCalendar(SourceDeviceID);
                concatenatedDays=concatbytearray(concatenatedDays, currentbyte);
            }
            back = concatbytearray(back, concatenatedDays);
            trep32 = null;
        }

        return back;
    }

    /**
     * Parses one body with CreateDriverEventList_smart and reports it by file type. When
     * driverdata is null, the body comes from createMFile, but only if an overview list is filled.
     * A body that is still null returns without a message. 'M' reports only a complete file, 'C'
     * reports whenever its name builds, and other types report nothing.
     */
    private void create_ddd_file(byte[] driverdata) {

            if ((this.trep01 != null || this.trep21 != null || this.trep31 != null) && driverdata==null) {
                driverdata=createMFile();
            }
            if(driverdata==null)return;



            CreateDriverEventList_smart  ddd_file_data=null;
            try {
                ddd_file_data = new CreateDriverEventList_smart(driverdata,true,false);
            }catch (Exception ex)
            {
                myLogAlways("create_ddd_file createdrivereventlist exception = " +ex.getLocalizedMessage());
            }
            if (ddd_file_data != null) {
                switch (ddd_file_data.FileType) {
                    case 'M': {
                        try {
                            if (ddd_file_data.CompleteMFile) {

                                String NumberPlate = "Numberplate";
                                // Default texts fill a missing plate or VIN in the name only. The
                                // record receives the raw values, which may be null.
                                if(ddd_file_data.NumberPlate!=null)NumberPlate=ddd_file_data.NumberPlate;
                                String VehicleIdentificationNumber = "VuId";
                                if(ddd_file_data.VehicleIdentificationNumber!=null)VehicleIdentificationNumber=ddd_file_data.VehicleIdentificationNumber;

                                String filename= CAccessories.DatetoyyyyMMdd_HHmmtoFilename(this.Ddd_reading_Time);

                                // A download time parsed from the data takes priority over
                                // Ddd_reading_Time, and an empty name falls back to now.
                                if(ddd_file_data.DownloadTime!=null)
                                {
                                    filename=CAccessories.DatetoyyyyMMdd_HHmmtoFilename(ddd_file_data.DownloadTime);
                                }
                                if (filename.trim().equals("")) {
                                    filename = CAccessories.DatetoyyyyMMdd_HHmmtoFilename(CAccessories.CalendarNowUTC());
                                }

                                String VuGeneration = String.valueOf(ddd_file_data.VuGeneration);
                                // Example with no plate or VIN and generation 2:
                                // M_<time>_Numberplate_VuId_G2.
                                String FileName = "M_".concat(filename).concat("_").concat(NumberPlate).concat("_").concat(VehicleIdentificationNumber).concat("_").concat("G").concat(VuGeneration);
                                DDDDatabaseFileStr deviceview = null;
                                try {
                                    // If this throws, deviceview stays null and the next line
                                    // throws as well. The outer catch logs that, and no message is
                                    // sent.
                                    deviceview = new DDDDatabaseFileStr(ddd_file_data.VehicleIdentificationNumber,ddd_file_data.NumberPlate, ddd_file_data.VuGeneration, FileName, driverdata, CCompressData.gzip(driverdata));
                                    deviceview.treps=ddd_file_data.Treps;
                                }catch (Exception ex)
                                {

                                }
                                // Vehicle-unit records are always marked for upload. Card records
                                // follow CGlobalDatas.UploadDddd instead.
                                deviceview.UploadDdd=true;
                                sendmessagetohandler(CGlobalHandlerTypes.TachographReadingWasSuccessfull, deviceview);
                            }
                        } catch (Exception ex) {
                            myLogAlways("create_ddd_file M file exception =  " + ex.getLocalizedMessage());
                        }
                    }
                    break;
                    case 'C': {


                        myLog("C file");
                        try {

                            String fileprefix = "C";
                            String DriverCardNumber = "DriverId";
                            if (ddd_file_data.DriverId != null &&  !ddd_file_data.DriverId.trim().equals(""))
                            {
                                    DriverCardNumber = ddd_file_data.DriverId;

                            }

                            String DriverSureName = "DriverSureName";
                            if(ddd_file_data.DriverSureName!=null && !ddd_file_data.DriverSureName.trim().equals(""))DriverSureName=ddd_file_data.DriverSureName;

                            String DriverFirstName = "DriverFirstName";
                            if(ddd_file_data.DriverFirstName!=null && !ddd_file_data.DriverFirstName.trim().equals(""))DriverFirstName=ddd_file_data.DriverFirstName;

                            String VuGeneration = String.valueOf(ddd_file_data.VuGeneration);

                            String timeintoname=CAccessories.DatetoyyyyMMdd_HHmmtoFilename(this.Ddd_reading_Time);
                            // LastEventTime names the file only when it lies after
                            // Ddd_reading_Time and before now. Otherwise the reading time is used.
                            if(ddd_file_data.LastEventTime!=null && this.Ddd_reading_Time.before(ddd_file_data.LastEventTime) && ddd_file_data.LastEventTime.before(CAccessories.CalendarNowUTC()))
                            {
                                timeintoname=CAccessories.DatetoyyyyMMdd_HHmmtoFilename(ddd_file_data.LastEventTime);
                            }
                            if(timeintoname.trim().equals(""))
                            {
                                timeintoname=CAccessories.DatetoyyyyMMdd_HHmmtoFilename(CAccessories.CalendarNowUTC());
                            }


                            // Only the first character of the first name is used. Example with no
                            // names or card number and generation 1:
                            // C_<time>_D_DriverSureName_DriverId_G1.
                            String FileName = fileprefix.concat("_").concat(timeintoname).concat("_").concat(DriverFirstName.substring(0, 1)).concat("_").concat(DriverSureName).concat("_").concat(DriverCardNumber).concat("_G").concat(VuGeneration);


                            myLog("FileName:" +FileName);
                            DDDDatabaseFileStr fileInfo=null;
                            try {
                                // If construction throws, fileInfo stays null, and the message
                                // below is still sent with a null object.
                                fileInfo=new DDDDatabaseFileStr(DriverCardNumber,ddd_file_data.VuGeneration, DriverFirstName, DriverSureName, FileName, driverdata, CCompressData.gzip(driverdata));
                                fileInfo.UploadDdd=CGlobalDatas.UploadDddd;
                            }catch (Exception ex)
                            {

                            }

                            myLog("CardReadingWasSuccessfull");
                            sendmessagetohandler(CGlobalHandlerTypes.CardReadingWasSuccessfull, fileInfo);

                        } catch (Exception ex) {
                            myLogAlways("DonwloadTachographIndirectly C exception = " + ex.getLocalizedMessage());
                        }
                    }
                    break;
                }
            }else
            {
                // When parsing fails and tachographgeneration is 3, the raw data is written to a
                // file in the RenviRel folder. Only createMFile sets the generation, so for
                // card data it keeps the value from the M call.
                if(this.tachographgeneration==3) {
                    try {
                        // The name is teszt_Gen22_ followed by the current time. Failures from
                        // writeFile are ignored here.
                        String filename= CAccessories.DatetoyyyyMMddHHmmsstofilename();
                        filename="teszt_Gen22_".concat(filename);
                        writeFile(driverdata, filename);
                    }catch (Exception ex)
                    {

                    }
                }
            }

    }

    /**
     * Appends newone, minus its first 8 header bytes, to original. Blocks shorter than 10 bytes
     * are ignored and original comes back unchanged. Example: a 20-byte first block gives 12
     * bytes, and a following 15-byte block makes 19.
     */
    private byte[] ConcatDriverCardData(byte[] original,byte[] newone) {
        if(newone==null)return original;
        if(newone.length<10)return original;
        byte[] back=null;
        if(original==null || original.length==0) {
            back = new byte[newone.length - 8];
            System.arraycopy(newone, 8, back, 0, back.length);
            myLog("finish ConcatDriverCardData");
            return back;
        }
        back = new byte[original.length + newone.length-8];
        System.arraycopy(original, 0, back, 0, original.length);
        System.arraycopy(newone, 8, back, original.length, newone.length-8);
        return back;
    }


    /**
     * Cuts one frame of length+4 bytes from StartPointer and checks it. The 8-bit sum of those
     * bytes must equal the byte right after them, read as 0 when the frame ends the buffer.
     * Example: length byte 0x05 gives Datas[s..s+8], checked against Datas[s+9]. Null comes back
     * only for a bad start, a zero length or a frame that runs past the buffer's end.
     */
    byte[] Getblock(int StartPointer,byte length)

    {
        if(StartPointer<0 || StartPointer>=Datas.length)return null;
        int lengthint=length&0xFF;
        if(lengthint<=0)return null;
        byte[] back=new byte[lengthint+4]; // Tartalom+Eleje+Checksum
        if(Datas.length<StartPointer+back.length)return null;
        System.arraycopy(Datas, StartPointer, back, 0, back.length);
        byte CHeckSumguide=0x00;
        if((StartPointer+back.length)<Datas.length) {

            CHeckSumguide = this.Datas[StartPointer + back.length];
        }


        // CreateChecksum includes its end index, so this sums every byte of back, the header
        // included.
        byte checksumdata=CreateChecksum(back, 0, back.length-1);
        if (checksumdata != CHeckSumguide) {
            if(this.manageFrontBluetooth!=null)
            {
                this.manageFrontBluetooth.sendingmessagetoownhandler(CGlobalHandlerTypes.CheckMemoryStatement);
            }
            Boolean DataFaultbefore=DataFault;
            DataFault=true;
            // Without room for the longer window plus its checksum byte, the unchecked frame is
            // returned as it is.
            if(Datas.length<=StartPointer+lengthint+5)return back;
            // The window is one byte longer than back. The byte after the window becomes the
            // checksum to compare with.
            byte[] checksumguide=new byte[lengthint+5]; // tartalom + header + length guidce + 1 NON padding byte + checksumguide
            byte CHeckSumnonpaddingbyte=this.Datas[StartPointer+checksumguide.length];
            System.arraycopy(Datas, StartPointer, checksumguide, 0, checksumguide.length);
            boolean removeFFbyte=false;
            int temporrarypointer=0;
            // rebuild the block without the first 0x5B byte
            for(int i=0;i<checksumguide.length;i++)
            {
                // Dropping one 0x5B brings the window back to back's size. If the window holds no
                // 0x5B, its last byte does not fit: that write is caught and logged, and back
                // keeps the window's first length+4 bytes.
                byte currentbyte=checksumguide[i];
                if(currentbyte==0x5B && removeFFbyte==false)
                {
                    removeFFbyte=true;
                }else {
                    try {
                        back[temporrarypointer] = currentbyte;
                        temporrarypointer++;
                    }catch (Exception ex)
                    {
                        myLogAlways("temporrarypointer < temporrary.length exception = " + ex.getMessage());
                    }
                }

            }

                // A match with the shifted checksum accepts the rebuilt block and restores
                // DataFault to its value before this block. Otherwise the rebuilt bytes are still
                // returned and DataFault stays true.
                if (CHeckSumnonpaddingbyte == CreateChecksum(back, 0, back.length - 1)) {
                    DataFault = DataFaultbefore;
                }
            }


        return back;

    }

    /**
     * Reports whether the seven-byte pattern occurs in Datas with at least one byte after it.
     * Example: in a 10-byte buffer a match must start at index 2 or lower. The scan stops at the
     * first 0x80 that lacks this room, since every later start has less.
     */
    Boolean findprobably_the_company_card_is_missing()
    {
        Boolean back=false;
        if(Datas==null)return back;

        if(Datas.length<=0)return back;
        for(int i=0;i<Datas.length;i++)
        {
            if(Datas[i]==probably_the_company_card_is_missing[0])
            {
                if(probably_the_company_card_is_missing.length+i<Datas.length)
                {
                    byte[] temporary=new byte[probably_the_company_card_is_missing.length];
                    System.arraycopy(Datas, i, temporary, 0, temporary.length);
                    if(Arrays.equals(temporary, probably_the_company_card_is_missing))
                    {
                        back=true;
                        break;
                    }

                }else {
                    break;
                }
            }
        }

        return back;
    }

    /**
     * Returns the index of the next 80 F0 EE at or after StartPointer that has 0x76 at offset 4 or
     * offset 8, or -1. A candidate needs at least one byte after its three, and the first 0x80
     * lacking that room ends the search. Example: 80 F0 EE 10 76 at index 40 returns 40.
     */
    int findstartsequence(int StartPointer)
    {
        if(Datas==null || StartPointer<0 || StartPointer>=Datas.length)return -1;

        for(int i=StartPointer;i<Datas.length;i++)
        {
            if(Datas[i]==startsequence[0] )
            {
                if(startsequence.length+i<Datas.length)
                {
                    if(Datas.length>i+4 && (Datas[i+4]==0x76 ||Datas.length>i+8 && Datas[i+8]==0x76)) {  // a block header (0x76) has to follow
                        byte[] temporary = new byte[startsequence.length];
                        System.arraycopy(Datas, i, temporary, 0, temporary.length);
                        if (Arrays.equals(temporary, startsequence)) {
                            return i;

                        }
                    }

                }else {
                    break;
                }
            }
        }

        return -1;
    }

    /**
     * Returns the index of the first 5B 0B 08 at or after StartPointer that has at least one byte
     * after it. A null buffer, a start outside it or no match gives -1.
     */
    int findstartdate(int StartPointer)
    {
        if(Datas==null)return -1;
        if(StartPointer<0 || StartPointer>=Datas.length)return -1;

        for(int i=StartPointer;i<Datas.length;i++)
        {
            if(Datas[i]==datesequence[0] )
            {
                if(datesequence.length+i<Datas.length)
                {
                    byte[] temporary=new byte[datesequence.length];
                    System.arraycopy(Datas, i, temporary, 0, temporary.length);
                    if(Arrays.equals(temporary, datesequence))
                    {
                        return i;
                    }
                }else {
                    break;
                }
            }
        }



        return -1;
    }

    /**
     * Sums datas[pozicio] through datas[offset], both included, into one byte that wraps modulo
     * 256. Example: F0, 20 and 05 give 15. A null array, or a start or end greater than its
     * length, gives 0.
     */
    private byte CreateChecksum(byte[] datas,int pozicio,int offset)
    {
        byte checksum=0;
        if(datas==null)return checksum;
        if(datas.length<pozicio)return checksum;
        if(datas.length<offset)return checksum;
        for(int i=pozicio;i<=offset;i++)
        {


            checksum=CreateChecksum(checksum,datas[i]);
        }



        return checksum;
    }

    /**
     * One step of the sum: byte addition, truncated to 8 bits.
     */
    private byte CreateChecksum(byte checksum,byte datas)
    {
            byte checksumdata;
            checksumdata=(byte)(checksum+datas);

        return checksumdata;
    }

    /**
     * Writes models to the named file in the folder held by CAccessories, replacing any file of
     * that name. IOExceptions are logged, not thrown, and null data writes nothing.
     */
    public void writeFile(byte[] models, String filename) throws IOException {
        if(models==null) return;

        String folder= CAccessories.AETRControlfolder;
        FileOutputStream output=null;

        try
        {
            output =new FileOutputStream(folder.concat("/").concat(filename));
            output.write(models);
            output.close();
        }catch (IOException ex)
        {
            LAccessories.myLogError(group,"writeFile was unsucceed exception = " +ex.getMessage());
        }finally
        {
            if(output!=null)try{output.close();}catch (IOException e){}
        }
    }

/**
 * Writes to the Android error log under group. Both overloads write nothing unless debug is set.
 */
private void myLoge(String data)
{
	if(this.debug==false)return;
	myLoge( this.group, data);
}

private void myLoge(String err,String data)
{
	if(this.debug==false)return;
	Log.e(err, data);
}


/**
 * Debug builds only: writes to the Android log and to the LAccessories log.
 */
private void myLog(String data)
	{
		if(this.debug==false)return;
		myLoge(data);
		LAccessories.myLog( this.group, data);
	}

    private void myLog(String err,String data)
    {
        if(this.debug==false)return;
        myLoge(err, data);
        LAccessories.myLog(err, data);
    }

    /**
     * Always writes to the LAccessories log, and to the Android error log as well unless
     * CGlobalDatas.Endversion is set.
     */
    private void myLogAlways(String data)
    {
        LAccessories.myLog( this.group, data);
		if(CGlobalDatas.Endversion)return;
        Log.e( this.group, data);
    }
/**
 * Builds one line of the configuration flags, separating each label and value with the three
 * characters quote, semicolon, quote. It logs the line only in debug builds, and a null config
 * writes nothing.
 */
private void myLog(DownloaderConfigurationStr config)
{
	if(debug==false)return;
	if(config==null)return;
	StringBuilder stringBuilder=new StringBuilder();
	stringBuilder.append("").append("\";\"").append("DownloaderConfigurationStr:").append("\";\"").append("\";\"").append("Overview =").append("\";\"").append(config.Overview).append("\";\"")
	.append("\";\"").append("Activities =").append("\";\"").append(config.Activities).append("\";\"")
	.append("\";\"").append("trep02 =").append("\";\"").append(config.trep02.name()).append("\";\"")
	.append("\";\"").append("setabledays =").append("\";\"").append(config.setabledays).append("\";\"")
	.append("\";\"").append("EventsandFaults =").append("\";\"").append(config.EventsandFaults).append("\";\"")
	.append("\";\"").append("DetailedSpeed =").append("\";\"").append(config.DetailedSpeed).append("\";\"")
	.append("\";\"").append("TechnicalData =").append("\";\"").append(config.TechnicalData).append("\";\"")
	.append("\";\"").append("DriverCard =").append("\";\"").append(config.DriverCard).append("\";\"")
	.append("\";\"").append("Slot0DriverCard =").append("\";\"").append(config.Slot0DriverCard).append("\";\"")
	.append("\";\"").append("Slot1DriverCard =").append("\";\"").append(config.Slot1DriverCard).append("\";\"");
	myLog(stringBuilder.toString());
}

}
