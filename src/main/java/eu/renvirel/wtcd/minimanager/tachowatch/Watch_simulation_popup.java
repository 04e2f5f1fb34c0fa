/*
 * Shows a popup list of fifteen simulation choices, lets the user tick one, and returns that row's
 * layout resource entry name to the caller under selectedItemName. onCreate sizes the window to
 * the display and fills three parallel lists: labels, row layouts and tick images. After the first
 * layout pass it shrinks every label to the smallest auto-sized text size so the rows look
 * uniform. A row click records selectedElementIndex and swaps the tick images. The confirm button
 * turns that index back into a resource name and finishes with RESULT_OK; leaving any other way
 * sets no result.
 */
package eu.renvirel.wtcd.minimanager.tachowatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.minimanager.MonthView.WorkPeriod;

import java.util.ArrayList;
import java.util.List;

/**
 * Its result is read by Mock_TachoWatch_Activity.onActivityResult, which looks for the extra
 * selectedItemName.
 */
public class Watch_simulation_popup extends Activity {
    /**
     * Label views whose sizes are equalized once after layout; their order plays no part in which
     * row is selected.
     */
    List< AppCompatTextView> textViewList = new ArrayList<>();
    /**
     * Row layouts. Index i pairs with imageViews at i, and the selected row's id name becomes the
     * result, so both lists must be filled in the same order.
     */
    List<LinearLayout> linearLayouts = new ArrayList<>();
    List<ImageView> imageViews = new ArrayList<>();
    /**
     * -1 means nothing has been chosen yet; the confirm button will not finish in that state.
     */
    int selectedElementIndex = -1;
    private Context                     context   = null;

    Boolean  debug = CGlobalDatas.Debug_version;
    String group = Watch_simulation_popup.class.getSimpleName();
    /**
     * Returns the smallest size in pixels; an empty list gives Float.MAX_VALUE. Example: labels at
     * 42, 36 and 48 px yield 36.
     */
    private float findMinTextSize(List<AppCompatTextView> textViewList) {
        float minSize = Float.MAX_VALUE;

        for (AppCompatTextView textView : textViewList) {
            float textSize = textView.getTextSize();
            if (textSize < minSize) {
                minSize = textSize;
            }
        }

        return minSize;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_simulation_popup);
        context = this;

// Get the screen dimensions
        DisplayMetrics metrics = new DisplayMetrics();
        // Display metrics in pixels; the window is then set to a fraction of them.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
// Calculate the dimensions for the window
        double percentage = 0.95;
        // Example: a 1080 x 2340 px screen gives a 1026 x 1872 px window, at 95 % of the width and
        // 80 % of the height.
        int windowWidth = (int) (screenWidth * percentage);
        // Set the window size
        getWindow().setLayout(windowWidth, (int) (screenHeight * 0.8));

        textViewList.add((AppCompatTextView) findViewById(R.id.driving_for_25_minutes_text));
        textViewList.add((AppCompatTextView) findViewById(R.id.driving_for_3_hours_20_minutes_text));
        textViewList.add((AppCompatTextView) findViewById(R.id.Only_9_hours_can_be_the_daily_driving_time_text));
        textViewList.add((AppCompatTextView) findViewById(R.id.Exceeded_the_allowed_9_hours_of_daily_driving_text));
        textViewList.add((AppCompatTextView) findViewById(R.id.Break_for_15_minutes_text));
        textViewList.add((AppCompatTextView) findViewById(R.id.Break_for_35_minutes_text));
        textViewList.add((AppCompatTextView) findViewById(R.id.Break_for_1_hour_10_minutes_text));
        textViewList.add((AppCompatTextView) findViewById(R.id.Resting_for_6_hours_text));
        textViewList.add((AppCompatTextView) findViewById(R.id.Resting_for_13_hour_text));
        textViewList.add((AppCompatTextView) findViewById(R.id.Staff_driving_text));
        textViewList.add((AppCompatTextView) findViewById(R.id.Can_still_hold_reduced_daily_rest_text));
        textViewList.add((AppCompatTextView) findViewById(R.id.The_next_weekly_rest_must_be_24_hours_text));
        textViewList.add((AppCompatTextView) findViewById(R.id.The_next_weekly_rest_must_be_45_hours_text));
        textViewList.add((AppCompatTextView) findViewById(R.id.Driving_according_to_mobility_package_text));
        textViewList.add((AppCompatTextView) findViewById(R.id.Weekly_rest_45h_mobility_package_compensation_text));

        // Registered on the first label only; the callback still scans every label.
        ViewTreeObserver vto = textViewList.get(0).getViewTreeObserver();

        // Deferred to a layout pass because auto-sizing depends on the measured view widths, so
        // the final sizes are not known earlier in onCreate.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Now you can retrieve the size of the text view
                float minSize = findMinTextSize(textViewList);
                myLoge("minSize:" + minSize);
                for(AppCompatTextView item:textViewList){
                    // Auto-sizing is switched off first; otherwise it would recompute and override
                    // the fixed size set next.
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(item,  TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
                    // Uses pixels, matching the unit that getTextSize returned.
                    item.setTextSize(TypedValue.COMPLEX_UNIT_PX,minSize);
                    item.requestLayout();
                myLoge("get textView:" + item.getTextSize());
                }
                // If you no longer need the listener, remove it to avoid memory leaks
                // the observer taken in onCreate dies when the window attaches; the listener sits on the live one
                ViewTreeObserver live = textViewList.get(0).getViewTreeObserver();
                // Removing a listener from an observer that is no longer alive throws, hence the
                // check.
                if (live.isAlive()) {
                    live.removeOnGlobalLayoutListener(this);
                }
            }
        });

        // Added in the same order as the labels, so position i refers to the same row in each
        // list.
        linearLayouts.add((LinearLayout) findViewById(R.id.driving_for_25_minutes_layout));
        imageViews.add((ImageView) findViewById(R.id.driving_for_25_minutes_image));

        linearLayouts.add((LinearLayout) findViewById(R.id.driving_for_3_hours_20_minutes_layout));
        imageViews.add((ImageView) findViewById(R.id.driving_for_3_hours_20_minutes_image));

        linearLayouts.add((LinearLayout) findViewById(R.id.Only_9_hours_can_be_the_daily_driving_time_layout));
        imageViews.add((ImageView) findViewById(R.id.Only_9_hours_can_be_the_daily_driving_time_image));

        linearLayouts.add((LinearLayout) findViewById(R.id.Exceeded_the_allowed_9_hours_of_daily_driving_layout));
        imageViews.add((ImageView) findViewById(R.id.Exceeded_the_allowed_9_hours_of_daily_driving_image));

        linearLayouts.add((LinearLayout) findViewById(R.id.Break_for_15_minutes_layout));
        imageViews.add((ImageView) findViewById(R.id.Break_for_15_minutes_image));

        linearLayouts.add((LinearLayout) findViewById(R.id.Break_for_35_minutes_layout));
        imageViews.add((ImageView) findViewById(R.id.Break_for_35_minutes_image));

        linearLayouts.add((LinearLayout) findViewById(R.id.Break_for_1_hour_10_minutes_layout));
        imageViews.add((ImageView) findViewById(R.id.Break_for_1_hour_10_minutes_image));

        linearLayouts.add((LinearLayout) findViewById(R.id.Resting_for_6_hours_layout));
        imageViews.add((ImageView) findViewById(R.id.Resting_for_6_hours_image));

        linearLayouts.add((LinearLayout) findViewById(R.id.Resting_for_13_hour_layout));
        imageViews.add((ImageView) findViewById(R.id.Resting_for_13_hour_image));

        linearLayouts.add((LinearLayout) findViewById(R.id.Staff_driving_layout));
        imageViews.add((ImageView) findViewById(R.id.Staff_driving_image));

        linearLayouts.add((LinearLayout) findViewById(R.id.Can_still_hold_reduced_daily_rest_layout));
        imageViews.add((ImageView) findViewById(R.id.Can_still_hold_reduced_daily_rest_image));

        linearLayouts.add((LinearLayout) findViewById(R.id.The_next_weekly_rest_must_be_24_hours_layout));
        imageViews.add((ImageView) findViewById(R.id.The_next_weekly_rest_must_be_24_hours_image));

        linearLayouts.add((LinearLayout) findViewById(R.id.The_next_weekly_rest_must_be_45_hours_layout));
        imageViews.add((ImageView) findViewById(R.id.The_next_weekly_rest_must_be_45_hours_image));

        linearLayouts.add((LinearLayout) findViewById(R.id.Driving_according_to_mobility_package_layout));
        imageViews.add((ImageView) findViewById(R.id.Driving_according_to_mobility_package_image));

        linearLayouts.add((LinearLayout) findViewById(R.id.Weekly_rest_45h_mobility_package_compensation_layout));
        imageViews.add((ImageView) findViewById(R.id.Weekly_rest_45h_mobility_package_compensation_image));






        for (int i = 0; i < linearLayouts.size(); i++) {
            // Copied to a final local so each listener keeps its own row index.
            final int index = i;



            linearLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {




                    // Resets every row, so only the tapped one shows the yes icon; tapping the
                    // chosen row again leaves the state unchanged.
                    for (int i = 0; i < imageViews.size(); i++) {
                        ImageView imageView = imageViews.get(i);
                        if (i == index) {
                            imageView.setImageResource(R.drawable.yes_32);
                            // Written only at the matching index, so the most recent tap decides
                            // the selection.
                            selectedElementIndex = index;
                        } else {
                            imageView.setImageResource(R.drawable.no_32);
                        }
                    }



                }
            });
        }



        Button watch_simulation = (Button) findViewById(R.id.watch_simulation);
        watch_simulation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows a toast and keeps the popup open until a row has been tapped.
                if (selectedElementIndex == -1) {
                    // Show "No item is selected" message
                    Toast.makeText(v.getContext(), R.string.no_item_is_selected, Toast.LENGTH_SHORT).show();
                } else {
                    // Get the resource name of the selected LinearLayout
                    String resourceName = linearLayouts.get(selectedElementIndex).getResources().getResourceName(linearLayouts.get(selectedElementIndex).getId());

                    // Split the resource name to get the item name
                    String[] parts = resourceName.split("/");
                    // getResourceName returns package:type/entry, so the last part is the entry
                    // name, e.g. Break_for_15_minutes_layout; the caller receives that layout id
                    // name.
                    String itemName = parts[parts.length - 1];

                    // Create an Intent to send the result back to the calling activity
                    Intent resultIntent = new Intent();
                    // The key must match the getStringExtra call in the caller.
                    resultIntent.putExtra("selectedItemName", itemName);

                    // Set the result and finish the activity
                    setResult(Activity.RESULT_OK, resultIntent);
                    // Finishing here delivers RESULT_OK; leaving with back sets no result, which
                    // the caller receives as cancelled.
                    finish();
                }
            }
        });




    }


//region private void myLoge(String msg)
    private void myLoge(String msg) {
        // Writes to logcat only, and only when debug is set.
        if(!debug)return;
        myLoge ( group ,  msg) ;
    }
//endregion
    //region private void myLog(String msg)
    private void myLog(String msg)
    {
        // Does nothing unless debug is set; a null message becomes the text null and goes to both
        // logcat and CAccessories.myLog.
        if(!debug)return;
        if(msg == null)msg = "null";
        myLoge ( group ,  msg) ;
        CAccessories.myLog(group ,  msg);
    }
    //endregion

    private void myLogAlways(String msg)
    {
        // Logs even when debug is off.
        if(msg == null)msg = "null";
        Log.e( group ,  msg) ;
        CAccessories.myLog(group ,  msg);
    }

    //region private void myLog_workPeriods( List<WorkPeriod> workPeriods)
    private void myLog_workPeriods( List<WorkPeriod> workPeriods) {
        // A null or empty list logs a single null marker; otherwise each period gets one line with
        // its formatted start, end and absence type.
        if(!debug)return;
        if((workPeriods == null ) || (workPeriods.size() == 0)){
            myLog("workPeriods:\r\nnull"); return; }
        for(WorkPeriod item: workPeriods ){
            myLog("startTime:"+  CAccessories.DatetoyyyyMMddHHmmss(item.startTime ) +
                    " endTime:"+CAccessories.DatetoyyyyMMddHHmmss(item.endTime) +
                    " absence_type"+  item.absence_type.name() + "\r\n" );
        }


    }
    //endregion

    //region private void myLoge(String str1, String str2)
    private void myLoge(String str1, String str2)
    {
        // Writes to logcat only, at error level.
        if(!debug)return;
        Log.e(str1, str2);
    }
    //endregion

    //region private void myLog(String str1, String str2)
    private void myLog(String str1, String str2)
    {
        // Sends the message to both logcat and CAccessories.myLog, only when debug is set.
        if(!debug)return;
        Log.e(str1, str2);
        CAccessories.myLog(str1, str2);
    }
    //endregion

}
