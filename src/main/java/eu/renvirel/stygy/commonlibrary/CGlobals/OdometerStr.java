/*
 * One odometer reading with event code, plate, time and km (-1 when unset); CountAverageSpeed
 * reads event_code and eventtime, and a null in either makes it return 0.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

import java.util.Calendar;

public class OdometerStr {

    public String event_code = null;
    public String Numberplate =null;
    public Calendar eventtime=null;
    public long km = -1;
    public Boolean stored = false;

    public OdometerStr(){

    }
    public OdometerStr(Calendar eventtime,long km,String Numberplate,String event_code){
      this.eventtime=eventtime;
      this.km=km;
      this.Numberplate=Numberplate;
      this.event_code = event_code;


    }

}
