/*
 * Turns weekly rests spent in the vehicle into fines. The constructor does all the work once the
 * stored weekly rests and the driver event list exist. It walks the rests from the last index down
 * and asks InLorry whether the card events show the driver stayed in the vehicle. For each rest
 * where they do, AddToFines28List puts a level 6 fine into the shared Fines28List, which it keeps
 * ordered newest start first.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Ctools.weeklyrets_in_28_daysStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MFineStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_Fine;

import java.util.ArrayList;
import java.util.Calendar;

//Checks the weekly rests of the last 28 days and creates a fine (level 6) for each one spent in the vehicle.
public class CreateFineWeeklyRestInAVehicle {
    /**
     * Gates every log helper below; while it is false no log line is written.
     */
    Boolean debug = false;
    String group = "CreateFineWeeklyRestInAVehicle";

    public CreateFineWeeklyRestInAVehicle()
    {
        // Any missing global input ends construction silently and leaves Fines28List unchanged.
        if (MGlobalDriverData.last_weeklyrets_in_28_days == null) {
            return;
        }

        if (CGlobalDatas.createdrivereventlist == null) {
            return;
        }

        if (CGlobalDatas.createdrivereventlist.DynamicEvents == null) {
            return;
        }

        myLog("ready");

        weeklyrets_in_28_daysStr tmp;
        for (int x = MGlobalDriverData.last_weeklyrets_in_28_days.size() - 1; x >= 0; x--) {
            tmp = (weeklyrets_in_28_daysStr) MGlobalDriverData.last_weeklyrets_in_28_days.get(x);
            if (InLorry(tmp.start, tmp.stop)) {
                myLog("InLorry from = " + CAccessories.DatetoyyyyMMddHHmmss(tmp.start) + " to = " + CAccessories.DatetoyyyyMMddHHmmss(tmp.stop));
                AddToFines28List(tmp.start, tmp.stop);
            }
        }
    }

    private void AddToFines28List(Calendar start, Calendar stop)
    {
        int x;

        MFineStr MFine = new MFineStr();
        MFine.Fine_type = eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_Fine.RegularWeeklyRestInsideVehicle;
        // One clone is shared by startevent, From and EndOfRightTime, so changing one of these
        // Calendars changes all three; the caller's start is not touched.
        Calendar startClone = (Calendar) start.clone();
        MFine.startevent = startClone;
        MFine.From = startClone;
        MFine.EndOfRightTime = startClone;
        MFine.To = MFine.stopevent = (Calendar) stop.clone();
        MFine.fine_level = 6;
        MFine.fine = 6;

        // The shared list is created lazily here, so the first fine of a run also creates it.
        if (MGlobalDriverData.Fines28List == null) {
            MGlobalDriverData.Fines28List = new ArrayList<>();
        }

        if (MGlobalDriverData.Fines28List.size() == 0) {
            MGlobalDriverData.Fines28List.add(MFine);
            myLog(" MGlobalDriverData.Fines28List.add 1.");
            return;
        }

        // Appending is only right when the current last entry starts after the new fine, because
        // the list runs newest first; with entries starting on the 10th and 5th, a fine starting
        // on the 3rd goes at the end.
        if (MGlobalDriverData.Fines28List.get(MGlobalDriverData.Fines28List.size() - 1).startevent.after(start)) {
            MGlobalDriverData.Fines28List.add(MFine);
            myLog(" MGlobalDriverData.Fines28List.add 2.");
            return;
        }

        myLog(" MGlobalDriverData.Fines28List.insert");

        // Otherwise the fine goes in front of the first entry that starts earlier; entries
        // starting on the 10th and 5th and a new start on the 7th give index 1. If no entry starts
        // strictly before start, for example when the last one starts at the same instant, no slot
        // is found and the fine is not added.
        for (x = 0; x < MGlobalDriverData.Fines28List.size(); x++) {
            if (MGlobalDriverData.Fines28List.get(x).startevent.before(start)) {
                MGlobalDriverData.Fines28List.add(x, MFine);
                myLog(" MGlobalDriverData.Fines28List.insert 3.");
                return;
            }
        }

        myLog("don't work");
    }

    //True if the card was inserted at the start of the rest and stayed inserted for more than 2.25 hours
    private Boolean InLorry(Calendar from, Calendar to)
    {
        if (CGlobalDatas.createdrivereventlist.DynamicEvents == null) {
            return false;
        }

        if (CGlobalDatas.createdrivereventlist.DynamicEvents.size() == 0) {
            return false;
        }

        // Skips events at or before from and events stamped 86399 s into the day (23:59:59), so
        // scanning starts at the first real event after the rest begins. If there is none, first
        // stays the last event and x equals the size, so the next loop never runs and the result
        // is false.
        DriverEvent first = CGlobalDatas.createdrivereventlist.DynamicEvents.get(0);

        int x = 0;
        while ( (x < CGlobalDatas.createdrivereventlist.DynamicEvents.size())  //wir müssen innerhalb der Liste bleiben sonst crasht es, Pfuuuuh (OutOfRange Error)
                &&
                ((first.time.after(from) == false) || (MAccessories.TimeOfDayInSec(first.time) == 60*60*24-1))
                )
        {
            x++;
            if (x<CGlobalDatas.createdrivereventlist.DynamicEvents.size()) first = CGlobalDatas.createdrivereventlist.DynamicEvents.get(x);
        }

        // old and time stay fixed at this starting event and later events are compared only
        // against it, so a rest that does not begin with the card Inserted never matches and
        // yields false.
        DriverEvent.CardStatementType old = first.card_statement;
        Calendar time = (Calendar)(first.time.clone());

        // Only events more than 60 s before the end of the rest are considered.
        while ( (x < CGlobalDatas.createdrivereventlist.DynamicEvents.size())  //wir müssen innerhalb der Liste bleiben sonst crasht es, Pfuuuuh (OutOfRange Error)
                &&
                (first.time.before(MAccessories.DatesAddRealSec(to, -60)))
                )
        {
            // The first later event, not at 23:59:59, whose card state differs from an Inserted
            // start decides the result at once; events in the same state as the start are passed
            // over.
            if ((MAccessories.TimeOfDayInSec(first.time) != 60*60*24-1) &&
                    (old.equals(first.card_statement) == false) &&
                    (old.equals(DriverEvent.CardStatementType.Inserted))
                    )
            {
                // 2.25 h is 8100 s; inserted at 20:00 and withdrawn at 23:00 gives 10800 s and
                // true, while a withdrawal at 21:30 gives 5400 s and false.
                if (MAccessories.DatesSubtructInSec(first.time, time)>60*60*2.25)
                {
                    return  true;
                }
                else
                {
                    return  false;
                }
            }

            x++;
            if (x < CGlobalDatas.createdrivereventlist.DynamicEvents.size()) first = CGlobalDatas.createdrivereventlist.DynamicEvents.get(x);
        }

        return false;
    }

    private void myLoge(String content)
    {
        if (!debug) return;
        myLoge(group, content);
    }

    private void myLog(String content)
    {
        if (!debug) return;
        myLoge(group, content);
        MAccessories.myLog(group, content);
    }

    private void myLoge(String group, String content)
    {
        if (!debug) return;
        Log.e(group, content);
    }

    private void myLog(String group, String content)
    {
        if (!debug) return;
        Log.e(group, content);
        MAccessories.myLog(group, content);
    }

    /**
     * The content is forwarded to the two-argument overload, which hands it to MAccessories.myLog
     * with this class's group as the first argument.
     */
    private void myLog(MAETRstr content)
    {
        if (!debug) return;
        myLog(group, content);
    }

    private void myLog(String group, MAETRstr content)
    {
        if (!debug) return;
        MAccessories.myLog(this.group, group, content);
    }

}
