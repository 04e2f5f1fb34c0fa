/*
 * Settings screen where the user turns working-time checking and night-work checking on or off,
 * and edits the start and end of the night window as colon-separated hour and minute text.
 * onCreate binds the click handlers and adds a layout-change listener. Each time the container
 * gets a new, non-empty size, the listener loads the controls from the static MSettings and
 * MAETRConstants values and places every control by hand in rows sized from the container. The
 * checkbox handlers copy their state into MSettings and announce each change with a broadcast that
 * has a fixed action string. savesetting parses both times with chek, rejects a window shorter
 * than four hours, stores the times in MAETRConstants and broadcasts them before finishing. The
 * instance debug flag starts false and nothing here sets it, so only myLogAlways writes anything.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRConstants;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolTextMetric;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

import java.io.IOException;

public class WorkingTimeSettings extends FragmentActivity {
    Context context = null;
    /**
     * Holds the warning's visibility across layout passes, because the layout listener applies it
     * again on every resize; once savesetting sets VISIBLE, a later relayout such as a rotation
     * keeps the warning shown.
     */
    int set_workingtime_warningsetVisibility = View.INVISIBLE;

    Boolean debug = false;
    String group = "WorkingTimeSettings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_working_time_settings);
        // Marks in static MSettings state that this screen has been created, before any control is
        // touched.
        MSettings.StartSettingActivityStatus = 2;
        // The layout is shared with MiniManager's WorkingTimeSettings, which lacks these handlers,
        // so they are bound here and not by android:onClick. Its controls are hidden and this
        // screen's own shown here, in a container that takes the whole screen.
        findViewById(R.id.set_workingtime_checking).setOnClickListener(v -> changecheckworkingtime(v));
        findViewById(R.id.set_nightworking_checking).setOnClickListener(v -> changecheknigthworking(v));
        findViewById(R.id.set_workingtime_button).setOnClickListener(v -> savesetting(v));
        findViewById(R.id.working_time_settings_minimanager).setVisibility(View.GONE);
        for (int id : new int[]{R.id.set_workingtimeheadertext, R.id.set_workingtimeheadericon, R.id.set_workingtime_checking,
                R.id.set_nightworking_checking, R.id.fromtext, R.id.from, R.id.totext, R.id.to, R.id.set_workingtime_imageView})
            findViewById(id).setVisibility(View.VISIBLE);
        RelativeLayout container = findViewById(R.id.container_set_workingtime);
        // The container takes the full height so the row arithmetic in the listener works from the
        // whole screen's height.
        container.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs only when the container's bounds really changed and are non-zero in both
                // directions. The listener's own setLayoutParams calls relayout the children, but
                // the container keeps its bounds, so the next callback ends here and no loop
                // forms.
                if ((left != oldLeft) || (top != oldTop) || (right != oldRight) || (bottom != oldBottom)) {
                    if ((left == right) || (top == bottom)) {
                        return;
                    }
                } else {
                    return;
                }
                TextView inputPINtextinfo = findViewById(R.id.set_workingtimeheadertext);
                ImageView inputPINimageview = findViewById(R.id.set_workingtimeheadericon);
                CheckBox checking_workingtime = findViewById(R.id.set_workingtime_checking);
                // Values are read again from the static settings on each relayout, so a rotation
                // shows the current saved state and discards unsaved edits in the time fields.
                checking_workingtime.setChecked(MSettings.CheckBaseOfWorkingTime);

                CheckBox checknightworking = findViewById(R.id.set_nightworking_checking);
                checknightworking.setChecked(MSettings.CheckNightWorking);
                TextView fromtext = findViewById(R.id.fromtext);

                EditText from = findViewById(R.id.from);
                // The stored night limits are in seconds and are converted to text here; chek
                // later parses that text back and expects exactly two colon-separated numbers.
                from.setText(MAccessories.SecTomin(MAETRConstants.Law_night_start));

                TextView totext = findViewById(R.id.totext);
                EditText to = findViewById(R.id.to);
                to.setText(MAccessories.SecTomin(MAETRConstants.Law_night_stop));

                TextView set_workingtime_warning = findViewById(R.id.set_workingtime_warning);
                set_workingtime_warning.setVisibility(set_workingtime_warningsetVisibility);
                set_workingtime_warning.setTextColor(Color.RED);

                //set_workingtime_button
                Button set_workingtime_button = findViewById(R.id.set_workingtime_button);
                ImageView imageView = findViewById(R.id.set_workingtime_imageView);

                // Sizes are read from the views' current layout before this pass replaces their
                // layout params, so the first pass uses the sizes from the XML layout.
                int checking_workingtime_heigth = checking_workingtime.getHeight();
                int checknightworking_heigth = checknightworking.getHeight();
                int set_workingtime_button_heigth = set_workingtime_button.getHeight();
                int Fromtextwidth = fromtext.getWidth();
                myLog("Fromtextwidth = " + Fromtextwidth);
                int fromwidth = from.getWidth();
                myLog("fromwidth = " + fromwidth);
                int Totextwidth = totext.getWidth();
                myLog("ToTextWidth = " + Totextwidth);
                int towidth = to.getWidth();
                myLog("toWidth = " + towidth);
                int canvaswidth = right - left;
                myLog("width = " + canvaswidth);
                int canvasheather = bottom - top;
                // A row is 10% of the container's larger side. For example, 1080x1920 gives 192 in
                // portrait and also in landscape (1920x1080), so the rows keep their size when the
                // device turns.
                int rowheather = (int) (canvasheather * 0.1);
                if (canvaswidth > canvasheather) {
                    rowheather = (int) (canvaswidth * 0.1);
                }

                // With a 192 px row the small gap is 19 px, and spacedoor, the vertical gap
                // between rows, is 38 px.
                int spacebetween = (int) (rowheather * 0.1);
                // The time row is the four measured widths plus the three gaps between them; a
                // too-narrow container is only logged and nothing is scaled.
                int linewidth = Fromtextwidth + fromwidth + Totextwidth + towidth + spacebetween * 3;
                myLog("linewidth = " + linewidth);
                if (canvaswidth < linewidth) {
                    myLogAlways("width<linewidt");
                }
                // The header icon is square, with a side equal to the row height.
                int imagewidth = rowheather * 72 / 72;
                //headertext
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(canvaswidth, rowheather);
                relativeParams.setMargins(0, 0, 0, 0);
                inputPINtextinfo.setLayoutParams(relativeParams);
                // Left padding equal to the icon width keeps the header text clear of the icon,
                // which sits at the same origin.
                inputPINtextinfo.setPadding(imagewidth, 0, 0, 0);
                //headerimage
                relativeParams = new RelativeLayout.LayoutParams(imagewidth, rowheather);
                relativeParams.setMargins(0, 0, 0, 0);
                inputPINimageview.setLayoutParams(relativeParams);
                //workingtimeCheckBox
                int spacedoor = spacebetween * 2;
                // The first checkbox starts below the header row plus one gap; with 192 and 38
                // that is y = 230.
                int y = ((rowheather + spacedoor) + 0);
                relativeParams = new RelativeLayout.LayoutParams(canvaswidth, checking_workingtime_heigth);
                relativeParams.setMargins(spacebetween, y, spacebetween, 0);
                checking_workingtime.setLayoutParams(relativeParams);
                checking_workingtime.setPadding(0, 0, 0, 0);
                //checknightworking
                y = y + (checking_workingtime.getHeight() + spacedoor);
                relativeParams = new RelativeLayout.LayoutParams(canvaswidth, checknightworking_heigth);
                relativeParams.setMargins(spacebetween, y, spacebetween, 0);
                checknightworking.setLayoutParams(relativeParams);
                checknightworking.setPadding(0, 0, 0, 0);
                //from till
                y = y + (checknightworking.getHeight() + spacedoor);
                // Centres the time row horizontally. For example, left 0, width 1080 and linewidth
                // 600 give x1 = 240; a row wider than the canvas makes x1 negative.
                int x1 = left + ((canvaswidth - linewidth) / 2);
                myLog("x1 = " + x1);
                relativeParams = new RelativeLayout.LayoutParams(Fromtextwidth, fromtext.getHeight());
                relativeParams.setMargins(x1, y, x1 + Fromtextwidth, 0);
                fromtext.setLayoutParams(relativeParams);
                fromtext.setPadding(0, 0, 0, 0);
                //from
                int x2 = x1 + Fromtextwidth + spacebetween;
                myLog("x2 = " + x2);
                relativeParams = new RelativeLayout.LayoutParams(fromwidth, fromtext.getHeight());
                relativeParams.setMargins(x2, y, x2 + fromwidth, 0);
                from.setLayoutParams(relativeParams);
                from.setPadding(0, 0, 0, 0);
                //totext
                int x3 = x2 + fromwidth + spacebetween;
                myLog("x3 = " + x3);
                relativeParams = new RelativeLayout.LayoutParams(Totextwidth, fromtext.getHeight());
                relativeParams.setMargins(x3, y, x3 + Totextwidth, 0);
                totext.setLayoutParams(relativeParams);
                totext.setPadding(0, 0, 0, 0);
                //to
                int x4 = x3 + Totextwidth + spacebetween;
                myLog("x4 = " + x4);
                relativeParams = new RelativeLayout.LayoutParams(towidth, fromtext.getHeight());
                relativeParams.setMargins(x4, y, x4 + towidth, 0);
                to.setLayoutParams(relativeParams);
                to.setPadding(0, 0, 0, 0);
                //warning
                y = y + (fromtext.getHeight() + spacedoor);
                relativeParams = new RelativeLayout.LayoutParams(canvaswidth, set_workingtime_warning.getHeight());
                relativeParams.setMargins(spacebetween, y, spacebetween, 0);
                set_workingtime_warning.setLayoutParams(relativeParams);
                set_workingtime_warning.setPadding(0, 0, 0, 0);
                //Button
                y = y + (set_workingtime_warning.getHeight() + spacedoor);
                relativeParams = new RelativeLayout.LayoutParams(canvaswidth, set_workingtime_button_heigth);
                relativeParams.setMargins(spacebetween, y, spacebetween, 0);
                set_workingtime_button.setLayoutParams(relativeParams);
                set_workingtime_button.setPadding(0, 0, 0, 0);
                //background

                y = y + (set_workingtime_button.getHeight() + spacedoor);
                // The background image fills whatever height is left below the button.
                relativeParams = new RelativeLayout.LayoutParams(canvaswidth, canvasheather - y);
                relativeParams.setMargins(0, y, 0, 0);
                imageView.setLayoutParams(relativeParams);
                imageView.setBackgroundColor(0x00000000);

                inputPINtextinfo.setGravity(Gravity.CENTER_VERTICAL);
                // Fits the header font to the width left after the icon and a gap, and to one
                // row's height; the font size is applied in pixels to match.
                float setfont = MToolTextMetric.CalcMaxFontSize(inputPINtextinfo, canvaswidth - imagewidth - spacedoor, rowheather, (float) 0.8);
                inputPINtextinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, setfont);
            }
        });
    }

    /**
     * Save handler. It parses and range-checks both fields and requires at least four hours
     * between them. On success it writes the static limits, broadcasts them and closes the screen;
     * on any failure it shows the red warning and keeps the screen open.
     */
    public void savesetting(View view) {
        try {
            myLog("savesetting");
            EditText fromtext = findViewById(R.id.from);
            EditText totext = findViewById(R.id.to);
            // The start may be from 0 to 3*60*60 = 10800 seconds, that is 0:00 to 3:00. The end
            // must lie within the bounds in MAETRConstants.
            int vonint = chek(fromtext.getText().toString(), 0, 3 * 60 * 60);
            int bisint = chek(totext.getText().toString(), MAETRConstants.Law_night_stop_min, MAETRConstants.Law_night_stop_max);
            int abstand = bisint - vonint;
            // 14400 seconds is four hours. For example, 1:00 (3600) to 5:00 (18000) passes, while
            // 1:00 to 4:59 (17940) gives 14340 and is rejected.
            if (abstand < 14400) {
                TextView set_workingtime_warning = findViewById(R.id.set_workingtime_warning);
                // The field is updated along with the view so that the layout listener does not
                // hide the warning again on the next relayout.
                set_workingtime_warningsetVisibility = View.VISIBLE;
                set_workingtime_warning.setVisibility(View.VISIBLE);
                set_workingtime_warning.setTextColor(Color.RED);
                return;
            }
            // The static values are set before the broadcasts are sent, and both are set only
            // after both checks have passed.
            MAETRConstants.Law_night_start = vonint;
            MAETRConstants.Law_night_stop = bisint;
            SAVE_Law_night_start();
            SAVE_Law_night_stop();
            finish();

        } catch (IOException e) {
            myLogAlways("savesetting iOException= " + e.getLocalizedMessage());
            TextView set_workingtime_warning = findViewById(R.id.set_workingtime_warning);
            set_workingtime_warningsetVisibility = View.VISIBLE;
            set_workingtime_warning.setVisibility(View.VISIBLE);
            set_workingtime_warning.setTextColor(Color.RED);
        }

    }

    /**
     * Turns "H:M" text into seconds since midnight and checks it against an inclusive min..max
     * range. For example, "22:30" gives 22*3600 + 30*60 = 81000. Text without exactly one colon,
     * such as "12" or "12:30:00", throws "-2"; "12:" also splits into a single part.
     */
    private int chek(String strtimeall, int min, int max) throws IOException {
        String[] timeall = strtimeall.split(":");
        if (timeall == null) {
            throw new IOException("-1");
        }
        if (timeall.length != 2) {
            throw new IOException("-2");
        }
        try {
            // Integer.valueOf accepts a sign, so "-1:30" parses to -1800 and then fails the min
            // check.
            int time = Integer.valueOf(timeall[0]) * 60 * 60;
            time = time + Integer.valueOf(timeall[1]) * 60;
            if (time < min) {
                throw new IOException("-4");
            }
            if (time > max) {
                throw new IOException("-5");
            }
            return time;
        } catch (Exception e) {
            throw new IOException("-3");

        }


    }

    /**
     * Handler for the main checkbox. It saves the new state, then shows or hides the night
     * checkbox and time fields and forces the night checkbox to match, so switching the main check
     * on also switches night checking on. Both changes are broadcast.
     */
    public void changecheckworkingtime(View view) {
        myLog("changecheckworkingtime");
        CheckBox checking_workingtime = findViewById(R.id.set_workingtime_checking);
        CheckBox checknightworking = findViewById(R.id.set_nightworking_checking);

        TextView fromtext = findViewById(R.id.fromtext);
        EditText fromEditText = findViewById(R.id.from);
        TextView totext = findViewById(R.id.totext);
        EditText toEditText = findViewById(R.id.to);

        MSettings.CheckBaseOfWorkingTime = checking_workingtime.isChecked();
        myLog("CheckBaseOfWorkingTime = " + MSettings.CheckBaseOfWorkingTime.toString());
        SAVE_CheckBaseOfWorkingTime();
        if (checking_workingtime.isChecked()) {
            checknightworking.setVisibility(View.VISIBLE);
            fromtext.setVisibility(View.VISIBLE);
            fromEditText.setVisibility(View.VISIBLE);
            totext.setVisibility(View.VISIBLE);
            toEditText.setVisibility(View.VISIBLE);
            checknightworking.setChecked(true);
            MSettings.CheckNightWorking = checknightworking.isChecked();
            SAVE_CheckNightWorking();
        } else {
            // INVISIBLE rather than GONE keeps the hidden controls' space, so the hand-placed rows
            // below do not move.
            checknightworking.setVisibility(View.INVISIBLE);
            fromtext.setVisibility(View.INVISIBLE);
            fromEditText.setVisibility(View.INVISIBLE);
            totext.setVisibility(View.INVISIBLE);
            toEditText.setVisibility(View.INVISIBLE);
            checknightworking.setChecked(false);
            MSettings.CheckNightWorking = checknightworking.isChecked();
            SAVE_CheckNightWorking();
        }
    }

    /**
     * Handler for the night checkbox alone. It stores and broadcasts its state and shows or hides
     * only the four time controls, leaving the main checkbox unchanged.
     */
    public void changecheknigthworking(View view) {
        myLog("changecheknigthworking");
        CheckBox checknightworking = findViewById(R.id.set_nightworking_checking);
        TextView fromtext = findViewById(R.id.fromtext);
        EditText fromEditText = findViewById(R.id.from);
        TextView totext = findViewById(R.id.totext);
        EditText toEditText = findViewById(R.id.to);

        MSettings.CheckNightWorking = checknightworking.isChecked();
        myLog("CheckNightWorking = " + MSettings.CheckNightWorking.toString());
        SAVE_CheckNightWorking();
        if (checknightworking.isChecked()) {
            fromtext.setVisibility(View.VISIBLE);
            fromEditText.setVisibility(View.VISIBLE);
            totext.setVisibility(View.VISIBLE);
            toEditText.setVisibility(View.VISIBLE);
        } else {
            fromtext.setVisibility(View.INVISIBLE);
            fromEditText.setVisibility(View.INVISIBLE);
            totext.setVisibility(View.INVISIBLE);
            toEditText.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The intent carries only its action and no extras; the value being announced has already been
     * written to MSettings by the caller.
     */
    private void SAVE_CheckNightWorking() {
        Intent SAVE_CheckNightWorking = new Intent();
        SAVE_CheckNightWorking.setAction("SAVE_CheckNightWorking");
        context.sendBroadcast(SAVE_CheckNightWorking);
    }

    private void SAVE_CheckBaseOfWorkingTime() {
        myLog("SAVE_CheckBaseOfWorkingTime");
        Intent SAVE_CheckBaseOfWorkingTime = new Intent();
        SAVE_CheckBaseOfWorkingTime.setAction("SAVE_CheckBaseOfWorkingTime");
        context.sendBroadcast(SAVE_CheckBaseOfWorkingTime);
    }

    private void SAVE_Law_night_start() {

        Intent SAVE_Law_night_start = new Intent();
        SAVE_Law_night_start.setAction("SAVE_Law_night_start");
        context.sendBroadcast(SAVE_Law_night_start);
    }


    private void SAVE_Law_night_stop() {
        Intent SAVE_Law_night_stop = new Intent();
        SAVE_Law_night_stop.setAction("SAVE_Law_night_stop");
        context.sendBroadcast(SAVE_Law_night_stop);
    }

    /**
     * Error log that needs both the instance flag and MSettings.debug to be set, then passes on to
     * the two-argument form, which also checks the flags and CGlobalDatas.Endversion.
     */
    private void myLoge(String LogStr) {
        if (!debug) return;
        if (!MSettings.debug) {
            return;
        }
        myLoge(group, LogStr);
    }


    private void myLoge(String group, String LogStr) {
        if (!debug) return;
        if (CGlobalDatas.Endversion) {
            return;
        }
        if (!MSettings.debug) {
            return;
        }
        Log.e(group, LogStr);
    }

    /**
     * Instance-flag-gated log. It writes through MAccessories.myLog and also through myLoge, which
     * adds its own MSettings.debug and Endversion checks before logging to Logcat.
     */
    private void myLog(String LogStr) {
        if (!debug) return;
        myLoge(group, LogStr);
        MAccessories.myLog(group, LogStr);
    }

    /**
     * Writes through MAccessories only when MSettings.debug is set, and also to Logcat unless
     * CGlobalDatas.Endversion is set.
     */
    private void myLog(String group, String LogStr) {
        if (!debug) return;
        if (MSettings.debug) {
            MAccessories.myLog(group, LogStr);
            if (CGlobalDatas.Endversion) {
                return;
            }
            Log.e(group, LogStr);
        }
    }

    /**
     * Not gated by either debug flag: it always writes through MAccessories, and also to Logcat
     * unless CGlobalDatas.Endversion is set. The save errors and the too-narrow layout case use
     * it.
     */
    private void myLogAlways(String LogStr) {
        MAccessories.myLog(group, LogStr);
        if (CGlobalDatas.Endversion) {
            return;
        }
        Log.e(group, LogStr);
    }


}
