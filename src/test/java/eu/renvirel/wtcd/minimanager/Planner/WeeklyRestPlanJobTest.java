package eu.renvirel.wtcd.minimanager.Planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.RestInfoClass;
import eu.renvirel.stygy.commonlibrary.CGlobals.TypePossibilities;
import eu.renvirel.stygy.commonlibrary.CGlobals.TypeRest;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.minimanager.DriverAnswer;
import eu.renvirel.wtcd.minimanager.EvaluationRun;
import eu.renvirel.wtcd.minimanager.MiniManagerRun;
import eu.renvirel.wtcd.minimanager.Taps;

/**
 * The weekly rest planner of the main screen's menu. The planner plans from the phone's
 * clock, so the driver's answer is made around the hour the test runs: a regular weekly rest
 * ended 3 days ago, and the next one, regular, is possible at home 3 days from now.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeeklyRestPlanJobTest {
    private EvaluationRun program;

    @After
    public void stop() {
        if (program != null) program.stop();
    }

    static String at(Calendar c, long hours) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(c.getTimeInMillis() + hours * 3600000L);
    }

    @Test
    public void plannerPlansTheWeeklyRestsOfTheNext4WeeksFromTheLastOne() throws Exception {
        Calendar hour = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        // a rest due in a later local week than the hour is planned 2 min before this week's end: the last rest then
        // ended so much earlier that the next one falls in this week (by 3 days only from Monday to Thursday)
        int ahead = 72;
        while (MAccessories.NoWeekByUTCFromLocal(DriverAnswer.utc(at(hour, ahead))) != MAccessories.NoWeekByUTCFromLocal(DriverAnswer.utc(at(hour, 0))))
            ahead--;
        String lastStart = at(hour, ahead - 144 - 45), lastStop = at(hour, ahead - 144), next = at(hour, ahead);
        DriverAnswer driver = new DriverAnswer(at(hour, 0), "driving", at(hour, -2))
                .put("LeaveResidenceOrOperationsCentre", lastStop).put("EndofWatching4WeeksBlock", at(hour, ahead - 145))
                .add("last_weeklyrets_in_28_days", "start", lastStart, "stop", lastStop, "type_of_res_of_day", "normal_weekly_rest",
                        "noweek", MAccessories.NoWeekByUTCFromLocal(DriverAnswer.utc(lastStop)), "Used_law", "Eu561",
                        "driverhostcountry", 24, "vehicleHostCountry", 24, "startrestcountry", 24)
                .add("possible_weeklyrets_non_internation", "weekly_rest_type", "normal_weekly_rest", "possible_stay_statement", "return_to_home",
                        "last", 162000, "part__last", 0, "no_week_start2", MAccessories.NoWeekByUTCFromLocal(DriverAnswer.utc(next)), "deadline", next,
                        "fact_plan", "false", "compensation_type", "Null");
        program = EvaluationRun.start(driver, null);

        AETRPlan plan = EvaluationRun.open(program.run.openMenu("Weekly rest planner"), AETRPlan.class).get();
        // it plans from the last event (driving at the hour), as the answer gives it
        assertEquals(hour.getTimeInMillis(), plan.earliest_planning_time.getTimeInMillis());
        ArrayList<RestInfoClass.RestInfo> rests = plan.planDrawer.RESTINFOS;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (RestInfoClass.RestInfo r : rests)
            System.out.println(r.typeRest + " " + r.typePossibilitie + " " + f.format(r.timeBegin.getTime()) + " -> " + f.format(r.timeEnd.getTime()) + " week " + r.noweek);

        // the last weekly rest as it was taken
        RestInfoClass.RestInfo fact = rests.get(0);
        assertEquals(TypePossibilities.Fact, fact.typePossibilitie);
        assertEquals(TypeRest.Regular, fact.typeRest);
        assertEquals(lastStart, f.format(fact.timeBegin.getTime()));
        assertEquals(lastStop, f.format(fact.timeEnd.getTime()));
        // the next one where the answer offers it, at home
        RestInfoClass.RestInfo first = rests.get(1);
        assertEquals(TypePossibilities.Plan, first.typePossibilitie);
        assertEquals(next, f.format(first.timeBegin.getTime()));
        assertTrue(first.Home);
        // each weekly rest starts at most six 24 h periods after the end of the one before
        RestInfoClass.RestInfo previous = fact;
        for (RestInfoClass.RestInfo r : rests) {
            if (r == fact || r.typeRest == TypeRest.Compensation) continue;
            long gap = r.timeBegin.getTimeInMillis() - previous.timeEnd.getTimeInMillis();
            assertTrue(f.format(r.timeBegin.getTime()) + " starts " + gap / 3600000.0 + " h after the last weekly rest", gap <= 144 * 3600000L);
            previous = r;
        }
        // and the plan reaches four weeks ahead
        assertTrue(previous.timeBegin.getTimeInMillis() >= hour.getTimeInMillis() + 28 * 86400000L - 144 * 3600000L);

        // the planner's method, from its settings menu: reduced rests optimised, kept when the choice closes
        Taps.tap(plan, R.id.aetr_plan_settings);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.method));
        ActivityController<Set_reduced_rest_strict> method = EvaluationRun.open(shadowOf(plan).getNextStartedActivityForResult().intent, Set_reduced_rest_strict.class);
        Taps.tap(method.get(), R.id.optimised);
        assertFalse(CGlobalDatas.reduced_rest_strict);
        method.pause().stop().destroy();
        MiniManagerRun.waitForSetting("reduced_rest_strict", "NO");
    }
}
