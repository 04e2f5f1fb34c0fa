/*
 * Draws one day cell of a month grid as a custom View. It paints a rounded background, tinted with
 * the day-off colour when flagged, then puts the day number at the top left and a weekday
 * abbreviation at the top right. The constructor fixes the day, weekday and colours, and onDraw
 * reads them on each pass. Text size comes from the shared MonthView.textSize, which
 * calculateMaxTextSize fills on the first draw. A dayOfMonth of 0 marks a filler cell with a white
 * background and no text.
 */
package eu.renvirel.wtcd.minimanager.MonthView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;

import java.util.Calendar;
import java.util.List;

public class DayView extends View {

    /**
     * Default only; the constructor always replaces it with its argument.
     */
    private int Day_off_color =Color.parseColor("#f9fd9a");
    /**
     * When false, every logging helper except myLogAlways returns without writing.
     */
    Boolean debug = false;
    String group = "DayView";
    private int dayOfMonth;
    /**
     * Calendar-style weekday, 1 for Sunday to 7 for Saturday; 0 is treated as 7.
     */
    private int dayOfWeek;

    private Paint bgPaint;
    private Paint textPaint;

    private List<WorkPeriod> workPeriods;
    private Context context = null;
    /**
     * Null is drawn like false, since onDraw only checks for Boolean.TRUE.
     */
    @Nullable
    private Boolean is_Day_off = false;

    public DayView(Context context, int dayOfMonth, int dayOfWeek, @Nullable Boolean is_Day_off, int Day_off_color) {
        super(context);
        this.context = context;
        this.Day_off_color = Day_off_color;
        // 2 dp on each side, converted to pixels for the screen density; onDraw places text by its
        // own 3 dp offset instead.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        this.setPadding(left, top, right, bottom);
        this.dayOfMonth = dayOfMonth;
        this.dayOfWeek = dayOfWeek;

        this.is_Day_off = is_Day_off;
        myLog("getFirstDayOfWeek():" + Calendar.getInstance().getFirstDayOfWeek());
        bgPaint = new Paint();
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        // Placeholder; onDraw sets MonthView.textSize before drawing any text.
        textPaint.setTextSize(30);
        myLog("DayView start");
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cellPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // Writes 0 back into the field as 7, so this and later draws show Saturday's label.
        if (dayOfWeek == 0) dayOfWeek = 7;
        if (Boolean.TRUE.equals(is_Day_off)) {

            bgPaint.setColor(Day_off_color);
        } else
            bgPaint.setColor(Color.parseColor("#f1f0ef"));


        // Filler cells skip the rounded fill and get a plain white view background instead.
        if (dayOfMonth != 0) {

            float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            // Fills the whole view, ignoring padding, with 5 dp corner radius.
            canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()),radius, radius, bgPaint);



        } else setBackgroundColor(Color.WHITE);
        myLog("onDraw start");
        // Square budget of 35% of the shorter side; a 100 x 120 px cell gives 35 px.
        float desiredSize = Math.min(getWidth()*0.35f, getHeight()*0.35f);  // Desired size of the text area
        // Set only while null, so the first cell drawn fixes the size that every later cell
        // reuses.
        if (MonthView.textSize == null) MonthView.textSize = calculateMaxTextSize("OO", desiredSize, desiredSize);
        String dayOfMonthStr = String.valueOf(dayOfMonth);
        if (dayOfMonth != 0) {
            textPaint.setTextSize(MonthView.textSize);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            // Baseline at padding plus text size, so glyph tops sit about cellPadding below the
            // top edge.
            canvas.drawText(dayOfMonthStr, cellPadding, cellPadding + textPaint.getTextSize(), textPaint);
        }
        String dayOfWeekStr = getDayOfWeekString(dayOfWeek);
        if (dayOfMonth != 0) {
            myLog("dayOfWeekStr:" + dayOfWeekStr + " dayOfMonthStr:" + dayOfMonthStr);
            textPaint.setTextSize(MonthView.textSize);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            // Right-aligned: x is the view width minus the measured string width minus the
            // padding.
            canvas.drawText(dayOfWeekStr, getWidth() - (textPaint.measureText(dayOfWeekStr)) - cellPadding, textPaint.getTextSize() + cellPadding, textPaint);


        }


    }

    /**
     * Values outside 0 to 7 fall to default and give an empty string.
     */
    private String getDayOfWeekString(int dayOfWeek) {
        myLog("dayOfWeek:" + dayOfWeek);
        if (dayOfWeek == 0) dayOfWeek = 7;
        switch (dayOfWeek) { //A naptár értékekkel dolgozok, nem az android statikusan definiált értékeiből.
            case 1:
                myLog(context.getString(R.string.su));
                return context.getString(R.string.su); //SUNDAY
            case 2:
                myLog(context.getString(R.string.m));
                return context.getString(R.string.m); //MONDAY;
            case 3:
                myLog(context.getString(R.string.tu));
                return context.getString(R.string.tu); //TUESDAY;
            case 4:
                myLog(context.getString(R.string.w));
                return context.getString(R.string.w); //WEDNESDAY;
            case 5:
                myLog(context.getString(R.string.th));
                return context.getString(R.string.th); //THURSDAY;
            case 6:
                myLog(context.getString(R.string.f));
                return context.getString(R.string.f); //FRIDAY;
            case 7:
                myLog(context.getString(R.string.sa));
                return context.getString(R.string.sa); //SATURDAY;
            default:
                myLog(".");
                return "";
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size comes entirely from super; the specs are read only for the log line.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Az adott szélesség és magasság lekérése
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        myLog("onMeasure called, width: " + width + ", height: " + height);
    }


    public void setWorkPeriods(List<WorkPeriod> workPeriods) {
        this.workPeriods = workPeriods;
        // Schedules a redraw after the list is stored.
        invalidate();
    }

    /**
     * Grows the size by 1 from 1 until the bounds reach either limit, then returns the last size
     * below both; if size 20 first reaches the width, 19 is returned. A zero limit returns 0
     * without looping. textPaint is left at the overshooting size, so callers set it again.
     */
    private float calculateMaxTextSize(String text, float desiredWidth, float desiredHeight) {
        float textSize = 1;
        textPaint.setTextSize(textSize);

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        while (bounds.width() < desiredWidth && bounds.height() < desiredHeight) {
            textSize += 1;
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(text, 0, text.length(), bounds);
        }

        return textSize - 1;
    }

    private void myLoge(@Nullable String myText) {
        if (!debug) return;
        String group = this.group;

        myLoge(group, myText);
    }

    /**
     * With debug on, writes to Log.e through myLoge and also to CAccessories.myLog; null is logged
     * as "null".
     */
    private void myLog(@Nullable String myText) {
        if (!debug) return;
        String group = this.group;
        if (myText == null) myText = "null";
        myLoge(group, myText);

        CAccessories.myLog(group, myText);
    }

    /**
     * Ignores the debug flag and writes to both logs.
     */
    private void myLogAlways(@Nullable String myText) {
        String group = this.group;
        if (myText == null) myText = "null";
        Log.e(group, myText);

        CAccessories.myLog(group, myText);
    }

    private void myLoge(@Nullable String group, @Nullable String myText) {
        if (!debug) return;
        Log.e(group, myText);

    }

    /**
     * Like the one-argument myLog, but with a caller-given tag and no null replacement.
     */
    private void myLog(@Nullable String group, @Nullable String myText) {
        if (!debug) return;
        Log.e(group, myText);

        CAccessories.myLog(group, myText);
    }
}
