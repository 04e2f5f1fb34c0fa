/*
 * Parity label for a week, held by weekly_restStr.week_type; Null is the default.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools;

public enum type_of_week {
    even,
    odd,
    Null
}
