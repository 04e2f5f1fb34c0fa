/*
 * Overdriving statement kinds; the overdrivingstatement field of MFineStr starts at Null, the
 * first constant.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools;

public enum type_of_overdriving_statement {

    Null,                               // 0
    there_was_not_enough_break,         // 1
    one_hour_overdriving,               // 2
    two_hours_overdriving,              // 3
    could_not_compensate                // 4
};
