package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.stygy.commonlibrary.CGlobals.Trep02;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication.MGetTachographParametersStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Keeps settings and tachograph files in the local SQLite database. Config writes go through
 * SQLQUEUE_add; direct writes wait on the shared IsDBBusy flag before touching db.
 */
public class MManageDDDDataBase {
    /**
     * Static, so every instance shares one busy flag. Writers poll it, mostly every 100 ms, set it
     * to true around their statements, then reset it to false.
     */
    static Boolean IsDBBusy;
    SQLiteDatabase db = null;
    Handler AETRService = null;
    public void SAVE_SubscriptionLevel()
    {
        try {
            // Each setter deletes the row for its Name before inserting, so these methods leave at
            // most one config row per Name.
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "subscriptionLevel");
            SQLQUEUE_add(SQL_Command);
            myLog("Delete old subscriptionLevel");
            // The delete is queued first, so a NULL level is stored as no row at all.
            if (MSettings.subscriptionLevel.equals(SubscriptionLevels.NULL)) return;
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
                    .replace("@Name", "subscriptionLevel")
                    .replace("@Content", MSettings.subscriptionLevel.name());
            SQLQUEUE_add(SQL_Command);
            myLoge("SAVE_SubscriptionLevel is succeess SAVE_SubscriptionLevel = " + MSettings.subscriptionLevel.name());
        }
        catch (Exception al)
        {
            MAccessories.myLogError(group, "SAVE_SubscriptionLevel Exception = " + al.getLocalizedMessage());
        }
    }
    public void SAVE_Bluetooth_MacAddress()
    {
        // Nothing is queued when the stored value already matches the current setting.
        if (IsConfigExsisted("BluetoothMacAddress", MSettings.BluetoothMacAddress)) return;

        String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "BluetoothMacAddress");
        SQLQUEUE_add(SQL_Command);
        SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
                .replace("@Name", "BluetoothMacAddress")
                .replace("@Content",MSettings.BluetoothMacAddress.replace("'", "''"));
        SQLQUEUE_add(SQL_Command);
        myLog("SAVED Bluetooth_MacAddress_Name = " + GetContentOfConfig("BluetoothMacAddress")
                + " SQL_Command = " + SQL_Command);
    }
    public void SAVE_Bluetooth_MacAddress_Name()
    {
        if (IsConfigExsisted("BluetoothMacAddressName", MSettings.BluetoothMacAddressName)) return;
        myLog("SAVE_Bluetooth_MacAddress_Name = " + MSettings.BluetoothMacAddressName);


        String SQL_Command = "Delete from 'config' where Name='@Name'"
                .replace("@Name", "BluetoothMacAddressName");
        myLog("SQL_Command = " + SQL_Command);
        SQLQUEUE_add(SQL_Command);

        // The delete has already been queued, so a null or blank name clears the stored value.
        if (MSettings.BluetoothMacAddressName == null) return;
        if (MSettings.BluetoothMacAddressName.trim().equals("")) return;
        SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
                .replace("@Name", "BluetoothMacAddressName")
                .replace("@Content",MSettings.BluetoothMacAddressName.replace("'", "''"));
        SQLQUEUE_add(SQL_Command);
        myLog("SAVED Bluetooth_MacAddress_Name = " + GetContentOfConfig("BluetoothMacAddressName")
                + " SQL_Command = " + SQL_Command);
    }
    private void SAVE_TerminalId()
    {
        String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "TerminalId");
        SQLQUEUE_add(SQL_Command);
        SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
                .replace("@Name", "TerminalId")
                .replace("@Content",MSettings.TerminalId.replace("'", "''"));
        SQLQUEUE_add(SQL_Command);
    }
    public void SAVE_Is_voice_exist(String voice_language,Boolean is_voice_exist)
    {
        if (voice_language == null) return;
        String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "is_voice_exist");
        SQLQUEUE_add(SQL_Command);
        SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
                .replace("@Name", "is_voice_exist");
        CGlobalDatas.is_voice_exist = is_voice_exist;
        CGlobalDatas.voice_language = voice_language;
        // Content is stored as language;flag, for example en;1 when a voice exists or en;0 when it
        // does not. The globals are updated before the row is queued.
        SQL_Command = SQL_Command.replace("@Content", CGlobalDatas.voice_language.replace("'", "''").concat(";").concat(String.valueOf(is_voice_exist ? 1 : 0)));
        SQLQUEUE_add(SQL_Command);
    }
    public void SAVE_BuS_Driver(){
        // The setting is stored as its toString text and compared against that same text.
        if (IsConfigExsisted("BusDriver", MSettings.ISBUS.toString())) return;

        String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "BusDriver");
        SQLQUEUE_add(SQL_Command);
        SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
                .replace("@Name", "BusDriver")
                .replace("@Content", MSettings.ISBUS.toString());
        SQLQUEUE_add(SQL_Command);
        myLog("SAVED SAVE_BuS_Driver = " + MSettings.ISBUS.toString()
                + " SQL_Command = " + SQL_Command);
    }
    /**
     * Both keys and all three globals are cleared first. Afterwards at most one of the two keys
     * exists, and neither exists for a null or blank number.
     */
    public void SAVE_community_tax_number_validated(Boolean valid, String validated_community_tax_number_){
        myLog("SAVE_community_tax_number_validated");
        String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "community_tax_number");
        SQLQUEUE_add(SQL_Command);
        SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "community_tax_number_invalid");
        SQLQUEUE_add(SQL_Command);
        CGlobalDatas.validated_community_tax_number = null;
        CGlobalDatas.validated_community_tax_number_invalid = null;
        CGlobalDatas.validated_community_tax_number_at = null;
        if (validated_community_tax_number_ == null) return;
        if (validated_community_tax_number_.trim().equals("")) return;
        // An invalid number goes under its own key. Both the valid and the invalid path set the
        // _at time to now UTC.
        if (!valid)
        {
            CGlobalDatas.validated_community_tax_number_invalid = validated_community_tax_number_;
            CGlobalDatas.validated_community_tax_number_at = CAccessories.calendarnowUTC();
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
                    .replace("@Name", "community_tax_number_invalid")
                    .replace("@Content",validated_community_tax_number_.replace("'", "''"));
            SQLQUEUE_add(SQL_Command);
            return;
        }
        CGlobalDatas.validated_community_tax_number = validated_community_tax_number_;
        CGlobalDatas.validated_community_tax_number_at = CAccessories.calendarnowUTC();
        SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
                .replace("@Name", "community_tax_number")
                .replace("@Content",validated_community_tax_number_.replace("'", "''"));
        SQLQUEUE_add(SQL_Command);
        myLog("SAVED SAVE_community_tax_number_validated = " + GetContentOfConfig("BluetoothMacAddress")
                + " SQL_Command = " + SQL_Command);
    }
    public void SaveGDPR(String language)
    {
        myLog("SaveGDPR start language = " + language);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The write is skipped when the manager is destroyed or there is no GDPR text to
                // save.
                if (ManageDDDDataBase_Is_Destroyed) return;
                if (CGlobalDatas.GDPRhtml == null) return;
                if (CGlobalDatas.GDPRhtml.trim().equals("")) return;
                // Polls every 100 ms. If the manager is destroyed while waiting, the thread
                // returns without writing.
                if (IsDBBusy) {
                    do {
                        if (ManageDDDDataBase_Is_Destroyed) return;
                        try {
                            Thread.sleep((long) 100);
                        } catch (InterruptedException ignored) {
                        }
                    } while (IsDBBusy);
                }
                IsDBBusy = true;
                SQLiteStatement s_statement = db.compileStatement("INSERT INTO 'GDPR' (language,file) VALUES(?,?)");
                s_statement.clearBindings();
                s_statement.bindString(1, language);
                String str = new String(CGlobalDatas.GDPRhtml);
                // getBytes() uses the platform default charset. Each call inserts a new row, and
                // nothing here removes earlier rows for the same language.
                s_statement.bindBlob(2, str.getBytes());
                s_statement.executeInsert();
                IsDBBusy = false;
            }
        }).start();
    }
    public void SaveAFSZ(String language)
    {
        myLog("SaveGDPR start language = " + language);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same rules as SaveGDPR, applied to AFSZhtml and the AFSZ table.
                if (ManageDDDDataBase_Is_Destroyed) return;
                if (CGlobalDatas.AFSZhtml == null) return;
                if (CGlobalDatas.AFSZhtml.trim().equals("")) return;
                if (IsDBBusy) {
                    do {
                        if (ManageDDDDataBase_Is_Destroyed) return;
                        try {
                            Thread.sleep((long) 100);
                        } catch (InterruptedException ignored) {
                        }
                    } while (IsDBBusy);
                }
                IsDBBusy = true;
                SQLiteStatement s_statement = db.compileStatement("INSERT INTO 'AFSZ' (language,file) VALUES(?,?)");
                s_statement.clearBindings();
                s_statement.bindString(1, language);
                String str = new String(CGlobalDatas.AFSZhtml);
                s_statement.bindBlob(2, str.getBytes());
                s_statement.executeInsert();
                IsDBBusy = false;
            }
        }).start();
    }
    /**
     * Runs on its own thread and works through dddQueue from the head until it is empty, then
     * calls DeleteFromDddFile.
     */
    private void SaveDddFile()
    {
        myLog("SaveDddFile start");
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true)
                {
                    if (ManageDDDDataBase_Is_Destroyed)
                        return;
                    if (MGlobalDriverData.dddQueue == null)
                        return;
                    myLog("MGlobalDriverData.dddQueue.size() = " + MGlobalDriverData.dddQueue.size());
                    if (MGlobalDriverData.dddQueue.size() == 0)
                        return;
                    // peek, not poll, so the file remains in dddQueue while it is processed.
                    DDDDatabaseFileStr dddFile = MGlobalDriverData.dddQueue.peek();
                    if (dddFile.FileType.equals("M"))
                    {
                        //FileType -> M
                        MSettings.LastNumberplate = dddFile.NumberPlate;
                        // One-element arrays act as out parameters that AnalyseDynamicevents can
                        // set.
                        Boolean[] DifferentLorry = new Boolean[]{false};
                        Boolean[] Ferry = new Boolean[]{false};
                        Boolean ShouldUploadtrep2 = AnalyseDynamicevents(DifferentLorry,Ferry);
                        myLog("ShouldUploadtrep2 = " + String.valueOf(ShouldUploadtrep2) + " WasinDifferentLorry =" + String.valueOf(DifferentLorry[0]) + " WasFerry = " + String.valueOf(Ferry[0]));
                        if (DifferentLorry[0])
                        {
                            // Requests tachograph data from 365 days ago up to now.
                            MAccessories.GetTachographDatas(new MGetTachographParametersStr(MAccessories.CalendarNowUTCAddDays(-365),MAccessories.CalendarNowUTC(),false,false,false,true));
                        }
                        // The file is uploaded if it was already marked for upload, if the
                        // analysis asks for it, or if a ferry was seen.
                        dddFile.UploadDdd = (dddFile.UploadDdd || ShouldUploadtrep2 || Ferry[0]);
                        dddFile.CardId = MSettings.DriverId;
                    } else
                    if (dddFile.FileType.equals("C")) {
                        //FileType -> C
                        //Do not save the file if it has the same last event as the previous card file
                        if ((MSettings.LastCFileLastevent != null) && (MSettings.LastCFileLastevent.equals(dddFile.LastEvent))&&(MSettings.LongestRest<25200))
                        {
                            MSettings.SameFirsteventInCDDDFile = true;
                            myLog("MSettings.SameFirsteventInCDDDFile = true;");
                            // This return ends the thread without polling the queue and without
                            // calling DeleteFromDddFile.
                            return;
                        }
                    }
                    SaveDddFile(dddFile);
                    //Queue the file for upload
                    if ((dddFile.UploadDdd)&&(!MSettings.simulation))
                    {
                        myLog("Start Uploaddd");
                        MGlobalDriverData.UploadDddQueue.add(dddFile);
                        UploadDddIntent();
                    }
                    if (dddFile.FileType.equals("C"))
                    {
                        myLog("Save CardWasRead time = " + MAccessories.DatetoyyyyMMddHHmmss(dddFile.CardWasRead));
                        MSettings.CFile_ReadingTime = dddFile.CardWasRead;
                    }
                    // The clone keeps later changes to dddFile.CardWasRead from moving the stored
                    // read time.
                    MSettings.LasttachographReadTime = (Calendar) dddFile.CardWasRead.clone();
                    // The item is removed only after it has been saved and queued for upload. If
                    // any earlier step throws, it stays at the head for the next run.
                    MGlobalDriverData.dddQueue.poll();
                    // The loop ends once the queue is empty, which leads to DeleteFromDddFile.
                    if (MGlobalDriverData.dddQueue.size() <= 0) break;
                }
                DeleteFromDddFile();
            }
        }).start();
    }
    Semaphore Waitfornewdata,Waitfree;
    static Boolean ManageDDDDataBase_Is_Destroyed;
    String group;
    /**
     * Returns true for a null file or a null FileName, so the caller skips saving it. The lookup
     * is by FileName only.
     */
    private Boolean Is_Downloaded_ddd_existed(DDDDatabaseFileStr Daddfile)
    {
        if (Daddfile == null) return true;
        if (Daddfile.FileName == null) return true;
        // count(*)>0 yields 0 or 1, read below as the result column.
        String SQL_Commad = "select count(*)>0 as result from dddfile_info where FileName='@FileName'"
                .replace("@FileName",Daddfile.FileName.replace("'", "''"));
        // Waits in 100 ms slices on Waitfree until no other writer holds the busy flag.
        while (IsDBBusy)
            try {
            Waitfree.tryAcquire(100L,TimeUnit.MILLISECONDS);
                }
            catch (InterruptedException e) {e.printStackTrace();}
        IsDBBusy = true;
        Boolean isexisted = false;
        Cursor cursorptr = db.rawQuery(SQL_Commad, null);
        if (cursorptr.moveToFirst())
            do {
                try
                {
                    isexisted = cursorptr.getInt(cursorptr.getColumnIndex("result"))>0;
                } catch (Exception e) {
                    MAccessories.myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + e.getLocalizedMessage());
                }
            }
            while (cursorptr.moveToNext());
        IsDBBusy = false;
        // Both semaphores are released after every lookup, whatever the result.
        Waitfornewdata.release();
        Waitfree.release();
        return isexisted;
    }
    public void Save_Downloaded_ddd(DDDDatabaseFileStr dddFile)
    {
        if (dddFile == null) return;
        //Do not save tachograph file if the database is not ready
        if (!CGlobalDatas.Database_is_ready) return;
        //If the ddd file exists
        if (Is_Downloaded_ddd_existed(dddFile)) return;
        myLog("SaveDddFile");
        String sql = "INSERT INTO 'dddfile' (file) VALUES(?)";
        myLog("sql = " + sql);
        if (db == null)
        {
            myLog("Save_Downloaded_ddd db == null");
            return;
        }
        // The lock only serialises callers that synchronise on this db object. The IsDBBusy wait
        // is still needed for the other writers, which only check the flag.
        synchronized (db) {
            SQLiteStatement s_statement = db.compileStatement(sql);
            s_statement.clearBindings();
            // The stored blob is the gzip form. OriginalFileSize below is taken from ddd.length.
            s_statement.bindBlob(1, dddFile.gzipddd);


            if (IsDBBusy) {
                do {
                    if (ManageDDDDataBase_Is_Destroyed) return;
                    try {
                        Thread.sleep((long) 100);
                    } catch (InterruptedException ignored) {
                    }
                } while (IsDBBusy);
            }
            IsDBBusy = true;
            s_statement.executeInsert();
            // last_insert_rowid is read straight after the insert, on the same connection, so it
            // is the dddfile row that dddfile_info links to. It stays -1 if no row comes back.
            Cursor mCount = db.rawQuery("select last_insert_rowid() as id", null);
            int dddfileId = -1;
            if (mCount.moveToFirst()) {
                dddfileId = mCount.getInt(0);
            }
            myLog("Id = " + dddfileId);
            mCount.close();
            IsDBBusy = false;
            String Sql_SaveDatainfo = "";
            String Sql_MFile = null;
            if (dddFile.FileType.equals("C")) {
                // Card files are recorded with ShouldUpload 0, UploadWasSuccessful 1 and
                // UploadedTime set to now UTC.
                Sql_SaveDatainfo = "Insert into dddfile_info (CardId,DriverFirstName,DriverSureName,FileName,OriginalFileSize, CardWasRead,ShouldUpload, dddfileId, Generation, UploadWasSuccessful, UploadedTime) Values ("
                        .concat("'").concat(dddFile.CardId.replace("'", "''")).concat("',")
                        .concat("'").concat(dddFile.DriverFirstName.replace("'", "''")).concat("',")
                        .concat("'").concat(dddFile.DriverSureName.replace("'", "''")).concat("',")
                        .concat("'").concat(dddFile.FileName.replace("'", "''")).concat("',")
                        .concat(String.format("%d", dddFile.ddd.length)).concat(",")
                        .concat("'").concat(MAccessories.DatetoyyyyMMddHHmmsstoDatabase(dddFile.CardWasRead)).concat("',")
                        .concat("0").concat(",")
                        .concat(String.format("%d", dddfileId)).concat(",")
                        .concat(String.format("%d", dddFile.Generation)).concat(",")
                        .concat("1").concat(",")
                        .concat("'").concat(MAccessories.DatetoyyyyMMddHHmmsstoDatabase(CAccessories.CalendarNowUTC())).concat("'")
                        .concat(")");
            } else {
                Sql_SaveDatainfo = "Insert into dddfile_info (CardId,NumberPlate,DriverSureName,FileType,FileName, OriginalFileSize, CardWasRead,dddfileId, Generation, UploadWasSuccessful, UploadedTime) Values ("
                        .concat("'").concat(dddFile.CardId.replace("'", "''")).concat("',")
                        .concat("'").concat(dddFile.NumberPlate.replace("'", "''")).concat("',")
                        .concat("'").concat(dddFile.NumberPlate.replace("'", "''")).concat("',")
                        .concat("'").concat(dddFile.FileType.replace("'", "''")).concat("',")
                        .concat("'").concat(dddFile.FileName.replace("'", "''")).concat("',")
                        .concat(String.format("%d", dddFile.ddd.length)).concat(",")
                        .concat("'").concat(MAccessories.DatetoyyyyMMddHHmmsstoDatabase(dddFile.CardWasRead)).concat("',")
                        .concat(String.format("%d", dddfileId)).concat(",")
                        .concat(String.format("%d", dddFile.Generation)).concat(",")
                        .concat("1").concat(",")
                        .concat("'").concat(MAccessories.DatetoyyyyMMddHHmmsstoDatabase(CAccessories.CalendarNowUTC())).concat("'")
                        .concat(")");

                // REPLACE writes this file's read time as the last upload time for the vehicleid
                // taken from CardId.
                Sql_MFile = "REPLACE INTO `vehiclelastreadanduploaded` ( `vehicleid` ,`lastuploadtime`) VALUES ('@vehicleid','@time')"
                        .replace("@vehicleid", dddFile.CardId.replace("'", "''"))
                        .replace("@time", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(dddFile.CardWasRead));
                // Cloned so the global does not share the Calendar object with dddFile.
                CGlobalDatas.Vehicle_lastUpload_time = (Calendar) dddFile.CardWasRead.clone();
            }
            myLog("OriginalFileSize = " + dddFile.OriginalFileSize);
            myLog("SQL_Command = " + Sql_SaveDatainfo);
            myLog("Save_Downloaded_ddd = " + Sql_SaveDatainfo);
            SQLiteStatement s_stateme = db.compileStatement(Sql_SaveDatainfo);


            // The busy flag was released after the first insert, so it is awaited again before the
            // info row is written.
            if (IsDBBusy) {
                do {
                    if (ManageDDDDataBase_Is_Destroyed) return;
                    try {
                        Thread.sleep((long) 100);
                    } catch (InterruptedException ignored) {
                    }
                } while (IsDBBusy);
            }
            IsDBBusy = true;
            s_stateme.executeInsert();
            // dddFile.Id becomes the dddfile_info row id, which the upload queue logs and carries.
            mCount = db.rawQuery("select last_insert_rowid() as id", null);
            dddFile.Id = -1;
            if (mCount.moveToFirst()) {
                dddFile.Id = mCount.getInt(0);
            }
            myLog("dddFile.Id = " + dddFile.Id);
            mCount.close();
            if (Sql_MFile != null) {
                myLog("Sql_MFile != null");
                db.execSQL(Sql_MFile);
            }
            IsDBBusy = false;
        }
        myLog("ddd file has been saved dddFile.UploadDdd =" + dddFile.UploadDdd.toString());
        // Without a service handler, no warning is updated and nothing is queued for upload.
        if (AETRService != null) {
            //update warning
            if (dddFile.UploadDdd) {
                if (dddFile.FileType.equals("C")) {
                    // Soft-deletes every open readdrivercard warning, then adds a new one. Its
                    // warning time is now UTC plus 21 days and its deadline is now plus 28 days. A
                    // card read on day 0 warns on day 21 with a deadline on day 28, and
                    // no_remained_warning starts at 10.
                    String SqlCommand = "update `warning` set Deleted_at=date('now') where name_of_case='readdrivercard'";
                    SQLQUEUE_add(SqlCommand);
                    SqlCommand = "insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values ('readdrivercard','@warningtime','@deadline',10)"
                            .replace("@deadline", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(CAccessories.CalendarNowUTC(), 28)))
                            .replace("@warningtime", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(CAccessories.CalendarNowUTC(), 21)));
                    SQLQUEUE_add(SqlCommand);
                    sendmessagetoservice(CGlobalHandlerTypes.warningwaschanged);
                }
                // The upload queue is created on first use.
                if (MGlobalDriverData.UploadDddQueue == null)
                    MGlobalDriverData.UploadDddQueue = new ConcurrentLinkedQueue<DDDDatabaseFileStr>();
                MGlobalDriverData.UploadDddQueue.add(dddFile);
                myLog("UploadDddQueue.add(datafile) datafile.Id = " + dddFile.Id);
                sendmessagetoservice(CGlobalHandlerTypes.UploaddddFile);
            }
        } else {
            myLog("AETRService != null");
        }
    }
    public void SAVE_Trep02_def() {
        try {
            String Sql = "Delete from 'config' where Name='@Name'"
                    .replace("@Name", "trep02");
            SQLQUEUE_add(Sql);
            // INSERT OR REPLACE follows a queued delete of the same Name.
            Sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
                    .replace("@Name", "trep02")
                    .replace("@Content", CGlobalDatas.trep02.name());
            SQLQUEUE_add(Sql);
            // The setabledays row is kept only while trep02 is setabledays.
            if (!CGlobalDatas.trep02.equals(Trep02.setabledays))
            {
                Sql = "Delete from 'config' where Name='@Name'"
                        .replace("@Name", "setabledays");
                SQLQUEUE_add(Sql);
            }
            myLog("SAVE_Trep02_def succeess Sql = " + Sql);
        }
        catch (Exception al)
        {
            CAccessories.myLogError(group, "SAVE_Trep02_def Exception = " + al.getLocalizedMessage());
        }
    }
    public void SAVE_setabledays() {
        try {
            String Sql = "Delete from 'config' where Name='@Name'"
                    .replace("@Name", "setabledays");
            SQLQUEUE_add(Sql);

            Sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
                    .replace("@Name", "setabledays")
                    .replace("@Content", String.valueOf(CGlobalDatas.setabledays));
            SQLQUEUE_add(Sql);
            myLog("SAVE_setabledays succeess Sql = " + Sql);
        }
        catch (Exception al)
        {
            CAccessories.myLogError(group, "SAVE_setabledays Exception = " + al.getLocalizedMessage());
        }
    }
}
