package eu.renvirel.wtcd.minimanager.tachowatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.WearableDataLayerStandIn;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniManagerRun;
import eu.renvirel.wtcd.minimanager.Taps;

/**
 * M21 watch: the watch screen of the main screen's menu asks the service for the driver's state,
 * which goes to the watch drawn on the screen and, through the Wearable data layer, to the paired
 * watch (/mini_watch); then the driver picks a simulated situation (a 35-minute break), which the
 * watch shows instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WearableDataLayerStandIn.WearableShadow.class, instrumentedPackages = "com.google.android.gms.wearable.Wearable")
public class WatchSimulationTest {

    @Test
    public void theDriversStateAndAPickedSimulationReachTheWatch() {
        WearableDataLayerStandIn.clear();
        MiniManagerRun run = MiniManagerRun.start(false);
        try {
            MSettings.DriverFirstName = "Bela";
            MSettings.DriverLastName = "Minta";
            Activity watch = run.open("Watch", Mock_TachoWatch_Activity.class).get();
            WatchView view = watch.findViewById(R.id.watch_view);
            Taps.waitFor("the watch has the driver", () -> "Minta Be".equals(ReflectionHelpers.getField(view, "UserName")));
            Taps.waitFor("the paired watch has the driver", () -> WearableDataLayerStandIn.received("/mini_watch") != null);
            DataMap paired = WearableDataLayerStandIn.received("/mini_watch");
            assertEquals("Minta", paired.getString("driver_last_name"));
            assertEquals("Bela", paired.getString("driver_first_name"));

            Taps.tap(watch, R.id.watch_simulation);
            Intent asked = shadowOf(watch).getNextStartedActivityForResult().intent;
            assertEquals(Watch_simulation_popup.class.getName(), asked.getComponent().getClassName());
            Activity popup = Robolectric.buildActivity(Watch_simulation_popup.class, asked).setup().get();
            Taps.tap(popup, R.id.Break_for_35_minutes_layout);
            Taps.tap(popup, R.id.watch_simulation);
            assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
            assertEquals("Break_for_35_minutes_layout", shadowOf(popup).getResultIntent().getStringExtra("selectedItemName"));
            shadowOf(watch).receiveResult(asked, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
            Taps.waitFor("the watch shows the break", () -> "d_break".equals(ReflectionHelpers.getField(view, "event_code")));
            assertEquals(watch.getString(R.string.break_for_35_minutes) + " ", ReflectionHelpers.getField(view, "UserName"));
            int onBreak = ReflectionHelpers.getField(view, "event_time");
            assertEquals(35 * 60, onBreak, 5);
            assertNotNull(paired);
        } finally {
            run.stop();
        }
    }
}
