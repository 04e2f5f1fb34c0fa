/*
 * Shows a dialog-sized popup whose content is chosen by a string extra in the launching intent.
 * onCreate sizes the window to 70% of the screen width and 65% of its height. It then swaps one of
 * five layouts into the animation container according to that message. The message is kept in a
 * field so that onDestroy can pass it to the shared database's popup-information delete. Logging
 * goes through wrappers that do nothing unless the debug flag is set.
 */
package eu.renvirel.stygy.aetrcontrolcardreader;

import CalleTec.LGlobalData;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

public class PopupInformation extends Activity {
    /**
     * Read once when the class loads; every log wrapper checks it.
     */
    static Boolean debug = CGlobalDatas.Debug_version;
    static String  group = "PopupInformation";
    /**
     * Set in onCreate and read in onDestroy. If no extra was supplied it is still null when the
     * delete runs.
     */
    String message = null;
    @Override
    protected void onDestroy() {
        // The database is a static global that can be null, hence the check. The log call runs
        // either way.
        if (LGlobalData.DataBase != null) {
            LGlobalData.DataBase.Delete_popupinformation(message);
        }
        myLog("Delete_popupinformation");
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_information);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;
        // For example, on a 1080 x 1920 display the window becomes 756 x 1248 pixels. The int cast
        // drops any fraction.
        getWindow().setLayout((int) (width * 0.7), (int) (height * 0.65));

        LinearLayout linearLayout;
        LayoutInflater layoutInflater;
        View popupview;

        Intent intent = getIntent();
        if (intent == null)
                finish();

        // The key is the name of the popupitem enum constant, so the sender must put the message
        // under that same key.
        message = intent.getStringExtra(CGlobalHandlerTypes.popupitem.name());
        // The return matters: finish() alone does not stop onCreate, and a switch on a null String
        // throws.
        if (message == null)
        {
            finish();
            return;
        }
        myLog("message = " + message);

        // Matching is on the exact text, case included. Any other message leaves the container as
        // the base layout defines it.
        switch(message) {
            case "read G2 all":
                try {
                    // Each case follows the same steps: find the container, inflate one layout,
                    // remove the container's old children, then add the new view filling it. Any
                    // exception in these steps is caught and ignored, so the popup still opens
                    // without that content.
                    linearLayout = (LinearLayout) ((Activity) this).findViewById(R.id.Include_animation_container);
                    layoutInflater = ((LayoutInflater) getSystemService(
                            LAYOUT_INFLATER_SERVICE));
                    // Inflated with no parent, so the view's size comes from the LayoutParams
                    // given to addView.
                    popupview = layoutInflater.inflate(R.layout.include_satelitmindenegyben, null);
                    // Removing children first ensures the container holds only the newly chosen
                    // view.
                    linearLayout.removeAllViews();
                    linearLayout.addView(popupview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                } catch (Exception ex) {
                }
                break;


            // Logs before inflating, so debug output shows this case was reached even if inflation
            // then fails.
            case "read G2 card":
                myLog("read G2 card ready");
                try {
                    linearLayout = (LinearLayout) ((Activity) this).findViewById(R.id.Include_animation_container);
                    layoutInflater = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE));
                    popupview = layoutInflater.inflate(R.layout.include_g2_drivercard, null);
                    linearLayout.removeAllViews();
                    linearLayout.addView(popupview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                } catch (Exception ex) {
                }
                break;


            // Same steps, inflating the layout for this tachograph variant.
            case "read G2 tachograph StoneRidge":
                try {
                    linearLayout = (LinearLayout) ((Activity) this).findViewById(R.id.Include_animation_container);
                    layoutInflater = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE));
                    popupview = layoutInflater.inflate(R.layout.include_stoneridge_smart, null);
                    linearLayout.removeAllViews();
                    linearLayout.addView(popupview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                } catch (Exception ex) {
                }
                break;

            // Same steps, inflating the layout for this tachograph variant.
            case "read G2 tachograph VDO":
                try {
                    linearLayout = (LinearLayout) ((Activity) this).findViewById(R.id.Include_animation_container);
                    layoutInflater = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE));
                    popupview = layoutInflater.inflate(R.layout.include_vdo_smart, null);
                    linearLayout.removeAllViews();
                    linearLayout.addView(popupview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                } catch (Exception ex) {
                }
                break;
            // Same steps, inflating the layout for this tachograph variant.
            case "read G2 tachograph Intellic":
                try {
                    linearLayout = (LinearLayout) ((Activity) this).findViewById(R.id.Include_animation_container);
                    layoutInflater = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE));
                    popupview = layoutInflater.inflate(R.layout.include_intellic_smart, null);
                    linearLayout.removeAllViews();
                    linearLayout.addView(popupview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                } catch (Exception ex) {
                }
                break;
        }
    }
    /**
     * Writes straight to the Android error log under the given tag, only in the debug build.
     */
    private static void myLoge(String s1, String s2) {
        if (debug)
            Log.e(s1,s2);
    }
    /**
     * Uses the class's group string as the tag.
     */
    private static void myLoge(String s1) {
        if (debug)
            myLoge(group,s1);
    }
    /**
     * Sends each message both to the library logger and to the Android error log. The inner debug
     * check repeats this one.
     */
    private static void myLog(String s1, String s2) {
        if (debug) {
            LAccessories.myLog(s1,s2);
            myLoge(s1, s2);
        }
    }
    /**
     * Tags the message with the group string before passing it on.
     */
    private static void myLog(String s1) {
        if (debug)
            myLog(group,s1);
    }
}
