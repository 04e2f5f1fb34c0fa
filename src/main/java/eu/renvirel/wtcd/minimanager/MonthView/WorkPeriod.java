/*
 * WorkPeriod holds one time span, moved into the device's default time zone, and derives the
 * calendar fields that a month view uses to place it. These are day of month, seconds since
 * midnight, day of week (Sunday as 8 when weeks start on Monday), week of month and year, and a
 * week count from CAccessories.weeksSince2000. The constructors choose an absence type and then
 * call setTimeParameters, which fills every derived field once. Is_in_the_month is called later to
 * set the before and after flags for a given month.
 */
package eu.renvirel.wtcd.minimanager.MonthView;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Used_vehicleStr;
import eu.renvirel.stygy.commonlibrary.CInternet.Prg_closed_Str;
import eu.renvirel.stygy.commonlibrary.MonthView.Absence_type;

import java.util.Calendar;
import java.util.TimeZone;

public class WorkPeriod {
	public Calendar startTime;
	public Calendar endTime;
	/**
	 * Only Is_in_the_month assigns before and after; they stay false until it runs.
	 */
	public Boolean before = false;
	public Boolean after = false;
	public Absence_type absence_type=Absence_type.worktime;
	/**
	 * A value of -1 means not computed. The fields keep it when the constructor returns early on a
	 * null time.
	 */
	public int startDay = -1;
	public int endDay = -1;
	public int startSecond = -1;
	public int endSecond = -1;
	public int startdayOfWeek = -1;
	public int enddayOfWeek = -1;
	public int first_day_of_month_weekOfMonth = -1;
	public int first_day_of_month_weekOfYear = -1;
	public int startweekOfMonth = -1;
	public int endweekOfMonth = -1;
	public int start_WEEK_OF_YEAR = -1;
	public int end_WEEK_OF_YEAR = -1;
	public int start_NO_WEEK  = -1;
	public int end_NO_WEEK  = -1;
	/**
	 * Only week-of-year numbers are compared, so years are ignored.
	 */
	public Boolean same_week  = false;

	Boolean debug = CGlobalDatas.Debug_version;
	String group = "WorkPeriod";
	public WorkPeriod(Calendar _startTime, Calendar _endTime,Absence_type absType) {
		// On a null time nothing is set: both times stay null, the derived fields stay -1, and
		// absence_type keeps its worktime default.
		if ((_startTime == null)||(_endTime == null)){
			return;
		}
		if (absType == null){
			this.absence_type=Absence_type.worktime;
		} else {
			this.absence_type=absType;
		}

		setTimeParameters (_startTime,_endTime);
	}

	/**
	 * Spans from start_work to end_of_workday and is always counted as worktime.
	 */
	public WorkPeriod(Used_vehicleStr used_vehicleStr){
		this(used_vehicleStr.start_work,used_vehicleStr.end_of_workday,Absence_type.worktime);
	}
	public WorkPeriod(Prg_closed_Str prg_closed_str){
		this(prg_closed_str.start_work,prg_closed_str.end_of_workday,Absence_type.worktime);
	}

	/**
	 * Unlike the other constructors, this one defaults to possible_vacation.
	 */
	public WorkPeriod(Calendar _startTime, Calendar _endTime) {
		this (_startTime,_endTime,Absence_type.possible_vacation);
	}

	private void setTimeParameters(Calendar _startTime, Calendar _endTime) {
		TimeZone timeZone =  TimeZone.getDefault();
		// The input is cloned because convertUTCToLocalTime changes the zone of the calendar it is
		// given, which would otherwise alter the caller's object.
		startTime = convertUTCToLocalTime(  (Calendar) _startTime.clone(),timeZone)  ;
		{
			// A scratch copy is used so that moving to day 1 leaves startTime intact. The values
			// come from the start's month, not the end's.
			Calendar t_startTime = (Calendar) startTime.clone();
			t_startTime.set(Calendar.DAY_OF_MONTH, 1);
			this.first_day_of_month_weekOfMonth = t_startTime.get(Calendar.WEEK_OF_MONTH);
			this.first_day_of_month_weekOfYear = t_startTime.get(Calendar.WEEK_OF_YEAR);
			myLog("first_day_of_month_weekOfMonth:" + this.first_day_of_month_weekOfMonth);
		}

		startdayOfWeek = startTime.get(Calendar.DAY_OF_WEEK);
		// Sunday counts as day 8 when the week starts on Monday
		if ((this.startTime.get(Calendar.DAY_OF_WEEK) == 1)
				&& (this.startTime.getFirstDayOfWeek() == 2)) {
			this.startdayOfWeek = 8;
		}
		myLog("this.startdayOfWeek:" + this.startdayOfWeek);
		startweekOfMonth = startTime.get(Calendar.WEEK_OF_MONTH);
		startDay = startTime.get(Calendar.DAY_OF_MONTH);
		// For example, 08:30:15 gives 8*3600 + 30*60 + 15 = 30615; milliseconds are dropped.
		startSecond = startTime.get(Calendar.HOUR_OF_DAY) * 3600 + startTime.get(Calendar.MINUTE) * 60 + startTime.get(Calendar.SECOND);
		start_WEEK_OF_YEAR = startTime.get(Calendar.WEEK_OF_YEAR);
		start_NO_WEEK = CAccessories.weeksSince2000(startTime);

		// End fields use the end's own calendar position, which can lie in another week or month
		// than the start.
		endTime = convertUTCToLocalTime(  (Calendar) _endTime.clone(),timeZone)  ;
		enddayOfWeek = endTime.get(Calendar.DAY_OF_WEEK);
		if ((this.endTime.get(Calendar.DAY_OF_WEEK) == 1)
				&& (this.endTime.getFirstDayOfWeek() == 2)) {
			this.enddayOfWeek = 8;
		}
		endweekOfMonth = endTime.get(Calendar.WEEK_OF_MONTH);
		endDay = endTime.get(Calendar.DAY_OF_MONTH);
		endSecond = endTime.get(Calendar.HOUR_OF_DAY) * 3600 +  endTime.get(Calendar.MINUTE) * 60 + endTime.get(Calendar.SECOND);
		end_WEEK_OF_YEAR = endTime.get(Calendar.WEEK_OF_YEAR);
		end_NO_WEEK = CAccessories.weeksSince2000(endTime);
		same_week =  (start_WEEK_OF_YEAR == end_WEEK_OF_YEAR);
		myLog("startTime:" +  CAccessories.DatetoyyyyMMddHHmmss(startTime)
				+ " startdayOfWeek:" + this.startdayOfWeek
				+ " startweekOfMonth:" + this.startweekOfMonth
				+ " start_NO_WEEK:" + this.start_NO_WEEK);

		myLog("endTime:" + CAccessories.DatetoyyyyMMddHHmmss(endTime)
				+ " enddayOfWeek:" + this.enddayOfWeek
				+ " endweekOfMonth:" + this.endweekOfMonth
				+ " end_NO_WEEK:" + this.end_NO_WEEK);
	}


	/**
	 * A calendar already in the target zone is returned as is. Otherwise the instant stays and
	 * only the zone is changed, so the clock fields read that zone's local time.
	 */
	private Calendar convertUTCToLocalTime(Calendar my_cal, TimeZone timeZone) {
		if (my_cal==null){
			return my_cal;
		}
		if (my_cal.getTimeZone().equals(timeZone)){
			return my_cal;
		}
		my_cal.setTimeZone(timeZone);
		return my_cal;
	}

	/**
	 * The month bounds are built in cal_of_month's zone, from the first day at 00:00:00.000 to the
	 * last day at 23:59:59.999. compareTo compares instants, so zones do not skew the checks. The
	 * result is true when either endpoint lies inside the bounds. For March, a span from Feb 28
	 * 22:00 to Mar 1 06:00 has its end inside, so the result is true, before is true and after is
	 * false. A span that starts before the month and ends after it returns false and leaves both
	 * flags false.
	 */
	public Boolean Is_in_the_month(Calendar cal_of_month) {
		Calendar start_of_month = (Calendar) cal_of_month.clone();
		start_of_month.set(Calendar.DAY_OF_MONTH,1);
		start_of_month.set(Calendar.HOUR_OF_DAY,0);
		start_of_month.set(Calendar.MINUTE,0);
		start_of_month.set(Calendar.SECOND,0);
		start_of_month.set(Calendar.MILLISECOND,0);
		Calendar end_of_month = (Calendar) cal_of_month.clone();
		// getActualMaximum follows the month and leap year, for example 29 for February in a leap
		// year.
		end_of_month.set(Calendar.DAY_OF_MONTH,end_of_month.getActualMaximum(Calendar.DAY_OF_MONTH));
		end_of_month.set(Calendar.HOUR_OF_DAY,23);
		end_of_month.set(Calendar.MINUTE,59);
		end_of_month.set(Calendar.SECOND,59);
		end_of_month.set(Calendar.MILLISECOND,999);

		// The span started outside the month but ends inside it.
		this.before =
				  ((this.startTime.compareTo(start_of_month)<0)||(this.startTime.compareTo(end_of_month)>0))
				&&((this.endTime.compareTo(start_of_month)>=0)&&(this.endTime.compareTo(end_of_month)<=0)) ;

		// The span starts inside the month but ends outside it.
		this.after =
				  ((this.endTime.compareTo(start_of_month)<0)||(this.endTime.compareTo(end_of_month)>0))
				&&((this.startTime.compareTo(start_of_month)>=0)&&(this.startTime.compareTo(end_of_month)<=0)) ;
		return ((this.startTime.compareTo(start_of_month)>=0)&&(this.startTime.compareTo(end_of_month)<=0))
				|| ((this.endTime.compareTo(start_of_month)>=0)&&(this.endTime.compareTo(end_of_month)<=0)) ;
	}


	/**
	 * Null times print as null. The text is tab separated and split into two lines by "\n\r".
	 */
	@Override
	public String toString() {
		String ret = "WorkPeriod:";
		if (startTime == null) {
			ret += "\tstartTime:null";
		} else {
			ret += "\tstartTime:"+ CAccessories.DatetoyyyyMMddHHmmss_ownlocale(startTime);
		}
		if (endTime == null) {
			ret += "\tendTime:null";
		} else {
			ret += "\tendTime:"+ CAccessories.DatetoyyyyMMddHHmmss_ownlocale(endTime);
		}
		ret += "\tbefore:" + (before?1:0);
		ret += "\tafter:" + (after?1:0);
		ret += "\tabsence_type:" + absence_type.name();
		ret += "\tstart_WEEK_OF_YEAR:" + String.valueOf(start_WEEK_OF_YEAR);
		ret += "\tstartweekOfMonth:" + String.valueOf(startweekOfMonth);
		ret += "\tendweekOfMonth:" + String.valueOf(endweekOfMonth);
		ret += "\n\r";

		ret += "\tend_WEEK_OF_YEAR:" + String.valueOf(end_WEEK_OF_YEAR);
		ret += "\tfirst_day_of_month_weekOfMonth:" + String.valueOf(first_day_of_month_weekOfMonth);

		ret += "\tstart_NO_WEEK:" + String.valueOf(start_NO_WEEK);
		ret += "\tend_NO_WEEK:" + String.valueOf(end_NO_WEEK);
		ret += "\tfirst_day_of_month_weekOfYear:" + String.valueOf(this.first_day_of_month_weekOfYear);
		ret += "\tsame_week:" + String.valueOf(same_week?1:0);


		return ret;
	}

	/**
	 * Delegates to the two-argument form using this class's group tag, and only when debug is on.
	 */
	private void myLoge(String str) {
		if (!debug) return;
		myLoge(group, str);
	}
	/**
	 * Replaces null with "null" and writes to both Log.e and CAccessories.myLog, only in debug
	 * builds.
	 */
	private void myLog(String str) {
		if (!debug) return;
		if (str == null) {
			str = "null";
		}
		myLoge(group,str);
		CAccessories.myLog(group, str);
	}
	/**
	 * Writes to both logs without checking the debug flag.
	 */
	private void myLogAlways(String str) {
		if (str == null) {
			str = "null";
		}
		Log.e(group,str);
		CAccessories.myLog(group, str);
	}

	private void myLoge(String group, String str) {
		if (!debug) return;
		Log.e(group, str);
	}

	private void myLog(String group, String str) {
		if (!debug) return;
		Log.e(group, str);
		CAccessories.myLog(group, str);
	}




}
