/*
 * Sets up Bluetooth for a card reader whose MAC address is supplied, and runs a time-limited
 * Bluetooth Low Energy scan. The constructor fetches the system BluetoothManager and its adapter.
 * It returns early, with no scan, when there is no adapter or Bluetooth is off. Otherwise it calls
 * scanLeDevice(true). That method starts the scan and posts a stop on the caller's handler after
 * SCAN_PERIOD. Each device the scan reports is logged on a fresh thread through the scan callback.
 * All logging goes through debug-gated helpers that write both to logcat and to LAccessories.
 */
package CydaLix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ACS_ManageBluetoothCardReader {

    public CGlobalHandlerTypes Error = CGlobalHandlerTypes.RESULT_CANCEL;
    /**
     * This is the well-known Serial Port Profile UUID used for RFCOMM serial sockets.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    InputStream inputStream;
    OutputStream outputStream;
    String usablecradreadermacaddress = null;
    Context context = null;
    AssetManager assetManager = null;
    /**
     * Read once when the class loads, so later changes to the global debug flag do not affect this
     * class.
     */
    static Boolean debug = CGlobalDatas.Debug_version.booleanValue();
    BluetoothAdapter bluetoothAdapter = null;
    BluetoothDevice bluetoothDevice = null;
    BluetoothSocket bluetoothSocket;
    ACS_CardReaderBluetoothConnect cardReaderBluetoothConnect = null;
    Boolean Discovery = true;
    Handler handler = null;
    private Handler mHandler = null;
    static String group = "ACS_ManageBluetoothCardReader";
    Handler ownhandler;

    // Stops scanning after 10 seconds.
    static final long SCAN_PERIOD = 10000;
    boolean mScanning;

    // Device scan callback.
    private final BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi,
                                     final byte[] scanRecord) {
                    myLog("onLeScan call back");
                    // Each scan result starts its own thread, so a busy scan can create many short
                    // threads that only log the device name, address, rssi and record length.
                    new Thread(new Runnable() {
                        public void run() {
                            if (device != null) {
                                myLog("run device = " + device.getName() + " Mac address = " + device.toString() + " rssi = " + rssi);
                                if (scanRecord != null)
                                    myLog("scanRecord = " + scanRecord.length);
                            }
                        }
                    }).start();

                }
            };

    public ACS_ManageBluetoothCardReader(String usablecradreadermacaddress, Context context, AssetManager assetManager, Handler handler) {
        this.usablecradreadermacaddress = usablecradreadermacaddress;
        this.context = context;
        this.handler = handler;
        mHandler = new Handler();
        myLog("usablecradreadermacaddress = " + usablecradreadermacaddress);
        final BluetoothManager bluetoothManager;
        try {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            // Returning here leaves bluetoothAdapter set but no scan running.
            if (bluetoothAdapter == null) {
                return;
            }

            if (!bluetoothAdapter.isEnabled()) {
                return;
            }

            scanLeDevice(true);

        } catch (Exception e) {
            LAccessories.myLogError(group, "mBlueToothAdapter exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * With enable true, it first schedules the stop on the handler given to the constructor, then
     * starts the scan. The scan ends after SCAN_PERIOD even if nothing else stops it. With false
     * it stops at once. mScanning mirrors which state was requested last.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            myLog("start scanLeDevice");
            // Stops scanning after a pre-defined scan period.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    myLog("run scanLeDevice");
                    mScanning = false;
                    myLog("stop scanLeDevice");
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            }, SCAN_PERIOD);
            myLog("start 2 scanLeDevice");
            mScanning = true;
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            mScanning = false;
            myLog("stop 2 scanLeDevice");
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    public void onDestroy() {
    }

    private void myLoge(String text, String group) {
        if (!debug) return;
        Log.e(text, group);
    }

    /**
     * Passes the class group name as the first argument, which the two-argument form uses as the
     * logcat tag.
     */
    private void myLoge(String text) {
        if (!debug) return;
        myLoge(group, text);
    }

    /**
     * Each message goes both to LAccessories.myLog and to logcat, but only when debug is true.
     */
    private void myLog(String text, String group) {
        if (!debug) return;
        LAccessories.myLog(text, group);
        myLoge(text, group);
    }

    /**
     * The group name is passed first, so the two-argument form receives it as its first parameter
     * and logs under the class group.
     */
    private void myLog(String text) {
        if (!debug) return;
        myLog(group, text);
    }
}
