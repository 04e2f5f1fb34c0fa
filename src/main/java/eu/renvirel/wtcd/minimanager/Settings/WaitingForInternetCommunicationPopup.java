/*
 * Shows a small popup window with a circular progress bar that keeps turning until the public
 * static flag stopthisactivity becomes true. A Timer task posts a Timer message every 41 ms to the
 * activity's own handler, so the progress bar is changed on the main thread. Each message advances
 * the bar by one step, or closes the popup once the flag is set. onDestroy stops the timer, drops
 * the handler and resets the flag, so the next popup does not close at once.
 */
package eu.renvirel.wtcd.minimanager.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WaitingForInternetCommunicationPopup extends Activity {
    public  Handler handler = null;
    Timer timer = null;
    static public  boolean stopthisactivity = false;
    /**
     * Logging is off for this screen.
     */
    Boolean debug=false;
    String group = "WaitingForInternetCommunicationPopup";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_waiting_for_internet_communication);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The window takes 70% of the screen width and height; for example, 1080 × 1920 pixels
        // gives 756 × 1344.
        getWindow().setLayout((int) (width * 0.7), (int) (height * 0.7));
        createhandler();
        timer = new Timer();
        long delay = 0L;
        // The timer runs on its own thread, which must not touch views, so it only posts messages.
        // One full turn of 100 steps takes about 4.1 seconds.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                sendingmessagetohandler(CGlobalHandlerTypes.Timer);
            }
        }, delay, 41L); //repeats about 24 times per second
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }
    /**
     * If no language is stored yet, the device default is used and saved in
     * MSettings.LocalLanguage.
     */
    private Context updateBaseContextLocale (Context context) {
        String language;
        if (MSettings.LocalLanguage == null)
        {
            language = Locale.getDefault().getLanguage();
            MSettings.LocalLanguage = language;
        }
        else
            language = MSettings.LocalLanguage;
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        return updateResourcesLocale(context, locale);
    }
    private Context updateResourcesLocale(Context context, Locale locale)
    {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale)
    {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
    @Override
    protected void onDestroy() {
        myLog("onDestroy");
        if(timer != null)
            timer.cancel();
        // Cancelling stops further timer runs; clearing the handler makes any timer task still
        // running post nothing.
        timer = null;
        if (handler !=null)
        {
            handler = null;
        }
        // Reset here so a flag left true does not finish the next popup on its first tick.
        stopthisactivity = false;
        System.gc();
        super.onDestroy();
    }

    private void createhandler() {
        if (handler == null) {
            Handler.Callback callback = new WaitingForInternetCommunicationPopup.MyCallback();
            handler = new Handler(callback);
        }
    }
    class MyCallback implements Handler.Callback{

        @Override
        public boolean handleMessage(@NonNull Message message) {
            CGlobalHandlerTypes actualmessage = CGlobalHandlerTypes.values[message.what];
            switch (actualmessage)
            {
                case Timer:{
                    // Checked on each tick, so the popup closes within about 41 ms after the flag
                    // is set.
                    if (stopthisactivity)
                    {
                        if (timer != null)
                            timer.cancel();
                        myLog("finish()");
                        finish();
                        return  true;
                    }
                    ProgressBar                     pbProgress = findViewById(R.id.circularProgressbar);
                    int progress = pbProgress.getProgress() + 1;
                    // The progress wraps from 99 back to 0, so the bar keeps cycling.
                    if (progress >=100)
                        progress=0;
                    pbProgress.setProgress(progress);
                }

                break;
            }
            return true;
        }
    }

    private void sendingmessagetohandler(CGlobalHandlerTypes actualmessage) {
        // A local copy is read once, because onDestroy can set the field to null between the check
        // and the send.
        Handler localhandler = handler;
        if (localhandler==null)
            return;
        Message msg = Message.obtain(null, actualmessage.ordinal());
        msg.what = actualmessage.ordinal();
        localhandler.sendMessage(msg);
        myLog("message has been sent");
    }

    private void myLoge(String group, String messages) {
        if (debug) {
            Log.e(group, messages);
        }
    }

    private void myLoge(String messages) {
        if (debug) {
            myLoge(group, messages);
        }
    }

    private void myLog(String group, String messages) {
        if (debug) {
            LAccessories.myLog(group, messages);
            myLoge(group, messages);
        }
    }

    private void myLog(String messages) {
        if (debug) {
            myLog(group, messages);
        }
    }
}
