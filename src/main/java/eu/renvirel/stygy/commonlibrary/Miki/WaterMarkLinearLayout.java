/*
 * Draws a large bold caption, "DEMO" unless replaced, diagonally across a LinearLayout and over
 * its children while demo display is on. EnableShowDemo stores the flag and the text and
 * invalidates the view so that draw runs again.
 */
package eu.renvirel.stygy.commonlibrary.Miki;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import eu.renvirel.stygy.commonlibrary.Ctools.CToolTextMetric;
import eu.renvirel.stygy.commonlibrary.R;

public class WaterMarkLinearLayout extends  LinearLayout{

    public WaterMarkLinearLayout(Context context) {
        super(context);
        // Without this, a LinearLayout with no background is flagged to skip its own draw, and the
        // overridden draw would not run.
        setWillNotDraw(false);
    }

    public WaterMarkLinearLayout(Context context, AttributeSet attrs)  {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public WaterMarkLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)  {
        this(context, attrs);
        setWillNotDraw(false);
    }

    Boolean ShowDemo=false;
    String Subtitle="DEMO";
    public void EnableShowDemo(Boolean state)
    {
        ShowDemo=state;
        invalidate();
    }
    public void EnableShowDemo(Boolean state,String subtitle)
    {
        ShowDemo=state;
        Subtitle=subtitle;
        invalidate();
    }
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if(ShowDemo) {
            //Obtaining instance of Paint
            Paint paint = new Paint();

            //Setting text color
            paint.setColor(-R.anim.abc_fade_in);
            //Setting text size
            paint.setTextSize(300);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            int w = CToolTextMetric.TextWidth(paint, Subtitle);
            int h = (int) CToolTextMetric.TextHeight(paint, Subtitle);

            // rotate the text along the diagonal of the view
            double mHeight=getHeight();
            double mWidth=getWidth();
            // The text is turned by minus the angle of the diagonal, so it runs from bottom-left
            // to top-right; for a 1000 by 500 view atan2 gives about 26.6 degrees, so angle is
            // -26.
            int angle=-(int) ((Math.atan2(mHeight, mWidth)) * 180 / Math.PI);
            canvas.rotate(angle, getWidth()/2, getHeight()/2);
            // x and the baseline y are offset by half the measured width and height, so the text
            // is centered on the rotation point.
            canvas.drawText(Subtitle, getWidth()/2-w/2, getHeight()/2+h/2, paint);
        }
    }
}
