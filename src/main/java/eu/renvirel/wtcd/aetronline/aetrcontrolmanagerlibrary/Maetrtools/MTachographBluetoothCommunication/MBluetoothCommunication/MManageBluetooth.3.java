package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MCommunicationFault.MCommunicationErrorCode;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MManageBluetooth {
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static boolean BluetoothCanWork = false;
    public static Boolean ConnectBluetoothIsWorking;
    public static Boolean changingFirmwareIsWorking;
    public static Boolean LockDestroyBluetoothModuleAndRestart;
    BluetoothAdapter mBlueToothAdapter = null;
    BluetoothSocket mBlueToothSocket = null;
    InputStream mInput;
    OutputStream mOutput;
    static Context context;
    // number of received 0x1B data blocks
    static int NoReadBluetoothDataBlock = 0;


    private static MBluetoothmodule bluetoothmodule;

    private MDynamicEventStr[] dynamicEventslot0;
    private MDynamicEventStr[] dynamicEventslot1;

    private void ConnectBluetooth() {
        myLog("ConnectBluetooth new thinking");
    }

    private void ConnectBluetooth(BluetoothDevice device_bluetooth) throws IOException {
        if (!mBlueToothAdapter.isEnabled()) return; //ha nincs engedélyezve

        // Boxed Boolean: if it is still null here, unboxing throws NullPointerException outside
        // the try, so it must be set before the first call. Returning while a connect runs or the
        // link is up keeps one socket and one reader at a time.
        if (ConnectBluetoothIsWorking || BluetoothCanWork) {
            return;
        }//ha dolgozik... akkor igazan nem kell ujboli kapcsolatot kialkini

        ConnectBluetoothIsWorking = true;
        try {
            myLog("Start ConnectBluetooth");
            // Waits in 1 s steps while a destroy and restart holds the flag.
            synchronized (LockDestroyBluetoothModuleAndRestart) {
                while (LockDestroyBluetoothModuleAndRestart)
                { Thread.sleep(1000); }
            }

            if(timerThread!=null){timerThread.interrupt(); timerThread=null; System.gc();}

            // An empty saved address gives up without trying and goes straight to a restart.
            if (mBlueToothDevice == null) {
                myLog("this.mBlueToothDevice == null");
                if (MSettings.BluetoothMacAddress.trim().equals("")) {
                    myLog("tSettings.BluetoothMacAddress.trim().equals(\"\")");
                    ConnectBluetoothIsWorking = false;
                    DestroyBluetoothModuleAndRestart();
                    return;
                }
                if (mBlueToothAdapter == null)
                    mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
                device_bluetooth = mBlueToothAdapter.getRemoteDevice(MSettings.BluetoothMacAddress);
            }

            myLog("ConnectBluetooth = " + device_bluetooth.toString());

            // A leftover module or socket from an earlier link is never reused. The whole stack is
            // torn down and restarted instead.
            if (bluetoothmodule != null) {
                myLog("márlétező connection");
                ConnectBluetoothIsWorking = false;
                DestroyBluetoothModuleAndRestart();
                return;
            }

            if (mBlueToothSocket != null) {
                myLog("létező Socket");
                ConnectBluetoothIsWorking = false;
                DestroyBluetoothModuleAndRestart();
                return;
            }

            // 200 ms pause before opening the socket; an interrupt only shortens it.
            try {Thread.sleep(200);} catch (InterruptedException e) {}

            // Insecure RFCOMM needs no authenticated pairing. connect() blocks until the link is
            // up or it throws.
            mBlueToothSocket = device_bluetooth.createInsecureRfcommSocketToServiceRecord(MY_UUID);
            mBlueToothSocket.connect();
        } catch (Exception ex) {
            myLogError("nem sikerült a kapcsolat felépítése = " + ex.getLocalizedMessage());
            ConnectBluetoothIsWorking = false;
            DestroyBluetoothModuleAndRestart();
            return;
        }


        // A missing socket or stream is turned into an IOException carrying the broken-socket
        // code, so it takes the same cleanup path just below.
        try {
            if (mBlueToothSocket == null) {
                myLog("mBlueToothSocket == null");
                ConnectBluetoothIsWorking = false;
                throw new IOException(String.valueOf(MCommunicationErrorCode.mBlueToothSocket_was_broken.getCode()));
            }

            mInput = mBlueToothSocket.getInputStream();
            if (mInput == null) {
                myLog("mInput == null");
                ConnectBluetoothIsWorking = false;
                throw new IOException(String.valueOf(MCommunicationErrorCode.mBlueToothSocket_was_broken.getCode()));
            }

            mOutput = mBlueToothSocket.getOutputStream();
            if (mOutput == null) {
                myLog("mOutput == null");
                ConnectBluetoothIsWorking = false;
                throw new IOException(String.valueOf(MCommunicationErrorCode.mBlueToothSocket_was_broken.getCode()));
            }
        } catch (IOException ex) {
            myLogError("nem sikerült a kapcsolat felépítése 2. ioexception = " + ex.getLocalizedMessage());
            ConnectBluetoothIsWorking = false;
            DestroyBluetoothModuleAndRestart();
            return;
        }
        try {
            myLog("new MBluetoothmodule");
            changingFirmwareIsWorking = false;
            if (bluetoothmodule != null) {
                bluetoothmodule.OnDestroy();
                bluetoothmodule = null;
                System.gc();
            }
            bluetoothmodule = new MBluetoothmodule(context, mInput, mOutput);
            // Stored only after the module is built, so the next reconnect skips the settings
            // lookup.
            mBlueToothDevice = device_bluetooth;
            myLog("create socket ok");
                // The old reader is stopped before BluetoothCanWork is set and a new reader
                // starts, so only one thread reads mInput.
                if (readBluetoothData != null) {
                    myLog("readBluetoothData.interrupt()");
                    readBluetoothData.interrupt();
                    readBluetoothData = null;
                    System.gc();
                }
            BluetoothCanWork = true;
            ConnectBluetoothIsWorking = false;

            readBluetoothData = new ReadBluetoothData();
            readBluetoothData.start();
        } catch (Exception ex) {
            myLogError("nem sikerült a kapcsolat felépítése 3. exception = " + ex.getMessage());
            ConnectBluetoothIsWorking = false;
            DestroyBluetoothModuleAndRestart();
        }
    }



    /**
     * Expects exactly 5 bytes, otherwise returns "". The high nibble of a[0] picks front (0xF0) or
     * back (0xB0). The count is the low nibble via byteArrayToInt, plus one, zero-padded to 3
     * digits.
     */
    private String GetVersionNumber(byte[] a) {
        if (a == null) return "";
        if (a.length != 5) return "";
        int firware_count = MAccessories.byteArrayToInt((byte) (a[0] & 0x0f)) + 1;
        if ((a[0] & 0xf0) == 0xF0) {
            MSettings.FirmwareType = "front" + String.format("%03d",firware_count);
            // front001 is always reported as front002.
            if (MSettings.FirmwareType.equals("front001")) MSettings.FirmwareType = "front002";
        } else if ((a[0] & 0xf0) == 0xB0) {
            MSettings.FirmwareType = "back" + String.format("%03d",firware_count);
        } else {
            // Unknown high nibble: all 5 bytes are returned and FirmwareType is left unchanged.
            // Known types return only bytes 1 to 4.
            return String.valueOf(MAccessories.ByteArrayToHex(a[0])).replace(" ", ".") + String.valueOf(MAccessories.ByteArrayToHex(a[1])).replace(" ", ".") + String.valueOf(MAccessories.ByteArrayToHex(a[2])).replace(" ", ".") + String.valueOf(MAccessories.ByteArrayToHex(a[3])).replace(" ", ".") + String.valueOf(MAccessories.ByteArrayToHex(a[4])).replace(" ", ".");
        }
        myLog("MSettings.FrimwareType = " + MSettings.FirmwareType);
        RenviRel_Device_type(MSettings.FirmwareType);

        return String.valueOf(MAccessories.ByteArrayToHex(a[1])).replace(" ", ".") + String.valueOf(MAccessories.ByteArrayToHex(a[2])).replace(" ", ".") + String.valueOf(MAccessories.ByteArrayToHex(a[3])).replace(" ", ".") + String.valueOf(MAccessories.ByteArrayToHex(a[4])).replace(" ", ".");
    }

    /**
     * Null or fewer than 4 bytes gives "". Each part is half the length minus one. For 20 bytes,
     * both are 9 long; the last name starts at index 1 and the first name at index 9. Result is
     * "first;last", also written to MSettings.
     */
    private String GetDriverName(byte[] name_bytes) {
        String DriverFirstName = "";
        String DriverLastName = "";
        if (name_bytes == null) return "";
        if (name_bytes.length < 4) return "";
        byte[] lastname = new byte[(name_bytes.length / 2) - 1];
        byte[] firstname = new byte[(name_bytes.length / 2) - 1];
        System.arraycopy(name_bytes, 1, lastname, 0, lastname.length);
        System.arraycopy(name_bytes, firstname.length, firstname, 0, firstname.length);

        DriverFirstName = new String(firstname).trim();
        DriverLastName = new String(lastname).trim();
        MSettings.DriverFirstName = DriverFirstName;
        MSettings.DriverLastName = DriverLastName;
        return DriverFirstName + ";" + DriverLastName;
    }

    /**
     * Per slot byte, 0x10 marks a driver card and 0x40 a company card. Two driver cards win over
     * everything. Two company cards alone fall through to noinserted, or onecardinserted with one
     * driver card.
     */
    private MCardStatements IsDriverCardInserted(byte slot0, byte slot1) {
        myLog("statement = " + MAccessories.byteArrayToHex(slot0));

        int numberofdrivercardsinserted = 0;
        int numberofcompanycardsinserted = 0;

        if ((slot0 & (byte) 0x10) == 0x10) numberofdrivercardsinserted++;
        if ((slot1 & (byte) 0x10) == 0x10) numberofdrivercardsinserted++;

        if ((slot0 & (byte) 0x40) == 0x40) numberofcompanycardsinserted++;
        if ((slot1 & (byte) 0x40) == 0x40) numberofcompanycardsinserted++;

        if (numberofdrivercardsinserted >= 2) return MCardStatements.twocardsinserted;

        if (numberofcompanycardsinserted == 1 && numberofdrivercardsinserted == 1)
            return MCardStatements.onecardandcompanycardinserted;
        if (numberofcompanycardsinserted == 1) return companycardinserted;

        if (numberofdrivercardsinserted == 1) return MCardStatements.onecardinserted;

        return MCardStatements.noinserted;

    }

    private MCardStatements companycardinserted;

    public MCardStatements laststatement;
    private static Boolean K_line_working_statement;

    /**
     * Runs on its own thread. Blocks shorter than 7 bytes are ignored; bytes 1 to 6 hold the time.
     */
    private void Analyse_AA(final byte[] bytes) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        myLog("Analyse_AA = " + MAccessories.byteArrayToHex(bytes));
                        if (bytes.length < 7) return;
                        byte[] drivername = new byte[WasReset.length];
                        System.arraycopy(bytes, bytes.length - drivername.length, drivername, 0, drivername.length);
                        byte[] time = new byte[6];
                        System.arraycopy(bytes, 1, time, 0, 6);
                        myLog("AA time = " + DatetoyyyyMMddHHmmss(SetCalendar(time)));
                        // K-line counts as working only when all four bits of 0x78 are set; any
                        // cleared bit reports it down.
                        byte kline_status = (byte) (bytes[0] & (byte) 0x78);
                        if (kline_status == (byte) 0x78)
                        {
                            myLog("Kline is working well");
                            K_line_working_statement=true;
                        }
                        else {
                            myLog("Kline isn't working");
                            K_line_working_statement=false;
                        }
                        K_line_statement(K_line_working_statement);
                    }
                }).start();
    }

    /**
     * Runs on its own thread per block. The counter and tachograph time are updated before the
     * length check, so short blocks still count.
     */
    private void Analyse_1B(final byte[] bytes) {
               new Thread(new Runnable() {
                   @Override
                   public void run() {
                       myLog("0x1B = " + MAccessories.byteArrayToHex(bytes) + " time = " + DatetoyyyyMMddHHmmss(SetCalendar(bytes)));
                       //дата время
                       NoReadBluetoothDataBlock++;
                       SetTachoGraphTimeIntent(SetCalendar(bytes));
                       if (bytes.length < 10) return;
                       // These locals shadow the fields of the same name; the fields are not
                       // updated here.
                       final MDynamicEventStr[] dynamicEventslot0 =new MDynamicEventStr[]{ new MDynamicEventStr()};
                       final MDynamicEventStr[] dynamicEventslot1 =new MDynamicEventStr[]{ new MDynamicEventStr()};
                       // Slot status bytes sit 4th and 3rd from the end of the block.
                       GetStatementofDriver(dynamicEventslot0, 0, bytes[bytes.length - 4]);
                       myLog("ready 1");
                       GetStatementofDriver(dynamicEventslot1, 1, bytes[bytes.length - 3]);
                       myLog("dynamicEventslot1 1 =",dynamicEventslot1[0]);
                       int duration = GetDuration(bytes);
                    myLog("Analyse_1B duration = "+duration);
                       if(duration==0) return;
                       if(MGlobalDriverData.event==null) return ;

                       // Only acts when the settings driver is the card in slot 0.
                       if(!MSettings.DriverId.equals(MSettings.DriverCradInSlot0)) return;
                       myLog("Analyse_1B DriverCradInSlot0 duration = "+duration);
                    myLog("dynamicEventslot0 0 =",dynamicEventslot0[0]);
                    if (MSettings.IncrementerThreadIsWorking) {
                        while (MSettings.IncrementerThreadIsWorking) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    // 25200 s = 7 h
                    switch (MGlobalDriverData.event.event_code) {
                        // When the slot 0 activity differs from the current event, slot 0 is
                        // re-read via the front. The flag is true only when LongestRest is at
                        // least 25200.
                        case driving:{
                            if(!dynamicEventslot0[0].driver_activity.equals(MDriverEvent.DriverEventType.Driving)) {
                                myLog("slot read by driving");
                                ReceiveSlot0ViaFront(MSettings.LongestRest < 25200 ? false : true);
                                return;
                            }
                            break;
                    }
                        case work: {
                            if(!dynamicEventslot0[0].driver_activity.equals(MDriverEvent.DriverEventType.Working)) {
                                myLog("slot read by work");
                                ReceiveSlot0ViaFront(MSettings.LongestRest < 25200 ? false : true);
                                return;
                            }
                            break;
                        }
                        case availability:{
                            if(!dynamicEventslot0[0].driver_activity.equals(MDriverEvent.DriverEventType.Availability)) {
                                myLog("slot read by availability");
                                ReceiveSlot0ViaFront(MSettings.LongestRest < 25200 ? false : true);
                                return;
                            }
                            break;
                        }
                        // Rest and break always re-read with false and return without the duration
                        // check.
                        case rest:
                        case d_break: {
                            if(!dynamicEventslot0[0].driver_activity.equals(MDriverEvent.DriverEventType.Rest)) {
                                myLog("slot read by d_break");
                                ReceiveSlot0ViaFront(false);
                            }
                            return;
                        }
                        default:break;
                    }
                        myLog("ready date = "+DatetoyyyyMMddHHmmss(MGlobalDriverData.event.date)+" start main = "+DatetoyyyyMMddHHmmss(MGlobalDriverData.event.start_main));
                       if(MSettings.SameFirsteventInCDDDFile) return;
                        int waitingduration=MAccessories.DatesSubtructInMinutes(MGlobalDriverData.event.date,MGlobalDriverData.event.start_main);
                        myLog("waitingduration = "+waitingduration+" statement = "+MGlobalDriverData.event.event_code.name());
                        myLog("event.date = "+ MAccessories.DatetoyyyyMMddHHmm(MGlobalDriverData.event.date)+" MSettings.tachograph_time = "+MAccessories.DatetoyyyyMMddHHmm(MSettings.tachotime));

                           // A difference of more than 2 either way triggers a re-read. With
                           // duration 30, waitingduration 28 to 32 passes and 27 re-reads.
                           if((duration-2>waitingduration)||(duration+2<waitingduration))
                           {
                           myLog("slot read by duration");
                           ReceiveSlot0ViaFront(MSettings.LongestRest < 25200 ? false : true);
                       }
                   }
               }).start();
    }

    /**
     * laststatement is stored only when a driver id is set. With an empty id, the same statement
     * reaches SlotsStatement again next time.
     */
    private void Analise_Cardstatement(MCardStatements statement) {
        myLog("Analise_Cardstatement statement = "+statement.name());
        if(statement.equals(laststatement)) return;
        if(MSettings.StartSettingActivityStatus!=1)return;
        SlotsStatement(statement);
        if(MSettings.DriverId.equals("")) return;
        laststatement = statement;
    }

    private static final byte[] WasReset;

    /**
     * Events for other drivers are dropped. An accepted event goes to both queues before the
     * button update.
     */
    private void DriverEventAdd(MDynamicEventStr dynamicEvent) {
        if(!dynamicEvent.driver_id.equals(MSettings.DriverId) ) return;
        myLog("DriverEventAdd",dynamicEvent);
        MGlobalDriverData.dynamiceventQueue.add(dynamicEvent);
        myLog("dynamiceventQueue size = " + MGlobalDriverData.dynamiceventQueue.size());
        MStaticVariables.SaveDynamicEventsQueue.add(dynamicEvent);
        PushNewButton();
    }

    private void LogDynamicEvent(String text, ConcurrentLinkedQueue queue) {
        if (queue == null) return;
        if (queue.size() == 0) return;
        // Iterates a snapshot, so concurrent adds don't disturb the loop. Elements must be
        // MDynamicEventStr or the cast throws.
        Object[] events = queue.toArray();
        for (Object event : events) {
            LogDynamicEvent(text, (MDynamicEventStr) event);
        }
    }

    private void LogDynamicEvent(String text) {
        LogDynamicEvent(text, dynamicEventslot0[0]);
        LogDynamicEvent(text, dynamicEventslot1[0]);
    }

    TimerThread timerThread;

    /**
     * Static, so the remembered device and the reader thread are shared by all instances.
     */
    static BluetoothDevice mBlueToothDevice = null;
        static ReadBluetoothData readBluetoothData;

}
