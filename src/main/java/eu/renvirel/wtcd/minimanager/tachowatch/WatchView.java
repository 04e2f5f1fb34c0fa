/*
 * Draws an analog watch face with tachograph-style status overlays on a custom Android View. A
 * caller pushes a status snapshot through sendig_tachowatch_interface, which copies its fields
 * into this view under a lock and asks for a redraw. onDraw then ages stale values against the
 * current clock, refreshes the elapsed event time once per minute and hands off to drawWatchFace.
 * drawWatchFace paints the background, a progress ring for the current activity, numerals, tick
 * marks, up to three sub-dials, the driver name, the icons, the hands and a centre activity icon.
 * onDraw reposts itself every 100 ms, so the face keeps moving while the view is drawn.
 */
package eu.renvirel.wtcd.minimanager.tachowatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.minimanager.MonthView.WorkPeriod;
import eu.renvirel.wtcd.minimanager.Planner.watch_interface_Str;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class WatchView extends View {
    /**
     * View size in pixels. It is set by initClock and onSizeChanged, and drawWatchFace returns
     * without drawing while either value is still 0.
     */
    private int height,width=0;
    private int padding=0;
    private int fontSize=0;
    private int numeralSpacing=0;
    private int handTruncation, hourHandTruncation = 0;
    private int radius=0;

    /**
     * Centres of the three sub-dials. drawWatchFace rewrites them on every frame from the face
     * centre and radius.
     */
    private float subDial1CenterX, subDial1CenterY;
    private float subDial2CenterX, subDial2CenterY;
    private float subDial3CenterX, subDial3CenterY;
    private float subDialRadius;

    /**
     * Shown until a snapshot carries both driver names. After that it holds the last name plus at
     * most the first two letters of the first name.
     */
    private String UserName="Demo Driver";

    /**
     * Holds the enum name of the current activity, or the text "Null" when the snapshot has none.
     * It is compared with equals everywhere, so it is kept non-null. onDraw may turn "d_break"
     * into "rest" on its own.
     */
    private String event_code="Null";
    /**
     * Updated only when a snapshot carries an event code. It is read only by the debug report in
     * toString.
     */
    private String last_event_code=null;
    /**
     * Cached centre icon. It is cleared whenever a snapshot sets an event code or onDraw
     * reclassifies a break, so drawWatchFace decodes the matching icon again on the next frame.
     */
    private Bitmap myIconBitmap=null;

    /**
     * Loaded once on the first frame, at 10% of the radius used then, and reused after that.
     */
    private Bitmap transportIcon=null,StaffIcon=null;

    private Paint paint;
    /**
     * Set by initClock so that onDraw only calls it itself when onSizeChanged has not run yet.
     */
    private boolean isInit;
    private static final boolean IS_EMULATOR =true;

    /**
     * onDraw clears daily_rest_start, and with it end_of_lastrest, once it is more than two hours
     * in the past. It clears start_weekly_rest and stop_weekly_rest once the start is more than
     * two days old.
     */
    private Calendar daily_rest_start = null;
    private Calendar end_of_lastrest = null;
    private Calendar previous_weekly_rest = null;
    private Calendar start_weekly_rest = null;
    private Calendar stop_weekly_rest=null;

    private Boolean mobility=false;
    private boolean event_staff =false;
    /**
     * Length of the weekly rest in whole seconds, from start to stop. It is -1 when either end is
     * missing.
     */
    private int weekly_rest_period=0;
    /**
     * daily_driving_time is in seconds, and -1 means no value. A value of -1 hides the driving
     * dial and lets the numeral 6 show in its place.
     */
    private int daily_driving_time=-1 ,possible_no_of_extended_daily_drives=-1;
    private Calendar event_date=null;
    private Calendar start_main=null;
    /**
     * Seconds elapsed since start_main. It is recomputed when a snapshot arrives and again in
     * onDraw whenever the wall-clock minute changes.
     */
    private int event_time=0;

    /**
     * Seconds of continuous driving. It is used only for the ring drawn while event_code is
     * "driving".
     */
    private int continuously_driving=-1;
    /**
     * Enum name of the next minimum break. The value "min30" selects the ring that adds 15
     * minutes.
     */
    private String break_history_next_minbreak=null;
    private int break_history_next_break_time=-1;
    /**
     * Seconds, shown as text inside dial 1 when the working-time dial is drawn.
     */
    private int next_mini_daily_rest=0;

    /**
     * Epoch seconds and epoch minutes of the last frame drawn. lastshowedminutes starts at 0, so
     * the first frame always recomputes event_time.
     */
    long lastshowedSeconds=0;
    long lastshowedminutes=0;


    /**
     * Precomputes the placement of one hour numeral: its angle on the face and the tilt applied to
     * its text. The angles are canvas angles, where 0 points right and values grow clockwise
     * because y grows downward.
     */
    public class showNumbers{
        public int Hour;
        public boolean showed;
        public int pozition;
        public float angle=0f;
        public float rotate=0f;
        public showNumbers(int Hour,boolean showed){
            this.Hour=Hour;
            this.showed=showed;
            pozition=Hour;
            // Any hour above 11, meaning only 12 in the array, maps to position 0 so that it sits
            // at the top.
            if(Hour > 11)pozition=0;
            // Subtracting 90 degrees moves position 0 to the top. For example, hour 4 gives
            // 30*4-90 = 30 degrees, just below the 3 o'clock direction.
            angle= (float) Math.toRadians((30*pozition)-90  );

            rotate=0f;
            // Only 2, 4, 8 and 10 are tilted, so that their text follows the circle. For example,
            // 2 turns 60 degrees. Every other numeral, 6 included, stays upright.
            switch (Hour) {
                case 2:
                    rotate=60f;
                    break;
                case 4:
                    rotate=120f;
                    break;
                case 8:
                    rotate=-120f;
                    break;
                case 10:
                    rotate=-60f;
                    break;
                case 12:
                    rotate=0f;
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Twelve numerals in clock order. The five marked true are always drawn. The numeral 6 is
     * drawn only when daily_driving_time is negative, which is exactly when the driving dial in
     * the lower half is not drawn.
     */
    showNumbers HourNumbers[]={
            new showNumbers(12,true),
            new showNumbers(1,false),
            new showNumbers(2,true),
            new showNumbers(3,false),
            new showNumbers(4,true),
            new showNumbers(5,false),

            new showNumbers(6,false),
            new showNumbers(7,false),
            new showNumbers(8,true),
            new showNumbers(9,false),
            new showNumbers(10,true),
            new showNumbers(11,false),
    };

    /**
     * None of the constructors sizes anything, because the view has no size before layout.
     * initClock runs from onSizeChanged or on the first onDraw.
     */
    public WatchView(Context context) {
        super(context);
    }

    public WatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Read once per instance. It gates every logging helper except myLogAlways.
     */
    Boolean debug= CGlobalDatas.Debug_version.booleanValue();
    String group="WatchView";

    /**
     * Takes the current size and derives a radius from the shorter side less the padding. For
     * example, 600x800 px gives min 600, padding 50 and radius 250, with truncations of 30 and 85.
     */
    private void initClock() {
        height = getHeight();
        width = getWidth();
        padding = numeralSpacing + 50;
        // Converts 13 sp into pixels using the display metrics, so the value follows the user's
        // font scale.
        fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                13, getResources().getDisplayMetrics());

        int min = Math.min(height, width);
        radius = min / 2 - padding;
        handTruncation = min / 20;
        hourHandTruncation = min / 7;
        paint = new Paint();
        isInit = true;
    }

    /**
     * Copies one snapshot into the view while holding this object's lock, then requests a redraw.
     * A null snapshot is ignored. Any exception is logged and swallowed, so fields copied before
     * the failure keep their new values. invalidate must run on the UI thread, so this must be
     * called there too.
     */
    public void sendig_tachowatch_interface(watch_interface_Str data){

        synchronized (this) {
            try {

                    if (data != null) {
                        myLog(data.toString("sendig_tachowatch_interface"));

                        // Both names must be present. A first name longer than two characters is
                        // cut to two, so last name "X" with first name "Abcd" becomes "X Ab". If
                        // either name is null, the previous UserName stays.
                        if ((data.driver_last_name != null) & (data.driver_first_name != null) && data.driver_first_name.length() > 2)
                            this.UserName = data.driver_last_name.concat(" ").concat(data.driver_first_name.substring(0, 2));
                        else if ((data.driver_last_name != null) & (data.driver_first_name != null))
                            this.UserName = data.driver_last_name.concat(" ").concat(data.driver_first_name);

                        // A present code also clears the cached icon, even when the code has not
                        // changed, so the icon is decoded again on the next frame.
                        if (data.event_code != null) {
                            this.event_code = data.event_code.name();
                            this.last_event_code = data.event_code.name();
                            this.myIconBitmap = null;
                        } else this.event_code = "Null";

                        this.event_staff = data.event_staff;
                        this.end_of_lastrest = data.end_of_lastrest;
                        this.event_date = data.event_date;
                        this.start_main = data.start_main;
                        this.continuously_driving = data.continuously_driving;
                        if (data.break_history_next_minbreak != null) {
                            this.break_history_next_minbreak = data.break_history_next_minbreak.name();
                        } else this.break_history_next_minbreak = null;

                        this.break_history_next_break_time = data.break_history_next_break_time;
                        this.daily_rest_start = data.daily_rest_start;
                        this.next_mini_daily_rest = data.next_mini_daily_rest;
                        this.previous_weekly_rest = data.previous_weekly_rest;
                        this.start_weekly_rest = data.start_weekly_rest;
                        this.stop_weekly_rest = data.stop_weekly_rest;

                        // Works in whole seconds. For example, a stop 55 hours after the start
                        // gives 198000, which SecToTime later shows as "55:00".
                        if ((stop_weekly_rest != null) && (start_weekly_rest != null))
                            weekly_rest_period = (int) (stop_weekly_rest.getTimeInMillis() / 1000 - start_weekly_rest.getTimeInMillis() / 1000);
                        else weekly_rest_period = -1;

                        this.mobility = data.mobility;
                        this.daily_driving_time = data.daily_driving_time;
                        this.possible_no_of_extended_daily_drives = data.possible_no_of_extended_daily_drives;

                        // Recomputes event_time right away so that the first frame after a
                        // snapshot does not wait for the next minute change. getTimeInMillis is
                        // epoch-based, so the calendar time zones do not affect the difference.
                        if (start_main != null) {
                            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                            utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                            event_time = (int) ((utc.getTimeInMillis() - this.start_main.getTimeInMillis()) / 1000);
                        }
                        myLog(toString("finish sendig_tachowatch_interface"));
                        // Schedules onDraw so the new snapshot appears without waiting for the
                        // next self-posted frame.
                        invalidate();
                    }

            } catch (Exception e) {
                myLog("sendig_tachowatch_interface exception:" + e.getMessage());
            }
            return;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Covers a first draw that happens before onSizeChanged has set the size.
        if (!isInit) {
            initClock();
        }

        long timeInMillis = System.currentTimeMillis();
        long nowSeconds = timeInMillis / 1000;
        long nowMinutes = nowSeconds / 60;
        // The cutoff is two hours before now. A daily rest that started earlier than that drops
        // both rest calendars and the driving time, which hides the working-time variant of dial 1
        // and the whole of dial 2.
        Calendar m_calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        m_calendar.add(Calendar.HOUR_OF_DAY,-2);
        if((daily_rest_start != null)&&(daily_rest_start.before(m_calendar))){
            end_of_lastrest=null;
            daily_rest_start=null;
            daily_driving_time=-1;
        }


        // Refreshes the elapsed time only when the epoch minute differs from the last frame.
        // Within a minute the value stays fixed, which keeps this work down to once per minute at
        // 10 frames per second.
        if((lastshowedminutes!=nowMinutes)&&(start_main!=null)){
            Calendar utc= Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            event_time=(int)((utc.getTimeInMillis()-start_main.getTimeInMillis())/1000);
        }
        // A break that reaches 3 h (10800 s) is treated as rest from then on. The icon is cleared
        // so that the rest icon is loaded next.
        if(event_code.equals("d_break") && (event_time>=3*60*60)) {
            event_code="rest";
            myIconBitmap=null;
        }

        // Runs after the 3-hour check, so a long break is already "rest" here. After 11 h (39600
        // s) the driving time is reset to -1, which hides dial 2 until a new snapshot arrives.
        if((event_code.equals("d_break")||(event_code.equals("rest")))
                && (event_time>=11*60*60)) {
            event_code="rest";
            daily_driving_time=-1;
        }

        // A weekly rest that started more than two days ago is dropped. With start_weekly_rest
        // null, dial 3 is no longer drawn.
        m_calendar= Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        m_calendar.add(Calendar.DATE,-2);
        if((start_weekly_rest != null)&&(start_weekly_rest.before(m_calendar))){
            stop_weekly_rest=null;
            start_weekly_rest=null;
        }

        // Takes the seconds within the current minute. For example, epoch second 125 gives minute
        // 2 and second 5, so fast is true. fast is true in the first and last ten seconds of each
        // minute.
        int seconds = (int)nowSeconds;
        int upto60seconds=seconds/60;
        seconds =seconds - (upto60seconds*60);
        Boolean fast=false;
        if(seconds<=10||seconds >= 50)fast=true;
        drawWatchFace(canvas,fast);
        lastshowedSeconds=nowSeconds;
        lastshowedminutes=nowMinutes;

        // Requests the next frame in about 100 ms. This keeps the second hand and the time-based
        // checks above moving for as long as the view keeps drawing.
        postInvalidateDelayed(100);

    }

    /**
     * Takes the new size from layout and recomputes the size-derived values.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        initClock();
    }


    /**
     * Paint order matters. The background goes first, then the activity ring, numerals, ticks,
     * sub-dials, name, icons and hands. The black centre disk and its icon come last so they cover
     * where the hands cross the centre.
     */
    private void drawWatchFace(Canvas canvas, Boolean fast) {
        if((width==0)||(height==0))
            return;
        int centerX = width /2;
        int centerY = height /2;

        canvas.drawColor(Color.argb(0, 0, 0, 0));
        // The background is a square as wide as the shorter side and centred in the view. It is
        // decoded and scaled from the resource on every frame.
        int watch_backgroung_width = Math.min( width,height);
        int watch_backgroung_height = Math.min( width,height);
        int x = centerX - watch_backgroung_width / 2;
        int y = centerY - watch_backgroung_height / 2;
        canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.watch_bacground_basic), watch_backgroung_width, watch_backgroung_height, true), x, y, null);
        float x_,y_;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        // All face geometry is relative to this radius, 98% of half the shorter side. For example,
        // 600x800 px gives centre (300, 400) and radius 294.
        float radius = Math.min(centerX, centerY)*0.98f;

        // Only one ring is drawn. Rest and plain breaks show event_time in minutes, and driving
        // shows continuously_driving. A break whose next minimum break is "min30" gets the
        // 15-minute offset and a 10% thin width. Any other code draws no ring.
        if(this.event_code.equals("rest")){
            int color_rest=Color.parseColor("#ffde753a");
            int TIme=event_time /60;
            drawTimeRing(canvas,paint,  centerX,  centerY,radius,TIme,radius*0.08f,radius*0.15f,color_rest);
        } else
        if(this.event_code.equals("driving")){
            int color_drive=Color.parseColor("#afefa1aa");
            int TIme=continuously_driving /60;
            drawTimeRing(canvas,paint,  centerX,  centerY,radius,TIme,radius*0.08f,radius*0.15f,color_drive);

          } else
        if(this.event_code.equals("d_break")&&((break_history_next_minbreak!= null && break_history_next_minbreak.equals("min30")))){
            int color_rest=Color.parseColor("#ffde753a");
            // For example, a 20-minute break is drawn as 35 minutes. That is below 60, so it gets
            // the thin ring, sweeping 35/60*360 = 210 degrees.
            int TIme=event_time /60+15;  // offset by 15 minutes
            drawTimeRing(canvas,paint,  centerX,  centerY,radius,TIme,radius*0.10f,radius*0.15f,color_rest);
        }
        else
                {
                    if (this.event_code.equals("d_break")) {

                        int color_rest = Color.parseColor("#ffde753a");
                        int TIme = event_time / 60;
                        drawTimeRing(canvas, paint, centerX, centerY, radius, TIme, radius * 0.08f, radius * 0.15f, color_rest);
                    }
                }


        // drawTimeRing leaves the shared paint in STROKE style and its own colour, so FILL and
        // white are set again before the numerals are drawn.
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // The numerals are 0.2 of the radius tall, so radius 294 gives about 58.8 px.
        paint.setTextSize((float) (radius*0.1*2.0));   // Number color and size

        // Hours Numbers
        paint.setTextAlign(Paint.Align.CENTER);
        for (showNumbers Elem : HourNumbers) {
            float angle=Elem.angle;

            // && binds tighter than ||, so the test reads: showed, or else hour 6 while there is
            // no driving time.
            if((Elem.showed)||(Elem.Hour==6)&&(daily_driving_time <0) ) {
                // Each numeral sits at 75% of the radius, inside the tick ring.
                x_ = (float) (centerX + Math.cos(angle) * radius * 0.75);
                y_ = (float) (centerY + Math.sin(angle) * radius * 0.75);
                // The save and restore pair confines the translate and rotate to this one numeral,
                // so the next one starts from an untouched canvas.
                canvas.save();
                canvas.translate(x_, y_);
                canvas.rotate(Elem.rotate);
                // drawText places the baseline at y. Moving it down by a third of the text size
                // roughly centres the digits on the computed point.
                canvas.drawText(Integer.toString(Elem.Hour), 0, (paint.getTextSize()) / 3, paint);
                canvas.restore();
            }

        }

        // dash lines
        paint.setStrokeWidth(3.0f);
        int Fi;
        // Draws 60 ticks 6 degrees apart, starting at 3 o'clock and going clockwise. Every fifth
        // tick is an hour mark, drawn 6 px wide from 85% of the radius. The rest are 3 px wide and
        // start at 90%. All ticks end on the rim.
        for (int iline = 0; iline < 60; iline++) {
            Fi = iline * 6;
            Float angle = (float)Math.toRadians(Fi);
            x_ = centerX + (float)Math.cos(angle) * radius;
            y_ = centerY + (float)Math.sin(angle) * radius;
            if (iline % 5 == 0) {
                paint.setStrokeWidth(6.0f);
                canvas.drawLine(centerX + (float)Math.cos(angle) * (radius * 0.85f), centerY + (float)Math.sin(angle) * (radius * 0.85f), x_, y_, paint);

            } else {
                paint.setStrokeWidth(3.0f);
                canvas.drawLine(centerX + (float)Math.cos(angle) * (radius * 0.9f), centerY + (float)Math.sin(angle) * (radius * 0.9f), x_, y_, paint);
            }
        }

   // dial01
        float dialRadius=Math.min(centerX, centerY)*0.29f;
        // One paint is shared by all three dials. Each dial sets its own stroke, colour and text
        // size before use, because the dial before it leaves its settings behind.
        Paint dialBackgroundPaint = new Paint();
        dialBackgroundPaint.setAntiAlias(true);
        dialBackgroundPaint.setColor(Color.WHITE);
        dialBackgroundPaint.setStrokeWidth(2);

        // Dial 1 sits on the 3 o'clock side, half a radius from the centre.
        float dial1CenterX = centerX + 0.5f*radius;
        float dial1CenterY = centerY;

        subDial1CenterX=dial1CenterX;
        subDial1CenterY=dial1CenterY;
        // A break or rest longer than 12 h (43200 s) shows only its elapsed time as text.
        // drawTimeRing also stops above 720 minutes, so the text takes over at about the point
        // where the ring disappears. Otherwise, the working-time dial needs both daily rest
        // calendars, and without them dial 1 is left empty.
        if(((event_code.equals("d_break")||(event_code.equals("rest")))) && event_time > 12*60*60)
        drawSimpleTimeDial(canvas, dialBackgroundPaint, dial1CenterX, dial1CenterY, dialRadius, 45f, SecToTime(event_time));
        else if(daily_rest_start != null  && end_of_lastrest != null)
            drawDailyWorkingTimeDial(canvas ,  dialBackgroundPaint                                ,dial1CenterX, dial1CenterY, dialRadius, 45f                   , 15,    SecToTime(next_mini_daily_rest),end_of_lastrest,daily_rest_start);
        //dial2

        float dial2CenterX = centerX;
        // Dial 2 sits half a radius below the centre, over the area of the numeral 6.
        float dial2CenterY = centerY + 0.5f*radius;
        subDial2CenterX=dial2CenterX;
        subDial2CenterY=dial2CenterY;
        // A negative driving time means no value, and then nothing is drawn here.
        if(daily_driving_time >=0)
            drawDailyDrivingTimeDial(canvas, dialBackgroundPaint,  dial2CenterX,  dial2CenterY,  dialRadius,     135           , daily_driving_time,possible_no_of_extended_daily_drives);
        //dial3

        float dial3CenterX = centerX - 0.5f*radius;
        // Dial 3 sits on the 9 o'clock side, opposite dial 1.
        float dial3CenterY = centerY ;
        subDial3CenterX=dial3CenterX;
        subDial3CenterY=dial3CenterY;
        // drawWeeklyDial also reads previous_weekly_rest, so both must be set.
        if(start_weekly_rest!=null && previous_weekly_rest!=null)
            drawWeeklyDial(canvas, dialBackgroundPaint, dial3CenterX, dial3CenterY, dialRadius, 225f, SecToTime(weekly_rest_period),previous_weekly_rest,start_weekly_rest);
        //--------------------- Draw Text-------------------------------------------
        float TextWidth=radius*2f*0.5f;
        // The name box is one radius wide (2 * 0.5) and a quarter of a radius tall.
        float TextHeight=radius*0.25f;

        Paint NameTextPaint = new Paint();
        NameTextPaint.setAntiAlias(true);
        NameTextPaint.setColor(Color.YELLOW);
        Typeface tf = Typeface.create("Tahoma", Typeface.NORMAL);
        NameTextPaint.setTypeface(tf);
        NameTextPaint.setTextAlign(Paint.Align.CENTER);
        // Starts at 100 px and shrinks one pixel at a time until the measured bounds fit the box.
        // An empty name measures zero and skips the loop.
        float TextSize=100f;
        NameTextPaint.setTextSize(TextSize);


        Rect bounds = new Rect();
        NameTextPaint.getTextBounds(UserName, 0, UserName.length(), bounds);
        while (bounds.width() > TextWidth ||bounds.height() > TextHeight) {
            TextSize -= 1;
            NameTextPaint.setTextSize(TextSize);
            NameTextPaint.getTextBounds(UserName, 0, UserName.length(), bounds);
        }
        // sin(-30 degrees) is -0.5, so the name sits half of the shorter half-side above the
        // centre. For example, centre (300, 400) gives -150, and TextY = 250 plus half the text
        // height.
        float YPos=(float)Math.toRadians(-30); // name sits above the centre
        YPos= Math.min(centerX,centerY) * (float)Math.sin(YPos);
        float TextY=YPos+centerY+(bounds.height()/2f);

        canvas.drawText(UserName,(float) (centerX), TextY, NameTextPaint);    // Name

        // Icons are 10% of the radius, so radius 294 gives 29 px. createScaledBitmap rejects a
        // zero size, so the radius must be at least 10 px here.
        int targetWidth=(int)(radius*0.1);
        int targetHeight=(int)(radius*0.1);

        // Loaded only while null, so the size from the first frame is kept even after a resize.
        if(transportIcon==null)
            transportIcon= loadBitmap(R.drawable.international_transport_128,targetWidth,targetHeight);

        if(StaffIcon==null)
            StaffIcon= loadBitmap(R.drawable.actionbar_staff,targetWidth,targetHeight);


        // The icon row starts 10 px below the name. The transport icon ends 10 px left of the
        // centre, and the staff icon starts 10 px right of it.
        float Ypozition=TextY+ bounds.height()+10f;
        if(mobility)
            canvas.drawBitmap(transportIcon,(float)(centerX-10- (transportIcon.getWidth()/1)),Ypozition,null);      // Mobility Icon
        if(event_staff)
            canvas.drawBitmap(StaffIcon,(float)(centerX+10),Ypozition,null);               // Staff Icon


        // -----------------------  Hands ---------------------
        Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Budapest"));

        // The minute value includes the seconds fraction, and the hour value uses the 12-hour HOUR
        // field plus the minute fraction. For example, 14:30:30 in that zone gives 30.5 minutes
        // and 2.508 hours, which puts the hour hand at about 75 degrees.
        float mMinutes=(float)mCalendar.get(Calendar.SECOND);
        mMinutes=mCalendar.get(Calendar.MINUTE)+(mMinutes/60);
        float mHour=(float)mCalendar.get(Calendar.HOUR);
        mHour=mHour+(mMinutes/60);

        paint.setColor(Color.RED);
        paint.setStrokeWidth(3.0f);
        // The hand angles run clockwise from 12, using sin for x and minus cos for y. The second
        // hand is two red segments. The first is a short tail crossing the centre, from 0.1425 of
        // the radius forward to 0.2 backward. The second is a tip from 0.855 to 0.95 of the
        // radius.
        canvas.drawLine(centerX+ (float)Math.sin(Math.toRadians(mCalendar.get(Calendar.SECOND)*6))*(radius*0.95f*0.15f),centerY-(float)Math.cos(Math.toRadians(mCalendar.get(Calendar.SECOND)*6))*(radius*0.95f*0.15f),centerX- (float)Math.sin(Math.toRadians(mCalendar.get(Calendar.SECOND)*6))*(radius*0.2f),centerY+(float)Math.cos(Math.toRadians(mCalendar.get(Calendar.SECOND)*6))*(radius*0.2f),paint);

        canvas.drawLine(centerX+ (float)Math.sin(Math.toRadians(mCalendar.get(Calendar.SECOND)*6))*(radius*0.95f*0.9f),centerY-(float)Math.cos(Math.toRadians(mCalendar.get(Calendar.SECOND)*6))*(radius*0.95f*0.9f),centerX+ (float)Math.sin(Math.toRadians(mCalendar.get(Calendar.SECOND)*6))*radius*0.95f,centerY-(float)Math.cos(Math.toRadians(mCalendar.get(Calendar.SECOND)*6))*radius*0.95f,paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(6f);
        // The minute hand is 6 px wide and runs from a 15% tail to 80% of the radius. The hour
        // hand below it is 12 px wide and reaches 70%.
        canvas.drawLine(centerX- (float)Math.sin(Math.toRadians(mMinutes*6))*radius*0.15f,centerY+(float)Math.cos(Math.toRadians(mMinutes*6))*radius*0.15f,centerX+ (float)Math.sin(Math.toRadians(mMinutes*6))*radius*0.8f,centerY-(float)Math.cos(Math.toRadians(mMinutes*6))*radius*0.8f,paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(12.0f);
        canvas.drawLine(centerX- (float)Math.sin(Math.toRadians(mHour*30))*radius*0.15f,centerY+(float)Math.cos(Math.toRadians(mHour*30))*radius*0.15f,centerX+ (float)Math.sin(Math.toRadians(mHour*30))*radius*0.7f,centerY-(float)Math.cos(Math.toRadians(mHour*30))*radius*0.7f,paint);

        paint.setColor(Color.BLACK);
        // The black disk is 14% of half the shorter side. It covers where the hands cross the
        // centre, and the activity icon is fitted inside it.
        float iconRadius=Math.min(centerX, centerY)*0.14f;
        canvas.drawCircle(centerX,centerY,iconRadius,paint );
        // Rebuilt only while null. For the "Null" code createFitBitMap returns null, so the check
        // repeats on every frame and only the black disk shows.
        if(this.myIconBitmap==null)
            this.myIconBitmap=createFitBitMap(event_code,iconRadius);
        if(myIconBitmap!=null){
            float iconx = centerX - myIconBitmap.getWidth()/2;
            float icony = centerY - myIconBitmap.getHeight()/2;
            canvas.drawBitmap(myIconBitmap,iconx, icony,null);
        }



    }

    /**
     * Starts from the driving icon, which therefore covers "driving" and any code not listed, then
     * swaps it for the listed codes. The switch reads the field, which is the same value the only
     * caller passes in. The result is square, 90% of the disk diameter, so radius 42 gives 75 px.
     */
    private Bitmap createFitBitMap(String event_code, float radius){
        // Returns no icon when the code is null or "Null", or when the radius is zero or negative.
        if(event_code==null || event_code.equals("Null")) return null;
        if(radius<=0) return null;
        Bitmap Iconbitmap= BitmapFactory.decodeResource(getResources(), R.drawable.drivingwhite);
        switch (this.event_code){
            case "work":
                Iconbitmap= BitmapFactory.decodeResource(getResources(), R.drawable.otherworkicon);
                break;
            case "rest":
                Iconbitmap= BitmapFactory.decodeResource(getResources(), R.drawable.resticon);
                break;
            case "availability":
                Iconbitmap= BitmapFactory.decodeResource(getResources(), R.drawable.availabilityicon);
                break;
            case "d_break":
                Iconbitmap= BitmapFactory.decodeResource(getResources(), R.drawable.breaktime);
                break;
            default:
                break;
        }

        int size=(int)(radius*2.0f*0.9);
        return getResizedBitmap(Iconbitmap,size,size);
    }

    /**
     * Scales with a matrix so the output is exactly newWidth by newHeight. For example, a 128 px
     * source scaled to 75 px uses a factor of about 0.586. Filtering is off, so pixels are picked
     * rather than blended.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Decodes the resource at its full size, then scales it with filtering to the target size.
     * Both target sides must be at least 1.
     */
    private Bitmap loadBitmap(int resourceId, int targetWidth, int targetHeight) {
        Bitmap original = BitmapFactory.decodeResource(getResources(), resourceId);
        return Bitmap.createScaledBitmap(original, targetWidth, targetHeight, true);
    }


    /**
     * Draws a week scale over 240 degrees. It starts at 150 degrees, lower left, and runs
     * clockwise over the top to 30 degrees, lower right, leaving a gap at the bottom. Day marks
     * come every 24 steps and are red from day 6 on. Smaller marks every 3 hours are red inside
     * day 6. A yellow pointer shows the hours since previous_weekly_rest.
     */
    private void drawWeeklyDial(Canvas canvas, Paint paint,float centerX, float centerY
            , float radius,float FirstAngle, String remainingTime, Calendar previous_weekly_rest, Calendar start_weekly_rest)
    {
        float Fi;
        paint.setStrokeWidth(1.0f);
        int OneLine=24,kisRozsa=3;
        // one step per hour over seven days, spread across 240 degrees
        for(int iline=0 ;  iline <= OneLine*7 ; iline++){
            // For example, step 24 lands at 150 + 24*240/168, about 184.3 degrees.
            Fi = 150f+(iline*(240f/(OneLine*7)));
            Float angle = (float)Math.toRadians(Fi);
            if(iline%(OneLine)==0){
                paint.setStrokeWidth(4.0f);
                int day=iline/OneLine;
                if (day >= 6) {
                    paint.setColor(Color.RED);
                } else {
                    paint.setColor(Color.WHITE);
                }

                canvas.drawLine(centerX+(float)Math.cos(angle)* (radius*0.9f),
                        centerY+(float)Math.sin(angle)*(radius*0.9f),
                        centerX+(float)Math.cos(angle)* radius ,
                        centerY+(float)Math.sin(angle)*radius,
                        paint);
            } else if (iline % (kisRozsa) == 0) {
                paint.setStrokeWidth(2.0f);
                int day=iline/OneLine;
                if (day == 6) {
                    paint.setColor(Color.RED);
                } else {
                    paint.setColor(Color.WHITE);
                }

                canvas.drawLine(centerX+(float)Math.cos(angle)* (radius*0.9f),
                        centerY+(float)Math.sin(angle)*(radius*0.9f),
                        centerX+(float)Math.cos(angle)* radius ,
                        centerY+(float)Math.sin(angle)*radius,
                        paint);
            }
        }
      //---------- Detect Driver current position-----------------------------------
        Calendar now = Calendar.getInstance ();
        // Uses the absolute gap, so a date in the future also moves the pointer forward. For
        // example, 48 hours gives 48*1.4286 - 120, about -51.4 degrees measured clockwise from 12.
        // That is the same point as canvas angle 150 + 68.6, so the pointer lines up with the
        // ticks.
        long diff = Math.abs (previous_weekly_rest.getTimeInMillis () - now.getTimeInMillis ());
        long diffHours = TimeUnit.MILLISECONDS.toHours (diff);
        Float pozition=(diffHours)*(240f/(OneLine*7))-150f+30f;
        // The pointer runs from half the radius out to the rim, because dx plus half a radius
        // equals the full radius.
        Float dx=radius-radius*0.5f;
        Float dy=radius-radius*0.5f;
        Float powerAngle= (float) Math.toRadians(pozition);
        float x = (float)(centerX + Math.sin(powerAngle)*dx);
        float y = (float)(centerY - Math.cos(powerAngle)*dy);

        float x_= (float)(centerX+ Math.sin(powerAngle)*(dx+radius*0.5f));
        float y_ = (float)(centerY- Math.cos(powerAngle)*(dy+radius*0.5f));

        paint.setStrokeWidth(2.0f);
        paint.setColor(Color.YELLOW);
        canvas.drawLine(x_,y_,x,y,paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(radius*0.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The time text is centred horizontally, with its baseline one sixth of the radius below
        // the dial centre.
        canvas.drawText(remainingTime, centerX ,radius*(0.5f/3)+centerY, paint);

// draw Date of start weekly Rest
        paint.setColor(Color.YELLOW);
        paint.setTextSize(radius*0.5f*0.7f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The weekly rest start is shown as day and time in the device's default time zone, in
        // smaller yellow text under the main value.
        canvas.drawText(CalendarToString_dd_HH_mm(start_weekly_rest,TimeZone.getDefault()), centerX ,radius*0.5f+ radius*0.1f+centerY, paint);

    }

    /**
     * Builds a working-time scale. A maximum above 8 hours gets 2 extra hours at 2 ticks per hour.
     * A smaller one gets 2 extra hours at 4 ticks per hour. The call passes 15, which gives 17
     * hours, 34 steps and about 7.06 degrees per step. The last 2 hours are red.
     */
    private void drawDailyWorkingTimeDial(Canvas canvas, Paint paint, float centerX, float centerY
            , float radius, float FirstAngle, float maxScaleHour, String remainingTime, Calendar end_of_lastrest,Calendar daily_rest_start)
    {
        float Fi;
        paint.setStrokeWidth(1.0f);

        float LineScale = 2f;
        if(maxScaleHour>8)  maxScaleHour= maxScaleHour+2;
        else {
            maxScaleHour= maxScaleHour+2;
            LineScale=4f;

        }

        float TickCount=maxScaleHour*LineScale;
        float Step=240f/TickCount;
        for(int iline=0 ;  iline <= TickCount ; iline++){
            Fi = 150f+(iline*Step);
            Float angle = (float)Math.toRadians(Fi);
            // Float modulo is exact here, because iline and LineScale are both whole numbers.
            if(iline%LineScale==0){
                paint.setStrokeWidth(3.0f);
                if((iline/LineScale)>=maxScaleHour-2) {
                    paint.setColor(Color.RED);
                }
                else {
                    paint.setColor(Color.WHITE);
                }

                canvas.drawLine(centerX+(float)Math.cos(angle)* (radius*0.9f),
                        centerY+(float)Math.sin(angle)*(radius*0.9f),
                        centerX+(float)Math.cos(angle)* radius ,
                        centerY+(float)Math.sin(angle)*radius,
                        paint);
            } else {
                paint.setStrokeWidth(1.0f);
                if((iline/LineScale)>=maxScaleHour-2) {
                    paint.setColor(Color.RED);
                }
                else {
                    paint.setColor(Color.WHITE);
                }
                canvas.drawLine(centerX+(float)Math.cos(angle)*(radius*0.9f),
                        centerY+(float)Math.sin(angle)*(radius*0.9f),
                        centerX+(float)Math.cos(angle)* radius ,
                        centerY+(float)Math.sin(angle)*radius,
                        paint);}
        }
      //---------- Detect Driver current position-----------------------------------
        Calendar now = Calendar.getInstance ();
        // The long division keeps only whole half-hour (or quarter-hour) steps, so the pointer
        // moves in jumps. For example, 5 h 10 min after the end of the last rest gives 10 steps,
        // and 10*7.06 - 120 is about -49.4 degrees.
        long diff = Math.abs ( end_of_lastrest.getTimeInMillis () - now.getTimeInMillis ());

        if(LineScale==2.0f)
            diff /= (30 * 60 * 1000L);
        else if(LineScale==4.0f)
            diff /=(15 * 60 * 1000L);

        float pozition=diff*Step-150f + 30f;

        Float dx=radius-radius*0.5f;
        Float dy=radius-radius*0.5f;
        Float powerAngle= (float) Math.toRadians(pozition);
        float x = (float)(centerX + Math.sin(powerAngle)*dx);
        float y = (float)(centerY - Math.cos(powerAngle)*dy);

        float x_= (float)(centerX+ Math.sin(powerAngle)*(dx+radius*0.5f));
        float y_ = (float)(centerY- Math.cos(powerAngle)*(dy+radius*0.5f));

        paint.setStrokeWidth(2.0f);
        paint.setColor(Color.WHITE);
        canvas.drawLine(x_,y_,x,y,paint);

        //----------- Draw Watchduration ----------------------------

        paint.setColor(Color.WHITE);
        paint.setTextSize(radius*0.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(remainingTime, centerX ,
                radius*(0.5f/3)+centerY, paint);

// draw start time of the daily rest
        paint.setColor(Color.YELLOW);
        paint.setTextSize(radius*0.5f*0.7f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The rest start time is always formatted in the Europe/Budapest zone, whatever the
        // device's zone is.
        canvas.drawText(CalendarToString_HH_mm(    daily_rest_start,TimeZone.getTimeZone("Europe/Budapest"))
                , centerX ,
                radius*0.5f+ radius*0.1f+centerY, paint);

    }

    /**
     * Builds a driving-time scale of 9 hours, or 10 when extended drives remain, plus 2 red hours
     * at 2 ticks per hour. For example, the extended case has 12 hours, 24 steps and 10 degrees
     * per step.
     */
    private void drawDailyDrivingTimeDial(Canvas canvas, Paint paint, float centerX, float centerY
            , float radius, float FirstAngle,int driving_time_sec,int extended_drive )
    {
        float Fi;
        String max_time= "9";

        paint.setStrokeWidth(1.0f);

        int Koef=2;   // ticks per hour
        int maxScaleHour=9;
        if(extended_drive >0) {
            maxScaleHour = 10;
            max_time= "10";

        }
        // The 2 extra hours are the red part. Integer division puts the red start at the limit
        // hour, so with 9 hours it starts at step 18.
        maxScaleHour= maxScaleHour+2;

        float TickCount=maxScaleHour*Koef;
        float Step=240f/TickCount;
        for(int iline=0 ;  iline <= TickCount ; iline++){
            Fi = 150f+(iline*Step);
            Float angle = (float)Math.toRadians(Fi);
            if(iline%Koef==0){
                paint.setStrokeWidth(3.0f);
                if((iline/Koef)>=maxScaleHour-2) {
                    paint.setColor(Color.RED);
                }
                else {
                    paint.setColor(Color.WHITE);
                }

                canvas.drawLine(centerX+(float)Math.cos(angle)* (radius*0.9f),
                        centerY+(float)Math.sin(angle)*(radius*0.9f),
                        centerX+(float)Math.cos(angle)* radius ,
                        centerY+(float)Math.sin(angle)*radius,
                        paint);
            }   else {
                paint.setStrokeWidth(1.0f);
                if((iline/Koef)>=maxScaleHour-2) {
                    paint.setColor(Color.RED);
                }
                else {
                    paint.setColor(Color.WHITE);
                }
                canvas.drawLine(centerX+(float)Math.cos(angle)*(radius*0.9f),
                        centerY+(float)Math.sin(angle)*(radius*0.9f),
                        centerX+(float)Math.cos(angle)* radius ,
                        centerY+(float)Math.sin(angle)*radius,
                        paint);}
        }

        // Float division moves the pointer smoothly. For example, 4 h 30 min (16200 s) on the
        // 10-degree scale gives 9 steps, and 90 - 120 = -30 degrees, just left of 12.
        float pozition=driving_time_sec/1800f*Step-150f+30f;

        Float dx=radius-radius*0.5f;
        Float dy=radius-radius*0.5f;
        Float powerAngle= (float) Math.toRadians(pozition);
        float x = (float)(centerX + Math.sin(powerAngle)*dx);
        float y = (float)(centerY - Math.cos(powerAngle)*dy);

        float x_= (float)(centerX+ Math.sin(powerAngle)*(dx+radius*0.5f));
        float y_ = (float)(centerY- Math.cos(powerAngle)*(dy+radius*0.5f));

        paint.setStrokeWidth(2.0f);
        paint.setColor(Color.RED);
        canvas.drawLine(x_,y_,x,y,paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(radius*0.5f*0.8f);
        paint.setTextAlign(Paint.Align.CENTER);


        // SecToTime pads the hours to two places, so the result looks like " 4:30/10".
        canvas.drawText(SecToTime(driving_time_sec).concat("/").concat(max_time), centerX ,
               centerY + radius*(0.5f/3), paint);

    }



    /**
     * Draws an arc clockwise from 12 o'clock. Under 60 minutes a thin ring uses one full turn per
     * hour, so 45 minutes gives 270 degrees. From 60 minutes on, a thick ring uses one turn per 12
     * hours, so 180 minutes gives 90 degrees. Above 720 minutes nothing is drawn.
     */
    private void drawTimeRing(Canvas canvas, Paint paint, float centerX, float centerY, float radius,
                              int time_in_minute,float ring_width,float ring_width_big,int ring_color) {
        if(time_in_minute>12*60)return;     // only up to 12 hours
        paint.setColor(ring_color);
        paint.setStyle(Paint.Style.STROKE);
        float ring=ring_width;
        if(time_in_minute>=60) ring=ring_width_big;

        paint.setStrokeWidth(ring);

        // Pulls the path in by half the stroke width so that the outer edge of the ring touches
        // the radius.
        float ring_radius=radius-(ring/2);
        RectF circleRect = new RectF(centerX-ring_radius,centerY-ring_radius,centerX+ring_radius,centerY+ring_radius);
        float timeHour=(float)time_in_minute/(float)60;

        if(time_in_minute>=60)timeHour=timeHour/(float)12;

        float sweepAngle=timeHour*360;
        canvas.drawArc(circleRect,-90, sweepAngle, false, paint);
    }

    /**
     * Draws an orange outline circle and the given text inside it. The font starts at the dial
     * radius and shrinks by 10% at a time until the text is at most 1.8 radii wide.
     */
    private void drawSimpleTimeDial(Canvas canvas, Paint paint, float centerX, float centerY, float radius
            , float FirstAngle, String TimetoDraw)
    {

        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.parseColor("#ffde753a"));

        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX,centerY,radius,paint);

        paint.setColor(Color.parseColor("#ffde753a"));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius);
        float StringLenght=paint.measureText(TimetoDraw);
        float Fontsize=radius;
        double Kef=0.9;

        while(StringLenght>radius*Kef*2.0) {
            Fontsize=(float)(Fontsize*Kef);
            paint. setTextSize(Fontsize);
            StringLenght=paint.measureText(TimetoDraw);
        }



        Paint.FontMetrics fm = paint.getFontMetrics();
        float ptsize=fm.bottom-fm.top;
        // Shifts the baseline so that the midpoint between the font's top and bottom lies on the
        // dial centre.
        float ypos=(ptsize/2)-fm.bottom;
        canvas.drawText(TimetoDraw, centerX , centerY+ypos, paint);

    }



    /**
     * Parses a time as UTC, trying three patterns in turn: full date-time, then date only, then
     * compact date. Dots are turned into dashes first. It returns null for null, blank or "null"
     * input, and also when no pattern matches.
     */
    private Calendar StringToUTCCalendar(String date_st){
        if(date_st==null) return null;
        if(date_st.trim().equals("")) return null;
        if(date_st.toLowerCase().equals("null")) return null;
        date_st=date_st.replace(".","-");
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        input.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar result=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        try {
            result.setTimeInMillis(input.parse(date_st).getTime());
            return result;
        } catch (ParseException e) {
            input = new SimpleDateFormat("yyyy-MM-dd");
            input.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                result.setTimeInMillis(input.parse(date_st).getTime());
                return result;
            } catch (ParseException e2) {
                input = new SimpleDateFormat("yyyyMMdd");
                input.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    result.setTimeInMillis(input.parse(date_st).getTime());
                    return result;
                } catch (ParseException e3) {
                    myLoge("Error date=" + date_st + " Exception=" + e3.getLocalizedMessage());
                    return null;
                }

            }
        }
    }

    /**
     * Returns an empty string for null. The time is formatted as day of month and hours:minutes in
     * the given zone, with the device locale.
     */
    private String CalendarToString_dd_HH_mm(Calendar cl, TimeZone tz) {
        if (cl == null) return "";
        Calendar tmpdate = (Calendar) cl.clone();
        tmpdate.setTimeZone(tz);
        Locale currentLocale = Locale.getDefault();
        SimpleDateFormat dateFormat = null;
            dateFormat = new SimpleDateFormat("dd. HH:mm", currentLocale);
        dateFormat.setTimeZone(tz);
        return dateFormat.format(tmpdate.getTime());
    }

    /**
     * Same as the formatter above, but hours and minutes only.
     */
    private String CalendarToString_HH_mm(Calendar cl, TimeZone tz) {
        if (cl == null) return "";
        Calendar tmpdate = (Calendar) cl.clone();
        tmpdate.setTimeZone(tz);
        Locale currentLocale = Locale.getDefault();
        SimpleDateFormat dateFormat = null;
        dateFormat = new SimpleDateFormat("HH:mm", currentLocale);
        dateFormat.setTimeZone(tz);
        return dateFormat.format(tmpdate.getTime());
    }

    /**
     * Formats seconds as hours:minutes. The sign and leftover seconds are dropped, so -90 s gives
     * " 0:01" and 3725 s gives " 1:02". Up to 100 hours the hours are padded to two places. Hour 0
     * gives -Infinity from log10 and also takes that branch. Above 100 hours the number is printed
     * as is, so 400000 s gives "111:06".
     */
    private  String SecToTime(int  sec)
    {
        int  hour=0;
        String  result_str=null;
        int abssec=sec;
        if(sec<0)
            abssec=sec*(-1);
        hour=abssec/3600;
        int minute=((abssec%3600)/60);
        if(Math.log10(hour)<=2.0)
        {
            result_str=String.format("%2d",hour).concat(":").concat( String.format("%02d",minute));
        }
        else {
            result_str=String.valueOf(hour)+":"+ String.format("%02d",minute);
        }


        return result_str;
    }

    /**
     * Builds a tab-separated debug line from the current fields and skips null calendars.
     * last_event_code is appended under the same event_code label, so that label can appear twice.
     */
    private String toString(String report) {
        if(report==null)report="";
        if(UserName!=null)
            report=report.concat("\tUserName:").concat(UserName);
        report=report.concat("\tevent_staff:").concat(String.valueOf(this.event_staff?1:0));
        if(event_code!=null)
            report=report.concat("\tevent_code:").concat(event_code);
        if(last_event_code!=null)
            report=report.concat("\tevent_code:").concat(last_event_code);

        if( end_of_lastrest!=null)
            report=report.concat("\tend_of_lastrest:").concat(CAccessories.DatetoyyyyMMddHHmmss_ownlocale(end_of_lastrest));
        if( event_date!=null)
            report=report.concat("\tevent_date:").concat(CAccessories.DatetoyyyyMMddHHmmss_ownlocale(event_date));

        if(start_main!=null)
            report=report.concat("\tstart_main:").concat(CAccessories.DatetoyyyyMMddHHmmss_ownlocale(start_main));
        report=report.concat("\tcontinuously_driving:").concat(CAccessories.SecToTime(continuously_driving));
        if(break_history_next_minbreak!=null)
            report=report.concat("\tbreak_history_next_minbreak:").concat(break_history_next_minbreak);
        report=report.concat("\tbreak_history_next_break_time:").concat(CAccessories.SecToTime(break_history_next_break_time));
        if(daily_rest_start!=null)
            report=report.concat("\tdaily_rest_start:").concat(CAccessories.DatetoyyyyMMddHHmmss_ownlocale(daily_rest_start));
        report=report.concat("\tnext_mini_daily_rest:").concat(CAccessories.SecToTime(next_mini_daily_rest));

        if(previous_weekly_rest!=null)
            report=report.concat("\tprevious_weekly_rest:").concat(CAccessories.DatetoyyyyMMddHHmmss_ownlocale(previous_weekly_rest));
        if(start_weekly_rest!=null)
            report=report.concat("\tstart_weekly_rest:").concat(CAccessories.DatetoyyyyMMddHHmmss_ownlocale(start_weekly_rest));
        if(stop_weekly_rest!=null)
            report=report.concat("\tstop_weekly_rest:").concat(CAccessories.DatetoyyyyMMddHHmmss_ownlocale(stop_weekly_rest));

        report=report.concat("\tmobility:").concat(String.valueOf(mobility?1:0));
        report=report.concat("\tpossible_no_of_extended_daily_drives:").concat(String.valueOf(possible_no_of_extended_daily_drives));
        report=report.concat("\tdaily_driving_time:").concat(CAccessories.SecToTime(daily_driving_time));
        return report;
    }

    /**
     * Writes to the Android error log under the view's tag, only in debug builds.
     */
    private void myLoge( String description) {
        if (!debug)
            return;
        myLoge(   group, description );
    }

    /**
     * In debug builds, writes to both the Android log and CAccessories.myLog. A null text becomes
     * "null".
     */
    private void myLog( String description) {
        if (!debug)
            return;
        if (description == null) description = "null";
        myLoge(   group, description);
        CAccessories.myLog(group, description);
    }

    /**
     * Writes to both logs whatever the debug setting is.
     */
    private void myLogAlways( String description) {
        if (description == null) description = "null";
        Log.e(group, description);
        CAccessories.myLog(group, description);
    }

    /**
     * Logs one line per work period. An empty or null list logs the single line "workPeriods:
     * null".
     */
    private void myLog_workPeriods( List<WorkPeriod> work_periods) {
        if (!debug)
            return;
        if ((work_periods != null)&&(work_periods.size()!=0)) {
            for (WorkPeriod elem : work_periods
                    ) {
                myLog( "startTime:" + CAccessories.DatetoyyyyMMddHHmmss(elem.startTime)+" endTime:"+ CAccessories.DatetoyyyyMMddHHmmss(elem.endTime)+" absence_type"+elem.absence_type.name()+"\r\n");
            }
        } else  myLog( "workPeriods:"+"\r\n"+"null");
    }
    /**
     * Same as the one-argument version, but with a tag chosen by the caller.
     */
    private void myLoge( String TAG, String description) {
        if (!debug)
            return;
        Log.e(TAG, description);
    }

    private void myLog( String TAG, String description) {
        if (!debug)
            return;
        Log.e(TAG, description);
        CAccessories.myLog(TAG, description);
    }
}
