package eu.renvirel.wtcd.minimanager.tachowatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;

import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.WearableDataLayerStandIn;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CInternet.SaveJsonStr;
import eu.renvirel.stygy.commonlibrary.Ctools.CGetStringFromAssestfile;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.MiniManagerRun;
import eu.renvirel.wtcd.minimanager.Planner.watch_interface_Str;
import eu.renvirel.wtcd.minimanager.Taps;

/**
 * Watch: the watch screen of the main screen's menu asks the service for the driver's state,
 * which goes to the watch drawn on the screen and, through the Wearable data layer, to the paired
 * watch (/mini_watch); then the driver picks a simulated situation (a 35-minute break), which the
 * watch shows instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WearableDataLayerStandIn.WearableShadow.class, instrumentedPackages = "com.google.android.gms.wearable.Wearable")
public class WatchSimulationTest {

    /**
     * Checks both routes of the driver's state (drawn view and paired watch) and then the
     * replacement of that state by the 35-minute break simulation.
     */
    @Test
    public void theDriversStateAndAPickedSimulationReachTheWatch() {
        WearableDataLayerStandIn.clear();
        MiniManagerRun run = MiniManagerRun.start(false);
        try {
            MSettings.DriverFirstName = "Bela";
            MSettings.DriverLastName = "Minta";
            Activity watch = run.open("Watch", Mock_TachoWatch_Activity.class).get();
            WatchView view = watch.findViewById(R.id.watch_view);
            // The expected name is the last name, a space and the first two letters of the first
            // name: "Minta" and "Bela" give "Minta Be".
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
            // Robolectric does not pass the popup's result to the screen that asked for it, so the
            // test delivers the popup's own result intent to the watch screen.
            shadowOf(watch).receiveResult(asked, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
            Taps.waitFor("the watch shows the break", () -> "d_break".equals(ReflectionHelpers.getField(view, "event_code")));
            // During a simulation, UserName holds the simulation's label followed by one space
            // instead of the driver's name.
            assertEquals(watch.getString(R.string.break_for_35_minutes) + " ", ReflectionHelpers.getField(view, "UserName"));
            int onBreak = ReflectionHelpers.getField(view, "event_time");
            // 35 minutes are 2100; the ints widen to doubles, so any value from 2095 to 2105
            // passes.
            assertEquals(35 * 60, onBreak, 5);
            assertNotNull(paired);
        } finally {
            run.stop();
        }
    }

    @Test
    public void aCancelledSimulationLeavesTheDriversStateOnTheWatch() {
        MiniManagerRun run = MiniManagerRun.start(false);
        try {
            // the evaluation of the card read last (the app's sample answer)
            String answer = CGetStringFromAssestfile.GetString(RuntimeEnvironment.getApplication().getAssets(), "jsonsample.txt");
            // Feeds the sample evaluation to the service as an upload response; the wait below
            // ends once the service has set the driver's current event from it.
            MiniGlobalDatas.handlerMiniManagerService.sendMessage(MiniGlobalDatas.handlerMiniManagerService.obtainMessage(
                    CGlobalHandlerTypes.Uploadresponse.ordinal(), new SaveJsonStr(1, CAccessories.CalendarNowUTC(), answer, "H1DEMO00004711")));
            MiniManagerRun.idleUntil("the evaluation is read", () -> MGlobalDriverData.event != null);
            MSettings.DriverFirstName = "Bela";
            MSettings.DriverLastName = "Minta";
            Mock_TachoWatch_Activity.handler = null; // a watch screen another case left open keeps its own
            ActivityController<Mock_TachoWatch_Activity> screen = run.open("Watch", Mock_TachoWatch_Activity.class);
            Activity watch = screen.get();
            WatchView view = watch.findViewById(R.id.watch_view);
            Taps.waitFor("the watch has the driver", () -> "Minta Be".equals(ReflectionHelpers.getField(view, "UserName")));
            // Kept so the cancelled simulation can be shown to leave this code unchanged.
            String state = ReflectionHelpers.getField(view, "event_code");

            // the driver opens the simulations and cancels: nothing is simulated, the watch keeps the driver's state
            Taps.tap(watch, R.id.watch_simulation);
            // A cancelled result carries no data, so the screen has to handle a null intent here.
            shadowOf(watch).receiveResult(shadowOf(watch).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            assertEquals(state, ReflectionHelpers.getField(view, "event_code"));
            // and the driver's state still reaches the watch
            MSettings.DriverLastName = "Kiss";
            // Asks the service to send the driver's state again; with the last name changed to
            // "Kiss" the view should read "Kiss Be".
            MiniGlobalDatas.handlerMiniManagerService.sendEmptyMessage(CGlobalHandlerTypes.watch_data_connection.ordinal());
            Taps.waitFor("the watch has the driver's new state", () -> "Kiss Be".equals(ReflectionHelpers.getField(view, "UserName")));
            // Runs the screen to the end of its lifecycle so it does not stay open for the cases
            // after this one.
            screen.pause().stop().destroy();
        } finally {
            run.stop();
        }
    }

    /**
     * Has no assertion: it passes when laying out and drawing the watch with a next weekly rest 20
     * hours ahead and no previous one does not throw.
     */
    @Test
    public void aWeeklyRestWithoutAPreviousOneIsDrawn() {
        // a driver whose card shows no weekly rest yet: the next one is known, the previous one is not
        watch_interface_Str state = new watch_interface_Str((Handler) null);
        state.start_weekly_rest = Calendar.getInstance();
        state.start_weekly_rest.add(Calendar.HOUR_OF_DAY, 20);
        WatchView view = new WatchView(RuntimeEnvironment.getApplication());
        view.sendig_tachowatch_interface(state);
        // Gives the view a 400 by 400 size first, since a view that was never laid out draws with
        // zero width and height.
        view.layout(0, 0, 400, 400);
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }
}
