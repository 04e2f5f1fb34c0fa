package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MReadtrepStrategy.MTrepsReadingStrategy;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mddd_manages.MCreateDriverEventList;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MManageBluetooth {
    private void Start_Direct_Write_Intent()
    {
        myLog("Bluetooth_Start_Direct_Write");
        Intent intent = new Intent("Bluetooth_Start_Direct_Write");
        context.sendBroadcast(intent);
    }

    private void RenviRel_Device_type(String DeviceType)
    {
        myLog("Bluetooth_Start_Direct_Write");
        Intent intent = new Intent("Bluetooth_Device_type");
        intent.putExtra("device_type", DeviceType);
        context.sendBroadcast(intent);
    }


    private Calendar Today()
    {
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        Calendar cal2= Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return cal2;
    }

    private Calendar DatesAddDay(Calendar Date, int value)
    {
        if (null == Date)
        {
            return null;
        }
        // The clone leaves the caller's Calendar unchanged.
        Calendar c = (Calendar) Date.clone();
        Calendar now = new GregorianCalendar(c.getTimeZone());
        // Adds whole 24-hour blocks of milliseconds, not calendar days. The long literals keep the
        // product in long range. Example: value 2 adds 2 × 86,400,000 = 172,800,000 ms. In a zone
        // with a daylight-saving change, the wall-clock time shifts by an hour. Negative values go
        // back.
        now.setTimeInMillis(c.getTimeInMillis()+value*(24*60l*60l*1000l));
        return now;
    }

    private Calendar DatesAddMonth(Calendar Date, int value)
    {
        if (null == Date)
        {
            return null;
        }
        Calendar c = (Calendar) Date.clone();
        // Calendar.add clamps the day of month, so 31 January plus one month gives the last day of
        // February.
        c.add(Calendar.MONTH, value);
        return c;
    }

    private byte [] ReadFile(String Filename)
    {
        File fl;
        // Files come from the RenviRel folder on external storage. Returns null if the file is
        // missing or reading fails. A length beyond int range is cut by the cast.
        String completeFolderName = Environment.getExternalStorageDirectory().toString()+"/RenviRel/";
        fl = new File(completeFolderName.concat(Filename));
        int size = (int) fl.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(fl));
            buf.read(bytes, 0, bytes.length);
            buf.close();
            return bytes;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Static and shared by all instances. It must be set before any broadcast helper runs.
     */
    static Context context;

    private void DiscoveredDevice(BluetoothDevice _Device)
    {
        if (null == _Device)
        {
            return;
        }
        myLog("Intent DiscoveredDevice = "+_Device.getName());
        Intent intent = new Intent();
        intent.setAction("discovered_bluetooth_device");
        intent.putExtra("Device", _Device);
        context.sendBroadcast(intent);
    }

    private void SaveOffsettime(int Offsettime)
    {
        Intent intent = new Intent();
        intent.setAction("SAVE_Offset_time");
        intent.putExtra("SAVE_Offset_time", Offsettime);
        context.sendBroadcast(intent);
    }

    private void PushNewButton()
    {
        myLog("PushNewButton");
        Intent intent = new Intent();
        intent.setAction("PushNewButton");
        context.sendBroadcast(intent);

        // Sent after PushNewButton, in this order.
        Intent intent1 = new Intent();
        intent1.setAction("Save_RECEIVED_DRIVEREVENT");
        context.sendBroadcast(intent1);
    }

    private void ReceiveSlot0()
    {
        myLog("ReceiveSlot0");
        MSettings.Numberplate="JGD160";
        MSettings.DriverCradInSlot0="HUG00001102530";
        MSettings.DriverId="HUG00001102530";

        Intent intent = new Intent();
        intent.setAction("receive_slot0");
        context.sendBroadcast(intent);
    }

    private void SlotsStatement(MCardStatements Statement)
    {

        myLog("MCardStatements = "+Statement.name());
        Intent intent = new Intent();
        intent.setAction("slotsStatement");
        // Sent as the enum name, so receivers need valueOf. A null Statement throws.
        intent.putExtra("Statement",Statement.name());
        context.sendBroadcast(intent);
    }

    private void VehicleManufacturerECUSoftwareNumberIntent(byte version)
    {
        myLog("VehicleManufacturerECUSoftwareNumberIntent");
        Intent intent = new Intent();
        intent.setAction("VehicleManufacturerECUSoftwareNumber");
        intent.putExtra("version",version);
        context.sendBroadcast(intent);
    }

    private void CompanyCardHasBeenInserted(String VehicleId)
    {
        // VehicleId is only logged; the broadcast carries no extras.
        myLog("CompanyCardHasBeenInserted VehicleId = "+VehicleId);
        Intent intent = new Intent();
        intent.setAction("CompanyCardHasBeenInserted");
        context.sendBroadcast(intent);
    }

    public void PAIR (BluetoothDevice Device){

        Device.setPairingConfirmation(true);
        Device.createBond();
    }

    private void CheckNewFirmwareVersion()
    {
        myLog("CheckNewFirmwareVersion ");
        Intent intent = new Intent();
        intent.setAction("CheckingFirmWareNewVersion");
        context.sendBroadcast(intent);

        // The check time is stamped in UTC after the broadcast is sent.
        MSettings.Checked_device_firmware_time = MAccessories.CalendarNowUTC();
    }

    private void MChangingFirmware() {
        myLog("GetFirmware");
        MAccessories.toast("Downloaded firmware version");
        Intent intent = new Intent();
        intent.setAction("GetFirmware");
        context.sendBroadcast(intent);
        // After the broadcast, the downloaded version is recorded as the module's version.
        MSettings.BluetoothModuleSoftwareVersionNumber=MSettings.Downloaded_firmware_version;
    }

    private void DedicatedCardIsSlot0()
    {
        myLog("DedicatedCardIsSlot0");
        MAccessories.toast("DedicatedCardIsSlot0");

        Intent intent = new Intent();
        intent.setAction("DedicatedCardIsSlot0");
        context.sendBroadcast(intent);
    }

    private void DrivingInStaff()
    {
        // Does nothing unless StartSettingActivityStatus is exactly 1.
        if (MSettings.StartSettingActivityStatus!=1)
            return;
        myLog("DrvingInStaff");
        MAccessories.toast("DrvingInStaff");

        Intent intent = new Intent();
        intent.setAction("DrivingInStaff");
        context.sendBroadcast(intent);
    }

    private void GetVehicleUnitLastReadDateFromDataBase()
    {
        myLog("GetVehicleUnitLastReadDatefromDataBase");

        Intent intent = new Intent();
        intent.setAction("GetVehicleUnitLastReadDate");
        context.sendBroadcast(intent);
    }

    private void K_line_statement(Boolean statement) {

        // A null statement throws on toString.
        myLog("K_line_statement = " + statement.toString());

        Intent intent = new Intent();
        intent.setAction("K_line_statement");
        intent.putExtra("statement", statement);
        context.sendBroadcast(intent);
    }

    public static Boolean changingFirmwareIsWorking;

    private void myLoge(String Textstring)
    {
        if (!debug) return;
        myLoge(group, Textstring);
        MAccessories.myLog(group, Textstring);
    }

    private void myLoge(String group, MCreateDriverEventList EventList)
    {
        if (!debug) return;

        if (null==EventList)
        {
            myLoge(group + " = " + "üres");
            return;
        }

        group.concat(" VehicleIdentificationNumber = ").concat(EventList.VehicleIdentificationNumber).concat(" NumberPlate= "
        ).concat(EventList.NumberPlate).concat(" DriverId= ").concat(EventList.DriverId);

        if (null != EventList.DynamicEvents)
        {
            for(int index = 0; index< EventList.DynamicEvents.size(); index++)
            {
                MDriverEvent DriverEvent = EventList.DynamicEvents.get(index);
                group.concat(" index = ").concat(Integer.toString(index)).concat(" time ="
                ).concat(MAccessories.DatetoyyyyMMddHHmmss(DriverEvent.time)).concat(" card_statement = ").concat(DriverEvent.card_statement.name()
                ).concat(" type = ").concat(DriverEvent.type.name()).concat(" staff = ").concat(DriverEvent.staff.name()).concat(" slot_number = "
                ).concat(String.valueOf(DriverEvent.slot_number));
            }
        }
    }

    private void test(String My)
    {
        if (null == this.getFrontTrepsFromTachograph) {
            myLog(My.concat(" ").concat("getFrontTrepsFromTachograph==null"));
        }

        if (null != this.getFrontTrepsFromTachograph) {
            myLog(My.concat(" ").concat("getFrontTrepsFromTachograph!=null"));
        }
    }

    private void myLog(String Textstring)
    {
        // debug is a Boolean, so it must be set before any logging call, or unboxing throws. This
        // overload logs under the fixed tag "MManageBluetooth", not under group.
        if (!debug) return;
        myLog("MManageBluetooth", Textstring);
    }
    private void myLog(String group, MDynamicEventStr DynamicEvent)
    {
        // Every enum and object field of DynamicEvent used below must be non-null.
        if (!debug) return;
        group= group.concat(" time =").concat(MAccessories.DatetoyyyyMMddHHmmss(DynamicEvent.tachograph_time)
        ).concat(" card_statement = ");

        group= group.concat(DynamicEvent.card_statement.name()
        ).concat(" type = ");

        group= group.concat(String.valueOf(DynamicEvent.driver_type)).concat(" staff = "
        ).concat(DynamicEvent.staff.toString()).concat(" driver_activity = ");

        group = group.concat(DynamicEvent.driver_activity.name()
        ).concat(" slot_number = ").concat(String.valueOf(DynamicEvent.slot_number)
        ).concat(" driver_id = ");

        group = group.concat(String.valueOf(DynamicEvent.driver_id)
        ).concat(" Odometer = ").concat(String.valueOf(DynamicEvent.Odometer)
        ).concat(" Numberplate = ");

        group = group.concat(String.valueOf(DynamicEvent.Numberplate));
        myLog(group);
    }

    private void myLoge(String group, String Textstring)
    {
        if (!debug) return;
        Log.e(group, Textstring);
    }

    /**
     * Writes both to logcat and through MAccessories. The two-argument myLoge writes only to
     * logcat.
     */
    private void myLog(String group, String Textstring)
    {
        if (!debug) return;
        Log.e(group, Textstring);
        MAccessories.myLog(group, Textstring);
    }

    public void myLogError(String Token)
    {
        // Written even when debug is off, in the form taskname=";"group";\t\t;"Error=";"Token".
        String error="taskname=\";\"".concat(group).concat("\";\t\t;\"Error=\";\"").concat(Token).concat("\"");
        MAccessories.myLog(group, error);
        Log.e(group, Token);
    }


    class WatchdogTimer extends Thread
    {
        Boolean WatchdogIsWorking = true;

        @Override
        public void interrupt() {

            // The flag is cleared before super.interrupt(), so it is already false when the
            // sleeping run() wakes.
            WatchdogIsWorking = false;
            super.interrupt();
        }

        @Override
        public void run() {

            try {
                // The watchdog fires only if nothing interrupts it for the whole
                // WatchdogTimerPeriod. Interrupting it returns without touching any state.
                this.sleep(MSettings.WatchdogTimerPeriod);
            } catch (InterruptedException e) {
                return;
            }
            // Order after expiry: the communication flag is cleared, the module is restarted,
            // IsThreDataInBluetooth is set true exactly when NoReadBluetoothDataBlock is nonzero,
            // and the counter is reset to 0 for the next period.
            myLog("WatchdogTimer set BluetoothCommunicationIsWorking = false;");
            MSettings.BluetoothCommunicationIsWorking = false;
            DestroyBluetoothModuleAndRestart();
            if (0 == NoReadBluetoothDataBlock)
            {
                MStaticVariables.IsThreDataInBluetooth = false;
            }
            else
            {
                MStaticVariables.IsThreDataInBluetooth = true;
            }
            NoReadBluetoothDataBlock = 0;
        }
    }

    class TimerThread extends Thread
    {
        @Override
        public void interrupt()
        {
            super.interrupt();
            if (null != waitTimer)
            {
                waitTimer.cancel();
                waitTimer = null;
                System.gc();
            }
        }

        @Override
        public void run()
        {
            // CountDownTimer delivers its callbacks through the Looper of the thread that creates
            // it. Without prepare() here, creating the timer on this worker thread would fail.
            Looper.prepare();
            // waitTimer is static, so a pending reconnect from any instance is cancelled and only
            // one remains.
            if (null != waitTimer)
            {
                waitTimer.cancel();
                waitTimer = null;
                System.gc();
            }
            // after 20 seconds, try to reconnect to the stored device
            waitTimer = new CountDownTimer(20000L, 20000L) {
                // The interval equals the total time, so ticks do nothing and only onFinish does
                // work.
                public void onTick(long millisUntilFinished) {
                    return;
                }
                public void onFinish() {
                    if (null == mBlueToothAdapter)
                    {
                        mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
                    }
                    if (null == mBlueToothAdapter)
                    {
                        return;
                    }
                    if (!mBlueToothAdapter.isEnabled())
                    {
                        return;
                    }
                    BluetoothDevice mBlueToothDevice = null;
                    try {
                        // A blank stored address means no device was chosen, and nothing is
                        // attempted.
                        if (!MSettings.BluetoothMacAddress.trim().equals(""))
                        {
                            mBlueToothDevice = mBlueToothAdapter.getRemoteDevice(MSettings.BluetoothMacAddress);
                            // A failed connect is ignored here, and onFinish schedules no further
                            // attempt.
                            ConnectBluetooth(mBlueToothDevice);
                        }
                    } catch (IOException e) {

                        }
                }
            }.start();
            // Blocks for the life of the thread so that onFinish can still be delivered.
            Looper.loop();
        }
    }
    private MDynamicEventStr[] dynamicEventslot1;
    private void SetTachoGraphTimeIntent(Calendar TachoGraphtime)
    {
        if (null == TachoGraphtime)
        {
            return;
        }
        // tachotime only ever moves forward. An older time is still broadcast but not stored.
        if (MSettings.tachotime.before(TachoGraphtime))
        {
            MSettings.tachotime= (Calendar) TachoGraphtime.clone();
        }
        myLog("SetTachoGraphTimeIntent = "+MAccessories.DatetoyyyyMMddHHmm(TachoGraphtime));
        Intent intent = new Intent("receive_tachotime");
        intent.putExtra("time", TachoGraphtime.getTimeInMillis());
        context.sendBroadcast(intent);
    }
    private void Clear5SeconsTimer0()
    {

        if (null != pushButtonTimerSlot0)
        {
            // Interrupting makes the old timer's sleep end early and return.
            pushButtonTimerSlot0.interrupt();
            pushButtonTimerSlot0 = null;
            System.gc();
        }
    }
    private void StopStartPushButtonTimerSlot0()
    {

        myLog("StopStartPushButtonTimerSlot0");
        Clear5SeconsTimer0();
        pushButtonTimerSlot0 = new PushButtonTimerSlot0();
        pushButtonTimerSlot0.start();
        myLog("StopStartPushButtonTimerSlot0 timer start");
    }
    private void Clear5SeconsTimer1()
    {

        if (null != pushButtonTimerSlot1)
        {
            pushButtonTimerSlot1.interrupt();
            pushButtonTimerSlot1 = null;
            System.gc();
        }
    }
    private void StopStartPushButtonTimerSlot1()
    {
        myLog("StopStartPushButtonTimerSlot1");
        // Copies dynamicEventslot1[0] before the timer restarts, so later changes to the array do
        // not alter what gets stored. The array must be non-null and non-empty here.
        lastdynamicEventslot1 = (MDynamicEventStr) dynamicEventslot1[0].clone();
        myLog("wait button event lastdynamicEventslot1 = "+ lastdynamicEventslot1.driver_activity.name());
        // Each call cancels the pending 5 second wait, so a burst of events stores only the last
        // one, 5 seconds after the burst ends. An interrupted timer returns without storing
        // anything.
        Clear5SeconsTimer1();
        pushButtonTimerSlot1 = new PushButtonTimerSlot1();
        pushButtonTimerSlot1.start();
        myLog("StopStartPushButtonTimerSlot1 timer start");
    }


    class PushButtonTimerSlot0 extends Thread
    {
        Boolean PushButtonTimerIsWorking = true;

        @Override
        public void interrupt() {

            PushButtonTimerIsWorking = false;
            super.interrupt();
        }

        @Override
        public void run() {
            try {
                this.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
    PushButtonTimerSlot0 pushButtonTimerSlot0;

    class PushButtonTimerSlot1 extends Thread
    {
        Boolean PushButtonTimerIsWorking = true;

        @Override
        public void interrupt() {

            PushButtonTimerIsWorking = false;
            super.interrupt();
        }

        @Override
        public void run() {

            try {
                this.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
            // lastdynamicEventslot1 is static, so every instance stores whichever snapshot was
            // taken last.
            myLog("Store button event lastdynamicEventslot1 = "+ lastdynamicEventslot1.driver_activity.name());
            DriverEventAdd(lastdynamicEventslot1);
            PushButtonTimerIsWorking = false;
        }
    }
    PushButtonTimerSlot1 pushButtonTimerSlot1;
    private static MDynamicEventStr lastdynamicEventslot1;

    Boolean debug;
    String group;


    class ChangingFirmwareThread extends  Thread
    {
        Boolean ChangingFirmwareThread = true;
        MChangingFirmware changingFirmware = null;

        @Override
        public void interrupt() {
            // If interrupted while the firmware object still exists, it is destroyed here.
            if (null != changingFirmware)
            {
                changingFirmware.OnDestroy();
                changingFirmware = null;
                System.gc();
            }
            ChangingFirmwareThread = false;
            super.interrupt();
        }

        @Override
        public void run() {
            // changingFirmwareIsWorking stays true from here to the end of run(), covering the
            // teardown of both trep readers.
            changingFirmwareIsWorking = true;
            // Both trep readers are destroyed and nulled before MChangingFirmware is built on the
            // shared bluetoothmodule.
            if (null != getTrepsFromTachograph){
                getTrepsFromTachograph.Ondestroy();
                getTrepsFromTachograph = null;
            }
            if (null != getFrontTrepsFromTachograph) {
                getFrontTrepsFromTachograph.OnDestroy();
                getFrontTrepsFromTachograph = null;
            }
            System.gc();

            changingFirmware = new MChangingFirmware(bluetoothmodule);
            changingFirmware.OnDestroy();
            changingFirmware = null;
            System.gc();
            ChangingFirmwareThread = false;

            changingFirmwareIsWorking = false;
        }
    }

    public static boolean BluetoothCanWork;
    private static MBluetoothmodule bluetoothmodule;
    static CountDownTimer waitTimer;

    MGetTrepsFromTachograph getTrepsFromTachograph = null;
    MGetFrontTrepsFromTachograph getFrontTrepsFromTachograph = null;
    MTrepsReadingStrategy trepsReadingStrategy = null;


    class ReadBluetoothData extends Thread
    {

        /**
         * Creating a reader marks Bluetooth as usable again.
         */
        ReadBluetoothData() {
            BluetoothCanWork = true;
            myLog("create ReadBluetoothData");
        }
        private byte [] CreatePeterFrame(byte Code)
        {
            byte [] Data = new byte[4];

            // The frame is '[', code, 0, ']'. For code 0x05 the bytes are 5B 05 00 5D.
            Data[0]=(byte) '[';
            Data[1]=Code;
            Data[2]=0;
            Data[3]=(byte) ']';
            return Data;
        }
        @Override
        public void interrupt() {
            myLog("readBluetoothData.interrupt() start");

            // Cleared before the strategy is destroyed, so anything checking BluetoothCanWork sees
            // false first.
            BluetoothCanWork = false;
            if (null  != trepsReadingStrategy)
            {
                trepsReadingStrategy.OnDestroy();
                trepsReadingStrategy = null;
                System.gc();
            }
            super.interrupt();
        }
    }

    static int NoReadBluetoothDataBlock;

    BluetoothAdapter mBlueToothAdapter = null;

}
