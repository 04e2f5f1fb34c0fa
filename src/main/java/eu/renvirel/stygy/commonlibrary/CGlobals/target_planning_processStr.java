/*
 * Three planning-process constants: two weeks, four weeks and a constant named Null.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

public enum target_planning_processStr  {
    twoweeks,
    fourweeks,
    Null
}
