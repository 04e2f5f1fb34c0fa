/*
 * Keeps one local SQLite file (RenviRel.db3 under LGlobalData.AETRControlfolder) that holds
 * tachograph downloads waiting for upload, key/value settings, firmware images, reminder
 * deadlines, calendar ids, popup counters and cached speech audio. A constructor opens the file,
 * creates or migrates the tables, copies the config rows into static globals of LGlobalData,
 * CGlobalDatas and MSettings, and starts the DbInsertUpdate writer thread. Most writes are raw SQL
 * strings added to the static SQLQUEUE and later run by that thread in FIFO order, while reads and
 * some direct writes run on the caller's thread or a short-lived worker. Both sides coordinate
 * through the static IsDBBusy flag: wait while it is set, set it, use db, clear it. Results reach
 * the rest of the app through those globals, Handler messages to AETRService and broadcast
 * intents, and OnDestroy stops the writer thread before closing the database.
 */
package LDatabase;

import CalleTec.LGlobalData;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LApplicationStatement;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LIntents;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.DeadlineOfTachographDownloadStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.DownloaderConfigurationStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.FilesStatementStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CGlobals.GoogleCalendarStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.Planning_data_str;
import eu.renvirel.stygy.commonlibrary.CGlobals.Trep02;
import eu.renvirel.stygy.commonlibrary.CGlobals.TriState;
import eu.renvirel.stygy.commonlibrary.CGlobals.VoiceStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.YoutubeSwitcherStr;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors;
import eu.renvirel.stygy.commonlibrary.Database.CaseOfEvent;
import eu.renvirel.stygy.commonlibrary.Database.RowDataStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mcommunication.Minternet.MToolJson;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class LManageDDDDataBases {
    static Boolean ShouldUploadDdd = false;
    /**
     * Static, so it is shared by every instance and outlives OnDestroy; statements left in it when
     * one writer thread stops are run by the next instance's thread. Callers that add to it return
     * at once, so the change is not yet in the database; the methods that need it applied poll
     * until the queue is empty.
     */
    static ConcurrentLinkedQueue SQLQUEUE = new ConcurrentLinkedQueue();
    static Boolean WasRegistered = false;
    /**
     * Pending upload items for the service. SaveDddFile and GetShouldUploadDDDFiles add
     * DDDDatabaseFileStr objects, while GetSubscriptionErrorShouldUploadDDDFiles adds LDddDataStr
     * objects, so a consumer can find either type here. It stays null until one of those methods
     * first creates it.
     */
    public static ConcurrentLinkedQueue ShouldUploadDDDDatas;
    static Intent intent;
    /**
     * Each constructor overwrites this static handle with a newly started thread; OnDestroy
     * interrupts the one it holds, waits for it to end and then clears it.
     */
    static DbInsertUpdate dbInsertUpdate;
    /**
     * Cooperative busy flag shared by the writer thread and every reader: code that touches db
     * waits while it is true, sets it, does its work and clears it. A path that sets it and
     * returns without clearing it leaves the polling loops elsewhere in the class waiting
     * indefinitely.
     */
    static Boolean IsDBBusy = false;
    /**
     * Set by OnDestroy so that waiting loops and readers that check it give up and return null or
     * -1. Neither constructor sets it back to false, and it is static, so the value carries over
     * to later instances.
     */
    static Boolean ManageDDDDataBase_Is_Destroyed = false;
    /**
     * Starts with no permits; get_voice and SQLQUEUE_add release it.
     */
    Semaphore Waitfornewdata = new Semaphore(0);
    /**
     * Starts with no permits. The writer thread releases it after each drained batch, as do
     * get_voice and Save_voice; those two wait on it with a 100 ms tryAcquire in place of a sleep,
     * so a release can end their wait sooner, but they still recheck IsDBBusy before going on.
     */
    Semaphore Waitfree = new Semaphore(0);
    /**
     * Stays null when opening the file fails; some methods check for that and return early, while
     * the others use db directly.
     */
    SQLiteDatabase db = null;
    Context context = null;
    /**
     * Only the two-argument constructor sets this; sendmessagetoservice posts to it, so methods
     * that notify the service need an instance built with a handler.
     */
    Handler AETRService = null;
    /**
     * Listens for the actions registered in the first constructor. For GetVehicleUnitLastReadDate
     * it takes the VehicleId extra and starts the background lookup; other registered actions
     * reach the empty default and change nothing.
     */
    private final BroadcastReceiver SaveEvent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction() is trimmed before the string switch, so an action sent with surrounding
            // spaces still matches its case.
            switch (intent.getAction().trim()) {
                case "GetVehicleUnitLastReadDate":
                    String VehicleId = intent.getStringExtra("VehicleId");
                    GetVehicleUnitLastReadDate(VehicleId, "");
                default:
            }
        }
    };
    /**
     * Set before GetShouldUploadDDDFiles starts its worker and cleared in that worker's finally
     * block, so a second call made while a reload is running returns without starting another.
     */
    private Boolean lock_GetShouldUploadDDDFiles = false;
    /**
     * Gates myLog and myLoge; myLogAlways ignores it.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Log tag used by the helpers at the end of the class and by most error logs.
     */
    String group = "ManageDDDDataBase";

    /**
     * Builds an instance without a service handler: opens or creates the database, creates the
     * earlier table set (which still includes vehiclelastuploaded, subscription and
     * VehicleWasRead_info), loads settings, starts the writer thread and registers SaveEvent. Each
     * step sits in its own try block, so one failing step is logged and the later ones still run;
     * if the open fails, db stays null and each execSQL below throws and is logged.
     */
    public LManageDDDDataBases(Context context) {
        this.context = context;
        ShouldUploadDdd = false;
        try {
            String DBFilename = LGlobalData.AETRControlfolder + "/" + "RenviRel.db3";
            // CREATE_IF_NECESSARY makes SQLite create an empty file when none exists, so the first
            // start and later starts take the same path.
            db = SQLiteDatabase.openDatabase(DBFilename, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        } catch (SQLiteAbortException sQLiteAbortException) {
            LAccessories.myLogError(group, "1. ManageDDDDataBase sQLiteAbortException = " + sQLiteAbortException.getLocalizedMessage());
        } catch (Exception e) {
            LAccessories.myLogError(group, "1. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }
        try {
            // Holds the compressed file bytes; the matching dddfile_info row points back to it
            // through its dddfileId column.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'dddfile'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL " +
                    ", 'file' Blob " +
                    ")");
        } catch (Exception e) {
            LAccessories.myLogError(group, "2. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }
        try {
            // One metadata row per stored file. From the code further down, UploadWasSuccessful is
            // 0 while pending, 1 after upload and 2 after a subscription error, and NoUploadAttemp
            // counts failed tries. This version of the table has no Generation or ShouldUpload
            // column; the two-argument constructor adds both, and SaveDddFile, GetStatement and
            // Get_lastDddinADay use Generation.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'dddfile_info'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL " +
                    ", 'CardId' CHAR(22) NOT NULL DEFAULT ('')" +
                    ", 'NumberPlate' CHAR(16) NOT NULL DEFAULT ('')" +
                    ", 'DriverFirstName' VARCHAR(36)  NOT NULL   DEFAULT ('')" +
                    ", 'DriverSureName' VARCHAR(36)  NOT NULL   DEFAULT ('')" +
                    ", 'FileType' CHAR(1) NOT NULL DEFAULT ('C')" +
                    ", 'FileName' VARCHAR(64) NOT NULL DEFAULT ('')" +
                    ", 'Extension' VARCHAR(32) NOT NULL DEFAULT ('.ddd')" +
                    ", 'OriginalFileSize' INTEGER NOT NULL DEFAULT (0)" +
                    ", 'CardWasRead' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00')" +
                    ", 'UploadedTime' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00')" +
                    ", 'NoUploadAttemp' Integer NOT NULL DEFAULT (0)" +
                    ", 'UploadWasSuccessful' TINYINT(1) NOT NULL DEFAULT (0)" +
                    ", 'UploadError' VARCHAR(20)  NOT NULL   DEFAULT ('')" +
                    ", 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                    ", 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                    ", 'dddfileId' Integer NOT NULL DEFAULT (0)" +
                    ")");
        } catch (Exception e) {
            LAccessories.myLogError(group, "3. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }
        try {
            // Name/Content settings store read by GetSettings. IF NOT EXISTS leaves existing rows
            // untouched, and Name has no unique constraint, so each writer deletes a name before
            // inserting it again.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'config'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL " +
                    ", 'Name' CHAR(45) NOT NULL DEFAULT ('')" +
                    ", 'Content' CHAR(45) NOT NULL DEFAULT ('')" +
                    ", 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                    ", 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                    ")");
        } catch (Exception e) {
            LAccessories.myLogError(group, "4. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }
        try {
            // Read by both GetVehicleUnitLastReadDate overloads and written by
            // ReplaceVehicleUnitLastReadDate.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'vehiclelastuploaded'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL " +
                    ", 'numberplate' CHAR(16) NOT NULL DEFAULT ('')" +
                    ", 'vehicleid' CHAR(20) NOT NULL DEFAULT ('')" +
                    ", 'lastuploadedevent' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                    ", 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                    ", 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                    ")");
        } catch (Exception e) {
            LAccessories.myLogError(group, "5. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }
        try {
            // Holds one compressed firmware image together with its uncompressed size in
            // originallength, which GetFirmwareCode needs to decompress it.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL " +
                    ", 'version' Char(32) NOT NULL DEFAULT ('')" +
                    ",'device_type' Char(10) NOT NULL DEFAULT ('front001')" +
                    ", 'stability' Char(10) NOT NULL DEFAULT ('stable')" +
                    ", 'originallength' Integer NOT NULL DEFAULT (0)" +
                    ", 'ChangingStatement' TINYINT(1) NOT NULL DEFAULT (0)" +
                    ", 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                    ", 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                    ", 'firmware' Blob " +
                    ")");
        } catch (Exception e) {
            LAccessories.myLogError(group, "6. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }

        try {
            // Records the firmware version last seen as checked and, through Created, when that
            // was; SaveFirmwareCheckingtime keeps one row in it.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'Check_device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL " +
                    ", 'version' Char(32) NOT NULL DEFAULT ('')" +
                    ", 'device_type' Char(10) NOT NULL DEFAULT ('front001')" +
                    ", 'stability' Char(10) NOT NULL DEFAULT ('alpha')" +
                    ", 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                    ")");
        } catch (Exception e) {
            LAccessories.myLogError(group, "7. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }

        try {
            // Read by Get_Subscription, which looks up subscription_ends by Product.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'subscription'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL " +
                    ",'Driver_id' CHAR(22) NOT NULL DEFAULT ('')" +
                    ", 'Product' TINYINT(1) NOT NULL DEFAULT (0)" +
                    ", 'subscription_ends' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                    ", 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                    ", 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                    ")");
        } catch (Exception e) {
            LAccessories.myLogError(group, "8. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS 'VehicleWasRead_info'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL " +
                    ", 'NumberPlate' CHAR(16) NOT NULL DEFAULT ('')" +
                    ", 'VehicleId' CHAR(32) NOT NULL DEFAULT ('')" +
                    ", 'CardWasRead' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00')" +
                    ", 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                    ", 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                    ")");
        } catch (Exception e) {
            LAccessories.myLogError(group, "9. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }

        try {
            // Reset to NULL before GetSettings so the value stays NULL when config has no 'device'
            // row.
            LGlobalData.device = CDevice_types.NULL;
            GetSettings();
            if (LGlobalData.device.equals(CDevice_types.NULL)) {

            }
            // GetCheckedFirmwareVersion and Get_Subscription each start their own thread, so their
            // globals may still be unset when the constructor returns.
            GetCheckedFirmwareVersion();
            Get_Subscription();
        } catch (Exception e) {
            LAccessories.myLogError(group, "6. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }

        try {
            // Statements added to SQLQUEUE before this line wait in the queue; they are executed
            // once this thread runs.
            dbInsertUpdate = new DbInsertUpdate();
            dbInsertUpdate.start();
        } catch (Exception e) {
            LAccessories.myLogError(group, "7. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }
        try {
            // WasRegistered is static, so the receiver is registered once per process even if
            // several instances are built; OnDestroy clears it again.
            if (!WasRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("GetVehicleUnitLastReadDate");
                filter.addAction("ReadDriverCardReady");
                context.registerReceiver(SaveEvent, filter);
                WasRegistered = true;
            }
        } catch (Exception e) {
            LAccessories.myLogError(group, "8. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }

    }

    /**
     * Builds the instance used with the service handler. It can wipe the database first, migrates
     * dddfile_info, drops tables the other constructor still creates, adds the newer tables,
     * defaults the device to usb, checks the working-term subscription and loads the
     * YoutubeSwitcher list, asking the service to refresh it when missing or stale. Unlike the
     * first constructor it does not register SaveEvent.
     */
    public LManageDDDDataBases(Context context, Handler AETRService) {
        myLog("LManageDDDDataBases start");
        this.AETRService = AETRService;
        this.context = context;
        ShouldUploadDdd = false;
        try {
            String path = LGlobalData.AETRControlfolder + "/";
            // When CGlobalDatas.deletedDataBase is set, the file and the logs are removed before
            // the open below, so CREATE_IF_NECESSARY builds an empty database and every table is
            // created fresh.
            if (CGlobalDatas.deletedDataBase) {
                String DBFilename = path + "RenviRel.db3";
                File file = new File(DBFilename);
                file.delete();
                CAccessories.deleteAllLog();
            }
            String DBFilename = path + "RenviRel.db3";
            db = SQLiteDatabase.openDatabase(DBFilename, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        } catch (SQLiteAbortException sQLiteAbortException) {
            myLog("1. ManageDDDDataBase sQLiteAbortException = " + sQLiteAbortException.getLocalizedMessage());
            LAccessories.myLogError(group, "1. ManageDDDDataBase sQLiteAbortException = " + sQLiteAbortException.getLocalizedMessage());
        } catch (Exception e) {
            LAccessories.myLogError(group, "1. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
            myLog("1. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS 'dddfile'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL " +
                    ", 'file' Blob " +
                    ")");
        } catch (Exception e) {
            LAccessories.myLogError(group, "2. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS 'dddfile_info'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL " +
                    ", 'CardId' CHAR(22) NOT NULL DEFAULT ('')" +
                    ", 'NumberPlate' CHAR(16) NOT NULL DEFAULT ('')" +
                    ", 'DriverFirstName' VARCHAR(36)  NOT NULL   DEFAULT ('')" +
                    ", 'DriverSureName' VARCHAR(36)  NOT NULL   DEFAULT ('')" +
                    ", 'FileType' CHAR(1) NOT NULL DEFAULT ('C')" +
                    ", 'FileName' VARCHAR(64) NOT NULL DEFAULT ('')" +
                    ", 'Extension' VARCHAR(32) NOT NULL DEFAULT ('.ddd')" +
                    ", 'OriginalFileSize' INTEGER NOT NULL DEFAULT (0)" +
                    ", 'CardWasRead' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00')" +
                    ", 'UploadedTime' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00')" +
                    ", 'NoUploadAttemp' Integer NOT NULL DEFAULT (0)" +
                    ", 'UploadWasSuccessful' TINYINT(1) NOT NULL DEFAULT (0)" +
                    ", 'UploadError' VARCHAR(20)  NOT NULL   DEFAULT ('')" +
                    ", 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                    ", 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                    ", 'dddfileId' Integer NOT NULL DEFAULT (0)" +
                    ")");

            // Column probe: the SELECT fails to compile when ShouldUpload is missing, and the
            // catch then adds the column. On a database that already has it the catch does not
            // run, so the step can be repeated on each start.
            String SQL_Update_dddfile_info;
            try {
                SQL_Update_dddfile_info = "SELECT ShouldUpload FROM 'dddfile_info'";
                db.rawQuery(SQL_Update_dddfile_info, null);
            } catch (Exception rx) {
                try {
                    // Existing rows receive the default 0 for the added column.
                    SQL_Update_dddfile_info = "ALTER TABLE `dddfile_info` ADD COLUMN `ShouldUpload` TINYINT(1) NOT NULL DEFAULT (0)";
                    db.execSQL(SQL_Update_dddfile_info);
                    myLog("SQL_Update_dddfile_info = ");
                } catch (Exception e) {
                    myLog("SQLiteAbortException = " + rx.getMessage());
                }
            }

            try {
                // Same probe for Generation.
                SQL_Update_dddfile_info = "SELECT Generation FROM 'dddfile_info'";
                db.rawQuery(SQL_Update_dddfile_info, null);
            } catch (Exception rx) {
                try {
                    // Rows stored before this migration get Generation 1, so Get_lastDddinADay,
                    // which asks for Generation=2, skips them.
                    SQL_Update_dddfile_info = "ALTER TABLE `dddfile_info` ADD COLUMN `Generation` TINYINT(1) NOT NULL DEFAULT (1)";

                    db.execSQL(SQL_Update_dddfile_info);
                    myLog("SQL_Update_dddfile_info_generation = " + rx.getMessage());
                } catch (Exception e) {
                    myLog("SQLiteAbortException = " + rx.getMessage());
                }
            }

        } catch (Exception e) {
            LAccessories.myLogError(group, "3. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }

        try {
            // Cache of synthesized speech. Its unique index over text, language, gender and
            // speaking_rate lets Save_voice's INSERT OR REPLACE overwrite an earlier entry for the
            // same phrase and voice. Errors from this block are caught and not logged.
            String SQL =
                    "CREATE TABLE  if not EXISTS `text_to_speech` (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,language CHAR (3) NOT NULL DEFAULT ('en'),gender CHAR (6) DEFAULT ('female') NOT NULL,speaking_rate INTEGER DEFAULT (10) NOT NULL,text TEXT DEFAULT hello NOT NULL,deleted_at DATETIME,voice BLOB);";
            if (CGlobalDatas.Debug_version) {
            }
            db.execSQL(SQL);
            SQL =
                    "CREATE UNIQUE INDEX IF NOT EXISTS `text_to_spech_index` ON `text_to_speech` (text,language,gender,speaking_rate);";
            db.execSQL(SQL);
        } catch (Exception e) {
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS 'config'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL " +
                    ", 'Name' CHAR(45) NOT NULL DEFAULT ('')" +
                    ", 'Content' CHAR(45) NOT NULL DEFAULT ('')" +
                    ", 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                    ", 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                    ")");
        } catch (Exception e) {
            LAccessories.myLogError(group, "4. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }
        try {
            // Drops vehiclelastuploaded each time this constructor runs; only the first
            // constructor creates it.
            db.execSQL("Drop table IF EXISTS 'vehiclelastuploaded'");
        } catch (Exception e) {
            LAccessories.myLogError(group, "5. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS 'device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL " +
                    ", 'version' Char(32) NOT NULL DEFAULT ('')" +
                    ",'device_type' Char(10) NOT NULL DEFAULT ('front001')" +
                    ", 'stability' Char(10) NOT NULL DEFAULT ('stable')" +
                    ", 'originallength' Integer NOT NULL DEFAULT (0)" +
                    ", 'ChangingStatement' TINYINT(1) NOT NULL DEFAULT (0)" +
                    ", 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                    ", 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                    ", 'firmware' Blob " +
                    ")");
        } catch (Exception e) {
            LAccessories.myLogError(group, "6. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }

        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS 'Check_device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL " +
                    ", 'version' Char(32) NOT NULL DEFAULT ('')" +
                    ", 'device_type' Char(10) NOT NULL DEFAULT ('front001')" +
                    ", 'stability' Char(10) NOT NULL DEFAULT ('alpha')" +
                    ", 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                    ")");
        } catch (Exception e) {
            LAccessories.myLogError(group, "7. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }

        try {
            // Dropped here; this constructor checks the subscription through
            // subscriptionbyworkingterm instead.
            db.execSQL("Drop table IF EXISTS 'subscription'");
        } catch (Exception e) {
            LAccessories.myLogError(group, "8. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }


        try {
            // no_remained_showing counts down from 2 as Delete_popupinformation is called, and
            // Deleted_at is set once it reaches 0 or less.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'popupinformations'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL " +
                    ", 'NameOfInformation' CHAR(45) NOT NULL DEFAULT ('')" +
                    ", no_remained_showing TINYINT (2) NOT NULL DEFAULT (2)" +
                    ", 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                    ", 'Deleted_at' DateTime DEFAULT (null)" +
                    ")");
        } catch (Exception e) {
            LAccessories.myLogError(group, "9. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }

        try {
            // Reminder rows for cards and vehicles. For vehicle events the number plate is kept in
            // SureName, which the deadline queries below read back as numberplate; iCalUID links a
            // row to the calendar event made for it.
            db.execSQL("CREATE TABLE IF NOT EXISTS `Diary` " +
                    "(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " CardId CHAR (45)   NOT NULL DEFAULT ('')," +
                    " SureName CHAR (45)   NOT NULL DEFAULT ('')," +
                    " FirstName CHAR (45) NOT NULL DEFAULT ('')," +
                    " Birthday DATETIME  DEFAULT(null)," +
                    " CaseOfEvent CHAR (45) NOT NULL DEFAULT (''), VuGeneration TINYINT(1) NOT NULL DEFAULT (1), " +
                    " LastUploadTime DATETIME DEFAULT(null)," +
                    " Deadline DATETIME DEFAULT(null)," +
                    "`iCalUID` CHAR(20) DEFAULT (null)," +
                    " Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
                    " Deleted TINYINT (1) NOT NULL DEFAULT (0));");

            // Unique over CardId, CaseOfEvent and SureName, so the REPLACE in Save_diary
            // overwrites the existing reminder for the same holder and event instead of adding
            // another row.
            String SQL = "CREATE UNIQUE INDEX IF NOT EXISTS `DiaryCardidCaseofeventDeadline` ON `Diary` (CardId,CaseOfEvent,SureName);";
            db.execSQL(SQL);

            // Records calendar event ids that were created; Deleted_at marks the ones removed
            // through Delete_iCalUID.
            SQL = "create table if not EXISTS `iCalUID_Operations` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "`iCalUID` CHAR(20) NOT NULL  DEFAULT ('') , `Type` CHAR (5) NOT NULL DEFAULT ('Create')," +
                    "`Created_at` DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP),  `Deleted_at` DATETIME DEFAULT (NULL));";

            db.execSQL(SQL);

            SQL = "CREATE UNIQUE INDEX IF NOT EXISTS `iCalUID_Operations_iCalUID` ON `iCalUID_Operations` (iCalUID,Deleted_at);";
            db.execSQL(SQL);

        } catch (Exception e) {
            LAccessories.myLogError(group, "9. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }

        try {
            db.execSQL("Drop table IF EXISTS 'VehicleWasRead_info'");
        } catch (Exception e) {
            LAccessories.myLogError(group, "9. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }

        try {
            // Get_Subscription_by_Working_term counts rows in this table created on the current
            // date.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'subscriptionbyworkingterm'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL " +
                    ",'terminalid' varCHAR(45) NOT NULL DEFAULT ('')" +
                    ", 'Statement' TINYINT(1) NOT NULL DEFAULT (0)" +
                    ",'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                    ")");
        } catch (Exception e) {
            LAccessories.myLogError(group, "10. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }

        try {
            // Last read/upload time per vehicle; the unique index on vehicleid added next makes
            // each REPLACE keep a single row per vehicle.
            String SQL = "CREATE TABLE IF NOT EXISTS 'vehiclelastreadanduploaded'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL " +
                    ",'vehicleid' CHAR(20) NOT NULL DEFAULT (''), 'lastuploadtime' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP));";

            db.execSQL(SQL);
            SQL = "CREATE UNIQUE INDEX IF NOT EXISTS `vehicle_lastreadanduploaded`on `vehiclelastreadanduploaded` (`vehicleid`)";
            db.execSQL(SQL);
            SQL = "CREATE TABLE IF NOT EXISTS `warning`( Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name_of_case CHAR (45) NOT NULL DEFAULT (''), priority TINYINT (2) NOT NULL DEFAULT (0)," +
                    "warningtime DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                    "deadline DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                    "frequency_day INTEGER NOT NULL DEFAULT (1), no_remained_warning TINYINT (2) NOT NULL DEFAULT (10), Created_at  DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), Deleted_at DATETIME DEFAULT (null));";
            db.execSQL(SQL);

            // Staging area for raw reader data: SaveRowData inserts, GetRowData reads the newest
            // live row, and the DeleteRowData overloads soft-delete rows and purge those marked
            // more than a month earlier.
            SQL = "CREATE TABLE if not EXISTS `rowdata`(" +
                    "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "'ddd_time' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'deleted_at' DateTime  DEFAULT (NULL), file BLOB, 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP));";
            // When CGlobalDatas.FormatParticio is set, staged rows are discarded by dropping the
            // table before it is created again.
            if (CGlobalDatas.FormatParticio) {
                db.execSQL("DROP TABLE IF EXISTS 'rowdata'");
            }
            db.execSQL(SQL);

        } catch (Exception e) {
            LAccessories.myLogError(group, "11. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }
        try {
            // Defaults both globals to usb before GetSettings, so a 'device' row in config
            // overrides it and its absence leaves usb.
            CGlobalDatas.device = LGlobalData.device = CDevice_types.usb;
            GetSettings();
            GetCheckedFirmwareVersion();
            // Runs on this thread, unlike the other two calls above, so
            // CompanyWorkingTerm_is_right is already set when the constructor continues.
            Get_Subscription_by_Working_term();
        } catch (Exception e) {
            LAccessories.myLogError(group, "12. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }

        try {
            dbInsertUpdate = new DbInsertUpdate();
            dbInsertUpdate.start();
        } catch (Exception e) {
            LAccessories.myLogError(group, "13. ManageDDDDataBase Exception = " + e.getLocalizedMessage());
        }

        // From here on the code is outside any try block, so an exception, including one from a
        // null db, leaves the constructor.
        String SQL = "CREATE TABLE IF NOT EXISTS 'YoutubeSwitcher'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, " +
                "`name` varchar(45) NOT NULL DEFAULT '', `link` varchar(45) NOT NULL DEFAULT '', `language` varchar(5) NOT NULL DEFAULT 'hu',  `voice` tinyint(1) NOT NULL DEFAULT '0',  `deleted` tinyint(1) NOT NULL DEFAULT '0'" +
                ",'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), `type` varchar(255) DEFAULT NULL)";
        db.execSQL(SQL);

        // getYoutubeSwitcher returns null for an empty table and also sets
        // MSettings.YoutubeSwitcher_Update_time from the Created_at of the rows it reads.
        MSettings.YoutubeSwitcher = getYoutubeSwitcher();
        // A null or empty list makes the service fetch the list.
        if (MSettings.YoutubeSwitcher == null) {
            sendmessagetoservice(CGlobalHandlerTypes.GetYoutubeSwitchers);
        } else {
            myLog("YoutubeSwitcher size = " + MSettings.YoutubeSwitcher.size());
            if (MSettings.YoutubeSwitcher.size() == 0) {
                sendmessagetoservice(CGlobalHandlerTypes.GetYoutubeSwitchers);
            } else {
                YoutubeSwitcherStr youtubeSwitcher = MSettings.YoutubeSwitcher.get(0);
                Calendar now = MAccessories.CalendarNowUTC();
                // A refresh is asked for once the current UTC time is past the stored update time
                // plus 7 days; for example, rows created 8 days ago trigger the message and rows
                // created 6 days ago do not.
                Calendar Youtube_Update_week = MAccessories.datesAddDay(MSettings.YoutubeSwitcher_Update_time, 7);
                if (now.after(Youtube_Update_week)) {
                    sendmessagetoservice(CGlobalHandlerTypes.GetYoutubeSwitchers);
                    myLog("GetYoutubeSwitchers by internet after");
                } else {
                    myLog("GetYoutubeSwitchers by internet before = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.YoutubeSwitcher_Update_time));
                }
            }
        }
        myLog("LManageDDDDataBases ready");
    }

    /**
     * Teardown in order: the destroyed flag first, so loops that check it stop waiting; then the
     * receiver; then the writer thread, polled every 500 ms until it has ended; and db is closed
     * only after that, so the thread cannot run a statement on a closed database. Statements still
     * in the static SQLQUEUE stay there for a later instance's thread.
     */
    public void OnDestroy() {
        ManageDDDDataBase_Is_Destroyed = true;
        try {
            // Unregistering a receiver that was not registered, as with the two-argument
            // constructor, throws; the exception is caught and ignored.
            context.unregisterReceiver(SaveEvent);
        } catch (Exception e) {
        }

        WasRegistered = false;
        if (dbInsertUpdate != null) {
            // DbInsertUpdate.interrupt also clears its working flag, so the loop ends even when
            // the interrupt arrives while a statement is executing and not during a sleep.
            dbInsertUpdate.interrupt();
            while (dbInsertUpdate.isAlive()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            dbInsertUpdate = null;
        }
        try {
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
        }
        System.gc();
    }

    /**
     * Reads every config row with deleted=0, ordered by Name, and passes each to SetSettings. It
     * neither waits for nor sets IsDBBusy. Rows are applied in that order, so with two rows of the
     * same name the one applied last sets the global.
     */
    public void GetSettings() {
        if (db == null) {
            return;
        }
        try {
            String SQL_Get_config = "SELECT Name, Content  FROM  'config' where deleted=0 order by Name";
            Cursor c_Get_config = db.rawQuery(SQL_Get_config, null);
            String Name = "";
            String Content = "";
            // These two are cleared before the rows are read, so when config has no row for them
            // they end up empty and false.
            LGlobalData.usablecradreadermacaddress = "";
            LGlobalData.join_to_company = false;
            if (c_Get_config.moveToFirst()) {
                do {
                    try {
                        Name = c_Get_config.getString(0);
                    } catch (Exception e) {
                        Name = "";
                    }
                    try {
                        Content = c_Get_config.getString(1);
                    } catch (Exception e) {
                        Content = "";
                    }
                    SetSettings(Name, Content);
                } while (c_Get_config.moveToNext());
            }
            c_Get_config.close();
        } catch (Exception e) {
            LAccessories.myLogError(group, "GetSettings exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * Maps one config name to its global. Any exception, such as a number that cannot be parsed or
     * an unknown enum name, is swallowed by the outer catch, so the global keeps its previous
     * value; for example Content "abc" for warning_before_nextservice leaves that setting
     * unchanged. Names that match no branch are ignored.
     */
    private void SetSettings(String Name, String Content) {
        myLoge("Name=" + Name + " Content=" + Content);
        try {
            LAccessories.myLog("ManageSettings", "SetSettings Name=" + Name + " Content=" + Content);
            if (Name.equals("enabled3G")) {
                // The comparison is case-insensitive but not trimmed: "true" reads as true, while
                // " TRUE" with a leading space reads as false.
                LGlobalData.enabled3G = Content.toUpperCase().equals("TRUE");
            } else if (Name.equals("FrequentlyNotification")) {
                LGlobalData.FrequentlyNotification = Content.toUpperCase().equals("TRUE");
            } else if (Name.equals("usablecradreadermacaddress")) {
                // The address is assigned to both MSettings and LGlobalData in one chained
                // assignment.
                MSettings.BluetoothMacAddress = LGlobalData.usablecradreadermacaddress = Content.trim();
            } else if (Name.equals("usablecradreadername")) {
                MSettings.BluetoothMacAddressName = LGlobalData.usablecradreadername = Content.trim();
            } else if (Name.equals("device")) {
                // valueOf needs the exact constant name after trimming; an unknown name throws and
                // is swallowed below, leaving the device value set before GetSettings ran.
                CGlobalDatas.device = LGlobalData.device = CDevice_types.valueOf(Content.trim());
                myLoge("3. LGlobalData.device = " + LGlobalData.device.name());
            } else if (Name.equals("payer")) {
                LGlobalData.Payer = Content.trim();
                myLoge("3. LGlobalData.Payer = " + LGlobalData.Payer);

            } else if (Name.equals("IMEI")) {
                LGlobalData.IMEI = Content.trim();
                myLoge("4. LGlobalData.IMEI = " + LGlobalData.IMEI);
            } else if (Name.equals("join_to_company")) {
                LGlobalData.join_to_company = Content.toUpperCase().equals("TRUE");
                myLoge("5. LGlobalData.join_to_company = " + LGlobalData.join_to_company);
            } else if (Name.equals("Actual_device_type")) {
                MSettings.FirmwareType = CGlobalDatas.FirmwareType = Content.trim();
                myLoge("6.  MSettings.FrimwareType = " + MSettings.FirmwareType);
            } else if (Name.equals("BluetoothModuleSoftwareVersionNumber")) {
                CGlobalDatas.BluetoothModuleSoftwareVersionNumber = MSettings.BluetoothModuleSoftwareVersionNumber = Content.trim();
                myLoge("7.  MSettings.BluetoothModuleSoftwareVersionNumber = " + MSettings.BluetoothModuleSoftwareVersionNumber);
            } else if (Name.equals("bleissupported")) {
                // The stored value is YES or NO, as written by SAVE_bleissupported, and the global
                // is its inverse: "yes" makes ble_not_supported false, any other text makes it
                // true.
                CGlobalDatas.ble_not_supported = !Content.trim().toUpperCase().equals("YES");
                myLoge("7.  MSettings.BluetoothModuleSoftwareVersionNumber = " + MSettings.BluetoothModuleSoftwareVersionNumber);
            } else if (Name.equals("Deadline_is_written_into_Google_Calendar")) {
                // The content is lower-cased before the lookup, so it must equal a TriState
                // constant name once lowered.
                CGlobalDatas.Deadline_is_written_into_Google_Calendar = TriState.valueOf(Content.trim().toLowerCase());
            } else if (Name.equals("warning_before_nextcardreading")) {
                CGlobalDatas.warning_before_nextcardreading = Integer.valueOf(Content);
            } else if (Name.equals("warning_before_nexttachographdownloading")) {
                CGlobalDatas.warning_before_nexttachographdownloading = Integer.valueOf(Content);
            } else if (Name.equals("warning_before_nextservice")) {
                CGlobalDatas.warning_before_nextservice = Integer.valueOf(Content);
            } else if (Name.equals("warning_before_renewalcard")) {
                CGlobalDatas.warning_before_renewalcard = Integer.valueOf(Content);
            } else if (Name.equals("Application_has_been_introduced")) {
                // The presence of the row is enough; its Content is not read.
                CGlobalDatas.Application_has_been_introduced = true;
            } else {
                switch (Name) {
                    case "Overview":
                        // The five downloader flags are trimmed and compared case-insensitively
                        // with TRUE, the format SAVE_downloaderConfiguration writes.
                        CGlobalDatas.downloaderConfiguration.Overview = Content.trim().toUpperCase().equals("TRUE");
                        break;
                    case "Activities":
                        CGlobalDatas.downloaderConfiguration.Activities = Content.trim().toUpperCase().equals("TRUE");
                        break;
                    case "EventsandFaults":
                        CGlobalDatas.downloaderConfiguration.EventsandFaults = Content.trim().toUpperCase().equals("TRUE");
                        break;
                    case "DetailedSpeed":
                        CGlobalDatas.downloaderConfiguration.DetailedSpeed = Content.trim().toUpperCase().equals("TRUE");
                        break;
                    case "TechnicalData":
                        CGlobalDatas.downloaderConfiguration.TechnicalData = Content.trim().toUpperCase().equals("TRUE");
                        break;
                    case "trep02":
                        CGlobalDatas.trep02 = Trep02.valueOf(Content);
                        break;
                    case "setabledays":
                        CGlobalDatas.setabledays = Integer.valueOf(Content);
                        break;
                    case "is_voice_exist":
                        // Expects "language;flag" as written by SAVE_Is_voice_exist; for example
                        // "en;1" sets voice_language to "en" and is_voice_exist to true. Any other
                        // number of parts is ignored.
                        String[] data = Content.split(";");
                        if (data.length == 2) {
                            CGlobalDatas.voice_language = data[0];
                            CGlobalDatas.is_voice_exist = data[1].equals("1");
                        }
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the enabled state is stored: the delete always goes into the queue, and the TRUE row
     * follows only when enabled is true, so disabling leaves no row. Both statements pass through
     * the FIFO queue, so the delete runs before the insert.
     */
    public void ReplaceEnabled3G(Boolean enabled3G) {
        try {
            String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "enabled3G");
            SQLQUEUE.add(SQL);
            if (!enabled3G) {
                return;
            }
            // config has no unique constraint on Name, so REPLACE INTO acts as a plain insert
            // here; the delete queued first is what keeps a single row per name.
            String SQL_Set_enabled3G = "Replace into 'config' (Name, Content) values ('nNnN','CcCc')".replace("nNnN", "enabled3G").replace("CcCc", "TRUE");
            SQLQUEUE.add(SQL_Set_enabled3G);
        } catch (Exception e) {
            LAccessories.myLogError("ManageSettings", "ReplaceSettings Exception=" + e.getLocalizedMessage());
        }
    }

    /**
     * Trims the value, then EscApostrophe doubles each apostrophe and strips NUL characters before
     * the value is pasted into SQL; for example 12'3 becomes 12''3, which SQLite stores as 12'3.
     * An empty value after trimming removes the row without adding a new one.
     */
    public void ReplaceIMEI(String IMEI) {
        try {
            myLog("ReplaceIMEI = " + IMEI);
            IMEI = IMEI.trim();

            IMEI = EscApostrophe(IMEI);
            String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "IMEI");
            SQLQUEUE.add(SQL);
            if (IMEI.trim().equals("")) {
                return;
            }

            String SQL_Set_device = "Replace into 'config' (Name, Content) values ('nNnN','CcCc')".replace("nNnN", "IMEI").replace("CcCc", IMEI);
            SQLQUEUE.add(SQL_Set_device);
        } catch (Exception e) {
            LAccessories.myLogError("ManageSettings", "ReplaceIMEI Exception=" + e.getLocalizedMessage());
        }
    }

    /**
     * Stores the payer the same way ReplaceIMEI stores the IMEI: trimmed, escaped, and removed
     * without replacement when empty.
     */
    public void ReplacePayer(String Payer) {
        try {
            Payer = Payer.trim();

            Payer = EscApostrophe(Payer);
            String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "payer");
            SQLQUEUE.add(SQL);
            if (Payer.trim().equals("")) {
                return;
            }

            String SQL_Set_device = "Replace into 'config' (Name, Content) values ('nNnN','CcCc')".replace("nNnN", "payer").replace("CcCc", Payer);
            SQLQUEUE.add(SQL_Set_device);
        } catch (Exception e) {
            LAccessories.myLogError("ManageSettings", "ReplacePayer Exception=" + e.getLocalizedMessage());
        }
    }

    /**
     * Name and Content go into the SQL text unchanged, with no escaping of apostrophes as in
     * ReplaceIMEI, so callers pass values that need none.
     */
    public void ReplaceSettings(String Name, String Content) {
        try {
            String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", Name);
            SQLQUEUE.add(SQL);
            String SQL_Set_device = "Replace into 'config' (Name, Content) values ('nNnN','CcCc')".replace("nNnN", Name).replace("CcCc", Content);
            SQLQUEUE.add(SQL_Set_device);
        } catch (Exception e) {
            LAccessories.myLogError("ManageSettings", "ReplaceSettings Exception=" + e.getLocalizedMessage());
        }
    }

    /**
     * Queues a single delete of the three rows that describe the chosen reader: address, name and
     * device type.
     */
    public void deleteDeviceSettings() {
        try {
            String SQL_Set_join_to_company = "delete from 'config' where name='usablecradreadermacaddress' or name ='usablecradreadername' or name='device'";
            SQLQUEUE.add(SQL_Set_join_to_company);
        } catch (Exception e) {
            myLoge("ManageSettings", "deleteDeviceSettings Exception=" + e.getLocalizedMessage());
            LAccessories.myLogError("ManageSettings", "deleteDeviceSettings Exception=" + e.getLocalizedMessage());
        }
    }

    public void DeleteBloutoothDevice() {
        try {
            String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "usablecradreadermacaddress");
            SQLQUEUE.add(SQL);
            SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "device");
            SQLQUEUE.add(SQL);
            SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "usablecradreadername");
            SQLQUEUE.add(SQL);
        } catch (Exception e) {
            LAccessories.myLogError(group, "DeleteBloutoothDevice fault = " + e.getLocalizedMessage());
        }
    }

    /**
     * Queues the deletes before the three inserts, so in FIFO order the old reader rows are gone
     * before the new address, name and device type are written. Address and name are trimmed but
     * not escaped.
     */
    public void addBluetoothDevice(String address, String name, CDevice_types device_types) {
        try {
            deleteDeviceSettings();
            String SQL_Set_join_to_company = "Delete from 'config' where Name='@Name'".replace("@Name", "usablecradreadermacaddress");
            SQLQUEUE.add(SQL_Set_join_to_company);
            SQL_Set_join_to_company = "Delete from 'config' where Name='@Name'".replace("@Name", "device");
            SQLQUEUE.add(SQL_Set_join_to_company);
            SQL_Set_join_to_company = "Delete from 'config' where Name='@Name'".replace("@Name", "usablecradreadername");
            SQLQUEUE.add(SQL_Set_join_to_company);

            SQL_Set_join_to_company = "Replace into 'config' (Name,Content, Deleted) values ('usablecradreadermacaddress','CcCc',0)".replace("CcCc", address.trim());
            SQLQUEUE.add(SQL_Set_join_to_company);
            SQL_Set_join_to_company = "Replace into 'config' (Name,Content, Deleted) values ('usablecradreadername','CcCc',0)".replace("CcCc", name.trim());
            SQLQUEUE.add(SQL_Set_join_to_company);

            SQL_Set_join_to_company = "Replace into 'config' (Name,Content, Deleted) values ('device','CcCc',0)".replace("CcCc", device_types.name().trim());
            SQLQUEUE.add(SQL_Set_join_to_company);

        } catch (Exception e) {
            LAccessories.myLogError("ManageSettings", "addBluetoothDevice Exception=" + e.getLocalizedMessage());
            myLoge("addBluetoothDevice Exception=" + e.getLocalizedMessage());
        }
    }

    /**
     * Queues a device row without deleting the existing one first.
     */
    public void Save_Front005_device(CDevice_types device_types) {
        try {
            String SQL_Set_join_to_company = "Replace into 'config' (Name,Content, Deleted) values ('device','CcCc',0)".replace("CcCc", device_types.name().trim());
            SQLQUEUE.add(SQL_Set_join_to_company);
        } catch (Exception e) {
            LAccessories.myLogError("ManageSettings", "addBluetoothDevice Exception=" + e.getLocalizedMessage());
            myLoge("addBluetoothDevice Exception=" + e.getLocalizedMessage());
        }
    }

    /**
     * Clears the Bluetooth reader rows and then records usb as the device type.
     */
    public void addUSBDevice() {
        try {
            deleteDeviceSettings();
            myLoge("addUSBDevice");

            String SQL_Set_join_to_company = "Replace into 'config' (Name,Content, Deleted) values ('device','CcCc',0)".replace("CcCc", CDevice_types.usb.name().trim());
            SQLQUEUE.add(SQL_Set_join_to_company);
        } catch (Exception e) {
            LAccessories.myLogError("ManageSettings", "addUSBDevice Exception=" + e.getLocalizedMessage());
            myLoge("addUSBDevice Exception=" + e.getLocalizedMessage());
        }
    }

    /**
     * Stores the flag only when it is true; the delete always runs, so a false value leaves no
     * row, which GetSettings reads as false because it clears join_to_company before loading.
     */
    public void addjoin_to_company() {
        try {
            String SQL_Set_join_to_company = "delete from 'config' where name='join_to_company'";
            SQLQUEUE.add(SQL_Set_join_to_company);
            if (!LGlobalData.join_to_company) {
                return;
            }
            String SQL = "Insert into 'config' (Name,Content, Deleted) values ('join_to_company','TRUE',0)";
            myLog("SQL_Set_join_to_company =" + SQL);
            SQLQUEUE.add(SQL);
        } catch (Exception e) {
            LAccessories.myLogError("ManageSettings", "addjoin_to_company Exception=" + e.getLocalizedMessage());
            myLoge("addjoin_to_company Exception=" + e.getLocalizedMessage());
        }
    }

    /**
     * Persists the current LGlobalData.FrequentlyNotification, so callers set the global before
     * calling.
     */
    public void addAlarmSetting() {
        try {
            String SQL_Set_addAlarm = "delete from 'config' where name='FrequentlyNotification'";
            SQLQUEUE.add(SQL_Set_addAlarm);
            if (!LGlobalData.FrequentlyNotification) {
                // A missing row reads as the default (on), so the off choice is stored as FALSE.
                SQLQUEUE.add("Insert into 'config' (Name,Content, Deleted) values ('FrequentlyNotification','FALSE',0)");
                return;
            }
            SQL_Set_addAlarm = "Insert into 'config' (Name,Content, Deleted) values ('FrequentlyNotification','TRUE',0)";
            SQLQUEUE.add(SQL_Set_addAlarm);
        } catch (Exception e) {
            LAccessories.myLogError("ManageSettings", "addAlarmSetting Exception=" + e.getLocalizedMessage());
            myLoge("addAlarmSetting Exception=" + e.getLocalizedMessage());
        }
    }

    //Save data from exactly reader

    public int SaveRowData(byte[] file, Calendar ddd_time) {

        // Stores one raw read as a blob with its time and returns the new row id; a null file and
        // an instance destroyed while waiting both return -1. Unlike most writes it runs on the
        // caller's thread and not through SQLQUEUE, so it waits for IsDBBusy itself.
        if (file == null) {
            return -1;
        }
        myLog("SaveRowData");
        // The time is formatted into the SQL text, while the blob is bound as parameter 1.
        String sql = "INSERT INTO 'rowdata' (ddd_time, file) VALUES('@ddd_time',?)";
        sql = sql.replace("@ddd_time", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(ddd_time));
        myLog("sql = " + sql);
        // The statement is compiled and bound before waiting for the flag; the destroyed path
        // below closes it before returning.
        final SQLiteStatement insertstatement = db.compileStatement(sql);
        insertstatement.clearBindings();
        insertstatement.bindBlob(1, file);
        // Polls every 100 ms until the flag is clear, returning -1 if OnDestroy runs in the
        // meantime.
        if (IsDBBusy) {
            while (true) {
                if (ManageDDDDataBase_Is_Destroyed) {
                    insertstatement.close();
                    return -1;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                if (!IsDBBusy) {
                    break;
                }
            }
        }
        IsDBBusy = true;
        int Id = -1;
        insertstatement.executeInsert();
        insertstatement.close();
        // last_insert_rowid() is read on the same connection right after the insert, while
        // IsDBBusy is still held, to get the id of the row just stored.
        Cursor c = db.rawQuery("select last_insert_rowid() as id", null);
        if (c.moveToFirst()) {
            Id = c.getInt(0);
        }
        myLog("Id = " + Id);
        c.close();
        IsDBBusy = false;
        // The 100 ms pause comes after the flag is cleared, which leaves room for threads that
        // poll at 50 to 100 ms to take the flag before this caller's next call.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return Id;
    }

    /**
     * Returns the newest staged row that is not soft-deleted (highest id first), or null when
     * there is none or the instance is destroyed; it waits for and holds IsDBBusy like
     * SaveRowData.
     */
    public RowDataStr GetRowData() {

        myLog("GetRowData");
        while (IsDBBusy) {
            if (ManageDDDDataBase_Is_Destroyed) {
                return null;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        IsDBBusy = true;
        try {
            // Checked again after taking the flag, since OnDestroy may have run while this thread
            // was waiting.
            if (ManageDDDDataBase_Is_Destroyed) {
                IsDBBusy = false;
                return null;
            }

            // LIMIT 1 means the do/while below runs once; the newest staged read is handed out
            // first.
            String sql = "select id,ddd_time,file from `rowdata` where deleted_at is null order by id desc limit 1";
            Cursor c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                RowDataStr rowData;
                do {
                    rowData = new RowDataStr();
                    try {
                        rowData.id = c.getInt(0);
                    } catch (Exception e) {
                    }
                    try {
                        rowData.Ddd_time = CAccessories.StringToUTCCalendar(c.getString(1));
                    } catch (Exception e) {
                    }
                    try {
                        rowData.data = c.getBlob(2);
                    } catch (Exception e) {
                    }

                } while (c.moveToNext());
                c.close();
                IsDBBusy = false;
                // A NULL file column leaves data null, so this log line is skipped for that row.
                if (rowData.data != null) {
                    myLog("rowData data.length = " + rowData.data.length);
                }
                return rowData;
            }
            c.close();
        } catch (Exception e) {
            CAccessories.myLogError(group, "GetRowData Exception = " + e.getMessage() + " Sql =" + "select id,ddd_time,file from `rowdata` where deleted_at is null order by id desc limit 1");
        }
        IsDBBusy = false;
        return null;
    }

    /**
     * Soft-deletes one row and purges rows soft-deleted more than a month earlier: a row marked 40
     * days ago is removed, one marked 20 days ago stays. It then blocks until the writer thread
     * has taken every queued statement, including ones queued by other callers, so it needs the
     * writer thread running.
     */
    public void DeleteRowData(int id) {
        myLog("DeleteRowData id = " + id);
        String s = "Update  rowdata set deleted_at=datetime('now') where id=@id".replace("@id", String.valueOf(id));
        SQLQUEUE.add(s);
        s = "delete from rowdata where deleted_at<datetime('now','-1 month') and deleted_at is not null";
        SQLQUEUE.add(s);
        // The queue becomes empty as soon as the writer polls the last statement, slightly before
        // that statement finishes executing.
        while (SQLQUEUE.size() > 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the single-row overload, but it marks every live row as deleted.
     */
    public void DeleteRowData() {
        String s = "Update  rowdata set deleted_at=datetime('now') where deleted_at is null";
        SQLQUEUE.add(s);
        s = "delete from rowdata where deleted_at<datetime('now','-1 month') and deleted_at is not null";
        SQLQUEUE.add(s);
        while (SQLQUEUE.size() > 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //Save data from exactly reader

    public void SaveDddFile(DDDDatabaseFileStr dddFile) {
        // Stores a downloaded file: the compressed bytes go straight into dddfile on this thread,
        // then the metadata row that points to that id is queued, and for non-card files the
        // vehicle's last read time is also updated. The file is finally added to
        // ShouldUploadDDDDatas and the service is told to upload. dddFile.ddd must be set, since
        // its length becomes OriginalFileSize, and gzipddd holds the bytes stored.
        String sql = "INSERT INTO 'dddfile' (file) VALUES(?)";
        myLog("sql = " + sql);
        final SQLiteStatement insertstatement = db.compileStatement(sql);
        insertstatement.clearBindings();
        insertstatement.bindBlob(1, dddFile.gzipddd);
        // Same wait pattern as SaveRowData; a destroyed instance returns without storing anything.
        if (IsDBBusy) {
            while (true) {
                if (ManageDDDDataBase_Is_Destroyed) {
                    insertstatement.close();
                    return;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                if (!IsDBBusy) {
                    break;
                }
            }
        }
        IsDBBusy = true;
        int Id = -1;
        insertstatement.executeInsert();
        insertstatement.close();
        // The id of the new dddfile row links the info row below and is handed to the uploader as
        // dddFile.Id.
        Cursor c = db.rawQuery("select last_insert_rowid() as id", null);
        if (c.moveToFirst()) {
            Id = c.getInt(0);
        }
        myLog("Id = " + Id);
        c.close();
        IsDBBusy = false;

        String Sql_lastuploadedevent = null;
        // Card files ('C') escape apostrophes in the names and leave FileType at its default 'C'.
        if (dddFile.FileType.equals("C")) {
            sql = "Insert into dddfile_info (CardId,DriverFirstName,DriverSureName,FileName,OriginalFileSize, CardWasRead,dddfileId, Generation) Values (";
            sql = sql.concat("'").concat(dddFile.CardId.replace("'", "''")).concat("',");
            sql = sql.concat("'").concat(dddFile.DriverFirstName.replace("'", "''")).concat("',");
            sql = sql.concat("'").concat(dddFile.DriverSureName.replace("'", "''")).concat("',");
            sql = sql.concat("'").concat(dddFile.FileName.replace("'", "''")).concat("',");
            // The stored size is the length of the uncompressed ddd array, not
            // dddFile.OriginalFileSize.
            sql = sql.concat(String.format("%d", dddFile.ddd.length)).concat(",");
            sql = sql.concat("'").concat(MAccessories.DatetoyyyyMMddHHmmsstoDatabase(dddFile.CardWasRead)).concat("',");
            sql = sql.concat(String.format("%d", Id)).concat(",");
            sql = sql.concat(String.format("%d", dddFile.Generation)).concat(")");
        } else {
            sql = "Insert into dddfile_info (CardId,NumberPlate,DriverSureName,FileType,FileName, OriginalFileSize, CardWasRead,dddfileId, Generation) Values (";
            sql = sql.concat("'").concat(dddFile.CardId).concat("',");
            sql = sql.concat("'").concat(dddFile.NumberPlate).concat("',");
            sql = sql.concat("'").concat(dddFile.NumberPlate).concat("',");
            sql = sql.concat("'").concat(dddFile.FileType).concat("',");
            sql = sql.concat("'").concat(dddFile.FileName).concat("',");
            sql = sql.concat(String.format("%d", dddFile.ddd.length)).concat(",");
            sql = sql.concat("'").concat(MAccessories.DatetoyyyyMMddHHmmsstoDatabase(dddFile.CardWasRead)).concat("',");
            sql = sql.concat(String.format("%d", Id)).concat(",");
            sql = sql.concat(String.format("%d", dddFile.Generation)).concat(")");

            // For vehicle files CardId serves as the vehicle id, and the read time becomes the
            // last upload time in vehiclelastreadanduploaded.
            Sql_lastuploadedevent = "REPLACE INTO `vehiclelastreadanduploaded` ( `vehicleid` ,`lastuploadtime`) VALUES ('@vehicleid','@time')";
            Sql_lastuploadedevent = Sql_lastuploadedevent.replace("@vehicleid", (dddFile.CardId));
            Sql_lastuploadedevent = Sql_lastuploadedevent.replace("@time", LAccessories.DatetoyyyyMMddHHmmsstoDatabase(dddFile.CardWasRead));
            // A clone is stored so later changes to dddFile.CardWasRead do not alter the global.
            LGlobalData.Vehicle_lastUpload_time = (Calendar) dddFile.CardWasRead.clone();
        }
        myLog("OriginalFileSize = " + dddFile.OriginalFileSize);
        myLog("SQL_Command = " + sql);
        // The info row is only queued, so a GetShouldUploadDDDFiles run before the writer applies
        // it does not find this file; the file reaches the uploader through the direct add below
        // instead.
        SQLQUEUE.add(sql);
        if (Sql_lastuploadedevent != null) {
            SQLQUEUE.add(Sql_lastuploadedevent);
        }


        myLog("ddd file has been saved dddFile.UploadDdd =" + dddFile.UploadDdd.toString());
        // The flag is forced to true after logging the incoming value, so whenever AETRService is
        // set the file is queued for upload.
        dddFile.UploadDdd = true;
        if (AETRService != null) {
            if (dddFile.UploadDdd) {
                // Uses the dddfile id, which SetUploadSuccessful, SetUploadError and
                // SetSubscriptionError match against dddfileId.
                dddFile.Id = Id;
                if (ShouldUploadDDDDatas == null) {
                    ShouldUploadDDDDatas = new ConcurrentLinkedQueue();
                }
                ShouldUploadDDDDatas.add(dddFile);
                sendmessagetoservice(CGlobalHandlerTypes.UploaddddFile);
            }

        } else {
            myLog("AETRService != null");
        }
    }


    /**
     * Counts info rows that the upload selection would pick, using the same WHERE clause as
     * GetShouldUploadDDDFiles without the join. AND binds tighter than OR, so a row counts when it
     * was never tried and not uploaded, or when it is not marked 1, has fewer than 100 attempts
     * and was last tried more than 300 s ago, and in both cases is not deleted. For example, 3
     * failed attempts with the last one 10 minutes ago counts, 2 minutes ago does not.
     */
    public int GetShouldUploadDDDFiles_No() {
        myLog("GetShouldUploadDDDFiles_No");
        if (db == null) {
            return 0;
        }
        try {
            int counted = 0;
            // Waits for the flag without checking the destroyed flag.
            while (IsDBBusy) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
            }
            IsDBBusy = true;
            try {
                String sql = "select  count(*) as counted from dddfile_info info " +
                        " where UploadWasSuccessful=0 and NoUploadAttemp=0 and " +
                        " deleted=0 or  (UploadWasSuccessful!=1 and NoUploadAttemp<100 and (strftime('%s','now') -strftime('%s',UploadedTime)>300)  and deleted=0) order by NoUploadAttemp, CardWasRead desc, info.Id desc";
                Cursor c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    // Creates the shared upload queue as a side effect when it is still null.
                    if (ShouldUploadDDDDatas == null) {
                        ShouldUploadDDDDatas = new ConcurrentLinkedQueue();
                    }
                    do {
                        DDDDatabaseFileStr ddd = new DDDDatabaseFileStr();
                        // count(*) yields one row, so the loop runs once and counted holds that
                        // number.
                        counted = Integer.valueOf(c.getString(0));
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                LAccessories.myLogError("UploadDdd", "db Exception=" + e.getLocalizedMessage());
            }
            IsDBBusy = false;
            return counted;
        } catch (Exception e) {
        }
        return 0;
    }


    /**
     * Reloads pending files on a worker thread: joins each eligible info row with its blob,
     * decompresses it and puts it into a new ShouldUploadDDDDatas, then posts one UploaddddFile
     * message when anything was found. Nothing happens while a reload is running or while the
     * queue still holds items, so the same files are not queued twice.
     */
    public void GetShouldUploadDDDFiles() {
        myLog("GetShouldUploadDDDFiles");
        if (db == null) {
            return;
        }
        if (lock_GetShouldUploadDDDFiles || (ShouldUploadDDDDatas != null && ShouldUploadDDDDatas.size() > 0)) {

            return;
        }
        // Set before the thread starts, so a second call made right after this one already sees
        // the lock.
        lock_GetShouldUploadDDDFiles = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (IsDBBusy) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                        }
                    }
                    IsDBBusy = true;
                    try {
                        String sql = "select  info.dddfileId as Id, CardId, FileName, Extension, OriginalFileSize, NoUploadAttemp, file from dddfile_info info " +
                                " join dddfile ddd on info.dddfileId=ddd.Id " +
                                " where UploadWasSuccessful=0 and NoUploadAttemp=0 and " +
                                " deleted=0 or  (UploadWasSuccessful!=1 and NoUploadAttemp<100 and (strftime('%s','now') -strftime('%s',UploadedTime)>300)  and deleted=0) order by NoUploadAttemp, CardWasRead desc, info.Id desc";
                        Cursor c = db.rawQuery(sql, null);
                        if (c.moveToFirst()) {
                            // A new queue replaces the old one, which the guard above has shown to
                            // be null or empty.
                            ShouldUploadDDDDatas = new ConcurrentLinkedQueue();
                            do {
                                DDDDatabaseFileStr dddFile = new DDDDatabaseFileStr();
                                dddFile.Id = Integer.valueOf(c.getString(0));
                                dddFile.CardId = c.getString(1);
                                dddFile.FileName = c.getString(2);
                                dddFile.Extension = c.getString(3).replace(".", "");
                                dddFile.OriginalFileSize = c.getInt(4);
                                dddFile.NoUploadAttemp = c.getInt(5);
                                dddFile.gzipddd = c.getBlob(6);
                                // NoUploadAttemp is passed to decompressgzip as its second
                                // argument.
                                dddFile.ddd = CCompressData.decompressgzip(dddFile.gzipddd, dddFile.NoUploadAttemp);
                                // A size mismatch is only logged; the item is still queued.
                                if (dddFile.ddd.length != dddFile.OriginalFileSize) {
                                    myLog("data.ddd.length!=data.OriginalFileSize");
                                }
                                ShouldUploadDDDDatas.add(dddFile);
                                myLog("data.CardId = " + dddFile.CardId + " FileName = " + dddFile.FileName + " ShouldUploadDDDDatas = " + ShouldUploadDDDDatas.size() + " OriginalFileSize = " + dddFile.OriginalFileSize);
                                myLog("data.ddd.length = " + dddFile.ddd.length);

                            } while (c.moveToNext());
                            //there are any files
                            if (ShouldUploadDDDDatas.size() > 0) {
                                myLog("UploaddddFile send message ShouldUploadDDDDatas.size() = " + ShouldUploadDDDDatas.size());
                                sendmessagetoservice(CGlobalHandlerTypes.UploaddddFile);
                            }
                        }
                        c.close();
                    } catch (Exception e) {
                        LAccessories.myLogError("UploadDdd", "db Exception=" + e.getLocalizedMessage());
                    }
                    IsDBBusy = false;
                } catch (Exception e) {
                } finally {
                    // Cleared in finally so an exception in the worker does not block later
                    // reloads.
                    lock_GetShouldUploadDDDFiles = false;
                }
            }
        }).start();

    }


    /**
     * Adds files marked with a subscription error (UploadWasSuccessful=2) to the existing upload
     * queue on a worker thread, with fewer than 6 attempts and more than 300 s since the last one.
     * Unlike GetShouldUploadDDDFiles it adds LDddDataStr objects holding the still-compressed blob
     * in file, and it sends no message to the service.
     */
    public void GetSubscriptionErrorShouldUploadDDDFiles() {
        if (db == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (IsDBBusy) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
                IsDBBusy = true;
                try {
                    String sql = "select  info.dddfileId as Id, CardId, FileName, Extension, OriginalFileSize, NoUploadAttemp, file from dddfile_info info " +
                            " join dddfile ddd on info.dddfileId=ddd.Id " +
                            " where UploadWasSuccessful=2 and NoUploadAttemp=0 and " +
                            " deleted=0 or  (UploadWasSuccessful=2 and NoUploadAttemp<6 and (strftime('%s','now') -strftime('%s',UploadedTime)>300)  and deleted=0) order by NoUploadAttemp, CardWasRead desc, info.Id desc";
                    Cursor c = db.rawQuery(sql, null);
                    if (c.moveToFirst()) {
                        if (ShouldUploadDDDDatas == null) {
                            ShouldUploadDDDDatas = new ConcurrentLinkedQueue();
                        }
                        do {
                            LDddDataStr data = new LDddDataStr();
                            data.Id = c.getInt(0);
                            data.CardId = c.getString(1);
                            data.FileName = c.getString(2);
                            data.Extension = c.getString(3).replace(".", "");
                            data.OriginalFileSize = c.getInt(4);
                            data.NoUploadAttemp = c.getInt(5);
                            data.file = c.getBlob(6);
                            ShouldUploadDDDDatas.add(data);

                        } while (c.moveToNext());
                    }
                    c.close();
                } catch (Exception e) {
                    LAccessories.myLogError("UploadDdd", "db Exception=" + e.getLocalizedMessage());
                }
                IsDBBusy = false;
            }
        }).start();

    }

    /**
     * Records a failed attempt: the counter goes up and UploadedTime is set to now, which starts
     * the 300 s wait in the selection queries. After 100 failures GetShouldUploadDDDFiles no
     * longer picks the row. The error text is pasted into the SQL unescaped.
     */
    public void SetUploadError(int Id, String Error) {
        myLog("SetUploadError id = " + Id + " Error = " + Error);
        String sql = ("Update dddfile_info set NoUploadAttemp=NoUploadAttemp+1, " +
                "UploadedTime=datetime('now'), UploadError='XxXx' where dddfileId=@id").replace("XxXx", Error).replace("@id", String.valueOf(Id));
        SQLQUEUE.add(sql);
    }

    /**
     * Marks the row with 2. That value still passes UploadWasSuccessful!=1 in
     * GetShouldUploadDDDFiles, so such rows remain eligible there as well while their attempts
     * stay under 100.
     */
    public void SetSubscriptionError(int Id, String Error) {
        String sql = ("Update dddfile_info set NoUploadAttemp=NoUploadAttemp+1,UploadedTime=datetime('now'), UploadWasSuccessful=2, " +
                "UploadError='XxXx' where dddfileId=@id").replace("XxXx", Error).replace("@id", String.valueOf(Id));
        SQLQUEUE.add(sql);
    }

    /**
     * Runs the update directly on this thread, so it has taken effect when the method returns. It
     * needs the info row queued by SaveDddFile to be written already; otherwise the update matches
     * no row.
     */
    public void SetUploadSuccessful(int Id) {
        while (IsDBBusy) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }

        IsDBBusy = true;
        String ddd_Id = String.valueOf(Id);
        String sql = "Update dddfile_info set UploadedTime=datetime('now'), UploadWasSuccessful=1 where dddfileId=";
        sql = sql.concat(ddd_Id);
        db.execSQL(sql);
        IsDBBusy = false;
        myLog("SetUploadSuccessful has been ready");
    }


    /**
     * Looks up on a worker thread when a vehicle unit was last checked and last read, storing both
     * in LGlobalData, and broadcasts a request for an online lookup when no read date is found or
     * DatesSubtructInDays on the check date returns more than zero. Numberplate is only logged.
     */
    public void GetVehicleUnitLastReadDate(final String VehicleId, String Numberplate) {
        if (db == null) {
            return;
        }
        myLog("GetVehicleUnitLastReadDate VehicleId = " + VehicleId + " Numberplate = " + Numberplate);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (IsDBBusy) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
                IsDBBusy = true;

                String sql = "select created from vehiclelastuploaded where vehicleid=? order by created desc limit 1";
                // Cleared first, so when the table holds no row for the vehicle the check date
                // stays null.
                LGlobalData.VehicleUnitLastCheckingDate = null;
                Cursor c = db.rawQuery(sql, new String[]{VehicleId});
                if (c.moveToFirst()) {
                    try {
                        LGlobalData.VehicleUnitLastCheckingDate = LAccessories.StringToUTCCalendar(c.getString(0));
                        myLog("LGlobalData.VehicleUnitLastCheckingDate = " + LAccessories.DatetoyyyyMMdd(LGlobalData.VehicleUnitLastCheckingDate));
                    } catch (Exception e) {
                    }
                }
                c.close();

                // Each inner query yields at most one time, the newest from vehiclelastuploaded
                // and the newest successful upload from dddfile_info where CardId holds the
                // vehicle id; the outer query keeps the later one. For example, if the table's
                // time is two days older than the newest successful upload, the upload time wins.
                sql = "select lastuploadedevent from (select lastuploadedevent from (select lastuploadedevent from 'vehiclelastuploaded' " +
                        "where deleted=0 and vehicleid=? order by lastuploadedevent desc limit 1) result " +
                        "union select lastuploadedevent from (select cardwasread as lastuploadedevent from dddfile_info where cardid=? and uploadwassuccessful=1 order by cardwasread desc limit 1) result2) " +
                        "result3 order by lastuploadedevent desc limit 1";
                myLog("sql = " + sql);
                c = db.rawQuery(sql, new String[]{VehicleId, VehicleId});
                if (c.moveToFirst()) {
                    try {
                        // Unlike the check date, this global is not cleared before the query, so
                        // when no row matches it keeps its earlier value.
                        LGlobalData.VehicleUnitLastReadDate = LAccessories.StringToUTCCalendar(c.getString(0));
                        myLog("LGlobalData.VehicleUnitLastReadDate = " + LAccessories.DatetoyyyyMMdd(LGlobalData.VehicleUnitLastReadDate));
                    } catch (Exception e) {
                    }
                }
                c.close();
                IsDBBusy = false;

                if (LGlobalData.VehicleUnitLastReadDate == null || LAccessories.DatesSubtructInDays(LGlobalData.VehicleUnitLastCheckingDate) > 0) {
                    myLog("VehicleUnitLastReadData should check by intenet");
                    GetFromInternetVehicleUnitLastReadDate(VehicleId);
                }
            }
        }).start();
    }

    /**
     * Synchronous lookup of the newest Created_at of dddfile_info rows whose CardId equals the
     * argument; it returns null when there is no such row or the text cannot be parsed.
     */
    public Calendar GetVehicleUnitLastReadDate(String numberplate) {
        while (IsDBBusy) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        IsDBBusy = true;
        String sql = "select created_at from dddfile_info where cardid='@cardid' order by created_at desc limit 1";
        sql = sql.replace("@cardid", numberplate);
        Calendar VehicleUnitLastReadDate = null;
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            try {
                VehicleUnitLastReadDate = LAccessories.StringToUTCCalendar(c.getString(0));
                myLog("LGlobalData.VehicleUnitLastCheckingDate = " + LAccessories.DatetoyyyyMMdd(LGlobalData.VehicleUnitLastCheckingDate));
            } catch (Exception e) {
            }
        }
        c.close();
        IsDBBusy = false;
        return VehicleUnitLastReadDate;
    }

    /**
     * A thread is started only to queue two statements; they keep their order in the FIFO queue,
     * so the delete runs before the insert and one row per vehicle remains.
     */
    public void ReplaceVehicleUnitLastReadDate(final String vehicleid, final Calendar lastuploadedevent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sql = "Delete from vehiclelastuploaded where vehicleid='@vehicleid'";
                sql = sql.replace("@vehicleid", vehicleid);
                SQLQUEUE.add(sql);
                sql = "Insert into 'vehiclelastuploaded' (vehicleid, lastuploadedevent) values ('@vehicleid','@lastuploadedevent')";
                sql = sql.replace("@vehicleid", vehicleid);
                sql = sql.replace("@lastuploadedevent", LAccessories.DatetoyyyyMMddHHmmsstoDatabase(lastuploadedevent));
                SQLQUEUE.add(sql);
            }
        }).start();

    }

    /**
     * Queues a cleanup, then reads the ten newest info rows by CardWasRead for display and returns
     * them, or null when there are none or an error occurs. The cleanup marks uploaded rows
     * outside those ten as deleted and removes their blobs; for example, with 12 uploaded rows the
     * 2 oldest lose their dddfile data. Because the cleanup is queued, it may run before or after
     * the read, which has no deleted filter.
     */
    public ArrayList<FilesStatementStr> GetStatement() {
        if (db == null) {
            return null;
        }
        String sql = "update dddfile_info set deleted=1 where UploadWasSuccessful=1 and " +
                " id not in (SELECT id FROM dddfile_info order by cardwasread desc limit 10)";
        SQLQUEUE.add(sql);

        // Runs after the soft-delete in FIFO order, so it removes the blobs of rows flagged just
        // before.
        sql = "delete from dddfile where id  in (SELECT dddfileId FROM dddfile_info where deleted=1)";
        SQLQUEUE.add(sql);

        while (IsDBBusy) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException rx) {
            }
        }
        IsDBBusy = true;
        try {
            ArrayList<FilesStatementStr> files = new ArrayList<FilesStatementStr>();
            sql = "SELECT DriverFirstName, DriverSureName, CardWasRead, UploadedTime, UploadWasSuccessful, UploadError, " +
                    "NoUploadAttemp, Generation FROM dddfile_info order by cardwasread desc limit 10";
            Cursor c = db.rawQuery(sql, null);
            if (c == null) {
                return null;
            }
            if (c.moveToFirst()) {
                do {
                    FilesStatementStr filesStatement = new FilesStatementStr();
                    try {
                        filesStatement.DriverFirstName = c.getString(0);
                    } catch (Exception e) {
                    }
                    try {
                        filesStatement.DriverSureName = c.getString(1);
                    } catch (Exception e) {
                    }
                    try {
                        // Times are stored in UTC and converted to local time for display.
                        filesStatement.CardWasRead = LAccessories.UTCToLocal(LAccessories.StringToUTCCalendar(c.getString(2)));
                    } catch (Exception e) {
                    }
                    try {
                        filesStatement.UploadedTime = LAccessories.UTCToLocal(LAccessories.StringToUTCCalendar(c.getString(3)));
                    } catch (Exception e) {
                    }

                    try {
                        // Only 1 counts as success, so a row marked 2 for a subscription error
                        // shows as not uploaded.
                        filesStatement.UploadWasSuccessful = c.getInt(4) == 1;
                    } catch (Exception e) {
                    }


                    try {
                        filesStatement.NoUploadAttemp = c.getInt(6);
                    } catch (Exception e) {
                    }

                    try {
                        filesStatement.Generation = c.getInt(7);
                    } catch (Exception e) {
                    }


                    try {
                        String error = c.getString(5);
                        // UploadError holds either text with a ';' separator, kept as Fault, or a
                        // single token tried as a CJsonErrors name. An empty error splits into one
                        // empty part; valueOf("") throws, so Fault becomes the empty string.
                        String[] errors = error.split(";");


                        if (errors.length > 1) {
                            //Httpstatement of server
                            filesStatement.Fault = error;
                        } else {
                            try {
                                filesStatement.jsonErrors = CJsonErrors.valueOf(error);
                            } catch (Exception E) {
                                //NoConnection
                                filesStatement.Fault = error;
                            }
                        }
                        myLog("filesStatement.jsonErrors = " + filesStatement.jsonErrors.name());
                    } catch (Exception e) {
                    }


                    files.add(filesStatement);
                } while (c.moveToNext());
            }
            c.close();

            IsDBBusy = false;
            int size = files.size();
            if (size == 0) {
                return null;
            }
            return files;
        } catch (Exception E) {
            LAccessories.myLogError("GetReadFilesStatement", ".GetStatement() Exception=" + E.getLocalizedMessage());
        }
        IsDBBusy = false;
        return null;
    }

    /**
     * Synchronous variant keyed by MSettings.FirmwareType: it sets the checked version and time
     * and the downloaded version in MSettings and returns the checked time, or null when there is
     * no checked row.
     */
    public Calendar getCheckedFirmwareVersion() {
        // Cleared first so the method returns null when Check_device_firmware has no matching row.
        MSettings.Checked_device_firmware_time = null;
        if (IsDBBusy) {
            while (true) {
                if (ManageDDDDataBase_Is_Destroyed) {
                    return null;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    MAccessories.myLogError(group, "1.GetFirmware Exception = " + e.getLocalizedMessage());
                }
                if (!IsDBBusy) {
                    break;
                }
            }
        }
        IsDBBusy = true;
        // SaveFirmwareCheckingtime clears the table before each insert, so the ORDER BY id DESC
        // LIMIT 1 normally has a single row to choose from.
        String sql = "select * from 'Check_device_firmware' where device_type='@device_type' and stability='@stability' order by id desc limit 1";
        sql = sql.replace("@device_type", MSettings.FirmwareType);
        sql = sql.replace("@stability", "stable");
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                if (ManageDDDDataBase_Is_Destroyed) {
                    return null;
                }
                try {
                    MSettings.Checked_device_firmware_version = cursor.getString(cursor.getColumnIndex("version"));
                } catch (Exception e) {
                    MAccessories.myLogError(group, "1.GetCheckedFirmwareVersion Exception = " + e.getLocalizedMessage() + " SQL = " + sql);
                }
                try {
                    MSettings.Checked_device_firmware_time = MAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("Created")));

                } catch (Exception e) {
                    MAccessories.myLogError(group, "2.GetCheckedFirmwareVersion Exception = " + e.getLocalizedMessage());
                }
            } while (cursor.moveToNext());
            cursor.close();
        }

        sql = "select version  from 'device_firmware' where device_type='@device_type' and stability='@stability' order by id desc limit 1";
        sql = sql.replace("@device_type", MSettings.FirmwareType);
        sql = sql.replace("@stability", "stable");
        cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                if (ManageDDDDataBase_Is_Destroyed) {
                    return null;
                }
                try {
                    MSettings.Downloaded_firmware_version = cursor.getString(cursor.getColumnIndex("version"));
                } catch (Exception e) {
                    MAccessories.myLogError(group, "3.GetCheckedFirmwareVersion Exception = " + e.getLocalizedMessage());
                }
            } while (cursor.moveToNext());
            cursor.close();
        }

        IsDBBusy = false;
        return MSettings.Checked_device_firmware_time;
    }


    /**
     * Background counterpart of getCheckedFirmwareVersion keyed by LGlobalData.FrimwareType; it
     * writes the results to both LGlobalData and MSettings. The checked version and time are
     * cleared first, while the downloaded version keeps its old value when device_firmware has no
     * matching row.
     */
    private void GetCheckedFirmwareVersion() {
        if (db == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                myLog("GetCheckedFirmwareVersion LGlobalData.FrimwareType = " + LGlobalData.FrimwareType + " LGlobalData.FrimwareStability = stable");
                if (IsDBBusy) {
                    while (true) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            LAccessories.myLogError(group, "1.GetFirmware Exception = " + e.getLocalizedMessage());
                        }
                        if (!IsDBBusy) {
                            break;
                        }
                    }
                }
                IsDBBusy = true;
                String sql = "select * from 'Check_device_firmware' where device_type='@device_type' and stability='@stability' order by id desc limit 1";
                sql = sql.replace("@device_type", LGlobalData.FrimwareType);
                sql = sql.replace("@stability", "stable");
                LGlobalData.Checked_device_firmware_version = null;
                MSettings.Checked_device_firmware_version = null;
                LGlobalData.Checked_device_firmware_time = null;
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            LGlobalData.Checked_device_firmware_version = cursor.getString(cursor.getColumnIndex("version"));
                            MSettings.Checked_device_firmware_version = LGlobalData.Checked_device_firmware_version;
                            myLog("Checked_device_firmware_version = " + LGlobalData.Checked_device_firmware_version);
                        } catch (Exception e) {
                            LAccessories.myLogError(group, "1.GetCheckedFirmwareVersion Exception = " + e.getLocalizedMessage() + " SQL = " + sql);
                        }
                        try {
                            LGlobalData.Checked_device_firmware_time = LAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("Created")));
                            MSettings.Checked_device_firmware_time = LGlobalData.Checked_device_firmware_time;
                            myLog("Checked_device_firmware_time = " + LAccessories.DatetoyyyyMMdd(LGlobalData.Checked_device_firmware_time));
                        } catch (Exception e) {
                            LAccessories.myLogError(group, "2.GetCheckedFirmwareVersion Exception = " + e.getLocalizedMessage());
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();

                sql = "select version  from 'device_firmware' where device_type='@device_type' and stability='@stability' order by id desc limit 1";
                sql = sql.replace("@device_type", LGlobalData.FrimwareType);
                sql = sql.replace("@stability", "stable");
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        try {

                            LGlobalData.Downloaded_firmware_version = cursor.getString(cursor.getColumnIndex("version"));
                            MSettings.Downloaded_firmware_version = LGlobalData.Downloaded_firmware_version;
                            myLog("MSettings.Downloaded_firmware_version = " + MSettings.Downloaded_firmware_version);
                        } catch (Exception e) {
                            LAccessories.myLogError(group, "3.GetCheckedFirmwareVersion Exception = " + e.getLocalizedMessage());
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                IsDBBusy = false;
            }
        }).start();

    }


    /**
     * Returns the newest device_firmware version for LGlobalData.FrimwareType whatever its
     * stability, also copying it into LGlobalData and MSettings, or null when there is none.
     */
    public String GetDownloadedFirmwareVersion() {
        if (IsDBBusy) {
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    LAccessories.myLogError(group, "1.GetDownloadedFirmwareVersion Exception = " + e.getLocalizedMessage());
                }
                if (!IsDBBusy) {
                    break;
                }
            }
        }
        IsDBBusy = true;
        String sql = "select version  from 'device_firmware' where device_type='@device_type' order by id desc limit 1";
        sql = sql.replace("@device_type", LGlobalData.FrimwareType);
        sql = sql.replace("@stability", "stable");
        Cursor cursor = db.rawQuery(sql, null);
        String Downloaded_firmware_version = null;
        if (cursor.moveToFirst()) {
            do {
                try {
                    Downloaded_firmware_version = cursor.getString(cursor.getColumnIndex("version"));
                    LGlobalData.Downloaded_firmware_version = Downloaded_firmware_version;
                    MSettings.Downloaded_firmware_version = LGlobalData.Downloaded_firmware_version;
                } catch (Exception e) {
                    LAccessories.myLogError(group, "3.GetCheckedFirmwareVersion Exception = " + e.getLocalizedMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        IsDBBusy = false;
        return Downloaded_firmware_version;
    }

    /**
     * Reads subscription_ends on a worker thread for the product equal to LGlobalData.FrimwareType
     * into LGlobalData.expires_at; the first matching row is used, and expires_at stays null when
     * there is none.
     */
    private void Get_Subscription() {
        if (db == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (IsDBBusy) {
                    while (true) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            LAccessories.myLogError(group, "1.GetFirmware Exception = " + e.getLocalizedMessage());
                        }
                        if (!IsDBBusy) {
                            break;
                        }
                    }
                }
                IsDBBusy = true;
                LGlobalData.expires_at = null;
                String sql = "SELECT subscription_ends FROM  'subscription' where deleted=0 and Product='";
                sql = sql.concat(LGlobalData.FrimwareType).concat("'");

                Cursor cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    try {
                        LGlobalData.expires_at = LAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("subscription_ends")));
                    } catch (Exception e) {
                        LAccessories.myLogError(group, "Get_Subscription Exception = " + e.getLocalizedMessage() + " Sql = " + sql);
                    }
                }
                cursor.close();
                IsDBBusy = false;
            }
        }).start();
    }

    /**
     * Runs on the caller's thread. CompanyWorkingTerm_is_right becomes true when at least one
     * subscriptionbyworkingterm row was created on the current date; both sides use SQLite's UTC
     * clock. It also clears expires_at and records the check time.
     */
    private void Get_Subscription_by_Working_term() {
        if (db == null) {
            return;
        }
        if (IsDBBusy) {
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    LAccessories.myLogError(group, "1.GetFirmware Exception = " + e.getLocalizedMessage());
                }
                if (!IsDBBusy) {
                    break;
                }
            }
        }
        IsDBBusy = true;

        LGlobalData.expires_at = null;
        // count(*)>0 yields 1 or 0, which the code below reads as a string and compares with "1".
        String sql = "Select count(*)>0 as result  from `subscriptionbyworkingterm` where date('now')=date(created)";
        Cursor cursor = db.rawQuery(sql, null);
        LGlobalData.CompanyWorkingtermWasChecked_at = CAccessories.CalendarNowUTC();
        LGlobalData.CompanyWorkingTerm_is_right = false;
        if (cursor.moveToFirst()) {
            try {
                LGlobalData.CompanyWorkingTerm_is_right = cursor.getString(cursor.getColumnIndex("result")).equals("1");
            } catch (Exception e) {
                LAccessories.myLogError(group, "Get_Subscription_by_Working_term = " + e.getLocalizedMessage() + " Sql = " + sql);
            }
        }
        cursor.close();
        IsDBBusy = false;
    }

    /**
     * Queues a drop, a recreate and an insert, in that order, so the table ends up holding only
     * this terminal's row, created now; Get_Subscription_by_Working_term then reads true until the
     * UTC date changes.
     */
    public void Set_Subscription_by_Working_term(String terminalid) {
        myLog("Set_Subscription_by_Working_term");
        String sql = "INSERT INTO 'subscriptionbyworkingterm' ('terminalid') values ('@terminalid')"
                .replace("@terminalid", terminalid);
        String sql_drop = "Drop table IF EXISTS 'subscriptionbyworkingterm'";
        SQLQUEUE.add(sql_drop);
        String sql_Create = "CREATE TABLE IF NOT EXISTS 'subscriptionbyworkingterm'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL " +
                ",'terminalid' varCHAR(45) NOT NULL DEFAULT ('')" +
                ", 'Statement' TINYINT(1) NOT NULL DEFAULT (0)" +
                ",'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                ")";
        SQLQUEUE.add(sql_Create);
        SQLQUEUE.add(sql);
    }

    /**
     * REPLACE uses the unique index on vehicleid: the old row is removed and a new one inserted,
     * so Created is reset to the current time along with the new lastuploadtime.
     */
    public void Set_vehiclelastreadanduploaded(String carid, Calendar lasttime) {
        String Sql_lastuploadedevent = "REPLACE INTO `vehiclelastreadanduploaded` ( `vehicleid` ,`lastuploadtime`) VALUES ('@vehicleid','@time')";
        Sql_lastuploadedevent = Sql_lastuploadedevent.replace("@vehicleid", carid);
        Sql_lastuploadedevent = Sql_lastuploadedevent.replace("@time", LAccessories.DatetoyyyyMMddHHmmsstoDatabase(lasttime));
        myLog("Set_Subscription_vehiclelastreadanduploaded Sql = " + Sql_lastuploadedevent);
        SQLQUEUE.add(Sql_lastuploadedevent);
    }

    /**
     * Returns the stored lastuploadtime for the vehicle and writes the row's Created time into
     * VehicleCheckedDateFromIntenet[0], so the caller passes an array with at least one slot. When
     * no row exists the return value is null and the array is left untouched.
     */
    public Calendar Get_vehiclelastreadanduploaded(String vehicleid, final Calendar[] VehicleCheckedDateFromIntenet) {
        Calendar vehicle_lastUploadTime = null;
        String sql = "select lastuploadtime, created from `vehiclelastreadanduploaded` where `vehicleid`='@vehicleid'";
        sql = sql.replace("@vehicleid", vehicleid);
        myLog("Get_vehiclelastreadanduploaded Sql = " + sql);
        if (IsDBBusy) {
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    LAccessories.myLogError(group, "1.Get_vehiclelastreadanduploaded Exception = " + e.getLocalizedMessage());
                }
                if (!IsDBBusy) {
                    break;
                }
            }
        }
        IsDBBusy = true;
        try {
            Cursor c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                try {
                    vehicle_lastUploadTime = CAccessories.StringToUTCCalendar(c.getString(0));
                } catch (Exception e) {
                    LAccessories.myLogError(group, "2.Get_vehiclelastreadanduploaded Exception = " + e.getLocalizedMessage());
                }
                try {
                    VehicleCheckedDateFromIntenet[0] = CAccessories.StringToUTCCalendar(c.getString(1));
                } catch (Exception e) {
                    LAccessories.myLogError(group, "3.Get_vehiclelastreadanduploaded Exception = " + e.getLocalizedMessage());
                }
            }
            IsDBBusy = false;
            myLogAlways("Get_vehiclelastreadanduploaded is ready");
        } catch (Exception e) {
            LAccessories.myLogError(group, "Get_vehiclelastreadanduploaded Exception = " + e.getLocalizedMessage() + " " + sql);
            // On an error the method pauses one second before clearing the flag and returning
            // null.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }
            vehicle_lastUploadTime = null;
            IsDBBusy = false;
        }
        return vehicle_lastUploadTime;
    }

    /**
     * Queues a delete of every Check_device_firmware row followed by one insert, so the table
     * holds only the newest checked version; nothing is written when the version or
     * LGlobalData.FrimwareType is null.
     */
    public void SaveFirmwareCheckingtime(final String SoftwareVersion) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (SoftwareVersion == null) {
                    return;
                }
                if (LGlobalData.FrimwareType == null) {
                    return;
                }
                String SqlSaveFirmware = "delete  from 'Check_device_firmware'";
                SQLQUEUE.add(SqlSaveFirmware);

                SqlSaveFirmware = "Insert into 'Check_device_firmware' ('version' ,'device_type', 'stability') values ('@version' ,'@device_type', '@stability')";
                SqlSaveFirmware = SqlSaveFirmware.replace("@version", SoftwareVersion);
                SqlSaveFirmware = SqlSaveFirmware.replace("@device_type", LGlobalData.FrimwareType);
                SqlSaveFirmware = SqlSaveFirmware.replace("@stability", "stable");
                SQLQUEUE.add(SqlSaveFirmware);
            }
        }).start();

    }

    /**
     * Replaces the stored firmware on a worker thread: the table is dropped and recreated
     * directly, so only one image remains, and the new image is inserted compressed with its
     * uncompressed length and the stability 'stable'. The global downloaded version changes only
     * when the insert succeeds. If the drop fails, the insert is still tried.
     */
    public void SaveNewFirmware(final MToolJson.FirmwareStr firmware) {
        if (db == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (firmware == null) {
                    return;
                }
                if (IsDBBusy) {
                    while (true) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        if (!IsDBBusy) {
                            break;
                        }
                    }
                }
                IsDBBusy = true;
                try {
                    String SqlSaveFirmwareDrop = "Drop table IF EXISTS 'device_firmware'";
                    db.execSQL(SqlSaveFirmwareDrop);
                    String SqlSaveFirmwareCreate = "CREATE TABLE IF NOT EXISTS 'device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL " +
                            ", 'version' Char(32) NOT NULL DEFAULT ('')" +
                            ",'device_type' Char(10) NOT NULL DEFAULT ('front001')" +
                            ", 'stability' Char(10) NOT NULL DEFAULT ('stable')" +
                            ", 'originallength' Integer NOT NULL DEFAULT (0)" +
                            ", 'ChangingStatement' TINYINT(1) NOT NULL DEFAULT (0)" +
                            ", 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                            ", 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                            ", 'firmware' Blob " +
                            ")";
                    db.execSQL(SqlSaveFirmwareCreate);
                } catch (Exception e) {
                    LAccessories.myLogError(group, "SaveNewFirmware Exception = " + e.getLocalizedMessage());
                }
                try {
                    String SqlSaveFirmware = "INSERT INTO 'device_firmware' ('version', 'device_type', 'stability', 'originallength', 'firmware') Values (?,?,?,?,?)";

                    final SQLiteStatement insertstatement = db.compileStatement(SqlSaveFirmware);
                    insertstatement.clearBindings();
                    insertstatement.bindString(1, firmware.version);
                    insertstatement.bindString(2, firmware.device_type);
                    insertstatement.bindString(3, "stable");
                    insertstatement.bindLong(4, firmware.data.length);
                    // The length bound above is that of the uncompressed data, which
                    // GetFirmwareCode needs to decompress this blob.
                    insertstatement.bindBlob(5, CCompressData.CompressByteArrayTobyteArray(firmware.data));

                    insertstatement.executeInsert();
                    LGlobalData.Downloaded_firmware_version = firmware.version;
                } catch (Exception e) {
                    LAccessories.myLogError(group, "2. SaveNewFirmware Exception = " + e.getLocalizedMessage());
                }
                IsDBBusy = false;
            }
        }).start();
    }

    /**
     * Loads the image for LGlobalData.Downloaded_firmware_version and pads it with 0xFF bytes to a
     * multiple of 64. It returns null when no row matches or decompression fails, and it retries
     * up to four times, one second apart, when an exception is thrown.
     */
    public byte[] GetFirmwareCode() {
        myLogAlways("Start GetFirmware");
        if (db == null) {
            return null;
        }
        if (IsDBBusy) {
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    LAccessories.myLogError(group, "1.GetFirmware Exception = " + e.getLocalizedMessage());
                }
                if (!IsDBBusy) {
                    break;
                }
            }
        }
        IsDBBusy = true;
        int RepeatTime = 4;
        String sql = "";
        byte[] MChangingFirmware = null;
        do {
            try {
                sql = "SELECT originallength,firmware FROM 'device_firmware' where version='@version'";
                byte[] firmware = null;
                long originallength = 0;
                myLog(" LGlobalData.Downloaded_firmware_version = " + LGlobalData.Downloaded_firmware_version);

                sql = "SELECT originallength,firmware FROM 'device_firmware' where version='@version'";
                // A null Downloaded_firmware_version makes this replace throw, which the catch
                // below turns into a retry.
                sql = sql.replace("@version", LGlobalData.Downloaded_firmware_version);
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    try {
                        originallength = cursor.getLong(0);
                    } catch (Exception e) {
                        LAccessories.myLogError(group, "2.GetFirmware Exception = " + e.getLocalizedMessage());
                    }
                    try {
                        firmware = CCompressData.DecompessData(cursor.getBlob(1), (int) originallength);
                    } catch (Exception e) {
                        LAccessories.myLogError(group, "3.GetFirmware Exception = " + e.getLocalizedMessage());
                    }
                }
                if (firmware == null) {
                    myLog("firmware==null");
                    IsDBBusy = false;
                    return MChangingFirmware;
                }
                // Rounds the size up to a multiple of 64: 1000 bytes gives remainder 40 and 960 +
                // 64 = 1024, so bytes 1000 to 1023 stay 0xFF; 1024 bytes gives remainder 0 and no
                // padding.
                int reminder = firmware.length % 64;
                int firmware_lenght = (firmware.length / 64) * 64;
                if (reminder != 0) {
                    firmware_lenght = firmware_lenght + 64;
                }
                MChangingFirmware = new byte[firmware_lenght];
                Arrays.fill(MChangingFirmware, (byte) 0xFF);
                System.arraycopy(firmware, 0, MChangingFirmware, 0, firmware.length);
                IsDBBusy = false;
                myLogAlways("MChangingFirmware is ready");
                return MChangingFirmware;
            } catch (Exception e) {
                LAccessories.myLogError(group, "4.GetFirmware Exception = " + e.getLocalizedMessage() + " " + sql);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                }
            }
        }
        while (--RepeatTime > 0);
        IsDBBusy = false;
        return MChangingFirmware;
    }

    /**
     * Updates the global at once and queues YES or NO, the values SetSettings reads back.
     */
    public void SAVE_bleissupported(Boolean enabled) {
        CGlobalDatas.ble_not_supported = !enabled;
        try {
            String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "bleissupported");
            SQLQUEUE.add(SQL);

            String Setbleissupported = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "bleissupported");
            if (enabled) {
                Setbleissupported = Setbleissupported.replace("@Content", "YES");
            } else {
                Setbleissupported = Setbleissupported.replace("@Content", "NO");
            }
            SQLQUEUE.add(Setbleissupported);
        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_bleissupported Exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * String.valueOf keeps a null argument as the text "null", which then becomes the stored
     * content.
     */
    public void SAVE_Actual_device_type(String device_type) {
        try {

            String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "Actual_device_type");
            SQLQUEUE.add(SQL);

            String Sql_device_type = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "Actual_device_type");
            Sql_device_type = Sql_device_type.replace("@Content", String.valueOf(device_type));
            SQLQUEUE.add(Sql_device_type);
        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_Actual_device_type Exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * Like SAVE_Actual_device_type, a null number is stored as the text "null".
     */
    public void SAVE_BluetoothModuleSoftwareVersionNumber(String Bluetooth_Software_Number) {
        try {

            String sql = "Delete from 'config' where Name='@Name'".replace("@Name", "BluetoothModuleSoftwareVersionNumber");

            SQLQUEUE.add(sql);

            String Sql_device_type = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "BluetoothModuleSoftwareVersionNumber");
            Sql_device_type = Sql_device_type.replace("@Content", String.valueOf(Bluetooth_Software_Number));
            SQLQUEUE.add(Sql_device_type);
        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_BluetoothModuleSoftwareVersionNumber Exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * count(*)=0 yields 1 for an empty table, so the method returns true only when
     * popupinformations has no rows at all, soft-deleted rows included; errors return false.
     */
    public Boolean Get_Is_popupinformations_empty() {
        if (IsDBBusy) {
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    LAccessories.myLogError(group, "1.GetFirmware Exception = " + e.getLocalizedMessage());
                }
                if (!IsDBBusy) {
                    break;
                }
            }
        }
        IsDBBusy = true;
        Boolean Content = false;
        try {

            String sql = "";
            sql = "select count(*)=0 as content from `popupinformations`";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                try {
                    Content = cursor.getString(cursor.getColumnIndex("content")).trim().equals("1");
                } catch (Exception e) {
                    LAccessories.myLogError(group, "Get_Subscription Exception = " + e.getLocalizedMessage() + " Sql = " + sql);
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        IsDBBusy = false;
        return Content;
    }

    /**
     * Splits on every ';' and queues each piece as its own statement, so a semicolon inside a
     * quoted value would also split that statement.
     */
    public void insertintotables(String sqls) {
        String[] sqllista = sqls.split(";");
        if (sqllista != null) {
            for (int i = 0; i < sqllista.length; i++) {
                SQLQUEUE.add(sqllista[i]);
            }
        }
    }

    /**
     * Both updates are queued in order, so the decrement runs before the deleted check: from the
     * default 2, the first call leaves 1 and the second reaches 0 and sets Deleted_at.
     */
    public void Delete_popupinformation(String InformationName) {
        if (InformationName == null) {
            return;
        }

        String sql = "Update `popupinformations` set no_remained_showing=no_remained_showing-1 where  NameOfInformation='@NameOfInformation'".replace("@NameOfInformation", InformationName);
        SQLQUEUE.add(sql);
        String sql_deleted_at = "Update `popupinformations` set Deleted_at=datetime('now') where  NameOfInformation='@NameOfInformation' and no_remained_showing<=0".replace("@NameOfInformation", InformationName);
        SQLQUEUE.add(sql_deleted_at);
    }

    /**
     * Returns the name of one live popup, or null, preferring the highest remaining count and then
     * the lowest id. Popups appear only when the oldest config row was created more than an hour
     * ago: 30 minutes yields nothing, 2 hours allows a result. With an empty config table the
     * subquery gives NULL and no row is returned.
     */
    public String Get_next_popupinformations() {
        if (IsDBBusy) {
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    LAccessories.myLogError(group, "1.GetFirmware Exception = " + e.getLocalizedMessage());
                }
                if (!IsDBBusy) {
                    break;
                }
            }
        }
        IsDBBusy = true;
        String informationname = null;
        try {

            String sql = "";
            sql = "select NameOfInformation from `popupinformations` where deleted_at is null and (select DATETIME(min(Created), '+1 hours')<DateTime('now') as FirtsCreation from config)>0 order by no_remained_showing desc, id limit 1";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                try {
                    informationname = cursor.getString(cursor.getColumnIndex("NameOfInformation")).trim();
                } catch (Exception e) {
                    LAccessories.myLogError(group, "Get_Subscription Exception = " + e.getLocalizedMessage() + " Sql = " + sql);
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        IsDBBusy = false;
        return informationname;
    }

    /**
     * Looks up cached speech for a phrase and voice and returns the stored bytes as a String, or
     * null when there is none. Apostrophes are removed from the input and doubled apostrophes from
     * the stored text, so "don't" saved as "don''t" by Save_voice matches as "dont" on both sides.
     */
    public String get_voice(String text, String language, Gender gender, Integer speaking_rate) {
        String SQL = "select voice from text_to_speech where language='@language' and REPLACE(text,\"''\",\"\")='@text' and gender='@gender' and speaking_rate=@speaking_rate";
        SQL = SQL.replace("@language", language.trim());
        SQL = SQL.replace("@speaking_rate", String.valueOf(speaking_rate));

        SQL = SQL.replace("@gender", gender.name());
        text = text.replace("'", "");
        SQL = SQL.replace("@text", text);
        while (IsDBBusy) {
            try {
                // The timed acquire stands in for a sleep; a release from the writer thread or
                // Save_voice ends it early, and the loop then checks the flag again.
                Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        IsDBBusy = true;
        String voice = null;
        Cursor c = db.rawQuery(SQL, null);
        if (c.moveToFirst()) {
            Planning_data_str planning_data;
            do {
                planning_data = new Planning_data_str();
                try {
                    voice = new String(c.getBlob(c.getColumnIndex("voice")));
                } catch (Exception e) {
                    MAccessories.myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + e.getLocalizedMessage());
                }
            } while (c.moveToNext());

        }
        c.close();
        IsDBBusy = false;
        // Both semaphores are released after every lookup, which adds a permit even when no thread
        // is waiting.
        Waitfornewdata.release();
        Waitfree.release();
        return voice;
    }

    /**
     * Stores one speech entry directly on this thread; INSERT OR REPLACE and the unique index
     * overwrite an earlier entry with the same text, language, gender and rate. It returns without
     * saving when the instance is destroyed while waiting.
     */
    public void Save_voice(VoiceStr voicestr) {
        if (voicestr == null) {
            return;
        }
        while (IsDBBusy) {
            if (ManageDDDDataBase_Is_Destroyed) {
                return;
            }
            try {
                Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        IsDBBusy = true;
        try {
            String sql = "Insert or Replace into `text_to_speech` (text, language, gender, speaking_rate,voice) values (?,?,?, ?,?)";
            myLog(sql);
            SQLiteStatement statement = db.compileStatement(sql);
            statement.clearBindings();
            // Apostrophes are doubled even though the value is bound as a parameter, so the
            // doubled form is what gets stored; get_voice strips it when comparing.
            statement.bindString(1, voicestr.text.replace("'", "''"));
            statement.bindString(2, voicestr.language);
            statement.bindString(3, voicestr.gender.name());
            statement.bindLong(4, voicestr.speaking_rate);
            // The base64 text is stored as its bytes, which get_voice turns back into a String.
            statement.bindBlob(5, voicestr.voice_base64EncodedString.getBytes());
            statement.executeInsert();
        } catch (Exception e) {
            MAccessories.myLogError(group, "2. SaveNewFirmware Exception = " + e.getLocalizedMessage());
        }
        IsDBBusy = false;
        Waitfree.release();
    }

    /**
     * Stores "language;1" or "language;0", the format SetSettings splits on ';', and updates both
     * globals at once; a null language writes nothing.
     */
    public void SAVE_Is_voice_exist(String DefaultLanguage, Boolean is_voice_exist) {
        if (DefaultLanguage == null) {
            return;
        }
        String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "is_voice_exist");

        SQLQUEUE_add(SQL);

        SQL = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
        SQL = SQL.replace("@Name", "is_voice_exist");

        CGlobalDatas.is_voice_exist = is_voice_exist;
        CGlobalDatas.voice_language = DefaultLanguage;

        SQL = SQL.replace("@Content", CGlobalDatas.voice_language.concat(";").concat(String.valueOf(is_voice_exist ? 1 : 0)));
        SQLQUEUE_add(SQL);
    }

    /**
     * Reads the live switcher rows without waiting for IsDBBusy. It returns null for an empty
     * table, on any query error, or when the instance is destroyed while reading.
     * YoutubeSwitcher_Update_time ends up as the Created_at of the last row read.
     */
    private ArrayList<YoutubeSwitcherStr> getYoutubeSwitcher() {
        ArrayList<YoutubeSwitcherStr> Result = new ArrayList<YoutubeSwitcherStr>();
        MSettings.YoutubeSwitcher_Update_time = null;
        try {
            String sql = "select name, link, language, `Created_at` from `YoutubeSwitcher` where deleted=0";
            Cursor c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                do {
                    if (ManageDDDDataBase_Is_Destroyed) {
                        return null;
                    }
                    YoutubeSwitcherStr task = new YoutubeSwitcherStr();
                    try {
                        task.name = c.getString(c.getColumnIndex("name")).trim();
                    } catch (Exception ex) {
                        MAccessories.myLogError(group, "getYoutubeSwitcher Name Exception = " + ex.getLocalizedMessage());
                    }
                    try {
                        task.link = c.getString(c.getColumnIndex("link")).trim();
                    } catch (Exception ex) {
                        MAccessories.myLogError(group, "getYoutubeSwitcher Name Exception = " + ex.getLocalizedMessage());
                    }
                    try {
                        task.language = c.getString(c.getColumnIndex("language")).trim();
                        myLog(" youtubeSwitcher.language = " + task.language);
                    } catch (Exception ex) {
                        MAccessories.myLogError(group, "getYoutubeSwitcher Name Exception = " + ex.getLocalizedMessage());
                    }
                    try {
                        MSettings.YoutubeSwitcher_Update_time = MAccessories.StringToUTCCalendar(c.getString(c.getColumnIndex("Created_at")).trim());
                        myLog("YoutubeSwitcher_Update_time = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.YoutubeSwitcher_Update_time));


                    } catch (Exception ex) {
                        MAccessories.myLogError(group, "getYoutubeSwitcher YoutubeSwitcher_Update_time Exception = " + ex.getLocalizedMessage());
                    }
                    Result.add(task);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            MAccessories.myLogError(group, "getYoutubeSwitcher whole Exception = " + ex.getLocalizedMessage());
            return null;
        }

        myLog("getYoutubeSwitcher Result.size() = " + Result.size());
        if (Result.size() == 0) {
            return null;
        }
        return Result;
    }

    /**
     * Drops and recreates the table directly, then queues one insert per non-null entry of
     * MSettings.YoutubeSwitcher with the given type; until the writer runs them the table is
     * empty. Since the rows get their Created_at when inserted, that time starts the 7-day refresh
     * period checked in the constructor. Values are not escaped.
     */
    public void SaveYoutubeSwitcher(String type) {
        if (MSettings.YoutubeSwitcher == null) {
            return;
        }
        if (MSettings.YoutubeSwitcher.size() == 0) {
            return;
        }
        db.execSQL("DROP TABLE IF EXISTS 'YoutubeSwitcher'");

        String SQL = "CREATE TABLE IF NOT EXISTS 'YoutubeSwitcher'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, " +
                "`name` varchar(45) NOT NULL DEFAULT '', `link` varchar(45) NOT NULL DEFAULT '', `language` varchar(5) NOT NULL DEFAULT 'hu',  " +
                "`voice` tinyint(1) NOT NULL DEFAULT '0',  `deleted` tinyint(1) NOT NULL DEFAULT '0'," +
                "'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), `type` varchar(255) DEFAULT NULL)";
        db.execSQL(SQL);
        for (int i = 0; i < MSettings.YoutubeSwitcher.size(); i++) {
            YoutubeSwitcherStr youtubeSwitcher = MSettings.YoutubeSwitcher.get(i);
            if (youtubeSwitcher == null) {
                continue;
            }
            myLog(".name = " + youtubeSwitcher.name + " .link = " + youtubeSwitcher.link + " .language = " + youtubeSwitcher.language);
            SQL = "insert into `YoutubeSwitcher` (name,link,language,type) values ('@name','@link','@language','@type')";
            SQL = SQL.replace("@name", youtubeSwitcher.name);
            SQL = SQL.replace("@link", youtubeSwitcher.link);
            SQL = SQL.replace("@language", youtubeSwitcher.language);
            SQL = SQL.replace("@type", type);
            SQLQUEUE.add(SQL);
            myLog("SaveYoutubeSwitcher Sql = " + SQL);
        }
    }

    /**
     * Doubles each apostrophe by splitting on it and joining the parts with '', then removes NUL
     * characters; for example O'Neil splits into O and Neil and becomes O''Neil.
     */
    private String EscApostrophe(String IMEI) {
        String[] result_jointerminal = IMEI.split("\'");
        if (result_jointerminal.length == 1) {
            IMEI = Remove0FromString(IMEI);
            return IMEI;
        }

        IMEI = "";
        for (int i = 0; i < result_jointerminal.length; i++) {
            if (i != 0) {
                IMEI += "''";
            }
            IMEI += result_jointerminal[i];
        }
        IMEI = Remove0FromString(IMEI);
        return IMEI;
    }

    /**
     * Removes NUL characters by splitting on them and joining the parts; for example "1\02"
     * becomes "12".
     */
    private String Remove0FromString(String IMEI) {
        String[] result_jointerminal = IMEI.split("\0");
        if (result_jointerminal.length == 1) {
            return IMEI;
        }
        IMEI = "";
        for (int i = 0; i < result_jointerminal.length; i++) {
            IMEI += result_jointerminal[i];
        }
        return IMEI;
    }


    /**
     * Only the enum's ordinal goes into msg.what, so the handler has to map it back using the same
     * CGlobalHandlerTypes order. AETRService must not be null.
     */
    private void sendmessagetoservice(CGlobalHandlerTypes CGlobalHandlerTypes) {
        myLog("sendmessagetoservice = " + CGlobalHandlerTypes.name());
        Message msg = AETRService.obtainMessage();
        msg.what = CGlobalHandlerTypes.ordinal();
        AETRService.sendMessage(msg);
    }

    private void DddHasBeenStored() {
        // Broadcasts a CardReaderEvent intent whose CardReaderAction extra is DddHasBeenStored.
        LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.DddHasBeenStored.name());
    }

    private void GetFromInternetVehicleUnitLastReadDate(String VehicleId) {
        // An implicit broadcast carrying the vehicle id; the matching receiver lives outside this
        // class.
        Intent intent = new Intent();
        intent.setAction("GetFromInternetVehicleUnitLastReadDate");
        intent.putExtra("VehicleId", VehicleId);
        context.sendBroadcast(intent);
    }

    /**
     * Stores the current global value and then tells the service the setting changed; it writes
     * only what CGlobalDatas already holds.
     */
    public void SAVE_warning_before_nextservice() {
        try {
            String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "warning_before_nextservice");
            SQLQUEUE.add(SQL);
            SQL = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "warning_before_nextservice");
            SQL = SQL.replace("@Content", String.valueOf(CGlobalDatas.warning_before_nextservice));
            SQLQUEUE.add(SQL);
            myLog("SAVE_warning_before_nextservice is succeess Sql = " + SQL);
            sendmessagetoservice(CGlobalHandlerTypes.warning_before_nextservice_was_changed);
        } catch (Exception e) {
            CAccessories.myLogError(group, "SAVE_warning_before_nextservice Exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * Stores the TriState constant name; SetSettings lower-cases it on load.
     */
    public void SAVE_Deadline_is_written_into_Google_Calendar() {
        try {
            String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "Deadline_is_written_into_Google_Calendar");
            SQLQUEUE.add(SQL);
            SQL = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "Deadline_is_written_into_Google_Calendar");
            SQL = SQL.replace("@Content", CGlobalDatas.Deadline_is_written_into_Google_Calendar.name());
            SQLQUEUE.add(SQL);
            myLog("SAVE_Deadline_is_written_into_Google_Calendar is succeess Sql = " + SQL);

        } catch (Exception e) {
            CAccessories.myLogError(group, "SAVE_Deadline_is_written_into_Google_Calendar Exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns live Diary reminders with no calendar event yet, ordered by event type and deadline,
     * or null when there are none. Names are formatted with a capital first letter and the rest in
     * lower case, so SMITH becomes Smith, and each item gets its warning period in days from the
     * setting that matches its event type.
     */
    public ArrayList<GoogleCalendarStr> Get_UnwrittenDeadlines() {
        ArrayList<GoogleCalendarStr> deadlines = new ArrayList<GoogleCalendarStr>();
        while (IsDBBusy) {
            if (ManageDDDDataBase_Is_Destroyed) {
                return null;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        IsDBBusy = true;
        try {
            if (ManageDDDDataBase_Is_Destroyed) {
                IsDBBusy = false;
                return null;
            }
            String sql = "select Id, SureName,FirstName,Birthday,CaseOfEvent,Deadline " +
                    "from `Diary` where Deleted=0 and iCalUID is null order by CaseOfEvent,Deadline";
            Cursor c = db.rawQuery(sql, null);

            if (c.moveToFirst()) {
                do {
                    if (ManageDDDDataBase_Is_Destroyed) {
                        IsDBBusy = false;
                        return null;
                    }
                    GoogleCalendarStr dddFile = new GoogleCalendarStr();
                    try {
                        dddFile.DiaryId = c.getInt(0);
                    } catch (Exception e) {
                    }
                    try {
                        dddFile.SureName = c.getString(1);
                        // An empty name makes charAt(0) throw; the catch keeps the raw empty
                        // string.
                        dddFile.SureName = String.valueOf(dddFile.SureName.charAt(0)).toUpperCase().concat(dddFile.SureName.substring(1).toLowerCase());
                    } catch (Exception e) {
                    }
                    try {
                        dddFile.FirstName = c.getString(2);
                        dddFile.FirstName = String.valueOf(dddFile.FirstName.charAt(0)).toUpperCase().concat(dddFile.FirstName.substring(1).toLowerCase());
                    } catch (Exception e) {
                    }
                    try {
                        dddFile.Birthday = CAccessories.StringToUTCCalendar(c.getString(3));
                    } catch (Exception e) {
                    }
                    try {
                        // An unknown event name throws in valueOf and is swallowed, leaving
                        // CaseOfEvent and warningdaysbefore unset for that item.
                        dddFile.CaseOfEvent = CaseOfEvent.valueOf(c.getString(4).trim());
                        if (dddFile.CaseOfEvent != null) {
                            switch (dddFile.CaseOfEvent) {
                                case downloadcard:
                                    dddFile.warningdaysbefore = CGlobalDatas.warning_before_nextcardreading;
                                    break;
                                case downloadMfile:
                                    dddFile.warningdaysbefore = CGlobalDatas.warning_before_nexttachographdownloading;
                                    break;
                                case tachographservice:
                                    dddFile.warningdaysbefore = CGlobalDatas.warning_before_nextservice;
                                    break;
                                case renewcard:
                                    dddFile.warningdaysbefore = CGlobalDatas.warning_before_renewalcard;
                                    break;
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        dddFile.deadline = CAccessories.StringToUTCCalendar(c.getString(5));
                    } catch (Exception e) {
                    }
                    deadlines.add(dddFile);
                    myLog("Get_UnwrittenDeadlines dddFile DiaryId = " + dddFile.DiaryId + " SureName = " + dddFile.SureName);
                } while (c.moveToNext());
                c.close();
                IsDBBusy = false;
                if (deadlines.size() == 0) {
                    return null;
                }
                return deadlines;
            }
            myLog("Get_UnwrittenDeadlines x.");
        } catch (Exception e) {
            CAccessories.myLogError(group, "Get_UnwrittenDeadlines Exception = " + e.getMessage() + " Sql =" + "select Id, SureName,FirstName,Birthday,CaseOfEvent,Deadline " +
                    "from `Diary` where Deleted=0 and iCalUID is null order by CaseOfEvent,Deadline");
        }
        IsDBBusy = false;
        if (deadlines.size() == 0) {
            return null;
        }
        return deadlines;
    }

    /**
     * Returns the calendar ids whose operation row is not marked deleted, or null when there are
     * none.
     */
    public ArrayList<GoogleCalendarStr> Get_AllExistediCalUID() {
        ArrayList<GoogleCalendarStr> deadlines = new ArrayList<GoogleCalendarStr>();
        while (IsDBBusy) {
            if (ManageDDDDataBase_Is_Destroyed) {
                return null;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        IsDBBusy = true;
        try {
            if (ManageDDDDataBase_Is_Destroyed) {
                IsDBBusy = false;
                return null;
            }
            String sql = "select iCalUID from `iCalUID_Operations` where " +
                    "deleted_at is null order by iCalUID";
            Cursor c = db.rawQuery(sql, null);

            if (c.moveToFirst()) {
                do {
                    if (ManageDDDDataBase_Is_Destroyed) {
                        IsDBBusy = false;
                        return null;
                    }
                    GoogleCalendarStr dddFile = new GoogleCalendarStr();
                    try {
                        dddFile.iCalUID = c.getLong(0);
                    } catch (Exception e) {
                    }
                    deadlines.add(dddFile);
                    myLog("Get_AllExistediCalUID iCalUID = " + dddFile.iCalUID);
                } while (c.moveToNext());
                c.close();
                IsDBBusy = false;
                if (deadlines.size() == 0) {
                    return null;
                }
                return deadlines;
            }
            myLog("Get_AllExistediCalUID");
        } catch (Exception e) {
            CAccessories.myLogError(group, "Get_UnwrittenDeadlines Exception = " + e.getMessage() + " Sql =" + "select iCalUID from `iCalUID_Operations` where " +
                    "deleted_at is null order by iCalUID");
        }
        IsDBBusy = false;
        if (deadlines.size() == 0) {
            return null;
        }
        return null;
    }

    /**
     * Marks the operation deleted and clears the id from any Diary row holding it, so those
     * reminders appear again in Get_UnwrittenDeadlines. Ids of zero or below are ignored.
     */
    public void Delete_iCalUID(GoogleCalendarStr dddGoogle) {
        if (dddGoogle == null) {
            return;
        }
        if (dddGoogle.iCalUID <= 0) {
            return;
        }
        String sql = "update `iCalUID_Operations` set deleted_at=date('now') where iCalUID=@iCalUID";
        sql = sql.replace("@iCalUID", String.valueOf(dddGoogle.iCalUID));
        SQLQUEUE.add(sql);
        sql = "update `Diary` set iCalUID=null where iCalUID=@iCalUID";
        sql = sql.replace("@iCalUID", String.valueOf(dddGoogle.iCalUID));
        SQLQUEUE.add(sql);
    }


    /**
     * Returns live calendar ids that no Diary row references any more, the events left after their
     * reminder was deleted or replaced; the LEFT JOIN gives NULL on the Diary side for those.
     */
    public ArrayList<GoogleCalendarStr> Get_iCalUIDForDeleting() {
        ArrayList<GoogleCalendarStr> deadlines = new ArrayList<GoogleCalendarStr>();
        while (IsDBBusy) {
            if (ManageDDDDataBase_Is_Destroyed) {
                return null;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        IsDBBusy = true;
        try {
            if (ManageDDDDataBase_Is_Destroyed) {
                IsDBBusy = false;
                return null;
            }
            String sql = "select iCalUID from (" +
                    "select ic.iCalUID,di.iCalUID as DiiCalUID " +
                    " from `iCalUID_Operations` iC left join `Diary` Di on iC.iCalUID=Di.iCalUID where deleted_at is null)" +
                    " Result where DiiCalUID is null";
            Cursor c = db.rawQuery(sql, null);

            if (c.moveToFirst()) {
                do {
                    if (ManageDDDDataBase_Is_Destroyed) {
                        IsDBBusy = false;
                        return null;
                    }
                    GoogleCalendarStr dddFile = new GoogleCalendarStr();
                    try {
                        dddFile.iCalUID = c.getLong(0);
                    } catch (Exception e) {
                    }


                    deadlines.add(dddFile);
                    myLog("Get_iCalUIDForDeleting dddFile iCalUID = " + dddFile.iCalUID);
                } while (c.moveToNext());
                c.close();
                IsDBBusy = false;
                if (deadlines.size() == 0) {
                    return null;
                }
                return deadlines;
            }
            myLog("Get_iCalUIDForDeleting x.");
        } catch (Exception e) {
            CAccessories.myLogError(group, "Get_UnwrittenDeadlines Exception = " + e.getMessage() + " Sql =" + "select iCalUID from (" +
                    "select ic.iCalUID,di.iCalUID as DiiCalUID " +
                    " from `iCalUID_Operations` iC left join `Diary` Di on iC.iCalUID=Di.iCalUID where deleted_at is null)" +
                    " Result where DiiCalUID is null");
        }
        IsDBBusy = false;
        if (deadlines.size() == 0) {
            return null;
        }
        return deadlines;
    }

    /**
     * Stores the global value and notifies the service, like the other warning settings.
     */
    public void SAVE_warning_before_nextcardreading() {
        try {

            String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "warning_before_nextcardreading");
            SQLQUEUE.add(SQL);
            SQL = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "warning_before_nextcardreading");
            SQL = SQL.replace("@Content", String.valueOf(CGlobalDatas.warning_before_nextcardreading));
            SQLQUEUE.add(SQL);
            sendmessagetoservice(CGlobalHandlerTypes.warning_before_nextcardreading_was_changed);
            myLog("SAVE_warning_before_nextcardreading is succeess Sql = " + SQL);
        } catch (Exception e) {
            CAccessories.myLogError(group, "SAVE_warning_before_nextcardreading Exception = " + e.getLocalizedMessage());
        }
    }

    public void SAVE_warning_before_nexttachographdownloading() {
        try {
            String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "warning_before_nexttachographdownloading");
            SQLQUEUE.add(SQL);
            SQL = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "warning_before_nexttachographdownloading");
            SQL = SQL.replace("@Content", String.valueOf(CGlobalDatas.warning_before_nexttachographdownloading));
            SQLQUEUE.add(SQL);
            myLog("SAVE_warning_before_nexttachographdownloading is succeess Sql = " + SQL);
            sendmessagetoservice(CGlobalHandlerTypes.warning_before_nexttachographdownloading_was_changed);
        } catch (Exception e) {
            CAccessories.myLogError(group, "SAVE_warning_before_nexttachographdownloading Exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * Stores YES; SetSettings treats the row's presence as true whatever its content.
     */
    public void SAVE_Application_has_been_introduced() {

        try {
            String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "Application_has_been_introduced");
            SQLQUEUE.add(SQL);
            SQL = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "Application_has_been_introduced");
            SQL = SQL.replace("@Content", "YES");
            SQLQUEUE.add(SQL);
            myLog("SAVE_Application_has_been_introduced is succeess Sql = " + SQL);
        } catch (Exception e) {
            CAccessories.myLogError(group, "SAVE_warning_before_nextservice Exception = " + e.getLocalizedMessage());
        }
    }

    public void SAVE_warning_before_renewalcard() {
        try {
            String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "warning_before_renewalcard");
            SQLQUEUE.add(SQL);
            SQL = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "warning_before_renewalcard");
            SQL = SQL.replace("@Content", String.valueOf(CGlobalDatas.warning_before_renewalcard));
            SQLQUEUE.add(SQL);
            myLog("SAVE_warning_before_renewalcardis succeess Sql = " + SQL);
            sendmessagetoservice(CGlobalHandlerTypes.warning_before_renewalcard_was_changed);
        } catch (Exception e) {
            CAccessories.myLogError(group, "SAVE_warning_before_renewalcard Exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * Stores the trep02 constant name; when it is not setabledays, the setabledays row is also
     * removed so a stale day count is not loaded later.
     */
    public void SAVE_Trep02_def() {
        try {
            String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "trep02");
            SQLQUEUE.add(SQL);
            SQL = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "trep02");
            SQL = SQL.replace("@Content", CGlobalDatas.trep02.name());
            SQLQUEUE.add(SQL);
            if (!CGlobalDatas.trep02.equals(Trep02.setabledays)) {
                SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "setabledays");
                SQLQUEUE.add(SQL);
            }
            myLog("SAVE_Trep02_def succeess Sql = " + SQL);
        } catch (Exception e) {
            CAccessories.myLogError(group, "SAVE_Trep02_def Exception = " + e.getLocalizedMessage());
        }
    }

    public void SAVE_setabledays() {
        try {
            String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "setabledays");
            SQLQUEUE.add(SQL);
            SQL = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "setabledays");
            SQL = SQL.replace("@Content", String.valueOf(CGlobalDatas.setabledays));
            SQLQUEUE.add(SQL);
            myLog("SAVE_setabledays succeess Sql = " + SQL);
        } catch (Exception e) {
            CAccessories.myLogError(group, "SAVE_setabledays Exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * Stores the five downloader flags as TRUE or FALSE, the form SetSettings reads; each pair of
     * statements has its own try, so one failing flag does not stop the others.
     */
    public void SAVE_downloaderConfiguration(DownloaderConfigurationStr dddGoogle) {
        if (dddGoogle == null) {
            return;
        }
        try {
            String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "Overview");
            SQLQUEUE.add(SQL);
            SQL = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "Overview");
            SQL = SQL.replace("@Content", dddGoogle.Overview ? "TRUE" : "FALSE");
            SQLQUEUE.add(SQL);
        } catch (Exception e) {
            CAccessories.myLogError(group, "SAVE_downloaderConfiguration Overview Exception = " + e.getLocalizedMessage());
        }
        try {
            String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "Activities");
            SQLQUEUE.add(SQL);
            SQL = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "Activities");
            SQL = SQL.replace("@Content", dddGoogle.Activities ? "TRUE" : "FALSE");
            SQLQUEUE.add(SQL);
        } catch (Exception e) {
            CAccessories.myLogError(group, "SAVE_downloaderConfiguration Activities Exception = " + e.getLocalizedMessage());
        }
        try {
            String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "EventsandFaults");
            SQLQUEUE.add(SQL);
            SQL = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "EventsandFaults");
            SQL = SQL.replace("@Content", dddGoogle.EventsandFaults ? "TRUE" : "FALSE");
            SQLQUEUE.add(SQL);
        } catch (Exception e) {
            CAccessories.myLogError(group, "SAVE_downloaderConfiguration EventsandFaults Exception = " + e.getLocalizedMessage());
        }
        try {
            String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "DetailedSpeed");
            SQLQUEUE.add(SQL);
            SQL = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "DetailedSpeed");
            SQL = SQL.replace("@Content", dddGoogle.DetailedSpeed ? "TRUE" : "FALSE");
            SQLQUEUE.add(SQL);
        } catch (Exception e) {
            CAccessories.myLogError(group, "SAVE_downloaderConfiguration DetailedSpeed Exception = " + e.getLocalizedMessage());
        }
        try {
            String SQL = "Delete from 'config' where Name='@Name'".replace("@Name", "TechnicalData");
            SQLQUEUE.add(SQL);
            SQL = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "TechnicalData");
            SQL = SQL.replace("@Content", dddGoogle.TechnicalData ? "TRUE" : "FALSE");
            SQLQUEUE.add(SQL);
        } catch (Exception e) {
            CAccessories.myLogError(group, "SAVE_downloaderConfiguration TechnicalData Exception = " + e.getLocalizedMessage());
        }
    }


    /**
     * Links the Diary row to its new calendar event and records the id in iCalUID_Operations; ids
     * of zero or below are ignored.
     */
    public void Update_Diary_iCalUID(GoogleCalendarStr dddGoogle) {

        if (dddGoogle == null) {
            return;
        }
        if (dddGoogle.iCalUID <= 0) {
            return;
        }
        String sql = "UPDATE `Diary` SET iCalUID='@iCalUID' WHERE ID=@ID";
        sql = sql.replace("@iCalUID", String.valueOf(dddGoogle.iCalUID));
        sql = sql.replace("@ID", String.valueOf(dddGoogle.DiaryId));

        myLog("Update_Diary_iCalUID Sql = " + sql);
        SQLQUEUE.add(sql);
        sql = "REPLACE INTO `iCalUID_Operations` (iCalUID) VALUES ('@iCalUID')";
        sql = sql.replace("@iCalUID", String.valueOf(dddGoogle.iCalUID));
        SQLQUEUE.add(sql);
        myLog("REPLACE INTO iCalUID_Operations Sql = " + sql);
    }

    /**
     * Writes a reminder with REPLACE, which through the unique index on CardId, CaseOfEvent and
     * SureName replaces the existing row and resets iCalUID to null, so the calendar sync creates
     * the event again. Optional dates are left out of both lists when null, letting the column
     * defaults apply; for example with no Birthday the columns are CardId, SureName, FirstName,
     * CaseOfEvent, LastUploadTime, Deadline, VuGeneration and iCalUID. It waits until the queue is
     * empty and then notifies the service.
     */
    public void Save_diary(String CardId, String SureName, String FirstName, Calendar Birthday,
                           CaseOfEvent CaseOfEvent, Calendar LastUploadTime, Calendar Deadline, int DiaryVuGeneration) {
        String sql = "";
        if (Birthday != null) {
            sql = "replace into Diary (CardId,SureName,FirstName";
            sql = sql.concat(",Birthday");
        } else {
            sql = "replace into Diary (CardId,SureName,FirstName";
        }
        sql = sql.concat(",CaseOfEvent");
        if (LastUploadTime != null) {
            sql = sql.concat(", LastUploadTime");
        }
        if (Deadline != null) {
            sql = sql.concat(", Deadline");
        }

        sql = sql.concat(", VuGeneration, iCalUID)");
        sql = sql.concat(" values('@CardId', '@SureName', '@FirstName'");
        if (Birthday != null) {
            sql = sql.concat(",'@Birthday'");
        }
        sql = sql.concat(", '@CaseOfEvent'");
        if (LastUploadTime != null) {
            sql = sql.concat(", '@LastUploadTime'");
        }
        if (Deadline != null) {
            sql = sql.concat(", '@Deadline'");
        }
        sql = sql.concat(", @VuGeneration,null)");

        // The name values are escaped before pasting; the dates and the enum name need no
        // escaping.
        sql = sql.replace("@CardId", CardId.replace("'", "''"));
        sql = sql.replace("@SureName", SureName.replace("'", "''"));
        sql = sql.replace("@FirstName", FirstName.replace("'", "''"));
        if (Birthday != null) {
            sql = sql.replace("@Birthday", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(Birthday));
        }
        sql = sql.replace("@CaseOfEvent", CaseOfEvent.name());
        if (LastUploadTime != null) {
            sql = sql.replace("@LastUploadTime", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(LastUploadTime));
        }
        if (Deadline != null) {
            sql = sql.replace("@Deadline", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(Deadline));
        }
        sql = sql.replace("@VuGeneration", String.valueOf(DiaryVuGeneration));


        myLog("Save_diary Sql = " + sql);
        SQLQUEUE.add(sql);
        while (SQLQUEUE.size() != 0) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
        }
        sendmessagetoservice(CGlobalHandlerTypes.Check_AllDeadlinesIswrittenIntoGoogleCalendar);
    }

    /**
     * Reads the downloadMfile reminder for a number plate, which is kept in SureName, and returns
     * its LastUploadTime. It also sets the global last upload time, plate and VU generation; with
     * several matching rows the last one read wins. An empty or null plate returns null without a
     * query.
     */
    public Calendar GetDiaryLastdownloadtime(String actual_NUmberPlate) {
        if (actual_NUmberPlate == null) {
            return null;
        }
        if (actual_NUmberPlate.trim().equals("")) {
            return null;
        }
        String sql = "select LastUploadTime,VuGeneration from Diary where SureName='@NumberPlate' and caseofevent='downloadMfile'";
        sql = sql.replace("@NumberPlate", actual_NUmberPlate);
        if (IsDBBusy) {
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    CAccessories.myLogError(group, "1.GetDownloadedFirmwareVersion Exception = " + e.getLocalizedMessage());
                }
                if (!IsDBBusy) {
                    break;
                }
            }
        }
        IsDBBusy = true;
        Calendar CheckedFirmwareVersionTime = null;
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                try {
                    CheckedFirmwareVersionTime = CGlobalDatas.Vehicle_lastUpload_time = CAccessories.StringToUTCCalendar(c.getString(0).trim());
                } catch (Exception e) {
                    CAccessories.myLogError(group, "1.GetDiaryLastdownloadtime Exception = " + e.getLocalizedMessage() + " Sql = " + sql);
                }
                try {
                    CGlobalDatas.actual_NUmberPlate = actual_NUmberPlate;
                    CGlobalDatas.actual_VuGeneration = Integer.valueOf(c.getString(1).trim());
                } catch (Exception e) {
                    CAccessories.myLogError(group, "2.GetDiaryLastdownloadtime Exception = " + e.getLocalizedMessage() + " Sql = " + sql);
                }

            } while (c.moveToNext());
        }
        c.close();
        IsDBBusy = false;
        myLog("Vehicle_lastUpload_time = " + CAccessories.DatetoyyyyMMdd(CGlobalDatas.Vehicle_lastUpload_time) + " actual_NUmberPlate = " + CGlobalDatas.actual_NUmberPlate + " actual_VuGeneration = " + CGlobalDatas.actual_VuGeneration);
        return CheckedFirmwareVersionTime;
    }

    /**
     * Returns vehicle download deadlines, soonest first, for rows with a non-blank cardid; it
     * returns null, not an empty list, when there are none.
     */
    public ArrayList<DeadlineOfTachographDownloadStr> GetDeadlineOfTachographDownload() {
        if (IsDBBusy) {
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    CAccessories.myLogError(group, "1.GetDownloadedFirmwareVersion Exception = " + e.getLocalizedMessage());
                }
                if (!IsDBBusy) {
                    break;
                }
            }
        }
        IsDBBusy = true;
        ArrayList<DeadlineOfTachographDownloadStr> DownloadStrs = null;
        String sql = "select surename as numberplate, deadline from Diary where trim(cardid)!='' and CaseOfEvent='downloadMfile' and Deleted=0 order by Deadline";
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                if (DownloadStrs == null) {
                    DownloadStrs = new ArrayList<DeadlineOfTachographDownloadStr>();
                }
                DeadlineOfTachographDownloadStr downloadStr = new DeadlineOfTachographDownloadStr();
                try {
                    downloadStr.NumberPlate = c.getString(c.getColumnIndex("numberplate")).trim();
                } catch (Exception e) {
                    CAccessories.myLogError(group, "1.GetDeadlineOfTachographDownload Exception = " + e.getLocalizedMessage());
                }
                try {
                    downloadStr.Deadline = CAccessories.StringToUTCCalendar(c.getString(1).trim());
                } catch (Exception e) {
                    CAccessories.myLogError(group, "2.GetDeadlineOfTachographDownload Exception = " + e.getLocalizedMessage());
                }
                DownloadStrs.add(downloadStr);
            } while (c.moveToNext());
        }
        c.close();
        IsDBBusy = false;
        return DownloadStrs;
    }

    /**
     * Same as GetDeadlineOfTachographDownload, but for tachographservice reminders.
     */
    public ArrayList<DeadlineOfTachographDownloadStr> GetDeadlineOfNextTachographService() {
        if (IsDBBusy) {
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    CAccessories.myLogError(group, "1.GetDownloadedFirmwareVersion Exception = " + e.getLocalizedMessage());
                }
                if (!IsDBBusy) {
                    break;
                }
            }
        }
        IsDBBusy = true;
        ArrayList<DeadlineOfTachographDownloadStr> DownloadStrs = null;
        String sql = "select surename as numberplate, deadline from Diary where trim(cardid)!='' and CaseOfEvent='tachographservice' and Deleted=0 order by Deadline";
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                if (DownloadStrs == null) {
                    DownloadStrs = new ArrayList<DeadlineOfTachographDownloadStr>();
                }
                DeadlineOfTachographDownloadStr downloadStr = new DeadlineOfTachographDownloadStr();
                try {
                    downloadStr.NumberPlate = c.getString(c.getColumnIndex("numberplate")).trim();
                } catch (Exception e) {
                    CAccessories.myLogError(group, "1.GetDeadlineOfTachographDownload Exception = " + e.getLocalizedMessage());
                }
                try {
                    downloadStr.Deadline = CAccessories.StringToUTCCalendar(c.getString(1).trim());
                } catch (Exception e) {
                    CAccessories.myLogError(group, "2.GetDeadlineOfTachographDownload Exception = " + e.getLocalizedMessage());
                }
                DownloadStrs.add(downloadStr);
            } while (c.moveToNext());
        }
        c.close();
        IsDBBusy = false;
        return DownloadStrs;
    }

    /**
     * Returns card download deadlines, soonest first, with card id, names and birthday, or null
     * when there are none.
     */
    public ArrayList<DeadlineOfTachographDownloadStr> GetDeadlineOfNextDriverCardDownload() {
        if (IsDBBusy) {
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    CAccessories.myLogError(group, "1.GetDownloadedFirmwareVersion Exception = " + e.getLocalizedMessage());
                }
                if (!IsDBBusy) {
                    break;
                }
            }
        }
        IsDBBusy = true;
        ArrayList<DeadlineOfTachographDownloadStr> DownloadStrs = null;
        String sql = "select  `Cardid`,`firstname`, `surename`, `Birthday`, deadline from Diary where trim(cardid)!='' and CaseOfEvent='downloadcard' and Deleted=0 order by Deadline";
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                if (DownloadStrs == null) {
                    DownloadStrs = new ArrayList<DeadlineOfTachographDownloadStr>();
                }
                DeadlineOfTachographDownloadStr downloadStr = new DeadlineOfTachographDownloadStr();
                try {
                    downloadStr.Cardid = c.getString(0).trim();
                } catch (Exception e) {
                    CAccessories.myLogError(group, "GetDeadlineOfNextDriverCardDownload Cardid Exception = " + e.getLocalizedMessage());
                }
                try {
                    downloadStr.firstname = c.getString(1).trim();
                } catch (Exception e) {
                    CAccessories.myLogError(group, "GetDeadlineOfNextDriverCardDownload firstname Exception = " + e.getLocalizedMessage());
                }

                try {
                    downloadStr.surename = c.getString(2).trim();
                } catch (Exception e) {
                    CAccessories.myLogError(group, "GetDeadlineOfNextDriverCardDownload surename Exception = " + e.getLocalizedMessage());
                }
                try {
                    // Birthday may be NULL in Diary, so a parse failure here is ignored without
                    // logging.
                    downloadStr.Birthday = CAccessories.StringToUTCCalendar(c.getString(3).trim());
                } catch (Exception e) {
                }
                try {
                    downloadStr.Deadline = CAccessories.StringToUTCCalendar(c.getString(4).trim());
                } catch (Exception e) {
                    CAccessories.myLogError(group, "GetDeadlineOfNextDriverCardDownload Deadline Exception = " + e.getLocalizedMessage());
                }
                DownloadStrs.add(downloadStr);
            } while (c.moveToNext());
        }
        c.close();
        IsDBBusy = false;
        return DownloadStrs;
    }

    /**
     * Same as GetDeadlineOfNextDriverCardDownload, but for renewcard reminders.
     */
    public ArrayList<DeadlineOfTachographDownloadStr> GetDeadlineOfRenewDriverCard() {
        if (IsDBBusy) {
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    CAccessories.myLogError(group, "1.GetDownloadedFirmwareVersion Exception = " + e.getLocalizedMessage());
                }
                if (!IsDBBusy) {
                    break;
                }
            }
        }
        IsDBBusy = true;
        ArrayList<DeadlineOfTachographDownloadStr> DownloadStrs = null;
        String sql = "select  `Cardid`,`firstname`, `surename`, `Birthday`, deadline from Diary where trim(cardid)!='' and CaseOfEvent='renewcard' and Deleted=0 order by Deadline";
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                if (DownloadStrs == null) {
                    DownloadStrs = new ArrayList<DeadlineOfTachographDownloadStr>();
                }
                DeadlineOfTachographDownloadStr downloadStr = new DeadlineOfTachographDownloadStr();
                try {
                    downloadStr.Cardid = c.getString(0).trim();
                } catch (Exception e) {
                    CAccessories.myLogError(group, "GetDeadlineOfNextDriverCardDownload Cardid Exception = " + e.getLocalizedMessage());
                }
                try {
                    downloadStr.firstname = c.getString(1).trim();
                } catch (Exception e) {
                    CAccessories.myLogError(group, "GetDeadlineOfNextDriverCardDownload firstname Exception = " + e.getLocalizedMessage());
                }

                try {
                    downloadStr.surename = c.getString(2).trim();
                } catch (Exception e) {
                    CAccessories.myLogError(group, "GetDeadlineOfNextDriverCardDownload surename Exception = " + e.getLocalizedMessage());
                }
                try {
                    downloadStr.Birthday = CAccessories.StringToUTCCalendar(c.getString(3).trim());
                } catch (Exception e) {
                }
                try {
                    downloadStr.Deadline = CAccessories.StringToUTCCalendar(c.getString(4).trim());
                } catch (Exception e) {
                    CAccessories.myLogError(group, "GetDeadlineOfNextDriverCardDownload Deadline Exception = " + e.getLocalizedMessage());
                }
                DownloadStrs.add(downloadStr);
            } while (c.moveToNext());
        }
        c.close();
        IsDBBusy = false;
        return DownloadStrs;
    }


    /**
     * Deletes the card's renewal reminder, waits until the writer has taken every queued statement
     * and then asks the service to recheck the calendar; the wait needs the writer thread running.
     */
    public void DeleteDriverCardRenewalFromDiary(String cardid) {
        String sql = "delete from Diary where CaseOfEvent='renewcard' and cardId='@cardId'";
        sql = sql.replace("@cardId", cardid);

        SQLQUEUE.add(sql);
        while (SQLQUEUE.size() > 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        sendmessagetoservice(CGlobalHandlerTypes.Check_AllDeadlinesIswrittenIntoGoogleCalendar);
    }

    /**
     * Same pattern for the card download reminder.
     */
    public void DeleteDriverCardDownloadDiary(String cardid) {
        String sql = "delete from Diary where CaseOfEvent='downloadcard' and cardId='@cardId'";
        sql = sql.replace("@cardId", cardid);
        SQLQUEUE.add(sql);
        while (SQLQUEUE.size() > 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        sendmessagetoservice(CGlobalHandlerTypes.Check_AllDeadlinesIswrittenIntoGoogleCalendar);
    }

    /**
     * Deletes the service reminder of a vehicle, matched on SureName, which holds the number
     * plate.
     */
    public void DeleteNextServicelFromDiary(String NumberPlate) {
        String sql = "delete from Diary where CaseOfEvent='tachographservice' and SureName='@SureName'";
        sql = sql.replace("@SureName", NumberPlate);
        SQLQUEUE.add(sql);
        while (SQLQUEUE.size() > 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        sendmessagetoservice(CGlobalHandlerTypes.Check_AllDeadlinesIswrittenIntoGoogleCalendar);
    }


    /**
     * Deletes the vehicle download reminder, matched on the plate kept in SureName.
     */
    public void DeletedownloadMfileFromDiary(String NumberPlate) {
        String sql = "delete from Diary where CaseOfEvent='downloadMfile' and SureName='@SureName'";
        sql = sql.replace("@SureName", NumberPlate);
        SQLQUEUE.add(sql);
        while (SQLQUEUE.size() > 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        sendmessagetoservice(CGlobalHandlerTypes.Check_AllDeadlinesIswrittenIntoGoogleCalendar);
    }


    /**
     * Returns the newest stored generation 2 file of type 'M', decompressed using its recorded
     * size, or null when there is none. It does not wait for IsDBBusy, and it tries up to three
     * times, one second apart, on an exception. If decompression fails, the item is still
     * returned, with ddd left null.
     */
    public DDDDatabaseFileStr Get_lastDddinADay() {

        myLog("Start Get_lastDddinADay");
        DDDDatabaseFileStr ddd = null;
        int RepeatCounter = 3;
        do {
            try {
                if (ManageDDDDataBase_Is_Destroyed) {
                    return null;
                }

                ddd = null;
                String sql = "SELECT CardId, FileName, Extension, FileType, OriginalFileSize, file FROM 'dddfile_info' info join 'dddfile' ddd on info.dddfileId=ddd.id where Generation=2 and  FileType='M' order by info.id desc limit 1;";
                Cursor c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        ddd = new DDDDatabaseFileStr();
                        try {
                            ddd.CardId = c.getString(0);
                        } catch (Exception ex) {
                        }
                        try {
                            ddd.FileName = c.getString(1);
                        } catch (Exception ex) {
                        }
                        try {
                            ddd.Extension = c.getString(2);
                        } catch (Exception ex) {
                        }
                        try {
                            ddd.FileType = c.getString(3);
                        } catch (Exception ex) {
                        }
                        try {
                            ddd.OriginalFileSize = (int) c.getLong(4);
                        } catch (Exception ex) {
                        }
                        try {
                            ddd.gzipddd = c.getBlob(5);
                            ddd.ddd = CCompressData.DecompessData(ddd.gzipddd, ddd.OriginalFileSize);
                        } catch (Exception ex) {
                        }
                        ddd.UploadDdd = true;
                        myLog("dddFile CardId = " + ddd.CardId + " FileName = " + ddd.FileName + "." + ddd.Extension);
                    } while (c.moveToNext());
                }
                c.close();
                return ddd;
            } catch (Exception e) {
                CAccessories.myLogError(group, "Get_UnuploadedDdd Exception = " + e.getMessage() + " Sql =" + " SELECT date, originallength, response FROM  'Json_response'");
                try {
                    if (ManageDDDDataBase_Is_Destroyed) {
                        return null;
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
            }
        }
        while (--RepeatCounter > 0);
        return null;
    }

    /**
     * Ignores null; after queuing it releases Waitfornewdata.
     */
    private void SQLQUEUE_add(String SQL) {
        if (SQL == null) {
            return;
        }
        SQLQUEUE.add(SQL);
        Waitfornewdata.release();

    }

    private void myLoge(final String content) {
        if (debug) {
            myLoge(group, content);
        }
    }

    private void myLoge(final String group, final String content) {
        if (debug) {
            Log.e(group, content);
        }
    }

    private void myLog(final String content) {
        if (debug) {
            myLog(group, content);
        }
    }

    /**
     * Writes to logcat at error level and to LAccessories' log, only in debug builds.
     */
    private void myLog(final String group, final String content) {
        if (debug) {
            Log.e(group, content);
            LAccessories.myLog(group, content);
        }
    }

    /**
     * Logs whether or not debug is set.
     */
    private void myLogAlways(final String content) {
        Log.e(group, content);
        LAccessories.myLog(group, content);
    }

    /**
     * The single writer: every 50 ms, when the flag is clear and the queue is not empty, it takes
     * IsDBBusy and runs queued statements one at a time until the queue is empty, then clears the
     * flag and releases Waitfree. A failing statement is logged and skipped, and the rest still
     * run.
     */
    class DbInsertUpdate extends Thread {

        Boolean DbInsertUpdateIsWorking = true;

        @Override
        public void interrupt() {
            // The flag is cleared before the interrupt, so the loop ends after its current pass
            // even when the interrupt does not land during the sleep.
            DbInsertUpdateIsWorking = false;
            super.interrupt();
        }

        @Override
        public void run() {
            while (DbInsertUpdateIsWorking) {
                if (db != null) {
                    if (SQLQUEUE != null) {
                        if (!IsDBBusy) {
                            if (SQLQUEUE.size() > 0) {
                                IsDBBusy = true;
                                // The flag is held for the whole batch, so statements queued
                                // during the drain run in the same batch and readers wait until
                                // the queue is empty.
                                while (true) {
                                    String sql = "";
                                    try {
                                        if (SQLQUEUE.size() > 0) {
                                            final String SQL = (String) SQLQUEUE.poll();
                                            // The trailing "; " is harmless for execSQL, which
                                            // runs one statement.
                                            sql = sql.concat(SQL).concat("; ");
                                        }
                                    } catch (Exception ex) {
                                        LAccessories.myLogError(group, "DbInsertUpdateIsWorking 1. exception = " + ex.getMessage() + " SQLQUEUE.size = " + SQLQUEUE.size());
                                    }
                                    try {
                                        db.execSQL(sql);
                                    } catch (Exception e) {
                                        LAccessories.myLogError(group, "DbInsertUpdate 2. exception = " + e.getMessage() + " Sql = " + sql);
                                    }
                                    if (SQLQUEUE.size() <= 0) {
                                        break;
                                    }
                                }
                                IsDBBusy = false;
                                Waitfree.release();
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    DbInsertUpdateIsWorking = false;
                    break;
                }
            }
        }
    }


}
