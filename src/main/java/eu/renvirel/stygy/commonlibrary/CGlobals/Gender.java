/*
 * Two values, with no member for an unknown or unset gender.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

public enum Gender {
    male,
    female
}
