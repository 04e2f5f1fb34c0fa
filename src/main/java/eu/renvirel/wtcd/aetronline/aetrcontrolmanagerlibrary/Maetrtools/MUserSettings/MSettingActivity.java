/*
 * Runs the settings screen that waits for the Bluetooth front device, guides the user through
 * inserting a driver card and shows the card-reading progress until the read is done. onCreate
 * checks for a Bluetooth adapter, loads the layout and installs a layout-change listener that
 * sizes every view from the container's bounds. onResume registers a receiver for a fixed set of
 * action strings, and onPause and onDestroy unregister it; the receiver updates the views and the
 * shared MSettings fields. A slot statement with a driver card sends save_driverid and starts a
 * thread that waits for the FinishDirectWrite flag before sending ReceiveSlot0ViaFront. When the
 * card has been read, the activity sends start_system, sets StartSettingActivityStatus to 120 and
 * finishes.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication.MBluetoothDevicesStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication.MCardStatements;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication.MChooseBluetoothDevice;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication.MManageBluetooth;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolTextMetric;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

import java.util.ArrayList;

/**
 * The activity is its own DialogInterface.OnClickListener, so every dialog it shows reports back
 * to onClick, which branches on alertstatement; alertstatement must therefore be set before a
 * dialog is shown.
 */
public class MSettingActivity extends FragmentActivity implements DialogInterface.OnClickListener {

    /**
     * Most screen state is held in static fields, so it carries over from one instance of this
     * activity to the next; onCreate resets only some of it (texts and FinishDirectWrite), while
     * colours and visibilities keep their last values.
     */
    private static String BluetoothSettingText = "";
    private static int BluetoothSettingTextColor = Color.WHITE;

    /**
     * messagesText is per instance, but its colour and visibility are static and shared, so a new
     * instance starts with the text reset and the colour left from the last one.
     */
    private String messagesText = "";
    private static int messagesTextColor = Color.WHITE;
    private static int messagesTextVisible = View.INVISIBLE;

    private static String ButtonText = "";
    private static int ButtonTextColor = Color.WHITE;
    private static int ButtonTextVisible = View.INVISIBLE;

    /**
     * Set to true by the layout listener only when the driver id, first name and last name are all
     * non-empty, and reset to false when the user confirms deleting the driver.
     */
    private static Boolean Driver_has_been_existed = false;
    private static String ExistedDriverId = "";
    /**
     * Filled from the "version" byte extra of the VehicleManufacturerECUSoftwareNumber broadcast
     * and compared with 20 to decide whether the tachograph is new enough.
     */
    private static byte VehicleManufacturerECUSoftwareNumberVersion = 0;

    private String warningText = "";
    private static int warningTextColor = Color.RED;
    private static int warningTextVisible = View.INVISIBLE;

    /**
     * Written on the main thread by onCreate and the receiver, and read in a loop by the polling
     * thread; volatile makes each new Boolean reference visible to that thread without locking.
     */
    private static volatile Boolean FinishDirectWrite = false;
    /**
     * These sizes are computed in the layout listener and reused by the receiver and by
     * Analise_SlotStaement when fitting text, so until the first layout pass they keep these
     * defaults (or the values from an earlier instance, since they are static).
     */
    private static int Progress_height = 10;
    /**
     * Holds the single polling thread started by ReceiveSlot0ViaFront, so a repeated call can see
     * whether it is still alive and onDestroy can interrupt it.
     */
    private Thread slot0Thread = null;

    /**
     * Makes the "working" broadcast switch the animation only once; a "not working" broadcast
     * clears it so that the next "working" broadcast switches it again.
     */
    private static Boolean Bluetooth_Device_Is_Working = false;

    private static int width = 100;
    private static int pad = 0;
    private static int HEADERHEIGHT = 100;
    Context context = null;

    private ArrayList<MBluetoothDevicesStr> uninterestingBlueToothDevice = null;
    BluetoothAdapter mBlueToothAdapter = null;
    View AlertView = null;
    /**
     * Chooses which branch of onClick handles a dialog button; each place that shows a dialog sets
     * it first.
     */
    AlertStr alertstatement = AlertStr.Null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the settings screen as started; the receiver sets it to 1 again on every broadcast
        // and sets it to 120 just before finishing.
        MSettings.StartSettingActivityStatus = 1;
        this.context = this;
        BluetoothSettingText = getString(R.string.MBluetooth_device_isn_t_working);
        messagesText = getString(R.string.MBluetooth_device_statement_isn_t_working);
        ButtonText = getString(R.string.MSave_settings);
        // FinishDirectWrite is static, so it is cleared here; otherwise a polling thread started
        // by this instance could fire at once on a value left by an earlier instance.
        FinishDirectWrite = false;

        // getDefaultAdapter returns null on hardware without Bluetooth, which the next check
        // handles.
        if (mBlueToothAdapter == null) {
            mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (mBlueToothAdapter == null) {
            // Device does not support Bluetooth
            alertstatement = AlertStr.warning;
            // The dialog cannot be cancelled, so only its neutral button closes it; that button
            // reaches onClick with alertstatement set to warning, which finishes the activity.
            AlertDialog.Builder Neutral_alertdialog = new AlertDialog.Builder(context);
            Neutral_alertdialog.setMessage(R.string.MThis_equipment_doesn_t_have_bluetooth_adapter__This_system_will_not_work_)
                    .setTitle(R.string.MWarning_)
                    .setNeutralButton(R.string.MI_see, this)
                    .setIcon(R.drawable.bluetoothdoesnotsuport)
                    .setCancelable(false)
                    .create()
                    .show();
            // Returning here skips setContentView and the layout listener, so no settings views
            // are created for this instance.
            return;
        }
        // enable() only requests that Bluetooth be turned on and returns at once; the activity
        // goes on without waiting for the adapter to be ready.
        if (!mBlueToothAdapter.isEnabled()) {
            myLog("2. Restart Bluetooth");
            mBlueToothAdapter.enable();
        }
        myLog("set SaveBluetoothdevice");

        // requestWindowFeature must come before setContentView, or Android throws when the content
        // has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_msetting);
        final RelativeLayout container = (RelativeLayout) findViewById(R.id.container_settingsmain);
        // View sizes are known only after layout, so all sizing and the initial text setup happen
        // in this listener; it can run again whenever the container's bounds change, for example
        // on rotation.
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The first pass always gets past this check, because the old bounds of a view
                // that has not been laid out yet are all zero.
                if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                    // Bounds did not change, nothing to do
                    return;
                }
                int layoutWidth = right - left;
                int layoutHeight = bottom - top;

                // Skip layouts with an empty width or height
                if (layoutWidth == 0 || layoutHeight == 0) {
                    return;
                }

                final TextView HeaderString = (TextView)findViewById(R.id.settingsheadertext);
                final ImageView HeaderIcon = (ImageView)findViewById(R.id.headericon);
                final ImageView animation = (ImageView) findViewById(R.id.settingsanimation);
                // Each pass with new bounds also resets the animation to the insertion image and
                // the progress bar to 0, so a resize during reading shows 0 until the next
                // read_drivercard_report arrives.
                animation.setImageResource(R.drawable.frontdeviceinsertation);
                final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                // A maximum of 105 matches the "/105" step count shown in the
                // read_drivercard_report text.
                progressBar.setMax(105);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);

                Driver_has_been_existed = false;
                myLog("MSettings Driver = " + MSettings.DriverId
                        + " DriverFirstName = " + MSettings.DriverFirstName
                        + " DriverLastName = " + MSettings.DriverLastName
                        + " MSettings.Numberplate = " + MSettings.Numberplate
                );

                // There are three cases: all three driver fields set shows the driver and a red
                // "change driver" button text; all three empty shows the wait hint; a mix of set
                // and empty fields changes neither messages nor warning state.
                if (!MSettings.DriverId.equals("")
                        && !MSettings.DriverFirstName.equals("")
                        && !MSettings.DriverLastName.equals("")) {
                    messagesText = getString(R.string.MDriver_s_name) + " " + MSettings.DriverFirstName + " " + MSettings.DriverLastName + "\r\n";
                    messagesText += getString(R.string.MDriver_Id) + " " + MSettings.DriverId;
                    myLog("messagesText = " + messagesText);
                    messagesTextColor = Color.GREEN;
                    messagesTextVisible = View.VISIBLE;
                    ButtonText = getString(R.string.MChange_driver);
                    ButtonTextColor = Color.RED;
                    ButtonTextVisible = View.VISIBLE;
                    Driver_has_been_existed = true;
                    ExistedDriverId = MSettings.DriverId;
                } else if (MSettings.DriverId.equals("")
                        && MSettings.DriverFirstName.equals("")
                        && MSettings.DriverLastName.equals("")) {
                    warningText = getString(R.string.MPlease_wait_and_follow_animation);
                    warningTextVisible = View.VISIBLE;
                    warningTextColor = Color.WHITE;
                }
                final TextView messages = (TextView) findViewById(R.id.messages);
                messages.setText(messagesText);
                messages.setTextColor(messagesTextColor);
                messages.setVisibility(messagesTextVisible);
                final TextView warning = (TextView) findViewById(R.id.warning);
                warning.setText(warningText);
                warning.setTextColor(warningTextColor);
                final ImageView imageview = (ImageView) findViewById(R.id.imageView);

                // Worked example for a 600x1000 portrait container: Progress_height = 40,
                // HEADERHEIGHT = 100, imageheight = 500, pad = 20. In a 1600x900 landscape
                // container, HEADERHEIGHT comes from the width and is 160, not 90.
                width = right - left;
                int height = bottom - top;
                Progress_height = (int) (height * 0.04);
                HEADERHEIGHT = (int) (height * 0.1);
                int imageheight = (int) (height * 0.5);
                if (width > height) {
                    HEADERHEIGHT = (int) (width * 0.1);
                }
                pad = (int) (HEADERHEIGHT * 0.2);

                // With tw equal to th, the icon width iw equals HEADERHEIGHT, which gives a square
                // icon (100x100 in the example above).
                int tw = 72;
                int th = 72;
                int iw = HEADERHEIGHT * tw / th;

                RelativeLayout.LayoutParams headerstringlayoutParams = new RelativeLayout.LayoutParams(
                        width,
                        HEADERHEIGHT);
                headerstringlayoutParams.setMargins(0, 0, 0, 0);
                HeaderString.setLayoutParams(headerstringlayoutParams);
                // The header text view spans the full width at the same origin as the icon, so a
                // left padding of iw starts the text just to the right of the icon.
                HeaderString.setPadding(iw, 0, 0, 0);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        iw,
                        HEADERHEIGHT);
                layoutParams.setMargins(0, 0, 0, 0);
                HeaderIcon.setLayoutParams(layoutParams);

                // top_pos stacks the views from the top; with the example numbers the animation
                // starts at 110, the progress bar at 630, the warning at 690, the messages at 750
                // and the bottom image at 820, with a height of 1000 - 820 = 180.
                int top_pos = 0;
                top_pos += (pad / 2) + HEADERHEIGHT;
                RelativeLayout.LayoutParams animationstringlayoutParams = new RelativeLayout.LayoutParams(
                        width,
                        imageheight);
                animationstringlayoutParams.setMargins(pad, top_pos, pad, 0);
                animation.setLayoutParams(animationstringlayoutParams);


                // The progress bar is drawn Progress_height / 2 tall (20 in the example), but
                // top_pos advances by the full Progress_height plus pad (60), which leaves a gap
                // under the bar.
                top_pos += (imageheight + pad);
                RelativeLayout.LayoutParams progressBarlayoutParams = new RelativeLayout.LayoutParams(
                        width,
                        Progress_height / 2);
                progressBarlayoutParams.setMargins(pad, top_pos, pad, 0);
                progressBar.setLayoutParams(progressBarlayoutParams);
                progressBar.setPadding(0, 0, 0, 0);

                top_pos += (Progress_height + pad);
                RelativeLayout.LayoutParams warninglayoutParams = new RelativeLayout.LayoutParams(
                        width,
                        HEADERHEIGHT / 2);
                warninglayoutParams.setMargins(pad, top_pos, pad, 0);
                warning.setLayoutParams(warninglayoutParams);
                warning.setPadding(0, 0, 0, 0);

                top_pos += (HEADERHEIGHT / 2) + (pad / 2);
                RelativeLayout.LayoutParams messageslayoutParams = new RelativeLayout.LayoutParams(
                        width,
                        HEADERHEIGHT / 2);
                messageslayoutParams.setMargins(pad, top_pos, pad, 0);
                messages.setLayoutParams(messageslayoutParams);

                top_pos += (HEADERHEIGHT / 2) + pad;
                myLog(" = ");
                RelativeLayout.LayoutParams buttonlayoutParams = new RelativeLayout.LayoutParams(
                        width,
                        height - top_pos);
                buttonlayoutParams.setMargins(0, top_pos, 0, 0);
                imageview.setLayoutParams(buttonlayoutParams);
                imageview.setBackgroundColor(Color.TRANSPARENT);


                HeaderString.setGravity(Gravity.CENTER_VERTICAL);
                // getWidth reads the icon's width from the current layout, not the iw just
                // assigned, because new layout params take effect only on the next layout pass.
                int maxWidth = width - pad * 2 - HeaderIcon.getWidth();
                // The header font size is fitted to maxWidth by HEADERHEIGHT with a 0.6 factor,
                // and the messages text is set to 60% of that size.
                float tsize = MToolTextMetric.CalcMaxFontSize(HeaderString, maxWidth, HEADERHEIGHT, 0.6f);
                HeaderString.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize);
                messages.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize * 0.6f);


            }
        });

        // With no saved MAC address, the device chooser is opened on top of this screen; this
        // activity stays underneath and receives the chosen device's broadcasts once it resumes.
        if (MSettings.BluetoothMacAddress.equals("")) {
            Intent intent = new Intent(this, MChooseBluetoothDevice.class);
            startActivity(intent);
        }
    }

    /**
     * The receiver is registered in onResume and removed here; unregisterReceiver throws
     * IllegalArgumentException when the receiver is not registered, for example when onDestroy
     * runs after onPause, so the exception is ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        myLog("onPause");
        try {
            unregisterReceiver(SaveBluetoothdevice);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        myLog("onResume");
        final IntentFilter filter = new IntentFilter();
        filter.addAction("Bluetooth_MacAddress_Name_Chosen");
        filter.addAction("Bluetooth_MacAddress_Chosen");
        filter.addAction("save_termailid");
        filter.addAction("bluetooth_device_is_not_working");
        filter.addAction("bluetooth_device_is_working");
        filter.addAction("drivercard_inserted_to_0_slot");
        filter.addAction("send_io_error_code");
        filter.addAction("authentication_report");
        filter.addAction("read_drivercard_report");
        filter.addAction("read_drivercard_readyt");
        filter.addAction("DriverHasBeenDeleted");
        filter.addAction("FinishDirectWrite");
        filter.addAction("Subscription_Faults_ForSettings");
        filter.addAction("VehicleManufacturerECUSoftwareNumber");
        filter.addAction("DrivingInStaff");
        filter.addAction("slotsStatement");
        filter.addAction("K_line_statement");

        filter.addAction("Bluetooth_Device_type");

        // From API 33 the receiver is registered as not exported; on older versions the permission
        // string makes the receiver accept broadcasts only from senders that hold that permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(SaveBluetoothdevice, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(SaveBluetoothdevice, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        // Until the direct write has finished, each resume replaces the messages text with the
        // white "waiting" text, overwriting any earlier status.
        if (!FinishDirectWrite) {
            try {
                final TextView messages = (TextView) findViewById(R.id.messages);
                messagesText = "Waiting for connecting and initializing front device";
                myLog("messagesText = " + messagesText);
                messages.setText(messagesText);
                messagesTextColor = Color.WHITE;
                messages.setTextColor(messagesTextColor);
                Button button = (Button) findViewById(R.id.button);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Interrupting the polling thread makes its sleep throw, so the thread returns without sending
     * ReceiveSlot0ViaFront.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myLog("onDestroy");
        if (slot0Thread != null) slot0Thread.interrupt();
        try {
            unregisterReceiver(SaveBluetoothdevice);
        } catch (Exception e) {
        }

    }

    /**
     * Broadcasts are delivered on the main thread, so the handler updates views directly; every
     * exception is caught and ignored, so a missing view, a missing extra or an unknown card
     * statement just ends the handling of that broadcast.
     */
    private final BroadcastReceiver SaveBluetoothdevice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                MSettings.StartSettingActivityStatus = 1;
                final String action = intent.getAction();
                myLog("SaveBluetoothdevice action = " + action);

                // Two separate if-chains test the action: this first one handles the device-state
                // and card-inserted actions, and the second one, starting at
                // read_drivercard_report, is checked after it.
                if (action.equals("bluetooth_device_is_not_working")) {
                    final TextView messages = (TextView) findViewById(R.id.messages);
                    messagesText = getString(R.string.MBluetooth_device_isn_t_working) + "! ";
                    messagesText += "Please wait!";
                    myLog("messagesText = " + messagesText);
                    messages.setText(messagesText);
                    messagesTextColor = Color.RED;
                    messages.setTextColor(messagesTextColor);

                    Button button = (Button) findViewById(R.id.button);
                    ButtonTextVisible = View.INVISIBLE;
                    button.setVisibility(ButtonTextVisible);
                    // Clearing the flag makes a polling thread that is still running keep waiting
                    // until the next FinishDirectWrite broadcast.
                    FinishDirectWrite = false;
                    Bluetooth_Device_Is_Working = false;
                } else if (action.equals("bluetooth_device_is_working")) {
                    // Repeated "working" broadcasts are ignored until a "not working" broadcast
                    // clears the flag.
                    if (Bluetooth_Device_Is_Working) return;
                    final ImageView animation = (ImageView) findViewById(R.id.settingsanimation);
                    animation.setImageResource(R.drawable.frontwaitforcardinsertation);
                    Bluetooth_Device_Is_Working = true;
                } else if (action.equals("drivercard_inserted_to_0_slot")) {
                    MAccessories.toast(context, getString(R.string.MDriverCard_has_been_inserted));
                    myLog("DriverCradInSlot0 = " + MSettings.DriverCradInSlot0 + " DriverCardInSlot1 = " + MSettings.DriverCardInSlot1);
                }
                // NoStep defaults to 0 when the extra is missing; for example NoStep 40 sets the
                // bar to 40 of 105 and shows "…: 40/105" in the warning view.
                if (action.equals("read_drivercard_report")) {
                    int NoStep = intent.getIntExtra("NoStep", 0);
                    final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                    progressBar.setMax(105);
                    progressBar.setProgress(NoStep);
                    progressBar.setVisibility(View.VISIBLE);

                    final TextView warning = (TextView) findViewById(R.id.warning);
                    warningText = getString(R.string.MDriver_s_card_is_reading) + ": " + String.valueOf(NoStep) + "/105";
                    warningTextColor = Color.WHITE;
                    warning.setText(warningText);
                    warning.setTextColor(warningTextColor);

                    int maxWidth = width - pad * 2;
                    float tsize = MToolTextMetric.CalcMaxFontSize(warning, maxWidth, HEADERHEIGHT/2, 0.8f);
                    warning.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize);

                    // Only the first steps (NoStep of 0, 1 or 2) rewrite the messages view with
                    // the driver's name and id from MSettings; later reports update only the
                    // progress and the warning text.
                    if (NoStep > 2) return;
                    messagesText = MSettings.DriverFirstName.concat(" ".concat(MSettings.DriverLastName)).concat(" ").concat(MSettings.DriverId);
                    final TextView messages = (TextView) findViewById(R.id.messages);
                    messages.setText(messagesText);
                    messagesTextColor = Color.WHITE;
                    messages.setTextColor(messagesTextColor);
                    messagesTextVisible = View.VISIBLE;
                    messages.setVisibility(messagesTextVisible);
                    messages.setTextSize(TypedValue.COMPLEX_UNIT_PX, MToolTextMetric.CalcMaxFontSize(messages, maxWidth, HEADERHEIGHT/2, 0.8f));
                } else if (action.equals("FinishDirectWrite")) {
                    myLog("FinishDirectWrite 2.");
                    FinishDirectWrite = true;
                    // Setting the flag before the call means the polling thread sends at once
                    // without further polling.
                    ReceiveSlot0ViaFront();
                } else if (action.equals("read_drivercard_readyt")) {
                    String DriverId = intent.getStringExtra("DriverId");
                    String DriverFirstName = intent.getStringExtra("DriverFirstName");
                    String DriverLastName = intent.getStringExtra("DriverLastName");
                    final TextView messages = (TextView) findViewById(R.id.messages);
                    messagesText = DriverFirstName.concat(" ").concat(DriverLastName).concat(getString(R.string.Ms_drivercard_has_been_read)).concat("(").concat(DriverId).concat(")");
                    myLog("messagesText = " + messagesText);
                    messagesTextVisible = View.VISIBLE;
                    messagesTextColor = Color.GREEN;
                    messages.setText(messagesText);
                    messages.setTextColor(messagesTextColor);
                    messages.setVisibility(messagesTextVisible);
                    // The order is: send start_system, set the status to 120 (which is logged even
                    // with debug off), then close this screen.
                    StartSystemIntent();
                    myLog("finish 3.");
                    MSettings.StartSettingActivityStatus = 120;
                    myLogAlways("StartSettingActivityStatus = " + MSettings.StartSettingActivityStatus);
                    finish();
                } else if (action.equals("DriverHasBeenDeleted")) {
                    final TextView messages = (TextView) findViewById(R.id.messages);
                    messagesText = getString(R.string.MSystem_is_connected_to_tachograph);
                    messagesText += "\r\n\r\n" + getString(R.string.MPlease_insert_drivercard_to_Slot);
                    myLog("messagesText = " + messagesText);
                    messagesTextColor = Color.GREEN;
                    messagesTextVisible = View.VISIBLE;
                    messages.setText(messagesText);
                    messages.setTextColor(messagesTextColor);
                    messages.setVisibility(messagesTextVisible);
                } else if (action.equals("Subscription_Faults_ForSettings")) {
                    myLog("Subscription_Faults_ForSettings");
                    BluetoothDestroyIntent();

                    final TextView messages = (TextView) findViewById(R.id.messages);
                    messagesText = getString(R.string.MYour_card_has_been_used_in_test_time) + "\r\n";
                    messagesText += getString(R.string.MPlease_subscribe_for_this_service_in) + " www.subscription-portal.example " + getString(R.string.Mwebsite);
                    myLog("messagesText = " + messagesText);
                    messagesTextVisible = View.VISIBLE;
                    messagesTextColor = Color.MAGENTA;
                    messages.setText(messagesText);
                    messages.setTextColor(messagesTextColor);
                    messages.setVisibility(messagesTextVisible);

                    Button button = (Button) findViewById(R.id.button);
                    ButtonTextVisible = View.INVISIBLE;
                    button.setVisibility(ButtonTextVisible);
                } else if (action.equals("VehicleManufacturerECUSoftwareNumber")) {
                    myLog("VehicleManufacturerECUSoftwareNumber");
                    VehicleManufacturerECUSoftwareNumberVersion = intent.getByteExtra("version", (byte) 0);
                    myLog("Compare = " + ((Byte) ((byte) 20)).compareTo(((Byte) VehicleManufacturerECUSoftwareNumberVersion)));
                    // Byte.compareTo returns 20 minus the version, so a result of at most 0 means
                    // version >= 20; for example 25 gives -5 (right version), 19 gives 1 (too
                    // old), and a missing extra gives 0 - > 20 (too old). Since byte is signed,
                    // raw values from 128 to 255 arrive negative and also count as too old.
                    if (((Byte) ((byte) 20)).compareTo(((Byte) VehicleManufacturerECUSoftwareNumberVersion)) <= 0) {
                        myLog("right version");
                        MAccessories.toast(getString(R.string.MThe_thachograph_is_right));
                    } else {
                        myLog("old version");
                        MAccessories.toast(getString(R.string.MThe_thachograph_is_too_old));
                        final TextView warning = (TextView) findViewById(R.id.warning);
                        // The too-old text goes to the warning view, although it is built in
                        // messagesText and its colour and visibility are stored in the messages
                        // fields.
                        messagesText = "The thachograph is too old!" + "! ";
                        messagesText += "The system can't work well without company card!";
                        myLog("messagesText = " + messagesText);
                        warning.setText(messagesText);
                        messagesTextColor = Color.RED;
                        messagesTextVisible = View.VISIBLE;
                        warning.setTextColor(messagesTextColor);
                        warning.setVisibility(messagesTextVisible);

                        Button button = (Button) findViewById(R.id.button);
                        ButtonTextVisible = View.INVISIBLE;
                        button.setVisibility(ButtonTextVisible);
                    }
                } else if (action.equals("DrivingInStaff")) {
                    {
                        TextView messages = (TextView) findViewById(R.id.messages);
                        myLog("staff");
                        messagesText = MSettings.DriverId.concat(" ");
                        messagesText += "Please remove the codriver card from slot 2";
                        myLog("messagesText = " + messagesText);
                        messagesTextColor = Color.RED;
                        messagesTextVisible = View.VISIBLE;
                        messages.setText(messagesText);
                        messages.setTextColor(messagesTextColor);
                        messages.setVisibility(messagesTextVisible);
                        return;
                    }
                } else if (action.equals("slotsStatement")) {
                    // valueOf throws when the Statement extra is missing or does not match a
                    // constant name exactly; the outer catch then ignores the broadcast.
                    MCardStatements cardStatements = MCardStatements.valueOf(intent.getStringExtra("Statement"));
                    myLog("cardsStatements = " + cardStatements.name());
                    Analise_SlotStaement(cardStatements);
                } else if (action.equals("Bluetooth_Device_type")) {
                    String device_type = intent.getStringExtra("device_type");
                    myLog("device_type = " + device_type);
                    // indexOf equal to 0 means the upper-cased type starts with "BACK", so
                    // "Back001" matches and "FrontBack" does not.
                    if (device_type.toUpperCase().indexOf("BACK") == 0) {
                        final ImageView animation = (ImageView) findViewById(R.id.settingsanimation);
                        animation.setImageResource(R.drawable.frontwaitforcardinsertation);
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Maps a card-slot statement to the animation, the progress bar and the messages text. The two
     * cases with a driver card choose a driver id, send save_driverid and start the polling
     * thread. The other cases hide the progress bar and the warning and ask the user to insert or
     * remove a card.
     */
    private void Analise_SlotStaement(MCardStatements cardStatements) {
        myLog("cardStatements = " + cardStatements.name());
        switch (cardStatements) {
            case noinserted:
                final ImageView animation = (ImageView) findViewById(R.id.settingsanimation);
                animation.setImageResource(R.drawable.frontwaitforcardinsertation);
                final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                progressBar.setMax(105);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.INVISIBLE);
                messagesText = "Waiting for card insertion";
                messagesTextColor = Color.WHITE;
                messagesTextVisible = View.VISIBLE;
                final TextView messages = (TextView) findViewById(R.id.messages);
                messages.setText(messagesText);
                messages.setTextColor(messagesTextColor);
                messages.setVisibility(messagesTextVisible);
                // The font is fitted with width, pad and HEADERHEIGHT from the last layout pass,
                // so before any layout the static defaults are used.
                messages.setTextSize(TypedValue.COMPLEX_UNIT_PX, MToolTextMetric.CalcMaxFontSize(messages, width - pad * 2, HEADERHEIGHT/2, 0.8f));
                final TextView warning = (TextView) findViewById(R.id.warning);
                warning.setText(warningText);
                warning.setTextColor(warningTextColor);
                warning.setVisibility(View.INVISIBLE);
                break;
            case onecardinserted:
                myLog("Version number = " + MSettings.BluetoothModuleSoftwareVersionNumber);
                myLog("DriverId = " + MSettings.DriverId + " DriverCradInSlot0 = " + MSettings.DriverCradInSlot0);
                myLog("Driver name = " + MSettings.DriverFirstName + " " + MSettings.DriverLastName);

                final ImageView animation2 = (ImageView) findViewById(R.id.settingsanimation);
                animation2.setImageResource(R.drawable.frontcardreading);
                // Only this case stops when the tachograph is too old, after the reading animation
                // is shown; the driver-and-company-card case below has no such check.
                if (MManageBluetooth.TachographIsTooOld) return;
                // The id falls back in order: existing DriverId, then the id in slot 0, then the
                // id in slot 1. For example, DriverId "" with a slot 0 id of "  " (blank after
                // trim) takes the slot 1 id.
                if (MSettings.DriverId.trim().equals("")) {
                    MSettings.DriverId = MSettings.DriverCradInSlot0;
                    if (MSettings.DriverId.trim().equals("")) {
                        MSettings.DriverId = MSettings.DriverCardInSlot1;
                    }
                }

                // save_driverid carries no extras. The polling thread started next sends only when
                // DriverId is non-blank after trimming, which makes this fallback the deciding
                // step.
                SaveDriverIdIntent();
                ReceiveSlot0ViaFront();
                break;
            case twocardsinserted:
                final ImageView animation3 = (ImageView) findViewById(R.id.settingsanimation);
                animation3.setImageResource(R.drawable.frontremovesecondcard);
                final ProgressBar progressBar2 = (ProgressBar) findViewById(R.id.progressBar);
                progressBar2.setMax(105);
                progressBar2.setProgress(0);
                progressBar2.setVisibility(View.INVISIBLE);
                messagesText = "Remove one of the cards";
                messagesTextColor = Color.WHITE;
                messagesTextVisible = View.VISIBLE;
                final TextView messages2 = (TextView) findViewById(R.id.messages);
                messages2.setText(messagesText);
                messages2.setTextColor(messagesTextColor);
                messages2.setVisibility(messagesTextVisible);
                messages2.setTextSize(TypedValue.COMPLEX_UNIT_PX, MToolTextMetric.CalcMaxFontSize(messages2, width - pad * 2, HEADERHEIGHT/2, 0.8f));
                final TextView warning2 = (TextView) findViewById(R.id.warning);
                warning2.setText(warningText);
                warning2.setTextColor(warningTextColor);
                warning2.setVisibility(View.INVISIBLE);
                break;
            case onecardandcompanycardinserted:
                myLog("Version number = " + MSettings.BluetoothModuleSoftwareVersionNumber);
                myLog("DriverId = " + MSettings.DriverId + " DriverCradInSlot0 = " + MSettings.DriverCradInSlot0);
                myLog("Driver name = " + MSettings.DriverFirstName + " " + MSettings.DriverLastName);

                final ImageView animation4 = (ImageView) findViewById(R.id.settingsanimation);
                animation4.setImageResource(R.drawable.frontcardreading);
                if (MSettings.DriverId.trim().equals("")) {
                    MSettings.DriverId = MSettings.DriverCradInSlot0;
                    if (MSettings.DriverId.trim().equals("")) {
                        MSettings.DriverId = MSettings.DriverCardInSlot1;
                    }
                }

                SaveDriverIdIntent();
                ReceiveSlot0ViaFront();
                break;
            case companycardinserted:
                final ImageView animation5 = (ImageView) findViewById(R.id.settingsanimation);
                animation5.setImageResource(R.drawable.frontwaitforcardinsertation);
                final ProgressBar progressBar3 = (ProgressBar) findViewById(R.id.progressBar);
                progressBar3.setMax(105);
                progressBar3.setProgress(0);
                progressBar3.setVisibility(View.INVISIBLE);
                messagesText = "Insert driver's card";
                messagesTextColor = Color.WHITE;
                messagesTextVisible = View.VISIBLE;
                final TextView messages3 = (TextView) findViewById(R.id.messages);
                messages3.setText(messagesText);
                messages3.setTextColor(messagesTextColor);
                messages3.setVisibility(messagesTextVisible);
                messages3.setTextSize(TypedValue.COMPLEX_UNIT_PX, MToolTextMetric.CalcMaxFontSize(messages3, width - pad * 2, HEADERHEIGHT/2, 0.8f));
                final TextView warning3 = (TextView) findViewById(R.id.warning);
                warning3.setText(warningText);
                warning3.setTextColor(warningTextColor);
                warning3.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Null is the starting value, so a dialog button reaching onClick before any alert was set
     * matches no case and does nothing.
     */
    private enum AlertStr{Null, doyouwantochange, doyouwanttodelete, warning, notsupported}
    /**
     * which is the clicked button's constant; the warning case finishes the activity whatever
     * button was pressed, while the other cases act only on BUTTON_POSITIVE.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        myLog("onClick DialogInterface");
        switch (alertstatement) {
            case doyouwantochange:
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        myLog("BUTTON_POSITIVE");
                        Intent intent = new Intent(this, MChooseBluetoothDevice.class);
                        startActivity(intent);
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                        myLog("BUTTON_NEGATIVE");
                        break;
                }
                break;
            case doyouwanttodelete:
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        myLog("BUTTON_POSITIVE");
                        // DeleteDriver is sent first, then the button is hidden and every
                        // MSettings driver field is cleared, and drop_db_tables is sent last, so
                        // all broadcasts leave this activity after the fields are empty or before,
                        // as listed.
                        DeleteDriverIntent();
                        Button button = (Button) findViewById(R.id.button);
                        ButtonTextVisible = View.INVISIBLE;
                        button.setVisibility(View.INVISIBLE);
                        Driver_has_been_existed = false;
                        MSettings.DriverId = "";
                        MSettings.DriverCardInSlot1 = "";
                        MSettings.DriverCradInSlot0 = "";
                        MSettings.DriverFirstName = "";
                        MSettings.DriverLastName = "";
                        DropAndRecreateTables();
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                        myLog("BUTTON_NEGATIVE");
                        break;
                }
                break;
            case warning:
                finish();
                break;
        }
    }

    /**
     * This helper and the similar ones below each send a broadcast with only an action string,
     * with no extras and no target package, so any receiver registered for that action gets it.
     */
    private void SAVE_BuS_Driver() {
        myLog("SAVE_BuS_Driver");
        Intent intent = new Intent();
        intent.setAction("SAVE_BuS_Driver");
        context.sendBroadcast(intent);
    }

    private void DropAndRecreateTables() {
        myLog("SaveDriverIdIntent");
        Intent intent = new Intent();
        intent.setAction("drop_db_tables");
        context.sendBroadcast(intent);
    }

    private void SaveDriverIdIntent() {
        myLog("SaveDriverIdIntent");
        Intent intent = new Intent();
        intent.setAction("save_driverid");
        context.sendBroadcast(intent);
    }

    private void BluetoothDestroyIntent() {
        myLog("BluetoothDestroyIntent");
        Intent intent = new Intent();
        intent.setAction("Bluetooth_Ondestroy");
        context.sendBroadcast(intent);
    }

    private void subscription_check() {
        myLog("Subscription_check");
        Intent intent = new Intent();
        intent.setAction("Subscription_check");
        context.sendBroadcast(intent);
    }

    /**
     * Only the back001 firmware type sends receive_slots; front001, front002 and any other type
     * send nothing.
     */
    private void ReceiveSlots() {
        if (MSettings.FirmwareType.equals("back001")) {
            myLog("ReceiveSlots by back001");
            Intent intent = new Intent();
            intent.setAction("receive_slots");
            context.sendBroadcast(intent);
        } else if (MSettings.FirmwareType.equals("front001")) {
        } else if (MSettings.FirmwareType.equals("front002")) {
        }
    }

    /**
     * Starts a background thread that checks FinishDirectWrite every 100 ms and sends
     * ReceiveSlot0ViaFront with Upload=true once the flag is set. A call made while a thread is
     * still running starts no new one. The thread is interrupted and ends in onDestroy.
     */
    private void ReceiveSlot0ViaFront() {
        myLog("ReceiveSlot0ViaFront FinishDirectWrite = " + FinishDirectWrite.toString());
        // A thread that has ended still leaves slot0Thread non-null, but isAlive is false, so a
        // new thread starts; if FinishDirectWrite is still true, the new thread sends at once.
        if (slot0Thread != null && slot0Thread.isAlive()) return;
        Thread sleepThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Poll until the direct write has finished
                while (!FinishDirectWrite) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                myLog("EofSleep");
                // The back001 firmware never gets ReceiveSlot0ViaFront from this thread; it
                // returns after the wait.
                if (MSettings.FirmwareType.equals("back001")) return;
                myLog("ReceiveSlot0ViaFront DriverId = " + MSettings.DriverId);
                if (MSettings.DriverId.trim().equals("")) return;
                myLog("ReceiveSlots by " + MSettings.FirmwareType);
                Intent intent = new Intent();
                // Upload is stored as a boolean extra with the value true.
                intent.putExtra("Upload", Boolean.valueOf(true));
                intent.setAction("ReceiveSlot0ViaFront");
                context.sendBroadcast(intent);
            }
        });
        // slot0Thread is written only on the main thread, where the receiver and
        // Analise_SlotStaement run, so the alive check and this assignment cannot overlap.
        slot0Thread = sleepThread;
        sleepThread.start();
    }

    private void StartSystemIntent() {
        myLoge("StartSystem");
        Intent intent = new Intent();
        intent.setAction("start_system");
        context.sendBroadcast(intent);
    }

    private void DeleteDriverIntent() {
        myLoge("DeleteDriver");
        Intent intent = new Intent();
        intent.setAction("DeleteDriver");
        context.sendBroadcast(intent);
    }

    private void GetNumberPlate() {
        myLoge("GetNumberPlate");
        Intent intent = new Intent();
        intent.setAction("GetNumberPlate");
        context.sendBroadcast(intent);
    }

    private void GetDriverIdInSlot0() {
        myLoge("neworder", "GetDriverIdInSlot0");
        Intent intent = new Intent();
        intent.setAction("GetDriverIdInSlot0");
        context.sendBroadcast(intent);
    }

    /**
     * While debug is false, myLog and myLoge return at once, so only myLogAlways writes anything.
     */
    Boolean debug = false;
    String group = "SettingActivity";

    /**
     * Logs only if debug is on, the build is not the end version and MSettings.debug is set, then
     * passes the text on under the group tag.
     */
    private void myLoge(String debug_str) {
        if (!debug) return;
        if (CGlobalDatas.Endversion) return;
        if (MSettings.debug) myLoge(group, debug_str);
    }

    private void myLoge(String header, String debug_str) {
        if (!debug) return;
        if (CGlobalDatas.Endversion) return;
        if (MSettings.debug) Log.e(header, debug_str);
    }

    /**
     * With debug on, the text goes to both myLoge (subject to its own checks) and
     * MAccessories.myLog under the group tag.
     */
    private void myLog(String debug_str) {
        if (!debug) return;
        myLoge(group, debug_str);
        MAccessories.myLog(group, debug_str);
    }

    /**
     * Here the end-version check comes after MAccessories.myLog, so that call still happens in the
     * end version and only Log.e is skipped.
     */
    private void myLog(String header, String debug_str) {
        if (!debug) return;
        if (MSettings.debug) {
            MAccessories.myLog(header, debug_str);
            if (CGlobalDatas.Endversion) return;
            Log.e(header, debug_str);
        }
    }

    /**
     * Ignores both debug flags: the text always goes to MAccessories.myLog, and to Log.e unless
     * this is the end version.
     */
    private void myLogAlways(String debug_str) {
        MAccessories.myLog(group, debug_str);
        if (CGlobalDatas.Endversion) return;
        Log.e(group, debug_str);
    }

    /**
     * The clicked view is stored and alertstatement is set before the Yes/No dialog is shown, so
     * the answer reaches the delete branch of onClick.
     */
    View.OnClickListener onClickDeleteDriver = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            myLog("DeleteDriver");
            AlertView = view;
            alertstatement = AlertStr.doyouwanttodelete;
            Alert(view, R.drawable.aetrcontrolmobile, getString(R.string.MUser_s_setting_changes), getString(R.string.MDo_you_want_to_delete_this_user), getString(R.string.MYes), getString(R.string.MNo));
        }
    };

    /**
     * Both buttons report to this activity's onClick, and the dialog cannot be cancelled, so it
     * closes only when one of the two buttons is pressed.
     */
    private void Alert(View view, int icon, String Title, String Message, String ButtonYes, String ButtonNo) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert
                .setMessage(Message)
                .setIcon(icon)
                .setTitle(Title)
                .setPositiveButton(ButtonYes, this)
                .setNegativeButton(ButtonNo, this)
                .setCancelable(false)
                .create()
                .show();
    }
}
