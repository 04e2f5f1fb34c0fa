package eu.renvirel.wtcd.minimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.testsupport.Screen;
import eu.renvirel.wtcd.minimanager.Shows.ShowPlannings;
import eu.renvirel.wtcd.minimanager.overview.Break_Time;
import eu.renvirel.wtcd.minimanager.overview.PlanningOverview;

/**
 * Drive and rest rules as the evaluation screens show them (the rules the server and the M library
 * count are in DriveRestRulesTest): the parts of a split break, a week and a fortnight driven past
 * their limits, and a compensation owed for a reduced weekly rest. The driver's answers are
 * Wednesday 10 Jan 2024, 12:00 UTC; the vehicle's host country Hungary (UTC+1).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EvaluationRulesOnScreensTest {
    private EvaluationRun program;

    @After
    public void stop() {
        if (program != null) program.stop();
    }

    private static DriverAnswer onABreak(String date, String nextMinBreak, String breakStart) {
        return new DriverAnswer(date, "d_break", breakStart)
                .put("break_history_next_minbreak", nextMinBreak).put("break_history_next_break_time", nextMinBreak.equals("min30") ? 1800 : 2700)
                .put("continuously_driving", 5400).put("daily_rest_start", "2024-01-10 20:00:00");
    }

    @Test
    public void aSplitBreakNeeds15MinutesThen30_OneOf45Whole() throws Exception {
        // 20 min into a break with no part taken before: 25 min of the 45 left; a first part of
        // 15 min would be over at 12:55 Hungarian time, the whole break at 13:25
        program = EvaluationRun.start(onABreak("2024-01-10 12:00:00", "min45", "2024-01-10 11:40:00"), null);
        Activity overview = EvaluationRun.open(program.run.openMenu("Planning overview"), PlanningOverview.class).get();
        EvaluationRun.waitForText(overview, "03:00");
        assertEquals("00:20", text(overview, R.id.overview_break_time));
        assertEquals("00:25", text(overview, R.id.overview_rested_breaktime));
        Activity breaks = EvaluationRun.tapAndOpen(overview, overview.findViewById(R.id.overview_break_time), Break_Time.class).get();
        EvaluationRun.waitForText(breaks, "13:25");
        assertEquals("00:15", text(breaks, R.id.may_break_15_time));
        assertEquals("12:55", text(breaks, R.id.may_start_15_time));
        assertEquals("13:25", text(breaks, R.id.may_start_45_time));

        // 35 min into the second part after a first part of 15 min: the 30 min part is complete
        onABreak("2024-01-10 12:00:30", "min30", "2024-01-10 11:25:00").deliver();
        Activity again = EvaluationRun.open(program.run.openMenu("Planning overview"), PlanningOverview.class).get();
        EvaluationRun.waitForText(again, "00:35");
        assertEquals("00:35", text(again, R.id.overview_break_time));
        assertEquals("00:00", text(again, R.id.overview_rested_breaktime));
    }

    @Test
    public void aWeekAndAFortnightDrivenPastTheirLimitsShowHowFarOver() throws Exception {
        // 57 h driven this week (1 h over 56 h); of the two fortnights the one with 92 h (2 h over 90 h)
        program = EvaluationRun.start(new DriverAnswer("2024-01-10 12:00:00", "driving", "2024-01-10 10:00:00")
                .put("heti_vezetesiido", -3600).put("ketheti_vezetesiido_paratlan", -7200).put("ketheti_vezetesiido_paros", 10000), null);
        Activity overview = EvaluationRun.open(program.run.openMenu("Planning overview"), PlanningOverview.class).get();
        EvaluationRun.waitForText(overview, "57:00");
        assertEquals("57:00", text(overview, R.id.overview_oneweek_drivingtime));
        assertEquals("-01:00", text(overview, R.id.overview_oneweek_resteddrivingtime));
        assertEquals("92:00", text(overview, R.id.overview_twoweeks_drivingtime));
        assertEquals("-02:00", text(overview, R.id.overview_twoweeks_rested_drivingtime));
    }

    @Test
    public void aCompensationOwedShowsUntilItIsNoLongerOwed() throws Exception {
        // 21 h owed for a 24 h weekly rest, to be taken within 10 days
        program = EvaluationRun.start(onABreak("2024-01-10 12:00:00", "min45", "2024-01-10 11:40:00")
                .put("CompensationTime1", 75600).put("CompensationDeadline1", "2024-01-20 12:00:00"), "2024-01-10 12:00:00");
        Activity pages = EvaluationRun.open(program.tap(EvaluationRun.PLANNING), ShowPlannings.class).get();
        String owed = EvaluationRun.waitForText(pages, pages.getString(R.string.MSTART_NEXT_WEEKLY_REST));
        System.out.println("--- compensation owed ---\n" + owed);
        assertTrue(owed, owed.contains(pages.getString(R.string.MCOMPENSATION) + "\n21:00\n10\n"));

        // the next answer: the compensation was taken
        pages.finish();
        onABreak("2024-01-10 12:01:00", "min45", "2024-01-10 11:40:00").deliver();
        Activity later = EvaluationRun.open(program.tap(EvaluationRun.PLANNING), ShowPlannings.class).get();
        String paid = EvaluationRun.waitForText(later, pages.getString(R.string.MSTART_NEXT_WEEKLY_REST));
        System.out.println("--- compensation taken ---\n" + paid);
        assertFalse(paid, paid.contains("21:00\n10\n"));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
