package BravoNo.LBluetoothCommunication;

import CalleTec.LGlobalData;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import java.util.Arrays;

/**
 * Watches the front card reader over Bluetooth LE and adapter broadcasts. Every constructor resets
 * the shared cardStatements to waitforfrontdevice.
 */
public class LManageFrontBluetooth {
    /**
     * Static, so all instances share this state, and each new instance overwrites it.
     */
    public static CardStatements cardStatements;
    private final byte[] baseencrypts = new byte[]{(byte) 91, (byte) -86, (byte) 107, (byte) 93};
    private byte[] encrytsarray = null;
    Handler handler = null;
    BluetoothAdapter mBlueToothAdapter = null;
    private Boolean Destroyed = false;
    Boolean Isminmanager = false;
    Boolean IsDownloader = false;
    TimerThread timerThread = null;
    PushButtonTimerSlot0 pushButtonTimerSlot0 = null;
    PushButtonTimerSlot1 pushButtonTimerSlot1 = null;
    CountDownTimer countDownTimer = null;
    Boolean oldversionfirmwareversion = true;
    /**
     * 50000 ms is 50 seconds.
     */
    private final long startTime = 50000;
    private final long interval = 50000;
    private final byte[] Set_Country_Code_1 = new byte[]{(byte) 91, (byte) 16, (byte) 0, (byte) 93};
    private final byte[] Set_Country_Code_2 = new byte[]{(byte) 91, (byte) 17, (byte) 1, (byte) 24, (byte) 93};
    public CardStatements laststatement = CardStatements.NULL;
    private final BroadcastReceiver BluetoothStatementWasChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null action throws here. The catch below logs it and the intent is dropped.
                String action = (intent.getAction()).trim();
                myLoge("BluetoothStatementWasChanged action = " + action);
                myLoge("getScanMode = " + mBlueToothAdapter.getScanMode());
                switch (action) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                            case BluetoothAdapter.STATE_ON: {
                            	if (mBlueToothAdapter!=null && mBlueToothAdapter.isEnabled()) {
                            	    myLog("1. mBlueToothAdapter.isEnabled()");
                            	}
                                myLog("Bluetooth on");
                                // Turning the adapter on causes a full teardown and restart
                                // instead of reusing the earlier connection state.
                                DestroyBluetoothModuleAndRestart();
                                break;
                            }
                            case BluetoothAdapter.STATE_TURNING_OFF: {
                                myLog("Turning Bluetooth off...");
                                break;
                            }
                            case BluetoothAdapter.STATE_OFF: {
                                myLog("Bluetooth off");
                                // The outer handler is told only at STATE_OFF, not while the
                                // adapter is still turning off.
                                sendingmessagetohandler(CGlobalHandlerTypes.BlueToothAdapterisnotEnabled);
                                break;
                            }
                            case BluetoothAdapter.STATE_TURNING_ON: {
                            	if (mBlueToothAdapter!=null && mBlueToothAdapter.isEnabled()) {
                            		myLog("2. mBlueToothAdapter.isEnabled()");
                            	}
                                myLog("Turning Bluetooth on...");
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        break;
                    case BluetoothDevice.ACTION_ACL_CONNECTED:
                        break;
                    case BluetoothDevice.ACTION_FOUND:
                        break;
                    case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
                        BluetoothDevice device1 = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                        if (device1 != null) {

                            // Only the configured card-reader address causes a restart.
                            // Disconnects from any other device are ignored.
                            if (device1.getAddress().equals(LGlobalData.usablecradreadermacaddress)) {
                                DestroyBluetoothModuleAndRestart();
                            }

                        }
                        break;
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                        // This reuses device1, which is declared in the previous case; switch
                        // cases share one scope.
                        device1 = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                        if (device1 != null) {

                            if (device1.getAddress().equals(LGlobalData.usablecradreadermacaddress)) {
                                DestroyBluetoothModuleAndRestart();
                            }

                        }


                        break;
                    default:
                        break;
                }
            }
            catch (Exception e){
                myLogError("Remotedevicediscovered Exception = " + e.getLocalizedMessage());
            }
        }
    };
    private final BroadcastReceiver TachographBluetoothSystemHasBeenCollapsed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                myLog("action = " + action);
            }
            catch (Exception e){
                myLogError("TachographBluetoothSystemHasBeenCollapsed Exception = " + e.getLocalizedMessage());
            }
        }
    };

    private final long onesec = 1000;
    private final long oneminute = (onesec * 60);
    private final long onehour = (oneminute * 60);
    /**
     * 1000 * 60 * 60 * 24 gives 86,400,000 ms.
     */
    private final long oneday = (onehour * 24);
    Boolean FrontEquipmentHasbeenconnectedMessaged_was_sent = false;
    Boolean OneCardInserted_was_sent = false;


    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // The match is done on a new thread for each scan result, so one LE scan can start
            // many short-lived threads.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (device != null) {
                        myLog("onLeScan call back run device.getName() = " + device.getName());

                        // Only the stored address is trimmed. device.toString() gives the MAC
                        // address, so the stored value must use the same format and case.
                        if (LGlobalData.usablecradreadermacaddress.trim().equals(device.toString())) {
                            myLog("x2 run device = " + device.getName() + " Mac address = "
                                    + device.toString() + " usablecradreadermacaddress = "
                                    + LGlobalData.usablecradreadermacaddress);

                            // This fires for every advertisement the reader sends, so the handler
                            // can get FindBluetoothDevice more than once.
                            sendingmessagetoownhandler(CGlobalHandlerTypes.FindBluetoothDevice, device);
                        }
                    }
                }
            }).start();
        }
    };
    /**
     * This ScanCallback does the same address match as leScanCallback, but runs it directly on the
     * callback thread.
     */
    private final ScanCallback LeScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result != null) {
                BluetoothDevice device = result.getDevice();
                if (device != null) {

                    if (LGlobalData.usablecradreadermacaddress.trim().equals(device.toString())) {
                        myLog("x1 run device = " + device.getName() + " Mac address = "
                                + device.toString() + " usablecradreadermacaddress = "
                                + LGlobalData.usablecradreadermacaddress);

                        sendingmessagetoownhandler(CGlobalHandlerTypes.FindBluetoothDevice, device);
                    }

                }
            }
        }
    };



    String group = "ManageFrontBluetooth";


    /**
     * This constructor leaves the global reader address and IsDownloader as they are.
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

    public LManageFrontBluetooth(Context _con, AssetManager _asset,
                                 String _usablecradreadermacaddress,
                                 Handler _handler, Boolean _oldversionfirmwareversion) {
        oldversionfirmwareversion = _oldversionfirmwareversion;
        myLog("ManageFrontBluetooth start");
        cardStatements = CardStatements.waitforfrontdevice;
        handler = _handler;
        IsDownloader = true;
        // The buffer exists only in the downloader constructor, so it stays null in the others.
        encrytsarray = new byte[1000];
        // This fills all 1000 bytes with the element at index 2 of baseencrypts (length 4 minus
        // 2).
        Arrays.fill(encrytsarray, baseencrypts[baseencrypts.length - 2]);
        Isminmanager = false;
        // This writes a static global, so it changes the address matched by every instance.
        LGlobalData.usablecradreadermacaddress = _usablecradreadermacaddress;
        createownHandler();
        _LManageFrontBluetooth(_con, _asset);

    }

    /**
     * oldversionfirmwareversion is not set here and keeps its default of true.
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

}
