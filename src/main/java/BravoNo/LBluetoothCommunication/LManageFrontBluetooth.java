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
     */
    public static Boolean BluetoothIsWorking = false;   // Bluetooth is working value
    public static byte VehicleManufacturerECUSoftwareNumberVersion = 0;
    public static Boolean TachographIsTooOld = false;                // A tachograph firmware version is old
    public static Boolean FinishDirectWrite = false;
    public static Boolean IsStoneridegTachograph = false;      // Vehicle Manufacturer =  Stoneridge
    private static final byte[] StoneridgeTachograph = {0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20}; //10 space
    static CountDownTimer waitTimer;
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
    public static final byte[] Odometer = {0x5B, (byte) 0x12, 0x00, 0x5D};
    public static final byte[] ClearOldEvents = {0x5B, (byte) 0xED, 0x00, 0x5D};
    public static final byte[] FrontDeviceStatement = {0x5B, (byte) 0xAA, 0x00, 0x5D};
    /**
     * Every frame is 0x5B, a command byte, a payload length, the payload, then 0x5D. Here the
     * length byte 0x0C equals the 12 payload bytes before 0x5D. The empty-payload frames carry
     * 0x00.
     */
    public static final byte[] ChangeDeviceName = {0x5B, (byte) 0xBA, 0x0C, 0x33, 0x34, 0x38, 0x31, 0x46, 0x34, 0x30, 0x41, 0x31, 0x31, 0x44, 0x43, 0x5D};
    private static final byte[] GetIndicatorInfo = {0x5B, (byte) 0x85, 0x00, 0x5D};
    private static final byte[] GetMemoryStatement = {0x5B, (byte) 0xE2, 0x00, 0x5D};
    public static final byte[] SwitchOffBootloadermode = {0x5B, (byte) 0x5F, 0x00, 0x5D};
    /**
     * These are the same bytes as SlotsStatements but a separate array, so editing one leaves the
     * other unchanged.
     */
    private static final byte[] TachographStatus = {0x5B, (byte) 0x6A, 0x00, 0x5D};
    private final byte[] baseencrypts = {91, (byte) 170, 107, 93}; // enkrypt hoz viszonyuito konstans 5B AA 6B 5D
    private final byte[] probably_the_company_card_is_missing = {(byte) 128, (byte) 127, (byte) 54, (byte) 80}; // it's probably the company card is missing
    static int NoMessage = 0;               // Do not send anything message
    static int norepeat51 = 5;
    static boolean wassendmessagefirmwarehasfault = false;
    public static CardStatements cardStatements = CardStatements.noinserted;      // Actual action, card has inserted, or card withdrawed
    static Context context = null;
    static AssetManager assetManager = null;
    static Boolean ReceiversRegistered = false;
    public static Boolean LockDestroyBluetoothModuleAndRestart = false;
    static BluetoothDevice mBlueToothDevice = null;
    static ReadBluetoothData readBluetoothData = null;
    public static Boolean K_line_working_statement = false;
    private static LManageKLine manageKLine = null;
    public static boolean BluetoothCanWork = false;
    static Boolean ConnectBluetoothIsWorking = false;
    public static LBluetoothmodule bluetoothmodule = null;
    static int NoReadBluetoothDataBlock = 0;
    public static Boolean debug = true;
    BluetoothSocket mBlueToothSocket;
    InputStream mInput;
    OutputStream mOutput;
    private byte[] encrytsarray = null;    // enkriptalo tomb
    Handler handler = null;           // Ha ertek kerul bele akkor ez ertesiti a felhasznalo nyitott fejeceget amiben ez az objektum hozzak letre
    Handler ownhandler = null;           // Ez dolgozza fel a bejovo adatokat
    // BluetoothAdapter a BlueToothUkat kezeli, amennyibn ez null akkor nem hasznalhato
    BluetoothAdapter mBlueToothAdapter = null;
    BluetoothLeScanner bluetoothLeScanner = null;
    // az arrayForBlueToothDevice tartalmazza a kikeresett BlueTooth eszkozoket
    ArrayList<LBluetoothDevicesStr> arrayForBlueToothDevice = null;
    Lock destroylock = new ReentrantLock();      //Zarolja a Bluetooth resource, hogy ne lehessen semmit hasznalni
    ReentrantLock tachographprocessesLock = new ReentrantLock();
    ChangingFirmwareThread changingFirmwareThread = null;
    private Calendar LastReadDay = null;
    private Boolean Destroyed = false;
    Boolean Isminmanager = false;
    Boolean IsDownloader = false;
    TimerThread timerThread = null;
    PushButtonTimerSlot0 pushButtonTimerSlot0 = null;
    PushButtonTimerSlot1 pushButtonTimerSlot1 = null;
    CountDownTimer countDownTimer = null;
    Boolean oldversionfirmwareversion = true;               // Ha true akkor jo, ha false akur nem jo.
    /**
     * Both values are 50000 ms, which is 50 seconds.
     */
    private final long startTime = 50000;
    private final long interval = 50000;
    private final byte Set_Country_Code_1[] = new byte[]{0x5B, 0x10, 0x00, 0x5D};
    /**
     * Length byte 0x01 means exactly one payload byte (0x18) sits before the closing 0x5D.
     */
    private final byte Set_Country_Code_2[] = new byte[]{0x5B, 0x11, 0x01, 0x18, 0x5D};
    public CardStatements laststatement = CardStatements.NULL;               // Utolso allapot
    /**
     * Receives adapter state and ACL broadcasts. Every failure inside is caught and logged, so a
     * bad intent never reaches the caller.
     */
    private final BroadcastReceiver BluetoothStatementWasChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action;
            try {
                // A null action throws here and is handled by the catch below. The action is also
                // trimmed before matching.
                action = intent.getAction().trim();
                myLoge("BluetoothStatementWasChanged action = " + action);
                // Needs mBlueToothAdapter to be non-null. Otherwise the whole broadcast ends in
                // the catch block.
                myLoge("getScanMode = " + mBlueToothAdapter.getScanMode());
                int whatwasthat;
                // Maps the action to a code. Only codes 1, 2 and 4 are acted on. Connect (0),
                // found (3) and unknown actions (-1) are only logged.
                switch (action) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        whatwasthat = 4;
                        break;
                    case BluetoothDevice.ACTION_ACL_CONNECTED:
                        whatwasthat = 0;
                        break;
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                        whatwasthat = 1;
                        break;
                    case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
                        whatwasthat = 2;
                        break;
                    case BluetoothDevice.ACTION_FOUND:
                        whatwasthat = 3;
                        break;
                    default:
                        whatwasthat = -1;
                        break;
                }
                switch (whatwasthat) {
                    case 1:
                    case 2:
                        // Disconnect of the card reader restarts the Bluetooth module
                        BluetoothDevice device;
                        device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null) {
                            // Only the configured card reader triggers a restart, and other
                            // devices are ignored. The address is compared untrimmed, unlike in
                            // the scan callbacks.
                            if (device.getAddress().equals(LGlobalData.usablecradreadermacaddress)) {
                                DestroyBluetoothModuleAndRestart();
                            }
                        }
                        break;
                    case 4:
                        // A missing state extra yields BluetoothAdapter.ERROR, which matches no
                        // case and does nothing.
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        switch (state) {
                            case BluetoothAdapter.STATE_OFF:
                                myLog("Bluetooth off");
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
                                // Adapter on always forces a full module restart, even if one is
                                // already connected.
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
     * This receiver only logs the action and changes no state.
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
     */
    private final long oneday = onehour * 24; //1 nap
    Boolean FrontEquipmentHasbeenconnectedMessaged_was_sent = false; // Bluetooth connection has been accomplished, and sent out an alert
    Boolean OneCardInserted_was_sent = false; // One card inserted message has been sent
    /**
     * Callback for the older adapter scan API. Each result is handed to a new thread so the scan
     * callback returns at once.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            new Thread(new Runnable() {
                public void run() {
                    if (device != null) {
                        myLog("onLeScan call back run device.getName() = " + device.getName());
                        // BluetoothDevice.toString() returns the MAC address. Only the stored
                        // address is trimmed, so it must match in letter case too.
                        if (LGlobalData.usablecradreadermacaddress.trim().equals(device.toString())) {
                            myLog("x2 run device = " + device.getName()+" Mac address = "+device.toString()+" usablecradreadermacaddress = "+LGlobalData.usablecradreadermacaddress);
                                // Every matching result posts a FindBluetoothDevice message, and
                                // nothing here filters repeats.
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
     */
    private final ScanCallback LeScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            if (result != null) {
                BluetoothDevice device = result.getDevice();
                if (device != null) {
                    if (LGlobalData.usablecradreadermacaddress.trim().equals(device.toString())) {
                        myLog("x1 run device = " + device.getName()+" Mac address = "+device.toString()+" usablecradreadermacaddress = "+LGlobalData.usablecradreadermacaddress);
                            sendingmessagetoownhandler(CGlobalHandlerTypes.FindBluetoothDevice, device);
                    }
                }
            }
        }
    };

    String group = "ManageFrontBluetooth";

    public LManageFrontBluetooth(Context context, AssetManager mContext) {
        _LManageFrontBluetooth(context, mContext);
    }

    /**
     * Holds PushButtonTimerIsWorking true while the 5-second sleep runs. interrupt() clears the
     * flag before waking the thread.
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

    /**
     * The flag is true for 5 seconds and false afterwards, whether the sleep ends normally or by
     * interrupt.
     */
    class PushButtonTimerSlot1 extends Thread {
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
                // interrupt() already set the flag to false, so the thread just ends.
                return;
            }
            // Reached only after the full 5-second sleep without interruption.
            PushButtonTimerIsWorking = false;
        }
    }
}
