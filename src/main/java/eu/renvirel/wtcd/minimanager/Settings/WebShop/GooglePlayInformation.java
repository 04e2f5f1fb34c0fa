/*
 * Shows a dialog-sized window with subscription and free-trial information and reads it aloud
 * through Text_To_Google_Voice. onCreate builds a main-thread handler, sizes the window and posts
 * an introducevoice message to that handler, which creates the speaker once and speaks a fixed
 * sequence of string resources on a background thread. The shared service handler in
 * MiniGlobalDatas gets a Statistic message on start and on destroy. Before this, attachBaseContext
 * swaps in a context whose locale comes from MSettings.LocalLanguage when it is set, so both the
 * resources and the spoken language follow that choice.
 */
package eu.renvirel.wtcd.minimanager.Settings.WebShop;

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

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.Locale;

public class GooglePlayInformation extends Activity
{
    /**
     * Null until createhandler runs and again after onDestroy, so the send helpers turn into
     * no-ops once the activity is torn down.
     */
    Handler handler=null;
    /**
     * Created only when introducevoice is handled; the null check there keeps a second message
     * from creating a second speaker.
     */
    Text_To_Google_Voice text_to_google_voice=null;
    Context context=null;

    String group="GooglePlayInformation";
    /**
     * When false, every log helper except myLogAlways returns at once.
     */
    Boolean debug=true;

    private void myLoge(String msg)
    {
        if (!debug){return;}
        myLoge(group,msg);
    }

    private void myLog(String msg)
    {
        if (!debug){return;}
        myLoge(group,msg);
        CAccessories.myLog(group, msg);
    }

    private void myLoge(String g,String msg)
    {
        if (!debug){return;}
        Log.e(g, msg);
    }

    private void myLog(String g,String msg)
    {
        if (!debug){return;}
        Log.e(g, msg);
        CAccessories.myLog(g,msg);
    }

    /**
     * Ignores the debug flag and always writes to both Log.e and CAccessories.
     */
    private void myLogAlways(String msg)
    {
        myLoge(group,msg);
        CAccessories.myLog(group, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context=this;

        // Must run before sendmessagetohandler below, which returns without sending while handler
        // is null.
        createhandler();

        setContentView(R.layout.activity_google_play_information);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Sizes the window to 80% of the screen width and 50% of its height, e.g. 1080x1920 pixels
        // gives 864x960.
        getWindow().setLayout((int) (width * 0.8), (int) (height * 0.5));
        setFinishOnTouchOutside(true);

        // Only queued here; because the handler uses the main looper, speaking starts after
        // onCreate returns.
        sendmessagetohandler(CGlobalHandlerTypes.introducevoice);

        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"start GooglePlayInformation");
    }

    @Override
    protected void onDestroy()
    {
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"onDestroy GooglePlayInformation");

        if (text_to_google_voice!=null) {text_to_google_voice.onDestroy();}
        text_to_google_voice=null;

        // Drops any queued introducevoice so it cannot create a new speaker after the one above
        // has been released.
        if (handler!=null) {handler.removeCallbacksAndMessages(null);}
        handler=null;

        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context context)
    {
        // Wrapping the base context here makes getString in this activity return strings in the
        // chosen language.
        super.attachBaseContext(updateBaseContextLocale(context));
    }

    //region language

    private Context updateBaseContextLocale(Context context)
    {
        String language = Locale.getDefault().getLanguage();
        // A language set in MSettings overrides the device language.
        if (MSettings.LocalLanguage!=null)
        {
            language=MSettings.LocalLanguage;
        }

        Locale locale = new Locale(language);
        // Also changes the process-wide default, which the speech calls later read through
        // Locale.getDefault().
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context,Locale locale)
    {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);

        // Returns a new context carrying the locale instead of updating the resources of the given
        // one.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context,Locale locale)
    {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    //endregion

    //region receive messages

    private void createhandler()
    {
        // Keeps the existing handler on repeated calls.
        if (handler!=null) {return;}

        handler=new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Maps msg.what back to a type by indexing CGlobalHandlerTypes.values, so senders
                // must put the type's ordinal into what, as sendmessagetohandler does.
                CGlobalHandlerTypes handlerTypes=CGlobalHandlerTypes.values[msg.what];

                myLog("handlerTypes = "+handlerTypes.name());

                switch (handlerTypes)
                {
                    case introducevoice:
                    {
                        try
                        {
                            if (text_to_google_voice!=null) {break;}

                            // This handler is handed to the speaker together with the shared
                            // database and service handler.
                            text_to_google_voice=new Text_To_Google_Voice(context,handler,
                                    MiniGlobalDatas.database,
                                    MiniGlobalDatas.handlerMiniManagerService);

                            // The thread speaks through this captured reference, so it keeps
                            // working on the same object even if the field is later set to null by
                            // onDestroy.
                            final Text_To_Google_Voice text_to_google_voice=GooglePlayInformation.this.text_to_google_voice;
                            // The speech calls run in order on a separate thread so the main
                            // thread is not blocked while they run.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    text_to_google_voice.text_to_speech(getString(R.string.Information), Locale.getDefault().getLanguage(), Gender.female, 100);

                                    text_to_google_voice.text_to_speech(getString(R.string.your_free_trial_time_is_one_month_it_starts_with_your_first_card_reading),
                                            Locale.getDefault().getLanguage(), Gender.female, 100);

                                    text_to_google_voice.text_to_speech(getString(R.string.you_can_use_the_service_anytime_without_any_limitations_via_the_user_interface),
                                            Locale.getDefault().getLanguage(), Gender.female, 100);

                                    text_to_google_voice.text_to_speech(getString(R.string.the_identifier_is_your_driver_card),
                                            Locale.getDefault().getLanguage(), Gender.female, 100);

                                    text_to_google_voice.text_to_speech(getString(R.string.after_the_free_trial_period_access_to_the_services_are_suspended),
                                            Locale.getDefault().getLanguage(), Gender.female, 100);

                                    text_to_google_voice.text_to_speech(getString(R.string.if_you_want_to_use_the_application_after_the_free_trial_you_have_to_subcribe),
                                            Locale.getDefault().getLanguage(), Gender.female, 100);

                                    text_to_google_voice.text_to_speech(getString(R.string.you_can_choose_from_two_subscription_types_and_multiple_subscription_durations),
                                            Locale.getDefault().getLanguage(), Gender.female, 100);

                                    text_to_google_voice.text_to_speech(getString(R.string.first_subsciption_type_unlimited_card_reading_but_limited_to_your_driver_card),
                                            Locale.getDefault().getLanguage(), Gender.female, 100);

                                    text_to_google_voice.text_to_speech(getString(R.string.second_subscription_type_unlimited_reading_but_limited_to_one_tachograph_device_and_one_driver_card),
                                            Locale.getDefault().getLanguage(), Gender.female, 100);

                                    text_to_google_voice.text_to_speech(getString(R.string.during_the_subscription_time_you_can_use_the_system_services_with_one_driver_card_anytime_without_any_limit_via_the_user_interface),
                                            Locale.getDefault().getLanguage(), Gender.female, 100);

                                    text_to_google_voice.text_to_speech(getString(R.string.all_sevices_work_during_your_subscription_if_you_cancel_your_subscription_it_will_stop_at_the_end_of_your_subscription_time),
                                            Locale.getDefault().getLanguage(), Gender.female, 100);

                                    // Last line of the sequence; unlike the earlier calls it
                                    // passes an extra true argument.
                                    text_to_google_voice.text_to_speech(getString(R.string.if_you_don_t_cancel_your_subscription_until_end_of_your_subscription_time_then_it_ll_be_automatically_renewed),
                                            Locale.getDefault().getLanguage(), Gender.female, 100,true);
                                }
                            }).start();
                        }
                        catch (Exception exc){}
                        break;
                    }

                    // Releases the speaker and clears the field, so a later introducevoice creates
                    // a new one.
                    case onDestroy_text_to_google_voice:
                    {
                        if (text_to_google_voice!=null) {text_to_google_voice.onDestroy();}
                        text_to_google_voice=null;
                        break;
                    }
                }
            }
        };
    }

    //endregion

    //region send messages

    private void sendmessagetohandler(CGlobalHandlerTypes what)
    {
        if (handler == null){return;}

        // Obtain sets what from the ordinal, which is the index that handleMessage uses to look
        // the type up again.
        Message msg = Message.obtain (null, what.ordinal());
        msg.what=what.ordinal();
        handler.sendMessage(msg);
    }

    private void sendmessagetoservicehandler(CGlobalHandlerTypes what,String value)
    {
        // Returns silently when the service handler is not available, so statistics are simply
        // skipped.
        if (MiniGlobalDatas.handlerMiniManagerService == null){return;}

        Message msg = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        msg.what=what.ordinal();
        // The text travels in obj, and what carries the message type's ordinal.
        msg.obj=value;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
    }

    //endregion
}
