/*
 * Lists driving kinds: continuous, daily, weekly and fortnight driving, driving-until-limit kinds,
 * compensation variants and working-time entries.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools;

public enum Mtype_of_driving {

    non,// 0
    continuouslydriving,// 1
    continuouslydriving_night,// 2
    drivingtill22hours, // 3
    normal, // 4
    extended_driving, // 5
    driving_until_eof_day, // 6
    weekly_driving, // 7
    fortnight_driving, // 8
    driving_until_weeklyrest, // 9
    driving_until_bus_weeklyrest, // 10
    driving_until_pressureweeklyrest, // 11
    driving_until_pressureweeklyrest_9, // 12
    driving_until_compensationandpressureweeklyrest1, // 13
    driving_until_compensationandpressureweeklyrest2, // 14
    driving_until_compensationandpressureweeklyrest3, // 15
    driving_until_Eof_week, // 16
    driving_until_deadline, // 17
    driving_until_eof_weeklydriving_time, // 18
    driving_until_eof_fortnightdriving_time, // 19
    other, //20

    /**
     * This compensation block shares its names with Mtype_of_break_limit but sits at ordinals 21
     * to 32 here instead of 17 to 28.
     */
    compensationanddailyrest1, // 21
    compensationandreduceddailyrest1, //22
    compensationandweeklyrest1, //23
    compensatioandreducedweeklyrest1, //24
    compensationanddailyrest2, //25
    compensationandreduceddailyrest2, //26
    compensationandweeklyrest2, //27
    compensatioandreducedweeklyrest2,   // 28

    compensationanddailyrest3,//29
    compensationandreduceddailyrest3, //30
    compensationandweeklyrest3, //31
    compensatioandreducedweeklyrest3, // 32
    after_deadline, // 33

    /**
     * These four have no ordinal comments; they are ordinals 34 to 37, and adding a constant
     * before them shifts them.
     */
    ContinuouslyWorkingTime,
    SumDailyWorkingTime,
    StartLawNightWorkTime,
    SumWeeklyWorkingTime
};
