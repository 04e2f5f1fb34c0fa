/*
 * Shows one ferry button as an image in a RelativeLayout, centered in a given area, and sends a
 * "pressbutton_ferry" broadcast on tap; SetText switches between an enabled and a selected
 * drawable and remembers which one is shown, so repeated calls with the same type load nothing.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolImage;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

public class MCardFerryButtonHandler {

    //region [ - enums - ]

    public enum ButtonFerryType{Null, Enabled, Selected }

    //endregion

    //region [ - declarations - ]

    Context CONTEXT;
    Resources RES;
    RelativeLayout LAYOUT;
    RelativeLayout.LayoutParams params;

    ImageView imageFerry;
    /**
     * Records the type whose drawable last loaded with success; it starts as Null so that the
     * first Enabled or Selected call always loads.
     */
    ButtonFerryType last_ferrytype = ButtonFerryType.Null;

    //endregion

    //region [ - construstors - ]

    public MCardFerryButtonHandler(View mLAYOUT){
        CONTEXT = mLAYOUT.getContext();
        RES = CONTEXT.getResources();
        LAYOUT = (RelativeLayout) mLAYOUT;
        imageFerry = new ImageView(CONTEXT);
        LAYOUT.addView(imageFerry);
        imageFerry.setPadding(0,0,0,0);
        imageFerry.setOnClickListener(myhandlerButtonFerry);
    }

    //endregion

    //region [ - inner handlers - ]

    View.OnClickListener myhandlerButtonFerry = new View.OnClickListener(){
        @Override public void onClick(View v) {
            Intent intent = new Intent("pressbutton_ferry");
            CONTEXT.sendBroadcast(intent);
        }
    };

    //endregion

    //region [ - public - ]

    public void SetText(ButtonFerryType TYPE){
        // A Null argument passes this check but matches neither branch, so the image and the
        // remembered type stay as they were. The type is recorded only when ScaledLoad returns
        // true, so a failed load is tried again on the next call.
        if( TYPE != last_ferrytype ){
            if( TYPE == ButtonFerryType.Enabled ) { if(MToolImage.ScaledLoad(RES, R.drawable.ferryplanning_ferry_gomb, imageFerry)){last_ferrytype=TYPE;} }
            if( TYPE == ButtonFerryType.Selected ) { if(MToolImage.ScaledLoad(RES, R.drawable.ferryplanning_ferry_gomb_kivalasztott, imageFerry)){last_ferrytype=TYPE;} }
        }
    }

    public void Resize(int left, int top, int width, int height){

        params = new RelativeLayout.LayoutParams(height, height);
        // The square side is the height, centered horizontally, e.g. width 200 and height 60 give
        // a left margin of left + 70.
        params.setMargins(left + ((width - height)/2), top, 0, 0);
        imageFerry.setLayoutParams(params);

    }

    //endregion

}
