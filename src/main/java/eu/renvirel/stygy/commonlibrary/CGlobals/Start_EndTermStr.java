package eu.renvirel.stygy.commonlibrary.CGlobals;

import java.util.Calendar;

/**
 * A chosen date range: the start and the end of the term. ShowDrivingTimes and UsedVehicles build
 * it from the date range picker and pass it in msg.obj with UsedVehicleIntervall.
 */
public class Start_EndTermStr {
    public Calendar startterm = null;
    public Calendar endterm = null;

    public Start_EndTermStr(Calendar startterm, Calendar endterm) {
        this.startterm = startterm;
        this.endterm = endterm;
    }
}
