/*
 * Builds an image button inside a caller's RelativeLayout: an icon on the left, as tall as the
 * layout and kept to the bitmap's aspect ratio, and bold, centered text filling the rest. The
 * constructor reads the layout's padding and the bitmap's height-to-width ratio, adds both views
 * and registers a layout listener. Qualifying layout passes call Resize, which sets sizes and
 * margins, fits the font and sets the icon drawable.
 */
package eu.renvirel.stygy.commonlibrary.Cpagehandler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.renvirel.stygy.commonlibrary.Ctools.CToolTextMetric;
import eu.renvirel.stygy.commonlibrary.R;

public class CRenviRelButtonWithImage {
    /**
     * Static, so logging is switched for all instances at once; false keeps every log helper
     * silent.
     */
    static Boolean debug = false;
    static String group = "CRenviRelButtonWithImage";
    int resid;
    TextView textviewText;
    ImageView imageIcon;
    Resources RES;
    Context context;
    RelativeLayout.LayoutParams params;
    /**
     * Captured once in the constructor; Resize does not see later padding changes on the layout.
     */
    int PaddingLeft, PaddingRight, PaddingTop, PaddingBottom;
    boolean first = true;
    /**
     * Bitmap height divided by width, for example 100 / 200 = 0.5; Resize divides the icon height
     * by it.
     */
    float height_width_rate;

    public CRenviRelButtonWithImage(RelativeLayout layout, int resid, String text) {
        this.resid = resid;
        RES = layout.getResources();
        context =  layout.getContext();
        PaddingLeft = layout.getPaddingLeft();
        PaddingRight = layout.getPaddingRight();
        PaddingTop = layout.getPaddingTop();
        PaddingBottom = layout.getPaddingBottom();
        myLog("PaddingLeft = " + PaddingLeft + " PaddingRight = " + PaddingRight + " getWidth = " + PaddingRight + layout.getWidth());

        // resid must name a bitmap drawable; for any other drawable type, such as a vector, this
        // cast throws ClassCastException.
        BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(resid);

        height_width_rate = (float)(double)drawable.getBitmap().getHeight() / (float)(double)drawable.getBitmap().getWidth();

        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Layout runs again only when an edge moved and the box is non-empty, or on the
                // very first callback.
                boolean SizeChange = (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) && left != right && top != bottom;

                if (SizeChange || first) {
                    Resize(left, top,  (right-left), (bottom-top));
                    first = false;
                }
            }
        });

        imageIcon = new ImageView (context);
        textviewText = new TextView(context);

        layout.addView(imageIcon);
        layout.addView(textviewText);

        textviewText.setText(text);
        textviewText.setTextColor(RES.getColor(R.color.actionbar_clock_text));
        textviewText.setBackgroundColor(Color.TRANSPARENT);
        imageIcon.setPadding(0, 0, 0, 0);
        textviewText.setPadding(0, 0, 0, 0);
        textviewText.setTypeface(null, Typeface.BOLD);
        textviewText.setGravity(Gravity.CENTER);
    }

    protected void Resize(int LEFT, int TOP, int WIDTH, int HEIGHT) {
        myLog("LEFT = " + LEFT + " TOP = " + TOP + " WIDTH = " + WIDTH + " HEIGHT =" + HEIGHT);

        int imageIconLEFT, imageIconTOP, imageIconWIDTH, imageIconHEIGHT;
        int textviewTextLEFT, textviewTextWIDTH, textviewTextHEIGHT;
        int PadSIZE = CGlobalViewData.PadSIZE() / 4;

        int new_width = 0;
        int new_height = 0;

        int max_height = 0;

        max_height = HEIGHT;

        new_height = max_height;

        // keep the bitmap's aspect ratio
        new_width = (int) (new_height / height_width_rate);

        // With HEIGHT 60 and a ratio of 0.5 the icon is 120 by 60; the cast to int truncates any
        // fraction.
        imageIconWIDTH = new_width;
        imageIconHEIGHT = new_height;

        imageIconLEFT =  LEFT;
        imageIconTOP = TOP;

        myLog("imageIconHEIGHT = " + imageIconHEIGHT + " imageIconWIDTH = " + imageIconWIDTH + " imageIconLEFT = " + imageIconLEFT + " imageIconTOP = " + imageIconTOP);

        // The text fills the width left after the icon and the layout's side padding: with WIDTH
        // 400 and 8 pixels on each side, 400 - 120 - 16 = 264, starting at left 120.
        textviewTextWIDTH = WIDTH - imageIconWIDTH - PaddingLeft - PaddingRight;
        textviewTextLEFT =  imageIconWIDTH;
        // The font is fitted to the height minus vertical padding, 60 - 16 = 44 above, while the
        // view itself gets the full HEIGHT.
        textviewTextHEIGHT = HEIGHT - PaddingTop - PaddingBottom;
        myLog("textviewTextWIDTH = " + textviewTextWIDTH + " textviewTextLEFT = " + textviewTextLEFT);

       // Blank or whitespace-only text skips fitting and keeps the current font size.
       if (!textviewText.getText().toString().trim().equals("")) {
            float textviewTextFontSize = CToolTextMetric.CalcMaxFontSize(textviewText, textviewTextWIDTH, textviewTextHEIGHT, 0.9F);
            textviewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textviewTextFontSize);
        }


        params = new RelativeLayout.LayoutParams(textviewTextWIDTH, HEIGHT);
        params.setMargins(textviewTextLEFT, 0, 0, 0);
        textviewText.setLayoutParams(params);
        textviewText.setGravity(Gravity.CENTER);

        params = new RelativeLayout.LayoutParams(imageIconWIDTH, imageIconHEIGHT);
        // Margins stay zero, so the icon sits at the layout's top-left inside its padding.
        params.setMargins(0, 0, 0,0);

        myLog(
        " imageIconLEFT =" + imageIconLEFT +
            " imageIconTOP = " + imageIconTOP +
            " imageIconWIDTH+PadSIZE = "  + imageIconWIDTH +
            0 +
            " imageIconTOP+imageIconHEIGHT = " + imageIconTOP + imageIconHEIGHT);
        imageIcon.setLayoutParams(params);
        imageIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The drawable is set again on every resize.
        imageIcon.setImageDrawable(ContextCompat.getDrawable(context, resid));

    }

    private void myLoge (String group, String log) {
        if (debug) Log.e(group, log);
    }
    private void myLoge (String log) {
        if (debug) myLoge(group, log);
    }
    /**
     * Both log helpers end in Log.e, and only when debug is true.
     */
    private void myLog (String group, String log) {
        if (debug) myLoge(group, log);
    }
    private void myLog (String log) {
        if (debug) myLog(group, log);
    }


}
