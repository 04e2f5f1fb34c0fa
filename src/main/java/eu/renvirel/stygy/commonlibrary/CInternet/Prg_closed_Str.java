package eu.renvirel.stygy.commonlibrary.CInternet;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Ctools.type_of_rest;
import eu.renvirel.stygy.commonlibrary.Ctools.type_of_used_law;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Day and week state read from JSON. equals and hashCode use the same field set, so a field added
 * to one must be added to the other.
 */
public class Prg_closed_Str
{
    public type_of_rest type_of_res_of_day		 = null;
    public Calendar start_work = null;
    public Calendar stop_work = null;
    public Calendar end_of_workday = null;
    public Calendar end_rest = null;
    public int actual_dt = 0;
    public int	rest_last = 0;
    public int number_of_reduced_daily_rest_of_week = 0;
    public int number_of_reduced_weekly_rest_of_fortnight = 0;
    public int number_of_weekly_rest_of_fortnight = 0;
    public int no_week_start = 0;
    public int no_week_start2 = 0;//last weekrest start
    public int no_week_stop = 0;
    public int compensated_week = 0;
    public boolean staff = false;
    public boolean divided = false;
    public int		driverhostcountry = 0;
    public int		vehicleHostCountry = 0;
    public int startrestcountry = 0;
    public boolean		international_transport_driver = false;
    public type_of_used_law Used_law							 = type_of_used_law.Eu561;

    public Calendar LeaveResidenceOrOperationsCentre = null;
    public int no_reducedweeklyrest_in_abroad = 0;
    public Calendar EndofWatching4WeeksBlock = null;


    Boolean debug = CGlobalDatas.Debug_version;
    String group = "Prg_closed_data";

    /**
     * Leaves every field at its declared default. The same happens when the JSON is null.
     */
    public Prg_closed_Str(){}
    public Prg_closed_Str(JSONObject json_obj)
    {
        if(json_obj == null) return;

        // valueOf throws IllegalArgumentException for a name that is not a type_of_rest constant,
        // and the constructor does not catch it. A missing key falls back to "Null".
        type_of_res_of_day		 = type_of_rest.valueOf(json_obj.optString("type_of_res_of_day", "Null"));
        // A missing key passes null to StringToUTCCalendar.
        start_work                = CAccessories.StringToUTCCalendar(json_obj.optString("start_work", null));
        stop_work                 = CAccessories.StringToUTCCalendar(json_obj.optString("stop_work", null));
        end_of_workday            = CAccessories.StringToUTCCalendar(json_obj.optString("end_of_workday", null));
        end_rest                  = CAccessories.StringToUTCCalendar(json_obj.optString("end_rest", null));
        actual_dt                 =  json_obj.optInt("actual_dt", 0);
        rest_last                 =  json_obj.optInt("rest_last", 0);
        number_of_reduced_weekly_rest_of_fortnight   = json_obj.optInt("number_of_reduced_weekly_rest_of_fortnight", 0);
        number_of_reduced_daily_rest_of_week         = json_obj.optInt("number_of_reduced_daily_rest_of_week", 0);
        number_of_weekly_rest_of_fortnight       = json_obj.optInt("number_of_weekly_rest_of_fortnight", 0);
        no_week_start   = json_obj.optInt("no_week_start", 0);
        no_week_start2  = json_obj.optInt("no_week_start2", 0);//last weekrest start
        no_week_stop    = json_obj.optInt("no_week_stop", 0);
        compensated_week                          = json_obj.optInt("compensated_week", 0);
        // These flags arrive as integers. Only 1 gives true; 0, a missing key or any other value
        // gives false.
        staff                          = json_obj.optInt("staff", 0) == 1;
        divided                          = json_obj.optInt("divided", 0) == 1;
        driverhostcountry                          = json_obj.optInt("driverhostcountry", 0);
        vehicleHostCountry                          = json_obj.optInt("vehicleHostCountry", 0);
        startrestcountry                          = json_obj.optInt("startrestcountry", 0);
        international_transport_driver                          = json_obj.optInt("international_transport_driver", 0) == 1;
        // A missing key gives Eu561. An unknown name throws IllegalArgumentException.
        Used_law		 = type_of_used_law.valueOf(json_obj.optString("Used_law", type_of_used_law.Eu561.name()));

        LeaveResidenceOrOperationsCentre = CAccessories.StringToUTCCalendar(json_obj.optString("LeaveResidenceOrOperationsCentre", null));
        no_reducedweeklyrest_in_abroad                          = json_obj.optInt("no_reducedweeklyrest_in_abroad", 0);
        EndofWatching4WeeksBlock                = CAccessories.StringToUTCCalendar(json_obj.optString("EndofWatching4WeeksBlock", null));
    }

    /**
     * Calendar.equals also compares time zone and calendar settings, not only the instant. Two
     * calendars at the same moment in different zones are therefore unequal. debug and group are
     * not compared.
     */
    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Prg_closed_Str that = (Prg_closed_Str) o;
        return actual_dt == that.actual_dt && rest_last == that.rest_last && number_of_reduced_daily_rest_of_week == that.number_of_reduced_daily_rest_of_week && number_of_reduced_weekly_rest_of_fortnight == that.number_of_reduced_weekly_rest_of_fortnight && number_of_weekly_rest_of_fortnight == that.number_of_weekly_rest_of_fortnight && no_week_start == that.no_week_start && no_week_start2 == that.no_week_start2 && no_week_stop == that.no_week_stop && compensated_week == that.compensated_week && staff == that.staff && divided == that.divided && driverhostcountry == that.driverhostcountry && vehicleHostCountry == that.vehicleHostCountry && startrestcountry == that.startrestcountry && international_transport_driver == that.international_transport_driver && no_reducedweeklyrest_in_abroad == that.no_reducedweeklyrest_in_abroad && Objects.equals(type_of_res_of_day, that.type_of_res_of_day) && Objects.equals(start_work, that.start_work) && Objects.equals(stop_work, that.stop_work) && Objects.equals(end_of_workday, that.end_of_workday) && Objects.equals(end_rest, that.end_rest) && Objects.equals(Used_law, that.Used_law) && Objects.equals(LeaveResidenceOrOperationsCentre, that.LeaveResidenceOrOperationsCentre) && Objects.equals(EndofWatching4WeeksBlock, that.EndofWatching4WeeksBlock);
    }

    /**
     * Reports only type_of_res_of_day and start_work, so an empty list does not mean equals() is
     * true. A null other throws NullPointerException.
     */
    public List<String> findDifferences(Prg_closed_Str other)
    {
        List<String> differences = new ArrayList<>();

        if (!Objects.equals(this.type_of_res_of_day, other.type_of_res_of_day))
        {
            differences.add("type_of_res_of_day");
        }
        if (!Objects.equals(this.start_work, other.start_work))
        {
            differences.add("start_work");
        }

        return differences;
    }

    /**
     * Reflection walks every declared field, including debug and group, in an unspecified order.
     * The comparison is built even when debug is off, and only the logging is skipped. A null
     * other throws NullPointerException.
     */
    public void logComparisonWith(String prestring,Prg_closed_Str other) throws IllegalAccessException
    {
        // Calendars are formatted in the device's default time zone, not in their own zone. A UTC
        // 22:00 value may therefore print as another hour.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder logBuilder = new StringBuilder();

        for (Field field : Prg_closed_Str.class.getDeclaredFields())
        {
            field.setAccessible(true); // Make private fields accessible

            Object thisValue = field.get(this);
            Object otherValue = field.get(other);

            String thisString = (thisValue == null) ? "null" : (thisValue instanceof Calendar) ? dateFormat.format(((Calendar) thisValue).getTime()) : thisValue.toString();
            String otherString = (otherValue == null) ? "null" : (otherValue instanceof Calendar) ? dateFormat.format(((Calendar) otherValue).getTime()) : otherValue.toString();

            logBuilder.append("\t")
                    .append(field.getName())
                    .append(":")
                    .append(thisString)
                    .append("\t :")
                    .append(otherString)
                    .append("\n");
        }

        myLog(prestring.concat("\n\r").concat(logBuilder.toString()));
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(type_of_res_of_day, start_work, stop_work, end_of_workday, end_rest, actual_dt, rest_last, number_of_reduced_daily_rest_of_week, number_of_reduced_weekly_rest_of_fortnight, number_of_weekly_rest_of_fortnight, no_week_start, no_week_start2, no_week_stop, compensated_week, staff, divided, driverhostcountry, vehicleHostCountry, startrestcountry, international_transport_driver, Used_law, LeaveResidenceOrOperationsCentre, no_reducedweeklyrest_in_abroad, EndofWatching4WeeksBlock);
    }

    private void myLoge(String s){if(!debug)return;myLoge(group,  s);}
    /**
     * Android Log rejects a null message, so null is logged as the text "null".
     */
    private void myLog(String s){if(!debug)return;if(s == null) s = "null";myLoge(group,  s);CAccessories.myLog(group,  s);}
    private void myLoge(String group, String s){if(!debug)return; Log.e(group, s);}
}
