/*
 * Downloads a tachograph vehicle unit's data through a Bluetooth module on a background thread and
 * queues the result as a .ddd record. The constructor starts TachographProcessThread, which builds
 * a queue of days, runs the start-up handshake, then requests the trep01, trep03 and trep05 blocks
 * and one trep02 block per day. It concatenates the blocks and adds the raw and gzip'd bytes to
 * MGlobalDriverData.dddQueue. Answers are read by polling MStaticVariables.DataDownloadAnswers,
 * and progress and stop notices go out as broadcasts through MSettings.context. The block buffers
 * and their flags are static, so every instance shares them; OnDestroy resets them and interrupts
 * the thread.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MCommunicationFault.MTachografCommunicationErrorCodes;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mddd_manages.MCreateDriverEventList;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MGetFrontVehicleUnit
{
    Context context;
    AssetManager assetManager;
    MBluetoothmodule bluetoothmodule;
    /**
     * Read once when the class loads; every logging helper below returns at once when it is false.
     */
    static Boolean debug = CGlobalDatas.Debug_version.booleanValue();
    static String group = MGetFrontVehicleUnit.class.getSimpleName();
    String NumberPlate="";
    /**
     * Current status text; Gettrep re-sends it with the submessage counter as progress while a
     * multi-frame block arrives.
     */
    String Statnemt="";

    private TachographProcessThread tachographProcessThread = null;
    private CreateDriverEventList_smart createDriverEventList = null;
    
    /**
     * Static start day of the trep02 range; run() advances it one day at a time while filling
     * trep02days, so a later constructor call overwrites it for any running thread.
     */
    private static Calendar From = null;
    private static final byte[] Trep01Download = new byte[] {};
    /**
     * The shouldread/ready pairs let a retry of the outer loop in run() skip blocks that an
     * earlier attempt already downloaded: shouldread is set at the start of run, and ready is set
     * once the block has been fetched.
     */
    private static byte[] trep01 = null;
    private static Boolean trep01shouldread=false;
    private static Boolean trep01ready=false;
    
    private static byte[] trep03=null;
    private static Boolean trep03shouldread=false;
    private static Boolean trep03ready=false;
    private static final byte[] Trep03Download = new byte[]{};
    
    private static byte [] trep05=null;
    private static Boolean trep05shouldread=false;
    private static Boolean trep05ready=false;
    private static final byte[] Trep05Download = new byte[]{};

    /**
     * Per-day trep02 byte arrays, in download order; run() drains this queue into the combined
     * output.
     */
    private static ConcurrentLinkedQueue trep02s=null;
    /**
     * Calendar days still to download; GetTrep02 removes a day only after its request returns, so
     * after an IOException a retry resumes at the day that failed.
     */
    private static ConcurrentLinkedQueue trep02days=null;
    private static final byte[] Trep02Download = new byte[]{};
    private static Boolean trep02shouldread=false;
    private static Boolean trep02ready=false;

    /**
     * The download starts in the constructor, so the context, module and _From must be ready
     * before the call; a null _From makes the thread default to 91 days back.
     */
    public MGetFrontVehicleUnit(Context _context, AssetManager _assetManager, MBluetoothmodule _bluetoothmodule,String _NumberPlate,Calendar _From)
    {
        context=_context;
        assetManager=_assetManager;
        bluetoothmodule=_bluetoothmodule;

        myLog("Start MGetFrontVehicleUnit");
        From=_From;
        tachographProcessThread = new TachographProcessThread();
        tachographProcessThread.start();
    }

    /**
     * Clears the shared block state, then interrupts the thread, which sets Isinterupted so the
     * handshake and submessage loops stop between frames. It sends the module the same two closing
     * frames that run() sends after each attempt.
     */
    public void OnDestroy()
    {
        myLog("MGetFrontVehicleUnit OnDestroy");
        trep01 = null;
        trep01shouldread = false;
        trep01ready = false;

        trep03 = null;
        trep03shouldread = false;
        trep03ready = false;

        trep05 =null;
        trep05shouldread=false;
        trep05ready=false;

        trep02s = null;
        trep02days = null;
        trep02shouldread = false;
        trep02ready = false;

        if (tachographProcessThread != null) {
            tachographProcessThread.interrupt();
            tachographProcessThread = null;
        }
        if (bluetoothmodule != null) {
            bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte) -113));
            bluetoothmodule.WriteWithoutAnswer(MManageBluetooth.OldEvents);
        }
        System.gc();
    }

    // Builds a control frame for the bluetooth module with the given order byte
    private byte[] CreatePeterFrame(byte order)
    {
        byte[] result = new byte[] {};
        result[1] = order;
        result[2] = 0;
        return result;
    }

    /**
     * Runs the whole download once: day list, up to repeat attempts of handshake plus block
     * requests, saving the combined data, and finally the stop broadcasts.
     */
    class TachographProcessThread extends Thread
    {
        /**
         * Set only by interrupt() below and polled in the handshake loop and the submessage loop;
         * it is needed because the sleeps in this class swallow InterruptedException.
         */
        Boolean Isinterupted=false;
        /**
         * WaitingforAnswer treats an answer equal to this array as a final reply rather than a
         * request to keep waiting.
         */
        final byte[] positiveresonse=new byte[] {};
        @Override
        public void run()
        {
            // No start day given: the range begins 91 days before the current UTC time.
            if (From==null)
            {
                From=MAccessories.CalendarNowUTCAddDays(-91);
            }
            trep01 = null;
            trep01shouldread = true;
            trep01ready = false;

            trep03 = null;
            trep03shouldread = true;
            trep03ready = false;

            trep05 =null;
            trep05shouldread=true;
            trep05ready=false;

            trep02s = new ConcurrentLinkedQueue();
            trep02days=new ConcurrentLinkedQueue();
            // Queues each day from From while it is before now plus one day. Assuming datesAddDay
            // moves one day forward, a From 91 days back yields about 92 entries, ending with
            // today.
            while (From.before(MAccessories.CalendarNowUTCAddDays(1)))
            {
                myLog("" + MAccessories.DatetoyyyyMMdd(From));
                trep02days.add(From);
                myLog("" + trep02days.size());
                From = MAccessories.datesAddDay(From, 1);
            }
            trep02shouldread = true;
            trep02ready = false;
            // Number of whole attempts: at least 5, otherwise a tenth of the day count. With 92
            // days, 92/10 = 9 > 5, so 9 attempts.
            int repeat=5;
            if (trep02days!=null)
            {
                if (trep02days.size()/10>repeat)
                {
                    repeat=trep02days.size()/10;
                }
            }
            myLog("repeat = " + repeat);

            // Becomes true only when a non-empty combined block has been queued; that is the sole
            // way the retry loop ends before repeat reaches 0.
            Boolean Rightprocess = false;
            do
            {
                try
                {
                    myLog("run thread");
                    // Sends order -48 as a download frame and waits up to 20 s for a reply, which
                    // is only logged and not checked.
                    bluetoothmodule.DataDownloadWrite(CreatePeterFrame((byte) -48));
                    byte[] bytes = ReceiveDataFromBluetooth(20000l);
                    myLog("Stop_Oldevents reply = " + MAccessories.byteArrayToHex(bytes));

                    // The module software version picks the start-up path; this branch sends order
                    // -128 without waiting for an answer and then pauses 6 s before the handshake.
                    if ("".compareToIgnoreCase(MSettings.BluetoothModuleSoftwareVersionNumber) > 0)
                    {
                        bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte) -128));
                        myLog("Stop_K_Line");
                        try
                        {
                            Thread.sleep(6000);
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                    // Up to 4 handshake attempts on the path that talks to the unit directly.
                    int i = 4;
                    Boolean success = false;
                    // On this path the handshake below is skipped. Buffers are cleared so stale
                    // answers are not read, order -128 is sent, and its answer (up to 20 s) is
                    // read but not checked. success is set regardless.
                    if ("".compareToIgnoreCase(MSettings.BluetoothModuleSoftwareVersionNumber) < 0)
                    {
                        myLog("newer version");
                        success = true;
                        Long DataDownloadReplyTime = 20000l;
                        bluetoothmodule.ClearBuffers();
                        bluetoothmodule.DataDownloadWrite(CreatePeterFrame((byte) -128));
                        bytes = ReceiveDataFromBluetooth(DataDownloadReplyTime);
                    }
                    else
                    {
                        // Handshake: StartCommunication, StartDiagnostiqSection and Baud9600 must
                        // each be answered with their expected prefix, else Compare throws. The
                        // catch logs it and the loop starts again from the first step, until
                        // success or i runs out.
                        do
                        {
                            try
                            {
                                // Returning here still runs the outer finally, which sends the
                                // closing frames, but skips StopGetFrontVehicleUnit, so no stop
                                // broadcasts are sent.
                                if (Isinterupted)
                                {
                                    return;
                                }

                                bytes = ReceiveDataFromBluetooth(MGetFrontTrepsFromTachograph.StartCommunication, (byte) -127);
                                GetVUReadingStatus("Initialization",0);
                                Compare(MGetFrontTrepsFromTachograph.StartCommunicationAnswer, bytes);
                                myLog("StartCommunicationAnswer ready");
                                myLog("StartDiagnostiqSection = " + MAccessories.byteArrayToHex(MGetFrontTrepsFromTachograph.StartDiagnostiqSection));
                                bytes = ReceiveDataFromBluetooth(MGetFrontTrepsFromTachograph.StartDiagnostiqSection, (byte) 16);
                                Compare(MGetFrontTrepsFromTachograph.StartDiagnostiqSectionAnswer, bytes);
                                myLog("StartDiagnostiqSection ready");

                                myLog("Baud9600 = " + MAccessories.byteArrayToHex(MGetFrontTrepsFromTachograph.Baud9600));
                                bytes = ReceiveDataFromBluetooth(MGetFrontTrepsFromTachograph.Baud9600, (byte) -121);
                                Compare(MGetFrontTrepsFromTachograph.Baud9600Answer, bytes);
                                myLog("Baud9600 ready");

                                myLog("Baud9600Second = " + MAccessories.byteArrayToHex(MGetFrontTrepsFromTachograph.Baud9600Second));
                                // Baud9600Second is written without reading an answer; the 1 s
                                // pause that follows gives the link time before the next request.
                                bluetoothmodule.DataDownloadWrite(MGetFrontTrepsFromTachograph.Baud9600Second);
                                myLog("Baud9600Second ready");
                                success = true;
                                try
                                {
                                    Thread.sleep(1000);
                                }
                                catch (InterruptedException e)
                                {
                                }
                            }
                            catch (IOException iOException)
                            {
                                MAccessories.myLogError(group, "1. TachographProcessThread iOException = " + iOException.getMessage());
                            }
                            i--;
                        }
                        while (!success && i > 0);
                    }
                    // If all handshake attempts failed, nothing is downloaded and this attempt
                    // counts as a failure.
                    if (success)
                    {
                        try
                        {
                            // The unit must accept UploadingRequest before any block request; a
                            // mismatch throws and ends this attempt.
                            bytes = ReceiveDataFromBluetooth(MGetFrontTrepsFromTachograph.UploadingRequest, (byte) 53);
                            Compare(MGetFrontTrepsFromTachograph.UploadingRequestAnswer, bytes);
                            myLog("UploadingRequestAnswer is right");
                            Statnemt="Reading Trep01";
                            GetVUReadingStatus(Statnemt,0);
                            if (trep01shouldread && !trep01ready)
                            {
                                myLog("start GetTrep01");
                                trep01 = GetTrep01();
                                trep01ready = true;
                                if ((trep01 != null) && (trep01.length > 0))
                                {

                                    // trep01 is parsed on its own to read LastDownloadTime. If
                                    // that time is earlier than the stored
                                    // VehicleUnitLastReadData, the stored value is moved back to
                                    // it, which lets the day list below reach further back.
                                    MGetFrontVehicleUnit.this.createDriverEventList=new CreateDriverEventList_smart(trep01,true,false);
                                    if ((MGetFrontVehicleUnit.this.createDriverEventList != null) && (MGetFrontVehicleUnit.this.createDriverEventList.LastDownloadTime!=null) && (MSettings.VehicleUnitLastReadData!=null))
                                    {
                                        myLog("LastDownloadTime = " + MAccessories.DatetoyyyyMMddHHmmss(MGetFrontVehicleUnit.this.createDriverEventList.LastDownloadTime) + " VehicleUnitLastReadData = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.VehicleUnitLastReadData));
                                        if (MGetFrontVehicleUnit.this.createDriverEventList.LastDownloadTime.before(MSettings.VehicleUnitLastReadData))
                                        {
                                            myLog("before");
                                            MSettings.VehicleUnitLastReadData=MGetFrontVehicleUnit.this.createDriverEventList.LastDownloadTime;
                                        }
                                    }

                                }
                                myLog("trep01 = " + MAccessories.byteArrayToHex(trep01));
                                // Extend the day list back to the last read of the vehicle unit
                                if ((trep02days != null) && (trep02days.size() < MAccessories.DatesSubtructInDays(MAccessories.CalendarNow(), MSettings.VehicleUnitLastReadData)))
                                {
                                    From = MSettings.VehicleUnitLastReadData;
                                    trep02days = new ConcurrentLinkedQueue();
                                    while (From.before(MAccessories.CalendarNowUTCAddDays(1)))
                                    {
                                        myLog("" + MAccessories.DatetoyyyyMMdd(From));
                                        trep02days.add(From);
                                        myLog("" + trep02days.size());
                                        From = MAccessories.datesAddDay(From, 1);
                                    }
                                }
                            }
                            // The block requests run in a fixed order: trep01, trep03, trep05,
                            // then the trep02 days.
                            if (trep03shouldread && !trep03ready)
                            {
                                myLog("Start trep03 = ");
                                Statnemt="Reading Trep03";
                                GetVUReadingStatus(Statnemt,0);
                                trep03 = GetTrep03();
                                trep03ready = true;
                                myLog("trep03= " + MAccessories.byteArrayToHex(trep03));
                            }
                            if (trep05shouldread && !trep05ready)
                            {
                                myLog("Start trep05 ");
                                Statnemt="Reading Trep05";
                                GetVUReadingStatus(Statnemt,0);
                                trep05 = GetTrep05();
                                myLog("trep05= " + MAccessories.byteArrayToHex(trep05));
                                trep05ready=true;

                            }
                                // GetTrep02 walks every remaining day in trep02days and appends
                                // each non-null result to trep02s.
                                if (trep02shouldread && !trep02ready)
                                {
                                    myLog("Start trep02 ");
                                    Statnemt="Reading Trep02";
                                    GetVUReadingStatus(Statnemt,0);
                                    GetTrep02();
                                    trep03ready = true;
                                }

                                // ConcatData drops null or empty parts, so a block that returned
                                // nothing is left out of the output. The output order is trep01,
                                // trep03, trep05, then the days in download order.
                                byte[] treps = ConcatData(trep01, trep03);
                                myLog("trep01, trep03");
                                treps = ConcatData(treps, trep05);
                                myLog("(treps, trep05");

                                if (trep02s != null)
                                {
                                    // Draining with poll empties trep02s, so a later attempt
                                    // cannot append the same days twice.
                                    while (trep02s.size() > 0)
                                    {
                                        byte[] trep02 = (byte[]) trep02s.poll();
                                        myLog("");
                                        treps = ConcatData(treps, trep02);
                                    }
                                }

                                myLog("treps= " + MAccessories.byteArrayToHex(treps));
                                // Only a non-empty result is saved; an empty one leaves
                                // Rightprocess false and leads to another attempt.
                                if (treps != null && treps.length > 0)
                                {
                                    // The download time MSettings.tachotime is formatted, and its
                                    // dots and colons are removed and its space replaced by an
                                    // underscore, giving a name-safe timestamp.
                                    String Now = MAccessories.DatetoyyyyMMddHHmm(MSettings.tachotime).replace(".", "").replace(":", "").replace(" ", "_");
                                    myLog("Now = " + Now);
                                    // Parses the full combined block; its VIN and plate replace
                                    // the MSettings values only when they are not blank.
                                    createDriverEventList = new CreateDriverEventList_smart(treps,true,false);
                                    String VehicleIdentificationNumber = MSettings.VehicleId;
                                    String NumberPlate = MSettings.Numberplate;

                                    myLog("createDriverEventList VehicleIdentificationNumber = " + VehicleIdentificationNumber + " NumberPlate = " + NumberPlate);

                                    if (createDriverEventList!=null)
                                    {
                                        if (!createDriverEventList.VehicleIdentificationNumber.trim().equals(""))
                                        {
                                            VehicleIdentificationNumber = createDriverEventList.VehicleIdentificationNumber;
                                        }
                                        if (!createDriverEventList.NumberPlate.trim().equals(""))
                                        {
                                        NumberPlate = createDriverEventList.NumberPlate;
                                        }
                                    }
                                    else
                                    {
                                        myLog("treps createDriverEventList==null");
                                    }
                                    // Record name is time_plate_VIN without extension; the record
                                    // gets ".ddd" separately as FileType, and the suffixed name is
                                    // used only in the log line.
                                    String fileName = "".concat(Now).concat("_").concat(NumberPlate).concat("_").concat(VehicleIdentificationNumber);
                                    String FileType = ".ddd";
                                    int VuGeneration = createDriverEventList.VuGeneration;
                                    int FileSize = treps.length;
                                    Calendar DownloadDateTime = MSettings.tachotime;
                                    Calendar CardFirstDateTime = createDriverEventList.FirstEventTime;
                                    Calendar CardLastDateTime = createDriverEventList.LastEventTime;
                                    // Store flags are copied into the record as they stand.
                                    Boolean trep3 = MGetTrepsFromTachographStore.trep3;
                                    Boolean trep4 = MGetTrepsFromTachographStore.trep4;
                                    Boolean trep5 = MGetTrepsFromTachographStore.trep5;
                                    Boolean UploadDdd = MGetTrepsFromTachographStore.UploadDdd;
                                    byte[] newVersionCompressedDDDData =null;
                                    // The record carries both the raw bytes and their gzip form.
                                    newVersionCompressedDDDData = CCompressData.gzip(treps);
                                    DDDDatabaseFileStr dddDatabaseFileStr = new DDDDatabaseFileStr(NumberPlate, VuGeneration, 0, fileName, FileType, FileSize, DownloadDateTime, CardFirstDateTime, CardLastDateTime, trep3, trep4, trep5, UploadDdd, treps, newVersionCompressedDDDData);
                                    fileName = fileName.concat(FileType);
                                    // UploadDdd is set to true after construction, whatever value
                                    // came from MGetTrepsFromTachographStore.
                                    dddDatabaseFileStr.UploadDdd = true;
                                    // The record is queued first and then the "save_ddd_file"
                                    // broadcast is sent, so a listener already finds it in
                                    // dddQueue.
                                    MGlobalDriverData.dddQueue.add(dddDatabaseFileStr);
                                    Intent intent = new Intent("save_ddd_file");
                                    MSettings.context.sendBroadcast(intent);
                                    myLog(fileName+" is saved");
                                    Rightprocess = true;
                                }
                        }
                        catch (IOException iOException)
                        {
                            // An IOException from any block request ends this attempt; blocks
                            // already marked ready are kept for the next attempt.
                            MAccessories.myLogError(group, "24. TachographProcessThread iOException = " + iOException.getMessage());
                        }
                    }
                }
                catch (Exception exception)
                {
                    // Any other exception is logged the same way and also counts as a failed
                    // attempt.
                    myLog("exception = "+exception.getMessage());
                    MAccessories.myLogError(group, "3. TachographProcessThread iOException = " + exception.getMessage());
                }
                finally
                {
                    // Runs after every attempt, including the early return in the handshake, and
                    // sends the module the two closing frames.
                    myLog("run finally");
                            bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte) -113));
                            bluetoothmodule.WriteWithoutAnswer(MManageBluetooth.OldEvents);
                }
                repeat--;
                // Only failed attempts wait 10 s before the next; a successful one leaves the loop
                // at once.
                if (!Rightprocess)
                {
                    try
                    {
                        Thread.sleep(10000);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
                myLog("repeat = " + repeat + " Rightprocess = " + Rightprocess.toString());
            }
            while (repeat > 0 && !Rightprocess);
            // Runs once after all attempts, whether or not data was saved.
            StopGetFrontVehicleUnit();
        }

        /**
         * Sends the trep01 request with identity 54, which gets the 100 s reply window, and
         * unwraps the answer with Gettrep. ConcatData with an empty first part returns b itself,
         * so a null b stays null.
         */
        private byte[] GetTrep01() throws IOException {
            try
            {
                myLog("GetTrep01");
                byte[] b = ReceiveDataFromBluetooth(MGetFrontVehicleUnit.Trep01Download, (byte) 54);
                b = Gettrep(b);
                byte[] result = ConcatData(new byte[] {}, b);
                myLog("GetTrep01 ready");
                return result;
            }
            catch (IOException iOException) {
                throw new IOException(iOException.getMessage());
            }
        }
        /**
         * Same flow as GetTrep01 for trep03, with an explicit null return when Gettrep yields
         * nothing.
         */
        private byte[] GetTrep03()throws IOException
        {
            try
            {
                myLog("GetTrep03");
                byte[] answer = ReceiveDataFromBluetooth(MGetFrontVehicleUnit.Trep03Download, (byte) 54);
                myLog("GetTrep03  answer = " + MAccessories.byteArrayToHex(answer));
                byte[] b = Gettrep(answer);
                if (b==null) return null;
                myLog("GetTrep03  data = " + MAccessories.byteArrayToHex(b));
                byte[] result = ConcatData(new byte[] {}, b);
                myLog("GetTrep03 ready");
                return result;
            }
            catch (IOException iOException)
            {
                throw new IOException(iOException.getMessage());
            }
        }
        /**
         * Same flow for trep05; a null from Gettrep is passed on, and the block is then left out
         * of the output.
         */
        private byte [] GetTrep05()throws IOException
        {
            try
            {
                myLog("GetTrep05");
                byte[] b = ReceiveDataFromBluetooth(MGetFrontVehicleUnit.Trep05Download, (byte) 54);
                b = Gettrep(b);
                if (b == null) return null;
                byte[] result = ConcatData(new byte[] {}, b);
                myLog("GetTrep05 ready");
                return result;
            }
            catch (IOException iOException)
            {
                throw new IOException(iOException.getMessage());
            }
        }
        // Collects the data of an answer, requesting further submessages while they are full length
        private byte [] Gettrep(byte [] b) throws IOException
        {
            if (b==null) return null;
            byte[] result = null;
            try
            {
                if (b.length < 260)
                {
                    if (b.length > 7)
                    {
                        result = new byte[b.length - 7];
                        System.arraycopy(b, 6, result, 0, b.length - 7);
                        myLog("Result = " + MAccessories.byteArrayToHex(result));
                    }
                }
                else
                {
                    // Loops once per submessage until a frame with length below 255 arrives or the
                    // thread is interrupted, in which case everything collected is discarded.
                    while (true)
                    {
                        if (Isinterupted)
                        {
                            result = null;
                            break;
                        }

                        int Len = GetLen(b);
                        byte[] MsgC = GetMsgC(b);
                        // The counter taken from this frame is incremented in place, so the
                        // acceptance message asks for the next submessage, and the status
                        // broadcast reports that number.
                        MsgC = IncrementMsgC(MsgC);
                        GetVUReadingStatus(Statnemt,MAccessories.byteArrayToInt(MsgC));
                        myLog("Len = " + Len + " MsgC = " + MAccessories.byteArrayToHex(MsgC));
                        myLog("CardDownload ready answer = " + MAccessories.byteArrayToHex(b));
                        result = ConcatAnswerToData(result, b);
                        myLog("data.length = " + result.length);
                        myLog("data = " + MAccessories.byteArrayToHex(result));
                        if (Len < 255)
                        {
                            break;
                        }
                        // Acknowledges the frame and requests the next one, with identity byte
                        // -125 used to match the unit's answer.
                        b = ReceiveDataFromBluetooth(CreateSubMessage(MGetFrontTrepsFromTachograph.AcceptSubmessage, MsgC), (byte) -125);
                    }
                }
            }
            catch (IOException iOException2)
            {
                if (!iOException2.getMessage().trim().equals(""))
                {
                    throw new IOException(iOException2.getMessage());

                }
                return null;
            }
            return result;
        }
        /**
         * When either part is null or empty, the other array itself is returned, not a copy;
         * callers that pass new byte[]{} first simply get b back.
         */
        private byte[] ConcatData(byte[] data1, byte[] data2)
        {
            if (data1 == null) return data2;
            if (data1.length == 0) return data2;

            if (data2 == null) return data1;
            if (data2.length == 0) return data1;

            byte[] result = new byte[data1.length + data2.length];
            System.arraycopy(data1, 0, result, 0, data1.length);
            System.arraycopy(data2, 0, result, data1.length, data2.length);
            return result;
        }
        /**
         * Copies the acceptance template, writes the two counter bytes at indexes 9 and 10, and
         * stores the checksum of bytes 3 to 10 in the second-to-last byte. Returns null when the
         * template length differs from AcceptSubmessage or the counter is not exactly 2 bytes.
         */
        private byte[] CreateSubMessage(byte[]AcceptSubmessage2, byte [] MsgCb)
        {
            if (AcceptSubmessage2==null) return null;
            if (MGetFrontTrepsFromTachograph.AcceptSubmessage.length!=AcceptSubmessage2.length) return null;
            if (MsgCb==null) return null;
            if (MsgCb.length!=2) return null;
            byte[] result = new byte[MGetFrontTrepsFromTachograph.AcceptSubmessage.length];
            System.arraycopy(AcceptSubmessage2,0,result,0,result.length);
            System.arraycopy(MsgCb, 0, result, 9, MsgCb.length);
            result[result.length-2]=CreateChecksum(result,3,10);
            return result;
        }
        /**
         * Strips the 8 leading bytes and the last byte of each submessage, so a 264-byte answer
         * adds 264 - 9 = 255 data bytes. Answers under 10 bytes leave Data unchanged.
         */
        private byte[] ConcatAnswerToData(byte[] Data, byte[] Answer)
        {
            myLog("data = " + MAccessories.byteArrayToHex(Data));
            myLog("answer = " + MAccessories.byteArrayToHex(Answer));
            if (Answer == null) return Data;
            if (Answer.length < 10) return Data;
            byte[] data;
            if (Data != null && Data.length != 0)
            {
                data = new byte[Data.length + Answer.length - 9];
                System.arraycopy(Data, 0, data, 0, Data.length);
                System.arraycopy(Answer, 8, data, Data.length, Answer.length - 9);
                myLog("result = " + MAccessories.byteArrayToHex(data));
            }
            else
            {
                data = new byte[Answer.length - 9];
                System.arraycopy(Answer, 8, data, 0, Answer.length - 9);
                myLog("Result = " + MAccessories.byteArrayToHex(data));
            }
            return data;
         }
        /**
         * Big-endian 2-byte counter with carry, changed in place: 00 05 becomes 00 06, and 00 FF
         * becomes 01 00. By byte arithmetic, FF FF wraps to 00 00.
         */
        private byte[] IncrementMsgC(byte[] MsgC)
        {
            if (MsgC == null) return null;
            if (MsgC.length != 2) return null;
            byte b = MsgC[1];
            if (b == -1)
            {
                MsgC[1] = 0;
                MsgC[0] += 1;
                return MsgC;
            }
            MsgC[1] += 1;
            return MsgC;
        }
        /**
         * The submessage counter sits at answer bytes 6 and 7, so answers shorter than 8 bytes
         * give null.
         */
        private byte[] GetMsgC(byte[] answer)
        {
            if (answer == null) return null;
            if (answer.length < 8)return null;
            byte[] result = new byte[2];
            System.arraycopy(answer, 6, result, 0, 2);
            return result;
        }
        /**
         * The submessage length is byte 3, converted with MAccessories.byteArrayToInt; -1 means
         * the answer is too short to hold it.
         */
        private int GetLen(byte[] answer)
        {
            if (answer == null) return -1;
            if (answer.length < 4) return -1;
            return MAccessories.byteArrayToInt(answer[3]);
        }
        /**
         * Writes Command and reads answers until WaitingforAnswer stops asking to wait; during a
         * wait it reads again without resending. The reply window is 10 s, or 100 s for identity
         * 54. A final answer is checked against its checksum byte, and the command is resent up to
         * 4 times in all. After the last try the answer is returned even if the check failed.
         */
        private byte [] ReceiveDataFromBluetooth(byte [] Command, byte IdentityByte) throws IOException
        {
            try
            {
                byte[] answer = null;
                Long DataDownloadReplyTime = 1000 * 10l;
                int i = 4;
                if (Byte.compare(IdentityByte, (byte) 54) == 0)
                {
                    DataDownloadReplyTime *= 10l;
                }
                Boolean checksum = true;
                do
                {
                    bluetoothmodule.DataDownloadWrite(Command);
                    do
                    {
                        answer = ReceiveDataFromBluetooth(DataDownloadReplyTime);
                        myLog("ReceiveDataFromBluetooth answer = " + MAccessories.byteArrayToHex(answer));
                    }
                    while (WaitingforAnswer(answer, IdentityByte));

                    // A null answer normally never gets here, since WaitingforAnswer throws "FF"
                    // for it; this guards a short answer of fewer than 4 bytes.
                    if (answer == null) return null;
                    if (answer.length < 4) return null;
                    // The checksum is the byte-wrapped sum of all bytes from index 0 up to the one
                    // before the last, compared with the last byte.
                    checksum= (CreateChecksum(answer, 0, answer.length - 2) == answer[answer.length - 1]);
                    i--;
                }
                while (!checksum && i>0);
                myLog("return answer = " + MAccessories.byteArrayToHex(answer));
                return answer;
            }
            catch (IOException iOException)
            {
                myLog("ReceiveDataFromBluetooth iOException.getMessage() = "+iOException.getMessage());
               throw new IOException(iOException.getMessage());
            }
        }
        // Polls the download answer queue for up to wtime milliseconds and returns the payload of the first frame
        private byte[] ReceiveDataFromBluetooth(Long wtime)
        {
            Long timeout = 100l;
            Long repeat = 1l;
            if (wtime > timeout)
            {
                repeat = wtime / timeout;
            }
            myLog("repeat = " + repeat + " timeout = " + wtime);
            while (repeat > 0)
            {
                if (MStaticVariables.DataDownloadAnswers != null)
                {
                    if (MStaticVariables.DataDownloadAnswers.size() > 0)
                    {
                        myLog("1. ReceiveDataFromBluetooth " + MAccessories.byteArrayToHex((byte[]) MStaticVariables.DataDownloadAnswers.peek()));
                        byte[] source = (byte[]) MStaticVariables.DataDownloadAnswers.poll();
                        if (source.length < 3) return null;
                        byte[] address = new byte[2];
                        System.arraycopy(source, 1, address, 0, address.length);
                        int length = MAccessories.byteArrayToInt(address);
                        if (source.length < length + 3) return null;
                        byte[] result = new byte[length];
                        System.arraycopy(source, 3, result, 0, length);
                        return result;
                    }
                }
                try
                {
                    Thread.sleep(timeout);
                }
                catch (InterruptedException e)
                {
                }
                myLog("repeat = " + repeat);
                repeat--;
            }
            return null;
        }
        /**
         * Sums bytes begin to end inclusive in a byte, wrapping at 256: 0x7F + 0x02 gives 0x81,
         * which is -127. Returns 0 for a null array or when the array is shorter than begin or
         * end.
         */
        private byte CreateChecksum(byte[] bytes, int begin, int end)
        {
            if (bytes == null) return 0;
            byte result = 0;
            if (bytes.length < begin) return 0;
            if (bytes.length < end) return 0;

            for (int i = begin; i <= end; i++)
            {
                result = CreateChecksum(result, bytes[i]);
            }
            return result;
        }
        private byte CreateChecksum(byte a, byte b)
        {
            return (byte) (a + b);
        }
        /**
         * Returns true only for the unit's wait response, so the caller reads again, and false for
         * any other answer. A null answer or one shorter than Rejection throws "FF", and each
         * known negative response throws its error code in hex. Every exception leaves through the
         * catch as an IOException with the same message.
         */
        private Boolean WaitingforAnswer(byte[] bytes, byte command) throws IOException
        {
            try
            {
                if (Arrays.equals(bytes, positiveresonse))
                {
                    myLog("Positive response");
                    return false;
                }
                if (bytes == null || bytes.length < MGetFrontTrepsFromTachograph.Rejection.length)
                {
                    myLog("WaitingforAnswer answer.length = " + (bytes == null ? "null" : String.valueOf(bytes.length)) + " answer = " + MAccessories.byteArrayToHex(bytes));
                    throw new IOException("FF");
                }
                // Only the first Rejection.length bytes of the answer are compared with the
                // patterns.
                byte[] temp = new byte[MGetFrontTrepsFromTachograph.Rejection.length];
                System.arraycopy(bytes, 0, temp, 0, MGetFrontTrepsFromTachograph.Rejection.length);
                // Byte 5 of each shared static pattern is overwritten with the identity byte of
                // the current request before comparing, so the patterns always match the request
                // in progress.
                MGetFrontTrepsFromTachograph.Rejection[5] = command;
                MGetFrontTrepsFromTachograph.ServicesIsNotSupperted[5] = command;
                MGetFrontTrepsFromTachograph.FunctionIsNotSupperted[5] = command;
                MGetFrontTrepsFromTachograph.MessageLengthIsWrong[5] = command;
                MGetFrontTrepsFromTachograph.RequestFault[5] = command;
                MGetFrontTrepsFromTachograph.OutOfRange[5] = command;
                MGetFrontTrepsFromTachograph.UploadIsrefused[5] = command;
                MGetFrontTrepsFromTachograph.WaitingForAnswer[5] = command;
                MGetFrontTrepsFromTachograph.ThereIsNotData[5] = command;
                if (Arrays.equals(temp, MGetFrontTrepsFromTachograph.WaitingForAnswer))
                {
                    return true;
                }
                if (Arrays.equals(temp, MGetFrontTrepsFromTachograph.Rejection))
                {
                    throw new IOException(MTachografCommunicationErrorCodes.Rejection.getHexCode());
                }
                if (Arrays.equals(temp, MGetFrontTrepsFromTachograph.ServicesIsNotSupperted))
                {
                    throw new IOException(MTachografCommunicationErrorCodes.ServicesIsNotSupperted.getHexCode());
                }
                if (Arrays.equals(temp,MGetFrontTrepsFromTachograph.FunctionIsNotSupperted))
                {
                    throw new IOException(MTachografCommunicationErrorCodes.FunctionIsNotSupperted.getHexCode());
                }
                if (Arrays.equals(temp,MGetFrontTrepsFromTachograph.MessageLengthIsWrong))
                {
                    throw new IOException(MTachografCommunicationErrorCodes.MessageLengthIsWrong.getHexCode());
                }
                if (Arrays.equals(temp,MGetFrontTrepsFromTachograph.RequestFault))
                {
                    throw new IOException(MTachografCommunicationErrorCodes.RequestFault.getHexCode());
                }
                if (Arrays.equals(temp,MGetFrontTrepsFromTachograph.OutOfRange))
                {
                    throw new IOException(MTachografCommunicationErrorCodes.OutOfRange.getHexCode());
                }
                if (Arrays.equals(temp,MGetFrontTrepsFromTachograph.UploadIsrefused))
                {
                    throw new IOException(MTachografCommunicationErrorCodes.UploadIsrefused.getHexCode());
                }
                if (Arrays.equals(temp,MGetFrontTrepsFromTachograph.ThereIsNotData))
                {
                    throw new IOException(MTachografCommunicationErrorCodes.ThereIsNotData.getHexCode());
                }
            }
            catch (Exception exception)
            {
                throw new IOException(exception.getMessage());
            }
            return false;
        }
        /**
         * The answer must equal StandartAnswer exactly or begin with it; extra trailing bytes are
         * allowed. Null on either side, a shorter answer or a different prefix throws an
         * IOException, so a false return never happens.
         */
        private Boolean Compare(byte[] StandartAnswer, byte[] answer) throws IOException
        {
            try
            {
                if (StandartAnswer == null)
                {
                    throw new IOException("Waited is empty");

                }
                if (answer == null)
                {
                    throw  new IOException("Received is empty");
                }
                if (answer.length < StandartAnswer.length)
                {
                    throw new IOException("Received data is too short");

                }
                if (answer.length == StandartAnswer.length)
                {
                    if (!Arrays.equals(answer, StandartAnswer))
                    {
                        throw new IOException("Unwaited answer");
                    }
                    else
                    {
                        return true;
                    }
                }
                byte[] temp = new byte[StandartAnswer.length];
                System.arraycopy(answer, 0, temp, 0, temp.length);
                if (!Arrays.equals(temp, StandartAnswer))
                {
                    throw new IOException("Unwaited answer");
                }
                else
                {
                    return true;
                }
            }
            catch (IOException iOException)
            {
                throw new IOException(iOException.getMessage());
            }
        }
        /**
         * Sets the flag before the normal interrupt, so the loops still see it after a sleep has
         * swallowed the InterruptedException.
         */
        @Override
        public void interrupt()
        {
            myLog("TachographProcessThread interrupt");
            Isinterupted=true;
            super.interrupt();
        }
        /**
         * Each day is read with peek and removed with poll only after its download returns. An
         * IOException therefore leaves that day at the head for the next attempt, while a day that
         * gave no data is removed and skipped.
         */
        private void GetTrep02() throws IOException
        {
            try
            {
                myLog("start GetTrep02 = ");
                if (trep02days!=null)
                {
                    myLog("" + trep02days.size());
                }
                else
                {
                    myLog("");
                }

                while (trep02days.size() >0)
                {
                    Calendar day = (Calendar) trep02days.peek();
                    Statnemt = "Reading Trep02 ".concat(MAccessories.DatetoyyyyMMdd(day));
                    GetVUReadingStatus(Statnemt,0);
                    myLog("from = " + MAccessories.DatetoyyyyMMdd(day));
                    byte[] trep02 = GetTrep02(day);
                    myLog("GetTrep02 data = " + MAccessories.byteArrayToHex(trep02));
                    if (trep02 != null) trep02s.add(trep02);
                    trep02days.poll();
                }
            }
            catch (IOException iOException)
            {
                myLog("GetTrep02 IOException");
                throw new IOException(iOException.getMessage());
            }
        }
        /**
         * Builds the day's request and unwraps the answer. An IOException with an empty message,
         * as Gettrep can produce, gives null instead of ending the attempt.
         */
        private byte[] GetTrep02(Calendar date) throws IOException
        {
            try
            {
                byte[] bytes = CreateTrep02Order(date);
                byte[] answer = ReceiveDataFromBluetooth(bytes, (byte) 54);
                byte[] b = Gettrep(answer);
                if (b == null) return null;
                return ConcatData(new byte[] {}, b);
            }
            catch (IOException iOException)
            {
                if (!iOException.getMessage().equals(""))
                {
                    throw new IOException(iOException.getMessage());
                }
                return null;
            }
        }
        /**
         * Writes the day's 4-byte timestamp into bytes 9 to 12 of the shared static template, then
         * stores the checksum of bytes 3 to length-3 in byte length-2. The same array is returned
         * on every call, so its contents change with each day.
         */
        private byte[] CreateTrep02Order(Calendar date)
        {
            System.arraycopy(GetUnixTimestamOfDay(date), 0, Trep02Download, 9, 4);
            Trep02Download[Trep02Download.length - 2] = CreateChecksum(Trep02Download, 3, Trep02Download.length - 3);
            myLog("Trep02Download order = " + MAccessories.byteArrayToHex(Trep02Download));
            return Trep02Download;
        }
        /**
         * Cuts the time down to the start of its UTC day in seconds: 90,000,000 ms gives 90,000 s,
         * which is day 1, giving 86,400.
         */
        private byte[] GetUnixTimestamOfDay(Calendar date)
        {
            return intToByteArray((int) ((date.getTimeInMillis() / 1000 / 86400) * 86400));
        }
        /**
         * Big-endian encoding, most significant byte first: 86,400 = 0x00015180 becomes 00 01 51
         * 80.
         */
        public byte[] intToByteArray(int value) {
            return new byte[]{
                    (byte)(value >> 24),
                    (byte)(value >> 16),
                    (byte)(value >> 8),
                    (byte)(value)};
        }
    }
    /**
     * Sends "StopVUReadActivity" and then "StopGetFrontVehicleUnit" as two separate broadcasts.
     */
    private void StopGetFrontVehicleUnit()
    {
        myLog("StopGetFrontVehicleUnit");
        Intent intent2=new Intent();
        intent2.setAction("StopVUReadActivity");
        MSettings.context.sendBroadcast(intent2);
        Intent intent = new Intent();
        intent.setAction("StopGetFrontVehicleUnit");

        MSettings.context.sendBroadcast(intent);
    }
    /**
     * NoDot carries the submessage counter during a multi-frame block, and 0 otherwise.
     */
    private void GetVUReadingStatus(String Status,int nodot)
    {
        myLog("GetVUReadingStatus");
        Intent intent = new Intent();
        intent.setAction("GetVUReadingStatus");
        intent.putExtra("NameOfStatus",Status);
        intent.putExtra("NoDot",nodot);
        MSettings.context.sendBroadcast(intent);
    }
    /**
     * Writes data to the RenviRel folder of external storage under the given name. Null data
     * writes nothing, and an IOException is logged and not passed on, despite the throws clause.
     */
    public void writeFile(byte[] data, String filename) throws IOException
    {
        if (data==null) return;
        String fileName= Environment.getExternalStorageDirectory().toString() + "/RenviRel/";

        try
        {
            myLog("file name = " + fileName.concat(filename));
            FileOutputStream filest= new FileOutputStream(fileName.concat(filename));
            try {
                filest.write(data);
            } finally {
                filest.close();
            }
            myLog("writeFile was succeed");
        }
        catch (IOException iOException)
        {
            myLog("writeFile was unsucceed exception = " + iOException.getMessage());
        }
    }
    /**
     * Logs only in the debug build, through Log.e with the class tag.
     */
    private static void myLoge(String message)
    {
        if (!debug) return;
        myLoge(group,message);
    }
    private static void myLoge(String group,String message)
    {
        if (!debug) return;
        Log.e(group,message);
    }
    /**
     * Logs the parsed VIN, plate and driver id, then one line for each dynamic event with its
     * time, card state, type, staff and slot.
     */
    private static void myLog(String group,MCreateDriverEventList createDriverEventList)
    {
        if (!debug) return;
        myLoge(group);
        if (createDriverEventList==null)
        {
            myLoge(group+" = üres");
            return;
        }
        String result=group.concat(" VehicleIdentificationNumber = ").concat(createDriverEventList.VehicleIdentificationNumber)
                .concat(" NumberPlate= ").concat(createDriverEventList.NumberPlate)
                .concat(" DriverId= ").concat(createDriverEventList.DriverId);
        MAccessories.myLog("Result = ",result);
        myLoge("Result = "+result);
        if (createDriverEventList.DynamicEvents!=null)
        {
            for(int i=0; i<createDriverEventList.DynamicEvents.size(); i++)
            {
                MDriverEvent actual= (MDriverEvent) createDriverEventList.DynamicEvents.get(i);
                myLoge("Result = "+group.concat(" index = ").concat(Integer.toString(i))
                        .concat(" time =").concat(MAccessories.DatetoyyyyMMddHHmmss(actual.time))
                        .concat(" card_statement = ").concat(actual.card_statement.name())
                        .concat(" type = ").concat(actual.type.name())
                        .concat(" staff = ").concat(actual.staff.name())
                        .concat(" slot_number = ").concat(String.valueOf(actual.slot_number)));


            }
        }
    }
    /**
     * Sends each message both to logcat and to MAccessories.myLog under the class tag.
     */
    private static void myLog(String message)
    {
        if (!debug) return;
        myLoge(message);
        MAccessories.myLog(group,message);
    }
    /**
     * Same as the one-argument form, but with a tag given by the caller.
     */
    private static void myLog(String group,String message)
    {
       if (!debug) return;
        myLoge(group,message);
        MAccessories.myLog(group,message);
    }
}
