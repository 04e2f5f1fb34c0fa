/*
 * Shows a waiting popup sized to 40% of the screen in each direction. Its circular progress bar
 * keeps cycling until code elsewhere sets the static stopthisactivity flag, and then the popup
 * finishes itself. A Timer thread posts a Timer message every 41 ms to a Handler built in
 * onCreate. The Handler's callback runs on the thread that created it and either finishes the
 * activity or advances the bar, depending on the flag. onDestroy cancels the timer, discards
 * queued messages and clears the flag for the next launch.
 */
package eu.renvirel.stygy.commonlibrary.Cpagehandler;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ProgressBar;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.R;

import java.util.Timer;
import java.util.TimerTask;

public class Popup_waiting_for_endofprocess extends Activity {
    public Handler handler = null;
    Timer timer = null;
    Boolean debug = false;
    String group = "Popup_waiting_for_endofprocess";

    /**
     * Static so other code can ask the popup to close without holding a reference to it; it is
     * read on every tick and set back to false in onDestroy.
     */
    public static boolean stopthisactivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_waiting_for_endofprocess);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        myLog("Start");

        // The window takes 40% of each screen dimension, truncated; a 1080 x 1920 display gives a
        // 432 x 768 popup.
        getWindow().setLayout((int) (width * 0.4), (int) (height * 0.4));

        // The handler has to exist before the timer starts, because the first tick is scheduled
        // with zero delay and a null handler makes the tick get dropped.
        createhandler();

        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread, so it only posts a message and leaves all view
                // access to the handler.
                sendingmessagetohandler(CGlobalHandlerTypes.Timer);
            }
        }, 0, 41);
    }

    @Override
    protected void onDestroy() {

        myLog("onDestroy");
        if (timer != null) {
            timer.cancel();
        }
        timer = null;

        if(handler != null){
            // Drops ticks still queued, so none of them reaches the callback after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;

        stopthisactivity = false;
        System.gc();
        super.onDestroy();
    }

    class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what carries the enum ordinal set in sendingmessagetohandler and is turned back
            // into the constant here.
            CGlobalHandlerTypes whatstodo = CGlobalHandlerTypes.values[msg.what];
            switch (whatstodo) {
                case Timer: {
                    myLog("Popup_waiting_for_endofprocess.stopthisactivity check = " + stopthisactivity);
                    if (stopthisactivity) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        myLog("finish()");
                        finish();
                    } else {
                        ProgressBar cp = findViewById(R.id.circularProgressbar);
                        // The bar moves one step per tick and wraps from 99 to 0, so a full turn
                        // takes 100 ticks, roughly 4.1 seconds at 41 ms each.
                        int currentProgress = cp.getProgress() + 1;
                        if (currentProgress >= 100) {
                            currentProgress = 0;
                        }
                        cp.setProgress(currentProgress);
                    }
                    break;
                }
            }
            return true;
        }
    }

    private void createhandler() {
        if (handler == null) {
            MyCallback callback = new MyCallback();
            handler = new Handler(callback);
        }
    }

    private void sendingmessagetohandler(CGlobalHandlerTypes handlerMessagetype) {
        // Reads the field once so that the null check and the send use the same reference, since
        // onDestroy may clear the field while the timer thread is here.
        Handler h = handler;
        if (h == null) {
            return;
        }

        Message msg = Message.obtain(null, handlerMessagetype.ordinal());
        msg.what = handlerMessagetype.ordinal();
        h.sendMessage(msg);
        myLog("message has been sent");
    }

    private void myLoge(String tag, String message) {
        if(debug) {
            Log.e(tag, message);
        }
    }

    private void myLoge(String message){
        if(debug) {
            myLoge(group,message);
        }
    }

    /**
     * Logging does nothing unless debug is true; when it is, the message goes both to
     * CAccessories.myLog and to Log.e.
     */
    private void myLog(String tag, String message){
        if(debug) {
            CAccessories.myLog(tag,message);
            myLoge(tag,message);
        }
    }

    private void myLog(String message){
        if(debug) {
            myLog(group,message);
        }
    }

}
