/*
 * Collects the SQLite database file name and the SQL text used against it as static strings:
 * create and drop statements for each table and index, column probes with matching ALTER upgrades,
 * inserts, selects and cleanup deletes. The class has no methods, so nothing here runs a
 * statement; code that executes them must first replace placeholder tokens such as @Name,
 * @Driverid, idsids or driver_id_, and must finish the open inserts ending in "Values (" with a
 * value list and closing parenthesis. Order matters across strings: an index needs its table, an
 * ALTER upgrade only succeeds after its probe has failed, and the dddfile blob deletes must read
 * dddfile_info before its rows go. Some strings hold several statements separated by semicolons,
 * and each of them has to be executed.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;

/**
 * Every member is static, so the class is used without an instance. The tables share conventions:
 * soft deletion through a Deleted flag or a Deleted_at timestamp, and CURRENT_TIMESTAMP defaults,
 * which SQLite fills with the current UTC time.
 */
public class MManageDDDDataBaseConstant {
    /**
     * Makes the combination of driver, staff, card statement, tachograph time, activity and source
     * unique in dynamic_events. This is what lets the replace into of Insert_dynamic_event
     * overwrite a repeated event instead of adding a second row. CREATE INDEX fails on a missing
     * table, so this must run after SQL_CREATE_dynamic_events. The differently cased column names
     * still match because SQLite identifiers are case-insensitive.
     */
    public static final String SQL_CREATE_dynamic_events_index = "Create Unique index if not exists 'dynamic_events_index' on 'dynamic_events' (Driver_id, Staff,Card_statement, Tachograph_time, Driver_activity, Source)";
    /**
     * Not final, unlike every other member, so code can change the database file name at runtime.
     * As a single static field, the new value is seen by every later reader in the process.
     */
    public static String DatabaseName="RenviRelMini.db3";
    public static final String Tablename = "RenviRel";
    /**
     * Stores file contents as one blob per row. dddfile_info.dddfileId holds the Id of a row here,
     * and the purge statements use that link to find the blob that belongs to an info row.
     */
    public static final String SQL_CREATE_dddfile="CREATE TABLE IF NOT EXISTS 'dddfile'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'file' Blob )";
    public static final String SQL_DROPTABLE_dddfile="DROP TABLE IF EXISTS 'dddfile'";
    /**
     * Every column is NOT NULL with a default, so inserts that name only a few columns still
     * succeed; for example, an unlisted FileType becomes 'C' and Extension becomes '.ddd'. Date
     * columns default to '0000-00-00 00:00:00', which as text sorts before any real timestamp, so
     * such rows come last under "order by cardwasread desc". ShouldUpload and Generation are
     * already in this definition, which is why their ALTER upgrades apply only to older tables.
     */
    public static final String SQL_CREATE_dddfile_info="CREATE TABLE IF NOT EXISTS 'dddfile_info'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'CardId' CHAR(22) NOT NULL DEFAULT (''), 'NumberPlate' CHAR(16) NOT NULL DEFAULT (''), 'VehicleHostCountryCode' INTEGER NOT NULL DEFAULT (24), 'DriverFirstName' VARCHAR(36)  NOT NULL   DEFAULT (''), 'DriverSureName' VARCHAR(36)  NOT NULL   DEFAULT (''), 'FileType' CHAR(1) NOT NULL DEFAULT ('C'), 'FileName' VARCHAR(64) NOT NULL DEFAULT (''), 'Extension' VARCHAR(32) NOT NULL DEFAULT ('.ddd'), 'OriginalFileSize' INTEGER NOT NULL DEFAULT (0), 'CardWasRead' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), 'FirstEvent' DateTime  NOT NULL  DEFAULT ('0000-00-00 00:00:00'), 'LastEvent' DateTime  NOT NULL  DEFAULT ('0000-00-00 00:00:00'), 'Treps' TINYINT(1) NOT NULL DEFAULT (0), 'UploadedTime' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), 'NoUploadAttemp' Integer NOT NULL DEFAULT (0), 'ShouldUpload' TINYINT(1) NOT NULL DEFAULT (0), 'UploadWasSuccessful' TINYINT(1) NOT NULL DEFAULT (0), 'UploadError' VARCHAR(20)  NOT NULL   DEFAULT (''), 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'Generation' TINYINT(1) NOT NULL DEFAULT (0), 'dddfileId' Integer NOT NULL DEFAULT (0))";
    /**
     * Open prefix: the caller appends nine values in the listed order, followed by the closing
     * parenthesis. String values need their own single quotes, since nothing here adds them.
     * Columns not listed, such as DriverFirstName and ShouldUpload, fall back to the table
     * defaults.
     */
    public static final String SQL_M_Insert_Into_dddfile_info="Insert into dddfile_info (CardId,NumberPlate,DriverSureName,FileType,FileName, OriginalFileSize, CardWasRead,dddfileId, Generation) Values (";
    /**
     * Uses the same nine columns as SQL_M_Insert_Into_dddfile_info plus UploadWasSuccessful and
     * UploadedTime, so eleven values must follow. Giving UploadWasSuccessful the value 1 makes the
     * row a candidate for SQL_SetDeleted_dddfile_info.
     */
    public static final String SQL_M_Insert_Into_downloaded_dddfile_info="Insert into dddfile_info (CardId,NumberPlate,DriverSureName,FileType,FileName, OriginalFileSize, CardWasRead,dddfileId, Generation, UploadWasSuccessful, UploadedTime) Values (";
    public static final String Insert_dddfile_info="INSERT INTO 'dddfile_info' (CardId, NumberPlate, VehicleHostCountryCode, DriverFirstName, DriverSureName, FileType, FileName, Extension, OriginalFileSize, CardWasRead, FirstEvent, LastEvent, Treps, ShouldUpload, dddfileId) VALUES ('@CardId', '@NumberPlate', @VehicleHostCountryCode, '@DriverFirstName', '@DriverSureName', '@FileType', '@FileName', '@Extension', @OriginalFileSize, '@CardWasRead', '@FirstEvent', '@LastEvent', @Treps, @ShouldUpload, @dddfileId)";
    /**
     * Records first name and ShouldUpload but not NumberPlate or FileType. Nine values follow in
     * this order, and FileType then takes its default 'C'.
     */
    public static final String SQL_Insert_Into_dddfile_info="Insert into dddfile_info (CardId,DriverFirstName,DriverSureName,FileName,OriginalFileSize, CardWasRead,ShouldUpload, dddfileId, Generation) Values (";
    /**
     * Eleven-value form of SQL_Insert_Into_dddfile_info, with UploadWasSuccessful and UploadedTime
     * added at the end.
     */
    public static final String SQL_Insert_Into_downloaded_dddfile_info="Insert into dddfile_info (CardId,DriverFirstName,DriverSureName,FileName,OriginalFileSize, CardWasRead,ShouldUpload, dddfileId, Generation, UploadWasSuccessful, UploadedTime) Values (";
    public static final String SQL_DROPTABLE_dddfile_info="DROP TABLE IF EXISTS 'dddfile_info'";
    /**
     * Returns one row with a single column named Numbers. count(*) yields 0 on an empty table
     * rather than no row, and rows flagged Deleted are included in the count.
     */
    public static final String GetNo_C_dddfile="SELECT count(*) Numbers FROM 'dddfile_info' where FileType='C'";
    /**
     * Holds two statements. The blobs are removed first because their ids come from the
     * dddfile_info rows that the second statement deletes; in the other order, the subquery would
     * find nothing and the blobs would remain. The executor has to run both statements, not only
     * the first.
     */
    public static final String SQL_Deleted_old_ddd_data="delete from dddfile where id  in (SELECT dddfileId FROM dddfile_info where deleted=1); delete from dddfile_info where deleted=1";
    /**
     * Flags uploaded rows for purging but spares the ten newest by cardwasread, counted over all
     * rows whether uploaded or not. Example: with 14 rows where the two newest failed to upload,
     * the 10 newest are kept, and only those of the 4 oldest with UploadWasSuccessful=1 get
     * deleted=1. Removal happens later through SQL_Deleted_old_ddd_data.
     */
    public static final String SQL_SetDeleted_dddfile_info="update dddfile_info set deleted=1 where UploadWasSuccessful=1 and  id not in (SELECT id FROM dddfile_info order by cardwasread desc limit 10)";
    /**
     * Selecting a column that does not exist raises an error. Running this on an older
     * dddfile_info therefore shows whether SQL_Update_dddfile_info is still needed.
     */
    public static final String SQL_CheckUpdate_dddfile_info="SELECT ShouldUpload FROM 'dddfile_info'";
    /**
     * Adding a column that already exists fails, so this belongs after the probe above has failed;
     * a table from SQL_CREATE_dddfile_info already has ShouldUpload. Rows already present receive
     * 0.
     */
    public static final String SQL_Update_dddfile_info="ALTER TABLE `dddfile_info` ADD COLUMN `ShouldUpload` TINYINT(1) NOT NULL DEFAULT (0)";
    /**
     * Same column probe as SQL_CheckUpdate_dddfile_info, applied to Generation.
     */
    public static final String SQL_CheckUpdate_dddfile_info_generation="SELECT Generation FROM 'dddfile_info'";
    /**
     * After this ALTER the column default is 1, so existing rows and later inserts that omit
     * Generation both get 1. A table created fresh by SQL_CREATE_dddfile_info defaults new rows to
     * 0 instead.
     */
    public static final String SQL_Update_dddfile_info_generation="ALTER TABLE `dddfile_info` ADD COLUMN `Generation` TINYINT(1) NOT NULL DEFAULT (1)";
    /**
     * Firmware images are stored as blobs with version, device_type and stability. New rows
     * default to device_type 'front001' and stability 'stable', and originallength is a separate
     * integer recorded beside the blob.
     */
    public static final String SQL_CREATE_device_firmware="CREATE TABLE IF NOT EXISTS 'device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'version' Char(32) NOT NULL DEFAULT (''),'device_type' Char(10) NOT NULL DEFAULT ('front001'), 'stability' Char(10) NOT NULL DEFAULT ('stable'), 'originallength' Integer NOT NULL DEFAULT (0), 'ChangingStatement' TINYINT(1) NOT NULL DEFAULT (0), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'firmware' Blob )";
    /**
     * Version records without a blob. Its stability default is 'alpha' rather than the 'stable'
     * used in device_firmware, so inserts that omit stability store different values in the two
     * tables.
     */
    public static final String SQL_CREATE_Check_device_firmware="CREATE TABLE IF NOT EXISTS 'Check_device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'version' Char(32) NOT NULL DEFAULT (''), 'device_type' Char(10) NOT NULL DEFAULT ('front001'), 'stability' Char(10) NOT NULL DEFAULT ('alpha'), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP))";
    /**
     * DROP TABLE IF EXISTS does nothing when the table is absent, so these resets can run on a
     * fresh database without raising an error.
     */
    public static final String SQL_DROPTABLE_device_firmware="Drop table IF EXISTS 'device_firmware'";
    public static final String SQL_DROPTABLE_Check_device_firmware="Drop table IF EXISTS 'Check_device_firmware'";
    /**
     * Settings are stored as Name/Content pairs in a table named config. Name has no unique
     * constraint, so two rows may share a Name, and SQL_Select_Settings then returns more than one
     * Content.
     */
    public static final String SQL_CREATE_setting="CREATE TABLE IF NOT EXISTS 'config'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Name' CHAR(45) NOT NULL DEFAULT (''), 'Content' CHAR(45) NOT NULL DEFAULT (''), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";
    public static final String SQL_DROPTABLE_setting="DROP TABLE IF EXISTS 'config'";
    public static final String SQL_Insert_Settings="Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
    /**
     * Removes matching rows outright, whereas the reads below only hide rows whose Deleted flag is
     * set.
     */
    public static final String SQL_Delete_Settings="Delete from 'config' where Name='@Name'";
    public static final String SQL_Replace_device_Settings="Replace into 'config' (Name,Content, Deleted) values ('device','CcCc',0)";

    /**
     * Lists live settings sorted by Name. Created holds the insertion time in UTC.
     */
    public static final String SQL_Get_Settings="SELECT Name, Content, Created  FROM  'config' where deleted=0 order by Name";
    /**
     * Returns no row when the name is missing or the row is flagged deleted, so callers must
     * handle an empty result.
     */
    public static final String SQL_Select_Settings="Select Content from  'config' where Name='@Name' and deleted=0";
    /**
     * Returns the newest Json_response date under the column name time, or no row at all when the
     * table is empty.
     */
    public static final String SQL_Get_Last_Stored_tachograph_time="Select date as time from Json_response order by date desc limit 1";
    /**
     * OperatorViewId is NOT NULL with no default, so every insert must supply it; the remaining
     * small integer columns default to 0.
     */
    public static final String SQL_CREATE_BasicCardView="CREATE TABLE IF NOT EXISTS 'BasicCardView'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, 'OperatorViewId' Integer NOT NULL, 'CardType' TinyInt(1) NOT NULL DEFAULT (0), 'HeaderTextId' TinyInt(1) NOT NULL DEFAULT (0), 'HeaderAddedTextId' TinyInt(1) NOT NULL DEFAULT (0), 'month' TinyInt(1) NOT NULL DEFAULT (0), 'day' TinyInt(1) NOT NULL DEFAULT (0), 'Time' TinyInt(2) NOT NULL DEFAULT (0), 'PerTime' TinyInt(2) NOT NULL DEFAULT (0), 'SuggestionTime' TinyInt(2) NOT NULL DEFAULT (0), 'FooterTextId' TinyInt(1) NOT NULL DEFAULT (0), 'fine' TinyInt(1) NOT NULL DEFAULT (0))";
    /**
     * Rows in the view tables point here through OperatorViewId, but only by value. No foreign key
     * or cascade is declared, so deleting a view row leaves its child rows in place.
     */
    public static final String SQL_CREATE_OperatorView="CREATE TABLE IF NOT EXISTS 'MOperatorView'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL,'BaseTime' BIGINT NOT NULL DEFAULT (0),'type_of_event_codeId' TinyInt(1) NOT NULL DEFAULT (0), 'wasuploaded' TinyInt(1) NOT NULL DEFAULT (0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP))";

    /**
     * One row of flags per view, all TinyInt defaulting to 0. OperatorViewId must be given.
     */
    public static final String SQL_CREATE_RestButtons="CREATE TABLE IF NOT EXISTS 'RestButtons'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, 'OperatorViewId' Integer NOT NULL, 'CardType' TinyInt(1) NOT NULL DEFAULT (0), 'Break15' TinyInt(1) NOT NULL DEFAULT (0), 'Break30' TinyInt(1) NOT NULL DEFAULT (0), 'Break45' TinyInt(1) NOT NULL DEFAULT (0), 'Rest9' TinyInt(1) NOT NULL DEFAULT (0), 'Rest93' TinyInt(1) NOT NULL DEFAULT (0), 'Rest11' TinyInt(1) NOT NULL DEFAULT (0), 'Rest24' TinyInt(1) NOT NULL DEFAULT (0), 'Rest45' TinyInt(1) NOT NULL DEFAULT (0), 'Rest45Value' TinyInt(1) NOT NULL DEFAULT (0))";
    /**
     * These lookup tables declare Id as Integer UNIQUE rather than as a primary key. Id may
     * therefore be NULL, several NULL ids can coexist, and SQLite keeps its own rowid alongside.
     */
    public static final String SQL_CREATE_CardType="CREATE TABLE IF NOT EXISTS 'CardType'( 'Id' Integer UNIQUE ,'Name' VarChar(30))";
    public static final String SQL_CREATE_HeaderText="CREATE TABLE IF NOT EXISTS 'HeaderText'( 'Id' Integer UNIQUE ,'Name' VarChar(30))";
    public static final String SQL_CREATE_HeaderStandardTexts="CREATE TABLE IF NOT EXISTS 'HeaderStandardTexts'( 'Id' Integer UNIQUE ,'Name' VarChar(30))";
    public static final String SQL_CREATE_type_of_event_code="CREATE TABLE IF NOT EXISTS 'Mtype_of_event_code'( 'Id' Integer UNIQUE ,'Name' VarChar(30))";
    /**
     * Button and Statement are free text of up to 45 characters, with no constraint linking them
     * to the lookup tables. Duration defaults to 0.
     */
    public static final String SQL_CREATE_Button_Statement="CREATE TABLE IF NOT EXISTS 'Button_Statement'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Button' CHAR(45) NOT NULL DEFAULT (''), 'Statement' CHAR(45) NOT NULL DEFAULT (''), 'Duration' BIGINT NOT NULL DEFAULT(0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";
    public static final String SQL_CREATE_CompensationView="CREATE TABLE IF NOT EXISTS 'CompensationView'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, 'OperatorViewId' Integer NOT NULL,  'DeadlineInDays' TinyInt(1) NOT NULL DEFAULT (0), 'Compensationtime' TinyInt(2) NOT NULL DEFAULT (0))";
    public static final String SQL_CREATE_ButtonStatements="CREATE TABLE IF NOT EXISTS 'ButtonStatements'( 'Id' Integer UNIQUE ,'Name' VarChar(30))";
    public static final String SQL_CREATE_Staff_Statement_Type="CREATE TABLE IF NOT EXISTS 'Staff_Statement_Type'( 'Id' Integer UNIQUE ,'Name' VarChar(30))";
    /**
     * Stores a button number rather than the Button text used in Button_Statement, together with a
     * Duration and a soft-delete flag.
     */
    public static final String SQL_CREATE_Compensation_Button_Statement="CREATE TABLE IF NOT EXISTS 'Compensation_Buttons_Statement'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'NoButton' TINYINT(1)  NOT NULL DEFAULT (0), 'Duration' BIGINT NOT NULL DEFAULT(0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";
    /**
     * Latitude, Longitude and Accuracy default to 0, so a row inserted without them reads as
     * position 0,0 rather than NULL.
     */
    public static final String SQL_CREATE_Location="CREATE TABLE IF NOT EXISTS 'Location' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, 'OperatorViewId' Integer NOT NULL, 'Time' BIGINT NOT NULL DEFAULT (0), 'Latitude' Double NOT NULL DEFAULT (0), 'Longitude' Double NOT NULL DEFAULT (0), 'Accuracy' Double NOT NULL DEFAULT (0))";
    public static final String SQL_CREATE_Location_Provider_Statement="CREATE TABLE IF NOT EXISTS 'Location_Provider_Statement' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, 'OperatorViewId' Integer NOT NULL, 'Time' BIGINT NOT NULL DEFAULT (0), 'Provider_Statement' TinyInt(1) NOT NULL DEFAULT (0))";
    /**
     * driver_id is CHAR(22), the same width used for driver and card ids in dddfile_info,
     * dynamic_events, subscription and subscriptions.
     */
    public static final String SQL_CREATE_Staff_Statement="CREATE TABLE IF NOT EXISTS 'Staff_Statement' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, 'OperatorViewId' Integer NOT NULL, 'driver_id' CHAR(22) NOT NULL DEFAULT (''), 'StaffStatement' TinyInt(1) NOT NULL DEFAULT (0))";
    public static final String SQL_CREATE_NoExtendedDrivingTime_NoReducedDailyRest="CREATE TABLE IF NOT EXISTS 'NoExtendedDrivingTime_NoReducedDailyRest'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, 'OperatorViewId' Integer NOT NULL, 'NoExtendedDrivingTime' TinyInt(1) NOT NULL DEFAULT (0), 'NoReducedDailyRest' TinyInt(1) NOT NULL DEFAULT (0))";
    /**
     * Has the same columns and defaults as the events table below but is a separate table.
     * Insert_event writes only to events, so storing rows here needs a statement of its own.
     */
    public static final String SQL_CREATE_Start_events="CREATE TABLE IF NOT EXISTS 'start_events' ('Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'event_code' TINYINT(2) NOT NULL DEFAULT (0), 'date' BIGINT NOT NULL DEFAULT(0), 'start_main' BIGINT NOT NULL DEFAULT(0),'dt' INTEGER NOT NULL DEFAULT(0), 'divided_daily_rest_b' TINYINT(1) NOT NULL DEFAULT (0), 'availability_time' INTEGER NOT NULL DEFAULT(0), 'break_history_next_break_time' INTEGER NOT NULL DEFAULT(0), 'break_history_next_next_minbreak' TINYINT(1) NOT NULL DEFAULT (0), 'continuously_driving' INTEGER NOT NULL DEFAULT(0), 'continuously_driving_night' INTEGER NOT NULL DEFAULT(0), 'napivezeteseiido' INTEGER NOT NULL DEFAULT(0), 'meghosszabbitott_napivezetesiido' INTEGER NOT NULL DEFAULT(0), 'heti_vezetesiido' INTEGER NOT NULL DEFAULT(0), 'ketheti_vezetesiido_paros' INTEGER NOT NULL DEFAULT(0), 'ketheti_vezetesiido_paratlan' INTEGER NOT NULL DEFAULT(0),'d_napi_pihenoido' INTEGER NOT NULL DEFAULT(0), 'oneday_rest' INTEGER NOT NULL DEFAULT(0), 'staff' TINYINT(1) NOT NULL DEFAULT (0), 'staff_d_napi_pihenoido' INTEGER NOT NULL DEFAULT(0), 'staff_oneday_rest' INTEGER NOT NULL DEFAULT(0), 'd_heti_pihenoido' INTEGER NOT NULL DEFAULT(0), 'lehetseges_meghosszabbitott_napivezetesiido_szama' TINYINT(1) NOT NULL DEFAULT (0), 'no_reduced_daily_rest' TINYINT(1) NOT NULL DEFAULT (0), 'no_reduced_weekly_rest_fortnight_odd' TINYINT(1) NOT NULL DEFAULT (0), 'no_weekly_rest_fortnight_odd' TINYINT(1) NOT NULL DEFAULT (0), 'no_reduced_weekly_rest_fortnight_even' TINYINT(1) NOT NULL DEFAULT (0), 'no_weekly_rest_fortnight_even' TINYINT(1) NOT NULL DEFAULT (0), 'ContinuouslyWorkingTime' INTEGER NOT NULL DEFAULT(0), 'BreakOfWork_Time' INTEGER NOT NULL DEFAULT(0), 'WasNightWork' TINYINT(1) NOT NULL DEFAULT (0), 'SumDailyWorkingTime' INTEGER NOT NULL DEFAULT(0),  'SumWeeklyWorkingTime' INTEGER NOT NULL DEFAULT(0), 'actual_dt' INTEGER NOT NULL DEFAULT(0), 'set_staff_off' TINYINT(1) NOT NULL DEFAULT (0), 'staff_off_time' BIGINT NOT NULL DEFAULT(0), 'staff_off_deadline' INTEGER NOT NULL DEFAULT(0),  'autoscope' TINYINT(1) NOT NULL DEFAULT (0), 'start_autoscope' BIGINT NOT NULL DEFAULT(0), 'last_statement_autoscope' TINYINT(2) NOT NULL DEFAULT (0), 'ferry_satement' TINYINT(1) NOT NULL DEFAULT (0), 'remained_no_ferry_interrupt' TINYINT(1) NOT NULL DEFAULT (0), 'remained_ferry_interrupt_time' INTEGER NOT NULL DEFAULT(0), 'CompensationTime1' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline1' BIGINT NOT NULL DEFAULT(0), 'CompensationDeadline1_9' INTEGER NOT NULL DEFAULT(0),  'CompensationRestTime1_9' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline1_11' INTEGER NOT NULL DEFAULT(0),  'CompensationRestTime1_11' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline1_24' INTEGER NOT NULL DEFAULT(0),  'CompensationRestTime1_24' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline1_45' INTEGER NOT NULL DEFAULT(0), 'CompensationRestTime1_45' INTEGER NOT NULL DEFAULT(0),  'CompensationTime2' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline2' BIGINT NOT NULL DEFAULT(0), 'CompensationDeadline2_9' INTEGER NOT NULL DEFAULT(0),  'CompensationRestTime2_9' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline2_11' INTEGER NOT NULL DEFAULT(0),  'CompensationRestTime2_11' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline2_24' INTEGER NOT NULL DEFAULT(0),  'CompensationRestTime2_24' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline2_45' INTEGER NOT NULL DEFAULT(0), 'CompensationRestTime2_45' INTEGER NOT NULL DEFAULT(0),  'CompensationTime3' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline3' BIGINT NOT NULL DEFAULT(0), 'CompensationDeadline3_9' INTEGER NOT NULL DEFAULT(0),  'CompensationRestTime3_9' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline3_11' INTEGER NOT NULL DEFAULT(0),  'CompensationRestTime3_11' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline3_24' INTEGER NOT NULL DEFAULT(0),  'CompensationRestTime3_24' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline3_45' INTEGER NOT NULL DEFAULT(0), 'CompensationRestTime3_45' INTEGER NOT NULL DEFAULT(0),  'WasStopWarningTime1' TINYINT(1) NOT NULL DEFAULT (0),  'WasStopWarningTime2' TINYINT(1) NOT NULL DEFAULT (0),  'WasStopWarning' TINYINT(1) NOT NULL DEFAULT (0),  'WasStartWarning' TINYINT(1) NOT NULL DEFAULT (0),  'FineWarningLevel' TINYINT(3) NOT NULL DEFAULT (0),  'manual_alarm' TINYINT(2) NOT NULL DEFAULT (0),  'manual_alarm_time' INTEGER NOT NULL DEFAULT (0),  'base_alarm_time' INTEGER NOT NULL DEFAULT (0),  'compensation1_alarm_time' INTEGER NOT NULL DEFAULT (0),  'compensation2_alarm_time' INTEGER NOT NULL DEFAULT (0),  'compensation3_alarm_time' INTEGER NOT NULL DEFAULT (0),  'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";

    public static final String SQL_CREATE_Prg_closed="CREATE TABLE IF NOT EXISTS `Prg_closed_@Driverid` ( id INTEGER PRIMARY KEY AUTOINCREMENT, type_of_res_of_day TEXT, start_work TIMESTAMP, stop_work TIMESTAMP, end_of_workday TIMESTAMP, end_rest TIMESTAMP, actual_dt INTEGER, rest_last INTEGER, number_of_reduced_daily_rest_of_week INTEGER, number_of_reduced_weekly_rest_of_fortnight INTEGER, number_of_weekly_rest_of_fortnight INTEGER, no_week_start INTEGER, no_week_start2 INTEGER, no_week_stop INTEGER, compensated_week INTEGER, staff BOOLEAN, divided BOOLEAN, driverhostcountry INTEGER, vehicleHostCountry INTEGER, startrestcountry INTEGER, international_transport_driver BOOLEAN, Used_law TEXT, LeaveResidenceOrOperationsCentre TIMESTAMP, no_reducedweeklyrest_in_abroad INTEGER, EndofWatching4WeeksBlock TIMESTAMP, created_at TIMESTAMP DEFAULT (datetime('now')) ); ";
    /**
     * A per-driver table built the same way as Prg_closed. UNIQUE(date) allows one row per date,
     * but because date may be NULL and SQLite treats NULLs as distinct, several rows without a
     * date can coexist.
     */
    public static final String SQL_CREATE_holidays="CREATE TABLE IF NOT EXISTS `holidays_@Driverid` ( `Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` DATETIME DEFAULT NULL, `type` CHAR (45) NOT NULL DEFAULT '', `ora` INTEGER DEFAULT (28800), `Created` DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP, UNIQUE (`date`) ); ";

    /**
     * Holds computed state rows. Insert_event fills every column except Id, Created and Deleted,
     * and DeleteOldEventLines trims the table down to its newest row.
     */
    public static final String SQL_CREATE_events="CREATE TABLE IF NOT EXISTS 'events' ('Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'event_code' TINYINT(2) NOT NULL DEFAULT (0), 'date' BIGINT NOT NULL DEFAULT(0), 'start_main' BIGINT NOT NULL DEFAULT(0),'dt' INTEGER NOT NULL DEFAULT(0), 'divided_daily_rest_b' TINYINT(1) NOT NULL DEFAULT (0), 'availability_time' INTEGER NOT NULL DEFAULT(0), 'break_history_next_break_time' INTEGER NOT NULL DEFAULT(0), 'break_history_next_next_minbreak' TINYINT(1) NOT NULL DEFAULT (0), 'continuously_driving' INTEGER NOT NULL DEFAULT(0), 'continuously_driving_night' INTEGER NOT NULL DEFAULT(0), 'napivezeteseiido' INTEGER NOT NULL DEFAULT(0), 'meghosszabbitott_napivezetesiido' INTEGER NOT NULL DEFAULT(0), 'heti_vezetesiido' INTEGER NOT NULL DEFAULT(0), 'ketheti_vezetesiido_paros' INTEGER NOT NULL DEFAULT(0), 'ketheti_vezetesiido_paratlan' INTEGER NOT NULL DEFAULT(0),'d_napi_pihenoido' INTEGER NOT NULL DEFAULT(0), 'oneday_rest' INTEGER NOT NULL DEFAULT(0), 'staff' TINYINT(1) NOT NULL DEFAULT (0), 'staff_d_napi_pihenoido' INTEGER NOT NULL DEFAULT(0), 'staff_oneday_rest' INTEGER NOT NULL DEFAULT(0), 'd_heti_pihenoido' INTEGER NOT NULL DEFAULT(0), 'lehetseges_meghosszabbitott_napivezetesiido_szama' TINYINT(1) NOT NULL DEFAULT (0), 'no_reduced_daily_rest' TINYINT(1) NOT NULL DEFAULT (0), 'no_reduced_weekly_rest_fortnight_odd' TINYINT(1) NOT NULL DEFAULT (0), 'no_weekly_rest_fortnight_odd' TINYINT(1) NOT NULL DEFAULT (0), 'no_reduced_weekly_rest_fortnight_even' TINYINT(1) NOT NULL DEFAULT (0), 'no_weekly_rest_fortnight_even' TINYINT(1) NOT NULL DEFAULT (0), 'ContinuouslyWorkingTime' INTEGER NOT NULL DEFAULT(0), 'BreakOfWork_Time' INTEGER NOT NULL DEFAULT(0), 'WasNightWork' TINYINT(1) NOT NULL DEFAULT (0), 'SumDailyWorkingTime' INTEGER NOT NULL DEFAULT(0),  'SumWeeklyWorkingTime' INTEGER NOT NULL DEFAULT(0), 'actual_dt' INTEGER NOT NULL DEFAULT(0), 'set_staff_off' TINYINT(1) NOT NULL DEFAULT (0), 'staff_off_time' BIGINT NOT NULL DEFAULT(0), 'staff_off_deadline' INTEGER NOT NULL DEFAULT(0),  'autoscope' TINYINT(1) NOT NULL DEFAULT (0), 'start_autoscope' BIGINT NOT NULL DEFAULT(0), 'last_statement_autoscope' TINYINT(2) NOT NULL DEFAULT (0), 'ferry_satement' TINYINT(1) NOT NULL DEFAULT (0), 'remained_no_ferry_interrupt' TINYINT(1) NOT NULL DEFAULT (0), 'remained_ferry_interrupt_time' INTEGER NOT NULL DEFAULT(0), 'CompensationTime1' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline1' BIGINT NOT NULL DEFAULT(0), 'CompensationDeadline1_9' INTEGER NOT NULL DEFAULT(0),  'CompensationRestTime1_9' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline1_11' INTEGER NOT NULL DEFAULT(0),  'CompensationRestTime1_11' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline1_24' INTEGER NOT NULL DEFAULT(0),  'CompensationRestTime1_24' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline1_45' INTEGER NOT NULL DEFAULT(0), 'CompensationRestTime1_45' INTEGER NOT NULL DEFAULT(0),  'CompensationTime2' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline2' BIGINT NOT NULL DEFAULT(0), 'CompensationDeadline2_9' INTEGER NOT NULL DEFAULT(0),  'CompensationRestTime2_9' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline2_11' INTEGER NOT NULL DEFAULT(0),  'CompensationRestTime2_11' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline2_24' INTEGER NOT NULL DEFAULT(0),  'CompensationRestTime2_24' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline2_45' INTEGER NOT NULL DEFAULT(0), 'CompensationRestTime2_45' INTEGER NOT NULL DEFAULT(0),  'CompensationTime3' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline3' BIGINT NOT NULL DEFAULT(0), 'CompensationDeadline3_9' INTEGER NOT NULL DEFAULT(0),  'CompensationRestTime3_9' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline3_11' INTEGER NOT NULL DEFAULT(0),  'CompensationRestTime3_11' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline3_24' INTEGER NOT NULL DEFAULT(0),  'CompensationRestTime3_24' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline3_45' INTEGER NOT NULL DEFAULT(0), 'CompensationRestTime3_45' INTEGER NOT NULL DEFAULT(0),  'WasStopWarningTime1' TINYINT(1) NOT NULL DEFAULT (0),  'WasStopWarningTime2' TINYINT(1) NOT NULL DEFAULT (0),  'WasStopWarning' TINYINT(1) NOT NULL DEFAULT (0),  'WasStartWarning' TINYINT(1) NOT NULL DEFAULT (0),  'FineWarningLevel' TINYINT(3) NOT NULL DEFAULT (0),  'manual_alarm' TINYINT(2) NOT NULL DEFAULT (0),  'manual_alarm_time' INTEGER NOT NULL DEFAULT (0),  'base_alarm_time' INTEGER NOT NULL DEFAULT (0),  'compensation1_alarm_time' INTEGER NOT NULL DEFAULT (0),  'compensation2_alarm_time' INTEGER NOT NULL DEFAULT (0),  'compensation3_alarm_time' INTEGER NOT NULL DEFAULT (0),  'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";

    /**
     * id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid, and an id can be
     * handed out again once the highest rows have been deleted.
     */
    public static  final String SQL_CREATE_Odometers="CREATE TABLE if not EXISTS `Odometers` (id INTEGER PRIMARY KEY, event_code VARCHAR (20), Numberplate VARCHAR (45), eventtime DATETIME, km INTEGER); ";
    /**
     * The unique key is eventtime alone, so a second reading at the same time is rejected even
     * when it has a different Numberplate.
     */
    public static final String SQL_CREATEIndex_Odometers="CREATE UNIQUE INDEX IF NOT EXISTS `Odometers_time` ON `Odometers` (eventtime);";
    /**
     * datetime('now', '-2 days') is UTC and is compared as text, so eventtime must be stored in
     * the same "YYYY-MM-DD HH:MM:SS" form for the cut-off to work. For example, a row 49 hours old
     * is deleted while one 47 hours old stays.
     */
    public static final String SQL_CREATE_Odometers_delete_old_events="delete from `Odometers` where eventtime< datetime('now', '-2 days'); ";
    /**
     * Stores response blobs with a date that defaults to the insert time.
     * SQL_Get_Last_Stored_tachograph_time and DeleteOldDynamicEvents both read this date.
     */
    public static final String SQL_CREATE_Json_request ="CREATE  TABLE IF NOT EXISTS 'Json_response'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
            "'date' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'originallength' Integer NOT NULL DEFAULT (0), " +
            "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'response' Blob )" ;

    /**
     * Both lastuploadtime and Created default to the insert time when a row omits them.
     */
    public static final String SQL_CREATE_vehiclelastreadanduploaded="CREATE TABLE IF NOT EXISTS 'vehiclelastreadanduploaded'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
            "'vehicleid' CHAR(20) NOT NULL DEFAULT (''), " +
            "'lastuploadtime' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP));" ;
    /**
     * Makes vehicleid unique, so the table keeps one row per vehicle. Inserting the same vehicleid
     * again fails unless the statement uses replace or another conflict clause.
     */
    public static final String SQL_CREATE_vehiclelastreadanduploaded_UNIQUE_INDEX="CREATE UNIQUE INDEX IF NOT EXISTS `vehicle_lastreadanduploaded`" +
            "on `vehiclelastreadanduploaded` (`vehicleid`)";
    public static final String SQL_DROPTABLE_vehiclelastreadanduploaded="Drop table IF EXISTS 'vehiclelastreadanduploaded'";
    /**
     * Counts only warnings whose Deleted_at is NULL, and an empty table gives 0. deleted_at
     * matches the Deleted_at column because SQLite column names are case-insensitive.
     */
    public static final String SQL_Get_No_Warning ="select count(*) as counted from `warning` where deleted_at is null";

    /**
     * Unlike vehiclelastreadanduploaded, this table has no unique index, so every recorded read
     * adds a row.
     */
    public static final String SQL_CREATE_VehicleWasRead_info="CREATE TABLE IF NOT EXISTS 'VehicleWasRead_info'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
            " 'NumberPlate' CHAR(16) NOT NULL DEFAULT (''), " +
            "'VehicleId' CHAR(32) NOT NULL DEFAULT (''), " +
            "'CardWasRead' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), " +
            "'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";
    public static final String SQL_DROPTABLE_VehicleWasRead_info="Drop table IF EXISTS 'VehicleWasRead_info'";

    /**
     * Drops the same Json_response table that SQL_CREATE_Json_request creates.
     */
    public static final String SQL_DROPTABLE_Json_request ="Drop table IF EXISTS 'Json_response'";
    public static final String SQL_DROPTABLE_tokeninfo ="Drop table IF EXISTS 'tokeninfo'";

    /**
     * Drops the AFSZ table, which SQL_CREATE_AFSZ creates further down.
     */
    public static final String SQL_DROPTABLE_AFSZ ="DROP TABLE IF EXISTS 'AFSZ'";
    public static final String SQL_DROPTABLE_BasicCardView ="DROP TABLE IF EXISTS 'BasicCardView'";
    public static final String SQL_DROPTABLE_CardType ="DROP TABLE IF EXISTS 'CardType'";
    public static final String SQL_DROPTABLE_HeaderText ="DROP TABLE IF EXISTS 'HeaderText'";
    public static final String SQL_DROPTABLE_HeaderStandardTexts ="DROP TABLE IF EXISTS 'HeaderStandardTexts'";
    public static final String SQL_DROPTABLE_OperatorView ="DROP TABLE IF EXISTS 'MOperatorView'";
    public static final String SQL_DROPTABLE_type_of_event_code ="DROP TABLE IF EXISTS 'Mtype_of_event_code'";
    public static final String SQL_DROPTABLE_ButtonStatements ="DROP TABLE IF EXISTS 'ButtonStatements'";
    public static final String SQL_DROPTABLE_RestButtons = "DROP TABLE IF EXISTS 'RestButtons'";
    public static final String SQL_DROPTABLE_Staff_Statement_Type = "DROP TABLE IF EXISTS 'Staff_Statement_Type'";
    public static final String SQL_DROPTABLE_CompensationView = "DROP TABLE IF EXISTS 'CompensationView'";
    public static final String SQL_DROPTABLE_Compensation_Button_Statement = "DROP TABLE IF EXISTS 'Compensation_Buttons_Statement'";
    public static final String SQL_DROPTABLE_NoExtendedDrivingTime_NoReducedDailyRest = "DROP TABLE IF EXISTS 'NoExtendedDrivingTime_NoReducedDailyRest'";
    public static final String SQL_DROPTABLE_Button_Statement = "DROP TABLE IF EXISTS 'Button_Statement'";
    public static final String SQL_DROPTABLE_Location = "DROP TABLE IF EXISTS 'Location'";
    public static final String SQL_DROPTABLE_Location_Provider_Statement = "DROP TABLE IF EXISTS 'Location_Provider_Statement'";
    public static final String SQL_DROPTABLE_Odometers = "DROP TABLE IF EXISTS 'Odometers'";
    public static final String SQL_DROPTABLE_Staff_Statement = "DROP TABLE IF EXISTS 'Staff_Statement'";
    public static final String SQL_DROPTABLE_Start_events = "DROP TABLE IF EXISTS 'start_events'";
    public static final String SQL_DROPTABLE_events = "DROP TABLE IF EXISTS 'events'";
    public static final String SQL_DROPTABLE_dynamic_events = "DROP TABLE IF EXISTS 'dynamic_events'";
    public static final String SQL_DROPTABLE_holidays = "DROP TABLE IF EXISTS 'holidays_@Driverid'";
    public static final String SQL_DROPTABLE_Prg_closed = "DROP TABLE IF EXISTS 'Prg_closed_@Driverid'";
    /**
     * idsids is replaced by a comma-separated id list; for example, "3,7,9" produces "where Id in
     * (3,7,9)". This marks rows as sent after Get_UnUploaded_DynamicEvents has returned them and
     * before SuccesfulUpdateDynamicEvents confirms them.
     */
    public static final String UpdateDynamicEvents ="Update 'dynamic_events' SET 'WasUploaded' =1 where Id in (idsids);";
    /**
     * Only rows carrying both upload flags are removed. A row that was sent but never confirmed
     * stays with WasUploaded=1, and Get_UnUploaded_DynamicEvents no longer returns it.
     */
    public static final String DeleteUploadedDynamicEvents ="delete from 'dynamic_events' where `WasUploaded`=1 and `SuccesfulUploaded`=1";
    /**
     * Removes events older than the date of one Json_response row. If Json_response is empty, the
     * subquery yields NULL, the comparison is never true, and nothing is deleted.
     */
    public static final String DeleteOldDynamicEvents ="delete from `dynamic_events` where `tachograph_time`< (select date from `Json_response` limit 1)";
    /**
     * Uses the same idsids substitution as UpdateDynamicEvents to set the confirmation flag on
     * those ids.
     */
    public static final String SuccesfulUpdateDynamicEvents ="Update 'dynamic_events' SET 'SuccesfulUploaded'=1 where Id in (idsids);";
    /**
     * Keeps only the row with the highest id; for example, ids 1 to 5 leave just 5. On an empty
     * table max(id) is NULL and nothing is deleted.
     */
    public static final String DeleteOldEventLines ="delete  from events where id<(select max(id) from events)";
    // Marks a card removal as deleted when both it and the following event come from the tachograph
    public static final String Delete_Dynamic_Events_CardRemoving ="DROP TABLE IF EXISTS 'RemovingTmp'; CREATE TABLE IF NOT EXISTS 'RemovingTmp' ('Id' Integer Primary Key AUTOINCREMENT " +
            "NOT NULL , 'Dynamic_Events_Id' Integer ); insert into  'RemovingTmp' ('Dynamic_Events_Id') select dy1.id as dynamic_events_id from dynamic_events dy1 join dynamic_events dy2 on " +
            "dy1.id+1=dy2.id where  dy1.driver_activity='CardRemoving' and dy1.source='T' and dy2.source='T'; update dynamic_events set deleted=1 where id in (select Dynamic_Events_Id from 'RemovingTmp' )";

    /**
     * Returns rows with wasuploaded=0 ordered by id, which is insertion order because Id uses
     * AUTOINCREMENT. Odometer, Numberplate and Source are not selected.
     */
    public static final String Get_UnUploaded_DynamicEvents ="select  Id, driver_id, staff, driver_type, slot_number, card_statement, tachograph_time, driver_activity  from  'dynamic_events' where wasuploaded=0 order by id;";

    /**
     * Source defaults to 'T', the value the card-removal cleanup checks. WasUploaded and
     * SuccesfulUploaded track the two upload steps, and UploadedTime defaults to the insert time.
     */
    public static final String SQL_CREATE_dynamic_events="CREATE TABLE IF NOT EXISTS 'dynamic_events'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
            "'driver_id' CHAR(22) NOT NULL DEFAULT (''), 'staff' TINYINT(1) NOT NULL DEFAULT (0)," +
            "'driver_type' TINYINT(1) NOT NULL DEFAULT (0), 'slot_number' TINYINT(1) NOT NULL DEFAULT (0)," +
            "'card_statement' TINYINT(1) NOT NULL DEFAULT (0),'Odometer' INTEGER NOT NULL DEFAULT (0)," +
            "'Numberplate'  CHAR(22) NOT NULL DEFAULT ('')," +
            "'tachograph_time' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'driver_activity' CHAR(20) NOT NULL DEFAULT ('')," +
            "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Source' CHAR(1)NOT NULL DEFAULT ('T'), " +
            "'WasUploaded' TINYINT(1) NOT NULL DEFAULT (0) ,'SuccesfulUploaded' TINYINT(1) NOT NULL DEFAULT (0) ,'UploadedTime' " +
            "DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +"'Deleted' TINYINT(1) NOT NULL DEFAULT (0));";

    public static final String Insert_dynamic_event ="replace into 'dynamic_events' ('driver_id','staff'," +
            "'driver_type', 'slot_number', 'card_statement', 'tachograph_time', 'driver_activity','Odometer'," +
            "'Numberplate', 'Source') values ('driver_id_',staff_,driver_type_,slot_number_,card_statement_," +
            "'tachograph_time_', 'driver_activity_',Odometer_,'Numberplate_','@Source')";
    /**
     * Open prefix naming 83 columns, which are every events column except Id, Created and Deleted,
     * in table order. The caller appends 83 comma-separated values and the closing parenthesis,
     * and SQLite rejects the insert if the value count differs.
     */
    public static final String Insert_event ="INSERT INTO 'events' ('event_code', 'date', 'start_main', " +
            "'dt', 'divided_daily_rest_b', 'availability_time', 'break_history_next_break_time',  'break_history_next_next_minbreak', " +
            "'continuously_driving', 'continuously_driving_night', 'napivezeteseiido', 'meghosszabbitott_napivezetesiido', 'heti_vezetesiido', " +
            "'ketheti_vezetesiido_paros', 'ketheti_vezetesiido_paratlan', 'd_napi_pihenoido', 'oneday_rest', 'staff', 'staff_d_napi_pihenoido', " +
            "'staff_oneday_rest', 'd_heti_pihenoido', 'lehetseges_meghosszabbitott_napivezetesiido_szama',  'no_reduced_daily_rest', " +
            "'no_reduced_weekly_rest_fortnight_odd', 'no_weekly_rest_fortnight_odd', 'no_reduced_weekly_rest_fortnight_even', 'no_weekly_rest_fortnight_even', " +
            "'ContinuouslyWorkingTime', 'BreakOfWork_Time', 'WasNightWork', 'SumDailyWorkingTime', 'SumWeeklyWorkingTime', 'actual_dt', 'set_staff_off', " +
            "'staff_off_time', 'staff_off_deadline', 'autoscope', 'start_autoscope', 'last_statement_autoscope', 'ferry_satement', 'remained_no_ferry_interrupt', " +
            "'remained_ferry_interrupt_time', 'CompensationTime1', 'CompensationDeadline1', 'CompensationDeadline1_9','CompensationRestTime1_9', 'CompensationDeadline1_11', " +
            "'CompensationRestTime1_11','CompensationDeadline1_24', 'CompensationRestTime1_24','CompensationDeadline1_45','CompensationRestTime1_45', " +
            "'CompensationTime2', 'CompensationDeadline2', 'CompensationDeadline2_9','CompensationRestTime2_9', 'CompensationDeadline2_11', " +
            "'CompensationRestTime2_11','CompensationDeadline2_24', 'CompensationRestTime2_24','CompensationDeadline2_45','CompensationRestTime2_45', " +
            "'CompensationTime3', 'CompensationDeadline3', 'CompensationDeadline3_9', 'CompensationRestTime3_9','CompensationDeadline3_11', " +
            "'CompensationRestTime3_11','CompensationDeadline3_24', 'CompensationRestTime3_24','CompensationDeadline3_45','CompensationRestTime3_45'," +
            "'WasStopWarningTime1','WasStopWarningTime2','WasStopWarning','WasStartWarning','FineWarningLevel','manual_alarm','manual_alarm_time','base_alarm_time','compensation1_alarm_time','compensation2_alarm_time','compensation3_alarm_time'" +
            "  ) values (";
    /**
     * last_insert_rowid() belongs to the connection, so this must run on the same connection
     * directly after the insert whose Id is wanted. It returns 0 if that connection has not
     * inserted anything.
     */
    public static final String GetLastInsertedId = "select last_insert_rowid() as id";

    /**
     * no_remained_showing starts at 2 for each row. A NULL Deleted_at marks a live row, the same
     * soft-delete convention the warning table uses.
     */
    public static final String SQL_CREATE_popupinformation="CREATE TABLE IF NOT EXISTS 'popupinformations'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
            " 'NameOfInformation' CHAR(45) NOT NULL DEFAULT (''), " +
            "no_remained_showing TINYINT (2) NOT NULL DEFAULT (2), " +
            "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'Deleted_at' DateTime DEFAULT (null)"
            + ")" ;
    public static final String SQL_DROPTABLE_popupinformation="DROP TABLE IF EXISTS 'popupinformations'";
    /**
     * Stores an intent name with up to two text parameters, all defaulting to an empty value.
     * Deleted is a 0/1 flag rather than a timestamp.
     */
    public static final String SQL_CREATE_start_improtant_intent="CREATE TABLE IF NOT EXISTS 'start_improtant_intent' ('Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'intent_name' CHAR(80) NOT NULL DEFAULT (''), 'parameter1' CHAR(80) NOT NULL DEFAULT (''), 'parameter2' CHAR(80) NOT NULL DEFAULT (''), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";
    public static final String SQL_DROPTABLE_start_improtant_intent="DROP TABLE IF EXISTS 'start_improtant_intent'";
    /**
     * Product is a small integer code. subscription_ends defaults to the insert time when it is
     * not supplied.
     */
    public static final String SQL_CREATE_subscription="CREATE TABLE IF NOT EXISTS 'subscription'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
            "'Driver_id' CHAR(22) NOT NULL DEFAULT (''), 'Product' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'subscription_ends' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";
    /**
     * Unique over driver, product and end time, so the same period cannot be stored twice, while a
     * new end time for the same product adds another row.
     */
    public static final String SQL_CREATE_subscription_index = "CREATE UNIQUE INDEX IF NOT EXISTS 'subscription_index' on 'subscription' (`Driver_id`, `Product`, `subscription_ends`)"          ;
    public static final String SQL_DROPTABLE_subscription = "Drop table IF EXISTS 'subscription'";

    /**
     * Holds a validity window per IMEI; starts_at and ends_at both default to the insert time.
     */
    public static final String SQL_CREATE_tokeninfo="CREATE TABLE IF NOT EXISTS 'tokeninfo'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
            "'IMEI' CHAR(22) NOT NULL DEFAULT (''), 'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'type' CHAR(20) NOT NULL DEFAULT (''), " +
            "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'comment' TEXT NOT NULL DEFAULT ('')" +
            ")";
    /**
     * Token_id is NOT NULL with no default, so every insert must supply it, and no foreign key
     * ties it to tokeninfo.
     */
    public static final String SQL_CREATE_subscriptions="CREATE TABLE IF NOT EXISTS 'subscriptions'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
            " 'Token_id' Integer NOT NULL, " +
            "'card_id' CHAR(22) NOT NULL DEFAULT (''), " +
            "'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'type' CHAR(20) NOT NULL DEFAULT (''), " +
            "'is_free' TINYINT(1) NOT NULL DEFAULT (0), " +
            " 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'comment' TEXT NOT NULL DEFAULT ('')" +
            ")";
    /**
     * Allows one row per card_id and ends_at pair; a second insert with the same pair fails unless
     * a conflict clause is used.
     */
    public static final String SQL_CREATE_subscriptions_index = "CREATE UNIQUE INDEX IF NOT EXISTS subscriptions_index on subscriptions (card_id, ends_at)"          ;
    public static final String SQL_DROPTABLE_subscriptions="Drop table IF EXISTS 'subscriptions'";
    /**
     * Mixes backquoted and single-quoted column names, both of which SQLite accepts as
     * identifiers. language defaults to 'hu' and voice to 0.
     */
    public static final String SQL_CREATE_YoutubeSwitcher="CREATE TABLE IF NOT EXISTS 'YoutubeSwitcher'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL," +
            " `name` varchar(45) NOT NULL DEFAULT '', " +
            "`link` varchar(45) NOT NULL DEFAULT '', " +
            "`language` varchar(5) NOT NULL DEFAULT 'hu', " +
            " `voice` tinyint(1) NOT NULL DEFAULT '0', " +
            " `deleted` tinyint(1) NOT NULL DEFAULT '0'," +
            "'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "`type` varchar(255) DEFAULT NULL)";
    /**
     * id is a rowid alias, purchaseTime is stored as TEXT, and the raw record goes into Json.
     * uploaded and acknowledged start at 0, and a NULL deleted_at marks a live row.
     */
    public static final String SQL_CREATE_GooglePurchase="CREATE TABLE IF NOT EXISTS GooglePurchase (id INTEGER PRIMARY KEY," +
            "orderId TEXT,packageName TEXT,productId TEXT,purchaseTime TEXT,purchaseState INT DEFAULT (0),purchaseToken TEXT," +
            "autoRenewing  TINYINT(1) NOT NULL DEFAULT (0), acknowledged  TINYINT(1) NOT NULL DEFAULT (0),Json TEXT," +
            "uploaded  TINYINT(1) NOT NULL DEFAULT (0),deleted_at DATETIME,created_at DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP) );";
    /**
     * Stores a language-tagged document as a blob; AFSZ below has the identical layout.
     */
    public static final String SQL_CREATE_GDPR="CREATE TABLE IF NOT EXISTS 'GDPR'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL,'language' CHAR(10) NOT NULL DEFAULT (''),  " +
            "'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'file' Blob " +
            ")";
    public static final String SQL_CREATE_AFSZ="CREATE TABLE IF NOT EXISTS 'AFSZ'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL,'language' CHAR(10) NOT NULL DEFAULT (''),  " +
            "'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'file' Blob " +
            ")";

    public static final String SQL_DROPTABLE_GDPR="DROP TABLE IF EXISTS 'GDPR'";
    public static final String SQL_DROPTABLE_Products="DROP TABLE IF EXISTS 'Products'";
    public static final String SQL_DROPTABLE_Productvariations="DROP TABLE IF EXISTS 'Productvariations'";
    public static final String SQL_DROPTABLE_GooglePurchase="Drop table IF EXISTS 'GooglePurchase'";
    public static final String SQL_DROPTABLE_YoutubeSwitcher="DROP TABLE IF EXISTS 'YoutubeSwitcher'";
    /**
     * Uses the same Name/Content/Deleted layout as config, with Content declared up to 120
     * characters.
     */
    public static final String SQL_CREATE_webshopuser="CREATE TABLE if not exists `webshopuser` (Id INTEGER " +
            "PRIMARY KEY AUTOINCREMENT NOT NULL, Name CHAR (45) NOT NULL DEFAULT (''), Content VARCHAR (120) NOT NULL DEFAULT (''), Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), Deleted TINYINT (1) NOT NULL DEFAULT (0) );";
    /**
     * Each warning carries a priority, a deadline, a frequency in days and a remaining count that
     * starts at 10. SQL_Get_No_Warning counts the rows whose Deleted_at is NULL.
     */
    public static final String SQL_Create_warning="CREATE TABLE IF NOT EXISTS `warning`( Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name_of_case CHAR (45) NOT NULL DEFAULT (''), priority TINYINT (2) NOT NULL DEFAULT (0),warningtime DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), deadline DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), frequency_day INTEGER NOT NULL DEFAULT (1), no_remained_warning TINYINT (2) NOT NULL DEFAULT (10), Created_at  DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), Deleted_at DATETIME DEFAULT (null));";
    public static final String SQL_DROPTABLE_warning="DROP TABLE IF EXISTS 'warning'";
    public static final String SQL_Insert_webshopuser="Insert into 'webshopuser' (Name, Content, Deleted) values ('@Name','@Content', 0)";
    public static final String SQL_DROPTABLE_webshopuser="DROP TABLE IF EXISTS 'webshopuser'";
    public static final String SQL_DROPTABLE_iCalUID_Operations="DROP TABLE IF EXISTS 'iCalUID_Operations'";
    /**
     * Type defaults to 'Create' and is declared as five characters, but SQLite does not enforce
     * CHAR or VARCHAR lengths in any of these tables.
     */
    public static final String SQL_CREATE_iCalUID_Operations="create table if not EXISTS `iCalUID_Operations` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`iCalUID` CHAR(20) NOT NULL " +
            " DEFAULT ('') , `Type` CHAR (5) NOT NULL DEFAULT ('Create'),`Created_at` DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            " `Deleted_at` DATETIME DEFAULT (NULL));";
    /**
     * Unique on (iCalUID, Deleted_at). Because NULLs never collide in a SQLite unique index, any
     * number of live rows with a NULL Deleted_at may share an iCalUID; only soft-deleted rows with
     * the same timestamp conflict.
     */
    public static final String SQL_CREATE_iCalUID_Operations_Index="CREATE UNIQUE INDEX IF NOT EXISTS `iCalUID_Operations_iCalUID` ON " +
            "`iCalUID_Operations` (iCalUID,Deleted_at);";
    /**
     * Birthday, LastUploadTime, Deadline and iCalUID may be NULL, and VuGeneration defaults to 1.
     */
    public static final String SQL_CREATE_Diary="CREATE TABLE IF NOT EXISTS `Diary` (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, CardId CHAR (45)   NOT NULL DEFAULT (''), " +
            "SureName CHAR (45)   NOT NULL DEFAULT (''), FirstName CHAR (45) NOT NULL DEFAULT (''), Birthday DATETIME  DEFAULT(null), " +
            "CaseOfEvent CHAR (45) NOT NULL DEFAULT (''), VuGeneration TINYINT(1) NOT NULL DEFAULT (1),  " +
            "LastUploadTime DATETIME DEFAULT(null), Deadline DATETIME DEFAULT(null),`iCalUID` CHAR(20) DEFAULT (null), " +
            "Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), Deleted TINYINT (1) NOT NULL DEFAULT (0));" ;
    /**
     * The key covers CardId, CaseOfEvent and SureName. Deadline is not a key column, so one card,
     * case and surname can hold only one entry whatever its deadline.
     */
    public static final String SQL_CREATE_Diary_Index="CREATE UNIQUE INDEX IF NOT EXISTS `DiaryCardidCaseofeventDeadline` ON " +
            "`Diary` (CardId,CaseOfEvent,SureName);";
    /**
     * Adds iCalUID to Diary tables created without it. SQL_CheckUpdate_iCalUID_Diary fails on such
     * a table; a table from SQL_CREATE_Diary already has the column, so this ALTER would fail
     * there.
     */
    public static final String SQL_Update_iCalUID_Diary="ALTER TABLE `Diary` ADD COLUMN `iCalUID` CHAR(20) DEFAULT (null)";
    /**
     * Removes info rows created more than two months ago, but only while the table holds over 20
     * rows. The count covers the whole table, not each row, so with 25 rows of which 8 are old,
     * all 8 go and 17 remain. The age check uses UTC through datetime('now').
     */
    public static final String SQL_deleted_from_dddfile_info="delete from dddfile_info where id in (select id" +
            " from dddfile_info where  datetime(created_at,'+2 month')<datetime('now') and (select count(*) from dddfile_info)>20)";
    /**
     * Must run before SQL_deleted_from_dddfile_info because it reads dddfileId from the info rows
     * that statement removes. Once those rows are gone, or the count has dropped to 20 or fewer,
     * this matches nothing.
     */
    public static final String SQL_deleted_from_dddfile="delete from dddfile where id in (select dddfileId" +
            " from dddfile_info where  datetime(created_at,'+2 month')<datetime('now') and (select count(*) from dddfile_info)>20)";
    public static final String SQL_DROPTABLE_Diary="DROP TABLE IF EXISTS `Diary`";
    /**
     * Fails only when the column is missing. An empty Diary still succeeds, and limit 1 stops
     * after the first row.
     */
    public static final String SQL_CheckUpdate_iCalUID_Diary ="select  iCalUID from `Diary` limit 1";
    public static final String SQL_Create_banksenabled="CREATE TABLE IF NOT EXISTS `banksenabled`(" +
            " Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ENABLEDBANK CHAR (45) NOT NULL DEFAULT (''));";
    /**
     * SQLite derives column affinity from the declared type text; Intergher contains INT, so
     * no_month and Quantity get integer affinity like the other integer columns.
     */
    public static final String SQL_Create_Products="CREATE TABLE If NOT EXISTS `Products`(" +
            "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, item_id INTEGER NOT NULL DEFAULT (0), itemtype VARCHAR (20) NOT NULL DEFAULT (''), paymentGroup VARCHAR (20) NOT NULL DEFAULT (''), item_name VARCHAR (100) NOT NULL DEFAULT (''), price_exclude_vat_huf Double NOT NULL DEFAULT (0), price_exclude_vat Double NOT NULL DEFAULT (0), no_month Intergher NOT NULL DEFAULT (0),  Quantity Intergher NOT NULL DEFAULT (0));";
    /**
     * product_id links a variation to a product by value only, with no foreign key.
     */
    public static final String SQL_Create_Productvariations="CREATE TABLE If NOT EXISTS `Productvariations` (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, product_id INTEGER NOT NULL DEFAULT (0), item_id INTEGER NOT NULL DEFAULT (0), price_exclude_vat_huf DOUBLE NOT NULL DEFAULT (0), price_exclude_vat DOUBLE NOT NULL DEFAULT (0), no_month INTERGHER NOT NULL DEFAULT (0));";
    public static final String SQL_DROPTABLE_banksenabled="DROP TABLE IF EXISTS 'banksenabled'";
    public static final String SQL_DROPTABLE_national_holidays = "DROP TABLE IF EXISTS 'national_holidays'";
    /**
     * UNIQUE(nation, modifiedday) allows one entry per nation and day, but rows with a NULL
     * modifiedday never conflict. nation defaults to 24 and dayofnoofweek to 8.
     */
    public static final String SQL_CREATE_national_holidays="CREATE TABLE IF NOT EXISTS `national_holidays` (" +
            "`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nation` TINYINT(3) NOT NULL DEFAULT (24), " +
            "`modifiedday` DATETIME DEFAULT (NULL), `dayofnoofweek` TINYINT(1) NOT NULL DEFAULT (8), " +
            "Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), Deleted TINYINT(1) NOT NULL DEFAULT (0)," +
            "UNIQUE (`nation`, `modifiedday`));";

    public static final String SQL_DROPTABLE_imi_declarations = "DROP TABLE IF EXISTS 'imi_declarations'";

    /**
     * id is INTEGER PRIMARY KEY without AUTOINCREMENT, so inserts may supply their own id. The
     * declaration blob is stored next to original_declaration_size, and declaration_does_not_exsit
     * is a nullable timestamp.
     */
    public static final String SQL_CREATE_imi_declarations = "CREATE TABLE IF NOT EXISTS `imi_declarations` (" +
            " id INTEGER PRIMARY KEY NOT NULL," +
            " pdf_id INTEGER DEFAULT NULL," +
            " countryId CHAR (2) NOT NULL," +
            " startDate DATETIME DEFAULT NULL," +
            " endDate DATETIME DEFAULT NULL," +
            " Lang CHAR (2) NOT NULL, original_declaration_size INTEGER DEFAULT NULL," +
            " declaration BLOB," +
            " created_at DATETIME DEFAULT (CURRENT_TIMESTAMP)," +
            " updated_at DATETIME DEFAULT (CURRENT_TIMESTAMP)," +
            " deleted_at DATETIME DEFAULT NULL," +
            " declaration_does_not_exsit DATETIME DEFAULT NULL," +
            " NumberPlate VARCHAR (45) NOT NULL);";
    /**
     * Allows one declaration per countryId, Lang and NumberPlate; another insert with the same
     * three values conflicts.
     */
    public static final String SQL_CREATEIndex_imi_declarations="CREATE UNIQUE INDEX IF NOT EXISTS `imi_declarations_unique_index`" +
            " ON  `imi_declarations` (countryId,Lang,NumberPlate);" ;

    /**
     * Caches voice blobs. language, gender and speaking_rate default to 'en', 'female' and 10.
     */
    public static final String SQL_CREATE_text_to_speech=
            "CREATE TABLE  if not EXISTS `text_to_speech` (Id INTEGER PRIMARY KEY AUTOINCREMENT" +
                    " NOT NULL,language CHAR (3) NOT NULL DEFAULT ('en')," +
                    "gender CHAR (6) DEFAULT ('female') NOT NULL," +
                    "speaking_rate INTEGER DEFAULT (10) NOT NULL," +
                    "text TEXT DEFAULT hello NOT NULL," +
                    "deleted_at DATETIME," +
                    "voice BLOB);";
    /**
     * Unique on text, language, gender and speaking_rate, so each combination holds a single voice
     * blob.
     */
    public static final String SQL_CREATEIndex_text_to_speech="CREATE UNIQUE INDEX IF NOT EXISTS `text_to_spech_index` ON `text_to_speech` (text,language,gender,speaking_rate);";
    public static final String SQL_DROPTABLE_text_to_speech="DROP TABLE IF EXISTS 'text_to_speech'";
    /**
     * Each blob is stamped with ddd_time, which defaults to the insert time in UTC.
     */
    public static final String SQL_CREATE_rowdata=
            "CREATE TABLE if not EXISTS `rowdata`(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "'ddd_time' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                    "file BLOB, " +
                    "'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP));";
    public static final String SQL_DROPTABLE_rowdata="DROP TABLE IF EXISTS 'rowdata'";
    /**
     * Records a Fine_type per date; both date and created_at default to the insert time.
     */
    public static final String SQL_CREATE_said_infringement=
            "CREATE TABLE IF NOT EXISTS `said_infringement` (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` DATETIME DEFAULT (CURRENT_TIMESTAMP) NOT NULL, " +
                    "`Fine_type` VARCHAR (60) NOT NULL DEFAULT (''), `created_at` DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP)); ";
    /**
     * A plain, non-unique index on (date, Fine_type). It speeds lookups by date and type but
     * allows the same pair to be stored more than once.
     */
    public static final String SQL_CREATEIndex_said_infringement="CREATE  INDEX IF NOT EXISTS `said_infringement_index` ON `said_infringement` (date,Fine_type);";
    public static final String SQL_DROPTABLE_said_infringement="DROP TABLE IF EXISTS 'said_infringement'";
}
