package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Build;
import android.widget.Toast;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MReadtrepStrategy.MTrepsReadingStrategy;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;
import java.io.IOException;
import java.util.Calendar;

/**
 * A manager that includes commands bluetooth.
 * Mainly it is connected, disconnected to the bluetooth module,
 * invokes the triggering of the bluetooth module to do functions,
 * as well as the process of receiving responses and managing them.
 */

public class MManageBluetooth {
    private final static byte[] SlotsStatements;
    public final static byte[] OldEvents;
    public final static byte[] ClearOldEvents;
    static Context context;
    static AssetManager assetManager;
    /**
     * Static, so it is shared by every MManageBluetooth in the process.
     */
    static Boolean ReceiversRegistered=false;
    static BluetoothDevice mBlueToothDevice=null;
    public static boolean BluetoothCanWork=false;
    public static Boolean FinishDirectWrite=false;
    BluetoothAdapter mBlueToothAdapter=null;
    private static MBluetoothmodule bluetoothmodule=null;
    MGetFrontTrepsFromTachograph getFrontTrepsFromTachograph = null;
    MTrepsReadingStrategy trepsReadingStrategy = null;
    private MDynamicEventStr[] dynamicEventslot0 = new MDynamicEventStr[1];
    private MDriverEvent.CardStatementType lastcard_statement0 = MDriverEvent.CardStatementType.Null;
    private MDynamicEventStr[] dynamicEventslot1 = new MDynamicEventStr[1];
    private Calendar LastReadDay = null;
    private Boolean Destroyed =false;
    private static ChangingFirmwareThread changingFirmwareThread = null;
    TimerThread timerThread = null;
    WatchdogTimer watchdogtimer = null;
    PushButtonTimerSlot0 pushButtonTimerSlot0 = null;
    PushButtonTimerSlot1 pushButtonTimerSlot1 = null;
    /**
     * 50 * 1000 = 50,000 ms, that is 50 seconds.
     */
    private final long startTime = 50 * 1000;
    /**
     * Also 50,000 ms.
     */
    private final long interval = 50 * 1000;
    public MCardStatements laststatement = MCardStatements.NULL;


    /**
    * Constractor of MManageBluetooth.
     * First registers bluetooth receivers such as broadcast receiver
     * for remote device discovered, static variables etc.
    */
    public MManageBluetooth(Context context, AssetManager assetManager) {
        MManageBluetooth.context = context;
        MManageBluetooth.assetManager=assetManager;
        // Starts one day before now in UTC.
        LastReadDay=MAccessories.CalendarNowUTCAddDays(-1);
        // Cleared on every construction, even when the Bluetooth setup below is skipped.
        MSettings.Numberplate = "";
        // When BluetoothCanWork is already true, the constructor only stores context and
        // assetManager, resets LastReadDay and clears Numberplate. No receivers, adapter lookup or
        // connection.
        if (!BluetoothCanWork) {
            myLog("Start MManageBluetooth");

            mBlueToothDevice = null;
            // Static flag, so receivers are registered once per process. A later instance does not
            // register its own receiver fields, and broadcasts keep going to the receivers of the
            // first registered instance.
            if (!ReceiversRegistered) {
                //In this method we have registered a broadcast receiver for catching bluetooth sdk intents from its internal system. For example debug info
                IntentFilter regFilter = new IntentFilter(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED);
                regFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                regFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
                regFilter.addAction(BluetoothDevice.ACTION_FOUND);
                regFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                regFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                regFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
                regFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                regFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
                // System Bluetooth broadcasts are registered with the plain call. The app-defined
                // actions below go through registerAppReceiver, which adds the export flag.
                context.registerReceiver(Remotedevicediscovered, regFilter);

                IntentFilter regFilter1 = new IntentFilter("TACHOGRAPH_BLUETOOTH_SYSTEM_COLLAPSES");
                regFilter1.addAction("save_bluetooth_macaddress");
                registerAppReceiver(context, TachographBluetoothSystemHasBeenCollapsed, regFilter1);


                //In this method we have registered a broadcast receiver for catching client application commands.
                IntentFilter regFilter2 = new IntentFilter("START_AUTHENTICATION");
                regFilter2.addAction("receive_slots");
                regFilter2.addAction("ReceiveSlot0ViaFront");
                regFilter2.addAction("receive_slot0");
                regFilter2.addAction("receive_slot1");
                regFilter2.addAction("ReceiveTrep02_Events");
                regFilter2.addAction("start_dsicovery_bluetooth");
                regFilter2.addAction("FinishDiscoveryProcessBluetooth");
                regFilter2.addAction("ReStartGetTrepsFromTachograph");
                regFilter2.addAction("GetNumberPlate");
                regFilter2.addAction("GetDriverIdInSlot0");
                regFilter2.addAction("ReceiveTrep_1_2_3_5");
                regFilter2.addAction("GetFrontTrepsFromTachographFinished");
                regFilter2.addAction("MChangingFirmware");
                regFilter2.addAction("ChangingFirmwareOnDestroy");
                regFilter2.addAction("GetDataFromVU");
                regFilter2.addAction("StopGetFrontVehicleUnit");
                regFilter2.addAction("GetOldEvents");
                regFilter2.addAction("GetSlotsStatements");
                regFilter2.addAction("ClearOldEvents");
                regFilter2.addAction("FinishDirectWrite");
                registerAppReceiver(context, StartAuthenticationProcess, regFilter2);
                myLog("StartAuthenticationProcess has been registered");
                ReceiversRegistered = true;
            }


            if (mBlueToothAdapter == null) {
                mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
            }

            if (mBlueToothAdapter != null && mBlueToothAdapter.isEnabled()) {
                // Blocks the constructing thread, waking every 10 seconds, until a Bluetooth MAC
                // address is set. This happens only when an adapter exists and is enabled;
                // otherwise the constructor goes on, and with an empty address no connection
                // thread is started.
                while (MSettings.BluetoothMacAddress.trim().equals("")) {
                    try {
                        TimerThread.sleep(10 * 1000);
                        myLog("Wait for set bluetooth device");
                    } catch (InterruptedException e) {
                    }
                }
            }


            if (!MSettings.BluetoothMacAddress.trim().equals("")) {
                // The connection runs on its own thread so the caller is not held while
                // connecting. An IOException is only logged, and no retry is made here.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        // Also stored in the static mBlueToothDevice field, so the chosen device
                        // stays visible after this thread ends.
                        BluetoothDevice device = mBlueToothDevice = mBlueToothAdapter.getRemoteDevice(MSettings.BluetoothMacAddress);

                        try {
                            ConnectBluetooth(device);
                        } catch (IOException e) {
                            myLogError("ConnectBluetooth Exception = " + e.getLocalizedMessage());
                        }
                    }
                });
                t.start();
            }

        }
    }

    /**
     * From Android 13 (TIRAMISU) on, RECEIVER_NOT_EXPORTED limits these receivers to broadcasts
     * from this app. Older versions take no permission and no handler, so onReceive runs on the
     * main thread.
     */
    private static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, null, null);
        }
    }

//for example ACL_CONNECTED , discovery process started, finished etc.***********************
    private final BroadcastReceiver Remotedevicediscovered = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                myLoge("Remotedevicediscovered action = " + action);
                if (action.equals(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    myLog("ACTION_ACL_CONNECTED = " + device.getName());


                    if (device == null) {
                        myLog("device==null");
                    }
                    myLog("x. ACTION_ACL_CONNECTED");
                    // ConnectBluetooth runs on a worker thread to keep long work out of onReceive.
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            ConnectBluetooth();
                        }
                    });

                    t.start();
                }
                else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) || action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
                    myLog("ACTION_ACL_DISCONNECTED" + " || " + "ACTION_ACL_DISCONNECT_REQUESTED");
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    myLog("device = " + device.getAddress() + " name = " + device.getName());
                    // Only a disconnect of the configured device restarts the module. Other
                    // devices are ignored.
                    if (device.getAddress().equals(MSettings.BluetoothMacAddress)) {
                        DestroyBluetoothModuleAndRestart();
                    }
                } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                    myLog("ACTION_DISCOVERY_STARTED");
                } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    myLog("ACTION_DISCOVERY_FINISHED");
                    BluetoothDiscoveryIsFinishedIntent();
                }
                else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                    myLog("ACTION_FOUND");
                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Each device found after startDiscovery is passed here. The end of the scan
                    // arrives as ACTION_DISCOVERY_FINISHED.
                    DiscoveredDevice(btDevice);
                } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {

                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device.getAddress().equals(MSettings.BluetoothMacAddress)) {
                        myLog("BluetoothDevice.ACTION_ACL_CONNECTED");


                    }

                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    myLog("BluetoothAdapter.ACTION_STATE_CHANGED");
                    // Defaults to ERROR when the extra is missing, so no case below matches and
                    // nothing happens.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                    switch (state) {
                        case BluetoothAdapter.STATE_OFF: {
                            myLog("Bluetooth off");
                            break;
                        }
                        case BluetoothAdapter.STATE_TURNING_OFF: {
                            myLog("Turning Bluetooth off...");
                            break;
                        }
                        case BluetoothAdapter.STATE_ON: {
                            if (mBlueToothAdapter != null && mBlueToothAdapter.isEnabled()) {
                                myLog("1. mBlueToothAdapter.isEnabled()");
                            }
                            myLog("Bluetooth on");
                            // Only STATE_ON triggers a full module restart. The other adapter
                            // states are only logged.
                            DestroyBluetoothModuleAndRestart();

                            break;
                        }
                        case BluetoothAdapter.STATE_TURNING_ON: {
                            if (mBlueToothAdapter != null && mBlueToothAdapter.isEnabled()) {
                                myLog("2. mBlueToothAdapter.isEnabled()");
                            }
                            myLog("Turning Bluetooth on...");
                            break;
                        }


                    }
                }

            } catch (Exception e) {
                myLogError("Remotedevicediscovered Exception = " + e.getLocalizedMessage());
            }
        }
    };


    //It catches broadcast receiver reports from the tachograph bluetooth sdk system, for example when the bluetooth module stays down and must be re-installed completely.**********************************
    private final BroadcastReceiver TachographBluetoothSystemHasBeenCollapsed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                myLog("action = " + action);
                if (action.equals("TACHOGRAPH_BLUETOOTH_SYSTEM_COLLAPSES")) {
                    String message = intent.getStringExtra(Intent.EXTRA_TEXT);
                    myLog("BroadcastReceiver action = " + action + " message = " + message);
                    CollapseAnalysing(message);
                } else if (action.equals("save_bluetooth_macaddress")) {
                    myLog("BroadcastReceiver action = " + action);
                    // Saving a new MAC address restarts the module so the new address is used.
                    DestroyBluetoothModuleAndRestart();
                }

            } catch (Exception e) {
                myLogError("TachographBluetoothSystemHasBeenCollapsed Exception = " + e.getLocalizedMessage());
            }
        }
    };

    //It catches broadcast receiver reports from client application commands**********************************
    private final BroadcastReceiver StartAuthenticationProcess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                myLog("StartAuthenticationProcess action = " + action);

                if (action.equals("START_AUTHENTICATION")) {
                    MGetTachographParametersStr MDataTable = (MGetTachographParametersStr) intent.getSerializableExtra("Parameters");
                    Toast.makeText(context, R.string.MStart_Authentication_Process, Toast.LENGTH_LONG).show();
                    LogDynamicEvent("read events before authentication",MStaticVariables.DynamicEventsQueue);

                    // Authentication reads both slots with false; "receive_slots" below uses true.
                    GetSlotsFromTachograph(MSettings.Numberplate, false);

                } else {
                    if (action.equals("receive_slots")) {
                        myLog("ReceiveSlot0 NumberPlate = " + MSettings.Numberplate);

                        GetSlotsFromTachograph(MSettings.Numberplate, true);
                    } else if (action.equals("receive_slot0")) {
                        myLog("ReceiveSlot0 NumberPlate = " + MSettings.Numberplate);

                        // Second and third flags choose the slot: true,false for slot 0 and
                        // false,true for slot 1.
                        GetSlotFromTachograph(MSettings.Numberplate, true, true, false);


                    } else if (action.equals("receive_slot1")) {
                        GetSlotFromTachograph(MSettings.Numberplate, true, false, true);

                    } else if (action.equals("start_dsicovery_bluetooth")) {
                        myLog("StartDiscoveryBluetooth");
                        MAccessories.toast(context, context.getString(R.string.MStart_discovering_bluetooth_module));
                        // Scan results come back through Remotedevicediscovered as ACTION_FOUND
                        // and ACTION_DISCOVERY_FINISHED.
                        mBlueToothAdapter.startDiscovery();


                    } else if (action.equals("FinishDiscoveryProcessBluetooth")) {
                        myLog("FinishDiscoveryProcessBluetooth");
                        MAccessories.toast(context, context.getString(R.string.MFinish_discovering_bluetooth_module));
                        mBlueToothAdapter.cancelDiscovery();
                    } else if (action.equals("ReceiveTrep02_Events")) {
                        try {
                            myLog("ReceiveTrep02_Events");
                            // A missing extra gives 0 milliseconds as the start time.
                            Calendar from = MAccessories.MillisecToCalendar(intent.getLongExtra("ReceiveTrep02_Events_From", 0));
                            myLog("1. ReceiveTrep02_Events GetTrep02Tachograph start from = " + MAccessories.DatetoyyyyMMddHHmmss(from)+ " Numberplate = " + MSettings.Numberplate);
                            Boolean upload = intent.getBooleanExtra("ReceiveTrep02_Events_Upload", false);

                            GetTrep02Tachograph(from, upload);

                            myLog("2. ReceiveTrep02_Events GetTrep02Tachograph start from = " + MAccessories.DatetoyyyyMMddHHmmss(from));
                        } catch (Exception e) {
                            myLogError("ReceiveTrep02_Events Exception = " + e.getMessage());
                        }
                    } else if (action.equals("ReceiveTrep_1_2_3_5")) {
                        try {
                            myLog("ReceiveTrep_1_2_3_5");
                            // This command reuses the ReceiveTrep02_Events_From and
                            // ReceiveTrep02_Events_Upload extra keys, so senders must use those
                            // names.
                            Calendar from = MAccessories.MillisecToCalendar(intent.getLongExtra("ReceiveTrep02_Events_From", 0));
                            myLog("1. ReceiveTrep02_Events GetTrep02Tachograph start from = " + MAccessories.DatetoyyyyMMddHHmmss(from)+ " Numberplate = " + MSettings.Numberplate);
                            Boolean upload = intent.getBooleanExtra("ReceiveTrep02_Events_Upload", false);
                            GetTreps_1_2_3_5(from, upload);
                        } catch (Exception e) {
                            myLogError("ReceiveTrep02_Events Exception = " + e.getMessage());
                        }
                    } else if (action.equals("ReStartGetTrepsFromTachograph")) {

                        ReStartGetTrepsFromTachograph(false);
                    } else if (action.equals("GetNumberPlate")) {


                        MAccessories.toast(context, context.getString(R.string.MGet_numberplate));

                    } else if (action.equals("GetDriverIdInSlot0")) {
                        MAccessories.toast(context, context.getString(R.string.MGet_driver_id));
                    } else if (action.equals("ReceiveSlot0ViaFront")) {
                        MAccessories.toast(context,context.getString(R.string.MReceiving_slot_0_via_front));
                        myLog("ReceiveSlot0ViaFront");
                        Boolean upload=intent.getBooleanExtra("Upload", false);
                        myLog("Upload = "+upload.toString());
                        ReceiveSlot0ViaFront(upload);
                    } else if (action.equals("GetFrontTrepsFromTachographFinished")) {
                        myLog("GetFrontTrepsFromTachographFinished");
                        // Teardown runs off the receiver thread. A reading strategy is created
                        // only once and only when a Bluetooth module exists.
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                if (getFrontTrepsFromTachograph != null) {
                                    getFrontTrepsFromTachograph.OnDestroy();
                                    getFrontTrepsFromTachograph = null;
                                    System.gc();
                                    myLog("getFrontTrepsFromTachograph is on destroyed");
                                }
                                if (trepsReadingStrategy == null && bluetoothmodule != null) {
                                    trepsReadingStrategy = new MTrepsReadingStrategy(bluetoothmodule);
                                }
                            }
                        });
                        t.start();

                    } else if (action.equals("MChangingFirmware")) {
                        MAccessories.toast(context,context.getString(R.string.MChanging_firmware));
                        myLog("MChangingFirmware");

                        changingfirmware();
                    } else if(action.equals("ChangingFirmwareOnDestroy"))
                    {
                        myLog("MChangingFirmware");
                        if(changingFirmwareThread!=null)
                        {
                            // The firmware thread is interrupted and dropped before the module
                            // restarts.
                            changingFirmwareThread.interrupt();
                            changingFirmwareThread=null;
                            System.gc();

                        }
                        DestroyBluetoothModuleAndRestart();
                    }
                    else if(action.equals("GetDataFromVU"))
                    {
                        GetDataFromVU();
                    }
                    else if(action.equals("StopGetFrontVehicleUnit"))
                    {
                        StopGetFrontVehicleUnit();
                    }
                    else if(action.equals("GetOldEvents"))
                    {
                        myLog("GetOldEvents");
                        // Direct writes send a fixed command without waiting for a reply. They are
                        // skipped silently when no module exists.
                        if (bluetoothmodule!=null) {
                            bluetoothmodule.WriteWithoutAnswer(OldEvents);
                        }
                    }
                    else if(action.equals("FinishDirectWrite"))
                    {
                        myLog("FinishDirectWrite");
                        // Static flag shared by every instance.
                        FinishDirectWrite=true;
                    }
                    else if(action.equals("GetSlotsStatements"))
                    {
                        myLog("GetSlotsStatements");
                        if (bluetoothmodule!=null) {
                            bluetoothmodule.WriteWithoutAnswer(SlotsStatements);
                        }
                        // Set even when no module exists and nothing was written.
                        FinishDirectWrite=true;
                    }
                    else if(action.equals("ClearOldEvents"))
                    {
                        myLog("ClearOldEvents");
                        if (bluetoothmodule!=null) {
                            bluetoothmodule.WriteWithoutAnswer(ClearOldEvents);
                        }
                    }

                }
            } catch (Exception e) {
                myLogError("Remotedevicediscovered permisionReceiver Exception=" + e.getLocalizedMessage());
            }

        }
    };


    /**
     * Products are computed in int before widening to long. One day is 86,400,000 ms, well below
     * the int limit of about 2,147,000,000.
     */
    private final long onesec = 1 * 1000;
    private final long oneminute = 1 * 60 * 1000;
    private final long onehour = 1 * 60 * 60 * 1000;
    private final long oneday = 24 * 60 * 60 * 1000;

    Boolean debug = true;
    String group = "MManageBluetooth";

}
