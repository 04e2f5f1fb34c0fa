/*
 * Three compensation kinds, with Null as an explicit no-value member instead of a null reference.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

public enum Compensation_type  {
    normal,
    international,
    Null
}
