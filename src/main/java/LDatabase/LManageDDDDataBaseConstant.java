/*
 * Collects SQL statement texts for one SQLite database as public static final String constants,
 * and nothing here executes them. Most tables come as a CREATE TABLE IF NOT EXISTS and DROP TABLE
 * IF EXISTS pair. Unique indexes and the ALTER TABLE ADD COLUMN steps for dddfile_info can only
 * run after the tables they touch exist. Other constants are incomplete as written: they carry
 * tokens such as idsids, @Name or CcCc, or end in an open value list, so their values reach them
 * as text. Status columns link the statements into flows: dddfile_info rows move through
 * UploadWasSuccessful values 0, 1 and 2, dynamic_events rows through WasUploaded and
 * SuccesfulUploaded flags, and config rows are upserted by REPLACE through a unique index on Name.
 */
package LDatabase;

/**
 * DATABASE SELECTOR, INSERT, CREATE, UPDATE, DELETE STATMENTS.
 * THIS CLASS WILL BE HELPING FOR THE DDDDataBase MANAGING.
 */
public class LManageDDDDataBaseConstant {
    /**
     * Base name of the database. DatabaseName near the end is this same text with ".db3" appended,
     * but the two are separate literals, so a rename has to touch both.
     */
    public static final String Tablename = "RenviRel";

    /**
     * Reads dynamic_events rows not yet sent, lowest Id first. SQLite matches column names without
     * regard to case, so wasuploaded here is the WasUploaded column from
     * SQL_CREATE_dynamic_events. Only the eight listed columns come back; Odometer, Numberplate
     * and Source are not selected.
     */
    public static final String Get_UnUploaded_DynamicEvents = "select  Id, driver_id, staff, driver_type, slot_number, card_statement, tachograph_time, driver_activity  from  'dynamic_events' where wasuploaded=0 order by id;";
    /**
     * Sets the first of two upload flags for a group of rows. Executed unchanged, idsids inside IN
     * (...) would be read as a column name, so the ids go into the text, e.g. "Id in (4,5,9)".
     */
    public static final String UpdateDynamicEvents = "Update 'dynamic_events' SET 'WasUploaded' =1 where Id in (idsids);";
    /**
     * Sets the second flag, using the same idsids substitution. A row can hold WasUploaded=1 with
     * SuccesfulUploaded=0, which keeps it out of both the unuploaded select and the delete below.
     */
    public static final String SuccesfulUpdateDynamicEvents = "Update 'dynamic_events' SET 'SuccesfulUploaded'=1 where Id in (idsids);";
    /**
     * Removes only rows with both flags at 1. For example, rows with flags (1,1), (1,0) and (0,0)
     * lose only the first and leave the last two in place.
     */
    public static final String DeleteUploadedDynamicEvents = "delete from 'dynamic_events' where WasUploaded=1 and SuccesfulUploaded=1";


    /**
     * Create section.
     */

    public static final String SQL_CREATE_HeaderText = "CREATE TABLE IF NOT EXISTS 'HeaderText'( 'Id' Integer UNIQUE ,'Name' VarChar(30))";

    /**
     * Every CREATE in this class uses IF NOT EXISTS, so a changed column list reaches an existing
     * database only after the matching DROP runs first, and that DROP discards the stored rows.
     */
    public static final String SQL_DROPTABLE_HeaderText = "DROP TABLE IF EXISTS 'HeaderText'";

    /**
     * In these small Id/Name tables, Id is UNIQUE rather than a primary key. SQLite therefore
     * assigns no Id on its own and accepts several rows whose Id is NULL. VarChar(30) sets no
     * length limit in SQLite.
     */
    public static final String SQL_CREATE_HeaderStandardTexts = "CREATE TABLE IF NOT EXISTS 'HeaderStandardTexts'( 'Id' Integer UNIQUE ,'Name' VarChar(30))";

    public static final String SQL_DROPTABLE_HeaderStandardTexts = "DROP TABLE IF EXISTS 'HeaderStandardTexts'";

    public static final String SQL_CREATE_CardType = "CREATE TABLE IF NOT EXISTS 'CardType'( 'Id' Integer UNIQUE ,'Name' VarChar(30))";

    public static final String SQL_DROPTABLE_CardType = "DROP TABLE IF EXISTS 'CardType'";

    public static final String SQL_CREATE_Staff_Statement_Type = "CREATE TABLE IF NOT EXISTS 'Staff_Statement_Type'( 'Id' Integer UNIQUE ,'Name' VarChar(30))";

    public static final String SQL_DROPTABLE_Staff_Statement_Type = "DROP TABLE IF EXISTS 'Staff_Statement_Type'";

    /**
     * The constant is named type_of_event_code, but the table it creates and drops is
     * 'Mtype_of_event_code', so queries have to use the M-prefixed name.
     */
    public static final String SQL_CREATE_type_of_event_code = "CREATE TABLE IF NOT EXISTS 'Mtype_of_event_code'( 'Id' Integer UNIQUE ,'Name' VarChar(30))";

    public static final String SQL_DROPTABLE_type_of_event_code = "DROP TABLE IF EXISTS 'Mtype_of_event_code'";

    public static final String SQL_CREATE_ButtonStatements = "CREATE TABLE IF NOT EXISTS 'ButtonStatements'( 'Id' Integer UNIQUE ,'Name' VarChar(30))";

    public static final String SQL_DROPTABLE_ButtonStatements = "DROP TABLE IF EXISTS 'ButtonStatements'";

    /**
     * This table and the view tables after it carry OperatorViewId with no declared foreign key.
     * SQLite neither checks that the matching MOperatorView row exists nor removes these rows when
     * that row goes.
     */
    public static final String SQL_CREATE_NoExtendedDrivingTime_NoReducedDailyRest = "CREATE TABLE IF NOT EXISTS 'NoExtendedDrivingTime_NoReducedDailyRest'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, 'OperatorViewId' Integer NOT NULL, 'NoExtendedDrivingTime' TinyInt(1) NOT NULL DEFAULT (0), 'NoReducedDailyRest' TinyInt(1) NOT NULL DEFAULT (0))";

    public static final String SQL_DROPTABLE_NoExtendedDrivingTime_NoReducedDailyRest = "DROP TABLE IF EXISTS 'NoExtendedDrivingTime_NoReducedDailyRest'";

    /**
     * TinyInt(1) and TinyInt(2) give INTEGER affinity in SQLite, and the number in parentheses
     * limits nothing, so for example 'Time' can hold 5000.
     */
    public static final String SQL_CREATE_BasicCardView = "CREATE TABLE IF NOT EXISTS 'BasicCardView'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, 'OperatorViewId' Integer NOT NULL, 'CardType' TinyInt(1) NOT NULL DEFAULT (0), 'HeaderTextId' TinyInt(1) NOT NULL DEFAULT (0), 'HeaderAddedTextId' TinyInt(1) NOT NULL DEFAULT (0), 'month' TinyInt(1) NOT NULL DEFAULT (0), 'day' TinyInt(1) NOT NULL DEFAULT (0), 'Time' TinyInt(2) NOT NULL DEFAULT (0), 'PerTime' TinyInt(2) NOT NULL DEFAULT (0), 'SuggestionTime' TinyInt(2) NOT NULL DEFAULT (0), 'FooterTextId' TinyInt(1) NOT NULL DEFAULT (0), 'fine' TinyInt(1) NOT NULL DEFAULT (0))";

    public static final String SQL_DROPTABLE_BasicCardView = "DROP TABLE IF EXISTS 'BasicCardView'";

    /**
     * Stores ten flag-like columns, each defaulting to 0, for each OperatorViewId and CardType.
     */
    public static final String SQL_CREATE_RestButtons = "CREATE TABLE IF NOT EXISTS 'RestButtons'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, 'OperatorViewId' Integer NOT NULL, 'CardType' TinyInt(1) NOT NULL DEFAULT (0), 'Break15' TinyInt(1) NOT NULL DEFAULT (0), 'Break30' TinyInt(1) NOT NULL DEFAULT (0), 'Break45' TinyInt(1) NOT NULL DEFAULT (0), 'Rest9' TinyInt(1) NOT NULL DEFAULT (0), 'Rest93' TinyInt(1) NOT NULL DEFAULT (0), 'Rest11' TinyInt(1) NOT NULL DEFAULT (0), 'Rest24' TinyInt(1) NOT NULL DEFAULT (0), 'Rest45' TinyInt(1) NOT NULL DEFAULT (0), 'Rest45Value' TinyInt(1) NOT NULL DEFAULT (0))";

    public static final String SQL_DROPTABLE_RestButtons = "DROP TABLE IF EXISTS 'RestButtons'";

    public static final String SQL_CREATE_CompensationView = "CREATE TABLE IF NOT EXISTS 'CompensationView'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, 'OperatorViewId' Integer NOT NULL,  'DeadlineInDays' TinyInt(1) NOT NULL DEFAULT (0), 'Compensationtime' TinyInt(2) NOT NULL DEFAULT (0))";

    public static final String SQL_DROPTABLE_CompensationView = "DROP TABLE IF EXISTS 'CompensationView'";

    /**
     * Parent of the OperatorViewId tables above. Created defaults to CURRENT_TIMESTAMP, which
     * SQLite stores as UTC text in the form 'YYYY-MM-DD HH:MM:SS'.
     */
    public static final String SQL_CREATE_OperatorView = "CREATE TABLE IF NOT EXISTS 'MOperatorView'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL,'BaseTime' BIGINT NOT NULL DEFAULT (0),'type_of_event_codeId' TinyInt(1) NOT NULL DEFAULT (0), 'wasuploaded' TinyInt(1) NOT NULL DEFAULT (0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP))";

    public static final String SQL_DROPTABLE_OperatorView = "DROP TABLE IF EXISTS 'MOperatorView'";

    /**
     * The index names dynamic_events, so it can only be created after SQL_CREATE_dynamic_events
     * has run. Creating it fails if existing rows already repeat one of these six-column keys.
     * Once it exists, inserting a second row with the same driver, staff, card statement,
     * tachograph time, activity and Source raises a constraint error. Odometer and Numberplate are
     * not part of the key.
     */
    public static final String SQL_CREATE_dynamic_events_index = "Create Unique index if not exists 'dynamic_events_index' on 'dynamic_events' (Driver_id, Staff,Card_statement, Tachograph_time, Driver_activity, Source)";

    /**
     * Source defaults to 'T' and belongs to the unique key, so the same event recorded from two
     * sources yields two rows. tachograph_time, Created and UploadedTime all default to the moment
     * of insert, in UTC.
     */
    public static final String SQL_CREATE_dynamic_events = "CREATE TABLE IF NOT EXISTS 'dynamic_events'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
            "'driver_id' CHAR(22) NOT NULL DEFAULT (''), " +
            "'staff' TINYINT(1) NOT NULL DEFAULT (0)," +
            "'driver_type' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'slot_number' TINYINT(1) NOT NULL DEFAULT (0)," +
            "'card_statement' TINYINT(1) NOT NULL DEFAULT (0)," +
            "'Odometer' INTEGER NOT NULL DEFAULT (0)," +
            "'Numberplate'  CHAR(22) NOT NULL DEFAULT ('')," +
            "'tachograph_time' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'driver_activity' CHAR(20) NOT NULL DEFAULT (''),"+
            "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'Source' CHAR(1)NOT NULL DEFAULT ('T'), " +
            "'WasUploaded' TINYINT(1) NOT NULL DEFAULT (0) ," +
            "'SuccesfulUploaded' TINYINT(1) NOT NULL DEFAULT (0) ," +
            "'UploadedTime' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"+
            "'Deleted' TINYINT(1) NOT NULL DEFAULT (0));";


    /**
     * Keeps only the events row with the highest Id: with ids 1 to 5, rows 1 to 4 are deleted and
     * 5 stays. On an empty table max(id) is NULL, the comparison is never true, and nothing is
     * removed.
     */
    public static final String DeleteOldEventLines="delete  from events where id<(select max(id) from events)";
    /**
     * Dropping the table also drops dynamic_events_index, because SQLite removes a table's indexes
     * with it.
     */
    public static final String SQL_DROPTABLE_dynamic_events = "DROP TABLE IF EXISTS 'dynamic_events'";


    public static final String SQL_CREATE_Staff_Statement = "CREATE TABLE IF NOT EXISTS 'Staff_Statement' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, 'OperatorViewId' Integer NOT NULL, 'driver_id' CHAR(22) NOT NULL DEFAULT (''), 'StaffStatement' TinyInt(1) NOT NULL DEFAULT (0))";

    public static final String SQL_DROPTABLE_Staff_Statement = "DROP TABLE IF EXISTS 'Staff_Statement'";

    /**
     * Duration is BIGINT, which SQLite stores as a 64-bit integer like any other INTEGER column.
     * Deleted is a 0/1 column that defaults to 0.
     */
    public static final String SQL_CREATE_Button_Statement = "CREATE TABLE IF NOT EXISTS 'Button_Statement'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Button' CHAR(45) NOT NULL DEFAULT (''), 'Statement' CHAR(45) NOT NULL DEFAULT (''), 'Duration' BIGINT NOT NULL DEFAULT(0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";

    public static final String SQL_DROPTABLE_Button_Statement = "DROP TABLE IF EXISTS 'Button_Statement'";

    public static final String SQL_CREATE_Compensation_Button_Statement = "CREATE TABLE IF NOT EXISTS 'Compensation_Buttons_Statement'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'NoButton' TINYINT(1)  NOT NULL DEFAULT (0), 'Duration' BIGINT NOT NULL DEFAULT(0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";

    public static final String SQL_DROPTABLE_Compensation_Button_Statement = "DROP TABLE IF EXISTS 'Compensation_Buttons_Statement'";

    public static final String SQL_CREATE_Location_Provider_Statement = "CREATE TABLE IF NOT EXISTS 'Location_Provider_Statement' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, 'OperatorViewId' Integer NOT NULL, 'Time' BIGINT NOT NULL DEFAULT (0), 'Provider_Statement' TinyInt(1) NOT NULL DEFAULT (0))";

    public static final String SQL_DROPTABLE_Location_Provider_Statement = "DROP TABLE IF EXISTS 'Location_Provider_Statement'";

    /**
     * Time is stored as BIGINT next to three Double columns, and Accuracy defaults to 0 like the
     * coordinates.
     */
    public static final String SQL_CREATE_Location = "CREATE TABLE IF NOT EXISTS 'Location' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, 'OperatorViewId' Integer NOT NULL, 'Time' BIGINT NOT NULL DEFAULT (0), 'Latitude' Double NOT NULL DEFAULT (0), 'Longitude' Double NOT NULL DEFAULT (0), 'Accuracy' Double NOT NULL DEFAULT (0))";

    public static final String SQL_DROPTABLE_Location = "DROP TABLE IF EXISTS 'Location'";

    public static final String SQL_DROPTABLE_VehicleWasRead_info = "Drop table IF EXISTS 'VehicleWasRead_info'";

    /**
     * CardWasRead defaults to a fixed zero-valued datetime text rather than CURRENT_TIMESTAMP, so
     * a row inserted without it holds that literal text.
     */
    public static final String SQL_CREATE_VehicleWasRead_info = "CREATE TABLE IF NOT EXISTS 'VehicleWasRead_info'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'NumberPlate' CHAR(16) NOT NULL DEFAULT (''), 'VehicleId' CHAR(32) NOT NULL DEFAULT (''), 'CardWasRead' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";

    public static final String SQL_DROPTABLE_device_firmware = "Drop table IF EXISTS 'device_firmware'";

    /**
     * firmware is a Blob with no default and no NOT NULL, so a row may exist without content.
     * originallength is a separate integer kept beside it.
     */
    public static final String SQL_CREATE_device_firmware = "CREATE TABLE IF NOT EXISTS 'device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'version' Char(32) NOT NULL DEFAULT (''),'device_type' Char(10) NOT NULL DEFAULT ('front001'), 'stability' Char(10) NOT NULL DEFAULT ('stable'), 'originallength' Integer NOT NULL DEFAULT (0), 'ChangingStatement' TINYINT(1) NOT NULL DEFAULT (0), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'firmware' Blob )";


    /**
     * The index refers to Diary, so SQL_CREATE_Diary, declared on the next line, has to run before
     * it. The index allows only one row per CardId, CaseOfEvent and SureName combination.
     */
    public static final String SQL_CREATE_Diary_Index = "CREATE UNIQUE INDEX IF NOT EXISTS `DiaryCardidCaseofeventDeadline` ON `Diary` (CardId,CaseOfEvent,SureName);";
    /**
     * Birthday, LastUploadTime, Deadline and iCalUID default to NULL, unlike most columns in this
     * class, which are NOT NULL with a default. VuGeneration defaults to 1.
     */
    public static final String SQL_CREATE_Diary = "CREATE TABLE IF NOT EXISTS `Diary` (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, CardId CHAR (45)   NOT NULL DEFAULT (''), SureName CHAR (45)   NOT NULL DEFAULT (''), FirstName CHAR (45) NOT NULL DEFAULT (''), Birthday DATETIME  DEFAULT(null), CaseOfEvent CHAR (45) NOT NULL DEFAULT (''), VuGeneration TINYINT(1) NOT NULL DEFAULT (1),  LastUploadTime DATETIME DEFAULT(null), Deadline DATETIME DEFAULT(null),`iCalUID` CHAR(20) DEFAULT (null), Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), Deleted TINYINT (1) NOT NULL DEFAULT (0));";
    public static final String SQL_DROPTABLE_Diary = "DROP TABLE IF EXISTS `Diary`";

    /**
     * Runs only after SQL_CREATE_iCalUID_Operations. SQLite treats NULLs in a unique index as
     * distinct, so two rows with the same iCalUID and a NULL Deleted_at are both accepted. The key
     * blocks a repeat only once Deleted_at holds a value.
     */
    public static final String SQL_CREATE_iCalUID_Operations_Index = "CREATE UNIQUE INDEX IF NOT EXISTS `iCalUID_Operations_iCalUID` ON `iCalUID_Operations` (iCalUID,Deleted_at);";
    public static final String SQL_CREATE_iCalUID_Operations = "create table if not EXISTS `iCalUID_Operations` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`iCalUID` CHAR(20) NOT NULL  DEFAULT ('') , `Type` CHAR (5) NOT NULL DEFAULT ('Create'),`Created_at` DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP),  `Deleted_at` DATETIME DEFAULT (NULL));";
    public static final String SQL_DROPTABLE_iCalUID_Operations = "DROP TABLE IF EXISTS 'iCalUID_Operations'";

    /**
     * ddd_time and Created_at both default to the moment of insert, and file is a nullable BLOB.
     */
    public static final String SQL_CREATE_rowdata = "CREATE TABLE if not EXISTS `rowdata`(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'ddd_time' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), file BLOB, 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP));";
    public static final String SQL_DROPTABLE_rowdata = "DROP TABLE IF EXISTS 'rowdata'";

    /**
     * no_remained_showing starts at 2 for each new row, and Deleted_at stays NULL until set.
     */
    public static final String SQL_CREATE_popupinformation = "CREATE TABLE IF NOT EXISTS 'popupinformations'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'NameOfInformation' CHAR(45) NOT NULL DEFAULT (''), no_remained_showing TINYINT (2) NOT NULL DEFAULT (2), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted_at' DateTime DEFAULT (null))";
    public static final String SQL_DROPTABLE_popupinformation = "DROP TABLE IF EXISTS 'popupinformations'";

    public static final String SQL_CREATE_subscriptionbyworkingterm = "CREATE TABLE IF NOT EXISTS 'subscriptionbyworkingterm'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,'terminalid' varCHAR(45) NOT NULL DEFAULT (''), 'Statement' TINYINT(1) NOT NULL DEFAULT (0),'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP))";
    public static final String SQL_INSERT_subscriptionbyworkingterm = "INSERT INTO 'subscriptionbyworkingterm' ('terminalid') values ('@terminalid')";
    /**
     * Returns one row whose result is 1 when any row's Created falls on today's date, and 0
     * otherwise; for example, a single row created late yesterday gives 0. Both date('now') and
     * CURRENT_TIMESTAMP are UTC in SQLite, so "today" means the UTC day.
     */
    public static final String SQL_subscriptionbyworkingterm_is_right = "Select count(*)>0 as result  from `subscriptionbyworkingterm` where date('now')=date(created)";
    public static final String SQL_DROPTABLE_subscriptionbyworkingterm = "Drop table IF EXISTS 'subscriptionbyworkingterm'";

    public static final String SQL_CREATE_subscription = "CREATE TABLE IF NOT EXISTS 'subscription'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,'Driver_id' CHAR(22) NOT NULL DEFAULT (''), 'Product' TINYINT(1) NOT NULL DEFAULT (0), 'subscription_ends' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";
    /**
     * Runs only after SQL_CREATE_subscription. A second insert with the same driver, product and
     * subscription_ends fails, while a different end date adds a new row.
     */
    public static final String SQL_CREATE_subscription_index = "CREATE UNIQUE INDEX IF NOT EXISTS 'subscription_index' on 'subscription' ('Driver_id', 'Product', 'subscription_ends')";
    public static final String SQL_DROPTABLE_subscription = "Drop table IF EXISTS 'subscription'";

    /**
     * Returns the latest date stored in Json_response. On an empty table the query returns no row
     * at all, rather than a row holding NULL.
     */
    public static final String SQL_Get_Last_Stored_tachograph_time = "Select date as time from Json_response order by date desc limit 1";

    /**
     * Both constants named Json_request act on the table 'Json_response'.
     */
    public static final String SQL_DROPTABLE_Json_request = "Drop table IF EXISTS 'Json_response'";

    public static final String SQL_CREATE_Json_request = "CREATE  TABLE IF NOT EXISTS 'Json_response'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,'date' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'originallength' Integer NOT NULL DEFAULT (0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'response' Blob )";

    /**
     * stability defaults to 'alpha' here but to 'stable' in device_firmware.
     */
    public static final String SQL_CREATE_Check_device_firmware = "CREATE TABLE IF NOT EXISTS 'Check_device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'version' Char(32) NOT NULL DEFAULT (''), 'device_type' Char(10) NOT NULL DEFAULT ('front001'), 'stability' Char(10) NOT NULL DEFAULT ('alpha'), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP))";
    public static final String SQL_DROPTABLE_Check_device_firmware = "Drop table IF EXISTS 'Check_device_firmware'";

    /**
     * Holds settings as name and content text. Content is CHAR(45) by declaration only, and SQLite
     * keeps longer text unchanged.
     */
    public static final String SQL_CREATE_setting = "CREATE TABLE IF NOT EXISTS 'config'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Name' CHAR(45) NOT NULL DEFAULT (''), 'Content' CHAR(45) NOT NULL DEFAULT (''), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";
    public static final String SQL_Select_Settings = "Select Content from  'config' where Name='@Name' and deleted=0";
    /**
     * A plain INSERT: once configName exists, inserting a name already present fails instead of
     * updating it.
     */
    public static final String SQL_Insert_Settings = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
    /**
     * With the unique index on Name, REPLACE deletes any row with the same name and inserts a new
     * one. Columns it does not list take their defaults, so Deleted becomes 0 and Created becomes
     * the current time. nNnN and CcCc sit where the name and content text go.
     */
    public static final String SQL_Replace_Settings = "Replace into 'config' (Name, Content) values ('nNnN','CcCc')";
    /**
     * Lists every setting with Deleted=0, sorted by Name.
     */
    public static final String SQL_Get_Settings = "SELECT Name, Content  FROM  'config' where deleted=0 order by Name";
    /**
     * Removes the row outright, whereas the REPLACE statements that set Deleted=1 keep a row.
     */
    public static final String SQL_Delete_Settings = "Delete from 'config' where Name='@Name'";
    /**
     * This index is what makes REPLACE act as an update by name. Without it, each REPLACE adds
     * another row with the same Name, and SQL_Select_Settings can then return several rows.
     */
    public static final String SQL_Create_config_Index_Settings = "CREATE UNIQUE INDEX IF NOT EXISTS 'configName' on 'config' ('Name')";
    /**
     * Stores FrequentlyNotification with content TRUE. As a plain INSERT it fails when that name
     * already exists, unless SQL_Delete_alarm_Settings has removed it first.
     */
    public static final String SQL_Set_alarm_Settings = "Insert into 'config' (Name,Content, Deleted) values ('FrequentlyNotification','TRUE',0)";
    /**
     * Same pattern for join_to_company, paired with SQL_Delete_join_to_company.
     */
    public static final String SQL_Set_join_to_company = "Insert into 'config' (Name,Content, Deleted) values ('join_to_company','TRUE',0)";
    public static final String SQL_Delete_alarm_Settings = "delete from 'config' where name='FrequentlyNotification'";
    public static final String SQL_Delete_join_to_company = "delete from 'config' where name='join_to_company'";
    /**
     * Removes three names in one statement, spelled exactly as here: usablecradreadermacaddress,
     * usablecradreadername and device.
     */
    public static final String SQL_Delete_device_Settings = "delete from 'config' where name='usablecradreadermacaddress' or name ='usablecradreadername' or name='device'";
    public static final String SQL_Replace_device_Settings = "Replace into 'config' (Name,Content, Deleted) values ('device','CcCc',0)";
    /**
     * Writes a usablecradreadername row with Deleted=1 and Content left at its default ''. The
     * selects filtered on Deleted=0 then skip that name.
     */
    public static final String SQL_Delete_bluetooth_device_name_Settings = "Replace into 'config' (Name, Deleted) values ('usablecradreadername',1)";
    public static final String SQL_Replace_bluetooth_device_name_Settings = "Replace into 'config' (Name,Content, Deleted) values ('usablecradreadername','CcCc',0)";
    /**
     * Same as the statement two lines above, for usablecradreadermacaddress.
     */
    public static final String SQL_Delete_bluetooth_device_Settings = "Replace into 'config' (Name, Deleted) values ('usablecradreadermacaddress',1)";
    /**
     * Restores usablecradreadermacaddress with CcCc as its content and Deleted=0, replacing the
     * hidden row.
     */
    public static final String SQL_Replace_bluetooth_device_Settings = "Replace into 'config' (Name,Content, Deleted) values ('usablecradreadermacaddress','CcCc',0)";

    /**
     * start_events has the same columns, in the same order, as events below. The Compensation
     * columns come in three numbered groups of ten: CompensationTimeN, CompensationDeadlineN
     * (BIGINT), then Deadline/RestTime pairs with the suffixes _9, _11, _24 and _45. BIGINT and
     * INTEGER share INTEGER affinity in SQLite.
     */
    public static final String SQL_CREATE_Start_events = "CREATE TABLE IF NOT EXISTS 'start_events' (" +
            "'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
            "'event_code' TINYINT(2) NOT NULL DEFAULT (0), " +
            "'date' BIGINT NOT NULL DEFAULT(0), " +
            "'start_main' BIGINT NOT NULL DEFAULT(0)," +
            "'dt' INTEGER NOT NULL DEFAULT(0), " +
            "'divided_daily_rest_b' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'availability_time' INTEGER NOT NULL DEFAULT(0), " +
            "'break_history_next_break_time' INTEGER NOT NULL DEFAULT(0), " +
            "'break_history_next_next_minbreak' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'continuously_driving' INTEGER NOT NULL DEFAULT(0), " +
            "'continuously_driving_night' INTEGER NOT NULL DEFAULT(0), " +
            "'napivezeteseiido' INTEGER NOT NULL DEFAULT(0), " +
            "'meghosszabbitott_napivezetesiido' INTEGER NOT NULL DEFAULT(0), " +
            "'heti_vezetesiido' INTEGER NOT NULL DEFAULT(0), " +
            "'ketheti_vezetesiido_paros' INTEGER NOT NULL DEFAULT(0), " +
            "'ketheti_vezetesiido_paratlan' INTEGER NOT NULL DEFAULT(0)," +
            "'d_napi_pihenoido' INTEGER NOT NULL DEFAULT(0), " +
            "'oneday_rest' INTEGER NOT NULL DEFAULT(0), " +
            "'staff' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'staff_d_napi_pihenoido' INTEGER NOT NULL DEFAULT(0), " +
            "'staff_oneday_rest' INTEGER NOT NULL DEFAULT(0), " +
            "'d_heti_pihenoido' INTEGER NOT NULL DEFAULT(0), " +
            "'lehetseges_meghosszabbitott_napivezetesiido_szama' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'no_reduced_daily_rest' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'no_reduced_weekly_rest_fortnight_odd' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'no_weekly_rest_fortnight_odd' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'no_reduced_weekly_rest_fortnight_even' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'no_weekly_rest_fortnight_even' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'ContinuouslyWorkingTime' INTEGER NOT NULL DEFAULT(0), " +
            "'BreakOfWork_Time' INTEGER NOT NULL DEFAULT(0), " +
            "'WasNightWork' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'SumDailyWorkingTime' INTEGER NOT NULL DEFAULT(0), " +
            " 'SumWeeklyWorkingTime' INTEGER NOT NULL DEFAULT(0), " +
            "'actual_dt' INTEGER NOT NULL DEFAULT(0), " +
            "'set_staff_off' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'staff_off_time' BIGINT NOT NULL DEFAULT(0), " +
            "'staff_off_deadline' INTEGER NOT NULL DEFAULT(0), " +
            " 'autoscope' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'start_autoscope' BIGINT NOT NULL DEFAULT(0), " +
            "'last_statement_autoscope' TINYINT(2) NOT NULL DEFAULT (0), " +
            "'ferry_satement' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'remained_no_ferry_interrupt' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'remained_ferry_interrupt_time' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationTime1' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationDeadline1' BIGINT NOT NULL DEFAULT(0), " +
            "'CompensationDeadline1_9' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime1_9' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline1_11' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime1_11' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline1_24' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime1_24' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline1_45' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationRestTime1_45' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationTime2' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationDeadline2' BIGINT NOT NULL DEFAULT(0), " +
            "'CompensationDeadline2_9' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime2_9' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline2_11' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime2_11' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline2_24' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime2_24' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline2_45' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationRestTime2_45' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationTime3' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationDeadline3' BIGINT NOT NULL DEFAULT(0), " +
            "'CompensationDeadline3_9' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime3_9' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline3_11' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime3_11' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline3_24' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime3_24' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline3_45' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationRestTime3_45' INTEGER NOT NULL DEFAULT(0), " +
            " 'WasStopWarningTime1' TINYINT(1) NOT NULL DEFAULT (0), " +
            " 'WasStopWarningTime2' TINYINT(1) NOT NULL DEFAULT (0), " +
            " 'WasStopWarning' TINYINT(1) NOT NULL DEFAULT (0), " +
            " 'WasStartWarning' TINYINT(1) NOT NULL DEFAULT (0), " +
            " 'FineWarningLevel' TINYINT(3) NOT NULL DEFAULT (0), " +
            " 'manual_alarm' TINYINT(2) NOT NULL DEFAULT (0), " +
            " 'manual_alarm_time' INTEGER NOT NULL DEFAULT (0), " +
            " 'base_alarm_time' INTEGER NOT NULL DEFAULT (0), " +
            " 'compensation1_alarm_time' INTEGER NOT NULL DEFAULT (0), " +
            " 'compensation2_alarm_time' INTEGER NOT NULL DEFAULT (0), " +
            " 'compensation3_alarm_time' INTEGER NOT NULL DEFAULT (0), " +
            " 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";


    /**
     * Insert_event fills every column of this table except Id, Created and Deleted, in this order.
     */
    public static final String SQL_CREATE_events = "CREATE TABLE IF NOT EXISTS 'events' ('Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
            "'event_code' TINYINT(2) NOT NULL DEFAULT (0), " +
            "'date' BIGINT NOT NULL DEFAULT(0), " +
            "'start_main' BIGINT NOT NULL DEFAULT(0)," +
            "'dt' INTEGER NOT NULL DEFAULT(0), " +
            "'divided_daily_rest_b' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'availability_time' INTEGER NOT NULL DEFAULT(0), " +
            "'break_history_next_break_time' INTEGER NOT NULL DEFAULT(0), " +
            "'break_history_next_next_minbreak' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'continuously_driving' INTEGER NOT NULL DEFAULT(0), " +
            "'continuously_driving_night' INTEGER NOT NULL DEFAULT(0), " +
            "'napivezeteseiido' INTEGER NOT NULL DEFAULT(0), " +
            "'meghosszabbitott_napivezetesiido' INTEGER NOT NULL DEFAULT(0), " +
            "'heti_vezetesiido' INTEGER NOT NULL DEFAULT(0), " +
            "'ketheti_vezetesiido_paros' INTEGER NOT NULL DEFAULT(0), " +
            "'ketheti_vezetesiido_paratlan' INTEGER NOT NULL DEFAULT(0)," +
            "'d_napi_pihenoido' INTEGER NOT NULL DEFAULT(0), " +
            "'oneday_rest' INTEGER NOT NULL DEFAULT(0), " +
            "'staff' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'staff_d_napi_pihenoido' INTEGER NOT NULL DEFAULT(0), " +
            "'staff_oneday_rest' INTEGER NOT NULL DEFAULT(0), " +
            "'d_heti_pihenoido' INTEGER NOT NULL DEFAULT(0), " +
            "'lehetseges_meghosszabbitott_napivezetesiido_szama' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'no_reduced_daily_rest' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'no_reduced_weekly_rest_fortnight_odd' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'no_weekly_rest_fortnight_odd' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'no_reduced_weekly_rest_fortnight_even' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'no_weekly_rest_fortnight_even' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'ContinuouslyWorkingTime' INTEGER NOT NULL DEFAULT(0), " +
            "'BreakOfWork_Time' INTEGER NOT NULL DEFAULT(0), " +
            "'WasNightWork' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'SumDailyWorkingTime' INTEGER NOT NULL DEFAULT(0), " +
            " 'SumWeeklyWorkingTime' INTEGER NOT NULL DEFAULT(0), " +
            "'actual_dt' INTEGER NOT NULL DEFAULT(0), " +
            "'set_staff_off' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'staff_off_time' BIGINT NOT NULL DEFAULT(0), " +
            "'staff_off_deadline' INTEGER NOT NULL DEFAULT(0), " +
            " 'autoscope' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'start_autoscope' BIGINT NOT NULL DEFAULT(0), " +
            "'last_statement_autoscope' TINYINT(2) NOT NULL DEFAULT (0), " +
            "'ferry_satement' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'remained_no_ferry_interrupt' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'remained_ferry_interrupt_time' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationTime1' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationDeadline1' BIGINT NOT NULL DEFAULT(0), " +
            "'CompensationDeadline1_9' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime1_9' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline1_11' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime1_11' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline1_24' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime1_24' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline1_45' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationRestTime1_45' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationTime2' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationDeadline2' BIGINT NOT NULL DEFAULT(0), " +
            "'CompensationDeadline2_9' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime2_9' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline2_11' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime2_11' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline2_24' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime2_24' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline2_45' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationRestTime2_45' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationTime3' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationDeadline3' BIGINT NOT NULL DEFAULT(0), " +
            "'CompensationDeadline3_9' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime3_9' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline3_11' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime3_11' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline3_24' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime3_24' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline3_45' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationRestTime3_45' INTEGER NOT NULL DEFAULT(0), " +
            " 'WasStopWarningTime1' TINYINT(1) NOT NULL DEFAULT (0), " +
            " 'WasStopWarningTime2' TINYINT(1) NOT NULL DEFAULT (0), " +
            " 'WasStopWarning' TINYINT(1) NOT NULL DEFAULT (0), " +
            " 'WasStartWarning' TINYINT(1) NOT NULL DEFAULT (0), " +
            " 'FineWarningLevel' TINYINT(3) NOT NULL DEFAULT (0), " +
            " 'manual_alarm' TINYINT(2) NOT NULL DEFAULT (0), " +
            " 'manual_alarm_time' INTEGER NOT NULL DEFAULT (0), " +
            " 'base_alarm_time' INTEGER NOT NULL DEFAULT (0), " +
            " 'compensation1_alarm_time' INTEGER NOT NULL DEFAULT (0), " +
            " 'compensation2_alarm_time' INTEGER NOT NULL DEFAULT (0), " +
            " 'compensation3_alarm_time' INTEGER NOT NULL DEFAULT (0), " +
            " 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";

    public static final String SQL_DROPTABLE_events = "DROP TABLE IF EXISTS 'events'";

    /**
     * Drops only start_events; events is dropped by SQL_DROPTABLE_events.
     */
    public static final String SQL_DROPTABLE_Start_events = "DROP TABLE IF EXISTS 'start_events'";
    /**
     * last_insert_rowid() reports the rowid of the latest successful INSERT on the same
     * connection, so it has to run on the connection that inserted, before any other insert. It
     * returns 0 if that connection has inserted nothing. With an INTEGER PRIMARY KEY, that rowid
     * is the Id.
     */
    public static final String GetLastInsertedId = "select last_insert_rowid() as id";

    /**
     * lastuploadedevent and Created both default to the moment of insert.
     */
    public static final String SQL_CREATE_vehiclelastuploaded = "CREATE TABLE IF NOT EXISTS 'vehiclelastuploaded'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'numberplate' CHAR(16) NOT NULL DEFAULT (''), 'vehicleid' CHAR(20) NOT NULL DEFAULT (''), 'lastuploadedevent' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";

    public static final String SQL_DROPTABLE_vehiclelastuploaded = "Drop table IF EXISTS 'vehiclelastuploaded'";

    /**
     * Runs only after SQL_CREATE_vehiclelastreadanduploaded, declared next. It allows one row per
     * vehicleid.
     */
    public static final String SQL_CREATE_vehiclelastreadanduploaded_UNIQUE_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS `vehicle_lastreadanduploaded`on `vehiclelastreadanduploaded` (`vehicleid`)";
    public static final String SQL_CREATE_vehiclelastreadanduploaded = "CREATE TABLE IF NOT EXISTS 'vehiclelastreadanduploaded'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,'vehicleid' CHAR(20) NOT NULL DEFAULT (''), 'lastuploadtime' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP));";

    public static final String SQL_DROPTABLE_vehiclelastreadanduploaded = "Drop table IF EXISTS 'vehiclelastreadanduploaded'";

    /**
     * Holds per-file metadata, while the file bytes sit in dddfile and dddfileId links the two
     * with no foreign key. UploadWasSuccessful is set to 1 by SQL_Update_Successful_Uploaded and
     * to 2 by SQL_Update_SubscriptionError, and defaults to 0. FileType defaults to 'C' and
     * Extension to '.ddd'.
     */
    public static final String SQL_CREATE_dddfile_info = "CREATE TABLE IF NOT EXISTS 'dddfile_info'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'CardId' CHAR(22) NOT NULL DEFAULT (''), 'NumberPlate' CHAR(16) NOT NULL DEFAULT (''), 'DriverFirstName' VARCHAR(36)  NOT NULL   DEFAULT (''), 'DriverSureName' VARCHAR(36)  NOT NULL   DEFAULT (''), 'FileType' CHAR(1) NOT NULL DEFAULT ('C'), 'FileName' VARCHAR(64) NOT NULL DEFAULT (''), 'Extension' VARCHAR(32) NOT NULL DEFAULT ('.ddd'), 'OriginalFileSize' INTEGER NOT NULL DEFAULT (0), 'CardWasRead' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), 'UploadedTime' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), 'NoUploadAttemp' Integer NOT NULL DEFAULT (0), 'UploadWasSuccessful' TINYINT(1) NOT NULL DEFAULT (0), 'UploadError' VARCHAR(20)  NOT NULL   DEFAULT (''), 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'dddfileId' Integer NOT NULL DEFAULT (0))";

    public static final String SQL_CREATE_dddfile = "CREATE TABLE IF NOT EXISTS 'dddfile'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'file' Blob )";

    /**
     * Same text as SQL_DROPTABLE_dddfile_info: it drops dddfile_info, not the blob table dddfile.
     */
    public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS 'dddfile_info'";
    public static final String SQL_DROPTABLE_dddfile_info = "DROP TABLE IF EXISTS 'dddfile_info'";
    public static final String SQL_Update_UploadError = "Update dddfile_info set NoUploadAttemp=NoUploadAttemp+1, UploadedTime=datetime('now'), UploadError='XxXx' where dddfileId=@id";
    /**
     * Does the same as SQL_Update_UploadError and also sets UploadWasSuccessful to 2, the value
     * SQL_Get_Next_Subscription_Error_Ddd selects on.
     */
    public static final String SQL_Update_SubscriptionError = "Update dddfile_info set NoUploadAttemp=NoUploadAttemp+1,UploadedTime=datetime('now'), UploadWasSuccessful=2, UploadError='XxXx' where dddfileId=@id";
    /**
     * Ends at "dddfileId=", so the id is appended to the text, e.g. "...dddfileId=42".
     */
    public static final String SQL_Update_NoUploadAttemp = "Update dddfile_info set UploadedTime=datetime('now'), NoUploadAttemp=NoUploadAttemp+1 where dddfileId=";
    /**
     * Returns the highest Id in dddfile. On an empty table the single row holds NULL.
     */
    public static final String SQL_Get_Last_Id = "SELECT max(id) as id FROM dddfile";
    public static final String SQL_DROPTABLE_dddfile = "DROP TABLE IF EXISTS 'dddfile'";

    /**
     * Uses the same appended-id form. Setting the value to 1 takes the row out of both retry
     * selects, which require 0, 2 or a value other than 1.
     */
    public static final String SQL_Update_Successful_Uploaded = "Update dddfile_info set UploadedTime=datetime('now'), UploadWasSuccessful=1 where dddfileId=";
    /**
     * Flags successfully uploaded rows that fall outside the ten rows with the latest cardwasread.
     * Example: of 15 rows, 12 uploaded, the five outside the newest ten get deleted=1 only if they
     * are uploaded. The ten-row window counts all rows, uploaded or not.
     */
    public static final String SQL_SetDeleted = "update dddfile_info set deleted=1 where UploadWasSuccessful=1 and  id not in (SELECT id FROM dddfile_info order by cardwasread desc limit 10)";
    /**
     * Runs after SQL_SetDeleted and removes the blobs of flagged info rows; the dddfile_info rows
     * themselves remain.
     */
    public static final String SQL_Deleted_old_ddd_data = "delete from dddfile where id  in (SELECT dddfileId FROM dddfile_info where deleted=1)";
    /**
     * AND binds tighter than OR, so a row qualifies in one of two ways. Either it is new
     * (UploadWasSuccessful=0, NoUploadAttemp=0, not deleted), or it is not uploaded, has under 100
     * attempts, and its last attempt is more than 300 seconds old. Example: 3 attempts with the
     * last one 360 s ago is selected; 200 s ago it is skipped. Rows with status 2 can also meet
     * the second branch. Fewest attempts come first, then the most recently read.
     */
    public static final String SQL_Get_Next_Ddd = "select  info.dddfileId as Id, CardId, FileName, Extension, OriginalFileSize, NoUploadAttemp, file from dddfile_info info  join dddfile ddd on info.dddfileId=ddd.Id where UploadWasSuccessful=0 and NoUploadAttemp=0 and  deleted=0 or  (UploadWasSuccessful!=1 and NoUploadAttemp<100 and (strftime('%s','now') -strftime('%s',UploadedTime)>300)  and deleted=0) order by NoUploadAttemp, CardWasRead desc, info.Id desc";
    /**
     * Applies the same filter as SQL_Get_Next_Ddd but without the join to dddfile, returning one
     * count. A row whose blob was deleted still counts here, while the join above leaves it out.
     */
    public static final String SQL_Get_Next_Ddd_NO_should_Upload = "select  count(*) as counted from dddfile_info info  where UploadWasSuccessful=0 and NoUploadAttemp=0 and  deleted=0 or  (UploadWasSuccessful!=1 and NoUploadAttemp<100 and (strftime('%s','now') -strftime('%s',UploadedTime)>300)  and deleted=0) order by NoUploadAttemp, CardWasRead desc, info.Id desc";
    /**
     * Selects only status 2 rows, capped below 6 attempts and spaced by the same 300 seconds; a
     * row at 6 attempts is no longer returned.
     */
    public static final String SQL_Get_Next_Subscription_Error_Ddd = "select  info.dddfileId as Id, CardId, FileName, Extension, OriginalFileSize, NoUploadAttemp, file from dddfile_info info  join dddfile ddd on info.dddfileId=ddd.Id where UploadWasSuccessful=2 and NoUploadAttemp=0 and  deleted=0 or  (UploadWasSuccessful=2 and NoUploadAttemp<6 and (strftime('%s','now') -strftime('%s',UploadedTime)>300)  and deleted=0) order by NoUploadAttemp, CardWasRead desc, info.Id desc";
    /**
     * Returns the newest created_at for one card, and no row when that card has none.
     */
    public static final String SQL_Get_LastStoredTime = "select created_at from dddfile_info where CardId='@cardid' order by created_at desc limit 1";
    /**
     * Opens an INSERT whose eight values and closing parenthesis are appended in the listed order.
     * It names Generation, which exists only after SQL_Update_dddfile_info_generation has run.
     */
    public static final String SQL_Insert_Into_dddfile_info = "Insert into dddfile_info (CardId,DriverFirstName,DriverSureName,FileName,OriginalFileSize, CardWasRead,dddfileId, Generation) Values (";
    /**
     * A nine-column variant that adds NumberPlate and FileType and leaves out DriverFirstName; it
     * has the same Generation requirement.
     */
    public static final String SQL_M_Insert_Into_dddfile_info = "Insert into dddfile_info (CardId,NumberPlate,DriverSureName,FileType,FileName, OriginalFileSize, CardWasRead,dddfileId, Generation) Values (";

    /**
     * Takes the later of two times for one id: the latest vehiclelastuploaded row, and the latest
     * successfully uploaded dddfile_info row whose cardid equals that vehicle id. Example: 10:00
     * from the first and 12:00 from the second gives 12:00. If one source is empty the other
     * decides, and if both are empty no row returns. The times compare as text, which orders
     * 'YYYY-MM-DD HH:MM:SS' values correctly.
     */
    public static final String SQL_getvehiclelastuploaded = "select lastuploadedevent from (select lastuploadedevent from (select lastuploadedevent from 'vehiclelastuploaded' where deleted=0 and vehicleid='@vehicleid' order by lastuploadedevent desc limit 1) result union select lastuploadedevent from (select cardwasread as lastuploadedevent from dddfile_info where cardid='@vehicleid' and uploadwassuccessful=1 order by cardwasread desc limit 1) result2) result3 order by lastuploadedevent desc limit 1";
    /**
     * Both values sit inside quotes, so their replacements are bare text.
     */
    public static final String SQL_Insert_vehiclelastuploaded = "Insert into 'vehiclelastuploaded' (vehicleid, lastuploadedevent) values ('@vehicleid','@lastuploadedevent')";
    public static final String SQL_Delete_vehiclelastuploaded = "Delete from vehiclelastuploaded where vehicleid='@vehicleid'";
    /**
     * Orders by created, the row insert time, rather than by lastuploadedevent.
     */
    public static final String SQL_Get_LastTime_FromServerRequest = "select created from vehiclelastuploaded where vehicleid='@vehicleid' order by created desc limit 1";

    /**
     * Selecting a missing column makes SQLite report "no such column", so this statement succeeds
     * only once SQL_Update_dddfile_info has added ShouldUpload.
     */
    public static final String SQL_CheckUpdate_dddfile_info = "SELECT ShouldUpload FROM 'dddfile_info'";
    /**
     * Performs the same check for the Generation column.
     */
    public static final String SQL_CheckUpdate_dddfile_info_generation = "SELECT Generation FROM 'dddfile_info'";

    /**
     * SQLite's ADD COLUMN needs a non-NULL default for a NOT NULL column, and each of these ALTERs
     * supplies one, so existing rows read ShouldUpload as 0. Running the same ALTER a second time
     * fails with a duplicate column error.
     */
    public static final String SQL_Update_dddfile_info = "ALTER TABLE `dddfile_info` ADD COLUMN `ShouldUpload` TINYINT(1) NOT NULL DEFAULT (0)";
    /**
     * Existing rows read Generation as 1, and so does any insert that leaves it out, such as
     * Insert_dddfile_info.
     */
    public static final String SQL_Update_dddfile_info_generation = "ALTER TABLE `dddfile_info` ADD COLUMN `Generation` TINYINT(1) NOT NULL DEFAULT (1)";
    /**
     * Existing rows get 24. Insert_dddfile_info writes this column unquoted, as a number.
     */
    public static final String SQL_Update_dddfile_info_VehicleHostCountryCode = "ALTER TABLE `dddfile_info` ADD COLUMN `VehicleHostCountryCode` INTEGER NOT NULL DEFAULT (24)";
    /**
     * FirstEvent and LastEvent default to the same zero-valued datetime text as CardWasRead.
     */
    public static final String SQL_Update_dddfile_info_FirstEvent = "ALTER TABLE `dddfile_info` ADD COLUMN `FirstEvent` DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00')";
    public static final String SQL_Update_dddfile_info_LastEvent = "ALTER TABLE `dddfile_info` ADD COLUMN `LastEvent` DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00')";
    /**
     * Treps is the only added column that allows NULL.
     */
    public static final String SQL_Update_dddfile_info_Treps = "ALTER TABLE `dddfile_info` ADD COLUMN `Treps` VARCHAR(100) DEFAULT (NULL)";

    /**
     * frequency_day starts at 1 and no_remained_warning at 10, and Deleted_at stays NULL until
     * set.
     */
    public static final String SQL_Create_warning = "CREATE TABLE IF NOT EXISTS `warning`( Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name_of_case CHAR (45) NOT NULL DEFAULT (''), priority TINYINT (2) NOT NULL DEFAULT (0),warningtime DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), deadline DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), frequency_day INTEGER NOT NULL DEFAULT (1), no_remained_warning TINYINT (2) NOT NULL DEFAULT (10), Created_at  DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), Deleted_at DATETIME DEFAULT (null));";

    public static final String SQL_DROPTABLE_warning = "DROP TABLE IF EXISTS 'warning'";
    /**
     * Counts rows whose FileType is 'C', which is also the column default, so rows inserted
     * without a FileType are counted too.
     */
    public static final String GetNo_C_dddfile = "SELECT count(*) Numbers FROM 'dddfile_info' where FileType='C'";
    /**
     * Returns the ten most recently read files. It selects Generation, so it fails until
     * SQL_Update_dddfile_info_generation has run.
     */
    public static final String SQL_GetReadFilesSatements = "SELECT DriverFirstName, DriverSureName, CardWasRead, UploadedTime, UploadWasSuccessful, UploadError, NoUploadAttemp, Generation FROM dddfile_info order by cardwasread desc limit 10";
    public static final String DatabaseName = "RenviRel.db3";



    /**
     * Insert section.
     */


    public static final String Insert_event="INSERT INTO 'events' ('event_code', 'date', 'start_main', 'dt', 'divided_daily_rest_b', 'availability_time', 'break_history_next_break_time',  'break_history_next_next_minbreak', 'continuously_driving', 'continuously_driving_night', 'napivezeteseiido', 'meghosszabbitott_napivezetesiido', 'heti_vezetesiido', 'ketheti_vezetesiido_paros', 'ketheti_vezetesiido_paratlan', 'd_napi_pihenoido', 'oneday_rest', 'staff', 'staff_d_napi_pihenoido', 'staff_oneday_rest', 'd_heti_pihenoido', 'lehetseges_meghosszabbitott_napivezetesiido_szama',  'no_reduced_daily_rest', " +
            "'no_reduced_weekly_rest_fortnight_odd', 'no_weekly_rest_fortnight_odd', 'no_reduced_weekly_rest_fortnight_even', 'no_weekly_rest_fortnight_even', 'ContinuouslyWorkingTime', 'BreakOfWork_Time', 'WasNightWork', 'SumDailyWorkingTime', 'SumWeeklyWorkingTime', 'actual_dt', 'set_staff_off', 'staff_off_time', 'staff_off_deadline', 'autoscope', 'start_autoscope', 'last_statement_autoscope', 'ferry_satement', 'remained_no_ferry_interrupt', 'remained_ferry_interrupt_time', 'CompensationTime1', 'CompensationDeadline1', 'CompensationDeadline1_9','CompensationRestTime1_9', " +
            "'CompensationDeadline1_11', 'CompensationRestTime1_11','CompensationDeadline1_24', 'CompensationRestTime1_24','CompensationDeadline1_45','CompensationRestTime1_45', 'CompensationTime2', 'CompensationDeadline2', 'CompensationDeadline2_9','CompensationRestTime2_9', 'CompensationDeadline2_11', 'CompensationRestTime2_11','CompensationDeadline2_24', 'CompensationRestTime2_24','CompensationDeadline2_45','CompensationRestTime2_45', 'CompensationTime3', 'CompensationDeadline3', 'CompensationDeadline3_9', 'CompensationRestTime3_9','CompensationDeadline3_11', 'CompensationRestTime3_11','CompensationDeadline3_24', 'CompensationRestTime3_24','CompensationDeadline3_45','CompensationRestTime3_45'," +
            "'WasStopWarningTime1','WasStopWarningTime2','WasStopWarning','WasStartWarning','FineWarningLevel','manual_alarm','manual_alarm_time','base_alarm_time','compensation1_alarm_time','compensation2_alarm_time','compensation3_alarm_time'  ) values (";




    public static final String Insert_dddfile_info="INSERT INTO 'dddfile_info' (CardId, NumberPlate, VehicleHostCountryCode, DriverFirstName, DriverSureName, FileType, FileName, Extension, OriginalFileSize, CardWasRead, FirstEvent, LastEvent, Treps, ShouldUpload, dddfileId) VALUES ('@CardId', '@NumberPlate', @VehicleHostCountryCode, '@DriverFirstName', '@DriverSureName', '@FileType', '@FileName', '@Extension', @OriginalFileSize, '@CardWasRead', '@FirstEvent', '@LastEvent', @Treps, @ShouldUpload, @dddfileId)";
    /**
     * Value tokens end in an underscore (driver_id_, staff_), so replacing them leaves the column
     * list alone, because in 'staff' the name is followed by a quote. Source uses the @ form
     * instead. Repeating the dynamic_events_index key fails, and Created, UploadedTime and the
     * upload flags take their defaults.
     */
    public static final String Insert_dynamic_event="insert into 'dynamic_events' ('driver_id','staff','driver_type', 'slot_number', 'card_statement', 'tachograph_time', 'driver_activity','Odometer','Numberplate', 'Source') values ('driver_id_',staff_,driver_type_,slot_number_,card_statement_,'tachograph_time_', 'driver_activity_',Odometer_,'Numberplate_','@Source')";
}
