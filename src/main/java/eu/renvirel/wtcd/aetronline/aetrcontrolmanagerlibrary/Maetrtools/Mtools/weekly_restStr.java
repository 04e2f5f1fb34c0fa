/*
 * Holds one rest period converted from a RestInfo, with its type, cloned start and end times and
 * week numbers, plus counters and a position label filled in later. Countdt then places the rest
 * against a given week window, storing signed second offsets from the week start and a before,
 * during or after label.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.RestInfoClass;
import eu.renvirel.stygy.commonlibrary.Ctools.type_of_rest;

import java.util.Calendar;

public class weekly_restStr {
    public type_of_rest weekly_rest_type = type_of_rest.Null;
    public Calendar start_weekly_rest = null;
    public Calendar stop_weekly_rest = null;
    public int no_reduced_weekly_rest_fortnight_odd = 0;
    public int no_weekly_rest_fortnight_odd = 0;
    public int no_reduced_weekly_rest_fortnight_even = 0;
    public int no_weekly_rest_fortnight_even = 0;

    public int no_week_start = 0;
    public int no_week_start2 = 0;
    public int no_week_stop = 0;
    public type_of_week week_type = type_of_week.Null;

    /**
     * Integer.MAX_VALUE marks offsets that Countdt has not yet computed.
     */
    public int dt_start_weekly_rest=Integer.MAX_VALUE;
    public int dt_stop_weekly_rest=Integer.MAX_VALUE;

    public TimeStatement timeStatement = TimeStatement.Null;
    public weekly_restStr() {
    }

    /**
     * A null typeRest returns at once, leaving every field at its default, including null start
     * and stop times. Any type not matched below keeps type_of_rest.Null yet still gets its times
     * and weeks.
     */
    public weekly_restStr(RestInfoClass.RestInfo restInfo) {
        if (restInfo.typeRest==null) return;
        switch (restInfo.typeRest){
            case Reduced:
                weekly_rest_type = type_of_rest.reduced_weekly_rest;
                break;
            case Regular:
                weekly_rest_type = type_of_rest.normal_weekly_rest;
                break;
            case Daily:
                weekly_rest_type = type_of_rest.normal_daily_rest;
                break;
            case Compensation:
                // Compensation with no compensation type is treated like normal.
                if (restInfo.compensation_type==null) {
                    weekly_rest_type = type_of_rest.compensation;
                    break;
                }
                switch (restInfo.compensation_type){
                    case normal:
                    case Null:
                        weekly_rest_type = type_of_rest.compensation;
                        break;
                    case international:
                        weekly_rest_type = type_of_rest.international_compensation;
                        break;

                }

                break;

        }
        // Cloning keeps later changes to the RestInfo times from reaching this object.
        start_weekly_rest = (Calendar) restInfo.timeBegin.clone();
        stop_weekly_rest = (Calendar) restInfo.timeEnd.clone();
        no_week_start = MAccessories.NoWeekByUTCFromLocal(start_weekly_rest);
        no_week_start2 = restInfo.noweek;
        no_week_stop = MAccessories.NoWeekByUTCFromLocal(stop_weekly_rest);
    }
    /**
     * Both offsets are measured from WeekStart; WeeStop is used only for the label.
     * Calendar.before and after are strict, so a rest ending exactly at WeekStart or starting
     * exactly at WeeStop is during.
     */
    public void Countdt(Calendar WeekStart, Calendar WeeStop){
        dt_start_weekly_rest=CAccessories.DatesSubtructInRealSecSigned(start_weekly_rest,WeekStart);
        dt_stop_weekly_rest=CAccessories.DatesSubtructInRealSecSigned(stop_weekly_rest,WeekStart);
        // A rest ending before WeekStart is "after". Only a rest starting after WeeStop is
        // "before", and anything else is "during".
        if (stop_weekly_rest.before(WeekStart)){
            timeStatement= TimeStatement.after;
            return;
        }
        if (start_weekly_rest.after(WeeStop)){
            timeStatement= TimeStatement.before;
            return;
        }
        timeStatement= TimeStatement.during;
    }
}
