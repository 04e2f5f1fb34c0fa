/*
 * Converts UTC Calendar instants into a country's local time and checks work periods against night
 * limits. GetTimeZone turns an integer country code into a TimeZone, and every other public method
 * starts from it. The night checks and At2159h read the zone offset in seconds at one instant and
 * shift Calendars by it with MAccessories.DatesAddSec. The night checks then compare the shifted
 * time with points made by adding seconds to MAccessories.date of that time. Logging goes through
 * the private helpers and is silenced by the shared static debug flag.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRConstants;

import java.util.Calendar;
import java.util.TimeZone;

public class MToolUtc {

	/**
	 * Tag passed to every log call made from this class.
	 */
	static String group		= "MToolUtc";

	/**
	 * When false, every log helper returns at once, so nothing is written.
	 */
	static Boolean debug 								= false;	

	public static Calendar ToLocal (Calendar Utc, int CountryCode)
	{
		myLog( "Utc = " 		+ MAccessories.DatetoyyyyMMddHHmmss(Utc)
				+ " getTimeZone = " +    Utc.getTimeZone().getDisplayName().toString()
				+ " CountryCode = " + CountryCode
				+ " GetTimeZone(CountryCode) = " + GetTimeZone(CountryCode).getDisplayName().toString());
		// The new Calendar carries the country's zone, and copying the epoch millis keeps the same
		// instant while its fields show local wall time, e.g. 12:00 UTC with code 13 in January
		// reads 13:00.
		Calendar retval =  Calendar.getInstance(GetTimeZone(CountryCode));	
		retval.setTimeInMillis( Utc.getTimeInMillis() );
		myLog( "Local = " 		+ MAccessories.DatetoyyyyMMddHHmmss(retval));
		return retval;
	}

	/**
	 * Codes not listed here, such as 0 or 51, map to UTC. An ID that Java does not know yields
	 * GMT.
	 */
	public static TimeZone GetTimeZone(int CountryCode)
	{
		String timezone = "UTC";
		switch (CountryCode)
		{
		case 1:
			timezone = "Europe/Vienna";     // Austria
			break;
		case 2:
			timezone = "Europe/Tirane";     // Albania
			break;
		case 3:
			timezone = "Europe/Andorra";    // Andorra
			break;
		case 4:
			timezone = "Asia/Yerevan";      // Armenia
			break;
		case 5:
			timezone = "Asia/Baku";         // Azerbaijan
			break;
		case 6:
			timezone = "Europe/Brussels";   // Belgium
			break;
		case 7:
			timezone = "Europe/Sofia";      // Bulgaria
			break;
		case 8:
			timezone = "Europe/Sarajevo";    // Bosnia and Herzegovina
			break;
		case 9:
			timezone = "Europe/Minsk";       // Belarus
			break;
		case 10:
			timezone = "Europe/Zurich";      // Switzerland
			break;
		case 11:
			timezone = "Europe/Nicosia";     // Cyprus
			break;
		case 12:
			timezone = "Europe/Prague";      // Czech Republic
			break;
		case 13:
			timezone = "Europe/Berlin";      // Germany
			break;
		case 14:
			timezone = "Europe/Copenhagen";  // Denmark
			break;
		case 15:
			timezone = "Europe/Madrid";      // Spain
			break;
		case 16:
			timezone = "Europe/Tallinn";     // Estonia
			break;
		case 17:
			timezone = "Europe/Paris";       // France
			break;
		case 18:
			timezone = "Europe/Helsinki";    // Finland
			break;
		case 19:
			timezone = "Europe/Vaduz";       // Liechtenstein
			break;
		case 21:
			timezone = "Europe/London";      // Great Britain
			break;
		case 22:
			timezone = "Asia/Tbilisi";  // Georgia
			break;
		case 23:
			timezone = "Europe/Athens"; // Greece
			break;
		case 24:
			timezone = "Europe/Budapest"; // Hungary
			break;
		case 25:
			timezone = "Europe/Zagreb"; // Croatia
			break;
		case 26:
			timezone = "Europe/Rome"; // Italy
			break;
		case 27:
			timezone = "Europe/Dublin"; // Ireland
			break;
		case 28:
			timezone = "Atlantic/Reykjavik"; // Iceland
			break;		
		case 29:
			timezone = "Asia/Almaty"; // Kazachstan
			break;	
		case 30:
			timezone = "Europe/Luxembourg"; // Luxembourg
			break;	
		case 31:
			timezone = "Europe/Vilnius"; // Lithuania
			break;	
		case 32:
			timezone = "Europe/Riga"; // Latvia
			break;	
		case 33:
			timezone = "Europe/Malta"; // Malta
			break;	
		case 34:
			timezone = "Europe/Monaco"; // Monaco
			break;	
		case 35:
			timezone = "Europe/Chisinau"; // Republic of Moldova
			break;	
		case 36:
			timezone = "Europe/Skopje"; // Former Yugoslav Republic of Macedonia
			break;			
		case 37:
			timezone = "Europe/Oslo"; // Norway
			break;	
		case 38:
			timezone = "Europe/Amsterdam"; // Netherlands
			break;	
		case 39: 
			timezone = "Europe/Lisbon"; // Portugal
			break;
		case 40:
			timezone = "Europe/Warsaw"; // Poland
			break;	
		case 41: 
			timezone = "Europe/Bucharest"; // Romania
			break;
		case 42:
			timezone = "Europe/San_Marino"; // San Marino
			break;	
		case 43: 
			timezone = "Europe/Moscow"; // Russian Federation
			break;
		case 44:
			timezone = "Europe/Stockholm"; // Sweden
			break;	
		case 45: 
			timezone = "Europe/Bratislava"; // Slovakia
			break;
		case 46:
			timezone = "Europe/Ljubljana"; // Slovenia
			break;			
		case 47:
			timezone = "Asia/Ashgabat"; // Turkmenistan
			break;
		case 48:
			timezone = "Turkey"; // Turkiye
			break;
		case 49:
			timezone = "Europe/Kiev"; // Ukraina
			break;
		case 50: 
			timezone = "Europe/Vatican"; // Vatican City State
			break;
		case 52: 
			timezone = "Europe/Podgorica";  // Montenegro
			break;
		case 53: 
			timezone = "Europe/Belgrade";
			break;	       // Serbia
		case 54:
			timezone = "Asia/Tashkent";    //  Uzbekistan
			break;
		case 55:
			timezone = "Asia/Dushanbe";     //  Tajikistan
			break;
		// Codes 20 and 240 both give the Faroe zone.
		case 20:
		case 240: 
			timezone = "Atlantic/Faroe";  // Faroe Islands
			break;			
		default:
			timezone = "UTC";
			break;
		}		
		return TimeZone.getTimeZone(timezone);

	}		

	public static Boolean IsNightWork(Calendar whatdotimestamp, int CountryCode)

	{


		// Single-instant form; StrartNight holds the rule.
		return StrartNight(whatdotimestamp, 
				GetTimeZone(CountryCode) );
	}
	
	public static Boolean IsNightWork(Calendar Start, Calendar Stop, int CountryCode)

	{


		TimeZone tz = GetTimeZone(CountryCode) ;


		// getOffset returns milliseconds including daylight saving at Start's instant, so dividing
		// by 1000 gives seconds, e.g. Berlin in summer 7200000 becomes 7200; the same offset is
		// then applied to Stop as well.
		int ZoneOffset = tz.getOffset(Start.getTimeInMillis())/1000;	

		Calendar StartAfterCnvTime = MAccessories.DatesAddSec(Start, ZoneOffset);
		Calendar StopAfterCnvTime = MAccessories.DatesAddSec(Stop, ZoneOffset);

		
		// A period whose shifted start and stop fall on different days counts as night work
		// without further checks.
		if ( !MAccessories.date(StartAfterCnvTime).equals( MAccessories.date(StopAfterCnvTime)))
		{
			 

			myLog("true");
			return true;
		}

		Calendar StrartWorkTime = MAccessories.date(StartAfterCnvTime); 
		Calendar OldStrartNight = 
				MAccessories.DatesAddSec(
						StrartWorkTime, 
			 
						MAETRConstants.Law_night_stop);

		Calendar OldEndNight = 
				MAccessories.DatesAddSec(
						StrartWorkTime, 
						MAETRConstants.Law_night_start);
		

		// Only a start strictly after the day plus Law_night_stop gives false; a start equal to
		// that point, or earlier, returns true.
		if (StartAfterCnvTime.after(OldStrartNight))
			return false;
		

		return true;
	}
	

	public static Boolean Is_22_6_NightWork(Calendar Start, Calendar Stop, int CountryCode, Boolean MinimalWorkdayIs8h)

	{

		// The flag is checked before anything else, so Start and Stop are not read when it is
		// true.
		if ( MinimalWorkdayIs8h )
			return true;

		TimeZone tz = GetTimeZone(CountryCode) ;

		int ZoneOffset = tz.getOffset(Start.getTimeInMillis())/1000;

		Calendar StartAfterCnvTime = MAccessories.DatesAddSec(Start, ZoneOffset);		
		Calendar StopAfterCnvTime = MAccessories.DatesAddSec(Stop, ZoneOffset);

		// Periods crossing midnight in local time are always night work.
		if ( !MAccessories.date(StartAfterCnvTime).equals( MAccessories.date(StopAfterCnvTime)))
		{
			return true;
		}
 

		Calendar StrartWorkTime = MAccessories.date(StartAfterCnvTime);
		// 6 h is 21600 s and 22 h is 79200 s past the value MAccessories.date returns for the
		// shifted start.
		Calendar OldStrartNight = MAccessories.DatesAddSec(StrartWorkTime,
						60 * 60 * 6);

		Calendar OldEndNight = MAccessories.DatesAddSec(
				StrartWorkTime, 
						60 * 60 * 22);

		// Stop at or after 22:00 is tested first, so a period starting after 06:00 but ending at
		// 22:00 still returns true. E.g. 08:00 to 17:00 reaches the last test and returns false,
		// 05:30 to 12:00 falls through to true, and a start of exactly 06:00 is true.
		if ( StopAfterCnvTime.equals(OldEndNight))
			return true;
		
		if ( StopAfterCnvTime.after(OldEndNight))
			return true;
		
		if ( StartAfterCnvTime.equals(OldStrartNight))
			return true;
		
		if ( StartAfterCnvTime.after(OldStrartNight))
			return false;
 
		return true;
		 
	}
 

	/**
	 * Returns true when the shifted time equals the day plus Law_night_stop; otherwise the answer
	 * depends on which constant is larger. With Law_night_start below Law_night_stop, times after
	 * the stop point are false and earlier ones are true from the start point on, an inclusive
	 * window. With Law_night_start above, only times at or after the start point are true.
	 */
	private static Boolean StrartNight(Calendar whatdotimestamp, TimeZone tz)
	{
		int ZoneOffset = tz.getOffset(whatdotimestamp.getTimeInMillis())/1000;
	 	 
		Calendar whatdotimestampCnv = MAccessories.DatesAddSec(whatdotimestamp, ZoneOffset);

		// Only the local parameter is rebound; the caller's Calendar is not changed by this
		// assignment.
		whatdotimestamp = whatdotimestampCnv;

		Calendar StrartWorkTime = 
				MAccessories.date(whatdotimestamp);

		Calendar StrartNight = 
				MAccessories.DatesAddSec(
						StrartWorkTime, 
						MAETRConstants.Law_night_stop);


		if ( StrartNight.equals(whatdotimestamp))
			return true;



		Calendar EndNight = MAccessories.DatesAddSec(StrartWorkTime, 
						MAETRConstants.Law_night_start);

		if ( StrartNight.before(whatdotimestamp) )
		{
			if (MAETRConstants.Law_night_start < MAETRConstants.Law_night_stop)
				return false;
			if ( EndNight.equals(whatdotimestamp) )
				return true;
			if ( EndNight.before(whatdotimestamp) )
				return true;
			return false;
		}



		if (MAETRConstants.Law_night_start > MAETRConstants.Law_night_stop)
			return false;
		if ( EndNight.equals(whatdotimestamp) )
			return true;
		if ( EndNight.before(whatdotimestamp) )
			return true;
		return false;
	}






	public static int StartNextNightInSec(Calendar whatdotimestamp, int CountryCode )

	{
		// A null timestamp yields 0, the same value returned at the exact start of night.
		if ( whatdotimestamp == null) return 0;

		TimeZone tz = GetTimeZone(CountryCode) ;

		int ZoneOffset = tz.getOffset(whatdotimestamp.getTimeInMillis())/1000;

		Calendar whatdotimestampCnv = MAccessories.DatesAddSec(whatdotimestamp, ZoneOffset);

		int TimeOfDayInSec = MAccessories.TimeOfDayInSec( whatdotimestampCnv );

		// Inclusive window that assumes Law_night_start is not above Law_night_stop; otherwise no
		// time passes this test.
		if ((TimeOfDayInSec >= MAETRConstants.Law_night_start) && (TimeOfDayInSec <= MAETRConstants.Law_night_stop))
		{//alredy night
			// Zero or negative: minus the seconds already elapsed since night began.
			return - (TimeOfDayInSec - MAETRConstants.Law_night_start);
		}

		// Outside the window the result always adds a full day, e.g. TimeOfDayInSec 3600 gives
		// Law_night_start + 82800.
		return MAETRConstants.Law_night_start + 
				24 * 60 * 60 -
				TimeOfDayInSec;
	}

	public static Calendar At2159h (Calendar Start, int CountryCode)
	{

		TimeZone tz = GetTimeZone(CountryCode) ;

		int ZoneOffset = tz.getOffset(Start.getTimeInMillis())/1000;

		// The day comes from the unshifted Start. After 79140 s are added, subtracting the offset
		// moves local 21:59 back to its UTC reading, e.g. with an offset of 7200 s, 79140 - 7200 =
		// 71940 s, which is 19:59.
		Calendar a = MAccessories.date(Start);

		// 21:59h of the day
		a = MAccessories.DatesAddSec(a, 21 * 60 * 60 + 59 * 60);
		
		a = MAccessories.DatesAddSec(a, - ZoneOffset);

		return a;
	}

	private static void myLoge( String msg)
	{
		if ( !debug )
			return ;

		myLoge( group, msg);
	}
	/**
	 * Endversion suppresses output even when debug is on.
	 */
	private static void myLoge( String group, String msg)
	{
		if ( !debug )
			return ;

		if ( CGlobalDatas.Endversion )
			return ;
		Log.e(group, msg);
	}

	private static void myLog(String msg)
	{ 
		if ( !debug )
			return ;

		myLog( group, msg);
		// With debug on and Endversion off, each message reaches Log.e twice, once through the
		// two-argument myLog and once through myLoge.
		myLoge(group, msg);
	}

	/**
	 * Has no debug check of its own: it always passes the message to MAccessories.myLog, and only
	 * Endversion stops the Log.e call.
	 */
	private static void myLog( String group, String msg)
	{


		MAccessories.myLog(group, msg);


		if ( CGlobalDatas.Endversion )
			return ;

		Log.e(group, msg);
	}

	

}
