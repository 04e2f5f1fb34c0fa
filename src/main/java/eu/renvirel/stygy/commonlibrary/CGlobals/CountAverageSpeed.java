/*
 * Estimates a recent speed from an odometer list by searching from its end for a run of entries
 * whose event code is "driving" in any letter case. It pairs the last entry of that run with the
 * non-driving entry just before it. If those lie less than 600 s apart, it returns their km
 * difference divided by the seconds between them, times 3.6.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

import eu.renvirel.stygy.commonlibrary.CAccessories;

import java.util.ArrayList;
import java.util.Calendar;

public class CountAverageSpeed {

    /**
     * Null, empty, no qualifying run, or any exception (such as a null event_code or eventtime)
     * yields 0; e.g. km 1200 then 1700 over 100 s gives 500 / 100 * 3.6 = 18.0.
     */
    public static double countAverageSpeed(ArrayList<OdometerStr> odometerstr) {
        try {
            if (odometerstr == null) return 0;
            if (odometerstr.size() == 0) return 0;
            int index = odometerstr.size() - 1;
            // walk back block by block until a driving block begins less than 600 s before its end
            while (true) {
                while (true) {
                    if (index < 0) return 0;
                    if (odometerstr.get(index).event_code.toLowerCase().equals("driving")) break;
                    index--;
                }
                // A driving entry at index 0 has no earlier entry to measure from, so the result
                // is 0.
                if (index <= 0) return 0;
                OdometerStr last_odo = odometerstr.get(index);
                while (true) {
                    if (index < 0) return 0;
                    if (!odometerstr.get(index).event_code.toLowerCase().equals("driving")) break;
                    index--;
                }
                if (index < 0) return 0;

                OdometerStr first_odo = odometerstr.get(index);
                Calendar drivingtime = CAccessories.DatesAddSec(last_odo.eventtime, -600);

                // If the run spans 600 s or more, or the seconds are not positive, the outer loop
                // resumes at first_odo and searches the next earlier driving run.
                if (first_odo.eventtime.after(drivingtime)) {
                    int mpsek = CAccessories.DatesSubtructInRealSec(last_odo.eventtime, first_odo.eventtime);
                    if (mpsek > 0) {
                        return (double) ((last_odo.km - first_odo.km)) / mpsek * 3.6;
                    }
                }
            }
        }
        catch (Exception ex){return 0;}

    }

}
