/*
 * Screen for updating the firmware of the front Bluetooth device. It talks to a background service
 * only through Android Handler messages keyed by CGlobalHandlerTypes ordinals. It registers its
 * own handler in MiniGlobalDatas.handlertoenduser, and once the layout has real bounds it asks the
 * service for a version check, the downloaded version and a stop of Bluetooth reading. The start
 * button locks the orientation, shows the progress block and sends StartFirmwareChanging.
 * MyCallback then updates the screen from the progress, abort and completion messages. The
 * firmwareChanging flag, shared by the layout listener, button and callback, keeps layout passes
 * from re-sending the requests during an update.
 */
package eu.renvirel.wtcd.minimanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import BravoNo.LBluetoothCommunication.LManageFrontBluetooth;
import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.Locale;

public class changefirmware extends FragmentActivity{

    /**
     * Set in onCreate; the progress toast uses it.
     */
    Context context = null;

    /**
     * Also published as MiniGlobalDatas.handlertoenduser; onDestroy clears the global reference.
     */
    public Handler handlerchangefirmware = null;

    Boolean debug = CGlobalDatas.Debug_version;
    String group="chagefirmware";

    /**
     * Static, so both version strings are shared by every instance in the process and survive the
     * activity. The abort handling compares them.
     */
    static String downloadedFirmwareVersion;
    static String BluetoothModuleSoftwareVersionNumber;
    // True from the start button until the update ends or is aborted.
    boolean firmwareChanging = false;


    /**
     * The handler is registered before any request goes to the service, so replies to the layout
     * listener's requests have somewhere to arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        createhandlertochangefirmware();

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_changefirmware);
        LinearLayout ll = (LinearLayout) findViewById(R.id.container_chagefirmware);
        ll.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A layout pass can repeat. The requests below are sent again whenever the
                // container bounds change, but not while an update runs.
                if((left != oldLeft) || (top != oldTop) || (right != oldRight) || (bottom != oldBottom)) { //what we are interested in
                    // A zero-width or zero-height pass happens before the container is really laid
                    // out and is ignored.
                    if(left == right)return;
                    if(top == bottom)return;
                    if(firmwareChanging)return;
                    myLog("OnLayoutChangeListener");
                    // Kept in the static field so FirmwareChangingAborted can compare it with the
                    // downloaded version later.
                    changefirmware.BluetoothModuleSoftwareVersionNumber = MSettings.BluetoothModuleSoftwareVersionNumber;
                    // A null or blank installed version leaves the text view as the layout defines
                    // it.
                    if ((MSettings.BluetoothModuleSoftwareVersionNumber != null) && (!MSettings.BluetoothModuleSoftwareVersionNumber.trim().equals(""))){
                        myLog("BluetoothModuleSoftwareVersionNumber = "+MSettings.BluetoothModuleSoftwareVersionNumber);
                        TextView textView =(TextView) findViewById(R.id.actualfirmwareversionnumber);
                        textView.setText(MSettings.BluetoothModuleSoftwareVersionNumber);
                    }
                    // Each send blocks until the service handler exists. The
                    // DownloadedfirmwareVersionNumber reply fills the downloaded version field.
                    sendingmessagetoservive(CGlobalHandlerTypes.CheckingFirmWareNewVersionForce);
                    sendingmessagetoservive(CGlobalHandlerTypes.GetDownloadedfirmwareVersionNumber);
                    sendingmessagetoservive(CGlobalHandlerTypes.StopreadBluetoothData);
                    Button b = (Button)findViewById(R.id.Firmvarebutton);
                    b.setVisibility(Button.VISIBLE);
                }
            }
        });

    }
    /**
     * Releases the orientation lock set by startchangefirmware and drops the global handler
     * reference so it no longer points at this finished screen.
     */
    @Override
    protected void onDestroy() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onDestroy();
        MiniGlobalDatas.handlertoenduser = null;
    }

    /**
     * Every resource lookup of this activity uses the language chosen in updateBaseContextLocale.
     */
    @Override
    protected void attachBaseContext(Context baseContext) {
        final Context context = updateBaseContextLocale(baseContext);
        super.attachBaseContext(context);
    }


    /**
     * With no stored language, the device language is used and written back into
     * MSettings.LocalLanguage. Locale.setDefault changes the default for the whole process, not
     * only this screen.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = MSettings.LocalLanguage;
        if(language == null){
            language = Locale.getDefault().getLanguage();
            MSettings.LocalLanguage = language;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    /**
     * Returns a new context built from the locale-adjusted configuration; the caller has to use
     * that returned context.
     */
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Updates the given context's resources in place and returns the same context, instead of
     * creating a new one.
     */
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * Bluetooth reading is stopped before the update starts. The flag is set before
     * StartFirmwareChanging is sent so layout changes from here on do not re-send the version
     * requests.
     */
    public void startchangefirmware(View v) {
        myLog("startchangefirmware button");
        sendingmessagetoservive(CGlobalHandlerTypes.StopreadBluetoothData);
        Button b = (Button) this.findViewById(R.id.Firmvarebutton);
        b.setVisibility(View.INVISIBLE);
        firmwareChanging = true;
        LinearLayout l = (LinearLayout) this.findViewById(R.id.progressbarblock);
        l.setVisibility(View.VISIBLE);
        // Locks the screen to its current family, portrait or landscape, while still allowing the
        // sensor flip within it, so the screen cannot switch family during the update.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        sendingmessagetoservive(CGlobalHandlerTypes.StartFirmwareChanging);
    }

    /**
     * The Handler is bound to the looper of the thread running onCreate, so the callback runs on
     * the UI thread and may touch views.
     */
    private void createhandlertochangefirmware(){
        MyCallback callback = new MyCallback();
        this.handlerchangefirmware = new Handler(callback);
        MiniGlobalDatas.handlertoenduser = this.handlerchangefirmware;
        myLog("createhandlerformain");


    }

    /**
     * msg.what is used as an index into CGlobalHandlerTypes.values, matching the ordinal() used by
     * senders. Message types without a case are ignored, and every message is reported handled.
     */
    class MyCallback implements Handler.Callback{
        @Override
        public boolean handleMessage(Message msg) {
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
            myLog("handlerTypes = "+handlerTypes.name());
            switch (handlerTypes){
                // Ends the update state and offers the start button again, whatever the versions
                // are.
                case ForceRefreshFirmware:
                    firmwareChanging = false;
                    try{
                        Button b = (Button)changefirmware.this.findViewById(R.id.Firmvarebutton);
                        b.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        myLog("ForceRefreshFirmware Exception = "+e.getLocalizedMessage());
                    }
                    break;
                case DownloadedfirmwareVersionNumber:
                    try{
                        // msg.obj must be a String. Any other type throws ClassCastException,
                        // which is caught and logged, and the text view is not updated.
                        downloadedFirmwareVersion = (String)msg.obj;
                        myLog("downloadedFirmwareVersion = "+downloadedFirmwareVersion);
                        TextView v =(TextView) changefirmware.this.findViewById(R.id.downloadedversionumber);
                        v.setText(downloadedFirmwareVersion);
                    }catch (Exception e){
                        myLog("DownloadedFirmwareVersion Exception = "+e.getLocalizedMessage());
                    }
                    break;
                case SetFirmwareChangingProgressBar:
                    try{
                        // arg1 is the current step and arg2 the total. For example, 6 of 120 shows
                        // a "6/120" toast because 6 % 3 is 0, while 7 of 120 only updates the bar.
                        int actualProgress = msg.arg1;
                        int maximalprogress = msg.arg2;
                        ProgressBar p =(ProgressBar) changefirmware.this.findViewById(R.id.FirmvareprogressBar);
                        p.setVisibility(View.VISIBLE);
                        p.setMax(maximalprogress);
                        p.setProgress(actualProgress);
                        String  percentage = String.valueOf(actualProgress).concat("/").concat(String.valueOf(maximalprogress));
                        Button b = (Button)changefirmware.this.findViewById(R.id.Firmvarebutton);
                        // Hidden on every progress message, in case it was shown again during the
                        // update.
                        b.setVisibility(View.INVISIBLE);
                        myLog("SetFirmwareChangingProgressBar = "+actualProgress+"/"+maximalprogress);
                        if((actualProgress % 3) == 0){
                            MAccessories.toast(context,percentage);
                        }
                    }catch (Exception e){
                        myLog("FirmwareChangingAborted Exception = "+e.getLocalizedMessage());
                    }
                    break;
                // When either version is unknown, the start button stays hidden after an abort.
                case FirmwareChangingAborted:
                    firmwareChanging = false;
                    try{
                        // the button is offered again only when the downloaded firmware is newer
                        if((downloadedFirmwareVersion != null)
                                && (BluetoothModuleSoftwareVersionNumber != null)
                                &&(LManageFrontBluetooth.compareVersions(BluetoothModuleSoftwareVersionNumber, downloadedFirmwareVersion) < 0)){
                            Button b = (Button) changefirmware.this.findViewById(R.id.Firmvarebutton);
                            b.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){
                        myLog("FirmwareChangingAborted Exception = "+e.getLocalizedMessage());
                    }
                    break;
                case FirmwareWasChanged:
                    // StartDevice is sent here and again when the dialog is confirmed.
                    changefirmware.this.sendingmessagetoservive(CGlobalHandlerTypes.StartDevice);
                    ((LinearLayout)changefirmware.this.findViewById(R.id.progressbarblock)).setVisibility(ProgressBar.INVISIBLE);

                    new AlertDialog.Builder(changefirmware.this)
                            .setTitle(R.string.Change_firmware_of_front_device)
                            .setMessage(
                                    changefirmware.this.getString(R.string.The_firmware_of_front_device_was_changed)
                                    .concat("\n\r")
                            )
                            .setIcon(R.drawable.frontdevice)
                            .setCancelable(true)
                            .setPositiveButton(changefirmware.this.getString(R.string.Yes_I_see),new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int sumthin) {
                                    changefirmware.this.sendingmessagetoservive(CGlobalHandlerTypes.StartDevice);
                                    try {
                                        // Sleeps on the UI thread for one second before finishing,
                                        // which freezes the dialog for that time.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    changefirmware.this.finish();// end of activity-finish
                                }
                            })
                            .create()
                            .show();
                    break;
            }
            return true;
        }

    }


    /**
     * Posts a message to this activity's own handler. Nothing is sent while the handler is null,
     * and send failures are swallowed.
     */
    private void sendingmessagetochangefirmware(CGlobalHandlerTypes CGlobalHandlerTypes){
        myLog("CGlobalHandlerTypes = "+CGlobalHandlerTypes.name());
        if(handlerchangefirmware==null)return;
        Message msg = Message.obtain(null, CGlobalHandlerTypes.ordinal());
        msg.what = CGlobalHandlerTypes.ordinal();
        try {
            handlerchangefirmware.sendMessage(msg);
        } catch (Exception e) {
        }
    }

    /**
     * Polls every 50 ms until the service has published its handler, blocking the calling thread
     * with no time limit. Callers here are on the UI thread.
     */
    private void sendingmessagetoservive(CGlobalHandlerTypes CGlobalHandlerTypes){
        while (MiniGlobalDatas.handlerMiniManagerService == null){
            myLog("handlerMiniManagerService == null");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The message carries only the type ordinal, with no arguments or payload.
        Message msg = Message.obtain(null, CGlobalHandlerTypes.ordinal());
        msg.what = CGlobalHandlerTypes.ordinal();
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
        myLog("sendingmessagetoservive has been sent = "+CGlobalHandlerTypes.name());
    }


    private void myLoge(String s){
        if(!debug)return;
        myLoge(group,s);
    }
    private void myLoge(String group,String s){
        if(!debug)return;
        Log.e(group,s);
    }
    private void myLog(String s){
        if(!debug)return;
        myLog(group,s);
    }
    /**
     * Writes to the Android error log and to LAccessories.myLog under the given tag.
     */
    private void myLog(String tag,String s){
        if(!debug)return;
        Log.e(tag,s);
        LAccessories.myLog(tag,s);
    }

    /**
     * Logs even when debug is off, unlike the other helpers.
     */
    private void myLogAlways(String s){
        Log.e(group,s);
        LAccessories.myLog(group,s);
    }


}
