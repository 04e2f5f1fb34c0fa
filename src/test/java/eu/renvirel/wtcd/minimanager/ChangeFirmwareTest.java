package eu.renvirel.wtcd.minimanager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;

/**
 * Firmware screen: opening it asks the back end (stand-in) for a newer front-device firmware;
 * the one offered is downloaded, checked and kept by the database, and the screen shows its
 * version the next time it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeFirmwareTest {

    @Test
    public void aNewerFirmwareIsDownloadedKeptAndShown() {
        BackendStandIn backend = BackendStandIn.start();
        backend.putFirmware("front005", "19.01.01.07", "front005 image 19.01.01.07".getBytes(StandardCharsets.UTF_8));
        MiniManagerRun run = MiniManagerRun.start(true);

        Activity screen = run.open("Firmware", changefirmware.class).get();
        MiniManagerRun.idleUntil("the firmware is downloaded", () -> "19.01.01.07".equals(
                MiniManagerRun.query("select version from device_firmware where device_type = 'front005'")));
        assertEquals("19.01.01.07", backend.requests("firmware-download").get(0).body.get("version"));
        assertEquals("", ((TextView) screen.findViewById(R.id.downloadedversionumber)).getText().toString());

        screen = run.open("Firmware", changefirmware.class).get();
        Activity again = screen;
        MiniManagerRun.idleUntil("the kept version is shown", () -> "19.01.01.07".equals(
                ((TextView) again.findViewById(R.id.downloadedversionumber)).getText().toString()));
        run.stop();
        backend.stop();
    }
}
