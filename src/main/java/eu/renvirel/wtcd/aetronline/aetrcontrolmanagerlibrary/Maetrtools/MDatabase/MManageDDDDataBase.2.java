package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.YoutubeSwitcherStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.target_planning_processStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication.MStaticVariables;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalMessages;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardRestInfoHandler;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Semaphore;

public class MManageDDDDataBase
{
    /**
     * This field is static, so the worker is shared by every instance; each construction replaces
     * the running one.
     */
    static DbInsertUpdate dbInsertUpdate;
    static Boolean ShouldUploadDdd;
    static Boolean ManageDDDDataBase_Is_Destroyed;
    SQLiteDatabase db = null;
    Context context = null;
    Handler AETRService = null;
    /**
     * Both semaphores start with zero permits, so an acquire blocks until some release is made.
     */
    Semaphore Waitfornewdata=new Semaphore(0);
    Semaphore Waitfree=new Semaphore(0);



    private final BroadcastReceiver SaveEvent=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action must not be null, because equals is called on it directly.
            String action = intent.getAction();
            if (action.equals("Save_RECEIVED_DRIVEREVENT"))
            {
                myLog("Save_RECEIVED_DRIVEREVENT");

                // The queue is drained on a separate thread. Each head is peeked, written, and
                // only then polled, so it stays in the queue while it is being inserted. Null
                // entries and entries for a driver other than MSettings.DriverId are removed
                // without being stored.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (MStaticVariables.SaveDynamicEventsQueue.size() > 0) {
                            MDynamicEventStr str = MStaticVariables.SaveDynamicEventsQueue.peek();
                            if (( str!=null && str.driver_id.equals(MSettings.DriverId))) {
                                MDriverEvent.StaffType stafftype = MDriverEvent.StaffType.Single;
                                if (str.staff) {
                                    stafftype = MDriverEvent.StaffType.Crew;
                                }
                                // T is the same Source value that dynamic_events uses as its
                                // column default.
                                insertdynamicevent(str.driver_id, str.tachograph_time, str.driver_activity, str.slot_number, str.card_statement, stafftype, str.Odometer, str.Numberplate, "T");
                            }
                            // The entry is removed whether or not it was inserted, so a skipped
                            // entry cannot stall the loop.
                            MStaticVariables.SaveDynamicEventsQueue.poll();
                        }
                    }
                }).start();

            }  else if (action.equals("save_event") || action.equals("SAVE_FIRST_EVENT"))
            {
                // ignored
            } else if (action.equals("drop_db_tables"))
            {
                droptables();
            } else if (action.equals("set_uploaded_events") || action.equals("save_operatordata") || action.equals("save_locationdata"))
            {
                // ignored
            } else if (action.equals("save_ddd_file"))
            {
                myLog("action.equals(MGlobalMessages.SAVE_DDD_FILE) queue size = " + MGlobalDriverData.dddQueue.size());
                SaveDddFile();
            } else if (action.equals("SAVE_DDD_FILE_Upload_was_successful"))
            {
                // The id is null when the extra is missing.
                String dddid = intent.getStringExtra("SAVE_DDD_FILE_Upload_was_successful");
                UpdateUploadWasSuccessful(dddid);
            } else if (action.equals("SAVE_DDD_FILE_Upload_was_unsuccessful"))
            {
                String dddid = intent.getStringExtra("SAVE_DDD_FILE_Upload_was_unsuccessful");
                String error = intent.getStringExtra("Error");
                UpdateUploadWasUnSuccessful(dddid, error);
            } else if (action.equals("save_driverid"))
            {
                SAVE_DriverId();
            } else if (action.equals("save_bluetooth_macaddress"))
            {
                SAVE_Bluetooth_MacAddress();
            } else if (action.equals("save_bluetooth_macaddress_name"))
            {
                SAVE_Bluetooth_MacAddress_Name();
            } else if (action.equals("SAVE_BuS_Driver"))
            {

                // Only this branch and those below that start a thread run off the receiving
                // thread. The other save calls run inline.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                SAVE_BuS_Driver();
                    }
                }).start();
            } else if (action.equals("save_termailid"))
            {
                SAVE_TerminalId();
            }else if (action.equals("SaveDriversName"))
            {
                SAVE_Name();
            }else if (action.equals("DeleteDriver"))
            {
                DeleteDriver();
            }else if (action.equals("DeleteBluetoothDevice"))
            {
                DeleteBluetoothDevice();
            }else if (action.equals("SAVE_Mdynamic_events"))
            {
                SAVE_Mdynamic_events();
            }else if (action.equals("SAVE_Json_response")) {
                // ignored
            }else if (action.equals("SAVE_Offset_time")) {
                // A missing extra gives an offset of 0.
                int offset=intent.getIntExtra("SAVE_Offset_time",0);
                SAVE_Offset_time(offset);
            }else if (action.equals("Save_Actual_device_type"))
            {
                String Actual_device_type=intent.getStringExtra("Actual_device_type");
                SAVE_Actual_device_type(Actual_device_type);
            }else if (action.equals("GetFullMfileWasReadAndUploadedTime"))
            {
                // The reading time is looked up for the current number plate on its own thread,
                // and MSettings is written from that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MSettings.LastTrep_1_2_3_5_ReadingTime = GetFullMfileWasReadAndUploadedTime(MSettings.Numberplate);
                    }
                }).start();

            }else if (action.equals("GetFullMfileWasReadAndUploadedTime")) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MSettings.LastTrep_1_2_3_5_ReadingTime = GetFullMfileWasReadAndUploadedTime(MSettings.Numberplate);
                    }
                }).start();
            }else if(action.equals("SaveButtonStatement"))
            {

                // Missing extras arrive here as null and are passed on unchanged.
                MCardRestInfoHandler.ButtonType type= (MCardRestInfoHandler.ButtonType) intent.getSerializableExtra("SaveButtonStatement_ButtonType");
                MCardRestInfoHandler.ButtonStateType statetype= (MCardRestInfoHandler.ButtonStateType) intent.getSerializableExtra("SaveButtonStatement_ButtonStateType");

                // A missing duration gives 0.
                Long duration=intent.getLongExtra("SaveButtonStatement_Duration",0);
                SaveButtonstatement(type,statetype,duration);

            }else if(action.equals("DeleteButtonStatement"))
            {
                DeleteButtonstatement();

            }else if(action.equals("GetLastButtonStatement"))
            {
                GetLastButtonStatement();

            }
            else if(action.equals(MGlobalMessages.GetUnuploadedDdd))
            {
                // The lookup runs on its own thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Get_UnuploadedMDdd();
                    }
                }).start();

            }
            else if(action.equals("SaveCompensationButtonStatement"))
            {
                SaveCompensationButtonStatement(intent);
            }
            else if(action.equals("GetCompensationButtonStatement"))
            {
                GetCompensationButtonStatement();
            }else if(action.equals("SaveFirmwareCheckingtime"))
            {
                String version=intent.getStringExtra("version");
                SaveFirmwareCheckingtime(version);
            }else if(action.equals("SaveNewFirmware"))
            {

                myLog("SaveNewFirmware");
            }else if(action.equals("Save_Subscription"))
            {
                myLog("Save_Subscription");
                intent.getStringExtra("Date");
            }else if(action.equals("GetFirmware"))
            {
                myLog("GetFirmware");
                GetFirmware();
            }else if(action.equals("UpdateChangingStatement"))
            {
                myLog("UpdateChangingStatement");
                // A missing Statement extra gives 0.
                int Statement=intent.getIntExtra("Statement",0);
                UpdateChangingStatement(Statement);
            }else if(action.equals("GetVehicleUnitLastReadDate"))
            {
                myLog("GetVehicleUnitLastReadDate");
                GetVehicleUnitLastReadDate();
            }
            else if(action.equals("SaveVehicleUnitLastReadData"))
            {
                myLog("SaveVehicleUnitLastReadData");
                SaveVehicleUnitLastReadData();
            }
            else if(action.equals("SaveSimulationDynamicEvent"))
            {
                myLog("SaveSimulationDynamicEvent");
                SaveSimulationDynamicEvent();
            }else if(action.equals("read_drivercard_readyt"))
            {
                myLog("ReadDriverCardReady");
                String MDriverId=intent.getStringExtra("DriverId");
                String DriverFirstName=intent.getStringExtra("DriverFirstName");
                String DriverLastName=intent.getStringExtra("DriverLastName");
                String DriverBirthday=intent.getStringExtra("Birthday");
                String DriverCardValidityStop=intent.getStringExtra("DriverCardValidityStop");
                SaveDriversData(MDriverId,DriverFirstName,DriverLastName,DriverBirthday,DriverCardValidityStop);

            }else if(action.equals("SAVE_StopWarningTime1"))
            {
                // Each of these writes runs on its own thread, so when several broadcasts arrive
                // together their order is not fixed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        myLog("SAVE_StopWarningTime1");
                        SAVE_StopWarningTime1();
                    }
                }).start();


            }else if(action.equals("SAVE_CheckNightWorking"))
            {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        myLog("SAVE_CheckNightWorking");
                        SAVE_CheckNightWorking();
                    }
                }).start();
            }
            else if(action.equals("SAVE_CheckBaseOfWorkingTime"))
            {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        myLog("SAVE_CheckBaseOfWorkingTime");
                        SAVE_CheckBaseOfWorkingTime();
                    }
                }).start();
            }
            else if(action.equals("SAVE_Law_night_start"))
            {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        myLog("SAVE_Law_night_start");
                        SAVE_Law_night_start();
                    }
                }).start();
            }
            else if(action.equals("SAVE_Law_night_stop"))
            {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        myLog("SAVE_Law_night_stop");
                        SAVE_Law_night_stop();
                    }
                }).start();
            }
            else if(action.equals("Save_EnableVoiceAutomaticManage"))
            {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        myLog("Save_EnableVoiceAutomaticManage");
                        Save_EnableVoiceAutomaticManage();
                    }
                }).start();
            }

        }
    };
    static Intent intent;
    long lastBaseTime=0;
    Boolean debug = CGlobalDatas.Debug_version;
    String group="ManageDDDDataBase";
    String posting = "Posting";
    /**
     * These finals are snapshots of CGlobalDatas taken at construction. Later changes to the
     * globals are not seen through them.
     */
    final String card_id_message;
    final String company_group_message;
    final String company_group;
    final target_planning_processStr target_planning_process;
    final String showed_language;
    public MManageDDDDataBase(Context context_, Handler AETRService_)
    {
        context=context_;
        AETRService=AETRService_;
        card_id_message=CGlobalDatas.card_id_message;
        company_group_message=CGlobalDatas.card_id_message;
        company_group=CGlobalDatas.company_group;
        target_planning_process=CGlobalDatas.target_planning_process;
        showed_language=CGlobalDatas.showed_language;

    // These static flags are reset every time an instance is created.
    ShouldUploadDdd =false;
        ManageDDDDataBase_Is_Destroyed =false;
        try {
            // The path ends in a slash so the database name can be appended directly.
            String path =  CAccessories.AETRControlfolder.concat("/");

            myLog("start minim ManageDDDDataBase path = " + path+" DatabaseName = "+MManageDDDDataBaseConstant.DatabaseName );
            // When the flag is set, the file is deleted before opening, so CREATE_IF_NECESSARY
            // produces an empty database and every table below is created fresh. Log files are
            // removed as well.
            Boolean deleteDB=CGlobalDatas.deletedDataBase;
            if(deleteDB)
            {
                File file=new File(path.concat(MManageDDDDataBaseConstant.DatabaseName));
                file.delete();

                CAccessories.deleteAllLog();
            }
            db=SQLiteDatabase.openDatabase(path.concat(MManageDDDDataBaseConstant.DatabaseName), null ,SQLiteDatabase.CREATE_IF_NECESSARY);

            // The order inside matters: tables and migrations first, then pruning, then the
            // worker, then reading settings. The ready flag is set last.
            Runnable r = new Runnable()
            {
                @Override
                public void run() {
                    String sql="CREATE TABLE IF NOT EXISTS 'dddfile_info'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'CardId' CHAR(22) NOT NULL DEFAULT (''), 'NumberPlate' CHAR(16) NOT NULL DEFAULT (''), 'VehicleHostCountryCode' INTEGER NOT NULL DEFAULT (24), 'DriverFirstName' VARCHAR(36)  NOT NULL   DEFAULT (''), 'DriverSureName' VARCHAR(36)  NOT NULL   DEFAULT (''), 'FileType' CHAR(1) NOT NULL DEFAULT ('C'), 'FileName' VARCHAR(64) NOT NULL DEFAULT (''), 'Extension' VARCHAR(32) NOT NULL DEFAULT ('.ddd'), 'OriginalFileSize' INTEGER NOT NULL DEFAULT (0), 'CardWasRead' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), 'FirstEvent' DateTime  NOT NULL  DEFAULT ('0000-00-00 00:00:00'), 'LastEvent' DateTime  NOT NULL  DEFAULT ('0000-00-00 00:00:00'), 'Treps' TINYINT(1) NOT NULL DEFAULT (0), 'UploadedTime' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), 'NoUploadAttemp' Integer NOT NULL DEFAULT (0), 'ShouldUpload' TINYINT(1) NOT NULL DEFAULT (0), 'UploadWasSuccessful' TINYINT(1) NOT NULL DEFAULT (0), 'UploadError' VARCHAR(20)  NOT NULL   DEFAULT (''), 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'Generation' TINYINT(1) NOT NULL DEFAULT (0), 'dddfileId' Integer NOT NULL DEFAULT (0))";
                    try {
                        db.execSQL(sql);
                        // On a freshly created table this probe succeeds, because the CREATE
                        // statement already contains ShouldUpload, so the ALTER runs only for
                        // tables without that column.
                        db.rawQuery("SELECT ShouldUpload FROM 'dddfile_info'", null);
                    }catch (Exception e)
                    {
                        // older databases lack the ShouldUpload column
                        try {
                            // Existing rows get ShouldUpload 0 from this default.
                            db.execSQL("ALTER TABLE `dddfile_info` ADD COLUMN `ShouldUpload` TINYINT(1) NOT NULL DEFAULT (0)");
                            myLog("SQLiteAbortException = " + e.getMessage());
                        }catch (Exception er)
                        {
                            myLog("SQLiteAbortException = " + e.getMessage());
                        }

                    }
                    try {
                        // SELECT on a missing column throws, and that is the only thing that sends
                        // control into the ALTER branch. Rows that already exist get Generation 1
                        // from the ALTER default. Rows inserted into a table created by the
                        // statement above default to 0.
                        db.rawQuery("SELECT Generation FROM 'dddfile_info'", null);
                    }catch (Exception e)
                    {
                        // older databases lack the Generation column
                        try {
                            db.execSQL("ALTER TABLE `dddfile_info` ADD COLUMN `Generation` TINYINT(1) NOT NULL DEFAULT (1)");
                            myLog("SQL_Update_dddfile_info_generation");

                        }catch (Exception er)
                        {
                            myLog("SQLiteAbortException = " + e.getMessage());

                        }
                    }
                    boolean debug=CGlobalDatas.Debug_version;
                    sql="CREATE TABLE  if not EXISTS `text_to_speech` " +
                            "(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
                            "language CHAR (3) NOT NULL DEFAULT ('en'),"+
                            "gender CHAR (6) DEFAULT ('female') NOT NULL,"+
                            "speaking_rate INTEGER DEFAULT (10) NOT NULL,"+
                            "text TEXT DEFAULT hello NOT NULL,"+
                            "deleted_at DATETIME,"+
                            "voice BLOB);";
                          db.execSQL(sql);



                    // One voice row per combination of text, language, gender and speaking rate.
                    sql="CREATE UNIQUE INDEX IF NOT EXISTS `text_to_spech_index` ON `text_to_speech` (text,language,gender,speaking_rate);";
                    db.execSQL(sql);

                    sql="CREATE TABLE IF NOT EXISTS 'dynamic_events'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,'driver_id' CHAR(22) NOT NULL DEFAULT (''), 'staff' TINYINT(1) NOT NULL DEFAULT (0),'driver_type' TINYINT(1) NOT NULL DEFAULT (0), 'slot_number' TINYINT(1) NOT NULL DEFAULT (0),'card_statement' TINYINT(1) NOT NULL DEFAULT (0),'Odometer' INTEGER NOT NULL DEFAULT (0),'Numberplate'  CHAR(22) NOT NULL DEFAULT (''),'tachograph_time' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'driver_activity' CHAR(20) NOT NULL DEFAULT (''),'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Source' CHAR(1)NOT NULL DEFAULT ('T'), 'WasUploaded' TINYINT(1) NOT NULL DEFAULT (0) ,'SuccesfulUploaded' TINYINT(1) NOT NULL DEFAULT (0) ,'UploadedTime' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),'Deleted' TINYINT(1) NOT NULL DEFAULT (0));";

                    db.execSQL(sql);

                    // SQLite matches column names regardless of case, so Driver_id and the others
                    // refer to the lowercase columns above. A second event with the same driver,
                    // staff, card statement, time, activity and source fails on this index instead
                    // of being stored twice.
                    sql="Create Unique index if not exists 'dynamic_events_index' on 'dynamic_events' (Driver_id, Staff,Card_statement, Tachograph_time, Driver_activity, Source)";
                    db.execSQL(sql);

                    // File contents are kept apart from their metadata and linked through
                    // dddfile_info.dddfileId.
                    sql="CREATE TABLE IF NOT EXISTS 'dddfile'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'file' Blob )";
                    db.execSQL(sql);


                        // The table was already created or migrated above, so with IF NOT EXISTS
                        // this statement changes nothing.
                        sql = "CREATE TABLE IF NOT EXISTS 'dddfile_info'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'CardId' CHAR(22) NOT NULL DEFAULT (''), 'NumberPlate' CHAR(16) NOT NULL DEFAULT (''), 'VehicleHostCountryCode' INTEGER NOT NULL DEFAULT (24), 'DriverFirstName' VARCHAR(36)  NOT NULL   DEFAULT (''), 'DriverSureName' VARCHAR(36)  NOT NULL   DEFAULT (''), 'FileType' CHAR(1) NOT NULL DEFAULT ('C'), 'FileName' VARCHAR(64) NOT NULL DEFAULT (''), 'Extension' VARCHAR(32) NOT NULL DEFAULT ('.ddd'), 'OriginalFileSize' INTEGER NOT NULL DEFAULT (0), 'CardWasRead' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), 'FirstEvent' DateTime  NOT NULL  DEFAULT ('0000-00-00 00:00:00'), 'LastEvent' DateTime  NOT NULL  DEFAULT ('0000-00-00 00:00:00'), 'Treps' TINYINT(1) NOT NULL DEFAULT (0), 'UploadedTime' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), 'NoUploadAttemp' Integer NOT NULL DEFAULT (0), 'ShouldUpload' TINYINT(1) NOT NULL DEFAULT (0), 'UploadWasSuccessful' TINYINT(1) NOT NULL DEFAULT (0), 'UploadError' VARCHAR(20)  NOT NULL   DEFAULT (''), 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'Generation' TINYINT(1) NOT NULL DEFAULT (0), 'dddfileId' Integer NOT NULL DEFAULT (0))";
                        db.execSQL(sql);

                    sql="CREATE TABLE IF NOT EXISTS 'config'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Name' CHAR(45) NOT NULL DEFAULT (''), 'Content' CHAR(45) NOT NULL DEFAULT (''), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";
                    db.execSQL(sql);
                    sql="CREATE  TABLE IF NOT EXISTS 'Json_response'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,'date' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'originallength' Integer NOT NULL DEFAULT (0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'response' Blob )";
                    db.execSQL(sql);
                    sql="CREATE TABLE IF NOT EXISTS 'device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'version' Char(32) NOT NULL DEFAULT (''),'device_type' Char(10) NOT NULL DEFAULT ('front001'), 'stability' Char(10) NOT NULL DEFAULT ('stable'), 'originallength' Integer NOT NULL DEFAULT (0), 'ChangingStatement' TINYINT(1) NOT NULL DEFAULT (0), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'firmware' Blob )";

                    db.execSQL(sql);

                    sql="CREATE TABLE IF NOT EXISTS 'Check_device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'version' Char(32) NOT NULL DEFAULT (''), 'device_type' Char(10) NOT NULL DEFAULT ('front001'), 'stability' Char(10) NOT NULL DEFAULT ('alpha'), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP))";
                    db.execSQL(sql);

                    sql="CREATE TABLE IF NOT EXISTS 'GDPR'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL,'language' CHAR(10) NOT NULL DEFAULT (''),  'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'file' Blob )";
                    db.execSQL(sql);

                    sql="CREATE TABLE IF NOT EXISTS 'AFSZ'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL,'language' CHAR(10) NOT NULL DEFAULT (''),  'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'file' Blob )";
                    db.execSQL(sql);

                    try {

                        sql = "CREATE TABLE IF NOT EXISTS 'subscriptions'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Token_id' Integer NOT NULL, 'card_id' CHAR(22) NOT NULL DEFAULT (''), 'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'type' CHAR(20) NOT NULL DEFAULT (''), 'is_free' TINYINT(1) NOT NULL DEFAULT (0),  'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'comment' TEXT NOT NULL DEFAULT (''))";
                        db.execSQL(sql);
                        sql = "CREATE UNIQUE INDEX IF NOT EXISTS subscriptions_index on subscriptions (card_id, ends_at)";
                        myLog("SQL_CREATE_subscriptions_index = " + sql);
                        db.execSQL(sql);
                        myLog("SQL_CREATE_subscriptions_index ready");
                    }
                    catch (Exception e)
                    {
                        // rebuild the table when the index cannot be created on the existing data
                        sql = "Drop table IF EXISTS 'subscriptions'";
                        db.execSQL(sql);
                        sql = "CREATE TABLE IF NOT EXISTS 'subscriptions'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Token_id' Integer NOT NULL, 'card_id' CHAR(22) NOT NULL DEFAULT (''), 'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'type' CHAR(20) NOT NULL DEFAULT (''), 'is_free' TINYINT(1) NOT NULL DEFAULT (0),  'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'comment' TEXT NOT NULL DEFAULT (''))";
                        db.execSQL(sql);
                        sql = "CREATE UNIQUE INDEX IF NOT EXISTS subscriptions_index on subscriptions (card_id, ends_at)";
                        myLog("SQL_CREATE_subscriptions_index = " + sql);
                        db.execSQL(sql);
                        myLog("SQL_CREATE_subscriptions_index ready");
                    }


                    sql="CREATE TABLE IF NOT EXISTS GooglePurchase (id INTEGER PRIMARY KEY,orderId TEXT,packageName TEXT,productId TEXT,purchaseTime TEXT,purchaseState INT DEFAULT (0),purchaseToken TEXT,autoRenewing  TINYINT(1) NOT NULL DEFAULT (0), acknowledged  TINYINT(1) NOT NULL DEFAULT (0),Json TEXT,uploaded  TINYINT(1) NOT NULL DEFAULT (0),deleted_at DATETIME,created_at DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP) );";
                    db.execSQL(sql);
                    sql = "CREATE TABLE IF NOT EXISTS 'tokeninfo'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'IMEI' CHAR(22) NOT NULL DEFAULT (''), 'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'type' CHAR(20) NOT NULL DEFAULT (''), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'comment' TEXT NOT NULL DEFAULT (''))";
                    db.execSQL(sql);
                    sql="CREATE TABLE IF NOT EXISTS 'YoutubeSwitcher'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, `name` varchar(45) NOT NULL DEFAULT '', `link` varchar(45) NOT NULL DEFAULT '', `language` varchar(5) NOT NULL DEFAULT 'hu',  `voice` tinyint(1) NOT NULL DEFAULT '0',  `deleted` tinyint(1) NOT NULL DEFAULT '0','Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), `type` varchar(255) DEFAULT NULL)";
                    db.execSQL(sql);


                    // drop ddd files older than two months while more than 20 are stored
                    sql="delete from dddfile where id in (select dddfileId from dddfile_info where  datetime(created_at,'+2 month')<datetime('now') and (select count(*) from dddfile_info)>20)";
                    db.execSQL(sql);
                    // The count covers every row in dddfile_info, not only the old ones, and it is
                    // taken once before anything is deleted. With 25 rows of which 10 are older
                    // than two months, all 10 go and 15 remain. With 20 rows or fewer, nothing is
                    // removed, however old the rows are. The first statement left dddfile_info
                    // unchanged, so both statements select the same rows.
                    sql="delete from dddfile_info where id in (select id from dddfile_info where  datetime(created_at,'+2 month')<datetime('now') and (select count(*) from dddfile_info)>20)";
                    db.execSQL(sql);

                    sql="CREATE TABLE IF NOT EXISTS 'vehiclelastreadanduploaded'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,'vehicleid' CHAR(20) NOT NULL DEFAULT (''), 'lastuploadtime' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP));";
                    db.execSQL(sql);
                    // One row per vehicle id.
                    sql="CREATE UNIQUE INDEX IF NOT EXISTS `vehicle_lastreadanduploaded`on `vehiclelastreadanduploaded` (`vehicleid`)";
                    db.execSQL(sql);

                    sql="CREATE TABLE if not exists `webshopuser` (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Name CHAR (45) NOT NULL DEFAULT (''), Content VARCHAR (120) NOT NULL DEFAULT (''), Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), Deleted TINYINT (1) NOT NULL DEFAULT (0) );";
                    db.execSQL(sql);
                    sql="CREATE TABLE If NOT EXISTS `Products`(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, item_id INTEGER NOT NULL DEFAULT (0), itemtype VARCHAR (20) NOT NULL DEFAULT (''), paymentGroup VARCHAR (20) NOT NULL DEFAULT (''), item_name VARCHAR (100) NOT NULL DEFAULT (''), price_exclude_vat_huf Double NOT NULL DEFAULT (0), price_exclude_vat Double NOT NULL DEFAULT (0), no_month Intergher NOT NULL DEFAULT (0),  Quantity Intergher NOT NULL DEFAULT (0));";
                    db.execSQL(sql);
                    sql="CREATE TABLE IF NOT EXISTS `banksenabled`( Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ENABLEDBANK CHAR (45) NOT NULL DEFAULT (''));";
                    db.execSQL(sql);

                    sql="CREATE TABLE IF NOT EXISTS `warning`( Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name_of_case CHAR (45) NOT NULL DEFAULT (''), priority TINYINT (2) NOT NULL DEFAULT (0),warningtime DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), deadline DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), frequency_day INTEGER NOT NULL DEFAULT (1), no_remained_warning TINYINT (2) NOT NULL DEFAULT (10), Created_at  DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), Deleted_at DATETIME DEFAULT (null));";
                    db.execSQL(sql);

                    sql="CREATE TABLE IF NOT EXISTS 'popupinformations'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'NameOfInformation' CHAR(45) NOT NULL DEFAULT (''), no_remained_showing TINYINT (2) NOT NULL DEFAULT (2), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted_at' DateTime DEFAULT (null))";
                    db.execSQL(sql);

                    sql="CREATE TABLE IF NOT EXISTS `Diary` (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, CardId CHAR (45)   NOT NULL DEFAULT (''), SureName CHAR (45)   NOT NULL DEFAULT (''), FirstName CHAR (45) NOT NULL DEFAULT (''), Birthday DATETIME  DEFAULT(null), CaseOfEvent CHAR (45) NOT NULL DEFAULT (''), VuGeneration TINYINT(1) NOT NULL DEFAULT (1),  LastUploadTime DATETIME DEFAULT(null), Deadline DATETIME DEFAULT(null),`iCalUID` CHAR(20) DEFAULT (null), Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), Deleted TINYINT (1) NOT NULL DEFAULT (0));";
                    db.execSQL(sql);

                    // At most one diary row per card id, case of event and surname.
                    sql="CREATE UNIQUE INDEX IF NOT EXISTS `DiaryCardidCaseofeventDeadline` ON `Diary` (CardId,CaseOfEvent,SureName);";
                    db.execSQL(sql);


                    sql="create table if not EXISTS `iCalUID_Operations` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
                            "`iCalUID` CHAR(20) NOT NULL  DEFAULT ('') , "+
                            "`Type` CHAR (5) NOT NULL DEFAULT ('Create'),"+
                            "`Created_at` DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), "+
                            " `Deleted_at` DATETIME DEFAULT (NULL));";
                    db.execSQL(sql);
                    // SQLite treats NULLs as distinct in a unique index. Several rows with the
                    // same iCalUID and a NULL Deleted_at are therefore all accepted. Uniqueness
                    // bites only when Deleted_at is set.
                    sql="CREATE UNIQUE INDEX IF NOT EXISTS `iCalUID_Operations_iCalUID` ON `iCalUID_Operations` (iCalUID,Deleted_at);";
                    db.execSQL(sql);


                    // With this flag set, rowdata is dropped here and recreated empty just below.
                    if (CGlobalDatas.FormatParticio) {
                        sql = "DROP TABLE IF EXISTS 'rowdata'";
                        db.execSQL(sql);
                    }

                    sql="CREATE TABLE if not EXISTS `rowdata`(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
                            "'ddd_time' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'deleted_at' DateTime  DEFAULT (NULL), file BLOB, 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP));";
                    db.execSQL(sql);


                    sql="CREATE TABLE if not EXISTS `Odometers` (id INTEGER PRIMARY KEY, event_code VARCHAR (20), Numberplate VARCHAR (45), eventtime DATETIME, km INTEGER); ";
                    db.execSQL(sql);

                    // One odometer row is kept per event time; a second row with the same
                    // eventtime is rejected.
                    sql="CREATE UNIQUE INDEX IF NOT EXISTS `Odometers_time` ON `Odometers` (eventtime);";
                    db.execSQL(sql);
                    // Only odometer rows from the last two days are kept on each start.
                    sql="delete from `Odometers` where eventtime< datetime('now', '-2 days'); ";
                    db.execSQL(sql);

                    sql="CREATE TABLE IF NOT EXISTS `said_infringement` (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` DATETIME DEFAULT (CURRENT_TIMESTAMP) NOT NULL, `Fine_type` VARCHAR (60) NOT NULL DEFAULT (''), `created_at` DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP)); ";
                    db.execSQL(sql);
                    sql ="CREATE  INDEX IF NOT EXISTS `said_infringement_index` ON `said_infringement` (date,Fine_type);";
                    db.execSQL(sql);
                    // The same SQLite NULL rule applies here. Rows with a NULL modifiedday are
                    // never rejected as duplicates for a nation.
                    sql="CREATE TABLE IF NOT EXISTS `national_holidays` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nation` TINYINT(3) NOT NULL DEFAULT (24), `modifiedday` DATETIME DEFAULT (NULL), `dayofnoofweek` TINYINT(1) NOT NULL DEFAULT (8), Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), Deleted TINYINT(1) NOT NULL DEFAULT (0),UNIQUE (`nation`, `modifiedday`));";
                    db.execSQL(sql);
                    myLog("SQL_CREATE_national_holidays");

                    // replace a running insert/update worker with a fresh one
                    if(dbInsertUpdate!=null)
                    {
                        dbInsertUpdate.interrupt();
                        while (dbInsertUpdate.isAlive())
                        {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        dbInsertUpdate=new DbInsertUpdate();
                        dbInsertUpdate.start();
                    }else{
                        dbInsertUpdate=new DbInsertUpdate();
                        dbInsertUpdate.start();
                    }

                    GetCheckedFirmwareVersion();
                    BootLoaderStatement();

                    // A null or empty list is requested from the service. Otherwise the list is
                    // refreshed once seven days have passed since the stored update time. For
                    // example, an update at 10:00 on the 1st is refreshed by the first start after
                    // 10:00 on the 8th.
                    MSettings.YoutubeSwitcher = getYoutubeSwitcher();

                    if(MSettings.YoutubeSwitcher==null)
                    {
                        sendmessagetoservice(CGlobalHandlerTypes.GetYoutubeSwitchers);
                    }else{
                        myLog("YoutubeSwitcher size = " + MSettings.YoutubeSwitcher.size());

                        if(MSettings.YoutubeSwitcher.size()==0)
                        {
                            sendmessagetoservice(CGlobalHandlerTypes.GetYoutubeSwitchers);
                        }else{

                            YoutubeSwitcherStr str = MSettings.YoutubeSwitcher.get(0);

                            Calendar Now = MAccessories.CalendarNowUTC();
                            Calendar lastUpdateTime = MAccessories.datesAddDay(MSettings.YoutubeSwitcher_Update_time, 7);

                            // refresh the list from the server once a week
                            if (Now.after(lastUpdateTime)) {

                                sendmessagetoservice(CGlobalHandlerTypes.GetYoutubeSwitchers);
                                myLog("GetYoutubeSwitchers by internet after");
                            } else {
                                myLog("GetYoutubeSwitchers by internet before = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.YoutubeSwitcher_Update_time));
                            }
                        }
                    }



                    try
                    {
                        GetSettingsFromConfig();

                        if((CGlobalDatas.card_id_message!=null && MSettings.DriverId  != null && !CGlobalDatas.card_id_message.equals(MSettings.DriverId))||    MManageDDDDataBase.this.card_id_message !=null)
                        {
                            myLog( "New_User start");
                            // New_User receives the card id captured in the constructor, not the
                            // current CGlobalDatas value.
                            New_User(MManageDDDDataBase.this.card_id_message);

                        }

                        // A null IMEI throws here. The catch below then skips the remaining name
                        // and card validity checks in this block.
                        if(  MSettings.IMEI.trim().equals(""))
                        {
                            sendmessagetoservice(CGlobalHandlerTypes.GetInfo_by_IMEI);
                        }


                        // Names are filled only when either one is empty, and each is replaced
                        // only by a non-null web shop value. SAVE_Name runs whenever a web shop
                        // user is found, even if nothing changed.
                        if( MSettings.DriverFirstName.equals("")|| MSettings.DriverLastName.equals("") )
                        {
                            CGlobalDatas.webShopUser =Get_WebShopUser();
                            if(CGlobalDatas.webShopUser!=null)
                            {
                                if (CGlobalDatas.webShopUser.first_name!=null) {
                                    MSettings.DriverFirstName = CGlobalDatas.webShopUser.first_name;

                                }
                                if (CGlobalDatas.webShopUser.last_name!=null) {
                                    MSettings.DriverLastName = CGlobalDatas.webShopUser.last_name;
                                }
                                SAVE_Name();
                            }

                        }


                        if ( MSettings.DriverCardValidityStop != null && CAccessories.CalendarNowUTCAddDays(-31).after(MSettings.DriverCardValidityStop)) {
                            sendmessagetoservice(CGlobalHandlerTypes.Should_change_Driver_Card,MSettings.DriverCardValidityStop);
                        }
                        // A certificate that ends before the card validity stop sends the same
                        // message, but carrying the certificate date. The checks are independent,
                        // so up to three messages can be sent.
                        if ( MSettings.memberStateCertificateEOV!=null && CAccessories.UTC_Date(MSettings.memberStateCertificateEOV).before(CAccessories.UTC_Date(MSettings.DriverCardValidityStop)))
                        {
                            sendmessagetoservice(CGlobalHandlerTypes.Should_change_Driver_Card,MSettings.memberStateCertificateEOV);
                        }
                        if ( MSettings.cardCertificateEOV!=null && CAccessories.UTC_Date(MSettings.cardCertificateEOV).before(CAccessories.UTC_Date(MSettings.DriverCardValidityStop)))
                        {
                            sendmessagetoservice(CGlobalHandlerTypes.Should_change_Driver_Card,MSettings.cardCertificateEOV);
                        }
                    }
                    catch (Exception e)
                    {
                        myLog("Exception 1 = " +e.getLocalizedMessage());
                    }

                    // A failure leaves CGlobalDatas.Products with whatever value it held before.
                    try
                    {
                        CGlobalDatas.Products = Get_Products();
                    }
                    catch (Exception e)
                    {

                    }
                    CGlobalDatas.banksenabled=Getbanksenabled();
                    // A null list from the database triggers a request for the payment methods.
                    if(CGlobalDatas.banksenabled==null)
                    {
                        sendmessagetoservice(CGlobalHandlerTypes.getActualPaymentMethods);
                    }
                    try {
                        // a bluetooth device without a paired address falls back to usb
                        if((MSettings.device.equals(CDevice_types.bluetooth) || MSettings.device.equals(CDevice_types.front) || MSettings.device.equals(CDevice_types.front005)) && MSettings.BluetoothMacAddress.equals(""))
                        {
                            CGlobalDatas.device=MSettings.device =CDevice_types.usb;
                            SAVE_device();
                        }
                    }
                    catch (Exception e)
                    {
                        myLog("Exception 2 = " +e.getLocalizedMessage());

                    }

                    try {

                        // The system locale language is used only when no language is stored. Both
                        // MSettings and CGlobalDatas receive it.
                        if( MSettings.LocalLanguage==null ) {

                            CGlobalDatas.LocalLanguage =MSettings.LocalLanguage  = Locale.getDefault().getLanguage();
                        }

                        CGlobalDatas.GDPRhtml=getGDPRhtml(MSettings.LocalLanguage);
                        // A null result would throw on length(). That would skip the AFSZ text,
                        // the Json response date and the event recount.
                        myLog("GDPRhtml length = "+CGlobalDatas.GDPRhtml.length()+" GDPR = "+CGlobalDatas.GDPRhtml);

                        CGlobalDatas.AFSZhtml=getAFSZhtml(MSettings.LocalLanguage);
                        myLog("AFSZhtml length = " + CGlobalDatas.AFSZhtml.length()+" AFSZhtml = "+CGlobalDatas.AFSZhtml);
                        Calendar [] calendar=new Calendar[1];
                        MSettings.LastJsonSeverCreated=Get_Json_response(calendar,true);

                        myLog("MSettings.LastJsonSeverCreated = "+CAccessories.DatetoyyyyMMddHHmmss(MSettings.LastJsonSeverCreated));
                        if(MSettings.LastJsontachographTime!=null)
                        {
                            // Events are recounted only when a last tachograph time is already
                            // known.
                            GetDynamicEvents(MSettings.LastJsontachographTime, MSettings.DriverId);
                            myLog("Recount Events");
                        }
                        myLog("dd MSettings.LastJsontachographTime ="+CAccessories.DatetoyyyyMMddHHmmss(MSettings.LastJsontachographTime));
                    }
                    catch (Exception e)
                    {
                        myLog("Exception 3 = " +e.getLocalizedMessage());
                    }



                    try {
                        DDDDatabaseFileStr dddFile;
                        dddFile = Get_lastDddinADay();
                        myLog("   DDDDatabaseFileStr dddFile = Get_lastDddinADay();");
                        if (dddFile != null)
                        {
                            MSettings.dddIsexisted=true;
                            CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(dddFile.ddd,true,false);

                            myLog("DrivingLicenceNumber = "+ CGlobalDatas.createdrivereventlist.DrivingLicenceNumber);
                            // A null licence number throws here and ends up as Exception 4. A
                            // blank one leaves the stored number unchanged.
                            if(!CGlobalDatas.createdrivereventlist.DrivingLicenceNumber.trim().equals(""))
                            {
                                MSettings.driver_s_license_number=CGlobalDatas.createdrivereventlist.DrivingLicenceNumber;
                            }
                            myLog(" MSettings.driver_s_license_number = "+ MSettings.driver_s_license_number);

                            if (CGlobalDatas.createdrivereventlist.DriverBirthday!=null) {
                                // Cloning keeps MSettings from sharing the Calendar held by the
                                // parsed event list.
                                MSettings.DriverBirthday = (Calendar) CGlobalDatas.createdrivereventlist.DriverBirthday.clone();
                            }
                            // Both values are saved whenever a ddd file is found, whether or not
                            // either one changed.
                            SAVE_driver_s_license_number();
                            SAVE_Birthday();
                        }
                    }catch (Exception e)
                    {
                        myLog("Exception 4 = " +e.getLocalizedMessage());

                    }


                    try {
                        myLog("MManageDDDDataBase 2. MSettings.LastJsontachographTime = "+ MAccessories.DatetoyyyyMMddHHmmss(MSettings.LastJsontachographTime));
                        Get_TokenIfnfo();
                        myLog("userStatement = "+CGlobalDatas.userStatement.name());
                    DeleteFromDddFile();
                    myLog(" DeleteFromDddFile();");
                    sendmessagetoservice(CGlobalHandlerTypes.IsRegistered);
                        // The flag is set before the message is sent, so a handler reacting to
                        // Database_is_ready already sees it as true. If anything earlier in this
                        // block throws, neither the flag nor the message is produced.
                        CGlobalDatas.Database_is_ready=true;
                        sendmessagetoservice(CGlobalHandlerTypes.Database_is_ready);
                    myLog("Database ready");
                    }
                    catch (Exception e)
                    {
                        myLog("Exception 5 = " +e.getLocalizedMessage());
                    }

                    // This runs after the ready message and outside any try. An exception here
                    // ends the setup thread, but the database has already been reported ready.
                    Get_GooglePurchase();
                }
            };
            // All schema work, migration and settings loading run on this thread, so the
            // constructor returns before any table is known to exist. Callers must wait for
            // CGlobalDatas.Database_is_ready or the Database_is_ready message before querying.
            new Thread(r).start();
        }
        catch (Exception e)
        {
            MAccessories.myLogError(group,"ManageDDDDataBase Exception = " +e.getLocalizedMessage());

        }


    }

}
