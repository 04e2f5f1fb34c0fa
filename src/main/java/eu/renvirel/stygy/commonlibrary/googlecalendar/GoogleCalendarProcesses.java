/*
 * Creates and deletes reminder events in the device calendar through the Android CalendarContract
 * provider. The constructor chooses the target calendar once and stores its ID in calID.
 * InsertEvent turns a GoogleCalendarStr deadline into an event on that calendar and returns the
 * new event ID. DeleteCalendarEntry removes an event by that ID. Neither method throws to the
 * caller: a failed insert yields -1 and a failed delete yields false, and all logging goes through
 * myLog, which is gated by the debug flag.
 */
package eu.renvirel.stygy.commonlibrary.googlecalendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.GoogleCalendarStr;
import eu.renvirel.stygy.commonlibrary.R;

import java.util.Calendar;
import java.util.TimeZone;

public class GoogleCalendarProcesses
    {
        /**
         * Target calendar ID. It is 1 until the constructor replaces it with the result of
         * RequestCalendars, which itself falls back to 1.
         */
        long calID = 1;
        /**
         * Each InsertEvent call overwrites these with the event's start and end in epoch
         * milliseconds, so they hold the times of the last insert.
         */
        long startMillis = 0;
        long endMillis = 0;


        Calendar beginTime = Calendar.getInstance();

        Context context=null;
        /**
         * Read once at construction and checked by every logging helper in this class.
         */
        Boolean debug = CGlobalDatas.Debug_version;
        String  group="GoogleCalendarProcesses";

                /**
                 * The context is stored before RequestCalendars runs because the query needs its
                 * ContentResolver. The lookup happens only here, so a calendar added later is not
                 * picked up by this instance.
                 */
                public GoogleCalendarProcesses(Context context)
                    {
                    super();
                    this.context=context;

                    calID = RequestCalendars();
                    myLog("calID = "+calID);

                    }

                /**
                 * Returns the provider's event ID. It returns -1 when data or its deadline is
                 * null, or when any step throws, such as a null FirstName in the card cases or a
                 * rejected insert.
                 */
                public long InsertEvent (GoogleCalendarStr data)
                    {

                    if (data==null)
                        return -1;
                    String title=null;
                    String description=null;

                    try{
                        if (data.deadline==null)
                            return -1;
                        int year   = data.deadline.get(Calendar.YEAR);
                        int month  = data.deadline.get(Calendar.MONTH);
                        int day    = data.deadline.get(Calendar.DAY_OF_MONTH);
                        Calendar endTime = Calendar.getInstance();
                        // The end is 07:00 local time on the deadline day. The five-argument set
                        // leaves seconds and milliseconds at the current clock values.
                        endTime.set(year,month,day,7,0);
                        // The start is moved back by warningdaysbefore days through
                        // CAccessories.DatesAddDay. With a deadline of 15 March and
                        // warningdaysbefore 3, the event spans 12 March 07:00 to 15 March 07:00.
                        Calendar beginTime=CAccessories.DatesAddDay(endTime,-data.warningdaysbefore);
                        myLog("begintime = "+ CAccessories.DatetoyyyyMMdd(beginTime) + " endtime = "+CAccessories.DatetoyyyyMMdd(endTime));
                        startMillis = beginTime.getTimeInMillis();
                        endMillis   = endTime.getTimeInMillis();



                        ContentResolver cr = context.getContentResolver();
                        ContentValues values = new ContentValues();
                        // These are the values kept by the switch's default branch: the surname as
                        // title and the enum constant's name as description.
                        title=data.SureName;
                        description=data.CaseOfEvent.name();
                        switch (data.CaseOfEvent)
                            {
                            case tachographservice:
                                title=data.SureName;
                                description=context.getString(R.string.Tachograph_service);
                                break;
                            case renewcard:
                                // The card cases use first name, a space and surname as the title.
                                // When Birthday is set, a space and the birthday formatted by
                                // CAccessories.DatetoyyyyMMdd are appended.
                                title=data.FirstName.concat(" ").concat(data.SureName);
                                if (data.Birthday!=null)
                                    title=title.concat(" ").concat(CAccessories.DatetoyyyyMMdd(data.Birthday));
                                description=context.getString(R.string.Renew_driver_card);
                                break;

                            case downloadMfile:
                                title=data.SureName;
                                description=context.getString(R.string.Dowload_tachograph);
                                break;

                            case downloadcard:
                                title=data.FirstName.concat(" ").concat(data.SureName);
                                if (data.Birthday!=null)
                                    title=title.concat(" ").concat(CAccessories.DatetoyyyyMMdd(data.Birthday));
                                description=context.getString(R.string.Download_driver_card);
                                break;
                            default:

                            }
                        myLog("Description = "+description+" title = "+title);

                        values.put(CalendarContract.Events.DTSTART     , startMillis);
                        values.put(CalendarContract.Events.DTEND       , endMillis );
                        values.put(CalendarContract.Events.TITLE       , title);
                        values.put(CalendarContract.Events.DESCRIPTION , description);
                        values.put(CalendarContract.Events.CALENDAR_ID , calID);
                        // Marked free so the reminder span is not shown as busy time.
                        values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE);
                        // The provider requires an event time zone on insert. The device default
                        // matches the zone of the Calendar.getInstance objects used for the times.
                        values.put(CalendarContract.Events.EVENT_TIMEZONE , TimeZone.getDefault().getID());

                        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                        // A null URI from a rejected insert throws here, and the catch returns -1.
                        myLog("uri = "+uri.getPath().toString());
                        // The returned content URI ends in the new row's ID, which is parsed into
                        // the result.
                        long eventID = Long.parseLong(uri.getLastPathSegment());
                        myLog("eventID = "+eventID);
                        return eventID;

                        }
                    catch (Exception e)
                        {
                        e.getMessage();
                        return -1;
                        }

                    }


                /**
                 * Deletes the event whose ID InsertEvent returned. The row count from delete is
                 * not checked, so the result is true even when no event had that ID. It is false
                 * only when an exception is thrown, such as a SecurityException without calendar
                 * write permission.
                 */
                public Boolean DeleteCalendarEntry(long entryID)
                    {
                    try {
                        myLog("DeleteCalendarEntry entryID = "+entryID);
                        ContentResolver ContentResolver = context.getContentResolver();
                        Uri deleteUri = null;
                        deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, entryID);
                        myLog("deleteUri = " + deleteUri.getPath().toString());
                        ContentResolver.delete(deleteUri,null,null);
                        myLog("DeleteCalendarEntry ready");
                        return true;
                        }
                    catch (Exception e)
                        {

                        myLog("DeleteCalendarEntry exception = "+e.getMessage());
                        return false;
                        }
                }



                /**
                 * Scans all calendars and returns the ID of the first one whose owner account has
                 * an '@' after its first character and equals the account name. It returns 1 when
                 * none match, when the cursor is null, or when a SecurityException is raised for
                 * missing read permission.
                 */
                private long RequestCalendars()
                    {
                    // The column order fixes the cursor indices 0 to 3 read in the loop.
                    String[] projection = new String[]{
                            CalendarContract.Calendars._ID,
                            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                            CalendarContract.Calendars.ACCOUNT_NAME,
                            CalendarContract.Calendars.OWNER_ACCOUNT };

                    Cursor calCursor=null;
                    try {
                        calCursor = context.getContentResolver().
                                query( CalendarContract.Calendars.CONTENT_URI,
                                        projection,
                                        null,
                                        null,
                                        null);
                        if (calCursor != null)
                            {
                            while (calCursor.moveToNext())
                                {

                                long calID = calCursor.getLong(0);
                                String displayName = calCursor.getString(1);
                                String accountName = calCursor.getString(2);
                                String ownerName = calCursor.getString(3);
                                // The indexOf > 0 check rejects both an owner with no '@' and one
                                // starting with '@'.
                                if (ownerName.indexOf("@") > 0)
                                    {
                                    if (accountName.equals(ownerName))
                                        {
                                        // The cursor is closed before this early return as well as
                                        // after the loop.
                                        calCursor.close();
                                        return calID;
                                        }
                                    }
                                }
                            calCursor.close();
                            }
                        }
                    catch (SecurityException e)
                        {
                        myLog("RequestCalendars SecurityException = "+e.getLocalizedMessage());

                        }


                    return 1;
                    }


        private void myLoge (String tag,String text)
            {
            if (debug)
                Log.e(tag,text);
            }
        private void myLoge (String text)
            {
            if (debug) myLoge(group,text);
            }

                /**
                 * Sends each line both to CAccessories.myLog and to Log.e under the same tag.
                 */
                private void myLog(String tag, String text)
                    {
                    if (debug)
                        {
                        CAccessories.myLog(tag,text);
                        myLoge(tag,text);

                        }
                    }
        private void myLog(String text)
            {
            if (debug)
                {
                myLog(group,text);
                }
            }

    }
