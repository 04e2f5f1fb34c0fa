package eu.renvirel.wtcd.minimanager.Settings.BorderCrossing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.MiniManagerRun;
import eu.renvirel.wtcd.minimanager.Taps;

/**
 * Border crossing: the border-crossing signal is for full subscribers only. Without a
 * subscription the switch stays off and says so; after the back end (stand-in) has granted a full
 * subscription and the program has fetched its tokens, the switch turns on, asks for the location and
 * starts it, is saved and is read back after a restart. A fix in another country than the one before
 * is a crossing: the warning shows the new country; with the signal off no warning comes.
 */
@RunWith(RobolectricTestRunner.class)
public class BorderCrossingTest {
    private BackendStandIn backend;
    private MiniManagerRun run;

    @Before
    public void start() {
        backend = BackendStandIn.start();
        CGlobalDatas.get_crossborder_signal = false;
        CGlobalDatas.crossborder_enter_automatically = false;
        MSettings.subscriptionLevel = SubscriptionLevels.NULL;
        MSettings.IMEI = "";
        run = MiniManagerRun.start(true);
        MiniManagerRun.idleUntil("the program has its terminal id", () -> !MSettings.IMEI.isEmpty());
    }

    @After
    public void stop() {
        run.stop();
        backend.stop();
    }

    @Test
    public void theSignalNeedsAFullSubscriptionIsSavedAndTheWarningShowsTheCountry() {
        // closed by default: the tap is refused with a notice, nothing is saved
        Activity screen = run.open("Border crossing", Set_Border_Crossing.class).get();
        screen.findViewById(R.id.get_crossborder_signal).performClick();
        assertEquals(screen.getString(R.string.for_subscriber), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.no_32, drawableOf(screen, R.id.get_crossborder_signal));
        screen.onBackPressed();
        assertFalse(CGlobalDatas.get_crossborder_signal);
        assertNull(MiniManagerRun.savedSetting("get_crossborder_signal"));

        // the back end grants a full subscription; the program fetches its tokens
        // (the terminal id is the one the program made for itself at its first start)
        backend.grantSubscription(MSettings.IMEI, null, "full", 30);
        MiniGlobalDatas.handlerMiniManagerService.sendEmptyMessage(CGlobalHandlerTypes.GetTokenInfo.ordinal());
        MiniManagerRun.idleUntil("the subscription level is full", () -> SubscriptionLevels.full.equals(MSettings.subscriptionLevel));

        screen = run.open("Border crossing", Set_Border_Crossing.class).get();
        screen.findViewById(R.id.get_crossborder_signal).performClick();
        assertEquals(R.drawable.yes_32, drawableOf(screen, R.id.get_crossborder_signal));
        // the driver allows the location the switch asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.findViewById(R.id.crossborder_enter_automatically).performClick();
        assertEquals(R.drawable.yes_32, drawableOf(screen, R.id.crossborder_enter_automatically));
        screen.onBackPressed();
        assertEquals("start", shadowOf(screen).getResultIntent().getStringExtra("message"));
        MiniManagerRun.waitForSetting("get_crossborder_signal", "YES");
        shadowOf(run.main.get()).receiveResult(screen.getIntent(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        // fixes in Germany, then in Austria: the warning of the crossing shows Austria
        run.locate(52.52, 13.40, "DE");
        run.locate(48.21, 16.37, "AT");
        MiniManagerRun.idleUntil("the warning is started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity shown = MiniManagerRun.next(run.main.get(), Border_Crossing_warning.class).get();
        TextView name = shown.findViewById(R.id.new_country_name);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("Austria", name.getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.new_country_flag).getVisibility());
        assertEquals("AT", CGlobalDatas.actual_country_by_crossborder);
        Taps.tap(shown, R.id.border_crossing_warning_close);
        assertTrue(shown.isFinishing());

        // read back by the database after a restart
        CGlobalDatas.get_crossborder_signal = false;
        CGlobalDatas.crossborder_enter_automatically = false;
        run.restartService();
        assertTrue(CGlobalDatas.get_crossborder_signal);
        assertTrue(CGlobalDatas.crossborder_enter_automatically);

        // switched off, crossings give no warning (the location runs from the start, as it is allowed)
        screen = run.open("Border crossing", Set_Border_Crossing.class).get();
        screen.findViewById(R.id.get_crossborder_signal).performClick();
        screen.onBackPressed();
        assertEquals("stop", shadowOf(screen).getResultIntent().getStringExtra("message"));
        run.locate(48.21, 16.37, "AT");
        run.locate(52.52, 13.40, "DE");
        MiniManagerRun.pause(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static int drawableOf(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
