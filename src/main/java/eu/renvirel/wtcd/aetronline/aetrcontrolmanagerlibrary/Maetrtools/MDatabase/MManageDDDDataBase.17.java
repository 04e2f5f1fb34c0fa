package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

public class MManageDDDDataBase {

	/**
	 * Log tag passed to myLogError when queuing an insert fails.
	 */
	String group;
	/**
	 * Rebuilds 'start_events' so that it holds exactly one row, the state passed in. Every call
	 * drops the previous contents. Any exception, including one thrown while the values are built,
	 * is swallowed here without logging.
	 */
	private void insertfirstevent(MAETRstr driver){

		// The table name is swapped by String.replace, which rewrites every occurrence of "events"
		// in the prefix. No column name contains that text now, but a new column whose name did
		// would also be rewritten.
		try {
			// The table is dropped before it is created, so the CREATE below always runs on a
			// fresh table and any rows left from an earlier call are discarded.
			SQLQUEUE_add("DROP TABLE IF EXISTS 'start_events'");

			// The column order here matches the INSERT column list and the value order built in
			// insertevent(String, MAETRstr). Id and Created are filled by the database, and
			// Deleted keeps its default of 0.
			SQLQUEUE_add("CREATE TABLE IF NOT EXISTS 'start_events' ("+
				"'Id' Integer Primary Key AUTOINCREMENT NOT NULL "+
				", 'event_code' TINYINT(2) NOT NULL DEFAULT (0)"+
				", 'date' BIGINT NOT NULL DEFAULT(0)"+				// at this time
				", 'start_main' BIGINT NOT NULL DEFAULT(0)"+
				",'dt' INTEGER NOT NULL DEFAULT(0)"+					// used time from last main event
				", 'divided_daily_rest_b' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'availability_time' INTEGER NOT NULL DEFAULT(0)"+
				", 'break_history_next_break_time' INTEGER NOT NULL DEFAULT(0)"+
				", 'break_history_next_next_minbreak' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'continuously_driving' INTEGER NOT NULL DEFAULT(0)"+
				", 'continuously_driving_night' INTEGER NOT NULL DEFAULT(0)"+
				", 'napivezeteseiido' INTEGER NOT NULL DEFAULT(0)"+
				", 'meghosszabbitott_napivezetesiido' INTEGER NOT NULL DEFAULT(0)"+
				", 'heti_vezetesiido' INTEGER NOT NULL DEFAULT(0)"+
				", 'ketheti_vezetesiido_paros' INTEGER NOT NULL DEFAULT(0)"+
				", 'ketheti_vezetesiido_paratlan' INTEGER NOT NULL DEFAULT(0)"+
				",'d_napi_pihenoido' INTEGER NOT NULL DEFAULT(0)"+
				", 'oneday_rest' INTEGER NOT NULL DEFAULT(0)"+
				", 'staff' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'staff_d_napi_pihenoido' INTEGER NOT NULL DEFAULT(0)"+
				", 'staff_oneday_rest' INTEGER NOT NULL DEFAULT(0)"+
				", 'd_heti_pihenoido' INTEGER NOT NULL DEFAULT(0)"+
				", 'lehetseges_meghosszabbitott_napivezetesiido_szama' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'no_reduced_daily_rest' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'no_reduced_weekly_rest_fortnight_odd' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'no_weekly_rest_fortnight_odd' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'no_reduced_weekly_rest_fortnight_even' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'no_weekly_rest_fortnight_even' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'ContinuouslyWorkingTime' INTEGER NOT NULL DEFAULT(0)"+
				", 'BreakOfWork_Time' INTEGER NOT NULL DEFAULT(0)"+
				", 'WasNightWork' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'SumDailyWorkingTime' INTEGER NOT NULL DEFAULT(0)"+
				" , 'SumWeeklyWorkingTime' INTEGER NOT NULL DEFAULT(0)"+
				", 'actual_dt' INTEGER NOT NULL DEFAULT(0)"+
				", 'set_staff_off' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'staff_off_time' BIGINT NOT NULL DEFAULT(0)"+
				", 'staff_off_deadline' INTEGER NOT NULL DEFAULT(0)"+
				" , 'autoscope' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'start_autoscope' BIGINT NOT NULL DEFAULT(0)"+
				", 'last_statement_autoscope' TINYINT(2) NOT NULL DEFAULT (0)"+
				", 'ferry_satement' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'remained_no_ferry_interrupt' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'remained_ferry_interrupt_time' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationTime1' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline1' BIGINT NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline1_9' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationRestTime1_9' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline1_11' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationRestTime1_11' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline1_24' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationRestTime1_24' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline1_45' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationRestTime1_45' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationTime2' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline2' BIGINT NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline2_9' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationRestTime2_9' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline2_11' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationRestTime2_11' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline2_24' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationRestTime2_24' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline2_45' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationRestTime2_45' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationTime3' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline3' BIGINT NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline3_9' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationRestTime3_9' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline3_11' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationRestTime3_11' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline3_24' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationRestTime3_24' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline3_45' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationRestTime3_45' INTEGER NOT NULL DEFAULT(0)"+
				" , 'WasStopWarningTime1' TINYINT(1) NOT NULL DEFAULT (0)"+
				" , 'WasStopWarningTime2' TINYINT(1) NOT NULL DEFAULT (0)"+
				" , 'WasStopWarning' TINYINT(1) NOT NULL DEFAULT (0)"+
				" , 'WasStartWarning' TINYINT(1) NOT NULL DEFAULT (0)"+
				" , 'FineWarningLevel' TINYINT(3) NOT NULL DEFAULT (0)"+
				" , 'manual_alarm' TINYINT(2) NOT NULL DEFAULT (0)"+
				" , 'manual_alarm_time' INTEGER NOT NULL DEFAULT (0)"+
				" , 'base_alarm_time' INTEGER NOT NULL DEFAULT (0)"+
				" , 'compensation1_alarm_time' INTEGER NOT NULL DEFAULT (0)"+
				" , 'compensation2_alarm_time' INTEGER NOT NULL DEFAULT (0)"+
				" , 'compensation3_alarm_time' INTEGER NOT NULL DEFAULT (0)"+
				" , 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)"+
				", 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)"+
				")");

			// same insert as for 'events', redirected to the 'start_events' table
			insertevent(
					("INSERT INTO 'events' ('event_code', 'date', 'start_main', 'dt', 'divided_daily_rest_b', 'availability_time', 'break_history_next_break_time', "+
							" 'break_history_next_next_minbreak', 'continuously_driving', 'continuously_driving_night', 'napivezeteseiido', 'meghosszabbitott_napivezetesiido', 'heti_vezetesiido', 'ketheti_vezetesiido_paros', 'ketheti_vezetesiido_paratlan', 'd_napi_pihenoido', 'oneday_rest', 'staff', 'staff_d_napi_pihenoido', 'staff_oneday_rest', 'd_heti_pihenoido', 'lehetseges_meghosszabbitott_napivezetesiido_szama', "+
							" 'no_reduced_daily_rest', 'no_reduced_weekly_rest_fortnight_odd', 'no_weekly_rest_fortnight_odd', 'no_reduced_weekly_rest_fortnight_even', 'no_weekly_rest_fortnight_even', 'ContinuouslyWorkingTime', 'BreakOfWork_Time', 'WasNightWork', 'SumDailyWorkingTime', 'SumWeeklyWorkingTime', 'actual_dt', 'set_staff_off', 'staff_off_time', 'staff_off_deadline', 'autoscope', 'start_autoscope', 'last_statement_autoscope', 'ferry_satement', 'remained_no_ferry_interrupt', 'remained_ferry_interrupt_time', 'CompensationTime1', 'CompensationDeadline1', 'CompensationDeadline1_9','CompensationRestTime1_9', 'CompensationDeadline1_11', 'CompensationRestTime1_11','CompensationDeadline1_24', 'CompensationRestTime1_24','CompensationDeadline1_45','CompensationRestTime1_45', 'CompensationTime2', 'CompensationDeadline2', 'CompensationDeadline2_9','CompensationRestTime2_9', 'CompensationDeadline2_11', 'CompensationRestTime2_11','CompensationDeadline2_24', 'CompensationRestTime2_24','CompensationDeadline2_45','CompensationRestTime2_45', 'CompensationTime3', 'CompensationDeadline3', 'CompensationDeadline3_9', 'CompensationRestTime3_9','CompensationDeadline3_11', 'CompensationRestTime3_11','CompensationDeadline3_24', 'CompensationRestTime3_24','CompensationDeadline3_45','CompensationRestTime3_45','WasStopWarningTime1','WasStopWarningTime2','WasStopWarning','WasStartWarning','FineWarningLevel','manual_alarm','manual_alarm_time','base_alarm_time','compensation1_alarm_time','compensation2_alarm_time','compensation3_alarm_time' "+
							" ) values (").replace("events", "start_events")
							,driver);
		}
		catch (Exception e){

		};

	}

	/**
	 * Appends the driver's current state as a new row of 'events'. The prefix ends with "values
	 * (", and the overload appends the values and the closing ");".
	 */
	private void insertevent(MAETRstr driver){



		insertevent(
"INSERT INTO 'events' ('event_code', 'date', 'start_main', 'dt', 'divided_daily_rest_b', 'availability_time', 'break_history_next_break_time', "+
" 'break_history_next_next_minbreak', 'continuously_driving', 'continuously_driving_night', 'napivezeteseiido', 'meghosszabbitott_napivezetesiido', 'heti_vezetesiido', 'ketheti_vezetesiido_paros', 'ketheti_vezetesiido_paratlan', 'd_napi_pihenoido', 'oneday_rest', 'staff', 'staff_d_napi_pihenoido', 'staff_oneday_rest', 'd_heti_pihenoido', 'lehetseges_meghosszabbitott_napivezetesiido_szama', "+
" 'no_reduced_daily_rest', 'no_reduced_weekly_rest_fortnight_odd', 'no_weekly_rest_fortnight_odd', 'no_reduced_weekly_rest_fortnight_even', 'no_weekly_rest_fortnight_even', 'ContinuouslyWorkingTime', 'BreakOfWork_Time', 'WasNightWork', 'SumDailyWorkingTime', 'SumWeeklyWorkingTime', 'actual_dt', 'set_staff_off', 'staff_off_time', 'staff_off_deadline', 'autoscope', 'start_autoscope', 'last_statement_autoscope', 'ferry_satement', 'remained_no_ferry_interrupt', 'remained_ferry_interrupt_time', 'CompensationTime1', 'CompensationDeadline1', 'CompensationDeadline1_9','CompensationRestTime1_9', 'CompensationDeadline1_11', 'CompensationRestTime1_11','CompensationDeadline1_24', 'CompensationRestTime1_24','CompensationDeadline1_45','CompensationRestTime1_45', 'CompensationTime2', 'CompensationDeadline2', 'CompensationDeadline2_9','CompensationRestTime2_9', 'CompensationDeadline2_11', 'CompensationRestTime2_11','CompensationDeadline2_24', 'CompensationRestTime2_24','CompensationDeadline2_45','CompensationRestTime2_45', 'CompensationTime3', 'CompensationDeadline3', 'CompensationDeadline3_9', 'CompensationRestTime3_9','CompensationDeadline3_11', 'CompensationRestTime3_11','CompensationDeadline3_24', 'CompensationRestTime3_24','CompensationDeadline3_45','CompensationRestTime3_45','WasStopWarningTime1','WasStopWarningTime2','WasStopWarning','WasStartWarning','FineWarningLevel','manual_alarm','manual_alarm_time','base_alarm_time','compensation1_alarm_time','compensation2_alarm_time','compensation3_alarm_time' "+
" ) values ("
,driver);
	}
	/**
	 * Builds one INSERT by appending the driver's current state to the given prefix, then queues
	 * it. Each value must sit at the same position as its column in the prefix, so adding,
	 * removing or moving a field means changing the column list here, the insert prefix, and both
	 * lists in insertfirstevent together. If the value count differs from the column count, the
	 * statement is rejected when it runs.
	 */
	private void insertevent(String strfromevents,MAETRstr driver){

		// Overwrites driver.dt before the values are read, so callers see this recomputed value
		// afterwards. Each timestamp is divided before the subtraction, so both are truncated
		// separately. If onesec were 1000, a date of 10 500 ms and a start_main of 2 900 ms would
		// give 10 - 2 = 8, not 7. The result is negative when date is before start_main, and the
		// int cast wraps if the difference exceeds the int range.
		driver.dt=(int) (driver.date.getTimeInMillis()/MAccessories.onesec-driver.start_main.getTimeInMillis()/MAccessories.onesec);

		// Only numbers are appended, so no value is quoted. Booleans become 0/1 through
		// BooleanToIntString. Calendars are stored as epoch milliseconds. Enums are stored by
		// ordinal, so reordering or inserting constants in those enums changes what rows already
		// stored mean. A null Calendar or enum field throws here, before the try below.
		String sql=strfromevents
				.concat(String.valueOf(driver.event_code.ordinal())).concat(", ")
				.concat(String.valueOf(driver.date.getTimeInMillis())).concat(", ")
				.concat(String.valueOf(driver.start_main.getTimeInMillis())).concat(", ")
				.concat(String.valueOf(driver.dt)).concat(", ")
				.concat( MAccessories.BooleanToIntString( driver.divided_daily_rest_b)).concat(", ")
				.concat(String.valueOf(driver.availability_time)).concat(", ")
				.concat(String.valueOf(driver.break_history.next_break_time)).concat(", ")
				.concat(String.valueOf(driver.break_history.next_minbreak.ordinal())).concat(", ")
				.concat(String.valueOf(driver.continuously_driving)).concat(", ")
				.concat(String.valueOf(driver.continuously_driving_night)).concat(", ")
				.concat(String.valueOf(driver.napivezeteseiido)).concat(", ")
				.concat(String.valueOf(driver.meghosszabbitott_napivezetesiido)).concat(", ")
				.concat(String.valueOf(driver.heti_vezetesiido)).concat(", ")
				.concat(String.valueOf(driver.ketheti_vezetesiido_paros)).concat(", ")
				.concat(String.valueOf(driver.ketheti_vezetesiido_paratlan)).concat(", ")
				.concat(String.valueOf(driver.d_napi_pihenoido)).concat(", ")
				.concat(String.valueOf(driver.oneday_rest)).concat(", ")
				.concat( MAccessories.BooleanToIntString( driver.staff)).concat( ", ")
				.concat(String.valueOf(driver.staff_d_napi_pihenoido)).concat( ", ")
				.concat(String.valueOf(driver.staff_oneday_rest)).concat( ", ")
				.concat(String.valueOf(driver.d_heti_pihenoido)).concat( ", ")
				.concat(String.valueOf(driver.lehetseges_meghosszabbitott_napivezetesiido_szama)).concat( ", ")
				.concat( String.valueOf(driver.no_reduced_daily_rest)).concat( ", ")
				.concat( String.valueOf(driver.no_reduced_weekly_rest_fortnight_odd)).concat( ", ")
				.concat( String.valueOf(driver.no_weekly_rest_fortnight_odd)).concat( ", ")
				.concat( String.valueOf(driver.no_reduced_weekly_rest_fortnight_even)).concat( ", ")
				.concat( String.valueOf(driver.no_weekly_rest_fortnight_even)).concat( ", ")
				.concat( String.valueOf(driver.ContinuouslyWorkingTime)).concat( ", ")
				.concat( String.valueOf(driver.BreakOfWork_Time)).concat( ", ")
				.concat( MAccessories.BooleanToIntString( driver.WasNightWork)).concat( ", ")
				.concat( String.valueOf(driver.SumDailyWorkingTime)).concat( ", ")
				.concat( String.valueOf(driver.SumWeeklyWorkingTime)).concat( ", ")
				.concat( String.valueOf(driver.actual_dt)).concat( ", ")
				.concat( MAccessories.BooleanToIntString( driver.set_staff_off)).concat( ", ")
				.concat( String.valueOf(driver.staff_off_time.getTimeInMillis())).concat( ", ")
				.concat( String.valueOf(driver.staff_off_deadline)).concat( ", ")
				.concat( MAccessories.BooleanToIntString( driver.autoscope)).concat( ", ")
				.concat( String.valueOf(driver.start_autoscope.getTimeInMillis())).concat( ", ")
				.concat( String.valueOf(driver.last_statement_autoscope.ordinal())).concat( ", ")
				.concat( MAccessories.BooleanToIntString( MAETRstr.ferry_satement)).concat( ", ")
				.concat(  String.valueOf( MAETRstr.remained_no_ferry_interrupt)).concat( ", ")
				.concat(  String.valueOf( MAETRstr.remained_ferry_interrupt_time)).concat( ", ")
				.concat( String.valueOf(driver.CompensationTime1)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline1.getTimeInMillis())).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline1_9)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime1_9)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline1_11)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime1_11)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline1_24)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime1_24)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline1_45)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime1_45)).concat( ", ")

				.concat( String.valueOf(driver.CompensationTime2)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline2.getTimeInMillis())).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline2_9)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime2_9)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline2_11)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime2_11)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline2_24)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime2_24)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline2_45)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime2_45)).concat( ", ")

				.concat( String.valueOf(driver.CompensationTime3)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline3.getTimeInMillis())).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline3_9)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime3_9)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline3_11)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime3_11)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline3_24)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime3_24)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline3_45)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime3_45)).concat(", ")
				.concat( MAccessories.BooleanToIntString( driver.WasStopWarningTime1)).concat( ", ")
				.concat( MAccessories.BooleanToIntString( driver.WasStopWarningTime2)).concat( ", ")
				.concat( MAccessories.BooleanToIntString( driver.WasStopWarning)).concat( ", ")
				.concat( MAccessories.BooleanToIntString( driver.WasStartWarning)).concat( ", ")
				.concat( String.valueOf(driver.FineWarningLevel)).concat(", ")
				.concat( String.valueOf(driver.manual_alarm.ordinal())).concat(", ")
				.concat( String.valueOf(driver.manual_alarm_time)).concat(", ")
				.concat( String.valueOf(driver.base_alarm_time)).concat(", ")
				.concat( String.valueOf(driver.compensation1_alarm_time)).concat(", ")
				.concat( String.valueOf(driver.compensation2_alarm_time)).concat(", ")
				.concat( String.valueOf(driver.compensation3_alarm_time)).concat( "); ")
				;
		

		// Queuing failures are logged with the full statement and not rethrown, so the caller
		// cannot tell whether the row was queued.
		try{
			SQLQUEUE_add(sql);
			
		}catch (Exception e){
			// group is the log tag. If it was never assigned, null is passed.
			MAccessories.myLogError(group,"insertevent Exception = "+e.getLocalizedMessage()+
					" sql="+sql);
		};
	}

}
