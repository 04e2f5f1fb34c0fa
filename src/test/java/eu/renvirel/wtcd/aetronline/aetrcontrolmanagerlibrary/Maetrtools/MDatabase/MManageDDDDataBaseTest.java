/*
 * Checks that what the service stores through MManageDDDDataBase comes back after a restart. One
 * test saves a driver, a server answer and an activity change, closes the database, clears the
 * static fields a new process would not hold, reopens it and expects those fields filled and the
 * answer decoded again. The other test expects the card-removal row to be marked deleted when the
 * database is opened without a Handler. Both tests share static state in MSettings,
 * MGlobalDriverData and CGlobalDatas, so freshState clears it first, and the database work runs on
 * a worker thread, so the tests wait by polling.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MConcurrentArrayList;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;

/**
 * The MiniManager database (SQLite, through its SQL queue and worker thread) keeps what the
 * service saved - the driver, the server's evaluation and the activity changes seen since - and a
 * restarted service gets it back from the start-up of a new instance.
 */
@RunWith(RobolectricTestRunner.class)
public class MManageDDDDataBaseTest {

    private static final String DRIVER = "H1DEMO00004711";
    /**
     * The statement holds non-ASCII characters, so the restart check also proves that text
     * survives storage unchanged; napivezeteseiido 20000 is the value expected after the answer is
     * decoded again.
     */
    private static final String SERVER_ANSWER = "{\"date\":\"2024-01-10 06:00:00\",\"start_main\":\"2024-01-10 06:00:00\","
            + "\"event_code\":\"driving\",\"break_history_next_minbreak\":\"min15\","
            + "\"napivezeteseiido\":20000,\"statement\":\"Vezetés – Minta Béla\"}";

    /**
     * Holds the instance still open at the end of a test so stop can close it; it stays null when
     * a test leaves nothing open.
     */
    private MManageDDDDataBase restarted;

    @After
    public void stop() {
        if (restarted != null) restarted.OnDestroy();
    }

    @Before
    public void freshState() {
        CAccessories.createRenviRelFolder(RuntimeEnvironment.getApplication(), null);
        MSettings.context = RuntimeEnvironment.getApplication();
        // Static fields can keep values from an earlier test, so each test starts from the memory
        // of a fresh process.
        forgetMemory();
    }

    @Test
    public void whatTheServiceSavedIsBackAfterARestart() {
        MManageDDDDataBase database = start();
        MSettings.DriverId = DRIVER;
        database.SAVE_DriverId();
        // The first time given here is what the restart must put back into
        // MSettings.LastJsontachographTime, which is checked as 06:00 below.
        database.SaveJsonResponse("2024-01-10 06:00:00", "2024-01-10 06:05:00", SERVER_ANSWER);
        database.SaveDynamicEvent(new MDynamicEventStr(0, DRIVER, false, 0, 0, MDriverEvent.CardStatementType.Inserted,
                utc(2024, 1, 10, 8, 0), MDriverEvent.DriverEventType.Rest, 123456, "RVL-202", "T"));

        // the tachograph's change after the server's answer, for the driver in the settings
        await(() -> database.GetDynamicEvents() != null);
        ArrayList<DriverEvent> saved = database.GetDynamicEvents();
        assertEquals(1, saved.size());
        assertEquals(DriverEvent.DriverEventType.Rest, saved.get(0).type);
        assertEquals(utc(2024, 1, 10, 8, 0).getTimeInMillis(), saved.get(0).time.getTimeInMillis());
        assertEquals(DriverEvent.StaffType.Single, saved.get(0).staff);

        // the service stops and a new process starts it again
        database.OnDestroy();
        forgetMemory();
        restarted = start();
        assertEquals(DRIVER, MSettings.DriverId);
        assertEquals(SERVER_ANSWER, MGlobalDriverData.JsonResponse);
        assertEquals(utc(2024, 1, 10, 6, 0).getTimeInMillis(), MSettings.LastJsontachographTime.getTimeInMillis());
        assertEquals("the answer is decoded again", 20000, MGlobalDriverData.event.napivezeteseiido);
        assertEquals("Vezetés – Minta Béla", MGlobalDriverData.statement);
        assertEquals(1, MGlobalDriverData.DynamicEventsList.size());
        MDynamicEventStr event = (MDynamicEventStr) MGlobalDriverData.DynamicEventsList.get(0);
        assertEquals(MDriverEvent.DriverEventType.Rest, event.driver_activity);
        assertEquals(MDriverEvent.CardStatementType.Inserted, event.card_statement);
        assertEquals(utc(2024, 1, 10, 8, 0).getTimeInMillis(), event.tachograph_time.getTimeInMillis());
        assertEquals(123456, event.Odometer);
        assertEquals("RVL-202", event.Numberplate);
    }

    @Test
    public void aStartWithoutAServiceMarksTheTachographsCardRemovalDeleted() {
        restarted = start();
        // Rows are written straight into the table, not through the save queue, so they are stored
        // before the instance closes; the removal comes five minutes before the insertion.
        restarted.db.execSQL("insert into dynamic_events (driver_id, tachograph_time, driver_activity, Source) values ('"
                + DRIVER + "', '2024-01-10 08:00:00', 'CardRemoving', 'T')");
        restarted.db.execSQL("insert into dynamic_events (driver_id, tachograph_time, driver_activity, Source) values ('"
                + DRIVER + "', '2024-01-10 08:05:00', 'CardInsertion', 'T')");
        restarted.OnDestroy();
        forgetMemory();
        // This constructor takes no Handler and start's wait is not used, so the query below runs
        // right after it returns and expects the marking to be done by then.
        restarted = new MManageDDDDataBase(RuntimeEnvironment.getApplication());
        assertEquals(1, DatabaseUtils.longForQuery(restarted.db,
                "select deleted from dynamic_events where driver_activity='CardRemoving'", null));
    }

    /** Opens the database as the service does and waits for its Database_is_ready. */
    private static MManageDDDDataBase start() {
        // Cleared first so the wait below cannot end on the true left by an earlier instance.
        CGlobalDatas.Database_is_ready = false;
        MManageDDDDataBase database = new MManageDDDDataBase(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        await(() -> CGlobalDatas.Database_is_ready);
        return database;
    }

    /** What a restarted process no longer holds in memory. */
    private static void forgetMemory() {
        // Cleared as well, since a new process starts with this flag false.
        MManageDDDDataBase.IsDBBusy = false;
        MSettings.DriverId = "";
        MSettings.LastJsontachographTime = null;
        MGlobalDriverData.event = null;
        MGlobalDriverData.eventclone = null;
        MGlobalDriverData.statement = "";
        MGlobalDriverData.JsonResponse = "";
        MGlobalDriverData.Json_dynamicevent = null;
        MGlobalDriverData.DynamicEventsList = new MConcurrentArrayList<>();
    }

    private static void await(BooleanSupplier condition) {
        // Polls every 50 ms for at most 20 s; running out of time fails the test, and an interrupt
        // is turned into an assertion error.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Calendar utc(int year, int month, int day, int hour, int minute) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        // The month is passed 1-based and turned 0-based for Calendar, so utc(2024, 1, 10, 8, 0)
        // is 10 Jan 2024 08:00 UTC; clear() zeroes the milliseconds, so getTimeInMillis
        // comparisons are exact.
        c.set(year, month - 1, day, hour, minute, 0);
        return c;
    }
}
