/*
 * Builds the legal reference shown for one driving or working-time fine, mostly from Android
 * string resources. It produces four parts: a law label, an article label, a violation description
 * and a longer note of rule text. The work happens in the constructor that takes four String
 * arrays, each used as a one-element output slot that the matching switch case overwrites. The
 * other two constructors allocate their own arrays and run that constructor only for its writes,
 * throwing away the object it creates. They then either join violation and note into the public
 * text field or copy all four parts into TextViews. The length argument picks, case by case,
 * between the rule text and a fixed exception note.
 */
package eu.renvirel.wtcd.minimanager.Shows;

import android.content.Context;
import android.widget.TextView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_Fine;

import java.util.Locale;
import java.util.TimeZone;

/**
 * An instance carries no state besides text, and only the String-only constructor sets it; the
 * other constructors return their results through arrays or views.
 */
public class Show_laws_by_fines {
    /**
     * For a case that fills both slots, the value is the violation, a period, a space, a CRLF,
     * then the note. It stays null after the TextView and String-array constructors, and also when
     * either collected part is null.
     */
    public String text = null;

    /**
     * Returns its result through the text field instead of views; the law and article parts are
     * collected but not used here.
     */
    public Show_laws_by_fines(Context context, Mtype_of_Fine showed_fine, int length){
        // Each slot starts as an empty string, not null, so any part the chosen case does not
        // assign stays empty. Several cases never assign violation, which leaves it empty here.
        String law[] ={""};
        String Article[] = {""};
        String violation[] = {""};
        String fine_note[] = {""};
        // The object created here is discarded; only its writes into the four arrays matter. A
        // null showed_fine makes the switch throw NullPointerException, which propagates out of
        // this constructor.
        new Show_laws_by_fines(context, showed_fine, length, law, Article, violation, fine_note);
        // Worked example: for FINE_SPENT_IN_ABROAD_OVER_THAN_4_WEEKS the violation slot stays
        // empty, so text becomes a period, a space, CRLF and then the note. For a fine type with
        // no case, both slots stay empty and text is just the period, space and CRLF.
        if (violation[0]!= null && fine_note[0]!=null)
            text = violation[0].concat(". \r\n") .concat(fine_note[0]);
    }

    /**
     * Any of the four views may be null and is then skipped, so a screen can show only the parts
     * it has a view for. Unlike the String-only constructor, this one never sets text.
     */
    public Show_laws_by_fines(Context context, Mtype_of_Fine showed_fine, int length, TextView law, TextView Article, TextView violation, TextView fine_note){
        // Slots start empty, so an unassigned part reaches setText as an empty string rather than
        // null.
        String set_law[] ={""};
        String set_Article[] = {""};
        String set_violation[] = {""};
        String set_fine_note[] = {""};
        // Same delegation as the String-only constructor: the temporary instance is discarded and
        // the arrays carry the results back.
        new Show_laws_by_fines(context, showed_fine, length, set_law, set_Article, set_violation, set_fine_note);

        // An empty part clears whatever the view showed before; for a fine type with no case, all
        // four non-null views are cleared.
        if (law!=null)law.setText(set_law[0]);
        if (Article!=null)Article.setText(set_Article[0]);
        if (violation!=null)violation.setText(set_violation[0]);
        if (fine_note!=null)fine_note.setText(set_fine_note[0]);
    }
    // length == 0 fills the note with the temporary country-specific exception instead of the legal text
    public Show_laws_by_fines(Context context, Mtype_of_Fine showed_fine, int length, String law[], String Article[], String violation[], String fine_note[]){
        // Every case writes index 0, so each array must be non-null with at least one element. A
        // value passed in survives only when the matched case does not assign that slot, and with
        // no default branch an unlisted fine type leaves all four slots as passed. Resource ids
        // come from two R classes: the imported one for law, article and most note text, and the
        // fully qualified one from the other library package for violations and some notes,
        // because the simple name R is already bound to the import.
        switch (showed_fine){
            // The first two cases share the same article, the same length test and the same
            // two-paragraph note, separated by a blank line (two CRLFs); they differ only in the
            // violation string.
            case Fine_daydriving_9:
                // The law label is a literal, not a resource, so it reads the same in every
                // locale.
                law[0]="561/2006";
                // Article labels are built as the article resource, one space, then a paragraph
                // part; here that is Article_6 followed by the a1 resource.
                Article[0] =context.getString(R.string.Article_6).concat(" ").concat(context.getString(R.string.a1));
                // Violation text comes from the fully qualified R class, not the imported one, so
                // the id must exist in that library's resources.
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Exceed_daily_driving_time_of_9h_if_possibilities_to_extend_to_10h_not_allowed);
                // Any non-zero length, including a negative one, selects the rule text; only
                // exactly zero selects the exception note below.
                if (length!=0) {
                    fine_note[0] = context.getString(R.string.The_daily_driving_time_shall_not_exceed_nine_hours).concat("\r\n\r\n").concat(context.getString(R.string.However_the_daily_driving_time_may_be_extended_to_at_most_10_hours_not_more_than_twice_during_the_week));
                } else {
                    // The exception note has three blocks separated by blank lines. First comes
                    // the Temporary_country_specific_exeption resource. Next is a range of two
                    // CAccessories.ToCalendar values built from fixed arguments, each formatted by
                    // DatetoyyyyMMdd_short and joined by a hyphen. Last is the Non_infringement
                    // resource. Formatting uses the default Locale and TimeZone at call time, so
                    // the same fine renders differently after those defaults change.
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                // Each case ends in break; without it control would fall into the next case and
                // overwrite all four slots with that case's text.
                break;
            case Fine_daydriving_10:
                law[0]="561/2006";
                Article[0] =context.getString(R.string.Article_6).concat(" ").concat(context.getString(R.string.a1));
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Exceed_extended_daily_driving_time_of_10h_if_extension_allowed);
                // Both the rule note and the exception note match the 9-hour case word for word,
                // so the two fine types are told apart only by their violation line.
                if (length!=0) {
                    fine_note[0] = context.getString(R.string.The_daily_driving_time_shall_not_exceed_nine_hours).concat("\r\n\r\n").concat(context.getString(R.string.However_the_daily_driving_time_may_be_extended_to_at_most_10_hours_not_more_than_twice_during_the_week));
                } else {
                    // This exception expression is written out again in each case rather than
                    // shared, so a change to its wording or date range has to be repeated in every
                    // case that builds it.
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;

            // The two weekly driving cases cite Article_6 with the a2 paragraph here and a3 in the
            // next case, and each note is a single resource with no paragraph marker before it.
            case Fine_weekdriving_one:
                law[0]="561/2006";
                Article[0] =context.getString(R.string.Article_6).concat(" ").concat(context.getString(R.string.a2));
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Exceed_weekly_driving_time);
                if (length!=0) {
                    // Exactly one resource sentence; no CRLF or heading is added before or after
                    // it.
                    fine_note[0] = context.getString(R.string.The_weekly_driving_time_shall_not_exceed_56_hours_and_shall_not_result_in_the_maximum_weekly_working_time_laid_down_in_Directive_2002_15_EC_being_exceeded);
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;
            // Differs from the previous case in the article paragraph, the violation and the
            // one-sentence note.
            case Fine_weekdriving_two:
                law[0]="561/2006";
                Article[0] =context.getString(R.string.Article_6).concat(" ").concat(context.getString(R.string.a3));
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Exceed_maximum_total_driving_time_during_2_consecutive_weeks);
                if (length!=0) {
                    // Again a single sentence resource, so the rule and exception variants differ
                    // only in this line versus the three-block exception note.
                    fine_note[0] = context.getString(R.string.The_total_accumulated_driving_time_during_any_two_consecutive_weeks_shall_not_exceed_90_hours);
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;
            // This case and the two that follow share one long note built from markers and rule
            // sentences joined by single CRLFs.
            case Fine_dailyrest_normal:
                law[0] = "561/2006";
                // Only the article resource is used here, with no paragraph suffix, while the
                // reduced and divided rest cases append the literal 2.,3.,4. after a space.
                Article[0] =context.getString(R.string.Article_8);
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Insufficient_daily_rest_period_of_less_than_11h_if_reduced_daily_rest_period_not_allowed);
                if (length!=0) {
                    // The pieces are joined in this order, each on its own line. First the a2
                    // marker, then the 24-hour rule and the reduced-rest definition. Next the a3
                    // marker and the extension sentence. Last the a4 marker and the
                    // three-reductions limit.
                    fine_note[0] =context.getString(R.string.a2) .concat("\r\n") .concat( context.getString(R.string.Within_each_period_of_24_hours_after_the_end_of_the_previous_daily_rest_period_or_weekly_rest_period_a_driver_shall_have_taken_a_new_daily_rest_period)).concat("\r\n") .concat( context.getString(R.string.If_the_portion_of_the_daily_rest_period_which_falls_within_that_24_hour_period_is_at_least_nine_hours_but_less_than_11_hours_then_the_daily_rest_period_in_question_shall_be_regarded_as_a_reduced_daily_rest_period)).concat("\r\n") .concat(context.getString(R.string.a3)).concat("\r\n") .concat( context.getString(R.string.A_daily_rest_period_may_be_extended_to_make_a_regular_weekly_rest_period_or_a_reduced_weekly_rest_period)).concat("\r\n") .concat(context.getString(R.string.a4)).concat("\r\n") .concat( context.getString(R.string.A_driver_may_have_at_most_three_reduced_daily_rest_periods_between_any_two_weekly_rest_periods));
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;

            // Same note chain as the normal daily rest case except for its first marker; article
            // and violation differ.
            case Fine_dailyrest_reduced:
                law[0] = "561/2006";
                // The paragraph list 2.,3.,4. is a literal appended after one space, so it is
                // never translated. For example, the article shows the Article_8 text, a space,
                // then 2.,3.,4.
                Article[0] =context.getString(R.string.Article_8).concat(" ").concat("2.,3.,4.");
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Insufficient_reduced_daily_rest_period_of_less_than_9h_if_reduce_allowed);
                if (length!=0) {
                    // The chain opens with the literal 2. instead of the a2 resource used by the
                    // normal and divided cases; every later piece is the same.
                    fine_note[0] ="2." .concat("\r\n") .concat( context.getString(R.string.Within_each_period_of_24_hours_after_the_end_of_the_previous_daily_rest_period_or_weekly_rest_period_a_driver_shall_have_taken_a_new_daily_rest_period)).concat("\r\n") .concat( context.getString(R.string.If_the_portion_of_the_daily_rest_period_which_falls_within_that_24_hour_period_is_at_least_nine_hours_but_less_than_11_hours_then_the_daily_rest_period_in_question_shall_be_regarded_as_a_reduced_daily_rest_period)).concat("\r\n") .concat(context.getString(R.string.a3)).concat("\r\n") .concat( context.getString(R.string.A_daily_rest_period_may_be_extended_to_make_a_regular_weekly_rest_period_or_a_reduced_weekly_rest_period)).concat("\r\n") .concat(context.getString(R.string.a4)).concat("\r\n") .concat( context.getString(R.string.A_driver_may_have_at_most_three_reduced_daily_rest_periods_between_any_two_weekly_rest_periods));
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;

            // Article text matches the reduced case exactly; the two differ in the violation and
            // in the first marker of the note.
            case Fine_dailyrest_divided:
                law[0] = "561/2006";
                Article[0] =context.getString(R.string.Article_8).concat(" ").concat("2.,3.,4.");
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Insufficient_split_daily_rest_period_of_less_than_3h_9h);
                if (length!=0) {
                    // Starts with the a2 resource like the normal daily rest case, so these two
                    // notes are identical.
                    fine_note[0] =context.getString(R.string.a2) .concat("\r\n") .concat( context.getString(R.string.Within_each_period_of_24_hours_after_the_end_of_the_previous_daily_rest_period_or_weekly_rest_period_a_driver_shall_have_taken_a_new_daily_rest_period)).concat("\r\n") .concat( context.getString(R.string.If_the_portion_of_the_daily_rest_period_which_falls_within_that_24_hour_period_is_at_least_nine_hours_but_less_than_11_hours_then_the_daily_rest_period_in_question_shall_be_regarded_as_a_reduced_daily_rest_period)).concat("\r\n") .concat(context.getString(R.string.a3)).concat("\r\n") .concat( context.getString(R.string.A_daily_rest_period_may_be_extended_to_make_a_regular_weekly_rest_period_or_a_reduced_weekly_rest_period)).concat("\r\n") .concat(context.getString(R.string.a4)).concat("\r\n") .concat( context.getString(R.string.A_driver_may_have_at_most_three_reduced_daily_rest_periods_between_any_two_weekly_rest_periods));
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;

            // The multi-manning case points to paragraph 5 through a literal suffix rather than a
            // resource.
            case Fine_dailyrest_staff:
                law[0] = "561/2006";
                Article[0] =context.getString(R.string.Article_8).concat(" ").concat("5.");
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Insufficient_daily_rest_period_of_less_than_9h_for_multi_manning);
                if (length!=0) {
                    // The rule note is the literal 5., a CRLF, and the single derogation sentence.
                    fine_note[0] ="5." .concat("\r\n") .concat( context.getString(R.string.By_way_of_derogation_from_paragraph_2_within_30_hours_of_the_end_of_a_daily_or_weekly_rest_period_a_driver_engaged_in_multi_manning_must_have_taken_a_new_daily_rest_period_of_at_least_nine_hours));
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;

            // The three weekly rest cases share the article label Article_8 plus the literal 6.
            // and the same note; only the violation differs between them.
            case Fine_weeklyrest_reduced:
                law[0] = "561/2006";
                Article[0] =context.getString(R.string.Article_8).concat(" ").concat("6.");
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Insufficient_reduced_weekly_resting_period_of_less_than_24_h);
                if (length!=0) {
                    // Lines in order: the a6 marker, the two-week lead-in, the two-regular-rests
                    // option, the regular-plus-reduced option with its compensation rule, and the
                    // limit on starting after six 24-hour periods.
                    fine_note[0] =context.getString(R.string.a6) .concat("\r\n") .concat( context.getString(R.string.In_any_two_consecutive_weeks_a_driver_shall_take_at_least)).concat("\r\n") .concat( context.getString(R.string.two_regular_weekly_rest_periods_or)).concat("\r\n") .concat(context .getString(R.string.one_regular_weekly_rest_period_and_one_reduced_weekly_rest_period_of_at_least_24_hours_However_the_reduction_shall_be_compensated_by_an_equivalent_period_of_rest_taken_en_bloc_before_the_end_of_the_third_week_following_the_week_in_question)).concat("\r\n") .concat( context.getString(R.string.A_weekly_rest_period_shall_start_no_later_than_at_the_end_of_six_24_hour_periods_from_the_end_of_the_previous_weekly_rest_period));
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;

            // Same article and note as the reduced weekly rest case; only the violation resource
            // changes.
            case Fine_weeklyrest_normal:
                law[0] = "561/2006";
                Article[0] =context.getString(R.string.Article_8).concat(" ").concat("6.");
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Insufficient_weekly_resting_period_of_less_than_45_h_if_reduced_weekly_resting_period_not_allowed);
                if (length!=0) {
                    fine_note[0] =context.getString(R.string.a6) .concat("\r\n") .concat( context.getString(R.string.In_any_two_consecutive_weeks_a_driver_shall_take_at_least)).concat("\r\n") .concat( context.getString(R.string.two_regular_weekly_rest_periods_or)).concat("\r\n") .concat(context .getString(R.string.one_regular_weekly_rest_period_and_one_reduced_weekly_rest_period_of_at_least_24_hours_However_the_reduction_shall_be_compensated_by_an_equivalent_period_of_rest_taken_en_bloc_before_the_end_of_the_third_week_following_the_week_in_question)).concat("\r\n") .concat( context.getString(R.string.A_weekly_rest_period_shall_start_no_later_than_at_the_end_of_six_24_hour_periods_from_the_end_of_the_previous_weekly_rest_period));
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;

            // Third case with the 6. article and shared weekly rest note; the violation covers the
            // start limit rather than the rest length.
            case Fine_weeklyrest_start_over_144:
                law[0] = "561/2006";
                Article[0] =context.getString(R.string.Article_8).concat(" ").concat("6.");
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Exceeding_6_consecutive_24_hour_periods_following_the_previous_weekly_rest_period);
                if (length!=0) {
                    fine_note[0] =context.getString(R.string.a6) .concat("\r\n") .concat( context.getString(R.string.In_any_two_consecutive_weeks_a_driver_shall_take_at_least)).concat("\r\n") .concat( context.getString(R.string.two_regular_weekly_rest_periods_or)).concat("\r\n") .concat(context .getString(R.string.one_regular_weekly_rest_period_and_one_reduced_weekly_rest_period_of_at_least_24_hours_However_the_reduction_shall_be_compensated_by_an_equivalent_period_of_rest_taken_en_bloc_before_the_end_of_the_third_week_following_the_week_in_question)).concat("\r\n") .concat( context.getString(R.string.A_weekly_rest_period_shall_start_no_later_than_at_the_end_of_six_24_hour_periods_from_the_end_of_the_previous_weekly_rest_period));
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;

            // The two bus cases and Fine_break3h share one long note built from the a6a marker and
            // conditions (a) to (d).
            case Fine_bus_weeklyrest_start_over_288:
                law[0] = "561/2006";
                // The paragraph part of the article comes from the a6a resource here, while the
                // next case appends the literal 6a., so the two labels can read differently in a
                // translated build.
                Article[0] =context.getString(R.string.Article_8).concat(" ").concat(context.getString(R.string.a6a));
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Exceeding_12_consecutive_24_hour_periods_following_a_previous_regular_weekly_rest);
                if (length!=0) {
                    // The (i) and (ii) labels under condition (b) are literals padded with spaces:
                    // two spaces before each label, then four after (i) and six after (ii). Every
                    // other piece is a resource, joined by single CRLFs.
                    fine_note[0] =context.getString(R.string.a6a) .concat("\r\n") .concat( context.getString(R.string.By_way_of_derogation_from_paragraph_6_a_driver_engaged_in_a_single_occasional_service_of_international_carriage_of_passengers_as_defined_in_Regulation_EC_No_1073_2009_of_the_European_Parliament_and_of_the_Council_of_21_October_2009_on_common_rules_for_access_to_the_international_market_for_coach_and_bus_services_may_postpone_the_weekly_rest_period_for_up_to_12_consecutive_24_hour_periods_following_a_previous_regular_weekly_rest_period_provided_that)).concat("\r\n") .concat( context.getString(R.string._a_)).concat("\r\n") .concat(context .getString(R.string.the_service_lasts_at_least_24_consecutive_hours_in_a_Member_State_or_a_third_country_to_which_this_Regulation_applies_other_than_the_one_in_which_the_service_started)).concat("\r\n") .concat(context .getString(R.string._b_)).concat("\r\n") .concat(context .getString(R.string.the_driver_takes_after_the_use_of_the_derogation)).concat("\r\n") .concat( "  ").concat("(i)").concat("  ").concat("  ").concat( context.getString(R.string.either_two_regular_weekly_rest_periods_or)).concat("\r\n") .concat( "  ").concat("(ii)").concat("  ").concat("  ").concat("  ").concat( context.getString(R.string.one_regular_weekly_rest_period_and_one_reduced_weekly_rest_period_of_at_least_24_hours_However_the_reduction_shall_be_compensated_by_an_equivalent_period_of_rest_taken_en_bloc_before_the_end_of_the_third_week_following_the_end_of_the_derogation_period)).concat("\r\n") .concat( context.getString(R.string._c_)).concat("\r\n") .concat(context .getString(R.string.after_1_January_2014_the_vehicle_is_equipped_with_recording_equipment_in_accordance_with_the_requirements_of_Annex_IB_to_Regulation_EEC_No_3821_85_and)).concat("\r\n") .concat(context .getString(R.string._d_)).concat("\r\n") .concat( context.getString(R.string.after_1_January_2014_if_driving_during_the_period_from_22_00_to_06_00_the_vehicle_is_multi_manned_or_the_driving_period_referred_to_in_Article_7_is_reduced_to_three_hours));
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;
            // Uses the same note as the previous case but a different violation and a literal 6a.
            // article suffix.
            case Fine_bus_weeklyrest:
                law[0] = "561/2006";
                Article[0] =context.getString(R.string.Article_8).concat(" ").concat("6a.");
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Weekly_rest_period_taken_following_12_consecutive_24_hour_periods);
                if (length!=0) {
                    // Same chain as the previous case's note, so edits to one must be copied to
                    // the other and to Fine_break3h to keep them matching.
                    fine_note[0] =context.getString(R.string.a6a) .concat("\r\n") .concat( context.getString(R.string.By_way_of_derogation_from_paragraph_6_a_driver_engaged_in_a_single_occasional_service_of_international_carriage_of_passengers_as_defined_in_Regulation_EC_No_1073_2009_of_the_European_Parliament_and_of_the_Council_of_21_October_2009_on_common_rules_for_access_to_the_international_market_for_coach_and_bus_services_may_postpone_the_weekly_rest_period_for_up_to_12_consecutive_24_hour_periods_following_a_previous_regular_weekly_rest_period_provided_that)).concat("\r\n") .concat( context.getString(R.string._a_)).concat("\r\n") .concat(context .getString(R.string.the_service_lasts_at_least_24_consecutive_hours_in_a_Member_State_or_a_third_country_to_which_this_Regulation_applies_other_than_the_one_in_which_the_service_started)).concat("\r\n") .concat(context .getString(R.string._b_)).concat("\r\n") .concat(context .getString(R.string.the_driver_takes_after_the_use_of_the_derogation)).concat("\r\n") .concat( "  ").concat("(i)").concat("  ").concat("  ").concat( context.getString(R.string.either_two_regular_weekly_rest_periods_or)).concat("\r\n") .concat( "  ").concat("(ii)").concat("  ").concat("  ").concat("  ").concat( context.getString(R.string.one_regular_weekly_rest_period_and_one_reduced_weekly_rest_period_of_at_least_24_hours_However_the_reduction_shall_be_compensated_by_an_equivalent_period_of_rest_taken_en_bloc_before_the_end_of_the_third_week_following_the_end_of_the_derogation_period)).concat("\r\n") .concat( context.getString(R.string._c_)).concat("\r\n") .concat(context .getString(R.string.after_1_January_2014_the_vehicle_is_equipped_with_recording_equipment_in_accordance_with_the_requirements_of_Annex_IB_to_Regulation_EEC_No_3821_85_and)).concat("\r\n") .concat(context .getString(R.string._d_)).concat("\r\n") .concat( context.getString(R.string.after_1_January_2014_if_driving_during_the_period_from_22_00_to_06_00_the_vehicle_is_multi_manned_or_the_driving_period_referred_to_in_Article_7_is_reduced_to_three_hours));
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;

            // The working-time cases use the law label 15/2002 and cite Article_4, Article_5 or
            // Article_7 without a paragraph part.
            case Fine_weekly_worktime_48:
                law[0] = "15/2002";
                Article[0] =context.getString(R.string.Article_4);
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Exceeding_maximum_weekly_working_time_of_48h_if_possibilities_to_extend_to_60h_already_consumed);
                if (length!=0) {
                    // Item markers here are the literals (a) and (b), each on its own line before
                    // its sentence; the rest of the chain matches the next case.
                    fine_note[0] ="(a)" .concat("\r\n") .concat( context.getString(R.string.the_average_weekly_working_time_may_not_exceed_48_hours_The_maximum_weekly_working_time_may_be_extended_to_60_hours_only_if_over_four_months_an_average_of_48_hours_a_week_is_not_exceeded_The_fourth_and_fifth_subparagraphs_of_Article_6_1_of_Regulation_EEC_No_3820_85_or_where_necessary_the_fourth_subparagraph_of_Article_6_1_of_the_AETR_Agreement_shall_take_precedence_over_this_Directive_in_so_far_as_the_drivers_concerned_do_not_exceed_an_average_working_time_of_48_hours_a_week_over_four_months)).concat("\r\n")  .concat("(b)").concat("\r\n") .concat( context.getString(R.string.working_time_for_different_employers_is_the_sum_of_the_working_hours_The_employer_shall_ask_the_mobile_worker_concerned_in_writing_for_an_account_of_time_worked_for_another_employer_The_mobile_worker_shall_provide_such_information_in_writing));
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;
            // Same article and note body as the 48-hour case; the violation line is what separates
            // them.
            case Fine_weekly_worktime_60:
                law[0] = "15/2002";
                Article[0] =context.getString(R.string.Article_4);
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Exceeding_maximum_weekly_working_time_of_60h_if_no_derogation_under_Article_8_granted);
                if (length!=0) {
                    // Here the markers come from the _a_ and _b_ resources, so they follow the
                    // locale, while the previous case's literal markers do not.
                    fine_note[0] =context.getString(R.string._a_) .concat("\r\n") .concat( context.getString(R.string.the_average_weekly_working_time_may_not_exceed_48_hours_The_maximum_weekly_working_time_may_be_extended_to_60_hours_only_if_over_four_months_an_average_of_48_hours_a_week_is_not_exceeded_The_fourth_and_fifth_subparagraphs_of_Article_6_1_of_Regulation_EEC_No_3820_85_or_where_necessary_the_fourth_subparagraph_of_Article_6_1_of_the_AETR_Agreement_shall_take_precedence_over_this_Directive_in_so_far_as_the_drivers_concerned_do_not_exceed_an_average_working_time_of_48_hours_a_week_over_four_months)).concat("\r\n")  .concat(context.getString(R.string._b_)).concat("\r\n") .concat( context.getString(R.string.working_time_for_different_employers_is_the_sum_of_the_working_hours_The_employer_shall_ask_the_mobile_worker_concerned_in_writing_for_an_account_of_time_worked_for_another_employer_The_mobile_worker_shall_provide_such_information_in_writing));
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;

            // The two break cases share Article_5 and the same long first sentence, and differ in
            // violation, second marker and closing line.
            case Fine_work_time_6_9:
                law[0] = "15/2002";
                Article[0] =context.getString(R.string.Article_5);
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Insufficient_obligatory_break_taken_when_working_time_between_6_and_9_hours);
                if (length!=0) {
                    // The second marker is the _a2_ resource and the closing sentence is an inline
                    // literal, so that line is the same in every locale. The next case takes its
                    // marker from a2 and its closing sentence from a resource.
                    fine_note[0] =context.getString(R.string.a1) .concat("\r\n") .concat(context      .getString(R.string.Member_States_shall_take_the_measures_necessary_to_ensure_that_without_prejudice_to_the_level_of_protection_provided_by_Regulation_EEC_No_3820_85_or_failing_that_by_the_AETR_Agreement_persons_performing_mobile_road_transport_activities_without_prejudice_to_Article_2_1_in_no_circumstances_work_for_more_than_six_consecutive_hours_without_a_break_Working_time_shall_be_interrupted_by_a_break_of_at_least_30_minutes_if_working_hours_total_between_six_and_nine_hours_and_of_at_least_45_minutes_if_working_hours_total_more_than_nine_hours)).concat("\r\n") .concat( context.getString(R.string._a2_)).concat("\r\n") .concat("Breaks may be subdivided into periods of at least 15 minutes each.");
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;

            case Fine_worktime_over_9:
                law[0] = "15/2002";
                Article[0] =context.getString(R.string.Article_5);
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Insufficient_obligatory_break_taken_when_working_time_over_9_hours);
                if (length!=0) {
                    // Marker a2 and the closing sentence both come from resources here, joined by
                    // single CRLFs after the a1 marker and the main rule.
                    fine_note[0] =context.getString(R.string.a1) .concat("\r\n") .concat(context      .getString(R.string.Member_States_shall_take_the_measures_necessary_to_ensure_that_without_prejudice_to_the_level_of_protection_provided_by_Regulation_EEC_No_3820_85_or_failing_that_by_the_AETR_Agreement_persons_performing_mobile_road_transport_activities_without_prejudice_to_Article_2_1_in_no_circumstances_work_for_more_than_six_consecutive_hours_without_a_break_Working_time_shall_be_interrupted_by_a_break_of_at_least_30_minutes_if_working_hours_total_between_six_and_nine_hours_and_of_at_least_45_minutes_if_working_hours_total_more_than_nine_hours)).concat("\r\n") .concat(context.getString(R.string.a2)).concat("\r\n") .concat(context .getString(R.string.Breaks_may_be_subdivided_into_periods_of_at_least_15_minutes_each));
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;

            // Night work cites Article_7 under the 15/2002 label; the rule note is the literal 1.,
            // a CRLF and one sentence resource.
            case Fine_night_working:
                law[0] = "15/2002";
                Article[0] =context.getString(R.string.Article_7);
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Daily_working_time_in_each_24h_when_night_work_performed_if_no_derogation_under_Article_8_granted);
                if (length!=0) {
                    fine_note[0] ="1." .concat("\r\n") .concat( context.getString(R.string.if_night_work_is_performed_the_daily_working_time_does_not_exceed_ten_hours_in_each_24_period));
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;


            // Cites Article_8 alone; the rule note is the a8_ marker, a CRLF and one sentence
            // about sleeping in the vehicle.
            case RegularWeeklyRestInsideVehicle:
                law[0] = "561/2006";
                Article[0] =context.getString(R.string.Article_8);
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.regular_weekly_rest_was_spent_inside_the_vehicle);
                if (length!=0) {
                    fine_note[0] =context.getString(R.string.a8_) .concat("\r\n") .concat(context      .getString(R.string.Where_a_driver_chooses_to_do_this_daily_rest_periods_and_reduced_weekly_rest_periods_away_from_base_may_be_taken_in_a_vehicle_as_long_as_it_has_suitable_sleeping_facilities_for_each_driver_and_the_vehicle_is_stationary));
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;


            // The tachograph cases append a space to the law label, so that trailing space is part
            // of the text shown in a view or passed back through the array.
            case MissingHandwriting:
                law[0] = "165/2014" .concat(" ");
                // Article_34 followed by one space and the _a3_ resource.
                Article[0] =context.getString(R.string.Article_34).concat(" ").concat(context.getString(R.string._a3_));
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Not_using_manual_input_when_required);
                if (length!=0) {
                    // This note opens with the rule sentence rather than a marker, then lists the
                    // _a_ and _b_ alternatives on separate lines. It ends, after a blank line,
                    // with a separate sentence about forms.
                    fine_note[0] =context.getString(R.string.When_as_a_result_of_being_away_from_the_vehicle_a_driver_is_unable_to_use_the_tachograph_fitted_to_the_vehicle_the_periods_of_time_referred_to_in_points_ii_iii_and_iv_of_paragraph_5_b_shall) .concat("\r\n") .concat(context      .getString(R.string._a_)).concat("\r\n").concat(context      .getString(R.string.if_the_vehicle_is_fitted_with_an_analogue_tachograph_be_entered_on_the_record_sheet_either_manually_by_automatic_recording_or_other_means_legibly_and_without_dirtying_the_record_sheet_or)).concat("\r\n").concat(context      .getString(R.string._b_)).concat("\r\n").concat(context      .getString(R.string.if_the_vehicle_is_fitted_with_a_digital_tachograph_be_entered_onto_the_driver_card_using_the_manual_entry_facility_provided_for_in_the_tachograph)).concat("\r\n") .concat("\r\n") .concat( context.getString(R.string.Member_States_shall_not_impose_on_drivers_a_requirement_to_present_forms_attesting_to_their_activities_while_away_from_the_vehicle));
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;
            // Also appends a space to the law label, unlike the other 561/2006 cases.
            case Fine_break:
                law[0] = "561/2006" .concat(" ");
                Article[0] =context.getString(R.string.Article_7);
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Exceed_uninterrupted_driving_time_of_4_5_hours_before_taking_the_break);
                if (length!=0) {
                    // Two sentences separated by a blank line: the 45-minute break rule and its
                    // split alternative.
                    fine_note[0] =context.getString(R.string.After_a_driving_period_of_four_and_a_half_hours_a_driver_shall_take_an_uninterrupted_break_of_not_less_than_45_minutes_unless_he_takes_a_rest_period) .concat("\r\n\r\n").concat(context      .getString(R.string.This_break_may_be_replaced_by_a_break_of_at_least_15_minutes_followed_by_a_break_of_at_least_30_minutes_each_distributed_over_the_period_in_such_a_way_as_to_comply_with_the_provisions_of_the_first_paragraph));
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;

            // Shares the a6a-based note with the two bus cases; its article label matches
            // Fine_bus_weeklyrest_start_over_288, built from Article_8 and the a6a resource.
            case Fine_break3h:
                law[0] = "561/2006";
                Article[0] =context.getString(R.string.Article_8).concat(" ").concat(context.getString(R.string.a6a));
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Driving_period_between_22_00_and_6_00__of_more_than_3_hours_before_the_break_if_the_vehicle_is_not_multi_manned);
                if (length!=0) {
                    fine_note[0] =context.getString(R.string.a6a) .concat("\r\n") .concat(context      .getString(R.string.By_way_of_derogation_from_paragraph_6_a_driver_engaged_in_a_single_occasional_service_of_international_carriage_of_passengers_as_defined_in_Regulation_EC_No_1073_2009_of_the_European_Parliament_and_of_the_Council_of_21_October_2009_on_common_rules_for_access_to_the_international_market_for_coach_and_bus_services_may_postpone_the_weekly_rest_period_for_up_to_12_consecutive_24_hour_periods_following_a_previous_regular_weekly_rest_period_provided_that)).concat("\r\n") .concat( context.getString(R.string._a_)).concat("\r\n") .concat(context .getString(R.string.the_service_lasts_at_least_24_consecutive_hours_in_a_Member_State_or_a_third_country_to_which_this_Regulation_applies_other_than_the_one_in_which_the_service_started)).concat("\r\n") .concat( context.getString(R.string._b_)).concat("\r\n") .concat(context .getString(R.string.the_driver_takes_after_the_use_of_the_derogation)).concat("\r\n") .concat(      "  ").concat("(i)").concat("  ").concat("  ").concat( context.getString(R.string.either_two_regular_weekly_rest_periods_or)).concat("\r\n") .concat(      "  ").concat("(ii)").concat("  ").concat("  ").concat("  ").concat( context.getString(R.string.one_regular_weekly_rest_period_and_one_reduced_weekly_rest_period_of_at_least_24_hours_However_the_reduction_shall_be_compensated_by_an_equivalent_period_of_rest_taken_en_bloc_before_the_end_of_the_third_week_following_the_end_of_the_derogation_period)).concat("\r\n") .concat( context.getString(R.string._c_)).concat("\r\n") .concat(context      .getString(R.string.after_1_January_2014_the_vehicle_is_equipped_with_recording_equipment_in_accordance_with_the_requirements_of_Annex_IB_to_Regulation_EEC_No_3821_85_and)).concat("\r\n") .concat( context.getString(R.string._d_)).concat("\r\n") .concat(context.getString(R.string.after_1_January_2014_if_driving_during_the_period_from_22_00_to_06_00_the_vehicle_is_multi_manned_or_the_driving_period_referred_to_in_Article_7_is_reduced_to_three_hours));
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;
            case Fine_missing_symbol_of_country:
                law[0] = "165/2014" .concat(" ");
                Article[0] =context.getString(R.string.Article_34).concat(" ").concat("7.");
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Symbol_of_country_not_entered_in_recording_equipment);
                // This case tests length >= 0 instead of length != 0, so zero yields the rule
                // text. The exception note below is reached only with a negative length.
                if (length>=0) {
                    fine_note[0] =context.getString(R.string.The_driver_shall_enter_in_the_digital_tachograph_the_symbols_of_the_countries_in_which_the_daily_working_period_started_and_finished_However_a_Member_State_may_require_drivers_of_vehicles_engaged_in_transport_operations_inside_its_territory_to_add_more_detailed_geographic_specifications_to_the_country_symbol_provided_that_the_Member_State_notified_those_detailed_geographic_specifications_to_the_Commission_before_1_April_1998);
                } else {
                    fine_note[0] = context.getString(R.string.Temporary_country_specific_exeption).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;
            // Same law, article and violation as the previous case; no length test is made.
            case Fine_missing_symbol_of_country_neighbourhood:
                law[0] = "165/2014" .concat(" ");
                Article[0] =context.getString(R.string.Article_34).concat(" ").concat("7.");
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Symbol_of_country_not_entered_in_recording_equipment);
                // The note is always this single resource, whatever length is passed.
                fine_note[0] =context.getString(R.string.from_2_february_2022_the_driver_shall_also_enter_the_symbol_of_the_country_that_the_driver_enters_after_crossing_a_border_of_a_member_state_at_the_beginning_of_the_driver_s_first_stop_in_that_member_state_that_first_stop_shall_be_made_at_the_nearest_possible_stopping_place_at_or_after_the_border_where_the_crossing_of_the_border_of_a_member_state_takes_place_on_a_ferry_or_train_the_driver_shall_enter_the_symbol_of_the_country_at_the_port_or_station_of_arrival);
                break;

            // This case and all the ones up to the last seven never set violation and ignore
            // length. The violation slot therefore keeps whatever the caller put there, which is
            // an empty string from the two other constructors.
            case FINE_SPENT_IN_ABROAD_OVER_THAN_4_WEEKS:
                law[0] = "561/2006";
                // Article_8 followed by a single space and no paragraph part.
                Article[0] =context.getString(R.string.Article_8).concat(" ");
                // The note is read through the context held on MSettings, not the context
                // parameter, so it follows that field's locale. If the field is null when this
                // case runs, the call throws NullPointerException.
                fine_note[0] =MSettings. context      .getString(R.string._8a_Transport_undertakings_shall_organise_the_work_of_drivers_in_such_a_way_that_the_drivers_are_able_to_return_to_the_employer_s_operational_centre_where_the_driver_is_normally_based_and_where_the_driver_s_weekly_rest_period_begins_in_the_Member_State_of_the_employer_s_establishment_or_to_return_to_the_drivers_place_of_residence_within_each_period_of_four_consecutive_weeks_in_order_to_spend_at_least_one_regular_weekly_rest_period_or_a_weekly_rest_period_of_more_than_45_hours_taken_in_compensation_for_reduced_weekly_rest_period_);
                break;
            // Same pattern as the previous case: law and article are set, violation is left
            // untouched and length is ignored.
            case Fine_be_take_in_a_vehicle:
                law[0] = "561/2006";
                Article[0] =context.getString(R.string.Article_8).concat(" ").concat("(8)");
                // Also looked up through MSettings.context, but from the fully qualified R class
                // rather than the imported one.
                fine_note[0] =MSettings. context      .getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string._8_The_regular_weekly_rest_periods_and_any_weekly_rest_period_of_more_than_45_hours_taken_in_compensation_for_previous_reduced_weekly_rest_periods_shall_not_be_taken_in_a_vehicle_They_shall_be_taken_in_suitable_gender_friendly_accommodation_with_adequate_sleeping_and_sanitary_facilities_);
                break;
            // The three daily-driving labels fall through to one shared body, so all three produce
            // identical output; the two weekly labels below do the same.
            case Fine_exceptional_circumstances_dailydriving_10:
            case Fine_exceptional_circumstances_dailydriving_11:
            case Fine_exceptional_circumstances_dailydriving_12:
                law[0] = "561/2006";
                Article[0] =context.getString(R.string.Article_12);
                // The leading empty-string concat adds nothing. The note is the one-hour sentence,
                // a CRLF, then the two-hour sentence, both read through MSettings.context.
                fine_note[0] = "" .concat(MSettings. context      .getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Provided_that_road_safety_is_not_thereby_jeopardised_in_exceptional_circumstances_the_driver_may_also_depart_from_Article_6_1_and_2_and_Article_8_2_by_exceeding_the_daily_and_weekly_driving_time_by_up_to_one_hour_in_order_to_reach_the_employer_s_operational_centre_or_the_driver_s_place_of_residence_to_take_a_weekly_rest_period)) .concat("\r\n") .concat(MSettings .context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Under_the_same_conditions_the_driver_may_exceed_the_daily_and_weekly_driving_time_by_up_to_two_hours_provided_that_an_uninterrupted_break_of_30_minutes_was_taken_immediately_prior_to_the_additional_driving_in_order_to_reach_the_employer_s_operational_centre_or_the_driver_s_place_of_residence_for_taking_a_regular_weekly_rest_period_));
                break;
            // Two more labels sharing one body.
            case Fine_exceptional_circumstances_weeklydriving_1:
            case Fine_exceptional_circumstances_weeklydriving_2:
                law[0] = "561/2006";
                Article[0] =context.getString(R.string.Article_12);
                // This body is a copy of the daily group's, so the weekly and daily exceptional
                // cases yield the same article and note.
                fine_note[0] = "" .concat(MSettings. context      .getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Provided_that_road_safety_is_not_thereby_jeopardised_in_exceptional_circumstances_the_driver_may_also_depart_from_Article_6_1_and_2_and_Article_8_2_by_exceeding_the_daily_and_weekly_driving_time_by_up_to_one_hour_in_order_to_reach_the_employer_s_operational_centre_or_the_driver_s_place_of_residence_to_take_a_weekly_rest_period)) .concat("\r\n") .concat(MSettings .context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Under_the_same_conditions_the_driver_may_exceed_the_daily_and_weekly_driving_time_by_up_to_two_hours_provided_that_an_uninterrupted_break_of_30_minutes_was_taken_immediately_prior_to_the_additional_driving_in_order_to_reach_the_employer_s_operational_centre_or_the_driver_s_place_of_residence_for_taking_a_regular_weekly_rest_period_));
                break;

            // The last seven cases repeat the law, article and violation of the matching fine
            // types above. They prefix both note variants with the
            // If_the_exceptional_circumstance_is_not_met resource and a single CRLF.
            case original_fine_daydriving_9:
                law[0]="561/2006";
                Article[0] =context.getString(R.string.Article_6).concat(" ").concat(context.getString(R.string.a1));
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Exceed_daily_driving_time_of_9h_if_possibilities_to_extend_to_10h_not_allowed);
                if (length!=0) {
                    // Rule variant: prefix line, CRLF, nine-hour sentence, blank line, ten-hour
                    // extension sentence.
                    fine_note[0] = context.getString(R.string.If_the_exceptional_circumstance_is_not_met_because_the_driver_cannot_prove_the_exceptional_circumstance_or_the_driver_did_not_start_his_weekly_rest_period_at_his_place_of_residence_or_at_the_premises_of_the_company).concat("\r\n").concat(context.getString(R.string.The_daily_driving_time_shall_not_exceed_nine_hours)) .concat("\r\n\r\n").concat(context.getString(R.string.However_the_daily_driving_time_may_be_extended_to_at_most_10_hours_not_more_than_twice_during_the_week));
                } else {
                    // Unlike the earlier exception notes, the prefix line and one CRLF come before
                    // Temporary_country_specific_exeption; the date range and Non_infringement
                    // then follow as in those notes.
                    fine_note[0] = context.getString(R.string.If_the_exceptional_circumstance_is_not_met_because_the_driver_cannot_prove_the_exceptional_circumstance_or_the_driver_did_not_start_his_weekly_rest_period_at_his_place_of_residence_or_at_the_premises_of_the_company).concat("\r\n").concat(context.getString(R.string.Temporary_country_specific_exeption)).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;
            // Same two note variants as the previous case, with the violation for the 10-hour
            // limit.
            case original_fine_daydriving_10:
                law[0]="561/2006";
                Article[0] =context.getString(R.string.Article_6).concat(" ").concat(context.getString(R.string.a1));
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Exceed_extended_daily_driving_time_of_10h_if_extension_allowed);
                if (length!=0) {
                    fine_note[0] = context.getString(R.string.If_the_exceptional_circumstance_is_not_met_because_the_driver_cannot_prove_the_exceptional_circumstance_or_the_driver_did_not_start_his_weekly_rest_period_at_his_place_of_residence_or_at_the_premises_of_the_company).concat("\r\n").concat(context.getString(R.string.The_daily_driving_time_shall_not_exceed_nine_hours)) .concat("\r\n\r\n").concat(context.getString(R.string.However_the_daily_driving_time_may_be_extended_to_at_most_10_hours_not_more_than_twice_during_the_week));
                } else {
                    fine_note[0] = context.getString(R.string.If_the_exceptional_circumstance_is_not_met_because_the_driver_cannot_prove_the_exceptional_circumstance_or_the_driver_did_not_start_his_weekly_rest_period_at_his_place_of_residence_or_at_the_premises_of_the_company).concat("\r\n").concat(context.getString(R.string.Temporary_country_specific_exeption)).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;

            // Weekly driving with the prefix; only the rule variant changes from the matching case
            // above, and the exception variant follows the prefixed pattern.
            case original_fine_weekdriving_one:
                law[0]="561/2006";
                Article[0] =context.getString(R.string.Article_6).concat(" ").concat(context.getString(R.string.a2));
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Exceed_weekly_driving_time);
                if (length!=0) {
                    // The "not met" line comes first, then the single weekly driving sentence.
                    fine_note[0] = context.getString(R.string.If_the_exceptional_circumstance_is_not_met_because_the_driver_cannot_prove_the_exceptional_circumstance_or_the_driver_did_not_start_his_weekly_rest_period_at_his_place_of_residence_or_at_the_premises_of_the_company).concat("\r\n").concat(context.getString(R.string.The_weekly_driving_time_shall_not_exceed_56_hours_and_shall_not_result_in_the_maximum_weekly_working_time_laid_down_in_Directive_2002_15_EC_being_exceeded));
                } else {
                    // The exception variant is again the prefixed form, with the same date
                    // formatting defaults as every other exception note.
                    fine_note[0] = context.getString(R.string.If_the_exceptional_circumstance_is_not_met_because_the_driver_cannot_prove_the_exceptional_circumstance_or_the_driver_did_not_start_his_weekly_rest_period_at_his_place_of_residence_or_at_the_premises_of_the_company).concat("\r\n").concat(context.getString(R.string.Temporary_country_specific_exeption)).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;

            // Daily rest with the prefix line placed before the a2 marker.
            case original_fine_dailyrest_normal:
                law[0] = "561/2006";
                Article[0] =context.getString(R.string.Article_8);
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Insufficient_daily_rest_period_of_less_than_11h_if_reduced_daily_rest_period_not_allowed);
                if (length!=0) {
                    // After the prefix and CRLF, the chain is the same a2-to-a4 sequence as the
                    // normal daily rest case.
                    fine_note[0] =context.getString(R.string.If_the_exceptional_circumstance_is_not_met_because_the_driver_cannot_prove_the_exceptional_circumstance_or_the_driver_did_not_start_his_weekly_rest_period_at_his_place_of_residence_or_at_the_premises_of_the_company) .concat("\r\n") .concat(context.getString(R.string.a2)).concat("\r\n") .concat(context.getString(R.string.Within_each_period_of_24_hours_after_the_end_of_the_previous_daily_rest_period_or_weekly_rest_period_a_driver_shall_have_taken_a_new_daily_rest_period)).concat("\r\n").concat(context.getString(R.string.If_the_portion_of_the_daily_rest_period_which_falls_within_that_24_hour_period_is_at_least_nine_hours_but_less_than_11_hours_then_the_daily_rest_period_in_question_shall_be_regarded_as_a_reduced_daily_rest_period)).concat("\r\n").concat(context.getString(R.string.a3)).concat("\r\n").concat(context.getString(R.string.A_daily_rest_period_may_be_extended_to_make_a_regular_weekly_rest_period_or_a_reduced_weekly_rest_period)).concat("\r\n").concat(context.getString(R.string.a4)).concat("\r\n").concat( context.getString(R.string.A_driver_may_have_at_most_three_reduced_daily_rest_periods_between_any_two_weekly_rest_periods));
                } else {
                    fine_note[0] = context.getString(R.string.If_the_exceptional_circumstance_is_not_met_because_the_driver_cannot_prove_the_exceptional_circumstance_or_the_driver_did_not_start_his_weekly_rest_period_at_his_place_of_residence_or_at_the_premises_of_the_company).concat("\r\n").concat(context.getString(R.string.Temporary_country_specific_exeption)).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;

            // Reduced daily rest with the prefix; the article keeps the literal 2.,3.,4. suffix.
            case original_fine_dailyrest_reduced:
                law[0] = "561/2006";
                Article[0] =context.getString(R.string.Article_8).concat(" ").concat("2.,3.,4.");
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Insufficient_reduced_daily_rest_period_of_less_than_9h_if_reduce_allowed);
                if (length!=0) {
                    // After the prefix comes the literal 2. marker, matching the unprefixed
                    // reduced rest case.
                    fine_note[0] =context.getString(R.string.If_the_exceptional_circumstance_is_not_met_because_the_driver_cannot_prove_the_exceptional_circumstance_or_the_driver_did_not_start_his_weekly_rest_period_at_his_place_of_residence_or_at_the_premises_of_the_company).concat("\r\n").concat("2.").concat("\r\n").concat( context.getString(R.string.Within_each_period_of_24_hours_after_the_end_of_the_previous_daily_rest_period_or_weekly_rest_period_a_driver_shall_have_taken_a_new_daily_rest_period)).concat("\r\n").concat( context.getString(R.string.If_the_portion_of_the_daily_rest_period_which_falls_within_that_24_hour_period_is_at_least_nine_hours_but_less_than_11_hours_then_the_daily_rest_period_in_question_shall_be_regarded_as_a_reduced_daily_rest_period)).concat("\r\n").concat(context.getString(R.string.a3)).concat("\r\n").concat(context.getString(R.string.A_daily_rest_period_may_be_extended_to_make_a_regular_weekly_rest_period_or_a_reduced_weekly_rest_period)).concat("\r\n").concat(context.getString(R.string.a4)).concat("\r\n").concat(context.getString(R.string.A_driver_may_have_at_most_three_reduced_daily_rest_periods_between_any_two_weekly_rest_periods));
                } else {
                    fine_note[0] = context.getString(R.string.If_the_exceptional_circumstance_is_not_met_because_the_driver_cannot_prove_the_exceptional_circumstance_or_the_driver_did_not_start_his_weekly_rest_period_at_his_place_of_residence_or_at_the_premises_of_the_company).concat("\r\n").concat(context.getString(R.string.Temporary_country_specific_exeption)).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;

            // Divided daily rest with the prefix; article matches the reduced case.
            case original_fine_dailyrest_divided:
                law[0] = "561/2006";
                Article[0] =context.getString(R.string.Article_8).concat(" ").concat("2.,3.,4.");
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Insufficient_split_daily_rest_period_of_less_than_3h_9h);
                if (length!=0) {
                    // After the prefix, this uses the a2 resource marker, so it matches the
                    // prefixed normal daily rest note.
                    fine_note[0] =context.getString(R.string.If_the_exceptional_circumstance_is_not_met_because_the_driver_cannot_prove_the_exceptional_circumstance_or_the_driver_did_not_start_his_weekly_rest_period_at_his_place_of_residence_or_at_the_premises_of_the_company) .concat("\r\n").concat(context.getString(R.string.a2)).concat("\r\n") .concat(context.getString(R.string.Within_each_period_of_24_hours_after_the_end_of_the_previous_daily_rest_period_or_weekly_rest_period_a_driver_shall_have_taken_a_new_daily_rest_period)).concat("\r\n").concat(context.getString(R.string.If_the_portion_of_the_daily_rest_period_which_falls_within_that_24_hour_period_is_at_least_nine_hours_but_less_than_11_hours_then_the_daily_rest_period_in_question_shall_be_regarded_as_a_reduced_daily_rest_period)).concat("\r\n").concat(context.getString(R.string.a3)).concat("\r\n").concat(context.getString(R.string.A_daily_rest_period_may_be_extended_to_make_a_regular_weekly_rest_period_or_a_reduced_weekly_rest_period)).concat("\r\n").concat(context.getString(R.string.a4)).concat("\r\n").concat(context.getString(R.string.A_driver_may_have_at_most_three_reduced_daily_rest_periods_between_any_two_weekly_rest_periods));
                } else {
                    fine_note[0] = context.getString(R.string.If_the_exceptional_circumstance_is_not_met_because_the_driver_cannot_prove_the_exceptional_circumstance_or_the_driver_did_not_start_his_weekly_rest_period_at_his_place_of_residence_or_at_the_premises_of_the_company).concat("\r\n").concat(context.getString(R.string.Temporary_country_specific_exeption)).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                break;

            // Multi-manning case with the prefix; article again ends with the literal 5.
            case original_fine_dailyrest_staff:
                law[0] = "561/2006";
                Article[0] =context.getString(R.string.Article_8).concat(" ").concat("5.");
                violation[0] = context.getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Insufficient_daily_rest_period_of_less_than_9h_for_multi_manning);
                if (length!=0) {
                    // Prefix, CRLF, literal 5., CRLF, then the multi-manning derogation sentence.
                    fine_note[0] =context.getString(R.string.If_the_exceptional_circumstance_is_not_met_because_the_driver_cannot_prove_the_exceptional_circumstance_or_the_driver_did_not_start_his_weekly_rest_period_at_his_place_of_residence_or_at_the_premises_of_the_company) .concat("\r\n").concat("5.").concat("\r\n") .concat( context.getString(R.string.By_way_of_derogation_from_paragraph_2_within_30_hours_of_the_end_of_a_daily_or_weekly_rest_period_a_driver_engaged_in_multi_manning_must_have_taken_a_new_daily_rest_period_of_at_least_nine_hours));
                } else {
                    fine_note[0] = context.getString(R.string.If_the_exceptional_circumstance_is_not_met_because_the_driver_cannot_prove_the_exceptional_circumstance_or_the_driver_did_not_start_his_weekly_rest_period_at_his_place_of_residence_or_at_the_premises_of_the_company).concat("\r\n").concat(context.getString(R.string.Temporary_country_specific_exeption)).concat("\r\n\r\n").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 3, 1), Locale.getDefault(), TimeZone.getDefault()).concat("-").concat(CAccessories.DatetoyyyyMMdd_short(CAccessories.ToCalendar(2020, 5, 31),Locale.getDefault(), TimeZone.getDefault()))).concat("\r\n").concat("\r\n").concat(context.getString(R.string.Non_infringement));
                }
                // After the last case the constructor returns; the text field of an instance built
                // this way stays null.
                break;

        }
    }

}
