/*
 * Turns a driver's event list (particular.DynamicEvents, plus its LastDownloadTime) into the data
 * that a timeline view and a row list need. Each constructor does three things in order. It loads
 * colours and icons from resources, picks a time zone from the latest non-zero vehicle country
 * code, and then fills listEvent and listInfo with activity spans and markers. The four-argument
 * constructor also builds listSimpleDriverEvent for a date window. That step needs timezone to be
 * set already, and it copies the colour and icon fields into each row. An activity span ends at
 * the next activity event, or at the last download time, or at the current time when neither
 * exists.
 */
package eu.renvirel.stygy.commonlibrary.MikiDrawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolUtc;
import eu.renvirel.stygy.commonlibrary.R;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DriverEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CMEventDrawerHelper {

    /**
     * Zone returned by CalcTimeZone; row times and dates are formatted in it, and tzToTz and
     * TZToTz shift instants by its offset.
     */
    public TimeZone timezone;
    /**
     * Timeline spans: one per activity of non-zero length, plus NOCARD spans. Only
     * ConvertForEventDrawer fills this list, and its out-of-scope pass reads it back.
     */
    List<CMEventDrawer.Event> listEvent = new ArrayList<>();
    /**
     * Timeline markers of type HAND, STAFF, FERRY, COUNTRY and OUTOFSCOPE. The NOCARD pass reads
     * them back to suppress spans that start near an existing marker.
     */
    List<CMEventDrawer.Info> listInfo = new ArrayList<>();
    /**
     * Rows for the event list; this stays empty when the three-argument constructor is used.
     */
    List<SimpleDriverEvent> listSimpleDriverEvent = new ArrayList<>();

    /**
     * Builds only the timeline data; no list rows are produced.
     */
    public CMEventDrawerHelper(Context context, CreateDriverEventList_smart particular) {
        initResources(context);
        timezone = CalcTimeZone(particular);
        ConvertForEventDrawer(particular,listEvent, listInfo);
    }

    /**
     * dateFrom and dateTo are millisecond instants; ConvertForEventList shifts them with tzToTz
     * before comparing them against event times.
     */
    public CMEventDrawerHelper(Context context, CreateDriverEventList_smart particular, long dateFrom, long dateTo) {
        initResources(context);
        timezone = CalcTimeZone(particular);
        ConvertForEventDrawer(particular,listEvent, listInfo);
        ConvertForEventList(particular, listSimpleDriverEvent, dateFrom, dateTo);
    }

    /**
     * Walks the events in their stored order and gives each one an end time. It then adds a row
     * for every event that overlaps the window, and puts a day header row in front of the first
     * row whose short date differs from the previous row's.
     */
    private  void ConvertForEventList(CreateDriverEventList_smart particular, List<SimpleDriverEvent> listSimpleDriverEvent, long startTime, long stopTime) {

        Calendar c1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c1.setTimeInMillis(startTime);

        // dayFirst is formatted in the device default zone, while row dates below use the
        // helper's zone.
        String dayFirst = new SimpleDateFormat("yyyyMMdd", Locale.US).format(c1.getTime());

        // With the UTC offset always zero, each bound becomes the bound minus the helper zone's
        // offset; at +1 h (3,600,000 ms), a bound of 10:00 becomes 09:00.
        long tmpStartTime = tzToTz(startTime);
        long tmpStopTime = tzToTz(stopTime);

        // Three formatters in the helper zone: df gives the row time, dateDF gives the short date
        // used both as header text and to detect a day change, and dayDF gives a sortable yyyyMMdd
        // string that is compared with dayFirst.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        df.setTimeZone(timezone);

        DateFormat dateDF = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
        dateDF.setTimeZone(timezone);

        SimpleDateFormat dayDF = new SimpleDateFormat("yyyyMMdd", Locale.US);
        dayDF.setTimeZone(timezone);

        // Empty at the start, so the first row inside the window always goes through the header
        // check.
        String dateCompare = "";

        ArrayList<DriverEvent> events = particular.DynamicEvents;
        Calendar lastDownloadTime = particular.LastDownloadTime;

        for (int i = 0; i < events.size(); i++) {
            DriverEvent currentEvent = events.get(i);
            long currentTime = currentEvent.time.getTimeInMillis();
            DriverEvent nextEvent = null;

            // An activity looks ahead for the next activity event to find its end. Every other
            // type points nextEvent at itself, so nextTime equals currentTime and only the
            // zero-length branch of the window test applies.
            switch(currentEvent.type) {
                case Driving:
                case Working:
                case Availability:
                case Rest:
                    // The loop stops once nextEvent stays non-null; a non-activity event is reset
                    // to null so the scan goes on past it.
                    for (int n = i + 1; nextEvent == null && n < events.size(); n++) {
                        nextEvent = events.get(n);
                        switch (nextEvent.type) {
                            case Driving:
                            case Working:
                            case Availability:
                            case Rest:
                                break;
                            default:
                                nextEvent = null;
                                break;
                        }
                    }
                    break;
                default:
                    nextEvent = currentEvent;
                    break;
            }

            long nextTime = 0;

            // The last activity in the list has no successor. It ends at LastDownloadTime, or at
            // the current instant when that is null, which gives an open span up to now.
            if (nextEvent != null) {
                nextTime = nextEvent.time.getTimeInMillis();
            } else {
                nextTime = lastDownloadTime != null ? lastDownloadTime.getTimeInMillis() : 0;

                if (lastDownloadTime == null) {
                    nextTime =  Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
                }
            }

            // A span with length is kept only when it ends strictly after the window start and
            // begins before the stop. A point event is kept from the start onward. With a
            // 08:00–16:00 window, a rest from 06:00 to 08:00 is dropped, while a ferry at exactly
            // 08:00 is kept.
            if ((nextTime != currentTime && nextTime > tmpStartTime && currentTime < tmpStopTime) || (nextTime == currentTime && nextTime >= tmpStartTime && currentTime < tmpStopTime)) {
                String currentTimeS, currentTimeC = "";

                currentTimeS = df.format(currentEvent.time.getTime());
                currentTimeC = dateDF.format(currentEvent.time.getTime());

                if (!currentTimeC.equals(dateCompare)) {
                    // The header is also gated by comparing the row's calendar day against
                    // dayFirst.
                    if (dayDF.format(currentEvent.time.getTime()).compareTo(dayFirst) >= 0) {
                        // Day header row: a placeholder DriverEvent with Null type, card and
                        // staff, a duration of 24*60 = 1440 minutes, the short date as text, no
                        // icons, the day colour and light text.
                        listSimpleDriverEvent.add(new SimpleDriverEvent(new DriverEvent(Calendar.getInstance(), DriverEvent.DriverEventType.Null, 0, DriverEvent.CardStatementType.Null, DriverEvent.StaffType.Null), (24 * 60), currentTimeC, null, null, "", colorEventListDay, colorEventListTextLight));
                    }
                }

                switch (currentEvent.type) {
                    case Driving:
                    case Working:
                    case Availability:
                    case Rest:
                        // The span is converted from milliseconds to seconds and then split into
                        // whole hours and leftover minutes. No modulo is applied, so a span longer
                        // than a day shows an hour count above 24.
                        long dt = nextTime - currentTime;
                        String dts = "";
                        int dtInMinutes = 0;

                        dt /= 1000;
                        dtInMinutes = (int) (dt / CAccessories.OneMinute);
                        long numhours = dt / CAccessories.OneHour;
                        long remaining3600 = dt - (numhours * CAccessories.OneHour);
                        long numminutes = remaining3600 / CAccessories.OneMinute;

                        dts = String.format(Locale.getDefault(), "%02d:%02d", numhours, numminutes);

                        Drawable image1 = null;
                        int background = 0;

                        // The type picks the first icon and the row background; the checks are
                        // independent, and only one can match a given type.
                        if (currentEvent.type.equals(DriverEvent.DriverEventType.Driving)) {
                            image1 = imageDriving;
                            background = colorEventDriving;
                        }

                        if (currentEvent.type.equals(DriverEvent.DriverEventType.Working)) {
                            image1 = imageWorking;
                            background = colorEventWork;
                        }

                        if (currentEvent.type.equals(DriverEvent.DriverEventType.Availability)) {
                            image1 = imageAvailability;
                            background = colorEventAvailability;
                        }

                        if (currentEvent.type.equals(DriverEvent.DriverEventType.Rest)) {
                            image1 = imageRest;
                            background = colorEventRest;
                        }

                        // Second icon: crew without a card shows a finger, anyone else without a
                        // card shows the no-card icon, and crew with a card shows the staff icon.
                        // A single driver with an inserted card gets none.
                        Drawable image2 = null;

                        if (currentEvent.card_statement.equals(DriverEvent.CardStatementType.NotInserted)) {
                            if (currentEvent.staff.equals(DriverEvent.StaffType.Crew)) {
                                image2 = imageFinger;
                            } else {
                                image2 = imageNoCard;
                            }
                        } else if (currentEvent.card_statement.equals(DriverEvent.CardStatementType.Inserted)) {
                            if (currentEvent.staff.equals(DriverEvent.StaffType.Crew)) {
                                image2 = imageStaff;
                            }
                        }

                        String textComment = "dt = " + dts;

                        listSimpleDriverEvent.add(new SimpleDriverEvent(currentEvent, dtInMinutes, currentTimeS, image1, image2, textComment, background, colorEventListTextDark));
                        break;
                    case Placeinfo:
                        // Place rows show the long country name taken from DecodeCountryCode.
                        listSimpleDriverEvent.add(new SimpleDriverEvent(currentEvent, 0, currentTimeS, null, null, DecodeCountryCode(currentEvent.PlaceCountry, true), colorEventListInfo, colorEventListTextDark));
                        break;
                    case OutOfScopeBegin:
                        listSimpleDriverEvent.add(new SimpleDriverEvent(currentEvent, 0, currentTimeS, null, null, "Out of scope begin", colorEventListInfo, colorEventListTextDark));
                        break;
                    case OutOfScopeEnd:
                        listSimpleDriverEvent.add(new SimpleDriverEvent(currentEvent, 0, currentTimeS, null, null, "Out of scope end", colorEventListInfo, colorEventListTextDark));
                        break;
                    case Ferry:
                        listSimpleDriverEvent.add(new SimpleDriverEvent(currentEvent, 0, currentTimeS, null, imageFerry, "", colorEventListInfo, colorEventListTextDark));
                        break;
                    case CardRemoving:
                        // Card rows put the vehicle numberplate and odometer reading on a second
                        // line of the comment.
                        listSimpleDriverEvent.add(new SimpleDriverEvent(currentEvent, 0, currentTimeS, null, null, "Card Out\n" + currentEvent.Numberplate + ", " + currentEvent.Odometer + "km", colorEventListInfo, colorEventListTextDark));
                        break;
                    case CardInsertation:
                        listSimpleDriverEvent.add(new SimpleDriverEvent(currentEvent, 0, currentTimeS, null, null, "Card In\n" + currentEvent.Numberplate + ", " + currentEvent.Odometer + "km", colorEventListInfo, colorEventListTextDark));
                        break;
                }

                // Updated only for rows inside the window, so a header appears at most once per
                // run of rows that share a short date.
                dateCompare = currentTimeC;
            }
        }
    }

    /**
     * Runs five passes over the events, in this order: activity spans with HAND and STAFF markers,
     * ferry markers, country markers, NOCARD spans, and out-of-scope ranges. The order matters.
     * The NOCARD pass checks against markers added by the earlier passes, and the out-of-scope
     * pass shortens its ranges using NOCARD spans already in listEvent.
     */
    private void ConvertForEventDrawer(CreateDriverEventList_smart particular, List<CMEventDrawer.Event> listEvent, List<CMEventDrawer.Info> listInfo) {
        ArrayList<DriverEvent> all = particular.DynamicEvents;

        for (int i = 0; i < all.size(); i++) {
            DriverEvent currentEvent = all.get(i);
            DriverEvent nextEvent = null;
            CMEventDrawer.EventType eventType = null;

            // Non-activity types leave eventType null and are skipped in this pass.
            switch (currentEvent.type) {
                case Driving:
                    eventType = CMEventDrawer.EventType.DRIVING;
                    break;
                case Working:
                    eventType = CMEventDrawer.EventType.WORK;
                    break;
                case Availability:
                    eventType = CMEventDrawer.EventType.AVAILABILITY;
                    break;
                case Rest:
                    eventType = CMEventDrawer.EventType.REST;
                    break;
            }

            if (eventType != null) {
                long currentTime = currentEvent.time.getTimeInMillis();
                long nextTime = 0;

                // An activity without an inserted card gets no span here when the staff type is
                // not Crew; single-driver ones are covered later by the NOCARD pass. Crew without
                // a card gets a HAND marker at the start and still gets its span.
                if (!currentEvent.card_statement.equals(DriverEvent.CardStatementType.Inserted)) {
                    if (!currentEvent.staff.equals(DriverEvent.StaffType.Crew)) {
                        continue;
                    }
                    listInfo.add(new CMEventDrawer.Info(CMEventDrawer.InfoType.HAND, currentTime, ""));
                }

                // The end is the next activity event of any card state; other event types in
                // between are skipped.
                for (int n = i + 1; n < all.size(); n++) {
                    DriverEvent temp = all.get(n);

                    if (temp.type.equals(DriverEvent.DriverEventType.Rest) ||
                            temp.type.equals(DriverEvent.DriverEventType.Driving) ||
                            temp.type.equals(DriverEvent.DriverEventType.Working) ||
                            temp.type.equals(DriverEvent.DriverEventType.Availability)) {
                        nextEvent = temp;
                        break;
                    }
                }

                if (nextEvent != null) {
                    nextTime = nextEvent.time.getTimeInMillis();
                } else {
                    nextTime = particular.LastDownloadTime != null ? particular.LastDownloadTime.getTimeInMillis() : 0;

                    if (particular.LastDownloadTime == null) {
                        nextTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
                    }
                }

                // Zero-length activities are dropped. Crew with an inserted card also gets a STAFF
                // marker covering the same range as the span.
                if (currentTime != nextTime) {
                    listEvent.add(new CMEventDrawer.Event(eventType, currentTime, nextTime));

                    if (currentEvent.staff.equals(DriverEvent.StaffType.Crew)) {
                        if (currentEvent.card_statement.equals(DriverEvent.CardStatementType.Inserted)) {
                            listInfo.add(new CMEventDrawer.Info(CMEventDrawer.InfoType.STAFF, currentTime, nextTime, ""));
                        }
                    }
                }
            }
        }

        for (int i = 0; i < all.size(); i++) {
            DriverEvent currentEvent = all.get(i);

            if (currentEvent.type.equals(DriverEvent.DriverEventType.Ferry)) {
                // Ferry markers are points at the event time.
                listInfo.add(new CMEventDrawer.Info(CMEventDrawer.InfoType.FERRY, currentEvent.time.getTimeInMillis(), ""));
            }
        }

        for (int i = 0; i < all.size(); i++) {
            DriverEvent currentEvent = all.get(i);

            if (currentEvent.type.equals(DriverEvent.DriverEventType.Placeinfo)) {
                // Country markers carry the short code, whereas list rows use the long name.
                listInfo.add(new CMEventDrawer.Info(CMEventDrawer.InfoType.COUNTRY, currentEvent.time.getTimeInMillis(), DecodeCountryCode(currentEvent.PlaceCountry, false)));
            }
        }

        for (int i = 0; i < all.size(); i++) {
            DriverEvent currentEvent = all.get(i);
            boolean isNoCard = false;

            // NOCARD candidates are single-driver activities without a card, and every card
            // removal.
            switch (currentEvent.type) {
                case Driving:
                case Working:
                case Availability:
                case Rest:
                    if (currentEvent.card_statement.equals(DriverEvent.CardStatementType.NotInserted) && currentEvent.staff.equals(DriverEvent.StaffType.Single)) {
                        isNoCard = true;
                    }
                    break;
                case CardRemoving:
                    isNoCard = true;
                    break;
            }

            if (isNoCard) {
                long currentTime = currentEvent.time.getTimeInMillis();
                long nextTime = 0;
                DriverEvent nextEvent = null;

                boolean exist = false;

                // skip if any info marker lies within two minutes of this event
                for (CMEventDrawer.Info info : listInfo) {
                    // Only the begin time of each marker counts. For example, a removal at
                    // 12:00:00 and a country marker at 12:01:30 are 90,000 ms apart, which is
                    // within 120,000, so no NOCARD span is added.
                    long dt = Math.abs(info.dateBeginInMillis - currentEvent.time.getTimeInMillis());

                    if (dt <= (60 * 2 * 1000)) {
                        exist = true;
                    }
                }

                if (!exist) {
                    // A no-card span ends at the next card insertion, or at the next activity
                    // recorded with an inserted card, whichever comes first in list order.
                    for (int n = i + 1; n < all.size(); n++) {
                        DriverEvent temp = all.get(n);

                        if (temp.type.equals(DriverEvent.DriverEventType.CardInsertation)) {
                            nextEvent = temp;
                            break;
                        } else if (temp.card_statement.equals(DriverEvent.CardStatementType.Inserted) &&
                                (temp.type.equals(DriverEvent.DriverEventType.Rest) ||
                                        temp.type.equals(DriverEvent.DriverEventType.Driving) ||
                                        temp.type.equals(DriverEvent.DriverEventType.Working) ||
                                        temp.type.equals(DriverEvent.DriverEventType.Availability))) {
                            nextEvent = temp;
                            break;
                        }
                    }

                    if (nextEvent != null) {
                        nextTime = nextEvent.time.getTimeInMillis();
                    } else {
                        nextTime = particular.LastDownloadTime != null ? particular.LastDownloadTime.getTimeInMillis() : 0;

                        if (particular.LastDownloadTime == null) {
                            nextTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
                        }
                    }

                    // Spans of one second or less, and any with an end before their start, are not
                    // added.
                    if (nextTime - currentTime > 1000) {
                        listEvent.add(new CMEventDrawer.Event(CMEventDrawer.EventType.NOCARD, currentTime, nextTime));
                    }
                }
            }
        }

        // Builds an out-of-scope range for each OutOfScopeBegin. The range starts at the event and
        // ends at LastDownloadTime or now. It is cut short by the first NOCARD span, in listEvent
        // order, that begins inside it, and then by the first later OutOfScopeEnd that falls
        // inside what remains.
        for (int i = 0; i < all.size(); i++) {
            DriverEvent tryRealBegin = all.get(i);

            if (tryRealBegin.type.equals(DriverEvent.DriverEventType.OutOfScopeBegin)) {
                long currentTime = tryRealBegin.time.getTimeInMillis();
                long nextTime = 0;

                nextTime = particular.LastDownloadTime != null ? particular.LastDownloadTime.getTimeInMillis() : 0;

                if (particular.LastDownloadTime == null) {
                    nextTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
                }

                for (CMEventDrawer.Event event : listEvent) {
                    if (event.type.equals(CMEventDrawer.EventType.NOCARD)) {
                        long tmpBgn = event.dateBeginInMillis;

                        // The loop breaks on the first NOCARD span in list order that begins
                        // strictly inside the range, even if a later entry begins earlier.
                        if (tmpBgn > currentTime && tmpBgn < nextTime) {
                            nextTime = tmpBgn;
                            break;
                        }
                    }
                }

                for (int n = i + 1; n < all.size(); n++) {
                    DriverEvent tmpTryRealEnd = all.get(n);

                    if (tmpTryRealEnd.type.equals(DriverEvent.DriverEventType.OutOfScopeEnd)) {
                        long tmpEnd = tmpTryRealEnd.time.getTimeInMillis();

                        // Only an end strictly inside the current range narrows it; the first such
                        // end in event order wins.
                        if (tmpEnd > currentTime && tmpEnd < nextTime) {
                            nextTime = tmpEnd;
                            break;
                        }
                    }
                }

                // Added even when no matching end exists, in which case it runs to the download
                // time or now.
                listInfo.add(new CMEventDrawer.Info(CMEventDrawer.InfoType.OUTOFSCOPE, currentTime, nextTime, ""));
            }
        }
    }

    /**
     * Scans from the newest event backwards and stops at the first non-zero VehicleCountry. An
     * empty list, or one where every code is zero, passes 0 to CToolUtc.GetTimeZone.
     */
    private TimeZone CalcTimeZone(CreateDriverEventList_smart particular) {
        ArrayList<DriverEvent> all = particular.DynamicEvents;
        byte timecode = 0;

        for (int i = all.size() - 1; timecode == 0 && i >= 0; i--) {
            timecode = all.get(i).VehicleCountry;
        }

        return (CToolUtc.GetTimeZone(timecode));
    }

    /**
     * One row of the event list. dtInMinutes holds the span length for activities, 0 for point
     * events and 1440 for day headers; selected starts false.
     */
    public class SimpleDriverEvent {
        DriverEvent driverevent;
        int dtInMinutes;
        String textTime;
        Drawable image1;
        Drawable image2;
        String textComment;
        int colorEventBackground;
        int colorText;
        boolean selected;

        SimpleDriverEvent(DriverEvent driverevent, int dtInMinutes, String textTime, Drawable image1, Drawable image2, String textComment, int colorEventBackground, int colorText) {
            this.driverevent = driverevent;
            this.dtInMinutes = dtInMinutes;
            this.textTime = textTime;
            this.image1 = image1;
            this.image2 = image2;
            this.textComment = textComment;
            this.colorEventBackground = colorEventBackground;
            this.colorText = colorText;
            this.selected = false;
        }
    }

    public int colorEventDriving;
    public int colorEventWork;
    public int colorEventAvailability;
    public int colorEventRest;

    public int colorEventListInfo;
    public int colorEventListDay;
    public int colorEventListSelected;
    public int colorEventListTextDark;
    public int colorEventListTextLight;

    public int colorEventDrawerTimeText;
    public int colorEventDrawerInfoText;
    public int colorEventDrawerBackground;
    public int colorEventDrawerSelection;
    public int colorEventDrawerStaff;
    public int colorEventDrawerOutOfScope;
    public int colorEventDrawerTimeLine;
    public int colorEventDrawerInfoLine;
    public int colorEventDrawerFine12;
    public int colorEventDrawerFine23;
    private Drawable imageDriving;
    private Drawable imageWorking;
    private Drawable imageAvailability;
    private Drawable imageRest;
    private Drawable imageFinger;
    public Bitmap bmpFinger;
    private Drawable imageStaff;
    private Drawable imageNoCard;
    private Drawable imageFerry;
    public Bitmap bmpFerry;

    /**
     * Fills every colour and drawable field the converters use, so it must run before them. The
     * finger and ferry bitmaps are decoded and scaled to fixed sizes of 53x30 and 26x30 pixels,
     * without filtering.
     */
    private void initResources(Context context) {
        colorEventDriving = ContextCompat.getColor(context, R.color.colorEventDriving);
        colorEventWork = ContextCompat.getColor(context, R.color.colorEventWork);
        colorEventAvailability = ContextCompat.getColor(context, R.color.colorEventAvailability);
        colorEventRest = ContextCompat.getColor(context, R.color.colorEventRest);

        colorEventListInfo = ContextCompat.getColor(context, R.color.colorEventListInfo);
        colorEventListDay = ContextCompat.getColor(context, R.color.colorEventListDay);
        colorEventListSelected = ContextCompat.getColor(context, R.color.colorEventListSelected);
        colorEventListTextDark = ContextCompat.getColor(context, R.color.colorEventListTextDark);
        colorEventListTextLight = ContextCompat.getColor(context, R.color.colorEventListTextLight);

        colorEventDrawerTimeText = ContextCompat.getColor(context, R.color.colorEventDrawerTimeText);
        colorEventDrawerInfoText = ContextCompat.getColor(context, R.color.colorEventDrawerInfoText);
        colorEventDrawerBackground = ContextCompat.getColor(context, R.color.colorEventDrawerBackground);
        colorEventDrawerSelection = ContextCompat.getColor(context, R.color.colorEventDrawerSelection);
        colorEventDrawerStaff = ContextCompat.getColor(context, R.color.colorEventDrawerStaff);
        colorEventDrawerOutOfScope = ContextCompat.getColor(context, R.color.colorEventDrawerOutOfScope);
        colorEventDrawerTimeLine = ContextCompat.getColor(context, R.color.colorEventDrawerTimeLine);
        colorEventDrawerInfoLine = ContextCompat.getColor(context, R.color.colorEventDrawerInfoLine);
        colorEventDrawerFine12 = ContextCompat.getColor(context, R.color.colorEventDrawerFine12);
        colorEventDrawerFine23 = ContextCompat.getColor(context, R.color.colorEventDrawerFine23);

        imageFinger = ContextCompat.getDrawable(context, R.drawable.eventdrawer_finger);
        imageFerry = ContextCompat.getDrawable(context, R.drawable.eventdrawer_ferry);

        imageDriving = ContextCompat.getDrawable(context, R.drawable.eventdrawer_driving);
        imageWorking = ContextCompat.getDrawable(context, R.drawable.eventdrawer_working);
        imageAvailability = ContextCompat.getDrawable(context, R.drawable.eventdrawer_availability);
        imageRest = ContextCompat.getDrawable(context, R.drawable.eventdrawer_rest);
        imageStaff = ContextCompat.getDrawable(context, R.drawable.eventdrawer_staff);
        imageNoCard = ContextCompat.getDrawable(context, R.drawable.eventdrawer_nocard);

        bmpFinger = BitmapFactory.decodeResource(context.getResources(), R.drawable.eventdrawer_finger);
        bmpFinger = Bitmap.createScaledBitmap(bmpFinger, 35 + 18, 20 + 10, false);
        bmpFerry = BitmapFactory.decodeResource(context.getResources(), R.drawable.eventdrawer_ferry);
        bmpFerry = Bitmap.createScaledBitmap(bmpFerry, 18 + 8, 20 + 10, false);
    }

    /**
     * The UTC offset is always zero, so the result is the time minus the helper zone's offset at
     * that instant. At +2 h, 14:00 becomes 12:00. The offset is taken at the input instant, so
     * near a DST change it can differ from the offset at the result.
     */
    public long tzToTz(long time) {
        long s = time;
        s -= timezone.getOffset(s);
        s += TimeZone.getTimeZone("UTC").getOffset(s);
        return (s);
    }

    /**
     * Inverse shift of tzToTz: adds the helper zone's offset, read at the input instant.
     */
    public long TZToTz(long time) {
        long s = time;
        s -= TimeZone.getTimeZone("UTC").getOffset(s);
        s += timezone.getOffset(s);
        return (s);
    }

    /**
     * Maps the country bytes listed below to a full name (long_result true) or a three-letter
     * code. Any other value, including 0, falls back to its number, prefixed with "Country Code:"
     * in the long form.
     */
    private String DecodeCountryCode(byte countrycode, boolean long_result) {
        switch (countrycode) {
            case 1:
                return long_result ? "Austria" : "AUT";
            case 2:
                return long_result ? "Albania" : "ALB";
            case 3:
                return long_result ? "Andorra" : "AND";
            case 4:
                return long_result ? "Armenia" : "ARM";
            case 5:
                return long_result ? "Azerbaijan" : "AZE";
            case 6:
                return long_result ? "Belgium" : "BEL";
            case 7:
                return long_result ? "Bulgaria" : "BGR";
            case 8:
                return long_result ? "Bosnia and Herzegovina" : "BIH";
            case 9:
                return long_result ? "Belarus" : "BLR";
            case 10:
                return long_result ? "Switzerland" : "CHE";
            case 11:
                return long_result ? "Cyprus" : "CYP";
            case 12:
                return long_result ? "Czech Republic" : "CZE";
            case 13:
                return long_result ? "Germany" : "DEU";
            case 14:
                return long_result ? "Denmark" : "DNK";
            case 15:
                return long_result ? "Spain" : "ESP";
            case 16:
                return long_result ? "Estonia" : "EST";
            case 17:
                return long_result ? "France" : "FRA";
            case 18:
                return long_result ? "Finland" : "FIN";
            case 19:
                return long_result ? "Liechtenstein" : "LIE";
            case 20:
                return long_result ? "Faeroe Islands" : "FRO";
            case 21:
                return long_result ? "United Kingdom" : "GBR";
            case 22:
                return long_result ? "Georgia" : "GEO";
            case 23:
                return long_result ? "Greece" : "GRC";
            case 24:
                return long_result ? "Hungary" : "HUN";
            case 25:
                return long_result ? "Croatia" : "HRV";
            case 26:
                return long_result ? "Italy" : "ITA";
            case 27:
                return long_result ? "Ireland" : "IRL";
            case 28:
                return long_result ? "Iceland" : "ISL";
            case 29:
                return long_result ? "Kazakhstan" : "KAZ";
            case 30:
                return long_result ? "Luxembourg" : "LUX";
            case 31:
                return long_result ? "Lithuania" : "LTU";
            case 32:
                return long_result ? "Latvia" : "LVA";
            case 33:
                return long_result ? "Malta" : "MLT";
            case 34:
                return long_result ? "Monaco" : "MCO";
            case 35:
                return long_result ? "Republic of Moldova" : "MDA";
            case 36:
                return long_result ? "Macedonia" : "MKD";
            case 37:
                return long_result ? "Norway" : "NOR";
            case 38:
                return long_result ? "Netherlands" : "NLD";
            case 39:
                return long_result ? "Portugal" : "PRT";
            case 40:
                return long_result ? "Poland" : "POL";
            case 41:
                return long_result ? "Romania" : "ROU";
            case 42:
                return long_result ? "San Marino" : "SMR";
            case 43:
                return long_result ? "Russian Federation" : "RUS";
            case 44:
                return long_result ? "Sweden" : "SWE";
            case 45:
                return long_result ? "Slovakia" : "SVK";
            case 46:
                return long_result ? "Slovenia" : "SVN";
            case 47:
                return long_result ? "Turkmenistan" : "TKM";
            case 48:
                return long_result ? "Turkey" : "TUR";
            case 49:
                return long_result ? "Ukraine" : "UKR";
            case 50:
                return long_result ? "Vatican City" : "VAT";
            case 51:
                return long_result ? "Yugoslavia" : "YUG";
            case 52:
                return long_result ? "Montenegro" : "MNE";
            case 53:
                return long_result ? "Serbia" : "SRB";
            case 54:
                return long_result ? "Uzbekistan" : "UZB";
            case 55:
                return long_result ? "Tajikistan" : "TJK";
            case -3:
                return long_result ? "European Community" : "EC";
        }
        return long_result ? "Country Code:" + String.valueOf(countrycode) : String.valueOf(countrycode);
    }
}
