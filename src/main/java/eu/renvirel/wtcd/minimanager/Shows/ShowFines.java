/*
 * Shows the driver's fines in a list under a header card and reads spoken explanations of them
 * aloud. onCreate sizes the layout, fills the list from MToolWorker.getFines() and hands the
 * activity's Handler to the list adapter; every later action arrives as a CGlobalHandlerTypes
 * message whose ordinal is the message's what. MyCallback turns these messages into actions: it
 * opens a tutorial activity, starts one of three narrations on a background thread, forwards
 * toasts, replays, or stops. The text_to_google_voice field is shared between the UI thread and
 * the narration threads. Each narration thread compares that field with its own session before
 * every sentence, so replacing or clearing the field ends the narration.
 */
package eu.renvirel.wtcd.minimanager.Shows;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.Miki.WaterMarkLinearLayout;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MFineStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalViewData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardHeaderHandler;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MGlobalPageData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolSystem;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.FineToString;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MToolWorker;
import eu.renvirel.wtcd.minimanager.Evaluations.Fine_Evaluation;
import eu.renvirel.wtcd.minimanager.Evaluations.General_Evaluation;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.Google_voice.Voice_toast;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ShowFines extends FragmentActivity {
    /**
     * Request code passed with every startActivityForResult call that opens Voice_toast, in all
     * three narration cases.
     */
    final int Voice_toast_Activity = 5401;
    /**
     * Built in the constructor, registered in onCreate for two actions and unregistered at the end
     * of onDestroy.
     */
    private final BroadcastReceiver EventReceiver;
    /**
     * Process-wide flag. This class only resets it to false, in onDestroy.
     */
    public static Boolean lock_show_fines = false;
    ListView listView = null;
    /**
     * One map of string keys to string values per list row, taken as returned by
     * MToolWorker.getFines() and handed to the adapter.
     */
    ArrayList<HashMap<String, String>> listviewinterface = null;
    ShowFineActivityListViewAdapter listviewadapter = null;
    MCardHeaderHandler HeaderCard = null;
    /**
     * Created by createHandler_for_ShowFines in onCreate and set back to null in onDestroy. While
     * it is null, sendmessagetohandler silently drops every request.
     */
    private Handler handler = null;
    /**
     * The narration session now speaking, or null when none is. A running narration thread keeps
     * speaking only while this field still holds the instance the thread captured.
     */
    Text_To_Google_Voice text_to_google_voice = null;

    Context context;

    /**
     * The narration started most recently. The replay case reads it to decide which message to
     * post again.
     */
    type_of_voices type_of_voice = null;

    /**
     * Read once when the activity is constructed. Every logging helper below does nothing while it
     * is false.
     */
    Boolean debug = CGlobalDatas.Debug_version.booleanValue();
    String group = "ShowFines";

    /**
     * The constant names match the CGlobalHandlerTypes cases that start each narration, so replay
     * can map one to the other.
     */
    enum type_of_voices{
        explain,
        introduce_fines_voice,
        explantion
    }

    /**
     * The receiver is created here, not in onCreate, so that the final field is assigned exactly
     * once, before registerReceiver uses it.
     */
    public ShowFines() {
        EventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String event = intent.getAction();
                Date Time;
                SimpleDateFormat dateFormat;
                if (event.equals("show_tachotime")) {
                    // The time extra is in epoch milliseconds and defaults to 0 when absent.
                    // onResume fills it from MSettings.tachotime.
                    Time = new Date(intent.getLongExtra("time", 0));
                    dateFormat = new SimpleDateFormat(MGlobalViewData.showformat_clock);
                }

                // The filter registered in onCreate admits only this action and show_tachotime, so
                // getAction is never null here.
                if (event.equals("refresh_pages")) {
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myLog("onCreate");
        setContentView(R.layout.activity_show_fines);


        // The handler must exist before the introduction message below is posted and before the
        // adapter receives it. Moving this call later would drop that message and give the adapter
        // a null handler.
        createHandler_for_ShowFines();

        // init the Systemdate
        MToolSystem ToolSystem = new MToolSystem(this);
        // Saved so that the narration threads and the Text_To_Google_Voice constructors, which run
        // outside onCreate, can reach this activity.
        context = this;

        MGlobalPageData.Fines_Header = getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.TYPE_OF_INFRINGEMENT);
        myLog("DemoMode = "+CGlobalDatas.DemoMode);

        // Show the Fines information .
        WaterMarkLinearLayout waterMarkLinearLayout = findViewById(R.id.container_main);
        // sendMessage only queues the introduction. It runs in MyCallback after onCreate returns,
        // once the list and header exist.
        if (CGlobalDatas.DemoMode || CGlobalDatas.vocal_introduction){
            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"start Introduction");

            sendmessagetohandler(CGlobalHandlerTypes.introduce_fines_voice);
            // Demo mode is switched off after its first automatic introduction unless debug text
            // is shown. The watermark on the next line therefore already reflects the cleared
            // value.
            if (!CGlobalDatas.showdebugtext){
                CGlobalDatas.DemoMode = false;
            }
        }
        waterMarkLinearLayout.EnableShowDemo(CGlobalDatas.DemoMode);

        // init Pages
        LinearLayout contentContainer = findViewById(R.id.container_content);
        LinearLayout.LayoutParams paramslinerlayout1 = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();

        RelativeLayout headerlayout = findViewById(R.id.container_header);
        /*
         * Calculate the percent of Viewer of the Screen
         */
        myLog(MGlobalDriverData.Fines28List);

        // Weight of the content area. Portrait, meaning height at least width, uses the fixed
        // PercentPageViewerTall. Landscape uses one minus the action-bar height over the display
        // height, where the action-bar height is PERCENT(DisplayWidth, PercentActionBarTall). The
        // float casts prevent integer division. For example, on a 1920x1080 landscape display
        // where PERCENT yields 120, the weight is 1 - 120/1080 ≈ 0.889.
        float CardWeekesPercentViewer =
                MToolSystem.DisplayHeight>=MToolSystem.DisplayWidth?
                        (float)MGlobalViewData.PercentPageViewerTall:
                        1.0f-( (float) MGlobalViewData.PERCENT(MToolSystem.DisplayWidth, MGlobalViewData.PercentActionBarTall) / (float) MToolSystem.DisplayHeight);


        paramslinerlayout1.weight = CardWeekesPercentViewer;
        contentContainer.setLayoutParams(paramslinerlayout1);

        HeaderCard = new MCardHeaderHandler(headerlayout,MGlobalPageData.Fines_Header);
        HeaderCard.SetArrows(false,false);
        // The header spans the full display width at HeaderHEIGHT.
        HeaderCard.Resize(0, 0, MToolSystem.DisplayWidth, MGlobalViewData.HeaderHEIGHT());

        listView = findViewById(R.id.listView);
        listviewinterface = MToolWorker.getFines();
        // MyCallback casts msg.obj of InformationAboutFine and explantion messages to MFineStr, so
        // anything posted through this handler with those types must carry a fine.
        listviewadapter = new ShowFineActivityListViewAdapter(this, listviewinterface, handler);
        listView.setAdapter(listviewadapter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("show_tachotime");

        intentFilter.addAction("refresh_pages");
        // Registered before onResume runs, so the show_tachotime broadcast sent there already
        // reaches this receiver.
        registerReceiver(EventReceiver, intentFilter);
        myLog("onCreate end");
    }

    @Override
    protected void onDestroy() {
        // Stops any speech first. A narration thread still running then stops speaking only at its
        // next field comparison, because this method does not clear the field.
        if (text_to_google_voice!=null){
            text_to_google_voice.onDestroy();
        }
        lock_show_fines = false;
        if (handler != null) {
            // Drops queued messages so no callback runs on the destroyed activity. Setting handler
            // to null also turns the delayed re-post from the replay thread into a no-op.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate. Calling it without that registration
        // would throw.
        unregisterReceiver(EventReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent showTachotimeIntent = new Intent("show_tachotime");
        // MSettings.tachotime is shared state. If it is unset, it is fixed to the current UTC time
        // once, and that value is broadcast on every resume.
        if (MSettings.tachotime==null) MSettings.tachotime = MAccessories.CalendarNowUTC();
        showTachotimeIntent.putExtra("time", MSettings.tachotime.getTimeInMillis());
        sendBroadcast(showTachotimeIntent);
    }


    /**
     * Stops the current narration and clears the field. Otherwise the introduce_fines_voice case
     * would see a non-null session and ignore the request, and the old thread keeps going until
     * its next check.
     */
    public void clickOnPresentation(View view){
        if (text_to_google_voice!=null) text_to_google_voice.onDestroy();
        text_to_google_voice = null;

        sendmessagetohandler(CGlobalHandlerTypes.introduce_fines_voice);
    }

    public void clickOnExplanation(View view){

        myLog("clickOnExplanation");

        if (text_to_google_voice!=null) text_to_google_voice.onDestroy();
        text_to_google_voice = null;
        // Calls Delete_event_was_said on the shared database before the general assessment is
        // requested. This is the only difference from clickOnPresentation besides the message
        // type.
        MiniGlobalDatas.database.Delete_event_was_said();

        sendmessagetohandler(CGlobalHandlerTypes.explain);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate. Every getString call on this activity, including those from the
        // narration threads, therefore resolves against the overridden locale.
        super.attachBaseContext(updateBaseContextLocale(base));
    }

    private Context updateBaseContextLocale(Context context) {
        String language = Locale.getDefault().getLanguage();
        // MSettings.LocalLanguage overrides the system language whenever it is set.
        language = MSettings.LocalLanguage!=null?MSettings.LocalLanguage:language;
        Locale locale = new Locale(language);
        // This changes the process-wide default. The narration threads read that default through
        // Locale.getDefault().getLanguage() as the speech language.
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // Returns a new context built from the changed configuration. attachBaseContext installs
        // that context as the activity's base.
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


    /**
     * Idempotent: a second call returns the existing handler. Because it is built on the thread
     * that calls it, which is the UI thread from onCreate, MyCallback runs on that thread.
     */
    private Handler createHandler_for_ShowFines() {
        if (handler!=null){
            return handler;
        }
        MyCallback mCallbacks = new MyCallback();
        handler = new Handler(mCallbacks);
        return handler;
    }

    /**
     * Forwards a state and its text to the Voice_toast handler. Nothing is sent when no
     * Voice_toast handler is published in CGlobalDatas.
     */
    private void sendingmessageto_Voice_toast(CGlobalHandlerTypes state, String message){
        if (CGlobalDatas.handlerVoice_toast==null){
            return;
        }

        Message msg = Message.obtain(null, state.ordinal());
        msg.what = state.ordinal();
        msg.obj = message;
        CGlobalDatas.handlerVoice_toast.sendMessage(msg);
        myLog("message has been sent");
    }

    /**
     * Same as the overload above, but without a payload.
     */
    private void sendingmessageto_Voice_toast(CGlobalHandlerTypes state){
        if (CGlobalDatas.handlerVoice_toast==null){
            return;
        }

        Message msg = Message.obtain(null, state.ordinal());
        msg.what = state.ordinal();
        CGlobalDatas.handlerVoice_toast.sendMessage(msg);
        myLog("message has been sent");
    }

    /**
     * Posts to this activity's own handler, so the request is handled later on the UI thread by
     * MyCallback. Nothing is posted after onDestroy.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes state){
        if (handler==null){
            return;
        }

        Message message = handler.obtainMessage();
        message.what = state.ordinal() ;
        handler.sendMessage(message);

    }

    /**
     * Sends a statistic event, with its text in obj, to the service handler when one is published.
     * Callers do this only in demo mode, except for the introduction start in onCreate.
     */
    private void sendmessagetoservicehandler(CGlobalHandlerTypes statistic, String States) {
        if (MiniGlobalDatas.handlerMiniManagerService==null){
            return;
        }

        Message message = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        message.what = statistic.ordinal();
        message.obj = States;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(message);
    }

    private void myLoge(String message){
        if(debug) myLoge(group,message);
    }

    /**
     * Each message goes both to Log.e and to CAccessories.myLog, and only when debug is true.
     */
    private void myLog(String message){
        if(debug) myLoge(group,message);

        if(debug) CAccessories.myLog(group,message);
    }

    private void myLoge(String group, String message){
        if(debug) Log.e(group,message);
    }

    private void myLog(String group, String message){
        if(debug) Log.e(group,message);

        if(debug) CAccessories.myLog(group,message);
    }

    /**
     * Builds one line of the form "group time =... card_statement = ..." from the event fields,
     * using name() for enums and String.valueOf for numbers, then logs it through myLog(String).
     */
    private void myLog(String group, MDynamicEventStr i){
        if (!debug) return;

        String Message = "";
        Message = group.concat(" time =")
                .concat(MAccessories.DatetoyyyyMMddHHmmss(i.tachograph_time)).concat(" card_statement = ")
                .concat(i.card_statement.name()).concat(" type = ").concat(String.valueOf(i.driver_type)).concat(" staff = ")
                .concat(i.staff.toString()).concat(" driver_activity = ")
                .concat(i.driver_activity.name()).concat(" slot_number = ").concat(String.valueOf(i.slot_number))
                .concat(" driver_id = ").concat(String.valueOf(i.driver_id)).concat(" Odometer = ")
                .concat(String.valueOf(i.Odometer)).concat(" Numberplate = ")
                .concat(String.valueOf(i.Numberplate));
        myLog(Message);
    }

    private void myLog(MAETRstr MessageStr){
        if(debug) myLog(group,MessageStr);
    }

    /**
     * Logs each fine with its list index as the prefix line. A null list produces the single line
     * "fines is empty".
     */
    private void myLog(ArrayList<MFineStr> fines){
        if(fines==null){
            myLog("fines is empty");
            return;
        }
        for (int i=0;i<fines.size();i++){
            MFineStr oi = fines.get(i);
            myLog(String.valueOf(i),oi);
        }
    }

    /**
     * Each field is written as "name:value; ". A null field prints "empty", so one log line always
     * lists the same keys in the same order.
     */
    private void myLog(String preallocution,MFineStr MessageStr){
        myLog(preallocution);

        if(MessageStr==null){
            myLog("empty");
            return;
        }

        String message="";
        if(MessageStr.date!=null) message = message.concat("date:").concat(CAccessories.DatetoyyyyMMddHHmmss(MessageStr.date)).concat("; ");
        else message = message.concat("date:").concat("empty").concat("; ");

        if(MessageStr.Fine_type!=null) message = message.concat("Fine_type:").concat(MessageStr.Fine_type.name()).concat("; ");
        else message = message.concat("Fine_type:").concat("empty").concat("; ");

        if(MessageStr.StartMainEvent!=null) message = message.concat("StartMainEvent:").concat(CAccessories.DatetoyyyyMMddHHmmss(MessageStr.StartMainEvent)).concat("; ");
        else message = message.concat("StartMainEvent:").concat("empty").concat("; ");

        if(MessageStr.From!=null) message = message.concat("From:").concat(CAccessories.DatetoyyyyMMddHHmmss(MessageStr.From)).concat("; ");
        else message = message.concat("From:").concat("empty").concat("; ");

        if(MessageStr.EndOfRightTime!=null) message = message.concat("EndOfRightTime:").concat(CAccessories.DatetoyyyyMMddHHmmss(MessageStr.EndOfRightTime)).concat("; ");
        else message = message.concat("EndOfRightTime:").concat("empty").concat("; ");

        if(MessageStr.To!=null) message = message.concat("To:").concat(CAccessories.DatetoyyyyMMddHHmmss(MessageStr.To)).concat("; ");
        else message = message.concat("To:").concat("empty").concat("; ");

        message = message.concat("FaultTime:").concat(CAccessories.SecToTime(MessageStr.FaultTime)).concat("; ");

        if(MessageStr.overdrivingstatement!=null) message = message.concat("overdrivingstatement:").concat(MessageStr.overdrivingstatement.name()).concat("; ");
        else message = message.concat("overdrivingstatement:").concat("empty").concat("; ");

        if(MessageStr.startevent!=null) message = message.concat("startevent:").concat(CAccessories.DatetoyyyyMMddHHmmss(MessageStr.startevent)).concat("; ");
        else message = message.concat("startevent:").concat("empty").concat("; ");

        if(MessageStr.stopevent!=null) message = message.concat("stopevent:").concat(CAccessories.DatetoyyyyMMddHHmmss(MessageStr.stopevent)).concat("; ");
        else message = message.concat("stopevent:").concat("empty").concat("; ");

        message = message.concat("dt:").concat(CAccessories.SecToTime(MessageStr.dt)).concat("; ");
        message = message.concat("fine:").concat(String.valueOf(MessageStr.fine)).concat("; ");
        message = message.concat("fine_level:").concat(String.valueOf(MessageStr.fine_level)).concat("; ");

        myLog(message);
    }

    /**
     * The group parameter shadows the field. this.group passes the class tag, and the caller's
     * group is passed as a second label.
     */
    private void myLog(String group, MAETRstr MessageStr) {
        if (!debug) return;

        MAccessories.myLog(this.group,group,MessageStr);
    }

    class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // msg.what is the enum ordinal that every sender sets, so this maps it back. A what
            // value outside the range of values would throw here, outside every try block.
            CGlobalHandlerTypes state = CGlobalHandlerTypes.values[msg.what];
            myLog("handleMessage = "+state.name());
            switch (state) {
                case InformationAboutFine:
                    try{
                        if(CGlobalDatas.DemoMode) sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"InformationAboutFine");


                        // msg.obj must be an MFineStr with a non-null Fine_type. Otherwise the
                        // exception is logged and the tutorial is not opened.
                        MFineStr fine = (MFineStr)msg.obj;

                        myLog("Fine_type = "+fine.Fine_type.name());

                        String popupitem = fine.Fine_type.name();
                        myLog("Popupitem = "+fine.Fine_type.name());

                        // Opens Show_Fine_Tutorial with three extras: the fine type name under the
                        // popupitem key, the fine amount, and the text built by FineToString.
                        Intent IntentToActivity = new Intent(ShowFines.this, Show_Fine_Tutorial.class);
                        IntentToActivity.putExtra(CGlobalHandlerTypes.popupitem.name(),popupitem);
                        myLog("fine.Fine_type = "+fine.Fine_type.name());
                        myLog("fine = "+fine.fine);
                        IntentToActivity.putExtra("fine",fine.fine);

                        FineToString oj = new FineToString(fine);
                        IntentToActivity.putExtra("Fine_Text",oj.Fine_Text);

                        startActivity(IntentToActivity);
                    }
                    catch (Exception e) {
                        Log.e(group, "InformationAboutFine failed", e);
                    }

                    break;

                case introduce_fines_voice:
                    try {
                        if(CGlobalDatas.DemoMode) sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"introduce_fines_voice");

                        // A narration that is already running causes the request to be ignored.
                        // This break leaves the switch, and the message still returns true.
                        if (text_to_google_voice!=null) break;

                        // Each session receives this handler, the shared database and the service
                        // handler. The field must be set before the thread starts, because the
                        // thread compares against it.
                        text_to_google_voice = new Text_To_Google_Voice(context,handler, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);

                        Intent intent2 = new Intent(ShowFines.this, Voice_toast.class);

                        startActivityForResult(intent2, Voice_toast_Activity);

                        // Recorded after Voice_toast is launched, so a later replay restarts this
                        // introduction.
                        type_of_voice = type_of_voices.introduce_fines_voice;

                        final Text_To_Google_Voice voice = text_to_google_voice;
                        // Sentences are fetched with getString and spoken in order on this thread.
                        // The thread is never interrupted; it stops only through the field
                        // comparisons.
                        Thread introduce_pictures_thread = new Thread (new Runnable() {
                            public void run(){
                                String presentation;
                                // The field is compared with this session before every sentence, so
                                // nulling or replacing it on the UI thread ends the narration at the
                                // next check. Only the last sentence passes the extra true argument.
                                if(text_to_google_voice==voice){
                                    presentation = getString(R.string.If_you_click_on_the_explanation_icon_on_the_right_side_of_the_header_I_will_give_you_a_vocal_general_assessment_of_your_driving_and_resting_times_in_the_last_period);
                                    voice.text_to_speech(presentation, Locale.getDefault().getLanguage(), Gender.female,100);}

                                if(text_to_google_voice==voice){
                                    presentation = getString(R.string.The_seriousness_of_the_infringement_is_indicated_by_a_number_from_1_to_6_on_the_left_hand_side_or_by_a_bar_below_the_text_of_the_infringement);
                                    voice.text_to_speech(presentation, Locale.getDefault().getLanguage(), Gender.female,100);}

                                if(text_to_google_voice==voice){
                                    presentation = getString(R.string.For_level_1_infringements_the_fine_is_lower);
                                    voice.text_to_speech(presentation, Locale.getDefault().getLanguage(), Gender.female,100);}

                                if(text_to_google_voice==voice) {
                                    presentation = getString(R.string.For_level_6_infringements_the_fines_are_very_high_usually_in_excess_of_1000);
                                    voice.text_to_speech(presentation, Locale.getDefault().getLanguage(), Gender.female,100);}

                                if(text_to_google_voice==voice) {
                                    presentation = getString(R.string.This_app_helps_you_avoid_or_reduce_your_fines_for_the_price_of_a_lunch);
                                    voice.text_to_speech(presentation, Locale.getDefault().getLanguage(), Gender.female,100);}

                                if(text_to_google_voice==voice) {
                                    presentation = getString(R.string.It_s_worth_subscribing);
                                    voice.text_to_speech(presentation, Locale.getDefault().getLanguage(), Gender.female,100);}

                                if(text_to_google_voice==voice) {
                                    presentation = getString(R.string.We_will_explain_why_you_have_committed_an_infringement_including_the_legal_background_);
                                    voice.text_to_speech(presentation, Locale.getDefault().getLanguage(), Gender.female,100);}

                                if(text_to_google_voice==voice) {
                                    presentation = getString(R.string.You_can_also_check_the_infringement_graphically_);
                                    voice.text_to_speech(presentation, Locale.getDefault().getLanguage(), Gender.female,100);}

                                if(text_to_google_voice==voice) {
                                    presentation = getString(R.string.If_there_is_a_way_to_reduce_or_avoid_the_penalty_we_will_explain_your_options_in_the_audio_assessment);
                                    voice.text_to_speech(presentation, Locale.getDefault().getLanguage(), Gender.female,100);}

                                if(text_to_google_voice==voice) {
                                    presentation = getString(R.string.If_you_click_on_the_explanation_icon_on_the_left_I_will_explain_the_reason_for_the_offence_and_the_possible_penalty_reduction_procedures);
                                    voice.text_to_speech(presentation, Locale.getDefault().getLanguage(), Gender.female,100);}

                                if(text_to_google_voice==voice) {
                                    presentation = getString(R.string.If_you_click_on_the_description_of_the_infringement_in_the_middle_I_will_graphically_show_you_the_events_that_caused_the_infringement);
                                    voice.text_to_speech(presentation, Locale.getDefault().getLanguage(), Gender.female,100);}

                                if(text_to_google_voice==voice) {
                                    presentation = getString(R.string.The_infringement_is_highlighted_in_red);
                                    voice.text_to_speech(presentation, Locale.getDefault().getLanguage(), Gender.female,100);}

                                if(text_to_google_voice==voice) {
                                    presentation = getString(R.string.If_you_click_on_the_information_icon_on_the_right_you_will_be_taken_to_the_part_or_parts_of_the_legislation_relating_to_the_infringement);
                                    voice.text_to_speech(presentation, Locale.getDefault().getLanguage(), Gender.female,100,true);}
                            }
                        });
                        introduce_pictures_thread.start();

                    }catch (Exception e) {
                        // ignored
                    }
                    break;

                case explain:
                    try {
                        if(CGlobalDatas.DemoMode) sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"explain");


                        // The same guard as the introduction: a second explain request during a
                        // narration is ignored.
                        if (text_to_google_voice!=null) break;

                        text_to_google_voice = new Text_To_Google_Voice(context,handler, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);

                        // Only this case publishes the activity handler as
                        // CGlobalDatas.Back_handlerVoice_toast.
                        CGlobalDatas.Back_handlerVoice_toast = handler;
                        Intent intent1 = new Intent(ShowFines.this, Voice_toast.class);

                        startActivityForResult(intent1, Voice_toast_Activity);

                        type_of_voice = type_of_voices.explain;

                        final Text_To_Google_Voice voice = text_to_google_voice;
                        Thread latest_news_thread = new Thread (new Runnable() {
                            public void run(){
                                // The evaluation is built on the background thread from global
                                // driver data. Its Texts array holds the sentences to speak.
                                General_Evaluation evaluation = new General_Evaluation(context,MGlobalDriverData.EndofWatching4WeeksBlock,MGlobalDriverData.LeaveResidenceOrOperationsCentre,MGlobalDriverData.driverhostcountry,MGlobalDriverData.sum28DaysFine);

                                String[] texts = evaluation.Texts;
                                // A null array ends the thread without speaking. An empty array
                                // speaks nothing, because the loop does not run.
                                if (texts==null) return;

                                // Only the last text passes the extra true argument. With three
                                // texts, for example, indices 0 and 1 are spoken plainly and index
                                // 2 carries true.
                                for (int i=0;i<texts.length;i++){
                                    if (i==texts.length-1)
                                    {
                                        if(text_to_google_voice==voice) voice.text_to_speech(texts[i], Locale.getDefault().getLanguage(), Gender.female,100,true);
                                    }
                                    else
                                    {
                                        if(text_to_google_voice==voice) voice.text_to_speech(texts[i], Locale.getDefault().getLanguage(), Gender.female,100);
                                    }
                                }
                            }
                        });
                        latest_news_thread.start();

                    }catch (Exception e) {
                        // ignored
                    }

                    break;

                case show_toast:
                    try {
                        // A non-String obj throws a ClassCastException, which is caught, and
                        // nothing is forwarded.
                        String toast_message = (String) msg.obj;
                        myLog("show_toast = "+toast_message);
                        sendingmessageto_Voice_toast(CGlobalHandlerTypes.show_toast,toast_message);
                    }catch (Exception e) {
                        // ignored
                    }
                    break;

                case replay:
                    try {
                        // Stops the toast, ends the session and clears the field, so that the
                        // restarted case passes its null guard.
                        sendingmessageto_Voice_toast(CGlobalHandlerTypes.onDestroy_text_to_google_voice);
                        if (text_to_google_voice!=null) text_to_google_voice.onDestroy();
                        text_to_google_voice = null;
                        // After two seconds, this thread re-posts the message that matches
                        // type_of_voice, read at wake-up time. The restart therefore runs on the
                        // UI thread, and it follows any narration started in the meantime.
                        Thread thread1 = new Thread(() -> {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if (type_of_voice==null) {
                                myLog("type_of_voice == null");
                                return;
                            }
                            myLog("type_of_voice = "+type_of_voice.name());
                            switch (type_of_voice){
                                case explain: try {
                                    sendmessagetohandler(CGlobalHandlerTypes.explain);
                                }catch (Exception e) {
                                    // ignored
                                }
                                    break;
                                case introduce_fines_voice: try {
                                    sendmessagetohandler(CGlobalHandlerTypes.introduce_fines_voice);
                                }catch (Exception e) {
                                    // ignored
                                }
                                    break;
                                // An explantion narration is not restarted, because its fine is
                                // not kept. Replaying it only stops the toast and the session.
                                case explantion: try {
                                    sendmessagetohandler(CGlobalHandlerTypes.onDestroy_text_to_google_voice);
                                }catch (Exception e) {
                                    // ignored
                                }
                                    break;
                            }
                        });
                        thread1.start();
                    }catch (Exception e) {
                        // ignored
                    }
                    break;

                // Unlike the other two narrations, this case has no guard: any running session is
                // destroyed and replaced by one for the given fine.
                case explantion:
                    try {
                        if(CGlobalDatas.DemoMode)
                        {
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"explantion");
                        }

                        // A non-MFineStr obj throws a ClassCastException, which is caught before
                        // any session is created, so nothing starts.
                        MFineStr fine_temp = (MFineStr) msg.obj;

                    if (text_to_google_voice!=null) text_to_google_voice.onDestroy();
                    text_to_google_voice = null;

                    text_to_google_voice = new Text_To_Google_Voice(context,handler, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
                    type_of_voice = type_of_voices.explantion;

                    Intent intent3 = new Intent(ShowFines.this, Voice_toast.class);

                    startActivityForResult(intent3, Voice_toast_Activity);

                    final Text_To_Google_Voice voice = text_to_google_voice;
                    Thread latest_news_thread2 = new Thread (new Runnable() {
                        public void run(){
                            // The per-fine evaluation is built on the background thread. Its texts
                            // are spoken under the same rules as the general assessment: a null
                            // array stops the thread, and only the last text passes true.
                            Fine_Evaluation evaluation = new Fine_Evaluation(context,fine_temp);
                            String[] texts = evaluation.Texts;
                            if(texts==null) return;
                            for (int i=0;i<texts.length;i++){
                                if (i==texts.length-1)
                                {
                                    if(text_to_google_voice==voice) voice.text_to_speech(texts[i], Locale.getDefault().getLanguage(), Gender.female,100,true);
                                }
                                else
                                {
                                    if(text_to_google_voice==voice) voice.text_to_speech(texts[i], Locale.getDefault().getLanguage(), Gender.female,100);
                                }
                            }
                        }
                    });
                    latest_news_thread2.start();

                    }catch (Exception e) {
                        // ignored
                    }
                    break;

                // Stops the toast and ends the session. The narration thread notices the cleared
                // field before its next sentence and stops speaking.
                case onDestroy_text_to_google_voice:
                    sendingmessageto_Voice_toast(CGlobalHandlerTypes.onDestroy_text_to_google_voice);
                    myLog("Text_To_Google_Voice","PopUpDemo onDestroy_text_to_google_voice");
                    if (text_to_google_voice!=null) text_to_google_voice.onDestroy();
                    text_to_google_voice = null;
                    break;

            }
            // Returning true for every message, including types without a case, marks the message
            // as handled, so the Handler does no further processing of it.
            return true;
        }
    }
}
