/*
 * Values for RestInfo's qualification_of_rest field, including the constant non.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

public enum Type_of_qualification_of_rest {
    international,
    non_international,
    non
}
