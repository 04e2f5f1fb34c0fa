/*
 * Draws a horizontal timeline in an Android view: typed time spans become bars of different
 * heights, info items become lines, bitmaps or captions, and a time axis carries ticks with time
 * and date labels. Initialize takes the event and info lists, colours, timezone conversions and
 * bitmaps from a CMEventDrawerHelper and builds a table of axis scales. CALCULATION reads these,
 * so Initialize is expected before the view is laid out. CALCULATION maps the visible millisecond
 * range onto pixels and fills the draw lists and tick list. onDraw paints those lists into an
 * offscreen bitmap and copies it to the screen. Drag and two-finger zoom gestures, and ZOOMTO,
 * move the visible range inside fixed bounds, then rerun CALCULATION and invalidate.
 */
package eu.renvirel.stygy.commonlibrary.MikiDrawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The view registers itself as its own touch listener, so onTouch receives its gestures.
 */
public class CMEventDrawer extends View implements View.OnTouchListener {

    /**
     * When false, onTouch returns false at once, so the view handles no gestures and they go to
     * other handlers; only Initialize sets it.
     */
    private boolean enableTouch = false;
    private boolean simpleDraw = false;
    /**
     * When true, an extra row of date labels is drawn below the time labels, and the bar area is
     * 30 pixels shorter to make room.
     */
    private boolean dateDraw = false;

    /**
     * Nastavení Drawer Helper Classy
     */
    private CMEventDrawerHelper eventDrawerHelper;
    /**
     * EVENT - Kašpárek, který je vidět
     */
    public static class Event {
        /**
         * Type plus begin and end in epoch milliseconds; CALCULATION keeps an event only when its
         * span touches the visible range.
         */
        EventType type;
        long dateBeginInMillis;
        long dateEndInMillis;

        Event(EventType pType, long pdateBeginInMillis, long pdateEndInMillis)
        {
            type = pType;
            dateBeginInMillis = pdateBeginInMillis;
            dateEndInMillis = pdateEndInMillis;
        }
    }
    /**
     * INFO - Kašpárek, který je vidět
     */
    public static class Info {
        InfoType type;
        long dateBeginInMillis;
        long dateEndInMillis;
        String caption;

        Info(InfoType pType, long pdateBeginInMillis, long pdateEndInMillis, String pCaption)
        {
            type = pType;
            dateBeginInMillis = pdateBeginInMillis;
            dateEndInMillis = pdateEndInMillis;
            caption = pCaption;
        }

        /**
         * Point info whose begin equals its end, so CALCULATION maps it to a single x position.
         */
        Info(InfoType pType, long pdateInMillis, String pCaption)
        {
            this(pType, pdateInMillis, pdateInMillis, pCaption);
        }
    }
    /**
     * EVENTDRAW - setříděný Kašpárek
     */
    private class EventDraw {
        /**
         * Pixel span of an event already clamped to the view width; CALCULATION rebuilds the whole
         * list each time it runs.
         */
        EventType type;
        int xBegin;
        int xEnd;

        EventDraw(EventType pType, int pxBegin, int pxEnd)
        {
            type = pType;
            xBegin = pxBegin;
            xEnd = pxEnd;
        }
    }
    /**
     * INFODRAW - setříděný Kašpárek
     */
    private class InfoDraw {
        InfoType type;
        int xBegin;
        int xEnd;
        String caption;

        /**
         * Takes the end before the begin, and CALCULATION passes its arguments in that order.
         */
        InfoDraw(InfoType pType, int pxEnd, int pxBegin, String pCaption)
        {
            type = pType;
            xBegin = pxBegin;
            xEnd = pxEnd;
            caption = pCaption;
        }
    }
    /**
     * Typy Kašpárků
     */
    public enum EventType {DRIVING, WORK, REST, AVAILABILITY, NOCARD};
    public enum InfoType {HAND, FERRY, COUNTRY, STAFF, OUTOFSCOPE};
    /**
     * Kašpárky, časový rozsah: min, max, použitý
     */
    private List<Event> listEvent = new ArrayList<>();
    private List<Info> listInfo = new ArrayList<>();
    /**
     * Derived lists owned by the view; only CALCULATION clears and refills them, and onDraw only
     * reads them.
     */
    private final ArrayList<EventDraw> listEventDraw = new ArrayList<>();
    private final ArrayList<InfoDraw> listInfoDraw = new ArrayList<>();
    /**
     * Visible range in milliseconds that CALCULATION stretches across the view width; pan, zoom
     * and ZOOMTO change it.
     */
    private long dateDrawMinInMillis;
    private long dateDrawMaxInMillis;
    private long dateDrawFine1InMillis, dateDrawFine2InMillis, dateDrawFine3InMillis;
    /**
     * Outer bounds for panning and zooming; Initialize sets them to the initial visible range, so
     * gestures cannot show time outside that first window.
     */
    private long dateUseMinInMillis;
    private long dateUseMaxInMillis;
    /**
     * Highlighted selection; it stays 0 to 0 until ZOOMTO is called with marker set.
     */
    private long dateSelectMinInMillis;
    private long dateSelectMaxInMillis;
    /**
     * Rozměry
     */
    private int xSize = 0;
    private int ySize = 0;
    /**
     * Pixel positions derived by CALCULATION from the selection and the three fine times, clamped
     * to the view width.
     */
    private int xSelectionBegin;
    private int xSelectionEnd;
    private int xFine1Begin;
    private int xFine2Begin;
    private int xFine3Begin;
    /**
     * Stylo
     */
    private Paint mPaintBackground;
    private Paint mPaintSelection;
    /**
     * Stylo
     */
    private Paint mPaintRest;
    private Paint mPaintAvailability;
    private Paint mPaintWork;
    private Paint mPaintDriving;
    private Paint mPaintFine12;
    private Paint mPaintFine23;
    /**
     * Stylo
     */
    private Paint mPaintTimeLine;
    private Paint mPaintTimeLineText;
    /**
     * Stylo
     */
    private Paint mPaintStaffLine;
    private Paint mPaintOutOfScopeLine;
    private Paint mPaintInfoLine;
    private Paint mPaintInfoLineText;
    /**
     * Stavy
     */
    private enum mode {none, drag, zoom};
    /**
     * Gesture state: the first finger down sets drag, a second finger sets zoom, and lifting ends
     * either one back to none.
     */
    private mode xMode = mode.none;
    /**
     * Pracovní proměnné
     */
    private OnCalendarSelectionListener mListener;
    /**
     * Offscreen drawing target, created again on every non-empty size change so it always matches
     * the view size.
     */
    private Canvas buffCanvas;
    private Bitmap buffCanvasBitmap;
    private Rect rectEVENT;
    /**
     * Ratio of the new visible length to the length at gesture start: below 1 zooms in, above 1
     * zooms out.
     */
    private float xZoom = 1.0F;
    /**
     * Pinch midpoint and finger spread recorded when the second finger goes down.
     */
    private float xCenter;
    private float dxDown;
    private float xDown;
    private float xDrag;
    /**
     * Visible range saved at ACTION_DOWN or second-finger down; DRAG and ZOOM always work from
     * this snapshot, so repeated move events do not add up.
     */
    private long dateDownMinInMillis;
    private long dateDownMaxInMillis;

    public interface OnCalendarSelectionListener {
        /**
         * Receives the time under the finger at each ACTION_DOWN, as a UTC Calendar.
         */
        void onEvent(Calendar calendar);
    }

    /**
     * Seznam setříděných zoomů
     */
    private final ArrayList<ZoomInfo> listZoomInfo = new ArrayList<>();
    /**
     * Ten zoom
     */
    private class ZoomInfo {
        long IntervalDate;
        SimpleDateFormat SimpleDateFormatDate;
        long Interval;
        int Divider1Interval;
        int Divider2Interval;
        int Divider3Interval;
        SimpleDateFormat SimpleDateFormat1;
        SimpleDateFormat SimpleDateFormat2;
        SimpleDateFormat SimpleDateFormat3;
        ZoomInfo(long pIntervalDate, SimpleDateFormat pSimpleDateFormatDate, int pInterval, int pDivider1Interval, int pDivider2Interval, int pDivider3Interval, SimpleDateFormat pSimpleDateFormat1, SimpleDateFormat pSimpleDateFormat2, SimpleDateFormat pSimpleDateFormat3)
        {
            IntervalDate = pIntervalDate;
            SimpleDateFormatDate = pSimpleDateFormatDate;
            Interval = pInterval;
            Divider1Interval = pDivider1Interval;
            Divider2Interval = pDivider2Interval;
            Divider3Interval = pDivider3Interval;
            SimpleDateFormat1 = pSimpleDateFormat1;
            SimpleDateFormat2 = pSimpleDateFormat2;
            SimpleDateFormat3 = pSimpleDateFormat3;
        }
    }
    /**
     * Seznam setříděných připravených rysek časové osy
     */
    private final ArrayList<ItemDivider> listDivider = new ArrayList<>();
    /**
     * Ta rysa
     */
    private class ItemDivider {
        int x;
        int line;
        int type;
        String text;


        ItemDivider(int px, int pline, int ptype, String ptext)
        {
            x = px;
            line = pline;
            type = ptype;
            text = ptext;
        }
    }


    //Konstruktory

    public CMEventDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor the view skips all setup, and every other method also returns early
        // there.
        if (isInEditMode()) return;

        EventDrawerCommon();
    }
    public CMEventDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;

        EventDrawerCommon();
    }
    public CMEventDrawer(Context context) {
        super(context);
        if (isInEditMode()) return;

        EventDrawerCommon();
    }




    /**
     * Creates the paints and the reusable rectangle; colours are set later by Initialize.
     */
    private void EventDrawerCommon()
    {
        rectEVENT = new Rect();

        mPaintBackground = new Paint();
        mPaintSelection = new Paint();

        mPaintFine12 = new Paint();
        mPaintFine23 = new Paint();

        mPaintRest = new Paint();
        mPaintAvailability = new Paint();
        mPaintWork = new Paint();
        mPaintDriving = new Paint();

        mPaintTimeLine = new Paint();
        mPaintTimeLineText = new Paint();

        mPaintStaffLine = new Paint();
        mPaintOutOfScopeLine = new Paint();
        mPaintInfoLine = new Paint();
        mPaintInfoLine.setStyle(Paint.Style.STROKE);
        // Info markers are drawn as dashed lines, 10 pixels on and 10 off.
        mPaintInfoLine.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        mPaintInfoLineText = new Paint();

        this.setOnTouchListener(this);
    }

    /**
     * Sets the visible range and the pan and zoom bounds to the same window, clears the selection,
     * and applies the helper's colours. It then appends the scale table rows, which are ordered by
     * growing Interval, because CALCULATION picks the first row that fits. The last parameter is
     * not read.
     */
    public void Initialize(CMEventDrawerHelper pEventDrawerHelper, long pdateDrawMinInMillis, long pdateDrawMaxInMillis, long pdateDrawFine1InMillis, long pdateDrawFine2InMillis, long pdateDrawFine3InMillis, boolean penableTouch, boolean pdateDraw, boolean pUnused)
    {
        eventDrawerHelper = pEventDrawerHelper;
        // Assigns the helper's lists themselves, so items the helper adds later appear after the
        // next CALCULATION.
        listEvent = eventDrawerHelper.listEvent;
        listInfo = eventDrawerHelper.listInfo;

        dateDrawMinInMillis = pdateDrawMinInMillis;
        dateDrawMaxInMillis = pdateDrawMaxInMillis;
        dateDrawFine1InMillis = pdateDrawFine1InMillis;
        dateDrawFine2InMillis = pdateDrawFine2InMillis;
        dateDrawFine3InMillis = pdateDrawFine3InMillis;

        dateUseMinInMillis = dateDrawMinInMillis;
        dateUseMaxInMillis = dateDrawMaxInMillis;
        dateSelectMinInMillis = 0;
        dateSelectMaxInMillis = 0;

        enableTouch = penableTouch;
        dateDraw = pdateDraw;
        simpleDraw = false;
        mPaintBackground.setColor(eventDrawerHelper.colorEventDrawerBackground);
        mPaintSelection.setColor(eventDrawerHelper.colorEventDrawerSelection);

        mPaintRest.setColor(eventDrawerHelper.colorEventRest);
        mPaintAvailability.setColor(eventDrawerHelper.colorEventAvailability);
        mPaintWork.setColor(eventDrawerHelper.colorEventWork);
        mPaintDriving.setColor(eventDrawerHelper.colorEventDriving);

        mPaintTimeLine.setColor(eventDrawerHelper.colorEventDrawerTimeLine);
        mPaintTimeLineText.setColor(eventDrawerHelper.colorEventDrawerTimeText);

        mPaintStaffLine.setColor(eventDrawerHelper.colorEventDrawerStaff);
        mPaintOutOfScopeLine.setColor(eventDrawerHelper.colorEventDrawerOutOfScope);
        mPaintInfoLine.setColor(eventDrawerHelper.colorEventDrawerInfoLine);
        mPaintInfoLineText.setColor(eventDrawerHelper.colorEventDrawerInfoText);

        mPaintFine12.setColor(eventDrawerHelper.colorEventDrawerFine12);
        mPaintFine23.setColor(eventDrawerHelper.colorEventDrawerFine23);

        final SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
        final SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Its empty pattern gives empty labels, and onDraw skips drawing empty labels, so this
        // format marks tick levels that carry no text.
        final SimpleDateFormat sdf_null = new SimpleDateFormat("", Locale.getDefault());

        sdf.setTimeZone(eventDrawerHelper.timezone);
        sdf_time.setTimeZone(eventDrawerHelper.timezone);
        sdf_null.setTimeZone(eventDrawerHelper.timezone);

        // Example: Interval 3600 s with dividers 4, 3 and 5 gives labelled ticks every 15 minutes,
        // medium ticks every 5 minutes and short ticks every minute, with a date label every 900
        // s.
        listZoomInfo.add(new ZoomInfo(900, sdf, 3600, 4, 3, 5, sdf_time, sdf_time, sdf_null));
        listZoomInfo.add(new ZoomInfo(1800, sdf, 5400, 3, 6, 5, sdf_time, sdf_time, sdf_null));
        listZoomInfo.add(new ZoomInfo(1800, sdf, 7200, 4, 3, 5, sdf_time, sdf_time, sdf_null));
        listZoomInfo.add(new ZoomInfo(3600, sdf, 10800, 3, 4, 3, sdf_time, sdf_time, sdf_null));
        listZoomInfo.add(new ZoomInfo(3600, sdf, 14400, 4, 4, 3, sdf_time, sdf_time, sdf_null));
        listZoomInfo.add(new ZoomInfo(7200, sdf, 21600, 6, 2, 3, sdf_time, sdf_time, sdf_null));

        listZoomInfo.add(new ZoomInfo(7200, sdf, 28800, 8, 2, 3, sdf_time, sdf_time, sdf_null));
        listZoomInfo.add(new ZoomInfo(14400, sdf, 43200, 12, 2, 3, sdf_time, sdf_null, sdf_null));
        listZoomInfo.add(new ZoomInfo(21600, sdf, 64800, 18, 2, 2, sdf_time, sdf_null, sdf_null));
        listZoomInfo.add(new ZoomInfo(43200, sdf, 86400, 12, 2, 2, sdf_time, sdf_null, sdf_null));

        listZoomInfo.add(new ZoomInfo(86400, sdf, 129600, 18, 2, 2, sdf_time, sdf_null, sdf_null));
        listZoomInfo.add(new ZoomInfo(86400, sdf, 172800, 12, 4, 2, sdf_time, sdf_null, sdf_null));
        listZoomInfo.add(new ZoomInfo(86400, sdf, 259200, 12, 2, 3, sdf_time, sdf_null, sdf_null));
        listZoomInfo.add(new ZoomInfo(86400, sdf, 345600, 12, 4, 0, sdf_time, sdf_null, sdf_null));
        listZoomInfo.add(new ZoomInfo(86400, sdf, 604800, 14, 2, 0, sdf_time, sdf_null, sdf_null));

        // These rows have IntervalDate 0, so there is no separate date row; the long ticks are
        // labelled with the short date instead of the time.
        listZoomInfo.add(new ZoomInfo(0, sdf_null, 864000, 10, 4, 0, sdf, sdf_null, sdf_null));
        listZoomInfo.add(new ZoomInfo(0, sdf_null, 1209600, 7, 2, 0, sdf, sdf_null, sdf_null));
        listZoomInfo.add(new ZoomInfo(0, sdf_null, 1814400, 7, 3, 0, sdf, sdf_null, sdf_null));
        listZoomInfo.add(new ZoomInfo(0, sdf_null, 2419200, 7, 4, 0, sdf, sdf_null, sdf_null));
        listZoomInfo.add(new ZoomInfo(0, sdf_null, 31449600, 13, 4, 0, sdf, sdf_null, sdf_null));

        // Runs the mapping at once in case the view already has a size; invalidate then schedules
        // onDraw.
        CALCULATION();
        invalidate();
    }
    public void Initialize(CMEventDrawerHelper pEventDrawerHelper, long pdateMinInMillis)
    {
        // Shows a one-day window from the given start, with no fine bands, no touch and no date
        // row.
        Initialize(pEventDrawerHelper, pdateMinInMillis, pdateMinInMillis + 86400*1000l, 0, 0, 0, false, false, true);
    }
    public void setCustomEventListener(OnCalendarSelectionListener eventListener)
    {
        mListener = eventListener;
    }




    /**
     * onSizeChanged
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isInEditMode()) return;

        // Zero sizes are skipped because a bitmap cannot be created with a zero width or height.
        if (w > 0 && h > 0) {
            xSize = w;
            ySize = h;
            buffCanvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            buffCanvas = new Canvas();
            buffCanvas.setBitmap(buffCanvasBitmap);
            CALCULATION();
        }
    }
    /**
     * onTouch
     */
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (isInEditMode()) return true;
        if (!enableTouch) return false;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                xMode = mode.drag;
                xDown = event.getX();
                // Saves the range at touch-down so that moves and xDownToCalendar measure against
                // it.
                dateDownMinInMillis = dateDrawMinInMillis;
                dateDownMaxInMillis = dateDrawMaxInMillis;

                if (mListener != null) {
                    // The listener fires on every touch-down, even when the touch goes on to
                    // become a drag.
                    mListener.onEvent(xDownToCalendar());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (xMode == mode.drag) {
                    xMode = mode.none;
                    final float xUp = event.getX();
                    // A positive xDrag means the finger moved left, and DRAG then shifts the
                    // window to later times.
                    xDrag = xDown - xUp;
                    DRAG();
                    CALCULATION();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom starts only when exactly two fingers are down; further fingers change
                // nothing.
                if (event.getPointerCount() == 2) {
                    xMode = mode.zoom;

                    MotionEvent.PointerCoords coords1 = new MotionEvent.PointerCoords();
                    MotionEvent.PointerCoords coords2 = new MotionEvent.PointerCoords();
                    event.getPointerCoords(0, coords1);
                    event.getPointerCoords(1, coords2);
                    dxDown = Math.abs(coords2.x - coords1.x);
                    xCenter = (coords1.x + coords2.x) / 2;
                    dateDownMinInMillis = dateDrawMinInMillis;
                    dateDownMaxInMillis = dateDrawMaxInMillis;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (xMode == mode.zoom) {
                    if (event.getPointerCount() == 2) {
                        xMode = mode.none;

                        MotionEvent.PointerCoords coords1 = new MotionEvent.PointerCoords();
                        MotionEvent.PointerCoords coords2 = new MotionEvent.PointerCoords();
                        event.getPointerCoords(0, coords1);
                        event.getPointerCoords(1, coords2);
                        float dx = Math.abs(coords2.x - coords1.x);

                        // Fingers spreading apart make dx larger than dxDown, so xZoom drops below
                        // 1 and the range shrinks.
                        xZoom = dxDown / dx;

                        // Caps zoom-in at 5 mm per minute of time. Scaling xZoom by mmPerMinute/5
                        // brings the result back to exactly 5 mm per minute. Example: a 1000 px
                        // view at 400 dpi is 63.5 mm wide, and 5 mm per minute is 7200 mm per day,
                        // so the narrowest window is about 12.7 minutes.
                        final double DaySize = DaySizeInMM((dateDrawMaxInMillis - dateDrawMinInMillis) * xZoom);
                        final double mmPerDeskMinute = 5;
                        double mmPerMinute = (DaySize / 24) / 60;
                        if (mmPerMinute > mmPerDeskMinute) {
                            xZoom = (float) (xZoom * (mmPerMinute / mmPerDeskMinute));
                        }


                        ZOOM();
                        CALCULATION();
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (xMode == mode.drag) {
                    final float xMove = event.getX();
                    xDrag = xDown - xMove;
                    DRAG();
                    CALCULATION();
                    invalidate();
                }
                // Does the same zoom and cap as on pointer up, but live on every move, so the view
                // follows the pinch.
                if (xMode == mode.zoom) {
                    if (event.getPointerCount() == 2) {
                        MotionEvent.PointerCoords coords1 = new MotionEvent.PointerCoords();
                        MotionEvent.PointerCoords coords2 = new MotionEvent.PointerCoords();
                        event.getPointerCoords(0, coords1);
                        event.getPointerCoords(1, coords2);
                        float dx = Math.abs(coords2.x - coords1.x);

                        xZoom = dxDown / dx;

                        final double DaySize = DaySizeInMM((dateDrawMaxInMillis - dateDrawMinInMillis) * xZoom);
                        final double mmPerDeskMinute = 5;
                        double mmPerMinute = (DaySize / 24) / 60;
                        if (mmPerMinute > mmPerDeskMinute) {
                            xZoom = (float) (xZoom * (mmPerMinute / mmPerDeskMinute));
                        }


                        ZOOM();
                        CALCULATION();
                        invalidate();
                    }
                }
                break;
            default:
                // Other actions, such as cancel, are left unhandled and do not change the mode.
                return false;
        }

        return true;
    }
    /**
     * onDraw
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) return;

        // dayLineHeight is the baseline of the bars and the axis, and offset is the space kept
        // above the tallest bar for info markers. Example: ySize 410 without a date row gives a
        // baseline of 360 and a maximum height of 250. DRIVING is then 250, WORK 166, AVAILABILITY
        // 83 and REST 41 pixels tall.
        int dayLineHeight;
        final int offset;
        if (!simpleDraw) {
            if (dateDraw) {
                dayLineHeight = ySize - 80;
                offset = 110;
            } else {
                dayLineHeight = ySize - 50;
                offset = 110;
            }
        } else {
            dayLineHeight = ySize;
            offset = 20;
        }
        final int maxTypeHeight = dayLineHeight - offset;

        final int lowTypeHeight_1_3 = maxTypeHeight / 3;
        final int lowTypeHeight = lowTypeHeight_1_3 * 2;
        final int highTypeHeight = lowTypeHeight / 2;
        final int midTypeHeight = highTypeHeight / 2;

        // The buffer exists only after the first non-empty onSizeChanged; until then nothing is
        // drawn.
        if (buffCanvas == null) return;
        buffCanvas.drawPaint(mPaintBackground);

        // Types are drawn from lowest to tallest bar, and types later in this order paint over
        // earlier ones where their spans overlap.
        final EventType[] typeOrder = {EventType.REST, EventType.AVAILABILITY, EventType.WORK, EventType.DRIVING, EventType.NOCARD};

        for (EventType type : typeOrder)
        {
            for (EventDraw item : listEventDraw)
            {
                if (item.type.equals(type)){
                    switch(item.type){
                        case REST:
                            rectEVENT.left = item.xBegin;
                            rectEVENT.right = item.xEnd;
                            rectEVENT.top = dayLineHeight - midTypeHeight;
                            rectEVENT.bottom = dayLineHeight;
                            buffCanvas.drawRect(rectEVENT, mPaintRest);
                            break;
                        case AVAILABILITY:
                            rectEVENT.left = item.xBegin;
                            rectEVENT.right = item.xEnd;
                            rectEVENT.top = dayLineHeight - highTypeHeight;
                            rectEVENT.bottom = dayLineHeight;
                            buffCanvas.drawRect(rectEVENT, mPaintAvailability);
                            break;
                        case WORK:
                            rectEVENT.left = item.xBegin;
                            rectEVENT.right = item.xEnd;
                            rectEVENT.top = dayLineHeight - lowTypeHeight_1_3 * 2;
                            rectEVENT.bottom = dayLineHeight;
                            buffCanvas.drawRect(rectEVENT, mPaintWork);
                            break;
                        case DRIVING:
                            rectEVENT.left = item.xBegin;
                            rectEVENT.right = item.xEnd;
                            rectEVENT.top = dayLineHeight - maxTypeHeight;
                            rectEVENT.bottom = dayLineHeight;
                            buffCanvas.drawRect(rectEVENT, mPaintDriving);
                            break;
                        case NOCARD:
                            rectEVENT.left = item.xBegin;
                            rectEVENT.right = item.xEnd;
                            rectEVENT.top = dayLineHeight - maxTypeHeight;
                            rectEVENT.bottom = dayLineHeight;
                            // NOCARD spans are filled with the background colour at full height,
                            // which blanks out any bars drawn beneath them.
                            buffCanvas.drawRect(rectEVENT, mPaintBackground);
                            break;
                    }
                }
            }
        }

        // The selection is drawn after the bars, from y 4 down to the baseline, so it lies on top
        // of them.
        rectEVENT.left = xSelectionBegin;
        rectEVENT.right = xSelectionEnd;
        rectEVENT.top = 4;
        rectEVENT.bottom = dayLineHeight;
        buffCanvas.drawRect(rectEVENT, mPaintSelection);

        // All three fine positions are 0 only when CALCULATION found no fine times, and then the
        // two bands are skipped.
        if (xFine1Begin != 0 || xFine2Begin != 0 || xFine3Begin != 0)
        {
            rectEVENT.left = xFine1Begin;
            rectEVENT.right = xFine2Begin;
            rectEVENT.top = 4;
            rectEVENT.bottom = dayLineHeight;
            buffCanvas.drawRect(rectEVENT, mPaintFine12);

            rectEVENT.left = xFine2Begin;
            rectEVENT.right = xFine3Begin;
            rectEVENT.top = 4;
            rectEVENT.bottom = dayLineHeight;
            buffCanvas.drawRect(rectEVENT, mPaintFine23);
        }

        if (!simpleDraw)
        {
            mPaintTimeLine.setStrokeWidth(5);
            mPaintInfoLine.setStrokeWidth(3);

            // The staff line width is a fifth of the REST bar height, so it scales with the view
            // height.
            mPaintStaffLine.setStrokeWidth(midTypeHeight / 5);
            mPaintOutOfScopeLine.setStrokeWidth(30);
            mPaintTimeLineText.setTextSize(32);
            mPaintInfoLineText.setTextSize(32);

            final InfoType[] infotypeOrder = {InfoType.STAFF, InfoType.OUTOFSCOPE, InfoType.HAND, InfoType.FERRY, InfoType.COUNTRY};

            for (InfoType type : infotypeOrder)
            {
                for (InfoDraw item : listInfoDraw)
                {
                    if (item.type.equals(type)) {
                        switch (item.type) {
                            case STAFF:
                                // Drawn half a stroke above the baseline so the thick line lies
                                // just inside the bars, not across the axis.
                                buffCanvas.drawLine(item.xBegin, dayLineHeight - mPaintStaffLine.getStrokeWidth() / 2, item.xEnd, dayLineHeight - mPaintStaffLine.getStrokeWidth() / 2, mPaintStaffLine);
                                break;
                            case OUTOFSCOPE:
                                // Drawn half a stroke below the baseline, so the 30 pixel band
                                // sits under the axis.
                                buffCanvas.drawLine(item.xBegin, dayLineHeight + mPaintOutOfScopeLine.getStrokeWidth() / 2, item.xEnd, dayLineHeight + mPaintOutOfScopeLine.getStrokeWidth() / 2, mPaintOutOfScopeLine);
                                break;
                            case HAND:
                                // Point markers use only xBegin: a dashed line runs up from the
                                // baseline to a fixed height, 6 for HAND, 40 for FERRY and 74 for
                                // COUNTRY, and an icon or caption sits there.
                                buffCanvas.drawLine(item.xBegin, dayLineHeight, item.xBegin, 6, mPaintInfoLine);
                                buffCanvas.drawBitmap(eventDrawerHelper.bmpFinger, item.xBegin + 4, 6, null);
                                break;
                            case FERRY:
                                buffCanvas.drawLine(item.xBegin, dayLineHeight, item.xBegin, 40, mPaintInfoLine);
                                buffCanvas.drawBitmap(eventDrawerHelper.bmpFerry, item.xBegin + 4, 40, null);
                                break;
                            case COUNTRY:
                                buffCanvas.drawLine(item.xBegin, dayLineHeight, item.xBegin, 74, mPaintInfoLine);
                                buffCanvas.drawText(item.caption, item.xBegin + 4, offset - 10, mPaintInfoLineText);
                                break;
                        }
                    }
                }
            }
            // The axis is drawn after the info lines so that it stays visible on top of them.
            buffCanvas.drawLine(0, dayLineHeight, xSize, dayLineHeight, mPaintTimeLine);

            for (ItemDivider I : listDivider)
            {
                if (I.type == 1) buffCanvas.drawLine(I.x, dayLineHeight, I.x, dayLineHeight+20, mPaintTimeLine);
                if (I.type == 2) buffCanvas.drawLine(I.x, dayLineHeight, I.x, dayLineHeight+15, mPaintTimeLine);
                if (I.type == 3) buffCanvas.drawLine(I.x, dayLineHeight, I.x, dayLineHeight+10, mPaintTimeLine);
                // Labels are centred on their tick by subtracting half the measured text width.
                if (I.line == 1 && !I.text.equals("")) buffCanvas.drawText(I.text, I.x - mPaintTimeLineText.measureText(I.text) / 2, dayLineHeight+45, mPaintTimeLineText);
                if (dateDraw && I.line == 2 && !I.text.equals("")) buffCanvas.drawText(I.text, I.x - mPaintTimeLineText.measureText(I.text) / 2, dayLineHeight+75, mPaintTimeLineText);
            }
        }

        // Copies the finished buffer to the screen in one call.
        canvas.drawBitmap(buffCanvasBitmap, 0, 0, mPaintBackground);
    }

    /**
     * Returns millimetres of screen per day of time at the current width. Example: 1000 px at 400
     * dpi showing one day gives 1000 px per day times 0.0635 mm per pixel, or 63.5 mm per day.
     */
    private double DaySizeInMM(double msec)
    {
        double mmPerPixels = 25.4 / getResources().getDisplayMetrics().xdpi;
        double days = msec / 1000.0 / 60.0 / 60.0 / 24.0;
        double pxPerDay = (double) (xSize) / days;
        double mmPerDay = pxPerDay * mmPerPixels;
        return mmPerDay;
    }

    private void CALCULATION()
    {
        // Linear map x = a*t + b that sends dateDrawMinInMillis to 0 and dateDrawMaxInMillis to
        // xSize-1. Example: with a width of 1001 and a 6 hour range, a time 3 hours in maps to x
        // 500.
        final long graphMin = 0;
        final long graphMax = xSize - 1;

        final double ms = dateDrawMaxInMillis - dateDrawMinInMillis;
        final double a = (double) (graphMax - graphMin) / ms;
        final double b = (-1) * a * dateDrawMinInMillis + graphMin;

        listEventDraw.clear();
        for (Event item : listEvent) {
            double dd1 = item.dateBeginInMillis;
            double dd2 = item.dateEndInMillis;

            // Keeps any span that overlaps the range and clamps its ends to the view, so spans
            // that reach outside are cut at the edges.
            if ((dd2 >= dateDrawMinInMillis) && (dd1 <= dateDrawMaxInMillis)) {
                int xBegin = (int) Math.max(Math.round((dd1) * a + b), graphMin);
                int xEnd = (int) Math.min(Math.round((dd2) * a + b), graphMax);

                // A span that rounds to zero width is widened to one pixel so it is still drawn.
                if (xEnd == xBegin) xEnd = xBegin + 1;

                listEventDraw.add(new EventDraw(item.type, xBegin, xEnd));
            }
        }

        listInfoDraw.clear();
        for (Info item : listInfo)
        {
            double dd1 = item.dateBeginInMillis;
            double dd2 = item.dateEndInMillis;

            if ((dd2 >= dateDrawMinInMillis) && (dd1 <= dateDrawMaxInMillis)) {
                // Info ends are clamped like events but get no minimum width, because point
                // markers use only xBegin.
                int xBegin = (int) Math.max(Math.round((dd1) * a + b), graphMin);
                int xEnd = (int) Math.min(Math.round((dd2) * a + b), graphMax);

                listInfoDraw.add(new InfoDraw(item.type, xEnd, xBegin, item.caption));
            }
        }

        // Both selection ends are clamped into the view, so a selection wholly outside the range
        // collapses to zero width at an edge.
        xSelectionBegin = (int) Math.min(Math.max(Math.round((dateSelectMinInMillis) * a + b), graphMin), graphMax);
        xSelectionEnd = (int) Math.max(Math.min(Math.round((dateSelectMaxInMillis) * a + b), graphMax), graphMin);

        if (dateDrawFine1InMillis == 0 && dateDrawFine2InMillis == 0 && dateDrawFine3InMillis == 0)
        {
            xFine1Begin = 0;
            xFine2Begin = 0;
            xFine3Begin = 0;
        }
        else
        {
            xFine1Begin = (int) Math.min(Math.max(Math.round((dateDrawFine1InMillis) * a + b), graphMin), graphMax);
            xFine2Begin = (int) Math.min(Math.max(Math.round((dateDrawFine2InMillis) * a + b), graphMin), graphMax);
            xFine3Begin = (int) Math.min(Math.max(Math.round((dateDrawFine3InMillis) * a + b), graphMin), graphMax);
        }

        // Picks the first row whose threshold 2.4192E07/Interval is at most the current mm per
        // day; thresholds fall as Interval grows, so closer zoom picks finer rows. Example: at
        // 63.5 mm per day, the 345600 row needs 70 and fails, while the 604800 row needs 40 and is
        // chosen. If no row fits, zi is left at the last row.
        double DaySize = DaySizeInMM(ms);
        ZoomInfo zi = null;
        for (int i = 0; i < listZoomInfo.size(); i++)
        {
            zi = listZoomInfo.get(i);
            if (DaySize >= 2.4192E07 / (double) zi.Interval)
            {
                break;
            }
        }

        listDivider.clear();
        if (zi != null) {
            if (zi.Interval != 0) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                final SimpleDateFormat sdf1 = zi.SimpleDateFormat1;
                final SimpleDateFormat sdf2 = zi.SimpleDateFormat2;
                final SimpleDateFormat sdf3 = zi.SimpleDateFormat3;

                int divider = zi.Divider1Interval;
                if (divider != 0) {
                    // Spacing of long ticks in milliseconds; Interval is a long, so the
                    // multiplication is done in long. Example: 3600 s over 4 gives 900000 ms.
                    long dif = (1000 * zi.Interval) / divider;

                    long __minmsec = eventDrawerHelper.TZToTz(dateDrawMinInMillis);
                    long __maxmsec = eventDrawerHelper.TZToTz(dateDrawMaxInMillis);
                    // Tick times are aligned to multiples of dif after the TZToTz conversion of
                    // the range ends, so the first tick falls at or before the visible start and
                    // may get a negative x.
                    long round = __minmsec / dif;
                    long __msec = round * dif;
                    while (__msec <= __maxmsec) {
                        // Each aligned time is converted back with tzToTz before it is formatted
                        // and placed, so labels and positions use the same time as the events.
                        long mss = eventDrawerHelper.tzToTz(__msec);
                        calendar.setTimeInMillis(mss);
                        String label = sdf1.format(calendar.getTime()).replace(" ", "");
                        int x = (int) Math.round(mss * a + b);
                        listDivider.add(new ItemDivider(x, 1, 1, label));
                        __msec += dif;
                    }

                    divider = zi.Divider2Interval;
                    if (divider != 0) {
                        // Each finer level divides the spacing of the level above and starts again
                        // from the range start, so its ticks also fall on the coarser tick
                        // positions.
                        dif = dif / divider;

                        round = __minmsec / dif;
                        __msec = round * dif;
                        while (__msec <= __maxmsec) {
                            long mss = eventDrawerHelper.tzToTz(__msec);
                            calendar.setTimeInMillis(mss);
                            String label = sdf2.format(calendar.getTime()).replace(" ", "");
                            int x = (int) Math.round(mss * a + b);
                            listDivider.add(new ItemDivider(x, 1, 2, label));
                            __msec += dif;
                        }

                        divider = zi.Divider3Interval;
                        if (divider != 0) {
                            dif = dif / divider;

                            round = __minmsec / dif;
                            __msec = round * dif;
                            while (__msec <= __maxmsec) {
                                long mss = eventDrawerHelper.tzToTz(__msec);
                                calendar.setTimeInMillis(mss);
                                String label = sdf3.format(calendar.getTime()).replace(" ", "");
                                int x = (int) Math.round(mss * a + b);
                                listDivider.add(new ItemDivider(x, 1, 3, label));
                                __msec += dif;
                            }
                        }
                    }
                }
            }

            if (zi.IntervalDate != 0)
            {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                long msec_date = zi.IntervalDate * 1000L;
                final SimpleDateFormat sdf_date = zi.SimpleDateFormatDate;

                long __minmsec = eventDrawerHelper.TZToTz(dateDrawMinInMillis);
                long __maxmsec = eventDrawerHelper.TZToTz(dateDrawMaxInMillis);

                long round = __minmsec / msec_date;
                long __msec = round * msec_date;
                while (__msec <= __maxmsec)
                {
                    long mss = eventDrawerHelper.tzToTz(__msec);
                    calendar.setTimeInMillis(mss);
                    String label = sdf_date.format(calendar.getTime()).replace(" ", "");
                    int x = (int) Math.round(mss * a + b);
                    listDivider.add(new ItemDivider(x, 2, 3, label));
                    __msec += msec_date;
                }
            }


        }

    }
    /**
     * Shifts the range saved at touch-down by the dragged fraction of the width. Example: a 6 hour
     * range from 9:00 on a 1000 px view, dragged 250 px left, moves 1.5 hours to 10:30 to 16:30.
     */
    private void DRAG()
    {
        final double dms = dateDownMaxInMillis - dateDownMinInMillis;
        final double ms = (xDrag / xSize) * dms;

        dateDrawMinInMillis = Math.round(dateDownMinInMillis + (ms));
        dateDrawMaxInMillis = Math.round(dateDownMaxInMillis + (ms));

        // A window that runs past a bound is pushed back inside while keeping its length: with a
        // maximum of 16:00, the example above becomes 10:00 to 16:00.
        long dif = dateUseMinInMillis - dateDrawMinInMillis;
        if (dif > 0)
        {
            dateDrawMinInMillis = dateUseMinInMillis;
            dateDrawMaxInMillis = dateDrawMaxInMillis + dif;

        }
        dif = dateDrawMaxInMillis - dateUseMaxInMillis;
        if (dif > 0)
        {
            dateDrawMaxInMillis = dateUseMaxInMillis;
            dateDrawMinInMillis = dateDrawMinInMillis - dif;
        }
        // If the window still sticks out after both pushes, it is longer than the bounds allow,
        // and it is reset to the full bounds.
        dif = dateUseMinInMillis - dateDrawMinInMillis;
        long difMax = dateDrawMaxInMillis - dateUseMaxInMillis;
        if (dif > 0 || difMax > 0)
        {
            dateDrawMinInMillis = dateUseMinInMillis;
            dateDrawMaxInMillis = dateUseMaxInMillis;
        }
    }
    /**
     * Zooms around the time that was under the pinch midpoint at gesture start, scaling each side
     * by xZoom. Example: a 9:00 to 15:00 range, a midpoint at 250 of 1000 px and xZoom 0.5 give
     * 10:30 as the centre and 9:45 to 12:45 as the new range. Each end is then clamped to its
     * bound on its own, so the window may become shorter rather than shift.
     */
    private void ZOOM()
    {
        final long dms = dateDownMaxInMillis - dateDownMinInMillis;
        final double ms_dd = dateDownMinInMillis + ((double) dms * (xCenter / xSize));
        final double ms_xb = (ms_dd - dateDownMinInMillis);
        final double ms_xe = (dateDownMaxInMillis - ms_dd);

        dateDrawMinInMillis = Math.round(ms_dd - ms_xb * xZoom);
        dateDrawMaxInMillis = Math.round(ms_dd + ms_xe * xZoom);

        if (dateDrawMinInMillis < dateUseMinInMillis)
        {
            dateDrawMinInMillis = dateUseMinInMillis;
        }
        if (dateDrawMaxInMillis > dateUseMaxInMillis)
        {
            dateDrawMaxInMillis = dateUseMaxInMillis;
        }
    }

    /**
     * Centres the view on the given span, with half a window equal to the span length but at least
     * 30 minutes. Example: 10:00 to 11:00 gives 9:30 to 11:30. When marker is set, the span is
     * also stored as the highlighted selection.
     */
    public void ZOOMTO(long pDateSelectMinInMillis, long pDateSelectMaxInMillis, boolean marker)
    {
        if (marker)
        {
            dateSelectMinInMillis = pDateSelectMinInMillis;
            dateSelectMaxInMillis = pDateSelectMaxInMillis;
        }

        long __tmpdateDrawMinInMillis;
        long __tmpdateDrawMaxInMillis;
        long center_ms = (pDateSelectMinInMillis + pDateSelectMaxInMillis) / 2;
        long minSize = 30*60*1000;
        long size_ms = pDateSelectMaxInMillis - pDateSelectMinInMillis;
        if (size_ms < minSize) size_ms = minSize;
        __tmpdateDrawMinInMillis = center_ms - size_ms;
        __tmpdateDrawMaxInMillis = center_ms + size_ms;
        dateDrawMinInMillis = __tmpdateDrawMinInMillis;
        dateDrawMaxInMillis = __tmpdateDrawMaxInMillis;
        // Ends are clamped to the bounds on their own, so near a bound the window shrinks instead
        // of shifting.
        if (dateDrawMinInMillis < dateUseMinInMillis)
        {
            dateDrawMinInMillis = dateUseMinInMillis;
        }
        if (dateDrawMaxInMillis > dateUseMaxInMillis)
        {
            dateDrawMaxInMillis = dateUseMaxInMillis;
        }
        CALCULATION();
        invalidate();
    }

    /**
     * Turns the touch-down x into a time, using the range saved at touch-down; the result is a UTC
     * Calendar.
     */
    private Calendar xDownToCalendar()
    {
        final long dms = dateDownMaxInMillis - dateDownMinInMillis;
        final double ms = dateDownMinInMillis + ((double) dms * (xDown / xSize));

        final long msec = Math.round(ms);
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(msec);
        return calendar;
    }


}
