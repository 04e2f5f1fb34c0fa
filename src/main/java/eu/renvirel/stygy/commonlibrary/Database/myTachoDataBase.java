/*
 * Keeps the app's local SQLite store: the constructor builds the schema, trims old ddd records,
 * copies the config rows into CGlobalDatas and then starts a writer thread. Most settings are
 * saved by queuing a delete and an INSERT OR REPLACE text pair, which the writer runs in FIFO
 * order so the newest value wins. Blob inserts and the GDPR and AFSZ reads run directly on db and
 * take turns with the writer through the shared IsDBBusy flag. Waitfornewdata wakes the writer and
 * Waitfree wakes direct callers. Outcomes and requests reach the owning service as Handler
 * messages whose what is an enum ordinal. OnDestroy sets the destroyed flag checked by the writer
 * and the read loops, closes db and waits for the writer to end.
 */
package eu.renvirel.stygy.commonlibrary.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.stygy.commonlibrary.IMI.Driver_TokenStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Opens or creates the SQLite file under the RenviRel folder, creates the tables and loads the
 * config rows into CGlobalDatas. It also starts the background writer that runs queued SQL text.
 * Blob inserts and text reads bypass the queue and take turns with the writer through IsDBBusy.
 */
public class myTachoDataBase {
    /**
     * Used by the startup thread to read the phone locale.
     */
    Context context = null;
    /**
     * Receives every notification built by the sendmessagetoservice overloads.
     */
    Handler handlerforservice = null;
    /**
     * File name appended to the folder path, both for opening and for the delete done when
     * deletedDataBase is set.
     */
    String DataBase_Name = null;
    /**
     * IsDBBusy is set by whoever is using db at the moment (the writer's drain, a blob insert or a
     * text read); the others poll it before starting. The destroyed flag makes the writer, the
     * config loader and the read loops stop early.
     */
    Boolean IsDBBusy = false, myTachoDataBase_Is_Destroyed = false;
    SQLiteDatabase db = null;
    /**
     * Counts wake-ups for the writer: one permit per queued statement and one after each direct
     * operation. The writer also wakes by itself every 30 seconds, so a missed permit only delays
     * writes.
     */
    Semaphore Waitfornewdata = new Semaphore(0);
    /**
     * Released when a user of db lets go. Direct callers wait on it in 100 ms slices while
     * IsDBBusy is set, so a lost permit costs at most 100 ms per check.
     */
    Semaphore Waitfree = new Semaphore(0);
	/**
	 * Raw queue of complete SQL strings; its order is the execution order, which the
	 * delete-then-insert pairs depend on.
	 */
	ConcurrentLinkedQueue SQLQUEUE = new ConcurrentLinkedQueue();
	DbInsertUpdate dbInsertUpdate = null;
	/**
	 * Read once when the object is built; later changes to Debug_version do not affect this
	 * instance's logging.
	 */
	Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Log tag; myLogError adds "_error" to it.
     */
    String group = "myTachoDataBase";

    /**
     * ConcurrentLinkedQueue rejects null with an exception, so null is dropped here. Each added
     * statement releases one permit, so a waiting writer wakes at once instead of after its 30
     * second timeout.
     */
    private void  SQLQUEUE_add(String SQL){
    	if(SQL == null) return;
    	SQLQUEUE.add(SQL);
    	Waitfornewdata.release();
	}

    /**
     * The only consumer of SQLQUEUE: it runs queued statements one by one on db while holding
     * IsDBBusy, then hands the database back through Waitfree.
     */
    class DbInsertUpdate extends Thread{
    	/**
    	 * Loop condition; interrupt clears it so the thread leaves its loop.
    	 */
    	Boolean DbInsertUpdateIsWorking = true;
    	@Override
    	public void interrupt() {
    		DbInsertUpdateIsWorking = false;
    		super.interrupt();
    	}
    	@Override
    	public void run() {
    		// Each pass takes one of four branches: wait if the queue is missing, wait if another
    		// user holds db, drain if work is queued, otherwise wait. Every wait is capped at 30
    		// seconds.
    		while(DbInsertUpdateIsWorking){
    			if(myTachoDataBase_Is_Destroyed == true) break;
				if(SQLQUEUE == null){
					try {
						Waitfornewdata.tryAcquire(30, TimeUnit.SECONDS);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
    			else if(IsDBBusy) {
					try {
						Waitfornewdata.tryAcquire(30, TimeUnit.SECONDS);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				else if(SQLQUEUE.size() > 0 ) {
					// Claimed before the first statement, so direct callers polling IsDBBusy hold
					// off until the whole queue is drained.
					IsDBBusy = true;
					do {
						// On destroy the drain stops at once; statements left in the queue are not
						// run.
						if(myTachoDataBase_Is_Destroyed == true) return;
						String SQL = "";
						try{
							// Each poll takes exactly one statement, so every execSQL runs a
							// single statement. A failing one is handled below without stopping
							// the ones behind it.
							if(SQLQUEUE.size() > 0)
								SQL = SQL.concat((String) SQLQUEUE.poll()).concat("; ");
						}
						catch (Exception e){
							myLogError(group, "DbInsertUpdateIsWorking 1. exception = " + e.getMessage() + " SQLQUEUE.size = " + SQLQUEUE.size());
						}

						try{
							// No transaction surrounds this call, so each statement commits by
							// itself.
							db.execSQL(SQL);
						}
						catch (Exception e){
							if(e.getMessage() != null){
								// UNIQUE constraint failures are dropped silently; any other
								// failure is logged together with the SQL text.
								if(e.getMessage().indexOf("UNIQUE constraint") < 0){
									myLogError(group, "DbInsertUpdate 2. exception = " + e.getMessage() + " Sql = " + SQL);
								}
							}
						}
					}while (SQLQUEUE.size() > 0);
					// Wakes one direct caller waiting for the database; the flag is cleared right
					// after, and waiters recheck it within 100 ms anyway.
					Waitfree.release();
					IsDBBusy = false;
				}else {
					try {
						Waitfornewdata.tryAcquire(30, TimeUnit.SECONDS);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * Shuts down in this order: set the flag the loops check, close db, then stop the writer and
	 * wait for it.
	 */
	public void OnDestroy () {
    	myTachoDataBase_Is_Destroyed = true;
    	try {
			if (db != null) db.close();
		} catch (Exception e) {

		}
    	try {
			if(dbInsertUpdate != null) {
				dbInsertUpdate.interrupt();
				// Polls every 50 ms until run returns. interrupt cleared DbInsertUpdateIsWorking,
				// so the loop exits at its next check.
				while (dbInsertUpdate.isAlive()) {
					try {
						Thread.sleep(50);
					} catch (Exception e) {

					}
				}
			}
			dbInsertUpdate = null;
		}catch (Exception e){

		}
    	// Reached with a live thread only when the block above threw before clearing
    	// dbInsertUpdate. This retry waits at most about 3 seconds (six sleeps of 500 ms while n
    	// counts from 5 down to 0) and then gives up.
    	if(dbInsertUpdate != null) {
			dbInsertUpdate.interrupt();
			int n = 5;
			while (dbInsertUpdate.isAlive()) {
				if (n >= 0) {
					myLog("wait for dbInsertUpdate.isAlive() ");
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else
					break;
				n--;
			}
			dbInsertUpdate = null;
		}
    	System.gc();
    }
    /**
     * All setup runs on the calling thread; only the GDPR and AFSZ text load runs on a new thread.
     */
    public myTachoDataBase(Context context, String DataBase_Name, Handler handlerforservice) {
        myTachoDataBase_Is_Destroyed = false;
        this.context = context;
        this.DataBase_Name = DataBase_Name;
        this.handlerforservice = handlerforservice;
		myTachoDataBase_Is_Destroyed = false;
		myLog("start ManagePlannerDataBase");
        try {
        	// Folder from CAccessories plus a slash; the file name is appended to build the full
        	// path.
        	String path = CAccessories.AETRControlfolder.concat("/");
			myLog("start minim ManageDDDDataBase" + " path = " + path + " DatabaseName = " + DataBase_Name);
        	// With deletedDataBase set, the file and all logs are removed before opening, so the
        	// open below creates an empty database and every table is built from scratch.
        	if(CGlobalDatas.deletedDataBase == true){
        		File f = new File(path.concat(DataBase_Name));
        		f.delete();
				CAccessories.deleteAllLog();
			}

        	// CREATE_IF_NECESSARY creates a missing file. An open failure jumps to the outer
        	// catch, which logs it and skips Database_is_ready; the writer is still started.
        	db = SQLiteDatabase.openDatabase(path.concat(DataBase_Name), null, SQLiteDatabase.OPEN_READWRITE |  SQLiteDatabase.CREATE_IF_NECESSARY);
			String SQL_driver = "CREATE TABLE IF NOT EXISTS 'config'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Name' CHAR(45) NOT NULL DEFAULT (''), 'Content' CHAR(45) NOT NULL DEFAULT (''), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";

			// The unique index on Name lets each INSERT OR REPLACE in the SAVE methods replace the
			// existing row for that name, and keeps lookups by name to one row.
			String SQL_Create_DeleteInde = "CREATE UNIQUE INDEX IF NOT EXISTS `name_index` ON `config` (`Name`)";
			// Errors here are logged and setup goes on, unlike the later tables, whose errors end
			// setup in the outer catch.
			try {
				db.execSQL(SQL_driver);
				db.execSQL(SQL_Create_DeleteInde);
			} catch (SQLException e) {
				myLogAlways("Sql_Create_planning exception = " + e.getLocalizedMessage());
			}


			// Holds only the blob; SaveDddFile stores its Id in dddfile_info.dddfileId.
			SQL_driver = "CREATE TABLE IF NOT EXISTS 'dddfile'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'file' Blob )";
			db.execSQL(SQL_driver);


			// One metadata row per stored ddd file; SaveDddFile fills the listed columns and
			// leaves the rest to these defaults.
			SQL_driver = "CREATE TABLE IF NOT EXISTS 'dddfile_info'( " +
					"'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
					"'CardId' CHAR(22) NOT NULL DEFAULT (''), " +
					"'NumberPlate' CHAR(16) NOT NULL DEFAULT (''), " +
					"'VehicleHostCountryCode' INTEGER NOT NULL DEFAULT (24), " +
					"'DriverFirstName' VARCHAR(36)  NOT NULL   DEFAULT (''), " +
					"'DriverSureName' VARCHAR(36)  NOT NULL   DEFAULT (''), " +
					"'FileType' CHAR(1) NOT NULL DEFAULT ('C'), " +
					"'FileName' VARCHAR(64) NOT NULL DEFAULT (''), " +
					"'Extension' VARCHAR(32) NOT NULL DEFAULT ('.ddd'), " +
					"'OriginalFileSize' INTEGER NOT NULL DEFAULT (0), " +
					"'CardWasRead' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), " +
					"'FirstEvent' DateTime  NOT NULL  DEFAULT ('0000-00-00 00:00:00'), " +
					"'LastEvent' DateTime  NOT NULL  DEFAULT ('0000-00-00 00:00:00'), " +
					"'Treps' VARCHAR(100) DEFAULT (NULL), " +
					"'UploadedTime' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), " +
					"'NoUploadAttemp' Integer NOT NULL DEFAULT (0), " +
					"'ShouldUpload' TINYINT(1) NOT NULL DEFAULT (0), " +
					"'UploadWasSuccessful' TINYINT(1) NOT NULL DEFAULT (0), " +
					"'UploadError' VARCHAR(20)  NOT NULL   DEFAULT (''), " +
					"'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
					"'Deleted' TINYINT(1) NOT NULL DEFAULT (0), " +
					"'dddfileId' Integer NOT NULL DEFAULT (0), `Generation` TINYINT(1) NOT NULL DEFAULT (1))";
			db.execSQL(SQL_driver);


			// Each save adds a row per language, and the readers take the newest row by Id.
			SQL_driver = "CREATE TABLE IF NOT EXISTS 'GDPR'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL,'language' CHAR(10) NOT NULL DEFAULT (''),  'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'file' Blob )";
			db.execSQL(SQL_driver);

			SQL_driver = "CREATE TABLE IF NOT EXISTS 'AFSZ'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL,'language' CHAR(10) NOT NULL DEFAULT (''),  'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'file' Blob )";
			db.execSQL(SQL_driver);

			try {
				String SQL_CREATE_subscriptions = "CREATE TABLE IF NOT EXISTS 'subscriptions'( " +
						"'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
						"'Token_id' Integer NOT NULL, " +
						"'card_id' CHAR(22) NOT NULL DEFAULT ('')," +
						" 'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
						" 'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
						" 'type' CHAR(20) NOT NULL DEFAULT ('')," +
						" 'is_free' TINYINT(1) NOT NULL DEFAULT (0), " +
						" 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
						"'Deleted' TINYINT(1) NOT NULL DEFAULT (0), " +
						"'comment' TEXT NOT NULL DEFAULT (''))";
				// card_id plus ends_at is unique, so one card cannot hold two subscriptions ending
				// at the same time.
				String SQL_CREATE_subscriptions_index = "CREATE UNIQUE INDEX IF NOT EXISTS subscriptions_index on subscriptions (card_id, ends_at)";
				db.execSQL(SQL_CREATE_subscriptions);
				myLog("SQL_CREATE_subscriptions_index = " + SQL_CREATE_subscriptions_index);
				db.execSQL(SQL_CREATE_subscriptions_index);
				myLog("SQL_CREATE_subscriptions_index ready");
			} catch (Exception e){
				// The table could not be set up as expected: rebuild it from scratch
				db.execSQL("Drop table IF EXISTS 'subscriptions'");
				String SQL_CREATE_subscriptions = "CREATE TABLE IF NOT EXISTS 'subscriptions'( " +
						"'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
						"'Token_id' Integer NOT NULL, " +
						"'card_id' CHAR(22) NOT NULL DEFAULT ('')," +
						" 'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
						" 'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
						" 'type' CHAR(20) NOT NULL DEFAULT ('')," +
						" 'is_free' TINYINT(1) NOT NULL DEFAULT (0), " +
						" 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
						"'Deleted' TINYINT(1) NOT NULL DEFAULT (0), " +
						"'comment' TEXT NOT NULL DEFAULT (''))";
				String SQL_CREATE_subscriptions_index = "CREATE UNIQUE INDEX IF NOT EXISTS subscriptions_index on subscriptions (card_id, ends_at)";
				db.execSQL(SQL_CREATE_subscriptions);
				myLog("SQL_CREATE_subscriptions_index = " + SQL_CREATE_subscriptions_index);
				db.execSQL(SQL_CREATE_subscriptions_index);
				myLog("SQL_CREATE_subscriptions_index ready");
			}

			String SQL_CREATE_googlepurchase = "CREATE TABLE IF NOT EXISTS GooglePurchase (" +
					"id INTEGER PRIMARY KEY," +
					"orderId TEXT," +
					"packageName TEXT," +
					"productId TEXT," +
					"purchaseTime TEXT," +
					"purchaseState INT DEFAULT (0)," +
					"purchaseToken TEXT," +
					"autoRenewing  TINYINT(1) NOT NULL DEFAULT (0)," +
					" acknowledged  TINYINT(1) NOT NULL DEFAULT (0)," +
					"Json TEXT," +
					"uploaded  TINYINT(1) NOT NULL DEFAULT (0)," +
					"deleted_at DATETIME," +
					"created_at DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP) );";
			db.execSQL(SQL_CREATE_googlepurchase);
			String SQL_CREATE_imi_token_info = "CREATE TABLE IF NOT EXISTS 'tokeninfo'( " +
					"'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
					"'IMEI' CHAR(22) NOT NULL DEFAULT (''), " +
					"'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
					" 'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
					" 'type' CHAR(20) NOT NULL DEFAULT ('')," +
					" 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
					"'Deleted' TINYINT(1) NOT NULL DEFAULT (0), " +
					"'comment' TEXT NOT NULL DEFAULT (''))";
			db.execSQL(SQL_CREATE_imi_token_info);

			// Purge ddd files older than 12 months once more than 20 are stored
			db.execSQL("delete from dddfile where Id in (select dddfileId from dddfile_info where  datetime(created_at,'+12 month')<datetime('now') and (select count(*) from dddfile_info)>20)");
			db.execSQL("delete from dddfile_info where id in (select id from dddfile_info where  datetime(created_at,'+12 month')<datetime('now') and (select count(*) from dddfile_info)>20)");

			// Warnings are retired by setting Deleted_at rather than deleting rows, as
			// SAVE_Birthday and SaveDddFile do.
			String SQL_Create_warning = "CREATE TABLE IF NOT EXISTS `warning`( Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name_of_case CHAR (45) NOT NULL DEFAULT (''), priority TINYINT (2) NOT NULL DEFAULT (0),warningtime DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), deadline DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), frequency_day INTEGER NOT NULL DEFAULT (1), no_remained_warning TINYINT (2) NOT NULL DEFAULT (10), Created_at  DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), Deleted_at DATETIME DEFAULT (null));";
			db.execSQL(SQL_Create_warning);

			String SQL_Create_Diary = "CREATE TABLE IF NOT EXISTS `Diary` (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, CardId CHAR (45)   NOT NULL DEFAULT (''), SureName CHAR (45)   NOT NULL DEFAULT (''), FirstName CHAR (45) NOT NULL DEFAULT (''), Birthday DATETIME  DEFAULT(null), CaseOfEvent CHAR (45) NOT NULL DEFAULT (''), VuGeneration TINYINT(1) NOT NULL DEFAULT (1),  LastUploadTime DATETIME DEFAULT(null), Deadline DATETIME DEFAULT(null),`iCalUID` CHAR(20) DEFAULT (null), Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), Deleted TINYINT (1) NOT NULL DEFAULT (0));";
			db.execSQL(SQL_Create_Diary);

			// The key is CardId, CaseOfEvent and SureName, so the "replace into Diary" in
			// Save_diary overwrites an older row with the same three values.
			String SQL_Create_Diary_index = "CREATE UNIQUE INDEX IF NOT EXISTS `DiaryCardidCaseofeventDeadline` ON `Diary` (CardId,CaseOfEvent,SureName);";
			db.execSQL(SQL_Create_Diary_index);

			// Repeats the GDPR and AFSZ tables created above; with IF NOT EXISTS these two
			// statements change nothing once those have run.
			String SQL_CREATE_GDPR = "CREATE TABLE IF NOT EXISTS 'GDPR'( " +
					"'Id' Integer Primary Key AUTOINCREMENT NOT NULL," +
					"'language' CHAR(10) NOT NULL DEFAULT (''), " +
					" 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
					"'file' Blob )";
			db.execSQL(SQL_CREATE_GDPR);
			String SQL_CREATE_AFSZ = "CREATE TABLE IF NOT EXISTS 'AFSZ'( " +
					"'Id' Integer Primary Key AUTOINCREMENT NOT NULL," +
					"'language' CHAR(10) NOT NULL DEFAULT (''), " +
					" 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
					"'file' Blob )";
			db.execSQL(SQL_CREATE_AFSZ);

			// Config is loaded synchronously, so CGlobalDatas holds the stored settings before
			// Database_is_ready is sent.
			GetSettingsFromConfig();
			(new Thread(new Runnable() {public void run() {
				// Runs off the calling thread because the reads may wait on IsDBBusy and may
				// recurse into the English fallback.
				Locale locale = context.getResources().getConfiguration().locale;
				if(CGlobalDatas.lastGDPRrequestlanguage == null)
					CGlobalDatas.lastGDPRrequestlanguage = locale.getLanguage();

				// A stored "en" choice is replaced by the phone language, so English is kept only
				// when the phone itself uses English. For example, a stored "en" on a phone set to
				// "de" loads "de".
				if(CGlobalDatas.lastGDPRrequestlanguage.equals("en"))
					CGlobalDatas.lastGDPRrequestlanguage = locale.getLanguage();

                // Null results are only logged here; the getters have already asked the service
                // for the missing text.
                CGlobalDatas.GDPRhtml = getGDPRhtml(CGlobalDatas.lastGDPRrequestlanguage);
                if(CGlobalDatas.GDPRhtml == null){
                    myLog("GDPRhtml == null");
                }
				CGlobalDatas.AFSZhtml = getAFSZhtml(CGlobalDatas.lastGDPRrequestlanguage);
				if(CGlobalDatas.AFSZhtml == null){
					myLog("AFSZhtml == null");
				}
		}
			})).start();

			// Sent before the text load finishes and before the writer starts. Statements queued
			// in the meantime wait in SQLQUEUE until the writer's first pass.
			sendmessagetoservice(CGlobalHandlerTypes.Database_is_ready);


		} catch (Exception e) {
			myLogAlways("ManagePlannerDataBase exception = " + e.getLocalizedMessage());
		}

		// Started after the try, so queued writes still run if setup failed partway.
		if(dbInsertUpdate == null) {
    		dbInsertUpdate = new DbInsertUpdate();
    		dbInsertUpdate.start();
    	}
    }
    /**
     * Reads every non-deleted config row, ordered by Name, and maps each name first to a case
     * number and then to a CGlobalDatas field.
     */
    public void GetSettingsFromConfig() {
    	Cursor cursor = null;
    	try{
    		String SQL_command = "SELECT Name, Content, Created " + " FROM  'config' where deleted=0 order by Name";
			cursor = db.rawQuery(SQL_command, null);
			// Default device, kept when no "device" row exists or its content is empty.
			CGlobalDatas.device = CDevice_types.usb;
			String Name = "";
			String Content = "";
			if(cursor.moveToFirst()){
				do{
					if(myTachoDataBase_Is_Destroyed == true) return;
					try{
						Name = cursor.getString(0).trim();
					}
					catch (Exception e){
						myLogAlways("GetSettingsFromConfig Name Exception = " + e.getLocalizedMessage());
					}
					try{
						Content = cursor.getString(1).trim();
					}
					catch (Exception e){
						myLogAlways("GetSettingsFromConfig Content Exception = " + e.getLocalizedMessage());
					}
					try{
						myLog("Created = " + CAccessories.DatetoyyyyMMddHHmmss(CAccessories.StringToUTCCalendar(cursor.getString(2).trim())));
					}
					catch (Exception e){
						myLogAlways("GetSettingsFromConfig Created Exception = " + e.getLocalizedMessage());
					}
                    int i = -1;
					myLog("GetSettingsFromConfig Name = " + Name + " Content =" + Content);
					// A row with empty content leaves the current global value as it is; continue
					// jumps to moveToNext.
					if(Content.trim().equals("")) continue;
					// Names not listed keep i at -1, which matches no case below.
					switch (Name){
						case "AcceptNewsLetters":
							i = 10;
							break;
						case "AcceptGDPR":
							i = 9;
							break;
						case "BusDriver":
							i = 4;
							break;
						case "CardCertificateEOV":
							i = 8;
							break;
						case "DriverFirstName":
							i = 2;
							break;
						case "DriverLastName":
							i = 3;
							break;
						case "DriverId":
							i = 0;
							break;
						case "DriverCardValidityStop":
							i = 6;
							break;
						case "EmailAddress":
							i = 1;
							break;
						case "worktimeset":
							i = 16;
							break;
						case "CheckNightWorking":
							i = 18;
							break;
						case "CheckBaseOfWorkingTime":
							i = 17;
							break;
						case "RegisteredUser":
							i = 15;
							break;
						case "MemberStateCertificateEOV":
							i = 7;
							break;
						case "Birthday":
							i = 5;
							break;
						case "IMEI":
							i = 11;
							break;
						case "device":
							i = 12;
							break;
						case "reduced_rest_strict":
							i = 19;
							break;
						case "Law_night_start":
							i = 20;
							break;
						case "Law_night_stop":
							i = 21;
							break;
						case "Shift_night_start":
							i = 22;
							break;
						case "Shift_night_stop":
							i = 23;
							break;
						case "subscriptionLevel":
							i = 13;
							break;
						case "driver_s_license_number":
							i = 14;
							break;
						default:
					}

					switch(i){
						case 0:
							CGlobalDatas.DriverId = Content.trim();
							myLog("CGlobalDatas.DriverId = " + CGlobalDatas.DriverId);
							break;
						case 1:
							CGlobalDatas.EmailAddress = Content;
							break;
						case 2:
							CGlobalDatas.DriverFirstName = Content;
							break;
						case 3:
							CGlobalDatas.DriverLastName = Content;
							break;
						case 4:
							// Accepts YES or TRUE in any case after trimming. For example, " true
							// " becomes "TRUE" and gives true, and anything else gives false.
							// SAVE_BuS_Driver stores "true" or "false", which this reads back.
							CGlobalDatas.ISBUS = Content.trim().toUpperCase().equals("YES") ? true : Content.trim().toUpperCase().equals("TRUE") ? true : false;
							break;
						case 5:
							// The parsed calendar is moved by 60 * 60 * 5 = 18000 through
							// DatesAddRealSec before it is kept as DriverBirthday.
							CGlobalDatas.DriverBirthday = CAccessories.DatesAddRealSec(CAccessories.StringToUTCCalendar(Content), 60 * 60 * 5);
							myLog("Content = " + Content + " MSettings.DriverBirthday = " + CAccessories.DatetoyyyyMMdd(CGlobalDatas.DriverBirthday));
							break;
						case 6:
							CGlobalDatas.DriverCardValidityStop = CAccessories.StringToUTCCalendar(Content);
							myLog("Card_info DriverCardValidityStop");
							break;
						case 7:
							CGlobalDatas.memberStateCertificateEOV = CAccessories.StringToUTCCalendar(Content);
							myLog("Card_info MemberStateCertificateEOV");
							break;
						case 8:
							CGlobalDatas.cardCertificateEOV = CAccessories.StringToUTCCalendar(Content);
							myLog("Card_info CardCertificateEOV");
							break;
						case 9:
							// Only an exact "YES" after trimming counts, and case matters: "yes"
							// gives false.
							CGlobalDatas.AcceptGDPR = Content.trim().equals("YES")?true:false;
							break;
						case 10:
							CGlobalDatas.AcceptNewsLetters = Content.trim().equals("YES")?true:false;
							break;
						case 11:
							CGlobalDatas.IMEI = Content.trim();
							break;
						case 12:
							// valueOf throws for a name not in CDevice_types. The outer catch then
							// ends the loop, so rows sorting after "device" are not applied.
							CGlobalDatas.device = CDevice_types.valueOf(Content.trim());
							myLog("3. MSettings.device = " + CGlobalDatas.device.name());
							break;
						case 13:
							// As with device, an unknown level throws and stops loading of the
							// remaining rows.
							CGlobalDatas.subscriptionLevel = SubscriptionLevels.valueOf(Content.trim());
							myLog("3. CGlobalDatas.subscriptionLevel = " + CGlobalDatas.subscriptionLevel.name());
							break;
						case 14:
							CGlobalDatas.driver_s_license_number = Content.trim();
							myLog("4. MSettings.driver_s_license_number = " + CGlobalDatas.driver_s_license_number);
							break;
						case 15:
							myLog("RegisteredUser = " + Content);
							CGlobalDatas.RegisteredUser = Content.trim().toUpperCase().equals("YES") ? true : Content.trim().toUpperCase().equals("TRUE") ? true : false;
							break;
						case 16:
							// Any non-empty content sets the flag; the value itself is not read.
							CGlobalDatas.worktimeset = true;
							break;
						case 17:
							CGlobalDatas.CheckBaseOfWorkingTime = Content.trim().equals("YES")?true:false;
							break;
						case 18:
							CGlobalDatas.CheckNightWorking = Content.trim().equals("YES")?true:false;
							break;
						case 19:
							CGlobalDatas.reduced_rest_strict = Content.trim().equals("YES")?true:false;
							break;
						case 20:
							// Integer.valueOf on non-numeric content throws, which ends the loop
							// like an unknown enum name.
							CGlobalDatas.Law_night_start = Integer.valueOf(Content);
							break;
						case 21:
							// Loading a stored stop hour also marks the work time settings as
							// modified, as SAVE_Law_night_stop does.
							CGlobalDatas.WorkTimeSettingModified = true;
							CGlobalDatas.Law_night_stop = Integer.valueOf(Content);
							break;
						case 22:
							// The Shift_night_start and Shift_night_stop rows feed StartNight22
							// and StopNinght06, the fields that SAVE_Shift_night_start and
							// SAVE_Shift_night_stop store.
							CGlobalDatas.StartNight22 = Integer.valueOf(Content);
							break;
						case 23:
							CGlobalDatas.StopNinght06 = Integer.valueOf(Content);
							break;
					}
				}while(cursor.moveToNext());
			}
			cursor.close();
		}catch (Exception e) {
			myLogError(group, "GetSettingsFromConfig whole Exception = " + e.getLocalizedMessage());
		} finally {
			// This method never sets IsDBBusy, but the finally clears it and releases both
			// semaphores so the writer and any direct caller recheck at once.
			if (cursor != null && !cursor.isClosed()) cursor.close();
			IsDBBusy = false;
			Waitfornewdata.release();
			Waitfree.release();
		}
    }

    /**
     * Nothing runs here: the delete and the insert are queued and later executed by the writer in
     * this order.
     */
    public void SAVE_driver_s_license_number() {
    	try{
    		if(CGlobalDatas.driver_s_license_number == null) return;
    		if(CGlobalDatas.driver_s_license_number.trim().equals("")) return;
        		// The SAVE_ methods write a pair: delete every row with this Name, then insert the
        		// new one with Deleted 0 so that GetSettingsFromConfig picks it up.
        		String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "driver_s_license_number");
        		SQLQUEUE_add(SQL);
        		myLog("Delete old driver_s_license_number");
        		SQL = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
        		SQL = SQL.replace("@Name", "driver_s_license_number");
        		// Single quotes are doubled to stay inside the SQL string literal; for example a'b
        		// is written as 'a''b'.
        		SQL = SQL.replace("@Content", CGlobalDatas.driver_s_license_number.replace("'", "''"));
        		SQLQUEUE_add(SQL);
        		myLog("SAVE_driver_s_license_number is succeess SAVE_driver_s_license_number = " + CGlobalDatas.driver_s_license_number);
		}catch (Exception e){
			myLogError(group, "1.SAVE_driver_s_license_number Exception = " + e.getLocalizedMessage());
		}
    }
    public void SAVE_DriverId() {
    	if(CGlobalDatas.DriverId == null) return;
    	if(CGlobalDatas.DriverId.trim().equals("")) return;
    	// A direct read of the stored value. Saving is skipped when it already equals DriverId, so
    	// no statements are queued.
    	String cont = GetActualDriverContentFromConfing("DriverId");
    	if (cont.equals(CGlobalDatas.DriverId))
    		return;
    	try{
			String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "DriverId");
			SQLQUEUE_add(SQL);
			SQL = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
			SQL = SQL.replace("@Name", "DriverId");
			SQL = SQL.replace("@Content", CGlobalDatas.DriverId.replace("'", "''"));
			SQLQUEUE_add(SQL);
		}catch (Exception e){
			myLogError(group, "SAVE_DriverId Exception = " + e.getLocalizedMessage());
		}
    }
    public void SAVE_Birthday() {
    	if(CGlobalDatas.DriverBirthday == null) return;
		myLog("1. DriverBirthday = " + CAccessories.DatetoyyyyMMddToDatabase_UTC(CGlobalDatas.DriverBirthday));
		// Compared in the same DatetoyyyyMMddToDatabase_UTC form that is stored below.
		String Birthday_Content = GetActualDriverContentFromConfing("Birthday");
		// Nothing to do when the stored birthday is unchanged
		if(Birthday_Content.equals(CAccessories.DatetoyyyyMMddToDatabase_UTC(CGlobalDatas.DriverBirthday))) return;
    	try{
    		String SQL = "" ;
    		SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "Birthday");
    		SQLQUEUE_add(SQL);

    		SQL = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
    		SQL = SQL.replace("@Name", "Birthday");
    		SQL = SQL.replace("@Content", CAccessories.DatetoyyyyMMddToDatabase_UTC(CGlobalDatas.DriverBirthday));
			myLog("DriverBirthday = " + CAccessories.DatetoyyyyMMddHHmmss(CGlobalDatas.DriverBirthday) + " ..: " + CAccessories.DatetoyyyyMMddToDatabase_UTC(CGlobalDatas.DriverBirthday));
    		SQLQUEUE_add(SQL);


    		// Replace the birthday warning with one for the next birthday
			SQL = "update `warning` set Deleted_at=date('now') where name_of_case='birthday'";
			SQLQUEUE_add(SQL);
			// warningtime and deadline both get the next birthday, with one remaining warning.
			SQL = "insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values " +
					"('birthday'," +
					"'@deadline'," +
					"'@deadline',1)";
			SQL = SQL.replace("@deadline", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.NextBirthday(CGlobalDatas.DriverBirthday)));
			SQLQUEUE_add(SQL);
			// Sent right after queuing, so the warning rows may not be written yet when the
			// service reacts.
			sendmessagetoservice(CGlobalHandlerTypes.warningwaschanged);

		}catch (Exception e){
			myLogError(group, "1.SAVE_Birthday Exception = " + e.getLocalizedMessage());
		}

    }
    /**
     * First and last name are handled independently: each is skipped if it is null, blank or equal
     * to the stored value.
     */
    public void SAVE_Name() {
    	if(CGlobalDatas.DriverFirstName == null) ;
    	else if(CGlobalDatas.DriverFirstName.trim().equals("")) ;
    	else{// an empty first name is not saved
	    	String cont = GetActualDriverContentFromConfing("DriverFirstName");
	    	if (!cont.equals(CGlobalDatas.DriverFirstName)) {
		    	try{
					String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "DriverFirstName");
				SQLQUEUE_add(SQL);
				SQL = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
				SQL = SQL.replace("@Name", "DriverFirstName");
				SQL = SQL.replace("@Content", CGlobalDatas.DriverFirstName.replace("'", "''"));
				SQLQUEUE_add(SQL);
	    	}catch (Exception e){
				myLogError(group, "1.SAVE_Name Exception = " + e.getLocalizedMessage());
			}
	    	}
    	}
    	if(CGlobalDatas.DriverLastName == null) ;
    	else if(CGlobalDatas.DriverLastName.trim().equals("")) ;
    	else{// an empty last name is not saved
    		String cont = GetActualDriverContentFromConfing("DriverLastName");
	    	if (!cont.equals(CGlobalDatas.DriverLastName)) {
		    	try{
					String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "DriverLastName");
				SQLQUEUE_add(SQL);
				SQL = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
				SQL = SQL.replace("@Name", "DriverLastName");
				SQL = SQL.replace("@Content", CGlobalDatas.DriverLastName.replace("'", "''"));
				SQLQUEUE_add(SQL);
	    	}catch (Exception e){
				myLogError(group, "2.SAVE_Name Exception = " + e.getLocalizedMessage());
			}
	    	}
    	}
    }
	/**
	 * Builds a "replace into Diary" statement whose column list and value list grow together.
	 * Birthday, LastUploadTime and deadline are added only when not null, so a missing one takes
	 * the table default of null.
	 */
	public void Save_diary(String CardId, String SureName, String Name,
						   Calendar Birthday , CaseOfEvent caseOfEvent, Calendar LastUploadTime,
						   Calendar deadline, int VuGeneration) {
		String SQL = "replace into Diary (CardId,SureName,FirstName";
		if(Birthday != null) SQL = SQL.concat(",Birthday");
		SQL = SQL.concat(",CaseOfEvent");
		if(LastUploadTime != null) SQL = SQL.concat(", LastUploadTime");
		if(deadline != null) SQL = SQL.concat(", Deadline");
		// iCalUID is always written as null, so each replace clears any iCalUID stored for that
		// key.
		SQL = SQL.concat(", VuGeneration, iCalUID)");
		SQL = SQL.concat(" values('@CardId', '@SureName', '@FirstName'");
		if(Birthday != null) SQL = SQL.concat(",'@Birthday'");
		SQL = SQL.concat(", '@CaseOfEvent'");
		if(LastUploadTime != null) SQL = SQL.concat(", '@LastUploadTime'");
		if(deadline != null) SQL = SQL.concat(", '@Deadline'");
		// Example: with only deadline given, the statement reads replace into Diary
		// (CardId,SureName,FirstName,CaseOfEvent, Deadline, VuGeneration, iCalUID) values('c',
		// 's', 'f', 'X', 'd', 2,null). VuGeneration goes in unquoted, as a number.
		SQL = SQL.concat(", @VuGeneration,null)");
		SQL = SQL.replace("@CardId", CardId.replace("'", "''"));
		SQL = SQL.replace("@SureName", SureName.replace("'", "''"));
		SQL = SQL.replace("@FirstName", Name.replace("'", "''"));
		if(Birthday != null) SQL = SQL.replace("@Birthday", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(Birthday));
		SQL = SQL.replace("@CaseOfEvent", caseOfEvent.name());
		if(LastUploadTime != null) SQL = SQL.replace("@LastUploadTime", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(LastUploadTime));
		if(deadline != null) SQL = SQL.replace("@Deadline", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(deadline));
		SQL = SQL.replace("@VuGeneration", String.valueOf(VuGeneration));

		myLog("Save_diary Sql = " + SQL);
		SQLQUEUE_add(SQL);

		// Wait until the queued statements have been written
		while (SQLQUEUE.size() != 0){
			try{Thread.sleep(50);}catch (Exception e){}
		}
		// Sent only after the wait, so the new Diary row has been handed to the writer before the
		// service checks deadlines.
		sendmessagetoservice(CGlobalHandlerTypes.Check_AllDeadlinesIswrittenIntoGoogleCalendar);
	}

    // Returns the stored config content for the given name, "" if none
    private String GetActualDriverContentFromConfing(String Name) {
    	// Reads db directly without waiting on IsDBBusy. With several matching rows the last one
    	// wins, though the unique index on Name keeps this to one. Returns null if the object is
    	// destroyed during the loop.
    	String SQL = "Select Content from  'config' where Name='@Name' and deleted=0";
		String ret_val = "";

        SQL = SQL.replace("@Name", Name);
        try {
            Cursor cursor = db.rawQuery(SQL, null);
            if(cursor.moveToFirst()){
                ret_val = "";
                do{
                	if(myTachoDataBase_Is_Destroyed == true) { cursor.close(); return null; }
                    try{ret_val = cursor.getString(0);}
                    catch (Exception e){}
                }while(cursor.moveToNext());
            }
            cursor.close();
            return ret_val;
        } catch (Exception e) {
            myLogError(group, "GetActualDriverContentFromConfing Exception = " + e.getLocalizedMessage());
            return "";
        }
    }
	/**
	 * Stores a file with two inserts: the gzipped bytes into dddfile, then a metadata row into
	 * dddfile_info that points to the blob's rowid. Each insert waits for IsDBBusy, claims it and
	 * frees it in a finally. There is no catch, so an SQL error reaches the caller after the flag
	 * and semaphores are released.
	 */
	public boolean SaveDddFile( DDDDatabaseFileStr dddfiledatabaseFileInfo) {
		if(dddfiledatabaseFileInfo == null) return false;
		myLog("SaveDddFile");
		String SQL_Command = "INSERT INTO 'dddfile' (file) VALUES(?)";
		myLog("sql = " + SQL_Command);
		// Compiled and bound before the wait, so only the execution happens while this call holds
		// the flag.
		SQLiteStatement statement = db.compileStatement(SQL_Command);
		statement.clearBindings();
		statement.bindBlob(1, dddfiledatabaseFileInfo.gzipddd);
		while(IsDBBusy)
			try {
				Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

		IsDBBusy = true;
		int i = -1;
		try {
			statement.executeInsert();
			// last_insert_rowid gives the Id of the blob row. i stays -1 if the cursor is empty,
			// and is then stored as dddfileId.
			Cursor cursor = db.rawQuery("select last_insert_rowid() as id", null);
			if(cursor.moveToFirst()){
				i= cursor.getInt(0);
			}
			myLog("Id = "+ i);
			cursor.close();
		} finally {
			statement.close();
			IsDBBusy= false;
			Waitfornewdata.release();
			Waitfree.release();
		}
		IsDBBusy= false;

		// Boolean to "1" or "0" for the TINYINT ShouldUpload column.
		String UploadDdd = String.valueOf(dddfiledatabaseFileInfo.UploadDdd?1:0);
		if(UploadDdd.trim().equals("")) UploadDdd = "0";
		// With both event times known they are stored; otherwise FirstEvent and LastEvent are left
		// out and keep the table default.
		if(dddfiledatabaseFileInfo.LastEvent != null && dddfiledatabaseFileInfo.FirstEvent != null) {
            SQL_Command = "Insert into dddfile_info (" +
                    "CardId,DriverFirstName,DriverSureName,FileName,OriginalFileSize, CardWasRead," +
                    "ShouldUpload, dddfileId, " +
                    "FirstEvent, LastEvent, Generation) Values (";
            SQL_Command = SQL_Command.concat("'").concat(dddfiledatabaseFileInfo.CardId.replace("'", "''")).concat("',");
            SQL_Command = SQL_Command.concat("'").concat(dddfiledatabaseFileInfo.DriverFirstName.replace("'", "''")).concat("',");
            SQL_Command = SQL_Command.concat("'").concat(dddfiledatabaseFileInfo.DriverSureName.replace("'", "''")).concat("',");
            SQL_Command = SQL_Command.concat("'").concat(dddfiledatabaseFileInfo.FileName.replace("'", "''")).concat("',");
            // OriginalFileSize is filled from the length of the ddd array, not from the
            // OriginalFileSize field logged below.
            SQL_Command = SQL_Command.concat(String.format("%d", dddfiledatabaseFileInfo.ddd.length)).concat(",");
            SQL_Command = SQL_Command.concat("'").concat(CAccessories.DatetoyyyyMMddHHmmsstoDatabase(dddfiledatabaseFileInfo.CardWasRead)).concat("',");
            SQL_Command = SQL_Command.concat(UploadDdd).concat(",");
            SQL_Command = SQL_Command.concat(String.format("%d", i)).concat(",");
            SQL_Command = SQL_Command.concat("'").concat(CAccessories.DatetoyyyyMMddHHmmsstoDatabase(dddfiledatabaseFileInfo.FirstEvent)).concat("',");
            SQL_Command = SQL_Command.concat("'").concat(CAccessories.DatetoyyyyMMddHHmmsstoDatabase(dddfiledatabaseFileInfo.LastEvent)).concat("',");
            SQL_Command = SQL_Command.concat(String.format("%d", dddfiledatabaseFileInfo.Generation)).concat(")");

        }
        else{
            SQL_Command = "Insert into dddfile_info (" +
                    "CardId,DriverFirstName,DriverSureName,FileName,OriginalFileSize, CardWasRead," +
                    "ShouldUpload, dddfileId, Generation) Values (";
            SQL_Command = SQL_Command.concat("'").concat(dddfiledatabaseFileInfo.CardId.replace("'", "''")).concat("',");
            SQL_Command = SQL_Command.concat("'").concat(dddfiledatabaseFileInfo.DriverFirstName.replace("'", "''")).concat("',");
            SQL_Command = SQL_Command.concat("'").concat(dddfiledatabaseFileInfo.DriverSureName.replace("'", "''")).concat("',");
            SQL_Command = SQL_Command.concat("'").concat(dddfiledatabaseFileInfo.FileName.replace("'", "''")).concat("',");
            SQL_Command = SQL_Command.concat(String.format("%d", dddfiledatabaseFileInfo.ddd.length)).concat(",");
            SQL_Command = SQL_Command.concat("'").concat(CAccessories.DatetoyyyyMMddHHmmsstoDatabase(dddfiledatabaseFileInfo.CardWasRead)).concat("',");
            SQL_Command = SQL_Command.concat(UploadDdd).concat(",");
            SQL_Command = SQL_Command.concat(String.format("%d", i)).concat(",");
            SQL_Command = SQL_Command.concat(String.format("%d", dddfiledatabaseFileInfo.Generation));
            SQL_Command = SQL_Command.concat(")");
        }
		myLog("OriginalFileSize = " + dddfiledatabaseFileInfo.OriginalFileSize);
		myLog("SQL_Command = " + SQL_Command);
		SQLiteStatement statement2 = db.compileStatement(SQL_Command);


		// Second turn: another user may have taken the database between the two inserts.
		while(IsDBBusy)
			try {
				Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

		IsDBBusy = true;
		try {
			statement2.executeInsert();
			Cursor cursor = db.rawQuery("select last_insert_rowid() as id", null);
			// -1 marks that no Id was read back.
			dddfiledatabaseFileInfo.Id = -1;
			if(cursor.moveToFirst()){
				dddfiledatabaseFileInfo.Id= cursor.getInt(0);
			}
			myLog("dddFile.Id = "+ dddfiledatabaseFileInfo.Id);
			cursor.close();
			// Cleared before queuing the warning statements so the writer can drain them; the
			// finally clears it again.
			IsDBBusy= false;
			myLog("ddd file has been saved dddFile.UploadDdd =" + dddfiledatabaseFileInfo.UploadDdd.toString());
			// Only a card file (FileType "C") marked for upload resets the card read reminder and
			// is sent on.
			if(dddfiledatabaseFileInfo.UploadDdd && dddfiledatabaseFileInfo.FileType.equals("C")){
				SQL_Command = "update `warning` set Deleted_at=date('now') where name_of_case='readdrivercard'";
				SQLQUEUE_add(SQL_Command);
				SQL_Command = "insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values " +
						"('readdrivercard'," +
						"'@warningtime'," +
						"'@deadline',10)";
				// The deadline is 28 days and the first warning 21 days from now in UTC, with 10
				// remaining warnings.
				SQL_Command = SQL_Command.replace("@deadline", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(CAccessories.CalendarNowUTC(), (28))));
				SQL_Command = SQL_Command.replace("@warningtime", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(CAccessories.CalendarNowUTC(), (21))));
				SQLQUEUE_add(SQL_Command);
				sendmessagetoservice(CGlobalHandlerTypes.warningwaschanged);
				ArrayList<DDDDatabaseFileStr> list = new ArrayList<>();
				list.add(dddfiledatabaseFileInfo);
				// The service gets a one-element list holding this record, whose Id now refers to
				// its dddfile_info row.
				sendmessagetoservice(CGlobalHandlerTypes.SendingDataToInternet, list);
			}
		} finally {
			statement2.close();
			IsDBBusy= false;
			Waitfornewdata.release();
			Waitfree.release();
		}
		return true;
	}

	/**
	 * Stores ISBUS as "true" or "false", which the loader accepts after upper-casing.
	 */
	public void SAVE_BuS_Driver() {
		String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "BusDriver");
		SQLQUEUE_add(SQL_Command);
		SQL_Command = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
		SQL_Command = SQL_Command.replace("@Name", "BusDriver");
		SQL_Command = SQL_Command.replace("@Content", CGlobalDatas.ISBUS.toString());
		SQLQUEUE_add(SQL_Command);
		myLog("SAVED SAVE_BuS_Driver = " + CGlobalDatas.ISBUS.toString() + " SQL_Command = " + SQL_Command);
	}
	public void SAVE_CheckNightWorking() {
		try{
			String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "CheckNightWorking");
			SQLQUEUE_add(SQL_Command);
			SQL_Command = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
			SQL_Command = SQL_Command.replace("@Name", "CheckNightWorking");
			// Stored as YES or NO; the loader treats only an exact YES as true.
			SQLQUEUE_add(CGlobalDatas.CheckNightWorking?SQL_Command.replace("@Content", "YES"):SQL_Command.replace("@Content", "NO"));
		}catch (Exception e){
			myLogError(group, "SAVE_CheckNightWorking Exception = " + e.getLocalizedMessage());
		}
	}

	public void SAVE_CheckBaseOfWorkingTime() {
		try{
			String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "CheckBaseOfWorkingTime");
			SQLQUEUE_add(SQL_Command);
			SQL_Command = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
			SQL_Command = SQL_Command.replace("@Name", "CheckBaseOfWorkingTime");
			SQLQUEUE_add(CGlobalDatas.CheckBaseOfWorkingTime?SQL_Command.replace("@Content", "YES"):SQL_Command.replace("@Content", "NO"));
		}catch (Exception e){
			myLogError(group, "SAVE_CheckBaseOfWorkingTime Exception = " + e.getLocalizedMessage());
		}
	}
	public void SAVE_Law_night_start() {
		try{
			String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "Law_night_start");
			SQLQUEUE_add(SQL_Command);
			SQL_Command = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
			SQL_Command = SQL_Command.replace("@Name", "Law_night_start");
			SQL_Command = SQL_Command.replace("@Content", String.valueOf(CGlobalDatas.Law_night_start));
			SQLQUEUE_add(SQL_Command);
		}catch (Exception e){
			myLogError(group, "SAVE_Law_night_start Exception = " + e.getLocalizedMessage());
		}
	}
	/**
	 * Stores StartNight22 under the name Shift_night_start, which the loader reads back into
	 * StartNight22.
	 */
	public void SAVE_Shift_night_start() {
		try{
			String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "Shift_night_start");
			SQLQUEUE_add(SQL_Command);
			SQL_Command = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
			SQL_Command = SQL_Command.replace("@Name", "Shift_night_start");
			SQL_Command = SQL_Command.replace("@Content", String.valueOf(CGlobalDatas.StartNight22));
			SQLQUEUE_add(SQL_Command);
		}catch (Exception e){
			myLogError(group, "SAVE_Law_night_start Exception = " + e.getLocalizedMessage());
		}
	}
	public void SAVE_Shift_night_stop() {
		try{
			String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "Shift_night_stop");
			SQLQUEUE_add(SQL_Command);
			SQL_Command = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
			SQL_Command = SQL_Command.replace("@Name", "Shift_night_stop");
			SQL_Command = SQL_Command.replace("@Content", String.valueOf(CGlobalDatas.StopNinght06));
			SQLQUEUE_add(SQL_Command);
		}catch (Exception e){
			myLogError(group, "SAVE_Law_night_stop Exception = " + e.getLocalizedMessage());
		}
	}
	/**
	 * Also marks the work time settings as modified, as loading this value does.
	 */
	public void SAVE_Law_night_stop() {
		try{
			CGlobalDatas.WorkTimeSettingModified = true;
			String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "Law_night_stop");
			SQLQUEUE_add(SQL_Command);
			SQL_Command = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
			SQL_Command = SQL_Command.replace("@Name", "Law_night_stop");
			SQL_Command = SQL_Command.replace("@Content", String.valueOf(CGlobalDatas.Law_night_stop));
			SQLQUEUE_add(SQL_Command);
		}catch (Exception e){
			myLogError(group, "SAVE_Law_night_stop Exception = " + e.getLocalizedMessage());
		}
	}
	/**
	 * Sets the flag in memory and stores YES; the loader only checks that some content exists.
	 */
	public void SAVE_worktimeset() {
		try{
			CGlobalDatas.worktimeset = true;
			String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "worktimeset");
			SQLQUEUE_add(SQL_Command);
			SQL_Command = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
			SQL_Command = SQL_Command.replace("@Name", "worktimeset");
			SQL_Command = SQL_Command.replace("@Content", "YES");
			SQLQUEUE_add(SQL_Command);
		}catch (Exception e){
			myLogError(group, "SAVE_worktimeset Exception = " + e.getLocalizedMessage());
		}
	}
	/**
	 * Inserts the current AFSZhtml on a new thread, tagged with the given language. Nothing is
	 * stored if the text is null or blank or the object is destroyed. Every call adds a row, and
	 * getAFSZhtml returns the newest one for a language.
	 */
	public void SaveAFSZ(String hu) {
		myLog("SaveGDPR start language = " + hu);
		(new Thread(new Runnable() {
			public void run() {
				if(myTachoDataBase_Is_Destroyed == true) return;
				if(CGlobalDatas.AFSZhtml == null) return;
				if(CGlobalDatas.AFSZhtml.trim().equals("")) return;
				while (IsDBBusy) {
					try {
						Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}

				IsDBBusy = true;
				try {
					String SQL_Command = "INSERT INTO 'AFSZ' (language,file) VALUES(?,?)";
					SQLiteStatement statement = db.compileStatement(SQL_Command);
					statement.clearBindings();
					statement.bindString(1, hu);
					// getBytes uses the platform charset, which is UTF-8 on Android, matching the
					// UTF-8 decoding in getAFSZhtml.
					statement.bindBlob(2, (new String(CGlobalDatas.AFSZhtml)).getBytes());
					try {
						statement.executeInsert();
					} finally {
						statement.close();
					}
				} finally {
					// Runs even when compiling or inserting throws, so the flag cannot stay set.
					IsDBBusy = false;
					Waitfornewdata.release();
					Waitfree.release();
				}
			}}
		)).start();
	}

	/**
	 * Same as SaveAFSZ, for GDPRhtml into the GDPR table.
	 */
	public void SaveGDPR(String hu) {
    	myLog("SaveGDPR start language = " + hu);
		(new Thread(new Runnable() {
			public void run() {
				if(myTachoDataBase_Is_Destroyed == true) return;
				if(CGlobalDatas.GDPRhtml == null) return;
				if(CGlobalDatas.GDPRhtml.trim().equals("")) return;
				while (IsDBBusy) {
					try {
						Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				try {
					IsDBBusy = true;
					String SQL_Command = "INSERT INTO 'GDPR' (language,file) VALUES(?,?)";
					SQLiteStatement statement = db.compileStatement(SQL_Command);
					statement.clearBindings();
					statement.bindString(1, hu);
					// Encoded with the platform charset, UTF-8 on Android, as getGDPRhtml decodes
					// it.
					statement.bindBlob(2, (new String(CGlobalDatas.GDPRhtml)).getBytes());
					try {
						statement.executeInsert();
					} finally {
						statement.close();
					}
				} finally {
					IsDBBusy = false;
					Waitfornewdata.release();
					Waitfree.release();
				}
			}}
		)).start();
	}

    /**
     * Returns the newest GDPR text for a language, falling back to English and asking the service
     * to fetch what is missing.
     */
    public String getGDPRhtml(String hu) {
    	myLog("getGDPRhtml language = " + hu);
    	String ret_val = null;
    	String SQL_get_GDPR = "select file from GDPR where language='@hu' order by id desc limit 1";
    	SQL_get_GDPR = SQL_get_GDPR.replace("@hu", hu);

		while (IsDBBusy) {
			try {
				Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		IsDBBusy = true;
		// Tracks whether this call still holds IsDBBusy, so the finally clears the flag only if
		// the early clear below was not reached.
		boolean ownsBusy = true;
		try {
			Cursor cursor = db.rawQuery(SQL_get_GDPR, null);
			if(cursor.moveToFirst()){
				try {
					// Blobs are decoded as UTF-8, the encoding SaveGDPR writes on Android.
					ret_val = new String(cursor.getBlob(0), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			cursor.close();
			// Freed before the fallback, because the recursive getGDPRhtml("en") waits on IsDBBusy
			// and would loop for ever while this call still held it.
			IsDBBusy = false;
			ownsBusy = false;
			// No row. For "en" the service is asked for the text only when LocalLanguage is "en",
			// and null is returned. Another language falls back to English: for example, hu "de"
			// with only an English row returns the English text and sends GetGDPR_no_English, and
			// with neither row sends GetGDPR and returns null.
			if(ret_val == null) {
				if(hu.equals("en")) {
					// the English text is requested only when English is the phone's own language
					if(CGlobalDatas.LocalLanguage.equals("en"))
						sendmessagetoservice(CGlobalHandlerTypes.GetGDPR);
					return null;
				}
				ret_val = getGDPRhtml("en");
				if(ret_val == null) {
					sendmessagetoservice(CGlobalHandlerTypes.GetGDPR);
					return null;
				}
				else{
					myLog("GDPR english getGDPRhtml = ");
					sendmessagetoservice(CGlobalHandlerTypes.GetGDPR_no_English);
					return ret_val;
				}
			}
			// A stored blank text is handled like a missing one, except that a blank English text
			// returns null without asking the service.
			if(ret_val.trim().equals("")) {
				if(hu.equals("en")) return null;
				ret_val = getGDPRhtml("en");
				if(ret_val == null) {
					myLog("GDPR", "get en GDPR");
					sendmessagetoservice(CGlobalHandlerTypes.GetGDPR);
					return null;
				}
				else{// English version found, the local one still has to be loaded
					myLog("GDPR try to get local GDPR");
					sendmessagetoservice(CGlobalHandlerTypes.GetGDPR_no_English);
					return ret_val;
				}
			}
		} catch (Exception e1) {
			// On an error ret_val keeps whatever was read before it.
			myLog("getGDPRhtml exception" + e1.getLocalizedMessage());
		} finally {
			if (ownsBusy) IsDBBusy = false;
			// Released on every exit, including the returns inside the try, so waiting users
			// recheck at once.
			Waitfornewdata.release();
			Waitfree.release();
		}
		return ret_val;

}

	/**
	 * Same lookup and fallback as getGDPRhtml, for AFSZ, with GetAFSZ and GetAFSZ_no_English as
	 * the requests.
	 */
	public String getAFSZhtml(String hu) {
		String SQL = "select file from AFSZ where language='@hu' order by id desc limit 1";
		SQL = SQL.replace("@hu", hu);
		myLog("AFSZ", "Sql = " + SQL);
		String ret_val = null;
		while (IsDBBusy) {
			try {
				Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		IsDBBusy = true;
		boolean ownsBusy = true;
		try {
			Cursor cursor = db.rawQuery(SQL, null);
			if (cursor.moveToFirst()) {
				try {
					ret_val = new String(cursor.getBlob(0), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			cursor.close();
			// Freed before the English fallback, since the recursive call waits on IsDBBusy.
			IsDBBusy = false;
			ownsBusy = false;
			if (ret_val == null) {
				if (hu.equals("en")) {
					// the English text is requested only when English is the phone's own language
					if (CGlobalDatas.LocalLanguage.equals("en"))
						sendmessagetoservice(CGlobalHandlerTypes.GetAFSZ);
					return null;
				}
				ret_val = getAFSZhtml("en");
				if (ret_val == null) {
					sendmessagetoservice(CGlobalHandlerTypes.GetAFSZ);
					return null;
				} else {
					myLog("AFSZ english getAFSZhtml = ");
					sendmessagetoservice(CGlobalHandlerTypes.GetAFSZ_no_English);
					return ret_val;
				}
			}
			if (ret_val.trim().equals("")) {
				if (hu.equals("en")) return null;
				ret_val = getAFSZhtml("en");
				if (ret_val == null) {
					myLog("get en AFSZ");
					sendmessagetoservice(CGlobalHandlerTypes.GetAFSZ);
					return null;
				} else {// English version found, the local one still has to be loaded
					myLog("AFSZ try to get local AFSZ");
					sendmessagetoservice(CGlobalHandlerTypes.GetAFSZ_no_English);
					return ret_val;
				}
			}
			// substring(50) logs the text from index 50 on. A text shorter than 50 characters
			// throws here; the catch logs it, and the text already read is still returned.
			myLog("AFSZ language =" + hu + " length = " + ret_val.length() + " getAFSZhtml = " + ret_val.substring(50));
		} catch (Exception e1) {
			myLog("getAFSZhtml exception" + e1.getLocalizedMessage());
		} finally {
			if (ownsBusy) IsDBBusy = false;
			Waitfornewdata.release();
			Waitfree.release();
		}
		return ret_val;

	}

	/**
	 * what carries the enum ordinal, so the receiving handler must decode codes with the same
	 * CGlobalHandlerTypes order; reordering the enum changes every code.
	 */
	private void sendmessagetoservice(CGlobalHandlerTypes place) {
		myLog("sendmessagetoservice = " + place.name());
		Message m = handlerforservice.obtainMessage();
		m.what = place.ordinal();
		handlerforservice.sendMessage(m);
	}
	/**
	 * Same message, with a token object in obj.
	 */
	private void sendmessagetoservice(CGlobalHandlerTypes place, Driver_TokenStr send) {
		myLog("sendmessagetoservice = " + place.name());
		Message m = handlerforservice.obtainMessage();
		m.what = place.ordinal();
		m.obj =  send;
		handlerforservice.sendMessage(m);
	}
	/**
	 * Same message, with the list of stored files in obj; SaveDddFile passes a one-element list.
	 */
	private void sendmessagetoservice(CGlobalHandlerTypes place, ArrayList<DDDDatabaseFileStr> dddfiles) {
		myLog("sendmessagetoservice = " + place.name());
		Message m = handlerforservice.obtainMessage();
		m.what = place.ordinal();
		m.obj = dddfiles;
		handlerforservice.sendMessage(m);
	}
	/**
	 * Both myLoge variants write to logcat only, and only when debug is set.
	 */
	private void myLoge(String message){
    	if(debug){
    		myLoge(group, message);
    	}
	}
	private void myLoge(String group, String message){
    	if(debug){
    		Log.e(group, message);
    	}
	}
    private void myLog(String message){
    	if(debug){
    		myLog(group, message);
    	}
    }
    /**
     * Debug only: writes to logcat and to the app log through CAccessories.myLog.
     */
    private void myLog(String group, String message){
    	if(debug){
    		Log.e(group, message);
    		CAccessories.myLog(group, message);
    	}
    }
	/**
	 * Writes whatever the debug setting is.
	 */
	private void myLogAlways(String message){
			Log.e(group, message);
			CAccessories.myLog(group, message);
	}
	/**
	 * Adds "_error" to the tag so errors can be filtered apart; always written.
	 */
	private void myLogError(String group,String message){
		group = group.concat("_error");
		Log.e(group, message);
		CAccessories.myLog(group, message);
	}
}
