/*
 * Keeps one SQLite database file in the app's control folder: on construction it recreates the
 * planning table, makes sure the config, favorites and text_to_speech tables exist, loads stored
 * settings into CGlobalDatas and tells the service handler the database is ready. Most writes are
 * turned into SQL strings and put on SQLQUEUE, and the DbInsertUpdate thread runs them in FIFO
 * order. Reads, and the voice save, run directly on the caller's thread. Both sides coordinate
 * through the IsDBBusy flag and two semaphores: Waitfornewdata wakes the worker, and Waitfree
 * signals that a queue drain or a voice operation has finished. The expected order is construct,
 * then use, then OnDestroy, which closes the database and stops the worker.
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
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CGlobals.Planning_data_str;
import eu.renvirel.stygy.commonlibrary.CGlobals.VoiceStr;
import eu.renvirel.stygy.commonlibrary.Enums.StatementType;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DriverEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * One instance owns one SQLiteDatabase handle and one worker thread. Reads and writes from other
 * threads meet on the shared fields below instead of on a Java lock.
 */
public class ManagePlannerDataBase {

    Context context=null;
    /**
     * Receives the status notifications: Database_is_ready, Create_IMEI and
     * Refresh_palanning_data, each sent with the enum ordinal as message.what.
     */
    Handler PlannerService=null;

    String DataBase_Name=null;

    /**
     * Set to true while a reader method holds a cursor, while Save_voice writes, or while the
     * worker drains the queue, and set back to false afterwards. The other paths poll it, sleeping
     * up to 100 ms at a time on Waitfree.
     */
    Boolean IsDBBusy=false;

    /**
     * Set only by OnDestroy. Once it is true, the worker thread, the config reading loop and a
     * waiting Save_voice all return at their next check.
     */
    Boolean ManageDDDDataBase_Is_Destroyed=false;

    SQLiteDatabase db=null;

    /**
     * Starts with no permits. SQLQUEUE_add releases one permit for each queued statement, and each
     * reader releases one when it finishes, so the worker wakes from its timed 30 second wait and
     * re-checks the queue. Spare permits only cause extra loop passes.
     */
    Semaphore Waitfornewdata=new Semaphore(0);
    /**
     * Released by the worker after each full queue drain, and by get_voice and Save_voice.
     * insert_planning_datas waits on it to learn that its batch has run, and the busy-wait loops
     * use it as a 100 ms sleep.
     */
    Semaphore Waitfree=new Semaphore(0);

    /**
     * Untyped queue of SQL strings. The worker casts each polled element back to String, so only
     * strings may be added, and only through SQLQUEUE_add.
     */
    ConcurrentLinkedQueue SQLQUEUE = new ConcurrentLinkedQueue();

    DbInsertUpdate dbInsertUpdate=null;

    /**
     * Read once when the object is created. A later change to CGlobalDatas.Debug_version does not
     * affect this instance's debug logging.
     */
    Boolean debug= CGlobalDatas.Debug_version;
    /**
     * Log tag used by every log helper here. myLogError appends "_error" to it.
     */
    String group = "ManagePlannerDataBase";
    /**
     * The whole setup runs on the calling thread. Every table and index statement has its own try
     * block, so one failing statement is logged and the rest still run. A failure to open the file
     * is caught by the outer handler. The worker thread is still started after that, even when db
     * stayed null.
     */
    public ManagePlannerDataBase(Context context, String DatabaseName, Handler PlannerService) {
        this.context=context;
        this.DataBase_Name=DatabaseName;
        this.PlannerService=PlannerService;
        ManageDDDDataBase_Is_Destroyed=false;
        String sql = "";



        myLog("start ManagePlannerDataBase");
        try {

            String path = CAccessories.AETRControlfolder + "/";


                myLog("start minim ManageDDDDataBase path = " + path + " DatabaseName = " + DatabaseName);
                // With the global delete flag set, the database file and all logs are removed
                // before opening, so the open below creates a new empty file and every table
                // starts empty.
                if (CGlobalDatas.deletedDataBase == true) {
                    File file = new File(path + DatabaseName);
                    file.delete();
                    CAccessories.deleteAllLog();
                }
                // CREATE_IF_NECESSARY opens an existing file or creates a missing one. The path is
                // the control folder plus a slash plus the given name.
                db = SQLiteDatabase.openDatabase(path + DatabaseName, null, SQLiteDatabase.CREATE_IF_NECESSARY);
                {




                    // planning is dropped on every construction, so its rows never survive a
                    // restart. It is filled again only through insert_planning_datas.
                    sql = "DROP TABLE IF EXISTS 'planning'";
                    try {
                        db.execSQL(sql);
                    } catch (SQLException ex){
                        myLogAlways("Sql_DROPTABLE_planning exception = " + ex.getLocalizedMessage());
                    }

                    sql = "";
                    // card_id is UNIQUE with an empty-string default. Because of this, the INSERT
                    // OR REPLACE in insert_planning_datas_ replaces any existing row that has the
                    // same card_id instead of adding a second one.
                    sql = sql.concat("CREATE TABLE IF NOT EXISTS `planning` ( id INTEGER PRIMARY KEY AUTOINCREMENT, card_id VARCHAR (32) NOT NULL DEFAULT ('')  UNIQUE, date DATETIME, vehicle_registration_number VARCHAR (16), ");
                    sql = sql.concat("`CardOwnerFirstName` varchar(32), `CardOwnerLastName` varchar(32), `CardOwnerAlias` varchar(64), `CardOwnerBirthday` DATETIME, statement VARCHAR (50), staff VARCHAR (10),");
                    sql = sql.concat(" remaining_daily_driving_time INT (10), daily_rest_start DATETIME, next_mini_daily_rest INT (10), divided_daily_rest_b BOOLEAN, no_reduced_daily_rest INT (1), lehetseges_meghosszabbitott_napivezetesiido_szama INTEGER (1),");
                    sql = sql.concat(" suspected_break_rest_stop_time DATETIME, CompensationTime1 INT (10), CompensationTime2 INT (10), CompensationTime3 INT (10), CompensationDeadline1 DATETIME,");
                    sql = sql.concat(" CompensationDeadline2 DATETIME, CompensationDeadline3 DATETIME, possible_weekly_rest_type1 VARCHAR (30), possible_weekly_rest_type2 VARCHAR (30), possible_weekly_rest_type3 VARCHAR (30),");
                    sql = sql.concat(" possible_start_weekly_rest1 DATETIME, possible_start_weekly_rest2 DATETIME, possible_start_weekly_rest3 DATETIME, remaind_driving_time_to_weekly_rest INT (10), remaind_one_week_driving_time INT (10),");
                    sql = sql.concat(" fine_level INT (2), simulation_id INTEGER,`CardLastRead` DATETIME,");

                    sql = sql.concat("  created_at DATETIME DEFAULT ( (CURRENT_TIMESTAMP) )  NOT NULL, deleted_at DATETIME ");
                    sql = sql.concat(");");
                    try {
                        db.execSQL(sql);
                    } catch (SQLException ex){
                        myLogAlways("Sql_Create_planning exception = " + ex.getLocalizedMessage() );
                    }

                    sql = "";
                    // The index is named card_id but covers card_id together with the plate. All
                    // index statements use IF NOT EXISTS, so running them again on an existing
                    // file does nothing.
                    sql = sql.concat("CREATE INDEX IF NOT EXISTS  card_id ON planning ( card_id, vehicle_registration_number );");
                    try {
                        db.execSQL(sql);
                    } catch (SQLException ex){
                        myLogAlways("Sql_Create_planning_card_id_index exception = " + ex.getLocalizedMessage() );
                    }

                    sql = "";
                    sql = sql.concat("CREATE INDEX IF NOT EXISTS  driver_name ON ");
                    sql = sql.concat("planning");
                    sql = sql.concat(" ( CardOwnerLastName, CardOwnerFirstName, CardOwnerBirthday, vehicle_registration_number);");
                    try {
                        db.execSQL(sql);
                    } catch (SQLException ex){
                        myLogAlways("Sql_Create_planning_driver_name_index exception = " + ex.getLocalizedMessage() );
                    }

                    sql = "";
                    sql = sql.concat("CREATE INDEX IF NOT EXISTS  date ON ");
                    sql = sql.concat("planning");
                    sql = sql.concat(" ( date );");
                    try {
                        db.execSQL(sql);
                    } catch (SQLException ex){
                        myLogAlways("Sql_Create_planning_date_index exception = " + ex.getLocalizedMessage() );
                    }

                    sql = "";
                    sql = sql.concat("CREATE INDEX IF NOT EXISTS vehicle_registration_number ON ");
                    sql = sql.concat("planning");
                    sql = sql.concat(" ( vehicle_registration_number,  CardOwnerLastName, CardOwnerFirstName, CardOwnerBirthday);");
                    try {
                        db.execSQL(sql);
                    } catch (SQLException ex){
                        myLogAlways("Sql_Create_planning_vehicle_registration_number_index exception = " + ex.getLocalizedMessage() );
                    }

                    sql = "";
                    sql = sql.concat("CREATE INDEX IF NOT EXISTS  CardLastRead ON ");
                    sql = sql.concat("planning");
                    sql = sql.concat(" ( CardLastRead, CardOwnerLastName, CardOwnerFirstName, CardOwnerBirthday );");
                    try {
                        db.execSQL(sql);
                    } catch (SQLException ex){
                        myLogAlways("Sql_Create_planning_CardLastRead_index exception = " + ex.getLocalizedMessage() );
                    }



                    sql = "";
                    // config stores name/content pairs. The SAVE_ and add methods below keep one
                    // row per name by deleting that name before inserting it. Only rows with
                    // Deleted equal to 0 are read back by GetSettingsFromConfig.
                    sql = sql.concat("CREATE TABLE IF NOT EXISTS 'config'( ");
                    sql = sql.concat("'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Name' CHAR(45) NOT NULL DEFAULT (''), 'Content' CHAR(45) NOT NULL DEFAULT (''), ");
                    sql = sql.concat("'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)");
                    sql = sql.concat(")");

                    try {
                        db.execSQL(sql);
                    } catch (SQLException ex){
                        myLogAlways("Sql_Create_planning exception = " + ex.getLocalizedMessage() );
                    }



                    sql = "";
                    // favorites has a single UNIQUE key column that holds either a card id or a
                    // plate number. INSERT OR REPLACE into this table therefore replaces the whole
                    // row that has the same key.
                    sql = sql.concat("CREATE TABLE IF NOT EXISTS 'favorites'( ");
                    sql = sql.concat("`Id` Integer Primary Key AUTOINCREMENT NOT NULL , ");
                    sql = sql.concat("`Card_id_vehicle_registration_number` CHAR(32) NOT NULL DEFAULT ('') UNIQUE, ");
                    sql = sql.concat("`CardOwnerFirstName` VARCHAR (32), ");
                    sql = sql.concat("`CardOwnerLastName` VARCHAR (32), ");
                    sql = sql.concat("`CardOwnerAlias` VARCHAR (64), ");
                    sql = sql.concat("`CardOwnerBirthday` DATETIME, ");
                    sql = sql.concat("`created_at` DATETIME DEFAULT ( CURRENT_TIMESTAMP ) NOT NULL, ");
                    sql = sql.concat("`deleted_at` DATETIME");
                    sql = sql.concat(")");

                    try {
                        db.execSQL(sql);
                    } catch (SQLException ex){
                        myLogAlways("SQL_Get_favorites exception = " + ex.getLocalizedMessage() );
                    }

                    try {
                        // Any exception from this table or its index is caught and ignored without
                        // logging. The code after it still runs.
                        sql = "CREATE TABLE  if not EXISTS `text_to_speech` (";
                        sql = sql.concat("Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
                        sql = sql.concat("language CHAR (3) NOT NULL DEFAULT ('en'),");
                        sql = sql.concat("gender CHAR (6) DEFAULT ('female') NOT NULL,");
                        sql = sql.concat("speaking_rate INTEGER DEFAULT (10) NOT NULL,");
                        sql = sql.concat("text TEXT DEFAULT hello NOT NULL,");
                        sql = sql.concat("deleted_at DATETIME,");
                        sql = sql.concat("voice BLOB");
                        sql = sql.concat(");");

                        db.execSQL(sql);


                        // The unique index over text, language, gender and speaking_rate makes the
                        // INSERT OR REPLACE in Save_voice overwrite the stored voice for the same
                        // combination instead of adding a duplicate.
                        sql = "CREATE UNIQUE INDEX IF NOT EXISTS `text_to_spech_index` ON `text_to_speech` ";
                        sql = sql.concat("(text,language,gender,speaking_rate)");
                        sql = sql.concat(";");
                        db.execSQL(sql);
                    }
                    catch (Exception ex){

                    }


                    // Settings are loaded before the ready message is sent. If no IMEI row exists,
                    // the handler therefore receives Create_IMEI before Database_is_ready.
                    GetSettingsFromConfig();

                    sendmessagetoservice(CGlobalHandlerTypes.Database_is_ready);
                }


        }
        catch (Exception ex){
            myLogAlways("ManagePlannerDataBase exception = " + ex.getLocalizedMessage());
        }

        // The worker starts only after all schema statements have run, so queued statements never
        // race the table creation.
        if (dbInsertUpdate==null) {
            dbInsertUpdate = new DbInsertUpdate();
            dbInsertUpdate.start();
        }

    }
    /**
     * Null statements are dropped. Every accepted statement adds one permit to Waitfornewdata so
     * an idle worker wakes right away instead of after its 30 second timeout.
     */
    private void SQLQUEUE_add(String Sql){
        if (Sql == null){
            return;
        }
        SQLQUEUE.add(Sql);
        Waitfornewdata.release();
    }
    /**
     * Sets the destroyed flag first so the worker and the polling loops stop at their next check.
     * Any statements still on the queue are never executed. The database is closed before the
     * thread is stopped.
     */
    public void OnDestroy(){
        ManageDDDDataBase_Is_Destroyed=true;
        try {
            if (db!=null){
                db.close();
            }
        }
        catch (Exception ex){

        }
        try {
            if (dbInsertUpdate != null) {
                // interrupt() is overridden in DbInsertUpdate to clear its loop flag as well, so
                // the thread ends even if it is inside a timed semaphore wait. The wait loop below
                // has no time limit.
                dbInsertUpdate.interrupt();
                while (dbInsertUpdate.isAlive()) {
                    try {
                        Thread.sleep(50);
                    } catch (Exception ex) {

                    }
                }
                dbInsertUpdate = null;
            }
        }
        catch (Exception ex){

        }

        // This block runs only if an exception left dbInsertUpdate set in the block above. It then
        // waits at most six rounds of 500 ms, with i counting from 5 down to 0, and drops the
        // reference whether or not the thread has ended.
        if (dbInsertUpdate!=null) {
            dbInsertUpdate.interrupt();
            int i = 5;
            while (dbInsertUpdate.isAlive() && (i >= 0)) {
                myLog("wait for dbInsertUpdate.isAlive() ");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i = i - 1;
            }
            dbInsertUpdate = null;
        }


        System.gc();
    }

    /**
     * The receiver has to map what back to CGlobalHandlerTypes by ordinal, so the order of that
     * enum must stay the same on both sides. A null PlannerService throws a NullPointerException
     * from the obtainMessage call.
     */
    private void sendmessagetoservice(CGlobalHandlerTypes message) {

        myLog("sendmessagetoservice = " + message.name());
        Message msg = PlannerService.obtainMessage();
        msg.what = message.ordinal();
        PlannerService.sendMessage(msg);

    }

    /**
     * Reads every non-deleted config row ordered by Name and maps each known name to a code in the
     * first switch. The second switch, and the check for code 3, copy the content into
     * CGlobalDatas. company_group_message and IMEI are cleared first, so a missing row leaves them
     * null. Unknown names get -1 and have no effect. EmailAddress, BusDriver, Company_name and
     * Company_id get codes with no action. The whole method is wrapped so that any failure is only
     * logged.
     */
    private void GetSettingsFromConfig(){
        try {
                Cursor cursor = null;
                String sql = "";
                sql = "SELECT Name, Content, Created  FROM  '@tablename' where deleted=0 order by Name";
                sql = sql.replace("@tablename", "config");
                cursor = db.rawQuery(sql, null);
                CGlobalDatas.company_group_message = null;
                CGlobalDatas.IMEI = null;
                String Name = "";
                String Content = "";
                String Created = "";
                int intTemp = 0;
                int nmbrSubject = -1;
                if (cursor.moveToFirst()) {
                    do {
                        // A destroy during loading returns at once. In that case the Create_IMEI
                        // check below is skipped.
                        if (ManageDDDDataBase_Is_Destroyed)
                        {
                            return;
                        }
                        // Name and Content are reused across iterations. If getString fails or
                        // returns null, so that trim throws, the value from the previous row stays
                        // and is processed again.
                        intTemp = 0;
                        try {
                            Name = cursor.getString(0).trim();
                        } catch (Exception ex) {
                            myLogAlways("GetSettingsFromConfig Name Exception = " + ex.getLocalizedMessage());
                        }
                        try {
                            Content = cursor.getString(1).trim();
                        } catch (Exception ex) {
                            myLogAlways("GetSettingsFromConfig Content Exception = " + ex.getLocalizedMessage());
                        }
                        try {
                            Created = cursor.getString(2).trim();
                            // The Created timestamp is parsed only to be logged. A parse failure
                            // is logged and does not skip the row.
                            String buffer = CAccessories.DatetoyyyyMMddHHmmss(CAccessories.StringToUTCCalendar(Created));
                            myLog("Created = " + buffer);
                        } catch (Exception ex) {
                            myLogAlways("GetSettingsFromConfig Created Exception = " + ex.getLocalizedMessage());
                        }
                        myLog("GetSettingsFromConfig Name = " + Name + " Content =" + Content);
                        // Rows whose content is blank after trimming are skipped completely, so a
                        // blank value never overrides the defaults held in CGlobalDatas.
                        if (Content.trim().equals("") == false) {
                            switch (Name) {
                                case "BusDriver":
                                    intTemp = 1;
                                    break;
                                case "Company_name":
                                    intTemp = 2;
                                    break;
                                case "join_to_company":
                                    intTemp = 3;
                                    break;
                                case "Company_id":
                                    intTemp = 4;
                                    break;
                                case "AcceptGDPR":
                                    intTemp = 5;
                                    break;
                                case "AcceptNewsLetters":
                                    intTemp = 6;
                                    break;
                                case "reduced_rest_strict":
                                    intTemp = 7;
                                    break;
                                case "IMEI":
                                    intTemp = 8;
                                    break;
                                case "EmailAddress":
                                    intTemp = 0;
                                    break;
                                case "Application_has_been_introduced":
                                    intTemp = 9;
                                    break;
                                case "company_group_message":
                                    intTemp = 10;
                                    break;
                                default:
                                    intTemp = nmbrSubject;
                                    break;
                            }
                            switch (intTemp) {
                                case 5:
                                    break;
                                case 6:
                                    break;
                                case 7:
                                    // The comparison is case-sensitive. Content "YES" gives true,
                                    // while "yes" or "Yes" gives false.
                                    CGlobalDatas.reduced_rest_strict = Content.trim().equals("YES");
                                    break;
                                case 8:
                                    CGlobalDatas.IMEI = Content.trim();
                                    break;
                                case 9:
                                    // Any non-blank content marks the app as introduced. The
                                    // stored value itself is not checked.
                                    CGlobalDatas.Application_has_been_introduced = true;
                                    break;
                                case 10:
                                    CGlobalDatas.company_group_message = Content;
                                    break;
                                default:
                                    break;
                            }
                            if (intTemp == 3) {
                                // Upper-casing makes the match case-insensitive. For example,
                                // "true" becomes "TRUE" and gives true, while "1" gives false.
                                CGlobalDatas.join_to_company = Content.toUpperCase().equals("TRUE");
                                myLoge("5. CGlobalData.join_to_company = " + CGlobalDatas.join_to_company);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // A missing IMEI row, or a blank one, leaves IMEI null. That makes the service
                // create one, which is expected to come back through SAVE_IMEI.
                if (CGlobalDatas.IMEI==null)
                {
                    sendmessagetoservice(CGlobalHandlerTypes.Create_IMEI);
                }

        }
        catch (Exception ex){
            myLogError(group, "GetSettingsFromConfig whole Exception = " + ex.getLocalizedMessage());
        }
        return ;

    }

    /**
     * The delete is queued before the argument is checked. A null or blank IMEI therefore removes
     * the stored row without writing a new one and leaves CGlobalDatas.IMEI unchanged. Otherwise
     * the global value is set at once, and the insert is queued after the delete. The worker runs
     * them in that order.
     */
    public void SAVE_IMEI(String IMEI) {
        String Sql="";

        try {

            Sql = "Delete from '@TableName' where Name='@Name'";
            Sql = Sql.replace("@TableName", "config");
            Sql = Sql.replace("@Name", "IMEI");
            SQLQUEUE_add(Sql);
            myLog("Delete old IMEI");
            if (IMEI==null){
                return;
            }
            if (IMEI.trim().equals("")){
                return;
            }
            CGlobalDatas.IMEI=IMEI;

            String Sql_insert = "Insert into '@TableName' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            Sql_insert = Sql_insert.replace("@TableName", "config");
            Sql_insert = Sql_insert.replace("@Name", "IMEI");
            Sql_insert = Sql_insert.replace("@Content", CGlobalDatas.IMEI);
            SQLQUEUE_add(Sql_insert);
            myLoge("SAVE_IMEI is succeess SAVE_IMEI = " + CGlobalDatas.IMEI);

        }
        catch (Exception ex) {
            myLogError(group, "1.SAVE_Name Exception = " + ex.getLocalizedMessage());
        }
    }
    /**
     * Stores the current global flag. The old row is always deleted, and a new row with "TRUE" is
     * queued only when the flag is true. A false flag is kept as an absent row, which
     * GetSettingsFromConfig does not change.
     */
    public void addjoin_to_company(){
        String Sql="";
        try {
            Sql = "delete from 'config' where name='join_to_company'";
            SQLQUEUE_add(Sql);
            if (CGlobalDatas.join_to_company==false){
                return;
            }
            Sql = "Insert into 'config' (Name,Content, Deleted) values ('join_to_company','@join_to_company',0)";
            Sql = Sql.replace("@join_to_company", "TRUE");
            myLog("SQL_Set_join_to_company =" + Sql);
            SQLQUEUE_add(Sql);

        }
        catch (Exception ex){
            CAccessories.myLogError("ManageSettings", "addjoin_to_company Exception=" + ex.getLocalizedMessage());
            myLoge("addjoin_to_company Exception=" + ex.getLocalizedMessage());

        }
    }
    /**
     * Null or blank text only deletes the stored message. Single quotes are doubled so the text
     * fits inside the quoted SQL literal: it's becomes it''s. CGlobalDatas.company_group_message
     * is not updated here.
     */
    public void addjoin_to_company_group_message(String company_group_message){
        String Sql="";
        try {
            Sql = "delete from 'config' where name='company_group_message'";
            SQLQUEUE_add(Sql);
            if (company_group_message==null){
                return;
            }
            if (company_group_message.trim().equals("")){
                return;
            }
            Sql = "Insert into 'config' (Name,Content, Deleted) values ('company_group_message','@company_group_message',0)";
            Sql = Sql.replace("@company_group_message", company_group_message.replace("'", "''"));
            myLog("SQL_Set_join_to_company =" + Sql);
            SQLQUEUE_add(Sql);

        }
        catch (Exception ex){
            CAccessories.myLogError("ManageSettings", "addjoin_to_company Exception=" + ex.getLocalizedMessage());
            myLoge("addjoin_to_company Exception=" + ex.getLocalizedMessage());

        }
    }

    /**
     * Runs at most once while the global flag stays true. It replaces the config row with YES and
     * then sets the flag, so later calls return at the first check.
     */
    public void SAVE_Application_has_been_introduced() {
        String Sql="";
        try {
            if (CGlobalDatas.Application_has_been_introduced==true){
                return;
            }
            Sql = "Delete from '@TableName' where Name='@Name'";
            Sql = Sql.replace("@TableName", "config");
            Sql = Sql.replace("@Name", "Application_has_been_introduced");
            SQLQUEUE_add(Sql);
            String Sql_insert = "Insert into '@TableName' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            Sql_insert = Sql_insert.replace("@TableName", "config");
            Sql_insert = Sql_insert.replace("@Name", "Application_has_been_introduced");
            Sql_insert = Sql_insert.replace("@Content", "YES");
            SQLQUEUE_add(Sql_insert);
            myLog("SAVE_Application_has_been_introduced is succeess ");
            CGlobalDatas.Application_has_been_introduced=true;
        }
        catch (Exception ex) {
            myLogError(group, "SAVE_Application_has_been_introduced Exception = " + ex.getLocalizedMessage());
        }
    }

    /**
     * Replaces the whole contents of planning. A delete is queued first, then the rows are sent in
     * chunks, each of which becomes one multi-row INSERT. The method then waits up to 30 seconds
     * for the worker to finish draining and continues even if that time runs out. It ends by
     * sending Refresh_palanning_data. A null list does nothing, while an empty list still clears
     * the table.
     */
    public void insert_planning_datas(ArrayList<Planning_data_str> planning_data_str){
        if (planning_data_str==null){
            return;
        }
        SQLQUEUE_add("delete from 'planning'");
        ArrayList<Planning_data_str> planning_data_strArrayList =new ArrayList<Planning_data_str>();
        int i=0;
        while ( i<planning_data_str.size()) {
            // A chunk is flushed before adding the item whose index plus one is a multiple of 150.
            // With 400 items, the first flush at i=149 sends items 0 to 148 (149 rows), the flush
            // at i=299 sends 149 to 298 (150 rows), and the final call sends the remaining 101.
            if (((i+1) % 150) == 0){
                insert_planning_datas_(planning_data_strArrayList);
                planning_data_strArrayList =new ArrayList<Planning_data_str>();
            }
            planning_data_strArrayList.add(planning_data_str.get(i));
            i=i+1;
        }
        // Sends the last partial chunk. When the list size leaves it empty, insert_planning_datas_
        // ignores it.
        insert_planning_datas_(planning_data_strArrayList);
        try {
            Waitfree.tryAcquire(30L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Only in debug builds with real names hidden. The last name is set to fixed text, the
        // first name to the row id, and the plate's first four characters are replaced with fixed
        // text. SQLite replace() swaps every occurrence of that substring, so for a plate AB12AB12
        // both AB12 parts change.
        if ((CGlobalDatas.Debug_version == true)&& (CGlobalDatas.Show_Planner_real_name==false)){
            String sql="update `planning` set ";
            sql=sql.concat("CardOwnerLastName='John Doe', CardOwnerFirstName=id, vehicle_registration_number=replace(vehicle_registration_number,substr(vehicle_registration_number, 1, 4),'AETR')");

            SQLQUEUE_add(sql);
            // A second wait lets the rewrite finish before the refresh message is sent.
            try {
                Waitfree.tryAcquire(30L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
                sendmessagetoservice(CGlobalHandlerTypes.Refresh_palanning_data);
        myLog("insert_planning_datas ready");
    }



    /**
     * Builds one INSERT OR REPLACE with 33 columns and appends each element's to_Sql() fragment as
     * one VALUES entry. The statement therefore only runs if every fragment supplies values for
     * these columns in exactly this order. A null or empty list queues nothing. Because card_id is
     * UNIQUE, a later row in the same batch with a repeated card_id replaces the earlier one.
     */
    protected void insert_planning_datas_(ArrayList<Planning_data_str> planning_data_str){
        if (planning_data_str==null){
            return;
        }
        if (planning_data_str.size()==0){
            return;
        }


        String sql="";
        sql="INSERT OR REPLACE INTO `planning` (";
        sql=sql.concat("card_id,date,vehicle_registration_number,");
        sql=sql.concat("CardOwnerFirstName,CardOwnerLastName,CardOwnerAlias,");
        sql=sql.concat("CardOwnerBirthday,statement,staff,remaining_daily_driving_time,daily_rest_start,");
        sql=sql.concat("next_mini_daily_rest,divided_daily_rest_b,no_reduced_daily_rest,lehetseges_meghosszabbitott_napivezetesiido_szama,");
        sql=sql.concat("suspected_break_rest_stop_time,CompensationTime1,CompensationTime2,CompensationTime3,");
        sql=sql.concat("CompensationDeadline1,CompensationDeadline2,CompensationDeadline3,");
        sql=sql.concat("possible_weekly_rest_type1,possible_weekly_rest_type2,possible_weekly_rest_type3,");
        sql=sql.concat("possible_start_weekly_rest1,possible_start_weekly_rest2,possible_start_weekly_rest3,");
        sql=sql.concat("remaind_driving_time_to_weekly_rest,remaind_one_week_driving_time,fine_level,simulation_id,");
        sql=sql.concat("CardLastRead");

        sql=sql.concat(") VALUES ");
        int i=0;
        while (i<planning_data_str.size()) {
            String sql_buffer=planning_data_str.get(i).to_Sql();
            // Elements whose to_Sql() returns null are skipped. A separator is added before every
            // kept entry except the one at index 0.
            if (sql_buffer!=null){
                if (i>0){
                    sql = sql.concat(", ");
                }
                sql = sql.concat(sql_buffer);
            }
            i=i+1;
        }

            myLog("start insert insert_planning_datas");
            SQLQUEUE_add(sql);

    }

    /**
     * Returns, for each plate, the planning rows that carry that plate's latest date. The subquery
     * finds max(date) per plate, and the join with date >= max keeps only rows equal to it.
     * Several drivers on the same plate with the same latest date all come back. Rows with a null
     * plate never match the join. The result is sorted by plate, then by statement text in
     * descending order. The query runs on the caller's thread once IsDBBusy is clear, and an empty
     * result is returned as null, not as an empty list.
     */
    public ArrayList<Planning_data_str> get_planning_data_of_drivers() {
        String sql = "select pl2.card_id, pl2.date, pl2.vehicle_registration_number, pl2.CardOwnerFirstName, pl2.CardOwnerLastName, pl2.CardOwnerAlias, pl2.CardOwnerBirthday, pl2.statement, pl2.staff,";
        sql = sql.concat(" pl2.simulation_id");

        sql = sql.concat(" from");

        sql = sql.concat(" (select vehicle_registration_number,max(date) as date");
        sql = sql.concat(" from planning");
        sql = sql.concat(" group by vehicle_registration_number) result");

        sql = sql.concat(" join planning pl2");
        sql = sql.concat(" on result.vehicle_registration_number=pl2.vehicle_registration_number and result.date<=pl2.date");
        sql = sql.concat(" order by pl2.vehicle_registration_number,pl2.statement desc");
        // Polls the shared flag, sleeping up to 100 ms each round on Waitfree. There is no upper
        // limit, so a flag that stays set keeps the caller here.
        while(IsDBBusy==true)
        {
            try {
                Waitfree.tryAcquire(100L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        IsDBBusy=true;
        Planning_data_str planning_data_str=null;
        ArrayList<Planning_data_str> planning_data_str_list=new ArrayList<Planning_data_str>();
        Cursor cursor = null;

        cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {

                planning_data_str=new Planning_data_str();
                // Each column is read in its own try block. A bad or missing value leaves only
                // that field at its default and is logged, and the row is still added.
                try {
                    planning_data_str.card_id = cursor.getString(cursor.getColumnIndex("card_id"));

                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers card_id Exception = " + ex.getLocalizedMessage());
                }
                try {
                    planning_data_str.date = CAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("date")));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers date Exception = " + ex.getLocalizedMessage());
                }
                try {
                    planning_data_str.vehicle_registration_number =     cursor.getString(cursor.getColumnIndex("vehicle_registration_number"));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers vehicle_registration_number Exception = " + ex.getLocalizedMessage());
                }
                try {
                    planning_data_str.CardOwnerFirstName =     cursor.getString(cursor.getColumnIndex("CardOwnerFirstName"));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + ex.getLocalizedMessage());
                }
                try {
                    planning_data_str.CardOwnerLastName =     cursor.getString(cursor.getColumnIndex("CardOwnerLastName"));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerLastName Exception = " + ex.getLocalizedMessage());
                }
                try {
                    planning_data_str.CardOwnerAlias =     cursor.getString(cursor.getColumnIndex("CardOwnerAlias"));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerAlias Exception = " + ex.getLocalizedMessage());
                }
                try {
                    planning_data_str.CardOwnerBirthday =     CAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("CardOwnerBirthday")));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerBirthday Exception = " + ex.getLocalizedMessage());
                }



                try {
                    // statement and staff are stored as enum constant names. Text that matches no
                    // constant, or a null value, throws and leaves the field unset.
                    planning_data_str.statement =     StatementType.valueOf(cursor.getString(cursor.getColumnIndex("statement")));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers statement Exception = " + ex.getLocalizedMessage());
                }

                try {
                    planning_data_str.staff =     DriverEvent.StaffType.valueOf(cursor.getString(cursor.getColumnIndex("staff")));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers staff Exception = " + ex.getLocalizedMessage());
                }

                try {
                    planning_data_str.simulation_id =     cursor.getInt(cursor.getColumnIndex("simulation_id"));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers simulation_id Exception = " + ex.getLocalizedMessage());
                }


                planning_data_str_list.add(planning_data_str);
            } while (cursor.moveToNext());
        }
        IsDBBusy=false;
        // The flag is cleared, then the worker is woken, because it skips the queue while a read
        // holds IsDBBusy.
        Waitfornewdata.release();

        if (planning_data_str_list.size()==0){
            return null;
        }

        return planning_data_str_list;

    }
    /**
     * The same latest-date query as get_planning_data_of_drivers, limited to rows whose card_id or
     * plate appears among the non-deleted favorites keys. This works because that key column holds
     * either kind of value. The result has the same columns and order, and an empty result also
     * becomes null.
     */
    public ArrayList<Planning_data_str> get_filtered_planning_data_of_drivers() {


        String sql = "select pl2.card_id, pl2.date, pl2.vehicle_registration_number, pl2.CardOwnerFirstName, pl2.CardOwnerLastName, pl2.CardOwnerAlias, pl2.CardOwnerBirthday, pl2.statement, pl2.staff,";
        sql = sql.concat(" pl2.simulation_id");

        sql = sql.concat(" from");

        sql = sql.concat(" (select vehicle_registration_number,max(date) as date");
        sql = sql.concat(" from planning");
        sql = sql.concat(" group by vehicle_registration_number) result");

        sql = sql.concat(" join planning pl2");
        sql = sql.concat(" on result.vehicle_registration_number=pl2.vehicle_registration_number and result.date<=pl2.date");
        sql = sql.concat(" where pl2.card_id in (select Card_id_vehicle_registration_number from favorites where deleted_at is null) or pl2.vehicle_registration_number in (select Card_id_vehicle_registration_number from favorites where deleted_at is null)");
        sql = sql.concat(" order by pl2.vehicle_registration_number,pl2.statement desc");
        while(IsDBBusy==true)
        {
            try {
                Waitfree.tryAcquire(100L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        IsDBBusy=true;
        Planning_data_str planning_data_str=null;
        ArrayList<Planning_data_str> planning_data_str_list=new ArrayList<Planning_data_str>();
        Cursor cursor = null;

        cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                planning_data_str=new Planning_data_str();

                try {
                    planning_data_str.card_id = cursor.getString(cursor.getColumnIndex("card_id"));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers card_id Exception = " + ex.getLocalizedMessage());
                }

                try {
                    planning_data_str.date = CAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("date")));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers date Exception = " + ex.getLocalizedMessage());
                }

                try {
                    planning_data_str.vehicle_registration_number =     cursor.getString(cursor.getColumnIndex("vehicle_registration_number"));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers vehicle_registration_number Exception = " + ex.getLocalizedMessage());
                }

                try {
                    planning_data_str.CardOwnerFirstName =     cursor.getString(cursor.getColumnIndex("CardOwnerFirstName"));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + ex.getLocalizedMessage());
                }
                try {
                    planning_data_str.CardOwnerLastName =     cursor.getString(cursor.getColumnIndex("CardOwnerLastName"));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerLastName Exception = " + ex.getLocalizedMessage());
                }
                try {
                    planning_data_str.CardOwnerAlias =     cursor.getString(cursor.getColumnIndex("CardOwnerAlias"));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerAlias Exception = " + ex.getLocalizedMessage());
                }
                try {
                    planning_data_str.CardOwnerBirthday =     CAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("CardOwnerBirthday")));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerBirthday Exception = " + ex.getLocalizedMessage());
                }



                try {
                    planning_data_str.statement =     StatementType.valueOf(cursor.getString(cursor.getColumnIndex("statement")));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers statement Exception = " + ex.getLocalizedMessage());
                }

                try {
                    planning_data_str.staff =     DriverEvent.StaffType.valueOf(cursor.getString(cursor.getColumnIndex("staff")));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers staff Exception = " + ex.getLocalizedMessage());
                }

                try {
                    planning_data_str.simulation_id =     cursor.getInt(cursor.getColumnIndex("simulation_id"));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers simulation_id Exception = " + ex.getLocalizedMessage());
                }
                planning_data_str_list.add(planning_data_str);
            } while (cursor.moveToNext());
        }
        IsDBBusy=false;
        Waitfornewdata.release();

        if (planning_data_str_list.size()==0){
            return null;
        }

        return planning_data_str_list;
    }
    /**
     * Lists the non-deleted favorites ordered by key and then by owner names. The key is copied
     * into both card_id and vehicle_registration_number, because a favorite can be either a plate
     * or a card id. Date, statement, staff and simulation_id are not set. An empty table returns
     * null.
     */
    public ArrayList<Planning_data_str> get_filter(){

        while(IsDBBusy==true)
        {
            try {
                Waitfree.tryAcquire(100L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        IsDBBusy=true;


        Planning_data_str planning_data_str=null;
        ArrayList<Planning_data_str> planning_data_str_list=new ArrayList<Planning_data_str>();
        Cursor cursor = null;

        String sql_SELECT_FROM_Numberplates = "select * from favorites where deleted_at is null order by Card_id_vehicle_registration_number,CardOwnerLastName,CardOwnerFirstName,CardOwnerBirthday";

        cursor = db.rawQuery(sql_SELECT_FROM_Numberplates, null);

        if (cursor.moveToFirst()) {
            do {
                planning_data_str=new Planning_data_str();

                try {
                    planning_data_str.vehicle_registration_number =
                    planning_data_str.card_id = cursor.getString(cursor.getColumnIndex("Card_id_vehicle_registration_number"));

                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers card_id Exception = " + ex.getLocalizedMessage());
                }



                try {
                    planning_data_str.CardOwnerFirstName =     cursor.getString(cursor.getColumnIndex("CardOwnerFirstName"));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + ex.getLocalizedMessage());
                }
                try {
                    planning_data_str.CardOwnerLastName =     cursor.getString(cursor.getColumnIndex("CardOwnerLastName"));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerLastName Exception = " + ex.getLocalizedMessage());
                }
                try {
                    planning_data_str.CardOwnerAlias =     cursor.getString(cursor.getColumnIndex("CardOwnerAlias"));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerAlias Exception = " + ex.getLocalizedMessage());
                }
                try {
                    planning_data_str.CardOwnerBirthday =     CAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("CardOwnerBirthday")));
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerBirthday Exception = " + ex.getLocalizedMessage());
                }


                planning_data_str_list.add(planning_data_str);
            } while (cursor.moveToNext());
        }
        IsDBBusy=false;
        Waitfornewdata.release();

        if (planning_data_str_list.size()==0){
            return null;
        }

        return planning_data_str_list;

    }
    /**
     * Null or blank input is ignored. The plate is trimmed and its single quotes doubled before it
     * is put into the literal. INSERT OR REPLACE on the UNIQUE key replaces an existing row with
     * the same key, so names stored earlier for that key become null.
     */
    public void insertNumberplate_into_favorites(String Numberplate){
        if (Numberplate==null){
            return;
        }
        if (Numberplate.trim().equals("")){
            return;
        }
        SQLQUEUE_add("INSERT OR REPLACE INTO `favorites` (Card_id_vehicle_registration_number) values ('@Card_id_vehicle_registration_number')".replace("@Card_id_vehicle_registration_number", Numberplate.trim().replace("'", "''")));

    }
    /**
     * Removes the row physically instead of setting deleted_at. The key is trimmed and
     * quote-escaped the same way as on insert so it matches the stored value.
     */
    public void delete_favorites(String Numberplate){
        if (Numberplate==null){
            return;
        }
        if (Numberplate.trim().equals("")) {
            return;
        }
        String sql="Delete from `favorites` where Card_id_vehicle_registration_number='@Card_id_vehicle_registration_number'";

        SQLQUEUE_add(sql.replace("@Card_id_vehicle_registration_number", Numberplate.trim().replace("'", "''")));
    }
    /**
     * Stores a driver under the card id, which is not trimmed here, together with the trimmed
     * names. A null name, alias or card_id throws a NullPointerException to the caller before
     * anything is queued. A second insert with the same card id replaces the first row.
     */
    public void insert_driver_into_favorites(Planning_data_str planning_data_str){

        if (planning_data_str==null){
            return;
        }
        String sql="";
        sql="INSERT OR REPLACE INTO `favorites` (Card_id_vehicle_registration_number,CardOwnerFirstName,CardOwnerLastName,CardOwnerAlias,CardOwnerBirthday)";
        sql=sql.concat(" values ('@Card_id_vehicle_registration_number','@CardOwnerFirstName','@CardOwnerLastName','@CardOwnerAlias','@CardOwnerBirthday')");
        sql=sql.replace("@Card_id_vehicle_registration_number",planning_data_str.card_id.replace("'", "''"));
        sql=sql.replace("@CardOwnerFirstName",planning_data_str.CardOwnerFirstName.trim().replace("'", "''"));
        sql=sql.replace("@CardOwnerLastName",planning_data_str.CardOwnerLastName.trim().replace("'", "''"));
        sql=sql.replace("@CardOwnerAlias",planning_data_str.CardOwnerAlias.trim().replace("'", "''"));
        sql=sql.replace("@CardOwnerBirthday",CAccessories.DatetoyyyyMMddHHmmsstoDatabase(planning_data_str.CardOwnerBirthday));

        SQLQUEUE_add(sql);
    }

    /**
     * Looks up a stored voice with bound parameters on the caller's thread. Stored text has its
     * doubled quotes removed and the argument has all single quotes removed, so both sides match.
     * For example, Save_voice stores it's as it''s, REPLACE turns that into its, and the argument
     * it's also becomes its. A null text, language or gender throws before the busy flag is taken.
     * If several rows match, the last one's blob is returned. With no match, null is returned.
     */
    public String get_voice(String text, String language, Gender gender, Integer speaking_rate){
        String sql="select voice from text_to_speech where language=? and REPLACE(text,\"''\",\"\")=? and gender=? and speaking_rate=?";
        String[] selectionArgs = new String[]{
                language.trim(),
                text.replace("'",""),
                gender.name(),
                String.valueOf(speaking_rate)
        };
        
        while(IsDBBusy==true)
        {
            try {
                Waitfree.tryAcquire(100L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        IsDBBusy=true;


        Planning_data_str planning_data_str=null;
        String VoiceBase64EncodedString = null;
        Cursor cursor = db.rawQuery(sql, selectionArgs);

        if (cursor.moveToFirst()) {
            do {
                planning_data_str=new Planning_data_str();
                try {
                    byte [] voice = cursor.getBlob(cursor.getColumnIndex("voice"));
                    // The blob holds the bytes Save_voice took from the encoded string, and they
                    // are turned back into a String using the platform default charset.
                    VoiceBase64EncodedString = new String(voice);
                } catch (Exception ex) {
                    myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + ex.getLocalizedMessage());
                }
            } while (cursor.moveToNext());
        }

        IsDBBusy=false;
        // Releases both semaphores: one wakes the worker for statements queued during the read,
        // the other frees any caller polling on Waitfree.
        Waitfornewdata.release();
        Waitfree.release();

        return VoiceBase64EncodedString;
    }

    /**
     * Writes the voice directly on the caller's thread instead of through the queue, after waiting
     * for IsDBBusy to clear. If the object is destroyed during that wait, it returns without
     * saving. A null voice is ignored. Failures while compiling or executing the statement are
     * only logged, and the flag and Waitfree are released in every case after the wait.
     */
    public void Save_voice(VoiceStr voice) {
        if (voice == null){
            return;
        }

        if (IsDBBusy==true)
        {
            do {
                if (ManageDDDDataBase_Is_Destroyed == true) {
                    return;
                }
                try {
                    Waitfree.tryAcquire(100L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (IsDBBusy==true);
        }
        IsDBBusy=true;


        String Sql_insert="";
        try {


            Sql_insert = "Insert or Replace into @TableName (text, language, gender, speaking_rate,voice) values (?,?,?, ?,?)";
            Sql_insert = Sql_insert.replace("@TableName","`text_to_speech`");

            myLog(Sql_insert);
            SQLiteStatement   insertStmt = db.compileStatement(Sql_insert);


            insertStmt.clearBindings();
            // Single quotes are doubled even though the values are bound. The stored text is
            // compared through REPLACE in get_voice, which removes exactly those doubled quotes.
            insertStmt.bindString(1, voice.text.replace("'","''"));
            insertStmt.bindString(2, voice.language);
            insertStmt.bindString(3, voice.gender.name());
            insertStmt.bindLong(4, voice.speaking_rate);
            // The encoded string is stored as a blob of its bytes in the platform default charset.
            // get_voice turns them back the same way.
            insertStmt.bindBlob(5, voice.voice_base64EncodedString.getBytes());
            insertStmt.executeInsert();

        }
        catch (Exception ex) {
            myLogError(group, "2. SaveNewFirmware Exception = " + ex.getLocalizedMessage());
        }

        IsDBBusy=false;

        Waitfree.release();
    }

    /**
     * Keeps a single is_voice_exist config row, whatever the language, with content in the form
     * language;1 or language;0, for example en;1. The global fields are updated at once. A null
     * language is ignored. A null is_voice_exist throws while unboxing, after the delete has been
     * queued and the globals set.
     */
    public void SAVE_Is_voice_exist(String language, Boolean is_voice_exist) {
        if (language==null){
            return;
        }
        String Sql="";
        Sql = "Delete from '@TableName' where Name='@Name'";
        Sql = Sql.replace("@TableName", "config");
        Sql = Sql.replace("@Name", "is_voice_exist");
        SQLQUEUE_add(Sql);
        String Sql_insert = "Insert into '@TableName' (Name, Content, Deleted) values ('@Name','@Content', 0)";
        Sql_insert = Sql_insert.replace("@TableName", "config");
        Sql_insert = Sql_insert.replace("@Name", "is_voice_exist");
        CGlobalDatas.is_voice_exist = is_voice_exist;
        CGlobalDatas.voice_language = language;
        Sql_insert = Sql_insert.replace("@Content", CGlobalDatas.voice_language.concat(";").concat(is_voice_exist?"1":"0"));
        SQLQUEUE_add(Sql_insert);
    }

    // Background worker that executes the queued SQL statements
    class DbInsertUpdate extends Thread {
        /**
         * Loop-control flag for run(). It is cleared by the interrupt() override so the loop stops
         * even if the interrupt arrives while a statement is executing instead of during a wait.
         */
        Boolean DbInsertUpdateIsWorking =true;
        /**
         * The flag is cleared before super.interrupt(). A thread woken from tryAcquire by the
         * interrupt then catches the exception, continues, and sees the flag false at the loop
         * check.
         */
        @Override
        public void interrupt() {
            DbInsertUpdateIsWorking =false;
            super.interrupt();
        }

        /**
         * Each pass returns if the object is destroyed. While a reader holds IsDBBusy, or while
         * the queue is empty, it waits up to 30 seconds for a Waitfornewdata permit. Otherwise it
         * drains the queue while holding the busy flag.
         */
        @Override
        public void run() {
            String Sql="";
            while (DbInsertUpdateIsWorking){
                if (ManageDDDDataBase_Is_Destroyed==true)
                {
                    return;
                }
                if ((SQLQUEUE==null)||(IsDBBusy==true))
                {
                    try {
                        Waitfornewdata.tryAcquire(30L, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                    if (SQLQUEUE.size()>0)
                    {
                        // The busy flag stays set for the whole drain, so readers and Save_voice
                        // wait. Statements added during the drain are picked up by the same
                        // do-while loop, because the loop re-checks the queue size.
                        IsDBBusy=true;
                        do {// drain the queue, one statement at a time
                            if (ManageDDDDataBase_Is_Destroyed==true)
                            {
                                return;
                            }
                            Sql="";
                            try {
                                if (SQLQUEUE.size()>0) {

                                    // Only this thread polls the queue, so a size above zero means
                                    // the poll returns a string. The trailing "; " ends the single
                                    // statement passed to execSQL.
                                    Sql = Sql.concat(((String) SQLQUEUE.poll())).concat("; ");

                                }
                            }
                            catch (Exception ex){
                                myLogError(group, "DbInsertUpdateIsWorking 1. exception = " + ex.getMessage() +" SQLQUEUE.size = "+SQLQUEUE.size());
                            }
                            try {
                                db.execSQL(Sql);
                            } catch (Exception ex){
                                String Exception_message=ex.getMessage();
                                // A failing statement is dropped and draining goes on.
                                // UNIQUE-constraint failures and exceptions without a message are
                                // not logged. Other failures are logged together with the
                                // statement text.
                                if ((Exception_message!= null) && (Exception_message.indexOf("UNIQUE constraint")<0)){
                                    myLogError(group, "DbInsertUpdate 2. exception = " + ex.getMessage() + " Sql = " + Sql);
                                }
                            }
                        } while (SQLQUEUE.size()>0);
                        // Released once per completed drain, before the busy flag clears. A caller
                        // waiting in insert_planning_datas wakes here once its batch and
                        // everything queued before it has run.
                        Waitfree.release();
                        IsDBBusy=false;
                    }
                    else {
                        // Empty queue: idle for up to 30 seconds, or until SQLQUEUE_add or a
                        // finished reader releases a permit.
                        try {
                            Waitfornewdata.tryAcquire(30L, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

            }
        }
    }
    /**
     * Debug-only Logcat output at error level under this class's tag. Nothing is written to the
     * CAccessories log.
     */
    private void myLoge(String message){
        if (debug==false){
            return;
        }
        myLoge(group,message);
    }

    private void myLoge(String group, String message){
        if (debug==false){
            return;
        }
        Log.e(group, message);

    }
    /**
     * Debug-only. It writes to Logcat at error level and also to the CAccessories log.
     */
    private void myLog(String message){
        if (debug==false){
            return;
        }
        myLog(group,message);
    }

    private void myLog(String group, String message){
        if (debug==false){
            return;
        }
        Log.e(group, message);
        CAccessories.myLog(group, message);
    }
    /**
     * Writes to Logcat and the CAccessories log whatever the debug setting, under this class's
     * tag.
     */
    private void myLogAlways(String message){
        myLogAlways(group,message);
    }

    private void myLogAlways(String group, String message){
        Log.e(group, message);
        CAccessories.myLog(group, message);
    }

    /**
     * Always logs. The tag gets an "_error" suffix so these entries can be separated from normal
     * log lines under the same group name.
     */
    private void myLogError(String group, String message){
        String local_group = group + "_error";
        Log.e(local_group, message);
        CAccessories.myLog(local_group, message);

    }
}
