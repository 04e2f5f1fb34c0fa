/*
 * Shows and edits a driver's weekly rest plan. onCreate reads the driver name, country codes and
 * earliest planning time from the launch extras and builds a Plan_weekly_rests from the last place
 * country. It then hands that plan's rest list and recalculator to the PlanDrawer view. It may
 * first warn that the 28-day return deadline has passed, and it closes when there is no rest data
 * or no plan. A Handler created in onCreate and published through MiniGlobalDatas.handlertoenduser
 * starts or stops a spoken introduction and relays toasts to the Voice_toast screen. A popup menu,
 * an undo button and onActivityResult react to user actions, and onDestroy stops the voice,
 * unpublishes the handler and drops its queued messages.
 */
package eu.renvirel.wtcd.minimanager.Planner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.TextViewCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CGlobals.RestInfoClass;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.stygy.commonlibrary.CGlobals.TypeModification;
import eu.renvirel.stygy.commonlibrary.Ctools.YoutubeSwitcherTools;
import eu.renvirel.stygy.commonlibrary.Miki.WaterMarkLinearLayout;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.PlanStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Plannner_parts.Plan_weekly_rests;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Plannner_parts.Recalculator;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.Google_voice.Voice_toast;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.introductions.ShowLaw;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds the per-screen state: the handler, the country and time inputs, the drawer view and the
 * recalculator that undo reads back.
 */
public class AETRPlan  extends AppCompatActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them, and
     * ShowLaw_Activity has no case there, so returning from the law screen just resumes this one.
     */
    final int Set_reduced_rest_strict_activity = 5401;
    final int ShowLaw_Activity = 5402;
    final int Voice_toast_Activity = 5403;

    /**
     * Created lazily by createhandlerforthis and set back to null in onDestroy, after which
     * sendmessagetohandler does nothing.
     */
    Handler handler = null;

    /**
     * The 24 defaults apply only when the launch has no extras; with extras, a missing key gives
     * Bundle.getInt's default of 0 instead.
     */
    int CountryCode = 24;
    int last_place_country = 24;
    int cardIssuingMemberState = 24;
    Context context = null;
    PlanDrawer planDrawer = null;

    Recalculator recalculator = null;

    String driver_name = null;

    /**
     * Defaults to the moment the activity object is built, in UTC; replaced from the extras when
     * they exist (a missing key gives 0 milliseconds).
     */
    Calendar earliest_planning_time = CAccessories.CalendarNowUTC();

    Text_To_Google_Voice text_to_google_voice = null;

    /**
     * Gates every logging helper below except myLogAlways.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    String group = "AETRPlan";


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_aetr_plan);

        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "AETRPlan start");

        context = this;

        WaterMarkLinearLayout waterMark = (WaterMarkLinearLayout)findViewById(R.id.main_container_planner);

        // The watermark text defaults to the beta string and switches to the demo string when demo
        // mode is on.
        String WaterMarkString = getString(R.string.Beta_test);

        if (CGlobalDatas.DemoMode)
        {
            WaterMarkString = getString(R.string.Demo);

            // Without debug text, demo mode is switched off globally here. So later in this method
            // the intro plays only for vocal_introduction, and the drawer gets the real
            // recalculator.
            if (!CGlobalDatas.showdebugtext)
            {
                CGlobalDatas.DemoMode = false;
            }
        }

        if (CGlobalDatas.showdebugtext)
        { waterMark.EnableShowDemo(CGlobalDatas.DemoMode,WaterMarkString); }
        else
        { waterMark.EnableShowDemo(false); }

        // The handler must exist before the introduceplay message is sent, because
        // sendmessagetohandler drops messages while handler is null. The message is handled only
        // after onCreate returns, on this thread's looper.
        MiniGlobalDatas.handlertoenduser = createhandlerforthis();

        if ((CGlobalDatas.DemoMode)||(CGlobalDatas.vocal_introduction))
        {
            sendmessagetohandler(CGlobalHandlerTypes.introduceplay);
        }

        planDrawer = (PlanDrawer)findViewById(R.id.planDrawer);

        Bundle b = getIntent().getExtras();
        if (b!=null)
        {
            // A blank or missing name becomes null so the name TextView keeps its layout text.
            driver_name = b.getString("driver_name", "");

            if (driver_name.trim().equals("")) {driver_name = null;}


            CountryCode = b.getInt("CountryCode");

            last_place_country = b.getInt("last_place_country");

            myLog("this.last_place_country = "+last_place_country);

            cardIssuingMemberState = b.getInt("cardIssuingMemberState");

            // The extra is taken as epoch milliseconds and placed in a UTC calendar.
            long planningTimeMillis = b.getLong("earliest_planning_time");
            earliest_planning_time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            earliest_planning_time.setTimeInMillis(planningTimeMillis);

            myLog("earliest_planning_time at the end ="+CAccessories.DatetoyyyyMMddHHmmss(earliest_planning_time));
        }

        // A known host country (any value of 0 or more) overrides the card issuing state from the
        // extras.
        if ((cardIssuingMemberState!=MGlobalDriverData.driverhostcountry)&&(MGlobalDriverData.driverhostcountry>=0))
        {this.cardIssuingMemberState = MGlobalDriverData.driverhostcountry;}

        if (driver_name!=null)
        {
            TextView tv = (TextView) findViewById(R.id.aetr_plan_driver_name);
            tv.setText(driver_name);


            // Lets long names shrink or grow between 4 and 60 dip in 1 dip steps to fit the view.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 4, 60,1, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Locks rotation to the current orientation family, so the screen can flip 180 degrees but
        // not switch between portrait and landscape; onDestroy releases the lock.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // The drawer gets the country table plus the home, motel and compensation icons it draws
        // on the plan.
        CountryInfo countryInfo = new CountryInfo(context);

        PlanDrawer.CountryInfo[] Infos = countryInfo.COUNTRYINFO;

        Bitmap home =  BitmapFactory.decodeResource(this.getResources(), R.drawable.home);
        Bitmap motel =  BitmapFactory.decodeResource(this.getResources(), R.drawable.motel);




        Bitmap Bitmap_icon_compensation =  BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_compensation);

        planDrawer.setCountryInfo(CountryCode,home,motel,Bitmap_icon_compensation,Infos);


        // The warning appears only when the driver left within the last 365 days and more than 28
        // days have passed since leaving. For example, leaving 30 days ago passes both tests, so
        // the dialog shows the deadline two days back; leaving 400 days ago fails the first test.
        if ((MGlobalDriverData.LeaveResidenceOrOperationsCentre.after(CAccessories.CalendarNowUTCAddDays(-365)))&&
                (CAccessories.CalendarNow().after(CAccessories.DatesAddDay(MGlobalDriverData.LeaveResidenceOrOperationsCentre, 28))))
        {
            // show() does not block, so planning below continues while this non-cancelable dialog
            // is open; only its buttons close it.
            new AlertDialog.Builder(context)
                    .setMessage(""
                            .concat(getString(R.string.The_driver_has_not_returned_yet_))
                            .concat("\r\n")
                            .concat(getString(R.string.deadline))
                            .concat(": ")
                            .concat(CAccessories.DatetoyyyyMMddHHmm(CAccessories.DatesAddDay(MGlobalDriverData.LeaveResidenceOrOperationsCentre, 28), Locale.getDefault(), TimeZone.getDefault()))
                            .concat("\r\n")
                            .concat(getString(R.string.The_starting_point_of_the_planning_is_incorrect_))
                    )
                    .setTitle(R.string.warnings)
                    .setIcon(R.drawable.aetrplanner_icon_128)
                    .setCancelable(false)
                    .setNeutralButton(R.string.legislations,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Sets the global subscription level to full before opening
                                    // the law screen.
                                    MSettings.subscriptionLevel = SubscriptionLevels.full;

                                    Intent myIntent = new Intent(AETRPlan.this, ShowLaw.class);

                                    //Article 8
                                    String LawExplanation = "".concat(getString(R.string._8a_Transport_undertakings_shall_organise_the_work_of_drivers_in_such_a_way_that_the_drivers_are_able_to_return_to_the_employer_s_operational_centre_where_the_driver_is_normally_based_and_where_the_driver_s_weekly_rest_period_begins_in_the_Member_State_of_the_employer_s_establishment_or_to_return_to_the_drivers_place_of_residence_within_each_period_of_four_consecutive_weeks_in_order_to_spend_at_least_one_regular_weekly_rest_period_or_a_weekly_rest_period_of_more_than_45_hours_taken_in_compensation_for_reduced_weekly_rest_period_));

                                    // ShowLaw receives the regulation number, the article title
                                    // and the explanation text as extras.
                                    myIntent.putExtra("NoLaw", "561/2006");
                                    myIntent.putExtra("Article", getString(R.string.Article_8));
                                    myIntent.putExtra("LawExplanation", LawExplanation);
                                    AETRPlan.this.startActivityForResult(myIntent,ShowLaw_Activity);
                                }
                            })

                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .create()
                    .show();

        }



        // Builds the plan for the last place country; its rest list, the two possible weekly rest
        // lists, the plans and the recalculator are read below.
        Plan_weekly_rests plan_weekly_rests = new Plan_weekly_rests(last_place_country);
        ArrayList<RestInfoClass.RestInfo> RESTINFOS = plan_weekly_rests.RESTINFOS;

        // When both possible lists are null, the user gets a dialog whose OK closes the screen.
        // The return keeps the drawer unset in the meantime.
        if ((plan_weekly_rests.possible_weeklyrets_internation==null)

                &&(plan_weekly_rests.possible_weeklyrets_non_internation==null))
        {
            new AlertDialog.Builder(context)
                    .setMessage(getString(R.string.There_is_no_data_or_too_old).concat("\n\r").concat(getString(R.string.Upload_your_driver_card)))
                    .setTitle(R.string.weekly_rest_planner)
                    .setIcon(R.drawable.minimanager_icon_96)
                    .setCancelable(false)
                    // Add the buttons
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .create()
                    .show();

            return;
        }

        // Without plans the screen closes silently.
        if (plan_weekly_rests.plans==null)
        {
            finish();
            return;
        }

        // Any exception here is swallowed, leaving the drawer as far as it got.
        try {

            recalculator = plan_weekly_rests.recalculator;

            // Stores the unmodified rest list; onclickundo later restores
            // recalculator.original_RESTINFOS into the drawer.
            recalculator.setoriginal(RESTINFOS);

            // In demo mode the drawer gets null instead of the recalculator, though the field is
            // still set above, so undo keeps working.
            if(!CGlobalDatas.DemoMode)
            {
                planDrawer.setRecalculator(recalculator,earliest_planning_time);
                myLog("Ready");
            }
            else
            {
                planDrawer.setRecalculator(null,earliest_planning_time);
            }

            planDrawer.setRest(RESTINFOS);

        }
        catch (Exception ex){}
    }

    @Override
    protected void onDestroy() {

        // Tells the Voice_toast screen to stop its voice before this screen's own voice object is
        // destroyed.
        sendingmessageto_Voice_toast(CGlobalHandlerTypes.onDestroy_text_to_google_voice);
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "AETRPlan onDestroy");

        if (text_to_google_voice != null)
        { text_to_google_voice.onDestroy();  }

        text_to_google_voice = null;

        myLog("onDestroy");


        // Clears the global reference so other code stops sending to this screen; it runs only
        // when this screen created a handler.
        if ((handler != null) && (MiniGlobalDatas.handlertoenduser != null))
        { MiniGlobalDatas.handlertoenduser = null; }


        // Removes queued messages, such as a pending introduceplay, so none run after destruction.
        if (handler != null) { handler.removeCallbacksAndMessages(null); }

        handler = null;

        // Releases the orientation lock set in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        super.onDestroy();
    }

    /**
     * Wraps the base context before any resources are read, so every getString in this screen uses
     * the chosen language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Uses MSettings.LocalLanguage when set, otherwise the device language. Locale.setDefault
     * changes the process default, which the speech calls and date formatting here also read.
     */
    private Context updateBaseContextLocale(Context context) {
        String CurrentLanguage = Locale.getDefault().getLanguage();

        String language = (CurrentLanguage);

        if (MSettings.LocalLanguage!=null)
        {
            language = (MSettings.LocalLanguage);
        }

        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);


    }

    /**
     * Sets the locale on the context's configuration and returns a new context built from it; the
     * caller attaches that context.
     */
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration overrideConf = context.getResources().getConfiguration();
        overrideConf.setLocale(locale);
        Context baseContext = context.createConfigurationContext(overrideConf);
        return baseContext;
    }

    /**
     * Older form of the same change: it updates the resources in place and returns the same
     * context.
     */
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * Closing the method screen with any result also closes this screen. Closing the Voice_toast
     * screen destroys the spoken introduction.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case Set_reduced_rest_strict_activity: {
                finish();
                break;
            }

            case Voice_toast_Activity: {

                if (text_to_google_voice != null)
                {
                    text_to_google_voice.onDestroy();
                }

                text_to_google_voice = null;

                break;
            }



        }
    }

    /**
     * Click entry point that opens the same menu as ShowMenu.
     */
    public void clickOnSettings(View view) {


        ShowMenu(view);

    }

    public void  ShowMenu(View view)
    {
        // Any voice playing on the Voice_toast screen is stopped before the menu opens.
        sendingmessageto_Voice_toast(CGlobalHandlerTypes.onDestroy_text_to_google_voice);
        myLog("ShowMenu(View view");
        myLog("clicktachograph");
        PopupMenu popup = new PopupMenu(this, view);



        popup.inflate(R.menu.aetrplan_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {


                // Returning true marks the item handled; any other item falls through to false.
                if (item.getItemId()==R.id.method)
                {
                    sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "AETRPlan method");

                    Intent myIntent = new Intent(AETRPlan.this, Set_reduced_rest_strict.class);

                    AETRPlan.this.startActivityForResult(myIntent,Set_reduced_rest_strict_activity);

                    return true;
                }

                if (item.getItemId()==R.id.watch_interactive_video)
                {
                    sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "AETRPlan watch_interactive_video");

                    // Looks up a tutorial video link for the planner key and the app language, and
                    // falls back to a fixed link when the lookup returns null.
                    String youtube_link = YoutubeSwitcherTools.GetSwitcher(MSettings.YoutubeSwitcher,"Interactive_Planner",MSettings.LocalLanguage);

                    myLog("youtube link = "+youtube_link);

                    if (youtube_link==null)
                    {
                        youtube_link ="https://www.youtube.com/watch?v=1O1lsX_Sr8U";
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtube_link));
                    startActivity(intent);

                    return true;
                }


                return false;
            }
        });
        popup.show();

    }




    /**
     * Puts the rest list stored by setoriginal back into the drawer. It does nothing when onCreate
     * ended before the recalculator was set or the original list is null.
     */
    public void onclickundo(View view) {

         myLog("onclickchangedownloadersettings");


        if (recalculator!=null)
        {
            if ((planDrawer!=null)&&(recalculator!=null)&&(recalculator.original_RESTINFOS!=null))
            {
                planDrawer.setRest(recalculator.original_RESTINFOS);

            }
        }


    }



    /**
     * Reuses the existing handler, so repeated calls never create a second one. A new handler is
     * bound to the calling thread's looper, which is the main thread when onCreate calls it.
     */
    private Handler createhandlerforthis() {

        myLog("createhandlerforthis");
        Handler ret = null;

        if (handler != null) { ret = handler; }
        else
        {

            Handler.Callback mCallback = new MyCallback();

            ret = new Handler(mCallback);
            handler = ret;
        }

        return ret;
    }

    /**
     * Runs on the handler's thread. Senders must put an enum ordinal in msg.what, because it
     * indexes CGlobalHandlerTypes.values directly.
     */
    class MyCallback implements Handler.Callback
    {
        @Override
        public boolean handleMessage(Message msg) {

            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
            myLog("handlerTypes = "+handlerTypes.name());

            switch (handlerTypes){

                // Stops and drops the voice object. The intro thread checks the field before each
                // sentence, so it stops at the next one.
                case onDestroy_text_to_google_voice:

                    if (text_to_google_voice!=null)
                    {
                        text_to_google_voice.onDestroy();
                    }

                    text_to_google_voice = null;

                    break;

                // Forwards the text in msg.obj to the Voice_toast screen; a failed String cast is
                // swallowed.
                case show_toast:


                    try {

                        String message = (String)msg.obj;


                        myLog("show_toast = "+message);



                        sendingmessageto_Voice_toast(CGlobalHandlerTypes.show_toast,message);


                }catch (Exception ex){}


                    break;


                // Starts the intro only when a voice language is set and no voice exists yet, so a
                // repeated introduceplay does not restart it.
                case introduceplay:

                    try{

                        if (CGlobalDatas.voice_language!=null)
                        {

                            if (text_to_google_voice == null)
                            {


                                // The voice object gets this screen's handler together with the
                                // shared database and service handler.
                                text_to_google_voice = new Text_To_Google_Voice(context,handler,MiniGlobalDatas.database,MiniGlobalDatas.handlerMiniManagerService);

                                Intent myIntent = new Intent(AETRPlan.this, Voice_toast.class);


                                // Opens the Voice_toast screen for a result, so closing it lands
                                // in onActivityResult, which destroys the voice.
                                AETRPlan.this.startActivityForResult(myIntent,Voice_toast_Activity);

                                CGlobalDatas.Back_handlerVoice_toast =  AETRPlan.this.handler;//ustawiamy na obecny handler


                                // Speaks the sentences in order on a background thread. Each one
                                // rechecks the field and uses a local copy, because the main
                                // thread can null it at any time through onDestroy,
                                // onActivityResult or an onDestroy_text_to_google_voice message.
                                Thread thread = new Thread(new Runnable() {
                                    public void run() {

                                        Integer Sound_signaling_pitch_ratio = 100;


                                        if (text_to_google_voice != null)
                                        {
                                            Text_To_Google_Voice voice = text_to_google_voice; if (voice != null) voice.text_to_speech(getString(R.string.Welcome_to_demo_of_our_interactive_weekly_rest_planner),Locale.getDefault().getLanguage(), Gender.female,Sound_signaling_pitch_ratio);
                                        }

                                        if (text_to_google_voice != null)
                                        {
                                            Text_To_Google_Voice voice = text_to_google_voice; if (voice != null) voice.text_to_speech(getString(R.string.Here_we_show_just_a_few_options),Locale.getDefault().getLanguage(), Gender.female,Sound_signaling_pitch_ratio);
                                        }

                                        if (text_to_google_voice != null)
                                        {
                                            Text_To_Google_Voice voice = text_to_google_voice; if (voice != null) voice.text_to_speech(getString(R.string.In_the_tutorial_film_is_shown_you_more_details),Locale.getDefault().getLanguage(), Gender.female,Sound_signaling_pitch_ratio);
                                        }

                                        if (text_to_google_voice != null)
                                        {
                                            Text_To_Google_Voice voice = text_to_google_voice; if (voice != null) voice.text_to_speech(getString(R.string.If_you_have_uploaded_your_own_driver_card_you_can_also_try_this_feature_in_action),Locale.getDefault().getLanguage(), Gender.female,Sound_signaling_pitch_ratio);
                                        }

                                        if (text_to_google_voice != null)
                                        {
                                            Text_To_Google_Voice voice = text_to_google_voice; if (voice != null) voice.text_to_speech(getString(R.string.Unfortunately_the_mobility_package_complicated_the_planning_of_the_weekly_rest_period),Locale.getDefault().getLanguage(), Gender.female,Sound_signaling_pitch_ratio);
                                        }


                                        if (text_to_google_voice != null)
                                        {
                                            Text_To_Google_Voice voice = text_to_google_voice; if (voice != null) voice.text_to_speech(getString(R.string.The_situation_is_further_complicated_by_the_fact_that_the_mobility_package_is_not_yet_part_of_the_AETR_agreement),Locale.getDefault().getLanguage(), Gender.female,Sound_signaling_pitch_ratio);
                                        }

                                        if (text_to_google_voice != null)
                                        {
                                            Text_To_Google_Voice voice = text_to_google_voice; if (voice != null) voice.text_to_speech(getString(R.string.A_driver_shall_be_considered_to_be_engaged_in_international_transport_where_the_driver_starts_the_two_consecutive_reduced_weekly_rest_periods_side_the_Member_State_of_the_employers),Locale.getDefault().getLanguage(), Gender.female,Sound_signaling_pitch_ratio);
                                        }

                                        if (text_to_google_voice != null)
                                        {
                                            Text_To_Google_Voice voice = text_to_google_voice; if (voice != null) voice.text_to_speech(getString(R.string.In_this_situation_the_next_weekly_rest_period_shall_be_preceded_by_a_rest_period_taken_as_compensation_for_those_two_reduced_weekly_rest_periods),Locale.getDefault().getLanguage(), Gender.female,Sound_signaling_pitch_ratio);
                                        }

                                        if (text_to_google_voice != null)
                                        {
                                            Text_To_Google_Voice voice = text_to_google_voice; if (voice != null) voice.text_to_speech(getString(R.string.The_calendar_consists_of_two_parts),Locale.getDefault().getLanguage(), Gender.female,Sound_signaling_pitch_ratio);
                                        }

                                        if (text_to_google_voice != null)
                                        {
                                            Text_To_Google_Voice voice = text_to_google_voice; if (voice != null) voice.text_to_speech(getString(R.string.The_dark_brown_part_with_pale_numbers_shows_the_weekly_rest_that_have_already_taken_place),Locale.getDefault().getLanguage(), Gender.female,Sound_signaling_pitch_ratio);
                                        }

                                        if (text_to_google_voice != null)
                                        {
                                            Text_To_Google_Voice voice = text_to_google_voice; if (voice != null) voice.text_to_speech(getString(R.string.We_indicate_the_location_of_the_start_of_the_weekly_rest_with_a_flag_and_the_country_code),Locale.getDefault().getLanguage(), Gender.female,Sound_signaling_pitch_ratio);
                                        }

                                        if (text_to_google_voice != null)
                                        {
                                            Text_To_Google_Voice voice = text_to_google_voice; if (voice != null) voice.text_to_speech(getString(R.string.Planned_weekly_rests_are_marked_with_highlighted_characters_on_an_orange_background),Locale.getDefault().getLanguage(), Gender.female,Sound_signaling_pitch_ratio);
                                        }

                                        if (text_to_google_voice != null)
                                        {
                                            Text_To_Google_Voice voice = text_to_google_voice; if (voice != null) voice.text_to_speech(getString(R.string.Compensations_are_shown_on_a_purple_background),Locale.getDefault().getLanguage(), Gender.female,Sound_signaling_pitch_ratio);
                                        }

                                        if (text_to_google_voice != null)
                                        {
                                            Text_To_Google_Voice voice = text_to_google_voice; if (voice != null) voice.text_to_speech(getString(R.string.Since_the_applicable_legislation_depends_on_where_you_will_start_your_weekly_rest_period_you_can_change_the_location_of_your_planned_weekly_rest_period),Locale.getDefault().getLanguage(), Gender.female,Sound_signaling_pitch_ratio);
                                        }

                                        if (text_to_google_voice != null)
                                        {
                                            // Only the final sentence passes the extra true
                                            // argument.
                                            Text_To_Google_Voice voice = text_to_google_voice; if (voice != null) voice.text_to_speech(getString(R.string.You_can_change_the_planned_dates_and_we_will_adapt_the_planning_to_the_change_in_accordance_with_the_legislation_in_force),Locale.getDefault().getLanguage(), Gender.female,Sound_signaling_pitch_ratio,true);
                                        }


                                    }
                                });
                                thread.start();


                            }


                        }


                    }
                    catch (Exception ex)
                    {

                    }

                    break;
            }

            // Every message type counts as handled, including types with no case above.
            return true;
        }
    }


    /**
     * Sends a statistic text to the service handler, or does nothing when no service handler is
     * registered.
     */
    private void sendmessagetoservicehandler(CGlobalHandlerTypes handlerTypes,String text) {

        if (MiniGlobalDatas.handlerMiniManagerService == null)
        {

            return;
        }


        Message m = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();

        m.what = handlerTypes.ordinal();

        m.obj = text;


        MiniGlobalDatas.handlerMiniManagerService.sendMessage(m);

    }


    /**
     * Posts a type-only message to this screen's own handler; it is dropped when the handler is
     * null, before creation or after onDestroy.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes handlerTypes) {

        if (handler == null)
        {

            return;
        }


        Message m = handler.obtainMessage();

        m.what = handlerTypes.ordinal();

        handler.sendMessage(m);

    }



    /**
     * Message.obtain gets a pooled message; sendMessage then sets its target to the Voice_toast
     * handler. Nothing is sent when that screen has not registered a handler.
     */
    private void sendingmessageto_Voice_toast(CGlobalHandlerTypes handlerTypes , String message)
    {

        if (CGlobalDatas.handlerVoice_toast == null)
        {

            return;
        }

        Message m = Message.obtain(null,handlerTypes.ordinal());

        m.what = handlerTypes.ordinal();
        m.obj = message;

        CGlobalDatas.handlerVoice_toast.sendMessage(m);

        myLog("message has been sent");

    }

    /**
     * Same as the two-argument form, but with no payload in obj.
     */
    private void sendingmessageto_Voice_toast(CGlobalHandlerTypes handlerTypes)
    {

        if (CGlobalDatas.handlerVoice_toast == null)
        {
            return;
        }


        Message m = Message.obtain(null,handlerTypes.ordinal());

        m.what = handlerTypes.ordinal();

        CGlobalDatas.handlerVoice_toast.sendMessage(m);

        myLog("message has been sent");

    }


    /**
     * Writes to the error log under this screen's tag, and only in debug builds.
     */
    private void myLoge(String log)
    {

        if (!debug)return;

        myLoge(group,log);
    }

    /**
     * A null message is logged as the text null. Each message goes to both Log.e and the shared
     * CAccessories log.
     */
    private void myLog(String log){

        if (!debug)return;

        if (log == null) log = "null";

        myLoge(group,log);
        CAccessories.myLog(group,log);
    }


    /**
     * Logs even when debug is off.
     */
    private void myLogAlways(String log){


        if (log == null) log = "null";

        Log.e(group,log);
        CAccessories.myLog(group,log);
    }
    private void myLoge(String group,String log)
    {

        if (!debug)return;

        Log.e(group, log);

    }

    private void myLog(String group,String log){

        if (!debug)return;

        Log.e(group, log);
        CAccessories.myLog(group,log);
    }

    /**
     * Logs each rest in list order; a null list logs one notice instead.
     */
    private void myLog(ArrayList<RestInfoClass.RestInfo> RESTINFOS){

        if (RESTINFOS == null)
        {
            myLog("RESTINFOS is empty");
            return;
        }


        for (int i = 0; i < RESTINFOS.size(); i++) {

            RestInfoClass.RestInfo restInfo = RESTINFOS.get(i);

            myLog(restInfo);

        }
    }

    private void myLog(RestInfoClass.RestInfo  restInfo){

        if (restInfo == null)
        {
            myLog("is empty");
            return;
        }

        // Builds one semicolon-separated line of quoted label and value pairs, such as
        // "id:";"3";"country:";"24". Null enums and times print as null.
        String loge = ""
                .concat("\"id:\";\"")
                .concat(String.valueOf(restInfo.id))
                .concat("\"")
                .concat(";\"country:\";\"")
                .concat(String.valueOf(restInfo.country))
                .concat("\"")
                .concat(";\"typePossibilitie:\";\"")
                .concat( restInfo.typePossibilitie != null? restInfo.typePossibilitie.name()+"\"" : "null"+"\"");

        loge = loge.concat(";\"typeRest:\";\"").concat(restInfo.typeRest !=null? restInfo.typeRest.name()+"\"" : "null"+"\"");
        loge = loge.concat(";\"compensation_type:\";\"").concat(restInfo.compensation_type !=null? restInfo.compensation_type.name()+"\"" : "null"+"\"");
        loge = loge.concat(";\"timeBegin:\";\"").concat(restInfo.timeBegin !=null? CAccessories.DatetoyyyyMMddHHmmss(restInfo.timeBegin)+"\"" : "null"+"\"");
        loge = loge.concat(";\"timeEnd:\";\"").concat(restInfo.timeEnd !=null? CAccessories.DatetoyyyyMMddHHmmss(restInfo.timeEnd)+"\";" : "null"+"\";");
        loge = loge.concat("\"Ghost:\";\"").concat(String.valueOf(restInfo.Ghost)).concat("\";");
        loge = loge.concat("\"Home:\";\"").concat(String.valueOf(restInfo.Home)).concat("\";");
        loge = loge.concat("\"noweek:\";\"").concat(String.valueOf(restInfo.noweek)).concat("\"");
        loge = loge.concat(";\"timeLimitBegin:\";\"").concat(restInfo.timeLimitBegin != null ? CAccessories.DatetoyyyyMMddHHmmss(restInfo.timeLimitBegin)+"\";" : "null"+"\";");
        loge = loge.concat("\"lengthLimit:\";\"").concat(String.valueOf(restInfo.lengthLimit)).concat("\";");
        loge = loge.concat("\"compensation:\";\"").concat(CAccessories.SecToTime(restInfo.compensation)).concat("\";");

        loge = loge.concat("\"modified:\";\"").concat(String.valueOf(restInfo.modified)).concat("\";");

        // Only the labels of the modification kinds present are appended, without values.
        if ((restInfo.modifications != null))
        {
            if (!restInfo.modifications.isEmpty())
            {
                loge = loge.concat(";\"modifications:\";\"");

                if (restInfo.modifications.contains(TypeModification.begin))
                {
                    loge = loge.concat(";\"begin:\";\"");
                }

                if (restInfo.modifications.contains(TypeModification.end))
                {
                    loge = loge.concat(";\"end:\";\"");
                }

                if (restInfo.modifications.contains(TypeModification.country))
                {
                    loge = loge.concat(";\"country:\";\"");
                }

                if (restInfo.modifications.contains(TypeModification.ghost))
                {
                    loge = loge.concat(";\"ghost:\";\"");
                }
            }
        }




        // The newline ends each record, so consecutive rests appear on separate lines.
        loge = loge.concat("\n");

        myLog(loge);

    }


    /**
     * Debug-only dump of every plan entry in order.
     */
    private void myLogPlans(ArrayList<PlanStr> plans){

        if (!debug)return;

        if (plans == null)
        {
            myLog("plans is empty");
            return;
        }


        for (int i = 0; i < plans.size(); i++) {

            PlanStr planStr = plans.get(i);

            myLogPlans(planStr);

        }
    }

    private void myLogPlans(PlanStr planStr){

        if (!debug)return;

        if (planStr == null)
        {
            myLog("plans is empty");
            return;
        }

        // Same quoted label and value format as the rest log, but null fields print as a blank
        // space, and durations go through SecToTime.
        String loge = ""
                .concat("\"id:\";\"")
                .concat(String.valueOf(planStr.id))
                .concat("\"").concat(";");

        loge = loge.concat("\"dependence:\";\"").concat(String.valueOf(planStr.dependence)).concat("\"").concat(";");

        loge = loge.concat("\"dependence2:\";\"").concat(String.valueOf(planStr.dependence2)).concat("\"").concat(";");

        loge = loge.concat("\"weekly_rest_type\";\"").concat(planStr.weekly_rest_type!= null?planStr.weekly_rest_type.name()+"\";":" "+"\";");

        loge = loge.concat("\"possible_stay_statement\";\"").concat(planStr.possible_stay_statement!= null?planStr.possible_stay_statement.name()+"\";":" "+"\";");


        loge = loge.concat("\"international_noninternational\";\"").concat(String.valueOf(planStr.international_noninternational)).concat("\"").concat(";");

        loge = loge.concat("\"last\";\"").concat(CAccessories.SecToTime(planStr.last)).concat("\"").concat(";");

        loge = loge.concat("\"part__last\";\"").concat(CAccessories.SecToTime(planStr.part__last)).concat("\"").concat(";");

        loge = loge.concat("\"deadline\";\"").concat(planStr.deadline!=null?CAccessories.DatetoyyyyMMddHHmmss(planStr.deadline)+"\";":" "+"\";");

        loge = loge.concat("\"join_compensation1\";\"").concat(planStr.join_compensation1!=null?CAccessories.DatetoyyyyMMddHHmmss(planStr.join_compensation1)+"\";":" "+"\";");

        loge = loge.concat("\"join_compensation2\";\"").concat(planStr.join_compensation2!=null?CAccessories.DatetoyyyyMMddHHmmss(planStr.join_compensation2)+"\";":" "+"\";");

        loge = loge.concat("\"fact_plan\";\"").concat(String.valueOf(planStr.fact_plan)).concat("\"").concat(";");

        loge = loge.concat("\"no_week_start2\";\"").concat(String.valueOf(planStr.no_week_start2)).concat("\"").concat(";");

        loge = loge.concat("\"Change_week\";\"").concat(String.valueOf(planStr.Change_week)).concat("\"").concat(";");

        loge = loge.concat("\"compensation_type\";\"").concat(planStr.compensation_type !=null? planStr.compensation_type.name()+"\";": " "+"\";");

         loge = loge.concat("\n");

        myLog(loge);
    }


}
