/*
 * Holds one holiday record with a date, a day-of-week number and a nation code, and can be built
 * from a JSON object. Same_day tells whether a given Calendar falls on the same calendar day as
 * the stored date.
 */
package eu.renvirel.stygy.commonlibrary;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import java.util.Calendar;

import org.json.JSONObject;

public class nation_holiday {
    public Calendar modifiedday = null;
    public int dayofnoofweek = 0;
    /**
     * Defaults to 24, both here and when the JSON object has no nation key.
     */
    public int nation = 24;


    /**
     * Compares year, month and day of month as each Calendar reports them in its own time zone,
     * and ignores the time of day. A null on either side gives false.
     */
    public boolean Same_day(Calendar date)
    {
        if (modifiedday == null) return false;
        if (date   == null) return false;
        if (modifiedday.get(Calendar.YEAR) != date.get(Calendar.YEAR)) return false;
        if (modifiedday.get(Calendar.MONTH) != date.get(Calendar.MONTH)) return false;
        if (modifiedday.get(Calendar.DAY_OF_MONTH) != date.get(Calendar.DAY_OF_MONTH)) return false;

        return true;
    }


    public nation_holiday() {
    }

    String posting="nation_holiday";
    /**
     * Field initializers run before any constructor body, so debug is already set when the JSON
     * constructor logs.
     */
    Boolean debug = CGlobalDatas.Debug_version;

    /**
     * Missing keys fall back to null for the date, 8 for dayofnoofweek (not the field default 0)
     * and 24 for nation. Any exception is caught and logged, so fields assigned before it keep
     * their values and the rest keep their defaults.
     */
    public nation_holiday(JSONObject inst) {

        try
        {
            modifiedday= CAccessories.StringToUTCCalendar(inst.optString("modifiedday",null));
            dayofnoofweek= inst.optInt("dayofnoofweek",8);
            nation= inst.optInt("nation",24);

            myLog("modifiedday:" + CAccessories.DatetoyyyyMMddToDatabase(modifiedday)
                            + " ; dayofnoofweek:" + dayofnoofweek
                            + " nation:" + nation
            );
        }
        catch (Exception e)
        {
            myLog("exception:" + e.getMessage());
        }
    }

    private void myLoge(String message) {
        if (!debug) return;
        myLoge(posting, message);
    }

    private void myLog(String message) {
        if (!debug) return;
        myLoge(posting, message);
        CAccessories.myLog(posting, message);
    }

    private void myLoge(String group, String message) {
        if (!debug) return;
        Log.e(group, message);
    }

}
