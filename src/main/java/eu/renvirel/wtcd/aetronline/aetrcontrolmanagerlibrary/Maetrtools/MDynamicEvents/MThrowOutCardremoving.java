/*
 * Removes each CardRemoving event that falls in the same minute as the event right after it. This
 * is done either on a list passed in or on the shared MGlobalDriverData.DynamicEventsList. Both
 * methods use the same backward scan and change their list in place, and both stop silently at the
 * first exception, keeping the removals made so far.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDynamicEvents;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;

import java.util.ArrayList;

public class MThrowOutCardremoving {

    /**
     * Returns the same list object after removal; null yields null, and lists of zero or one
     * element come back unchanged. Scanning from the end keeps the indices valid after each
     * remove. For example, CR 10:05:10, CR 10:05:20, X 10:05:40 first loses index 1; then the
     * first CR is compared with X and removed too, leaving only X.
     */
    public static ArrayList<MDynamicEventStr> ThrowOutRemoveCard(ArrayList<MDynamicEventStr> DynamicEvent) {

        if (DynamicEvent == null) {
            return null;
        }

        try {
            if (DynamicEvent.size() <= 1) {
                return DynamicEvent;
            }

            for (int i = DynamicEvent.size() - 1; i > 0; i--) {

                MDynamicEventStr dyn = DynamicEvent.get(i);
                MDynamicEventStr dyn1 = DynamicEvent.get(i - 1);

                if (dyn1.driver_activity.equals(MDriverEvent.DriverEventType.CardRemoving)) {
                    if (MAccessories.SameMinute(dyn.tachograph_time, dyn1.tachograph_time)) {
                        DynamicEvent.remove(i - 1);
                    }
                }

            }

        } catch (Exception ex) {
        }
        return DynamicEvent;
    }


    /**
     * Applies the same scan to the shared DynamicEventsList, casting each element to
     * MDynamicEventStr. It returns nothing, so callers read the shared list afterwards.
     */
    public static void ThrowOutRemoveCardFrom() {

            try {

                if (MGlobalDriverData.DynamicEventsList == null) {
                    return;
                }

                if (MGlobalDriverData.DynamicEventsList.size() <= 1) {
                    return;
                }

                for (int i = MGlobalDriverData.DynamicEventsList.size() - 1; i > 0; i--) {

                    MDynamicEventStr dyn = (MDynamicEventStr) MGlobalDriverData.DynamicEventsList.get(i);
                    MDynamicEventStr dyn1 = (MDynamicEventStr) MGlobalDriverData.DynamicEventsList.get(i - 1);

                    if (dyn1.driver_activity.equals(MDriverEvent.DriverEventType.CardRemoving)) {
                        if (MAccessories.SameMinute(dyn.tachograph_time, dyn1.tachograph_time)) {
                            MGlobalDriverData.DynamicEventsList.remove(i - 1);
                        }
                    }

                }

            } catch (Exception ex) {
            }

    }
}
