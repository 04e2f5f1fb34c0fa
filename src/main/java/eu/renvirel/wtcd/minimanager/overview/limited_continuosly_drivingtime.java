/*
 * Shows the driver's remaining continuous driving time, the break currently owed, what is limiting
 * driving, and an estimated distance that can still be covered. onCreate puts this page's Handler
 * into the static PlanningOverview.enduserhandler and queues a refresh message. The handler
 * redraws the page from MGlobalDriverData, then starts a background thread that computes an
 * average speed from the odometers and posts it back as an AverageSpeed message, which writes it
 * into the speed field. Later refreshes read that field to work out the distance.
 * attachBaseContext applies the language stored in MSettings before any resources load.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.CountAverageSpeed;
import eu.renvirel.stygy.commonlibrary.Miki.WaterMarkLinearLayout;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_break;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.Locale;

public class limited_continuosly_drivingtime extends Activity {
    Handler handler = null;
    /**
     * Gates every logging helper except myLogAlways.
     */
    Boolean debug = CGlobalDatas.Debug_version;

    /**
     * Log tag used by all the logging helpers.
     */
    String group = "continuosly_drivingtime";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limited_continuosly_drivingtime);

        final WaterMarkLinearLayout page_layout = findViewById(R.id.limited_coontinuously_drivingtime_container);
        // Demo mode is switched off in the shared static, not only for this page, whenever debug
        // text is hidden.
        if (CGlobalDatas.DemoMode) {
            if (!CGlobalDatas.showdebugtext) {
                CGlobalDatas.DemoMode = false;
            }
        }
        page_layout.EnableShowDemo(CGlobalDatas.DemoMode);

        // Other components post refresh messages to this page through this static. onCloseActivity
        // and onDestroy clear it.
        PlanningOverview.enduserhandler = this.createhandlerforthis();
        setFinishOnTouchOutside(true);
        // The message is queued on the current thread's looper, so the first redraw runs after
        // onCreate returns and the views exist.
        sendmessagetohandler(CGlobalHandlerTypes.REFRESH_PAGES_Planning);

    }//oncreate

    public void onCloseActivity(View view) {
        // Clears the static unconditionally, unlike onDestroy.
        PlanningOverview.enduserhandler = null;
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the static only if it still holds this instance's handler, so a handler installed
        // by a newer instance is not wiped.
        if (PlanningOverview.enduserhandler == handler) {
            PlanningOverview.enduserhandler = null;
        }
        super.onDestroy();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here makes every later getString resolve in the chosen
        // language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        String language = MSettings.LocalLanguage;
        // On first use the device language is stored into the settings, so later pages reuse it.
        if (language == null) {
            language = Locale.getDefault().getLanguage();
            MSettings.LocalLanguage = language;
        }
        Locale locale = new Locale(language);
        // This changes the process-wide default, which also sets the decimal separator used by
        // String.format in REFRESH_PAGE.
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


    private Handler createhandlerforthis() {
        // Repeated calls return the same handler, so the instance stored in the static matches the
        // one onDestroy compares against.
        if (this.handler != null) {return this.handler;}

        class MyCallback implements Handler.Callback {
            public boolean handleMessage(Message msg) {


                // msg.what holds the enum ordinal written by sendmessagetohandler and is mapped
                // back to the constant here.
                CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
                myLog("handlerTypes = " + handlerTypes.name());
                switch (handlerTypes) {
                    case AverageSpeed:
                        try {
                            // obj is the Double boxed by the two-argument sendmessagetohandler and
                            // is unboxed here.
                            double speed = (double) msg.obj;
                            EditText averagespeed = findViewById(R.id.averagespeed);
                            averagespeed.setText(String.valueOf(speed));
                        } catch (Exception e) {
                            myLogAlways("REFRESH_PAGES_Planning exception = " + e.getMessage());
                        }

                        break;
                    case REFRESH_PAGES_Planning:
                        try {
                            REFRESH_PAGE();
                        } catch (Exception e) {
                            myLogAlways("REFRESH_PAGES_Planning exception = " + e.getMessage());
                        }
                        // The speed calculation runs off the UI thread, and its result comes back
                        // through the handler so the EditText is only touched on the handler's
                        // thread.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // With no database the speed field keeps its current text.
                                if (MiniGlobalDatas.database == null) {
                                    return;
                                }
                                double md = CountAverageSpeed.countAverageSpeed(MSettings.Odometers);
                                sendmessagetohandler(CGlobalHandlerTypes.AverageSpeed, md);

                            }
                        });

                        thread.start();

                        break;

                }
                return true;
            }
        }

        MyCallback mycallback = new MyCallback();
        this.handler = new Handler(mycallback);

        return this.handler;
    }


    /**
     * Redraws four views in order; remaining_driving_time, set in the first section, feeds the
     * distance estimate at the end.
     */
    void REFRESH_PAGE() {

        TextView view = findViewById(R.id.overview_limited_continuosly_drivingtime);
        int remaining_driving_time; // remaining continuous_driving_time

        // A non-negative remaining time is shown directly.
        if ( MGlobalDriverData.remaining_continuous_driving_time >= 0) {

            view.setText(MAccessories.SecToTime(remaining_driving_time = MGlobalDriverData.remaining_continuous_driving_time));


        } else {

            // A negative remaining time falls back to the night continuous-driving value only for
            // a non-staff bus driver after night driving; otherwise "-" is shown and 0 is used for
            // the distance.
            if (!(MGlobalDriverData.event.staff) && MGlobalDriverData.event.was_night_driving && MSettings.ISBUS) {


                view.setText(MAccessories.SecToTime(remaining_driving_time = MGlobalDriverData.event.continuously_driving_night));
                // A negative night value replaces the text just set with "-" and counts as 0.
                if (MGlobalDriverData.event.continuously_driving_night <  0) {
                    view.setText("-");
                    remaining_driving_time = 0;
                }
            } else {
                view.setText("-"); remaining_driving_time = 0;
            }
        }


        view = findViewById(R.id.overview_break_time);


        // During a break or rest the availability time is shown; otherwise 15 minutes are shown
        // when the next minimum break is min30, and zero in any other case.
        if (MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break)
                ||
                MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest)) {
            myLog("availability_time = " + MAccessories.SecToTime(MGlobalDriverData.event.availability_time));
            view.setText(MAccessories.SecToTime(MGlobalDriverData.event.availability_time));


        } else {

            if (MGlobalDriverData.event.break_history.next_minbreak.equals(Mtype_of_break.min30)) {
                view.setText(MAccessories.SecToTime(15 * 60));
            } else {
                view.setText(MAccessories.SecToTime(0));
            }
        }

        view = (TextView) findViewById(R.id.limited);
        myLog("case_of_continuous_driving_limit = " + MGlobalDriverData.case_of_continuous_driving_limit.name());

        // The limiting reason is set only when the event date is before the daily rest start;
        // otherwise the label keeps whatever text it already had.
        if ((MGlobalDriverData.event.date!=null)&&(MGlobalDriverData.event.date.before(MGlobalDriverData.daily_rest_start))) {
            switch (MGlobalDriverData.case_of_continuous_driving_limit) {
                case normal:
                    view.setText(getString(R.string.daily_driving_time));
                    break;

                case extended_driving:
                    view.setText(getString(R.string.daily_driving_time));
                    break;

                case drivingtill22hours:
                    view.setText(R.string.limited_by_22_hour);
                    break;

                case ContinuouslyWorkingTime:
                    view.setText(getString(R.string.Continuously_working_time));
                    break;

                case driving_until_eof_day:

                    view.setText(getString(R.string.MLimited_by_start_rest));

                    break;

            }
            // Auto-sizes the label between 4 and 60 in steps of 1, with unit code 1, which is dp.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view,4,60,1,1);
        }
        view = (TextView) findViewById(R.id.distance);



        Double averagespeed = 0d;


        EditText odometertext = findViewById(R.id.averagespeed);

        // Text that cannot be parsed falls back to 70.
        try {
            averagespeed = Double.valueOf(odometertext.getText().toString().trim());
        } catch (Exception ce) {
            averagespeed = 70d;
        }
        // Values below 10 are treated as unusable and also become 70.
        if (averagespeed < 10d) {
            averagespeed = 70d;
        }

        // Speed times remaining hours, for example speed 80 with 5400 s left gives 80 × 1.5 =
        // 120.0.
        Double distance = averagespeed *
                (Double.valueOf((double) remaining_driving_time) / 3600d);



        view.setText(String.format("%.1f", distance));
    }


    /**
     * Messages are silently dropped if the handler has not been created yet.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes handlerTypes)
    {

        if (handler == null) {
            return;
        }
        Message msgbj = handler.obtainMessage();
        msgbj.what = handlerTypes.ordinal();
        handler.sendMessage(msgbj);


    }

    /**
     * The value in date is boxed into obj and read back as a double by the AverageSpeed case.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes handlerTypes, double date)
    {

        if (handler == null) {
            return;
        }
        Message msgbj = handler.obtainMessage();
        msgbj.what = handlerTypes.ordinal();
        msgbj.obj = date;

        handler.sendMessage(msgbj);


    }


    /**
     * Delegates to the two-argument overload, which writes only to logcat.
     */
    private void myLoge(String m) {
        if (!debug) {
            return;
        }
        myLoge(group, m);


    }


    /**
     * A null message is logged as the text "null". The message goes to logcat and to
     * CAccessories.myLog, so with debug on it appears twice in logcat.
     */
    private void myLog(String m) {
        if (!debug) {
            return;
        }
        if (m == null) {
            m = "null";
        }

        myLoge(group, m);

        CAccessories.myLog(group, m);


    }




    /**
     * Runs even when debug is off and is used for caught exceptions.
     */
    private void myLogAlways(String m) {
        if (m == null) {
            m = "null";
        }

        Log.e(group, m);
        CAccessories.myLog(group, m);


    }


    private void myLoge(String group, String m) {
        if (!debug) {
            return;
        }

        Log.e(group, m);
    }

    private void myLog(String group, String m) {
        if (!debug) {
            return;
        }


        Log.e(group, m);
        CAccessories.myLog(group, m);


    }

    /**
     * A null event logs only the given label. Otherwise one line is built with driver id,
     * tachograph time, card statement, event type and duration.
     */
    private void myLog(String group, TachographTimeEventStr tacholinetime) {
        if (!debug) {
            return;
        }
        if (tacholinetime == null) {
            myLog(group);
            return;
        }

        myLog(group.concat(" driver_id = ").concat(String.valueOf(tacholinetime.DriverId))
                .concat(" tachographtime =").concat(LAccessories.DatetoyyyyMMddHHmmss(tacholinetime.tachographtime))
                .concat(" card_statement = ").concat(tacholinetime.cardStatements.name())
                .concat(" driverEventType = ").concat(String.valueOf(tacholinetime.driverEventType.name()))
                .concat(" duration = ").concat(String.valueOf(tacholinetime.duration)));

    }

    /**
     * Forwards to MAccessories.myLog with this page's tag plus the given label.
     */
    private void myLog(String group, MAETRstr fromline) {


        if (!debug) {
            return;
        }



        MAccessories.myLog(this.group,group,fromline);

    }


    /**
     * Click target that accepts a view and does nothing.
     */
    public void onNoThing(View view) {

    }
}
