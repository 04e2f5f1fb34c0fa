/*
 * Turns a batch of tachograph dynamic events into a filtered activity timeline. Events whose
 * driver_activity is Driving, Working, Rest or Availability form the activity stream, and every
 * other type is held aside. The stream is prefixed with the shared
 * MGlobalDriverData.Json_dynamicevent when one is set, and it is closed by a shifted copy of its
 * last entry. A pointer walk over that stream passes each non-"M" event through
 * MActivityMinuteRate, which is fed the events collected so far, and keeps only results that
 * differ from the last kept one. The held-aside events are then merged back in by tachograph time,
 * and static helpers gated by debug do the logging.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDynamicEvents;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication.MActivityMinuteRate;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MConcurrentArrayList;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;

import java.util.ArrayList;

public class MFilterDriverDynamicEvents {

    /**
     * Log tag used by the logging helpers and by every MAccessories.myLogError report below.
     */
    static String group="MFilterDriverDynamicEvents";
    /**
     * Master switch for the logging helpers: while it is false, every myLog, myLoge and
     * myLogDynamicEvents call returns without output. Error reports through
     * MAccessories.myLogError are not gated by it.
     */
    static Boolean debug = false;

    /**
     * Overload for a plain ArrayList. It returns null for null or empty input, otherwise it copies
     * the elements one by one into an MConcurrentArrayList and hands that copy to the main
     * overload. The list object passed in is only read, and the copy holds the same event objects.
     */
    public static MConcurrentArrayList<MDynamicEventStr> filterDriverDynamicEvents(ArrayList<MDynamicEventStr> DynamicEvents_In){
        if (DynamicEvents_In == null)
            return null;
        if (DynamicEvents_In.size() == 0 )
            return null;

        MConcurrentArrayList<MDynamicEventStr> dynamicEvents_in = new MConcurrentArrayList<MDynamicEventStr>();
        for (int i = 0; i < DynamicEvents_In.size(); i ++){
            dynamicEvents_in.add(DynamicEvents_In.get(i));
        }

        myLogDynamicEvents("after copied to dynamic events =", dynamicEvents_in);
        return filterDriverDynamicEvents(dynamicEvents_in);

    }

    /**
     * Returns the filtered and merged event list. It returns null when the input is null or empty,
     * when nothing survives, or when an exception reaches one of the two outer handlers. The input
     * list is only read; result entries are mostly the input's own event objects, plus the clone
     * made below and whatever SetActivity returns.
     */
    public static MConcurrentArrayList<MDynamicEventStr> filterDriverDynamicEvents(MConcurrentArrayList<MDynamicEventStr> DynamicEvents){

        if (DynamicEvents == null)
            return null;
        if (DynamicEvents.size() == 0 )
            return null;

        myLogDynamicEvents("start", DynamicEvents);
        try {
            // DynamicEvents_in keeps the four ordinary activity types in input order,
            // SpecialDynamicEvents keeps every other type, and FilteredDynamicEvents collects what
            // the walk below decides to keep.
            MConcurrentArrayList<MDynamicEventStr> DynamicEvents_in = new MConcurrentArrayList<MDynamicEventStr>();
            MConcurrentArrayList<MDynamicEventStr> FilteredDynamicEvents = new MConcurrentArrayList<MDynamicEventStr>(); ;
            MConcurrentArrayList<MDynamicEventStr> SpecialDynamicEvents = new MConcurrentArrayList<MDynamicEventStr>();

            for (int i = 0; i < DynamicEvents.size(); i++) {
                MDynamicEventStr dynamicevent = DynamicEvents.get(i);
                    // The split uses equals on driver_activity, so an event with a null activity
                    // throws here and the outer catch makes the whole call return null.
                    if (dynamicevent.driver_activity.equals(MDriverEvent.DriverEventType.Driving) ||
                        dynamicevent.driver_activity.equals(MDriverEvent.DriverEventType.Working) ||
                        dynamicevent.driver_activity.equals(MDriverEvent.DriverEventType.Rest) ||
                        dynamicevent.driver_activity.equals(MDriverEvent.DriverEventType.Availability)
                ) {
                    DynamicEvents_in.add(dynamicevent);
                } else {
                    SpecialDynamicEvents.add(dynamicevent);
                }
            }

            myLogDynamicEvents("specialevents", SpecialDynamicEvents);
            myLogDynamicEvents("Raw", DynamicEvents_in);

            MConcurrentArrayList<MDynamicEventStr> dynamicEvents_out = new MConcurrentArrayList<>();
            // The shared event is only read here, and when set it becomes position 0 of the walk,
            // ahead of every event from this batch.
            if (MGlobalDriverData.Json_dynamicevent != null) {
                dynamicEvents_out.add(MGlobalDriverData.Json_dynamicevent);
            }

            MDynamicEventStr dynamicEvent = new MDynamicEventStr();
            // With no activity events and no Json_dynamicevent, the list stays empty, so no
            // shifted copy is appended and only the special events are returned.
            for (int i = 0; i < DynamicEvents_in.size(); i++) {
                dynamicEvents_out.add(DynamicEvents_in.get(i));
            }

            // append a copy of the last event shifted by 120 seconds
            if (dynamicEvents_out.size() > 0) {
                // The copy is a separate object, so assigning its tachograph_time leaves the
                // copied event's own field as it was. For a last event at 10:15:00, the appended
                // copy carries 10:17:00 and every other field of that event; when
                // Json_dynamicevent is the only entry, it is the one copied.
                dynamicEvent = (MDynamicEventStr) dynamicEvents_out.get(dynamicEvents_out.size() - 1).clone();
                dynamicEvent.tachograph_time = MAccessories.DatesAddRealSec(dynamicEvent.tachograph_time, 120);
                dynamicEvents_out.add(dynamicEvent);
            }

            myLogDynamicEvents("after add the last event agian =", dynamicEvents_out);

            // History handed to each new MActivityMinuteRate: every "M" event, plus each processed
            // non-"M" event that is not same as the previous history entry.
            MConcurrentArrayList<MDynamicEventStr> Machin_dynamicEvents = new MConcurrentArrayList<MDynamicEventStr>();
            // Kept across passes while SetActivity returns null, so the following non-"M" events
            // go to the same instance through the else branch until it yields a result and is
            // dropped.
            MActivityMinuteRate activityMinuteRate = null;
            // Position in dynamicEvents_out. It advances by one after an "M" event or at position
            // 0; elsewhere it takes NextPointer, so progress past a non-"M" event depends on the
            // index MActivityMinuteRate reports.
            int Pointer = 0;
            // index reported by MActivityMinuteRate, taken over once the current event has been stored
            int NextPointer = 0;
            while (Pointer < dynamicEvents_out.size()) {

                try {
                    // Source "M" events bypass the rate logic and go straight into both the
                    // history and the output. NextPointer follows Pointer so that both agree after
                    // this step.
                    if (dynamicEvents_out.get(Pointer).Source.equals("M")) {
                        try {
                            Machin_dynamicEvents.add(dynamicEvents_out.get(Pointer));
                            myLog("M = ", 0, dynamicEvents_out.get(Pointer));
                            FilteredDynamicEvents.add(dynamicEvents_out.get(Pointer));
                            Pointer = Pointer + 1;
                            myLog("index 1 = " + Pointer + " Result.size() = " + dynamicEvents_out.size());
                            NextPointer = Pointer;
                        } catch (Exception b) {
                            MAccessories.myLogError(group, "filterDriverDynamicEvents while Exception a = " + b.getLocalizedMessage() + " index = " + Pointer);
                        }
                    } else {
                        try {
                            // With no pending instance, one is created only if there is history.
                            // At position 0 with no "M" event before it the history is empty, so
                            // the event goes straight to step 3.
                            if (activityMinuteRate == null) {
                                try {
                                    if (Machin_dynamicEvents.size() >= 1) {
                                        try {
                                            myLogDynamicEvents("xx. dynamicEvents" , Machin_dynamicEvents);
                                            // The instance gets the history and the current
                                            // position, and its index field is read back as the
                                            // next position.
                                            activityMinuteRate = new MActivityMinuteRate(Machin_dynamicEvents, Pointer);
                                            myLog("dynamicEvent = " + MAccessories.DatetoyyyyMMddHHmmss(dynamicEvents_out.get(Pointer).tachograph_time) + " dynamicEvent.driver_activity = " + dynamicEvents_out.get(Pointer).driver_activity.name() );
                                            // A null result keeps nothing yet and leaves the
                                            // instance pending for the next non-"M" event.
                                            dynamicEvent = activityMinuteRate.SetActivity(dynamicEvents_out.get(Pointer));
                                            NextPointer = activityMinuteRate.index;
                                            // 1.
                                            if (dynamicEvent != null) {
                                                myLogDynamicEvents("Result 1. FilteredDynamicEventsy", FilteredDynamicEvents);
                                                // A result is appended only when it is not Same as
                                                // the last kept entry, so consecutive duplicates
                                                // collapse. The output is never empty here, because
                                                // history exists only after an "M" event or the
                                                // position 0 step, and both of those add to the
                                                // output.
                                                if (!FilteredDynamicEvents.get(FilteredDynamicEvents.size() -1).Same(dynamicEvent)) {
                                                    myLog("1. FilteredDynamicEvents.add = ", 0, dynamicEvent);
                                                    FilteredDynamicEvents.add(dynamicEvent);
                                                }
                                                // When NextDriverActivity is set, it is a second
                                                // event to keep after the result, under the same
                                                // duplicate check.
                                                if (activityMinuteRate.NextDriverActivity != null ){
                                                    myLogDynamicEvents("Result 21. activityMinuteRate.NextDriverActivity" , FilteredDynamicEvents);
                                                    myLog("Result 1. next FilteredDynamicEvents = " + MAccessories.DatetoyyyyMMddHHmmss(activityMinuteRate.NextDriverActivity.tachograph_time) + " dynamicEvent.driver_activity = " + activityMinuteRate.NextDriverActivity.driver_activity.name() );
                                                    if (!FilteredDynamicEvents.get(FilteredDynamicEvents.size() -1).Same(activityMinuteRate.NextDriverActivity)) {
                                                        myLog("2. FilteredDynamicEvents.add = ", 0, activityMinuteRate.NextDriverActivity);
                                                        FilteredDynamicEvents.add(activityMinuteRate.NextDriverActivity);
                                                    }
                                                }
                                                // The instance is dropped only after a non-null
                                                // result, so the next non-"M" event with history
                                                // builds a fresh one.
                                                activityMinuteRate = null;
                                            }
                                        } catch (Exception e) {
                                            MAccessories.myLogError(group, "filterDriverDynamicEvents while Exception b = " + e.getLocalizedMessage() + " index = " + Pointer);
                                        }
                                    }
                                } catch (Exception e) {
                                    MAccessories.myLogError(group, "filterDriverDynamicEvents while Exception 1  = " + e.getLocalizedMessage());
                                    break;
                                }
                            } else {
                                try {
                                    // Logging only; it has no effect on the walk.
                                    if (Pointer == 13){
                                        myLog("index == 13");
                                    }
                                    myLog("dynamicEvent = " + MAccessories.DatetoyyyyMMddHHmmss(dynamicEvents_out.get(Pointer).tachograph_time) + " dynamicEvent.driver_activity = " + dynamicEvents_out.get(Pointer).driver_activity.name() );
                                    // Feeds the current event to the instance left pending by an
                                    // earlier null result; a null result here leaves it pending
                                    // again.
                                    dynamicEvent = activityMinuteRate.SetActivity(dynamicEvents_out.get(Pointer));
                                    myLog("filter xxxx", 0, dynamicEvent);
                                    NextPointer = activityMinuteRate.index;
                                    myLog("pointer  = " + Pointer + " Result.size() = " + dynamicEvents_out.size());
                                } catch (Exception c) {
                                    MAccessories.myLogError(group, "filterDriverDynamicEvents while Exception ca = " + c.getLocalizedMessage() + " index = " + Pointer);
                                }
                                try {
                                    //2.
                                    if (dynamicEvent != null) {
                                        myLogDynamicEvents("Result 2. FilteredDynamicEvents", FilteredDynamicEvents);
                                        if (!FilteredDynamicEvents.get(FilteredDynamicEvents.size() -1).Same(dynamicEvent)) {
                                            try {
                                                myLog("3. FilteredDynamicEvents.add = ", 0, dynamicEvent);
                                                FilteredDynamicEvents.add(dynamicEvent);
                                            } catch (Exception cb) {
                                                MAccessories.myLogError(group, "filterDriverDynamicEvents while Exception cb = " + cb.getLocalizedMessage() + " index = " + Pointer);
                                            }
                                        }
                                        try {
                                            myLog("Result 2. dynamicEvent = " + MAccessories.DatetoyyyyMMddHHmmss(dynamicEvent.tachograph_time) + " dynamicEvent.driver_activity = " + dynamicEvent.driver_activity.name() );
                                            if (activityMinuteRate.NextDriverActivity != null ){
                                                myLogDynamicEvents("Result 2. next FilteredDynamicEvents" , FilteredDynamicEvents);

                                                myLog("Result 2. activityMinuteRate.NextDriverActivity = " + MAccessories.DatetoyyyyMMddHHmmss(activityMinuteRate.NextDriverActivity.tachograph_time) + " dynamicEvent.driver_activity = " + activityMinuteRate.NextDriverActivity.driver_activity.name() );
                                                if (!FilteredDynamicEvents.get(FilteredDynamicEvents.size() -1).Same(activityMinuteRate.NextDriverActivity)) {
                                                    myLog("4. FilteredDynamicEvents.add = ", 0, activityMinuteRate.NextDriverActivity);
                                                    FilteredDynamicEvents.add(activityMinuteRate.NextDriverActivity);
                                                }
                                            }
                                            activityMinuteRate = null;
                                        } catch (Exception cc) {
                                            MAccessories.myLogError(group, "filterDriverDynamicEvents while Exception cc = " + cc.getLocalizedMessage() + " index = " + Pointer);
                                        }
                                    } else {
                                        myLog("dynamicEvent == null");
                                    }
                                } catch (Exception c) {
                                    MAccessories.myLogError(group, "filterDriverDynamicEvents while Exception c = " + c.getLocalizedMessage() + " index = " + Pointer);
                                }
                            }
                            try {
                                //3.
                                myLog("dynamicEvents.add dynamicEvent = " + MAccessories.DatetoyyyyMMddHHmmss(dynamicEvents_out.get(Pointer).tachograph_time) + " dynamicEvent.driver_activity = " + dynamicEvents_out.get(Pointer).driver_activity.name() );
                                myLog("dynamicEvents MDynamicEventStr = ", 0, dynamicEvents_out.get(Pointer));
                                // Step 3 runs for every non-"M" event, whatever the rate branch
                                // did. The raw event joins the history unless it is same
                                // (lower-case, a different method from the Same used on the
                                // output) as the last history entry.
                                if (Machin_dynamicEvents.size() == 0) {
                                    Machin_dynamicEvents.add(dynamicEvents_out.get(Pointer));
                                } else {
                                    if (!(Machin_dynamicEvents.get(Machin_dynamicEvents.size() - 1))
                                            .same(dynamicEvents_out.get(Pointer))) {
                                        Machin_dynamicEvents.add(dynamicEvents_out.get(Pointer));
                                    }
                                }
                                myLog("dynamicEvents.size() = " + Machin_dynamicEvents.size() );
                                // Only position 0 is stepped by hand: its raw event becomes the
                                // first output, and the walk moves to position 1. Elsewhere
                                // Pointer jumps to NextPointer; for example, with Pointer 3 and an
                                // index of 5, position 4 is never visited by this loop.
                                if (Pointer == 0) {
                                    FilteredDynamicEvents.add(dynamicEvents_out.get(Pointer));
                                    Pointer = Pointer + 1;
                                } else {
                                    Pointer = NextPointer;
                                }
                                myLog("index 2 = " + Pointer + " Result.size() = " + dynamicEvents_out.size());
                            } catch (Exception d) {
                                MAccessories.myLogError(group, "filterDriverDynamicEvents while Exception d = " + d.getLocalizedMessage() + " index = " + Pointer);
                            }
                        } catch (Exception e) {
                            MAccessories.myLogError(group, "filterDriverDynamicEvents while Exception 1  = " + e.getLocalizedMessage());
                            break;
                        }
                    }
                } catch (Exception e) {
                    // An exception reaching this level stops the walk, but the output built so far
                    // still goes through the merge below.
                    MAccessories.myLogError(group, "filterDriverDynamicEvents while Exception 1  = " + e.getLocalizedMessage());
                    break;
                }
            }
            try {
                myLogDynamicEvents("FilteredDynamicEvents = " , FilteredDynamicEvents);

                // SpecialDynamicEvents is assigned once and never set to null, so the merge always
                // runs; with no special events it hands back the filtered list itself.
                if (SpecialDynamicEvents != null) {
                    myLog ("SpecialDynamicEvents != null");
                    myLogDynamicEvents("SpecialDynamicEvents = " , SpecialDynamicEvents);
                    FilteredDynamicEvents = MegreDynamicEventsSpecialEvents(FilteredDynamicEvents, SpecialDynamicEvents);
                }

                // An empty result is reported as null, the same as for empty input.
                if (FilteredDynamicEvents.size() == 0) {
                    return null;
                } else {
                    return FilteredDynamicEvents;
                }
            } catch (Exception b) {
                MAccessories.myLogError(group, "filterDriverDynamicEvents Exception = " + b.getLocalizedMessage());
            }

        }
        catch (Exception ex){
            MAccessories.myLogError(group,"filterDriverDynamicEvents Exception = " + ex.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Merges two lists by tachograph_time in one pass: at each step the earlier head is taken, and
     * on equal times the activity goes first. Order within each list is kept, so the result is in
     * time order only if both inputs are. For example, activities at 10:00 and 10:05 with special
     * events at 10:02 and 10:05 give 10:00 activity, 10:02 special, 10:05 activity, 10:05 special.
     */
    private static MConcurrentArrayList<MDynamicEventStr> MegreDynamicEventsSpecialEvents(MConcurrentArrayList<MDynamicEventStr> dynamicEvents ,MConcurrentArrayList<MDynamicEventStr> specialevents ){

        // When either side is empty, the other list object itself is returned, not a copy.
        if (dynamicEvents.size() == 0 && specialevents.size() == 0)
            return dynamicEvents;
        if (dynamicEvents.size() != 0 && specialevents.size() == 0)
            return dynamicEvents;
        if (dynamicEvents.size() == 0 && specialevents.size() != 0)
            return specialevents;

        MConcurrentArrayList<MDynamicEventStr> Result = new MConcurrentArrayList<MDynamicEventStr>();

        myLogDynamicEvents("dynamicEvents", dynamicEvents);
        myLogDynamicEvents("specialevents", specialevents);

        // Placeholders only: a head is read only while its index is in range, so these initial
        // objects are never added.
        MDynamicEventStr activity = new MDynamicEventStr();
        MDynamicEventStr event = new MDynamicEventStr();

        int i = 0 , j = 0;

        while ( i < dynamicEvents.size() || j < specialevents.size() ) {

            if ( i < dynamicEvents.size()) {
                activity = dynamicEvents.get(i);
            }
            if ( j < specialevents.size()) {
                event = specialevents.get(j);
            }

            if ( i < dynamicEvents.size() && j < specialevents.size() ) {
                if (activity.tachograph_time.before(event.tachograph_time) || activity.tachograph_time.equals(event.tachograph_time)) {
                    Result.add(activity);
                    i = i + 1;
                } else {
                    Result.add(event);
                    j = j + 1;
                }
            }else{
                // One list is used up, so the rest of the other is appended in its own order.
                if ( i < dynamicEvents.size()) {
                    Result.add(activity);
                    i = i + 1;
                }else{
                    if (j < specialevents.size()) {
                        Result.add(event);
                        j = j + 1;
                    }
                }
            }
        }
        myLogDynamicEvents("Result", Result);
        return Result;
    }




    /**
     * Error-level logging with the class tag, suppressed unless debug is set.
     */
    private static void myLoge(String msg){
        if (!debug){
            return;
        }

        myLoge(group, msg);
    }
    /**
     * Writes to Android's error log only when CGlobalDatas.Endversion is false and both debug and
     * MSettings.debug are true.
     */
    private static void myLoge(String grouptemp, String msg){

        if (CGlobalDatas.Endversion) {
            return;
        }

        if (debug){
            if (MSettings.debug) {
                Log.e(grouptemp, msg);
            }
        }
    }
    private static void myLog(String msg){
        if (debug){
            myLog(group, msg);
        }
    }
    /**
     * With debug and MSettings.debug both set, the message goes to MAccessories.myLog and also to
     * Android's error log. Endversion suppresses only the second of these.
     */
    private static void myLog(String grouptemp, String msg){

        if (!debug){
            return;
        }

        if (MSettings.debug) {
            MAccessories.myLog(grouptemp, msg);
        }

        if (CGlobalDatas.Endversion) {
            return;
        }

        if (MSettings.debug) {
            Log.e(grouptemp, msg);
        }

    }
    /**
     * Logs each event with its position under the given label, or a single fixed marker line when
     * the list is null or empty.
     */
    private static void myLogDynamicEvents(String group, MConcurrentArrayList<MDynamicEventStr> dynamicEvents){
        if (debug){
            int i  = 0 ;
            if (dynamicEvents == null ) {
                myLog(group + " üres");
            } else if ( dynamicEvents.size() == 0)  {
                myLog(group + " üres");
            } else {
                for (i = 0 ; i < dynamicEvents.size() ; i++ ) {
                    myLog(group,  i, dynamicEvents.get(i));
                }
            }
        }
    }
    /**
     * Builds one line from the event's time and identifying fields, separated by
     * quote-semicolon-quote pairs; a null event logs the fixed marker instead. While debug is on,
     * card_statement, staff, driver_activity and Source must be non-null, because name(),
     * toString() and concat are called on them.
     */
    private static void myLog(String group, int i, MDynamicEventStr dynamicevent){
        if (debug){
            if (dynamicevent == null ) {
                myLog("üres");
            } else {
                myLog(group
                        .concat(" + index = ").concat(String.valueOf(i))
                        .concat("\";\"  time =").concat(MAccessories.DatetoyyyyMMddHHmmss(dynamicevent.tachograph_time))
                        .concat("\";\"  card_statement = ").concat(dynamicevent.card_statement.name())
                        .concat("\";\"  type = ").concat(String.valueOf(dynamicevent.driver_type))
                        .concat("\";\"  staff = ").concat(dynamicevent.staff.toString())
                        .concat("\";\"  driver_activity = ").concat(dynamicevent.driver_activity.name())
                        .concat("\";\"  slot_number = ").concat(String.valueOf(dynamicevent.slot_number))
                        .concat("\";\"  driver_id = ").concat(String.valueOf(dynamicevent.driver_id))
                        .concat("\";\"  Odometer = ").concat(String.valueOf(dynamicevent.Odometer))
                        .concat("\";\"  Numberplate = ").concat(String.valueOf(dynamicevent.Numberplate))
                        .concat("\";\" Source = ").concat(dynamicevent.Source)
                );
            }
        }

    }
}
