package eu.renvirel.wtcd.minimanager.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.testsupport.Screen;
import eu.renvirel.wtcd.minimanager.DriverAnswer;
import eu.renvirel.wtcd.minimanager.EvaluationRun;
import eu.renvirel.wtcd.minimanager.Taps;
import eu.renvirel.wtcd.minimanager.introductions.ShowLaw;

/**
 * M6: the planning overview of the main screen's menu, on the evaluation of a driver who is 20
 * minutes into the second part of a split break (Wednesday 10 Jan 2024, 12:00 UTC; the vehicle's
 * host country Hungary, UTC+1), and two of its explanation screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanningOverviewJobTest {
    private EvaluationRun program;

    @After
    public void stop() {
        if (program != null) program.stop();
    }

    @Test
    public void overviewShowsWhatIsLeftOfTheDriversLimitsAndOpensItsExplanations() throws Exception {
        DriverAnswer driver = new DriverAnswer("2024-01-10 12:00:00", "d_break", "2024-01-10 11:40:00")
                // 15 min break taken, 3 h driven since; 5 h driven today, 14 h 20 this week
                .put("break_history_next_minbreak", "min30").put("break_history_next_break_time", 1800)
                .put("continuously_driving", 5400).put("remaining_continuous_driving_time", 16200)
                .put("meghosszabbitott_napivezetesiido", 18000)
                .put("remaining_daily_driving_time", 14400).put("real_remaining_daily_driving_time", 14400)
                .put("daily_rest_start", "2024-01-10 20:00:00").put("next_mini_daily_rest", 39600)
                .put("lehetseges_meghosszabbitott_napivezetesiido_szama", 1).put("no_reduced_daily_rest", 2)
                .put("heti_vezetesiido", 150000).put("ketheti_vezetesiido_paros", 250000).put("ketheti_vezetesiido_paratlan", 200000)
                .put("ContinuouslyWorkingTime", 7200).put("SumDailyWorkingTime", 18000)
                .put("SumWeeklyWorkingTimeReal", 90000).put("SumWeeklyWorkingTime", 126000)
                .add("possible_weeklyrets_internation", "weekly_rest_type", "reduced_weekly_rest", "possible_stay_statement", "in_abroad",
                        "last", 86400, "part__last", 0, "no_week_start2", 1253, "deadline", "2024-01-13 20:00:00", "fact_plan", "false", "compensation_type", "Null")
                .add("possible_weeklyrets_non_internation", "weekly_rest_type", "normal_weekly_rest", "possible_stay_statement", "return_to_home",
                        "last", 162000, "part__last", 0, "no_week_start2", 1253, "deadline", "2024-01-14 04:00:00", "fact_plan", "false", "compensation_type", "Null");
        program = EvaluationRun.start(driver, null);

        Activity overview = EvaluationRun.open(program.run.openMenu("Planning overview"), PlanningOverview.class).get();
        EvaluationRun.waitForText(overview, "14:20");
        Screen.png(overview, new File("target/m6-planning-overview.png"));
        // driven / left: continuous driving 3 h of 4.5 h, 4.5 h once the break is over
        assertEquals("03:00", text(overview, R.id.overview_continuosly_drivingtime));
        assertEquals("04:30", text(overview, R.id.overview_limited_continuosly_drivingtime));
        // break: the 15 min part plus 20 min of this one; 10 min of the 30 min part left
        assertEquals("00:35", text(overview, R.id.overview_break_time));
        assertEquals("00:10", text(overview, R.id.overview_rested_breaktime));
        // daily driving 5 h of 10 h, 4 h left; the daily rest starts at 21:00 Hungarian time, in 8 h
        assertEquals("05:00", text(overview, R.id.overview_daily_drivintgtime));
        assertEquals("04:00", text(overview, R.id.overview_rested_dailydrivingtime));
        assertEquals("01.10", text(overview, R.id.overview_start_rest_date));
        assertEquals("21:00", text(overview, R.id.overview_start_rest_time));
        assertEquals("08:00", text(overview, R.id.overview_rested_time_to_startrest));
        assertEquals("11:00", text(overview, R.id.overview_last_of_next_rest));
        assertEquals("1", text(overview, R.id.overview_noextended_drivingtime));
        assertEquals("2", text(overview, R.id.overview_no_reduceddailyrest));
        // week: 14:20 of 56 h driven; fortnight: the smaller of the two that are left (55:33)
        assertEquals("14:20", text(overview, R.id.overview_oneweek_drivingtime));
        assertEquals("41:40", text(overview, R.id.overview_oneweek_resteddrivingtime));
        assertEquals("34:26", text(overview, R.id.overview_twoweeks_drivingtime));
        assertEquals("55:33", text(overview, R.id.overview_twoweeks_rested_drivingtime));
        // working time: 2 h of the 6 h continuous, 5 h of the 10 h daily; week real and counted
        assertEquals("04:00", text(overview, R.id.overview_continuously_workingtime));
        assertEquals("05:00", text(overview, R.id.overview_daily_workingtime));
        assertEquals("25:00", text(overview, R.id.overview_weekly_workingtime));
        assertEquals("35:00", text(overview, R.id.overview_rested_weeklyworkingtime));

        // the break row: when each break or rest would end, counted from the break's start (12:40 local)
        Activity breaks = EvaluationRun.tapAndOpen(overview, overview.findViewById(R.id.overview_break_time), Break_Time.class).get();
        EvaluationRun.waitForText(breaks, "09:40");
        assertEquals("00:35", text(breaks, R.id.break_time));
        assertEquals("00:30", text(breaks, R.id.may_break_15_time));
        assertEquals("13:10", text(breaks, R.id.may_start_15_time));
        assertEquals("13:25", text(breaks, R.id.may_start_45_time));
        assertEquals("21:40", text(breaks, R.id.may_start_9h_time));
        assertEquals("23:40", text(breaks, R.id.may_start_11h_time));
        assertEquals("01.12", text(breaks, R.id.may_start_45h_date));
        assertEquals("09:40", text(breaks, R.id.may_start_45h_time));
        Taps.tap(breaks, R.id.break_time_close);
        assertTrue(breaks.isFinishing());

        // the weekly rests row: the possible weekly rests abroad and at home
        Activity weekly = EvaluationRun.tapAndOpen(overview, overview.findViewById(R.id.international_row), Next_possible_weekly_rests.class).get();
        String rests = Screen.texts(weekly);
        System.out.println("--- next possible weekly rests ---\n" + rests);
        assertTrue(rests, rests.contains("13/01/2024\n20:00\n/24-44\n"));
        assertTrue(rests, rests.contains("14/01/2024\n04:00\n/45\n"));
        // and the law of the weekly rests abroad
        Activity law = EvaluationRun.tapAndOpen(weekly, weekly.findViewById(R.id.international_show_law), ShowLaw.class).get();
        assertEquals("561/2006", law.getIntent().getStringExtra("NoLaw"));
        assertTrue(law.getIntent().getStringExtra("LawExplanation").startsWith(law.getString(
                R.string.For_the_purpose_of_this_paragraph_a_driver_shall_be_considered_to_be_engaged_in_international_transport_where_the_driver_starts_the_two_consecutive_reduced_weekly_rest_periods_outside_the_Member_State_of_the_employer_s_establishment_and_the_country_of_the_drivers_place_of_residence_)));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
