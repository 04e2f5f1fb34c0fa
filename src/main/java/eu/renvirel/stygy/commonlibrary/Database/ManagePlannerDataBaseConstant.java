/*
 * Holds SQLite statement text for a local planner database: create, index and drop statements for
 * the loadings, vehicles, drivers, planning, favorites, config, text_to_speech and BorderCrossing
 * tables, plus insert, select, list, delete and replace statements for config. Every create uses
 * IF NOT EXISTS and every drop uses IF EXISTS, so repeating a schema setup or teardown does not
 * fail on tables or indexes that already exist or are already gone. Each index statement names its
 * table, so that table's create has to run before its indexes. The config statements hold @Name
 * and @Content tokens inside quoted literals, which callers must replace before running them; left
 * as is, they match or store the token text itself.
 */
package eu.renvirel.stygy.commonlibrary.Database;

/**
 * Only static final strings, used without an instance. The schemas set these rules:
 * planning.card_id and favorites.Card_id_vehicle_registration_number are UNIQUE and default to an
 * empty string, so a second row with the same value, or two rows that both omit it, fails on
 * insert; vehicles.numberplate is UNIQUE but nullable. BorderCrossing.id lacks AUTOINCREMENT, so
 * SQLite may reuse the id of a deleted last row, unlike the other tables. Config rows carry a
 * Deleted flag that the select and list statements filter on, while SQL_Delete_Settings removes
 * rows outright.
 */
public class ManagePlannerDataBaseConstant {

    // Loading table create
    public static final String SQL_Create_loadings = "CREATE TABLE IF NOT EXISTS `loadings` (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "DriverId VARCHAR (15), " +
            "company_nation INT (3), " +
            "company_id INTEGER, " +
            "aimCountry INTEGER (3), " +
            "numberplate VARCHAR (15), " +
            "date DATETIME, " +
            "Actual_country INTEGER (3), " +
            "uploading_down_loading BOOLEAN, " +
            "empty BOOLEAN DEFAULT 0, " +
            "downloaded BOOLEAN DEFAULT 0, " +
            "gps_lat DOUBLE, " +
            "gps_lon DOUBLE, " +
            "`geocode` varchar(200) DEFAULT NULL, " +
            "Created_at DATETIME DEFAULT (CURRENT_TIMESTAMP), " +
            "Uploaded_at DATETIME);";

    // Loading table delete
    public static final String Sql_DROPTABLE_loadings = "DROP TABLE IF EXISTS 'loadings'";

    // vehicles table creation
    public static final String SQL_Create_vehicles = "CREATE TABLE IF NOT EXISTS `vehicles` ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "numberplate VARCHAR (15) UNIQUE, " +
            "company_id INT, " +
            "name VARCHAR (255), " +
            "timezone VARCHAR (64), " +
            "nation INT (3) " +
            ");";

    // vehicles table delete
    public static final String Sql_DROPTABLE_vehicles = "DROP TABLE IF EXISTS 'vehicles'";

    // drivers table creation
    public static final String SQL_Create_drivers = "CREATE TABLE IF NOT EXISTS drivers (" +
            "id  INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "DriverId VARCHAR (15), " +
            "DriverFirstName VARCHAR (45), " +
            "DriverLastName VARCHAR (45), " +
            "DriverBirthday DATE, " +
            "PasswordfromBirthday VARCHAR (45), " +
            "driver_s_license_number VARCHAR (45) " +
            ");";

    // drivers table index creation
    public static final String SQL_Create_drivers_index = "CREATE UNIQUE INDEX if not exists `drivers_index` ON drivers (DriverId);";

    // drivers table delete
    public static final String Sql_DROPTABLE_drivers = "DROP TABLE IF EXISTS 'drivers'";

    // Planning table creation
    public static final String Sql_Create_planning = "CREATE TABLE IF NOT EXISTS `planning` ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "card_id VARCHAR (32) NOT NULL DEFAULT ('')  UNIQUE, " +
            "date DATETIME, " +
            "vehicle_registration_number VARCHAR (16), " +
            "`CardOwnerFirstName` varchar(32), " +
            "`CardOwnerLastName` varchar(32), " +
            "`CardOwnerAlias` varchar(64), " +
            "`CardOwnerBirthday` DATETIME, " +
            "statement VARCHAR (50), " +
            "staff VARCHAR (10), " +
            "remaining_daily_driving_time INT (10), " +
            "daily_rest_start DATETIME, " +
            "next_mini_daily_rest INT (10), " +
            "divided_daily_rest_b BOOLEAN, " +
            "no_reduced_daily_rest INT (1), " +
            "lehetseges_meghosszabbitott_napivezetesiido_szama INTEGER (1), " +
            "suspected_break_rest_stop_time DATETIME, " +
            "CompensationTime1 INT (10), " +
            "CompensationTime2 INT (10), " +
            "CompensationTime3 INT (10), " +
            "CompensationDeadline1 DATETIME, " +
            "CompensationDeadline2 DATETIME, " +
            "CompensationDeadline3 DATETIME, " +
            "possible_weekly_rest_type1 VARCHAR (30), " +
            "possible_weekly_rest_type2 VARCHAR (30), " +
            "possible_weekly_rest_type3 VARCHAR (30), " +
            "possible_start_weekly_rest1 DATETIME, " +
            "possible_start_weekly_rest2 DATETIME, " +
            "possible_start_weekly_rest3 DATETIME, " +
            "remaind_driving_time_to_weekly_rest INT (10), " +
            "remaind_one_week_driving_time INT (10), " +
            "fine_level INT (2), " +
            "simulation_id INTEGER," +
            "`CardLastRead` DATETIME, " +
            " created_at DATETIME DEFAULT ( (CURRENT_TIMESTAMP) )  NOT NULL, " +
            "deleted_at DATETIME );";

    // Planning table index creation
    static public final String Sql_Create_planning_card_id_index = "CREATE INDEX IF NOT EXISTS  card_id ON planning ( card_id, vehicle_registration_number );";
    /**
     * The index named date on planning(date) lets date filters and ordering by date avoid a full
     * table scan; as with the other planning indexes, IF NOT EXISTS checks only the name, so an
     * existing index with that name but other columns is left unchanged.
     */
    static public final String Sql_Create_planning_date_index = "CREATE INDEX IF NOT EXISTS  date ON planning ( date );";
    /**
     * Columns run last name, first name, birthday, plate, so the index serves lookups by last
     * name, or by last plus first name and so on from the left, but not by first name alone.
     */
    static public final String Sql_Create_planning_driver_name_index = "CREATE INDEX IF NOT EXISTS  driver_name ON planning ( CardOwnerLastName, CardOwnerFirstName, CardOwnerBirthday, vehicle_registration_number);";
    /**
     * Same owner columns as driver_name but led by vehicle_registration_number, for searches that
     * start from a plate.
     */
    static public final String Sql_Create_planning_vehicle_registration_number_index = "CREATE INDEX IF NOT EXISTS vehicle_registration_number ON planning ( vehicle_registration_number,  CardOwnerLastName, CardOwnerFirstName, CardOwnerBirthday);";
    /**
     * Leads with CardLastRead, so it helps filter or order rows by when the card was last read,
     * with owner name as the secondary order.
     */
    static public final String Sql_Create_planning_CardLastRead_index = "CREATE INDEX IF NOT EXISTS  CardLastRead ON planning ( CardLastRead, CardOwnerLastName, CardOwnerFirstName, CardOwnerBirthday );";

    // Planning table delete
    public static final String Sql_DROPTABLE_planning = "DROP TABLE IF EXISTS 'planning'";


    // Favorites table creation
    public static final String SQL_Create_favorites = "CREATE TABLE IF NOT EXISTS 'favorites'(" +
            " `Id` Integer Primary Key AUTOINCREMENT NOT NULL ," +
            " `Card_id_vehicle_registration_number` CHAR(32) NOT NULL DEFAULT ('') UNIQUE," +
            " `CardOwnerFirstName` VARCHAR (32), " +
            "`CardOwnerLastName` VARCHAR (32), " +
            "`CardOwnerAlias` VARCHAR (64), " +
            "`CardOwnerBirthday` DATETIME, " +
            "`created_at` DATETIME DEFAULT ( CURRENT_TIMESTAMP ) NOT NULL, " +
            "`deleted_at` DATETIME)";

    // Favorites drop table
    static public final String Sql_DROPTABLE_favorites = "DROP TABLE IF EXISTS 'favorites'";

    // Settings table creation
    public static final String SQL_CREATE_setting = "CREATE TABLE IF NOT EXISTS 'config'(" +
            " 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
            " 'Name' CHAR(45) NOT NULL DEFAULT ('')," +
            " 'Content' CHAR(45) NOT NULL DEFAULT ('')," +
            " 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
            " 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";

    // Settings drop table
    static public final String Sql_DROPTABLE_Settings = "DROP TABLE IF EXISTS 'config'";

    // Settings Insert sql
    static public final String SQL_Insert_Settings = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";

    // Settings Select Sql
    static public final String SQL_Select_Settings ="Select Content from  'config' where Name='@Name' and deleted=0";

    // Settings read sql
    static public final String SQL_Get_Settings = "SELECT Name, Content, Created " +
            " FROM "+
            " 'config' where deleted=0 order by Name";

    // Settings delete sql
    static public final String SQL_Delete_Settings = "Delete from 'config' where Name='@Name'";

    /**
     * Writes a fixed Content value under Name 'device' with Deleted 0. Config has no unique
     * constraint besides Id, and no Id is given, so REPLACE meets no conflict and adds a row just
     * as an insert would; SQL_Select_Settings for 'device' can then return more than one row.
     */
    static public final String SQL_Replace_device_Settings="Replace into 'config' (Name,Content, Deleted) values ('device','CcCc',0)";

    // The sql to create a text_to_spech db table
    public static final String SQL_CREATE_text_to_speech= "CREATE TABLE  if not EXISTS `text_to_speech` (" +
            "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "language CHAR (3) NOT NULL DEFAULT ('en')," +
            "gender CHAR (6) DEFAULT ('female') NOT NULL," +
            "speaking_rate INTEGER DEFAULT (10) NOT NULL," +
            "text TEXT DEFAULT hello NOT NULL," +
            "deleted_at DATETIME," +
            "voice BLOB" +
            ");";

    /**
     * Unique over text, language, gender and speaking_rate: the same text may be stored once for
     * each combination of language, gender and rate, and a plain insert of an identical
     * combination fails with a constraint error.
     */
    public static final String SQL_CREATEIndex_text_to_speech = "CREATE UNIQUE INDEX IF NOT EXISTS `text_to_spech_index` ON `text_to_speech` (text,language,gender,speaking_rate);";

    /**
     * Dropping the table also drops the unique index above, so a rebuild has to rerun both
     * SQL_CREATE_text_to_speech and SQL_CREATEIndex_text_to_speech.
     */
    public static final String SQL_DROPTABLE_text_to_speech = "DROP TABLE IF EXISTS 'text_to_speech'";


    // The sql to create a border crossing table
    public static final String SQL_Create_BorderCrossing = "CREATE TABLE IF NOT EXISTS `BorderCrossing`  ("+
            "id INTEGER PRIMARY KEY, "+
            "company_id Integer, "+
            "card_id VARCHAR (15), "+
            "country_id INT (3), "+
            "numberplate VARCHAR (15), "+
            "event_time DATETIME, "+
            " Latitude DOUBLE, "+
            "Longitude DOUBLE, "+
            "Created_at DATETIME DEFAULT (CURRENT_TIMESTAMP), "+
            "Uploaded_at DATETIME "+
            ");";

    // The Border Crossing table drop sql
    public static final String Sql_DROPTABLE_BorderCrossing ="DROP TABLE IF EXISTS 'BorderCrossing'";

}
