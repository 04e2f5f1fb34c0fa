/*
 * Lets the user pick a Bluetooth card reader to use as the front device. On creation it tells the
 * service to stop its devices, removes the bond of any previously stored reader, registers a
 * receiver for discovery broadcasts and, once location permission is granted, starts discovery.
 * Found devices are filtered by name according to MSettings.device and appended to the shared
 * list, whose names the ListView shows, and to arrayForBlueToothDevice, which holds the matching
 * device objects. The two lists must stay index-aligned because a click reads the device at the
 * clicked row's position. Picking a row stores the address and name in MSettings and the database,
 * then PAIR bonds the device on a background thread and closes the activity.
 */
package eu.renvirel.wtcd.minimanager.Settings;

import MelsaTec.LBluetoothDevicesStr;

import android.Manifest;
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
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class ChooseFrontDevice extends FragmentActivity {
    /**
     * Row labels shown by the list adapter; being static, it is shared across instances and is
     * cleared in onCreate before discovery refills it.
     */
    static final ArrayList<String> list=new ArrayList<String>();
    /**
     * Cached across activity instances; onCreate looks up the default adapter only while this is
     * still null.
     */
    static BluetoothAdapter mBlueToothAdapter = null;
    static Handler handlerChooseBluetoothDevice=null;
    /**
     * Gates every logging helper at the bottom of the class.
     */
    static Boolean debug = CGlobalDatas.Debug_version;
    static String group = "ChooseFrontDevice";
    ListView listView = null;
    Context context=null;
    CAetrActionBarWithIcon cAetrActionBar = null;
    /**
     * Action string for the pairing-request broadcast, registered together with the discovery
     * actions; receiving it is only logged.
     */
    final String PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
    /**
     * Device objects parallel to list: entry i describes row i, so both are always appended
     * together.
     */
    ArrayList<LBluetoothDevicesStr> arrayForBlueToothDevice=null;
    /**
     * Request code that ties the permission request made from the dialog to
     * onRequestPermissionsResult.
     */
    int PERMISSION_REQUEST_CODE_BT=1013;
    @Override
    protected  void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_front_device);
        context = this;
        // Tells the service to stop its devices before the reader selection is changed.
        StopDevices();
        try {
            if (mBlueToothAdapter == null)
                mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Without a Bluetooth adapter the screen has nothing to do, so it closes at once.
            if (mBlueToothAdapter == null)
            {
                finish();
                return;
            }
        }catch (Exception e)
        {

            LAccessories.myLogError(group,"mBlueToothAdapter exception = "+e.getLocalizedMessage());
        }



        // Turns Bluetooth on if it is off, since discovery and bonding need it; enable() returns
        // before the radio is actually on.
        if (mBlueToothAdapter.isEnabled() ==false) mBlueToothAdapter.enable();
        // A stored address means a reader was chosen before; unpairDevice removes its bond and, on
        // success, deletes the stored device from the database.
        if  (MSettings.BluetoothMacAddress.equals("")==false)
        {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice BD =mBluetoothAdapter.getRemoteDevice(MSettings.BluetoothMacAddress);
            unpairDevice(BD);
        }

        CollectPairedBluetotthDecices();
        // Found-device, discovery start and finish, and pairing-request broadcasts all go to
        // AddDiscoveredDevices; it is unregistered again in onDestroy and onBackPressed.
        IntentFilter intent = new IntentFilter ( BluetoothDevice.ACTION_FOUND );
        intent.addAction ( BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intent.addAction ( BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intent.addAction ( PAIRING_REQUEST);
        context.registerReceiver (AddDiscoveredDevices, intent );
        arrayForBlueToothDevice=new  ArrayList<LBluetoothDevicesStr>();
        list.clear();
        // Binds an adapter to list before discovery starts, so found devices can be shown as they
        // arrive.
        ManageList();
        // Discovery starts from here directly, or later from onRequestPermissionsResult after the
        // user grants the permission.
        checkBTPermissions(this);




    }
    /**
     * Checks fine location permission; when it is missing, an explanation dialog is shown first
     * and the system request is made only after the user taps the positive button. When it is
     * present, discovery starts at once.
     */
    private void checkBTPermissions(Context context) {
        myLog("checkBTPermissions");
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // Any value other than 0, which is PERMISSION_GRANTED, means the permission is missing.
        if (permissionCheck != 0) {
            new AlertDialog.Builder(context)
                    .setMessage(getString(R.string.This_app_collects_location_data_to_enable_access_to_your_bluetooth_card_reader_devices_even_when_the_app_is_closed_or_not_in_use_)
                    .concat("\n\r")
                    .concat(getString(R.string.No_location_data_is_transmitted_to_our_servers_it_s_only_necessary_for_bluetooth_communication_)))
                    .setTitle(getString(R.string.Permission_request)).setIcon(R.drawable.cardreadersmalicon)
                    .setCancelable(true)

                    .setPositiveButton(getString(R.string.Yes_I_see), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(ChooseFrontDevice.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE_BT);
                        }
                    }).create().show();
        }else StartBluetoothDiscovery();
    }
    /**
     * Discovery starts only for this class's request code with the first result granted; a denial
     * leaves the screen open without discovery.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE_BT)
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                StartBluetoothDiscovery();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            // Wrapped because the receiver may already have been unregistered in onBackPressed,
            // and unregistering twice throws IllegalArgumentException.
            unregisterReceiver(AddDiscoveredDevices);


        }catch (Exception ex){}

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        try {  unregisterReceiver(AddDiscoveredDevices);} catch (Exception e){}
        // Leaving without a chosen address resets the device type to NULL and saves it, so no
        // reader type stays selected.
        if(MSettings.BluetoothMacAddress.trim().equals(""))
        {
            MSettings.device=CDevice_types.NULL;
            if (MiniGlobalDatas.database != null) MiniGlobalDatas.database.SAVE_device();
        }
    }

    /**
     * Wraps the base context so every resource lookup in this activity uses the language from
     * MSettings.LocalLanguage.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        String language = MSettings.LocalLanguage;
        // When no language is stored, the system default is used and also written back to
        // MSettings, so later screens use the same one.
        if (language == null)
        {
            language=Locale.getDefault().getLanguage();
            MSettings.LocalLanguage = language;
        }
        Locale locale = new Locale(language);
        // This also changes the process-wide default locale, which affects formatting elsewhere in
        // the app.
        Locale.setDefault(locale);
        return updateResourcesLocale(context, locale);
    }

    /**
     * Sets the locale on the current configuration and returns a context created from it.
     */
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

    /**
     * Creates a fresh adapter over list each time it is called, including after every device found
     * by the receiver, and installs the click handler that selects a reader.
     */
    private void ManageList()
    {
        StyListAdapter customAdapter = new StyListAdapter(this, list);
        listView = (ListView)findViewById(R.id.frontdeviceStyListView);
        listView.setAdapter(customAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The checks ignore a click on a row that has no matching entry in
                // arrayForBlueToothDevice.
                if (arrayForBlueToothDevice==null)               return;
                if (position>=arrayForBlueToothDevice.size())                return;
                myLog("choose a device");
                LAccessories.showProgressDialog(context);
                LBluetoothDevicesStr Bd=arrayForBlueToothDevice.get(position);
                // PAIR sets the same address again.
                MSettings.BluetoothMacAddress=Bd.device.getAddress();
                MSettings.BluetoothMacAddressName=Bd.name;
                if (MiniGlobalDatas.database != null) {
                    MiniGlobalDatas.database.SAVE_Bluetooth_MacAddress_Name();
                    MiniGlobalDatas.database.SAVE_Bluetooth_MacAddress();
                    // The service gets StartDevice here, and gets StopDevices later from the
                    // background thread started by PAIR.
                    sendmessagetoservice(CGlobalHandlerTypes.StartDevice);
                }
                // PAIR also stores the device type as front, saves the type, address and name, and
                // finishes the activity.
                PAIR(Bd.device);
                if (MSettings.device.equals(CDevice_types.bluetooth)) {
                    LAccessories.showProgressDialog(context);
                    MSettings.device=CDevice_types.bluetooth;
                }
                else if (MSettings.device.equals(CDevice_types.front) ||  MSettings.device.equals(CDevice_types.front005))
                {
                    LAccessories.showProgressDialog(context);
                    MSettings.device=CDevice_types.front005;
                }}
        });
    }
    /**
     * Shows each string of the given list in its own row layout, inflating a new row for every
     * position; if building a row fails, the error is logged and null is returned.
     */
    private class StyListAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final ArrayList<String> itemname;
        public StyListAdapter(Context context, ArrayList<String> itemname) {
            super(context, R.layout.activity_mchoose_bluetooth_device_line, itemname);
            this.context=context;
            this.itemname=itemname;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            try {


                LayoutInflater inflater = LayoutInflater.from(context);
                View rowView=inflater.inflate(R.layout.activity_mchoose_bluetooth_device_line, null, true);
                TextView txtTitle = (TextView) rowView.findViewById(R.id.mchoosebluetoothdevice_textView);
                txtTitle.setText(itemname.get(position)  );



                return rowView;
            } catch (Exception e)
            {
                LAccessories.myLogError(group,"getView"+e.getMessage());
                return null;
            }}
    }

    /**
     * Shows the progress dialog, which is dismissed when a matching device is found or when a
     * finished discovery has at least one device. startDiscovery returns at once, and results
     * arrive later in AddDiscoveredDevices.
     */
    private void StartBluetoothDiscovery()
    {
        LAccessories.showProgressDialog(context);
        myLog("StartBluetoothDiscovery");
        if (mBlueToothAdapter!=null)
        mBlueToothAdapter.startDiscovery();
    }

    /**
     * Receives discovery broadcasts. Found devices that match the name rules are added to both
     * lists. A finished discovery with no matches is restarted, and pairing requests are only
     * logged.
     */
    private final BroadcastReceiver AddDiscoveredDevices = new BroadcastReceiver () {
        @Override
        public void onReceive( final Context  context, Intent  intent ) {
            try {
                final String action  = intent.getAction();
                myLog("intent.getAction()="+action);
                if( action.equals(BluetoothDevice.ACTION_FOUND) ) {

                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE) ;
                    myLog("BluetoothDevice = "+device.getName());
                    // Duplicates are detected by name, so a second device with the same name as a
                    // listed one is ignored.
                    if (IsDeviceInList(device)) return ;
                    LBluetoothDevicesStr Bluetoothdevicestr = new LBluetoothDevicesStr();
                    Bluetoothdevicestr.name=device.getName();
                    Bluetoothdevicestr.device=device;
                    String devicecomparisontextname=device.getName();
                    myLog("MSettings.device = "+MSettings.device.name()+" device name = >"+devicecomparisontextname+"<");
                       // For front types, only names longer than three characters that start with
                       // "AC_" or equal "Dual-SPP" after trimming are listed. For any other type,
                       // names longer than three characters that match neither are listed. For
                       // example, "AC_1234" appears only for front or front005, "Phone" only for
                       // other types, and "ABC" never, because its length is not above 3.
                       if (MSettings.device.equals(CDevice_types.front) || MSettings.device.equals(CDevice_types.front005)) {
                            if (devicecomparisontextname.length()>3) {
                                if  (devicecomparisontextname.substring(0,3).equals("AC_"))
                                    {list.add(Bluetoothdevicestr.name);
                                        arrayForBlueToothDevice.add(Bluetoothdevicestr);
                                        LAccessories.dismissProgressDialog();}
                                else if (devicecomparisontextname.trim().equals("Dual-SPP")) {
                                    list.add(Bluetoothdevicestr.name);
                                    arrayForBlueToothDevice.add(Bluetoothdevicestr);
                                    LAccessories.dismissProgressDialog();
                                }
                            }
                        }
                        else if (devicecomparisontextname.length()>3 &&  (devicecomparisontextname.substring(0,3).equals("AC_")==false)  &&  (devicecomparisontextname.trim().equals("Dual-SPP")==false)   )
                        {list.add(Bluetoothdevicestr.name);
                            arrayForBlueToothDevice.add(Bluetoothdevicestr);
                            LAccessories.dismissProgressDialog();}

                    // Rebuilds the adapter so the new row is shown.
                    ManageList();

                }
                else
                if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    // Runs on its own thread because the 10-second sleep would otherwise block the
                    // main thread that delivers broadcasts. While nothing has matched, discovery
                    // restarts after each wait, so it keeps repeating until a device is listed or
                    // the receiver is unregistered.
                    new Thread(new Runnable() {
                        public void run() {
                            myLog("FinishDiscoveryBluetooth");
                            if (arrayForBlueToothDevice.size()==0) {
                                try {
                                    Thread.sleep(10000);
                                } catch (InterruptedException e) {
                                }

                                StartBluetoothDiscovery();
                            }
                            else {
                                LAccessories.dismissProgressDialog();
                            }
                        }
                    }).start();
                }
                else if(action.equals(PAIRING_REQUEST)){
                    myLog("BluetoothDevice.ACTION_PAIRING_REQUEST");
                }

            } catch (Exception e){
                // Any failure, such as a device whose getName() returns null, is logged and that
                // broadcast is dropped.
                LAccessories.myLogError(group,"Remotedevicediscovered permisionReceiver Exception="+e.getLocalizedMessage());
            }

        }
    };
    /**
     * Replaces arrayForBlueToothDevice with an empty list and walks the bonded devices. A bonded
     * device is considered only when IsDeviceInList finds its name in list. Front types then keep
     * only "AC_" or "Dual-SPP" names, and other types keep every such device.
     */
    private void CollectPairedBluetotthDecices()
    {
        arrayForBlueToothDevice=new  ArrayList<LBluetoothDevicesStr>();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter==null) return;
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                LBluetoothDevicesStr Bd=new LBluetoothDevicesStr();
                Bd.name=device.getName();
                Bd.device=device;
                String devicecomparisontextname=device.getName();
                if (IsDeviceInList(device))
                {
                    if (MSettings.device.equals(CDevice_types.front) || MSettings.device.equals(CDevice_types.front005)) {
                        if (devicecomparisontextname.length()>3) {
                            if  (devicecomparisontextname.substring(0,3).equals("AC_"))
                            {list.add(Bd.name);
                                arrayForBlueToothDevice.add(Bd);
                            }
                            else if (devicecomparisontextname.trim().equals("Dual-SPP"))
                            {list.add(Bd.name);
                                arrayForBlueToothDevice.add(Bd);
                            }
                        }
                    }
                    else     {list.add(Bd.name);
                        arrayForBlueToothDevice.add(Bd);}
                }
            }       }
    }
    /**
     * Compares the trimmed device name exactly with each listed name and returns false at once for
     * an empty list.
     */
    private Boolean IsDeviceInList(BluetoothDevice bd)
    {
        if (list==null) return false;
        if (list.size()==0) return false;
        for(int i=0;i<list.size();i++)
        {
            String nameinlist=list.get(i);
            String namebd=bd.getName().trim();
            if (namebd.equals(nameinlist)) return true;
        }
            return false;
    }
    /**
     * Calls removeBond through reflection. On success the stored device is deleted from the
     * database; on any failure, such as a missing method or an invocation error, only a log is
     * written and the stored entry is kept.
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            myLog("unpairDevice = " + device.toString());
            // removeBond is hidden API, reached through reflection
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
            DeleteBluetoothDevice();
        } catch (Exception e) {
            LAccessories.myLogError(group,  "unpairDevice Exception = " + e.getMessage());
        }
    }

    private void DeleteBluetoothDevice()
    {
        myLog("DeleteBluetoothDevice");
        if (MiniGlobalDatas.database != null) MiniGlobalDatas.database.DeleteBluetoothDevice();
    }
    /**
     * Stores the device as a front reader in MSettings and the database before bonding, so the
     * choice persists even if bonding fails. Bonding runs on a new thread, and the activity
     * finishes immediately without waiting for it.
     */
    public void  PAIR(final BluetoothDevice bluetoothdevice)
    {
        MSettings.device=CDevice_types.front;
        MSettings.BluetoothMacAddress=bluetoothdevice.getAddress();
        MSettings.BluetoothMacAddressName=bluetoothdevice.getName().trim();
        if (MiniGlobalDatas.database != null) {
            MiniGlobalDatas.database.SAVE_device();
            MiniGlobalDatas.database.SAVE_Bluetooth_MacAddress();
            MiniGlobalDatas.database.SAVE_Bluetooth_MacAddress_Name();
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (bluetoothdevice==null) return;
                    myLog("PAIR = "+bluetoothdevice.getName());
                    // A SecurityException from setPairingConfirmation without privileged
                    // Bluetooth permission is logged and createBond still runs. StopDevices below still runs.
                    try {
                        bluetoothdevice.setPairingConfirmation(true);
                    } catch (SecurityException se) {
                        LAccessories.myLogError(group,"PAIR confirmation exception = "+se.getLocalizedMessage());
                    }
                    bluetoothdevice.createBond();
                } catch (Exception e) {
                    LAccessories.myLogError(group,"PAIR exception = "+e.getLocalizedMessage());
                }
                // StopDevices is sent after createBond has been called or has thrown, in either
                // case.
                StopDevices();
            }
        }).start();
        finish();
    }
    private void StopDevices()
    {
        myLog("StopDevices");
        sendmessagetoservice(CGlobalHandlerTypes.StopDevices);
    }

    /**
     * The message code is the enum ordinal, so the service must read it with the same
     * CGlobalHandlerTypes order; without a service handler the call does nothing.
     */
    private void sendmessagetoservice(CGlobalHandlerTypes type)
    {
        if (MiniGlobalDatas.handlerMiniManagerService==null) return;
        Message msg = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        msg.what = type.ordinal();
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
    }

    /**
     * Logging helper that writes a Logcat error entry only when debug is true.
     */
    private static void myLoge(String s,String q)
    {
        if (debug==true)
            Log.e(s,q);
    }

    /**
     * Uses group as the tag and writes only in debug builds.
     */
    private static void myLoge(String q)
    {
        if (debug==true)
            myLoge(group,q);
    }

    /**
     * In debug builds, writes the message both through MAccessories and as a Logcat error entry
     * under the given tag.
     */
    private static void myLog(String s,String q)
    {
        if (debug)
        {
            MAccessories.myLog(s,q);
            myLoge(s,q);}
    }

    /**
     * One-argument form used throughout the class; it tags every entry with group.
     */
    private static void myLog(String q)
    {
        if (debug==true)
            myLog(group,q);
    }
}
