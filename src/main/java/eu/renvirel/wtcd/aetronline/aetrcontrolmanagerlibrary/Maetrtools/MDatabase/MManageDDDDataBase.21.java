package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CGlobals.Planning_data_str;
import eu.renvirel.stygy.commonlibrary.CGlobals.VoiceStr;
import eu.renvirel.stygy.commonlibrary.CInternet.Prg_closed_Str;
import eu.renvirel.stygy.commonlibrary.MonthView.Absence_type;
import eu.renvirel.stygy.commonlibrary.MonthView.HolidayStr;
import eu.renvirel.stygy.commonlibrary.nation_holiday;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class MManageDDDDataBase {
	SQLiteDatabase db=null;
	Semaphore Waitfree;
	Semaphore Waitfornewdata;
	String group;

	/**
	 * The busy flag is static, so it is shared by every instance. Each reader sets it while using
	 * db and clears it afterwards.
	 */
	static Boolean IsDBBusy;
	static Boolean ManageDDDDataBase_Is_Destroyed;

	public String get_voice(String text, String language, Gender gender, Integer speaking_rate) {
		// Save_voice stores text with each apostrophe doubled, and REPLACE strips those pairs,
		// while the argument has single apostrophes removed. For example "it's" is stored as
		// "it''s", and both sides compare as "its".
		String Sql = "select voice from text_to_speech where language=? and REPLACE(text,\"''\",\"\")=? and gender=? and speaking_rate=@speaking_rate";

		// The speaking rate is put into the SQL as decimal text, not bound as an argument.
		Sql = Sql.
				replace("@speaking_rate", String.valueOf(speaking_rate));
		String[] SqlArgs = new String[]{language.trim(), text.replace("'", ""), gender.name()};

		// Polls the shared busy flag about every 100 ms. A release of Waitfree by the finishing
		// caller lets the wait end early.
		while (IsDBBusy) {
			try {
				Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		IsDBBusy = true;

		String voice = null;
		try {
			Cursor cursor = db.rawQuery(Sql, SqlArgs);
			// If several rows match, the voice from the last row is returned. The result is null
			// when nothing matches or the query fails.
			if (cursor.moveToFirst()) {
				do {
					new Planning_data_str();
					try {
						voice = new String(cursor.getBlob(cursor.getColumnIndex("voice")));
					} catch (Exception E) {
						MAccessories.myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + E.getLocalizedMessage());
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception E) {
			MAccessories.myLogError(group, "get_voice db.rawQuery Exception = " + E.getLocalizedMessage());
		}
		IsDBBusy = false;
		Waitfornewdata.release();
		Waitfree.release();
		return voice;
	}

	public void Save_voice(VoiceStr voiceStr) {		if (voiceStr == null) return;
		String Sql = "";
		if (IsDBBusy) {
			do {
				// Gives up without taking the busy flag once the manager is marked destroyed.
				if (ManageDDDDataBase_Is_Destroyed) return;

				try {
					Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			while (IsDBBusy);
		}
		IsDBBusy= true;
		SQLiteStatement statement;
		try {
			// Insert or Replace overwrites a row that collides on a unique key instead of failing.
			Sql = "Insert or Replace into `text_to_speech` (text, language, gender, speaking_rate,voice) values (?,?,?, ?,?)";
			this.myLog(Sql);
			statement = this.db.compileStatement(Sql);
			statement.clearBindings();
			statement.bindString(1, voiceStr.text.replace("'", "''"));
			statement.bindString(2, voiceStr.language);
			statement.bindString(3, voiceStr.gender.name());
			statement.bindLong(4, voiceStr.speaking_rate);
			// The base64 text is stored as the bytes of the string, and get_voice turns those
			// bytes back into a String.
			statement.bindBlob(5, voiceStr.voice_base64EncodedString.getBytes());
			statement.executeInsert();

		} catch (Exception localException) {
			MAccessories.myLogError(this.group, "2. SaveNewFirmware Exception = " + localException.getLocalizedMessage());
		}
		IsDBBusy=false;
		Waitfree.release();
	}


	public void Save_event_was_said(Calendar datum, String Fine_type) {
		String Sql = "INSERT INTO `said_infringement` (date,Fine_type) values ('@date','@Fine_type')";

		// The date must be formatted exactly as in event_was_said, because that query compares the
		// stored text for equality.
		Sql = Sql.replace("@date", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(datum)).
				replace("@Fine_type", Fine_type.replace("'", "''"));
		this.SQLQUEUE_add(Sql);
	}

	public void Delete_event_was_said(){
		// Both statements go through the queue in order, so the table is dropped before it is
		// created again.
		this.SQLQUEUE_add("DROP TABLE IF EXISTS 'said_infringement'");
		this.SQLQUEUE_add("CREATE TABLE IF NOT EXISTS `said_infringement` "+
				"(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+
				"`date` DATETIME DEFAULT (CURRENT_TIMESTAMP) NOT NULL, "+
				"`Fine_type` VARCHAR (60) NOT NULL DEFAULT (''), " +
				"`created_at` DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP)"+
				");" +
				" "
		);
		this.SQLQUEUE_add("CREATE  INDEX IF NOT EXISTS `said_infringement_index` ON `said_infringement` (date,Fine_type);");
	}

	public Boolean event_was_said(Calendar datum, String Fine_type) {
		String Sql =  "select(count( *) > 0)as event_was_said from `said_infringement` where date = '@date' and Fine_type = '@Fine_type'";
		Sql = Sql.replace("@date", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(datum)).
				replace("@Fine_type", Fine_type.replace("'", "''"));

		while (IsDBBusy) {
			try {
				Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		IsDBBusy = true;

		Boolean Result = false;

		Cursor cursor;
		cursor = db.rawQuery(Sql,null);
		if (cursor.moveToFirst()) {
			do {
				try {
					Result=cursor.getInt(cursor.getColumnIndex("event_was_said"))>0;
				}catch (Exception E )
				{
					MAccessories.myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + E.getLocalizedMessage());
				}
			} while (cursor.moveToNext());
		}

		IsDBBusy=false;
		Waitfornewdata.release();
		Waitfree.release();

		return Result;
	}

	public void Recreate_popupinformations(){
		String Sql;

		Sql= "DROP TABLE IF EXISTS 'popupinformations'";
		SQLQUEUE_add(Sql);

		Sql= "CREATE TABLE IF NOT EXISTS 'popupinformations'( "+
                "'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
                "'NameOfInformation' CHAR(45) NOT NULL DEFAULT (''), "+
				"no_remained_showing TINYINT (2) NOT NULL DEFAULT (2), "+
				"'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), "+
				"'Deleted_at' DateTime DEFAULT (null)"+
                ")";
		SQLQUEUE_add(Sql);


		try{Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
	}

	/**
	 * Returns the row count, so 0 means empty. Any failure also gives 0.
	 */
	public int Get_Is_popupinformations_empty() {
		int Result = 0;
		String Sql = "select count(*) as content from `popupinformations`";
		if (IsDBBusy) {
			do {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					MAccessories.myLogError(group, "1.GetFirmware Exception = " + e.getLocalizedMessage());
				}
			} while (IsDBBusy);
		}
		IsDBBusy = true;
		try {
			Cursor cursor=db.rawQuery(Sql,null);
			if (cursor.moveToFirst()){
				try{
					Result=cursor.getInt(cursor.getColumnIndex("content"));
				} catch (Exception E) {
					MAccessories.myLogError(group,"Get_Subscription Exception = " + E.getLocalizedMessage() + " Sql = "+Sql);
					Result = 0;
				}
			}
			try{cursor.close();} catch (Exception E) {}
		} catch (Exception E) {
		}
		IsDBBusy=false;
		return Result;
	}

	public void insertintotables(String Sql){
		// Each ';'-separated piece is queued as its own statement, in order. A semicolon inside a
		// quoted value would therefore split a statement.
		String[] TbSqls= Sql.split(";");
		if (TbSqls!=null) for(int i=0; i<TbSqls.length; i++) {
				this.SQLQUEUE_add(TbSqls[i]);
		}
	}


	public void Delete_popupinformation(String NameOfInformation) {
		if (NameOfInformation==null) return;

		// The decrement is queued before the Deleted_at update, so that update sees the lowered
		// count.
		String Sql= "Update `popupinformations` set no_remained_showing=no_remained_showing-1 where  NameOfInformation='@NameOfInformation'";
		Sql= Sql.replace("@NameOfInformation",NameOfInformation.replace("'", "''"));
		this.SQLQUEUE_add(Sql);

		Sql= "Update `popupinformations` set Deleted_at=datetime('now') where  NameOfInformation='@NameOfInformation' and no_remained_showing<=0";
		Sql= Sql.replace("@NameOfInformation",NameOfInformation.replace("'", "''"));
		this.SQLQUEUE_add(Sql);
	}

	public String Get_next_popupinformations() {
		String Result=null;

		// Returns a name only after an hour has passed since the earliest config row was created.
		// The entry with the most showings left comes first, and ties go to the lowest id.
		String Sql = "select NameOfInformation from `popupinformations` where deleted_at is null and (select DATETIME(min(Created), '+1 hours')<DateTime('now') as FirtsCreation from config)>0 order by no_remained_showing desc, id limit 1";

		if (IsDBBusy) {
			do {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					MAccessories.myLogError(group, "1.GetFirmware Exception = " + e.getLocalizedMessage());
				}
			}
			while (IsDBBusy);
		}
		IsDBBusy = true;
		try {
			Cursor localCursor = this.db.rawQuery(Sql, null);
			try {
				if (localCursor.moveToFirst()) {
					try {
						Result = localCursor.getString(localCursor.getColumnIndex("NameOfInformation"));
						Result = Result.trim();
					} catch (Exception localException1) {
						MAccessories.myLogError(group, "Get_Subscription Exception = " + localException1.getLocalizedMessage() + " Sql = " + Sql);
					}
				}
				localCursor.close();
			} catch (Exception localException2) {
			}
		} catch (Exception localException3) {
		}

		IsDBBusy = false;
		return Result;
	}


	public void Save_nation_holidays(ArrayList<nation_holiday> nation_holidayArrayList){
		if (nation_holidayArrayList==null) return;
		if (nation_holidayArrayList.size()==0) return;

		for (nation_holiday nation_holiday_:nation_holidayArrayList)
		{
			Save_nation_holidays(nation_holiday_);
		}
	}

	public void Save_nation_holidays(nation_holiday nation_holiday){
		if (nation_holiday==null) return;

		// Replace overwrites a row that collides on a unique key. The nation and weekday values
		// are put in as bare numbers.
		String Sql = "Replace into `national_holidays` "+
				"(modifiedday,dayofnoofweek,nation) values " +
				"('@modifiedday',@dayofnoofweek,@nation)";

		Sql= Sql.
				replace("@modifiedday", CAccessories.DatetoyyyyMMddToDatabase(nation_holiday.modifiedday)).
				replace("@dayofnoofweek",String.valueOf(nation_holiday.dayofnoofweek)).
				replace("@nation", String.valueOf(nation_holiday.nation));

		this.myLog("Get_nation_holidays","Save_nation_holidays:" + Sql);
		this.SQLQUEUE_add(Sql);
	}

	public ArrayList<nation_holiday> Get_nation_holidays(int nation){

		String Sql = "select nation, modifiedday,dayofnoofweek from national_holidays where nation=@nation order by modifiedday";

		Sql= Sql.replace("@nation", String.valueOf(nation));

		this.myLog("Get_nation_holidays", "Sql:" + Sql);

		// Stays null, not an empty list, when no row is found.
		ArrayList<nation_holiday> result= null;

		// After 20 polls, about 2 seconds, the busy flag is taken even if another caller still
		// holds it.
		int retry = 20;
		while (IsDBBusy && retry>0) {
			retry--;
			try {
				Waitfree.tryAcquire(100,TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		IsDBBusy= true;

		Cursor cursor;
		try{
			cursor=db.rawQuery(Sql,null);
			if(cursor.moveToFirst()){
				do {
					try {
						nation_holiday nh = new nation_holiday();
						try {
							nh.nation = cursor.getInt(cursor.getColumnIndex("nation"));
						} catch (Exception E) {
							MAccessories.myLogError(group, "Get_nation_holidays nation Exception = " + E.getLocalizedMessage());
						}
						try {
							nh.modifiedday = CAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("modifiedday")));
						} catch (Exception E) {
							MAccessories.myLogError(group, "Get_nation_holidays modifiedday Exception = " + E.getLocalizedMessage());
						}
						try {
							nh.dayofnoofweek = cursor.getInt(cursor.getColumnIndex("dayofnoofweek"));
						} catch (Exception E) {
							MAccessories.myLogError(group, "Get_nation_holidays dayofnoofweek Exception = " + E.getLocalizedMessage());
						}

						// A row is added even when one of its fields failed to parse, and that
						// field keeps its default value.
						if (result == null) result = new ArrayList<>();
						result.add(nh);
					} catch (Exception E) {
						myLog("Get_nation_holidays", "Get_nation_holidays exception:" + E.getMessage());
						break;
					}
				} while (cursor.moveToNext());
			}
		}catch(Exception E){
			myLog("Get_nation_holidays", "Get_nation_holidays exception:" + E.getMessage());
		}
		myLog("Get_nation_holidays", "Get_nation_holidays finish");
		IsDBBusy = false;
		Waitfornewdata.release();
		Waitfree.release();
		if (result != null)myLog("Get_nation_holidays", "Result:"+result.size());
		return result;
	}

	public void Create_prg_closed(String CardNumber) {
		String Sql="";
		Sql="CREATE TABLE IF NOT EXISTS `Prg_closed_@Driverid` ( "+
				"id INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"type_of_res_of_day TEXT, "+
				"start_work TIMESTAMP, "+
				"stop_work TIMESTAMP, "+
				"end_of_workday TIMESTAMP, "+
				"end_rest TIMESTAMP, "+
				"actual_dt INTEGER, "+
				"rest_last INTEGER, " +
				"number_of_reduced_daily_rest_of_week INTEGER, "+
				"number_of_reduced_weekly_rest_of_fortnight INTEGER, "+
				"number_of_weekly_rest_of_fortnight INTEGER, "+
				"no_week_start INTEGER, "+
				"no_week_start2 INTEGER, "+
				"no_week_stop INTEGER, "+
				"compensated_week INTEGER, "+
				"staff BOOLEAN, "+
				"divided BOOLEAN, "+
				"driverhostcountry INTEGER, "+
				"vehicleHostCountry INTEGER, "+
				"startrestcountry INTEGER, "+
				"international_transport_driver BOOLEAN, "+
				"Used_law TEXT, "+
				"LeaveResidenceOrOperationsCentre TIMESTAMP, "+
				"no_reducedweeklyrest_in_abroad INTEGER, "+
				"EndofWatching4WeeksBlock TIMESTAMP, " +
				"created_at TIMESTAMP DEFAULT (datetime('now')) "+
				"); ";

		Sql= Sql.
				replace("@Driverid", quoteIdentifierPart(CardNumber.trim()));

		this.SQLQUEUE_add(Sql);
	}

	public void Create_holidays(String CardNumber) {
		String Sql="";
		Sql="CREATE TABLE IF NOT EXISTS `holidays_@Driverid` ( "+
				"`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+
				"`date` DATETIME DEFAULT NULL, "+
				"`type` CHAR (45) NOT NULL DEFAULT '', "+
				"`ora` INTEGER DEFAULT (28800), "+
				"`Created` DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP, "+
				"UNIQUE (`date`) "+
				"); ";

		Sql= Sql.
				replace("@Driverid", quoteIdentifierPart(CardNumber.trim()));

		this.SQLQUEUE_add(Sql);
	}

	public void Drop_Holiday(String CardNumber) {
		String Sql="";
		Sql= "DROP TABLE IF EXISTS 'holidays_@Driverid'".
				replace("@Driverid", CardNumber.trim().replace("'", "''"));
		SQLQUEUE_add(Sql);
	}

	public void Save_holiday(String CardNumber, HolidayStr holidayStr) {
		if (holidayStr == null) return;
		String Sql = holidayStr.Save_to_Database(CardNumber);
		myLog("Get_holidays","Save_holiday Sql:" + Sql);
		SQLQUEUE_add(Sql);
	}

	public ArrayList<HolidayStr> Get_holidays(String CardNumber){
		if (CardNumber == null) return null;
		if (CardNumber.trim().equals("")) return null;

		String Sql = "select date, type,ora from `holidays_@Driverid` order by date";
		Sql= Sql.replace("@Driverid",quoteIdentifierPart(CardNumber));
		myLog("Get_holidays", "Sql:" + Sql);
		ArrayList<HolidayStr> result= null;

		int retry = 20;
		while (IsDBBusy && retry>0) {
			retry--;
			try {
				Waitfree.tryAcquire(100,TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		IsDBBusy= true;

		Cursor cursor;
		try{
			cursor=db.rawQuery(Sql,null);
			if(cursor.moveToFirst()){
				do {
					try {
						HolidayStr h = new HolidayStr();
						try {
							// The stored date is read as UTC and then moved to the default zone.
							// setTimeZone keeps the same instant and only changes how the fields
							// are seen.
							h.datum = CAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("date")));
							h.datum.setTimeZone(TimeZone.getDefault());
						} catch (Exception E) {
							MAccessories.myLogError(group, "Get_holidays date Exception = " + E.getLocalizedMessage());
						}
						try {
							h.szab_type = Absence_type.valueOf(cursor.getString(cursor.getColumnIndex("type")));
						} catch (Exception E) {
							MAccessories.myLogError(group, "Get_holidays type Exception = " + E.getLocalizedMessage());
						}
						try {
							h.szab_ora = cursor.getInt(cursor.getColumnIndex("ora"));
						} catch (Exception E) {
							MAccessories.myLogError(group, "Get_holidays ora Exception = " + E.getLocalizedMessage());
						}

						if (result == null) result = new ArrayList<>();
						myLog("Get_holidays","Get_".concat(h.to_debug()));
						result.add(h);
					} catch (Exception E) {
						myLog("Get_nation_holidays", "Get_nation_holidays exception:" + E.getMessage());
						break;
					}
				} while (cursor.moveToNext());
			}
		}catch(Exception E){
			myLog("Get_nation_holidays", "Get_nation_holidays exception:" + E.getMessage());
		}
		myLog("Get_holidays", "Get_holidays finish");
		IsDBBusy = false;
		Waitfornewdata.release();
		Waitfree.release();
		if (result != null)myLog("Get_holidays", "Result:"+result.size());
		return result;
	}


	public void Save_prg_closeds(ArrayList<Prg_closed_Str> prg_closed_strsArrayList,String CardNumber){
		if (prg_closed_strsArrayList == null) return;
		// A null list leaves the table untouched, but an empty list still clears it. The delete
		// and the reset are queued before the inserts so they run first.
		String Sql = "DELETE FROM `Prg_closed_@Driverid`";
		Sql = Sql.replace("@Driverid", quoteIdentifierPart(CardNumber.trim()));
		SQLQUEUE_add(Sql);
		// Removing this table's row from sqlite_sequence resets its AUTOINCREMENT counter, so ids
		// of the rows saved next start again from 1. The name is a string value here, so
		// apostrophes are doubled, not backticks.
		Sql = "DELETE FROM sqlite_sequence WHERE name = 'Prg_closed_@Driverid'";
		Sql = Sql.replace("@Driverid", CardNumber.trim().replace("'", "''"));
		SQLQUEUE_add(Sql);

		for (Prg_closed_Str Prg_closed_Str_:prg_closed_strsArrayList){
			this.Save_prg_closeds(Prg_closed_Str_,CardNumber);
		}
	}

	/**
	 * Doubles every backtick so a card number can sit inside a backtick-quoted table name; for
	 * example "12`3" becomes "12``3" and the name stays one identifier. Names written inside
	 * single quotes double apostrophes instead.
	 */
	private static String quoteIdentifierPart(String s) {
		return s.replace("`", "``");
	}


}
