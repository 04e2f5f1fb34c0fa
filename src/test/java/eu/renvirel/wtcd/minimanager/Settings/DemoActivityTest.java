package eu.renvirel.wtcd.minimanager.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import CalleTec.LGlobalData;
import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.MikiDrawer.CMActivityEventDrawerDaily;
import eu.renvirel.stygy.commonlibrary.MikiDrawer.CMActivityEventDrawerWhole;
import eu.renvirel.testsupport.Screen;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.minimanager.Settings.WebShop.GooglePlayBilling;
import eu.renvirel.wtcd.minimanager.Shows.ShowFines;
import eu.renvirel.wtcd.minimanager.Shows.ShowPlannings;

/**
 * Demo: DemoActivity opens on the demo card and jsonsample.txt of the assets; its cards open the
 * driver's events, the infringement evaluation and the planning pages of that data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoActivityTest {

    @Test
    public void showsEventsFinesAndPlanningsOfTheDemoCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what the MiniManager start (MiniMainActivity and MiniManagerService onCreate) sets before
        // its menu opens DemoActivity with a plain intent
        CAccessories.createRenviRelFolder(app, null);
        LGlobalData.context = app;
        MSettings.context = app;
        MSettings.assetManager = CGlobalDatas.assetManager = LGlobalData.assetManager = app.getAssets();

        Activity demo = Robolectric.buildActivity(DemoActivity.class, new Intent(app, DemoActivity.class)).setup().get();
        assertTrue(CGlobalDatas.DemoMode);

        // Events: the days up to the card's last activity, drawn from the demo card
        click(demo, R.string.Driver_s_events);
        Activity days = open(demo, CMActivityEventDrawerDaily.class);
        String dayTexts = Screen.texts(days);
        System.out.println("--- demo events ---\n" + dayTexts);
        assertEquals("MyFirstname", CGlobalDatas.createdrivereventlist.DriverFirstName);
        assertTrue(dayTexts.contains("3/13/25"));
        // the day of the drive across midnight, as a list
        GridView grid = days.findViewById(eu.renvirel.stygy.commonlibrary.R.id.GridViewDaysContainer);
        shadowOf(grid).populateItems();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView date = grid.getChildAt(i).findViewById(eu.renvirel.stygy.commonlibrary.R.id.nameDate);
            if ("3/12/25".contentEquals(date.getText())) date.performClick();
        }
        Activity day = open(days, CMActivityEventDrawerWhole.class);
        shadowOf((GridView) day.findViewById(eu.renvirel.stygy.commonlibrary.R.id.GridViewEventList)).populateItems();
        String eventTexts = Screen.texts(day);
        System.out.println("--- demo events of a day ---\n" + eventTexts);
        Screen.png(day, new File("target/demo-day.png"));
        // Hungarian time (the vehicles' country): driving from 23:30 across midnight, the new day's record at 01:00
        assertTrue(eventTexts, eventTexts.contains("23:30:00\ndt = 01:30\n3/12/25\n01:00:00\ndt = 01:15\n"));

        // Infringements: the two fines of jsonsample.txt, newest first, each as long as the card gives it
        click(demo, R.string.Infringement_evaluation);
        Activity fines = open(demo, ShowFines.class);
        String fineTexts = Screen.texts(fines);
        System.out.println("--- demo fines ---\n" + fineTexts);
        Screen.png(fines, new File("target/demo-fines.png"));
        int daily = fineTexts.indexOf(app.getString(R.string.Exceed_extended_daily_driving_time_of_10h_if_extension_allowed));
        int breakFine = fineTexts.indexOf(app.getString(R.string.Exceed_uninterrupted_driving_time_of_4_5_hours_before_taking_the_break));
        assertTrue(fineTexts, daily >= 0 && breakFine > daily);
        // the day from 11 March 13:00 (UTC) drove 4:15 + 3:30 + 1:30 + 1:15 = 10:30, 30 min over 10 h
        assertTrue(fineTexts, fineTexts.startsWith("00:30\n", fineTexts.indexOf('\n', daily) + 1));
        // 4 March: 4:00 of driving from 09:30, 30 min of work, 1:30 more: 5:30 with no break, 1 h over 4.5 h
        assertTrue(fineTexts, fineTexts.startsWith("01:00\n", fineTexts.indexOf('\n', breakFine) + 1));

        // Planning: the evaluation of the same answer on the planning pages
        click(demo, R.string.Planning);
        Activity plannings = open(demo, ShowPlannings.class);
        String planningTexts = Screen.texts(plannings);
        System.out.println("--- demo plannings ---\n" + planningTexts);
        Screen.png(plannings, new File("target/demo-plannings.png"));
        // the pages plan at the sample's time (the service plans again at the time they give it)
        assertEquals(eu.renvirel.wtcd.minimanager.DriverAnswer.utc("2025-03-14 05:30:00").getTimeInMillis(),
                plannings.getIntent().getLongExtra(ShowPlannings.Extra_tachotime, 0));
        // its clock shows that time in the vehicle's (Hungarian) time zone: 05:30 UTC is 06:30
        assertTrue(planningTexts, planningTexts.startsWith("14/03/2025, 06:30:00\n"));
        // The card at the sample's time, 14 March 05:30 UTC: resting since 13 March 16:30, so a new
        // day; of this week's two 10 h days the one from 11 March 13:00 (10:30 driven) is used: 10 h
        assertTrue(planningTexts.contains(app.getString(R.string.MDAILY_DRIVING) + "\n10:00\n"));
        // the last weekly rest ended on 10 March 05:45 UTC, the next starts within six 24 h periods:
        // 16 March 05:45 UTC, 06:45 Hungarian time
        assertTrue(planningTexts.contains(app.getString(R.string.MSTART_NEXT_WEEKLY_REST) + "\n06:45\n03.16\n"));
        // driven since Monday 10 March: 7:45 + 9:15 + 8:00 + 6:30 = 31:30, so 24:30 of 56 h left
        assertTrue(planningTexts.contains(app.getString(R.string.MDRIVING_AS_LONG_AS_NEXT_MONDAY) + "\n24:30\n"));
        // the week before (3 to 7 March) drove 45:00; with this week's 31:30, 13:30 of 90 h are left
        assertTrue(planningTexts.contains(app.getString(R.string.MDRIVING_AS_LONG_AS_NEXT_SECOND_MONDAY) + "\n13:30\n"));
        assertEquals("the possible weekly rests of the answer are kept", 2, MGlobalDriverData.weekly_rest_planning.size());

        // the demo's Subscribe button opens the store's subscription screen
        demo.findViewById(R.id.demo_order).performClick();
        Intent billing;
        do billing = shadowOf(demo).getNextStartedActivity();
        while (billing != null && !GooglePlayBilling.class.getName().equals(billing.getComponent().getClassName()));
        assertNotNull("the subscription screen is started", billing);
    }

    /** Taps the picture of the demo card with the given title. */
    private static void click(Activity demo, int title) {
        ListView list = demo.findViewById(R.id.cardlist);
        shadowOf(list).populateItems();
        String wanted = demo.getString(title);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.cardtitle);
            if (text != null && wanted.contentEquals(text.getText())) {
                row.findViewById(R.id.card_image).performClick();
                return;
            }
        }
        throw new AssertionError("no demo card " + wanted);
    }

    /** Waits for the screen the demo starts (some start from a worker thread) and opens it. */
    private static <T extends Activity> T open(Activity demo, Class<T> screen) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 300 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(demo).getNextStartedActivity();
            // screens the opened ones start on their own (e.g. the voice introduction) are passed over
            if (next != null && screen.getName().equals(next.getComponent().getClassName())) started = next;
            else if (next == null) Thread.sleep(20);
        }
        assertNotNull(screen.getSimpleName() + " is started", started);
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
