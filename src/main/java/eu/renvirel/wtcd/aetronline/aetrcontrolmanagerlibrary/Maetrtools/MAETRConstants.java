/*
 * Shared constants for the driving and rest checks, almost all durations in seconds. There are
 * also a few mutable statics for debug output and the night-time window, the UTC and default time
 * zones, and a fixed base date for week counting. Static initialisers run once at class load, so
 * values derived from other fields are fixed at that moment.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

    public class MAETRConstants
    {
    public static final boolean debug = true;
    /**
     * Unlike debug, these two flags are not final and can be changed at run time.
     */
    public static       boolean savedebugtofile = true;
    public static       boolean savedeeventtofile = true;
    //Common
    public static final int no_reduced_daily_rest_max=3;
    public static final int reduced_daily_rest_t=9*3600;
    public static final int daily_rest_t=11*3600;
    public static final int divided_daily_rest_t=3*3600;
    public static final int minimum_rest=9*3600;
    public static final int gap=59;
    public static final int reduced_weekly_rest_t=24*3600;
    public static final int weekly_rest_t=45*3600;
    public static final int Shortest_weekly_rest_t=30*3600;
    public static final int Shortest_reduced_weekly_rest_t=18*3600;
    public static final int minimum_Ferry_rest=3*3600;
    public static final int BreakOfWorkTime=15*60;
    /**
     * 4*3600+1800 = 16200 s, that is 4 h 30 min; the night variant is 10800 s.
     */
    public static final int continuously_driving_max=4*3600+1800;
    public static final int continuously_driving_night_max=3*3600;

    /**
     * 172800 s equals two days of 86400 s.
     */
    public static final int conts_averageweeklyworkingtime=172800;// 2 Day

    public static final int daily_rest_max=24*3600;
    public static final int one_hour=3600;
    public static final int OneHour=3600;
    public static final int one_day=24*3600;
    public static final int one_minute=60;
    public static final int one_week=7*one_day;
    public static final int const_LimitOfDailyWorkIfNightWork=10*3600;
    public static final int const_LimitOfWeeklyWork=60*3600;
    public static final int d_weekly_rest_max=6*one_day;
    public static final int D_weekly_rest_max=6*one_day;
    public static final int lehetseges_meghosszabbitott_napivezetesiido_szama_max=2;
    public static final int heti_vezetesiido_max=56*3600;
    public static final int ketheti_vezetesiido_max=90*3600;
    public static final int napivezetesiido_max=9*3600;
    public static final int meghosszabbitott_napivezetesiido_max=10*3600;
    public static final int NoLevelOfBreakLimits=3;//45 30 15
    /**
     * 86399 s and 86340 s are the last second and the last minute of a day.
     */
    public static final int Time235959=one_day-1;
    public static final int Time2359=one_day-60;
    public static final int Time000000=0;
    public static final int Break45=45*60;
    public static final int break45=45*60;
    public static final int break30=30*60;
    public static final int break15=15*60;

    /**
     * Paired limit sets in seconds: breaks of 0, 1800 and 2700 s stand against work times of
     * 21600, 32400 and 86400 s.
     */
    public static final int BreakTimeLimitA=0*3600;
    public static final int BreakTimeLimitB=30*60;
    public static final int BreakTimeLimitC=45*60;

    public static final int WorkTimeLimitA=6*3600;
    public static final int WorkTimeLimitB=9*3600;
    public static final int WorkTimeLimitC=24*3600;

    public static final int StartNight22=22*3600;
    public static final int StopNinght06=6*3600;
    public static final int MaxContinuouslyWorkingTime=6*3600; //6 hours

    public static final int ControlTime=28; // 28 - 29 days

    public static final int RoutCheckingDay=28;

    public static final int CFileMaxDownloadTime=28*one_day;
    public static final int MFileMaxDownloadTime=90*one_day;
    /**
     * ControlTime + 1 gives 29 days.
     */
    public static final int No_Checked_days=ControlTime+1;
    public static final int staff_enable_time=3600;

    //Staff Vehicle
    public static final int staff_daily_rest_max=30*3600;
    public static final int staff_daily_rest_t=9*3600;

    public static final int limit_staff_off=5*60;

    public static final int max_kompenzacio_het=4;

    public static       int Law_night_start=0;
    public static final int Law_night_start_min=0;
    public static final int Law_night_start_max=3*3600;
    public static              int Law_night_stop=4*3600;
    /**
     * These bounds are copied from Law_night_stop when the class loads, giving 14400 s and 25200
     * s. Later changes to Law_night_stop do not move them.
     */
    public static       int    Law_night_stop_min=Law_night_stop;
    public static       int    Law_night_stop_max=Law_night_stop+3*3600;

    public static final TimeZone utc=TimeZone.getTimeZone("UTC");
    /**
     * Captured at class load, so a later change of the JVM default time zone is not reflected
     * here.
     */
    public static final TimeZone local=TimeZone.getDefault();
    public static final Calendar BaseDateToWeek=GetBaseDateToWeek();

    // Monday 2000-01-03 00:00:00 UTC, the base date of week counting
    private static Calendar GetBaseDateToWeek()
        {
        Calendar calendar=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // set does not clear MILLISECOND. The base instant therefore carries the millisecond value
        // (0 to 999) of the moment the class was loaded.
        calendar.set(2000,0,3,0,0,0);
        return calendar;
        }

    }
