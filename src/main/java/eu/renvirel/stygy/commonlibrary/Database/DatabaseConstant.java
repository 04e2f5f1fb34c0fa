/*
 * Holds the SQL text for one local SQLite database as string constants: create and drop statements
 * for each table, unique indexes, column-adding migrations with probe queries that show whether
 * they are needed, insert templates, and cleanup deletes. Nothing here runs SQL; other code must
 * execute each string. Many strings carry tokens such as '@Name', 'idsids' or 'driver_id_' that
 * must be replaced by plain string substitution first, and the insert prefixes ending in 'Values
 * (' need a value list and a closing parenthesis appended. Order matters in places: a table must
 * exist before its index, and dddfile blobs are removed through dddfile_info before those rows go.
 */
package eu.renvirel.stygy.commonlibrary.Database;

/**
 * Every member is static and every field but DatabaseName is final, so the class serves only as a
 * namespace for shared constant text.
 */
public class DatabaseConstant {

    /**
     * Not final, so it can be reassigned at runtime; any reader gets whatever value the field
     * holds at the moment it is read.
     */
    public static String DatabaseName = "DownloadTachograph.db3";

	public static final String Tablename = "RenviRel";

    /**
     * SQLite reads a single-quoted name such as 'config' as an identifier wherever an identifier
     * is expected, which is why the quoted table names here work in DROP, CREATE, INSERT and FROM
     * clauses.
     */
    public static final String SQL_DROPTABLE_setting = "DROP TABLE IF EXISTS 'config'";


    /**
     * Key-value settings table; the read queries below filter only on Deleted=0. A type name such
     * as CHAR(45) gives TEXT affinity, and SQLite does not enforce the length, so longer strings
     * are stored whole. Created holds UTC text in 'YYYY-MM-DD HH:MM:SS' form from
     * CURRENT_TIMESTAMP.
     */
    public static final String SQL_CREATE_setting = "CREATE TABLE IF NOT EXISTS 'config'("
            +" 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
            "'Name' CHAR(45) NOT NULL DEFAULT (''), " +
            "'Content' CHAR(45) NOT NULL DEFAULT (''), " +
            "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";

    public static final String SQL_Insert_Settings = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
    /**
     * Returns the Content column only. SQLite column names are case-insensitive, so 'deleted'
     * matches the 'Deleted' column. A Name with no live row yields an empty result set, and a Name
     * stored more than once yields one row per copy.
     */
    public static final String SQL_Select_Settings = "Select Content from  'config' where Name='@Name' and deleted=0";
    /**
     * Lists live settings sorted by Name. Because Name has TEXT affinity, the sort is by string
     * comparison under the default BINARY collation, so upper-case names come before lower-case
     * ones.
     */
    public static final String SQL_Get_Settings = "SELECT Name, Content, Created  FROM  'config' where deleted=0 order by Name";
    /**
     * Removes rows outright instead of setting Deleted=1, and matches on Name alone, so every row
     * with that Name is removed whatever its Deleted flag.
     */
    public static final String SQL_Delete_Settings = "Delete from 'config' where Name='@Name'";


    /**
     * Id-to-Name lookup table. Id is UNIQUE but not a primary key, so it may be NULL, and several
     * NULL Ids can coexist because NULLs never collide in a SQLite unique index. CardType,
     * HeaderText, HeaderStandardTexts, Staff_Statement_Type and ButtonStatements use the same
     * two-column shape.
     */
    public static final String SQL_CREATE_type_of_event_code = "CREATE TABLE IF NOT EXISTS 'Mtype_of_event_code'("
           +" 'Id' Integer UNIQUE ,'Name' VarChar(30))";

    public static final String SQL_DROPTABLE_type_of_event_code = "DROP TABLE IF EXISTS 'Mtype_of_event_code'";


    /**
     * Backtick, bare and single-quoted identifiers are mixed here; SQLite accepts all three.
     * ddd_time and Created_at default to the UTC insert time, deleted_at starts as NULL, and the
     * schema sets no size limit on the file bytes.
     */
    public static final String SQL_CREATE_rowdata = "CREATE TABLE if not EXISTS `rowdata`(" +
            "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "'ddd_time' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'deleted_at' DateTime  DEFAULT (NULL), " +
            "file BLOB, " +
            "'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
            ");";

    public static final String SQL_DROPTABLE_rowdata = "DROP TABLE IF EXISTS 'rowdata'";


    public static final String SQL_DROPTABLE_webshopuser = "DROP TABLE IF EXISTS 'webshopuser'";


    /**
     * Same layout as config except that Content allows 120 characters. As everywhere in SQLite,
     * that length is not enforced.
     */
    public static final String SQL_CREATE_webshopuser = "CREATE TABLE if not exists `webshopuser` (" +
            "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            " Name CHAR (45) NOT NULL DEFAULT ('')," +
            " Content VARCHAR (120) NOT NULL DEFAULT ('')," +
            " Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
            " Deleted TINYINT (1) NOT NULL DEFAULT (0)" +
            " );";

    /**
     * A plain INSERT, so running it twice with the same Name adds two rows; webshopuser has no
     * unique key besides Id. The quoted tokens must be substituted before execution, as in
     * SQL_Insert_Settings.
     */
    public static final String SQL_Insert_webshopuser = "Insert into 'webshopuser' (Name, Content, Deleted) values ('@Name','@Content', 0)";

    public static final String SQL_DROPTABLE_banksenabled = "DROP TABLE IF EXISTS 'banksenabled'";

    /**
     * Holds one text column per row. An insert that names no column still succeeds and stores an
     * empty string there.
     */
    public static final String SQL_Create_banksenabled ="CREATE TABLE IF NOT EXISTS `banksenabled`(" +
            " Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            " ENABLEDBANK CHAR (45) NOT NULL DEFAULT ('')" +
            ");";

    /**
     * Three statements in one string, separated by semicolons. They run in full only through an
     * execution path that carries out every statement in the text. The temp table is dropped and
     * rebuilt first, so ids from an earlier run never carry over. It collects each dynamic_events
     * row whose activity is 'CardRemoving' and whose row and the row with the next Id both have
     * source 'T', then sets deleted=1 on them. Example: Id 7 is CardRemoving/T and Id 8 is T, so
     * row 7 is flagged. If Id 8 is missing or has another source, row 7 stays.
     */
    public static final String Delete_Dynamic_Events_CardRemoving = "DROP TABLE IF EXISTS 'RemovingTmp'; CREATE TABLE IF NOT EXISTS 'RemovingTmp' ('Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Dynamic_Events_Id' Integer ); " +
            "insert into  'RemovingTmp' ('Dynamic_Events_Id') select dy1.id as dynamic_events_id from dynamic_events dy1 join dynamic_events dy2 on dy1.id+1=dy2.id where  dy1.driver_activity='CardRemoving' and dy1.source='T' and dy2.source='T';" +
            " update dynamic_events set deleted=1 where id in (select Dynamic_Events_Id from 'RemovingTmp' )";

    //productvariation
    public static final String SQL_DROPTABLE_Products = "DROP TABLE IF EXISTS 'Products'";

    /**
     * Double contains "DOUB", so SQLite gives those columns REAL affinity. The type names of
     * no_month and Quantity contain "INT", which is enough for INTEGER affinity. Every column has
     * a NOT NULL default, so an insert naming only item_name still gives a complete row of zeros
     * and empty strings.
     */
    public static final String SQL_Create_Products = "CREATE TABLE If NOT EXISTS `Products`(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            " item_id INTEGER NOT NULL DEFAULT (0)," +
            " itemtype VARCHAR (20) NOT NULL DEFAULT ('')," +
            " paymentGroup VARCHAR (20) NOT NULL DEFAULT ('')," +
            " item_name VARCHAR (100) NOT NULL DEFAULT ('')," +
            " price_exclude_vat_huf Double NOT NULL DEFAULT (0)," +
            " price_exclude_vat Double NOT NULL DEFAULT (0)," +
            " no_month Intergher NOT NULL DEFAULT (0), " +
            " Quantity Intergher NOT NULL DEFAULT (0)" +
            ");";

    public static final String SQL_DROPTABLE_Productvariations = "DROP TABLE IF EXISTS 'Productvariations'";

    /**
     * product_id and item_id default to 0 and have no FOREIGN KEY clause, so the schema never
     * checks them against Products. no_month gets INTEGER affinity for the same reason as in
     * Products.
     */
    public static final String SQL_Create_Productvariations = "CREATE TABLE If NOT EXISTS `Productvariations` (" +
            "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            " product_id INTEGER NOT NULL DEFAULT (0)," +
            " item_id INTEGER NOT NULL DEFAULT (0)," +
            " price_exclude_vat_huf DOUBLE NOT NULL DEFAULT (0)," +
            " price_exclude_vat DOUBLE NOT NULL DEFAULT (0)," +
            " no_month INTERGHER NOT NULL DEFAULT (0)" +
            ");";

    //end

    //subscription


    public static final String SQL_CREATE_subscription ="CREATE TABLE IF NOT EXISTS 'subscription'("
                    +" 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,"+
    "'Driver_id' CHAR(22) NOT NULL DEFAULT (''), " +
            "'Product' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'subscription_ends' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";

    /**
     * Rejects a second subscription row with the same Driver_id, Product and subscription_ends.
     * Such an insert fails with a constraint error unless it uses OR IGNORE or OR REPLACE. Must
     * run after the subscription table exists, and again after SQL_DROPTABLE_subscription, because
     * dropping a table drops its indexes too.
     */
    public static final String SQL_CREATE_subscription_index ="CREATE UNIQUE INDEX IF NOT EXISTS 'subscription_index' on 'subscription' (`Driver_id`, `Product`, `subscription_ends`)";

    public static final String SQL_DROPTABLE_subscription = "Drop table IF EXISTS 'subscription'";

    //end
    public static final String SQL_Insert_Into_dddfile_info = "Insert into dddfile_info (CardId,DriverFirstName,DriverSureName,FileName,OriginalFileSize, CardWasRead,ShouldUpload, dddfileId, Generation) Values (";
    /**
     * Prefix only: the caller appends exactly eleven comma-separated values in this column order,
     * then ")". Compared with SQL_Insert_Into_dddfile_info just above, which takes nine, it adds
     * UploadWasSuccessful and UploadedTime. Columns left out, such as NumberPlate and FileType,
     * take their defaults, so these rows get FileType 'C'.
     */
    public static final String SQL_Insert_Into_downloaded_dddfile_info = "Insert into dddfile_info (CardId,DriverFirstName,DriverSureName,FileName,OriginalFileSize, CardWasRead,ShouldUpload, dddfileId, Generation, UploadWasSuccessful, UploadedTime) Values (";
    /**
     * Also eleven values, with FirstEvent and LastEvent placed between dddfileId and Generation. A
     * value count that differs from the column list makes SQLite reject the insert.
     */
    public static final String SQL_Insert_Into_dddfile_info_FirstEvent = "Insert into dddfile_info (CardId,DriverFirstName,DriverSureName,FileName,OriginalFileSize, CardWasRead,ShouldUpload, dddfileId, FirstEvent, LastEvent, Generation) Values (";


    /**
     * Naming ShouldUpload makes preparation fail with "no such column" on a dddfile_info table
     * that lacks it. That failure shows whether SQL_Update_dddfile_info has to run; on a table
     * with rows, a successful run returns one row per file.
     */
    public static final String SQL_CheckUpdate_dddfile_info = "SELECT ShouldUpload FROM 'dddfile_info'";

    /**
     * Probe for the Generation column, paired with SQL_Update_dddfile_info_generation. It fails at
     * preparation when the column is absent, before any row is read.
     */
    public static final String SQL_CheckUpdate_dddfile_info_generation = "SELECT Generation FROM 'dddfile_info'";


    /**
     * Column names are resolved when the statement is prepared, so this fails on a Diary table
     * without iCalUID even when the table is empty; LIMIT 1 only keeps a successful read small.
     * Pairs with SQL_Update_iCalUID_Diary.
     */
    public static final String SQL_CheckUpdate_iCalUID_Diary = "select  iCalUID from `Diary` limit 1";

    /**
     * Nine values in this order: CardId, NumberPlate, DriverSureName, FileType, FileName,
     * OriginalFileSize, CardWasRead, dddfileId, Generation. DriverFirstName and ShouldUpload are
     * not listed, so they take '' and 0. FileType is supplied here, so GetNo_C_dddfile counts
     * these rows only when the value given is 'C'.
     */
    public static final String SQL_M_Insert_Into_dddfile_info = "Insert into dddfile_info (CardId,NumberPlate,DriverSureName,FileType,FileName, OriginalFileSize, CardWasRead,dddfileId, Generation) Values (";
    /**
     * The same nine columns plus UploadWasSuccessful and UploadedTime, so the caller appends
     * eleven values.
     */
    public static final String SQL_M_Insert_Into_downloaded_dddfile_info = "Insert into dddfile_info (CardId,NumberPlate,DriverSureName,FileType,FileName, OriginalFileSize, CardWasRead,dddfileId, Generation, UploadWasSuccessful, UploadedTime) Values (";

    /**
     * SQLite allows ADD COLUMN with NOT NULL only because a non-null default is given, and
     * existing rows then read 0. It fails with a duplicate column error when ShouldUpload already
     * exists, for example on a table built from SQL_CREATE_dddfile_info, which declares it. Run it
     * only when SQL_CheckUpdate_dddfile_info fails.
     */
    public static final String SQL_Update_dddfile_info = "ALTER TABLE `dddfile_info` ADD COLUMN `ShouldUpload` TINYINT(1) NOT NULL DEFAULT (0)";



    /**
     * Nullable with a NULL default, so existing Diary rows read NULL after the change.
     * SQL_CREATE_Diary already declares iCalUID, so on a freshly created table this fails as a
     * duplicate column.
     */
    public static final String SQL_Update_iCalUID_Diary = "ALTER TABLE `Diary` ADD COLUMN `iCalUID` CHAR(20) DEFAULT (null)";



    /**
     * Each DateTime column here defaults to the text '0000-00-00 00:00:00'. That string compares
     * lower than any real 'YYYY-MM-DD' value, so unset rows sort last in a descending ORDER BY.
     * dddfileId holds the Id of the matching dddfile row; the delete statements near the end of
     * the class follow that link. Generation defaults to 1 and FileType to 'C', so inserts that
     * omit them still get values.
     */
    public static final String SQL_CREATE_dddfile_info = "CREATE TABLE IF NOT EXISTS 'dddfile_info'("
            +" 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , "+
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
            "'Treps' VARCHAR(100) DEFAULT (NULL), " +
            "'UploadedTime' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), " +
            "'NoUploadAttemp' Integer NOT NULL DEFAULT (0), " +
            "'ShouldUpload' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'UploadWasSuccessful' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'UploadError' VARCHAR(20)  NOT NULL   DEFAULT (''), " +
            "'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'Deleted' TINYINT(1) NOT NULL DEFAULT (0), "  +
            "'dddfileId' Integer NOT NULL DEFAULT (0), " +
            "`Generation` TINYINT(1) NOT NULL DEFAULT (1)" +
            ")";

    public static final String SQL_DROPTABLE_dddfile_info = "DROP TABLE IF EXISTS 'dddfile_info'";


    /**
     * Stores only the file bytes under an AUTOINCREMENT Id. A dddfile_info row reaches its bytes
     * through its dddfileId column.
     */
    public static final String SQL_CREATE_dddfile = "CREATE TABLE IF NOT EXISTS 'dddfile'("
            +" 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , "+
            "'file' Blob )";

    public static final String SQL_DROPTABLE_dddfile = "DROP TABLE IF EXISTS 'dddfile'";


    /**
     * no_remained_showing starts at 2 for every new row. Deleted_at is NULL until set, unlike the
     * 0/1 Deleted flags of other tables.
     */
    public static final String SQL_CREATE_popupinformation = "CREATE TABLE IF NOT EXISTS 'popupinformations'("
            +" 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , "+
            "'NameOfInformation' CHAR(45) NOT NULL DEFAULT (''), " +
    "no_remained_showing TINYINT (2) NOT NULL DEFAULT (2), " +
            "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'Deleted_at' DateTime DEFAULT (null))";

    public static final String SQL_DROPTABLE_popupinformation = "DROP TABLE IF EXISTS 'popupinformations'";


    /**
     * Source defaults to 'T' and the upload flags to 0. A row moves through
     * Get_UnUploaded_DynamicEvents, UpdateDynamicEvents, SuccesfulUpdateDynamicEvents and finally
     * DeleteUploadedDynamicEvents, which removes it once both flags are 1. UploadedTime defaults
     * to the insert time, not to the time of any upload.
     */
    public static final String SQL_CREATE_dynamic_events = "CREATE TABLE IF NOT EXISTS 'dynamic_events'("
            +" 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,"+
            "'driver_id' CHAR(22) NOT NULL DEFAULT ('')," +
            " 'staff' TINYINT(1) NOT NULL DEFAULT (0),'driver_type' TINYINT(1) NOT NULL DEFAULT (0), 'slot_number' TINYINT(1) NOT NULL DEFAULT (0)," +
            "'card_statement' TINYINT(1) NOT NULL DEFAULT (0)," +
            "'Odometer' INTEGER NOT NULL DEFAULT (0)," +
            "'Numberplate'  CHAR(22) NOT NULL DEFAULT ('')," +
    "'tachograph_time' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +" 'driver_activity' CHAR(20) NOT NULL DEFAULT ('')," +

            "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
            " 'Source' CHAR(1)NOT NULL DEFAULT ('T')," +
    " 'WasUploaded' TINYINT(1) NOT NULL DEFAULT (0) ," +
            "'SuccesfulUploaded' TINYINT(1) NOT NULL DEFAULT (0) ," +
            "'UploadedTime' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
            "'Deleted' TINYINT(1) NOT NULL DEFAULT (0));";

    /**
     * Dropping the table also drops dynamic_events_index, so SQL_CREATE_dynamic_events_index must
     * run again after the table is recreated.
     */
    public static final String SQL_DROPTABLE_dynamic_events = "DROP TABLE IF EXISTS 'dynamic_events'";

    /**
     * Mixed-case names such as Driver_id and Tachograph_time resolve because SQLite column names
     * are case-insensitive. Odometer, Numberplate, slot_number and driver_type are not part of the
     * key, so two events that differ only in those columns count as duplicates.
     */
    public static final String SQL_CREATE_dynamic_events_index = "Create Unique index if not exists 'dynamic_events_index' on 'dynamic_events' (Driver_id, Staff,Card_statement, Tachograph_time, Driver_activity, Source)";


    /**
     * One wide row of counters and flags. Almost every column is INTEGER, BIGINT or TINYINT with
     * default 0, so an insert naming only event_code leaves the rest at 0. date and start_main are
     * BIGINT numbers, unlike the DateTime text columns elsewhere; here only Created uses
     * CURRENT_TIMESTAMP. TINYINT(n) gives INTEGER affinity and sets no range.
     */
    public static final String SQL_CREATE_Start_events = "CREATE TABLE IF NOT EXISTS 'start_events' ('Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'event_code' TINYINT(2) NOT NULL DEFAULT (0), 'date' BIGINT NOT NULL DEFAULT(0), 'start_main' BIGINT NOT NULL DEFAULT(0)," +
            "'dt' INTEGER NOT NULL DEFAULT(0)," +
            " 'divided_daily_rest_b' TINYINT(1) NOT NULL DEFAULT (0), 'availability_time' INTEGER NOT NULL DEFAULT(0), 'break_history_next_break_time' INTEGER NOT NULL DEFAULT(0), 'break_history_next_next_minbreak' TINYINT(1) NOT NULL DEFAULT (0)," +
            " 'continuously_driving' INTEGER NOT NULL DEFAULT(0), 'continuously_driving_night' INTEGER NOT NULL DEFAULT(0), 'napivezeteseiido' INTEGER NOT NULL DEFAULT(0), " +
            "'meghosszabbitott_napivezetesiido' INTEGER NOT NULL DEFAULT(0), 'heti_vezetesiido' INTEGER NOT NULL DEFAULT(0), 'ketheti_vezetesiido_paros' INTEGER NOT NULL DEFAULT(0), 'ketheti_vezetesiido_paratlan' INTEGER NOT NULL DEFAULT(0)," +
            "'d_napi_pihenoido' INTEGER NOT NULL DEFAULT(0), 'oneday_rest' INTEGER NOT NULL DEFAULT(0)," +
            " 'staff' TINYINT(1) NOT NULL DEFAULT (0), 'staff_d_napi_pihenoido' INTEGER NOT NULL DEFAULT(0), 'staff_oneday_rest' INTEGER NOT NULL DEFAULT(0)," +
            " 'd_heti_pihenoido' INTEGER NOT NULL DEFAULT(0), 'lehetseges_meghosszabbitott_napivezetesiido_szama' TINYINT(1) NOT NULL DEFAULT (0)," +
            " 'no_reduced_daily_rest' TINYINT(1) NOT NULL DEFAULT (0), 'no_reduced_weekly_rest_fortnight_odd' TINYINT(1) NOT NULL DEFAULT (0)," +
            " 'no_weekly_rest_fortnight_odd' TINYINT(1) NOT NULL DEFAULT (0), 'no_reduced_weekly_rest_fortnight_even' TINYINT(1) NOT NULL DEFAULT (0)," +
            " 'no_weekly_rest_fortnight_even' TINYINT(1) NOT NULL DEFAULT (0)," +
            " 'ContinuouslyWorkingTime' INTEGER NOT NULL DEFAULT(0)," +
            " 'BreakOfWork_Time' INTEGER NOT NULL DEFAULT(0)," +
            " 'WasNightWork' TINYINT(1) NOT NULL DEFAULT (0)," +
            " 'SumDailyWorkingTime' INTEGER NOT NULL DEFAULT(0), " +
            " 'SumWeeklyWorkingTime' INTEGER NOT NULL DEFAULT(0)," +
            " 'actual_dt' INTEGER NOT NULL DEFAULT(0)," +
            " 'set_staff_off' TINYINT(1) NOT NULL DEFAULT (0), 'staff_off_time' BIGINT NOT NULL DEFAULT(0)," +
            " 'staff_off_deadline' INTEGER NOT NULL DEFAULT(0), " +
            " 'autoscope' TINYINT(1) NOT NULL DEFAULT (0), 'start_autoscope' BIGINT NOT NULL DEFAULT(0), 'last_statement_autoscope' TINYINT(2) NOT NULL DEFAULT (0), 'ferry_satement' TINYINT(1) NOT NULL DEFAULT (0), 'remained_no_ferry_interrupt' TINYINT(1) NOT NULL DEFAULT (0), 'remained_ferry_interrupt_time' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationTime1' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline1' BIGINT NOT NULL DEFAULT(0), " +
            "'CompensationDeadline1_9' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime1_9' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationDeadline1_11' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime1_11' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationDeadline1_24' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime1_24' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline1_45' INTEGER NOT NULL DEFAULT(0), 'CompensationRestTime1_45' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationTime2' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline2' BIGINT NOT NULL DEFAULT(0), " +
            "'CompensationDeadline2_9' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime2_9' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationDeadline2_11' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime2_11' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationDeadline2_24' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime2_24' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline2_45' INTEGER NOT NULL DEFAULT(0), 'CompensationRestTime2_45' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationTime3' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline3' BIGINT NOT NULL DEFAULT(0), " +
            "'CompensationDeadline3_9' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime3_9' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationDeadline3_11' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime3_11' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationDeadline3_24' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime3_24' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline3_45' INTEGER NOT NULL DEFAULT(0), 'CompensationRestTime3_45' INTEGER NOT NULL DEFAULT(0), " +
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
            " 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
            " 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";

    public static final String SQL_DROPTABLE_Start_events = "DROP TABLE IF EXISTS 'start_events'";

    /**
     * Declares the same columns in the same order as start_events, under the table name events.
     */
    public static final String SQL_CREATE_events = "CREATE TABLE IF NOT EXISTS 'events' ('Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'event_code' TINYINT(2) NOT NULL DEFAULT (0), 'date' BIGINT NOT NULL DEFAULT(0), 'start_main' BIGINT NOT NULL DEFAULT(0)," +
            "'dt' INTEGER NOT NULL DEFAULT(0)," +
            " 'divided_daily_rest_b' TINYINT(1) NOT NULL DEFAULT (0), 'availability_time' INTEGER NOT NULL DEFAULT(0), 'break_history_next_break_time' INTEGER NOT NULL DEFAULT(0), 'break_history_next_next_minbreak' TINYINT(1) NOT NULL DEFAULT (0)," +
            " 'continuously_driving' INTEGER NOT NULL DEFAULT(0), 'continuously_driving_night' INTEGER NOT NULL DEFAULT(0), 'napivezeteseiido' INTEGER NOT NULL DEFAULT(0), " +
            "'meghosszabbitott_napivezetesiido' INTEGER NOT NULL DEFAULT(0), 'heti_vezetesiido' INTEGER NOT NULL DEFAULT(0), 'ketheti_vezetesiido_paros' INTEGER NOT NULL DEFAULT(0), 'ketheti_vezetesiido_paratlan' INTEGER NOT NULL DEFAULT(0)," +
            "'d_napi_pihenoido' INTEGER NOT NULL DEFAULT(0), 'oneday_rest' INTEGER NOT NULL DEFAULT(0)," +
            " 'staff' TINYINT(1) NOT NULL DEFAULT (0), 'staff_d_napi_pihenoido' INTEGER NOT NULL DEFAULT(0), 'staff_oneday_rest' INTEGER NOT NULL DEFAULT(0)," +
            " 'd_heti_pihenoido' INTEGER NOT NULL DEFAULT(0), 'lehetseges_meghosszabbitott_napivezetesiido_szama' TINYINT(1) NOT NULL DEFAULT (0)," +
            " 'no_reduced_daily_rest' TINYINT(1) NOT NULL DEFAULT (0), 'no_reduced_weekly_rest_fortnight_odd' TINYINT(1) NOT NULL DEFAULT (0)," +
            " 'no_weekly_rest_fortnight_odd' TINYINT(1) NOT NULL DEFAULT (0), 'no_reduced_weekly_rest_fortnight_even' TINYINT(1) NOT NULL DEFAULT (0)," +
            " 'no_weekly_rest_fortnight_even' TINYINT(1) NOT NULL DEFAULT (0)," +
            " 'ContinuouslyWorkingTime' INTEGER NOT NULL DEFAULT(0)," +
            " 'BreakOfWork_Time' INTEGER NOT NULL DEFAULT(0)," +
            " 'WasNightWork' TINYINT(1) NOT NULL DEFAULT (0)," +
            " 'SumDailyWorkingTime' INTEGER NOT NULL DEFAULT(0), " +
            " 'SumWeeklyWorkingTime' INTEGER NOT NULL DEFAULT(0)," +
            " 'actual_dt' INTEGER NOT NULL DEFAULT(0)," +
            " 'set_staff_off' TINYINT(1) NOT NULL DEFAULT (0), 'staff_off_time' BIGINT NOT NULL DEFAULT(0)," +
            " 'staff_off_deadline' INTEGER NOT NULL DEFAULT(0), " +
            " 'autoscope' TINYINT(1) NOT NULL DEFAULT (0), 'start_autoscope' BIGINT NOT NULL DEFAULT(0), 'last_statement_autoscope' TINYINT(2) NOT NULL DEFAULT (0), " +
            "'ferry_satement' TINYINT(1) NOT NULL DEFAULT (0), 'remained_no_ferry_interrupt' TINYINT(1) NOT NULL DEFAULT (0), 'remained_ferry_interrupt_time' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationTime1' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline1' BIGINT NOT NULL DEFAULT(0), " +
            "'CompensationDeadline1_9' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime1_9' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationDeadline1_11' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime1_11' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationDeadline1_24' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime1_24' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline1_45' INTEGER NOT NULL DEFAULT(0), 'CompensationRestTime1_45' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationTime2' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline2' BIGINT NOT NULL DEFAULT(0), " +
            "'CompensationDeadline2_9' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime2_9' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationDeadline2_11' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime2_11' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationDeadline2_24' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime2_24' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline2_45' INTEGER NOT NULL DEFAULT(0), 'CompensationRestTime2_45' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationTime3' INTEGER NOT NULL DEFAULT(0), 'CompensationDeadline3' BIGINT NOT NULL DEFAULT(0), " +
            "'CompensationDeadline3_9' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime3_9' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationDeadline3_11' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime3_11' INTEGER NOT NULL DEFAULT(0), " +
            "'CompensationDeadline3_24' INTEGER NOT NULL DEFAULT(0), " +
            " 'CompensationRestTime3_24' INTEGER NOT NULL DEFAULT(0)," +
            " 'CompensationDeadline3_45' INTEGER NOT NULL DEFAULT(0), 'CompensationRestTime3_45' INTEGER NOT NULL DEFAULT(0), " +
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
            " 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
            " 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";

    public static final String SQL_DROPTABLE_events = "DROP TABLE IF EXISTS 'events'";

    /**
     * Counts every row whose FileType is 'C', Deleted ones included, since there is no deleted
     * filter. Rows from inserts that omit FileType count through the default. Example: three rows
     * from SQL_Insert_Into_dddfile_info and two from SQL_M_Insert_Into_dddfile_info with a
     * FileType other than 'C' give Numbers = 3.
     */
    public static final String GetNo_C_dddfile = "SELECT count(*) Numbers FROM 'dddfile_info' where FileType='C'";
    /**
     * Lists 83 columns, every events column except Id, Created and Deleted. The caller appends 83
     * values in exactly this order and then ")". Id, Created and Deleted take AUTOINCREMENT, the
     * UTC insert time and 0.
     */
    public static final String Insert_event = "INSERT INTO 'events' ('event_code', 'date', 'start_main', 'dt', 'divided_daily_rest_b', 'availability_time', 'break_history_next_break_time'," +
            "  'break_history_next_next_minbreak', 'continuously_driving', 'continuously_driving_night', 'napivezeteseiido', 'meghosszabbitott_napivezetesiido', " +
            "'heti_vezetesiido', 'ketheti_vezetesiido_paros', 'ketheti_vezetesiido_paratlan', 'd_napi_pihenoido', 'oneday_rest', " +
            "'staff', 'staff_d_napi_pihenoido', 'staff_oneday_rest', 'd_heti_pihenoido', 'lehetseges_meghosszabbitott_napivezetesiido_szama', " +
            " 'no_reduced_daily_rest', 'no_reduced_weekly_rest_fortnight_odd', 'no_weekly_rest_fortnight_odd'," +
            " 'no_reduced_weekly_rest_fortnight_even', 'no_weekly_rest_fortnight_even', 'ContinuouslyWorkingTime', 'BreakOfWork_Time', 'WasNightWork', " +
            "'SumDailyWorkingTime', 'SumWeeklyWorkingTime', 'actual_dt', 'set_staff_off', 'staff_off_time', " +
            "'staff_off_deadline', 'autoscope', 'start_autoscope', 'last_statement_autoscope', 'ferry_satement', 'remained_no_ferry_interrupt', 'remained_ferry_interrupt_time', " +
            "'CompensationTime1', 'CompensationDeadline1', 'CompensationDeadline1_9','CompensationRestTime1_9', 'CompensationDeadline1_11', 'CompensationRestTime1_11'," +
            "'CompensationDeadline1_24', 'CompensationRestTime1_24','CompensationDeadline1_45','CompensationRestTime1_45', 'CompensationTime2', 'CompensationDeadline2', 'CompensationDeadline2_9','CompensationRestTime2_9', 'CompensationDeadline2_11', " +
            "'CompensationRestTime2_11','CompensationDeadline2_24', 'CompensationRestTime2_24','CompensationDeadline2_45','CompensationRestTime2_45', " +
            "'CompensationTime3', 'CompensationDeadline3', 'CompensationDeadline3_9', 'CompensationRestTime3_9','CompensationDeadline3_11', 'CompensationRestTime3_11'," +
            "'CompensationDeadline3_24', 'CompensationRestTime3_24','CompensationDeadline3_45','CompensationRestTime3_45'," +
            "'WasStopWarningTime1','WasStopWarningTime2','WasStopWarning','WasStartWarning','FineWarningLevel','manual_alarm','manual_alarm_time'," +
            "'base_alarm_time','compensation1_alarm_time','compensation2_alarm_time','compensation3_alarm_time'"+
            "  ) values (";

    /**
     * Tokens such as driver_id_ and tachograph_time_ are inside quotes and become text, while
     * staff_, driver_type_, slot_number_, card_statement_ and Odometer_ are bare and must be
     * replaced by numeric literals, or SQLite reads them as unknown column names. REPLACE acts
     * through dynamic_events_index. Example: a second event matching on driver, staff,
     * card_statement, time, activity and source but with another Odometer deletes the first row.
     * It inserts a new one with a new Id and both upload flags reset to 0.
     */
    public static final String Insert_dynamic_event = "replace into 'dynamic_events' ('driver_id','staff','driver_type', 'slot_number', 'card_statement', 'tachograph_time', 'driver_activity','Odometer','Numberplate', 'Source') values ('driver_id_',staff_,driver_type_,slot_number_,card_statement_,'tachograph_time_', 'driver_activity_',Odometer_,'Numberplate_','@Source')";


    /**
     * Selects rows with wasuploaded=0 in Id order, so they come out in insertion order. Deleted is
     * not filtered, so rows flagged by Delete_Dynamic_Events_CardRemoving are still returned.
     */
    public static final String Get_UnUploaded_DynamicEvents = "select  Id, driver_id, staff, driver_type, slot_number, card_statement, tachograph_time, driver_activity  from  'dynamic_events' where wasuploaded=0 order by id;";
    /**
     * The idsids token is replaced with a comma-separated Id list. Example: "3,4,9" gives "where
     * Id in (3,4,9)", and Ids not in the table are simply not matched.
     */
    public static final String UpdateDynamicEvents="Update 'dynamic_events' SET 'WasUploaded' =1 where Id in (idsids);";
    /**
     * Sets the second flag on its own, without touching WasUploaded; a row becomes deletable only
     * when both flags are 1.
     */
    public static final String SuccesfulUpdateDynamicEvents="Update 'dynamic_events' SET 'SuccesfulUploaded'=1 where Id in (idsids);";


    /**
     * last_insert_rowid() belongs to the connection, so it must run on the same connection right
     * after the insert it reports. It returns 0 when that connection has not inserted yet.
     */
    public static final String  GetLastInsertedId = "select last_insert_rowid() as id";



    /**
     * Only rows with both flags set are removed. A row with WasUploaded=1 but SuccesfulUploaded=0
     * stays, and Get_UnUploaded_DynamicEvents no longer returns it because it reads only
     * wasuploaded=0.
     */
    public static final String DeleteUploadedDynamicEvents = "delete from 'dynamic_events' where WasUploaded=1 and SuccesfulUploaded=1";
    /**
     * The subquery uses LIMIT 1 without ORDER BY, so which Json_response row supplies the cutoff
     * is not fixed by SQL. An empty Json_response yields NULL, the comparison is never true, and
     * nothing is deleted.
     */
    public static final String DeleteOldDynamicEvents = "delete from `dynamic_events` where `tachograph_time`< (select date from `Json_response` limit 1)";

    /**
     * Keeps only the row with the highest id. On an empty table max(id) is NULL, so nothing is
     * deleted; with one row nothing matches either.
     */
    public static final String DeleteOldEventLines = "delete  from events where id<(select max(id) from events)";

    /**
     * The LEFT JOIN keeps files that have no Treps row, with tr.treps as NULL. The unique index on
     * Treps.dddfile_info_id allows at most one match, so each file appears once. treps here comes
     * from the Treps table, not from the dddfile_info.Treps column. Newest CardWasRead comes
     * first, and the all-zero default sorts last.
     */
    public static final String SQL_GetReadFilesSatements = "SELECT DriverFirstName, DriverSureName, CardWasRead, UploadedTime, UploadWasSuccessful, UploadError, NoUploadAttemp, Generation, tr.treps, di.id, di.FileName FROM dddfile_info di left join `Treps` tr on di.id=tr.dddfile_info_id order by cardwasread desc";

    public static final String SQL_DROPTABLE_VehicleWasRead_info= "Drop table IF EXISTS 'VehicleWasRead_info'";

    /**
     * Records vehicle reads with no unique key, so the same NumberPlate or VehicleId can appear in
     * many rows. CardWasRead uses the same all-zero text default as dddfile_info.
     */
    public static final String SQL_CREATE_VehicleWasRead_info = "CREATE TABLE IF NOT EXISTS 'VehicleWasRead_info'("
            +" 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , "+
            "'NumberPlate' CHAR(16) NOT NULL DEFAULT (''), " +
            "'VehicleId' CHAR(32) NOT NULL DEFAULT (''), " +
            "'CardWasRead' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), " +
            "'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";



    //warning start
    public static final String SQL_DROPTABLE_warning = "DROP TABLE IF EXISTS `warning`";

    /**
     * name_of_case and priority describe the entry; frequency_day starts at 1 and
     * no_remained_warning at 10. A row counts as live while Deleted_at is NULL, which is what
     * SQL_Get_No_Warning checks.
     */
    public static final String SQL_Create_warning = "CREATE TABLE IF NOT EXISTS `warning`(" +
            " Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            " name_of_case CHAR (45) NOT NULL DEFAULT ('')," +
            " priority TINYINT (2) NOT NULL DEFAULT (0),"+
            "warningtime DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
            " deadline DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
            " frequency_day INTEGER NOT NULL DEFAULT (1)," +
            " no_remained_warning TINYINT (2) NOT NULL DEFAULT (10)," +
            " Created_at  DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
            " Deleted_at DATETIME DEFAULT (null));";
    //warning end


    //webapp start

    public static final String SQL_CREATE_tokeninfo ="CREATE TABLE IF NOT EXISTS 'tokeninfo'("
            +" 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , "+
            "'IMEI' CHAR(22) NOT NULL DEFAULT (''), " +
            "'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'type' CHAR(20) NOT NULL DEFAULT (''), " +
            "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'Deleted' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'comment' TEXT NOT NULL DEFAULT ('')"+
            ")";

    public static final String SQL_DROPTABLE_tokeninfo = "Drop table IF EXISTS 'tokeninfo'";

    /**
     * Token_id is NOT NULL with no default, so any insert must supply it or SQLite rejects the
     * row. Other columns default to '' or the UTC insert time.
     */
    public static final String SQL_CREATE_subscriptions ="CREATE TABLE IF NOT EXISTS 'subscriptions'("+
            " 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
            "'Token_id' Integer NOT NULL, "+
            "'card_id' CHAR(22) NOT NULL DEFAULT (''), " +
            "'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'type' CHAR(20) NOT NULL DEFAULT (''), " +
            "'is_free' TINYINT(1) NOT NULL DEFAULT (0), "
            + " 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'Deleted' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'comment' TEXT NOT NULL DEFAULT ('')"+
            ")";

    /**
     * Rejects a second row with the same card_id and ends_at. It is created on an existing
     * subscriptions table and removed with it by SQL_DROPTABLE_subscriptions.
     */
    public static final String SQL_CREATE_subscriptions_index ="CREATE UNIQUE INDEX IF NOT EXISTS subscriptions_index on subscriptions (card_id, ends_at)";

    public static final String SQL_DROPTABLE_subscriptions = "Drop table IF EXISTS 'subscriptions'";


    //webapp end


    public static final String SQL_CREATE_Json_request = "CREATE  TABLE IF NOT EXISTS 'Json_response'("
            +" 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,"+
            "'date' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'originallength' Integer NOT NULL DEFAULT (0), " +
            "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'response' Blob )",
    SQL_DROPTABLE_Json_request = "Drop table IF EXISTS 'Json_response'";



    /**
     * New rows default to device_type 'front001' and stability 'stable'. originallength is a
     * separate integer column, so nothing in the schema ties it to the size of the firmware blob.
     */
    public static final String SQL_CREATE_device_firmware ="CREATE TABLE IF NOT EXISTS 'device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
            " 'version' Char(32) NOT NULL DEFAULT (''),'device_type' Char(10) NOT NULL DEFAULT ('front001'), 'stability' Char(10) NOT NULL DEFAULT ('stable'), " +
            "'originallength' Integer NOT NULL DEFAULT (0), " +
            "'ChangingStatement' TINYINT(1) NOT NULL DEFAULT (0), "
            +"'Deleted' TINYINT(1) NOT NULL DEFAULT (0), " +
            "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'firmware' Blob )";

    public static final String SQL_DROPTABLE_device_firmware="Drop table IF EXISTS 'device_firmware'";

    public static final String SQL_DROPTABLE_Check_device_firmware="Drop table IF EXISTS 'Check_device_firmware'";

    /**
     * Same version and device_type columns as device_firmware but without a blob. stability
     * defaults to 'alpha' here, not 'stable'.
     */
    public static final String SQL_CREATE_Check_device_firmware ="CREATE TABLE IF NOT EXISTS 'Check_device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
            " 'version' Char(32) NOT NULL DEFAULT (''), 'device_type' Char(10) NOT NULL DEFAULT ('front001'), 'stability' Char(10) NOT NULL DEFAULT ('alpha'), " +
            "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP))";

    public static final String Insert_dddfile_info = "INSERT INTO 'dddfile_info' (CardId, NumberPlate, VehicleHostCountryCode, DriverFirstName, DriverSureName, FileType, FileName, Extension, OriginalFileSize, CardWasRead, FirstEvent, LastEvent, Treps, ShouldUpload, dddfileId) VALUES ('@CardId', '@NumberPlate', @VehicleHostCountryCode, '@DriverFirstName', '@DriverSureName', '@FileType', '@FileName', '@Extension', @OriginalFileSize, '@CardWasRead', '@FirstEvent', '@LastEvent', @Treps, @ShouldUpload, @dddfileId)";
    /**
     * Flags Deleted=1 on successfully uploaded rows outside the ten newest by cardwasread.
     * Example: fifteen rows, all uploaded, leave the ten newest untouched and flag the five
     * oldest. A row with UploadWasSuccessful=0 is never flagged, however old.
     */
    public static final String SQL_SetDeleted = "update dddfile_info set deleted=1 where UploadWasSuccessful=1 and  id not in (SELECT id FROM dddfile_info order by cardwasread desc limit 10)";

    /**
     * Must run before SQL_deleted_from_dddfile_info: once those info rows are gone, their
     * dddfileId links are lost and the blobs can no longer be found this way. It removes blobs of
     * info rows created more than 12 months ago, but only while dddfile_info holds more than 20
     * rows in total. created_at and datetime('now') are both UTC.
     */
    public static final String SQL_deleted_from_dddfile = "delete from dddfile where Id in (select dddfileId from dddfile_info where  datetime(created_at,'+12 month')<datetime('now') and (select count(*) from dddfile_info)>20)";

    /**
     * Uses the same condition as the dddfile delete. Example: 25 rows with 8 older than 12 months
     * removes those 8. With 18 rows nothing is removed, even if all are old, because the count
     * includes the old rows.
     */
    public static final String SQL_deleted_from_dddfile_info = "delete from dddfile_info where id in (select id from dddfile_info where  datetime(created_at,'+12 month')<datetime('now') and (select count(*) from dddfile_info)>20)";

    /**
     * Counts warning rows with deleted_at still NULL; a row with a timestamp there is treated as
     * removed.
     */
    public static final String SQL_Get_No_Warning = "select count(*) as counted from `warning` where deleted_at is null";

    /**
     * Type defaults to 'Create' and holds at most five characters by declaration, though SQLite
     * does not enforce that.
     */
    public static final String SQL_CREATE_iCalUID_Operations="create table if not EXISTS `iCalUID_Operations` (" +
            "`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "`iCalUID` CHAR(20) NOT NULL  DEFAULT ('') , "+
            "`Type` CHAR (5) NOT NULL DEFAULT ('Create'),"+
            "`Created_at` DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), "+
            " `Deleted_at` DATETIME DEFAULT (NULL)"+
            ");";

    /**
     * SQLite treats NULLs as distinct in unique indexes, so several rows with the same iCalUID and
     * Deleted_at NULL are all accepted. Only rows with equal non-NULL Deleted_at values collide.
     */
    public static final String SQL_CREATE_iCalUID_Operations_Index="CREATE UNIQUE INDEX IF NOT EXISTS `iCalUID_Operations_iCalUID` ON `iCalUID_Operations` (iCalUID,Deleted_at);";

    public static final String SQL_DROPTABLE_iCalUID_Operations="DROP TABLE IF EXISTS 'iCalUID_Operations'";

    /**
     * OperatorViewId has no default and no FOREIGN KEY clause, so every insert must supply it and
     * the schema never checks it against MOperatorView. BasicCardView,
     * NoExtendedDrivingTime_NoReducedDailyRest, Staff_Statement, Location_Provider_Statement,
     * Location and RestButtons use the same column.
     */
    public static final String SQL_CREATE_CompensationView = "CREATE TABLE IF NOT EXISTS 'CompensationView'("
            +" 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, "+
            "'OperatorViewId' Integer NOT NULL, "+
            " 'DeadlineInDays' TinyInt(1) NOT NULL DEFAULT (0), " +
            "'Compensationtime' TinyInt(2) NOT NULL DEFAULT (0)" +
            ")";
    public static final String SQL_DROPTABLE_CompensationView = "DROP TABLE IF EXISTS 'CompensationView'";

    /**
     * Every column other than Id and OperatorViewId defaults to 0. TinyInt(1) or TinyInt(2) gives
     * INTEGER affinity only and sets no range.
     */
    public static final String SQL_CREATE_BasicCardView = "CREATE TABLE IF NOT EXISTS 'BasicCardView'("
            +" 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, "+
            "'OperatorViewId' Integer NOT NULL, "+
            "'CardType' TinyInt(1) NOT NULL DEFAULT (0), " +
            "'HeaderTextId' TinyInt(1) NOT NULL DEFAULT (0), " +
            "'HeaderAddedTextId' TinyInt(1) NOT NULL DEFAULT (0), " +
            "'month' TinyInt(1) NOT NULL DEFAULT (0), " +
            "'day' TinyInt(1) NOT NULL DEFAULT (0), " +
            "'Time' TinyInt(2) NOT NULL DEFAULT (0), " +
            "'PerTime' TinyInt(2) NOT NULL DEFAULT (0), " +
            "'SuggestionTime' TinyInt(2) NOT NULL DEFAULT (0), " +
            "'FooterTextId' TinyInt(1) NOT NULL DEFAULT (0), " +
            "'fine' TinyInt(1) NOT NULL DEFAULT (0)"+
            ")";



    public static final String SQL_DROPTABLE_BasicCardView = "DROP TABLE IF EXISTS 'BasicCardView'";

    /**
     * Holds one pair of small integer counts per OperatorViewId row, both starting at 0.
     */
    public static final String SQL_CREATE_NoExtendedDrivingTime_NoReducedDailyRest = "CREATE TABLE IF NOT EXISTS 'NoExtendedDrivingTime_NoReducedDailyRest'("
            +" 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, "+
            "'OperatorViewId' Integer NOT NULL, "+
            "'NoExtendedDrivingTime' TinyInt(1) NOT NULL DEFAULT (0), " +
            "'NoReducedDailyRest' TinyInt(1) NOT NULL DEFAULT (0)" +
            ")";
    public static final String SQL_DROPTABLE_NoExtendedDrivingTime_NoReducedDailyRest = "DROP TABLE IF EXISTS 'NoExtendedDrivingTime_NoReducedDailyRest'";

    public static final String SQL_CREATE_CardType ="CREATE TABLE IF NOT EXISTS 'CardType'( 'Id' Integer UNIQUE ,'Name' VarChar(30))";

    public static final String SQL_DROPTABLE_CardType="DROP TABLE IF EXISTS 'CardType'";

    public static final String SQL_CREATE_HeaderText ="CREATE TABLE IF NOT EXISTS 'HeaderText'( 'Id' Integer UNIQUE ,'Name' VarChar(30))";

    public static final String SQL_DROPTABLE_HeaderText="DROP TABLE IF EXISTS 'HeaderText'";

    public static final String SQL_CREATE_HeaderStandardTexts ="CREATE TABLE IF NOT EXISTS 'HeaderStandardTexts'( 'Id' Integer UNIQUE ,'Name' VarChar(30))";

    public static final String SQL_DROPTABLE_HeaderStandardTexts="DROP TABLE IF EXISTS 'HeaderStandardTexts'";

    /**
     * driver_id is text defaulting to '', and StaffStatement is an integer defaulting to 0; no
     * uniqueness, so several rows per driver are allowed.
     */
    public static final String SQL_CREATE_Staff_Statement ="CREATE TABLE IF NOT EXISTS 'Staff_Statement' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, "
                    +"'OperatorViewId' Integer NOT NULL, "+
            "'driver_id' CHAR(22) NOT NULL DEFAULT (''), " +
            "'StaffStatement' TinyInt(1) NOT NULL DEFAULT (0)" +
            ")";
    public static final String SQL_DROPTABLE_Staff_Statement="DROP TABLE IF EXISTS 'Staff_Statement'";

    /**
     * Time is BIGINT, a number rather than DateTime text.
     */
    public static final String SQL_CREATE_Location_Provider_Statement ="CREATE TABLE IF NOT EXISTS 'Location_Provider_Statement' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, "
                    +"'OperatorViewId' Integer NOT NULL, "+
            "'Time' BIGINT NOT NULL DEFAULT (0), " +
            "'Provider_Statement' TinyInt(1) NOT NULL DEFAULT (0)" +
            ")";
    public static final String SQL_DROPTABLE_Location_Provider_Statement="DROP TABLE IF EXISTS 'Location_Provider_Statement'";

    /**
     * Latitude, Longitude and Accuracy have REAL affinity through "Double" and default to 0, so a
     * row with no position given reads 0,0.
     */
    public static final String SQL_CREATE_Location ="CREATE TABLE IF NOT EXISTS 'Location' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, "
                +"'OperatorViewId' Integer NOT NULL, "+
    "'Time' BIGINT NOT NULL DEFAULT (0), " +
            "'Latitude' Double NOT NULL DEFAULT (0), " +
            "'Longitude' Double NOT NULL DEFAULT (0), " +
            "'Accuracy' Double NOT NULL DEFAULT (0)" +
            ")";
    public static final String SQL_DROPTABLE_Location="DROP TABLE IF EXISTS 'Location'";

    /**
     * Creates the table Compensation_Buttons_Statement. NoButton and Duration default to 0, and
     * Deleted is a 0/1 flag.
     */
    public static final String SQL_CREATE_Compensation_Button_Statement ="CREATE TABLE IF NOT EXISTS 'Compensation_Buttons_Statement'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , "
                +"'NoButton' TINYINT(1) "+ " NOT NULL DEFAULT (0), "+
    "'Duration' BIGINT NOT NULL DEFAULT(0), "+
            "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";
    public static final String SQL_DROPTABLE_Compensation_Button_Statement="DROP TABLE IF EXISTS 'Compensation_Buttons_Statement'";

    /**
     * Each break and rest column defaults to 0 and holds an integer; Rest45Value is stored next to
     * the Rest45 flag.
     */
    public static final String SQL_CREATE_RestButtons ="CREATE TABLE IF NOT EXISTS 'RestButtons'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, "
                +"'OperatorViewId' Integer NOT NULL, "+
    "'CardType' TinyInt(1) NOT NULL DEFAULT (0), "+
            "'Break15' TinyInt(1) NOT NULL DEFAULT (0), "+
    "'Break30' TinyInt(1) NOT NULL DEFAULT (0), " +
            "'Break45' TinyInt(1) NOT NULL DEFAULT (0), "+
    "'Rest9' TinyInt(1) NOT NULL DEFAULT (0), " +
            "'Rest93' TinyInt(1) NOT NULL DEFAULT (0), "+
    "'Rest11' TinyInt(1) NOT NULL DEFAULT (0), "+
            "'Rest24' TinyInt(1) NOT NULL DEFAULT (0), " +
            "'Rest45' TinyInt(1) NOT NULL DEFAULT (0), "+
    "'Rest45Value' TinyInt(1) NOT NULL DEFAULT (0)" +
            ")";

    public static final String SQL_DROPTABLE_RestButtons="DROP TABLE IF EXISTS 'RestButtons'";

    /**
     * Button and Statement are free text defaulting to ''; Duration is a BIGINT defaulting to 0.
     */
    public static final String SQL_CREATE_Button_Statement ="CREATE TABLE IF NOT EXISTS 'Button_Statement'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , "+
    "'Button' CHAR(45) NOT NULL DEFAULT (''), " +
            "'Statement' CHAR(45) NOT NULL DEFAULT (''), " +
            "'Duration' BIGINT NOT NULL DEFAULT(0), "+
            "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";
    public static final String SQL_DROPTABLE_Button_Statement="DROP TABLE IF EXISTS 'Button_Statement'";

    /**
     * Creates MOperatorView, the table whose Id values the OperatorViewId columns above store.
     * BaseTime is BIGINT; wasuploaded starts at 0.
     */
    public static final String SQL_CREATE_OperatorView ="CREATE TABLE IF NOT EXISTS 'MOperatorView'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL,"+
   "'BaseTime' BIGINT NOT NULL DEFAULT (0)," +
            "'type_of_event_codeId' TinyInt(1) NOT NULL DEFAULT (0), " +
            "'wasuploaded' TinyInt(1) NOT NULL DEFAULT (0), " +
            "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP))";
    public static final String SQL_DROPTABLE_OperatorView="DROP TABLE IF EXISTS 'MOperatorView'";

    /**
     * Adds Generation with default 1, so existing dddfile_info rows read 1 afterwards. It fails if
     * the column already exists, as it does on tables built from SQL_CREATE_dddfile_info.
     */
    public static final String SQL_Update_dddfile_info_generation = "ALTER TABLE `dddfile_info` ADD COLUMN `Generation` TINYINT(1) NOT NULL DEFAULT (1)";

    public static final String SQL_CREATE_Staff_Statement_Type ="CREATE TABLE IF NOT EXISTS 'Staff_Statement_Type'( 'Id' Integer UNIQUE ,'Name' VarChar(30))";
    public static final String SQL_DROPTABLE_Staff_Statement_Type="DROP TABLE IF EXISTS 'Staff_Statement_Type'";

    public static final String SQL_CREATE_ButtonStatements ="CREATE TABLE IF NOT EXISTS 'ButtonStatements'( 'Id' Integer UNIQUE ,'Name' VarChar(30))";
    public static final String SQL_DROPTABLE_ButtonStatements="DROP TABLE IF EXISTS 'ButtonStatements'";

    /**
     * Birthday, LastUploadTime and Deadline are nullable and start as NULL; VuGeneration defaults
     * to 1. iCalUID is already declared here, so SQL_Update_iCalUID_Diary is needed only for Diary
     * tables created without it.
     */
    public static final String SQL_CREATE_Diary ="CREATE TABLE IF NOT EXISTS `Diary` (" +
            "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            " CardId CHAR (45)  " +
            " NOT NULL DEFAULT (''), " +
            "SureName CHAR (45)  " +
            " NOT NULL DEFAULT (''), " +
            "FirstName CHAR (45) NOT NULL DEFAULT (''), " +
            "Birthday DATETIME  DEFAULT(null), " +
            "CaseOfEvent CHAR (45) NOT NULL DEFAULT (''), VuGeneration TINYINT(1) NOT NULL DEFAULT (1), " +
            " LastUploadTime DATETIME DEFAULT(null)," +
            " Deadline DATETIME DEFAULT(null),`iCalUID` CHAR(20) DEFAULT (null)," +
            " Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "Deleted TINYINT (1) NOT NULL DEFAULT (0)" +
            ");";

    public static final String SQL_DROPTABLE_Diary="DROP TABLE IF EXISTS `Diary`";

    /**
     * The key is CardId, CaseOfEvent and SureName; Deadline is not part of it. A second Diary row
     * with the same three values fails unless the insert uses a conflict clause.
     */
    public static final String SQL_CREATE_Diary_Index = "CREATE UNIQUE INDEX IF NOT EXISTS `DiaryCardidCaseofeventDeadline` ON `Diary` (CardId,CaseOfEvent,SureName);";

    /**
     * lastuploadtime and Created both default to the insert time, so a new row reads as uploaded
     * at creation unless a value is given.
     */
    public static final String SQL_CREATE_vehiclelastreadanduploaded="CREATE TABLE IF NOT EXISTS 'vehiclelastreadanduploaded'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
            "'vehicleid' CHAR(20) NOT NULL DEFAULT ('')," +
            " 'lastuploadtime' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"+
            " 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP));";
    public static final String SQL_DROPTABLE_vehiclelastreadanduploaded="Drop table IF EXISTS 'vehiclelastreadanduploaded'";

    /**
     * Allows one row per vehicleid; a second plain insert for the same vehicle fails with a
     * constraint error.
     */
    public static final String SQL_CREATE_vehiclelastreadanduploaded_UNIQUE_INDEX="CREATE UNIQUE INDEX IF NOT EXISTS `vehicle_lastreadanduploaded`on `vehiclelastreadanduploaded` (`vehicleid`)";

    public static final String SQL_CREATE_vehiclelasttrytoreadtrep01="CREATE TABLE if not exists `vehiclelasttrytoreadtrep01` (" +
            " Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            " vehicleid CHAR (20) NOT NULL DEFAULT ('')," +
            " lasttrialtime DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
            " Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
            " );";
    public static final String SQL_DROPTABLE_vehiclelasttrytoreadtrep01="DROP TABLE IF EXISTS `vehiclelasttrytoreadtrep01`";

    /**
     * One row per vehicleid, as for vehiclelastreadanduploaded; must run after
     * SQL_CREATE_vehiclelasttrytoreadtrep01.
     */
    public static final String SQL_CREATE_vehiclelasttrytoreadtrep01_Index="CREATE UNIQUE INDEX IF NOT EXISTS vehiclelasttrytoreadtrep01_vehicleid ON vehiclelasttrytoreadtrep01 (vehicleid);";

    /**
     * Three CHAR(80) text columns default to '', plus a 0/1 Deleted flag.
     */
    public static final String SQL_CREATE_start_improtant_intent="CREATE TABLE IF NOT EXISTS 'start_improtant_intent' ('Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
            "'intent_name' CHAR(80) NOT NULL DEFAULT (''), " +
            "'parameter1' CHAR(80) NOT NULL DEFAULT (''), " +
            "'parameter2' CHAR(80) NOT NULL DEFAULT (''), " +
            "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
            "'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";
    public static final String SQL_DROPTABLE_start_improtant_intent="DROP TABLE IF EXISTS 'start_improtant_intent'";

    /**
     * Type defaults to 'Email'. Deleted is a nullable DATETIME here, not a 0/1 flag.
     */
    public static final String SQL_CREATE_data_transfer="CREATE TABLE IF NOT EXISTS `data_transfer`("+
            "`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "`Type` CHAR (5) NOT NULL DEFAULT ('Email'), "+
            "`Content` CHAR (150)  DEFAULT (NULL), "+
            "`Created` DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), "+
            " `Deleted` DATETIME DEFAULT (NULL)"+
            ");";
    public static final String SQL_DROPTABLE_data_transfer="DROP TABLE IF EXISTS `data_transfer`";
    /**
     * Deleted is NULL on live rows, and NULLs never collide in a SQLite unique index, so several
     * live rows of one Type are accepted.
     */
    public static final String SQL_CREATE_data_transfer_Index="CREATE UNIQUE INDEX IF NOT EXISTS data_transfer_type_deleted ON data_transfer (Type,Deleted);";

    /**
     * Stores one blob per row with a language tag defaulting to ''. No uniqueness, so several rows
     * for one language are allowed.
     */
    public static final String SQL_CREATE_AFSZ = "CREATE TABLE IF NOT EXISTS 'AFSZ'("
            +" 'Id' Integer Primary Key AUTOINCREMENT NOT NULL,"
            +"'language' CHAR(10) NOT NULL DEFAULT (''), " +
    " 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"+
            " 'file' Blob )";
    public static final String SQL_DROPTABLE_AFSZ = "DROP TABLE IF EXISTS 'AFSZ'";

    /**
     * Same layout as AFSZ, kept in its own table.
     */
    public static final String SQL_CREATE_GDPR = "CREATE TABLE IF NOT EXISTS 'GDPR'("
            +" 'Id' Integer Primary Key AUTOINCREMENT NOT NULL,"
            +"'language' CHAR(10) NOT NULL DEFAULT (''), " +
            " 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"+
            " 'file' Blob )";
    public static final String SQL_DROPTABLE_GDPR = "DROP TABLE IF EXISTS 'GDPR'";



    /**
     * Defaults are written as quoted literals, so voice and deleted get '0', which INTEGER
     * affinity stores as the number 0. type is nullable.
     */
    public static final String SQL_CREATE_YoutubeSwitcher = "CREATE TABLE IF NOT EXISTS 'YoutubeSwitcher'("
            +" 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, "+
            "`name` varchar(45) NOT NULL DEFAULT '', "+
            "`link` varchar(45) NOT NULL DEFAULT '', "+
            "`language` varchar(5) NOT NULL DEFAULT 'hu', "+
            " `voice` tinyint(1) NOT NULL DEFAULT '0', "+
            " `deleted` tinyint(1) NOT NULL DEFAULT '0',"+
            "'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
            " `type` varchar(255) DEFAULT NULL)";

    public static final String SQL_DROPTABLE_YoutubeSwitcher = "DROP TABLE IF EXISTS 'YoutubeSwitcher'";

    /**
     * Sorts by date descending and takes one row, so it returns the newest date. On an empty
     * Json_response it returns no rows.
     */
    public  static final String SQL_Get_Last_Stored_tachograph_time = "Select date as time from Json_response order by date desc limit 1";

    /**
     * Allows at most one Treps row per dddfile_info_id, which keeps SQL_GetReadFilesSatements at
     * one row per file. Needs the Treps table to exist, so it runs after SQL_CREATE_Treps.
     */
    public static final String SQL_CREATE_Treps_Index= "CREATE UNIQUE INDEX  IF NOT EXISTS  `Treps_dddfile_info_id` ON `Treps` (dddfile_info_id);";

    /**
     * dddfile_info_id defaults to -1, so only one row can be inserted without it before the unique
     * index on that column rejects the next.
     */
    public static final String SQL_CREATE_Treps= "CREATE TABLE IF NOT EXISTS  `Treps`("+"`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
                                                    "`dddfile_info_id` INTEGER NOT NULL DEFAULT (-1),"+
                                                    "`treps` varCHAR (250)  DEFAULT (NULL),"+
                                                    "Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP));";

    public static final String SQL_DROPTABLE_Treps="DROP TABLE IF EXISTS 'Treps'";

    /**
     * Deletes the blobs of dddfile_info rows flagged by SQL_SetDeleted. The info rows themselves
     * stay, keeping their now dangling dddfileId values.
     */
    public static final String SQL_Deleted_old_ddd_data = "delete from dddfile where id  in (SELECT dddfileId FROM dddfile_info where deleted=1)";
}
