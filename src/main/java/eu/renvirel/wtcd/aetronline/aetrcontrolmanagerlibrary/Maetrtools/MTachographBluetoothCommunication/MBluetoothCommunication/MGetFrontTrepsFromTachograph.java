/*
 * Downloads a driver card file from a tachograph through a Bluetooth module, parses it and hands
 * the result to the rest of the app through shared queues and broadcasts. The constructor decides
 * whether the download is a full upload, then starts TachographProcessThread. That thread runs
 * ReadDriverCard, which stops old events, stops the K-line, requests the card download and gathers
 * submessages until a short one arrives. It then parses the bytes, ends communication and restarts
 * the K-line. Replies arrive through MStaticVariables.DataDownloadAnswers and are polled in 100 ms
 * steps. Static state shared across instances includes UploadDdd, lock_DrivercardReading and the
 * reply patterns that WaitingforAnswer rewrites.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MCommunicationFault.MTachografCommunicationErrorCodes;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mddd_manages.MCreateDriverEventList;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MGetFrontTrepsFromTachograph {
    /**
     * Gates every logger except myLogAlways; with it false, myLog, myLoge and the event dump write
     * nothing.
     */
    Boolean debug = true;
    String group = "GetFrontTrepsFromTg.";

    Context context = null;
    AssetManager assetManager = null;
    MBluetoothmodule bluetoothmodule = null;
    /**
     * Only one worker exists per instance: the constructor starts it and OnDestroy interrupts it
     * and drops the reference.
     */
    private TachographProcessThread tachographProcessThread = null;
    public Boolean Isworking = false;
    /**
     * Set only when the download is not a full upload, to the last JSON tachograph time.
     */
    Calendar CollectFrom = null;

    /**
     * Single command bytes that CreatePeterFrame wraps into 4-byte frames sent with
     * WriteWithoutAnswer.
     */
    public final static byte Start_K_Line = (byte) 0x8F;
    public final static byte Stop_K_Line = (byte) 0x80;
    public final static byte Stop_Oldevents = (byte) 0xD0;

    /**
     * Static, so every instance shares these values. GetDurationOfActualTime writes them and
     * WasActivityChange reads them.
     */
    private static int slot0duration = 0;
    private static int slot1duration = 0;
    private static Calendar startprocess = null;

    /**
     * Set true once a card record is queued, and cleared only in OnDestroy.
     */
    public static Boolean lock_DrivercardReading = false;

    /**
     * Static and assigned by each constructor, so the last instance built decides the flag that
     * every record carries.
     */
    static Boolean UploadDdd = false;
    /**
     * Fixed request frames and expected replies. Requests go out through DataDownloadWrite, and
     * replies are matched by prefix in Compare.
     */
    public final static byte[] StartCommunication = {0x5B, (byte) 0x84, 0x05, (byte) 0x81, (byte) 0xEE, (byte) 0xF0, (byte) 0x81, (byte) 0xE0, 0x5D};
    public final static byte[] StartCommunicationAnswer = {(byte) 0x80, (byte) 0xF0, (byte) 0xEE, 0x3, (byte) 0xC1, (byte) 0xEA, (byte) 0x8F};
    public final static byte[] StartDiagnostiqSection = {0x5B, (byte) 0x84, 0x07, (byte) 0x80, (byte) 0xEE, (byte) 0xF0, 0x02, 0x10, (byte) 0x81, (byte) 0xF1, 0x5D};
    public final static byte[] StartDiagnostiqSectionAnswer = {(byte) 0x80, (byte) 0xF0, (byte) 0xEE, 0x02, 0x50, (byte) 0x81};
    public final static byte[] Baud9600 = {0x5B, (byte) 0x84, 0x09, (byte) 0x80, (byte) 0xEE, (byte) 0xF0, 0x04, (byte) 0x87, 0x1, 0x1, 0x1, (byte) 0xEC, 0x5D};
    public final static byte[] Baud9600Answer = {(byte) 0x80, (byte) 0xF0, (byte) 0xEE, 0x02, (byte) 0xC7, 0x1};
    public final static byte[] Baud9600Second = {0x5B, (byte) 0x84, 0x08, (byte) 0x80, (byte) 0xEE, (byte) 0xF0, 0x03, (byte) 0x87, 0x2, 0x3, (byte) 0xED, 0x5D};

    public final static byte[] UploadingRequest =      { 0x5B, (byte) 0x84, 0x0F, (byte) 0x80, (byte) 0xEE, (byte) 0xF0, 0x0A, 0x35, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x99, 0x5D};
    public final static byte[] UploadingRequestAnswer = { (byte) 0x80, (byte) 0xF0, (byte) 0xEE, 0x03, 0x75, 0x00, (byte) 0xFF, (byte) 0xD5};
    public final static byte[] CardDownload = {0x5B, (byte) 0x84, 0x07, (byte) 0x80, (byte) 0xEE, (byte) 0xF0, 0x02, 0x36, 0x06, (byte) 0x9C, 0x5D};
    public final static byte[] CardDownloadAnswer = {(byte) 0x80, (byte) 0xF0, (byte) 0xEE, (byte) 0xFF, 0x76, 0x06};
    public final static byte[] AcceptSubmessage = {0x5B, (byte) 0x84, 0x09, (byte) 0x80, (byte) 0xEE, (byte) 0xF0, 0x04, (byte) 0x83, 0x76, 0x00, 0x02, 0x00, 0x5D};
    public final static byte[] StopCommunication = {0x5B, (byte) 0x84, 0x06, (byte) 0x80, (byte) 0xEE, (byte) 0xF0, 0x01, (byte) 0x82, (byte) 0xE1, 0x5D};
    public final static byte[] StopCommunicationAnswer = {(byte) 0x80, (byte) 0xF0, (byte) 0xEE, 0x01, (byte) 0xC2};
    /**
     * Not final, because WaitingforAnswer overwrites index 5 of each of these patterns with the
     * current service id before comparing.
     */
    public static byte[] PositiveResponseStopCommunication = {(byte) 0x80, (byte) 0xF0, (byte) 0xEE, 0x01, (byte) 0xC2};
    public static byte[] Rejection = {(byte) 0x80, (byte) 0xF0, (byte) 0xEE, 0x03, (byte) 0x7F, 0x00, 0x10};
    public static byte[] ServicesIsNotSupperted = {(byte) 0x80, (byte) 0xF0, (byte) 0xEE, 0x03, (byte) 0x7F, 0x00, 0x11};
    public static byte[] FunctionIsNotSupperted = {(byte) 0x80, (byte) 0xF0, (byte) 0xEE, 0x03, (byte) 0x7F, 0x00, 0x12};
    public static byte[] MessageLengthIsWrong = {(byte) 0x80, (byte) 0xF0, (byte) 0xEE, 0x03, (byte) 0x7F, 0x00, 0x13};
    public static byte[] RequestFault = {(byte) 0x80, (byte) 0xF0, (byte) 0xEE, 0x03, (byte) 0x7F, 0x00, 0x22};
    public static byte[] OutOfRange = {(byte) 0x80, (byte) 0xF0, (byte) 0xEE, 0x03, (byte) 0x7F, 0x00, 0x31};
    public static byte[] UploadIsrefused = {(byte) 0x80, (byte) 0xF0, (byte) 0xEE, 0x03, (byte) 0x7F, 0x00, 0x50};
    public static byte[] WaitingForAnswer = {(byte) 0x80, (byte) 0xF0, (byte) 0xEE, 0x03, (byte) 0x7F, 0x00, 0x78};
    public static byte[] ThereIsNotData = {(byte) 0x80, (byte) 0xF0, (byte) 0xEE, 0x03, (byte) 0x7F, 0x00, (byte) 0xFA};

    /**
     * Holds the list parsed in the latest cycle. ReadDriverCard checks it for null and for
     * CFileError before it treats the card as read.
     */
    private CreateDriverEventList_smart createDriverEventList = null;

    /**
     * Interrupting the thread sets its Isinterupted flag, so its sleep-and-retry loops stop at
     * their next check. The two frames are sent afterwards so the module is left with the K-line
     * restarted and old events resumed.
     */
    public void OnDestroy() {
        myLog("OnDestroy MGetFrontTrepsFromTachograph");
        if (tachographProcessThread != null) {
            tachographProcessThread.interrupt();
            tachographProcessThread = null;
        }
        if (bluetoothmodule != null) {
            bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame(Start_K_Line));
            bluetoothmodule.WriteWithoutAnswer(MManageBluetooth.OldEvents);
        }
        System.gc();
        // Clears the lock that ReadDriverCard set after queuing a record, and tells
        // MManageBluetooth that this download is no longer running.
        lock_DrivercardReading = false;
        MManageBluetooth.GetFrontTrepsFromTachographIsWorking = false;
        myLog("finish OnDestroy");
    }

    /**
     * The parameter may be switched to true before it is stored. The worker thread starts as the
     * constructor's last step, so every field it reads is already set.
     */
    public MGetFrontTrepsFromTachograph(Context context, AssetManager assetManager, MBluetoothmodule bluetoothmodule, Boolean UploadDdd) {
        myLogAlways("MGetFrontTrepsFromTachograph UploadDdd = " + UploadDdd.toString());
        this.context = context;
        this.assetManager = assetManager;
        this.bluetoothmodule = bluetoothmodule;

        // Forces a full upload when the longest rest has reached its deadline, or when the seconds
        // between tachotime and the last JSON tachograph time reach theirs. For example, with a
        // deadline of 3600, a gap of 4000 s sets the flag.
        if (!UploadDdd)
        {
            if (MSettings.LongestRest >= MSettings.JsonReCreateDeadlineByRest || MAccessories.DatesSubtructInRealSec(MSettings.tachotime,MSettings.LastJsontachographTime) >= MSettings.JsonReCreateDeadline  ) {
                UploadDdd = true;
            }
        }

        // Writes the static field, not an instance field, so the value is shared.
        this.UploadDdd = UploadDdd;

        CollectFrom = null;
        if (!UploadDdd) {
            CollectFrom = MSettings.LastJsontachographTime;
        }

        tachographProcessThread = new TachographProcessThread();
        tachographProcessThread.start();
    }

    /**
     * Sends the single-byte query up to 4 times until a reply comes. slot0duration stays -1 when
     * all attempts fail. startprocess is stamped after the attempts whether or not a reply came.
     */
    private void GetDurationOfActualTime() {
        int ReadingTry = 4;
        byte[] data = null;

        slot0duration = -1;

        do {
            data = bluetoothmodule.WriteWithtAnswer(CreatePeterFrame((byte) (0x27)));
            ReadingTry--;
        } while (data == null && ReadingTry > 0);

        startprocess = MAccessories.CalendarNow();

        if (data == null) {
            return;
        }

        // The duration is the last two bytes of the reply. A reply shorter than 2 bytes would make
        // arraycopy throw.
        byte[] IntData = new byte[2];
        System.arraycopy(data, data.length - 2, IntData, 0, 2);

        slot0duration = MAccessories.byteArrayToInt(IntData);
    }

    /**
     * Compares a fresh duration with the one saved by GetDurationOfActualTime. It returns false
     * when nothing could be read, when no start value exists, or on any exception.
     */
    private Boolean WasActivityChange() {
        int ReadingTry = 4;
        byte[] data = null;

        try {
            do {
                data = bluetoothmodule.WriteWithtAnswer(CreatePeterFrame((byte) (0x27)));
                ReadingTry--;
            } while (data == null && ReadingTry > 0);

            if (data == null) {
                return false;
            }

            byte[] IntData = new byte[2];
            System.arraycopy(data, data.length - 2, IntData, 0, 2);

            int ActualDuration =  MAccessories.byteArrayToInt(IntData);
                     Calendar Now = MAccessories.CalendarNow();

            // the duration was not read at the start
            if ( slot0duration < 0) {
                return false;
            }

            // the duration did not grow since the start
            if ( ActualDuration <= slot0duration) {
                 return true;
            }

            // the actual duration is at most 2
            if (ActualDuration <= 2) {
                 return true;
            }

            // the duration is longer than the time since the start
            if ( ActualDuration > MAccessories.DatesSubtructInMinutes(Now,startprocess))
            {
                 return false;
            }

            return true;
        } catch (Exception e) {
            MAccessories.myLogError(group,"WasActivityChange exception = "+ e.getMessage());
        }

        return false;
    }

    /**
     * Each answer carries 8 header bytes and 1 trailing byte, and only the bytes between them are
     * appended. Example: a 20-byte answer adds indexes 8 to 18, which is 11 bytes. Answers under
     * 10 bytes add nothing. A null or empty data is treated as no previous data.
     */
    private byte[] ConcatAnswerToData(byte[] data, byte[] ThirdAnswer) {
        if ( ThirdAnswer==null){
                return data;
        }

        if (ThirdAnswer.length < 10) {                  // No data was incoming
            return data;
        }

        if (data == null || data.length == 0) {
            byte[] retval = new byte[ThirdAnswer.length - 9];
            System.arraycopy(ThirdAnswer, 8, retval, 0, retval.length);
            return retval;
        }

        byte[] retval = new byte[data.length + ThirdAnswer.length - 9];
        System.arraycopy(data, 0, retval, 0, data.length);
        System.arraycopy(ThirdAnswer, 8, retval, data.length, ThirdAnswer.length - 9);
        return retval;
    }

    /**
     * Increments a two-byte, high-byte-first counter in place and returns the same array. Example:
     * {0x00,0xFF} becomes {0x01,0x00}, and {0x00,0x05} becomes {0x00,0x06}. It returns null for
     * anything but 2 bytes.
     */
    private byte[] IncrementMsgC(byte[] msgC) {
        if (msgC == null) {
            return null;
        }

        if (msgC.length != 2) {
            return null;
        }

        if (msgC[1] == (byte) 0xFF) {
            msgC[0]++;
            msgC[1] = (byte) 0;
        } else {
            msgC[1]++;
        }

        return msgC;
    }

    /**
     * Reads byte 3, the length field, through MAccessories. It returns -1 for null or for answers
     * shorter than 4 bytes, and -1 is below 0xFF, so the caller's loop ends.
     */
    private int GetLen(byte[] Answer) {
        if (Answer == null) {
            return -1;
        }

        if (Answer.length < 4) {
            return -1;
        }

        return MAccessories.byteArrayToInt( Answer[3] );
    }

    /**
     * Copies bytes 6 and 7, the submessage counter, into a new array. The caller passes the result
     * to IncrementMsgC and CreateSubMessage, which both reject null.
     */
    private byte[] GetMsgC(byte[] Answer) {
        if (Answer == null) {
            return null;
        }

        if (Answer.length < 8) {
            return null;
        }
        byte[] MsgC = new byte[2];

        System.arraycopy(Answer, 6, MsgC, 0, 2);

        return MsgC;
    }

    /**
     * Never returns false. A match returns true and any mismatch throws an IOException naming the
     * reason. A Received longer than Waited is checked only over Waited's length, so trailing
     * bytes such as a checksum are ignored.
     */
    private Boolean Compare(byte[] Waited, byte[] Received) throws IOException {
        try {
            if (Waited == null) {
                throw new IOException("Waited is empty");
            }

            if (Received == null) {
                throw new IOException("Received is empty");
            }

            if (Received.length < Waited.length) {
                throw new IOException("Received data is too short");
            }

            if (Received.length == Waited.length) {
                if (!Arrays.equals(Received, Waited)) {
                    throw new IOException("Unwaited answer");
                }
                return true;
            }

            byte[] Tmp = new byte[Waited.length];
            System.arraycopy(Received, 0, Tmp, 0, Waited.length);

            if (!Arrays.equals(Tmp, Waited)) {
                throw new IOException("Unwaited answer");
            }

            return true;
        } catch (IOException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Adds the bytes from start to stop, both inclusive, with byte wraparound. Example: 0x80 +
     * 0xF0 = 0x170, which keeps 0x70. It returns 0 when Ar is null or either bound exceeds the
     * length.
     */
    private byte CreateChecksum(byte[] Ar, int start, int stop) {
        byte retval = (byte) 0;

        if (Ar == null) {
            return retval;
        }

        if (Ar.length < start) {
            return retval;
        }

        if (Ar.length < stop) {
            return retval;
        }

        for (int i = start; i <= stop; i++) {
            retval = CreateChecksum(retval, Ar[i]);
        }


        return retval;
    }

    private byte CreateChecksum(byte fromRetval, byte c) {
        return (byte) (fromRetval + c);
    }

    /**
     * Copies the AcceptSubmessage template, writes the counter at indexes 9 and 10, then stores
     * the checksum of indexes 3 through length-3 at length-2. For the 13-byte template that is
     * indexes 3 to 10 summed into index 11, with index 12 left as is.
     */
    private byte[] CreateSubMessage(byte[] RWorkArray, byte[] MsgC) {
        if (RWorkArray == null) {
            return null;
        }

        if (AcceptSubmessage.length != RWorkArray.length) {
            return null;
        }

        if (MsgC == null) {
            return null;
        }

        if (MsgC.length != 2) {
            return null;
        }

        byte[] FinalArray = new byte[AcceptSubmessage.length];

        System.arraycopy(RWorkArray, 0, FinalArray, 0, FinalArray.length);
        System.arraycopy(MsgC, 0, FinalArray, 9, MsgC.length);
        FinalArray[FinalArray.length - 2] = CreateChecksum(FinalArray, 3, FinalArray.length - 2 - 1);
        return FinalArray;
    }

    /**
     * Sends Command and reads replies while WaitingforAnswer reports the pending pattern. The
     * reply is accepted when the sum of all bytes except the last equals the last byte. Otherwise
     * the command is rewritten, up to 4 writes, and then code "100" is thrown. A null or short
     * read already makes WaitingforAnswer throw "FF".
     */
    private byte[] ReceiveDataFromBluetooth(byte[] Command,  byte id) throws  IOException
    {
        try {
            int number_of_attempts = 4;
            Boolean CheckSumOk = false;
            byte[] retval = null;

            // The card download request (id 0x36) gets 10 times the base wait: 200000 ms instead
            // of 20000 ms.
            Long stopExecute = 20000L;  // 20 seconds
            if (id == 0x36)
            {
                stopExecute = stopExecute*10;
            }

            do {
                bluetoothmodule.DataDownloadWrite(Command);
                do {
                    retval = ReceiveDataFromBluetooth(stopExecute);
                    myLog("ReceiveDataFromBluetooth answer = " + MAccessories.ByteArrayToHex(retval));


                } while (WaitingforAnswer(retval, id));


                if (retval == null) {
                    return null;
                }

                if (retval.length < 4) {
                    return null;
                }

                if (CreateChecksum(retval, 0, retval.length - 2) == retval[retval.length - 1]) {
                    CheckSumOk = true;
                }

                number_of_attempts--;

            } while (!CheckSumOk && number_of_attempts > 0);

            // A checksum still wrong after the last write raises the "100" code.
            if (!CheckSumOk) {
                myLog("timeout");
                throw new IOException("100");
            }

            if (CheckSumOk ) {
                myLog("checksum");
            }

            return retval;
        } catch (IOException io) {
                throw new IOException(io.getMessage());
        }
    }

    /**
     * Polls the shared answer queue in 100 ms steps, stopExecute/100 times. For example, 20000 ms
     * gives 200 polls, about 20 s. Values of 100 or less give a single poll. Interrupted sleeps
     * are ignored, so only the count ends the wait.
     */
    private byte[] ReceiveDataFromBluetooth(Long stopExecute) {
        byte[] retval = null;
        int Add = 100;

        Long repeat = Long.valueOf(1);
        if (stopExecute > Add) {
            repeat = stopExecute / Add;
        }

        myLog("repeat = " + repeat + " timeout = " + stopExecute);

        while (repeat > 0) {
            if (MStaticVariables.DataDownloadAnswers != null && MStaticVariables.DataDownloadAnswers.size() > 0) {
                // Queued entries have one leading byte, then a two-byte payload length at indexes
                // 1 and 2, then the payload from index 3. Example: a 10-byte entry declaring 7
                // returns bytes 3 to 9. An entry shorter than its header or declared length
                // returns null, and that entry is already removed from the queue.
                byte[] SizeArray = new byte[2];
                retval = (byte[]) MStaticVariables.DataDownloadAnswers.poll();
                if (retval.length < 3) {
                    return null;
                }
                System.arraycopy(retval, 1, SizeArray, 0, 2);
                int length = MAccessories.byteArrayToInt(SizeArray);
                if (retval.length < length + 3) {
                    return null;
                }
                byte[] RetArray = new byte[length];
                System.arraycopy(retval, 3, RetArray, 0, length);
                return RetArray;
            } else {
                try {
                    Thread.sleep(Add);
                } catch (InterruptedException interruptedException) {
                }
            }

            repeat--;
        }
        return null;
    }

    /**
     * Builds the fixed 4-byte frame with the command byte at index 1 and 0 at index 2.
     */
    private byte[] CreatePeterFrame(byte b) {
        byte[] data = new byte[0x4];
        data[0] = 0x5B;
        data[1] = b;
        data[2] = 0x0;
        data[3] = (byte) 0x5D;

        return data;
    }

    /**
     * Runs the card download off the caller's thread. The Isinterupted flag lets loops that
     * swallow InterruptedException still stop.
     */
    class TachographProcessThread extends Thread {
        Boolean Isinterupted = false;

        public TachographProcessThread() {
        }

        /**
         * Up to 4 attempts. Success sets repeat to 0, so the decrement ends the loop.
         * ReadDriverCard logs most failures itself and rethrows only the upload-refused code, so
         * this catch is where refusals get their back-off. The loop also stops as soon as
         * MManageBluetooth.TachographIsTooOld is set.
         */
        @Override
        public void run() {
            int repeat = 4;
            do {
                try {
                    ReadDriverCard(CardDownload);
                    myLog("ReadDriverCard ready");
                    repeat = 0;
                }
                catch (IOException interruptedException) {
                    if (Isinterupted) {
                        return;
                    }

                    String result = interruptedException.getLocalizedMessage();
                    myLog("TachographProcessThread iOException fault = " + result);


                    if (result.equals(MTachografCommunicationErrorCodes.UploadIsrefused.getHexCode()) ||
                            result.equals(MTachografCommunicationErrorCodes.RequestFault.getHexCode())) {
                        // The back-off grows as attempts are used: with repeat 4, 3, 2 and 1 the
                        // wait is 15, 30, 45 and 60 seconds. The K-line restart frame is sent
                        // before waiting.
                        long PostPone = 15000 * (5 - repeat);
                        myLog("start sleep = " + PostPone + " Repeat = " + repeat);
                        bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame(Start_K_Line));
                        if (PostPone > 0){
                            try {
                                Thread.sleep(PostPone);
                            } catch (InterruptedException interrup) {
                            }
                        }
                    }
                }
                repeat--;
            } while (repeat > 0 &&  !MManageBluetooth.TachographIsTooOld );

            // After the last attempt, whether it succeeded or failed, the K-line restart frame is
            // sent once more.
            if (bluetoothmodule != null) {
                bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame(Start_K_Line));
            }
        }

        @Override
        public void interrupt() {
            myLog("TachographProcessThread interrupt");
            Isinterupted = true;
            super.interrupt();
        }

        /**
         * Runs up to 4 stop-download-parse cycles with one MManageKLine, whose reducepointer calls
         * carry over between cycles. A successful read queues the parsed events and the .ddd
         * record, then broadcasts. The outer catch rethrows only the upload-refused code. Every
         * other failure is logged and followed by a K-line restart frame, so none of them reaches
         * run.
         */
        public void ReadDriverCard(byte[] CardDownload) throws IOException {
            myLogAlways("ReadDriverCard");

            MManageKLine ManageKLine = new MManageKLine(MSettings.BluetoothModuleSoftwareVersionNumber);
            try {
                // Blocks in 500 ms steps until MManageBluetooth reports that the direct write is
                // finished. An interrupt does not break this wait; the flag is checked right
                // after.
                while (!MManageBluetooth.FinishDirectWrite) {
                    myLog("wait for FinishDirectWrite");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException exp) {
                    }
                }

                if (Isinterupted) {
                    throw new IOException(MTachografCommunicationErrorCodes.Interrupted.getHexCode());
                }

                // Delete Old Events
                myLogAlways("Stop_Oldevents");

                bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame(Stop_Oldevents));

                if (Isinterupted) {
                    throw new IOException(MTachografCommunicationErrorCodes.Interrupted.getHexCode());
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException exp) {
                }

                // Cycle counter. A cycle that fails without a refusal is retried until this
                // reaches 0.
                int repeatStartStop = 4;
                Boolean CardIsRead = false;
                byte[] SecondAnswer = null;
                do {
                    try {
                        if (Isinterupted) {
                            throw new IOException(MTachografCommunicationErrorCodes.Interrupted.getHexCode());
                        }

                        long NumberOfReapeat = 0;
                        byte[] PreviousAnswer = null;

                        // stop the K-Line, at most 4 attempts
                        do {
                            // When the tachograph is flagged as too old, reducepointer is called
                            // four extra times before each Stop_K_Line request.
                            if (MManageBluetooth.TachographIsTooOld) {
                                ManageKLine.reducepointer();
                                ManageKLine.reducepointer();
                                ManageKLine.reducepointer();
                                ManageKLine.reducepointer();
                            }

                            bluetoothmodule.DataDownloadWrite(ManageKLine.Get_Stop_K_Line());

                            myLog("Stop_K_Line");

                            // Each Stop_K_Line answer gets up to 20 s. After the n-th miss the
                            // wait is n × 10 s, so 10, 20, 30 and then 40 s after the fourth miss,
                            // before the loop gives up.
                            PreviousAnswer = ReceiveDataFromBluetooth( (long) 20000);
                            myLogAlways("Get_Stop_K_Line answer = " + MAccessories.byteArrayToHex(PreviousAnswer));

                            NumberOfReapeat++;

                            if (PreviousAnswer == null) {
                                ManageKLine.reducepointer();
                                myLog("wait 10 sec");
                                try {
                                    if (Isinterupted) {
                                        throw new IOException(MTachografCommunicationErrorCodes.Interrupted.getHexCode());
                                    }
                                    Thread.sleep(NumberOfReapeat * 10000);
                                } catch (InterruptedException interruptedException) {
                                }
                            }
                        } while (NumberOfReapeat < 4 && PreviousAnswer == null);


                        // With no answer after 4 tries, the cycle fails with the cannot-connect
                        // code, and the catch below ends communication and counts the cycle.
                        if (PreviousAnswer == null) {
                            throw new IOException(MTachografCommunicationErrorCodes.Can_not_connect_to_the_tachograph.getHexCode());
                        }

                        // Reports step 0 before the first submessage arrives.
                        ReadDriverCardReport(new byte[]{0x00, 0x00});
                        byte[] TachoData = ReceiveDataFromBluetooth(CardDownload, (byte) 0x36);

                        // read the card submessage by submessage until a short one arrives
                        SecondAnswer = null;
                        // Appends each submessage's payload. A length byte below 0xFF marks the
                        // last one, and only after that check is the next one requested. The
                        // report gets the received counter, while the request carries the
                        // incremented one. For example, a received {0x00,0x05} is reported as 5
                        // and requested as {0x00,0x06}.
                        while (true) {
                            if (Isinterupted) {
                                throw new IOException(MTachografCommunicationErrorCodes.Interrupted.getHexCode());
                            }

                            int Len = GetLen(TachoData);
                            byte[] MsgC = GetMsgC(TachoData);

                            ReadDriverCardReport(MsgC);
                            MsgC = IncrementMsgC(MsgC);

                            myLogAlways("Len = " + Len + " MsgC = " + MAccessories.byteArrayToHex(MsgC));

                            SecondAnswer = ConcatAnswerToData(SecondAnswer, TachoData);
                            if (Len < 0xFF) {
                                break;
                            }
                            TachoData = ReceiveDataFromBluetooth(CreateSubMessage(AcceptSubmessage, MsgC), (byte) 0x83);
                        }

                        // Parsing failures are only logged. The null and CFileError checks then
                        // turn them into the Fault_CFile code, which the cycle's catch handles
                        // like any other failure.
                        try {
                            createDriverEventList = new CreateDriverEventList_smart(SecondAnswer, MSettings.LastJsontachographTime);
                        } catch (Exception ex) {
                            MAccessories.myLogError(group, "createDriverEventList Exception = " + ex.getLocalizedMessage());
                        }

                        if (createDriverEventList == null) {
                            throw new IOException(MTachografCommunicationErrorCodes.Fault_CFile.getHexCode());
                        }

                        if (createDriverEventList.CFileError) {
                            throw new IOException(MTachografCommunicationErrorCodes.Fault_CFile.getHexCode());
                        }

                        // Marked before ending communication, so a failed StopCommunication
                        // exchange is only logged and does not undo the read.
                        CardIsRead = true;

                        try {
                            ManageKLine.reducepointer();
                            byte[] WaitingforKLineResult = ReceiveDataFromBluetooth(StopCommunication, (byte) 0xC2);
                            Compare(StopCommunicationAnswer, WaitingforKLineResult);
                        } catch (IOException ex) {
                            MAccessories.myLogError(group, "2. TachographProcessThread Exception = " + ex.getLocalizedMessage());
                        }
                    } catch (IOException ex) {
                        Boolean Refused = false;
                        if (Isinterupted) {
                            throw new IOException(MTachografCommunicationErrorCodes.Interrupted.getHexCode());
                        }

                        try {
                            ManageKLine.reducepointer();
                            String message = ex.getMessage();
                            if (message.equals(MTachografCommunicationErrorCodes.UploadIsrefused.getHexCode()) ||
                                    message.equals(MTachografCommunicationErrorCodes.RequestFault.getHexCode())) {
                                Refused = true;
                            }
                            MAccessories.myLogError(group, "ioexception = " + MTachografCommunicationErrorCodes.GetValue(ex.getMessage()));

                            byte[] WaitingforKLineResult = ReceiveDataFromBluetooth(StopCommunication, (byte) 0xC2);
                            Compare(StopCommunicationAnswer, WaitingforKLineResult);

                            if (Refused) {
                                throw new IOException(MTachografCommunicationErrorCodes.UploadIsrefused.getHexCode());
                            }
                        } catch (IOException exp) {
                            if (Isinterupted) {
                                throw new IOException(MTachografCommunicationErrorCodes.Interrupted.getHexCode());
                            }

                            MAccessories.myLogError(group, "3. TachographProcessThread Exception = " + MTachografCommunicationErrorCodes.GetValue(exp.getLocalizedMessage()) );
                            if (Refused) {
                                throw new IOException(MTachografCommunicationErrorCodes.UploadIsrefused.getHexCode());
                            }
                        }
                    }
                    repeatStartStop--;

                    if (Isinterupted) {
                        throw new IOException(MTachografCommunicationErrorCodes.Interrupted.getHexCode());
                    }

                    // Starts another cycle only while the card is unread and cycles remain.
                    // Otherwise it restarts the K-line and waits 6 s before leaving the loop.
                    if (!CardIsRead && repeatStartStop>0) {
                        continue;
                    }

                    bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame(Start_K_Line));
                    try {
                        if (Isinterupted) {
                            throw new IOException(MTachografCommunicationErrorCodes.Interrupted.getHexCode());
                        }
                        Thread.sleep(6000);
                    } catch (InterruptedException interruptedException) {
                    }

                    break;
                }
                while (true);

                try {
                    bluetoothmodule.WriteWithoutAnswer(MManageBluetooth.OldEvents);
                    // Reached with no card read after every cycle failed (a list a failed cycle
                    // parsed is not saved); finishing is still broadcast so listeners are not
                    // left waiting.
                    if (createDriverEventList == null || !CardIsRead)
                    {
                        GetFrontTrepsFromTachographFinished();
                        return;
                    }

                    // The default is replaced by the driver's first name. It only stays "Y" if
                    // reading that field throws.
                    String Y = "Y";
                    String CardId = MSettings.DriverId;

                    if (createDriverEventList == null) {
                        myLog("data createDriverEventList==null");
                    } else {
                        String surName = createDriverEventList.DriverSureName;
                        MSettings.DriverLastName = surName;
                        MAccessories.toast(MSettings.context,surName);

                        try {
                            Y = createDriverEventList.DriverFirstName;
                        } catch(Exception ex)
                        {
                            MAccessories.myLogError(group,"DriverFirsName Exception = " + ex.getLocalizedMessage());

                        }

                        String FirstName = createDriverEventList.DriverFirstName;
                        MSettings.DriverFirstName = FirstName;
                        MSettings.DriverBirthday = createDriverEventList.DriverBirthday;
                        MSettings.DriverCardValidityStop = createDriverEventList.DriverCardValidityStop;
                        String driverId = createDriverEventList.DriverId;
                        Calendar FirstEventTime = createDriverEventList.FirstEventTime;
                        Calendar LastEventTime = createDriverEventList.LastEventTime;
                        MSettings.Lasteventtime = LastEventTime;
                        String NumberPlate = createDriverEventList.NumberPlate;

                        // save the downloaded items
                        if (MGlobalDriverData.MdynamicEventsQueue == null) {
                            MGlobalDriverData.MdynamicEventsQueue = new ConcurrentLinkedQueue<>();
                        }

                        // The list is added before the broadcast, so the queue already holds it
                        // when the intent is sent.
                        MGlobalDriverData.MdynamicEventsQueue.add(createDriverEventList);
                        Intent intent = new Intent("SAVE_Mdynamic_events");
                        MSettings.context.sendBroadcast(intent);

                        // The name has the form C_<time>_<first name>_<surname>_<driver id>. Dots
                        // and colons are removed from the formatted tachotime and spaces become
                        // underscores, so "A.B C:D" becomes "AB_CD".
                        String filename = ""
                                .concat("C_")
                                .concat(MAccessories.DatetoyyyyMMddHHmm(MSettings.tachotime).replace(".", "").replace(":", "").replace(" ", "_"))
                                .concat("_")
                                .concat(Y)
                                .concat("_")
                                .concat(surName)
                                .concat("_")
                                .concat(driverId);


                        // Takes the raw card bytes, their length and a gzip copy. The name is
                        // passed without its extension, which is given separately.
                        DDDDatabaseFileStr mddd = new DDDDatabaseFileStr(createDriverEventList.DriverId,
                                createDriverEventList.VuGeneration,
                                FirstName,
                                surName,
                                NumberPlate,
                                filename,
                                ".ddd",
                                SecondAnswer.length,
                                MSettings.tachotime,
                                FirstEventTime,
                                LastEventTime,
                                UploadDdd,
                                SecondAnswer,
                                CCompressData.gzip(SecondAnswer));

                        // ".ddd" is appended only after the record is built. Only the log-free
                        // local copy changes, not the name stored in mddd.
                        filename = filename.concat(".ddd");
                        lock_DrivercardReading = true;
                        myLog("lock_DrivercardReading = " + lock_DrivercardReading.toString());
                        mddd.UploadDdd = UploadDdd;
                        // dddQueue is not created here, so it must already exist before a card is
                        // read.
                        MGlobalDriverData.dddQueue.add(mddd);
                        intent = new Intent("save_ddd_file");
                        MSettings.context.sendBroadcast(intent);
                        myLog("intent = new Intent(MGlobalMessages.SAVE_DDD_FILE);");
                        ReadDriverCardReady(driverId,
                                MSettings.DriverFirstName,
                                MSettings.DriverLastName,
                                MSettings.DriverBirthday,
                                MSettings.DriverCardValidityStop);
                    }
                } catch (Exception e) {
                    throw e;
                }

                // Old events are resumed again and the finished broadcast is sent, matching the
                // early return for an unread card.
                if (bluetoothmodule != null) {
                    bluetoothmodule.WriteWithoutAnswer(MManageBluetooth.OldEvents);
                }

                MAccessories.toast(context.getString(R.string.MFinish_driver_card_reading));

                GetFrontTrepsFromTachographFinished();
            } catch (Exception e) {

               // The null check keeps a message-less exception from reaching equals. Only the
               // refusal code goes back to run; any other error is logged and followed by a K-line
               // restart.
               if (!(e.getMessage() == null) && e.getLocalizedMessage().equals(MTachografCommunicationErrorCodes.UploadIsrefused.getHexCode())) {
                    throw new IOException(MTachografCommunicationErrorCodes.UploadIsrefused.getHexCode());
               }

               MAccessories.myLogError(group, "exception = " + MTachografCommunicationErrorCodes.GetValue(e.getMessage()));

               try {
                   bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame(Start_K_Line));
               } catch (Exception eex) {
                   MAccessories.myLogError(group, "eexception = " + MTachografCommunicationErrorCodes.GetValue(eex.getMessage()));
               }
           }
       }
    }

    /**
     * Broadcast through the instance context given to the constructor, unlike the save intents
     * that use MSettings.context.
     */
    private void GetFrontTrepsFromTachographFinished() {
        myLog("GetFrontTrepsFromTachographFinished");
        Intent intent = new Intent("GetFrontTrepsFromTachographFinished");
        context.sendBroadcast(intent);
    }

    /**
     * The step number is the two-byte counter converted by MAccessories. A toast appears on every
     * multiple of 5, including 0. For example, step 10 shows "10/105", and every step is broadcast
     * with the "NoStep" extra.
     */
    private void ReadDriverCardReport(byte[] MsgC) {
        myLoge("ReadDriverCardReport = " + MAccessories.byteArrayToInt(MsgC));

        Intent intent = new Intent();
        intent.setAction("read_drivercard_report");

        int NoStep = MAccessories.byteArrayToInt(MsgC);

        if ( NoStep%5 == 0)
        {
            MAccessories.toast(MSettings.context, context.getString(R.string.Mdriver_card_reading) +" = "+ String.valueOf(NoStep + "/105"));
        }

        intent.putExtra("NoStep", NoStep);
        context.sendBroadcast(intent);
    }

    /**
     * Sends the driver data with both dates formatted for the database. It then sends a second,
     * extra-free intent asking for the names to be saved.
     */
    private void ReadDriverCardReady(String DriverId, String FirstName, String Lastname, Calendar Birthday, Calendar DriverCardValidityStop) {
        Intent intent = new Intent();
        intent.setAction("read_drivercard_readyt");
        intent.putExtra("DriverId", DriverId);
        intent.putExtra("DriverFirstName", FirstName);
        intent.putExtra("DriverLastName", Lastname);
        intent.putExtra("Birthday", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(Birthday));
        intent.putExtra("DriverCardValidityStop", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(DriverCardValidityStop));
        context.sendBroadcast(intent);

        intent = new Intent();
        intent.setAction("SaveDriversName");
        context.sendBroadcast(intent);
    }

    /**
     * Returns true only for the pending pattern, which tells the caller to read again. The
     * positive stop reply and any unknown reply return false, and each listed error pattern throws
     * its code. Null or replies shorter than 5 bytes throw "FF".
     */
    private Boolean WaitingforAnswer(byte[] retval, byte id) throws IOException {
        try {
            if (retval == null ) {
                throw new IOException("FF");
            }

            if (retval.length < PositiveResponseStopCommunication.length)
            {
                throw new IOException("FF");
            }

            myLog("WaitingForAnswer answer = "+MAccessories.byteArrayToHex(retval));
            // Drops the last byte, the checksum position, before matching. Example: an 8-byte
            // reply whose first 7 bytes equal the pending pattern with id at index 5 returns true.
            byte[] shortretval = new byte[retval.length-1];

            System.arraycopy(retval,0,shortretval,0,shortretval.length);

            // Rewrites index 5 of the shared static patterns with this request's id, so the
            // patterns match only replies to the current service.
            Rejection[5] = id;
            ServicesIsNotSupperted[5] = id;
            FunctionIsNotSupperted[5] = id;
            MessageLengthIsWrong[5] = id;
            RequestFault[5] = id;
            OutOfRange[5] = id;
            UploadIsrefused[5] = id;
            WaitingForAnswer[5] = id;
            ThereIsNotData[5] = id;

            // True means the caller must read again: only the pending pattern is treated as
            // not yet final; the positive stop reply ends the wait.
            if (Arrays.equals(shortretval, PositiveResponseStopCommunication)) {
                myLog("WaitingForAnswer PositiveResponseStopCommunication");
                return false;
            }

            if (Arrays.equals(shortretval, WaitingForAnswer)) {
                myLog("WaitingForAnswer WaitingForAnswer");
                return true;
            }

            if (Arrays.equals(shortretval, Rejection)) {
                throw new IOException("10");
            }

            if (Arrays.equals(shortretval, ServicesIsNotSupperted)) {
                throw new IOException("11");
            }

            if (Arrays.equals(shortretval, FunctionIsNotSupperted)) {
                throw new IOException("12");
            }

            if (Arrays.equals(shortretval, MessageLengthIsWrong)) {
                throw new IOException("13");
            }

            if (Arrays.equals(shortretval, RequestFault)) {
                throw new IOException("22");
            }

            if (Arrays.equals(shortretval, OutOfRange)) {
                throw new IOException("31");
            }

            if (Arrays.equals(shortretval, UploadIsrefused)) {
                throw new IOException("50");
            }

            if (Arrays.equals(shortretval, ThereIsNotData)) {
                throw new IOException("FA");
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        return false;
    }

    /**
     * Writes the bytes under the RenviRel folder of external storage. Write failures are only
     * logged, and null text writes nothing.
     */
    public void writeFile(byte[] text, String fName)  throws IOException   {
        if ( text== null)
        {
            return;
        }
        String path = Environment.getExternalStorageDirectory().toString() + "/RenviRel/";
        FileOutputStream os;

        try {
            myLog("file name = " + path.concat(fName));

            os = new FileOutputStream(path.concat(fName));
            try {
                os.write(text);
            } finally {
                os.close();
            }
            myLog("writeFile was succeed");
        }
        catch (IOException e) {
            myLog("writeFile was unsucceed exception = " + e.getMessage());
        }
    }

    /**
     * Both myLoge overloads log at error level under the group tag, and only when debug is on.
     */
    private void myLoge(String s) {
        if (!debug) {
            return;
        }
        myLoge(group, s);
    }

    private void myLoge(String group, String s) {

        if (!debug) {
            return;
        }

        Log.e(group, s);
    }

    /**
     * Logs the list's vehicle, plate and driver fields, then one line per dynamic event. When the
     * list is null it logs a fixed marker instead.
     */
    private void myLog(String s, MCreateDriverEventList createDriverEventList) {
        if (!debug) {
            return;
        }

        myLoge(s);

        if (createDriverEventList == null) {
            myLoge(s + " = üres");
        } else {
            String str = s.concat(" VehicleIdentificationNumber = ")
                    .concat(createDriverEventList.VehicleIdentificationNumber)
                    .concat(" NumberPlate= ")
                    .concat(createDriverEventList.NumberPlate)
                    .concat(" DriverId= ")
                    .concat(createDriverEventList.DriverId);

            MAccessories.myLog("Result = ", str);

            myLoge("Result = " + str);

            if (createDriverEventList.DynamicEvents != null) {
                for (int i = 0; i < createDriverEventList.DynamicEvents.size(); i++) {
                    MDriverEvent me = (MDriverEvent) createDriverEventList.DynamicEvents.get(i);

                    str = s.concat(" index = ")
                            .concat(Integer.toString(i))
                            .concat(" time =")
                            .concat(MAccessories.DatetoyyyyMMddHHmmss(me.time))
                            .concat(" card_statement = ")
                            .concat(me.card_statement.name())
                            .concat(" type = ")
                            .concat(me.type.name())
                            .concat(" staff = ")
                            .concat(me.staff.name())
                            .concat(" slot_number = ")
                            .concat(String.valueOf(me.slot_number));

                    myLoge("Result = " + str);
                }
            }
        }
    }

    /**
     * Sends debug messages both to the system log and to MAccessories' own log.
     */
    private void myLog(String s) {
        if (!debug) {
            return;
        }

        myLoge(s);
        MAccessories.myLog(group, s);
    }

    private void myLog(String group, String s) {
        if (!debug) {
            return;
        }

        myLoge(group, s);
        MAccessories.myLog(group, s);
    }

    /**
     * Ignores the debug flag, so these key steps are always logged.
     */
    private void myLogAlways(String s) {
        Log.e(group, s);
        MAccessories.myLog(group, s);
    }
}
