package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;

public class MAETRSahreStaticFunctions
    {

    /**
     * Returns  with which dt to count in this moment
     * @Return time in sec
     */

    public static int count_actual_dt (MAETRstr string_to_check)
        {
        // The branch follows the global event's staff flag, not string_to_check.staff.
        if (MGlobalDriverData.event.staff)
            return string_to_check.staff_actual_dt;
        else
            return string_to_check.actual_dt;
        }

    }
