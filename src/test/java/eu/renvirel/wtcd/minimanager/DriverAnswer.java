package eu.renvirel.wtcd.minimanager;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CInternet.SaveJsonStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

/**
 * Test support: the back end's evaluation answer for a driver, in the form MToolJson.Decoder reads
 * (the answer to an uploaded driver card). It starts as a driver at the given time with every limit
 * whole; the tests set the fields their driver needs. All times UTC; durations in seconds, the
 * counters of the answer count down (what is left of a limit).
 */
public final class DriverAnswer {
    public final JSONObject json = new JSONObject();
    public final String date;

    public DriverAnswer(String date, String eventCode, String startMain) {
        this.date = date;
        put("date", date);
        put("start_date", startMain);
        put("start_main", startMain);
        put("event_code", eventCode);
        put("statement", eventCode);
        put("staff", "false");
        put("driverhostcountry", 24);
        put("HostCountry_code", "24");
        put("Country_code", 24);
        put("LeaveResidenceOrOperationsCentre", "2024-01-08 05:00:00");
        put("EndofWatching4WeeksBlock", "2024-02-05 05:00:00");
        put("break_history_next_minbreak", "min45");
        put("break_history_next_break_time", 2700);
        put("continuously_driving", 16200);
        put("continuously_driving_night", 10800);
        put("remaining_continuous_driving_time", 16200);
        put("napivezeteseiido", 32400);
        put("meghosszabbitott_napivezetesiido", 36000);
        put("remaining_daily_driving_time", 32400);
        put("real_remaining_daily_driving_time", 32400);
        put("lehetseges_meghosszabbitott_napivezetesiido_szama", 2);
        put("no_reduced_daily_rest", 3);
        put("d_napi_pihenoido", 54000);
        put("oneday_rest", 86400);
        put("staff_d_napi_pihenoido", 75600);
        put("staff_oneday_rest", 108000);
        put("next_mini_daily_rest", 39600);
        put("heti_vezetesiido", 201600);
        put("ketheti_vezetesiido_paros", 324000);
        put("ketheti_vezetesiido_paratlan", 324000);
        put("d_heti_pihenoido", 518400);
        put("d_heti_pihenoido_busz", 1036800);
        put("ContinuouslyWorkingTime", 21600);
        put("SumDailyWorkingTime", 36000);
        put("SumWeeklyWorkingTime", 216000);
        put("SumWeeklyWorkingTimeReal", 0);
        put("last_TypeOfEventCode", eventCode);
    }

    public DriverAnswer put(String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** Adds an element to the answer's array of the given name. */
    public DriverAnswer add(String array, Object... namesAndValues) {
        try {
            JSONArray a = json.optJSONArray(array);
            if (a == null) json.put(array, a = new JSONArray());
            JSONObject o = new JSONObject();
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) o.put((String) namesAndValues[i], namesAndValues[i + 1]);
            a.put(o);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    /**
     * Hands the answer to the running service as its request queue does when the back end answers
     * an uploaded card file (Uploadresponse), and waits until the database has saved it and the
     * main screen has drawn its function buttons again, as the service's thread tells it to.
     */
    public void deliver() {
        ImageView planning = null;
        for (Stage stage : Stage.values())
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))
                if (activity instanceof MiniMainActivity)
                    planning = (ImageView) ((ViewGroup) activity.findViewById(R.id.minimain_functionbuttons)).getChildAt(4);
        planning.setImageDrawable(null);
        ImageView redrawn = planning;
        Handler service = MiniGlobalDatas.handlerMiniManagerService;
        Calendar at = utc(date);
        service.sendMessage(service.obtainMessage(CGlobalHandlerTypes.Uploadresponse.ordinal(),
                new SaveJsonStr(1, at, toString(), "H1DRIVER0000001", at)));
        MiniManagerRun.idleUntil("the evaluation is saved", () -> MSettings.LastJsonSeverCreated != null
                && date.equals(MiniManagerRun.query("select date from Json_response")));
        MiniManagerRun.idleUntil("the main screen has its buttons again", () -> redrawn.getDrawable() != null);
    }

    public static Calendar utc(String s) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(5, 7)) - 1, Integer.parseInt(s.substring(8, 10)),
                Integer.parseInt(s.substring(11, 13)), Integer.parseInt(s.substring(14, 16)), Integer.parseInt(s.substring(17, 19)));
        return c;
    }
}
