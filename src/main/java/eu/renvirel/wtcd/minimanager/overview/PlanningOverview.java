/*
 * Shows a driver's planning overview: remaining driving, break, rest and working times, all read
 * from the shared static state in MGlobalDriverData and MSettings. onCreate builds a Handler
 * backed by MyCallback and publishes it in MiniGlobalDatas.handlertoenduser, so code holding that
 * reference can post refresh and night-mode messages that run on the UI thread. REFRESH_PAGE
 * rewrites every figure from the shared data, and daily_night_background recolours the rows for
 * the day or night palette. Click handlers open detail screens with request codes; results asking
 * to subscribe, and the minimize button, finish this screen with a result for the caller. Once the
 * handler is cleared in onDestroy or on minimize, every send helper becomes a no-op.
 */
package eu.renvirel.wtcd.minimanager.overview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Ctools.CGetStringFromAssestfile;
import eu.renvirel.stygy.commonlibrary.Ctools.type_of_rest;
import eu.renvirel.stygy.commonlibrary.Miki.WaterMarkLinearLayout;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRConstants;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mcommunication.Minternet.MToolJson;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolUtc;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.weekly_restStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_break;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.Calendar;
import java.util.Locale;

public class PlanningOverview extends Activity {



    public PlanningOverview() {
    }


    /**
     * Static and public, and this class only reads it. While it is null,
     * sendmessagetoenduserhandler drops its message, so the refresh echo in MyCallback reaches no
     * one.
     */
    static public Handler enduserhandler;

    /**
     * When true, the day icon and the "daily" colour resources are used; when false, the night
     * ones. It is toggled by day_night_onclick and overwritten by the Night_Mode_SwitchedOn/Off
     * messages.
     */
    Boolean daily_night = false;

    TachographTimeEventStr tachographTimeEvent = null;

    int offsetofrealtime = 0;

    /**
     * Set true in onPause and false in onResume.
     */
    Boolean paused = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        myLog("onCreate");
        super.onCreate(savedInstanceState);
        // Reset on every creation, because a recreated activity (for example after rotation)
        // builds a fresh instance.
        firstclick = true;
        // Kept for the ContextCompat drawable lookups in REFRESH_PAGE and daily_night_background,
        // which run later from the handler.
        context = this;
        myLog("onCreate");

        setContentView(R.layout.activity_planning_overview);

        final WaterMarkLinearLayout overviewcontainer = (WaterMarkLinearLayout) findViewById(R.id.overview_container);
        // If showdebugtext is off, DemoMode is switched off globally before the hand-click
        // tutorial starts. The tutorial then shows once per demo session, and EnableShowDemo below
        // receives false. The watermark stays only when both flags are true.
        if (CGlobalDatas.DemoMode) {
            if (!CGlobalDatas.showdebugtext) {
                CGlobalDatas.DemoMode = false;
            }
            try {
                // Wrapped in try so that a failure to start the tutorial screen does not stop the
                // overview from being built.
                startActivityForResult(new Intent(this, Show_hand_click.class), Show_hand_click_activity);
            } catch (Exception e) {
            }
        }

        overviewcontainer.EnableShowDemo(CGlobalDatas.DemoMode);


        // Must run before the sends below. Both sendmessagetohandler and
        // sendmessagetohandlerMiniManagerService return at once while this activity's handler is
        // null.
        MiniGlobalDatas.handlertoenduser = createhandlerforthis();

        myLog("onCreate finish");

        // Only the front and front005 device types queue the freshness check. It runs from the
        // message queue after onCreate returns, not inline.
        if ((MSettings.device.equals(CDevice_types.front)) ||
                (MSettings.device.equals(CDevice_types.front005))) {
                sendmessagetohandler(CGlobalHandlerTypes.CheckLastJsontachographTime);
        }
        // Fills a missing tachograph time from the current event's date. The clone means later
        // changes to MSettings.tachotime do not move the event's own Calendar.
        if ((MSettings.tachotime == null) && (MGlobalDriverData.event != null) && (MGlobalDriverData.event.date != null)) {
            MSettings.tachotime = (Calendar)MGlobalDriverData.event.date.clone();
        }
        // Asks the service handler to show the next time statements for the current tachograph
        // time. That handler lives in MiniGlobalDatas and must already exist, or obtainMessage
        // throws.
        sendmessagetohandlerMiniManagerService(CGlobalHandlerTypes.ShowNextTimeStatements, new TachographTimeEventStr(MSettings.tachotime));

    }




    @Override
    protected void onDestroy() {
        myLog("onDestroy");

        // The global reference is cleared only while this activity still owns a handler. This
        // stops outside code from posting to a handler that is being torn down.
        super.onDestroy();

        if ((handler!= null) &&(MiniGlobalDatas.handlertoenduser!=null))
        {
            MiniGlobalDatas.handlertoenduser=null;
        }
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered; the empty catch absorbs that.
            unregisterReceiver(tickReceiver);
        } catch (Exception e) {
        }

        if (handler != null) {
            // Passing null removes every queued message and callback, so no pending REFRESH runs
            // against destroyed views. Nulling the field then turns all send helpers into no-ops.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        System.gc();
    }

    @Override
    protected void onPause() {
        myLog("onPause");
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Posts to this activity's own handler, so the message is handled after onResume returns.
        sendmessagetohandler(CGlobalHandlerTypes.break_request);
        // Asks the service for the night-mode state. MyCallback applies Night_Mode_SwitchedOn and
        // Night_Mode_SwitchedOff by repainting through daily_night_background.
        sendmessagetohandlerMiniManagerService(CGlobalHandlerTypes.Get_Night_Mode_status);

        if (CGlobalHandlerTypes.TachographTimeEvent != null)
        {
            sendmessagetohandler(CGlobalHandlerTypes.TachographTimeEvent,tachographTimeEvent);
        }

    }

    /**
     * Request codes for the child screens started with startActivityForResult. onActivityResult
     * does not branch on them, so every child's result is treated the same way.
     */
    final int continuosly_drivingtime_activity = 5401;
    final int limited_continuosly_drivingtime_activity = 5402;
    final int break_time_activity = 5403;
    final int ExplainFunction_activity = 5404;
    final int No_weekly_rests_in_two_weeks_activity = 5405;
    final int No_weekly_rests_in_four_weeks_activity = 5406;
    final int Start_Rest_activity = 5407;
    final int Daily_Workingtime_activity = 5408;
    final int Show_hand_click_activity = 5409;

    /**
     * Reacts only to a result whose "message" extra is "subscribe". It then returns the same extra
     * with RESULT_OK and finishes, so the request passes up through each overview level to the
     * caller that can act on it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        myLog("onActivityResult = " + requestCode);
        try {
            // Pass a subscription request on to the parent
            if (data.getStringExtra("message").equals("subscribe")) {
                Intent intent = new Intent();
                // Creating message string and attach to intend
                intent.putExtra("message", "subscribe");
                // Setting intent result to OK
                setResult(RESULT_OK, intent);
                // Finish current activity
                finish();

            }
        } catch (Exception e) {
        }


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource that setContentView and later lookups resolve
        // uses the language chosen in updateBaseContextLocale.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Uses MSettings.LocalLanguage. When it is null, the device default language is stored back
     * into MSettings, so later screens pick the same language. Locale.setDefault changes the
     * default for the whole process, which also affects number and date formatting elsewhere.
     */
    private Context updateBaseContextLocale(Context context) {
        String Language = MSettings.LocalLanguage;
        if (Language == null) {
            Language = Locale.getDefault().getLanguage();
            MSettings.LocalLanguage = Language;
        }

        Locale locale = new Locale(Language);
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        // Copies the current configuration so the incoming context's Resources stay unchanged.
        // createConfigurationContext then returns a new context that carries the locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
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


    /**
     * Read only by onDestroy, which unregisters it inside a try.
     */
    BroadcastReceiver tickReceiver = null;

    Boolean firstclick = true;

    /**
     * Call if minimize button clicked
     *
     * @param view the clicked button
     */
    public void onOnClickMinimize(View view) {
        // Only the front005 device type minimizes; on any other device the click does nothing.
        if (!MSettings.device.equals(CDevice_types.front005))
        {
            return;
        }
        // Drops the published handler reference and clears this handler's queue before finishing.
        // Without this, messages posted between finish() and onDestroy could redraw a closing
        // screen.
        if (MiniGlobalDatas.handlertoenduser != null) {
            MiniGlobalDatas.handlertoenduser = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        myLog("start minimize");
        Intent intent = new Intent();
        // Creating DATA string and attach to intend
        intent.putExtra("DATA", "minimize");
        // Setting intent result to OK so Parent Activity can determine success of Child Activity
        setResult(RESULT_OK, intent);
        // Finish current activity
        finish();

    }

    public void clickOnbus(View view) {
        myLog("clickOnbus");
    }

    Boolean ShowNextTimeStatementsLock = false;

    /**
     * Flips the palette locally and repaints at once. The next Night_Mode message from outside
     * overrides this choice.
     */
    public void day_night_onclick(View view) {
        myLog("day_night_onclick");
        daily_night = !daily_night;
        daily_night_background();
    }


    /**
     * Each onClick_* method below is a layout click target. It starts its detail screen inside a
     * try that swallows start failures, so a missing activity leaves the overview unchanged.
     */
    public void onClickcontinuosly_drivingtime(View view) {
        myLog("onClickcontinuosly_drivingtime");
        try {
            startActivityForResult(new Intent(this, continuosly_drivingtime.class), continuosly_drivingtime_activity);
        } catch (Exception e) {
        }
        ;
    }

    public void onClick_limited_continuosly_drivingtime(View view) {
        myLog("onClick_limited_continuosly_drivingtime");
        myLog("onClickcontinuosly_drivingtime");
        try {
            startActivityForResult(new Intent(this, limited_continuosly_drivingtime.class), limited_continuosly_drivingtime_activity);
        } catch (Exception e) {
        }
        ;
    }

    public void onClick_break_time(View view) {
        myLog("onClick_break_time");
        try {
            startActivityForResult(new Intent(this, Break_Time.class), break_time_activity);
        } catch (Exception e) {
        }
        ;

    }

    /**
     * ExplainFunction receives the InfoType string as its key. The key is passed verbatim and may
     * differ from the method name, so change it only together with the screen that reads it.
     */
    public void onClick_rested_breaktime(View view) {
        myLog("onClick_rested_breaktime");
        try {
            Intent intent = new Intent(this, ExplainFunction.class);
            intent.putExtra("InfoType", "rested_breaktime");
            startActivityForResult(intent, ExplainFunction_activity);
        } catch (Exception e) {
        }
        ;

    }

    public void onClick_daily_drivintgtime(View view) {
        myLog("onClick_daily_drivintgtime");
        try {
            Intent intent = new Intent(this, ExplainFunction.class);
            intent.putExtra("InfoType", "daily_drivintgtime");
            startActivityForResult(intent, ExplainFunction_activity);
        } catch (Exception e) {
        }
        ;
    }

    /**
     * The key sent here is "remained_daily_drivintgtime", not the rested_… form the method name
     * suggests.
     */
    public void onClick_rested_dailydrivingtime(View view) {
        myLog("onClick_rested_dailydrivingtime");
        try {
            Intent intent = new Intent(this, ExplainFunction.class);
            intent.putExtra("InfoType", "remained_daily_drivintgtime");
            startActivityForResult(intent, ExplainFunction_activity);
        } catch (Exception e) {
        }
    }


    public void onClick_overview_start_rest(View view) {
        myLog("onClick_overview_start_rest");
        try {
            startActivityForResult(new Intent(this, Start_Rest.class), Start_Rest_activity);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the explanation for the countdown shown in overview_rested_time_to_startrest.
     */
    public void onClick_rested_time_to_startrest(View view) {
        myLog("onClick_rested_time_to_startrest");
        try {
            Intent intent = new Intent(PlanningOverview.this, ExplainFunction.class);
            intent.putExtra("InfoType", "remaining_time_start_rest");
            startActivityForResult(intent, ExplainFunction_activity);
        } catch (Exception e) {
        }
        ;
    }

    /**
     * Logs the click only; no screen is opened.
     */
    public void onClick_noextended_drivingtime(View view) {
        myLog("onClick_noextended_drivingtime");
    }

    public void onClick_no_reduceddailyrest(View view) {
        myLog("onClick_no_reduceddailyrest");
    }

    /**
     * Opens the explanation for the figure REFRESH_PAGE takes from
     * MGlobalDriverData.next_mini_daily_rest.
     */
    public void onClick_last_of_next_rest(View view) {
        myLog("onClick_last_of_next_rest");
        try {
            Intent intent = new Intent(PlanningOverview.this, ExplainFunction.class);
            intent.putExtra("InfoType", "last_of_next_rest");
            startActivityForResult(intent, ExplainFunction_activity);
        } catch (Exception e) {
        }
    }


    /**
     * Unlike most rows, this opens a dedicated activity rather than ExplainFunction.
     */
    public void onClick_no_weeklyerests_in_twoweek(View view) {
        myLog("onClick_no_weeklyerests_in_twoweek");
        try {
            startActivityForResult(new Intent(PlanningOverview.this, No_weekly_rests_in_two_weeks.class), No_weekly_rests_in_two_weeks_activity);
        } catch (Exception e) {
        }
        ;
    }

    public void onClick_weeklyrestsinfourweek(View view) {
        myLog("onClick_weeklyrestsinfourweek");
        try {
            startActivityForResult(new Intent(PlanningOverview.this, No_weekly_rests_in_four_weeks.class), No_weekly_rests_in_four_weeks_activity);
        } catch (Exception e) {
        }
        ;
    }

    final int Next_possible_weekly_rests_activity = 5407;

    /**
     * Clears DemoMode, then loads the bundled asset jsonsample.txt through MToolJson.Decoder when
     * no server JSON has been created yet (LastJsonSeverCreated null). DemoMode is set true in
     * that case, so the next screen has data and knows it is sample data. The flag stays global
     * after that screen returns.
     */
    public void onClick_international(View view) {
        myLog("onClick_international");
        CGlobalDatas.DemoMode = false;
        myLog("PushinternationalButton");
        if (MSettings.LastJsonSeverCreated == null) {
            String Json = CGetStringFromAssestfile.GetString(CGlobalDatas.assetManager, "jsonsample.txt");
            MToolJson.Decoder(Json, true);
            CGlobalDatas.DemoMode = true;
        }
        // Unlike the other starts, this one is not wrapped in try, so a failure to start the
        // activity propagates out of the click.
        Intent intent = new Intent(PlanningOverview.this, Next_possible_weekly_rests.class);
        intent.putExtra("DemoMode", CGlobalDatas.DemoMode);

        startActivityForResult(intent, Next_possible_weekly_rests_activity);

    }

    /**
     * Does the same as onClick_international: the same demo fallback, the same target screen and
     * the same request code.
     */
    public void onClick_non_international(View view) {
        myLog("onClick_non_international");
        myLog("onClick_international");
        CGlobalDatas.DemoMode = false;
        myLog("PushinternationalButton");
        if (MSettings.LastJsonSeverCreated == null) {
            String Json = CGetStringFromAssestfile.GetString(CGlobalDatas.assetManager, "jsonsample.txt");
            MToolJson.Decoder(Json, true);
            CGlobalDatas.DemoMode = true;
        }
        Intent intent = new Intent(PlanningOverview.this, Next_possible_weekly_rests.class);
        intent.putExtra("DemoMode", CGlobalDatas.DemoMode);

        startActivityForResult(intent, Next_possible_weekly_rests_activity);


    }

    /**
     * The weekly-rest and compensation handlers from here down only log their click.
     */
    public void onClick_startweeklyrest_1(View view) {
        myLog("onClick_startweeklyrest_1");
    }

    public void onClick_driving_toweeklyrest_1(View view) {
        myLog("onClick_driving_toweeklyrest_1");
    }

    public void onClick_startweeklyrest_2(View view) {
        myLog("onClick_startweeklyrest_2");
    }

    public void onClick_driving_toweeklyrest_2(View view) {
        myLog("onClick_driving_toweeklyrest_2");
    }

    public void onClick_startweeklyrest_3(View view) {
        myLog("onClick_startweeklyrest_3");
    }

    public void onClick_driving_toweeklyrest_3(View view) {
        myLog("onClick_driving_toweeklyrest_3");
    }


    public void onClick_compensation_1(View view) {
        myLog("onClick_compensation_1");
    }

    public void onClick_compensation_2(View view) {
        myLog("onClick_compensation_2");
    }

    /**
     * Opens the explanation for the one-week driving figure computed from the 56 h limit in
     * REFRESH_PAGE.
     */
    public void onClick_oneweek_drivingtime(View view) {
        myLog("onClick_oneweek_drivingtime");
        try {
            Intent intent = new Intent(PlanningOverview.this, ExplainFunction.class);
            intent.putExtra("InfoType", "oneweek_drivingtime");
            startActivityForResult(intent, ExplainFunction_activity);
        } catch (Exception e) {
        }
    }

    public void onClick_oneweek_resteddrivingtime(View view) {
        myLog("onClick_oneweek_resteddrivingtime");
        try {
            Intent intent = new Intent(PlanningOverview.this, ExplainFunction.class);
            intent.putExtra("InfoType", "oneweek_resteddrivingtime");

            startActivityForResult(intent, ExplainFunction_activity);
        } catch (Exception e) {
        }
    }

    public void onClick_twoweeks_drivingtime(View view) {
        myLog("onClick_twoweeks_drivingtime");
        try {
            Intent intent = new Intent(PlanningOverview.this, ExplainFunction.class);
            intent.putExtra("InfoType", "twoweeks_drivingtime");

            startActivityForResult(intent, ExplainFunction_activity);
        } catch (Exception e) {
        }
    }

    /**
     * The key sent is "remaining_twoweeks_drivingtime", which differs from the method name.
     */
    public void onClick_twoweeks_resteddrivingtime(View view) {
        myLog("onClick_twoweeks_resteddrivingtime");
        try {
            Intent intent = new Intent(PlanningOverview.this, ExplainFunction.class);
            intent.putExtra("InfoType", "remaining_twoweeks_drivingtime");

            startActivityForResult(intent, ExplainFunction_activity);
        } catch (Exception e) {
        }
    }


    /**
     * Logs the click only; the matching image in REFRESH_PAGE reflects
     * MSettings.CheckBaseOfWorkingTime.
     */
    public void onClick_check_worktime(View view) {
        myLog("onClick_check_worktime");
    }

    /**
     * Opens the explanation for the figure that REFRESH_PAGE derives from the 6 h continuous
     * working-time limit.
     */
    public void onClick_continuously_workingtime(View view) {
        myLog("onClick_daily_workingtime");
        try {
            Intent intent = new Intent(PlanningOverview.this, ExplainFunction.class);
            intent.putExtra("InfoType", "continuosly_workingtime");

            startActivityForResult(intent, ExplainFunction_activity);
        } catch (Exception e) {
        }
    }

    public void onClick_rested_continuously_workingtime(View view) {
        myLog("onClick_rested_dailyworkingtime");
        try {
            Intent intent = new Intent(PlanningOverview.this, ExplainFunction.class);
            intent.putExtra("InfoType", "rested_continuoslyworkingtime");

            startActivityForResult(intent, ExplainFunction_activity);
        } catch (Exception e) {
        }
    }


    /**
     * Opens the dedicated Daily_Workingtime screen rather than ExplainFunction.
     */
    public void onClick_daily_workingtime(View view) {
        myLog("onClick_daily_workingtime");
        try {
            startActivityForResult(new Intent(PlanningOverview.this, Daily_Workingtime.class), Daily_Workingtime_activity);
        } catch (Exception e) {
        }
    }

    public void onClick_rested_dailyworkingtime(View view) {
        myLog("onClick_rested_dailyworkingtime");
        try {
            Intent intent = new Intent(PlanningOverview.this, ExplainFunction.class);
            intent.putExtra("InfoType", "rested_dailyworkingtime");

            startActivityForResult(intent, ExplainFunction_activity);
        } catch (Exception e) {
        }

    }

    public void onClick_weekly_workingtime(View view) {
        myLog("onClick_weekly_workingtime");
        try {
            Intent intent = new Intent(PlanningOverview.this, ExplainFunction.class);
            intent.putExtra("InfoType", "weekly_workingtime");

            startActivityForResult(intent, ExplainFunction_activity);
        } catch (Exception e) {
        }

    }

    public void onClick_rested_weekly_workingtime(View view) {
        myLog("onClick_rested_weekly_workingtime");
        try {
            Intent intent = new Intent(PlanningOverview.this, ExplainFunction.class);
            intent.putExtra("InfoType", "rested_weekly_workingtime");

            startActivityForResult(intent, ExplainFunction_activity);
        } catch (Exception e) {
        }

    }

    public void onClick_average_workingtime(View view) {
        myLog("onClick_average_workingtime");
        try {
            Intent intent = new Intent(PlanningOverview.this, ExplainFunction.class);
            intent.putExtra("InfoType", "average_workingtime");

            startActivityForResult(intent, ExplainFunction_activity);
        } catch (Exception e) {
        }

    }


    /**
     * Sends the key "no_month" to ExplainFunction.
     */
    public void onClick_no_month_for_average_workingtime(View view) {
        myLog("onClick_no_month_for_average_workingtime");
        try {
            Intent intent = new Intent(PlanningOverview.this, ExplainFunction.class);
            intent.putExtra("InfoType", "no_month");

            startActivityForResult(intent, ExplainFunction_activity);
        } catch (Exception e) {
        }

    }

    Handler handler = null;


    /**
     * Idempotent: a second call returns the existing handler. The one-argument Handler(Callback)
     * constructor binds to the calling thread's Looper, here the main thread from onCreate, so
     * MyCallback may touch views directly.
     */
    private Handler createhandlerforthis() {
        myLog("createhandlerforthis");
        if (handler != null) return handler;

        MyCallback callback = new MyCallback();

        return handler = new Handler(callback);
    }

    /**
     * Redraws every figure from MGlobalDriverData and MSettings and is called from MyCallback's
     * REFRESH branch, which catches and logs any exception. MGlobalDriverData.event, its
     * break_history and date, and the views looked up here must all be non-null, or the redraw
     * stops part-way and the rows after the failure keep their old values.
     */
    void REFRESH_PAGE() {
        ImageView day_night_button = (ImageView) findViewById(R.id.day_night_button);

        if (daily_night) {
            day_night_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
            day_night_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.day_icon_128));
        } else {
            day_night_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
            day_night_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.night_icon_128));
        }

        myLog("REFRESH_PAGE");
        ImageView overview_staff = (ImageView) findViewById(R.id.overview_staff);
        // Shows one of two action-bar images depending on event.staff.
        if (MGlobalDriverData.event.staff) {
            overview_staff.setScaleType(ImageView.ScaleType.FIT_CENTER);
            overview_staff.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.actionbar_staff));
        } else {
            overview_staff.setScaleType(ImageView.ScaleType.FIT_CENTER);
            overview_staff.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.actionbar_nostaff));
        }

        ImageView overview_driverstatement = (ImageView) findViewById(R.id.overview_driverstatement);
        // Only the five listed event codes change the icon; any other code leaves the previous
        // drawable in place.
        switch (MGlobalDriverData.event.event_code) {
            case driving:
                overview_driverstatement.setScaleType(ImageView.ScaleType.FIT_CENTER);
                overview_driverstatement.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.drivingwhite));
                break;

            case work:
                overview_driverstatement.setScaleType(ImageView.ScaleType.FIT_CENTER);
                overview_driverstatement.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.otherworkicon));
                break;
            case availability:
                overview_driverstatement.setScaleType(ImageView.ScaleType.FIT_CENTER);
                overview_driverstatement.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.availabilityicon));
                break;
            case rest:
                overview_driverstatement.setScaleType(ImageView.ScaleType.FIT_CENTER);
                overview_driverstatement.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resticon));
                break;
            case d_break:
                overview_driverstatement.setScaleType(ImageView.ScaleType.FIT_CENTER);
                overview_driverstatement.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.breaktime));
                break;
        }

        ImageView overview_bus_driver = (ImageView) findViewById(R.id.overview_bus_driver);
        // INVISIBLE rather than GONE, so the layout keeps the icon's space and the rows do not
        // shift between bus and non-bus settings.
        if (MSettings.ISBUS) {
            overview_bus_driver.setVisibility(View.VISIBLE);
        } else {
            overview_bus_driver.setVisibility(View.INVISIBLE);
        }

        TextView overview_continuosly_drivingtime = (TextView) findViewById(R.id.overview_continuosly_drivingtime);
        // The 4 h 30 min limit is 16200 s. For example, 3 h of continuous driving (10800 s) shows
        // 5400 s (1 h 30 min). Past the limit, a negative value goes to SecToTime.
        overview_continuosly_drivingtime.setText(MAccessories.SecToTime((4 * 60 + 30) * 60 - MGlobalDriverData.event.continuously_driving));

        TextView overview_limited_continuosly_drivingtime = (TextView) findViewById(R.id.overview_limited_continuosly_drivingtime);

        // A non-negative remaining_continuous_driving_time is shown as is. Otherwise only a
        // non-staff bus driver who had night driving gets event.continuously_driving_night,
        // replaced by "-" when it is negative. Every other case shows "-".
        if (MGlobalDriverData.remaining_continuous_driving_time >= 0) {
            overview_limited_continuosly_drivingtime.setText(MAccessories.SecToTime(MGlobalDriverData.remaining_continuous_driving_time));
        } else {
            if ((!MGlobalDriverData.event.staff) && (MGlobalDriverData.event.was_night_driving) && (MSettings.ISBUS)) {
                if (MSettings.ISBUS) {
                    overview_limited_continuosly_drivingtime.setText(MAccessories.SecToTime(MGlobalDriverData.event.continuously_driving_night));
                    if (MGlobalDriverData.event.continuously_driving_night < 0) {
                        overview_limited_continuosly_drivingtime.setText("-");
                    }
                }
            } else {
                overview_limited_continuosly_drivingtime.setText("-");
            }
        }


        TextView overview_break_time = (TextView) findViewById(R.id.overview_break_time);
        TextView overview_rested_breaktime = (TextView) findViewById(R.id.overview_rested_breaktime);

        // The message string is built before myLog checks debug, so event_code and next_minbreak
        // must be non-null here even in non-debug builds.
        myLog("event.event_code = " + MGlobalDriverData.event.event_code.name() + " event.break_history.next_minbreak = " + MGlobalDriverData.event.break_history.next_minbreak.name());

        // Outside a break or rest, fixed targets are shown. With min30 as the next minimum break,
        // 900 s and 1800 s are shown; otherwise 0 s and 2700 s.
        if (!(MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break)) &&
                !(MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest))) {
            if (MGlobalDriverData.event.break_history.next_minbreak.equals(Mtype_of_break.min30)) {
                overview_break_time.setText(MAccessories.SecToTime(15 * 60));
                overview_rested_breaktime.setText(MAccessories.SecToTime(30 * 60));
            } else {
                overview_break_time.setText(MAccessories.SecToTime(0));
                overview_rested_breaktime.setText(MAccessories.SecToTime(45 * 60));
            }
        } else {
            // During a break or rest, dt is the real seconds from event.start_main to
            // MSettings.tachotime. It is the elapsed break time used in the branches below.
            int dt = CAccessories.DatesSubtructInRealSec(MSettings.tachotime, MGlobalDriverData.event.start_main);
            if (MGlobalDriverData.event.break_history.next_minbreak.equals(Mtype_of_break.min30)) {
                // In the min30 case, the remainder comes from availability_time, not dt. For
                // example, availability_time = 1200 s shows dt + 900 in the first field and 600 s
                // remaining. Above 1800 s, the remainder is 0.
                if (MGlobalDriverData.event.availability_time > 30 * 60) {
                    overview_break_time.setText(MAccessories.SecToTime(dt));
                    overview_rested_breaktime.setText(MAccessories.SecToTime(0));
                } else {
                    overview_break_time.setText(MAccessories.SecToTime(dt + 15 * 60));
                    overview_rested_breaktime.setText(MAccessories.SecToTime(30 * 60 - MGlobalDriverData.event.availability_time));
                }
            } else {
                myLog("dt = " + MAccessories.SecToTime(dt));
                // Against the 45 min (2700 s) target: dt = 1500 s shows 1500 s taken and 1200 s
                // left. dt = 3000 s shows 3000 s taken and 0 left, so the remainder never goes
                // negative.
                if (dt > 45 * 60) {
                    overview_break_time.setText(MAccessories.SecToTime(dt));
                    overview_rested_breaktime.setText(MAccessories.SecToTime(0));
                } else {
                    overview_break_time.setText(MAccessories.SecToTime(dt));
                    overview_rested_breaktime.setText(MAccessories.SecToTime(45 * 60 - dt));

                }
            }
        }
        TextView overview_daily_drivintgtime = (TextView) findViewById(R.id.overview_daily_drivintgtime);
        // The 10 h limit is 36000 s minus event.meghosszabbitott_napivezetesiido. For example,
        // 25200 s gives 10800 s (3 h).
        overview_daily_drivintgtime.setText(MAccessories.SecToTime(10 * 60 * 60 - MGlobalDriverData.event.meghosszabbitott_napivezetesiido));

        TextView overview_rested_dailydrivingtime = (TextView) findViewById(R.id.overview_rested_dailydrivingtime);

        // The test is strictly greater than 0, so exactly 0 remaining falls through to
        // real_remaining_daily_driving_time. That value shows as "-" once it is negative.
        if (MGlobalDriverData.remaining_daily_driving_time > 0) {
            overview_rested_dailydrivingtime.setText(MAccessories.SecToTime(MGlobalDriverData.remaining_daily_driving_time));
        } else {
            overview_rested_dailydrivingtime.setText(MAccessories.SecToTime(MGlobalDriverData.real_remaining_daily_driving_time));
            if (MGlobalDriverData.real_remaining_daily_driving_time < 0) {
                overview_rested_dailydrivingtime.setText("-");
            }
        }

        TextView overview_start_rest_date = (TextView) findViewById(R.id.overview_start_rest_date);
        // Date and time of the next daily rest start, both formatted in the time zone of the
        // vehicle's host country code.
        overview_start_rest_date.setText(MAccessories.Month_Day(MGlobalDriverData.daily_rest_start, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
        TextView overview_start_rest_time = (TextView) findViewById(R.id.overview_start_rest_time);

        overview_start_rest_time.setText(MAccessories.Hour_Minutes(MGlobalDriverData.daily_rest_start, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));

        TextView overview_rested_time_to_startrest = (TextView) findViewById(R.id.overview_rested_time_to_startrest);

        // The same fallback as in onCreate, needed because the before() test below cannot take a
        // null tachograph time. It requires event.date to be non-null.
        if (MSettings.tachotime == null) {
            MSettings.tachotime = (Calendar) MGlobalDriverData.event.date.clone();
        }
        // The countdown is shown only while the rest start is still ahead; from the rest start on,
        // the field is blank. DatesSubtructInSec takes the later time first.
        if (MSettings.tachotime.before(MGlobalDriverData.daily_rest_start)) {
            overview_rested_time_to_startrest.setText(MAccessories.SecToTime(MAccessories.DatesSubtructInSec(MGlobalDriverData.daily_rest_start, MSettings.tachotime)));
        } else {
            overview_rested_time_to_startrest.setText("");
        }

        TextView overview_noextended_drivingtime = (TextView) findViewById(R.id.overview_noextended_drivingtime);
        overview_noextended_drivingtime.setText(String.valueOf(MGlobalDriverData.event.lehetseges_meghosszabbitott_napivezetesiido_szama));

        TextView overview_no_reduceddailyrest = (TextView) findViewById(R.id.overview_no_reduceddailyrest);
        overview_no_reduceddailyrest.setText(String.valueOf(MGlobalDriverData.event.no_reduced_daily_rest));

        TextView overview_last_of_next_rest = (TextView) findViewById(R.id.overview_last_of_next_rest);
        overview_last_of_next_rest.setText(MAccessories.SecToTime(MGlobalDriverData.next_mini_daily_rest));

        TextView overview_no_reducedweeklyerest_in_twoweek = (TextView) findViewById(R.id.overview_no_reducedweeklyerest_in_twoweek);
        TextView overview_no_weeklyerest_in_twoweek = (TextView) findViewById(R.id.overview_no_weeklyerest_in_twoweek);

        // Shows the fortnight, even or odd, whose weekly plus reduced weekly rest count is larger;
        // a tie shows odd. For example, odd 1 + 0 = 1 and even 1 + 1 = 2 gives the even figures.
        if ((MGlobalDriverData.event.no_reduced_weekly_rest_fortnight_odd + MGlobalDriverData.event.no_weekly_rest_fortnight_odd) < (MGlobalDriverData.event.no_weekly_rest_fortnight_even + MGlobalDriverData.event.no_reduced_weekly_rest_fortnight_even)) {
            overview_no_reducedweeklyerest_in_twoweek.setText(String.valueOf(MGlobalDriverData.event.no_reduced_weekly_rest_fortnight_even));
            overview_no_weeklyerest_in_twoweek.setText(String.valueOf(MGlobalDriverData.event.no_weekly_rest_fortnight_even));
        } else {
            overview_no_reducedweeklyerest_in_twoweek.setText(String.valueOf(MGlobalDriverData.event.no_reduced_weekly_rest_fortnight_odd));
            overview_no_weeklyerest_in_twoweek.setText(String.valueOf(MGlobalDriverData.event.no_weekly_rest_fortnight_odd));
        }

        TextView overview_no_reduced_weekly_rests_in_four_week = (TextView) findViewById(R.id.overview_no_reduced_weekly_rests_in_four_week);
        overview_no_reduced_weekly_rests_in_four_week.setText(String.valueOf(MGlobalDriverData.no_reduced_weekly_rests_in_four_week));
        TextView no_regular_weekly_rests_in_four_week = (TextView) findViewById(R.id.no_regular_weekly_rests_in_four_week);
        no_regular_weekly_rests_in_four_week.setText(String.valueOf(MGlobalDriverData.no_regular_weekly_rests_in_four_week));


        ClearPossibleWeeklyRests();
        // The loop starts at index 1, so entry 0 is never passed on, and at least two entries are
        // needed for any call.
        if ((MGlobalDriverData.weekly_rest_planning != null) && (MGlobalDriverData.weekly_rest_planning.size() > 1)) {
            for (int i = 1; i < MGlobalDriverData.weekly_rest_planning.size(); i++) {
                SetPossibleWeeklyRests((weekly_restStr) MGlobalDriverData.weekly_rest_planning.get(i), i);
            }
        }
        // 56 h is 201600 s. With event.heti_vezetesiido at 180000 s (50 h), the first field gets
        // 21600 s. The second passes the raw value to the two-argument SecToTime.
        TextView overview_oneweek_drivingtime = (TextView) findViewById(R.id.overview_oneweek_drivingtime);
        TextView overview_oneweek_resteddrivingtime = (TextView) findViewById(R.id.overview_oneweek_resteddrivingtime);

        // 56 h is 201600 s. The first field shows the amount used and the second what is left of
        // it, with a minus sign once the limit is passed.
        overview_oneweek_drivingtime.setText(MAccessories.SecToTime(56 * 60 * 60 - MGlobalDriverData.event.heti_vezetesiido));
        overview_oneweek_resteddrivingtime.setText(MAccessories.SecToTime(true, MGlobalDriverData.event.heti_vezetesiido));


        TextView overview_twoweeks_drivingtime = (TextView) findViewById(R.id.overview_twoweeks_drivingtime);
        TextView overview_twoweeks_rested_drivingtime = (TextView) findViewById(R.id.overview_twoweeks_rested_drivingtime);

        // Uses the smaller of the even and odd two-week driving totals; a tie uses the even one.
        // The limit is 90 h = 324000 s. With even = 60 h and odd = 40 h, the first field gets
        // 324000 − 144000 = 180000 s.
        if (MGlobalDriverData.event.ketheti_vezetesiido_paros > MGlobalDriverData.event.ketheti_vezetesiido_paratlan) {
            overview_twoweeks_drivingtime.setText(MAccessories.SecToTime(90 * 60 * 60 - MGlobalDriverData.event.ketheti_vezetesiido_paratlan));
            overview_twoweeks_rested_drivingtime.setText(MAccessories.SecToTime(true, MGlobalDriverData.event.ketheti_vezetesiido_paratlan));
        } else {
            overview_twoweeks_drivingtime.setText(MAccessories.SecToTime(90 * 60 * 60 - MGlobalDriverData.event.ketheti_vezetesiido_paros));
            overview_twoweeks_rested_drivingtime.setText(MAccessories.SecToTime(true, MGlobalDriverData.event.ketheti_vezetesiido_paros));
        }
        TextView overview_continuously_workingtime = (TextView) findViewById(R.id.overview_continuously_workingtime);
        // The 6 h limit is 21600 s minus ContinuouslyWorkingTime. The second row shows the raw
        // ContinuouslyWorkingTime.
        overview_continuously_workingtime.setText(MAccessories.SecToTime(6 * 60 * 60 - MGlobalDriverData.event.ContinuouslyWorkingTime));

        TextView overview_remained_continuously_workingtime = (TextView) findViewById(R.id.overview_remained_continuously_workingtime);
        overview_remained_continuously_workingtime.setText(MAccessories.SecToTime(MGlobalDriverData.event.ContinuouslyWorkingTime));

        ImageView overview_check_worktime = (ImageView) findViewById(R.id.overview_check_worktime);
        overview_check_worktime.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // CheckBaseOfWorkingTime
        if (MSettings.CheckBaseOfWorkingTime) {
            // A failed drawable lookup is logged through myLogAlways, which ignores the debug
            // flag. The image then keeps whatever it showed before.
            try {
                overview_check_worktime.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yes_32));
            } catch (Exception e) {
                String s = e.getMessage();
                myLogAlways("CheckBaseOfWorkingTime yes exception = " + s);

            }
        } else {
            try {
                overview_check_worktime.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_32));
            } catch (Exception e) {
                String s = e.getMessage();
                myLogAlways("CheckBaseOfWorkingTime no exception = " + s);
            }
        }

        TextView overview_daily_workingtime = (TextView) findViewById(R.id.overview_daily_workingtime);
        // Uses the same 10 h (36000 s) base as daily driving, minus SumDailyWorkingTime.
        overview_daily_workingtime.setText(MAccessories.SecToTime(10 * 60 * 60 - MGlobalDriverData.event.SumDailyWorkingTime));

        ImageView overview_was_nightwork = (ImageView) findViewById(R.id.overview_was_nightwork);
        // The icon follows was_night_driving, while the text below follows the separate
        // WasNightWork flag, so the two can disagree.
        if (MGlobalDriverData.event.was_night_driving) {
            overview_was_nightwork.setVisibility(View.VISIBLE);
        } else {
            overview_was_nightwork.setVisibility(View.INVISIBLE);
        }


        TextView overview_rested_dailyworkingtime = (TextView) findViewById(R.id.overview_rested_dailyworkingtime);
        // Blank unless WasNightWork is set; then the raw SumDailyWorkingTime is shown.
        if (!MGlobalDriverData.event.WasNightWork) {
            overview_rested_dailyworkingtime.setText("");
        } else
            overview_rested_dailyworkingtime.setText(MAccessories.SecToTime(MGlobalDriverData.event.SumDailyWorkingTime));

        TextView overview_weekly_workingtime = (TextView) findViewById(R.id.overview_weekly_workingtime);
        // The weekly rows show SumWeeklyWorkingTimeReal and SumWeeklyWorkingTime as they are, with
        // no limit subtracted.
        overview_weekly_workingtime.setText(MAccessories.SecToTime(MGlobalDriverData.event.SumWeeklyWorkingTimeReal));

        TextView overview_rested_weeklyworkingtime = (TextView) findViewById(R.id.overview_rested_weeklyworkingtime);
        overview_rested_weeklyworkingtime.setText(MAccessories.SecToTime(MGlobalDriverData.event.SumWeeklyWorkingTime));

        TextView overview_average_workingtime = (TextView) findViewById(R.id.overview_average_workingtime);
        overview_average_workingtime.setText(MAccessories.SecToTime(MGlobalDriverData.event.AverageWeeklyWorkingTime));


        TextView overview_no_month_for_average_workingtime = (TextView) findViewById(R.id.overview_no_month_for_average_workingtime);


    }

    private void ClearPossibleWeeklyRests() {

    }

    private void SetPossibleWeeklyRests(weekly_restStr weekly_restStr, int i) {

    }

    /**
     * Maps a weekly rest type to its required length in seconds. Reduced and normal types use
     * MAETRConstants. The two bus types use 69 h (248400 s) and 90 h (324000 s). Any other type
     * returns 0.
     */
    private int Lastweeklyrest(type_of_rest type_of_rest) {
        switch (type_of_rest) {
            case forced_reduced_weekly_rest:
            case reduced_weekly_rest:
                return MAETRConstants.reduced_weekly_rest_t;

            case forced_normal_weekly_rest:
            case normal_weekly_rest:
                return MAETRConstants.weekly_rest_t;

            case bus_normal_reduced_weeklyrest:
                return 69 * 60 * 60;

            case bus_normal_normal_weeklyrest:
                return 90 * 60 * 60;
        }
        return 0;
    }

    /**
     * Each branch sets the same views, alternating grey and white row backgrounds, so each toggle
     * fully overwrites the other palette. A view added to one branch must also be added to the
     * other, or it keeps the colours of the previous mode.
     */
    private void daily_night_background() {
        ImageView day_night_button = (ImageView) findViewById(R.id.day_night_button);

        if (daily_night) {
            day_night_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
            day_night_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.day_icon_128));

        } else {
            day_night_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
            day_night_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.night_icon_128));
        }
        LinearLayout continuosly_driving_row = (LinearLayout) findViewById(R.id.continuosly_driving_row);
        TextView overview_continuosly_drivingtime = (TextView) findViewById(R.id.overview_continuosly_drivingtime);
        TextView overview_limited_continuosly_drivingtime = (TextView) findViewById(R.id.overview_limited_continuosly_drivingtime);

        LinearLayout break_row = (LinearLayout) findViewById(R.id.break_row);

        LinearLayout       daily_driving_row=(LinearLayout) findViewById(R.id.daily_driving_row);
        TextView overview_daily_drivintgtime=(TextView) findViewById(R.id.overview_daily_drivintgtime);
        TextView overview_rested_dailydrivingtime=(TextView) findViewById(R.id.overview_rested_dailydrivingtime);

        LinearLayout possible_reduceddailyrest_new_rest_row=(LinearLayout) findViewById(R.id.possible_reduceddailyrest_new_rest_row);
        TextView overview_start_rest_date = (TextView) findViewById(R.id.overview_start_rest_date);
        TextView overview_start_rest_time = (TextView) findViewById(R.id.overview_start_rest_time);
        TextView overview_rested_time_to_startrest = (TextView) findViewById(R.id.overview_rested_time_to_startrest);

        LinearLayout no_weekly_rest_row=(LinearLayout) findViewById(R.id.no_weekly_rest_row);
        TextView overview_noextended_drivingtime=(TextView) findViewById(R.id.overview_noextended_drivingtime);

        LinearLayout two_weekly_driving_row=(LinearLayout) findViewById(R.id.two_weekly_driving_row);
        TextView overview_twoweeks_drivingtime=(TextView) findViewById(R.id.overview_twoweeks_drivingtime);
        TextView overview_twoweeks_rested_drivingtime=(TextView) findViewById(R.id.overview_twoweeks_rested_drivingtime);

        LinearLayout        weekly_driving_row=(LinearLayout) findViewById(R.id.weekly_driving_row);
        TextView overview_oneweek_drivingtime=(TextView) findViewById(R.id.overview_oneweek_drivingtime);
        TextView overview_oneweek_resteddrivingtime=(TextView) findViewById(R.id.overview_oneweek_resteddrivingtime);

        LinearLayout weekly_rests_row=(LinearLayout) findViewById(R.id.weekly_rests_row);
        LinearLayout international_row=(LinearLayout) findViewById(R.id.international_row);
        LinearLayout working_time_definition_row=(LinearLayout) findViewById(R.id.working_time_definition_row);
        TextView workingtime_text=(TextView) findViewById(R.id.workingtime_text);
        TextView plus1=(TextView) findViewById(R.id.plus1);
        TextView plus2=(TextView) findViewById(R.id.plus2);

        LinearLayout  continuously_working_time_row=(LinearLayout) findViewById(R.id.continuously_working_time_row);
        LinearLayout daily_working_time_row=(LinearLayout) findViewById(R.id.daily_working_time_row);
        LinearLayout weekly_working_time_row=(LinearLayout) findViewById(R.id.weekly_working_time_row);
        LinearLayout       average_working_time_row=(LinearLayout) findViewById(R.id.average_working_time_row);


        if (daily_night) {
            continuosly_driving_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_dailygreybackground));
            overview_continuosly_drivingtime.setTextColor(ContextCompat.getColor(this, R.color.overview_dailyblueletter));
            overview_limited_continuosly_drivingtime.setTextColor(ContextCompat.getColor(this, R.color.overview_dailyblueletter));

            break_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_dailywhite));

            daily_driving_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_dailygreybackground));
            overview_daily_drivintgtime.setTextColor(ContextCompat.getColor(this, R.color.overview_dailyblueletter));
            overview_rested_dailydrivingtime.setTextColor(ContextCompat.getColor(this, R.color.overview_dailyblueletter));

            possible_reduceddailyrest_new_rest_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_dailywhite));
            overview_start_rest_date.setTextColor(ContextCompat.getColor(this, R.color.overview_dailyblueletter));
            overview_start_rest_time.setTextColor(ContextCompat.getColor(this, R.color.overview_dailyblueletter));
            overview_rested_time_to_startrest.setTextColor(ContextCompat.getColor(this, R.color.overview_dailyblueletter));

            no_weekly_rest_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_dailygreybackground));
            overview_noextended_drivingtime.setTextColor(ContextCompat.getColor(this, R.color.overview_dailyblueletter));

            two_weekly_driving_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_dailywhite));
            overview_twoweeks_drivingtime.setTextColor(ContextCompat.getColor(this, R.color.overview_dailyblueletter));
            overview_twoweeks_rested_drivingtime.setTextColor(ContextCompat.getColor(this, R.color.overview_dailyblueletter));


            weekly_driving_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_dailygreybackground));
            overview_oneweek_drivingtime.setTextColor(ContextCompat.getColor(this, R.color.overview_dailyblueletter));
            overview_oneweek_resteddrivingtime.setTextColor(ContextCompat.getColor(this, R.color.overview_dailyblueletter));


            weekly_rests_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_dailywhite));
            international_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_dailygreybackground));

            working_time_definition_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_dailywhite));
            workingtime_text.setTextColor(ContextCompat.getColor(this, R.color.overview_dailyblueletter));
            plus1.setTextColor(ContextCompat.getColor(this, R.color.overview_dailyblueletter));
            plus2.setTextColor(ContextCompat.getColor(this, R.color.overview_dailyblueletter));

            continuously_working_time_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_dailygreybackground));

            daily_working_time_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_dailywhite));

            weekly_working_time_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_dailygreybackground));

            average_working_time_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_dailywhite));


        } else {
            continuosly_driving_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_nighgreybackground));
            overview_continuosly_drivingtime.setTextColor(ContextCompat.getColor(this, R.color.overview_nightblueletter));
            overview_limited_continuosly_drivingtime.setTextColor(ContextCompat.getColor(this, R.color.overview_nightblueletter));

            break_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_nightwhite));

            daily_driving_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_nighgreybackground));
            overview_daily_drivintgtime.setTextColor(ContextCompat.getColor(this, R.color.overview_nightblueletter));
            overview_rested_dailydrivingtime.setTextColor(ContextCompat.getColor(this, R.color.overview_nightblueletter));

            possible_reduceddailyrest_new_rest_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_nightwhite));
            overview_start_rest_date.setTextColor(ContextCompat.getColor(this, R.color.overview_nightblueletter));
            overview_start_rest_time.setTextColor(ContextCompat.getColor(this, R.color.overview_nightblueletter));
            overview_rested_time_to_startrest.setTextColor(ContextCompat.getColor(this, R.color.overview_nightblueletter));

            no_weekly_rest_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_nighgreybackground));
            overview_noextended_drivingtime.setTextColor(ContextCompat.getColor(this, R.color.overview_nightblueletter));

            two_weekly_driving_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_nightwhite));
            overview_twoweeks_drivingtime.setTextColor(ContextCompat.getColor(this, R.color.overview_nightblueletter));
            overview_twoweeks_rested_drivingtime.setTextColor(ContextCompat.getColor(this, R.color.overview_nightblueletter));


            weekly_driving_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_nighgreybackground));
            overview_oneweek_drivingtime.setTextColor(ContextCompat.getColor(this, R.color.overview_nightblueletter));
            overview_oneweek_resteddrivingtime.setTextColor(ContextCompat.getColor(this, R.color.overview_nightblueletter));

            weekly_rests_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_nightwhite));
            international_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_nighgreybackground));

            working_time_definition_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_nightwhite));
            workingtime_text.setTextColor(ContextCompat.getColor(this, R.color.overview_nightblueletter));
            plus1.setTextColor(ContextCompat.getColor(this, R.color.overview_nightblueletter));
            plus2.setTextColor(ContextCompat.getColor(this, R.color.overview_nightblueletter));

            continuously_working_time_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_nighgreybackground));

            daily_working_time_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_nightwhite));

            weekly_working_time_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_nighgreybackground));

            average_working_time_row.setBackgroundColor(ContextCompat.getColor(this, R.color.overview_nightwhite));

        }
    }

    Context context = null;
    /**
     * Read once when the activity is constructed, so changing CGlobalDatas.Debug_version later
     * does not affect this instance's logging.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Log tag for every helper below.
     */
    String group = "PlanningOverview";

    /**
     * The guard checks this activity's handler, not the service's, so nothing is sent after
     * destroy or minimize. The service handler itself must be non-null. what carries the enum
     * ordinal, which the receiver decodes the same way MyCallback does, so both sides need the
     * same CGlobalHandlerTypes order.
     */
    private void sendmessagetohandlerMiniManagerService(CGlobalHandlerTypes handlerTypes) {
        if (handler == null) return;

        Message message = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        message.what = handlerTypes.ordinal();
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(message);
    }

    /**
     * Same as the one-argument form, but attaches data as message.obj.
     */
    private void sendmessagetohandlerMiniManagerService(CGlobalHandlerTypes handlerTypes, TachographTimeEventStr data) {
        if (handler == null) return;

        Message message = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        message.what = handlerTypes.ordinal();
        message.obj = data;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(message);
    }

    /**
     * Guarded on the static enduserhandler, so it does nothing until outside code sets that
     * handler.
     */
    private void sendmessagetoenduserhandler(CGlobalHandlerTypes handlerTypes) {
        if (enduserhandler == null) return;
        final Message message = enduserhandler.obtainMessage();
        message.what = handlerTypes.ordinal();
        enduserhandler.sendMessage(message);
    }

    /**
     * Posts to this activity's own handler, so the message is handled on the main thread by
     * MyCallback.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes handlerTypes, TachographTimeEventStr data) {
        if (handler == null) return;
        final Message message = handler.obtainMessage();
        message.obj = data;
        message.what = handlerTypes.ordinal();
        handler.sendMessage(message);
    }

    private void sendmessagetohandler(CGlobalHandlerTypes handlerTypes) {
        if (handler == null) return;

        final Message message = handler.obtainMessage();
        message.what = handlerTypes.ordinal();
        handler.sendMessage(message);
    }

    /**
     * Forwards to the two-argument overload, which writes only to Log.e and not to
     * CAccessories.myLog.
     */
    private void myLoge(String s) {
        if (!debug) return;

        myLoge(group, s);
    }

    /**
     * Writes to Log.e and also to CAccessories.myLog, and only in debug builds. A null message is
     * logged as the text "null".
     */
    private void myLog(String s) {
        if (!debug) return;
        if (s == null) s = "null";

        myLoge(group, s);
        CAccessories.myLog(group, s);
    }

    /**
     * Ignores the debug flag and is used for exceptions that should show up in release builds too.
     */
    private void myLogAlways(String s) {
        if (s == null) s = "null";

        Log.e(group, s);
        CAccessories.myLog(group, s);
    }

    private void myLoge(String group, String text) {
        if (!debug) return;

        Log.e(group, text);
    }

    private void myLog(String group, String text) {
        if (!debug) return;

        Log.e(group, text);
        CAccessories.myLog(group, text);
    }

    /**
     * A null event logs only the group text. Otherwise cardStatements and driverEventType must be
     * non-null, because name() is called on both while the string is built.
     */
    private void myLog(String group, TachographTimeEventStr TachographTimeEvent) {
        if (!debug) return;

        if (TachographTimeEvent == null) {
            myLog(group);
        } else {
            myLog(group
                    .concat(" driver_id = ")
                    .concat(String.valueOf(TachographTimeEvent.DriverId))
                    .concat(" tachographtime =")
                    .concat(LAccessories.DatetoyyyyMMddHHmmss(TachographTimeEvent.tachographtime))
                    .concat(" card_statement = ").concat(TachographTimeEvent.cardStatements.name())
                    .concat(" driverEventType = ").concat(String.valueOf(TachographTimeEvent.driverEventType.name()))
                    .concat(" duration = ").concat(String.valueOf(TachographTimeEvent.duration))
            );
        }
    }

    private void myLog(String text, MAETRstr aetrstr) {
        if (!debug) return;

        MAccessories.myLog(group, text, aetrstr);
    }

    /**
     * Runs on the Looper the handler was built on, which is the main thread here. Returning true
     * always consumes the message, so Handler's own handleMessage is never reached.
     */
    class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Decodes what as an ordinal; a value outside CGlobalHandlerTypes.values throws
            // ArrayIndexOutOfBoundsException on the main thread.
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[(msg.what)];
            myLog("handlerTypes = " + handlerTypes.name());
            switch (handlerTypes) {
                case introduceplay:
                    try {
                        // Opens a public video link with ACTION_VIEW; the catch covers devices
                        // with no app to handle it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/XaE1Pj34xwA"));
                        startActivity(intent);
                        break;
                    } catch (Exception e) {
                        break;
                    }
                case CheckLastJsontachographTime:
                    if (MSettings.LastJsontachographTime != null)
                    {
                        // 21600 s is 6 h. Only when the last JSON tachograph time is more than 6 h
                        // old is anything done, and that is a debug log line.
                        if (MAccessories.DatesAddSec(MSettings.LastJsontachographTime, 21600).before(MAccessories.CalendarNowUTC()))
                        {
                            myLog("ReadTachographTimeEvent by LastJsontachographTime");
                        }
                    }
                    break;
                case REFRESH_PAGES:
                case REFRESH_PAGES_Planning:
                    try {
                        // Both refresh types first tell the end-user handler and then redraw. The
                        // catch logs failures always, so a bad field in REFRESH_PAGE does not
                        // crash the UI thread.
                        sendmessagetoenduserhandler(CGlobalHandlerTypes.REFRESH_PAGES_Planning);
                        REFRESH_PAGE();
                    }
                    catch (Exception e)
                    {
                        myLogAlways("REFRESH_PAGES_Planning exception = " + e.getMessage());
                    }
                    break;
                // "Switched on" selects the night palette by setting daily_night to false, the
                // reverse of the flag's literal sense.
                case Night_Mode_SwitchedOn:
                    daily_night = false;
                    daily_night_background();
                    break;
                case Night_Mode_SwitchedOff:
                    daily_night = true;
                    daily_night_background();
                    break;
                default:
                    break;
            }

            return true;
        }

    }

    /**
     * Accepts clicks and does nothing.
     */
    public void onNoThing(View view)
    {

    }
}
