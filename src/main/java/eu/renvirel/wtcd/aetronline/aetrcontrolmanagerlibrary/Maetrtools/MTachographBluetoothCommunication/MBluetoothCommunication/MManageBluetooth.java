package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.CountDownTimer;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MCommunicationFault.MCommunicationErrorCode;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MReadtrepStrategy.MTrepsReadingStrategy;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;
import java.io.IOException;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.Arrays;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mddd_manages.MCreateDriverEventList;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Most state here is static and shared by every instance, so it outlives any one instance. The
 * timer threads are inner classes and belong to one instance.
 *
 * A manager that includes commands bluetooth.
 * Mainly it is connected, disconnected to the bluetooth module,
 * invokes the triggering of the bluetooth module to do functions,
 * as well as the process of receiving responses and managing them.
 *
 * Keeps at most one tachograph reader in getTrepsFromTachograph; the static error code, its time
 * and the repeat counter are shared by all instances and handed to each new reader.
 *
 * State shared by all instances is held in static fields. The nested thread handles the messages
 * that arrive through MStaticVariables.myBluetoothReadByteQueue.
 */
public class MManageBluetooth {
	public static final String NameOfAction = "NameOfAction";
	public static final String CardMoved = "CardMoved";
	public static final String CardHasBeenInserted = "CardHasBeenInserted";
	public static final String CardHasBeenWithdrawed = "CardHasBeenWithdrawed";

	/**
	 * Static, so every TimerThread shares one pending reconnect countdown: a new TimerThread.run
	 * cancels the previous countdown before creating its own, and interrupting any TimerThread
	 * cancels whichever countdown is currently stored here.
	 */
	static CountDownTimer waitTimer;
	
	/**
	 * Fixed service UUID passed to createInsecureRfcommSocketToServiceRecord in ConnectBluetooth;
	 * if the module offers no service under it, connect() throws and the teardown and 20-second
	 * retry cycle begins.
	 */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Last recorded reader failure, kept across readers: CollapseAnalysing and
	 * InternetIsNotWorking set it together with its time and the repeat counter below, and every
	 * MGetTrepsFromTachograph built by the Get methods receives all three values.
	 */
	private static MCommunicationErrorCode manageCompanyCardErrorCode=MCommunicationErrorCode.RESULT_OK;
	private static Calendar manageCompanyCardErrorCodeWasSet=MAccessories.calendarnowUTC();
	/**
	 * Counts recorded reader failures; once it passes 5 it is reset to 0, so the values handed to
	 * new readers run 1, 2, 3, 4, 5, 0, 1 and so on.
	 */
	private static int manageCompanyCardNoRepeat = 0;
	/**
	 * Edge flag for the working and not-working broadcasts: each is sent only when this value
	 * flips, so a stream of messages does not flood receivers. DriverCardInsertedTo0SlotIntent
	 * clears it, which makes the next drained message send bluetooth_device_is_working again.
	 */
	public static Boolean BluetoothIsWorking = false;
	/**
	 * Holds the current firmware-change thread; changingfirmware replaces it, and the
	 * ChangingFirmwareOnDestroy broadcast and onDestroy interrupt it.
	 */
	private static ChangingFirmwareThread changingFirmwareThread = null;
	/**
	 * Keeps changingfirmware from starting a second thread; the thread clears it only when its run
	 * method reaches the end.
	 */
	private static Boolean changingFirmwareThreadIsWorking = false;
	/**
	 * Set by the first bootloader answer that reaches the threshold, so CheckNewFirmwareVersion is
	 * broadcast only once.
	 */
	public static Boolean StartedChangingFirmwareVersion = false;
	/**
	 * Makes the GetFirmware broadcast happen once, the first time the downloaded version compares
	 * as not lower than the module's version.
	 */
	private static Boolean StartChangingFirmware = false;
	/**
	 * Counts bootloader-mode answers (first byte 0xDE or 0x50 to 0x5A). The threshold test runs
	 * before the increment, so the sixth such answer is the first to see 5. It is static and not
	 * reset in this class, so the count carries over reconnects.
	 */
	private static int NoInBootloaderMode = 0;
	/**
	 * Remembers that a company card was reported, so CompanyCardHasBeenInserted goes out once per
	 * insertion; the 0x6E handler clears it when neither slot shows a company card any more.
	 */
	private static Boolean CompanyCardIsInserted = false;
	/**
	 * Second data byte of the last 0x98 answer, also sent out by
	 * VehicleManufacturerECUSoftwareNumberIntent.
	 */
	public static byte VehicleManufacturerECUSoftwareNumberVersion = 0;
	/**
	 * Set by each 0x98 answer with at least three data bytes: true when the version byte is below
	 * 20, false otherwise; a shorter answer leaves it unchanged.
	 */
	public static Boolean TachographIsTooOld=false;
	/**
	 * Cleared when ReadBluetoothData starts; set by every 0x1B answer and by the FinishDirectWrite
	 * and GetSlotsStatements broadcasts.
	 */
	public static  Boolean FinishDirectWrite=false;
	/**
	 * Each request frame is four bytes: '[' (0x5B), a command code, a zero byte and ']' (0x5D),
	 * the same shape CreatePeterFrame builds. ReadBluetoothData puts most of them in
	 * MBluetoothmodule.OrdersToTachograph at start-up; for example the read loop decodes a message
	 * whose first byte is 0xBB with GetVersionNumber and one starting with 0x7E as the
	 * numberplate.
	 */
	private static final byte[] ReadVersionNumber = new byte[] { (byte) 0x5B, (byte) 0xBB,(byte) 0x00, (byte) 0x5D };
	private static final byte[] ReadNumberplate = new byte[] {(byte) 0x5B, (byte) 0x7E, (byte) 0x00, (byte) 0x5D};
	private static final byte[] ReadVehicleId = new byte[] {(byte) 0x5B, (byte) 0x90, (byte) 0x00, (byte) 0x5D};
	/**
	 * Same bytes as TachographStatus. The GetSlotsStatements broadcast writes it directly, and the
	 * read loop decodes a 0x6A message as the slot 0 and slot 1 status bytes.
	 */
	private static final byte[] SlotsStatements = new byte[] {(byte) 0x5B, (byte) 0x6A, (byte) 0x00, (byte) 0x5D};
	private static final byte[] ReadDriver1ID = new byte[] {(byte) 0x5B, (byte) 0x16, (byte) 0x00, (byte) 0x5D};
	private static final byte[] ReadDriver2ID = new byte[] {(byte) 0x5B, (byte) 0x17, (byte) 0x00, (byte) 0x5D};
	private static final byte[] ReadDriverName1 = new byte[] {(byte) 0x5B, (byte) 0x31, (byte) 0x00, (byte) 0x5D};
	/**
	 * Not part of the start-up queue; a 0x32 answer still goes through GetDriverName exactly like
	 * a 0x31 answer.
	 */
	private static final byte[] ReadDriverName2 = new byte[] {(byte) 0x5B, (byte) 0x32, (byte) 0x00, (byte) 0x5D};
	
	/**
	 * Public so other classes can send them. The read loop takes the second data byte of a 0x98
	 * answer as the version number and only logs a 0x99 answer.
	 */
	public static final byte[] VehicleManufacturerECUSoftwareNumber= new byte[] {(byte) 0x5B, (byte) 0x98, (byte) 0x00, (byte) 0x5D};
	public static final byte[] VehicleManufacturerECUSoftwareVersionNumber= new byte[] {(byte) 0x5B, (byte) 0x99, (byte) 0x00, (byte) 0x5D};
	/**
	 * Sent at start-up, on the GetOldEvents broadcast and again right after every 0x1B answer is
	 * received.
	 */
	public static final byte[] OldEvents= new byte[] {(byte) 0x5B, (byte) 0xE0, (byte) 0x00, (byte) 0x5D};
	/**
	 * Sent on the ClearOldEvents broadcast, and during the start-up handshake when
	 * MSettings.StartSettingActivityStatus is 1.
	 */
	public static final byte[] ClearOldEvents= new byte[] {(byte) 0x5B, (byte) 0xED, (byte) 0x00, (byte) 0x5D};
  
   	/**
   	 * Last entry of the start-up queue; handling its 0x6A answer clears MSettings.lockthestategy,
   	 * which ReadBluetoothData sets just before it creates the reading strategy.
   	 */
   	private static final byte[] TachographStatus = new byte[] {(byte) 0x5B, (byte) 0x6A, (byte) 0x00, (byte) 0x5D};
	private static final byte[] GetDurationTime = new byte[] {(byte) 0x5B, (byte) 0x27, (byte) 0x00, (byte) 0x5D};
	
	/**
	 * Text of the last 0x90 answer. While it is empty, the 0x6E handler does no company-card
	 * insert or removal tracking.
	 */
	private static String VehicleId = "";
	
	static int NoMessage = 0;
	
	/**
	 * Static and shared by all instances. It must be set before any broadcast helper runs.
	 *
	 * Used to look up the version strings shown after a 0x98 answer.
	 */
	static Context context = null;
	/**
	 * Handed to every reader and vehicle-unit object this class creates; like context it is
	 * static, so the latest constructor call sets it for all instances.
	 */
	static AssetManager assetManager=null;
	
	/**
	 * Prevents registering the receivers twice; onDestroy clears it after unregistering them.
	 */
	static Boolean ReceiversRegistered = false;
	/**
	 * Static lock flag for DestroyBluetoothModuleAndRestart: a call made while it is true returns
	 * at once, and ConnectBluetooth polls it every second so a new connection does not start while
	 * a teardown is still releasing objects.
	 */
	public static  Boolean LockDestroyBluetoothModuleAndRestart=false;
     
	
	/**
	 * True while a ChangingFirmwareThread runs. Every method here that would start a tachograph
	 * reader returns early while it is set, and ConnectBluetooth sets it false when it builds a
	 * new module.
	 */
	public static Boolean changingFirmwareIsWorking = false;
	/**
	 * When non-null, ConnectBluetooth uses the device it is given; when null it rebuilds the
	 * device from MSettings.BluetoothMacAddress. Teardown and onDestroy set it back to null.
	 */
	static BluetoothDevice mBlueToothDevice = null;
	
	//***************************************************
	static ReadBluetoothData readBluetoothData = null;
	/**
	 * Set when ReceiveSlot0ViaFront starts a front reader and cleared by each 0x6E answer.
	 */
	public static Boolean FrontTrepsWereRead = false;
	/**
	 * ReceiveSlot0ViaFront returns early while this is true and sets it before it creates a front
	 * reader.
	 */
	public static Boolean GetFrontTrepsFromTachographIsWorking = false;

	/**
	 * Snapshot of the slot-1 event taken by StopStartPushButtonTimerSlot1 and stored by
	 * PushButtonTimerSlot1 five seconds later.
	 */
	private static MDynamicEventStr lastdynamicEventslot1 = null;

	public static MDynamicEventStr lastdriverevent = null;
	/**
	 * Last K-line state decoded from an 0xAA answer: true only when bits 0x78 of its first data
	 * byte are all set.
	 */
	private static Boolean K_line_working_statement = false;
	/**
	 * True from the creation of ReadBluetoothData until its interrupt or a teardown. It is the
	 * read loop's run condition and makes ConnectBluetooth return early while a link is up.
	 */
	public static boolean BluetoothCanWork = false;
	/**
	 * Guards ConnectBluetooth against running twice at once; each return and failure path in that
	 * method sets it back to false.
	 */
	public static  Boolean ConnectBluetoothIsWorking = false;
	
	/**
	 * Single module wrapping the socket streams. It is static and handed to every reader, the
	 * reading strategy and the firmware changer; teardown and onDestroy release it through
	 * OnDestroy.
	 */
	private static MBluetoothmodule bluetoothmodule = null;
	
	private MCardStatements companycardinserted;
	
	/**
	 * Resolved lazily through BluetoothAdapter.getDefaultAdapter in the constructor, in
	 * ConnectBluetooth and in the reconnect countdown.
	 */
	BluetoothAdapter mBlueToothAdapter = null;
	
	ArrayList<MBluetoothDevicesStr> arrayForBlueToothDevice = null;
    /**
     * Socket of the current link. ConnectBluetooth treats a leftover socket as a stale link and
     * tears down instead of opening a second one.
     */
    BluetoothSocket mBlueToothSocket = null;
	OutputStream mOutput;
	InputStream mInput;
    /**
     * One-element holders for each slot's current event. The read loop replaces the element, or
     * the whole array, as answers arrive, and helpers such as GetStatementofDriver and
     * getOutOfScopeStatement fill in the element they are given.
     */
    private MDynamicEventStr[] dynamicEventslot0 = new MDynamicEventStr[1];
    private MDriverEvent.CardStatementType lastcard_statement0 = MDriverEvent.CardStatementType.Null;
    private MDynamicEventStr[] dynamicEventslot1 = new MDynamicEventStr[1];
	/**
	 * Reader for tachograph data. The Get methods hand a new request to it when it is
	 * authenticated, drop the request while it is busy, and otherwise destroy and rebuild it.
	 */
	MGetTrepsFromTachograph getTrepsFromTachograph = null;
	/**
	 * Front reader started by ReceiveSlot0ViaFront. While it exists the reading strategy is
	 * destroyed; the GetFrontTrepsFromTachographFinished broadcast releases it and recreates the
	 * strategy.
	 */
	MGetFrontTrepsFromTachograph getFrontTrepsFromTachograph = null;
	/**
	 * While non-null, StopStartWatchdog starts no new watchdog, so a vehicle-unit download is not
	 * cut off by a watchdog restart.
	 */
	MGetFrontVehicleUnit getFrontVehicleUnit = null;
	/**
	 * Created by ReadBluetoothData at start-up and again after a front read. The read loop calls
	 * its CheckTaskList before each message, and the 0x6E handler tells it when a driver card must
	 * be read.
	 */
	MTrepsReadingStrategy trepsReadingStrategy = null;
    /**
     * Set to one day before now by the constructor.
     */
    private Calendar LastReadDay = null;
    private Boolean Destroyed =false;
    /**
     * Reconnect thread started at the end of each teardown. ConnectBluetooth interrupts it so its
     * countdown cannot fire a second attempt while a connection is already being made.
     */
    TimerThread timerThread = null;
    /**
     * Restarted for every drained message; if it fires, no message arrived within
     * MSettings.WatchdogTimerPeriod and the link is torn down and restarted.
     */
    WatchdogTimer watchdogtimer = null;
    /**
     * Five-second timers per slot, replaced each time the matching StopStart method runs.
     */
    PushButtonTimerSlot0 pushButtonTimerSlot0 = null;
    PushButtonTimerSlot1 pushButtonTimerSlot1 = null;
    private final long startTime = 50 * 1000;
    private final long interval = 50 * 1000;
    /**
     * Last slot statement broadcast by Analise_Cardstatement; it is only updated while a driver id
     * is configured.
     */
    public MCardStatements laststatement = MCardStatements.NULL;

//for example ACL_CONNECTED , discovery process started, finished etc.***********************
    private final BroadcastReceiver Remotedevicediscovered = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception in this receiver, such as one raised by a missing action or device
            // extra, is caught here and only logged. Actions that have no branch below, such as
            // pairing requests and connection-state changes, are only logged as well.
            try {
                String action = intent.getAction();
                myLoge("Remotedevicediscovered action = " + action);
                // This first branch catches every ACL_CONNECTED action for any device; it starts a
                // thread running the no-argument ConnectBluetooth, which only logs. Real
                // connections come from the constructor's thread and from the TimerThread
                // countdown.
                if (action.equals(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    myLog("ACTION_ACL_CONNECTED = " + device.getName());


                    if (device == null) {
                        myLog("device==null");
                    }
                    myLog("x. ACTION_ACL_CONNECTED");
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
                    // Only a disconnect of the configured module's address starts the teardown and
                    // the 20-second reconnect; disconnects of other devices are just logged.
                    if (device.getAddress().equals(MSettings.BluetoothMacAddress)) {
                        DestroyBluetoothModuleAndRestart();
                    }
                } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                    myLog("ACTION_DISCOVERY_STARTED");
                } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    myLog("ACTION_DISCOVERY_FINISHED");
                    // Forwarded as finish_dsicovery_bluetooth so the client can stop waiting for
                    // discovery results.
                    BluetoothDiscoveryIsFinishedIntent();
                }
                else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                    myLog("ACTION_FOUND");
                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Forwarded as discovered_bluetooth_device with the device as an extra;
                    // DiscoveredDevice drops a missing device.
                    DiscoveredDevice(btDevice);
                } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {

                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device.getAddress().equals(MSettings.BluetoothMacAddress)) {
                        myLog("BluetoothDevice.ACTION_ACL_CONNECTED");


                    }

                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    myLog("BluetoothAdapter.ACTION_STATE_CHANGED");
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
                        // When the adapter comes back on, a teardown runs, and its TimerThread
                        // reconnects 20 seconds later if the adapter then reports enabled.
                        case BluetoothAdapter.STATE_ON: {
                            if (mBlueToothAdapter != null && mBlueToothAdapter.isEnabled()) {
                                myLog("1. mBlueToothAdapter.isEnabled()");
                            }
                            myLog("Bluetooth on");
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
                // The message extra must hold an MCommunicationErrorCode number as decimal text;
                // CollapseAnalysing ignores anything it cannot parse.
                if (action.equals("TACHOGRAPH_BLUETOOTH_SYSTEM_COLLAPSES")) {
                    String message = intent.getStringExtra(Intent.EXTRA_TEXT);
                    myLog("BroadcastReceiver action = " + action + " message = " + message);
                    CollapseAnalysing(message);
                } else if (action.equals("save_bluetooth_macaddress")) {
                    myLog("BroadcastReceiver action = " + action);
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
            // Dispatches client commands by action name. Each branch runs on the thread that
            // delivers the broadcast, so longer work is handed to reader objects, timers or a new
            // thread, as the front-reader release below is.
            try {
                String action = intent.getAction();
                myLog("StartAuthenticationProcess action = " + action);

                // Logs the queued dynamic events, then asks for both slots without upload.
                if (action.equals("START_AUTHENTICATION")) {
                    MGetTachographParametersStr MDataTable = (MGetTachographParametersStr) intent.getSerializableExtra("Parameters");
                    Toast.makeText(context, R.string.MStart_Authentication_Process, Toast.LENGTH_LONG).show();
                    LogDynamicEvent("read events before authentication",MStaticVariables.DynamicEventsQueue);

                    GetSlotsFromTachograph(MSettings.Numberplate, false);

                } else {
                    if (action.equals("receive_slots")) {
                        myLog("ReceiveSlot0 NumberPlate = " + MSettings.Numberplate);

                        // receive_slots asks for both slots with upload on; receive_slot0 and
                        // receive_slot1 below ask for a single slot, also with upload on.
                        GetSlotsFromTachograph(MSettings.Numberplate, true);
                    } else if (action.equals("receive_slot0")) {
                        myLog("ReceiveSlot0 NumberPlate = " + MSettings.Numberplate);

                        GetSlotFromTachograph(MSettings.Numberplate, true, true, false);


                    } else if (action.equals("receive_slot1")) {
                        GetSlotFromTachograph(MSettings.Numberplate, true, false, true);

                    } else if (action.equals("start_dsicovery_bluetooth")) {
                        myLog("StartDiscoveryBluetooth");
                        MAccessories.toast(context, context.getString(R.string.MStart_discovering_bluetooth_module));
                        // Results come back through ACTION_FOUND and ACTION_DISCOVERY_FINISHED in
                        // Remotedevicediscovered.
                        mBlueToothAdapter.startDiscovery();


                    } else if (action.equals("FinishDiscoveryProcessBluetooth")) {
                        myLog("FinishDiscoveryProcessBluetooth");
                        MAccessories.toast(context, context.getString(R.string.MFinish_discovering_bluetooth_module));
                        mBlueToothAdapter.cancelDiscovery();
                    } else if (action.equals("ReceiveTrep02_Events")) {
                        try {
                            myLog("ReceiveTrep02_Events");
                            // A missing From extra gives 0 milliseconds; GetTrep02Tachograph then
                            // raises any start older than 365 days to 365 days before now.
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
                            // Reads the same extra names as ReceiveTrep02_Events, but
                            // GetTreps_1_2_3_5 applies no 365-day limit to the start.
                            Calendar from = MAccessories.MillisecToCalendar(intent.getLongExtra("ReceiveTrep02_Events_From", 0));
                            myLog("1. ReceiveTrep02_Events GetTrep02Tachograph start from = " + MAccessories.DatetoyyyyMMddHHmmss(from)+ " Numberplate = " + MSettings.Numberplate);
                            Boolean upload = intent.getBooleanExtra("ReceiveTrep02_Events_Upload", false);
                            GetTreps_1_2_3_5(from, upload);
                        } catch (Exception e) {
                            myLogError("ReceiveTrep02_Events Exception = " + e.getMessage());
                        }
                    } else if (action.equals("ReStartGetTrepsFromTachograph")) {

                        // Destroys the current reader even when it is authenticated and builds a
                        // new one without upload.
                        ReStartGetTrepsFromTachograph(false);
                    } else if (action.equals("GetNumberPlate")) {


                        // GetNumberPlate and GetDriverIdInSlot0, which
                        // DriverCardInsertedTo0SlotIntent sends, only show a toast in this
                        // receiver.
                        MAccessories.toast(context, context.getString(R.string.MGet_numberplate));

                    } else if (action.equals("GetDriverIdInSlot0")) {
                        MAccessories.toast(context, context.getString(R.string.MGet_driver_id));
                    } else if (action.equals("ReceiveSlot0ViaFront")) {
                        MAccessories.toast(context,context.getString(R.string.MReceiving_slot_0_via_front));
                        myLog("ReceiveSlot0ViaFront");
                        // Upload defaults to false when the extra is missing.
                        Boolean upload=intent.getBooleanExtra("Upload", false);
                        myLog("Upload = "+upload.toString());
                        ReceiveSlot0ViaFront(upload);
                    } else if (action.equals("GetFrontTrepsFromTachographFinished")) {
                        myLog("GetFrontTrepsFromTachographFinished");
                        // Runs on a new thread; it releases the front reader and recreates the
                        // reading strategy that ReceiveSlot0ViaFront destroyed, but only when a
                        // module exists.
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

                        // changingfirmware starts a thread only when none is marked as running.
                        changingfirmware();
                    } else if(action.equals("ChangingFirmwareOnDestroy"))
                    {
                        myLog("MChangingFirmware");
                        if(changingFirmwareThread!=null)
                        {
                            // Interrupting the thread releases its MChangingFirmware; the teardown
                            // that follows reconnects after 20 seconds.
                            changingFirmwareThread.interrupt();
                            changingFirmwareThread=null;
                            System.gc();

                        }
                        DestroyBluetoothModuleAndRestart();
                    }
                    else if(action.equals("GetDataFromVU"))
                    {
                        // Starts a vehicle-unit download from MSettings.VehicleUnitLastReadData
                        // and stops the watchdog for its duration.
                        GetDataFromVU();
                    }
                    else if(action.equals("StopGetFrontVehicleUnit"))
                    {
                        StopGetFrontVehicleUnit();
                    }
                    else if(action.equals("GetOldEvents"))
                    {
                        myLog("GetOldEvents");
                        if (bluetoothmodule!=null) {
                            // Written without waiting for an answer; any reply arrives later
                            // through the read queue and is handled by the read loop.
                            bluetoothmodule.WriteWithoutAnswer(OldEvents);
                        }
                    }
                    else if(action.equals("FinishDirectWrite"))
                    {
                        myLog("FinishDirectWrite");
                        FinishDirectWrite=true;
                    }
                    else if(action.equals("GetSlotsStatements"))
                    {
                        myLog("GetSlotsStatements");
                        if (bluetoothmodule!=null) {
                            bluetoothmodule.WriteWithoutAnswer(SlotsStatements);
                        }
                        // Direct writing is marked finished right after the request goes out.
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


    private final long onesec = 1 * 1000;
    private final long oneminute = 1 * 60 * 1000;
    private final long onehour = 1 * 60 * 60 * 1000;
    private final long oneday = 24 * 60 * 60 * 1000;

    /**
     * Guards every myLog and myLoge overload; myLogError does not check it.
     */
    Boolean debug = true;
    String group = "MManageBluetooth";
	/**
	 * Ids decoded from the last 0x16 and 0x17 answers; 0x6E clears them when a card leaves, and
	 * the 0x46 handler copies them into its events.
	 */
	static String DriverIdSlot0 = "";
	static String DriverIdSlot1 = "";
	// number of received 0x1B data blocks
	static int NoReadBluetoothDataBlock=0;
	/**
	 * Result of IsDriverCardInserted for the last 0x1B, 0x6A or 0x6E answer.
	 */
	public static MCardStatements cardStatements = MCardStatements.NULL;
	/**
	 * Only the length of this array, four, is read, in Analyse_AA.
	 */
	private static final byte[] WasReset = new byte[] { 0x00, 0x00, 0x00, 0x00 };




	//****************************************************
	// Restarts the Bluetooth module when no data arrives within the watchdog period
	class WatchdogTimer extends Thread  {
         /**
          * volatile so a flag set by interrupt on another thread is seen by run; the check after
          * the sleep covers an interrupt that lands just as the sleep ends.
          */
         volatile Boolean WatchdogIsWorking=true;
		@Override
		public void interrupt() {
			WatchdogIsWorking=false;
			super.interrupt();
		}

		@Override
		public void run() {
			try {
				// An interrupt during this sleep ends the thread without a restart, which is how
				// StopStartWatchdog and StopWatchdog cancel it.
				sleep(MSettings.WatchdogTimerPeriod);
			} catch (InterruptedException e) {
				return;
			}
			if (!WatchdogIsWorking) return;
			myLog("WatchdogTimer set BluetoothCommunicationIsWorking = false;");
			// Marked down before the restart so code reading MSettings sees the link as lost.
			MSettings.BluetoothCommunicationIsWorking=false;
			DestroyBluetoothModuleAndRestart(); 
			// remember whether any data block had arrived before the watchdog fired
			if (NoReadBluetoothDataBlock==0) MStaticVariables.IsThreDataInBluetooth=false; else MStaticVariables.IsThreDataInBluetooth=true; 
			NoReadBluetoothDataBlock=0;
		}

	}



	
	/**
	 * Only sleeps five seconds and ends; interrupting it ends it early.
	 */
	class PushButtonTimerSlot0 extends Thread {

		Boolean PushButtonTimerIsWorking=true;
		@Override
		public void interrupt() {
			PushButtonTimerIsWorking = false;
			super.interrupt();
		}

		@Override
		public void run() {
			try {
				sleep(5000);
			} catch (InterruptedException e) {
				return;
			}

		}

	}

	/**
	 * Stores lastdynamicEventslot1 after five seconds unless interrupted first; it reads the
	 * static field when the sleep ends, so a later snapshot replaces an earlier one.
	 */
	class PushButtonTimerSlot1 extends Thread {
		Boolean PushButtonTimerIsWorking=true;
		@Override
		public void interrupt() {
			PushButtonTimerIsWorking = false;
			super.interrupt();
		}

		@Override
		public void run() {
			try {
				sleep(5000);
			} catch (InterruptedException e) {
				return;
			}
			// lastdynamicEventslot1 and its driver_activity must be set before this timer is
			// started, as StopStartPushButtonTimerSlot1 does.
			myLog("Store button event lastdynamicEventslot1 = "+lastdynamicEventslot1.driver_activity.name());
			DriverEventAdd(lastdynamicEventslot1);
			PushButtonTimerIsWorking = false;
		}

	}


    /**
    * Constractor of MManageBluetooth.
     * First registers bluetooth receivers such as broadcast receiver
     * for remote device discovered, static variables etc.
    */
    public MManageBluetooth(Context context, AssetManager assetManager) {
        // Context and asset manager are static, so the latest constructor call sets them for every
        // instance and for all broadcasts.
        MManageBluetooth.context = context;
        MManageBluetooth.assetManager=assetManager;
        LastReadDay=MAccessories.CalendarNowUTCAddDays(-1);
        // Cleared so it is filled again from the next 0x7E answer.
        MSettings.Numberplate = "";
        // With a link already up, the constructor only stores context, date and numberplate; no
        // receivers are registered and no connection is started.
        if (!BluetoothCanWork) {
            myLog("Start MManageBluetooth");

            mBlueToothDevice = null;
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
                // Registered without export flags, so the system's Bluetooth broadcasts can reach
                // it.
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
                // Set only after all three registrations, so onDestroy unregisters the same three
                // receivers.
                ReceiversRegistered = true;
            }


            if (mBlueToothAdapter == null) {
                mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
            }

            // Blocks the constructing thread, checking every 10 seconds, until some other
            // component sets MSettings.BluetoothMacAddress; with the adapter missing or off it
            // does not wait.
            if (mBlueToothAdapter != null && mBlueToothAdapter.isEnabled()) {
                while (MSettings.BluetoothMacAddress.trim().equals("")) {
                    try {
                        TimerThread.sleep(10 * 1000);
                        myLog("Wait for set bluetooth device");
                    } catch (InterruptedException e) {
                    }
                }
            }


            // Connecting runs on its own thread because connect() on an RFCOMM socket blocks until
            // the link is up or fails.
            if (!MSettings.BluetoothMacAddress.trim().equals("")) {
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        // Storing the device in the static field makes ConnectBluetooth use it
                        // instead of rebuilding it from the address.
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
     * from this app. Older versions take the app's signature permission, so other apps' broadcasts
     * do not reach them, and no handler, so onReceive runs on the main thread.
     */
    private static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Only logs; it runs for every ACL_CONNECTED broadcast.
     */
    private void ConnectBluetooth() {
        myLog("ConnectBluetooth new thinking");
    }

    /**
     * Opens the link in three stages, each with its own catch: connect the socket, fetch its
     * streams, then build the module and the read thread. Each failure clears
     * ConnectBluetoothIsWorking and calls DestroyBluetoothModuleAndRestart, so a TimerThread
     * retries after 20 seconds; an adapter that is off simply returns without scheduling a retry.
     */
    private void ConnectBluetooth(BluetoothDevice device_bluetooth) throws IOException {
        if (!mBlueToothAdapter.isEnabled()) return; //ha nincs engedélyezve

        // Returning here keeps duplicate broadcasts and countdowns from opening a second socket
        // while one attempt runs or a link is already up.
        if (ConnectBluetoothIsWorking || BluetoothCanWork) {
            return;
        }//ha dolgozik... akkor igazan nem kell ujboli kapcsolatot kialkini

        ConnectBluetoothIsWorking = true;
        try {
            myLog("Start ConnectBluetooth");
            // Polls each second until a running teardown has finished, so that teardown cannot
            // close the socket this call is about to open.
            synchronized (LockDestroyBluetoothModuleAndRestart) {
                while (LockDestroyBluetoothModuleAndRestart)
                { Thread.sleep(1000); }
            }

            // Cancels a pending reconnect countdown so it cannot start a second attempt while this
            // one runs.
            if(timerThread!=null){timerThread.interrupt(); timerThread=null; System.gc();}

            // With no device stored, the argument is replaced by the device at
            // MSettings.BluetoothMacAddress; an empty address tears down and schedules another try
            // instead.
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

            // A module or socket left from an earlier link means teardown has not run yet; this
            // call tears down and lets the timer retry instead of building on stale streams.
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

            try {Thread.sleep(200);} catch (InterruptedException e) {}

            // An insecure RFCOMM socket needs no authenticated link key. connect() blocks, and its
            // IOException lands in the catch below.
            mBlueToothSocket = device_bluetooth.createInsecureRfcommSocketToServiceRecord(MY_UUID);
            mBlueToothSocket.connect();
        } catch (Exception ex) {
            myLogError("nem sikerült a kapcsolat felépítése = " + ex.getLocalizedMessage());
            ConnectBluetoothIsWorking = false;
            DestroyBluetoothModuleAndRestart();
            return;
        }


        try {
            // These null checks turn a missing socket or stream into an IOException whose message
            // is the mBlueToothSocket_was_broken code number, handled by the same teardown path.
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
            // Releases any module that appeared since the earlier check before wrapping the new
            // streams.
            if (bluetoothmodule != null) {
                bluetoothmodule.OnDestroy();
                bluetoothmodule = null;
                System.gc();
            }
            bluetoothmodule = new MBluetoothmodule(context, mInput, mOutput);
            mBlueToothDevice = device_bluetooth;
            myLog("create socket ok");
                // The old read thread is stopped before BluetoothCanWork is set, because its
                // interrupt sets that flag to false.
                if (readBluetoothData != null) {
                    myLog("readBluetoothData.interrupt()");
                    readBluetoothData.interrupt();
                    readBluetoothData = null;
                    System.gc();
                }
            // BluetoothCanWork becomes true before ConnectBluetoothIsWorking becomes false, so at
            // no moment do both flags allow another call past the early return.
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
     * Decodes a five-byte 0xBB answer. The high nibble of byte 0 picks the family, 0xF0 for
     * "front" and 0xB0 for "back", followed by a three-digit count from
     * MAccessories.byteArrayToInt of the low nibble plus one; for either family the name goes to
     * MSettings.FirmwareType and is broadcast, and the result is bytes 1 to 4 in hex. Any other
     * high nibble returns all five bytes in hex and leaves FirmwareType unchanged; null or another
     * length gives "".
     */
    private String GetVersionNumber(byte[] a) {
        if (a == null) return "";
        if (a.length != 5) return "";
        int firware_count = MAccessories.byteArrayToInt((byte) (a[0] & 0x0f)) + 1;
        // The mask works on the int value and keeps only bits 4 to 7, so a first byte of 0xF3,
        // negative as a Java byte, still gives 0xF0 here.
        if ((a[0] & 0xf0) == 0xF0) {
            MSettings.FirmwareType = "front" + String.format("%03d",firware_count);
            // A count of 1 is stored as front002 instead, so front001 never ends up in
            // MSettings.FirmwareType.
            if (MSettings.FirmwareType.equals("front001")) MSettings.FirmwareType = "front002";
        } else if ((a[0] & 0xf0) == 0xB0) {
            MSettings.FirmwareType = "back" + String.format("%03d",firware_count);
        } else {
            // Each byte is turned into hex by MAccessories.ByteArrayToHex and any space in a piece
            // becomes a dot before the pieces are joined.
            return String.valueOf(MAccessories.ByteArrayToHex(a[0])).replace(" ", ".") + String.valueOf(MAccessories.ByteArrayToHex(a[1])).replace(" ", ".") + String.valueOf(MAccessories.ByteArrayToHex(a[2])).replace(" ", ".") + String.valueOf(MAccessories.ByteArrayToHex(a[3])).replace(" ", ".") + String.valueOf(MAccessories.ByteArrayToHex(a[4])).replace(" ", ".");
        }
        myLog("MSettings.FrimwareType = " + MSettings.FirmwareType);
        RenviRel_Device_type(MSettings.FirmwareType);

        return String.valueOf(MAccessories.ByteArrayToHex(a[1])).replace(" ", ".") + String.valueOf(MAccessories.ByteArrayToHex(a[2])).replace(" ", ".") + String.valueOf(MAccessories.ByteArrayToHex(a[3])).replace(" ", ".") + String.valueOf(MAccessories.ByteArrayToHex(a[4])).replace(" ", ".");
    }

    /**
     * Null or fewer than 4 bytes gives "". Each part is half the length minus one. For 20 bytes,
     * both are 9 long; the last name starts at index 1 and the first name, after its own code page
     * byte at index 10, at index 11. Result is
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
        System.arraycopy(name_bytes, firstname.length + 2, firstname, 0, firstname.length);

        // new String uses the platform default charset, and trim removes padding spaces and
        // control characters at both ends.
        DriverFirstName = new String(firstname).trim();
        DriverLastName = new String(lastname).trim();
        // The 0x31 and 0x32 answers both write these same two settings, so whichever answer is
        // read last wins.
        MSettings.DriverFirstName = DriverFirstName;
        MSettings.DriverLastName = DriverLastName;
        return DriverFirstName + ";" + DriverLastName;
    }

    /**
     * Counts driver-card bits (0x10) and company-card bits (0x40) over both slot bytes. Two driver
     * cards win over everything; one of each gives onecardandcompanycardinserted; one company card
     * alone gives companycardinserted. With two company bits the company tests fail, so the driver
     * count alone decides. Example: 0x50 and 0x00 give one driver and one company card, so
     * onecardandcompanycardinserted.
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
        if (numberofcompanycardsinserted == 1) return MCardStatements.companycardinserted;

        if (numberofdrivercardsinserted == 1) return MCardStatements.onecardinserted;

        return MCardStatements.noinserted;

    }

    /**
     * Runs on a new thread per answer so the K-line broadcast does not hold up the read loop. It
     * needs at least 7 data bytes: byte 0 carries the K-line bits and bytes 1 to 6 a packed time
     * that is only logged.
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
                        // Example: a first byte of 0x7C masks to 0x78, so the K-line is reported
                        // working; 0x70 masks to 0x70 and is reported not working.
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
     * Handles each 0x1B status on its own thread: counts it for the watchdog, pushes its packed
     * time as tachograph time and decodes both slot bytes. Only for the configured driver in slot
     * 0, with a non-zero duration and a current MGlobalDriverData.event, it then decides whether
     * slot 0 must be read again through the front reader. The layout is read from the end: slot 0
     * status four bytes before the end, slot 1 three before, duration in the last two.
     */
    private void Analyse_1B(final byte[] bytes) {
               new Thread(new Runnable() {
                   @Override
                   public void run() {
                       myLog("0x1B = " + MAccessories.byteArrayToHex(bytes) + " time = " + DatetoyyyyMMddHHmmss(SetCalendar(bytes)));
                       //дата время
                       NoReadBluetoothDataBlock++;
                       SetTachoGraphTimeIntent(SetCalendar(bytes));
                       // Answers shorter than 10 bytes only update the tachograph time.
                       if (bytes.length < 10) return;
                       final MDynamicEventStr[] dynamicEventslot0 =new MDynamicEventStr[]{ new MDynamicEventStr()};
                       final MDynamicEventStr[] dynamicEventslot1 =new MDynamicEventStr[]{ new MDynamicEventStr()};
                       GetStatementofDriver(dynamicEventslot0, 0, bytes[bytes.length - 4]);
                       myLog("ready 1");
                       GetStatementofDriver(dynamicEventslot1, 1, bytes[bytes.length - 3]);
                       myLog("dynamicEventslot1 1 =",dynamicEventslot1[0]);
                       int duration = GetDuration(bytes);
                    myLog("Analyse_1B duration = "+duration);
                       if(duration==0) return;
                       if(MGlobalDriverData.event==null) return ;

                       // A driver in slot 1, or a card other than the configured driver's in slot
                       // 0, ends the check here.
                       if(!MSettings.DriverId.equals(MSettings.DriverCradInSlot0)) return;
                       myLog("Analyse_1B DriverCradInSlot0 duration = "+duration);
                    myLog("dynamicEventslot0 0 =",dynamicEventslot0[0]);
                    // Waits, polling every 500 ms, until MSettings.IncrementerThreadIsWorking
                    // clears before MGlobalDriverData.event is read below.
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
                        // When the stored activity disagrees with the live slot 0 activity, slot 0
                        // is read again at once. For driving, work and availability, upload is on
                        // only when MSettings.LongestRest is at least JsonReCreateDeadlineByRest;
                        // rest and break end the check in every case, reading without upload only
                        // on a mismatch.
                        case driving:{
                            if(!dynamicEventslot0[0].driver_activity.equals(MDriverEvent.DriverEventType.Driving)) {
                                myLog("slot read by driving");
                                ReceiveSlot0ViaFront(MSettings.LongestRest < MSettings.JsonReCreateDeadlineByRest ? false : true);
                                return;
                            }
                            break;
                    }
                        case work: {
                            if(!dynamicEventslot0[0].driver_activity.equals(MDriverEvent.DriverEventType.Working)) {
                                myLog("slot read by work");
                                ReceiveSlot0ViaFront(MSettings.LongestRest < MSettings.JsonReCreateDeadlineByRest ? false : true);
                                return;
                            }
                            break;
                        }
                        case availability:{
                            if(!dynamicEventslot0[0].driver_activity.equals(MDriverEvent.DriverEventType.Availability)) {
                                myLog("slot read by availability");
                                ReceiveSlot0ViaFront(MSettings.LongestRest < MSettings.JsonReCreateDeadlineByRest ? false : true);
                                return;
                            }
                            break;
                        }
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
                       // While MSettings.SameFirsteventInCDDDFile is set the duration check is
                       // skipped; each 0x6E answer clears it.
                       if(MSettings.SameFirsteventInCDDDFile) return;
                        // Minutes between the event's date and start_main as computed by
                        // MAccessories.DatesSubtructInMinutes, compared with the duration as
                        // minutes.
                        int waitingduration=MAccessories.DatesSubtructInMinutes(MGlobalDriverData.event.date,MGlobalDriverData.event.start_main);
                        myLog("waitingduration = "+waitingduration+" statement = "+MGlobalDriverData.event.event_code.name());
                        myLog("event.date = "+ MAccessories.DatetoyyyyMMddHHmm(MGlobalDriverData.event.date)+" MSettings.tachograph_time = "+MAccessories.DatetoyyyyMMddHHmm(MSettings.tachotime));

                           // Up to 2 minutes of difference either way is accepted. Example: a
                           // duration of 120 against 117 waiting minutes gives 118 > 117, so slot
                           // 0 is read; against 119 neither side holds and nothing happens.
                           if((duration-2>waitingduration)||(duration+2<waitingduration))
                           {
                           myLog("slot read by duration");
                           ReceiveSlot0ViaFront(MSettings.LongestRest < MSettings.JsonReCreateDeadlineByRest ? false : true);
                       }
                   }
               }).start();
    }

    /**
     * Broadcasts a slot statement only when it differs from the last remembered one and the
     * settings screen status is 1. The statement is remembered only while a driver id is
     * configured, so before that the same statement is broadcast again for every 0x1B, 0x6A or
     * 0x6E answer.
     */
    private void Analise_Cardstatement(MCardStatements statement) {
        myLog("Analise_Cardstatement statement = "+statement.name());
        if(statement.equals(laststatement)) return;
        if(MSettings.StartSettingActivityStatus!=1)return;
        SlotsStatement(statement);
        if(MSettings.DriverId.equals("")) return;
        laststatement = statement;
    }

    /**
     * Only events of MSettings.DriverId pass. The same object goes into
     * MGlobalDriverData.dynamiceventQueue and MStaticVariables.SaveDynamicEventsQueue, so later
     * changes to it, such as the read loop setting DynamicEventHasbeenStored, show in both;
     * PushNewButton then sends two broadcasts.
     */
    private void DriverEventAdd(MDynamicEventStr dynamicEvent) {
        // The event's driver_id must be non-null, since equals is called on it.
        if(!dynamicEvent.driver_id.equals(MSettings.DriverId) ) return;
        myLog("DriverEventAdd",dynamicEvent);
        MGlobalDriverData.dynamiceventQueue.add(dynamicEvent);
        myLog("dynamiceventQueue size = " + MGlobalDriverData.dynamiceventQueue.size());
        MStaticVariables.SaveDynamicEventsQueue.add(dynamicEvent);
        PushNewButton();
    }

    /**
     * toArray takes a snapshot, so other threads can add to or poll the queue while it is logged;
     * every element must be an MDynamicEventStr.
     */
    private void LogDynamicEvent(String text, ConcurrentLinkedQueue queue) {
        if (queue == null) return;
        if (queue.size() == 0) return;
        Object[] events = queue.toArray();
        for (Object event : events) {
            LogDynamicEvent(text, (MDynamicEventStr) event);
        }
    }

    private void LogDynamicEvent(String text) {
        LogDynamicEvent(text, dynamicEventslot0[0]);
        LogDynamicEvent(text, dynamicEventslot1[0]);
    }


    /**
     * A null event is skipped; its card_statement and driver_activity must be non-null because
     * their names are read.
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
     * Drops three leading bytes and two trailing ones and returns the rest as trimmed text.
     * Example: 21 bytes give 16 id bytes, indexes 3 to 18. An id made only of 0xFF bytes gives "",
     * as does a five-byte input, whose empty id equals the empty fill array; null or up to 3 bytes
     * also give "".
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
     * Bit 0 of the status byte picks out of scope begin (1) or end (0) and writes it to the first
     * element of both arrays; the 0x46 handler passes the two slot arrays, so both slots get the
     * same activity.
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
     * Decodes one slot status byte into res[0]. Bits 0 to 2 give the activity (0 rest, 1
     * availability, 2 work, 3 driving); 4 to 7 leave the activity as it was. Bit 4 gives inserted
     * or not inserted, bit 6 overrides that with company card, and staff is true only for an
     * inserted card whose activity bits are 7. Example: 0x13 is driving with a card inserted, 0x53
     * driving with a company card, 0x17 staff.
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

        res[0].staff = ((statement & 0x10) == 0x10) && ((statement & 0x07) == 0x07);
    }

    /**
     * Reads four bytes from index i through byteArrayToInt, which multiplies by 5, and writes the
     * result to both slot events; fewer than four bytes from i leave both unchanged. Example: 00
     * 00 00 C8 is 200, stored as 1000 and logged as 1.0.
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
     * Big-endian over the first four bytes, the byte at index 0 being most significant, and the
     * sum is multiplied by 5. Example: 00 00 01 00 is 256 and returns 1280.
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
        // Unlike DestroyBluetoothModuleAndRestart, this schedules no reconnect: it unregisters the
        // receivers, stops the read, watchdog and timer threads, closes the socket and releases
        // the readers and the firmware thread.
        Destroyed = true;
        context.unregisterReceiver(Remotedevicediscovered);
        context.unregisterReceiver(TachographBluetoothSystemHasBeenCollapsed);
        context.unregisterReceiver(StartAuthenticationProcess);
        // Cleared so the next constructor registers the receivers again.
        ReceiversRegistered = false;

        if (readBluetoothData != null)
        {
            readBluetoothData.interrupt();
            readBluetoothData= null;
        }
        if (watchdogtimer != null)
            watchdogtimer.interrupt();
        if (timerThread != null)
        {
            timerThread.interrupt();
            timerThread = null;
        }
        // Cleared before the module is released so the read loop ends on its next check.
        BluetoothCanWork = false;
        if (bluetoothmodule != null)
            bluetoothmodule.OnDestroy();
        bluetoothmodule = null;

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
        // Sends only while the settings screen status is 1; the slot-0 event's driver id and
        // numberplate go out as drivercard_inserted_to_0_slot.
        if (MSettings.StartSettingActivityStatus != 1)
            return;
        if (dynamicEventStr == null) return;
        // Clearing this makes the next drained message broadcast bluetooth_device_is_working
        // again.
        MManageBluetooth.BluetoothIsWorking = false;
        Intent newIntent = new Intent();
        newIntent.setAction("drivercard_inserted_to_0_slot");
        newIntent.putExtra("DriverId", dynamicEventStr.driver_id);
        newIntent.putExtra("Numberplate", dynamicEventStr.Numberplate);
        context.sendBroadcast(newIntent);
        myLog(" DriverId = " + dynamicEventStr.driver_id + " Numberplate = " + dynamicEventStr.Numberplate);
    }
    /**
     * Adopts DriverId as the configured driver when none is set and asks for it to be saved; any
     * other driver is ignored. With a blank numberplate it asks for the numberplate and the slot-0
     * id instead of announcing the insertion.
     */
    private void DriverCardInsertedTo0SlotIntent(String DriverId,String Numberplate)
    {
        myLog("DriverCardInsertedTo0Slot DriverId = " + DriverId + " MSettings.DriverId = " + MSettings.DriverId + " Numberplate = " + Numberplate);
        if (MSettings.DriverId.trim().equals(""))
        {
            MSettings.DriverId = DriverId;
            SaveDriverIdIntent();
        }
        if (!DriverId.equals(MSettings.DriverId)) return;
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

    /**
     * Sends bluetooth_device_is_not_working only when the state changes from working.
     */
    private void BluetoothIsNotWorkingIntent() {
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
     * Runs for every drained message: the watchdog restart comes first, then
     * bluetooth_device_is_working is sent only when the state flips.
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
     * Marks communication as working and replaces any running watchdog with a new one; none is
     * started while a vehicle-unit download exists.
     */
    private void StopStartWatchdog() {
        MSettings.BluetoothCommunicationIsWorking = true;

        if (watchdogtimer != null) {
            watchdogtimer.interrupt();
            watchdogtimer = null;
            System.gc();
        }
        if (getFrontVehicleUnit!=null)
            return;

        watchdogtimer = new WatchdogTimer();
        watchdogtimer.start();
        myLog("watchdogtimer.start MSettings.BluetoothCommunicationIsWorking = " + MSettings.BluetoothCommunicationIsWorking);
    }
    /**
     * Same as StopStartWatchdog without starting a new watchdog; GetDataFromVU calls it before a
     * vehicle-unit download.
     */
    private void StopWatchdog() {
        MSettings.BluetoothCommunicationIsWorking = true;

        if (watchdogtimer != null) {
            watchdogtimer.interrupt();
            watchdogtimer = null;
            System.gc();
        }
    }
    /**
     * Tears the link down and schedules a reconnect. Overlapping calls from the watchdog,
     * receivers and connect failures return at once while the lock flag is set. The read thread
     * stops first, the readers go before the module they were given, and the socket closes after
     * the module; a new TimerThread then reconnects after 20 seconds.
     */
    public void DestroyBluetoothModuleAndRestart() {
        myLog("DestroyBluetoothModuleAndRestart = " + LockDestroyBluetoothModuleAndRestart.toString());
        test("DestroyBluetoothModuleAndRestart");
        if (LockDestroyBluetoothModuleAndRestart)
            return;

        LockDestroyBluetoothModuleAndRestart = true;
        MSettings.BluetoothCommunicationIsWorking = false;
        // Sent before teardown so clients see the link as down right away.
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
            // The new TimerThread waits 20 seconds and then calls ConnectBluetooth with the stored
            // address.
            timerThread = new TimerThread();
            timerThread.start();
            LockDestroyBluetoothModuleAndRestart = false;
        }
        catch (Exception e)
        {
            myLogError("exception2 = " + e.getLocalizedMessage());
            // If anything in the teardown throws, the lock is cleared and the whole teardown
            // starts again through a recursive call.
            LockDestroyBluetoothModuleAndRestart = false;
            DestroyBluetoothModuleAndRestart();
        }
    }
    /**
     * Releases the vehicle-unit downloader; the watchdog is not started here but by the next
     * drained message.
     */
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
     * A running front reader is released first, since the downloader is handed the same module.
     * The watchdog is stopped before the download starts, and while getFrontVehicleUnit exists
     * StopStartWatchdog starts no new one.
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
        if (getFrontVehicleUnit == null) {
            StopWatchdog();
            getFrontVehicleUnit = new MGetFrontVehicleUnit(context, assetManager, bluetoothmodule, MSettings.Numberplate, MSettings.VehicleUnitLastReadData);
        }
    }

    /**
     * Starts a new ChangingFirmwareThread only when none is marked as running; a thread object
     * left over from a finished run is interrupted and dropped first.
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

    /**
     * Starts a front read of slot 0. It returns early while driver-card reading is locked, on a
     * back001 module, when both slots hold known cards, during a firmware change, or while a front
     * read is marked as working. The reading strategy is destroyed before the front reader is
     * built and is recreated when GetFrontTrepsFromTachographFinished arrives.
     */
    private void ReceiveSlot0ViaFront(Boolean addtospreadsheet) {
        test("ReceiveSlot0ViaFront");
        myLog("lock_DrivercardReading = " + MGetFrontTrepsFromTachograph.lock_DrivercardReading.toString());
        if (MGetFrontTrepsFromTachograph.lock_DrivercardReading) return;
        if (MSettings.FirmwareType.equals("back001")) {
            myLog("It's an back device");
            return;
        }
        myLog("ReceiveSlot0ViaFront Upload = " + addtospreadsheet.toString());
        if (!MSettings.DriverCardInSlot1.equals("") && !MSettings.DriverCradInSlot0.equals("")) {
            myLog("Stop cardreading because there are staff");
            return;
        }
        if (changingFirmwareIsWorking){
            return;
        }
        if (GetFrontTrepsFromTachographIsWorking) return;
        GetFrontTrepsFromTachographIsWorking = true;

        if (getFrontTrepsFromTachograph == null) {
            myLog("getFrontTrepsFromTachograph==null");
            if (trepsReadingStrategy != null) {
                trepsReadingStrategy.OnDestroy();
                trepsReadingStrategy = null;
                System.gc();
            }
            FrontTrepsWereRead = true;
            myLog("Start getFrontTrepsFromTachograph");
            getFrontTrepsFromTachograph = new MGetFrontTrepsFromTachograph(context, assetManager, bluetoothmodule, addtospreadsheet);
        } else {
            myLog(" else getFrontTrepsFromTachograph!=null");
        }
    }

    /**
     * Destroys any current reader and builds one with the two-argument constructor, so no dates,
     * numberplate or recorded error state are passed; during a firmware change no reader is left
     * afterwards.
     */
    private void ReStartGetTrepsFromTachograph(Boolean addtospreadsheet) {
        myLog("ReStartGetTrepsFromTachograph");

        if (getTrepsFromTachograph != null) {
            getTrepsFromTachograph.Ondestroy();
            getTrepsFromTachograph = null;
            System.gc();
        }

        myLog("ReStartGetTrepsFromTachograph");
        if (!changingFirmwareIsWorking){
            getTrepsFromTachograph = new MGetTrepsFromTachograph(bluetoothmodule, addtospreadsheet);
        }

    }

    /**
     * Parses the collapse message as an MCommunicationErrorCode number. A socket-connect failure
     * destroys the active reader and records the code, its time and the repeat counter for the
     * next reader; a broken socket or read process restarts the link; no internet schedules a
     * reader restart ten minutes later. Other codes and text that does not parse do nothing.
     */
    private void CollapseAnalysing(String bytes) {
        myLog("CollapseAnalysing");
        MCommunicationErrorCode DeviceErrorCode = MCommunicationErrorCode.RESULT_OK;
        try {
            DeviceErrorCode = MCommunicationErrorCode.GetValue(Integer.parseInt(bytes));
        } catch (Exception ex) {
            return;
        }
        myLoge("CollapseAnalysing = " + DeviceErrorCode.name());
        switch (DeviceErrorCode) {
            case Socket_Can_not_Connect:
                myLog("Socket_Can_not_Connect getTrepsFromTachograph.Ondestroy()");
                if (getTrepsFromTachograph != null) {
                    getTrepsFromTachograph.Ondestroy();
                    manageCompanyCardErrorCode = DeviceErrorCode;
                    manageCompanyCardErrorCodeWasSet = MAccessories.calendarnowUTC();
                    // Example: the counter goes from 5 to 6 on the sixth failure and is reset to
                    // 0, so readers see 1 to 5 and then 0.
                    manageCompanyCardNoRepeat++;
                    if (manageCompanyCardNoRepeat > 5) {
                        manageCompanyCardNoRepeat = 0;
                    }
                }
                System.gc();
                break;
            case mBlueToothSocket_was_broken:
                myLog("mBlueToothSocket_was_broken");
                DestroyBluetoothModuleAndRestart();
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
     * Waits on a new thread so the receiver returns at once; an interrupt only ends the wait
     * early, and the restart still follows.
     */
    private void InternetIsNotWorking() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Wait ten minutes before restarting the reading
                try {
                    Thread.sleep(600000);
                } catch (InterruptedException e) {
                }
                myLog("Socket_Can_not_Connect getTrepsFromTachograph.Ondestroy()");
                if (getTrepsFromTachograph != null) {
                    getTrepsFromTachograph.Ondestroy();
                    manageCompanyCardErrorCode = MCommunicationErrorCode.InternetIsNotWorking;
                    manageCompanyCardErrorCodeWasSet = MAccessories.calendarnowUTC();
                    manageCompanyCardNoRepeat++;
                    if (manageCompanyCardNoRepeat > 5) {
                        manageCompanyCardNoRepeat = 0;
                    }
                }
                System.gc();
                ReStartGetTrepsFromTachograph(false);
            }
        }).start();
    }


    /**
     * Asks for slot data over the last month, flagging each slot that has a known card id. A busy
     * reader drops the request, an authenticated one receives it through Request_DG_VIN_REQUEST,
     * and any other reader is destroyed and rebuilt with the numberplate and the recorded error
     * state.
     */
    private void GetSlotsFromTachograph(String data, Boolean addtospreadsheet) {
        myLog("GetSlotsFromTachograph MSettings.DriverCardIsThisSlot = " + MSettings.DriverCradInSlot0 + " DriverId = " + MSettings.DriverId);

        if (changingFirmwareIsWorking){
            return;
        }

        // Slot flags come from MSettings.DriverCradInSlot0 and DriverCardInSlot1, which the 0x16,
        // 0x17 and 0x6E handlers fill.
        Boolean ManageCard0 = !MSettings.DriverCradInSlot0.equals("");
        Boolean ManageCard1 = !MSettings.DriverCardInSlot1.equals("");

        if (getTrepsFromTachograph != null) {
            if (getTrepsFromTachograph.Isworking) {
                return;
            }
            if (getTrepsFromTachograph.IsAuthenticated) {
                getTrepsFromTachograph.Request_DG_VIN_REQUEST(DatesAddMonth(Today(), -1), Today(), false, false, false, false, false, false,
                        ManageCard0, ManageCard1, addtospreadsheet);
                return;
            }

            getTrepsFromTachograph.Ondestroy();
            getTrepsFromTachograph = null;
            System.gc();
        }
        if (!changingFirmwareIsWorking){
            getTrepsFromTachograph = new MGetTrepsFromTachograph(context, assetManager, bluetoothmodule, MSettings.Numberplate, DatesAddMonth(Today(), -1), Today(),
                    false, false, false, false, false, false,
                    ManageCard0, ManageCard1, addtospreadsheet, manageCompanyCardErrorCode, manageCompanyCardErrorCodeWasSet, manageCompanyCardNoRepeat);
        }
    }

    /**
     * Same flow as GetSlotsFromTachograph, but the caller chooses which slots are flagged.
     */
    private void GetSlotFromTachograph(String data, Boolean addtospreadsheet, Boolean slot0, Boolean slot1) {
        myLog("GetSlotsFromTachograph MSettings.DriverCardIsThisSlot = " + MSettings.DriverCradInSlot0 + " DriverId = " + MSettings.DriverId);
        if (changingFirmwareIsWorking){
            return;
        }
        if (getTrepsFromTachograph != null) {
            if (getTrepsFromTachograph.Isworking) {
                return;
            }
            if (getTrepsFromTachograph.IsAuthenticated) {
                getTrepsFromTachograph.Request_DG_VIN_REQUEST(DatesAddMonth(Today(), -1), Today(), false, false, false, false, false, false,
                        slot0, slot1, addtospreadsheet);
                return;
            }
            getTrepsFromTachograph.Ondestroy();
            getTrepsFromTachograph = null;
            System.gc();
        }
        if (!changingFirmwareIsWorking) {
            getTrepsFromTachograph = new MGetTrepsFromTachograph(context, assetManager, bluetoothmodule, MSettings.Numberplate, DatesAddMonth(Today(), -1), Today(),
                    false, false, false, false, false, false,
                    slot0, slot1, addtospreadsheet, manageCompanyCardErrorCode, manageCompanyCardErrorCodeWasSet, manageCompanyCardNoRepeat);
        }
    }


    /**
     * Reads from From up to MSettings.tachotime with the first two data flags set. A null From
     * does nothing, a From older than 365 days is raised to 365 days before now, and exceptions
     * are only logged.
     */
    private void GetTrep02Tachograph(Calendar From, Boolean addtospredsheet) {
        if (From == null) return;
        try {
            if (From.before(MAccessories.datesAddDay(MAccessories.CalendarNowUTC(), -365))) {
                From = MAccessories.datesAddDay(MAccessories.CalendarNowUTC(), -365);
            }
            myLog("MGetTrepsFromTachograph start");
            if (changingFirmwareIsWorking){
                return;
            }
            if (getTrepsFromTachograph != null) {
                if (getTrepsFromTachograph.Isworking) {
                    return;
                } else if (getTrepsFromTachograph.IsAuthenticated) {
                    getTrepsFromTachograph.Request_DG_VIN_REQUEST(From, MSettings.tachotime, true, true,
                            false, false, false, false, false, false, addtospredsheet);
                    return;
                } else {
                    getTrepsFromTachograph.Ondestroy();
                    getTrepsFromTachograph = null;
                    System.gc();
                }
            }
            myLog("From = " + MAccessories.DatetoyyyyMMddHHmmss(From) + " tachotime = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.tachotime));
            if (!changingFirmwareIsWorking){
                getTrepsFromTachograph = new MGetTrepsFromTachograph(context, assetManager, bluetoothmodule, MSettings.Numberplate, From, MSettings.tachotime,
                        true, true, false, false, false, false, false, false, addtospredsheet, manageCompanyCardErrorCode, manageCompanyCardErrorCodeWasSet, manageCompanyCardNoRepeat);
            }
        } catch (Exception ex) {
           myLog("GetTrep02Tachograph exception = " + ex.getMessage() + " getLocalizedMessage = " + ex.toString());
        }
    }

    /**
     * Same flow as GetTrep02Tachograph without the 365-day limit, setting the third and fifth data
     * flags as well.
     */
    private void GetTreps_1_2_3_5(Calendar From, Boolean addtospreadsheet) {
        try {
            myLog("GetTreps_1_2_3_5 start From = " + MAccessories.DatetoyyyyMMddHHmmss(From) + " UploadDdd = " + addtospreadsheet.toString());
            if (changingFirmwareIsWorking){
                return;
            }
            if (getTrepsFromTachograph != null) {
                if (getTrepsFromTachograph.Isworking) {
                    return;
                } else if (getTrepsFromTachograph.IsAuthenticated) {
                    getTrepsFromTachograph.Request_DG_VIN_REQUEST(From, MSettings.tachotime, true, true,
                            true, false, true, false, false, false, addtospreadsheet);
                    return;
                } else {
                    getTrepsFromTachograph.Ondestroy();
                    getTrepsFromTachograph = null;
                    System.gc();
                }
            }
            myLog("From = " + MAccessories.DatetoyyyyMMddHHmmss(From) + " tachotime = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.tachotime));
            if (!changingFirmwareIsWorking) {
                getTrepsFromTachograph = new MGetTrepsFromTachograph(context, assetManager, bluetoothmodule, MSettings.Numberplate, From, MSettings.tachotime,
                        true, true, true, false, true, false, false, false, addtospreadsheet, manageCompanyCardErrorCode, manageCompanyCardErrorCodeWasSet, manageCompanyCardNoRepeat);
            }
        } catch (Exception ex) {
            myLog("GetTreps_1_2_3_5 exception = " + ex.getMessage()  + " getLocalizedMessage = " + ex.toString());
        }
    }

    /**
     * Month-long read with the first two data flags, no slot flags and no upload, for the given
     * numberplate.
     */
    private void MGetTrepsFromTachograph(String NUMBERPLATE) {
        if (changingFirmwareIsWorking){
            return;
        }
        if (getTrepsFromTachograph != null) {
            if (getTrepsFromTachograph.Isworking) {
                return;
            }
            if (getTrepsFromTachograph.IsAuthenticated) {
                getTrepsFromTachograph.Request_DG_VIN_REQUEST(DatesAddMonth(Today(), -1), Today(), true, true,
                        false, false, false, false, false, false, false);
                return;
            }
            getTrepsFromTachograph.Ondestroy();
            getTrepsFromTachograph = null;
            System.gc();
        }
        if (!changingFirmwareIsWorking){
            getTrepsFromTachograph = new MGetTrepsFromTachograph(context, assetManager, bluetoothmodule, NUMBERPLATE, DatesAddMonth(Today(), -1), Today(), true, true, false, false,
                    false, false, false, false, false, manageCompanyCardErrorCode, manageCompanyCardErrorCodeWasSet, manageCompanyCardNoRepeat);
        }
    }

    /**
     * Reads from From to today with the first two and the seventh data flags, using the given name
     * as the numberplate.
     */
    private void GetTrep2FromTachograph(Calendar From, String MSettingsName) {
        if (changingFirmwareIsWorking){
            return;
        }
        if (getTrepsFromTachograph != null) {
            if (getTrepsFromTachograph.Isworking) {
                return;
            }
            if (getTrepsFromTachograph.Isworking) {
                return;
            } else if (getTrepsFromTachograph.IsAuthenticated) {
                getTrepsFromTachograph.Request_DG_VIN_REQUEST(From, Today(), true, true, false, false, false, false, true, false, false);
                return;
            } else {
                getTrepsFromTachograph.Ondestroy();
                getTrepsFromTachograph = null;
                System.gc();
            }
        }
        if (!changingFirmwareIsWorking){
            getTrepsFromTachograph = new MGetTrepsFromTachograph(context, assetManager, bluetoothmodule, MSettingsName, From, Today(), true, true, false, false, false, false,
                    true, false, false, manageCompanyCardErrorCode, manageCompanyCardErrorCodeWasSet, manageCompanyCardNoRepeat);
        }
    }

    // Packed timestamp: seconds and day are stored scaled by 4, year as offset from 1985
    private Calendar SetCalendar(byte[] bytes) {
        // Fewer than six bytes give null; SetTachoGraphTimeIntent and DatetoyyyyMMddHHmmss accept
        // that, other callers must not rely on a value.
        if (bytes.length < 6) return null;
        int value = bytes[0] & 0xFF;
        // Integer division drops the remainder: a byte of 0x7B (123) gives 30 seconds, as does
        // 0x78 (120).
        int seconds = value / 4;
        // Minute, hour and month bytes are taken as signed Java bytes without masking.
        int minute = bytes[1];
        int Hour = bytes[2];
        // Calendar months count from 0, so a month byte of 1 becomes index 0.
        int month = bytes[3] - 1;

        value = bytes[4] & 0xFF;
        // Adding 3 before dividing rounds up: byte values 57 to 60 all give day 15, and 61 gives
        // 16.
        int day = (value + 3) / 4;

        int year = (bytes[5] + 1985);
        return SetCalendar(year, month, day, Hour, minute, seconds);
    }

    /**
     * Last two bytes through MAccessories.byteArrayToInt; fewer than 10 bytes give -1.
     */
    private int GetDuration(byte[] bytes) {
        if (bytes.length < 10) return -1;
        byte[] durationB = new byte[2];
        System.arraycopy(bytes, bytes.length - 2, durationB, 0, 2);
        return (MAccessories.byteArrayToInt(durationB));
    }

    /**
     * set with six fields leaves MILLISECOND at the creation instant's value, and
     * GregorianCalendar is lenient by default, so out-of-range fields roll over into the next
     * unit.
     */
    private Calendar SetCalendar(int YYYY, int MM, int DD, int HH, int mm, int ss) {
        Calendar dateTerm = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        dateTerm.set(YYYY, MM, DD, HH, mm, ss);
        return dateTerm;
    }

    /**
     * Switches the given calendar to UTC as a side effect without changing its instant; null gives
     * "".
     */
    private String DatetoyyyyMMddHHmmss(Calendar calendar) {
        if (calendar == null) return "";
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(calendar.getTime());
    }

    /**
     * Broadcast once ReadBluetoothData has filled the start-up request queue.
     */
    private void Start_Direct_Write_Intent()
    {
        myLog("Bluetooth_Start_Direct_Write");
        Intent intent = new Intent("Bluetooth_Start_Direct_Write");
        context.sendBroadcast(intent);
    }

    /**
     * Broadcasts the front or back family name that GetVersionNumber stored.
     */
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
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Adds value times 86 400 000 ms to a clone; the long arithmetic holds any int day count, and
     * null gives null.
     */
    private Calendar DatesAddDay(Calendar Date, int value)
    {
        if (null == Date)
        {
            return null;
        }
        Calendar c = (Calendar) Date.clone();
        Calendar now = new GregorianCalendar(c.getTimeZone());
        now.setTimeInMillis(c.getTimeInMillis()+value*(24*60l*60l*1000l));
        return now;
    }

    /**
     * Works on a clone; Calendar.add clamps the day to the target month's length, so the 31st
     * minus one month in a 30-day month gives the 30th. Null gives null.
     */
    private Calendar DatesAddMonth(Calendar Date, int value)
    {
        if (null == Date)
        {
            return null;
        }
        Calendar c = (Calendar) Date.clone();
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
        // File.length is 0 for a missing file; opening the stream then throws
        // FileNotFoundException, which returns null.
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

    private void DiscoveredDevice(BluetoothDevice _Device)
    {
        if (null == _Device)
        {
            return;
        }
        myLog("Intent DiscoveredDevice = "+_Device.getName());
        Intent intent = new Intent();
        intent.setAction("discovered_bluetooth_device");
        // BluetoothDevice is Parcelable, so it travels as an intent extra.
        intent.putExtra("Device", _Device);
        context.sendBroadcast(intent);
    }

    /**
     * Sends the phone-to-tachograph offset in seconds computed by the 0x0B handler.
     */
    private void SaveOffsettime(int Offsettime)
    {
        Intent intent = new Intent();
        intent.setAction("SAVE_Offset_time");
        intent.putExtra("SAVE_Offset_time", Offsettime);
        context.sendBroadcast(intent);
    }

    /**
     * Two broadcasts per stored event: one to show the new event and one to save it.
     */
    private void PushNewButton()
    {
        myLog("PushNewButton");
        Intent intent = new Intent();
        intent.setAction("PushNewButton");
        context.sendBroadcast(intent);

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

    /**
     * The statement travels by enum name, so receivers compare names, not enum values.
     */
    private void SlotsStatement(MCardStatements Statement)
    {

        myLog("MCardStatements = "+Statement.name());
        Intent intent = new Intent();
        intent.setAction("slotsStatement");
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

    /**
     * The VehicleId argument is only logged; the broadcast carries no extras.
     */
    private void CompanyCardHasBeenInserted(String VehicleId)
    {
        myLog("CompanyCardHasBeenInserted VehicleId = "+VehicleId);
        Intent intent = new Intent();
        intent.setAction("CompanyCardHasBeenInserted");
        context.sendBroadcast(intent);
    }

    /**
     * Confirms pairing and then asks for a bond; createBond returns at once and the bond result
     * arrives later as a system broadcast.
     */
    public void PAIR (BluetoothDevice Device){

        Device.setPairingConfirmation(true);
        Device.createBond();
    }

    /**
     * Records the check time in MSettings.Checked_device_firmware_time right after asking for a
     * newer version.
     */
    private void CheckNewFirmwareVersion()
    {
        myLog("CheckNewFirmwareVersion ");
        Intent intent = new Intent();
        intent.setAction("CheckingFirmWareNewVersion");
        context.sendBroadcast(intent);

        MSettings.Checked_device_firmware_time = MAccessories.CalendarNowUTC();
    }

    /**
     * Asks for the firmware and then takes the downloaded version as the module's version, so
     * later comparisons in the bootloader branch use it.
     */
    private void MChangingFirmware() {
        myLog("GetFirmware");
        MAccessories.toast("Downloaded firmware version");
        Intent intent = new Intent();
        intent.setAction("GetFirmware");
        context.sendBroadcast(intent);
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

    /**
     * Only while the settings screen status is 1; the 0x6A and 0x6E handlers call it whenever both
     * slots show an inserted driver card.
     */
    private void DrivingInStaff()
    {
        if (MSettings.StartSettingActivityStatus!=1)
            return;
        myLog("DrvingInStaff");
        MAccessories.toast("DrvingInStaff");

        Intent intent = new Intent();
        intent.setAction("DrivingInStaff");
        context.sendBroadcast(intent);
    }

    /**
     * Sent after each 0x90 answer, once MSettings.VehicleId holds the new vehicle id.
     */
    private void GetVehicleUnitLastReadDateFromDataBase()
    {
        myLog("GetVehicleUnitLastReadDatefromDataBase");

        Intent intent = new Intent();
        intent.setAction("GetVehicleUnitLastReadDate");
        context.sendBroadcast(intent);
    }

    /**
     * Sent after every 0xAA answer, whether the state changed or not.
     */
    private void K_line_statement(Boolean statement) {

        myLog("K_line_statement = " + statement.toString());

        Intent intent = new Intent();
        intent.setAction("K_line_statement");
        intent.putExtra("statement", statement);
        context.sendBroadcast(intent);
    }

    /**
     * Logs at error level under the class tag and also through MAccessories.myLog.
     */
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
                MDriverEvent DriverEvent = (MDriverEvent) EventList.DynamicEvents.get(index);
                group.concat(" index = ").concat(Integer.toString(index)).concat(" time ="
                ).concat(MAccessories.DatetoyyyyMMddHHmmss(DriverEvent.time)).concat(" card_statement = ").concat(DriverEvent.card_statement.name()
                ).concat(" type = ").concat(DriverEvent.type.name()).concat(" staff = ").concat(DriverEvent.staff.name()).concat(" slot_number = "
                ).concat(String.valueOf(DriverEvent.slot_number));
            }
        }
    }

    /**
     * Logs whether a front reader exists, prefixed with the caller's label.
     */
    private void test(String My)
    {
        if (null == this.getFrontTrepsFromTachograph) {
            myLog(My.concat(" ").concat("getFrontTrepsFromTachograph==null"));
        }

        if (null != this.getFrontTrepsFromTachograph) {
            myLog(My.concat(" ").concat("getFrontTrepsFromTachograph!=null"));
        }
    }

    /**
     * Routes through the two-argument overload under the fixed tag, which writes with Log.e and
     * MAccessories.myLog.
     */
    private void myLog(String Textstring)
    {
        if (!debug) return;
        myLog("MManageBluetooth", Textstring);
    }
    /**
     * Builds one line from every field of the event; the event and its card_statement and
     * driver_activity must be non-null.
     */
    private void myLog(String group, MDynamicEventStr DynamicEvent)
    {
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

    private void myLog(String group, String Textstring)
    {
        if (!debug) return;
        Log.e(group, Textstring);
        MAccessories.myLog(group, Textstring);
    }

    /**
     * Runs regardless of debug: MAccessories.myLog gets a quoted name and error layout, Log.e the
     * plain text.
     */
    public void myLogError(String Token)
    {
        String error="taskname=\";\"".concat(group).concat("\";\t\t;\"Error=\";\"").concat(Token).concat("\"");
        MAccessories.myLog(group, error);
        Log.e(group, Token);
    }

    /**
     * Reconnect thread: it prepares a Looper so the CountDownTimer has a message queue on this
     * thread, starts a 20-second countdown and keeps the loop running until interrupted.
     */
    class TimerThread extends Thread
    {
        volatile Looper timerLooper = null;
        @Override
        public void interrupt()
        {
            // Quitting the looper ends Looper.loop in run, and cancelling the shared countdown
            // stops a pending reconnect.
            super.interrupt();
            if (null != timerLooper)
                timerLooper.quit();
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
            Looper.prepare();
            timerLooper = Looper.myLooper();
            // An interrupt that came before timerLooper was set could not quit the looper, so run
            // checks the flag here and returns instead of looping.
            if (isInterrupted())
                return;
            if (null != waitTimer)
            {
                waitTimer.cancel();
                waitTimer = null;
                System.gc();
            }
            // after 20 seconds, try to reconnect to the stored device
            waitTimer = new CountDownTimer(20000L, 20000L) {
                public void onTick(long millisUntilFinished) {
                    return;
                }
                public void onFinish() {
                    // Gives up without a retry when there is no adapter or it is off; the STATE_ON
                    // broadcast later starts a new teardown and countdown.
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
                    // This local hides the static mBlueToothDevice, which teardown left null, so
                    // ConnectBluetooth rebuilds the device from the saved address.
                    BluetoothDevice mBlueToothDevice = null;
                    try {
                        // An empty address means no attempt and no further countdown.
                        if (!MSettings.BluetoothMacAddress.trim().equals(""))
                        {
                            mBlueToothDevice = mBlueToothAdapter.getRemoteDevice(MSettings.BluetoothMacAddress);
                            ConnectBluetooth(mBlueToothDevice);
                        }
                    } catch (IOException e) {

                        }
                }
            }.start();
            // Blocks until interrupt() quits the looper, so that onFinish can still be delivered.
            Looper.loop();
        }
    }
    /**
     * Moves MSettings.tachotime forward only, storing a clone so later changes to the argument do
     * not reach it, then broadcasts receive_tachotime in milliseconds on each call.
     * MSettings.tachotime must not be null; a null argument does nothing.
     */
    private void SetTachoGraphTimeIntent(Calendar TachoGraphtime)
    {
        if (null == TachoGraphtime)
        {
            return;
        }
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

        // Interrupting makes the timer's sleep throw, so its run returns without storing anything.
        if (null != pushButtonTimerSlot0)
        {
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
    /**
     * A clone of the current slot-1 event is taken and the five-second timer restarted, so of
     * several calls within five seconds only the last snapshot is stored; dynamicEventslot1[0]
     * must be non-null.
     */
    private void StopStartPushButtonTimerSlot1()
    {
        myLog("StopStartPushButtonTimerSlot1");
        lastdynamicEventslot1 = (MDynamicEventStr) dynamicEventslot1[0].clone();
        myLog("wait button event lastdynamicEventslot1 = "+ lastdynamicEventslot1.driver_activity.name());
        Clear5SeconsTimer1();
        pushButtonTimerSlot1 = new PushButtonTimerSlot1();
        pushButtonTimerSlot1.start();
        myLog("StopStartPushButtonTimerSlot1 timer start");
    }


    /**
     * Runs one firmware change: stops both tachograph readers, builds MChangingFirmware on the
     * shared module, releases it once the constructor returns and then clears both flags so
     * changingfirmware can start another thread.
     */
    class ChangingFirmwareThread extends  Thread
    {
        Boolean ChangingFirmwareThread = true;
        MChangingFirmware changingFirmware = null;

        @Override
        public void interrupt() {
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
            // Set at the start so the Get methods and ReceiveSlot0ViaFront return early while the
            // change runs.
            changingFirmwareIsWorking = true;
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
            changingFirmwareThreadIsWorking = false;
        }
    }


    /**
     * Owns the read side of a link: the start-up handshake, the request queue and the dispatch of
     * every message taken from MStaticVariables.myBluetoothReadByteQueue. A message holds its code
     * at index 0, one byte that is skipped, and its data from index 2.
     */
    class ReadBluetoothData extends Thread
    {

        ReadBluetoothData() {
            BluetoothCanWork = true;
            myLog("create ReadBluetoothData");
        }
        /**
         * Same frame shape as the static request arrays; used once, for the 0x8F request in run.
         */
        private byte [] CreatePeterFrame(byte Code)
        {
            byte [] Data = new byte[4];

            Data[0]=(byte) '[';
            Data[1]=Code;
            Data[2]=0;
            Data[3]=(byte) ']';
            return Data;
        }
        @Override
        public void interrupt() {
            myLog("readBluetoothData.interrupt() start");

            // Clearing BluetoothCanWork ends the poll loop within about 100 ms; the strategy is
            // released here because it uses the module that teardown is about to release.
            BluetoothCanWork = false;
            if (null  != trepsReadingStrategy)
            {
                trepsReadingStrategy.OnDestroy();
                trepsReadingStrategy = null;
                System.gc();
            }
            super.interrupt();
        }

        @Override
        public void run() {
            // Thread.run without a Runnable does nothing; the work follows.
            super.run();
             try {
                 MAccessories.toast(MSettings.context, MSettings.context.getString(R.string.MBluetooth_is_connected));
                 myLog("start ReadBluetoothData");
                 FinishDirectWrite = false;
              // The handshake runs only with a module: clear buffers, leave bootloader mode, send
              // 0x8F and, while the settings screen status is 1, clear old events, with pauses of
              // 500, 500 and 1000 ms between the steps.
              if(bluetoothmodule!=null){
                    bluetoothmodule.ClearBuffers();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // ignored
                    }
                    bluetoothmodule.WriteWithoutAnswer(MChangingFirmware.SwitchOffBootloadermode);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // ignored
                    }
                     bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte) 0x8F));
                     try {
                         Thread.sleep(1000);
                     } catch (InterruptedException e) {
                         // ignored
                     }
                    if (MSettings.StartSettingActivityStatus == 1) {
                        bluetoothmodule.WriteWithoutAnswer(MManageBluetooth.ClearOldEvents);
                    }
                    // A fresh queue replaces any requests left from an earlier link; ten requests
                    // go in, ending with the 0x6A status whose answer clears
                    // MSettings.lockthestategy.
                    MBluetoothmodule.OrdersToTachograph=new ConcurrentLinkedQueue<>();
                    MBluetoothmodule.OrdersToTachograph.add(MManageBluetooth.ReadVersionNumber);
                    MBluetoothmodule.OrdersToTachograph.add(MManageBluetooth.VehicleManufacturerECUSoftwareNumber);
                    MBluetoothmodule.OrdersToTachograph.add(MManageBluetooth.VehicleManufacturerECUSoftwareVersionNumber);
                    MBluetoothmodule.OrdersToTachograph.add(MManageBluetooth.ReadNumberplate);
                    MBluetoothmodule.OrdersToTachograph.add(MManageBluetooth.ReadVehicleId);
                    MBluetoothmodule.OrdersToTachograph.add(MManageBluetooth.ReadDriverName1);
                    MBluetoothmodule.OrdersToTachograph.add(MManageBluetooth.ReadDriver1ID);
                     MBluetoothmodule.OrdersToTachograph.add(MManageBluetooth.ReadDriver2ID);
                     MBluetoothmodule.OrdersToTachograph.add(MManageBluetooth.OldEvents);
                     MBluetoothmodule.OrdersToTachograph.add(MManageBluetooth.TachographStatus);
                     Start_Direct_Write_Intent();
                 }

                // Stays locked until the first 0x6A answer is handled.
                MSettings.lockthestategy=true;
                trepsReadingStrategy=new MTrepsReadingStrategy(bluetoothmodule);
                 MAccessories.deleteLog();
                 // remaining bootloader answers before a default version is assumed
                 int r=3;
                 // Polls every 100 ms and drains every queued message before sleeping again.
                 while (BluetoothCanWork) {
                     if (MStaticVariables.myBluetoothReadByteQueue != null && MStaticVariables.myBluetoothReadByteQueue.size() > 0) {
                         myLog("myBluetoothReadByteQueue size = "+MStaticVariables.myBluetoothReadByteQueue.size() + " this.BluetoothCanWork = "+BluetoothCanWork);
                         if (MStaticVariables.myBluetoothReadByteQueue != null) {
                             while (true) {
                                 try {
                                    if (MStaticVariables.myBluetoothReadByteQueue.size() <= 0) {
                                        break;
                                    }
                                    test("run()");
                                    // Each message restarts the watchdog and may send the working
                                    // broadcast; the strategy then checks its task list before the
                                    // message is taken.
                                    BluetoothIsWorkingIntent();
                                    if (trepsReadingStrategy != null) {
                                        myLog("Start  trepsReadingStrategy.CheckTaskList()");
                                        trepsReadingStrategy.CheckTaskList();
                                    }
                                     byte[] message = (byte[]) MStaticVariables.myBluetoothReadByteQueue.poll();
                                     // A message of fewer than two bytes makes this size negative;
                                     // the exception is caught below, ends this drain, and the
                                     // next poll carries on with the rest.
                                     int datalenght = message.length - 2;
                                     byte[] data = new byte[datalenght];
                                     myLog("message = " + MAccessories.byteArrayToHex(message));
                                     // Phone time at the moment the message is handled, used for
                                     // the offset in the 0x0B case.
                                     Calendar calendar = MAccessories.CalendarNowUTC();
                                     System.arraycopy(message, 2, data, 0, message.length - 2);
                                     myLog("data = " + MAccessories.byteArrayToHex(data) + " message = " + MAccessories.byteArrayToHex(message));
                                     // Messages without at least one data byte are skipped.
                                     if(message.length<3)continue;
                                     // Dispatch on the code byte. An exception in any case is
                                     // logged and ends the current drain; the remaining messages
                                     // are handled on the next poll.
                                     switch (message[0]) {
                                         case (byte) 0x98:
                                             myLog("version VehicleManufacturerECUSoftwareNumber =" + MAccessories.byteArrayToHex(data));
                                             // The version byte needs at least three data bytes.
                                             if (datalenght <= 2) {
                                                 break;
                                             }
                                             VehicleManufacturerECUSoftwareNumberVersion = data[1];
                                             VehicleManufacturerECUSoftwareNumberIntent(VehicleManufacturerECUSoftwareNumberVersion);
                                             if (VehicleManufacturerECUSoftwareNumberVersion < 20) {
                                                 myLog("old version");
                                                 MAccessories.toast(MManageBluetooth.context.getString(R.string.MThe_thachograph_is_too_old));
                                                 TachographIsTooOld = true;
                                                 break;
                                             }
                                             TachographIsTooOld = false;
                                             myLog("right version");
                                             MAccessories.toast(MManageBluetooth.context.getString(R.string.MThe_thachograph_is_right));
                                             break;
                                         case (byte) 0x99:
                                             myLog("version VehicleManufacturerECUSoftwareVersionNumber =" + MAccessories.byteArrayToHex(data));
                                             break;
                                         case (byte) 0x03:
                                         case (byte) 0x04:
                                             break;
                                         case (byte) 0x0A:
                                             myLog("DriverCardDr2 data =" + MAccessories.byteArrayToHex(data));
                                             break;
                                         case (byte) 0x0B:
                                             // Counts toward the watchdog's data-arrived check
                                             // like a 0x1B answer.
                                             NoReadBluetoothDataBlock++;
                                             SetTachoGraphTimeIntent(SetCalendar(data));
                                             myLog("Date = " + DatetoyyyyMMddHHmmss(SetCalendar(data)));
                                             // The offset is MAccessories.DatesSubtructInSec
                                             // between phone time and the decoded tachograph time;
                                             // it is saved and broadcast only when it changes.
                                             if (MSettings.Offsetmobiletime != MAccessories.DatesSubtructInSec(calendar, SetCalendar(data))) {
                                                 MSettings.Offsetmobiletime = MAccessories.DatesSubtructInSec(calendar, SetCalendar(data));
                                                 SaveOffsettime(MSettings.Offsetmobiletime);
                                             }
                                             break;
                                         case (byte) 0x16:
                                             myLog("Driver1ID data =" + MAccessories.byteArrayToHex(data));
                                             myLog("DriverId1 = >" + GetDriverId(data) + "<");
                                             // A new slot-0 event carrying only the driver id. It
                                             // is stored if Complete accepts it for
                                             // MSettings.DriverId, and with no driver configured
                                             // yet the insertion is broadcast first.
                                             dynamicEventslot0 = new MDynamicEventStr[1];
                                             dynamicEventslot0[0] = new MDynamicEventStr();
                                             DriverIdSlot0 = GetDriverId(data);
                                             MSettings.DriverCradInSlot0 = DriverIdSlot0;
                                             dynamicEventslot0[0].driver_id = DriverIdSlot0;
                                             myLog("1.DriverIdSlot0 = " + DriverIdSlot0 + " DriverIdSlot1 = " + DriverIdSlot1);
                                             if (dynamicEventslot0[0].DynamicEventHasbeenStored == false) {
                                                 myLog("dynamicEventslot0 Complete time = " + MAccessories.DatetoyyyyMMddHHmmss(dynamicEventslot1[0].tachograph_time));
                                                 if (dynamicEventslot0[0].Complete(MSettings.DriverId)) {
                                                     if (MSettings.DriverId.trim().equals("")) {
                                                         DriverCardInsertedTo0SlotIntent(dynamicEventslot0[0]);
                                                     }
                                                     DriverEventAdd(dynamicEventslot0[0]);
                                                     dynamicEventslot0[0].DynamicEventHasbeenStored = true;
                                                 }
                                             }
                                             if (MSettings.StartSettingActivityStatus == 1) {
                                                 myLog("Driver1ID in settings");
                                             }
                                             break;
                                         case (byte) 0x17:
                                             myLog("Driver2ID data =" + MAccessories.byteArrayToHex(data));
                                             myLog("DriverId2 = >" + GetDriverId(data) + "<");
                                             // Same for slot 1, without the insertion broadcast.
                                             dynamicEventslot1 = new MDynamicEventStr[1];
                                             dynamicEventslot1[0] = new MDynamicEventStr();
                                             DriverIdSlot1 = GetDriverId(data);
                                             MSettings.DriverCardInSlot1 = DriverIdSlot1;
                                             dynamicEventslot1[0].driver_id = DriverIdSlot1;
                                             myLog("2. DriverIdSlot0 = " + DriverIdSlot0 + " DriverIdSlot1 = " + MSettings.DriverCardInSlot1);
                                             if (dynamicEventslot0[0].DynamicEventHasbeenStored == false && dynamicEventslot1[0] != null) {
                                                 if (dynamicEventslot1[0].Complete(MSettings.DriverId)) {
                                                     DriverEventAdd(dynamicEventslot1[0]);
                                                     dynamicEventslot1[0].DynamicEventHasbeenStored = true;
                                                 }
                                             }
                                             if (MSettings.StartSettingActivityStatus == 1) {
                                                 myLog("Driver2ID in settings");
                                             }
                                             break;
                                         case (byte) 0x90://Vehicle Indentification Number
                                             // Decoded with the platform default charset; a
                                             // non-empty vehicle id enables company-card tracking
                                             // in the 0x6E case.
                                             VehicleId = new String(data);
                                             MSettings.VehicleId = VehicleId;
                                             GetVehicleUnitLastReadDateFromDataBase();
                                             myLog("VehicleId = " + VehicleId + " Vehicle Indentification number data =" + MAccessories.byteArrayToHex(data));
                                             break;
                                         case (byte) 0xAA:
                                             myLog("0xAA =" + MAccessories.byteArrayToHex(data));
                                             Analyse_AA(data);
                                             break;
                                         case (byte) 0xBB:
                                             MSettings.BluetoothModuleSoftwareVersionNumber = GetVersionNumber(data);
                                             myLog("BluetoothModuleSoftwareVersion = " + MSettings.BluetoothModuleSoftwareVersionNumber + " MSettings.Numberplate = " + MSettings.Numberplate);
                                             MAccessories.myLog("MManageBluetooth", "BluetoothModuleSoftwareVersion = " + MSettings.BluetoothModuleSoftwareVersionNumber + " MSettings.Numberplate = " + MSettings.Numberplate);
                                             // Makes sure both slot holders have an event before
                                             // status answers arrive.
                                             if (dynamicEventslot1[0] == null) {
                                                 dynamicEventslot1[0] = new MDynamicEventStr();
                                             }
                                             if (dynamicEventslot0[0] == null) {
                                                 dynamicEventslot0[0] = new MDynamicEventStr();
                                             }
                                             break;
                                         case (byte) 0x07:
                                             myLog("DriverCardDr1 data =" + MAccessories.byteArrayToHex(data));
                                             break;
                                         case (byte) 0x1B:
                                             // Each 0x1B answer ends direct writing and at once
                                             // requests old events again.
                                             FinishDirectWrite = true;
                                             bluetoothmodule.WriteWithoutAnswer(MManageBluetooth.OldEvents);
                                             Analyse_1B(data);
                                             // The slot status bytes sit four and three bytes
                                             // before the end of the data, as in Analyse_1B.
                                             cardStatements = IsDriverCardInserted(data[datalenght - 4], data[datalenght - 3]);
                                             Analise_Cardstatement(cardStatements);
                                             break;
                                         case (byte) 0x27://Duration
                                             myLog("read duration = " + MAccessories.byteArrayToHex(data) + " duration = " + GetDuration(data));
                                             break;
                                         case (byte) 0x46:
                                             // Out-of-scope answer: both slots get a fresh event
                                             // with the packed time, their id and the numberplate.
                                             // Each complete one is stored with its current
                                             // activity; then both take the out-of-scope activity
                                             // from bit 0 of data byte 6 and go to DriverEventAdd
                                             // again, which keeps only the configured driver's.
                                             dynamicEventslot0[0] = new MDynamicEventStr();
                                             dynamicEventslot0[0].driver_id = DriverIdSlot0;
                                             dynamicEventslot0[0].Numberplate = MSettings.Numberplate;
                                             dynamicEventslot1[0] = new MDynamicEventStr();
                                             dynamicEventslot0[0].tachograph_time = dynamicEventslot1[0].tachograph_time = SetCalendar(data);
                                             dynamicEventslot1[0].driver_id = DriverIdSlot1;
                                             dynamicEventslot1[0].Numberplate = MSettings.Numberplate;
                                             if (dynamicEventslot0[0].Complete(MSettings.DriverId)) {
                                                 myLog("dynamicEventslot0 Complete time = " + MAccessories.DatetoyyyyMMddHHmmss(dynamicEventslot1[0].tachograph_time));
                                                 dynamicEventslot0[0].slot_number = 0;
                                                 DriverCardInsertedTo0SlotIntent(dynamicEventslot0[0]);
                                                 DriverEventAdd(dynamicEventslot0[0]);
                                             } else {
                                                 myLog("dynamicEventslot0 not Complete MSettings.DriverId = " + MSettings.DriverId);
                                             }
                                             if (dynamicEventslot1[0].Complete(MSettings.DriverId)) {
                                                 dynamicEventslot1[0].slot_number = 1;
                                                 myLog("dynamicEventslot1 Complete");
                                                 DriverEventAdd(dynamicEventslot1[0]);
                                             } else {
                                                 myLog("dynamicEventslot1 not Complete MSettings.DriverId = " + MSettings.DriverId);
                                             }
                                             myLog("Out Of Scope data =" + DatetoyyyyMMddHHmmss(SetCalendar(data)));
                                             getOutOfScopeStatement(dynamicEventslot0, dynamicEventslot1, data[6]);
                                             DriverEventAdd(dynamicEventslot0[0]);
                                             DriverEventAdd(dynamicEventslot1[0]);
                                             LogDynamicEvent("Out Of Scope");
                                             break;
                                         case (byte) 0x6A:
                                             myLog("0x6A data =" + MAccessories.byteArrayToHex(data));
                                             myLog("Setting.DriverId = " + MSettings.DriverId);
                                             // Creates any missing holder before the two status
                                             // bytes are decoded.
                                             if (dynamicEventslot0 == null) {
                                                 dynamicEventslot0 = new MDynamicEventStr[1];
                                             }
                                             if (dynamicEventslot0[0] == null) {
                                                 dynamicEventslot0[0] = new MDynamicEventStr();
                                             }
                                             if (dynamicEventslot1 == null) {
                                                 dynamicEventslot1 = new MDynamicEventStr[1];
                                             }
                                             if (dynamicEventslot1[0] == null) {
                                                 dynamicEventslot1[0] = new MDynamicEventStr();
                                             }
                                             // Data bytes 0 and 1 are the slot 0 and slot 1
                                             // status.
                                             GetStatementofDriver(dynamicEventslot0, 0, data[0]);
                                             GetStatementofDriver(dynamicEventslot1, 1, data[1]);
                                             MManageBluetooth.this.LogDynamicEvent("actual statement 0 =", MManageBluetooth.this.dynamicEventslot0[0]);
                                             MManageBluetooth.this.LogDynamicEvent("actual statement 1 =", MManageBluetooth.this.dynamicEventslot1[0]);
                                             myLog("MSettings.DriverId = " + MSettings.DriverId);
                                             if (dynamicEventslot0[0] != null) {
                                                 if (dynamicEventslot0[0].driver_activity != null) {
                                                     if (dynamicEventslot0[0].driver_activity.equals(MDriverEvent.DriverEventType.Null)) {
                                                         DriverIdSlot0 = dynamicEventslot0[0].driver_id;
                                                         dynamicEventslot0[0].driver_activity = dynamicEventslot0[0].driver_activity;
                                                         dynamicEventslot0[0].card_statement = dynamicEventslot0[0].card_statement;
                                                         dynamicEventslot0[0].staff = dynamicEventslot0[0].staff;
                                                         myLog("DriverIdSlot0 = " + DriverIdSlot0);
                                                     }
                                                 }
                                             }
                                             if (dynamicEventslot1[0] != null) {
                                                 if (dynamicEventslot1[0].driver_activity != null) {
                                                     if (dynamicEventslot1[0].driver_activity.equals(MDriverEvent.DriverEventType.Null)) {
                                                         dynamicEventslot1[0].driver_activity = dynamicEventslot1[0].driver_activity;
                                                         dynamicEventslot1[0].card_statement = dynamicEventslot1[0].card_statement;
                                                         dynamicEventslot1[0].staff = dynamicEventslot1[0].staff;
                                                         DriverIdSlot1 = dynamicEventslot1[0].driver_id;
                                                         myLog("DriverIdSlot1 = " + DriverIdSlot1);
                                                     }
                                                 }
                                             }
                                             // Staff only when both slots show Inserted; a company
                                             // card in either slot sets staff to false.
                                             if (dynamicEventslot0[0].card_statement.equals(MDriverEvent.CardStatementType.Inserted) && dynamicEventslot1[0].card_statement.equals(MDriverEvent.CardStatementType.Inserted)) {
                                                 dynamicEventslot0[0].staff = dynamicEventslot1[0].staff = true;
                                                 DrivingInStaff();
                                             } else {
                                                 dynamicEventslot0[0].staff = dynamicEventslot1[0].staff = false;
                                             }
                                             // Releases the lock set when ReadBluetoothData
                                             // started.
                                             MSettings.lockthestategy = false;
                                             myLog("end of 6A");
                                             MManageBluetooth.this.LogDynamicEvent("dynamicEventslot0 0 =", dynamicEventslot0[0]);
                                             MManageBluetooth.this.LogDynamicEvent("dynamicEventslot1 1 =", dynamicEventslot1[0]);
                                             myLog("DriverId = " + MSettings.DriverId + " DriverCradInSlot0 = " + MSettings.DriverCradInSlot0 + " DriverCardInSlot1 = " + MSettings.DriverCardInSlot1);
                                             // With no driver configured yet, the slot-0 event is
                                             // broadcast as an insertion.
                                             if (MSettings.DriverId.trim().equals("")) {
                                                 DriverCardInsertedTo0SlotIntent(dynamicEventslot0[0]);
                                             }
                                             cardStatements = IsDriverCardInserted(data[0], data[1]);
                                             Analise_Cardstatement(cardStatements);
                                             break;
                                         case (byte) 0x6E:
                                             // Data layout used here: bytes 0 to 5 packed time, 6
                                             // and 7 slot statuses, 8 to 11 odometer, numberplate
                                             // text from byte 13. slot0 and slot1 become true when
                                             // a slot without a known id reports an inserted card,
                                             // that is, a new insertion.
                                             boolean slot0 = false, slot1 = false;
                                             // Clears the front-read marker on every 0x6E answer.
                                             FrontTrepsWereRead = false;
                                             dynamicEventslot0[0] = new MDynamicEventStr();
                                             dynamicEventslot1[0] = new MDynamicEventStr();
                                             if (MSettings.DriverCradInSlot0.equals("") == false) {
                                                 dynamicEventslot0[0].driver_id = MSettings.DriverCradInSlot0;
                                             }
                                             if (MSettings.DriverCardInSlot1.equals("") == false) {
                                                 dynamicEventslot1[0].driver_id = MSettings.DriverCardInSlot1;
                                             }
                                             dynamicEventslot0[0].tachograph_time = dynamicEventslot1[0].tachograph_time = SetCalendar(data);
                                             myLog("Event data date =" + DatetoyyyyMMddHHmmss(dynamicEventslot0[0].tachograph_time));
                                             GetStatementofDriver(dynamicEventslot0, 0, data[6]);
                                             GetStatementofDriver(dynamicEventslot1, 1, data[7]);
                                             if (MSettings.DriverCradInSlot0.equals("")) {
                                                 if (dynamicEventslot0[0].card_statement.equals(MDriverEvent.CardStatementType.Inserted)) {
                                                     slot0 = true;
                                                 }
                                             }
                                             if (MSettings.DriverCardInSlot1.equals("")) {
                                                 if (dynamicEventslot1[0].card_statement.equals(MDriverEvent.CardStatementType.Inserted)) {
                                                     slot1 = true;
                                                 }
                                             }
                                             myLog("0x6E data = " + MAccessories.byteArrayToHex(data));
                                             getKm(dynamicEventslot0, dynamicEventslot1, data, 8);
                                             byte[] numberplate = new byte[data.length - 13];
                                             System.arraycopy(data, 13, numberplate, 0, numberplate.length);
                                             // Hyphens and spaces are removed from the numberplate
                                             // text, which is decoded with the platform default
                                             // charset.
                                             String s = (new String(numberplate)).replace("-", "").replace(" ", "");
                                             dynamicEventslot0[0].Numberplate = dynamicEventslot1[0].Numberplate = s;
                                             // The removal checks run while the slot ids still
                                             // hold the old cards; the ids are cleared only
                                             // further down, so this order must stay.
                                             if (dynamicEventslot0[0].card_statement.equals(MDriverEvent.CardStatementType.NotInserted)) {
                                                 if (!MSettings.DriverCradInSlot0.equals("")) {
                                                     MAccessories.toast(MSettings.context, MSettings.context.getString(R.string.MDrivercard_Has_been_remove));
                                                     dynamicEventslot0[0].driver_activity = MDriverEvent.DriverEventType.CardRemoving;
                                                     // When the configured driver is in the other slot
                                                     // and the current event was staff, slot 0 is read
                                                     // again without upload.
                                                     if (MGlobalDriverData.event != null) {
                                                         if (dynamicEventslot1[0].driver_id.equals(MSettings.DriverId)) {
                                                             if (MGlobalDriverData.event.staff) {
                                                                 myLog("MGlobalDriverData.event.staff");
                                                                 ReceiveSlot0ViaFront(false);
                                                             }
                                                         }
                                                     }
                                                 }
                                             }
                                             if (dynamicEventslot1[0].card_statement.equals(MDriverEvent.CardStatementType.NotInserted)) {
                                                 if (MSettings.DriverCardInSlot1.equals("") == false) {
                                                     myLog("1. Second Drivercard is removed");
                                                     dynamicEventslot1[0].driver_activity = MDriverEvent.DriverEventType.CardRemoving;
                                                     if (MGlobalDriverData.event != null) {
                                                         if (dynamicEventslot0[0].driver_id.equals(MSettings.DriverId)) {
                                                             if (MGlobalDriverData.event.staff) {
                                                                 myLog("MGlobalDriverData.event.staff 2 ");
                                                                 ReceiveSlot0ViaFront(false);
                                                             }
                                                         }
                                                     }
                                                 }
                                             }
                                             if (dynamicEventslot0[0].card_statement.equals(MDriverEvent.CardStatementType.Inserted) && dynamicEventslot1[0].card_statement.equals(MDriverEvent.CardStatementType.Inserted)) {
                                                 dynamicEventslot0[0].staff = dynamicEventslot1[0].staff = true;
                                                 DrivingInStaff();
                                             } else {
                                                 dynamicEventslot0[0].staff = dynamicEventslot1[0].staff = false;
                                             }
                                             myLog("lastcard_statement0 = " + MManageBluetooth.this.lastcard_statement0.name());
                                             if (slot0) {
                                                 MAccessories.toast(MSettings.context, MSettings.context.getString(R.string.MDriverCard_has_been_inserted));
                                                 // A copy of the event is stored with CardInsertation,
                                                 // and the activity held before the store is then put back.
                                                 // After that, the reading strategy is told the
                                                 // driver card must be read.
                                                 if (dynamicEventslot0[0].driver_id.equals(MSettings.DriverId) == true) {
                                                     MDriverEvent.DriverEventType actual_driver_activity = dynamicEventslot0[0].driver_activity;
                                                     dynamicEventslot0[0].driver_activity = MDriverEvent.DriverEventType.CardInsertation;
                                                     DriverEventAdd((MDynamicEventStr) dynamicEventslot0[0].clone());
                                                     dynamicEventslot0[0].driver_activity = actual_driver_activity;
                                                     myLog("ki kell olvasni a kártyát");
                                                     trepsReadingStrategy.Set_DriverCard_has_to_be_read();
                                                 }
                                             }
                                             if (slot1) {
                                                 myLog("Second Drivercard is Inserted");
                                                 // A new slot-1 card is marked as inserted in the
                                                 // event itself, without a separate stored copy.
                                                 dynamicEventslot1[0].driver_activity = MDriverEvent.DriverEventType.CardInsertation;
                                             }
                                             // Each slot event is stored when Complete accepts it
                                             // for the configured driver; for slot 0 the insertion
                                             // is broadcast first.
                                             if (dynamicEventslot0[0].Complete(MSettings.DriverId)) {
                                                 myLog("dynamicEventslot0 Complete time = " + MAccessories.DatetoyyyyMMddHHmmss(dynamicEventslot1[0].tachograph_time));
                                                 DriverCardInsertedTo0SlotIntent(dynamicEventslot0[0]);
                                                 DriverEventAdd(dynamicEventslot0[0]);
                                                 dynamicEventslot0[0].DynamicEventHasbeenStored = true;
                                             } else {
                                                 myLog("dynamicEventslot0 not Complete MSettings.DriverId = " + MSettings.DriverId);
                                             }
                                             if (dynamicEventslot1[0].Complete(MSettings.DriverId)) {
                                                 myLog("dynamicEventslot1 Complete");
                                                 MAccessories.toast(MSettings.context, MSettings.context.getString(R.string.MDriverCard_has_been_inserted));
                                                 DriverEventAdd(dynamicEventslot1[0]);
                                                 dynamicEventslot1[0].DynamicEventHasbeenStored = true;
                                             } else {
                                                 myLog("dynamicEventslot1 not Complete MSettings.DriverId = " + MSettings.DriverId);
                                             }
                                             // Ids are cleared only after the events above have
                                             // used them.
                                             if (dynamicEventslot0[0].card_statement.equals(MDriverEvent.CardStatementType.NotInserted)) {
                                                 MAccessories.toast(MSettings.context, MSettings.context.getString(R.string.MDrivercard_Has_been_removed));
                                                 myLog("Drivercard is removed");
                                                 DriverIdSlot0 = "";
                                                 MSettings.DriverCradInSlot0 = "";
                                             }
                                             if (dynamicEventslot1[0].card_statement.equals(MDriverEvent.CardStatementType.NotInserted)) {
                                                 if (!MSettings.DriverCardInSlot1.equals("")) {
                                                     DriverIdSlot1 = "";
                                                     MSettings.DriverCardInSlot1 = "";
                                                     // When the second card leaves and the configured
                                                     // driver is in slot 0, DedicatedCardIsSlot0 is
                                                     // broadcast.
                                                     if (MSettings.DriverId.equals(MSettings.DriverCradInSlot0)) {
                                                         myLog("Second Drivercard is removed");
                                                         DedicatedCardIsSlot0();
                                                     }
                                                 }
                                             }
                                             // The insertion broadcast goes out once when either
                                             // slot first shows a company card, and the flag
                                             // clears once neither does; both steps wait for a
                                             // known vehicle id.
                                             if ((dynamicEventslot0[0].card_statement.equals(MDriverEvent.CardStatementType.CompanyCardInserted) || dynamicEventslot1[0].card_statement.equals(MDriverEvent.CardStatementType.CompanyCardInserted))
                                                     && !CompanyCardIsInserted && !VehicleId.trim().equals("")) {
                                                 myLog("CompanyCard Is inserted");
                                                 CompanyCardIsInserted = true;
                                                 CompanyCardHasBeenInserted(VehicleId);
                                             } else if (!dynamicEventslot0[0].card_statement.equals(MDriverEvent.CardStatementType.CompanyCardInserted)
                                                     && !dynamicEventslot1[0].card_statement.equals(MDriverEvent.CardStatementType.CompanyCardInserted)
                                                     && CompanyCardIsInserted && !VehicleId.trim().equals("")) {
                                                 myLog("CompanyCard Is removed");
                                                 CompanyCardIsInserted = false;
                                             }

                                             // Sent after every 0x6E answer, still gated by the
                                             // settings screen status.
                                             DriverCardInsertedTo0SlotIntent(dynamicEventslot0[0]);
                                             myLog("x. NumberPlate = " + s);
                                             LogDynamicEvent("dynamicEventslot0 0 =", dynamicEventslot0[0]);
                                             LogDynamicEvent("dynamicEventslot1 1 =", dynamicEventslot1[0]);
                                             myLog("end of 6E");
                                             // Re-enables the duration check in Analyse_1B.
                                             MSettings.SameFirsteventInCDDDFile = false;
                                             cardStatements = IsDriverCardInserted(data[6], data[7]);
                                             Analise_Cardstatement(cardStatements);
                                             break;
                                         case (byte) 0x7E:
                                             myLog("Numberplate data =" + MAccessories.byteArrayToHex(data));
                                             // The first data byte is skipped; the rest is trimmed
                                             // and stripped of dots, hyphens and spaces, then
                                             // becomes MSettings.Numberplate for later readers.
                                             byte[] chardata = new byte[data.length - 1];
                                             System.arraycopy(data, 1, chardata, 0, chardata.length);
                                             s = new String(chardata);
                                             myLog("1. NumberPlate = " + s);
                                             if (dynamicEventslot0[0] == null) {
                                                 dynamicEventslot0[0] = new MDynamicEventStr();
                                             }
                                             if (dynamicEventslot1[0] == null) {
                                                 dynamicEventslot1[0] = new MDynamicEventStr();
                                             }

                                             dynamicEventslot0[0].Numberplate = dynamicEventslot1[0].Numberplate = s.trim().replace(".", "").replace("-", "").replace(" ", "");
                                             MSettings.Numberplate = dynamicEventslot0[0].Numberplate;
                                             myLog("2. NumberPlate = " + dynamicEventslot0[0].Numberplate);
                                             LogDynamicEvent("Numberplate");
                                             break;
                                         case (byte) 0x31:
                                             // GetDriverName also writes both name parts to
                                             // MSettings; the log shows them as first;last.
                                             myLoge("Driver1Name data =" + GetDriverName(data));
                                             if (MSettings.StartSettingActivityStatus == 1) {
                                                 myLog("Driver1Name in settings");
                                             }
                                             break;
                                         case (byte) 0x32:
                                             myLoge("Driver2Name data =" + GetDriverName(data));
                                             if (MSettings.StartSettingActivityStatus == 1) {
                                                 myLog("Driver2Name in settings");
                                             }
                                             break;
                                         case (byte) 0x30:
                                         case (byte) 0x33:
                                             break;
                                         // Bootloader answers. From the sixth one on, a
                                         // newer-version check is broadcast once, and when
                                         // MSettings.Downloaded_firmware_version compares as text,
                                         // ignoring case, as not lower than the module version,
                                         // the firmware request goes out once.
                                         case (byte) 0xDE:
                                         case (byte) 0x50:
                                         case (byte) 0x51:
                                         case (byte) 0x52:
                                         case (byte) 0x53:
                                         case (byte) 0x54:
                                         case (byte) 0x55:
                                         case (byte) 0x56:
                                         case (byte) 0x57:
                                         case (byte) 0x58:
                                         case (byte) 0x59:
                                         case (byte) 0x5A:
                                             myLog("Bootloader mode = " + NoInBootloaderMode + " Checked_device_firmware_version = " + MSettings.Checked_device_firmware_version);
                                             if (NoInBootloaderMode >= 5) {
                                                 if (!StartedChangingFirmwareVersion) CheckNewFirmwareVersion();
                                                 StartedChangingFirmwareVersion = true;
                                                 myLog("MSettings.Downloaded_firmware_version = " + MSettings.Downloaded_firmware_version + " MSettings.BluetoothModuleSoftwareVersionNumber = " + MSettings.BluetoothModuleSoftwareVersionNumber + " comapre = " + MSettings.Downloaded_firmware_version.compareToIgnoreCase(MSettings.BluetoothModuleSoftwareVersionNumber));
                                                 if (MSettings.Downloaded_firmware_version.compareToIgnoreCase(MSettings.BluetoothModuleSoftwareVersionNumber) >= 0) {
                                                     myLog("start changing firmware in bootloaderm mode");
                                                     if (!StartChangingFirmware)
                                                         MChangingFirmware();
                                                     StartChangingFirmware = true;
                                                 }
                                             }
                                             NoInBootloaderMode++;
                                             // Without an active firmware change, the module is
                                             // told to leave bootloader mode again.
                                             if (MChangingFirmware.Bootloadermode == false) {
                                                 myLog("SwitchOffBootloadermode");
                                                 bluetoothmodule.WriteWithoutAnswer(MChangingFirmware.SwitchOffBootloadermode);
                                             }
                                             // This 2-second pause holds up the whole drain,
                                             // including any messages queued behind this one.
                                             try {
                                                 Thread.sleep(2000);
                                             } catch (InterruptedException e) {
                                                 e.printStackTrace();
                                             }
                                             // Once a module version is known, the fallback below
                                             // is skipped.
                                             if (MSettings.BluetoothModuleSoftwareVersionNumber.trim().equals("") == false)
                                                 break;
                                             myLog("Bootlader is working, the system isn't working so I have to change program");
                                             // r starts at 3, so the third bootloader answer
                                             // without a known version sets "16." as the module
                                             // version.
                                             r--;
                                             if (r <= 0) {
                                                 MSettings.BluetoothModuleSoftwareVersionNumber = "16.";
                                             }
                                             break;
                                         default:
                                             // Unknown codes are logged with the code byte and the
                                             // data.
                                             myLog("unknown message = " + MAccessories.byteArrayToHex(message, 1) + ".  " + MAccessories.byteArrayToHex(data));
                                             break;
                                     }
                                 }catch (Exception e){
                                     myLogError("ReadBluetoothData exception = " + e.getMessage());
                                     break;
                                 }
                             }
                         }
                     }
                     try {
                         Thread.sleep(100);
                     } catch (InterruptedException e) {
                         // ignored
                     }
                 }
                 // After the loop ends, the strategy is released if interrupt has not already done
                 // so.
                 if (trepsReadingStrategy != null) {
                     trepsReadingStrategy.OnDestroy();
                 }
                 trepsReadingStrategy = null;
                 System.gc();
                 myLog("readBluetoothData finsh");
             }catch (Exception ex){
                 MAccessories.myLogError(MManageBluetooth.this.group, "Run = " + ex.getMessage());
             }


        }
    }

}
