/*
 * Builds the list of messages shown or spoken to a driver about recent tachograph events, and
 * stores it in Texts. All the work happens in the constructor. It reads shared driver data from
 * MGlobalDriverData and the laws of two country indexes, then drops deadline dates that no longer
 * apply. Next it appends messages about early card insertion, fines, penalty risk, the applicable
 * law and deadlines to one semicolon-separated string, and finally splits that string. Events
 * already reported are recorded in MiniGlobalDatas.database, so later runs skip them. "@bell#"
 * entries close each group of messages.
 */
package eu.renvirel.wtcd.minimanager.Evaluations;

import android.content.Context;
import android.util.Log;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.Ctools.Card_insertion_too_early_Str;
import eu.renvirel.stygy.commonlibrary.Ctools.Used_laws;
import eu.renvirel.stygy.commonlibrary.Ctools.type_of_used_law;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MFineStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_Fine;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;

public class General_Evaluation {

    public String[] Texts;

    /**
     * Set to true only by a fine in the original-fine code range that had not been reported
     * before.
     */
    Boolean was_original = false;
    /**
     * Counts this run's newly reported fines of the missing-country-symbol type. Any count above
     * zero yields a single message.
     */
    int No_Fine_missing_symbol_of_country_neighbourhood = 0;
    /**
     * Counts this run's newly reported fines of the take-in-a-vehicle type. The count picks the
     * singular (1) or plural (above 1) message.
     */
    int was_Fine_be_take_in_a_vehicle = 0;
    /**
     * Set when a fine flagged international_transport_driver had not been reported before this
     * constructor looked at it.
     */
    Boolean mobility_mistake = false;



    /**
     * Delegates to the two-argument form with the class tag, so it is silent when debug is false.
     */
    private void myLoge(String data) {
        if (!debug) return;
        myLoge(group, data);
    }

    /**
     * Writes to Android's error log and to CAccessories.myLog, and only when debug is set.
     */
    private void myLog(String data) {
        if (!debug) return;
        myLoge(group, data);
        CAccessories.myLog(group, data);
    }

    private void myLoge(String group, String data) {
        if (!debug) return;
         Log.e(group, data);
    }

    private void myLog(String group, String data) {
        if (!debug) return;
         Log.e(group, data);

        CAccessories.myLog(group, data);
    }

    /**
     * Only the CAccessories call ignores the debug flag, because myLoge still checks it.
     */
    private void myLogAlways(String data) {
        myLoge(group, data);

        CAccessories.myLog(group, data);
    }
    /**
     * Log tag used by the single-argument logging helpers.
     */
    String group="General_Evaluation";
    Boolean debug=true;




    /**
     * Computes Texts in one pass; the instance has no other methods to call afterwards. The
     * calendars may be null, and the constructor reassigns its local copies to null when they are
     * out of date.
     */
    public General_Evaluation(Context ctx, Calendar EndofWatching4WeeksBlock, Calendar LeaveResidenceOrOperationsCentre, int sum14DaysFine, int sum28DaysFine) {

        // 24 is the fallback index into Used_laws.used_laws, used when no event is loaded or a
        // value cannot be used.
        int HostCountry=24;
        int Country_code=24;

        // a failed parse leaves the remaining values unchanged
        try {
            if( MGlobalDriverData.event!=null)
            {
                HostCountry = Integer.valueOf(MGlobalDriverData.event.HostCountry);
                Country_code = Integer.valueOf(MGlobalDriverData.event.Country_code);
            }
        } catch (Exception e) {

        }
        // Any index outside 0..length-1 falls back to 24. For example, a parsed 40 with a
        // 30-element table becomes 24, and so does -1.
        if(Used_laws.used_laws.length<=HostCountry) HostCountry=24;
        if(HostCountry<0) HostCountry=24;
        if(Used_laws.used_laws.length<=Country_code) Country_code=24;
        if(Country_code<0) Country_code=24;

        // used_law1 follows HostCountry and used_law2 follows Country_code; together they decide
        // the AETR and EU messages near the end.
        type_of_used_law used_law1=Used_laws.used_laws[HostCountry];
        type_of_used_law used_law2=Used_laws.used_laws[Country_code];



        if(EndofWatching4WeeksBlock!=null)
        {
            myLog("EndofWatching4WeeksBlock = " + CAccessories.DatetoyyyyMMddHHmmss(EndofWatching4WeeksBlock));

            // A deadline not strictly after the current UTC time, including one equal to it,
            // counts as passed and is treated as absent from here on.
            if( !EndofWatching4WeeksBlock.after(CAccessories.CalendarNowUTC() )) {
                myLog("EndofWatching4WeeksBlock before");
                EndofWatching4WeeksBlock=null;
            }

        }


        if(LeaveResidenceOrOperationsCentre!=null)
        {
            myLog("LeaveResidenceOrOperationsCentre = " + CAccessories.DatetoyyyyMMddHHmmss(LeaveResidenceOrOperationsCentre));

            // A leave date more than 90 days before now is dropped. Then no return deadline is
            // reported, and it no longer blocks the "rules do not apply" message.
            if( LeaveResidenceOrOperationsCentre.before(CAccessories.CalendarNowUTCAddDays(-90) )) {
                LeaveResidenceOrOperationsCentre=null;
                myLog("LeaveResidenceOrOperationsCentre before");

            }

        }

        // Every message ends with ";" so the final split turns each one into its own element. A
        // semicolon inside a resource string would split that message in two.
        String text_output="";



        //Card_insertion_too_early
        if(   MGlobalDriverData.Card_insertions_too_early!=null&&  MGlobalDriverData.Card_insertions_too_early.size()>0) {



            {

                // The first entry's date is the key for the whole batch. Once that date is
                // recorded, the batch is not reported again, even if more insertions are added
                // later.
                Calendar date__ = ((Card_insertion_too_early_Str) MGlobalDriverData.Card_insertions_too_early.get(0)).date;

                // Recording before the text is built marks the event as said on this run, so the
                // next construction skips it.
                if (!MiniGlobalDatas.database.event_was_said(date__, "card_insertion")) {
                    MiniGlobalDatas.database.Save_event_was_said(date__, "card_insertion");

                    int dt=0;

                    boolean was_fine = false;

                    // One fined entry makes was_fine true for the whole batch, and dt keeps the
                    // largest inactive time, in seconds.
                    for( int x=0;x<MGlobalDriverData.Card_insertions_too_early.size();x++){
                        Card_insertion_too_early_Str item = (Card_insertion_too_early_Str) MGlobalDriverData.Card_insertions_too_early.get(x);
                        if(item.was_fine) was_fine=true;

                        if( dt<item.dt_inactive_time)  dt =item.dt_inactive_time;

                    }


                    // The message depends on the count and on was_fine. For example, three
                    // insertions with one fined give the "several cases ... resulting in an
                    // infringement" text.
                    if( MGlobalDriverData.Card_insertions_too_early.size()==1&&!was_fine) {
                        String text = ctx.getString(R.string.In_one_case_your_driver_card_was_inserted_into_the_tachograph_before_the_actual_activity_which_did_not_result_in_an_infringement);
                        text_output += text+ ";";
                    } else if( MGlobalDriverData.Card_insertions_too_early.size()==1&&was_fine) {
                        String text =ctx.getString(R.string.In_one_case_your_driver_card_was_inserted_into_the_tachograph_before_the_actual_activity_resulting_in_an_infringement_);
                        text_output += text+ ";";
                    }  else if( MGlobalDriverData.Card_insertions_too_early.size()>1&&!was_fine) {
                        String text =ctx.getString(R.string.In_several_cases_your_driver_card_was_inserted_into_the_tachograph_before_the_actual_activities_which_did_not_result_in_an_infringement_);
                        text_output += text+ ";";
                    } else if( MGlobalDriverData.Card_insertions_too_early.size()>1&&was_fine) {
                        String text =ctx.getString(R.string.In_several_cases_your_driver_card_was_inserted_into_the_tachograph_before_the_actual_activity_resulting_in_an_infringement_);
                        text_output += text+ ";";
                    }
                    // Under 300 seconds adds nothing. Up to 3599 seconds is shown in whole
                    // minutes, so 1500 gives 25 and 359 truncates to 5. From 3600 seconds on,
                    // SecToTime formats the value.
                    if(dt<300){
                        // short extensions are not mentioned
                    }
                    else if( dt<60*60) {
                        String text = ctx.getString(R.string.The_duration_that_unnecessarily_extended_working_time_was);
                        text+= " "+String.valueOf(dt/60)+" "+ ctx.getString(R.string.minutes)+".";
                        text_output += text+ ";";
                    }else {
                        String text = ctx.getString(R.string.The_duration_that_unnecessarily_extended_working_time_was);
                        text+= " "+ CAccessories.SecToTime(dt)+" .";
                        text_output += text+ ";";
                    }

                    if(was_fine){
                        String text=ctx.getString(R.string.In_future_insert_your_driver_card_in_the_tachograph_immediately_before_starting_your_activities);
                        text_output += text+ ";";
                    }

                    // Closes the card-insertion group.
                    text_output += "@bell#" + ";";

                }
            }


        }




        // Holds clones of the fines that are not handled as special types; it becomes null when
        // there are none.
        ArrayList<MFineStr>affecting_fines=null;


        if(   MGlobalDriverData.Fines28List!=null&&  MGlobalDriverData.Fines28List.size()>0) {
            //original fines
            affecting_fines = new ArrayList<>();

            for (MFineStr fine : MGlobalDriverData.Fines28List) {
                // Read before this iteration records anything, so the mobility check below sees
                // the state from before this loop touched the fine.
                boolean fine_was_said = MiniGlobalDatas.database.event_was_said(fine.date, fine.Fine_type.name());
                // Special types are the codes from original_fine_daydriving_9 to
                // original_fine_dailyrest_staff inclusive, plus the two named types. The range
                // test relies on the enum's code order.
                if (
                        (fine.Fine_type.getCode()>=Mtype_of_Fine.original_fine_daydriving_9.getCode()
                                &&fine.Fine_type.getCode()<=Mtype_of_Fine.original_fine_dailyrest_staff.getCode()

                        )
                                || fine.Fine_type.getCode()==Mtype_of_Fine.Fine_be_take_in_a_vehicle.getCode()
                                || fine.Fine_type.getCode()==Mtype_of_Fine.Fine_missing_symbol_of_country_neighbourhood.getCode()
                ) {
                    // Each special fine is recorded by date and type name, and it changes a
                    // counter or flag only the first time it is seen.
                    if(fine.Fine_type.getCode()==Mtype_of_Fine.Fine_be_take_in_a_vehicle.getCode()){
                        if (!MiniGlobalDatas.database.event_was_said(fine.date, fine.Fine_type.name())) {
                            was_Fine_be_take_in_a_vehicle++;
                            MiniGlobalDatas.database.Save_event_was_said(fine.date, fine.Fine_type.name());
                        }
                    }
                    else if(fine.Fine_type.getCode()==Mtype_of_Fine.Fine_missing_symbol_of_country_neighbourhood.getCode()){
                        if (!MiniGlobalDatas.database.event_was_said(fine.date, fine.Fine_type.name())) {
                            No_Fine_missing_symbol_of_country_neighbourhood++;
                            MiniGlobalDatas.database.Save_event_was_said(fine.date, fine.Fine_type.name());
                        }
                    }
                    else if (!MiniGlobalDatas.database.event_was_said(fine.date, fine.Fine_type.name())) {
                        was_original = true;
                        MiniGlobalDatas.database.Save_event_was_said(fine.date, fine.Fine_type.name());
                    }
                }
                else {
                    // Fines outside the special types are added whether or not they were reported
                    // before, so they are counted on every run.
                    affecting_fines.add((MFineStr) fine.clone());
                }
                // Special fines have just been recorded above, which is why the earlier
                // fine_was_said is used here instead of a fresh lookup.
                if(fine.international_transport_driver&&!fine_was_said){
                    mobility_mistake = true;
                    if (!MiniGlobalDatas.database.event_was_said(fine.date, fine.Fine_type.name()))
                        MiniGlobalDatas.database.Save_event_was_said(fine.date, fine.Fine_type.name());
                }

            }

            // An empty list becomes null, so the later null checks cover both cases.
            if(affecting_fines.size()==0)affecting_fines=null;

        }


        if(affecting_fines!=null) {

            // Sorts by type code in descending order, so codes 7, 3, 7 become 7, 7, 3. This places
            // equal types next to each other for the merge below.
            Collections.sort(affecting_fines, new Comparator<MFineStr>() {
                public int compare(MFineStr Fine1, MFineStr Fine2) {
                    return Integer.compare(Fine2.Fine_type.getCode(), Fine1.Fine_type.getCode());
                }
            });

        }



        // merge neighbouring fines of the same type into one entry
        if(affecting_fines!=null&&affecting_fines.size()>1) {

            // Walking backwards means a removal never shifts an index that has not been visited
            // yet. Three entries of one type with counts 1, 2 and 1 end as a single entry with
            // count 4.
            for( int x=affecting_fines.size()-1;x>0;x--){

                MFineStr fine1 = affecting_fines.get(x);
                MFineStr fine2 = affecting_fines.get(x-1);
                if(fine1.Fine_type.equals(fine2.Fine_type)) {
                    fine2.no_same_type+=fine1.no_same_type;
                    affecting_fines.remove(x);
                }
            }
        }



        //No_Fine_missing_symbol_of_country_neighbourhood
        if(No_Fine_missing_symbol_of_country_neighbourhood>0){
            // A single message no matter how many new missing-symbol fines were counted.
            text_output += ctx.getString(R.string.You_forgot_to_enter_the_country_code_after_crossing_the_border) + ";";
        }

        //mobility_mistake
        if(mobility_mistake){
            text_output += ctx.getString(R.string.Unfortunately_you_have_not_respected_the_rules_of_the_mobility_package) + ";";
            text_output += "@bell#" + ";";
        }





            {


                // With no penalty but fines in the list, a list of exactly one fine gets the
                // singular risk message, and a longer one the plural one.
                if (sum28DaysFine == 0&&   MGlobalDriverData.Fines28List!=null&&  MGlobalDriverData.Fines28List.size()>0) {
                    myLog("sum28DaysFine==0");
                    if(  MGlobalDriverData.Fines28List.size()==1){
                        text_output += ctx.getString(eu.renvirel.stygy.commonlibrary.R.string.Congratulations_on_not_committing_an_infringement_in_the_last_28_days) + ";";
                        text_output += ctx.getString(R.string.There_was_a_risky_event_that_you_should_be_aware_of)+ ";";
                        text_output += ctx.getString(eu.renvirel.stygy.commonlibrary.R.string.Listen_to_a_detailed_vocal_analysis_of_the_infringements)+ ";";
                    }
                    else {
                        text_output += ctx.getString(eu.renvirel.stygy.commonlibrary.R.string.Congratulations_on_not_committing_an_infringement_in_the_last_28_days) + ";";
                        text_output += ctx.getString(R.string.There_were_some_risky_events_that_you_should_be_aware_of)+ ";";
                        text_output += ctx.getString(eu.renvirel.stygy.commonlibrary.R.string.Listen_to_a_detailed_vocal_analysis_of_the_infringements)+ ";";
                    }
                }
                else if (sum28DaysFine == 0) {
                    myLog("sum28DaysFine==0");
                    text_output += ctx.getString(eu.renvirel.stygy.commonlibrary.R.string.Congratulations_on_not_committing_an_infringement_in_the_last_28_days) + ";";
                }

                else if (sum28DaysFine < 1000*50) {
                    myLog("sum28DaysFine<50000");
                    text_output += ctx.getString(eu.renvirel.stygy.commonlibrary.R.string.You_have_a_low_penalty_risk) + ";";
                    text_output += ctx.getString(eu.renvirel.stygy.commonlibrary.R.string.Listen_to_a_detailed_vocal_analysis_of_the_infringements)+ ";";
                }

                else if (sum28DaysFine < 1000*100) {
                    myLog("sum28DaysFine<100000");
                    text_output += ctx.getString(eu.renvirel.stygy.commonlibrary.R.string.You_have_a_medium_penalty_risk) + ";";
                    text_output += ctx.getString(eu.renvirel.stygy.commonlibrary.R.string.Listen_to_a_detailed_vocal_analysis_of_the_infringements)+ ";";
                }
                else if (sum28DaysFine < 1000*200) {
                    text_output += ctx.getString(eu.renvirel.stygy.commonlibrary.R.string.You_have_a_little_bit_high_penalty_risk) + ";";
                    text_output += ctx.getString(eu.renvirel.stygy.commonlibrary.R.string.Listen_to_a_detailed_vocal_analysis_of_the_infringements)+ ";";
                }
                else {
                    text_output += ctx.getString(eu.renvirel.stygy.commonlibrary.R.string.You_have_a_very_high_penalty_risk) + ";";
                    text_output += ctx.getString(eu.renvirel.stygy.commonlibrary.R.string.Avoid_controls_until_28_days_have_passed_since_the_infringements_was_committed) + ";";
                    text_output += ctx.getString(eu.renvirel.stygy.commonlibrary.R.string.Listen_to_a_detailed_vocal_analysis_of_the_infringements)+ ";";
                    myLog("sum28DaysFine>=200000");
                }


                // Adds the bell only when some text has been gathered so far, counting the earlier
                // groups too.
                if(!text_output.trim().equals("")){
                    text_output += "@bell#" + ";";
                }





            }



        if (affecting_fines!=null) {
            // After merging, one entry means a single fault type and its no_same_type is the total
            // count. More entries report the number of distinct types; for example, [7 (count 4),
            // 3 (count 1)] reports 2.
            if (affecting_fines.size() == 1) {

                {
                    text_output += ctx.getString(R.string.You_had_one_type_of_fault) + ";";
                    text_output += ctx.getString(R.string.Number_of_these) + " " + String.valueOf(affecting_fines.get(0).no_same_type) + ";";
                    text_output += "@bell#" + ";";

                    myLog("sum28DaysFine>=200000");
                }

            }

                else {

                    text_output += ctx.getString(R.string.Your_number_of_fault_types_are) + " " + String.valueOf(affecting_fines.size()) + ";";
                    text_output += "@bell#" + ";";

                }




        }


        // Appended only on a run that first reports such a fine, because was_original is set only
        // for unrecorded fines.
        if(was_original){
            text_output += ctx.getString(R.string.You_have_had_exceptional_circumstance) + ";";
            text_output += ctx.getString(R.string.The_reason_for_this_must_be_stated_on_a_printed_sheet_of_tachograph) + ";";
            text_output += ctx.getString(R.string.You_must_keep_the_documents_for_one_year)+ ";";
            text_output += "@bell#" + ";";
        }




        if(was_Fine_be_take_in_a_vehicle==1){
                text_output += ctx.getString(R.string.There_was_one_very_risky_activity_that_is_no_longer_punishable_but_should_be_avoided_in_the_future) + ";";
            text_output += "@bell#" + ";";
        }
        else if(was_Fine_be_take_in_a_vehicle>1){
            text_output += ctx.getString(R.string.On_several_occasions_you_have_carried_out_very_risky_activities_which_are_no_longer_punishable) + ";";
            text_output += ctx.getString(R.string.Be_sure_to_listen_to_the_detailed_explanation) + ";";
            text_output += "@bell#" + ";";
        }

        // The AETR group applies when either law is AETR. A host law of Eu561 or Brexit adds the
        // messages about working outside the EU and about the mobility package. A Country_code law
        // of Eu561 adds the three messages on working inside the EU and strict penalties.
        if (used_law1.equals(type_of_used_law.AETR) || used_law2.equals(type_of_used_law.AETR)) {

            if(used_law1.equals(type_of_used_law.Eu561)||used_law1.equals(type_of_used_law.Brexit)) text_output += ctx.getString(R.string.You_work_outside_the_European_Union)+ ";";
            text_output += ctx.getString(R.string.You_must_work_in_accordance_with_the_AETR_Convention)+ ";";

            if(used_law2.equals(type_of_used_law.Eu561)) {
                text_output += ctx.getString(R.string.You_work_inside_the_European_Union) + ";";
                text_output += ctx.getString(R.string.Strictly_comply_with_the_law_because_the_penalties_are_very_high) + ";";
                text_output += ctx.getString(R.string.When_checking_the_events_of_the_last_28_days_are_examined) + ";";
            }

            if(used_law1.equals(type_of_used_law.Eu561)||used_law1.equals(type_of_used_law.Brexit)) text_output += ctx.getString(R.string.The_AETR_agreement_does_not_include_the_mobility_package)+ ";";
            if(used_law1.equals(type_of_used_law.Eu561)||used_law1.equals(type_of_used_law.Brexit)) text_output += ctx.getString(R.string.It_is_otherwise_identical_to_the_legislation_used_within_the_European_Union)+ ";";

            text_output += "@bell#" + ";";
        }

        else if (EndofWatching4WeeksBlock == null && LeaveResidenceOrOperationsCentre == null) {
            text_output += ctx.getString(eu.renvirel.stygy.commonlibrary.R.string.The_rules_of_the_mobility_package_do_not_apply_to_you_now)+ ";";
        } else {
            text_output += ctx.getString(R.string.You_must_apply_the_rules_of_mobility_package)+ ";";
            // The weekly rest counts come straight from the shared driver data.
            text_output += ctx.getString(R.string.Number_of_regular_weekly_rest_period_this_week_and_over_the_last_three_weeks)+ " " + String.valueOf(MGlobalDriverData.no_regular_weekly_rests_in_four_week)+ ";";
            text_output += ctx.getString(R.string.Number_of_reduced_weekly_rest_period_this_week_and_over_the_last_three_weeks)+ " " + String.valueOf(MGlobalDriverData.no_reduced_weekly_rests_in_four_week)+ ";";
            text_output += ctx.getString(R.string.Check_out_the_graphical_planner_it_helps_you_plan_your_weekly_rest_periods_and_compensations_based_on_mobility_package)+ ";";
            text_output += "@bell#" + ";";

        }


        // The deadline is appended as its own entry, formatted in the device's locale and time
        // zone.
        if (EndofWatching4WeeksBlock != null) {
            myLog("EndofWatching4WeeksBlock!=null");

            text_output += ctx.getString(eu.renvirel.stygy.commonlibrary.R.string.You_must_comply_with_the_rules_of_the_mobility_package_by_the_following_deadline)+ ";";

            if( EndofWatching4WeeksBlock!=null) {
                text_output += CAccessories.DatetoyyyyMMdd(EndofWatching4WeeksBlock, Locale.getDefault(), TimeZone.getDefault()) + ";";

                text_output += "@bell#" + ";";
            }

        }

        // Repeats the AETR test from above, so the return deadline appears only outside the AETR
        // case. The deadline is the leave date plus 28 days.
        if (!(used_law1.equals(type_of_used_law.AETR) || used_law2.equals(type_of_used_law.AETR))&&LeaveResidenceOrOperationsCentre != null) {
            myLog("EndofWatching4WeeksBlock!=null");

            text_output += ctx.getString(eu.renvirel.stygy.commonlibrary.R.string.You_must_return_to_the_employer_s_centre_of_operations_in_the_Member_State_where_you_are_based_by_the_next_deadline)+ ";";

            if( LeaveResidenceOrOperationsCentre!=null) {
                text_output += CAccessories.DatetoyyyyMMdd(CAccessories.DatesAddDay(LeaveResidenceOrOperationsCentre,28), Locale.getDefault(), TimeZone.getDefault())+ ";";
                text_output += "@bell#" + ";";

            }

        }

        // Leaves Texts null when nothing was gathered. Otherwise split drops the trailing empty
        // string left by the final ";".
        if(text_output.trim().equals("")) return;
            this.Texts = text_output.split(";");

    }
}
