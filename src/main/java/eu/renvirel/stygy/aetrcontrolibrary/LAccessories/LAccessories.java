/*
 * Static helpers for a card-reader app: time arithmetic and formatting, byte and hex conversion,
 * logging, and a few Android UI and system calls. Most time methods work on epoch milliseconds in
 * UTC and pass results through ClearSec, which floors a calendar to the whole minute, so values
 * compare and subtract on minute boundaries unless a method is marked Real or WithSec. Logging
 * goes either to CAccessories.myLog or straight to logcat through the private myLoge. Static state
 * is shared by every caller: the last saved place and time, and one progress dialog that
 * showProgressDialog and dismissProgressDialog replace and clear.
 */
package eu.renvirel.stygy.aetrcontrolibrary.LAccessories;

import CalleTec.LGlobalData;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class LAccessories {

    /**
     * Creates or truncates the file and writes the whole array; the finally block closes the
     * stream even when write throws, and the IOException still reaches the caller.
     */
    public static void writeFile(byte[] data, String filePath) throws IOException {
        FileOutputStream fos = new FileOutputStream(filePath);

        try {
            fos.write(data);
        } finally {
            fos.close();
        }
    }

    /**
     * Durations in whole seconds as int, used by SecToTime and the other Sec* formatters; for
     * example OneHour is 3600 and OneDay is 86400.
     */
    public static final int OneSec = 1;
    public static final int OneMinute = 60;
    public static final int OneHour = OneMinute * 60;
    public static final int OneDay = 24 * OneHour;

    /**
     * 365 days in seconds, 31,536,000, which still fits in an int.
     */
    public static final int OneYear = 365 * 24 * OneHour;

    /**
     * Named durations in seconds, for example Hour45 is 162000 and Hour9 is 32400.
     */
    public static final int Hour24 = 24 * 60 * 60;
    public static final int Hour45 = 45 * 60 * 60;
    public static final int Hour11 = 11 * 60 * 60;
    public static final int Hour9 = 9 * 60 * 60;
    public static final int Hour3 = 3 * 60 * 60;


    public static final int Minute30 = 30 * 60;
    public static final int Minute15 = 15 * 60;
    public static final int Minute45 = 45 * 60;
    /**
     * Used as the broadcast action by toast, so a receiver must register for this exact string.
     */
    public static final String Toast_Text = "TOASTEXT";


    /**
     * Durations in milliseconds, unlike the second-based constants above; the boxed Long values
     * unbox in arithmetic, so products such as sec * onesec are computed as long, and oneday is
     * 86,400,000.
     */
    public static final Long  onesec  =1000L;      //egy sec
    public static final Long oneminute = 60 * onesec;
    private static final Long onehour = 60 * oneminute;
    private static final long oneday = 24 * onehour;
    public static String FileName = "AETRControlcardreader";
    private static final Boolean WasHeader = false;
    private static final Boolean savedebugtofile = false;
    private static final Boolean savedeeventtofile = false;
    private static final Boolean savedebugtoon = false;
    private static final Boolean savedeeventtoon = false;
    /**
     * Last routine name and time recorded by SavePlace; plain static fields shared by every
     * thread, with no synchronization.
     */
    private static String LastPlace = "";
    private static Calendar LastTime = null;
    private static final String FileNametmp = "RenviRel.tmp";
    private static final boolean LockLogfile = false;

    /**
     * Wraps the instant in a UTC Gregorian calendar, so later get() calls return UTC fields
     * whatever the device zone is.
     */
    public static Calendar DateToCalendar(Date d){
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));

        c.setTime(d);
        return c;
    }

    public static Date UTCToLocal(Date d){
        /**
         * Convert to time zone
         */
        TimeZone tz = TimeZone.getDefault(); //This will get the default
        // timezone on the machine this method is
        // run on.
        Calendar cal = Calendar.getInstance();

        Long time = d.getTime();

        // Builds a new Date shifted forward by the device zone's offset at the current moment, not
        // at d, so across a daylight-saving change the shift can differ from the offset that
        // applies to d.
        Date returnDate = new Date(time + tz.getOffset(cal.getTimeInMillis()));

        return returnDate;
    }

    public static Calendar UTCToLocal(Calendar d){
        /**
         * Convert to time zone
         */
        TimeZone tz = TimeZone.getDefault(); //This will get the default

        // Changes the zone of the caller's own calendar; the instant stays the same and only its
        // fields are recomputed in the device zone, and the caller receives a minute-truncated
        // clone.
        d.setTimeZone(tz);

        return ClearSec((Calendar)d.clone());
    }

    /**
     * Formats with milliseconds in the calendar's own zone, so the same instant prints differently
     * for a UTC and a local calendar; null gives an empty string.
     */
    public static String CalendarToString(Calendar c){
        if (c==null)  return "";

        Locale locale = CAccessories.ChangeLocal(Locale.getDefault());

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd " +
                "HH:mm:ss.SSS",locale);

        formatter.setTimeZone(c.getTimeZone());

        return formatter.format(c.getTime());
    }


    /**
     * Parses into a UTC calendar, first as date and time, then as date only, and returns null when
     * both fail.
     */
    public static Calendar StringToUTCCalendar(String dates){
        // a dátum formátuma: yyyy-MM-dd HH:mm:ss

        String date = dates.replace(".", "-");

        // Create a date formatter using your format string
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));

        try {
            Date tmpdate =dateFormat.parse(date);

            c.setTimeInMillis(tmpdate.getTime()) ;

            return c;
        } catch (ParseException e) {
            // Fallback for a date with no time part, which gives midnight UTC of that day.
            SimpleDateFormat dateFormatrestr = new SimpleDateFormat("yyyy-MM-dd");
            dateFormatrestr.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                Date tmpdate =dateFormatrestr.parse(date);
                c.setTimeInMillis(tmpdate.getTime()) ;
                return c;
            } catch (ParseException ee) {

                myLoge("Error date=" + date + " Exception=" + ee.getLocalizedMessage());
                myLogError("StringToDate", "date=" + date + " Exception=" + ee.getLocalizedMessage());
            }
        }
        myLoge("StringToDate return null");

        return null;
    }


    public static Date NowUTCAddDays(int nums){
        TimeZone tz = TimeZone.getDefault(); //This will get the default
        // timezone on the machine this method is
        // run on.
        Calendar cal = Calendar.getInstance();

        // Same shift as NowUTC, plus whole 24-hour blocks; a negative count moves backward.
        Date returnDate = new Date(cal.getTimeInMillis() - tz.getOffset(cal.getTimeInMillis())+oneday*nums);

        return returnDate;
    }

    public static Date NowUTC(){
        /**
         * Convert to time zone
         */
        TimeZone tz = TimeZone.getDefault(); //This will get the default
        // timezone on the machine this method is
        // run on.
        Calendar cal = Calendar.getInstance();

        // Subtracts the device zone offset from now, so the returned Date holds the UTC wall-clock
        // time, not the true instant; at UTC+2 it is two hours earlier than new Date().
        Date returnDate = new Date(cal.getTimeInMillis() - tz.getOffset(cal.getTimeInMillis()));

        return returnDate;
    }

    /**
     * Unlike StringToUTCCalendar this formatter keeps the device default zone and has no date-only
     * fallback; failures log and return null.
     */
    public static Date StringToDate(String date){
        Date returnDate;
        // a dátum formátuma: yyyy-MM-dd HH:mm:ss

        // Create a date formatter using your format string
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        try {
            returnDate =dateFormat.parse(date);

            return returnDate;

        } catch (ParseException e) {
            myLogError("StringToDate", "date=" + date + " Exception=" + e.getLocalizedMessage());
        }
        return null;
    }


    /**
     * Keeps seconds and milliseconds, unlike CalendarNowUTC below, which truncates to the minute.
     */
    public static Calendar calendarnowUTC()
    {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        return cal;
    }

    public static Calendar calendarUTC(long datime) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(datime);
        return c;
    }

    public static Calendar CalendarNowUTC()
    {
        return  ClearSec(Calendar.getInstance(TimeZone.getTimeZone("UTC")));

    }

    public static Calendar CalendarNowUTCWithsec()
    {
        return  Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    }

    public static Calendar CalendarNow()
    {
        return  ClearSec(Calendar.getInstance(TimeZone.getDefault()));

    }

    /**
     * Epoch milliseconds floored to the whole minute; the zone does not change the epoch value.
     */
    public static long NowUTCMillisec()
    {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        return  ClearSec(cal).getTimeInMillis();

    }

    /**
     * Compares epoch minute numbers, so the two calendars' zones do not matter; 10:00:59.999 and
     * 10:00:00.000 match, 10:01:00.000 does not.
     */
    public static Boolean SameMinute(Calendar first, Calendar second){
        return first.getTimeInMillis() / oneminute == second.getTimeInMillis() / oneminute;
    }

    /**
     * Formats as hours:minutes, with a leading minus only when PutSlash is true and sec is
     * negative; for example -5430 gives hour 1, minute 30, and "-01:30". Seconds below a minute
     * are dropped.
     */
    public static String SecToTime(Boolean PutSlash, int sec){
        int hour,minute;

        String slash = "";

        if (PutSlash && sec <0 ) { slash = "-"; }

        sec = Math.abs(sec);
        hour = sec / OneHour;
        minute = (sec % OneHour)/OneMinute;

        // log10 above 2 means more than 100 hours, which prints the hour unpadded; hour 0 gives
        // negative infinity and takes the padded branch.
        if (Math.log10(hour)>2) {
            return  slash  + hour + ":".concat(String.format("%02d", minute));
        } else {
            return  slash +  String.format("%02d", hour) + ":" + String.format("%02d", minute);
        }
    }

    /**
     * Sign is always dropped; 36000 seconds gives "10:00" and 5430 gives "01:30".
     */
    public static String SecToTime(int sec){
        int hour,minute;

        sec = Math.abs(sec);
        hour = sec / OneHour;
        minute = (sec % OneHour)/OneMinute;

        if (Math.log10(hour)>2) {
            return  hour + ":".concat(String.format("%02d", minute));
        } else {
            return hour <10 ? String.format("%02d", hour) + ":" + String.format("%02d", minute) :
                    hour + ":" + String.format("%02d", minute);
        }
    }

    /**
     * Minutes are computed but not printed; 7200 gives "2h", while 100 hours or more prints the
     * bare number without "h", so 360000 gives "100".
     */
    public static String SecToHour(int sec){
        int hour,minute;

        sec = Math.abs(sec);
        hour = sec / OneHour;
        minute = (sec % OneHour)/OneMinute;

        if (Math.log10(hour)>=2) {
            return String.format("%02d", hour);
        } else {
            return  String.valueOf(hour).concat("h");
        }
    }


    /**
     * Below one hour the result is the bare minute count, 1500 giving "25"; from one hour on only
     * hours with "h" are returned, so 5400 gives "1h".
     */
    public static String SecToMin(int sec){
        int hour,minute;

        sec = Math.abs(sec);
        hour = sec / OneHour;
        minute = (sec % OneHour)/OneMinute;

        if (hour==0) {
            return  String.valueOf(minute);
        } else {
            return  String.valueOf(hour).concat("h");
        }
    }


    public static Calendar CalendarNowUTCAddDays(int nums)
    {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));

        // Adds fixed 24-hour steps to the minute-truncated current UTC time; the int count is
        // multiplied by a long, so large counts do not overflow.
        c.setTimeInMillis(CalendarNowUTC().getTimeInMillis() +nums*oneday);

        return  ClearSec(c);
    }

    /**
     * Reads year, month and day in d's own zone and sets them on a new UTC calendar; set(year,
     * month, day) leaves the other fields as they were at creation, so the time of day is the
     * current UTC time, not midnight.
     */
    public static Calendar DateOfCalendar(Calendar d){
        int year = d.get(Calendar.YEAR);
        int month = d.get(Calendar.MONTH);
        int day = d.get(Calendar.DAY_OF_MONTH);

        Calendar returnCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        returnCalendar.set(year,month,day);
        return returnCalendar;
    }


    /**
     * Prints month and day as "MM.dd" in the given zone; the formatter's zone decides the output,
     * and the clone keeps the caller's calendar unchanged.
     */
    public static String Month_Day(Calendar mc, TimeZone tz)
    {
        if (mc==null) return "";
        Calendar c = (Calendar)mc.clone();
        c.setTimeZone(tz);
        Locale locale = CAccessories.ChangeLocal(Locale.getDefault());
        SimpleDateFormat format = new SimpleDateFormat("MM.dd", locale);
        format.setTimeZone(tz);
        return format.format(c.getTime());
    }

    public static String Month_Day(Calendar mc)
    {
        if (mc==null) return "";
        Calendar c = (Calendar)mc.clone();
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
        Locale locale = CAccessories.ChangeLocal(Locale.getDefault());
        SimpleDateFormat format = new SimpleDateFormat("MM.dd", locale);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(c.getTime());
    }

    /**
     * Prints in UTC with dots, and StringToUTCCalendar accepts this form back by swapping the dots
     * for dashes.
     */
    public static String DatetoyyyyMMddHHmmss(Calendar mc){
        if (mc==null) return "";
        Locale locale = CAccessories.ChangeLocal(Locale.getDefault());
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", locale);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formattedDate = df.format(mc.getTime());
        return formattedDate;
    }



    public static String DatetoyyyyMMddHHmm(Calendar mc){
        if (mc==null) return "";
        Locale locale = CAccessories.ChangeLocal(Locale.getDefault());

        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm", locale);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formattedDate = df.format(mc.getTime());
        return formattedDate;
    }

    /**
     * Output follows the locale's MEDIUM date style in the device zone, not a fixed year-month-day
     * pattern.
     */
    public static String DatetoyyyyMMdd(Calendar mc){
        if (mc==null) return "";

        Locale locale = CAccessories.ChangeLocal(Locale.getDefault());
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        Date d = new Date(mc.getTimeInMillis());
        String formattedDate = df.format(d);
        return formattedDate;
    }

    public static String DatetoyyyyMMdd(Date d){
        if (d==null) return "";
        Locale locale = CAccessories.ChangeLocal(Locale.getDefault());
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        String formattedDate = df.format(d);
        return formattedDate;
    }


    /**
     * Uses the plain default locale rather than ChangeLocal, and the UTC pattern matches the first
     * pattern in StringToUTCCalendar, so the two round-trip to the second.
     */
    public static String DatetoyyyyMMddHHmmsstoDatabase(Calendar mc)
    {
        if (mc==null) return "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(mc.getTime());
    }


    /**
     * UTC year, month and day with no separators, so the text is usable in a file name; null gives
     * an empty string.
     */
    public static String DatetoyyyyMMddtoFilename(Calendar mc) {
        if (mc==null) return "";

        Locale locale = CAccessories.ChangeLocal(Locale.getDefault());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", locale);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDateandTime = sdf.format(mc.getTime());

        return currentDateandTime;
    }

    public static String DatetoyyyyMMddHHmmtoFilename(Calendar mc) {
        if (mc==null) return "";

        Locale locale = CAccessories.ChangeLocal(Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", locale);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDateandTime = sdf.format(mc.getTime());

        return currentDateandTime;
    }

    /**
     * Locale SHORT date and time in the device zone; a null calendar is not checked and throws.
     */
    public static String DateToLocal(Calendar mc){
        Locale locale = CAccessories.ChangeLocal(Locale.getDefault());

        TimeZone tz = TimeZone.getDefault(); //This will get the default

        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                DateFormat.SHORT, locale);

        df.setTimeZone(tz);
        Date d = new Date(mc.getTimeInMillis());
        String formattedDate = df.format(d);

        return formattedDate;
    }

    /**
     * Truncates a clone to the minute and prints hours and minutes in UTC; the overload below
     * prints them in the given zone.
     */
    public static String Hour_Minutes(Calendar mc){
        if (mc==null) return "";

        Calendar c = ClearSec((Calendar)mc.clone());

        c.setTimeZone(TimeZone.getTimeZone("UTC"));

        Locale locale = CAccessories.ChangeLocal(Locale.getDefault());

        SimpleDateFormat format = new SimpleDateFormat("HH:mm", locale);

        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(c.getTime());
    }


    public static String Hour_Minutes(Calendar mc, TimeZone timezone) {
        if (mc==null) return "";

        Calendar c = ClearSec((Calendar)mc.clone());

        c.setTimeZone(timezone);

        Locale locale = CAccessories.ChangeLocal(Locale.getDefault());

        SimpleDateFormat format = new SimpleDateFormat("HH:mm",locale);

        format.setTimeZone(timezone);
        return format.format(c.getTime());
    }

    /**
     * Whole 24-hour periods between c and the minute-truncated current UTC time, in either
     * direction; null gives 0.
     */
    public static int DatesSubtructInDays(Calendar c)
    {
        if (c==null) return 0;

        Calendar dt = ClearSec((Calendar)c.clone());

        Calendar num1 = CalendarNowUTC();

        return  DatesSubtructInDays(num1,dt);
    }

    /**
     * Both values are cloned and floored to the minute, then the absolute gap is divided by 24
     * hours; 47 hours 59 minutes apart gives 1. The int cast holds spans below about 24,855 days
     * in seconds-based methods and far more here.
     */
    public static int DatesSubtructInDays(Calendar dt1,Calendar dt2)
    {
        if (dt1==null || dt2==null) return 0;

        Calendar num1 = (Calendar) dt1.clone();
        Calendar num2 = (Calendar) dt2.clone();

        num1 = ClearSec(num1);
        num2 = ClearSec(num2);
        return (int) (Math.abs(num1.getTimeInMillis() - num2.getTimeInMillis())/oneday);
    }


    /**
     * Because both sides are truncated to the minute, the result is always a multiple of 60:
     * 10:00:59 and 10:02:01 become 10:00 and 10:02, giving 120 rather than 62.
     */
    public static int DatesSubtructInSec(Calendar dt1,Calendar dt2)
    {
        if (dt1 == null || dt2 == null) return 0;


        Calendar num1 = (Calendar) dt1.clone();
        Calendar num2 = (Calendar) dt2.clone();

        num1 = ClearSec(num1);
        num2 = ClearSec(num2);

        return (int) (Math.abs(num1.getTimeInMillis() - num2.getTimeInMillis()) / onesec);
    }


    /**
     * Keeps the seconds, so 10:00:59 and 10:02:01 give 62; the gap is absolute and cast to int.
     */
    public static int DatesSubtructInRealSec(Calendar dt1,Calendar dt2)
    {
        if (dt1 == null || dt2 == null) return 0;

        Calendar num1 = (Calendar) dt1.clone();
        Calendar num2 = (Calendar) dt2.clone();

        return (int) (Math.abs(num1.getTimeInMillis() - num2.getTimeInMillis()) / onesec);
    }


    /**
     * A zero offset returns the caller's own instance untouched; otherwise the start is floored
     * first and the result floored again, so 10:00:45 plus 30 seconds becomes 10:00:30 and then
     * 10:00, and shifts below a minute vanish.
     */
    public static Calendar DatesAddSec(Calendar dt,int sec) {
        if (dt==null) return null;

        if (sec == 0) return dt;

        Calendar c = ClearSec((Calendar) dt.clone());

        Calendar returnCalendar = new GregorianCalendar(c.getTimeZone());

        returnCalendar.setTimeInMillis(c.getTimeInMillis() + sec * onesec);

        return ClearSec(returnCalendar);
    }


    /**
     * Like DatesAddSec but keeps seconds and milliseconds; zero still returns the same instance
     * rather than a copy.
     */
    public static Calendar DatesAddRealSec(Calendar dt,int sec) {
        if (dt==null) return null;

        if (sec == 0) return dt;

        Calendar c = (Calendar) dt.clone();

        Calendar returnCalendar = new GregorianCalendar(c.getTimeZone());

        returnCalendar.setTimeInMillis(c.getTimeInMillis() + sec * onesec);

        return returnCalendar;
    }

    /**
     * The argument is read as epoch milliseconds, whatever its name says.
     */
    public static Calendar MillisecToCalendar(long sec) {
        Calendar returnCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        returnCalendar.setTimeInMillis(sec);
        return returnCalendar;
    }


    /**
     * Adds fixed 24-hour blocks to the floored time in the caller's zone, so across a
     * daylight-saving change the wall-clock hour moves; datesAddDay below adds calendar days
     * instead.
     */
    public static Calendar DatesAddDay(Calendar dt,int nums) {
        if (dt==null) return null;
        Calendar c = ClearSec((Calendar) dt.clone());

        Calendar returnCalendar = new GregorianCalendar(c.getTimeZone());
        returnCalendar.setTimeInMillis(c.getTimeInMillis() +nums*oneday);

        return returnCalendar;
    }

    /**
     * Signed version of DatesSubtructInSec: positive when the first calendar is later, for example
     * 10:05 minus 10:00 gives 300.
     */
    public static int DatesSubtructInSecSingned(Calendar ddtt1,Calendar ddtt2)
    {
        if (ddtt1 == null || ddtt2 == null) return 0;


        Calendar dt1 = (Calendar) ddtt1.clone();
        Calendar dt2 = (Calendar) ddtt2.clone();

        dt1 = ClearSec(dt1);
        dt2 = ClearSec(dt2);

        return (int) ((dt1.getTimeInMillis() - dt2.getTimeInMillis()) / onesec);
    }

    /**
     * Today's fields come from UTC while tmpdate's come from its own zone, so a local calendar
     * near midnight can compare against a different day.
     */
    public static boolean IsToday(Calendar tmpdate){
        Calendar today = CalendarNowUTC();
        return SameDays(today, tmpdate);
    }

    /**
     * Compares year, month and day, each read in its own calendar's zone; neither argument may be
     * null.
     */
    public static boolean SameDays(Calendar today, Calendar tmpdate) {
        return (today.get(Calendar.YEAR) == tmpdate.get(Calendar.YEAR))
                && (today.get(Calendar.MONTH) == tmpdate.get(Calendar.MONTH))
                && (today.get(Calendar.DATE) == tmpdate.get(Calendar.DATE));
    }

    /**
     * Floors the epoch value to the minute in a new calendar with the same zone, so the caller's
     * calendar is not modified; if c is null the call throws, the error is logged, and null comes
     * back.
     */
    public static Calendar ClearSec(Calendar c){
        try {
            Calendar returnCalendar = new GregorianCalendar(c.getTimeZone());
            Long mindivide = c.getTimeInMillis()/oneminute;

            returnCalendar.setTimeInMillis(mindivide*oneminute);

            return returnCalendar;
        }catch(Exception e) {
            myLoge("ClearSec Exception=" + e.getMessage());
        }
        return c;
    }


    /**
     * Same flooring as ClearSec, but the result is always in UTC rather than c's zone.
     */
    public static Calendar TruncateToMinute(Calendar c) {
        Calendar returnCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        returnCalendar.setTimeInMillis((c.getTimeInMillis() / oneminute) * oneminute);
        return returnCalendar;
    }

    public static Calendar RoundToMinute(Calendar c) {
        Calendar returnCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // Adding 30 seconds before flooring rounds half up: 10:00:29.999 gives 10:00 and
        // 10:00:30.000 gives 10:01.
        returnCalendar.setTimeInMillis(((c.getTimeInMillis()+30*onesec) / oneminute) * oneminute);
        return returnCalendar;
    }

    /**
     * Midnight of the calendar's day in its own zone; set with six fields leaves milliseconds as
     * they were, so ClearSec is needed to drop them.
     */
    public static Calendar date(Calendar c){
        if (c==null) return null;
        c = (Calendar)c.clone();

        try {
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            return ClearSec(c);
        }catch (Exception e) {
            myLoge("date Exception=" + e.getMessage());
        }

        return c;
    }

    /**
     * Absolute whole minutes between the two minute-truncated values; a null on either side gives
     * 0.
     */
    public static int DatesSubtructInMinutes(Calendar ddtt1,Calendar ddtt2)
    {
        if (ddtt1 == null) return 0;
        if (ddtt2 == null) return 0;


        Calendar dt1 = (Calendar) ddtt1.clone();
        Calendar dt2 = (Calendar) ddtt2.clone();

        dt1 = ClearSec(dt1);
        dt2 = ClearSec(dt2);

        return (int) (Math.abs(dt1.getTimeInMillis() - dt2.getTimeInMillis()) / oneminute);
    }


    /**
     * Time of day comes from the epoch remainder, which is the UTC time of day whatever c's zone
     * is; 03:25:10 UTC gives 12310. Epoch values before 1970 give a negative remainder.
     */
    public static int TimeOfDayInSec(Calendar c) {
        long datime =c.getTimeInMillis();
        datime = (datime % oneday) / onesec * onesec;

        if (datime==oneday) return 0;

        return (int)(datime / onesec);
    }

    /**
     * Removes the UTC time of day and adds sec, so sec 3600 gives 01:00 UTC on the same UTC day;
     * the result carries c's zone.
     */
    public static Calendar SetTimeOfDay(Calendar c, int sec) {
        long datime =c.getTimeInMillis();
        datime += (-(datime % oneday) + sec * onesec) ;
        Calendar returnCalendar = new GregorianCalendar(c.getTimeZone());
        returnCalendar.setTimeInMillis(datime);
        return returnCalendar;
    }

    /**
     * The true current instant, with no zone shift, unlike NowUTC.
     */
    public static Date Now(){

        TimeZone tz = TimeZone.getDefault(); //This will get the default

        Calendar cal = Calendar.getInstance();

        Date returnDate = new Date(cal.getTimeInMillis());

        return returnDate;

    }

    public static int DatesSubtructInMinutesUTC(Calendar c)
    {
        return DatesSubtructInMinutes(CalendarNowUTC(),c);
    }

    /**
     * NowUTC is shifted by the zone offset, so d must use the same shifted form for the difference
     * to mean elapsed time.
     */
    public static int DatesSubtructInMinutesUTC(Date d)
    {
        return DatesSubtructInMinutes(NowUTC(),d);
    }

    public static int DatesSubtructInMinutes(Date d)
    {
        return DatesSubtructInMinutes(Now(),d);
    }

    public static int DatesSubtructInMinutes(Date ddtt1,Date ddtt2)
    {
        if (ddtt1 == null) return 0;
        if (ddtt2 == null) return 0;


        return (int) (Math.abs(ddtt1.getTime() - ddtt2.getTime()) / oneminute);
    }

    public static int DatesSubtructInDays(Date ddtt1) {
        return DatesSubtructInDays(Now(), ddtt1);
    }

    /**
     * No null check here, so both dates must be set; the absolute gap is divided into whole
     * 24-hour periods.
     */
    public static int DatesSubtructInDays(Date ddtt1,Date ddtt2)
    {

        return (int) (Math.abs(ddtt1.getTime() - ddtt2.getTime())/oneday);
    }

    /**
     * True once now is later than lastday plus 28 days minus one hour, that is 27 days 23 hours
     * after lastday.
     */
    public static Boolean OverDeadline(Date lastday){
        Date num1 = Now();
        lastday = new Date(lastday.getTime() +28*oneday-onehour);
        return num1.compareTo(lastday)>0;
    }


    /**
     * Like DatesSubtructInDays but without minute truncation.
     */
    public static int datesSubtructInDays(Calendar dt1,Calendar dt2)
    {
        if (dt1==null || dt2==null) return 0;

        Calendar num1 = (Calendar) dt1.clone();
        Calendar num2 = (Calendar) dt2.clone();

        return (int) (Math.abs(num1.getTimeInMillis() - num2.getTimeInMillis())/oneday);
    }

    /**
     * Adds calendar days in the calendar's own zone, so the wall-clock time is kept across
     * daylight-saving changes and seconds are kept too.
     */
    public static Calendar datesAddDay(Calendar dt,int nums) {
        if (dt==null) return null;
        Calendar c = (Calendar) dt.clone();
        c.add(Calendar.DAY_OF_MONTH, nums);
        return c;
    }

    /**
     * The Boolean is unboxed, so null throws instead of giving "0".
     */
    public static String BooleanToIntString(Boolean b)
    {
        return  b ? "1" : "0";
    }

    /**
     * Writes a semicolon-separated, quoted record to the shared log through CAccessories and also
     * reports the message to logcat at error level.
     */
    public static void myLogError(String NameOfService ,String message){
        myLog("taskname=\";\"".concat(NameOfService).concat("\";\t\t;\"Error=\";\"").concat(message).concat("\""));
        Log.e(NameOfService ,message);
    }

    public static void myLog(String NameOfService ,String message){
        myLog("taskname=\";\"".concat(NameOfService).concat("\";\t\t;\"msg=\";\"").concat(message));
    }

    /**
     * Builds one header line of quoted, semicolon-separated column names ending with "\n\r", in
     * the same quoted style as the myLog records.
     */
    private static synchronized String  EventHeader(){
        return "taskname=\";\"".concat("event").concat("\";\"msg=\";\"").concat("NoEventsLine\";\"")
                .concat("\"event_code\";")
                .concat("\"start_main\";")
                .concat("\"date\";")
                .concat("\"dt\";")
                .concat("\"divided_daily_rest_b\";")
                .concat("\"availability_time\";")
                .concat("\"break_history_next_break_time\";")
                .concat("\"break_history_next_minbreak\";")
                .concat("\"continuously_driving\";")
                .concat("\"continuously_driving_night\";")
                .concat("\"napivezeteseiido\";")
                .concat("\"meghosszabbitott_napivezetesiido\";")
                .concat("\"heti_vezetesiido\";")
                .concat("\"ketheti_vezetesiido_paros\";")
                .concat("\"ketheti_vezetesiido_paratlan\";")
                .concat("\"d_napi_pihenoido\";")
                .concat("\"oneday_rest\";")
                .concat("\"staff_oneday_rest\";")
                .concat("\"staff\";")
                .concat("\"set_staff_off\";")
                .concat("\"staff_off_time\";")
                .concat("\"staff_d_napi_pihenoido\";")
                .concat("\"d_heti_pihenoido\";")
                .concat("\"lehetseges_meghosszabbitott_napivezetesiido_szama\";")
                .concat("\"no_reduced_daily_rest\";")
                .concat("\"no_reduced_weekly_rest_fortnight_odd\";")
                .concat("\"no_weekly_rest_fortnight_odd\";")
                .concat("\"no_reduced_weekly_rest_fortnight_even\";")
                .concat("\"no_weekly_rest_fortnight_even\";")
                .concat("\"ContinuouslyWorkingTime\";")
                .concat("\"BreakOfWork_Time\";")
                .concat("\"WasNightWork\";")
                .concat("\"SumDailyWorkingTime\";")
                .concat("\"SumWeeklyWorkingTime\";")
                .concat("\"autoscope\";")
                .concat("\"start_autoscope\";")
                .concat("\"last_statement_autoscope\";")
                .concat("\"pressureweeklyrest\";")
                .concat("\"CompensationTime1\";")
                .concat("\"CompensationDeadline1\";")
                .concat("\"CompensationDeadline1_9\";")
                .concat("\"CompensationRestTime1_9\";")
                .concat("\"CompensationDeadline1_11\";")
                .concat("\"CompensationRestTime1_11\";")
                .concat("\"CompensationDeadline1_24\";")
                .concat("\"CompensationRestTime1_24\";")
                .concat("\"CompensationDeadline1_45\";")
                .concat("\"CompensationRestTime1_45\";")
                .concat("\"CompensationTime2\";")
                .concat("\"CompensationDeadline2\";")
                .concat("\"CompensationDeadline2_9\";")
                .concat("\"CompensationRestTime2_9\";")
                .concat("\"CompensationDeadline2_11\";")
                .concat("\"CompensationRestTime2_11\";")
                .concat("\"CompensationDeadline2_24\";")
                .concat("\"CompensationRestTime2_24\";")
                .concat("\"CompensationDeadline2_45\";")
                .concat("\"CompensationRestTime2_45\";")
                .concat("\"CompensationTime3\";")
                .concat("\"CompensationDeadline3\";")
                .concat("\"CompensationDeadline3_9\";")
                .concat("\"CompensationRestTime3_9\";")
                .concat("\"CompensationDeadline3_11\";")
                .concat("\"CompensationRestTime3_11\";")
                .concat("\"CompensationDeadline3_24\";")
                .concat("\"CompensationRestTime3_24\";")
                .concat("\"WasStopWarningTime1\";")
                .concat("\"WasStopWarningTime2\";")
                .concat("\"WasStopWarning\";")
                .concat("\"WasStartWarning\";")
                .concat("\"FineWarningLevel\";")
                .concat("\"manual_alarm\";")
                .concat("\"manual_alarm_time\";")
                .concat("\"base_alarm_time\";")
                .concat("\n\r");
    }


    /**
     * All file logging goes through CAccessories; this class keeps no log file of its own.
     */
    public static void myLog(String message) {
        CAccessories.myLog(message);
    }


    public static void  LogDestroy(){
        CAccessories.LogDestroy();
    }


    /**
     * Formats in the device default zone, since no zone is set on the formatter.
     */
    public static String DateToString(Date rd) {
        if (rd==null) return "";
        Locale locale = CAccessories.ChangeLocal(Locale.getDefault());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",locale);
        return formatter.format(rd);
    }

    /**
     * Create the directory path if it does not exist
     */
    public static boolean createDirIfNotExists(String path) {
        // Returns true when the path already exists, even if it is a file and not a directory, or
        // when mkdirs creates it; false only when creation fails.
        boolean ret = true;

        File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                ret = false;
            }
        }
        return ret;
    }


    /**
     * Logcat only, under the tag "Accessories"; nothing reaches the file log.
     */
    private static void myLoge(String message){
        myLoge("Accessories" ,message);
    }

    private static void myLoge(String NameOfService ,String message){
        Log.e(NameOfService ,message);
    }


    /**
     * Blocks the calling thread forever, waking every 3 seconds; it returns only if the sleep
     * throws, such as on interrupt, and that exception is swallowed.
     */
    public static  void stop(){
        Log.e("logfile", "stop()");

        try {
            for (;;) {
                Thread.sleep(3000);
            }
        } catch (Exception e) {
        }
    }

    public static String byteArrayToHex(byte a) {
        return byteArrayToHex(new byte[] { a });
    }

    public static String ByteArrayToHex(byte a) {
        return ByteArrayToHex(new byte[] { a });
    }


    /**
     * Two uppercase hex digits plus a space per byte, so {0x0A, 0xFF} gives "0A FF "; masking with
     * 0xff keeps a negative byte from printing as FFFFFFFF. Null gives an empty string.
     */
    public static String ByteArrayToHex(byte[] bytes) {
        if (bytes==null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for(byte b: bytes)
            sb.append(String.format("%02X ", b & 0xff));
        return sb.toString();
    }

    /**
     * Same hex as ByteArrayToHex with a " length:N array = " prefix, and returns "Üres" instead of
     * an empty string for null.
     */
    public static String byteArrayToHex(byte[] bytes) {
        if (bytes==null) return "Üres";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        sb.append(" length:".concat(String.valueOf(bytes.length)).concat(" array = "));

        for(byte b: bytes)
            sb.append(String.format("%02X ", b & 0xff));
        return sb.toString();
    }

    public static String byteArrayToHex(byte[] bytes, int length) {
        if (bytes==null) return "Üres";
        StringBuilder sb;
        int len = bytes.length;

        // A length of zero or less, or one beyond the array, prints the whole array; otherwise
        // only the first length bytes.
        if (len>length && length>0) len=length;
        sb = new StringBuilder((len) * 3);

        for (int j = 0; j < len; j++) {
            sb.append(String.format("%02X ", bytes[j] & 0xff));
        }

        return sb.toString();
    }

    /**
     * Stores the calendar reference itself, so later changes to that object show through
     * GetLastTime.
     */
    public static void SavePlace(String currentroutine, Calendar currenttime) {
        LastPlace = currentroutine;
        LastTime = currenttime;
    }

    public static String GetLastPlace(){
        return LastPlace;
    }

    public static Calendar GetLastTime(){
        return LastTime;
    }

    /**
     * Any failure, including null, non-digits or a value outside int range, returns 0, which
     * cannot be told apart from a real "0".
     */
    public static int StringToInt(String tmpstring) {
        try {
            return Integer.valueOf(tmpstring);
        }catch(Exception e){
            return 0;
        }
    }

    public static int byteArrayToInt(byte a) {
        return byteArrayToInt( new byte[] { a });
    }

    /**
     * Lengths 1, 2 and 4 are decoded; any other length, or null, returns 0. One byte is read
     * unsigned, so 0xFF gives 255.
     */
    public static int byteArrayToInt(byte[] b) {

        if (b==null) return 0;

        if (b.length==1)
        {
            return b[0] & 0xff;
        }

        // two bytes: big-endian
        if (b.length==2)
        {
            // {0x01, 0x02} gives 258; since shift binds tighter than &, 0xff << 0 is just 0xff and
            // the mask stays correct.
            int mlength = ((b[0] & 0xff) << 8) | ((b[1] & 0xff << 0));

            return mlength;
        }




        // four bytes: little-endian
        if (b.length==4)
        {
            int valuehelyiertek = 0x00;

            // The top byte is assigned with its sign, but later shifts push the extended bits out,
            // so {0x01,0,0,0} gives 1 and {0,0,0,0x80} gives Integer.MIN_VALUE.
            valuehelyiertek = b[3];

            valuehelyiertek = valuehelyiertek  << 8  | (b[2] & 0xFF);

            valuehelyiertek = valuehelyiertek  << 8 | (b[1] & 0xFF);

            valuehelyiertek = valuehelyiertek   << 8 | (b[0] & 0xFF );

            return valuehelyiertek;
        }

        return 0;
    }

    /**
     * Writes the most significant byte first, 258 giving {0,0,1,2}, which is the opposite order to
     * the four-byte case of byteArrayToInt.
     */
    public static byte[] intToByteArray4(int value) {
        byte[] buffer = new byte[4];
        buffer[3] = (byte) (value & 0xFF);
        buffer[2] = (byte) ((value >> 8) & 0xFF);
        buffer[1] = (byte) ((value >> 16) & 0xFF);
        buffer[0] = (byte) ((value >> 24) & 0xFF);
        return buffer;
    }

    public static void toast(final String str){
        toast(LGlobalData.context,str);
    }


    /**
     * Nothing is shown here; the text is sent as a broadcast with action Toast_Text in EXTRA_TEXT,
     * and String.valueOf turns a null message into "null".
     */
    public static void toast(final Context context, final String str){
        final Intent intent = new Intent();
        intent.setAction(LAccessories.Toast_Text);
        intent.putExtra(Intent.EXTRA_TEXT,String.valueOf(str));
        context.sendBroadcast(intent);
    }



    /**
     * Each network type is queried in its own try, so an unsupported type, for which
     * getNetworkInfo returns null, just leaves that flag false.
     */
    public static boolean CheckEnabledInternetConnections(Context context)
    {

        ConnectivityManager cm = null;
        try {
            cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }catch(Exception e) {
            return false;
        }

        boolean isWifi = false;
        try {
            isWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .isConnectedOrConnecting();
        }catch(Exception e) {
        }
        boolean is3g = false;

        try{
            is3g = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                    .isConnectedOrConnecting();
        }catch(Exception e) {
        }

        boolean ethernet = false;

        try{
            ethernet = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET)
                    .isConnectedOrConnecting();
        }catch(Exception e) {
        }

        myLog( "logfile", " ethernet=" +  ethernet);
        myLog( "logfile", " is3g=" + is3g);
        myLog( "logfile", " isWifi=" +  isWifi);
        myLog( "logfile", " return (is3g & MSettings.enabled3G | isWifi | ethernet)=" + (is3g & LGlobalData.enabled3G | isWifi | ethernet));

        // & binds tighter than |, so mobile data counts only when LGlobalData.enabled3G is true,
        // while Wi-Fi or Ethernet alone is enough.
        return (is3g & LGlobalData.enabled3G | isWifi | ethernet);
    }


    public static String GetversionName(){

        return GetversionName( LGlobalData.context);
    }

    /**
     * Returns the installed versionName, or an empty string when the package manager cannot find
     * this package.
     */
    public static String GetversionName(Context context){
        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            myLog("Accessories", "GetversionName=" + info.versionName + " versionCode=" + info.versionCode);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            myLogError("Accessories", "GetversionName NameNotFoundException=" + e.getMessage());
        }
        return "";
    }

    public static LApplicationStatement.CardReaderStatement GetCardReaderStatementToEmun(String message){
        // Enum.valueOf needs the exact constant name and throws IllegalArgumentException for an
        // unknown name and NullPointerException for null.
        return LApplicationStatement.CardReaderStatement.valueOf(message);
    }

    /**
     * The single dialog shared by every caller; the two methods below keep at most one on screen.
     */
    private static ProgressDialog progressdialog = null;

    public static void showProgressDialog(Context context){
        try {
            // Closes any earlier dialog first, so repeated calls never stack dialogs, and a null
            // context then leaves none shown.
            dismissProgressDialog();

            if (context==null) return;

            progressdialog = new ProgressDialog(context);

            progressdialog.setMessage("Processing");

            progressdialog.show();
            // The background is made transparent only after show, once the window exists; every
            // exception in this method is swallowed.
            if (progressdialog.getWindow() != null)
		progressdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch (Exception e){
        }
    }

    public static void dismissProgressDialog(){
        try {
            if (progressdialog != null) {
                // Clearing the field after dismiss lets the next call start fresh and makes a
                // second dismiss do nothing.
                progressdialog.hide();
                progressdialog.dismiss();
                progressdialog = null;
            }
        }catch (Exception e){
        }
    }

    /**
     * Keeps only the low 16 bits, most significant byte first: 258 gives {1,2}. For 0 to 65535 it
     * round-trips with the two-byte case of byteArrayToInt.
     */
    public static byte[] inttobytearray(int value){
        byte buffer[] = new byte[2];
        buffer[1] = (byte) (value & 0xFF);
        buffer[0] = (byte) ((value >> 8) & 0xFF);
        return buffer;
    }


}
