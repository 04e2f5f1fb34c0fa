package eu.renvirel.stygy.aetrcontrolcardreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Random;

import CalleTec.LGlobalData;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stubs.FrontDeviceShadows;
import eu.renvirel.stubs.FrontDeviceStandIn;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.testsupport.Screen;

/**
 * Firmware of the front device: the connected device reports its firmware version, the
 * program asks the back end for a newer one and downloads it; at the next start it offers the
 * change (changefirmware), and on the user's command flashes the device through its bootloader
 * (LChangingFirmware), after which the device runs the new image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrontDeviceShadows.Device.class)
public class FrontDeviceFirmwareTest {
    static final String ADDRESS = "00:1A:7D:DA:71:14";
    static final String OLD = "20.06.01.00";
    static final String NEW = "20.07.01.00";

    private BackendStandIn backend;
    private FrontDeviceStandIn front;
    private final byte[] image = new byte[64 * 40];

    @Before
    public void aFrontDeviceWithOldFirmwareAndANewOneOnTheServer() {
        FrontDeviceProgram.endPreviousProcess();
        new Random(4711).nextBytes(image);
        backend = BackendStandIn.start();
        backend.putFirmware("front005", NEW, image);
        front = new FrontDeviceStandIn(ADDRESS, "RenviRel Front", OLD).imageVersion(image, NEW).install();
    }

    @After
    public void endTheProcess() {
        front.remove();
        backend.stop();
        FrontDeviceProgram.endPreviousProcess();
    }

    @Test
    public void theNewFirmwareIsDownloadedOfferedAndFlashed() {
        changefirmware screen = downloadTheFirmwareAndOpenTheOffer();
        screen.findViewById(R.id.Firmvarebutton).performClick();

        FrontDeviceProgram.waitUntil("the device runs the new firmware", () -> front.runningImage() != null
                && ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        assertArrayEquals("the image the back end served, block by block", image, front.runningImage());
        AlertDialog done = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(done).getMessage().toString().startsWith(screen.getString(R.string.The_firmware_of_front_device_was_changed)));
        // The program connects again and the device reports the new version.
        FrontDeviceProgram.waitUntil("the device reports the new version", () -> LGlobalData.BluetoothModuleSoftwareVersionNumber != null
                && LGlobalData.BluetoothModuleSoftwareVersionNumber.startsWith(NEW));
    }

    /** The bootloader does not take a block: the program gives up, tells the user and the old firmware stays. */
    @Test
    public void aBlockTheDeviceDoesNotTakeAbortsTheChange() {
        front.refuseFirmwareBlock(5);
        changefirmware screen = downloadTheFirmwareAndOpenTheOffer();
        screen.findViewById(R.id.Firmvarebutton).performClick();

        FrontDeviceProgram.waitUntil("the user is asked to repeat", () -> ShadowAlertDialog.getLatestDialog() != null
                && ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals("Please repeat the command", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().trim());
        assertEquals("the change can be started again", View.VISIBLE, screen.findViewById(R.id.Firmvarebutton).getVisibility());
        assertNull("the old firmware keeps running", front.runningImage());
        assertEquals(OLD, front.firmwareVersion());
    }

    /**
     * The device's bootloader does not switch off (LManageFrontBluetooth reports Firmwarefault):
     * the main screen opens the firmware change, whose screen then restarts the flashing.
     */
    @Test
    public void aFirmwareFaultOfTheDeviceOpensTheFirmwareChange() {
        FrontDeviceProgram.startWithTheFrontDevice(ADDRESS, "RenviRel Front");
        CGlobalDatas.handlerMyService.sendMessage(Message.obtain(null, CGlobalHandlerTypes.Firmwarefault.ordinal()));
        FrontDeviceProgram.waitUntil("the firmware change is opened", () -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (changefirmware.class.getName().equals(next.getComponent().getClassName())) return true;
            return false;
        });
    }

    /**
     * Start with the front device; its version is checked at the back end and the newer firmware
     * downloaded; at the next start the program offers the change and the screen shows both versions.
     */
    private changefirmware downloadTheFirmwareAndOpenTheOffer() {
        CardReaderProgram program = FrontDeviceProgram.startWithTheFrontDevice(ADDRESS, "RenviRel Front");
        onWifi();
        FrontDeviceProgram.waitUntil("the new firmware is downloaded", () -> NEW.equals(LGlobalData.Downloaded_firmware_version));
        assertTrue(backend.requests("firmware-update-check").size() >= 1);
        assertEquals(NEW, backend.requests("firmware-download").get(0).body.get("version"));

        FrontDeviceProgram.endPreviousProcess();
        program = CardReaderProgram.launch();
        onWifi();
        FrontDeviceProgram.waitUntil("the change is offered", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && changefirmware.class.getName().equals(next.getComponent().getClassName());
        });
        changefirmware screen = Robolectric.buildActivity(changefirmware.class, program.nextStartedActivity()).setup().visible().get();
        FrontDeviceProgram.waitUntil("the screen shows the versions", () -> NEW.equals(((TextView) screen.findViewById(R.id.downloadedversionumber)).getText().toString()));
        System.out.println("--- changefirmware ---\n" + Screen.texts(screen));
        assertTrue(((TextView) screen.findViewById(R.id.actualfirmwareversionnumber)).getText().toString().startsWith(OLD));
        return screen;
    }

    private static void onWifi() {
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        connectivity.setActiveNetworkInfo(wifi);
    }
}
