/*
 * Keeps a Bluetooth link to the front card reader whose address is in
 * LGlobalData.usablecradreadermacaddress. A start-up thread finds the device. ConnectBluetooth
 * then opens an RFCOMM socket and wraps its streams in an LBluetoothmodule. ReadBluetoothData
 * drains LStaticVariables.myBluetoothReadByteQueue and dispatches each frame on its first byte.
 * Decoded card, driver, time, plate, odometer and firmware data go to static fields, to
 * LGlobalData and CGlobalDatas, and to the caller's handler; ownhandler, served by MyCallback,
 * carries internal connect, scan and write requests. Errors end in
 * DestroyBluetoothModuleAndRestart, whose TimerThread reconnects after 20 seconds. Connection
 * state is static, so all instances share it.
 */
package BravoNo.LBluetoothCommunication;

import CalleTec.LGlobalData;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.CountDownTimer;
import android.os.Handler;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.Ctools.CardStatements;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.Arrays;
import BravoNo.LCommunicationFault.LCommunicationErrorCode;
import android.content.IntentFilter;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.TriState;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolUtc;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;
import eu.renvirel.stygy.aetrcontrolibrary.R;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CodepageConverter;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import android.os.Environment;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LApplicationStatement;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LIntents;
import eu.renvirel.stygy.commonlibrary.CGlobals.DownloaderConfigurationStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import eu.renvirel.stygy.commonlibrary.CGlobals.OdometerStr;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LArrayFunctions;

/**
 * Watches the front card reader over Bluetooth LE and adapter broadcasts. Every constructor resets
 * the shared cardStatements to waitforfrontdevice.
 *
 * Routes UI notices either as Messages to handler or, when handler is null, as broadcasts through
 * the static context, so the broadcast paths need context to be set first.
 *
 * Reads frames from the front Bluetooth device and publishes tachograph, card, driver and firmware
 * state through static fields and handler messages.
 */
public class LManageFrontBluetooth {

    // 00001101-0000-1000-8000-00805F9B34FB Ez a Bluetooth modul uuid azonosito id-je RFCOMM/SPP protokolhoz
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final byte Start_K_Line = (byte) 0x8f;   // Tachograph K_Line start initialize bit
    public static final byte FF = (byte) 0xff;
    public static final String CardHasBeenInserted = "CardHasBeenInserted";         //Card has inserted on front tachograph card place
    public static final String CardHasBeenWithdrawed = "CardHasBeenWithdrawed";     //Card has withdrawed from front tachograph card place
    public static final String CardMoved = "CardMoved";                             //Card moved
    public static final String NameOfAction = "NameOfAction";                      //Name of action
    /**
     * Static flags are shared by every instance of this class and by other classes reading them.
     *
     * These statics are shared by every instance. ChangingFirmwareThread waits on bluetoothmodule.
     *
     * Set to true when the read thread starts and back to false only when BluetoothCanWork is
     * cleared.
     */
    public static Boolean BluetoothIsWorking = false;   // Bluetooth is working value
    /**
     * Holds the second payload byte of the last 0x98 frame. The read thread compares it with 0x14
     * and 0x40 through Byte.compareTo, which is a signed comparison, so raw values from 0x80 to
     * 0xFF count as lower than both. For example, 0x15 marks the tachograph as new enough but not
     * G2, 0x41 marks both, and 0x90 marks it too old.
     */
    public static byte VehicleManufacturerECUSoftwareNumberVersion = 0;
    /**
     * Set from the 0x98 frame. While the K-line is reported working, it makes
     * ReceiveAnySlotViaFront and ReadTachographTimeEvent refuse unless a driver card and a company
     * card are both in. It makes ReceiveSlot_0_1_ViaFront refuse whatever cards are in.
     */
    public static Boolean TachographIsTooOld = false;                // A tachograph firmware version is old
    /**
     * Cleared by InitialiseDirectWrite. It is set again when a 0xAA or 0x1B frame arrives, or when
     * MyCallback handles two of its ordinals. Being static, other classes can read it without an
     * instance.
     */
    public static Boolean FinishDirectWrite = false;
    /// <summary>
    /// Indicator, if it is Stoneridge tachograph
    /// </summary>
    public static Boolean IsStoneridegTachograph = false;      // Vehicle Manufacturer =  Stoneridge
    /**
     * Compared with the whole payload of a 0x98 frame. The payload must have exactly these ten
     * bytes, no more, for the flag declared above to become true.
     */
    private static final byte[] StoneridgeTachograph = {0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20}; //10 space
    /**
     * Static, so a new TimerThread cancels the countdown left by an earlier one before starting
     * its own, and TimerThread.interrupt can cancel it from another thread.
     */
    static CountDownTimer waitTimer;
    /**
     * Command frames use the four-byte layout described at the frame builder below: 0x5B, a
     * command byte, a zero parameter and 0x5D. They are written through bluetoothmodule, either
     * directly or queued in LBluetoothmodule.OrdersToTachograph by InitialiseDirectWrite.
     */
    private static final byte[] SwitchtoDownloader = {0x5B, (byte) 0xAD, 0x00, 0x5D};
    private static final byte[] SwitchFromDownloader = {0x5B, (byte) 0xAF, 0x00, 0x5D};
    private static final byte[] TachographTime = {0x5B, (byte) 0x0B, 0x00, 0x5D};
    public static final byte[] TachographTimeexternal = {0x5B, (byte) 0x1B, 0x00, 0x5D};
    private static final byte[] ReadVersionNumber = {0x5B, (byte) 0xBB, 0x00, 0x5D};
    private static final byte[] ReadNumberplate = {0x5B, (byte) 0x7E, 0x00, 0x5D};
    private static final byte[] ReadVehicleId = {0x5B, (byte) 0x90, 0x00, 0x5D};
    private static final byte[] SlotsStatements = {0x5B, (byte) 0x6A, 0x00, 0x5D};
    private static final byte[] ReadDriver1ID = {0x5B, (byte) 0x16, 0x00, 0x5D};
    private static final byte[] ReadDriver2ID = {0x5B, (byte) 0x17, 0x00, 0x5D};
    private static final byte[] ReadDriverName1 = {0x5B, (byte) 0x31, 0x00, 0x5D};
    private static final byte[] ReadDriverName2 = {0x5B, (byte) 0x32, 0x00, 0x5D};
    public static final byte[] VehicleManufacturerECUSoftwareNumber = {0x5B, (byte) 0x98, 0x00, 0x5D};
    public static final byte[] VehicleManufacturerECUSoftwareVersionNumber = {0x5B, (byte) 0x99, 0x00, 0x5D};
    public static final byte[] OldEvents = {0x5B, (byte) 0xE0, 0x00, 0x5D};
    /**
     * Written on a worker thread by the 0x1B handler when Isminmanager is true.
     */
    public static final byte[] Odometer = {0x5B, (byte) 0x12, 0x00, 0x5D};
    public static final byte[] ClearOldEvents = {0x5B, (byte) 0xED, 0x00, 0x5D};
    public static final byte[] FrontDeviceStatement = {0x5B, (byte) 0xAA, 0x00, 0x5D};
    /**
     * Unlike the four-byte frames, this one has 16 bytes. Byte 2 is 0x0C, which equals the 12
     * bytes that follow it before the closing 0x5D. ChangeDeviceName copies this array and
     * overwrites bytes 3 to 14 with the new name.
     */
    public static final byte[] ChangeDeviceName = {0x5B, (byte) 0xBA, 0x0C, 0x33, 0x34, 0x38, 0x31, 0x46, 0x34, 0x30, 0x41, 0x31, 0x31, 0x44, 0x43, 0x5D};
    private static final byte[] GetIndicatorInfo = {0x5B, (byte) 0x85, 0x00, 0x5D};
    private static final byte[] GetMemoryStatement = {0x5B, (byte) 0xE2, 0x00, 0x5D};
    public static final byte[] SwitchOffBootloadermode = {0x5B, (byte) 0x5F, 0x00, 0x5D};
    /**
     * Has the same bytes as SlotsStatements, so InitialiseDirectWrite's queue sends that command
     * twice in a row.
     */
    private static final byte[] TachographStatus = {0x5B, (byte) 0x6A, 0x00, 0x5D};
    /**
     * Only the element at index length - 2, that is index 2, is read: the downloader constructor
     * fills the 1000-byte encrytsarray with it.
     */
    private final byte[] baseencrypts = {91, (byte) 170, 107, 93}; // enkrypt hoz viszonyuito konstans 5B AA 6B 5D
    private final byte[] probably_the_company_card_is_missing = {(byte) 128, (byte) 127, (byte) 54, (byte) 80}; // it's probably the company card is missing
    static int NoMessage = 0;               // Do not send anything message
    /**
     * Counts down from 5 and is reset when the read thread starts. Each 0x51 frame decrements it
     * on its own helper thread, so the sixth such frame takes it to -1. The first helper to see it
     * below zero sends a fault message, only once, guarded by wassendmessagefirmwarehasfault.
     */
    static int norepeat51 = 5;
    static boolean wassendmessagefirmwarehasfault = false;
    /**
     * Shared card state. The read thread rewrites it from 0x6E, 0x1B and 0x6A frames, and
     * connecting and teardown set it to waitforfrontdevice or noinserted. The reading entry points
     * refuse to start on noinserted or twocardsinserted while the K-line works.
     */
    public static CardStatements cardStatements = CardStatements.noinserted;      // Actual action, card has inserted, or card withdrawed
    /**
     * Static and replaced by each _LManageFrontBluetooth call, so every instance broadcasts,
     * registers receivers and loads strings through the most recently given context. Broadcasts
     * and getString calls need it to be set first.
     */
    static Context context = null;
    static AssetManager assetManager = null;
    static Boolean ReceiversRegistered = false;
    /**
     * Teardown guard. DestroyBluetoothModuleAndRestart sets it while it runs, so an overlapping
     * call returns at once. ConnectBluetooth sleeps in one-second steps until it is false before
     * opening a socket.
     */
    public static Boolean LockDestroyBluetoothModuleAndRestart = false;
    static BluetoothDevice mBlueToothDevice = null;
    /**
     * The single read thread. It is static, so a second instance's connect interrupts the first
     * instance's thread before starting its own.
     */
    static ReadBluetoothData readBluetoothData = null;
    /**
     * Updated from 0xAA frames: true when bits 0x78 of the first payload byte are all set. While
     * it is false, the reading entry points skip their card-state refusals.
     */
    public static Boolean K_line_working_statement = false;
    /**
     * Created lazily by Analyse_AA_1 and the 0xBB handler. It is kept for the life of the process,
     * since the field is static.
     */
    private static LManageKLine manageKLine = null;
    // if the user clicked on cancel or some error occurs
    public static boolean BluetoothCanWork = false;
    /**
     * Re-entrancy guard for ConnectBluetooth. Each exit path after it is set clears it again, so a
     * failed attempt does not block the next one.
     */
    static Boolean ConnectBluetoothIsWorking = false;
    /**
     * Static wrapper around the socket streams; null means there is no usable connection. Most
     * senders check it and return quietly when it is null, and teardown calls its OnDestroy before
     * dropping it.
     */
    public static LBluetoothmodule bluetoothmodule = null;
    static int NoReadBluetoothDataBlock = 0;
    /**
     * When false, myLog and myLoge return at once; myLogError and myLogAlways ignore it.
     */
    public static Boolean debug = true;
    BluetoothSocket mBlueToothSocket;
    InputStream mInput;
    OutputStream mOutput;
    /**
     * Stays null except with the downloader constructor, which fills 1000 bytes. ConnectBluetooth
     * hands it to LBluetoothmodule as it is.
     */
    private byte[] encrytsarray = null;    // enkriptalo tomb
    // send message here
    Handler handler = null;           // Ha ertek kerul bele akkor ez ertesiti a felhasznalo nyitott fejeceget amiben ez az objektum hozzak letre
    /**
     * Built by createownHandler with MyCallback. The Handler(Callback) constructor binds it to the
     * looper of the constructing thread, so MyCallback's work, including blocking socket connects,
     * runs there.
     */
    Handler ownhandler = null;           // Ez dolgozza fel a bejovo adatokat
    // BluetoothAdapter a BlueToothUkat kezeli, amennyibn ez null akkor nem hasznalhato
    BluetoothAdapter mBlueToothAdapter = null;
    BluetoothLeScanner bluetoothLeScanner = null;
    // az arrayForBlueToothDevice tartalmazza a kikeresett BlueTooth eszkozoket
    ArrayList<LBluetoothDevicesStr> arrayForBlueToothDevice = null;
    /**
     * OnDestroy takes it with tryLock, so a second OnDestroy that overlaps the first returns at
     * once instead of waiting.
     */
    Lock destroylock = new ReentrantLock();      //Zarolja a Bluetooth resource, hogy ne lehessen semmit hasznalni
    /**
     * Marks a reading or firmware process in progress. Callers test isLocked rather than
     * ownership, and release it by assigning a new ReentrantLock, so any thread can free it.
     */
    ReentrantLock tachographprocessesLock = new ReentrantLock();
    ChangingFirmwareThread changingFirmwareThread = null;
    private Calendar LastReadDay = null;
    private Boolean Destroyed = false;
    Boolean Isminmanager = false;
    Boolean IsDownloader = false;
    /**
     * Retry thread started by DestroyBluetoothModuleAndRestart. ConnectBluetooth interrupts and
     * drops it once a connect attempt begins.
     */
    TimerThread timerThread = null;
    // Timers ------------------------------------------------------------------------------------------
    PushButtonTimerSlot0 pushButtonTimerSlot0 = null;
    PushButtonTimerSlot1 pushButtonTimerSlot1 = null;
    /**
     * Five-second countdown created by MyCallback for ordinal 264; it sends StartDevice to the
     * handler when it finishes. The read thread cancels it when a 0xBB version frame arrives, and
     * OnDestroy cancels it too.
     */
    CountDownTimer countDownTimer = null;
    /**
     * Chooses in InitialiseDirectWrite whether SwitchOffBootloadermode is sent without waiting
     * (true) or with an awaited answer (false). It is recomputed from the version string of each
     * 0xBB frame and passed on to bluetoothmodule.
     */
    Boolean oldversionfirmwareversion = true;               // Ha true akkor jo, ha false akur nem jo.
    /**
     * Both values are 50000 ms, which is 50 seconds.
     *
     * 50000 ms is 50 seconds.
     */
    private final long startTime = 50000;
    private final long interval = 50000;
    /**
     * The first country code frame is sent as is. set_Country_Code sends a copy of the second with
     * index 3 replaced by the converted country byte.
     */
    private final byte Set_Country_Code_1[] = new byte[]{0x5B, 0x10, 0x00, 0x5D};
    private final byte Set_Country_Code_2[] = new byte[]{0x5B, 0x11, 0x01, 0x18, 0x5D};
    /**
     * Last card state recorded by Analise_Cardstatement. InitialiseDirectWrite sets it to null, so
     * the first report after a restart differs from it.
     */
    public CardStatements laststatement = CardStatements.NULL;               // Utolso allapot
    /**
     * Receives adapter state and ACL broadcasts once Register_Receiver has run. It restarts the
     * Bluetooth module when the configured reader disconnects or when the adapter comes back on.
     */
    private final BroadcastReceiver BluetoothStatementWasChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action;
            try {
                // A null action throws here, and the catch below only logs it.
                action = intent.getAction().trim();
                myLoge("BluetoothStatementWasChanged action = " + action);
                myLoge("getScanMode = " + mBlueToothAdapter.getScanMode());
                int actionCode;
                // The action is mapped to a small code first. ACL_CONNECTED (0) and FOUND (3) have
                // no case in the second switch, so those broadcasts are only logged.
                switch (action) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        actionCode = 4;
                        break;
                    case BluetoothDevice.ACTION_ACL_CONNECTED:
                        actionCode = 0;
                        break;
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                        actionCode = 1;
                        break;
                    case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
                        actionCode = 2;
                        break;
                    case BluetoothDevice.ACTION_FOUND:
                        actionCode = 3;
                        break;
                    default:
                        actionCode = -1;
                        break;
                }
                switch (actionCode) {
                    case 1:
                    case 2:
                        // Disconnect of the card reader restarts the Bluetooth module
                        BluetoothDevice device;
                        // Only a disconnect of the configured reader triggers a restart. The
                        // address comparison is exact, including letter case, and other devices'
                        // disconnects are ignored.
                        device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null) {
                            if (device.getAddress().equals(LGlobalData.usablecradreadermacaddress)) {
                                DestroyBluetoothModuleAndRestart();
                            }
                        }
                        break;
                    case 4:
                        // EXTRA_STATE defaults to BluetoothAdapter.ERROR when missing, which
                        // matches no case below.
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        switch (state) {
                            case BluetoothAdapter.STATE_OFF:
                                myLog("Bluetooth off");
                                // The handler is told the adapter is off; nothing is torn down at
                                // this point.
                                sendingmessagetohandler(CGlobalHandlerTypes.BlueToothAdapterisnotEnabled);
                                break;
                            case BluetoothAdapter.STATE_TURNING_OFF:
                                myLog("Turning Bluetooth off...");
                                break;
                            case BluetoothAdapter.STATE_ON:
                                if ((mBlueToothAdapter != null) && mBlueToothAdapter.isEnabled()) {
                                    myLog("1. mBlueToothAdapter.isEnabled()");
                                }
                                myLog("Bluetooth on");
                                // Turning the adapter back on restarts the module, which leaves a
                                // TimerThread to reconnect 20 seconds later.
                                DestroyBluetoothModuleAndRestart();
                                break;
                            case BluetoothAdapter.STATE_TURNING_ON:
                                if ((mBlueToothAdapter != null) && mBlueToothAdapter.isEnabled()) {
                                    myLog("2. mBlueToothAdapter.isEnabled()");
                                }
                                myLog("Turning Bluetooth on...");
                                break;
                        }
                        break;
                }
            } catch (Exception Ex) {
                myLogError("Remotedevicediscovered Exception = " + Ex.getLocalizedMessage());
            }
        }
    };
    /**
     * Logs the action of each intent it receives and does nothing else.
     */
    private final BroadcastReceiver TachographBluetoothSystemHasBeenCollapsed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action;
            try {
                action = intent.getAction();
                myLog("action = " + action);
            } catch (Exception Ex) {
                myLogError("TachographBluetoothSystemHasBeenCollapsed Exception = " + Ex.getLocalizedMessage());
            }
        }
    };
    private final long onesec = 1000; //1 mp
    private final long oneminute = onesec * 60; //1 perc
    private final long onehour = oneminute * 60; //1 ora
    /**
     * 24 * 60 * 60 * 1000 gives 86,400,000 ms in one day.
     *
     * 1000 * 60 * 60 * 24 gives 86,400,000 ms.
     */
    private final long oneday = onehour * 24; //1 nap
    /**
     * Each of these two flags is set once and not cleared in this class, so its notice goes out
     * once per instance.
     */
    Boolean FrontEquipmentHasbeenconnectedMessaged_was_sent = false; // Bluetooth connection has been accomplished, and sent out an alert
    Boolean OneCardInserted_was_sent = false; // One card inserted message has been sent
    /**
     * Legacy LE scan callback. For each result it starts a new thread that compares the device
     * address with the stored one and, on a match, posts FindBluetoothDevice with the device to
     * ownhandler.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            new Thread(new Runnable() {
                public void run() {
                    if (device != null) {
                        myLog("onLeScan call back run device.getName() = " + device.getName());
                        // Only the stored address is trimmed, so it must match in letter case too.
                        if (LGlobalData.usablecradreadermacaddress.trim().equals(device.getAddress())) {
                            myLog("x2 run device = " + device.getName()+" Mac address = "+device.toString()+" usablecradreadermacaddress = "+LGlobalData.usablecradreadermacaddress);
                                sendingmessagetoownhandler(CGlobalHandlerTypes.FindBluetoothDevice, device);
                        }
                    }
                }
            }).start();

        }
    };
    /**
     * Callback for the BluetoothLeScanner API. It runs directly on the callback thread, without a
     * helper thread. Batch results and scan failures are not overridden.
     *
     * This ScanCallback does the same address match as leScanCallback, but runs it directly on the
     * callback thread.
     *
     * The same callback instance must be passed to stopScan as to startScan, so it is kept final.
     */
    private final ScanCallback LeScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            if (result != null) {
                BluetoothDevice device = result.getDevice();
                if (device != null) {
                    if (LGlobalData.usablecradreadermacaddress.trim().equals(device.getAddress())) {
                        myLog("x1 run device = " + device.getName()+" Mac address = "+device.toString()+" usablecradreadermacaddress = "+LGlobalData.usablecradreadermacaddress);
                            // Each matching advertisement posts another message until the scan
                            // stops. ConnectBluetooth's re-entrancy and BluetoothCanWork checks
                            // turn the repeats into no-ops once a connect is under way or done.
                            sendingmessagetoownhandler(CGlobalHandlerTypes.FindBluetoothDevice, device);
                    }
                }
            }
        }
    };

    /**
     * Log tag used by every logging helper below.
     */
    String group = "ManageFrontBluetooth";

    /**
     * Constructor without a caller handler: handler stays null, so handler messages are dropped
     * and the broadcast paths are used instead. ownhandler is created before start-up so the
     * background thread has somewhere to post. It must run on a thread with a Looper, since that
     * Handler is bound to it.
     */
    public LManageFrontBluetooth(Context context, AssetManager mContext) {
        createownHandler();
        _LManageFrontBluetooth(context, mContext);
    }

    // -----------------------------------------------------------------------------------------
    /**
     * Holds PushButtonTimerIsWorking true while the 5-second sleep runs. interrupt() clears the
     * flag before waking the thread.
     *
     * One-shot 5 s timer. interrupt() clears the working flag before waking the sleep, so the flag
     * is already false when run() returns.
     */
    class PushButtonTimerSlot0 extends Thread {
        Boolean PushButtonTimerIsWorking = true; // ha true akkor nyomtak meg a gombot aktiv a bloktolas
        @Override
        public void interrupt() {
            PushButtonTimerIsWorking = false;
            super.interrupt();
        }

        @Override
        public void run() {
            // Rakjuk ala a gombot bloktolt allapotba
            try {
                sleep(5000);
            } catch (InterruptedException e) {
            }
        }
    }

    // -----------------------------------------------------------------------------------------
    class PushButtonTimerSlot1 extends Thread {
        // true, while timer is working
        Boolean PushButtonTimerIsWorking = true; // ha true akkor nyomtak meg a gombot aktiv a bloktolas
        @Override
        public void interrupt() {
            PushButtonTimerIsWorking = false;
            super.interrupt();
        }

        @Override
        public void run() {
            // Rakjuk ala a gombot bloktolt allapotba
            try {
                sleep(5000);
            } catch (InterruptedException e) {
                // Interrupted early: interrupt() has already cleared the flag, so returning leaves
                // it false.
                return;
            }
            // The full five seconds passed without an interrupt.
            PushButtonTimerIsWorking = false;
        }
    }


    /**
     * Main-manager constructor. It stores the caller's handler and flags and marks the reader as
     * awaited. It creates ownhandler before _LManageFrontBluetooth so that messages the start-up
     * thread posts have a handler to land on. It must run on a Looper thread, because
     * createownHandler builds a Handler on the current thread.
     */
    public LManageFrontBluetooth(Context _con, AssetManager _asset, Handler _handler, Boolean _isminmanager,
                                 Boolean _oldversionfirmwareversion) {
        myLog("ManageFrontBluetooth start");
        oldversionfirmwareversion = _oldversionfirmwareversion;
        cardStatements = CardStatements.waitforfrontdevice;
        handler = _handler;
        Isminmanager = _isminmanager;

        createownHandler();
        _LManageFrontBluetooth(_con, _asset);


    }

    /**
     * Downloader constructor. It also marks the instance as a downloader, builds encrytsarray for
     * LBluetoothmodule, and stores the reader address before start-up, because the start-up thread
     * reads that address.
     */
    public LManageFrontBluetooth(Context _con, AssetManager _asset,
                                 String _usablecradreadermacaddress,
                                 Handler _handler, Boolean _oldversionfirmwareversion) {
        oldversionfirmwareversion = _oldversionfirmwareversion;
        myLog("ManageFrontBluetooth start");
        cardStatements = CardStatements.waitforfrontdevice;
        handler = _handler;
        IsDownloader = true;
        encrytsarray = new byte[1000];
        // Fills all 1000 bytes with baseencrypts[2], the element at length - 2.
        Arrays.fill(encrytsarray, baseencrypts[baseencrypts.length - 2]);
        Isminmanager = false;
        // Overwrites the shared static address, so the most recent constructor decides which
        // reader every instance looks for.
        LGlobalData.usablecradreadermacaddress = _usablecradreadermacaddress;
        createownHandler();
        _LManageFrontBluetooth(_con, _asset);

    }

    /**
     * Stores a caller handler and the reader address. It leaves oldversionfirmwareversion at its
     * default true and encrytsarray null.
     */
    public LManageFrontBluetooth(Context _con, AssetManager _asset, Handler _handler,
                                 String _usablecradreadermacaddress) {
        myLog("ManageFrontBluetooth start");
        cardStatements = CardStatements.waitforfrontdevice;
        handler = _handler;
        Isminmanager =false;
        LGlobalData.usablecradreadermacaddress = _usablecradreadermacaddress;

        createownHandler();
        _LManageFrontBluetooth(_con, _asset);

    }

    /**
     * Resets the state shown to the caller and stores the context and asset manager. It then
     * starts a background thread that registers the broadcast receiver, gets the adapter, and
     * reports a disabled adapter or a missing address. That thread then either starts an LE scan
     * or posts the device for the stored address to ownhandler. MyCallback calls this method again
     * to restart the module.
     */
    public void _LManageFrontBluetooth(Context paramContext, AssetManager paramAssetManager) {
        myLoge("LManageFrontBluetooth");
        // Reset first and reported to the handler, so callers see not-working until the read
        // thread starts.
        BluetoothIsWorking = false;
        sendingmessagetohandler(CGlobalHandlerTypes.BluetoothIsNotWorking);
        // context is static, so this assignment replaces it for every instance.
        this.context = paramContext;
        assetManager = paramAssetManager;
        // Forced true here, so the scanner lookup below is skipped and the thread takes the direct
        // getRemoteDevice path, unless the flag is cleared before the thread reaches that check.
        CGlobalDatas.ble_not_supported = true;
        // Starts one day before the current UTC time.
        this.LastReadDay =   LAccessories.CalendarNowUTCAddDays(-1);
        // The adapter work runs on a new thread so the caller is not held up.
        new Thread(new Runnable() {
            public void run() {

                // Skipped entirely while a connection exists.
                if (!BluetoothCanWork) {
                    myLog("Start MelsaTec");
                    mBlueToothDevice = null;
                    Register_Receiver();
                    if (mBlueToothAdapter == null)
                        mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (CGlobalDatas.ble_not_supported)
                        myLog("ble_not_supported  = true");
                    else
                        myLog("ble_not_supported  = false");
                    if (!CGlobalDatas.ble_not_supported)
                        bluetoothLeScanner = mBlueToothAdapter.getBluetoothLeScanner();

                    if (bluetoothLeScanner == null)
                    {
                        CGlobalDatas.ble_not_supported = true;
                    }

                    // A null address becomes empty, so the trim calls below do not throw.
                    if(LGlobalData.usablecradreadermacaddress == null)
                        LGlobalData.usablecradreadermacaddress = "";


                    if (mBlueToothAdapter != null) {
                        if (mBlueToothAdapter.isEnabled()) {

                            // Adapter on but no address stored: the handler is told, and nothing
                            // else happens, since the address check below also fails.
                            if (LGlobalData.usablecradreadermacaddress.trim().equals(""))
                                sendingmessagetohandler(CGlobalHandlerTypes.frontdevicedoesnothavemacaddress);
                        }
                        else
                            sendingmessagetohandler(CGlobalHandlerTypes.BlueToothAdapterisnotEnabled);

                    }
                    if (!LGlobalData.usablecradreadermacaddress.trim().equals(""))
                    {

                        if (!CGlobalDatas.ble_not_supported) {
                            scanLeDevice(true, 60000);
                            myLog("set scanLeDevice");
                        }
                        else {
                            try {

                                // getRemoteDevice throws IllegalArgumentException for a malformed
                                // address, and a null adapter also ends up in the catch. In both
                                // cases start-up ends without a connection or a retry.
                                mBlueToothDevice = mBlueToothAdapter.getRemoteDevice(LGlobalData.usablecradreadermacaddress);
                                sendingmessagetoownhandler(CGlobalHandlerTypes.ConnectToFrontDevice, mBlueToothDevice);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Registers BluetoothStatementWasChanged for adapter state changes and for ACL connect,
     * disconnect and discovery. The literal action strings equal the platform constants the
     * receiver matches. Any failure, such as a null context, is swallowed and leaves the receiver
     * unregistered.
     */
    public void Register_Receiver() {
        try {
            IntentFilter intentFilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
            intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
            intentFilter.addAction("android.bluetooth.device.action.FOUND");
            this.context.registerReceiver(this.BluetoothStatementWasChanged, intentFilter);
        } catch (Exception exception) {}
    }

    public void Destroy_Receiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. That and a null context are swallowed, so calling this twice is
            // harmless.
            this.context.unregisterReceiver(this.BluetoothStatementWasChanged);
        } catch (Exception exception) {}
    }

    /**
     * Full shutdown for callers. It resets the K-line state and VU generation, tells the handler,
     * unregisters the receiver, destroys the module, stops the read and retry threads, and clears
     * ownhandler. Unlike onDestroy, it does not close the socket or stop a firmware thread.
     */
    public void OnDestroy() {
        if(!destroylock.tryLock())
            return;
        try {

            if(this.countDownTimer != null)
                this.countDownTimer.cancel();

            CGlobalDatas.K_Line_Statement = TriState.Null;
            this.countDownTimer = null;
            CGlobalDatas.actual_VuGeneration = 1;
            // Handler notices go out first, while handler is still set. ownhandler is cleared at
            // the end, after which sendingmessagetoownhandler calls do nothing.
            sendingmessagetohandler(CGlobalHandlerTypes.Tachographprocess_Destroyed);
            sendingmessagetohandler(CGlobalHandlerTypes.BluetoothIsNotWorking);
            BluetoothIsWorking = false;
            sendingmessagetohandler(CGlobalHandlerTypes.WaitForCardReader);
            myLog( "OnDestroy");
            Destroy_Receiver();
            if (bluetoothmodule != null) {
                myLog( "bluetoothmodule.OnDestroy()");
                bluetoothmodule.OnDestroy();
                bluetoothmodule = null;
            }
            int i;
            try {
                if (readBluetoothData != null) {
                    readBluetoothData.interrupt();
                    // Waits for the read thread to end for at most 11 checks of 100 ms, about 1.1
                    // seconds. It then drops the reference whether or not the thread has ended.
                    for (i = 10; readBluetoothData.isAlive() && i >= 0; i--) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    readBluetoothData = null;
                }
            } catch (Exception exception) {
            }
            try {
                if (this.timerThread != null) {
                    this.timerThread.interrupt();
                    for (i = 10; this.timerThread.isAlive() && i >= 0; i--) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    this.timerThread = null;
                }
            } catch (Exception exception) {
            }

            // Pending messages are removed first, so nothing already queued runs after shutdown.
            if (this.ownhandler != null)
                this.ownhandler.removeCallbacksAndMessages(null);
            this.ownhandler = null;
        }
        finally {
            try {
                // A held process lock is released by replacing it, since the thread that locked it
                // may not be this one.
                if (this.tachographprocessesLock.isLocked())
                    this.tachographprocessesLock = new ReentrantLock();
            } catch (Exception ex) {
            }
            try {
                // Releases the tryLock taken at the start. unlock throws
                // IllegalMonitorStateException when the current thread does not hold the lock,
                // hence the try.
                this.destroylock.unlock();
            } catch (Exception exception) {
            }
        }
    }
    /**
     * Driver 0 requests both names and driver 1 only the second; other values send nothing. The
     * read loop handles frames with first byte 0x31 and 0x32 as driver names.
     */
    public void GetDriverName(int driver) {
        try {
            if (bluetoothmodule != null) {
                switch (driver) {
                    case 0:
                        bluetoothmodule.WriteWithoutAnswerCheck_K_Line(ReadDriverName1);
                        bluetoothmodule.WriteWithoutAnswerCheck_K_Line(ReadDriverName2);
                        return;
                    case 1:
                        bluetoothmodule.WriteWithoutAnswerCheck_K_Line(ReadDriverName2);
                        return;
                }
            }
        }catch (Exception exception){
            myLogAlways("GetDriverName exception = "+ exception.getMessage());
        }

    }

    /**
     * Reads the static cardStatements through this, so every instance returns the same value.
     */
    public CardStatements getStatements() {
        return this.cardStatements;
    }


    /**
     * Sends (byte)-14, waits 15 seconds, then sends (byte)-30, holding the calling thread for the
     * whole 15 seconds. bluetoothmodule must be set, because it is not checked here.
     */
    public void formatF2partició() {
            bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte)-14));
       try {
            Thread.sleep(15000L);
        } catch (InterruptedException interruptedException) {
           interruptedException.printStackTrace();
        }
        bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte)-30));

    }

    /**
     * Prepares a fresh session. It clears module buffers and the number plate, optionally sends
     * the partition frames, and switches the device out of bootloader mode as
     * oldversionfirmwareversion selects. It then queues the start-up orders and starts direct
     * write. It does nothing without bluetoothmodule, and it runs on the calling thread: the read
     * thread at start, or the ownhandler thread.
     */
    private void InitialiseDirectWrite() {
        byte[] arrayOfByte;
        this.FinishDirectWrite = false;
        CGlobalDatas.K_Line_Statement = TriState.yes;
        if (bluetoothmodule != null) {
            bluetoothmodule.ClearBuffers();
            LGlobalData.Numberplate = null;
            // With FormatParticio set, three frames are sent with 10- and 15-second pauses, so
            // this branch alone holds the thread for 25 seconds.
            if (CGlobalDatas.FormatParticio) {
                bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte)-15));
                try {
                    Thread.sleep(10000L);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }

                bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte)-14));

                try {
                    Thread.sleep(15000L);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }

                bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte)-30));
            }
            // Old firmware: the bootloader switch is sent without waiting for an answer, followed
            // by a one-second pause.
            if (this.oldversionfirmwareversion) {

                arrayOfByte = this.SwitchOffBootloadermode;
                bluetoothmodule.WriteWithoutAnswer(arrayOfByte);
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
            } else {
                byte[] arrayOfByte1 = null;
                try {
                    // Newer firmware: the answer is awaited and logged. An IOException leaves it
                    // null, and nothing after it depends on the value.
                    arrayOfByte1 = bluetoothmodule.WriteWithAnswer(SwitchOffBootloadermode);
                } catch (IOException iOException) {
                    myLog("SwitchOffBootloadermode ioexception = " + iOException.getLocalizedMessage());
                }
                myLog("1.SwitchOffBootloadermode answer = " + LAccessories.byteArrayToHex(arrayOfByte1));
            }

            // These resets make the next card state and version start from nothing, so the handler
            // hears them again after a restart.
            this.laststatement = null;
            // A new queue replaces any orders still pending from an earlier connection, and the
            // start-up orders are added in this order.
            LBluetoothmodule.OrdersToTachograph = new ConcurrentLinkedQueue<>();
            LGlobalData.BluetoothModuleSoftwareVersionNumber = null;
            cardStatements = CardStatements.NULL;
            LBluetoothmodule.OrdersToTachograph.add(ReadVersionNumber);
            LBluetoothmodule.OrdersToTachograph.add(GetIndicatorInfo);
            LBluetoothmodule.OrdersToTachograph.add(SlotsStatements);
            LBluetoothmodule.OrdersToTachograph.add(TachographStatus);
            LBluetoothmodule.OrdersToTachograph.add(ReadVehicleId);
            LBluetoothmodule.OrdersToTachograph.add(ReadNumberplate);
            LBluetoothmodule.OrdersToTachograph.add(ReadDriver1ID);
            LBluetoothmodule.OrdersToTachograph.add(ReadDriver2ID);
            LBluetoothmodule.OrdersToTachograph.add(OldEvents);
            LBluetoothmodule.OrdersToTachograph.add(TachographTime);
            myLog("OrdersToTachograph  LManageFrontBluetooth.bluetoothmodule.OrdersToTachograph size =" + LBluetoothmodule.OrdersToTachograph.size());
            // Direct write starts only after the queue is filled.
            Start_Direct_Write_Intent();
        }
    }

    // Frame layout: start byte, command, parameter, end byte
    public static byte[] CreatePeterFrame(byte value)
    {
        // A new array is built on each call, so callers may change it; for example, (byte)-14
        // gives 5B F2 00 5D.
        byte[] frame = new byte[] { 91, 68, 0, 93 };
        frame[1] = value;
        frame[2] = 0;
        return frame;
    }

    /**
     * Opens the RFCOMM link to the reader and starts the read thread. It returns early when the
     * adapter is off, a connect is in progress or a connection exists. Any failure after the
     * re-entrancy flag is set clears that flag and runs DestroyBluetoothModuleAndRestart, whose
     * TimerThread retries later.
     */
    private void ConnectBluetooth(BluetoothDevice paramBluetoothDevice) throws IOException {

        // The handler hears about the device before any checks, so it is told even when the
        // connect is skipped.
        sendingmessagetohandler(CGlobalHandlerTypes.FindBluetoothDevice, paramBluetoothDevice);
        if(!mBlueToothAdapter.isEnabled())
            return;
        if (ConnectBluetoothIsWorking || BluetoothCanWork )
            return;
        cardStatements = CardStatements.waitforfrontdevice;
        sendingmessagetohandler(CGlobalHandlerTypes.WaitForCardReader);
        ConnectBluetoothIsWorking = true;
        try {
            myLog("Start ConnectBluetooth");
            // Waits in one-second steps while a teardown runs, so a new socket is not created
            // while the old one is being closed.
            synchronized(LockDestroyBluetoothModuleAndRestart){
                    while (LockDestroyBluetoothModuleAndRestart) {
                        Thread.sleep(1000L);
                }
            }
            // A pending retry is cancelled so its countdown cannot start a second connect on top
            // of this one.
            if (this.timerThread != null) {
                this.timerThread.interrupt();
                this.timerThread = null;
                System.gc();
            }

            // Each teardown clears mBlueToothDevice. After a restart, the argument is therefore
            // replaced by a fresh lookup of the stored address, and an empty address restarts
            // instead.
            if (this.mBlueToothDevice == null) {
                myLog("this.mBlueToothDevice == null");
                if(LGlobalData.usablecradreadermacaddress.trim().equals(""))
                {
                    myLog("tusablecradreadermacaddress.trim().equals(\"\")");
                    ConnectBluetoothIsWorking = false;
                    DestroyBluetoothModuleAndRestart();
                    return;
                }

                if (this.mBlueToothAdapter == null)
                    BluetoothAdapter.getDefaultAdapter();
                paramBluetoothDevice =  this.mBlueToothAdapter.getRemoteDevice(LGlobalData.usablecradreadermacaddress);

            }
            myLog("ConnectBluetooth = " + paramBluetoothDevice.toString());
            // A leftover module or socket means a half-torn-down connection. Instead of reusing
            // it, a full restart runs and the TimerThread tries again later.
            if (bluetoothmodule != null) {
                myLog("m\u00e1rl\u00e9tez\u0151 connection");
                ConnectBluetoothIsWorking = false;
                DestroyBluetoothModuleAndRestart();
                return;
            }
            if (this.mBlueToothSocket != null) {
                myLog("l\u00e9tez\u0151 Socket");
                ConnectBluetoothIsWorking = false;
                DestroyBluetoothModuleAndRestart();
                return;
            }
            try {
                Thread.sleep(200L);
            } catch (InterruptedException interruptedException) {}
            // createInsecureRfcommSocketToServiceRecord asks for an RFCOMM socket without an
            // authenticated link key.
            this.mBlueToothSocket = paramBluetoothDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);
            // connect blocks until the link is up or throws IOException. When this is reached from
            // MyCallback, the ownhandler thread is held for that time.
            this.mBlueToothSocket.connect();
        }catch (Exception ex)
        {
            myLogError("nem siker\u00fclt a kapcsolat fel\u00e9p\u00edt\u00e9se = " + ex.getLocalizedMessage());
            ConnectBluetoothIsWorking = false;
            DestroyBluetoothModuleAndRestart();
            return;
        }
        try {
            // Each stream check throws an IOException carrying the mBlueToothSocket_was_broken
            // code, which the catch below turns into a restart.
            if (this.mBlueToothSocket == null) {
                myLog("mBlueToothSocket == null");
                ConnectBluetoothIsWorking = false;
                throw new IOException(String.valueOf(LCommunicationErrorCode.mBlueToothSocket_was_broken.getCode()));
            }
            this.mInput = this.mBlueToothSocket.getInputStream();
            if (this.mInput == null) {
                myLog("mInput == null");
                ConnectBluetoothIsWorking = false;
                throw new IOException(String.valueOf(LCommunicationErrorCode.mBlueToothSocket_was_broken.getCode()));
            }
            this.mOutput = this.mBlueToothSocket.getOutputStream();
            if (this.mOutput == null) {
                myLog("mOutput == null");
                ConnectBluetoothIsWorking = false;
                throw new IOException(String.valueOf(LCommunicationErrorCode.mBlueToothSocket_was_broken.getCode()));
            }
        } catch (IOException ex) {
            myLogError("nem siker\u00fclt a kapcsolat fel\u00e9p\u00edt\u00e9se 2. ioexception = " + ex.getLocalizedMessage());
            ConnectBluetoothIsWorking = false;
            DestroyBluetoothModuleAndRestart();
            return;
        } catch (Exception ex) {
            myLogError("nem siker\u00fclt a kapcsolat fel\u00e9p\u00edt\u00e9se 2.1 exception = " + ex.getLocalizedMessage());
            ConnectBluetoothIsWorking = false;
            DestroyBluetoothModuleAndRestart();
            return;
        }

        try {
            myLog("new LBluetoothmodule");
            // The module is given ownhandler and the shared encrytsarray along with the streams.
            bluetoothmodule = new LBluetoothmodule(this.context, this.mInput, this.mOutput, this.ownhandler, encrytsarray, this.oldversionfirmwareversion);
            mBlueToothDevice = paramBluetoothDevice;
            myLog("create socket ok");
            // A read thread left from an earlier connection is interrupted first. Its interrupt
            // clears BluetoothCanWork, which is set again just below.
            if (readBluetoothData != null) {
                myLog("readBluetoothData.interrupt()");
                readBluetoothData.interrupt();
                readBluetoothData = null;
                System.gc();
            }

            // BluetoothCanWork goes true before the thread starts, so the thread's first loop
            // check does not end it at once.
            BluetoothCanWork = true;
            ConnectBluetoothIsWorking = false;
            readBluetoothData = new ReadBluetoothData();
            readBluetoothData.start();

        } catch (Exception exception) {
            myLogAlways("nem siker\u00fclt a kapcsolat fel\u00e9p\u00edt\u00e9se 3. exception = " + exception.getMessage());
            ConnectBluetoothIsWorking = false;
            DestroyBluetoothModuleAndRestart();
        }

    }
    private void ConnectBluetooth() {
        myLog("ConnectBluetooth new thinking");

    }
    /**
     * Sends Set_Country_Code_1, then a copy of Set_Country_Code_2 with index 3 replaced by the
     * byte CToolUtc.Code2_to_byte gives for the code. Both answers are only logged. Nothing is
     * sent without bluetoothmodule, and an IOException on either write ends the exchange.
     */
    public Boolean set_Country_Code(String paramString) {
        Boolean bool = false;
        byte b = CToolUtc.Code2_to_byte(paramString);
        myLog("set_Country_Code code = " + CAccessories.byteArrayToHex(b));
        if (bluetoothmodule != null) {
            try{
                byte[] bytes1 = bluetoothmodule.WriteWithAnswer(Set_Country_Code_1);
                myLog("answer 1 = " + CAccessories.byteArrayToHex(bytes1));
                byte[] bytes2 = new byte[Set_Country_Code_2.length];
                System.arraycopy(Set_Country_Code_2, 0, bytes2, 0, bytes2.length);
                bytes2[3] = b;
                myLog("set_Country_Code_2 = " + CAccessories.byteArrayToHex(bytes2));
                byte[] answer = bluetoothmodule.WriteWithAnswer(bytes2);
                myLog("answer 2 = " + CAccessories.byteArrayToHex(answer));
            }
        catch (IOException e) {
            myLogAlways("set_Country_Code ioException = " + e.getLocalizedMessage());
        }
        }
        return bool;
    }

    /**
     * Builds a time event from a 0x1B payload of at least 10 bytes. The time comes from the first
     * six bytes, card state and activity from bytes 6 and 7 for the slot holding the event's
     * driver id, then the offset from real time, and the duration from the last two bytes.
     */
    private TachographTimeEventStr getTachographTimeEvent(byte[] data) {
        if (data == null) {
            return null;
        }
        if (data.length < 10) {
            return null;
        }
        TachographTimeEventStr result = new TachographTimeEventStr();

        result.tachographtime = SetCalendar(data);

        // For a driver in slot 0, byte 6 is that driver's own status and byte 7 the other slot's.
        // For slot 1 the two are swapped, so IsDriverCardInserted always sees the own slot first.
        if (result.DriverId.equals(LGlobalData.DriverIdInSlot0)) {
            result.cardStatements = IsDriverCardInserted(data[6], data[7]);
            result.driverEventType = getdriverEventType(data[6]);
        }
        if (result.DriverId.equals(LGlobalData.DriverIdInSlot1)) {
            result.cardStatements = IsDriverCardInserted(data[7], data[6]);
            result.driverEventType = getdriverEventType(data[7]);
        }

        result.offsetofrealtime = CAccessories.DatesSubtructNowInRealSec(result.tachographtime);
        myLog("result.offsetofrealtime  = " + MAccessories.SecToSec(result.offsetofrealtime));

        result.duration = GetDuration(data);
        return result;

    }

    /**
     * Splits a name frame into last and first name and stores both in LGlobalData as a side
     * effect. It returns "first;last" trimmed. Null or fewer than 4 bytes gives an empty string
     * and leaves LGlobalData alone.
     */
    private String GetDriverName(byte[] inputs) {


        if (inputs == null) {
            return "";
        }
        if (inputs.length < 4) {
            return "";
        }
        // The name field is split into two halves. For 36 bytes, length is 17: the last name is
        // copied from bytes 1 to 17, and the first name, after its own code page byte at 18, from
        // bytes 19 to 35.
        int length = inputs.length / 2 - 1;
        byte[] _firstname = new byte[length];
        byte[] _lastname = new byte[length];

        System.arraycopy(inputs, 1, _lastname, 0, length);
        System.arraycopy(inputs, length + 2, _firstname, 0, length);

        String firstname = CodepageConverter.TOSTRING(_firstname, 0, length, (byte) 1);
        String lastname = CodepageConverter.TOSTRING(_lastname, 0, length, (byte) 1);
        LGlobalData.DriverFirstName = firstname;
        LGlobalData.DriverLastName = lastname;
        myLog("DriverFirstName = " + LGlobalData.DriverFirstName + "  DriverLastName = " + LGlobalData.DriverLastName);
        return firstname.concat(";").concat(lastname).trim();
    }

    /**
     * Sends the card state to the handler unless it repeats the last one and there is no handler.
     * laststatement is only updated while bluetoothmodule exists, so reports made during teardown
     * do not count as the last state.
     */
    private void Analise_Cardstatement(final CardStatements statement) {
        if (statement.equals(laststatement)) {
            if (handler == null) {
                return;
            }
        }
        sendingmessagetohandler(CGlobalHandlerTypes.CardStatementInTachograph, statement);
        if (bluetoothmodule != null) {
            laststatement = statement;
        }
    }

    /**
     * Decodes a multi-byte 0xAA payload on its own thread. Bytes 1 to 6 are logged as a time, and
     * byte 0 sets K_line_working_statement. Payloads shorter than 7 bytes are ignored.
     */
    private void Analyse_AA(final byte[] data) {

        new Thread(new Runnable() {
            public void run() {
                if (data.length < 7) {
                    return;
                }
                byte[] dataswithotheBytes = new byte[6];
                System.arraycopy(data, 1, dataswithotheBytes, 0, 6);
                myLog("Hpfaults", "AA time = " +
                        DatetoyyyyMMddHHmmss(SetCalendar(dataswithotheBytes)));
                // All four bits of 0x78 must be set. 0x7C & 0x78 is 0x78, so working; 0x38 & 0x78
                // is 0x38, so not working.
                Byte B = (byte) (data[0] & (byte) 0x78);

                if (B.compareTo((byte) 0x78) == 0) {
                    myLog("Hpfaults", "Kline is working well");
                    K_line_working_statement = true;
                } else {
                    myLog("Hpfaults", "Kline isn't working");
                    K_line_working_statement = false;
                }
            }
        }).start();

    }

    /**
     * Handles a one-byte 0xAA payload. When the K-line bits are not all set, it sends the S-line
     * initialisation frame from LManageKLine, waits 7 seconds, sends StopCommunication and waits 5
     * more. That is 12 seconds in all, on a new thread so the read loop keeps running.
     */
    private void Analyse_AA_1(final byte[] data) {
        if (data == null) {
            return;
        }

        new Thread(new Runnable() {
                       public void run() {
                           myLog("Analyse_AA_1 data = " + CAccessories.byteArrayToHex(data));
                           Byte B = (byte) (data[0] & (byte) 0x78);

                           if (B.compareTo((byte) 0x78) == 0) {
                               myLog("Kline is working well 1");
                               K_line_working_statement = true;
                           } else {
                               myLog("Kline isn't working 1");
                               if (manageKLine == null) {
                                   manageKLine = new LManageKLine();
                               }
                               if (bluetoothmodule != null) {
                                   bluetoothmodule.WriteWithoutAnswer(manageKLine.SLineInitialisation());
                                   myLog("SLineInitialisation 1");
                                   try {
                                       Thread.sleep(7000L);
                                   } catch (InterruptedException e) {
                                       e.printStackTrace();
                                   }
                                   bluetoothmodule.WriteWithoutAnswer(LGetFrontTrepsFromTachograph.StopCommunication);
                                   try {
                                       Thread.sleep(5000L);
                                   } catch (InterruptedException e) {
                                       e.printStackTrace();
                                   }
                               }
                               K_line_working_statement = false;
                           }
                       }
                   }
        ).start();

    }

    // Compares two firmware versions part by part (the parts between the dots, hex digits), so
    // "20.9.1.1" is older than "20.10.01.01" whatever the number of digits.
    public static int compareVersions(String a, String b) {
        // Splits on runs of non-hex characters. "1.2" against "1.2.1" compares "" with "1" at the
        // third part, lengths 0 and 1, so the result is negative. Parts of equal length compare as
        // text, so "A" is above "9". Callers check both strings for null first.
        String[] pa = a.trim().split("[^0-9A-Fa-f]+");
        String[] pb = b.trim().split("[^0-9A-Fa-f]+");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Leading zeros are stripped, so "01" equals "1" and a part "0" equals a missing part:
            // "1.2" and "1.2.0" compare as 0.
            String sa = (i < pa.length ? pa[i] : "").replaceFirst("^0+", "");
            String sb = (i < pb.length ? pb[i] : "").replaceFirst("^0+", "");
            int c = sa.length() != sb.length() ? Integer.compare(sa.length(), sb.length()) : sa.compareToIgnoreCase(sb);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Turns a 5-byte version payload into a dotted hex string and records the firmware family. Any
     * other length, or null, gives an empty string.
     */
    private String GetVersionNumber(byte[] data) {


        if (data == null) {

            return "";
        }
        if (data.length != 5) {
            return "";
        }

        myLoge("GetVersionNumber = " + LAccessories.byteArrayToHex(data));
        // high nibble of the first byte selects the firmware family, low nibble its number
        int number = LAccessories.byteArrayToInt((byte) (data[0] & (byte) 0xF)) + 1;
        myLog("data[0] & (byte) 0xF =" + LAccessories.byteArrayToHex((byte) (data[0] & (byte) 0xF0)));
        // Worked case: data[0] = 0xF4. The low nibble 4 gives number 5 and the switch sees 0xF0,
        // so the type becomes "front005".
        switch ((byte) (data[0] & (byte) 0xF0)) {
            case (byte) 0xB0:
                myLog("case (byte)0xB0:");
                LGlobalData.ActualFrimwareType = "back".concat(String.format("%03d", number));
                MSettings.FirmwareType = LGlobalData.ActualFrimwareType;
                CGlobalDatas.FirmwareType = LGlobalData.ActualFrimwareType;
                break;
            case (byte) 0xD0:
                myLog("  case (byte)0xD0:");
                LGlobalData.ActualFrimwareType = "download".concat(String.format("%03d", number));
                MSettings.FirmwareType = LGlobalData.ActualFrimwareType;
                CGlobalDatas.FirmwareType = LGlobalData.ActualFrimwareType;
                break;
            case (byte) 0xF0:
                myLog("case (byte)0xF0");
                LGlobalData.ActualFrimwareType = "front".concat(String.format("%03d", number));
                MSettings.FirmwareType = LGlobalData.ActualFrimwareType;
                CGlobalDatas.FirmwareType = LGlobalData.ActualFrimwareType;
                break;
            default:
                myLog("default");
                // Unknown family: no type is stored, all five bytes are returned, and the front005
                // check below is skipped.
                return LAccessories.ByteArrayToHex(data[0]).replace(" ", ".")
                        .concat(LAccessories.ByteArrayToHex(data[1]).replace(" ", "."))
                        .concat(LAccessories.ByteArrayToHex(data[2]).replace(" ", "."))
                        .concat(LAccessories.ByteArrayToHex(data[3]).replace(" ", "."))
                        .concat(LAccessories.ByteArrayToHex(data[4]).replace(" ", "."));

        }
        // The device type moves from front to front005 at most once, since the check needs the old
        // value front.
        if ((CGlobalDatas.FirmwareType.toLowerCase().equals("front005"))&&(CGlobalDatas.device.equals(CDevice_types.front))) {
            CGlobalDatas.device = CDevice_types.front005;
            sendingmessagetohandler(CGlobalHandlerTypes.FirmwareWasChanged_to_005);

        }
        myLog(" LGlobalData.ActualFrimwareType = " + LGlobalData.ActualFrimwareType);

        // Known families return only bytes 1 to 4 as hex, each with any space in the hex text
        // turned into a dot. The family is reported through ActualFrimwareType instead.
        return LAccessories.ByteArrayToHex(data[1]).replace(" ", ".")
                        .concat(LAccessories.ByteArrayToHex(data[2]).replace(" ", "."))
                        .concat(LAccessories.ByteArrayToHex(data[3]).replace(" ", "."))
                        .concat(LAccessories.ByteArrayToHex(data[4]).replace(" ", "."));
    }

    /**
     * Extracts a driver id by dropping the first 3 and last 2 bytes and returning the rest as
     * text. Null, 3 bytes or fewer, or a body made wholly of 0xFF bytes gives an empty string.
     */
    private String GetDriverId(byte[] data) {
        if (data == null) {
            return "";
        }
        if (data.length <= 3) {
            return "";
        }
        // For a 21-byte payload the id is bytes 3 to 18, 16 bytes. A 5-byte payload gives an empty
        // body, which equals the empty 0xFF array, so the result is empty.
        int length = data.length - 3 - 2;
        byte[] newdata = new byte[length];
        System.arraycopy(data, 3, newdata, 0, length);
        byte[] compubytes = new byte[length];
        Arrays.fill(compubytes, (byte) 0xFF);
        if (Arrays.equals(newdata, compubytes)) {
            return "";
        }
        // new String uses the platform default charset.
        return new String(newdata).trim();
    }

    /**
     * Combines the status bytes of both slots into one card state. In each byte, bits 0x30 equal
     * to 0x10 count a driver card, and equal to 0x20 or 0x30 count a company card. Bit 0x40 counts
     * a company card as well.
     */
    private CardStatements IsDriverCardInserted(byte statement, byte statement2) {
        myLog("statement = " + LAccessories.byteArrayToHex(statement) + " statement2 = "
                + LAccessories.byteArrayToHex(statement2));
        int count = 0;
        int count_companycard = 0;
        switch (statement & (byte) 0x30) {
            case 48:
                count_companycard++;
                break;
            case 32:
                count_companycard++;
                break;
            case 16:
                count++;
                break;
            default:
                break;
        }

        switch (statement2 & (byte) 0x30) {
            case 48:
                count_companycard++;
                break;
            case 32:
                count_companycard++;
                break;
            case 16:
                count++;
                break;
            default:
                break;
        }
        if ((statement & (byte) 0x40) == (byte) 0x40) {
            count_companycard++;
        }
        if ((statement2 & (byte) 0x40) == (byte) 0x40) {
            count_companycard++;
        }
        // Tests run in this order. 0x13 with 0x20 gives one driver mark and one company mark, so
        // onecardandcompanycardinserted. 0x13 with 0x13 gives twocardsinserted, and 0x13 with 0x00
        // gives onecardinserted.
        if (count >= 2) {
            return CardStatements.twocardsinserted;
        }
        if ((count_companycard == 1) && (count == 1)) {

            return CardStatements.onecardandcompanycardinserted;
        }
        if (count_companycard == 1) {
            return CardStatements.companycardinserted;

        }
        if (count == 1) {
            return CardStatements.onecardinserted;
        }
        return CardStatements.noinserted;
    }

    /**
     * Reads four bytes through byteArrayToInt, which multiplies by 5: from offset 0 for a 4-byte
     * payload, or from offset 7 for 11 bytes or more. Other lengths give -1. For 00 00 00 C8, the
     * raw 200 becomes 1000 and is logged as 1.0.
     */
    private long getKm(byte[] data) {
        int offset;
        int len = 4;
        if (data.length < 11) {
            if (data.length == 4) {
                offset = 0;
            } else {
                return -1;
            }
        } else {
            offset = 7;
        }
        byte[] km = new byte[len];
        System.arraycopy(data, offset, km, 0, len);

        long Km = byteArrayToInt(km);
        myLog("Km = " + (double) Km / 1000.0);
        return Km;
    }

    /**
     * Reads the first four bytes big-endian and returns the value times 5; the array must have at
     * least four bytes.
     */
    public long byteArrayToInt(byte[] b) {
        myLog("byteArrayToInt = " + LAccessories.byteArrayToHex(b));
        int n = 4;
        long value = 0;
        for (int i = 0; i < n; i++) {
            int l = (b[i] & 0x00FF);
            value += (l << (8 * (n - 1 - i)));
        }
        return value * 5;
    }

    /**
     * Lower-case teardown. It marks the instance destroyed, hides the buttons, stops the read
     * thread, destroys the module, closes the socket and ends a firmware thread. Unlike OnDestroy,
     * it keeps the receiver registered and ownhandler alive. Unlike
     * DestroyBluetoothModuleAndRestart, it starts no retry.
     */
    public void onDestroy() {
        myLog("MelsaTec ondestroy");
        Destroyed = true;
        HideCradReadingButton();
        HideTachographReadingButton();
        if (readBluetoothData != null) {
            readBluetoothData.interrupt();
            int i = 10;
            // Waits up to 11 checks of 500 ms, 5.5 seconds, for the read thread. An interrupt of
            // this thread ends the wait early.
            while ((readBluetoothData.isAlive()) && (i >= 0)) {
                try {
                    myLog("readBluetoothData.isAlive");
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    break;
                }
                i--;
            }
            readBluetoothData = null;
            myLog("readBluetoothData = null;");
        }
        BluetoothCanWork = false;

        cardStatements = CardStatements.noinserted;
        if (bluetoothmodule != null) {
            myLog("bluetoothmodule.OnDestroy()");
            bluetoothmodule.OnDestroy();
        }
        bluetoothmodule = null;

        try {
            if (mBlueToothSocket != null) {
                mBlueToothSocket.close();
            }
        } catch (IOException e) {
            myLog("mBlueToothSocket.close() Exception=" + e.getMessage());
        }
        changingFirmwareThreadDestroy();

        mBlueToothSocket = null;
        arrayForBlueToothDevice = null;
        mBlueToothDevice = null;
        System.gc();
    }

    /**
     * Ends a firmware change. It reports the outcome if an LChangingFirmware exists and destroys
     * it. It then interrupts and waits for the thread and frees a held process lock by replacing
     * it. Exceptions are swallowed.
     */
    private void changingFirmwareThreadDestroy() {
        try {
            myLog("x changingFirmwareThreadDestroy");
            if (changingFirmwareThread == null) {
                myLog("changingFirmwareThread==null");
                return;
            }
            if (changingFirmwareThread.changingFirmware != null) {
                myLog("changingFirmwareThread.changingFirmware!=null");
                // The outcome is reported before destroying: FirmwareChangingAborted unless
                // ChangingFirmwareWasSuccessful is set, FirmwareWasChanged otherwise.
                if (!changingFirmwareThread.changingFirmware.ChangingFirmwareWasSuccessful) {
                    sendingmessagetohandler(CGlobalHandlerTypes.FirmwareChangingAborted);
                } else {
                    sendingmessagetohandler(CGlobalHandlerTypes.FirmwareWasChanged);
                }
                changingFirmwareThread.changingFirmware.OnDestroy();

            } else {
                myLog("changingFirmwareThread.changingFirmware==null");
            }
            myLog("changingFirmwareThread.interrupt();");
            changingFirmwareThread.interrupt();
            int i = 10;
            // Up to 11 checks of 500 ms, about 5.5 seconds; the reference is then dropped whether
            // or not the thread ended.
            while ((changingFirmwareThread.isAlive()) && (i >= 0)) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i--;
            }
            changingFirmwareThread = null;
            if (tachographprocessesLock.isLocked()) {
                tachographprocessesLock = new ReentrantLock();
            }
            myLog("OnDestroy tachographprocessesLock.unlock(); ");
        } catch (Exception e) {

        }
    }

    /**
     * Broadcasts FinishDiscoveryBluetooth through the static context.
     */
    private void BluetoothDiscoveryIsFinishedIntent() {
        Intent intent = new Intent();
        intent.setAction("FinishDiscoveryBluetooth");
        context.sendBroadcast(intent);
    }
    /**
     * Tears down the read and retry threads, the module and the socket, then starts a new
     * TimerThread that reconnects after 20 seconds. The flag guard inside the synchronized block
     * makes an overlapping call return. Handler and broadcast notices go out before and after the
     * teardown.
     */
    public void DestroyBluetoothModuleAndRestart() {

        // The card state and wait notice come before the guard, so they are applied even when
        // another teardown is already running and this call returns.
        cardStatements = CardStatements.waitforfrontdevice;
        WaitForCardReader();
        myLog("DestroyBluetoothModuleAndRestart");
        synchronized (LockDestroyBluetoothModuleAndRestart) {
            if (LockDestroyBluetoothModuleAndRestart){
                return;
            }
            else {
                LockDestroyBluetoothModuleAndRestart = true;
            }
            LGlobalData.BluetoothCommunicationIsWorking = false;
            try {
                // Threads are interrupted without waiting, unlike OnDestroy and
                // StopreadBluetoothData. The old read thread may therefore still run briefly while
                // the module below is destroyed; its loop checks for a null bluetoothmodule.
                if (readBluetoothData != null) {
                    readBluetoothData.interrupt();
                    readBluetoothData = null;
                }
                if (timerThread != null) {
                    timerThread.interrupt();
                    timerThread = null;
                }
                // A held process lock is replaced, so a reading cut off by the failure does not
                // block the next one.
                if (tachographprocessesLock.isLocked()) {
                    tachographprocessesLock = new ReentrantLock();
                }
                myLog("tachographprocessesLock.unlock(); ");
                if (bluetoothmodule != null) {
                    myLog("bluetoothmodule.OnDestroy()");
                    bluetoothmodule.OnDestroy();
                    bluetoothmodule = null;
                }
                BluetoothCanWork = false;
                cardStatements = CardStatements.noinserted;

                if (mBlueToothSocket != null) {
                    try {
                        mBlueToothSocket.close();
                    } catch (Exception e) {

                    }
                    mBlueToothSocket = null;
                }
                if (mBlueToothDevice != null) {

                    mBlueToothDevice = null;
                }
                // A new TimerThread reconnects after its 20-second countdown. The guard is
                // released only after that thread has started.
                timerThread = new TimerThread();
                timerThread.start();
                LockDestroyBluetoothModuleAndRestart = false;
            } catch (Exception e) {
                LockDestroyBluetoothModuleAndRestart = false;
                DestroyBluetoothModuleAndRestart();
            }
            System.gc();
            sendingmessagetohandler(CGlobalHandlerTypes.WaitForCardReader);
        }
    }

    /**
     * Stops the retry and read threads, waiting up to about 1.1 seconds for each. It leaves the
     * module and socket in place, though the read thread's interrupt still clears
     * BluetoothCanWork.
     */
    public void StopreadBluetoothData() {
        try {
            if (timerThread != null) {
                myLog(" timerThread.interrupt();");
                timerThread.interrupt();
                int i = 10;
                while ((timerThread.isAlive()) && (i >= 0)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    i--;
                }
                timerThread = null;
            }
        } catch (Exception e) {
        }

        if (readBluetoothData != null) {
            myLog(" readBluetoothData.interrupt()");
            readBluetoothData.interrupt();
            int i = 10;
            while ((readBluetoothData.isAlive()) && (i >= 0)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i--;
            }
            readBluetoothData = null;
        }
    }

    /**
     * Starts a firmware change on a new ChangingFirmwareThread, which copies the image. A busy
     * process lock makes it refuse with Tachographprocess_Busy.
     */
    public void changingfirmware(byte[] firmware) {
        if (tachographprocessesLock.isLocked()) {
            sendingmessagetohandler(CGlobalHandlerTypes.Tachographprocess_Busy);
            myLog("changingfirmware tachographprocesses is busy");
            return;
        }
        // An earlier firmware thread is stopped first, which also replaces the lock if it is still
        // held. The new lock is then taken on the calling thread.
        changingFirmwareThreadDestroy();
        tachographprocessesLock.lock();
        changingFirmwareThread = new ChangingFirmwareThread(firmware);
        changingFirmwareThread.start();

    }

    /**
     * Checks that a card reading can start and tells the handler the driver card is being read, or
     * refuses with a reason. It sends no command to the device itself.
     */
    public void ReceiveAnySlotViaFront(Boolean Live) {
        if (tachographprocessesLock.isLocked()) {
            sendingmessagetohandler(CGlobalHandlerTypes.Tachographprocess_Busy);
            myLog("tachographprocesses is busy");
            return;
        }
        // The lock is taken before the checks below, and each refusal frees it by replacing it with
        // a fresh one. After the reading message it stays held until changingFirmwareThreadDestroy
        // or DestroyBluetoothModuleAndRestart replaces it.
        tachographprocessesLock.lock();

        myLog("ReceiveAnySlotViaFront");
        // Without a module, the reading is refused with the Bluetooth text. The checks below each
        // send their own localized reason.
        if (bluetoothmodule == null) {
            tachographprocessesLock = new ReentrantLock();
            myLog("bluetoothmodule == null");
            sendingmessagetohandler(CGlobalHandlerTypes.RefuseTachographReading,
                    context.getString(R.string.LThe_bluetooth_doesn_t_work));
            return;
        }
        // Card-state checks apply only while K_line_working_statement is true. With the K-line
        // down, the reading message goes out whatever the cards are.
        if (cardStatements.equals(CardStatements.twocardsinserted) && K_line_working_statement) {
            tachographprocessesLock = new ReentrantLock();
            myLog("Stop cardreading because there are staff");
            sendingmessagetohandler(CGlobalHandlerTypes.RefuseTachographReading,
                    context.getString(R.string.LPlease_remove_second_card));
            return;
        }

        if (cardStatements.equals(CardStatements.noinserted) && K_line_working_statement) {
            tachographprocessesLock = new ReentrantLock();
            myLog("Please insert driver card.");
            sendingmessagetohandler(CGlobalHandlerTypes.RefuseTachographReading,
                    context.getString(R.string.LPlease_insert_a_driver_card));
            return;
        }
        // A tachograph marked too old is accepted only with one driver card and a company card
        // inserted.
        if (TachographIsTooOld && !(cardStatements.equals(CardStatements.onecardandcompanycardinserted)) && K_line_working_statement) {
            tachographprocessesLock = new ReentrantLock();
            myLog("TachographIsTooOld");
            sendingmessagetohandler(CGlobalHandlerTypes.RefuseTachographReading,
                    context.getString(R.string.LPlease_insert_company_card));
            return;
        }
        sendingmessagetohandler(CGlobalHandlerTypes.InformationAboutTachographReadingProcess,
                context.getString(R.string.LDriver_card_is_reading));

            myLog("Drviver card is being read");

    }

    /**
     * Slot-specific variant of ReceiveAnySlotViaFront. A busy lock only logs, without sending
     * Tachographprocess_Busy, and a tachograph marked too old is refused whatever cards are in.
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
     * Runs the same checks as ReceiveAnySlotViaFront, but a busy lock only logs. When the checks
     * pass, it posts SendIndirectCommand to ownhandler with a DownloaderConfigurationStr built
     * from true, 0 and both arguments. The process lock stays held after that post.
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
     * Interprets a numeric error code string. Text that does not parse, or a code GetValue
     * rejects, ends the method silently.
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
            // A socket failure only logs and hints a garbage collection; a broken read process
            // restarts the module.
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

    private void InternetIsNotWorking() {
        // 1000 * 60 * 10 is 600,000 ms. The thread is not kept in a field, so no teardown method
        // interrupts it.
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
     * Builds the dynamic event from a 0x6E payload: time from the first six bytes, number plate
     * from byte 13 on, and odometer through getKm. Activity and card state come from the status
     * byte of the slot whose id equals MSettings.DriverId. It returns null for a null payload or
     * when the registered driver is in neither slot.
     */
    private MDynamicEventStr GetStatementofDriver(byte[] answer, CardStatements cardstatement) {
        MDynamicEventStr ReturningValue = null;
        if (null == answer) return ReturningValue;
        MDynamicEventStr dynamicEventStr = new MDynamicEventStr();
        dynamicEventStr.tachograph_time = SetCalendar(answer);
        dynamicEventStr.driver_id = MSettings.DriverId;

        // The payload needs at least 13 bytes. A shorter one makes the array size negative and
        // throws, and the read loop catches that.
        byte[] numberplateBytes = new byte[answer.length - 13];
        System.arraycopy(answer, 13, numberplateBytes, 0, numberplateBytes.length);
        // Dashes and spaces are removed, so "AB-12 34" becomes "AB1234". A non-empty result also
        // replaces LGlobalData.Numberplate.
        dynamicEventStr.Numberplate = new String(numberplateBytes).trim().replace("-", "").replace(" ", "");
        if (!dynamicEventStr.Numberplate.trim().equals("")) {
            LGlobalData.Numberplate = dynamicEventStr.Numberplate.trim();
        }
        // getKm reads bytes 7 to 10 for payloads of 11 bytes or more.
        dynamicEventStr.Odometer = getKm(answer);

        myLog("registred driver_id = " + MSettings.DriverId +
                " slot 0 = " + LGlobalData.DriverIdInSlot0 +
                " slot 1 = " + LGlobalData.DriverIdInSlot1);

        // Slot 0 is checked first, so if both slots hold the registered id, slot 0 wins.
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
     * Maps the low three bits to an activity: 0 rest, 1 availability, 2 work, 3 driving. Values 4
     * to 7 give null. For example, 0x13 gives Driving and 0x16 gives null.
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
     * Fills activity and card state on an existing event from one slot's status byte, and marks
     * staff when two driver cards are in. The low three bits choose the activity as in
     * getdriverEventType; values 4 to 7 leave driver_activity unchanged.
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
        // Bit 0x10 sets inserted or not inserted. Bit 0x40 then overrides either with
        // CompanyCardInserted, so 0x50 gives CompanyCardInserted.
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
        if (null == cardstatement) {
            return driverStatement;
        }
        // A null card state leaves staff untouched.
        driverStatement.staff = cardstatement.equals(CardStatements.twocardsinserted);
        return driverStatement;
    }

    /**
     * Decodes six bytes into a UTC Calendar. Seconds are byte 0 divided by 4, the day is byte 4
     * plus 3 divided by 4, the month is byte 3 minus 1 for Calendar's zero-based months, and the
     * year counts from 1985. Fewer than six bytes gives null.
     */
    public static Calendar SetCalendar(final byte[] received) {
        if (received.length < 6) return null;
        // Byte 0 of 0x78 (120) gives 30 seconds, and byte 4 of 0x40 (64) gives (64 + 3) / 4 = 16.
        // Only bytes 0 and 4 are masked to unsigned; the others are used as signed values.
        int sec = (received[0] & 0xff) / 4;
        int min = received[1];
        int hour = received[2];
        int month = (int) received[3] - 1;
        int day = ((received[4] & 0xff) + 3) / 4;
        int year = 1985 + (int) received[5];

        return SetCalendar(year, month, day, hour, min, sec);
    }

    /**
     * Reads the last two bytes as the duration through LAccessories.byteArrayToInt, whatever the
     * payload length beyond 10. Shorter payloads give -1.
     */
    private int GetDuration(final byte[] received) {
        if (received.length < 10) return -1;
        byte[] result = new byte[2];
        System.arraycopy(received, received.length - 2, result, 0, 2);
        return LAccessories.byteArrayToInt(result);
    }

    private static Calendar SetCalendar(int p_Year, int p_Month, int p_Day, int p_Hour, int p_Minute, int p_Sec) {
        // The GregorianCalendar starts at the current instant, and set does not touch
        // milliseconds, so the result keeps the current millisecond. The lenient calendar rolls
        // out-of-range fields into the next unit.
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.set(p_Year, p_Month, p_Day, p_Hour, p_Minute, p_Sec);
        return calendar;
    }

    /**
     * Formats as yyyy.MM.dd HH:mm:ss in UTC and, as a side effect, sets the given calendar's time
     * zone to UTC. Null gives an empty string.
     */
    private String DatetoyyyyMMddHHmmss(Calendar calendar) {
        if (null == calendar) return "";

        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String yyyyMMddHHmmss = sdf.format(calendar.getTime());
        return yyyyMMddHHmmss;
    }

    /**
     * Interrupting clears the timer's working flag before the reference is dropped.
     */
    private void Clear5SeconsTimer0() {
        if (null != pushButtonTimerSlot0) {
            pushButtonTimerSlot0.interrupt();
            pushButtonTimerSlot0 = null;
            System.gc();
        }
    }

    /**
     * Restarts the slot 0 five-second timer; a running one is interrupted first.
     */
    private void StopStartPushButtonTimerSlot0() {
        myLog("StopStartPushButtonTimerSlot0");
        Clear5SeconsTimer0();

        pushButtonTimerSlot0 = new PushButtonTimerSlot0();
        pushButtonTimerSlot0.start();
        myLog("StopStartPushButtonTimerSlot0 timer start");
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
        // Direct write needs a module; without one, nothing happens.
        if (null != bluetoothmodule) bluetoothmodule.Bluetooth_Start_Direct_Write();
    }

    /**
     * Returns the current instant in UTC.
     */
    private Calendar Today() {
        Calendar UtcCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Adds whole 24-hour days in milliseconds. DaysAdded is widened to long by the multiplication
     * with oneday, so 2 days adds 172,800,000 ms. Across a daylight-saving change in the
     * calendar's zone, the wall-clock hour shifts.
     */
    private Calendar DatesAddDay(Calendar calendar, int DaysAdded) {
        if (null == calendar) return null;

        Calendar newcalendar = (Calendar) calendar.clone();

        Calendar result = new GregorianCalendar(newcalendar.getTimeZone());
        result.setTimeInMillis(newcalendar.getTimeInMillis() + (DaysAdded * oneday));

        return result;
    }

    /**
     * Works on a clone, so the argument is unchanged. Calendar.add clamps the day, so day 31 plus
     * one month lands on the last day of a 30-day month.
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
        // file.length returns 0 for a missing file. A missing path therefore gives an empty buffer
        // and then FileNotFoundException, ending in null.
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

    /**
     * Broadcasts a discovered device as the Device extra; null is ignored.
     */
    private void DiscoveredDevice(BluetoothDevice device) {
        if (null == device) return;
        myLog("Intent DiscoveredDevice = " + device.getName());

        Intent intent = new Intent();
        intent.setAction("DiscoveredBluetoothDevice");
        intent.putExtra("Device", device);
        context.sendBroadcast(intent);
    }

    /**
     * Broadcasts the request and stamps the check time, which the 0xBB handler reads so it asks
     * again only after a day.
     */
    private void CheckNewFirmwareVersion() {
        myLog("CheckNewFirmwareVersion ");

        Intent intent = new Intent();
        intent.setAction("CheckingFirmWareNewVersion");
        context.sendBroadcast(intent);
        LGlobalData.Checked_device_firmware_time = LAccessories.CalendarNowUTC();
    }

    /**
     * Broadcasts a lookup of the vehicle unit's last read date by vehicle id. A blank id sends
     * nothing, and a null id throws.
     */
    private void GetVehicleUnitLastReadDateFromDataBase(String p_VehicleId) {
        if (p_VehicleId.trim().equals("")) return;
        myLog("GetVehicleUnitLastReadDatefromDataBase VehicleId = " + p_VehicleId);

        Intent intent = new Intent();
        intent.setAction("GetVehicleUnitLastReadDate");
        intent.putExtra("VehicleId", p_VehicleId);
        context.sendBroadcast(intent);
    }

    /**
     * Tells the handler and broadcast listeners that the reader waits for a card, and shows a
     * warning, once per instance. The read loop calls it for each frame, and the flag makes the
     * repeats return at once.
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
     * Broadcasts the card-reading state and starts ReceiveAnySlotViaFront, once per instance.
     */
    private void OneCardInserted() {
        if (OneCardInserted_was_sent) return;
        myLog("OneCardInserted = ");

        LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.CardReading.name());
        OneCardInserted_was_sent = true;
        ReceiveAnySlotViaFront(true);
    }

    /**
     * Broadcasts the remove-second-card state. Unlike the two notices above, it is not limited to
     * once.
     */
    private void RemoveSecondCard() {
        myLog("RemoveSecondCard = ");
        LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.RemoveSecondcard.name());
    }

    /**
     * Renames the reader. The new name must be 12 characters that encode to 12 bytes in the
     * default charset, so a name with multi-byte characters fails. The answer must equal the sent
     * frame without its first and last byte, 14 bytes. Otherwise, on an IOException, or without
     * bluetoothmodule, the result is false.
     */
    public Boolean ChangeDeviceName(String NewDeviceName) {
        if (null == NewDeviceName) return false;

        if (NewDeviceName.length() != 12) return false;

        byte[] newdeciceBytes = NewDeviceName.getBytes();
        if (newdeciceBytes.length != 12) return false;
        myLog("ChangeDeviceName bytes = " + CAccessories.byteArrayToHex(newdeciceBytes));

        byte[] gettingbytes = new byte[ChangeDeviceName.length];
        // Arrays.copyOf replaces the array allocated above. The 12 name bytes then overwrite
        // indices 3 to 14, leaving 0x0C at index 2 and 0x5D at the end.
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

    /**
     * Broadcasts the same action as the database variant, but with a NumberPlate extra instead of
     * VehicleId.
     */
    private void GetVehicleUnitLastReadDate(String p_NumberPlate) {
        myLog("GetVehicleUnitLastReadDate = " + p_NumberPlate);
        Intent intent = new Intent();
        intent.setAction("GetVehicleUnitLastReadDate");
        intent.putExtra("NumberPlate", p_NumberPlate);
        context.sendBroadcast(intent);
    }

    /**
     * Broadcasts StartChangeFrirmware only when the flag is true; false only logs.
     */
    private void StartChangeFirmware(Boolean p_ChangeFirmware) {
        myLog("StartChangeFirmware = " + p_ChangeFirmware);

        if (!p_ChangeFirmware) return;

        Intent intent = new Intent();
        intent.setAction("StartChangeFrirmware");
        context.sendBroadcast(intent);
    }


    // -----------------------------------------------------------------------------------------

    class ChangingFirmwareThread extends Thread {

        Boolean interrupted = false;
        public LChangingFirmware changingFirmware = null;

        byte[] FirmwareCode = null;

        /**
         * The image is copied, so later changes to the caller's array do not affect the running
         * change. A null image leaves FirmwareCode null.
         */
        public ChangingFirmwareThread(byte[] FirmwareCode_)
        {
            if(FirmwareCode_ != null) {
                FirmwareCode = new byte[FirmwareCode_.length];
                System.arraycopy(FirmwareCode_, 0, FirmwareCode, 0, FirmwareCode_.length);
            }
        }
        /**
         * Records the interrupt before interrupting. The wait loop in run stops on the resulting
         * InterruptedException.
         */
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

            // After the wait, at most about 500 seconds, the thread gives up quietly if there is
            // still no module. The process lock taken by changingfirmware is not released by this
            // thread.
            if(bluetoothmodule == null) {
                myLogAlways("LManageFrontBluetooth.bluetoothmodule == null");
                return;
            }

            myLogAlways("new MChangingFirmware(bluetoothmodule);");

            // The LChangingFirmware constructor gets the module, both handlers and the image. Once
            // it returns, the object is destroyed and dropped, so changingFirmwareThreadDestroy
            // only reports an outcome while the constructor is still running.
            changingFirmware = new LChangingFirmware(bluetoothmodule, handler, ownhandler, FirmwareCode);
            changingFirmware.OnDestroy();
            changingFirmware = null;

            System.gc();
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------------

    class TimerThread extends Thread {
        /**
         * volatile because run writes it on this thread and interrupt reads it from the caller's
         * thread.
         */
        volatile Looper timerLooper = null;
        @Override
        public void interrupt() {
            super.interrupt();
            if(timerLooper != null)
                timerLooper.quit();
            if(waitTimer != null) {
                waitTimer.cancel();
                waitTimer = null;
                System.gc();
            }
        }
        @Override
        public void run() {

            // CountDownTimer posts through a Handler on the creating thread's looper, so this
            // thread needs its own Looper.
            Looper.prepare();
            timerLooper = Looper.myLooper();
            // An interrupt that came before timerLooper was set could not quit it, so the flag is
            // checked here and the thread ends instead of entering the loop.
            if (isInterrupted())
                return;

            if(waitTimer != null) {
                waitTimer.cancel();
                waitTimer = null;
                System.gc();
            }
            // One 20-second countdown with an equal tick interval, so onFinish makes a single
            // reconnect attempt.
            waitTimer = new CountDownTimer(20000, 20000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    if(mBlueToothAdapter == null ) {
                        mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
                    }
                    // getBluetoothLeScanner returns null while the adapter is off. That marks LE
                    // as unsupported, and this code does not set it back.
                    bluetoothLeScanner = mBlueToothAdapter.getBluetoothLeScanner();
                    if (bluetoothLeScanner == null)
                        CGlobalDatas.ble_not_supported = true;

                    if (mBlueToothAdapter.isEnabled() && !(mBlueToothAdapter == null)) {
                        try {
                            // The local mBlueToothDevice shadows the static field.
                            // ConnectBluetooth receives it and runs on this timer thread.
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
            // Blocks until interrupt quits the looper, keeping the thread alive for the countdown
            // callbacks.
            Looper.loop();
        }
    }

    /**
     * The read thread. It announces the connection, runs InitialiseDirectWrite, then polls
     * LStaticVariables.myBluetoothReadByteQueue every 100 ms, decoding each frame by its first
     * byte and updating shared state and the handler. It ends when BluetoothCanWork goes false,
     * when interrupted, or when bluetoothmodule becomes null.
     */
    class ReadBluetoothData extends Thread {

        /**
         * Set by interrupt and checked inside the drain loop, because the thread's own interrupt
         * status is cleared when the sleep below catches InterruptedException.
         */
        Boolean IsInterupted = false;

        /**
         * Cleaned number plate from the last 0x7e frame, local to this thread.
         */
        String NumberPlate = null;

        /**
         * This thread's copies of the slot ids. They are set together with the LGlobalData fields
         * and cleared when no driver card is in.
         */
        String DriverIdInSlot0 = null;
        String DriverIdInSlot1 = null;

        /**
         * Payload collected across consecutive 0x88 frames; null between blocks.
         */
        byte[] downloadeddata = null;

        /**
         * BluetoothCanWork is set in the constructor, before start, so it is already true when run
         * first checks it.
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
        @Override
        public void run() {
            // Thread.run with no Runnable target does nothing here.
            super.run();
            try {
                BluetoothIsWorking = true;

                LAccessories.toast(context, context.getString(R.string.LBluetooth_is_connected));

                myLog("start ReadBluetoothData");
                // Frees one waiter on the module's DonwloadTachographIndirectlySemaphore if any
                // thread is queued on it.
                if (bluetoothmodule != null) {
                    if (bluetoothmodule.DonwloadTachographIndirectlySemaphore.getQueueLength() > 0)
                        bluetoothmodule.DonwloadTachographIndirectlySemaphore.release();
                }
                // Scanning is stopped through ownhandler now that the link is up.
                sendingmessagetoownhandler(CGlobalHandlerTypes.StopBluetoothScan);

                sendingmessagetohandler(CGlobalHandlerTypes.BluetoothIsworking);

                NumberPlate=null;

                // InitialiseDirectWrite runs on this thread, so frames wait in the queue during
                // its pauses: 1 second with old firmware, and 25 more when FormatParticio is set.
                InitialiseDirectWrite();

                // Reset after InitialiseDirectWrite, which had set it to NULL; the status frames
                // that follow bring the real value.
                cardStatements = CardStatements.noinserted;
                norepeat51 = 5;
                wassendmessagefirmwarehasfault = false;
                MDynamicEventStr Actual_dynamicevent = null;
                Calendar Actual_tachographtimevalue = null;
                // number plate as the tachograph sent it, used in the odometer event
                String NameText = null;

                // When BluetoothCanWork is false, the loop reports not-working and returns; an
                // interrupted thread or a missing module returns without a report.
                while (true) {

                    if (!BluetoothCanWork) {
                        BluetoothIsWorking = false;
                        sendingmessagetohandler(CGlobalHandlerTypes.BluetoothIsNotWorking);
                        System.gc();
                        myLog("readBluetoothData finsh x.");
                        return;
                    }
                    if (isInterrupted() || bluetoothmodule == null) {
                        myLog("isInterrupted() || bluetoothmodule == null 1");
                        return;
                    }
                    // The interrupt checks repeat at several points so a stop request is seen
                    // between frames.
                    if (LStaticVariables.myBluetoothReadByteQueue != null&&LStaticVariables.myBluetoothReadByteQueue.size() > 0) {
                        if (isInterrupted() || bluetoothmodule == null) {
                            myLog("isInterrupted() || bluetoothmodule == null 2");
                            return;
                        }

                        myLog("myBluetoothReadByteQueue size = " + LStaticVariables.myBluetoothReadByteQueue.size()+" this.BluetoothCanWork = "+BluetoothCanWork);
                        ConcurrentLinkedQueue myBluetoothReadByteQueue = LStaticVariables.myBluetoothReadByteQueue;
                        if (myBluetoothReadByteQueue != null) {
                            try {

                                if (IsInterupted) {
                                    myLog("isInterrupted() 1");
                                    return;
                                }
                                while (LStaticVariables.myBluetoothReadByteQueue.size() > 0) {

                                    if (IsInterupted) {
                                        myLog("isInterrupted() || bluetoothmodule == null 2.");
                                        return;
                                    }
                                    FrontEquipmentHasbeenconnected();

                                    byte[] readperformerimpuls = (byte[]) LStaticVariables.myBluetoothReadByteQueue.poll();
                                    byte message = 0;
                                    byte[] data = null;

                                    if (readperformerimpuls != null) {
                                        // As read here, byte 0 is the message id and data starts
                                        // at byte 2, so a 6-byte frame gives 4 data bytes. A frame
                                        // shorter than 2 bytes makes the size negative, and the
                                        // catch below ends this drain pass.
                                        data = new byte[readperformerimpuls.length - 2];
                                        myLog("message = "+LAccessories.byteArrayToHex(readperformerimpuls));

                                        System.arraycopy(readperformerimpuls, 2, data, 0, readperformerimpuls.length - 2);
                                        boolean repeat=false;
                                        myLog("data = "+LAccessories.byteArrayToHex(data));
                                        if (IsInterupted) {
                                            myLog("isInterrupted() || bluetoothmodule == null 3.");
                                            return;
                                        }

                                        // Frames of 3 bytes or more, with at least one data byte,
                                        // are dispatched; a 2-byte frame is dropped.
                                        if (readperformerimpuls.length >= 3) {
                                            message= readperformerimpuls[0];
                                            switch ( message ) {
                                                // These ids are accepted and ignored.
                                                case 0x03:
                                                case 0x04:
                                                case 0x30:
                                                case 0x33:
                                                    break;
                                                // Odometer report. It uses the latest time and
                                                // activity from 0x6E and the plate text as received.
                                                // getKm reads 4 data bytes from offset 0, or from
                                                // offset 7 for 11 bytes or more; other lengths give
                                                // -1.
                                                case 0x12:
                                                case 0x46:
                                                    myLog("0x46");
                                                    String activty=null;
                                                    if(Actual_dynamicevent!=null)
                                                    {
                                                        activty=Actual_dynamicevent.driver_activity.name();
                                                    }
                                                    sendingmessagetohandler(CGlobalHandlerTypes.Odometer,new OdometerStr(Actual_tachographtimevalue,getKm(data),NameText,activty));
                                                    break;

                                                case 0x0A:
                                                    myLog("DriverCardDr2 data =" + LAccessories.byteArrayToHex(data));

                                                    break;
                                                case 0x07:
                                                    myLog("DriverCardDr1 data =" + LAccessories.byteArrayToHex(data));
                                                    break;
                                                // An exact match with the ten-byte pattern sets the
                                                // manufacturer flag. With more than 2 data bytes,
                                                // data[1] decides whether the tachograph is new
                                                // enough and which generation it is.
                                                case (byte) 0x98:
                                                    IsStoneridegTachograph = Arrays.equals(data, StoneridgeTachograph);
                                                    if (IsStoneridegTachograph) {
                                                        myLog("Stoneridge tachograph");
                                                        LAccessories.toast("Stoneridge tachograph");
                                                    }
                                                    myLog("version VehicleManufacturerECUSoftwareNumber =" + LAccessories.byteArrayToHex(data));
                                                    if (data.length > 2) {
                                                        VehicleManufacturerECUSoftwareNumberVersion = data[1];
                                                        // CanAddressSlots and TachographIsTooOld come from
                                                        // the same signed 0x14 test, so they are always
                                                        // opposite after this frame.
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

                                                        // This frame sets generation 2 but does not set it
                                                        // back to 1 for a lower value; OnDestroy does that.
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
                                                    // Slot 0 id, stored here and in LGlobalData and sent
                                                    // with arg1 0. An all-0xFF body arrives as an empty
                                                    // id.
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
                                                // The Calendar overload drops a null, so a payload
                                                // under six bytes sends nothing.
                                                case (byte) 0x0B:
                                                    myLog("0x0B "+CAccessories.DatetoyyyyMMddHHmmss(SetCalendar(data)));
                                                    sendingmessagetohandler(CGlobalHandlerTypes.TachographTime, SetCalendar(data));
                                                    break;

                                                // Indicator frames are told apart by payload length.
                                                // 1 byte is a status code, 3 bytes a trep and a
                                                // counter, and 7 bytes a day, a trep and a counter;
                                                // other lengths are ignored.
                                                case (byte) 0x85:
                                                    try {
                                                        myLog("indicatordata = "+LAccessories.byteArrayToHex(data)+" data.length = "+data.length);

                                                        if (data.length == 1) {
                                                            switch (data[0]) {
                                                                case (byte) 0xCA:
                                                                    sendingmessagetohandler(CGlobalHandlerTypes.SendIndicator, 1, 1);
                                                                    break;

                                                                case (byte) 0xCB:
                                                                    // Memory reads run on their own thread so the read
                                                                    // loop keeps draining frames meanwhile.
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

                                                            // Byte 0 is read as an unsigned trep; the counter
                                                            // comes from the bytes LArrayFunctions.copy returns
                                                            // from index 1.
                                                            int trep = LArrayFunctions.byteToUnsignedInt(data[0]);
                                                            byte[] counter_array = LArrayFunctions.copy(data, 1);
                                                            int counter = LArrayFunctions.byteArrayToInt(counter_array);

                                                            sendingmessagetohandler(CGlobalHandlerTypes.SendIndicator, trep, counter);

                                                        } else if (data.length == 7) {
                                                            // Byte 4 is the trep. The counter comes from
                                                            // copy(data, 5, 6), and the day from copy(data, 0,
                                                            // 3), read as a Unix timestamp.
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
                                                // Each memory frame with more than 9 data bytes adds
                                                // its bytes from index 9, without the last byte, to
                                                // downloadeddata. A frame with fewer than 261 data
                                                // bytes ends the block and sends it as
                                                // Ready88xdddData.
                                                case (byte) 0x88:
                                                    if (data.length > 9) {
                                                        try {
                                                            myLog(group.concat("0x88"), "0x88" + CAccessories.byteArrayToHex(data));
                                                            // the payload of consecutive 0x88 frames is collected, a shorter frame closes the block
                                                            if (downloadeddata == null) {
                                                                // Two full frames of 261 data bytes add 251 bytes
                                                                // each, and a closing frame of 100 bytes adds 90, so
                                                                // 592 bytes are sent. A closing frame of 10 bytes
                                                                // adds nothing.
                                                                downloadeddata = new byte[data.length - 10];
                                                                System.arraycopy(data, 9, downloadeddata, 0, downloadeddata.length);
                                                            } else {
                                                                byte[] joined = new byte[downloadeddata.length + data.length - 10];
                                                                System.arraycopy(downloadeddata, 0, joined, 0, downloadeddata.length);
                                                                System.arraycopy(data, 9, joined, downloadeddata.length, data.length - 10);
                                                                downloadeddata = joined;
                                                            }
                                                            if (data.length < 261) {
                                                                myLog(group.concat("0x88"), "ready downloadeddata.length = " + downloadeddata.length + " downloadeddata =" + CAccessories.byteArrayToHex(downloadeddata, 50));
                                                                sendingmessagetohandler(CGlobalHandlerTypes.Ready88xdddData, downloadeddata);
                                                                // Cleared after sending, so the next frame starts a
                                                                // new block.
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

                                                        // The whole frame is decoded into named answers, and
                                                        // each name is logged; no state changes.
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
                                                // Marks direct write finished. A 1-byte payload then
                                                // goes to Analyse_AA_1, which may reinitialise the
                                                // line, and a longer one goes to Analyse_AA.
                                                case (byte) 0xAA:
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
                                                    // A version frame cancels the pending start-device
                                                    // countdown.
                                                    if (countDownTimer != null) {
                                                        countDownTimer.cancel();
                                                        myLog(" countDownTimer.cancel();");
                                                        countDownTimer = null;
                                                    }
                                                    myLog("Version Number data = " + LAccessories.byteArrayToHex(data));
                                                    // GetVersionNumber returns an empty string, not
                                                    // null, for a payload that is not 5 bytes long. The
                                                    // check below then passes, and an empty version
                                                    // counts as old.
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
                                                    if (manageKLine == null) {
                                                        manageKLine = new LManageKLine();
                                                    }
                                                    LAccessories.toast("Firmware version = " + LGlobalData.BluetoothModuleSoftwareVersionNumber);
                                                    // the server is asked for a new firmware at most once a day
                                                    Boolean CheckNewVersion = LGlobalData.Checked_device_firmware_time == null;
                                                    if (!CheckNewVersion) {
                                                        // True when at least one day has passed since the
                                                        // last check.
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

                                                // Driver name for slot 0. An empty result or the
                                                // fixed literal below is skipped; otherwise the name
                                                // goes out as DriverName1 with arg1 0. GetDriverName
                                                // runs three times here, each time rewriting
                                                // LGlobalData's name fields.
                                                case (byte) 0x31:
                                                    try {
                                                        String DriverName1 = GetDriverName(data);
                                                        if (DriverName1 == null || DriverName1.trim().equals("")) {
                                                            break;
                                                        }
                                                        if (DriverName1.equals("\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff;\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff")) {
                                                            break;
                                                        }
                                                        myLoge("DriverName1 = " + GetDriverName(data));

                                                        sendingmessagetohandler(CGlobalHandlerTypes.DriverName1, GetDriverName(data), 0);
                                                        break;
                                                    } catch (Exception exception) {

                                                    }

                                                    break;
                                                // Second slot name, also sent as DriverName1 but
                                                // with arg1 1, so the receiver tells the slots apart
                                                // by arg1.
                                                case (byte) 0x32:
                                                    try {
                                                        String DriverName2 = GetDriverName(data);
                                                        if (DriverName2 == null || DriverName2.trim().equals("")) {
                                                            break;
                                                        }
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

                                                    // Bytes 6 and 7 give the card state, which updates
                                                    // the static field and CGlobalDatas. The handler
                                                    // hears it here and again through
                                                    // Analise_Cardstatement.
                                                    CardStatements c = IsDriverCardInserted(data[6], data[7]);
                                                    CGlobalDatas.tachographcardsstatement=cardStatements = c;

                                                    sendingmessagetohandler(CGlobalHandlerTypes.CardStatementInTachograph, cardStatements);

                                                    // With no driver card in, LGlobalData.DriverId and
                                                    // this thread's slot ids are cleared; LGlobalData's
                                                    // slot ids keep their values.
                                                    if (cardStatements.equals(CardStatements.noinserted) || cardStatements.equals(CardStatements.companycardinserted)) {
                                                        DriverIdInSlot1 = "";
                                                        LGlobalData.DriverId = "";
                                                        DriverIdInSlot0 = "";
                                                    }

                                                    Analise_Cardstatement(cardStatements);

                                                    myLoge("0x6E cardStatements = " + cardStatements.name());
                                                    myLog("tachograph time = "+ CAccessories.DatetoyyyyMMddHHmmss(SetCalendar(data)));

                                                    // Actual_dynamicevent and Actual_tachographtimevalue
                                                    // keep this frame's results for later odometer
                                                    // frames. The event is null when the registered
                                                    // driver is in neither slot, and the handler
                                                    // overload drops a null.
                                                    Actual_dynamicevent = GetStatementofDriver(data, cardStatements);
                                                    sendingmessagetohandler(CGlobalHandlerTypes.DynamicEvent, Actual_dynamicevent);

                                                    Actual_tachographtimevalue = SetCalendar(data);
                                                    break;


                                                // Reads the card state from the fourth- and
                                                // third-last bytes, builds the time event, and
                                                // checks the firmware version. For a main manager,
                                                // it also requests the odometer.
                                                case (byte) 0x1B: {
                                                    TachographTimeEventStr tachographtimeEvent;
                                                    try {
                                                        myLog("0x1B");
                                                        FinishDirectWrite = true;
                                                        myLog("FinishDirectWrite = true");
                                                        // For a 12-byte payload these are bytes 8 and 9.
                                                        CGlobalDatas.tachographcardsstatement=cardStatements = IsDriverCardInserted(data[data.length - 4], data[data.length - 3]);
                                                        myLog("0x1B cardStatements = " + cardStatements.name());
                                                        sendingmessagetohandler(CGlobalHandlerTypes.CardStatementInTachograph, cardStatements);
                                                        if (cardStatements.equals(CardStatements.noinserted) || cardStatements.equals(CardStatements.companycardinserted)) {
                                                            DriverIdInSlot1 = "";
                                                            LGlobalData.DriverId = "";
                                                            DriverIdInSlot0 = "";
                                                        }
                                                        // Null when the payload is under 10 bytes; the
                                                        // handler overload then drops it.
                                                        tachographtimeEvent = LManageFrontBluetooth.this.getTachographTimeEvent(data);
                                                        if(tachographtimeEvent!=null)
                                                        {
                                                            tachographtimeEvent.cardStatements=cardStatements;
                                                            // Cloned so that later changes to the event's
                                                            // calendar do not alter lastfrontdevicestart.
                                                            CGlobalDatas.lastfrontdevicestart=(Calendar)tachographtimeEvent.tachographtime.clone();
                                                        }
                                                        myLog("tachograph_time", tachographtimeEvent);

                                                        sendingmessagetohandler(CGlobalHandlerTypes.TachographTimeEvent, tachographtimeEvent);

                                                    }catch (Exception exception){
                                                        myLogError("0x1B exception = "+exception.getMessage());
                                                        break;
                                                    }
                                                    try{
                                                        // A firmware change is only considered when both
                                                        // version strings are known. They are compared
                                                        // part by part (compareVersions).
                                                        if(LGlobalData.BluetoothModuleSoftwareVersionNumber !=null&&LGlobalData.Downloaded_firmware_version!=null) {
                                                            // A negative result means the installed version is
                                                            // older than the downloaded one, which broadcasts
                                                            // StartChangeFirmware.
                                                            Boolean ChangeFirmware = compareVersions(LGlobalData.BluetoothModuleSoftwareVersionNumber, LGlobalData.Downloaded_firmware_version) < 0;
                                                            StartChangeFirmware(ChangeFirmware);
                                                        }
                                                    }catch (Exception exception){
                                                        myLogError("0x1B BluetoothModuleSoftwareVersionNumber.compareTo exception = "+exception.getMessage());
                                                    }
                                                    try{
                                                        // Only a main manager asks for the odometer. The
                                                        // request is written on its own thread so the read
                                                        // loop is not held.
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

                                                // A helper thread decrements norepeat51 in either
                                                // branch. With 0xFF at byte 3 of the raw frame, it
                                                // stops direct write and clears flash, sending
                                                // ForceRefreshFirmware once the counter is below
                                                // zero. Otherwise it sends Firmwarefault once below
                                                // zero, switches off bootloader mode with an awaited
                                                // answer, and restarts direct write.
                                                case (byte) 0x51:
                                                    myLog(" 0x51 = " + CAccessories.byteArrayToHex(readperformerimpuls));
                                                    if (IsInterupted) {
                                                        myLog("isInterrupted() || bluetoothmodule == null 3.");
                                                        return;
                                                    }
                                                    if (readperformerimpuls.length >= 4) {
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
                                                    // Bytes 0 and 1 are the two slots' status bytes.
                                                    CGlobalDatas.tachographcardsstatement=cardStatements = IsDriverCardInserted(data[0], data[1]);
                                                    sendingmessagetohandler(CGlobalHandlerTypes.CardStatementInTachograph, cardStatements);
                                                    myLog("0x6A cardStatements = " + cardStatements.name());
                                                    Analise_Cardstatement(cardStatements);

                                                    // The card status is reported before the firmware
                                                    // comparison, and direct write is started after the
                                                    // firmware check.
                                                    if (LGlobalData.BluetoothModuleSoftwareVersionNumber != null && LGlobalData.Downloaded_firmware_version != null) {
                                                        Boolean ChangeFirmware = compareVersions(LGlobalData.BluetoothModuleSoftwareVersionNumber, LGlobalData.Downloaded_firmware_version) < 0;
                                                        StartChangeFirmware(ChangeFirmware);
                                                    }
                                                    Start_Direct_Write_Intent();
                                                    break;

                                                case (byte) 0x7e:
                                                    myLog("Numberplate data =" + LAccessories.byteArrayToHex(data));

                                                    // Bytes after the first are the plate text.
                                                    byte[] numberplate_array = new byte[data.length - 1];
                                                    System.arraycopy(data, 1, numberplate_array, 0, data.length - 1);

                                                    // NameText keeps the trimmed text with dashes and
                                                    // spaces for the odometer message. NumberPlate drops
                                                    // them, so "AB-12 34" is stored as "AB1234".
                                                    CGlobalDatas.Lastfront_numberplate=NumberPlate = new String(numberplate_array).trim();
                                                    NameText = NumberPlate;

                                                    NumberPlate = NumberPlate.replace("-", "");
                                                    NumberPlate = NumberPlate.replace(" ", "");
                                                    if (!NumberPlate.trim().equals("")) {

                                                        // NumberPlateWasChanged is sent when no plate was
                                                        // known yet or when the cleaned plate differs.
                                                        if (LGlobalData.Numberplate == null) {


                                                            sendingmessagetohandler(CGlobalHandlerTypes.NumberPlateWasChanged);
                                                        } else if (!LGlobalData.Numberplate.equals(NumberPlate)) {
                                                            sendingmessagetohandler(CGlobalHandlerTypes.NumberPlateWasChanged);

                                                        }
                                                        LGlobalData.Numberplate = NumberPlate.trim();

                                                        sendingmessagetohandler(CGlobalHandlerTypes.NumberPlate, NumberPlate);
                                                    }
                                                    // The stored plate is sent even when this frame's
                                                    // plate was empty. After a non-empty frame the
                                                    // handler gets NumberPlate twice, and before any
                                                    // plate is known it gets a null object.
                                                    sendingmessagetohandler(CGlobalHandlerTypes.NumberPlate, LGlobalData.Numberplate);


                                                    myLog("1. NumberPlate = " + LGlobalData.Numberplate);
                                                    break;

                                                case (byte) 0x90:
                                                    // The whole payload, trimmed, in the default
                                                    // charset.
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
                                // An exception ends the current drain pass. The outer loop sleeps
                                // and polls again, so one bad frame does not stop the thread.
                                myLogError("ReadBluetoothData x. exception = " + exception.getMessage());
                            }
                        }
                    }
                    try {
                        // Polls every 100 ms. An interrupt during the sleep is swallowed, but
                        // interrupt() has already cleared BluetoothCanWork, so the next pass ends
                        // the thread.
                        sleep(100);
                    } catch (InterruptedException ignored) {
                    }
                }
            } catch (Exception exception) {

                // An exception outside the drain loop ends the thread and posts
                // Bluetoothmodule_Should_Restart to ownhandler.
                myLogAlways("Run = " + exception.getMessage());
                sendingmessagetoownhandler(CGlobalHandlerTypes.Bluetoothmodule_Should_Restart);
                if (!this.isInterrupted()) {
                    if(bluetoothmodule!=null){
                    }
                }

            }
        }

    }


    // ---------------------------------------------------------------------------------------------------------------------------
    private void SetChangeFirmwareWarning(String str) {
        // Broadcasts the text as the text extra. Like the other broadcast helpers, it needs the
        // static context set.
        myLog("SetChangeFirmwareWarning message = " + str);
        Intent intent = new Intent();
        intent.setAction("SetChangeFirmwareWarning");
        intent.putExtra("text", str);
        context.sendBroadcast(intent);
    }

    private void WarningMessage(String str) {
        // FrontEquipmentHasbeenconnected uses this to show the connected notice.
        myLog("WarningMessage".concat(" ").concat(str));
        Intent intent = new Intent();
        intent.setAction("ShowWarning");
        intent.putExtra("message", str);
        context.sendBroadcast(intent);
    }

    private void ShowCradReadingButton() {
        // Button notices go to the handler when one is set and are broadcast otherwise.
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
            // Without a handler, this broadcasts the HideCradReadingButton action.
            myLog("HideCradReadingButton");
            Intent intent = new Intent();
            intent.setAction("HideCradReadingButton");
            context.sendBroadcast(intent);
        }
    }


    private void ShowTachographReadingButton() {
        // Tachograph button notices are broadcast only when no handler is set.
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
        // The number plate goes out under the VehicleId extra key.
        intent.putExtra("VehicleId",  NumberPlate);
        context.sendBroadcast(intent);
    }

    public void sendingmessagetohandler(CGlobalHandlerTypes order) {

        // Each handler overload returns silently when handler is null. It sends a Message whose
        // what is the ordinal of the CGlobalHandlerTypes value, so the receiver must decode with
        // the same enum order.
        if(handler == null) {
            return;
        }
        myLog("sendingmessagetohandler" + " = " + order.name());

        // Message.obtain with a null target works here, because sendMessage sets the target.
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
        // The Calendar goes in obj, next to the two int arguments.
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

    public void sendingmessagetohandler(CGlobalHandlerTypes order, byte[] obj) {

        if(handler == null) {
            return;
        }
        myLog("sendingmessagetohandler" + " = " + order.name());

        Message msg = Message.obtain(null, order.ordinal());
        msg.what = order.ordinal();
        // A null array is still sent, as a message with a null obj.
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    // sending messages to own handler
    public void sendingmessagetoownhandler(CGlobalHandlerTypes order) {

        // ownhandler overloads return silently when ownhandler is null, as after OnDestroy; their
        // messages go to MyCallback.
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

        // This overload also drops a null byte array, unlike the handler overload above.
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
        // Logs before the null check, so the log also shows attempts made after shutdown.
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
        // Sends the card state in obj without logging.
        msg.obj = driver_type_;
        handler.sendMessage(msg);
    }

    public void sendingmessagetohandler(CGlobalHandlerTypes order, TachographTimeEventStr obj) {
        if(handler == null) {
            return;
        }
        // Null events are dropped.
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

        // The event is checked before the handler and logged through the MDynamicEventStr overload
        // of myLog.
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

    public void sendingmessagetohandler(CGlobalHandlerTypes order, BluetoothDevice mBlueToothDevice) {
        // A null device is dropped before anything is logged.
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

    private void createownHandler() {

        // An existing ownhandler is kept. new Handler(Callback) uses the current thread's Looper
        // and throws when the thread has none, so constructors must run on a Looper thread.
        if(ownhandler != null)
            return;

        MyCallback mCallback = new MyCallback();
        ownhandler = new Handler(mCallback);

    }

    /**
     * With enable true, it starts a scan now and posts, through the caller's handler, a task that
     * after scantime starts it again. If no connection is working by then, it asks ownhandler to
     * scan again. With false, it stops the scan. The same LeScanCallback object is passed each
     * time, which stopScan needs.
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
        // Writes to Log.e, unless CGlobalDatas.Endversion is set, and to CAccessories.myLog.
        if(!debug)
            return;

        myLoge(group, log_text);
        CAccessories.myLog(group, log_text);
    }


    private void myLog(String log_text)
    {
        // Goes through the two-argument myLog, which writes to CAccessories.myLog and, unless
        // Endversion is set, to Log.e.
        if(!debug)
            return;

        myLog(group, log_text);
    }

    private void myLog(String log_text, MDynamicEventStr param)
    {
        // Expands an MDynamicEventStr into one line; a null event logs the plain text.
        if(!debug)
            return;

        if(param == null) {
            myLog(log_text);
            return;
        }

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
        // Expands a time event into one line, adding card state and event type only when set.
        if(!debug)
            return;

        if(param == null) {
            myLog(log_text);
            return;
        }

        String log_text2 = log_text.concat(" driver_id = ").concat(String.valueOf(param.DriverId));

        log_text2 = log_text2.concat(" tachographtime =").concat(LAccessories.DatetoyyyyMMddHHmmss(param.tachographtime));

        if(param.cardStatements != null)
            log_text2 = log_text2.concat(" card_statement = ").concat(param.cardStatements.name());
        if(param.driverEventType != null)
            log_text2 = log_text2.concat(" driverEventType = ").concat(param.driverEventType.name());
        log_text2 = log_text2.concat(" duration = ").concat(String.valueOf(param.duration));
        myLog(log_text2);
    }


    private void myLoge(String taskname, String error)
    {
        // Writes only to Log.e, and only when debug is on and Endversion is off.
        if(!debug)
            return;


        if(CGlobalDatas.Endversion)
            return;

        Log.e(taskname, error);
    }

    private void myLog(String taskname, String error)
    {
        // With debug on, writes to CAccessories.myLog, and to Log.e only when Endversion is off.
        if(!debug)
            return;

        CAccessories.myLog(taskname, error);

        if(CGlobalDatas.Endversion)
            return;

        Log.e(taskname, error);
    }

    public void myLogError(String error)
    {
        // Ignores debug. It wraps the text in a quoted record with the group name for
        // CAccessories.myLog, and writes the plain text to Log.e unless Endversion is set.
        String taskname_ = "taskname=\";\"".concat(group).concat("\";\t\t;\"Error=\";\"").concat(error).concat("\"");
        CAccessories.myLog(group, taskname_);

        if(CGlobalDatas.Endversion)
            return;

        Log.e(group, error);
    }

    private void myLogAlways(String error)
    {
        // Like myLog, but ignoring debug.
        CAccessories.myLog(group, error);
        if(CGlobalDatas.Endversion)
            return;

        Log.e(group, error);
    }

    private void DedicatedCardIsSlot0() {}

    private void DrivingInStaff() {}

    private void GetSlotFromTachograph(String driverId, Boolean first, Boolean second, Boolean third) {}

    private void GetSlotsFromTachograph(String driverId, Boolean flag) {}

	// Dispatches handler messages for the front Bluetooth device, keyed by the ordinal of the handler type.
	class MyCallback implements Handler.Callback {
		/**
		 * Runs on the looper thread that created ownhandler. Several cases start worker threads
		 * for writes so the looper is not held, while the connect and InitialiseDirectWrite cases
		 * run in place.
		 */
		@Override
		public boolean handleMessage(Message msg) {
				CGlobalHandlerTypes handlerTypes;
				// msg.what must be a valid ordinal; a value outside CGlobalHandlerTypes.values
				// throws here, outside any catch.
				handlerTypes = CGlobalHandlerTypes.values[msg.what];
				myLog("handlerTypes = " + handlerTypes.name());
					// Cases use raw ordinals, so they follow the declaration order of
					// CGlobalHandlerTypes. Inserting or reordering constants there changes which
					// code runs for each message.
					switch (handlerTypes.ordinal()) {
						case 382:
							try {
								// Frees a held process lock by replacing it.
								if(tachographprocessesLock.isLocked()) {
									tachographprocessesLock = new ReentrantLock();
								}
							}catch(Exception ex){
								myLogAlways("tachographprocessesUnLock exception = "+ex.getMessage());
							}
							break;

					// These two ordinals both end the firmware thread, reporting its outcome
					// first.
					case 63:
						try {
							changingFirmwareThreadDestroy();
						} catch (Exception ex) {
						}
						break;

					case 64:
						try {
							changingFirmwareThreadDestroy();
						} catch (Exception ex) {
						}
						break;

					case 228:
						myLog("RestartDirectWrite");
                        // Restarts direct write on this looper thread, which is held during its
                        // pauses.
                        InitialiseDirectWrite();
						break;
					case 224:
						FinishDirectWrite = true;
						break;

					case 227:
							// Stops direct write when a module exists and marks it finished.
							if (bluetoothmodule == null) break;
							bluetoothmodule.Stop_Direct_Write();
							FinishDirectWrite = true;
						break;

					// The three reading-button ordinals start a reading for any slot, slot 0 or
					// slot 1.
					case 161:
							myLog("PushDrivercardReadingbutton");
							ReceiveAnySlotViaFront(true);
							break;
						case 162:
							myLog("PushDrivercardReadingbuttonSlot0");
							ReceiveSlot_0_1_ViaFront(true,0);
							break;

						case 163:
							myLog("PushDrivercardReadingbuttonSlot1");
							ReceiveSlot_0_1_ViaFront(true,1);
							break;

						case 140:
							sendingmessagetohandler(CGlobalHandlerTypes.GetTre01IsReady);
							break;

						// When LE is in use, the scan is stopped first; ConnectBluetooth then runs
						// on this thread, and an IOException asks for a new scan. A null obj
						// throws in the log call and ends in the catch.
						case 67:
							try {
								BluetoothDevice mBlueToothDevice;
								mBlueToothDevice = (BluetoothDevice) msg.obj;
								myLog("FindBluetoothDevice device = "+ mBlueToothDevice.toString());
								if (!CGlobalDatas.ble_not_supported) {
									scanLeDevice(false, 60000);
								}
								if (mBlueToothDevice != null) {
									try {
										ConnectBluetooth(mBlueToothDevice);
									} catch (IOException e) {
										sendingmessagetoownhandler(CGlobalHandlerTypes.StartBluetoothScanAgain);
									}
								}
							} catch (Exception ex) {
								myLog("FindBluetoothDevice exception = "+ex.getLocalizedMessage());
							}
							break;
					// Same connect without stopping the scan. An IOException is only printed,
					// while other exceptions from ConnectBluetooth ask for a new scan.
					case 193:
							try {
								BluetoothDevice mBlueToothDevice;
								mBlueToothDevice = (BluetoothDevice) msg.obj;
								myLog("FindBluetoothDevice device = "+ mBlueToothDevice.toString());
								if (mBlueToothDevice != null) {
									if (mBlueToothDevice != null) {
										try {
											try {
												ConnectBluetooth(mBlueToothDevice);
											} catch (IOException e) {
												e.printStackTrace();
											}
										} catch (Exception ex) {
											sendingmessagetoownhandler(CGlobalHandlerTypes.StartBluetoothScanAgain);
										}
									}
								}
							} catch (Exception ex) {
								myLog("FindBluetoothDevice exception = "+ex.getLocalizedMessage());
							}
							break;
						// Scan start and stop act only when LE scanning is in use.
						case 68:
							myLog("StartBluetoothScanAgain");
							if (!CGlobalDatas.ble_not_supported) {
								scanLeDevice(true, 60000);
							}
							break;
						case 69:
							myLog("StopBluetoothScan");
							if (!CGlobalDatas.ble_not_supported) {
								scanLeDevice(false, 60000);
							}
							break;
						case 264:
							// Creates the 5-second countdown only when none exists. It ticks every
							// second and sends StartDevice when done.
							if (countDownTimer != null) break;
							countDownTimer = new CountDownTimer(5000, 1000) {
								@Override
								public void onTick(long millisUntilFinished) {
									myLog("countDownTimer click");
								}

								@Override
								public void onFinish() {
									sendingmessagetohandler(CGlobalHandlerTypes.StartDevice);
								}
							}.start();
							break;
						case 261:
							myLog("Bluetoothmodule_Should_Restart");
							// Tells the handler, then reruns start-up with the stored context and
							// asset manager. The start-up thread does nothing while
							// BluetoothCanWork is still true.
							sendingmessagetohandler(CGlobalHandlerTypes.ManageBluetoothShoulRestart);
							_LManageFrontBluetooth(context, assetManager);
							break;

						case 109:
							// Posts the number plate request frame back to ownhandler as a byte
							// array order.
							sendingmessagetoownhandler(CGlobalHandlerTypes.orderToFrontDevice,ReadNumberplate);
							break;

						case 112:
							// Writes the byte array in obj on a worker thread; a missing module
							// drops it. An obj that is not a byte[] throws a ClassCastException,
							// which the empty catch swallows.
							try{
                                byte[] order;
                                order = (byte[]) msg.obj;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bluetoothmodule == null) return;
                                        myLog("GetNumberPlate");
                                        bluetoothmodule.WriteWithoutAnswerCheck_K_Line(order);
                                    }
                                }).start();
                            }catch(Exception ex){
							}
							break;
						case 372:
							// Reports the finished memory download. On a worker thread it then
							// asks for the tachograph time with an awaited answer, which is
							// discarded.
							sendingmessagetohandler(CGlobalHandlerTypes.MemoryIsDownloaded);
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (bluetoothmodule == null) return;
										try {
											bluetoothmodule.WriteWithAnswer(TachographTime);
										} catch (Exception ex) {
										}
								}
							}).start();
							break;
						case 373:
						{
							// Forwards arg1, the file type, to the handler.
							int filetype = msg.arg1;
							sendingmessagetohandler(CGlobalHandlerTypes.MemoryDownloading,filetype);
							break;
						}

						case 225:
								// Casts obj to a configuration, then requests indicator info on a
								// worker thread.
								try {
										DownloaderConfigurationStr configuration = (DownloaderConfigurationStr) msg.obj;
										new Thread(new Runnable() {
											@Override
											public void run() {
												if (bluetoothmodule == null) return;
												bluetoothmodule.WriteWithoutAnswer(GetIndicatorInfo);
												myLog("GetIndicatorInfo = " + CAccessories.byteArrayToHex(GetIndicatorInfo));
											}
										}).start();
									} catch (Exception ex) {
										myLog("Exception exception = "+ex.getLocalizedMessage());
								}
									break;

							case 226:
								// Requests the memory state on a worker thread.
								try {

										new Thread(new Runnable() {
											@Override
											public void run() {
												if (bluetoothmodule == null) return;
												bluetoothmodule.WriteWithoutAnswer(GetMemoryStatement);
												myLog("GetMemoryStatement = "+CAccessories.byteArrayToHex(GetMemoryStatement));
											}
										}).start();
									} catch (Exception ex) {
										myLog("Exception exception = "+ex.getLocalizedMessage());
								}
								break;

							case 375:
                                // On a worker thread, copies the upload flag into
                                // CGlobalDatas.UploadDddd and constructs
                                // DonwloadTachographIndirectly with the module and the
                                // configuration.
                                try {
                                    final DownloaderConfigurationStr command;
                                    command = (DownloaderConfigurationStr) msg.obj;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (bluetoothmodule == null) return;
                                                CGlobalDatas.UploadDddd = command.UploadDdd;
                                                myLog("SendIndirectCommand");

                                                new DonwloadTachographIndirectly(bluetoothmodule, command);
                                        }
                                    }).start();
                                }catch(Exception ex) {
                                    myLog("Exception exception = "+ex.getLocalizedMessage());
                                }
									break;
							default:
								break;

					}

			// Returning true marks the message as handled, so Handler.handleMessage is not called.
			return true;
		}

	}
}
