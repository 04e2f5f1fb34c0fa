/*
 * Builds a stripe inside a caller's RelativeLayout: a square image on the left and white,
 * auto-sized text to its right. The constructor adds both views and registers a layout listener.
 * Each qualifying layout pass calls Resize, which sets both views' sizes and margins from the
 * layout's bounds and the pad size, reloads the image and fits the font. The image side is the
 * parent's height minus two gaps, so the image stays square.
 */
package eu.renvirel.stygy.commonlibrary.Cpagehandler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolTextMetric;

public class CDemo_Stripe {

    Context context;
    ImageView imageView;
    public TextView textView;

    RelativeLayout.LayoutParams params;

    int gap;
    private int imageid;
    private String text = null;
    private CStripe_types type = CStripe_types.Null;
    private Handler handler = null;
    Resources RES;
    /**
     * Makes the first layout callback run Resize even if the bounds did not change.
     */
    Boolean first = true;

    public CDemo_Stripe(RelativeLayout layout, int imageid, String text, CStripe_types type, Handler handler) {
        this.imageid = imageid;
        this.text = text;
        this.type = type;
        this.handler = handler;
        // Read once here, so the gap stays fixed even if the display size behind PadSIZE changes
        // later.
        gap = CGlobalViewData.PadSIZE();
        RES = layout.getResources();

        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // True only when an edge moved and the new box has nonzero width and height.
                boolean SizeChange = (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) && left != right && top != bottom;

                if (SizeChange || first) {
                    Resize(left, top,  (right-left), (bottom-top));
                    first = false;
                }
            }
        });

        this.context = layout.getContext();

        this.imageView = new ImageView(context);
        this.textView = new TextView(context);

        layout.addView(imageView);
        layout.addView(textView);


        this.imageView.setPadding(0,0,0,0);
        this.textView.setPadding(0, 0, 0, 0);

        this.textView.setTextColor(Color.WHITE);

    }

    protected void Resize(int left, int top, int width, int height) {
        myLog("Resize");

        // Example: height 100 and gap 10 give an 80 by 80 image; with width 400 its right margin
        // is 400 - 80 - 20 = 300.
        int stripeSize = height - 2 * gap;
        params = new RelativeLayout.LayoutParams(stripeSize, stripeSize);
        params.setMargins(gap, gap, width - stripeSize - gap * 2, gap);
        imageView.setLayoutParams(params);


        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        try {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, imageid));
        }
        catch (Exception e) {}


        // The text column is what remains after the image and three gaps: 400 - 80 - 30 = 290 in
        // the example above, placed at left margin 80 + 20 = 100.
        int maxwidth = width - stripeSize - 3 * gap;
        myLog("textwidth = " + maxwidth + " boxheight = " + stripeSize);

        params = new RelativeLayout.LayoutParams(maxwidth, stripeSize);
        params.setMargins(stripeSize + gap * 2, gap, 0, 0);
        textView.setLayoutParams(params);

        textView.setText(text);
        textView.setVisibility(View.VISIBLE);

        // The fit is asked for three times the column width and a third of the box height less one
        // gap, 870 by 23 in the example; the result is applied in raw pixels.
        float events_stripeFontSize = CToolTextMetric.CalcMaxFontSize(textView, maxwidth * 3, (stripeSize - gap) / 3, 0.99F);
        myLog("events_stripeFontSize = " + events_stripeFontSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, events_stripeFontSize);

    }

    private void myLoge (String group, String log) {
        if (debug) Log.e(group, log);
    }
    private void myLoge (String log) {
        if (debug) myLoge(group, log);
    }
    /**
     * When debug is on, each message goes both to CAccessories.myLog and, through myLoge, to
     * Log.e.
     */
    private void myLog (String group, String log) { if (debug) CAccessories.myLog(group, log); myLoge(group, log); };
    private void myLog (String log) {
        if (debug) myLog(group, log);
    }
    /**
     * Copied from the global flag when the instance is created; later changes to the global do not
     * reach existing stripes.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    String group = "CDemo_Stripe";
}
