/*
 * Lets the user pick a nearby Bluetooth device of the kind named in the launching intent, bonds
 * with it, and returns its name and MAC address as the activity result. onCreate broadcasts
 * StopDevices and turns on the adapter. It unbonds the device stored in LGlobalData, registers a
 * discovery receiver, and shows a permission dialog. The permission result starts a 60 second LE
 * scan and classic discovery. Matching discovered devices go into the static name list and the
 * parallel arrayForBlueToothDevice, whose shared order lets a tapped row index its device. A tap
 * leads to PAIR, and for a tachograph only after a popup activity returns RESULT_OK.
 */
package eu.renvirel.stygy.aetrcontrolcardreader.Setting;

import CalleTec.LGlobalData;

import MelsaTec.LBluetoothDevicesStr;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import eu.renvirel.stygy.aetrcontrolcardreader.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.wtcd.minimanager.Settings.Tachograph_direct_connection.Direct_connection_to_tachograph_popup;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

public class ChooseBluetoothDevice extends FragmentActivity {

    /**
     * Set to this activity in onCreate; dialogs, permission requests and the progress dialog all
     * use it.
     */
    static Context context;
    ListView listView = null;
    /**
     * Becomes true once any LE scan result is delivered; PAIR reports it in the result extras
     * under ble_is_supported.
     */
    Boolean bleissupported = false;
    BluetoothLeScanner bluetoothLeScanner = null;
    /**
     * Overwritten twice: from the tapped row, then again inside PAIR just before the result is
     * built.
     */
    String usablecradreadermacaddress = null;
    String usablecradreadername = null;
    /**
     * Kept so pairing can run later, after the tachograph popup returns or after location
     * permission is granted.
     */
    BluetoothDevice choosendevice = null;
    /**
     * Row labels shown by the list view. It is static, so it outlives the activity; onCreate
     * clears it. Its order must match arrayForBlueToothDevice, because a tap position indexes that
     * array.
     */
    static final ArrayList<String> list = new ArrayList<>();
    /**
     * Parsed from the intent extra; it selects which discovered names are accepted and which wait
     * animation is shown.
     */
    CDevice_types search_device = null;
    /**
     * Created in onCreate on the main thread, so every message posted to it from scan or pairing
     * threads is handled on the UI thread.
     */
    Handler handler = null;

    /**
     * Matched by its literal string in the receiver, where it is only logged.
     */
    final String PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
    /**
     * Request code for the tachograph popup; onActivityResult only reacts to this value.
     */
    final int Direct_connection_to_tachograph_popup_activity = 9612;


    /**
     * Holds the devices for the rows of list, in the same order; the click handler ignores
     * positions past its end.
     */
    ArrayList<LBluetoothDevicesStr> arrayForBlueToothDevice = null;
    /**
     * Used both by the four-permission request and by the location-only request in MyCallback, so
     * both results go through onRequestPermissionsResult.
     */
    int PERMISSION_REQUEST_CODE_BT = 1013;

    /**
     * Static and kept across instances until onDestroy sets it back to null.
     */
    static BluetoothAdapter mBlueToothAdapter = null;
    /**
     * Gates every log helper at the end of the class; with true, each debug line is written.
     */
    static Boolean debug = true;
    static String group = "ChooseBluetoothDevice";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before createhandler and the dialogs, which all rely on the static context.
        context = this;
        // The handler has to exist before any scan or pairing thread tries to post to it;
        // sendingmessagetothis drops messages while it is null.
        createhandler();

        //This will stop the backgroundworkers of the device
        StopDevices();

        Intent ageintent = getIntent();
        bleissupported = Boolean.valueOf(false);
        // Without a launching intent there is no device type to search for, so the activity ends
        // with result code 0.
        if (ageintent == null) {
            setResult(0, new Intent());
            finish();
            return;
        }
        String devicestr = ageintent.getStringExtra(CGlobalHandlerTypes.DiscoveredBluetoothDevice.name());

        // No device type extra means nothing to filter by, so onCreate stops before registering
        // the receiver; onDestroy's guarded unregister covers this early return.
        if (devicestr == null) {
            if (ageintent == null) {
                setResult(0, new Intent());
                finish();
            }
            return;
        }

        // Enum valueOf throws IllegalArgumentException for a string that is not a CDevice_types
        // constant name.
        search_device = CDevice_types.valueOf(devicestr);
        myLog("search_device =  " + search_device.name());

        try {
            // getDefaultAdapter returns null on hardware without Bluetooth; in that case the
            // activity finishes with result 0.
            if (mBlueToothAdapter == null) {
                mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
            }

            if (mBlueToothAdapter == null) {
                setResult(0, new Intent());
                finish();
                return;
            }
        } catch (Exception e) {
            LAccessories.myLogError(group, "mBlueToothAdapter exception = " + e.getLocalizedMessage());
        }

        if (!mBlueToothAdapter.isEnabled()) {
            // enable only starts turning the radio on and returns at once, so the radio may still
            // be off on the next line.
            mBlueToothAdapter.enable();
        }

        // The LE scanner can be null while the radio is off, which is why scanLeDevice falls back
        // to the adapter's legacy scan.
        bluetoothLeScanner = mBlueToothAdapter.getBluetoothLeScanner();

        // When a MAC address is already stored globally, that device is unbonded and its database
        // record deleted, so a new choice starts from a clean state.
        if (!LGlobalData.BluetoothMacAddress.equals("")) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter.getRemoteDevice(LGlobalData.BluetoothMacAddress);
            unpairDevice(device);
        }

        setContentView(R.layout.activity_choose_bluetooth_device);

        // Besides the system discovery actions, two custom actions are registered. The receiver
        // only branches on ACTION_FOUND, DISCOVERY_FINISHED and PAIRING_REQUEST, so the custom
        // ones pass through without effect.
        IntentFilter filter = new IntentFilter("DiscoveredBluetoothDevice");
        filter.addAction("FinishDiscoveryBluetooth");

        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(PAIRING_REQUEST);

        context.registerReceiver(AddDiscoveredDevices, filter);

        // Scanning does not start here; it starts in onRequestPermissionsResult after the user
        // answers this dialog.
        checkBTPermissions(this);

        // The list is cleared and the array recreated before ManageList binds the adapter, so
        // stale rows from an earlier instance cannot appear.
        arrayForBlueToothDevice = new ArrayList<>();
        list.clear();
        ManageList();

        TextView tv = findViewById(R.id.actual_version);
        // The version label is built as the prefix C plus 21.002, giving C21.002.
        String versionstr = "C";
        String actualver = versionstr.concat("21.002");
        tv.setText(actualver);



        LinearLayout ll = findViewById(R.id.choosebluetoothdevice_page);
        // Sizes the page sections as fractions of the page height: 7% action bar, 63% animation,
        // 7% list header and 23% list, which adds up to 100%. For a height of 1000 px that gives
        // 70, 630, 70 and 230 px.
        ll.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Comparing old and new bounds means the work runs only when the page itself moved
                // or resized. A relayout caused by the setLayoutParams calls below leaves the page
                // bounds unchanged and so does not repeat it.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    //layout has changes
                    if (left != right && top != bottom) {
                        //the screen has width and height
                        int height = bottom - top;
                        int width = right - left;
                        myLog("height = " + height + " width = " + width);

                        LinearLayout ll = findViewById(R.id.choosebluetooth_container_actionbar);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
                        params.height = (int) (0.07f * (float) height);
                        myLog("choosebluetooth_container_actionbar = "  + params.height );
                        ll.setLayoutParams(params);

                        // choosebluetooth_animation_container_main
                        ll = findViewById(R.id.choosebluetooth_animation_container_main);
                        params = (LinearLayout.LayoutParams) ll.getLayoutParams();
                        params.height = (int) (0.63f * (float) height);
                        ll.setLayoutParams(params);

                        ll = findViewById(R.id.choosebluetooth_animation_container);
                        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // The generic Bluetooth animation is inflated first, so any device type
                        // not named in the chain below keeps it.
                        View animationView = inflater.inflate(R.layout.include_wait_for_choose_bluetooth_device, null);
                        if (search_device.equals(CDevice_types.bluetooth)) {
                            animationView = inflater.inflate(R.layout.include_wait_for_choose_bluetooth_device, null);
                        } else if (search_device.equals(CDevice_types.front)) {
                            animationView = inflater.inflate(R.layout.include_wait_for_choose_front_device, null);
                        } else if (search_device.equals(CDevice_types.acs_bluetooth)) {
                            animationView = inflater.inflate(R.layout.include_wait_for_acr_bluetooth_device, null);
                        }   else if (search_device.equals(CDevice_types.tachograph_bluetooth)) {
                            animationView = inflater.inflate(R.layout.include_wait_for_tachograph_bluetooth_device, null);
                        }
                        params = (LinearLayout.LayoutParams) ll.getLayoutParams();
                        params.width = width;
                        params.height = (int) (0.63f * (float) height);
                        myLog("anamiation height = " + params.height);
                        ll.setLayoutParams(params);
                        // Clearing first keeps repeated layout changes from stacking several
                        // animation views in the container.
                        ll.removeAllViews();
                        ll.addView(animationView);

                        // choosebluetooth_listviewheader
                        ll = findViewById(R.id.choosebluetooth_listviewheader);
                        params = (LinearLayout.LayoutParams) ll.getLayoutParams();
                        params.height = (int) (0.07f * (float) height);
                        myLog("choosebluetooth_listviewheader height = " + params.height);
                        ll.setLayoutParams(params);

                        ListView lv = findViewById(R.id.chooseStyListView);
                        params = (LinearLayout.LayoutParams) lv.getLayoutParams();
                        params.height = (int) (0.23f * (float) height);
                        myLog("listview height = " + params.height);
                        lv.setLayoutParams(params);
                    }
                }
            }
        });


    }

    /**
     * Logs the current state of four permissions and then shows the explanation dialog without
     * checking those results. Cancel closes the activity; Yes requests all four permissions under
     * code 1013.
     */
    private void checkBTPermissions(Context context) {
        myLog("checkBTPermissions");
        myLog("ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION):" + ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION));
        myLog("ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN):" + ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN));
        myLog("ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_PRIVILEGED):" + ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_PRIVILEGED));
        myLog("ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT):" + ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT));

        // The return value of this check is discarded; only the logged checks above report the
        // state.
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        myLog("not garanteed");

        new AlertDialog.Builder(context)
                .setMessage(getString(R.string.This_app_collects_location_data_to_enable_access_to_your_bluetooth_card_reader_devices_even_when_the_app_is_closed_or_not_in_use_).concat("\n\r")
                .concat(getString(R.string.No_location_data_is_transmitted_to_our_servers_it_s_only_necessary_for_bluetooth_communication_)))
                .setTitle(getString(R.string.Permission_request))
                .setIcon(R.drawable.bluetoothcardreader)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setPositiveButton(getString(R.string.Yes_I_see), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_PRIVILEGED, Manifest.permission.BLUETOOTH_CONNECT}, PERMISSION_REQUEST_CODE_BT);
                    }
                })
                .create()
                .show();
    }


    /**
     * Uses two callbacks whose names differ only in case: leScanCallback for the legacy adapter
     * scan and LeScanCallback for the BluetoothLeScanner scan. The delayed timer stops only the
     * legacy scan. The scanner scan stops when enable is false, which the ble_is_supported handler
     * does on the first result and onDestroy does for both scans.
     */
    private void scanLeDevice(final boolean enable, final int maxscanmillisec) {
        if (enable) {
            myLog("start scanLeDevice");
            // Stops scanning after a pre-defined scan period.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    myLog("run scanLeDevice");
                    myLog("stop scanLeDevice");
                    try {
                        if (mBlueToothAdapter != null) {
                            mBlueToothAdapter.stopLeScan(leScanCallback);
                        }
                    } catch (Exception e) {
                    }
                }
            }, maxscanmillisec);

            myLog("start 2 scanLeDevice");
            myLog("bluetoothLeScanner.startScan(LeScanCallback)");
            // The newer scanner is preferred; the deprecated adapter scan is used only when no
            // scanner could be obtained.
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.startScan(LeScanCallback);
            } else {
                mBlueToothAdapter.startLeScan(leScanCallback);
            }
        } else {
            myLog("stop 2 scanLeDevice");
            // Stops whichever scan type started, by the same null test as the start branch.
            // onDestroy calls this with the adapter still set.
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(LeScanCallback);
            } else if (mBlueToothAdapter != null) {
                mBlueToothAdapter.stopLeScan(leScanCallback);
            }
        }
    }

    /**
     * The legacy callback only logs the device and signals that LE works; it never adds devices to
     * the list. The work is moved to a new thread, and the result reaches the UI through the
     * handler.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            myLog("onLeScan call back");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (device != null) {
                        myLog("device = " + device.getName()
                                + " maccaddres = " + device.toString());
                        sendingmessagetothis(CGlobalHandlerTypes.ble_is_supported);
                    }
                }
            }).start();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        myLog("onRequestPermissionsResult");

        if (requestCode == PERMISSION_REQUEST_CODE_BT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendingmessagetothis(CGlobalHandlerTypes.CreateBluetoothPairAgain);
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts LE scanning with a 60 second limit, then classic discovery, which shows the
        // progress dialog.
        scanLeDevice(true, 60000);

        StartBluetoothDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, as after an early return from onCreate; the try swallows that.
        try {
            unregisterReceiver(AddDiscoveredDevices);
        } catch (Exception e) {

        }

        try {
            scanLeDevice(false, 0);
        } catch (Exception e) {
        }

        // Clearing the static adapter makes the next instance fetch it again through
        // getDefaultAdapter.
        mBlueToothAdapter = null;
        // Closes a progress dialog left open by discovery or by a row tap.
        LAccessories.dismissProgressDialog();
    }

    /**
     * Builds a new adapter over the static list on each call. The receiver calls it after each
     * ACTION_FOUND, which is how new rows appear.
     */
    private void ManageList() {

        StyListAdapter adapter = new StyListAdapter(this, list);
        listView = (ListView) findViewById(R.id.chooseStyListView);
        listView.setAdapter(adapter);
        //Setting a Listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {

                // The tap position is used as an index into arrayForBlueToothDevice; a position
                // with no matching device is ignored.
                if (arrayForBlueToothDevice == null) {
                    return;
                }

                if (position >= arrayForBlueToothDevice.size()) {
                    return;
                }

                myLog("choose a device");
                // The progress dialog stays open until pairing finishes the activity or onDestroy
                // dismisses it.
                LAccessories.showProgressDialog(context);

                LBluetoothDevicesStr choosenbluetoothdevice = arrayForBlueToothDevice.get(position);

                choosendevice = choosenbluetoothdevice.device;

                usablecradreadermacaddress =choosenbluetoothdevice.device.getAddress();
                usablecradreadername =choosenbluetoothdevice.name;

                myLog("usablecradreadermacaddress = " + usablecradreadermacaddress);

                // The front type and every type other than tachograph_bluetooth pair at once. A
                // tachograph first opens a confirmation popup and pairs only when onActivityResult
                // sees RESULT_OK.
                switch (search_device){
                    case front:
                    default:{
                        PAIR(choosenbluetoothdevice.device);
                    break;
                    }
                    case tachograph_bluetooth:{
                        try {
                            LinearLayout ll = findViewById(R.id.choosebluetoothdevice_page);
                            // Dims the page to 30% while the popup is shown; onActivityResult sets
                            // it back to full opacity.
                            ll.setAlpha((float) 0.3);
                            Intent intent = new Intent(ChooseBluetoothDevice.this, Direct_connection_to_tachograph_popup.class);
                            startActivityForResult(intent,Direct_connection_to_tachograph_popup_activity);
                        } catch (Exception e) {
                        }
                    break;
                    }
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Result code 0 tells the caller no device was chosen.
        setResult(0, new Intent());
        finish();
    }

    /**
     * Matching is by exact, case-sensitive name: the device name is trimmed, the stored entries
     * are not. Callers must pass a device with a non-null name, since getName is dereferenced; the
     * receiver checks for that before calling.
     */
    private Boolean IsDeviceInList(BluetoothDevice device) {
        if (list == null) {
            return false;
        }
        if (list.size() == 0) {
            return false;
        }

        for (int i = 0; i < list.size(); i++) {
            if (device.getName().trim().equals(list.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inflates a fresh row for every position, without reusing the recycled view, and shows the
     * name stored at that index.
     */
    private class StyListAdapter extends ArrayAdapter<String> {
        private final Activity context;
        private final ArrayList<String> itemname;

        public StyListAdapter(Activity context, ArrayList<String> itemname) {
            super(context, R.layout.activity_choose_bluetooth_device_line, itemname);
            this.context = context;
            this.itemname = itemname;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.activity_choose_bluetooth_device_line, null, true);

            TextView txtTitle = (TextView) rowView.findViewById(R.id.choosebluetoothdevice_textView);

            txtTitle.setText(itemname.get(position));

            return rowView;
        }
    }

    /**
     * Runs on a new thread because it blocks for five seconds. createBond is called through
     * reflection. If the call throws, CreateBluetoothPair is posted so the handler can ask for
     * location permission, and the activity stays open.
     */
    public void PAIR(final BluetoothDevice bluetoothdevice) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (bluetoothdevice == null) {
                        return;
                    }
                    myLog("PAIR = " + bluetoothdevice.getName());
                    Method m = bluetoothdevice.getClass().getMethod("createBond", (Class[]) null);
                    m.invoke(bluetoothdevice, (Object[]) null);
                } catch (Exception e) {
                    LAccessories.myLogError(group, "PAIR exception = " + e.getLocalizedMessage());
                    sendingmessagetothis(CGlobalHandlerTypes.CreateBluetoothPair);
                    return;
                }
                myLog("StopDevices();");
                // The StopDevices broadcast is sent again before the caller gets the new device.
                StopDevices();
                try {
                    // The two sleeps add up to a fixed 5000 ms pause after requesting the bond;
                    // bond state itself is not checked.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent();
                if (bluetoothdevice != null) {
                    // Name and address are read again from the device, so they replace the values
                    // stored when the row was tapped.
                    usablecradreadername = bluetoothdevice.getName();
                    usablecradreadermacaddress = bluetoothdevice.getAddress();

                    myLog("usablecradreadername = " + usablecradreadername);
                    myLog("usablecradreadermacaddress = " + usablecradreadermacaddress);
                    myLog("search_device = " + search_device.name());
                    intent.putExtra(CGlobalHandlerTypes.BluetoothDeviceName.name(), usablecradreadername);
                    intent.putExtra(CGlobalHandlerTypes.MacAddress.name(), usablecradreadermacaddress);
                    intent.putExtra(CGlobalHandlerTypes.DiscoveredBluetoothDevice.name(), search_device.name());
                    intent.putExtra(CGlobalHandlerTypes.ble_is_supported.name(), bleissupported);

                    // set the return value -1: ok
                    setResult(-1, intent);
                    finish();
                } else {
                    setResult(0, intent);
                    finish();
                }
            }
        }).start();
    }

    /**
     * Calls removeBond through reflection. The database record is deleted only when that call does
     * not throw; any exception is just logged.
     */
    private void unpairDevice(BluetoothDevice device) {
        try {


            myLog("unpairDevice = " + device.toString());
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
            DeleteBluetoothDevice();
        } catch (Exception e) {
            LAccessories.myLogError(group, "unpairDevice Exception = " + e.getMessage());
        }
    }

    private void DeleteBluetoothDevice() {
        myLog("DeleteBluetoothDevice");
        // Does nothing when no database is set in LGlobalData.
        if (LGlobalData.DataBase != null) {
            LGlobalData.DataBase.DeleteBloutoothDevice();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Page opacity is restored whatever the popup returned; pairing runs only on RESULT_OK
        // with the device chosen before the popup.
        if (requestCode == Direct_connection_to_tachograph_popup_activity) {
            try {
                LinearLayout ll = findViewById(R.id.choosebluetoothdevice_page);
                ll.setAlpha((float) 1.0);
            } catch (Exception e) {
            }

            if (resultCode == RESULT_OK) {
                if (choosendevice != null) {
                    myLog("PAIR(choosendevice):" + choosendevice.getName());
                }else{
                    myLog("choosendevice == null");
                }
                PAIR(choosendevice);
            }
        }
    }

    /**
     * The progress dialog shown here is closed by the receiver when the first matching device is
     * added, or when discovery ends with devices found.
     */
    private void StartBluetoothDiscovery() {
        myLog("StartBluetoothDiscovery");
        LAccessories.showProgressDialog(context);
        if (mBlueToothAdapter != null) {
            mBlueToothAdapter.startDiscovery();
            myLog(" mBlueToothAdapter.startDiscovery();");
        }
    }

    /**
     * When the global device type is not front, every name is accepted. Otherwise only DUAL-SPP or
     * an AC_ prefix match, both ignoring case. For example ac_12 gives true, and AB gives false
     * because it is shorter than three characters.
     */
    private Boolean IsFrontdevice(String devicename) {
        if (LGlobalData.device.equals(CDevice_types.front) == false) {
            return true;
        }

        if (devicename.toUpperCase().equals("DUAL-SPP")) {
            return true;
        }

        if (devicename.length() < 3) {
            return false;
        }
        String prefix = devicename.substring(0, 3);
        if (prefix.toUpperCase().equals("AC_")) {
            return true;
        }
        return false;
    }

    /**
     * Any non-empty scanner result only marks LE as supported; the handler then stops the scanner,
     * so at most a short burst of results is handled.
     */
    private final ScanCallback LeScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result != null) {
                BluetoothDevice device = result.getDevice();
                if (device != null) {
                    sendingmessagetothis(CGlobalHandlerTypes.ble_is_supported);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Rebuilds arrayForBlueToothDevice from bonded devices. A bonded device is taken only when its
     * trimmed name already matches an entry in list. With the front type it must also be longer
     * than three characters and start with AC_ or equal Dual-SPP.
     */
    private void CollectPairedBluetotthDecices() {

        arrayForBlueToothDevice = new ArrayList<>();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        Set<BluetoothDevice> devices = adapter.getBondedDevices();

        if (devices != null) {
            if (devices.size() > 0) {
                for (BluetoothDevice device : devices) {
                    LBluetoothDevicesStr item = new LBluetoothDevicesStr();
                    item.name = device.getName();
                    item.device = device;
                    String devicename = device.getName();
                    if (IsDeviceInList(device)) {
                        if (LGlobalData.device.equals(CDevice_types.front)) {
                            if (devicename.length() > 3) {
                                if (devicename.startsWith("AC_")) {
                                    list.add(item.name);
                                    arrayForBlueToothDevice.add(item);
                                } else if (devicename.trim().equals("Dual-SPP")) {
                                    list.add(item.name);
                                    arrayForBlueToothDevice.add(item);
                                }
                            }
                        } else {
                            list.add(item.name);
                            arrayForBlueToothDevice.add(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles found devices and the end of discovery; any exception in handling is logged and the
     * intent dropped.
     */
    private final BroadcastReceiver AddDiscoveredDevices = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                myLog("intent.getAction()=" + action);
                if (action.equals(BluetoothDevice.ACTION_FOUND)
                ) {
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device == null) {
                        return;
                    }

                    // Devices without a name are skipped, since every later filter and
                    // IsDeviceInList works on the name.
                    if (device.getName() == null) {
                        return;
                    }

                    myLog("BluetoothDevice = " + device.getName());
                    // A name already listed is skipped, so devices reported more than once during
                    // discovery appear only once.
                    if (IsDeviceInList(device)) {
                        return;
                    }

                    LBluetoothDevicesStr item = new LBluetoothDevicesStr();
                    item.name = device.getName();
                    item.device = device;

                    String name = device.getName();

                    myLog("device = " + device.getName()
                            + " device name = >" + name + "<"
                            + " device = " + device.toString());

                    // add the name and the MAC address of the object to the arrayAdapter
                    if (search_device.equals(CDevice_types.front)) {
                        if (name.length() > 3) {
                            if (name.startsWith("AC_")) {
                                list.add(item.name);
                                arrayForBlueToothDevice.add(item);
                                LAccessories.dismissProgressDialog();
                            } else if (name.startsWith("DTCO")) {
                                list.add(item.name);
                                arrayForBlueToothDevice.add(item);
                                LAccessories.dismissProgressDialog();
                            }
                            else if (name.trim().equals("Dual-SPP")) {
                                list.add(item.name);
                                arrayForBlueToothDevice.add(item);
                                LAccessories.dismissProgressDialog();
                            }
                        }
                    }else{
                        if (search_device.equals(CDevice_types.acs_bluetooth)) {
                            if (name.length() > 3) {
                                if (name.toUpperCase().startsWith("ACR")) {
                                    list.add(item.name);
                                    arrayForBlueToothDevice.add(item);
                                    LAccessories.dismissProgressDialog();
                                }
                            }
                        }
                        else{
                            if (search_device.equals(CDevice_types.tachograph_bluetooth)) {
                                if (name.length() > 3) {
                                    if (name.startsWith("DTCO")) {
                                        myLog("name.startsWith(\"DTCO\"");
                                        list.add(item.name);
                                        arrayForBlueToothDevice.add(item);
                                        LAccessories.dismissProgressDialog();
                                    }
                                }
                            }
                            else{
                                // every other device
                                if (name.length() > 3) {
                                    if (!name.startsWith("AC_") &&  // the front reader bluetooth can start with AC_* name
                                            !name.trim().equals("Dual-SPP") // this is the front device, exclude it
                                    ) {
                                        list.add(item.name);
                                        arrayForBlueToothDevice.add(item);
                                        LAccessories.dismissProgressDialog();
                                    }
                                }
                            }
                        }
                    }
                    // Rebinds the list view after each found device, whether or not it was added.
                    ManageList();
                } else if (action.equals("android.bluetooth.adapter.action.DISCOVERY_FINISHED")) {
                    myLog("FinishDiscoveryBluetooth");

                    if (arrayForBlueToothDevice.size() == 0) {
                        scanLeDevice(true, 60000);
                    } else {
                        LAccessories.dismissProgressDialog();

                    }
                } else if (action.equals(PAIRING_REQUEST)
                ) {

                    myLog("BluetoothDevice.ACTION_PAIRING_REQUEST");
                }
            } catch (Exception e) {
                LAccessories.myLogError(group, "Remotedevicediscovered permisionReceiver Exception=" + e.getLocalizedMessage());
            }
        }
    };




    /**
     * Sends a broadcast with the action StopDevices; onCreate and PAIR both call it.
     */
    private void StopDevices(){
        myLog("StopDevices");
        Intent intent = new Intent("StopDevices");
        sendBroadcast(intent);
    }

    /**
     * Sends a broadcast with the action StartDevice after logging the global device type.
     */
    private void StartDevice(){
        myLog("StartDevice = "+LGlobalData.device.name());
        Intent intent = new Intent("StartDevice");
        sendBroadcast(intent);
    }


    /**
     * Creates the handler only once; repeated calls keep the existing one and its looper.
     */
    private void createhandler(){
        if (handler != null){
            return;
        }
        MyCallback myCallback = new MyCallback();
        handler = new Handler(myCallback);
    }

    private void sendingmessagetothis(CGlobalHandlerTypes actualmessage){
        if (handler == null){return;}
        // The message code is the enum ordinal. MyCallback turns it back through
        // CGlobalHandlerTypes.values, so that array's index must match each constant's ordinal.
        final Message msg = Message.obtain(null, actualmessage.ordinal());
        msg.what = actualmessage.ordinal();
        handler.sendMessage(msg);
        myLog("message has been sent actualmessage = "+actualmessage.name());
    }

    class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
            myLog("handlerTypes = "+handlerTypes.name());
            switch (handlerTypes) {
                case CreateBluetoothPair:{
                    try {

                        // The explanation dialog appears only while fine location is missing. Its
                        // Yes button requests that permission alone, and a grant then retries
                        // pairing through onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(context,
                                Manifest.permission.ACCESS_FINE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED) {

                            new AlertDialog.Builder(context)
                                    .setMessage(getString(R.string.This_app_collects_location_data_to_enable_access_to_your_bluetooth_card_reader_devices_even_when_the_app_is_closed_or_not_in_use_).concat("\n\r")
                                            .concat(getString(R.string.No_location_data_is_transmitted_to_our_servers_it_s_only_necessary_for_bluetooth_communication_)))
                                    .setTitle(getString(R.string.Permission_request))
                                    .setIcon(R.drawable.bluetoothcardreader)
                                    .setCancelable(true)
                                    .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    })
                                    .setPositiveButton(getString(R.string.Yes_I_see), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            ActivityCompat.requestPermissions((Activity) context,
                                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                    PERMISSION_REQUEST_CODE_BT);
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    } catch (Exception e) {
                    }

                    break;
                }
                // Retries pairing with the device chosen earlier; with no choice yet, nothing
                // happens.
                case CreateBluetoothPairAgain:{
                    if (choosendevice != null){
                        myLog("choosendevice = "+choosendevice.getName());
                        PAIR(choosendevice);
                    }
                    break;
                }
                case ble_is_supported:{
                    myLog(CGlobalHandlerTypes.ble_is_supported.name());
                    bleissupported = true;

                    // stop the BLE scan
                    scanLeDevice(false, 60000);
                    break;
                }
                default:{
                    break;
                }
            }
            // Returning true marks every message, including unknown types, as handled.
            return true;
        }
    }

    //Global logging
    private static void myLoge(String group,String errormessage){
        // Writes at error level under the given tag, so debug output shows even when lower log
        // levels are filtered.
        if (debug) {
            Log.e(group, errormessage);
        }
    }
    //local logging
    private static void myLoge(String errormessage){
        if (debug) {
            // Uses the class tag ChooseBluetoothDevice.
            myLoge(group,errormessage);
        }
    }

    //Global logging
    private static void myLog(String group,String logtext){
        if (debug) {
            // Each debug line goes both to LAccessories.myLog and to the error-level log, so it is
            // written twice.
            LAccessories.myLog(group,logtext);
            myLoge(group,logtext);
        }
    }
    //local logging
    private static void myLog(String logtext){
        if (debug) {
            // Logs under the class tag through the two-argument helper above.
            myLog(group,logtext);
        }
    }
}
