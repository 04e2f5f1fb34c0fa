package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mcommunication.Minternet.MToolJson;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mddd_manages.MCreateDriverEventList;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardCompensationHandler;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardRestInfoHandler;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MToolWorker;
import java.util.Calendar;

/**
 * IsDBBusy is static, so every instance shares it. Methods that read db directly poll it every 100
 * ms before taking it. The others only hand SQL to SQLQUEUE_add.
 */
public class MManageDDDDataBase {
    /**
     * This must be assigned before any method runs. It is unboxed in if checks, and a null value
     * would throw NullPointerException.
     */
    static Boolean IsDBBusy;
    /**
     * When this is true, the wait loops and cursor loops return early.
     */
    static Boolean ManageDDDDataBase_Is_Destroyed;
    SQLiteDatabase db = null;
    Handler AETRService = null;
    String group;

    /**
     * This runs on its own thread and replaces the whole table, so afterwards it holds only this
     * firmware.
     */
    public void SaveNewFirmware(final MToolJson.FirmwareStr firmware) {
        Thread cThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (firmware == null) return;
                MGlobalDriverData.FirmwareQueue = null;
                myLog("firmware " + firmware.version);
                if (IsDBBusy)
                    while (true) {
                        if (ManageDDDDataBase_Is_Destroyed) return;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        if (!IsDBBusy) break;
                    }
                IsDBBusy = true;
                try {
                    // Dropping first is what limits the table to a single row. A failure here is
                    // logged and the insert is still attempted.
                    db.execSQL("Drop table IF EXISTS 'device_firmware'");
                    db.execSQL("CREATE TABLE IF NOT EXISTS 'device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'version' Char(32) NOT NULL DEFAULT (''),'device_type' Char(10) NOT NULL DEFAULT ('front001'), 'stability' Char(10) NOT NULL DEFAULT ('stable'), 'originallength' Integer NOT NULL DEFAULT (0), 'ChangingStatement' TINYINT(1) NOT NULL DEFAULT (0), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'firmware' Blob )");

                    myLog("SaveJsonResponse sql = " + "Drop table IF EXISTS 'device_firmware'"
                            .concat("; ")
                            .concat("CREATE TABLE IF NOT EXISTS 'device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'version' Char(32) NOT NULL DEFAULT (''),'device_type' Char(10) NOT NULL DEFAULT ('front001'), 'stability' Char(10) NOT NULL DEFAULT ('stable'), 'originallength' Integer NOT NULL DEFAULT (0), 'ChangingStatement' TINYINT(1) NOT NULL DEFAULT (0), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'firmware' Blob )")
                    );
                } catch (Exception e) {
                    MAccessories.myLogError(group, "SaveNewFirmware Exception = " + e.getLocalizedMessage());
                }
                try {
                    String commandsql = "INSERT INTO 'device_firmware' ('version', 'device_type', 'stability', 'originallength', 'firmware') Values (?,?,?,?,?)";
                    myLog(commandsql);
                    SQLiteStatement SQL = db.compileStatement(commandsql);
                    SQL.clearBindings();
                    SQL.bindString(1, firmware.version);
                    SQL.bindString(2, firmware.device_type);
                    SQL.bindString(3, "stable");
                    // The uncompressed byte count is stored beside the compressed blob so the data
                    // can be restored to its full size.
                    SQL.bindLong(4, firmware.data.length);
                    SQL.bindBlob(5, CCompressData.CompressByteArrayTobyteArray(firmware.data));
                    SQL.executeInsert();
                    // This is set only after executeInsert has returned.
                    MSettings.Downloaded_firmware_version = firmware.version;
                } catch (Exception e) {
                    MAccessories.myLogError(group, "2. SaveNewFirmware Exception = " + e.getLocalizedMessage());
                }
                // Both blocks catch every exception, so the flag is always released on this path.
                IsDBBusy = false;
            }
        });
        cThread.start();
    }

    public void SaveFirmwareCheckingtime(String SoftwareVersion) {
        final String versionnumber = SoftwareVersion;
        Thread cThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (versionnumber == null || MSettings.FirmwareType == null) return;
                // The delete is queued before the insert, which leaves one check row.
                SQLQUEUE_add("delete  from 'Check_device_firmware'");
                // Single quotes in the version are doubled so the SQL literal stays closed. For
                // example, 1'2 becomes '1''2'.
                String Sql = "Insert into 'Check_device_firmware' ('version' ,'device_type', 'stability') values ('@version' ,'@device_type', '@stability')"
                        .replace("@version", versionnumber.replace("'", "''"))
                        .replace("@device_type", MSettings.FirmwareType)
                        .replace("@stability", "stable");
                myLog("Sql = " + Sql);
                SQLQUEUE_add(Sql);
            }

        });
        cThread.start();
    }

    /**
     * This blocks the caller. It returns null when the destroyed flag is set or when no check row
     * exists. As a side effect it also refreshes Downloaded_firmware_version.
     */
    public Calendar getCheckedFirmwareVersion() {
        // Cleared first so that an empty table returns null instead of an earlier value.
        MSettings.Checked_device_firmware_time = null;
        if (IsDBBusy)
            while (true) {
                if (ManageDDDDataBase_Is_Destroyed) return null;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    MAccessories.myLogError(group, "1.GetFirmware Exception = " + e.getLocalizedMessage());
                }
                if (!IsDBBusy) break;
            }
        myLog("getCheckedFirmwareVersion");
        IsDBBusy = true;
        String SQL = "select * from 'Check_device_firmware' where device_type='@device_type' and stability='@stability' order by id desc limit 1"
                .replace("@device_type", MSettings.FirmwareType)
                .replace("@stability", "stable");
        // Because of limit 1, the do-while body runs at most once.
        Cursor cursorGetFirmwareStatement = db.rawQuery(SQL, null);
        if (cursorGetFirmwareStatement.moveToFirst()) {
            do {
                if (ManageDDDDataBase_Is_Destroyed) return null;
                try {
                    MSettings.Checked_device_firmware_version = cursorGetFirmwareStatement.getString(cursorGetFirmwareStatement.getColumnIndex("version"));
                    myLog("Checked_device_firmware_version = " + MSettings.Checked_device_firmware_version);
                } catch (Exception e) {
                    MAccessories.myLogError(group, "1.GetCheckedFirmwareVersion Exception = " + e.getLocalizedMessage() + " SQL = " + SQL);
                }
                try {
                    // Created is filled by CURRENT_TIMESTAMP, which SQLite writes in UTC, so the
                    // text is parsed as a UTC calendar.
                    MSettings.Checked_device_firmware_time = MAccessories.StringToUTCCalendar(cursorGetFirmwareStatement.getString(cursorGetFirmwareStatement.getColumnIndex("Created")));
                    myLog(" MSettings.Checked_device_firmware_time = " + CAccessories.DatetoyyyyMMddHHmmss(MSettings.Checked_device_firmware_time));
                } catch (Exception e) {
                    MAccessories.myLogError(group, "2.GetCheckedFirmwareVersion Exception = " + e.getLocalizedMessage());
                }
            } while (cursorGetFirmwareStatement.moveToNext());
            cursorGetFirmwareStatement.close();
        }
        String SQL2 = "select version  from 'device_firmware' where device_type='@device_type' and stability='@stability' order by id desc limit 1"
                .replace("@device_type", MSettings.FirmwareType)
                .replace("@stability", "stable");
        Cursor cursorGetFirmwareStatement2 = db.rawQuery(SQL2, null);
        if (cursorGetFirmwareStatement2.moveToFirst()) {
            do {
                if (ManageDDDDataBase_Is_Destroyed) return null;
                try {
                    MSettings.Downloaded_firmware_version = cursorGetFirmwareStatement2.getString(cursorGetFirmwareStatement2.getColumnIndex("version"));
                    myLog(" Downloaded_firmware_version = " + MSettings.Downloaded_firmware_version);
                } catch (Exception e) {
                    MAccessories.myLogError(group, "3.GetCheckedFirmwareVersion Exception = " + e.getLocalizedMessage());
                }
            } while (cursorGetFirmwareStatement2.moveToNext());
            cursorGetFirmwareStatement2.close();
        }
        IsDBBusy = false;
        return MSettings.Checked_device_firmware_time;
    }

    /**
     * Unlike the other waits, this one has no destroyed check and keeps polling until the flag
     * clears. The device type is fixed at front005 whatever FirmwareType holds. The result is null
     * when no row matches.
     */
    public String GetDownloadedFirmwareVersion() {
        if (IsDBBusy) {
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    MAccessories.myLogError(group, "1.GetDownloadedFirmwareVersion Exception = " + e.getLocalizedMessage());
                }
                if (!IsDBBusy) break;
            }
        }

        String result = null;
        IsDBBusy = true;
        String SQL2 = "select version  from 'device_firmware' where device_type='@device_type' and stability='@stability' order by id desc limit 1"
                .replace("@device_type", "front005")
                .replace("@stability", "stable");
        Cursor cursorGetFirmwareStatement2 = db.rawQuery(SQL2, null);
        if (cursorGetFirmwareStatement2.moveToFirst()) {
            do {
                try {
                    result = MSettings.Downloaded_firmware_version = cursorGetFirmwareStatement2.getString(cursorGetFirmwareStatement2.getColumnIndex("version"));
                } catch (Exception e) {
                    MAccessories.myLogError(group, "3.GetCheckedFirmwareVersion Exception = " + e.getLocalizedMessage());
                }
            } while (cursorGetFirmwareStatement2.moveToNext());
        }
        IsDBBusy = false;
        return result;
    }

    /**
     * The result is discarded; only the MSettings fields it sets are kept.
     */
    private void GetCheckedFirmwareVersion() {
        Thread cThread = new Thread(new Runnable() {
            @Override
            public void run() {
                getCheckedFirmwareVersion();
            }
        });
        cThread.start();
    }

    /**
     * Two clean-up policies. With AETRService set, uploaded rows are first marked deleted, except
     * the 10 most recently read cards by cardwasread; blobs and then info rows are removed by that
     * mark. Without it, the retention rules below are used.
     */
    private void DeleteFromDddFile() {
        if (AETRService != null) {
            SQLQUEUE_add("update dddfile_info set deleted=1 where UploadWasSuccessful=1 and  id not in (SELECT id FROM dddfile_info order by cardwasread desc limit 10)");
            SQLQUEUE_add("delete from dddfile where id  in (SELECT dddfileId FROM dddfile_info where deleted=1); delete from dddfile_info where deleted=1");
            return;
        }
        // In each pair the dddfile delete comes before the dddfile_info delete, because the
        // dddfile selection reads dddfile_info to find its ids.
        SQLQUEUE_add("delete  from 'dddfile' where id in (select dddfileId FROM  'dddfile_info' where Treps in (3) and lastevent<(SELECT date FROM 'Json_response'))");
        SQLQUEUE_add("delete  from  'dddfile_info' where dddfileId in (select dddfileId FROM  'dddfile_info' where Treps in (3) and lastevent<(SELECT date FROM 'Json_response'))");
        // The limit of count minus 2 keeps at least two Treps 0 rows. For example, with 5 such
        // rows at most 3 older than the Json_response date are selected. There is no ORDER BY, so
        // SQL does not fix which rows the limit picks.
        SQLQUEUE_add("delete  from 'dddfile' where id in (select  dddfileid from  'dddfile_info' where dddfileId in (select dddfileId FROM  'dddfile_info' where Treps in (0) and lastevent<(SELECT date FROM 'Json_response') limit (select count(*)  FROM  'dddfile_info' where Treps in (0))-2))");
        SQLQUEUE_add("delete  from 'dddfile_info' where id in (select  dddfileid from  'dddfile_info' where dddfileId in (select dddfileId FROM  'dddfile_info' where Treps in (0) and lastevent<(SELECT date FROM 'Json_response') limit (select count(*)  FROM  'dddfile_info' where Treps in (0))-2))");
        // The limit of count minus 1 leaves one Treps 23 row. For example, with 4 rows, 3 are
        // selected.
        SQLQUEUE_add("delete  from 'dddfile' where id in (select dddfileid  from  'dddfile_info'where treps=23 limit (select count(*) from  'dddfile_info' where treps=23)-1)");
        SQLQUEUE_add("delete  from 'dddfile_info' where id in (select dddfileid  from  'dddfile_info'where treps=23 limit (select count(*) from  'dddfile_info' where treps=23)-1)");
    }

    // Reads the last successfully uploaded M file and checks whether a different vehicle was driven
    private void GetLastUploadedMFileAndAnaliseIt(String NumberPlate) {
        // If the OriginalFileSize read fails, 0 is passed to the decompression.
        int OriginalFileSize = 0;
        MSettings.DiffenerentVehiclewasused = false;
        // An empty plate leaves the flag false. A null plate throws here.
        if (NumberPlate.equals("")) return;
        byte[] file = null;
        Cursor cursor = db.rawQuery("SELECT FileType,OriginalFileSize,(select file from  'dddfile' where dddfileid=id) as file  FROM  'dddfile_info' where UploadWasSuccessful=1 and LastEvent=(SELECT date FROM  'Json_response') order by id desc limit 1;", null);
        if (cursor.moveToFirst()) {
            try {
                // When the latest uploaded file is not of type M, the method returns with the flag
                // still false.
                if (!cursor.getString(cursor.getColumnIndex("FileType")).equals("M")) {
                    cursor.close();
                    return;
                }
            } catch (Exception e) {
                MAccessories.myLogError(group, "1.GetLastUploadedMFileAndAnaliseIt Exception = " + e.getLocalizedMessage());
            }
            try {
                OriginalFileSize = cursor.getInt(cursor.getColumnIndex("OriginalFileSize"));
            } catch (Exception e) {
                MAccessories.myLogError(group, "2.GetLastUploadedMFileAndAnaliseIt Exception = " + e.getLocalizedMessage());
            }
            try {
                file = CCompressData.DecompessData(cursor.getBlob(cursor.getColumnIndex("file")), OriginalFileSize);
            } catch (Exception e) {
                MAccessories.myLogError(group, "3.GetLastUploadedMFileAndAnaliseIt Exception = " + e.getLocalizedMessage());
            }
        }
        cursor.close();
        // When no row matched, file is still null when it is passed here.
        MSettings.DiffenerentVehiclewasused = new MCreateDriverEventList(file, NumberPlate).WasDrivenDifferentVehicle;
        System.gc();
    }

    private void GetLastNumberplate() {
        // Reset first so that when no M row exists the result is an empty string. Otherwise it
        // takes the newest M row by id.
        MSettings.LastNumberplate = "";
        String SQL = "SELECT NumberPlate FROM 'dddfile_info' where FileType='M' order by id desc limit 1";
        myLog("GetLastNumberplate sql = " + SQL);
        Cursor cursor = db.rawQuery(SQL, null);
        if (cursor.moveToFirst()) {
            try {
                MSettings.LastNumberplate = cursor.getString(cursor.getColumnIndex("NumberPlate"));
            } catch (Exception e) {
                MAccessories.myLogError(group, "GetLastNumberplate Exception = " + e.getLocalizedMessage());
            }
        }
        cursor.close();
    }

    /**
     * The table is dropped and recreated before the durations are checked, so a call with all
     * three at 0 leaves it empty. A missing extra reads as 0, and 0 means that button is not
     * stored.
     */
    private void SaveCompensationButtonStatement(final Intent intent) {
        Thread cThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SQLQUEUE_add("DROP TABLE IF EXISTS 'Compensation_Buttons_Statement'");
                SQLQUEUE_add("CREATE TABLE IF NOT EXISTS 'Compensation_Buttons_Statement'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'NoButton' TINYINT(1)  NOT NULL DEFAULT (0), 'Duration' BIGINT NOT NULL DEFAULT(0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))");
                int StatementDuration1 = intent.getIntExtra("SaveCompensationButtonStatement_Duration1", 0);
                int StatementDuration2 = intent.getIntExtra("SaveCompensationButtonStatement_Duration2", 0);
                int StatementDuration3 = intent.getIntExtra("SaveCompensationButtonStatement_Duration3", 0);
                if (StatementDuration1 == 0 && StatementDuration2 == 0 && StatementDuration3 == 0)
                    return;
                if (StatementDuration1 != 0) {
                    String Sql = "insert into  'Compensation_Buttons_Statement' ('NoButton','Duration') values (1,@Duration)"
                            .replace("@Duration", String.valueOf(StatementDuration1));
                    myLog("SaveButtonstatement Sql = " + Sql);
                    SQLQUEUE_add(Sql);
                }
                if (StatementDuration2 != 0) {
                    String Sql = "insert into  'Compensation_Buttons_Statement' ('NoButton','Duration') values (2,@Duration)"
                            .replace("@Duration", String.valueOf(StatementDuration2));
                    myLog("SaveButtonstatement Sql = " + Sql);
                    SQLQUEUE_add(Sql);
                }
                if (StatementDuration3 != 0) {
                    String Sql = "insert into  'Compensation_Buttons_Statement' ('NoButton','Duration') values (3,@Duration)"
                            .replace("@Duration", String.valueOf(StatementDuration3));
                    myLog("SaveButtonstatement Sql = " + Sql);
                    SQLQUEUE_add(Sql);
                }
            }
        });

        cThread.start();
    }

    /**
     * Every stored row presses its compensation button. A NoButton outside 1 to 3, including the 0
     * used after a read failure, presses nothing.
     */
    private void GetCompensationButtonStatement() {
        Thread cThread = new Thread(new Runnable() {
            @Override
            public void run() {
                GetLastButtonStatement();
                String SQL = "SELECT NoButton,Duration FROM 'Compensation_Buttons_Statement'";
                int NoButton = 0;
                int Duration = 0;
                Cursor c = db.rawQuery(SQL, null);
                if (c.moveToFirst()) {
                    do {
                        if (ManageDDDDataBase_Is_Destroyed) return;
                        try {
                            NoButton = c.getInt(c.getColumnIndex("NoButton"));
                        } catch (Exception e) {
                            MAccessories.myLogError(group, "NoButton Exception = " + e.getLocalizedMessage());
                            NoButton = 0;
                        }
                        try {
                            Duration = c.getInt(c.getColumnIndex("Duration"));
                        } catch (Exception e) {
                            MAccessories.myLogError(group, "Duration Exception = " + e.getLocalizedMessage());
                        }
                        MCardCompensationHandler.CompensationType compensations = MCardCompensationHandler.CompensationType.Null;
                        switch (NoButton) {
                            case 1:
                                MToolWorker.PressButton_Compensation(MCardCompensationHandler.CompensationType.One);
                                break;
                            case 2:
                                MToolWorker.PressButton_Compensation(MCardCompensationHandler.CompensationType.Two);
                                break;
                            case 3:
                                MToolWorker.PressButton_Compensation(MCardCompensationHandler.CompensationType.Three);
                                break;
                        }
                    } while (c.moveToNext());
                    c.close();
                }
            }
        });
        cThread.start();
    }

    /**
     * The table is cleared by recreating it empty.
     */
    private void DeleteButtonstatement() {
        SQLQUEUE_add("DROP TABLE IF EXISTS 'Button_Statement'");
        SQLQUEUE_add("CREATE TABLE IF NOT EXISTS 'Button_Statement'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Button' CHAR(45) NOT NULL DEFAULT (''), 'Statement' CHAR(45) NOT NULL DEFAULT (''), 'Duration' BIGINT NOT NULL DEFAULT(0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))");
    }

    /**
     * Only the Selected state is stored. Any other state still leaves the table recreated and
     * empty.
     */
    private void SaveButtonstatement(final MCardRestInfoHandler.ButtonType Button, final MCardRestInfoHandler.ButtonStateType Statement, final Long Duration) {
        Thread cThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SQLQUEUE_add("DROP TABLE IF EXISTS 'Button_Statement'");
                SQLQUEUE_add("CREATE TABLE IF NOT EXISTS 'Button_Statement'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Button' CHAR(45) NOT NULL DEFAULT (''), 'Statement' CHAR(45) NOT NULL DEFAULT (''), 'Duration' BIGINT NOT NULL DEFAULT(0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))");
                if (!Statement.equals(MCardRestInfoHandler.ButtonStateType.Selected))
                    return;
                // Enum names are placed into quoted literals. Duration is written unquoted as a
                // number.
                String Sql = "Insert into 'Button_Statement' ('Button','Statement', 'Duration') VALUES ('@Button','@Statement', @Duration)"
                        .replace("@Button", Button.name())
                        .replace("@Statement", Statement.name())
                        .replace("@Duration", String.valueOf(Duration));
                myLog("SaveButtonstatement Sql = " + Sql);
                SQLQUEUE_add(Sql);
            }
        });

        cThread.start();
    }

}
