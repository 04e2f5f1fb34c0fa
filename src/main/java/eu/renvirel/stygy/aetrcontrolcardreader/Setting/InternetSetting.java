/*
 * Shows a settings screen with one checkbox that controls whether mobile data may be used, held in
 * LGlobalData.enabled3G. onCreate loads the layout and registers a layout-change listener on the
 * root container. Each time the container gets new non-empty bounds, the listener reloads the
 * checkbox from the global flag and sizes the header, checkbox and image from the container's
 * width and height. The changestatementofusemobilinternet handler copies the checkbox state into
 * the global flag, writes it to the database when one exists, and closes the screen.
 */
package eu.renvirel.stygy.aetrcontrolcardreader.Setting;

import CalleTec.LGlobalData;

import Evsarel.LToolTextMetric;

import android.content.Context;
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

import eu.renvirel.stygy.aetrcontrolcardreader.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;

public class InternetSetting extends FragmentActivity {

    Context context = null;

    /**
     * Gates every logging helper below; while it is false each helper returns at once, so no log
     * output is produced.
     */
    static Boolean debug = false;
    /**
     * Tag used by the one-argument myLoge.
     */
    static String group = "InternetSetting";
    private static void myLoge(String string) {
        if (debug == false) return;
        myLoge(group,string);
    }
    private static void myLoge(String stringobject, String string) {
        if (debug == false) return;
        Log.e(stringobject,string);
    }
    /**
     * Writes to logcat under the group tag through myLoge, then to LAccessories.myLog under its
     * own fixed tag.
     */
    private static void myLog(String string){
        if (debug == false) return;
        myLoge(string);
        LAccessories.myLog("MGetFrontVehicleUnit",string);
    }
    private static void myLog(String stringobject, String string){
        if (debug == false) return;
        myLoge(stringobject,string);
        LAccessories.myLog(stringobject,string);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_internet_setting);
        RelativeLayout containerInternetsettings = (RelativeLayout) findViewById(R.id.container_internetsettings);
        // Sizing happens here rather than directly in onCreate because the container's real pixel
        // size is only known after layout.
        containerInternetsettings.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //create coords;
                if ((left != oldLeft) ||
                        (top != oldTop) ||
                        (right != oldRight) ||
                        (bottom != oldBottom)) {
                    // Runs only when the bounds changed and both width and height are non-zero, so
                    // an unmeasured container is skipped and an unchanged relayout does no work.
                    if ((left != right) && (top != bottom)) {
                        TextView internetsettingsheadertext = (TextView) findViewById(R.id.internetsettingsheadertext);
                        internetsettingsheadertext.setText(getString(R.string.Internet_settings));
                        ImageView internetsettingsheadericon = (ImageView) findViewById(R.id.internetsettingsheadericon);
                        CheckBox usemobile = (CheckBox) findViewById(R.id.usemobil);

                        // Reloaded on every qualifying layout change, so the box always shows the
                        // stored flag; a toggle not yet saved through
                        // changestatementofusemobilinternet is overwritten here.
                        usemobile.setChecked( LGlobalData.enabled3G);

                        int defaultwidth = 72;
                        int defaultheight = 72;
                        int tempwidth = right - left;
                        int tempheight = bottom - top;
                        // Header height is a tenth of the container's longer side: 1080x1920 gives
                        // 192, and 1920x1080 also gives 192 through the width branch. The spacer
                        // is a tenth of that, 19, and the icon width keeps the 72:72 ratio, so it
                        // also equals 192.
                        tempheight = (int) ((double) tempheight * 0.1);
                        if (tempwidth > bottom - top) tempheight = (int) ((double) tempwidth * 0.1);
                        int spacerheight = (int) ((double) tempheight * 0.1);
                        tempwidth = (tempheight * defaultwidth) / defaultheight;
                        //setup text
                        RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(right - left, tempheight);
                        tParams.setMargins(0, 0, 0, 0);
                        internetsettingsheadertext.setLayoutParams(tParams);
                        // Left padding equal to the icon width keeps the header text clear of the
                        // icon, which sits at the same top-left origin.
                        internetsettingsheadertext.setPadding(tempwidth, 0, 0, 0);
                        RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(tempwidth, tempheight);
                        iParams.setMargins(0, 0, 0, 0);
                        internetsettingsheadericon.setLayoutParams(iParams);

                        int top_former = 0;
                        int height_former = tempheight;


                        // Checkbox top in the 1080x1920 example: 0 + 3*19 + 192 = 249.
                        top_former = top_former + spacerheight*3 + height_former;


                        RelativeLayout.LayoutParams cbParams = new RelativeLayout.LayoutParams(right - left, tempheight);
                        cbParams.setMargins(spacerheight, top_former, spacerheight, 0);
                        usemobile.setLayoutParams(cbParams);
                        int usemobilepadding = spacerheight/2;
                        usemobile.setPadding(usemobilepadding,0,usemobilepadding,0);

                        // Image top: 249 + 5*19 + 192 = 536, which leaves the image 1920 - 536 =
                        // 1384 px of height.
                        top_former = top_former + spacerheight*5 + height_former;


                        //setup image view
                        ImageView internetsettingsimageView = (ImageView) findViewById(R.id.internetsettingsimageView);
                        RelativeLayout.LayoutParams iiParams = new RelativeLayout.LayoutParams(right - left, bottom - top - top_former);
                        iiParams.setMargins(spacerheight, top_former, spacerheight, spacerheight);
                        internetsettingsimageView.setLayoutParams(iiParams);
                        internetsettingsimageView.setPadding(spacerheight, 0, spacerheight, 0);
                        internetsettingsimageView.setBackgroundColor(Color.TRANSPARENT);


                        internetsettingsheadertext.setGravity(Gravity.CENTER_VERTICAL);
                        float usewidthtemp = right - left - spacerheight*2;
                        // The text box is the container width minus two spacers by the header
                        // height; CalcMaxFontSize receives that box and 0.6, and its result is
                        // applied in pixels.
                        float finalmaxfontsize = LToolTextMetric.CalcMaxFontSize(internetsettingsheadertext,usewidthtemp,tempheight, (float) 0.6);
                        internetsettingsheadertext.setTextSize(TypedValue.COMPLEX_UNIT_PX,finalmaxfontsize);

                        finalmaxfontsize = LToolTextMetric.CalcMaxFontSize(usemobile,usewidthtemp,tempheight, (float) 0.6);
                        // The checkbox text is shrunk to 80% of the size computed for the same
                        // box.
                        finalmaxfontsize = finalmaxfontsize * 0.8f;
                        usemobile.setTextSize(TypedValue.COMPLEX_UNIT_PX,finalmaxfontsize);




                    }

                }
            }
        });
    }
    /**
     * Takes a View, the signature of a click handler; the argument is not read. The flag is
     * updated in memory first and persisted only when LGlobalData.DataBase is non-null, then the
     * screen closes whether or not it was saved.
     */
    public void changestatementofusemobilinternet(View view){
        CheckBox usemobile = (CheckBox) findViewById(R.id.usemobil);
        LGlobalData.enabled3G = usemobile.isChecked();
        if (LGlobalData.DataBase != null) LGlobalData.DataBase.ReplaceEnabled3G(LGlobalData.enabled3G);
        finish();
    }
}
