/*
 * Runs an introduction screen that first streams a welcome video chosen by the current language
 * and then falls back to, or continues with, a spoken and written explanation. Clicks, MediaPlayer
 * listeners and background threads never touch views directly; they post CGlobalHandlerTypes
 * values to one main-thread Handler, and MyCallback switches on them to change the layout, open or
 * release a waiting popup, or start a speech sequence. Shared state is the single active
 * Text_To_Google_Voice, the video readiness flag with its generation counter, and the popup lock.
 * The activity ends by setting a "message" extra in its result Intent and finishing.
 */
package eu.renvirel.wtcd.minimanager.introductions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.widget.TextViewCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CGlobals.VoiceStr;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.Popup_waiting_for_endofprocess;
import eu.renvirel.stygy.commonlibrary.Ctools.YoutubeSwitcherTools;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Every view change is done inside MyCallback on the main thread. Public onclick methods are bound
 * from the layout and either act at once or post a handler message.
 */
public class Introduction  extends Activity
{
    /**
     * Created once in onCreate and set to null in onDestroy; senders read it into a local and drop
     * their message when it is null, so late posts from background threads after destruction are
     * ignored.
     */
    Handler handler               =  null;
    Context context               =  null;
    /**
     * Set from the launch Intent in onCreate and forced to false when a device type is already
     * known; nothing else in this class reads it.
     */
    Boolean firststart            =  false;
    /**
     * Written by MediaPlayer info callbacks and read by the six-second timer thread, hence
     * volatile; cleared at the start of every introducevideo run.
     */
    volatile Boolean video_is_ready        =  false;
    /**
     * Incremented on each introducevideo run; a timer thread compares it with the value it
     * captured so that only the newest run may trigger the explain fallback.
     */
    volatile int video_generation = 0;
    /**
     * The single active speaker; a non-null value makes introducevoice and explain only switch
     * views instead of starting a second spoken sequence, and setting it to null stops a running
     * sequence before its next line.
     */
    Text_To_Google_Voice text_to_google_voice =  null;
    /**
     * Guards against opening the waiting popup twice; it is set when the popup is started and
     * cleared only in onclickNext, so a replay does not open it again.
     */
    Boolean             Popup_waiting_for_endofprocess_lock = false;
    /**
     * Copied from the global debug switch when the activity is constructed; all four logging
     * helpers check it.
     */
    Boolean debug                 =  CGlobalDatas.Debug_version;
    String  group                 = "Introduction";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // attachBaseContext has already run at this point, so the layout is inflated with the
        // language chosen there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        context                         =   this;
        createhandlerforthis();

        // Extras are read only on a fresh start; after a recreation firststart keeps its default
        // of false. A missing "message" extra counts as a first start because the default passed
        // to getString is the same string being compared.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                String message = extras.getString("message", "firsstart").toString();
                firststart = message.equals("firsstart");
            }
        }

        // A stored device type other than NULL overrides the extra, so firststart can be true only
        // while no device is recorded.
        if (!CGlobalDatas.device.equals(CDevice_types.NULL)){
            firststart =false;
        }

        // Raises the music stream to its maximum so that both the video and the speech are
        // audible; any failure, including a null MSettings.context, is swallowed and the screen
        // continues at the current volume.
        try {
            AudioManager audioManager = (AudioManager) MSettings.context.getSystemService(Context.AUDIO_SERVICE);
            final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            myLog("maxVolume = " + maxVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        }catch (Exception e){ }

        // Statistic messages go to the service's handler and are silently dropped when that
        // handler does not exist.
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"start "+group);
        // Posted rather than handled directly, so the video setup runs on the main looper after
        // onCreate has returned and the layout is in place.
        sendmessagetohandler(   CGlobalHandlerTypes.introducevideo);

        // The speaker icon reflects the global setting, which speak_on_off and replay also change.
        ImageView inputView = (ImageView) findViewById(R.id.speaker_on_off);
        if (CGlobalDatas.speaker_on){
            inputView.setImageResource(R.drawable.speaker_128);
        }else{
            inputView.setImageResource(R.drawable.no_speaker_128);
        }
    }


    @Override
    protected void onDestroy() {
        // Releasing the speaker and then clearing the field also makes any running sequence thread
        // skip its remaining lines.
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"onDestroy "+group);
        if (text_to_google_voice != null) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;
        if (handler != null){
            // Passing null removes every pending message and callback, so queued introducevideo,
            // explain or popup messages never run against a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Releases the speaker the same way as onDestroy, then reports "normal" to the caller
        // before the default back handling finishes the activity.
        if (text_to_google_voice != null) {
            text_to_google_voice.onDestroy();

        }
        text_to_google_voice = null;
        String message = "normal";
        Intent returnIntent = new Intent();
        returnIntent.putExtra("message",message);
        setResult(RESULT_OK,returnIntent);
        super.onBackPressed();
    }

    public void speak_on_off(View view) {
        // Flips the global flag, persists it when the database exists, and logs 1 for on or 0 for
        // off; for example, turning the sound off sends the group name followed by " speaker:0".
        CGlobalDatas.speaker_on =! CGlobalDatas.speaker_on;
        if (MiniGlobalDatas.database != null){
            MiniGlobalDatas.database.SAVE_speaker_on();
        }
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,group+" speaker:"+(CGlobalDatas.speaker_on?1:0));
        ImageView inputView = (ImageView) findViewById(R.id.speaker_on_off);
        if (CGlobalDatas.speaker_on){
            inputView.setImageResource(R.drawable.speaker_128);
        }else{
            inputView.setImageResource(R.drawable.no_speaker_128);
        }
        // The running speaker is told the new value directly, so the change takes effect without
        // restarting the sequence.
        if (text_to_google_voice != null) {
            text_to_google_voice.set_speaker_on(CGlobalDatas.speaker_on);
        }
    }

    public void replay(View view) {
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,group+" replay");
        // Clearing the field stops the previous sequence thread and lets the next introducevoice
        // or explain create a fresh speaker.
        if (text_to_google_voice != null) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;
        // Replay always turns the sound on, so the following check always picks the speaker_128
        // icon.
        CGlobalDatas.speaker_on =true;
        ImageView inputView = (ImageView) findViewById(R.id.speaker_on_off);
        if (CGlobalDatas.speaker_on){
            inputView.setImageResource(R.drawable.speaker_128);
        }else{
            inputView.setImageResource(R.drawable.no_speaker_128);
        }
        // Restarts the whole flow from the video; the generation counter keeps the earlier run's
        // timer from firing explain into the new one.
        sendmessagetohandler(   CGlobalHandlerTypes.introducevideo);
    }

    //region onclick
    public void onclickFrontDevice(View view) {
        // Each of these six handlers starts its own introduction activity without finishing this
        // one, so returning from it comes back to this screen.
        startActivity(new Intent(context, FrontDeviceIntroduction.class));
    }

    public void onClickBluetoothcardreader(View view) {
        startActivity(new Intent(context, BluetoothCardReaderIntroduction.class));
    }

    public void onclickMicroUSBCardReader(View view) {
        startActivity(new Intent(context, MicroUSBCardreaderIntroduction.class));
    }

    public void onclickUsbCcardReader(View view) {
        startActivity(new Intent(context, UsbCcardReaderIntroduction.class));
    }

    public void onclickevaluator(View view) {
        startActivity(new Intent(context, EvaluatorIntroduce.class));
    }

    public void onclickInfringement(View view) {
        startActivity(new Intent(context, InfringementIntroduction.class));

    }

    public void onclickintroductionnextbutton(View view) {
        // Posted so the choice dialog is built inside MyCallback like every other UI change.
        sendmessagetohandler(CGlobalHandlerTypes.DownloaderIntroductionNext);
    }

    public void onclickplayyoutube(View view) {
        // The switcher is looked up by a fixed key and the current language; when it returns null
        // a language-based fallback is used. LocalLanguage cannot be null here on a normal start
        // because attachBaseContext fills it in.
        String nextlocation = YoutubeSwitcherTools.GetSwitcher(MSettings.YoutubeSwitcher, "MiniManagerIntroduction", MSettings.LocalLanguage);
        myLog("youtube link = " + nextlocation);
        if (nextlocation == null){
            // Only "hu" has its own fallback; every other language, including upper-case variants
            // after lowering, gets the default video.
            switch (MSettings.LocalLanguage.toLowerCase()){
                case "hu":
                    nextlocation= "https://youtu.be/c-NoflVVhiM";
                    break;
                default:
                    nextlocation= "https://youtu.be/lNeGmkjOyRA";
            }
        }
        // ACTION_VIEW lets whichever installed app handles the link open it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(nextlocation));
        startActivity(browserIntent);
    }

    public void onclickNext(View view) {
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"Introduce onclickNext");
        VideoView introduce_video =             findViewById(R.id.introduce_video);
        // Playback is stopped only if it is running; a video that never started needs no stop.
        if (introduce_video.isPlaying()){
            introduce_video.clearAnimation();
            introduce_video.stopPlayback();
            introduce_video.clearFocus();
        }
        TextView textView =         findViewById(R.id.show_toast);
        textView.setVisibility(View.VISIBLE);
        // The please-wait text is auto-sized uniformly between 4 and 60 in steps of 1, so it fits
        // in at most four lines on any screen.
        textView.setMaxLines(4);
        textView.setText(getString(R.string.please_wait));
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration( textView,4,60,1,1);

        if (text_to_google_voice != null) {
            text_to_google_voice.onDestroy();
        }
        // Resetting the lock and setting the shared static flag to true, the same value
        // ready_text_to_google_voice sets, leave no popup state behind when this activity
        // finishes.
        Popup_waiting_for_endofprocess_lock = false;
        Popup_waiting_for_endofprocess.stopthisactivity = true;
        myLog("onclickNext finish");
        text_to_google_voice = null;
        // The caller receives this message text through the result Intent; it differs from the
        // "normal" sent on back and from the three dialog choices.
        String message = "get device  text_to_google_voice.onDestroy()";
        Intent returnIntent = new Intent();
        returnIntent.putExtra("message",message);
        setResult(RESULT_OK,returnIntent);
        finish();
    }


    public void onclickSkipVideo(View view) {
        // Skipping goes straight to the shortened spoken sequence; introducevoice hides the video
        // view rather than stopping its playback.
        sendmessagetohandler(   CGlobalHandlerTypes.introducevoice);
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"onclickSkipVideo");
    }

    //endregion

    //region language
    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so every resource lookup of this activity, including getString in
        // the speech threads, uses the wrapped context's language.
        super.attachBaseContext(updateBaseContextLocale(base));
    }


    /**
     * Uses the stored language when present; otherwise takes the device default and stores it, so
     * later reads of MSettings.LocalLanguage, such as in onclickplayyoutube, are not null.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = "";
        if (MSettings.LocalLanguage != null){
            language = MSettings.LocalLanguage;
        }else{
            language = Locale.getDefault().getLanguage();
            MSettings.LocalLanguage = language;
        }
        Locale locale = new Locale(language);
        // Changes the process-wide default locale, which introducevideo and the speech threads
        // later read through Locale.getDefault().
        Locale.setDefault(locale);
        return updateResourcesLocale(context, locale);
    }

    /**
     * Sets the locale on the configuration and returns a new context created from it instead of
     * changing the resources in place.
     */
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        myLog("reCreate", "updateResourcesLocale");
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        myLog("reCreate", "updateResourcesLocaleLegacy");
        return context;
    }
    //endregion


    //region handler
    private void createhandlerforthis() {
        // Prevents a second handler from replacing the first, which would orphan messages already
        // queued on it.
        if (handler != null) return;
        MyCallback mCallback = new MyCallback();
        // Without an explicit Looper the handler binds to the calling thread; it is created from
        // onCreate, so every message is handled on the main thread even when posted from a
        // background thread.
        handler = new Handler(mCallback);
    }


    private void sendmessagetohandler(CGlobalHandlerTypes handlerTypes) {
        // Reading the field once into a local avoids a null between the check and the send if
        // onDestroy runs meanwhile on the main thread.
        Handler handler = this.handler;
        if (handler == null) return;
        Message myMessage = handler.obtainMessage();
        // Only the ordinal is sent; MyCallback turns it back into the enum, so the enum order must
        // be the same on both sides.
        myMessage.what = handlerTypes.ordinal();
        handler.sendMessage(myMessage);
    }

    private void sendmessagetoservicehandler(CGlobalHandlerTypes handlerTypes, String text) {
        if (MiniGlobalDatas.handlerMiniManagerService == null) return;
        // The text is carried in obj, so the service side receives both the type and a description
        // such as "start Introduction".
        Message myMessage = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        myMessage.what = handlerTypes.ordinal();
        myMessage.obj  = text;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(myMessage);
    }

    /**
     * Called from a background thread; when the service handler is missing, the voice list is
     * dropped without notice.
     */
    private void sendingmessagetoservive(CGlobalHandlerTypes tolling, ArrayList<VoiceStr> voiceStrs) {
        if (MiniGlobalDatas.handlerMiniManagerService == null) return;
        // Message.obtain already stores the ordinal in what; the next line assigns the same value
        // again.
        Message msg = Message.obtain(null, tolling.ordinal());
        msg.what = tolling.ordinal();
        msg.obj = voiceStrs;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
    }

    /**
     * Handles every message on the main thread and always returns true, so no message falls back
     * to Handler.handleMessage.
     */
    class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            CGlobalHandlerTypes[] values = CGlobalHandlerTypes.values();
            // msg.what must be an ordinal of CGlobalHandlerTypes; every sender in this class uses
            // ordinal(). Messages such as Voice_order_Change_picture, show_toast and
            // onDestroy_text_to_google_voice are not posted here, but the handler is passed to
            // each Text_To_Google_Voice.
            CGlobalHandlerTypes  handlerTypes = values[msg.what];
            myLog("handlerTypes = "+handlerTypes.name());
            switch (handlerTypes) {
                case introducevideo: {
                    try {
                        // The popup request is queued behind the current message, so it is handled
                        // only after the video setup below has finished.
                        sendmessagetohandler(   CGlobalHandlerTypes.wait_for_text_to_google_voice);
                        LinearLayout place_of_text =findViewById(R.id.place_of_text);
                        place_of_text.setVisibility(View.GONE);
                        video_is_ready = false;
                        // Captured for the timer thread; after a replay, for example, the first
                        // run holds 1 while the field is 2, and that run's check can no longer
                        // post explain.
                        final int generation = ++video_generation;
                        VideoView introduce_video =             findViewById(R.id.introduce_video);
                        introduce_video.setVisibility(View.VISIBLE);
                        introduce_video.setBackgroundColor(0);
                        // Serbian is requested under the code "rs"; every other language code is
                        // used as is, so "de" makes the file name end in "de.mp4".
                        String language = Locale.getDefault().getLanguage().trim().toLowerCase();
                        if (language.equals("sr")){
                            language = "rs";
                        }

                        String url = "https://video.tachoapp.example/mini_manager/welcome/mm_assist_";
                        url += language +".mp4";
                        myLog("url = "+url);

                        Uri uri = Uri.parse(url);
                        introduce_video.setVideoURI(uri);
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call the completion listener and introducevoice is posted only once from
                        // this path.
                        introduce_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                myLog("setOnErrorListener what = "+what+ " extra = "+extra);
                                sendmessagetohandler(CGlobalHandlerTypes.introducevoice);
                                return true;
                            }
                        });

                        introduce_video.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                myLog("setOnInfoListener what = "+what+ " extra = "+extra);
                                // Either the first rendered frame or the end of buffering marks
                                // the video as started and sets the popup's static stop flag
                                // through ready_text_to_google_voice; this case goes on to the
                                // later checks and ends by returning false.
                                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
                                    myLog("MEDIA_INFO_VIDEO_RENDERING_START");
                                    sendmessagetohandler(CGlobalHandlerTypes.ready_text_to_google_voice);
                                    video_is_ready = true;
                                }
                                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
                                    myLog("video started");
                                    video_is_ready = true;
                                    sendmessagetohandler(CGlobalHandlerTypes.ready_text_to_google_voice);
                                    return true;
                                }
                                // The start of buffering also counts as ready, which keeps the
                                // fallback from firing, but posts no ready message, so the popup
                                // flag is not released here.
                                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
                                    myLog("video started");
                                    video_is_ready = true;
                                    return true;
                                }
                                return false;

                            }

                        });

                        introduce_video.requestFocus();
                        introduce_video.setZOrderOnTop(true);
                        introduce_video.start();

                        // Falls back to the spoken explanation if the video has not started within 6 seconds
                        Thread myThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 1000 * 3 * 2 gives 6000 ms. If the sleep is interrupted the
                                // check runs at once instead of after the full wait.
                                long waittime = 1000 * 3 * 2;
                                try {
                                    Thread.sleep(waittime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Both conditions are needed: a started video or a newer
                                // introducevideo run each cancel the fallback.
                                if (!video_is_ready && generation == video_generation) {
                                    sendmessagetohandler(CGlobalHandlerTypes.explain);
                                }
                            }
                        });
                        myThread.start();


                        // Completion is registered after start(); a normal end of the video leads
                        // to the shortened spoken sequence.
                        introduce_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                myLog(" introduce_video.setOnCompletionListener");
                                sendmessagetohandler(   CGlobalHandlerTypes.introducevoice);
                            }
                        });

                        // Read separately from the URL code, so "sr" stays "sr" for the voice
                        // requests.
                        String language_id = Locale.getDefault().getLanguage().trim().toLowerCase();
                        Thread myThread2 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Resolves four explanation lines, which both speech sequences
                                // also speak, on a background thread and hands them to the service
                                // as a get_voices message.
                                ArrayList<VoiceStr> voices = new ArrayList<>();
                                voices.add(new VoiceStr(context.getString(R.string.It_evaluates_your_driver_card_based_on_actual_legislations_), language_id));
                                voices.add(new VoiceStr(context.getString(R.string.You_can_plan_and_check_the_next_weekly_rests_), language_id));
                                voices.add(new VoiceStr(context.getString(R.string.The_new_legislations_are_very_complicated_), language_id));
                                voices.add(new VoiceStr(context.getString(R.string.The_mobility_pack_is_untraceable), language_id));
                                sendingmessagetoservive(CGlobalHandlerTypes.get_voices, voices);
                            }
                        });
                        myThread2.start();

                    }catch (Exception e){  }

                    return true;
                }

                case introducevoice: {
                    try {

                        // Switches the layout from the video to the text area and replaces the
                        // skip button with the next button before any speech starts.
                        LinearLayout place_of_text =findViewById(R.id.place_of_text);
                        place_of_text.setVisibility(View.VISIBLE);
                        VideoView introduce_video =             findViewById(R.id.introduce_video);
                        introduce_video.setVisibility(View.GONE);
                        TextView clickSkipVideo =         findViewById(R.id.clickSkipVideo);
                        TextView next_page =         findViewById(R.id.next_page);
                        clickSkipVideo.setVisibility(View.GONE);
                        next_page.setVisibility(View.VISIBLE);
                        // When both the skip button and the video's end post introducevoice, or
                        // explain already started, only the first arrival creates a speaker; later
                        // arrivals only switch the views.
                        if (text_to_google_voice != null) return true;
                        // The speaker receives this activity's handler, the database and the
                        // service handler, so it can post back into MyCallback.
                        text_to_google_voice = new Text_To_Google_Voice(context, handler, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
                        // The thread works on this captured instance and compares it with the
                        // field before each line.
                        final Text_To_Google_Voice speaker = text_to_google_voice;
                        Thread myThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The same speed of 100 is passed with every line; the
                                // For_example_ line and the final line pass extra flags as well.
                                Integer speed = 100;
                                // Before every line the field must still hold this thread's speaker,
                                // so as soon as another path clears or replaces it, the remaining
                                // lines are skipped. This sequence
                                // starts at The_app_is_easy_to_use; from there on it matches the
                                // one in explain.
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.The_app_is_easy_to_use), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.After_uploading_the_driver_card_the_system_automatically_evaluates_the_yours_driving_and_rest_times), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.You_will_be_informed_verbally_of_the_result), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.After_the_warning_tone_you_will_receive_verbal_information), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.If_you_hear_the_warning_tone_please_wait_because_this_app_downloads_the_sounds_over_the_internet_which_may_take_some_time_depending_on_your_internet_speed), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.The_system_helps_avoid_errors_related_to_rest_and_driving_times), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.If_you_have_accidentally_made_a_mistake_and_there_is_a_possibility_to_reduce_or_avoid_the_penalty_the_system_will_inform_you_verbally_of_the_necessary_procedure), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.It_evaluates_your_driver_card_based_on_actual_legislations_), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.You_can_plan_and_check_the_next_weekly_rests_), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.The_new_legislations_are_very_complicated_), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.The_mobility_pack_is_untraceable), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.There_are_lot_of_questions), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.For_example_), Locale.getDefault().getLanguage(), Gender.female, speed, false, false, true);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.May_you_spend_second_reduced_weekly_rest_in_abroad_), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.May_you_spend_second_reduced_weekly_rest_in_out_of_European_Union), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.How_do_you_have_to_compensate_after_two_reduced_weekly_rest_), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.Is_the_decision_of_the_inspector_right_), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.The_most_important_question_is), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.Who_will_pay_your_penalty_if_you_make_a_mistake_), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.This_application_assists_you_to_avoid_the_penalties), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.In_the_picture_you_can_find_an_example_based_on_mobility_pack), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.The_driver_spent_two_reduced_weekly_rests_abroad), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.He_must_compensate_before_next_regular_weekly_rest), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.Is_it_complicated_), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.This_application_helps), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.Why_is_the_evaluation_system_professional), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.The_special_feature_of_the_evaluation_is_perfect_legal_compliance), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.Legal_compliance_of_the_evaluation_system_99_99), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.Unfortunately_even_the_inspectors_decisions_can_be_flawed), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.Try_our_easy_to_use_services_during_your_30_day_free_trial), Locale.getDefault().getLanguage(), Gender.female, speed,true);
                                }

                            }
                        });
                        myThread.start();

                    }catch (Exception e){  }

                    return true;
                }


                // Swaps the start image for the fixed example picture; a missing view is ignored.
                case Voice_order_Change_picture:{
                    try {
                        ImageView start_image1 = findViewById(R.id.start_image1);
                        start_image1.setImageResource(R.drawable.minimanagerintroduction_1000);
                    }catch (Exception e){}
                    return true;
                }

                // Reached from the six-second fallback when the video did not start; unlike
                // introducevoice it also stops playback, then plays the full sequence.
                case explain: {
                    try {
                        LinearLayout place_of_text =findViewById(R.id.place_of_text);
                        place_of_text.setVisibility(View.VISIBLE);
                        VideoView introduce_video =             findViewById(R.id.introduce_video);
                        introduce_video.setVisibility(View.GONE);
                        introduce_video.clearFocus();
                        introduce_video.stopPlayback();
                        introduce_video.clearAnimation();
                        TextView clickSkipVideo =         findViewById(R.id.clickSkipVideo);
                        TextView next_page =         findViewById(R.id.next_page);
                        clickSkipVideo.setVisibility(View.GONE);
                        next_page.setVisibility(View.VISIBLE);
                        // A speaker created by an earlier introducevoice or explain keeps this
                        // case from starting a second sequence.
                        if (text_to_google_voice != null) return true;
                        text_to_google_voice = new Text_To_Google_Voice(context, handler, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
                        final Text_To_Google_Voice speaker = text_to_google_voice;
                        Thread myThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Integer speed = 100;
                                // Same per-line speaker check as in introducevoice. This is the full
                                // sequence, starting with the welcome and the three lines that
                                // introducevoice leaves out.
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.Welcome_to_Mini_Manager_), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.If_you_are_disturbed_by_the_loud_explanation_you_can_move_on_or_you_can_turn_it_off_in_the_settings_of_the_menu), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.This_application_is_a_professional_trucker_s_assistant_), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.The_app_is_easy_to_use), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.After_uploading_the_driver_card_the_system_automatically_evaluates_the_yours_driving_and_rest_times), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.You_will_be_informed_verbally_of_the_result), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.After_the_warning_tone_you_will_receive_verbal_information), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.If_you_hear_the_warning_tone_please_wait_because_this_app_downloads_the_sounds_over_the_internet_which_may_take_some_time_depending_on_your_internet_speed), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.The_system_helps_avoid_errors_related_to_rest_and_driving_times), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.If_you_have_accidentally_made_a_mistake_and_there_is_a_possibility_to_reduce_or_avoid_the_penalty_the_system_will_inform_you_verbally_of_the_necessary_procedure), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.It_evaluates_your_driver_card_based_on_actual_legislations_), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.You_can_plan_and_check_the_next_weekly_rests_), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.The_new_legislations_are_very_complicated_), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.The_mobility_pack_is_untraceable), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.There_are_lot_of_questions), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.For_example_), Locale.getDefault().getLanguage(), Gender.female, speed, false, false, true);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.May_you_spend_second_reduced_weekly_rest_in_abroad_), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.May_you_spend_second_reduced_weekly_rest_in_out_of_European_Union), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.How_do_you_have_to_compensate_after_two_reduced_weekly_rest_), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.Is_the_decision_of_the_inspector_right_), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.The_most_important_question_is), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.Who_will_pay_your_penalty_if_you_make_a_mistake_), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.This_application_assists_you_to_avoid_the_penalties), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.In_the_picture_you_can_find_an_example_based_on_mobility_pack), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.The_driver_spent_two_reduced_weekly_rests_abroad), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.He_must_compensate_before_next_regular_weekly_rest), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.Is_it_complicated_), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.This_application_helps), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.Why_is_the_evaluation_system_professional), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.The_special_feature_of_the_evaluation_is_perfect_legal_compliance), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.Legal_compliance_of_the_evaluation_system_99_99), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.Unfortunately_even_the_inspectors_decisions_can_be_flawed), Locale.getDefault().getLanguage(), Gender.female, speed);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.Try_our_easy_to_use_services_during_your_30_day_free_trial), Locale.getDefault().getLanguage(), Gender.female, speed,true);
                                }

                            }
                        });
                        myThread.start();

                    }catch (Exception e){  }

                    return true;
                }

                case show_toast: {
                    try {
                        // msg.obj must be a String; any other type throws inside the try and the
                        // toast text is not set, but the waiting popup case below still runs.
                        String text = (String) msg.obj;
                        // Hides the three hint texts so the toast text takes their place.
                        TextView here_is_the_solution =         findViewById(R.id.here_is_the_solution);
                        TextView read_your_drivercard_and_try_it =         findViewById(R.id.read_your_drivercard_and_try_it);
                        here_is_the_solution.setVisibility(View.GONE);
                        read_your_drivercard_and_try_it.setVisibility(View.GONE);
                        TextView is_it_difficult_to_plan =         findViewById(R.id.is_it_difficult_to_plan);
                        is_it_difficult_to_plan.setVisibility(View.GONE);
                        TextView textView =         findViewById(R.id.show_toast);
                        textView.setVisibility(View.VISIBLE);
                        textView.setMaxLines(4);
                        textView.setText(text);
                        // The toast is auto-sized uniformly between 4 and 18 in steps of 1, a
                        // smaller maximum than the please-wait text in onclickNext.
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration( textView,4,18,1,1);
                    }catch (Exception e){}
                    // falls through to show the waiting popup
                }

                case wait_for_text_to_google_voice: {
                    try {
                        // With the lock already set, for example on the second introducevideo
                        // after replay, no new popup is opened.
                        if (!Popup_waiting_for_endofprocess_lock) {
                            Popup_waiting_for_endofprocess_lock = true;
                            // The static flag is cleared before the popup starts, so
                            // ready_text_to_google_voice or onclickNext can later set it again.
                            Popup_waiting_for_endofprocess.stopthisactivity = false;
                            Intent myIntent = new Intent(Introduction.this, Popup_waiting_for_endofprocess.class);
                            startActivity(myIntent);
                        }
                    }catch (Exception e){   }
                    return true;
                }
                case ready_text_to_google_voice:{
                    try {
                        myLog("Popup_waiting_for_endofprocess","ready_text_to_google_voice");
                        // Only sets the shared static flag; the popup activity reads it.
                        Popup_waiting_for_endofprocess.stopthisactivity = true;
                    }catch (Exception e){   }
                    return true;
                }

                // Lets the speaker's owner of this handler release it; clearing the field also
                // makes a running sequence skip its remaining lines.
                case onDestroy_text_to_google_voice:
                    if (text_to_google_voice != null) {
                        text_to_google_voice.onDestroy();
                    }
                    text_to_google_voice = null;
                    return true;

                case introduceplay: {
                    try {
                        // Opens a fixed video link with whichever app handles ACTION_VIEW;
                        // failures to start it are ignored.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/XaE1Pj34xwA"));
                        startActivity(browserIntent);
                    }catch (Exception e){}
                    return true;
                }

                case DownloaderIntroductionNext:{
                    // Offers three choices, each of which stores a different "message" in the
                    // result and finishes the activity.
                    AlertDialog.Builder alert = new AlertDialog.Builder(Introduction.this);
                    // The dialog is cancelable, so back or an outside touch dismisses it without
                    // setting a result and the screen stays open.
                    alert.setTitle(R.string.Next_step)
                            .setMessage(getString(R.string.What_do_you_want_to_do))
                            .setIcon(R.drawable.minimanager_icon96)
                            .setCancelable(true)
                            .setPositiveButton(R.string.I_have_had_device,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent returnIntent = new Intent();
                                            returnIntent.putExtra("message","I have had device");
                                            setResult(RESULT_OK,returnIntent);
                                            finish();
                                        }
                                    })
                            .setNegativeButton(R.string.Leave_application,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent returnIntent = new Intent();
                                            returnIntent.putExtra("message","leave appilaction");
                                            setResult(RESULT_OK,returnIntent);
                                            finish();

                                        }
                                    })
                            .setNeutralButton(R.string.Get_a_device,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent returnIntent = new Intent();
                                            returnIntent.putExtra("message","get device");
                                            setResult(RESULT_OK,returnIntent);
                                            finish();
                                        }
                                    })
                            .create().show();


                    return true;}
                default:
                    // Other message types are accepted and ignored.
                    return true;
            }

        }


    }
    //endregion


    private void myLoge(String TAG,String message){
        // Error-level logging only in debug builds, under the given tag.
        if (debug) Log.e(TAG,message);
    }
    private void myLoge(String message){
        // Uses the group name "Introduction" as tag.
        if (debug) myLoge(group,message);
    }
    /**
     * In debug builds each message goes both to LAccessories.myLog and to Log.e; otherwise nothing
     * is logged.
     */
    private void myLog(String TAG,String message){
        if (debug) {
            LAccessories.myLog(TAG, message);
            myLoge(TAG, message);
        }
    }
    private void myLog(String message){
        // Same double logging with the group name as tag.
        if (debug) myLog(group,message);
    }

}
