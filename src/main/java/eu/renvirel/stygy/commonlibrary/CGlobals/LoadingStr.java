/*
 * Record with id, driver, company, destination country, plate, date, current country, two int
 * flags and GPS position; ids start at -1, flags and coordinates at 0, strings and date at null.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

import java.util.Calendar;

public class LoadingStr {


    public int id = -1;
    public String DriverId = null;
    public String company_nation = null;
    public int company_id = -1;
    public String aimCountry = null;
    public String numberplate = null;
    public Calendar date = null;
    public String Actual_country =null;
    public int uploading_down_loading = 0;
    public int empty = 0;
    public double gps_lat = 0;
    public double gps_lon = 0;
    public String geocode = null;


}
