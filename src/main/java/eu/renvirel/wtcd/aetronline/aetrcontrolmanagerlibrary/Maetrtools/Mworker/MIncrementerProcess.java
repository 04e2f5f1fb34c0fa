/*
 * Brings the driver state held in MGlobalDriverData.event forward to a requested time, replaying
 * tachograph activity events on the way. The three-argument Incrementer rebuilds the filtered
 * event list and walks it in order. For each event it calls the two-argument Incrementer to run
 * the counters forward to that event's time, then switches the state (driving, work, availability,
 * break, out-of-scope, card events). The two-argument Incrementer charges the elapsed seconds to
 * the counters of the current state and, through DecDriving, DecAllways and newweek, to the shared
 * daily, weekly and fortnight counters. BreakReset, DailyReset and their helpers reset counters
 * once a break or rest is long enough, and the replay runs while holding the lock of
 * MGlobalDriverData.event.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRConstants;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDynamicEvents.MFilterDriverDynamicEvents;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDynamicEvents.MThrowOutCardremoving;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MWarnings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mcommunication.Minternet.MToolJson;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MConcurrentArrayList;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MGlobalPageData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolUtc;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_break;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_manual_alarm;

import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds only static members; the hand-back-writing fields below carry state from one replayed
 * event to the next and across calls to Incrementer.
 */
public class MIncrementerProcess {
    /**
     * Log tag used by every myLog helper and by myLogError.
     */
    static String group = "IncrementerProcess";

    /**
     * Set when the previous replayed event was a card-not-inserted staff entry that was rewritten
     * as an inserted card; the next event reads it to decide how to treat a card-not-inserted or
     * CardRemoving event in the same minute.
     */
    private static Boolean WasHandBackWriting = false;
    /**
     * Clone of the last replayed event, taken before any rewrite; its time and driver_activity are
     * read while the flag above is set.
     */
    private static MDynamicEventStr lastdriverEvent;
    /**
     * Context saved by the three-argument Incrementer and later used by
     * GetCompensationButtonStatement to send its broadcast; it stays null until that Incrementer
     * has run once.
     */
    private static Context context_;
    /**
     * Warnings object from the last three-argument Incrementer call; every use checks it for null,
     * so the two-argument Incrementer can run without it.
     */
    private static MWarnings warnings;

    /**
     * Gates nearly all logging; myLogError and myLogAlways ignore it.
     */
    private static Boolean debug = CGlobalDatas.Debug_version;

    /**
     * Brings MGlobalDriverData.event forward to Curr_time, replaying each filtered tachograph
     * event between event.date and Curr_time. It returns the result of the last two-argument
     * Incrementer call, or false when there is no event, when event.date is already after
     * Curr_time, or after an exception.
     */
    public static boolean Incrementer(Context context, MWarnings _warnings, Calendar Curr_time) {


        myLog("Start Incrementer Curr_time = " + MAccessories.DatetoyyyyMMddHHmmss(Curr_time));
        // Checked before the lock because synchronized cannot take a null object; the check is
        // repeated inside the block.
        if (MGlobalDriverData.event == null)
            return false;

        // All replay runs under the lock of the event object; the helpers and the two-argument
        // Incrementer called from here take no lock of their own.
        synchronized (MGlobalDriverData.event) {
            try {
                // Saved for the helpers that run during this call, such as resetcontinuously and
                // GetCompensationButtonStatement.
                warnings = _warnings;
                context_ = context;

                if (MGlobalDriverData.event == null) {
                    myLog("event == null");
                    return false;

                }
                // If the state already lies after Curr_time, nothing is replayed and the state is
                // left unchanged, so time is never charged backwards.
                if (MGlobalDriverData.event.date.after(Curr_time)) {
                    myLog("Curr_time:" + CAccessories.DatetoyyyyMMddHHmmss(Curr_time));
                    return false;

                }
                // Snapshot of MGlobalDriverData.ReCountEvents, which forces the filtered list to
                // be rebuilt below.
                Boolean ReCounted=false;
                if (MGlobalDriverData.ReCountEvents)
                    ReCounted=true;

                MThrowOutCardremoving.ThrowOutRemoveCardFrom();

                myLog("MGlobalDriverData.DynamicEventsList",MGlobalDriverData.DynamicEventsList);

                // The filtered list is replaced by an empty one on every call. The size check
                // below is therefore always zero here, and the rebuild runs whenever ReCounted is
                // set or DynamicEventsList has any entry.
                MGlobalDriverData.FilteredDynamicEventsList = new MConcurrentArrayList<MDynamicEventStr>();
                myLog("a. MGlobalDriverData.FilteredDynamicEventsList",MGlobalDriverData.FilteredDynamicEventsList);

                if (MGlobalDriverData.FilteredDynamicEventsList != null && MGlobalDriverData.DynamicEventsList != null ) {
                    myLog("MGlobalDriverData.FilteredDynamicEventsList.size() = " + MGlobalDriverData.FilteredDynamicEventsList.size() + " MGlobalDriverData.DynamicEventsList.size() = " + MGlobalDriverData.DynamicEventsList.size());
                    if( (ReCounted ||(MGlobalDriverData.FilteredDynamicEventsList.size() == 0 && MGlobalDriverData.DynamicEventsList.size() > 0)  )) {
                        myLogDynamicEvents("Incrementer before filterDriverDynamicEvents = ", MGlobalDriverData.DynamicEventsList);
                        // Rebuilds the filtered list from the raw DynamicEventsList; the loop
                        // below reads only the filtered one.
                        MGlobalDriverData.FilteredDynamicEventsList = MFilterDriverDynamicEvents.filterDriverDynamicEvents(MGlobalDriverData.DynamicEventsList);
                        myLogDynamicEvents("Incrementer after filterDriverDynamicEvents = ", MGlobalDriverData.FilteredDynamicEventsList);
                        // Runs only together with a rebuild, after the list is filtered;
                        // MGlobalDriverData.event is logged only after this call.
                        MToolJson.Decoder(new String(MGlobalDriverData.JsonResponse), false);
                        myLog(MGlobalDriverData.event);
                        myLog("date = " + MAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.event.date) + " event code = " + MGlobalDriverData.event.event_code.name());
                    }
                }
                myLog("x. MGlobalDriverData.FilteredDynamicEventsList",MGlobalDriverData.FilteredDynamicEventsList);

                if (MGlobalDriverData.event!= null)
                    myLog("event",MGlobalDriverData.event);

                // With no filtered list, or an empty one below, the state is advanced straight to
                // Curr_time without any state change.
                if (MGlobalDriverData.FilteredDynamicEventsList == null) {
                    myLog("MGlobalDriverData.dynamiceventQueue == null)");
                    boolean result=Incrementer(context, Curr_time);
                    // Called after each final advance; the method sends its broadcast at most once
                    // per MSettings.ReCounted cycle.
                    GetCompensationButtonStatement();
                    return result;

                }

                if (MGlobalDriverData.FilteredDynamicEventsList.size() == 0) {
                    myLog("MGlobalDriverData.dynamiceventQueue.size() == 0)");
                    myLog("1.ContinuouslyWorkingTime = " + MAccessories.SecToTime(MGlobalDriverData.event.ContinuouslyWorkingTime));
                    boolean result=Incrementer(context, Curr_time);
                    GetCompensationButtonStatement();
                    myLog("2.ContinuouslyWorkingTime = " + MAccessories.SecToTime(MGlobalDriverData.event.ContinuouslyWorkingTime));
                    myLog(MGlobalDriverData.event);
                    return result;
                } else {
                    // Rewinds the list cursor so every replay starts from the first filtered
                    // event. Events older than event.date are skipped by the loop rather than
                    // removed.
                    MGlobalDriverData.FilteredDynamicEventsList.startqueueagain();
                    // Outer loop: each pass handles one event through the inner loop, which
                    // advances the cursor and breaks back here. The loop is left only by a return
                    // or an exception.
                    while(true) {
                        myLog("pointer statement = "+MGlobalDriverData.FilteredDynamicEventsList.PointerStatement());
                    // Cursor past the end: every event up to Curr_time has been applied, so the
                    // remaining gap is charged in the current state.
                    if (MGlobalDriverData.FilteredDynamicEventsList.peek() == null) {
                        myLog("MGlobalDriverData.dynamiceventQueue.peek() == null Curr_time = " + MAccessories.DatetoyyyyMMddHHmmss(Curr_time));
                        myLog(MGlobalDriverData.event);
                        myLog("3.ContinuouslyWorkingTime = " + MAccessories.SecToTime(MGlobalDriverData.event.ContinuouslyWorkingTime));
                        boolean result=Incrementer(context, Curr_time);
                        myLog("4.ContinuouslyWorkingTime = " + MAccessories.SecToTime(MGlobalDriverData.event.ContinuouslyWorkingTime));
                        myLog("ActualActivityStatement = ",0, MSettings.ActualActivityStatement);
                        myLog("1. start_main", MAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.event.start_main));
                        if (MSettings.ActualActivityStatement!=null) {
                            // Compares the replayed state with the activity the mobile side
                            // reported. A mismatch is only logged, and the reported statement is
                            // cleared either way, so it is compared once.
                            if (!event_code_equal_driver_activity(MGlobalDriverData.event.event_code, MSettings.ActualActivityStatement.driver_activity))
                                myLog("Different statement between tachograph and mobile so I have to read tachograph data! MGlobalDriverData.event.event_code = " + MGlobalDriverData.event.event_code.name());
                            MSettings.ActualActivityStatement=null;
                        }
                        GetCompensationButtonStatement();
                        return result;

                    }
                        // Inner loop: skips events older than event.date and handles the first one
                        // that is not.
                        while (true) {
                            MDynamicEventStr driverEvent =(MDynamicEventStr) MGlobalDriverData.FilteredDynamicEventsList.peek();
                            // Same end-of-list handling as the outer check, reached when the
                            // skipped events ran to the end of the list.
                            if(driverEvent==null) {
                                myLog("MGlobalDriverData.dynamiceventQueue.peek() == null Curr_time = " + MAccessories.DatetoyyyyMMddHHmmss(Curr_time));
                                myLog(MGlobalDriverData.event);
                                myLog("3.ContinuouslyWorkingTime = " + MAccessories.SecToTime(MGlobalDriverData.event.ContinuouslyWorkingTime));
                                boolean result=Incrementer(context, Curr_time);
                                myLog("4.ContinuouslyWorkingTime = " + MAccessories.SecToTime(MGlobalDriverData.event.ContinuouslyWorkingTime));
                                myLog("ActualActivityStatement = ",0, MSettings.ActualActivityStatement);
                                myLog("1. start_main", MAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.event.start_main));
                                if (MSettings.ActualActivityStatement!=null) {
                                    // Same one-time comparison of replayed and reported activity
                                    // as in the outer end case.
                                    if (!event_code_equal_driver_activity(MGlobalDriverData.event.event_code, MSettings.ActualActivityStatement.driver_activity))
                                        myLog("Different statement between tachograph and mobile so I have to read tachograph data! MGlobalDriverData.event.event_code = " + MGlobalDriverData.event.event_code.name());
                                    MSettings.ActualActivityStatement=null;
                                }
                                GetCompensationButtonStatement();
                                return result;
                            }
                            else {
                                // An event at or after event.date is handled; earlier events lie
                                // before the current state time and fall to the else branch to be
                                // skipped.
                                if(!driverEvent.tachograph_time.before(MGlobalDriverData.event.date)) {
                                    myLog("dynamiceventQueue from driverEvent = ",0, driverEvent);
                                    myLog("peek() driverevent dt = " + MAccessories.DatetoyyyyMMddHHmmss(driverEvent.tachograph_time) + " event = " + driverEvent.driver_activity.name() + " Curr_time = " + MAccessories.DatetoyyyyMMddHHmmss(Curr_time));
                                    // An event after Curr_time is not applied yet. The state goes
                                    // forward only to Curr_time, and the event is left for a later
                                    // call, which rewinds the cursor and finds it again.
                                    if(driverEvent.tachograph_time.after(Curr_time)) {
                                        myLog("driverEvent.time.after(Curr_time) time = " + MAccessories.DatetoyyyyMMddHHmmss(driverEvent.tachograph_time) + " Curr_time = " + MAccessories.DatetoyyyyMMddHHmmss(Curr_time));
                                        boolean result=Incrementer(context, Curr_time);
                                        GetCompensationButtonStatement();
                                        return result;


                                    }
                                    else if(driverEvent.tachograph_time.equals(Curr_time)) {
                                        // An event exactly at Curr_time is also left unapplied;
                                        // only the counters advance to Curr_time.
                                        myLog("driverEvent.time.equals(Curr_time)");
                                        boolean result=Incrementer(context, Curr_time);
                                        GetCompensationButtonStatement();
                                        return result;


                                    } else {
                                        myLog("start Incrementer driverEvent.tachograph_time = " + MAccessories.DatetoyyyyMMddHHmmss(driverEvent.tachograph_time));
                                        // Charges the gap from event.date to the event time in the
                                        // old state first, so pasttime and every state switch
                                        // below see the counters as of the event time.
                                        Incrementer(context, driverEvent.tachograph_time);
                                        // Length in seconds of the state that is about to end. For
                                        // example, start_main at 20:00 and an event at 06:00 the
                                        // next day give 36000, which passes the 32400 checks below
                                        // and triggers DailyReset.
                                        int pasttime = MAccessories.DatesSubtructInSec(MGlobalDriverData.event.date, MGlobalDriverData.event.start_main);
                                        myLog("pasttime = " + MAccessories.SecToTime(pasttime));

                                        myLog("driverEvent.type = " + driverEvent.driver_activity.name() + " Staff = " + driverEvent.staff.toString());
                                        myLog(MGlobalDriverData.event);
                                        myLog("driver_activity = " + driverEvent.driver_activity.name());
                                        myLog("driverEvent = ",0, driverEvent);
                                        myLog("lastdriverEvent = ",0, lastdriverEvent);

                                        myLog("driverEvent.tachograph_time = " + MAccessories.DatetoyyyyMMddHHmmss(driverEvent.tachograph_time));

                                        if(WasHandBackWriting)
                                            myLog("Was hand back writing");

                                        // A card-not-inserted event with staff set is rewritten as
                                        // a card-inserted, non-staff event. The untouched copy
                                        // goes into lastdriverEvent so the next event can check
                                        // whether it falls in the same minute.
                                        if (driverEvent.card_statement.equals(MDriverEvent.CardStatementType.NotInserted) && driverEvent.staff) {
                                            myLog("hand back writing");
                                            lastdriverEvent=(MDynamicEventStr)driverEvent.clone();

                                            driverEvent.staff = false;
                                            driverEvent.card_statement = MDriverEvent.CardStatementType.Inserted;
                                            myLog("driverEvent modified ", 0, driverEvent);
                                            WasHandBackWriting = true;
                                            myLog("WasHandBackWriting = true");

                                        } else if ((driverEvent.card_statement.equals(MDriverEvent.CardStatementType.NotInserted) && !driverEvent.staff) || driverEvent.driver_activity.equals(MDriverEvent.DriverEventType.CardRemoving)) {

                                            // lastdriverEvent is never null here, because the flag
                                            // is set only right after it is cloned. A
                                            // card-not-inserted event in the same minute as the
                                            // rewritten one takes over that event's activity and
                                            // counts as inserted; otherwise the event is treated
                                            // as CardRemoving. For example, a rewritten event at
                                            // 10:15:20 followed by card-not-inserted at 10:15:50
                                            // keeps the earlier activity.
                                            if (WasHandBackWriting &&  MAccessories.SameMinute(lastdriverEvent.tachograph_time,driverEvent.tachograph_time )) {
                                                myLog("same minute after hand back writing");

                                                driverEvent.card_statement = MDriverEvent.CardStatementType.Inserted;
                                                driverEvent.driver_activity=lastdriverEvent.driver_activity;

                                                myLog("modified driver event",0,driverEvent);

                                            } else {
                                                driverEvent.driver_activity = MDriverEvent.DriverEventType.CardRemoving;
                                                myLog("there wasn't hand back writing");

                                            }
                                            myLog("remove card");

                                            myLog("WasHandBackWriting = false");
                                            // Cleared so only the event directly after the
                                            // rewritten one gets the same-minute handling.
                                            WasHandBackWriting = false;

                                        } else {
                                            // Any other event becomes the new lastdriverEvent and
                                            // ends the hand-back-writing window.
                                            lastdriverEvent=(MDynamicEventStr)driverEvent.clone();

                                            myLog("WasHandBackWriting = false");
                                            WasHandBackWriting = false;
                                        }

                                        myLog("switch driverEvent.driver_activity = " + driverEvent.driver_activity.name());

                                        // Switches the state on the activity, which may have been
                                        // rewritten above. Each case reads event_code as the old
                                        // state before overwriting it, so the order of steps
                                        // inside each case matters.
                                        switch (driverEvent.driver_activity) {

                                            case Driving: {
                                                myLog("Driving");
                                                // Leaving a d_break that accumulated less than 900
                                                // in availability_time also takes that time off
                                                // SumDailyWorkingTime, the budget that work and
                                                // driving count down, so a short break counts
                                                // against it.
                                                if(MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break)&&MGlobalDriverData.event.availability_time<900) {
                                                    MGlobalDriverData.event.SumDailyWorkingTime-=MGlobalDriverData.event.availability_time;
                                                }

                                                // autoscope
                                                if(MGlobalDriverData.event.autoscope) {
                                                    // While out of scope, driving is kept as work;
                                                    // last_statement_autoscope records driving so
                                                    // OutOfScopeEnd can restore it.
                                                    myLog("out od scope Driving");
                                                    if(MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) || MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.availability)) {
                                                        BreakReset();
                                                    }
                                                    MGlobalDriverData.event.last_statement_autoscope=Mtype_of_event_code.driving;
                                                    // setdivideddailyrest and DailyReset read the old
                                                    // state's event_code and pasttime, so they run
                                                    // before event_code is set to work below.
                                                    setdivideddailyrest(pasttime);



                                                    // Checks the old state's span, from start_main to
                                                    // event.date, for night work; the flag is only
                                                    // raised here and is cleared in DailyReset.
                                                    if(!MGlobalDriverData.event.WasNightWork&&MToolUtc.IsNightWork(MGlobalDriverData.event.start_main,MGlobalDriverData.event.date,MGlobalDriverData.event.Country_code)) {
                                                        MGlobalDriverData.event.WasNightWork = true;

                                                    }
                                                    // A break or rest of at least 32400 before this
                                                    // event closes the day. DailyReset counts rests and
                                                    // resets the daily counters, and also the weekly
                                                    // ones when pasttime is at least 86400.
                                                    if ((MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) || MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest)) && pasttime >= 32400) {
                                                        DailyReset(pasttime);
                                                    }
                                                    if (!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.work)) {
                                                        // The page switch is requested only when the state
                                                        // actually changes; MGlobalDriverData.ShouldSetPage
                                                        // signals it.
                                                        MGlobalPageData.Actual_Page = "dailyplanning";
                                                        MGlobalDriverData.ShouldSetPage=true;
                                                    }
                                                    if (!MGlobalDriverData.event.staff)
                                                        MGlobalDriverData.event.availability_time = 0;

                                                    // start_main moves only on an actual state change,
                                                    // so consecutive events of the same kind keep the
                                                    // original start.
                                                    if (!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.work))
                                                        MGlobalDriverData.event.start_main = (Calendar) driverEvent.tachograph_time.clone();

                                                    MGlobalDriverData.event.event_code = Mtype_of_event_code.work;
                                                    MGlobalDriverData.event.availability_time = 0;
                                                    break;
                                                }
                                                // in of scope
                                                else {
                                                    // BreakReset reads availability_time, which still
                                                    // holds the length of the break that is ending, so
                                                    // it runs before availability_time is zeroed below.
                                                    if (MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) || MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.availability))
                                                        BreakReset();
                                                    if ((MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) || MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest)) && pasttime >= 32400) {
                                                        DailyReset(pasttime);
                                                    }
                                                    setdivideddailyrest(pasttime);

                                                    if (!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.driving)) {
                                                        MGlobalPageData.Actual_Page = "dailyplanning";
                                                        MGlobalDriverData.ShouldSetPage=true;
                                                    }
                                                    // SetStaff runs before event_code changes; it can
                                                    // switch event.staff on or start the timeout that
                                                    // turns it off.
                                                    SetStaff(driverEvent);
                                                    if (!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.driving))
                                                        MGlobalDriverData.event.start_main = (Calendar) driverEvent.tachograph_time.clone();
                                                    MGlobalDriverData.event.event_code = Mtype_of_event_code.driving;
                                                    MGlobalDriverData.event.availability_time = 0;
                                                    myLog("event_code = " + MGlobalDriverData.event.event_code.name());
                                                    break;
                                                }
                                            }

                                            case Working: {
                                                myLog("Working");

                                                // Same short-break charge to SumDailyWorkingTime as
                                                // for Driving.
                                                if(MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break)&&MGlobalDriverData.event.availability_time<900) {
                                                    MGlobalDriverData.event.SumDailyWorkingTime-=MGlobalDriverData.event.availability_time;
                                                }
                                                // Out of scope, work stays work; recording it lets
                                                // OutOfScopeEnd return to work.
                                                if (MGlobalDriverData.event.autoscope)
                                                    MGlobalDriverData.event.last_statement_autoscope = Mtype_of_event_code.work;

                                                if (MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) || MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.availability)) {
                                                    BreakReset();
                                                }
                                                // Non-staff divided-rest check on the ending state;
                                                // it takes effect only when the old state was
                                                // d_break or rest lasting from 10800 up to under
                                                // 32400.
                                                setdivideddailyrest(pasttime);

                                                if(!MGlobalDriverData.event.WasNightWork&&MToolUtc.IsNightWork(MGlobalDriverData.event.start_main,MGlobalDriverData.event.date,MGlobalDriverData.event.Country_code)) {
                                                    MGlobalDriverData.event.WasNightWork = true;

                                                }
                                                if ((MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) || MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest)) && pasttime >= 32400) {
                                                    DailyReset(pasttime);
                                                }
                                                if (!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.work)) {
                                                    MGlobalPageData.Actual_Page = "dailyplanning";
                                                    MGlobalDriverData.ShouldSetPage=true;
                                                }


                                                if (!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.work))
                                                    MGlobalDriverData.event.start_main = (Calendar) driverEvent.tachograph_time.clone();
                                                MGlobalDriverData.event.event_code = Mtype_of_event_code.work;
                                                MGlobalDriverData.event.availability_time = 0;
                                                break;
                                            }
                                            case Availability: {

                                                myLog("Availability");

                                                if(MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break)&&MGlobalDriverData.event.availability_time<900) {
                                                    MGlobalDriverData.event.SumDailyWorkingTime-=MGlobalDriverData.event.availability_time;
                                                }

                                                if (MGlobalDriverData.event.autoscope)
                                                    MGlobalDriverData.event.last_statement_autoscope = Mtype_of_event_code.availability;

                                                // Runs on the length of the ending state before
                                                // event_code is overwritten, as in the other cases.
                                                setdivideddailyrest(pasttime);


                                                if ((MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) || MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest)) && pasttime >= 32400) {
                                                    DailyReset(pasttime);
                                                }

                                                if (!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.availability)) {
                                                    MGlobalPageData.Actual_Page = "restplanning";
                                                    MGlobalDriverData.ShouldSetPage=true;
                                                }
                                                // Unlike Driving, BreakReset runs after SetStaff
                                                // here, so a staff flag set by this event already
                                                // affects the divided-rest check inside BreakReset.
                                                SetStaff(driverEvent);
                                                if (MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) || MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.availability)) {
                                                    BreakReset();

                                                }
                                                if (!MGlobalDriverData.event.staff)
                                                    MGlobalDriverData.event.availability_time = 0;


                                                if (!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.availability))
                                                    MGlobalDriverData.event.start_main = (Calendar) driverEvent.tachograph_time.clone();

                                                // Availability keeps accumulating onto
                                                // availability_time when it follows a break or rest,
                                                // and for staff also when it follows another
                                                // availability; any other previous state starts it
                                                // at zero. For non-staff, the check above has
                                                // already zeroed it when the state was not a break.
                                                if ((!MGlobalDriverData.event.staff && !MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) && !MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest))
                                                        || (MGlobalDriverData.event.staff && !MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) && !MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest) && !MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.availability)))
                                                    MGlobalDriverData.event.availability_time = 0;

                                                MGlobalDriverData.event.event_code = Mtype_of_event_code.availability;
                                                break;
                                            }
                                            case Rest: {
                                                myLog("Rest");
                                                // Rest maps to d_break. No counters are reset on
                                                // entering it; those resets happen when the break
                                                // ends or in the two-argument Incrementer.
                                                if (MGlobalDriverData.event.autoscope)
                                                    MGlobalDriverData.event.last_statement_autoscope = Mtype_of_event_code.d_break;

                                                if (!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break)) {

                                                    MGlobalPageData.Actual_Page = "restplanning";
                                                    MGlobalDriverData.ShouldSetPage=true;
                                                }

                                                // A second Rest event during a break keeps
                                                // start_main and availability_time, so the break
                                                // length keeps running.
                                                if (!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break)) {
                                                    if (!MGlobalDriverData.event.staff)
                                                        MGlobalDriverData.event.availability_time = 0;
                                                    MGlobalDriverData.event.start_main = (Calendar) driverEvent.tachograph_time.clone();
                                                }
                                                if ((!MGlobalDriverData.event.staff && !MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) && !MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest))
                                                        || (MGlobalDriverData.event.staff && !MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) && !MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest) && !MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.availability)))
                                                    MGlobalDriverData.event.availability_time = 0;

                                                MGlobalDriverData.event.event_code = Mtype_of_event_code.d_break;
                                                break;
                                            }
                                            case OutOfScopeBegin: {
                                                myLog("OutOfScopeBegin OutOfScopeBegin = " + MAccessories.DatetoyyyyMMddHHmmss(driverEvent.tachograph_time) + " event.autoscope = " + MGlobalDriverData.event.autoscope.toString());
                                                // Only the first OutOfScopeBegin counts. The state
                                                // before it is saved for OutOfScopeEnd, and driving
                                                // at that moment becomes work starting at the event
                                                // time.
                                                if (!MGlobalDriverData.event.autoscope) {
                                                    MGlobalDriverData.event.autoscope = true;
                                                    MGlobalDriverData.event.start_autoscope = (Calendar) driverEvent.tachograph_time.clone();
                                                    MGlobalDriverData.event.last_statement_autoscope = MGlobalDriverData.event.event_code;
                                                    myLog("OutOfScopeBegin last_statement_autoscope = " + MGlobalDriverData.event.last_statement_autoscope.toString());
                                                    if(MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.driving)) {
                                                        MGlobalDriverData.event.event_code = Mtype_of_event_code.work;
                                                        MGlobalDriverData.event.start_main = (Calendar) driverEvent.tachograph_time.clone();

                                                    }
                                                }

                                                break;
                                            }
                                            case OutOfScopeEnd: {
                                                myLog("OutOfScopeEnd= " + MAccessories.DatetoyyyyMMddHHmmss(driverEvent.tachograph_time) + " event.autoscope = " + MGlobalDriverData.event.autoscope.toString());
                                                myLog("OutOfScopeEnd last_statement_autoscope = " + MGlobalDriverData.event.last_statement_autoscope.toString());
                                                // Restores the state saved at OutOfScopeBegin or
                                                // updated by later events while out of scope.
                                                // start_main is reset only when driving resumes, so
                                                // other restored states keep their start.
                                                if (MGlobalDriverData.event.autoscope) {
                                                    MGlobalDriverData.event.autoscope = false;
                                                    MGlobalDriverData.event.event_code = MGlobalDriverData.event.last_statement_autoscope;
                                                    if(MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.driving))
                                                        MGlobalDriverData.event.start_main = (Calendar) driverEvent.tachograph_time.clone();

                                                }


                                                break;
                                            }
                                            case Ferry: {
                                                myLog("Ferry");

                                                // Ferry events change no state; the flag marks the
                                                // computed result as uncertain.
                                                MGlobalDriverData.AETRCountingIsNotSure = true;
                                                break;
                                            }
                                            case FerryEnd: {
                                                myLog("FerryEnd");
                                                MGlobalDriverData.AETRCountingIsNotSure = true;
                                                break;
                                            }
                                            case CardInsertation: {
                                                myLog("CardInsertation x tachotime = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.tachotime) + " daily_rest_start = " + MAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.daily_rest_start));
                                                // A card insertion after a long enough current state
                                                // closes the day, using that state's length up to
                                                // the insertion as the rest length, and restarts
                                                // start_main at the insertion. afterRest looks only
                                                // at the length of the current state.
                                                if (afterRest()) {
                                                    DailyReset(MAccessories.DatesSubtructInSec(MGlobalDriverData.event.date, MGlobalDriverData.event.start_main));
                                                    MGlobalDriverData.event.start_main = (Calendar) driverEvent.tachograph_time.clone();
                                                }
                                                break;
                                            }
                                            case CardRemoving: {
                                                myLog("CardRemoving");
                                                // Removing the card puts any state into d_break and
                                                // leaves out-of-scope; start_main and
                                                // availability_time restart unless a break is
                                                // already running.
                                                if (!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break)) {
                                                    MGlobalPageData.Actual_Page = "restplanning";
                                                    MGlobalDriverData.ShouldSetPage=true;
                                                }
                                                MGlobalDriverData.event.autoscope = false;
                                                if(!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break)) {
                                                    if (!MGlobalDriverData.event.staff) {

                                                        MGlobalDriverData.event.availability_time = 0;

                                                    }
                                                    MGlobalDriverData.event.start_main = (Calendar) driverEvent.tachograph_time.clone();
                                                }

                                                MGlobalDriverData.event.event_code = Mtype_of_event_code.d_break;

                                                break;
                                            }
                                            default: {
                                                break;

                                            }

                                        }
                                        myLog("result new event MGlobalDriverData.event.event_code = "+ MGlobalDriverData.event.event_code.name());

                                        myLog("2. start_main", MAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.event.start_main));
                                        // Advances the cursor past the applied event and breaks to
                                        // the outer loop, which looks at the next one.
                                        MGlobalDriverData.FilteredDynamicEventsList.next();
                                        break;

                                    }
                                }
                                else {
                                    myLog("FilteredDynamicEventsList.next()");
                                    // Skips an event older than event.date.
                                    MGlobalDriverData.FilteredDynamicEventsList.next();
                                }
                            }
                        }

                    }
                }

            } catch (Exception e) {
                // Any exception is only logged; state already changed during this call stays
                // changed, and the method returns false.
                myLogError("Incrementer exception = " + e.getMessage());

            }

        }
        // Reached only after a caught exception, since the replay loops are left only by return.
        return false;
    }

    /**
     * Decides whether the current state, measured from start_main to event.date, is long enough to
     * count as a rest. The first matching rule sets the threshold: 248400 for a bus with
     * d_heti_pihenoido_busz below zero; 86400 when d_heti_pihenoido is below zero; 32400 for staff
     * or a divided rest; MAETRConstants.reduced_daily_rest_t while no_reduced_daily_rest is
     * positive; otherwise MAETRConstants.daily_rest_t. For example, staff with 30000 gives false
     * and with 33000 gives true.
     */
    private static Boolean afterRest() {

        myLog("afterRest");
        int pasttime = MAccessories.DatesSubtructInSec(MGlobalDriverData.event.date, MGlobalDriverData.event.start_main);
        if (MSettings.ISBUS && MGlobalDriverData.event.d_heti_pihenoido_busz < 0) {
            myLog("event.d_heti_pihenoido_busz<0");

            if (pasttime < 248400)
                return false;
            else
                return true;
        }
        if (MGlobalDriverData.event.d_heti_pihenoido<0) {
            myLog("event.d_heti_pihenoido<0");

            if (pasttime < 86400) {
                return false;
            } else {
                return true;
            }
        }

        if (MGlobalDriverData.event.staff) {
            myLog("event.staff");

            if (pasttime < 32400)
                return false;
            else
                return true;
        }

        if (MGlobalDriverData.event.divided_daily_rest_b) {
            myLog("event.divided_daily_rest_b");

            if (pasttime < 32400)
                return false;
            else return true;
        }

        if (MGlobalDriverData.event.no_reduced_daily_rest > 0) {
            myLog("reduced_daily_rest");

            if (pasttime < MAETRConstants.reduced_daily_rest_t) {
                return false;
            } else {
                return true;
            }
        } else {

            myLog("daily_rest");

            if (pasttime < MAETRConstants.daily_rest_t) {
                return false;
            } else {
                return true;
            }
        }

    }

    /**
     * Tells whether a state code matches a reported driver activity, by ordinal. Ordinals 0, 2 and
     * 6 match Rest, 3 matches Driving, 4 Working and 5 Availability. Ordinals 1, 7, 8 and 9 match
     * any activity, and all others match none, which is logged.
     */
    static private Boolean event_code_equal_driver_activity(Mtype_of_event_code event_code, MDriverEvent.DriverEventType driverEventType) {
        // cases are the ordinals of Mtype_of_event_code
        switch (event_code.ordinal()) {
            case 0:
            case 2:
            case 6: {
                if (driverEventType.equals(MDriverEvent.DriverEventType.Rest))
                    return true;
                break;

            }
            case 3: {
                if (driverEventType.equals(MDriverEvent.DriverEventType.Driving))
                    return true;
                break;

            }
            case 4: {
                if (driverEventType.equals(MDriverEvent.DriverEventType.Working))
                    return true;
                break;

            }
            case 5: {
                if (driverEventType.equals(MDriverEvent.DriverEventType.Availability))
                    return true;
                break;
            }
            case 1:
            case 7:
            case 8:
            case 9: {

                return true;

            }

            default: {

                break;
            }
        }
        myLog("event_code_equal_driver_activity = false eventcode = " + event_code.name() + " driver_activity = " + driverEventType.name());

        return false;
    }

    /**
     * Updates event.staff from an event's staff flag, switching it on at once under a driving-time
     * condition and off only after a switch-off window.
     */
    private static void SetStaff(MDynamicEventStr driverEvent) {



        if (driverEvent.staff) {  // staff

            // 32400 minus napivezeteseiido at most 3600 means napivezeteseiido is at least 28800.
            // For example, 30000 gives 2400 and turns staff on, while 20000 gives 12400 and does
            // not.
            if (32400 - MGlobalDriverData.event.napivezeteseiido <= 3600) {
                MGlobalDriverData.event.staff = true;
                myLog("Set staff = true");

            }
            // Any staff event cancels a pending switch-off.
            MGlobalDriverData.event.set_staff_off = false;
        } else {

            // The first non-staff event while staff is on starts a 300-second switch-off window at
            // that event's time; later non-staff events do not restart it.
            if (MGlobalDriverData.event.staff == true && MGlobalDriverData.event.set_staff_off == false) {
                MGlobalDriverData.event.staff_off_time = (Calendar) driverEvent.tachograph_time.clone();
                MGlobalDriverData.event.set_staff_off = true;
                MGlobalDriverData.event.staff_off_deadline = 300;
                myLog("set_staff_off = true");

            }
            // Staff turns off once event.date is past the window's end; DecDriving can also end it
            // earlier by counting the window down with driving time.
            if(MGlobalDriverData.event.staff == true && MGlobalDriverData.event.date.after(MAccessories.DatesAddSec(MGlobalDriverData.event.staff_off_time, MGlobalDriverData.event.staff_off_deadline))) {

                MGlobalDriverData.event.set_staff_off = false;
                myLog("Set staff = false");

                MGlobalDriverData.event.staff = false;
            }
        }
    }

    /**
     * For non-staff only: when the state ending now is d_break or rest and lasted from 10800 up to
     * under 32400, marks the daily rest as divided and sets d_napi_pihenoido to oneday_rest minus
     * 32400. For example, oneday_rest 50000 gives 17600.
     */
    private static void setdivideddailyrest(int taken_time) {

        if (MGlobalDriverData.event.staff)
            return;
        if ((MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) || MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest)) && taken_time < 32400 && taken_time >= 10800) {
            myLog("setdivideddailyrest");
            MGlobalDriverData.event.divided_daily_rest_b = true;
            MGlobalDriverData.event.d_napi_pihenoido = MGlobalDriverData.event.oneday_rest - 32400;
        }

    }

    /**
     * Judges the break that is ending by availability_time. Depending on the break stage in
     * break_history, it keeps the continuous counters, moves to the min30 stage, or resets them
     * through Resetcontinuously.
     */
    private static void BreakReset() {
        myLog("BreakReset event.break_history.next_minbreak = " + MGlobalDriverData.event.break_history.next_minbreak);
        int breaktime=MGlobalDriverData.event.availability_time;
        // When CheckBaseOfWorkingTime is on, only breaks of at least 900 are added to
        // BreakOfWork_Time.
        if(MSettings.CheckBaseOfWorkingTime) {
            myLog("CheckBaseOfWorkingTime before BreakOfWork_Time = "+MAccessories.SecToTime(MGlobalDriverData.event.BreakOfWork_Time));
            if(breaktime>=900)
                MGlobalDriverData.event.BreakOfWork_Time+= breaktime;
            myLog("CheckBaseOfWorkingTime after BreakOfWork_Time = "+MAccessories.SecToTime(MGlobalDriverData.event.BreakOfWork_Time));
        }

        switch (MGlobalDriverData.event.break_history.next_minbreak) {
            case min15: {

                // continuously_driving still at its maximum means no driving since the last reset,
                // so the break changes nothing.
                if (MGlobalDriverData.event.continuously_driving == MAETRConstants.continuously_driving_max)
                    return;

                if(breaktime<MAETRConstants.break15)
                    return;
                // A first part of at least break15 but under break45 moves to the min30 stage, so
                // a later break of at least break30 completes the split and resets.
                if(breaktime<MAETRConstants.break45)
                {
                    MGlobalDriverData.event.break_history.next_minbreak = Mtype_of_break.min30;
                    MGlobalDriverData.event.break_history.next_break_time = MAETRConstants.break30;
                    return;
                }
                break;
            }
            case min30: {

                // In the min30 stage any break of at least break30 resets; shorter ones change
                // nothing.
                if(breaktime<MAETRConstants.break30)
                    return;
                break;
            }
            case min45: {

                // The min45 stage, set by DecDriving when little continuous driving is left,
                // handles breaks like min15 but without the no-driving check.
                if(breaktime<MAETRConstants.break15)
                    return;
                if(breaktime<MAETRConstants.break45)
                {
                    MGlobalDriverData.event.break_history.next_minbreak = Mtype_of_break.min30;
                    MGlobalDriverData.event.break_history.next_break_time = MAETRConstants.break30;
                    return;
                }

                break;
            }
        }
        myLog("Resetcontinuously");
        // Reached only for a break long enough for its stage; Resetcontinuously also puts the
        // stage back to min15.
        Resetcontinuously();

        if (!MGlobalDriverData.event.staff) {
            // A non-staff break from 10800 up to under 32400 also marks a divided daily rest, as
            // setdivideddailyrest does for the previous state length.
            if (breaktime >= 10800&&breaktime < 32400) {

                MGlobalDriverData.event.divided_daily_rest_b = true;
                MGlobalDriverData.event.d_napi_pihenoido = MGlobalDriverData.event.oneday_rest - 32400;
            }
        }
    }

    /**
     * Resets the continuous counters, then sets the break stage to min15 with break15 as the next
     * break time.
     */
    private static void Resetcontinuously() {
        resetcontinuously();
        MGlobalDriverData.event.break_history.next_minbreak = Mtype_of_break.min15;
        MGlobalDriverData.event.break_history.next_break_time = MAETRConstants.break15;
    }

    /**
     * Resets continuous driving, continuous night driving (to 16200) and continuous working time
     * to their maxima, and clears the stop warning. It is used by BreakReset through
     * Resetcontinuously, and by the two-argument Incrementer when a running break reaches its
     * stage's length.
     */
    private static void resetcontinuously() {
        myLog("resetcontinuously");

        if (MIncrementerProcess.warnings != null)
            MIncrementerProcess.warnings.clearstopwarning(MGlobalDriverData.event);
        MGlobalDriverData.event.continuously_driving = MAETRConstants.continuously_driving_max;
        MGlobalDriverData.event.continuously_driving_night = 16200;

        MGlobalDriverData.event.ContinuouslyWorkingTime=MAETRConstants.MaxContinuouslyWorkingTime;


        MGlobalDriverData.event.break_history.next_break_time = MAETRConstants.break15;
        MGlobalDriverData.event.break_history.next_minbreak = Mtype_of_break.min15;
        MGlobalDriverData.event.was_night_driving = false;

    }

    /**
     * Resets the daily rest counters after resetdaily. d_napi_pihenoido becomes 54000 for
     * non-staff, and 46800 whenever no_reduced_daily_rest is at most zero, which also applies to
     * staff.
     */
    private static void dailyReset() {
        if (MIncrementerProcess.warnings != null)
            MIncrementerProcess.warnings.clearstopwarning(MGlobalDriverData.event);

        myLog("dailyReset");


        // divided_daily_rest_b is kept: DailyReset reads it when the rest ends, then clears it.
        MGlobalDriverData.event.staff_d_napi_pihenoido = 75600;
        MGlobalDriverData.event.oneday_rest = MAETRConstants.daily_rest_max;
        MGlobalDriverData.event.staff_oneday_rest = MAETRConstants.staff_daily_rest_max;
        if (!MGlobalDriverData.event.staff)
            MGlobalDriverData.event.d_napi_pihenoido = 54000;

        if (MGlobalDriverData.event.no_reduced_daily_rest <= 0) {
            MGlobalDriverData.event.d_napi_pihenoido = 46800;
        }

    }

    /**
     * DailyReset runs in a fixed order. It resets the continuous counters first. The counters below
     * then read actual_dt and oneday_rest before they are overwritten, and only after that are the
     * daily driving values reset through resetdaily and dailyReset.
     */
    private static void DailyReset(int diff) {
        // diff is the length of the rest that ends; it decides below whether the weekly counters
        // are reset too.
        if (MIncrementerProcess.warnings != null)
            MIncrementerProcess.warnings.clearstopwarning(MGlobalDriverData.event);
        myLog("DailyReset");
        Resetcontinuously();


        if (!MGlobalDriverData.event.staff) {
            // actual_dt holds oneday_rest as it was when the break began, because DecAllways stops
            // copying it during d_break. A value under 39600 for a rest that is not divided uses
            // up one reduced daily rest.
            if (MGlobalDriverData.event.actual_dt < 39600 && !MGlobalDriverData.event.divided_daily_rest_b)       // reduced daily rest
                MGlobalDriverData.event.no_reduced_daily_rest--;
        }
        // oneday_rest below 86400 at the end of the rest counts in NoDailyRest.
        if (MGlobalDriverData.event.oneday_rest < 86400) {

            MGlobalDriverData.event.NoDailyRest++;
            myLog("NoDailyRest = " + MGlobalDriverData.event.NoDailyRest);


        }
        resetdaily();


        // Cleared only now, after resetdaily's dailyReset kept it and the reduced-rest check above
        // read it.
        MGlobalDriverData.event.divided_daily_rest_b = false;
        MGlobalDriverData.event.staff_d_napi_pihenoido = 75600;

        MGlobalDriverData.event.oneday_rest = MAETRConstants.daily_rest_max;
        MGlobalDriverData.event.actual_dt = MAETRConstants.daily_rest_max;

        MGlobalDriverData.event.staff_oneday_rest = MAETRConstants.staff_daily_rest_max;
        MGlobalDriverData.event.staff_actual_dt = MAETRConstants.staff_daily_rest_max;

        MGlobalDriverData.event.ContinuouslyWorkingTime=MAETRConstants.MaxContinuouslyWorkingTime;
        MGlobalDriverData.event.SumDailyWorkingTime=MAETRConstants.const_LimitOfDailyWorkIfNightWork;

        MGlobalDriverData.event.was_night_driving = false;
        MGlobalDriverData.event.WasNightWork=false;

        // Runs after the daily counters are reset, with the same diff; it returns at once for diff
        // below 86400.
        resetweeklyrest(diff);
        MGlobalDriverData.event.d_napi_pihenoido = 54000;
        if (MGlobalDriverData.event.no_reduced_daily_rest <= 0) {
            MGlobalDriverData.event.d_napi_pihenoido = 46800;
        }

        // Any rest of at least 86400 restarts d_heti_pihenoido, even when resetweeklyrest returned
        // early without resetting it.
        if (diff >= 86400)
            MGlobalDriverData.event.d_heti_pihenoido = MAETRConstants.d_weekly_rest_max;

        // Flags that the events should be uploaded after each closed day.
        MGlobalDriverData.ShouldUploadEvents= true;


    }

    /**
     * Handles the end of a rest of at least 86400. It counts a missed weekly rest, then treats a
     * diff of 162000 or more as a full weekly rest; a shorter one is a reduced rest that may or
     * may not reset the weekly counters.
     */
    private static void resetweeklyrest(int diff) {
        if (diff < 86400) {

            return;
        }
        if (MIncrementerProcess.warnings != null)
            MIncrementerProcess.warnings.clearstopwarning(MGlobalDriverData.event);
        // d_heti_pihenoido below 518400 when the rest ends counts in NoWeeklyRest.
        if (MGlobalDriverData.event.d_heti_pihenoido < 518400) {

            MGlobalDriverData.event.NoWeeklyRest++;
            myLog("NoWeeklyRest = " + MGlobalDriverData.event.NoWeeklyRest);

        }

        // A rest of at least 162000 resets both weekly counters and counts a weekly rest in both
        // fortnight counters, without counting a reduced one.
        if (diff >= 162000) {
            MGlobalDriverData.event.d_heti_pihenoido_busz = 1036800;
            MGlobalDriverData.event.d_heti_pihenoido = MAETRConstants.d_weekly_rest_max;
            MGlobalDriverData.event.no_weekly_rest_fortnight_even++;
            MGlobalDriverData.event.no_weekly_rest_fortnight_odd++;
            return;
        } else {

            // For shorter rests that started in another week than they end in, the saved fortnight
            // counts from newweek decide; if they sum to zero or less, nothing is reset.
            if (MAccessories.NoWeekByUTCFromLocal(MGlobalDriverData.event.date) != MAccessories.NoWeekByUTCFromLocal(MGlobalDriverData.event.start_main)) {
                if (MGlobalDriverData.event.savedno_weekly_rest_fortnight_even + MGlobalDriverData.event.savedno_weekly_rest_fortnight_odd <= 0)
                    return;

            } else {
                // Within one week, nothing is reset when no weekly rest was counted this fortnight
                // and less than 3600 remain to the end of the local week. For example, counts of 0
                // with 7200 left still reset.
                if (MGlobalDriverData.event.no_weekly_rest_fortnight_even + MGlobalDriverData.event.no_weekly_rest_fortnight_odd <= 0 && MAccessories.DatesSubtructInRealSec(MAccessories.EndOfLocalWeekDateInUTC(MGlobalDriverData.event.date), MGlobalDriverData.event.date) < 3600)
                    return;
            }
        }

        // Otherwise the weekly counters restart and the rest counts as reduced in both fortnight
        // counters.
        MGlobalDriverData.event.d_heti_pihenoido_busz = 1036800;
        MGlobalDriverData.event.d_heti_pihenoido = MAETRConstants.d_weekly_rest_max;

        MGlobalDriverData.event.no_reduced_weekly_rest_fortnight_odd++;
        MGlobalDriverData.event.no_reduced_weekly_rest_fortnight_even++;


    }

    /**
     * Closes a day's driving. A negative napivezeteseiido uses up one of
     * lehetseges_meghosszabbitott_napivezetesiido_szama; then both daily driving counters, and
     * through dailyReset the daily rest counters, restart.
     */
    private static void resetdaily() {
        myLog("resetdaily");

        if (MGlobalDriverData.event.napivezeteseiido < 0) {
            MGlobalDriverData.event.lehetseges_meghosszabbitott_napivezetesiido_szama--;
            myLog("event.lehetseges_meghosszabbitott_napivezetesiido_szama--;");
        }


        myLog("napivezeteseiido = " + MAccessories.SecToTime(true, MGlobalDriverData.event.napivezeteseiido) + " lehetseges_meghosszabbitott_napivezetesiido_szama = " + MGlobalDriverData.event.lehetseges_meghosszabbitott_napivezetesiido_szama);
        MGlobalDriverData.event.napivezeteseiido = MAETRConstants.napivezetesiido_max;
        MGlobalDriverData.event.meghosszabbitott_napivezetesiido = MAETRConstants.meghosszabbitott_napivezetesiido_max;
        dailyReset();


    }



    /**
     * Charges the seconds from event.date to tachotime to the counters of the current state
     * without changing the state, moves event.date to tachotime and returns true; it returns false
     * when there is no event. It serves both the gap before an event and the final stretch to the
     * current time.
     */
    public static boolean Incrementer(Context context, Calendar tachotime) {
        if (MGlobalDriverData.event == null)
            return false;
        myLog("Incrementer Curr_time = " + MAccessories.DatetoyyyyMMddHHmmss(tachotime));
        myLog("MGlobalDriverData.Aetr.toString()=", MGlobalDriverData.event);

        myLog("date=" + MAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.event.date));
        myLog("dt=" + MAccessories.SecToTime(MAccessories.DatesSubtructInSecSingned(tachotime, MGlobalDriverData.event.date)));
        myLog(MGlobalDriverData.event);

        // dt is signed; the three-argument Incrementer passes only times not before event.date, so
        // dt is zero or positive there.
        MGlobalDriverData.event.dt = MAccessories.DatesSubtructInSecSingned(tachotime, MGlobalDriverData.event.date);
        // Length of the current state so far; diff plus dt is its length at tachotime.
        final int diff = MAccessories.DatesSubtructInSecSingned(MGlobalDriverData.event.date, MGlobalDriverData.event.start_main);
        myLog("pastdt=" + MAccessories.SecToTime(diff));
        // Time spent while Country_code differs from HostCountry is summed separately.
        if (!MGlobalDriverData.event.HostCountry.equals(MGlobalDriverData.event.Country_code))
            MGlobalDriverData.event.DtOfStrangeCountry += MGlobalDriverData.event.dt;
        int oftime;

        // A rest state has no case here; it gets only the common countdown in DecAllways.
        switch (MGlobalDriverData.event.event_code) {
            case d_break: {
                // A break's length accrues in availability_time. Once it reaches break45 in the
                // min15 or min45 stage, or break30 in the min30 stage, the continuous counters
                // reset while the break is still running.
                MGlobalDriverData.event.availability_time += MGlobalDriverData.event.dt;



                switch (MGlobalDriverData.event.break_history.next_minbreak) {
                    case min15:
                    case min45: {
                        myLog("min45 or min15");

                        if(MGlobalDriverData.event.availability_time>=MAETRConstants.break45)
                            resetcontinuously();
                        break;
                    }
                    case min30: {
                        myLog("min30");

                        if (MGlobalDriverData.event.availability_time >= MAETRConstants.break30)
                            resetcontinuously();
                        break;
                    }

                }

                // oftime is the whole break so far; for example, diff 3000 plus dt 600 gives 3600.
                // MSettings.LongestRest keeps the largest value seen.
                oftime = diff + MGlobalDriverData.event.dt;
                myLog("1. breaktime = " + MAccessories.SecToTime(oftime) + " event.start_main = " + MAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.event.start_main) + " date = " + MAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.event.date));
                if (oftime > MSettings.LongestRest)
                    MSettings.LongestRest = oftime;
                break;

            }
            case driving: {
                myLog("driving");

                if (MIncrementerProcess.warnings != null)
                    MIncrementerProcess.warnings.clearsatrtwarning(MGlobalDriverData.event);

                // Driving also counts down the working-time budgets, inside DecDriving.
                DecDriving(MGlobalDriverData.event, MGlobalDriverData.event.dt);
                break;
            }
            case work: {
                myLog("work work ContinuouslyWorkingTime = " + MAccessories.SecToTime(true, MGlobalDriverData.event.ContinuouslyWorkingTime));

                if (MIncrementerProcess.warnings != null)
                    MIncrementerProcess.warnings.clearsatrtwarning(MGlobalDriverData.event);

                // Work counts down the continuous, daily and weekly working budgets and adds to
                // the real weekly sum, but leaves the driving counters alone.
                MGlobalDriverData.event.ContinuouslyWorkingTime -= MGlobalDriverData.event.dt;
                MGlobalDriverData.event.SumDailyWorkingTime -= MGlobalDriverData.event.dt;
                MGlobalDriverData.event.SumWeeklyWorkingTime -= MGlobalDriverData.event.dt;

                MGlobalDriverData.event.SumWeeklyWorkingTimeReal += MGlobalDriverData.event.dt;

                // Checks only the span just charged, from event.date to event.date plus dt.
                if(!MGlobalDriverData.event.WasNightWork&&MToolUtc.IsNightWork(MGlobalDriverData.event.date, MAccessories.DatesAddSec(MGlobalDriverData.event.date,MGlobalDriverData.event.dt),MGlobalDriverData.event.Country_code)) {
                    MGlobalDriverData.event.WasNightWork = true;

                }
                myLog(" event.WasNightWork = " + MGlobalDriverData.event.WasNightWork.toString());

                break;
            }
            case availability: {
                myLog("availability availability_time = " + MAccessories.SecToTime(true, MGlobalDriverData.event.availability_time));

                if (MIncrementerProcess.warnings != null)
                    MIncrementerProcess.warnings.clearsatrtwarning(MGlobalDriverData.event);
                MGlobalDriverData.event.availability_time += MGlobalDriverData.event.dt;
                // For staff, availability of at least break45 acts like a break and resets the
                // continuous counters.
                if(MGlobalDriverData.event.staff&&MGlobalDriverData.event.availability_time>=MAETRConstants.break45)
                    resetcontinuously();
                myLog("availability after availability_time = " + MAccessories.SecToTime(true, MGlobalDriverData.event.availability_time));


                break;

            }

        }

        // Runs after the state-specific part. When a week boundary is crossed, newweek overwrites
        // the weekly and fortnight driving counters that DecDriving already lowered by the whole
        // dt, leaving only the part after the boundary.
        DecAllways(MGlobalDriverData.event,MGlobalDriverData.event.dt);

        myLog("after increment event = ", MGlobalDriverData.event);

        // event.date moves only after all counters have used it as the start of the charged span.
        MGlobalDriverData.event.date = (Calendar) tachotime.clone();
        MGlobalDriverData.event.No_week_local=MAccessories.NoWeekByUTCFromLocal(MGlobalDriverData.event.date);


        // A break or rest that reaches the threshold for its kind restarts the daily driving
        // counters at once, without the rest counting done by DailyReset. The threshold is 32400
        // for staff or a divided rest, otherwise the reduced or normal daily rest time.
        if (MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) || MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest)) {


            if (MGlobalDriverData.event.staff) {
                // For example, diff 30000 plus dt 3000 gives 33000, which passes 32400.
                if (diff + MGlobalDriverData.event.dt >= 32400) {
                    myLog("staff daily reset");
                    resetdaily();

                }
            } else if (MGlobalDriverData.event.divided_daily_rest_b) {
                if (diff + MGlobalDriverData.event.dt >= 32400) {
                    myLog("divided_daily_rest_b daily reset");
                    resetdaily();

                }
            } else if (MGlobalDriverData.event.no_reduced_daily_rest > 0) {
                if (diff + MGlobalDriverData.event.dt >= MAETRConstants.reduced_daily_rest_t) {
                    myLog("reduced_daily_rest_t daily reset");
                    resetdaily();

                }
            } else {
                if (diff + MGlobalDriverData.event.dt >= MAETRConstants.daily_rest_t) {
                    myLog("daily_rest_t daily reset");
                    resetdaily();

                }
            }
        }


        // dt holds only the span of this call and is zeroed before returning.
        MGlobalDriverData.event.dt = 0;

        myLog("End of increment ", MGlobalDriverData.event);

        myLog(MGlobalDriverData.event);
        return true;
    }

    /**
     * Charges dt seconds of driving to iaetr. It lowers the continuous, daily, extended daily,
     * weekly and both fortnight driving counters, the working-time budgets, and the staff
     * switch-off window.
     */
    private static void DecDriving(MAETRstr iaetr,int dt) {

        myLog("DecDriving dt = " + MAccessories.SecToTime(true, dt));
        // Only for buses is the span checked for night driving, with Is_22_6_NightWork.
        if (MSettings.ISBUS)
            if (MToolUtc.Is_22_6_NightWork(iaetr.date,MAccessories.DatesAddSec(iaetr.date,dt), iaetr.Country_code,false))
                iaetr.was_night_driving = true;

        iaetr.continuously_driving -= dt;
        // In the min15 stage, once the continuous driving left falls to 900 or below, the stage
        // becomes min45, so only a break of break45 resets. For example, 1200 left minus 400
        // driven leaves 800.
        if(iaetr.break_history.next_minbreak.equals(Mtype_of_break.min15)&&iaetr.continuously_driving<=900)
        {
            myLog(" event.break_history.next_minbreak was changed");
            iaetr.break_history.next_minbreak=Mtype_of_break.min45;
            iaetr.break_history.next_break_time=MAETRConstants.break45;
        }

        iaetr.continuously_driving_night -= dt;
        iaetr.napivezeteseiido -= dt;

        iaetr.meghosszabbitott_napivezetesiido -= dt;
        iaetr.heti_vezetesiido -= dt;
        iaetr.ketheti_vezetesiido_paros -= dt;
        iaetr.ketheti_vezetesiido_paratlan -= dt;
        iaetr.ContinuouslyWorkingTime-=dt;
        iaetr.SumDailyWorkingTime -= dt;
        iaetr.SumWeeklyWorkingTime -= dt;
        iaetr.SumWeeklyWorkingTimeReal += dt;


        // The staff switch-off window set in SetStaff counts down only with driving time; when it
        // runs out, staff turns off here.
        if (iaetr.set_staff_off) {
            iaetr.staff_off_deadline -= dt;

        }
        if (iaetr.set_staff_off && iaetr.staff_off_deadline <= 0) {
            iaetr.staff = false;
            iaetr.set_staff_off = false;
            iaetr.staff_off_deadline = 0;
        }
        // Checks start_main to event.date, the state so far, not the span just charged.
        if(!iaetr.WasNightWork&&MToolUtc.IsNightWork(iaetr.start_main, iaetr.date,iaetr.Country_code)) {
            iaetr.WasNightWork = true;

        }
        myLog(" event.WasNightWork = " + iaetr.WasNightWork.toString());
    }

    /**
     * Restarts the weekly counters when a charged span crosses into a new week; localnew is how
     * far the new time lies into its week.
     */
    private  static void newweek(MAETRstr iaetr,int dt)
    {
        int localnew=MAccessories.TimeOfWeekInSec((MAccessories.DatesAddSec(iaetr.date,dt)));

        // The parity of the new week number picks which fortnight counter restarts:
        // ketheti_vezetesiido_paros on odd, ketheti_vezetesiido_paratlan on even, while the other
        // keeps running. When driving, localnew seconds of the new week are already used; for
        // example, 1800 into the week gives the maximum minus 1800.
        if (MAccessories.NoWeekByUTCFromLocal(MAccessories.DatesAddSec(iaetr.date,dt))%2!=0) {
            if (iaetr.event_code.equals(Mtype_of_event_code.driving))
                iaetr.ketheti_vezetesiido_paros = MAETRConstants.ketheti_vezetesiido_max-localnew;
            else
                iaetr.ketheti_vezetesiido_paros =MAETRConstants.ketheti_vezetesiido_max;

            // The weekly rest count of the ending fortnight is kept in the saved field, which
            // resetweeklyrest reads for rests that span the week boundary.
            iaetr.savedno_weekly_rest_fortnight_even = iaetr.no_weekly_rest_fortnight_even;
            iaetr.no_reduced_weekly_rest_fortnight_even = 0;
            iaetr.no_weekly_rest_fortnight_even = 0;


        }
        else {
            if (iaetr.event_code.equals(Mtype_of_event_code.driving))
                iaetr.ketheti_vezetesiido_paratlan = MAETRConstants.ketheti_vezetesiido_max-localnew;
            else
                iaetr.ketheti_vezetesiido_paratlan = MAETRConstants.ketheti_vezetesiido_max;

            iaetr.savedno_weekly_rest_fortnight_odd = iaetr.no_weekly_rest_fortnight_odd;
            iaetr.no_reduced_weekly_rest_fortnight_odd= 0;
            iaetr.no_weekly_rest_fortnight_odd= 0;



        }

        // The weekly driving counter restarts the same way, less localnew when driving.
        if (iaetr.event_code.equals(Mtype_of_event_code.driving))
            iaetr.heti_vezetesiido =MAETRConstants.heti_vezetesiido_max-localnew;
        else
            iaetr.heti_vezetesiido = MAETRConstants.heti_vezetesiido_max;

        // A week restart also restores the allowed number of extended driving days and the weekly
        // working budget.
        iaetr.lehetseges_meghosszabbitott_napivezetesiido_szama = MAETRConstants.lehetseges_meghosszabbitott_napivezetesiido_szama_max;
        iaetr.SumWeeklyWorkingTime = MAETRConstants.const_LimitOfWeeklyWork;
        MGlobalDriverData.event.SumWeeklyWorkingTimeReal = 0;
    }

    /**
     * Common countdown run for every state: week change, manual alarm, rest counters, weekly rest
     * pressure and compensation deadlines.
     */
    private static void DecAllways(MAETRstr iaetr,int dt) {
        if (MAccessories.NoWeekByUTCFromLocal(iaetr.date)!=MAccessories.NoWeekByUTCFromLocal(MAccessories.DatesAddSec(iaetr.date,dt)))
            newweek(iaetr,dt);


        // manual_alarm is cleared whenever the state is not d_break or rest. For staff it is also
        // kept while the state is availability.
        if (iaetr.staff && !iaetr.event_code.equals(Mtype_of_event_code.d_break) && !iaetr.event_code.equals(Mtype_of_event_code.rest) && !iaetr.event_code.equals(Mtype_of_event_code.availability)) {
            iaetr.manual_alarm = Mtype_of_manual_alarm.non;

        } else if (!iaetr.staff && !iaetr.event_code.equals(Mtype_of_event_code.d_break) && !iaetr.event_code.equals(Mtype_of_event_code.rest)) {
            iaetr.manual_alarm = Mtype_of_manual_alarm.non;

        }

        // An alarm still set counts down with dt and clears itself once the remaining time goes
        // below zero.
        if (!iaetr.manual_alarm.equals(Mtype_of_manual_alarm.non)) {
            iaetr.manual_alarm_time -= dt;
            if (iaetr.manual_alarm_time < 0) {
                myLog("Clear Alarm 3. ");

                iaetr.manual_alarm = Mtype_of_manual_alarm.non;
                iaetr.manual_alarm_time = 0;
            }
        }


        // The rest counters run down in every state, including during rest.
        iaetr.d_napi_pihenoido -= dt;
        iaetr.staff_d_napi_pihenoido -= dt;
        iaetr.d_heti_pihenoido -= dt;
        iaetr.d_heti_pihenoido_busz -= dt;
        iaetr.oneday_rest -= dt;
        iaetr.staff_oneday_rest -= dt;

        // actual_dt follows oneday_rest except during d_break, so it keeps the value from when the
        // break began, for DailyReset to read.
        if (!iaetr.event_code.equals(Mtype_of_event_code.d_break)){

            iaetr.actual_dt=iaetr.oneday_rest;
            iaetr.staff_actual_dt=iaetr.staff_oneday_rest;
        }

        iaetr.pressureweeklyrest -= dt;
        iaetr.pressureweeklyrest_9 -= dt;
        // Once a pressure counter has gone below minus its last value and the driver is not
        // resting, it is parked at Integer.MAX_VALUE.
        if (iaetr.pressureweeklyrest < -iaetr.lastpressureweeklyrest && !iaetr.event_code.equals(Mtype_of_event_code.rest) && !iaetr.event_code.equals(Mtype_of_event_code.d_break)) {

            iaetr.pressureweeklyrest = Integer.MAX_VALUE;
        }
        if (iaetr.pressureweeklyrest_9 < -iaetr.lastpressureweeklyrest_9 && !iaetr.event_code.equals(Mtype_of_event_code.rest) && !iaetr.event_code.equals(Mtype_of_event_code.d_break)) {

            iaetr.pressureweeklyrest_9 = Integer.MAX_VALUE;
        }


        // Each compensation's deadlines count down only while that compensation's time is
        // positive.
        if (iaetr.CompensationTime1 > 0) {
            iaetr.CompensationDeadline1_9 -= dt;
            iaetr.CompensationDeadline1_11 -= dt;
            iaetr.CompensationDeadline1_24 -= dt;
            iaetr.CompensationDeadline1_45 -= dt;
        }

        if (iaetr.CompensationTime2 > 0) {
            iaetr.CompensationDeadline2_9 -= dt;
            iaetr.CompensationDeadline2_11 -= dt;
            iaetr.CompensationDeadline2_24 -= dt;
            iaetr.CompensationDeadline2_45-= dt;
        }

        if (iaetr.CompensationTime3 > 0) {
            iaetr.CompensationDeadline3_9 -= dt;
            iaetr.CompensationDeadline3_11 -= dt;
            iaetr.CompensationDeadline3_24 -= dt;
            iaetr.CompensationDeadline3_45-= dt;
        }


    }

    /**
     * Name-based counterpart of event_code_equal_driver_activity: d_break and rest match Rest,
     * driving matches Driving, work matches Working and availability matches Availability. Every
     * other code matches nothing.
     */
    private static Boolean CompareEvent_code_DriverEventType( Mtype_of_event_code event_code, MDriverEvent.DriverEventType driverEventType) {
        myLog("CompareEvent_code_DriverEventType event_code = "+event_code.name()+" driverEventType = "+driverEventType.name());
        switch (event_code) {
            case d_break:
            case rest: {
                if (driverEventType.equals(MDriverEvent.DriverEventType.Rest))
                    return true;
                break;
            }
            case driving: {
                if (driverEventType.equals(MDriverEvent.DriverEventType.Driving))
                    return true;
                break;
            }
            case work: {
                if (driverEventType.equals(MDriverEvent.DriverEventType.Working))
                    return true;
                break;
            }
            case availability: {
                if (driverEventType.equals(MDriverEvent.DriverEventType.Availability))
                    return true;
                break;
            }
            default: {
                break;
            }
        }
        return false;
    }

    private static void ClearSaveRestButtonsStatements() {

        MGlobalDriverData.RestButtonHasBeenSaved = false;
    }

    /**
     * Sends the GetCompensationButtonStatement broadcast at most once while MSettings.ReCounted
     * stays true, and only when the state is rest or d_break and a context was saved. The flag is
     * set before the other checks, so a call that returns early for a missing event or a non-rest
     * state still uses up the one send.
     */
    private static void GetCompensationButtonStatement() {
        if(MSettings.ReCounted)
            return;
       MSettings.ReCounted=true;

        if(MGlobalDriverData.event==null)
            return;
        if(!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest)&&!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break))
            return;


        myLog("GetCompensationButtonStatement and pressed Buttons");

        Intent intent1 =new Intent("GetCompensationButtonStatement");
        if (context_!=null)
            context_.sendBroadcast(intent1);
    }








    /**
     * Error-tag logging, only when debug is on.
     */
    private static void myLoge(String s) {
        if (debug)
            myLoge(group, s);
    }

    private static  void myLoge(String s, String s1)
    {
        if (debug)
        {
            Log.e(s, s1);
        }
    }
    private static void myLog(String s) {
        if (debug)
            myLog(group, s);
    }

    /**
     * Writes to Android's log and to MAccessories.myLog under the given tag.
     */
    private static  void myLog(String s, String s1)
    {
        if (debug)
        {
            Log.e(s, s1);
            MAccessories.myLog(s,s1);
        }
    }
    private static void myLog(MAETRstr aetr) {
        if (debug)
            myLog(group, aetr);
    }

    /**
     * Sets MAETRConstants.savedeeventtofile to debug before handing the event to
     * MAccessories.myLog.
     */
    private static  void myLog(String s, MAETRstr aetr)
    {
        if (debug) {


            MAETRConstants.savedeeventtofile = debug;

            MAccessories.myLog(s,"",aetr);
        }
    }

    /**
     * Logs even when debug is off.
     */
    private static void myLogError(String s) {
        MAccessories.myLog(group,"Error = "+s);
        Log.e(group, "Error = "+s);
    }
    /**
     * Formats an MDriverEvent's time, staff, card state, type, plate and odometer into one line; a
     * null event is not logged.
     */
    private static  void myLog(String s, MDriverEvent event)
    {
        if (debug) {
            if(event!=null)
                myLog(group,  s +
                    "\";\" tachograph_time = " + MAccessories.DatetoyyyyMMddHHmmss(event.time) + "\";\" staff = " + event.staff + "\";\" card_statement = " + event.card_statement.name()
                                    + "\";\" driver_id = \";\" driver_activity = " + event.type.name() + "\";\" Numberplate = " + event.Numberplate + "\";\" Odometer = " + event.Odometer);
        }
    }



    /**
     * Logs each event with its index; a null or empty list logs only the label with the suffix
     * used for no content.
     */
    private static void myLogDynamicEvents(String s, MConcurrentArrayList<MDynamicEventStr> events)
    {

        if (debug)
        {
            if(events==null) {
                myLog(s+" üres");

                return;
            }

            if(events.size()==0) {
                myLog(s+" üres");

                return;
            }
            myLog( "Start to write dynamicevents");

            for (int index=0;index< events.size();index++) {
                MDynamicEventStr dynamicEventStr=events.get(index);
                myLog(s, index,dynamicEventStr);
            }
        }
    }



    /**
     * Builds one line with the event's fields; a null event logs the label with the no-content
     * suffix.
     */
    private static void myLog(String s,int index, MDynamicEventStr driverEvent) {
        if (debug) {

            if (driverEvent!=null)
                myLog(s.concat(" + index = ").concat(String.valueOf(index)).concat("\";\"  time =").concat(MAccessories.DatetoyyyyMMddHHmmss((driverEvent.tachograph_time))).concat("\";\"  card_statement = ").concat(driverEvent.card_statement.name())
                        .concat("\";\"  type = ").concat(String.valueOf(driverEvent.driver_type)).concat("\";\"  staff = ").concat(driverEvent.staff.toString()).concat("\";\"  driver_activity = ").concat(driverEvent.driver_activity.name())
                        .concat("\";\"  slot_number = ").concat(String.valueOf(driverEvent.slot_number)).concat("\";\"  driver_id = ").concat(String.valueOf(driverEvent.driver_id)).concat("\";\"  Odometer = ").concat(String.valueOf(driverEvent.Odometer))
                        .concat("\";\"  Numberplate = ").concat(String.valueOf(driverEvent.Numberplate)).concat("\";\" Source = ").concat(driverEvent.Source));
            else myLog(s+" üres");

        }

    }




    /**
     * Logs every element, cast to MDynamicEventStr, with its index.
     */
    private static void myLog(String s, MConcurrentArrayList  events)
    {

        if (!debug)
            return;


        if(events==null) {

            myLog(s+" üres");

            return;
        }

        for (int i=0;i<events.size();i++) {

            MDynamicEventStr driverEvent=(MDynamicEventStr)events.get(i);
            myLog(s, i,driverEvent);
        }
    }


    /**
     * Iterates over the toArray copy rather than the live queue.
     */
    private static void myLog(String s, ConcurrentLinkedQueue<MDynamicEventStr> events)
    {

        if (!debug)
            return;


        if(events==null) {

            myLog(s+" üres");

            return;
        }

        if(events.size()==0) {
            myLog(s+" üres");

            return;
        }
        Object []objects=events.toArray();
        if(objects==null) {
            myLog(s+" üres");

            return;
        }
        for (int i=0;i<objects.length;i++) {

            MDynamicEventStr driverEvent=(MDynamicEventStr)objects[i];
            myLog(s, i,driverEvent);
        }
    }

    /**
     * Logs regardless of debug, to both Android's log and MAccessories.myLog.
     */
    private static void myLogAlways(String s)
    {
        Log.e(group,s);
        MAccessories.myLog(group,s);

    }

}
