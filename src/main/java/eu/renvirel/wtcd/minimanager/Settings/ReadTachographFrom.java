/*
 * A screen for choosing the start date of a tachograph reading. The date picker starts 30 days
 * before the current UTC date. Each time the container's bounds change, the header, picker, button
 * and image are resized in proportion to the page. start() turns the chosen day into a Calendar,
 * posts it from a background thread to the service handler in MiniGlobalDatas, and closes the
 * screen. The base context is wrapped in the language from MSettings so that the layout is
 * inflated in that language.
 */
package eu.renvirel.wtcd.minimanager.Settings;

import Evsarel.LToolTextMetric;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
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

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.Calendar;
import java.util.Locale;

public class ReadTachographFrom extends FragmentActivity {

    /**
     * Gates every logging helper below; while false, nothing is logged.
     */
    static Boolean debug = false;
    static String group = "ReadTachographFrom";

    Context context = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_read_tachograph_from);
        // The picker starts 30 days before the current UTC date; a relayout keeps the user's choice.
        Calendar start = LAccessories.DatesAddDay(LAccessories.calendarnowUTC(),-30);
        ((DatePicker) findViewById(R.id.datePicker)).init(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), null);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.container_Read_tachograph_from);

        // The listener fires on every layout pass of the container, including passes caused by the
        // setLayoutParams calls inside it.
        relativeLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Re-laying out the children does not move the container, so the next pass fails
                // this test and the sizing does not repeat endlessly.
                if ((left != oldLeft) || (top != oldTop) || (right != oldRight) || (bottom != oldBottom)) {
                    // Skips an empty container, where every derived size would be zero.
                    if ((left != right) && (top != bottom)){
                        TextView textView = (TextView) findViewById(R.id.Read_tachograph_fromheadertext);
                        ImageView imageView = (ImageView) findViewById(R.id.Read_tachograph_fromheadericon);
                        RelativeLayout.LayoutParams layoutParams;
                        DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
                        datePicker.setBackgroundColor(Color.WHITE);
                        Button button = (Button)findViewById(R.id.Read_tachograph_from_button);
                        ImageView LipsumImageView = (ImageView) findViewById(R.id.Read_tachograph_fromimageView);
                        int pageSizeWidth, pageSizeHeight;
                        int margin, headerlgtNeeded;
                        int var=0;
                        // Header height is 10% of the larger page dimension
                        pageSizeWidth = right - left;
                        pageSizeHeight = bottom - top;
                        headerlgtNeeded = (int)((double) pageSizeHeight * 0.1);
                        if (pageSizeWidth > pageSizeHeight)
                            headerlgtNeeded = (int)((double) pageSizeWidth * 0.1);
                        // Example: a 1080x1920 portrait page gives a header of 192 px and a margin
                        // of 19 px.
                        margin = (int)((double)headerlgtNeeded * 0.1);
                        layoutParams = new RelativeLayout.LayoutParams(pageSizeWidth,headerlgtNeeded);
                        layoutParams.setMargins(0,0,0,0);
                        textView.setLayoutParams(layoutParams);
                        // The *72/72 leaves the value unchanged, so the text is indented by
                        // exactly the header height, which is the width of the square icon placed
                        // at its left.
                        var=headerlgtNeeded*72/72;
                        textView.setPadding(var, 0,0,0);
                        var=headerlgtNeeded*72/72;
                        layoutParams = new RelativeLayout.LayoutParams(var,headerlgtNeeded);
                        layoutParams.setMargins(0,0,0,0);
                        imageView.setLayoutParams(layoutParams);

                        var=headerlgtNeeded + margin*2;
                        // The picker keeps its current measured height. Its width loses two
                        // margins on each side, matching the side margins set just below on the
                        // same params object.
                        layoutParams = new RelativeLayout.LayoutParams(pageSizeWidth - margin*4,datePicker.getHeight());
                        datePicker.setLayoutParams(layoutParams);
                        // Margins are set after setLayoutParams on the same object, so they take
                        // effect on the next layout. With the example numbers, the picker's top is
                        // 192 + 38 = 230.
                        layoutParams.setMargins(margin*2, var, margin*2, 0);
                        datePicker.setPadding(0,0,0,0);

                        // The button goes below the picker with a gap of two margins. A picker 500
                        // px tall puts the button's top at 230 + 500 + 38 = 768.
                        var += (datePicker.getHeight() + margin*2);
                        layoutParams = new RelativeLayout.LayoutParams(pageSizeWidth,headerlgtNeeded);
                        button.setLayoutParams(layoutParams);
                        layoutParams.setMargins(margin, var, margin, 0);
                        button.setPadding(0,0,0,0);

                        var += headerlgtNeeded + margin*2;
                        // The image takes whatever height is left. In the example, var becomes 768
                        // + 192 + 38 = 998, so the image height is 1920 - 998 = 922.
                        layoutParams = new RelativeLayout.LayoutParams(pageSizeWidth,pageSizeHeight - var);
                        LipsumImageView.setLayoutParams(layoutParams);
                        layoutParams.setMargins(margin, var, margin, margin);
                        LipsumImageView.setBackgroundColor(0x00000000);
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        Float factor =  LToolTextMetric.CalcMaxFontSize(textView,
                                pageSizeWidth - imageView.getWidth() - margin*6, headerlgtNeeded, 0.80f);
                        // The font size is given in raw pixels, because the box it must fit is
                        // measured in pixels.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,factor);

                    }
                }
            }
        });
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the resources used by setContentView already use the chosen
        // locale.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }


    private Context updateBaseContextLocale(Context context) {
        String language = MSettings.LocalLanguage;
        // With no language setting, the device language is used and stored in MSettings, so later
        // calls reuse it.
        if (MSettings.LocalLanguage == null) {
            Locale locale = Locale.getDefault();
            language = locale.getLanguage();
            MSettings.LocalLanguage = language;
        }

        Locale locale = new Locale(language);
        // Also changes the JVM default locale, which affects locale-dependent formatting
        // everywhere in the process.
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // The locale is applied through a new configuration context, which is returned to
        // attachBaseContext.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    public void start(View view) {
        DatePicker Picker = (DatePicker) findViewById(R.id.datePicker);
        Calendar cal = LAccessories.calendarnowUTC();
        cal = LAccessories.DatesAddDay(cal,-30);
        // Year, month and day all come from the picker; only the time-of-day fields are kept from
        // the UTC now value. Both DatePicker and Calendar use 0-based months, so the month passes
        // straight through.
        cal.set(Picker.getYear(),Picker.getMonth(),Picker.getDayOfMonth());
        myLog("start date = "+LAccessories.DatetoyyyyMMdd(cal));
        sendingmessagetoservive(CGlobalHandlerTypes.StartTachographReading,cal);
        // The screen closes without waiting; the message is delivered later by the background
        // thread.
        finish();
    }

    /**
     * Polls on a new thread so the UI thread never blocks while the service's handler is still
     * null.
     */
    private void sendingmessagetoservive(final CGlobalHandlerTypes actualmessage, final Calendar val){
        new Thread(new Runnable() {

            @Override
            public void run() {
                CGlobalHandlerTypes mymessage = actualmessage;
                Message msg;
                // Wait until the service handler is available
                while (MiniGlobalDatas.handlerMiniManagerService == null) {
                    myLog("handlerMyService == null");
                    try {
                        // The thread waits 50 ms between checks and has no time limit. An
                        // interrupt is only printed, and the loop keeps going.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                {
                    msg = Message.obtain(null, mymessage.ordinal());
                    // The message code is the enum ordinal, so the receiver decodes it by
                    // position, and reordering the CGlobalHandlerTypes constants would change its
                    // meaning.
                    msg.what = mymessage.ordinal();
                    // The Calendar goes to the service as the message's obj.
                    msg.obj = val;
                    MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
                    myLog("message has been sent = "+mymessage.name());
                }
            }
        }).start();
    }


    private static void myLoge(String group, String message)
    {
        if (debug) {
            Log.e(group, message);
        }
    }

    private static void myLoge(String message)
    {
        if (debug) {
            myLoge(group, message);
        }
    }

    private static void myLog(String group, String message)
    {
        // Writes through LAccessories.myLog and also to Log.e, so each message appears twice when
        // debug is on.
        if (debug) {
            LAccessories.myLog(group, message);
            myLoge(group, message);
        }
    }

    private static void myLog(String message)
    {
        if (debug) {
            myLog(group,message);
        }
    }
}
