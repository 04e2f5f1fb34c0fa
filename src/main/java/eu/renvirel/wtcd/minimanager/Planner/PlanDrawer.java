/*
 * Draws an eight-week calendar of rest periods as horizontal bars and lets the user edit planned
 * ones by touch. setRest converts incoming UTC rests to local time, picks the Monday at the top of
 * the window and rebuilds RESTINFODRAWS, one RestInfoDraw per rest holding pixel positions and
 * move limits taken from its neighbours. onDraw paints into an off-screen bitmap laid out as eight
 * rows of one week each, so a bar crossing Sunday midnight continues on the next row, then scales
 * that bitmap beside rotated week labels. Drags, two-finger zooms, long presses and the edit
 * dialog each change one RestInfoDraw, send the whole list through RECALCULATOR in UTC, and
 * rebuild the draw list from the local result. setCountryInfo and setRecalculator must run first,
 * since sizing, drawing and limit code read their fields.
 */
package eu.renvirel.wtcd.minimanager.Planner;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CGlobals.RestInfoClass;
import eu.renvirel.stygy.commonlibrary.CGlobals.TypeModification;
import eu.renvirel.stygy.commonlibrary.CGlobals.TypePossibilities;
import eu.renvirel.stygy.commonlibrary.CGlobals.TypeRest;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Plannner_parts.Recalculator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The view is its own touch listener, date and time picker callback and popup menu listener;
 * textViewDateTime tells the picker callbacks which field they are editing.
 */
public class PlanDrawer extends View implements View.OnTouchListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Number of week rows in the grid; hCell divides the height by it and setRest backs
     * CALENDARBEGIN up by this many weeks.
     */
    private final static int WEEKNUM = 8;
    /**
     * Extra whole weeks shown after the week holding the last rest's end; with 0 that week is the
     * bottom row.
     */
    private final static int WEEKNUMAFTER = 0;
    /**
     * Static names that CountryInfo.compareTo moves to the front of the country menu; set by
     * setCountryInfo and therefore shared by every PlanDrawer.
     */
    private static String NAMEECCOUNTRY = "";
    private static String NAMEHOMECOUNTRY = "";
    /**
     * Fixed English locale for the info box and dialog labels, so the output does not vary with
     * the device language.
     */
    DateFormat DFSDATE = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    DateFormat DFSTIME = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    DateFormat DFSDATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    /**
     * Short beep for dialog actions; released in onDetachedFromWindow and recreated in
     * onAttachedToWindow, so it is null while the view is detached.
     */
    ToneGenerator TONEGEN = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
    Button buttonOk;
    Button buttonCancel;
    Context context;
    TextView textViewDateStart;
    TextView textViewTimeStart;
    TextView textViewDateStop;
    TextView textViewTimeStop;
    TextView textViewCountry;
    /**
     * Which of the four date and time labels the open picker belongs to; onDateSet and onTimeSet
     * compare against it to decide whether TIMEBEGIN or TIMEEND changes.
     */
    TextView textViewDateTime;
    private Paint mPaintBackgroundDayInSideCurrMonth;
    private Paint mPaintBackgroundDayOutSideCurrMonth;
    private Paint mPaintBorderDayCurrMonth;
    private Paint mPaintTextDay;
    private Paint mPaintTextWeek;
    private Paint mPaintTextCountry;
    /**
     * Used for the 45h and 24h labels and, as the paint passed to drawBitmap, for the home and
     * motel icons; its alpha of 96 fades them on facts and ghostable rests, while
     * mPaintTextLengthOpaque is used for plans.
     */
    private Paint mPaintTextLengthTransparent;
    private Paint mPaintTextLengthOpaque;
    private Paint mPaintLineRest_Regular_Fact;
    private Paint mPaintLineRest_Regular_Plan;
    private Paint mPaintLineRest_Reduced_Fact;
    private Paint mPaintLineRest_Reduced_Plan;
    private Paint mPaintLineRest_Compensation_Fact;
    private Paint mPaintLineRest_Compensation_Plan;
    private Paint mPaintLineRest_Ghost;
    private Paint mPaintLineRest_Daily_Fact;
    private Paint mPaintLineRest_Daily_Plan;
    /**
     * Mover paints colour the darker rounded outline that shows as end caps and arrows around each
     * bar; the matching non-mover paints fill the bar body.
     */
    private Paint mPaintLineRest_Mover_Regular_Fact;
    private Paint mPaintLineRest_Mover_Regular_Plan;
    private Paint mPaintLineRest_Mover_Reduced_Fact;
    private Paint mPaintLineRest_Mover_Reduced_Plan;
    private Paint mPaintLineRest_Mover_Compensation_Fact;
    private Paint mPaintLineRest_Mover_Compensation_Plan;
    private Paint mPaintLineRest_Mover_Ghost;
    private Paint mPaintLineRest_Mover_Daily_Fact;
    private Paint mPaintLineRest_Mover_Daily_Plan;
    private Paint mPaintInfo;
    private Paint mPaintInfoBackGround;
    private Paint mPaintFlag;
    private Paint mPaintCompensation;

    /**
     * Rebuilds the whole list after an edit; while it is null, drags, zooms and long presses only
     * change the selection, and the dialog's OK applies Set to the draw entry but rebuilds
     * nothing.
     */
    private Recalculator RECALCULATOR = null;
    /**
     * Earliest time a bar's begin may be moved to; FillDrawHelper raises any left move limit below
     * it to this value.
     */
    private Calendar BEGINPLAN = null;
    private int HOMECOUNTRY = 0;
    /**
     * Touch tolerance of 4 mm in pixels: FIND only picks a bar within this distance, and bars at
     * least 1.5 times this wide get separate end zones.
     */
    private int DXTOUCH;
    /**
     * Overwritten with the system long-press timeout in PlanDrawerMain; an ACTION_UP held at least
     * this long without moving counts as a long click.
     */
    private long LONGCLICKTIMEOUT = 500;          //ms

    /**
     * Index into COUNTRYINFO of the entry whose name sorts second in the country menu and sizes
     * the info box; that entry must exist and be non-null.
     */
    private int EUCOUNTRY = 253;
    private Bitmap HOMEBMP = null;
    private Bitmap MOTELBMP = null;
    private Bitmap COMPENSATIONBMP = null;
    /**
     * Width-to-height ratios, so icons scaled to the bar height keep their proportions.
     */
    private float RATIOHOMEBMP;
    private float RATIOMOTELBMP;
    private float RATIOCOMPENSATIONBMP;
    private Rect RECTHOMEBMP;
    private Rect RECTMOTELBMP;
    private Rect RECTCOMPENSATIONBMP;
    /**
     * Indexed by the country number in each RestInfo; RECTCOUNTRYINFO holds the matching full
     * source rectangle of each flag bitmap.
     */
    private CountryInfo[] COUNTRYINFO = null;
    private Rect[] RECTCOUNTRYINFO = null;

    /**
     * Rests in local time, in the order the caller or RECALCULATOR supplied; FillDrawHelper's
     * neighbour scans depend on that order.
     */
    ArrayList<RestInfoClass.RestInfo> RESTINFOS = null;
    /**
     * Local time of the last rest's end; its month parity decides which months get the darker cell
     * background.
     */
    private Calendar CALENDARCURR = null;
    /**
     * Midnight of the Monday in the top-left cell; every pixel offset is counted in minutes from
     * it.
     */
    private Calendar CALENDARBEGIN = null;
    /**
     * Week number printed beside the first row; row w is labelled WEEKBEGIN plus w.
     */
    private int WEEKBEGIN = 0;
    private int xSize = 0;
    private int ySize = 0;
    /**
     * Cell size: the view size minus one, split into 7 columns and WEEKNUM rows, so the last
     * border stays inside the view.
     */
    private float wCell = 0;
    private float hCell = 0;

    /**
     * Off-screen bitmap of the full view size; onDraw paints the calendar into it and then scales
     * it into rectCalendar.
     */
    private Bitmap buffCanvasBitmap;
    private Canvas buffCanvas;
    /**
     * One entry per rest in RESTINFOS, in the same order, rebuilt by FillDrawHelper;
     * idxRESTINFODRAWS indexes it.
     */
    ArrayList<RestInfoDraw> RESTINFODRAWS = null;

    RectF rectDay = new RectF();
    /**
     * Where the buffer lands on screen: shifted right by the week label strip, so touch x must
     * pass through TransformInverze before it matches buffer coordinates.
     */
    RectF rectCalendar = new RectF();

    Rect bounds = new Rect();
    RectF rectFlag = new RectF();

    RectF rectHome = new RectF();
    RectF rectMotel = new RectF();
    RectF rectCompensation = new RectF();

    /**
     * Drawing rectangles and path reused by onDraw and DrawMover, set fresh for each element
     * drawn.
     */
    RectF rectRest = new RectF();
    RectF rectMover = new RectF();
    RectF rectInfo = new RectF();
    Path path = new Path();

    /**
     * Gesture state: drag from the first finger down, zoom once a second finger lands, none after
     * the gesture ends.
     */
    private mode xMode = mode.none;

    /**
     * Buffer-space point the current drag is measured from; DRAG moves it up to xUp after each
     * accepted step.
     */
    private float xDown;
    private float yDown;
    /**
     * Anchor of the long-click test; reset whenever the finger leaves a 10 px square, so only a
     * still press counts.
     */
    private Calendar timeDownSave;
    private float xDownSave;
    private float yDownSave;

    private float xUp;
    private float yUp;

    /**
     * Finger spread at gesture start and now, in buffer pixels; xZoom is their ratio, and ZOOM
     * resets dxDown after each accepted step.
     */
    private float dxDown;
    private float dxUp;
    private float xZoom;
    /**
     * Working copies edited by the dialog's pickers before Set applies them.
     */
    Calendar TIMEBEGIN = null;
    Calendar TIMEEND = null;
    /**
     * Country chosen in the dialog, as an index into COUNTRYINFO.
     */
    int COUNTRY = 0;


    private enum mode {
        none,
        drag,
        zoom,
    }

    /**
     * Current selection: index into RESTINFODRAWS, -1 for none, and which part of the bar was
     * touched; FIND sets both and clears them on a miss.
     */
    private Side sideRESTINFODRAWS = Side.None;
    private int idxRESTINFODRAWS = -1;


    public PlanDrawer(Context context) {
        super(context);
        this.context = context;
        PlanDrawerMain();
    }

    public PlanDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        PlanDrawerMain();
    }

    public PlanDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        PlanDrawerMain();
    }

    /**
     * Shared setup for all constructors: measures the touch tolerance, builds every paint, and
     * registers this view as its own touch listener.
     */
    private void PlanDrawerMain() {
        // 4 mm converted with the display metrics; at 160 dpi, about 6.3 px per mm, this gives 25
        // px.
        DXTOUCH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 4, getResources().getDisplayMetrics());
        LONGCLICKTIMEOUT = ViewConfiguration.getLongPressTimeout();

        mPaintBackgroundDayInSideCurrMonth = new Paint();
        mPaintBackgroundDayInSideCurrMonth.setStyle(Paint.Style.FILL);
        mPaintBackgroundDayInSideCurrMonth.setColor(Color.rgb(209, 207, 197));
        mPaintBackgroundDayInSideCurrMonth.setAntiAlias(false);

        mPaintBackgroundDayOutSideCurrMonth = new Paint();
        mPaintBackgroundDayOutSideCurrMonth.setStyle(Paint.Style.FILL);
        mPaintBackgroundDayOutSideCurrMonth.setColor(Color.rgb(242, 242, 243));
        mPaintBackgroundDayOutSideCurrMonth.setAntiAlias(false);

        mPaintBorderDayCurrMonth = new Paint();
        mPaintBorderDayCurrMonth.setStyle(Paint.Style.STROKE);
        mPaintBorderDayCurrMonth.setColor(Color.rgb(237, 237, 234));
        mPaintBorderDayCurrMonth.setAntiAlias(false);

        mPaintTextDay = new Paint();
        mPaintTextDay.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mPaintTextDay.setColor(Color.rgb(0, 0, 0));

        mPaintTextWeek = new Paint();
        mPaintTextWeek.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mPaintTextWeek.setColor(Color.rgb(128, 128, 128));

        mPaintTextCountry = new Paint();
        mPaintTextCountry.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        mPaintTextCountry.setColor(Color.rgb(0, 0, 0));

        mPaintTextLengthTransparent = new Paint();
        mPaintTextLengthTransparent.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mPaintTextLengthTransparent.setColor(Color.argb(96, 255, 255, 255));

        mPaintTextLengthOpaque = new Paint();
        mPaintTextLengthOpaque.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mPaintTextLengthOpaque.setColor(Color.argb(255, 255, 255, 255));

        mPaintLineRest_Regular_Fact = new Paint();
        mPaintLineRest_Regular_Plan = new Paint();

        mPaintLineRest_Reduced_Fact = new Paint();
        mPaintLineRest_Reduced_Plan = new Paint();

        mPaintLineRest_Compensation_Fact = new Paint();
        mPaintLineRest_Compensation_Plan = new Paint();

        mPaintLineRest_Ghost = new Paint();
        mPaintLineRest_Daily_Fact = new Paint();
        mPaintLineRest_Daily_Plan = new Paint();


        mPaintLineRest_Mover_Regular_Fact = new Paint();
        mPaintLineRest_Mover_Regular_Plan = new Paint();

        mPaintLineRest_Mover_Reduced_Fact = new Paint();
        mPaintLineRest_Mover_Reduced_Plan = new Paint();

        mPaintLineRest_Mover_Compensation_Fact = new Paint();
        mPaintLineRest_Mover_Compensation_Plan = new Paint();

        mPaintLineRest_Mover_Ghost = new Paint();
        mPaintLineRest_Mover_Daily_Fact = new Paint();
        mPaintLineRest_Mover_Daily_Plan = new Paint();


        mPaintInfo = new Paint();
        mPaintInfoBackGround = new Paint();
        mPaintFlag = new Paint();
        mPaintCompensation = new Paint();


        // Plan and fact variants differ only in shade; compensation and daily use one colour for
        // both.
        mPaintLineRest_Regular_Fact.setColor(Color.rgb(203, 133, 96));
        mPaintLineRest_Regular_Plan.setColor(Color.rgb(206, 97, 37));

        mPaintLineRest_Reduced_Fact.setColor(Color.rgb(213, 164, 60));
        mPaintLineRest_Reduced_Plan.setColor(Color.rgb(218, 150, 4));

        mPaintLineRest_Compensation_Fact.setColor(Color.rgb(167, 98, 141));
        mPaintLineRest_Compensation_Plan.setColor(Color.rgb(167, 98, 141));

        mPaintLineRest_Ghost.setColor(Color.rgb(77,77,77));
        mPaintLineRest_Daily_Fact.setColor(Color.rgb(129, 188, 18));
        mPaintLineRest_Daily_Plan.setColor(Color.rgb(129, 188, 18));


        mPaintLineRest_Mover_Regular_Fact.setColor(Color.rgb(152, 79, 40));
        mPaintLineRest_Mover_Regular_Plan.setColor(Color.rgb(157, 63, 11));

        mPaintLineRest_Mover_Reduced_Fact.setColor(Color.rgb(188, 131, 59));
        mPaintLineRest_Mover_Reduced_Plan.setColor(Color.rgb(183, 104, 0));

        mPaintLineRest_Mover_Compensation_Fact.setColor(Color.rgb(112, 36, 84));
        mPaintLineRest_Mover_Compensation_Plan.setColor(Color.rgb(112, 36, 84));

        mPaintLineRest_Mover_Ghost.setColor(Color.rgb(152, 152, 152));

        mPaintLineRest_Mover_Daily_Fact.setColor(Color.rgb(73, 106, 11));
        mPaintLineRest_Mover_Daily_Plan.setColor(Color.rgb(73, 106, 11));


        mPaintLineRest_Regular_Fact.setStyle(Paint.Style.FILL);
        mPaintLineRest_Regular_Plan.setStyle(Paint.Style.FILL);

        mPaintLineRest_Reduced_Fact.setStyle(Paint.Style.FILL);
        mPaintLineRest_Reduced_Plan.setStyle(Paint.Style.FILL);

        mPaintLineRest_Compensation_Fact.setStyle(Paint.Style.FILL);
        mPaintLineRest_Compensation_Plan.setStyle(Paint.Style.FILL);

        mPaintLineRest_Ghost.setStyle(Paint.Style.FILL);
        mPaintLineRest_Daily_Fact.setStyle(Paint.Style.FILL);
        mPaintLineRest_Daily_Plan.setStyle(Paint.Style.FILL);


        mPaintLineRest_Mover_Regular_Fact.setStyle(Paint.Style.FILL);
        mPaintLineRest_Mover_Regular_Plan.setStyle(Paint.Style.FILL);

        mPaintLineRest_Mover_Reduced_Fact.setStyle(Paint.Style.FILL);
        mPaintLineRest_Mover_Reduced_Plan.setStyle(Paint.Style.FILL);

        mPaintLineRest_Mover_Compensation_Fact.setStyle(Paint.Style.FILL);
        mPaintLineRest_Mover_Compensation_Plan.setStyle(Paint.Style.FILL);

        mPaintLineRest_Mover_Ghost.setStyle(Paint.Style.FILL);
        mPaintLineRest_Mover_Daily_Fact.setStyle(Paint.Style.FILL);
        mPaintLineRest_Mover_Daily_Plan.setStyle(Paint.Style.FILL);


        // Dark translucent box behind the white info text drawn for the selected rest.
        mPaintInfoBackGround.setStyle(Paint.Style.FILL);
        mPaintInfoBackGround.setColor(Color.argb(224, 20, 20, 20));
        mPaintInfoBackGround.setAntiAlias(true);

        mPaintInfo.setTypeface(Typeface.SANS_SERIF);
        mPaintInfo.setColor(Color.WHITE);
        // Starting size only; onSizeChanged shrinks it until the info lines fit in 40% of the
        // width.
        mPaintInfo.setTextSize(32);
        mPaintInfo.setTextAlign(Paint.Align.LEFT);

        this.setOnTouchListener(this);
    }


    /**
     * Both values are kept by reference; BEGINPLAN must be set before FillDrawHelper meets a rest
     * with an earlier neighbour, because it is compared and cloned there.
     */
    public void setRecalculator(Recalculator RECALCULATOR, Calendar BEGINPLAN) {
        this.RECALCULATOR = RECALCULATOR;
        this.BEGINPLAN = BEGINPLAN;
    }

    /**
     * Recreates the tone generator released on a previous detach, so a re-attached view can beep
     * again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (TONEGEN == null) TONEGEN = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
    }

    /**
     * Releases the tone generator; SHORTCLICK and the dialog listeners call TONEGEN directly, so
     * they rely on the view being attached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (TONEGEN != null) {
            TONEGEN.release();
            TONEGEN = null;
        }
    }


    /**
     * Precondition: COUNTRYINFO has non-null entries at HOMECOUNTRY and EUCOUNTRY, and all three
     * bitmaps are non-null, or this throws.
     */
    public void setCountryInfo(int HOMECOUNTRY, Bitmap HOMEBMP, Bitmap MOTELBMP, Bitmap COMPENSATIONBMP, CountryInfo[] COUNTRYINFO) {
        this.HOMECOUNTRY = HOMECOUNTRY;
        this.HOMEBMP = HOMEBMP;
        this.MOTELBMP = MOTELBMP;
        this.COMPENSATIONBMP = COMPENSATIONBMP;
        this.COUNTRYINFO = COUNTRYINFO;

        // These static names drive the sort order of the country menu for every PlanDrawer.
        NAMEHOMECOUNTRY = this.COUNTRYINFO[HOMECOUNTRY].name;
        NAMEECCOUNTRY = this.COUNTRYINFO[EUCOUNTRY].name;

        // Source rectangles cover each whole flag bitmap; slots without a flag stay null.
        RECTCOUNTRYINFO = new Rect[COUNTRYINFO.length];
        for (int i = 0; i < COUNTRYINFO.length; i++) {
            if (COUNTRYINFO[i] != null && COUNTRYINFO[i].bmp != null) {
                RECTCOUNTRYINFO[i] = new Rect(0, 0, this.COUNTRYINFO[i].bmp.getWidth(), this.COUNTRYINFO[i].bmp.getHeight());
            }
        }

        RECTHOMEBMP = new Rect(0, 0, HOMEBMP.getWidth(), HOMEBMP.getHeight());
        RECTMOTELBMP = new Rect(0, 0, MOTELBMP.getWidth(), MOTELBMP.getHeight());
        RECTCOMPENSATIONBMP = new Rect(0, 0, COMPENSATIONBMP.getWidth(), COMPENSATIONBMP.getHeight());

        // A 64x32 icon gives a ratio of 2.0, so drawn 20 px high it is 40 px wide.
        this.RATIOHOMEBMP = (float) RECTHOMEBMP.width() / (float) RECTHOMEBMP.height();
        this.RATIOMOTELBMP = (float) RECTMOTELBMP.width() / (float) RECTMOTELBMP.height();
        this.RATIOCOMPENSATIONBMP = (float) RECTCOMPENSATIONBMP.width() / (float) RECTCOMPENSATIONBMP.height();
    }

    /**
     * Same instant viewed in UTC; only the zone used to read fields changes.
     */
    static Calendar ConvertToUtc(Calendar local) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(local.getTimeInMillis());
        return utc;
    }

    /**
     * Same instant in the device's default zone, so YEAR, DAY_OF_WEEK and the other fields read
     * local values.
     */
    public static Calendar ConvertToLocal(Calendar utc) {
        Calendar local = Calendar.getInstance(TimeZone.getDefault());
        local.setTimeInMillis(utc.getTimeInMillis());
        return local;
    }

    /**
     * Builds a new list with begin, end and the optional limit switched to the local zone; null in
     * gives null out, so a null recalculator result can be passed straight through.
     */
    private ArrayList<RestInfoClass.RestInfo> TOLOCAL(ArrayList<RestInfoClass.RestInfo> restinfosUtc) {
        ArrayList<RestInfoClass.RestInfo> restinfosLocal = null;

        if (restinfosUtc != null) {
            restinfosLocal = new ArrayList<>();

            for (RestInfoClass.RestInfo restinfoUtc : restinfosUtc) {
                RestInfoClass.RestInfo restinfoLocal = (RestInfoClass.RestInfo) restinfoUtc.clone();

                // timeLimitBegin is optional and stays null; begin and end must be non-null.
                restinfoLocal.timeBegin = ConvertToLocal(restinfoLocal.timeBegin);
                restinfoLocal.timeEnd = ConvertToLocal(restinfoLocal.timeEnd);
                restinfoLocal.timeLimitBegin = restinfoLocal.timeLimitBegin != null ? ConvertToLocal(restinfoLocal.timeLimitBegin) : null;

                restinfosLocal.add(restinfoLocal);
            }
        }
        return restinfosLocal;
    }

    /**
     * Inverse of TOLOCAL, used to hand edited rests to RECALCULATOR.Do in UTC.
     */
    private ArrayList<RestInfoClass.RestInfo> TOUTC(ArrayList<RestInfoClass.RestInfo> restinfosLocal) {
        ArrayList<RestInfoClass.RestInfo> restinfosUtc = null;

        if (restinfosLocal != null) {
            restinfosUtc = new ArrayList<>();
            for (RestInfoClass.RestInfo restinfoLocal : restinfosLocal) {
                RestInfoClass.RestInfo restinfoUtc = (RestInfoClass.RestInfo) restinfoLocal.clone();

                restinfoUtc.timeBegin = ConvertToUtc(restinfoUtc.timeBegin);
                restinfoUtc.timeEnd = ConvertToUtc(restinfoUtc.timeEnd);
                restinfoUtc.timeLimitBegin = restinfoUtc.timeLimitBegin != null ? ConvertToUtc(restinfoUtc.timeLimitBegin) : null;

                restinfosUtc.add(restinfoUtc);
            }
        }
        return restinfosUtc;
    }


    /**
     * Replaces all rests, clears the selection and info box, and recomputes the visible window
     * from the last rest. With a null or empty list, CALENDARCURR, CALENDARBEGIN and RESTINFODRAWS
     * are not recomputed here.
     */
    public void setRest(ArrayList<RestInfoClass.RestInfo> restinfosUtc) {
        RESTINFOS = TOLOCAL(restinfosUtc);
        idxRESTINFODRAWS = -1;
        sideRESTINFODRAWS = Side.None;
        rectInfo.setEmpty();

        if (restinfosUtc != null && restinfosUtc.size() > 0) {
            // Takes the last element's end as the reference, not the latest end found by
            // searching.
            CALENDARCURR = ConvertToLocal(restinfosUtc.get(restinfosUtc.size() - 1).timeEnd);
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            // Truncates to local midnight of that day before stepping to Sunday.
            cal.set(CALENDARCURR.get(Calendar.YEAR), CALENDARCURR.get(Calendar.MONTH), CALENDARCURR.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // Advances to the Sunday closing that Monday-based week, staying put if it is already
            // Sunday; a Wednesday moves four days.
            while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
                cal.add(Calendar.DAY_OF_YEAR, 1);

            cal.add(Calendar.DAY_OF_YEAR, 7 * WEEKNUMAFTER);

            CALENDARBEGIN = (Calendar) cal.clone();
            // Going back 55 days, which is 7 * 8 - 1, from that Sunday lands on a Monday, so the 8
            // rows of 7 days end exactly on that Sunday.
            CALENDARBEGIN.add(Calendar.DAY_OF_YEAR, -7 * WEEKNUM + 1);
            // Week number of the first row, computed by the library helper from the local Monday.
            WEEKBEGIN = MAccessories.NoWeekByUTCFromLocal(CALENDARBEGIN);

            // When the view is not shown, FillDrawHelper is not run here; onSizeChanged is the
            // other place that rebuilds it.
            if (isShown()) {
                FillDrawHelper();
                invalidate();
            }
        }
    }


    /**
     * Resizes the cells and buffer, rebuilds pixel positions for the new width, and fits the info
     * text size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored, since Bitmap.createBitmap rejects them and the cells would have
        // no size.
        if (w > 0 && h > 0) {
            xSize = w;
            ySize = h;

            wCell = (float) (xSize - 1) / 7f;
            hCell = (float) (ySize - 1) / (float) WEEKNUM;

            // A new buffer is made for every size; the old one is replaced rather than rescaled.
            buffCanvasBitmap = Bitmap.createBitmap(xSize, ySize, Bitmap.Config.ARGB_8888);
            buffCanvas = new Canvas();
            buffCanvas.setBitmap(buffCanvasBitmap);

            // Positions depend on xSize, so every width change must rebuild them.
            FillDrawHelper();

            mPaintInfo.setTextSize(32);

            // Shrinks the info text by 2% per pass until the widest sample line fits in 40% of the
            // width. The samples use the current date-time, 00:00, 0000 and the name at index 253.
            // If the widest line is 500 px on a 1000 px view, the cap is 400, so 32 becomes 31.36,
            // then 30.73, and so on until it fits.
            float xl, xLength = 0;
            String textfortest;
            do {
                xl = 0;
                textfortest = getContext().getString(R.string.start)
                        .concat(": ").concat(DFSDATETIME.format(Calendar.getInstance().getTime()));
                mPaintInfo.getTextBounds(textfortest, 0, textfortest.length(), bounds);
                xl = Math.max(bounds.width(), xl);

                textfortest = getContext().getString(R.string.End_)
                        .concat(" ").concat(DFSDATETIME.format(Calendar.getInstance().getTime()));
                mPaintInfo.getTextBounds(textfortest, 0, textfortest.length(), bounds);
                xl = Math.max(bounds.width(), xl);

                textfortest = getContext().getString(R.string.Length)
                        .concat(": ").concat("00:00");
                mPaintInfo.getTextBounds(textfortest, 0, textfortest.length(), bounds);
                xl = Math.max(bounds.width(), xl);

                // Needs COUNTRYINFO set, with entry 253 present, before the first size change.
                textfortest = getContext().getString(R.string.country)
                        .concat(": ").concat(this.COUNTRYINFO[253].name);
                mPaintInfo.getTextBounds(textfortest, 0, textfortest.length(), bounds);
                xl = Math.max(bounds.width(), xl);

                textfortest = getContext().getString(R.string.Week)
                        .concat(": ").concat("0000");
                mPaintInfo.getTextBounds(textfortest, 0, textfortest.length(), bounds);
                xl = Math.max(bounds.width(), xl);

                xLength = xl;
                // Both the shrink test and the loop test use 40%; the loop also stops once the
                // size reaches 12, even if the text is still too wide.
                if (xLength >= this.xSize * 0.4f) {
                    mPaintInfo.setTextSize(mPaintInfo.getTextSize() * 0.98f);
                }
            } while (xLength > this.xSize * 0.4f && mPaintInfo.getTextSize() > 12);
        }
    }

    /**
     * Builds one RestInfoDraw per rest with its neighbours and move limits, then computes its
     * pixel layout. Does nothing until both RESTINFOS and CALENDARBEGIN exist.
     */
    private void FillDrawHelper() {

        if (RESTINFOS != null && CALENDARBEGIN != null) {
            RESTINFODRAWS = new ArrayList<>();

            for (int i = 0; i < RESTINFOS.size(); i++) {
                int j;
                RestInfoClass.RestInfo restinfo = RESTINFOS.get(i);
                RestInfoClass.RestInfo restinfoPREV = null;
                RestInfoClass.RestInfo restinfoNEXT = null;
                RestInfoClass.RestInfo restinfoCOMP = null;


                // Scans backwards by index for the nearest non-empty rest that starts earlier.
                // Planned compensations met on the way are not taken as neighbours; the last one
                // stored, the one nearest PREV in the list, becomes restinfoCOMP.
                for (j = i - 1; j >= 0; j--) {
                    RestInfoClass.RestInfo restinfoTEST = RESTINFOS.get(j);
                    if (restinfoPREV == null
                            && restinfoTEST.timeBegin.compareTo(restinfo.timeBegin) < 0
                            && restinfoTEST.length() > 0
                    ) {
                        if (restinfoTEST.typePossibilitie.equals(TypePossibilities.Plan) && restinfoTEST.typeRest.equals(TypeRest.Compensation)) {
                            restinfoCOMP = restinfoTEST;
                        } else {
                            restinfoPREV = restinfoTEST;
                        }
                    }
                }

                // The first later-ending non-empty rest by index becomes the right neighbour;
                // compensations are not skipped here.
                for (j = i + 1; j < RESTINFOS.size(); j++) {
                    RestInfoClass.RestInfo restinfoTEST = RESTINFOS.get(j);
                    if (restinfoNEXT == null
                            && restinfoTEST.timeEnd.compareTo(restinfo.timeEnd) > 0
                            && restinfoTEST.length() > 0
                    )
                        restinfoNEXT = restinfoTEST;
                }

                // Planned compensation and daily rests get no neighbours and so no move limits;
                // Move, Zoom and Set refuse them anyway.
                if (restinfo != null && restinfo.typePossibilitie.equals(TypePossibilities.Plan) && restinfo.typeRest.equals(TypeRest.Compensation)) {
                    restinfoPREV = null;
                    restinfoNEXT = null;
                }

                if (restinfo != null && restinfo.typePossibilitie.equals(TypePossibilities.Plan) && restinfo.typeRest.equals(TypeRest.Daily)) {
                    restinfoPREV = null;
                    restinfoNEXT = null;
                }

                Calendar LIMITMOVELEFT = restinfoPREV != null ? (Calendar) restinfoPREV.timeEnd.clone() : null;
                Calendar LIMITMOVERIGHT = restinfoNEXT != null ? (Calendar) restinfoNEXT.timeBegin.clone() : null;

                // A left limit never lies before BEGINPLAN; a neighbour ending before the plan
                // start is replaced by BEGINPLAN.
                if (LIMITMOVELEFT != null && LIMITMOVELEFT.compareTo(BEGINPLAN) < 0)
                    LIMITMOVELEFT = (Calendar) BEGINPLAN.clone();

                // LIMITMOVELEFT is a clone, so this shift never changes the neighbour's end. A
                // compensation found before the left neighbour pushes the limit later by its
                // length: 540 minutes move it 9 hours.
                if (restinfoCOMP != null && LIMITMOVELEFT != null)
                    LIMITMOVELEFT.add(Calendar.MINUTE, restinfoCOMP.length());


                RestInfoDraw restinfoDraw = new RestInfoDraw(restinfo, restinfoPREV, restinfoNEXT, LIMITMOVELEFT, LIMITMOVERIGHT);
                // Positions are computed from CALENDARBEGIN at the current xSize, so
                // FillDrawHelper must rerun whenever either changes.
                restinfoDraw.Inforise(CALENDARBEGIN, xSize);

                RESTINFODRAWS.add(restinfoDraw);
            }
        }
    }

    /**
     * Formats minutes as HH:MM: 545 gives 09:05, and 100 hours or more give three hour digits.
     */
    private String HHMM(int length) {
        int HH = length / 60;
        int MM = length % 60;
        return (new StringBuilder())
                .append(String.format(Locale.ENGLISH,"%02d", HH)).append(":").append(String.format(Locale.ENGLISH,"%02d", MM))
                .toString();
    }

    /**
     * Repaints the whole buffer each time, in layers: cell backgrounds and day numbers, flags and
     * country codes, cell borders, rest bars with icons and labels, then the info box. The buffer
     * is then scaled into rectCalendar, and the week labels are drawn straight onto the canvas.
     * Nothing is drawn until the view is sized, windowed and given rests.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (buffCanvas != null && CALENDARBEGIN != null && RESTINFOS != null) {
            buffCanvas.drawColor(Color.rgb(255, 255, 255));

            float x1, x2, y1, y2, xc, s, xl, yl;
            float left;
            float yTop, yBottom;
            float xLeft, yLeft;

            // Sizes scale with the cell width: wCell 143 gives border 2, padding 2, stroke 5 and
            // corner radius 7.5.
            float borderWidth = Math.round(wCell / 100f * 1.2f);
            float padding = borderWidth;
            float strokeWidth = Math.round(padding + borderWidth * 1.5f);
            float arround = strokeWidth * 1.5f;

            mPaintBorderDayCurrMonth.setStrokeWidth(strokeWidth);

            // Day, week and country text are 15% of the cell height; the height of a 0 glyph gives
            // yTextTop and the size of the week strip.
            float textSize = hCell / 100f * 15f;
            mPaintTextDay.setTextSize(textSize);
            mPaintTextWeek.setTextSize(textSize);
            mPaintTextCountry.setTextSize(textSize);

            mPaintTextDay.getTextBounds("0", 0, 1, bounds);
            float yTextTop = bounds.height();

            mPaintTextWeek.getTextBounds("0", 0, 1, bounds);
            float YTEXTWEEK = bounds.height();
            // The week label strip is twice the glyph height wide; the calendar buffer is squeezed
            // into the remaining width.
            float XTEXTWEEK = YTEXTWEEK * 2;

            rectCalendar.left = XTEXTWEEK;
            rectCalendar.top = 0;
            rectCalendar.right = xSize;
            rectCalendar.bottom = ySize;

            textSize = hCell / 100f * 20f;
            mPaintTextLengthTransparent.setTextSize(textSize);
            mPaintTextLengthOpaque.setTextSize(textSize);

            // The label box is measured once on 45h and reused to place 24h.
            mPaintTextLengthTransparent.getTextBounds("45h", 0, "45h".length(), bounds);
            float xTextLength = bounds.width();
            float yTextLength = bounds.height();

            // baseline of the day number / country code inside a cell
            float yTextBase = padding + strokeWidth + strokeWidth * hCell / wCell + yTextTop;
            // Flags start below the baseline by 60% of the cell height left after the day number
            // and inset; rest bars use the band between the baseline and this line.
            float yFlaglTop = yTextBase + (hCell - yTextTop - (padding + strokeWidth)) * 0.6f;


            // Walks day by day from CALENDARBEGIN, row by row, so each cell shows its own date.
            Calendar cl = (Calendar) CALENDARBEGIN.clone();
            for (int w = 0; w < WEEKNUM; w++) {
                yTop = (int) (hCell * w);

                for (int d = 0; d < 7; d++) {
                    xLeft = (int) (wCell * d);

                    rectDay.left = xLeft + padding + strokeWidth / 2;
                    rectDay.top = yTop + padding + strokeWidth / 2;

                    rectDay.right = xLeft + wCell - (strokeWidth / 2 + padding);
                    rectDay.bottom = yTop + hCell - (strokeWidth / 2 + padding);

                    // Months are shaded alternately by comparing month parity with CALENDARCURR's
                    // month; adjacent months always differ in parity, even December and January.
                    boolean inside = (cl.get(Calendar.MONTH) % 2) == (CALENDARCURR.get(Calendar.MONTH) % 2);
                    buffCanvas.drawRect(rectDay, inside ? mPaintBackgroundDayInSideCurrMonth : mPaintBackgroundDayOutSideCurrMonth);

                    String sDayOfMonth = String.valueOf(cl.get(Calendar.DAY_OF_MONTH));

                    float xTextDay = xLeft + (padding + strokeWidth) + strokeWidth;
                    float yTextDay = yTop + yTextBase;
                    buffCanvas.drawText(sDayOfMonth, xTextDay, yTextDay, mPaintTextDay);

                    cl.add(Calendar.DAY_OF_YEAR, 1);
                }
            }

            // Each rest puts its flag and country code in the cell where its visible part begins.
            if (RESTINFOS != null)
                for (RestInfoDraw restinfoDraw : RESTINFODRAWS) {
                    // Skips rests that end before the window, whose dxEnd is clamped to 0, and
                    // zero-length ones.
                    if (restinfoDraw.dxEnd > 0 && restinfoDraw.restinfo.length() > 0) {
                        RestInfoClass.RestInfo restinfo = restinfoDraw.restinfo;
                        if (COUNTRYINFO != null) {
                            left = (int) (wCell * restinfoDraw.colBEGIN);
                            yLeft = (int) (hCell * restinfoDraw.rowBEGIN);

                            rectFlag.left = left + padding + strokeWidth - 1;
                            rectFlag.top = yLeft + yFlaglTop;
                            rectFlag.right = left + wCell - (padding + strokeWidth) + 1;
                            rectFlag.bottom = yLeft + hCell - (padding + strokeWidth) + 1;

                            if (COUNTRYINFO[restinfo.country].bmp != null)
                                buffCanvas.drawBitmap(COUNTRYINFO[restinfo.country].bmp, RECTCOUNTRYINFO[restinfo.country], rectFlag, mPaintFlag);

                            // The country code is right-aligned in the cell, on the day number's
                            // baseline.
                            String text = COUNTRYINFO[restinfo.country].code;
                            float l = mPaintTextDay.measureText(text);
                            buffCanvas.drawText(text, left + wCell - (padding + strokeWidth + (strokeWidth)) - l, yLeft + yTextBase, mPaintTextCountry);
                        }
                    }
                }

            // Borders are drawn after the flags, so the rounded frame sits over the flag edges.
            for (int w = 0; w < WEEKNUM; w++) {
                yTop = (int) (hCell * w);

                for (int d = 0; d < 7; d++) {
                    xLeft = (int) (wCell * d);

                    rectDay.left = xLeft + padding + strokeWidth / 2;
                    rectDay.top = yTop + padding + strokeWidth / 2;

                    rectDay.right = xLeft + wCell - (strokeWidth / 2 + padding);
                    rectDay.bottom = yTop + hCell - (strokeWidth / 2 + padding);

                    buffCanvas.drawRoundRect(rectDay, arround, arround, mPaintBorderDayCurrMonth);
                }
            }



            if (RESTINFOS != null) {
                // overlap is 8% of the cell width: how far the darker mover outline extends past
                // the bar body at each true end; it also insets ghostable bars vertically.
                float overlap = wCell * 0.08f;
                float arroundMover = overlap * 0.66f;
                float hMover = yFlaglTop - yTextBase;

                for (RestInfoDraw restinfoDraw : RESTINFODRAWS) {
                    Paint mPaintText = null;

                    // Facts and ghostable rests use the faded paint for icons and labels, plans
                    // the opaque one; any other kind leaves it null, which still draws icons but
                    // skips the 45h or 24h label.
                    if (
                            restinfoDraw.restinfo.typePossibilitie.equals(TypePossibilities.Fact)
                                    ) {
                        mPaintText = mPaintTextLengthTransparent;
                    }

                    if (
                            restinfoDraw.restinfo.typePossibilitie.equals(TypePossibilities.FactGhostable)
                                    ) {
                        boolean flag = restinfoDraw.restinfo.Ghost;
                        mPaintText = mPaintTextLengthTransparent;
                    }

                    if (
                            restinfoDraw.restinfo.typePossibilitie.equals(TypePossibilities.PlanGhostable)
                            ) {
                        boolean flag = restinfoDraw.restinfo.Ghost;
                        mPaintText = mPaintTextLengthTransparent;
                    }

                    if (
                            restinfoDraw.restinfo.typePossibilitie.equals(TypePossibilities.Plan)
                                    ) {
                        mPaintText = mPaintTextLengthOpaque;
                    }


                    Calendar timeBegin = restinfoDraw.restinfo.timeBegin;
                    Calendar timeEnd = restinfoDraw.restinfo.timeEnd;
                    Calendar timeLimitBegin = restinfoDraw.restinfo.timeLimitBegin;
                    float lengthLimit = restinfoDraw.restinfo.lengthLimit;
                    float length = restinfoDraw.restinfo.length();
                    int noweek = restinfoDraw.restinfo.noweek;


                    // Arrow flags: MOVELEFT when begin is after its left limit or has none,
                    // MOVERIGHT when end is before its right limit or has none, ENDLEFT when begin
                    // is before timeLimitBegin and may move later, and ENDRIGHT when the length
                    // exceeds lengthLimit and may shrink.
                    boolean MOVELEFT = (restinfoDraw.limitMOVELEFT == null || timeBegin.compareTo(restinfoDraw.limitMOVELEFT) <= 0) ? false : true;
                    boolean MOVERIGHT = (restinfoDraw.limitMOVERIGHT != null && timeEnd.compareTo(restinfoDraw.limitMOVERIGHT) >= 0) ? false : true;


                    boolean ENDLEFT = (timeLimitBegin == null || timeBegin.compareTo(timeLimitBegin) >= 0) ? false : true;
                    boolean ENDRIGHT = length > lengthLimit;


                    if (restinfoDraw.dxEnd > 0 && restinfoDraw.restinfo.length() > 0) {
                        // A bar is split into one segment per week row; only the first segment
                        // starts at xBEGIN and only the last ends at xEND, while the others span
                        // the full row.
                        for (int w = restinfoDraw.rowBEGIN; w <= restinfoDraw.rowEND; w++) {
                            yTop = w * hCell + yTextBase;

                            rectMover.top = yTop + hMover * 0.1f;
                            rectMover.bottom = yTop + hMover * 0.9f;

                            rectMover.left = w == restinfoDraw.rowBEGIN ? restinfoDraw.xBEGIN : 0;
                            rectMover.right = w == restinfoDraw.rowEND ? restinfoDraw.xEND : xSize;

                            rectRest.top = rectMover.top;
                            rectRest.bottom = rectMover.bottom;

                            // The body is inset by overlap only at the real begin and end, leaving
                            // the darker rounded mover visible as end caps.
                            rectRest.left = rectMover.left + (w == restinfoDraw.rowBEGIN ? overlap : 0);
                            rectRest.right = rectMover.right - (w == restinfoDraw.rowEND ? overlap : 0);


                            float xMoverLeftBegin = rectMover.left + overlap / 2f;
                            float xMoverRightEnd = rectMover.right - overlap / 2f;
                            float yMoverCenter = (rectMover.top + rectMover.bottom) / 2f;
                            float dMoverHalf = (rectMover.bottom - rectMover.top) / 2f;

                            switch (restinfoDraw.restinfo.typeRest) {
                                case Regular:
                                    switch (restinfoDraw.restinfo.typePossibilitie) {
                                        case Fact:
                                            buffCanvas.drawRoundRect(rectMover, arroundMover, arroundMover, mPaintLineRest_Mover_Regular_Fact);
                                            buffCanvas.drawRect(rectRest, mPaintLineRest_Regular_Fact);
                                            break;
                                        case Plan:
                                            buffCanvas.drawRoundRect(rectMover, arroundMover, arroundMover, mPaintLineRest_Mover_Regular_Plan);
                                            buffCanvas.drawRect(rectRest, mPaintLineRest_Regular_Plan);

                                            // At the begin cap, a left arrow means the begin can
                                            // move earlier and a right arrow that it can move
                                            // later; at the end cap, left means it can shrink and
                                            // right that it can extend.
                                            if (w == restinfoDraw.rowBEGIN) DrawMover(buffCanvas, mPaintLineRest_Mover_Regular_Plan, MOVELEFT, ENDLEFT, xMoverLeftBegin, yMoverCenter, dMoverHalf);
                                            if (w == restinfoDraw.rowEND) DrawMover(buffCanvas, mPaintLineRest_Mover_Regular_Plan, ENDRIGHT, MOVERIGHT, xMoverRightEnd, yMoverCenter, dMoverHalf);

                                            break;
                                        case FactGhostable:
                                            // Ghostable rests draw a thinner body, inset
                                            // vertically by overlap, and switch to grey when Ghost
                                            // is set.
                                            rectRest.top += overlap;
                                            rectRest.bottom -= overlap;

                                            buffCanvas.drawRoundRect(rectMover, arroundMover, arroundMover, restinfoDraw.restinfo.Ghost? mPaintLineRest_Mover_Ghost : mPaintLineRest_Mover_Regular_Fact);
                                            buffCanvas.drawRect(rectRest, restinfoDraw.restinfo.Ghost? mPaintLineRest_Ghost : mPaintLineRest_Regular_Fact);
                                            break;
                                        case PlanGhostable:
                                            rectRest.top += overlap;
                                            rectRest.bottom -= overlap;

                                            buffCanvas.drawRoundRect(rectMover, arroundMover, arroundMover, restinfoDraw.restinfo.Ghost? mPaintLineRest_Mover_Ghost : mPaintLineRest_Mover_Regular_Plan);
                                            buffCanvas.drawRect(rectRest, restinfoDraw.restinfo.Ghost? mPaintLineRest_Ghost : mPaintLineRest_Regular_Plan);
                                            break;

                                    }
                                    break;

                                // Compensation and daily rests get no arrows, matching Move and
                                // Zoom, which refuse planned ones.
                                case Compensation:
                                    switch (restinfoDraw.restinfo.typePossibilitie) {
                                        case Fact:
                                            buffCanvas.drawRoundRect(rectMover, arroundMover, arroundMover, mPaintLineRest_Mover_Compensation_Fact);
                                            buffCanvas.drawRect(rectRest, mPaintLineRest_Compensation_Fact);
                                            break;
                                        case Plan:
                                            buffCanvas.drawRoundRect(rectMover, arroundMover, arroundMover, mPaintLineRest_Mover_Compensation_Plan);
                                            buffCanvas.drawRect(rectRest, mPaintLineRest_Compensation_Plan);
                                            break;
                                    }
                                    break;

                                case Daily:
                                    switch (restinfoDraw.restinfo.typePossibilitie) {
                                        case Fact:
                                            buffCanvas.drawRoundRect(rectMover, arroundMover, arroundMover, mPaintLineRest_Mover_Daily_Fact);
                                            buffCanvas.drawRect(rectRest, mPaintLineRest_Daily_Fact);
                                            break;
                                        case Plan:
                                            buffCanvas.drawRoundRect(rectMover, arroundMover, arroundMover, mPaintLineRest_Mover_Daily_Plan);
                                            buffCanvas.drawRect(rectRest, mPaintLineRest_Daily_Plan);
                                            break;
                                    }
                                    break;

                                case Reduced:
                                    switch (restinfoDraw.restinfo.typePossibilitie) {
                                        case Fact:
                                            buffCanvas.drawRoundRect(rectMover, arroundMover, arroundMover, mPaintLineRest_Mover_Reduced_Fact);
                                            buffCanvas.drawRect(rectRest, mPaintLineRest_Reduced_Fact);
                                            break;
                                        case Plan:
                                            buffCanvas.drawRoundRect(rectMover, arroundMover, arroundMover, mPaintLineRest_Mover_Reduced_Plan);
                                            buffCanvas.drawRect(rectRest, mPaintLineRest_Reduced_Plan);

                                            if (w == restinfoDraw.rowBEGIN) DrawMover(buffCanvas, mPaintLineRest_Mover_Reduced_Plan, MOVELEFT, ENDLEFT, xMoverLeftBegin, yMoverCenter, dMoverHalf);
                                            if (w == restinfoDraw.rowEND) DrawMover(buffCanvas, mPaintLineRest_Mover_Reduced_Plan, ENDRIGHT, MOVERIGHT, xMoverRightEnd, yMoverCenter, dMoverHalf);

                                            break;
                                        case FactGhostable:
                                            rectRest.top += overlap;
                                            rectRest.bottom -= overlap;

                                            buffCanvas.drawRoundRect(rectMover, arroundMover, arroundMover, restinfoDraw.restinfo.Ghost? mPaintLineRest_Mover_Ghost : mPaintLineRest_Mover_Reduced_Fact);
                                            buffCanvas.drawRect(rectRest, restinfoDraw.restinfo.Ghost? mPaintLineRest_Ghost : mPaintLineRest_Reduced_Fact);
                                            break;
                                        case PlanGhostable:
                                            rectRest.top += overlap;
                                            rectRest.bottom -= overlap;

                                            buffCanvas.drawRoundRect(rectMover, arroundMover, arroundMover, restinfoDraw.restinfo.Ghost? mPaintLineRest_Mover_Ghost : mPaintLineRest_Mover_Reduced_Plan);
                                            buffCanvas.drawRect(rectRest, restinfoDraw.restinfo.Ghost? mPaintLineRest_Ghost : mPaintLineRest_Reduced_Plan);
                                            break;
                                    }
                                    break;
                            }
                        }

                        // Regular and reduced rests carry a text label; others leave it empty and
                        // skip the label step.
                        String REDUCEDTEXT = "";
                        if (restinfoDraw.restinfo.typeRest.equals(TypeRest.Regular)) REDUCEDTEXT = "45h";
                        if (restinfoDraw.restinfo.typeRest.equals(TypeRest.Reduced)) REDUCEDTEXT = "24h";

                        // Icons and labels sit at the bar's centre, on the row holding its centre
                        // point.
                        xc = restinfoDraw.xCENTER;

                        yTop = restinfoDraw.rowCENTER * hCell + yTextBase;
                        yBottom = yTop + hMover * 0.9f;
                        yTop = yTop + hMover * 0.1f;

                        s = yBottom - yTop;
                        xl = 0;
                        yl = 0;
                        // Icon height is 80% of the bar band and its width follows the bitmap
                        // ratio. With a label, the icon shifts left by half the label width so the
                        // pair is centred together.
                        if (restinfoDraw.restinfo.Home) {
                            yl = s;
                            xl = yl * RATIOHOMEBMP;
                            float dx = +(REDUCEDTEXT.equals("") ? 0 : xTextLength / 2);
                            x1 = xc - xl / 2 - dx;
                            y1 = yTop;
                            x2 = x1 + xl;
                            y2 = y1 + yl;

                            rectHome.left = x1;
                            rectHome.top = y1;
                            rectHome.right = x2;
                            rectHome.bottom = y2;

                            buffCanvas.drawBitmap(HOMEBMP, RECTHOMEBMP, rectHome, mPaintText);

                            // Rows form one continuous strip, so an icon crossing the right edge
                            // is drawn again on the next row at oversize minus xl, showing its
                            // overflow at that row's left edge: 12 px over with a 30 px icon
                            // redraws it from -18. An icon starting left of 0 is likewise redrawn
                            // on the previous row.
                            float oversize = rectHome.right - xSize;
                            float undersize = rectHome.left - 0;

                            if (oversize > 0) {
                                rectHome.left = oversize - xl;
                                rectHome.top = y1 + hCell;

                                rectHome.right = rectHome.left + xl;
                                rectHome.bottom = rectHome.top + yl;

                                buffCanvas.drawBitmap(HOMEBMP, RECTHOMEBMP, rectHome, mPaintText);
                            }

                            if (undersize < 0) {
                                rectHome.left = xSize + undersize;
                                rectHome.top = y1 - hCell;

                                rectHome.right = rectHome.left + xl;
                                rectHome.bottom = rectHome.top + yl;

                                buffCanvas.drawBitmap(HOMEBMP, RECTHOMEBMP, rectHome, mPaintText);
                            }
                        }

                        // The motel icon appears only when Home is not set; both use the same
                        // slot.
                        if (restinfoDraw.restinfo.Motel && !restinfoDraw.restinfo.Home) {
                            yl = s;
                            xl = yl * RATIOMOTELBMP;
                            float dx = +(REDUCEDTEXT.equals("") ? 0 : xTextLength / 2);
                            x1 = xc - xl / 2 - dx;
                            y1 = yTop;
                            x2 = x1 + xl;
                            y2 = y1 + yl;

                            rectMotel.left = x1;
                            rectMotel.top = y1;
                            rectMotel.right = x2;
                            rectMotel.bottom = y2;

                            buffCanvas.drawBitmap(MOTELBMP, RECTMOTELBMP, rectMotel, mPaintText);

                            float oversize = rectMotel.right - xSize;
                            float undersize = rectMotel.left - 0;

                            if (oversize > 0) {
                                rectMotel.left = oversize - xl;
                                rectMotel.top = y1 + hCell;

                                rectMotel.right = rectMotel.left + xl;
                                rectMotel.bottom = rectMotel.top + yl;

                                buffCanvas.drawBitmap(MOTELBMP, RECTMOTELBMP, rectMotel, mPaintText);
                            }

                            if (undersize < 0) {
                                rectMotel.left = xSize + undersize;
                                rectMotel.top = y1 - hCell;

                                rectMotel.right = rectMotel.left + xl;
                                rectMotel.bottom = rectMotel.top + yl;

                                buffCanvas.drawBitmap(MOTELBMP, RECTMOTELBMP, rectMotel, mPaintText);
                            }

                        }


                        if (restinfoDraw.restinfo.typeRest.equals(TypeRest.Compensation)) {
                            // The compensation icon is half the band height, centred vertically,
                            // and drawn only if the bar is wider than the icon plus four overlaps.
                            yl = s * 0.5f;
                            xl = yl * RATIOCOMPENSATIONBMP;

                            if ((restinfoDraw.dxEnd - restinfoDraw.dxBegin) - overlap * 4 > xl) {
                                x1 = xc - xl / 2;
                                y1 = yTop + (s-yl)/2;
                                x2 = x1 + xl;
                                y2 = y1 + yl;

                                rectCompensation.left = x1;
                                rectCompensation.top = y1;
                                rectCompensation.right = x2;
                                rectCompensation.bottom = y2;

                                buffCanvas.drawBitmap(COMPENSATIONBMP, RECTCOMPENSATIONBMP, rectCompensation, mPaintCompensation);

                                float oversize = rectCompensation.right - xSize;
                                float undersize = rectCompensation.left - 0;

                                if (oversize > 0) {
                                    rectCompensation.left = oversize - xl;
                                    rectCompensation.top = y1 + hCell;

                                    rectCompensation.right = rectCompensation.left + xl;
                                    rectCompensation.bottom = rectCompensation.top + yl;

                                    buffCanvas.drawBitmap(COMPENSATIONBMP, RECTCOMPENSATIONBMP, rectCompensation, mPaintCompensation);
                                }

                                if (undersize < 0) {
                                    rectCompensation.left = xSize + undersize;
                                    rectCompensation.top = y1 - hCell;

                                    rectCompensation.right = rectCompensation.left + xl;
                                    rectCompensation.bottom = rectCompensation.top + yl;

                                    buffCanvas.drawBitmap(COMPENSATIONBMP, RECTCOMPENSATIONBMP, rectCompensation, mPaintCompensation);
                                }
                            }
                        }

                        if (!REDUCEDTEXT.equals("") && mPaintText != null) {
                            xc = restinfoDraw.xCENTER;

                            // With a Home or Motel icon, the label moves right by half the icon
                            // width, the mirror of the icon's left shift; xl is the width of
                            // whichever icon was drawn.
                            float dx = (restinfoDraw.restinfo.Home || restinfoDraw.restinfo.Motel) ? xl / 2 : 0;

                            left = xc - xTextLength / 2 + dx;
                            x1 = left;
                            // Baseline that centres the label's glyph box in the band.
                            y1 = yTop + (s - yTextLength) / 2 + yTextLength;
                            buffCanvas.drawText(REDUCEDTEXT, x1, y1, mPaintText);

                            // Same wrap-around as the icons: overflow past the right edge
                            // continues at the next row's left, and a negative start is redrawn on
                            // the previous row.
                            float oversize = left + xTextLength - xSize;

                            if (oversize > 0) {
                                left = oversize - xTextLength;
                                y1 = y1 + hCell;
                                buffCanvas.drawText(REDUCEDTEXT, left, y1, mPaintText);
                            }

                            if (left < 0) {
                                left = xSize + left;
                                yLeft = y1 - hCell;
                                buffCanvas.drawText(REDUCEDTEXT, left, yLeft, mPaintText);
                            }
                        }
                    }
                }
            }

            float xInfoLeft;
            float yInfoTop;

            // Info box for the selected rest, drawn at the top-left of the buffer; its rectangle,
            // in buffer coordinates, is also the hit area that opens the edit dialog.
            if (idxRESTINFODRAWS >= 0) {
                RestInfoClass.RestInfo restinfo = RESTINFODRAWS.get(idxRESTINFODRAWS).restinfo;
                String DTBEGIN = getContext().getString(R.string.start)
                        .concat(": ").concat(DFSDATETIME.format(restinfo.timeBegin.getTime()));
                String DTEND = getContext().getString(R.string.End_)
                        .concat(" ").concat(DFSDATETIME.format(restinfo.timeEnd.getTime()));
                String LENGTH = getContext().getString(R.string.Length)
                        .concat(": ").concat(HHMM(restinfo.length()));
                String COUNTRY = getContext().getString(R.string.country)
                        .concat(": ").concat(COUNTRYINFO[restinfo.country].name);
                String WEEK = getContext().getString(R.string.Week)
                        .concat(": ").concat(restinfo.noweek != 0 ? String.valueOf(restinfo.noweek) : "");

                float xLength = 0;
                yl = 0;

                mPaintInfo.getTextBounds(DTBEGIN, 0, DTBEGIN.length(), bounds);
                xLength = Math.max(bounds.width(), xLength);
                yl = Math.max(bounds.height(), yl);

                mPaintInfo.getTextBounds(DTEND, 0, DTEND.length(), bounds);
                xLength = Math.max(bounds.width(), xLength);
                yl = Math.max(bounds.height(), yl);

                mPaintInfo.getTextBounds(LENGTH, 0, LENGTH.length(), bounds);
                xLength = Math.max(bounds.width(), xLength);
                yl = Math.max(bounds.height(), yl);

                mPaintInfo.getTextBounds(COUNTRY, 0, COUNTRY.length(), bounds);
                xLength = Math.max(bounds.width(), xLength);
                yl = Math.max(bounds.height(), yl);

                mPaintInfo.getTextBounds(WEEK, 0, WEEK.length(), bounds);
                xLength = Math.max(bounds.width(), xLength);
                yl = Math.max(bounds.height(), yl);

                // All five lines share the tallest line height yl and sit yl + yl/6 apart. With yl
                // 24, baselines fall 28, 56, 84, 112 and 140 below the box top, and the bottom is
                // at 148.
                xInfoLeft = yl / 2;
                yInfoTop = yl / 2;

                rectInfo.left = xInfoLeft;
                rectInfo.top = yInfoTop;

                rectInfo.right = xInfoLeft + xLength + yl;
                rectInfo.bottom = yInfoTop + 5 * yl + 6 * (yl / 6) + yl / 6;

                buffCanvas.drawRoundRect(rectInfo, mPaintInfo.getTextSize() / 2, mPaintInfo.getTextSize() / 2, mPaintInfoBackGround);

                xLeft = rectInfo.left + yl / 2;
                yLeft = rectInfo.top + yl + yl / 6;

                buffCanvas.drawText(DTBEGIN, xLeft, yLeft, mPaintInfo);
                buffCanvas.drawText(DTEND, xLeft, yLeft + yl + yl / 6, mPaintInfo);
                buffCanvas.drawText(LENGTH, xLeft, yLeft + yl + yl / 6 + yl + yl / 6, mPaintInfo);
                buffCanvas.drawText(COUNTRY, xLeft, yLeft + yl + yl / 6 + yl + yl / 6 + yl + yl / 6, mPaintInfo);
                buffCanvas.drawText(WEEK, xLeft, yLeft + yl + yl / 6 + yl + yl / 6 + yl + yl / 6 + yl + yl / 6, mPaintInfo);
            }

            // Stretches the full-width buffer into rectCalendar, compressing it horizontally by
            // the factor (xSize - XTEXTWEEK) / xSize.
            canvas.drawBitmap(buffCanvasBitmap, null, rectCalendar, null);

            canvas.save();
            // After rotating -90 degrees about the origin, a point (-a, b) lands on screen at (b,
            // a), so each label reads bottom to top in the left strip.
            canvas.rotate(-90, 0, 0);


            for (int w = 0; w < WEEKNUM; w++) {
                String WEEK = getContext().getString(R.string.w_)
                        .concat(" ")
                        .concat(String.valueOf(WEEKBEGIN + w));
                // The start offset is the row centre plus half the label width, so the rotated
                // text is centred on its row; yWeek puts the baseline at 1.5 glyph heights,
                // centring the glyphs in a strip two glyph heights wide.
                float xWeek = w * hCell + hCell / 2 + mPaintTextWeek.measureText(WEEK) / 2;
                float yWeek = (XTEXTWEEK - (XTEXTWEEK - YTEXTWEEK)/2);
                canvas.drawText(WEEK, -xWeek, yWeek, mPaintTextWeek);
            }

            canvas.restore();
        }
    }

    /**
     * Draws up to two small triangles at (x, y), each d high and 0.425 d deep: the RIGHTDIR one
     * points left from x, the LEFTDIR one points right.
     */
    void DrawMover(Canvas c, Paint p, boolean RIGHTDIR, boolean LEFTDIR, float x, float y, float d) {
        if (RIGHTDIR) {
            path.reset();
            path.moveTo(x, y);
            path.lineTo(x, y + d / 2);
            path.lineTo(x - d / 2 * (0.85f), y);
            path.lineTo(x, y - d / 2);
            path.lineTo(x, y);

            c.drawPath(path, p);
        }

        if (LEFTDIR) {
            path.reset();
            path.moveTo(x, y);
            path.lineTo(x, y + d / 2);
            path.lineTo(x + d / 2 * (0.85f), y);
            path.lineTo(x, y - d / 2);
            path.lineTo(x, y);

            c.drawPath(path, p);
        }
    }

    /**
     * Handles one-finger drags, two-finger zooms and presses. Every x goes through
     * TransformInverze so it matches buffer coordinates; y needs no transform because the buffer
     * fills the full height.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Any new touch starts as a drag; the saved position and time feed the click test
                // on ACTION_UP.
                xMode = mode.drag;

                xDown = TransformInverze(event.getX());
                yDown = event.getY();

                xDownSave = xDown;
                yDownSave = yDown;
                timeDownSave = Calendar.getInstance();

                Log.e("MotionEvent", "ACTION_DOWN x:" + xDown + ", y:" + yDown);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a zoom; the spread is the x distance between the
                // fingers, so a purely vertical pinch changes nothing.
                if (event.getPointerCount() == 2) {
                    Log.e("MotionEvent", "ACTION_POINTER_DOWN (2)");

                    xMode = mode.zoom;

                    MotionEvent.PointerCoords p0 = new MotionEvent.PointerCoords();
                    MotionEvent.PointerCoords p1 = new MotionEvent.PointerCoords();
                    event.getPointerCoords(0, p0);
                    event.getPointerCoords(1, p1);

                    dxDown = Math.abs(TransformInverze(p1.x) - TransformInverze(p0.x));
                    xDown = (TransformInverze(p0.x) + TransformInverze(p1.x)) / 2;
                    yDown = (p0.y + p1.y) / 2;

                    xZoom = 1f;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Applies one last zoom step from the final spread and ends the gesture, so later
                // moves and the release of the remaining finger are ignored.
                if (xMode == mode.zoom && event.getPointerCount() == 2) {
                    Log.e("MotionEvent", "ACTION_POINTER_UP (2)");

                    xMode = mode.none;

                    MotionEvent.PointerCoords p0 = new MotionEvent.PointerCoords();
                    MotionEvent.PointerCoords p1 = new MotionEvent.PointerCoords();
                    event.getPointerCoords(0, p0);
                    event.getPointerCoords(1, p1);

                    dxUp = Math.abs(TransformInverze(p1.x) - TransformInverze(p0.x));
                    xUp = (TransformInverze(p0.x) + TransformInverze(p1.x)) / 2f;

                    // Fingers 200 px apart at the start and 240 px now give an xZoom of 1.2.
                    xZoom = dxUp / dxDown;

                    ZOOM();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (xMode == mode.drag) {
                    xMode = mode.none;

                    xUp = TransformInverze(event.getX());
                    yUp = event.getY();

                    Calendar timeUp = Calendar.getInstance();

                    int dx = (int) Math.abs(xUp - xDownSave);
                    int dy = (int) Math.abs(yUp - yDownSave);
                    long dt = timeUp.getTimeInMillis() - timeDownSave.getTimeInMillis();
                    Log.e("MotionEvent", "ACTION_UP x(dx):" + xUp + "(" + dx + "), y(dy):" + yUp + "(" + dy + ")");

                    // A release inside the info box opens the editor; a still press lasting at
                    // least the long-press timeout goes to LONGCLICK; anything else runs a final
                    // DRAG step with the remaining travel.
                    if (rectInfo.contains(xUp, yUp)) {
                        Log.e("MotionEvent", "DETECT CLICK ON INFO");
                        SHORTCLICK();
                    } else {
                        if (dx <= 10 && dy <= 10 && dt >= LONGCLICKTIMEOUT) {
                            Log.e("MotionEvent", "DETECT LONGCLICK");
                            LONGCLICK();
                        } else {
                            DRAG();
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (xMode == mode.drag) {
                    xUp = TransformInverze(event.getX());
                    yUp = event.getY();

                    int dx = (int) Math.abs(xUp - xDownSave);
                    int dy = (int) Math.abs(yUp - yDownSave);
                    Log.e("MotionEvent", "ACTION_MOVE x(dx):" + xUp + "(" + dx + "), y(dy):" + yUp + "(" + dy + ")");

                    // Each move beyond 10 px restarts the still-press anchor and applies a drag
                    // step, so the bar follows the finger while it moves.
                    if (!rectInfo.contains(xUp, yUp) && (dx>10 || dy>10)) {
                        xDownSave = xUp;
                        yDownSave = yUp;
                        timeDownSave = Calendar.getInstance();
                        Log.e("MotionEvent", "ACTION_MOVE RESET");

                        DRAG();
                    }
                }

                // While two fingers are down, every move rescales the selected bar live.
                if (xMode == mode.zoom && event.getPointerCount() == 2) {
                    Log.e("MotionEvent", "ACTION_MOVE (2)");

                    MotionEvent.PointerCoords p0 = new MotionEvent.PointerCoords();
                    MotionEvent.PointerCoords p1 = new MotionEvent.PointerCoords();
                    event.getPointerCoords(0, p0);
                    event.getPointerCoords(1, p1);

                    dxUp = Math.abs(TransformInverze(p1.x) - TransformInverze(p0.x));
                    xUp = (TransformInverze(p0.x) + TransformInverze(p1.x)) / 2;
                    yUp = (p0.y + p1.y) / 2;

                    xZoom = dxUp / dxDown;

                    ZOOM();
                }
                break;

            // Unlisted actions return false, so the event is not consumed.
            default:
                return false;
        }
        return true;
    }

    /**
     * One drag step: FIND selects the rest nearest the point the drag is measured from, Move
     * shifts the touched part by the finger's travel, and on success the whole list is
     * recalculated and rebuilt. When Move refuses, FIND still leaves the touched rest selected,
     * which is how a tap brings up the info box.
     */
    void DRAG() {
        if (FIND(xDown, yDown)) {
            if (RECALCULATOR != null) {
                // Travel is xUp minus xDown in buffer pixels; at xSize 1008, or 0.1 px per minute,
                // 30 px moves the touched side 300 minutes.
                if (RESTINFODRAWS.get(idxRESTINFODRAWS).Move(sideRESTINFODRAWS, CALENDARBEGIN, xSize, xUp - xDown)) {
                    ArrayList<RestInfoClass.RestInfo> restinfos = new ArrayList<>();
                    for (RestInfoDraw restinfoDraw : RESTINFODRAWS)
                        restinfos.add(restinfoDraw.restinfo);

                    // All draw entries, the edited one included, go to RECALCULATOR in UTC; a null
                    // result keeps the previous RESTINFOS.
                    ArrayList<RestInfoClass.RestInfo> restinfosNEW = RECALCULATOR.Do(TOUTC(restinfos));
                    if (restinfosNEW != null) {
                        RESTINFOS = TOLOCAL(restinfosNEW);
                        // Advancing xDown only after an accepted result makes the next step
                        // measure from here, so the same travel is not applied twice.
                        xDown = xUp;
                    }

                    // Rebuilt from RESTINFOS, so when Do returns null the moved times on the draw
                    // entry are discarded.
                    FillDrawHelper();

                    // Reselects at the finger's current position so the selection follows the
                    // moved bar, and clears it if nothing is within reach.
                    if (!FIND(xUp, yUp)) {
                        idxRESTINFODRAWS = -1;
                        sideRESTINFODRAWS = Side.None;

                        rectInfo.left = 0;
                        rectInfo.right = 0;
                        rectInfo.top = 0;
                        rectInfo.bottom = 0;
                    }
                }
            }
        }

        invalidate();
    }

    /**
     * Same cycle as DRAG, but scales the selected bar around its centre by xZoom, whichever side
     * was touched; dxDown is reset to the accepted spread, so each step scales by the change since
     * the last accepted one.
     */
    void ZOOM() {
        if (FIND(xDown, yDown)) {
            if (RECALCULATOR != null) {
                if (RESTINFODRAWS.get(idxRESTINFODRAWS).Zoom(CALENDARBEGIN, xSize, xZoom)) {
                    ArrayList<RestInfoClass.RestInfo> restinfos = new ArrayList<>();
                    for (RestInfoDraw restinfoDraw : RESTINFODRAWS)
                        restinfos.add(restinfoDraw.restinfo);

                    ArrayList<RestInfoClass.RestInfo> restinfosNEW = RECALCULATOR.Do(TOUTC(restinfos));
                    if (restinfosNEW != null) {
                        RESTINFOS = TOLOCAL(restinfosNEW);
                        dxDown = dxUp;
                    }

                    FillDrawHelper();

                    if (!FIND(xUp, yUp)) {
                        idxRESTINFODRAWS = -1;
                        sideRESTINFODRAWS = Side.None;

                        rectInfo.left = 0;
                        rectInfo.right = 0;
                        rectInfo.top = 0;
                        rectInfo.bottom = 0;
                    }
                }
            }
        }

        invalidate();
    }


    /**
     * Picker result for whichever date label opened it; MONTH arrives 0-based, as Calendar
     * expects. Both labels are refreshed, though only one changed.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (textViewDateTime.equals(textViewDateStart)) {
            TIMEBEGIN.set(Calendar.YEAR, year);
            TIMEBEGIN.set(Calendar.MONTH, month);
            TIMEBEGIN.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }
        if (textViewDateTime.equals(textViewDateStop)) {
            TIMEEND.set(Calendar.YEAR, year);
            TIMEEND.set(Calendar.MONTH, month);
            TIMEEND.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }

        textViewDateStart.setText(DFSDATE.format(TIMEBEGIN.getTime()));
        textViewDateStop.setText(DFSDATE.format(TIMEEND.getTime()));
    }

    /**
     * Same for times; seconds and milliseconds of the copied times are left as they were.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (textViewDateTime.equals(textViewTimeStart)) {
            TIMEBEGIN.set(Calendar.HOUR_OF_DAY, hourOfDay);
            TIMEBEGIN.set(Calendar.MINUTE, minute);
        }

        if (textViewDateTime.equals(textViewTimeStop)) {
            TIMEEND.set(Calendar.HOUR_OF_DAY, hourOfDay);
            TIMEEND.set(Calendar.MINUTE, minute);
        }

        textViewTimeStart.setText(DFSTIME.format(TIMEBEGIN.getTime()));
        textViewTimeStop.setText(DFSTIME.format(TIMEEND.getTime()));
    }

    /**
     * The menu item is matched back to COUNTRYINFO by name, because item ids index the sorted
     * copy; duplicate names resolve to the lowest index, and with no match COUNTRY ends equal to
     * COUNTRYINFO.length.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String selected = item.getTitle().toString();
        textViewCountry.setText(selected);

        for (COUNTRY = 0; COUNTRY < COUNTRYINFO.length; COUNTRY++) {
            if (COUNTRYINFO[COUNTRY] != null && selected.equals(COUNTRYINFO[COUNTRY].name))
                break;
        }
        return true;
    }

    /**
     * Long press: FIND picks the nearest rest, Press toggles its Ghost flag when its kind allows,
     * and the list is then recalculated and rebuilt as in DRAG.
     */
    void LONGCLICK() {
        if (FIND(xDown, yDown)) {
            if (RECALCULATOR != null) {
                if (RESTINFODRAWS.get(idxRESTINFODRAWS).Press()) {
                    ArrayList<RestInfoClass.RestInfo> restinfos = new ArrayList<>();
                    for (RestInfoDraw restinfoDraw : RESTINFODRAWS)
                        restinfos.add(restinfoDraw.restinfo);

                    ArrayList<RestInfoClass.RestInfo> restinfosNEW = RECALCULATOR.Do(TOUTC(restinfos));
                    if (restinfosNEW != null) {
                        RESTINFOS = TOLOCAL(restinfosNEW);
                        dxDown = dxUp;
                    }

                    FillDrawHelper();

                    if (!FIND(xUp, yUp)) {
                        idxRESTINFODRAWS = -1;
                        sideRESTINFODRAWS = Side.None;

                        rectInfo.left = 0;
                        rectInfo.right = 0;
                        rectInfo.top = 0;
                        rectInfo.bottom = 0;
                    }
                }
            }
        }

        invalidate();
    }

    /**
     * Opens the edit dialog for the selected rest if Setable allows it. The dialog edits
     * TIMEBEGIN, TIMEEND and COUNTRY, and OK passes them to Set, which checks them against the
     * same rules as a drag.
     */
    void SHORTCLICK() {

        if (idxRESTINFODRAWS >= 0) {
            RestInfoDraw selectedRestInfoDraw = RESTINFODRAWS.get(idxRESTINFODRAWS);
            if (selectedRestInfoDraw.Setable()) {
                TONEGEN.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
                // The dialog edits clones, so Cancel leaves the rest untouched.
                TIMEBEGIN = (Calendar) selectedRestInfoDraw.restinfo.timeBegin.clone();
                TIMEEND = (Calendar) selectedRestInfoDraw.restinfo.timeEnd.clone();
                COUNTRY = selectedRestInfoDraw.restinfo.country;

                // A fresh dialog view each time; the text view and button fields are rebound to
                // it.
                View v = View.inflate(context, R.layout.dialog_data, null);
                AlertDialog.Builder adb = new AlertDialog.Builder(context);
                adb.setView(v);
                final AlertDialog dialog = adb.create();

                textViewDateStart = v.findViewById(R.id.textViewDateStart);
                textViewTimeStart = v.findViewById(R.id.textViewTimeStart);
                textViewDateStop = v.findViewById(R.id.textViewDateStop);
                textViewTimeStop = v.findViewById(R.id.textViewTimeStop);
                textViewCountry = v.findViewById(R.id.textViewCountry);

                buttonOk = v.findViewById(R.id.buttonOk);
                buttonCancel = v.findViewById(R.id.buttonCancel);


                textViewDateStart.setText(DFSDATE.format(TIMEBEGIN.getTime()));
                textViewTimeStart.setText(DFSTIME.format(TIMEBEGIN.getTime()));

                textViewDateStop.setText(DFSDATE.format(TIMEEND.getTime()));
                textViewTimeStop.setText(DFSTIME.format(TIMEEND.getTime()));


                textViewCountry.setText(COUNTRYINFO[COUNTRY].name);


                textViewDateStart.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        TONEGEN.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
                        // Marks which label the picker belongs to; onDateSet reads it when the
                        // picker returns.
                        textViewDateTime = textViewDateStart;
                        new DatePickerDialog(context, PlanDrawer.this, TIMEBEGIN.get(Calendar.YEAR), TIMEBEGIN.get(Calendar.MONTH), TIMEBEGIN.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });

                textViewTimeStart.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        TONEGEN.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
                        textViewDateTime = textViewTimeStart;
                        new TimePickerDialog(context, PlanDrawer.this, TIMEBEGIN.get(Calendar.HOUR_OF_DAY), TIMEBEGIN.get(Calendar.MINUTE), true).show();
                    }
                });

                textViewDateStop.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        TONEGEN.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
                        textViewDateTime = textViewDateStop;
                        new DatePickerDialog(context, PlanDrawer.this, TIMEEND.get(Calendar.YEAR), TIMEEND.get(Calendar.MONTH), TIMEEND.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });

                textViewTimeStop.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        TONEGEN.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
                        textViewDateTime = textViewTimeStop;
                        new TimePickerDialog(context, PlanDrawer.this, TIMEEND.get(Calendar.HOUR_OF_DAY), TIMEEND.get(Calendar.MINUTE), true).show();
                    }
                });

                textViewCountry.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        TONEGEN.startTone(ToneGenerator.TONE_CDMA_PIP, 150);

                        // Sorts a copy with null slots replaced by empty entries, so compareTo
                        // never sees null; empty names are then left out of the menu. The order is
                        // home country, then the EUCOUNTRY entry, then by name.
                        CountryInfo[] countries = new CountryInfo[COUNTRYINFO.length];
                        for (int i = 0; i < COUNTRYINFO.length; i++)
                            countries[i] = COUNTRYINFO[i] != null ? COUNTRYINFO[i] : new CountryInfo();
                        Arrays.sort(countries);

                        // the popup is anchored to the dialog's content view
                        PopupMenu popupMenu = new PopupMenu(context, v);
                        MenuInflater menuInflater = popupMenu.getMenuInflater();
                        menuInflater.inflate(R.menu.country, popupMenu.getMenu());

                        popupMenu.setOnMenuItemClickListener(PlanDrawer.this);

                        Menu menu = popupMenu.getMenu();
                        for (int i = 0; i < countries.length; i++) {
                            // The item id is the sorted position, not the COUNTRYINFO index, which
                            // is why onMenuItemClick looks the country up by name.
                            if (countries[i] != null && !countries[i].name.equals(""))
                                menu.add(Menu.NONE, i, 100, countries[i].name);
                        }

                        popupMenu.show();
                    }
                });

                buttonOk.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();

                        // If Set rejects the values, restinfo is left unchanged and nothing is
                        // recalculated. The dialog is already closed either way.
                        if (selectedRestInfoDraw.Set(CALENDARBEGIN, xSize, TIMEBEGIN, TIMEEND, COUNTRY)) {
                            if (RECALCULATOR != null) {
                                ArrayList<RestInfoClass.RestInfo> restinfos = new ArrayList<>();
                                for (RestInfoDraw restinfoDraw : RESTINFODRAWS)
                                    restinfos.add(restinfoDraw.restinfo);

                                ArrayList<RestInfoClass.RestInfo> restinfosNEW = RECALCULATOR.Do(TOUTC(restinfos));
                                if (restinfosNEW != null) {
                                    RESTINFOS = TOLOCAL(restinfosNEW);
                                }

                                FillDrawHelper();

                                invalidate();

                                // invalidate only schedules a redraw, so clearing the selection
                                // after it still hides the info box in the next frame.
                                idxRESTINFODRAWS = -1;
                                sideRESTINFODRAWS = Side.None;

                                rectInfo.left = 0;
                                rectInfo.right = 0;
                                rectInfo.top = 0;
                                rectInfo.bottom = 0;
                            }
                        }
                    }
                });

                buttonCancel.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        }
    }

    float Transform(float x) {
        // Maps a buffer x to a view x: with xSize 1000 and a 40 px strip, 500 becomes 0.96 * 500 +
        // 40 = 520.
        return (rectCalendar.right - rectCalendar.left) / rectCalendar.right * x + rectCalendar.left;
    }

    float TransformInverze(float x) {
        // Inverse of Transform: view x 520 becomes (1000 / 960) * (520 - 40) = 500 in buffer
        // pixels.
        float scale = rectCalendar.right / (rectCalendar.right - rectCalendar.left);
        return scale * x - scale * rectCalendar.left;
    }

    /**
     * Finds the bar within DXTOUCH of (x, y) on the end-to-end row strip, sets idxRESTINFODRAWS
     * and sideRESTINFODRAWS, and returns whether one was found. It always clears the selection and
     * info box first.
     */
    boolean FIND(float x, float y) {
        idxRESTINFODRAWS = -1;
        sideRESTINFODRAWS = Side.None;

        rectInfo.left = 0;
        rectInfo.right = 0;
        rectInfo.top = 0;
        rectInfo.bottom = 0;

        // Touches on the week labels map to negative x and never select.
        if (x < 0 || RESTINFODRAWS == null) {
            return false;
        }

        // position on the week rows laid end to end
        int position = (int) ((int) (y / hCell) * xSize + x);
        float distanceMin = 134217728f;
        for (int i = 0; i < RESTINFODRAWS.size(); i++) {
            RestInfoDraw restinfoDraw = RESTINFODRAWS.get(i);
            // Zero-width bars, including those wholly before the window, are never candidates.
            if (restinfoDraw.dx != 0) {
                Side side = Side.None;
                int distance;
                if (position >= restinfoDraw.dxBegin && position <= restinfoDraw.dxEnd) {
                    side = Side.All;
                    // Bars at least 1.5 DXTOUCH wide get end zones of (dx - 1.5 DXTOUCH) / 2,
                    // capped at DXTOUCH: with DXTOUCH 24 and dx 100, the first and last 24 px are
                    // Begin and End and the middle is All. Narrower bars move as a whole.
                    if (restinfoDraw.dx >= DXTOUCH * 1.5f) {
                        float edge = (restinfoDraw.dx - DXTOUCH * 1.5f) / 2;
                        if (edge > DXTOUCH) edge = DXTOUCH;

                        if (position <= restinfoDraw.dxBegin + edge) side = Side.Begin;
                        if (position >= restinfoDraw.dxEnd - edge) side = Side.End;
                    }
                    distance = 0;
                } else {
                    // Outside a bar, the gap to the nearer end sets the distance and side: before
                    // the bar means Begin, after it End.
                    if (position < restinfoDraw.dxBegin) {
                        distance = restinfoDraw.dxBegin - position;
                        side = Side.Begin;
                    } else {
                        distance = 134217727;
                    }

                    if (position > restinfoDraw.dxEnd) {
                        distance = position - restinfoDraw.dxEnd;
                        side = Side.End;
                    }
                }

                // The nearest bar wins, the first in list order on ties, and only if it lies
                // within DXTOUCH.
                if (distance < distanceMin) {
                    if (distance <= DXTOUCH) {
                        idxRESTINFODRAWS = i;
                        sideRESTINFODRAWS = side;
                    }
                    distanceMin = distance;
                }
            }
        }
        return idxRESTINFODRAWS >= 0;
    }


    /**
     * Name, short code and flag bitmap of one country, shown in the flag cells, the info box and
     * the country menu.
     */
    public static class CountryInfo implements Comparable<CountryInfo> {
        public String name;
        String code;
        public Bitmap bmp;

        public CountryInfo(String name, String code, Bitmap bmp) {
            this.name = name;
            this.code = code;
            this.bmp = bmp;
        }

        /**
         * Empty entry used to fill null slots before sorting; its empty name keeps it out of the
         * menu.
         */
        public CountryInfo() {
            this.name = "";
            this.code = "";
            this.bmp = null;
        }

        /**
         * Pulls the home name to the front, then the EUCOUNTRY name, then falls back to
         * case-sensitive String order.
         */
        @Override
        public int compareTo(CountryInfo c) {
            if (this.name.equals(NAMEHOMECOUNTRY) && !c.name.equals(NAMEHOMECOUNTRY)) return -1;
            if (!this.name.equals(NAMEHOMECOUNTRY) && c.name.equals(NAMEHOMECOUNTRY)) return 1;

            if (this.name.equals(NAMEECCOUNTRY) && !c.name.equals(NAMEECCOUNTRY)) return -1;
            if (!this.name.equals(NAMEECCOUNTRY) && c.name.equals(NAMEECCOUNTRY)) return 1;

            return this.name.compareTo(c.name);
        }
    }


    /**
     * Which part of a bar a touch grabbed: Begin or End moves that edge, All moves the whole bar,
     * and None goes with no selection.
     */
    public enum Side {
        None,
        Begin,
        All,
        End,
    }


    /**
     * Drawing and editing state for one rest: a new RestInfo built from it, its neighbours, move
     * limits, and its pixel layout on the end-to-end row strip. Edits change this object until
     * they go back through RECALCULATOR.
     */
    private static class RestInfoDraw {
        /**
         * Offsets in buffer pixels from CALENDARBEGIN along all rows laid end to end; the row is
         * offset / xSize and the x is offset % xSize.
         */
        public int dxBegin, dxCenter, dxEnd, dx;

        public int rowBEGIN, xBEGIN;
        public int rowEND, xEND;
        public int rowCENTER, xCENTER;
        public int colBEGIN;

        RestInfoClass.RestInfo restinfo, restinfoPREV, restinfoNEXT;
        Calendar limitMOVELEFT, limitMOVERIGHT;

        public RestInfoDraw(RestInfoClass.RestInfo restinfo, RestInfoClass.RestInfo restinfoPREV, RestInfoClass.RestInfo restinfoNEXT, Calendar limitMOVELEFT, Calendar limitMOVERIGHT) {
            this.restinfo = new RestInfoClass.RestInfo(restinfo);
            this.restinfoPREV = restinfoPREV;
            this.restinfoNEXT = restinfoNEXT;

            this.limitMOVELEFT = limitMOVELEFT != null ? (Calendar) limitMOVELEFT.clone() : null;
            this.limitMOVERIGHT = limitMOVERIGHT != null ? (Calendar) limitMOVERIGHT.clone() : null;
        }

        /**
         * Converts begin and end to strip offsets. At xSize 1008, or 0.1 px per minute, a rest
         * from minute 9840 to minute 12540 gets dxBegin 984, which is row 0, column 6 of 144 px
         * each, and dxEnd 1254, which is row 1, x 246.
         */
        public void Inforise(Calendar begin, int xSize) {
            float xPixelsInMinute = (float) xSize / (float) (7 * 24 * 60);
            dxBegin = (int) (((restinfo.timeBegin.getTimeInMillis() - begin.getTimeInMillis()) / 1000f / 60f) * xPixelsInMinute);
            dxEnd = (int) (((restinfo.timeEnd.getTimeInMillis() - begin.getTimeInMillis()) / 1000f / 60f) * xPixelsInMinute);

            // Times before the window clamp to 0, so a rest wholly earlier gets dx 0 and is
            // neither drawn nor touchable.
            if (dxBegin < 0) dxBegin = 0;
            if (dxEnd < 0) dxEnd = 0;

            dx = dxEnd - dxBegin;
            dxCenter = (dxBegin + dxEnd) / 2;


            rowBEGIN = dxBegin / xSize;
            xBEGIN = dxBegin % xSize;

            rowEND = dxEnd / xSize;
            xEND = dxEnd % xSize;

            rowCENTER = dxCenter / xSize;
            xCENTER = dxCenter % xSize;

            colBEGIN = (int) ((float) xBEGIN / ((float) xSize / 7f));
        }

        /**
         * Shifts the grabbed side by dx buffer pixels converted to whole minutes, and applies it
         * only if the result is at least 60 minutes, not shorter than lengthLimit, begins no later
         * than timeLimitBegin, and stays within the neighbour limits. Facts of either kind,
         * ghosted plans, and planned compensation or daily rests are refused.
         */
        public boolean Move(Side side, Calendar begin, int xSize, float dx) {
            if (
                    restinfo.typePossibilitie.equals(TypePossibilities.Fact)
                            ) {
                return false;
            }

            if (
                    restinfo.typePossibilitie.equals(TypePossibilities.FactGhostable)
                            ) {
                return false;
            }

            if (
                    restinfo.typePossibilitie.equals(TypePossibilities.PlanGhostable) && restinfo.Ghost
                            ) {
                return false;
            }

            if (
                    restinfo.typePossibilitie.equals(TypePossibilities.Plan) && restinfo.Ghost
                            ) {
                return false;
            }

            if (
                    restinfo.typePossibilitie.equals(TypePossibilities.Plan) && restinfo.typeRest.equals(TypeRest.Compensation)
                            ) {
                return false;
            }

            if (
                    restinfo.typePossibilitie.equals(TypePossibilities.Plan) && restinfo.typeRest.equals(TypeRest.Daily)
                            ) {
                return false;
            }


            // 25 px at 0.1 px per minute gives 250 minutes; fractions of a minute are dropped.
            float xPixelsInMinute = (float) xSize / (float) (7 * 24 * 60);
            int minute = (int) (dx / xPixelsInMinute);

            Calendar newTimeBegin = (Calendar) restinfo.timeBegin.clone();
            Calendar newTimeEnd = (Calendar) restinfo.timeEnd.clone();

            if (side.equals(Side.Begin)) {
                newTimeBegin.add(Calendar.MINUTE, minute);
            }

            if (side.equals(Side.All)) {
                newTimeBegin.add(Calendar.MINUTE, minute);
                newTimeEnd.add(Calendar.MINUTE, minute);
            }

            if (side.equals(Side.End)) {
                newTimeEnd.add(Calendar.MINUTE, minute);
            }

            int length = (int) ((newTimeEnd.getTimeInMillis() - newTimeBegin.getTimeInMillis()) / 1000f / 60f);

            if (length < 60) {
                return false;
            }

            if (length < restinfo.lengthLimit) {
                return false;
            }

            if (restinfo.timeLimitBegin != null && newTimeBegin.compareTo(restinfo.timeLimitBegin) > 0) {
                return false;
            }

            if (limitMOVELEFT != null && newTimeBegin.compareTo(limitMOVELEFT) < 0) {
                return false;
            }

            if (limitMOVERIGHT != null && newTimeEnd.compareTo(limitMOVERIGHT) > 0) {
                return false;
            }

            restinfo.modified = true;
            // Records which edges changed for the recalculator; a whole-bar move records both.
            if (!restinfo.timeBegin.equals(newTimeBegin)) restinfo.modifications.add(TypeModification.begin);
            if (!restinfo.timeEnd.equals(newTimeEnd)) restinfo.modifications.add(TypeModification.end);

            restinfo.timeBegin = newTimeBegin;
            restinfo.timeEnd = newTimeEnd;

            // Refreshes pixel positions so the next step and the next draw use the new times.
            Inforise(begin, xSize);
            return true;
        }


        /**
         * Pinch: grows or shrinks the rest about its centre by (zoom - 1) times its length, with
         * the same refusals and rules as Move.
         */
        public boolean Zoom(Calendar begin, int xSize, float zoom) {
            if (
                    restinfo.typePossibilitie.equals(TypePossibilities.Fact)
                            ) {
                return false;
            }

            if (
                    restinfo.typePossibilitie.equals(TypePossibilities.FactGhostable)
                            ) {
                return false;
            }

            if (
                    restinfo.typePossibilitie.equals(TypePossibilities.PlanGhostable) && restinfo.Ghost
                            ) {
                return false;
            }

            if (
                    restinfo.typePossibilitie.equals(TypePossibilities.Plan) && restinfo.Ghost
                            ) {
                return false;
            }

            if (
                    restinfo.typePossibilitie.equals(TypePossibilities.Plan) && restinfo.typeRest.equals(TypeRest.Compensation)
                            ) {
                return false;
            }

            if (
                    restinfo.typePossibilitie.equals(TypePossibilities.Plan) && restinfo.typeRest.equals(TypeRest.Daily)
                            ) {
                return false;
            }

            // 540 minutes at zoom 1.2 give a delta of 108, moving begin 54 minutes earlier and end
            // 54 later; odd deltas lose a minute to integer halving.
            int delta = (int) ((restinfo.length()) * (
                    zoom - 1f
            ));

            Calendar newTimeBegin = (Calendar) restinfo.timeBegin.clone();
            Calendar newTimeEnd = (Calendar) restinfo.timeEnd.clone();

            newTimeBegin.add(Calendar.MINUTE, -delta / 2);
            newTimeEnd.add(Calendar.MINUTE, delta / 2);

            int length = (int) ((newTimeEnd.getTimeInMillis() - newTimeBegin.getTimeInMillis()) / 1000f / 60f);

            if (length < 60) {
                return false;
            }

            if (length < restinfo.lengthLimit) {
                return false;
            }

            if (restinfo.timeLimitBegin != null && newTimeBegin.compareTo(restinfo.timeLimitBegin) > 0) {
                return false;
            }

            if (limitMOVELEFT != null && newTimeBegin.compareTo(limitMOVELEFT) < 0) {
                return false;
            }

            if (limitMOVERIGHT != null && newTimeEnd.compareTo(limitMOVERIGHT) > 0) {
                return false;
            }

            restinfo.modified = true;
            if (!restinfo.timeBegin.equals(newTimeBegin)) restinfo.modifications.add(TypeModification.begin);
            if (!restinfo.timeEnd.equals(newTimeEnd)) restinfo.modifications.add(TypeModification.end);

            restinfo.timeBegin = newTimeBegin;
            restinfo.timeEnd = newTimeEnd;

            Inforise(begin, xSize);
            return true;
        }


        /**
         * The single gate for dialog editing, refusing the same kinds that Move and Zoom refuse.
         */
        public boolean Setable() {
            if (
                    restinfo.typePossibilitie.equals(TypePossibilities.Fact)
                            ) {
                return false;
            }

            if (
                    restinfo.typePossibilitie.equals(TypePossibilities.FactGhostable)
                            ) {
                return false;
            }

            if (
                    restinfo.typePossibilitie.equals(TypePossibilities.PlanGhostable) && restinfo.Ghost
                            ) {
                return false;
            }

            if (
                    restinfo.typePossibilitie.equals(TypePossibilities.Plan) && restinfo.Ghost
                            ) {
                return false;
            }

            if (
                    restinfo.typePossibilitie.equals(TypePossibilities.Plan) && restinfo.typeRest.equals(TypeRest.Compensation)
                            ) {
                return false;
            }

            if (
                    restinfo.typePossibilitie.equals(TypePossibilities.Plan) && restinfo.typeRest.equals(TypeRest.Daily)
                            ) {
                return false;
            }

            return true;
        }


        /**
         * Applies dialog values after Setable and the same length, limit and neighbour rules as
         * Move; stores clones, so later picker edits of the passed calendars do not reach the
         * rest.
         */
        public boolean Set(Calendar begin, int xSize, Calendar timeBegin, Calendar timeEnd, int country) {
            if (!Setable()) {
                return false;
            }

            int length = (int) ((timeEnd.getTimeInMillis() - timeBegin.getTimeInMillis()) / 1000f / 60f);

            if (length < 60) {
                return false;
            }

            if (length < restinfo.lengthLimit) {
                return false;
            }

            if (restinfo.timeLimitBegin != null && timeBegin.compareTo(restinfo.timeLimitBegin) > 0) {
                return false;
            }

            if (limitMOVELEFT != null && timeBegin.compareTo(limitMOVELEFT) < 0) {
                return false;
            }

            if (limitMOVERIGHT != null && timeEnd.compareTo(limitMOVERIGHT) > 0) {
                return false;
            }

            restinfo.modified = true;
            if (!restinfo.timeBegin.equals(timeBegin)) restinfo.modifications.add(TypeModification.begin);
            if (!restinfo.timeEnd.equals(timeEnd)) restinfo.modifications.add(TypeModification.end);
            // A country change is recorded as its own modification.
            if (restinfo.country != country) restinfo.modifications.add(TypeModification.country);

            restinfo.timeBegin = (Calendar) timeBegin.clone();
            restinfo.timeEnd = (Calendar) timeEnd.clone();
            restinfo.country = country;

            Inforise(begin, xSize);
            return true;
        }


        /**
         * Toggles Ghost on any rest that is neither a plain Fact nor a plain Plan, such as the
         * ghostable kinds, and marks it modified; times do not change, so no Inforise is needed.
         */
        public boolean Press() {
            if (
                    restinfo.typePossibilitie.equals(TypePossibilities.Fact)
            ) {
                return false;
            }

            if (
                    restinfo.typePossibilitie.equals(TypePossibilities.Plan)
                            ) {
                return false;
            }

            restinfo.modified = true;
            restinfo.modifications.add(TypeModification.ghost);
            restinfo.Ghost = !restinfo.Ghost;

            return true;
        }

    }

}
