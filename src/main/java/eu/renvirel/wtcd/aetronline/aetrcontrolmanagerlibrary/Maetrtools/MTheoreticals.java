package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools;

import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

import java.util.Calendar;

//------------------------------------------------------
// Theoretical values of the planning pages (Regulation 561/2006, AETR):
// how long the driver may still drive and when the next daily or weekly rest has to start,
// counted from the limits of an MAETRstr as they stand once the rest or break the driver is
// taking now is over. The results go to MGlobalDriverData, where MToolWorker.Interpereter and the
// overview pages read them.
//-----------------------------------------------------

/**
 * Runs once, in the constructor, on a copy of the event; the event itself is not changed.
 * MGlobalDriverData.TheoreticalsIsWorking is set while it runs.
 * <p>
 * The rest that is projected is the one chosen with the rest buttons (manual_alarm, with the
 * compensations added to it), otherwise the one the server suggested (suspected_break_rest_time),
 * otherwise the pending break of break_history. It is applied with the rules of
 * MIncrementerProcess: a qualifying break restarts the continuous counters, a daily rest restarts
 * the day, a rest of 24 h or more restarts the weekly rest counter.
 * <p>
 * Always written: case_of_continuous_driving_limit, case_of_daily_driving_limit,
 * d_daily_driving_time, CaseOfDailyRestLimit, CaseOfWeeklyRestLimit, DailyFineReset and the two
 * counts of the daily info card. The remaining times, daily_rest_start and next_mini_daily_rest
 * come from the server for the rest it suggested; they are recounted here only when the driver
 * has chosen a rest with the buttons.
 */
public class MTheoreticals {

    private static Boolean debug = CGlobalDatas.Debug_version;
    static String group = "MTheoreticals";

    /**
     * The server's values, kept while they are replaced by the values of a rest chosen with the
     * buttons, so that taking the choice back shows them again. Server is the JsonResponseDate
     * they came with: after a new answer there is nothing to give back.
     */
    private static Boolean Replaced = false;
    private static Calendar Server = null;
    private static int Server_remaining_continuous_driving_time = 0;
    private static int Server_remaining_daily_driving_time = 0;
    private static int Server_real_remaining_daily_driving_time = 0;
    private static Calendar Server_daily_rest_start = null;
    private static int Server_next_mini_daily_rest = 0;

    /**
     * @param event the state to count from; null means MGlobalDriverData.event. Nothing is
     *              written when there is no event or it has no date.
     */
    public MTheoreticals(MAETRstr event) {
        MGlobalDriverData.TheoreticalsIsWorking = true;
        try {
            if (event == null)
                event = MGlobalDriverData.event;
            if (event == null || event.date == null) {
                myLog("event == null");
                return;
            }
            MAETRstr e;
            synchronized (event) {
                e = (MAETRstr) event.clone();
            }
            if (e == null)
                return;
            Boolean chosen = !e.manual_alarm.equals(Mtype_of_manual_alarm.non);
            Boolean resting = e.event_code.equals(Mtype_of_event_code.d_break) || e.event_code.equals(Mtype_of_event_code.rest);
            Calendar time = e.date;

            // The day's fines are closed once the rest under way is long enough to be the daily rest.
            MGlobalDriverData.DailyFineReset = resting && e.start_main != null &&
                    MAccessories.DatesSubtructInSec(e.date, e.start_main) >= DailyRestThreshold(e);

            if (resting && e.start_main != null)
                time = Rest(e);

            Count(e, time, chosen && resting);
        } catch (Exception ex) {
            myLog("MTheoreticals exception = " + ex.getMessage());
        } finally {
            MGlobalDriverData.TheoreticalsIsWorking = false;
        }
    }

    /**
     * Rest length that closes the day, as in MIncrementerProcess: 9 h for staff, for a divided day
     * and while reduced daily rests remain, otherwise 11 h.
     */
    private static int DailyRestThreshold(MAETRstr e) {
        if (e.staff || e.divided_daily_rest_b || e.no_reduced_daily_rest > 0)
            return MAETRConstants.reduced_daily_rest_t;
        return MAETRConstants.daily_rest_t;
    }

    /**
     * Takes the rest under way to its planned end on the copy and returns the end. Breaks and the
     * second part of a divided rest are measured by availability_time, longer rests from
     * start_main.
     */
    private static Calendar Rest(MAETRstr e) {
        int planned;
        if (!e.manual_alarm.equals(Mtype_of_manual_alarm.non))
            planned = e.base_alarm_time + e.compensation1_alarm_time + e.compensation2_alarm_time + e.compensation3_alarm_time;
        else if (MGlobalDriverData.suspected_break_rest_time > 0)
            planned = MGlobalDriverData.suspected_break_rest_time;
        else
            planned = e.break_history.next_break_time;

        Boolean shortbreak = e.manual_alarm.equals(Mtype_of_manual_alarm.min15) || e.manual_alarm.equals(Mtype_of_manual_alarm.min30) ||
                e.manual_alarm.equals(Mtype_of_manual_alarm.min45) || e.manual_alarm.equals(Mtype_of_manual_alarm.divided_dailyrest) ||
                (e.manual_alarm.equals(Mtype_of_manual_alarm.non) && planned < MAETRConstants.divided_daily_rest_t);
        int taken = shortbreak ? e.availability_time : MAccessories.DatesSubtructInSec(e.date, e.start_main);
        int remained = Math.max(0, planned - taken);
        int length = taken + remained;
        Calendar end = MAccessories.DatesAddSec(e.date, remained);
        myLog("planned rest = " + MAccessories.SecToTime(true, planned) + " taken = " + MAccessories.SecToTime(true, taken) + " end = " + MAccessories.DatetoyyyyMMddHHmmss(end));

        // The counters that run during a rest (DecAllways).
        int threshold = DailyRestThreshold(e);
        e.d_napi_pihenoido -= remained;
        e.staff_d_napi_pihenoido -= remained;
        e.d_heti_pihenoido -= remained;
        e.d_heti_pihenoido_busz -= remained;
        e.oneday_rest -= remained;
        e.staff_oneday_rest -= remained;
        e.pressureweeklyrest -= remained;
        e.pressureweeklyrest_9 -= remained;
        if (e.CompensationTime1 > 0) {
            e.CompensationDeadline1_9 -= remained;
            e.CompensationDeadline1_11 -= remained;
            e.CompensationDeadline1_24 -= remained;
            e.CompensationDeadline1_45 -= remained;
        }
        if (e.CompensationTime2 > 0) {
            e.CompensationDeadline2_9 -= remained;
            e.CompensationDeadline2_11 -= remained;
            e.CompensationDeadline2_24 -= remained;
            e.CompensationDeadline2_45 -= remained;
        }
        if (e.CompensationTime3 > 0) {
            e.CompensationDeadline3_9 -= remained;
            e.CompensationDeadline3_11 -= remained;
            e.CompensationDeadline3_24 -= remained;
            e.CompensationDeadline3_45 -= remained;
        }
        if (MAccessories.NoWeekByUTCFromLocal(e.date) != MAccessories.NoWeekByUTCFromLocal(end))
            NewWeek(e, end);

        if (length >= threshold) {
            DailyRest(e, length);
        } else {
            Break(e, length);
            // A break of 3 h or more is the first part of a divided daily rest.
            if (!e.staff && length >= MAETRConstants.divided_daily_rest_t) {
                e.divided_daily_rest_b = true;
                e.d_napi_pihenoido = e.oneday_rest - MAETRConstants.reduced_daily_rest_t;
            }
        }
        e.date = end;
        return end;
    }

    /**
     * BreakReset of MIncrementerProcess: 45 min restarts the continuous counters, so does 30 min
     * after a first part of at least 15 min; a 15 min first part leaves 30 min pending.
     */
    private static void Break(MAETRstr e, int length) {
        switch (e.break_history.next_minbreak) {
            case min15:
                if (e.continuously_driving >= MAETRConstants.continuously_driving_max)
                    return;
            case min45:
                if (length < MAETRConstants.break15)
                    return;
                if (length < MAETRConstants.break45) {
                    e.break_history.next_minbreak = Mtype_of_break.min30;
                    e.break_history.next_break_time = MAETRConstants.break30;
                    return;
                }
                break;
            case min30:
                if (length < MAETRConstants.break30)
                    return;
                break;
            default:
                if (length < MAETRConstants.break45)
                    return;
        }
        Continuously(e);
    }

    private static void Continuously(MAETRstr e) {
        e.continuously_driving = MAETRConstants.continuously_driving_max;
        e.continuously_driving_night = MAETRConstants.continuously_driving_night_max;
        e.ContinuouslyWorkingTime = MAETRConstants.MaxContinuouslyWorkingTime;
        e.break_history.next_minbreak = Mtype_of_break.min15;
        e.break_history.next_break_time = MAETRConstants.break15;
        e.was_night_driving = false;
    }

    /**
     * DailyReset of MIncrementerProcess for a rest of the given length, with the compensations
     * chosen on the rest page taken as done. The rest is a reduced one when less than 11 h of the
     * 24 h was left as it began: oneday_rest, run on to the rest's end, plus its length. A rest of
     * 24 h or more, the weekly rest, leaves the three reduced daily rests again.
     */
    private static void DailyRest(MAETRstr e, int length) {
        Continuously(e);
        if (e.napivezeteseiido < 0)
            e.lehetseges_meghosszabbitott_napivezetesiido_szama--;
        if (!e.staff && !e.divided_daily_rest_b && (length < MAETRConstants.daily_rest_t || e.oneday_rest + length < MAETRConstants.daily_rest_t))
            e.no_reduced_daily_rest--;
        e.napivezeteseiido = MAETRConstants.napivezetesiido_max;
        e.meghosszabbitott_napivezetesiido = MAETRConstants.meghosszabbitott_napivezetesiido_max;
        e.divided_daily_rest_b = false;
        e.staff_d_napi_pihenoido = MAETRConstants.staff_daily_rest_max - MAETRConstants.napivezetesiido_max;
        e.oneday_rest = e.actual_dt = MAETRConstants.daily_rest_max;
        e.staff_oneday_rest = e.staff_actual_dt = MAETRConstants.staff_daily_rest_max;
        e.SumDailyWorkingTime = MAETRConstants.const_LimitOfDailyWorkIfNightWork;
        e.WasNightWork = false;
        if (e.compensation1_alarm_time > 0)
            e.CompensationTime1 = 0;
        if (e.compensation2_alarm_time > 0)
            e.CompensationTime2 = 0;
        if (e.compensation3_alarm_time > 0)
            e.CompensationTime3 = 0;
        if (length >= MAETRConstants.reduced_weekly_rest_t) {
            e.no_reduced_daily_rest = MAETRConstants.no_reduced_daily_rest_max;
            e.d_heti_pihenoido = MAETRConstants.d_weekly_rest_max;
            e.d_heti_pihenoido_busz = 2 * MAETRConstants.d_weekly_rest_max;
            e.pressureweeklyrest = Integer.MAX_VALUE;
            e.caseofpressureweeklyrest = Mtype_of_break_limit.non;
            if (length >= MAETRConstants.weekly_rest_t) {
                e.no_weekly_rest_fortnight_even++;
                e.no_weekly_rest_fortnight_odd++;
            } else {
                e.no_reduced_weekly_rest_fortnight_even++;
                e.no_reduced_weekly_rest_fortnight_odd++;
            }
        }
        e.d_napi_pihenoido = MAETRConstants.daily_rest_max - (e.no_reduced_daily_rest > 0 ? MAETRConstants.reduced_daily_rest_t : MAETRConstants.daily_rest_t);
    }

    /**
     * newweek of MIncrementerProcess when the rest runs into a new week: an odd week restarts the
     * even fortnight, an even week the odd one.
     */
    private static void NewWeek(MAETRstr e, Calendar end) {
        if (MAccessories.NoWeekByUTCFromLocal(end) % 2 != 0) {
            e.ketheti_vezetesiido_paros = MAETRConstants.ketheti_vezetesiido_max;
            e.no_reduced_weekly_rest_fortnight_even = 0;
            e.no_weekly_rest_fortnight_even = 0;
        } else {
            e.ketheti_vezetesiido_paratlan = MAETRConstants.ketheti_vezetesiido_max;
            e.no_reduced_weekly_rest_fortnight_odd = 0;
            e.no_weekly_rest_fortnight_odd = 0;
        }
        e.heti_vezetesiido = MAETRConstants.heti_vezetesiido_max;
        e.lehetseges_meghosszabbitott_napivezetesiido_szama = MAETRConstants.lehetseges_meghosszabbitott_napivezetesiido_szama_max;
        e.SumWeeklyWorkingTime = MAETRConstants.const_LimitOfWeeklyWork;
    }

    /**
     * Counts the limits of e at time and writes them to MGlobalDriverData. The smallest time left
     * decides each limit; on a tie the one checked first stays.
     */
    private static void Count(MAETRstr e, Calendar time, Boolean chosen) {
        // daily driving: 10 h while an extended day is left this week, otherwise 9 h
        Boolean extended = e.lehetseges_meghosszabbitott_napivezetesiido_szama > 0;
        int daily = extended ? e.meghosszabbitott_napivezetesiido : e.napivezeteseiido;
        Mtype_of_driving dailycase = extended ? Mtype_of_driving.extended_driving : Mtype_of_driving.normal;
        int limit = daily;
        Boolean bus = MSettings.ISBUS && e.BusPostponeenabled;
        int toweeklyrest = bus ? e.d_heti_pihenoido_busz : e.d_heti_pihenoido;
        int todailyrest = e.staff ? e.staff_d_napi_pihenoido : e.d_napi_pihenoido;
        int fortnight = Math.min(e.ketheti_vezetesiido_paros, e.ketheti_vezetesiido_paratlan);
        if (e.heti_vezetesiido < limit) {
            limit = e.heti_vezetesiido;
            dailycase = Mtype_of_driving.weekly_driving;
        }
        if (fortnight < limit) {
            limit = fortnight;
            dailycase = Mtype_of_driving.fortnight_driving;
        }
        // driving is working time too, so the 10 h daily working limit after night work applies
        if (MSettings.CheckBaseOfWorkingTime && MSettings.CheckNightWorking && e.WasNightWork && e.SumDailyWorkingTime < limit) {
            limit = e.SumDailyWorkingTime;
            dailycase = Mtype_of_driving.SumDailyWorkingTime;
        }

        // start of the next daily rest and its shortest length
        int tostart = todailyrest;
        int nextrest;
        Mtype_of_break_limit restcase;
        Boolean reduced = !e.staff && !e.divided_daily_rest_b && e.no_reduced_daily_rest > 0;
        if (e.staff) {
            restcase = Mtype_of_break_limit.staff_dailyrest;
            nextrest = MAETRConstants.staff_daily_rest_t;
        } else if (e.divided_daily_rest_b) {
            restcase = Mtype_of_break_limit.divided_dailyrest;
            nextrest = MAETRConstants.reduced_daily_rest_t;
        } else if (reduced) {
            restcase = Mtype_of_break_limit.reduced_dailyrest;
            nextrest = MAETRConstants.reduced_daily_rest_t;
        } else {
            restcase = Mtype_of_break_limit.daily_rest;
            nextrest = MAETRConstants.daily_rest_t;
        }
        int[] compensationtimes = {e.CompensationTime1, e.CompensationTime2, e.CompensationTime3};
        int[] dailydeadlines = reduced ? new int[]{e.CompensationDeadline1_9, e.CompensationDeadline2_9, e.CompensationDeadline3_9}
                : new int[]{e.CompensationDeadline1_11, e.CompensationDeadline2_11, e.CompensationDeadline3_11};
        Mtype_of_break_limit[] dailycases = reduced ?
                new Mtype_of_break_limit[]{Mtype_of_break_limit.compensationandreduceddailyrest1, Mtype_of_break_limit.compensationandreduceddailyrest2, Mtype_of_break_limit.compensationandreduceddailyrest3}
                : new Mtype_of_break_limit[]{Mtype_of_break_limit.compensationanddailyrest1, Mtype_of_break_limit.compensationanddailyrest2, Mtype_of_break_limit.compensationanddailyrest3};
        int basedailyrest = nextrest;
        for (int i = 0; i < 3; i++) {
            if (compensationtimes[i] > 0 && dailydeadlines[i] < tostart) {
                tostart = dailydeadlines[i];
                restcase = dailycases[i];
                nextrest = basedailyrest + compensationtimes[i];
            }
        }

        // A weekly rest has to be regular when a fortnight it falls in (the odd and the even one:
        // one begun last week, the other this week) holds a reduced one and no regular one; a bus
        // with postponement needs the two weekly rests at once.
        Boolean regular = (e.no_reduced_weekly_rest_fortnight_odd > 0 && e.no_weekly_rest_fortnight_odd <= 0) ||
                (e.no_reduced_weekly_rest_fortnight_even > 0 && e.no_weekly_rest_fortnight_even <= 0);
        int weeklyrest = bus ? (regular ? 2 * MAETRConstants.weekly_rest_t : MAETRConstants.weekly_rest_t + MAETRConstants.reduced_weekly_rest_t)
                : (regular ? MAETRConstants.weekly_rest_t : MAETRConstants.reduced_weekly_rest_t);
        Mtype_of_break_limit weeklycase = Mtype_of_break_limit.non;
        int toweekly = toweeklyrest;
        int[] weeklydeadlines = regular ? new int[]{e.CompensationDeadline1_45, e.CompensationDeadline2_45, e.CompensationDeadline3_45}
                : new int[]{e.CompensationDeadline1_24, e.CompensationDeadline2_24, e.CompensationDeadline3_24};
        Mtype_of_break_limit[] weeklycases = regular ?
                new Mtype_of_break_limit[]{Mtype_of_break_limit.compensationandweeklyrest1, Mtype_of_break_limit.compensationandweeklyrest2, Mtype_of_break_limit.compensationandweeklyrest3}
                : new Mtype_of_break_limit[]{Mtype_of_break_limit.compensatioandreducedweeklyrest1, Mtype_of_break_limit.compensatioandreducedweeklyrest2, Mtype_of_break_limit.compensatioandreducedweeklyrest3};
        int weeklyrestlength = weeklyrest;
        for (int i = 0; i < 3; i++) {
            if (compensationtimes[i] > 0 && weeklydeadlines[i] < toweekly) {
                toweekly = weeklydeadlines[i];
                weeklycase = weeklycases[i];
                weeklyrestlength = weeklyrest + compensationtimes[i];
            }
        }
        if (weeklycase.equals(Mtype_of_break_limit.non) && regular)
            weeklycase = Mtype_of_break_limit.noweeklyrest;
        if (e.pressureweeklyrest < toweekly) {
            toweekly = e.pressureweeklyrest;
            weeklycase = e.caseofpressureweeklyrest;
            weeklyrestlength = e.lastpressureweeklyrest;
        }
        // the next daily rest is the weekly one when the weekly rest has to start first
        if (toweekly <= tostart) {
            tostart = toweekly;
            nextrest = weeklyrestlength;
            if (!weeklycase.equals(Mtype_of_break_limit.non))
                restcase = weeklycase;
            else if (bus)
                restcase = Mtype_of_break_limit.weeklyrest_bus;
            else
                restcase = regular ? Mtype_of_break_limit.weeklyrest : Mtype_of_break_limit.reduced_weeklyrest;
        }

        // driving ends where the next daily (or weekly) rest has to start
        if (tostart < limit) {
            limit = tostart;
            switch (restcase) {
                case staff_dailyrest:
                case divided_dailyrest:
                case reduced_dailyrest:
                case daily_rest:
                    dailycase = Mtype_of_driving.driving_until_eof_day;
                    break;
                case weeklyrest_bus:
                    dailycase = Mtype_of_driving.driving_until_bus_weeklyrest;
                    break;
                case weeklyrest:
                case reduced_weeklyrest:
                case noweeklyrest:
                    dailycase = Mtype_of_driving.driving_until_weeklyrest;
                    break;
                case compensationandpressureweeklyrest1:
                    dailycase = Mtype_of_driving.driving_until_compensationandpressureweeklyrest1;
                    break;
                case compensationandpressureweeklyrest2:
                    dailycase = Mtype_of_driving.driving_until_compensationandpressureweeklyrest2;
                    break;
                case compensationandpressureweeklyrest3:
                    dailycase = Mtype_of_driving.driving_until_compensationandpressureweeklyrest3;
                    break;
                case pressureweeklyrest:
                    dailycase = Mtype_of_driving.driving_until_pressureweeklyrest;
                    break;
                case pressureweeklyrest_9:
                    dailycase = Mtype_of_driving.driving_until_pressureweeklyrest_9;
                    break;
                default:
                    // the compensation cases carry the same names in both enums
                    if (restcase.name().startsWith("compensati"))
                        dailycase = Mtype_of_driving.valueOf(restcase.name());
                    else
                        dailycase = Mtype_of_driving.driving_until_deadline;
            }
        }

        // continuous driving: 4.5 h, 3 h at night for a bus, 6 h continuous work, and the daily limit
        int continuous = e.continuously_driving;
        Mtype_of_driving continuouscase = Mtype_of_driving.continuouslydriving;
        if (!e.staff && e.was_night_driving && MSettings.ISBUS && e.continuously_driving_night < continuous) {
            continuous = e.continuously_driving_night;
            continuouscase = Mtype_of_driving.continuouslydriving_night;
        }
        if (MSettings.CheckBaseOfWorkingTime && e.ContinuouslyWorkingTime < continuous) {
            continuous = e.ContinuouslyWorkingTime;
            continuouscase = Mtype_of_driving.ContinuouslyWorkingTime;
        }
        if (limit < continuous) {
            continuous = limit;
            continuouscase = dailycase;
        }

        synchronized (MGlobalDriverData.class) {
            MGlobalDriverData.case_of_daily_driving_limit = dailycase;
            MGlobalDriverData.case_of_continuous_driving_limit = continuouscase;
            MGlobalDriverData.d_daily_driving_time = extended ? MAETRConstants.meghosszabbitott_napivezetesiido_max : MAETRConstants.napivezetesiido_max;
            MGlobalDriverData.CaseOfDailyRestLimit = restcase;
            MGlobalDriverData.CaseOfWeeklyRestLimit = weeklycase;
            MGlobalDriverData.lehetseges_meghosszabbitott_napivezetesiido_szama = Math.max(0, e.lehetseges_meghosszabbitott_napivezetesiido_szama);
            MGlobalDriverData.no_reduced_daily_rest = Math.max(0, e.no_reduced_daily_rest);
            if (Replaced && Server != MGlobalDriverData.JsonResponseDate)
                Replaced = false;
            if (chosen && !Replaced) {
                Replaced = true;
                Server = MGlobalDriverData.JsonResponseDate;
                Server_remaining_continuous_driving_time = MGlobalDriverData.remaining_continuous_driving_time;
                Server_remaining_daily_driving_time = MGlobalDriverData.remaining_daily_driving_time;
                Server_real_remaining_daily_driving_time = MGlobalDriverData.real_remaining_daily_driving_time;
                Server_daily_rest_start = MGlobalDriverData.daily_rest_start;
                Server_next_mini_daily_rest = MGlobalDriverData.next_mini_daily_rest;
            } else if (!chosen && Replaced) {
                MGlobalDriverData.remaining_continuous_driving_time = Server_remaining_continuous_driving_time;
                MGlobalDriverData.remaining_daily_driving_time = Server_remaining_daily_driving_time;
                MGlobalDriverData.real_remaining_daily_driving_time = Server_real_remaining_daily_driving_time;
                MGlobalDriverData.daily_rest_start = Server_daily_rest_start;
                MGlobalDriverData.next_mini_daily_rest = Server_next_mini_daily_rest;
                Replaced = false;
            }
            if (chosen) {
                MGlobalDriverData.remaining_continuous_driving_time = continuous;
                MGlobalDriverData.remaining_daily_driving_time = Math.max(0, limit);
                MGlobalDriverData.real_remaining_daily_driving_time = daily;
                MGlobalDriverData.daily_rest_start = MAccessories.DatesAddSec(time, tostart);
                MGlobalDriverData.next_mini_daily_rest = nextrest;
            }
        }
        myLog("time = " + MAccessories.DatetoyyyyMMddHHmmss(time) + " chosen = " + chosen.toString() +
                " continuous = " + MAccessories.SecToTime(true, continuous) + " " + continuouscase.name() +
                " daily = " + MAccessories.SecToTime(true, limit) + " " + dailycase.name() +
                " daily rest start = " + MAccessories.DatetoyyyyMMddHHmmss(MAccessories.DatesAddSec(time, tostart)) + " " + restcase.name() +
                " next rest = " + MAccessories.SecToTime(true, nextrest) + " weekly = " + weeklycase.name());
    }

    private static void myLog(String msg) {
        if (debug)
            MAccessories.myLog(group, msg);
    }
}
