/*
 * Scans the card's event list in CGlobalDatas.createdrivereventlist once, at construction, and
 * turns each gap with no hand entry into a MissingHandwriting fine added to the shared
 * Fines28List. A gap opens at a card removal or at a non-crew event with no card inserted.
 * Add_next_Events extends it up to the next event whose card is inserted, and any crew event
 * without a card inside it counts as a hand entry that covers the gap. Uncovered groups are then
 * checked from the last one back against a 29-day window before startday and a 5-minute minimum,
 * and Fines28List is finally sorted by start time, latest first. The remaining methods only log,
 * and only when the debug flag is set.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DriverEvent;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DriverEvent.CardStatementType;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DriverEvent.StaffType;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MFineStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_Fine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import static eu.renvirel.stygy.commonlibrary.CAccessories.CalendarNowUTC;
import static eu.renvirel.stygy.commonlibrary.CAccessories.DatesAddDay;
import static eu.renvirel.stygy.commonlibrary.CAccessories.DatesAddRealSec;
import static eu.renvirel.stygy.commonlibrary.CAccessories.DatesSubtructInRealSec;
import static eu.renvirel.stygy.commonlibrary.CAccessories.DatetoyyyyMMddHHmmss;
import static eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas.createdrivereventlist;
import static eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData.Fines28List;

public class MissingManualInput {
    /*This Class is generating the missing hand writing Fines
    * It is checking: if the card has been removed without hand writings
    * if there was a gap between other cards events (for example foreign card) with no hand writings
    * for this it is using the list CGlobalDatas.createdrivereventlist
    * in it you have the events on the card
    * if this list is with 0 records - the function does not make nothing
    * it is going from top to the down and searching the starting events.
    * For this events it is creating (MissingHandwritingTemporaryStr missingHandwritingTemporary )a group with events - from start event to stop event
    * if there is minimum one hand writing event= missingHandwritingTemporary.DoesItHaveHandwriting it is true (this is not valid gap)
    * if there is no hand writing event - at the end it is adding a fine
    * */
    Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Tag used by the one-argument log helpers; the debug flag above gates every log method.
     */
    String group = "MissingManualInput";

    /**
     * All work happens here, so creating an instance is the call that produces fines; nothing is
     * returned and results go into Fines28List. startday sets the lower limit: a gap ending more
     * than 29 days before it stops the second pass.
     */
    public MissingManualInput(Calendar startday) {

        //is there data?
        if (createdrivereventlist == null) return;
        // With no list or no events no fine is created and Fines28List is neither touched nor
        // sorted.
        if (createdrivereventlist.DynamicEvents == null) return;
        if (createdrivereventlist.DynamicEvents.size() == 0) return;

        myLog("Start startday = " + DatetoyyyyMMddHHmmss(startday));

        CardStatementType card_statement = CardStatementType.Null;
        // Collects only the groups found without a hand entry; the second pass reads it from the
        // end.
        ArrayList<MissingHandwritingTemporaryStr> missingHandBackWrite = new ArrayList<MissingHandwritingTemporaryStr>();
        Boolean NotInserted = false;
        Boolean firstremove = false;

        // Time of the latest crew hand entry seen so far. It starts at the current UTC time, so
        // until a hand entry is found the 120-second test in the removal branch is false for past
        // events and the open group is not replaced.
        Calendar Last_Date_of_event_on_the_card = CalendarNowUTC();
        MissingHandBackWriteStr missingHandBackWriteTemporary = new MissingHandBackWriteStr();
        ArrayList<DriverEvent> hasFromAndTo_events = new ArrayList<DriverEvent>();
        // Open group that hand entries accumulate into before a removal; the removal branch reuses
        // it only when the last hand entry is close enough.
        MissingHandwritingTemporaryStr missingHandwritingTemporary = new MissingHandwritingTemporaryStr();
        missingHandwritingTemporary.Group = new ArrayList<DriverEvent>(); //save group from last event to next hand writing event
        myLog("end of DynamicEvents");
        //go thrue the list from top to down
        for (int i = 0; i < createdrivereventlist.DynamicEvents.size(); i++) {

            //go thrue the list
            DriverEvent dep = createdrivereventlist.DynamicEvents.get(i);

            // Artificial events are ignored by this outer scan, though Add_next_Events still adds
            // them to a group.
            if (!dep.artificial_event) {
                //crew event without inserted card = hand writing
                if (dep.staff.equals(StaffType.Crew) && dep.card_statement.equals(CardStatementType.NotInserted)) {
                    myLog("NotInserted Crew");
                    // A hand entry before a removal is kept in the open group and its time
                    // remembered, so a removal within 120 seconds after it inherits
                    // DoesItHaveHandwriting = true.
                    missingHandwritingTemporary.Group.add(dep);
                    missingHandwritingTemporary.DoesItHaveHandwriting = true;
                    Last_Date_of_event_on_the_card = (Calendar) dep.time.clone();
                    // Skips the removal and gap checks; a crew event without a card never opens a
                    // gap itself.
                    continue;
                }
                if (dep.type.equals(DriverEvent.DriverEventType.CardRemoving)) {
                    myLog("CardRemoving");
                    // Example: hand entry at 10:00:00 and removal at 10:01:30: 10:00:00 is not
                    // before 09:59:30, so the group holding the hand entry is kept and this gap is
                    // not fined. With the removal at 10:03:00 the group is replaced and the flag
                    // starts false.
                    if (Last_Date_of_event_on_the_card.before(DatesAddRealSec(dep.time, -120))) {
                        missingHandwritingTemporary = new MissingHandwritingTemporaryStr();
                        missingHandwritingTemporary.Group = new ArrayList<DriverEvent>();
                    }
                    LogDynamicEvent(String.valueOf(i), dep);
                    // For any group that can be fined, the removal is its first element and gives
                    // the fine's start time.
                    missingHandwritingTemporary.Group.add(dep);

                    // The returned index is the closing Inserted event, so the loop's i++ resumes
                    // after it. If no insertion follows, the last index is returned and the scan
                    // ends.
                    i = Add_next_Events(missingHandwritingTemporary, i);

                    // Only uncovered groups are kept; a covered one is dropped here and a new
                    // empty group opens.
                    if (!missingHandwritingTemporary.DoesItHaveHandwriting) {
                        missingHandBackWrite.add(missingHandwritingTemporary);
                    }
                    missingHandwritingTemporary = new MissingHandwritingTemporaryStr();
                    missingHandwritingTemporary.Group = new ArrayList<DriverEvent>();
                } else if (dep.card_statement.equals(CardStatementType.NotInserted) &&
                        !dep.staff.equals(StaffType.Crew) &&
                        !dep.type.equals(DriverEvent.DriverEventType.Placeinfo) &&
                        !dep.type.equals(DriverEvent.DriverEventType.GNNS)
                ) {
                    // A not-inserted event from non-crew staff, other than place or GNSS records,
                    // also opens a gap. Unlike a removal it always starts a fresh group, so
                    // earlier hand entries never cover it.
                    myLog("NotInserted not Crew");
                    missingHandwritingTemporary = new MissingHandwritingTemporaryStr();
                    missingHandwritingTemporary.Group = new ArrayList<DriverEvent>();

                    LogDynamicEvent(String.valueOf(i), dep);
                    missingHandwritingTemporary.Group.add(dep);

                    // Same forward walk as for a removal; the returned index again moves the scan
                    // past the closing insertion.
                    i = Add_next_Events(missingHandwritingTemporary, i);

                    if (!missingHandwritingTemporary.DoesItHaveHandwriting) {
                        missingHandBackWrite.add(missingHandwritingTemporary);
                    }
                    missingHandwritingTemporary = new MissingHandwritingTemporaryStr();
                    missingHandwritingTemporary.Group = new ArrayList<DriverEvent>();
                }
            }
        }//---------------------------------------------------------------------------------------------end all Event
        LogMissingHandwritingTemporary(missingHandBackWrite);
        // No uncovered group means no fine and no sort of Fines28List.
        if (missingHandBackWrite.size() == 0) return;

        // Walks the uncovered groups from the last recorded one back to the first.
        for (int k = missingHandBackWrite.size() - 1; k >= 0; k--) {
            missingHandwritingTemporary = missingHandBackWrite.get(k);
            if (missingHandwritingTemporary.DoesItHaveHandwriting) continue;
            if (missingHandwritingTemporary.Group == null) continue;
            // A group of one event, such as a removal with nothing after it up to the end of the
            // list, has no span and is skipped.
            if (missingHandwritingTemporary.Group.size() <= 1) continue;

            // The span runs from the opening event to the last event added, normally the one that
            // showed the card inserted again.
            Calendar missingHandwritingTemporarystart = missingHandwritingTemporary.Group.get(0).time;
            Calendar missingHandwritingTemporaryend = missingHandwritingTemporary.Group.get(missingHandwritingTemporary.Group.size() - 1).time;
            //the gap is to old for us
            if (missingHandwritingTemporaryend.before(DatesAddDay(startday, -29))) {
                // The break also skips every group at a lower index, which leaves out only older
                // gaps when the event list is ordered oldest first.
                myLog("stop before = " + DatetoyyyyMMddHHmmss(missingHandwritingTemporaryend));
                break;
            }
            //gaps up to 5 minutes are accepted
            if (DatesSubtructInRealSec(missingHandwritingTemporaryend, missingHandwritingTemporarystart) <= 300)
                continue;
            // Example: start 08:00:00 and end 08:04:30 give 270 seconds, at most 300, so no fine;
            // an end of 08:06:00 gives 360 seconds and reaches this call.
            AddToFines28List(missingHandwritingTemporarystart, missingHandwritingTemporaryend);
            myLog("AddToFines28List start = " + DatetoyyyyMMddHHmmss(missingHandwritingTemporarystart) + " stop = " + DatetoyyyyMMddHHmmss(missingHandwritingTemporaryend));

        }
        // Fines28List can only still be null here if it was null before and no group passed the
        // checks above.
        if (Fines28List == null) return;
        // Sorts the whole shared list, including fines added elsewhere, by startevent from latest
        // to earliest, with null start times placed first. Example: starts 09:00, null and 07:00
        // end up as null, 09:00, 07:00.
        Collections.sort(Fines28List, new Comparator<MFineStr>() {
            @Override
            public int compare(MFineStr o1, MFineStr o2) {

                // Two null starts compare equal; a null o1 sorts before any non-null o2.
                if (o1.startevent == null) return o2.startevent == null ? 0 : -1;
                if (o2.startevent == null) return 1;

                // Arguments are swapped against natural Calendar order to give descending time.
                return o2.startevent.compareTo(o1.startevent);
            }
        });

    }//end constructor

    /**
     * Appends the events after index i to the group until one shows the card inserted, and returns
     * that index. Place and GNSS events are left out of the group yet can still end it if their
     * card state is Inserted. Any crew event without a card met on the way sets
     * DoesItHaveHandwriting. Example: removal at 5, GNSS at 6, crew hand entry at 7, insertion at
     * 8 gives a group of 5, 7, 8 flagged covered, and 8 is returned.
     */
    int Add_next_Events(MissingHandwritingTemporaryStr missingHandwritingTemporary, int i) {
        //go till the next inserted card event
        for (int k = i + 1; k < createdrivereventlist.DynamicEvents.size(); k++) {

            DriverEvent dep = createdrivereventlist.DynamicEvents.get(k);

            if (dep.type.equals(DriverEvent.DriverEventType.Placeinfo)) {
                //place events are not added to the group
            } else if (dep.type.equals(DriverEvent.DriverEventType.GNNS)) {
                //GNSS events are not added to the group
            } else {
                //crew event without inserted card = hand writing
                if (dep.staff.equals(StaffType.Crew) && dep.card_statement.equals(CardStatementType.NotInserted)) {
                    missingHandwritingTemporary.DoesItHaveHandwriting = true;
                }
                missingHandwritingTemporary.Group.add(dep);
            }

            // The check runs after the add, so the inserting event is itself part of the group
            // unless it is a place or GNSS event.
            if (dep.card_statement.equals(CardStatementType.Inserted)) return k;
        }
        return Math.max(i, createdrivereventlist.DynamicEvents.size() - 1);
    }

    Calendar getFrom(ArrayList<DriverEvent> hasFromAndTo_events) {
        if (hasFromAndTo_events == null) return null;
        if (hasFromAndTo_events.size() == 0) return null;
        Calendar calendar = hasFromAndTo_events.get(hasFromAndTo_events.size() - 1).time;
        if (hasFromAndTo_events.size() > 2) {
            Calendar calendar2 = hasFromAndTo_events.get(hasFromAndTo_events.size() - 2).time;
            if (calendar2.after(DatesAddRealSec(calendar, -60))) {
                if (hasFromAndTo_events.get(hasFromAndTo_events.size() - 2).type.equals(DriverEvent.DriverEventType.Placeinfo))
                    calendar = calendar2;
            }
        }
        return calendar;
    }

    Calendar getTo(ArrayList<DriverEvent> hasFromAndTo_events) {
        if (hasFromAndTo_events == null) return null;
        if (hasFromAndTo_events.size() == 0) return null;
        return hasFromAndTo_events.get(0).time;
    }


    /**
     * Builds one MissingHandwriting fine of level 6 from the gap bounds and appends it to the
     * shared list. Both bounds are cloned, so the fine does not share Calendar objects with the
     * events.
     */
    private void AddToFines28List(Calendar StartMainEvent, Calendar To) {
        MFineStr info = new MFineStr();
        info.Fine_type = Mtype_of_Fine.MissingHandwriting;

        Calendar start = (Calendar) StartMainEvent.clone();
        // startevent, From and EndOfRightTime hold the same Calendar object, so changing one in
        // place changes all three; stopevent, To and date share the other.
        info.startevent = start;
        info.From = start;
        info.EndOfRightTime = start;
        Calendar stop = (Calendar) To.clone();
        info.stopevent = stop;
        info.To = stop;
        info.date = stop;
        info.fine_level=6;
        info.fine=6;

        // Creates the list when absent; the add itself runs while holding the list's monitor, so
        // other code synchronizing on the same list sees whole additions.
        if (Fines28List == null) Fines28List = new ArrayList<MFineStr>();
        synchronized (Fines28List) {
            if (Fines28List == null) Fines28List = new ArrayList<MFineStr>();
            Fines28List.add(info);
        }
    }

    /**
     * Error-level log only, without the MAccessories copy that myLog adds.
     */
    private void myLoge(String msg) {
        if (!debug) return;
        myLoge(group, msg);
    }

    /**
     * Writes the message at error level under this class's tag and also passes it to
     * MAccessories.myLog.
     */
    private void myLog(String msg) {
        if (!debug) return;
        myLoge(group, msg);
        MAccessories.myLog(group, msg);
    }

    private void myLoge(String group, String msg) {
        if (!debug) return;
        Log.e(group, msg);
    }

    private void myLog(String group, String msg) {
        if (!debug) return;
        Log.e(group, msg);
        MAccessories.myLog(group, msg);
    }

    /**
     * Logs each event with its list index as the label.
     */
    private void myLog(ArrayList<DriverEvent> data) {
        if (!debug) return;
        if (data == null) return;
        for (int i = 0; i < data.size(); i++) {
            DriverEvent wil = data.get(i);
            LogDynamicEvent(String.valueOf(i), wil);
        }
    }

    /**
     * Logs every fine in the list, one line each, through myLog(MFineStr).
     */
    void myLogFine(ArrayList<MFineStr> data) {
        if (!debug) return;
        if (data == null) return;
        for (int i = 0; i < data.size(); i++) {
            MFineStr wil = data.get(i);
            myLog(wil);
        }
    }

    /**
     * One line with all the time fields and levels of a fine; each Calendar is formatted by
     * DatetoyyyyMMddHHmmss.
     */
    void myLog(MFineStr data) {
        if (!debug) return;
        myLog
                ("Fine_type = " + data.Fine_type.name() +
                        " date = " + DatetoyyyyMMddHHmmss(data.date) +
                        " StartMainEvent = " + DatetoyyyyMMddHHmmss(data.StartMainEvent) +
                        " From = " + DatetoyyyyMMddHHmmss(data.From) +
                        " EndOfRightTime = " + DatetoyyyyMMddHHmmss(data.EndOfRightTime) +
                        " To = " + DatetoyyyyMMddHHmmss(data.To) +
                        " startevent = " + DatetoyyyyMMddHHmmss(data.startevent) +
                        " stopevent = " + DatetoyyyyMMddHHmmss(data.stopevent) +
                        " fine = " + data.fine +
                        " fine_level = " + data.fine_level
                );
    }


    /**
     * For each entry, logs its times and then its event list.
     */
    void LogMissingHandBackWrite(ArrayList<MissingHandBackWriteStr> data) {
        if (!debug) return;
        if (data == null) return;
        for (int i = 0; i < data.size(); i++) {
            MissingHandBackWriteStr wil = data.get(i);
            LogMissingHandBackWrite(wil);
            myLog(wil.events);
        }
    }

    /**
     * Has no debug check of its own; myLog returns early when debug is off.
     */
    void LogMissingHandBackWrite(MissingHandBackWriteStr wil) {
        myLog
                ("missingHandBackWrite " +
                        " StartMainEvent = " + DatetoyyyyMMddHHmmss(wil.StartMainEvent) +
                        " From = " + DatetoyyyyMMddHHmmss(wil.From) +
                        " EndOfRightTime = " + DatetoyyyyMMddHHmmss(wil.EndOfRightTime) +
                        " To = " + DatetoyyyyMMddHHmmss(wil.To) + " dt = " + wil.dt / 60
                );
    }

    /**
     * Called once after the scan to dump every uncovered group.
     */
    void LogMissingHandwritingTemporary(ArrayList<MissingHandwritingTemporaryStr> data) {
        if (!debug) return;
        if (data == null) return;
        for (int i = 0; i < data.size(); i++) {
            MissingHandwritingTemporaryStr wil = data.get(i);
            LogMissingHandwritingTemporary(wil);
        }
    }

    /**
     * Logs the covered flag and then each event of the group with its index.
     */
    void LogMissingHandwritingTemporary(MissingHandwritingTemporaryStr wil) {
        myLog
                (
                        "DoesItHaveHandwriting = " + wil.DoesItHaveHandwriting
                );
        if (wil.Group != null)
            for (int i = 0; i < wil.Group.size(); i++) {
                DriverEvent dep = wil.Group.get(i);
                LogDynamicEvent(String.valueOf(i), dep);
            }
    }

    /**
     * Formats one event as a single line, with its fields separated by a quoted semicolon.
     */
    private void LogDynamicEvent(String NoEvent, DriverEvent dep) {
        if (!debug) return;
        if (dep != null) {
            myLog(NoEvent +
                    "\";\" tachograph_time = " + DatetoyyyyMMddHHmmss(dep.time) +
                    "\";\" artificial_event = " + dep.artificial_event +
                    "\";\" staff = " + dep.staff +
                    "\";\" card_statement = " + dep.card_statement.name() +
                    "\";\" driver_id = " +
                    "\";\" driver_activity = " + dep.type.name()
            );
        }
    }

    private void myLog(MAETRstr Str) {
        if (!debug) return;
        myLog(group, Str);
    }

    /**
     * When called from the one-argument form, the class tag is passed both as this.group and as
     * the group argument.
     */
    private void myLog(String group, MAETRstr Str) {
        if (!debug) return;
        MAccessories.myLog(this.group, group, Str);
    }

}
