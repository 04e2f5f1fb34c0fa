/*
 * Static helpers for minute-precision time arithmetic on Calendar values, for text formats of
 * instants and of second counts, for byte and hex conversions, and for logging and broadcasts.
 * Most date methods clone their input and pass it through ClearSec, so their results lose seconds
 * and milliseconds; the "Real" variants keep them. Week numbers count whole 7-day spans from
 * MAETRConstants.BaseDateToWeek. The local-week helpers first shift by the offset of the zone
 * MToolUtc gives for MSettings.VehicleHostCountryCode and shift back afterwards. Event logging
 * flattens an MAETRstr into a quoted, semicolon-separated row and hands it to CAccessories;
 * WasHeader, LastPlace and LastTime are static state shared by all callers.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRConstants;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication.MGetTachographParametersStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;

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

public class MAccessories {
	/**
	 * Broadcast action used by toast(Context,String); a receiver must register for this same
	 * action string to get the message text.
	 */
	public static final String Toast_Text = "TOASTEXT";
	private static String FileNametmp="RenviRel.tmp";
	/**
	 * Set to true by the first call of the event logger with a null object and never reset here,
	 * so only that first empty-event row carries the column header.
	 */
	private static Boolean WasHeader = false;
	/**
	 * Durations in seconds, used by the SecTo* formatters: OneHour is 3600, OneDay is 86400 and
	 * Hour45 is 162000. The lower-case onesec, oneminute, onehour and oneday further down are in
	 * milliseconds instead.
	 */
	public final static int OneSec = 1;
	public final static int OneMinute = 60;
	public  final static int OneHour=60*OneMinute;
	public  final static int OneDay=24*OneHour;
	public  final static int Minute15 = 15*OneMinute;
	public  final static int Minute30 = 30*OneMinute;	
	public  final static int Minute45 = 45*OneMinute;
	public  final static int Hour3 = 3*OneHour;
	public  final static int Hour9 = 9*OneHour;
	public  final static int Hour11 = 11*OneHour;
	public  final static int Hour45 = 45*OneHour;
	public  final static int Hour24 = OneDay;
	/** log */
	static String group = "MAccessories";
	public static String FileName="RenviRelManager";
	public static  String AETRControlfolder;
    /**
     * Opens the file without append, so existing content is replaced. The finally block closes the
     * stream even when write throws, and the IOException still reaches the caller.
     */
    public static void writeFile(byte[] data, String file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
    /**
     * Keeps the same instant but reports its fields in UTC, whatever zone the Date was read in.
     */
    public static Calendar DateToCalendar(Date date){ 
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.setTime(date); 
        return cal;
    }
    
    /**
     * Changes the zone of the passed calendar itself to the device default, so the caller sees
     * that change. The returned copy has seconds cleared. The instant is the same and only the
     * fields move: 12:00:30Z in a UTC+2 default zone gives 14:00:00.
     */
    public static Calendar UTCToLocal(Calendar cal){ 
    	cal.setTimeZone(TimeZone.getDefault());
        return MAccessories.ClearSec((Calendar) cal.clone());
    }
    /**
     * Prints the fields in the calendar's own zone, with milliseconds. A null calendar gives ""
     * instead of throwing.
     */
    public static String CalendarToString(Calendar dateToString){
    	if (dateToString==null) return "";
		Locale locale = CAccessories.ChangeLocal(Locale.getDefault());
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", locale);
    	sdf.setTimeZone(dateToString.getTimeZone());
    	return sdf.format(dateToString.getTime());
    	
    }
    /**
     * Null and blank input both give null. Text with a 'T' after its first character takes the ISO
     * path below; any other text is parsed with SimpleDateFormat in UTC.
     */
    public static Calendar StringToUTCCalendar(String stringdate) {
    	if (stringdate == null) {
			return null;
		}
    	if (stringdate.trim().equals("")) {
			return null;
		}
    	//2014-05-28T15:01:44.000Z
    	if (stringdate.indexOf('T')>0) {
			// Every separator becomes '-', so "2014-05-28T15:01:44.000Z" splits into 2014, 05, 28,
			// 15, 01, 44, 000. split drops the trailing empty piece, and only the first six
			// numbers are used. A non-numeric piece makes Integer.valueOf throw
			// NumberFormatException, which is not caught here.
			String list[]= stringdate.replace("T", "-").replace(":", "-").replace(".", "-").replace("T", "-").replace("Z", "-").split("-");
			if (list == null) {
				return null;
			}
			if (list.length < 6) {
				return null;
			}
			int fyear=Integer.valueOf(list[0]);
    		int fmonth= Integer.valueOf(list[1]);
    		int fday=Integer.valueOf(list[2]);
    		int fhour=Integer.valueOf(list[3]);
    		int fmin=Integer.valueOf(list[4]);
    		int fsec=Integer.valueOf(list[5]);
    		Calendar cal=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    		// Calendar months are zero-based, so the parsed month is reduced by one: "05" becomes
    		// index 4.
    		cal.set(fyear,fmonth-1,fday,fhour,fmin,fsec);
    		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
    		return cal;
		}else{
			// Dots become dashes and double spaces become single, so "2014.05.28 15:01:44" is
			// parsed as "2014-05-28 15:01:44". The instant is read as UTC.
			stringdate=stringdate.replace(".", "-").replace("  ", " ");
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    			
	    	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	    	Calendar cal=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
	    	try {
								
	    		// parse reads from the start of the text and does not need to use all of it, so
	    		// trailing characters after the seconds are ignored.
	    		cal.setTimeInMillis(sdf.parse(stringdate).getTime());
	    		return cal;
			} catch (ParseException e) {
				// fall back to a date without time of day
				SimpleDateFormat ssdf = new SimpleDateFormat("yyyy-MM-dd");
	    		ssdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			    try {
			    	// Second try, date only, at UTC midnight. If this fails too, the error is
			    	// logged and null is returned.
			    	cal.setTimeInMillis(ssdf.parse(stringdate).getTime());
			    	return cal;
				} catch (ParseException e1) {
					myLoge("Error date="+stringdate+" Exception="+e1.getLocalizedMessage());
				    myLogError("StringToDate", "date="+stringdate+" Exception="+e1.getLocalizedMessage());
				    myLoge("StringToDate return null");
				    return null;
				}
		    }
		}
		
    }
    /**
     * Unlike CalendarNowUTC below, this keeps seconds and milliseconds.
     */
    public static Calendar calendarnowUTC() {
    	return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }
    /**
     * Wraps epoch milliseconds in a UTC calendar with no rounding; same result as
     * MillisecToCalendar.
     */
    public static Calendar calendarUTC(long time) {
    	Calendar n=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    	n.setTimeInMillis(time);
    	return n;
    }
	/**
	 * Current time in UTC, floored to the whole minute by ClearSec.
	 */
	public static Calendar CalendarNowUTC() {
		Calendar cal=Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	    cal=MAccessories.ClearSec(cal);
	    return cal;
	}
	 public static Calendar CalendarNowUTCWithsec() {
			return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		}	
	 public static Calendar CalendarNow() {
			Calendar cal=Calendar.getInstance();
		    cal=MAccessories.ClearSec(cal);
		    return cal;
		}
    /**
     * Millisecond units: oneminute is 60000 and oneday is 86400000. Products with oneday are done
     * in long, so day offsets do not overflow int.
     */
    public final static Long onesec =1000L;    
    public final static Long oneminute=MAccessories.onesec*60;
    private final static Long onehour=MAccessories.oneminute* 60;
    private static final long oneday=24*MAccessories.onehour;
    /**
     * Epoch milliseconds of the current minute: 10:15:42.123Z gives the value for 10:15:00.000Z.
     */
    public static long NowUTCMillisec() {
    	Calendar cal=Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	    cal=MAccessories.ClearSec(cal);
		return cal.getTimeInMillis();
		
    }
    /**
     * Compares the minute index of both instants, epoch millis divided by 60000, so the calendars'
     * zones play no part. A null argument throws NullPointerException.
     */
    public static Boolean SameMinute(Calendar OldTime,Calendar NewTime) {
    	long s1,s2;
    	s1=OldTime.getTimeInMillis()/MAccessories.oneminute;
    	s2=NewTime.getTimeInMillis()/MAccessories.oneminute;
    	return s1==s2;
    }
    /**
     * Formats seconds as hours:minutes and drops leftover seconds. Only when the flag is true does
     * a negative input keep a "-" sign; otherwise its absolute value is shown. Example: -5430 with
     * true gives "-01:30", and with false gives "01:30". Hours up to 100 are zero-padded to two
     * digits; larger hour counts print as is. Zero hours make log10 give negative infinity, which
     * still takes the padded branch.
     */
    public static String SecToTime(Boolean TimeinhoursmorethanOneday,int wtime){
    	String neg="";
    	if (TimeinhoursmorethanOneday&&wtime<0) {
    		neg="-"; 
		}
    	wtime=Math.abs(wtime);
    	if (Math.log10(wtime/OneHour)<=2) {
			return neg.concat(String.format("%02d", wtime/OneHour)).concat(":").concat(String.format("%02d", (wtime%OneHour)/OneMinute));
		} 	  
    	return neg.concat(String.valueOf(wtime/OneHour)+":"+String.format("%02d", (wtime%OneHour)/OneMinute));
    }
    /**
     * Same as the flagged version but always unsigned: 5430 and -5430 both give "01:30".
     */
    public static String SecToTime(int wtime){
    	wtime=Math.abs(wtime);
    	if (Math.log10(wtime/OneHour)<=2) {
			return String.format("%02d", wtime/OneHour).concat(":").concat(String.format("%02d", (wtime%OneHour)/OneMinute));
		} 	  
    	return String.valueOf(wtime/OneHour)+":"+String.format("%02d", (wtime%OneHour)/OneMinute);
    }
    /**
     * Whole hours only. Below 100 hours the result ends in "h": 7200 gives "2h" and 0 gives "0h".
     * From 100 hours up it is the bare number without "h": 360000 gives "100".
     */
    public static String SecToHour(int wtime){
    	wtime=Math.abs(wtime);
		if (Math.log10(wtime/OneHour)>=2) {
			return String.format("%02d", wtime/OneHour);
		} 	     	
		return String.valueOf(wtime/OneHour).concat("h");
    }
    /**
     * Under one hour, the minutes alone: 1500 gives "25". From one hour up, only whole hours with
     * "h" and the minutes are dropped: 5400 gives "1h".
     */
    public static String SecToMin(int wtime){
    	wtime=Math.abs(wtime);
    	if (wtime/OneHour==0) {
			return	String.valueOf((wtime%OneHour)/OneMinute);
		} 	     	
		return String.valueOf(wtime/OneHour).concat("h");
    }
    /**
     * Always two-digit "HH:mm" from the absolute value, for example 1500 gives "00:25" and 5430
     * gives "01:30". Leftover seconds are dropped.
     */
    public static String SecTomin(int wtime){
    	wtime=Math.abs(wtime);
    	if (wtime/OneHour==0) {
			return	"00:".concat(String.format("%02d", (wtime%OneHour)/OneMinute));
		} 	     	
		return	String.format("%02d", wtime/OneHour).concat(":").concat(String.format("%02d", (wtime%OneHour)/OneMinute)); 
    }
    /**
     * "HH:mm:ss". The seconds part is the input minus its whole hours and whole minutes, which
     * equals wtime % 60: 3725 gives "01:02:05".
     */
    public static String SecToSec(int wtime){
    	wtime=Math.abs(wtime);
    	if (wtime/OneHour==0) {
			return	"00:".concat(String.format("%02d", (wtime%OneHour)/OneMinute)).concat(":").concat(String.format("%02d", wtime-(wtime/OneHour)*OneHour-((wtime%OneHour)/OneMinute)*OneMinute));
		} 	     	
		return	String.format("%02d", wtime/OneHour).concat(":").concat(String.format("%02d", (wtime%OneHour)/OneMinute)).concat(":").concat(String.format("%02d", wtime-(wtime/OneHour)*OneHour-((wtime%OneHour)/OneMinute)*OneMinute)); 
    }
	/**
	 * Adds fixed 86400000 ms days to the current minute-floored UTC time, so a negative AddDays
	 * goes back. The result is floored again and stays in UTC.
	 */
	public static Calendar CalendarNowUTCAddDays(int AddDays) {
    	Calendar n=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    	n.setTimeInMillis(MAccessories.CalendarNowUTC().getTimeInMillis()+(AddDays*MAccessories.oneday));
    	return MAccessories.ClearSec(n);
}
/**
 * Works on a clone, so the caller's calendar zone is unchanged. The day is read in outputTimeZone:
 * 23:30Z on 03.14 shown in UTC+1 gives "03.15".
 */
public static String Month_Day(Calendar dateToString,TimeZone outputTimeZone){
	if (dateToString==null) return "";
	Calendar cal=(Calendar) dateToString.clone();
	cal.setTimeZone(outputTimeZone);
	Locale locale = CAccessories.ChangeLocal(Locale.getDefault());
	SimpleDateFormat sdf = new SimpleDateFormat("MM.dd", locale);
	sdf.setTimeZone(outputTimeZone);
	return sdf.format(cal.getTime());
}
/**
 * Same as the zoned version but always reads month and day in UTC.
 */
public static String Month_Day(Calendar dateToString){
	if (dateToString==null) return "";
	Calendar cal=(Calendar) dateToString.clone();
	cal.setTimeZone(TimeZone.getTimeZone("UTC"));
	Locale locale = CAccessories.ChangeLocal(Locale.getDefault());
	SimpleDateFormat sdf = new SimpleDateFormat("MM.dd", locale);
	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	return sdf.format(cal.getTime());
}
/**
 * The formatter is set to UTC, so the printed fields come from the instant in UTC, not from the
 * calendar's own zone. This holds for all the Dateto* formatters below; a null calendar gives "".
 */
public static String DatetoyyyyMMddHHmmss(Calendar dateToString){
	if (dateToString==null) return "";
	Locale locale = CAccessories.ChangeLocal(Locale.getDefault());
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", locale);
	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	return sdf.format(dateToString.getTime());
}
public static String DatetoyyyyMMddHHmm(Calendar dateToString){
	if (dateToString==null) return "";
	Locale locale = CAccessories.ChangeLocal(Locale.getDefault());
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm", locale);
	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	return sdf.format(dateToString.getTime());
}
public static String DatetoyyyyMMdd(Calendar dateToString){
	if (dateToString==null) return "";
	Locale locale = CAccessories.ChangeLocal(Locale.getDefault());
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", locale);
	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	return sdf.format(dateToString.getTime());
}
/**
 * Before formatting, nine hours are added through DatesAddSec, which also floors to the minute.
 * Any instant from 15:00 UTC onward therefore prints the next UTC date.
 */
public static String DatetoyyyyMMddtoWeb(Calendar dateToString){
	if (dateToString==null) return "";
	Locale locale = CAccessories.ChangeLocal(Locale.getDefault());
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", locale);
	// the date is shifted by 9 hours before formatting
	dateToString=DatesAddSec(dateToString,9 * 60 * 60);
	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	return sdf.format(dateToString.getTime());
}
/**
 * Dash-separated with seconds, the same layout the non-ISO path of StringToUTCCalendar parses
 * back.
 */
public static String DatetoyyyyMMddHHmmsstoDatabase(Calendar dateToString){
	if (dateToString==null) return "";
	Locale locale = CAccessories.ChangeLocal(Locale.getDefault());
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	return sdf.format(dateToString.getTime());
}
/**
 * Compact date without separators, in UTC and with no shift, unlike DatetoyyyyMMddtoWeb.
 */
public static String DatetoyyyyMMddtoFilename(Calendar dateToString){
	if (dateToString==null) return "";
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", CAccessories.ChangeLocal(Locale.getDefault()));
	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	return sdf.format(dateToString.getTime());
}
public static String DatetoyyyyMMddHHmmtoFilename(Calendar dateToString){
	if (dateToString==null) return "";
	Locale locale = CAccessories.ChangeLocal(Locale.getDefault());
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", locale);
	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	return sdf.format(dateToString.getTime());
}
/**
 * Uses the locale's SHORT date and time style in the device default zone, not UTC. Every call also
 * writes the locale country to Log.e.
 */
public static String DateToLocal(Calendar datet) {
	if (datet==null) return "";
	Locale locale = CAccessories.ChangeLocal(Locale.getDefault());
	Log.e("MToolWorker", "locale getcountry = " + locale.getCountry());
	TimeZone zone = TimeZone.getDefault();
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
    df.setTimeZone(zone);
    Date date = new Date(datet.getTimeInMillis());
    String workingDate = df.format(date);
	return workingDate;
}
/**
 * Floors to the minute, then prints hours and minutes as seen in UTC, whatever zone the input
 * calendar uses.
 */
public static String Hour_Minutes(Calendar dateToString) {
	if (dateToString==null) return "";
	Calendar cal=(Calendar) dateToString.clone();	
	cal=MAccessories.ClearSec(cal);
	cal.setTimeZone(TimeZone.getTimeZone("UTC"));
	Locale locale = CAccessories.ChangeLocal(Locale.getDefault());
	SimpleDateFormat simpl;	
	simpl=new SimpleDateFormat("HH:mm", locale);
	simpl.setTimeZone(TimeZone.getTimeZone("UTC"));
	return simpl.format(cal.getTime());
}
/**
 * Prints hours and minutes as seen in outputTimeZone; the clone keeps the caller's calendar
 * unchanged.
 */
public static String Hour_Minutes(Calendar dateToString,TimeZone outputTimeZone) {
	if (dateToString==null) return "";
	Calendar cal=(Calendar) dateToString.clone();
	cal=MAccessories.ClearSec(cal);
	cal.setTimeZone(outputTimeZone);
	Locale locale = CAccessories.ChangeLocal(Locale.getDefault());
	SimpleDateFormat simpl;
	simpl=new SimpleDateFormat("HH:mm", locale);
	simpl.setTimeZone(outputTimeZone);
	return simpl.format(cal.getTime());
}
public static Date CalendarToDate(Calendar cal){
	return new Date(cal.getTimeInMillis());
}
/**
 * Whole days between now (the minute-floored UTC time) and the argument, as an absolute value. A
 * null argument throws at clone, while the two-argument version returns 0.
 */
public static int DatesSubtructInDays(Calendar date1) {	
	Calendar date=(Calendar) date1.clone();
	date=MAccessories.ClearSec(date);
	return DatesSubtructInDays(CalendarNowUTC(),date);
}
/**
 * Both sides are cloned and floored, so the inputs are not changed. The absolute gap is divided by
 * 86400000 and truncated: 47 h 59 min gives 1. The order of the arguments does not matter.
 */
public static int DatesSubtructInDays(Calendar date1,Calendar date2) {	
	if (date1==null||date2==null) return 0;
	date1=(Calendar) date1.clone();
	date2=(Calendar) date2.clone();
	date1=MAccessories.ClearSec(date1);
	date2=MAccessories.ClearSec(date2);
	long d=Math.abs(date1.getTimeInMillis()-date2.getTimeInMillis()) / oneday;
    return (int)d;    
}
/**
 * Both values are floored to the minute first, so the result is always a multiple of 60 and never
 * negative.
 */
public static int DatesSubtructInSec(Calendar date1,Calendar date2) {	
	if (date1==null||date2==null) return 0;
	date1=(Calendar) date1.clone();
	date2=(Calendar) date2.clone();
	date1=MAccessories.ClearSec(date1);
	date2=MAccessories.ClearSec(date2);
	long d=Math.abs(date1.getTimeInMillis()-date2.getTimeInMillis()) / onesec;
    return (int)d;    
}
/**
 * Like DatesSubtructInSec but keeps seconds; only leftover milliseconds are truncated, so
 * 10:00:00.900 against 10:00:02.100 gives 1.
 */
public static int DatesSubtructInRealSec(Calendar date1,Calendar date2) {	
	if (date1==null||date2==null) return 0;
	date1=(Calendar) date1.clone();
	date2=(Calendar) date2.clone();
	long d=Math.abs(date1.getTimeInMillis()-date2.getTimeInMillis()) / onesec;
    return (int)d;    
}
/**
 * A zero add returns the same object, not cloned and not floored. Otherwise the time is floored
 * before and after adding, so sub-minute parts of add are lost: 10:00:45 plus 90 gives 10:01:00.
 * The input's zone is kept.
 */
public static Calendar DatesAddSec(Calendar date1,int add) {
	if (date1==null) return null;
	if (add==0) return date1;
	Calendar date=(Calendar) date1.clone();
	date=MAccessories.ClearSec(date);
	Calendar d=new GregorianCalendar(date.getTimeZone());
	d.setTimeInMillis(date.getTimeInMillis()+add*onesec);
	return MAccessories.ClearSec(d);	
}
/**
 * Keeps seconds and milliseconds and the input's zone. As with DatesAddSec, a zero add returns the
 * very same object.
 */
public static Calendar DatesAddRealSec(Calendar date1,int add) {
	if (date1==null) return null;
	if (add==0) return date1;
	Calendar date=(Calendar) date1.clone();
	Calendar d=new GregorianCalendar(date.getTimeZone());
	d.setTimeInMillis(date.getTimeInMillis()+add*onesec);
	return d;	
}
public static Calendar MillisecToCalendar(long mil) {
	Calendar n=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
	n.setTimeInMillis(mil);
	return n;	
}
/**
 * Floors to the minute, then adds add times a fixed 86400000 ms in the input's zone. Unlike
 * datesAddDay, days here are always exactly 24 hours, even across a daylight-saving change in that
 * zone.
 */
public static Calendar DatesAddDay(Calendar date1,int add) {
	if (date1==null) return null;
	Calendar date=(Calendar) date1.clone();
	date=MAccessories.ClearSec(date);
	Calendar d=new GregorianCalendar(date.getTimeZone());
	d.setTimeInMillis(date.getTimeInMillis()+add*oneday);
	return d;	
}
/**
 * Signed version: positive when date1 is later than date2. Both values are floored to the minute
 * first.
 */
public static int DatesSubtructInSecSingned(Calendar date1,Calendar date2) {	
	if (date1==null||date2==null) return 0;
	date1=(Calendar) date1.clone();
	date2=(Calendar) date2.clone();
	date1=MAccessories.ClearSec(date1);
	date2=MAccessories.ClearSec(date2);
	long d=(date1.getTimeInMillis()-date2.getTimeInMillis()) / onesec;
    return (int)d;    
}
/**
 * Compares against now in UTC, while the fields of date are read in date's own zone. A date held
 * in a non-UTC zone is therefore judged by its local calendar day.
 */
public static boolean IsToday(Calendar date) {
	return SameDays(CalendarNowUTC(),date);    
}
/**
 * Each calendar gives year, month and day in its own zone, so the same instant in two zones can
 * count as different days. A null argument throws NullPointerException.
 */
public static boolean SameDays(Calendar date1,Calendar date2) {
	return (date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) &&
            date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH) &&
            date1.get(Calendar.DAY_OF_MONTH) == date2.get(Calendar.DAY_OF_MONTH));
    
}

/**
 * Builds a new calendar in the same zone whose epoch millis are floored to a whole minute by
 * integer division; the input is never modified. If anything throws, for example on a null input,
 * the error is logged and the input itself is returned.
 */
public  static Calendar ClearSec(Calendar CalnedarToSelear){
	try {		
		Calendar a=new GregorianCalendar(CalnedarToSelear.getTimeZone());
		long x=CalnedarToSelear.getTimeInMillis();
		x=(x/MAccessories.oneminute)*MAccessories.oneminute;
		a.setTimeInMillis(x);
		return a;
		} catch (Exception e) {
			myLoge("ClearSec Exception="+e.getMessage());
		}
		return CalnedarToSelear;	
}
/**
 * Same flooring as ClearSec, but the result is always in UTC and a null input throws.
 */
public static Calendar TruncateToMinute(Calendar CalnedarToSelear) {
	Calendar a=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
	long x=CalnedarToSelear.getTimeInMillis();
	x=(x/MAccessories.oneminute)*MAccessories.oneminute;
	a.setTimeInMillis(x);
	return a;
}
/**
 * Adds 30 seconds before flooring, so it rounds half up: 10:00:29.999 gives 10:00 and 10:00:30
 * gives 10:01. The result is in UTC.
 */
public static Calendar RoundToMinute(Calendar CalnedarToSelear) {
	Calendar a=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
	long x=CalnedarToSelear.getTimeInMillis()+(30*MAccessories.onesec);
	x=(x/MAccessories.oneminute)*MAccessories.oneminute;
	a.setTimeInMillis(x);
	return a;
}
/**
 * Midnight of the calendar's day in its own zone. set() does not touch milliseconds, so the
 * following ClearSec is what zeroes them. On an exception the clone is returned as far as it was
 * changed.
 */
public static Calendar date(Calendar calendar) {
	if (calendar==null) {
		return null;
	}
	Calendar a=(Calendar) calendar.clone();	
	try {
	a.set(a.get(Calendar.YEAR),
			a.get(Calendar.MONTH),
			a.get(Calendar.DAY_OF_MONTH),
			0,0,0);	
	a=ClearSec(a);
	} catch (Exception e) {
	myLoge("date Exception="+e.getMessage());
}
	return a;	
}
/**
 * Absolute whole minutes after flooring both values. A null argument gives -1, unlike the other
 * difference methods, which give 0.
 */
public static int DatesSubtructInMinutes(Calendar date1,Calendar date2) {	
	if (date1==null) return -1;
	if (date2==null) return -1;
	date1=(Calendar) date1.clone();
	date2=(Calendar) date2.clone();
	date1=MAccessories.ClearSec(date1);
	date2=MAccessories.ClearSec(date2);
	long d=Math.abs(date1.getTimeInMillis()-date2.getTimeInMillis()) / oneminute;
    return (int)d;    
}
/**
 * Whole days since BaseDateToWeek divided by 7: 20 days after the base gives week 2. The day count
 * is absolute, so a date before the base also gives a non-negative number.
 */
public static int NoWeek(Calendar dt) {
	return(DatesSubtructInDays(dt,MAETRConstants.BaseDateToWeek)/7);
}

public static int NoWeekLocalNow() {
	return NoWeekByUTCFromLocal(CalendarNowUTC());
}
/**
 * Adds the host zone's offset at dt (milliseconds divided by 1000 gives seconds) before counting.
 * With a +3600000 ms offset, 23:30Z counts as 00:30 of the next day. A null dt gives 0.
 */
public static int NoWeekByUTCFromLocal(Calendar dt) {
	if (dt == null) {
		return 0;
	}
	return(NoWeek(DatesAddSec(dt,MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode).getOffset(dt.getTimeInMillis())/1000)));
}

public static int WeekToBase(Calendar dt) {
	return(NoWeek(dt));
}
/**
 * Start of the week after dt's week, with no zone shift: week 2 gives base plus 21 days.
 */
public static Calendar EndOfWeekDate(Calendar dt) {
	return DatesAddDay(MAETRConstants.BaseDateToWeek,((NoWeek(dt)+1)*7));
}
/**
 * A null input means now. The zone offset is measured at the input instant: the time is shifted
 * into local time, the next week boundary is found from the base, and the same offset is taken
 * back off, so the boundary is expressed in UTC.
 */
public static Calendar EndOfLocalWeekDateInUTC(Calendar calendarnow) {
	if (calendarnow==null) calendarnow=CalendarNowUTC();
	int TimeZoneDif=MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode).getOffset(calendarnow.getTimeInMillis())/1000;
	calendarnow=DatesAddRealSec(calendarnow,TimeZoneDif);
	calendarnow =DatesAddDay(MAETRConstants.BaseDateToWeek,((NoWeek(calendarnow)+1)*7));
	return DatesAddRealSec(calendarnow,-TimeZoneDif);
}
/**
 * Same boundary for a given week number. The zone offset is measured at the current instant, not
 * at the target week.
 */
public static Calendar EndOfLocalWeekDateInUTC(int NoWeek) {
	Calendar calendarnow=CalendarNowUTC();
	int TimeZoneDif=MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode).getOffset(calendarnow.getTimeInMillis())/1000;
	calendarnow=DatesAddRealSec(calendarnow,TimeZoneDif);
	calendarnow =DatesAddDay(MAETRConstants.BaseDateToWeek,((NoWeek+1)*7));
	return DatesAddRealSec(calendarnow,-TimeZoneDif);
}
/**
 * Like EndOfLocalWeekDateInUTC but gives the start of dt's own local week. A null dt throws.
 */
public static Calendar StarOfWeekDate(Calendar dt) {
	int TimeZoneDif=MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode).getOffset(dt.getTimeInMillis())/1000;
	dt=DatesAddRealSec(dt,TimeZoneDif);
	dt=DatesAddDay(MAETRConstants.BaseDateToWeek,((NoWeek(dt))*7));
	dt=DatesAddRealSec(dt,-TimeZoneDif);
	return dt;	
}
/**
 * Week start counted from the base with no zone shift applied to dt.
 */
public static Calendar StarOfLocalWeekDateInUTC(Calendar dt) {
	TimeZone startTimeZone =MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode);
	dt=DatesAddDay(MAETRConstants.BaseDateToWeek,((NoWeek(dt))*7));
	return dt;	
}
/**
 * Epoch millis modulo one day is the time since UTC midnight, whatever the calendar's zone; it is
 * truncated to whole seconds. 13:45:10.500Z gives 49510.
 */
public static int TimeOfDayInSec(Calendar calT){	
	long l=calT.getTimeInMillis();
	l=l%oneday;
	l=((l/onesec)*onesec);
	if (l==oneday) l=0;
	l=(l/onesec);
	return (int)l;
}
/**
 * Floors to UTC midnight, then adds sec seconds and keeps the input's zone. sec = 3600 gives 01:00
 * UTC that day; values of 86400 or more roll into later days.
 */
public static Calendar SetTimeOfDay(Calendar calT,int sec){	
	long l=calT.getTimeInMillis();
	l-=l%oneday;
	l+=sec*onesec;	
	Calendar cal=new GregorianCalendar(calT.getTimeZone());
	cal.setTimeInMillis(l);
	return cal;	
}

/**
 * Like DatesSubtructInDays but without flooring to the minute, so only whole 24-hour spans of the
 * exact millis count.
 */
public static int datesSubtructInDays(Calendar date1,Calendar date2) {		
	if (date1==null||date2==null) return 0;
	date1=(Calendar) date1.clone();
	date2=(Calendar) date2.clone();	
	long d=Math.abs(date1.getTimeInMillis()-date2.getTimeInMillis()) / oneday;
  return (int)d;    
}
/**
 * Calendar.add works in the calendar's own zone and keeps the wall-clock time, so across a
 * daylight-saving change the elapsed time can differ from 24 hours. Seconds are kept.
 */
public static Calendar datesAddDay(Calendar date1,int add) {
	if (date1==null) return null;
	Calendar date=(Calendar) date1.clone();
	date.add(Calendar.DATE, add);
	return date;	
}

/**
 * Seconds since the start of dt's local week from StarOfWeekDate; leftover milliseconds are
 * truncated.
 */
public static int TimeOfWeekInSec(Calendar dt) {
	return (int)((dt.getTimeInMillis()-StarOfWeekDate(dt).getTimeInMillis())/MAccessories.onesec);
}

/**
 * A null Boolean throws NullPointerException when unboxed.
 */
public static  String  BooleanToIntString(Boolean valueInput){
	if (valueInput) {
		return "1";
	} else {
		return "0";
	}
}
/**
 * Always writes a quoted, semicolon-separated error record to the log file through myLog(String);
 * Log.e is skipped only when CGlobalDatas.Endversion is set.
 */
public static void myLogError(String taskname, String Exception) {
	myLog("taskname=\";\"".concat(taskname).concat("\";\t\t;\"Error=\";\"").concat(Exception).concat("\""));
	if(CGlobalDatas.Endversion){return;}
	Log.e(taskname,Exception);
}
/**
 * Unlike myLogError, this calls Log.e even when Endversion is set, then writes the quoted record
 * to the file.
 */
public static void myLog(String taskname, String msg) {
	Log.e(taskname,msg);
	myLog("taskname=\";\"".concat(taskname).concat("\";\t\t;\"msg=\";\"").concat(msg));
}
/**
 * Column names for event rows, each quoted and followed by ';', ending with two "\n\r" pairs.
 */
private synchronized static String EventHeader(){
	return ("taskname=\";\"".concat("event").concat("\";\"msg=\";\"").concat("NoEventsLine\";\"").concat("\"event_code\";")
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
			.concat("\"actual_dt\";")
			.concat("\"staff_actual_dt\";")
			.concat("\"staff\";")
			.concat("\"set_staff_off\";")
			.concat("\"staff_off_time\";")
			.concat("\"staff_d_napi_pihenoido\";")
			.concat("\"d_heti_pihenoido\";")
			.concat("\"d_heti_pihenoido_busz\";")
			.concat("\"lehetseges_meghosszabbitott_napivezetesiido_szama\";")
			.concat("\"no_reduced_daily_rest\";")
			.concat("\"no_reduced_weekly_rest_fortnight_odd\";")
			.concat("\"no_weekly_rest_fortnight_odd\";")
			.concat("\"no_reduced_weekly_rest_fortnight_even\";")
			.concat("\"no_weekly_rest_fortnight_even\";")
			.concat("\"No_week_local\";")
			.concat("\"ContinuouslyWorkingTime\";")
			.concat("\"BreakOfWork_Time\";")
			.concat("\"WasNightWork\";")
			.concat("\"SumDailyWorkingTime\";")
			.concat("\"SumWeeklyWorkingTime\";")
			.concat("\"ISBUS\";")
			.concat("\"Country_code\";")
			.concat("\"HostCountry\";")
			.concat("\"BusPostponeenabled\";")
			.concat("\"DtOfStrangeCountry\";")
			.concat("\"was_night_driving\";")
			.concat("\"autoscope\";")
			.concat("\"start_autoscope\";")
			.concat("\"last_statement_autoscope\";")
			.concat("\"pressureweeklyrest\";")
			.concat("\"pressureweeklyrest_9\";") 
			.concat("\"caseofpressureweeklyrest\";")
			.concat("\"lastpressureweeklyrest\";")
			.concat("\"lastpressureweeklyrest_9\";")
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
			.concat("\"base_alarm_time\"")
			.concat("\n\r")
			.concat("\n\r"));			
}
/**
 * Does nothing unless MAETRConstants.savedeeventtofile is true. A null object writes an
 * empty-event marker row; a non-null object writes the header followed by one row of its values.
 */
public static void myLog(String taskname, String Logname, MAETRstr mlogObject) {
	String re;
	Boolean had;
	if (MAETRConstants.savedeeventtofile != true) {
		return;
	}
	if (mlogObject==null) {
		// Only the first null-object call after startup puts the header before the marker, because
		// WasHeader stays true afterwards.
		re=EventHeader();
		// the header is written only before the first empty event
		if (!WasHeader) {
			myLog(re.concat("taskname=\";\"").concat("event").concat("\";\"Üres=\";\""));
		} else {
			myLog("".concat("taskname=\";\"").concat("event").concat("\";\"Üres=\";\""));
		}
		WasHeader=true;
		return;
	}		
	// For a real event the header is built again and put before every row.
	re=EventHeader();
	// A blank or whitespace-only taskname is shown as "Event" in the row; a null taskname or
	// Logname throws NullPointerException.
	if (!taskname.trim().equals("")) {
		had=true;
	} else {
		had=false;		
	}
	String name=taskname;
	if (!had) name="Event";
	if (Logname.equals("")) {
		re=re.concat("taskname=\";\"".concat(name).concat("\";\"msg=\";\""));
	} else {
		re=re.concat(Logname).concat("->").concat("taskname=\";\"".concat(name).concat("\";\"msg=\";\""));
	}				
	// Durations go through SecToTime(true, ...) as signed hours:minutes, calendars through
	// DatetoyyyyMMddHHmmss (null gives ""), enums through name() and Booleans through toString().
	// A null enum or Boolean field therefore throws before anything is logged.
	re=re.concat(String.valueOf(mlogObject.NoEventsLine)).concat("\";\"").concat(mlogObject.event_code.name()).concat("\";\"").concat(MAccessories.DatetoyyyyMMddHHmmss(mlogObject.start_main)).concat("\";\"").concat(MAccessories.DatetoyyyyMMddHHmmss(mlogObject.date)).concat("\";\"").concat(MAccessories.SecToTime(true,mlogObject.dt)).concat("\";\"").concat(mlogObject.divided_daily_rest_b.toString()).concat("\";\"").concat(MAccessories.SecToTime(true,mlogObject.availability_time)).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.break_history.next_break_time)).concat("\";\"").concat(mlogObject.break_history.next_minbreak.name()).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.continuously_driving)).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.continuously_driving_night)).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.napivezeteseiido)).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.meghosszabbitott_napivezetesiido)).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.heti_vezetesiido)).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.ketheti_vezetesiido_paros)).concat("\";\"")									
			.concat(MAccessories.SecToTime(true,mlogObject.ketheti_vezetesiido_paratlan)).concat("\";\"")									
			.concat(MAccessories.SecToTime(true,mlogObject.d_napi_pihenoido)).concat("\";\"")									
			.concat(MAccessories.SecToTime(true,mlogObject.oneday_rest)).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.staff_oneday_rest)).concat("\";\"")									
			.concat(MAccessories.SecToTime(true,mlogObject.actual_dt)).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.staff_actual_dt)).concat("\";\"")									
			.concat(mlogObject.staff.toString()).concat("\";\"")
			.concat(mlogObject.set_staff_off.toString()).concat("\";\"")	
			.concat(MAccessories.DatetoyyyyMMddHHmmss(mlogObject.staff_off_time)).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.staff_d_napi_pihenoido)).concat("\";\"")	
			.concat(MAccessories.SecToTime(true,mlogObject.d_heti_pihenoido)).concat("\";\"")	
			.concat(MAccessories.SecToTime(true,mlogObject.d_heti_pihenoido_busz)).concat("\";\"")	
			.concat(String.valueOf(mlogObject.lehetseges_meghosszabbitott_napivezetesiido_szama)).concat("\";\"")	
			.concat(String.valueOf(mlogObject.no_reduced_daily_rest)).concat("\";\"")	
			.concat(String.valueOf(mlogObject.no_reduced_weekly_rest_fortnight_odd)).concat("\";\"")	
			.concat(String.valueOf(mlogObject.no_weekly_rest_fortnight_odd)).concat("\";\"")	
			.concat(String.valueOf(mlogObject.no_reduced_weekly_rest_fortnight_even)).concat("\";\"")	
			.concat(String.valueOf(mlogObject.no_weekly_rest_fortnight_even)).concat("\";\"")
			.concat(String.valueOf(mlogObject.No_week_local)).concat("\";\"")									
			.concat(MAccessories.SecToTime(true,mlogObject.ContinuouslyWorkingTime)).concat("\";\"")	
			.concat(MAccessories.SecToTime(true,mlogObject.BreakOfWork_Time)).concat("\";\"")	
			.concat(mlogObject.WasNightWork.toString()).concat("\";\"")	
			.concat(MAccessories.SecToTime(true,mlogObject.SumDailyWorkingTime)).concat("\";\"")	
			.concat(MAccessories.SecToTime(true,mlogObject.SumWeeklyWorkingTime)).concat("\";\"")	
			.concat(MSettings.ISBUS.toString()).concat("\";\"")	
			.concat(String.valueOf(mlogObject.Country_code)).concat("\";\"")														
			.concat(mlogObject.HostCountry).concat("\";\"")				
			.concat(mlogObject.BusPostponeenabled.toString()).concat("\";\"")	
			.concat(String.valueOf(mlogObject.DtOfStrangeCountry)).concat("\";\"")	
			.concat(mlogObject.was_night_driving.toString()).concat("\";\"")	
			.concat(mlogObject.autoscope.toString()).concat("\";\"")	
			.concat(MAccessories.DatetoyyyyMMddHHmmss(mlogObject.start_autoscope)).concat("\";\"")	
			.concat(mlogObject.last_statement_autoscope.name()).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.pressureweeklyrest)).concat("\";\"")	
			.concat(MAccessories.SecToTime(true,mlogObject.pressureweeklyrest_9)).concat("\";\"")								
			.concat(mlogObject.caseofpressureweeklyrest.name()).concat("\";\"")	
			.concat(MAccessories.SecToTime(true,mlogObject.lastpressureweeklyrest)).concat("\";\"")	
			.concat(MAccessories.SecToTime(true,mlogObject.lastpressureweeklyrest_9)).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationTime1)).concat("\";\"")										
			.concat(MAccessories.DatetoyyyyMMddHHmmss(mlogObject.CompensationDeadline1)).concat("\";\"")										
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationDeadline1_9)).concat("\";\"")	
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationRestTime1_9)).concat("\";\"")						
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationDeadline1_11)).concat("\";\"")	
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationRestTime1_11)).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationDeadline1_24)).concat("\";\"")	
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationRestTime1_24)).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationDeadline1_45)).concat("\";\"")	
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationRestTime1_45)).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationTime2)).concat("\";\"")										
			.concat(MAccessories.DatetoyyyyMMddHHmmss(mlogObject.CompensationDeadline2)).concat("\";\"")										
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationDeadline2_9)).concat("\";\"")	
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationRestTime2_9)).concat("\";\"")						
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationDeadline2_11)).concat("\";\"")	
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationRestTime2_11)).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationDeadline2_24)).concat("\";\"")	
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationRestTime2_24)).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationDeadline2_45)).concat("\";\"")	
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationRestTime2_45)).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationTime3)).concat("\";\"")										
			.concat(MAccessories.DatetoyyyyMMddHHmmss(mlogObject.CompensationDeadline3)).concat("\";\"")										
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationDeadline3_9)).concat("\";\"")	
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationRestTime3_9)).concat("\";\"")						
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationDeadline3_11)).concat("\";\"")	
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationRestTime3_11)).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationDeadline3_24)).concat("\";\"")	
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationRestTime3_24)).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationDeadline3_45)).concat("\";\"")	
			.concat(MAccessories.SecToTime(true,mlogObject.CompensationRestTime3_45)).concat("\";\"")		
			.concat("\"CompensationDeadline3_45\"")		
			.concat(mlogObject.WasStopWarningTime1.toString()).concat("\";\"")
			.concat(mlogObject.WasStopWarningTime2.toString()).concat("\";\"")
			.concat(mlogObject.WasStopWarning.toString()).concat("\";\"")	
			.concat(mlogObject.WasStartWarning.toString()).concat("\";\"")	
			.concat(String.valueOf(mlogObject.FineWarningLevel)).concat("\";\"")
			.concat(mlogObject.manual_alarm.name()).concat("\";\"")
			.concat(MAccessories.SecToTime(true,mlogObject.manual_alarm_time)).concat("\";\"")															
			.concat(MAccessories.SecToTime(true,mlogObject.base_alarm_time)).concat("\";\"");	
	// myLog(taskname, re) already writes to Log.e and to the file; the Log.e below writes the same
	// row a second time unless Endversion is set.
	myLog(taskname,re);
	if(CGlobalDatas.Endversion){return;}
	Log.e(taskname,re);
}

/**
 * All file logging in this class ends here and is passed on to CAccessories.
 */
public static void myLog(String Log) {
	CAccessories.myLog(Log);
}
public static void LogDestroy() {
	CAccessories.LogDestroy();
}
public static  void deleteLog(){
	CAccessories.deleteLog();
}


/**
 * Returns true if the path already exists, even as a plain file, or if mkdirs created it together
 * with any missing parent folders.
 */
public static boolean createDirIfNotExists(String path) {
	File file = new File(path);
	return file.exists() || file.mkdirs();
}

private static void myLoge(String msg) {
	myLoge(group, msg);
}

/**
 * Log.e with the given tag, skipped entirely when CGlobalDatas.Endversion is set.
 */
private static void myLoge(String taskName, String exception) {
	if(CGlobalDatas.Endversion){return;}
	Log.e(taskName,exception);
}
/**
 * Blocks the calling thread, sleeping in 3-second steps. It returns only when sleep throws, for
 * example when the thread is interrupted.
 */
public static void stop() {
	Log.e("logfile","stop()");
	try {
		while(true) {
			Thread.sleep(3000);
		}
	} catch (Exception ignored) {
		return;
	}
}
/**
 * Goes through the array version, so the result carries the " length:1 array = " prefix.
 */
public  static String byteArrayToHex(byte a) {
	   return byteArrayToHex(new byte[]{a});
   }
/**
 * Goes through the array version without a prefix: 0x0A gives "0A ".
 */
public  static String ByteArrayToHex(byte a) {
	 return ByteArrayToHex(new byte[]{a});
   }
/**
 * Two uppercase hex digits and a space for each byte: {0x0A, (byte)0xFF} gives "0A FF ". Masking
 * with 0xff gives the unsigned value from 0 to 255. A null array gives "".
 */
public  static String ByteArrayToHex(byte[] a) {
	if (a==null) { return "";} ;
	StringBuilder sb = new StringBuilder(a.length * 2);
	 for(byte b: a)
	      sb.append(String.format("%02X ", b & 0xff));
	 return sb.toString();
  }
	/**
	 * Adds a length prefix before the hex digits: {1,2} gives " length:2 array = 01 02 ". A null
	 * array gives the fixed marker string, not "".
	 */
	public static String byteArrayToHex(byte[] a) {
		if (a==null) { return "Üres";}
	      StringBuilder sb = new StringBuilder(a.length * 2);
	      String ret=" length:".concat(String.valueOf(a.length)).concat(" array = ");
	      for(byte b: a)
	           sb.append(String.format("%02X ", b & 0xff));
	      return ret.concat(sb.toString());
	  }
	/**
	 * Prints only the first l bytes, capped at the array length: {1,2,3} with l = 2 gives "01 02
	 * ". A negative l makes the StringBuilder capacity negative, which throws.
	 */
	public static String byteArrayToHex(byte[] a,int l) {
		if (a==null) { return "Üres";}
		l=a.length<l?a.length:l;
		StringBuilder sb = new StringBuilder(l * 3);
		for(int i=0;i<l;i++) 
	        sb.append(String.format("%02X ", a[i] & 0xff));
		return sb.toString();
	  }
/**
 * Stores the given string and calendar reference as shared static state for GetLastPlace and
 * GetLastTime; the calendar is not cloned.
 */
public static void SavePlace(String p,Calendar d) {
	LastPlace=p;
	LastTime=d;
}
public static String GetLastPlace() {
	return LastPlace;
}
public static Calendar GetLastTime() {
	return LastTime;
}
/**
 * Start as "" and null until SavePlace is first called.
 */
private static String LastPlace="";
private static Calendar LastTime=null;
/**
 * Any failure, such as null, surrounding spaces, non-digits or overflow, gives 0, so a returned 0
 * does not show whether parsing worked.
 */
public static int StringToInt(String data) {
	try {					
			
			return Integer.valueOf(data);
	} catch (Exception e) {
	}  
		return 0;
 }
public  static int byteArrayToInt(byte a) {
	   return byteArrayToInt(new byte[]{a});
  }
/**
 * One byte is read as unsigned (0xFF gives 255); two bytes are read high byte first ({0x01,0x02}
 * gives 258). Null and any other length, including 0 and 3, give 0.
 */
public  static int byteArrayToInt(byte[] b) {
	if (b==null) {
		return 0;
	}
	if (b.length==1) {
		return (int)b[0] & 0xFF; 
	}
	if (b.length==2) {
		return  ((int)b[0] & 0xFF)<<8 | (int)b[1] & 0xFF;
	}
	if (b.length==4) {
		// four bytes are read with the lowest byte first
		return  ((int)b[0] & 0xFF)|((b[1] & 0xFF)<<8) | ((b[2]& 0xFF)<<16) | b[3]<<24 ;
	}
	return 0;
    
  }
/**
 * Sends the text through the stored MSettings.context, and only while the application is in the
 * foreground.
 */
public static void toast(String msg) {
	if (!MSettings.ApplicationInForeground) {
		return;
	}
	toast(MSettings.context,msg);
}
/**
 * Broadcasts the Toast_Text action with the text in EXTRA_TEXT. String.valueOf turns a null
 * message into "null".
 */
public static void toast(Context context, String msg) {
	if (!MSettings.ApplicationInForeground) {
		return;
	}
	Intent intent = new Intent();
	intent.setAction(Toast_Text);
	intent.putExtra(Intent.EXTRA_TEXT,String.valueOf(msg));
	context.sendBroadcast(intent);
}
/**
 * Only broadcasts the START_AUTHENTICATION action through MSettings.context and logs that it did
 * so.
 */
public static void GetTachographDatas(MGetTachographParametersStr parameters) {
	Intent intent = new Intent();
	intent.setAction("START_AUTHENTICATION");
	MSettings.context.sendBroadcast(intent);
	myLoge("GetTachographDatas","sendBroadcast");
}
/**
 * Writes the int high byte first: 258 gives {0, 0, 1, 2}. byteArrayToInt reads four bytes low byte
 * first.
 */
public static byte[] intToByteArray4(int data) {	
      byte[] result = new byte[4];
      result [3] = (byte) (data & 0xFF);
      result [2] = (byte) ((data >> 8) & 0xFF);
      result [1] = (byte) ((data >> 16) & 0xFF);
      result [0] = (byte) ((data >> 24) & 0xFF);
     
    return result;
  }
/**
 * Keeps only the low 16 bits, high byte first: 258 gives {1, 2} and 65538 gives {0, 2}.
 */
public static byte[] inttobytearray(int data) {
	byte[] result = new byte[2];
	result [1] = (byte) (data & 0xFF);
	result [0] = (byte) ((data >> 8) & 0xFF);
	return result;
}
public static void myLog(MAETRstr mlogObject) {
}
}
