package eu.renvirel.stygy.commonlibrary.CGlobals;

import android.database.DatabaseUtils;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.Enums.StatementType;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DriverEvent;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Flat record for one planning row. The JSON constructor fills it, and to_Sql renders it as a
 * single parenthesised SQL value tuple.
 */
public class Planning_data_str {

    public int id = 0;
    public String card_id = null;
    public Calendar date = null;
    public String vehicle_registration_number = null;
    public int driverhostcountry = -1;
    public String CardOwnerFirstName = null;
    public String CardOwnerLastName = null;
    public String CardOwnerAlias = null;
    public Calendar CardOwnerBirthday = null;
    public StatementType statement = null;
    public DriverEvent.StaffType staff = null;
    public int remaining_daily_driving_time = 0;
    public Calendar daily_rest_start = null;
    public int next_mini_daily_rest = 0;
    public boolean divided_daily_rest_b = false;
    /**
     * The defaults 3 here and 2 below hold only after the no-argument constructor or a null JSON.
     * The JSON constructor sets both to 0 when their keys are missing.
     */
    public int no_reduced_daily_rest = 3;
    public int lehetseges_meghosszabbitott_napivezetesiido_szama = 2;
    public Calendar suspected_break_rest_stop_time = null;
    public int CompensationTime1 = 0;
    public int CompensationTime2 = 0;
    public int CompensationTime3 = 0;
    public Calendar CompensationDeadline1 = null;
    public Calendar CompensationDeadline2 = null;
    public Calendar CompensationDeadline3 = null;
    public StatementType possible_weekly_rest_type1 = null;
    public StatementType possible_weekly_rest_type2 = null;
    public StatementType possible_weekly_rest_type3 = null;
    public Calendar possible_start_weekly_rest1 = null;
    public Calendar possible_start_weekly_rest2 = null;
    public Calendar possible_start_weekly_rest3 = null;
    public int remaind_driving_time_to_weekly_rest = 0;
    public int remaind_one_week_driving_time = 0;
    public int fine_level = 0;
    public int simulation_id = 0;
    public Calendar CardLastRead = null;

    public Calendar created_at = null;

    public Planning_data_str(){

    }

    /**
     * A null json returns at once, so every field keeps its declared default. id,
     * driverhostcountry and created_at are never read from JSON.
     */
    public Planning_data_str(JSONObject json) {
        if(json == null){
            return;
        }

        // data fresh  because otherwize if then it doesn't fill it -> it shuld  be fill by null
        card_id = json.optString("card_id",null);

        // The plate comes from the "CardLastNoPlate" key. '.', ':' and '-' are stripped, so
        // "AB-12.3" becomes "AB123".
        vehicle_registration_number = json.optString("CardLastNoPlate",null);
        if(vehicle_registration_number != null){
            vehicle_registration_number = vehicle_registration_number.replace(".","").replace(":","").replace("-","");
        }

        CardOwnerFirstName = json.optString("CardOwnerFirstName",null);
        CardOwnerLastName = json.optString("CardOwnerLastName",null);
        CardOwnerAlias = json.optString("CardOwnerAlias",null);
        CardOwnerBirthday =  CAccessories.StringToUTCCalendar(json.optString("CardOwnerBirthday",null));
        date = CAccessories.StringToUTCCalendar(json.optString("date",null));

        try{
            // valueOf throws for a name that matches no constant, and the catch then leaves
            // statement null. A missing key looks up "NON" instead.
            statement = StatementType.valueOf(json.optString("statement","NON"));
        }catch (Exception ignored){}

        try{
            // The first character is capitalised before the lookup, so only the casing after that
            // step must match a constant. A missing key looks up "Null", and any failure leaves
            // staff null.
            staff = DriverEvent.StaffType.valueOf(CAccessories.onlyFirstCharacterCapitalise(json.optString("staff","Null")));
        }catch (Exception ignored){}

        remaining_daily_driving_time = json.optInt("remaining_daily_driving_time",0);
        daily_rest_start = CAccessories.StringToUTCCalendar(json.optString("daily_rest_start",null));
        next_mini_daily_rest = json.optInt("next_mini_daily_rest",0);
        // Read as an integer flag where any nonzero value means true. to_Sql writes it back as 1
        // or 0.
        divided_daily_rest_b = json.optInt("divided_daily_rest_b",0) != 0;
        no_reduced_daily_rest = json.optInt("no_reduced_daily_rest",0);
        lehetseges_meghosszabbitott_napivezetesiido_szama = json.optInt("lehetseges_meghosszabbitott_napivezetesiido_szama",0);
        suspected_break_rest_stop_time = CAccessories.StringToUTCCalendar(json.optString("suspected_break_rest_stop_time",null));
        CompensationTime1 = json.optInt("CompensationTime1",0);
        CompensationTime2 = json.optInt("CompensationTime2",0);
        CompensationTime3 = json.optInt("CompensationTime3",0);
        CompensationDeadline1 =  CAccessories.StringToUTCCalendar(json.optString("CompensationDeadline1",null));
        CompensationDeadline2 =  CAccessories.StringToUTCCalendar(json.optString("CompensationDeadline2",null));
        CompensationDeadline3 =  CAccessories.StringToUTCCalendar(json.optString("CompensationDeadline3",null));


        // Same rule as statement: an unmatched name leaves the field null.
        try{
            possible_weekly_rest_type1 = StatementType.valueOf(json.optString("possible_weekly_rest_type1","NON"));
        }catch (Exception ignored){}

        try{
            possible_weekly_rest_type2 = StatementType.valueOf(json.optString("possible_weekly_rest_type2","NON"));
        }catch (Exception ignored){}

        try{
            possible_weekly_rest_type3 = StatementType.valueOf(json.optString("possible_weekly_rest_type3","NON"));

        }catch (Exception ignored){}

        possible_start_weekly_rest1 =  CAccessories.StringToUTCCalendar(json.optString("possible_start_weekly_rest1",null));
        possible_start_weekly_rest2 =  CAccessories.StringToUTCCalendar(json.optString("possible_start_weekly_rest2",null));
        possible_start_weekly_rest3 =  CAccessories.StringToUTCCalendar(json.optString("possible_start_weekly_rest3",null));

        remaind_driving_time_to_weekly_rest = json.optInt("remaind_driving_time_to_weekly_rest",0);
        remaind_one_week_driving_time = json.optInt("remaind_one_week_driving_time",0);
        fine_level = json.optInt("fine_level",0);
        simulation_id = json.optInt("simulation_id",0);
        CardLastRead = CAccessories.StringToUTCCalendar(json.optString("CardLastRead",null));

    }

    /**
     * Returns null when card_id is null, so no tuple is built without it. The placeholder order
     * fixes the column order of the tuple; id, driverhostcountry and created_at are not part of
     * it.
     */
    public String to_Sql(){
        if(card_id == null){
            return null;
        }

        // String.replace substitutes every occurrence, so each placeholder must stay unique and
        // must not be the start of another placeholder's name. Text fields have no quotes here
        // because sqlEscapeString adds them, while dates and enum names sit inside quotes.
        String template="('@card_id', '@date', @vehicle_registration_number, @CardOwnerFirstName, @CardOwnerLastName, @CardOwnerAlias, '@CardOwnerBirthday', '@statement', '@staff', @remaining_daily_driving_time, '@daily_rest_start', @next_mini_daily_rest, @divided_daily_rest_b, @no_reduced_daily_rest, @lehetseges_meghosszabbitott_napivezetesiido_szama, '@suspected_break_rest_stop_time', @CompensationTime1, @CompensationTime2, @CompensationTime3, '@CompensationDeadline1', '@CompensationDeadline2', '@CompensationDeadline3', '@possible_weekly_rest_type1', '@possible_weekly_rest_type2', '@possible_weekly_rest_type3', '@possible_start_weekly_rest1', '@possible_start_weekly_rest2', '@possible_start_weekly_rest3', @remaind_driving_time_to_weekly_rest, @remaind_one_week_driving_time, @fine_level, @simulation_id, '@CardLastRead')";

        // card_id sits inside a quoted literal, so embedded quotes are doubled
        template = template.replace("@card_id",hideAt(card_id.replace("'","''")));

        // date
        if(date !=null){
            template = template.replace("@date", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(date));
        }else {
            // Replacing the quoted placeholder gives a bare SQL NULL rather than the text 'null'.
            template = template.replace("'@date'","null");
        }

        // vehicle_registration_number
        if(vehicle_registration_number !=null){
            // Trimmed, then quoted by sqlEscapeString, which doubles any apostrophe in the value.
            template = template.replace("@vehicle_registration_number", DatabaseUtils.sqlEscapeString(hideAt(vehicle_registration_number.trim())));
        }else {
            // This placeholder is unquoted, so plain null already yields SQL NULL.
            template = template.replace("@vehicle_registration_number","null");
        }

        // CardOwnerFirstName
        if(CardOwnerFirstName !=null){
            template = template.replace("@CardOwnerFirstName", DatabaseUtils.sqlEscapeString(hideAt(CardOwnerFirstName.trim())));
        }else {
            template = template.replace("@CardOwnerFirstName","null");
        }

        // CardOwnerLastName
        if(CardOwnerLastName !=null){
            template = template.replace("@CardOwnerLastName", DatabaseUtils.sqlEscapeString(hideAt(CardOwnerLastName.trim())));
        }else {
            template = template.replace("@CardOwnerLastName","null");
        }

        // CardOwnerAlias
        if(CardOwnerAlias !=null){
            template = template.replace("@CardOwnerAlias", DatabaseUtils.sqlEscapeString(hideAt(CardOwnerAlias.trim())));
        }else {
            template = template.replace("@CardOwnerAlias","null");
        }

        // CardOwnerBirthday
        if(CardOwnerBirthday !=null){
            template = template.replace("@CardOwnerBirthday", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(CardOwnerBirthday));
        }else {
            template = template.replace("'@CardOwnerBirthday'","null");
        }

        // statement
        if(statement !=null){
            // The constant's name() is stored as its text.
            template = template.replace("@statement", statement.name());
        }else {
            template = template.replace("'@statement'","null");
        }

        // staff
        if(staff !=null){
            template = template.replace("@staff", staff.name());
        }else {
            template = template.replace("'@staff'","null");
        }

        // remaining_daily_driving_time
        template = template.replace("@remaining_daily_driving_time",String.valueOf(remaining_daily_driving_time));


        // daily_rest_start
        if(daily_rest_start !=null){
            template = template.replace("@daily_rest_start", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(daily_rest_start));
        }else {
            template = template.replace("'@daily_rest_start'","null");
        }

        // next_mini_daily_rest
        template = template.replace("@next_mini_daily_rest",String.valueOf(next_mini_daily_rest));

        // divided_daily_rest_b
        template = template.replace("@divided_daily_rest_b",String.valueOf(divided_daily_rest_b?1:0));

        // no_reduced_daily_rest
        template = template.replace("@no_reduced_daily_rest",String.valueOf(no_reduced_daily_rest));

        // lehetseges_meghosszabbitott_napivezetesiido_szama
        template = template.replace("@lehetseges_meghosszabbitott_napivezetesiido_szama",String.valueOf(lehetseges_meghosszabbitott_napivezetesiido_szama));

        // suspected_break_rest_stop_time
        if(suspected_break_rest_stop_time !=null){
            template = template.replace("@suspected_break_rest_stop_time", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(suspected_break_rest_stop_time));
        }else {
            template = template.replace("'@suspected_break_rest_stop_time'","null");
        }

        // CompensationTime1
        template = template.replace("@CompensationTime1",String.valueOf(CompensationTime1));

        // CompensationTime2
        template = template.replace("@CompensationTime2",String.valueOf(CompensationTime2));

        // CompensationTime3
        template = template.replace("@CompensationTime3",String.valueOf(CompensationTime3));

        // CompensationDeadline1
        if(CompensationDeadline1 !=null){
            template = template.replace("@CompensationDeadline1", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(CompensationDeadline1));
        }else {
            template = template.replace("'@CompensationDeadline1'","null");
        }

        // CompensationDeadline2
        if(CompensationDeadline2 !=null){
            template = template.replace("@CompensationDeadline2", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(CompensationDeadline2));
        }else {
            template = template.replace("'@CompensationDeadline2'","null");
        }

        // CompensationDeadline3
        if(CompensationDeadline3 !=null){
            template = template.replace("@CompensationDeadline3", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(CompensationDeadline3));
        }else {
            template = template.replace("'@CompensationDeadline3'","null");
        }

        // possible_weekly_rest_type1
        if(possible_weekly_rest_type1 !=null){
            template = template.replace("@possible_weekly_rest_type1", possible_weekly_rest_type1.name());
        }else {
            template = template.replace("'@possible_weekly_rest_type1'","null");
        }

        // possible_weekly_rest_type2
        if(possible_weekly_rest_type2 !=null){
            template = template.replace("@possible_weekly_rest_type2", possible_weekly_rest_type2.name());
        }else {
            template = template.replace("'@possible_weekly_rest_type2'","null");
        }

        // possible_weekly_rest_type3
        if(possible_weekly_rest_type3 !=null){
            template = template.replace("@possible_weekly_rest_type3", possible_weekly_rest_type3.name());
        }else {
            template = template.replace("'@possible_weekly_rest_type3'","null");
        }

        // possible_start_weekly_rest1
        if(possible_start_weekly_rest1 !=null){
            template = template.replace("@possible_start_weekly_rest1", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(possible_start_weekly_rest1));
        }else {
            template = template.replace("'@possible_start_weekly_rest1'","null");
        }

        // possible_start_weekly_rest2
        if(possible_start_weekly_rest2 !=null){
            template = template.replace("@possible_start_weekly_rest2", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(possible_start_weekly_rest2));
        }else {
            template = template.replace("'@possible_start_weekly_rest2'","null");
        }

        // possible_start_weekly_rest3
        if(possible_start_weekly_rest3 !=null){
            template = template.replace("@possible_start_weekly_rest3", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(possible_start_weekly_rest3));
        }else {
            template = template.replace("'@possible_start_weekly_rest3'","null");
        }

        // remaind_driving_time_to_weekly_rest
        template = template.replace("@remaind_driving_time_to_weekly_rest",String.valueOf(remaind_driving_time_to_weekly_rest));

        // remaind_one_week_driving_time
        template = template.replace("@remaind_one_week_driving_time",String.valueOf(remaind_one_week_driving_time));

        // fine_level
        template = template.replace("@fine_level",String.valueOf(fine_level));

        // simulation_id
        template = template.replace("@simulation_id",String.valueOf(simulation_id));

        // CardLastRead
        if(CardLastRead !=null){
            template = template.replace("@CardLastRead", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(CardLastRead));
        }else {
            template = template.replace("'@CardLastRead'","null");
        }

        return restoreAt(template);
    }

    // Text values are inserted with '@' encoded so later placeholder replacements cannot match
    // inside them; restoreAt decodes them once every placeholder has been substituted.
    private static String hideAt(String value){
        return value.replace("\u0001","\u0001\u0002").replace("@","\u0001\u0003");
    }

    private static String restoreAt(String text){
        return text.replace("\u0001\u0003","@").replace("\u0001\u0002","\u0001");
    }

}
