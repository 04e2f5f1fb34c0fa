/*
 * Describes one weekly rest within a 28-day window: its start, stop and block-end times, week
 * number, country codes defaulting to 24, the applied law and the rest type, initially Null.
 */
package eu.renvirel.stygy.commonlibrary.Ctools;

import java.util.Calendar;

public class weeklyrets_in_28_daysStr implements Cloneable {

    public Calendar
            start = null,
            stop = null,
            EndofWatching4WeeksBlock = null;
    public int
            noweek = 0,
            driverhostcountry = 24,
            vehicleHostCountry = 24,
            startrestcountry = 24;
    public type_of_used_law Used_law = type_of_used_law.Eu561;
    public type_of_rest
            type_of_res_of_day = type_of_rest.Null;

    /**
     * This is a shallow copy, so the clone shares the same Calendar objects, and changing one
     * affects both.
     */
    public Object clone() {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            return null;
        }
    }

}
