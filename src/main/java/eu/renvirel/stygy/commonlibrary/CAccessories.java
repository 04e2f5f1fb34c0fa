/*
 * Static helpers for an Android app: formatting and parsing Calendar and Date values in UTC, in
 * the device zone or in a given zone; day, week and second arithmetic; hex dumps of byte arrays;
 * and a file-backed CSV log. Most arithmetic first truncates to whole minutes through ClearSec,
 * and most formatters pass the locale through ChangeLocal, which swaps a bare English locale for
 * the UK one. myLog puts each line on a shared concurrent queue and starts a WriteLogThread when
 * none is alive. That thread drains the queue into one file per UTC day inside AETRControlfolder.
 * createRenviRelFolder sets that folder, and the log writer and deleteLog both read it.
 */
package eu.renvirel.stygy.commonlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;

public class CAccessories {
    /**
     * Android log tag used by the one-argument myLoge.
     */
    static String group="CAccessories";
    /**
     * createRenviRelFolder sets this to false on entry and to true when it finishes, even if the
     * folder could not be made.
     */
    public static Boolean AETRControlfolderIsReady=false;

    public static final int RequestCode_READ_PHONE_STATE=9998;
    public static final int RequestCode_WRITE_EXTERNAL_STORAGE=9999;

    public static String RenviRelDomcumentsfolder;
    /**
     * Directory for every file this class writes, reads or deletes. It stays null until
     * createRenviRelFolder assigns it.
     */
    public static String AETRControlfolder;
    /**
     * Prefix of the daily log file names, for example RenviRel followed by yyyyMMdd and ".csv".
     */
    public static String FileName="RenviRel";
    /**
     * The int constants are durations in seconds. For example, Hour45 is 162,000 and Minute15 is
     * 900.
     */
    public static final int OneSec=1;
    public static final int OneMinute=60;
    public static final int OneHour=60*60;
    public static final int Hour3=60*60*3;
    public static final int Hour9=60*60*9;
    public static final int Hour11=60*60*11;
    public static final int Hour45=60*60*45;
    public static final int Hour24=60*60*24;
    public static final int OneDay=60*60*24;
    public static final int OneWeek=60*60*24*7;
    public static final int Minute15=60*15;
    public static final int Minute30=60*30;
    public static final int Minute45=60*45;
    /**
     * Millisecond counterparts of the constants above. They are Long, so "int * onesec" is
     * computed in long arithmetic. oneday is 86,400,000.
     */
    private static final Long onesec=1000L;
    private static final Long oneminute=onesec*60;
    private static final Long onehour=oneminute*60;
    private static final long oneday=onehour*24;
    /**
     * Default retention in days for deleteLog(). A .csv file last modified more than five fixed
     * 24-hour days before now is removed.
     */
    public static final int NoStoredDaysInLog=5;
    /**
     * The single log writer. myLog replaces it once it has died, and LogDestroy clears it.
     */
    private static WriteLogThread writeLogThread;
    /**
     * Running number written at the start of each log line. It increases on every myLog call.
     */
    private static int NoLogLine=0;
    /**
     * Holds pending log lines as Strings. The first myLog call creates it, and WriteLogThread
     * polls it.
     */
    private static ConcurrentLinkedQueue myQueue;
    /**
     * UTC midnight of a fixed base day, built once when the class loads. NoWeek and EndOfWeekDate
     * count weeks from it. DatesAddDay clones it, so it stays unchanged, and Start_Day_of_Week
     * builds its own copy because it calls add.
     */
    public static final Calendar BaseDateToWeek=GetBaseDateToWeek();
    private static Calendar GetBaseDateToWeek(){
        Calendar cal=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.set(2000,0,3,0,0,0);
        // set(y,m,d,h,m,s) does not touch MILLISECOND. Without this line the base would keep the
        // milliseconds of the moment the class loaded.
        cal.set(Calendar.MILLISECOND,0);
        return cal;
    }

    /**
     * Uppercases the first character and lowercases the rest, using the default locale. null gives
     * null and "" is returned as is. For example, "hELLO" becomes "Hello".
     */
    public static String onlyFirstCharacterCapitalise(final String str) {
      if (str == null)
          return null;
       if (str.length() <= 0) return str;
       else if (str.length() == 1) return str.toUpperCase();
        else return str.substring(0, 1).toUpperCase()
                .concat(str.substring(1, str.length()).toLowerCase());
    }

    /**
     * Same as the one-argument version, but with an explicit locale for case mapping. This matters
     * where case rules differ, such as the Turkish dotted and dotless i.
     */
    public static String onlyFirstCharacterCapitalise(final String str,final Locale locale) {
        if (str == null)
            return null;
        if (str.length() <= 0) return str;
        else if (str.length() == 1) return str.toUpperCase(locale);
        else return str.substring(0, 1).toUpperCase(locale)
                .concat(str.substring(1, str.length()).toLowerCase(locale));
    }


    /**
     * SimpleDateFormat uses the JVM default zone here, so the output is device-local wall time. A
     * null date gives "".
     */
    public static String DateToString(Date date){
        if(date==null) return "";
        Locale locale= ChangeLocal(Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
        return sdf.format(date);
    }

    /**
     * Shifts the instant by the default zone's offset at the current moment, not at the date's own
     * moment. At offset +2h, an instant of 10:00 UTC becomes 12:00 UTC, so printing the result in
     * UTC shows the local wall time.
     */
    public static Date UTCToLocal(Date date) {
        TimeZone tz = TimeZone.getDefault();
        Calendar c = Calendar.getInstance();
        long msFromEpochGmt = date.getTime();
        return new Date(msFromEpochGmt + tz.getOffset(c.getTimeInMillis()));
    }
    /**
     * Reads year, month and day in the input's own zone and sets them at 00:00:00 in UTC.
     * Milliseconds keep whatever the new calendar had when it was created, because set() leaves
     * that field alone.
     */
    public static Calendar UTC_Date(Calendar date){
        Calendar cal=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.set(date.get(Calendar.YEAR),date.get(Calendar.MONTH),date.get(Calendar.DAY_OF_MONTH),0,0,0);
        return cal;
    }
    /**
     * setTimeZone is applied to the caller's object before cloning, so the caller's calendar also
     * switches to the default zone. The returned copy is truncated to the minute.
     */
    public static Calendar UTCToLocal(Calendar date) {
        date.setTimeZone(TimeZone.getDefault());
        return ClearSec((Calendar) date.clone());
    }

    /**
     * Works only when the source zone ID is exactly "UTC". A calendar already in the target zone,
     * or in any other zone, comes back untouched. The same object is mutated and returned: the
     * instant stays the same, and only the field readings change.
     */
    public static  Calendar convertUTCToLocalTime(Calendar utc,TimeZone timeZoneTo) {
        if(utc==null) return null;
        TimeZone tz= utc.getTimeZone();
        if(tz.getID().equals(timeZoneTo.getID())) return  utc;
        if(tz.getID().equals("UTC")==false) return utc;
        utc.setTimeZone(timeZoneTo);
        return utc;
    }

    /**
     * Formats in the calendar's own zone. myLog uses this for the timestamp on each line.
     */
    public static String CalendarToString(Calendar c){
        if(c==null) return "";
        Locale locale= ChangeLocal(Locale.getDefault());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",locale);
        sdf.setTimeZone(c.getTimeZone());
        return sdf.format(c.getTime());
    }

    /**
     * The pattern adds underscores and stops at minutes. At 14:05 UTC it yields
     * "_<yyyyMMdd>_1405_".
     */
    public static String DatetoyyyyMMddHHmmsstofilename(){
        Calendar cal=CalendarNowUTCWithsec();
        if(cal==null) return "";
        Locale locale= ChangeLocal(Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("_yyyyMMdd_HHmm_",locale);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(cal.getTime());
    }

    /**
     * Uses the default locale without ChangeLocal and always prints in UTC. A calendar reading
     * 12:30 in a +2h zone prints 10:30.
     */
    public static String DatetoyyyyMMddHHmmsstoDatabase(Calendar calendar){
        if(calendar==null) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(calendar.getTime());
    }

    /**
     * Day precision, with no separators, in UTC.
     */
    public static String DatetoyyyyMMtoServer(Calendar calendar){
        if(calendar==null) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(calendar.getTime());
    }

    public static String DatetoyyyyMMddHHmmtoFilename(Calendar calendar){
        if(calendar==null) return "";
        Locale locale= ChangeLocal(Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm",locale);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(calendar.getTime());
    }

    /**
     * Dot-separated date with time to the second, in UTC, whatever the calendar's own zone.
     */
    public static String DatetoyyyyMMddHHmmss(Calendar calendar){
        if(calendar==null) return "";
        Locale locale= ChangeLocal(Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss",locale);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(calendar.getTime());
    }

    /**
     * Unlike the UTC variant, this prints in the calendar's own zone and uses the default locale
     * unchanged.
     */
    public static String DatetoyyyyMMddHHmmss_ownlocale(Calendar calendar){
        if(calendar==null) return "";
        Locale locale= Locale.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss",locale);
        sdf.setTimeZone(calendar.getTimeZone());
        return sdf.format(calendar.getTime());
    }


    /**
     * SimpleDateFormat without a locale argument falls back to the default locale, and ChangeLocal
     * is not applied.
     */
    public static String DatetoyyyyMMddHHmmss_UTC(Calendar calendar){
        if(calendar==null) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(calendar.getTime());
    }

    /**
     * DateFormat takes its zone from the JVM default when it is created. The default is therefore
     * swapped to timeZone before the instance is built and restored after formatting. While this
     * runs, the default changes for the whole process.
     */
    public static String DatetoyyyyMMddHHmm(Calendar calendar, Locale locale, TimeZone timeZone){
        if(calendar==null) return "";
        Locale loc= ChangeLocal(locale);
        TimeZone tz1 =TimeZone.getDefault();
        TimeZone.setDefault(timeZone);
        DateFormat sdf= DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, loc);
        Date d2 = new Date(calendar.getTimeInMillis());
        String result=sdf.format(d2);
        TimeZone.setDefault(tz1);
        return result;
    }

    /**
     * Short localized date in timeZone with the current year removed, giving only month and day.
     * The year is read from a default-zone calendar at call time, so dates in any other year keep
     * their year.
     */
    public static String DatetoMMdd(Calendar calendar, Locale locale, TimeZone timeZone){
        if(calendar==null) return "";
        Locale loc= ChangeLocal(locale);
        int year=Calendar.getInstance().get(Calendar.YEAR);
        TimeZone tz1 =TimeZone.getDefault();
        TimeZone.setDefault(timeZone);

        DateFormat sdf= DateFormat.getDateInstance(DateFormat.SHORT, loc);
        Date d2 = new Date(calendar.getTimeInMillis());
        // "<year>." is removed first so that the dot after the year goes with it. A bare "<year>"
        // is removed second, for locales that place the year without a trailing dot.
        String result=sdf.format(d2).replace(String.valueOf(year).concat("."),"").replace(String.valueOf(year),"");
        TimeZone.setDefault(tz1);
        return result;
    }


    /**
     * Short localized time in timeZone. The locale decides between 24-hour and am/pm output; after
     * ChangeLocal a bare English locale gives UK 24-hour time.
     */
    public static String DatetoHHmm(Calendar calendar, Locale locale, TimeZone timeZone){
        if(calendar==null) return "";
        Locale loc= ChangeLocal(locale);
        TimeZone tz1 =TimeZone.getDefault();
        TimeZone.setDefault(timeZone);

        DateFormat sdf= DateFormat.getTimeInstance(DateFormat.SHORT, loc);
        Date d2 = new Date(calendar.getTimeInMillis());
        String result=sdf.format(d2);
        TimeZone.setDefault(tz1);
        return result;
    }
    /**
     * Long date plus medium time, with the same default-zone swap and restore as the formatters
     * above.
     */
    public static String DatetoyyyyMMddHHmmss(Calendar calendar, Locale locale, TimeZone timeZone){
        if(calendar==null) return "";
        TimeZone tz1 =TimeZone.getDefault();
        TimeZone.setDefault(timeZone);
        DateFormat sdf= DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, ChangeLocal(locale));
        Date d2 = new Date(calendar.getTimeInMillis());
        String result= sdf.format(d2);
        TimeZone.setDefault(tz1);
        return result;
    }

    /**
     * Long localized date only, such as a spelled-out month name, in timeZone.
     */
    public static String DatetoyyyyMMdd(Calendar calendar, Locale locale, TimeZone timeZone){
        if(calendar==null) return "";
        TimeZone tz1 =TimeZone.getDefault();
        TimeZone.setDefault(timeZone);
        DateFormat sdf= DateFormat.getDateInstance(DateFormat.LONG, ChangeLocal(locale));
        Date d2 = new Date(calendar.getTimeInMillis());
        String result= sdf.format(d2);
        TimeZone.setDefault(tz1);
        return result;
    }

    /**
     * Full localized date, which in most locales includes the weekday name.
     */
    public static String DatetoyyyyMMdd_full(Calendar calendar, Locale locale, TimeZone timeZone){
        if(calendar==null) return "";
        TimeZone tz1 =TimeZone.getDefault();
        TimeZone.setDefault(timeZone);
        DateFormat sdf= DateFormat.getDateInstance(DateFormat.FULL, ChangeLocal(locale));
        Date d2 = new Date(calendar.getTimeInMillis());
        String result= sdf.format(d2);
        TimeZone.setDefault(tz1);
        return result;
    }

    /**
     * Short numeric localized date in timeZone.
     */
    public static String DatetoyyyyMMdd_short(Calendar calendar, Locale locale, TimeZone timeZone){
        if(calendar==null) return "";
        TimeZone tz1 =TimeZone.getDefault();
        TimeZone.setDefault(timeZone);
        DateFormat sdf= DateFormat.getDateInstance(DateFormat.SHORT,ChangeLocal(locale));
        Date d2 = new Date(calendar.getTimeInMillis());
        String result= sdf.format(d2);
        TimeZone.setDefault(tz1);
        return result;
    }

    /**
     * No zone swap and no ChangeLocal, so the output is in the JVM default zone with the device
     * locale.
     */
    public static String DatetoyyyyMMdd_short_ownlocale(Calendar calendar){
        if(calendar==null) return "";
        Locale locale=Locale.getDefault();
        DateFormat sdf= DateFormat.getDateInstance(DateFormat.SHORT,locale);
        Date d2 = new Date(calendar.getTimeInMillis());
        String result= sdf.format(d2);
        return result;
    }

    /**
     * No zone swap, so the output is in the JVM default zone, not in the calendar's own zone.
     */
    public static String DatetoyyyyMMdd_short(Calendar calendar, Locale locale){
        if(calendar==null) return "";
        return DateFormat.getDateInstance(DateFormat.SHORT, ChangeLocal(locale)).format(calendar.getTime());
    }

    /**
     * Long localized date in the JVM default zone, with ChangeLocal applied.
     */
    public static String DatetoyyyyMMdd(Calendar calendar, Locale locale){
        if(calendar==null) return "";
        return DateFormat.getDateInstance(DateFormat.LONG, ChangeLocal(locale)).format(calendar.getTime());    }

    /**
     * Mutates the caller's calendar in place and keeps its zone. Together with set_23_59_59_999 it
     * gives inclusive bounds for one day.
     */
    public static void set_00_00_00_000(Calendar ca_){
        ca_.set(Calendar.HOUR_OF_DAY,0);
        ca_.set(Calendar.MINUTE,0);
        ca_.set(Calendar.SECOND,0);
        ca_.set(Calendar.MILLISECOND,0);
    }
    /**
     * Moves the calendar to the last millisecond of its day in its own zone, in place.
     */
    public static void set_23_59_59_999(Calendar ca_){
        ca_.set(Calendar.HOUR_OF_DAY,23);
        ca_.set(Calendar.MINUTE,59);
        ca_.set(Calendar.SECOND,59);
        ca_.set(Calendar.MILLISECOND,999);
    }

/**
 * Formats a LONG localized date in timeZone, splits it into words and drops every purely numeric
 * word of 31 or less. For locales that spell out the month, only the month name and the year
 * remain. Each piece is also written to the Android error log.
 */
public static String Year_Month(Calendar calendar,TimeZone timeZone){
    if(calendar==null) return "";
    LocalDateTime localDateTime;
    Locale locale=Locale.getDefault();
    localDateTime = LocalDateTime.ofInstant(calendar.toInstant(), ZoneId.of(timeZone.getID()));
    String tf =DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).
            withLocale(locale).withZone(ZoneId.of(timeZone.getID())).format(localDateTime);
    // Splits on a dot, a comma or a single space, then discards empty pieces, which appear where
    // two separators meet, such as ", ".
    String parts[]=Stream.of(tf.split("\\.|,| "))
            .filter(s -> !s.trim().isEmpty()).toArray(size -> new String[size]);

    for (String part:parts ) {
        // Each piece goes to the Android error log under the tag "Accessories" and not to the file
        // log.
        Log.e("Accessories", "parts:"+part);
    }

    // Drop the day-of-month number, keep the year and month parts
    List<String> listOfDistinctParts=new ArrayList<String>();
    // A piece like "3" or "03" parses to 31 or less and is dropped. A four-digit year parses above
    // 31 and is kept. Text pieces such as month names fail to parse and are kept.
    for (String part:parts  ) if(CAccessories.Is_Day(part)==false) listOfDistinctParts.add(part);
    return  String.join(" ",listOfDistinctParts).trim();
}
    /**
     * Returns true for any integer of 31 or less, including 0 and negative numbers. Text or
     * suffixed numbers such as "3rd" throw NumberFormatException and give false.
     */
    private static Boolean Is_Day(String s){
    try {
        int in=Integer.parseInt(s);
        if(in<=31) return  true; else return  false;
    }catch (NumberFormatException ex){
        return false;
    }
}

    /**
     * Works on a clone, so the caller's zone is not changed. The formatter's zone, UTC, decides
     * the printed month and day.
     */
    public static String Month_Day(Calendar calendar){
        if(calendar==null) return "";
        Calendar calend=(Calendar) calendar.clone();
        calend.setTimeZone(TimeZone.getTimeZone("UTC"));
        Locale locale=Locale.getDefault();
        locale=ChangeLocal(locale);
        SimpleDateFormat df = new
                SimpleDateFormat("MM.dd",locale);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String strDate = df.format(calend.getTime());
        return strDate;
    }
    /**
     * Same as the UTC version, but both the clone and the formatter use timeZone.
     */
    public static String Month_Day(Calendar calendar,TimeZone timeZone){
        if(calendar==null) return "";
        Calendar calend=(Calendar) calendar.clone();
        calend.setTimeZone(timeZone);
        Locale locale=Locale.getDefault();
        locale=ChangeLocal(locale);
        SimpleDateFormat df = new SimpleDateFormat("MM.dd",locale);
        df.setTimeZone(timeZone);
        String strDate = df.format(calend.getTime());
        return strDate;
    }
    /**
     * ClearSec only drops seconds, so the HH:mm output is the same as without it. 23:59:59 prints
     * as 23:59, with no rounding.
     */
    public static String Hour_Minutes(Calendar calendar,TimeZone timeZone){
        if(calendar==null) return "";
        Calendar calend=ClearSec((Calendar) calendar.clone());
        calend.setTimeZone(timeZone);
        Locale locale=Locale.getDefault();
        locale=ChangeLocal(locale);
        SimpleDateFormat df = new
                SimpleDateFormat("HH:mm",locale);
        df.setTimeZone(timeZone);
        String strDate = df.format(calend.getTime());
        return strDate;
    }

    public static String Hour_Minutes(Calendar calendar){
        if(calendar==null) return "";
        Calendar calend=ClearSec((Calendar) calendar.clone());
        calend.setTimeZone(TimeZone.getTimeZone("UTC"));
        Locale locale=Locale.getDefault();
        locale=ChangeLocal(locale);
        SimpleDateFormat df = new
                SimpleDateFormat("HH:mm",locale);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String strDate = df.format(calend.getTime());
        return strDate;
    }

    /**
     * Keeps seconds and milliseconds, unlike CalendarNowUTC, which truncates to the minute.
     */
    public static Calendar calendarnowUTC(){
        return (Calendar.getInstance(TimeZone.getTimeZone("UTC")));
    }

    /**
     * Same result as calendarnowUTC: the current UTC time with seconds.
     */
    public static Calendar CalendarNowUTCWithsec(){
        return (Calendar.getInstance(TimeZone.getTimeZone("UTC")));
    }

    // Truncates the time to whole minutes
    private static Calendar ClearSec(Calendar calendar){
        // Integer division on epoch milliseconds; for example, 90,500 becomes 60,000. Before the
        // epoch the values are negative, so the division rounds toward the epoch. The copy is a
        // new GregorianCalendar in the same zone. Its first day of the week comes from the default
        // locale, not from the input. The input itself is returned only if an exception occurs.
        try {
            GregorianCalendar cal = new GregorianCalendar(calendar.getTimeZone());
            long sec=calendar.getTimeInMillis();
            sec = (sec / oneminute) * oneminute;
            cal.setTimeInMillis(sec);
            return cal;
        } catch ( Exception e){
            myLoge("ClearSec Exception="+ e.getMessage()) ;
            return calendar;
        }
    }



    /**
     * Current time in the device zone, truncated to whole minutes.
     */
    public static Calendar CalendarNow(){
        return ClearSec(Calendar.getInstance(TimeZone.getDefault()));
    }

    /**
     * Midnight at the start of the previous calendar year in the device zone, with the
     * milliseconds cleared.
     */
    public static Calendar First_day_of_last_year(){
        Calendar cal=Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.add(Calendar.YEAR,-1);
        cal.set(Calendar.MONTH,0);
        cal.set(Calendar.DAY_OF_MONTH,1);
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        return  cal;
    }

    /**
     * Takes month and day from birthday in its own zone and places them in the current year, read
     * from the default zone, on a UTC calendar. The time of day on that calendar keeps the seconds
     * of the current moment. On the birthday itself, at 10:15:30 UTC, the candidate is 10:15:30,
     * while CalendarNowUTC gives 10:15:00. The candidate is therefore not before now, and today is
     * returned. In a non-leap year, a leap day rolls forward to the next day because Calendar is
     * lenient.
     */
    public static Calendar NextBirthday(Calendar birthday){
        Calendar nowcal=ClearSec(Calendar.getInstance(TimeZone.getDefault()));
        int year=nowcal.get(Calendar.YEAR);
        int month=birthday.get(Calendar.MONTH);
        int day=birthday.get(Calendar.DAY_OF_MONTH);
        Calendar birthdaycal=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        birthdaycal.set(year,month,day);
        if(birthdaycal.before(CalendarNowUTC())) {
            birthdaycal.set(year+1, month, day);
        }
        return birthdaycal;
    }
    /**
     * UTC timestamp of now, to the minute, for use in file names.
     */
    public static String DatetoyyyyMMddHHmmtoFilename(){
        Calendar cal=CalendarNowUTC();
        Locale locale= ChangeLocal(Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm",locale);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(cal.getTime());
    }
    /**
     * UTC day as yyyyMMdd. writetofile uses this for the daily log file name.
     */
    public static String DatetoyyyyMMddtoFilename(Calendar calendar){
        if(calendar==null) return "";
        Locale locale= ChangeLocal(Locale.getDefault());
       SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",locale);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(calendar.getTime());
    }
    /**
     * UTC day and minute separated by an underscore.
     */
    public static String DatetoyyyyMMdd_HHmmtoFilename(Calendar calendar){
        if(calendar==null) return "";
        Locale locale= ChangeLocal(Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm",locale);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(calendar.getTime());
    }

    /**
     * Puts the date's instant on a UTC calendar, so the field readings are UTC.
     */
    public static Calendar DateToCalendar(Date date){
        Calendar cal=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.setTime(date);
        return cal;
    }

    /**
     * Calendar field arithmetic, so the wall time is kept across daylight saving changes. Across a
     * spring-forward night, 09:00 plus one day stays 09:00. DatesAddDay below gives 10:00 in that
     * case.
     */
    public static Calendar datesAddDay(Calendar calendar,int day){
        if(calendar==null) return null;
        Calendar cal=(Calendar) calendar.clone();
        cal.add(Calendar.DAY_OF_MONTH,day);
        return cal;
    }
    /**
     * Adds a fixed 24 hours per day in milliseconds, after truncating to the minute. It always
     * returns a new calendar in the input's zone.
     */
    public static Calendar DatesAddDay(Calendar calendar,int day){
        if(calendar==null) return null;
        Calendar cal=ClearSec((Calendar) calendar.clone());
        Calendar retCal=new GregorianCalendar(cal.getTimeZone());
        // day * oneday is computed in long, so a large day count does not overflow int here.
        long ls=cal.getTimeInMillis() + day * oneday;
        retCal.setTimeInMillis(ls);
     return retCal;
    }
    /**
     * Now in UTC plus a fixed 24 hours per day, truncated to the minute.
     */
    public static Calendar CalendarNowUTCAddDays(int day){
        Calendar retCal=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        long ls=CalendarNowUTC().getTimeInMillis() + day * oneday;
        retCal.setTimeInMillis(ls);
        return ClearSec(retCal);

    }
    /**
     * Absolute number of whole days between now (UTC, truncated to the minute) and the given
     * calendar, rounded down.
     */
    public static int DatesSubtructInDays(Calendar calendar){
        if(calendar==null) return 0;
        Calendar cal=ClearSec((Calendar) calendar.clone());
        return DatesSubtructInDays(CalendarNowUTC(),cal);
    }

    /**
     * Absolute difference in whole days, rounded down. The first calendar is nudged forward by 5
     * ms before subtracting. When it is exactly 24 hours later, this gives 86,400,005 ms, which is
     * 1 day. When it is exactly 24 hours earlier, this gives 86,399,995 ms, which is 0 days.
     */
    public static int DatesSubtructInDays(Calendar calendar1,Calendar calendar2){
        if(calendar1==null) return 0;
        if(calendar2==null) return 0;
        Calendar cal1=(Calendar) calendar1.clone();
        cal1.add(Calendar.MILLISECOND,5);
        Calendar cal2=(Calendar) calendar2.clone();
        long timeInMillis1= cal1.getTimeInMillis();
        long timeInMillis2= cal2.getTimeInMillis();
        long diff= Math.abs(timeInMillis1-timeInMillis2);
        return (int) (diff/oneday);
    }

    /**
     * Both dates are moved to the first day of their week (per the caller's week start) at
     * midnight and then divided by whole weeks, rounded so that a daylight saving hour between
     * them does not matter. Dates in the same week give the same number.
     */
    public static int weeksSince2000(Calendar calend){
        // Copying the caller's zone and first day of the week makes the base and the input reduce
        // to a week start in the same way.
        GregorianCalendar baseDate =new GregorianCalendar(2000,0,3);
        baseDate.set(Calendar.HOUR_OF_DAY,0);
        baseDate.set(Calendar.MINUTE,0);
        baseDate.set(Calendar.SECOND,0);
        baseDate.set(Calendar.MILLISECOND,0);
        baseDate.setTimeZone(calend.getTimeZone());
        baseDate.setFirstDayOfWeek(calend.getFirstDayOfWeek());
        baseDate.set(Calendar.DAY_OF_WEEK,calend.getFirstDayOfWeek());
        Calendar prodCalend=(Calendar) calend.clone();
        prodCalend.set(Calendar.DAY_OF_WEEK,prodCalend.getFirstDayOfWeek());
        prodCalend.set(Calendar.HOUR_OF_DAY,0);
        prodCalend.set(Calendar.MINUTE,0);
        prodCalend.set(Calendar.SECOND,0);
        prodCalend.set(Calendar.MILLISECOND,0);
        long diffMS=prodCalend.getTimeInMillis()-baseDate.getTimeInMillis();
        // 7*1000*60*60*24 is 604,800,000, which still fits in an int before it is widened to long.
        long oneWeek=7*1000*60*60*24;
        // Week starts that are one daylight saving hour short, 604,800,000 minus 3,600,000 ms,
        // give about 0.994 and round to 1.
        return (int) Math.round((double) diffMS/oneWeek);
    }


    /**
     * Signed seconds from now to the calendar: positive when the calendar is in the future. The
     * division truncates toward zero, and nothing is truncated to the minute.
     */
    public static int DatesSubtructNowInRealSec(Calendar calendar){
        if(calendar==null) return 0;
        Calendar cal=(Calendar) calendar.clone();
        Calendar nowcal=Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long timeInMillis1= cal.getTimeInMillis();
        long timeInMillis2= nowcal.getTimeInMillis();
        long diff= timeInMillis1-timeInMillis2;
        long ldiff=diff/onesec;
        return (int) ldiff;
    }

    /**
     * Absolute difference in whole seconds. A difference of 90.5 s gives 90.
     */
    public static int DatesSubtructInRealSec(Calendar calendar1,Calendar calendar2){
        if(calendar1==null) return 0;
        if(calendar2==null) return 0;
        Calendar cal1=(Calendar) calendar1.clone();
        Calendar cal2=(Calendar) calendar2.clone();
        long timeInMillis1= cal1.getTimeInMillis();
        long timeInMillis2= cal2.getTimeInMillis();
        long diff= Math.abs(timeInMillis1-timeInMillis2);
        long ldiff=diff/onesec;
        return (int) ldiff;
    }
    /**
     * Signed calendar1 minus calendar2 in seconds, truncated toward zero. 90.5 s later gives 90,
     * and 90.5 s earlier gives -90.
     */
    public static int DatesSubtructInRealSecSigned(Calendar calendar1,Calendar calendar2){
        if(calendar1==null) return 0;
        if(calendar2==null) return 0;
        Calendar cal1=(Calendar) calendar1.clone();
        Calendar cal2=(Calendar) calendar2.clone();
        long timeInMillis1= cal1.getTimeInMillis();
        long timeInMillis2= cal2.getTimeInMillis();
        long diff= timeInMillis1-timeInMillis2;
        long ldiff=diff/onesec;
        return (int) ldiff;
    }

    /**
     * UTC date and time to the minute, dot-separated.
     */
    public static String DatetoyyyyMMddHHmm(Calendar calendar){
        if(calendar==null) return "";
        Locale locale= ChangeLocal(Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm",locale);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(calendar.getTime());
    }
    /**
     * UTC date only, dot-separated. deleteLog uses it in its messages.
     */
    public static String DatetoyyyyMMdd(Calendar calendar){
        if(calendar==null) return "";
        Locale locale= ChangeLocal(Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd",locale);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(calendar.getTime());
    }

    /**
     * Date in the calendar's own zone with the unchanged default locale, dash-separated.
     */
    public static String DatetoyyyyMMddToDatabase_ownlocale(Calendar calendar){
        if(calendar==null) return "";
        Locale locale=Locale.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",locale);
        sdf.setTimeZone(calendar.getTimeZone());
        return sdf.format(calendar.getTime());
    }

    /**
     * Same dash format as above, but always in UTC and with ChangeLocal applied.
     */
    public static String DatetoyyyyMMddToDatabase(Calendar calendar){
        if(calendar==null) return "";
        Locale locale= ChangeLocal(Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",locale);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(calendar.getTime());
    }



    /**
     * Dash-separated UTC date with the default locale and no ChangeLocal.
     */
    public static String DatetoyyyyMMddToDatabase_UTC(Calendar calendar){
        if(calendar==null) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(calendar.getTime());
    }

    /**
     * Eight-digit UTC date with no separators, using the default locale.
     */
    public static String DatetoPasswordyyyyMMdd(Calendar calendar){
        if(calendar==null) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(calendar.getTime());
    }

    /**
     * Subtracts the default zone's offset at that instant. With the default at +2h, an input
     * instant of 12:00 UTC becomes 10:00 UTC. The result is always a new UTC calendar.
     */
    public static Calendar LocalToUTCCalendar(Calendar c){
        c.getTimeZone().getOffset(15L);
        Calendar retCal=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        retCal.setTimeInMillis(c.getTimeInMillis()-TimeZoneDiff(c));
        return retCal;
    }

    /**
     * The UTC offset is always zero, so this equals the default zone's offset in milliseconds at
     * the calendar's instant.
     */
    private static long TimeZoneDiff(Calendar c){
        return TimeZone.getDefault().getOffset(c.getTimeInMillis())-
                TimeZone.getTimeZone("UTC").getOffset(c.getTimeInMillis());
    }

    /**
     * Midnight of the same day in the calendar's own zone. set() leaves the milliseconds, and
     * ClearSec removes them. Because ClearSec returns a copy, the caller's object is not modified.
     */
    public static Calendar date(Calendar d){
        if(d==null) return null;
        Calendar cal=(Calendar) d.clone();
        try {
            cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),
                    0,0,0);
            return ClearSec(cal);
        }catch (Exception e){
            myLoge("date Exception="+ e.getMessage()) ;
            return cal;
        }
    }

    /**
     * month is 1-based here and converted to Calendar's 0-based value, so ToCalendar(y,1,15) means
     * January 15 at UTC midnight. Milliseconds are not cleared.
     */
    public static Calendar ToCalendar(int year,int month,int day){
        Calendar cal=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.set(year,month-1,day,0,0,0);
        return cal;
    }

    /**
     * null, blank and "null" in any case give null. The patterns are tried in order — full
     * date-time, then dash date, then eight digits — all in UTC, and the first to parse wins. If
     * all three fail, the error goes to both logs and the result is null.
     */
    public static Calendar StringToUTCCalendar(String date){
        if(date==null) return null;
        if(date.trim().equals("")) return null;
        if(date.toLowerCase().equals("null")) return null;
        // Turns a dot-separated input such as "yyyy.MM.dd HH:mm:ss" into the dash form the
        // patterns expect.
        date=date.replace(".","-");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        try {
            Date parsed = sdf.parse(date); // may throw error
            cal.setTimeInMillis(parsed.getTime());
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            return cal;
        } catch (ParseException e) {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date parsed = sdf1.parse(date); // may throw error
                cal.setTimeInMillis(parsed.getTime());
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                return cal;
            } catch (ParseException exception) {
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
                sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    Date parsed = sdf2.parse(date); // may throw error
                    cal.setTimeInMillis(parsed.getTime());
                    cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                    return cal;
                } catch (ParseException exception2) {
                    myLoge("Error date=" + date + " Exception=" + exception2.getLocalizedMessage());
                    myLogError("StringToDate", "date=" + date + " Exception=" + exception2.getLocalizedMessage());
                return null;
                }
            }
        }
    }

    /**
     * Same as StringToIntTime, but with UTC, so no offset is applied.
     */
    public static int StringToIntUTCTime(final String s){
        return StringToIntTime(s,TimeZone.getTimeZone("UTC"));
    }

    /**
     * Uses the device zone's raw offset.
     */
    public static int StringToIntTime(final String s){
        return StringToIntTime(s,TimeZone.getDefault());
    }

    /**
     * Parses "H:MM" into seconds of the day, shifted to UTC by the zone's raw offset, with
     * daylight saving ignored. At raw +1h, "10:30" gives 37,800 - 3,600 = 34,200. "00:30" gives
     * 1,800 - 3,600 = -1,800, which wraps to 84,600. "24:00" gives 86,400 and is accepted, while
     * "24:30" gives 88,200 and returns -1. Anything other than two parts, or any parse failure,
     * also gives -1.
     */
    public static int StringToIntTime(final String s,TimeZone tz){
        if(tz==null) return -1;
        int diffSec=tz.getRawOffset()/1000;
        // The ":+" pattern treats a run of colons as one separator, so "10::30" still splits into
        // two parts.
        String parts[]=s.trim().split(":+");
        if(parts==null) return -1;
        if(parts.length!=2) return -1;
        int lsec;
        try {
        int shour=Integer.parseInt(parts[0]);
        if(shour>24) return -1;
        int smin=Integer.parseInt(parts[1]);
        if(smin>59) return -1;
        lsec=shour*60*60+smin*60;
         if(lsec>Hour24) return -1;
         lsec -= diffSec;
         if(lsec<0) lsec+=Hour24;
         if(lsec>Hour24) return -1;
        return lsec;
        }catch (Exception e){

        }
        return -1;
    }

    /**
     * Parses in the JVM default zone with the default locale. On failure it logs and returns null.
     */
    public static Date StringToDate(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date parsed = sdf.parse(date); // may throw error
            return parsed;
        } catch (ParseException e) {
                myLogError("StringToDate","date="+date+" Exception="+ e.getLocalizedMessage());
                return null;
        }
    }

    /**
     * Seconds since UTC midnight. The remainder after dividing by one day is floored to whole
     * seconds, so 13:45:30.250 UTC gives 49,530.
     */
    public static  int TimeOfDayInSec(Calendar calendar){
                return (int) (((calendar.getTimeInMillis() % oneday) / onesec *onesec==oneday ? 0L : (calendar.getTimeInMillis() % oneday) / onesec *onesec)/onesec);
    }

    /**
     * Adds the zone's current offset, including daylight saving at the current moment, and wraps a
     * negative value once by one day. It then splits into hours and minutes. Values of a day or
     * more are not wrapped, so hours can exceed 23. In UTC, 49,500 prints "13:45".
     */
    public static String SecToTime(int lsec,TimeZone tz){
        lsec+=tz.getOffset(System.currentTimeMillis())/1000;
        if(lsec<0) lsec+=CAccessories.OneDay;
        lsec=Math.abs(lsec);
        int h=lsec/CAccessories.OneHour;
        int m=(lsec%CAccessories.OneHour)/CAccessories.OneMinute;
        // log10(h) <= 2 holds for hours up to 100 and also for 0, whose log is negative infinity.
        // Those hours are zero-padded to two digits, and larger ones are printed plainly.
        if(Math.log10(h)<=2) return String.format ("%02d", h).concat(":").concat(String.format ("%02d", m));
        else return String.valueOf(h).concat(":").concat(String.format ("%02d", m));
    }
    /**
     * SecToTime with UTC, so no offset is added.
     */
    public static String SecToTime(int sec){
        return SecToTime(sec,TimeZone.getTimeZone("UTC"));
    }

    /**
     * Truncates to the minute both before and after adding. 10:00:40 plus 30 s becomes 10:00:00 +
     * 30 = 10:00:30, which truncates to 10:00. When sec is 0, the original object comes back
     * without truncation.
     */
    public static Calendar DatesAddSec(Calendar details,int sec){
        if(details==null) return null;
        if(sec==0) return details;
        Calendar details_=ClearSec((Calendar) details.clone());
        Calendar retCal=new GregorianCalendar(details_.getTimeZone());
        long ls=details_.getTimeInMillis() + sec * onesec;
        retCal.setTimeInMillis(ls);
        return ClearSec(retCal);
    }
    /**
     * Keeps seconds and milliseconds. When sec is 0, the same object is returned, not a copy.
     */
    public static Calendar DatesAddRealSec(Calendar details,int sec){
        if(details==null) return null;
        if(sec==0) return details;
        Calendar cal=(Calendar) details.clone();
        Calendar retCal=new GregorianCalendar(cal.getTimeZone());
        long ls=cal.getTimeInMillis() + sec * onesec;
        retCal.setTimeInMillis(ls);
        return retCal;
    }

    /**
     * The timestamp is in seconds and is multiplied by 1,000 for epoch milliseconds.
     */
    public static Calendar UnixTimestampToCalendar(long timestamp){
        Calendar cl=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cl.setTimeInMillis(timestamp*1000);
        return cl;
    }

    public static Calendar UnixTimestampToCalendar_millisec(long timestamp){
        Calendar cl=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cl.setTimeInMillis(timestamp);
        return cl;
    }

    /**
     * Builds a semicolon-separated, quoted record with the form name and error for the file log.
     * It also writes the raw message to the Android error log.
     */
    public static void myLogError(String formName,String errorMsg){
        String logMSg="taskname=\";\"".concat(formName).concat("\";\t\t;\"Error=\";\"").concat(errorMsg).concat("\"");
        myLog(logMSg);
        Log.e(formName, errorMsg);
    }

    /**
     * File log only, with the same record layout as myLogError but with "msg=" in place of
     * "Error=".
     */
    public static void myLog(String name,String msg){
        String logMSg="taskname=\";\"".concat(name).concat("\";\t\t;\"msg=\";\"").concat(msg);
        myLog(logMSg);
    }

    /**
     * Each queued line has the form "<n>.";"<UTC time>";=\t"<thread id>";=\t"<message>" and ends
     * with CRLF. If the writer is alive, the line just waits on the queue. Otherwise a dead writer
     * is interrupted before a new one is made. Interrupting clears the shared static flag, and the
     * new thread's constructor sets it again, so reversing these steps would stop the new thread
     * at once.
     */
    public static void myLog(String logMSg){
        NoLogLine++;
        if(myQueue==null) myQueue =  new ConcurrentLinkedQueue();
        myQueue.add(new String("\"").concat( String.valueOf(NoLogLine)).concat(".\";\"").concat(CalendarToString(CalendarNowUTCWithsec())).
                concat("\";=\t\"").concat(String.valueOf(Thread.currentThread().getId())).concat("\";=\t\"")
                .concat(logMSg).concat("\"\r\n") );
        if ((writeLogThread!=null)&&(writeLogThread.isAlive()==true)) return;
        if(writeLogThread!=null){
            writeLogThread.interrupt();
            writeLogThread=null;
            System.gc();
        }
        writeLogThread=new WriteLogThread();
        writeLogThread.start();
    }

    /**
     * WriteLogThreadIsWorking is static, so every instance shares it. The constructor sets it,
     * interrupt() clears it, and run() loops while it is set.
     */
    static class WriteLogThread  extends Thread {
        static Boolean WriteLogThreadIsWorking=false;
        String content="";
        public WriteLogThread(){
            WriteLogThreadIsWorking=true;
        }
        @Override
        public void run() {
            // Batches stop growing once the buffer holds 900,000 characters. The length is checked
            // before each append, so a batch can overshoot by one line.
            StringBuilder sb=new StringBuilder(1000000);
            while (WriteLogThreadIsWorking) {
                content="";

                try {
                    // Drains in batches until the queue is empty. Each batch is appended to the
                    // current day's file, and the buffer is reset for the next one.
                    while (myQueue.size()>0){
                        try {
                            while ((myQueue.size() > 0)&&(sb.length()<900000)) {
                                sb.append((String) myQueue.poll());
                            }
                        }catch (Exception e){
                            myLoge("WriteLogThread","1. exception = " +e.getLocalizedMessage());
                        }
                        writetofile(sb.toString());
                        sb.setLength(0);
                    }
                    try {
                        // Polls every 10 ms while idle. An interrupt during sleep is swallowed,
                        // and the loop then sees the flag that interrupt() cleared and ends.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                }  catch (Exception e) {
                }
            }
        }
        @Override
        public void interrupt() {
            // The flag is cleared before the thread is woken, so the loop condition is false when
            // run() resumes.
            WriteLogThreadIsWorking=false;
            super.interrupt();
        }
    }

    /**
     * null or empty content writes nothing. Failures go only to the Android log through myLoge, so
     * a failing write adds no lines to the queue being drained.
     */
    private static void writetofile(String content){
        if (content==null) return;
        if(content.length()==0) return;
        FileOutputStream fos=null;
        OutputStreamWriter osw=null;
        try {
            // One file per UTC day: RenviRel<yyyyMMdd>.csv inside AETRControlfolder, opened in
            // append mode.
            File infile = new File(AETRControlfolder,FileName.concat(CAccessories.DatetoyyyyMMddtoFilename(CalendarNow())).concat(".csv"));
            fos = new FileOutputStream(infile,true);
            osw = new OutputStreamWriter(fos);
            try {
                osw.write(content, 0, content.length());
                osw.close();
                fos.close();
            } catch (IOException e) {
                myLoge("WriteLogThread","IOException = " +e.getMessage());
            }
        } catch (FileNotFoundException e) {
            myLoge("WriteLogThread","FileNotFoundException = " +e.getMessage());
        }
    }

    /**
     * Overwrites, rather than appends to, the named file inside AETRControlfolder.
     */
    public static void writetofile(String filename,String content){
        if (content==null) return;
        if(content.length()==0) return;
        FileOutputStream fos=null;
        OutputStreamWriter osw=null;
        try {
            File infile = new File(AETRControlfolder,filename);
            fos = new FileOutputStream(infile,false);
            osw = new OutputStreamWriter(fos);
            try {
                osw.write(content, 0, content.length());
                osw.close();
                fos.close();
            } catch (IOException e) {
                myLoge("WriteLogThread","IOException = " +e.getMessage());
            }
        } catch (FileNotFoundException e) {
            myLoge("WriteLogThread","FileNotFoundException = " +e.getMessage());
        }
    }


    /**
     * Android error log only, under the class tag; it does not go through the queue.
     */
    private static void myLoge(String msg) {
        myLoge(group,msg);
    }

    private static void myLoge(String tag,String msg) {
        Log.e(tag,msg);
    }

    /**
     * Stops the writer and waits for it to finish. loopcount goes from 5 down to 0 with one 100 ms
     * sleep each, so at most six sleeps, about 600 ms, happen before giving up.
     */
    public static void LogDestroy(){
        if(writeLogThread==null) return;
        writeLogThread.interrupt();
        int loopcount=5;
        while (writeLogThread.isAlive()){
            if(loopcount<0) break;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            loopcount--;
        }
        writeLogThread=null;
        System.gc();
    }


    /**
     * Runs the retention cleanup with NoStoredDaysInLog on a new background thread.
     */
    public static void deleteLog(){
        new Thread(new Runnable() {
            public void run() {
                deleteLog(NoStoredDaysInLog);
            }
        }).start();
    }

    /**
     * Deletes .csv files last modified before now minus noStoredDaysInLog fixed 24-hour days.
     * before() compares instants, so the mix of UTC and device zones does not affect the result.
     * With 5, a file modified 6 days ago is deleted and one modified 4 days ago is kept. Every
     * matching file is also logged, and those myLog lines go into the current day's file.
     */
    public static void deleteLog(int noStoredDaysInLog){
        String path = AETRControlfolder;
        try {
            Log.e("deleteLog", "file = "+ "");
            File directory = new File(path);
            File[] list = directory.listFiles();
            if(list!=null)
            {
                if(list.length>0){
                    for (int i = 0; i < list.length; i++) {
                        // Matches ".csv" anywhere after the first character, not only as a suffix.
                        // A name starting with ".csv" is skipped.
                        if(list[i].getName().indexOf(".csv")>0){
                            Calendar eArrgDate=DateToCalendar(new Date(list[i].lastModified()));
                            if(eArrgDate.before(DatesAddDay(CalendarNow(),-noStoredDaysInLog))) {
                                list[i].delete();
                                myLog( "before");
                            }
                            myLog( "deleteLog file = "+ list[i]+" list[index].lastModified() = "+
                                    DatetoyyyyMMdd(eArrgDate));
                            Log.e("deleteLog", "file = "+ list[i]+" list[index].lastModified() = "+
                                    DatetoyyyyMMdd(eArrgDate));
                        }
                    }
                }
            }
        } catch (Exception e) {
            myLogError("deleteLog", "iOException = " + e.getLocalizedMessage());
        }

    }

    /**
     * Deletes every matching .csv file in the folder regardless of age, on a background thread.
     * The myLog calls after each delete can create the current day's file again once the writer
     * drains them.
     */
    public static void deleteAllLog(){
        new Thread(new Runnable() {
            public void run() {
                String path = AETRControlfolder;
                try {
                    Log.e("deleteLog", "file = "+ "");
                    File directory = new File(path);
                    File[] list = directory.listFiles();
                    if(list!=null)
                    {
                        if(list.length>0){
                            for (int i = 0; i < list.length; i++) {
                                if(list[i].getName().indexOf(".csv")>0){
                                    Calendar eArrgDate=DateToCalendar(new Date(list[i].lastModified()));
                                    eArrgDate.before(DatesAddDay(CalendarNow(),-NoStoredDaysInLog));
                                    list[i].delete();
                                    myLog( "before");
                                    myLog( "deleteLog file = "+ list[i]+" list[index].lastModified() = "+
                                            DatetoyyyyMMdd(eArrgDate));
                                    Log.e("deleteLog", "file = "+ list[i]+" list[index].lastModified() = "+
                                            DatetoyyyyMMdd(eArrgDate));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    myLogError("deleteLog", "iOException = " + e.getLocalizedMessage());
                }
            }
        }).start();
    }


    /**
     * Wraps the single byte in a one-element array and formats it like the array version.
     */
    public static String byteArrayToHex(byte hexArray) {
        byte a[] = {hexArray};
        return byteArrayToHex(a);
    }


    /**
     * Returns " length:N array = " followed by two uppercase hex digits and a space per byte, so
     * {0x0A, (byte)0xFF} gives " length:2 array = 0A FF ". "& 0xff" stops sign extension; without
     * it, (byte)0xFF would print as FFFFFFFF. A null array gives a fixed marker string.
     */
    public static String byteArrayToHex(byte[] hexArray) {
        if (hexArray == null) return "\u00dcres";
        String prefix=" length:".concat(String.valueOf(hexArray.length)).concat(" array = ");
        StringBuilder sb = new StringBuilder(hexArray.length * 2);
        for (byte b : hexArray) {
            sb.append(String.format("%02X ", b & 0xff));
        }
        return prefix.concat(sb.toString());
    }

    /**
     * Copies len bytes from start and formats them with the length prefix. If start + len runs
     * past the array, the fixed marker string comes back.
     */
    public static String byteArrayToHex(byte[] array,int start,int len){
        if(array==null) return "\u00dcres";
        if (array.length<start+len) return "\u00dcres";
        byte subarray[]=new byte[len];
        System.arraycopy(array,start,subarray,0,len);
        return byteArrayToHex(subarray);
    }

/**
 * No prefix. maxBytes of 0 or less means the whole array, and any value above the length is
 * capped. For 4 bytes and maxBytes 2, the first two are printed, such as "0A FF ".
 */
public static String byteArrayToHex(byte[] array,int maxBytes){
        if(array==null) return "\u00dcres";
        if(maxBytes<=0) maxBytes=array.length; else if(array.length<maxBytes) maxBytes=array.length;
StringBuilder sb = new StringBuilder(maxBytes * 3);
for (int i=0; i < maxBytes; i++){
        sb.append(String.format("%02X ", array[i] & 0xff));
        }
        return sb.toString();
        }

    /**
     * Current UTC time truncated to whole minutes. Most of the "now" comparisons in this class use
     * it.
     */
    public static Calendar CalendarNowUTC(){
        return ClearSec(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
    }

    /**
     * Epoch milliseconds of the start of the current UTC minute.
     */
    public static long NowUTCMillisec(){
        return ClearSec(Calendar.getInstance(TimeZone.getTimeZone("UTC"))).getTimeInMillis();
    }

    /**
     * Adds (NoWeek + 1) whole weeks to the base, which gives the base-aligned week boundary after
     * the calendar. 10 days after the base gives NoWeek 1 and returns the base plus 14 days.
     */
    public static Calendar EndOfWeekDate(Calendar calendar){
        int DiffInDays=(NoWeek(calendar)+1)*7;
        return DatesAddDay(BaseDateToWeek,DiffInDays);
    }

    /**
     * Builds a fresh base because add() mutates it, then adds NoWeek weeks in UTC. The zone is set
     * after adding, so the instant stays at UTC midnight while the fields read in the caller's
     * zone.
     */
    public static Calendar Start_Day_of_Week(Calendar calendar){
        int DiffInDays=(NoWeek(calendar));
        GregorianCalendar returnCalendar=new GregorianCalendar(calendar.getTimeZone());
        Calendar Start_Day_of_Week=GetBaseDateToWeek();
        Start_Day_of_Week.add(Calendar.DAY_OF_YEAR,DiffInDays*7);
        Start_Day_of_Week.setTimeZone(calendar.getTimeZone());
        return Start_Day_of_Week;
    }
    /**
     * Whole weeks between the base and the calendar, from the absolute day difference divided by
     * 7. 13 days and 23 hours after the base gives 13 days, which is week 1. Days before the base
     * also give a positive count.
     */
    public static int NoWeek(Calendar calendar){
        return DatesSubtructInDays(calendar,BaseDateToWeek)/7;
    }

    /**
     * Creates the file if needed and overwrites its contents. An IOException ends the method
     * without logging.
     */
    public static void write_byte_array(String _FileName,byte[] bytes){
        String FullPath=AETRControlfolder.concat("/").concat(_FileName);
        try {
            File f=new File(FullPath);
            if(f.exists()==false) f.createNewFile();
            FileOutputStream os=new FileOutputStream(f);
            os.write(bytes);
            os.close();
        } catch (IOException e) {
        }
    }

    /**
     * Inclusive on both ends: (1, 6) calls nextInt(6) and adds 1, giving 1 to 6. If max is less
     * than min, the bound is not positive and nextInt throws IllegalArgumentException.
     */
    public static int minmax_rnd(int min,int max){
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Stores the context in CGlobalDatas and returns RenviRelDomcumentsfolder as it stands,
     * without touching the file system.
     */
    public static String createDocumentsRenviRelFolder(Context context, Activity activity){
        CGlobalDatas.context=context;
        return RenviRelDomcumentsfolder;
    }

    /**
     * The ready flag is cleared first and set at the end. If getExternalFilesDir fails, the folder
     * keeps its previous value, or without one it goes into the internal files dir.
     */
    public static String createRenviRelFolder(Context context,Activity activity){
        AETRControlfolderIsReady=false;
        CGlobalDatas.context=context;
        try {
            // getExternalFilesDir returns null when shared storage is not available. toString()
            // then throws, and the catch falls back to the internal files directory, but only if
            // no folder was set before.
            AETRControlfolder=context.getExternalFilesDir(null).toString()+"/RenviRel";
        }catch (Exception e){
            myLogError("Accessories", "can't craete RenviRel folder exception = " + e.getLocalizedMessage());
            if(AETRControlfolder==null)AETRControlfolder=context.getFilesDir().toString()+"/RenviRel";
        }

        // mkdir creates only the last path level. If it fails, the error is logged but the ready
        // flag below is still set to true.
        File aprDir = new File(AETRControlfolder);
        if (!(aprDir.exists())) {
            if (!aprDir.mkdir()) {
                myLogError("Accessories", "can't craete RenviRel folder");
            }
        }
        AETRControlfolderIsReady=true;
        return AETRControlfolder;
    }

    /**
     * Returns "" when the package cannot be found. The version code is only written to the log.
     */
    public static String GetversionName(final Context context){
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        int versionCode = -1;
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            myLog("Accessories","GetversionName=" +versionName+" versionCode="+versionCode);
        }catch (PackageManager.NameNotFoundException e){
            myLogError("Accessories","GetversionName NameNotFoundException=" +e.getMessage());
        }

        return versionName;
    }

    /**
     * True only for MEDIA_MOUNTED, so a read-only mount gives false. Both parameters are ignored.
     */
    private static boolean isExternalStorageWritable(Context context,Activity activity) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Only a locale whose string form is exactly "en" becomes Locale.UK, which gives day-first
     * dates and 24-hour times. Locales such as en_US pass through unchanged.
     */
    public static Locale ChangeLocal(Locale locale){
        String locstr=locale.toString().toLowerCase().trim();
        if(locstr.equals("en")) return Locale.UK;
        return locale;
    }


}
