package eu.renvirel.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Stand-in for the phone's calendar provider (authority CalendarContract.AUTHORITY), which
 * Robolectric does not have: a phone whose account driver@mail.example has a subscribed holiday
 * calendar (id 1, owned by the group that publishes it) and its own calendar (id 2). It
 * keeps Calendars and Events in an in-memory SQLite database and serves what the calendar
 * clients use: query of calendars and events, insert of an event (answering its URI with the new
 * id) and delete of one event by id. Register it in a test with
 * Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY).
 */
public class CalendarProviderStandIn extends ContentProvider {
    public static final String ACCOUNT = "driver@mail.example";
    public static final String HOLIDAYS_OWNER = "holidays@group.calendar.example";

    private static final int CALENDARS = 1;
    private static final int EVENTS = 2;
    private static final int EVENT = 3;
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        matcher.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        matcher.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        matcher.addURI(CalendarContract.AUTHORITY, "events/#", EVENT);
        db = SQLiteDatabase.create(null);
        db.execSQL("create table Calendars (_id integer primary key autoincrement, calendar_displayName text,"
                + " account_name text, ownerAccount text)");
        db.execSQL("create table Events (_id integer primary key autoincrement, calendar_id integer, title text,"
                + " description text, dtstart integer, dtend integer, eventTimezone text, availability integer)");
        addCalendar("Holidays", HOLIDAYS_OWNER);
        addCalendar(ACCOUNT, ACCOUNT);
        return true;
    }

    private void addCalendar(String name, String owner) {
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT);
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, owner);
        db.insert("Calendars", null, calendar);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (matcher.match(uri)) {
            case CALENDARS:
                return db.query("Calendars", projection, selection, selectionArgs, null, null, sortOrder);
            case EVENTS:
                return db.query("Events", projection, selection, selectionArgs, null, null, sortOrder);
            case EVENT:
                return db.query("Events", projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("unknown calendar URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (matcher.match(uri) != EVENTS)
            throw new IllegalArgumentException("insert into " + uri);
        // The real provider refuses a timed event without its time zone.
        if (!values.containsKey(CalendarContract.Events.EVENT_TIMEZONE) || !values.containsKey(CalendarContract.Events.DTSTART))
            throw new IllegalArgumentException("DTSTART and EVENT_TIMEZONE are required");
        return ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, db.insert("Events", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (matcher.match(uri) != EVENT)
            throw new IllegalArgumentException("delete of " + uri);
        return db.delete("Events", "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update of " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
