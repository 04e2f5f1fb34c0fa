package eu.renvirel.wtcd.minimanager.Shows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import eu.renvirel.wtcd.minimanager.Shows.Waberers.Waberers_planning;
import eu.renvirel.wtcd.minimanager.Shows.Waberers.Waberers_popup;

/**
 * The planning pages of the main screen's planning button and the company planning view of
 * its menu, for a driver 20 minutes into a 30 minute break (Wednesday 10 Jan 2024, 12:00 UTC by
 * the tachograph; vehicle host country Hungary, UTC+1).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanningPagesJobTest {
    private EvaluationRun program;

    @After
    public void stop() {
        if (program != null) program.stop();
    }

    static DriverAnswer driverOnABreak() {
        return new DriverAnswer("2024-01-10 12:00:00", "d_break", "2024-01-10 11:40:00")
                .put("break_history_next_minbreak", "min30").put("break_history_next_break_time", 1800)
                .put("continuously_driving", 5400).put("remaining_continuous_driving_time", 16200)
                .put("meghosszabbitott_napivezetesiido", 18000)
                .put("remaining_daily_driving_time", 14400).put("real_remaining_daily_driving_time", 14400)
                .put("daily_rest_start", "2024-01-10 20:00:00").put("next_mini_daily_rest", 39600)
                .put("suspected_break_rest_type", "break").put("suspected_break_rest_time", 1800)
                .put("start_actual_break_rest_time", "2024-01-10 11:40:00").put("suspected_break_rest_stop_time", "2024-01-10 12:10:00")
                .put("start_weekly_rest", "2024-01-13 20:00:00").put("weekly_restStr", 162000)
                .put("remaind_driving_time_to_weekly_rest", 100000).put("remaind_one_week_driving_time", 150000).put("remaind_fortnight_driving_time", 200000)
                .put("heti_vezetesiido", 150000).put("ketheti_vezetesiido_paros", 250000).put("ketheti_vezetesiido_paratlan", 200000)
                .put("LastSimulation", "2024-01-10 11:55:00").put("Simulation_statement", "on_time");
    }

    @Test
    public void planningButtonShowsTheDailyRestAndWeeklyPlanning() throws Exception {
        program = EvaluationRun.start(driverOnABreak(), "2024-01-10 12:00:00");
        Activity pages = EvaluationRun.open(program.tap(EvaluationRun.PLANNING), ShowPlannings.class).get();
        String texts = EvaluationRun.waitForText(pages, "27:46");
        System.out.println("--- planning pages ---\n" + texts);
        Screen.png(pages, new File("target/m7-planning-pages.png"));
        // daily page: 4.5 h of driving once the 30 min part is over, 4 h of the day's 10 h (an
        // extended day is left), the daily rest from 21:00 Hungarian time, 8 h from now, at least 11 h
        assertTrue(texts, texts.contains("\n04:30\n" + pages.getString(R.string.MSUGGESTED_BREAK) + "\n30\n"
                + pages.getString(R.string.MDAILY_DRIVING) + "\n04:00\n/10:00\n"));
        assertTrue(texts, texts.contains(pages.getString(R.string.MSTART_REST) + "\n21:00\n01.10\n/08:00\n"
                + pages.getString(R.string.MSUGGESTED_REST) + "\n11h\n"));
        // rest page: 10 min of the 30 min break left, then 4 h of driving; work may start 13:10
        assertTrue(texts, texts.contains("\n00:10\n/30\n4h\n" + pages.getString(R.string.MSTART_WORKING) + "\n13:10\n01.10\n"));
        // weekly page: the weekly rest from Saturday 21:00 for 45 h, and the driving left to it,
        // to next Monday and to the Monday after
        assertTrue(texts, texts.contains(pages.getString(R.string.MSTART_NEXT_WEEKLY_REST) + "\n21:00\n01.13\n"
                + pages.getString(R.string.MSUGGESTED_REST) + "\n45h\n"
                + pages.getString(R.string.MDRIVING_AS_LONG_AS_NEXT_WEEKLY_REST) + "\n27:46\n"
                + pages.getString(R.string.MDRIVING_AS_LONG_AS_NEXT_MONDAY) + "\n41:40\n"
                + pages.getString(R.string.MDRIVING_AS_LONG_AS_NEXT_SECOND_MONDAY) + "\n55:33\n"));
    }

    @Test
    public void sixHoursTwentyOfWorkWithoutABreakShowsTheDailyPageInTheFineColour() throws Exception {
        // 20 min past the 6 h of continuous work, while the driving is within its limits
        program = EvaluationRun.start(driverOnABreak().put("ContinuouslyWorkingTime", -1200), "2024-01-10 12:00:00");
        Activity pages = EvaluationRun.open(program.tap(EvaluationRun.PLANNING), ShowPlannings.class).get();
        EvaluationRun.waitForText(pages, "27:46");
        TextView time = textView(pages.getWindow().getDecorView(), "04:30");
        assertEquals(pages.getColor(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.color.card_body_text_fine), time.getCurrentTextColor());
    }

    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void companyPlanningViewShowsTheLastSimulationAndKeepsItsResultsLocked() throws Exception {
        program = EvaluationRun.start(driverOnABreak(), "2024-01-10 12:00:00");
        Activity planning = EvaluationRun.open(program.run.openMenu("Waberers planning"), Waberers_planning.class).get();
        // it first shows when the company's system last simulated the driver, in Hungarian time
        Intent popupIntent = shadowOf(planning).getNextStartedActivity();
        Activity popup = EvaluationRun.open(popupIntent, Waberers_popup.class).get();
        String popupTexts = Screen.texts(popup);
        System.out.println("--- company planning popup ---\n" + popupTexts);
        assertTrue(popupTexts, popupTexts.contains("10/01/2024, 12:55"));
        // a simulation more than an hour old counts as a long delay
        assertEquals(eu.renvirel.stygy.commonlibrary.CGlobals.simulation_statement.long_delays,
                eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData.Simulation_statement);
        String texts = Screen.texts(planning);
        System.out.println("--- company planning ---\n" + texts);
        assertEquals(planning.getString(R.string.MDAILY_PLANNING), ((TextView) planning.findViewById(R.id.type_of_planning)).getText().toString());
        // this build locks the results (CGlobalDatas.lock_showing_results follows showdebugtext)
        assertEquals("----", ((TextView) planning.findViewById(R.id.headertime)).getText().toString());
        // its arrows page through the daily, rest and weekly planning; back from the first comes the last
        Taps.tap(planning, R.id.waberers_right);
        assertEquals(planning.getString(R.string.MREST_PLANNING), ((TextView) planning.findViewById(R.id.type_of_planning)).getText().toString());
        Taps.tap(planning, R.id.waberers_left);
        Taps.tap(planning, R.id.waberers_left);
        assertEquals(planning.getString(R.string.MWEEKLY_PLANNING), ((TextView) planning.findViewById(R.id.type_of_planning)).getText().toString());
    }
}
