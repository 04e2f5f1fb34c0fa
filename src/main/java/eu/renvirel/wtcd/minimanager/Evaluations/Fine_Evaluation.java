/*
 * Turns one detected infringement record about driving, rest or working time into a list of advice
 * lines for display. The constructor clones the incoming MFineStr and picks string resources
 * according to its Fine_type. It adds optional hint blocks when FaultTime, rest_last or dt (all in
 * seconds) cross fixed thresholds, joins everything with ';' and splits the result into the public
 * Texts array. For reduced daily rests, Card_insertions reads the shared MGlobalDriverData list of
 * early card insertions. The original_* types add a justification warning, then build a nested
 * Fine_Evaluation for the underlying type and append its lines. Both the context parameter and the
 * static MSettings.context are read, so both must be usable before construction.
 */
package eu.renvirel.wtcd.minimanager.Evaluations;

import android.content.Context;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolUtc;
import eu.renvirel.stygy.commonlibrary.Ctools.Card_insertion_too_early_Str;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MFineStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_Fine;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Fine_Evaluation {
    public String[] Texts =null;
    /**
     * Twenty minutes expressed in seconds: 20*60 = 1200.
     */
    final int right_dt=20*60;
    /**
     * Log tag used by the one-argument log helpers at the end of the class.
     */
    String group = "Fine_Evaluation";
    /**
     * Gates every log helper except myLogAlways. While it is true, each myLog call writes both to
     * Android's error-level log and to CAccessories.myLog.
     */
    Boolean debug=true;
    /**
     * Builds Texts in one pass. It clones the record, appends ';'-terminated lines for its type
     * and merges any nested evaluation's lines. It then splits the whole string. Callers read
     * Texts right after construction.
     */
    public Fine_Evaluation(Context context , MFineStr Fine_str_In){
        // A null record returns at once, so Texts keeps its initial null.
        if(Fine_str_In==null){return;}
        // az eredeti tipust modositjuk, ezert egy masolaton dolgozunk
        MFineStr fine_str=(MFineStr) Fine_str_In.clone();
        // Dumps every field of the working copy before evaluation, so the log shows the exact
        // values the thresholds below are compared against.
        myLog("Fine = ",fine_str);

        // text collects every line joined by ';'. text1 holds helper output or the country list.
        // texts receives the Texts of a nested evaluation in the original_* cases and is appended
        // after the switch.
        String text="",text1="";String[] texts=null;
        // Any exception inside the switch is absorbed by the matching catch. text keeps what was
        // appended before the failing statement, and the method still goes on to the merge and the
        // split.
        try {


            // A null Fine_type makes the enum switch throw; the outer catch absorbs it and Texts
            // stays null. Any type not listed falls to default and adds no text.
            switch (fine_str.Fine_type) {

                // The justification block is added only when FaultTime is at most 17400 s,
                // inclusive. For example, FaultTime 17000 gives six advice lines plus the rule
                // line, and 18000 gives the rule line alone.
                case Fine_break: {
                    if (fine_str.FaultTime<=4*3600+50*60) {
                        // 17400 mp = 4 óra 50 perc
                        text = context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.This_is_an_insignificant_infringement).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_can_probably_avoid_a_penalty_if_you_prepare_a_justification).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Justification_should_be_done_by_giving_the_reason_on_the_tachograph_printout).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Keep_the_documents_for_at_least_one_year).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Warning__).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Inspectors_will_usually_not_accept_any_justification_if_there_are_too_many_minor_infringements).concat(";");
                    } else text = "";
                    // The rule description always closes this case. It is read through
                    // MSettings.context from the library's R and gets a period before the
                    // separator.
                    text+=MSettings.context.getString(R.string.Exceed_uninterrupted_driving_time_of_4_5_hours_before_taking_the_break)+"."+";";
                }; break;
                // A single fixed line; FaultTime is not consulted for this type.
                case Fine_break3h: {
                    text=MSettings.context.getString(R.string.Driving_period_between_22_00_and_6_00__of_more_than_3_hours_before_the_break_if_the_vehicle_is_not_multi_manned)+"."+";";
                }; break;
                // Threshold 9*3600+20*60 = 33600 s, inclusive. FaultTime 33000 gets the six-line
                // justification block, while 34000 gets only the closing rule line.
                case Fine_daydriving_9: {
                    if (fine_str.FaultTime<=9*3600+20*60) {
                        // The leading "" before concat changes nothing; the sum is built left to
                        // right, so the line order matches the source order.
                        text = "".concat(context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.This_is_an_insignificant_infringement)).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_can_probably_avoid_a_penalty_if_you_prepare_a_justification).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Justification_should_be_done_by_giving_the_reason_on_the_tachograph_printout).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Keep_the_documents_for_at_least_one_year).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Warning__).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Inspectors_will_usually_not_accept_any_justification_if_there_are_too_many_minor_infringements).concat(";");
                    } else text = "";
                    // The closing rule line is added whatever the threshold test decided.
                    text+=MSettings.context.getString(R.string.Exceed_daily_driving_time_of_9h_if_possibilities_to_extend_to_10h_not_allowed)+"."+";";
                }; break;
                // Threshold 10*3600+20*60 = 37200 s, inclusive. Exactly 37200 still gets the
                // advice block; 37201 gets only the rule line.
                case Fine_daydriving_10: {
                    if (fine_str.FaultTime<=10*3600+20*60) {
                        text = "".concat(context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.This_is_an_insignificant_infringement)).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_can_probably_avoid_a_penalty_if_you_prepare_a_justification).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Justification_should_be_done_by_giving_the_reason_on_the_tachograph_printout).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Keep_the_documents_for_at_least_one_year).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Warning__).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Inspectors_will_usually_not_accept_any_justification_if_there_are_too_many_minor_infringements).concat(";");
                    } else text = "";
                    // The closing rule line for the extended ten-hour limit, added in every case.
                    text+=MSettings.context.getString(R.string.Exceed_extended_daily_driving_time_of_10h_if_extension_allowed)+"."+";";
                }; break;
                // The weekly and two-week driving limits each produce just their one rule line,
                // with no threshold checks.
                case Fine_weekdriving_one: {
                    text=MSettings.context.getString(R.string.Exceed_weekly_driving_time)+"."+";";
                }; break;
                case Fine_weekdriving_two: {
                    text=MSettings.context.getString(R.string.Exceed_maximum_total_driving_time_during_2_consecutive_weeks)+"."+";";
                }; break;
                // Up to four optional blocks are appended in a fixed order. Each test is
                // independent of the others, so several can apply to the same record.
                case Fine_dailyrest_normal: {
                    text="";
                    // A preceding rest (rest_last) shorter than 32400 s (9 h) puts the three-line
                    // danger warning first.
                    if (fine_str.rest_last<9*3600) {
                        text+="".concat(context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.This_is_a_very_dangerous_infringement)).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Never_start_work_before_at_least_9_hours_of_rest).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Inspectors_do_not_accept_it_as_a_daily_rest_period).concat(";");
                    }
                    // 10*3600+40*60 = 38400 s (10 h 40 min), inclusive. This branch appends to
                    // text, so anything added by the branch above is kept.
                    if (fine_str.FaultTime>=10*3600+40*60) {
                        // This block carries all six advice lines, including the Warning pair,
                        // unlike the four-line block used in the reduced, split and multi-manning
                        // cases.
                        text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.This_is_an_insignificant_infringement).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_can_probably_avoid_a_penalty_if_you_prepare_a_justification).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Justification_should_be_done_by_giving_the_reason_on_the_tachograph_printout).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Keep_the_documents_for_at_least_one_year).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Warning__).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Inspectors_will_usually_not_accept_any_justification_if_there_are_too_many_minor_infringements).concat(";");
                    }
                    // From 32400 s (9 h) the reminder about three reduced rests between weekly
                    // rests is added. Any FaultTime of at least 38400 therefore gets both this
                    // reminder and the insignificant-infringement block above.
                    if (fine_str.FaultTime>=9*3600) {
                        // The first line of this block is read through MSettings.context and the
                        // second through the context parameter; both must refer to usable
                        // resources.
                        text += MSettings.context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.A_driver_may_have_at_most_three_reduced_daily_rest_periods_between_any_two_weekly_rest_periods).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.On_more_than_three_occasions_since_the_previous_weekly_rest_period_your_daily_rest_period_was_less_than_11_hours).concat(";");
                    }
                    // The rule line and the planner hint are always added, after whatever optional
                    // blocks applied.
                    text+=MSettings.context.getString(R.string.Insufficient_daily_rest_period_of_less_than_11h_if_reduced_daily_rest_period_not_allowed)+"."+";"+
                          context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_overview_and_planning_functions_show_you_the_options_for_how_many_times_you_can_take_a_9_hour_daily_rest_period_from_the_previous_weekly_rest_period).concat(";");
                    // When rest_last exceeds FaultTime, timing lines follow. Above 39600 s (11 h)
                    // both the 24-hour window line and 'started too late' are added; otherwise
                    // only the window line. Example: FaultTime 39000 and rest_last 41000 give the
                    // insignificant block, the reduced-rest reminder, the rule and planner lines,
                    // then both timing lines. The danger block is skipped because 41000 is at
                    // least 32400.
                    if (fine_str.rest_last>fine_str.FaultTime) {
                        if (fine_str.rest_last>(11*3600)) {
                            // Order matters for display: the window rule comes before the
                            // statement that the rest started too late.
                            text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_daily_rest_period_must_be_within_24_hours_of_the_start_of_work).concat(";");
                            text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Started_the_daily_rest_period_too_late).concat(";");
                        } else {
                            text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_daily_rest_period_must_be_within_24_hours_of_the_start_of_work).concat(";");
                        }
                    }
                }; break;
                // Reduced daily rest: an optional card-insertion line first, then the danger and
                // advice blocks, then the rule line and timing lines.
                case Fine_dailyrest_reduced: {
                    text="";
                    // The helper receives 9*3600 - dt, how far dt falls short of nine hours. For
                    // example, dt 30000 s passes 2400 s. A null result adds nothing; a match on
                    // StartMainEvent puts its line at the very top.
                    text1 = Card_insertions(context, fine_str.StartMainEvent, -(fine_str.dt-9*3600));
                    if (text1 != null) {
                        text+=text1;
                        // Logs both the helper line and the text built so far, to follow the
                        // ordering while debugging.
                        myLog("card_insertation = "+text1+" text = "+text);
                    }
                    // Same danger test as the normal daily rest: rest_last below 32400 s.
                    if (fine_str.rest_last<9*3600) {
                        text+="".concat(context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.This_is_a_very_dangerous_infringement)).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Never_start_work_before_at_least_9_hours_of_rest).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Inspectors_do_not_accept_it_as_a_daily_rest_period).concat(";");
                    }
                    // Threshold 8*3600+40*60 = 31200 s, inclusive. This advice block has four
                    // lines, without the Warning pair that the driving-time cases carry.
                    if (fine_str.FaultTime>=8*3600+40*60) {
                        text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.This_is_an_insignificant_infringement).concat(";") +
                                    context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_can_probably_avoid_a_penalty_if_you_prepare_a_justification).concat(";") +
                                    context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Justification_should_be_done_by_giving_the_reason_on_the_tachograph_printout).concat(";") +
                                    context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Keep_the_documents_for_at_least_one_year).concat(";");
                    }

                    // Closing rule line for the reduced rest, always added.
                    text+=MSettings.context.getString(R.string.Insufficient_reduced_daily_rest_period_of_less_than_9h_if_reduce_allowed)+"."+";";
                    // Only this timing section has its own catch, so a failure here keeps every
                    // line already built for this case.
                    try {
                        if (fine_str.rest_last>fine_str.FaultTime) {
                        // 32400 s is 9 h. A preceding rest longer than that adds 'started too
                        // late' beside the 24-hour window line; otherwise only the window line is
                        // added.
                        if (fine_str.rest_last>32400) {
                            text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_daily_rest_period_must_be_within_24_hours_of_the_start_of_work).concat(";");
                            text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Started_the_daily_rest_period_too_late).concat(";");
                        } else {
                                text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_daily_rest_period_must_be_within_24_hours_of_the_start_of_work).concat(";");
                        }
                    }
                    // Logs the final text for this case, inside the inner try.
                    myLog("text = "+text);
                    } catch (Exception e) {;}
                }; break;
                // Split daily rest: the same structure and thresholds as the reduced case, but
                // without the card-insertion lookup.
                case Fine_dailyrest_divided: {
                    text="";
                    // Danger block below 32400 s of preceding rest, as in the other daily-rest
                    // cases.
                    if (fine_str.rest_last<9*3600) {
                        text+="".concat(context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.This_is_a_very_dangerous_infringement)).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Never_start_work_before_at_least_9_hours_of_rest).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Inspectors_do_not_accept_it_as_a_daily_rest_period).concat(";");
                    }
                    // The four-line advice block from 31200 s, inclusive.
                    if (fine_str.FaultTime>=8*3600+40*60) {
                        text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.This_is_an_insignificant_infringement).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_can_probably_avoid_a_penalty_if_you_prepare_a_justification).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Justification_should_be_done_by_giving_the_reason_on_the_tachograph_printout).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Keep_the_documents_for_at_least_one_year).concat(";");
                    }

                    // Closing rule line for the split rest, always added before the timing lines.
                    text+=MSettings.context.getString(R.string.Insufficient_split_daily_rest_period_of_less_than_3h_9h)+"."+";";
                    // The timing lines appear only when rest_last is greater than FaultTime. If
                    // the two are equal, no timing line is added.
                    if (fine_str.rest_last>fine_str.FaultTime) {
                        if (fine_str.rest_last>32400) {
                            text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_daily_rest_period_must_be_within_24_hours_of_the_start_of_work).concat(";");
                            text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Started_the_daily_rest_period_too_late).concat(";");
                        } else {
                            text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_daily_rest_period_must_be_within_24_hours_of_the_start_of_work).concat(";");
                        }
                    }
                }; break;
                // Multi-manning daily rest: the same thresholds as the split case, but the timing
                // lines refer to a 30-hour window instead of 24 hours.
                case Fine_dailyrest_staff: {
                    text="";
                    // Danger block below 32400 s of preceding rest.
                    if (fine_str.rest_last<9*3600) {
                        text+="".concat(context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.This_is_a_very_dangerous_infringement)).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Never_start_work_before_at_least_9_hours_of_rest).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Inspectors_do_not_accept_it_as_a_daily_rest_period).concat(";");
                    }
                    // Four-line advice block from 31200 s, inclusive.
                    if (fine_str.FaultTime>=8*3600+40*60) {
                        text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.This_is_an_insignificant_infringement).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_can_probably_avoid_a_penalty_if_you_prepare_a_justification).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Justification_should_be_done_by_giving_the_reason_on_the_tachograph_printout).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Keep_the_documents_for_at_least_one_year).concat(";");
                    }
                    text+=MSettings.context.getString(R.string.Insufficient_daily_rest_period_of_less_than_9h_for_multi_manning)+"."+";";
                    // With rest_last 35000 and FaultTime 30000, both timing lines are added,
                    // because 35000 is greater than 32400.
                    if (fine_str.rest_last>fine_str.FaultTime) {
                        if (fine_str.rest_last>32400) {
                            text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_daily_rest_period_must_be_within_30_hours_of_the_start_of_work).concat(";");
                            text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Started_the_daily_rest_period_too_late).concat(";");
                        } else {
                            text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_daily_rest_period_must_be_within_30_hours_of_the_start_of_work).concat(";");
                        }
                    }
                }; break;
                // A single rule line; the reduced weekly rest has no optional hints.
                case Fine_weeklyrest_reduced: {
                    text=MSettings.context.getString(R.string.Insufficient_reduced_weekly_resting_period_of_less_than_24_h)+"."+";";
                }; break;
                // Regular weekly rest: hints about international transport status come first, each
                // followed by an "@bell#" entry, and the rule line comes last.
                case Fine_weeklyrest_normal: {
                    text="";
                    // international_transport_driver and the two fault flags are Boolean objects
                    // read with booleanValue().
                    if (fine_str.international_transport_driver.booleanValue()) {
                        text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_have_become_an_international_goods_transport_driver_under_the_mobility_package_because_you_were_taking_your_second_reduced_weekly_rest_period_outside_the_Member_State_of_your_employer_and_outside_of_country_of_your_residence).concat(";")+
                                "@bell#".concat(";");
                    }
                    // Both flags set gives the explanation about two regular rests in four weeks.
                    // The fault flag alone, without international status, gives the four-week rule
                    // block instead.
                    if (fine_str.international_transport_driver.booleanValue() && fine_str.fault_of_noweeklyrests_of_international_transport_driver.booleanValue()) {
                        text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.As_an_international_carrier_you_could_have_taken_two_reduced_weekly_rest_periods_abroad_if_you_had_rested_at_least_two_regular_weekly_rest_periods_in_the_last_four_weeks).concat(";")+
                                "@bell#".concat(";");
                    } else if (fine_str.fault_of_noweeklyrests_of_international_transport_driver.booleanValue()) {
                        // The cycle end comes from the shared
                        // MGlobalDriverData.EndofWatching4WeeksBlock. CAccessories.DatetoyyyyMMdd
                        // formats it with the device's default locale and time zone and appends it
                        // to the resource text.
                        text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.After_the_second_reduced_weekly_rest_period_abroad_you_became_international_transport_of_goods_driver).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_must_comply_with_the_following_rule_for_four_weeks).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_driver_in_any_four_consecutive_weeks_takes_at_least_four_weekly_rest_periods_of_which_at_least_two_shall_be_regular_weekly_rest_periods).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_end_of_rule_of_four_week_cycle_is).concat(CAccessories.DatetoyyyyMMdd(MGlobalDriverData.EndofWatching4WeeksBlock, Locale.getDefault(), TimeZone.getDefault())).concat(";")+
                                "@bell#".concat(";");
                    }
                    // The compensation hint needs international status and the compensation fault
                    // flag together.
                    if (fine_str.international_transport_driver.booleanValue() && fine_str.fault_of_compensation_of_international_transport_driver.booleanValue()) {
                        text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.As_an_international_goods_driver_you_did_not_keep_your_compensations_for_reduced_weekly_rest_periods_before_the_next_regular_weekly_rest_period).concat(";") +
                                context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Caution_compensations_must_be_finished_within_6_24_hours_of_the_end_of_the_previous_weekly_rest_period).concat(";")+
                                "@bell#".concat(";");
                    }

                    // The planner hint is added when any one of the three conditions holds. A
                    // non-null cycle end date in the shared driver data is enough by itself, so
                    // the hint can appear even when no other weekly-rest hint was added.
                    if (fine_str.international_transport_driver.booleanValue() ||
                            (MGlobalDriverData.EndofWatching4WeeksBlock != null) ||
                            fine_str.fault_of_noweeklyrests_of_international_transport_driver.booleanValue()) {
                        text += context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Use_the_graphical_rest_period_planner_to_avoid_similar_problem).concat(";")+
                                "@bell#".concat(";");
                    }
                    // The rule line comes after all hints and bell markers.
                    text+=MSettings.context.getString(R.string.Insufficient_weekly_resting_period_of_less_than_45_h_if_reduced_weekly_resting_period_not_allowed)+"."+";";
                }; break;
                // A fixed line for starting the weekly rest after six 24-hour periods.
                case Fine_weeklyrest_start_over_144: {
                    text=MSettings.context.getString(R.string.Exceeding_6_consecutive_24_hour_periods_following_the_previous_weekly_rest_period)+"."+";";
                }; break;
                // The bus variants each add one fixed rule line.
                case Fine_bus_weeklyrest_start_over_288: {
                    text=MSettings.context.getString(R.string.Exceeding_12_consecutive_24_hour_periods_following_a_previous_regular_weekly_rest)+"."+";";
                }; break;
                case Fine_bus_weeklyrest: {
                    text=MSettings.context.getString(R.string.Weekly_rest_period_taken_following_12_consecutive_24_hour_periods)+"."+";";
                }; break;
                // The working-time limits and the obligatory breaks each add one fixed rule line,
                // without thresholds.
                case Fine_weekly_worktime_48: {
                    text=MSettings.context.getString(R.string.Exceeding_maximum_weekly_working_time_of_48h_if_possibilities_to_extend_to_60h_already_consumed)+"."+";";
                }; break;
                case Fine_weekly_worktime_60: {
                    text=MSettings.context.getString(R.string.Exceeding_maximum_weekly_working_time_of_60h_if_no_derogation_under_Article_8_granted)+"."+";";
                }; break;
                case Fine_work_time_6_9: {
                    text=MSettings.context.getString(R.string.Insufficient_obligatory_break_taken_when_working_time_between_6_and_9_hours)+"."+";";
                }; break;
                case Fine_worktime_over_9: {
                    text=MSettings.context.getString(R.string.Insufficient_obligatory_break_taken_when_working_time_over_9_hours)+"."+";";
                }; break;
                // Three fixed lines about the night-work limit and the setting that switches it
                // off; there is no separate rule line.
                case Fine_night_working: {
                    text=context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Night_work_limits_daily_working_hours_to_10_hours).concat(";") +
                         context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.If_your_contract_of_employment_states_that_night_work_does_not_limit_your_daily_working_time_this_does_not_apply_to_you).concat(";")+
                         context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.If_you_are_sure_that_your_contract_includes_this_clause_you_can_uncheck_it_in_the_working_time_settings).concat(";");
                }; break;
                // A single rule line for a regular weekly rest spent in the vehicle.
                case RegularWeeklyRestInsideVehicle: {
                    text=MSettings.context.getString(R.string.regular_weekly_rest_was_spent_inside_the_vehicle)+"."+";";
                }; break;

                // The cases from here on use plain statements without braces. Each relies on its
                // own break to keep from running into the next case.
                case MissingHandwriting:
                    text=context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Lack_of_manual_data_entry_of_tachograph).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Unfortunately_the_faulty_tachograph_handling_resulted_in_a_very_expensive_mistake).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_can_reduce_the_amount_of_the_penalty_by_writing_down_on_paper_the_activities_you_did_during_the_missing_period).concat(";");
                    break;
                // Four fixed lines about entering the country code at the start and end of working
                // time.
                case Fine_missing_symbol_of_country:
                    text=context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_country_code_must_be_entered_at_the_beginning_and_at_the_end_of_the_working_time).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.A_country_code_entered_at_a_different_time_may_significantly_change_your_evaluation_and_thus_generate_an_unintended_penalty).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_fine_is_low).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.A_favorite_punishment_for_inspectors_working_with_zero_tolerance).concat(";");
                    break;
                // Builds a list of country names from the record, then adds two header lines
                // followed by those names.
                case Fine_missing_symbol_of_country_neighbourhood:
                    text1="";
                    // WarningSecond holds numeric country codes separated by ';'. When it is null,
                    // the country list stays empty and only the two header lines remain.
                    if (fine_str.WarningSecond!=null) {
                        String[] foreign_countries = fine_str.WarningSecond.split(";");
                        if (foreign_countries == null) {text1="";}
                        else {
                            String separator = "";
                            int code=-1;
                            // Each code becomes a name, joined with ';'. After the final split,
                            // every country is its own Texts entry.
                            for (int i = 0; i < foreign_countries.length; i++) {
                                // 24 az alapertelmezett orszagkod, ha a szam nem olvashato
                                code=24;
                                // Integer.valueOf throws on text that is not a number. The catch
                                // leaves code at the preset value, so that entry still yields a
                                // name.
                                try { Integer code1 = Integer.valueOf(foreign_countries[i]);
                                    // The narrowing (byte) cast keeps the low eight bits: 200
                                    // becomes -56 before the lookup, and values from -128 to 127
                                    // pass through as they are.
                                    code = (byte) code1.intValue();
                                } catch (Exception e) {}
                                separator = "";
                                // No separator goes before the first name. Because the test trims,
                                // a blank first name also leaves the second one without a
                                // separator.
                                if (!text1.trim().equals("")) {
                                    separator = ";";
                                }
                                // The name is looked up through MSettings.context and the same
                                // byte value.
                                text1 += separator + CToolUtc.Get_Country_name_Codae2(MSettings.context, (byte) code);
                            }
                        }
                    }

                    // text1 ends with ';' even when it is empty. The empty trailing entry this
                    // produces is dropped by String.split.
                    text=context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_forgot_to_enter_the_country_code_after_crossing_the_border).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_following_countries_are_not_bordering).concat(";") +
                            text1.concat(";");
                    break;
                // Five fixed lines about resting in the vehicle for more than 45 hours.
                case Fine_be_take_in_a_vehicle:
                    text=context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_rested_in_the_vehicle_for_more_than_45_hours).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_penalty_is_very_high).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Nowadays_no_ex_post_penalties).concat(";") +

                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.In_the_future_it_is_advisable_to_remove_your_card_from_the_tachograph_in_this_case_because_the_inserted_state_of_the_card_may_prove_that_you_have_been_resting_in_the_vehicle).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Legal_loophole_daily_rest_in_a_vehicle_for_more_than_45_hours_is_not_prohibited).concat(";");
                    break;
                // Two fixed lines about not returning home within four weeks.
                case FINE_SPENT_IN_ABROAD_OVER_THAN_4_WEEKS:
                    text=context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_did_not_return_home_within_four_weeks).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Your_company_is_being_penalised_).concat(";");
                    break;

                // Only a non-null overdrivingstatement equal to one_hour_overdriving produces
                // text. A null statement leaves at once and any other value reaches default, so
                // text stays empty and Texts stays null.
                case Fine_exceptional_circumstances_dailydriving_11:

                    if (fine_str.overdrivingstatement==null) break;

                    switch(fine_str.overdrivingstatement) {

                        case one_hour_overdriving:
                            // Seven fixed lines; this case has no closing rule line.
                            text = "".concat(context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Due_to_exceptional_circumstances_you_extended_your_10_hours_daily_driving_time_by_one_hour_before_your_weekly_rest_period)).concat(";") +
                                    context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_did_not_take_a_break_of_at_least_30_minutes_before_the_extension).concat(";") +
                                    context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_must_justify_the_exceptional_circumstance).concat(";") +
                                    context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_justification_must_be_made_by_stating_the_reason_on_the_tachograph_printout).concat(";") +
                                    context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Keep_the_documents_for_at_least_one_year).concat(";") +
                                    context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.In_the_absence_of_the_printout_and_the_reason_the_inspectors_will_not_accept_the_validity).concat(";") +
                                    context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.In_this_case_they_will_take_their_decision_according_to_the_infringements_indicated_by_the_question_mark).concat(";");
                            break;
                        default: break;
                    }
                    break;
                // az original_* tipusoknal az eredeti jogsertes szovege is hozzafuzodik
                case original_fine_daydriving_9:
                    // Each original_* case first adds the same six-line justification warning and
                    // a bell marker, then re-evaluates the record as its underlying type.
                    text="".concat(context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.If_you_did_not_start_your_weekly_rest_period_at_home_or_at_your_company_s_premises_or_if_you_do_not_have_a_tachograph_print_out_showing_the_reason_for_the_exceptional_circumstance)).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_must_justify_the_exceptional_circumstance).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_justification_must_be_made_by_stating_the_reason_on_the_tachograph_printout).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Keep_the_documents_for_at_least_one_year).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.In_the_absence_of_the_printout_and_the_reason_the_inspectors_will_not_accept_the_validity).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.In_this_case_the_inspectors_will_decide_on_the_basis_of_this_infringement).concat(";")+
                            "@bell#".concat(";");
                    // Setting Fine_type on the working copy and constructing a nested
                    // Fine_Evaluation yields the underlying type's lines. The nested constructor
                    // clones again. None of the underlying types is an original_* type, so the
                    // nesting stops after one level.
                    try {
                        fine_str.Fine_type=Mtype_of_Fine.Fine_daydriving_9;
                        Fine_Evaluation fe = new Fine_Evaluation(context, fine_str);
                        // fe.Texts may be null, which the merge after the switch tolerates. An
                        // exception in the nested evaluation is swallowed, leaving only the
                        // warning block.
                        texts = fe.Texts;
                    } catch (Exception e) {;}
                    break;
                // The same pattern with the ten-hour driving type; the nested run applies its
                // 37200 s threshold to the copy's FaultTime.
                case original_fine_daydriving_10:
                    text="".concat(context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.If_you_did_not_start_your_weekly_rest_period_at_home_or_at_your_company_s_premises_or_if_you_do_not_have_a_tachograph_print_out_showing_the_reason_for_the_exceptional_circumstance)).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_must_justify_the_exceptional_circumstance).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_justification_must_be_made_by_stating_the_reason_on_the_tachograph_printout).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Keep_the_documents_for_at_least_one_year).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.In_the_absence_of_the_printout_and_the_reason_the_inspectors_will_not_accept_the_validity).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.In_this_case_the_inspectors_will_decide_on_the_basis_of_this_infringement).concat(";")+
                            "@bell#".concat(";");
                    try {
                        fine_str.Fine_type=Mtype_of_Fine.Fine_daydriving_10;
                        Fine_Evaluation fe = new Fine_Evaluation(context, fine_str);
                        texts = fe.Texts;
                    } catch (Exception e) {;}
                    break;
                // The same pattern with the weekly driving type, whose nested run adds only its
                // single rule line.
                case original_fine_weekdriving_one:
                    text="".concat(context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.If_you_did_not_start_your_weekly_rest_period_at_home_or_at_your_company_s_premises_or_if_you_do_not_have_a_tachograph_print_out_showing_the_reason_for_the_exceptional_circumstance)).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_must_justify_the_exceptional_circumstance).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_justification_must_be_made_by_stating_the_reason_on_the_tachograph_printout).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Keep_the_documents_for_at_least_one_year).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.In_the_absence_of_the_printout_and_the_reason_the_inspectors_will_not_accept_the_validity).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.In_this_case_the_inspectors_will_decide_on_the_basis_of_this_infringement).concat(";")+
                            "@bell#".concat(";");
                    try {
                        fine_str.Fine_type=Mtype_of_Fine.Fine_weekdriving_one;
                        Fine_Evaluation fe = new Fine_Evaluation(context, fine_str);
                        texts = fe.Texts;
                    } catch (Exception e) {;}
                    break;
                // For the daily-rest types, the nested run applies the copy's rest_last and
                // FaultTime thresholds. The warning block is therefore followed by those
                // threshold-dependent lines.
                case original_fine_dailyrest_normal:
                    text="".concat(context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.If_you_did_not_start_your_weekly_rest_period_at_home_or_at_your_company_s_premises_or_if_you_do_not_have_a_tachograph_print_out_showing_the_reason_for_the_exceptional_circumstance)).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_must_justify_the_exceptional_circumstance).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_justification_must_be_made_by_stating_the_reason_on_the_tachograph_printout).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Keep_the_documents_for_at_least_one_year).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.In_the_absence_of_the_printout_and_the_reason_the_inspectors_will_not_accept_the_validity).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.In_this_case_the_inspectors_will_decide_on_the_basis_of_this_infringement).concat(";")+
                            "@bell#".concat(";");
                    try {
                        fine_str.Fine_type=Mtype_of_Fine.Fine_dailyrest_normal;
                        Fine_Evaluation fe = new Fine_Evaluation(context, fine_str);
                        texts = fe.Texts;
                    } catch (Exception e) {;}
                    break;
                // The nested reduced-rest run also does the early card-insertion lookup on the
                // copy's StartMainEvent and dt.
                case original_fine_dailyrest_reduced:
                    text="".concat(context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.If_you_did_not_start_your_weekly_rest_period_at_home_or_at_your_company_s_premises_or_if_you_do_not_have_a_tachograph_print_out_showing_the_reason_for_the_exceptional_circumstance)).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_must_justify_the_exceptional_circumstance).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_justification_must_be_made_by_stating_the_reason_on_the_tachograph_printout).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Keep_the_documents_for_at_least_one_year).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.In_the_absence_of_the_printout_and_the_reason_the_inspectors_will_not_accept_the_validity).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.In_this_case_the_inspectors_will_decide_on_the_basis_of_this_infringement).concat(";")+
                            "@bell#".concat(";");
                    try {
                        fine_str.Fine_type=Mtype_of_Fine.Fine_dailyrest_reduced;
                        Fine_Evaluation fe = new Fine_Evaluation(context, fine_str);
                        texts = fe.Texts;
                    } catch (Exception e) {;}
                    break;
                // The same pattern with the split daily-rest type.
                case original_fine_dailyrest_divided:
                    text="".concat(context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.If_you_did_not_start_your_weekly_rest_period_at_home_or_at_your_company_s_premises_or_if_you_do_not_have_a_tachograph_print_out_showing_the_reason_for_the_exceptional_circumstance)).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_must_justify_the_exceptional_circumstance).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_justification_must_be_made_by_stating_the_reason_on_the_tachograph_printout).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Keep_the_documents_for_at_least_one_year).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.In_the_absence_of_the_printout_and_the_reason_the_inspectors_will_not_accept_the_validity).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.In_this_case_the_inspectors_will_decide_on_the_basis_of_this_infringement).concat(";")+
                            "@bell#".concat(";");
                    try {
                        fine_str.Fine_type=Mtype_of_Fine.Fine_dailyrest_divided;
                        Fine_Evaluation fe = new Fine_Evaluation(context, fine_str);
                        texts = fe.Texts;
                    } catch (Exception e) {;}
                    break;
                // The same pattern with the multi-manning daily-rest type, whose timing lines
                // mention the 30-hour window.
                case original_fine_dailyrest_staff:
                    text="".concat(context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.If_you_did_not_start_your_weekly_rest_period_at_home_or_at_your_company_s_premises_or_if_you_do_not_have_a_tachograph_print_out_showing_the_reason_for_the_exceptional_circumstance)).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.You_must_justify_the_exceptional_circumstance).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_justification_must_be_made_by_stating_the_reason_on_the_tachograph_printout).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Keep_the_documents_for_at_least_one_year).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.In_the_absence_of_the_printout_and_the_reason_the_inspectors_will_not_accept_the_validity).concat(";") +
                            context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.In_this_case_the_inspectors_will_decide_on_the_basis_of_this_infringement).concat(";")+
                            "@bell#".concat(";");
                    try {
                        fine_str.Fine_type=Mtype_of_Fine.Fine_dailyrest_staff;
                        Fine_Evaluation fe = new Fine_Evaluation(context, fine_str);
                        texts = fe.Texts;
                    } catch (Exception e) {;}
                    break;
                // Any type not listed above adds nothing. Unless a nested result exists, Texts
                // stays null.
                default: break;
            }
        } catch (Exception e) {
        }

        try {
            // Nested lines are appended after this instance's lines, each followed by ';'. The
            // warning block therefore comes before the underlying infringement's text.
            if (texts!=null) if (texts.length>0) for (int ii=0;ii<texts.length;ii++) text+=texts[ii]+";";
        } catch (Exception e) { ;}
        // ures szoveg eseten a Texts null marad
        if (text.trim().equals("")) return;
        // Splitting on ';' turns each appended segment into one entry, and trailing empty segments
        // are dropped. A resource string that itself contains ';' would be split into several
        // entries.
        Texts=text.split(";");
    }
    /**
     * Looks up the early card insertion recorded at the given date in the shared MGlobalDriverData
     * list and returns one ';'-terminated line. It returns null when the list is null or empty, or
     * when no entry matches. The first entry whose date equals the argument decides the result.
     * Since Calendar.equals also compares calendar settings, a match needs the same instant and
     * the same settings. Example: dt 2400 s with dt_inactive_time 3000 s gives the 'reason' line;
     * dt 3600 s gives the 'increased' line.
     */
    private String  Card_insertions(Context context, Calendar date, int dt) { // dt=seconds
        // Both early exits return null, which the caller treats as 'add nothing'.
        if (MGlobalDriverData.Card_insertions_too_early ==null) return null;
        if (MGlobalDriverData.Card_insertions_too_early.size()==0) return null;
        Card_insertion_too_early_Str card_insertion;
        // Logs the searched instant and dt formatted as a time, to compare with the entries
        // printed below.
        myLog("date = "+CAccessories.DatetoyyyyMMddHHmmss(date)+" dt = "+CAccessories.SecToTime(dt));
        for (int i=0;i<MGlobalDriverData.Card_insertions_too_early.size();i++) {
            // Each element is cast to Card_insertion_too_early_Str, so the shared list must hold
            // only that type.
            card_insertion=(Card_insertion_too_early_Str) MGlobalDriverData.Card_insertions_too_early.get(i);
            if (card_insertion.date.equals(date)) {
                myLog("card_insertion.date = "+CAccessories.DatetoyyyyMMddHHmmss(card_insertion.date)+" dt_inactive_time = "+CAccessories.SecToTime(card_insertion.dt_inactive_time));
                // The comparison is inclusive: dt equal to dt_inactive_time still counts as the
                // cause of the infringement.
                if (dt<=card_insertion.dt_inactive_time) {
                    return context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.The_reason_for_the_infringement_is_that_he_inserted_his_driver_card_into_the_tachograph_too_early).concat(";");
                } else
                {
                    // A larger shortfall than the inactive time means the early insertion only
                    // added to an infringement that existed anyway.
                    return context.getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Driver_card_inserted_too_early_increased_the_infringement).concat(";");
                }
            }
        }
        // Also reached when date is null, because no entry's equals matches a null argument.
        return null; // nincs ilyen időpont a listában
    }


    /////// ---------------------------------- log funkciók

    private void myLoge(String msg) {if (!debug) return; myLoge(group, msg);};
    /**
     * With debug true, writes the message under the group tag to Log.e and to CAccessories.myLog.
     */
    private void myLog(String msg) {if (!debug) return; myLoge(group,msg); CAccessories.myLog(group, msg); }
    /**
     * Writes at Android's error level whatever the message, so that debug output shows up with the
     * default log filters.
     */
    private void myLoge(String Tag,String msg) { if (!debug) return; Log.e(Tag, msg); }
    /**
     * The same as the one-argument form, but with a caller-chosen tag.
     */
    private void myLog(String Tag,String msg) {if (!debug) return; myLoge(Tag,msg); CAccessories.myLog(Tag,msg); }
    /////// ----------------------------------
    private void myLogAlways(String msg) {myLoge(group, msg); CAccessories.myLog(group, msg); }
    /**
     * Logs each record under its list index as the heading. A null list logs a single line saying
     * it is empty.
     */
    private void myLog(ArrayList<MFineStr> fines) {
        if (fines==null)  myLog("fines is empty");
        else for (int i=0;i<fines.size();i++) {
            MFineStr fine=fines.get(i);
            myLog(String.valueOf(i),fine);
        }
    }
    /**
     * Logs the heading, then one line of 'name:value; ' pairs for the record. Null dates and enums
     * print as 'empty', and dates go through CAccessories.DatetoyyyyMMddHHmmss.
     */
    private void myLog(String msg, MFineStr fine) {
        myLog(msg);
        // A null record logs 'empty' after the heading and stops.
        if (fine==null) {myLog("empty"); return;}

        // msg is reused as the buffer for the field line once the heading has been logged.
        msg="";
        if (fine.date!=null)
            msg+="date:"+ CAccessories.DatetoyyyyMMddHHmmss(fine.date)+"; ";
        else
            msg+="date:"+"empty"+"; ";

        if (fine.Fine_type!=null)
            msg+="Fine_type:"+fine.Fine_type.name()+"; ";
        else
            msg+="Fine_type:"+"empty"+"; ";

        if (fine.StartMainEvent!=null)
            msg+="StartMainEvent:"+ CAccessories.DatetoyyyyMMddHHmmss(fine.StartMainEvent)+"; ";
        else
            msg+="StartMainEvent:"+"empty"+"; ";

        if (fine.From!=null)
            msg+="From:"+ CAccessories.DatetoyyyyMMddHHmmss(fine.From)+"; ";
        else
            msg+="From:"+"empty"+"; ";

        if (fine.EndOfRightTime!=null)
            msg+="EndOfRightTime:"+ CAccessories.DatetoyyyyMMddHHmmss(fine.EndOfRightTime)+"; ";
        else
            msg+="EndOfRightTime:"+"empty"+"; ";

        if (fine.To!=null)
            msg+="To:"+ CAccessories.DatetoyyyyMMddHHmmss(fine.To)+"; ";
        else
            msg+="To:"+"empty"+"; ";

        // FaultTime is printed through SecToTime, in the same seconds that the constructor's
        // thresholds use.
        msg+="FaultTime:"+CAccessories.SecToTime(fine.FaultTime)+"; ";

        if (fine.overdrivingstatement!=null)
            msg+="overdrivingstatement:"+fine.overdrivingstatement.name()+"; ";
        else
            msg+="overdrivingstatement:"+"empty"+"; ";

        if (fine.startevent!=null)
            msg+="startevent:"+ CAccessories.DatetoyyyyMMddHHmmss(fine.startevent)+"; ";
        else
            msg+="startevent:"+"empty"+"; ";

        if (fine.stopevent!=null)
            msg+="stopevent:"+ CAccessories.DatetoyyyyMMddHHmmss(fine.stopevent)+"; ";
        else
            msg+="stopevent:"+"empty"+"; ";

        // dt is printed through SecToTime as well. For reduced daily rests, the constructor uses
        // it to derive the card-insertion shortfall.
        msg+="dt:"+CAccessories.SecToTime(fine.dt)+"; ";

        // fine and fine_level are appended by plain string conversion.
        msg+="fine:"+fine.fine+"; ";
        msg+="fine_level:"+fine.fine_level+"; ";

        // The whole record goes out in one log call, so its fields stay on a single line.
        myLog(msg);
    }
}
