/*
 * Shows a settings screen where the user confirms a change to the shared MSettings.ISBUS
 * bus-driver flag. onCreate loads the layout and registers a layout-change listener. Once the
 * container has a real size, that listener fills in the texts and positions the header, checkbox
 * and image by hand, scaled from the container's size. setBusdriver opens a confirmation dialog
 * whose buttons come back to onClick. On Yes, onClick flips ISBUS, syncs the checkbox and sends a
 * "SAVE_BuS_Driver" broadcast. On No, it only resyncs the checkbox. The logging helpers do nothing
 * unless debug is true.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolTextMetric;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

public class BusDriver extends FragmentActivity implements DialogInterface.OnClickListener {
    Context context = null;
    View AlertView = null;

    /**
     * Static, so these texts are shared by every instance of this screen; they are set inside the
     * layout callback from string resources.
     */
    static String HeaderText = "";
    static String BusdriverText = "";
    /**
     * Gates every logging helper below; while false, each one returns at once.
     */
    Boolean debug = false;
    String group = "BusDriver";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bus_driver);
        MSettings.StartSettingActivityStatus =2;


        RelativeLayout layout = (RelativeLayout) findViewById(R.id.container_busdriver);
        // Sizing is done here rather than in onCreate because the container's bounds are only
        // known once layout has run.
        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Layout passes can repeat with the same bounds, so views are resized only when
                // the container's bounds actually change.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {

                    // A zero width or height means there is nothing to size against yet, and every
                    // derived size would be 0.
                    if (left == right || top == bottom) {
                        return;
                    } else {
                        TextView headertext = (TextView) findViewById(R.id.busdriverheadertext);
                        HeaderText = getString(R.string.Minternational_bus_driver_setting);
                        headertext.setText(HeaderText);

                        ImageView headerIcon = (ImageView) findViewById(R.id.busdriverheadericon);

                        CheckBox SetOnBusdriver = (CheckBox) findViewById(R.id.setbusdriver);

                        // The checkbox is reset to the stored flag on every resize, so its state
                        // always follows MSettings.ISBUS rather than its own toggling.
                        SetOnBusdriver.setChecked(MSettings.ISBUS);
                        BusdriverText = getString(R.string.Minternational_bus_driver);
                        SetOnBusdriver.setText(BusdriverText);

                        int width = right - left;
                        int height = bottom - top;

                        // The row height is 10% of the longer side, e.g. 1080x1920 portrait gives
                        // 192, and 1920x1080 landscape also gives 192.
                        double Progress_height1 = height * 0.10;
                        if(width > height){
                            Progress_height1 = width * 0.10;
                        }
                        int Progress_height = (int) (Progress_height1 );

                        // The gap is a fifth of the row height, e.g. 192 gives a 38 px gap.
                        int pad = (int) (Progress_height * 0.2);

                        // The header icon is a square as wide as the row is tall, and the header
                        // text is padded by that width so it starts to the right of the icon.
                        int headericonwidth = Progress_height * 72 / 72;
                        RelativeLayout.LayoutParams headertextparams = new RelativeLayout.LayoutParams(width, Progress_height);
                        headertextparams.setMargins(0, 0, 0, 0);
                        headertext.setLayoutParams(headertextparams);
                        headertext.setPadding(headericonwidth, 0, 0, 0);


                        RelativeLayout.LayoutParams headericonparams = new RelativeLayout.LayoutParams(headericonwidth, Progress_height);
                        headericonparams.setMargins(0, 0, 0, 0);
                        headerIcon.setLayoutParams(headericonparams);


                        // The checkbox sits one row below the header with a gap above and below,
                        // e.g. 38+192+38 = 268 px from the top.
                        int actualtop = pad + Progress_height + pad  + 0;
                        RelativeLayout.LayoutParams SetOnBusdriverparams = new RelativeLayout.LayoutParams(width, Progress_height);
                        SetOnBusdriverparams.setMargins(pad, actualtop, pad, 0);
                        SetOnBusdriver.setLayoutParams(SetOnBusdriverparams);
                        SetOnBusdriver.setPadding(0, 0, 0, 0);

                        // The image starts one more padded row down, e.g. 268+268 = 536, and takes
                        // the remaining height, e.g. 1920-536 = 1384.
                        actualtop += pad + Progress_height + pad;
                        RelativeLayout.LayoutParams imageparams = new RelativeLayout.LayoutParams(width, height - actualtop);
                        imageparams.setMargins(0, actualtop, 0, 0);
                        ImageView busdriverimage = (ImageView) findViewById(R.id.busdriverimageView);
                        busdriverimage.setLayoutParams(imageparams);
                        busdriverimage.setBackgroundColor(Color.argb(0, 0, 0, 0));


                        headertext.setGravity(Gravity.CENTER_VERTICAL);
                        // The font size is fitted to the header box, with the width less both
                        // gaps, and then scaled down. The header ends at 80% of the fitted size
                        // and the checkbox label at 70%.
                        float maxfontsize = MToolTextMetric.CalcMaxFontSize(headertext, width - pad - pad, Progress_height, 0.6f);
                        headertext.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxfontsize);
                        headertext.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxfontsize*0.8f);
                        maxfontsize = maxfontsize*0.7f;
                        SetOnBusdriver.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxfontsize);

                    }
                }
            }
        });
    }

    /**
     * The dialog can't be dismissed by touching outside it or pressing back, so it closes only
     * through Yes or No, and both buttons go to this activity's onClick.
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
     * Public and takes the clicked view, as a view click handler. It doesn't change the setting
     * itself; the change waits for the dialog answer.
     */
    public void setBusdriver(View view) {
        myLog("setBusdriver");
        AlertView = view;
        Alert(view, R.drawable.aetrcontrolmobile, getString(R.string.Minternational_bus_driver), getString(R.string.MDo_you_want_to_change), getString(R.string.MYes), getString(R.string.MNo));
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

        myLog("onClick DialogInterface");
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                myLog("BUTTON_POSITIVE");
                CheckBox SetOnBusdriver = (CheckBox) findViewById(R.id.setbusdriver);
                // The flag is toggled instead of read from the checkbox, so each confirmed Yes
                // flips the setting exactly once.
                MSettings.ISBUS  = !MSettings.ISBUS ;

                SetOnBusdriver.setChecked( MSettings.ISBUS);
                // The broadcast carries no extras; any receiver has to read the new value from
                // MSettings.ISBUS.
                Intent broadcastintent = new Intent();
                broadcastintent.setAction("SAVE_BuS_Driver");
                context.sendBroadcast(broadcastintent);
                break;
            case Dialog.BUTTON_NEGATIVE:
                myLog("BUTTON_NEGATIVE");
                ((CheckBox) findViewById(R.id.setbusdriver)).setChecked(MSettings.ISBUS);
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
     * Writes to the Android error log under the "BusDriver" tag and also hands the text to
     * MAccessories.myLog.
     */
    private void myLog(String Text) {
        if (!debug) {
            return;
        }
        myLoge(group, Text);
        MAccessories.myLog(group, Text);
    }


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


    /**
     * Builds one line out of the event's time, card statement, driver type, staff, activity, slot,
     * driver id, odometer and number plate. staff, card_statement and driver_activity must be
     * non-null, or the toString and name calls throw.
     */
    private void myLog(String Task, MDynamicEventStr recentEvent) {
        if (!debug) {
            return;
        }


        String out = Task.concat(" time =").concat(MAccessories.DatetoyyyyMMddHHmmss(recentEvent.tachograph_time)).concat(" card_statement = ").concat(recentEvent.card_statement.name())
                .concat(" type = ").concat(String.valueOf(recentEvent.driver_type)).concat(" staff = ").concat(recentEvent.staff.toString()).concat(" driver_activity = ").concat(recentEvent.driver_activity.name())
                .concat(" slot_number = ").concat(String.valueOf(recentEvent.slot_number)).concat(" driver_id = ").concat(String.valueOf(recentEvent.driver_id)).concat(" Odometer = ").concat(String.valueOf(recentEvent.Odometer))
                .concat(" Numberplate = ").concat(String.valueOf(recentEvent.Numberplate));

        myLog(out);
    }



    /**
     * Uses the class's "BusDriver" group as the task name.
     */
    private void myLog(MAETRstr aetr) {
        if (!debug) {
            return;
        }
        myLog(group, aetr);
    }

    private void myLog(String Taskname, MAETRstr aetr) {
        if (!debug) {
            return;
        }
        MAccessories.myLog(group, Taskname, aetr);
    }
}
