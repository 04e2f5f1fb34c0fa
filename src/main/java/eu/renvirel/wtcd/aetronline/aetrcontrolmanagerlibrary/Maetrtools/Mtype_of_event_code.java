/*
 * Activity and period-end event codes; MWarnings.stopwarning reacts only to driving.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools;

public enum Mtype_of_event_code {

    non, first, d_break, driving, work, availability, rest, eof_week, eof_month, eof_day, Null
}
