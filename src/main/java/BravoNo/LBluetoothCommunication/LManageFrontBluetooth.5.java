package BravoNo.LBluetoothCommunication;

import CalleTec.LGlobalData;

import BravoNo.LCommunicationFault.LCommunicationErrorCode;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LApplicationStatement;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LIntents;
import eu.renvirel.stygy.aetrcontrolibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.DownloaderConfigurationStr;
import eu.renvirel.stygy.commonlibrary.Ctools.CardStatements;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

public class LManageFrontBluetooth {
    static Context context;
    public static LBluetoothmodule bluetoothmodule;

    public static Boolean K_line_working_statement;

    public static CardStatements cardStatements;
    public static Boolean TachographIsTooOld;

    ReentrantLock tachographprocessesLock = new ReentrantLock();

    Boolean FrontEquipmentHasbeenconnectedMessaged_was_sent;
    Boolean OneCardInserted_was_sent;

    public static final byte[] ChangeDeviceName;

    /**
     * Only one tachograph process runs at a time. A busy lock makes the call return at once
     * instead of waiting. Each refusal frees the lock by replacing it with a fresh unlocked one.
     * After the reading message is sent the lock stays held.
     */
    public void ReceiveSlot_0_1_ViaFront(Boolean reset_tachographprocesseslock, int slot) {
        myLog("ReceiveSlot0ViaFront");
        if (tachographprocessesLock.isLocked()) {
            myLog("ReceiveSlot_0_1_ViaFront tachographprocesses is busy");
            return;
        }
        tachographprocessesLock.lock();

        if (null == bluetoothmodule) {
            tachographprocessesLock = new ReentrantLock();
            myLog("ReceiveSlot_0_1_ViaFront bluetoothmodule == null");
            sendingmessagetohandler(CGlobalHandlerTypes.RefuseTachographReading, context.getString(R.string.LThe_bluetooth_doesn_t_work));
            return;
        }
        // The card checks apply only while the K-line is working. Otherwise reading goes ahead
        // whatever cards are inserted.
        if (cardStatements.equals(CardStatements.twocardsinserted) && K_line_working_statement) {
            tachographprocessesLock = new ReentrantLock();
            myLog("ReceiveSlot_0_1_ViaFront Stop cardreading because there are staff");
            sendingmessagetohandler(CGlobalHandlerTypes.RefuseTachographReading, context.getString(R.string.LPlease_remove_second_card));
            return;
        }
        if (cardStatements.equals(CardStatements.noinserted) && K_line_working_statement) {
            tachographprocessesLock = new ReentrantLock();
            myLog("ReceiveSlot_0_1_ViaFront Please insert driver card.");
            sendingmessagetohandler(CGlobalHandlerTypes.RefuseTachographReading, context.getString(R.string.LPlease_insert_a_driver_card));
            return;
        }

        if (TachographIsTooOld && K_line_working_statement) {
            tachographprocessesLock = new ReentrantLock();
            myLog("ReceiveSlot_0_1_ViaFront TachographIsTooOld");
            sendingmessagetohandler(CGlobalHandlerTypes.RefuseTachographReading, context.getString(R.string.LPlease_insert_company_card));
            return;
        }

        sendingmessagetohandler(CGlobalHandlerTypes.InformationAboutTachographReadingProcess, context.getString(R.string.LDriver_card_is_reading));
        myLog("Drviver card is being read");

    }

    /**
     * Same gatekeeping as ReceiveSlot_0_1_ViaFront. An old tachograph is still accepted when a
     * company card is inserted with the driver card. On success it queues the indirect download
     * command for its own handler.
     */
    public void ReadTachographTimeEvent(Boolean MustRemoveOldRestRecord, Calendar dateLast_rest_record_was_uploaded) {
        if (tachographprocessesLock.isLocked()) {
            myLog("abort ReadTachographTimeEvent tachograph process is busy");
            return;
        }
        tachographprocessesLock.lock();

        myLog("ReceiveSlot0ViaFront");
        if (null == bluetoothmodule) {
            tachographprocessesLock = new ReentrantLock();
            myLog("bluetoothmodule == null");
            sendingmessagetohandler(CGlobalHandlerTypes.RefuseTachographReading, context.getString(R.string.LThe_bluetooth_doesn_t_work));
            return;
        }
        if (cardStatements.equals(CardStatements.twocardsinserted) && K_line_working_statement) {
            tachographprocessesLock = new ReentrantLock();
            myLog("Stop cardreading because there are staff");
            sendingmessagetohandler(CGlobalHandlerTypes.RefuseTachographReading, context.getString(R.string.LPlease_remove_second_card));
            return;
        }
        if (cardStatements.equals(CardStatements.noinserted) && K_line_working_statement) {
            tachographprocessesLock = new ReentrantLock();
            myLog("Please insert driver card.");
            sendingmessagetohandler(CGlobalHandlerTypes.RefuseTachographReading, context.getString(R.string.LPlease_insert_a_driver_card));
            return;
        }
        if (TachographIsTooOld &&
                !cardStatements.equals(CardStatements.onecardandcompanycardinserted) && K_line_working_statement) {
            tachographprocessesLock = new ReentrantLock();
            myLog("TachographIsTooOld");
            sendingmessagetohandler(CGlobalHandlerTypes.RefuseTachographReading, context.getString(R.string.LPlease_insert_company_card));
            return;
        }

        sendingmessagetohandler(CGlobalHandlerTypes.InformationAboutTachographReadingProcess, context.getString(R.string.LDriver_card_is_reading));
        myLog("Drviver card is being read");
        sendingmessagetoownhandler(CGlobalHandlerTypes.SendIndirectCommand, new DownloaderConfigurationStr(true, 0, MustRemoveOldRestRecord, dateLast_rest_record_was_uploaded));
    }

    private void ReStartGetTrepsFromTachograph(Boolean ReUpload_MustRemoveOldRestRecord) {
        myLog("ReStartGetTrepsFromTachograph");
        myLog("ReStartGetTrepsFromTachograph");

    }

    /**
     * The answer must be the decimal number of an error code. Any text that cannot be parsed or
     * mapped is ignored silently.
     */
    private void CollapseAnalysing(String answer) {
        LCommunicationErrorCode communicationErrorCode = LCommunicationErrorCode.RESULT_OK;
        try {
            communicationErrorCode = LCommunicationErrorCode.GetValue(Integer.parseInt(answer));
        } catch (Exception f) {
            return;
        }
        myLoge("CollapseAnalysing = " + communicationErrorCode.name());
        switch (communicationErrorCode) {
            case Socket_Can_not_Connect:
                myLog("Socket_Can_not_Connect getTrepsFromTachograph.Ondestroy()");
                System.gc();
                break;
            case Bluetoothmodule_read_process_was_broken:
                myLog("Bluetoothmodule_read_process_was_broken");
                DestroyBluetoothModuleAndRestart();
                break;
            case InternetIsNotWorking:
                InternetIsNotWorking();
                break;
            default:
                break;
        }
    }

    /**
     * 600,000 ms = 10 minutes. The wait runs on its own thread so the caller is not blocked. An
     * interrupt only shortens the wait; the restart still follows.
     */
    private void InternetIsNotWorking() {
        final int interval = 1000 * 60 * 10; // 10 Minutes
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                }
                myLog("Socket_Can_not_Connect getTrepsFromTachograph.Ondestroy()");
                System.gc();
                ReStartGetTrepsFromTachograph(false);
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Answer layout used here: bytes 0-5 time, byte 6 slot 0 status, byte 7 slot 1 status, byte 13
     * onward the number plate text. The answer must be at least 13 bytes long. Returns null when
     * the registered driver is in neither slot.
     */
    private MDynamicEventStr GetStatementofDriver(byte[] answer, CardStatements cardstatement) {
        MDynamicEventStr ReturningValue = null;
        if (null == answer) return ReturningValue;
        MDynamicEventStr dynamicEventStr = new MDynamicEventStr();
        dynamicEventStr.tachograph_time = SetCalendar(answer);
        dynamicEventStr.driver_id = MSettings.DriverId;

        byte[] b13 = new byte[answer.length - 13];
        System.arraycopy(answer, 13, b13, 0, b13.length);
        // Dashes and spaces are dropped, so "AB-12 34" becomes "AB1234". An empty plate never
        // overwrites the global one.
        dynamicEventStr.Numberplate = new String(b13).trim().replace("-", "").replace(" ", "");
        if (!dynamicEventStr.Numberplate.trim().equals("")) {
            LGlobalData.Numberplate = dynamicEventStr.Numberplate.trim();
        }
        dynamicEventStr.Odometer = getKm(answer);

        myLog("registred driver_id = " + MSettings.DriverId +
                " slot 0 = " + LGlobalData.DriverIdInSlot0 +
                " slot 1 = " + LGlobalData.DriverIdInSlot1);

        // Slot 0 is checked first, so if the same id matches both slots, slot 0 wins.
        if (MSettings.DriverId.equals(LGlobalData.DriverIdInSlot0)) {

            ReturningValue = GetStatementofDriver(dynamicEventStr, answer[6], cardstatement);
            ReturningValue.slot_number = 0;
        } else if (MSettings.DriverId.equals(LGlobalData.DriverIdInSlot1)) {

            ReturningValue = GetStatementofDriver(dynamicEventStr, answer[7], cardstatement);
            ReturningValue.slot_number = 1;
        }
        myLog("GetStatementofDriver result = ", ReturningValue);
        return ReturningValue;
    }

    /**
     * Same bit coding as the activity switch in GetStatementofDriver. Only 0-3 map to an event
     * type; every other value returns null, never Null.
     */
    private MDriverEvent.DriverEventType getdriverEventType(byte information_byte) {
        MDriverEvent.DriverEventType driverEventType = MDriverEvent.DriverEventType.Null;
        switch (information_byte & 0x7) {
            case 0:
                myLog(" Rest");
                driverEventType = MDriverEvent.DriverEventType.Rest;
                break;
            case 1:
                myLog(" Available");
                driverEventType = MDriverEvent.DriverEventType.Availability;
                break;
            case 2:
                myLog(" Work");
                driverEventType = MDriverEvent.DriverEventType.Working;
                break;
            case 3:
                myLog(" Drive");
                driverEventType = MDriverEvent.DriverEventType.Driving;
                break;
            case 6:
                myLog(" Error");
                break;
            case 7:
                myLog(" not available");
                break;
            default:
                myLog("Unexpected info = ");
                break;
        }
        if (driverEventType.equals(MDriverEvent.DriverEventType.Null)) return null;
        return driverEventType;
    }

    /**
     * Low three bits give the activity, e.g. 0x52 gives Work. Values 4 to 7 leave driver_activity
     * unchanged. Bit 0x10 means a card is inserted. Bit 0x40 then overrides this to
     * CompanyCardInserted, so 0x52 ends as company card.
     */
    private MDynamicEventStr GetStatementofDriver(MDynamicEventStr driverStatement, byte information_byte, CardStatements cardstatement) {
        switch (information_byte & 0x7) {
            case 0:
                myLog(" Rest");
                driverStatement.driver_activity = MDriverEvent.DriverEventType.Rest;
                break;
            case 1:
                myLog(" Available");
                driverStatement.driver_activity = MDriverEvent.DriverEventType.Availability;
                break;
            case 2:
                myLog(" Work");
                driverStatement.driver_activity = MDriverEvent.DriverEventType.Working;
                break;
            case 3:
                myLog(" Drive");
                driverStatement.driver_activity = MDriverEvent.DriverEventType.Driving;
                break;
            case 6:
                myLog(" Error");
                break;
            case 7:
                myLog(" not available");
                break;
            default:
                myLog("Unexpected info = ");
                break;
        }
        switch (information_byte & 0x10) {
            case 0x00:
                driverStatement.card_statement = MDriverEvent.CardStatementType.NotInserted;
                break;
            case 0x10:
                driverStatement.card_statement = MDriverEvent.CardStatementType.Inserted;
                break;
        }
        if ((information_byte & 0x40) == 0x40) {
            driverStatement.card_statement = MDriverEvent.CardStatementType.CompanyCardInserted;
        }
        // With no card statement given, staff keeps whatever value the object already had.
        if (null == cardstatement) {
            return driverStatement;
        }
        driverStatement.staff = cardstatement.equals(CardStatements.twocardsinserted);
        return driverStatement;
    }

    /**
     * Decodes the 6-byte time header of a front-device answer. Byte 0 counts quarter seconds, so
     * 0x78 (120) gives 30 s; byte 3 is a 1-based month turned 0-based for Calendar; byte 4 is
     * (value + 3) / 4, so 0x20 gives day 8; byte 5 is years after 1985. Shorter input gives null.
     */
    public static Calendar SetCalendar(final byte[] received) {
        if (received.length < 6) return null;
        int sec = (int) (received[0] & 0xff) / 4;
        int min = received[1];
        int hour = received[2];
        int month = (int) received[3] - 1;
        int day = (int) ((received[4] & 0xff) + 3) / 4;
        int year = 1985 + (int) received[5];

        return SetCalendar(year, month, day, hour, min, sec);
    }

    /**
     * Reads the last two bytes as the duration. Answers under 10 bytes give -1.
     */
    private int GetDuration(final byte[] received) {
        if (received.length < 10) return -1;
        byte[] result = new byte[2];
        System.arraycopy(received, received.length - 2, result, 0, 2);
        return LAccessories.byteArrayToInt(result);
    }

    /**
     * Interprets the fields in UTC. set() does not touch milliseconds, so the result keeps the
     * millisecond part of the moment it was built.
     */
    private static Calendar SetCalendar(int p_Year, int p_Month, int p_Day, int p_Hour, int p_Minute, int p_Sec) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.set(p_Year, p_Month, p_Day, p_Hour, p_Minute, p_Sec);
        return calendar;
    }

    /**
     * The format is "yyyy.MM.dd HH:mm:ss" in UTC. The zone of the caller's calendar is switched to
     * UTC as a side effect; the instant is unchanged. Null gives "".
     */
    private String DatetoyyyyMMddHHmmss(Calendar calendar) {
        if (null == calendar) return "";

        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String yyyyMMddHHmmss = sdf.format(calendar.getTime());
        return yyyyMMddHHmmss;
    }

// Timers ------------------------------------------------------------------------------------------

    PushButtonTimerSlot0 pushButtonTimerSlot0;

    /**
     * One-shot 5 s timer. interrupt() clears the working flag before waking the sleep, so the flag
     * is already false when run() returns.
     */
    class PushButtonTimerSlot0 extends Thread {
        Boolean PushButtonTimerIsWorking = true;

        @Override
        public void interrupt() {
            PushButtonTimerIsWorking = false;
            super.interrupt();
        }

        @Override
        public void run() {
            try {
                sleep(1000 * 5); // 5 sec
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void Clear5SeconsTimer0() {
        if (null != pushButtonTimerSlot0) {
            pushButtonTimerSlot0.interrupt();
            pushButtonTimerSlot0 = null;
            System.gc();
        }
    }

    /**
     * The old timer is cleared first so only one slot 0 timer thread is ever referenced.
     */
    private void StopStartPushButtonTimerSlot0() {
        myLog("StopStartPushButtonTimerSlot0");
        Clear5SeconsTimer0();

        pushButtonTimerSlot0 = new PushButtonTimerSlot0();
        pushButtonTimerSlot0.start();
        myLog("StopStartPushButtonTimerSlot0 timer start");
    }

    PushButtonTimerSlot1 pushButtonTimerSlot1;

    class PushButtonTimerSlot1 extends Thread {
        Boolean PushButtonTimerIsWorking = true; // true, while timer is working

        @Override
        public void interrupt() {
            PushButtonTimerIsWorking = false;
            super.interrupt();
        }

        @Override
        public void run() {
            try {
                sleep(1000 * 5); // 5 sec
            } catch (InterruptedException e) {
                return;
            }
            PushButtonTimerIsWorking = false;
        }
    }

    private void Clear5SeconsTimer1() {
        if (null != pushButtonTimerSlot1) {
            pushButtonTimerSlot1.interrupt();
            pushButtonTimerSlot1 = null;
            System.gc();
        }
    }

    private void Start_Direct_Write_Intent() {
        myLog("Bluetooth_Start_Direct_Write");
        if (null != bluetoothmodule) bluetoothmodule.Bluetooth_Start_Direct_Write();
    }

    private Calendar Today() {
        Calendar UtcCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Adds whole 24-hour blocks of milliseconds, e.g. 3 days = 259,200,000 ms. In a zone with
     * daylight saving, the time of day can shift by an hour. The input calendar is not changed.
     */
    private Calendar DatesAddDay(Calendar calendar, int DaysAdded) {
        if (null == calendar) return null;

        Calendar newcalendar = (Calendar) calendar.clone();

        Calendar result = new GregorianCalendar(newcalendar.getTimeZone());
        result.setTimeInMillis(newcalendar.getTimeInMillis() + (((long) DaysAdded) * 24 * 60 * 60 * 1000));

        return result;
    }

    /**
     * Calendar.add clamps to the month end, so the 31st plus one month lands on the last day of a
     * shorter month.
     */
    private Calendar DatesAddMonth(Calendar calendar, int MonthsAdded) {
        if (null == calendar) return null;

        Calendar newcalendar = (Calendar) calendar.clone();

        newcalendar.add(Calendar.MONTH, MonthsAdded);

        return newcalendar;
    }

    /**
     * Path is relative to the RenviRel folder on external storage. Returns null when the file
     * cannot be opened or read.
     */
    private byte[] ReadFile(String Path) {
        String fpath = Environment.getExternalStorageDirectory().toString() + "/RenviRel/";     //need to include ext directory for the Environment
        File file = new File(fpath.concat(Path));
        //read file into bytes
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));

            buf.read(bytes, 0, bytes.length);
            buf.close();
            return bytes;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void DiscoveredDevice(BluetoothDevice device) {
        if (null == device) return;
        myLog("Intent DiscoveredDevice = " + device.getName());

        Intent intent = new Intent();
        intent.setAction("DiscoveredBluetoothDevice");
        intent.putExtra("Device", device);
        context.sendBroadcast(intent);
    }

    private void CheckNewFirmwareVersion() {
        myLog("CheckNewFirmwareVersion ");

        Intent intent = new Intent();
        intent.setAction("CheckingFirmWareNewVersion");
        context.sendBroadcast(intent);
        // Stores when the check was requested, in UTC.
        LGlobalData.Checked_device_firmware_time = LAccessories.CalendarNowUTC();
    }

    private void GetVehicleUnitLastReadDateFromDataBase(String p_VehicleId) {
        if (p_VehicleId.trim().equals("")) return;
        myLog("GetVehicleUnitLastReadDatefromDataBase VehicleId = " + p_VehicleId);

        // The broadcast action string is what receivers filter on. This method and
        // GetVehicleUnitLastReadDate share one action and differ only in the extra key,
        // "VehicleId" or "NumberPlate".
        Intent intent = new Intent();
        intent.setAction("GetVehicleUnitLastReadDate");
        intent.putExtra("VehicleId", p_VehicleId);
        context.sendBroadcast(intent);
    }

    /**
     * The flag makes the connection message go out once, until the flag is reset elsewhere.
     */
    private void FrontEquipmentHasbeenconnected() {
        if (FrontEquipmentHasbeenconnectedMessaged_was_sent) return;
        myLog("FrontEquipmentHasbeenconnected = ");

        sendingmessagetohandler(CGlobalHandlerTypes.WaitForCardInsertation);
        LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.WaitForCardInsertation.name());
        FrontEquipmentHasbeenconnectedMessaged_was_sent = true;
        WarningMessage(context.getString(R.string.LFront_device_is_connected));
    }

    /**
     * Starts card reading only on the first notification after the flag is reset.
     */
    private void OneCardInserted() {
        if (OneCardInserted_was_sent) return;
        myLog("OneCardInserted = ");

        LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.CardReading.name());
        OneCardInserted_was_sent = true;
        ReceiveAnySlotViaFront(true);
    }

    private void RemoveSecondCard() {
        myLog("RemoveSecondCard = ");
        LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.RemoveSecondcard.name());
    }

    /**
     * The name must be exactly 12 characters and also 12 bytes in the default charset, so
     * multi-byte characters are rejected. It overwrites bytes 3-14 of the template command. The
     * expected reply is the command without its first and last byte, e.g. a 20-byte command
     * expects bytes 1-18. An I/O error gives false.
     */
    public Boolean ChangeDeviceName(String NewDeviceName) {
        if (null == NewDeviceName) return false;

        if (NewDeviceName.length() != 12) return false;

        byte[] newdeciceBytes = NewDeviceName.getBytes();
        if (newdeciceBytes.length != 12) return false;
        myLog("ChangeDeviceName bytes = " + CAccessories.byteArrayToHex(newdeciceBytes));

        byte[] gettingbytes = new byte[ChangeDeviceName.length];
        gettingbytes = Arrays.copyOf(ChangeDeviceName, ChangeDeviceName.length);
        System.arraycopy(newdeciceBytes, 0, gettingbytes, 3, newdeciceBytes.length);
        myLog("ChangeDeviceName order = " + CAccessories.byteArrayToHex(gettingbytes));

        byte[] supposedanswerbytes = new byte[gettingbytes.length - 2];
        System.arraycopy(gettingbytes, 1, supposedanswerbytes, 0, supposedanswerbytes.length);
        myLog("Answer = " + CAccessories.byteArrayToHex(supposedanswerbytes));

        if (null == bluetoothmodule) return false;

        byte[] answerbytes = null;
        try {
            answerbytes = bluetoothmodule.WriteWithAnswer(gettingbytes);
        } catch (IOException exception) {
            myLog("order ioexception = " + exception.getLocalizedMessage());
        }
        myLog("answer");

        if (null == answerbytes) return false;

        myLog("answer = " + CAccessories.byteArrayToHex(answerbytes));
        if (answerbytes.length != supposedanswerbytes.length) return false;

        return Arrays.equals(answerbytes, supposedanswerbytes);
    }

    private void GetVehicleUnitLastReadDate(String p_NumberPlate) {
        myLog("GetVehicleUnitLastReadDate = " + p_NumberPlate);
        Intent intent = new Intent();
        intent.setAction("GetVehicleUnitLastReadDate");
        intent.putExtra("NumberPlate", p_NumberPlate);
        context.sendBroadcast(intent);
    }

    private void StartChangeFirmware(Boolean p_ChangeFirmware) {
        myLog("StartChangeFirmware = " + p_ChangeFirmware);

        // Broadcasts only when asked to change firmware.
        if (!p_ChangeFirmware) return;

        Intent intent = new Intent();
        intent.setAction("StartChangeFrirmware");
        context.sendBroadcast(intent);
    }
}
