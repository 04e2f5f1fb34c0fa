/*
 * Lets the user pick a nearby Bluetooth device, save its address and name, and start pairing with
 * it. onCreate stops running devices through the service handler, turns the adapter on, unbonds
 * any previously saved address, registers AddDiscoveredDevices and starts discovery. The receiver
 * filters found devices by MSettings.device and fills two parallel collections: the static name
 * list shown by StyListAdapter and arrayForBlueToothDevice, which holds the device objects.
 * Tapping a row saves the choice, bonds on a worker thread and closes the activity. Discovery
 * restarts every ten seconds until at least one device has been accepted.
 */
package eu.renvirel.wtcd.minimanager.Settings;

import MelsaTec.LBluetoothDevicesStr;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.CAetrActionBarWithIcon;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.CGlobalViewData;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolSystem;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalViewData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class ChooseBluetoothDevice  extends FragmentActivity  {

    /**
     * Static, so it outlives a single activity instance; onCreate clears it before discovery so
     * that row indexes stay aligned with arrayForBlueToothDevice.
     */
    static final ArrayList<String> list = new ArrayList<String>();
    ListView listView = null;
    BluetoothDevice choosendevice = null;
    CAetrActionBarWithIcon cAetrActionBar = null;
    /**
     * Static and reset to null in onDestroy and onBackPressed, so the next onCreate fetches the
     * default adapter again.
     */
    static BluetoothAdapter mBlueToothAdapter = null;
    final String PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST" ;
    /**
     * Same value as the platform ACTION_PAIRING_REQUEST constant; the receiver compares against
     * this string.
     */
    static Handler handlerChooseBluetoothDevice = null;
    Handler handler = null;
    /**
     * Bound to the main looper so the delayed discovery restart runs on the UI thread; onDestroy
     * clears it to drop a pending restart.
     */
    private final Handler discoveryRestartHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the most recently created instance; dialog callbacks and progress dialogs use it
     * instead of the enclosing instance.
     */
    static Context context = null;
    ArrayList<LBluetoothDevicesStr> arrayForBlueToothDevice = null;

    /**
     * Read once at class load; every myLog and myLoge call is a no-op when it is false.
     */
    static Boolean debug = CGlobalDatas.Debug_version;
    static String     group           = "ChooseBluetoothDevice"     ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // Asks the service to stop its devices before pairing work begins, so nothing holds a
        // connection to the reader while bonds change.
        StopDevices();

        try{
            if (mBlueToothAdapter == null)
              mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBlueToothAdapter == null ) {
                this.finish();
                return;
            }
          }catch(Exception e){
            LAccessories.myLogError(group, "mBlueToothAdapter exception = "+e.getLocalizedMessage());
        }
        // The adapter is switched on without asking the user, because discovery and bonding below
        // need it enabled.
        if (!mBlueToothAdapter.isEnabled())
            mBlueToothAdapter.enable();


        // A previously chosen reader is unbonded and its database record deleted, so choosing
        // again starts from an unpaired state.
        if (!MSettings.BluetoothMacAddress.equals("")){
                unpairDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MSettings.BluetoothMacAddress));
        }



        setContentView(R.layout.activity_choose_bluetooth_device);
        CollectPairedBluetotthDecices();

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND)            ;
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)                     ;
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)                    ;
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST)                        ;
        context.registerReceiver(AddDiscoveredDevices,filter)                           ;
        // Both collections start empty here and are filled together by the receiver, so list entry
        // i names arrayForBlueToothDevice entry i, which the row click handler relies on.
        arrayForBlueToothDevice = new ArrayList<LBluetoothDevicesStr>()                 ;
        list.clear();
        StartBluetoothDiscovery()                                                       ;
        ManageList();

        LinearLayout viewpage = (LinearLayout) findViewById(R.id.choosebluetoothdevice_page);

        viewpage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs only when the bounds really changed and skips zero-width or zero-height
                // passes, where the weight would be meaningless.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    if (left == right || top == bottom) return;
                    RelativeLayout containeractionbar = (RelativeLayout) findViewById(R.id.choosebluetoothdevice_container_actionbar);

                    float actionbarweight = (float) CGlobalViewData.PercentActionBarTall;
                    // In landscape the weight is derived from the display width and
                    // PercentActionBarTall divided by the display height, so the bar keeps a
                    // height tied to the width rather than shrinking with the shorter side.
                    if (CToolSystem.DisplayHeight < CToolSystem.DisplayWidth)
                        actionbarweight =  (float)MGlobalViewData.PERCENT(CToolSystem.DisplayWidth,CGlobalViewData.PercentActionBarTall)/CToolSystem.DisplayHeight;
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) containeractionbar.getLayoutParams();
                    params.weight = actionbarweight;
                    containeractionbar.setLayoutParams(params);
                    // The action bar object is rebuilt on each accepted layout change, using the
                    // resized container.
                    cAetrActionBar = new CAetrActionBarWithIcon(containeractionbar,getString(R.string.Choose_bluetooth_device).concat(" ").concat("5.1.0"));
                }
            }
        });

        checkBTPermissions(this);


    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // The wrapped context carries the locale from MSettings, so every string this activity
        // loads uses the chosen language.
        Context context = updateBaseContextLocale(newBase);

        super.attachBaseContext(context);
    }

    private Context updateBaseContextLocale(Context context) {

        String language = MSettings.LocalLanguage;
        // With no saved language, the system default is used and written back to MSettings, so
        // later screens get the same value.
        if ( language == null) {
            language = Locale.getDefault().getLanguage();

            MSettings.LocalLanguage = language;
        }
        Locale locale = new Locale(language);
        // Changes the process-wide default locale as well, not only this activity's resources.
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }



    int PERMISSION_REQUEST_CODE_BT = 1013       ;
    /**
     * The permission check result is not used, so the explanation dialog appears on every call;
     * its positive button requests location and the Bluetooth scan, privileged and connect
     * permissions under PERMISSION_REQUEST_CODE_BT.
     */
    private void checkBTPermissions(Context context) {
        myLog("checkBTPermissions");
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

        myLog("not garanteed");
        AlertDialog permissionmessage = new AlertDialog.Builder(context)
                .setMessage(getString(R.string.This_app_collects_location_data_to_enable_access_to_your_bluetooth_card_reader_devices_even_when_the_app_is_closed_or_not_in_use_).concat("\n\r").concat(getString(R.string.No_location_data_is_transmitted_to_our_servers_it_s_only_necessary_for_bluetooth_communication_)))
                .setTitle(getString(R.string.Permission_request))
                .setIcon(R.drawable.bluetoothcardreader)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Yes_I_see), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions((Activity) ChooseBluetoothDevice.context,
                                new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_PRIVILEGED, Manifest.permission.BLUETOOTH_CONNECT  },
                                PERMISSION_REQUEST_CODE_BT);
                        }
                })
                .create();
        permissionmessage.show();

    }


    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        myLog("onRequestPermissionsResult");


        // Only grantResults[0] is checked, which is the ACCESS_FINE_LOCATION entry in both request
        // arrays that use this code.
        if(requestCode==PERMISSION_REQUEST_CODE_BT) {
            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                // Posts to this activity's own handler; sendingmessagetothis does nothing while
                // handler is null, and only createhandler sets it.
                sendingmessagetothis(CGlobalHandlerTypes.CreateBluetoothPairAgain);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Discovery restarts whatever the outcome of the request, including for other request
        // codes.
        StartBluetoothDiscovery();
	}


	protected void onDestroy(){
        super.onDestroy();
        try {
            // Wrapped because onBackPressed may already have unregistered the receiver, and a
            // second unregister throws IllegalArgumentException.
            unregisterReceiver(AddDiscoveredDevices);
        }catch(Exception e){
        }
        // Drops a pending ten-second discovery restart so it cannot fire after the activity is
        // gone.
        discoveryRestartHandler.removeCallbacksAndMessages(null);
        mBlueToothAdapter = null;
        LAccessories.dismissProgressDialog();
    }

	@Override
	public void onBackPressed() {
    	super.onBackPressed();
        try {
            unregisterReceiver(AddDiscoveredDevices);
        }catch(Exception e){
        }
        mBlueToothAdapter = null;
        LAccessories.dismissProgressDialog();
        // Backing out without a saved address clears the device type to NULL and persists it, so
        // no reader type stays selected without an address.
        if ( MSettings.BluetoothMacAddress.trim().equals("")){
            MSettings.device = CDevice_types.NULL;
            if (MiniGlobalDatas.database != null )
                MiniGlobalDatas.database.SAVE_device ();
        }

    }

    protected void onResume(){
        super.onResume();
    }

	@Override
	protected void onPause()
	{
	    super.onPause();
	}


    /**
     * Builds a new adapter over the static list on each call; the receiver calls it after each
     * found device to refresh the rows.
     */
    private void ManageList(){
        StyListAdapter mstylistadapter = new StyListAdapter(this, list);
        listView = (ListView) findViewById(R.id.mchooseStyListView);
        listView.setAdapter(mstylistadapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if ( arrayForBlueToothDevice == null ) return;
                // Guards against a row with no matching device object, since the list and array
                // are filled separately.
                if (i>=arrayForBlueToothDevice.size() ) return;
                myLog("choose a device");
                LAccessories.showProgressDialog(context);
                LBluetoothDevicesStr bluetoothdevice = arrayForBlueToothDevice.get(i);
                // The hardware address (toString() hides it on newer Android). The address and
                // name are saved before pairing starts.
                MSettings.BluetoothMacAddress = bluetoothdevice.device.getAddress();
                // Address and name are stored in MSettings and the database before PAIR, because
                // PAIR finishes this activity at once.
                MSettings.BluetoothMacAddressName = bluetoothdevice.name;
                if ( MiniGlobalDatas.database != null ){
                    MiniGlobalDatas.database.SAVE_Bluetooth_MacAddress_Name();
                    MiniGlobalDatas.database.SAVE_Bluetooth_MacAddress();
                }
                PAIR(bluetoothdevice.device);

                // After pairing starts, the bluetooth type is kept and copied into CGlobalDatas;
                // front and front005 are both normalised to front005 so the rest of the app sees
                // one front type.
                if ( MSettings.device.equals(CDevice_types.bluetooth)){
                    LAccessories.showProgressDialog(context);
                    CGlobalDatas.device = MSettings.device = CDevice_types.bluetooth;
                }else if ( MSettings.device.equals(CDevice_types.front)
                        ||
                        MSettings.device.equals(CDevice_types.front005)
                ){
                    LAccessories.showProgressDialog(context);
                    CGlobalDatas.device = MSettings.device = CDevice_types.front005;
                }
            }
        });
    }


    /**
     * Renders each name from the shared list into a one-line row layout.
     */
    private class StyListAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final ArrayList<String> itemname;

        public StyListAdapter(Context context, ArrayList<String> itemname) {
            super(context, R.layout.activity_mchoose_bluetooth_device_line, itemname);
            this.context = context;
            this.itemname = itemname;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A fresh row is inflated on every call and the recycled view is not reused; on any
            // failure the error is logged and null is returned.
            View rowView = null;
            try {
                LayoutInflater inflater = LayoutInflater.from(context);
                rowView = inflater.inflate(R.layout.activity_mchoose_bluetooth_device_line, null, true);
                TextView txtTitle = (TextView) rowView.findViewById(R.id.mchoosebluetoothdevice_textView);
                txtTitle.setText(itemname.get(position));
            }catch(Exception e){
                LAccessories.myLogError(ChooseBluetoothDevice.group, "getView" + e.getMessage());
                return null;
            }
            return rowView;
        }

    }
    /**
     * Duplicates are detected by the trimmed device name, not the address, so two devices with the
     * same name appear once; a device with a null name throws NullPointerException here.
     */
    private Boolean IsDeviceInList (BluetoothDevice device) {
        if ( list == null ) return false;
        if ( list.size() == 0 ) return false;

        for ( int i = 0 ; i < list.size() ; i++){
            if ( device.getName().trim().equals(list.get(i)) ) return true;
        }
        return false;
    }

    private final BroadcastReceiver AddDiscoveredDevices = new BroadcastReceiver( ) {
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                myLog("intent.getAction()=" + action);
                // A new device has been discovered
                if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    myLog("BluetoothDevice = " + device.getName());

                    if (IsDeviceInList(device)) return;

                    LBluetoothDevicesStr bluetoothdevice = new LBluetoothDevicesStr();
                    bluetoothdevice.name = device.getName();
                    bluetoothdevice.device = device;
                    String deviceName = device.getName();

                    myLog("MSettings.device = " + MSettings.device.name()+" device name = >" + deviceName + "<");

                    // Front readers accept only names longer than three characters that start with
                    // "AC_" or equal "Dual-SPP" after trimming; "AC_42" is added, "Pen" is too
                    // short and is skipped.
                    if (MSettings.device.equals(CDevice_types.front)
                            ||
                            MSettings.device.equals(CDevice_types.front005)
                    ) {
                        if (deviceName.length() > 3){
                            if (deviceName.substring(0, 3).equals("AC_")) {
                                list.add(bluetoothdevice.name);
                                arrayForBlueToothDevice.add(bluetoothdevice);
                                LAccessories.dismissProgressDialog();
                            }else if ( deviceName.trim().equals("Dual-SPP")) {
                                list.add(bluetoothdevice.name);
                                arrayForBlueToothDevice.add(bluetoothdevice);
                                LAccessories.dismissProgressDialog();
                            }
                        }
                    }else{

                        // Other types get the opposite filter: names longer than three characters
                        // that neither start with "AC_" nor equal "Dual-SPP", so "AC_42" is
                        // rejected here and "Printer" is added.
                        if ( deviceName.length() > 3 && !deviceName.substring(0, 3).equals("AC_") && !deviceName.trim().equals("Dual-SPP")) {
                            list.add(bluetoothdevice.name);
                            arrayForBlueToothDevice.add(bluetoothdevice);
                            LAccessories.dismissProgressDialog();
                        }
                    }

                    ManageList();


                }
                else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    myLog("FinishDiscoveryBluetooth");
                    // Discovery ends after a fixed scan; with nothing accepted, it restarts after
                    // 10 * 1000 = 10000 ms and the progress dialog stays up, otherwise the dialog
                    // is dismissed.
                    if ( arrayForBlueToothDevice.size() == 0) {
                        discoveryRestartHandler.postDelayed(new Runnable() {
                            public void run() {
                                StartBluetoothDiscovery();
                            }
                        }, 10 * 1000);
                    }else{
                        LAccessories.dismissProgressDialog();
                    }
                }
                else if (action.equals(PAIRING_REQUEST)) {
                    // Pairing requests are only logged; confirmation is attempted in PAIR instead.
                    myLog("BluetoothDevice.ACTION_PAIRING_REQUEST");
                }
            }catch(Exception e){
                LAccessories.myLogError(group,"Remotedevicediscovered permissionReceiver Exception="+e.getLocalizedMessage());
            }
        }
    };


    /**
     * Bonding runs on a new thread, and the activity finishes on the calling thread without
     * waiting for it.
     */
    public void PAIR(BluetoothDevice device) {

        new Thread(new Runnable() {
            public void run() {

                try{
                    if(device == null ) return;
                    myLog("PAIR = " + device.getName());
                    try {
                        // Handled separately so a denied confirmation still lets createBond run.
                        device.setPairingConfirmation(true);
                    } catch (SecurityException se) {
                        LAccessories.myLogError(group,"PAIR confirmation exception = "+se.getLocalizedMessage());
                    }
                    device.createBond();

                }catch(Exception e){
                    LAccessories.myLogError(group,"PAIR exception = "+e.getLocalizedMessage());
                }
                // Runs after the bond attempt whether or not it succeeded, telling the service
                // again to stop its devices.
                StopDevices();
            }
        }).start();

        finish();
    }

    private void unpairDevice(BluetoothDevice device) {
        try {
            myLog("unpairDevice = " + device.toString());
            // removeBond is reached through reflection; if the call throws, the database record is
            // kept because DeleteBluetoothDevice is skipped.
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
            DeleteBluetoothDevice();
        } catch (Exception e) {
            LAccessories.myLogError(group, "unpairDevice Exception = " + e.getMessage());
        }
    }

    private void DeleteBluetoothDevice(){
        myLog("DeleteBluetoothDevice");
        if ( MiniGlobalDatas.database != null ) MiniGlobalDatas.database.DeleteBluetoothDevice();
    }

    private void StartBluetoothDiscovery(){
        LAccessories.showProgressDialog(context);
        if ( mBlueToothAdapter != null ) mBlueToothAdapter.startDiscovery();
    }

    /**
     * Returns true for every type other than front; for front the name must equal "DUAL-SPP" or
     * start with "AC_", both ignoring case, so "ac_1" and the three-letter "AC_" pass, while "AB"
     * returns false.
     */
    private Boolean IsFrontdevice(String deviceName) {
        if ( !MSettings .device.equals( CDevice_types.front) ) return true ;

        if ( deviceName.toUpperCase( ).equals("DUAL-SPP") ) return true ;
        if ( deviceName.length( ) < 3 ) return false ;
        if ( deviceName.substring( 0 , 3 ).toUpperCase( ).equals("AC_") ) return true ;
        return false ;
    }

    /**
     * Replaces arrayForBlueToothDevice with a new list and adds bonded devices; only the front
     * type applies the "AC_" or "Dual-SPP" name filter, while front005 and other types add every
     * bonded device.
     */
    private void CollectPairedBluetotthDecices(){
        arrayForBlueToothDevice = new ArrayList<LBluetoothDevicesStr>();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) return ;

        Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
        if (bondedDevices.size() > 0) {
            for (BluetoothDevice device : bondedDevices) {
                LBluetoothDevicesStr bluetoothdevice = new LBluetoothDevicesStr();
                bluetoothdevice.name = device.getName();
                bluetoothdevice.device = device;
                String deviceName = device.getName();

                if (!IsDeviceInList(device)) {

                    if ( MSettings .device .equals( CDevice_types.front )) {
						if (deviceName.length() > 3) {
							if (deviceName.substring(0, 3).equals("AC_")) {
								list.add(bluetoothdevice.name);
								arrayForBlueToothDevice.add(bluetoothdevice);
							} else if (deviceName.trim().equals("Dual-SPP")) {
								list.add(bluetoothdevice.name);
								arrayForBlueToothDevice.add(bluetoothdevice);
							}
						}
					}else{
						list.add(bluetoothdevice.name);
						arrayForBlueToothDevice.add(bluetoothdevice);
					}
                 }
            }
        }
    }

    private void StopDevices()  {
        myLog ( "StopDevices") ;
        sendmessagetoservice(CGlobalHandlerTypes.StopDevices);
    }

    private void StartDevice()  {
        myLog ( "StartDevice = "+MSettings.device.name()) ;
        sendmessagetoservice(CGlobalHandlerTypes.StartDevice);
    }

    /**
     * Sends the enum ordinal as the message code; the receiving side must decode it with the same
     * enum order. Nothing is sent while the service handler is null.
     */
    private void sendmessagetoservice( CGlobalHandlerTypes types ){

        if ( MiniGlobalDatas.handlerMiniManagerService == null ) return;

        Message m = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        m.what = types.ordinal();
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(m);
    }

    /**
     * Creates the handler only once, on the thread that calls this method.
     */
    private void createhandler( ){
        if( handler == null ) {
            MyCallback callback = new MyCallback();
            handler = new Handler(callback );
        }
    }
    private void sendingmessagetothis(CGlobalHandlerTypes types ) {

        if ( handler == null ) return;
        Message msg = Message.obtain(null, types.ordinal());
        msg.what = types.ordinal();
        handler.sendMessage(msg);
        myLog("message has been sent actualmessage = "+types.name());

    }
    
    class MyCallback implements Handler.Callback {
         @Override
        public boolean handleMessage(Message msg) {
        // msg.what is an ordinal from sendingmessagetothis and indexes CGlobalHandlerTypes.values
        // directly, so the enum order must not change between sender and receiver.
        CGlobalHandlerTypes types = CGlobalHandlerTypes.values[msg.what];
        myLog("handlerTypes = "+types.name());
             switch (types) {
                 case CreateBluetoothPair:
                 try {
                     // The dialog requests only ACCESS_FINE_LOCATION with the same request code,
                     // so the answer also arrives in onRequestPermissionsResult.
                     AlertDialog permissionmessage = new AlertDialog.Builder(context)
                             .setMessage(getString(R.string.This_app_collects_location_data_to_enable_access_to_your_bluetooth_card_reader_devices_even_when_the_app_is_closed_or_not_in_use_).concat("\n\r").concat(getString(R.string.No_location_data_is_transmitted_to_our_servers_it_s_only_necessary_for_bluetooth_communication_)))
                             .setIcon(R.drawable.bluetoothcardreader)
                             .setCancelable(true)
                             .setPositiveButton(getString(R.string.Yes_I_see), new DialogInterface.OnClickListener() {
                                 public void onClick(final DialogInterface dialog, int id) {
                                     ActivityCompat.requestPermissions((Activity) context,
                                             new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                             PERMISSION_REQUEST_CODE_BT);
                                 }
                             })
                             .create();
                     permissionmessage.show();
                 } catch (Exception e) {
                 }
                 break;
                 case CreateBluetoothPairAgain:
                    // Pairs again only when a device is already set in choosendevice; otherwise
                    // the message has no effect.
                    if ( choosendevice != null ){
                        myLog("choosendevice = "+choosendevice.getName());
                        PAIR(choosendevice);
                    }

                 break;
                 default:
                 break;
             }
             // Returning true marks every message type as handled, including unknown ones.
             return true;
         }
     }


    private static void myLoge (String group , String message){
        if (debug)   Log.e(group , message);
    }
    private static void myLoge (String message){
        if (debug)	myLoge (group , message);
    }
    /**
     * Debug messages go both to the library logger and to logcat at error level.
     */
    private static void myLog  (String group , String message){
        if (debug)  MAccessories.myLog (group , message);
        if (debug)   myLoge (group , message);}
    private  static void myLog  (String message){
        if (debug)	myLog  (group , message);
    }

}
