package BravoNo.LBluetoothCommunication;

import CalleTec.LGlobalData;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.DownloaderConfigurationStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.OdometerStr;
import eu.renvirel.stygy.commonlibrary.Ctools.CardStatements;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import java.io.IOException;
import java.util.Calendar;

/**
 * Routes UI notices either as Messages to handler or, when handler is null, as broadcasts through
 * the static context, so the broadcast paths need context to be set first.
 */
public class LManageFrontBluetooth {

    /**
     * These statics are shared by every instance. ChangingFirmwareThread waits on bluetoothmodule.
     */
    public static Boolean BluetoothIsWorking;
    // if the user clicked on cancel or some error occurs
    public static boolean BluetoothCanWork;
    public static LBluetoothmodule bluetoothmodule;
    public static Boolean debug;

    Handler handler = null; // send message here
    Handler ownhandler = null;

    static Context context;

    static CountDownTimer waitTimer;

    BluetoothAdapter mBlueToothAdapter  = null;
    BluetoothLeScanner bluetoothLeScanner = null;

    /**
     * The same callback instance must be passed to stopScan as to startScan, so it is kept final.
     */
    private final ScanCallback LeScanCallback;


    // -----------------------------------------------------------------------------------------

    class ChangingFirmwareThread extends Thread {

        Boolean interrupted = false;
        public LChangingFirmware changingFirmware = null;

        byte[] FirmwareCode = null;

        /**
         * Copies the array so later changes by the caller do not reach the firmware data. A null
         * argument leaves FirmwareCode null.
         */
        public ChangingFirmwareThread(byte[] FirmwareCode_)
        {
            if(FirmwareCode_ != null) {
                FirmwareCode = new byte[FirmwareCode_.length];
                System.arraycopy(FirmwareCode_, 0, FirmwareCode, 0, FirmwareCode_.length);
            }
        }
        public void interrupt(){
            myLog("ChangingFirmwareThread Interupt");
            interrupted = true;
            super.interrupt();
        }

        public void run() {

            myLogAlways("run ChangingFirmwareThread");

            // wait up to 5000 * 100 ms for the bluetooth module
            int counter = 5000;
            while(bluetoothmodule == null && counter > 0) {
                try {
                    Thread.sleep(100);
                    counter--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

            if(bluetoothmodule == null) {
                myLogAlways("LManageFrontBluetooth.bluetoothmodule == null");
                return;
            }

            myLogAlways("new MChangingFirmware(bluetoothmodule);");

            // OnDestroy runs right after construction and the reference is dropped, so the
            // LChangingFirmware object is used only inside this run.
            changingFirmware = new LChangingFirmware(bluetoothmodule, handler, ownhandler, FirmwareCode);
            changingFirmware.OnDestroy();
            changingFirmware = null;

            System.gc();
        }
    }
    // -----------------------------------------------------------------------------------------
    class PushButtonTimerSlot0 extends Thread {
        Boolean PushButtonTimerIsWorking = true;
        @Override
        public void interrupt() {
            PushButtonTimerIsWorking = false;
            super.interrupt();
        }

        /**
         * Sleeps 5 s. Only interrupt() clears PushButtonTimerIsWorking for this slot.
         */
        public void run() {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
        }
    }

    // -----------------------------------------------------------------------------------------
    class PushButtonTimerSlot1 extends Thread {
        Boolean PushButtonTimerIsWorking = true;
        @Override
        public void interrupt() {
            PushButtonTimerIsWorking = false;
            super.interrupt();
        }
        /**
         * PushButtonTimerIsWorking becomes false either after 5 s or on interrupt, which clears it
         * before the sleep is broken.
         */
        public void run() {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
            PushButtonTimerIsWorking = false;
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------------

    class TimerThread extends Thread {
        /**
         * Cancelling the shared timer here means a pending onFinish never runs and no connect is
         * attempted.
         */
        @Override
        public void interrupt() {
            super.interrupt();
            if(waitTimer != null) {
                waitTimer.cancel();
                waitTimer = null;
                System.gc();
            }
        }
        @Override
        public void run() {

            // CountDownTimer needs a Looper on the thread that creates it. Looper.loop() below
            // keeps this thread alive so onFinish can run, and it blocks until that looper quits.
            Looper.prepare();

            // waitTimer is static, so a new TimerThread first cancels a countdown left by an
            // earlier one, and only one pending connect attempt remains.
            if(waitTimer != null) {
                waitTimer.cancel();
                waitTimer = null;
                System.gc();
            }
            // The interval equals the total, so onTick does no work and onFinish fires once, 20 s
            // after start.
            waitTimer = new CountDownTimer(20000, 20000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    if(mBlueToothAdapter == null ) {
                        mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
                    }
                    bluetoothLeScanner = mBlueToothAdapter.getBluetoothLeScanner();
                    // A null LE scanner sets the global ble_not_supported flag, but the connect
                    // below still runs.
                    if (bluetoothLeScanner == null)
                        CGlobalDatas.ble_not_supported = true;

                    if (mBlueToothAdapter.isEnabled() && !(mBlueToothAdapter == null)) {
                        try {
                            // A blank stored address skips connecting. An IOException from
                            // ConnectBluetooth is swallowed, and nothing here retries.
                            if (!LGlobalData.usablecradreadermacaddress.trim().equals("")) {
                                myLog("getRemoteDevice 1");
                                BluetoothDevice mBlueToothDevice = mBlueToothAdapter.getRemoteDevice(LGlobalData.usablecradreadermacaddress);
                                ConnectBluetooth(mBlueToothDevice);
                            }
                        } catch (IOException e) {
                        }
                    }
                }
            }.start();
            Looper.loop();
        }
    }

    class ReadBluetoothData extends Thread {

        Boolean IsInterupted = false;

        String NumberPlate = null;

        String DriverIdInSlot0 = null;
        String DriverIdInSlot1 = null;

        byte[] downloadeddata = null;

        /**
         * Creating the reader sets the static BluetoothCanWork to true, and interrupting it sets
         * it back to false and hides both reading buttons.
         */
        ReadBluetoothData() {
            BluetoothCanWork = true;
            myLog("create ReadBluetoothData");
        }

        @Override
        public void interrupt() {
            myLog("readBluetoothData.interrupt() start");
            IsInterupted = true;
            BluetoothCanWork = false;
            HideCradReadingButton();
            HideTachographReadingButton();
            super.interrupt();
        }

    }


    // ---------------------------------------------------------------------------------------------------------------------------
    private void SetChangeFirmwareWarning(String str) {
        myLog("SetChangeFirmwareWarning message = " + str);
        Intent intent = new Intent();
        intent.setAction("SetChangeFirmwareWarning");
        intent.putExtra("text", str);
        context.sendBroadcast(intent);
    }

    private void WarningMessage(String str) {
        myLog("WarningMessage".concat(" ").concat(str));
        Intent intent = new Intent();
        intent.setAction("ShowWarning");
        intent.putExtra("message", str);
        context.sendBroadcast(intent);
    }

    /**
     * A handler, when present, takes precedence over the broadcast.
     */
    private void ShowCradReadingButton() {
        myLog("ShowCradReadingButton 1.");
        if(handler != null) {
            myLog("ShowCradReadingButton handler != null");
            sendingmessagetohandler(CGlobalHandlerTypes.ShowCradReadingButton);
        }else {
            myLog("ShowCradReadingButton");
            Intent intent = new Intent();
            intent.setAction("ShowCradReadingButton");
            context.sendBroadcast(intent);
        }
    }

    private void HideCradReadingButton() {
        if(handler != null) {
            sendingmessagetohandler(CGlobalHandlerTypes.HideCradReadingButton);
        }else {
            myLog("HideCradReadingButton");
            Intent intent = new Intent();
            intent.setAction("HideCradReadingButton");
            context.sendBroadcast(intent);
        }
    }

    private void WaitForCardReader() {
        if(handler != null) {
            sendingmessagetohandler(CGlobalHandlerTypes.WaitForCardReader);
        }else {
            myLog("HideCradReadingButton");
            Intent intent = new Intent();
            intent.setAction("HideCradReadingButton");
            context.sendBroadcast(intent);
        }
    }


    /**
     * Tachograph buttons are shown only through a broadcast. When a handler is present this does
     * nothing.
     */
    private void ShowTachographReadingButton() {
        if(handler != null) {
            return;
        }
        myLog("ShowTachographReadingButton");
        Intent intent = new Intent();
        intent.setAction("ShowTachographReadingButton");
        context.sendBroadcast(intent);
    }

    private void HideTachographReadingButton() {
        if(handler != null) {
            return;
        }
        myLog("HideTachographReadingButton");
        Intent intent = new Intent();
        intent.setAction("HideTachographReadingButton");
        context.sendBroadcast(intent);
    }

    private void GetFromInternetVehicleUnitLastReadDate(String NumberPlate) {
        Intent intent = new Intent();
        intent.setAction("GetFromInternetVehicleUnitLastReadDate");
        intent.putExtra("VehicleId",  NumberPlate);
        context.sendBroadcast(intent);
    }

    /**
     * All handler messages carry what = order.ordinal(), so the receiver must decode with the same
     * CGlobalHandlerTypes enum, and reordering that enum changes what every message means. With a
     * null handler the message is dropped without notice.
     */
    public void sendingmessagetohandler(CGlobalHandlerTypes order) {

        if(handler == null) {
            return;
        }
        myLog("sendingmessagetohandler" + " = " + order.name());

        Message msg = Message.obtain(null, order.ordinal());
        msg.what = order.ordinal();
        handler.sendMessage(msg);
    }

    public void sendingmessagetohandler(CGlobalHandlerTypes order, int parameter1, int parameter2) {

        if(handler == null) {
            return;
        }
        myLog("sendingmessagetohandler" + " = " + order.name());

        Message msg = Message.obtain(null, order.ordinal());
        msg.what = order.ordinal();
        msg.arg1 = parameter1;
        msg.arg2 = parameter2;
        handler.sendMessage(msg);
    }

    public void sendingmessagetohandler(CGlobalHandlerTypes order, int parameter1, int parameter2, Calendar staff ) {

        if(handler == null) {
            return;
        }
        myLog("sendingmessagetohandler" + " = " + order.name());

        Message msg = Message.obtain(null, order.ordinal());
        msg.what = order.ordinal();
        msg.arg1 = parameter1;
        msg.arg2 = parameter2;
        msg.obj = staff;
        handler.sendMessage(msg);
    }

    public void sendingmessagetohandler(CGlobalHandlerTypes order, int arg1) {

        if(handler == null) {
            return;
        }
        myLog("sendingmessagetohandler" + " = " + order.name());

        Message msg = Message.obtain(null, order.ordinal());
        msg.what = order.ordinal();
        msg.arg1 = arg1;
        handler.sendMessage(msg);
    }

    /**
     * The array is passed by reference, so the receiver sees any later change to it.
     */
    public void sendingmessagetohandler(CGlobalHandlerTypes order, byte[] obj) {

        if(handler == null) {
            return;
        }
        myLog("sendingmessagetohandler" + " = " + order.name());

        Message msg = Message.obtain(null, order.ordinal());
        msg.what = order.ordinal();
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    // sending messages to own handler
    public void sendingmessagetoownhandler(CGlobalHandlerTypes order) {

        if(ownhandler == null) {
            return;
        }

        Message msg = Message.obtain(null, order.ordinal());
        msg.what = order.ordinal();
        ownhandler.sendMessage(msg);
    }

    // sending messages to own handler
    public void sendingmessagetoownhandler(CGlobalHandlerTypes order, DownloaderConfigurationStr obj) {

        if(ownhandler == null) {
            return;
        }

        Message msg = Message.obtain(null, order.ordinal());
        msg.what = order.ordinal();
        msg.obj = obj;
        ownhandler.sendMessage(msg);
    }

    // sending messages to own handler
    public void sendingmessagetoownhandler(CGlobalHandlerTypes order, byte[] desiredoutputmessage) {

        if(ownhandler == null) {
            return;
        }

        if(desiredoutputmessage == null)
            return;

        myLog("sendingmessagetoownhandler" + " actualmessage = " + order.name() + " order = " + CAccessories.byteArrayToHex(desiredoutputmessage));

        Message msg = Message.obtain(null, order.ordinal());
        msg.what = order.ordinal();
        msg.obj = desiredoutputmessage;
        ownhandler.sendMessage(msg);
    }

    // sending messages to own handler
    public void sendingmessagetoownhandler(CGlobalHandlerTypes order, BluetoothDevice bluetoothDevice) {
        myLog("sendingmessagetoownhandler" + " = " + order.name());
        if(ownhandler == null) {
            return;
        }

        Message msg = Message.obtain(null, order.ordinal());
        msg.what = order.ordinal();
        msg.obj = bluetoothDevice;
        ownhandler.sendMessage(msg);
        myLog("sendingmessagetoownhandler was sent");
    }

    public void sendingmessagetohandler(CGlobalHandlerTypes order, String dManufacturer) {
        if(handler == null) {
            return;
        }

        myLog("handler" + " = " + order.name() + " message = " + dManufacturer);

        Message msg = Message.obtain(null, order.ordinal());
        msg.what = order.ordinal();
        msg.obj = dManufacturer;
        handler.sendMessage(msg);
    }

    public void sendingmessagetohandler(CGlobalHandlerTypes order, OdometerStr DriverId) {
        if(handler == null) {
            return;
        }

        myLog("handler" + " = " + order.name() + " message = " + CGlobalHandlerTypes.DriverId);

        Message msg = Message.obtain(null, order.ordinal());
        msg.what = order.ordinal();
        msg.obj = DriverId;
        handler.sendMessage(msg);
    }




    public void sendingmessagetohandler(CGlobalHandlerTypes order, String dManufacturer, int parameter1) {
        if(handler == null) {
            return;
        }
        myLog("handler" + " = " + order.name() + " message = " + dManufacturer);

        Message msg = Message.obtain(null, order.ordinal());
        msg.what = order.ordinal();
        msg.arg1 = parameter1;
        msg.obj = dManufacturer;
        handler.sendMessage(msg);
    }

    public void sendingmessagetohandler(CGlobalHandlerTypes order, CardStatements driver_type_) {
        if(handler == null) {
            return;
        }

        Message msg = Message.obtain(null, order.ordinal());
        msg.what = order.ordinal();
        msg.obj = driver_type_;
        handler.sendMessage(msg);
    }

    /**
     * Null payloads are dropped, so the receiver never gets a null obj for this type.
     */
    public void sendingmessagetohandler(CGlobalHandlerTypes order, TachographTimeEventStr obj) {
        if(handler == null) {
            return;
        }
        if(obj == null)
            return;

        Message msg = Message.obtain(null, order.ordinal());
        msg.what = order.ordinal();
        msg.obj = obj;
        handler.sendMessage(msg);
    }



    public void sendingmessagetohandler(CGlobalHandlerTypes order, Calendar cal) {
        if(handler == null) {
            return;
        }
        if(cal == null)
            return;

        Message msg = Message.obtain(null, order.ordinal());
        msg.what = order.ordinal();
        msg.obj = cal;
        handler.sendMessage(msg);
    }

    public void sendingmessagetohandler(CGlobalHandlerTypes order, MDynamicEventStr obj) {

        if(obj == null)
            return;
        if(handler == null) {
            return;
        }

        myLog("dynamic event = ", obj);

        Message msg = Message.obtain(null, order.ordinal());
        msg.what = order.ordinal();
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * The device is checked before the handler because its address is logged.
     */
    public void sendingmessagetohandler(CGlobalHandlerTypes order, BluetoothDevice mBlueToothDevice) {
        if(mBlueToothDevice == null)
            return;
        if(handler == null) {
            return;
        }
        myLog("device getAddress = ", mBlueToothDevice.getAddress());

        Message msg = Message.obtain(null, order.ordinal());
        msg.what = order.ordinal();
        msg.obj = mBlueToothDevice;
        handler.sendMessage(msg);
    }


    String group;

    /**
     * Calling this again does nothing once ownhandler exists. The Handler binds to the Looper of
     * the calling thread, so the call must come from a thread that has one.
     */
    private void createownHandler() {

        if(ownhandler != null)
            return;

        MyCallback mCallback = new MyCallback();
        ownhandler = new Handler(mCallback);

    }

    /**
     * With enable, scanning starts at once and again after scantime ms on handler. If
     * BluetoothIsWorking is false at that point, a restart is requested through ownhandler. Both
     * handler and bluetoothLeScanner must be non-null, and BluetoothIsWorking must be set before
     * the delayed run.
     */
    private void scanLeDevice(final boolean enable, int scantime) {

        if (enable) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    myLog("bluetoothLeScanner.startScan(LeScanCallback)");
                    bluetoothLeScanner.startScan(LeScanCallback);

                    if(!BluetoothIsWorking)
                        sendingmessagetoownhandler(CGlobalHandlerTypes.StartBluetoothScanAgain);
                }
            }, scantime);
            myLog("bluetoothLeScanner.startScan(LeScanCallback)");
            bluetoothLeScanner.startScan(LeScanCallback);

        } else {
            bluetoothLeScanner.stopScan(LeScanCallback);
        }

    }

    private void myLoge(String log_text)
    {
        if(!debug)
            return;

        myLoge(group, log_text);
        CAccessories.myLog(group, log_text);
    }


    /**
     * debug is a Boolean and must be set before any log call, otherwise unboxing it throws.
     */
    private void myLog(String log_text)
    {
        if(!debug)
            return;

        myLog(group, log_text);
    }

    private void myLog(String log_text, MDynamicEventStr param)
    {
        if(!debug)
            return;

        if(param == null) {
            myLog(log_text);
            return;
        }

        // card_statement, staff and driver_activity are dereferenced without checks, so they must
        // be non-null whenever debug logging is on.
        String log_text2 = log_text.concat(" time =").concat(LAccessories.DatetoyyyyMMddHHmmss(param.tachograph_time));
        log_text2 = log_text2.concat(" card_statement = ").concat(param.card_statement.name());
        log_text2 = log_text2.concat(" type = ").concat(String.valueOf(param.driver_type));
        log_text2 = log_text2.concat(" staff = ").concat(param.staff.toString());
        log_text2 = log_text2.concat(" driver_activity = ").concat(param.driver_activity.name());
        log_text2 = log_text2.concat(" slot_number = ").concat(String.valueOf(param.slot_number));
        log_text2 = log_text2.concat(" driver_id = ").concat(String.valueOf(param.driver_id));
        log_text2 = log_text2.concat(" Odometer = ").concat(String.valueOf(param.Odometer));
        log_text2 = log_text2.concat(" Numberplate = ").concat(String.valueOf(param.Numberplate));

        myLog(log_text2);
    }

    private void myLog(String log_text, TachographTimeEventStr param)
    {
        if(!debug)
            return;

        if(param == null) {
            myLog(log_text);
            return;
        }

        String log_text2 = log_text.concat(" driver_id = ").concat(String.valueOf(param.DriverId));

        log_text2 = log_text2.concat(" tachographtime =").concat(LAccessories.DatetoyyyyMMddHHmmss(param.tachographtime));

        // These two fields may be null and are left out of the line.
        if(param.cardStatements != null)
            log_text2 = log_text2.concat(" card_statement = ").concat(param.cardStatements.name());
        if(param.driverEventType != null)
            log_text2 = log_text2.concat(" driverEventType = ").concat(param.driverEventType.name());
        log_text2 = log_text2.concat(" duration = ").concat(String.valueOf(param.duration));
        myLog(log_text2);
    }


    private void myLoge(String taskname, String error)
    {
        if(!debug)
            return;


        if(CGlobalDatas.Endversion)
            return;

        Log.e(taskname, error);
    }

    /**
     * When debug is on, CAccessories.myLog always records the line, and Log.e is skipped when
     * Endversion is set.
     */
    private void myLog(String taskname, String error)
    {
        if(!debug)
            return;

        CAccessories.myLog(taskname, error);

        if(CGlobalDatas.Endversion)
            return;

        Log.e(taskname, error);
    }

    /**
     * Ignores debug and records a semicolon-separated quoted line. For group "G" and error "E" it
     * gives taskname=";"G";<tab><tab>;"Error=";"E".
     */
    public void myLogError(String error)
    {
        String taskname_ = "taskname=\";\"".concat(group).concat("\";\t\t;\"Error=\";\"").concat(error).concat("\"");
        CAccessories.myLog(group, taskname_);

        if(CGlobalDatas.Endversion)
            return;

        Log.e(group, error);
    }

    /**
     * Like myLogError it ignores debug, but records the text unformatted.
     */
    private void myLogAlways(String error)
    {
        CAccessories.myLog(group, error);
        if(CGlobalDatas.Endversion)
            return;

        Log.e(group, error);
    }

    private void DedicatedCardIsSlot0() {}

    private void DrivingInStaff() {}

    private void GetSlotFromTachograph(String driverId, Boolean first, Boolean second, Boolean third) {}

    private void GetSlotsFromTachograph(String driverId, Boolean flag) {}


}
