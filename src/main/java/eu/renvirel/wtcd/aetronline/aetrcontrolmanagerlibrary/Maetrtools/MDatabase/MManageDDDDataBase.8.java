package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.FilesStatementStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.OdometerStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardRestInfoHandler;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MGlobalPageData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MToolWorker;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Reads run directly on db through rawQuery. Every write here is handed to SQLQUEUE_add instead of
 * being executed directly.
 */
public class MManageDDDDataBase {
	
	/**
	 * Set by getOdeometers and Average_speed_in_lastblock while they read, and polled by them
	 * before starting.
	 */
	static Boolean IsDBBusy;
	/**
	 * Every cursor loop checks this and returns early when it is set.
	 */
	static Boolean ManageDDDDataBase_Is_Destroyed;
	
    /**
     * database connection
     *
     */
	SQLiteDatabase db=null;
	String group;
	
    /**
     * Loads the last saved button statement in a background thread
	 */
	private void GetLastButtonStatement() {
		// The query runs on its own thread, and its results reach the page only through the
		// MGlobalPageData statics.
		new Thread(new Runnable() {
	    public void run() {
	    		MCardRestInfoHandler.ButtonType dbButton = MCardRestInfoHandler.ButtonType.Null;
	    		MCardRestInfoHandler.ButtonStateType dbStatement = MCardRestInfoHandler.ButtonStateType.Null;
	    		Long dbDuration = (long) 0;
	    	
	    		// Only the last row's values survive the loop. Each column is parsed on its own,
	    		// so a bad value keeps the default or the previous row's value.
	    		Cursor c = db.rawQuery("SELECT Button, Statement, Duration FROM  'Button_Statement' where deleted=0", null);
	    		if (c.moveToFirst()) {
	    			do  {
	    				if (ManageDDDDataBase_Is_Destroyed) return;
	    				try {
		    			dbButton = MCardRestInfoHandler.ButtonType.valueOf(c.getString(c.getColumnIndex("Button")));
	    				}
	    				catch (Exception ex)
		    	    	{ MAccessories.myLogError(group,"1.GetLastButtonStatement Exception = " + ex.getLocalizedMessage());
		    	    	}
	    				try {
	    					dbStatement = MCardRestInfoHandler.ButtonStateType.valueOf(c.getString(c.getColumnIndex("Statement")));
	    				}
	    				catch (Exception ex)
		    	    	{ MAccessories.myLogError(group,"2.GetLastButtonStatement Exception = " + ex.getLocalizedMessage());
		    	    	}
	    				try {
	    					dbDuration = c.getLong(c.getColumnIndex("Duration"));
	    				}
	    				catch (Exception ex)
		    	    	{ MAccessories.myLogError(group,"3.GetLastButtonStatement Exception = " + ex.getLocalizedMessage());
		    	    	}
	    			} while (c.moveToNext());
	    		}
	    		// This is assigned even when no row was read, which sets the selected button to
	    		// Null.
	    		MGlobalPageData.PageRestPlanning_RestInfoCard_SelectedButton = dbButton;
	    		c.close();
	    		switch (dbButton) {
				case Rest45:
					// Integer division by 3600 drops the remainder. For example, 162000 gives "45"
					// and 161999 gives "44". A zero or missing duration leaves the text unchanged.
					if (dbDuration>0) MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonText_Rest45= String.valueOf(dbDuration/3600);
					break;
				default:
					break;
				}
	    		// The button is reapplied only when the stored state is Selected.
	    		if (dbStatement.equals(MCardRestInfoHandler.ButtonStateType.Selected)) MToolWorker.SelectBreakRestButtons(dbButton,false);
	    }
	  }).start(); 
	}
	
	/* what it does: Gives when the driver card was read last time
	 * return value: last read time, or a default date in the past when none was found
	 */
	public Calendar GetWhenWasDriverCardReadLastTime(String Input_cardid) {
		// A blank id returns null, not the fallback date. A null id throws at trim().
		if (Input_cardid.trim().equals("")) {return null;}
		Calendar resultCalendar = null;
    	// Single quotes are doubled so the id stays one SQL string literal. For example, O'Neil
    	// becomes O''Neil.
    	String Sql = "SELECT CardWasRead  FROM  'dddfile_info' where FileType='C' and cardid='@cardid' order by cardwasread desc limit 1"
    			.replace("@cardid", Input_cardid.replace("'", "''"));
    	try {
    	Cursor c = db.rawQuery(Sql, null);
		if (c.moveToFirst()) {
			do  {
				if (ManageDDDDataBase_Is_Destroyed) {return null;}
	 			try {
					String createdTime = c.getString(c.getColumnIndex("CardWasRead"));
					resultCalendar=MAccessories.StringToUTCCalendar(createdTime);
				}
				catch (Exception ex)
		    	{ MAccessories.myLogError(group,"GetWhenWasDriverCardReadLastTime Exception = " + ex.getLocalizedMessage());
		    	}
			} while (c.moveToNext());
		}
		c.close();
    	} catch (Exception e) {
    		myLogAlways("GetWhenWasDriverCardReadLastTime exception = " + e.getLocalizedMessage());
    	}
		myLog("GetWhenWasDriverCardReadLastTime = " + resultCalendar);
    	// The fallback is counted back from MSettings.tachotime. It is 70 days when Company_name
    	// matches one specific value, and 7 days otherwise.
    	if (resultCalendar==null) {
    		if (CGlobalDatas.Company_name!=null && CGlobalDatas.Company_name.equals("Waberers")) {
    			resultCalendar= MAccessories.DatesAddDay(MSettings.tachotime, -70);    
    		}
    		else {
    			resultCalendar= MAccessories.DatesAddDay(MSettings.tachotime, -7);    
    		}
    	}
    	return resultCalendar;
	}

	/* what it does: Gives when the last full M file of the vehicle was read
	 * return value: read time, or 90 days before the tachograph time when none was found
	 */
	private Calendar GetFullMfileWasReadAndUploadedTime(String Input_Numberplate) {
	    if (Input_Numberplate.trim().equals("")) {return null;}
    	Calendar fullUploadedtime = null;
		// Only rows with treps of at least 23 count. The newest is chosen by id, not by
		// CardWasRead.
		Cursor c = db.rawQuery("SELECT CardWasRead FROM  'dddfile_info' where FileType='M' and NumberPlate='@NumberPlate' and treps>=23 order by id desc limit 1"
	    		.replace("@NumberPlate", Input_Numberplate.replace("'", "''")), null);
	 	
		if (c.moveToFirst()) {
			do  {
				if (ManageDDDDataBase_Is_Destroyed) return null;
				try {
					fullUploadedtime = MAccessories.StringToUTCCalendar(c.getString(c.getColumnIndex("CardWasRead")));
				}
				catch (Exception ex)
		    	{ MAccessories.myLogError(group,"GetFullMfileWasReadAndUploadedTime Exception = " + ex.getLocalizedMessage());
		    	}
			} while (c.moveToNext());
		}
		c.close();
		myLog("GetVehicleHostCountryCode = " + fullUploadedtime);
 		// With no matching M file the time falls back to 90 days before the tachograph time.
 		if (fullUploadedtime==null) {fullUploadedtime= MAccessories.DatesAddDay(MSettings.tachotime, -90);}
		return fullUploadedtime;
	}
 	/* what it does: Gives the vehicle host country code of the last M file
	 * return value: country code, 24 when none was found
	 */
	private int GetVehicleHostCountryCode() {
		// When no M file row exists, 24 is returned. A destroyed manager returns -1 instead.
		int resultCountryCode=24;//Default value
		Cursor c = db.rawQuery("SELECT VehicleHostCountryCode FROM 'dddfile_info' where FileType = 'M' order by id desc limit 1"
	    		 , null);
		if (c.moveToFirst()) {
			do  {
				if (ManageDDDDataBase_Is_Destroyed) return -1;
				try {
					resultCountryCode = c.getInt(c.getColumnIndex("VehicleHostCountryCode"));
				}
				catch (Exception ex)
		    	{ MAccessories.myLogError(group,"GetVehicleHostCountryCode Exception = " + ex.getLocalizedMessage());
		    	}
			} while (c.moveToNext());
		}
		c.close();
		myLog("GetVehicleHostCountryCode = " + resultCountryCode);
		return resultCountryCode;
	}
	/* what it does: Gives the longest rest of the driver in seconds
	 * return value: longest rest, -1 when none was found
	 */
	private int GetLongestRest(String Input_driverid) {
		// -1 is returned for a blank id, an empty result, or when no rest run has ended.
		if (Input_driverid.trim().equals("")) {return -1;}
		int resultLongestResttime=-1;
    	// Sorting by time and then id keeps events with the same timestamp in insertion order,
    	// which the rest-run logic below depends on.
    	String Sql = "SELECT  tachograph_time, driver_activity FROM 'dynamic_events' where driver_id='@driver_id' order by tachograph_time, id "
    			.replace("@driver_id", Input_driverid.replace("'", "''"));
    	
    	MDriverEvent.DriverEventType lastEventtype = MDriverEvent.DriverEventType.Null;
    	Calendar restDateTime=null;
    	
		Cursor c = db.rawQuery(Sql, null);
 	
		if (c.moveToFirst()) {
			do  {
				if (ManageDDDDataBase_Is_Destroyed) {return -1;}
	    		MDriverEvent.DriverEventType currentEventtype = MDriverEvent.DriverEventType.Null;
	    		Calendar resultCalendar=null;
	 
				try {
					String createdTime = c.getString(c.getColumnIndex("tachograph_time"));
					resultCalendar=MAccessories.StringToUTCCalendar(createdTime);
				}
				catch (Exception ex)
		    	{ MAccessories.myLogError(group,"1.GetLongestRest Exception = " + ex.getLocalizedMessage());
		    	}
				
				try {
					String resulteventtype = c.getString(c.getColumnIndex("driver_activity"));
					currentEventtype = MDriverEvent.DriverEventType.valueOf(resulteventtype);
				}
				catch (Exception ex)
		    	{ MAccessories.myLogError(group,"2.GetLongestRest Exception = " + ex.getLocalizedMessage());
		    	}
				
				//don't add aetronline exclusions
				if (
						currentEventtype.equals(MDriverEvent.DriverEventType.CardInsertation) 
						|| currentEventtype.equals(MDriverEvent.DriverEventType.Ferry)
						|| currentEventtype.equals(MDriverEvent.DriverEventType.PreviousDrivingWasInDifferentLorry)
						|| currentEventtype.equals(MDriverEvent.DriverEventType.CardRemoving)
						|| currentEventtype.equals(MDriverEvent.DriverEventType.FerryEnd)
						|| currentEventtype.equals(MDriverEvent.DriverEventType.OutOfScopeBegin)
						|| currentEventtype.equals(MDriverEvent.DriverEventType.OutOfScopeEnd)) 
					{continue;}
 
				// Consecutive Rest rows keep the start of the first one. The skipped event types
				// above never reach the assignment below, so they do not split a rest run.
				if (currentEventtype.equals(MDriverEvent.DriverEventType.Rest)){
					if (!lastEventtype.equals(MDriverEvent.DriverEventType.Rest))
					{
						restDateTime=resultCalendar;
					}
				}
				else {//different from rest
					if (!lastEventtype.equals(MDriverEvent.DriverEventType.Rest)){
						continue;
					}
					// A rest lasts from the first Rest of a run to the next counted non-rest
					// event. For example, Rest at 20:00 then Driving at 07:00 gives 39600 s. A
					// rest still open at the last row is never measured.
					int oneRestTime = MAccessories.DatesSubtructInSec(resultCalendar,restDateTime);
					if (oneRestTime > resultLongestResttime) resultLongestResttime = oneRestTime;
				}
				lastEventtype = currentEventtype;
			} while (c.moveToNext());
		}
		c.close();
		myLog("GetLongestRest = " + MAccessories.SecToTime(resultLongestResttime));
		return resultLongestResttime;
	}
	/* what it does:  Gives the last event of the last C file
	 * return value:
	 */
	private Calendar GetLastCFileLastevent() {
		Calendar LastCFileLasteven = null;
    	Cursor c = db.rawQuery("SELECT LastEvent FROM  'dddfile_info' where filetype='C' order by id desc limit 1", null);
		if (c.moveToFirst()) {
			do  {
				if (ManageDDDDataBase_Is_Destroyed) {return null;}
				try {
					String createdTime = c.getString(c.getColumnIndex("LastEvent"));
					LastCFileLasteven=MAccessories.StringToUTCCalendar(createdTime);
				}
				catch (Exception ex)
		    	{ MAccessories.myLogError(group,"GetLastCFileLastevent Exception = " + ex.getLocalizedMessage());
		    	}
			} while (c.moveToNext());
		}
		c.close();
		myLog("LastCFileLasteven = " + MAccessories.DatetoyyyyMMddHHmmss(LastCFileLasteven));
		return LastCFileLasteven;
	}
	/* what it does:  Gives when was the last Tachograph read time
	 * return value:
	 */
	private Calendar TachographWasReadLastTime() {
    	Calendar CardWasReadLastTime = null;
    	// This covers every file type, newest by CardWasRead.
    	Cursor c = db.rawQuery("SELECT CardWasRead FROM 'dddfile_info' order by CardWasRead desc limit 1", null);
		if (c.moveToFirst()) {
			do  {
				if (ManageDDDDataBase_Is_Destroyed) return null;
				try {
					String createdTime = c.getString(c.getColumnIndex("CardWasRead"));
					CardWasReadLastTime=MAccessories.StringToUTCCalendar(createdTime);
				}
				catch (Exception ex)
		    	{ MAccessories.myLogError(group,"TachographWasReadLastTime Exception = " + ex.getLocalizedMessage());
		    	}
			} while (c.moveToNext());
		}
		c.close();
		myLoge("TachographWasReadLastTime = " + MAccessories.DatetoyyyyMMddHHmmss(CardWasReadLastTime));
		return CardWasReadLastTime;
	}
	/* what it does:  Updates the Changing Statement value of the device firmware
	 */
	private void UpdateChangingStatement(int Newstatement) {
    	String Sql = "Update 'device_firmware' Set ChangingStatement=@ChangingStatement"
    			.replace("@ChangingStatement", String.format("%01d", Newstatement));
    	myLog("UpdateChangingStatement = " + Sql);
    	SQLQUEUE_add(Sql);
	}
	/* what it does:  Tell the file is uploaded to server
	 * 
	 */
	private void UpdateUploadWasSuccessful(String Input_Identification) {
		if (Input_Identification.length()<1) return;
		// An identification starting with M also refreshes the full M file time before the C files
		// are marked.
		String edittype = Input_Identification.substring(0,1);
		if (edittype.charAt(0)=='M') GetFullMfileWasReadAndUploadedTimeIntent();
    	myLog("UpdateUploadWasSuccessful = " + Input_Identification);
    	
    	String Sql = null;
    	int IdentificationInt = 0;
    	boolean IdentificationIsNumber = false;
		try {
			IdentificationInt = Integer.parseInt(Input_Identification);
			IdentificationIsNumber = true;
		} catch (NumberFormatException nfe) {
		}
		
		// a numeric identification limits the update to the files up to that id
		if (IdentificationIsNumber) {
			Sql = "update 'dddfile_info' Set UploadWasSuccessful=1, UploadedTime='@UploadedTime' where FileName like 'C%' and UploadWasSuccessful=0 and ShouldUpload=1 "
					.concat(" and id<=@Identifictation")
	    			.replace("@UploadedTime", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.tachotime));
	    	Sql = Sql.replace("@Identifictation", String.valueOf(IdentificationInt));
		}
		else {
			// A non-numeric identification, including one starting with M, marks every pending C
			// file whatever its id.
			Sql = "update 'dddfile_info' Set UploadWasSuccessful=1, UploadedTime='@UploadedTime' where FileName like 'C%' and UploadWasSuccessful=0 and ShouldUpload=1 "
					.replace("@UploadedTime", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.tachotime));
		}
    	Sql = Sql.concat(";");
    	SQLQUEUE_add(Sql);
	}
	
	/* what it does:  Gives the date when the given DDD file was read
	 * return value: read date, or a default date in the past when none was found
	 */
	public Calendar GetDDD_file_date_cardwasread(int file_id) {
		Calendar resultCalendar = null;
		// Negative ids return null. Zero is still queried.
		if (file_id<0) {return null;}
    	// date() drops the time part, so the result is the start of that day.
    	String Sql = "select date(cardwasread) as cardwasread  from dddfile_info where id=@id"
    			.replace("@id", String.valueOf(file_id));
    	try {
    	Cursor c = db.rawQuery(Sql, null);
		if (c.moveToFirst()) {
			do  {
				if (ManageDDDDataBase_Is_Destroyed) {return null;}
	 			try {
					String createdTime = c.getString(c.getColumnIndex("cardwasread"));
					resultCalendar=MAccessories.StringToUTCCalendar(createdTime);
				}
				catch (Exception ex)
		    	{ MAccessories.myLogError(group,"GetWhenWasDriverCardReadLastTime Exception = " + ex.getLocalizedMessage());
		    	}
			} while (c.moveToNext());
		}
		c.close();
    	} catch (Exception e) {
    		myLogAlways("GetWhenWasDriverCardReadLastTime exception = " + e.getLocalizedMessage());
    	}
		myLog("GetWhenWasDriverCardReadLastTime = " + resultCalendar);
    	// The 70 day fallback needs both the company name match and the test flag. Every other
    	// case, including a null name, falls back 7 days.
    	if (resultCalendar==null) {
    		if (CGlobalDatas.Company_name!=null){
    			if (CGlobalDatas.Company_name.equals("Waberers")  && CGlobalDatas.Waberers_test) {
    				resultCalendar= MAccessories.DatesAddDay(MSettings.tachotime, -70);    
    			}
    			else {
    				resultCalendar= MAccessories.DatesAddDay(MSettings.tachotime, -7);    
    			}
    		}
    		else {
    			resultCalendar= MAccessories.DatesAddDay(MSettings.tachotime, -7);    
    		}
    	}
    	return resultCalendar;
	}
  	
	/* what it does:  Tell the file is uploaded to server
	 * 
	 */
	public void UpdateUploadWasSuccessful(int dddfileID) {
		// Only positive ids are marked. The upload time is the current UTC time and any earlier
		// error text is cleared.
		if (dddfileID<=0) return;
    	myLog("UpdateUploadWasSuccessful = " + dddfileID);
    	String Sql = "update 'dddfile_info' Set UploadWasSuccessful=1, UploadedTime='@UploadedTime', UploadError='' where id=@Identifictation"
    			.replace("@UploadedTime", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MAccessories.calendarnowUTC()))
    			.replace("@Identifictation", Integer.toString(dddfileID));
    	
    	Sql = Sql.concat(";");
    	myLog("UpdateUploadWasSuccessful Sql = " + Sql);
    	SQLQUEUE_add(Sql);
	}
	
	/* what it does:  Tell the file is uploaded to server
	 * 
	 */
	public void UpdateUploadWasSuccessful(Calendar when_card_rea, int dddfileID) {
		if (when_card_rea==null) return;
    	myLog("UpdateUploadWasSuccessful = " + CAccessories.DatetoyyyyMMdd(when_card_rea));
    	// AND binds tighter than OR, so this marks rows from that day that are C files and not yet
    	// uploaded, plus the row with this id whatever its type or state.
    	String Sql = "UPDATE 'dddfile_info' Set UploadWasSuccessful=1, UploadedTime='@UploadedTime', UploadError='' where date(created_at)=date('@created_at') and Filetype='C' and UploadWasSuccessful=0 or id=@id;"
    			.replace("@UploadedTime", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MAccessories.calendarnowUTC()))
    			.replace("@created_at", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(when_card_rea))
    			.replace("@id", String.valueOf(dddfileID))
    			;
    	myLog("UpdateUploadWasSuccessful Sql = " + Sql);
    	SQLQUEUE_add(Sql);
	}
	
	/* what it does:  Records a failed upload attempt of the file
	 * 
	 */
	private void UpdateUploadWasUnSuccessful(String Input_Identification, String uploaderror) {
		if (Input_Identification.length()<0) return;
    	myLog("UpdateUploadWasUnSuccessful = " + Input_Identification);
    	// Each failed attempt adds one to NoUploadAttemp and overwrites the stored error. Quotes
    	// in both texts are doubled.
    	String Sql = "update 'dddfile_info' Set NoUploadAttemp=NoUploadAttemp+1,UploadError='@UploadError', UploadedTime='@UploadedTime' where FileName='@Identifictation'"
    			.replace("@UploadedTime", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.tachotime))
    			.replace("@Identifictation", Input_Identification.replace("'", "''"))
    			.replace("@UploadError", uploaderror.replace("'", "''"));
    	SQLQUEUE_add(Sql);
	}
	/* what it does:  Records an upload error of the file
	 * 
	 */
	
	public void SetUploadError(int Dddfile_id, String message) {
		myLog("SetUploadError id = " + Dddfile_id + " Error = " + message);
		// datetime('now') is SQLite's current UTC time. The message is quoted before being placed
		// into the statement.
		String Sql = "Update dddfile_info set NoUploadAttemp=(select NoUploadAttemp+1 from dddfile_info where id=@id), UploadedTime=datetime('now'), UploadError='XxXx' where dddfileId=@id";
		Sql = Sql.replace("XxXx", message.replace("'", "''")).replace("@id", String.valueOf(Dddfile_id));
		SQLQUEUE_add(Sql);
	}
	/* what it does:  Marks the file as deleted and records the upload error
	 * 
	 */
	
	public void SetUploadFalshData(int Dddfile_id, String message) {
		myLog("SetUploadError id = " + Dddfile_id + " Error = " + message);
		// Same as SetUploadError, but it also sets deleted=1 on the matched rows.
		String Sql = "Update dddfile_info set deleted=1, NoUploadAttemp=(select  NoUploadAttemp+1 from dddfile_info where id=@id), UploadedTime=datetime('now'), UploadError='XxXx' where dddfileId=@id";
		Sql = Sql.replace("XxXx", message.replace("'", "''")).replace("@id", String.valueOf(Dddfile_id));
		SQLQUEUE_add(Sql);
	}
	/* what it does:  Saves the offset time into the config table
	 * 
	 */
	public void SAVE_Offset_time(int offset_time) {
		try {
			String Sql;
		    // Both statements go through the same queue in this order, so config is left with a
		    // single Offsettime row.
		    Sql = "Delete from 'config' where Name='@Name'"
		    		.replace("@Name", "Offsettime");
		    SQLQUEUE_add(Sql);
	    	Sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
	    			.replace("@Name", "Offsettime")
	    			.replace("@Content", String.valueOf(offset_time));
	    	SQLQUEUE_add(Sql);
		    
		} catch (Exception ex)
    	{ MAccessories.myLogError(group,"SAVE_Offset_time Exception = " + ex.getLocalizedMessage());
    	}
 
	}
	
	/**
	 * Waits in 50 ms steps until IsDBBusy is false, then holds it while reading. It returns null
	 * rather than an empty list when there are no rows or the read fails.
	 */
	public ArrayList<OdometerStr> getOdeometers() {
		if (db==null) return null;
	    while (IsDBBusy) {
	    	try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
	    }
	    IsDBBusy = true;
	    try {
		    String sql = "select * from  `Odometers`  order by eventtime";
		    Cursor c = null;
		    c = db.rawQuery(sql, null);
		    if (c==null) return null;
		    ArrayList<OdometerStr> result=null;
		    if (c.moveToFirst()) {
		    	result=null;
		      do {
		    	  OdometerStr odometerstr_tmp = new OdometerStr();
		    	  try {
		        	  // Columns are read by position 1 to 4, so this depends on the Odometers
		        	  // column order. A field that fails to parse keeps its default.
		        	  odometerstr_tmp.event_code=c.getString(1);
		    	  } catch (Exception ex) {}
		    	  
		    	  try {
		        	  odometerstr_tmp.Numberplate=c.getString(2);
		    	  } catch (Exception ex) {}
		    	  
		    	  try {
		        	  odometerstr_tmp.eventtime=CAccessories.StringToUTCCalendar(c.getString(3));
		    	  } catch (Exception ex) {}
		    	  
		    	  try {
		    		  odometerstr_tmp.km=c.getLong(4);
		    	  } catch (Exception ex) {}
		    	  
		        if (result==null) {
		        	result = new ArrayList<OdometerStr>();
		        }
		        result.add(odometerstr_tmp);
		      } while (c.moveToNext());
		    }
		    c.close();
		    IsDBBusy = false;
		    myLog("getOdeometers ready size = " + result.size());
		    return result;
	    } catch (Exception e) {
	    	myLogAlways("getOdeometers exception = " + e.getMessage());
	    	IsDBBusy = false;
	    	return null;
	    }
	}
	
	/* what it does:  Saves an odometer reading
	 * 
	 */
	public void SAVE_Odometer(OdometerStr odometer) {
		String Sql;
		try {
			if (odometer.event_code!=null) {
				// REPLACE INTO deletes any row that conflicts on a unique key before inserting. A
				// null event_code is stored as an empty string.
				Sql="replace into `Odometers` (event_code,Numberplate,eventtime,km) values ('@event_code','@Numberplate','@eventtime',@km)"
	    			.replace("@event_code", odometer.event_code.replace("'", "''"));
				myLog("event_code = " + odometer.event_code);
			}
	    	else {
			    Sql = "replace into `Odometers` (event_code,Numberplate,eventtime,km) values ('@event_code','@Numberplate','@eventtime',@km)"
			        	.replace("@event_code", "");
	    	}
		    // A null Numberplate or eventtime throws here. The exception is logged and nothing is
		    // queued.
		    Sql = Sql.replace("@Numberplate", odometer.Numberplate.replace("'", "''"))
			    		   .replace("@eventtime", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(odometer.eventtime))
			    		   .replace("@km", String.valueOf(odometer.km));
			SQLQUEUE_add(Sql);
			myLog("SAVE_Odometer km = " + odometer.km);
		       
		    
		} catch (Exception ex)
    	{ MAccessories.myLogError(group,"SAVE_Odometer Exception = " + ex.getLocalizedMessage());
    	}
	}
	
	/**
	 * Returns -1 without a database and 0 after an exception.
	 */
	public double Average_speed_in_lastblock() {
		if (db==null) return -1;
	    while (IsDBBusy) {
	    	try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
	    }
	    IsDBBusy = true;
	    try {
		    // The subquery groups rows by km and keeps groups with more than one row, taking the
		    // latest eventtime among them. The average then covers every row from that time on.
		    // For example, a km span of 1000 over 100 s gives 1000/100*3.6 = 36. When all these
		    // rows share one eventtime the divisor is 0 and SQLite yields NULL.
		    String sql = "select (max(km)-min(km))/( strftime('%s',max(eventtime)) - strftime('%s', min(eventtime)) )*3.6 as average_speed from `Odometers` where eventtime>=(select eventtime from (select max(eventtime) as eventtime,count(*) as counted from `Odometers` group by km) result where counted>1 order by eventtime desc  limit 1)";
		    Cursor c = null;
		    c = db.rawQuery(sql, null);
		    if (c==null) return -1;
		    double result=-1;
		    if (c.moveToFirst()) {
		      do {
		          FilesStatementStr statementstr_tmp = new FilesStatementStr();
		        	  try {
		        		  result=c.getDouble(0);//get the value only
		        	  } catch (Exception ex) {}
		      } while (c.moveToNext());
		    }
		    c.close();
		    IsDBBusy = false;
		    return result;
	    } catch (Exception e) {
	    	myLogAlways("Average_speed_in_lastblock exception = " + e.getMessage());
	    	IsDBBusy = false;
	    	return 0;
	    }
	}
	
	public void Delete_posting_confirmation() {
		// The in-memory posting data is cleared at once. The config rows go only when the queued
		// delete runs.
		CGlobalDatas.posting_confirmation=null;
		CGlobalDatas.driver_token=null;
		String Sql = "Delete from 'config' where Name in ('Posting_licence_number','Posting_birthday','Posting_Numberplate','Posting_company_id','Posting_company_name','Posting_driver_card_id'"
    	.concat(",'Posting_driver_first_name','Posting_driver_last_name','Posting_native_language_code','Posting_token')");
		SQLQUEUE_add(Sql);
	}
	
}
