/*
 * Downloads tachograph data from a front vehicle unit through a Bluetooth module, on one of two
 * worker threads chosen by the constructor. The short constructor starts
 * TachographReadTrep1ProcessThread, which reads only trep01 (trep21 on a smart tachograph) to
 * learn the last download time. The long constructor resets the trep state and starts
 * TachographProcessThread, which reads every trep, joins them into one M file and posts it as a
 * DDDDatabaseFileStr. Each exchange writes a request frame, unpacks the length-prefixed answer,
 * turns negative responses into IOExceptions with short numeric messages, checks a one-byte
 * additive checksum and, for long answers, keeps asking for submessages by counter. Progress and
 * results go to Servicehandler as Messages whose what is a CGlobalHandlerTypes ordinal. OnDestroy
 * interrupts both threads, resets most of the static state and closes the session.
 */
package BravoNo.LBluetoothCommunication;

import BravoNo.LCommunicationFault.LTrepReadingFault;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.R;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.TriState;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import java.util.Arrays;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LArrayFunctions;
import CalleTec.LGlobalData;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;

/**
 * Runs the reads for the front vehicle unit on two worker threads; both share the outer
 * bluetoothmodule and the static IsSmartTachograph flag.
 *
 * State in the static fields (From, trep01, the trep01 flags, trep02days) is shared by every
 * instance and kept between runs, so a trep01 read once is not read again while trep01ready stays
 * true.
 */
public class LGetFrontVehicleUnit {
    Context context=null;
    AssetManager assetManager=null;
    /**
     * Receives progress, results and state messages; when it is null every
     * sendingmessagetoServicehandler overload returns without sending.
     */
    Handler Servicehandler;
    /**
     * Gets StopDirectWrite while a thread waits for direct writing to finish, and
     * TachographReadingIsReady or GetTre01IsReady when a run ends.
     */
    Handler ManageFrontBluetoothHandler;
    /**
     * Shared with both inner threads; a null module makes the full read return before any
     * exchange, and makes the trep01 thread report Bluetoothmodule_Should_Restart.
     */
    LBluetoothmodule bluetoothmodule=null;
    /**
     * Fallback plate for the M file name, used when the parsed download carries a null or blank
     * plate.
     */
    String NumberPlate="";
    /**
     * Set only by the constructors and cleared only by OnDestroy, so a finished thread still
     * counts as busy and new instances just report TachographreadingProcessIsBusy until OnDestroy
     * runs.
     */
    private static TachographProcessThread tachographProcessThread;
    private static TachographReadTrep1ProcessThread tachographReadTrep1ProcessThread;
    /**
     * Request frames sent to the unit as they stand. Trep02Download and Trep22Download are the
     * exception: CreateTrep02Order and CreateTrep22Order rewrite their bytes 9 to 12 and their
     * checksum byte in place for each day, so those two arrays change at run time.
     */
    private final static byte[] Trep01Download={(byte) 0x5B,(byte)0x84,0x07,(byte)0x80,(byte)0xEE,(byte)0xF0,0x02,0x36,0x01,(byte)0x97,0x5D};
    private final static byte[] Trep21Download={(byte) 0x5B,(byte)0x84,0x07,(byte)0x80,(byte)0xEE,(byte)0xF0,0x02,0x36,0x21,(byte)0xB7,0x5D};
    private final static byte[] Trep02Download={(byte) 0x5B,(byte)0x84,0x0B,(byte)0x80,(byte)0xEE,(byte)0xF0,0x06,0x36,0x02,0x36,0x02,0x36,0x02,(byte)0x97,0x5D};
    private final static byte[] Trep22Download={(byte) 0x5B,(byte)0x84,0x0B,(byte)0x80,(byte)0xEE,(byte)0xF0,0x06,0x36,0x22,0x36,0x02,0x36,0x02,(byte)0x97,0x5D};
    private final static byte[] Trep03Download={(byte) 0x5B,(byte)0x84,0x07,(byte)0x80,(byte)0xEE,(byte)0xF0,0x02,0x36,0x03,(byte)0x99,0x5D};
    private final static byte[] Trep23Download={(byte) 0x5B,(byte)0x84,0x07,(byte)0x80,(byte)0xEE,(byte)0xF0,0x02,0x36,0x23,(byte)0xB9,0x5D};
    private final static byte[] Trep04Download={(byte) 0x5B,(byte)0x84,0x07,(byte)0x80,(byte)0xEE,(byte)0xF0,0x02,0x36,0x04,(byte)0x9A,0x5D};
    private final static byte[] Trep24Download={(byte) 0x5B,(byte)0x84,0x07,(byte)0x80,(byte)0xEE,(byte)0xF0,0x02,0x36,0x24,(byte)0xBA,0x5D};
    private final static byte[] Trep05Download={(byte) 0x5B,(byte)0x84,0x07,(byte)0x80,(byte)0xEE,(byte)0xF0,0x02,0x36,0x05,(byte)0x9B,0x5D};
    private final static byte[] Trep25Download={(byte) 0x5B,(byte)0x84,0x07,(byte)0x80,(byte)0xEE,(byte)0xF0,0x02,0x36,0x25,(byte)0xBB,0x5D};
    /**
     * First day of the per-day reads; static, so it survives between runs, and it is filled from
     * LAccessories.CalendarNowUTCAddDays(-91) when still null.
     */
    private static Calendar From=null;
    /**
     * Each trep has a data array, a shouldread flag set to !ready at the start of a full run, and
     * a ready flag set after the read; a ready trep is skipped by later runs until a constructor
     * or OnDestroy clears it.
     */
    private static byte[] trep01 = null;
    private static Boolean trep01shouldread=false;
    private static Boolean trep01ready=false;
    private static byte[] trep03 = null;
    private static Boolean trep03shouldread=false;
    private static Boolean trep03ready=false;
    private static byte[] trep04 = null;
    private static Boolean trep04shouldread=false;
    private static Boolean trep04ready=false;
    private static byte[] trep05 = null;
    private static Boolean trep05shouldread=false;
    private static Boolean trep05ready=false;
    /**
     * Per-day payloads waiting to be joined into the M file, in the order they were read; the
     * joining loop drains it.
     */
    private static ConcurrentLinkedQueue trep02s = null;
    /**
     * Days still to read; the head is removed only after its day returns, so a run that fails
     * leaves the failing day first for the next run.
     */
    private static ConcurrentLinkedQueue trep02days=null;
    private static Boolean trep02shouldread=false;
    private static Boolean trep02ready=false;
    /**
     * When true, both read routines call reducepointer four times on the fresh LManageKLine before
     * the initialisation frame.
     */
    private static Boolean TachographIsTooOld=false;
    private static Boolean automata=false;
    /**
     * Chooses the 0x2x requests and the 0x20 header offset. Set from
     * CGlobalDatas.actual_VuGeneration by the constructors, and also switched on by
     * WaitingforAnswer when an answer matches FunctionIsNotSupperted or RequestFault.
     */
    private static Boolean IsSmartTachograph=false;
    /**
     * Replaced at the start of every run; the read helpers tell it which trep, and for the per-day
     * reads which day, failed before rethrowing.
     */
    private static LTrepReadingFault trepReadingFault=null;
    /**
     * Result of a plain String.compareTo against the fixed version string, so the test is
     * lexicographic: for example a version starting with "19." counts as older. Only the trep01
     * thread acts on it.
     */
    Boolean oldversionfirmwareversion=true;
    // Routines used to get the tachograph reports from the front vehicle unit. The read function
    // reads the blocks of bytes sent by the front vehicle unit and concatenates them to one
    // byte array, which the routines then return.
    class TachographProcessThread extends Thread {
        /**
         * Set by the interrupt override and polled between steps and in the submessage loop, so a
         * running exchange finishes before the thread stops.
         */
        Boolean Isinterupted=false;
        /**
         * An answer exactly equal to these bytes makes WaitingforAnswer return false before any
         * pattern check.
         */
        final byte positiveresonse[]={(byte)0x80,(byte)0xF0,(byte)0xEE,0x01,(byte)0xC2,0x21};
        public TachographProcessThread(){

        }

        /**
         * Runs the full read once; the outcome reaches the service handler through the messages
         * sent inside tachographProcess, not through a return value.
         */
        @Override
        public void run() {
            if (CGlobalDatas.BluetoothModuleSoftwareVersionNumber!=null){
                // Recomputed here because the global version number may have been set after the
                // constructor ran.
                oldversionfirmwareversion=CGlobalDatas.BluetoothModuleSoftwareVersionNumber.compareTo("20.04.01.01")<0;
                myLog("CGlobalDatas.BluetoothModuleSoftwareVersionNumber = "+CGlobalDatas.BluetoothModuleSoftwareVersionNumber+" oldversionfirmwareversion = "+oldversionfirmwareversion.toString());
            }
            // Marks the line as busy for the rest of the application; the finally block sets it
            // back to yes on every exit.
            CGlobalDatas.K_Line_Statement= TriState.no;
            try {
                myLogAlways("TachographProcessThread");
                Boolean resultofstartCommunication=false;
                try{
                    // An IOException is only logged; the codes "50" and "22" are singled out but
                    // lead to no extra action.
                    tachographProcess();
                    resultofstartCommunication=true;
                } catch (IOException e) {
                    String actualexception=e.getLocalizedMessage();
                    LAccessories.myLogError(group,"3. TachographProcessThread iOException = "+actualexception);
                    if ("50".equals(actualexception)){
                    }else{
                        if ("22".equals(actualexception)){

                        }else{

                        }
                    }
                }

                // Sent after a success and after a logged IOException alike, so the manager learns
                // that the run is over either way.
                sendingmessagetoManageFrontBluetoothHandler(CGlobalHandlerTypes.TachographReadingIsReady);
                myLogAlways(" ready TachographProcessThread");
            } finally {
                CGlobalDatas.K_Line_Statement= TriState.yes;
            }
        }

        /**
         * The full reading that run() calls; the counterpart of the trep01-only routine of
         * TachographReadTrep1ProcessThread, with the same K-line start and close. Every trep that is
         * not ready yet is read (overview, events and faults, detailed speed, technical data, then
         * the activities of each day from From to today; the Gen2 treps on a smart tachograph),
         * joined with its 0x76 header into one M file, as DonwloadTachographIndirectly builds it,
         * and handed to the service handler.
         */
        private void tachographProcess() throws IOException {
            // Asks the manager to stop direct writing and polls FinishDirectWrite every 500 ms,
            // 100 times, about 50 seconds in all; an interrupted sleep does not use up a try.
            int counter = 100;
            while ((!LManageFrontBluetooth.FinishDirectWrite) && (counter > 0)) {
                sendingmessagetoManageFrontBluetoothHandler(CGlobalHandlerTypes.StopDirectWrite);
                try {
                    Thread.sleep(500);
                    counter -= 1;
                } catch (InterruptedException e) {

                }
            }
            if (counter <= 0) {
                // Gives up with code "10" when direct writing never finished.
                throw new IOException("10");
            }
            if (bluetoothmodule == null) {
                return;
            }
            if (From == null) {
                From = LAccessories.CalendarNowUTCAddDays(-91);
            }
            // Only treps not yet ready are requested, so a second run after a partial failure
            // resumes where the first stopped.
            trep01shouldread = !trep01ready;
            trep02shouldread = !trep02ready;
            trep03shouldread = !trep03ready;
            trep04shouldread = !trep04ready;
            trep05shouldread = !trep05ready;
            // Builds one Calendar per day from From while the day is before
            // LAccessories.CalendarNowUTCAddDays(1); for example a From three days back at the
            // current time gives four entries, the last being today. An existing queue is kept so
            // a resumed run continues with the days left.
            if (trep02shouldread && (trep02days == null)) {
                trep02days = new ConcurrentLinkedQueue();
                Calendar day = (Calendar) From.clone();
                while (day.before(LAccessories.CalendarNowUTCAddDays(1))) {
                    trep02days.add(day);
                    day = LAccessories.datesAddDay(day, 1);
                }
            }
            if (trep02s == null) {
                trep02s = new ConcurrentLinkedQueue();
            }
            // A fresh LManageKLine per run, so the reducepointer calls below never add up across
            // runs.
            LManageKLine manageKLine = new LManageKLine(LGlobalData.BluetoothModuleSoftwareVersionNumber);
            trepReadingFault = new LTrepReadingFault();
            try {
                // Drops stale bytes so the initialisation answer is not confused with an earlier
                // frame.
                bluetoothmodule.ClearBuffers();
                if (TachographIsTooOld) {
                    manageKLine.reducepointer();
                    manageKLine.reducepointer();
                    manageKLine.reducepointer();
                    manageKLine.reducepointer();
                }
                // A null answer ends the run with "201"; a first byte of 0x81 stops communication,
                // reports TachographHasFatalfault and throws "201"; 0x88 is accepted; any other
                // answer must start with UploadingRequestAnswer or Compare throws.
                byte[] answerSLiitialisation = bluetoothmodule.WriteWithAnswer(manageKLine.SLineInitialisation());
                myLogAlways("SLineInitialisation answer = " + LAccessories.byteArrayToHex(answerSLiitialisation));
                if (answerSLiitialisation == null) {
                    throw new IOException("201");
                }
                if (answerSLiitialisation[0] == (byte) 0x81) {
                    ReceiveDataFromBluetooth(LGetFrontTrepsFromTachograph.StopCommunication, (byte) 0xc2);
                    sendingmessagetoServicehandler(CGlobalHandlerTypes.TachographHasFatalfault);
                    throw new IOException("201");
                } else if (answerSLiitialisation[0] != (byte) 0x88) {
                    Compare(LGetFrontTrepsFromTachograph.UploadingRequestAnswer, answerSLiitialisation);
                }
                // Offset added to the trep number in each 0x76 header: on a smart tachograph
                // trep03 is written as 0x76 0x23, otherwise as 0x76 0x03.
                byte trep = IsSmartTachograph ? (byte) 0x20 : (byte) 0x00;
                byte[] mfile = null;
                if (trep01shouldread && !trep01ready) {
                    trep01 = IsSmartTachograph ? GetTrep21() : GetTrep01();
                    // Only a non-null trep01 counts as ready, because the M file is built only
                    // when trep01 exists.
                    trep01ready = trep01 != null;
                }
                if (Isinterupted) {
                    return;
                }
                // Marked ready even when GetTrep03 returns null, so a trep without data is not
                // asked for again while the static state lasts; the same holds for trep04 and
                // trep05 below.
                if (trep03shouldread && !trep03ready) {
                    trep03 = IsSmartTachograph ? GetTrep23() : GetTrep03();
                    trep03ready = true;
                }
                if (Isinterupted) {
                    return;
                }
                if (trep04shouldread && !trep04ready) {
                    trep04 = IsSmartTachograph ? GetTrep24() : GetTrep04();
                    trep04ready = true;
                }
                if (Isinterupted) {
                    return;
                }
                if (trep05shouldread && !trep05ready) {
                    trep05 = IsSmartTachograph ? GetTrep25() : GetTrep05();
                    trep05ready = true;
                }
                if (Isinterupted) {
                    return;
                }
                // Each day's payload is added to trep02s by the loop, not returned.
                if (trep02shouldread && !trep02ready) {
                    if (IsSmartTachograph) {
                        GetTrep22();
                    } else {
                        GetTrep02();
                    }
                    trep02ready = true;
                }
                if (Isinterupted) {
                    return;
                }
                // Without trep01 no file is built; otherwise the order is trep01, trep03, trep04,
                // trep05, then each day, every part behind its own two-byte header.
                if (trep01 != null) {
                    mfile = ConcatData(new byte[]{0x76, (byte) (trep + 1)}, trep01);
                    if (trep03 != null) mfile = ConcatData(mfile, ConcatData(new byte[]{0x76, (byte) (trep + 3)}, trep03));
                    if (trep04 != null) mfile = ConcatData(mfile, ConcatData(new byte[]{0x76, (byte) (trep + 4)}, trep04));
                    if (trep05 != null) mfile = ConcatData(mfile, ConcatData(new byte[]{0x76, (byte) (trep + 5)}, trep05));
                    // poll removes each day's data, so trep02s is empty once the file is built and
                    // the next run starts with no leftovers.
                    while (trep02s.size() > 0) {
                        mfile = ConcatData(mfile, ConcatData(new byte[]{0x76, (byte) (trep + 2)}, (byte[]) trep02s.poll()));
                    }
                }
                if (mfile != null) {
                    // The joined bytes are parsed back to get the plate, VIN, generation and
                    // download time for the file name and the record.
                    CreateDriverEventList_smart ddd_file_data = new CreateDriverEventList_smart(mfile, true, false);
                    String numberplate = (ddd_file_data.NumberPlate != null && !ddd_file_data.NumberPlate.trim().equals("")) ? ddd_file_data.NumberPlate : NumberPlate;
                    // Uses the current UTC time when the parse found no download time.
                    String filename = CAccessories.DatetoyyyyMMdd_HHmmtoFilename(ddd_file_data.DownloadTime != null ? ddd_file_data.DownloadTime : LAccessories.CalendarNowUTC());
                    // Gives names of the form M_<date and time>_<plate>_<VIN>_G<generation>, for
                    // example ending in _G2 for a generation 2 unit.
                    String FileName = "M_".concat(filename).concat("_").concat(numberplate).concat("_").concat(ddd_file_data.VehicleIdentificationNumber).concat("_G").concat(String.valueOf(ddd_file_data.VuGeneration));
                    // The record carries the raw file and a gzip copy made by CCompressData.gzip.
                    DDDDatabaseFileStr deviceview = new DDDDatabaseFileStr(ddd_file_data.VehicleIdentificationNumber, numberplate, ddd_file_data.VuGeneration, FileName, mfile.length, ddd_file_data.DownloadTime, true, mfile, CCompressData.gzip(mfile));
                    sendingmessagetoServicehandler(CGlobalHandlerTypes.TachographReadingWasSuccessfull, deviceview);
                }
            } finally {
                // Runs after success, failure and interrupt alike; errors from the exit and stop
                // requests are ignored so the two closing frames are always written.
                myLog("finally StopCommunication");
                if (bluetoothmodule != null) {
                    try {
                        ReceiveDataFromBluetooth(LGetFrontTrepsFromTachograph.RequestTransferExit, (byte) 0x77);
                    } catch (IOException ioe) {

                    }
                    try {
                        ReceiveDataFromBluetooth(LGetFrontTrepsFromTachograph.StopCommunication, (byte) 0xc2);
                    } catch (IOException ioe) {

                    }
                    // Frame 0x5B 0x8F 0x00 0x5D from CreatePeterFrame, followed by
                    // LManageFrontBluetooth.OldEvents.
                    bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte) 0x8f));
                    bluetoothmodule.WriteWithoutAnswer(LManageFrontBluetooth.OldEvents);
                }
            }
        }
         /**
          * Reads the activities of each queued day with the first-generation request, reporting
          * progress per day; a day whose read returns null is dropped from the queue without data.
          */
         private void GetTrep02() throws IOException{
        Calendar trep02day = null; 
        try  {
            int trep02dayssize = 0;
            myLog( "start GetTrep02 = ");
            if (trep02days != null){
                myLog( "" + trep02days.size());
                trep02dayssize = trep02days.size();
            }
            else {
                myLog( "");
            }
            // The queue is only shrunk by poll after a day finishes, so an exception or an
            // interrupt leaves the current day at the head.
            while (trep02days.size() >0) {
                if (Isinterupted)
                    return;
                trep02day = (Calendar) trep02days.peek();
                // Progress carries the total, the number of days already done and the day; with 92
                // days queued and 10 done it sends 92 and 10.
                sendingmessagetoServicehandler(CGlobalHandlerTypes.ReadTrep02,trep02dayssize,trep02dayssize - trep02days.size(),trep02day);
                
                myLog( "from = " + LAccessories.DatetoyyyyMMdd(trep02day));
                byte[] data = GetTrep02(trep02day);
                myLog( "GetTrep02 data = " + LAccessories.byteArrayToHex(data));
                if (data != null){
                    trep02s.add(data);
                }
                trep02days.poll();
            }
        
        } catch(IOException e) {
            
            // Records the day that failed before rethrowing with the same message, so the caller
            // still sees the original code.
            trepReadingFault.SameTrepFault(2,trep02day);
            LAccessories.myLogError(group, "GetTrep02 IOException");
            throw new IOException(e.getMessage());
        }
    }
         
        /**
         * Same loop as GetTrep02 but with CreateTrep22Order frames; its log lines still say
         * GetTrep02.
         */
        private void GetTrep22() throws IOException{
        Calendar trep02day = null; 
        try  {
            int trep02dayssize = 0;
            myLog( "start GetTrep22 = ");
            if (trep02days != null){
                myLog( "" + trep02days.size());
                trep02dayssize = trep02days.size();
            }
            else {
                myLog( "");
            }
            while (trep02days.size() >0) {
                if (Isinterupted)
                    return;
                trep02day = (Calendar) trep02days.peek();
                sendingmessagetoServicehandler(CGlobalHandlerTypes.ReadTrep02,trep02dayssize,trep02dayssize - trep02days.size(),trep02day);
                
                myLog( "from = " + LAccessories.DatetoyyyyMMdd(trep02day));
                byte[] data = GetTrep22(trep02day);
                myLog( "GetTrep22 data = " + LAccessories.byteArrayToHex(data));
                if (data != null){
                    trep02s.add(data);
                }
                trep02days.poll();
            }
        
        } catch(IOException e) {
            trepReadingFault.SameTrepFault(2,trep02day);
            LAccessories.myLogError(group, "GetTrep02 IOException");
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Reads one day; returns null when the answer holds no payload, on OutOfRange ("31") and on
     * ThereIsNotData (""), and rethrows every other code.
     */
    private byte[] GetTrep02(Calendar trep02day) throws IOException{
        try {
            byte[] data = ReceiveDataFromBluetooth(CreateTrep02Order(trep02day),(byte) 0x36);
            // 20 is the total passed with each submessage progress message.
            data = Gettrep(data,20);  
            if (data == null)
                return null;
            if (data.length == 0)
                return null;
            byte[] retdata = new byte[]{};
            return ConcatData(retdata,data);
        } catch (IOException e) {
            // OutOfRange for a day is not an error: the day is simply skipped by the caller.
            if (e.getMessage().equals("31")){
               return null;
            }
            else if (e.getMessage().equals(""))
            {
                // empty message: no data for this day
            }
            else
            {
                throw new IOException(e.getMessage());
            }
        }
        
        return null;
    }
    
        private byte[] GetTrep22(Calendar trep02day) throws IOException{
        try {
            byte[] data = ReceiveDataFromBluetooth(CreateTrep22Order(trep02day),(byte) 0x36);
            data = Gettrep(data,20);  
            if (data == null)
                return null;
            if (data.length == 0)
                return null;
            byte[] retdata = new byte[]{};
            return ConcatData(retdata,data);
        } catch (IOException e) {
            if (e.getMessage().equals("31")){
               return null;
            }
            else if (e.getMessage().equals(""))
            {
                // empty message: no data for this day
            }
            else
            {
                throw new IOException(e.getMessage());
            }
        }
        
        return null;
    }

    
    /**
     * Writes the four-byte day timestamp into bytes 9 to 12 of the shared template and recomputes
     * its checksum, returning the template itself; the result is valid only until the next call
     * rewrites it.
     */
    private byte[] CreateTrep02Order(Calendar trep02day){
        byte[] unixtime = GetUnixTimestamOfDay(trep02day);
         System.arraycopy(unixtime, 0, Trep02Download, 9, 4);
         // Sums bytes 3 through length-3 inclusive and stores the low byte just before the last
         // byte, which is left as it is.
         Trep02Download[Trep02Download.length - 2] = CreateChecksum(Trep02Download,3,Trep02Download.length-3);
         return Trep02Download;
    }
    
        private byte[] CreateTrep22Order(Calendar trep02day){
        byte[] unixtime = GetUnixTimestamOfDay(trep02day);
         System.arraycopy(unixtime, 0, Trep22Download, 9, 4);
         Trep22Download[Trep22Download.length - 2] = CreateChecksum(Trep22Download,3,Trep22Download.length-3);
         myLog("CreateTrep22Order = " + CAccessories.byteArrayToHex(Trep22Download));
         return Trep22Download;
    }
    
    /**
     * Returns the start of the day of the given Calendar as four big-endian bytes.
     */
    private byte[] GetUnixTimestamOfDay(Calendar trep02day)
    {
        long timelong = trep02day.getTimeInMillis();
        // Integer division then multiplication floors the seconds to a whole multiple of OneDay;
        // with OneDay equal to 10, 37 would become 30.
        timelong = timelong / LAccessories.onesec;
        timelong = timelong / LAccessories.OneDay;
        timelong *= LAccessories.OneDay;
        // The long is cut to an int before splitting, so only its low 32 bits reach the frame.
        return intToByteArray((int)timelong);
    }
            
    /**
     * Reads trep01 with the first-generation request; an answer that equals UploadingRequestAnswer
     * is treated as no data.
     */
    private byte[] GetTrep01() throws IOException{

        try  {
            myLog( "GetTrep01");
            byte[] data  = ReceiveDataFromBluetooth(Trep01Download,(byte) 0x36);
            if (Arrays.equals(data, LGetFrontTrepsFromTachograph.UploadingRequestAnswer))
                return null;
            // 50 is the total passed with each submessage progress message.
            data = Gettrep(data,50);
            if (data == null)
                return null;
            if (data.length == 0)
                return null;
            data = ConcatData(new byte[]{} , data);
            myLog("GetTrep01 ready data = " + LAccessories.byteArrayToHex(data));
            return data;
        } catch(IOException e) {
            myLog("GetTrep01 iOException = " + e.getMessage());
            // Records trep 1 as failed before rethrowing the same message.
            trepReadingFault.SameTrepFault(1); //cannot get it
            throw new IOException(e.getMessage());
        }
    }
    


    /**
     * Gen2 counterpart of GetTrep01 using Trep21Download; failures are still recorded as trep 1.
     */
    private byte[] GetTrep21() throws IOException{

        try  {
            myLog( "GetTrep21");
            byte[] data  = ReceiveDataFromBluetooth(Trep21Download,(byte) 0x36);
            if (Arrays.equals(data, LGetFrontTrepsFromTachograph.UploadingRequestAnswer))
                return null;
            data = Gettrep(data,50);
            if (data == null)
                return null;
            if (data.length == 0)
                return null;
            data = ConcatData(new byte[]{} , data);
            myLog("GetTrep21 ready data = " + LAccessories.byteArrayToHex(data));
            return data;
        } catch(IOException e) {
            myLog("GetTrep21 iOException = " + e.getMessage());
            trepReadingFault.SameTrepFault(1); //cannot get it
            throw new IOException(e.getMessage());
        }
    }
    
    

    /**
     * Reads trep03 and returns its payload, or null when there is none; failures are recorded as
     * trep 3 and rethrown.
     */
    private byte[] GetTrep03() throws IOException{
        try  {
            myLog( "GetTrep03");
            byte[] data  = ReceiveDataFromBluetooth(Trep03Download,(byte) 0x36);
            data = Gettrep(data,50);
            if (data == null)
                return null;
            if (data.length == 0)
                return null;
            return ConcatData(new byte[]{} , data);
            
        } catch(IOException e){
            trepReadingFault.SameTrepFault(3);
            throw new IOException(e.getMessage());
        }
    }
    
    /**
     * Gen2 counterpart of GetTrep03 using Trep23Download, recorded as trep 3 on failure.
     */
    private byte[] GetTrep23() throws IOException{
        try  {
            myLog( "GetTrep23");
            byte[] data  = ReceiveDataFromBluetooth(Trep23Download,(byte) 0x36);
            data = Gettrep(data,50);
            if (data == null)
                return null;
            if (data.length == 0)
                return null;
            return ConcatData(new byte[]{} , data);
            
        } catch(IOException e){
            trepReadingFault.SameTrepFault(3);
            throw new IOException(e.getMessage());
        }
    }

        /**
         * Reads trep05 with a progress total of 50; failures are recorded as trep 5.
         */
        private byte[] GetTrep05() throws IOException{
        try  {
            myLog( "GetTrep05");
            byte[] data  = ReceiveDataFromBluetooth(Trep05Download,(byte) 0x36);
            data = Gettrep(data,50);
            if (data == null)
                return null;
            if (data.length == 0)
                return null;
            data = ConcatData(new byte[]{} , data);
            myLog("GetTrep05 ready");
            return data;
            
        } catch(IOException e){
            trepReadingFault.SameTrepFault(5);
            throw new IOException(e.getMessage());
        }
    }
    
    /**
     * Reads trep04; the progress total of 370 is larger than for the other treps because this
     * answer is split into more submessages.
     */
    private byte[] GetTrep04() throws IOException{
        try  {
            myLog( "GetTrep04");
            byte[] data  = ReceiveDataFromBluetooth(Trep04Download,(byte) 0x36);
            data = Gettrep(data,370);
            if (data == null)
                return null;
            if (data.length == 0)
                return null;
            data = ConcatData(new byte[]{} , data);
            myLog("GetTrep04 ready");
            return data;
            
        } catch(IOException e){
            trepReadingFault.SameTrepFault(4);
            throw new IOException(e.getMessage());
        }
    }
        
    /**
     * Gen2 counterpart of GetTrep04 using Trep24Download, with the same progress total.
     */
    private byte[] GetTrep24() throws IOException{
        try  {
            myLog( "GetTrep24");
            byte[] data  = ReceiveDataFromBluetooth(Trep24Download,(byte) 0x36);
            data = Gettrep(data,370);
            if (data == null)
                return null;
            if (data.length == 0)
                return null;
            data = ConcatData(new byte[]{} , data);
            myLog("GetTrep24 ready");
            return data;
            
        } catch(IOException e){
            trepReadingFault.SameTrepFault(4);
            throw new IOException(e.getMessage());
        }
    }
    
    /**
     * Gen2 counterpart of GetTrep05 using Trep25Download, recorded as trep 5 on failure.
     */
    private byte[] GetTrep25() throws IOException{
        try  {
            myLog( "GetTrep25");
            byte[] data  = ReceiveDataFromBluetooth(Trep25Download,(byte) 0x36);
            data = Gettrep(data,50);
            if (data == null)
                return null;
            if (data.length == 0)
                return null;
            return ConcatData(new byte[]{} , data);
            
        } catch(IOException e){
            trepReadingFault.SameTrepFault(5);
            throw new IOException(e.getMessage());
        }
    }
    
    /**
     * Turns the first answer of a request into the payload. Answers shorter than 260 bytes are
     * single messages; longer ones are the first of a chain that this method follows submessage by
     * submessage, reporting progress against totalnumberofprogress.
     */
    private byte[] Gettrep(byte[] data,int totalnumberofprogress) throws IOException
    {
        
        if (data == null)
        {
            return null;
        }

        try  {

            // For example a 20-byte answer yields bytes 6 to 18, 13 bytes, and an answer of 7
            // bytes or fewer yields null.
            if (data.length < (255 + 5))
            {
                // single short answer: payload between the 6-byte header and the trailing byte
                if (data.length > 7)
                {
                    byte[] retdata = new byte[data.length - 7];
                    System.arraycopy(data, 6, retdata, 0, data.length - 7);
                    return retdata;
                }
                return null;
            }
            byte[] retdata = null;
            while  (!Isinterupted) {
                // Byte 3 of each packet, read with LAccessories.byteArrayToInt; a value below 255
                // marks the last packet of the chain.
                int len = GetLen(data);
                byte[] msgC = GetMsgC(data);
                // The counter is copied out of the packet and then incremented, so the
                // acknowledgement always names the next packet.
                msgC = IncrementMsgC(msgC);
                int numberofisn = LAccessories.byteArrayToInt(msgC);
                // The progress value is the incremented counter read as an int.
                sendingmessagetoServicehandler(CGlobalHandlerTypes.SendingPositionOfTachographReading,numberofisn,totalnumberofprogress);
                
                // Appends this packet's payload, bytes 8 to length-2.
                retdata = ConcatAnswerToData(retdata,data);
                if (len < 255)
                {
                    return retdata;
                }
                // ask the unit for the next submessage
                data = CreateSubMessage(LGetFrontTrepsFromTachograph.AcceptSubmessage, msgC);
                // The acknowledgement goes through the checksum-checked exchange, so rejections
                // and bad checksums end the chain with an IOException.
                data = ReceiveDataFromBluetooth(data,(byte) 0x83);
            }
            return null;
        }catch(IOException e){
            // An empty message comes from the ThereIsNotData pattern and means no data rather than
            // a failure.
            if (e.getMessage().trim().equals(""))
            {
                    return null;
            }
            else
            {
                throw new IOException(e.getMessage());
            }
        }       
        
    }
    
    /**
     * Returns one of its inputs unchanged when the other is null or empty, so ConcatData(new
     * byte[]{}, data) hands back data itself rather than a copy.
     */
    private byte[] ConcatData(byte[] destination, byte[] data)
    {
        if (destination == null)
            return data;
        if (destination.length == 0)
            return data;
        
        if (data == null)
            return destination;
        
        if (data.length == 0)
            return destination;
        
        byte[] retdata = new byte[destination.length + data.length];
        System.arraycopy(destination, 0, retdata, 0, destination.length);
        System.arraycopy(data, 0, retdata, destination.length, data.length);
        return retdata;
    }
    
    /**
     * Builds the acknowledgement for a submessage from the AcceptSubmessage template; returns null
     * unless the header has the template's length and the counter has exactly two bytes.
     */
    private byte[] CreateSubMessage(byte[] HeaderOfMessage,byte[] msgC)
    {        
        if (HeaderOfMessage == null)
            return null;
        if (LGetFrontTrepsFromTachograph.AcceptSubmessage.length != HeaderOfMessage.length )
            return null;
        
        if (msgC == null)
            return null;
        if (msgC.length != 2)
            return null;
        
        byte[] data = new byte[LGetFrontTrepsFromTachograph.AcceptSubmessage.length];
        System.arraycopy(HeaderOfMessage, 0, data, 0, data.length);
        // The counter overwrites bytes 9 and 10 of the copy.
        System.arraycopy(msgC, 0, data, 9, msgC.length);

        // Checksum of bytes 3 through 10 inclusive, so the new counter is covered; it goes into
        // the byte before the last.
        data[data.length - 2] = CreateChecksum (data,3,10);
        return data;
    }

    
    /**
     * Appends the payload of one chained packet, dropping its first 8 bytes and its last byte;
     * packets under 10 bytes add nothing.
     */
    private byte[] ConcatAnswerToData(byte[] retdata, byte[] data){
        if (data == null)
            return retdata;
        if (data.length < 10)
            return retdata;
        
        if (retdata == null)
        {
            // For example a 264-byte packet yields bytes 8 to 262, 255 bytes.
            byte[] ret = new byte[data.length - 9];
            System.arraycopy(data, 8, ret, 0, data.length - 9);
            return ret;
        }
        if (retdata.length == 0 )
        {
            byte[] ret = new byte[data.length - 9];
            System.arraycopy(data, 8, ret, 0, data.length - 9);
            return ret;
        }
        
        byte[] ret = new byte[retdata.length + (data.length - 9)];
        System.arraycopy(retdata, 0, ret, 0, retdata.length);
        System.arraycopy(data, 8, ret, retdata.length, data.length - 9);
        return ret;
    }

    
    /**
     * Adds one to a two-byte big-endian counter in place; any other length returns null.
     */
    private byte[] IncrementMsgC(byte[] msgC)
    {
        if (msgC == null)
            return null;
        
        if (msgC.length != 2)
            return null;
        
        // For example 0x00 0xFF becomes 0x01 0x00, and 0x00 0x05 becomes 0x00 0x06.
        if (msgC[1] == (byte)255)
        {
            msgC[1] = 0;
            msgC[0]++;
        }
        else
        {
            msgC[1]++;
        }
        return msgC;
    }
		@Override
		public void interrupt() {
			// The flag is set before the standard interrupt so the read loops see it even when no
			// sleep is interrupted.
			Isinterupted = true;
			super.interrupt();
		}

		/**
		 * Copies bytes 6 and 7, the packet counter; packets under 8 bytes give null.
		 */
		private byte[] GetMsgC(byte[] InQuery){


			if (InQuery == null) return null;
			if (InQuery.length < 8) return null;

			byte[] Result = new byte[2];
			System.arraycopy(InQuery, 6, Result, 0, 2);

			return Result;
		}
		/**
		 * Returns -1 when byte 3 does not exist.
		 */
		private int GetLen(byte[] InQuery){


			if (InQuery == null) return -1;
			if (InQuery.length < 4) return -1;


			return LAccessories.byteArrayToInt(InQuery[3]);
		}
		// Reads an answer, skipping "waiting for answer" responses; a bad checksum is retried once.
		private byte[] ReceiveDataFromBluetooth(byte[] InQuery, byte MessageCode) throws IOException {
			// Repeats the exchange while WaitingforAnswer reports a wait, then checks the checksum
			// and retries once more on a mismatch; a second bad checksum ends with "100". A null
			// or too-short answer never reaches the checksum because WaitingforAnswer throws "FF"
			// for it.
			try {
				Long txrxtimeout = 20000L;
				if (MessageCode == 54)
					txrxtimeout = txrxtimeout*10;

				byte[] Result = null;
				Integer Counter = 2;
				Boolean rs = false;
				do {
					do {
						Result = ReceiveDataFromBluetooth(InQuery);
					} while(WaitingforAnswer(Result, MessageCode));

					if (Result == null) return null;
					if (Result.length < 4) return null;

					int ln = Result.length;

					// Sums bytes 0 through ln-2 and compares with the last byte; for a 6-byte
					// answer whose first five bytes are 0x80, 0x90 and three zeros the sum 0x110
					// wraps to 0x10, which must equal byte 5.
					byte CS = CreateChecksum(Result, 0,ln-2);

					rs = CS == Result[ln-1] ? true : false;
					// Counter starts at 2, so the whole exchange is sent at most twice for
					// checksum reasons.
					Counter--;
				} while ((!rs) & (Counter > 0 ));

				if (!rs)
					throw new IOException("100");
				return Result;
			} catch (IOException e){
				throw new IOException(e.getMessage());

			}
		}
		/**
		 * Writes the query and unwraps the module frame: bytes 1 and 2 give the payload length nn,
		 * and the nn bytes from index 3 are returned. Returns null for queries under 4 bytes and
		 * for frames too short for the length they announce.
		 */
		private byte[] ReceiveDataFromBluetooth(byte[] InQuery) throws IOException {
			if (InQuery == null) return null;
			if (InQuery.length < 4) return null;


			byte[] Result8;
			byte[] Result;
			int nn;
			Integer Counter = 3;


			// Repeats only while the module returns null, three writes at most; the first non-null
			// frame ends the loop either way.
			do {
				Result8 = bluetoothmodule.WriteWithAnswer(InQuery);
				if (Result8 != null){


					if (Result8.length < 3) return null;
					byte[] nArray = new byte[2];
					System.arraycopy(Result8, 1, nArray, 0, 2);
					nn = LArrayFunctions.byteArrayToInt(nArray);
					if (Result8.length < 3 + nn) return null;
					Result = new byte[nn];
					System.arraycopy(Result8, 3, Result, 0, nn);


					try {

						myLog("ReceiveDataFromBluetooth Result = " + LAccessories.byteArrayToHex(Result));


						if (nn >= 6){
							// The code passed is the answer's own byte 5, so here WaitingforAnswer
							// only matters for the patterns it throws on; its result is ignored
							// and the caller tests for a wait again with the expected code.
							WaitingforAnswer(Result, Result[5]);
						}


						return Result;

					} catch (Exception e) {


						throw new IOException(e.getMessage());
					}

				}

			} while(--Counter > 0) ;

			return null;

		}
		/**
		 * Classifies an answer by its first Rejection.length bytes against the negative-response
		 * templates after writing MessageCode into byte 5 of each. Returns true only for a wait,
		 * false for positiveresonse or no match, and throws for each other pattern with the
		 * message the caller branches on.
		 */
		private Boolean WaitingforAnswer(byte[] InQuery, byte MessageCode) throws IOException{

			try {

				if (Arrays.equals(InQuery,positiveresonse))
                    return false;

				// A null answer or one shorter than Rejection ends with "FF", which is how a
				// missing answer surfaces to the callers.
				if (InQuery == null ) throw new IOException("FF");
				if (InQuery.length < LGetFrontTrepsFromTachograph.Rejection.length ) throw new IOException("FF");

				byte[] QueryTrunkated = new byte[LGetFrontTrepsFromTachograph.Rejection.length];

				System.arraycopy(InQuery,0, QueryTrunkated, 0, QueryTrunkated.length );


				// These templates are static arrays of LGetFrontTrepsFromTachograph, so each call
				// rewrites them for every user of that class.
				LGetFrontTrepsFromTachograph.Rejection[5] = MessageCode;
				LGetFrontTrepsFromTachograph.ServicesIsNotSupperted[5] = MessageCode;
				LGetFrontTrepsFromTachograph.FunctionIsNotSupperted[5] = MessageCode;
				LGetFrontTrepsFromTachograph.MessageLengthIsWrong[5] = MessageCode;
				LGetFrontTrepsFromTachograph.RequestFault[5] = MessageCode;
				LGetFrontTrepsFromTachograph.OutOfRange[5] = MessageCode;
				LGetFrontTrepsFromTachograph.UploadIsrefused[5] = MessageCode;
				LGetFrontTrepsFromTachograph.WaitingForAnswer[5] = MessageCode;
				LGetFrontTrepsFromTachograph.ThereIsNotData[5] = MessageCode;


				// Arrays.equals needs equal lengths too, so a template longer or shorter than
				// Rejection never matches.
				if (Arrays.equals(QueryTrunkated,(LGetFrontTrepsFromTachograph.WaitingForAnswer))){
					myLog("WaitingForAnswer");
					return true;
				} else if (Arrays.equals(QueryTrunkated,(LGetFrontTrepsFromTachograph.Rejection))){
					throw new IOException("10");
				} else if (Arrays.equals(QueryTrunkated,(LGetFrontTrepsFromTachograph.ServicesIsNotSupperted))){
					throw new IOException("11");
				} else if (Arrays.equals(QueryTrunkated,(LGetFrontTrepsFromTachograph.FunctionIsNotSupperted))){
					// A function-not-supported answer also switches this class to smart tachograph
					// requests before throwing "12".
					myLog("2. IsSmartTachograph=true;");

					IsSmartTachograph=true;
					throw new IOException("12");
				} else if (Arrays.equals(QueryTrunkated,(LGetFrontTrepsFromTachograph.MessageLengthIsWrong))){
					throw new IOException("13");
				} else if (Arrays.equals(QueryTrunkated,(LGetFrontTrepsFromTachograph.RequestFault))){
					// Same switch for RequestFault, thrown as "22"; the trep01 thread retries on
					// both codes with the Gen2 request.
					myLog("22. IsSmartTachograph=true;");

					IsSmartTachograph=true;
					throw new IOException("22");
				}  else if (Arrays.equals(QueryTrunkated,(LGetFrontTrepsFromTachograph.OutOfRange))){
					throw new IOException("31");
				} else if (Arrays.equals(QueryTrunkated,(LGetFrontTrepsFromTachograph.UploadIsrefused))){
					throw new IOException("50");
				} else if (Arrays.equals(QueryTrunkated,(LGetFrontTrepsFromTachograph.ThereIsNotData))){
					// The empty message is what GetTrep02 and Gettrep read as no data.
					throw new IOException("");
				}

			} catch (Exception e){

				throw new IOException(e.getMessage());
			}

			return false;
		}

		/**
		 * Passes when Received starts with Waited; a null input, a shorter answer or differing
		 * leading bytes throw an IOException whose message describes the case.
		 */
		private Boolean Compare(byte[] Waited, byte[] Received) throws IOException {
			try {
				byte[] Result;
				if (Waited == null)
					throw new IOException("Waited is empty");

				if (Received == null)
					throw new IOException("Received is empty");

				if (Received.length < Waited.length)
					throw new IOException("Received data is too short");

				Result = new byte[Waited.length];

				if  (Received.length == Waited.length) {
					if (!Arrays.equals(Received, Waited)) {
                        throw new IOException("Unwaited answer");
					}
					return true;
				}
				System.arraycopy(Received, 0, Result, 0, Waited.length);


				if (!Arrays.equals(Result, Waited)) {
                    throw new IOException("Unwaited answer");

				}
			} catch (IOException e){
				throw new IOException(e.getMessage());
			}


			return true;
		}
		/**
		 * Splits an int into four bytes, most significant first: 0x01020304 becomes 0x01, 0x02,
		 * 0x03, 0x04.
		 */
		public byte[] intToByteArray(int value) {
			byte[] b = new byte[4];
			int right = 255;

			b[3] = (byte) (value & right);
			b[2] = (byte) ((value >> 8) & right);
			b[1] = (byte) ((value >> 16) & right);
			b[0] = (byte) ((value >> 24) & right);

			return b;
		}
    }

    /**
     * Read once when the class loads, so later changes to CGlobalDatas.Debug_version do not switch
     * debug logging.
     */
    static Boolean debug=CGlobalDatas.Debug_version;
    static String group="GetFrontVehicleUnit";
    /**
     * Starts the trep01-only reading. It keeps From and TachographIsTooOld from earlier runs,
     * clears the per-day queues and the trep01 flags, and takes the tachograph generation from
     * CGlobalDatas.actual_VuGeneration.
     */
    public LGetFrontVehicleUnit(Context context, AssetManager assetManager, LBluetoothmodule bluetoothmodule, Handler Servicehandler,
                                Handler ManageFrontBluetoothHandler) {
        this.Servicehandler = Servicehandler;
        // Either thread still set means a run or an undestroyed earlier run; the instance then
        // stays without module, context or manage handler.
        if (tachographProcessThread != null) {
            sendingmessagetoServicehandler(CGlobalHandlerTypes.TachographreadingProcessIsBusy);
            return;
        }
        if (tachographReadTrep1ProcessThread != null) {
            sendingmessagetoServicehandler(CGlobalHandlerTypes.TachographreadingProcessIsBusy);
            return;
        }
        if (CGlobalDatas.BluetoothModuleSoftwareVersionNumber != null) {
            oldversionfirmwareversion = CGlobalDatas.BluetoothModuleSoftwareVersionNumber.compareTo("20.04.01.01") < 0;
            myLog("CGlobalDatas.BluetoothModuleSoftwareVersionNumber = " + CGlobalDatas.BluetoothModuleSoftwareVersionNumber + " oldversionfirmwareversion = " + oldversionfirmwareversion.toString());
        }
        this.Servicehandler = Servicehandler;
        this.ManageFrontBluetoothHandler = ManageFrontBluetoothHandler;
        myLogAlways("LGetFrontVehicleUnit From = " + LAccessories.DatetoyyyyMMdd(From));
        TachographIsTooOld = TachographIsTooOld;
        automata = automata;
        if (tachographProcessThread != null) {
            return;
        }
        // The queues are cleared here, so a later full run started without the long constructor
        // rebuilds its day list from From.
        trep02s = null;
        trep02days = null;
        this.context = context;
        this.assetManager = assetManager;
        this.bluetoothmodule = bluetoothmodule;
        IsSmartTachograph = false;
        // trep01 itself is left as it is; only the flags force a fresh read.
        trep01shouldread=true;
        trep01ready=false;
        if (CGlobalDatas.actual_VuGeneration==2){
            IsSmartTachograph=true;
        }
        // Tells the service which start day is in effect; context must not be null here because
        // getString is called on it.
        sendingmessagetoServicehandler(CGlobalHandlerTypes.InformationAboutTachographReadingProcess, context.getString(R.string.LFrom).concat(": ").concat(LAccessories.DatetoyyyyMMdd(From)));
        tachographReadTrep1ProcessThread = new TachographReadTrep1ProcessThread();
        tachographReadTrep1ProcessThread.start();
    }

    /**
     * Starts the full reading from the given From. It clears every trep, flag and queue before the
     * thread starts, so nothing from an earlier run is reused, and it stores TachographIsTooOld
     * for the pointer step.
     */
    public LGetFrontVehicleUnit(Context context, AssetManager assetManager, LBluetoothmodule bluetoothmodule, String NumberPlate, Calendar From,
                                Boolean TachographIsTooOld, Handler Servicehandler,  Handler ManageFrontBluetoothHandler) {
        this.Servicehandler = Servicehandler;
        if (tachographProcessThread != null) {
            sendingmessagetoServicehandler(CGlobalHandlerTypes.TachographreadingProcessIsBusy);
            return;
        }
        if (tachographReadTrep1ProcessThread != null) {
            sendingmessagetoServicehandler(CGlobalHandlerTypes.TachographreadingProcessIsBusy);
            return;
        }

        this.Servicehandler = Servicehandler;
        this.ManageFrontBluetoothHandler=ManageFrontBluetoothHandler;
        myLogAlways("LGetFrontVehicleUnit From = " + LAccessories.DatetoyyyyMMdd(From));
        // Static, so the value also applies to any later trep01-only run.
        LGetFrontVehicleUnit.TachographIsTooOld = TachographIsTooOld;
        automata = automata;
        if (tachographProcessThread != null) {
            return;
        }
        if (CGlobalDatas.BluetoothModuleSoftwareVersionNumber!=null){
            oldversionfirmwareversion=CGlobalDatas.BluetoothModuleSoftwareVersionNumber.compareTo("20.04.01.01")<0;
            myLog("CGlobalDatas.BluetoothModuleSoftwareVersionNumber = "+CGlobalDatas.BluetoothModuleSoftwareVersionNumber+" oldversionfirmwareversion = "+oldversionfirmwareversion.toString());
        }

        // Replaces the shared start day; the day list is built from it when the thread first needs
        // it.
        LGetFrontVehicleUnit.From = From;
        IsSmartTachograph = false;
        if (CGlobalDatas.actual_VuGeneration==2){
            IsSmartTachograph=true;
        }
        trep01 = null;
        trep01shouldread = false;
        trep01ready=false;
        trep03 = null;
        trep03shouldread = false;
        trep03ready=false;
        trep04 = null;
        trep04shouldread = false;
        trep04ready=false;
        trep05 = null;
        trep05shouldread = false;
        trep05ready=false;
        trep02s = null;
        trep02days = null;
        trep02shouldread=false;
        trep02ready=false;
        this.context = context;
        this.assetManager = assetManager;
        this.bluetoothmodule = bluetoothmodule;
        sendingmessagetoServicehandler(CGlobalHandlerTypes.InformationAboutTachographReadingProcess, context.getString(R.string.LFrom).concat(": ").concat(LAccessories.DatetoyyyyMMdd(From)));
        // Started only after all state above is reset, because the thread reads those static
        // fields straight away.
        tachographProcessThread = new TachographProcessThread();
        tachographProcessThread.start();
    }

    /**
     * Stops any running read and closes the session. It resets the trep01, trep02, trep03 and
     * trep05 state, gives empty queues instead of null, interrupts each thread and waits briefly
     * for it, clears the thread references so new instances are accepted, then sends the closing
     * frames.
     */
    public void OnDestroy(LBluetoothmodule bluetoothmodule){
        myLogAlways("LGetFrontVehicleUnit OnDestroy");
        sendingmessagetoServicehandler(CGlobalHandlerTypes.Tachographprocess_Destroyed);
        trep01 = null;
        trep01shouldread=false;
        trep01ready=false;
        trep03 = null;
        trep03shouldread=false;
        trep03ready=false;
        trep05 = null;
        trep05shouldread=false;
        trep05ready=false;
        trep02s = new ConcurrentLinkedQueue();
        trep02days = new ConcurrentLinkedQueue();
        trep02shouldread=false;
        trep02ready=false;
        // The module passed in replaces the stored one and is the one the closing frames below go
        // to.
        this.bluetoothmodule=bluetoothmodule;
        try {
            if (tachographProcessThread!=null){
                tachographProcessThread.interrupt();
                try {
                    int secondstowait=10;
                    // secondstowait runs from 10 down to 0, so this polls at most 11 times 50 ms,
                    // about half a second; the reference is cleared even if the thread is still
                    // alive then.
                    while (tachographProcessThread.isAlive() && secondstowait>=0){
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        secondstowait--;
                    }
                }catch (Exception e){

                }
                tachographProcessThread =null;
            }
        }catch (Exception e){

        }

        if (tachographReadTrep1ProcessThread!=null){
            tachographReadTrep1ProcessThread.interrupt();
            try {
                int secondstowait=10;
                while (tachographReadTrep1ProcessThread.isAlive() && secondstowait>=0){
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    secondstowait--;
                }
            }catch (Exception e){

            }
            tachographReadTrep1ProcessThread =null;
        }

        if (tachographProcessThread !=null){
            tachographProcessThread.interrupt();
            try {
                int secondstowait=10;
                while (tachographProcessThread.isAlive() && secondstowait>=0){
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    secondstowait--;
                }
            }catch (Exception e){

            }
            tachographProcessThread =null;
        }


        if (bluetoothmodule!=null){
            myLog("bluetoothmodule != null");
            // Sent twice without waiting for answers, 100 ms apart.
            bluetoothmodule.WriteWithoutAnswer(LGetFrontTrepsFromTachograph.StopCommunication);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            bluetoothmodule.WriteWithoutAnswer(LGetFrontTrepsFromTachograph.StopCommunication);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Same closing pair that the read routines write in their finally blocks.
            bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte) 0x8F));
            bluetoothmodule.WriteWithoutAnswer(LManageFrontBluetooth.OldEvents);
        }else{
            myLog("bluetoothmodule == null");
        }
        System.gc();

        myLog("OnDestroy ready");
    }

    /**
     * Builds a four-byte frame 0x5B, one, 0x00, 0x5D; for example 0x8F gives 0x5B 0x8F 0x00 0x5D.
     */
    private byte[] CreatePeterFrame(byte one) {
        byte[] myPeterFrame={(byte)0x5B, (byte)0x44, (byte)0x00, (byte)0x5D};
        myPeterFrame[1]=one;
        myPeterFrame[2]=(byte)0;
        return myPeterFrame;
    }

    /**
     * Every overload sets what to the ordinal of the type, so the receiver must use the same
     * CGlobalHandlerTypes order.
     */
    public void sendingmessagetoServicehandler(CGlobalHandlerTypes actualsending,String parameter){
        if (Servicehandler==null){
            return;
        }
        Message msg = Message.obtain(null, actualsending.ordinal());
        msg.what=actualsending.ordinal();
        msg.obj=parameter;
        Servicehandler.sendMessage(msg);
    }

    public void sendingmessagetoServicehandler(CGlobalHandlerTypes actualsending,Calendar parameter){
        if (Servicehandler==null){
            return;
        }
        Message msg = Message.obtain(null, actualsending.ordinal());
        msg.what=actualsending.ordinal();
        msg.obj=parameter;
        Servicehandler.sendMessage(msg);
        myLog("sendingmessagetoServicehandler = "+actualsending.name());
    }

    public void sendingmessagetoServicehandler(CGlobalHandlerTypes actualsending,int arg1,int arg2){
        if (Servicehandler==null){
            return;
        }
        Message msg = Message.obtain(null, actualsending.ordinal());
        msg.what=actualsending.ordinal();
        msg.arg1=arg1;
        msg.arg2=arg2;
        Servicehandler.sendMessage(msg);
    }

    /**
     * Used for per-day progress: arg1 is the number of days queued at the start, arg2 the days
     * done, obj the day being read.
     */
    public void sendingmessagetoServicehandler(CGlobalHandlerTypes actualsending,int arg1,int arg2,Calendar Trep05To03){
        if (Servicehandler==null){
            return;
        }
        Message msg = Message.obtain(null, actualsending.ordinal());
        msg.what=actualsending.ordinal();
        msg.arg1=arg1;
        msg.arg2=arg2;
        msg.obj=Trep05To03;
        Servicehandler.sendMessage(msg);
    }

    public void sendingmessagetoServicehandler(CGlobalHandlerTypes actualsending){
        if (Servicehandler==null){
            return;
        }
        Message msg = Message.obtain(null, actualsending.ordinal());
        msg.what=actualsending.ordinal();
        Servicehandler.sendMessage(msg);
    }

    public void sendingmessagetoServicehandler(CGlobalHandlerTypes actualsending,DDDDatabaseFileStr actualDDDstr){
        if (Servicehandler==null){
            return;
        }
        myLog("sendingmessagetoServicehandler actualmessage = "+actualsending.name());
        Message msg = Message.obtain(null, actualsending.ordinal());
        msg.what=actualsending.ordinal();
        msg.obj=actualDDDstr;
        Servicehandler.sendMessage(msg);
    }


    /**
     * Logs even when the handler is null, so a missing manager is visible in the debug log.
     */
    public void sendingmessagetoManageFrontBluetoothHandler(CGlobalHandlerTypes actualsending){
        myLog("sendingmessagetoManageFrontBluetoothHandler actualmessage = "+actualsending.name());
        if (ManageFrontBluetoothHandler==null){
            myLog("ManageFrontBluetoothHandler == null");
            return;
        }
        Message msg = Message.obtain(null, actualsending.ordinal());
        msg.what=actualsending.ordinal();
        ManageFrontBluetoothHandler.sendMessage(msg);
    }

    /**
     * A null content is a no-op. The name is appended straight onto the RenviRel folder in
     * external storage, so that folder must already exist. Open and write failures are logged
     * here, not thrown to the caller.
     */
    public void writeFile(byte[] contentofFile,String file) throws IOException {
        if (contentofFile==null){
            return;
        }
        String path = Environment.getExternalStorageDirectory().toString()+"/RenviRel/";
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(path.concat(file));
            fOut.write(contentofFile);
            // Closed inside the try so a successful write is flushed before the finally, whose
            // second close then has nothing left to do.
            fOut.close();
        } catch (IOException e) {
            LAccessories.myLogError(group,"writeFile was unsucceed exception = "+e.getMessage());
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    LAccessories.myLogError(group,"writeFile close exception = "+e.getMessage());
                }
            }
        }
    }

    /**
     * Writes to the Android error log only when debug is on and CGlobalDatas.Endversion is off.
     */
    private static void myLoge(String actualtext){
        if (!debug){
            return;
        }
        myLoge(group,actualtext);
    }

    private static void myLoge(String group,String actualtext){
        if (!debug){
            return;
        }
        if (CGlobalDatas.Endversion) {
            return;
        }
        Log.e(group,actualtext);

    }

    /**
     * With debug on, writes to the Android log through myLoge and always to LAccessories.myLog.
     */
    private static void myLog(String actualtext){
        if (!debug){
            return;
        }
        myLoge(actualtext);
        LAccessories.myLog(group,actualtext);
    }

    private static void myLog(String group,String actualtext){
        if (!debug){
            return;
        }
        myLoge(group,actualtext);
        LAccessories.myLog(group,actualtext);
    }

    /**
     * Always reaches LAccessories.myLog; the Android log copy is skipped in an end version.
     */
    private static void myLogAlways(String actualtext){
        LAccessories.myLog(group,actualtext);
        if (CGlobalDatas.Endversion) {
            return;
        }
        Log.e(group,actualtext);
    }

    /**
     * Byte addition wraps at 8 bits: 0x80 plus 0x90 gives 0x10.
     */
    private byte CreateChecksum(byte what,byte one) {
        return (byte)(what+one);
    }

    /**
     * Sums where[first] through where[last] inclusive and returns 0 for a null array or when the
     * length is below first or last.
     */
    private byte CreateChecksum(byte[] where, int first, int last) {
        if (where==null ){
            return 0;
        }
        if (!(where.length>=first && where.length>=last)){
            return 0;
        }
        byte myChecksum=0x00;
        for (int actualmesort=first;actualmesort<=last;actualmesort++){
            myChecksum=CreateChecksum(myChecksum,where[actualmesort]);
        }
        return myChecksum;
    }






	/**
	 * Thread that downloads Trep data from the tachograph over Bluetooth
	 * and checks the answers it receives.
	 */
	class TachographReadTrep1ProcessThread extends Thread {

		/**
		 * Set by the interrupt override; each step of the read checks it and ends the attempt
		 * loop.
		 */
		Boolean Isinterupted = false;
		/**
		 * Copied from the parsed trep01 and sent by run after the read when not null.
		 */
		Calendar Vehicle_lastReading_time = null;



		public TachographReadTrep1ProcessThread(){

		}



		final byte[] positiveresonse = {(byte)0x80,(byte)0xF0,(byte)0xEE,(byte)0x01,(byte)0xC2,(byte)0x21 };
		/**
		 * Reads trep01 once and reports the last download time; GetTre01IsReady is sent from the
		 * finally block, so the manager hears of the end even after an unexpected exception.
		 */
		@Override
		public void run(){
			if (CGlobalDatas.BluetoothModuleSoftwareVersionNumber != null) {
				oldversionfirmwareversion = (CGlobalDatas.BluetoothModuleSoftwareVersionNumber.compareTo("20.04.01.01") < 0 ? true : false);
				myLog("CGlobalDatas.BluetoothModuleSoftwareVersionNumber = " + CGlobalDatas.BluetoothModuleSoftwareVersionNumber + " oldversionfirmwareversion = " + oldversionfirmwareversion.toString());
			}
			CGlobalDatas.K_Line_Statement = TriState.no;
			try {
				myLogAlways("TachographReadTrep1ProcessThreadThread");

				Boolean rs = false;
				try {

					// IOExceptions are logged and dropped; only the messages sent during the read
					// tell the service what happened.
					tachographProcess();
					myLog("TachographReadTrep1ProcessThread tachographProcess ready");
					rs = true;

				} catch (IOException e) {
					String ee =e.getLocalizedMessage();

					myLog("TachographReadTrep1ProcessThread tachographProcess fault = " + ee);

					LAccessories.myLogError(group,"21. TachographProcessThread iOException = " + ee);
					if (ee.equals("50")){

					} else if  (ee.equals("22")){

					}
				}
				if (Vehicle_lastReading_time != null)
					sendingmessagetoServicehandler(CGlobalHandlerTypes.Vehicle_lastReading_time, Vehicle_lastReading_time);

				myLogAlways(" ready TachographProcessThread");

		} finally {
				sendingmessagetoManageFrontBluetoothHandler(CGlobalHandlerTypes.GetTre01IsReady);
				CGlobalDatas.K_Line_Statement = TriState.yes;
			}
		}

        public void tachographProcess() throws IOException {

            int counter = 100;
            // Same wait for direct writing as the full read: up to 100 polls 500 ms apart, then
            // "10".
            while ((!LManageFrontBluetooth.FinishDirectWrite) && (counter > 0)) {
                sendingmessagetoManageFrontBluetoothHandler(CGlobalHandlerTypes.StopDirectWrite);
                try {
                    Thread.sleep(500);
                    counter -= 1;
                } catch (InterruptedException e) {

                }
            }
            if (counter <= 0) {
                throw new IOException("10");
            }

            int repeat;
            Boolean rightprocess;

            LManageKLine manageKLine = new LManageKLine(LGlobalData.BluetoothModuleSoftwareVersionNumber);
            if (From == null) {
                From = LAccessories.CalendarNowUTCAddDays(-91);
            }

            // repeat is 5 or a tenth of the queued days when that is more; the loop below ends
            // through EndTachographreadprocess or an exception.
            repeat = 5;
            if ((trep02days != null) && (trep02days.size() / 10 > 5)) {
                repeat = trep02days.size() / 10;
            }
            Boolean EndTachographreadprocess = false;
            try {
                // Fresh fault record for this run, shared with the full read through the static
                // field.
                trepReadingFault = new LTrepReadingFault();

                if (bluetoothmodule != null) {
                    // Newer module firmware gets an 0xEF frame, sent up to three times until it
                    // answers; older firmware gets an 0xD0 frame without an answer and a 500 ms
                    // pause.
                    if (!oldversionfirmwareversion) {
                        int repeat_Stop_Oldevents = 3;
                        byte[] return1 = null;
                        try {
                            while ((return1 == null) && (repeat_Stop_Oldevents > 0)) {
                                return1 = bluetoothmodule.WriteWithAnswer(CreatePeterFrame((byte) 0xef));
                                if (return1 == null) {
                                    myLog("Stop_Oldevents repeat_Stop_Oldevents = " + repeat_Stop_Oldevents);
                                    repeat_Stop_Oldevents -= 1;
                                }
                            }
                            myLog("Stop_Oldevents reply = " + LAccessories.byteArrayToHex(return1));
                        } catch (IOException e) {
                            myLog("Stop_Oldevents IOException = " + e.getLocalizedMessage());
                        }
                    } else {
                        bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte) 0xd0));
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // Returning here still runs the finally block, so the exit and stop
                            // frames are sent.
                            return;
                        }
                    }
                } else {
                    return;
                }

                // Each pass opens the session and reads trep01; a plain break inside the labelled
                // blocks below leaves this do-while, not just the block.
                do {
                    if (Isinterupted) {
                        EndTachographreadprocess = true;
                        break;
                    }

                    rightprocess = false;
                    if (Isinterupted) {
                        EndTachographreadprocess = true;
                        break;
                    }

                    try {
                        if (bluetoothmodule != null) {
                            // Clears stale bytes before each initialisation attempt.
                            bluetoothmodule.ClearBuffers();
                            // The four calls are repeated on every pass, so with a too-old
                            // tachograph later passes move the pointer further.
                            if (TachographIsTooOld) {
                                manageKLine.reducepointer();
                                manageKLine.reducepointer();
                                manageKLine.reducepointer();
                                manageKLine.reducepointer();
                            }
                            StartTachographreadprocess:
                            {
                                myLogAlways("manageKLine.SLineInitialisation()");
                                byte[] answerSLiitialisation = null;
                                if (bluetoothmodule != null) {
                                    answerSLiitialisation = bluetoothmodule.WriteWithAnswer(manageKLine.SLineInitialisation());
                                    myLogAlways("SLineInitialisation answer = " + LAccessories.byteArrayToHex(answerSLiitialisation));
                                } else {
                                    EndTachographreadprocess = true;
                                    break;
                                }

                                UploadingRequestAnswer:
                                {
                                    int answerRepeat = 1;

                                    if (answerSLiitialisation != null) {
                                        // 0x81 means the same fatal path as in the full read:
                                        // stop, report and throw "201".
                                        if ((Byte.valueOf(answerSLiitialisation[0])).compareTo(Byte.valueOf((byte) 0x81)) == 0) {
                                            //answer 0x81: the tachograph has a fatal fault
                                            //Send StopCommunication command to Blueooth module
                                            ReceiveDataFromBluetooth(LGetFrontTrepsFromTachograph.StopCommunication, (byte) 0xc2);
                                            sendingmessagetoServicehandler(CGlobalHandlerTypes.TachographHasFatalfault);
                                            throw new IOException("201");
                                        } else if ((Byte.valueOf(answerSLiitialisation[0])).compareTo(Byte.valueOf((byte) 0x88)) == 0) {
                                            // 0x88 is taken as ready without comparing the rest of
                                            // the answer.
                                            answerRepeat = 0;
                                            rightprocess = true;
                                        } else {
                                            // Compare throws unless the answer starts with
                                            // UploadingRequestAnswer, so reaching the next line
                                            // means the upload request was accepted.
                                            Compare(LGetFrontTrepsFromTachograph.UploadingRequestAnswer, answerSLiitialisation);
                                            myLog("rightprocess = true;");
                                            rightprocess = true;
                                        }
                                    } else {
                                        myLog("answer == null");
                                        if (Isinterupted) {
                                            EndTachographreadprocess = true;
                                            break;
                                        }

                                        // Moves the pointer before "201" is thrown just below; the
                                        // next run starts with a fresh LManageKLine.
                                        manageKLine.reducepointer();
                                    }

                                    if (answerSLiitialisation == null) {
                                        myLog("answer == null Repeat = " + answerRepeat);
                                        throw new IOException("201");
                                    }

                                    myLog("rightprocess = " + rightprocess.toString());

                                    if (rightprocess) {
                                        myLog("UploadingRequestAnswer is right");
                                        //continue K-Line protocol
                                        try {
                                            if (Isinterupted) {
                                                EndTachographreadprocess = true;
                                                break;
                                            }

                                            if (trep01shouldread && !trep01ready) {
                                                myLog("start GetTrep01");
                                                if (Isinterupted) {
                                                    EndTachographreadprocess = true;
                                                    break;
                                                }

                                                // Up to five tries; a null result also uses up a
                                                // try.
                                                int gettrep01repeat = 5;

                                                // A "12" or "22" answer switches IsSmartTachograph
                                                // on inside WaitingforAnswer, so the next try sends
                                                // the Gen2 request instead.
                                                do {
                                                    try {
                                                        if (IsSmartTachograph) {
                                                            trep01 = GetTrep21();
                                                        } else {
                                                            trep01 = GetTrep01();
                                                        }
                                                        myLog("result trep01 = " + LAccessories.byteArrayToHex(trep01));
                                                        myLog("gettrep01repeat = " + gettrep01repeat);
                                                        gettrep01repeat -= 1;
                                                    } catch (IOException tr) {
                                                        if (tr.getMessage().equals("12") || tr.getMessage().equals("22")) {
                                                            gettrep01repeat -= 1;

                                                        } else {
                                                            // Any other failure ends the attempt with "101".
                                                            throw new IOException("101");
                                                        }
                                                    }
                                                }
                                                while ((trep01 == null) && (gettrep01repeat > 0));
                                                // A trep01 of 2 bytes or fewer is treated as invalid
                                                // and ends with "101" like a null one.
                                                if (trep01 != null) {
                                                    if (trep01.length > 2) {
                                                        // The parsed trep01 is kept globally in
                                                        // CGlobalDatas.createdrivereventlist for other parts
                                                        // of the application.
                                                        CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(trep01, true, false);
                                                        //last Vehicle Unit reading date/time
                                                        if (CGlobalDatas.createdrivereventlist.LastDownloadTime != null) {
                                                            myLog("LastDownloadTime = " + CAccessories.DatetoyyyyMMddHHmmss(CGlobalDatas.createdrivereventlist.LastDownloadTime));
                                                            // Clones so the global copy and the thread field do
                                                            // not share one Calendar with the parser.
                                                            LGlobalData.Vehicle_lastReading_time = (Calendar) CGlobalDatas.createdrivereventlist.LastDownloadTime.clone();
                                                            Vehicle_lastReading_time = (Calendar) CGlobalDatas.createdrivereventlist.LastDownloadTime.clone();
                                                            sendingmessagetoServicehandler(CGlobalHandlerTypes.Show_Vehicle_lastUpload_time, CGlobalDatas.createdrivereventlist.LastDownloadTime);
                                                        }
                                                        if ((CGlobalDatas.createdrivereventlist.LastDownloadTime != null) && (LGlobalData.VehicleUnitLastReadDate != null)) {
                                                            myLogAlways("LastDownloadTime = " + LAccessories.DatetoyyyyMMddHHmmss(CGlobalDatas.createdrivereventlist.LastDownloadTime) + " VehicleUnitLastReadData = " + LAccessories.DatetoyyyyMMddHHmmss(LGlobalData.VehicleUnitLastReadDate));
                                                        }

                                                        if (Isinterupted) {
                                                            EndTachographreadprocess = true;
                                                            break;
                                                        }

                                                        // Setting both flags ends the loop and keeps the
                                                        // full read from asking for trep01 again.
                                                        trep01ready = true;
                                                        EndTachographreadprocess = true;
                                                    } else {
                                                        //not correct trep01
                                                        throw new IOException("101");
                                                    }
                                                } else {
                                                    //not correct trep01
                                                    throw new IOException("101");
                                                }
                                            }
                                        } catch (IOException ioet) {
                                            String msg;

                                            msg = ioet.getMessage();
                                            myLog("Ioexception = " + msg);

                                            // Rethrown with the same message so the outer handlers
                                            // log it once more and pass it on.
                                            throw new IOException(msg);
                                        }
                                        JustWaiting:
                                        {
                                            if (Isinterupted) {
                                                EndTachographreadprocess = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            EndTachographreadprocess = true;
                            break;
                        }
                    } catch (IOException ioe) {
                        String msg;

                        msg = ioe.getMessage();
                        myLog("Ioexception = " + msg);

                        throw new IOException(msg);
                    }
                } while ((repeat > 0) && !(EndTachographreadprocess));
            } catch (IOException ioException) {
                String msg;

                msg = ioException.getMessage();
                myLog("Ioexception = " + msg);

                throw new IOException(msg);
            } catch (Exception Ex) {

                // Non-IO exceptions are logged here and not rethrown, so run sees a normal return.
                LAccessories.myLogError(group, "TachographProcessThread exception = " + Ex.getLocalizedMessage());
            } finally {

                myLog("finally StopCommunication");
                // Returning inside finally also discards an IOException that is on its way out, so
                // run then sees a normal return.
                if (bluetoothmodule == null) {
                    return;
                }
                try {
                    byte[] answer = ReceiveDataFromBluetooth(LGetFrontTrepsFromTachograph.RequestTransferExit, (byte) 0x77);
                    myLog("RequestTransferExit answer = " + CAccessories.byteArrayToHex(answer));
                } catch (IOException ioe) {

                }
                if (bluetoothmodule == null) {
                    return;
                }
                try {
                    byte[] answer = ReceiveDataFromBluetooth(LGetFrontTrepsFromTachograph.StopCommunication, (byte) 0xc2);
                    myLog("StopCommunication answer = " + CAccessories.byteArrayToHex(answer));
                } catch (IOException ioe) {

                }
                if (bluetoothmodule == null) {
                    return;
                }
                try {
                    // Pause of 5 seconds after the stop request before the closing frames are
                    // written.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                myLog("finally Start_K_Line");
                if (bluetoothmodule != null) {
                    bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte) 0x8f));
                }

                myLog("finally OldEvents");
                if (bluetoothmodule != null) {
                    bluetoothmodule.WriteWithoutAnswer(LManageFrontBluetooth.OldEvents);
                }
                // Shown after every run that had a module, successful or not.
                LAccessories.toast("Finish downloading tachograph");
            }
        }
		
		
		/**
		 * Gen2 trep01 read for this thread; unlike the full read's version it does not compare the
		 * answer with UploadingRequestAnswer first.
		 */
		private byte[] GetTrep21() throws IOException 
		{		
			try 
			{
				myLog("GetTrep21");
				byte[] Answer = ReceiveDataFromBluetooth(Trep21Download, (byte) 0x36);
				Answer = Gettrep(Answer);
				if (Answer == null) 
				{
					return null;
				}
				if (Answer.length == 0) 
				{
					return null;
				}
				
				byte[] getTrep = ConcatData(new byte[] {}, Answer);	
				myLog("GetTrep21 ready data = "+LAccessories.byteArrayToHex(getTrep));
				return getTrep;
			}
			catch(IOException ea) 
			{
				trepReadingFault.SameTrepFault(1);
				throw new IOException(ea.getMessage());
			}
		}
		/**
		 * First-generation trep01 read for this thread; failures are recorded as trep 1 and
		 * rethrown.
		 */
		private byte[] GetTrep01() throws IOException 
		{
			try 
			{
				myLog("GetTrep01");
				byte[] Answer = ReceiveDataFromBluetooth(Trep01Download, (byte) 0x36);
				Answer = Gettrep(Answer);
				if (Answer == null) 
				{
					return null;
				}
				if (Answer.length == 0) 
				{
					return null;
				}
				
				byte[] getTrep = ConcatData(new byte[] {}, Answer);
				myLog("GetTrep01 ready data = "+LAccessories.byteArrayToHex(getTrep));
				return getTrep;
			}
			catch(IOException ea) 
			{
				trepReadingFault.SameTrepFault(1);
				throw new IOException(ea.getMessage());
			}
		}
		
		
		
		
		
		/**
		 * Same unpacking as the full read's Gettrep, with a fixed progress total of 25.
		 */
		private byte[] Gettrep(byte[] fulldata) throws IOException 
		{
			if (fulldata == null) 
			{
				return null;
			}
			try 
			{
			// For example a 30-byte answer yields bytes 6 to 28, 23 bytes.
			if (fulldata.length < 255+5) 
				{
					if (fulldata.length > 5+2) 
					{
						// single answer: strip the header and the checksum
						int datalength = fulldata.length-5-2;
						byte[] newdata = new byte[datalength];
						System.arraycopy(fulldata, 5+1, newdata, 0, datalength);
						return newdata;
					}
					else 
					{
						return null;
					}
				}
				byte[] newdata  = null;
				while (!Isinterupted) 
				{
					// A byte 3 value below 255 marks the last packet.
					int maxlenght = GetLen(fulldata);
					byte[] msgcounter = IncrementMsgC(GetMsgC(fulldata));
					
					// The progress value is the counter of the next packet read as an int, against
					// a total of 25.
					sendingmessagetoServicehandler(CGlobalHandlerTypes.SendingPositionOfTachographReading, LAccessories.byteArrayToInt(msgcounter),25);
					// load to old data
					newdata = ConcatAnswerToData(newdata, fulldata);
					if (maxlenght < 255) 
					{
						return newdata;
					}
					else 
					{
						//send new package
						byte[] submessage = CreateSubMessage(LGetFrontTrepsFromTachograph.AcceptSubmessage, msgcounter);
						// The next packet is fetched with message code 0x83 through the
						// checksum-checked exchange.
						fulldata = ReceiveDataFromBluetooth(submessage,(byte) 0x83);
					}
				}
				return null;
			} 
			catch (IOException e) 
			{
				// An empty message comes from the ThereIsNotData pattern and gives null instead of
				// an error.
				if (e.getMessage().trim().equals("")) 
				{
					return null;
				}
				throw new IOException(e.getMessage());
			} 
		}

		
		/**
		 * Returns one input unchanged when the other is null or empty, otherwise a new array with
		 * olddata first.
		 */
		private byte[] ConcatData(byte[] olddata, byte[] newdata) 
		{
			if (olddata == null) 
			{
				return newdata;
			}
			if (olddata.length == 0) 
			{
				return newdata;
			}
			
			if (newdata == null) 
			{
				return olddata;
			}
			if (newdata.length == 0) 
			{
				return olddata;
			}
			
			int totaldatalength = olddata.length + newdata.length;
			byte[]addeddata = new byte[totaldatalength]; 
			System.arraycopy(olddata, 0, addeddata, 0, olddata.length);
			System.arraycopy(newdata, 0, addeddata, olddata.length, newdata.length);
			
			return addeddata;
		}

		/**
		 * Copies the AcceptSubmessage template, places the two-byte counter at bytes 9 and 10 and
		 * puts the checksum of bytes 3 to 10 in the byte before the last.
		 */
		private byte[] CreateSubMessage(byte[] submessage, byte[] msgcounter) 
		{
			if (submessage == null) 
			{
				return null;
			}
			if (LGetFrontTrepsFromTachograph.AcceptSubmessage.length != submessage.length) 
			{
				return null;
			}
			
			if (msgcounter == null) 
			{
				return null;
			}
			if (msgcounter.length != 2) 
			{
				return null;
			}

			int message_length = LGetFrontTrepsFromTachograph.AcceptSubmessage.length ;
			byte[] message = new byte[message_length];
			System.arraycopy(submessage, 0, message, 0, message_length);
			System.arraycopy(msgcounter, 0, message, 9, msgcounter.length);
			int length = 10;
			int start_position = 3;
			// The outer CreateChecksum includes both bounds, so bytes 3 through 10 are summed.
			byte checksum = LGetFrontVehicleUnit.this.CreateChecksum(message,start_position,length);
			message[message.length-2] = checksum;		
			
			return message;
		}
		
		/**
		 * Drops the first 8 bytes and the last byte of each packet; a 100-byte packet adds 91
		 * bytes.
		 */
		private byte[] ConcatAnswerToData(byte[] newdata, byte[] fulldata) 
		{
			if (fulldata==null) 
			{
				return newdata;
			}
			if (fulldata.length < 10) 
			{
				return newdata;
			}
			if (newdata == null) 
			{
				// first package: skip the header, the message counter and the checksum
				int datalength = fulldata.length-5-2-2;
				newdata = new byte[datalength];
				System.arraycopy(fulldata, 8, newdata, 0, datalength);
				return newdata;
			}
			if (newdata.length == 0) 
			{
				// first package: skip the header, the message counter and the checksum
				int datalength = fulldata.length-5-2-2;
				newdata = new byte[datalength];
				System.arraycopy(fulldata, 8, newdata, 0, datalength);
				return newdata;
			}
			
			// all length + fulldatalength - not myaccept length and not header
			int totaldatalength =newdata.length+fulldata.length - 5-2 -2;
			byte[]addeddata = new byte[totaldatalength]; 
			System.arraycopy(newdata, 0, addeddata, 0, newdata.length);
			// from fulldatalength
			System.arraycopy(fulldata, 8, addeddata, newdata.length, fulldata.length - 5-2 -2);
			
			return addeddata;
		}
		
		/**
		 * Carries into the high byte on overflow: 0x02 0xFF becomes 0x03 0x00.
		 */
		private byte [] IncrementMsgC(byte [] msgcounter)
		{
			if (msgcounter == null) 
			{
				return null;
			}
			if (msgcounter.length != 2) 
			{
				return null;
			}
			
			if (msgcounter[1] == (byte)0xff) 
			{			
				msgcounter[1] = (byte)0x00;
				msgcounter[0] = (byte) (msgcounter[0] + (byte)0x01);
				return msgcounter;
			}
			else 
			{
				msgcounter[1] =(byte) (msgcounter[1] + (byte)0x01);
				return msgcounter;
			}
		}

		/**
		 * Bytes 6 and 7 of a packet, or null when it has fewer than 8 bytes.
		 */
		private byte[] GetMsgC(byte[] fulldata) 
		{
			if (fulldata == null) 
			{
				return null;
			}
			if (fulldata.length < 7+1) 
			{
				return null;
			}
			byte[] result = new byte[2];
			System.arraycopy(fulldata, 6, result, 0, result.length);
			return result;
		}
		
		/**
		 * Byte 3 of a packet, or -1 when it has fewer than 4 bytes.
		 */
		private int GetLen(byte[] fulldata) 
		{
			if (fulldata == null) 
			{
				return -1;
			}
			if (fulldata.length < 3+1) 
			{
				return -1;
			}
			return LAccessories.byteArrayToInt(fulldata[3]);
		}

		/**
		 * Loops while the unit asks to wait; a checksum mismatch repeats the exchange once, and a
		 * second mismatch throws "100".
		 */
		private byte[] ReceiveDataFromBluetooth(byte[] writebyte, byte code) throws IOException 	
		{
			try 
			{
				Long timeoutmili = 20*1000l;
				if (code == (byte) 0x36)
				{
					timeoutmili *= 10;
				}
				Boolean isfinished = false;
				int repeatetimes = 2;
				byte[] result = null;
				while (true)
				{
					result = ReceiveDataFromBluetooth(writebyte);
					// the tachograph asked to wait: read again
					if (WaitingforAnswer(result, code)) 
					{
						continue;
					}
					// WaitingforAnswer has already thrown "FF" for a null result, so a missing
					// answer surfaces as that exception.
					if (result ==null) 
					{
						return null;
					}
					if (result.length<4) 
					{
						return null;
					}
					int start_position  = 0;
					int length = result.length-2;
					// The checksum covers bytes 0 to length-2 and must equal the last byte.
					byte checksum = LGetFrontVehicleUnit.this.CreateChecksum(result, start_position,length);
					isfinished = checksum == result[result.length-1];
					if (isfinished) 
					{
						return result;
					}
					repeatetimes--;
					if (repeatetimes<=0) 
					{
						throw new IOException("100");
					}
				}
			} 
			catch (IOException e) 
			{
				throw new IOException(e.getMessage());
			}
		}
		/**
		 * Writes the query up to three times until the module answers, then returns the payload
		 * whose length is given by bytes 1 and 2 of the module frame.
		 */
		private byte[] ReceiveDataFromBluetooth(byte[] writebyte) throws IOException 
		{
			if (writebyte == null) 
			{
				return null;
			}
			if (writebyte.length<4) 
			{
				return null;
			}
			
			byte[] Answer = null;
			int repeat_times =3;
			do 
			{
				// Checked on each try because OnDestroy may replace the module while this thread
				// runs.
				if (LGetFrontVehicleUnit.this.bluetoothmodule == null) 
				{
					sendingmessagetoServicehandler(CGlobalHandlerTypes.Bluetoothmodule_Should_Restart);
					return null;
				}
				Answer = LGetFrontVehicleUnit.this.bluetoothmodule.WriteWithAnswer(writebyte);
				if (Answer != null) 
				{	
					break;
				}
			} while (--repeat_times > 0);
			if (Answer == null) 
			{
				return null;
			}	
			if (Answer.length<3) 
			{
				return null;
			}
			byte[] alength = new byte[2];
			System.arraycopy(Answer, 1, alength, 0, alength.length);
			// The payload must fit in the frame after the three leading bytes, otherwise null is
			// returned.
			int length = LArrayFunctions.byteArrayToInt(alength);
			if (Answer.length<length+3) 
			{
				return null;
			}
			byte [] resultdata = new byte[length];
			System.arraycopy(Answer, 3, resultdata, 0, length);
			try
			{
				myLog("ReceiveDataFromBluetooth Result = "+LAccessories.byteArrayToHex(resultdata));
				// a shorter answer would run out of bounds
				if (length>=6) 
				{
					WaitingforAnswer(resultdata, resultdata[5]);
				}
			}
			catch(Exception e)
			{
				throw new IOException(e.getMessage());
			}
			return resultdata;	
		}

		/**
		 * Same classification as the full read's WaitingforAnswer: true for a wait, false for
		 * positiveresonse or no match, an IOException with a code for each other template.
		 */
		private Boolean WaitingforAnswer(byte[] receiveddata, byte code) throws IOException
		{
			try 
			{
				if (Arrays.equals(receiveddata, positiveresonse)) 
				{
					return false;
				}
				if (receiveddata  == null) 
				{
					throw new IOException("FF");
				}
				if (receiveddata.length < LGetFrontTrepsFromTachograph.Rejection.length) 
				{
					throw new IOException("FF");
				}
				byte[] Waiting = new byte[LGetFrontTrepsFromTachograph.Rejection.length];
				System.arraycopy(receiveddata, 0, Waiting, 0, Waiting.length);
				
				// The shared templates are rewritten with the expected code before comparing,
				// affecting every other user of these arrays.
				LGetFrontTrepsFromTachograph.Rejection[5] = code;
				LGetFrontTrepsFromTachograph.ServicesIsNotSupperted[5] = code;
				LGetFrontTrepsFromTachograph.FunctionIsNotSupperted[5] = code;
				LGetFrontTrepsFromTachograph.MessageLengthIsWrong[5] = code;
				LGetFrontTrepsFromTachograph.RequestFault[5] = code;
				LGetFrontTrepsFromTachograph.OutOfRange[5] = code;
				LGetFrontTrepsFromTachograph.UploadIsrefused[5] = code;
				LGetFrontTrepsFromTachograph.WaitingForAnswer[5] = code;
				LGetFrontTrepsFromTachograph.ThereIsNotData[5] = code;
				
				try 
				{
					// Patterns are tried in order and the first match decides; a wait is checked
					// before any rejection.
					if (Arrays.equals(Waiting,LGetFrontTrepsFromTachograph.WaitingForAnswer)) 
					{
						myLog("WaitingForAnswer");
						return true;
					}
					else if (Arrays.equals(Waiting,LGetFrontTrepsFromTachograph.Rejection)) 
					{
						throw new IOException("10");
					}
					else if (Arrays.equals(Waiting,LGetFrontTrepsFromTachograph.ServicesIsNotSupperted)) 
					{
						throw new IOException("11");
					}
					else if (Arrays.equals(Waiting,LGetFrontTrepsFromTachograph.FunctionIsNotSupperted)) 
					{					
						myLog("IsSmartTachograph=true;");					
						// Switches the whole class, not just this thread, to smart tachograph
						// requests.
						LGetFrontVehicleUnit.IsSmartTachograph=true;
						throw new IOException("12");
					}
					else if (Arrays.equals(Waiting,LGetFrontTrepsFromTachograph.MessageLengthIsWrong)) 
					{
						throw new IOException("13");
					}
					else if (Arrays.equals(Waiting,LGetFrontTrepsFromTachograph.RequestFault)) 
					{
						myLog("IsSmartTachograph=true;");						
						LGetFrontVehicleUnit.IsSmartTachograph=true;
						throw new IOException("22");
					}
					else if (Arrays.equals(Waiting,LGetFrontTrepsFromTachograph.OutOfRange)) 
					{
						throw new IOException("31");
					}
					else if (Arrays.equals(Waiting,LGetFrontTrepsFromTachograph.UploadIsrefused)) 
					{
						throw new IOException("50");
					}
					else if (Arrays.equals(Waiting,LGetFrontTrepsFromTachograph.ThereIsNotData)) 
					{
						throw new IOException("");
					}

				} 
				catch (Exception e)
				{
					throw new IOException(e.getMessage());
				}	
				// Reached when no template matched, which the caller treats as a normal answer.
				return false;
			} 
			catch (Exception e) 
			{
				throw new IOException(e.getMessage());
			}
		}
		

		/**
		 * Passes when received begins with waited; otherwise throws, with a message naming the
		 * null, too-short or differing case.
		 */
		private Boolean Compare(byte[] waited, byte[] received) throws IOException 
		{
			try 
			{
				if (waited == null) 
				{
					throw new IOException("Waited is empty");
				}
				if (received == null) 
				{
					throw new IOException("Received is empty");
				}
				if (received.length < waited.length) 
				{
					throw new IOException("Received data is too short");
				}
				if (received.length == waited.length) 
				{
					if (!Arrays.equals(received, waited)) 
					{
						throw new IOException("Unwaited answer");
					}
					return true;
				}
				else 
				{
					byte[] same_part = new byte[waited.length];
					System.arraycopy(received, 0, same_part, 0, waited.length);
					if (!Arrays.equals(same_part, waited)) 
					{
						throw new IOException("Unwaited answer");
					}
					return true;
				}
			} 
			catch (IOException e) 
			{
				throw new IOException(e.getMessage());
			}
			
		}
		/**
		 * Sets the flag first so the unpacking loop stops even if the thread is not sleeping.
		 */
		@Override
		public void interrupt() 
		{	
			Isinterupted=true;
			super.interrupt();
		}
		
		/**
		 * Big-endian split: 0x0A0B0C0D gives 0x0A, 0x0B, 0x0C, 0x0D.
		 */
		public byte[] intToByteArray(int value) 
		{
		    byte[] b = new byte[4];
		    b[3] = (byte) (value & 0xFF);
		    b[2] = (byte) ((value >> 8) & 0xFF);
		    b[1] = (byte) ((value >> 16) & 0xFF);
		    b[0] = (byte) ((value >> 24) & 0xFF);
		    return b;
		}	
	}

}
