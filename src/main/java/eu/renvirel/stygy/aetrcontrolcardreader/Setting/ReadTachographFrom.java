/*
 * Lets the user pick a start date and asks a background service to begin reading tachograph data
 * from it. onCreate presets the DatePicker to 30 days before the current UTC date and registers a
 * layout-change listener that sizes the header, picker, button and image from the container's
 * bounds. start reads the picked date into a Calendar and hands it to sendingmessagetoservive.
 * That method delivers it on a worker thread once the service Handler stored in CGlobalDatas
 * becomes available. The activity finishes without waiting for that delivery.
 */
package eu.renvirel.stygy.aetrcontrolcardreader.Setting;

import Evsarel.LToolTextMetric;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.stygy.aetrcontrolcardreader.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import java.util.Calendar;

public class ReadTachographFrom extends FragmentActivity {
    Context context = null;

    /**
     * Gates every logging helper below; while it is false each helper returns immediately and
     * nothing is logged.
     */
    static Boolean debug = false;
    static String group = "ReadTachographFrom";
    private static void myLoge(String string) {
        if (debug == false) return;
        myLoge(group,string);
    }
    private static void myLoge(String stringobject, String string) {
        if (debug == false) return;
        Log.e(stringobject,string);
    }
    /**
     * Routes through the two-argument form with the group tag, which writes to LAccessories first
     * and then to logcat.
     */
    private static void myLog(String string){
        if (debug == false) return;
        myLog(group,string);
    }
    private static void myLog(String stringobject, String string){
        if (debug == false) return;
        LAccessories.myLog(stringobject,string);
        myLoge(stringobject,string);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_read_tachograph_from);
        DatePicker startpicker = (DatePicker) findViewById(R.id.datePicker);
        // The default start is 30 days back. init with a null listener sets the date without
        // reacting to later changes. Calendar.MONTH is zero-based, which is the month form
        // DatePicker.init expects.
        Calendar startDate = LAccessories.DatesAddDay(LAccessories.calendarnowUTC(),-30);
        startpicker.init(startDate.get(Calendar.YEAR),startDate.get(Calendar.MONTH),startDate.get(Calendar.DAY_OF_MONTH),null);
        RelativeLayout containerInternetsettings = (RelativeLayout) findViewById(R.id.container_Read_tachograph_from);
        // Sizing is done on layout because the container's pixel size is unknown in onCreate.
        containerInternetsettings.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //create coords;
                if ((left != oldLeft) ||
                        (top != oldTop) ||
                        (right != oldRight) ||
                        (bottom != oldBottom)) {
                    // Skips unchanged bounds and a container with zero width or height, such as
                    // one not yet measured.
                    if ((left != right) && (top != bottom)) {
                        TextView internetsettingsheadertext = (TextView) findViewById(R.id.Read_tachograph_fromheadertext);
                        ImageView internetsettingsheadericon = (ImageView) findViewById(R.id.Read_tachograph_fromheadericon);
                        DatePicker usemobile = (DatePicker) findViewById(R.id.datePicker);
                        // The picker date is set once in onCreate, so a relayout keeps the
                        // user's choice. No change listener is attached.
                        usemobile.setBackgroundColor(Color.WHITE);
                        Button button = (Button) findViewById(R.id.Read_tachograph_from_button);


                        ImageView internetsettingsimageView = (ImageView) findViewById(R.id.Read_tachograph_fromimageView);


                        int defaultwidth = 72;
                        int defaultheight = 72;
                        int tempwidth = right - left;
                        int tempheight = bottom - top;
                        tempheight = (int) ((double) tempheight * 0.1);
                        // Header sizing: a 1080x1920 container gives header height 192, spacer 19
                        // and a square 192 px icon; in landscape the width branch gives the same
                        // 192.
                        if (tempwidth > bottom - top) tempheight = (int) ((double) tempwidth * 0.1);
                        int spacerheight = (int) ((double) tempheight * 0.1);
                        tempwidth = (tempheight * defaultwidth) / defaultheight;
                        //setup text
                        RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(right - left, tempheight);
                        tParams.setMargins(0, 0, 0, 0);
                        internetsettingsheadertext.setLayoutParams(tParams);
                        internetsettingsheadertext.setPadding(tempwidth, 0, 0, 0);
                        RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(tempwidth, tempheight);
                        iParams.setMargins(0, 0, 0, 0);
                        internetsettingsheadericon.setLayoutParams(iParams);

                        int top_former = 0;
                        int height_former = tempheight;

                        // Picker top in the example: 192 + 2*19 = 230.
                        top_former = top_former + spacerheight*2 + height_former;


                        // The picker keeps whatever height it currently has, so only its width and
                        // position are set here. It is inset by two spacers on each side, making
                        // it 1080 - 76 = 1004 px wide in the example.
                        RelativeLayout.LayoutParams cbParams = new RelativeLayout.LayoutParams(right - left - spacerheight*4, usemobile.getHeight());
                        cbParams.setMargins(spacerheight*2, top_former, spacerheight*2, 0);
                        usemobile.setLayoutParams(cbParams);
                        usemobile.setPadding(0,0,0,0);

                        // Button top is 230 + 38 plus the picker's current height; with a 400 px
                        // picker that gives 668.
                        top_former = top_former + spacerheight*2 + usemobile.getHeight();

                        RelativeLayout.LayoutParams buParams = new RelativeLayout.LayoutParams(right - left, tempheight);
                        buParams.setMargins(spacerheight, top_former, spacerheight, 0);
                        button.setLayoutParams(buParams);
                        button.setPadding(0, 0, 0, 0);



                        // Image top adds 38 + 192: 668 becomes 898, so the image gets 1920 - 898 =
                        // 1022 px of height.
                        top_former = top_former + spacerheight*2 + tempheight;


                        //setup image view
                        RelativeLayout.LayoutParams iiParams = new RelativeLayout.LayoutParams(right - left, bottom - top - top_former);
                        iiParams.setMargins(spacerheight, top_former, spacerheight, spacerheight);
                        internetsettingsimageView.setLayoutParams(iiParams);
                        internetsettingsimageView.setBackgroundColor(Color.TRANSPARENT);


                        internetsettingsheadertext.setGravity(Gravity.CENTER_VERTICAL);
                        // Text width excludes six spacers and the icon's width as currently laid
                        // out, not the width just assigned through iParams; 0.8 is passed as
                        // CalcMaxFontSize's last argument.
                        float usewidthtemp = right - left - spacerheight*6 - internetsettingsheadericon.getWidth();
                        float finalmaxfontsize = LToolTextMetric.CalcMaxFontSize(internetsettingsheadertext,usewidthtemp,tempheight, (float) 0.8);
                        internetsettingsheadertext.setTextSize(TypedValue.COMPLEX_UNIT_PX,finalmaxfontsize);



                    }

                }
            }
        });
    }
    /**
     * The View argument is not read. sDate starts as the 30-days-back Calendar only to supply the
     * fields set() leaves alone, such as time of day; year, month and day are then replaced with
     * the picker's values.
     */
    public void start(View view){
        DatePicker usemobile = (DatePicker) findViewById(R.id.datePicker);
        Calendar sDate = LAccessories.DatesAddDay(LAccessories.calendarnowUTC(),-30);
        sDate.set(usemobile.getYear(),usemobile.getMonth(),usemobile.getDayOfMonth());
        myLog("start date = " + LAccessories.DatetoyyyyMMdd(sDate));
        sendingmessagetoservive(CGlobalHandlerTypes.StartTachographReading,sDate);
        // Delivery runs on its own thread, so finishing the activity here does not stop the
        // message from being sent.
        finish();
    }
    /**
     * The parameters are copied into finals so the anonymous Runnable can capture them.
     */
    private  void sendingmessagetoservive(CGlobalHandlerTypes actualmessage, Calendar time_period){
        final CGlobalHandlerTypes _actualmessage = actualmessage;
        final Calendar _time_period = time_period;
        new Thread(new Runnable(){
            @Override
            public void run(){
                // wait until the service handler is available
                while( CGlobalDatas.handlerMyService == null){
                    myLog("handlerMyService == null");
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The enum's ordinal is the message code, so the receiver decodes by position and
                // reordering CGlobalHandlerTypes changes the codes. obtain with a null target
                // already sets what, and the next line sets it again; the Calendar travels in obj.
                Message msg = Message.obtain(null, _actualmessage.ordinal());
                msg.what = _actualmessage.ordinal();
                msg.obj = _time_period;
                // sendMessage makes this handler the target and queues the message on the
                // handler's own thread.
                CGlobalDatas.handlerMyService.sendMessage(msg);
                myLog("message has been sent = " + _actualmessage.name());
            }
        }).start();

    }

}
