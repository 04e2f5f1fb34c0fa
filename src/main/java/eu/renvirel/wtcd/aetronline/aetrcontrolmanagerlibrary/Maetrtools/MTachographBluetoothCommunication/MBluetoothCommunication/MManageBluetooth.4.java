package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class MManageBluetooth {

    ArrayList<MBluetoothDevicesStr> arrayForBlueToothDevice = null;
    public static Boolean BluetoothIsWorking = false;
    public static Boolean LockDestroyBluetoothModuleAndRestart = false;
    private static Boolean changingFirmwareThreadIsWorking = false;
    private static ChangingFirmwareThread changingFirmwareThread = null;
    private Boolean Destroyed = false;
    static Boolean ReceiversRegistered;
    private final BroadcastReceiver Remotedevicediscovered;
    private final BroadcastReceiver TachographBluetoothSystemHasBeenCollapsed;
    private final BroadcastReceiver StartAuthenticationProcess;
    //****************************************************
    // Restarts the Bluetooth module when no data arrives within the watchdog period
    class WatchdogTimer extends Thread
    {
        Boolean WatchdogIsWorking = true;
        @Override
        public void run() {
            try {
                // An interrupt during this sleep ends the thread without a restart. That is how
                // StopStartWatchdog and StopWatchdog cancel it.
                Thread.sleep(MSettings.WatchdogTimerPeriod.longValue());
            } catch (InterruptedException e) {
                return;
            }
            myLog("WatchdogTimer set BluetoothCommunicationIsWorking = false;");
            MSettings.BluetoothCommunicationIsWorking = false;
            DestroyBluetoothModuleAndRestart();
            // Records whether any blocks were counted in NoReadBluetoothDataBlock during the
            // period, then resets the count for the next period.
            if (NoReadBluetoothDataBlock == 0)
                MStaticVariables.IsThreDataInBluetooth = false;
            else
                MStaticVariables.IsThreDataInBluetooth = true;
            NoReadBluetoothDataBlock = 0;
        }

        @Override
        public void interrupt() {
            WatchdogIsWorking = false;
            super.interrupt();
        }
    }
    WatchdogTimer watchdogtimer;

    //***************************************************
    static ReadBluetoothData readBluetoothData = null;

    public static boolean BluetoothCanWork = false;

    static Context context;

    static AssetManager assetManager;

    MGetTrepsFromTachograph getTrepsFromTachograph = null;

    MGetFrontTrepsFromTachograph getFrontTrepsFromTachograph = null;

    static BluetoothDevice mBlueToothDevice;
    BluetoothSocket mBlueToothSocket;

    MGetFrontVehicleUnit getFrontVehicleUnit = null;
    private static MBluetoothmodule bluetoothmodule;


    /**
     * A null event is skipped without logging.
     */
    private void LogDynamicEvent(String from, MDynamicEventStr dynamicEventStr) {
        if (dynamicEventStr == null) return;
        myLog("LogDynamicEvent " + from +
                " tachograph_time = " + DatetoyyyyMMddHHmmss(dynamicEventStr.tachograph_time) +
                " slot_number =" + dynamicEventStr.slot_number +
                " staff = " + dynamicEventStr.staff +
                " card_statement = " + dynamicEventStr.card_statement.name() +
                " driver_id = " + dynamicEventStr.driver_id +
                " driver_activity = " + dynamicEventStr.driver_activity.name() +
                " Numberplate = " + dynamicEventStr.Numberplate +
                " Odometer = " + dynamicEventStr.Odometer);
    }
    /**
     * Copies the bytes from index 3 up to, but not including, the last two. For a 20-byte atr that
     * is bytes 3..17, 15 bytes in all. An id made only of 0xFF bytes counts as no driver and gives
     * an empty string.
     */
    private String GetDriverId(byte[] atr) {
        if (atr == null) return "";
        if (atr.length <= 3) return "";
        byte[] driver_id_byte_array = new byte[atr.length - 3 - 2];
        System.arraycopy(atr, 3, driver_id_byte_array, 0, atr.length - 3 - 2);
        byte[] empty_byte_array = new byte[atr.length - 3 - 2];
        Arrays.fill(empty_byte_array, (byte) 0xff);
        if (Arrays.equals(driver_id_byte_array, empty_byte_array)) return "";
        return new String(driver_id_byte_array).trim();
    }

    /**
     * Only bit 0 is read, so one of the two cases always applies. The same activity is written to
     * both result and temp.
     */
    private void getOutOfScopeStatement(MDynamicEventStr[] dynamicEventStr_res, MDynamicEventStr[] dynamicEventStr_temp, byte slot_statement) {
        switch (slot_statement & 0x01) {
            case 0:
                dynamicEventStr_res[0].driver_activity = dynamicEventStr_temp[0].driver_activity = MDriverEvent.DriverEventType.OutOfScopeEnd;
                break;
            case 1:
                dynamicEventStr_res[0].driver_activity = dynamicEventStr_temp[0].driver_activity = MDriverEvent.DriverEventType.OutOfScopeBegin;
                break;
        }
    }

    /**
     * The low three bits give the activity: 0 Rest, 1 Availability, 2 Working, 3 Driving. Values 4
     * to 7 only log, so driver_activity keeps its earlier value. Bit 0x10 means a card is
     * inserted, and bit 0x40 overrides that with CompanyCardInsertedtype. For example, 0x13 gives
     * Driving, Inserted and staff false.
     */
    private void GetStatementofDriver(MDynamicEventStr[] res, int slotnumber, byte statement) {
        myLog("statement = " + MAccessories.byteArrayToHex(statement));
        res[0].slot_number = slotnumber;
        switch (statement & 0x07) {
            case 0x00:
                myLog("Slotnumber = " + slotnumber + " Rest");
                res[0].driver_activity = MDriverEvent.DriverEventType.Rest;
                break;//Rest
            case 0x01:

                myLog("Slotnumber = " + slotnumber + " Available");
                res[0].driver_activity = MDriverEvent.DriverEventType.Availability;
                break;//Availability
            case 0x02:

                myLog("Slotnumber = " + slotnumber + " Work");
                res[0].driver_activity = MDriverEvent.DriverEventType.Working;
                break;//Work
            case 0x03:

                myLog("Slotnumber = " + slotnumber + " Drive");
                res[0].driver_activity = MDriverEvent.DriverEventType.Driving;
                break;//Drive
            case 0x06:
                myLog("Slotnumber = " + slotnumber + " Error");
                break;//error
            case 0x07:
                myLog("Slotnumber = " + slotnumber + " not available");
                break;//not available
            default:
                myLog("Unexpected info = " + slotnumber);
                break;//unable
        }

        switch (statement & 0x10) {
            case 0x00:
                res[0].card_statement = MDriverEvent.CardStatementType.NotInserted;
                break;
            case 0x10:
                res[0].card_statement = MDriverEvent.CardStatementType.Inserted;
                break;

        }
        if ((statement & 0x40) == 0x40)
            res[0].card_statement = MDriverEvent.CardStatementType.CompanyCardInserted;

        // staff is true only with a card inserted and activity bits 7. For example, 0x17 gives
        // staff true.
        res[0].staff = ((statement & 0x10) == 0x10) && ((statement & 0x07) == 0x07);
    }

    /**
     * Needs four bytes starting at i. If atr is shorter, it returns quietly and leaves both
     * Odometer fields unchanged.
     */
    private void getKm(MDynamicEventStr[] dynamicEventStr_res, MDynamicEventStr[] dynamicEventStr_temp, byte[] atr, int i) {
        if (atr.length < i + 4) return;
        byte[] km_byte_array = new byte[4];
        System.arraycopy(atr, i, km_byte_array, 0, 4);
        long km = byteArrayToInt(km_byte_array);
        dynamicEventStr_res[0].Odometer = km;
        dynamicEventStr_temp[0].Odometer = km;
        myLog("Km = " + km / 1000.0);
    }

    /**
     * Reads the first four bytes as a big-endian number and multiplies it by 5. For example, 00 00
     * 01 00 is 256, which returns 1280, and getKm then logs it as Km = 1.28.
     */
    public long byteArrayToInt(byte[] b)
    {
        myLog("byteArrayToInt = " + MAccessories.byteArrayToHex(b));
        long value = 0;
        for (int i = 0; i < 4; i++) {
            long shift = (3 - i) * 8;
            value += (b[i] & 0xFF) << shift;
        }
        return value*5;
    }
    //***************************************************
    public void onDestroy() {
        myLog("MManageBluetooth ondestroy");
        test("onDestroy");
        Destroyed = true;
        context.unregisterReceiver(Remotedevicediscovered);
        context.unregisterReceiver(TachographBluetoothSystemHasBeenCollapsed);
        context.unregisterReceiver(StartAuthenticationProcess);
        ReceiversRegistered = false;

        // The reader thread, module and firmware thread are static, so they are cleared here and
        // do not outlive this instance.
        if (readBluetoothData != null)
        {
            readBluetoothData.interrupt();
            readBluetoothData= null;
        }
        if (watchdogtimer != null)
            watchdogtimer.interrupt();
        BluetoothCanWork = false;
        if (bluetoothmodule != null)
            bluetoothmodule.OnDestroy();
        bluetoothmodule = null;

        // A failure to close the socket is only logged, and cleanup continues.
        try {
            if (mBlueToothSocket != null)
                mBlueToothSocket.close();
        }
        catch (IOException ie)
        {
            myLog("mBlueToothSocket.close() Exception=" + ie.getMessage());
        }
        if (getFrontTrepsFromTachograph != null)
        {
            myLog("getFrontTrepsFromTachograph.OnDestroy()");
            getFrontTrepsFromTachograph.OnDestroy();
            getFrontTrepsFromTachograph = null;
        }
        if (getTrepsFromTachograph != null) {
            getTrepsFromTachograph.Ondestroy();
            getTrepsFromTachograph = null;
        }

        if (changingFirmwareThread !=null)
        {
            changingFirmwareThread.interrupt();
            changingFirmwareThread = null;
        }

        mBlueToothSocket = null;
        arrayForBlueToothDevice = null;
        mBlueToothDevice = null;
        watchdogtimer = null;


        System.gc();
    }

    //**************************************************************************************
    private void DriverCardInsertedTo0SlotIntent(MDynamicEventStr dynamicEventStr) {
        myLog("StartSettingActivityStatus = " + MSettings.StartSettingActivityStatus);
        // Acts only when StartSettingActivityStatus is 1.
        if (MSettings.StartSettingActivityStatus != 1)
            return;
        if (dynamicEventStr == null) return;
        // BluetoothIsWorking is cleared without a broadcast, so the next BluetoothIsWorkingIntent
        // sends bluetooth_device_is_working again.
        MManageBluetooth.BluetoothIsWorking = false;
        Intent newIntent = new Intent();
        newIntent.setAction("drivercard_inserted_to_0_slot");
        newIntent.putExtra("DriverId", dynamicEventStr.driver_id);
        newIntent.putExtra("Numberplate", dynamicEventStr.Numberplate);
        context.sendBroadcast(newIntent);
        myLog(" DriverId = " + dynamicEventStr.driver_id + " Numberplate = " + dynamicEventStr.Numberplate);
    }
    private void DriverCardInsertedTo0SlotIntent(String DriverId,String Numberplate)
    {
        myLog("DriverCardInsertedTo0Slot DriverId = " + DriverId + " MSettings.DriverId = " + MSettings.DriverId + " Numberplate = " + Numberplate);
        // The first card seen while no driver is stored becomes the stored driver and is saved by
        // broadcast. Cards of any other driver are then ignored.
        if (MSettings.DriverId.trim().equals(""))
        {
            MSettings.DriverId = DriverId;
            SaveDriverIdIntent();
        }
        if (!DriverId.equals(MSettings.DriverId)) return;
        // Without a number plate nothing is announced. Instead, the plate and the slot 0 driver id
        // are requested, and a later call is expected to carry them.
        if (Numberplate.trim().equals("")) {
            myLog(" GetNumberPlate");
            Intent newIntent = new Intent();
            newIntent.setAction("GetNumberPlate");
            context.sendBroadcast(newIntent);
            myLog(" GetDriverIdInSlot0");
            Intent newIntent2 = new Intent();
            newIntent2.setAction("GetDriverIdInSlot0");
            context.sendBroadcast(newIntent2);
            return;
        }

        MManageBluetooth.BluetoothIsWorking = false;
        Intent newIntent = new Intent();
        newIntent.setAction("drivercard_inserted_to_0_slot");
        newIntent.putExtra("DriverId", DriverId);
        newIntent.putExtra("Numberplate", Numberplate);
        context.sendBroadcast(newIntent);

        myLog( " DriverId = " + DriverId + " Numberplate = " + Numberplate);
    }
    private void SaveDriverIdIntent()
    {

        myLog("SaveDriverIdIntent");
        Intent newIntent = new Intent();
        newIntent.setAction("save_driverid");
        context.sendBroadcast(newIntent);

    }

    private void BluetoothIsNotWorkingIntent() {
        // Broadcasts only when the state changes from working to not working, so repeated failures
        // send one intent.
        if (!BluetoothIsWorking) return;
        BluetoothIsWorking =false;
        Intent intent = new Intent();
        intent.setAction("bluetooth_device_is_not_working");
        context.sendBroadcast(intent);
    }

    private void BluetoothDiscoveryIsFinishedIntent() {

        Intent intent = new Intent();
        intent.setAction("finish_dsicovery_bluetooth");
        context.sendBroadcast(intent);
    }

    /**
     * The watchdog is re-armed on every call, but the broadcast goes out only when the state
     * changes from not working to working.
     */
    private void BluetoothIsWorkingIntent() {
        StopStartWatchdog();
        if (BluetoothIsWorking) return;
        BluetoothIsWorking = true;
        Intent intent = new Intent();
        intent.setAction("bluetooth_device_is_working");
        context.sendBroadcast(intent);
    }

    /**
     * Each call cancels the pending watchdog and arms a new one. So every sign of working data
     * pushes the restart deadline out by another WatchdogTimerPeriod.
     */
    private void StopStartWatchdog() {
        MSettings.BluetoothCommunicationIsWorking = true;

        if (watchdogtimer != null) {
            watchdogtimer.interrupt();
            watchdogtimer = null;
            System.gc();
        }
        // No watchdog is armed while a vehicle unit download object exists, so a long download is
        // not cut by a restart.
        if (getFrontVehicleUnit!=null)
            return;

        watchdogtimer = new WatchdogTimer();
        watchdogtimer.start();
        myLog("watchdogtimer.start MSettings.BluetoothCommunicationIsWorking = " + MSettings.BluetoothCommunicationIsWorking);
    }
    private void StopWatchdog() {
        MSettings.BluetoothCommunicationIsWorking = true;

        if (watchdogtimer != null) {
            watchdogtimer.interrupt();
            watchdogtimer = null;
            System.gc();
        }
    }
    TimerThread timerThread;
    /**
     * This runs on the watchdog thread when the period expires, as well as from other callers. The
     * lock flag makes a nested call return at once.
     */
    public void DestroyBluetoothModuleAndRestart() {
        myLog("DestroyBluetoothModuleAndRestart = " + LockDestroyBluetoothModuleAndRestart.toString());
        test("DestroyBluetoothModuleAndRestart");
        if (LockDestroyBluetoothModuleAndRestart)
            return;

        LockDestroyBluetoothModuleAndRestart = true;
        MSettings.BluetoothCommunicationIsWorking = false;
        // The not-working state is published before any teardown, so listeners see it even if a
        // later step throws.
        BluetoothIsNotWorkingIntent();
        try {
            if (readBluetoothData != null)
            {
                readBluetoothData.interrupt();
                readBluetoothData = null;
                System.gc();
            }
            if (timerThread != null)
            {
                timerThread.interrupt();
                timerThread = null;
                System.gc();
            }

            if (getTrepsFromTachograph != null) {
                myLog("getTrepsFromTachograph start destroying");
                getTrepsFromTachograph.Ondestroy();
                getTrepsFromTachograph = null;
                System.gc();
            }

            if (getFrontTrepsFromTachograph != null) {
                myLog("getFrontTrepsFromTachograph start destroying");
                getFrontTrepsFromTachograph.OnDestroy();
                getFrontTrepsFromTachograph = null;
                System.gc();
            }
            if (bluetoothmodule != null) {
                bluetoothmodule.OnDestroy();
                bluetoothmodule = null;
                System.gc();
            }

            // The socket is closed after the module and download objects are destroyed. Close
            // errors are ignored because the socket is dropped anyway.
            BluetoothCanWork = false;
            if (mBlueToothSocket != null) {
                try {
                    mBlueToothSocket.close();
                } catch (Exception ie) {
                }

                mBlueToothSocket = null;
                System.gc();
            }

            if (mBlueToothDevice != null) {

                mBlueToothDevice = null;
                System.gc();
            }
            // A new TimerThread is started only after teardown finished, and the lock is released
            // after that.
            timerThread = new TimerThread();
            timerThread.start();
            LockDestroyBluetoothModuleAndRestart = false;
        }
        catch (Exception e)
        {
            myLogError("exception2 = " + e.getLocalizedMessage());
            LockDestroyBluetoothModuleAndRestart = false;
            DestroyBluetoothModuleAndRestart();
        }
    }
    private void StopGetFrontVehicleUnit()
    {
        myLog("StopGetFrontVehicleUnit");
        if (getFrontVehicleUnit != null)
        {
            getFrontVehicleUnit.OnDestroy();
            getFrontVehicleUnit = null;
            System.gc();
        }
    }
    /**
     * The front treps reader is stopped before a vehicle unit download starts. The watchdog is
     * stopped so it cannot restart the module mid-download.
     */
    private void GetDataFromVU()
    {
        myLog("GetDataFromVU from: " + MAccessories.DatetoyyyyMMdd(MSettings.VehicleUnitLastReadData));
        if (getFrontTrepsFromTachograph != null)
        {
            getFrontTrepsFromTachograph.OnDestroy();
            getFrontTrepsFromTachograph = null;
            System.gc();
        }
        // Only one download object is created. Further calls leave an existing one running.
        if (getFrontVehicleUnit == null) {
            StopWatchdog();
            getFrontVehicleUnit = new MGetFrontVehicleUnit(context, assetManager, bluetoothmodule, MSettings.Numberplate, MSettings.VehicleUnitLastReadData);
        }
    }

    /**
     * Starts only when no firmware thread is marked as working. Any leftover thread object is
     * interrupted before the new one starts.
     */
    private void changingfirmware() {

        if (!changingFirmwareThreadIsWorking) {

            if (changingFirmwareThread != null) {
                changingFirmwareThread.interrupt();
                changingFirmwareThread = null;
                System.gc();
            }

            changingFirmwareThreadIsWorking = true;
            changingFirmwareThread = new ChangingFirmwareThread();
            changingFirmwareThread.start();
        }
    }

}
