/*
 * Tag values kept in the modifications set of RestInfo.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

public enum TypeModification {
    begin,
    end,
    country,
    ghost

}
