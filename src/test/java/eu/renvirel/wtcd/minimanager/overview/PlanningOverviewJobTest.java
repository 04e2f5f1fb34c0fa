package eu.renvirel.wtcd.minimanager.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stubs.UsbCardReaderShadows;
import eu.renvirel.testsupport.Screen;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRConstants;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MPageDailyPlanning;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MPageRestPlanning;
import eu.renvirel.wtcd.minimanager.DriverAnswer;
import eu.renvirel.wtcd.minimanager.EvaluationRun;
import eu.renvirel.wtcd.minimanager.Taps;
import eu.renvirel.wtcd.minimanager.UsbCardReading;
import eu.renvirel.wtcd.minimanager.Shows.ShowPlannings;
import eu.renvirel.wtcd.minimanager.introductions.ShowLaw;

/**
 * The planning overview of the main screen's menu, on the evaluation of a driver who is 20
 * minutes into the second part of a split break (Wednesday 10 Jan 2024, 12:00 UTC; the vehicle's
 * host country Hungary, UTC+1), and two of its explanation screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanningOverviewJobTest {
    private EvaluationRun program;
    private BackendStandIn backend;
    private UsbCardReading usb;

    @After
    public void stop() {
        if (usb != null) usb.unplugTheReader();
        if (program != null) program.stop();
        if (backend != null) backend.stop();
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

    /** A bus driver's regular weekly rest of last week: on the two-week and the four-week screens counted and drawn as regular (45 h). */
    @Test
    public void aBusDriversRegularWeeklyRestIsDrawnAsRegular() throws Exception {
        program = EvaluationRun.start(new DriverAnswer("2024-01-10 12:00:00", "d_break", "2024-01-10 11:40:00")
                .add("possible_weeklyrets", "possible_weekly_rest_type", "bus_normal_normal_weeklyrest", "possible_no_week_start2", 1252,
                        "possible_start_weekly_rest", "2024-01-06 10:00:00", "possible_stop_weekly_rest", "2024-01-08 07:00:00"), null);
        try {
            Activity overview = EvaluationRun.open(program.run.openMenu("Planning overview"), PlanningOverview.class).get();
            Activity twoWeeks = EvaluationRun.tapAndOpen(overview, overview.findViewById(R.id.overview_no_weeklyerest_in_twoweek), No_weekly_rests_in_two_weeks.class).get();
            Activity fourWeeks = EvaluationRun.tapAndOpen(overview, overview.findViewById(R.id.no_regular_weekly_rests_in_four_week), No_weekly_rests_in_four_weeks.class).get();
            for (Activity rests : new Activity[]{twoWeeks, fourWeeks}) {
                assertEquals("1", text(rests, R.id.overview_no_weeklyerest_in_twoweek));
                assertEquals(R.drawable.weeklyrest45h, shadowOf(((ImageView) rests.findViewById(R.id.type01)).getDrawable()).getCreatedFromResId());
            }
        } finally {
            MGlobalDriverData.weekly_rest_planning = null;  // later answers without weekly rests keep it
        }
    }

    /** The breaks screen left with the back key: the overview's refreshes no longer go to it. */
    @Test
    public void theBreaksScreenLeftWithTheBackKeyGetsNoMoreRefreshesOfTheOverview() throws Exception {
        program = EvaluationRun.start(new DriverAnswer("2024-01-10 12:00:00", "d_break", "2024-01-10 11:40:00"), null);
        Activity overview = EvaluationRun.open(program.run.openMenu("Planning overview"), PlanningOverview.class).get();
        ActivityController<Break_Time> breaks = EvaluationRun.tapAndOpen(overview, overview.findViewById(R.id.overview_break_time), Break_Time.class);
        breaks.get().onBackPressed();
        breaks.pause().stop().destroy();
        assertNull(PlanningOverview.enduserhandler);
    }

    /**
     * The overview and the planning pages of a card read with the USB card-reader stand-in and
     * evaluated by the back-end stand-in at the time of its upload: after a weekly rest, a day of 1 h
     * work and 4 h driving and a reduced daily rest of 10 h, today 20 min work, 2 h 30 driving, a
     * 15 min break, 1 h 45 driving, a 30 min break (with the 15 min one it ends the continuous
     * driving), 1 h 10 driving, a 15 min break (the first part of the next), 40 min work and the
     * driving going on.
     */
    @Test
    @Config(shadows = {UsbCardReaderShadows.Connection.class, UsbCardReaderShadows.Request.class})
    public void aReadCardsSplitBreakWorkingTimeAndDailyRestAreShownAsTheCardImplies() throws Exception {
        int[] minutes = {2, 60, 3, 240, 0, 600, 2, 20, 3, 150, 0, 15, 3, 105, 0, 30, 3, 70, 0, 15, 2, 40, 3, 0};
        long driving = System.currentTimeMillis() / 60000 * 60 - 20 * 60, at = driving;
        for (int i = 1; i < minutes.length; i += 2) at -= minutes[i] * 60L;
        long[] changes = new long[minutes.length + 2];
        changes[0] = at / 86400 * 86400 - 86400;  // the weekly rest, from midnight
        // a reduced weekly rest whose next one is due within the local week of the read asks for a regular one, which
        // the planning pages add to their heading: the weekly rest then starts a day earlier, so it is regular
        ZoneId hu = ZoneId.of("Europe/Budapest");
        if (at - changes[0] < 45 * 3600 && LocalDate.ofInstant(Instant.ofEpochSecond(at + 6 * 86400), hu).with(DayOfWeek.MONDAY)
                .equals(LocalDate.ofInstant(Instant.ofEpochSecond(driving + 1800), hu).with(DayOfWeek.MONDAY))) changes[0] -= 86400;
        for (int i = 0; i < minutes.length; i += 2, at += minutes[i - 1] * 60L) {
            changes[i + 2] = at;
            changes[i + 3] = minutes[i];
        }
        long workday = changes[8];
        readTheCard(changes);
        long t = MGlobalDriverData.date.getTimeInMillis() / 1000, now = t - driving;

        Activity overview = EvaluationRun.open(program.run.openMenu("Planning overview"), PlanningOverview.class).get();
        EvaluationRun.waitForText(overview, "09:00");
        System.out.println("--- planning overview of the read card ---\n" + Screen.texts(overview));
        // continuous driving since the 15 + 30 min split break: 1 h 10 and the driving going on
        assertEquals(hm(4200 + now), text(overview, R.id.overview_continuosly_drivingtime));
        assertEquals(hm(16200 - 4200 - now), text(overview, R.id.overview_limited_continuosly_drivingtime));
        // a 15 min part taken since: 30 min still needed
        assertEquals("00:15", text(overview, R.id.overview_break_time));
        assertEquals("00:30", text(overview, R.id.overview_rested_breaktime));
        // one reduced daily rest taken since the weekly rest: 2 left, so the next may be 9 h, to
        // start at the latest 15 h after the working day's start (Hungarian time)
        DateTimeFormatter local = DateTimeFormatter.ofPattern("MM.dd HH:mm").withZone(ZoneId.of("Europe/Budapest"));
        assertEquals(local.format(Instant.ofEpochSecond(workday + 15 * 3600)),
                text(overview, R.id.overview_start_rest_date) + " " + text(overview, R.id.overview_start_rest_time));
        // the program counts it in whole minutes
        assertEquals(hm(workday + 15 * 3600 - t / 60 * 60), text(overview, R.id.overview_rested_time_to_startrest));
        assertEquals("09:00", text(overview, R.id.overview_last_of_next_rest));
        assertEquals("2", text(overview, R.id.overview_no_reduceddailyrest));
        // working time (work and driving): since the split break, today, and since Monday of 60 h
        assertEquals(hm(6600 + now), text(overview, R.id.overview_continuously_workingtime));
        assertEquals(hm(21600 - 6600 - now), text(overview, R.id.overview_remained_continuously_workingtime));
        assertEquals(hm(23100 + now), text(overview, R.id.overview_daily_workingtime));
        long monday = LocalDate.ofEpochDay(t / 86400).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toEpochDay() * 86400, week = 0;
        for (int i = 2; i < changes.length; i += 2)
            if (changes[i + 1] >= 2) week += Math.max(0, (i + 2 < changes.length ? changes[i + 2] : t) - Math.max(monday, changes[i]));
        assertEquals(hm(week), text(overview, R.id.overview_weekly_workingtime));
        assertEquals(hm(216000 - week), text(overview, R.id.overview_rested_weeklyworkingtime));
        // the weekly rest, regular from 45 h on, else reduced, ended in the fortnight begun last week
        // and, when it ended this week, in the one begun this week; the overview shows the fortnight
        // with more. The program keeps the fortnight begun in an odd week (counted from Monday 3
        // January 2000) under _even, the other under _odd.
        boolean regular = changes[2] - changes[0] >= 45 * 3600, oddWeek = (monday / 86400 - 10959) / 7 % 2 != 0;
        int thisFortnight = changes[2] >= monday ? 1 : 0, even = oddWeek ? thisFortnight : 1, odd = oddWeek ? 1 : thisFortnight;
        assertEquals(regular ? "1" : "0", text(overview, R.id.overview_no_weeklyerest_in_twoweek));
        assertEquals(regular ? "0" : "1", text(overview, R.id.overview_no_reducedweeklyerest_in_twoweek));
        assertEquals(Arrays.asList(regular ? even : 0, regular ? 0 : even, regular ? odd : 0, regular ? 0 : odd), Arrays.asList(
                MGlobalDriverData.event.no_weekly_rest_fortnight_even, MGlobalDriverData.event.no_reduced_weekly_rest_fortnight_even,
                MGlobalDriverData.event.no_weekly_rest_fortnight_odd, MGlobalDriverData.event.no_reduced_weekly_rest_fortnight_odd));
        // it began this week or in the three weeks before: one weekly rest of the four weeks, on the
        // overview and on its four-week screen
        assertEquals(regular ? "1" : "0", text(overview, R.id.no_regular_weekly_rests_in_four_week));
        assertEquals(regular ? "0" : "1", text(overview, R.id.overview_no_reduced_weekly_rests_in_four_week));
        Screen.png(overview, new File("target/m6-planning-overview-card.png"));
        Activity fourWeeks = EvaluationRun.tapAndOpen(overview, overview.findViewById(R.id.no_regular_weekly_rests_in_four_week), No_weekly_rests_in_four_weeks.class).get();
        assertEquals(regular ? "1" : "0", text(fourWeeks, R.id.overview_no_weeklyerest_in_twoweek));
        assertEquals(regular ? "0" : "1", text(fourWeeks, R.id.overview_no_reducedweeklyerest_in_twoweek));

        // the last daily rest (the reduced one of 10 h) ended as today's work began: the start of
        // rest and the daily working time screens show it (Hungarian time)
        Activity startRest = EvaluationRun.tapAndOpen(overview, overview.findViewById(R.id.overview_start_rest_time), Start_Rest.class).get();
        assertEquals(local.format(Instant.ofEpochSecond(workday)), text(startRest, R.id.end_of_lastrest));
        Activity dailyWork = EvaluationRun.tapAndOpen(overview, overview.findViewById(R.id.overview_daily_workingtime), Daily_Workingtime.class).get();
        assertEquals(local.format(Instant.ofEpochSecond(workday)), text(dailyWork, R.id.end_of_lastrest));

        // the planning pages: the break suggested is the 30 min part still needed; the weekly rest
        // must start within 6 x 24 h of the end of the last one, 45 h long after a reduced one
        Activity pages = EvaluationRun.open(program.tap(EvaluationRun.PLANNING), ShowPlannings.class).get();
        DateTimeFormatter start = DateTimeFormatter.ofPattern("HH:mm\nMM.dd").withZone(ZoneId.of("Europe/Budapest"));
        String weekly = pages.getString(R.string.MSTART_NEXT_WEEKLY_REST) + "\n" + start.format(Instant.ofEpochSecond(changes[2] + 6 * 86400))
                + "\n" + pages.getString(R.string.MSUGGESTED_REST) + "\n" + (changes[2] - changes[0] < 45 * 3600 ? "45h" : "24h") + "\n";
        String texts = EvaluationRun.waitForText(pages, weekly);
        System.out.println("--- planning pages of the read card ---\n" + texts);
        Screen.png(pages, new File("target/m6-planning-pages-card.png"));
        assertTrue(texts, texts.contains(pages.getString(R.string.MSUGGESTED_BREAK) + "\n30\n"));
    }

    /**
     * The daily planning page of a card read 33 h 20 min into a rest (a weekly rest: 24 h or more)
     * after a weekly rest, a day of 5 h driving, a reduced daily rest of 10 h and another day of
     * 5 h driving: the back-end stand-in counts two reduced daily rests left, and the weekly rest
     * going on leaves the three again, shown as its 9 h pictures.
     */
    @Test
    @Config(shadows = {UsbCardReaderShadows.Connection.class, UsbCardReaderShadows.Request.class})
    public void aWeeklyRestGoingOnLeavesTheThreeReducedDailyRestsOnTheDailyPlanningPage() throws Exception {
        long rest = System.currentTimeMillis() / 60000 * 60 - 33 * 3600 - 20 * 60, day = rest - 20 * 3600;
        long[] changes = {day / 86400 * 86400 - 86400, 0, day, 3, day + 5 * 3600, 0, rest - 5 * 3600, 3, rest, 0};
        readTheCard(changes);

        // the daily planning page, once it shows the rest going on as started (Hungarian time)
        ShowPlannings pages = EvaluationRun.open(program.tap(EvaluationRun.PLANNING), ShowPlannings.class).get();
        DateTimeFormatter start = DateTimeFormatter.ofPattern("HH:mm\nMM.dd").withZone(ZoneId.of("Europe/Budapest"));
        EvaluationRun.waitForText(pages, pages.getString(R.string.MSTART_REST) + "\n" + start.format(Instant.ofEpochSecond(rest)) + "\n");
        Object card = null;
        for (Fragment page : pages.getSupportFragmentManager().getFragments())
            if (page instanceof MPageDailyPlanning) card = field(page, "DailyInfoCard");
        int shown = 0;
        for (String picture : new String[]{"imageRest9_1", "imageRest9_2", "imageRest9_3"})
            if (((View) field(card, picture)).getVisibility() == View.VISIBLE) shown++;
        assertEquals(MAETRConstants.no_reduced_daily_rest_max, shown);
    }

    /**
     * The daily planning page of a card read 12 h into a daily rest begun with 14 h of the 24 h left,
     * after a weekly rest, a day of 5 h driving and a reduced daily rest of 10 h: two reduced daily
     * rests are left after it, three once 24 h (a weekly rest) is chosen for it on the rest page.
     */
    @Test
    @Config(shadows = {UsbCardReaderShadows.Connection.class, UsbCardReaderShadows.Request.class})
    public void aRestChosenOnTheRestPageIsFollowedByTheDailyPlanningPage() throws Exception {
        long rest = System.currentTimeMillis() / 60000 * 60 - 12 * 3600, day = rest - 25 * 3600;
        long[] changes = {day / 86400 * 86400 - 86400, 0, day, 3, day + 5 * 3600, 0, rest - 10 * 3600, 2, rest - 5 * 3600, 3, rest, 0};
        readTheCard(changes);

        ShowPlannings pages = EvaluationRun.open(program.tap(EvaluationRun.PLANNING), ShowPlannings.class).get();
        DateTimeFormatter start = DateTimeFormatter.ofPattern("HH:mm\nMM.dd").withZone(ZoneId.of("Europe/Budapest"));
        // the pages, once they show the rest going on as started (Hungarian time)
        EvaluationRun.waitForText(pages, "\n" + start.format(Instant.ofEpochSecond(rest)) + "\n");
        Object card = null, buttons = null;
        for (Fragment page : pages.getSupportFragmentManager().getFragments()) {
            if (page instanceof MPageDailyPlanning) card = field(page, "DailyInfoCard");
            if (page instanceof MPageRestPlanning) buttons = field(page, "RestInfoCard");
        }
        // two left after the rest going on; three once it is to last 24 h
        for (int left = 2; left <= 3; left++) {
            if (left == 3) {
                ((View) field(buttons, "imageRest24")).performClick();
                EvaluationRun.waitForText(pages, pages.getString(R.string.MSUGGESTED_BREAK) + "\n24h\n");
            }
            int shown = 0;
            for (String picture : new String[]{"imageRest9_1", "imageRest9_2", "imageRest9_3"})
                if (((View) field(card, picture)).getVisibility() == View.VISIBLE) shown++;
            assertEquals(left, shown);
        }
    }

    /** The program started with the back-end stand-in, reading a card holding these changes in the USB reader. */
    private void readTheCard(long[] changes) throws Exception {
        backend = BackendStandIn.start();
        program = EvaluationRun.start(null, null, true);
        backend.grantSubscription(MSettings.IMEI, "H1DEMO0000471101", "full", 30);
        usb = new UsbCardReading(program.run);
        usb.chooseTheUsbReaderInTheSettings();
        usb.plugInTheReader();
        usb.readTheCard(1, withActivities(usb.card, changes));
        EvaluationRun.waitUntil("the card's evaluation is decoded", () -> MSettings.LastJsonSeverCreated != null);
    }

    private static Object field(Object of, String name) throws ReflectiveOperationException {
        Field field = of.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /** hh:mm of a time in seconds, as the overview writes it. */
    private static String hm(long seconds) {
        return String.format("%02d:%02d", seconds / 3600, seconds / 60 % 60);
    }

    /**
     * The driver-card download with its activity file (EF 0504) holding these changes instead: pairs
     * of start (s UTC, on a minute; the first at midnight) and activity (0 rest, 2 work, 3 driving),
     * in daily records from the first change's day to the last one's, oldest at the ring's start, and the next day's
     * when it begins within the hour (a read that runs past midnight finds the last activity going on).
     */
    private static byte[] withActivities(byte[] download, long... changes) {
        byte[] card = download.clone();
        for (int pos = 0; pos + 5 <= card.length; pos += 5 + ((card[pos + 3] & 0xff) << 8 | card[pos + 4] & 0xff)) {
            if (card[pos] != 0x05 || card[pos + 1] != 0x04 || card[pos + 2] != 0) continue;
            ByteBuffer ring = ByteBuffer.wrap(card, pos + 5, (card[pos + 3] & 0xff) << 8 | card[pos + 4] & 0xff).slice();
            Arrays.fill(card, pos + 5, pos + 5 + ring.capacity(), (byte) 0);
            int at = 4, previous = 0, activity = 0;
            for (long day = changes[0]; day <= changes[changes.length - 2] + 3600; day += 86400) {
                ring.putShort(2, (short) (at - 4));
                ByteBuffer record = ring.duplicate().position(at);
                record.putShort((short) previous).putShort((short) 0).putInt((int) day).putShort((short) 1).putShort((short) 0);
                boolean atMidnight = false;
                for (int i = 0; i < changes.length; i += 2) atMidnight |= changes[i] == day;
                if (!atMidnight) record.putShort((short) (activity << 11));
                for (int i = 0; i < changes.length; i += 2)
                    if (changes[i] >= day && changes[i] < day + 86400)
                        record.putShort((short) ((activity = (int) changes[i + 1]) << 11 | (changes[i] - day) / 60));
                previous = record.position() - at;
                ring.putShort(at + 2, (short) previous);
                at = record.position();
            }
        }
        return card;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
