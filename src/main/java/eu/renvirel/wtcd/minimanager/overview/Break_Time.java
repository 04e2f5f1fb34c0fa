/*
 * Shows the driver's break state: how much break time applies now and, during a break or rest, the
 * clock times when breaks of set lengths counted from the event's start would end. onCreate
 * registers this screen's Handler in PlanningOverview.enduserhandler and then queues
 * REFRESH_PAGES_Planning messages. MyCallback turns each such message into a REFRESH_PAGE call, so
 * any code holding that shared handler can ask the screen to redraw. REFRESH_PAGE reads every
 * figure from the shared MGlobalDriverData.event and writes it into the layout's text views.
 * attachBaseContext applies the language from MSettings before any resources load, and leaving the
 * screen clears the shared handler reference.
 */
package eu.renvirel.wtcd.minimanager.overview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolUtc;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_break;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;

import java.util.Locale;

public class Break_Time extends AppCompatActivity {


    /**
     * Created once by createhandlerforthis and shared through PlanningOverview.enduserhandler; it
     * stays null until onCreate, so sendmessagetohandler drops any message sent earlier.
     */
    Handler handler = null;
    /**
     * Copied from the global debug flag when the activity is built; when it is false, every log
     * helper except myLogAlways returns at once.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Tag used for every log line this screen writes.
     */
    String group = "Break_Time";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_break__time);
        // The handler must exist before the sends below, because sendmessagetohandler does nothing
        // while handler is null.
        PlanningOverview.enduserhandler = createhandlerforthis();
        // The message is queued, not handled here, so the refresh runs after onCreate returns and
        // the layout set above is in place.
        sendmessagetohandler(CGlobalHandlerTypes.REFRESH_PAGES_Planning);


        // A touch outside the window finishes the activity without going through onCloseActivity.
        setFinishOnTouchOutside(true);
        // Queues a second refresh; each queued message causes one full REFRESH_PAGE.
        sendmessagetohandler(CGlobalHandlerTypes.REFRESH_PAGES_Planning);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every string and layout the screen loads uses the chosen
        // language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        // A null setting means no language has been picked yet; the device default is then used
        // and written back so later screens get the same one.
        String language = MSettings.LocalLanguage;

        if (language == null) {
            language = Locale.getDefault().getLanguage();
            MSettings.LocalLanguage = language;

        }

        Locale locale = new Locale(language);
        // Changes the process-wide default locale, not only this screen's.
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);

        // Returns a new context carrying the locale; the caller must use it in place of the one
        // passed in.
        return context.createConfigurationContext(configuration);
    }

    /**
     * Sets the locale on the given context's resources and returns that same context rather than a
     * new one.
     */
    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }


    private Handler createhandlerforthis() {
        // Reuses the existing handler, so repeated calls hand out the same instance.
        if (handler != null) return handler;
        MyCallback handlerCallback = new MyCallback();
        // Bound to the looper of the calling thread, here the main thread from onCreate, so
        // messages run on the UI thread where views may be changed.
        handler = new Handler(handlerCallback);
        return handler;
    }

    class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what carries the enum ordinal set by sendmessagetohandler; a value outside the
            // enum's range throws here.
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];

            myLog("handlerTypes = " + handlerTypes.name());

            // Only REFRESH_PAGES_Planning does anything; other types are logged and still reported
            // as handled by returning true.
            switch (handlerTypes) {

                case REFRESH_PAGES_Planning:
                    // A refresh that throws is logged even without debug and leaves the screen as
                    // it was; the handler keeps serving later messages.
                    try{ REFRESH_PAGE();}
                    catch (Exception e){myLogAlways("REFRESH_PAGES_Planning exception = " + e.getMessage());}

                    break;

            }

            return true;
        }
    }

    public void onCloseActivity(View v) {

        // Clears the shared reference first, so nothing posts to this screen while it is
        // finishing.
        PlanningOverview.enduserhandler = null;

        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the global reference however the screen was left, so nothing posts to this
        // handler after the screen is gone.
        if (PlanningOverview.enduserhandler == handler) PlanningOverview.enduserhandler = null;
        // Drops refresh messages still queued, so none runs against a destroyed activity.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    void REFRESH_PAGE() {

        TextView breaktime_text = (TextView) findViewById(R.id.break_time);
        // During a break or rest the shown figure is built from availability_time; otherwise fixed
        // values are shown.
        if (MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) || MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest)) {
            if (MGlobalDriverData.event.break_history.next_minbreak.equals(Mtype_of_break.min30)) {

                // With a 30-minute break due, availability_time above 1800 s is shown as is, and
                // at or below it 900 s is added. Example: 600 s shows as 1500 s, while 2400 s
                // shows as 2400 s.
                if (MGlobalDriverData.event.availability_time > 30 * 60) {

                    breaktime_text.setText(MAccessories.SecToTime(MGlobalDriverData.event.availability_time));
                } else {
                    breaktime_text.setText(MAccessories.SecToTime((15 * 60) + MGlobalDriverData.event.availability_time));
                }
            } else {
                myLog("availability_time = " + MAccessories.SecToTime(MGlobalDriverData.event.availability_time));
                // Both branches show availability_time unchanged, whether it is above or below
                // 2700 s.
                if (MGlobalDriverData.event.availability_time > 45 * 60) {

                    breaktime_text.setText(MAccessories.SecToTime(MGlobalDriverData.event.availability_time));
                } else {
                    breaktime_text.setText(MAccessories.SecToTime(MGlobalDriverData.event.availability_time));
                }
            }

        } else {

            // Not on a break: 900 s if a 30-minute break is due next, otherwise zero.
            if (MGlobalDriverData.event.break_history.next_minbreak.equals(Mtype_of_break.min30)) {
                breaktime_text.setText(MAccessories.SecToTime((15 * 60)));
            } else {
                breaktime_text.setText(MAccessories.SecToTime(0));
            }


        }
        TextView may_start_15 = (TextView) findViewById(R.id.may_break_15_time);
        TextView may_start_15_date = (TextView) findViewById(R.id.may_start_15_date);
        TextView may_start_15_time = (TextView) findViewById(R.id.may_start_15_time);
        TextView may_start_45_date = (TextView) findViewById(R.id.may_start_45_date);
        TextView may_start_45_time = (TextView) findViewById(R.id.may_start_45_time);
        TextView may_start_3h_date = (TextView) findViewById(R.id.may_start_3h_date);
        TextView may_start_3h_time = (TextView) findViewById(R.id.may_start_3h_time);
        TextView may_start_9h_date = (TextView) findViewById(R.id.may_start_9h_date);
        TextView may_start_9h_time = (TextView) findViewById(R.id.may_start_9h_time);
        TextView may_start_11h_date = (TextView) findViewById(R.id.may_start_11h_date);
        TextView may_start_11h_time = (TextView) findViewById(R.id.may_start_11h_time);
        TextView may_start_24h_date = (TextView) findViewById(R.id.may_start_24h_date);
        TextView may_start_24h_time = (TextView) findViewById(R.id.may_start_24h_time);
        TextView may_start_45h_date = (TextView) findViewById(R.id.may_start_45h_date);
        TextView may_start_45h_time = (TextView) findViewById(R.id.may_start_45h_time);

        // Label of the first row: 30 minutes when a 30-minute break is due next, otherwise 15.
        if (MGlobalDriverData.event.break_history.next_minbreak.equals(Mtype_of_break.min30)) {

            may_start_15.setText(CAccessories.SecToTime(30 * 60));
        } else {
            may_start_15.setText(CAccessories.SecToTime((15 * 60)));
        }
        // End times are only computed during a break or rest. Each is start_main plus a fixed
        // number of seconds, shown as month-day and hour-minute in the time zone for
        // MSettings.VehicleHostCountryCode.
        if (MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) || MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest)) {
            // The first row follows its label: start_main plus 1800 s or plus 900 s. Example: a
            // break started at 10:00 with a 30-minute break due shows 10:30.
            if (MGlobalDriverData.event.break_history.next_minbreak.equals(Mtype_of_break.min30)) {
                may_start_15_date.setText(MAccessories.Month_Day(CAccessories.DatesAddRealSec(MGlobalDriverData.event.start_main, 30 * 60), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
                may_start_15_time.setText(MAccessories.Hour_Minutes(CAccessories.DatesAddRealSec(MGlobalDriverData.event.start_main, 30 * 60), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));

            } else {
                may_start_15_date.setText(MAccessories.Month_Day(CAccessories.DatesAddRealSec(MGlobalDriverData.event.start_main, (15 * 60)), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
                may_start_15_time.setText(MAccessories.Hour_Minutes(CAccessories.DatesAddRealSec(MGlobalDriverData.event.start_main, (15 * 60)), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));

            }


            // The remaining rows add 45 min, 3 h (10800 s), 9 h, 11 h, 24 h and 45 h (162000 s).
            // From a 10:00 start, the 3 h row shows 13:00 and the 45 h row shows 07:00 two days
            // later.
            may_start_45_date.setText(MAccessories.Month_Day(CAccessories.DatesAddRealSec(MGlobalDriverData.event.start_main, 45 * 60), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
            may_start_45_time.setText(MAccessories.Hour_Minutes(CAccessories.DatesAddRealSec(MGlobalDriverData.event.start_main, 45 * 60), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
            may_start_3h_date.setText(MAccessories.Month_Day(CAccessories.DatesAddRealSec(MGlobalDriverData.event.start_main, 180 * 60), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
            may_start_3h_time.setText(MAccessories.Hour_Minutes(CAccessories.DatesAddRealSec(MGlobalDriverData.event.start_main, 180 * 60), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
            may_start_9h_date.setText(MAccessories.Month_Day(CAccessories.DatesAddRealSec(MGlobalDriverData.event.start_main, 9 * (60 * 60)), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
            may_start_9h_time.setText(MAccessories.Hour_Minutes(CAccessories.DatesAddRealSec(MGlobalDriverData.event.start_main, 9 * (60 * 60)), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
            may_start_11h_date.setText(MAccessories.Month_Day(CAccessories.DatesAddRealSec(MGlobalDriverData.event.start_main, 11 * (60 * 60)), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
            may_start_11h_time.setText(MAccessories.Hour_Minutes(CAccessories.DatesAddRealSec(MGlobalDriverData.event.start_main, 11 * (60 * 60)), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
            may_start_24h_date.setText(MAccessories.Month_Day(CAccessories.DatesAddRealSec(MGlobalDriverData.event.start_main, 24 * (60 * 60)), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
            may_start_24h_time.setText(MAccessories.Hour_Minutes(CAccessories.DatesAddRealSec(MGlobalDriverData.event.start_main, 24 * (60 * 60)), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
            may_start_45h_date.setText(MAccessories.Month_Day(CAccessories.DatesAddRealSec(MGlobalDriverData.event.start_main, 45 * (60 * 60)), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
            may_start_45h_time.setText(MAccessories.Hour_Minutes(CAccessories.DatesAddRealSec(MGlobalDriverData.event.start_main, 45 * (60 * 60)), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
        } else {

            // Outside a break or rest every end-time field is blanked, so values from an earlier
            // refresh don't stay on screen.
            may_start_15_date.setText("");
            may_start_15_time.setText("");
            may_start_45_date.setText("");
            may_start_45_time.setText("");
            may_start_3h_date.setText("");
            may_start_3h_time.setText("");
            may_start_9h_date.setText("");
            may_start_9h_time.setText("");
            may_start_11h_date.setText("");
            may_start_11h_time.setText("");
            may_start_24h_date.setText("");
            may_start_24h_time.setText("");
            may_start_45h_date.setText("");
            may_start_45h_time.setText("");


        }


    }

    private void sendmessagetohandler(CGlobalHandlerTypes messagetosend) {
        // Messages sent before the handler exists are dropped without error.
        if (handler == null) return;
        Message msg = handler.obtainMessage();
        // The enum's ordinal is sent as what, and handleMessage maps it back through
        // CGlobalHandlerTypes.values, so both sides rely on the same enum order.
        msg.what = messagetosend.ordinal();
        handler.sendMessage(msg);
    }


    /**
     * Writes to Logcat only, under this screen's tag.
     */
    private void myLoge(String message) {
        if (!debug) return;
        myLoge(group, message);
    }

    /**
     * Writes to Logcat and to CAccessories.myLog; a null message is logged as "null".
     */
    private void myLog(String message) {
        if (!debug) return;
        if (message == null) message = "null";
        myLoge(group, message);
        CAccessories.myLog(group, message);
    }

    /**
     * Logs regardless of the debug flag; used for refresh failures.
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
     * Puts the event's driver id, tachograph time, card statement, event type and duration on one
     * line; a null event logs just the tag text.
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

    /**
     * Passes the structure to MAccessories.myLog under this screen's tag.
     */
    private void myLog(String tag, MAETRstr str) {
        if (!debug) return;
        MAccessories.myLog(group, tag, str);
    }


    /**
     * Empty click target: taps bound to it have no effect.
     */
    public void onNoThing(View view) {
    }


}
