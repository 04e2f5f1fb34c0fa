/*
 * Keeps the app's SQLite store of compressed tachograph files and their upload state, firmware
 * images, key/value settings, calendar deadlines and raw data, and mirrors much of it into
 * CGlobalDatas fields. The constructor opens or creates the database file, creates or migrates the
 * tables, prunes old files, loads settings into globals and then starts the DbInsertUpdate thread.
 * Most writes go into the static SQLQUEUE, either as plain SQL strings or as
 * statement-plus-arguments arrays built by enqueue, and that thread runs them in FIFO order. Most
 * reads and a few direct writes coordinate with it through the static IsDBBusy flag: each waits
 * for the flag to clear, sets it, does its work and clears it again. OnDestroy stops the thread
 * before closing the connection, and the static ManageDDDDataBase_Is_Destroyed flag makes waiting
 * loops give up.
 */
package eu.renvirel.stygy.commonlibrary.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.DataTransferStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.DataTransferType;
import eu.renvirel.stygy.commonlibrary.CGlobals.DeadlineOfTachographDownloadStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.DownloaderConfigurationStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.FilesStatementStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.GoogleCalendarStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.Trep02;
import eu.renvirel.stygy.commonlibrary.CGlobals.TriState;
import eu.renvirel.stygy.commonlibrary.CGlobals.YoutubeSwitcherStr;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors;
import eu.renvirel.stygy.commonlibrary.CInternet.CToolJson;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Call OnDestroy before dropping an instance, because it stops the worker and closes db. The
 * queue, the busy flag, the destroyed flag and the worker reference are static, so a second
 * instance created while the first is alive shares them and overwrites them.
 */
public class ManageDataBase {
    Context context=null;
    /**
     * Receives the notifications sent by sendmessagetoservice, whose Message.what is a
     * CGlobalHandlerTypes ordinal. The constructor may already post to it, so it must be usable
     * before construction.
     */
    android.os.Handler AETRService=null;
    /**
     * Opened by the constructor and closed by OnDestroy. It stays null if opening throws.
     * GetFirmwareCode and GetStatement test it for null, and the other methods call it directly.
     */
    SQLiteDatabase db=null;

    /**
     * Static handle on the running worker, kept so that OnDestroy can interrupt it and wait for it
     * to end. It is replaced each time a constructor reaches the point where the worker starts.
     */
    static DbInsertUpdate dbInsertUpdate = null;
    /**
     * Set by OnDestroy and cleared by the constructor. Wait loops, cursor loops and the worker
     * test it, so they return instead of using a closed connection.
     */
    static Boolean ManageDDDDataBase_Is_Destroyed = false;
    /**
     * Gates myLog and myLoge. While it is false, only myLogAlways and CAccessories.myLogError
     * produce output.
     */
    Boolean debug = false;
    /**
     * Cooperative lock around db. A holder sets it to true after seeing it false, and clears it
     * when done. The worker holds it while draining the queue, so readers that respect it wait
     * until the drain ends.
     */
    static Boolean IsDBBusy = false;
    /**
     * Holds either a String, which runs as it is, or an Object[] from enqueue with the SQL at
     * index 0 and the bind arguments after it. Entries run in insertion order, and the
     * delete-then-insert pairs in the SAVE methods rely on that order.
     */
    static ConcurrentLinkedQueue SQLQUEUE = new ConcurrentLinkedQueue<String>();
    /**
     * Log tag used by myLog, myLogAlways and the CAccessories.myLogError calls.
     */
    String group = "ManageDataBase";
    static Boolean ShouldUploadDdd = false;

    /**
     * Construction does blocking I/O on the calling thread: it opens the file, creates tables,
     * prunes old files and loads settings, then starts the worker. Any exception is logged. If it
     * happens before the worker starts, queued statements stay waiting in SQLQUEUE.
     */
    public ManageDataBase(Context _context,Handler service) {
        this.context=_context;
        this.AETRService=service;
        // These flags are static and may still hold values from an earlier instance. Clearing them
        // lets waiting loops and the new worker run after an earlier OnDestroy set the destroyed
        // flag.
        ShouldUploadDdd = false;
        ManageDDDDataBase_Is_Destroyed = false;
        IsDBBusy = false;
        try {
            String path = CAccessories.AETRControlfolder.concat("/");
            myLog("start minim ManageDDDDataBase path = " + path + " DatabaseName = " + DatabaseConstant.DatabaseName);;
            // When the global asks for a reset, the old file and all logs are removed before
            // opening. CREATE_IF_NECESSARY then makes a new empty database, and every table below
            // starts empty.
            if (CGlobalDatas.deletedDataBase) {
                File databses = new File(path.concat(DatabaseConstant.DatabaseName));
                databses.delete();
                CAccessories.deleteAllLog();
            }

            // CREATE_IF_NECESSARY creates the file when it is absent. Every CREATE statement below
            // uses IF NOT EXISTS, so running the constructor on an existing database keeps its
            // rows.
            db = SQLiteDatabase.openDatabase(path.concat(DatabaseConstant.DatabaseName), null, SQLiteDatabase.CREATE_IF_NECESSARY);

            // dddfile stores only the compressed file bytes. Each dddfile_info row points to its
            // blob through dddfileId, and the joins, prunes and deletes in this class go through
            // that link.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'dddfile'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'file' Blob )");

            // One metadata row per saved file. OriginalFileSize holds the uncompressed length
            // needed to decompress the blob. NoUploadAttemp orders retries, UploadWasSuccessful
            // marks finished uploads, and UploadError holds the last error text, which
            // GetStatement shows.
            String SQl = "CREATE TABLE IF NOT EXISTS 'dddfile_info'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
                    " 'CardId' CHAR(22) NOT NULL DEFAULT (''), 'NumberPlate' CHAR(16) NOT NULL DEFAULT (''), 'VehicleHostCountryCode' INTEGER NOT NULL DEFAULT (24)," +
                    " 'DriverFirstName' VARCHAR(36)  NOT NULL   DEFAULT ('')," +
                    " 'DriverSureName' VARCHAR(36)  NOT NULL   DEFAULT ('')," +
                    " 'FileType' CHAR(1) NOT NULL DEFAULT ('C')," +
                    " 'FileName' VARCHAR(64) NOT NULL DEFAULT ('')," +
                    " 'Extension' VARCHAR(32) NOT NULL DEFAULT ('.ddd')," +
                    " 'OriginalFileSize' INTEGER NOT NULL DEFAULT (0)," +
                    " 'CardWasRead' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00')," +
                    " 'FirstEvent' DateTime  NOT NULL  DEFAULT ('0000-00-00 00:00:00')," +
                    " 'LastEvent' DateTime  NOT NULL  DEFAULT ('0000-00-00 00:00:00')," +
                    " 'Treps' VARCHAR(100) DEFAULT (NULL)," +
                    " 'UploadedTime' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00')," +
                    " 'NoUploadAttemp' Integer NOT NULL DEFAULT (0)," +
                    " 'ShouldUpload' TINYINT(1) NOT NULL DEFAULT (0)," +
                    " 'UploadWasSuccessful' TINYINT(1) NOT NULL DEFAULT (0)," +
                    " 'UploadError' VARCHAR(20)  NOT NULL   DEFAULT ('')," +
                    " 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
                    " 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)," +
                    " 'dddfileId' Integer NOT NULL DEFAULT (0), " +
                    "`Generation` TINYINT(1) NOT NULL DEFAULT (1))";
            db.execSQL(SQl);


            // Key/value settings table. Name has no unique index, so each save queues a delete of
            // every row with that Name before its insert. INSERT OR REPLACE on its own would only
            // conflict on Id and would keep adding rows.
            SQl=

                    "CREATE TABLE IF NOT EXISTS 'config'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
                    "'Name' CHAR(45) NOT NULL DEFAULT (''), 'Content' CHAR(45) NOT NULL DEFAULT (''), " +
                    "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                    "'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";
            db.execSQL(SQl);

            // Holds the compressed firmware image, and originallength is the uncompressed size
            // that GetFirmwareCode passes to the decompressor. SaveNewFirmware drops and recreates
            // this table with its own copy of this statement, so a schema change must be made in
            // both places.
            SQl = "CREATE TABLE IF NOT EXISTS 'device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
                    "'version' Char(32) NOT NULL DEFAULT (''),'device_type' Char(10) NOT NULL DEFAULT ('front001'), " +
                    "'stability' Char(10) NOT NULL DEFAULT ('stable'), 'originallength' Integer NOT NULL DEFAULT (0)," +
                    " 'ChangingStatement' TINYINT(1) NOT NULL DEFAULT (0), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), " +
                    "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'firmware' Blob )";
            db.execSQL(SQl);

            // Records when firmware was last checked. SaveFirmwareCheckingtime queues a delete of
            // all rows before each insert, so the table normally holds one row.
            SQl = "CREATE TABLE IF NOT EXISTS 'Check_device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
                    "'version' Char(32) NOT NULL DEFAULT (''), 'device_type' Char(10) NOT NULL DEFAULT ('front001'), " +
                    "'stability' Char(10) NOT NULL DEFAULT ('alpha'), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP))";
            db.execSQL(SQl);

            SQl = "CREATE TABLE IF NOT EXISTS 'YoutubeSwitcher'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL," +
                    " `name` varchar(45) NOT NULL DEFAULT '', `link` varchar(45) NOT NULL DEFAULT '', `language` varchar(5) NOT NULL DEFAULT 'hu'," +
                    "  `voice` tinyint(1) NOT NULL DEFAULT '0',  `deleted` tinyint(1) NOT NULL DEFAULT '0'," +
                    "'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), `type` varchar(255) DEFAULT NULL)";
            db.execSQL(SQl);
            // Deadline rows keyed by card or vehicle and by CaseOfEvent. For vehicle events the
            // SureName column holds the number plate: Save_diary binds the plate there, and the
            // vehicle queries select surename as numberplate. An iCalUID of null means no calendar
            // event exists yet.
            SQl = "CREATE TABLE IF NOT EXISTS `Diary` (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, CardId CHAR (45)   NOT NULL DEFAULT ('')," +
                    " SureName CHAR (45)   NOT NULL DEFAULT (''), FirstName CHAR (45) NOT NULL DEFAULT ('')," +
                    " Birthday DATETIME  DEFAULT(null), CaseOfEvent CHAR (45) NOT NULL DEFAULT ('')," +
                    " VuGeneration TINYINT(1) NOT NULL DEFAULT (1),  LastUploadTime DATETIME DEFAULT(null), Deadline DATETIME DEFAULT(null)," +
                    "`iCalUID` CHAR(20) DEFAULT (null), Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), Deleted TINYINT (1) NOT NULL DEFAULT (0));";
            db.execSQL(SQl);

            // Because of this unique index, the replace into in Save_diary overwrites the existing
            // row with the same CardId, CaseOfEvent and SureName instead of adding a second
            // deadline.
            SQl = "CREATE UNIQUE INDEX IF NOT EXISTS `DiaryCardidCaseofeventDeadline` ON `Diary` (CardId,CaseOfEvent,SureName);";
            db.execSQL(SQl);


            SQl = "select  iCalUID from `Diary` limit 1";

            // Older databases lack the iCalUID column; add it when the probe query fails
            try {
                // The probe only needs to compile and run, so its cursor is closed at once.
                db.rawQuery(SQl, null).close();
            } catch (Exception se) {
                try {
                    SQl = "ALTER TABLE `Diary` ADD COLUMN `iCalUID` CHAR(20) DEFAULT (null)";
                    db.execSQL(SQl);
                    myLog("SQL_Update_iCalUID_Diary");
                } catch (Exception e) {
                    myLog("SQL_Update_iCalUID_Diary SQLiteAbortException = " + se.getMessage());
                }

            }


            // One row per calendar event id written through Update_Diary_iCalUID. Deleted_at stays
            // null while the event is live, and Delete_iCalUID sets it.
            SQl="create table if not EXISTS `iCalUID_Operations` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "`iCalUID` CHAR(20) NOT NULL  DEFAULT ('') , `Type` CHAR (5) NOT NULL DEFAULT ('Create')," +
                    "`Created_at` DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP),  `Deleted_at` DATETIME DEFAULT (NULL));";
            db.execSQL(SQl);

            // SQLite treats NULLs as distinct in unique indexes, so this index does not stop two
            // live rows with the same iCalUID. Update_Diary_iCalUID prevents that with NOT EXISTS
            // instead.
            SQl ="CREATE UNIQUE INDEX IF NOT EXISTS `iCalUID_Operations_iCalUID` ON `iCalUID_Operations` (iCalUID,Deleted_at);";
            db.execSQL(SQl);

            // The unique index below keeps one row per vehicle, and SaveDddFile uses REPLACE to
            // hold the latest read time for each vehicleid.
            SQl="CREATE TABLE IF NOT EXISTS 'vehiclelastreadanduploaded'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
                    "'vehicleid' CHAR(20) NOT NULL DEFAULT (''), 'lastuploadtime' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                    "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP));";

            db.execSQL(SQl);
            SQl="CREATE UNIQUE INDEX IF NOT EXISTS `vehicle_lastreadanduploaded`on `vehiclelastreadanduploaded` (`vehicleid`)";
            db.execSQL(SQl);

            // The blobs must be removed first, because this subquery finds them through the
            // dddfile_info rows that the next statement deletes. Pruning runs only while the table
            // has more than 20 rows, and that count covers the whole table, not what would remain.
            // With 25 rows of which 8 are over a year old, all 8 are removed and 17 remain.
            SQl="delete from dddfile where Id in (select dddfileId from dddfile_info where  datetime(created_at,'+12 month')<datetime('now') and (select count(*) from dddfile_info)>20)";
            db.execSQL(SQl);
            SQl="delete from dddfile_info where id in (select id from dddfile_info where  datetime(created_at,'+12 month')<datetime('now') and (select count(*) from dddfile_info)>20)";
            db.execSQL(SQl);


            // Holds one treps text per file. The unique index on dddfile_info_id makes the replace
            // into in SaveDddFile keep a single row per file, and GetStatement left-joins this
            // table.
            SQl="CREATE TABLE IF NOT EXISTS  `Treps`(`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "`dddfile_info_id` INTEGER NOT NULL DEFAULT (-1),`treps` varCHAR (250)  DEFAULT (NULL),Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP));";
            db.execSQL(SQl);

            SQl="CREATE UNIQUE INDEX  IF NOT EXISTS  `Treps_dddfile_info_id` ON `Treps` (dddfile_info_id);";
            db.execSQL(SQl);



            // The row whose Deleted is null is the current transfer setting. Save_DataTransfer
            // stamps the old row with today's date before inserting a new one, and GetDataTransfer
            // reads only the null row.
            SQl="CREATE TABLE IF NOT EXISTS `data_transfer`(`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " `Type` CHAR (5) NOT NULL DEFAULT ('Email'), `Content` CHAR (150)  DEFAULT (NULL), `Created` DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
                    "  `Deleted` DATETIME DEFAULT (NULL));";
            db.execSQL(SQl);

            SQl="CREATE UNIQUE INDEX IF NOT EXISTS data_transfer_type_deleted ON data_transfer (Type,Deleted);";
            db.execSQL(SQl);

            // Remembers the last attempt time for each vehicle. WasVehicleChecked compares it with
            // the past 24 hours, and VehicleChecked refreshes it.
            SQl="CREATE TABLE if not exists `vehiclelasttrytoreadtrep01` ( Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "vehicleid CHAR (20) NOT NULL DEFAULT (''), lasttrialtime DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                    "Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP) );";
            db.execSQL(SQl);

            SQl="CREATE UNIQUE INDEX IF NOT EXISTS vehiclelasttrytoreadtrep01_vehicleid ON vehiclelasttrytoreadtrep01 (vehicleid);";
            db.execSQL(SQl);



            // When this global is set, all raw data rows are discarded, and the statement below
            // recreates the table empty.
            if(CGlobalDatas.FormatParticio) {
                SQl="DROP TABLE IF EXISTS 'rowdata'";
                db.execSQL(SQl);
            }
            // Raw data store. SaveRowData appends rows, GetRowData returns the newest row whose
            // deleted_at is null, and the two DeleteRowData overloads soft-delete rows and later
            // purge them.
            SQl="CREATE TABLE if not EXISTS `rowdata`(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "'ddd_time' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'deleted_at' DateTime  DEFAULT (NULL), " +
                    "file BLOB, 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP));";
            db.execSQL(SQl);

            // Runs on its own thread and waits on IsDBBusy there, so the constructor does not
            // block on it.
            GetCheckedFirmwareVersion();
            // Reads ChangingStatement now. With an empty firmware table the global stays 0.
            BootLoaderStatement();

            // getYoutubeSwitcher returns null when there are no rows. It also sets
            // YoutubeSwitcher_Update_time from the rows it reads, and the age check below depends
            // on that value.
            CGlobalDatas.YoutubeSwitcher = getYoutubeSwitcher();

            if(CGlobalDatas.YoutubeSwitcher==null)
                sendmessagetoservice(CGlobalHandlerTypes.GetYoutubeSwitchers);
            else
            {

                myLog("YoutubeSwitcher size = " + CGlobalDatas.YoutubeSwitcher.size());
                if(CGlobalDatas.YoutubeSwitcher.size()==0)
                    sendmessagetoservice(CGlobalHandlerTypes.GetYoutubeSwitchers);
                else {


                    YoutubeSwitcherStr youtubeSwitcherStr=CGlobalDatas.YoutubeSwitcher.get(0);
                    // Asks the service for a fresh list when the current UTC time is after the
                    // stored update time shifted by datesAddDay with 7. Otherwise it only logs the
                    // stored time.
                    if(CAccessories.CalendarNowUTC().after(CAccessories.datesAddDay(CGlobalDatas.YoutubeSwitcher_Update_time, 7)))
                    {
                        sendmessagetoservice(CGlobalHandlerTypes.GetYoutubeSwitchers);
                        myLog("GetYoutubeSwitchers by internet after");

                    }
                    else
                        myLog("GetYoutubeSwitchers by internet before = " + CAccessories.DatetoyyyyMMddHHmmss(CGlobalDatas.YoutubeSwitcher_Update_time));

                }
            }

            // The three loads are wrapped together, so a failure here is logged and the worker is
            // still started.
            try
            {
                GetSettingsFromConfig();
                GetDataTransfer();
                // When DownloadFrimwareType is null, the call returns null, so this assignment
                // clears any version already held in the global.
                CGlobalDatas.Downloaded_firmware_version=GetDownloadedFirmwareVersion();

            }
            catch (Exception e)
            {
                myLog("Exception 1 = " + e.getLocalizedMessage());

            }

            try
            {
                // Falls back to the device locale's language code only when no language was set
                // before.
                if(CGlobalDatas.LocalLanguage==null)
                    CGlobalDatas.LocalLanguage = Locale.getDefault().getLanguage();

            }
            catch (Exception e){myLog("Exception 3 = " + e.getLocalizedMessage());}

            // The worker is started after all tables exist, so statements already in the static
            // queue run against the finished schema.
            dbInsertUpdate = new DbInsertUpdate();
            dbInsertUpdate.start();

        }
        catch (Exception e)
        {
            // Any failure above, including a failure to open the file, ends setup here. db may
            // then be null and the worker not started.
            CAccessories.myLogError(group, "ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }




    }
    /**
     * Stops the worker before closing db, so no queued statement runs on a closed connection.
     */
    public void OnDestroy()
    {
        if(dbInsertUpdate!=null)
        {
            // interrupt also clears DbInsertUpdateIsWorking. A drain already in progress keeps
            // running until the queue is empty, because the flag is tested only between drains.
            // Entries added after the worker stops stay in the static queue.
            dbInsertUpdate.interrupt();

            // Polls every half second instead of joining, and continues only after run has exited.
            while (dbInsertUpdate.isAlive())
            {
                try {Thread.sleep(500);} catch (InterruptedException e) {e.printStackTrace();}
            }
            dbInsertUpdate=null;
        }
        // Set after the worker is gone, so any method still waiting on IsDBBusy returns null or
        // false instead of using the closed connection.
        ManageDDDDataBase_Is_Destroyed = true;
        try {if(db!=null) db.close();} catch (Exception e){}
        System.gc();
    }


    /**
     * Returns the stored image for Downloaded_firmware_version, decompressed and padded to 64-byte
     * blocks. It returns null when no row matches, when decompression fails, or when four attempts
     * in a row throw.
     */
    public byte[] GetFirmwareCode()

    {
        myLogAlways("Start GetFirmware");
        byte ChangingFirmware[];
        ChangingFirmware=null;
        if(db==null ) return null;

        // This wait has no destroyed check, so it keeps waiting for as long as another holder
        // keeps the flag.
        if(IsDBBusy)
        {
            do
            {
                try {Thread.sleep(100);} catch (InterruptedException e) {CAccessories.myLogError(group, "1.GetFirmware Exception = " + e.getLocalizedMessage());}
            }
            while (IsDBBusy);
        }
        IsDBBusy = true;

        // Counts attempts that throw. The counter drops to 3, 2, 1 and then 0, so the fourth
        // exception in a row returns null, and each failure first pauses one second.
        int repeats=4;
        String Sql = "";
        do
        {
            try
            {
                Sql = "SELECT originallength,firmware FROM 'device_firmware' where version=?";

                byte firmware[]=null;
                int 	originallength = 0;

                // The version comes from the global set by GetDownloadedFirmwareVersion or
                // SaveNewFirmware. A version with no row gives an empty cursor.
                Cursor cursor = db.rawQuery(Sql, new String[]{CGlobalDatas.Downloaded_firmware_version});

                if (cursor.moveToFirst())
                {
                    // The stored length must equal the uncompressed size, which is how
                    // SaveNewFirmware writes it. A read failure leaves the length at 0.
                    try {originallength = (int)(cursor.getLong(0));}
                    catch (Exception e1) {CAccessories.myLogError(group, "2.GetFirmware Exception = " + e1.getLocalizedMessage());}
                    try {firmware = CCompressData.DecompessData(cursor.getBlob(1),originallength);}catch (Exception e) {CAccessories.myLogError(group, "3.GetFirmware Exception = " + e.getLocalizedMessage());}
                }
                cursor.close();

                // A missing row or a failed decompression ends the method here without retrying,
                // releasing the flag first.
                if(firmware==null)
                {

                    myLog("firmware==null");
                    IsDBBusy = false;
                    return ChangingFirmware;
                }

                // Pad the image to a multiple of 64 bytes with 0xFF
                int reminder=(firmware.length%64);
                // Example: a 1000-byte image gives a remainder of 40 and a base of 960, so the
                // length becomes 1024 and bytes 1000 to 1023 stay 0xFF. A 1024-byte image gets no
                // padding, and an empty image gives an empty array.
                int length=((firmware.length/64)*64);

                if(reminder!=0) length+=64;
                ChangingFirmware=new byte[length];
                Arrays.fill(ChangingFirmware, (byte) 0xFF);
                System.arraycopy(firmware, 0, ChangingFirmware, 0, firmware.length);
                IsDBBusy = false;
                myLogAlways("ChangingFirmware is ready");
                return ChangingFirmware;
            }
            catch (Exception e){CAccessories.myLogError(group, "4.GetFirmware Exception = " + e.getLocalizedMessage() +" " + Sql);}
            try {Thread.sleep(1000);} catch (InterruptedException e) {}
            if(--repeats<=0) {IsDBBusy = false;return null;}
        }
        while (true);
    }


    /**
     * Records that the server was checked for this version. Both statements go through the queue,
     * so the delete of all rows runs before the insert, and Created receives CURRENT_TIMESTAMP as
     * the check time. The stability is written as stable, the value getCheckedFirmwareVersion
     * filters on. Nothing is written when version or DownloadFrimwareType is null.
     */
    public void SaveFirmwareCheckingtime(String version)
    {
        if(version==null)   return;
        if(CGlobalDatas.DownloadFrimwareType==null)   return;

        String Sql="delete  from 'Check_device_firmware'";
        SQLQUEUE.add(Sql);
        Sql = "Insert into 'Check_device_firmware' ('version' ,'device_type', 'stability') values (? ,?, ?)";
        myLog("SaveFirmwareCheckingtime Sql = " + Sql);
        enqueue(Sql, version, CGlobalDatas.DownloadFrimwareType, "stable");

    }


    /**
     * Loads the last recorded check and the newest stored firmware version into globals, and
     * returns the check time. It returns null when the device type is unknown, when no check row
     * exists, or when OnDestroy runs during the wait.
     */
    public Calendar getCheckedFirmwareVersion()
    {
        // Cleared first, so a missing row gives null both in the global and in the return value.
        CGlobalDatas.Checked_device_firmware_time=null;
        if(CGlobalDatas.DownloadFrimwareType==null) return null;

        if(IsDBBusy)
        {
            do
            {
                if (ManageDDDDataBase_Is_Destroyed) return null;

                try {Thread.sleep(100);} catch (InterruptedException e) {CAccessories.myLogError(group, "1.GetFirmware Exception = " + e.getLocalizedMessage());}
            }
            while (IsDBBusy);
        }
        myLog("getCheckedFirmwareVersion");
        IsDBBusy = true;

        // The device type and stability are spliced in as quoted literals. Only the newest row by
        // id is read, so each of the loops below runs at most once.
        String  Sql = "select version,Created from 'Check_device_firmware' where device_type='@device_type' and stability='@stability' order by id desc limit 1";
        Sql= Sql.replace( "@device_type", CGlobalDatas.DownloadFrimwareType);
        Sql= Sql.replace( "@stability", "stable");
        myLog("getCheckedFirmwareVersion SQL = " + Sql );
        Cursor    cursor = db.rawQuery(Sql, null) ;
        if (cursor.moveToFirst())
        {
            do
            {
                if (ManageDDDDataBase_Is_Destroyed) return null;
                try {CGlobalDatas.Checked_device_firmware_version=cursor.getString(cursor.getColumnIndex("version"));
                    myLog("Checked_device_firmware_version = " + CGlobalDatas.Checked_device_firmware_version );}catch(Exception e) { CAccessories.myLogError(group, "1.GetCheckedFirmwareVersion Exception = " + e.getLocalizedMessage()+ " SQL = " + Sql);}
                try {CGlobalDatas.Checked_device_firmware_time=CAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("Created")));
                    myLog( " MSettings.Checked_device_firmware_time = " + CAccessories.DatetoyyyyMMddHHmmss(CGlobalDatas.Checked_device_firmware_time));}catch(Exception e){ CAccessories.myLogError(group, "2.GetCheckedFirmwareVersion Exception = " + e.getLocalizedMessage());}
            }
            while (cursor.moveToNext());
            cursor.close();
        }

        // The same lookup as GetDownloadedFirmwareVersion, repeated here to refresh
        // Downloaded_firmware_version inside the same locked section.
        Sql = "select version  from 'device_firmware' where device_type='@device_type' and stability='@stability' order by id desc limit 1";
        Sql= Sql.replace( "@device_type", CGlobalDatas.DownloadFrimwareType);
        Sql= Sql.replace( "@stability", "stable");
        cursor = db.rawQuery(Sql, null) ;
        if (cursor.moveToFirst())
        {
            do
            {
                if(ManageDDDDataBase_Is_Destroyed) return null ;
                try {CGlobalDatas.Downloaded_firmware_version=cursor.getString(cursor.getColumnIndex("version"));
                    myLog(" Downloaded_firmware_version = " + CGlobalDatas.Downloaded_firmware_version);}catch(Exception e) { CAccessories.myLogError(group, "3.GetCheckedFirmwareVersion Exception = " + e.getLocalizedMessage());}
            }
            while (cursor.moveToNext());
            cursor.close();
        }
        IsDBBusy = false;

        return CGlobalDatas.Checked_device_firmware_time;

    }

    /**
     * Returns the version of the newest stable firmware row for DownloadFrimwareType and also
     * stores it in the global. It returns null when the type is unknown or no row exists, and in
     * that case the global is left unchanged.
     */
    public String GetDownloadedFirmwareVersion()
    {
        if(CGlobalDatas.DownloadFrimwareType==null) return null;
        if(IsDBBusy)
        {
            do
            {

                try {Thread.sleep(100);} catch (InterruptedException e) {CAccessories.myLogError(group, "1.GetDownloadedFirmwareVersion Exception = " + e.getLocalizedMessage());}
            }
            while (IsDBBusy);
        }
        IsDBBusy = true;
        String downloaded_firmware_version=null;
        String  Sql = "select version  from 'device_firmware' where device_type='@device_type' and stability='@stability' order by id desc limit 1";
        Sql= Sql.replace( "@device_type", CGlobalDatas.DownloadFrimwareType);
        Sql= Sql.replace( "@stability", "stable");
        myLog("GetDownloadedFirmwareVersion SQL = " + Sql );
        Cursor    cursor = db.rawQuery(Sql, null) ;
        if (cursor.moveToFirst())
        {
            do
            {
                try {downloaded_firmware_version=cursor.getString(cursor.getColumnIndex("version"));
                    CGlobalDatas.Downloaded_firmware_version = downloaded_firmware_version; } catch(Exception e) { CAccessories.myLogError(group, "3.GetDownloadedFirmwareVersion Exception = " + e.getLocalizedMessage());}
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        IsDBBusy = false;

        if(downloaded_firmware_version!=null)
            myLog("Downloaded_firmware_version = " + downloaded_firmware_version);


        return downloaded_firmware_version;

    }

    /**
     * Runs getCheckedFirmwareVersion on a new thread. Its return value is discarded, so only the
     * globals it sets are used.
     */
    private void GetCheckedFirmwareVersion() {
        new Thread(new Runnable() {
            public void run() {
                getCheckedFirmwareVersion();

            }
        }).start();

    }

    /**
     * Replaces the stored firmware on a background thread, and this method returns at once.
     * Downloaded_firmware_version changes only after the insert has run on that thread.
     */
    public void SaveNewFirmware(final CToolJson.FirmwareStr firmware)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                if(firmware==null) return;
                myLog("firmware " + firmware.version);
                String Sql ="";

                if (IsDBBusy)
                {
                    do
                    {
                        // Gives up without writing if OnDestroy runs while this thread waits for
                        // the flag.
                        if (ManageDDDDataBase_Is_Destroyed) return;

                        try {Thread.sleep(100);} catch (InterruptedException e) {}
                    }
                    while (IsDBBusy);
                }
                IsDBBusy=true;

                try
                {
                    // Dropping and recreating the table leaves at most one firmware row, so
                    // BootLoaderStatement and the version lookups see only this image.
                    // ChangingStatement is back at its default of 0.
                    Sql="Drop table IF EXISTS 'device_firmware'";

                    db.execSQL(Sql);
                    String createSql="CREATE TABLE IF NOT EXISTS 'device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'version' Char(32) NOT NULL DEFAULT (''),'device_type' Char(10) NOT NULL DEFAULT ('front001'), 'stability' Char(10) NOT NULL DEFAULT ('stable'), 'originallength' Integer NOT NULL DEFAULT (0), 'ChangingStatement' TINYINT(1) NOT NULL DEFAULT (0), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'firmware' Blob )";

                    db.execSQL(createSql);
                    // Joined only for the log line below, since both statements have already run.
                    Sql = Sql.concat("; ").concat(createSql);
                    myLog("SaveJsonResponse sql = " + Sql);
                }
                catch(Exception ce){ CAccessories.myLogError(group, "SaveNewFirmware Exception = " + ce.getLocalizedMessage());}
                // Runs even if the drop or create failed. An insert error is logged, and the
                // global version is then left as it was.
                try
                {

                    Sql ="INSERT INTO 'device_firmware' ('version', 'device_type', 'stability', 'originallength', 'firmware') Values (?,?,?,?,?)";

                    myLog(Sql);

                    final SQLiteStatement insertStmt = db.compileStatement(Sql);
                    insertStmt.clearBindings();
                    insertStmt.bindString(1, firmware.version);
                    insertStmt.bindString(2, firmware.device_type);
                    // Stored as stable, the only stability that the version lookups match.
                    insertStmt.bindString(3, "stable");
                    // The uncompressed length is stored next to the compressed blob because
                    // GetFirmwareCode needs it to decompress.
                    insertStmt.bindLong(4,firmware.data.length);
                    insertStmt.bindBlob(5, CCompressData.CompressByteArrayTobyteArray(firmware.data));
                    insertStmt.executeInsert();
                    CGlobalDatas.Downloaded_firmware_version = firmware.version;

                }catch(Exception e) { CAccessories.myLogError(group, "2. SaveNewFirmware Exception = " + e.getLocalizedMessage());}


                // Reached after both blocks once the flag is taken, since each block catches its
                // own exceptions.
                IsDBBusy=false;
            }
        }
        ).start();

    }

    /**
     * Reads the live switcher rows into a list, and returns null when there are none or on error.
     * It is called only from the constructor and does not take the busy flag.
     */
    private ArrayList<YoutubeSwitcherStr> getYoutubeSwitcher()
    {

        Cursor cursor;
        YoutubeSwitcherStr youtubeSwitcher;
        ArrayList<YoutubeSwitcherStr> Result=new ArrayList<>();
        // Cleared first. Afterwards it holds the Created_at of the last row the cursor visited,
        // and since the query has no ORDER BY, that row follows SQLite's scan order.
        CGlobalDatas.YoutubeSwitcher_Update_time=null;
        try
        {
            cursor = db.rawQuery("select name, link, language, `Created_at` from `YoutubeSwitcher` where deleted=0", (String[])null);
            if (cursor.moveToFirst())
            {
                do
                {
                    if(ManageDDDDataBase_Is_Destroyed) return null;
                    youtubeSwitcher =new YoutubeSwitcherStr();
                    // A null column makes trim throw. The catch leaves that field unset, and the
                    // row is still added to the list.
                    try {youtubeSwitcher.name=cursor.getString(cursor.getColumnIndex("name")).trim();}
                    catch(Exception e) { CAccessories.myLogError(group, "getYoutubeSwitcher Name Exception = " + e.getLocalizedMessage());}

                    try {youtubeSwitcher.link=cursor.getString(cursor.getColumnIndex("link")).trim();}
                    catch(Exception e) { CAccessories.myLogError(group, "getYoutubeSwitcher Name Exception = " + e.getLocalizedMessage());}

                    try {youtubeSwitcher.language=cursor.getString(cursor.getColumnIndex("language")).trim();
                        myLog(" youtubeSwitcher.language = " + youtubeSwitcher.language);
                    }
                    catch(Exception e)
                    { CAccessories.myLogError(group, "getYoutubeSwitcher Name Exception = " + e.getLocalizedMessage());}

                    try {
                        CGlobalDatas.YoutubeSwitcher_Update_time=CAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("Created_at")).trim());
                        myLog("YoutubeSwitcher_Update_time = " + CAccessories.DatetoyyyyMMddHHmmss(CGlobalDatas.YoutubeSwitcher_Update_time));
                    }
                    catch(Exception e) { CAccessories.myLogError(group, "getYoutubeSwitcher YoutubeSwitcher_Update_time Exception = " + e.getLocalizedMessage());}

                    Result.add(youtubeSwitcher);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
            myLog("Result.size() = " + Result.size());
            if(Result.size()==0) return null;
            else return Result;


        }catch (Exception e){ CAccessories.myLogError(group, "getYoutubeSwitcher whole Exception = " + e.getLocalizedMessage());}
        return null;

    }


    /**
     * Copies the live config rows into globals by Name, visiting them in name order. Unknown names
     * and blank contents are ignored. It is called only from the constructor.
     */
    private void GetSettingsFromConfig()
    {

        Cursor cursor;
        String   Name="";
        String Content="";

        try
        {
            String Sql = "SELECT Name, Content, Created  FROM  'config' where deleted=0 order by Name";
            cursor = db.rawQuery(Sql, null);
            if (cursor.moveToFirst())
            {
                do
                {

                    if(ManageDDDDataBase_Is_Destroyed) return;

                    try {Name=cursor.getString(0);}catch(Exception e) { CAccessories.myLogError(group, "GetSettingsFromConfig Name Exception = " + e.getLocalizedMessage());}
                    try {Content=cursor.getString(1);}catch(Exception e) { CAccessories.myLogError(group, "GetSettingsFromConfig Content Exception = " + e.getLocalizedMessage());}
                    try {
                        myLog("Created = " + CAccessories.DatetoyyyyMMddHHmmss(CAccessories.StringToUTCCalendar(cursor.getString(2))));
                      }catch(Exception e) { CAccessories.myLogError(group, "GetSettingsFromConfig Created Exception = " + e.getLocalizedMessage());}

                    myLog("GetSettingsFromConfig Name = " + Name + " Content =" + Content);

                    // Blank content is skipped, so an empty value never overwrites a global's
                    // default.
                    if(!Content.trim().equals(""))
                    {
                        // Boolean keys become true only for TRUE in any letter case. Numeric keys
                        // use Integer.valueOf on the untrimmed content. A parse or enum failure
                        // throws to the outer catch, which ends the loop, so rows whose names sort
                        // after the bad one are not applied.
                        switch (Name)
                        {
                            case "BluetoothMacAddressName": CGlobalDatas.BluetoothMacAddressName =Content; break;
                            case "BluetoothMacAddress": CGlobalDatas.BluetoothMacAddress=Content  ;break;
                            case "Actual_device_type":   CGlobalDatas.FirmwareType= Content.trim(); break;
                            case "BluetoothModuleSoftwareVersionNumber": CGlobalDatas.BluetoothModuleSoftwareVersionNumber= Content.trim();   break;
                            case "Overview": CGlobalDatas.downloaderConfiguration.Overview= Content.trim().toUpperCase().equals("TRUE");  break;
                            case "Activities": CGlobalDatas.downloaderConfiguration.Activities= Content.trim().toUpperCase().equals("TRUE"); break;
                            case "EventsandFaults":  CGlobalDatas.downloaderConfiguration.EventsandFaults= Content.trim().toUpperCase().equals("TRUE");  break;
                            case "DetailedSpeed": CGlobalDatas.downloaderConfiguration.DetailedSpeed= Content.trim().toUpperCase().equals("TRUE"); break;
                            case "TechnicalData": CGlobalDatas.downloaderConfiguration.TechnicalData= Content.trim().toUpperCase().equals("TRUE"); break;
                            // The content is lower-cased before TriState.valueOf, so only
                            // constants whose names are lower case can match.
                            // SAVE_Deadline_is_written_into_Google_Calendar writes name()
                            // unchanged.
                            case "Deadline_is_written_into_Google_Calendar": CGlobalDatas.Deadline_is_written_into_Google_Calendar= TriState.valueOf(Content.trim().toLowerCase()); break;
                            case "warning_before_nextcardreading": CGlobalDatas.warning_before_nextcardreading= Integer.valueOf(Content); break;
                            case "warning_before_nexttachographdownloading": CGlobalDatas.warning_before_nexttachographdownloading= Integer.valueOf(Content); break;
                            case "warning_before_nextservice": CGlobalDatas.warning_before_nextservice= Integer.valueOf(Content); break;
                            case "warning_before_renewalcard": CGlobalDatas.warning_before_renewalcard= Integer.valueOf(Content); break;
                            // Trep02.valueOf receives the content exactly as stored, and
                            // SAVE_Trep02_def writes name() for it.
                            case "trep02": CGlobalDatas.trep02= Trep02.valueOf(Content); break;
                            case "setabledays": CGlobalDatas.setabledays=Integer.valueOf(Content);break;
                        }
                    }

                }
                while (cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception e){ CAccessories.myLogError(group, "GetSettingsFromConfig whole Exception = " + e.getLocalizedMessage());}

    }

    /**
     * Loads the current data transfer setting into CGlobalDatas.dataTransfer. The global is left
     * null when no live row exists.
     */
    private void GetDataTransfer()
    {

        Cursor cursor;

        try
        {
            String Sql = "select type,Content from data_transfer where deleted is null";

            cursor = db.rawQuery(Sql, null);
            myLog("Sql = " + Sql);
            // Reset before reading. Each row creates a new object, so when more than one live row
            // exists, the last one read wins.
            CGlobalDatas.dataTransfer=null;

            if (cursor.moveToFirst())
            {
                do
                {
                    if(ManageDDDDataBase_Is_Destroyed) return;
                    CGlobalDatas.dataTransfer=new DataTransferStr();
                    try {CGlobalDatas.dataTransfer.dataTransferType= DataTransferType.valueOf(cursor.getString(0).trim());
                        myLog("dataTransfer.dataTransferType = " + CGlobalDatas.dataTransfer.dataTransferType.name());
                    }catch(Exception e) { CAccessories.myLogError(group, "GetDataTransfer dataTransferType Exception = " + e.getLocalizedMessage());}
                    try {CGlobalDatas.dataTransfer.Content=cursor.getString(1).trim();
                        myLog("dataTransfer.Content = " + CGlobalDatas.dataTransfer.Content);
                    // Empty content becomes null. This matches Save_DataTransfer, which leaves
                    // Content out when it is null.
                    if(CGlobalDatas.dataTransfer.Content.equals(""))
                        CGlobalDatas.dataTransfer.Content=null;

                    }catch(Exception e) { CAccessories.myLogError(group, "GetDataTransfer Content Exception = " + e.getLocalizedMessage());}

                }
                while (cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception e){ CAccessories.myLogError(group, "GetSettingsFromConfig whole Exception = " + e.getLocalizedMessage());}

    }

    /**
     * Replaces the current data transfer setting. The queued update retires every live row with
     * today's date, then the insert adds the new live row. dataTransfer and its type must be
     * non-null.
     */
    public void Save_DataTransfer(DataTransferStr dataTransfer)
    {
        String sql = "Update data_transfer set deleted=date('now') where deleted is null";

        SQLQUEUE.add(sql);

        if(dataTransfer.Content==null)
        {
            // Content is left out, so the column takes DEFAULT NULL, and GetDataTransfer reads
            // that back as null.
            sql="replace into data_transfer (type) values (?)";
            myLog("Save_DataTransfer Sql = " + sql);
            enqueue(sql, dataTransfer.dataTransferType.name());
        }
        else
        {
            sql="replace into data_transfer (type,Content) values (?,?)";
            myLog("Save_DataTransfer Sql = " + sql);
            enqueue(sql, dataTransfer.dataTransferType.name(), dataTransfer.Content);
        }
    }

    /**
     * Loads ChangingStatement of the first live firmware row into the global. The global stays 0
     * when the table is empty or the value does not parse. It is called only from the constructor
     * and does not take the busy flag.
     */
    private void BootLoaderStatement()
    {
        CGlobalDatas.BootloaderStatement=0;
        Cursor cursor;
        cursor = db.rawQuery("SELECT ChangingStatement FROM  'device_firmware'  where deleted=0", null);
        if (cursor.moveToFirst())
        {
            try {CGlobalDatas.BootloaderStatement=  Integer.parseInt(cursor.getString(cursor.getColumnIndex("ChangingStatement")));} catch(Exception e) { CAccessories.myLogError(group, "BootLoaderStatement Exception = " + e.getLocalizedMessage());}
        }
        cursor.close();
    }

    /**
     * Stores the current value of the global, so set Deadline_is_written_into_Google_Calendar
     * before calling. If the global is null, name() throws after the delete was already queued,
     * and the error is only logged.
     */
    public void SAVE_Deadline_is_written_into_Google_Calendar()
    {
        try
        {
            String Sql = "Delete from 'config' where Name='@Name'";
            Sql = Sql.replace("@Name", "Deadline_is_written_into_Google_Calendar");
            SQLQUEUE.add(Sql);
            Sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            Sql = Sql.replace("@Name", "Deadline_is_written_into_Google_Calendar");
            Sql = Sql.replace("@Content", CGlobalDatas.Deadline_is_written_into_Google_Calendar.name());
            SQLQUEUE.add(Sql);
            myLog("SAVE_Deadline_is_written_into_Google_Calendar is succeess Sql = " + Sql);
        }catch(Exception e){ CAccessories.myLogError(group, "SAVE_Deadline_is_written_into_Google_Calendar Exception = " + e.getLocalizedMessage());}

    }

    /**
     * Lists live Diary rows that have no calendar event yet, ordered by CaseOfEvent and then by
     * deadline. Each entry gets its warning days from the matching global. It returns null when
     * there are none, on error, or when OnDestroy runs.
     */
    public ArrayList<GoogleCalendarStr> Get_UnwrittenDeadlines()
    {

        Cursor cursor;
        GoogleCalendarStr fileStatement;
        ArrayList<GoogleCalendarStr> Result=new ArrayList<GoogleCalendarStr>();
        // This wait tests the destroyed flag, so OnDestroy makes the method return null.
        while (IsDBBusy)
        {
            if(ManageDDDDataBase_Is_Destroyed) return null;

            try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
        }

        IsDBBusy=true;
        String Sql="";
        try
        {
            if(ManageDDDDataBase_Is_Destroyed) {IsDBBusy=false;;return null;}
            Sql="select Id, SureName,FirstName,Birthday,CaseOfEvent,Deadline from `Diary` where Deleted=0 and iCalUID is null order by CaseOfEvent,Deadline";
            cursor = db.rawQuery(Sql, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    if(ManageDDDDataBase_Is_Destroyed) {IsDBBusy=false;;return null;}
                    fileStatement=new GoogleCalendarStr();

                    try {fileStatement.DiaryId=cursor.getInt(0);} catch(Exception e) {}
                    // Capitalizes the first letter and lower-cases the rest, so sMITH becomes
                    // Smith. An empty or null name throws in charAt and keeps the raw value read
                    // just before.
                    try {fileStatement.SureName=cursor.getString(1); fileStatement.SureName= ("" + fileStatement.SureName.charAt(0)).toUpperCase() + fileStatement.SureName.substring(1).toLowerCase();} catch(Exception e) {}

                    try {fileStatement.FirstName=cursor.getString(2);fileStatement.FirstName= ("" + fileStatement.FirstName.charAt(0)).toUpperCase() + fileStatement.FirstName.substring(1).toLowerCase();} catch(Exception e) {}

                    try {fileStatement.Birthday=CAccessories.StringToUTCCalendar(cursor.getString(3));} catch(Exception e) {}
                    try {
                        // An unknown CaseOfEvent text throws and leaves both CaseOfEvent and
                        // warningdaysbefore unset, but the row is still returned.
                        fileStatement.CaseOfEvent=CaseOfEvent.valueOf(cursor.getString(4).trim());
                        switch (fileStatement.CaseOfEvent)
                        {
                            case downloadMfile:fileStatement.warningdaysbefore=CGlobalDatas.warning_before_nexttachographdownloading;break;
                            case tachographservice:fileStatement.warningdaysbefore=CGlobalDatas.warning_before_nextservice;break;
                            case downloadcard:fileStatement.warningdaysbefore=CGlobalDatas.warning_before_nextcardreading;break;
                            case renewcard:fileStatement.warningdaysbefore=CGlobalDatas.warning_before_renewalcard;break;
                        }

                    }catch(Exception e) {}
                    try {fileStatement.deadline=CAccessories.StringToUTCCalendar(cursor.getString(5));} catch(Exception e) {}

                    Result.add(fileStatement);
                    myLog("Get_UnwrittenDeadlines dddFile DiaryId = " + fileStatement.DiaryId + " SureName = " + fileStatement.SureName);
                }
                while (cursor.moveToNext());
                // Early return after a successful scan. The code below handles an empty result or
                // an exception.
                cursor.close();
                IsDBBusy=false;
                if(Result.size()==0) return null;
                else return  Result;
            }
            cursor.close();
            myLog("Get_UnwrittenDeadlines x.");
        }
        catch (Exception e)
        { CAccessories.myLogError(group, "Get_UnwrittenDeadlines Exception = " + e.getMessage() + " Sql = " + Sql);}
        IsDBBusy=false;
        if(Result.size()==0) return null;
        else return  Result;
    }

    /**
     * Returns one entry per live iCalUID_Operations row, with only iCalUID filled. It returns null
     * when there are none, on error, or when OnDestroy runs.
     */
    public ArrayList<GoogleCalendarStr> Get_AllExistediCalUID()
    {
        Cursor cursor;
        GoogleCalendarStr fileStatement;
        ArrayList<GoogleCalendarStr> Result=new ArrayList<GoogleCalendarStr>();
        while (IsDBBusy)
        {
            if(ManageDDDDataBase_Is_Destroyed) return null;

            try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
        }

        IsDBBusy=true;
        String Sql="";
        try
        {
            if(ManageDDDDataBase_Is_Destroyed) {IsDBBusy=false;;return null;}
            Sql="select iCalUID from `iCalUID_Operations` where deleted_at is null order by iCalUID";
            cursor = db.rawQuery(Sql, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    if(ManageDDDDataBase_Is_Destroyed) {IsDBBusy=false;;return null;}
                    fileStatement=new GoogleCalendarStr();

                    try {fileStatement.iCalUID=cursor.getLong(0);} catch(Exception e) {}

                    Result.add(fileStatement);
                    myLog("Get_AllExistediCalUID iCalUID = " + fileStatement.iCalUID);
                }
                while (cursor.moveToNext());
                cursor.close();
                IsDBBusy=false;
                if(Result.size()==0) return null;
                else return  Result;
            }
            cursor.close();
            myLog("Get_AllExistediCalUID");
        }
        catch (Exception e)
        { CAccessories.myLogError(group, "Get_UnwrittenDeadlines Exception = " + e.getMessage() + " Sql = " + Sql);}
        IsDBBusy=false;
        return null;
    }


    /**
     * Retires a calendar event id. It soft-deletes the operations row and clears the id from any
     * Diary row, so that Diary row is listed again by Get_UnwrittenDeadlines. Null messages and
     * ids of zero or less are ignored.
     */
    public void Delete_iCalUID(GoogleCalendarStr message)
    {
        if(message==null) return;
        if(message.iCalUID<=0) return;

        String Sql = "update `iCalUID_Operations` set deleted_at=date('now') where iCalUID=@iCalUID";
        Sql=Sql.replace("@iCalUID", String.valueOf(message.iCalUID));
        SQLQUEUE.add(Sql);
        Sql="update `Diary` set iCalUID=null where iCalUID=@iCalUID";
        Sql=Sql.replace("@iCalUID", String.valueOf(message.iCalUID));
        SQLQUEUE.add(Sql);
    }

    /**
     * Finds live event ids that no Diary row refers to any more, such as ids whose Diary row was
     * deleted or was replaced by Save_diary. It returns null when there are none.
     */
    public ArrayList<GoogleCalendarStr> Get_iCalUIDForDeleting()
    {

        Cursor cursor;
        GoogleCalendarStr fileStatement;
        ArrayList<GoogleCalendarStr> Result=new ArrayList<GoogleCalendarStr>();
        while (IsDBBusy)
        {
            if(ManageDDDDataBase_Is_Destroyed) return null;

            try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
        }

        IsDBBusy=true;
        String Sql="";
        try
        {
            if(ManageDDDDataBase_Is_Destroyed) {IsDBBusy=false;;return null;}
            // The left join leaves DiiCalUID null exactly when no Diary row holds the id, and the
            // outer select keeps only those rows.
            Sql="select iCalUID from (select ic.iCalUID,di.iCalUID as DiiCalUID  from `iCalUID_Operations` iC left join `Diary` Di on iC.iCalUID=Di.iCalUID where deleted_at is null) Result where DiiCalUID is null";

            cursor = db.rawQuery(Sql, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    if(ManageDDDDataBase_Is_Destroyed) {IsDBBusy=false;;return null;}
                    fileStatement=new GoogleCalendarStr();

                    try {fileStatement.iCalUID=cursor.getLong(0);} catch(Exception e) {}

                    Result.add(fileStatement);
                    myLog("Get_iCalUIDForDeleting dddFile iCalUID = " + fileStatement.iCalUID);
                }
                while (cursor.moveToNext());
                cursor.close();
                IsDBBusy=false;
                if(Result.size()==0) return null;
                else return  Result;
            }
            cursor.close();
            myLog("Get_iCalUIDForDeleting x.");
        }
        catch (Exception e)
        { CAccessories.myLogError(group, "Get_UnwrittenDeadlines Exception = " + e.getMessage() + " Sql = " + Sql);}
        IsDBBusy=false;
        if(Result.size()==0) return null;
        else return  Result;
    }




    /**
     * Stores the global warning_before_nextcardreading. The change message is posted right after
     * queuing, so the service can act before the config row is written, although the global
     * already holds the new value.
     */
    public void SAVE_warning_before_nextcardreading()
    {
        try
        {
            String Sql = "Delete from 'config' where Name='@Name'";
            Sql = Sql.replace("@Name", "warning_before_nextcardreading");
            SQLQUEUE.add(Sql);

            Sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            Sql = Sql.replace("@Name", "warning_before_nextcardreading");
            Sql = Sql.replace("@Content", String.valueOf(CGlobalDatas.warning_before_nextcardreading));
            SQLQUEUE.add(Sql);
            sendmessagetoservice(CGlobalHandlerTypes.warning_before_nextcardreading_was_changed);
            myLog("SAVE_warning_before_nextcardreading is succeess Sql = " + Sql);
        }catch(Exception e){ CAccessories.myLogError(group, "SAVE_warning_before_nextcardreading Exception = " + e.getLocalizedMessage());}

    }

    /**
     * Stores the global warning_before_nexttachographdownloading with the same delete-then-insert
     * pair. The service gets its own change message once the pair is queued.
     */
    public void SAVE_warning_before_nexttachographdownloading()
    {
        try
        {
            String Sql = "Delete from 'config' where Name='@Name'";
            Sql = Sql.replace("@Name", "warning_before_nexttachographdownloading");
            SQLQUEUE.add(Sql);

            Sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            Sql = Sql.replace("@Name", "warning_before_nexttachographdownloading");
            Sql = Sql.replace("@Content", String.valueOf(CGlobalDatas.warning_before_nexttachographdownloading));
            SQLQUEUE.add(Sql);
            myLog("SAVE_warning_before_nexttachographdownloading is succeess Sql = " + Sql);
            sendmessagetoservice(CGlobalHandlerTypes.warning_before_nexttachographdownloading_was_changed);
        }catch(Exception e){ CAccessories.myLogError(group, "SAVE_warning_before_nexttachographdownloading Exception = " + e.getLocalizedMessage());}

    }

    /**
     * Stores the global warning_before_nextservice in the same way and posts the matching change
     * message.
     */
    public void SAVE_warning_before_nextservice()
    {
        try
        {
            String Sql = "Delete from 'config' where Name='@Name'";
            Sql = Sql.replace("@Name", "warning_before_nextservice");
            SQLQUEUE.add(Sql);

            Sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            Sql = Sql.replace("@Name", "warning_before_nextservice");
            Sql = Sql.replace("@Content", String.valueOf(CGlobalDatas.warning_before_nextservice));
            SQLQUEUE.add(Sql);
            myLog("SAVE_warning_before_nextservice is succeess Sql = " + Sql);
            sendmessagetoservice(CGlobalHandlerTypes.warning_before_nextservice_was_changed);
        }catch(Exception e){ CAccessories.myLogError(group, "SAVE_warning_before_nextservice Exception = " + e.getLocalizedMessage());}

    }

    /**
     * Stores the global warning_before_renewalcard in the same way and posts the matching change
     * message.
     */
    public void SAVE_warning_before_renewalcard()
    {
        try
        {
            String Sql = "Delete from 'config' where Name='@Name'";
            Sql = Sql.replace("@Name", "warning_before_renewalcard");
            SQLQUEUE.add(Sql);

            Sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            Sql = Sql.replace("@Name", "warning_before_renewalcard");
            Sql = Sql.replace("@Content", String.valueOf(CGlobalDatas.warning_before_renewalcard));
            SQLQUEUE.add(Sql);
            myLog("SAVE_warning_before_renewalcardis succeess Sql = " + Sql);
            sendmessagetoservice(CGlobalHandlerTypes.warning_before_renewalcard_was_changed);
        }catch(Exception e){ CAccessories.myLogError(group, "SAVE_warning_before_renewalcard Exception = " + e.getLocalizedMessage());}

    }

    /**
     * Stores the global trep02 mode. Unless the mode is setabledays, the stored setabledays row is
     * removed as well, so GetSettingsFromConfig does not reload a day count for another mode. A
     * null global throws on name() after the first delete was queued.
     */
    public void SAVE_Trep02_def()
    {
        try
        {
            String Sql = "Delete from 'config' where Name='@Name'";
            Sql = Sql.replace("@Name", "trep02");
            SQLQUEUE.add(Sql);

            Sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            Sql = Sql.replace("@Name", "trep02");
            Sql = Sql.replace("@Content", CGlobalDatas.trep02.name());
            SQLQUEUE.add(Sql);

            if(!CGlobalDatas.trep02.equals(Trep02.setabledays))
            {
                Sql = "Delete from 'config' where Name='@Name'";
                Sql = Sql.replace("@Name", "setabledays");

                SQLQUEUE.add(Sql);

            }

            // Logs the last statement built, which is the setabledays delete when that branch ran.
            myLog("SAVE_Trep02_def succeess Sql = " + Sql);


        }catch(Exception e){ CAccessories.myLogError(group, "SAVE_Trep02_def Exception = " + e.getLocalizedMessage());}

    }

    /**
     * Stores the global setabledays count with the same delete-then-insert pair, and sends no
     * message to the service.
     */
    public void SAVE_setabledays()
    {
        try
        {
            String Sql = "Delete from 'config' where Name='@Name'";
            Sql = Sql.replace("@Name", "setabledays");
            SQLQUEUE.add(Sql);

            Sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            Sql = Sql.replace("@Name", "setabledays");
            Sql = Sql.replace("@Content", String.valueOf(CGlobalDatas.setabledays));
            SQLQUEUE.add(Sql);

            myLog("SAVE_setabledays succeess Sql = " + Sql);


        }catch(Exception e){ CAccessories.myLogError(group, "SAVE_setabledays Exception = " + e.getLocalizedMessage());}

    }

    /**
     * Stores the device type unless it equals FirmwareType. The global itself is not updated here.
     * A null argument passes String.valueOf and is stored as the text null.
     */
    public void SAVE_Actual_device_type(String actual_device_type)
    {
        try
        {
            if(CGlobalDatas.FirmwareType!=null)
            {
                if (CGlobalDatas.FirmwareType.equals(actual_device_type)) return;

            }
            String Sql = "Delete from 'config' where Name='@Name'";
            Sql = Sql.replace("@Name", "Actual_device_type");
            SQLQUEUE.add(Sql);
            Sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values (?, ?, 0)";
            enqueue(Sql, "Actual_device_type", String.valueOf(actual_device_type));

        }catch(Exception e){ CAccessories.myLogError(group, "SAVE_Actual_device_type Exception = " + e.getLocalizedMessage());}
    }

    /**
     * Stores the five download section switches as TRUE or FALSE, the spelling
     * GetSettingsFromConfig tests for. Each key has its own try, so a failure on one still lets
     * the others be queued.
     */
    public void SAVE_downloaderConfiguration(DownloaderConfigurationStr downloaderConfiguration)
    {
        if(downloaderConfiguration==null) return;

        try
        {
            String Sql = "Delete from 'config' where Name='@Name'";
            Sql = Sql.replace("@Name", "Overview");
            SQLQUEUE.add(Sql);
            Sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            Sql = Sql.replace("@Name", "Overview");
            Sql = Sql.replace("@Content", downloaderConfiguration.Overview  ? "TRUE":"FALSE");
            SQLQUEUE.add(Sql);

        }catch(Exception e){ CAccessories.myLogError(group, "SAVE_downloaderConfiguration Overview Exception = " + e.getLocalizedMessage());}

        try
        {
            String Sql = "Delete from 'config' where Name='@Name'";
            Sql = Sql.replace("@Name", "Activities");
            SQLQUEUE.add(Sql);
            Sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            Sql = Sql.replace("@Name", "Activities");
            Sql = Sql.replace("@Content", downloaderConfiguration.Activities  ?  "TRUE":"FALSE");
            SQLQUEUE.add(Sql);
        }catch(Exception e){ CAccessories.myLogError(group, "SAVE_downloaderConfiguration Activities Exception = " + e.getLocalizedMessage());}

        try
        {
            String Sql = "Delete from 'config' where Name='@Name'";
            Sql = Sql.replace("@Name", "EventsandFaults");
            SQLQUEUE.add(Sql);

            Sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            Sql = Sql.replace("@Name", "EventsandFaults");
            Sql = Sql.replace("@Content", downloaderConfiguration.EventsandFaults ? "TRUE":"FALSE");
            SQLQUEUE.add(Sql);
        }catch(Exception e){ CAccessories.myLogError(group, "SAVE_downloaderConfiguration EventsandFaults Exception = " + e.getLocalizedMessage());}

        try
        {
            String Sql = "Delete from 'config' where Name='@Name'";
            Sql = Sql.replace("@Name", "DetailedSpeed");
            SQLQUEUE.add(Sql);
            Sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            Sql = Sql.replace("@Name", "DetailedSpeed");
            Sql = Sql.replace("@Content", downloaderConfiguration.DetailedSpeed ? "TRUE":"FALSE");
            SQLQUEUE.add(Sql);
        }catch(Exception e){ CAccessories.myLogError(group, "SAVE_downloaderConfiguration DetailedSpeed Exception = " + e.getLocalizedMessage());}

        try
        {
            String Sql = "Delete from 'config' where Name='@Name'";
            Sql = Sql.replace("@Name", "TechnicalData");
            SQLQUEUE.add(Sql);

            Sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            Sql = Sql.replace("@Name", "TechnicalData");
            Sql = Sql.replace("@Content",  downloaderConfiguration.TechnicalData ? "TRUE": "FALSE");
            SQLQUEUE.add(Sql);
        }catch(Exception e){ CAccessories.myLogError(group, "SAVE_downloaderConfiguration TechnicalData Exception = " + e.getLocalizedMessage());}

    }

    /**
     * Stores the module version given in packet. The early return compares the global, as it was
     * before the call, with the stored content. GetBluetoothModuleSoftwareVersionNumber reads that
     * content and also copies it into the global, and packet takes no part in the comparison.
     */
    public void SAVE_BluetoothModuleSoftwareVersionNumber(String packet)
    {

        myLog("start SAVE_BluetoothModuleSoftwareVersionNumber = " + packet);
        try
        {
            // Java evaluates the receiver first, so the global's old value is the one compared,
            // even though the getter may overwrite it.
            if(CGlobalDatas.BluetoothModuleSoftwareVersionNumber!=null)
                if(CGlobalDatas.BluetoothModuleSoftwareVersionNumber.equals(GetBluetoothModuleSoftwareVersionNumber())) return;

            String Sql = "Delete from 'config' where Name='@Name'";
            Sql = Sql.replace("@Name", "BluetoothModuleSoftwareVersionNumber");
            SQLQUEUE.add(Sql);
            Sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values (?, ?, 0)";
            enqueue(Sql, "BluetoothModuleSoftwareVersionNumber", String.valueOf(packet));
            myLog("saved SAVE_BluetoothModuleSoftwareVersionNumber = " + packet);

        }catch(Exception e){ CAccessories.myLogError(group, "SAVE_BluetoothModuleSoftwareVersionNumber Exception = " + e.getLocalizedMessage());}
    }

    /**
     * Stores the adapter name unless the same live value is already present. A blank name also
     * returns at once, because IsConfigExsisted treats blank content as present. A null name
     * queues only the delete, which clears the stored name.
     */
    public void SAVE_Bluetooth_MacAddress_Name(String Bluetooth_MacAddress_Name)
    {
        if(Bluetooth_MacAddress_Name!=null && IsConfigExsisted("BluetoothMacAddressName", Bluetooth_MacAddress_Name)) return;

        myLog("SAVE_Bluetooth_MacAddress_Name = " + Bluetooth_MacAddress_Name);

        String Sql = "Delete from 'config' where Name='@Name'";
        Sql = Sql.replace("@Name", "BluetoothMacAddressName");

        myLog("SQL_Command = " + Sql);

        SQLQUEUE.add(Sql);
        if(Bluetooth_MacAddress_Name==null) return;
        if(Bluetooth_MacAddress_Name.trim().equals("")) return;

        Sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values (?, ?, 0)";
        enqueue(Sql, "BluetoothMacAddressName", String.valueOf(Bluetooth_MacAddress_Name));
        // GetContentOfConfig reads straight from db, so the logged value can still be the old one
        // while the insert waits in the queue.
        myLog("SAVED Bluetooth_MacAddress_Name = " + GetContentOfConfig("BluetoothMacAddressName") + " SQL_Command = " + Sql );

    }

    /**
     * Returns the stored module version and copies it into the global. It returns null when no row
     * exists, and in that case the global is left as it was.
     */
    public String GetBluetoothModuleSoftwareVersionNumber()
    {

        if(IsDBBusy)
        {
            do
            {

                try {Thread.sleep(100);} catch (InterruptedException e) {CAccessories.myLogError(group, "1.GetDownloadedFirmwareVersion Exception = " + e.getLocalizedMessage());}
            }
            while (IsDBBusy);
        }
        IsDBBusy = true;
        String downloaded_firmware_version=null;
        String  Sql = "select content from config where name='BluetoothModuleSoftwareVersionNumber' and deleted=0";

        myLog("GetDownloadedFirmwareVersion SQL = " + Sql );

        Cursor cursor = db.rawQuery(Sql, null) ;
        if (cursor.moveToFirst())
        {
            do
            {
                try {downloaded_firmware_version=cursor.getString(0);
                    CGlobalDatas.BluetoothModuleSoftwareVersionNumber = downloaded_firmware_version; } catch(Exception e) { CAccessories.myLogError(group, "3.GetDownloadedFirmwareVersion Exception = " + e.getLocalizedMessage());}
            }
            while (cursor.moveToNext());

        }
        cursor.close();
        IsDBBusy = false;

        if(downloaded_firmware_version!=null)
            myLog("Downloaded_firmware_version = " + downloaded_firmware_version);

        return downloaded_firmware_version;

    }


    /**
     * Inserts raw bytes with their timestamp directly, not through the queue, and returns the new
     * row id. It returns -1 for null data or when OnDestroy runs during the wait.
     */
    public int SaveRowData(byte[] rowData, Calendar Ddd_time)
    {
        int rowDataId=-1;
        if(rowData==null) return -1;

        myLog("SaveRowData");
        String sql="INSERT INTO 'rowdata' (ddd_time, file) VALUES('@ddd_time',?)";

        // The time is spliced in as text in the database format, while the bytes go in as a bound
        // blob.
        sql=sql.replace("@ddd_time", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(Ddd_time));

        myLog("sql = " + sql);

        // The statement is compiled before the busy flag is taken, and only the insert and the id
        // read run under the flag.
        final SQLiteStatement insertStmt = db.compileStatement(sql);
        insertStmt.clearBindings();
        insertStmt.bindBlob(1, rowData);

        if (IsDBBusy)
        {
            do
            {

                if(ManageDDDDataBase_Is_Destroyed) return -1;

                try {Thread.sleep(100);} catch (InterruptedException e) { }
            }
            while (IsDBBusy);
        }
        IsDBBusy=true;
        insertStmt.executeInsert();

        // last_insert_rowid is kept per connection, and the flag keeps the worker from inserting
        // in between, so this returns the id of the row just added.
        Cursor cursor = db.rawQuery("select last_insert_rowid() as id", null);

        if (cursor.moveToFirst()) rowDataId=cursor.getInt(0);
        myLog("Id = " + rowDataId);
        cursor.close();
        IsDBBusy=false;
        try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}

        return rowDataId;

    }


    /**
     * Returns the newest raw data row that is not soft-deleted, with its id, time and bytes. It
     * returns null when none exists, on error, or when OnDestroy runs. Because of limit 1, the
     * loop runs once.
     */
    public RowDataStr GetRowData()
    {
        myLog("GetRowData");
        while (IsDBBusy)
        {
            if (ManageDDDDataBase_Is_Destroyed) return null;

            try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
        }

        IsDBBusy=true;
        String Sql="";
        RowDataStr rowData=null;
        try
        {
            if(ManageDDDDataBase_Is_Destroyed) {IsDBBusy=false;;return null;}
            Sql="select id,ddd_time,file from `rowdata` where deleted_at is null order by id desc limit 1";
            Cursor cursor = db.rawQuery(Sql, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    rowData=new RowDataStr();

                    try {rowData.id=cursor.getInt(0);} catch(Exception e) {}
                    try {rowData.Ddd_time=CAccessories.StringToUTCCalendar(cursor.getString(1));} catch(Exception e) {}
                    try {rowData.data=cursor.getBlob(2);} catch(Exception e) {}
                }
                while (cursor.moveToNext());
                cursor.close();
                IsDBBusy=false;
                if(rowData.data!=null)
                    myLog("rowData data.length = " + rowData.data.length);
                return rowData;
            }
        }
        catch (Exception e)
        { CAccessories.myLogError(group, "GetRowData Exception = " + e.getMessage() + " Sql =" + Sql);}
        IsDBBusy=false;
        return null;
    }


    /**
     * Soft-deletes one raw data row, then blocks until the queue is empty. The worker polls an
     * entry before running it, so this can return while that last statement is still executing. It
     * keeps waiting for as long as the worker is not running.
     */
    public void DeleteRowData(int id)
    {
        myLog("GetRowData");
        String   Sql = "Update `rowdata` set deleted_at=datetime('now') where id=@id";
        Sql=Sql.replace("@id", String.valueOf(id));
        SQLQUEUE.add(Sql);
        while (SQLQUEUE.size()>0)
        {
            try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}

        }
    }

    /**
     * Soft-deletes every live raw data row, then purges rows soft-deleted before the first day of
     * the previous month. Run on the 15th, a row retired on the 20th two months back is removed,
     * while one retired on the 2nd of last month stays. It returns without waiting.
     */
    public void DeleteRowData()
    {
        String   Sql = "update `rowdata` set deleted_at=datetime('now') where deleted_at is null";
        SQLQUEUE.add(Sql);
        Sql = "delete from `rowdata` where deleted_at is not null and deleted_at<date('now',  'start of month', '-1 month') ";
        SQLQUEUE.add(Sql);
    }



    /**
     * Saves a file in three steps. The compressed blob goes into dddfile, its id links a new
     * dddfile_info row, and the treps are queued for Treps under that row's id, which is also
     * written back to dddFile.Id. Card files (FileType C) and other files fill different columns.
     * The blob and info inserts run directly under the busy flag, not through the queue.
     */
    public void SaveDddFile(DDDDatabaseFileStr dddFile)
    {
        if(dddFile==null) return;
        myLog("SaveDddFile");
        String Sql="INSERT INTO 'dddfile' (file) VALUES(?)";
        myLog("sql = " + Sql);
        final SQLiteStatement insertStmt = db.compileStatement(Sql);
        insertStmt.clearBindings();
        insertStmt.bindBlob(1, dddFile.gzipddd);

        if (IsDBBusy)
        {
            do
            {

                if(ManageDDDDataBase_Is_Destroyed) return;

                try {Thread.sleep(100);} catch (InterruptedException e) { }
            }
            while (IsDBBusy);
        }
        IsDBBusy=true;
        insertStmt.executeInsert();
        int Id=-1;
        Cursor cursor = db.rawQuery("select last_insert_rowid() as id", null);

        if (cursor.moveToFirst()) Id=cursor.getInt(0);
        myLog("Id = " + Id);
        cursor.close();
        // The flag is released between the two inserts, so another holder can run in between. The
        // info row still links through the captured blob id.
        IsDBBusy=false;
        // UploadDdd sets ShouldUpload only for card files. The other branch leaves the column at
        // its default of 0.
        String shouldUpload=String.valueOf(dddFile.UploadDdd?1:0);
        if(shouldUpload.trim().equals("")) shouldUpload="0";

        String[] infoArgs;
        if(dddFile.FileType.equals("C"))
        {
            Sql = "Insert into dddfile_info (CardId,DriverFirstName,DriverSureName,FileName,OriginalFileSize, CardWasRead,ShouldUpload, dddfileId, Generation) Values (";
            Sql=Sql.concat("?,?,?,?,");
            // OriginalFileSize is taken from the length of the uncompressed ddd array, not from
            // dddFile.OriginalFileSize. The readers pass this value to the decompressor, so ddd
            // must hold exactly the bytes gzipddd was made from.
            Sql=Sql.concat(String.format("%d", (dddFile.ddd.length)));
            Sql=Sql.concat(",");
            Sql=Sql.concat("?,");
            // The arguments must follow the four placeholders before the size and the one after
            // it: CardId, first name, surname, file name, then the read time.
            infoArgs=new String[]{dddFile.CardId, dddFile.DriverFirstName, dddFile.DriverSureName, dddFile.FileName,
                    CAccessories.DatetoyyyyMMddHHmmsstoDatabase(dddFile.CardWasRead)};
            Sql=Sql.concat(shouldUpload);
            Sql=Sql.concat(",");
            Sql=Sql.concat(String.format("%d", Id));
            Sql=Sql.concat(",");
            Sql=Sql.concat(String.format("%d", dddFile.Generation));
            Sql=Sql.concat(")");
        }
        else
        {
            // For non-card files the number plate fills both NumberPlate and DriverSureName, and
            // FileType is stored as given.
            Sql = "Insert into dddfile_info (CardId,NumberPlate,DriverSureName,FileType,FileName, OriginalFileSize, CardWasRead,dddfileId, Generation) Values (";
            Sql=Sql.concat("?,?,?,?,?,");
            Sql=Sql.concat(String.format("%d", (dddFile.ddd.length)));
            Sql=Sql.concat(",");
            Sql=Sql.concat("?,");
            infoArgs=new String[]{dddFile.CardId, dddFile.NumberPlate, dddFile.NumberPlate, dddFile.FileType, dddFile.FileName,
                    CAccessories.DatetoyyyyMMddHHmmsstoDatabase(dddFile.CardWasRead)};
            Sql=Sql.concat(String.format("%d", Id));
            Sql=Sql.concat(",");
            Sql=Sql.concat(String.format("%d", dddFile.Generation));
            Sql=Sql.concat(")");
        }

        String Sql_MFile=null;
        Object[] mFileArgs=null;

        if(!dddFile.FileType.equals("C"))
        {
            // Only non-card files update the per-vehicle record, using CardId as vehicleid and the
            // read time as lastuploadtime. The global gets a clone, so later changes to
            // dddFile.CardWasRead do not alter it.
            Sql_MFile="REPLACE INTO `vehiclelastreadanduploaded` ( `vehicleid` ,`lastuploadtime`) VALUES (?,?)";
            mFileArgs=new Object[]{dddFile.CardId, CAccessories.DatetoyyyyMMddHHmmsstoDatabase(dddFile.CardWasRead)};
            CGlobalDatas.Vehicle_lastUpload_time=(Calendar) dddFile.CardWasRead.clone();
        }

        myLog("OriginalFileSize = " + dddFile.OriginalFileSize);
        myLog("SQL_Command = " + Sql);


        final SQLiteStatement insertStmt1 = db.compileStatement(Sql);
        insertStmt1.bindAllArgsAsStrings(infoArgs);
        if (IsDBBusy)
        {
            do
            {

                if(ManageDDDDataBase_Is_Destroyed) return;

                try {Thread.sleep(100);} catch (InterruptedException e) { }
            }
            while (IsDBBusy);
        }
        IsDBBusy=true;
        insertStmt1.executeInsert();
        Cursor cursor1 = db.rawQuery("select last_insert_rowid() as id", null);
        // Stays -1 if the id cannot be read, and the treps would then be stored under -1.
        dddFile.Id = -1;

        if (cursor1.moveToFirst()) dddFile.Id=cursor1.getInt(0);
        myLog("dddFile.Id = " + dddFile.Id);
        cursor1.close();

        if(Sql_MFile!=null)
        {
            myLog("Sql_MFile != null");
            db.execSQL(Sql_MFile, mFileArgs);
        }

        IsDBBusy=false;

        if(dddFile.treps!=null)
        {
            myLog("treps = " + dddFile.treps);
            // The info row id is spliced in as a number, while the treps text is bound.
            Sql= "replace into `Treps` (`dddfile_info_id`,`treps`) values (@dddfile_info_id,?)";
            Sql=Sql.replace("@dddfile_info_id", String.valueOf(dddFile.Id));
            enqueue(Sql, dddFile.treps);

        }

        myLog("ddd file has been saved dddFile.UploadDdd =" + dddFile.UploadDdd.toString());
    }

    /**
     * Returns the next file still to upload, choosing the fewest attempts first and then the
     * lowest id. With ids 5, 7 and 9 having 2, 0 and 0 attempts, it returns 7. It returns null
     * when none remain, on error, or when OnDestroy runs.
     */
    public DDDDatabaseFileStr GetUnUploadedDddFile()
    {
        Cursor cursor;
        DDDDatabaseFileStr dddFile = null;
        String Sql = "SELECT info.id, CardId, FileName, Extension, FileType, OriginalFileSize, file FROM 'dddfile_info' info join 'dddfile' ddd on info.dddfileId=ddd.id where UploadWasSuccessful=0 order by info.NoUploadAttemp, info.id limit 1";

        myLog("GetUnUploadedDddFile Sql = " + Sql);

        while (IsDBBusy)
        {
            if(ManageDDDDataBase_Is_Destroyed) return null;

            try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
        }
        IsDBBusy=true;



        try
        {
            if(ManageDDDDataBase_Is_Destroyed) {IsDBBusy=false;;return null;}

           cursor = db.rawQuery(Sql, null);

            if (cursor.moveToFirst())
            {


                do
                {
                    if(ManageDDDDataBase_Is_Destroyed) {IsDBBusy=false;;return dddFile;}
                    dddFile=new DDDDatabaseFileStr();

                    try {dddFile.Id=cursor.getInt(0);} catch(Exception e) {}
                    try {dddFile.CardId=cursor.getString(1);} catch(Exception e) {}
                    try {dddFile.FileName=cursor.getString(2);} catch(Exception e) {}
                    try {dddFile.Extension=cursor.getString(3);} catch(Exception e) {}
                    try {dddFile.FileType=cursor.getString(4);} catch(Exception e) {}
                    try {dddFile.OriginalFileSize=(int) cursor.getLong(5);} catch(Exception e) {}
                    // Decompression uses OriginalFileSize as the expected length. A failure leaves
                    // ddd null while gzipddd is kept.
                    try {dddFile.gzipddd=cursor.getBlob(6); dddFile.ddd=CCompressData.DecompessData(dddFile.gzipddd, dddFile.OriginalFileSize);} catch(Exception e) {}
                    // Marked for upload whatever the stored ShouldUpload value is.
                    dddFile.UploadDdd=true; myLog("GetUnUploadedDddFile dddFile CardId = "+dddFile.CardId + " FileName = " + dddFile.FileName + "." + dddFile.Extension);
                    }
                while (cursor.moveToNext());
                cursor.close();
                IsDBBusy=false;
                return dddFile;
            }
            else myLog("There isn't any should uploaded Mfile");

        }
        catch (Exception e)
        { CAccessories.myLogError(group, "GetUnUploadedDddFile Exception = " + e.getMessage() + " Sql = SELECT date, originallength, response FROM  'Json_response'");}
        IsDBBusy=false;
        return dddFile;
    }

    /**
     * Loads one file by its dddfile_info id, in the same shape as GetUnUploadedDddFile. It returns
     * null when the id has no row or its blob is missing, since the inner join needs both.
     */
    public DDDDatabaseFileStr GetDddFile(int datainfo_id)
    {
        Cursor cursor;
        DDDDatabaseFileStr dddFile = null;
        String Sql = "SELECT info.id, CardId, FileName, Extension, FileType, OriginalFileSize, file FROM 'dddfile_info' info join 'dddfile' ddd on info.dddfileId=ddd.id where info.id=@datainfo_id order by info.NoUploadAttemp, info.id limit 1";

        Sql=Sql.replace("@datainfo_id",String.valueOf(datainfo_id));

        myLog("GetDddFile Sql = " + Sql);

        while (IsDBBusy)
        {
            if(ManageDDDDataBase_Is_Destroyed) return null;

            try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
        }
        IsDBBusy=true;

        try
        {
            if(ManageDDDDataBase_Is_Destroyed) {IsDBBusy=false;;return null;}

            cursor = db.rawQuery(Sql, null);

            if (cursor.moveToFirst())
            {


                do
                {
                    if(ManageDDDDataBase_Is_Destroyed) {IsDBBusy=false;;return dddFile;}
                    dddFile=new DDDDatabaseFileStr();

                    try {dddFile.Id=cursor.getInt(0);} catch(Exception e) {}
                    try {dddFile.CardId=cursor.getString(1);} catch(Exception e) {}
                    try {dddFile.FileName=cursor.getString(2);} catch(Exception e) {}
                    try {dddFile.Extension=cursor.getString(3);} catch(Exception e) {}
                    try {dddFile.FileType=cursor.getString(4);} catch(Exception e) {}
                    try {dddFile.OriginalFileSize=(int) cursor.getLong(5);} catch(Exception e) {}
                    try {dddFile.gzipddd=cursor.getBlob(6); dddFile.ddd=CCompressData.DecompessData(dddFile.gzipddd, dddFile.OriginalFileSize);} catch(Exception e) {}
                    dddFile.UploadDdd=true; myLog("GetUnUploadedDddFile dddFile CardId = "+dddFile.CardId + " FileName = " + dddFile.FileName + "." + dddFile.Extension);
                }
                while (cursor.moveToNext());
                cursor.close();
                IsDBBusy=false;
                return dddFile;
            }
            else myLog("There isn't any should uploaded Mfile");

        }
        catch (Exception e)
        { CAccessories.myLogError(group, "GetUnUploadedDddFile Exception = " + e.getMessage() + " Sql = SELECT date, originallength, response FROM  'Json_response'");}
        IsDBBusy=false;
        return dddFile;
    }

    /**
     * Removes a file completely. The blob delete is queued first because it finds the blob through
     * the info row that the second statement removes. The method then blocks until the queue is
     * empty, checking every 250 ms.
     */
    public void DeleteDddFile(int datainfo_id)
    {
        String Sql = "delete from dddfile where id in (select dddfileId from dddfile_info where id=@datainfo_id)";
        Sql=Sql.replace("@datainfo_id",String.valueOf(datainfo_id));

        SQLQUEUE.add(Sql);

        Sql = "delete from dddfile_info where id=@datainfo_id";
        Sql=Sql.replace("@datainfo_id",String.valueOf(datainfo_id));
        SQLQUEUE.add(Sql);

        while (SQLQUEUE.size()!=0) {try {Thread.sleep(250);} catch (InterruptedException e) {e.printStackTrace();}}
    }

    /**
     * Counts one more attempt and records the time and error text. The same id fills the subquery
     * and the match, both on id. A higher count moves the file back in
     * GetUnUploadedDddFile's order.
     */
    public void SetUploadError(int id,String error)
    {
        myLog("SetUploadError id = " + id + " Error = " + error);

        String Sql =  "Update dddfile_info set NoUploadAttemp=(select NoUploadAttemp+1 from dddfile_info where id=@id), UploadedTime=datetime('now'), UploadError=? where id=@id";
        Sql= Sql.replace("@id",String.valueOf(id));
        // GetStatement later shows text containing a semicolon as a free-form fault, and tries any
        // other text as a CJsonErrors name.
        enqueue(Sql, error);

    }

    /**
     * Marks a file as uploaded, with the time from CAccessories.calendarnowUTC. This removes it
     * from GetUnUploadedDddFile and makes it a candidate for the cleanup in GetStatement. Ids of
     * zero or less are ignored.
     */
    public void UpdateUploadWasSuccessful(int Identifictation)
    {
        if(Identifictation<=0) return;

        myLog("UpdateUploadWasSuccessful = " + Identifictation);

        String Sql="update 'dddfile_info' Set UploadWasSuccessful=1, UploadedTime='@UploadedTime' where id=@Identifictation";
        Sql =Sql.replace("@UploadedTime",CAccessories.DatetoyyyyMMddHHmmsstoDatabase(CAccessories.calendarnowUTC()) );
        Sql =Sql.replace("@Identifictation",Integer.toString(Identifictation) );
        Sql=Sql.concat(";");

        myLog("UpdateUploadWasSuccessful Sql = " + Sql );

        SQLQUEUE.add(Sql);

    }

    /**
     * Stores the adapter address unless the same live value exists. Blank input returns at once
     * through IsConfigExsisted, and null input throws there.
     */
    public void SAVE_Bluetooth_MacAddress(String Bluetooth_MacAddress)
    {
        if(IsConfigExsisted("BluetoothMacAddress", Bluetooth_MacAddress)) return;

        String Sql = "Delete from 'config' where Name='@Name'";
        Sql = Sql.replace("@Name", "BluetoothMacAddress");
        SQLQUEUE.add(Sql);

        Sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values (?, ?, 0)";
        enqueue(Sql, "BluetoothMacAddress", String.valueOf(Bluetooth_MacAddress));
        myLog("SAVED Bluetooth_MacAddress_Name = " + GetContentOfConfig("BluetoothMacAddress") + " SQL_Command = " + Sql );

    }

    /**
     * Returns true when a live config row has exactly this Name and Content, and also for blank
     * content, which makes callers skip the write. It reads db without the busy flag.
     */
    private Boolean IsConfigExsisted(String Name, String Content)
    {

        Cursor cursor;
        if(Content.trim().equals("")) return true;

        Boolean result=false;
        String Sql="SELECT count(*)>0 as result FROM 'config' where Name=? and Content=? and deleted=0";

        cursor = db.rawQuery(Sql , new String[]{Name, Content});
            if (cursor.moveToFirst())
            {
                do
                {
                    if(ManageDDDDataBase_Is_Destroyed) return false;

                    // count(*)>0 yields 1 or 0, which is read as text and compared with 1.
                    try {result=Integer.valueOf(cursor.getString(0).trim()) ==1;}catch(Exception e) {}
                }
                while (cursor.moveToNext());
               }
           cursor.close();
            myLog("IsConfigExsisted = " + result.toString());
    return result;
    }

    /**
     * Returns the trimmed content of the last matching live row. It returns an empty string when
     * there is no row or the name is blank, and null when OnDestroy runs during the read.
     */
    private String GetContentOfConfig(String Name)
    {

        if(Name.trim().equals("")) return "";
        Cursor cursor;

        String Content="";
        String Sql="SELECT Content FROM 'config' where Name=? and deleted=0";

        cursor = db.rawQuery(Sql , new String[]{Name});
        if (cursor.moveToFirst())
        {
            do
            {
                if(ManageDDDDataBase_Is_Destroyed) return null;

                try {Content=cursor.getString(0).trim();}catch(Exception e) {}
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        myLog("GetContentOfConfig = " + Content);
        return Content;
    }
    /**
     * Returns every dddfile_info row for display, newest read time first, joined with its treps,
     * with times passed through UTCToLocal. It returns null when there are no rows or on error.
     */
    public ArrayList<FilesStatementStr> GetStatement()
    {
        if(db==null) return null;
        // Queued cleanup: uploaded files outside the 10 most recently read rows are flagged
        // deleted, and their blobs are removed. Their info rows stay and are still listed below.
        // The select may run before or after this cleanup, depending on which side takes the busy
        // flag first.
        String Sql="update dddfile_info set deleted=1 where UploadWasSuccessful=1 and  id not in (SELECT id FROM dddfile_info order by cardwasread desc limit 10)";
        SQLQUEUE.add(Sql);
        Sql="delete from dddfile where id  in (SELECT dddfileId FROM dddfile_info where deleted=1)";
        SQLQUEUE.add(Sql);

        Cursor cursor;
        FilesStatementStr filesStatement;
        ArrayList<FilesStatementStr> Result=new ArrayList<FilesStatementStr>();

        while (IsDBBusy) {try {Thread.sleep(50);} catch (InterruptedException e) {}}
        IsDBBusy=true;

        try
        {
            Sql = "SELECT DriverFirstName, DriverSureName, CardWasRead, UploadedTime, UploadWasSuccessful, UploadError, NoUploadAttemp, Generation, tr.treps, di.id, di.FileName FROM " +
                "dddfile_info di left join `Treps` tr on di.id=tr.dddfile_info_id order by cardwasread desc";
            cursor = db.rawQuery(Sql, null);
            if(cursor==null)
            {
                return null;

            }
            if (cursor.moveToFirst())
            {
                do
                {
                    filesStatement=new FilesStatementStr();

                    try {filesStatement.DriverFirstName=cursor.getString(0);} catch(Exception e) {}
                    try {filesStatement.DriverSureName=cursor.getString(1);} catch(Exception e) {}
                    try {filesStatement.CardWasRead=CAccessories.UTCToLocal(CAccessories.StringToUTCCalendar(cursor.getString(2)));} catch(Exception e) {}
                    try {filesStatement.UploadedTime=CAccessories.UTCToLocal(CAccessories.StringToUTCCalendar(cursor.getString(3)));} catch(Exception e) {}
                    try {filesStatement.UploadWasSuccessful=cursor.getInt(4)==1;} catch(Exception e) {}

                    try {filesStatement.NoUploadAttemp=cursor.getInt(6);} catch(Exception e) {}
                    try {filesStatement.Generation=cursor.getInt(7);} catch(Exception e) {}
                    try {filesStatement.treps=cursor.getString(8);} catch(Exception e) {}
                    try {filesStatement.datainfo_id=cursor.getInt(9);} catch(Exception e) {}
                    try {filesStatement.FileName=cursor.getString(10);} catch(Exception e) {}

                    try
                    {
                        // Text that splits on semicolons into more than one part is kept whole as
                        // Fault. Other text is tried as a CJsonErrors name and kept as Fault if
                        // that fails. So a;b goes to Fault, and an empty string becomes an empty
                        // Fault.
                        String UplloadError=cursor.getString(5);

                        if(UplloadError.split(";").length>1)
                            filesStatement.Fault=UplloadError;
                        else
                        {
                            try {filesStatement.jsonErrors = CJsonErrors.valueOf(UplloadError);} catch (Exception e) {filesStatement.Fault=UplloadError;}
                        }
                        myLog("filesStatement.jsonErrors = " + filesStatement.jsonErrors.name());

                    }
                    catch (Exception e){}
                    Result.add(filesStatement);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
            IsDBBusy=false;
            if(Result.size()==0) return null;
        }
        catch (Exception e)
        {
            CAccessories.myLogError("GetReadFilesStatement", ".GetStatement() Exception=" + e.getLocalizedMessage());
            IsDBBusy=false;
            return null;
        }
        return Result;
    }


    /**
     * Links a Diary row to its new calendar event id and records the id as live. Both statements
     * go through the queue in this order. Null messages and ids of zero or less are ignored.
     */
    public void Update_Diary_iCalUID(GoogleCalendarStr message)
    {
        if(message==null) return;
        if(message.iCalUID<=0) return;

        // The id is stored quoted, as text, in the CHAR column.
        String Sql = "UPDATE `Diary` SET iCalUID='@iCalUID' WHERE ID=@ID";

        Sql=Sql.replace("@iCalUID", String.valueOf(message.iCalUID));
        Sql=Sql.replace("@ID",String.valueOf(message.DiaryId));

        myLog("Update_Diary_iCalUID Sql = " + Sql);
        SQLQUEUE.add(Sql);


        // NOT EXISTS does the job the unique index cannot, since that index lets several rows with
        // a null Deleted_at share an id. The id is bound twice, once for the insert and once for
        // the check.
        Sql ="INSERT INTO `iCalUID_Operations` (iCalUID) SELECT ? WHERE NOT EXISTS (SELECT 1 FROM `iCalUID_Operations` WHERE iCalUID=? AND Deleted_at IS NULL)";
        enqueue(Sql, String.valueOf(message.iCalUID), String.valueOf(message.iCalUID));

        myLog("REPLACE INTO iCalUID_Operations Sql = " + Sql);
    }

    /**
     * Writes or overwrites a deadline. cardid, NumberPlate and DriverSureName are bound, in that
     * order, into CardId, SureName and FirstName. Optional dates join the column and value lists
     * only when non-null, so omitted ones take NULL. For example, with Birthday null and both
     * other dates set, the columns are CardId, SureName, FirstName, CaseOfEvent, LastUploadTime,
     * Deadline, VuGeneration and iCalUID.
     */
    public void Save_diary(String cardid, String NumberPlate,String DriverSureName, Calendar Birthday, CaseOfEvent caseOfEvent,Calendar LastUploadTime,Calendar Deadline,int VuGeneration)
    {
        String Sql="";

        if(Birthday!=null)
        {
            Sql="replace into Diary (CardId,SureName,FirstName";
            Sql=Sql.concat(",Birthday");
        }
        else Sql="replace into Diary (CardId,SureName,FirstName";

        Sql=Sql.concat(",CaseOfEvent");

        if(LastUploadTime!=null)
        {
            Sql=Sql.concat(", LastUploadTime");
        }
        if(Deadline!=null)
        {
            Sql=Sql.concat(", Deadline");
        }

        // iCalUID is always written as null, so a replaced row needs a new calendar event, and its
        // old id then appears in Get_iCalUIDForDeleting.
        Sql=Sql.concat(", VuGeneration, iCalUID)");

        Sql=Sql.concat(" values(?, ?, ?");

        if(Birthday!=null)
        {
            Sql=Sql.concat(",'@Birthday'");
        }
        Sql=Sql.concat(", '@CaseOfEvent'");

        if(LastUploadTime!=null)
        {
            Sql=Sql.concat(", '@LastUploadTime'");
        }

        if(Deadline!=null)
        {
            Sql=Sql.concat(", '@Deadline'");
        }
        Sql=Sql.concat(", @VuGeneration,null)");


        if(Birthday!=null)
            Sql=Sql.replace("@Birthday",CAccessories.DatetoyyyyMMddHHmmsstoDatabase(Birthday));

        // caseOfEvent must be non-null. Its name is spliced in as a quoted literal, matching the
        // CaseOfEvent texts that the Diary queries filter on.
        Sql=Sql.replace("@CaseOfEvent",caseOfEvent.name());

        if(LastUploadTime!=null)
            Sql=Sql.replace("@LastUploadTime",CAccessories.DatetoyyyyMMddHHmmsstoDatabase(LastUploadTime));

        if(Deadline!=null)
            Sql=Sql.replace("@Deadline",CAccessories.DatetoyyyyMMddHHmmsstoDatabase(Deadline));

        Sql=Sql.replace("@VuGeneration",String.valueOf(VuGeneration));
        myLog("Save_diary Sql = " + Sql);
        enqueue(Sql, cardid, NumberPlate, DriverSureName);
        // Waits for the queue to empty before notifying the service. An empty queue means the
        // worker has taken the entry, which may still be running.
        while (SQLQUEUE.size()!=0) {try {Thread.sleep(50);} catch (Exception e) {}}
        sendmessagetoservice(CGlobalHandlerTypes.Check_AllDeadlinesIswrittenIntoGoogleCalendar);
    }

    /**
     * Looks up the tachograph download row for a number plate, which Diary stores in SureName. It
     * returns that row's LastUploadTime and also sets the vehicle globals. It returns null for a
     * null or blank plate, when no row exists, or when the time is null.
     */
    public  Calendar GetDiaryLastdownloadtime(String NumberPlate)
    {
        if(NumberPlate==null) return null;
        if(NumberPlate.trim().equals("")) return null;
        Calendar lastUploadTime=null;
        String Sql="";

        Sql="select LastUploadTime,VuGeneration from Diary where SureName=? and caseofevent='downloadMfile'";

        if(IsDBBusy)
        {
            do
            {

                try {Thread.sleep(100);} catch (InterruptedException e) {CAccessories.myLogError(group, "1.GetDownloadedFirmwareVersion Exception = " + e.getLocalizedMessage());}
            }
            while (IsDBBusy);
        }
        IsDBBusy = true;
        Cursor cursor = db.rawQuery(Sql, new String[]{NumberPlate}) ;
        if (cursor.moveToFirst())
        {
            do
            {
                try {lastUploadTime=CAccessories.StringToUTCCalendar(cursor.getString(0).trim());
                    CGlobalDatas.Vehicle_lastUpload_time=lastUploadTime;} catch(Exception e) { CAccessories.myLogError(group, "1.GetDiaryLastdownloadtime Exception = " + e.getLocalizedMessage()+ " Sql = " + Sql);}
                try {CGlobalDatas.actual_NUmberPlate=NumberPlate;
                    // The plate global is set even if the generation fails to parse.
                    CGlobalDatas.actual_VuGeneration=Integer.valueOf(cursor.getString(1).trim());} catch(Exception e) { CAccessories.myLogError(group, "2.GetDiaryLastdownloadtime Exception = " + e.getLocalizedMessage()+ " Sql = " + Sql);}

            }
            while (cursor.moveToNext());
        }
        cursor.close();
        IsDBBusy = false;
        myLog("Vehicle_lastUpload_time = " + CAccessories.DatetoyyyyMMdd(CGlobalDatas.Vehicle_lastUpload_time) + " actual_NUmberPlate = "+CGlobalDatas.actual_NUmberPlate+" actual_VuGeneration = "+CGlobalDatas.actual_VuGeneration);

       return lastUploadTime;

    }


    /**
     * Returns the vehicle download deadlines, earliest first, with the plate taken from SureName.
     * It returns null, not an empty list, when there are none.
     */
    public ArrayList<DeadlineOfTachographDownloadStr> GetDeadlineOfTachographDownload()
    {
        ArrayList<DeadlineOfTachographDownloadStr> deadlineOfTachographDownload=null;
        if(IsDBBusy)
        {
            do
            {

                try {Thread.sleep(100);} catch (InterruptedException e) {CAccessories.myLogError(group, "1.GetDownloadedFirmwareVersion Exception = " + e.getLocalizedMessage());}
            }
            while (IsDBBusy);
        }
        IsDBBusy = true;

        String  Sql = "select surename as numberplate, deadline from Diary where CaseOfEvent='downloadMfile' and Deleted=0 order by Deadline";

        Cursor cursor = db.rawQuery(Sql, null) ;
        if (cursor.moveToFirst())
        {
            do
            {
                DeadlineOfTachographDownloadStr deadlineOfTachographDownloadStr=new DeadlineOfTachographDownloadStr();

                try {deadlineOfTachographDownloadStr.NumberPlate=cursor.getString(cursor.getColumnIndex("numberplate")).trim();} catch(Exception e) { CAccessories.myLogError(group, "1.GetDeadlineOfTachographDownload Exception = " + e.getLocalizedMessage());}
                try {deadlineOfTachographDownloadStr.Deadline=CAccessories.StringToUTCCalendar(cursor.getString(1).trim());} catch(Exception e) { CAccessories.myLogError(group, "2.GetDeadlineOfTachographDownload Exception = " + e.getLocalizedMessage());}

                if(deadlineOfTachographDownload==null) deadlineOfTachographDownload=new ArrayList<>();
                    deadlineOfTachographDownload.add(deadlineOfTachographDownloadStr);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        IsDBBusy = false;
        return deadlineOfTachographDownload;
    }

    /**
     * Same as GetDeadlineOfTachographDownload, for tachograph service deadlines.
     */
    public ArrayList<DeadlineOfTachographDownloadStr> GetDeadlineOfNextTachographService()
    {
        ArrayList<DeadlineOfTachographDownloadStr> deadlineOfTachographDownload=null;
        if(IsDBBusy)
        {
            do
            {

                try {Thread.sleep(100);} catch (InterruptedException e) {CAccessories.myLogError(group, "1.GetDownloadedFirmwareVersion Exception = " + e.getLocalizedMessage());}
            }
            while (IsDBBusy);
        }
        IsDBBusy = true;

        String  Sql = "select surename as numberplate, deadline from Diary where CaseOfEvent='tachographservice' and Deleted=0 order by Deadline";

        Cursor cursor = db.rawQuery(Sql, null) ;
        if (cursor.moveToFirst())
        {
            do
            {
                DeadlineOfTachographDownloadStr deadlineOfTachographDownloadStr=new DeadlineOfTachographDownloadStr();

                try {deadlineOfTachographDownloadStr.NumberPlate=cursor.getString(cursor.getColumnIndex("numberplate")).trim();} catch(Exception e) { CAccessories.myLogError(group, "1.GetDeadlineOfTachographDownload Exception = " + e.getLocalizedMessage());}
                try {deadlineOfTachographDownloadStr.Deadline=CAccessories.StringToUTCCalendar(cursor.getString(1).trim());} catch(Exception e) { CAccessories.myLogError(group, "2.GetDeadlineOfTachographDownload Exception = " + e.getLocalizedMessage());}

                if(deadlineOfTachographDownload==null) deadlineOfTachographDownload=new ArrayList<>();
                deadlineOfTachographDownload.add(deadlineOfTachographDownloadStr);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        IsDBBusy = false;
        return deadlineOfTachographDownload;
    }


    /**
     * Returns the driver card download deadlines, earliest first, with card id, names and
     * birthday. It returns null when there are none.
     */
    public ArrayList<DeadlineOfTachographDownloadStr> GetDeadlineOfNextDriverCardDownload()
    {
        ArrayList<DeadlineOfTachographDownloadStr> deadlineOfTachographDownload=null;
        if(IsDBBusy)
        {
            do
            {

                try {Thread.sleep(100);} catch (InterruptedException e) {CAccessories.myLogError(group, "1.GetDownloadedFirmwareVersion Exception = " + e.getLocalizedMessage());}
            }
            while (IsDBBusy);
        }
        IsDBBusy = true;

        String  Sql = "select  `Cardid`,`firstname`, `surename`, `Birthday`, deadline from Diary where CaseOfEvent='downloadcard' and Deleted=0 order by Deadline";

        Cursor cursor = db.rawQuery(Sql, null) ;
        if (cursor.moveToFirst())
        {
            do
            {
                DeadlineOfTachographDownloadStr deadlineOfTachographDownloadStr=new DeadlineOfTachographDownloadStr();

                try {deadlineOfTachographDownloadStr.Cardid=cursor.getString(0).trim();} catch(Exception e) { CAccessories.myLogError(group, "GetDeadlineOfNextDriverCardDownload Cardid Exception = " + e.getLocalizedMessage());}
                try {deadlineOfTachographDownloadStr.firstname=cursor.getString(1).trim();} catch(Exception e) { CAccessories.myLogError(group, "GetDeadlineOfNextDriverCardDownload firstname Exception = " + e.getLocalizedMessage());}
                try {deadlineOfTachographDownloadStr.surename=cursor.getString(2).trim();} catch(Exception e) { CAccessories.myLogError(group, "GetDeadlineOfNextDriverCardDownload surename Exception = " + e.getLocalizedMessage());}
                // Birthday may be null in Diary, so a parse failure here is not logged.
                try {deadlineOfTachographDownloadStr.Birthday=CAccessories.StringToUTCCalendar(cursor.getString(3).trim());} catch(Exception e) {  }
                try {deadlineOfTachographDownloadStr.Deadline=CAccessories.StringToUTCCalendar(cursor.getString(4).trim());} catch(Exception e) { CAccessories.myLogError(group, "GetDeadlineOfNextDriverCardDownload Deadline Exception = " + e.getLocalizedMessage());}

                if(deadlineOfTachographDownload==null) deadlineOfTachographDownload=new ArrayList<>();
                deadlineOfTachographDownload.add(deadlineOfTachographDownloadStr);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        IsDBBusy = false;
        return deadlineOfTachographDownload;
    }

    /**
     * Same as GetDeadlineOfNextDriverCardDownload, for card renewal deadlines.
     */
    public ArrayList<DeadlineOfTachographDownloadStr> GetDeadlineOfRenewDriverCard()
    {
        ArrayList<DeadlineOfTachographDownloadStr> deadlineOfTachographDownload=null;
        if(IsDBBusy)
        {
            do
            {

                try {Thread.sleep(100);} catch (InterruptedException e) {CAccessories.myLogError(group, "1.GetDownloadedFirmwareVersion Exception = " + e.getLocalizedMessage());}
            }
            while (IsDBBusy);
        }
        IsDBBusy = true;

        String  Sql = "select  `Cardid`,`firstname`, `surename`, `Birthday`, deadline from Diary where CaseOfEvent='renewcard' and Deleted=0 order by Deadline";

        Cursor cursor = db.rawQuery(Sql, null) ;
        if (cursor.moveToFirst())
        {
            do
            {
                DeadlineOfTachographDownloadStr deadlineOfTachographDownloadStr=new DeadlineOfTachographDownloadStr();

                try {deadlineOfTachographDownloadStr.Cardid=cursor.getString(0).trim();} catch(Exception e) { CAccessories.myLogError(group, "GetDeadlineOfNextDriverCardDownload Cardid Exception = " + e.getLocalizedMessage());}
                try {deadlineOfTachographDownloadStr.firstname=cursor.getString(1).trim();} catch(Exception e) { CAccessories.myLogError(group, "GetDeadlineOfNextDriverCardDownload firstname Exception = " + e.getLocalizedMessage());}
                try {deadlineOfTachographDownloadStr.surename=cursor.getString(2).trim();} catch(Exception e) { CAccessories.myLogError(group, "GetDeadlineOfNextDriverCardDownload surename Exception = " + e.getLocalizedMessage());}
                try {deadlineOfTachographDownloadStr.Birthday=CAccessories.StringToUTCCalendar(cursor.getString(3).trim());} catch(Exception e) {  }
                try {deadlineOfTachographDownloadStr.Deadline=CAccessories.StringToUTCCalendar(cursor.getString(4).trim());} catch(Exception e) { CAccessories.myLogError(group, "GetDeadlineOfNextDriverCardDownload Deadline Exception = " + e.getLocalizedMessage());}

                if(deadlineOfTachographDownload==null) deadlineOfTachographDownload=new ArrayList<>();
                deadlineOfTachographDownload.add(deadlineOfTachographDownloadStr);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        IsDBBusy = false;
        return deadlineOfTachographDownload;
    }




    /**
     * Removes the renewal deadline for a card, waits for the queue to empty, then asks the service
     * to re-check the calendar. Any event id the row had is then listed by Get_iCalUIDForDeleting.
     */
    public void DeleteDriverCardRenewalFromDiary(String cardid)
    {
        String   Sql = "delete from Diary where CaseOfEvent='renewcard' and cardId=?";

        enqueue(Sql, cardid);

        while (SQLQUEUE.size()>0)
        {
            try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
        }
        sendmessagetoservice(CGlobalHandlerTypes.Check_AllDeadlinesIswrittenIntoGoogleCalendar);
    }


    /**
     * Removes the card download deadline for a card, then waits and notifies the service as the
     * renewal variant does.
     */
    public void DeleteDriverCardDownloadDiary(String cardid)
    {
        String   Sql = "delete from Diary where CaseOfEvent='downloadcard' and cardId=?";

        enqueue(Sql, cardid);

        while (SQLQUEUE.size()>0)
        {
            try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
        }
        sendmessagetoservice(CGlobalHandlerTypes.Check_AllDeadlinesIswrittenIntoGoogleCalendar);
    }

    /**
     * Removes the service deadline for a vehicle, matched by the plate stored in SureName, then
     * waits and notifies the service.
     */
    public void DeleteNextServicelFromDiary(String sureName)
    {
        String   Sql = "delete from Diary where CaseOfEvent='tachographservice' and SureName=?";

        enqueue(Sql, sureName);

        while (SQLQUEUE.size()>0)
        {
            try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
        }
        sendmessagetoservice(CGlobalHandlerTypes.Check_AllDeadlinesIswrittenIntoGoogleCalendar);
    }


    /**
     * Removes the tachograph download deadline for a vehicle, matched by the plate stored in
     * SureName, then waits and notifies the service.
     */
    public void DeletedownloadMfileFromDiary(String sureName)
    {
        String   Sql = "delete from Diary where CaseOfEvent='downloadMfile' and SureName=?";

        enqueue(Sql, sureName);

        while (SQLQUEUE.size()>0)
        {
            try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
        }
        sendmessagetoservice(CGlobalHandlerTypes.Check_AllDeadlinesIswrittenIntoGoogleCalendar);
    }


    /**
     * Returns the newest file with FileType M and Generation 2, decompressed. It returns null when
     * none exists or when OnDestroy runs. It reads without the busy flag and retries only when an
     * exception occurs: repeats goes 3, 2, 1, so there are at most three attempts, with a
     * one-second pause after each failure.
     */
    public DDDDatabaseFileStr Get_lastDddinADay()
    {
        myLog("Start Get_lastDddinADay");
        Cursor cursor;
        DDDDatabaseFileStr dddFile = null;
        String Sql = "SELECT CardId, FileName, Extension, FileType, OriginalFileSize, file FROM 'dddfile_info' info join 'dddfile' ddd on info.dddfileId=ddd.id where Generation=2 and "+
                     " FileType='M' order by info.id desc limit 1;";

        int                     	repeats=3;
        do
        {
            if(ManageDDDDataBase_Is_Destroyed) return null;
            try
        {

            cursor = db.rawQuery(Sql, null);

            if (cursor.moveToFirst())
            {


                do
                {
                    dddFile=new DDDDatabaseFileStr();

                    try {dddFile.CardId=cursor.getString(0);} catch(Exception e) {}
                    try {dddFile.FileName=cursor.getString(1);} catch(Exception e) {}
                    try {dddFile.Extension=cursor.getString(2);} catch(Exception e) {}
                    try {dddFile.FileType=cursor.getString(3);} catch(Exception e) {}
                    try {dddFile.OriginalFileSize=(int) cursor.getLong(4);} catch(Exception e) {}
                    try {dddFile.gzipddd=cursor.getBlob(5); dddFile.ddd=CCompressData.DecompessData(dddFile.gzipddd, dddFile.OriginalFileSize);} catch(Exception e) {}
                    dddFile.UploadDdd=true; myLog("dddFile CardId = "+dddFile.CardId + " FileName = " + dddFile.FileName + "." + dddFile.Extension);
                }
                while (cursor.moveToNext());
                cursor.close();

            }
            // Returns after one query that did not throw, with dddFile still null when no row
            // matched.
            return dddFile;
        }

        catch (Exception e)
        { CAccessories.myLogError(group, "Get_UnuploadedDdd Exception = " + e.getMessage() + " Sql = SELECT date, originallength, response FROM  'Json_response'");}

            try {if(ManageDDDDataBase_Is_Destroyed) return  null; Thread.sleep(1000);} catch (InterruptedException e) {}
            }
            while (--repeats>0);

        return null;
    }




    /**
     * Returns true only when this vehicle has a row whose lasttrialtime falls within the past 24
     * hours, and false when no row exists. Both times come from SQLite's datetime('now'), so
     * comparing them as text gives time order.
     */
    public Boolean WasVehicleChecked(String vehicleId)
    {

        String Sql = "select (lasttrialtime>DATETIME('now','-1 day')) as result from `vehiclelasttrytoreadtrep01` where vehicleid=?";

        Boolean result=false;

        if(IsDBBusy)
        {
            do
            {

                try {Thread.sleep(100);} catch (InterruptedException e) {CAccessories.myLogError(group, "1.GetDownloadedFirmwareVersion Exception = " + e.getLocalizedMessage());}
            }
            while (IsDBBusy);
        }
        IsDBBusy = true;
        Cursor cursor = db.rawQuery(Sql, new String[]{vehicleId}) ;
        if (cursor.moveToFirst())
        {
            do
            {
                try {result=cursor.getString(0).trim().equals("1");} catch(Exception e) { CAccessories.myLogError(group, "WasVehicleChecked Exception = " + e.getLocalizedMessage()+ " Sql = " + Sql);}
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        IsDBBusy =false;
    return result;
    }

    /**
     * Records the current time as this vehicle's last attempt. The unique index makes replace keep
     * one row per vehicle.
     */
    public void VehicleChecked(String vehicleId)
    {
        String Sql = "replace into `vehiclelasttrytoreadtrep01` (vehicleid,lasttrialtime) values(?,datetime('now'))";
        enqueue(Sql, vehicleId);
    }

    /**
     * Packs the statement and its bind arguments into one array that the worker splits again.
     * enqueue(sql, a, b) queues {sql, a, b}, and the worker runs sql with {a, b}.
     */
    private void enqueue(String sql, Object... args)
    {
        Object[] entry = new Object[args.length + 1];
        entry[0] = sql;
        System.arraycopy(args, 0, entry, 1, args.length);
        SQLQUEUE.add(entry);
    }

    /**
     * Sends only the enum's ordinal as what, so the receiving handler must map numbers back using
     * the same constant order. Reordering CGlobalHandlerTypes changes what each message means.
     */
    private void sendmessagetoservice(CGlobalHandlerTypes element) {
        myLog("sendmessagetoservice = " + element.name());
        Message message = AETRService.obtainMessage();
        message.what = element.ordinal();
        AETRService.sendMessage(message);
    }

    // Background worker that executes the queued SQL statements
    class DbInsertUpdate extends Thread
    {
        /**
         * Cleared by interrupt, and tested once per outer loop, between drains.
         */
        Boolean          	DbInsertUpdateIsWorking=true;

        /**
         * Setting the flag as well as interrupting stops the loop even when the interrupt arrives
         * during execSQL, which raises no InterruptedException.
         */
        @Override
        public void interrupt() {
            DbInsertUpdateIsWorking = false;
            super.interrupt();

        }

        @Override
        public void run()
        {

            while (DbInsertUpdateIsWorking)
            {
                if (ManageDDDDataBase_Is_Destroyed) return;

                // Another holder has the flag, so the worker sleeps and tries again.
                if(SQLQUEUE==null ||  IsDBBusy) {try {sleep(100);}catch (InterruptedException ie){DbInsertUpdateIsWorking = false; return;}continue;};

                if (SQLQUEUE.size() > 0)
                {

                    // Held for the whole drain, including entries added while it runs, so readers
                    // wait until the queue is empty.
                    IsDBBusy = true;
                    do
                    {

                        if (ManageDDDDataBase_Is_Destroyed)
                            return;
                        String Sql = "";
                        Object[] bindArgs = null;
                        try
                        {
                            if (SQLQUEUE.size() > 0)
                            {
                                Object queued = SQLQUEUE.poll();
                                // Entries from enqueue carry their bind arguments after the SQL,
                                // and plain strings run without arguments.
                                if (queued instanceof Object[])
                                {
                                    Object[] entry = (Object[]) queued;
                                    bindArgs = Arrays.copyOfRange(entry, 1, entry.length);
                                    queued = entry[0];
                                }
                                Sql = Sql.concat((String) queued).concat("; ");
                            }
                        }
                        catch (Exception e)
                        {
                            CAccessories.myLogError(group, "DbInsertUpdateIsWorking 1. exception = " + e.getMessage() + " SQLQUEUE.size = " + SQLQUEUE.size());
                        }

                        try
                        {
                            // A failing statement is logged and dropped while the drain continues.
                            // The other half of a delete-then-insert pair can therefore still run.
                            if (bindArgs != null) db.execSQL(Sql, bindArgs);
                            else db.execSQL(Sql);
                        }
                        catch (Exception e)
                        {
                            CAccessories.myLogError(group, "DbInsertUpdate 2. exception = " + e.getMessage() + " Sql = " + Sql);
                        }

                    }
                    while (SQLQUEUE.size() > 0);
                    IsDBBusy = false;

                }
                else
                {
                    try
                    {
                        if (IsDBBusy) myLog("IsDBBusy = " + IsDBBusy.toString());

                        sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                        DbInsertUpdateIsWorking = false;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Logs at error level under the class tag, and only when debug is set.
     */
    private void myLoge(String  message)
    {
        if(debug)
            myLoge(group, message);
    }

    private void myLoge(String tag, String message)
    {
        if(debug)
            Log.e(tag, message);

    }

    /**
     * Writes to both Logcat and CAccessories.myLog, and only when debug is set.
     */
    private void myLog(String  message)
    {
        if(debug)
            myLog(group, message);
    }

    private void myLog(String tag, String message)
    {
        if(debug)
        {
            Log.e(tag, message);
            CAccessories.myLog(tag, message);
        }
    }

    /**
     * Logs whatever the value of debug, and is used for the firmware preparation messages.
     */
    private void myLogAlways( String message)
    {
            Log.e(group, message);
            CAccessories.myLog(group , message);
    }

}
