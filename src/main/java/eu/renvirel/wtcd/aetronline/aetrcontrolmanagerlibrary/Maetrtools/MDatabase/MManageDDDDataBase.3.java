package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.android.billingclient.api.Purchase;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CIni;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.PurchaseStr;
import eu.renvirel.stygy.commonlibrary.IMI.Driver_TokenStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDynamicEvents.MFilterDriverDynamicEvents;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MConcurrentArrayList;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Keeps the app's SQLite data: creates the tables, reads a few stored values and sends messages to
 * the service handler. IsDBBusy is static, so every instance shares one busy flag for its reads.
 */
public class MManageDDDDataBase {
    final String card_id_message, showed_language;

    SQLiteDatabase db = null;
    Context context = null;
    String group;
    /**
     * Boxed Boolean that the readers unbox with if (IsDBBusy), so it must hold a value before any
     * of them runs.
     */
    static Boolean IsDBBusy;
    static DbInsertUpdate dbInsertUpdate = null;
    /**
     * Set by OnDestroy; the waiting loop in GetVehicleUnitLastReadDate checks it so its thread can
     * give up instead of waiting forever.
     */
    static Boolean ManageDDDDataBase_Is_Destroyed;
    Handler AETRService = null;

    /**
     * Drops 'config' and creates it again, so every stored setting row is lost.
     */
    public void recreate_config(){

        String sql = "DROP TABLE IF EXISTS 'config'";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS 'config'( " +
                "'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
                "'Name' CHAR(45) NOT NULL DEFAULT ('')" +
                ", 'Content' CHAR(45) NOT NULL DEFAULT ('')" +
                ", 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                ", 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                ")";
        db.execSQL(sql);

    }

    private final BroadcastReceiver SaveEvent;

    /**
     * Drops and recreates every table listed here, so all stored events, files, responses,
     * infringements, subscriptions and token info are lost. The tables are rebuilt before any
     * setting is saved.
     */
    public void New_User(String card_id){

        myLog("New_User Card_id = " + card_id);

        String      sql = "DROP TABLE IF EXISTS 'config'";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS 'config'( " +
                "'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
                "'Name' CHAR(45) NOT NULL DEFAULT ('')" +
                ", 'Content' CHAR(45) NOT NULL DEFAULT ('')" +
                ", 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                ", 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                ")";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS 'dynamic_events'";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS 'dynamic_events'( " +
                "'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
                "'driver_id' CHAR(22) NOT NULL DEFAULT ('')," +
                " 'staff' TINYINT(1) NOT NULL DEFAULT (0)," +
                "'driver_type' TINYINT(1) NOT NULL DEFAULT (0)," +
                " 'slot_number' TINYINT(1) NOT NULL DEFAULT (0)," +
                "'card_statement' TINYINT(1) NOT NULL DEFAULT (0)," +
                "'Odometer' INTEGER NOT NULL DEFAULT (0)," +
                "'Numberplate'  CHAR(22) NOT NULL DEFAULT (''),"+
                "'tachograph_time' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), "+
                "'driver_activity' CHAR(20) NOT NULL DEFAULT ('')," +
                "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                ", 'Source' CHAR(1)NOT NULL DEFAULT ('T')" +
                ", 'WasUploaded' TINYINT(1) NOT NULL DEFAULT (0) " +
                ",'SuccesfulUploaded' TINYINT(1) NOT NULL DEFAULT (0) " +
                ",'UploadedTime' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                ",'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                ");";

        db.execSQL(sql);

        // A second event with the same driver, staff, card statement, tachograph time, activity
        // and source breaks this unique index, so that insert fails. SQLite ignores case in column
        // names, so Driver_id here matches driver_id.
        sql = "Create Unique index if not exists 'dynamic_events_index'" +
                " on 'dynamic_events' (Driver_id, Staff,Card_statement, Tachograph_time, Driver_activity, Source)";

        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS 'dddfile'";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS 'dddfile'( " +
                "'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
                "'file' Blob "+
                ")";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS 'dddfile_info'";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS 'dddfile_info'( " +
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
                "'Treps' TINYINT(1) NOT NULL DEFAULT (0), " +
                "'UploadedTime' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), " +
                "'NoUploadAttemp' Integer NOT NULL DEFAULT (0), " +
                "'ShouldUpload' TINYINT(1) NOT NULL DEFAULT (0), " +
                "'UploadWasSuccessful' TINYINT(1) NOT NULL DEFAULT (0), " +
                "'UploadError' VARCHAR(20)  NOT NULL   DEFAULT (''), " +
                "'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                "'Deleted' TINYINT(1) NOT NULL DEFAULT (0), " +
                "'Generation' TINYINT(1) NOT NULL DEFAULT (0), " +
                "'dddfileId' Integer NOT NULL DEFAULT (0))";
        db.execSQL(sql);

        sql = "Drop table IF EXISTS 'Json_response'";
        db.execSQL(sql);
        sql ="CREATE  TABLE IF NOT EXISTS 'Json_response'( " +
                "'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
                "'date' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                "'originallength' Integer NOT NULL DEFAULT (0), " +
                "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                ", 'response' Blob )" ;
        db.execSQL(sql);


        sql = "DROP TABLE IF EXISTS 'said_infringement'";
        db.execSQL(sql);

        // Backticks and single quotes both quote identifiers in SQLite, so this table is built
        // like the others.
        sql = "CREATE TABLE IF NOT EXISTS `said_infringement` " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`date` DATETIME DEFAULT (CURRENT_TIMESTAMP) NOT NULL, " +
                "`Fine_type` VARCHAR (60) NOT NULL DEFAULT ('')" +
                ", `created_at` DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP)" + "); " ;
        db.execSQL(sql);
        sql="CREATE  INDEX IF NOT EXISTS `said_infringement_index` ON `said_infringement` (date,Fine_type);" ;
        db.execSQL(sql);

        sql = "Drop table IF EXISTS 'subscriptions'";
        db.execSQL(sql);
        sql ="CREATE TABLE IF NOT EXISTS 'subscriptions'( " +
                "'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
                "'Token_id' Integer NOT NULL, " +
                "'card_id' CHAR(22) NOT NULL DEFAULT ('')," +
                " 'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
                " 'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
                " 'type' CHAR(20) NOT NULL DEFAULT ('')," +
                " 'is_free' TINYINT(1) NOT NULL DEFAULT (0), " +
                " 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                ", 'comment' TEXT NOT NULL DEFAULT (''))";
        db.execSQL(sql);

        // At most one subscription row per card and end time; a second row with the same pair
        // fails.
        String SQL_CREATE_subscriptions_index = "CREATE UNIQUE INDEX IF NOT EXISTS subscriptions_index on subscriptions (card_id, ends_at)";
        myLog("SQL_CREATE_subscriptions_index = " + SQL_CREATE_subscriptions_index);
        db.execSQL(SQL_CREATE_subscriptions_index);


        sql = "Drop table IF EXISTS 'tokeninfo'";
        db.execSQL(sql);
        sql ="CREATE TABLE IF NOT EXISTS 'tokeninfo'( " +
                "'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
                "'IMEI' CHAR(22) NOT NULL DEFAULT ('')," +
                " 'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
                " 'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
                " 'type' CHAR(20) NOT NULL DEFAULT ('')," +
                " 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                ", 'comment' TEXT NOT NULL DEFAULT (''))";
        db.execSQL(sql);


        myLog("SQL_CREATE_subscriptions_index ready");

        // The language is saved only when one was given; with null the current language stays.
        if (showed_language != null) {
            MSettings.LocalLanguage = showed_language;
            CGlobalDatas.LocalLanguage = MSettings.LocalLanguage;
            myLog("CGlobalDatas.LocalLanguage = " + CGlobalDatas.LocalLanguage);
            SAVE_LocalLanguage(true);
            CIni.writelanguagetonin(CGlobalDatas.LocalLanguage);
        }

        MSettings.DriverId = card_id;
        SAVE_IMEI();

        MSettings.device = CDevice_types.join_to_company;
        SAVE_device();
        myLog("decice = " + MSettings.device.name());

        SAVE_DriverId();

        MSettings.DriverBirthday = null;
        MSettings.DriverFirstName = "";
        MSettings.DriverLastName = "";
        CGlobalDatas.RegisteredUser = true;
        SAVE_RegisteredUser();

        // Only for one company name. The group is set from that name and saved before the name
        // itself.
        if (CGlobalDatas.Company_name != null && CGlobalDatas.Company_name.equals("Waberers")){
            CGlobalDatas.company_group = CGlobalDatas.Company_name;
            SAVE_company_group();

            SAVE_Company_name();

            if (!CGlobalDatas.RegisteredUser) {
                CGlobalDatas.RegisteredUser = true;
                SAVE_RegisteredUser();
            }

            if (!CGlobalDatas.device.equals(CDevice_types.join_to_company)){
                CGlobalDatas.device = CDevice_types.join_to_company;
                SAVE_device();
            }

            // The message fields are cleared only after the check message has been sent with
            // card_id_message.
            sendingmessagetoservive(CGlobalHandlerTypes.waberers_check,card_id_message);
            CGlobalDatas.card_id_message = null;
            CGlobalDatas.company_group_message = null;
        }
    }

    /**
     * msg.what is the enum ordinal, so the receiving handler must use the same CGlobalHandlerTypes
     * order. Reordering the enum changes every code. AETRService must be set before any of these
     * overloads is called.
     */
    private void sendmessagetoservice(CGlobalHandlerTypes HandlerType){
        myLog("sendmessagetoservice = " + HandlerType.name());
        Message msg = AETRService.obtainMessage();

        msg.what = HandlerType.ordinal();

        AETRService.sendMessage(msg);
    }

    private void sendmessagetoservice(CGlobalHandlerTypes HandlerType,Driver_TokenStr driver_token){

        myLog("sendmessagetoservice = " + HandlerType.name());
        Message msg = AETRService.obtainMessage();
        msg.what = HandlerType.ordinal();

        msg.obj = driver_token;

        AETRService.sendMessage(msg);
    }

    private void sendmessagetoservice(CGlobalHandlerTypes HandlerType,Calendar calendar){

            myLog("sendmessagetoservice = " + HandlerType.name());
            Message msg = AETRService.obtainMessage();
            msg.what = HandlerType.ordinal();

            msg.obj = calendar;

            AETRService.sendMessage(msg);

    }

    private void sendmessagetoservice(CGlobalHandlerTypes HandlerType,String card_id){

            myLog("sendmessagetoservice = " + HandlerType.name());
            Message msg = AETRService.obtainMessage();
            msg.what = HandlerType.ordinal();

            msg.obj = card_id;

            AETRService.sendMessage(msg);

    }

    private void sendmessagetoservice(CGlobalHandlerTypes HandlerType, Purchase purchase){

        myLog("sendmessagetoservice = " + HandlerType.name());
        Message msg = AETRService.obtainMessage();
        msg.what = HandlerType.ordinal();

        msg.obj = purchase;

        AETRService.sendMessage(msg);

    }
    private void sendmessagetoservice(CGlobalHandlerTypes HandlerType, PurchaseStr purchasestr){

        myLog("sendmessagetoservice = " + HandlerType.name());
        Message msg = AETRService.obtainMessage();
        msg.what = HandlerType.ordinal();

        msg.obj = purchasestr;

        AETRService.sendMessage(msg);

    }

    /**
     * Does nothing when no handler is set. sendMessage sets the target, so the null target given
     * to obtain is replaced.
     */
    private void sendingmessagetoservive(CGlobalHandlerTypes HandlerType,String message){
        if (AETRService == null) return;
        Message msg = Message.obtain(null, HandlerType.ordinal());
        msg.what = HandlerType.ordinal();

        msg.obj = message;

        AETRService.sendMessage(msg);
        myLog("message has been sent");
    }

    /**
     * The ready flag is cleared first, so code that checks it stops using the database before it
     * closes.
     */
    public void OnDestroy(){
        // Sets the flag to false
        CGlobalDatas.Database_is_ready = false;

        // Lets a GetVehicleUnitLastReadDate thread that is still waiting return instead of using
        // the closed database.
        ManageDDDDataBase_Is_Destroyed = true;

        try {
            if (db != null && db.isOpen()) db.close();
        }
        catch(Exception ex){
            ex.printStackTrace();
            myLog("OnDestroy   db.close() exception:" + ex.getMessage());
        }

        // Each teardown step has its own try, so a failure here does not skip stopping
        // dbInsertUpdate. unregisterReceiver throws when the receiver was never registered.
        try {
            context.unregisterReceiver(SaveEvent);
        }
        catch(Exception ex){
            ex.printStackTrace();
            myLog("OnDestroy   context.unregisterReceiver exception:" + ex.getMessage());
        }

        if (dbInsertUpdate != null) {
            dbInsertUpdate.interrupt();

            // i runs from 10 down to 0, which is 11 waits of 500 ms, about 5.5 s at most. The
            // reference is dropped even if the thread is still alive.
            int i = 10;
            while (dbInsertUpdate.isAlive() && i >= 0) {
                myLog("Waiting for dbInsertUpdate to finish...");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                i--;
            }
            dbInsertUpdate = null;
        }
    }


    /**
     * Returns every manual ('M') event plus the tachograph ('T') events strictly after the latest
     * manual event. With no manual row the subquery is NULL, the comparison fails, and the result
     * is empty. UNION also removes identical rows. Single quotes in driver_id are doubled so the
     * value stays inside its literals.
     */
    private void testGetDynamicEvents(String driver_id){
        String sql =  ("select * from (SELECT * FROM 'dynamic_events' where deleted=0 and source='M' and driver_id='@driver_id' " +
                "union SELECT * FROM 'dynamic_events' where deleted=0 and source='T' and driver_id='@driver_id' " +
                "and tachograph_time> (select tachograph_time from  'dynamic_events' where deleted=0 and source='M' and driver_id='@driver_id' " +
                "order by  tachograph_time desc, id desc limit 1) ) result order by tachograph_time, id")
                .replace("@driver_id", driver_id.replace("'", "''")) ;
        ArrayList<MDynamicEventStr> inputlist = SqlGetDynamicEvents(sql);
        MConcurrentArrayList<MDynamicEventStr> outputlist = new MConcurrentArrayList<>();
        myLogDynamicEvents("Result before =", inputlist);
        myLogDynamicEvents("Result =", MFilterDriverDynamicEvents.filterDriverDynamicEvents(inputlist));

    }

    /**
     * count(*)=0 gives 1 only when dddfile_info is empty, so the result is true before any file is
     * recorded. The opposite value is written to the ini.
     */
    private Boolean GetWasFirstTrial(){
        Cursor cursor = null;
        Boolean output = false;
        String sql = "select (count(*)=0) as firstevent from dddfile_info";

        cursor = db.rawQuery(sql,null);

        if (cursor.moveToFirst()) {
            try {
                output = cursor.getString(cursor.getColumnIndex("firstevent")).trim().equals("1");
            }
            catch (Exception ex){
                MAccessories.myLogError(group, "GetLastNumberplate Exception = " + ex.getLocalizedMessage());
            }
        }
        cursor.close();


        CIni.writeOverFirstTrial(!output);

        return output;
    }

    /**
     * With a null or blank cardid this returns the earliest Created_at over all cards. The order
     * is text order, which is time order for 'yyyy-MM-dd HH:mm:ss' values. Returns null when there
     * is no row or the date does not parse.
     */
    public Calendar GetFirstCardreadtime(String cardid){
        Cursor cursor = null;
        String sql;
        String[] args = null;
        Calendar output = null;

        if (cardid != null && !cardid.trim().equals("")) {
            sql = "select Created_at from dddfile_info ";
            sql += "where cardid=?";
            args = new String[]{cardid};
        }
        else{
            sql = "select Created_at from dddfile_info ";
        }

        sql += " order by Created_at limit 1";

        // Polls every 100 ms until the shared flag clears, then holds it until the query ends.
        if (IsDBBusy) {
            do {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    MAccessories.myLogError(group, "1. GetVehicleUnitLastReadDate Exception = " + ex.getLocalizedMessage());
                }
            } while (IsDBBusy);
        }
        IsDBBusy = true;

            try {

                cursor = db.rawQuery(sql,args);

                if (cursor.moveToFirst()) {
                    try {
                        output = MAccessories.StringToUTCCalendar(cursor.getString(0));
                    }
                    catch (Exception ex){
                        MAccessories.myLogError(group, "2. GetFirstCardreadtime Exception = " + ex.getLocalizedMessage());
                    }
                    cursor.close();
                }
            } catch (Exception ex) {
                MAccessories.myLogError(group, "1. GetVehicleUnitLastReadDate Exception = " + ex.getLocalizedMessage() + " Sql = " + sql);
            }



        IsDBBusy = false;

        return output;
    }


    /**
     * The table is dropped and recreated on each call, so it only ever holds the row inserted
     * here. The work runs on a new thread, so the caller does not wait for it.
     */
    private void SaveVehicleUnitLastReadData() {

        new Thread(new Runnable() {
            public void run() {
                // create VehicleWasRead_info
                String sql = "Drop table IF EXISTS 'VehicleWasRead_info'";
                SQLQUEUE_add(sql);
                sql = "CREATE TABLE IF NOT EXISTS 'VehicleWasRead_info'( " +
                        "'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
                        "'NumberPlate' CHAR(16) NOT NULL DEFAULT ('')," +
                        " 'VehicleId' CHAR(32) NOT NULL DEFAULT ('')," +
                        " 'CardWasRead' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00')," +
                        " 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                        ")";
                SQLQUEUE_add(sql);

                // The insert is queued 3 s after the drop and create statements.
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ex) {
                    MAccessories.myLogError(group, "SaveVehicleUnitLastReadData InterruptedException = " + ex.getLocalizedMessage());
                }

                // quotes are doubled so the values stay inside their SQL string literals
                sql = "insert into 'VehicleWasRead_info' (NumberPlate, VehicleId, CardWasRead) "
                        + "values ('@NumberPlate', '@VehicleId','@CardWasRead')"
                        .replace("@NumberPlate", MSettings.Numberplate.replace("'", "''"))
                        .replace("@VehicleId", MSettings.VehicleId.replace("'", "''"))
                        .replace("@CardWasRead",MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.VehicleUnitLastReadData));

                SQLQUEUE_add(sql);
            }
        }).start();
    }

    /**
     * Runs on its own thread. The stored date is refreshed when there is none, or when a day has
     * passed since it. For example, a date of 10:00 one day is refreshed by calls after 10:00 the
     * next day.
     */
    private void GetVehicleUnitLastReadDate() {
        new Thread(new Runnable() {
            public void run() {
                Cursor cursor = null;
                String sql="select CardWasRead from 'VehicleWasRead_info' where VehicleID=?";

                // Unlike GetFirstCardreadtime, this wait stops once OnDestroy has run, and then
                // the flag is left untouched.
                if (IsDBBusy) {
                    do {
                        if (ManageDDDDataBase_Is_Destroyed) return;

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                            MAccessories.myLogError(group, "1. GetVehicleUnitLastReadDate Exception = " + ex.getLocalizedMessage());
                        }
                    } while (IsDBBusy);
                }
                IsDBBusy = true;

                    try {
                        cursor = db.rawQuery(sql,new String[]{MSettings.VehicleId.trim()});

                        if (cursor.moveToFirst()) {
                            try {
                                MSettings.VehicleUnitLastReadData = MAccessories.StringToUTCCalendar(cursor.getString(0));
                            }
                            catch (Exception ex){
                                MAccessories.myLogError(group, "2. GetVehicleUnitLastReadDate Exception = " + ex.getLocalizedMessage());
                            }
                            cursor.close();
                        }
                    } catch (Exception ex) {
                        MAccessories.myLogError(group, "1. GetVehicleUnitLastReadDate Exception = " + ex.getLocalizedMessage() + " Sql = " + sql);
                    }

                // The busy flag is still held here, so GetVehicleUnitLastReadData runs while other
                // readers wait.
                if (MSettings.VehicleUnitLastReadData == null) {
                    GetVehicleUnitLastReadData(MSettings.VehicleId);
                }
                else{
                    myLog("VehicleUnitLastReadData + 1 day = " + MAccessories.DatetoyyyyMMddHHmmss(MAccessories.DatesAddDay(MSettings.VehicleUnitLastReadData, 1)));
                    if (MAccessories.DatesAddDay(MSettings.VehicleUnitLastReadData, 1).before(MAccessories.CalendarNowUTC())) {
                        GetVehicleUnitLastReadData(MSettings.VehicleId);
                    }
                }

                IsDBBusy = false;
            }
        }).start();
    }

    /**
     * Resets the statement to 0 first, so no row or a value that does not parse leaves 0. Only the
     * first row that is not deleted is read.
     */
    private void BootLoaderStatement() {
        Cursor cursor = null;
        MSettings.BootloaderStatement = 0;
        String sql = "SELECT ChangingStatement FROM  'device_firmware'  where deleted=0";
        cursor = db.rawQuery(sql,null);

        if (cursor.moveToFirst()) {
            try {
                MSettings.BootloaderStatement = Integer.parseInt(cursor.getString(cursor.getColumnIndex("ChangingStatement")));
            }
            catch (Exception ex){
                MAccessories.myLogError(group, "BootLoaderStatement Exception = " + ex.getLocalizedMessage());
            }
        }
        cursor.close();
    }
}
