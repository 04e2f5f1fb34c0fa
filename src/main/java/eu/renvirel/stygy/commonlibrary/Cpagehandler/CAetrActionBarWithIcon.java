/*
 * Shows a bold upper-case title next to an icon on a bar, built into either a LinearLayout or a
 * RelativeLayout. Each constructor adds the two views and a layout listener: the LinearLayout one
 * places them with LinearLayoutResize, the RelativeLayout one with Resize. Both derive sizes from
 * the bar height, fit the title font to the space beside the icon and centre the text on the bar.
 */
package eu.renvirel.stygy.commonlibrary.Cpagehandler;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.renvirel.stygy.commonlibrary.Ctools.CToolImage;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolTextMetric;
import eu.renvirel.stygy.commonlibrary.R;

import static android.graphics.Color.TRANSPARENT;
import static android.graphics.Typeface.BOLD;

public class CAetrActionBarWithIcon {


    //region IMPLEMENTATIONVALUES
    Context CONTEXT;
    Resources RES;
    //endregion IMPLEMENTATIONVALUES
    //region VIEW INSTANCIES
    ImageView imageIcon;
    TextView textviewText;
    //endregion
    RelativeLayout.LayoutParams params;
    /**
     * Used only by LinearLayoutResize; params serves Resize.
     */
    LinearLayout.LayoutParams LinearLayoutparams;
    /**
     * Read only by the listener that the RelativeLayout constructor registers.
     */
    boolean first = true;
    public CAetrActionBarWithIcon(LinearLayout linearLayout, String title) {
        // title must not be null; it is upper-cased once here.
        final String TitleText = title.toUpperCase();
        RES = linearLayout.getResources();
        linearLayout.addOnLayoutChangeListener(new RelativeLayout.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom,int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Unlike the RelativeLayout version there is no first-call clause, so sizing waits
                // for a non-empty bounds change.
                if ((left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) && (left != right)&&(top !=bottom)) {
                    LinearLayoutResize(0,0,right-left,bottom-top);
                }
            }
        });
        linearLayout.setBackgroundColor(RES.getColor(R.color.actionbar_background));
        CONTEXT = linearLayout.getContext();
        imageIcon  = new ImageView(CONTEXT);
        textviewText = new TextView(CONTEXT);
        textviewText.setText(TitleText);
        // Horizontal order lets the text's left margin be counted from the icon's right edge.
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(imageIcon);
        linearLayout.addView(textviewText);
        textviewText.setTextColor(RES.getColor(R.color.actionbar_clock_text));
        textviewText.setBackgroundColor(TRANSPARENT);
        imageIcon.setPadding(0,0,0,0);
        textviewText.setPadding(0,0,0,0);
        textviewText.setTypeface(null,BOLD);
        textviewText.setGravity(Gravity.CENTER);
    }
    public CAetrActionBarWithIcon(RelativeLayout relativeLayout, String title) {
        final String TitleText = title.toUpperCase();
        RES = relativeLayout.getResources();
        relativeLayout.addOnLayoutChangeListener(new RelativeLayout.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom,int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Parsed as (changed and non-empty) or first, so the first callback always
                // resizes.
                if ((left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) && (left != right)&&(top !=bottom)||first) {
                    Resize(0,0,right-left,bottom-top);
                    first = false;
                }
            }
        });
        relativeLayout.setBackgroundColor(RES.getColor(R.color.actionbar_background));
        CONTEXT = relativeLayout.getContext();
        imageIcon  = new ImageView(CONTEXT);
        textviewText = new TextView(CONTEXT);
        textviewText.setText(TitleText);
        relativeLayout.addView(imageIcon);
        relativeLayout.addView(textviewText);
        textviewText.setTextColor(RES.getColor(R.color.actionbar_clock_text));
        textviewText.setBackgroundColor(TRANSPARENT);
        imageIcon.setPadding(0,0,0,0);
        textviewText.setPadding(0,0,0,0);
        textviewText.setTypeface(null,BOLD);
        textviewText.setGravity(Gravity.CENTER);
    }
    protected void SetSize(int width,int height) {
        Resize(0,0,width,height);
    }
    /**
     * Replaces the title without upper-casing it; the font is refitted only at the next resize.
     */
    public void SetTextClock(String text) {
        textviewText.setText(text);
    }

    /**
     * With height 100, width 1000 and padding 10, the border is 20 and the icon is 60 square at
     * left 10, top 20. The fitting width is 1000 - 30 - 60 - 40 = 870, starting at 80; a non-blank
     * title is then narrowed to its text and centred on the full bar, so a 300-wide text gets
     * margin 350.
     */
    protected void Resize(int left, int top, int width,int height) {
        int PadSIZE = CGlobalViewData.PadSIZE();
        int BorderSIZE = height*20/100;
        myLog("PadSIZE = "+PadSIZE," BorderSIZE = "+BorderSIZE);
        int iconSIZE = height - 2*BorderSIZE;
        int iconLEFT = left + PadSIZE;
        int iconTOP = top + BorderSIZE;

        int textviewWIDTH = width - 3*PadSIZE - iconSIZE - 2*BorderSIZE;
        int textviewLEFT = 2*PadSIZE + iconSIZE;

        // A blank title keeps the full fitting width and sits just after the icon.
        if (!textviewText.getText().toString().trim().equals("")) {
            float TextSize = CToolTextMetric.CalcMaxFontSize(textviewText,textviewWIDTH,iconSIZE,0.9f);
            textviewText.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSize);
            textviewWIDTH = (int) CToolTextMetric.TextWidth(textviewText);
            textviewLEFT = width/2 - textviewWIDTH/2;
        }
        //region RESIZE
        params  = new RelativeLayout.LayoutParams(textviewWIDTH,height);
        params.setMargins(textviewLEFT,0,0,0);
        textviewText.setLayoutParams(params);
        //endregion
        //region SET ICONS
        params  = new RelativeLayout.LayoutParams(iconSIZE,iconSIZE);
        params.setMargins(iconLEFT,iconTOP,0,0);
        imageIcon.setLayoutParams(params);
        // The icon drawable is reloaded on each resize, after its size is set.
        CToolImage.ScaledLoad(RES, R.drawable.minimanager_icon_1024 , imageIcon);
        //endregion
    }
    /**
     * Unlike Resize, the fitting width leaves out the two borders: with width 1000, icon 60 and
     * padding 10 it is 910.
     */
    protected void LinearLayoutResize(int left, int top, int width,int height) {
        int PadSIZE = CGlobalViewData.PadSIZE();
        int BorderSIZE = height*20/100;
        myLog("PadSIZE = "+PadSIZE," BorderSIZE = "+BorderSIZE);
        int iconSIZE = height - 2*BorderSIZE;
        int iconLEFT = left + PadSIZE;
        int iconTOP = top + BorderSIZE;

        int textviewWIDTH = width - 3*PadSIZE - iconSIZE;
        int textviewLEFT = 2*PadSIZE + iconSIZE;

        if (!textviewText.getText().toString().trim().equals("")) {
            float TextSize = CToolTextMetric.CalcMaxFontSize(textviewText,textviewWIDTH,iconSIZE,0.9f);
            textviewText.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSize);
            textviewWIDTH = (int) CToolTextMetric.TextWidth(textviewText);
            // The margin is counted after the icon, so the icon and one padding are removed to
            // centre on the bar. With width 1000, text 300, icon 60 and padding 10, the margin is
            // 280.
            textviewLEFT = width/2 - textviewWIDTH/2-iconSIZE-PadSIZE;
        }
        //region RESIZE
        LinearLayoutparams  = new LinearLayout.LayoutParams(iconSIZE,iconSIZE);
        LinearLayoutparams.setMargins(iconLEFT,iconTOP,0,0);
        imageIcon.setLayoutParams(LinearLayoutparams);
        CToolImage.ScaledLoad(RES, R.drawable.minimanager_icon_1024 , imageIcon);
        // The text is as tall as the whole bar, while the icon is inset by the border at top and
        // bottom.
        LinearLayoutparams  = new LinearLayout.LayoutParams(textviewWIDTH,height);
        LinearLayoutparams.setMargins(textviewLEFT,0,0,0);
        textviewText.setLayoutParams(LinearLayoutparams);
        //endregion
    }

    /**
     * Returns the icon image view.
     */
    public View GetMenuView() {
        return imageIcon;
    }
    //region MY DEBUG
    static Boolean debug = false;
    static String group = "CAetrActionBarWithIcon";
    private void myLoge(String tag,String st) {if (debug)Log.e(tag,st);}
    private void myLoge(String st) {if (debug)myLoge(group,st);}
    /**
     * Writes only to Logcat, at error level.
     */
    private void myLog(String tag,String st) {if (debug)myLoge(tag,st);}
    private void myLog(String st) {if (debug)myLog(group,st);}
    //endregion
}
