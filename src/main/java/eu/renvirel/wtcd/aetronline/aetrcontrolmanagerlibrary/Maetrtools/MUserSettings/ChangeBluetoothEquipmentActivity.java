/*
 * Shows a screen with the current Bluetooth MAC address and a button to pick a different device.
 * The static BluetoothWasSet flag closes the screen in both onCreate and onResume. A layout-change
 * listener sizes the header, device image, MAC text, button and bottom image from the container's
 * size, and stores shared sizes in static fields. startchangebluetooth asks the user to confirm. A
 * Yes answer in onClick opens MChooseBluetoothDevice, and No only logs.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication.MChooseBluetoothDevice;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolTextMetric;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

/**
 * @title  Change Bluetooth equipment Activity
 * @description This activity used to change bluetooth
 *
 */
public class ChangeBluetoothEquipmentActivity extends FragmentActivity implements DialogInterface.OnClickListener {
    Context context = null;
    View AlertView = null;
    /**
     * These sizes are static, so they are shared across instances and keep the values from the
     * last layout pass.
     */
    private static int width = 100;
    private static int HEADERHEIGHT = 100;
    private static int pad;
    private static int Progress_height = 10;
    /**
     * Public and static, so other code can set it; while it is true, this screen closes itself on
     * creation and on every resume.
     */
    public static Boolean BluetoothWasSet = false;

    Boolean debug = false;
    String group = "ChangeBluetooth";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(BluetoothWasSet){
            // finish() only asks for the activity to close, so the rest of onCreate still runs and
            // the layout is still built.
            this.finish();
        }
        context = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_bluetooth_equipment);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.container_bluetoothchanging);
        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Views are resized only when the container's bounds actually change, and a
                // zero-sized container is skipped because every derived size would be 0.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    if (left == right || top == bottom) {
                        return;
                    } else {

                        TextView headertext = (TextView) findViewById(R.id.bluetoothheadertext);
                        ImageView headerIcon = (ImageView)findViewById(R.id.bluetoothheadericon);

                        ImageView changebluetoothimage = (ImageView) findViewById(R.id.changinganimation);
                        changebluetoothimage.setImageResource(R.drawable.frontdevice);

                        TextView actualcoordinates = (TextView) findViewById(R.id.MACaddress);
                        // String.concat throws on null, so MSettings.BluetoothMacAddress must be
                        // non-null when this runs.
                        actualcoordinates.setText(getString(R.string.Mactual_mac_address).concat(": ").concat(MSettings.BluetoothMacAddress));

                        Button changecoordinates = (Button) findViewById(R.id.Changebutton);
                        ImageView SetCoordinatesImage = (ImageView) findViewById(R.id.changeimageView);


                        width = right - left;
                        double height = bottom - top;

                        Progress_height =  (int)(0.04 * height) ;

                        // The header height is 10% of the longer side, and the device image is
                        // always 25% of the height. For 1080x1920, the header is 192, the image is
                        // 480 and the gap is 38.
                        double Progress_height1 = height * 0.10;
                        double Progress_height2 = height * 0.25;
                        if(width > height){
                            Progress_height1 = width * 0.10;
                        }
                        HEADERHEIGHT= (int) (Progress_height1);

                        int changebluetooth_layoutheight = (int)(Progress_height2);


                        pad = (int) (HEADERHEIGHT * 0.2);
                        // The header icon is square, with the same size as the header height. The
                        // header text is padded by that width so it doesn't sit under the icon.
                        int headericonwidth =HEADERHEIGHT * 72 /72;

                        RelativeLayout.LayoutParams headertextparams = new RelativeLayout.LayoutParams(width, HEADERHEIGHT);
                        headertextparams.setMargins(0, 0, 0, 0);
                        headertext.setLayoutParams(headertextparams);
                        headertext.setPadding(headericonwidth, 0, 0, 0);
                        headertext.setGravity(Gravity.CENTER_VERTICAL);


                        RelativeLayout.LayoutParams headericonparams = new RelativeLayout.LayoutParams(headericonwidth, HEADERHEIGHT);
                        headericonparams.setMargins(0, 0, 0, 0);
                        headerIcon.setLayoutParams(headericonparams);


                        // The device image starts one gap below the header, e.g. 192+38 = 230, and
                        // is inset by a gap on each side, e.g. 1080-76 = 1004 wide.
                        int actualtop = HEADERHEIGHT + pad  + 0;
                        RelativeLayout.LayoutParams changingbluetoothparams = new RelativeLayout.LayoutParams(width - pad - pad, changebluetooth_layoutheight);
                        changingbluetoothparams.setMargins(pad, actualtop, pad, 0);
                        changebluetoothimage.setLayoutParams(changingbluetoothparams);


                        // The MAC text starts below the image with two gaps, e.g. 230+480+76 =
                        // 786, and is one header height tall.
                        actualtop += changebluetooth_layoutheight + pad + pad ;
                        RelativeLayout.LayoutParams actualvoordinatesparams = new RelativeLayout.LayoutParams(width - pad - pad, HEADERHEIGHT);
                        actualvoordinatesparams.setMargins(pad, actualtop, pad, 0);
                        actualcoordinates.setLayoutParams(actualvoordinatesparams);
                        actualcoordinates.setPadding(0, 0, 0, 0);



                        // The button starts one gap plus a header height lower, e.g. 1016. Its
                        // height is (HEADERHEIGHT+10)*8/10, e.g. (192+10)*8/10 = 161.
                        actualtop += pad + HEADERHEIGHT;
                        RelativeLayout.LayoutParams changebuttonparams = new RelativeLayout.LayoutParams(width - pad - pad, (HEADERHEIGHT + 10)*8/10);
                        changebuttonparams.setMargins(pad, actualtop, pad, 0);
                        changecoordinates.setLayoutParams(changebuttonparams);
                        changecoordinates.setPadding(0, 0, 0, 0);
                        changecoordinates.setGravity(Gravity.CENTER);

                        // The bottom image starts at 1016+230 = 1246 in the example and fills the
                        // rest, e.g. 1920-1246 = 674. The cast truncates that height to an int.
                        actualtop += pad + HEADERHEIGHT;
                        RelativeLayout.LayoutParams coordinatesimageparams = new RelativeLayout.LayoutParams(width, (int) (height - actualtop));
                        coordinatesimageparams.setMargins(0, actualtop, 0, 0);
                        SetCoordinatesImage.setLayoutParams(coordinatesimageparams);
                        SetCoordinatesImage.setBackgroundColor(Color.argb(0, 0, 0, 0));

                        headertext.setGravity(Gravity.CENTER_VERTICAL);
                        // headerIcon.getWidth() reports the width from the last completed layout,
                        // not the layout params just set, so on the first pass it may be 0.
                        float buttonfontsize = MToolTextMetric.CalcMaxFontSize(headertext, width - pad-pad-headerIcon.getWidth(), HEADERHEIGHT, 0.6f);
                        float Statictextsize= MToolTextMetric.CalcMaxFontSize(actualcoordinates, width - pad-pad, HEADERHEIGHT, 0.6f);
                        headertext.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonfontsize);

                        // The button text is 80% of the size fitted to the header. The MAC text is
                        // 90% of its own fitted size, so a long address shrinks only its own line.
                        changecoordinates.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonfontsize*0.8f);

                        actualcoordinates.setTextSize(TypedValue.COMPLEX_UNIT_PX, Statictextsize*0.9f);

                    }
                }
            }
        });



    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is checked again each time the activity returns to the foreground, so if it
        // became true while another screen was on top, this one closes.
        if(BluetoothWasSet){
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myLog("onDestroy");
    }

    /**
     * The dialog can't be cancelled, so it closes only through Yes or No, and both buttons go to
     * this activity's onClick.
     */
    private void Alert(View view, int Icon, String Header, String Message, String OkButton, String CancelButton) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(Message)
                .setIcon(Icon)
                .setTitle(Header)
                .setPositiveButton(OkButton, this)
                .setNegativeButton(CancelButton, this)
                .setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * Public and takes the clicked view, as a button handler. The dialog title is a fixed English
     * string, while the other texts come from resources.
     */
    public void startchangebluetooth(View view) {

        myLog("startchangebluetooth");
        AlertView = view;
        Alert(view, R.drawable.aetrcontrolmobile, "Bluetooth equipment", getString(R.string.MDo_you_want_to_change), getString(R.string.MYes), getString(R.string.MNo));
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

        myLog("onClick DialogInterface");
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                myLog("BUTTON_POSITIVE");
                // Opens the device chooser as a new activity on top of this one; this screen stays
                // open underneath and rechecks BluetoothWasSet when it resumes.
                Intent skeinFindIntent = new Intent(this, MChooseBluetoothDevice.class);
                startActivity(skeinFindIntent);
                break;
            case Dialog.BUTTON_NEGATIVE:
                myLog("BUTTON_NEGATIVE");
                // On No, nothing changes beyond the log entry.
                break;
        }
    }

    private void myLoge(String Text) {
        if (!debug) {
            return;
        }
        myLoge(group, Text);
    }

    /**
     * Writes to the Android error log under the "ChangeBluetooth" tag and also passes the text to
     * MAccessories.myLog.
     */
    private void myLog(String Text) {
        if (!debug) {
            return;
        }
        myLoge(group, Text);
        MAccessories.myLog(group, Text);
    }


    /**
     * Only writes to the Android error log, without the MAccessories copy that myLog adds.
     */
    private void myLoge(String Task, String Text) {
        if (!debug) {
            return;
        }

        Log.e(Task, Text);
    }


    private void myLog(String Task, String Text) {
        if (!debug) {
            return;
        }

        Log.e(Task, Text);
        MAccessories.myLog(Task, Text);
    }
}
