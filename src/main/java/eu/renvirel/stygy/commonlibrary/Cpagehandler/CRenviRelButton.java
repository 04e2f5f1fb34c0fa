/*
 * Turns a RelativeLayout into a text button: one bold, centred TextView shows the title, and on
 * layout changes it is sized to the layout's inner width while the font is fitted to the inner
 * area. The layout's padding is read once in the constructor, so Resize does not see later padding
 * changes.
 */
package eu.renvirel.stygy.commonlibrary.Cpagehandler;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.renvirel.stygy.commonlibrary.Ctools.CToolTextMetric;
import eu.renvirel.stygy.commonlibrary.R;

import static android.graphics.Color.TRANSPARENT;
import static android.graphics.Typeface.BOLD;

public class CRenviRelButton {


    //region IMPLEMENTATIONVALUES
    Context context;
    //endregion IMPLEMENTATIONVALUES
    //region VIEW INSTANCIES
    TextView textviewText;
    Resources RES;
    //endregion
    RelativeLayout.LayoutParams params;
    /**
     * Lets the first layout callback resize even without a bounds change.
     */
    boolean first = true;
    int PaddingLeft;
    int PaddingRight;
    int PaddingTop;
    int PaddingBottom;
    float height_width_rate;
    int resid;
    public CRenviRelButton(RelativeLayout relativeLayout, String title) {
        this.resid = resid;
        RES = relativeLayout.getResources();
        context = relativeLayout.getContext();
        // Padding is captured before the first layout and reused on every resize.
        PaddingLeft = relativeLayout.getPaddingLeft();
        PaddingRight = relativeLayout.getPaddingRight();
        PaddingTop = relativeLayout.getPaddingTop();
        PaddingBottom = relativeLayout.getPaddingBottom();
        myLog("PaddingLeft = "+PaddingLeft+" PaddingRight = "+PaddingRight+" getWidth = "+PaddingRight + relativeLayout.getWidth());
        relativeLayout.addOnLayoutChangeListener(new RelativeLayout.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom,int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Parsed as (bounds changed and non-empty) or first call.
                if ((left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) && (left != right)&&(top !=bottom)||first) {
                    // Unlike the action bars, this passes the real left and top offsets, but
                    // Resize only logs them and places the text at margin 0.
                    Resize(left,top,right-left,bottom-top);
                    first = false;
                }
            }
        });
        // The text view is attached here and kept in textviewText for Resize.
        relativeLayout.addView(textviewText = new TextView(context));
        textviewText.setText(title);
        textviewText.setTextColor(RES.getColor(R.color.actionbar_clock_text));
        textviewText.setBackgroundColor(TRANSPARENT);
        textviewText.setPadding(0,0, 0, 0);
        textviewText.setTypeface(null,BOLD);
        textviewText.setGravity(Gravity.CENTER);
    }

    /**
     * With width 300, height 80 and padding 10 on every side, the text view is 280 wide and the
     * font is fitted to 280 by 60 with CalcMaxFontSize's 0.9 factor, while the view's height stays
     * the full 80.
     */
    protected void Resize(int left, int top, int width,int height) {
        myLog("LEFT = "+left+" TOP = "+top+" WIDTH = "+width+" HEIGHT ="+height);
        int PadSIZE = CGlobalViewData.PadSIZE()/4;
        int textviewTextWIDTH = width-PaddingLeft-PaddingRight;
        int textviewTextLEFT = 0;
        int textviewTextTOP = 0;
        int textviewTextHEIGHT = height-PaddingTop-PaddingBottom;
        myLog("textviewTextWIDTH = "+textviewTextWIDTH+" textviewTextLEFT = "+textviewTextLEFT );
        // A blank title keeps its current font size.
        if (!textviewText.getText().toString().trim().equals("")) {
            float TextSize = CToolTextMetric.CalcMaxFontSize(textviewText,textviewTextWIDTH,textviewTextHEIGHT,0.9f);
            textviewText.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSize);
        }
        //region RESIZE
        params  = new RelativeLayout.LayoutParams(textviewTextWIDTH,height);
        params.setMargins(textviewTextLEFT,textviewTextTOP,0,0);
        textviewText.setLayoutParams(params);
        //endregion
    }

    //region MY DEBUG
    static Boolean debug = false;
    static String group = "CRenviRelButtonWithImage";
    private void myLoge(String tag,String st) {if (debug)Log.e(tag,st);}
    private void myLoge(String st) {if (debug)myLoge(group,st);}
    private void myLog(String tag,String st) {if (debug)myLoge(tag,st);}
    private void myLog(String st) {if (debug)myLog(group,st);}
    //endregion
}
