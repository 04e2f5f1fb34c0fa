package eu.renvirel.wtcd.minimanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.android.controller.ActivityController;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.UsbCardReaderStandIn;
import eu.renvirel.stygy.commonlibrary.CGlobals.Animationstatement;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.ddd_manages.GetDddFromAssets;
import eu.renvirel.wtcd.minimanager.Settings.SettingsActivity;

/**
 * Test support: a driver card read in MiniManager with the USB card-reader stand-in, as a user does
 * it from the main screen (the reader chosen in the settings, the card put in), the main screen's
 * function buttons, and waiting on the program's device threads, which work in real time. List
 * UsbCardReaderShadows in the test's @Config.
 */
public final class UsbCardReading {
    final UsbCardReaderStandIn reader = new UsbCardReaderStandIn();
    /** The demo driver card, as the program's own loader finds it among the assets. */
    public final byte[] card = new GetDddFromAssets(RuntimeEnvironment.getApplication().getAssets()).ddd;
    private final MiniManagerRun run;

    public UsbCardReading(MiniManagerRun run) {
        this.run = run;
    }

    /** The menu's settings screen: the USB card reader ticked and saved, which starts it. */
    public void chooseTheUsbReaderInTheSettings() {
        ActivityController<SettingsActivity> settings = run.openSettings();
        settings.get().findViewById(R.id.usbcardreadercheckbox).performClick();
        settings.get().findViewById(R.id.save_msettings_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.get().isFinishing());
        MiniManagerRun.waitForSetting("device", "usb");
        settings.pause().stop().destroy();
    }

    public void plugInTheReader() {
        reader.plugIn(RuntimeEnvironment.getApplication());
    }

    public void unplugTheReader() {
        reader.unplug(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper (advancing its clock) until the condition holds, for at most two minutes
     * of real time: the device threads (reader, front device, request queue) sleep in real time.
     */
    static void waitUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            MiniManagerRun.pause(25);
        }
        throw new AssertionError("timed out waiting until " + what);
    }

    /** The card goes into the reader; waits until the main screen shows it read, its file is saved as the n-th card file and the events button works. */
    public void readTheCard(int n) {
        readTheCard(n, card);
    }

    /** As readTheCard(n), with the card of this driver-card download (.ddd). */
    public void readTheCard(int n, byte[] download) {
        waitUntil("the main screen asks for the card", () -> CGlobalDatas.animationstatement == Animationstatement.waitforcard);
        reader.insertCard(download);
        waitUntil("the card is read and its file saved", () ->
                CGlobalDatas.animationstatement == Animationstatement.cardreadingwassuccesfull
                        && String.valueOf(n).equals(MiniManagerRun.query("select count(*) from dddfile_info where FileType = 'C'")));
        // the service's thread tells the main screen after saving the file; its events button works from then on
        MiniManagerRun.idleUntil("the main screen's events button works", () -> {
            ViewGroup buttons = run.main.get().findViewById(R.id.minimain_functionbuttons);
            return shadowOf(((ImageView) buttons.getChildAt(1)).getDrawable()).getCreatedFromResId() == R.drawable.events;
        });
    }

    /** Taps the main screen's n-th function button (0 web services, 1 events, 2 owner data, 3 fines, 4 planning); the screen it asked for, or null. */
    Intent tapFunctionButton(int n) {
        ViewGroup buttons = run.main.get().findViewById(R.id.minimain_functionbuttons);
        buttons.getChildAt(n).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(run.main.get()).getNextStartedActivity();
    }
}
