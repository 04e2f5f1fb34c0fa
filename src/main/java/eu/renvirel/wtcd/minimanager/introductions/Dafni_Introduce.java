/*
 * Plays a language-specific introduction video in a window sized to 70% of the display, and the
 * window closes on an outside tap. onCreate creates a main-looper handler and posts introducevideo
 * to it. Handling that message sets up the VideoView, its listeners and a 15 second timer that
 * finishes the activity unless a listener has set video_is_ready. Reaching the end of the video
 * marks the introduction done and closes the window. onDestroy stops playback, saves the
 * introduced state, releases the voice helper and drops pending handler messages. Start and
 * destroy are reported to the mini manager service as statistics.
 */
package eu.renvirel.wtcd.minimanager.introductions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.VoiceStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.ArrayList;
import java.util.Locale;

public class Dafni_Introduce extends Activity {
    /**
     * Set by the player's info listener on rendering start or on either buffering event, and read
     * by the 15 second timer thread to decide whether to close.
     */
    Boolean video_is_ready = false;
    Handler handler = null;


    /**
     * Released both in onDestroy and on an onDestroy_text_to_google_voice message; each path calls
     * its onDestroy first and then nulls the field.
     */
    Text_To_Google_Voice text_to_google_voice = null;


    /**
     * Copied from CGlobalDatas.Debug_version when the activity is created, and gates all logging
     * below.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    String group = "Dafni_Introduce";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dafni_introduce);

        DisplayMetrics displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int Width = displayMetrics.widthPixels;
        int Height = displayMetrics.heightPixels;

        double widthpercentage = 0.7;
        // The window is sized to 70% of the display in each direction; on a 1080 x 2340 display
        // the casts give 756 x 1638 pixels.
        int finalwidth = (int) (Width * widthpercentage);

        double heightpercantage = 0.7;
        int finalheight = (int) (Height * heightpercantage);
        getWindow().setLayout(finalwidth, finalheight);

        setFinishOnTouchOutside(true);

        // handling phase
        createHandler_for_this();
        // Handled only after onCreate returns, since the handler runs on the main looper and this
        // call just queues the message.
        sendmessagetohandler(CGlobalHandlerTypes.introducevideo);

        // Does nothing while the service handler is unset; the text travels in obj, with the
        // type's ordinal in what.
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "start Dafni_Introduce");

    }

    @Override
    protected void onDestroy() {
        VideoView introduce_video = (VideoView) findViewById(R.id.introduce_video);
        introduce_video.clearFocus();
        introduce_video.stopPlayback();
        introduce_video.clearAnimation();

        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "onDestroy Dafni_Introduce");
        // Saves the introduced state on every destroy, including when the video was closed early
        // or failed; unlike onCompletion, it does not set CGlobalDatas.dafni_introduced.
        if (MiniGlobalDatas.database != null)
            MiniGlobalDatas.database.SAVE_dafni_introduced();

        if (text_to_google_voice != null)
            text_to_google_voice.onDestroy();
        text_to_google_voice = null;

        // Removes queued messages so none run after the activity is gone, and nulling the handler
        // turns sendmessagetohandler into a no-op.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        handler = null;

        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // synchronize local language

        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        String language = MSettings.LocalLanguage;
        if (language == null) {
            language = Locale.getDefault().getLanguage();
            // Saved back so that later reads of MSettings.LocalLanguage agree with the default
            // locale set below, from which the video URL is built.
            MSettings.LocalLanguage = language;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        return updateResourcesLocale(context, locale);
    }


    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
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

    private void createHandler_for_this() {
        // The guard keeps one handler per activity instance even if this is called again.
        if (handler != null)
            return;

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // what carries the ordinal written by sendmessagetohandler, so values maps it back
                // to the enum constant; a what outside the enum's range would throw here.
                CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
                myLog("handlerTypes = " + handlerTypes.name());

                // Only two types are handled; any other type reaching this handler, such as the
                // wait, ready and voice messages posted below, is only logged.
                switch (handlerTypes) {
                    case onDestroy_text_to_google_voice:
                        myLog("Text_To_Google_Voice", "PopUpDemo onDestroy_text_to_google_voice");
                        if (text_to_google_voice != null)
                            text_to_google_voice.onDestroy();
                        text_to_google_voice = null;
                        break;



                    case introducevideo: {

                        try {
                            // Queued before the setup below runs, so it is processed after this
                            // message finishes.
                            sendmessagetohandler(CGlobalHandlerTypes.wait_for_text_to_google_voice);

                                video_is_ready = false;
                                VideoView introduce_video = (VideoView) findViewById(R.id.introduce_video);
                                introduce_video.setVisibility(View.VISIBLE);
                                introduce_video.setBackgroundColor(Color.TRANSPARENT);
                                // The language comes from the default locale set in
                                // attachBaseContext; sr is swapped to rs, so the file becomes
                                // mm_assist_rs.mp4, while de gives mm_assist_de.mp4.
                                String language = Locale.getDefault().getLanguage().trim().toLowerCase();
                                if (language.equals("sr"))
                                    language = "rs";
                                String url = "https://video.example/mini_manager/welcome/mm_assist_" + language + ".mp4";

                                myLog("url = "+url);

                                introduce_video.setVideoURI(Uri.parse(url));

                                //video play status listener.
                                introduce_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                        myLog("setOnErrorListener what = " + what + " extra = " + extra);
                                        // Returning true marks the error as handled, so the
                                        // VideoView shows no error dialog of its own.
                                        sendmessagetohandler(CGlobalHandlerTypes.introducevoice);
                                        return true;
                                    }

                                });

                                introduce_video.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                        myLog("setOnInfoListener what = " + what + " extra = " + extra);

                                        // Any of the three events counts as ready for the timeout
                                        // check; only the end of buffering also posts
                                        // ready_text_to_google_voice.
                                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                            myLog("MEDIA_INFO_VIDEO_RENDERING_START");
                                            video_is_ready = true;
                                        }

                                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                            myLog("video started");
                                            video_is_ready = true;
                                            sendmessagetohandler(CGlobalHandlerTypes.ready_text_to_google_voice);
                                            return true;
                                        }

                                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                            myLog("video started");
                                            video_is_ready = true;
                                            return true;
                                        }

                                        return false;
                                    }
                                });

                                introduce_video.requestFocus();
                                // Places the video surface above the window so it is drawn over
                                // the rest of the layout.
                                introduce_video.setZOrderOnTop(true);
                                introduce_video.start();

                                // close the window if the video has not started within 15 seconds
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(15000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // Reads the flag from this worker thread after the sleep;
                                        // if the sleep is interrupted, the check runs early.
                                        if (!video_is_ready)
                                            finish();
                                    }
                                }).start();


                                introduce_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // Marks the introduction as done in memory and, when a
                                        // database is present, persists it before closing.
                                        CGlobalDatas.dafni_introduced = true;
                                        if (MiniGlobalDatas.database != null)
                                            MiniGlobalDatas.database.SAVE_dafni_introduced();
                                        myLog(" introduce_video.setOnCompletionListener");
                                        finish();
                                    }
                                });

                                String language_local = Locale.getDefault().getLanguage().trim().toLowerCase();


                                break;

                        } catch (Exception ex) {
                            // Any setup failure is logged with its stack trace and the window is
                            // closed.
                            Log.e(group, "introducevideo setup failed", ex);
                            finish();
                        }
                    }


                }

            }
        };
    }

    /**
     * Queues a message with only the type's ordinal set; once onDestroy has nulled the handler, it
     * silently does nothing.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes InHandlerTypes) {
        if (handler == null)
            return;
        Message message = handler.obtainMessage();
        message.what = InHandlerTypes.ordinal();
        handler.sendMessage(message);
    }


    private void sendmessagetoservicehandler(CGlobalHandlerTypes InHandlerTypes, String s) {
        if (MiniGlobalDatas.handlerMiniManagerService == null)
            return;
        Message message = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        message.what = InHandlerTypes.ordinal();
        message.obj = s;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(message);
    }

    private void sendingmessagetoservive(CGlobalHandlerTypes ShowWebsite, ArrayList<VoiceStr> voiceStrArray_to_sent) {
        if (MiniGlobalDatas.handlerMiniManagerService == null)
            return;
        Message m = Message.obtain(null, ShowWebsite.ordinal());
        m.what = ShowWebsite.ordinal();
        m.obj = voiceStrArray_to_sent;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(m);
    }

    private void myLoge(String group, String s) {
        if (debug)
            Log.e(group, s);
    }

    private void myLoge(String s) {
        if (debug)
            myLoge(group, s);
    }

    /**
     * In debug builds writes to the LAccessories log and, through myLoge, to Log.e; otherwise
     * nothing is logged.
     */
    private void myLog(String group, String s) {
        if (debug) {
            LAccessories.myLog(group, s);
            myLoge(group, s);
        }
    }

    private void myLog(String s) {
        if (debug)
            myLog(group, s);
    }

}
