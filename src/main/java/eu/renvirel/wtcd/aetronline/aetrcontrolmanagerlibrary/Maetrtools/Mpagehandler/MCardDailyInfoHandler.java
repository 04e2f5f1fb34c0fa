/*
 * Places five images in a single row inside a given RelativeLayout: two copies of one drawable
 * aligned from the left edge and three copies of another aligned to the right edge. SetText
 * decides how many of each are shown. The constructor creates and adds the views, Resize sizes,
 * positions and loads them, and SetText only toggles visibility, so it works whether it runs
 * before or after Resize.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolImage;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

public class MCardDailyInfoHandler {

    Context       CONTEXT;
    Resources     RES;
    RelativeLayout     LAYOUT;
    RelativeLayout.LayoutParams params;


    ImageView imageDriving10_1;
    ImageView imageDriving10_2;
    ImageView imageRest9_1;
    ImageView imageRest9_2;
    ImageView imageRest9_3;

    public MCardDailyInfoHandler(final  View view)
    {
        super();

        CONTEXT   = view.getContext();
        RES       = CONTEXT.getResources();
        // The view must be a RelativeLayout, or this cast throws ClassCastException.
        LAYOUT    = (RelativeLayout)view;

        imageDriving10_1 = new ImageView(CONTEXT);
        imageDriving10_2 = new ImageView(CONTEXT);
        imageRest9_1 = new ImageView(CONTEXT);
        imageRest9_2 = new ImageView(CONTEXT);
        imageRest9_3 = new ImageView(CONTEXT);

        LAYOUT.addView(imageDriving10_1);
        LAYOUT.addView(imageDriving10_2);
        LAYOUT.addView(imageRest9_1);
        LAYOUT.addView(imageRest9_2);
        LAYOUT.addView(imageRest9_3);

        imageDriving10_1.setPadding(0,0,0,0);
        imageDriving10_2.setPadding(0,0,0,0);
        imageRest9_1.setPadding(0,0,0,0);
        imageRest9_2.setPadding(0,0,0,0);
        imageRest9_3.setPadding(0,0,0,0);

    }

    /**
     * count1 reveals the left images from the left: 0 or below hides both, 1 shows
     * imageDriving10_1, 2 or more shows both. count2 fills from the right edge inward: 1 shows
     * imageRest9_3 only, 2 adds imageRest9_2, 3 or more shows all three. INVISIBLE keeps every
     * slot in place.
     */
    public  void SetText(final int count1, final int count2)
    {
        // visible logic
        imageDriving10_1.setVisibility( (count1 > 0) ? View.VISIBLE : View.INVISIBLE);
        imageDriving10_2.setVisibility( (count1 > 1) ? View.VISIBLE : View.INVISIBLE);

        imageRest9_3.setVisibility( (count2 > 0) ? View.VISIBLE : View.INVISIBLE);
        imageRest9_2.setVisibility( (count2 > 1) ? View.VISIBLE : View.INVISIBLE);
        imageRest9_1.setVisibility( (count2 > 2) ? View.VISIBLE : View.INVISIBLE);

    }

    public void Resize( final int x, final int y, final int width, final int height)
    {
        // Each image is 72% as wide as the row is tall, with gaps of 8% of that width. Height 100
        // gives width 72 and gap 5, so the left images start at x and x+77, and the right ones at
        // x+width-72, x+width-149 and x+width-226.
        int widthRectangle    = (height * 72 / 100);
        int widthDifference   = (widthRectangle * 8 / 100);

        params = new RelativeLayout.LayoutParams( widthRectangle, height);
        params.setMargins(x,y,0,0);
        imageDriving10_1.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(widthRectangle,height);
        params.setMargins(x + widthDifference + widthRectangle,y,0,0);
        imageDriving10_2.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(widthRectangle,height);
        params.setMargins(x + width - widthRectangle,y,0,0);
        imageRest9_3.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(widthRectangle,height);
        params.setMargins(x + width - widthRectangle - (widthDifference + widthRectangle),y,0,0);
        imageRest9_2.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(widthRectangle,height);
        params.setMargins(x + width - widthRectangle - (widthDifference + widthRectangle)-( widthDifference + widthRectangle),y,0,0);
        imageRest9_1.setLayoutParams(params);


        // The drawables are loaded after every layout params object is set, and again on each
        // Resize.
        MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_hosszabitott_vezetes, imageDriving10_1);
        MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_hosszabitott_vezetes, imageDriving10_2);
        MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_roviditett_piheno, imageRest9_1);
        MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_roviditett_piheno, imageRest9_2);
        MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_roviditett_piheno, imageRest9_3);

    }


}
