/*
 * Builds a scrollable popup list of text rows, from either an inclusive integer range or a given
 * string list, and highlights and scrolls to the row that matches a chosen value. Both
 * constructors set the size fields and then call Fill, which inflates the layout, adds one
 * TextView per entry and wraps the view in a focusable PopupWindow. Callers then attach one click
 * listener to all rows with SetOnClickListener, show the popup under an anchor view with Show, and
 * close it with Dismiss.
 */
package eu.renvirel.stygy.commonlibrary.Miki;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import eu.renvirel.stygy.commonlibrary.R;

import java.util.ArrayList;

public class PopUpSpinner {
    private final Context context;
    private TextView TEXTVIEW = null;
    private final int width, height;
    private PopupWindow mPopupWindow;
    private ScrollView scrollview;
    private LinearLayout container;

    /**
     * Rows run from min to max inclusive, so min 3 and max 5 give "3", "4", "5"; if min is greater
     * than max the list is empty and nothing is highlighted.
     */
    public PopUpSpinner(Context context_, int width_, int height_, int min, int max,int value) {
        context = context_;
        width = width_;
        height=height_;

        ArrayList<String> list = new ArrayList<String>();
        for (int i = min; i <= max; i++)
            list.add(String.valueOf(i));
        Fill(list, String.valueOf(value));
    }

    public PopUpSpinner(Context context_, int width_, int height_, ArrayList<String> list,String value) {
        context = context_;
        width = width_;
        height=height_;
        Fill(list,value);

    }

    private void Fill(ArrayList<String> list,String value)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup, null);
        scrollview = (ScrollView) popupView.findViewById(R.id.scrollview);
        container = (LinearLayout) popupView.findViewById(R.id.container);
        // Width is used as raw pixels, while height is given in dp and converted, so the scroll
        // area is width px by dpToPx(height) px.
        scrollview.setLayoutParams(new LinearLayout.LayoutParams(width, dpToPx(height)));
        for (int i = 0; i < list.size(); i++) {
            String entry = list.get(i);
            TextView tv = new TextView(context);
            tv.setText(entry);
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tv.setPadding(dpToPx(8), dpToPx(2), dpToPx(8), dpToPx(2));
            tv.setBackgroundColor(0xffefe4b0);
            tv.setTextColor(0xffff7f27);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(16));
            tv.setGravity(Gravity.RIGHT|Gravity.END);
            container.addView(tv);
            // With duplicate entries the last match wins, because TEXTVIEW is overwritten on each
            // match; a null value matches nothing.
            if (entry.equals(value))
                TEXTVIEW = tv;
        }
        if(TEXTVIEW!=null)
            scrollview.post(new Runnable() {
                public void run() {
                    int y = TEXTVIEW.getTop();
                    TEXTVIEW.setBackgroundColor(0xff777258);
                    scrollview.smoothScrollTo(0,y);
                }
            });
        mPopupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
    }

    /**
     * Every row gets the same listener, which receives the tapped TextView and can read its text.
     */
    public void SetOnClickListener(View.OnClickListener listener) {
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setOnClickListener(listener);
        }
    }

    public void Show(View v,int x,int y)
    {
        mPopupWindow.showAsDropDown(v, x, y);
    }
    public void Dismiss()
    {
        if(mPopupWindow!=null)
            mPopupWindow.dismiss();
        // After Dismiss the window reference is null, so Show must not be called again on this
        // instance.
        mPopupWindow=null;
    }
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.density));
        return px;
    }

    private static int pxToDp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int dp = (int) (px / (displayMetrics.density));
        return dp;
    }
}
