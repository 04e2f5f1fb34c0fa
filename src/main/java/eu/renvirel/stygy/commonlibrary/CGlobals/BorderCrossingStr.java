/*
 * Holds one border-crossing record as public fields: ids for the record, the company and the
 * country, a card id, a number plate, an event time and a latitude/longitude pair.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

import java.util.Calendar;

public class BorderCrossingStr {
    /**
     * Sets every number to zero and every reference to null, so callers must fill in the card id,
     * number plate and event time before use.
     */
    public BorderCrossingStr() {
        id= 0;
        company_id = 0;
        card_id = null;
        country_id = 0;
        numberplate = null;
        event_time = null;
        Latitude= 0;
        Longitude= 0;
    }
    public int id;
    public int company_id;
    public String card_id;
    public int country_id;
    public String numberplate;
    public Calendar event_time;
    public double Latitude;
    public double Longitude;

}
