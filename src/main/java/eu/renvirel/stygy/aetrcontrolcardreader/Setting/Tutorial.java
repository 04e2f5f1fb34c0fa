/*
 * Shows a tutorial menu of six text rows, each opening a video in whatever app handles web links.
 * A layout-change listener on the root container sizes the header, the rows and a closing image
 * from the container's pixel size, and picks one common text size that fits every row. Each of the
 * six public click handlers builds an ACTION_VIEW intent for a fixed link and starts it. Logging
 * goes through four helpers that do nothing while debug is false.
 */
package eu.renvirel.stygy.aetrcontrolcardreader.Setting;

import Evsarel.LToolTextMetric;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.stygy.aetrcontrolcardreader.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;

public class Tutorial extends FragmentActivity {
    static String group="Tutorial";
    /**
     * Gate for all logging helpers; while it is false, no handler logs anything.
     */
    static Boolean debug=false;
    Context context=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.activity_tutorial);
        final RelativeLayout thisLayout = (RelativeLayout) findViewById(R.id.container_Tutorial);
        // Sizes are computed here because view bounds are only known after layout; the listener
        // runs again whenever the container's bounds change, for example on rotation.
        thisLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int botton, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When the bounds are unchanged, the previous sizing still holds, so nothing is
                // redone.
                if(left!=oldLeft || top!=oldTop || right!=oldRight || botton!=oldBottom){
                    int breit=right-left;int hoch=botton-top;
                    // Zero width or height is skipped, because it would give zero-sized rows and
                    // font fits.
                    if(left!=right && top!=botton){

                        TextView Tutorialheadertext = (TextView) findViewById(R.id.Tutorialheadertext);
                        ImageView Tutorialheadericon=(ImageView) findViewById(R.id.Tutorialheadericon);
                        TextView general=(TextView) findViewById(R.id.general);
                        TextView usbcardreader=(TextView) findViewById(R.id.usbcardreader);
                        TextView bluetoothcardreader=(TextView) findViewById(R.id.bluetoothcardreader);
                        TextView downloadtachographr=(TextView) findViewById(R.id.download_tachographr);
                        TextView VDOdownloadtachographr=(TextView) findViewById(R.id.VDOdownload_tachographr);
                        TextView Stoneridgedownloadtachographr=(TextView) findViewById(R.id.Stoneridgedownload_tachographr);


                        // Dist is 10% of the longer side and Dist5 is 10% of Dist: a 600x1000
                        // container gives Dist=100 and Dist5=10, and iconSize equals Dist because
                        // 72/72 is 1.
                        int Dist = (int) (hoch * 0.1);
                        if ((breit > hoch)) {
                            Dist = (int) (breit * 0.1);
                        }
                        int Dist5 = (int) (Dist * 0.1);
                        int nOffset = 0;
                        int iconSize = Dist * 72 / 72;

                        RelativeLayout.LayoutParams lpheadertext = new RelativeLayout.LayoutParams(breit, Dist);
                        lpheadertext.setMargins(0, 0, 0, 0);
                        Tutorialheadertext.setLayoutParams(lpheadertext);
                        // Left padding equal to the icon width keeps the header text clear of the
                        // square icon placed at the same top-left position.
                        Tutorialheadertext.setPadding(iconSize,0,0,0);

                        RelativeLayout.LayoutParams lpheadericon = new RelativeLayout.LayoutParams(iconSize, Dist);
                        lpheadericon.setMargins(0, 0, 0, 0);
                        Tutorialheadericon.setLayoutParams(lpheadericon);

                        // Rows are placed by absolute top margins, each Dist tall but spaced
                        // Dist/2+2*Dist5 apart. With Dist=100 and Dist5=10, they start at 120,
                        // 190, 260, 330, 400 and 470.
                        nOffset += Dist + Dist5 * 2;
                        RelativeLayout.LayoutParams lpgeneral = new RelativeLayout.LayoutParams(breit, Dist);
                        lpgeneral.setMargins(Dist5, nOffset, Dist5, 0);
                        general.setLayoutParams(lpgeneral);
                        general.setPadding(0,0,0,0);

                        nOffset += Dist/2+Dist5*2;
                        RelativeLayout.LayoutParams lpusbcardreader = new RelativeLayout.LayoutParams(breit, Dist);
                        lpusbcardreader.setMargins(Dist5, nOffset, Dist5, 0);
                        usbcardreader.setLayoutParams(lpusbcardreader);
                        usbcardreader.setPadding(0,0,0,0);

                        nOffset += Dist/2+Dist5*2;
                        RelativeLayout.LayoutParams lpbluetoothcardreader = new RelativeLayout.LayoutParams(breit, Dist);
                        lpbluetoothcardreader.setMargins(Dist5, nOffset, Dist5, 0);
                        bluetoothcardreader.setLayoutParams(lpbluetoothcardreader);
                        bluetoothcardreader.setPadding(0,0,0,0);

                        nOffset += Dist/2+Dist5*2;
                        RelativeLayout.LayoutParams lpdownloadtachographr = new RelativeLayout.LayoutParams(breit, Dist);
                        lpdownloadtachographr.setMargins(Dist5, nOffset, Dist5, 0);
                        downloadtachographr.setLayoutParams(lpdownloadtachographr);
                        downloadtachographr.setPadding(0,0,0,0);

                        nOffset += Dist/2+Dist5*2;
                        RelativeLayout.LayoutParams lpVDOdownloadtachographr = new RelativeLayout.LayoutParams(breit, Dist);
                        lpVDOdownloadtachographr.setMargins(Dist5, nOffset, Dist5, 0);
                        VDOdownloadtachographr.setLayoutParams(lpVDOdownloadtachographr);
                        VDOdownloadtachographr.setPadding(0,0,0,0);

                        nOffset += Dist/2+Dist5*2;
                        RelativeLayout.LayoutParams lpStoneridgedownloadtachographr = new RelativeLayout.LayoutParams(breit, Dist);
                        lpStoneridgedownloadtachographr.setMargins(Dist5, nOffset, Dist5, 0);
                        Stoneridgedownloadtachographr.setLayoutParams(lpStoneridgedownloadtachographr);
                        Stoneridgedownloadtachographr.setPadding(0,0,0,0);

                        // The image starts Dist plus Dist5 below the last row's top, at 580 in the
                        // example, and fills the remaining height, 1000-580=420.
                        nOffset += Dist+Dist5;

                        ImageView	myimageView = (ImageView) findViewById(R.id.TutorialimageView);
                        RelativeLayout.LayoutParams lpimage = new RelativeLayout.LayoutParams(breit, hoch-nOffset);
                        lpimage.setMargins(Dist5, nOffset, Dist5, Dist5);
                        myimageView.setLayoutParams(lpimage);
                        myimageView.setBackgroundColor(Color.TRANSPARENT);

                        //Color and Gravity
                        Tutorialheadertext.setGravity(Gravity.CENTER_VERTICAL);
                        //**************************************************************************************
                        // ----- Text
                        //**************************************************************************************

                        if (true) {

                            // The header text is fitted to the width less both side margins and
                            // one Dist of height, passing 0.8 as the last factor to
                            // CalcMaxFontSize.
                            float textsize=LToolTextMetric.CalcMaxFontSize(	Tutorialheadertext,
                                    breit-2*Dist5,
                                    Dist,
                                    (float) 0.8);
                            Tutorialheadertext.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
                            // This later call wins, so the header shows at 80% of its fitted size.
                            Tutorialheadertext.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize*0.8f);

                            // The rows use 60% of the fitted size, not of the 80% header size, at
                            // most the size at which the longest row fits its width on one line.
                            textsize = textsize * 0.6f;
                            // Example: with a fitted header size of 60, the start is 36. A row
                            // that fits at 40 keeps 36, while a longer row that fits only at 30
                            // lowers the result to 30.
                            for (TextView row : new TextView[]{general, usbcardreader, bluetoothcardreader, downloadtachographr, VDOdownloadtachographr, Stoneridgedownloadtachographr})
                                textsize = Math.min(textsize, LToolTextMetric.CalcMaxFontSize(row, breit - 2 * Dist5, Dist / 2, 1f));
                            // All six rows get the same final size, so a single long row shrinks
                            // every row.
                            general.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
                            usbcardreader.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
                            bluetoothcardreader.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
                            downloadtachographr.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
                            VDOdownloadtachographr.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
                            Stoneridgedownloadtachographr.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);


                        }
                    }
                }
            }
        });
    }

    /**
     * Each handler passes its fixed link to an ACTION_VIEW intent and leaves the choice of app to
     * Android; the View argument is not read.
     */
    public void onClickgeneral(View v) {
        myLog("onClickgeneral");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/-K4XLVkbO60"));
        startActivity(intent);

    }


    /**
     * Same pattern as onClickgeneral, for the USB card reader video.
     */
    public void onClickUSBcardreader(View v) {
        myLog("onClickUSBcardreader");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/70xAN_GDwHg"));
        startActivity(intent);
    }

    /**
     * Same pattern, for the Bluetooth card reader video.
     */
    public void onClickBluetoothCardreader(View v) {
        myLog("onClickBluetoothCardreader");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/8iFLa5v5JUE"));
        startActivity(intent);
    }

    /**
     * The remaining three handlers follow the same pattern, each for one tachograph download
     * video.
     */
    public void onClickdownload_tachograph(View v) {
        myLog("onClickBluetoothCardreader");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/XAOyDucCPGE"));
        startActivity(intent);
    }

    public void onClickVDOdownload_tachograph(View v) {
        myLog("onClickBluetoothCardreader");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/AKyjc0Bit-E"));
        startActivity(intent);
    }

    public void onClickStoneridgedownload_tachograph(View v) {
        myLog("onClickBluetoothCardreader");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/eDM5vs_5bKo"));
        startActivity(intent);
    }

    /**
     * Both myLoge forms write at error level through Log.e; the one-argument form tags the message
     * with group.
     */
    private static void myLoge(String msg){
        if(debug==false)return;
        myLoge(group,msg);
    }
    private static void myLoge(String grp,String msg){
        if(debug==false)return;
        Log.e(grp, msg);
    }
    /**
     * Both myLog forms also forward the message to LAccessories.myLog; the one-argument form
     * passes a fixed tag there rather than group.
     */
    private static void myLog(String msg){
        if(debug==false)return;
        myLoge(msg);
        LAccessories.myLog("MGetFrontVehicleUnit", msg);
    }
    private static void myLog(String grp,String msg){
        if(debug==false)return;
        myLoge(grp,msg);
        LAccessories.myLog(grp, msg);
    }
}
