/*
 * Builds a page header in a RelativeLayout: a full-width background strip, a centered tab holding
 * the given title, and left and right arrow images. Tapping an arrow broadcasts
 * "pressbutton_pager_left" or "pressbutton_pager_right". SetArrows shows or hides each arrow, and
 * Resize sizes the tab to its text, places all four views and reloads the arrow drawables.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalViewData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolImage;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolTextMetric;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

public class MCardHeaderHandler {

    //region [ - declarations - ]

    Context CONTEXT;
    Resources RES;
    RelativeLayout LAYOUT;
    RelativeLayout.LayoutParams params;

    TextView textviewBackGround;
    TextView textviewTab;

    ImageView imageviewLeft;
    ImageView imageviewRight;

    //endregion

    //region [ - construstors - ]

    public MCardHeaderHandler(View mLAYOUT, String TABTEXT){
        CONTEXT = mLAYOUT.getContext();
        RES = CONTEXT.getResources();

        LAYOUT = (RelativeLayout) mLAYOUT;

        textviewBackGround = new TextView(CONTEXT);
        textviewTab = new TextView(CONTEXT);

        imageviewLeft = new ImageView(CONTEXT);
        imageviewRight = new ImageView(CONTEXT);

        // Children are drawn in the order they are added, so the background strip lies beneath the
        // tab and the arrows.
        LAYOUT.addView(textviewBackGround);
        LAYOUT.addView(textviewTab);

        LAYOUT.addView(imageviewLeft);
        LAYOUT.addView(imageviewRight);

        textviewTab.setText(TABTEXT);
        textviewBackGround.setText("");
        // The tab and the strip take different colours, so the tab stands out as a block on the
        // header.
        textviewBackGround.setBackgroundColor(RES.getColor(R.color.page_header_background_inactive));
        textviewTab.setBackgroundColor(RES.getColor(R.color.page_header_background_active));

        textviewTab.setTextColor(RES.getColor(R.color.page_header_text));
        textviewTab.setTypeface(null, Typeface.BOLD);

        textviewTab.setGravity(Gravity.CENTER);

        imageviewLeft.setPadding(0,0,0,0);
        imageviewRight.setPadding(0,0,0,0);

        imageviewLeft.setOnClickListener(myhandlerLeft);
        imageviewRight.setOnClickListener(myhandlerRight);
    }

    //endregion

    //region [ - inner handlers - ]

    View.OnClickListener myhandlerLeft = new View.OnClickListener(){
        @Override public void onClick(View v) {
            Intent intent = new Intent("pressbutton_pager_left");
            CONTEXT.sendBroadcast(intent);
        }
    };

    View.OnClickListener myhandlerRight = new View.OnClickListener(){
        @Override public void onClick(View v) {
            Intent intent = new Intent("pressbutton_pager_right");
            CONTEXT.sendBroadcast(intent);
        }
    };

    //endregion

    //region [ - public - ]

    public void SetArrows (Boolean LEFT, Boolean RIGHT){
        // INVISIBLE hides an arrow but keeps its space in the layout; passing a null Boolean would
        // throw NullPointerException on unboxing.
        if(LEFT){imageviewLeft.setVisibility(View.VISIBLE);}
        if(!LEFT){imageviewLeft.setVisibility(View.INVISIBLE);}
        if(RIGHT){imageviewRight.setVisibility(View.VISIBLE);}
        if(!RIGHT){imageviewRight.setVisibility(View.INVISIBLE);}
    }

    public void Resize(int left, int top, int width, int height){

        // The text size is half the header height in pixels, using integer division, e.g. height
        // 50 gives 25.
        textviewTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, (2 * height)/(4));
        // The size is set first so that TextWidth is called on the view with its new size; adding
        // the height leaves roughly half a height of room on each side of the text.
        int tabWIDTH = ((int)MToolTextMetric.TextWidth(textviewTab)) + height;

        params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(0, 0, 0, 0);
        textviewBackGround.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(tabWIDTH, height);
        // The tab is centered in the width, e.g. width 400 with a tab of 120 gives a left margin
        // of 140.
        params.setMargins((width-tabWIDTH)/2, 0, 0, 0);
        textviewTab.setLayoutParams(params);

        int sidepad = MGlobalViewData.PadSIZE();
        int verpad = sidepad / 2;
        // The arrow side is the height minus two half-pads, e.g. height 50 with pad 10 gives
        // verpad 5 and a side of 40.
        int arrowsize = (height - verpad) - verpad;

        params = new RelativeLayout.LayoutParams(arrowsize, arrowsize);
        // The left and top margins place the left arrow at sidepad from the left edge and verpad
        // from the top.
        params.setMargins(sidepad, verpad, (width-sidepad) - arrowsize, verpad);
        imageviewLeft.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(arrowsize, arrowsize);
        // With width 400, pad 10 and arrow 40, the right arrow starts at 350, so its right edge is
        // 10 from the header's right edge.
        params.setMargins((width-sidepad) - arrowsize, verpad, sidepad, verpad);
        imageviewRight.setLayoutParams(params);

        // Both arrow drawables are loaded again on every Resize, after the new layout params are
        // in place.
        MToolImage.ScaledLoad(RES, R.drawable.darrow_left, imageviewLeft);
        MToolImage.ScaledLoad(RES, R.drawable.darrow_right, imageviewRight);
    }

    //endregion

}
