/*
 * Holds one snapshot of a driver's working-time state: the current activity, how long it has
 * lasted, the daily and weekly rest boundaries and driving totals. It can be built in two ways.
 * The Handler constructor stores only the handler, so sendmessagetoenduserhandler can later post
 * the object as a message. The Context constructor fills every field with sample data for a named
 * scenario. For that, one of two private builders lays down a driving or break baseline, and the
 * scenario case then overrides a few fields. toString renders the fields as tab-separated
 * key:value text for logging.
 */
package eu.renvirel.wtcd.minimanager.Planner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_break;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;
import eu.renvirel.wtcd.minimanager.MonthView.WorkPeriod;

import java.util.Calendar;
import java.util.List;

/**
 * All fields are public and are read directly by whoever receives the object. Time spans are held
 * as seconds in int fields, and points in time are held as Calendar values.
 */
public class watch_interface_Str
{

/**
 * Holds the display text of the scenario when built from a layout name, not a real surname.
 */
public String driver_last_name=null;
public String driver_first_name=null;
/**
 * Boxed Boolean, unboxed in toString, so it must not be set to null before toString runs.
 */
public Boolean event_staff=false;
public Mtype_of_event_code event_code=null;
public Calendar end_of_lastrest=null;
public Calendar event_date=null;
public Calendar start_main=null;
/**
 * Seconds of uninterrupted driving; -1 marks "not set", and the break builder writes -1 on
 * purpose.
 */
public int continuously_driving=-1;
/**
 * The next two fields are set only by the break builder; driving scenarios leave them as null and
 * -1.
 */
public Mtype_of_break break_history_next_minbreak=null;
public int break_history_next_break_time=-1;
public Calendar daily_rest_start=null;
/**
 * Seconds of the next daily rest, for example 11*60*60 = 39600 or 9*60*60 = 32400.
 */
public int next_mini_daily_rest=-1;
public Calendar previous_weekly_rest=null;
public Calendar start_weekly_rest=null;
public Calendar stop_weekly_rest=null;
public Boolean mobility=false;
/**
 * Seconds of driving for the day; -1 until a builder runs.
 */
public int daily_driving_time=-1;
public int possible_no_of_extended_daily_drives=-1;


/**
 * Stays null for objects built from a layout name, which makes sendmessagetoenduserhandler return
 * without sending.
 */
private Handler handler=null;
/**
 * Read once at construction; when false, every debug log helper below returns at once.
 */
Boolean debug= CGlobalDatas.Debug_version;
String group=("watch_interface_Str");

    /**
     * Fills the fields for a driver who has driven continuously for driving_time seconds up to
     * now. The daily rest is 11 or 9 hours, chosen by minmax_rnd(0,1), and the driving window is
     * what remains of 24 hours. The last rest ended a random number of hours ago, starting from 1.
     * The daily rest starts one driving window after that. The weekly rest starts 6 days after a
     * previous weekly rest that lay 10 to 120 hours back. Break fields are left untouched.
     */
    private void driving_for_x_minutes_layout( int driving_time)
    {
        Calendar now=CAccessories.calendarnowUTC();

        driver_first_name="";
        event_staff =false;
        event_code=Mtype_of_event_code.driving;

        int daily_rest=11;

        if(CAccessories.minmax_rnd(0,1)==0) daily_rest=11;
        else daily_rest=9;

        // With an 11 hour rest this gives 13, so the hours back drawn on the next lines lie
        // between 1 and 11. With 9 it gives 15, with a range of 1 to 13.
        int daily_driving = (24 - daily_rest);

        end_of_lastrest=(Calendar) now.clone();
        end_of_lastrest.add(Calendar.HOUR_OF_DAY,-CAccessories.minmax_rnd(1,daily_driving-2));
        event_date=(Calendar) now.clone();

        start_main=(Calendar) now.clone();
        // Backdating by the given seconds makes now minus start_main equal continuously_driving.
        start_main.add(Calendar.SECOND,-driving_time);
        continuously_driving=driving_time;
        daily_rest_start=(Calendar) end_of_lastrest.clone();
        // Example: the last rest ended 4 hours ago with a 13 hour window, so daily_rest_start is 9
        // hours from now.
        daily_rest_start.add(Calendar.HOUR_OF_DAY,daily_driving);
        next_mini_daily_rest=daily_rest*60*60;
        previous_weekly_rest=(Calendar) now.clone();
        previous_weekly_rest.add(Calendar.HOUR_OF_DAY,-CAccessories.minmax_rnd(10,120));

        start_weekly_rest=(Calendar) previous_weekly_rest.clone();
        start_weekly_rest.add(Calendar.HOUR_OF_DAY,24*6);
        stop_weekly_rest=(Calendar)start_weekly_rest.clone();

        // Weekly rest length is either 24 hours or 45 hours (24+21). Scenario cases may replace it
        // afterwards.
        switch(CAccessories.minmax_rnd(0,1))
        {
            case 0: stop_weekly_rest.add(Calendar.HOUR_OF_DAY,24); break;
            case 1: stop_weekly_rest.add(Calendar.HOUR_OF_DAY,24+21); break;
        }

        mobility =false;
        possible_no_of_extended_daily_drives=CAccessories.minmax_rnd(0,1);
        // Adds 0 to 5 whole hours of earlier driving on top of the current stint. Example: 2 hours
        // plus 1500 s gives 8700 s.
        daily_driving_time=CAccessories.minmax_rnd(0,5)*60*60+driving_time;

    }

    /**
     * Same baseline as the driving builder, but the current event is a break of break_time
     * seconds. continuously_driving is reset to -1 and the next required break is set to a 15
     * minute one. Unlike the driving builder, it logs the resulting state at the end.
     */
    private void break_for_x_minutes_layout( int break_time)
    {
        Calendar now=CAccessories.calendarnowUTC();

        driver_first_name="";
        event_staff =false;
        event_code=Mtype_of_event_code.d_break;

        int daily_rest=11;

        if(CAccessories.minmax_rnd(0,1)==0) daily_rest=11;
        else daily_rest=9;

        int daily_driving = (24 - daily_rest);

        end_of_lastrest=(Calendar) now.clone();
        end_of_lastrest.add(Calendar.HOUR_OF_DAY,-CAccessories.minmax_rnd(1,daily_driving-2));
        event_date=(Calendar) now.clone();

        start_main=(Calendar) now.clone();
        // start_main marks the beginning of the break, break_time seconds before now.
        start_main.add(Calendar.SECOND,-break_time);
        continuously_driving =-1;
        break_history_next_minbreak= Mtype_of_break.min15;
        break_history_next_break_time =15*60;

        daily_rest_start=(Calendar) end_of_lastrest.clone();
        daily_rest_start.add(Calendar.HOUR_OF_DAY,daily_driving);
        next_mini_daily_rest=daily_rest*60*60;
        previous_weekly_rest=(Calendar) now.clone();
        previous_weekly_rest.add(Calendar.HOUR_OF_DAY,-CAccessories.minmax_rnd(10,120));

        start_weekly_rest=(Calendar) previous_weekly_rest.clone();
        start_weekly_rest.add(Calendar.HOUR_OF_DAY,24*6);
        stop_weekly_rest=(Calendar)start_weekly_rest.clone();

        switch(CAccessories.minmax_rnd(0,1))
        {
            case 0: stop_weekly_rest.add(Calendar.HOUR_OF_DAY,24); break;
            case 1: stop_weekly_rest.add(Calendar.HOUR_OF_DAY,24+21); break;
        }

        mobility =false;
        possible_no_of_extended_daily_drives=CAccessories.minmax_rnd(0,1);
        // The break time is not added here, so daily driving is 0 to 5 whole hours only.
        daily_driving_time=CAccessories.minmax_rnd(0,5)*60*60;
        // Logs the full field dump, prefixed with the break length, through myLog. It prints only
        // in debug builds.
        myLog(toString("minutes:"+CAccessories.SecToTime(break_time)));

    }


    /**
     * Leaves every data field at its default. The caller fills them before calling
     * sendmessagetoenduserhandler.
     */
    public watch_interface_Str(Handler _handler)
    {
        handler=_handler;
    }

    /**
     * Builds sample data for the scenario named by layoutname. A null name returns before logging.
     * An unknown name matches no case and leaves all fields at their defaults. Each case sets
     * driver_last_name to a localized label, runs one builder, and applies its overrides after the
     * builder. Reversing that order would let the builder overwrite them. Each case also shows a
     * long Toast, so this must run where Toast may be shown.
     */
    public watch_interface_Str(Context context, String layoutname)
    {
        if(layoutname==null) return;

        myLog("watch_interface_Str method:");
        switch (layoutname)
        {
            case "Driving_according_to_mobility_package_layout":
            {
                driver_last_name = context.getString(R.string.driving_according_to_mobility_package);

                // Random stint of 60 to 16200 seconds, that is 1 minute to 4.5 hours.
                driving_for_x_minutes_layout(CAccessories.minmax_rnd(60, 16200));
                mobility = true;
                // Staff flag is set only when the draw returns 1; otherwise the builder's false
                // stays.
                if (CAccessories.minmax_rnd(0, 1) == 1) event_staff = true;

                Toast.makeText(context, R.string.works_with_card_reader_as_well_regular_card_reading_is_recommended_at_least_at_the_end_of_workdays, Toast.LENGTH_LONG).show();
                break;
            }

            case "driving_for_25_minutes_layout":
            {
                driver_last_name = context.getString(R.string.driving_for_25_minutes);
                driving_for_x_minutes_layout(25 * 60);
                Toast.makeText(context, R.string.only_works_with_front_device, Toast.LENGTH_LONG).show();
                break;
            }


            case "driving_for_3_hours_20_minutes_layout":
            {
                driver_last_name = context.getString(R.string.driving_for_3_hours_20_minutes);
                // 3*3600 + 20*60 = 12000 seconds of continuous driving.
                driving_for_x_minutes_layout(3 * 60 * 60 + 20 * 60);
                Toast.makeText(context, R.string.only_works_with_front_device, Toast.LENGTH_LONG).show();
                break;
            }


            case "Break_for_15_minutes_layout":
            {
                driver_last_name = context.getString(R.string.break_for_15_minutes);
                break_for_x_minutes_layout(15 * 60);
                Toast.makeText(context, R.string.works_with_card_reader_as_well_regular_card_reading_is_recommended_at_least_at_the_end_of_workdays, Toast.LENGTH_LONG).show();
                break;
            }

            case "Break_for_35_minutes_layout":
            {
                driver_last_name = context.getString(R.string.break_for_35_minutes);
                break_for_x_minutes_layout(35 * 60);
                Toast.makeText(context, R.string.works_with_card_reader_as_well_regular_card_reading_is_recommended_at_least_at_the_end_of_workdays, Toast.LENGTH_LONG).show();
                break;
            }

            case "Break_for_1_hour_10_minutes_layout":
            {
                driver_last_name = context.getString(R.string.break_for_1_hour_10_minutes);
                // 70 minutes is passed as 4200 seconds.
                break_for_x_minutes_layout(70 * 60);
                Toast.makeText(context, R.string.works_with_card_reader_as_well_regular_card_reading_is_recommended_at_least_at_the_end_of_workdays, Toast.LENGTH_LONG).show();
                break;
            }

            case "Resting_for_6_hours_layout":
            {
                driver_last_name = context.getString(R.string.resting_for_6_hours);
                // Rest scenarios reuse the break builder, so event_code is d_break with start_main
                // 21600 s before now.
                break_for_x_minutes_layout(6 * 60 * 60);
                Toast.makeText(context, R.string.works_with_card_reader_as_well_regular_card_reading_is_recommended_at_least_at_the_end_of_workdays, Toast.LENGTH_LONG).show();
                break;
            }

            case "Resting_for_13_hour_layout":
            {
                driver_last_name = context.getString(R.string.resting_for_13_hour);
                break_for_x_minutes_layout(13 * 60 * 60);
                Toast.makeText(context, R.string.works_with_card_reader_as_well_regular_card_reading_is_recommended_at_least_at_the_end_of_workdays, Toast.LENGTH_LONG).show();
                break;
            }

            case "Only_9_hours_can_be_the_daily_driving_time_layout":
            {
                driver_last_name = context.getString(R.string.only_9_hours_can_be_the_daily_driving_time);
                driving_for_x_minutes_layout(CAccessories.minmax_rnd(60, 16200));
                // Overrides the builder's random 0 or 1 so that no extended daily drive is left.
                possible_no_of_extended_daily_drives = 0;
                Toast.makeText(context, R.string.only_works_with_front_device, Toast.LENGTH_LONG).show();
                break;
            }

            case "Exceeded_the_allowed_9_hours_of_daily_driving_layout":
            {
                driver_last_name = context.getString(R.string.exceeded_the_allowed_9_hours_of_daily_driving);
                driving_for_x_minutes_layout(CAccessories.minmax_rnd(60, 16200));
                // Forces one extended daily drive to remain available.
                possible_no_of_extended_daily_drives = 1;
                Toast.makeText(context, R.string.only_works_with_front_device, Toast.LENGTH_LONG).show();
                break;
            }

            case "Can_still_hold_reduced_daily_rest_layout":
            {
                driver_last_name = context.getString(R.string.can_still_hold_reduced_daily_rest);
                driving_for_x_minutes_layout(CAccessories.minmax_rnd(60, 16200));
                // Forces a 9 hour next daily rest regardless of the 11 or 9 drawn by the builder.
                // daily_rest_start is still based on the drawn value.
                next_mini_daily_rest = 9 * 60 * 60;
                Toast.makeText(context, R.string.works_with_card_reader_as_well_regular_card_reading_is_recommended_at_least_at_the_end_of_workdays, Toast.LENGTH_LONG).show();
                break;
            }

            case "Staff_driving_layout":
            {
                driver_last_name = context.getString(R.string.staff_driving_x);
                driving_for_x_minutes_layout(CAccessories.minmax_rnd(60, 16200));
                event_staff = true;
                Toast.makeText(context, R.string.only_works_with_front_device, Toast.LENGTH_LONG).show();
                break;
            }

            case "Weekly_rest_45h_mobility_package_compensation_layout":
            {
                driver_last_name = context.getString(R.string.weekly_rest_45h_mobility_package_compensation);
                // Upper bound is 15600 s (4h20m) rather than 16200 as in the other random cases.
                driving_for_x_minutes_layout(CAccessories.minmax_rnd(60, 15600));
                // The builder always sets start_weekly_rest, so this check only guards against a
                // builder change.
                if (start_weekly_rest != null)
                {
                    int rnd_hour = CAccessories.minmax_rnd(2, 40);
                    // Moves the weekly rest start back 2 to 40 hours. The stop is then set
                    // rnd_hour + 45 hours after the new start, which keeps it 45 hours after the
                    // original start. Example: rnd_hour 10 moves the start back 10 h and gives a
                    // 55 h rest ending at original start + 45 h.
                    start_weekly_rest.add(Calendar.HOUR_OF_DAY, -rnd_hour);
                    stop_weekly_rest = (Calendar) start_weekly_rest.clone();
                    stop_weekly_rest.add(Calendar.HOUR_OF_DAY, rnd_hour + 45);
                }
                Toast.makeText(context, R.string.works_with_card_reader_as_well_regular_card_reading_is_recommended_at_least_at_the_end_of_workdays, Toast.LENGTH_LONG).show();

                mobility = true;
                break;
            }

            case "The_next_weekly_rest_must_be_45_hours_layout":
            {
                driver_last_name = context.getString(R.string.the_next_weekly_rest_must_be_45_hours);
                driving_for_x_minutes_layout(CAccessories.minmax_rnd(60, 16200));
                if (start_weekly_rest != null)
                {
                    // Replaces the builder's random 24 or 45 hour choice with a fixed 45 hour
                    // weekly rest.
                    stop_weekly_rest = (Calendar) start_weekly_rest.clone();
                    stop_weekly_rest.add(Calendar.HOUR_OF_DAY, 24 + 21);
                }
                Toast.makeText(context, R.string.works_with_card_reader_as_well_regular_card_reading_is_recommended_at_least_at_the_end_of_workdays, Toast.LENGTH_LONG).show();
                break;
            }

            case "The_next_weekly_rest_must_be_24_hours_layout":
            {
                driver_last_name = context.getString(R.string.the_next_weekly_rest_must_be_minimum_24_hours);
                driving_for_x_minutes_layout(CAccessories.minmax_rnd(60, 16200));
                if (start_weekly_rest != null)
                {
                    // Fixes the weekly rest at 24 hours after its start.
                    stop_weekly_rest = (Calendar) start_weekly_rest.clone();
                    stop_weekly_rest.add(Calendar.HOUR_OF_DAY, 24);
                }
                Toast.makeText(context, R.string.works_with_card_reader_as_well_regular_card_reading_is_recommended_at_least_at_the_end_of_workdays, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }


    /**
     * Appends each field as a tab, name, colon and value to str. A null str is treated as an empty
     * prefix. Object fields that are null are omitted. Booleans print as 1 or 0, and second counts
     * go through SecToTime even when they are -1. The result is returned; the fields are not
     * changed.
     */
    public String toString(String str)
    {
        if (str == null) str = "";

        if (driver_last_name != null) str = str.concat("\tdriver_last_name:").concat(driver_last_name);
        if (driver_first_name != null) str = str.concat("\tdriver_first_name:").concat(driver_first_name);
        // Printed unconditionally, because both booleans are initialized to false and no shown
        // code nulls them.
        str = str.concat("\tevent_staff:").concat((event_staff ? 1 : 0) + "");
        if (event_code != null) str = str.concat("\tevent_code:").concat(event_code.name());
        if (end_of_lastrest != null) str = str.concat("\tend_of_lastrest:").concat(CAccessories.DatetoyyyyMMddHHmmss_ownlocale(end_of_lastrest));
        if (event_date != null) str = str.concat("\tevent_date:").concat(CAccessories.DatetoyyyyMMddHHmmss_ownlocale(event_date));
        if (start_main != null) str = str.concat("\tstart_main:").concat(CAccessories.DatetoyyyyMMddHHmmss_ownlocale(start_main));
        str = str.concat("\tcontinuously_driving:").concat("" + CAccessories.SecToTime(continuously_driving));

        if (break_history_next_minbreak != null)
            str = str.concat("\tbreak_history_next_minbreak:").concat(break_history_next_minbreak.name());
        str = str.concat("\tbreak_history_next_break_time:").concat("" + CAccessories.SecToTime(break_history_next_break_time));
        if (daily_rest_start != null) str = str.concat("\tdaily_rest_start:").concat(CAccessories.DatetoyyyyMMddHHmmss_ownlocale(daily_rest_start));
        str = str.concat("\tnext_mini_daily_rest:").concat("" + CAccessories.SecToTime(next_mini_daily_rest));

        if (previous_weekly_rest != null)
            str = str.concat("\tprevious_weekly_rest:").concat(CAccessories.DatetoyyyyMMddHHmmss_ownlocale(previous_weekly_rest));
        if (start_weekly_rest != null)
            str = str.concat("\tstart_weekly_rest:").concat(CAccessories.DatetoyyyyMMddHHmmss_ownlocale(start_weekly_rest));
        if (stop_weekly_rest != null)
            str = str.concat("\tstop_weekly_rest:").concat(CAccessories.DatetoyyyyMMddHHmmss_ownlocale(stop_weekly_rest));
        str = str.concat("\tmobility:").concat((mobility ? 1 : 0) + "");
        str = str.concat("\tpossible_no_of_extended_daily_drives:").concat("" + possible_no_of_extended_daily_drives);
        str = str.concat("\tdaily_driving_time:").concat("" + CAccessories.SecToTime(daily_driving_time));

        return str;
    }


    /**
     * Posts this object itself as msg.obj, so the receiver gets a live reference. Fields changed
     * after sending are visible to it. Returns silently when no handler was given.
     */
    public void sendmessagetoenduserhandler()
    {
        if(handler==null) return;

        Message msg =handler.obtainMessage();
        // The message kind is the enum ordinal, so reordering that enum changes the value the
        // receiver must compare against.
        msg.what= CGlobalHandlerTypes.sendig_tachowatch_interface.ordinal();
        msg.obj=this;

        handler.sendMessage(msg);
    }


    /**
     * Delegates to the two-argument myLoge with the class tag; no null substitution is made here.
     */
    private void myLoge(String str)
    {
        if (!debug) return;
        myLoge(group, str);
    }



    /**
     * Writes to Logcat at error level and also to CAccessories.myLog. A null message is logged as
     * the text "null".
     */
    private void myLog(String str) {
        if (!debug) return;
        if (str == null) str = "null";
        myLoge(group, str);
        CAccessories.myLog(group, str);
    }

    /**
     * Same as myLog but ignores the debug flag, so it always writes.
     */
    private void myLogAlways(String str)
    {
        if (str == null) str = "null";
        Log.e(group, str);

        CAccessories.myLog(group, str);
    }

    /**
     * Logs one line per period. A null or empty list logs a single placeholder line. Each period's
     * absence_type must be non-null, since name() is called on it.
     */
    private void myLog_workPeriods(List<WorkPeriod> workPeriods)
    {
        if (!debug) return;

        if (workPeriods == null || workPeriods.size() == 0)
        {
            myLog("workPeriods:\r\nnull");
            return;
        }

        for (WorkPeriod i : workPeriods)
        {
            myLog("startTime:" + CAccessories.DatetoyyyyMMddHHmmss(i.startTime) + " endTime:" + CAccessories.DatetoyyyyMMddHHmmss(i.endTime) + " absence_type" + i.absence_type.name() + "\r\n");
        }
    }

    /**
     * Error level is used for all debug output, so these messages show up under Logcat error
     * filters.
     */
    private void myLoge(String tag, String str)
    {
        if (!debug) return;
        Log.e(tag, str);
    }

    /**
     * Two-argument form that writes to both Logcat and CAccessories.myLog under the given tag.
     */
    private void myLog(String tag, String str)
    {
        if (!debug) return;
        Log.e(tag, str);
        CAccessories.myLog(tag, str);
    }
}
