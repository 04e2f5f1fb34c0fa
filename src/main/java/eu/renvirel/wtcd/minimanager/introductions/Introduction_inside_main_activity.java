/*
 * Shows a small dialog-sized window that reads a fixed series of introduction texts aloud and lets
 * the user mute, replay or cancel them. All work runs through one handler on the main looper:
 * onCreate posts introducevoice, whose case builds a Text_To_Google_Voice and starts a background
 * thread that speaks each text in turn. The cancel and replay buttons and onDestroy tear that
 * voice object down. The text_to_google_voice field is shared between the main thread and the
 * speaking thread, which is why the thread compares it before every text. Usage events go as
 * Statistic messages to the shared service handler, and attachBaseContext applies the stored UI
 * language before any of this runs.
 */
package eu.renvirel.wtcd.minimanager.introductions;

import CalleTec.LGlobalData;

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
import android.widget.ImageView;
import android.widget.TextView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.Locale;

public class Introduction_inside_main_activity extends Activity {
    /**
     * Copied once when the class loads; every log helper below returns at once when it is false.
     */
    static Boolean debug = CGlobalDatas.Debug_version;
    static String group = "Introduction_inside_main_activity";

    /**
     * Created in createhandler on the main looper and set back to null in onDestroy; while it is
     * null, sendmessagetohandler drops messages.
     */
    Handler handler = null;
    /**
     * Current voice object. It is null before introducevoice runs and after cancel, replay or
     * destroy, and the speaking thread reads it to see whether it has been replaced.
     */
    Text_To_Google_Voice text_to_google_voice=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_introduction_inside_main);


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Sizes the window to 80% of screen width and 40% of height, e.g. 1080 x 1920 pixels gives
        // 864 x 768.
        getWindow().setLayout((int) (width * .8), (int) (height * .4));
        setFinishOnTouchOutside(true);

        // The handler must exist before the next line, since sendmessagetohandler silently drops
        // messages while it is null.
        createhandler();
        // Posted rather than called directly, so speaking starts after onCreate returns, on a
        // later pass of the main looper.
        sendmessagetohandler(CGlobalHandlerTypes.introducevoice);
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"start Introduction_inside_main_activity");


        // The icon reflects the global speaker flag, which is shared with and saved outside this
        // activity.
        final ImageView imageView = findViewById(R.id.speaker_on_off);
        if(CGlobalDatas.speaker_on)
            imageView.setImageResource(R.drawable.speaker_128);
        else
            imageView.setImageResource(R.drawable.no_speaker_128);
    }



    public void speak_on_off(View view) {
        // Flips the shared flag and saves it when a database is available. It then reports the new
        // state as 1 or 0, redraws the icon and passes the flag to a running voice object.
        CGlobalDatas.speaker_on=!CGlobalDatas.speaker_on;
        if(MiniGlobalDatas.database!=null)
        MiniGlobalDatas.database.SAVE_speaker_on();
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"Introduction speaker:"+String.valueOf(CGlobalDatas.speaker_on?1:0));

        final ImageView imageView = findViewById(R.id.speaker_on_off);
        if(CGlobalDatas.speaker_on)
            imageView.setImageResource(R.drawable.speaker_128);
        else
            imageView.setImageResource(R.drawable.no_speaker_128);

        if(text_to_google_voice!=null)
            text_to_google_voice.set_speaker_on(CGlobalDatas.speaker_on);
    }

    public void onClickReplayIntroduction(View view) {
        if(text_to_google_voice!=null)
          text_to_google_voice.onDestroy();
        // Clearing the field makes the old speaking thread skip its remaining texts. It also lets
        // introducevoice build a fresh voice object, since it only builds one when the field is
        // null.
        text_to_google_voice=null;
        sendmessagetohandler(CGlobalHandlerTypes.introducevoice);
    }


    public void onClickCancelIntroduction(View view) {

        // Goes through the handler, whose case destroys the voice object and finishes the
        // activity.
        sendmessagetohandler(CGlobalHandlerTypes.onDestroy_text_to_google_voice);

    }

    @Override
    protected void onDestroy() {
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"onDestroy  Introduction_inside_main_activity");

        if(this.text_to_google_voice!=null)
            this.text_to_google_voice.onDestroy();
        this.text_to_google_voice=null;

        if (this.handler != null) {
            // Drops queued messages so a pending introducevoice cannot build a new voice object
            // after the activity is gone.
            this.handler.removeCallbacksAndMessages(null);
        }
            this.handler = null;

        super.onDestroy();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Change the language of the UI here and create a new (wrapped) context
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Runs from attachBaseContext before onCreate. When no language is stored yet, the device
     * language is used and written back to MSettings.LocalLanguage so later screens reuse it.
     * Locale.setDefault also changes the process-wide default, which the speaking thread reads
     * when it passes the language for each text.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = MSettings.LocalLanguage;
        if (language==null) {
            language = Locale.getDefault().getLanguage();
            MSettings.LocalLanguage=language;
        }

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        return updateResourcesLocale(context, locale);

    }

    /**
     * Returns a context created with createConfigurationContext whose resources load strings for
     * the given locale.
     */
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        myLog("reCreate","updateResourcesLocale");
        return context.createConfigurationContext(configuration);
    }
    /**
     * Changes the locale on the existing resources in place and returns the same context instead
     * of a new one.
     */
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        myLog("reCreate","updateResourcesLocaleLegacy");
        return context;
    }


    private void createhandler() {
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Maps msg.what back to a constant by index; senders put the enum ordinal
                    // there, so the index and the ordinal must match.
                    CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
                    myLog("handlerTypes = " + handlerTypes.name());
                    switch (handlerTypes) {
                        case introducevoice:
                            try {
                                // Without a voice language nothing can be spoken, so the window
                                // just closes.
                                if(CGlobalDatas.voice_language==null) {
                                    finish();
                                    break;

                                }
                                // Only one voice object exists at a time; an introducevoice that
                                // arrives while one exists does nothing.
                                if(text_to_google_voice==null) {
                                    // The voice object receives this handler, the shared database
                                    // and the service handler.
                                    text_to_google_voice = new Text_To_Google_Voice(LGlobalData.context, handler, MiniGlobalDatas.database,MiniGlobalDatas.handlerMiniManagerService);

                                    // Speak the introduction texts one after another off the main thread
                                    final Text_To_Google_Voice speaker = text_to_google_voice;
                                    (new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The same rate is passed for every text.
                                            final Integer speechRate = 100;

                                            // The thread speaks through its own voice object and
                                            // checks before each text that the field still holds it,
                                            // because cancel, replay or onDestroy on the main thread
                                            // may clear or replace it meanwhile; the remaining texts
                                            // are then skipped.
                                            if (text_to_google_voice == speaker) {
                                                speaker.text_to_speech(getString(R.string.If_you_have_a_card_reader_let_you_try_the_application_or_if_you_don_t_have_you_watch_our_demos), Locale.getDefault().getLanguage(), Gender.female, speechRate);
                                            }
                                            if (text_to_google_voice == speaker) {
                                                speaker.text_to_speech(getString(R.string.if_you_don_t_have_data_downloading_device_you_can_buy_it_in_our_webshop), Locale.getDefault().getLanguage(), Gender.female, speechRate);
                                            }
                                            if (text_to_google_voice == speaker) {
                                                speaker.text_to_speech(getString(R.string.Upload_your_driver_card_and_check_the_services), Locale.getDefault().getLanguage(), Gender.female, speechRate);
                                            }
                                            if (text_to_google_voice == speaker) {
                                                speaker.text_to_speech(getString(R.string.You_have_one_free_test_month_from_the_first_driver_card_uploading), Locale.getDefault().getLanguage(), Gender.female, speechRate);
                                            }
                                            if (text_to_google_voice == speaker) {
                                                speaker.text_to_speech(getString(R.string.After_uploading_your_driver_card_you_will_get_an_Email_with_your_data_file_infringement_report_and_work_time_report_), Locale.getDefault().getLanguage(), Gender.female, speechRate);
                                            }
                                            if (text_to_google_voice == speaker) {
                                                speaker.text_to_speech(getString(R.string.you_may_check_your_evaluations_in_this_application_and_on_our_website), Locale.getDefault().getLanguage(), Gender.female, speechRate);
                                            }
                                            if (text_to_google_voice == speaker) {
                                                speaker.text_to_speech(getString(R.string.you_can_also_find_different_reports_in_this_system), Locale.getDefault().getLanguage(), Gender.female, speechRate);
                                            }
                                            if (text_to_google_voice == speaker) {
                                                speaker.text_to_speech(getString(R.string.you_can_reach_the_reports_via_function_buttons_and_menu), Locale.getDefault().getLanguage(), Gender.female, speechRate);
                                            }
                                            if (text_to_google_voice == speaker) {
                                                speaker.text_to_speech(getString(R.string.If_you_find_an_error_in_the_system_please_send_it_to_us_using_the_Send_error_in_the_menu_and_we_will_start_investigating_the_problem_within_one_working_day), Locale.getDefault().getLanguage(), Gender.female, speechRate);
                                            }
                                            if (text_to_google_voice == speaker) {
                                                // The final text is the only call given the extra
                                                // true argument.
                                                speaker.text_to_speech(getString(R.string.try_them), Locale.getDefault().getLanguage(), Gender.female, speechRate, true);
                                            }

                                        }

                                    })).start();
                                }
                            } catch (Exception e) {
                            }
                            break;
                        // Sent by the cancel button. It destroys the voice object, which also
                        // makes the speaking thread stop before its next text, and then closes the
                        // window.
                        case onDestroy_text_to_google_voice:
                            if(text_to_google_voice!=null)
                                text_to_google_voice.onDestroy();
                            text_to_google_voice=null;
                                finish();
                            break;
                        // The text from msg.obj is shown in this window's introduction_message
                        // view; a wrong object type or a missing view is caught and only logged.
                        case show_toast:
                            String message= "";
                            int duration=0;
                            try {
                                message = (String) msg.obj;
                                duration= msg.arg1;

                                TextView textView_introduction_message = (TextView) Introduction_inside_main_activity.this.findViewById(R.id.introduction_message);
                                textView_introduction_message.setText(message);

                            } catch (Exception e) {
                                myLog("show_toast exception = " + e.getLocalizedMessage());
                            }
                            break;

                    }
                }
            };
        }
    }

    /**
     * Sends only the ordinal in what; no payload is attached.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes handlerTypes) {
        if (this.handler == null)
            return;

        Message msg = handler.obtainMessage();
        msg.what = handlerTypes.ordinal();
        handler.sendMessage(msg);
    }

    /**
     * Sends a text event to the shared service handler; when that handler is not set, the event is
     * simply lost.
     */
    private void sendmessagetoservicehandler(CGlobalHandlerTypes handlerTypes,String message) {
        if (MiniGlobalDatas.handlerMiniManagerService == null)
            return;

        Message msg = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        msg.what = handlerTypes.ordinal();
        msg.obj=message;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
    }

    /**
     * Logs under the class group tag, only in debug builds.
     */
    private static void myLoge(String message) {
        if (!debug)
            return;
        myLoge(group, message);
    }

    /**
     * Also forwards to CAccessories.myLog, and replaces a null message with the text null so Log.e
     * gets a value.
     */
    private static void myLog(String message) {
        if (!debug)
            return;
        if(message==null)
            message="null";
        myLoge(group, message);
        CAccessories.myLog( group, message);
    }

    private static void myLoge(String tag, String message) {
        if (!debug)
            return;
        Log.e(tag, message);
    }

    private static void myLog(String tag, String message) {
        if (!debug)
            return;
        Log.e(tag, message);
        CAccessories.myLog( tag, message);
    }

}
