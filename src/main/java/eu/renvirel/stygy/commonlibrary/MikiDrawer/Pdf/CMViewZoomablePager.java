/*
 * Acts as a ViewPager whose paging can be switched off. While disabled it neither intercepts nor
 * handles touches, so gestures reach the child views instead.
 */
package eu.renvirel.stygy.commonlibrary.MikiDrawer.Pdf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CMViewZoomablePager extends ViewPager {

    private Boolean disable = false;

    public CMViewZoomablePager(Context context) {
        super(context);
    }

    public CMViewZoomablePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here lets the child keep the whole gesture, so a zoomed image can be
        // panned without turning the page.
        if (disable) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disable) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void disableScroll(Boolean disable) {
        this.disable = disable;
    }

}
