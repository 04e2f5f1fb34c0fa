/*
 * Walks a LinearLayout tree as soon as it is constructed and logs each Button's text and current
 * size.
 */
package eu.renvirel.stygy.commonlibrary.Cpagehandler;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class FitButtonTextInLinearLayout {
    public FitButtonTextInLinearLayout (LinearLayout view) {
        fitButtonTextInLinearLayout(view);
    }
    /**
     * Depth-first over direct children: Buttons are logged, nested LinearLayouts are recursed
     * into, and other view groups are not entered.
     */
    void fitButtonTextInLinearLayout(LinearLayout ll)
    {
        int childcount = ll.getChildCount();

        for (int i = 0; i < childcount; i++)
        {
            View v = ll.getChildAt(i);

            if ( v instanceof Button) {
                Button bt = (Button) v;
                // Sizes are 0 if this runs before the layout pass has measured the buttons.
                int h = bt.getHeight();
                int w = bt.getWidth();
                String text = String.valueOf(bt.getText());

                Log.e("FitButtonTextInLinearL", "text = " + text + " width = " + w + " height = " + h);
            }

            if (v instanceof LinearLayout) {
                fitButtonTextInLinearLayout((LinearLayout) v);
            }

        }

    }
}
