/*
 * Dialog-sized activity that shows the sentence being spoken and lets the user toggle the speaker,
 * ask for a replay or close. On creation it puts a main-looper handler in
 * CGlobalDatas.handlerVoice_toast and draws a random id that it also stores in
 * CGlobalDatas.Voice_toast_id; this global id marks which instance owns the shared handler. Other
 * code sends show_toast to set the text, or onDestroy_text_to_google_voice with the matching id to
 * close the activity. The owning instance clears the shared handler and id and reports
 * Voice_toast_Destroyed to Back_handlerVoice_toast. Resources load in MSettings.LocalLanguage
 * through attachBaseContext.
 */
package eu.renvirel.wtcd.minimanager.Google_voice;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.Locale;
import java.util.Random;

public class Voice_toast extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voice_toast);


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The window is 80% of the screen width, so a 1080 px wide display gives 864 px; height
        // follows the content.
        getWindow().setLayout((int) (width * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        setFinishOnTouchOutside(true);

        // This call also draws the instance id that onDestroy later compares with the global one.
        CGlobalDatas.handlerVoice_toast = createhandler();

        ImageView iv = (ImageView) findViewById(R.id.speaker_on_off);
        Boolean show_replay = true;
        // Show_replay comes from the intent extras on first start and from the saved state after
        // recreation; it defaults to true in both.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                show_replay =  extras.getBoolean("Show_replay",true);
            }
        } else {
            show_replay =  savedInstanceState.getBoolean("Show_replay",true);
        }
        if (!show_replay)
        {
            ImageView imageView_replay = findViewById(R.id.ReplayToast_id);
            imageView_replay.setVisibility(View.INVISIBLE);
        }

        if (CGlobalDatas.speaker_on)
            iv.setImageResource(R.drawable.speaker_128);
        else iv.setImageResource(R.drawable.no_speaker_128);

        myLog("onCreate Voice_toast_id = " + CGlobalDatas.Voice_toast_id);
    }

    @Override
    protected void onDestroy() {

        myLog("onDestroy_text_to_google_voice Voice_toast_id = " + CGlobalDatas.Voice_toast_id);

        // Only the instance owning the current toast id releases the shared state
        if (voice_toast_id == CGlobalDatas.Voice_toast_id) {
            if (handler != null) handler.removeCallbacksAndMessages(null);
            handler = null;

            CGlobalDatas.handlerVoice_toast = null;
            // The random ids are 0 to 9999, so -1 never matches. A later onDestroy or message for
            // this instance then fails the id check, and teardown runs only once.
            CGlobalDatas.Voice_toast_id = -1;


            sendingmessageto_Voice_toast(CGlobalHandlerTypes.Voice_toast_Destroyed);

            if (!from_message)
                sendingmessageto_Google_Voice_handler(CGlobalHandlerTypes.onDestroy_text_to_google_voice);
        }
        super.onDestroy();

    }


    /**
     * Flips the global speaker flag and saves it when the database exists. It then sends a
     * Statistic message such as "Introduction speaker:1" or ":0" to the service and swaps the icon
     * to match.
     */
    public void speak_on_off(View view) {

        CGlobalDatas.speaker_on = !CGlobalDatas.speaker_on;
        myLog("speak_on_off speaker_on = " + CGlobalDatas.speaker_on);

         if (MiniGlobalDatas.database != null) {
             myLog("SAVE_speaker_on");
             MiniGlobalDatas.database.SAVE_speaker_on();
         }
        myLog("SAVE_speaker_on finish");
         sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Introduction speaker:" + (CGlobalDatas.speaker_on? 1 : 0));


        ImageView iv = (ImageView) findViewById(R.id.speaker_on_off);
        if (CGlobalDatas.speaker_on)
            iv.setImageResource(R.drawable.speaker_128);
        else iv.setImageResource(R.drawable.no_speaker_128);

        myLog("speak_on_off finish");

        return;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whether the replay button is visible, so a recreated activity keeps it hidden.
        outState.putBoolean("Show_replay", findViewById(R.id.ReplayToast_id).getVisibility() == View.VISIBLE);
    }

    public void onClickReplayToast(View view){
        // Only asks Back_handlerVoice_toast to replay; the text shown here stays unchanged.
        sendingmessageto_Voice_toast(CGlobalHandlerTypes.replay);
    }
    public void onClickCancelPlay(View view){
        // finish() leads to onDestroy, which runs the owning-instance teardown.
        this.finish();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        // When no language is set, the device default is used and written back to MSettings, so
        // later contexts use the same language. Locale.setDefault changes the default for the
        // whole process.
        String lang = MSettings.LocalLanguage;

        if (lang == null)
        {
            lang = Locale.getDefault().getLanguage();
            MSettings.LocalLanguage = lang;
        }

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();

        configuration.setLocale(locale);
        myLog("reCreate","updateResourcesLocale");

        // createConfigurationContext returns a context whose resources resolve strings in the
        // given locale.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        myLog("reCreate","updateResourcesLocaleLegacy");
        return context;
    }

    Handler handler = null;
    private Handler createhandler()
    {
         // The handler is built once per instance; a second call returns it without drawing a new
         // id.
         if (handler== null) {
             myLog("createhandler");
             // One random value in 0 to 9999 goes both to the instance field and to the global
             // owner id.
             voice_toast_id = CGlobalDatas.Voice_toast_id = new Random().nextInt(10000);
             handler =  new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {


                    // msg.what is used as an index into CGlobalHandlerTypes.values, so senders
                    // must put an enum ordinal there.
                    CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];

                    myLog("handlerTypes = " + handlerTypes.name());

                    switch (handlerTypes)
                    {
                        // The text arrives as a String in msg.obj. If the cast or view update
                        // throws, the exception is logged and the old text stays.
                        case show_toast:
                            String message = "";
                            int repetition = 0;
                            try{
                                new_sentence = true;
                                 message = (String) msg.obj;
                                 myLog("message = " + message);
                                 repetition = msg.arg1;

                                ((TextView) findViewById(R.id.toast_message)).setText(message);
                            }
                            catch (Exception e)
                            {
                                myLog("show_toast exception = " + e.getLocalizedMessage());
                            }
                            break;
                        case onDestroy_text_to_google_voice:
                            // arg1 carries the id the sender aims at. The close goes ahead only
                            // when it and this instance's id both equal the current global id, so
                            // stale messages and older instances are ignored.
                            int voice_toast_id_ = msg.arg1;

                            myLog("voice_toast_id_ = " + voice_toast_id_ + " Voice_toast_id = " + CGlobalDatas.Voice_toast_id);

                            if (voice_toast_id_ == CGlobalDatas.Voice_toast_id)
                                if (voice_toast_id == CGlobalDatas.Voice_toast_id) {
                                    // Set before finish(), so onDestroy can tell this close came
                                    // through the handler.
                                    from_message = true;
                                    if (handler != null) handler.removeCallbacksAndMessages(null);
                                    handler = null;

                                    CGlobalDatas.handlerVoice_toast = null;
                                    CGlobalDatas.Voice_toast_id = -1;

                                    sendingmessageto_Voice_toast(CGlobalHandlerTypes.Voice_toast_Destroyed);
                                    myLog("finish()");
                                    finish();
                                    // Returns right after finish(), since the handler was just
                                    // cleared.
                                    return;
                                }

                            break;

                    }
                }
            };
        }
        return handler;
    }

    private void sendingmessageto_Voice_toast(CGlobalHandlerTypes handlerTypes, String message) {
        // The message is dropped silently when no back handler is registered.
        if (CGlobalDatas.Back_handlerVoice_toast == null) return;

        Message msg = Message.obtain(null, handlerTypes.ordinal());
        msg.what = handlerTypes.ordinal();
        msg.obj = message;

        CGlobalDatas.Back_handlerVoice_toast.sendMessage(msg);
        myLog("message has been sent");
    }

    private void sendingmessageto_Voice_toast(CGlobalHandlerTypes handlerTypes) {
        if (CGlobalDatas.Back_handlerVoice_toast == null) return;

        Message msg = Message.obtain(null, handlerTypes.ordinal());
        msg.what = handlerTypes.ordinal();

        CGlobalDatas.Back_handlerVoice_toast.sendMessage(msg);
        myLog("message has been sent");
    }
    /**
     * Posts to this activity's own shared handler rather than the back handler.
     */
    private void sendingmessageto_Voice_toast_last(CGlobalHandlerTypes handlerTypes) {
        if (CGlobalDatas.handlerVoice_toast == null){
            myLog("handlerVoice_toast == nul");
            return;
        }

        Message msg = Message.obtain(null, handlerTypes.ordinal());
        msg.what = handlerTypes.ordinal();

        CGlobalDatas.handlerVoice_toast.sendMessage(msg);
        myLog("sendingmessageto_Voice_toast message has been sent: " + handlerTypes.name());
    }
    /**
     * The id drawn in createhandler; it stays -1 until then.
     */
    private int voice_toast_id = -1;

    Boolean from_message = false;
    Boolean new_sentence = false;

    private void sendingmessageto_Google_Voice_handler(CGlobalHandlerTypes handlerTypes) {
        if (CGlobalDatas.Google_Voice_handler == null) return;

        Message msg = Message.obtain(null, handlerTypes.ordinal());
        msg.what = handlerTypes.ordinal();

        CGlobalDatas.Google_Voice_handler.sendMessage(msg);
        myLog("message has been sent");
    }

    private void sendmessagetoservicehandler(CGlobalHandlerTypes cGlobalHandlerTypes, String message) {

        if (MiniGlobalDatas.handlerMiniManagerService == null) return;

        // The message is taken from the target handler's pool, while the other senders use
        // Message.obtain with no target; sendMessage delivers it either way.
        Message msg = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        msg.what = cGlobalHandlerTypes.ordinal();
        msg.obj = message;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);

    }


    /**
     * Read once when the class loads, so later changes to Debug_version do not switch logging on
     * or off.
     */
    static Boolean debug = CGlobalDatas.Debug_version;
    static String group = "Voice_toast";
    /**
     * Overload resolution sends this call to the two-argument myLoge, not back into this method.
     */
    private static void myLoge(String aLogMsg) {
        if (!debug) return;
        myLoge(group, aLogMsg);
    }

    /**
     * Turns a null message into "null" and writes it to Log.e, then to CAccessories.myLog.
     */
    private static void myLog(String aLogMsg) {
        if (!debug) return;
        if (aLogMsg == null) aLogMsg = "null";
        myLoge(group, aLogMsg);
        CAccessories.myLog(group,aLogMsg);
    }
    private static void myLoge(String group,String aLogMsg)
    {
        if (!debug) return;
        Log.e(group,aLogMsg);

    }

    private static void myLog(String group,String aLogMsgi) {
        if (!debug) return;
        Log.e(group,aLogMsgi);
        CAccessories.myLog(group,aLogMsgi);
    }
}
