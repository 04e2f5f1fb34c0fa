/*
 * Android screen that runs a firmware update of the Bluetooth front device through a background
 * service. After the first real layout it shows the installed version from MSettings, asks the
 * service (through CGlobalDatas.handlerMyService) to check for a new version, report the
 * downloaded one and stop reading Bluetooth data, then shows the start button. The start button
 * locks the orientation and sends StartFirmwareChanging. The service answers through the handler
 * this activity places in MyService.handlertoenduser, and its callback drives the progress bar,
 * the success and abort dialogs and the button. The firmwareChanging flag stops layout passes from
 * repeating the setup while an update runs.
 */
package eu.renvirel.stygy.aetrcontrolcardreader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import BravoNo.LBluetoothCommunication.LManageFrontBluetooth;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

public class changefirmware extends FragmentActivity {

    Context context = null;

    /**
     * The same handler is also stored in MyService.handlertoenduser, and onDestroy clears that
     * field.
     */
    public   Handler handlerchangefirmware = null;

    /**
     * Gates every log helper below except myLogAlways.
     */
    Boolean debug = CGlobalDatas.Debug_version;

    /**
     * Log tag used by the one-argument log helpers.
     */
    String group = "chagefirmware" ;

    /**
     * Static, so both versions outlive a single activity instance. This one is filled from the
     * DownloadedfirmwareVersionNumber reply, and the other is copied from MSettings during layout.
     * The abort handler compares them only when both are non-null.
     */
    static   String downloadedFirmwareVersion;
    static   String BluetoothModuleSoftwareVersionNumber;

    // True from the start button until the update ends or is aborted.
    boolean firmwareChanging = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;

        // The handler is registered before any request goes to the service, so every reply has a
        // target.
        createhandlertochangefirmware();

        // requestWindowFeature must come before setContentView, or Android throws at runtime.
        requestWindowFeature( Window.FEATURE_NO_TITLE);//без заголовка remove title bar

        setContentView(R.layout.activity_changefirmware);

        LinearLayout container = (LinearLayout) findViewById( R.id.container_chagefirmware);

        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v,
                                       int left,
                                       int top,
                                       int right,
                                       int bottom,
                                       int oldLeft,
                                       int oldTop,
                                       int oldRight,
                                       int oldBottom) {

                // The listener fires on every layout pass, so the setup runs only when the
                // container's bounds really change.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {

                    // A zero-width or zero-height layout is skipped. While an update runs the
                    // setup is skipped too, so it does not resend StopreadBluetoothData or bring
                    // back the start button.
                    if (left == right || top == bottom || firmwareChanging) {
                        return;
                    }

                    myLog("OnLayoutChangeListener");

                    // This may store null, and the abort comparison then skips the button and the
                    // dialog.
                    BluetoothModuleSoftwareVersionNumber = MSettings.BluetoothModuleSoftwareVersionNumber;

                    // When the version is null or blank, the text view keeps whatever the layout
                    // gives it.
                    if (MSettings.BluetoothModuleSoftwareVersionNumber != null &&
                        !(MSettings.BluetoothModuleSoftwareVersionNumber.trim().equals(""))) {
                       myLog("BluetoothModuleSoftwareVersionNumber = " + MSettings.BluetoothModuleSoftwareVersionNumber);
                       TextView textView1 = (TextView) findViewById(R.id.actualfirmwareversionnumber);
                       textView1.setText(MSettings.BluetoothModuleSoftwareVersionNumber);
                       // Autosizes the text uniformly from 4 to 60 in steps of 1, with unit 1
                       // being TypedValue.COMPLEX_UNIT_DIP.
                       TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration (textView1, 4, 60, 1, 1);
                    }

                    // The three requests go out in this order. The downloaded version comes back
                    // later as a DownloadedfirmwareVersionNumber message to MyCallback.
                    sendingmessagetoservive(CGlobalHandlerTypes.CheckingFirmWareNewVersionForce);

                    sendingmessagetoservive(CGlobalHandlerTypes.GetDownloadedfirmwareVersionNumber);

                    sendingmessagetoservive(CGlobalHandlerTypes.StopreadBluetoothData);

                    // The start button becomes visible only after the requests have been queued.
                    Button firmvarebutton = (Button) findViewById(R.id.Firmvarebutton);

                    firmvarebutton.setVisibility(View.VISIBLE);

                }

            }

        });

    }

    @Override
    protected void onDestroy() {

        //restores requestedOrientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        super.onDestroy();

        // Drops the reference set in createhandlertochangefirmware, so the service no longer holds
        // this destroyed activity's handler.
        MyService.handlertoenduser = null;

    }

    /**
     * Takes a View so it can act as the start button's click handler.
     */
    public void startchangefirmware(View v){

        myLog("startchangefirmware button");

        sendingmessagetoservive(CGlobalHandlerTypes.StopreadBluetoothData);

        Button firmvarebutton = (Button) findViewById(R.id.Firmvarebutton);

        firmvarebutton.setVisibility(View.INVISIBLE);

        // Set before StartFirmwareChanging is sent, so layout passes during the update leave the
        // screen alone.
        firmwareChanging = true;

        //получить ориентацию
        int OrientationMode = getResources().getConfiguration().orientation;

        // Locks to the sensor variant of the current orientation. The screen may turn 180 degrees
        // but cannot switch between portrait and landscape, which would by default recreate the
        // activity mid-update.
        if (OrientationMode == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        sendingmessagetoservive(CGlobalHandlerTypes.StartFirmwareChanging);

    }

    /**
     * The chained assignment stores one handler in both fields. Being created in onCreate, it is
     * bound to the main looper, so MyCallback runs on the UI thread.
     */
    private void createhandlertochangefirmware() {

        MyCallback callback = new MyCallback();
        MyService.handlertoenduser =
        handlerchangefirmware = new Handler( callback);

        myLog("createhandlerformain");

    }



    /**
     * Posts a bare message type to this activity's own handler. It returns quietly if the handler
     * is gone, and any send error is swallowed.
     */
    private void sendingmessagetochangefirmware(CGlobalHandlerTypes handlerTypes){

        myLog("CGlobalHandlerTypes = " + handlerTypes.name());

        if (handlerchangefirmware == null){
            return;
        }

        Message msg = Message.obtain(null, handlerTypes.ordinal());

        msg.what = handlerTypes.ordinal();

        try {
            handlerchangefirmware.sendMessage(msg);
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Loops, sleeping 50 ms per round, until the service has published its handler. It runs on the
     * calling thread, which is the UI thread for every caller here, and has no time limit.
     */
    private void sendingmessagetoservive(CGlobalHandlerTypes handlerTypes){

        while(CGlobalDatas.handlerMyService == null){

           myLog("handlerMyService == null");

           try {
               Thread.sleep(50);
           } catch (InterruptedException e) {
               e.printStackTrace();
           }

        }

        // Only the enum ordinal travels in what, with no args or payload.
        Message msg = Message.obtain(null, handlerTypes.ordinal());

        msg.what = handlerTypes.ordinal();

        CGlobalDatas.handlerMyService.sendMessage(msg);

        myLog("message has been sent = " + handlerTypes.name());

    }

    class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            // Decodes what by indexing the enum's values array, so senders must use ordinals of
            // this same enum.
            CGlobalHandlerTypes handlerTypes= CGlobalHandlerTypes.values[msg.what];

            myLog("handlerTypes = " + handlerTypes.name());

            switch (handlerTypes) {

                case DownloadedfirmwareVersionNumber:
                    try {
                        // The payload must be a String. Any other type throws ClassCastException,
                        // which is caught and logged below.
                        downloadedFirmwareVersion = (String ) msg.obj  ;

                        myLog("downloadedFirmwareVersion = " + downloadedFirmwareVersion);

                        TextView textView = (TextView) findViewById(R.id.downloadedversionumber);

                        textView.setText(downloadedFirmwareVersion);

                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration (textView, 4, 60, 1, 1);
                    }
                    catch(Exception e){

                        myLog("DownloadedFirmwareVersion Exception = " + e.getLocalizedMessage());
                    }
                    break;

                case FirmwareChangingAborted:

                    firmwareChanging = false;

                    try {

                        // If either version is unknown, the handler returns without the retry
                        // button or the dialog. The flag has already been cleared.
                        if (downloadedFirmwareVersion == null ||
                            BluetoothModuleSoftwareVersionNumber == null){

                            return  true;
                        }

                        // Compared part by part as numbers. For example, "1.2"
                        // against "1.3" is negative, so the retry button comes back.
                        if (LManageFrontBluetooth.compareVersions(BluetoothModuleSoftwareVersionNumber, downloadedFirmwareVersion) < 0) {
                            Button firmvarebutton = (Button) findViewById(R.id.Firmvarebutton);
                            firmvarebutton.setVisibility(View.VISIBLE);//вернуть кнопку для повторной попытки
                        }

                        // Whichever path is taken, the dialog asks the user to repeat. Its button
                        // requests a Bluetooth restart, waits, and closes the screen.
                        final AlertDialog dialog;

                        AlertDialog.Builder builder = new AlertDialog.Builder(changefirmware.this);

                        builder.setTitle(R.string.Change_firmware_of_front_device)

                                .setMessage("Please repeat the command" + "\n\r")
                                .setIcon(R.drawable.frontdevice)
                                .setCancelable(true)
                                .setPositiveButton(getString(R.string.Yes_I_see),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                sendingmessagetoservive(CGlobalHandlerTypes.ManageBluetoothShoulRestart);
                                                try {
                                                    // Click listeners run on the main thread, so this
                                                    // holds the UI for one second before finish().
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                finish();
                                            }
                                        });
                        dialog = builder.create();
                        dialog.show();
                    }
                    catch(Exception e){

                        myLog("FirmwareChangingAborted Exception = " + e.getLocalizedMessage());
                    }

                    break;

                case FirmwareWasChanged:

                    // A restart is requested as soon as success is reported, and again when the
                    // user confirms the dialog.
                    sendingmessagetoservive(CGlobalHandlerTypes.ManageBluetoothShoulRestart);

                    final AlertDialog dialog;

                    AlertDialog.Builder builder = new AlertDialog.Builder(changefirmware.this);

                    builder.setTitle(R.string.Change_firmware_of_front_device)
                            .setMessage(getString(R.string.The_firmware_of_front_device_was_changed) + "\n\r")
                            .setIcon(R.drawable.frontdevice)
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.Yes_I_see),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            sendingmessagetoservive(CGlobalHandlerTypes.ManageBluetoothShoulRestart);
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            finish();
                                        }
                                    });
                    dialog = builder.create();
                    dialog.show();

                    break;

                case SetFirmwareChangingProgressBar:

                    try {

                        // arg1 is the current step and arg2 the total. For example, arg1 6 and
                        // arg2 20 set max 20 and progress 6, and build the text "6/20".
                        int n = msg.arg1;

                        int numofnodes = msg.arg2;

                        ProgressBar FirmvareprogressBar = (ProgressBar) findViewById(R.id.FirmvareprogressBar);

                        FirmvareprogressBar.setVisibility(View.VISIBLE);

                        FirmvareprogressBar.setMax(numofnodes);

                        FirmvareprogressBar.setProgress(n);

                        String  txtmsg = String.valueOf(n).concat("/").concat(String.valueOf(numofnodes));

                        Button firmvarebutton = (Button) findViewById(R.id.Firmvarebutton);

                        // Hidden again on every progress step, in case a ForceRefreshFirmware
                        // message showed it.
                        firmvarebutton.setVisibility(View.INVISIBLE);

                        myLog("SetFirmwareChangingProgressBar = " + n + "/" + numofnodes);

                        // Toasts only on steps divisible by 3 (0, 3, 6, 9…), which limits how many
                        // toasts pile up.
                        if (n % 3 == 0){
                            MAccessories.toast(context,txtmsg);
                        }
                    }
                    catch(Exception e){

                        myLog("FirmwareChangingAborted Exception = " + e.getLocalizedMessage());
                    }

                    break;

                case ForceRefreshFirmware:

                    // Clears the flag and brings back the start button so another attempt can
                    // begin. The orientation lock stays until onDestroy.
                    firmwareChanging = false;

                    try {
                        Button firmvarebutton = (Button) findViewById(R.id.Firmvarebutton);
                        firmvarebutton.setVisibility(View.VISIBLE);
                    }
                    catch(Exception e){

                        myLog("ForceRefreshFirmware Exception = " + e.getLocalizedMessage());
                    }

                    break;

                    // Any other type falls through here and is still reported as handled.
                    default:

            }//switch (handlerTypes) {

            // Returning true tells the Handler the message was consumed.
            return true;

        }//public boolean handleMessage(Message msg) {

    }//class MyCallback implements Handler.Callback {

    /**
     * Writes only to Logcat at error level, and only in debug builds. It is not forwarded to
     * LAccessories.
     */
    private void myLoge(String TAG) {

        if (debug)
        {
            myLoge(group, TAG);

        }
    }

    private void myLoge(String TAG, String TAG2) {

        if (debug)
        {
            Log.e(TAG, TAG2);
        }

    }

    private void myLog(String TAG) {

        if (debug)
        {
            myLog(group, TAG);

        }
    }

    /**
     * In debug builds this writes to Logcat at error level and also to LAccessories.myLog.
     */
    private void myLog(String TAG, String TAG2) {

        if (debug)
        {
            Log.e(TAG, TAG2);
            LAccessories.myLog(TAG, TAG2);
        }

    }

    /**
     * Ignores the debug flag and always logs under the group tag to both outputs.
     */
    private void myLogAlways(String TAG) {

            Log.e(group, TAG);
            LAccessories.myLog(group, TAG);

    }


}
