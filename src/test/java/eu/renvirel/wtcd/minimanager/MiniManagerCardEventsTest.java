package eu.renvirel.wtcd.minimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import eu.renvirel.stubs.UsbCardReaderShadows;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.MikiDrawer.CMActivityEventDrawerDaily;
import eu.renvirel.stygy.commonlibrary.MikiDrawer.CMActivityEventDrawerWhole;
import eu.renvirel.stygy.commonlibrary.R;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.GetDddFromAssets;
import eu.renvirel.testsupport.Screen;

/**
 * The events of the card read last, from MiniManager's main screen: the events button opens the
 * days up to the card's last event, each drawn from the card's events (CMActivityEventDrawerDaily),
 * and a day opens that day's events (CMActivityEventDrawerWhole). The card is the demo driver card
 * of the assets, read with the USB card-reader stand-in, offline.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {UsbCardReaderShadows.Connection.class, UsbCardReaderShadows.Request.class})
public class MiniManagerCardEventsTest {

    private MiniManagerRun run;
    private UsbCardReading usb;

    @After
    public void end() {
        if (usb != null) usb.unplugTheReader();
        if (run != null) run.stop();
    }

    @Test
    public void theEventsButtonShowsTheDaysAndTheEventsOfADayOfTheCardRead() throws Exception {
        run = MiniManagerRun.start(false);
        usb = new UsbCardReading(run);
        usb.chooseTheUsbReaderInTheSettings();
        usb.plugInTheReader();
        usb.readTheCard(1);

        // the events are parsed off the main thread before the day view opens
        Intent[] opened = {usb.tapFunctionButton(1)};
        UsbCardReading.waitUntil("the events button works once a card was read", () ->
                opened[0] != null || (opened[0] = shadowOf(run.main.get()).getNextStartedActivity()) != null);
        Intent events = opened[0];
        assertEquals(CMActivityEventDrawerDaily.class.getName(), events.getComponent().getClassName());

        // the 29 days up to the card's last event (13 March 2025, card taken out at 16:30 UTC)
        Activity days = Robolectric.buildActivity(CMActivityEventDrawerDaily.class, events).setup().get();
        GridView grid = days.findViewById(R.id.GridViewDaysContainer);
        shadowOf(grid).populateItems();
        String dayTexts = Screen.texts(days);
        System.out.println("--- events of the card read ---\n" + dayTexts);
        Screen.png(days, new File("target/minimanager-card-days.png"));
        assertEquals(29, grid.getAdapter().getCount());
        assertTrue(dayTexts, dayTexts.startsWith(days.getString(R.string.Driver_s_events).toUpperCase() + "\n3/13/25\n3/12/25\n"));
        assertTrue(dayTexts, dayTexts.endsWith("\n2/14/25\n2/13/25\n"));

        // that day's events, in the vehicles' time (Germany, UTC+1): the rest begun the evening before is
        // listed from its start, driving 08:45-12:45 UTC, card out at 16:30 UTC, and the last rest
        // lasts until the card was downloaded (14 March 05:30 UTC)
        ((TextView) grid.getChildAt(0).findViewById(R.id.nameDate)).performClick();
        Activity day = MiniManagerRun.next(days, CMActivityEventDrawerWhole.class).get();
        shadowOf((GridView) day.findViewById(R.id.GridViewEventList)).populateItems();
        String eventTexts = Screen.texts(day);
        System.out.println("--- events of 13 March ---\n" + eventTexts);
        Screen.png(day, new File("target/minimanager-card-day.png"));
        assertTrue(eventTexts, eventTexts.startsWith("3/13/25\n22:30:00\ndt = 02:30\n3/13/25\n01:00:00\ndt = 08:30\n"));
        assertTrue(eventTexts, eventTexts.contains("\n09:45:00\ndt = 04:00\n13:45:00\n"));
        assertTrue(eventTexts, eventTexts.endsWith("\n17:30:00\nCard Out\nRVL202, 209077km\n17:30:00\nGermany\n17:30:00\ndt = 13:00\n"));
    }

    /** The events of several days have a header for each day, also for the 10th after the 7th. */
    @Test
    public void theEventsOfSeveralDaysHaveAHeaderForEachDay() {
        CGlobalDatas.assetManager = RuntimeEnvironment.getApplication().getAssets();
        CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(new GetDddFromAssets(CGlobalDatas.assetManager).ddd, false, false);
        Intent period = new Intent(RuntimeEnvironment.getApplication(), CMActivityEventDrawerWhole.class)
                .putExtra(CMActivityEventDrawerWhole.EXTRA_BEGIN_CALENDAR_INMILLIS, 1741305600000L)   // 7 March 2025
                .putExtra(CMActivityEventDrawerWhole.EXTRA_END_CALENDAR_INMILLIS, 1741564800000L);    // 10 March 2025
        Activity days = Robolectric.buildActivity(CMActivityEventDrawerWhole.class, period).setup().get();
        shadowOf((GridView) days.findViewById(R.id.GridViewEventList)).populateItems();
        String texts = Screen.texts(days);
        assertTrue(texts, texts.contains("\n3/7/25\n") && texts.contains("\n3/10/25\n"));
    }
}
