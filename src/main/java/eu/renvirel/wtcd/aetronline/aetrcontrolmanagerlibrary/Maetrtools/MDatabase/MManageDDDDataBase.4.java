package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.GoogleCalendarStr;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.Database.CaseOfEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Database access for the diary, calendar-UID and config tables. Writes go through the static
 * SQLQUEUE. Reads take the static IsDBBusy flag, which is shared by all instances. IsDBBusy and
 * ManageDDDDataBase_Is_Destroyed are boxed and must be set before any method here unboxes them.
 */
public class MManageDDDDataBase {
    static ConcurrentLinkedQueue SQLQUEUE;
    static Boolean IsDBBusy;
    static Boolean ManageDDDDataBase_Is_Destroyed;

    SQLiteDatabase db = null;
    String group;


    public void Update_Diary_iCalUID(GoogleCalendarStr deadline) {

        if (deadline == null)
            return;

        // A UID of zero or below is treated as not assigned and nothing is queued.
        if (deadline.iCalUID <= 0) {
            return;
        }

        // The two statements are queued in order: the diary link first, then the UID record in
        // iCalUID_Operations. REPLACE keeps a single row per UID when that column is unique.
        String sql = "UPDATE `Diary` SET iCalUID='@iCalUID' WHERE ID=@ID"
                .replace("@iCalUID", String.valueOf(deadline.iCalUID))
                .replace("@ID", String.valueOf(deadline.DiaryId));
        myLog("Update_Diary_iCalUID Sql = " + sql);
        SQLQUEUE_add(sql);

        sql = "REPLACE INTO `iCalUID_Operations` (iCalUID) VALUES ('@iCalUID')"
                .replace("@iCalUID", String.valueOf(deadline.iCalUID));
        SQLQUEUE_add(sql);
        myLog("REPLACE INTO iCalUID_Operations Sql = " + sql);
    }

    public void Save_diary(String CardId, String SureName, String FirstName, Calendar Birthday, CaseOfEvent CaseOfEvent, Calendar LastUploadTime, Calendar Deadline, int VUGeneration) {
        String sql = "";
        // Every optional column is added to the column list and to the values list under the same
        // null test, in the same order. Adding one without the other breaks the column/value
        // pairing.
        if (Birthday != null)
            sql = "replace into Diary (CardId,SureName,FirstName".concat(",Birthday");
        else
            sql = "replace into Diary (CardId,SureName,FirstName";
        sql = sql.concat(",CaseOfEvent");

        if (LastUploadTime != null)
            sql = sql.concat(", LastUploadTime");

        if (Deadline != null)
            sql = sql.concat(", Deadline");

        // iCalUID is always written as null. That makes the row match Get_UnwrittenDeadlines
        // (iCalUID is null), so the deadline is offered to the calendar again. When REPLACE
        // deletes a row that conflicts on a unique key, its old iCalUID is lost.
        sql = sql.concat(", VuGeneration, iCalUID)");
        sql = sql.concat(" values('@CardId', '@SureName', '@FirstName'");

        if (Birthday != null)
            sql = sql.concat(",'@Birthday'");

        sql = sql.concat(", '@CaseOfEvent'");

        if (LastUploadTime != null)
            sql = sql.concat(", '@LastUploadTime'");

        if (Deadline != null)
            sql = sql.concat(", '@Deadline'");

        sql = sql.concat(", @VuGeneration,null)");

        // single quotes are doubled so that the values stay inside their SQL literals
        sql = sql.replace("@CardId", CardId.replace("'", "''"));
        sql = sql.replace("@SureName", SureName.replace("'", "''"));
        sql = sql.replace("@FirstName", FirstName.replace("'", "''"));
        if (Birthday != null)
            sql = sql.replace("@Birthday", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(Birthday));
        sql = sql.replace("@CaseOfEvent", CaseOfEvent.name());
        if (LastUploadTime != null)
            sql = sql.replace("@LastUploadTime", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(LastUploadTime));
        if (Deadline != null)
            sql = sql.replace("@Deadline", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(Deadline));
        sql = sql.replace("@VuGeneration", String.valueOf(VUGeneration));
        myLog("Save_diary Sql = " + sql);
        SQLQUEUE_add(sql);

        // wait until the queued statements are executed
        while (SQLQUEUE.size() != 0) {
            try {
                Thread.sleep(50);
            } catch (Exception ex) {

            }
        }

        sendmessagetoservice(CGlobalHandlerTypes.Check_AllDeadlinesIswrittenIntoGoogleCalendar);

    }

    private void Delete_Deadline_is_written_into_Google_Calendar() {
        String sql = "Delete from 'config' where Name='@Name'";
        sql = sql.replace("@Name", "Deadline_is_written_into_Google_Calendar");
        // Runs directly on db instead of going through SQLQUEUE, so it is not ordered with any
        // statements still waiting in the queue.
        db.execSQL(sql);

    }

    public void SAVE_Deadline_is_written_into_Google_Calendar() {
        try {
            // Delete old data

            String sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Deadline_is_written_into_Google_Calendar");
            SQLQUEUE_add(sql);


            sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name", "Deadline_is_written_into_Google_Calendar");
            // Stores the enum name, so reading it back depends on that name still existing.
            sql = sql.replace("@Content", String.valueOf(CGlobalDatas.Deadline_is_written_into_Google_Calendar.name()));
            SQLQUEUE_add(sql);
            myLog("SAVE_Deadline_is_written_into_Google_Calendar is succeess Sql = " + sql);


        } catch (Exception ex) {
            CAccessories.myLogError(group, "SAVE_Deadline_is_written_into_Google_Calendar Exception = " + ex.getLocalizedMessage());
        }
    }

    public ArrayList<GoogleCalendarStr> Get_UnwrittenDeadlines() {
        ArrayList<GoogleCalendarStr> Deadlines = new ArrayList<>();
        // Waits in 100 ms steps until no other reader holds IsDBBusy, and gives up with null once
        // the manager is destroyed.
        while (IsDBBusy) {
            if (ManageDDDDataBase_Is_Destroyed)
                return null;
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
            // Rows come back grouped by CaseOfEvent text and then by Deadline within each group.
            String sql = "select Id, SureName,FirstName,Birthday,CaseOfEvent,Deadline from `Diary` where Deleted=0 and iCalUID is null order by CaseOfEvent,Deadline";
            Cursor cursor = db.rawQuery(sql, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    if (ManageDDDDataBase_Is_Destroyed) {
                        IsDBBusy = false;
                        return null;
                    }
                    GoogleCalendarStr deadline = new GoogleCalendarStr();

                    // Each column is read in its own try block, so one unreadable value leaves
                    // only that field at its default and the row is still added.
                    try {
                        deadline.DiaryId = cursor.getInt(0);
                    } catch (Exception ex) {
                    }

                    try {
                        deadline.SureName = cursor.getString(1);
                        // Normalises the name to capital-first, for example "sMITH" becomes
                        // "Smith". An empty string throws at charAt and is kept as "". A null
                        // column throws and leaves the field null.
                        deadline.SureName = String.valueOf(deadline.SureName.charAt(0)).toUpperCase().concat(deadline.SureName.substring(1).toLowerCase());
                    } catch (Exception ex) {
                    }

                    try {
                        deadline.FirstName = cursor.getString(2);
                        deadline.FirstName = String.valueOf(deadline.FirstName.charAt(0)).toUpperCase().concat(deadline.FirstName.substring(1).toLowerCase());
                    } catch (Exception ex) {
                    }

                    try {
                        deadline.Birthday = CAccessories.StringToUTCCalendar(cursor.getString(3));
                    } catch (Exception ex) {
                    }

                    try {
                        // An unknown or null CaseOfEvent text throws here and leaves the default.
                        // warningdaysbefore is set only for the four listed cases, so any other
                        // case keeps its default.
                        deadline.CaseOfEvent = eu.renvirel.stygy.commonlibrary.Database.CaseOfEvent.valueOf(cursor.getString(4).trim());
                        if (deadline.CaseOfEvent != null)
                            switch (deadline.CaseOfEvent) {
                                case downloadcard:
                                    deadline.warningdaysbefore = CGlobalDatas.warning_before_nextcardreading;
                                    break;
                                case downloadMfile:
                                    deadline.warningdaysbefore = CGlobalDatas.warning_before_nexttachographdownloading;
                                    break;
                                case tachographservice:
                                    deadline.warningdaysbefore = CGlobalDatas.warning_before_nextservice;
                                    break;
                                case renewcard:
                                    deadline.warningdaysbefore = CGlobalDatas.warning_before_renewalcard;
                                    break;
                            }
                    } catch (Exception ex) {
                    }

                    try {
                        deadline.deadline = CAccessories.StringToUTCCalendar(cursor.getString(5));
                    } catch (Exception ex) {
                    }

                    Deadlines.add(deadline);

                    myLog("Get_UnwrittenDeadlines dddFile DiaryId = " + deadline.DiaryId + " SureName = " + deadline.SureName);
                }
                while (cursor.moveToNext());
            } else {
                myLog("Get_UnwrittenDeadlines x.");
            }

            cursor.close();

        } catch (Exception ex) {
            CAccessories.myLogError(group, "Get_UnwrittenDeadlines Exception = " + ex.getMessage() + " Sql = " + "select Id, SureName,FirstName,Birthday,CaseOfEvent,Deadline from `Diary` where Deleted=0 and iCalUID is null order by CaseOfEvent,Deadline"
            );
        }

        // Released on every path that reaches here, including after a caught exception.
        IsDBBusy = false;

        // Callers get null both for "no rows" and for a destroyed manager, never an empty list.
        if (Deadlines.size() == 0)
            return null;

        return Deadlines;
    }

    public ArrayList<GoogleCalendarStr> Get_AllExistediCalUID() {
        ArrayList<GoogleCalendarStr> iCalUIDs = new ArrayList<>();


        while (IsDBBusy) {
            if (ManageDDDDataBase_Is_Destroyed)
                return null;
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

            // get iCalUIDs
            String sql = "select iCalUID from `iCalUID_Operations` where deleted_at is null order by iCalUID";
            Cursor cursor = db.rawQuery(sql, null);


            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    if (ManageDDDDataBase_Is_Destroyed) {
                        IsDBBusy = false;
                        return null;
                    }
                    GoogleCalendarStr deadline = new GoogleCalendarStr();

                    // An unreadable value leaves iCalUID at its default, and the entry is still
                    // added.
                    try {
                        deadline.iCalUID = cursor.getLong(0);
                    } catch (Exception ex) {
                    }

                    iCalUIDs.add(deadline);

                    myLog("Get_AllExistediCalUID iCalUID = " + deadline.iCalUID);
                }
                while (cursor.moveToNext());

                cursor.close();
                IsDBBusy = false;

                if (iCalUIDs.size() == 0)
                    return null;

                return iCalUIDs;
            } else {
                myLog("Get_AllExistediCalUID");
            }

            cursor.close();

        } catch (Exception ex) {
            CAccessories.myLogError(group, "Get_UnwrittenDeadlines Exception = " + ex.getMessage() + " Sql = " + "select iCalUID from `iCalUID_Operations` where deleted_at is null order by iCalUID"
            );
        }

        IsDBBusy = false;

        if (iCalUIDs.size() == 0)
            return null;

        return null;
    }

    public void Delete_iCalUID(GoogleCalendarStr deadline) {

        if (deadline == null)
            return;

        if (deadline.iCalUID <= 0) {
            return;
        }

        // Soft delete: the operations row is kept and stamped with the current date. Because of
        // that stamp the UID is no longer returned by the reads that filter on deleted_at is null.
        String sql = "update `iCalUID_Operations` set deleted_at=date('now') "
                .concat("where iCalUID=@iCalUID")
                .replace("@iCalUID", String.valueOf(deadline.iCalUID));
        SQLQUEUE_add(sql);

        // Clearing the diary reference makes that entry match Get_UnwrittenDeadlines again.
        sql = "update `Diary` set iCalUID=null where iCalUID=@iCalUID"
                .replace("@iCalUID", String.valueOf(deadline.iCalUID));
        SQLQUEUE_add(sql);
    }


    public ArrayList<GoogleCalendarStr> Get_iCalUIDForDeleting() {
        ArrayList<GoogleCalendarStr> iCalUIDs = new ArrayList<>();
        while (IsDBBusy) {
            if (ManageDDDDataBase_Is_Destroyed)
                return null;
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
            // iCalUIDs that are no longer referenced by any diary entry
            String sql = "select iCalUID from (select ic.iCalUID,di.iCalUID as DiiCalUID "
                    .concat(" from `iCalUID_Operations` iC left join `Diary` Di ")
                    .concat("on iC.iCalUID=Di.iCalUID ")
                    .concat("where deleted_at is null) Result where DiiCalUID is null");

            Cursor cursor = db.rawQuery(sql, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    if (ManageDDDDataBase_Is_Destroyed) {
                        IsDBBusy = false;
                        return null;
                    }
                    GoogleCalendarStr deadline = new GoogleCalendarStr();

                    try {
                        // An unreadable value leaves iCalUID at its default, and the entry is
                        // still added.
                        deadline.iCalUID = cursor.getLong(0);
                    } catch (Exception ex) {
                    }
                    iCalUIDs.add(deadline);
                    myLog("Get_iCalUIDForDeleting dddFile iCalUID = " + deadline.iCalUID);

                }
                while (cursor.moveToNext());
            } else {
                myLog("Get_iCalUIDForDeleting x.");
            }

            cursor.close();

        } catch (Exception ex) {
            CAccessories.myLogError(group, "Get_UnwrittenDeadlines Exception = " + ex.getMessage() + " Sql = " + "select iCalUID from (select ic.iCalUID,di.iCalUID as DiiCalUID "
                    .concat(" from `iCalUID_Operations` iC left join `Diary` Di ")
                    .concat("on iC.iCalUID=Di.iCalUID ")
                    .concat("where deleted_at is null) Result where DiiCalUID is null"));
        }

        IsDBBusy = false;

        if (iCalUIDs.size() == 0)
            return null;

        return iCalUIDs;
    }

    public void SAVE_warning_before_nextcardreading() {
        try {
            // Delete old data
            String sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "warning_before_nextcardreading");
            SQLQUEUE_add(sql);


            sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name", "warning_before_nextcardreading");
            // The setting is stored as its text form in Content.
            sql = sql.replace("@Content", String.valueOf(CGlobalDatas.warning_before_nextcardreading));
            SQLQUEUE_add(sql);

            // The change message is sent right after queuing, without waiting for the statements
            // to run as Save_diary does.
            sendmessagetoservice(CGlobalHandlerTypes.warning_before_nextcardreading_was_changed);
            myLog("SAVE_warning_before_nextcardreading is succeess Sql = " + sql);
        } catch (Exception ex) {
            CAccessories.myLogError(group, "SAVE_warning_before_nextcardreading Exception = " + ex.getLocalizedMessage());
        }
    }

    public void SAVE_warning_before_nexttachographdownloading() {
        try {
            // Delete old data
            String sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "warning_before_nexttachographdownloading");
            SQLQUEUE_add(sql);


            sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name", "warning_before_nexttachographdownloading");
            sql = sql.replace("@Content", String.valueOf(CGlobalDatas.warning_before_nexttachographdownloading));
            SQLQUEUE_add(sql);
            myLog("SAVE_warning_before_nexttachographdownloading is succeess Sql = " + sql);

            sendmessagetoservice(CGlobalHandlerTypes.warning_before_nexttachographdownloading_was_changed);
        } catch (Exception ex) {
            CAccessories.myLogError(group, "SAVE_warning_before_nexttachographdownloading Exception = " + ex.getLocalizedMessage());
        }
    }

    public void SAVE_warning_before_nextservice() {
        try {
            // Delete old data
            String sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "warning_before_nextservice");
            SQLQUEUE_add(sql);


            sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name", "warning_before_nextservice");
            sql = sql.replace("@Content", String.valueOf(CGlobalDatas.warning_before_nextservice));
            SQLQUEUE_add(sql);
            myLog("SAVE_warning_before_nextservice is succeess Sql = " + sql);

            sendmessagetoservice(CGlobalHandlerTypes.warning_before_nextservice_was_changed);
        } catch (Exception ex) {
            CAccessories.myLogError(group, "SAVE_warning_before_nextservice Exception = " + ex.getLocalizedMessage());
        }
    }


    public void SAVE_warning_before_renewalcard() {
        try {
            // Delete old data
            String sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "warning_before_renewalcard");
            SQLQUEUE_add(sql);


            sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name", "warning_before_renewalcard");
            sql = sql.replace("@Content", String.valueOf(CGlobalDatas.warning_before_renewalcard));
            SQLQUEUE_add(sql);
            myLog("SAVE_warning_before_renewalcardis succeess Sql = " + sql);

            sendmessagetoservice(CGlobalHandlerTypes.warning_before_renewalcard_was_changed);
        } catch (Exception ex) {
            CAccessories.myLogError(group, "SAVE_warning_before_renewalcard Exception = " + ex.getLocalizedMessage());
        }
    }

    private void GetFirmware() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (IsDBBusy) {
                    do {
                        if (ManageDDDDataBase_Is_Destroyed)
                            return;
                        {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                MAccessories.myLogError(group, "1.GetFirmware Exception = " + e.getLocalizedMessage());
                            }
                        }
                    }
                    while (IsDBBusy);
                }

                IsDBBusy = true;
                // FirmwareCode is cleared before reading, so a missing or broken firmware leaves
                // it null rather than holding the previous version.
                MGlobalDriverData.FirmwareCode = null;
                byte[] FirmwareCodeFromDB = null;
                int counter = 4;
                String sql = "";
                while (!ManageDDDDataBase_Is_Destroyed) {
                    try {
                        {
                            sql = "SELECT originallength,firmware FROM 'device_firmware' where version=?";

                            Cursor cursor = db.rawQuery(sql, new String[]{MSettings.Downloaded_firmware_version});
                            if (cursor.moveToFirst()) {
                                long originallength = 0;
                                try {
                                    originallength = cursor.getLong(0);
                                } catch (Exception ex) {
                                    MAccessories.myLogError(group, "2.GetFirmware Exception = " + ex.getLocalizedMessage());
                                }

                                try {
                                    FirmwareCodeFromDB = CCompressData.DecompessData(cursor.getBlob(1), (int) originallength);
                                } catch (Exception ex) {
                                    MAccessories.myLogError(group, "3.GetFirmware Exception = " + ex.getLocalizedMessage());
                                    FirmwareCodeFromDB = null;
                                }

                            } else
                                FirmwareCodeFromDB = null;
                            cursor.close();
                        }

                        if (FirmwareCodeFromDB == null) {
                            myLog("firmware==null");
                            IsDBBusy = false;
                            return;
                        }
                        {
                            // pad the firmware with 0xFF up to a multiple of 64 bytes
                            int firmwarelength = FirmwareCodeFromDB.length;
                            // Pads the firmware with 0xFF bytes up to the next multiple of 64. For
                            // example, 130 bytes gives jj = 2 and a length of 128 + 64 = 192, and
                            // bytes 130 to 191 stay 0xFF. A length of exactly 128 stays 128, and
                            // an empty blob gives a zero-length array.
                            int jj = firmwarelength % 64;
                            int FirmwareCodeFromDBlength = (firmwarelength / 64) * 64;
                            if (jj != 0)
                                FirmwareCodeFromDBlength += 64;

                            MGlobalDriverData.FirmwareCode = new byte[FirmwareCodeFromDBlength];
                            // Filling with (byte) -1 before the copy is what sets the padding tail
                            // to 0xFF. Only the first FirmwareCodeFromDB.length bytes are then
                            // overwritten.
                            Arrays.fill(MGlobalDriverData.FirmwareCode, (byte) -1);
                            System.arraycopy(FirmwareCodeFromDB, 0, MGlobalDriverData.FirmwareCode, 0, FirmwareCodeFromDB.length);
                        }
                        // MChangingFirmware runs while IsDBBusy is still held. The flag is
                        // released only after it returns.
                        MChangingFirmware();
                        IsDBBusy = false;
                        return;

                    } catch (Exception ex) {
                        // Only thrown exceptions are retried, at most 4 times with a 1 s pause
                        // between tries. A missing row or a failed decompression returns above
                        // without a retry.
                        MAccessories.myLogError(group, "4.GetFirmware Exception = " + ex.getLocalizedMessage() + " " + sql);
                        counter--;
                        try {
                            Thread.sleep(1000);

                        } catch (InterruptedException e) {
                        }

                        if (counter <= 0) {
                            IsDBBusy = false;
                            return;
                        }

                    }
                }
            }
        }).start();
    }

    public byte[] GetFirmwareCode() {

        byte[] firmwareCode = null;
        myLogAlways("Start GetFirmware");
        // With no open database this returns before IsDBBusy is touched.
        if (db == null)
            return null;

        if (IsDBBusy) {
            do {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    MAccessories.myLogError(group, "1.GetFirmware Exception = " + e.getLocalizedMessage());
                }
            }
            while (IsDBBusy);
        }
        IsDBBusy = true;

        byte[] FirmwareCodeFromDB = null;
        int counter = 4;
        String sql = "";
        while (true) {
            try {
                sql = "SELECT originallength,firmware FROM 'device_firmware' where version=?";

                // The version is passed as a bound argument instead of being spliced into the
                // text. This keeps its quotes out of the SQL.
                Cursor cursor = db.rawQuery(sql, new String[]{MSettings.Downloaded_firmware_version});
                if (cursor.moveToFirst()) {
                    long originallength = 0;
                    try {
                        originallength = cursor.getLong(0);
                    } catch (Exception ex) {
                        MAccessories.myLogError(group, "2.GetFirmware Exception = " + ex.getLocalizedMessage());
                    }

                    try {
                        // If originallength could not be read it stays 0, and that 0 is what is
                        // passed to DecompessData.
                        FirmwareCodeFromDB = CCompressData.DecompessData(cursor.getBlob(1), (int) originallength);
                    } catch (Exception ex) {
                        MAccessories.myLogError(group, "3.GetFirmware Exception = " + ex.getLocalizedMessage());
                        FirmwareCodeFromDB = null;
                    }

                } else
                    FirmwareCodeFromDB = null;

                if (FirmwareCodeFromDB == null) {
                    myLog("firmware==null");
                    IsDBBusy = false;
                    return null;
                }
                // pad the firmware with 0xFF up to a multiple of 64 bytes
                int firmwarelength = FirmwareCodeFromDB.length;
                // Same 64-byte rounding as in GetFirmware. For example, 200 bytes gives jj = 8 and
                // a length of 192 + 64 = 256, with bytes 200 to 255 left as 0xFF from the fill.
                int jj = firmwarelength % 64;
                int FirmwareCodeFromDBlength = (firmwarelength / 64) * 64;
                if (jj != 0)
                    FirmwareCodeFromDBlength += 64;

                // Unlike GetFirmware, this builds a local buffer and leaves
                // MGlobalDriverData.FirmwareCode unchanged.
                firmwareCode = new byte[FirmwareCodeFromDBlength];
                Arrays.fill(firmwareCode, (byte) -1);
                System.arraycopy(FirmwareCodeFromDB, 0, firmwareCode, 0, FirmwareCodeFromDB.length);


                IsDBBusy = false;
                myLogAlways("MChangingFirmware is ready");
                return firmwareCode;
            } catch (Exception ex) {
                // Retries up to 4 times, 1 s apart, and releases IsDBBusy before giving up.
                // Without that release every later reader would wait forever.
                MAccessories.myLogError(group, "4.GetFirmware Exception = " + ex.getLocalizedMessage() + " " + sql);
                counter--;
                try {
                    Thread.sleep(1000);

                } catch (InterruptedException e) {
                }

                if (counter <= 0) {
                    IsDBBusy = false;
                    return null;
                }
            }
        }
    }
}
