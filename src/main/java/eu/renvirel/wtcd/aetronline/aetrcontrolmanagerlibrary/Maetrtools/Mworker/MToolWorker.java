/*
 * Turns the shared driver state in MGlobalDriverData into display strings, flags and button states
 * in MGlobalPageData, then passes them card by card to an MOperatorView. It also handles presses
 * of the rest, compensation and ferry buttons. Interpereter waits until
 * MGlobalDriverData.TheoreticalsIsWorking is false, claims the InterpreterIsWorking flag, fills
 * the daily, rest, weekly, three-weekly and compensation cards, and releases the flag. The rest
 * and compensation handlers each start a thread that changes the event's alarm fields, broadcasts
 * the choice, waits for that same flag, builds an MTheoreticals, reruns Interpereter with the
 * stored tachotime_ and broadcasts "refresh_pages". getFines sorts the shared fine list and turns
 * it into string maps.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker;

import android.content.Intent;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Ctools.type_of_rest;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRConstants;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MClassFINE;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MFineStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MLocationManagerUtils.MLocationManagerUtility;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MOperatorView;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTheoreticals;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MAetrActionBar;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardCompensationHandler;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardEventInfoHandler;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardFerryButtonHandler;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardRestInfoHandler;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.ManageRestPlaninningButton;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MConcurrentArrayList;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MGlobalPageData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolUtc;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.weekly_restStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_break_limit;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_driving;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_manual_alarm;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Holds only static members. Its fields, and the MGlobalDriverData and MGlobalPageData state it
 * writes, are shared by the caller's thread and by every button thread started here.
 */
public class MToolWorker {
    /**
     * Interpereter only passes this to MOperatorView.GetoperatorView at the end of each completed
     * run. Nothing in this class assigns it, so it holds whatever an outside caller stored, or
     * null.
     */
    public static MLocationManagerUtility locationManagerUtility;
    /**
     * Claimed only through tryStartInterpreter, whose synchronized check-and-set lets one run
     * proceed while a concurrent call returns false instead of queueing. It goes back to false at
     * the last step of a completed run, and volatile makes that reset visible to the next thread
     * that checks it.
     */
    private static volatile Boolean InterpreterIsWorking = false;
    /**
     * A copy of the most recent non-null tachotime given to Interpereter. RefreshPages and both
     * button threads rerun Interpereter with it, and they skip the rerun while it is still null,
     * that is, before the first call.
     */
    private static Calendar tachotime_;
    /**
     * Reruns started from the button handlers and from RefreshPages pass this field, not the
     * caller's value. The parameter of Interpereter has the same name and hides it. Interpereter
     * stores the caller's value here, so reruns pass the last value the caller gave.
     */
    private static Boolean BluetoothCommunication = true;
    /**
     * Kept only to notice and log a tachotime earlier than the previous one; the run is not
     * refused in that case.
     */
    private static Calendar lasttachotime;
    /**
     * Read once when the class loads. Every log helper below checks it, so with it false nothing
     * is written to the log.
     */
    private static Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Tag used by all the log helpers.
     */
    static String group = "MToolWorker";

    /**
     * Returns false and changes no page data in three cases: tachotime is null,
     * MGlobalDriverData.event is still null after the wait, or another run holds
     * InterpreterIsWorking. Otherwise it returns true after every card has been filled and handed
     * over. It reads MSettings.context for resource strings throughout, so the context must be set
     * before the first call that gets past the event check.
     */
    public static boolean Interpereter(Calendar tachotime, Boolean BluetoothCommunication, ManageRestPlaninningButton manageRestPlaninningButton) {
        if (tachotime == null)
            return false;
        // Stored before any other check. Even a call that later returns false, because the event
        // is missing or a run is busy, still moves the time that later reruns use.
        tachotime_ = (Calendar) tachotime.clone();
        MToolWorker.BluetoothCommunication = BluetoothCommunication;
        // A backward step is only logged. The current tachotime is still used and becomes the new
        // reference, so two calls arriving out of order are both processed.
        if (MToolWorker.lasttachotime != null)
            if (MToolWorker.lasttachotime.after(tachotime))
                myLog("back step lasttachotime = " + MAccessories.DatetoyyyyMMddHHmmss(MToolWorker.lasttachotime) +
                        " tachotime = " + MAccessories.DatetoyyyyMMddHHmmss(tachotime));
        MToolWorker.lasttachotime = (Calendar) tachotime.clone();
        myLog("MToolWorker start daily_rest_start = " + MAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.daily_rest_start));
        if (MGlobalDriverData.event != null)
            myLog("Interpereter start tachotime = " + MAccessories.DatetoyyyyMMddHHmmss(tachotime)+" TheoreticalsIsWorking = " + MGlobalDriverData.TheoreticalsIsWorking.toString()+" event.code = " + MGlobalDriverData.event.event_code.toString());
        // Built fresh on every call, before the wait below. Only its fine fields and fine cases
        // are read later, for the fines of the first, second and third daily cards.
        MClassFINE FINE = new MClassFINE("HUN");
        // Polls every 500 ms, with no timeout, until the theoretical calculation flag clears. An
        // interrupt is swallowed, so the loop keeps polling. A button thread that reaches this
        // point has already waited on the same flag and may wait here again.
        while (MGlobalDriverData.TheoreticalsIsWorking) {
            try {
                Thread.sleep(500);
            } catch (final InterruptedException e) {
            }
        }
        myLog("2. TheoreticalsIsWorking = " + MGlobalDriverData.TheoreticalsIsWorking.toString());
        // Checked only after the wait, so the event read here is the one present when the flag
        // cleared, not the one logged above.
        if (MGlobalDriverData.event == null) {
            myLog("event == null");
            return false;
        } else
            myLog("MGlobalDriverData.event != null");

        myLog("event", MGlobalDriverData.event);
        // The synchronized check-and-set. A concurrent or overlapping call, including a rerun
        // started from a button thread during another run, leaves here with false and changes
        // nothing.
        if (!tryStartInterpreter()) {
            myLog("InterpreterIsWorking");
            return false;
        } else {
            // Repeats the value tryStartInterpreter already set.
            InterpreterIsWorking = true;

            // For example, a sum of 0 leaves the fine indicator off, and any positive sum turns it
            // on.
            MGlobalPageData.ActionBar_Fine = (MGlobalDriverData.sum28DaysFine > 0);
            myLog(MGlobalDriverData.event);
            MGlobalDriverData.staff = MGlobalDriverData.event.staff;
            myLog("MGlobalDriverData.staff = " + MGlobalDriverData.staff + " BluetoothCommunicationIsWorking = " + MSettings.BluetoothCommunicationIsWorking.toString());
            // Staff or NoStaff is chosen from event.staff, and autoscope then replaces either
            // choice with Out. The operator view below is built with the final value.
            if (MGlobalDriverData.staff)
                MGlobalPageData.ActionBar_Staff = MAetrActionBar.ButtonStaffType.Staff;
            else
                MGlobalPageData.ActionBar_Staff = MAetrActionBar.ButtonStaffType.NoStaff;
            myLog("MGlobalPageData.ActionBar_Staff = " + MGlobalPageData.ActionBar_Staff.name());
            if (MGlobalDriverData.event.autoscope)
                MGlobalPageData.ActionBar_Staff = MAetrActionBar.ButtonStaffType.Out;

            // All card data computed below is handed to this one view. It must therefore be
            // created after the staff button state is final and before the first card call.
            MOperatorView operatorView = new MOperatorView(tachotime, MGlobalPageData.ActionBar_Staff, MGlobalDriverData.event.event_code);


            // Reset to Default on each run, then set to Error when the caller's link flag is
            // false. The rest branch below checks MSettings.BluetoothCommunicationIsWorking
            // instead of that parameter, so with a manual alarm set it can turn Error into Future.
            MGlobalPageData.DailyPlanning_PageBckgColorType = MGlobalPageData.PageBckgColorType.Default;
            if (!BluetoothCommunication)
                MGlobalPageData.DailyPlanning_PageBckgColorType = MGlobalPageData.PageBckgColorType.Error;

            // Starts true, so event codes not handled by the switch below leave the page choice
            // untouched.
            Boolean ButtonCardIsPushedTheSameColor = true;
            // The activity of the last filtered dynamic event, or Null when the list is missing or
            // empty. With Null, every handled event code counts as a mismatch, but the second
            // switch has no Null case, so the page chosen from the event code stays.
            MDriverEvent.DriverEventType viewedButton = MDriverEvent.DriverEventType.Null;
            if (MGlobalDriverData.FilteredDynamicEventsList!=null)
                if (MGlobalDriverData.FilteredDynamicEventsList.size()>0)
                    viewedButton = ((MDynamicEventStr) MGlobalDriverData.FilteredDynamicEventsList.getlast()).driver_activity;
            // Replaced only for work events; every other event code shows this plain text.
            MGlobalPageData.PageDailyPlannin_Button_Working_Toast = "Working";
            switch (MGlobalDriverData.event.event_code) {
                case work:
                    myLog("work =====");
                    // A work event matches either a viewed Working activity or, when autoscope is
                    // set, a viewed Driving activity.
                    ButtonCardIsPushedTheSameColor = (viewedButton.equals(MDriverEvent.DriverEventType.Working)) ||
                            (MGlobalDriverData.event.autoscope && viewedButton.equals(MDriverEvent.DriverEventType.Driving));
                    MGlobalPageData.Actual_Page = "dailyplanning";
                    MGlobalPageData.PageDailyPlanning_EventInfoCard_EventType = MCardEventInfoHandler.EventType.Work;
                    // The elapsed value is the seconds between event.start_main and event.date.
                    // For example, a start_main of 08:00 and a date of 10:30 give 9000 seconds
                    // before SecToTime formats them.
                    MGlobalPageData.PageDailyPlannin_Button_Working_Toast = "Working time" + ":" + MAccessories.SecToTime(MAccessories.DatesSubtructInRealSec(MGlobalDriverData.event.date, MGlobalDriverData.event.start_main));
                    break;
                case availability:
                    myLog("availability");
                    ButtonCardIsPushedTheSameColor = viewedButton.equals(MDriverEvent.DriverEventType.Availability);
                    MGlobalPageData.Actual_Page = "dailyplanning";
                    MGlobalPageData.PageDailyPlanning_EventInfoCard_EventType = MCardEventInfoHandler.EventType.Availability;
                    break;
                case driving:
                    myLog("driving");
                    ButtonCardIsPushedTheSameColor = viewedButton.equals(MDriverEvent.DriverEventType.Driving);
                    MGlobalPageData.Actual_Page = "dailyplanning";
                    MGlobalPageData.PageDailyPlanning_EventInfoCard_EventType = MCardEventInfoHandler.EventType.Driving;
                    break;
                // Rest and break events share this branch and are the only ones that open the rest
                // planning page.
                case rest:
                case d_break:
                    myLog("d_break");
                    ButtonCardIsPushedTheSameColor = viewedButton.equals(MDriverEvent.DriverEventType.Rest);
                    MGlobalPageData.Actual_Page = "restplanning";
                    MGlobalPageData.PageDailyPlanning_EventInfoCard_EventType = MCardEventInfoHandler.EventType.Rest;

                    // A pending manual alarm colours the page as Future, but only while the global
                    // link flag is on.
                    if ((!MGlobalDriverData.event.manual_alarm.equals(Mtype_of_manual_alarm.non))
                            && MSettings.BluetoothCommunicationIsWorking) {
                        MGlobalPageData.DailyPlanning_PageBckgColorType = MGlobalPageData.PageBckgColorType.Future;

                    }
                    break;
                default:
                    break;
            }
            // When the event code disagrees with the last viewed activity, the page and event info
            // card follow the viewed activity. Each case here picks the daily planning page. So a
            // rest event whose last viewed activity is Driving ends on that page with the Driving
            // card, and with no manual alarm the rest planning block below then shows
            // placeholders.
            if (!ButtonCardIsPushedTheSameColor) {
                myLog("different pushed a viwed button = " + viewedButton.name());
                switch (viewedButton) {
                    case Working:
                        MGlobalPageData.Actual_Page = "dailyplanning";
                        MGlobalPageData.PageDailyPlanning_EventInfoCard_EventType = MCardEventInfoHandler.EventType.Work;
                        break;
                    case Availability:
                        MGlobalPageData.Actual_Page = "dailyplanning";
                        MGlobalPageData.PageDailyPlanning_EventInfoCard_EventType = MCardEventInfoHandler.EventType.Availability;
                        break;
                    case Driving:
                        MGlobalPageData.Actual_Page = "dailyplanning";
                        MGlobalPageData.PageDailyPlanning_EventInfoCard_EventType = MCardEventInfoHandler.EventType.Driving;
                        break;
                    case Rest:
                        MGlobalPageData.Actual_Page = "dailyplanning";
                        MGlobalPageData.PageDailyPlanning_EventInfoCard_EventType = MCardEventInfoHandler.EventType.Rest;
                        break;
                }
            }

            myLog("case_of_continuous_driving_limit = " + MGlobalDriverData.case_of_continuous_driving_limit.name() + " daily_rest_start = " + MAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.daily_rest_start));
            // Cleared on every run, and set to "-" only when the value shown on the first card is
            // negative.
            MGlobalPageData.PageDailyPlanning_BaseCard1_Date = "";
            // The header is rebuilt only when the event lies before daily_rest_start; otherwise it
            // keeps the text of the previous run. Calendar.before returns false for a null
            // argument, so a missing daily_rest_start also keeps the old header. A null event date
            // skips the test entirely.
            if (MGlobalDriverData.event.date!=null)
            if (MGlobalDriverData.event.date.before(MGlobalDriverData.daily_rest_start)) {
                // Only ContinuouslyWorkingTime gets the working-time title. drivingtill22hours and
                // every other case get the continuous-driving title, and CaseOfDailyDrivingLimit
                // then appends the reason for the limit.
                switch (MGlobalDriverData.case_of_continuous_driving_limit) {
                    case drivingtill22hours:
                        MGlobalPageData.PageDailyPlanning_BaseCard1_Header = CaseOfDailyDrivingLimit(MSettings.context.getString(R.string.MCONTINOUSLY_DRIVING), MGlobalDriverData.case_of_continuous_driving_limit);
                        break;
                    case ContinuouslyWorkingTime: // Folyamatos munkaidő limit
                        MGlobalPageData.PageDailyPlanning_BaseCard1_Header = CaseOfDailyDrivingLimit(MSettings.context.getString(R.string.CONTINUOUSLY_WORKING), MGlobalDriverData.case_of_continuous_driving_limit);
                        break;
                    default:

                        MGlobalPageData.PageDailyPlanning_BaseCard1_Header = CaseOfDailyDrivingLimit(MSettings.context.getString(R.string.MCONTINOUSLY_DRIVING), MGlobalDriverData.case_of_continuous_driving_limit);
                }
            } else
                MGlobalPageData.PageDailyPlanning_BaseCard1_Header = MGlobalPageData.PageDailyPlanning_BaseCard1_Header;
            myLog("remaining_continuous_driving_time=" + MAccessories.SecToTime(true, MGlobalDriverData.remaining_continuous_driving_time));
            myLog("was night driving = " + MGlobalDriverData.event.was_night_driving.toString());
            // The first card shows remaining_continuous_driving_time while it is zero or more.
            // Once it is negative, a non-staff bus driver with night driving sees
            // continuously_driving_night, and everyone else sees continuously_driving. Either way
            // the date field gets "-" when the shown value is negative. For example, -300 for a
            // bus driver with night driving and staff false shows the night counter.
            if (MGlobalDriverData.remaining_continuous_driving_time >= 0)
                MGlobalPageData.PageDailyPlanning_BaseCard1_Time = MAccessories.SecToTime(MGlobalDriverData.remaining_continuous_driving_time);
            else if ((!MGlobalDriverData.event.staff) && MGlobalDriverData.event.was_night_driving && MSettings.ISBUS) {
                MGlobalPageData.PageDailyPlanning_BaseCard1_Time = MAccessories.SecToTime(MGlobalDriverData.event.continuously_driving_night);
                if (MGlobalDriverData.event.continuously_driving_night < 0)
                    MGlobalPageData.PageDailyPlanning_BaseCard1_Date = "-";
            } else {
                MGlobalPageData.PageDailyPlanning_BaseCard1_Time = MAccessories.SecToTime(MGlobalDriverData.event.continuously_driving);
                if (MGlobalDriverData.event.continuously_driving < 0)
                    MGlobalPageData.PageDailyPlanning_BaseCard1_Date = "-";
            }
            MGlobalPageData.PageDailyPlanning_BaseCard1_Suggest = "";
            myLog("suspected_break_rest_time=" + MAccessories.SecToTime(MGlobalDriverData.suspected_break_rest_time));
            myLoge("MGlobalDriverData.event.break_history.next_break_time=" + MGlobalDriverData.event.break_history.next_break_time);
            // When the next break in the break history differs from the suspected break or rest,
            // the suggestion is that duration as hours (from 3600 seconds up) or minutes, joined
            // by "|" to the formatted time. For example, 2700 takes the minutes branch and 5400
            // the hours branch. When the two are equal, only 900, 1800 and 2700 seconds produce
            // "15", "30" or "45"; any other value leaves the empty text set above.
            if (MGlobalDriverData.event.break_history.next_break_time != MGlobalDriverData.suspected_break_rest_time) {
                if (MGlobalDriverData.suspected_break_rest_time >= 3600)
                    MGlobalPageData.PageDailyPlanning_BaseCard1_Suggest = MAccessories.SecToHour(MGlobalDriverData.suspected_break_rest_time).concat("|").concat(MAccessories.SecToTime(MGlobalDriverData.suspected_break_rest_time));
                else
                    MGlobalPageData.PageDailyPlanning_BaseCard1_Suggest = MAccessories.SecToMin(MGlobalDriverData.suspected_break_rest_time).concat("|").concat(MAccessories.SecToTime(MGlobalDriverData.suspected_break_rest_time));
            } else
                switch (MGlobalDriverData.event.break_history.next_break_time) {
                    case 15 * 60:
                        MGlobalPageData.PageDailyPlanning_BaseCard1_Suggest = "15";
                        break;
                    case 30 * 60:
                        MGlobalPageData.PageDailyPlanning_BaseCard1_Suggest = "30";
                        break;
                    case 45 * 60:
                        MGlobalPageData.PageDailyPlanning_BaseCard1_Suggest = "45";
                        break;
                    default:
                }

            // With the daily fines reset, the card shows 0. Otherwise the continuous-driving fine
            // wins when it is strictly larger than both working-time fines, or when the
            // working-time check is off. Failing that, the larger working-time fine is shown, with
            // a tie going to the over-nine-hours one. For example, 100, 100 and 50 with the check
            // on show the six-to-nine fine of 100.
            if (MGlobalDriverData.DailyFineReset)
                MGlobalPageData.PageDailyPlanning_BaseCard1_Fine = 0;
            else {
                myLog("FINE.fine_continously_driving = "+FINE.fine_continously_driving + " caseof_fine_continously_driving = " + FINE.caseof_fine_continously_driving.name());
                if (((FINE.fine_continously_driving > FINE.fine_work_time_6_9) &&
                        (FINE.fine_continously_driving > FINE.fine_worktime_over_9))
                        || (!MSettings.CheckBaseOfWorkingTime))
                    MGlobalPageData.PageDailyPlanning_BaseCard1_Fine = FINE.fine_continously_driving;
                else if (FINE.fine_work_time_6_9 > FINE.fine_worktime_over_9)
                    MGlobalPageData.PageDailyPlanning_BaseCard1_Fine = FINE.fine_work_time_6_9;
                else
                    MGlobalPageData.PageDailyPlanning_BaseCard1_Fine = FINE.fine_worktime_over_9;
            }

            myLog("MGlobalDriverData.case_of_daily_driving_limit = " + MGlobalDriverData.case_of_daily_driving_limit.name() + " remaining_daily_driving_time = " + MAccessories.SecToTime(MGlobalDriverData.remaining_daily_driving_time) + " DailyFineReset = "+MGlobalDriverData.DailyFineReset.toString());
            // Fine and date are reset on each run. The header keeps the previous text unless a
            // branch below rebuilds it.
            MGlobalPageData.PageDailyPlanning_BaseCard2_Fine = 0;
            MGlobalPageData.PageDailyPlanning_BaseCard2_Date = "";
            MGlobalPageData.PageDailyPlanning_BaseCard2_Header = MGlobalPageData.PageDailyPlanning_BaseCard2_Header;

            // There are three paths. With the daily fines reset, only the remaining daily driving
            // time is written. With a daily driving fine, the fine's case picks the content.
            // Without one, the sign of remaining_daily_driving_time does.
            if (MGlobalDriverData.DailyFineReset)
                MGlobalPageData.PageDailyPlanning_BaseCard2_Time = MAccessories.SecToTime(MGlobalDriverData.remaining_daily_driving_time);
            else
                if (FINE.fine_daily_driving > 0) {
                    // Both daily cases show remaining_daily_driving_time under the daily-driving
                    // title with its limit reason. The two weekly cases switch the title to the
                    // fortnight or weekly driving text and always put "-" in the date field. Other
                    // cases show the real remaining time over d_daily_driving_time.
                    switch (FINE.caseof_fine_daily_driving) {
                        case Fine_daydriving_10:
                            MGlobalPageData.PageDailyPlanning_BaseCard2_Header = CaseOfDailyDrivingLimit(MSettings.context.getString(R.string.MDAILY_DRIVING), MGlobalDriverData.case_of_daily_driving_limit);
                            MGlobalPageData.PageDailyPlanning_BaseCard2_Time = MAccessories.SecToTime(MGlobalDriverData.remaining_daily_driving_time);
                            if (MGlobalDriverData.remaining_daily_driving_time < 0)
                                MGlobalPageData.PageDailyPlanning_BaseCard2_Date = "-";
                            MGlobalPageData.PageDailyPlanning_BaseCard2_Header = CaseOfDailyDrivingLimit(MSettings.context.getString(R.string.MDAILY_DRIVING), MGlobalDriverData.case_of_daily_driving_limit);
                            break;
                        case Fine_daydriving_9:
                            if (MGlobalDriverData.remaining_daily_driving_time < 0)
                                MGlobalPageData.PageDailyPlanning_BaseCard2_Date = "-";
                            MGlobalPageData.PageDailyPlanning_BaseCard2_Header = CaseOfDailyDrivingLimit(MSettings.context.getString(R.string.MDAILY_DRIVING), MGlobalDriverData.case_of_daily_driving_limit);
                            MGlobalPageData.PageDailyPlanning_BaseCard2_Time = MAccessories.SecToTime(MGlobalDriverData.remaining_daily_driving_time);
                            MGlobalPageData.PageDailyPlanning_BaseCard2_Header = CaseOfDailyDrivingLimit(MSettings.context.getString(R.string.MDAILY_DRIVING), MGlobalDriverData.case_of_daily_driving_limit);
                            break;
                        case Fine_weekdriving_two:
                            myLog("Fine_weekdriving_two");
                            MGlobalPageData.PageDailyPlanning_BaseCard2_Header = MSettings.context.getString(R.string.MFORTNIGHT_DRIVING);
                            MGlobalPageData.PageDailyPlanning_BaseCard2_Date = "-";
                            // The fortnight value is the smaller of the two counters, taken
                            // through RealFornightDriving.
                            MGlobalPageData.PageDailyPlanning_BaseCard2_Time = MAccessories.SecToTime(RealFornightDriving(MGlobalDriverData.event.ketheti_vezetesiido_paratlan,MGlobalDriverData.event.ketheti_vezetesiido_paros));
                            break;
                        case Fine_weekdriving_one:
                            MGlobalPageData.PageDailyPlanning_BaseCard2_Header = MSettings.context.getString(R.string.MWEEKLY_DRIVING);
                            MGlobalPageData.PageDailyPlanning_BaseCard2_Date = "-";
                            MGlobalPageData.PageDailyPlanning_BaseCard2_Time = MAccessories.SecToTime(true, MGlobalDriverData.event.heti_vezetesiido);
                            break;
                        default:

                            if (MGlobalDriverData.real_remaining_daily_driving_time < 0)
                                MGlobalPageData.PageDailyPlanning_BaseCard2_Date = "-";
                            MGlobalPageData.PageDailyPlanning_BaseCard2_Time = MAccessories.SecToTime(MGlobalDriverData.real_remaining_daily_driving_time);
                            // Per shows "/" followed by the daily driving allowance, next to the
                            // remaining time.
                            MGlobalPageData.PageDailyPlanning_BaseCard2_Per = "/".concat(MAccessories.SecToTime(MGlobalDriverData.d_daily_driving_time));
                            myLog(" MGlobalPageData.PageDailyPlanning_BaseCard2_Per = " + MGlobalPageData.PageDailyPlanning_BaseCard2_Per);
                            MGlobalPageData.PageDailyPlanning_BaseCard2_Fine = MGlobalDriverData.daily_driving_time_fine;
                    }
                    // This path is only reached with DailyFineReset false. The card's fine
                    // therefore always ends as FINE.fine_daily_driving, replacing the value the
                    // default case wrote.
                    if (MGlobalDriverData.DailyFineReset == false)
                        MGlobalPageData.PageDailyPlanning_BaseCard2_Fine = FINE.fine_daily_driving;
                }

            else { //fine.fine_daily_driving > 0
                // No daily driving fine. A positive remaining time is shown with the allowance,
                // the stored fine and a rebuilt header. Zero or a negative value shows the real
                // remaining time, with "-" when that is negative, and keeps the previous header.
                if (MGlobalDriverData.remaining_daily_driving_time > 0) {
                    if (MGlobalDriverData.remaining_daily_driving_time < 0)
                        MGlobalPageData.PageDailyPlanning_BaseCard2_Date = "-";
                    MGlobalPageData.PageDailyPlanning_BaseCard2_Time = MAccessories.SecToTime(MGlobalDriverData.remaining_daily_driving_time);
                    MGlobalPageData.PageDailyPlanning_BaseCard2_Per = "/".concat(MAccessories.SecToTime(MGlobalDriverData.d_daily_driving_time));
                    myLog(" MGlobalPageData.PageDailyPlanning_BaseCard2_Per = " + MGlobalPageData.PageDailyPlanning_BaseCard2_Per);
                    if (MGlobalDriverData.DailyFineReset == false)
                        MGlobalPageData.PageDailyPlanning_BaseCard2_Fine = MGlobalDriverData.daily_driving_time_fine;
                    MGlobalPageData.PageDailyPlanning_BaseCard2_Header = CaseOfDailyDrivingLimit(MSettings.context.getString(R.string.MDAILY_DRIVING), MGlobalDriverData.case_of_daily_driving_limit);
                } else {
                    if (MGlobalDriverData.real_remaining_daily_driving_time < 0)
                        MGlobalPageData.PageDailyPlanning_BaseCard2_Date = "-";
                    if (MGlobalDriverData.DailyFineReset == false)
                        MGlobalPageData.PageDailyPlanning_BaseCard2_Time = MAccessories.SecToTime(MGlobalDriverData.real_remaining_daily_driving_time);
                    MGlobalPageData.PageDailyPlanning_BaseCard2_Fine = MGlobalDriverData.daily_driving_time_fine;
                }
            }

            // Header and footer share the daily rest limit reason. CaseOfRestLimit switches on
            // CaseOfDailyRestLimit, so that value must not be null here; a switch on a null enum
            // throws NullPointerException.
            MGlobalPageData.PageDailyPlanning_BaseCard3_Header = CaseOfRestLimit(MSettings.context.getString(R.string.MSTART_REST), MGlobalDriverData.CaseOfDailyRestLimit);
            MGlobalPageData.PageDailyPlanning_BaseCard3_Footer = CaseOfRestLimit(MSettings.context.getString(R.string.MSUGGESTED_REST), MGlobalDriverData.CaseOfDailyRestLimit);
            // Dates and times on the cards are rendered in the time zone that MToolUtc.GetTimeZone
            // returns for the vehicle's host country code.
            MGlobalPageData.PageDailyPlanning_BaseCard3_Date = MAccessories.Month_Day(MGlobalDriverData.daily_rest_start, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
            MGlobalPageData.PageDailyPlanning_BaseCard3_Time = MAccessories.Hour_Minutes(MGlobalDriverData.daily_rest_start, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
            myLoge("1. tachotime = " + MAccessories.DatetoyyyyMMddHHmmss(tachotime) + " daily_rest_start = " + MAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.daily_rest_start));
            // While the daily rest start is still ahead, Per shows the time left until it; for
            // example, a tachotime of 14:00 and a rest start of 17:30 give 12600 seconds. At or
            // after the start, or when daily_rest_start is null, Per is empty.
            if (tachotime.before(MGlobalDriverData.daily_rest_start)) {
                MGlobalPageData.PageDailyPlanning_BaseCard3_Per = "/".concat(MAccessories.SecToTime(MAccessories.DatesSubtructInSec(MGlobalDriverData.daily_rest_start, tachotime)));
            } else MGlobalPageData.PageDailyPlanning_BaseCard3_Per = "";

            // Hours and time of next_mini_daily_rest joined by "|", the same shape as the first
            // card's suggestion.
            MGlobalPageData.PageDailyPlanning_BaseCard3_Suggest = MAccessories.SecToHour(MGlobalDriverData.next_mini_daily_rest).concat("|").concat(MAccessories.SecToTime(MGlobalDriverData.next_mini_daily_rest));
            // Unlike the other cards, this fine is not cleared when the daily fines are reset. It
            // keeps the value of the last run that wrote it.
            if (MGlobalDriverData.DailyFineReset == false)
                MGlobalPageData.PageDailyPlanning_BaseCard3_Fine = FINE.fine_start_daily_rest;

            myLog("event lehetseges_meghosszabbitott_napivezetesiido_szama = " + MGlobalDriverData.event.lehetseges_meghosszabbitott_napivezetesiido_szama + " event no_reduced_daily_rest = " + MGlobalDriverData.event.no_reduced_daily_rest);
            myLog("lehetseges_meghosszabbitott_napivezetesiido_szama = " + MGlobalDriverData.lehetseges_meghosszabbitott_napivezetesiido_szama + " no_reduced_daily_rest = " + MGlobalDriverData.no_reduced_daily_rest );
            // Copied from the driver data, not from the event; the event's own counts are only
            // logged above.
            MGlobalPageData.PageDailyPlanning_DailyInfoCard_NumDriving10 = MGlobalDriverData.lehetseges_meghosszabbitott_napivezetesiido_szama;
            MGlobalPageData.PageDailyPlanning_DailyInfoCard_NumRest9 = MGlobalDriverData.no_reduced_daily_rest;
            // With debug on, one row of quoted, semicolon-separated fields summarises the daily
            // planning cards.
            if (debug)
                myLog("\"Daily Planning Display\";"
                        + "\"time=" + MAccessories.DatetoyyyyMMddHHmmss(tachotime) + "\";"
                        + "\"Event type=" + MGlobalDriverData.event.event_code.name() + "\";"
                        + "\"" + MGlobalPageData.PageDailyPlanning_BaseCard1_Header + " = " + MGlobalPageData.PageDailyPlanning_BaseCard1_Date + MGlobalPageData.PageDailyPlanning_BaseCard1_Time + "\";"
                        + "\"Sugget=" + MGlobalPageData.PageDailyPlanning_BaseCard1_Suggest + "\";"
                        + "\"Fine=" + MGlobalPageData.PageDailyPlanning_BaseCard1_Fine + "\";"
                        + "\"" + MGlobalPageData.PageDailyPlanning_BaseCard2_Header + "=" + MGlobalPageData.PageDailyPlanning_BaseCard2_Date + MGlobalPageData.PageDailyPlanning_BaseCard2_Time + "\";"
                        + "\"D Fine=" + MGlobalPageData.PageDailyPlanning_BaseCard2_Fine + "\";"
                        + "\"Start rest=" + MGlobalPageData.PageDailyPlanning_BaseCard3_Date + " " + MGlobalPageData.PageDailyPlanning_BaseCard3_Time + "\";"
                        + "\"" + MGlobalPageData.PageDailyPlanning_BaseCard3_Footer + "=" + MGlobalPageData.PageDailyPlanning_BaseCard3_Suggest + "\";"
                        + "\"Rest Fine=" + MGlobalPageData.PageDailyPlanning_BaseCard3_Fine
                );
            myLog("Rest planning**********************************************************************");
            // A compensation owed turns its card on and one no longer owed turns it off. Day is the
            // whole-day difference between tachotime and the deadline.
            MGlobalPageData.Planning_CompensationCard_CompensationOne = MGlobalDriverData.event.CompensationTime1 != 0;
            MGlobalPageData.Planning_CompensationCard_CompensationTwo = MGlobalDriverData.event.CompensationTime2 != 0;
            MGlobalPageData.Planning_CompensationCard_CompensationThree = MGlobalDriverData.event.CompensationTime3 != 0;
            // A compensation that is zero keeps its Time and Day strings from an earlier run; only
            // its flag is turned off.
            if (MGlobalDriverData.event.CompensationTime1 != 0) {
                MGlobalPageData.Planning_CompensationCard_CompensationOne_Time = MAccessories.SecToTime(MGlobalDriverData.event.CompensationTime1);
                MGlobalPageData.Planning_CompensationCard_CompensationOne_Day = String.valueOf(MAccessories.DatesSubtructInDays(tachotime, MGlobalDriverData.event.CompensationDeadline1));
            }
            if (MGlobalDriverData.event.CompensationTime2 != 0) {
                MGlobalPageData.Planning_CompensationCard_CompensationTwo_Time = MAccessories.SecToTime(MGlobalDriverData.event.CompensationTime2);
                MGlobalPageData.Planning_CompensationCard_CompensationTwo_Day = String.valueOf(MAccessories.DatesSubtructInDays(tachotime, MGlobalDriverData.event.CompensationDeadline2));
            }
            if (MGlobalDriverData.event.CompensationTime3 != 0) {
                MGlobalPageData.Planning_CompensationCard_CompensationThree_Time = MAccessories.SecToTime(MGlobalDriverData.event.CompensationTime3);
                MGlobalPageData.Planning_CompensationCard_CompensationThree_Day = String.valueOf(MAccessories.DatesSubtructInDays(tachotime, MGlobalDriverData.event.CompensationDeadline3));
            }


            // Only break and rest events show the rest planning page. Every other code hides it
            // and disables all eight rest buttons.
            if ((MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break))
                    || (MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest))) {

                MGlobalPageData.RestPlanning_Visible = true;
                myLog(" MGlobalPageData.RestPlanning_Visible = " + MGlobalPageData.RestPlanning_Visible + " PageDailyPlanning_EventInfoCard_EventType = " + MGlobalPageData.PageDailyPlanning_EventInfoCard_EventType.name());
                // Default header, replaced with the rest-time title once the suspected stop time
                // has passed.
                MGlobalPageData.PageRestPlanning_BaseCard1_Header = MSettings.context.getString(R.string.MREMAINED_REST);
                // Without a manual alarm, the cards come from the suspected break or rest. With
                // one, they come from the alarm time set by the buttons.
                if (MGlobalDriverData.event.manual_alarm.equals(Mtype_of_manual_alarm.non)) {
                    if (MGlobalPageData.PageDailyPlanning_EventInfoCard_EventType.equals(MCardEventInfoHandler.EventType.Rest)) {
                        // dt is the signed difference from DatesSubtructInSecSingned between the
                        // suspected stop time and tachotime. A value below zero is handled as the
                        // rest being over.
                        int dt = MAccessories.DatesSubtructInSecSingned(MGlobalDriverData.suspected_break_rest_stop_time, tachotime);
                        // After the end, the first card shows the time rested since start_date,
                        // and the second card shows the "may start" text with no date.
                        if (dt < 0) {//end of rest
                            myLog("dt < 0 start_date = " + CAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.start_date));
                            MGlobalPageData.PageRestPlanning_BaseCard1_Header = MSettings.context.getString(R.string.MREST_TIME);
                            MGlobalPageData.PageRestPlanning_BaseCard1_Time = MAccessories.SecToTime(MAccessories.DatesSubtructInSecSingned(tachotime, MGlobalDriverData.start_date));
                            MGlobalPageData.PageRestPlanning_BaseCard1_Per = "";
                            MGlobalPageData.PageRestPlanning_BaseCard1_Suggest = "";
                            MGlobalPageData.PageRestPlanning_BaseCard2_Time = MSettings.context.getString(R.string.MMay_start);
                            MGlobalPageData.PageRestPlanning_BaseCard2_Date = "";

                        } else {
                            myLog("1. MGlobalDriverData.suspected_break_rest_stop_time = " + MAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.suspected_break_rest_stop_time) + " VehicleHostCountryCode = " + MSettings.VehicleHostCountryCode);
                            // Still resting: the first card shows dt over the suspected duration
                            // in minutes. The suggestion is the remaining continuous driving hours
                            // when that value is not negative. The second card shows when the rest
                            // ends.
                            MGlobalPageData.PageRestPlanning_BaseCard1_Time = MAccessories.SecToTime(dt);
                            MGlobalPageData.PageRestPlanning_BaseCard1_Per = "/".concat(MAccessories.SecToMin(MGlobalDriverData.suspected_break_rest_time));
                            if (MGlobalDriverData.remaining_continuous_driving_time >= 0)
                                MGlobalPageData.PageRestPlanning_BaseCard1_Suggest = MAccessories.SecToHour(MGlobalDriverData.remaining_continuous_driving_time);
                            else MGlobalPageData.PageRestPlanning_BaseCard1_Suggest = "";
                            MGlobalPageData.PageRestPlanning_BaseCard2_Date = MAccessories.Month_Day(MGlobalDriverData.suspected_break_rest_stop_time, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
                            MGlobalPageData.PageRestPlanning_BaseCard2_Time = MAccessories.Hour_Minutes(MGlobalDriverData.suspected_break_rest_stop_time, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
                        }

                    } else {
                        MGlobalPageData.PageRestPlanning_BaseCard1_Time = "HH:mm";
                        MGlobalPageData.PageRestPlanning_BaseCard1_Per = "/mm";
                        MGlobalPageData.PageRestPlanning_BaseCard1_Suggest = "";
                        MGlobalPageData.PageRestPlanning_BaseCard2_Date = "MM.dd";
                        MGlobalPageData.PageRestPlanning_BaseCard2_Time = "HH:mm";
                    }
                } else {
                    myLog("2. MGlobalDriverData.suspected_break_rest_stop_time = " + MAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.suspected_break_rest_stop_time) + " VehicleHostCountryCode = " + MSettings.VehicleHostCountryCode);
                    MGlobalPageData.PageRestPlanning_BaseCard1_Time = MAccessories.SecToTime(MGlobalDriverData.event.manual_alarm_time);
                    MGlobalPageData.PageRestPlanning_BaseCard1_Per = "/".concat(MAccessories.SecToMin(CollectBaseTime(MGlobalDriverData.event)));
                    MGlobalPageData.PageRestPlanning_BaseCard1_Suggest = "";
                    MGlobalPageData.PageRestPlanning_BaseCard2_Date = MAccessories.Month_Day(MAccessories.DatesAddSec(MGlobalDriverData.event.date, MGlobalDriverData.event.manual_alarm_time), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
                    MGlobalPageData.PageRestPlanning_BaseCard2_Time = MAccessories.Hour_Minutes(MAccessories.DatesAddSec(MGlobalDriverData.event.date, MGlobalDriverData.event.manual_alarm_time), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
                }

                myLog("MGlobalDriverData.suspected_break_rest_time =" + MAccessories.SecToTime(MGlobalDriverData.suspected_break_rest_time) + " alarm = " + MGlobalDriverData.event.manual_alarm.name());

                myLog("Set the resbuttons suspected_break_rest_time = " + MAccessories.SecToTime(MGlobalDriverData.suspected_break_rest_time) + " PageRestPlanning_RestInfoCard_SelectedButton = " + MGlobalPageData.PageRestPlanning_RestInfoCard_SelectedButton.name());

                // Reruns from RefreshPages and the button threads pass null, so they always get a
                // new ManageRestPlaninningButton. Its setButtonbyevent runs before the buttons are
                // passed to the view below.
                if (manageRestPlaninningButton != null) {
                    myLog("manageRestPlaninningButton!=nul");
                    manageRestPlaninningButton.setButtonbyevent();
                } else {
                    manageRestPlaninningButton = new ManageRestPlaninningButton();
                    manageRestPlaninningButton.setButtonbyevent();
                }
                // The start-working card is always sent first. The remaining-rest card follows
                // only when StartWorkingCards returns true.
                if (operatorView.StartWorkingCards(MGlobalPageData.PageRestPlanning_BaseCard2_Header,
                        MGlobalPageData.PageRestPlanning_BaseCard2_Date,
                        MGlobalPageData.PageRestPlanning_BaseCard2_Time,
                        MGlobalPageData.PageRestPlanning_BaseCard2_Per,
                        MGlobalPageData.PageRestPlanning_BaseCard2_Suggest,
                        MGlobalPageData.PageRestPlanning_BaseCard2_Footer,
                        MGlobalPageData.PageRestPlanning_BaseCard2_Fine)) {

                    operatorView.RemainedRestCards(MGlobalPageData.PageRestPlanning_BaseCard1_Header,
                            MGlobalPageData.PageRestPlanning_BaseCard1_Date,
                            MGlobalPageData.PageRestPlanning_BaseCard1_Time,
                            MGlobalPageData.PageRestPlanning_BaseCard1_Per,
                            MGlobalPageData.PageRestPlanning_BaseCard1_Suggest,
                            MGlobalPageData.PageRestPlanning_BaseCard1_Footer,
                            MGlobalPageData.PageRestPlanning_BaseCard1_Fine);
                }
            } else {
                // Not a break or rest event: the page is hidden, both rest cards get placeholders
                // and all eight rest buttons are disabled, so pressButton_BreakRest returns early
                // for any of them.
                MGlobalPageData.RestPlanning_Visible = false;
                myLog("MGlobalPageData.RestPlanning_Visible = " + MGlobalPageData.RestPlanning_Visible);
                MGlobalPageData.PageRestPlanning_BaseCard1_Time = "HH:mm";
                MGlobalPageData.PageRestPlanning_BaseCard1_Per = "/mm";
                MGlobalPageData.PageRestPlanning_BaseCard2_Date = "MM.dd";
                MGlobalPageData.PageRestPlanning_BaseCard2_Time = "HH:mm";
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15 = MCardRestInfoHandler.ButtonStateType.Disabled;
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30 = MCardRestInfoHandler.ButtonStateType.Disabled;
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45 = MCardRestInfoHandler.ButtonStateType.Disabled;
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9 = MCardRestInfoHandler.ButtonStateType.Disabled;
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3 = MCardRestInfoHandler.ButtonStateType.Disabled;
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11 = MCardRestInfoHandler.ButtonStateType.Disabled;
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24 = MCardRestInfoHandler.ButtonStateType.Disabled;
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45 = MCardRestInfoHandler.ButtonStateType.Disabled;

            }

            // The three-weekly fields are cleared first, so a shorter plan leaves no cards from an
            // earlier run. Entry 0 of weekly_rest_planning is skipped, and SetPossibleWeeklyRests
            // only fills positions 1 to 3. For example, a list of three entries fills cards 1 and
            // 2 and leaves card 3 empty.
            ClearPossibleWeeklyRests();
            if (MGlobalDriverData.weekly_rest_planning != null) {
                if (MGlobalDriverData.weekly_rest_planning.size() > 1) {
                    for (int i = 1; i < MGlobalDriverData.weekly_rest_planning.size(); i++) {
                        SetPossibleWeeklyRests((weekly_restStr) MGlobalDriverData.weekly_rest_planning.get(i), i);
                    }
                }
            }

            // While the next weekly rest is still ahead, the card shows its start. When the daily
            // rest limit comes from a weekly rest, a compensation or a missing weekly rest, the
            // date and time move to daily_rest_start and that reason goes into the header. A null
            // event date skips both branches and keeps the previous card text.
            if (MGlobalDriverData.event.date!=null)
            if (MGlobalDriverData.event.date.before(MGlobalDriverData.start_weekly_rest)) {
                myLog(" start_weekly_rest=" + MAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.start_weekly_rest));
                if (MGlobalDriverData.CaseOfDailyRestLimit != null)
                    myLog("MGlobalDriverData.CaseOfDailyRestLimit = " + MGlobalDriverData.CaseOfDailyRestLimit.name());
                // The header is reloaded from the resource on every run before a reason is
                // appended, so reasons never pile up across runs.
                MGlobalPageData.PageWeeklyPlanning_BaseCard1_Header = MSettings.context.getString(R.string.MSTART_NEXT_WEEKLY_REST);

                MGlobalPageData.PageWeeklyPlanning_BaseCard1_Date = MAccessories.Month_Day(MGlobalDriverData.start_weekly_rest, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
                MGlobalPageData.PageWeeklyPlanning_BaseCard1_Time = MAccessories.Hour_Minutes(MGlobalDriverData.start_weekly_rest, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
                MGlobalPageData.PageWeeklyPlanning_BaseCard1_Suggest = MAccessories.SecToHour(MGlobalDriverData.weekly_rest);
                // Switch on CaseOfDailyRestLimit. The null check above only guards the log line; a
                // null value here throws NullPointerException.
                switch (MGlobalDriverData.CaseOfDailyRestLimit) {
                    case weeklyrest:
                    case reduced_weeklyrest: {
                        MGlobalPageData.PageWeeklyPlanning_BaseCard1_Header = MGlobalPageData.PageWeeklyPlanning_BaseCard1_Header.concat(" ").concat("(").concat(MSettings.context.getString(R.string.MLimited_by_daily_rest)).concat(")");
                        MGlobalPageData.PageWeeklyPlanning_BaseCard1_Date = MAccessories.Month_Day(MGlobalDriverData.daily_rest_start, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
                        MGlobalPageData.PageWeeklyPlanning_BaseCard1_Time = MAccessories.Hour_Minutes(MGlobalDriverData.daily_rest_start, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
                        break;
                    }
                    case compensationandweeklyrest1:
                    case compensatioandreducedweeklyrest1:
                    case compensatioandreducedweeklyrest2:
                    case compensatioandreducedweeklyrest3:
                    case compensationandweeklyrest2:
                    case compensationandweeklyrest3: {
                        MGlobalPageData.PageWeeklyPlanning_BaseCard1_Header = MGlobalPageData.PageWeeklyPlanning_BaseCard1_Header.concat(" ").concat("(").concat(MSettings.context.getString(R.string.MLimited_by_compensation)).concat(")");
                        MGlobalPageData.PageWeeklyPlanning_BaseCard1_Date = MAccessories.Month_Day(MGlobalDriverData.daily_rest_start, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
                        MGlobalPageData.PageWeeklyPlanning_BaseCard1_Time = MAccessories.Hour_Minutes(MGlobalDriverData.daily_rest_start, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));

                        break;
                    }
                    case noweeklyrest: {
                        MGlobalPageData.PageWeeklyPlanning_BaseCard1_Header = MGlobalPageData.PageWeeklyPlanning_BaseCard1_Header.concat(" ").concat("(").concat(MSettings.context.getString(R.string.MLimited_by_No_weekly_rest_of_fortnight)).concat(")");
                        MGlobalPageData.PageWeeklyPlanning_BaseCard1_Date = MAccessories.Month_Day(MGlobalDriverData.daily_rest_start, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
                        MGlobalPageData.PageWeeklyPlanning_BaseCard1_Time = MAccessories.Hour_Minutes(MGlobalDriverData.daily_rest_start, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
                        // A missing weekly rest in the fortnight also replaces the suggestion with
                        // the regular weekly rest length from MAETRConstants.
                        MGlobalPageData.PageWeeklyPlanning_BaseCard1_Suggest = MAccessories.SecToHour(MAETRConstants.weekly_rest_t);
                        break;
                    }
                    default: {

                        // When the daily rest limit gives no reason, the weekly rest limit may add
                        // one. Unlike the outer cases, the date and time stay at
                        // start_weekly_rest, and values with no case leave the plain header.
                        switch (MGlobalDriverData.CaseOfWeeklyRestLimit) {
                            case weeklyrest:
                            case reduced_weeklyrest: {
                                MGlobalPageData.PageWeeklyPlanning_BaseCard1_Header = MGlobalPageData.PageWeeklyPlanning_BaseCard1_Header.concat(" ").concat("(").concat(MSettings.context.getString(R.string.MLimited_by_daily_rest)).concat(")");
                                break;
                            }
                            case compensationandweeklyrest1:
                            case compensatioandreducedweeklyrest1:
                            case compensatioandreducedweeklyrest2:
                            case compensatioandreducedweeklyrest3:
                            case compensationandweeklyrest2:
                            case compensationandweeklyrest3: {
                                MGlobalPageData.PageWeeklyPlanning_BaseCard1_Header = MGlobalPageData.PageWeeklyPlanning_BaseCard1_Header.concat(" ").concat("(").concat(MSettings.context.getString(R.string.MLimited_by_compensation)).concat(")");

                                break;
                            }
                            case noweeklyrest: {
                                MGlobalPageData.PageWeeklyPlanning_BaseCard1_Header = MGlobalPageData.PageWeeklyPlanning_BaseCard1_Header.concat(" ").concat("(").concat(MSettings.context.getString(R.string.MLimited_by_No_weekly_rest_of_fortnight)).concat(")");

                                break;
                            }
                        }
                    }
                }

            } else {
                MGlobalPageData.PageWeeklyPlanning_BaseCard1_Header = MGlobalPageData.PageWeeklyPlanning_BaseCard1_Header;
                MGlobalPageData.PageWeeklyPlanning_BaseCard1_Date = "";
                MGlobalPageData.PageWeeklyPlanning_BaseCard1_Time = MSettings.context.getString(R.string.MNow);
                MGlobalPageData.PageWeeklyPlanning_BaseCard1_Suggest = MAccessories.SecToHour(MGlobalDriverData.weekly_rest);
            }
            // Remaining driving until the weekly rest, plus the weekly and fortnight remainders,
            // formatted for the second to fourth weekly cards.
            MGlobalPageData.PageWeeklyPlanning_BaseCard2_Time = MAccessories.SecToTime(MGlobalDriverData.remaind_driving_time_to_weekly_rest);
            MGlobalPageData.PageWeeklyPlanning_BaseCard3_Time = MAccessories.SecToTime(MGlobalDriverData.remaind_one_week_driving_time);
            MGlobalPageData.PageWeeklyPlanning_BaseCard4_Time = MAccessories.SecToTime(MGlobalDriverData.remaind_fortnight_driving_time);
            myLog("\"Weekly Planning Display\";"
                    + "\"time=" + MAccessories.DatetoyyyyMMddHHmmss(tachotime) + "\";"
                    + "\"Event type=" + MGlobalDriverData.event.event_code.name() + "\";"
                    + "\"" + MGlobalPageData.PageWeeklyPlanning_BaseCard1_Header + "=" + MGlobalPageData.PageWeeklyPlanning_BaseCard1_Date + " " + MGlobalPageData.PageWeeklyPlanning_BaseCard1_Time + "\";"
                    + "\"Suggested=" + MGlobalPageData.PageWeeklyPlanning_BaseCard1_Suggest + "\";"
                    + "\"Driving to next weekly rest=" + MGlobalPageData.PageWeeklyPlanning_BaseCard2_Time + "\";"
                    + "\"Driving to next mondayt=" + MGlobalPageData.PageWeeklyPlanning_BaseCard3_Time + "\";"
                    + "\"Driving to second mondayt=" + MGlobalPageData.PageWeeklyPlanning_BaseCard4_Time
            );


            // Each card's seven fields go to the view in a fixed order: header, date, time, per,
            // suggest, footer, fine. This method does not write the weekly cards' per, footer and
            // fine fields, nor the headers of cards 2 to 4. Those carry whatever MGlobalPageData
            // already holds.
            operatorView.StartWeeklyRestCards(MGlobalPageData.PageWeeklyPlanning_BaseCard1_Header,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard1_Date,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard1_Time,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard1_Per,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard1_Suggest,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard1_Footer,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard1_Fine
            );

            operatorView.DrivingToWeeklyRestCards(MGlobalPageData.PageWeeklyPlanning_BaseCard2_Header,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard2_Date,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard2_Time,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard2_Per,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard2_Suggest,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard2_Footer,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard2_Fine
            );

            operatorView.DrivingToNextMondayCards(MGlobalPageData.PageWeeklyPlanning_BaseCard3_Header,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard3_Date,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard3_Time,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard3_Per,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard3_Suggest,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard3_Footer,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard3_Fine
            );

            operatorView.DrivingToSecondMondayCards(MGlobalPageData.PageWeeklyPlanning_BaseCard4_Header,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard4_Date,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard4_Time,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard4_Per,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard4_Suggest,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard4_Footer,
                    MGlobalPageData.PageWeeklyPlanning_BaseCard4_Fine
            );

            // Sends the extended-driving and reduced-rest counts first. Then come the eight rest
            // button states with the Rest45 text, and finally the compensation flags, times and
            // day counts.
            operatorView.NoExtendedDrivingTime_NoReducedDailyRest(MGlobalPageData.PageDailyPlanning_DailyInfoCard_NumDriving10,
                    MGlobalPageData.PageDailyPlanning_DailyInfoCard_NumRest9);

            operatorView.Rest_Buttons(MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15,
                    MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30,
                    MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45,
                    MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9,
                    MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3,
                    MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11,
                    MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24,
                    MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45,
                    MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonText_Rest45
            );

            operatorView.Compensations(MGlobalPageData.Planning_CompensationCard_CompensationOne,
                    MGlobalPageData.Planning_CompensationCard_CompensationTwo,
                    MGlobalPageData.Planning_CompensationCard_CompensationThree,
                    MGlobalPageData.Planning_CompensationCard_CompensationOne_Time,
                    MGlobalPageData.Planning_CompensationCard_CompensationTwo_Time,
                    MGlobalPageData.Planning_CompensationCard_CompensationThree_Time,
                    MGlobalPageData.Planning_CompensationCard_CompensationOne_Day,
                    MGlobalPageData.Planning_CompensationCard_CompensationTwo_Day,
                    MGlobalPageData.Planning_CompensationCard_CompensationThree_Day
            );

            // Called last, after every card has been passed; none of the card calls receives the
            // location utility.
            operatorView.GetoperatorView(locationManagerUtility);
            // Only a hint to the runtime to collect garbage; the run does not depend on it.
            System.gc();
            // Released only here; the early returns above all happen before the flag is claimed.
            InterpreterIsWorking = false;
            return true;
        }
    }



    /**
     * Synchronized on the class, so the test and the set cannot interleave between threads.
     * Interpereter itself is not synchronized and relies on this flag alone to keep runs from
     * overlapping.
     */
    private static synchronized boolean tryStartInterpreter() {
        if (InterpreterIsWorking)
            return false;
        InterpreterIsWorking = true;
        return true;
    }

    /**
     * Fills the three-weekly card at position n from one planned weekly rest. The first card is
     * titled as the next weekly rest; the second and third are titled as possible ones, with a
     * footer saying they depend on the previous rest. Any n outside 1 to 3 writes nothing.
     */
    private static void SetPossibleWeeklyRests(weekly_restStr week_rest_planning,
                                               int n) {


        switch (n) {

            case 1:
                MGlobalPageData.PageWeeklyThreePlanning_BaseCard1_Header = MSettings.context.getString(R.string.Next_weekly_rest);
                MGlobalPageData.PageWeeklyThreePlanning_BaseCard1_Date = MAccessories.Month_Day(week_rest_planning.start_weekly_rest, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
                MGlobalPageData.PageWeeklyThreePlanning_BaseCard1_Time = MAccessories.Hour_Minutes(week_rest_planning.start_weekly_rest, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
                // The suggestion is the rest length in hours for the planned rest type, as
                // returned by Lastweeklyrest.
                MGlobalPageData.PageWeeklyThreePlanning_BaseCard1_Suggest = MAccessories.SecToHour(Lastweeklyrest(week_rest_planning.weekly_rest_type));

                break;
            case 2:
                MGlobalPageData.PageWeeklyThreePlanning_BaseCard2_Header = MSettings.context.getString(R.string.Next_possible_weekly_rest);
                MGlobalPageData.PageWeeklyThreePlanning_BaseCard2_Date = MAccessories.Month_Day(week_rest_planning.start_weekly_rest, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
                MGlobalPageData.PageWeeklyThreePlanning_BaseCard2_Time = MAccessories.Hour_Minutes(week_rest_planning.start_weekly_rest, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
                MGlobalPageData.PageWeeklyThreePlanning_BaseCard2_Suggest = MAccessories.SecToHour(Lastweeklyrest(week_rest_planning.weekly_rest_type));
                MGlobalPageData.PageWeeklyThreePlanning_BaseCard2_Footer = MSettings.context.getString(R.string.Depends_on_previous_weekly_rest);
                break;
            case 3:
                MGlobalPageData.PageWeeklyThreePlanning_BaseCard3_Header = MSettings.context.getString(R.string.Next_possible_weekly_rest);
                MGlobalPageData.PageWeeklyThreePlanning_BaseCard3_Date = MAccessories.Month_Day(week_rest_planning.start_weekly_rest, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
                MGlobalPageData.PageWeeklyThreePlanning_BaseCard3_Time = MAccessories.Hour_Minutes(week_rest_planning.start_weekly_rest, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
                MGlobalPageData.PageWeeklyThreePlanning_BaseCard3_Suggest = MAccessories.SecToHour(Lastweeklyrest(week_rest_planning.weekly_rest_type));
                MGlobalPageData.PageWeeklyThreePlanning_BaseCard3_Footer = MSettings.context.getString(R.string.Depends_on_previous_weekly_rest);
        }
    }

    /**
     * Sets every three-weekly field to an empty string, including the two footers that the first
     * card does not use.
     */
    private static void ClearPossibleWeeklyRests() {
        MGlobalPageData.PageWeeklyThreePlanning_BaseCard1_Header = "";
        MGlobalPageData.PageWeeklyThreePlanning_BaseCard1_Date = "";
        MGlobalPageData.PageWeeklyThreePlanning_BaseCard1_Time = "";
        MGlobalPageData.PageWeeklyThreePlanning_BaseCard1_Suggest = "";
        MGlobalPageData.PageWeeklyThreePlanning_BaseCard2_Header = "";
        MGlobalPageData.PageWeeklyThreePlanning_BaseCard2_Date = "";
        MGlobalPageData.PageWeeklyThreePlanning_BaseCard2_Time = "";
        MGlobalPageData.PageWeeklyThreePlanning_BaseCard2_Suggest = "";
        MGlobalPageData.PageWeeklyThreePlanning_BaseCard2_Footer = "";
        MGlobalPageData.PageWeeklyThreePlanning_BaseCard3_Header = "";
        MGlobalPageData.PageWeeklyThreePlanning_BaseCard3_Date = "";
        MGlobalPageData.PageWeeklyThreePlanning_BaseCard3_Time = "";
        MGlobalPageData.PageWeeklyThreePlanning_BaseCard3_Suggest = "";
        MGlobalPageData.PageWeeklyThreePlanning_BaseCard3_Footer = "";


    }

    /**
     * Maps a weekly rest type to its length in seconds. Regular and forced regular rests share one
     * constant, and reduced and forced reduced rests share another. The two bus types return fixed
     * values, and any other type returns 0. A null type throws NullPointerException at the switch.
     */
    private static int Lastweeklyrest(type_of_rest weekly_rest_type) {
        switch (weekly_rest_type) {
            case normal_weekly_rest:
                return MAETRConstants.weekly_rest_t;
            case forced_normal_weekly_rest:
                return MAETRConstants.weekly_rest_t;
            case bus_normal_normal_weeklyrest:
                return 324000;
            case bus_normal_reduced_weeklyrest:
                return 248400;
            case reduced_weekly_rest:
                return MAETRConstants.reduced_weekly_rest_t;
            case forced_reduced_weekly_rest:
                return MAETRConstants.reduced_weekly_rest_t;
            default:
                break;
        }
        return 0;
    }

    /**
     * True only when the event's d_heti_pihenoido is strictly greater than duration, so equal
     * values count as not possible.
     */
    private static Boolean PossibleToWeeklyRest(int duration) {
        return MGlobalDriverData.event.d_heti_pihenoido > duration;
    }


    /**
     * Equivalent to manual_alarm.equals(pressedItem); manual_alarm must not be null.
     */
    private static Boolean ButtonIsPushed(Mtype_of_manual_alarm manual_alarm, Mtype_of_manual_alarm pressedItem) {
        if (manual_alarm.equals(pressedItem))
            return true;
        else return false;
    }

    /**
     * Appends a localized reason in parentheses to the header; for eofweek, for example, the
     * result is the header plus " (" plus the end-of-week text plus ")". All twelve compensation
     * cases share the start-compensation text, and pressureweeklyrest uses the compensation text.
     * Unlisted values return the header unchanged.
     */
    private static String CaseOfRestLimit(String headertext, Mtype_of_break_limit case_of_rest_limit) {
        switch (case_of_rest_limit) {

            case reduced_weeklyrest:
            case weeklyrest:
                return headertext.concat(" (").concat(MSettings.context.getString(R.string.MLimited_by_weekly_rest)).concat(")");

            case compensationanddailyrest1:
            case compensationandreduceddailyrest1:
            case compensationandweeklyrest1:
            case compensatioandreducedweeklyrest1:
            case compensatioandreducedweeklyrest2:
            case compensatioandreducedweeklyrest3:
            case compensationandweeklyrest2:
            case compensationandweeklyrest3:
            case compensationanddailyrest2:
            case compensationanddailyrest3:
            case compensationandreduceddailyrest2:
            case compensationandreduceddailyrest3:
                return headertext.concat(" (").concat(MSettings.context.getString(R.string.MLimited_by_start_compensation)).concat(")");

            case noweeklyrest:
                return headertext.concat(" (").concat(MSettings.context.getString(R.string.MLimited_by_No_weekly_rest_of_fortnight)).concat(")");

            case eofweek:
                return headertext.concat(" (").concat(MSettings.context.getString(R.string.MLimited_by_end_of_week)).concat(")");
            case pressureweeklyrest:
                return headertext.concat(" (").concat(MSettings.context.getString(R.string.MLimited_by_compensation)).concat(")");

            default:
                return headertext;
        }

    }

    /**
     * Same pattern for driving limits. The weekly and fortnight limits each accept two enum
     * values, and the twelve compensation values share one text. SumDailyWorkingTime uses the
     * night-work text, and drivingtill22hours appends a fixed English text instead of a resource.
     * Other values return the header unchanged.
     */
    private static String CaseOfDailyDrivingLimit(String headertext, Mtype_of_driving case_of_driving_limit) {
        switch (case_of_driving_limit) {
            case driving_until_Eof_week:
                return headertext.concat(" (").concat(MSettings.context.getString(R.string.MLimited_by_end_of_week)).concat(")");
            case driving_until_weeklyrest:
                return headertext.concat(" (").concat(MSettings.context.getString(R.string.MLimited_by_start_weekly_rest)).concat(")");
            case driving_until_pressureweeklyrest:
                return headertext.concat(" (").concat(MSettings.context.getString(R.string.MLimited_by_start_pressured_weekly_rest)).concat(")");
            case driving_until_eof_weeklydriving_time:
            case weekly_driving:
                return headertext.concat(" (").concat(MSettings.context.getString(R.string.MLimited_by_Weekly_driving)).concat(")");
            case driving_until_eof_fortnightdriving_time:
            case fortnight_driving:
                return headertext.concat(" (").concat(MSettings.context.getString(R.string.MLimited_by_fortnight_driving)).concat(")");
            case driving_until_eof_day:
                return headertext.concat(" (").concat(MSettings.context.getString(R.string.MLimited_by_start_rest)).concat(")");
            case compensationanddailyrest1:
            case compensationandreduceddailyrest1:
            case compensationandweeklyrest1:
            case compensatioandreducedweeklyrest1:
            case compensatioandreducedweeklyrest2:
            case compensatioandreducedweeklyrest3:
            case compensationandweeklyrest2:
            case compensationandweeklyrest3:
            case compensationanddailyrest2:
            case compensationanddailyrest3:
            case compensationandreduceddailyrest2:
            case compensationandreduceddailyrest3:
                return headertext.concat(" (").concat(MSettings.context.getString(R.string.MLimited_by_compensation)).concat(")");
            case StartLawNightWorkTime:
                return headertext.concat(" (").concat(MSettings.context.getString(R.string.MLimited_by_start_night_work)).concat(")");
            case ContinuouslyWorkingTime:
                return headertext.concat(" (").concat(MSettings.context.getString(R.string.MLimited_by_continously_work)).concat(")");
            case SumDailyWorkingTime:
                return headertext.concat(" (").concat(MSettings.context.getString(R.string.MLimited_by_night_work)).concat(")");
            case drivingtill22hours:
                return headertext.concat(" (").concat("limited by 22 hour").concat(")");
            default:
                return headertext;
        }

    }

    /**
     * Read-only despite its name. It returns the first button whose state is Selected, checking in
     * the order Break15, Break30, Break45, Rest9, Rest9_3, Rest11, Rest24, Rest45, or Null when
     * none is; nothing is changed.
     */
    public static MCardRestInfoHandler.ButtonType SetSelectedButtonType() {

        if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15.equals(MCardRestInfoHandler.ButtonStateType.Selected))
            return MCardRestInfoHandler.ButtonType.Break15;
        else if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30.equals(MCardRestInfoHandler.ButtonStateType.Selected))
            return MCardRestInfoHandler.ButtonType.Break30;
        else if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45.equals(MCardRestInfoHandler.ButtonStateType.Selected))
            return MCardRestInfoHandler.ButtonType.Break45;
        else if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9.equals(MCardRestInfoHandler.ButtonStateType.Selected))
            return MCardRestInfoHandler.ButtonType.Rest9;
        else if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3.equals(MCardRestInfoHandler.ButtonStateType.Selected))
            return MCardRestInfoHandler.ButtonType.Rest9_3;
        else if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11.equals(MCardRestInfoHandler.ButtonStateType.Selected))
            return MCardRestInfoHandler.ButtonType.Rest11;
        else if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24.equals(MCardRestInfoHandler.ButtonStateType.Selected))
            return MCardRestInfoHandler.ButtonType.Rest24;
        else if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45.equals(MCardRestInfoHandler.ButtonStateType.Selected))
            return MCardRestInfoHandler.ButtonType.Rest45;
        else return MCardRestInfoHandler.ButtonType.Null;

    }

    /**
     * Toggles the ferry button between Selected and Enabled; any state other than Selected,
     * Disabled included, becomes Selected. It runs on the caller's thread and starts no rerun or
     * broadcast.
     */
    public static void PressButton_Ferry() {
        if (MGlobalPageData.PageFerryPlanning_FerryButtonCard_ButtonFerryType_Ferry == MCardFerryButtonHandler.ButtonFerryType.Selected)
            MGlobalPageData.PageFerryPlanning_FerryButtonCard_ButtonFerryType_Ferry = MCardFerryButtonHandler.ButtonFerryType.Enabled;
        else
            MGlobalPageData.PageFerryPlanning_FerryButtonCard_ButtonFerryType_Ferry = MCardFerryButtonHandler.ButtonFerryType.Selected;
    }


    /**
     * The work runs on a new thread, in this order: toggle the compensation, broadcast the three
     * compensation alarm times, wait for the theoretical calculation flag, build MTheoreticals,
     * rerun Interpereter and call RefreshPages. pressButton_Compensation usually calls
     * RefreshPages itself, so Interpereter may run up to three times per press. Any call that
     * finds a run in progress returns false.
     */
    public static void PressButton_Compensation(final MCardCompensationHandler.CompensationType compensationtype) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                myLog("compensationtype = " + compensationtype.name());
                pressButton_Compensation(compensationtype);
                myLog("compensation1_alarm_time = " + MAccessories.SecToTime(MGlobalDriverData.event.compensation1_alarm_time) +
                        " compensation2_alarm_time = " + MAccessories.SecToTime(MGlobalDriverData.event.compensation2_alarm_time) +
                        " compensation3_alarm_time = " + MAccessories.SecToTime(MGlobalDriverData.event.compensation3_alarm_time));
                // Sent after the toggle, so the broadcast carries the new values.
                MToolWorker.SaveCompansetionButtonStatement(MGlobalDriverData.event.compensation1_alarm_time, MGlobalDriverData.event.compensation2_alarm_time, MGlobalDriverData.event.compensation3_alarm_time);

                // Polls every 100 ms with no timeout; Interpereter then polls the same flag again.
                while (MGlobalDriverData.TheoreticalsIsWorking) {
                    try {
                        Thread.sleep(100);
                    } catch (final InterruptedException e) {
                    }
                }
                // The new object is not kept. It is created with null after the flag clears and
                // before the rerun.
                new MTheoreticals(null);
                System.gc();
                if (MToolWorker.tachotime_ != null) {
                    myLog("3.tachotime_ = " + MAccessories.DatetoyyyyMMddHHmmss(MToolWorker.tachotime_));
                    MToolWorker.Interpereter(MToolWorker.tachotime_, MToolWorker.BluetoothCommunication, null);
                }
                MToolWorker.RefreshPages();
            }
        });

        thread.start();
    }

    /**
     * Does nothing while there is no event. A base alarm of at most 2700 seconds means no alarm or
     * a break of up to 45 minutes; in that case every compensation alarm is cleared and the press
     * changes nothing else. Otherwise the chosen compensation flips between 0 and its
     * CompensationTime, and CollectAlarmTime recomputes the alarm.
     */
    private static void pressButton_Compensation(MCardCompensationHandler.CompensationType compensationtype) {
        if (MGlobalDriverData.event == null)
            return;
        myLog("PressButton_Compensation compensationtype = " + compensationtype.name() + " base_alarm_time = " + MAccessories.SecToTime(true, MGlobalDriverData.event.base_alarm_time));
        if (MGlobalDriverData.event.base_alarm_time <= (45 * 60)) {
            MGlobalDriverData.event.compensation1_alarm_time = 0;
            MGlobalDriverData.event.compensation2_alarm_time = 0;
            MGlobalDriverData.event.compensation3_alarm_time = 0;
            CollectAlarmTime(MGlobalDriverData.event);
            return;

        }

        // Example: take a base alarm of 39600 seconds, a CompensationTime1 of 3600, and 7200
        // seconds from DatesSubtructInSec(event.date, event.start_main). A first press gives a
        // manual alarm time of 39600 + 3600 - 7200 = 36000, and a second press brings it back to
        // 32400.
        if (compensationtype == MCardCompensationHandler.CompensationType.One) {
            if (MGlobalDriverData.event.compensation1_alarm_time == 0) {
                MGlobalDriverData.event.compensation1_alarm_time = MGlobalDriverData.event.CompensationTime1;
                CollectAlarmTime(MGlobalDriverData.event);
                RefreshPages();
                return;
            } else {
                MGlobalDriverData.event.compensation1_alarm_time = 0;
                CollectAlarmTime(MGlobalDriverData.event);
                RefreshPages();
                return;
            }
        } else if (compensationtype == MCardCompensationHandler.CompensationType.Two) {
            if (MGlobalDriverData.event.compensation2_alarm_time == 0) {
                MGlobalDriverData.event.compensation2_alarm_time = MGlobalDriverData.event.CompensationTime2;
                CollectAlarmTime(MGlobalDriverData.event);
                RefreshPages();
                return;
            } else {
                MGlobalDriverData.event.compensation2_alarm_time = 0;
                CollectAlarmTime(MGlobalDriverData.event);
                RefreshPages();
                return;
            }
        } else if (compensationtype == MCardCompensationHandler.CompensationType.Three) {
            if (MGlobalDriverData.event.compensation3_alarm_time == 0) {
                MGlobalDriverData.event.compensation3_alarm_time = MGlobalDriverData.event.CompensationTime3;
                CollectAlarmTime(MGlobalDriverData.event);
                return;
            } else {
                MGlobalDriverData.event.compensation3_alarm_time = 0;
                CollectAlarmTime(MGlobalDriverData.event);
                RefreshPages();
                return;
            }
        }
        RefreshPages();
    }

    /**
     * A base alarm of at most 2700 seconds clears the compensations and the manual alarm type but
     * leaves manual_alarm_time as it was. Above that, the alarm is the base plus every selected
     * compensation minus DatesSubtructInSec(event.date, event.start_main), the same offset
     * SelectBreakRestButtons subtracts for the longer rests.
     */
    private static void CollectAlarmTime(MAETRstr event) {
        if (event.base_alarm_time <= (45 * 60)) {
            ResetCompensationAlarmTime(event);
            event.manual_alarm = Mtype_of_manual_alarm.non;
            return;
        } else if (event.base_alarm_time <= (45 * 60))
            event.manual_alarm_time = event.base_alarm_time - event.availability_time;
        else
            event.manual_alarm_time = event.base_alarm_time +
                    event.compensation1_alarm_time +
                    event.compensation2_alarm_time +
                    event.compensation3_alarm_time -
                    MAccessories.DatesSubtructInSec(event.date, event.start_main);
    }

    /**
     * Full reset of the compensations, the alarm type, the base time and the manual alarm time.
     */
    private static void ResetAlarmTime(MAETRstr event) {
        ResetCompensationAlarmTime(event);

        event.manual_alarm = Mtype_of_manual_alarm.non;
        event.base_alarm_time = 0;
        event.manual_alarm_time = 0;
    }

    private static void ResetCompensationAlarmTime(MAETRstr event) {
        event.compensation1_alarm_time = 0;
        event.compensation2_alarm_time = 0;
        event.compensation3_alarm_time = 0;
    }


    /**
     * Base alarm plus the selected compensations, shown as the total after "/" on the first rest
     * card. Unlike CollectAlarmTime, it subtracts nothing.
     */
    private static int CollectBaseTime(MAETRstr event) {
        return event.base_alarm_time + event.compensation1_alarm_time + event.compensation2_alarm_time + event.compensation3_alarm_time;
    }

    /**
     * Follows the same sequence as the compensation handler. The press is applied and the pressed
     * button's new state broadcast; then the thread waits for the theoretical calculation flag,
     * builds MTheoreticals, reruns Interpereter and calls RefreshPages.
     */
    public static void PressButton_BreakRest(final MCardRestInfoHandler.ButtonType buttontype) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                myLog("PressButton_BreakRest = " + buttontype.name());
                pressButton_BreakRest(buttontype);
                SaveButtonStatetment(buttontype);

                while (MGlobalDriverData.TheoreticalsIsWorking) {
                    try {
                        Thread.sleep(100);
                    } catch (final InterruptedException e) {
                    }
                }
                new MTheoreticals(null);
                System.gc();
                if (MToolWorker.tachotime_ != null) {
                    myLog("2. tachotime_ = " + MAccessories.DatetoyyyyMMddHHmmss(MToolWorker.tachotime_));
                    MToolWorker.Interpereter(MToolWorker.tachotime_, MToolWorker.BluetoothCommunication, null);
                }
                MToolWorker.RefreshPages();

            }
        });

        thread.start();
    }

    /**
     * Broadcasts the pressed button with its state after the press. The duration is 0 except for
     * Rest45, whose button text is parsed as whole hours, so a text of "24" gives 86400 seconds.
     * Text that is not a number makes Long.valueOf throw NumberFormatException. Null matches no
     * case, and nothing is sent.
     */
    private static void SaveButtonStatetment(MCardRestInfoHandler.ButtonType buttontype) {
        switch (buttontype) {
            case Break15:
                SaveButtonStatement(buttontype, MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15, 0L);
                break;
            case Break30:
                SaveButtonStatement(buttontype, MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30, 0L);
                break;
            case Break45:
                SaveButtonStatement(buttontype, MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45, 0L);
                break;
            case Rest9:
                SaveButtonStatement(buttontype, MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9, 0L);
                break;
            case Rest9_3:
                SaveButtonStatement(buttontype, MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3, 0L);
                break;
            case Rest11:
                SaveButtonStatement(buttontype, MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11, 0L);
                break;
            case Rest24:
                SaveButtonStatement(buttontype, MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24, 0L);
                break;
            case Rest45:
                SaveButtonStatement(buttontype, MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45, Long.valueOf(MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonText_Rest45) * 3600);
                break;
        }


    }

    /**
     * The selected button type toggles first, even when the press is then ignored because the
     * pressed button is Disabled. Otherwise the alarm is reset and the first Selected button in
     * the fixed order becomes Enabled, with its manual alarm cleared. If that was the pressed
     * button, the press ends as a deselect. In every other case the pressed button is selected and
     * saved, and the pages are refreshed.
     */
    private static void pressButton_BreakRest(MCardRestInfoHandler.ButtonType buttontype) {
        myLog("****************** Press buttontype = " + buttontype.name());
        if (MGlobalPageData.PageRestPlanning_RestInfoCard_SelectedButton.equals(buttontype))
            MGlobalPageData.PageRestPlanning_RestInfoCard_SelectedButton = MCardRestInfoHandler.ButtonType.Null;
        else
            MGlobalPageData.PageRestPlanning_RestInfoCard_SelectedButton = buttontype;
        myLog("****************** Set buttontype = " + MGlobalPageData.PageRestPlanning_RestInfoCard_SelectedButton.name());

        if (buttontype.equals(MCardRestInfoHandler.ButtonType.Break15))
            if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15.equals(MCardRestInfoHandler.ButtonStateType.Disabled))
                return;
        if (buttontype.equals(MCardRestInfoHandler.ButtonType.Break30))
            if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30.equals(MCardRestInfoHandler.ButtonStateType.Disabled))
                return;
        if (buttontype.equals(MCardRestInfoHandler.ButtonType.Break45))
            if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45.equals(MCardRestInfoHandler.ButtonStateType.Disabled))
                return;
        if (buttontype.equals(MCardRestInfoHandler.ButtonType.Rest9))
            if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9.equals(MCardRestInfoHandler.ButtonStateType.Disabled))
                return;
        if (buttontype.equals(MCardRestInfoHandler.ButtonType.Rest9_3))
            if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3.equals(MCardRestInfoHandler.ButtonStateType.Disabled))
                return;
        if (buttontype.equals(MCardRestInfoHandler.ButtonType.Rest11))
            if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11.equals(MCardRestInfoHandler.ButtonStateType.Disabled))
                return;
        if (buttontype.equals(MCardRestInfoHandler.ButtonType.Rest24))
            if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24.equals(MCardRestInfoHandler.ButtonStateType.Disabled))
                return;
        if (buttontype.equals(MCardRestInfoHandler.ButtonType.Rest45))
            if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45.equals(MCardRestInfoHandler.ButtonStateType.Disabled))
                return;

        // Clears the alarm and compensations before any button state changes; ClearManualAlarm
        // below repeats part of this.
        ResetAlarmTime(MGlobalDriverData.event);
        // Only the first Selected button in this order is turned back to Enabled. For example,
        // pressing Rest11 while it is Selected turns it back to Enabled, clears the manual alarm,
        // refreshes and stops here.
        if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15.equals(MCardRestInfoHandler.ButtonStateType.Selected)) {
            ClearManualAlarm();
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15 = MCardRestInfoHandler.ButtonStateType.Enabled;
            if (buttontype.equals(MCardRestInfoHandler.ButtonType.Break15)) {
                RefreshPages();
                return;
            }
        } else if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30.equals(MCardRestInfoHandler.ButtonStateType.Selected)) {
            ClearManualAlarm();
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30 = MCardRestInfoHandler.ButtonStateType.Enabled;
            if (buttontype.equals(MCardRestInfoHandler.ButtonType.Break30)) {
                RefreshPages();
                return;
            }
        } else if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45.equals(MCardRestInfoHandler.ButtonStateType.Selected)) {
            ClearManualAlarm();
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45 = MCardRestInfoHandler.ButtonStateType.Enabled;
            if (buttontype.equals(MCardRestInfoHandler.ButtonType.Break45)) {
                RefreshPages();
                return;
            }
        } else if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9.equals(MCardRestInfoHandler.ButtonStateType.Selected)) {
            ClearManualAlarm();
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9 = MCardRestInfoHandler.ButtonStateType.Enabled;
            if (buttontype.equals(MCardRestInfoHandler.ButtonType.Rest9)) {
                RefreshPages();
                return;
            }
        } else if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3.equals(MCardRestInfoHandler.ButtonStateType.Selected)) {
            ClearManualAlarm();
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3 = MCardRestInfoHandler.ButtonStateType.Enabled;
            if (buttontype.equals(MCardRestInfoHandler.ButtonType.Rest9_3)) {
                RefreshPages();
                return;
            }
        } else if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11.equals(MCardRestInfoHandler.ButtonStateType.Selected)) {
            ClearManualAlarm();
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11 = MCardRestInfoHandler.ButtonStateType.Enabled;
            if (buttontype.equals(MCardRestInfoHandler.ButtonType.Rest11)) {
                RefreshPages();
                return;
            }
        } else if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24.equals(MCardRestInfoHandler.ButtonStateType.Selected)) {
            ClearManualAlarm();
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24 = MCardRestInfoHandler.ButtonStateType.Enabled;
            if (buttontype.equals(MCardRestInfoHandler.ButtonType.Rest24)) {
                RefreshPages();
                return;
            }
        } else if (MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45.equals(MCardRestInfoHandler.ButtonStateType.Selected)) {
            ClearManualAlarm();
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45 = MCardRestInfoHandler.ButtonStateType.Enabled;
            if (buttontype.equals(MCardRestInfoHandler.ButtonType.Rest45)) {
                RefreshPages();
                return;
            }
        }
        // Reached when nothing was selected or a different button was selected. save is true, so
        // the snapshot is taken if none exists yet.
        SelectBreakRestButtons(buttontype, true);

        RefreshPages();

    }

    /**
     * Despite its name, every button other than buttontype becomes Disabled, not Enabled; a Null
     * type disables all eight.
     */
    private static void DeselectDifferentButtons(MCardRestInfoHandler.ButtonType buttontype) {
        myLog("DeselectDifferentButtons = " + buttontype.name());
        if (!buttontype.equals(MCardRestInfoHandler.ButtonType.Break15))
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if (!buttontype.equals(MCardRestInfoHandler.ButtonType.Break30))
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if (!buttontype.equals(MCardRestInfoHandler.ButtonType.Break45))
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if (!buttontype.equals(MCardRestInfoHandler.ButtonType.Rest9))
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if (!buttontype.equals(MCardRestInfoHandler.ButtonType.Rest9_3))
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if (!buttontype.equals(MCardRestInfoHandler.ButtonType.Rest11))
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if (!buttontype.equals(MCardRestInfoHandler.ButtonType.Rest24))
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if (!buttontype.equals(MCardRestInfoHandler.ButtonType.Rest45))
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45 = MCardRestInfoHandler.ButtonStateType.Disabled;
    }


    /**
     * Does nothing unless the event is a rest or break. Break15, Break30, Break45 and Rest9_3
     * subtract availability_time from the base alarm. Rest9, Rest11, Rest24 and Rest45 subtract
     * DatesSubtructInSec(event.date, event.start_main) instead. For example, Break30 with 600
     * seconds of availability gives 1800 - 600 = 1200, and Rest11 with 10800 seconds since
     * start_main gives 39600 - 10800 = 28800.
     */
    public static void SelectBreakRestButtons(MCardRestInfoHandler.ButtonType buttontype, Boolean save) {
        if (!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest) && ! MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break))
            return;
        if (buttontype.equals(MCardRestInfoHandler.ButtonType.Break15)) {

            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15 = MCardRestInfoHandler.ButtonStateType.Selected;
            MGlobalDriverData.event.base_alarm_time = 15 * 60;
            MGlobalDriverData.event.manual_alarm_time = MGlobalDriverData.event.base_alarm_time - MGlobalDriverData.event.availability_time;
            MGlobalDriverData.event.manual_alarm = Mtype_of_manual_alarm.min15;
        } else if (buttontype.equals(MCardRestInfoHandler.ButtonType.Break30)) {
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30 = MCardRestInfoHandler.ButtonStateType.Selected;
            MGlobalDriverData.event.base_alarm_time = 30 * 60;
            MGlobalDriverData.event.manual_alarm_time = MGlobalDriverData.event.base_alarm_time - MGlobalDriverData.event.availability_time;
            MGlobalDriverData.event.manual_alarm = Mtype_of_manual_alarm.min30;
        } else if (buttontype.equals(MCardRestInfoHandler.ButtonType.Break45)) {
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45 = MCardRestInfoHandler.ButtonStateType.Selected;
            myLog("PageRestPlanning_RestInfoCard_ButtonStateType_Break45 Selected");
            MGlobalDriverData.event.manual_alarm = Mtype_of_manual_alarm.min45;
            MGlobalDriverData.event.base_alarm_time = 45 * 60;
            MGlobalDriverData.event.manual_alarm_time = MGlobalDriverData.event.base_alarm_time - MGlobalDriverData.event.availability_time;
        } else if (buttontype.equals(MCardRestInfoHandler.ButtonType.Rest9)) {
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9 = MCardRestInfoHandler.ButtonStateType.Selected;
            MGlobalDriverData.event.manual_alarm = Mtype_of_manual_alarm.reduced_dailyrest;
            MGlobalDriverData.event.base_alarm_time = 9 * 3600;
            MGlobalDriverData.event.manual_alarm_time = MGlobalDriverData.event.base_alarm_time - MAccessories.DatesSubtructInSec(MGlobalDriverData.event.date, MGlobalDriverData.event.start_main);
        } else if (buttontype.equals(MCardRestInfoHandler.ButtonType.Rest9_3)) {
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3 = MCardRestInfoHandler.ButtonStateType.Selected;
            MGlobalDriverData.event.manual_alarm = Mtype_of_manual_alarm.divided_dailyrest;
            MGlobalDriverData.event.base_alarm_time = 9 * 3600;
            MGlobalDriverData.event.manual_alarm_time = MGlobalDriverData.event.base_alarm_time - MGlobalDriverData.event.availability_time;
        } else if (buttontype.equals(MCardRestInfoHandler.ButtonType.Rest11)) {
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11 = MCardRestInfoHandler.ButtonStateType.Selected;
            MGlobalDriverData.event.manual_alarm = Mtype_of_manual_alarm.daily_rest;
            MGlobalDriverData.event.base_alarm_time = 11 * 3600;
            MGlobalDriverData.event.manual_alarm_time = MGlobalDriverData.event.base_alarm_time - MAccessories.DatesSubtructInSec(MGlobalDriverData.event.date, MGlobalDriverData.event.start_main);
        } else if (buttontype.equals(MCardRestInfoHandler.ButtonType.Rest24)) {
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24 = MCardRestInfoHandler.ButtonStateType.Selected;
            MGlobalDriverData.event.base_alarm_time = 24 * 3600;
            MGlobalDriverData.event.manual_alarm_time = MGlobalDriverData.event.base_alarm_time - MAccessories.DatesSubtructInSec(MGlobalDriverData.event.date, MGlobalDriverData.event.start_main);
            MGlobalDriverData.event.manual_alarm = Mtype_of_manual_alarm.reduced_weeklyrest;
        } else if (buttontype.equals(MCardRestInfoHandler.ButtonType.Rest45)) {
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45 = MCardRestInfoHandler.ButtonStateType.Selected;
            MGlobalDriverData.event.manual_alarm = Mtype_of_manual_alarm.weeklyrest;
            MGlobalDriverData.event.base_alarm_time = 45 * 3600;
            MGlobalDriverData.event.manual_alarm_time = MGlobalDriverData.event.base_alarm_time - MAccessories.DatesSubtructInSec(MGlobalDriverData.event.date, MGlobalDriverData.event.start_main);
        }
        // Runs for every type, so even a Null type leaves all eight buttons Disabled.
        DeselectDifferentButtons(buttontype);
        // The snapshot is written at most once, because SaveRestButtonsStatements returns early
        // once it has saved.
        if (save)
            SaveRestButtonsStatements();
    }

    /**
     * Leaves the compensation alarm fields untouched, unlike ResetAlarmTime.
     */
    private static void ClearManualAlarm() {
        MGlobalDriverData.event.manual_alarm = Mtype_of_manual_alarm.non;
        MGlobalDriverData.event.base_alarm_time = 0;
        MGlobalDriverData.event.manual_alarm_time = 0;
    }

    /**
     * Broadcasts with the action "SaveButtonStatement". The two enum values travel as Serializable
     * extras and the duration as a Long. With no context set, nothing is sent and no error is
     * raised.
     */
    private static void SaveButtonStatement(MCardRestInfoHandler.ButtonType buttonType, MCardRestInfoHandler.ButtonStateType buttonStateType, Long rest) {
        Intent msgIntent = new Intent("SaveButtonStatement");
        msgIntent.putExtra("SaveButtonStatement_ButtonType", buttonType);
        msgIntent.putExtra("SaveButtonStatement_ButtonStateType", buttonStateType);
        msgIntent.putExtra("SaveButtonStatement_Duration", rest);

        if (MSettings.context != null)
            MSettings.context.sendBroadcast(msgIntent);
    }

    /**
     * Same pattern as SaveButtonStatement, with the three compensation alarm times in seconds sent
     * as int extras.
     */
    private static void SaveCompansetionButtonStatement(int Compensation1, int Compensation2, int Compensation3) {
        Intent msgIntent = new Intent("SaveCompensationButtonStatement");
        msgIntent.putExtra("SaveCompensationButtonStatement_Duration1", Compensation1);
        msgIntent.putExtra("SaveCompensationButtonStatement_Duration2", Compensation2);
        msgIntent.putExtra("SaveCompensationButtonStatement_Duration3", Compensation3);

        if (MSettings.context != null)
            MSettings.context.sendBroadcast(msgIntent);
    }


    /**
     * Reruns Interpereter on the calling thread with the stored time and link flag, then
     * broadcasts "refresh_pages". The broadcast goes out even when the rerun returns false because
     * another run is in progress.
     */
    private static void RefreshPages() {
        myLog("REFRESHPAGES = " + Thread.currentThread().getId());
        if (MToolWorker.tachotime_ != null) {
            myLog("4. tachotime_ = " + MAccessories.DatetoyyyyMMddHHmmss(MToolWorker.tachotime_));
            Interpereter(MToolWorker.tachotime_, BluetoothCommunication, null);
        }
        Intent msgIntent = new Intent("refresh_pages");
        if (MSettings.context != null)
            MSettings.context.sendBroadcast(msgIntent);
    }


    /**
     * Returns an empty list when the shared list is null or empty. Otherwise it sorts
     * MGlobalDriverData.Fines28List in place, so the shared list keeps the new order, and builds
     * one map per fine it keeps.
     */
    public static ArrayList<HashMap<String, String>> getFines() {
        ArrayList<HashMap<String, String>> Temp = new ArrayList<>();
        if (MGlobalDriverData.Fines28List == null)
            return Temp;
        if (MGlobalDriverData.Fines28List.size() == 0)
            return Temp;
        // Later dates come first. On an equal date the higher Fine_type code comes first, so codes
        // 5 and 3 sort as 5, 3. A dated fine precedes an undated one, and two undated fines again
        // sort by code, highest first.
        Collections.sort(MGlobalDriverData.Fines28List, new Comparator<MFineStr>() {    //sort from new to old
            @Override
            public int compare(MFineStr f1, MFineStr f2) {
                if (f1.date != null && f2.date != null) {
                    if (f1.date.equals(f2.date)) {

                        return Integer.compare(f2.Fine_type.getCode(),f1.Fine_type.getCode()  );
                    }
                    else if (f2.date.before(f1.date))
                        return -1;

                    else return 1;
                }
                if (f1.date != null)
                    return -1;
                if (f2.date != null)
                    return 1;
                return Integer.compare(f2.Fine_type.getCode(), f1.Fine_type.getCode());
            }

        });
        myLog_Fines28List(MGlobalDriverData.Fines28List);

        // Manage-tacho fines and the plain Fine type are always left out. Working-time fines
        // appear only with the working-time check on, and night-work fines only with the
        // night-work check on. Every other type always appears.
        for (int i = 0; i < MGlobalDriverData.Fines28List.size(); i++) {
            MFineStr fine = MGlobalDriverData.Fines28List.get(i);
            switch (fine.Fine_type) {
                case Fine_manage_tacho_false_working:
                case Fine_manage_tacho_false_availability:
                case Fine:
                    break;


                case Fine_weekly_worktime_60:
                case Fine_weekly_worktime_48:
                case Fine_work_time_6_9:
                case Fine_worktime_over_9:
                    if (MSettings.CheckBaseOfWorkingTime)
                        Temp.add(GetHashmap(fine, i));


                    break;

                case Fine_night_working:
                    if (MSettings.CheckNightWorking)
                        Temp.add(GetHashmap(fine, i));


                    break;
                default: {
                    myLog("default index:" + i + " fine.Fine_type = " + fine.Fine_type.name());
                    myLog("fine = " + fine.Fine_type.toString() + " fine = " + fine.fine);
                    // The index passed is the position in the sorted shared list, not in the
                    // result, so skipped fines leave gaps in the Position values.
                    Temp.add(GetHashmap(fine, i));
                }
            }
        }
        return Temp;
    }

    /**
     * Builds one display row for a fine from the texts of FineToString and the fine's own fields.
     * TIME_PERIOD is the formatted dt unless the fine is SpecialCase19, in which case it is the
     * localized exception text.
     */
    private static HashMap<String, String> GetHashmap(MFineStr fine, int i) {
        HashMap<String, String> map = new HashMap<>();

        FineToString fineToString = new FineToString(fine);

        map.put("FINE", fineToString.Fine_Text);
        map.put("TYPE", fineToString.Type);
        map.put("Fine_type", fine.Fine_type.name());
        myLog("RATE = " + String.valueOf(fine.fine));
        map.put("RATE", String.valueOf(fine.fine));
        map.put("TIME_BEGIN", MAccessories.DateToLocal(fine.startevent));
        myLog("TIME_BEGIN = " + MAccessories.DateToLocal(fine.startevent));
        map.put("TIME_END", MAccessories.DateToLocal(fine.stopevent));
        myLog("TIME_END = " + MAccessories.DateToLocal(fine.stopevent));
        if (!fineToString.SpecialCase19)
            map.put("TIME_PERIOD", MAccessories.SecToTime(true, fine.dt));
        else {
            map.put("TIME_PERIOD", MSettings.context.getString(R.string.excep));
        }
        map.put("Position", String.valueOf(i));

        return map;
    }

    /**
     * Copies the eight rest button states and the Rest45 text into MGlobalDriverData once. While
     * RestButtonHasBeenSaved is true, later calls change nothing, and nothing in this class sets
     * that flag back to false.
     */
    private static void SaveRestButtonsStatements() {
        if (MGlobalDriverData.RestButtonHasBeenSaved)
            return;
        MGlobalDriverData.Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Break15 = MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15;
        MGlobalDriverData.Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Break30 = MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30;
        MGlobalDriverData.Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Break45 = MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45;
        MGlobalDriverData.Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Rest9 = MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9;
        MGlobalDriverData.Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3 = MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3;
        MGlobalDriverData.Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Rest11 = MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11;
        MGlobalDriverData.Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Rest24 = MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24;
        MGlobalDriverData.Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Rest45 = MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45;
        MGlobalDriverData.Saved_PageRestPlanning_RestInfoCard_ButtonText_Rest45 = MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonText_Rest45;
        MGlobalDriverData.RestButtonHasBeenSaved = true;
    }

    /**
     * Copies the saved states back into the page data only while RestButtonHasBeenSaved is false;
     * it returns without copying whenever the flag is true.
     */
    private static void LoadSavedRestButtonsStatements() {
        if (MGlobalDriverData.RestButtonHasBeenSaved)
            return;
        MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15 = MGlobalDriverData.Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Break15;
        MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30 = MGlobalDriverData.Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Break30;
        MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45 = MGlobalDriverData.Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Break45;
        MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9 = MGlobalDriverData.Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Rest9;
        MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3 = MGlobalDriverData.Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3;
        MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11 = MGlobalDriverData.Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Rest11;
        MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24 = MGlobalDriverData.Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Rest24;
        MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45 = MGlobalDriverData.Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Rest45;
        MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonText_Rest45 = MGlobalDriverData.Saved_PageRestPlanning_RestInfoCard_ButtonText_Rest45;
    }

    /**
     * Asks for events from the given time onward by broadcasting that time in milliseconds, with
     * upload set to false. Unlike the other broadcast helpers, it does not check
     * MSettings.context, so both the context and From must be non-null.
     */
    private static void ReceiveTrep02_Events(Calendar From) {
        myLog("ReceiveTrep02_Events From = " + MAccessories.DatetoyyyyMMddHHmmss(From));
        Intent msgIntent = new Intent("ReceiveTrep02_Events");
        msgIntent.putExtra("ReceiveTrep02_Events_From", From.getTimeInMillis());
        msgIntent.putExtra("ReceiveTrep02_Events_Upload", false);
        myLog("MSettings.context.sendBroadcast(intent) upload = false");
        MSettings.context.sendBroadcast(msgIntent);
    }

    /**
     * Writes only to the Android error log, whereas myLog also forwards to MAccessories.myLog.
     */
    private static void myLoge(String msg) {
        if (debug) {
            myLoge(group, msg);
        }
    }

    private static void myLoge(String group, String msg) {
        if (debug)
            Log.e(group, msg);
    }

    /**
     * The list is raw, so each element is cast to MFineStr; any other element type throws
     * ClassCastException.
     */
    static void myLog_Fines28List(ArrayList fines28List) {
        if (fines28List == null){
            myLog("Fines28List is empty");
            return;
        }
        if (fines28List.size()==0){
            myLog("Fines28List is empty");
            return;
        }
        MFineStr fine;
        for (int i=0; i<fines28List.size(); i++){
            fine = (MFineStr) fines28List.get(i);
            myLog(i,fine);
        }

    }

    /**
     * Logs one line per fine with its index, the date to the minute and the fine type, adding each
     * part only when present.
     */
    static void myLog(int i, MFineStr fine) {
        String message = "MFineStr index:".concat(String.valueOf(i));
        if (fine.date!=null)
            message = message.concat("; date:").concat(CAccessories.DatetoyyyyMMddHHmm(fine.date));
        if (fine.Fine_type!=null)
            message = message.concat(";").concat(" Fine_type:").concat(fine.Fine_type.name());

        myLog(message);

    }

    private static void myLog(String msg) {
        // general message for debug or error
        if (debug) {
            myLog(group, msg);
        }
    }

    /**
     * Both outputs are written at error level under the given tag, and only when debug is set.
     */
    private static void myLog(String group, String msg) {
        if (debug) {
            Log.e(group, msg);
            MAccessories.myLog(group, msg);
        }
    }

    /**
     * Delegates with the tag as the message, so the event dump is headed by the tag twice.
     */
    private static void myLog(MAETRstr event) {
        if (debug) {
            myLog(group, event);
        }
    }

    private static void myLog(String msg, MAETRstr event) {
        if (debug) {
            MAccessories.myLog(group, msg, event);
        }
    }

    /**
     * Writes the driver event as quoted, semicolon-separated fields. The driver_id field is left
     * empty, and a null event logs nothing.
     */
    private static void myLog(String msg, MDriverEvent event) {
        if (debug) {
            if (event != null) {
                myLog(group,
                        msg + "\";\"" +
                                " tachograph_time = " + MAccessories.DatetoyyyyMMddHHmmss(event.time) + "\";\"" +
                                " staff = " + event.staff + "\";\"" +
                                " card_statement = " + event.card_statement.name() + "\";\"" +
                                " driver_id = " + "\";\"" +
                                " driver_activity = " + event.type.name() + "\";\"" +
                                " Numberplate = " + event.Numberplate + "\";\"" +
                                " Odometer = " + event.Odometer);
            }
        }
    }

    /**
     * Logs each dynamic event with its index, or a single line with the " üres" suffix when the
     * list is null or empty.
     */
    private static void myLogDynamicEvents(String msg, MConcurrentArrayList dynamicEvents) {
        if (debug) {

            if ((dynamicEvents == null) || (dynamicEvents.size() == 0)) {
                myLog(msg.concat(" üres"));
            } else {
                myLog("Start to write dynamicevents");
                for (int i = 0; i < dynamicEvents.size(); i++) {
                    myLog(msg, i, (MDynamicEventStr) dynamicEvents.get(i));
                }
            }
        }
    }

    /**
     * A null entry logs the message with the same suffix. Otherwise every field is joined into one
     * quoted, semicolon-separated line.
     */
    private static void myLog(String msg, int i, MDynamicEventStr event) {
        if (debug) {
            if (event == null) {
                myLog(msg.concat(" üres"));
            } else {
                myLog(msg
                        .concat(" + index = ").concat(String.valueOf(i))
                        .concat("\";\"")
                        .concat("  time =").concat(MAccessories.DatetoyyyyMMddHHmmss(event.tachograph_time))
                        .concat("\";\"")
                        .concat("  card_statement = ").concat(event.card_statement.name())
                        .concat("\";\"")
                        .concat("  type = ").concat(String.valueOf(event.driver_type))
                        .concat("\";\"")
                        .concat("  staff = ").concat(event.staff.toString())
                        .concat("\";\"")
                        .concat("  driver_activity = ").concat(event.driver_activity.name())
                        .concat("\";\"")
                        .concat("  slot_number = ").concat(String.valueOf(event.slot_number))
                        .concat("\";\"")
                        .concat("  driver_id = ").concat(String.valueOf(event.driver_id))
                        .concat("\";\"")
                        .concat("  Odometer = ").concat(String.valueOf(event.Odometer))
                        .concat("\";\"")
                        .concat("  Numberplate = ").concat(String.valueOf(event.Numberplate))
                        .concat("\";\"")
                        .concat(" Source = ").concat(event.Source));
            }
        }
    }

    /**
     * A null plan entry logs only its index. Otherwise the tag, index, rest type, start and stop
     * times, their offsets and the week type are joined into one line.
     */
    private static void myLog(String group, int i, weekly_restStr week_rest_planning) {
        if (week_rest_planning == null) {
            myLog("Empty weekly_restStr index = " + i);
            return;
        }
        myLog(group
                .concat("\";\"")
                .concat(String.valueOf(i))
                .concat("\";\"")
                .concat(week_rest_planning.weekly_rest_type.name())
                .concat("\";\"")
                .concat("start_weekly_rest = ").concat(CAccessories.DatetoyyyyMMddHHmm(week_rest_planning.start_weekly_rest))
                .concat("\";\"")
                .concat("stop_weekly_rest = ").concat(CAccessories.DatetoyyyyMMddHHmm(week_rest_planning.stop_weekly_rest))
                .concat("\";\"")
                .concat("dt_start_weekly_rest = ").concat(CAccessories.SecToTime(week_rest_planning.dt_start_weekly_rest))
                .concat("\";\"")
                .concat("dt_stop_weekly_rest = ").concat(CAccessories.SecToTime(week_rest_planning.dt_stop_weekly_rest))
                .concat("\";\"")
                .concat("week_type = ").concat(week_rest_planning.week_type.name()));


    }

    /**
     * Returns the smaller of the two fortnight counters: for 30000 and 25000 seconds it returns
     * 25000, and equal values return that value.
     */
    private static int RealFornightDriving(int paratlan, int paros){
        if (paros>=paratlan)
            return paratlan;
        else
            return paros;

    }

}
