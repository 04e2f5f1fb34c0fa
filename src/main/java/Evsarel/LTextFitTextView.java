/*
 * A TextView that can shrink its own text to fit its height. Once fitting is switched on with
 * setFitTextToBox, each draw checks whether the last line's baseline lies below the view's height
 * and lowers the pixel text size until it does not. Fitting is off by default, and a shrunken size
 * stays after fitting is turned off.
 */
package Evsarel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class LTextFitTextView extends TextView {

    boolean fit = false;


    public LTextFitTextView(Context context) {
        super(context);
    }

    public LTextFitTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LTextFitTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setFitTextToBox(Boolean fitToBox)
    {
        // Unboxes the argument, so a null Boolean throws.
        this.fit = fitToBox.booleanValue();
    }

    protected void onDraw(Canvas canvas)
    {
        // Fitting runs after the normal draw, so a reduced size shows on the redraw that
        // setTextSize requests.
        super.onDraw(canvas);
        if (this.fit) {
            _shrinkToFit();
        }
    }



    // Shrinks the text in 2px steps until the last line's baseline fits in the view
    protected void _shrinkToFit()
    {
        int height = getHeight();
        int lineCount = getLineCount();
        Rect rect = new Rect();
        getLineBounds(0, rect);
        int lastBaseline = getLineBounds(lineCount - 1, rect);
        float textSize = getTextSize();
        // Stops once the size is below 8 px: from 9 the steps are 9, 7, stop, and from 10 they are
        // 10, 8, 6, stop, so the smallest size reached is 6 or 7 px.
        if ((lastBaseline > height) && (textSize >= 8.0F)) {
            float newSize = textSize - 2.0F;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
            _shrinkToFit();
        }
    }


}
