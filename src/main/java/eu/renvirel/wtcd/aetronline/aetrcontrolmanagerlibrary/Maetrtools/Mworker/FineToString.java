/*
 * Turns one fine record into a localized description and a category. The constructor switches on
 * the record's fine type and reads resource strings through the shared MSettings.context. It
 * appends a bracketed reference code and stores the text in Fine_Text, the category (Driving, Rest
 * or Work) in Type, and a flag in SpecialCase19. Several cases also read the record's fine value
 * or fine_level and then overwrite fine.fine on the passed-in object, so building a FineToString
 * changes the caller's MFineStr. MSettings.context must be set before any instance is built.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker;

import eu.renvirel.stygy.commonlibrary.Ctools.CToolUtc;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MFineStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

public class FineToString {
  /**
   * Fine_Text and Type stay null when the fine type matches no case, or when the dailydriving_11
   * case meets an overdriving statement other than one or two hours.
   */
  public String Fine_Text=null,Fine_Explanation=null;
  public String Type=null;
  public MFineStr fine;
  /**
   * Set to true only by the cases that test for a fine value of exactly 0; every other case leaves
   * it false whatever the value.
   */
  public Boolean SpecialCase19=false;

  /**
   * Keeps a reference to fine1 rather than a copy, so the assignments to fine.fine further down
   * are seen by whoever else holds the record.
   */
  public FineToString(MFineStr fine1) {
    fine = fine1;
    // Switching on a null Fine_type throws NullPointerException, as any enum switch in Java does.
    switch (fine.Fine_type) {
      case Fine_break: {
        Fine_Text = MSettings.context.getString( R.string.Exceed_uninterrupted_driving_time_of_4_5_hours_before_taking_the_break)+" [561-7]";
        // A fine value of 0 marks the record through SpecialCase19; the text itself is the same
        // either way.
        if (fine.fine==0) SpecialCase19=true;
        Type="Driving";
        break;
      }
      case Fine_break3h: {
        Fine_Text = MSettings.context.getString( R.string.Driving_period_between_22_00_and_6_00__of_more_than_3_hours_before_the_break_if_the_vehicle_is_not_multi_manned) +" [561-8-6a-d]";
        Type="Driving";
        break;
      }
      case Fine_daydriving_9: {
        Fine_Text = MSettings.context.getString( R.string.Exceed_daily_driving_time_of_9h_if_possibilities_to_extend_to_10h_not_allowed)+" [561-6-1/9]";
        if (fine.fine==0) SpecialCase19=true;
        Type="Driving";
        // A large fine value selects the text for the severe excess
        String tt=MSettings.context.getString( R.string.Exceed_daily_driving_time_of_9h_by_50_or_more_without_taking_a_break_or_without_any_rest_of_at_least_4_5_hours)+" [561-6-1/9]";
        if (fine.fine>=300000) Fine_Text = tt;
        break;
      }
      case Fine_daydriving_10: {
        Fine_Text =MSettings.context.getString( R.string.Exceed_extended_daily_driving_time_of_10h_if_extension_allowed)+" [561-6-1/10]";
        if (fine.fine==0) SpecialCase19=true;
        Type="Driving";
        // Same pattern as the 9-hour case: the longer text is prepared first and replaces the base
        // text only when fine.fine reaches 300000; at 299999 the base text stays.
        String tt= MSettings.context.getString(R.string.Exceed_daily_driving_time_of_10h_by_50_or_more_without_taking_a_break_of_or_without_any_rest_of_at_least_4_5_hours)+" [561-6-1/9]";
        if (fine.fine>=300000) Fine_Text = tt;
        break;
      }
      case Fine_weekdriving_one: {
        Fine_Text = MSettings.context.getString( R.string.Exceed_weekly_driving_time)+" [561-6-2]";
        Type="Driving";
        if (fine.fine==0) SpecialCase19=true;
        // Worked case: fine 300000 gives the "by 25 or more" text with SpecialCase19 false, while
        // fine 0 keeps the base text and sets SpecialCase19 to true.
        String tt= MSettings.context.getString(R.string.Exceed_weekly_driving_time_by_25_or_more)+" [561-6-2]";
        if (fine.fine>=300000) Fine_Text = tt;
        break;
      }
      case Fine_weekdriving_two: {
        Fine_Text = MSettings.context.getString( R.string.Exceed_maximum_total_driving_time_during_2_consecutive_weeks)+" [561-6-3]";
        Type="Driving";
        if (fine.fine==0) SpecialCase19=true;
        String tt= MSettings.context.getString(R.string.Exceed_maximum_total_driving_time_during_2_consecutive_weeks_by_25_or_more)+" [561-6-3]";
        if (fine.fine>=300000) Fine_Text = tt;
        break;
      }
      case Fine_dailyrest_normal: {
        Fine_Text = MSettings.context.getString( R.string.Insufficient_daily_rest_period_of_less_than_11h_if_reduced_daily_rest_period_not_allowed)+" [561-8-2/11]";
        if (fine.fine==0) SpecialCase19=true;
        Type="Rest";
        break;
      }

      // Unlike the normal daily rest case, this one and the next two rest cases never touch
      // SpecialCase19, so it stays false even for a fine value of 0.
      case Fine_dailyrest_reduced: {
        Fine_Text = MSettings.context.getString( R.string.Insufficient_reduced_daily_rest_period_of_less_than_9h_if_reduce_allowed)+" [561-8-2/9]";
        Type="Rest";
        break;
      }
      case Fine_dailyrest_divided: {
        Fine_Text = MSettings.context.getString( R.string.Insufficient_split_daily_rest_period_of_less_than_3h_9h) +" [561-8-2/9 divided]";
        Type="Rest";
        break;
      }
      case Fine_dailyrest_staff: {
        Fine_Text = MSettings.context.getString( R.string.Insufficient_daily_rest_period_of_less_than_9h_for_multi_manning)+" [561-8-2/9 divided]";
        Type="Rest";
        break;
      }
      case Fine_weeklyrest_reduced: {
        Fine_Text = MSettings.context.getString( R.string.Insufficient_reduced_weekly_resting_period_of_less_than_24_h)+" [561-8-6/24]";
        if (fine.fine==0) SpecialCase19=true;
        Type="Rest";
        break;
      }
      case Fine_weeklyrest_normal: {
        Fine_Text = MSettings.context.getString( R.string.Insufficient_weekly_resting_period_of_less_than_45_h_if_reduced_weekly_resting_period_not_allowed)+ " [561-8-6/45]";
        if (fine.fine==0) SpecialCase19=true;
        Type="Rest";
        break;
      }
      case Fine_weeklyrest_start_over_144: {
        String tt=MSettings.context.getString( R.string.Exceeding_6_consecutive_24_hour_periods_following_the_previous_weekly_rest_period);
        Fine_Text = tt+" [561-8-6]";
        if (fine.fine==0) SpecialCase19=true;
        Type="Rest";
        break;
      }
      // The bus weekly rest cases, like the working-time cases below, set only text and Type and
      // leave fine.fine and SpecialCase19 as they were.
      case Fine_bus_weeklyrest_start_over_288: {
        String tt=MSettings.context.getString( R.string.Exceeding_12_consecutive_24_hour_periods_following_a_previous_regular_weekly_rest);
        Fine_Text = tt+" [561-8-6a]";
        Type="Rest";
        break;
      }
      case Fine_bus_weeklyrest: {
        String tt=MSettings.context.getString( R.string.Weekly_rest_period_taken_following_12_consecutive_24_hour_periods);
        Fine_Text = tt+" [561-8-6a/69]";
        Type="Rest";
        break;
      }
      // The working-time cases are the only ones tagged Work.
      case Fine_weekly_worktime_48: {
        String tt=MSettings.context.getString( R.string.Exceeding_maximum_weekly_working_time_of_48h_if_possibilities_to_extend_to_60h_already_consumed);
        Fine_Text= tt+" [2002-15-4]";
        Type="Work";
        break;
      }
      case Fine_weekly_worktime_60: {
        String tt=MSettings.context.getString(R.string.Exceeding_maximum_weekly_working_time_of_60h_if_no_derogation_under_Article_8_granted);
        Fine_Text = tt+" [2002-15-4]";
        Type="Work";
        break;
      }
      case Fine_work_time_6_9: {
        String tt=MSettings.context.getString(R.string.Insufficient_obligatory_break_taken_when_working_time_between_6_and_9_hours);
        Fine_Text = tt+" [2002-15-5-1]";
        Type="Work";
        break;
      }
      case Fine_worktime_over_9: {
        String tt=MSettings.context.getString(R.string.Insufficient_obligatory_break_taken_when_working_time_over_9_hours);
        Fine_Text = tt+" [2002-15-5-1]";
        Type="Work";
        break;
      }
      case Fine_night_working: {
        String tt=MSettings.context.getString(R.string.Daily_working_time_in_each_24h_when_night_work_performed_if_no_derogation_under_Article_8_granted);
        Fine_Text = tt+" [2002-15-7-1]";
        Type="Work";
        break;
      }
      case FINE_SPENT_IN_ABROAD_OVER_THAN_4_WEEKS: {
        String tt=MSettings.context.getString(R.string._8a__Transport_undertakings_shall_organise_the_work_of_drivers_in_such_a_way_that_the_drivers_are_able_to_return_to_the_employer_s_operational_centre_where_the_driver_is_normally_based_and_where_the_driver_s_weekly_rest_period_begins_in_the_Member_State_of_the_employer_s_establishment_or_to_return_to_the_drivers_place_of_residence_within_each_period_of_four_consecutive_weeks_in_order_to_spend_at_least_one_regular_weekly_rest_period_or_a_weekly_rest_period_of_more_than_45_hours_taken_in_compensation_for_reduced_weekly_rest_period_);
        Fine_Text = tt+" [561-8-8a]";
        // The record's fine value is replaced with the fixed value 6, whatever it held before; the
        // vehicle-rest case below does the same.
        fine.fine=6;
        Type="Rest";
        break;
      }
      case Fine_be_take_in_a_vehicle: {
        String tt=MSettings.context.getString(R.string._8_The_regular_weekly_rest_periods_and_any_weekly_rest_period_of_more_than_45_hours_taken_in_compensation_for_previous_reduced_weekly_rest_periods_shall_not_be_taken_in_a_vehicle_They_shall_be_taken_in_suitable_gender_friendly_accommodation_with_adequate_sleeping_and_sanitary_facilities_);
        Fine_Text =  tt+" [561-8-8]";
        fine.fine=6;
        Type="Rest";
        break;
      }
      // Shares the reference code with the previous case but, unlike it, keeps the record's fine
      // value unchanged.
      case RegularWeeklyRestInsideVehicle: {
        String tt=MSettings.context.getString(R.string.regular_weekly_rest_was_spent_inside_the_vehicle);
        Fine_Text =   tt+" [561-8-8]";
        Type="Rest";
        break;
      }
      case MissingHandwriting: {
        // Two resource strings are joined: the violation text with its code, then a space and a
        // second note string after it.
        Fine_Text = MSettings.context.getString( R.string.Not_using_manual_input_when_required)+" [2014-165-34-3] "+MSettings.context.getString(R.string.Prepare_a_note_you_can_reduce_the_penalty);
        Type="Rest";
        break;
      }
      case Fine_missing_symbol_of_country: {
        Fine_Text = MSettings.context.getString(R.string.Symbol_of_country_not_entered_in_recording_equipment)+" [2014-165-34-7]";
        // Fixed fine value 1, the same value the neighbourhood variant below assigns.
        fine.fine=1;
        Type="Rest";
        break;
      }
      // Builds a chain of country names from WarningSecond, a ';'-separated list of numeric codes,
      // and puts it in front of the border-crossing text; for "13;40" the prefix is the name for
      // 13, then " >> ? >> ", then the name for 40.
      case Fine_missing_symbol_of_country_neighbourhood: {
        String country="";
        String warning;
        if (fine.WarningSecond!=null) {
          warning = fine.WarningSecond;
          String[] codes=warning.split(";");
          if (codes!=null) {
            for (int i = 0; i < codes.length; i++) {
              // Unparsable entries fall back to country code 24
              byte countryCode = 24;
              try {
                // The int is cast to byte, so values outside -128..127 wrap before the name
                // lookup; 200 becomes -56.
                countryCode = (byte) Integer.valueOf(codes[i]).intValue();
              } catch (Exception ex) {
              }
              // The separator is added only once country already holds non-blank text, so the
              // first name has none in front of it.
              if (!country.trim().equals(""))
                country += " >> ? >> ";
              country += CToolUtc.Get_Country_name_Codae2(MSettings.context, countryCode);
            }
          }
        }
        // With WarningSecond null nothing is collected, so the text carries no country prefix.
        if (country.trim().equals(""))
          Fine_Text = MSettings.context.getString(R.string.Symbol_of_country_not_entered_in_recording_equipment_when_crossing_a_border) + ". [2014-165-34-7/N]";
        else
          Fine_Text = country + " " + MSettings.context.getString(R.string.Symbol_of_country_not_entered_in_recording_equipment_when_crossing_a_border) + ". [2014-165-34-7/N]";
        fine.fine=1;
        Type="Rest";
        break;
      }
      // This case and original_fine_dailyrest_normal set a flat fine value of 10; the other
      // exceptional-circumstances and original_fine cases add 10 to fine_level instead, so
      // fine_level 3 gives 13.
      case Fine_exceptional_circumstances_weeklydriving_1: {
        String tt=MSettings.context.getString(R.string.Exceeding_the_cumulative_weekly_driving_time_if_an_extension_of_1_hour_is_required_to_reach_the_permitted_employer_s_centre_of_operations_or_the_driver_s_place_of_residence);
        Fine_Text =  tt+" [561-12-2/56/1h]";
        Type="Driving";
        fine.fine=10;
        break;
      }
      case Fine_exceptional_circumstances_weeklydriving_2: {
        String tt=MSettings.context.getString(R.string.Exceeding_the_cumulative_weekly_driving_time_if_an_extension_of_2_hours_is_allowed_in_order_to_reach_the_employer_s_operating_centre_or_the_driver_s_place_of_residence);
        Fine_Text =  tt+" [561-12-2/56/2h]";
        Type="Driving";
        fine.fine=fine.fine_level+10;
        break;
      }

      case Fine_exceptional_circumstances_dailydriving_10: {
        String tt=MSettings.context.getString(R.string.Exceeding_a_daily_driving_time_of_10_hours_where_a_1_hour_extension_of_the_daily_driving_time_of_9_hours_is_allowed_in_order_to_reach_the_employer_s_centre_of_operations_or_the_driver_s__place_of_residence);
        Fine_Text =  tt+" [561-12-2/9/1h]";
        Type="Driving";
        fine.fine=fine.fine_level+10;
        break;
      }
      case Fine_exceptional_circumstances_dailydriving_11: {
        // fine.fine is set before the inner switch, so it changes even when the overdriving
        // statement matches neither case and the text stays null.
        fine.fine=fine.fine_level+10;
        switch (fine.overdrivingstatement){
          case one_hour_overdriving: {
            // Reuses the 10-hour extension text from the dailydriving_10 case, but with a
            // different reference code.
            String tt = MSettings.context.getString(R.string.Exceeding_a_daily_driving_time_of_10_hours_where_a_1_hour_extension_of_the_daily_driving_time_of_9_hours_is_allowed_in_order_to_reach_the_employer_s_centre_of_operations_or_the_driver_s_place_of_residence);
            Fine_Text = tt + " [561-12-2/10/1h]";
            Type = "Driving";
            break;
          }
          case two_hours_overdriving: {
            String tt=MSettings.context.getString(R.string.Exceeding_a_daily_driving_time_of_11_hours_if_a_2_hour_extension_of_the_9_hour_daily_driving_time_is_allowed_in_order_to_reach_the_employer_s_centre_of_operations_or_the_driver_s_place_of_residence);
            Fine_Text = tt+" [561-12-2/9/2h]";
            Type="Driving";
            break;
          }
          default:break;
        }
        break;
      }
      case Fine_exceptional_circumstances_dailydriving_12: {
        String tt=MSettings.context.getString(R.string.Exceeding_a_daily_driving_time_of_12_hours_where_a_2_hour_extension_of_the_daily_driving_time_of_10_hours_is_allowed_in_order_to_reach_the_employer_s_centre_of_operations_or_the_driver_s_place_of_residence);
        Fine_Text =  tt+" [561-12-2/10/2h]";
        Type="Driving";
        fine.fine=fine.fine_level+10;
        break;
      }

      // The original_fine cases put the Exceptional_circumstances string and a space in front of
      // the matching ordinary text and code.
      case original_fine_dailyrest_normal: {
        String tt=MSettings.context.getString(R.string.Exceptional_circumstances);
        Fine_Text = tt+" "+MSettings.context.getString(R.string.Insufficient_daily_rest_period_of_less_than_11h_if_reduced_daily_rest_period_not_allowed)+" [561-8-2/11]";
        Type="Rest";
        fine.fine=10;
        break;
      }
      case original_fine_dailyrest_reduced: {
        String tt=MSettings.context.getString(R.string.Exceptional_circumstances);
        Fine_Text = tt+" "+MSettings.context.getString(R.string.Insufficient_reduced_daily_rest_period_of_less_than_9h_if_reduce_allowed)+" [561-8-2/9]";
        Type="Rest";
        fine.fine=fine.fine_level+10;
        break;
      }
      case original_fine_dailyrest_divided: {
        String tt=MSettings.context.getString(R.string.Exceptional_circumstances);
        Fine_Text = tt+" "+MSettings.context.getString(R.string.Insufficient_split_daily_rest_period_of_less_than_3h_9h)+" [561-8-2/9 divided]";
        Type="Rest";
        fine.fine=fine.fine_level+10;
        break;
      }
      case original_fine_dailyrest_staff: {
        String tt=MSettings.context.getString(R.string.Exceptional_circumstances);
        Fine_Text = tt+" "+MSettings.context.getString(R.string.Insufficient_daily_rest_period_of_less_than_9h_for_multi_manning)+" [561-8-2/9 divided]";
        Type="Rest";
        fine.fine=fine.fine_level+10;
        break;
      }

      case original_fine_daydriving_9: {
        String tt=MSettings.context.getString(R.string.Exceptional_circumstances);
        Fine_Text = tt+" "+MSettings.context.getString(R.string.Exceed_daily_driving_time_of_9h_if_possibilities_to_extend_to_10h_not_allowed)+" [561-6-1/9]";
        Type="Driving";
        String tt2=MSettings.context.getString(R.string.Exceed_daily_driving_time_of_9h_by_50_or_more_without_taking_a_break_or_without_any_rest_of_at_least_4_5_hours)+" [561-6-1/9]";
        // The threshold is tested against the incoming fine value before the next line overwrites
        // it; swapping the two lines would compare fine_level+10 instead. When it fires, the
        // severe text replaces the whole prefixed text, so the Exceptional_circumstances prefix is
        // not in it.
        if (fine.fine>=300000) Fine_Text = tt2;
        fine.fine=fine.fine_level+10;
        break;
      }
      case original_fine_daydriving_10: {
        String tt = MSettings.context.getString(R.string.Exceptional_circumstances);
        Fine_Text = tt + " " + MSettings.context.getString(R.string.Exceed_extended_daily_driving_time_of_10h_if_extension_allowed) + " [561-6-1/10]";
        Type = "Driving";
        String tt2 = MSettings.context.getString(R.string.Exceed_daily_driving_time_of_10h_by_50_or_more_without_taking_a_break_of_or_without_any_rest_of_at_least_4_5_hours) + " [561-6-1/9]";
        if (fine.fine >= 300000) Fine_Text = tt2;
        fine.fine = fine.fine_level + 10;
        break;

      }
      case original_fine_weekdriving_one: {
        String tt = MSettings.context.getString(R.string.Exceptional_circumstances);
        Fine_Text = tt + " " + MSettings.context.getString(R.string.Exceed_weekly_driving_time) + " [561-6-2]";
        Type = "Driving";

        String tt2 = MSettings.context.getString(R.string.Exceed_weekly_driving_time_by_25_or_more) + " [561-6-2]";
        if (fine.fine >= 300000) Fine_Text = tt2;

        // As in the daily variants, the threshold check above has to run before this overwrite of
        // fine.fine.
        fine.fine = fine.fine_level + 10;
        break;
      }
    }
  }
}
