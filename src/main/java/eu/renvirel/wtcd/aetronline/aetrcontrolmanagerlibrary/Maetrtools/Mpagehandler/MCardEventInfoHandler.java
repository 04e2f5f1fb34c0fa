/*
 * Draws a row of four square image buttons for driving, work, availability and rest inside the
 * RelativeLayout passed in as a View. The constructor creates, attaches and wires the four views.
 * SetText then gives each view a full or a pale drawable, so that at most one button looks
 * highlighted. Resize spreads the row across a given width and shrinks the squares when they would
 * not fit. Each click shows a toast, the work button sending a broadcast first, and the logging
 * helpers do nothing while the static debug flag is false.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MGlobalPageData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolImage;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolToast;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

public class MCardEventInfoHandler {

    /**
     * Null is the state in which every button is shown pale, with none highlighted.
     */
    public enum EventType {Null, Driving, Work, Availability, Rest}
    public enum AlignMode {Top, Center, Bottom}

    //region [ - declarations - ]

    static Boolean debug = false;
    /**
     * Tag used by the logging helpers below; the MAETRstr overload also passes it alongside the
     * caller's own tag.
     */
    static String group = "MCardEventInfoHandler";

    Context CONTEXT;
    Resources RES;
    RelativeLayout LAYOUT;
    /**
     * Scratch field overwritten by each Resize step; a fresh LayoutParams object is built for
     * every view, so no two views share one instance.
     */
    RelativeLayout.LayoutParams params;

    ImageView imageDriving;
    ImageView imageWork;
    ImageView imageAvailability;
    ImageView imageRest;

    //endregion

    //region [ - construstors - ]

    public MCardEventInfoHandler(View mLAYOUT){
        // The passed view must be a RelativeLayout, or the cast below throws ClassCastException;
        // its context supplies both the resources and the toast and broadcast target.
        CONTEXT = mLAYOUT.getContext();
        RES = CONTEXT.getResources();
        LAYOUT = (RelativeLayout) mLAYOUT;
        imageDriving = new ImageView(CONTEXT);
        imageWork = new ImageView(CONTEXT);
        imageAvailability = new ImageView(CONTEXT);
        imageRest = new ImageView(CONTEXT);
        imageDriving.setAdjustViewBounds(true);
        imageWork.setAdjustViewBounds(true);
        imageAvailability.setAdjustViewBounds(true);
        imageRest.setAdjustViewBounds(true);
        // Views are added in this order and get their size and position only when Resize is
        // called.
        LAYOUT.addView(imageDriving);
        LAYOUT.addView(imageWork);
        LAYOUT.addView(imageAvailability);
        LAYOUT.addView(imageRest);
        imageDriving.setPadding(0,0,0,0);
        imageWork.setPadding(0,0,0,0);
        imageAvailability.setPadding(0,0,0,0);
        imageRest.setPadding(0,0,0,0);
        // The listener fields are instance initializers, which Java runs before the constructor
        // body, so they are already non-null here.
        imageDriving.setOnClickListener(myhandlerButtonDriving);
        imageWork.setOnClickListener(myhandlerButtonWork);
        imageAvailability.setOnClickListener(myhandlerButtonAvailability);
        imageRest.setOnClickListener(myhandlerButtonRest);
    }

    //endregion

    //region [ - inner handlers - ]

    View.OnClickListener myhandlerButtonDriving = new View.OnClickListener(){
        @Override public void onClick(View v) { MToolToast.Show(CONTEXT, MGlobalPageData.PageDailyPlannin_Button_Driving_Toast, 1.5); }
    };

    View.OnClickListener myhandlerButtonWork = new View.OnClickListener(){
        @Override public void onClick(View v) {
            // The broadcast carries only this action string with no extras, and it goes out before
            // the toast is shown.
            Intent intent = new Intent("pressbutton_work");
            CONTEXT.sendBroadcast(intent);
            MToolToast.Show(CONTEXT, MGlobalPageData.PageDailyPlannin_Button_Working_Toast, 1.5); }
    };

    View.OnClickListener myhandlerButtonAvailability = new View.OnClickListener(){
        @Override public void onClick(View v) {MToolToast.Show(CONTEXT, MGlobalPageData.PageDailyPlannin_Button_Availability_Toast, 1.5); }
    };

    View.OnClickListener myhandlerButtonRest = new View.OnClickListener(){
        @Override public void onClick(View v) {MToolToast.Show(CONTEXT, MGlobalPageData.PageDailyPlannin_Button_Rest_Toast, 1.5); }
    };

    //endregion

    //region [ - public - ]

    public void SetText(EventType EVENTTYPE){

        // The five checks are independent, and each enum value matches exactly one of them; a null
        // argument matches none and leaves the current images unchanged.
        if(EVENTTYPE==EventType.Null){
            MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_vezetes_gombpale, imageDriving);
            MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_munka_gombpale, imageWork);
            MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_keszenlet_gombpale, imageAvailability);
            MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_piheno_gombpale, imageRest);
        }

        if(EVENTTYPE==EventType.Driving){
            MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_vezetes_gomb, imageDriving);
            MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_munka_gombpale, imageWork);
            MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_keszenlet_gombpale, imageAvailability);
            MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_piheno_gombpale, imageRest);
        }

        if(EVENTTYPE==EventType.Work){
            MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_vezetes_gombpale, imageDriving);
            MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_munka_gomb, imageWork);
            MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_keszenlet_gombpale, imageAvailability);
            MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_piheno_gombpale, imageRest);
        }

        if(EVENTTYPE==EventType.Availability){
            MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_vezetes_gombpale, imageDriving);
            MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_munka_gombpale, imageWork);
            MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_keszenlet_gomb, imageAvailability);
            MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_piheno_gombpale, imageRest);
        }

        if(EVENTTYPE==EventType.Rest){
            MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_vezetes_gombpale, imageDriving);
            MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_munka_gombpale, imageWork);
            MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_keszenlet_gombpale, imageAvailability);
            MToolImage.ScaledLoad(RES, R.drawable.dailyplanning_piheno_gomb, imageRest);
        }

    }

    public void Resize(int left, int top, int width, int imageWIDTH_Height, AlignMode vertical_align){

        // The value is the gap left between four squares across the width, e.g. width 350 and size
        // 100 give (350-400)/3 = -16, which is below 100/8 = 12, so the row is shrunk.
        int space = (width - (imageWIDTH_Height * 4)) / 3;

        // images do not fit with enough spacing: shrink them and realign vertically
        if(space < imageWIDTH_Height/8){
            // With size 8w/35 the four squares take 32w/35 and the three gaps w/35 each, which is
            // one eighth of the new size, e.g. width 350 gives size 80 and space 10.
            int newWIDTH_Height = (width* 8) / 35;
            space = (width - (newWIDTH_Height * 4)) / 3;
            // The smaller square is moved down within the original band: by half the lost height
            // for Center, by the whole of it for Bottom, and not at all for Top; with 100 shrunk
            // to 80 that is 10 or 20 pixels.
            if(vertical_align==AlignMode.Center){ top = top + (imageWIDTH_Height-newWIDTH_Height)/2; }
            if(vertical_align==AlignMode.Top){ vertical_align=AlignMode.Top; }
            if(vertical_align==AlignMode.Bottom){ top = top + imageWIDTH_Height-newWIDTH_Height; }
            imageWIDTH_Height = newWIDTH_Height;
        }

        // Only the left and top margins position each view within the RelativeLayout; the right
        // and bottom margins stay 0.
        params = new RelativeLayout.LayoutParams(imageWIDTH_Height, imageWIDTH_Height);
        params.setMargins(left, top, 0, 0);
        imageDriving.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(imageWIDTH_Height, imageWIDTH_Height);
        // The middle two squares sit symmetrically about the centre, e.g. left 0, width 350, size
        // 80 and space 10 put the squares at 0, 90, 180 and 270, leaving gaps of 10.
        params.setMargins(left+(width/2)-(space/2)-(imageWIDTH_Height), top, 0, 0);
        imageWork.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(imageWIDTH_Height, imageWIDTH_Height);
        params.setMargins(left+(width/2)+(space/2), top, 0, 0);
        imageAvailability.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(imageWIDTH_Height, imageWIDTH_Height);
        params.setMargins(left+(width)-imageWIDTH_Height, top, 0, 0);
        imageRest.setLayoutParams(params);

    }

    //endregion

    //region [ - mylog - ]

    private void myLoge(String TEXT){
        // With debug false, every logging overload returns at once, so none of their calls has any
        // effect.
        if(debug == false) return;
        myLoge(group, TEXT);
    }

    private void myLog(String TEXT){
        if(debug == false) return;
        // A null message is logged as the text "null".
        if(TEXT == null) TEXT = "null";
        myLoge(group, TEXT);
        MAccessories.myLog(group, TEXT);
    }

    private void myLoge(String TAG, String TEXT){
        if(debug == false) return;
        Log.e(TAG, TEXT);
    }

    private void myLog(String TAG, String TEXT){
        if(debug == false) return;
        Log.e(TAG, TEXT);
        MAccessories.myLog(TAG, TEXT);
    }

    private void myLog(String TAG, MAETRstr TEXT){
        if(debug == false) return;
        MAccessories.myLog(group, TAG, TEXT);
    }


    //endregion

}
