/*
 * Pairs a week number with that week's summed real working time.
 */
package eu.renvirel.stygy.commonlibrary.Ctools;

public class SumWeeklyWorkingTimeReal_in_8_weeksStr {
    public int No_week = 0;
    public int SumWeeklyWorkingTimeReal = 0;
}
