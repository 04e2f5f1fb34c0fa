/*
 * Keeps a local SQLite store of drivers, vehicles, loadings, border crossings and name/content
 * settings, and copies the settings into CGlobalDatas at startup. Writes are built as SQL text by
 * putting values in place of @-placeholders, then added to SQLQUEUE, and the DbInsertUpdate thread
 * runs them one statement at a time. Reads run on the caller's thread and query db directly. Both
 * sides share the IsDBBusy flag, taken through takeBusyFlag, and the Waitfornewdata and Waitfree
 * semaphores, which wake the writer and any waiting readers. The constructor opens and migrates
 * the file, loads settings and starts the writer; OnDestroy stops the writer, runs what is left in
 * the queue and closes the file.
 */
package eu.renvirel.stygy.commonlibrary.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.BorderCrossingStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.CountryStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.LoadingStr;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolUtc;
import eu.renvirel.stygy.commonlibrary.Minimumwage.DriverLoginStr;
import eu.renvirel.stygy.commonlibrary.Minimumwage.Driver_to_CompanyStr;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class MinimumWageDataBase {
    /**
     * Used only to build the CountryStr objects in get_target_shipments.
     */
    Context context = null;
    /**
     * Receives the status messages from sendmessagetoservice. It must be non-null before
     * construction, because the constructor posts to it through GetSettingsFromConfig and the
     * ready message.
     */
    Handler handlerforservice = null;
    String DataBase_Name = null;
    /**
     * Set while one thread has the database: the writer while it drains the queue, or a reader
     * while its cursor is open. It is set only through the synchronized takeBusyFlag and cleared
     * by a plain write. It is volatile so that the writer's unsynchronised check sees the cleared
     * value.
     */
    volatile Boolean IsDBBusy = false;
    /**
     * Checked by the writer loop and by GetSettingsFromConfig, so both stop early once OnDestroy
     * has begun.
     */
    Boolean MinimumWageDataBase_Is_Destroyed = false;
    SQLiteDatabase db = null;
    /**
     * Starts with no permits. SQLQUEUE_add and every reader release one, so an idle writer wakes
     * before its 30-second wait ends. Permits can pile up, which only makes the writer loop a few
     * extra times.
     */
    Semaphore Waitfornewdata = new Semaphore(0);
    /**
     * Starts with no permits. It is released when the writer finishes a drain or a reader
     * finishes, so a reader waiting in its 100 ms tryAcquire wakes early. A leftover permit only
     * lets a reader retry takeBusyFlag sooner.
     */
    Semaphore Waitfree = new Semaphore(0);
    /**
     * Pending SQL statements as Strings, kept in the order they were added. The writer polls from
     * the head, so statements from one caller run in call order, for example a config Delete
     * before its Insert.
     */
    ConcurrentLinkedQueue SQLQUEUE = new ConcurrentLinkedQueue<>();

    /**
     * The background writer; it is started at the end of the constructor, then stopped and cleared
     * by OnDestroy.
     */
    DbInsertUpdate dbInsertUpdate = null;
    /**
     * Copied once at construction, so a later change to CGlobalDatas.Debug_version does not affect
     * this instance's logging.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    String group = "MinimumWageDataBase";

    /**
     * Opens or creates the file, builds or migrates the schema, loads settings into CGlobalDatas,
     * reports Database_is_ready and finally starts the writer. Each schema step sits in its own
     * try, so a failing statement is logged and the rest still run. GetSettingsFromConfig runs
     * before the writer thread exists, so its read of vehicles gets the busy flag without
     * competition.
     */
    public MinimumWageDataBase(Context context, String s, Handler handlerforservice) {
        MinimumWageDataBase_Is_Destroyed = false;
        this.context = context;
        DataBase_Name = s;
        this.handlerforservice = handlerforservice;
        MinimumWageDataBase_Is_Destroyed = false;
        myLog("start ManagePlannerDataBase");
        try {
            // The file lives in the CAccessories.AETRControlfolder directory; the trailing slash
            // lets the file name be appended directly.
            String path = CAccessories.AETRControlfolder.concat("/");
            myLog("start minim ManageDDDDataBase path = " + path + " DatabaseName = " + s);
            // When the global deletedDataBase flag is set, the old file and all logs are removed
            // before opening. openDatabase then creates an empty file and every table below is
            // created from scratch.
            if (CGlobalDatas.deletedDataBase) {
                new File(path.concat(s)).delete();
                CAccessories.deleteAllLog();
            }
            // CREATE_IF_NECESSARY makes openDatabase create a missing file instead of failing;
            // with a null cursor factory the default cursors are used.
            db = SQLiteDatabase.openDatabase(path.concat(s), null, SQLiteDatabase.CREATE_IF_NECESSARY);
            try {
                // config holds name/content pairs. GetSettingsFromConfig reads only rows with
                // Deleted=0, and the Save_ methods always write Deleted as 0.
                db.execSQL("CREATE TABLE IF NOT EXISTS 'config'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Name' CHAR(45) NOT NULL DEFAULT (''), 'Content' CHAR(45) NOT NULL DEFAULT (''), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))");
            } catch (SQLException e) {
                myLogAlways("Sql_Create_planning exception = " + e.getLocalizedMessage());
            }
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS drivers (id  INTEGER PRIMARY KEY AUTOINCREMENT, DriverId VARCHAR (15), DriverFirstName VARCHAR (45), DriverLastName VARCHAR (45), DriverBirthday DATE, PasswordfromBirthday VARCHAR (45), driver_s_license_number VARCHAR (45) );");
                // This unique index on DriverId lets the replace into in SAVE_driver overwrite the
                // earlier row of the same driver instead of adding a second one.
                db.execSQL("CREATE UNIQUE INDEX if not exists `drivers_index` ON drivers (DriverId);");

                db.execSQL("CREATE TABLE IF NOT EXISTS `vehicles` ( id INTEGER PRIMARY KEY AUTOINCREMENT, numberplate VARCHAR (15) UNIQUE, company_id INT, name VARCHAR (255), timezone VARCHAR (64), nation INT (3) );");

                // Rows keep Uploaded_at NULL until Loading_was_upload sets it, and
                // UnUploadedLoadings selects on that NULL. empty and downloaded default to 0.
                db.execSQL("CREATE TABLE IF NOT EXISTS `loadings` (id INTEGER PRIMARY KEY AUTOINCREMENT, DriverId VARCHAR (15), company_nation INT (3), company_id INTEGER, aimCountry INTEGER (3), numberplate VARCHAR (15), date DATETIME, Actual_country INTEGER (3), uploading_down_loading BOOLEAN, empty BOOLEAN DEFAULT 0, downloaded BOOLEAN DEFAULT 0, gps_lat DOUBLE, gps_lon DOUBLE, `geocode` varchar(200) DEFAULT NULL, Created_at DATETIME DEFAULT (CURRENT_TIMESTAMP), Uploaded_at DATETIME);");

                // id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite assigns the rowid.
                // Uploaded_at plays the same role here as in loadings.
                db.execSQL("CREATE TABLE IF NOT EXISTS `BorderCrossing`  (id INTEGER PRIMARY KEY, company_id Integer, card_id VARCHAR (15), country_id INT (3), numberplate VARCHAR (15), event_time DATETIME,  Latitude DOUBLE, Longitude DOUBLE, Created_at DATETIME DEFAULT (CURRENT_TIMESTAMP), Uploaded_at DATETIME );");
            } catch (SQLException e) {
                myLogAlways("SQL_Create_drivers exception = " + e.getLocalizedMessage());
            }

            // Rebuild the vehicles table without the unique numberplate column,
            // uniqueness is then kept on (numberplate, company_id)
            try {
                // This runs on every start. If vehicles_ is left over from a start that stopped
                // before the rename, IF NOT EXISTS keeps it and the copy below appends to it.
                db.execSQL("CREATE TABLE if not exists vehicles_ (id INTEGER PRIMARY KEY AUTOINCREMENT, numberplate VARCHAR (15), company_id INT, name VARCHAR (255), timezone VARCHAR (64), nation INT (3))");
            } catch (SQLException e) {
                myLogAlways("SQL_Create_drivers exception = " + e.getLocalizedMessage());
            }
            try {
                // The copy leaves out id, so each run gives the rows new ids. The reads in this
                // class look vehicles up by numberplate and company_id, not by id.
                db.execSQL("insert into vehicles_  (numberplate, company_id, name, timezone, nation ) select numberplate, company_id, name, timezone, nation  from vehicles");
            } catch (SQLException e) {
                myLogAlways("SQL_Create_drivers exception = " + e.getLocalizedMessage());
            }

            try {
                // Dropping vehicles also drops any index on it, which is why vehicles_index is
                // created again after the rename.
                db.execSQL("drop table if exists vehicles");
            } catch (SQLException e) {
                myLogAlways("SQL_Create_drivers exception = " + e.getLocalizedMessage());
            }

            try {
                // Until this rename succeeds no table named vehicles exists, so a failure here
                // leaves Save_vehicle and the vehicle reads without their table.
                db.execSQL("alter table vehicles_ rename to vehicles");
            } catch (SQLException e) {
                myLogAlways("SQL_Create_drivers exception = " + e.getLocalizedMessage());
            }
            try {
                // With this index two rows may share a numberplate as long as their company_id
                // differs, and Save_vehicle's replace into overwrites only a row with the same
                // pair. Example: plate P saved for companies 3 and 7 gives two rows, which
                // Get_companies_from_vehicles returns as two entries.
                db.execSQL("CREATE UNIQUE INDEX if not exists vehicles_index ON vehicles (numberplate,company_id)");
            } catch (SQLException e) {
                myLogAlways("SQL_Create_drivers exception = " + e.getLocalizedMessage());
            }


            try {
                // Any exception while creating the speech table or its index is swallowed without
                // logging, and startup continues.
                db.execSQL("CREATE TABLE  if not EXISTS `text_to_speech` (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,language CHAR (3) NOT NULL DEFAULT ('en'),gender CHAR (6) DEFAULT ('female') NOT NULL,speaking_rate INTEGER DEFAULT (10) NOT NULL,text TEXT DEFAULT hello NOT NULL,deleted_at DATETIME,voice BLOB);");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `text_to_spech_index` ON `text_to_speech` (text,language,gender,speaking_rate);");
            } catch (Exception ex) {

            }
            // Settings are loaded before Database_is_ready is sent. Any Create_IMEI, registration
            // or number-plate messages from GetSettingsFromConfig therefore reach the handler
            // first, and the globals are filled in by the time the ready message arrives.
            GetSettingsFromConfig();
            sendmessagetoservice(CGlobalHandlerTypes.Database_is_ready);
        } catch (Exception e) {
            // An exception here, for example from openDatabase, skips the rest of the setup and
            // the ready message, but the writer is still started below.
            myLogAlways("ManagePlannerDataBase exception = " + e.getLocalizedMessage());
        }
        if (dbInsertUpdate == null) {
            dbInsertUpdate = new DbInsertUpdate();
            dbInsertUpdate.start();
        }
    }

    /**
     * Queues one statement and adds a permit to Waitfornewdata, so a writer waiting up to 30
     * seconds starts at once. A null statement is dropped without a permit. The statement runs
     * later on the writer thread, so the caller learns nothing if it fails.
     */
    private void SQLQUEUE_add(String Sql) {
        if (Sql == null) return;
        SQLQUEUE.add(Sql);
        Waitfornewdata.release();
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Null becomes an empty string, since callers pass the result to String.replace, which
        // does not accept a null replacement.
        if (value == null) return "";
        // For example it's becomes it''s, which SQLite reads back as it's inside a quoted literal.
        return value.replace("'", "''");
    }

    // Takes the busy flag when it is free; returns false when it is already held
    private synchronized boolean takeBusyFlag() {
        // Being synchronized makes the test and the set one step, so when the writer and a reader
        // race, only one of them sees false and sets the flag.
        if (IsDBBusy) return false;
        IsDBBusy = true;
        return true;
    }

    /**
     * Shuts down in three steps: mark the instance destroyed and stop the writer, wait until its
     * thread has ended, then run the statements the writer did not reach and close the file. The
     * first wait loop has no time limit, so it returns only once the writer's run method exits.
     */
    public void OnDestroy() {
        // Set first, so the writer returns at its next flag check even in the middle of a drain.
        MinimumWageDataBase_Is_Destroyed = true;
        try {
            if (dbInsertUpdate != null) {
                // The overridden interrupt clears DbInsertUpdateIsWorking and also wakes a writer
                // blocked in tryAcquire.
                dbInsertUpdate.interrupt();
                while (dbInsertUpdate.isAlive()) {
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                    }
                }
            }
            dbInsertUpdate = null;
        } catch (Exception e) {
        }


        if (dbInsertUpdate != null) {
            dbInsertUpdate.interrupt();
            int i_restart = 5;
            while (dbInsertUpdate.isAlive() && i_restart >= 0) {
                i_restart--;
                myLog("wait for dbInsertUpdate.isAlive() ");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            dbInsertUpdate = null;
        }
        try {
            // The database is closed after the writer has stopped, once the statements still in
            // the queue have been executed.
            while (db != null && SQLQUEUE.size() > 0) {
                // Each leftover statement runs directly on this thread. A failing one is logged
                // and the loop moves on, so one bad statement does not stop the rest from running.
                try {
                    db.execSQL((String) SQLQUEUE.poll());
                } catch (Exception e) {
                    myLogError(group, "OnDestroy exception = " + e.getLocalizedMessage());
                }
            }
            if (db != null)
                db.close();
        } catch (Exception e) {
        }
        System.gc();
    }

    /**
     * Reads the live config rows in Name order, copies the recognised ones into CGlobalDatas, then
     * tells the service which setup step is missing. The checks run in a fixed order. A missing
     * IMEI is reported but does not stop the rest. A missing company id or last driver id ends the
     * method after asking for registration. A missing number plate is reported before the
     * multi-company check. Any exception not caught per column ends the whole method and is
     * logged.
     */
    private void GetSettingsFromConfig() {
        try {
            Cursor sor = db.rawQuery("SELECT Name, Content, Created  FROM  'config' where deleted=0 order by Name", null);
            // Only these three globals are cleared first. Others, such as Company_id, DriverId and
            // NumberPlate, keep their earlier values when their rows are absent.
            CGlobalDatas.IMEI = null;
            CGlobalDatas.Company_name = null;
            CGlobalDatas.there_are_more_companies = false;
            if (sor.moveToFirst()) {
                // Declared outside the loop, so when reading a column fails, the previous row's
                // value is reused for this row.
                String Name = "";
                String Content = "";
                do {
                    // Stops partway through once OnDestroy has started, and the checks and
                    // messages after the loop are then skipped.
                    if (MinimumWageDataBase_Is_Destroyed) return;
                    Calendar Created = null;

                    try {
                        Name = sor.getString(0).trim();
                    } catch (Exception e) {
                        myLogAlways("GetSettingsFromConfig Name Exception = " + e.getLocalizedMessage());
                    }

                    try {
                        Content = sor.getString(1).trim();
                    } catch (Exception e) {
                        myLogAlways("GetSettingsFromConfig Content Exception = " + e.getLocalizedMessage());
                    }

                    try {
                        // Created is parsed only for the debug log; no setting uses it.
                        Created = CAccessories.StringToUTCCalendar(sor.getString(2).trim());
                        myLog("Created = " + CAccessories.DatetoyyyyMMddHHmmss(Created));
                    } catch (Exception e) {
                        myLogAlways("GetSettingsFromConfig Created Exception = " + e.getLocalizedMessage());
                    }

                    myLog("GetSettingsFromConfig Name = " + Name + " Content =" + Content);
                    // Rows with empty or blank Content are skipped, so a blank value never clears
                    // a global.
                    if (!Content.trim().equals("")) {
                        int i;
                        // The name is first mapped to a code, and the second switch acts on that
                        // code. EmailAddress and AcceptGDPR get codes that the second switch has
                        // no case for, and unknown names get -1, so those rows only appear in the
                        // log.
                        switch (Name) {
                            case "Numberplate":
                                i = 9;
                                break;
                            case "EmailAddress":
                                i = 0;
                                break;
                            case "DriverFirstName":
                                i = 6;
                                break;
                            case "IMEI":
                                i = 2;
                                break;
                            case "DriverLastName":
                                i = 7;
                                break;
                            case "AcceptGDPR":
                                i = 1;
                                break;
                            case "Last_DriverId":
                                i = 8;
                                break;
                            case "Company_id":
                                i = 5;
                                break;
                            case "Application_has_been_introduced":
                                i = 3;
                                break;
                            case "Company_name":
                                i = 4;
                                break;
                            default:
                                i = -1;
                                break;
                        }

                        switch (i) {
                            case 2:
                                CGlobalDatas.IMEI = Content.trim();
                                break;
                            case 3:
                                // Only the presence of the row matters; its Content is not read.
                                CGlobalDatas.Application_has_been_introduced = true;
                                break;
                            case 4:
                                // a second company name row means the vehicle belongs to more companies
                                if (CGlobalDatas.Company_name != null) CGlobalDatas.there_are_more_companies = true;
                                CGlobalDatas.Company_name = Content.trim();
                                break;
                            case 5:
                                // Integer.valueOf throws on non-numeric Content. The outer catch
                                // then ends the method, which skips the later rows and every check
                                // below.
                                CGlobalDatas.Company_id = Integer.valueOf(Content);
                                break;
                            case 6:
                                CGlobalDatas.DriverFirstName = Content.trim();
                                break;
                            case 7:
                                CGlobalDatas.DriverLastName = Content.trim();
                                break;
                            case 8:
                                // The stored last driver becomes both the current driver and the
                                // last driver.
                                CGlobalDatas.DriverId = CGlobalDatas.Last_DriverId = Content.trim();
                                break;
                            case 9:
                                CGlobalDatas.NumberPlate = Content.trim();
                                break;
                        }
                    }

                } while (sor.moveToNext());
            }
            sor.close();


            if (CGlobalDatas.IMEI == null) {
                sendmessagetoservice(CGlobalHandlerTypes.Create_IMEI);
            }

            // A value of 0 or below means no company is known. Registration is requested and the
            // remaining checks, including the number plate request, are skipped.
            if (CGlobalDatas.Company_id <= 0) {
                sendmessagetoservice(CGlobalHandlerTypes.Start_Join_to_company_registration);
                return;
            }

            if (CGlobalDatas.Last_DriverId == null) {
                sendmessagetoservice(CGlobalHandlerTypes.Start_Join_to_company_registration);
                return;
            }

            if (CGlobalDatas.NumberPlate == null) {
                sendmessagetoservice(CGlobalHandlerTypes.GetNumberPlate);
            }

            // there_are_more_companies is set when a second Company_name row was read. The list is
            // then loaded from vehicles, and the service is told only when the configured plate
            // has more than one vehicles row. For example, rows for companies 3 and 7 send
            // There_are_more_companies, while a single row sends nothing.
            if (CGlobalDatas.there_are_more_companies) {
                CGlobalDatas.Companies = Get_companies_from_vehicles();

                if (CGlobalDatas.Companies != null)
                    if (CGlobalDatas.Companies.size() > 1) {
                        sendmessagetoservice(CGlobalHandlerTypes.There_are_more_companies);
                    }
            }

        } catch (Exception e) {
            myLogError(group, "GetSettingsFromConfig whole Exception = " + e.getLocalizedMessage());
        }
    }


    /**
     * Queues a replace into drivers from a server reply, then queues config updates for the
     * driver's first and last name, which run after it in queue order. Replies with a nonzero
     * error_code are ignored. driverLogin must be non-null, since its birthday, password and
     * licence fields are read without a check.
     */
    public void SAVE_driver(Driver_to_CompanyStr Driver_data) {
        if (Driver_data == null) return;
        if (Driver_data.error_code != 0) return;
        String Sql_Update = "replace into 'drivers' (DriverId, DriverFirstName, DriverLastName, DriverBirthday, PasswordfromBirthday, driver_s_license_number) values ";
        Sql_Update = Sql_Update.concat("('@DriverId', '@DriverFirstName', '@DriverLastName', '@DriverBirthday', '@PasswordfromBirthday', '@driver_s_license_number')");
        // Each String.replace changes every occurrence of its placeholder. No placeholder name is
        // a prefix of another, which is what keeps the order of these calls from mattering.
        Sql_Update = Sql_Update.replace("@DriverId", escapeSql(Driver_data.driver_id));
        Sql_Update = Sql_Update.replace("@DriverFirstName", escapeSql(Driver_data.driver_first_name));
        Sql_Update = Sql_Update.replace("@DriverLastName", escapeSql(Driver_data.driver_last_name));
        // Any dots produced by DatetoyyyyMMdd are turned into dashes before the date is stored.
        Sql_Update = Sql_Update.replace("@DriverBirthday", CAccessories.DatetoyyyyMMdd(Driver_data.driverLogin.birthday).replace(".", "-"));
        Sql_Update = Sql_Update.replace("@PasswordfromBirthday", escapeSql(Driver_data.driverLogin.birthday_password));
        Sql_Update = Sql_Update.replace("@driver_s_license_number", escapeSql(Driver_data.driverLogin.driving_license_number));

        SQLQUEUE_add(Sql_Update);

        Save_DriverFirstName(Driver_data.driver_first_name);
        Save_DriverLastName(Driver_data.driver_last_name);
    }

    /**
     * Reads the drivers row whose DriverId equals the config Last_DriverId value and returns its
     * password and licence number. The wait loop retries takeBusyFlag and sleeps up to 100 ms on
     * Waitfree between tries, so it can block until the writer finishes draining. A read can run
     * before statements still in the queue, so a driver just passed to SAVE_driver may not be
     * visible yet.
     */
    public DriverLoginStr Get_driver() {
        while (!takeBusyFlag()) {
            try {
                Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        DriverLoginStr driverLogin = new DriverLoginStr();
        // DriverId has a unique index, so at most one row matches. When there is no config row,
        // nothing matches and an empty DriverLoginStr is returned rather than null.
        Cursor cursor = db.rawQuery("select * from drivers where driverid=(select Content from config where Name='Last_DriverId' limit 1)" , null);
        if (cursor.moveToFirst()) {
            do {
                try {
                    driverLogin.birthday_password = cursor.getString(cursor.getColumnIndex("PasswordfromBirthday")).trim();
                } catch (Exception e) {
                    myLogError(group, "birthday_password CardOwnerFirstName Exception = " + e.getLocalizedMessage());
                }

                try {
                    driverLogin.driving_license_number = cursor.getString(cursor.getColumnIndex("driver_s_license_number")).trim();
                } catch (Exception e) {
                    myLogError(group, "driving_license_number CardOwnerFirstName Exception = " + e.getLocalizedMessage());
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        // The flag is cleared before the semaphores are released, so a woken writer or reader
        // finds it free. Releasing Waitfornewdata lets the writer run the statements queued while
        // this read held the flag.
        IsDBBusy = false;
        Waitfornewdata.release();
        Waitfree.release();
        return driverLogin;
    }

    /**
     * Queues a replace into vehicles for the plate and company of the reply, then updates config.
     * Nothing is queued when the reply or its driverLogin is null.
     */
    public void Save_vehicle(Driver_to_CompanyStr Company, Boolean insert_config) {
        if (Company == null) return;
        if (Company.driverLogin == null) return;
        String Sql_Update = "replace into `vehicles` (numberplate,company_id,name,timezone,nation) values(" +
                "'@numberplate',@company_id,'@name','@timezone',@nation" +
                ")";
        Sql_Update = Sql_Update.replace("@numberplate", escapeSql(Company.driverLogin.numberplate));
        Sql_Update = Sql_Update.replace("@company_id", String.valueOf(Company.company_id));
        Sql_Update = Sql_Update.replace("@name", escapeSql(Company.company_name));
        Sql_Update = Sql_Update.replace("@timezone", escapeSql(Company.company_timezone));
        Sql_Update = Sql_Update.replace("@nation", String.valueOf(Company.nation));

        SQLQUEUE_add(Sql_Update);
        // With insert_config true, the plate and driver of this reply become the configured ones.
        if (insert_config) {
            Save_numberplate(Company.driverLogin.numberplate, insert_config);
            Save_Last_DriverId(Company.driver_id);
        }
        // The company id and name are written to config even when insert_config is false; only the
        // deletion of older rows depends on the flag, as in Save_Company_name.
        Save_Company_id(Company.company_id, insert_config);
        Save_Company_name(Company.company_name, insert_config);
    }

    /**
     * Returns the vehicles row for the plate stored in config. When that plate has several company
     * rows, the loop overwrites the same object, so the last row returned wins. When there is
     * none, the fields keep their defaults and the object is still returned.
     */
    public Driver_to_CompanyStr Get_vehicle() {
        while (!takeBusyFlag()) {
            try {
                Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Driver_to_CompanyStr vehicle = new Driver_to_CompanyStr();
        // The query writes Numberplate while the table uses numberplate; SQLite column names are
        // case-insensitive, so it matches.
        Cursor cursor = db.rawQuery("select * from vehicles where Numberplate=(select Content from config where Name='Numberplate' limit 1)", null);
        if (cursor.moveToFirst()) {
            do {
                try {
                    vehicle.numberplate = cursor.getString(cursor.getColumnIndex("numberplate"));
                } catch (Exception e) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + e.getLocalizedMessage());
                }

                try {
                    vehicle.company_id = cursor.getInt(cursor.getColumnIndex("company_id"));
                } catch (Exception e) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + e.getLocalizedMessage());
                }

                try {
                    vehicle.company_name = cursor.getString(cursor.getColumnIndex("name"));
                } catch (Exception e) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + e.getLocalizedMessage());
                }

                try {
                    vehicle.company_timezone = cursor.getString(cursor.getColumnIndex("timezone"));
                } catch (Exception e) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + e.getLocalizedMessage());
                }

                try {
                    vehicle.nation = cursor.getInt(cursor.getColumnIndex("nation"));
                } catch (Exception e) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + e.getLocalizedMessage());
                }

            } while (cursor.moveToNext());
        }

        cursor.close();
        IsDBBusy = false;
        Waitfornewdata.release();
        Waitfree.release();
        return vehicle;
    }

    /**
     * Works like Get_vehicle but for one company. It returns null for company_id 0 or below
     * without touching the database. Otherwise at most one row can match, because vehicles_index
     * makes (numberplate, company_id) unique. The SQL is built before the busy wait, so only the
     * query runs while the flag is held.
     */
    public Driver_to_CompanyStr Get_vehicle(int company_id) {
        if (company_id <= 0) return null;
        String Sql = "select * from vehicles where Numberplate=(select Content from config where Name='Numberplate' limit 1) and company_id=@company_id";
        Sql = Sql.replace("@company_id", String.valueOf(company_id));
        while (!takeBusyFlag()) {
            try {
                Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Driver_to_CompanyStr vehicle = new Driver_to_CompanyStr();
        Cursor cursor = db.rawQuery(Sql, null);
        if (cursor.moveToFirst()) {
            do {
                try {
                    vehicle.numberplate = cursor.getString(cursor.getColumnIndex("numberplate"));
                } catch (Exception e) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + e.getLocalizedMessage());
                }

                try {
                    vehicle.company_id = cursor.getInt(cursor.getColumnIndex("company_id"));
                } catch (Exception e) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + e.getLocalizedMessage());
                }

                try {
                    vehicle.company_name = cursor.getString(cursor.getColumnIndex("name"));
                } catch (Exception e) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + e.getLocalizedMessage());
                }

                try {
                    vehicle.company_timezone = cursor.getString(cursor.getColumnIndex("timezone"));
                } catch (Exception e) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + e.getLocalizedMessage());
                }

                try {
                    vehicle.nation = cursor.getInt(cursor.getColumnIndex("nation"));
                } catch (Exception e) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + e.getLocalizedMessage());
                }

            } while (cursor.moveToNext());
        }

        cursor.close();
        IsDBBusy = false;
        Waitfornewdata.release();
        Waitfree.release();
        return vehicle;
    }


    /**
     * Builds one Driver_to_CompanyStr for each vehicles row of the configured plate, ordered by
     * company name. It returns null, not an empty list, when there are none, which is why
     * GetSettingsFromConfig checks for null before reading size.
     */
    public ArrayList<Driver_to_CompanyStr> Get_companies_from_vehicles() {
        while (!takeBusyFlag()) {
            try {
                Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ArrayList<Driver_to_CompanyStr> Companies = new ArrayList();

        // Unlike the other queries, this subquery has no limit 1; SQLite uses the first row of a
        // scalar subquery in either case.
        Cursor cursor = db.rawQuery("select * from vehicles where Numberplate=(select Content from config where Name='Numberplate')  order by name", null);
        if (cursor.moveToFirst()) {
            do {
                Driver_to_CompanyStr driver_to_company = new Driver_to_CompanyStr();
                try {
                    driver_to_company.numberplate = cursor.getString(cursor.getColumnIndex("numberplate"));
                } catch (Exception e) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + e.getLocalizedMessage());
                }

                try {
                    driver_to_company.company_id = cursor.getInt(cursor.getColumnIndex("company_id"));
                } catch (Exception e) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + e.getLocalizedMessage());
                }

                try {
                    driver_to_company.company_name = cursor.getString(cursor.getColumnIndex("name"));
                } catch (Exception e) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + e.getLocalizedMessage());
                }

                try {
                    driver_to_company.company_timezone = cursor.getString(cursor.getColumnIndex("timezone"));
                } catch (Exception e) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + e.getLocalizedMessage());
                }

                try {
                    driver_to_company.nation = cursor.getInt(cursor.getColumnIndex("nation"));
                } catch (Exception e) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + e.getLocalizedMessage());
                }

                Companies.add(driver_to_company);
            } while (cursor.moveToNext());
        }

        cursor.close();
        IsDBBusy = false;
        Waitfornewdata.release();
        Waitfree.release();
        if (Companies.size() == 0) return null;
        return Companies;
    }

    /**
     * Returns every loadings row whose Uploaded_at is still NULL, or null when there are none.
     * Each column is read in its own try, so a bad value is logged and leaves that field at its
     * default while the rest of the row is still filled.
     */
    public ArrayList<LoadingStr> UnUploadedLoadings() {
        while (!takeBusyFlag()) {
            try {
                Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ArrayList<LoadingStr> loadings = null;
        Cursor cursor = db.rawQuery("select * from loadings where uploaded_at is null", null);
        if (cursor.moveToFirst()) {
            do {
                LoadingStr loading = new LoadingStr();

                {
                    try {
                        // Numbers are read as text and then parsed. A NULL column gives a null
                        // string, which Integer.valueOf rejects with an exception that is caught
                        // here.
                        loading.id = Integer.valueOf(cursor.getString(cursor.getColumnIndex("id")));
                    } catch (Exception e) {
                        myLogError(group, "UnUploadedLoadings id Exception = " + e.getLocalizedMessage());
                    }
                }

                {
                    try {
                        loading.DriverId = cursor.getString(cursor.getColumnIndex("DriverId"));
                    } catch (Exception e) {
                        myLogError(group, "UnUploadedLoadings DriverId Exception = " + e.getLocalizedMessage());
                    }
                }

                {
                    try {
                        loading.company_nation = (cursor.getString(cursor.getColumnIndex("company_nation")));
                    } catch (Exception e) {
                        myLogError(group, "UnUploadedLoadings company_nation Exception = " + e.getLocalizedMessage());
                    }
                }

                {
                    try {
                        loading.company_id = Integer.valueOf(cursor.getString(cursor.getColumnIndex("company_id")));
                    } catch (Exception e) {
                        myLogError(group, "UnUploadedLoadings company_id = " + e.getLocalizedMessage());
                    }
                }

                {
                    try {
                        loading.aimCountry = ((cursor.getString(cursor.getColumnIndex("aimCountry"))));
                    } catch (Exception e) {
                        myLogError(group, "UnUploadedLoadings aimCountry Exception = " + e.getLocalizedMessage());
                    }
                }

                {
                    try {
                        loading.numberplate = (cursor.getString(cursor.getColumnIndex("numberplate")));
                    } catch (Exception e) {
                        myLogError(group, "UnUploadedLoadings numberplate Exception = " + e.getLocalizedMessage());
                    }
                }

                {
                    try {
                        loading.date = CAccessories.StringToUTCCalendar((cursor.getString(cursor.getColumnIndex("date"))));
                    } catch (Exception e) {
                        myLogError(group, "UnUploadedLoadings date Exception = " + e.getLocalizedMessage());
                    }
                }

                {
                    try {
                        loading.Actual_country = ((cursor.getString(cursor.getColumnIndex("Actual_country"))));
                    } catch (Exception e) {
                        myLogError(group, "UnUploadedLoadings Actual_country Exception = " + e.getLocalizedMessage());
                    }
                }

                {
                    try {
                        // save_loading stores these flags as 1 or 0, so they parse back to the
                        // integers 1 and 0.
                        loading.uploading_down_loading = (Integer.valueOf((cursor.getString(cursor.getColumnIndex("uploading_down_loading")))));
                    } catch (Exception e) {
                        myLogError(group, "UnUploadedLoadings uploading_down_loading = " + e.getLocalizedMessage());
                    }
                }

                {
                    try {
                        loading.empty = (Integer.valueOf((cursor.getString(cursor.getColumnIndex("empty")))));
                    } catch (Exception e) {
                        myLogError(group, "UnUploadedLoadings empty = " + e.getLocalizedMessage());
                    }
                }

                {
                    try {
                        // Double.valueOf(null) throws, so a NULL coordinate leaves gps_lat at its
                        // default.
                        loading.gps_lat = (Double.valueOf((cursor.getString(cursor.getColumnIndex("gps_lat")))));
                    } catch (Exception e) {
                        myLogError(group, "UnUploadedLoadings gps_lat = " + e.getLocalizedMessage());
                    }
                }

                {
                    try {
                        loading.gps_lon = (Double.valueOf((cursor.getString(cursor.getColumnIndex("gps_lon")))));
                    } catch (Exception e) {
                        myLogError(group, "UnUploadedLoadings gps_lon = " + e.getLocalizedMessage());
                    }
                }

                {
                    try {
                        loading.geocode = ((cursor.getString(cursor.getColumnIndex("geocode"))));
                    } catch (Exception e) {
                        myLogError(group, "UnUploadedLoadings geocode Exception = " + e.getLocalizedMessage());
                    }
                }

                // The list is created only when the first row arrives, which is why a query with
                // no rows returns null.
                if (loadings == null) loadings = new ArrayList<>();
                loadings.add(loading);
            } while (cursor.moveToNext());
        }

        cursor.close();
        IsDBBusy = false;
        Waitfornewdata.release();
        Waitfree.release();
        return loadings;
    }


    /**
     * Follows the same pattern as UnUploadedLoadings for BorderCrossing rows whose Uploaded_at is
     * NULL, and returns null when there are none. After a row has been sent, its id can be passed
     * to BorderCrossing_was_uploaded(int).
     */
    public ArrayList<BorderCrossingStr> UnUploadedBorderCrossing() {
        while (!takeBusyFlag()) {
            try {
                Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ArrayList<BorderCrossingStr> borderCrossings = null;
        Cursor cursor = db.rawQuery("select * from BorderCrossing where uploaded_at is null", null);
        if (cursor.moveToFirst()) {
            do {
                BorderCrossingStr borderCrossing = new BorderCrossingStr();

                {
                    try {
                        borderCrossing.id = Integer.valueOf(cursor.getString(cursor.getColumnIndex("id")));
                    } catch (Exception e) {
                        myLogError(group, "UnUploadedBorderCrossing id Exception = " + e.getLocalizedMessage());
                    }
                }

                {
                    try {
                        borderCrossing.company_id = Integer.valueOf(cursor.getString(cursor.getColumnIndex("company_id")));
                    } catch (Exception e) {
                        myLogError(group, "UnUploadedLoadings company_id Exception = " + e.getLocalizedMessage());
                    }
                }

                {
                    try {
                        borderCrossing.company_id = Integer.valueOf(cursor.getString(cursor.getColumnIndex("company_id")));
                    } catch (Exception e) {
                        myLogError(group, "UnUploadedLoadings company_id Exception = " + e.getLocalizedMessage());
                    }
                }

                {
                    try {
                        borderCrossing.card_id = cursor.getString(cursor.getColumnIndex("card_id"));
                    } catch (Exception e) {
                        myLogError(group, "UnUploadedBorderCrossing card_id Exception = " + e.getLocalizedMessage());
                    }
                }

                {
                    try {
                        borderCrossing.country_id = Integer.valueOf((cursor.getString(cursor.getColumnIndex("country_id"))));
                    } catch (Exception e) {
                        myLogError(group, "UnUploadedLoadings company_id Exception = " + e.getLocalizedMessage());
                    }
                }

                {
                    try {
                        borderCrossing.numberplate = (cursor.getString(cursor.getColumnIndex("numberplate")));
                    } catch (Exception e) {
                        myLogError(group, "UnUploadedBorderCrossing numberplate Exception = " + e.getLocalizedMessage());
                    }
                }

                {
                    try {
                        borderCrossing.event_time = CAccessories.StringToUTCCalendar((cursor.getString(cursor.getColumnIndex("event_time"))));
                    } catch (Exception e) {
                        myLogError(group, "UnUploadedBorderCrossing event_time Exception = " + e.getLocalizedMessage());
                    }
                }

                if (borderCrossings == null) borderCrossings = new ArrayList<>();
                try {
                    borderCrossing.Latitude = (Double.valueOf((cursor.getString(cursor.getColumnIndex("Latitude")))));
                } catch (Exception e) {
                    myLogError(group, "UnUploadedLoadings Latitude Exception = " + e.getLocalizedMessage());
                }

                try {
                    borderCrossing.Longitude = (Double.valueOf((cursor.getString(cursor.getColumnIndex("Longitude")))));
                } catch (Exception e) {
                    myLogError(group, "UnUploadedLoadings Longitude Exception = " + e.getLocalizedMessage());
                }

                borderCrossings.add(borderCrossing);
            } while (cursor.moveToNext());
        }

        cursor.close();
        IsDBBusy = false;
        Waitfornewdata.release();
        Waitfree.release();
        return borderCrossings;
    }


    /**
     * Marks as uploaded every loadings row whose date equals start. Save_loading writes one row
     * per aim country, all with the same date, and returns that date, so passing its return value
     * here marks all rows of that call together. The match needs start to go through the same
     * formatter used on insert.
     */
    public void Loading_was_upload(Calendar start) {
        String Sql_delete = "Update loadings set Uploaded_at='@Uploaded_at' where date='@date'";
        Sql_delete = Sql_delete.replace("@Uploaded_at", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(CAccessories.CalendarNowUTC()));
        Sql_delete = Sql_delete.replace("@date", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(start));
        SQLQUEUE_add(Sql_delete);
    }

    /**
     * Marks one row by id. The id is quoted, but the id column's integer affinity makes SQLite
     * compare it as a number, so '5' matches row 5.
     */
    public void Loading_was_upload(int unUploadedIDin) {
        String Sql_delete = "Update loadings set Uploaded_at='@Uploaded_at' where id='@id'";
        Sql_delete = Sql_delete.replace("@Uploaded_at", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(CAccessories.CalendarNowUTC()));
        Sql_delete = Sql_delete.replace("@id", String.valueOf(unUploadedIDin));
        SQLQUEUE_add(Sql_delete);
    }


    /**
     * Queues one loadings insert for each entry of aimCountry, each converted by
     * CToolUtc.Code2_to_byte; all inserts share the date and the other values. A null array queues
     * nothing and returns null. An empty array also queues nothing but still returns date, which
     * is the key Loading_was_upload(Calendar) uses.
     */
    public Calendar Save_loading(String DriverId, int company_nation, int company_id, String[] aimCountry, String numberplate, Calendar date, byte actualCountry, Boolean uploadingDownLoading, boolean empty, double gps_lat, double gps_lon, String geocode) {
        if (aimCountry == null) return null;
        for (int i = 0; i < aimCountry.length; i++) {
            save_loading(DriverId, company_nation, company_id, CToolUtc.Code2_to_byte(aimCountry[i]), numberplate, date, actualCountry, uploadingDownLoading, empty, gps_lat, gps_lon, geocode);
        }
        return date;
    }

    /**
     * Queues a single loadings insert. uploadingDownLoading is unboxed, so it must not be null.
     */
    private void save_loading(String DriverId, int company_nation, int company_id, byte aimCountry, String numberplate, Calendar date, byte actualCountry, Boolean uploadingDownLoading, boolean empty, double gps_lat, double gps_lon, String geocode) {
        // geocode is stored only when its trimmed text is longer than 10 characters; otherwise the
        // column is left out and stays NULL. Example: "  Main St 1  " trims to 9 characters and is
        // dropped.
        if (geocode != null && geocode.trim().length()>10) {
            String Sql_Update = "insert into loadings (DriverId , company_nation  , company_id  , aimCountry  , numberplate  , date   , Actual_country  , uploading_down_loading , empty  , gps_lat  , gps_lon, geocode) values";
            Sql_Update = Sql_Update.concat("('@DriverId' , @company_nation  , @company_id  , @aimCountry  , '@numberplate'  , '@date'   , @Actual_country  , @uploading_down_loading , @empty  , @gps_lat  , @gps_lon, '@geocode' )");
            Sql_Update = Sql_Update.replace("@DriverId", escapeSql(DriverId));
            Sql_Update = Sql_Update.replace("@company_nation", String.valueOf(company_nation));
            Sql_Update = Sql_Update.replace("@company_id", String.valueOf(company_id));
            Sql_Update = Sql_Update.replace("@aimCountry", String.valueOf(aimCountry));
            Sql_Update = Sql_Update.replace("@numberplate", escapeSql(numberplate));
            Sql_Update = Sql_Update.replace("@date", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(date));
            Sql_Update = Sql_Update.replace("@Actual_country", String.valueOf(actualCountry));
            // Booleans are written as 1 or 0, the same form UnUploadedLoadings parses back.
            Sql_Update = Sql_Update.replace("@uploading_down_loading", String.valueOf(uploadingDownLoading ? 1 : 0));
            Sql_Update = Sql_Update.replace("@empty", String.valueOf(empty ? 1 : 0));
            Sql_Update = Sql_Update.replace("@gps_lat", String.valueOf(gps_lat).replace(",", "."));
            Sql_Update = Sql_Update.replace("@gps_lon", String.valueOf(gps_lon).replace(",", "."));
            // sqlEscapeString supplies its own surrounding quotes
            Sql_Update = Sql_Update.replace("'@geocode'", DatabaseUtils.sqlEscapeString(geocode.trim()));
            SQLQUEUE_add(Sql_Update);
        } else {
            String Sql_Update = "insert into loadings (DriverId , company_nation  , company_id  , aimCountry  , numberplate  , date   , Actual_country  , uploading_down_loading , empty  , gps_lat  , gps_lon ) values";
            Sql_Update = Sql_Update.concat("('@DriverId' , @company_nation  , @company_id  , @aimCountry  , '@numberplate'  , '@date'   , @Actual_country  , @uploading_down_loading , @empty  , @gps_lat  , @gps_lon )");
            Sql_Update = Sql_Update.replace("@DriverId", escapeSql(DriverId));
            Sql_Update = Sql_Update.replace("@company_nation", String.valueOf(company_nation));
            Sql_Update = Sql_Update.replace("@company_id", String.valueOf(company_id));
            Sql_Update = Sql_Update.replace("@aimCountry", String.valueOf(aimCountry));
            Sql_Update = Sql_Update.replace("@numberplate", escapeSql(numberplate));
            Sql_Update = Sql_Update.replace("@date", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(date));
            Sql_Update = Sql_Update.replace("@Actual_country", String.valueOf(actualCountry));
            Sql_Update = Sql_Update.replace("@uploading_down_loading", String.valueOf(uploadingDownLoading ? 1 : 0));
            Sql_Update = Sql_Update.replace("@empty", String.valueOf(empty ? 1 : 0));
            Sql_Update = Sql_Update.replace("@gps_lat", String.valueOf(gps_lat).replace(",", "."));
            Sql_Update = Sql_Update.replace("@gps_lon", String.valueOf(gps_lon).replace(",", "."));
            SQLQUEUE_add(Sql_Update);
        }
    }

    /**
     * Lists the distinct actual countries of loadings headed to aimCountry for this plate with
     * downloaded=0, as CountryStr objects sorted by Name_normalized. It returns null when nothing
     * matches. numberplate must be non-null, since it is trimmed before escaping.
     */
    public ArrayList<CountryStr> get_target_shipments(byte aimCountry, String numberplate) {
        String Sql = "select Actual_country from `loadings` where aimCountry=@aimCountry and downloaded=0 and numberplate='@numberplate' group by Actual_country";
        Sql = Sql.replace("@aimCountry", String.valueOf(aimCountry));
        Sql = Sql.replace("@numberplate", escapeSql(numberplate.trim()));
        while (!takeBusyFlag()) {
            try {
                Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ArrayList<CountryStr> countries = new ArrayList();

        Cursor cursor = db.rawQuery(Sql, null);
        if (cursor.moveToFirst()) {
            do {
                try {
                    // Actual_country is stored from a byte, so narrowing back to byte restores the
                    // value.
                    byte i = (byte) cursor.getInt(cursor.getColumnIndex("Actual_country"));
                    CountryStr country = new CountryStr(context, i);
                    countries.add(country);
                } catch (Exception e) {
                    myLogError(group, "get_target_shipments country Exception = " + e.getLocalizedMessage());
                }

            } while (cursor.moveToNext());
        }

        cursor.close();
        IsDBBusy = false;
        Waitfornewdata.release();
        Waitfree.release();
        if (countries.size() <= 0) return null;
        // Sorting happens after the flag is released, since it works only on the list in memory.
        Collections.sort(countries, new Comparator<CountryStr>() {
            @Override
            public int compare(final CountryStr object1, final CountryStr object2) {
                return object1.Name_normalized.compareTo(object2.Name_normalized);
            }
        });
        return countries;
    }


    /**
     * Replaces the DriverFirstName config row. The Delete is always queued and the Insert only for
     * a non-blank name, so null or blank removes the setting. The global is updated at once,
     * before the queued rows are written, and keeps its old value on null or blank.
     */
    public void Save_DriverFirstName(String Name) {
        String Sql = "Delete from 'config' where Name='@Name'";
        Sql = Sql.replace("@Name", "DriverFirstName");
        SQLQUEUE_add(Sql);
        if (Name == null) return;
        if (Name.trim().equals("")) return;
        Sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
        Sql = Sql.replace("@Name", "DriverFirstName");
        Sql = Sql.replace("@Content", escapeSql(Name));
        CGlobalDatas.DriverFirstName = Name;
        SQLQUEUE_add(Sql);
    }

    /**
     * Unlike Save_DriverFirstName, old rows are deleted only when insert_config is true or the
     * name is null. With insert_config false, the new name is added beside the existing
     * Company_name rows, and at the next start GetSettingsFromConfig reads two or more such rows
     * as there_are_more_companies. A blank name with insert_config false deletes nothing.
     */
    public void Save_Company_name(String Company_name, Boolean insert_config) {
        String Sql = "Delete from 'config' where Name='@Name'";
        Sql = Sql.replace("@Name", "Company_name");
        if (insert_config || Company_name == null) SQLQUEUE_add(Sql);
        if (Company_name == null) return;
        if (Company_name.trim().equals("")) return;
        Sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
        Sql = Sql.replace("@Name", "Company_name");
        Sql = Sql.replace("@Content", escapeSql(Company_name));
        CGlobalDatas.Company_name = Company_name;
        SQLQUEUE_add(Sql);
    }

    public void Save_DriverLastName(String Name) {
        String Sql = "Delete from 'config' where Name='@Name'";
        Sql = Sql.replace("@Name", "DriverLastName");
        SQLQUEUE_add(Sql);
        if (Name == null) return;
        if (Name.trim().equals("")) return;
        Sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
        Sql = Sql.replace("@Name", "DriverLastName");
        Sql = Sql.replace("@Content", escapeSql(Name));
        CGlobalDatas.DriverLastName = Name;
        SQLQUEUE_add(Sql);
    }

    /**
     * Follows the same rule as Save_Company_name: existing Numberplate rows are removed only when
     * insert_config is true or the plate is null. When several Numberplate rows exist, the vehicle
     * reads use whichever one their subquery returns first.
     */
    public void Save_numberplate(String Name, Boolean insert_config) {
        String Sql = "Delete from 'config' where Name='@Name'";
        Sql = Sql.replace("@Name", "Numberplate");
        if (insert_config || Name == null) SQLQUEUE_add(Sql);
        if (Name == null) return;
        if (Name.trim().equals("")) return;
        Sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
        Sql = Sql.replace("@Name", "Numberplate");
        Sql = Sql.replace("@Content", escapeSql(Name));
        CGlobalDatas.NumberPlate = Name;
        SQLQUEUE_add(Sql);
    }

    /**
     * A company id of 0 or below deletes the setting and stores nothing. With insert_config false,
     * a positive id is added beside any existing row. GetSettingsFromConfig then applies each of
     * them in turn and keeps the last one read, and ORDER BY Name does not fix which one that is.
     */
    public void Save_Company_id(int Company_id, Boolean insert_config) {
        String Sql = "Delete from 'config' where Name='@Name'";
        Sql = Sql.replace("@Name", "Company_id");
        if (insert_config || Company_id <= 0) SQLQUEUE_add(Sql);
        if (Company_id <= 0) return;
        Sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
        Sql = Sql.replace("@Name", "Company_id");
        Sql = Sql.replace("@Content", String.valueOf(Company_id));
        CGlobalDatas.Company_id = Company_id;
        SQLQUEUE_add(Sql);
    }

    /**
     * Sets only CGlobalDatas.Last_DriverId; GetSettingsFromConfig sets DriverId from this row at
     * the next start.
     */
    public void Save_Last_DriverId(String Name) {
        String Sql = "Delete from 'config' where Name='@Name'";
        Sql = Sql.replace("@Name", "Last_DriverId");
        SQLQUEUE_add(Sql);
        if (Name == null) return;
        if (Name.trim().equals("")) return;
        Sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
        Sql = Sql.replace("@Name", "Last_DriverId");
        Sql = Sql.replace("@Content", escapeSql(Name));
        CGlobalDatas.Last_DriverId = Name;
        SQLQUEUE_add(Sql);
    }

    /**
     * Replaces the IMEI row in the same way and sets the global before the Insert is queued. The
     * try covers only building and queueing the statements; a failure while writing happens later
     * on the writer thread and is logged there.
     */
    public void SAVE_IMEI(String Name) {
        try {
            String Sql = "Delete from 'config' where Name='@Name'";
            Sql = Sql.replace("@Name", "IMEI");
            SQLQUEUE_add(Sql);
            myLog("Delete old IMEI");
            if (Name == null) return;
            if (Name.trim().equals("")) return;
            CGlobalDatas.IMEI = Name;
            Sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            Sql = Sql.replace("@Name", "IMEI");
            Sql = Sql.replace("@Content", escapeSql(CGlobalDatas.IMEI));
            SQLQUEUE_add(Sql);
            myLoge("SAVE_IMEI is succeess SAVE_IMEI = " + CGlobalDatas.IMEI);
        } catch (Exception e) {
            myLogError(group, "1.SAVE_Name Exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * Queues one BorderCrossing insert. The coordinates are written with String.valueOf, the same
     * form BorderCrossing_was_uploaded(Calendar, double, double) uses to find the row again.
     */
    public void Save_BorderCrossing(int company_id, String card_id, byte country_id, String numberplate, Calendar event_time, double Latitude, double Longitude) {
        String Sql_Update = "insert into BorderCrossing ( company_id , card_id , country_id, numberplate, event_time ,  Latitude,  Longitude) values ";
        Sql_Update = Sql_Update.concat("(@company_id , '@card_id' , @country_id, '@numberplate', '@event_time' ,  @Latitude,  @Longitude)");
        Sql_Update = Sql_Update.replace("@company_id", String.valueOf(company_id));
        Sql_Update = Sql_Update.replace("@card_id", escapeSql(card_id));
        Sql_Update = Sql_Update.replace("@country_id", String.valueOf(country_id));
        Sql_Update = Sql_Update.replace("@numberplate", escapeSql(numberplate));
        Sql_Update = Sql_Update.replace("@event_time", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(event_time));
        Sql_Update = Sql_Update.replace("@Latitude", String.valueOf(Latitude));
        Sql_Update = Sql_Update.replace("@Longitude", String.valueOf(Longitude));

        SQLQUEUE_add(Sql_Update);
    }

    /**
     * Marks the rows that match the event time and both coordinates exactly, so two crossings with
     * the same time and position are marked together.
     */
    public void BorderCrossing_was_uploaded(Calendar event_time, double Latitude, double Longitude) {
        String Sql_Update = "Update BorderCrossing set Uploaded_at='@Uploaded_at' where event_time='@event_time' and Latitude=@Latitude and Longitude=@Longitude";
        Sql_Update = Sql_Update.replace("@Uploaded_at", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(CAccessories.CalendarNowUTC()));
        Sql_Update = Sql_Update.replace("@event_time", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(event_time));
        Sql_Update = Sql_Update.replace("@Latitude", String.valueOf(Latitude));
        Sql_Update = Sql_Update.replace("@Longitude", String.valueOf(Longitude));
        SQLQUEUE_add(Sql_Update);
    }

    /**
     * Marks one row by the id read in UnUploadedBorderCrossing; here the id is written without
     * quotes.
     */
    public void BorderCrossing_was_uploaded(int unUploadedIDin) {
        String Sql_Update = "Update BorderCrossing set Uploaded_at='@Uploaded_at' where id=@id";
        Sql_Update = Sql_Update.replace("@Uploaded_at", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(CAccessories.CalendarNowUTC()));
        Sql_Update = Sql_Update.replace("@id", String.valueOf(unUploadedIDin));
        SQLQUEUE_add(Sql_Update);
    }

    // Executes the queued SQL statements in the background
    class DbInsertUpdate extends Thread {
        /**
         * Cleared by interrupt; the loop also stops on MinimumWageDataBase_Is_Destroyed.
         */
        Boolean DbInsertUpdateIsWorking = true;

        /**
         * Overridden so that stopping clears the flag before interrupting. When tryAcquire then
         * throws InterruptedException, the loop condition is already false and run returns.
         */
        @Override
        public void interrupt() {
            DbInsertUpdateIsWorking = false;
            super.interrupt();
        }

        @Override
        public void run() {
            while (DbInsertUpdateIsWorking) {
                if (MinimumWageDataBase_Is_Destroyed) return;
                // Reading IsDBBusy here is only a quick check; takeBusyFlag below decides. A
                // reader that takes the flag in between sends the writer to the wait branch.
                if (SQLQUEUE != null && !IsDBBusy) {
                    if (SQLQUEUE.size() > 0 && takeBusyFlag()) {
                        do {
                            if (MinimumWageDataBase_Is_Destroyed) return;
                            String sql = "";
                            try {
                                if (SQLQUEUE.size() > 0)
                                    sql = sql.concat((String) SQLQUEUE.poll()).concat("; ");
                            } catch (Exception e) {
                                myLogError(group, "DbInsertUpdateIsWorking 1. exception = " + e.getMessage() + " SQLQUEUE.size = " + SQLQUEUE.size());
                            }

                            try {
                                // Statements run one by one, outside any transaction, so each
                                // commits on its own and a failure affects only that statement.
                                db.execSQL(sql);
                            } catch (Exception e) {
                                String s = e.getMessage();
                                // Failures whose message contains UNIQUE constraint are dropped
                                // without logging, as are failures with a null message; all others
                                // are logged together with the statement.
                                if (s != null && s.indexOf("UNIQUE constraint") < 0) {
                                    myLogError(group, "DbInsertUpdate 2. exception = " + e.getMessage() + " Sql = " + sql);
                                }
                            }
                        } while (SQLQUEUE.size() > 0);
                        // Waitfree is released before the flag is cleared, so a reader woken in
                        // between still finds the flag set and retries after its next wait of up
                        // to 100 ms or its next permit.
                        Waitfree.release();
                        IsDBBusy = false;
                    } else {
                        try {
                            // The timed wait means that, with no permit arriving, a change to
                            // DbInsertUpdateIsWorking or to the destroyed flag is noticed within
                            // 30 seconds.
                            Waitfornewdata.tryAcquire(30, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        Waitfornewdata.tryAcquire(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Posts only the enum's ordinal as msg.what, so the receiving handler must map it back using
     * the same CGlobalHandlerTypes order.
     */
    private void sendmessagetoservice(CGlobalHandlerTypes msg_data) {
        myLog("sendmessagetoservice = " + msg_data.name());
        Message msg = handlerforservice.obtainMessage();
        msg.what = msg_data.ordinal();
        handlerforservice.sendMessage(msg);
    }


    /**
     * Debug-only: writes to the Android log at error level but not to CAccessories.myLog.
     */
    private void myLoge(String s) {
        if (debug) myLoge(group, s);
    }

    private void myLoge(String group, String s) {
        if (debug) Log.e(group, s);
    }

    /**
     * Debug-only: writes to both the Android log and CAccessories.myLog under the group tag.
     */
    private void myLog(String s) {
        if (debug) myLog(group, s);
    }

    private void myLog(String group, String s) {
        if (debug) {
            Log.e(group, s);
            CAccessories.myLog(group, s);
        }
    }


    /**
     * Writes to both logs whatever the debug setting.
     */
    private void myLogAlways(String s) {
        Log.e(group, s);
        CAccessories.myLog(group, s);
    }

    /**
     * Appends _error to the tag, so errors from this class appear under MinimumWageDataBase_error
     * and are written whatever the debug setting.
     */
    private void myLogError(String group, String s) {
        group = group.concat("_error");
        Log.e(group, s);
        CAccessories.myLog(group, s);
    }
}
