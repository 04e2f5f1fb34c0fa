/*
 * Lists break-limit kinds: short breaks, daily and weekly rest variants, a deadline and end of
 * week, compensation combinations and working-time limits. The trailing numbers equal each
 * constant's ordinal, so inserting or moving a constant shifts every later ordinal and leaves
 * those numbers stale. No code is stored, so ordinal() and name() are the only built-in
 * identifiers.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools;

public enum Mtype_of_break_limit {

    non,                                        //                                                                 0
    min15,                                      //                                                                 1
    min30,                                      //                                                                 2
    min45,                                      //                                                                 3
    staff_dailyrest,                            //                                                                 4
    reduced_dailyrest,                          //                                                                 5
    divided_dailyrest,                          //                                                                 6
    daily_rest,                                 //                                                                 7
    deadline,                                   //                                                                 8
    weeklyrest,                                 //                                                                 9
    weeklyrest_bus,                             //                                                                 10
    noweeklyrest,                               //                                                                 11
    pressureweeklyrest,                         //                                                                 12
    pressureweeklyrest_9,                       //                                                                 13
    reduced_weeklyrest,                         //                                                                 14
    eofweek,                                    //                                                                 15
    international_compemsation_weekly_rest,     //                                                                 16
    /**
     * From here on, constants named as in Mtype_of_driving have different ordinals:
     * compensationanddailyrest1 is 17 here and 21 there, and ContinuouslyWorkingTime is 32 here
     * and 34 there. So conversion between the two enums must go by name, not by ordinal.
     */
    compensationanddailyrest1,                  //                                                                 17
    compensationandreduceddailyrest1,           //                                                                 18
    compensationandweeklyrest1,                 //                                                                 19
    compensatioandreducedweeklyrest1,           //                                                                 20
    /**
     * Each compensation group lists daily rest, reduced daily rest, weekly rest and reduced weekly
     * rest in that order, and groups 2 and 3 repeat group 1 with their own suffix.
     */
    compensationanddailyrest2,                  //                                                                 21
    compensationandreduceddailyrest2,            //                                                               22
    compensationandweeklyrest2,                 //                                                                 23
    compensatioandreducedweeklyrest2,           //                                                                 24
    compensationanddailyrest3,                  //                                                                 25
    compensationandreduceddailyrest3,           //                                                                 26
    compensationandweeklyrest3,                 //                                                                 27
    compensatioandreducedweeklyrest3,           //                                                                 28
    /**
     * The three pressure-weekly-rest compensation variants come after all three four-constant
     * groups, not inside them.
     */
    compensationandpressureweeklyrest1,         //                                                                 29
    compensationandpressureweeklyrest2,         //                                                                 30
    compensationandpressureweeklyrest3,         //                                                                 31
    /**
     * The four working-time limits close the list; their counterparts in Mtype_of_driving have
     * StartLawNightWorkTime where this enum has nightworking.
     */
    ContinuouslyWorkingTime,                    //                                                                 32
    SumDailyWorkingTime,                        //                                                                 33
    SumWeeklyWorkingTime,                       //                                                                 34
    nightworking                                //                                                                 35
};
