package eu.renvirel.wtcd.minimanager.searchparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stubs.MapsStandIn;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CInternet.SaveJsonStr;
import eu.renvirel.stygy.commonlibrary.Ctools.CGetStringFromAssestfile;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.MiniManagerRun;
import eu.renvirel.wtcd.minimanager.Taps;

/**
 * Parking place search: from the main screen's menu the parking search asks for the
 * destination; the typed place is looked up by the back end (stand-in), the map goes to the place
 * found and the parking places the back end gives for that destination are marked on it. The
 * driving-time screen then shows how long the driver may still drive to reach one, from the
 * evaluation of the last card read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapsStandIn.class, MapsStandIn.NoPlayServices.class},
        instrumentedPackages = {"com.google.android.gms.maps", "com.google.android.gms.common"})
public class ParkingPlaceSearchTest {

    @Test
    public void aTypedDestinationGivesParkingPlacesAndTheDrivingTimeLeft() {
        BackendStandIn backend = BackendStandIn.start();
        backend.putPlace("Autohof Wien Nord", 48.3012, 16.4231);
        backend.putPlace("Rastplatz Wien Sued", 48.1017, 16.3521);
        backend.putPlace("Parkplatz Linz", 48.3069, 14.2858);
        backend.putPlace("Autohof Hamburg", 53.5511, 9.9937);
        MapsStandIn.reset();
        MiniManagerRun run = MiniManagerRun.start(true);

        Activity search = run.open("Parking places", SearchParkingPlace.class).get();
        ShadowActivity.IntentForResult asked = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(GetDestination.class.getName(), asked.intent.getComponent().getClassName());
        Activity destination = Robolectric.buildActivity(GetDestination.class, asked.intent).setup().get();
        // the Speak button asks the phone's speech recognition for the destination
        Taps.tap(destination, R.id.get_destination_speak);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(destination).getNextStartedActivityForResult().intent.getAction());
        EditText text = destination.findViewById(R.id.text);
        text.setText("wien");
        Taps.tap(destination, R.id.get_destination_search);

        // the place found is the destination of the parking search, and its places are on the map
        MiniManagerRun.idleUntil("the parking places are marked", () -> titles().contains("Parkplatz Linz"));
        assertEquals("wien", backend.requests("GetGeocode").get(0).body.get("place"));
        Map<?, ?> to = (Map<?, ?>) ((List<?>) backend.requests("Destination").get(0).body.get("to")).get(0);
        assertEquals(48.3012, ((Number) to.get("lat")).doubleValue(), 1e-9);
        assertEquals(16.4231, ((Number) to.get("lon")).doubleValue(), 1e-9);
        assertEquals(48.3012, MapsStandIn.cameraTargets.get(MapsStandIn.cameraTargets.size() - 1).latitude, 1e-9);
        assertTrue(titles().containsAll(List.of("Autohof Wien Nord", "Rastplatz Wien Sued", "Parkplatz Linz")));
        // only the places within the asked distance (400 km) of the destination: Hamburg is some 737 km away
        assertEquals(400.0, ((Number) backend.requests("Destination").get(0).body.get("distance")).doubleValue(), 0);
        assertFalse(titles().contains("Autohof Hamburg"));

        // the evaluation the back end sent for the card read last (the app's sample answer)
        String answer = CGetStringFromAssestfile.GetString(RuntimeEnvironment.getApplication().getAssets(), "jsonsample.txt");
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(MiniGlobalDatas.handlerMiniManagerService.obtainMessage(
                CGlobalHandlerTypes.Uploadresponse.ordinal(), new SaveJsonStr(1, CAccessories.CalendarNowUTC(), answer, "H1DEMO00004711")));
        MiniManagerRun.idleUntil("the evaluation is read", () -> eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData.event != null);

        // resting since 16:30 with 10 hours of daily driving left
        Activity time = run.open("Driving time to parking place", ShowRestedDrivingTimeToParkingPlace.class).get();
        MiniManagerRun.idleUntil("the time is shown", () -> "10:00".equals(
                ((TextView) time.findViewById(R.id.overview_limited_continuosly_drivingtime)).getText().toString()));
        run.stop();
        backend.stop();
    }

    @Test
    public void aDriverWithTheApproximateLocationOnlyIsAskedForThePreciseOne() {
        MiniManagerRun run = MiniManagerRun.start(false);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            Activity search = run.open("Parking places", SearchParkingPlace.class).get();
            Taps.answer(DialogInterface.BUTTON_POSITIVE);
            assertTrue(Arrays.asList(shadowOf(search).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        } finally {
            run.stop();
        }
    }

    private static Set<String> titles() {
        Set<String> titles = new HashSet<>();
        for (MarkerOptions marker : MapsStandIn.markers) titles.add(marker.getTitle());
        return titles;
    }
}
