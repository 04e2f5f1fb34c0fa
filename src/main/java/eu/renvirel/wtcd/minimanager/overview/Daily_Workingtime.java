/*
 * Shows the driver's daily working time: time worked against a 10-hour day, when the last daily
 * rest ended, how long the current work period has run, and what limits the day. onCreate sets up
 * the demo watermark, registers this screen's Handler in PlanningOverview.enduserhandler and fills
 * the views at once by calling REFRESH_PAGE. Later REFRESH_PAGES_Planning messages on that shared
 * handler refill them. Every figure comes from the shared MGlobalDriverData.event. The shared
 * handler reference is cleared on back, on close and on destroy.
 */
package eu.renvirel.wtcd.minimanager.overview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Miki.WaterMarkLinearLayout;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRConstants;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolUtc;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;

import java.util.Calendar;
import java.util.Locale;

public class Daily_Workingtime extends Activity {

    Handler handler = null;
    Boolean debug = CGlobalDatas.Debug_version;
    String group = "Daily_Workingtime";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily__workingtime);
        WaterMarkLinearLayout container = (WaterMarkLinearLayout) findViewById(R.id.continuously_drivingtime_container);

        // Demo mode stays on only while showdebugtext is set; otherwise it is switched off
        // globally, not just for this screen.
        if (CGlobalDatas.DemoMode && !CGlobalDatas.showdebugtext) CGlobalDatas.DemoMode = false;
        // The watermark follows the flag as it stands after that check.
        container.EnableShowDemo(CGlobalDatas.DemoMode);
        PlanningOverview.enduserhandler = createhandlerforthis();
        // Called directly rather than through a queued message, so the views are filled before the
        // screen is first drawn.
        REFRESH_PAGE();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        String language = MSettings.LocalLanguage;

        if (language == null) {
            language = Locale.getDefault().getLanguage();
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

    @Override
    public void onBackPressed() {

        // Cleared before the default back handling finishes the activity.
        PlanningOverview.enduserhandler = null;

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points at this screen's handler, so a reference set by another
        // screen after this one is left alone.
        if (PlanningOverview.enduserhandler == handler) PlanningOverview.enduserhandler = null;
        // Drops queued refresh messages, so none runs after destruction.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void onCloseActivity(View v) {

        PlanningOverview.enduserhandler = null;
        finish();


    }

    private Handler createhandlerforthis() {
        if (handler != null) return handler;
        MyCallback handlerCallback = new MyCallback();
        handler = new Handler(handlerCallback);
        return handler;
    }

    class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // what holds an enum ordinal, and an out-of-range value throws here. Types other than
            // REFRESH_PAGES_Planning are ignored but still reported as handled.
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];

            myLog("handlerTypes = " + handlerTypes.name());

            switch (handlerTypes) {

                case REFRESH_PAGES_Planning:
                    // A failed refresh is logged even without debug, and the old values stay on
                    // screen.
                    try {
                        REFRESH_PAGE();
                    } catch (Exception e) {
                        myLogAlways("REFRESH_PAGES_Planning exception = " + e.getMessage());
                    }
                    break;


            }

            return true;
        }
    }

    void REFRESH_PAGE() {
        TextView overview_daily_workingtime = (TextView) findViewById(R.id.overview_daily_workingtime);
        // 36000 s, the day length that the worked time is measured against.
        int dailyworktime = (10 * 60 * 60);

        // SumDailyWorkingTime is what is left of the 10 h, so this is the time worked. Example:
        // 28800 (8 h left) gives 7200 s; past 10 h worked it is negative and this passes 10 h.
        int remainworktime = dailyworktime - MGlobalDriverData.event.SumDailyWorkingTime;
        overview_daily_workingtime.setText(MAccessories.SecToTime(remainworktime));

        TextView overview_end_of_lastrest = (TextView) findViewById(R.id.end_of_lastrest);
        // The end of the last rest is event.date moved back by daily_rest_max minus oneday_rest;
        // if oneday_rest equals daily_rest_max, it is event.date itself. Staff events use the
        // staff_ pair of values instead.
        Calendar end_oflastrest = CAccessories.DatesAddSec(MGlobalDriverData.event.date, -(MAETRConstants.daily_rest_max - MGlobalDriverData.event.oneday_rest));
        if (MGlobalDriverData.event.staff)
            end_oflastrest = CAccessories.DatesAddSec(MGlobalDriverData.event.date, -(MAETRConstants.staff_daily_rest_max - MGlobalDriverData.event.staff_oneday_rest));

        // Date and time are joined by a space, both in the vehicle host country's time zone.
        overview_end_of_lastrest.setText(MAccessories.Month_Day(end_oflastrest, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)).concat(" ").concat(MAccessories.Hour_Minutes(end_oflastrest, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode))));

        TextView currentworkingtime = (TextView) findViewById(R.id.currentworkingtime);

        if (MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.work) && MGlobalDriverData.event != null) {
            // Seconds from start_main to date. Example: a work event that started at 08:00, with
            // date at 10:30, gives 9000 s formatted by SecToTime. Other event codes show "--".
            currentworkingtime.setText(CAccessories.SecToTime(CAccessories.DatesSubtructInRealSec(MGlobalDriverData.event.start_main, MGlobalDriverData.event.date)));
        } else {
            currentworkingtime.setText("--");
        }

        TextView limitedby = (TextView) findViewById(R.id.limited_by);
        // Night work selects the night-work label; otherwise the start-rest label is shown.
        if (MGlobalDriverData.event != null && MGlobalDriverData.event.WasNightWork) {

            limitedby.setText(getString(R.string.MLimited_by_night_work));

        } else {
            limitedby.setText(getString(R.string.Start_rest));
        }


    }

    private void myLoge(String message) {
        if (!debug) return;
        myLoge(group, message);
    }

    /**
     * Writes to Logcat and to CAccessories.myLog, only when debug is on; a null message becomes
     * "null".
     */
    private void myLog(String message) {
        if (!debug) return;
        if (message == null) message = "null";
        myLoge(group, message);
        CAccessories.myLog(group, message);
    }

    /**
     * Ignores the debug flag, so refresh failures are always recorded.
     */
    private void myLogAlways(String message) {
        if (message == null) message = "null";
        Log.e(group, message);
        CAccessories.myLog(group, message);
    }

    private void myLoge(String tag, String message) {
        if (!debug) return;
        Log.e(tag, message);
    }

    private void myLog(String tag, String message) {
        if (!debug) return;
        Log.e(tag, message);
        CAccessories.myLog(tag, message);
    }

    /**
     * Writes one line with driver id, tachograph time, card statement, event type and duration; a
     * null event logs the tag alone.
     */
    private void myLog(String tag, TachographTimeEventStr event) {

        if (!debug) return;
        if (event == null) {
            myLog(tag);
            return;
        }
        myLog(tag.concat(" driver_id = ").concat(String.valueOf(event.DriverId))
                .concat(" tachographtime =").concat(LAccessories.DatetoyyyyMMddHHmmss(event.tachographtime))
                .concat(" card_statement = ").concat(event.cardStatements.name())
                .concat(" driverEventType = ").concat(String.valueOf(event.driverEventType.name()))
                .concat(" duration = ").concat(String.valueOf(event.duration)));

    }

    private void myLog(String tag, MAETRstr str) {
        if (!debug) return;
        MAccessories.myLog(group, tag, str);
    }


    /**
     * Empty click target; taps on views bound to it do nothing.
     */
    public void onNoThing(View view) {
    }


}
