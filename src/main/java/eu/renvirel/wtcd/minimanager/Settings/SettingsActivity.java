package eu.renvirel.wtcd.minimanager.Settings;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CProgramStatement;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.CAetrActionBarWithIcon;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolSystem;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalViewData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolSystem;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Settings.WebShop.GooglePlayBilling;

import java.util.Locale;

import static eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings.device;
import static eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalViewData.PercentActionBarTall;

/**
 * This screen picks the card reader type (USB, Bluetooth, or front device), stores it in MSettings
 * and CGlobalDatas, and saves it. It also asks for Bluetooth permissions and guards dialogs
 * against duplicates.
 */
public class SettingsActivity extends FragmentActivity {
    public static Handler handlersettingsactivity;
    static Boolean debug = CGlobalDatas.Debug_version;
    //  group for the logging messages
    static String group = "SettingActivity";
    //  Standard ActionBar
    CAetrActionBarWithIcon cAetrActionBar=null;
    Context context = null;
    private enum AlertStr {Null, bluetoothdevicechanging, frontdevicechanging, notsupported, permissionrequest};

    Boolean orderrequest_lock= false;
    Boolean Get_Permission_For_Bluetooth_lock=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        new CToolSystem(SettingsActivity.this);
        new MToolSystem(SettingsActivity.this);
        context = this;
        // The handler is created before any click or permission result can send a message to it.
        createHandler_for_settingsactivity();
        //  Resize the actionbar whenever the layout of the screen changes.
        LinearLayout linearLayout = findViewById(R.id.msettings__container_main);
        linearLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
              @Override
              public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                  // setLayoutParams below requests another layout pass. This check keeps that
                  // pass, whose bounds have not changed, from rebuilding the action bar again.
                  if (
                          left != oldLeft ||
                          top !=  oldTop ||
                          right != oldRight ||
                          bottom != oldBottom){
                        // Zero-width or zero-height layouts are skipped, since the height computed
                        // below would be zero.
                        if (left!=right && top != bottom){
                               //---Modify the layout of the actionbar--->
                               setradiobuttons(device);
                               RelativeLayout relativeLayout = findViewById(R.id.msettings_container_actionbar);
                               float playingwithfloat_Height;
                               if (CToolSystem.DisplayHeight>=CToolSystem.DisplayWidth) {
                                   playingwithfloat_Height = (float) PercentActionBarTall;
                               }else {
                                   // In portrait the percentage is used as is. In landscape it is
                                   // rescaled by width over height, so the bar keeps about the
                                   // same absolute size as in portrait.
                                   playingwithfloat_Height=(float)MGlobalViewData.PERCENT(CToolSystem.DisplayWidth,PercentActionBarTall)/CToolSystem.DisplayHeight;
                               }
                               // This is a fraction of the container's actual height. For example,
                               // a fraction of 0.1 on a 1000-pixel container gives 100.
                               playingwithfloat_Height = (bottom-top) * playingwithfloat_Height;
                               // The cast truncates, so 100.9 pixels becomes 100.
                               int actionBarHeight = (int)(playingwithfloat_Height);
                               LinearLayout.LayoutParams params;
                               params = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
                               params.height=actionBarHeight;
                               relativeLayout.setLayoutParams(params);
                               /***********    Standard action bar   ********/
                               cAetrActionBar = new CAetrActionBarWithIcon(relativeLayout,getString(R.string.Settings));
                           }}
              }
        });
        /**    End of of the manipulation of the layout of the actionbar **/
        myLog("onCreate SettingsActivity");

    }

   @Override
    protected void onResume() {
        super.onResume();
       myLog("MainActivity.programStatement = " + MiniGlobalDatas.programStatement);
        if (MiniGlobalDatas.programStatement.equals(CProgramStatement.finish)) {
            // finish() does not end this method; the checks below still run during this resume.
            finish();
        }
        if (MiniGlobalDatas.programStatement.equals(CProgramStatement.cardreading)) {
            // Registration comes before device selection. While any of these fields is blank or
            // GDPR is not accepted, the registration screen is opened and nothing else is checked.
            if (MSettings.EmailAddress.trim().equals("") ||
                    MSettings.DriverFirstName.trim().equals("") ||
                    MSettings.DriverLastName.trim().equals("") ||
                    !MSettings.AcceptGDPR
            ) {
                Intent intent = new Intent(this, registration.class);
                SettingsActivity.myLog("registration", "StartRegistration 3.");
                intent.putExtra("RegistrationMessage", false);
                startActivity(intent);
                return;
            }//  Set the device to use in case of the device type value is
            //  null.
            if (MSettings.device.equals(CDevice_types.NULL)){
                myLog("Device settings");
                device = CDevice_types.usb;
                CGlobalDatas.device = device;
                MSettings.device = device;
                if (MiniGlobalDatas.database != null) MiniGlobalDatas.database.SAVE_device();
                return;
            }
        }else {
            if (MiniGlobalDatas.programStatement.equals(CProgramStatement.demo)) {
            }
        }
        //  Without a Bluetooth address only the USB device can be used.
        if (MSettings.BluetoothMacAddress.trim().equals("")){
            //  Set the form elements to choose device.
            CheckBox checkBox;
            checkBox = (CheckBox) findViewById(R.id.bluetoothcardreadercheckbox);
            checkBox.setChecked(false);
            checkBox = (CheckBox) findViewById(R.id.frontdevicecheckbox);
            checkBox.setChecked(false);
            // The device is written and saved only when it actually changes, avoiding a database
            // write on every resume.
            if (!MSettings.device.equals(CDevice_types.usb)){
                device = CDevice_types.usb;
                CGlobalDatas.device = device;
                MSettings.device=device;
                if (MiniGlobalDatas.database != null) MiniGlobalDatas.database.SAVE_device();
            }
        }
    }

    /**
     * Releases the handler of the SettingsActivity.
     * If no device type is set, the program is marked to finish.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (handlersettingsactivity != null){
            handlersettingsactivity .removeCallbacksAndMessages(null);
        }
        // Clearing the static reference lets the next onCreate build a handler whose callback
        // belongs to the new instance. Any message sent after this point is dropped by
        // sendingmessagetothis.
        handlersettingsactivity=null;
        System.gc();
        // Leaving without a chosen device sets the program state to finish, which onResume treats
        // as a request to close.
        if (MSettings.device.equals(CDevice_types.NULL)){
            MiniGlobalDatas.programStatement = CProgramStatement.finish;
        }
    }

    /**
     *  If the device type value is set go back to previous
     *  activity, otherwise ask for choosing a device.
     */
    @Override
    public void onBackPressed(){
        // Back is refused until a device is chosen; the choose-device dialog is shown instead.
        if (MSettings.device.equals(CDevice_types.NULL)){
            sendingmessagetothis(CGlobalHandlerTypes.ChooseDevice);
        }else{
            // The service is told to start the device before the choice is saved and the activity
            // closes.
            sendingmessagetoservive(CGlobalHandlerTypes.StartDevice);
            if (MiniGlobalDatas.database != null) MiniGlobalDatas.database.SAVE_device();
            Intent intent = new Intent();
            intent.putExtra("message","get device");
            setResult(RESULT_OK,intent);
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Applies the language setting of the program to the base context.
     * @param newBase
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so every getString in this activity resolves in the chosen
        // language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }
    /**
     * Sets the language of the program: the own language setting if there is one,
     * otherwise the default language.
     * @param context
     * @return
     */
    private Context updateBaseContextLocale(Context context) {
        String language = Locale.getDefault().getLanguage();
        // A null LocalLanguage falls back to the system default language.
        if (MSettings.LocalLanguage!= null){
            language=MSettings.LocalLanguage;
        }

        Locale locale = new Locale(language);
        // Locale.setDefault changes the default for the whole process, not only this activity.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAccessories.RequestCode_WRITE_EXTERNAL_STORAGE) {
            CAccessories.createRenviRelFolder(this,this);
        }else{
            // The follow-up dialog is sent only when the permissions that the checks require
            // are granted.
            if (requestCode == Bluetooth_front_permission){
                //  orderrequest
                if (bluetoothPermissionsGranted()) sendingmessagetothis(CGlobalHandlerTypes.orderrequest);
            }else{
                if (requestCode == Bluetooth_permission){
                    //  Get the permission for Bluetooth features.
                    if (bluetoothPermissionsGranted()) sendingmessagetothis(CGlobalHandlerTypes.Get_Permission_For_Bluetooth);
                }
            }
        }
    }

    private boolean bluetoothPermissionsGranted() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     *  Handles the click event belonging to the USB cardreader checkbox of
     *  the Settings Activity.
     *  Change the settings of the program, SAVE changes.
     *  Set the button "TÁROL/SAVE" visible
     * @param view
     */
    public void onclickUSB(View view){
        CheckBox usbcheckbox;
        usbcheckbox = (CheckBox) findViewById(R.id.usbcardreadercheckbox);
        // Forcing the box checked makes the three boxes act as radio buttons: clicking an already
        // checked box leaves it checked.
        usbcheckbox.setChecked(true);
        //  Non use to other devices
        CheckBox bluetoothcardreadercheckbox;
        bluetoothcardreadercheckbox = (CheckBox) findViewById(R.id.bluetoothcardreadercheckbox);
        CheckBox frontdevicecheckbox;
        frontdevicecheckbox = (CheckBox) findViewById(R.id.frontdevicecheckbox);
        Button savemsettingsbutton = (Button) findViewById(R.id.save_msettings_button);
        if (!usbcheckbox.isChecked()){
            //  If the chechbox is not checked don't change anything. Turn OFF the
            //  Button.
            savemsettingsbutton.setVisibility(View.INVISIBLE);
        }else{
            // if checkBox.id = usbcardreadercheckbox is checked,
            //  so it is necessary to set other device's checkboxes switch OFF.
            bluetoothcardreadercheckbox.setChecked(false);
            frontdevicecheckbox.setChecked(false);
            savemsettingsbutton.setVisibility(View.VISIBLE);
        }
        //  Save the changes
        device= CDevice_types.usb;
        CGlobalDatas.device = device;
        MSettings.device = device;
        // Without a database, the choice stays in memory only and is not persisted.
        if (MiniGlobalDatas.database==null) return;
        MiniGlobalDatas.database.SAVE_device();
    }
    /**
     *  Handles the click event belonging to the Bluetooth cardreader checkbox of
     *  the Settings Activity.
     *  Change the settings and SAVE changes.
     *  Set the button "TÁROL/SAVE" visible
     * @param view
     */
    public void onclickBluetooth(View view){
        CheckBox usbcardreadercheckbox;
        usbcardreadercheckbox = (CheckBox) findViewById(R.id.usbcardreadercheckbox);

        CheckBox bluetoothcardreadercheckbox;
        bluetoothcardreadercheckbox = (CheckBox) findViewById(R.id.bluetoothcardreadercheckbox);
        bluetoothcardreadercheckbox.setChecked(true);

        CheckBox frontdevicecheckbox;
        frontdevicecheckbox = (CheckBox) findViewById(R.id.frontdevicecheckbox);

        Button savemsettingsbutton = (Button) findViewById(R.id.save_msettings_button);
        if (!bluetoothcardreadercheckbox.isChecked()){
            //  If the chechbox is not checked don't change anything. Turn OFF the
            //  Button.
            savemsettingsbutton.setVisibility(View.INVISIBLE);
        }else{
            // if checkBox.id = bluetoothcardreadercheckbox is checked,
            //  so it is necessary to set other device's checkboxes switch OFF.
            usbcardreadercheckbox.setChecked(false);
            frontdevicecheckbox.setChecked(false);
            savemsettingsbutton.setVisibility(View.VISIBLE);
        }
        //  Save the changes
        device= CDevice_types.bluetooth;
        CGlobalDatas.device = device;
        device= CDevice_types.bluetooth;
        CGlobalDatas.device = device;
        MSettings.device = device;
        if (MiniGlobalDatas.database!=null){
            MiniGlobalDatas.database.SAVE_device();
        }
        //  Get the permission flag.
        if (checkBluetooth_permissions()){
            myLog("has permission");
            sendingmessagetothis(CGlobalHandlerTypes.Get_Permission_For_Bluetooth);
        }

    }
    /**
     *  Set the checkbox buttons value equal to the value of the parameter.
     * @param device = device that is necessary to use to program the according
     *               to the card reader device.
     */
    private void setradiobuttons(CDevice_types device){
        CheckBox usbcardreadercheckbox;
        usbcardreadercheckbox = (CheckBox) findViewById(R.id.usbcardreadercheckbox);

        CheckBox bluetoothcardreadercheckbox;
        bluetoothcardreadercheckbox = (CheckBox) findViewById(R.id.bluetoothcardreadercheckbox);

        CheckBox frontdevicecheckbox;
        frontdevicecheckbox = (CheckBox) findViewById(R.id.frontdevicecheckbox);

        Button savesettingsbutton = (Button) findViewById(R.id.save_msettings_button);
        switch (device){
            case usb:{
                usbcardreadercheckbox.setChecked(true);
                bluetoothcardreadercheckbox.setChecked(false);
                frontdevicecheckbox.setChecked(false);
                savesettingsbutton.setVisibility(View.VISIBLE);
            }break;
            case bluetooth:{
                usbcardreadercheckbox.setChecked(false);
                bluetoothcardreadercheckbox.setChecked(true);
                frontdevicecheckbox.setChecked(false);
                savesettingsbutton.setVisibility(View.VISIBLE);
            }break;
            // Both front device types are shown through the same front checkbox.
            case front005:
            case front:{
                usbcardreadercheckbox.setChecked(false);
                bluetoothcardreadercheckbox.setChecked(false);
                frontdevicecheckbox.setChecked(true);
                savesettingsbutton.setVisibility(View.VISIBLE);
            }break;
            // This branch covers NULL and any other type: no box is changed and the save button is
            // hidden.
            default:{
                savesettingsbutton.setVisibility(View.INVISIBLE);
            }
        }
    }
    //  Lock the double clicking of the button
    Boolean onclickFrontdevice=false;
    /**
     *  Handles the click event belonging to the front device checkbox of
     *  the Settings Activity.
     *  Change the settings and SAVE changes, then ask for the Bluetooth permissions.
     *  Set the button "TÁROL/SAVE" visible
     * @param view
     */
    public void onclickFrontdevice(View view){
        myLog("onclickFrontdevice");
        // Clicks within 5 seconds of the last accepted one are ignored. The background thread
        // clears the flag after 5000 ms.
        if (onclickFrontdevice)return;
        onclickFrontdevice=true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    onclickFrontdevice=false;
            }
        });
        thread.start();
        CheckBox usbcardreadercheckbox;
        usbcardreadercheckbox = (CheckBox) findViewById(R.id.usbcardreadercheckbox);

        CheckBox bluetoothcardreadercheckbox;
        bluetoothcardreadercheckbox = (CheckBox) findViewById(R.id.bluetoothcardreadercheckbox);

        CheckBox frontdevicecheckbox;
        frontdevicecheckbox = (CheckBox) findViewById(R.id.frontdevicecheckbox);
        frontdevicecheckbox.setChecked(true);

        Button savemsettingsbutton = (Button) findViewById(R.id.save_msettings_button);
        if (!frontdevicecheckbox.isChecked()){
            //  If the chechbox is not checked don't change anything. Turn OFF the
            //  Button.
            savemsettingsbutton.setVisibility(View.INVISIBLE);
        }else{
            // if checkBox.id = frontdevicecheckbox is checked,
            //  so it is necessary to set other device's checkboxes switch OFF.
            usbcardreadercheckbox.setChecked(false);
            bluetoothcardreadercheckbox.setChecked(false);
            savemsettingsbutton.setVisibility(View.VISIBLE);
        }
        //  Save the changes
        device= CDevice_types.front005;
        CGlobalDatas.device = device;
        device= CDevice_types.front005;
        CGlobalDatas.device = device;
        MSettings.device = device;
        if (MiniGlobalDatas.database!=null) MiniGlobalDatas.database.SAVE_device();
        //  Get the permission flag.
        if (check_front_Bluetooth_permissions()){
            myLog("has permission");
            sendingmessagetothis(CGlobalHandlerTypes.orderrequest);
        }
    }

    /**
     *  Constants for the permission requesting
     */
    final int Bluetooth_front_permission =5401;
    final int Bluetooth_permission =5402;
    /**
     *  Checks the Bluetooth permissions; if they are missing, explains and requests them.
     * @return true if the permissions are already granted
     */
    private Boolean checkBluetooth_permissions() {
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions only from API 31. Below
        // that, nothing is requested and the caller proceeds at once.
        if (Build.VERSION.SDK_INT < 31) {
            return Boolean.TRUE;
        } else{
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return Boolean.TRUE;
            }
        }
        //  Message for the explain the actual seeking permission generator.
        new AlertDialog.Builder(context)
                .setMessage(getString(R.string.The_next_request_for_permission_is_necessary_to_use_Bluetooth)
                .concat("\n\r").concat("\n\r")
                .concat(getString(R.string.If_you_also_use_the_services_of_the_Truck_Mini_Manager_application_it_collects_location_data_and_transmits_them_to_the_www_RenviRel_eu_server_to_use_the_country_border_change_and_parking_search_functions_))
                .concat(getString(R.string.The_data_collection_will_continue_in_this_case_even_if_the_application_is_in_the_background_))
                .concat(getString(R.string.Data_collection_and_transmission_will_stop_when_you_exit_the_application_))
                )
                .setTitle(R.string.Request_for_a_permit)
                .setIcon(R.drawable.bluetoothcardreader)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Yes_I_see),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(SettingsActivity.this,
                                        new String[]{
                                                Manifest.permission.BLUETOOTH_ADMIN,
                                                Manifest.permission.BLUETOOTH_CONNECT,
                                                Manifest.permission.BLUETOOTH_SCAN,
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_COARSE_LOCATION
                                        },
                                        Bluetooth_permission);
                            }
                        })
                .create()
                .show();
        // The dialog is asynchronous, so false is returned while it is still showing. The caller
        // must not continue; the continuation arrives later through onRequestPermissionsResult
        // with Bluetooth_permission.
        return Boolean.FALSE;
    }

    /**
     *  Checks the Bluetooth permissions for the front device; if they are missing,
     *  explains and requests them.
     * @return true if the permissions are already granted
     */
    private Boolean check_front_Bluetooth_permissions() {
        if (Build.VERSION.SDK_INT < 31) {
            return Boolean.TRUE;
        } else{
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return Boolean.TRUE;
            }
        }
        //  Message for the explain the actual seeking permission generator.
        new AlertDialog.Builder(context)
                .setMessage(
                        getString(R.string.The_next_request_for_permission_is_necessary_to_use_Bluetooth)
                                .concat("\n\r").concat("\n\r")
                                .concat(getString(R.string.If_you_also_use_the_services_of_the_Truck_Mini_Manager_application_it_collects_location_data_and_transmits_them_to_the_www_RenviRel_eu_server_to_use_the_country_border_change_and_parking_search_functions_))
                                .concat(getString(R.string.The_data_collection_will_continue_in_this_case_even_if_the_application_is_in_the_background_))
                                .concat(getString(R.string.Data_collection_and_transmission_will_stop_when_you_exit_the_application_))
                )
                .setTitle(R.string.Request_for_a_permit)
                .setIcon(R.drawable.bluetoothcardreader)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Yes_I_see),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(SettingsActivity.this,
                                        new String[]{
                                                Manifest.permission.BLUETOOTH_ADMIN,
                                                Manifest.permission.BLUETOOTH_CONNECT,
                                                Manifest.permission.BLUETOOTH_SCAN,
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_COARSE_LOCATION
                                        },
                                        Bluetooth_front_permission);
                            }
                        })
                .create()
                .show();
        // This returns false while the dialog is showing. The flow resumes in
        // onRequestPermissionsResult with Bluetooth_front_permission, which sends orderrequest once they are granted.
        return Boolean.FALSE;
    }
    /**
     *  Handles the click event belonging to the Save Settings button
     *  of the Settings Activity.
     *  onclick, however only in case of that active value of radio
     *  button is set.
     * @param view belonging to the clicked view element
     */
    public void onclickSaveSettings(View view){
        // Saving is refused until a device is chosen.
        if (MSettings.device.equals(CDevice_types.NULL)){
            sendingmessagetothis(CGlobalHandlerTypes.ChooseDevice);
        }else{
            // Unlike onBackPressed, this path sets no result and does not save the device again.
            sendingmessagetoservive(CGlobalHandlerTypes.StartDevice);
           finish();
        }
    }//end onclickSaveSettings(View view)
    /**
     * Opens the web shop.
     * @param view
     */
    public void onclickStartDemo(View view){
        Intent myintent = new Intent(this, GooglePlayBilling.class);
        startActivity(myintent);
    }

    
    /**
     *  Create a handler for the Settingsactivity
     */
    private void createHandler_for_settingsactivity(){
        // The handler is static and outlives the activity. onDestroy must clear it, or a later
        // instance would keep the callback bound to the destroyed one and its dialogs would target
        // a dead window.
        if (handlersettingsactivity != null)return;
        MyCallback callback = new MyCallback();
        handlersettingsactivity = new Handler(callback);
    }//createHandler_for_settingsactivity(){
    /**
     * Sends a process message to the MiniManager service.
     * @param phrase is a message text to give the target process.
     */
    private void sendingmessagetoservive(CGlobalHandlerTypes phrase){
        // what and arg1 both carry the ordinal. handlerMiniManagerService must be non-null here,
        // as it is used without a check.
        Message msg = Message.obtain(null, phrase.ordinal());
        msg.arg1 = phrase.ordinal();
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
        myLog("message has been sent");
    }
    /**
     * Küld egy üzenetet saját magának
     * @param phrase
     */
    private void sendingmessagetothis(CGlobalHandlerTypes phrase){
        // Messages sent after onDestroy are silently dropped, and any exception while sending is
        // ignored.
        if (handlersettingsactivity==null) return;
        try{
            Message msg = Message.obtain(null, phrase.ordinal());
            msg.arg1 = phrase.ordinal();
            handlersettingsactivity.sendMessage(msg);
            myLog("sendingmessagetothis message has been sent");
        }catch (Exception ignored){
        }
    }
    /***
     *  Set of Messages to the usage of the logging of the developer
     */
    /**
     *  Logging is uniquely controlled by the value of the debug flag;
     *  it is retrieved from the CGlobalDatas.
     *  Logs as an error.
     * @param message to show in the logging.
     */
    private static void myLoge(String message){
        // This calls the two-argument overload, using the class's default log group.
        if (debug) myLoge(group,message);
    }
    /**
     *  Logging is uniquely controlled by the value of the debug flag;
     *  it is retrieved from the CGlobalDatas.
     *  Logs as an error.
     * @param group for the logging to determine group of messages.
     * @param message to show in the logging.
     */
    private static void myLoge(String group, String message){
        if (debug) Log.e(group,message);
    }
    /**
     *  Logging is uniquely controlled by the value of the debug flag;
     *  it is retrieved from the CGlobalDatas.
     * @param group for the logging to determine group of messages.
     * @param message
     */
    private static void myLog(String group,String message){
        // When debugging, each message goes to LAccessories and also to Log.e.
        if (debug){
            LAccessories.myLog(group,message);
            myLoge(group,message);
        }
    }
    /**
     *  Logging is uniquely controlled by the value of the debug flag;
     *  it is retrieved from the CGlobalDatas.
     *  The default log message group is used with static group string variable.
     * @param message to logging
     */
    private static void myLog(String message){
        if (debug) myLog(group,message);
    }
    /**
     *  Handles the messages sent to the SettingsActivity.
     */
    class MyCallback  implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // The message's what is used as an ordinal into CGlobalHandlerTypes.values, so it only
            // works with messages built by sendingmessagetothis, which puts phrase.ordinal() in
            // what. A what outside the range of values throws here.
            CGlobalHandlerTypes ride=CGlobalHandlerTypes.values[msg.what];
            switch (ride){
                case ChooseDevice:{
                    new android.app.AlertDialog.Builder(SettingsActivity.this)
                            .setTitle(R.string.Choose_device)
                            .setMessage(R.string.Please_choose_device)
                            .setIcon(R.drawable.mytacho)
                            .setCancelable(true)
                            .setPositiveButton(R.string.OK,
                                    new DialogInterface.OnClickListener(){
                                        // The dialog only informs the user; OK just closes it.
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).create().show();
                } break;
                case orderrequest:{
                    // orderrequest can arrive both from the click (permission already granted) and
                    // from onRequestPermissionsResult. The lock keeps a second dialog from
                    // stacking on the first. Only the dialog buttons release it, and the dialog is
                    // not cancelable, so one of them always runs.
                    if (orderrequest_lock) break;
                    orderrequest_lock=true;
                    new AlertDialog.Builder(context)
                            .setMessage(getString(R.string.Do_you_want_to_change_the_Bluetooth_setting))
                            .setTitle(getString(R.string.Bluetooth_setting_changes))
                            .setPositiveButton(getString(R.string.Yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            orderrequest_lock=false;
                                            // The lock is released before the next screen opens,
                                            // so returning here can show the dialog again.
                                            Intent intent = new Intent(SettingsActivity.this,ChooseFrontDevice.class);
                                            startActivity(intent);
                                        }
                                    })
                            .setNegativeButton(getString(R.string.No),
                                    new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only the checkbox is cleared. MSettings.device keeps
                                            // front005, which was already saved when the box was
                                            // clicked.
                                            orderrequest_lock=false;
                                            CheckBox checkBox;
                                            checkBox = (CheckBox) findViewById(R.id.frontdevicecheckbox);
                                            checkBox.setChecked(false);
                                        }
                                    })
                            .setIcon(R.drawable.minimanager_icon_96)
                            .setCancelable(false)
                            .create()
                            .show();
                }break;
                case Get_Permission_For_Bluetooth:{
                    // This lock works the same way as orderrequest_lock, but for the Bluetooth
                    // card reader dialog. It is released only by the Yes or No button.
                    if (Get_Permission_For_Bluetooth_lock) break;
                    Get_Permission_For_Bluetooth_lock=true;
                    new AlertDialog.Builder(context)
                            .setMessage(getString(R.string.Do_you_want_to_change_the_Bluetooth_setting))
                            .setTitle(getString(R.string.Bluetooth_setting_changes))
                            .setPositiveButton(getString(R.string.Yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Get_Permission_For_Bluetooth_lock=false;
                                            Intent intent = new Intent(SettingsActivity.this,ChooseBluetoothDevice.class);
                                            startActivity(intent);
                                        }
                                    })
                            .setNegativeButton(getString(R.string.No),
                                    new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only the checkbox is cleared. MSettings.device stays
                                            // bluetooth, as saved on click.
                                            Get_Permission_For_Bluetooth_lock=false;
                                            CheckBox checkBox;
                                            checkBox = (CheckBox) findViewById(R.id.bluetoothcardreadercheckbox);
                                            checkBox.setChecked(false);
                                        }
                                    })
                            .setIcon(R.drawable.minimanager_icon_96)
                            .setCancelable(false)
                            .create()
                            .show();
                }break;
                default:{
                }
            }
            // Returning true marks every message as handled, including unknown types that fall
            // into default.
            return true;
        }  //    public boolean handleMessage(Message msg) {
    }//  class MyCallback  implements Handler.Callback {

} //end public class SettingsActivity extends FragmentActivity
