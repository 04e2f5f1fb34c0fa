/*
 * Shows one month as a grid of day cells, seven per row, and draws horizontal bars over it for the
 * work or absence periods that fall in that month. setMonth finds the date of the top-left cell
 * and the number of rows, then creates one child DayView per cell, passing each its date number,
 * weekday, day-off flag and colour, taken from the national holiday list and the global holiday
 * records. onLayout splits the view into equal cells and stores each cell's inset bounds in
 * dayCells. dispatchDraw uses those bounds to place the period bars, and getTouchedDay uses them
 * to map a touch back to the Calendar date in days, so both depend on layout having run after
 * setMonth. A touch on a cell sends that date to the AbsenceEditor handler, and further touches
 * are ignored for one second.
 */
package eu.renvirel.wtcd.minimanager.MonthView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.MonthView.HolidayStr;
import eu.renvirel.stygy.commonlibrary.nation_holiday;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthView extends ViewGroup {

    private static final int DAYS_IN_WEEK = 7;
    /**
     * Besides being the weekend colour, this value means "no holiday record": Color_of_day_off
     * returns it when nothing matches, and setMonth treats any other colour as a day off.
     */
    public static final int weekend_color = Color.parseColor("#f9fd9a");

    /**
     * One colour per holiday record type; Color_of_day_off maps each record's szab_type to one of
     * these.
     */
    public static final int NORMAL_COLOR = Color.parseColor("#43f999");
    public static final int POT_COLOR = Color.parseColor("#f7c242");
    public static final int BETEG_COLOR = Color.parseColor("#68a0cf");
    public static final int SZUL_COLOR = Color.parseColor("#f77fd2");
    public static final int MUNKAIDO_KEDV_TELJ_COLOR = Color.parseColor("#f7a542");
    public static final int MUNKAIDO_KEDV_SZAKSZ_COLOR = Color.parseColor("#a2cf68");
    public static final int FIZ_NELKUL_COLOR = Color.parseColor("#c368cf");
    public static final int GYERMEK_GOND_COLOR = Color.parseColor("#cf686a");
    public static final int CSUSZTATAS_COLOR = Color.parseColor("#a2cfb1");
    public static final int ALLASIDO_COLOR = Color.parseColor("#cfa568");
    public static final int PIHENONAP_COLOR = Color.parseColor("#68cf9a");
    public static final int IGAZOLATLAN_COLOR = Color.parseColor("#cf8f68");
    public static final int HIANYZO_KORONG_COLOR = Color.parseColor("#cf6868");
    public static final int KULFOLD_COLOR = Color.parseColor("#f4cf68");
    public static final int MUNKA_MASHOL_COLOR = Color.parseColor("#68b0cf");
    public static final int RENDKIVULI_COLOR = Color.parseColor("#d168cf");
    public static final int APANAP_COLOR = Color.parseColor("#cf686a");
    public static final int SZABADNAP_COLOR = Color.parseColor("#68cfa0");
    public static final int IGAZOLT_TAVOLLET_COLOR = Color.parseColor("#cf9f68");
    public static final int EGYEB_COLOR = Color.parseColor("#68cf68");

    /**
     * 86,400,000 ms, which still fits in an int; setMonth's year-change fallback uses it to turn a
     * millisecond span into whole days.
     */
    final long day_millisec = 1000 * 60 * 60 * 24;

    /**
     * Number of grid rows. The value 6 is used only for the constructor's first dayViews
     * allocation; setMonth recomputes it and onLayout divides the height by it.
     */
    private int MAX_WEEKS_IN_MONTH = 6;

    /**
     * onLayout sets both, but dispatchDraw also overwrites cellWidth with the width of particular
     * cells while it places bars.
     */
    private int cellWidth = -1, cellHeight = -1;
    /**
     * Dividing a seconds-into-the-day value by 86400 gives the fraction of a cell's width at which
     * a bar starts or ends.
     */
    private final float seconds_in_a_day = 60 * 60 * 24;
    private Context context = null;
    // selected month
    public Calendar month = null;
    /**
     * Inset pixel bounds of each grid cell, indexed row * 7 + column; only onLayout fills them, so
     * they are null before the first layout.
     */
    private DayCell[] dayCells = null;
    /**
     * Date of each grid cell, with the same index as dayCells, including days of the neighbouring
     * months; it has two spare rows past the grid that stay null.
     */
    private Calendar days[] = null;
    private DayView[] dayViews;
    /**
     * Comes from a default-locale Calendar; setMonth uses it for the count of leading cells before
     * day 1 and for each cell's weekday number.
     */
    private int firstDayOfWeek = Calendar.getInstance()
                                         .getFirstDayOfWeek();
    /**
     * Static, so it is shared by every MonthView; both the constructor and onMeasure set it back
     * to null.
     */
    public static Float textSize;
    /**
     * Date shown in the top-left cell, the start of the week that contains day 1 of the month.
     */
    private Calendar first_week_first_day = null;
    /**
     * WEEK_OF_YEAR of the month's first day; outside January, dispatchDraw measures a period's row
     * as its week number minus this.
     */
    private int start_WEEK_OF_YEAR = -1;
    /**
     * Touch lock: onTouchEvent sets it and a background thread clears it after one second; while
     * it is set, no touch is reported.
     */
    private Boolean Prell = false;
    public List<WorkPeriod> workPeriods = new ArrayList<>();
    /**
     * A copy of the global list made in the constructor, so later additions or removals in the
     * global list do not affect this view.
     */
    private ArrayList<nation_holiday> nation_holidays = null;
    Boolean debug = CGlobalDatas.Debug_version;
    String group = "MonthView";

    /**
     * The holiday copy must be made before setMonth, because setMonth builds the cells and calls
     * Is_Day_off, which reads nation_holidays.
     */
    public MonthView(Context context, Calendar month, List<WorkPeriod> workPeriods) {
        super(context);
        // A ViewGroup skips its own drawing by default; this flag turns that off.
        setWillNotDraw(false);
        textSize = null;
        this.context = context;
        if (CGlobalDatas.nation_holidays != null) {
            nation_holidays = new ArrayList<>(CGlobalDatas.nation_holidays);
        }
        dayViews = new DayView[MAX_WEEKS_IN_MONTH * DAYS_IN_WEEK];
        this.workPeriods = workPeriods;
        setMonth(month);
    }

    /**
     * A null list is ignored and the current one kept. The list is stored by reference, and
     * invalidate asks for a redraw so the bars follow the new periods.
     */
    public void set_workPeriods(List<WorkPeriod> workPeriods) {
        if (workPeriods != null) {
            this.workPeriods = workPeriods;
            invalidate();
        }
    }

    /**
     * Rebuilds the grid for the month containing the given date: the top-left date, the row count,
     * the arrays and one DayView per cell. Only the year and month of the argument matter for the
     * grid, because day 1 is used.
     */
    public void setMonth(Calendar month) {
        // The argument is cloned so that setting DATE to 1 does not change the caller's Calendar.
        this.month = (Calendar) month.clone();
        this.month.set(Calendar.DATE, 1);
        int firstDayOfMonthWeekday = this.month.get(Calendar.DAY_OF_WEEK);
        start_WEEK_OF_YEAR = this.month.get(Calendar.WEEK_OF_YEAR);
        //en akarom tuni hanyadik hete a Ãºj honap
        Calendar month_first_day = (Calendar) month.clone();
        month_first_day.set(Calendar.DATE, 1);            //honap elso napja
        CAccessories.set_00_00_00_000(month_first_day);
        // With the week of year of the first and last day, the row count is their difference plus
        // one, for example weeks 9 to 13 give 5 rows.
        int first_week_of_the_month = month_first_day.get(Calendar.WEEK_OF_YEAR);
        Calendar lats_day_of_month = (Calendar) month.clone();
        lats_day_of_month.set(Calendar.DATE, lats_day_of_month.getActualMaximum(Calendar.DAY_OF_MONTH));
        int last_week_of_the_month = lats_day_of_month.get(Calendar.WEEK_OF_YEAR);
        // Setting the week of day 1 and then the first weekday moves this copy back to the first
        // cell of the row that contains day 1.
        first_week_first_day = (Calendar) month.clone();
        first_week_first_day.set(Calendar.WEEK_OF_YEAR, month_first_day.get(Calendar.WEEK_OF_YEAR));
        first_week_first_day.set(Calendar.DAY_OF_WEEK, first_week_first_day.getFirstDayOfWeek());
        CAccessories.set_00_00_00_000(first_week_first_day);
        // This can happen in January when day 1 still counts in the last week of the previous
        // year: setting that week number on a January Calendar lands late in the same year, so the
        // helper is used instead.
        if (first_week_first_day.after(month)) {
            first_week_first_day = CAccessories.Start_Day_of_Week(month_first_day);
        }
        MAX_WEEKS_IN_MONTH = last_week_of_the_month - first_week_of_the_month + 1;

        // The difference is negative when the week numbering wraps at a year boundary, for example
        // a December whose last day is in week 1 of the next year, or a January that starts in
        // week 53.
        if (MAX_WEEKS_IN_MONTH < 0) {         //year change
            // The fallback counts days instead: it takes the month's first day, moves one month
            // and one week ahead, then back to the first weekday, which gives the first day of the
            // week after the one holding next month's day 1.
            Calendar last_day_of_month = (Calendar) month_first_day.clone();
            last_day_of_month.add(Calendar.MONTH, 1);
            last_day_of_month.add(Calendar.WEEK_OF_YEAR, 1);
            last_day_of_month.set(Calendar.DAY_OF_WEEK, last_day_of_month.getFirstDayOfWeek());
            CAccessories.set_23_59_59_999(last_day_of_month);
            // Example, Monday first: December 2020 starts its grid on Mon 30 Nov and the end date
            // is Mon 4 Jan, 35 whole days later at any time of that day; 35 + 1 = 36, and 36 / 7 =
            // 5 rows.
            int last_week_true_layout = (int) (Math.abs(last_day_of_month.getTimeInMillis() - first_week_first_day.getTimeInMillis()) / day_millisec);
            last_week_true_layout += 1;
            MAX_WEEKS_IN_MONTH = last_week_true_layout / 7;
        }
        // All three arrays are sized from the new row count; days gets two extra rows, and only
        // its first dayViews.length entries are set below.
        dayCells = new DayCell[MAX_WEEKS_IN_MONTH * DAYS_IN_WEEK];
        dayViews = new DayView[MAX_WEEKS_IN_MONTH * DAYS_IN_WEEK];
        days = new Calendar[(MAX_WEEKS_IN_MONTH + 2) * DAYS_IN_WEEK];

        // compute number of days before the first day of month
        int i = firstDayOfMonthWeekday - firstDayOfWeek;
        // Example: with Monday first (2) and a month starting on Wednesday (4), i = 2, so two
        // cells come before day 1; a month starting on Sunday (1) gives -1 + 7 = 6.
        if (i < 0) {
            i += DAYS_IN_WEEK;
        }
        // set layout of month days
        Calendar dd = (Calendar) first_week_first_day.clone();
        for (int k = 0; k < dayViews.length; k++) {
            // position: visible days of month; first day of month starts here
            final int position = k + 1;
            // With i = 2, cell k = 2 gives position 3 and date 1; cells 0 and 1 give dates -1 and
            // 0 and are shown with date 0 below.
            int date = position - i;
            // This is the cell's Calendar weekday number modulo 7, so with Monday first, k = 5
            // gives 7 % 7 = 0 for Saturday.
            int day = (firstDayOfWeek + k) % DAYS_IN_WEEK;
            // dd is advanced by one day on each pass, so each cell needs its own clone.
            days[k] = (Calendar) dd.clone();
            {
                // A cell is a day off if Is_Day_off says so or if a holiday record exists for the
                // date; any colour other than weekend_color means such a record was found.
                Boolean is_day_off = Is_Day_off(days[k]);
                int color_is_day_off = MonthView.weekend_color;
                color_is_day_off = Color_of_day_off(days[k]);
                if (color_is_day_off != MonthView.weekend_color) {
                    is_day_off = true;
                }
                // Cells before day 1 or after the month's last day get date number 0, but still
                // get their real date in days and their own day-off state.
                if (date > 0 && date <= this.month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    dayViews[k] = new DayView(getContext(), date, day, is_day_off, color_is_day_off);
                } else {
                    dayViews[k] = new DayView(getContext(), 0, day, is_day_off, color_is_day_off);
                }
            }
            // Each call adds one child per cell to this ViewGroup.
            this.addView(dayViews[k]);
            dd.add(Calendar.DATE, 1);
        }
        invalidate();
    }

    /**
     * True for Saturday and Sunday, and also when a national holiday falls on this date with
     * dayofnoofweek above 5. An empty or null holiday list leaves only the weekend test.
     */
    private Boolean Is_Day_off(Calendar c) {
        int day_of_the_week = c.get(Calendar.DAY_OF_WEEK);
        if ((nation_holidays != null) && (nation_holidays.size() > 0)) {
            for (nation_holiday nt : nation_holidays) {
                if (nt.Same_day(c) && nt.dayofnoofweek > 5) {
                    return true;
                }
            }
        }
        if ((day_of_the_week == Calendar.SATURDAY) || (day_of_the_week == Calendar.SUNDAY)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans the global holiday records for a non-deleted one on the same year and day of year, and
     * returns the colour for its type. The first matching record with a listed type wins. With no
     * match, a null date or no record list, it returns weekend_color.
     */
    private int Color_of_day_off(Calendar c) {
        if (CGlobalDatas.Holidays != null) {
            if (c != null) {
                for (int i = 0; i < CGlobalDatas.Holidays.size(); i++) {
                    HolidayStr holiday = CGlobalDatas.Holidays.get(i);
                    if (!holiday.deleted) {
                        if (holiday.datum != null) {
                            if (holiday.datum.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
                                if (holiday.datum.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
                                    // A matching record whose type has no case here falls out of
                                    // the switch, and the scan goes on to the next record.
                                    switch (holiday.szab_type) {
                                        case NORMAL:
                                            return NORMAL_COLOR;
                                        case POT:
                                            return POT_COLOR;
                                        case BETEG:
                                            return BETEG_COLOR;
                                        case SZUL:
                                            return SZUL_COLOR;
                                        case MUNKAIDO_KEDV_TELJ:
                                            return MUNKAIDO_KEDV_TELJ_COLOR;
                                        case MUNKAIDO_KEDV_SZAKSZ:
                                            return MUNKAIDO_KEDV_SZAKSZ_COLOR;
                                        case FIZ_NELKUL:
                                            return FIZ_NELKUL_COLOR;
                                        case GYERMEK_GOND:
                                            return GYERMEK_GOND_COLOR;
                                        case CSUSZTATAS:
                                            return CSUSZTATAS_COLOR;
                                        case ALLASIDO:
                                            return ALLASIDO_COLOR;
                                        case PIHENONAP:
                                            return PIHENONAP_COLOR;
                                        case IGAZOLATLAN:
                                            return IGAZOLATLAN_COLOR;
                                        case HIANYZO_KORONG:
                                            return HIANYZO_KORONG_COLOR;
                                        case KULFOLD:
                                            return KULFOLD_COLOR;
                                        case MUNKA_MASHOL:
                                            return MUNKA_MASHOL_COLOR;
                                        case RENDKIVULI:
                                            return RENDKIVULI_COLOR;
                                        case APANAP:
                                            return APANAP_COLOR;
                                        case SZABADNAP:
                                            return SZABADNAP_COLOR;
                                        case IGAZOLT_TAVOLLET:
                                            return IGAZOLT_TAVOLLET_COLOR;
                                        case EGYEB:
                                            return EGYEB_COLOR;
                                    }
                                }
                            }
                        }
                    }
                }
                return MonthView.weekend_color;
            } else {
                return MonthView.weekend_color;
            }
        }
        return MonthView.weekend_color;
    }

    /**
     * Draws the children first, then the period bars on top of them. January uses NoWeek values to
     * find rows and the other months use WEEK_OF_YEAR, but both sort each period into the same
     * layouts: began earlier, runs past the month, one row, two rows or more rows.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // In January the top-left date can belong to the previous year's last week, so a
        // WEEK_OF_YEAR difference would not give the row; this branch measures rows from
        // CAccessories.NoWeek of that date instead.
        if (month.get(Calendar.MONTH) == 0) {
            Paint p = new Paint();
            p.setColor(Color.RED);
            if (workPeriods != null) {
                if (workPeriods.size() > 0) {
                    // Iterating over a copy means changes to the shared list during the loop do
                    // not disturb this pass.
                    ArrayList<WorkPeriod> workPeriods = new ArrayList<>(this.workPeriods);
                    for (WorkPeriod item : workPeriods) {
                        if (item.Is_in_the_month(month)) {
                            float offset = 0;
                            // The row of a period end is the absolute difference between its
                            // NoWeek-based week value and this one.
                            int NO_WEEK = CAccessories.NoWeek(first_week_first_day);
                            // color chosen by the ordinal of the absence type
                            switch (item.absence_type.ordinal()) {
                                case 0:
                                    p.setColor(Color.parseColor("#206384"));
                                    break;
                                case 1:
                                    p.setColor(Color.parseColor("#d6e497"));
                                    // This type's bar is moved down by a fifth of the cell height
                                    // (integer division, for example 80 / 5 = 16 px), so it does
                                    // not cover a bar of another type on the same day.
                                    offset += this.cellHeight / 5;
                                    break;
                                case 2:
                                    p.setColor(Color.parseColor("#d7733d"));
                                    break;
                                case 4:
                                case 9:
                                    p.setColor(Color.parseColor("#dcaa8e"));
                                    break;
                                case 8:
                                    p.setColor(Color.parseColor("#e4d1c7"));
                                    break;
                                case 10:
                                case 12:
                                case 21:
                                    p.setColor(Color.parseColor("#9a4112"));
                                    break;
                                case 16:
                                    p.setColor(Color.parseColor("#e89e76"));
                                    break;
                                default:
                                    p.setColor(Color.parseColor("#d7733d"));
                                    break;
                            }
                            // Cell index = row * 7 + weekday - 2, so a weekday value of 2 is
                            // column 0. Example: one week after the top row with weekday 4 gives 7
                            // + 2 = 9, row 1, column 2.
                            int startpointer = ((Math.abs((item.start_NO_WEEK - NO_WEEK)) * 7) + (item.startdayOfWeek) - 2);
                            int endpointer = ((Math.abs((item.end_NO_WEEK - NO_WEEK)) * 7) + (item.enddayOfWeek) - 2);
                            // A period that began before this month fills every row above the end
                            // row, then runs from the end row's first cell to its end point.
                            if ((item.before) && (!item.same_week)) {
                                cellWidth = this.dayCells[startpointer].cellRight - this.dayCells[startpointer].cellLeft;
                                // temp is the first cell of the end row, for example endpointer 16
                                // gives 16 - 2 = 14, so rows starting at 0 and 7 are filled fully.
                                int temp = endpointer - endpointer % DAYS_IN_WEEK;
                                draw_full_rows(canvas, p, 0, temp, offset);
                                float left = this.dayCells[temp].cellLeft;
                                // Bars cover the middle quarter of a cell, from 3/8 to 5/8 of its
                                // height in integer maths: with cellHeight 80 that is 30 to 50 px
                                // below the cell top.
                                float top = this.dayCells[temp].cellTop + ((cellHeight * 3) / 8) + offset;
                                cellWidth = this.dayCells[endpointer].cellRight - this.dayCells[endpointer].cellLeft;
                                // The end point is the fraction of the day times the cell width:
                                // endSecond 43200 with a 96 px cell ends 48 px into the cell.
                                float right = ((float) item.endSecond / seconds_in_a_day) * cellWidth + this.dayCells[endpointer].cellLeft;
                                float bottom = this.dayCells[endpointer].cellTop + ((cellHeight * 5) / 8) + offset;
                                RectF rec = new RectF(left, top, right, bottom);
                                canvas.drawRoundRect(rec, 5, 5, p);
                            } else if ((item.after) && (!item.same_week)) {
                                cellWidth = this.dayCells[startpointer].cellRight - this.dayCells[startpointer].cellLeft;
                                float left = ((float) item.startSecond / seconds_in_a_day) * cellWidth + this.dayCells[startpointer].cellLeft;
                                float top = this.dayCells[startpointer].cellTop + ((cellHeight * 3) / 8) + offset;
                                // The first cell of the next row, for example startpointer 9 gives
                                // 9 - 2 + 7 = 14, so the first bar ends at cell 13's right edge.
                                int temp = startpointer - startpointer % DAYS_IN_WEEK + DAYS_IN_WEEK;
                                float right = this.dayCells[temp - 1].cellRight;
                                float bottom = this.dayCells[startpointer].cellTop + ((cellHeight * 5) / 8) + offset;
                                RectF rec = new RectF(left, top, right, bottom);
                                canvas.drawRoundRect(rec, 5, 5, p);
                                draw_full_rows(canvas, p, temp, this.dayCells.length, offset);
                            } else if (item.same_week) {
                                cellWidth = this.dayCells[startpointer].cellRight - this.dayCells[startpointer].cellLeft;
                                float left = ((float) item.startSecond / seconds_in_a_day) * cellWidth + this.dayCells[startpointer].cellLeft;
                                float top = this.dayCells[startpointer].cellTop + ((cellHeight * 3) / 8) + offset;
                                cellWidth = this.dayCells[endpointer].cellRight - this.dayCells[endpointer].cellLeft;
                                float right = ((float) item.endSecond / seconds_in_a_day) * cellWidth + this.dayCells[endpointer].cellLeft;
                                float bottom = this.dayCells[endpointer].cellTop + ((cellHeight * 5) / 8) + offset;
                                RectF rec = new RectF(left, top, right, bottom);
                                canvas.drawRoundRect(rec, 5, 5, p);
                            } else if ((item.startweekOfMonth + 1) == item.endweekOfMonth) {
                                float left = ((float) item.startSecond / seconds_in_a_day) * cellWidth + this.dayCells[startpointer].cellLeft;
                                float top = this.dayCells[startpointer].cellTop + ((cellHeight * 3) / 8) + offset;
                                int temp = get_endofweek_pointer(startpointer);
                                if (temp < this.dayCells.length) {
                                    float right = this.dayCells[temp].cellRight;
                                    float bottom = this.dayCells[temp].cellTop + ((cellHeight * 5) / 8) + offset;
                                    RectF rec = new RectF(left, top, right, bottom);
                                    canvas.drawRoundRect(rec, 5, 5, p);
                                    temp = get_start_ofweek_pointer(endpointer);
                                    if (temp < this.dayCells.length) {
                                        left = this.dayCells[temp].cellLeft;
                                        top = ((cellHeight * 3) / 8) + this.dayCells[temp].cellTop + offset;
                                        right = ((float) item.endSecond / seconds_in_a_day) * cellWidth + this.dayCells[endpointer].cellLeft;
                                        bottom = this.dayCells[endpointer].cellTop + ((cellHeight * 5) / 8) + offset;
                                        rec = new RectF(left, top, right, bottom);
                                        canvas.drawRoundRect(rec, 5, 5, p);
                                    }
                                }
                            } else {
                                //from start to end of week
                                float left = ((float) item.startSecond / seconds_in_a_day) * cellWidth + ((item.startdayOfWeek - 2) * cellWidth);
                                // This case places bars from cellWidth, cellHeight and the
                                // period's week-of-month fields rather than dayCells, so it
                                // ignores the cell border; the row is the week of month minus that
                                // of day 1.
                                float top = ((cellHeight * 3) / 8) + ((item.startweekOfMonth - item.first_day_of_month_weekOfMonth) * cellHeight) + offset;
                                float right = (cellWidth * 7);
                                float bottom = ((cellHeight * 5) / 8) + ((item.startweekOfMonth - item.first_day_of_month_weekOfMonth) * cellHeight) + offset;
                                RectF rec = new RectF(left, top, right, bottom);
                                canvas.drawRoundRect(rec, 5, 5, p);
                                //the rest
                                for (int i = item.startweekOfMonth + 1; i < item.endweekOfMonth; i++) {
                                    left = 0;
                                    // Each row strictly between the start and end weeks gets a bar
                                    // across all seven columns.
                                    top = ((cellHeight * 3) / 8) + ((i - item.first_day_of_month_weekOfMonth) * cellHeight) + offset;
                                    right = (cellWidth * 7);
                                    bottom = ((cellHeight * 5) / 8) + ((i - item.first_day_of_month_weekOfMonth) * cellHeight) + offset;
                                    rec = new RectF(left, top, right, bottom);
                                    canvas.drawRoundRect(rec, 5, 5, p);
                                }
                                //now the end
                                left = 0;
                                top = ((cellHeight * 3) / 8) + ((item.endweekOfMonth - item.first_day_of_month_weekOfMonth) * cellHeight) + offset;
                                right = ((float) item.endSecond / seconds_in_a_day) * cellWidth + ((item.enddayOfWeek - 2) * cellWidth);
                                bottom = ((cellHeight * 5) / 8) + ((item.endweekOfMonth - item.first_day_of_month_weekOfMonth) * cellHeight) + offset;
                                rec = new RectF(left, top, right, bottom);
                                canvas.drawRoundRect(rec, 5, 5, p);
                            }
                        }
                    }
                }
            }
        } else {
            // Months other than January: rows come from the difference between a period's
            // WEEK_OF_YEAR and that of the month's first day.
            Paint p = new Paint();
            p.setColor(Color.RED);
            if (workPeriods != null) {
                if (workPeriods.size() > 0) {
                    ArrayList<WorkPeriod> workPeriods = new ArrayList<>(this.workPeriods);
                    for (WorkPeriod item : workPeriods) {
                        if (item.Is_in_the_month(month)) {
                            float offset = 0;
                            // color chosen by the ordinal of the absence type
                            switch (item.absence_type.ordinal()) {
                                case 0:
                                    p.setColor(Color.parseColor("#206384"));
                                    break;
                                case 1:
                                    p.setColor(Color.parseColor("#d6e497"));
                                    offset += this.cellHeight / 5;
                                    break;
                                case 2:
                                    p.setColor(Color.parseColor("#d7733d"));
                                    break;
                                case 4:
                                case 9:
                                    p.setColor(Color.parseColor("#dcaa8e"));
                                    break;
                                case 8:
                                    p.setColor(Color.parseColor("#e4d1c7"));
                                    break;
                                case 10:
                                case 12:
                                case 21:
                                    p.setColor(Color.parseColor("#9a4112"));
                                    break;
                                case 16:
                                    p.setColor(Color.parseColor("#e89e76"));
                                    break;
                                default:
                                    p.setColor(Color.parseColor("#d7733d"));
                                    break;
                            }
                            // Example: month starting in week 10, a period starting in week 11
                            // with weekday 4 gives (11 - 10) * 7 + 4 - 2 = 9.
                            int startpointer = (item.start_WEEK_OF_YEAR - start_WEEK_OF_YEAR) * DAYS_IN_WEEK + (item.startdayOfWeek) - 2;
                            // A period that began earlier is drawn from the first row, at its
                            // start weekday's column when it began in that row, else at the row start.
                            if (item.before) {
                                startpointer = (item.start_WEEK_OF_YEAR == start_WEEK_OF_YEAR) ? (item.startdayOfWeek) - 2 : 0;
                            }
                            // Built the same way from the end week and end weekday; for example
                            // week 12 and weekday 5 give 2 * 7 + 3 = 17.
                            int endpointer = (item.end_WEEK_OF_YEAR - start_WEEK_OF_YEAR) * DAYS_IN_WEEK + (item.enddayOfWeek) - 2;
                            // For a period that started earlier and ends in a later row, the first
                            // piece runs to the end of the first row, rows in between are filled,
                            // and the last runs from the start of the end row to the end point.
                            if ((item.before) && (!item.same_week)) {
                                // Example: startpointer 3 and endpointer 17: the end of row 0 is
                                // cell 6, so the first bar spans cells 3 to 6, the row starting at
                                // cell 7 is filled, and the last bar runs from cell 14 to the end
                                // fraction of cell 17.
                                cellWidth = this.dayCells[startpointer].cellRight - this.dayCells[startpointer].cellLeft;
                                float left = this.dayCells[startpointer].cellLeft;
                                float top = this.dayCells[startpointer].cellTop + ((cellHeight * 3) / 8) + offset;
                                int temp = get_endofweek_pointer(startpointer);
                                if (temp < this.dayCells.length) {
                                    float right = this.dayCells[temp].cellRight;
                                    float bottom = this.dayCells[temp].cellTop + ((cellHeight * 5) / 8) + offset;
                                    RectF rec = new RectF(left, top, right, bottom);
                                    canvas.drawRoundRect(rec, 5, 5, p);
                                    temp = get_start_ofweek_pointer(endpointer);
                                    if (temp < this.dayCells.length) {
                                        left = this.dayCells[temp].cellLeft;
                                        top = this.dayCells[temp].cellTop + ((cellHeight * 3) / 8) + offset;
                                        right = ((float) item.endSecond / seconds_in_a_day) * cellWidth + this.dayCells[endpointer].cellLeft;
                                        bottom = this.dayCells[endpointer].cellTop + ((cellHeight * 5) / 8) + offset;
                                        // Fills the rows from the one after the start row up to,
                                        // but not including, the end row; for startpointer 3 and
                                        // temp 14 that is only the row starting at cell 7.
                                        draw_full_rows(canvas, p, (startpointer / DAYS_IN_WEEK + 1) * DAYS_IN_WEEK, temp, offset);
                                        rec = new RectF(left, top, right, bottom);
                                        canvas.drawRoundRect(rec, 5, 5, p);
                                    }
                                }
                            } else if ((item.after) && (!item.same_week)) {
                                // The start is partway into a cell, from startSecond; the rest of
                                // the row and every later row are filled.
                                cellWidth = this.dayCells[startpointer].cellRight - this.dayCells[startpointer].cellLeft;
                                float left = ((float) item.startSecond / seconds_in_a_day) * cellWidth + this.dayCells[startpointer].cellLeft;
                                float top = this.dayCells[startpointer].cellTop + ((cellHeight * 3) / 8) + offset;
                                // Rounds down to the start of the start row and adds 7, which
                                // gives the first cell of the next row.
                                int temp = startpointer - startpointer % DAYS_IN_WEEK + DAYS_IN_WEEK;
                                float right = this.dayCells[temp - 1].cellRight;
                                float bottom = this.dayCells[startpointer].cellTop + ((cellHeight * 5) / 8) + offset;
                                RectF rec = new RectF(left, top, right, bottom);
                                canvas.drawRoundRect(rec, 5, 5, p);
                                draw_full_rows(canvas, p, temp, this.dayCells.length, offset);
                            } else if (item.same_week) {
                                // Both ends lie in one row, so one bar joins the start fraction of
                                // one cell to the end fraction of another.
                                cellWidth = this.dayCells[startpointer].cellRight - this.dayCells[startpointer].cellLeft;
                                float left = ((float) item.startSecond / seconds_in_a_day) * cellWidth + this.dayCells[startpointer].cellLeft;
                                float top = this.dayCells[startpointer].cellTop + ((cellHeight * 3) / 8) + offset;
                                cellWidth = this.dayCells[endpointer].cellRight - this.dayCells[endpointer].cellLeft;
                                float right = ((float) item.endSecond / seconds_in_a_day) * cellWidth + this.dayCells[endpointer].cellLeft;
                                float bottom = this.dayCells[endpointer].cellTop + ((cellHeight * 5) / 8) + offset;
                                RectF rec = new RectF(left, top, right, bottom);
                                canvas.drawRoundRect(rec, 5, 5, p);
                            } else if ((item.startweekOfMonth + 1) == item.endweekOfMonth) {
                                float left = ((float) item.startSecond / seconds_in_a_day) * cellWidth + this.dayCells[startpointer].cellLeft;
                                float top = this.dayCells[startpointer].cellTop + ((cellHeight * 3) / 8) + offset;
                                int temp = get_endofweek_pointer(startpointer);
                                if (temp < this.dayCells.length) {
                                    float right = this.dayCells[temp].cellRight;
                                    float bottom = this.dayCells[temp].cellTop + ((cellHeight * 5) / 8) + offset;
                                    RectF rec = new RectF(left, top, right, bottom);
                                    canvas.drawRoundRect(rec, 5, 5, p);
                                    temp = get_start_ofweek_pointer(endpointer);
                                    if (temp < this.dayCells.length) {
                                        left = this.dayCells[temp].cellLeft;
                                        top = ((cellHeight * 3) / 8) + this.dayCells[temp].cellTop + offset;
                                        right = ((float) item.endSecond / seconds_in_a_day) * cellWidth + this.dayCells[endpointer].cellLeft;
                                        bottom = this.dayCells[endpointer].cellTop + ((cellHeight * 5) / 8) + offset;
                                        rec = new RectF(left, top, right, bottom);
                                        canvas.drawRoundRect(rec, 5, 5, p);
                                    }
                                }
                            } else {
                                //from start to end of week
                                float left = ((float) item.startSecond / seconds_in_a_day) * cellWidth + ((item.startdayOfWeek - 2) * cellWidth);
                                // Placement from week-of-month fields: for example start week 3
                                // with day 1 in week 2 puts the first bar in row 1, and it runs to
                                // seven cell widths.
                                float top = ((cellHeight * 3) / 8) + ((item.startweekOfMonth - item.first_day_of_month_weekOfMonth) * cellHeight) + offset;
                                float right = (cellWidth * 7);
                                float bottom = ((cellHeight * 5) / 8) + ((item.startweekOfMonth - item.first_day_of_month_weekOfMonth) * cellHeight) + offset;
                                RectF rec = new RectF(left, top, right, bottom);
                                canvas.drawRoundRect(rec, 5, 5, p);
                                //the rest
                                for (int i = item.startweekOfMonth + 1; i < item.endweekOfMonth; i++) {
                                    left = 0;
                                    top = ((cellHeight * 3) / 8) + ((i - item.first_day_of_month_weekOfMonth) * cellHeight) + offset;
                                    right = (cellWidth * 7);
                                    bottom = ((cellHeight * 5) / 8) + ((i - item.first_day_of_month_weekOfMonth) * cellHeight) + offset;
                                    rec = new RectF(left, top, right, bottom);
                                    canvas.drawRoundRect(rec, 5, 5, p);
                                }
                                //now the end
                                left = 0;
                                top = ((cellHeight * 3) / 8) + ((item.endweekOfMonth - item.first_day_of_month_weekOfMonth) * cellHeight) + offset;
                                right = ((float) item.endSecond / seconds_in_a_day) * cellWidth + ((item.enddayOfWeek - 2) * cellWidth);
                                bottom = ((cellHeight * 5) / 8) + ((item.endweekOfMonth - item.first_day_of_month_weekOfMonth) * cellHeight) + offset;
                                rec = new RectF(left, top, right, bottom);
                                canvas.drawRoundRect(rec, 5, 5, p);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits the size into seven columns and MAX_WEEKS_IN_MONTH rows, lays each DayView out inset
     * by a border, and records the same bounds in dayCells for drawing and hit testing.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Integer division: a 700 x 500 view with 5 rows gives 100 x 100 cells, and any remainder
        // pixels at the right and bottom stay unused.
        cellWidth = (right - left) / DAYS_IN_WEEK;
        cellHeight = ((bottom - top) / (MAX_WEEKS_IN_MONTH));
        // 2 dp in pixels, truncated to int; at a density of 2.0 this is 4.
        final int border = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        for (int i = 0; i < dayViews.length; i++) {
            final int row = i / 7;
            final int col = i % 7;
            int l, t, r, b;
            // Example with 100 px cells and a 4 px border: cell 8 (row 1, column 1) gets l = 104,
            // t = 104, r = 196, b = 196, leaving an 8 px gap between neighbours.
            l = col * cellWidth + border;
            t = row * cellHeight + border;
            r = cellWidth + l - border * 2;
            b = cellHeight + t - border * 2;
            dayViews[i].setWillNotDraw(false);
            dayViews[i].setVisibility(View.VISIBLE);
            // dayCells holds the inset bounds, so the border gaps belong to no cell.
            dayCells[i] = new DayCell(l, t, r, b);
            dayViews[i].layout(l, t, r, b);
            dayViews[i].invalidate();
        }
    }

    /**
     * textSize is static, so clearing it here clears it for every MonthView.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        textSize = null;
    }

    /**
     * Reports the day under a first or extra finger press to the editor, then locks out touches
     * for one second.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // While the lock is set, every event only goes to the superclass.
        if (!Prell) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // This can be null when the press falls in a border gap or outside every cell,
                    // and the null is still sent.
                    Calendar day = getTouchedDay(event.getX(), event.getY());
                    // send message to the AbsenceEditor handler about the touched day
                    sendmessagetohandler(CGlobalHandlerTypes.Send_display_position, day);
                    break;
            }
            // ignore further touches for a second
            Prell = true;
            // Any event that arrives while unlocked, not only a press, starts the lock, and a new
            // thread is started for each such event.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    // Written from the background thread and read on the UI thread in
                    // onTouchEvent.
                    Prell = false;
                }
            }).start();
        }
        // The superclass result is returned whether or not a day was reported.
        return super.onTouchEvent(event);
    }

    /**
     * Returns the date of the cell whose inset bounds contain the point, edges included; this can
     * be a date of the previous or next month for leading or trailing cells.
     */
    public Calendar getTouchedDay(float x, float y) {
        if (dayCells == null)
            return null;
        // Any exception ends the search with null, for example when onLayout has not yet filled
        // dayCells.
        try {
            for (int i = 0; i < dayCells.length; i++) {
                DayCell cell = dayCells[i];
                if (x >= cell.cellLeft && x <= cell.cellRight && y >= cell.cellTop && y <= cell.cellBottom) {
                    return days[i];
                }
            }
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Returns the index of the last cell in the row holding start. It walks right while the next
     * cell's left edge does not decrease, because a lower left edge means a wrap to a new row.
     * Example: from 3 it stops at 6. An index past the end, or a start in the last row, gives
     * Integer.MAX_VALUE.
     */
    private int get_endofweek_pointer(int start) {
        if (dayCells.length <= start) //emergency
        {
            return Integer.MAX_VALUE;
        }
        int cur = start;
        while ((cur < dayCells.length - 1) && (dayCells[cur].cellLeft <= dayCells[cur + 1].cellLeft)) {
            cur++;
        }
        if (cur < dayCells.length - 1) {
            if (dayCells[cur].cellLeft > dayCells[cur + 1].cellLeft) {
                return cur;
            } else {
                return Integer.MAX_VALUE;
            }
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Returns the index of the first cell in the row holding start, walking left until the
     * previous cell's left edge is greater. Example: from 17 it returns 14. A start in the first
     * row walks down to 0 and gives Integer.MAX_VALUE, as does an index past the end.
     */
    private int get_start_ofweek_pointer(int start) {
        if (dayCells.length <= start) {//emergency
            return Integer.MAX_VALUE;
        }
        int cur = start;
        while ((cur > 0) && (dayCells[cur].cellLeft >= dayCells[cur - 1].cellLeft)) {
            cur--;
        }
        if (cur > 0) {
            if (dayCells[cur].cellLeft < dayCells[cur - 1].cellLeft) {
                return cur;
            } else {
                return Integer.MAX_VALUE;
            }
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Draws a full-width bar on each row whose first cell index lies in [from, to). from must be a
     * row start.
     */
    private void draw_full_rows(Canvas canvas, Paint p, int from, int to, float offset) {
        // Example: from 7 and to 21 fills the rows starting at cells 7 and 14; to is exclusive,
        // and each bar spans from cell i's left edge to cell i + 6's right edge.
        for (int i = from; i < to; i += DAYS_IN_WEEK) {
            RectF rec = new RectF(this.dayCells[i].cellLeft, this.dayCells[i].cellTop + ((cellHeight * 3) / 8) + offset, this.dayCells[i + DAYS_IN_WEEK - 1].cellRight, this.dayCells[i].cellTop + ((cellHeight * 5) / 8) + offset);
            canvas.drawRoundRect(rec, 5, 5, p);
        }
    }


    /**
     * Posts a message to the static AbsenceEditor handler: the handler type ordinal as what, and
     * the date, possibly null, as obj. Nothing is sent while that handler is null.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes type, Calendar content) {
        if (AbsenceEditor.AbsenceEditor_handler == null) {
            return;
        }
        Message msg = AbsenceEditor.AbsenceEditor_handler.obtainMessage();
        msg.what = type.ordinal();
        msg.obj = content;
        AbsenceEditor.AbsenceEditor_handler.sendMessage(msg);
    }

    // log functions
    private void myLoge(String s) {
        // Only when the debug flag is set: writes to Log.e under the "MonthView" tag.
        if (!debug) return;
        String tag = group;
        myLoge(tag, s);
        return;
    }

    // log functions
    private void myLog(String s) {
        // Only when debugging: writes to Log.e and to CAccessories.myLog, with a null message
        // logged as the word "null".
        if (!debug) return;
        String st = "null";
        String tag = group;
        if (s != null) st = s;
        myLoge(tag, st);
        CAccessories.myLog(tag, st);
        return;
    }

    // log functions
    private void myLogAlways(String s) {
        // Ignores the debug flag and always writes to both Log.e and CAccessories.myLog.
        String st = "null";
        String tag = group;
        if (s != null) st = s;
        Log.e(tag, st);
        CAccessories.myLog(tag, st);
        return;
    }

    // log functions
    private void myLoge(String tag, String s) {
        // Only when debugging: writes to Log.e with the given tag.
        if (!debug) return;
        Log.e(tag, s);
        return;
    }


    // log functions
    private void myLog(String tag, String s) {
        // Only when debugging: writes to Log.e and CAccessories.myLog with the given tag.
        if (!debug) return;
        Log.e(tag, s);
        CAccessories.myLog(tag, s);
        return;
    }

}
