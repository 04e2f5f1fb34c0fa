package BravoNo.LBluetoothCommunication;

import CalleTec.LGlobalData;
import android.content.Context;
import android.os.CountDownTimer;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LArrayFunctions;
import eu.renvirel.stygy.aetrcontrolibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.OdometerStr;
import eu.renvirel.stygy.commonlibrary.Ctools.CardStatements;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Reads frames from the front Bluetooth device and publishes tachograph, card, driver and firmware
 * state through static fields and handler messages.
 */
public class LManageFrontBluetooth {
    public static LBluetoothmodule bluetoothmodule;
    /**
     * Set to true when the read thread starts and back to false only when BluetoothCanWork is
     * cleared.
     */
    public static Boolean BluetoothIsWorking;

    /**
     * Compared with the complete 0x98 payload to recognise a Stoneridge tachograph.
     */
    private static final byte[] StoneridgeTachograph;

    public static byte VehicleManufacturerECUSoftwareNumberVersion;


    /**
     * Set from the 0x98 version byte: true below 0x14, and also for bytes 0x80..0xFF because they
     * are signed.
     */
    public static Boolean TachographIsTooOld;

    /**
     * Set to true by 0xAA and 0x1B frames.
     */
    public static Boolean FinishDirectWrite;
    /// <summary>
    /// Indicator, if it is Stoneridge tachograph
    /// </summary>
    public static Boolean IsStoneridegTachograph;

    public static CardStatements cardStatements;

    /**
     * Counts down with each 0x51 frame and is reset to 5 at the start of each connection.
     */
    static int norepeat51;
    static boolean wassendmessagefirmwarehasfault;

    private static LManageKLine manageKLine;


    static Context context;
    Boolean oldversionfirmwareversion;

    /**
     * Checked at the top of every loop pass, so clearing it stops reading within about one poll
     * interval.
     */
    public static boolean BluetoothCanWork;

    Boolean Isminmanager;
    CountDownTimer countDownTimer;
    String group;

    private static final byte[] TachographTime;

    /**
     * Request written to the front device after a 0x1B frame when Isminmanager is set.
     */
    public static final byte[] Odometer;

    /**
     * Sent with an expected answer when a 0x51 frame does not carry 0xFF.
     */
    public static final byte[] SwitchOffBootloadermode;

    /**
     * Drains LStaticVariables.myBluetoothReadByteQueue, in which each element is one frame from
     * the front device. Frames are dispatched on byte 0 and their results are passed on as handler
     * messages.
     */
    class ReadBluetoothData extends Thread {

        /**
         * These fields live per thread instance, so each connection starts with empty ids, no
         * plate and no partial 0x88 block.
         */
        Boolean IsInterupted = false;

        String NumberPlate = null;
        String DriverIdInSlot0 = null;
        String DriverIdInSlot1 = null;

        /**
         * Holds the payload collected so far from consecutive 0x88 frames until a short frame
         * completes it.
         */
        byte[] downloadeddata = null;
        @Override
        public void run() {
            super.run();
            try {
                BluetoothIsWorking = true;

                LAccessories.toast(context, context.getString(R.string.LBluetooth_is_connected));

                myLog("start ReadBluetoothData");
                if (bluetoothmodule != null) {
                    // One permit is released only when a thread is actually queued on the
                    // semaphore, so permits do not pile up when nobody waits.
                    if (bluetoothmodule.DonwloadTachographIndirectlySemaphore.getQueueLength() > 0)
                        bluetoothmodule.DonwloadTachographIndirectlySemaphore.release();
                }
                // Scanning stops first, and then listeners learn that the connection is working.
                sendingmessagetoownhandler(CGlobalHandlerTypes.StopBluetoothScan);

                sendingmessagetohandler(CGlobalHandlerTypes.BluetoothIsworking);

                NumberPlate=null;

                InitialiseDirectWrite();

                cardStatements = CardStatements.noinserted;
                // The bootloader retry counter and the one-shot fault flag are reset for each
                // connection.
                norepeat51 = 5;
                wassendmessagefirmwarehasfault = false;
                MDynamicEventStr Actual_dynamicevent = null;
                Calendar Actual_tachographtimevalue = null;
                // number plate as the tachograph sent it, used in the odometer event
                String NameText = null;

                while (true) {

                    // Clearing BluetoothCanWork is the normal way to end the loop. It is the only
                    // exit that resets BluetoothIsWorking and reports the stop.
                    if (!BluetoothCanWork) {
                        BluetoothIsWorking = false;
                        sendingmessagetohandler(CGlobalHandlerTypes.BluetoothIsNotWorking);
                        System.gc();
                        myLog("readBluetoothData finsh x.");
                        return;
                    }
                    // This exit leaves BluetoothIsWorking true and sends no message.
                    if (isInterrupted() || bluetoothmodule == null) {
                        myLog("isInterrupted() || bluetoothmodule == null 1");
                        return;
                    }
                    if (LStaticVariables.myBluetoothReadByteQueue != null&&LStaticVariables.myBluetoothReadByteQueue.size() > 0) {
                        if (isInterrupted() || bluetoothmodule == null) {
                            myLog("isInterrupted() || bluetoothmodule == null 2");
                            return;
                        }

                        myLog("myBluetoothReadByteQueue size = " + LStaticVariables.myBluetoothReadByteQueue.size()+" this.BluetoothCanWork = "+BluetoothCanWork);
                        ConcurrentLinkedQueue myBluetoothReadByteQueue = LStaticVariables.myBluetoothReadByteQueue;
                        if (myBluetoothReadByteQueue != null) {
                            try {

                                // IsInterupted is this thread's own flag and is separate from
                                // Thread.isInterrupted().
                                if (IsInterupted) {
                                    myLog("isInterrupted() 1");
                                    return;
                                }
                                while (LStaticVariables.myBluetoothReadByteQueue.size() > 0) {

                                    if (IsInterupted) {
                                        myLog("isInterrupted() || bluetoothmodule == null 2.");
                                        return;
                                    }
                                    // Called for every frame, before the frame is taken from the
                                    // queue.
                                    FrontEquipmentHasbeenconnected();

                                    // Between the size check and poll another consumer may empty
                                    // the queue, so a null frame is skipped.
                                    byte[] readperformerimpuls = (byte[]) LStaticVariables.myBluetoothReadByteQueue.poll();
                                    byte message = 0;
                                    byte[] data = null;

                                    if (readperformerimpuls != null) {
                                        // The first two bytes of every frame are a header: byte 0
                                        // is the message id, and byte 1 is not used by the switch.
                                        // A frame shorter than two bytes throws here, and the
                                        // catch at the end of the drain loop logs it.
                                        data = new byte[readperformerimpuls.length - 2];
                                        myLog("message = "+LAccessories.byteArrayToHex(readperformerimpuls));

                                        System.arraycopy(readperformerimpuls, 2, data, 0, readperformerimpuls.length - 2);
                                        boolean repeat=false;
                                        myLog("data = "+LAccessories.byteArrayToHex(data));
                                        if (IsInterupted) {
                                            myLog("isInterrupted() || bluetoothmodule == null 3.");
                                            return;
                                        }

                                        // A frame of exactly two bytes yields an empty payload and
                                        // is never dispatched. Inside the switch, data therefore
                                        // always has at least one byte.
                                        if (readperformerimpuls.length >= 3) {
                                            message= readperformerimpuls[0];
                                            switch ( message ) {
                                                // These ids are known and deliberately ignored, so
                                                // they do not reach the unknown-message log.
                                                case 0x03:
                                                case 0x04:
                                                case 0x30:
                                                case 0x33:
                                                    break;
                                                case 0x12:
                                                case 0x46:
                                                    myLog("0x46");
                                                    String activty=null;
                                                    if(Actual_dynamicevent!=null)
                                                    {
                                                        activty=Actual_dynamicevent.driver_activity.name();
                                                    }
                                                    // This uses the time and driver activity from the
                                                    // last 0x6E or 0x1B frame. Before such a frame
                                                    // arrives, the time is null and the activity is
                                                    // null.
                                                    sendingmessagetohandler(CGlobalHandlerTypes.Odometer,new OdometerStr(Actual_tachographtimevalue,getKm(data),NameText,activty));
                                                    break;

                                                case 0x0A:
                                                    myLog("DriverCardDr2 data =" + LAccessories.byteArrayToHex(data));

                                                    break;
                                                case 0x07:
                                                    myLog("DriverCardDr1 data =" + LAccessories.byteArrayToHex(data));
                                                    break;
                                                case (byte) 0x98:
                                                    // The whole payload must match the constant byte for
                                                    // byte. This check runs before the length check
                                                    // below, so it applies to payloads of any length.
                                                    IsStoneridegTachograph = Arrays.equals(data, StoneridgeTachograph);
                                                    if (IsStoneridegTachograph) {
                                                        myLog("Stoneridge tachograph");
                                                        LAccessories.toast("Stoneridge tachograph");
                                                    }
                                                    myLog("version VehicleManufacturerECUSoftwareNumber =" + LAccessories.byteArrayToHex(data));
                                                    // Only data[1] is read, yet payloads of two bytes or
                                                    // fewer leave the version, CanAddressSlots and
                                                    // TachographIsTooOld unchanged.
                                                    if (data.length > 2) {
                                                        VehicleManufacturerECUSoftwareNumberVersion = data[1];
                                                        // Byte.compareTo works on signed bytes, so only
                                                        // 0x14..0x7F count as new enough. For example
                                                        // data[1] = 0x20 (32) gives true, while data[1] =
                                                        // (byte) 0x90 (-112) gives false, as does 0x13.
                                                        LGlobalData.CanAddressSlots = Byte.valueOf((byte) 0x14).compareTo(VehicleManufacturerECUSoftwareNumberVersion) <= 0;


                                                        myLog("CanAddressSlots = " + LGlobalData.CanAddressSlots.toString());

                                                        myLog("VehicleManufacturerECUSoftwareNumberVersion = " + LAccessories.byteArrayToHex(VehicleManufacturerECUSoftwareNumberVersion));
                                                        if (Byte.valueOf((byte) 0x14).compareTo(VehicleManufacturerECUSoftwareNumberVersion) <= 0) {
                                                            myLog("right version");
                                                            TachographIsTooOld = false;
                                                            LAccessories.toast(context.getString(R.string.LThe_tachograph_is_right));
                                                        } else {
                                                            TachographIsTooOld = true;
                                                            myLog("old version");
                                                            LAccessories.toast(context.getString(R.string.LThe_tachograph_is_too_old));
                                                        }

                                                        // The same signed comparison: only versions
                                                        // 0x40..0x7F mark a G2 tachograph, and 0x80..0xFF
                                                        // fall into the G1 branch. The else branch leaves
                                                        // actual_VuGeneration as it was and never sets it
                                                        // back to 1.
                                                        if (Byte.valueOf((byte) 0x40).compareTo(VehicleManufacturerECUSoftwareNumberVersion) <= 0) {
                                                            CGlobalDatas.actual_VuGeneration = 2;
                                                            myLog("Tachoghraph type G2");
                                                        } else
                                                            myLog("Tachoghraph type probably G1");

                                                    }
                                                    break;

                                                case (byte) 0x99:
                                                    myLog("version VehicleManufacturerECUSoftwareVersionNumber =" + LAccessories.byteArrayToHex(data));
                                                    break;

                                                case 0x16:
                                                    myLog("Driver1ID data =" + LAccessories.byteArrayToHex(data));
                                                    // The id is kept both in this thread and in
                                                    // LGlobalData. The third argument is the slot index.
                                                    DriverIdInSlot0 = LGlobalData.DriverIdInSlot0 = GetDriverId(data);
                                                    sendingmessagetohandler(CGlobalHandlerTypes.DriverId, DriverIdInSlot0, 0);
                                                    myLog("DriverIdInSlot1 = " + DriverIdInSlot1 + " DriverIdInSlot0 = " + DriverIdInSlot0);
                                                    break;

                                                case 0x17:
                                                    myLog("Driver2ID data =" + LAccessories.byteArrayToHex(data));
                                                    DriverIdInSlot1 = LGlobalData.DriverIdInSlot1 = GetDriverId(data);
                                                    sendingmessagetohandler(CGlobalHandlerTypes.DriverId, LGlobalData.DriverIdInSlot1, 1);
                                                    myLog("DriverIdInSlot1 = " + DriverIdInSlot1 + " DriverIdInSlot0 = " + DriverIdInSlot0);
                                                    break;
                                                case (byte) 0x0B:
                                                    myLog("0x0B "+CAccessories.DatetoyyyyMMddHHmmss(SetCalendar(data)));
                                                    // SetCalendar is evaluated a second time here, so
                                                    // the log and the message each get their own
                                                    // Calendar.
                                                    sendingmessagetohandler(CGlobalHandlerTypes.TachographTime, SetCalendar(data));
                                                    break;

                                                case (byte) 0x85:
                                                    try {
                                                        myLog("indicatordata = "+LAccessories.byteArrayToHex(data)+" data.length = "+data.length);

                                                        // The payload length selects the format. One byte is
                                                        // a status code, 3 bytes hold a trep value and
                                                        // counter, and 7 bytes hold a day, trep and counter.
                                                        // Any other length is ignored.
                                                        if (data.length == 1) {
                                                            switch (data[0]) {
                                                                case (byte) 0xCA:
                                                                    sendingmessagetohandler(CGlobalHandlerTypes.SendIndicator, 1, 1);
                                                                    break;

                                                                case (byte) 0xCB:
                                                                    // The memory read runs on its own thread so the loop
                                                                    // keeps polling. The null check guards against a
                                                                    // module dropped in the meantime.
                                                                    new Thread(new Runnable() {
                                                                        @Override
                                                                        public void run() {

                                                                            if (bluetoothmodule == null) return;
                                                                            bluetoothmodule.ReadMemoryWithacknowledge();

                                                                        }
                                                                    }).start();
                                                                    break;

                                                                case (byte) 0xCF:
                                                                case (byte) 0xCD:
                                                                    new Thread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (bluetoothmodule == null) return;
                                                                            myLog("0xCF or 0xCD bluetoothmodule.ReadMemoryWithacknowledge()");
                                                                            bluetoothmodule.ReadMemoryWithacknowledge();
                                                                        }
                                                                    }).start();
                                                                    break;

                                                                case (byte) 0xCE:
                                                                    sendingmessagetohandler(CGlobalHandlerTypes.LastTaskWasUnsuccessful);

                                                                    break;
                                                            }
                                                        } else if (data.length == 3) {

                                                            // The first byte is the unsigned trep value, and the
                                                            // following bytes form the counter.
                                                            int trep = LArrayFunctions.byteToUnsignedInt(data[0]);
                                                            byte[] counter_array = LArrayFunctions.copy(data, 1);
                                                            int counter = LArrayFunctions.byteArrayToInt(counter_array);

                                                            sendingmessagetohandler(CGlobalHandlerTypes.SendIndicator, trep, counter);

                                                        } else if (data.length == 7) {
                                                            // In the 7-byte form the leading bytes hold a Unix
                                                            // timestamp for the day, the fifth byte is trep and
                                                            // the last bytes are the counter.
                                                            int trep = LArrayFunctions.byteToUnsignedInt(data[4]);
                                                            byte[] counter_array = LArrayFunctions.copy(data, 5, 6);
                                                            int counter = LArrayFunctions.byteArrayToInt(counter_array);

                                                            byte[] day_array = LArrayFunctions.copy(data, 0, 3);
                                                            int day_int = LArrayFunctions.byteArrayToInt(day_array);
                                                            Calendar day = CAccessories.UnixTimestampToCalendar(day_int);

                                                            myLogAlways("0x85:  = "+CAccessories.byteArrayToHex(data)+" trep = " + trep + " counter = " + counter + " day = " + CAccessories.DatetoyyyyMMdd_short(day, Locale.getDefault()));

                                                            sendingmessagetohandler(CGlobalHandlerTypes.SendIndicator, trep, counter, day);
                                                        }
                                                    } catch (Exception exception) {
                                                        myLogAlways("(byte)0x85 exception = "+exception.getMessage());

                                                    }

                                                    break;
                                                case (byte) 0x88:
                                                    // Payloads of 9 bytes or fewer carry nothing to
                                                    // collect and are dropped without touching the
                                                    // buffer.
                                                    if (data.length > 9) {
                                                        try {
                                                            myLog(group.concat("0x88"), "0x88" + CAccessories.byteArrayToHex(data));
                                                            // the payload of consecutive 0x88 frames is collected, a shorter frame closes the block
                                                            if (downloadeddata == null) {
                                                                // The first 9 payload bytes and the last one are
                                                                // left out of each block. A 261-byte payload adds
                                                                // 251 bytes, and a 100-byte one adds 90.
                                                                downloadeddata = new byte[data.length - 10];
                                                                System.arraycopy(data, 9, downloadeddata, 0, downloadeddata.length);
                                                            } else {
                                                                byte[] joined = new byte[downloadeddata.length + data.length - 10];
                                                                System.arraycopy(downloadeddata, 0, joined, 0, downloadeddata.length);
                                                                System.arraycopy(data, 9, joined, downloadeddata.length, data.length - 10);
                                                                downloadeddata = joined;
                                                            }
                                                            // A payload of 261 bytes or more means more 0x88
                                                            // frames follow. A shorter one delivers the joined
                                                            // buffer and resets it, so 261 + 100 bytes arrive as
                                                            // one 341-byte result. If an exception hits between
                                                            // these steps, the partial buffer is kept and the
                                                            // next frame is appended to it.
                                                            if (data.length < 261) {
                                                                myLog(group.concat("0x88"), "ready downloadeddata.length = " + downloadeddata.length + " downloadeddata =" + CAccessories.byteArrayToHex(downloadeddata, 50));
                                                                sendingmessagetohandler(CGlobalHandlerTypes.Ready88xdddData, downloadeddata);
                                                                downloadeddata = null;
                                                            }
                                                        } catch (Exception exception) {
                                                            myLog(group.concat("0x88"), " 0x88 exception = " + exception.getLocalizedMessage());
                                                        }
                                                    }
                                                    break;
                                                case (byte) 0x56:
                                                    sendingmessagetohandler(CGlobalHandlerTypes.ForceRefreshFirmware);
                                                    break;
                                                case (byte) 0xDA:
                                                    try {
                                                        myLog("HP answere = " + LAccessories.byteArrayToHex(readperformerimpuls, 1) + ".  " + LAccessories.byteArrayToHex(data));

                                                        PeterAnswer[] answer = PeterAnswer.getvaules(readperformerimpuls);
                                                        if (answer == null) {
                                                            myLog("HP answer == null");
                                                        } else {
                                                            for (int p = 0; p < answer.length; p++) {
                                                                myLog("HP answer = " + answer[p].name());
                                                            }
                                                        }
                                                    } catch (Exception exception) {

                                                    }
                                                    break;
                                                case (byte) 0xAA:
                                                    // Any 0xAA frame ends direct write, whatever its
                                                    // payload. A one-byte payload is analysed separately
                                                    // from longer ones.
                                                    FinishDirectWrite = true;
                                                    myLog("0xAA FinishDirectWrite = " + FinishDirectWrite.toString());

                                                    myLog("Hpfaults","FrontDeviceStatement 0xAA =" + LAccessories.byteArrayToHex(data));
                                                    myLog("FrontDeviceStatement 0xAA =" + LAccessories.byteArrayToHex(data));
                                                    if (data.length == 1) {
                                                        Analyse_AA_1(data);
                                                    } else {
                                                        Analyse_AA(data);
                                                    }
                                                    break;
                                                case (byte) 0xBB:
                                                    // A version answer has arrived, so the pending timer
                                                    // is stopped before it can fire.
                                                    if (countDownTimer != null) {
                                                        countDownTimer.cancel();
                                                        myLog(" countDownTimer.cancel();");
                                                        countDownTimer = null;
                                                    }
                                                    myLog("Version Number data = " + LAccessories.byteArrayToHex(data));
                                                    CGlobalDatas.BluetoothModuleSoftwareVersionNumber = LGlobalData.BluetoothModuleSoftwareVersionNumber = GetVersionNumber(data);
                                                    if (CGlobalDatas.BluetoothModuleSoftwareVersionNumber != null) {
                                                        oldversionfirmwareversion = CGlobalDatas.BluetoothModuleSoftwareVersionNumber.compareTo("20.04.01.01") < 0;
                                                        if (bluetoothmodule != null) {
                                                            bluetoothmodule.setversionfirmwareversion(oldversionfirmwareversion);
                                                        }
                                                        myLog("CGlobalDatas.BluetoothModuleSoftwareVersionNumber = " + CGlobalDatas.BluetoothModuleSoftwareVersionNumber + " oldversionfirmwareversion = " + oldversionfirmwareversion.toString());
                                                    }
                                                    sendingmessagetohandler(CGlobalHandlerTypes.FirmwareType, LGlobalData.ActualFrimwareType);
                                                    sendingmessagetohandler(CGlobalHandlerTypes.BluetoothModuleSoftwareVersionNumber, LGlobalData.BluetoothModuleSoftwareVersionNumber);
                                                    // The K-line manager is created once and reused on
                                                    // later version answers.
                                                    if (manageKLine == null) {
                                                        manageKLine = new LManageKLine();
                                                    }
                                                    LAccessories.toast("Firmware version = " + LGlobalData.BluetoothModuleSoftwareVersionNumber);
                                                    // the server is asked for a new firmware at most once a day
                                                    Boolean CheckNewVersion = LGlobalData.Checked_device_firmware_time == null;
                                                    if (!CheckNewVersion) {
                                                        CheckNewVersion = LAccessories.DatesSubtructInDays(LGlobalData.Checked_device_firmware_time) >= 1;
                                                    }
                                                    myLog("CheckNewVersion = " + CheckNewVersion.toString());
                                                    if (CheckNewVersion) {
                                                        CheckNewFirmwareVersion();
                                                    }
                                                    myLog("BluetoothModuleSoftwareVersion = " + LGlobalData.BluetoothModuleSoftwareVersionNumber + " LGlobalData.Numberplate = " + LGlobalData.Numberplate);
                                                    myLog("BluetoothModuleSoftwareVersion = " + LGlobalData.BluetoothModuleSoftwareVersionNumber + " LGlobalData.Numberplate = " + LGlobalData.Numberplate);
                                                    break;
                                                case (byte) 0xD0:
                                                    myLog("0xD0");

                                                    break;

                                                case (byte) 0x31:
                                                    try {
                                                        String DriverName1 = GetDriverName(data);
                                                        if (DriverName1 == null || DriverName1.trim().equals("")) {
                                                            break;
                                                        }
                                                        // This fixed filler string, like a blank name, means
                                                        // the slot has no name, and no message is sent.
                                                        if (DriverName1.equals("\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff;\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff")) {
                                                            break;
                                                        }
                                                        myLoge("DriverName1 = " + GetDriverName(data));

                                                        sendingmessagetohandler(CGlobalHandlerTypes.DriverName1, GetDriverName(data), 0);
                                                        break;
                                                    } catch (Exception exception) {

                                                    }

                                                    break;
                                                case (byte) 0x32:
                                                    try {
                                                        String DriverName2 = GetDriverName(data);
                                                        if (DriverName2 == null || DriverName2.trim().equals("")) {
                                                            break;
                                                        }
                                                        // The same filler check as for slot 0. The trailing
                                                        // 1 routes the name to slot 1.
                                                        if (DriverName2.equals("\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff;\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff")) {
                                                            break;
                                                        }

                                                        myLoge("DriverName1 = " + GetDriverName(data));

                                                        sendingmessagetohandler(CGlobalHandlerTypes.DriverName1, GetDriverName(data), 1);
                                                    } catch (Exception exception) {

                                                    }

                                                    break;

                                                case (byte) 0x6E:
                                                    myLog("0x6E data = "+CAccessories.byteArrayToHex(data));

                                                    // The card state is read from payload bytes 6 and 7,
                                                    // so a payload shorter than 8 bytes throws into the
                                                    // drain-loop catch.
                                                    CardStatements c = IsDriverCardInserted(data[6], data[7]);
                                                    CGlobalDatas.tachographcardsstatement=cardStatements = c;

                                                    sendingmessagetohandler(CGlobalHandlerTypes.CardStatementInTachograph, cardStatements);

                                                    // With no card, or only a company card, there is no
                                                    // driver, so the stored driver ids are blanked.
                                                    if (cardStatements.equals(CardStatements.noinserted) || cardStatements.equals(CardStatements.companycardinserted)) {
                                                        DriverIdInSlot1 = "";
                                                        LGlobalData.DriverId = "";
                                                        DriverIdInSlot0 = "";
                                                    }

                                                    Analise_Cardstatement(cardStatements);

                                                    myLoge("0x6E cardStatements = " + cardStatements.name());
                                                    myLog("tachograph time = "+ CAccessories.DatetoyyyyMMddHHmmss(SetCalendar(data)));

                                                    // These two values are kept across frames for the
                                                    // odometer event built on 0x12 and 0x46.
                                                    Actual_dynamicevent = GetStatementofDriver(data, cardStatements);
                                                    sendingmessagetohandler(CGlobalHandlerTypes.DynamicEvent, Actual_dynamicevent);

                                                    Actual_tachographtimevalue = SetCalendar(data);
                                                    break;


                                                case (byte) 0x1B: {
                                                    TachographTimeEventStr tachographtimeEvent;
                                                    try {
                                                        myLog("0x1B");
                                                        // A 0x1B frame also ends direct write, like 0xAA.
                                                        FinishDirectWrite = true;
                                                        myLog("FinishDirectWrite = true");
                                                        // In this frame the two card bytes sit 4 and 3 bytes
                                                        // from the end of the payload, not at fixed offsets
                                                        // as in 0x6E.
                                                        CGlobalDatas.tachographcardsstatement=cardStatements = IsDriverCardInserted(data[data.length - 4], data[data.length - 3]);
                                                        myLog("0x1B cardStatements = " + cardStatements.name());
                                                        sendingmessagetohandler(CGlobalHandlerTypes.CardStatementInTachograph, cardStatements);
                                                        if (cardStatements.equals(CardStatements.noinserted) || cardStatements.equals(CardStatements.companycardinserted)) {
                                                            DriverIdInSlot1 = "";
                                                            LGlobalData.DriverId = "";
                                                            DriverIdInSlot0 = "";
                                                        }
                                                        tachographtimeEvent = LManageFrontBluetooth.this.getTachographTimeEvent(data);
                                                        if(tachographtimeEvent!=null)
                                                        {
                                                            tachographtimeEvent.cardStatements=cardStatements;
                                                            // A clone is stored so that later changes to the
                                                            // event time do not move lastfrontdevicestart.
                                                            CGlobalDatas.lastfrontdevicestart=(Calendar)tachographtimeEvent.tachographtime.clone();
                                                        }
                                                        myLog("tachograph_time", tachographtimeEvent);

                                                        sendingmessagetohandler(CGlobalHandlerTypes.TachographTimeEvent, tachographtimeEvent);

                                                    }catch (Exception exception){
                                                        myLogError("0x1B exception = "+exception.getMessage());
                                                        // When status parsing fails, both the firmware check
                                                        // and the odometer request below are skipped for
                                                        // this frame.
                                                        break;
                                                    }
                                                    try{
                                                        // A firmware change is only considered when both
                                                        // version strings are known. They are compared
                                                        // lexicographically, the same way as in the 0xBB
                                                        // handling.
                                                        if(LGlobalData.BluetoothModuleSoftwareVersionNumber !=null&&LGlobalData.Downloaded_firmware_version!=null) {
                                                            Boolean ChangeFirmware = LGlobalData.BluetoothModuleSoftwareVersionNumber.compareTo(LGlobalData.Downloaded_firmware_version) < 0;
                                                            StartChangeFirmware(ChangeFirmware);
                                                        }
                                                    }catch (Exception exception){
                                                        myLogError("0x1B BluetoothModuleSoftwareVersionNumber.compareTo exception = "+exception.getMessage());
                                                    }
                                                    try{
                                                        // Isminmanager is a Boolean. While it is still null,
                                                        // unboxing throws here and the catch below only logs
                                                        // it, so no odometer request is sent.
                                                        if (Isminmanager) {
                                                            if (bluetoothmodule != null) {
                                                                if (tachographtimeEvent != null) {
                                                                    Actual_tachographtimevalue = tachographtimeEvent.tachographtime;
                                                                }
                                                                final MDynamicEventStr dynamicevent = Actual_dynamicevent;
                                                                // ask the front device for the odometer value
                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        myLog("send Odometer request");
                                                                        if (bluetoothmodule != null) {
                                                                            bluetoothmodule.WriteWithoutAnswer(Odometer);
                                                                            if(dynamicevent==null)
                                                                            {
                                                                                try {
                                                                                    sleep(1000);
                                                                                } catch (InterruptedException exception) {
                                                                                    exception.printStackTrace();
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }).start();
                                                            }
                                                        }
                                                    }catch (Exception exception){
                                                        myLogError("0x1B exception = "+exception.getMessage());
                                                    }

                                                    break;
                                                }

                                                case (byte) 0x51:
                                                    myLog(" 0x51 = " + CAccessories.byteArrayToHex(readperformerimpuls));
                                                    if (IsInterupted) {
                                                        myLog("isInterrupted() || bluetoothmodule == null 3.");
                                                        return;
                                                    }
                                                    if (readperformerimpuls.length >= 4) {
                                                        // readperformerimpuls[3] is the second payload byte.
                                                        // 0xFF takes the clear-flash path, and any other
                                                        // value takes the switch-off-bootloader path.
                                                        if (readperformerimpuls[3] == (byte) 0xFF) {
                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (bluetoothmodule == null) return;
                                                                    norepeat51--;
                                                                    myLog("SwitchOffBootloadermode x");
                                                                    bluetoothmodule.Stop_Direct_Write();
                                                                    bluetoothmodule.WriteWithoutAnswerCheck_K_Line(LChangingFirmware.ClearFlash);
                                                                    myLog("ForceRefreshFirmware");
                                                                    // norepeat51 starts at 5 per connection and drops by
                                                                    // one for each 0x51 frame. The message goes out on
                                                                    // the sixth such frame (value -1), and only once,
                                                                    // because wassendmessagefirmwarehasfault stays true
                                                                    // until the next run.
                                                                    if (norepeat51 < 0 && !wassendmessagefirmwarehasfault) {
                                                                        wassendmessagefirmwarehasfault = true;
                                                                        sendingmessagetohandler(CGlobalHandlerTypes.ForceRefreshFirmware);
                                                                    }
                                                                }
                                                            }).start();
                                                        } else {
                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (bluetoothmodule == null) return;
                                                                    norepeat51--;
                                                                    myLog("SwitchOffBootloadermode 2 norepeat51 = " + norepeat51);
                                                                    if (norepeat51 < 0 && !wassendmessagefirmwarehasfault) {
                                                                        wassendmessagefirmwarehasfault = true;
                                                                        myLog("sendingmessagetohandler(Firmwarefault)");
                                                                        sendingmessagetohandler(CGlobalHandlerTypes.Firmwarefault);
                                                                    }
                                                                    bluetoothmodule.Stop_Direct_Write();
                                                                    byte[] answer;
                                                                    try {
                                                                        if (bluetoothmodule == null) return;
                                                                        // After an IOException the answer is treated as
                                                                        // empty and direct write is still restarted below.
                                                                        // Any other exception returns before
                                                                        // Bluetooth_Start_Direct_Write, so direct write
                                                                        // stays stopped.
                                                                        answer = bluetoothmodule.WriteWithAnswer(SwitchOffBootloadermode);
                                                                    } catch (IOException e) {
                                                                        myLog("SwitchOffBootloadermode ioexception = " + e.getLocalizedMessage());
                                                                        answer = null;
                                                                    } catch (Exception e) {
                                                                        myLog("SwitchOffBootloadermode exception = " + e.getLocalizedMessage());
                                                                        return;
                                                                    }
                                                                    myLog("0x51 answer = " + LAccessories.byteArrayToHex(answer));
                                                                    if (answer == null) {
                                                                        myLog("empty");
                                                                    }
                                                                    if (bluetoothmodule == null) return;
                                                                    bluetoothmodule.Bluetooth_Start_Direct_Write();
                                                                }
                                                            }).start();
                                                        }
                                                    }
                                                    break;

                                                case (byte) 0x6A:
                                                    CGlobalDatas.tachographcardsstatement=cardStatements = IsDriverCardInserted(data[0], data[1]);
                                                    sendingmessagetohandler(CGlobalHandlerTypes.CardStatementInTachograph, cardStatements);
                                                    myLog("0x6A cardStatements = " + cardStatements.name());
                                                    Analise_Cardstatement(cardStatements);

                                                    // The card status is reported before the firmware
                                                    // comparison, and direct write is started only after
                                                    // StartChangeFirmware.
                                                    Boolean ChangeFirmware = LGlobalData.BluetoothModuleSoftwareVersionNumber.compareTo(LGlobalData.Downloaded_firmware_version) < 0;
                                                    StartChangeFirmware(ChangeFirmware);
                                                    Start_Direct_Write_Intent();
                                                    break;

                                                case (byte) 0x7e:
                                                    myLog("Numberplate data =" + LAccessories.byteArrayToHex(data));

                                                    // The first payload byte is not part of the plate.
                                                    // new String uses the platform default charset.
                                                    byte[] numberplate_array = new byte[data.length - 1];
                                                    System.arraycopy(data, 1, numberplate_array, 0, data.length - 1);

                                                    // The plate as sent (trimmed, with its dashes and
                                                    // spaces) is stored for display and the odometer
                                                    // event. The compared plate has '-' and ' ' removed,
                                                    // so "AB-12 34" is kept as NameText and stored as
                                                    // "AB1234".
                                                    CGlobalDatas.Lastfront_numberplate=NumberPlate = new String(numberplate_array).trim();
                                                    NameText = NumberPlate;

                                                    NumberPlate = NumberPlate.replace("-", "");
                                                    NumberPlate = NumberPlate.replace(" ", "");
                                                    if (!NumberPlate.trim().equals("")) {

                                                        // A change is reported when no plate was stored yet
                                                        // or the stripped plate differs. An empty plate
                                                        // leaves the stored one in place.
                                                        if (LGlobalData.Numberplate == null) {


                                                            sendingmessagetohandler(CGlobalHandlerTypes.NumberPlateWasChanged);
                                                        } else if (!LGlobalData.Numberplate.equals(NumberPlate)) {
                                                            sendingmessagetohandler(CGlobalHandlerTypes.NumberPlateWasChanged);

                                                        }
                                                        LGlobalData.Numberplate = NumberPlate.trim();

                                                        sendingmessagetohandler(CGlobalHandlerTypes.NumberPlate, NumberPlate);
                                                    }
                                                    // The stored plate is always re-sent, even when this
                                                    // frame held no plate. It is null if no plate has
                                                    // arrived yet.
                                                    sendingmessagetohandler(CGlobalHandlerTypes.NumberPlate, LGlobalData.Numberplate);


                                                    myLog("1. NumberPlate = " + LGlobalData.Numberplate);
                                                    break;

                                                case (byte) 0x90:
                                                    // The whole payload is taken as the vehicle id,
                                                    // decoded with the platform default charset.
                                                    LGlobalData.VehicleId = new String(data).trim();
                                                    sendingmessagetohandler(CGlobalHandlerTypes.VehicleId, LGlobalData.VehicleId);
                                                    myLog("VehicleId = " + LGlobalData.VehicleId + " Vehicle Indentification number data =" + LAccessories.byteArrayToHex(data));
                                                    break;

                                                default:
                                                    try {
                                                        myLog("unknown message = " + LAccessories.byteArrayToHex(readperformerimpuls, 1) + ".  " + LAccessories.byteArrayToHex(data));
                                                    } catch (Exception exception) {

                                                    }
                                                    break;

                                            }
                                        }
                                    }

                                }
                            } catch (Exception exception) {
                                myLogError("ReadBluetoothData x. exception = " + exception.getMessage());
                            }
                        }
                    }
                    try {
                        // Sleeping between polls keeps the empty-queue loop from spinning. An
                        // interrupt that lands during this sleep is swallowed, and Java clears the
                        // interrupt flag with it, so isInterrupted() above will not see it.
                        sleep(100);
                    } catch (InterruptedException ignored) {
                    }
                }
            } catch (Exception exception) {

                myLogAlways("Run = " + exception.getMessage());
                sendingmessagetoownhandler(CGlobalHandlerTypes.Bluetoothmodule_Should_Restart);
                if (!this.isInterrupted()) {
                    if(bluetoothmodule!=null){
                    }
                }

            }
        }
    }

}
