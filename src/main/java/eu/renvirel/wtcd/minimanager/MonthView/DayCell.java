/*
 * Holds one cell's four edge coordinates (left, top, right, bottom) as public mutable fields that
 * the constructor sets.
 */
package eu.renvirel.wtcd.minimanager.MonthView;

public class DayCell {
    public int cellLeft, cellTop, cellRight, cellBottom;
    public DayCell(int left, int top, int right, int bottom) {
        cellLeft = left;
        cellTop = top;
        cellRight = right;
        cellBottom = bottom;
    }
}
