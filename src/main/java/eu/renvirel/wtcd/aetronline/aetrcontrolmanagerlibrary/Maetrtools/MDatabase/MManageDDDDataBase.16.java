package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.DownloaderConfigurationStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MManageDDDDataBase {

    static Intent intent;

    SQLiteDatabase db = null;

    Context context = null;

    Handler AETRService = null;

    String group;

    static Boolean IsDBBusy;

    static Boolean ManageDDDDataBase_Is_Destroyed;

    /**
     * Each flag is its own config row keyed by Name, with Content "TRUE" or "FALSE". Every key has
     * its own try, so a failure on one still lets the rest be queued. A null configuration writes
     * nothing.
     */
    public void SAVE_downloaderConfiguration(DownloaderConfigurationStr configuration) {
        if (configuration == null) {
            return;
        }

        String sql = "";
        String sql_delete = "";

        try {
            // The delete is queued before the INSERT OR REPLACE, so any older row with this Name
            // is removed before the new one is written.
            sql_delete = "Delete from 'config' where Name='@Name'".replace("@Name", "Overview");
            SQLQUEUE_add(sql_delete);

            sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "Overview");
            sql = sql.replace("@Content", configuration.Overview ? "TRUE" : "FALSE");
            SQLQUEUE_add(sql);

        } catch (Exception e) {
            CAccessories.myLogError(group,"SAVE_downloaderConfiguration Overview Exception = "+e.getLocalizedMessage());
        }

        try {
            sql_delete = "Delete from 'config' where Name='@Name'".replace("@Name", "Activities");
            SQLQUEUE_add(sql_delete);

            sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "Activities");
            sql = sql.replace("@Content", configuration.Activities ? "TRUE" : "FALSE");
            SQLQUEUE_add(sql);
        } catch (Exception e) {
            CAccessories.myLogError(group,"SAVE_downloaderConfiguration Activities Exception = "+e.getLocalizedMessage());
        }
        try {
            sql_delete = "Delete from 'config' where Name='@Name'".replace("@Name", "EventsandFaults");
            SQLQUEUE_add(sql_delete);

            sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "EventsandFaults");
            sql = sql.replace("@Content", configuration.EventsandFaults ? "TRUE" : "FALSE");
            SQLQUEUE_add(sql);
        } catch (Exception e) {
            CAccessories.myLogError(group,"SAVE_downloaderConfiguration EventsandFaults Exception = "+e.getLocalizedMessage());
        }
        try {
            sql_delete = "Delete from 'config' where Name='@Name'".replace("@Name", "DetailedSpeed");
            SQLQUEUE_add(sql_delete);

            sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "DetailedSpeed");
            sql = sql.replace("@Content", configuration.DetailedSpeed ? "TRUE" : "FALSE");
            SQLQUEUE_add(sql);
        } catch (Exception e) {
            CAccessories.myLogError(group,"SAVE_downloaderConfiguration DetailedSpeed Exception = "+e.getLocalizedMessage());
        }
        try {
            sql_delete = "Delete from 'config' where Name='@Name'".replace("@Name", "TechnicalData");
            SQLQUEUE_add(sql_delete);

            sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "TechnicalData");
            sql = sql.replace("@Content", configuration.TechnicalData ? "TRUE" : "FALSE");
            SQLQUEUE_add(sql);
        } catch (Exception e) {
            CAccessories.myLogError(group,"SAVE_downloaderConfiguration TechnicalData Exception = "+e.getLocalizedMessage());
        }

    }

    /**
     * Stores the raw bytes as one rowdata row. A null argument writes nothing.
     */
    public void SaveRowData(byte[] datafile) {
        if ((datafile == null)) {
            return;
        }
        myLog("SaveDddFile");

        String sql = "INSERT INTO 'rowdata' (file) VALUES(?)";
        myLog("sql = " + sql);
        SQLiteStatement p = db.compileStatement(sql);

        p.clearBindings();
        p.bindBlob(1, datafile);

        // wait until no other writer uses the database
        if (IsDBBusy) {
            do {
                // The busy flag is polled every 100 ms. On destroy the method returns and the row
                // is never written.
                if (ManageDDDDataBase_Is_Destroyed) return;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {

                }

            } while (IsDBBusy);
        }

        // Other writers using the same wait loop hold off while this flag is true.
        IsDBBusy = true;
        p.executeInsert();
        IsDBBusy = false;

    }

    /**
     * Stores the gzipped file in dddfile, then its description in dddfile_info linked by
     * dddfileId. A null argument writes nothing.
     */
    public void SaveDddFile(DDDDatabaseFileStr datafile) {
        if ((datafile == null)) {
            return;
        }

        MSettings.dddIsexisted = true;
        myLog("SaveDddFile");

        String sql = "INSERT INTO 'dddfile' (file) VALUES(?)";
        myLog("sql = " + sql);
        SQLiteStatement p = db.compileStatement(sql);

        p.clearBindings();
        p.bindBlob(1, datafile.gzipddd);

        if (IsDBBusy) {
            do {
                if (ManageDDDDataBase_Is_Destroyed) return;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {

                }
            } while (IsDBBusy);
        }
        IsDBBusy = true;
        p.executeInsert();
        // Read while IsDBBusy is still held, so the row id belongs to the insert above. It becomes
        // dddfileId in dddfile_info, or -1 if the query returns no row.
        Cursor c = db.rawQuery("select last_insert_rowid() as id", null);
        int saveddddfileId = -1;
        if (c.moveToFirst()) {
            saveddddfileId = c.getInt(0);
        }
        myLog("Id = " + saveddddfileId);
        c.close();
        IsDBBusy = false;
        String sql_MFile = "";
        Object[] sql_MFileArgs;
        String Sql_MFile2 = null;
        Object[] Sql_MFile2Args = null;

        // temp is always "1" or "0" here and is parsed into ShouldUpload.
        String temp = String.valueOf((datafile.UploadDdd == true) ? 1 : 0);
        if (temp.trim().equals("")) {
            temp = "0";
        }

        // "C" files store driver names and ShouldUpload. All other types store NumberPlate and
        // FileType instead.
        if (datafile.FileType.equals("C")) {
            sql_MFile = "Insert into dddfile_info (CardId,DriverFirstName,DriverSureName,FileName,OriginalFileSize, CardWasRead,ShouldUpload, dddfileId, Generation) Values (?,?,?,?,?,?,?,?,?)";
            sql_MFileArgs = new Object[]{
                    datafile.CardId,
                    datafile.DriverFirstName,
                    datafile.DriverSureName,
                    datafile.FileName,
                    datafile.ddd.length,
                    MAccessories.DatetoyyyyMMddHHmmsstoDatabase(datafile.CardWasRead),
                    Long.parseLong(temp.trim()),
                    saveddddfileId,
                    datafile.Generation};
        } else {
            sql_MFile = "Insert into dddfile_info (CardId,NumberPlate,DriverSureName,FileType,FileName, OriginalFileSize, CardWasRead,dddfileId, Generation) Values (?,?,?,?,?,?,?,?,?)";
            sql_MFileArgs = new Object[]{
                    datafile.CardId,
                    datafile.NumberPlate,
                    datafile.NumberPlate,
                    datafile.FileType,
                    datafile.FileName,
                    datafile.ddd.length,
                    MAccessories.DatetoyyyyMMddHHmmsstoDatabase(datafile.CardWasRead),
                    saveddddfileId,
                    datafile.Generation};

            // Only non-"C" files set this second statement. It records the vehicle's last read
            // time, keyed by CardId.
            Sql_MFile2 = "REPLACE INTO `vehiclelastreadanduploaded` ( `vehicleid` ,`lastuploadtime`) VALUES (?,?)";
            Sql_MFile2Args = new Object[]{
                    datafile.CardId,
                    CAccessories.DatetoyyyyMMddHHmmsstoDatabase(datafile.CardWasRead)};

            // The time is cloned so that later changes to datafile.CardWasRead do not move the
            // global value.
            CGlobalDatas.Vehicle_lastUpload_time = (Calendar) datafile.CardWasRead.clone();
        }

        myLog("OriginalFileSize = " + datafile.OriginalFileSize);
        myLog("SQL_Command = " + sql_MFile);

        p = db.compileStatement(sql_MFile);
        bindArgs(p, sql_MFileArgs);

        // This waits again before the info insert. If the object is destroyed meanwhile, the
        // dddfile row stays without an info row.
        if (IsDBBusy) {
            do {
                if (ManageDDDDataBase_Is_Destroyed) return;
                try {
                    Thread.sleep(100);

                } catch (InterruptedException e) {

                }
            } while (IsDBBusy);
        }

        IsDBBusy = true;
        p.executeInsert();

        c = db.rawQuery("select last_insert_rowid() as id", null);

        // datafile.Id holds the dddfile_info row id, not the dddfile id. The upload queue carries
        // this value, and it is -1 if no row was returned.
        datafile.Id = -1;
        if (c.moveToFirst()) {
            datafile.Id = c.getInt(0);
        }

        myLog("dddFile.Id = " + datafile.Id);

        c.close();

        if (Sql_MFile2 != null) {

            myLog("Sql_MFile != null");
            db.execSQL(Sql_MFile2, Sql_MFile2Args);
        }
        IsDBBusy = false;

        myLog("ddd file has been saved dddFile.UploadDdd =" + datafile.UploadDdd.toString());
        // Without a service handler, no warning is written and nothing is queued for upload. The
        // file stays saved in both tables.
        if (AETRService != null) {
            if (datafile.UploadDdd) {

                if (datafile.FileType.equals("C")) {
                    // For an uploaded card file, the old readdrivercard warning is marked deleted
                    // and a new one is queued. For example, a read made today gives a warning time
                    // 21 days later and a deadline 28 days later (UTC), with 10 warnings
                    // remaining.
                    SQLQUEUE_add("update `warning` set Deleted_at=date('now') where name_of_case='readdrivercard'");

                    String deadline = CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(CAccessories.CalendarNowUTC(), 28));
                    String warningtime = CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(CAccessories.CalendarNowUTC(), 21));

                    sql = "insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values ('readdrivercard','@warningtime','@deadline',10)"
                            .replace("@deadline", deadline).replace("@warningtime", warningtime);
                    SQLQUEUE_add(sql);
                    sendmessagetoservice(CGlobalHandlerTypes.warningwaschanged);
                }

                // The shared queue is created on first use.
                if (MGlobalDriverData.UploadDddQueue == null) {
                    MGlobalDriverData.UploadDddQueue = new ConcurrentLinkedQueue<DDDDatabaseFileStr>();
                }
                MGlobalDriverData.UploadDddQueue.add(datafile);
                myLog("UploadDddQueue.add(datafile) datafile.Id = "+datafile.Id);

                sendmessagetoservice(CGlobalHandlerTypes.UploaddddFile);

            }
        } else {
            myLog("AETRService != null");
        }
    }

    /**
     * Returns the newest GDPR text by id for the language. A missing, undecodable or blank local
     * text falls back to English once; the "en" call does not recurse further. The service gets
     * GetGDPR when nothing is found and GetGDPR_no_English when English text is returned in its
     * place. A missing English text is requested only if MSettings.LocalLanguage is "en", and
     * blank English text returns null without a request.
     */
    public String getGDPRhtml(String locallanguage) {

        myLog("getGDPRhtml language = "+locallanguage);

        String result = "";
        String Sql = "select file from GDPR where language=? order by id desc limit 1";
        Cursor c = db.rawQuery(Sql, new String[]{locallanguage});
        if (c.moveToFirst()) {
            try {

                // Text is decoded as UTF-8. A decoding failure counts the same as a missing row.
                result = new String(c.getBlob(0), "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = null;
            }
        } else {
            result = null;
        }
        c.close();

        // fall back to the English text when the local one is missing
        if (result == null) {
            if (locallanguage.equals("en")) {
                if (MSettings.LocalLanguage.equals("en")) {
                    sendmessagetoservice(CGlobalHandlerTypes.GetGDPR);
                }
                return null;
            } else {
                String result1 = getGDPRhtml("en");
                if (result1 == null) {
                    sendmessagetoservice(CGlobalHandlerTypes.GetGDPR);
                } else {
                    myLog("GDPR english getGDPRhtml = ");
                    sendmessagetoservice(CGlobalHandlerTypes.GetGDPR_no_English);
                    return result1;
                }
                return null;
            }
        } else {
            if (result.trim().equals("")) {
                if (locallanguage.equals("en")) {
                    return null;
                } else {
                    String result1 = getGDPRhtml("en");
                    if (result1 == null) {
                        myLog("GDPR", "get en GDPR");
                        sendmessagetoservice(CGlobalHandlerTypes.GetGDPR);
                    } else {
                        myLog("GDPR try to get local GDPR");
                        sendmessagetoservice(CGlobalHandlerTypes.GetGDPR_no_English);
                        return result1;
                    }
                    return null;
                }
            } else {
                return result;
            }


        }

    }

    /**
     * Same lookup and English fallback as getGDPRhtml, against the AFSZ table, with the GetAFSZ
     * and GetAFSZ_no_English messages.
     */
    public String getAFSZhtml(String locallanguage) {
        String result = "";
        String sql = "";
        sql = "select file from AFSZ where language=? order by id desc limit 1";
        myLog("AFSZ","Sql = "+sql);
        Cursor c = db.rawQuery(sql, new String[]{locallanguage});
        if (c.moveToFirst()) {
            try {
                result = new String(c.getBlob(0), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = null;
            }
        } else {
            result = null;
        }
        c.close();

        // fall back to the English text when the local one is missing
        if (result == null) {
            if (locallanguage.equals("en")) {
                if (MSettings.LocalLanguage.equals("en")) {
                    sendmessagetoservice(CGlobalHandlerTypes.GetAFSZ);
                }
                return null;
            } else {
                String result1 = getAFSZhtml("en");
                if (result1 == null) {
                    sendmessagetoservice(CGlobalHandlerTypes.GetAFSZ);
                } else {
                    myLog("AFSZ english getAFSZhtml = ");
                    sendmessagetoservice(CGlobalHandlerTypes.GetAFSZ_no_English);
                    return result1;
                }
                return null;
            }
        } else {
            if (result.trim().equals("")) {
                if (locallanguage.equals("en")) {
                    return null;
                } else {
                    String result1 = getAFSZhtml("en");
                    if (result1 == null) {
                        myLog("get en AFSZ");
                        sendmessagetoservice(CGlobalHandlerTypes.GetAFSZ);
                    } else {
                        myLog("AFSZ try to get local AFSZ");
                        sendmessagetoservice(CGlobalHandlerTypes.GetAFSZ_no_English);
                        return result1;
                    }
                    return null;
                }
            } else {
                myLog("AFSZ language =" + locallanguage + " length = " + result.length() + " getAFSZhtml = " + result.substring(50));
                return result;
            }
        }

    }

    /**
     * Parameters are bound from index 1. Numbers are bound as long, and everything else as its
     * toString() text, so a Boolean becomes "true" or "false". No element may be null.
     */
    private static void bindArgs(SQLiteStatement statement, Object[] args) {
        statement.clearBindings();
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof Number) {
                statement.bindLong(i + 1, ((Number) arg).longValue());
            } else {
                statement.bindString(i + 1, arg.toString());
            }
        }
    }

    /**
     * Queues every dynamic_events row with wasuploaded=0, in id order, onto
     * UploaddynamiceventQueue. The ids are collected as a list such as "3,7,9" so they can all be
     * marked uploaded in one statement.
     */
    private void CollectUnuploadedEvents() {
        String sql = "select  Id, driver_id, staff, driver_type, slot_number, card_statement, tachograph_time, driver_activity " +
                " from  'dynamic_events' where wasuploaded=0 order by id;";
        Cursor c = db.rawQuery(sql, null);

        Boolean HasToSend = false;
        String ids = "";
        int j = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // Stops mid-scan on destroy, so nothing is broadcast or marked uploaded.
                    if (ManageDDDDataBase_Is_Destroyed) {
                        return;
                    }
                    try {
                        MDynamicEventStr uEvent = new MDynamicEventStr();
                        uEvent.Id = c.getInt(c.getColumnIndex("Id"));
                        if (j != 0) {
                            ids = ids.concat(",");
                        }
                        ids = ids.concat(String.valueOf(uEvent.Id));
                        uEvent.driver_id = c.getString(c.getColumnIndex("driver_id"));
                        uEvent.staff = c.getInt(c.getColumnIndex("staff")) == 1;
                        uEvent.driver_type = c.getInt(c.getColumnIndex("driver_type"));
                        uEvent.slot_number = c.getInt(c.getColumnIndex("slot_number"));
                        int card_statement = c.getInt(c.getColumnIndex("card_statement"));
                        // A stored 1 means Inserted. Any other value, including unexpected ones,
                        // means NotInserted.
                        switch (card_statement) {
                            case 0:
                                uEvent.card_statement = MDriverEvent.CardStatementType.NotInserted;
                                break;
                            case 1:
                                uEvent.card_statement = MDriverEvent.CardStatementType.Inserted;
                                break;
                            default:
                                uEvent.card_statement = MDriverEvent.CardStatementType.NotInserted;
                        }
                        uEvent.tachograph_time = MAccessories.StringToUTCCalendar(c.getString(c.getColumnIndex("tachograph_time")));
                        // valueOf needs the stored text to match a DriverEventType constant name
                        // exactly. Otherwise the catch below skips the event.
                        uEvent.driver_activity = MDriverEvent.DriverEventType.valueOf(c.getString(c.getColumnIndex("driver_activity")));

                        MGlobalDriverData.UploaddynamiceventQueue.add(uEvent);
                        HasToSend = true;
                        j++;
                    } catch (Exception e) {
                        MAccessories.myLogError(group, "1.CollectUnuploadedEvents Exception = " + e.getLocalizedMessage());
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        // The "upload_event" broadcast goes out before the update marking these ids as uploaded is
        // queued.
        if (HasToSend) {
            Intent intent = new Intent("upload_event");
            context.sendBroadcast(intent);

            String sql_setuploaded = "Update 'dynamic_events' SET 'WasUploaded' =1 where Id in (idsids);";
            sql_setuploaded = sql_setuploaded.replace("idsids", ids);
            try {
                SQLQUEUE_add(sql_setuploaded);
            } catch (Exception e) {
                MAccessories.myLogError(group, "2.CollectUnuploadedEvents Exception = " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Deletes the newest events row, but only when its event_code equals code and its start_main
     * falls in the same minute as time. A row whose code or start time cannot be read is still
     * deleted; only a readable mismatch prevents it. The delete also requires an id greater than
     * zero.
     */
    private void DeleteLastSametypeOfEvent(int code, Long time) {
        int Lasteventid = -1;
        String sql;
        try {
            sql = "SELECT id, event_code, start_main FROM 'events' order by id desc limit 1";
            Cursor c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                // we should read only one;
                do {
                    if (ManageDDDDataBase_Is_Destroyed) {
                        return;
                    }
                    int etyp = -1;
                    try {
                        Lasteventid = Integer.valueOf(c.getString(0));
                    } catch (Exception e) {

                    }
                    try {
                        etyp = Integer.valueOf(c.getString(1));
                        if (etyp != code) {
                            return;
                        }
                    } catch (Exception e) {

                    }
                    try {
                        Long stime = Long.valueOf(c.getString(2));

                        // compare the start times at minute precision
                        if (stime / MAccessories.oneminute != time / MAccessories.oneminute) {
                            return;
                        }
                    } catch (Exception e) {

                    }

                } while (c.moveToNext());
                c.close();
            }

        } catch (Exception e) {
            myLog("1. CollectUnuploadedEvents Exception = " + e.getLocalizedMessage());
        }
        if (Lasteventid > 0) {
            try {
                sql = "delete FROM 'events' where id=".concat(String.valueOf(Lasteventid));
                myLog("sql = " + sql);
                SQLQUEUE_add(sql);

            } catch (Exception e) {
                myLog("2. CollectUnuploadedEvents Exception = " + e.getLocalizedMessage());
            }
        }

    }
}
