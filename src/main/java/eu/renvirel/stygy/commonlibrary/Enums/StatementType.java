/*
 * Enumerates statement kinds: none, break, availability, work, driving, and the daily and weekly
 * rest variants.
 */
package eu.renvirel.stygy.commonlibrary.Enums;

public enum StatementType {
    NON,
    BREAK,
    AVAILABILITY,
    WORK,
    DRIVING,
    REST_DAILY_NORMAL,
    REST_DAILY_NORMAL_DIVIDED,
    REST_DAILY_NORMAL_STAFF,
    REST_DAILY_REDUCED,
    REST_WEEKLY_NORMAL,
    REST_WEEKLY_REDUCED,

}
