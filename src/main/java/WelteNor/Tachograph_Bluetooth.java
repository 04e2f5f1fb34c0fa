/*
 * Finds a Bluetooth LE device with a given MAC address, bonds with it when it has no bond yet,
 * opens a GATT connection and then turns on indications and writes credits on two services. The
 * constructor builds a main-looper handler and posts DiscoverBluetoothDevice to it. The handler
 * then builds a BluetoothManager on a worker thread and, back on the main thread, calls
 * startDiscovery. That either scans for up to 60 s or connects straight away, and GATT setup steps
 * then run one at a time through a queue inside the callback. Status is reported to the caller's
 * handler as enum ordinals. closeResources always schedules a new DiscoverBluetoothDevice 100 s
 * later, so discovery repeats until onDestroy clears the internal handler.
 */
package WelteNor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.List;
import java.util.UUID;

public class Tachograph_Bluetooth {
    /**
     * Read once, when the object is built; every log helper below checks it, so with it false
     * nothing is logged.
     */
    Boolean debug= CGlobalDatas.Debug_version;
    String group="Tachograph_Bluetooth";
    String group_BluetoothManager="BluetoothManager";

    private BluetoothManager manager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice bluetoothDevice;

    private static final UUID MY_UUID = UUID.fromString("eef90782-55dd-4388-b80b-695aba7a69b5");

    private final Context context;
    private final String macaddress;
    private final AssetManager assetManager;
    private final Handler handler;

    /**
     * Internal main-looper handler. It is built by createhandler and set to null by onDestroy, and
     * that null is what stops later messages and the delayed rediscovery.
     */
    private Handler Tachograph_Bluetooth_handler;

    /**
     * The handler must exist before the first message is sent. If there is no default adapter,
     * nothing is sent and the caller's handler gets no report from here.
     */
    public Tachograph_Bluetooth(String macaddress, Context context, AssetManager assetManager, Handler handler) {
        myLog("Tachograph_Bluetooth start");

        this.macaddress = macaddress;
        this.context = context;
        this.assetManager = assetManager;
        this.handler = handler;

        createhandler();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            sendmessageto_Tachograph_Bluetooth_handler(CGlobalHandlerTypes.DiscoverBluetoothDevice);
        }
    }

    /**
     * Builds the handler only once, so calling it again returns the same instance.
     */
    private Handler createhandler() {
        if (Tachograph_Bluetooth_handler == null)
        {
            myLog("createhandler");

            Tachograph_Bluetooth_handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    // message.what holds the ordinal set by the send helpers below and is used as
                    // an index back into the enum values.
                    CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[message.what];
                    myLog("handlerTypes = " + handlerTypes.name());

                    switch (handlerTypes) {
                        case DiscoverBluetoothDevice:
                        {
                            try {
                                myLog("DiscoverBluetoothDevice BluetoothManager");
                                // Closing the old manager also starts its delayed rediscovery
                                // thread, so each discovery cycle leaves one pending resend.
                                if (manager != null)
                                {
                                    manager.closeResources();
                                    manager = null;
                                }

                                // Captures the current handler so the result can later be checked
                                // against the field, which onDestroy may have set to null by then.
                                final Handler ownerHandler = Tachograph_Bluetooth_handler;
                                new Thread(() -> {
                                    myLog("DiscoverBluetoothDevice start BluetoothManager");

                                    // Built off the main thread; its constructor calls
                                    // initBluetooth, which may itself post noBlueToothAdapter or
                                    // ble_is_not_supported to the internal handler.
                                    final BluetoothManager created = new BluetoothManager(macaddress, ownerHandler);
                                    ownerHandler.post(() -> {
                                        // If onDestroy ran while the worker was busy, the field no
                                        // longer matches, and the new manager is dropped without
                                        // starting discovery.
                                        if (Tachograph_Bluetooth_handler != ownerHandler) {
                                            return;
                                        }
                                        manager = created;
                                        manager.startDiscovery();
                                    });
                                }).start();
                            } catch (Exception ex) {
                                myLog("macaddress:" + macaddress + " DiscoverBluetoothDevice exception:" + ex.getMessage());
                            }
                            }
                            break;
                        // Only these two types are passed on to the caller's handler; manager and
                        // bonding work stay internal.
                        case noBlueToothAdapter:
                            sendmessagetohandler(CGlobalHandlerTypes.noBlueToothAdapter);
                            break;
                        case BluetoothIsNotWorking:
                            sendmessagetohandler(CGlobalHandlerTypes.BluetoothIsNotWorking);
                            break;
                        // Any other type, including ble_is_not_supported posted by initBluetooth,
                        // is ignored here.
                        default:
                            break;
                    }
                }
            };
        }
        return Tachograph_Bluetooth_handler;
    }

    /**
     * Returns without sending once onDestroy has set the handler to null, which is what silences
     * late worker threads.
     */
    private void sendmessageto_Tachograph_Bluetooth_handler(CGlobalHandlerTypes messagetype){
        if (Tachograph_Bluetooth_handler == null){
            return;
        }
        Message msg = Tachograph_Bluetooth_handler.obtainMessage();
        msg.what = messagetype.ordinal();
        Tachograph_Bluetooth_handler.sendMessage(msg);
    }

    /**
     * The caller's handler gets only the ordinal in what; no arguments or object are attached.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes messagetype){
        if (handler == null){
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = messagetype.ordinal();
        handler.sendMessage(msg);
    }

    /**
     * The manager field is not cleared here; the rediscovery thread started by closeResources
     * finds the handler null and sends nothing.
     */
    public void onDestroy() {
        myLog("Tachograph_Bluetooth onDestroy");

        if (manager != null)
        {
            manager.closeResources();
        }

        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering())
        {
            bluetoothAdapter.cancelDiscovery();
        }

        if (Tachograph_Bluetooth_handler != null)
        {
            // Drops queued messages and posted runnables, including the scan-stop runnable
            // scanLeDevice posted with a delay on this same handler.
            Tachograph_Bluetooth_handler.removeCallbacksAndMessages(null);
        }
        Tachograph_Bluetooth_handler = null;
    }

    private void myLoge(String s, String s1) {
        if (debug) {
            Log.e(s, s1);
        }
    }

    private void myLoge(String s) {
        if (debug) {
            myLoge(group, s);
        }
    }

    /**
     * Each entry goes both to LAccessories.myLog and to the error log.
     */
    private void myLog(String s, String s1) {
        if (debug) {
            LAccessories.myLog(s, s1);
            myLoge(s, s1);
        }
    }

    private void myLog(String s) {
        if (debug) {
            myLog(group, s);
        }
    }

    private void myLog_b(String s) {
        if (debug) {
            myLog(group_BluetoothManager, s);
        }
    }

    /**
     * Inner class, so it uses the outer context and the outer send helper; it holds the adapter,
     * the LE scanner, the GATT connection and the bond receiver for a single target address.
     */
    public class BluetoothManager {
        private BluetoothAdapter mBlueToothAdapter;
        private BluetoothDevice mBlueToothDevice;
        private BluetoothSocket mBlueToothSocket;
        private final String usablecradreadermacaddress;
        /**
         * The outer internal handler, passed in by the discovery step; the 60 s scan-stop is
         * posted to it.
         */
        private Handler mainThreadHandler;
        private BluetoothLeScanner bluetoothLeScanner;
        /**
         * Starts false, so initBluetooth always asks for a scanner. It turns true only when no
         * scanner is returned, and startDiscovery then skips scanning.
         */
        private boolean ble_not_supported = false;
        /**
         * Replaced on every scanLeDevice call; closeResources and the delayed stop use whatever
         * callback is stored at that moment.
         */
        private ScanCallback leScanCallback;

        // Bluetooth kapcsolat objektum
        BluetoothGatt bluetoothGatt;

        // BluetoothGattCallback a kommunikáció kezelésére
        private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            // GATT setup steps wait here so only one descriptor or characteristic write is in
            // flight at a time. Each completion callback takes the next step.
            private final ArrayDeque<Runnable> pendingGattOps = new ArrayDeque<>();

            // Runs at most one step; an empty queue does nothing, which ends the chain.
            private void runNextGattOp() {
                Runnable op = pendingGattOps.poll();
                if (op != null) {
                    op.run();
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                myLog("onDescriptorWrite status:" + status);
                // The descriptor write from enableIndications has finished, whatever its status,
                // so the next queued step starts.
                runNextGattOp();
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Kapcsolódás sikeres, indítsuk el a szolgáltatásfelfedező folyamatot
                    myLog(" gatt.requestMtu(512)");

                    // The MTU result comes back in onMtuChanged, which only logs it; service
                    // discovery is asked for at once after this call.
                    gatt.requestMtu(512);
                    myLog("Kapcsolódás sikeres, kezdeményezzük a szolgáltatások felderítését");
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    myLog("Disconnected from GATT server.");
                    // Releases this GATT client on disconnect; the bluetoothGatt field keeps its
                    // reference until closeResources clears it.
                    gatt.close();
                }
            }

            // Logs only. Data sizes elsewhere do not depend on the MTU that was granted.
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                myLog("onMtuChanged mtu:"+mtu);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    myLog("onMtuChanged GATT_SUCCESS");
                    // Az MTU sikeresen módosítva lett
                }
            }

            // Queues the setup steps for both services and then starts the first one. With both
            // services and all four characteristics present, seven steps run in this order:
            // download fifo indications, download credit indications, 255 download credits,
            // diagnostic fifo indications, diagnostic credit indications, 255 diagnostic credits,
            // then openRHMIsession.
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                myLog("onServicesDiscovered");
                if (status == BluetoothGatt.GATT_SUCCESS)
                {
                    myLog("status == BluetoothGatt.GATT_SUCCESS");
                    final BluetoothGattService  downloadService = gatt.getService(UUID.fromString("eef90782-55dd-4388-b80b-695aba7a69b5"));
                    if (downloadService != null) {
                        myLog("downloadService != null");
                        final BluetoothGattCharacteristic download_fifoCharacteristic = downloadService.getCharacteristic(UUID.fromString("29d3a479-1592-47df-80a4-afa742d369bb"));
                        if (download_fifoCharacteristic != null) {

                            if ((download_fifoCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                                myLog("A jellemző támogatja az olvasást");
                            } else {
                                myLog("A jellemző nem támogatja az olvasást");
                            }
                            myLog("download_fifoCharacteristic != null");
                            final BluetoothGattCharacteristic download_creditCharacteristic = downloadService.getCharacteristic(UUID.fromString("db9c4128-bff3-41fe-a306-fb6f9a8aeb2d"));
                            if (download_creditCharacteristic != null) {
                                myLog("download_creditCharacteristic!=null");
                            } else {
                                myLog("download_creditCharacteristic==null");
                            }
                            // These three are queued even when the credit characteristic is null;
                            // enableIndications and writeCredits then just move on to the next
                            // step, so the queue does not stall.
                            pendingGattOps.add(() -> enableIndications(download_fifoCharacteristic,gatt));
                            pendingGattOps.add(() -> enableIndications(download_creditCharacteristic,gatt));
                            pendingGattOps.add(() -> writeCredits(download_creditCharacteristic,gatt,255));
                        } else {
                            myLog("download_fifoCharacteristic == null");
                        }
                    } else {
                        myLog("downloadService == null");
                    }

                    // Checked whatever happened with the download service. Its four steps are
                    // queued only when both diagnostic characteristics exist.
                    final BluetoothGattService  diagnosticService = gatt.getService(UUID.fromString("fa213def-aef4-475c-bcea-0a8d69073efc"));
                    if (diagnosticService != null) {
                        myLog("diagnosticService != null");
                        final BluetoothGattCharacteristic diagnostic_fifoCharacteristic = diagnosticService.getCharacteristic(UUID.fromString("e413960c-75ba-4ca9-8a67-99bc052a1b13"));
                        if (diagnostic_fifoCharacteristic != null) {

                            if ((diagnostic_fifoCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                                myLog("A jellemző támogatja az olvasást");
                            } else {
                                myLog("A jellemző nem támogatja az olvasást");
                            }
                            myLog("diagnostic_fifoCharacteristic != null");
                            final BluetoothGattCharacteristic diagnostic_creditCharacteristic = diagnosticService.getCharacteristic(UUID.fromString("e168d1a6-304f-42b4-ab96-4cd1d4efebd9"));
                            if (diagnostic_creditCharacteristic != null) {
                                myLog("diagnostic_creditCharacteristic!=null");

                                pendingGattOps.add(() -> enableIndications(diagnostic_fifoCharacteristic,gatt));
                                pendingGattOps.add(() -> enableIndications(diagnostic_creditCharacteristic,gatt));
                                pendingGattOps.add(() -> writeCredits(diagnostic_creditCharacteristic,gatt,255));
                                // This write goes to the characteristic passed in, here the
                                // diagnostic fifo characteristic, right after the credit write.
                                pendingGattOps.add(() -> openRHMIsession(diagnostic_fifoCharacteristic,gatt));
                            } else {
                                myLog("diagnostic_creditCharacteristic==null");
                            }
                        } else {
                            myLog("diagnostic_fifoCharacteristic == null");
                        }
                    } else {
                        myLog("diagnosticService == null");
                    }
                    // Starts the chain. If no steps were queued, the poll returns null and nothing
                    // happens.
                    runNextGattOp();

                } else {
                    myLog("onServicesDiscovered received: " + status);
                }
            }
            // Writes a fixed four-byte value. It is the last step queued, so when its write
            // completes, onCharacteristicWrite finds an empty queue.
            private void openRHMIsession(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt) {
                myLog("openRHMIsession");
                try {
                    if (characteristic != null) {
                        byte[] data = new byte[4];
                        data[0] = (byte)0x31;
                        data[1] = (byte)0x01;
                        data[2] = (byte)0xf2;
                        data[3] = (byte)0x11;
                        characteristic.setValue(data);
                        myLog("openRHMIsession value:"+CAccessories.byteArrayToHex(data));
                        gatt.writeCharacteristic(characteristic);
                    }
                } catch (Exception ex){
                    myLog("openRHMIsession exception:"+ex.getMessage());
                }

            }
            // Indications switched on by enableIndications arrive here; the payload is only logged
            // as hex.
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                byte[] data = characteristic.getValue();
                myLog("onCharacteristicChanged data:" + CAccessories.byteArrayToHex(data));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                myLog("onCharacteristicWrite");
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Az írás sikeres volt
                    myLog("Karakterisztika sikeresen íródott: " + characteristic.getUuid().toString());
                } else {
                    // Hiba az íráskor
                    myLog("Karakterisztika írása sikertelen, státusz kód: " + status);
                }
                // Runs for failed writes too, so one rejected write does not block the steps after
                // it.
                runNextGattOp();
            }

            // Each outcome that starts no descriptor write calls runNextGattOp itself: a null
            // characteristic, a missing descriptor, or writeDescriptor returning false. Otherwise
            // onDescriptorWrite moves the queue on.
            private void enableIndications(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt) {
                if (characteristic != null) {
                    // Bekapcsolja az indikációkat az adott karakterisztikára
                    gatt.setCharacteristicNotification(characteristic, true);
                    // The client characteristic configuration descriptor. Writing
                    // ENABLE_INDICATION_VALUE to it asks the peer to send indications.
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    if (descriptor != null)
                    {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        if (gatt.writeDescriptor(descriptor)) {
                            return;
                        }
                    }

                }
                runNextGattOp();
            }

            // Same pattern as enableIndications. A write that has started moves the queue on
            // through onCharacteristicWrite; a null characteristic or a refused write moves it on
            // here.
            private void writeCredits(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt, int numberOfCredits) {
                // Credits írása a characteristic számára
                if (characteristic != null) {
                    // Stores the count as one unsigned byte at offset 0, so 255, the value used
                    // above, is the largest value it can hold.
                    characteristic.setValue(numberOfCredits, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    if (gatt.writeCharacteristic(characteristic)) {
                        return;
                    }
                }
                runNextGattOp();
            }

            // Unlike writeCredits, it never calls runNextGattOp, so if it were queued, a refused
            // write would leave the queue waiting.
            private void writeFIFO(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt, byte[] dataToWrite) {
                // FIFO írása a characteristic számára
                if (characteristic != null) {
                    characteristic.setValue(dataToWrite);
                    gatt.writeCharacteristic(characteristic);
                }
            }

            // Only a successful read of the characteristic whose UUID matches the diagnostic fifo
            // one is logged, as text.
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                myLog("onCharacteristicRead");
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Define the UUID for the fifo_characteristic
                    UUID fifoCharacteristicUuid = UUID.fromString("e413960c-75ba-4ca9-8a67-99bc052a1b13");

                    // Check if the characteristic is the fifo_characteristic
                    if (fifoCharacteristicUuid.equals(characteristic.getUuid()))
                    {
                        // The bytes are turned into text with the platform default charset.
                        byte[] data = characteristic.getValue(); // Az olvasás eredménye
                        // Az értéket stringként kezeljük
                        String stringValue = new String(data);
                        myLog("fifoCharacteristic értéke: " + stringValue);
                    }
                } else {
                    // Hiba az olvasáskor
                    myLog("Characteristic olvasás sikertelen, státusz: " + status);
                }
            }


        };

        /**
         * Finishes the bonding path from connectToDevice: once the target device reports
         * BOND_BONDED, it opens GATT with the same callback used for devices that were already
         * bonded.
         */
        private final BroadcastReceiver mBondingBroadcastReceiver =
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(final Context context, final Intent intent) {
                        final String action = intent.getAction();
                        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                            final BluetoothDevice device =
                                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            final int bondState =
                                    intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                            // Bond changes for other devices, and states other than bonded, are
                            // ignored. The address comparison is exact and case-sensitive.
                            if (bondState == BluetoothDevice.BOND_BONDED && device != null
                                    && usablecradreadermacaddress.equals(device.getAddress())) {
                                myLog("bondState == BluetoothDevice.BOND_BONDED");
                                bluetoothGatt = device.connectGatt(context, false, gattCallback);
                            }
                        }
                    }
                };
        /**
         * Tracks registration so the receiver is unregistered only when it is registered;
         * unregisterReceiver throws for a receiver that is not registered.
         */
        private boolean isReceiverRegistered = false;

        /**
         * Runs on the worker thread started by the discovery step. Scanning does not start here;
         * it waits for startDiscovery.
         */
        public BluetoothManager(String usablecradreadermacaddress, Handler mainThreadHandler) {
            myLog("Start BluetoothManager: " + usablecradreadermacaddress);
            this.usablecradreadermacaddress = usablecradreadermacaddress;
            this.mainThreadHandler = mainThreadHandler;
            initBluetooth();
        }

        /**
         * getBluetoothLeScanner returns null while the adapter is off, so a disabled adapter is
         * also marked as not supporting LE, and later attempts connect directly.
         */
        private void initBluetooth() {
            mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
            myLog("initBluetooth");

            if (mBlueToothAdapter == null) {
                sendmessageto_Tachograph_Bluetooth_handler(CGlobalHandlerTypes.noBlueToothAdapter);
                myLog("noBlueToothAdapter");
                return;
            }

            if (!ble_not_supported) {
                myLog("Build.VERSION.SDK_INT >= 21 && !ble_not_supported");
                bluetoothLeScanner = mBlueToothAdapter.getBluetoothLeScanner();
            }
            if (bluetoothLeScanner == null) {
                myLog("bluetoothLeScanner == null");
                sendmessageto_Tachograph_Bluetooth_handler(CGlobalHandlerTypes.ble_is_not_supported);
                ble_not_supported = true;
            }
        }

        /**
         * Unregisters the receiver, cancels classic discovery, stops the LE scan, then disconnects
         * and closes GATT. It always ends in closeBluetoothSocket, which schedules a new discovery
         * cycle.
         */
        public void closeResources() {
            if (isReceiverRegistered) {
                context.unregisterReceiver(mBondingBroadcastReceiver);
                isReceiverRegistered = false;
            }
            myLog("closeResources");
            if (mBlueToothAdapter != null && mBlueToothAdapter.isDiscovering()) {
                mBlueToothAdapter.cancelDiscovery();
            }

            if (bluetoothLeScanner != null) {
                // Uses the last stored callback; if no scan was ever started this is null.
                bluetoothLeScanner.stopScan(leScanCallback);
            }

            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                bluetoothGatt = null;
            }

            closeBluetoothSocket();
        }

        /**
         * Runs its checks and the scan or connect on a new thread. Each failure returns early, so
         * at most one of the two notices is posted.
         */
        public void startDiscovery() {
            new Thread(() -> {
                myLog("startDiscovery");
                if (mBlueToothAdapter == null) {
                    sendmessageto_Tachograph_Bluetooth_handler(CGlobalHandlerTypes.noBlueToothAdapter);
                    myLog("mBlueToothAdapter == null");
                    return;
                }

                if (!mBlueToothAdapter.isEnabled()) {
                    myLog("!mBlueToothAdapter.isEnabled()");
                    sendmessageto_Tachograph_Bluetooth_handler(CGlobalHandlerTypes.BluetoothIsNotWorking);
                    return;
                }

                // A blank address ends the attempt with no message to either handler.
                if (usablecradreadermacaddress.trim().equals("")){
                    myLog("usablecradreadermacaddress.trim()");
                    return;
                }

                if (!ble_not_supported) {
                    myLog("!ble_not_supported");
                    // The scan is stopped after 60000 ms, that is 60 s, unless the target is found
                    // first.
                    scanLeDevice(true, 60000);
                } else {
                    connectToDevice(usablecradreadermacaddress);
                }
            }).start();
        }

        /**
         * The enable flag picks between starting a scan with a delayed stop and stopping at once.
         * Only the enable path is used here.
         */
        private void scanLeDevice(final boolean enable, long time) {
            if (bluetoothLeScanner == null) {
                myLog("BluetoothLeScanner is not initialized");
                return;
            }

            leScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    BluetoothDevice device = result.getDevice();
                    // The stored address must have the same letter case as getAddress returns for
                    // a match.
                    if (device.getAddress().equals(usablecradreadermacaddress))
                    {
                        myLog("scanLeDevice found device and connectToDevice: " + usablecradreadermacaddress);

                        myLog("bluetoothLeScanner.stopScan");
                        // Stopped before connecting so that further results for the same device do
                        // not start a second connection.
                        bluetoothLeScanner.stopScan(leScanCallback);
                        connectToDevice(device.getAddress());
                    }
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    myLog("BLE scan failed with error code " + errorCode);

                }
            };

            if (enable) {
                bluetoothLeScanner.startScan(leScanCallback);
                // Posted to the outer main-looper handler, so onDestroy's
                // removeCallbacksAndMessages also cancels this stop.
                mainThreadHandler.postDelayed(() -> bluetoothLeScanner.stopScan(leScanCallback), time);
            } else {
                bluetoothLeScanner.stopScan(leScanCallback);
            }
        }

        /**
         * Registers the bond receiver first, then either asks for a bond, with the connection made
         * later by the receiver, or connects at once.
         */
        private void connectToDevice(String macaddress) {
            myLog("connectToDevice");
            BluetoothDevice device = mBlueToothAdapter.getRemoteDevice(macaddress);
            if (device != null) {
                myLog("connectToDevice device != null");

                // Unregistered and registered again so it is never registered twice, and the flag
                // stays in step with the real state.
                if (isReceiverRegistered) {
                    myLog("connectToDevice isReceiverRegistered");
                    context.unregisterReceiver(mBondingBroadcastReceiver);
                    isReceiverRegistered = false;
                }

                IntentFilter bondFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                context.registerReceiver(mBondingBroadcastReceiver, bondFilter);
                isReceiverRegistered = true;

                // Only BOND_NONE starts bonding. Any other state, including bonding still in
                // progress, goes straight to connectGatt, with autoConnect set to false.
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    myLog("connectToDevice device.getBondState() == BluetoothDevice.BOND_NONE");

                    // Kezdjünk párosítási kérelmet (bond)
                    device.createBond();
                } else {
                    myLog("connectToDevice device.connectGatt");
                    // Csatlakozás az eszközhöz (Ha korábban párosított és sikeres volt a párosítás)
                    bluetoothGatt = device.connectGatt(context, false, gattCallback);
                }
            }
        }

        /**
         * Closes the socket if there is one, then always starts a thread that resends
         * DiscoverBluetoothDevice after a delay. Each close therefore leads to a fresh manager and
         * another discovery.
         */
        private void closeBluetoothSocket() {
            myLog("closeBluetoothSocket");
            if (mBlueToothSocket != null) {
                try {
                    mBlueToothSocket.close();
                } catch (IOException e) {
                    myLog("Could not close the client socket: " + e.getMessage());
                }
                mBlueToothSocket = null;
            }
            // Restarts discovery after a delay
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 100000 ms, that is 100 s. If onDestroy ran during the wait, the send
                        // helper finds the handler null and sends nothing.
                        Thread.sleep(100000);
                        myLog("closeBluetoothSocket: DiscoverBluetoothDevice");
                        sendmessageto_Tachograph_Bluetooth_handler(CGlobalHandlerTypes.DiscoverBluetoothDevice);
                    }
                    catch (Exception e) {myLog("ServerTime DecodeServertime exception = " + e.getLocalizedMessage());}
                }
            });
            thread.start();
        }

    }
}
