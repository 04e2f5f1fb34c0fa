/*
 * Manual alarm kinds; the trailing numbers match the ordinals, and reduced_weeklyrest, which has
 * no number, is ordinal 8.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools;

public enum Mtype_of_manual_alarm {

    non,// 0
            min15, // 1
            min30, // 2
            min45, // 3
            reduced_dailyrest, // 4
            divided_dailyrest, // 5
            daily_rest, // 6
            weeklyrest, // 7
            reduced_weeklyrest
};
