/*
 * Grades a driver's current rule overruns into fine categories, reading every input from the
 * shared MGlobalDriverData.event and from MSettings flags, all inside the constructor. Most rules
 * take a negative remaining-time field and turn it into a total or a shortfall in seconds. They
 * pass that value to calc_fine_FineCategory, which picks a band table and either the over-limit
 * lookup (larger is worse) or the shortfall lookup (smaller is worse). The results are merged into
 * three public category and case pairs by keeping the highest category. An instance reflects the
 * event as it stood when it was built, and nothing is recomputed afterwards.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools;

import android.util.Log;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

/**
 * Callers read the public result fields after construction. The only public method,
 * calc_fine_break_FineCategory, grades a caller-supplied continuous driving total against
 * FINE_BREAK.
 */
public class MClassFINE {
    /**
     * Set from the constructor argument before the null event check, so it is filled even when no
     * category is computed.
     */
    private String COUNTRY = "";

    // One fine band: time range in seconds and the fine category that applies to it
    private class from_to {
        /**
         * Lower bound of the band in seconds. The over-limit lookup treats it as exclusive and the
         * shortfall lookup as inclusive.
         */
        public int from;
        /**
         * Upper bound in seconds, inclusive for the over-limit lookup and exclusive for the
         * shortfall lookup. 1000*3600 serves as an open upper end.
         */
        public int to;
        public int fine;
        public int category;
        public int fine_level;
        /**
         * category, the value both lookups return, comes from the last argument, and fine comes
         * from the fourth. So in each table entry below, the final number is the category.
         */
        public from_to(int f,int t,int F,int FL,int C) {
            from = f;
            to = t;
            fine = FL;
            category = C;
        }

    }

    /**
     * Highest category among the continuous driving, continuous working and bus night-driving
     * break rules. caseof_fine_continously_driving starts as Non and names the rule that supplied
     * the value.
     */
    public int fine_continously_driving = 0;
    public Mtype_of_Fine caseof_fine_continously_driving = Mtype_of_Fine.Non;
    private int fine_break = 0;
    private  int fine_break3h = 0;
    /**
     * Highest category among daily, weekly and two-week driving, weekly working time and night
     * work. caseof_fine_daily_driving records the winning rule, and a later rule replaces an
     * earlier one only with a strictly higher category.
     */
    public int fine_daily_driving = 0;
    public Mtype_of_Fine caseof_fine_daily_driving = Mtype_of_Fine.Non;
    private int fine_daydriving_9 = 0;
    private int fine_daydriving_10 = 0;
    private  int fine_weekdriving_one = 0;
    private  int fine_weekdriving_two = 0;
    private  int fine_weekly_worktime_48 = 0;
    private  int fine_weekly_worktime_60 = 0;
    /**
     * Graded from BreakOfWork_Time and not merged into any combined result, so callers read it
     * directly. The same holds for fine_worktime_over_9.
     */
    public  int fine_work_time_6_9 = 0;
    public  int fine_worktime_over_9 = 0;
    private  int fine_night_working = 0;

    /**
     * Highest category among the daily rest variants and the weekly rest start overrun. Its case
     * can be set while the category is still 0, because each daily rest branch assigns the case
     * whenever its remaining rest field is negative.
     */
    public int fine_start_daily_rest = 0;
    public Mtype_of_Fine caseof_fine_start_daily_rest = Mtype_of_Fine.Non;
    private  int fine_dailyrest_normal = 0;
    private  int fine_dailyrest_reduced = 0;
    private  int fine_dailyrest_divided = 0;
    private  int fine_dailyrest_staff = 0;
    private  int fine_weeklyrest_start_over_144 = 0;
    private  int fine_bus_weeklyrest_start_over_288 = 0;
    public int fine_rest_planning =0;

    private  int fine_weeklyrest_reduced = 0;
    private  int fine_weeklyrest_normal = 0;
    private  int fine_bus_weeklyrest = 0;


    /**
     * Bands for continuous driving totals in seconds, starting at 4h30. A total of 5h10 (18600)
     * lies in (5h, 5h30] and gives category 2, while exactly 4h30 or less gives 0. The same table
     * grades continuous working time and the input of calc_fine_break_FineCategory.
     */
    private from_to FINE_BREAK[] = new from_to[]{new from_to(     4*3600+ 30*60,  5*3600, 10000, 1,1),
                                                new from_to(   5*3600,  5*3600+30*60,  30000, 2,2),
                                                new from_to(   5*3600+30*60,  6*3600+ 0*60,  60000, 2,3),
                                                new from_to(   6*3600,  6*3600+30*60, 100000, 3,4),
                                                new from_to(   6*3600+30*60,  1000*3600,250000, 3,6)};
    /**
     * Coarser band set with the same 4h30 start: a total of 5h30 (19800) lies in (5h, 6h] and maps
     * to category 3.
     */
    private from_to ROM_FINE_BREAK[]= new from_to[]{new from_to(     4*3600+ 30*60,  5*3600, 500, 1,1),
                                                    new from_to(   5*3600,  6*3600, 1000, 2,3),
                                                    new from_to(   6*3600+ 0*60,  1000*3600, 6000, 3,5)};


    /**
     * Daily driving totals graded against a 9h limit. The bands overlap above 11h, so the order of
     * entries decides the result, because the over-limit lookup returns the first band that
     * contains dt.
     */
    private from_to FINE_DAYDRIVING_9[] = new from_to[]{new from_to(     9*3600           ,10*3600,  10000, 1,1),
                                                        new from_to(    10*3600           ,11*3600,  60000, 2,2),
                                                        new from_to(    11*3600           ,1000*3600, 150000, 3,4),
                                                        new from_to(    13*3600+30*60           ,1000*3600, 300000, 4,6)};

    private from_to ROM_FINE_DAYDRIVING_9[]= new from_to[]{new from_to(     9*3600           ,10*3600,  500, 1,1),
                                                        new from_to(    10*3600           ,11*3600,  1000, 2,2),
                                                        new from_to(    11*3600           ,1000*3600,  6000, 3,5),
                                                        new from_to(    13*3600+30*60           ,1000*3600,  6000, 4,6)};

    private from_to FINE_DAYDRIVING_9_MAX_BREAK_LESS_THAN_4_5H[] = new from_to[]{new from_to(    13*3600+30*60           ,1000*3600, 300000, 4,6)};

    private from_to ROM_FINE_DAYDRIVING_9_MAX_BREAK_LESS_THAN_4_5H[] = new from_to[]{new from_to(    13*3600+30*60           ,1000*3600,  6000, 4,6)};


    /**
     * Same shape as FINE_DAYDRIVING_9 shifted up by one hour, used on the extended-day path. A
     * total of 10h30 (37800) lies in (10h, 11h] and gives category 1.
     */
    private from_to FINE_DAYDRIVING_10[] = new from_to[]{ new from_to(    10*3600           ,11*3600,  10000, 1,1),
                                                         new from_to(    11*3600           ,12*3600,  60000, 2,2),
                                                         new from_to(    12*3600           ,1000*3600, 150000, 3,4),
                                                         new from_to(    15*3600+30*60          ,1000*3600, 300000, 4,6)};

    private from_to ROM_FINE_DAYDRIVING_10[] = new from_to[]{ new from_to(    10*3600           ,11*3600, 500, 1,1),
                                                            new from_to(    11*3600           ,12*3600,  1000, 2,2),
                                                            new from_to(    12*3600           ,1000*3600, 6000, 3,4),
                                                            new from_to(    15*3600+30*60          ,1000*3600, 6000, 4,6)};

    private from_to FINE_DAYDRIVING_10_MAX_BREAK_LESS_THAN_4_5H[] = new from_to[]{new from_to(    15*3600+30*60           ,1000*3600, 300000, 4,6)};
    private from_to ROM_FINE_DAYDRIVING_10_MAX_BREAK_LESS_THAN_4_5H[] = new from_to[]{new from_to(    15*3600+30*60           ,1000*3600,  6000, 4,6)};


    /**
     * Weekly driving totals from 56h. A total of 61h (219600) lies in (60h, 65h] and gives
     * category 2.
     */
    private from_to FINE_WEEKDRIVING_ONE[] = new from_to[]{ new from_to(    56*3600           ,60*3600,  10000, 1,1),
                                                            new from_to(    60*3600           ,65*3600, 60000, 2,2),
                                                            new from_to(    65*3600          ,70*3600,  150000, 3,3),
                                                            new from_to(    70*3600          ,1000*3600,  300000, 4,6)};

    private from_to ROM_FINE_WEEKDRIVING_ONE[] = new from_to[]{ new from_to(    56*3600           ,60*3600,  500, 1,1),
                                                                new from_to(    60*3600           ,70*3600,  1000, 2,3),
                                                                new from_to(    70*3600          ,1000*3600,  6000, 4,6)};

    /**
     * Two-week driving totals from 90h. A total of 102h (367200) lies in (100h, 105h] and gives
     * category 2.
     */
    private from_to FINE_WEEKDRIVING_TWO[] = new from_to[]{ new from_to(    90*3600           ,100*3600,  10000, 1,1),
                                                            new from_to(    100*3600           ,105*3600, 60000, 2,2),
                                                            new from_to(    105*3600          ,112*3600+30*60,  150000, 3,4),
                                                            new from_to(    112*3600+30*60          ,1000*3600,  300000, 4,6)};

    private from_to ROM_FINE_WEEKDRIVING_TWO[] = new from_to[]{ new from_to(    90*3600           ,100*3600,  500, 1,1),
                                                        new from_to(            100*3600           ,112*3600+30*60, 1000, 2,3),
                                                        new from_to(    112*3600+30*60          ,10000*3600,  6000, 4,6)};

    /**
     * Daily rest lengths, ordered from the longest band down to 0 and read as [from, to). A rest
     * of 10h (36000) lands in the first band, category 1, while 9h59 (35940) lands in [9h15, 10h),
     * category 2. A rest of 11h or more returns 0.
     */
    private from_to FINE_DAILYREST_NORMAL[] = new from_to[]{new from_to(    10*3600           ,11*3600,  10000, 1,1),
                                                            new from_to(    9*3600+15*60      ,10*3600, 30000, 2,2),
                                                            new from_to(    8*3600+30*60      ,9*3600+15*60,30000+30000, 2,3),
                                                            new from_to(    7*3600+45*60      ,8*3600+30*60,  100000, 3,4),
                                                            new from_to(                   0  ,7*3600+45*60, 250000, 3,6)};

    private from_to ROM_FINE_DAILYREST_NORMAL[] = new from_to[]{new from_to(    10*3600           ,11*3600,  500, 1,1),
                                                                new from_to(    8*3600+30*60      ,10*3600, 1000, 2,3),
                                                                new from_to(                   0  ,8*3600+30*60, 6000, 3,5)};

    /**
     * The reduced, divided and staff tables share a 9h top. A rest of 8h30 (30600) lies in [8h,
     * 9h) and gives category 1, and 7h15 (26100) lies in [7h, 7h30) and gives category 3.
     */
    private from_to FINE_DAILYREST_REDUCED[] = new from_to[]{ new from_to(    8*3600           ,9*3600,  10000, 1,1),
                                                              new from_to(    7*3600+30*60     ,8*3600, 30000, 2,2),
                                                              new from_to(    7*3600          ,7*3600+30*60,30000+30000, 2,3),
                                                              new from_to(    6*3600+30*60     ,7*3600,  100000, 3,4),
                                                              new from_to(                   0  ,6*3600+30*60, 250000, 3,6)};

    private from_to ROM_FINE_DAILYREST_REDUCED[] = new from_to[]{ new from_to(    8*3600           ,9*3600,  500, 1,1),
                                                                   new from_to(    7*3600          ,8*3600, 1000, 2,3),
                                                                 new from_to(                   0  ,7*3600, 6000, 3,5)};


    private from_to FINE_DAILYREST_DIVIDED[] = new from_to[]{ new from_to(    8*3600           ,9*3600,  10000, 1,1),
                                                             new from_to(    7*3600+30*60     ,8*3600, 30000, 2,2),
                                                             new from_to(    7*3600          ,7*3600+30*60,30000+30000, 2,3),
                                                             new from_to(    6*3600+30*60     ,7*3600,  100000, 3,4),
                                                             new from_to(                   0  ,6*3600+30*60, 250000, 3,6)};

    private from_to ROM_FINE_DAILYREST_DIVIDED[] = new from_to[]{ new from_to(    8*3600           ,9*3600,  500, 1,1),
                                                              new from_to(    7*3600          ,8*3600, 1000, 2,3),
                                                              new from_to(                   0  ,7*3600, 6000, 3,5)};


    private from_to FINE_DAILYREST_STAFF[] = new from_to[]{new from_to(    8*3600           ,9*3600,  10000, 1,1),
                                                           new from_to(    7*3600+30*60     ,8*3600, 30000, 2,2),
                                                           new from_to(    7*3600          ,7*3600+30*60,30000+30000, 2,3),
                                                           new from_to(    6*3600+30*60     ,7*3600,  100000, 3,4),
                                                           new from_to(                   0  ,6*3600+30*60, 250000, 3,6)};

    private from_to ROM_FINE_DAILYREST_STAFF[] = new from_to[]{new from_to(    8*3600           ,9*3600,  500, 1,1),
                                                               new from_to(    7*3600          ,8*3600, 1000, 2,3),
                                                               new from_to(                   0  ,7*3600, 6000, 3,5)};


    /**
     * Reduced weekly rest length graded by shortfall below 24h. A rest of 20h30 (73800) lies in
     * [20h, 21h) and gives category 3.
     */
    private from_to FINE_WEEKLYREST_REDUCED[] = new from_to[]{new from_to(    22*3600           ,24*3600,  10000, 1,1),
                                                              new from_to(    21*3600           ,22*3600,  30000, 2,2),
                                                              new from_to(    20*3600           ,21*3600,  60000, 2,3),
                                                              new from_to(    19*3600           ,20*3600,  100000, 3,4),
                                                              new from_to(                    0  ,19*3600,  250000, 3,6)};


    private from_to ROM_FINE_WEEKLYREST_REDUCED[] = new from_to[]{new from_to(    22*3600           ,24*3600,  500, 1,1),
                                                                  new from_to(    20*3600           ,22*3600,  1000, 2,3),
                                                                  new from_to(                    0  ,20*3600,  6000, 3,5)};

    /**
     * Normal weekly rest length graded by shortfall below 45h. A rest of 40h (144000) lies in
     * [39h, 42h) and gives category 2.
     */
    private from_to FINE_WEEKLYREST_NORMAL[] = new from_to[]{new from_to(    42*3600           ,45*3600,  10000, 1,1),
                                                             new from_to(    39*3600           ,42*3600,  30000, 2,2),
                                                             new from_to(    36*3600           ,39*3600,  60000, 2,3),
                                                             new from_to(    33*3600           ,36*3600,  100000, 3,4),
                                                             new from_to(                    0  ,33*3600,  250000, 3,6)};

    private from_to ROM_FINE_WEEKLYREST_NORMAL[] = new from_to[]{new from_to(    42*3600           ,45*3600,  500, 1,1),
                                                                  new from_to(    36*3600           ,42*3600, 1000, 2,3),
                                                                  new from_to(                    0  ,36*3600,  6000, 3,5)};

    /**
     * Overrun in seconds past the weekly rest start. The first band begins at 0, so any positive
     * overrun gets at least category 1, and 4h (14400) lies in (3h, 6h] for category 2.
     */
    private from_to FINE_WEEKLYREST_START_OVER_144[] = new from_to[]{new from_to(    0                ,3*3600,  10000, 1,1),
                                                                     new from_to(    3*3600           ,6*3600,  30000, 2,2),
                                                                     new from_to(    6*3600           ,12*3600,  60000, 2,3),
                                                                     new from_to(    12*3600           ,18*3600,  100000, 3,4),
                                                                     new from_to(   18*3600           ,1000*3600, 250000, 3,6)};

    private from_to ROM_FINE_WEEKLYREST_START_OVER_144[] = new from_to[]{new from_to(    0                ,3*3600,  500, 1,1),
                                                                         new from_to(    3*3600           ,6*3600, 500, 2,2),
                                                                         new from_to(    6*3600           ,12*3600, 1000, 2,3),
                                                                        new from_to(    12*3600           ,18*3600, 1000, 3,4),
                                                                         new from_to(    18*3600           ,1000*3600, 6000, 3,5)};


    /**
     * Bus variant with the same band bounds and categories as FINE_WEEKLYREST_START_OVER_144.
     */
    private from_to FINE_BUS_WEEKLYREST_START_OVER_288[] = new from_to[]{new from_to(    0                ,3*3600,  10000, 1,1),
                                                                         new from_to(    3*3600           ,6*3600,  30000, 2,2),
                                                                        new from_to(    6*3600           ,12*3600,  60000, 2,3),
                                                                        new from_to(    12*3600           ,18*3600,  100000, 3,4),
                                                                        new from_to(    18*3600           ,1000*3600, 250000, 3,6)};


    private from_to ROM_FINE_BUS_WEEKLYREST_START_OVER_288[] = new from_to[]{new from_to(    0                ,3*3600,  500, 1,1),
                                                                             new from_to(    3*3600           ,6*3600,  500, 2,2),
                                                                             new from_to(    6*3600           ,12*3600,  1000, 2,3),
                                                                             new from_to(    12*3600           ,18*3600,  1000, 3,4),
                                                                             new from_to(    18*3600           ,1000*3600,  6000, 3,5)};

    /**
     * Bus weekly rest shortfall: 67h or more gives 0, and 65h30 (235800) lies in [65h, 66h) for
     * category 3.
     */
    private from_to FINE_BUS_WEEKLYREST[] = new from_to[]{new from_to(    66*3600           ,67*3600,  20000, 2,2),
                                                          new from_to(    65*3600           ,66*3600,  60000, 2,3),
                                                          new from_to(    64*3600           ,65*3600,  100000, 3,4),
                                                          new from_to(    0*3600           ,64*3600,  250000, 3,6)};


    private from_to ROM_FINE_BUS_WEEKLYREST[] = new from_to[]{new from_to(    66*3600           ,67*3600,  500, 2,2),
                                                               new from_to(    65*3600           ,66*3600,  500, 2,3),
                                                               new from_to(    64*3600           ,65*3600,  1000, 3,4),
                                                               new from_to(    0*3600           ,64*3600,  6000, 3,5)};

    /**
     * Bus night continuous driving totals from 3h. The last two bands both cover 5h to 5h15, and
     * the earlier one wins, so 5h (18000) gives category 4.
     */
    private from_to FINE_BREAK3H[] = new from_to[]{new from_to(    3*3600           ,3*3600+45*60,  20000, 2,2),
                                                   new from_to(    3*3600+45*60     ,4*3600+30*60,  60000, 2,3),
                                                   new from_to(    4*3600+30*60     ,5*3600+15*60,  100000, 3,4),
                                                   new from_to(    5*3600           ,1000*3600,  250000, 3,6)};

    private from_to ROM_FINE_BREAK3H[] = new from_to[]{new from_to(    3*3600         ,3*3600+45*60,  500, 2,2),
                                                        new from_to(    3*3600+45*60     ,4*3600+30*60,  500, 2,3),
                                                        new from_to(    4*3600+30*60     ,5*3600+15*60,  1000, 3,4),
                                                        new from_to(    5*3600           ,1000*3600,  6000, 3,6)};


    /**
     * Weekly working totals, used when SumCycleworkingTime exceeds 48h. A total of 58h20 (210000)
     * lies in (58h, 60h] for category 3.
     */
    private from_to FINE_WEEKLY_WORKTIME_48[] = new from_to[]{new from_to(    56*3600           ,58*3600,  20000, 2,2),
                                                              new from_to(    58*3600           ,60*3600,  60000, 2,3),
                                                              new from_to(    60*3600           ,62*3600,  100000, 3,4),
                                                              new from_to(    62*3600           ,1000*3600,  250000, 3,5)};


    private from_to ROM_FINE_WEEKLY_WORKTIME_48[] = new from_to[]{new from_to(    56*3600           ,58*3600,  500, 2,2),
                                                                   new from_to(    58*3600           ,60*3600,  500, 2,3),
                                                                   new from_to(    60*3600           ,62*3600,  1000, 3,4),
                                                                   new from_to(    62*3600           ,1000*3600,  6000, 3,6)};

    /**
     * Used instead of the 48h table when the cycle total is 48h or less. A total of 68h (244800)
     * lies in (67h30, 70h] for category 3.
     */
    private from_to FINE_WEEKLY_WORKTIME_60[] = new from_to[]{new from_to(    65*3600           ,67*3600+30*60,  20000, 2,2),
                                                              new from_to(    67*3600+30*60     ,70*3600,  60000, 2,3),
                                                              new from_to(    70*3600           ,72*3600+30*60,  100000, 3,4),
                                                              new from_to(     72*3600+30*60    ,1000*3600,  250000, 3,6)};


    private from_to ROM_FINE_WEEKLY_WORKTIME_60[] = new from_to[]{new from_to(    65*3600           ,67*3600+30*60,  500, 2,2),
                                                              new from_to(    67*3600+30*60     ,70*3600,  500, 2,3),
                                                              new from_to(    70*3600          ,72*3600+30*60,  1000, 3,3),
                                                              new from_to(     72*3600+30*60    ,1000*3600,  6000, 3,5)};

    /**
     * Daily working totals on a night-work day, starting at 10h. The first band maps to category
     * 1, and 11h30 (41400) lies in (11h, 12h] for category 2.
     */
    private from_to FINE_NIGHT_WORKING[] = new from_to[]{new from_to(    10*3600           ,11*3600,  0, 2,1),
                                                         new from_to(    11*3600        ,12*3600,  20000, 2,2),
                                                         new from_to(    12*3600        ,13*3600,  60000, 2,3),
                                                         new from_to(    13*3600         ,14*3600,  100000, 3,4),
                                                         new from_to(    14*3600           ,1000*3600,  250000, 3,6)};


    private from_to ROM_FINE_NIGHT_WORKING[] = new from_to[]{new from_to(    11*3600           ,12*3600,  500, 2,2),
                                                             new from_to(    12*3600           ,13*3600,  500, 2,2),
                                                             new from_to(    13*3600       ,14*3600,  1000, 3,2),
                                                             new from_to(    14*3600           ,1000*3600,  6000, 3,4)};

    /**
     * Break lengths in seconds, written as minutes and graded by shortfall below 20 minutes. A
     * break of 12 minutes (720) lies in [10m, 15m) for category 3, and 20 minutes or more gives 0.
     */
    private from_to FINE_WORK_TIME_6_9[] = new from_to[]{new from_to(    15*60           ,20*60,  20000, 2,2),
                                                         new from_to(    10*60           ,15*60,  60000, 2,3),
                                                         new from_to(    5*60          ,10*60,  100000, 3,4),
                                                         new from_to(    0*60           ,5*60,  250000, 3,6)};


    private from_to ROM_FINE_WORK_TIME_6_9[] = new from_to[]{new from_to(    15*60           ,20*60,  500, 2,2),
                                                             new from_to(    10*60           ,15*60,  1000, 2,2),
                                                             new from_to(    5*60          ,10*60,  1000, 3,2),
                                                             new from_to(    0*60           ,5*60,  6000, 3,4)};

    /**
     * Same grading for the longer working-day case, with a 30-minute top. A break of 22 minutes
     * (1320) lies in [20m, 25m) for category 3.
     */
    private from_to FINE_WORKTIME_OVER_9[] = new from_to[]{new from_to(    25*60           ,30*60,  20000, 2,2),
                                                           new from_to(    20*60           ,25*60,  60000, 2,3),
                                                           new from_to(    15*60          ,20*60,  100000, 3,4),
                                                           new from_to(    0*60           ,15*60,  250000, 3,6)};

    private from_to ROM_FINE_WORKTIME_OVER_9[] = new from_to[]{new from_to(    25*60           ,30*60,  500, 2,2),
                                                               new from_to(    20*60           ,25*60,  500, 2,2),
                                                               new from_to(    15*60          ,20*60,  1000, 3,2),
                                                               new from_to(    0*60           ,15*60,  6000, 3,4)};

    /**
     * Every logging helper checks this first, so while it is false no message reaches MAccessories
     * or android.util.Log.
     */
    Boolean debug = false;
    /**
     * Tag used for every message except those sent through myLoge(String), which uses "Fine".
     */
    String group = "MClassFINE";

    /**
     * Builds all categories in one pass. Later steps compare against fields set by earlier ones,
     * so reordering the blocks changes which case wins ties and which rule is overridden.
     */
    public MClassFINE(String country) {
        COUNTRY = country;

        // Without an event, every result keeps its initial 0 and Non.
        if(MGlobalDriverData.event == null)
            return;
        myLog("MClassFINE", MGlobalDriverData.event);

        // A negative value means the limit is already passed, and 16200 (4h30) minus it gives the
        // total continuous driving. For example, -1800 gives 18000, which falls in the (4h30, 5h]
        // band, category 1.
        if(MGlobalDriverData.event.continuously_driving < 0) {
            fine_continously_driving = fine_break = calc_fine_FineCategory(Mtype_of_Fine.Fine_break, 16200 - MGlobalDriverData.event.continuously_driving);
            caseof_fine_continously_driving = Mtype_of_Fine.Fine_break;
            myLog("fine_break = " + fine_break + " time = " + MAccessories.SecToTime(true, 16200 - MGlobalDriverData.event.continuously_driving ));
        }

        // Work past its 6h limit is read on the same bands as driving past 4h30, and it replaces
        // the driving category only if higher.
        if(MGlobalDriverData.event.ContinuouslyWorkingTime  < 0) {
            // fine_break is set to the same maximum, and the case is written as Fine_break
            // whichever side won.
            fine_continously_driving = fine_break = Math.max(fine_continously_driving, calc_fine_FineCategory(Mtype_of_Fine.Fine_break, 16200 - MGlobalDriverData.event.ContinuouslyWorkingTime));
            caseof_fine_continously_driving = Mtype_of_Fine.Fine_break;
            myLog("fine_break = " + fine_break + " time = " + MAccessories.SecToTime(true, 16200 - MGlobalDriverData.event.ContinuouslyWorkingTime ));
        }

        // Only non-staff drivers with MSettings.ISBUS set are checked against the night rule.
        if(!MGlobalDriverData.event.staff && MSettings.ISBUS) {
            if (MGlobalDriverData.event.was_night_driving && MGlobalDriverData.event.continuously_driving_night < 0) {
                // 10800 (3h) minus the negative night remainder gives the night continuous driving
                // total. For example, -2700 gives 13500, category 2.
                fine_break3h = calc_fine_FineCategory(Mtype_of_Fine.Fine_break3h, 10800 - MGlobalDriverData.event.continuously_driving_night);
                myLog("fine_break3h = " + fine_break3h + " time = " + MAccessories.SecToTime(true, 10800 - MGlobalDriverData.event.continuously_driving_night));
            }
        }
        // Strict comparison, so on an equal category the earlier break case is kept.
        if(fine_break3h > fine_continously_driving) {
            fine_continously_driving = fine_break3h;
            caseof_fine_continously_driving = Mtype_of_Fine.Fine_break3h;
        }

        // When lehetseges_meghosszabbitott_napivezetesiido_szama is positive, the 10h limit
        // (36000) and its table apply to meghosszabbitott_napivezetesiido. Otherwise the 9h limit
        // (32400) applies to napivezeteseiido.
        if(MGlobalDriverData.event.lehetseges_meghosszabbitott_napivezetesiido_szama > 0) {
            if (MGlobalDriverData.event.meghosszabbitott_napivezetesiido < 0) {
                // Example: a remainder of -4000 gives 40000, inside (10h, 11h], category 1.
                fine_daily_driving = calc_fine_FineCategory(Mtype_of_Fine.Fine_daydriving_10, 36000 - MGlobalDriverData.event.meghosszabbitott_napivezetesiido);
                caseof_fine_daily_driving = Mtype_of_Fine.Fine_daydriving_10;
                myLog("Fine_daydriving_10 = " + fine_daily_driving + " time = " + MAccessories.SecToTime(true, 36000 -MGlobalDriverData.event.meghosszabbitott_napivezetesiido));
            }
        } else {
            if (MGlobalDriverData.event.napivezeteseiido < 0) {
                fine_daily_driving = calc_fine_FineCategory(Mtype_of_Fine.Fine_daydriving_9, 32400 - MGlobalDriverData.event.napivezeteseiido);
                caseof_fine_daily_driving = Mtype_of_Fine.Fine_daydriving_9;
                myLog("Fine_daydriving_9 = " + fine_daily_driving + " time = " + MAccessories.SecToTime(true, 32400 - MGlobalDriverData.event.napivezeteseiido));
            }
        }
        // 201600 is 56h. A remainder of -18000 gives 219600 (61h) and category 2, which then
        // replaces the daily driving result only if strictly higher.
        if(MGlobalDriverData.event.heti_vezetesiido < 0){
            fine_weekdriving_one = calc_fine_FineCategory(Mtype_of_Fine.Fine_weekdriving_one, 201600 - MGlobalDriverData.event.heti_vezetesiido);
            myLog("Fine_weekdriving_one = " + fine_weekdriving_one  + " time = " + MAccessories.SecToTime(true, 201600 - MGlobalDriverData.event.heti_vezetesiido));

            if(fine_daily_driving < fine_weekdriving_one) {
                fine_daily_driving = fine_weekdriving_one;
                caseof_fine_daily_driving = Mtype_of_Fine.Fine_weekdriving_one;
            }

        }
        // The odd two-week sum is checked first, and the even one is graded only when the odd one
        // is not negative. 324000 is 90h.
        if(MGlobalDriverData.event.ketheti_vezetesiido_paratlan < 0) {
            fine_weekdriving_two = calc_fine_FineCategory(Mtype_of_Fine.Fine_weekdriving_two, 324000 - MGlobalDriverData.event.ketheti_vezetesiido_paratlan);
            myLog("ketheti_vezetesiido_paratlan Fine_weekdriving_two = " + fine_weekdriving_two + " time = " + MAccessories.SecToTime(true, 324000 -  MGlobalDriverData.event.ketheti_vezetesiido_paratlan));
        } else if(MGlobalDriverData.event.ketheti_vezetesiido_paros < 0) {
            fine_weekdriving_two = calc_fine_FineCategory(Mtype_of_Fine.Fine_weekdriving_two, 324000 - MGlobalDriverData.event.ketheti_vezetesiido_paros);
            myLog("ketheti_vezetesiido_paros Fine_weekdriving_two = " + fine_weekdriving_two + " time = " + MAccessories.SecToTime(true, 324000 - MGlobalDriverData.event.ketheti_vezetesiido_paros));
        }

        // Runs even when neither two-week sum was negative; fine_weekdriving_two is then 0 and
        // nothing changes.
        if(fine_daily_driving < fine_weekdriving_two) {
            fine_daily_driving = fine_weekdriving_two;
            caseof_fine_daily_driving = Mtype_of_Fine.Fine_weekdriving_two;
        }

        // Working time rules run only with MSettings.CheckBaseOfWorkingTime. The table depends on
        // whether SumCycleworkingTime exceeds 172800 (48h), and dt adds the overrun to that cycle
        // total. For example, a cycle of 200000 with a weekly value of -10000 gives 210000,
        // category 3 in the 48h table.
        if(MSettings.CheckBaseOfWorkingTime ) {
            if (MGlobalDriverData.event.SumWeeklyWorkingTime < 0 && MGlobalDriverData.event.SumCycleworkingTime > 2 * 24 * 3600) {
                fine_weekly_worktime_48 = calc_fine_FineCategory(Mtype_of_Fine.Fine_weekly_worktime_48,  MGlobalDriverData.event.SumCycleworkingTime - MGlobalDriverData.event.SumWeeklyWorkingTime);
                myLog("Fine_weekly_worktime_48 = " + fine_weekly_worktime_48 + " time = " + MAccessories.SecToTime(true, MGlobalDriverData.event.SumCycleworkingTime - MGlobalDriverData.event.SumWeeklyWorkingTime));
            }
            else if(MGlobalDriverData.event.SumWeeklyWorkingTime < 0 && MGlobalDriverData.event.SumCycleworkingTime <= 2 * 24 * 3600){
                fine_weekly_worktime_60 = calc_fine_FineCategory(Mtype_of_Fine.Fine_weekly_worktime_60, MGlobalDriverData.event.SumCycleworkingTime - MGlobalDriverData.event.SumWeeklyWorkingTime);
                myLog("Fine_weekly_worktime_60 = " + fine_weekly_worktime_60 + " time = " + MAccessories.SecToTime(true, MGlobalDriverData.event.SumCycleworkingTime - MGlobalDriverData.event.SumWeeklyWorkingTime));
            }
        }
        // At most one of the two weekly working categories is nonzero, because the branches above
        // exclude each other.
        if(fine_daily_driving < fine_weekly_worktime_48) {
            fine_daily_driving = fine_weekly_worktime_48;
            caseof_fine_daily_driving = Mtype_of_Fine.Fine_weekly_worktime_48;
        }
        if(fine_daily_driving  < fine_weekly_worktime_60) {
            fine_daily_driving = fine_weekly_worktime_60;
            caseof_fine_daily_driving = Mtype_of_Fine.Fine_weekly_worktime_60;
        }

        if(MSettings.CheckBaseOfWorkingTime ) {

            // The checks split on 36000 minus SumDailyWorkingTime. Here dt is BreakOfWork_Time, a
            // break length, so the shortfall lookup is used. For example, SumDailyWorkingTime of
            // 10800 gives 25200 (7h) and selects the 6h to 9h table.
            if (10 * 3600 - MGlobalDriverData.event.SumDailyWorkingTime >= 6 * 3600  && 10 * 3600 - MGlobalDriverData.event.SumDailyWorkingTime < 9 * 3600) {
                fine_work_time_6_9 = calc_fine_FineCategory(Mtype_of_Fine.Fine_work_time_6_9, MGlobalDriverData.event.BreakOfWork_Time);
            }
            if (10 * 3600 - MGlobalDriverData.event.SumDailyWorkingTime >= 9 * 3600) {
                // Only the over-9h category is kept once that threshold is reached.
                fine_work_time_6_9 = 0;
                fine_worktime_over_9 = calc_fine_FineCategory(Mtype_of_Fine.Fine_worktime_over_9, MGlobalDriverData.event.BreakOfWork_Time);
            }
        }

        if(MSettings.CheckBaseOfWorkingTime ) {
            // Night work grading needs both settings flags and WasNightWork. 36000 minus a
            // negative SumDailyWorkingTime gives the daily working total, so -5400 gives 41400 and
            // category 2.
            if (MSettings.CheckNightWorking && MGlobalDriverData.event.WasNightWork && MGlobalDriverData.event.SumDailyWorkingTime < 0) {
                fine_night_working = calc_fine_FineCategory(Mtype_of_Fine.Fine_night_working, 36000 - MGlobalDriverData.event.SumDailyWorkingTime);
                myLog("Fine_night_working = " + fine_night_working + " time = " + MAccessories.SecToTime(true, 36000 - MGlobalDriverData.event.SumDailyWorkingTime));
            }
        }
        if(fine_daily_driving < fine_night_working) {
            fine_daily_driving = fine_night_working;
            caseof_fine_daily_driving = Mtype_of_Fine.Fine_night_working;
        }
        // Time already spent in the current break or rest
        int TP = 0;

        // TP stays 0 unless the current event is a break or rest. When set, it credits an ongoing
        // rest toward the daily rest length and deducts it from the weekly rest start overrun
        // below.
        if (MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) || MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest))
            TP = MAccessories.DatesSubtructInSec(MGlobalDriverData.event.date, MGlobalDriverData.event.start_main);

        // Exactly one daily rest rule is graded: staff first, then divided, then reduced when
        // no_reduced_daily_rest is positive, else normal. Each adds the negative remaining rest
        // field and TP to its base, which is 32400 for staff, divided and reduced, and 39600 for
        // normal.
        if(MGlobalDriverData.event.staff) {
            if (MGlobalDriverData.event.staff_d_napi_pihenoido < 0) {
                // Example: staff_d_napi_pihenoido of -3600 with TP 0 gives 28800 (8h), the [8h,
                // 9h) band, category 1. A TP large enough to lift dt to 9h gives 0 while the case
                // is still set.
                fine_dailyrest_staff = calc_fine_FineCategory(Mtype_of_Fine.Fine_dailyrest_staff, 32400 + MGlobalDriverData.event.staff_d_napi_pihenoido + TP);
                fine_start_daily_rest = fine_dailyrest_staff;
                caseof_fine_start_daily_rest = Mtype_of_Fine.Fine_dailyrest_staff;
                myLog("Fine_dailyrest_staff = " + fine_dailyrest_staff  + " time = "+ MAccessories.SecToTime(true, 32400 +  MGlobalDriverData.event.staff_d_napi_pihenoido + TP));
            }

        } else {

            if (MGlobalDriverData.event.divided_daily_rest_b) {
                if (MGlobalDriverData.event.d_napi_pihenoido < 0) {
                    // 36000 - 3600 equals the 32400 staff base, so divided and reduced rests share
                    // the 9h top of their tables.
                    fine_dailyrest_divided = calc_fine_FineCategory(Mtype_of_Fine.Fine_dailyrest_divided, 36000 - 3600 + MGlobalDriverData.event.d_napi_pihenoido + TP);
                    fine_start_daily_rest = fine_dailyrest_divided;
                    caseof_fine_start_daily_rest = Mtype_of_Fine.Fine_dailyrest_divided;
                    myLog("Fine_dailyrest_divided = " + fine_dailyrest_divided + " time = " + MAccessories.SecToTime(true, 36000 - 3600 + MGlobalDriverData.event.d_napi_pihenoido + TP));
                }

            } else {
                if (MGlobalDriverData.event.no_reduced_daily_rest > 0) {
                    if (MGlobalDriverData.event.d_napi_pihenoido < 0) {
                        fine_dailyrest_reduced = calc_fine_FineCategory(Mtype_of_Fine.Fine_dailyrest_reduced, 36000 - 3600 + MGlobalDriverData.event.d_napi_pihenoido + TP );
                        fine_start_daily_rest = fine_dailyrest_reduced;
                        caseof_fine_start_daily_rest = Mtype_of_Fine.Fine_dailyrest_reduced;
                        myLog("Fine_dailyrest_reduced = " + fine_dailyrest_reduced + " time = " + MAccessories.SecToTime(true, 32400 + MGlobalDriverData.event.d_napi_pihenoido + TP));
                    }
                } else {
                    if (MGlobalDriverData.event.d_napi_pihenoido < 0) {
                        // 36000 + 3600 is 11h. Example: a remainder of -7200 with 1800 already
                        // rested gives 34200 (9h30), category 2.
                        fine_dailyrest_normal = calc_fine_FineCategory(Mtype_of_Fine.Fine_dailyrest_normal, 36000 + 3600 + MGlobalDriverData.event.d_napi_pihenoido + TP );
                        fine_start_daily_rest = fine_dailyrest_normal;
                        caseof_fine_start_daily_rest = Mtype_of_Fine.Fine_dailyrest_normal;
                        myLog("Fine_dailyrest_normal = " + fine_dailyrest_normal + " time = " + MAccessories.SecToTime(true, 36000 + 3600 + MGlobalDriverData.event.d_napi_pihenoido + TP));
                    }
                }
            }
        }


        // Only one weekly rest start field is graded: the bus field when ISBUS and
        // BusPostponeenabled are both set, else the standard one. The negated remainder minus TP
        // is the overrun, so a rest already under way reduces it, and a dt of 0 or less gives 0.
        if(MSettings.ISBUS && MGlobalDriverData.event.BusPostponeenabled) {
            if(MGlobalDriverData.event.d_heti_pihenoido_busz < 0) {
                fine_bus_weeklyrest_start_over_288 = calc_fine_FineCategory(Mtype_of_Fine.Fine_bus_weeklyrest_start_over_288, -MGlobalDriverData.event.d_heti_pihenoido_busz - TP);
                myLog("Fine_bus_weeklyrest_start_over_288 = " + fine_bus_weeklyrest_start_over_288 + " time = " + MAccessories.SecToTime(true,MGlobalDriverData.event.d_heti_pihenoido_busz + TP));
            }
        } else {
            if(MGlobalDriverData.event.d_heti_pihenoido < 0) {
               // Example: d_heti_pihenoido of -14400 with TP 0 gives 14400 (4h), the (3h, 6h]
               // band, category 2.
               fine_weeklyrest_start_over_144 = calc_fine_FineCategory(Mtype_of_Fine.Fine_weeklyrest_start_over_144, -MGlobalDriverData.event.d_heti_pihenoido - TP);
                myLog(group, "Fine_weeklyrest_start_over_144 = " + fine_weeklyrest_start_over_144 + " time = " + MAccessories.SecToTime(true,-MGlobalDriverData.event.d_heti_pihenoido));
            }
        }

        // Only one weekly start branch ran, so at most one of these two comparisons can change the
        // result. The strict comparisons keep the daily rest case on a tie.
        if(fine_start_daily_rest < fine_bus_weeklyrest_start_over_288) {
            fine_start_daily_rest = fine_bus_weeklyrest_start_over_288;
            caseof_fine_start_daily_rest = Mtype_of_Fine.Fine_bus_weeklyrest_start_over_288;
        }

        if(fine_start_daily_rest < fine_weeklyrest_start_over_144) {
            fine_start_daily_rest = fine_weeklyrest_start_over_144;
            caseof_fine_start_daily_rest = Mtype_of_Fine.Fine_weeklyrest_start_over_144;
        }
    }

    /**
     * Maps a rule to its band table and lookup direction. Over-limit rules (driving and working
     * totals, rest start overruns, night work) use calc_fine_too_FineCategory. Shortfall rules
     * (rest and break lengths) use calc_fine_less_FineCategory. Every case uses a table without
     * the ROM_ prefix.
     */
    private int  calc_fine_FineCategory(Mtype_of_Fine type_of_Fine, int dt) {

        switch (type_of_Fine) {
            case Fine_break:
                return calc_fine_too_FineCategory(FINE_BREAK, dt);
            case Fine_break3h:
                return calc_fine_too_FineCategory(FINE_BREAK3H, dt);
            case Fine_daydriving_9:
                return calc_fine_too_FineCategory(FINE_DAYDRIVING_9, dt);
            case Fine_daydriving_10:
                return calc_fine_too_FineCategory(FINE_DAYDRIVING_10, dt);
            case Fine_weekdriving_one:
                return calc_fine_too_FineCategory(FINE_WEEKDRIVING_ONE, dt);
            case Fine_weekdriving_two:
                return calc_fine_too_FineCategory(FINE_WEEKDRIVING_TWO, dt);
            case Fine_dailyrest_normal:
                return calc_fine_less_FineCategory(FINE_DAILYREST_NORMAL, dt);
            case  Fine_dailyrest_reduced:
                return calc_fine_less_FineCategory(FINE_DAILYREST_REDUCED, dt);
            case Fine_dailyrest_divided:
                return calc_fine_less_FineCategory(FINE_DAILYREST_DIVIDED, dt);
            case Fine_dailyrest_staff:
                return calc_fine_less_FineCategory(FINE_DAILYREST_STAFF, dt);
            case Fine_weeklyrest_reduced:
                return calc_fine_less_FineCategory(FINE_WEEKLYREST_REDUCED, dt);
            case Fine_weeklyrest_normal:
                return calc_fine_less_FineCategory(FINE_WEEKLYREST_NORMAL, dt);
            case Fine_weeklyrest_start_over_144:
                return calc_fine_too_FineCategory(FINE_WEEKLYREST_START_OVER_144, dt);
            case Fine_bus_weeklyrest_start_over_288:
                return calc_fine_too_FineCategory(FINE_BUS_WEEKLYREST_START_OVER_288, dt);
            case Fine_bus_weeklyrest:
                return calc_fine_less_FineCategory(FINE_BUS_WEEKLYREST, dt);
            case Fine_weekly_worktime_48:
                return calc_fine_too_FineCategory(FINE_WEEKLY_WORKTIME_48, dt);
            case Fine_weekly_worktime_60:
                return calc_fine_too_FineCategory(FINE_WEEKLY_WORKTIME_60, dt);
            case Fine_work_time_6_9:
                return calc_fine_less_FineCategory(FINE_WORK_TIME_6_9, dt);
            case Fine_worktime_over_9:
                return calc_fine_less_FineCategory(FINE_WORKTIME_OVER_9, dt);
            case Fine_night_working:
                return calc_fine_too_FineCategory(FINE_NIGHT_WORKING, dt);

        }
        // A type with no case here, such as Non, grades as 0.
        return 0;
    }

    /**
     * Grades an amount where more is worse. Bands are read as (from, to] in array order, and the
     * first band containing dt wins. The table must not be empty.
     */
    private int calc_fine_too_FineCategory(from_to fine_category[], int dt) {
        // Anything up to the first band's start is within the limit, which relies on the first
        // entry holding the lowest from.
        if(dt <= fine_category[0].from)
            return 0;

        for(int n = 0; n < fine_category.length; n++) {
            if(dt > fine_category[n].from && dt <= fine_category[n].to) {
                myLog("n = "+n+" dt = "+MAccessories.SecToTime(dt) + " category = "+fine_category[n].category );
                return  fine_category[n].category;
            }
        }
        // Reached when dt fits no band, for example above the last to. It then grades as the last
        // entry's category.
        return  fine_category[fine_category.length - 1].category;
    }

    /**
     * Grades an amount where less is worse. Bands are read as [from, to) and ordered from the
     * mildest, longest band down to the one starting at 0.
     */
    private int calc_fine_less_FineCategory(from_to fine_category[], int dt) {
        // At or above the first band's upper end, the rest or break is long enough.
        if(dt >= fine_category[0].to)
            return 0;

        for(int n = 0; n < fine_category.length; n++) {
            if(dt >= fine_category[n].from && dt < fine_category[n].to)
                return  fine_category[n].category;
        }
        // Reached for a dt below every from, such as a negative value, which grades as the last
        // entry. For example, -100 against FINE_DAILYREST_NORMAL gives category 6.
        return  fine_category[fine_category.length - 1].category;
    }

    /**
     * dt is a total continuous driving time in seconds, the same form the constructor builds from
     * 16200 minus a negative remainder. For example, 18600 returns 2.
     */
    public int  calc_fine_break_FineCategory(int dt) {

        return calc_fine_too_FineCategory(FINE_BREAK, dt);

    }

    /**
     * Routes to the two-argument overload with group as the tag.
     */
    private void myLog(String s) {
        if(debug)
            myLog(group, s);
    }

    private void myLog(String g, String s) {
        if(debug) {
            MAccessories.myLog(g, s);
            // Each debug message goes both to MAccessories.myLog and to the error level of
            // android.util.Log under the same tag.
            myLoge(g,s);
        }
    }

    /**
     * Uses the fixed tag "Fine" rather than group.
     */
    private void myLoge(String s) {
        if(!debug)
            return;
        myLoge("Fine", s);
    }

    private void myLoge(String g, String s) {
        if(!debug)
            return;
        Log.e(g, s);
    }


    /**
     * The constructor's first log call takes this overload, which hands the whole event to
     * MAccessories.myLog with the group tag.
     */
    private void myLog(String s, MAETRstr e) {
        if(!debug)
            return;
        MAccessories.myLog(group, s, e);
    }



}
