/*
 * Checks that the settings screens store what a user enters and that a new start reads it back.
 * Two tests start the whole program through MiniManagerRun, enter values on the screens, and wait
 * for the database's writer thread to put them into the config table. Night-shift times are stored
 * as seconds from midnight, so 21:00 is 21 × 3600 = 75600. The two other tests build a single
 * screen on its own: one checks how a time typed key by key is formatted, the other how the
 * library's Bluetooth search starts again after a search that found nothing.
 */
package eu.renvirel.wtcd.minimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.TriState;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication.MChooseBluetoothDevice;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.Settings.ChooseBluetoothDevice;
import eu.renvirel.wtcd.minimanager.Settings.GoogleCalendar.SetUseCalendar;
import eu.renvirel.wtcd.minimanager.Settings.WebShop.Subscriber;
import eu.renvirel.wtcd.minimanager.Settings.WorkingTimeSettings;

/**
 * Settings: the card reader chosen (a Bluetooth reader found by the search), the deadline
 * warnings of the calendar screen and the night-shift times and bus-driver tick of the working-time
 * screen are stored by the database (the times also reach the back end) and read back by it when the
 * program starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniManagerSettingsTest {

    @Test
    public void chosenReaderDeadlinesAndNightShiftAreStoredAndReadBack() {
        BackendStandIn backend = BackendStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granting these permissions lets the settings' Bluetooth search and connection go ahead
        // under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_COARSE_LOCATION);
        // These statics are cleared because Robolectric keeps them from earlier tests, so the
        // values read back later can only come from what this test stores.
        MSettings.BluetoothMacAddress = "";
        CGlobalDatas.warning_before_nexttachographdownloading = -1;
        CGlobalDatas.warning_before_renewalcard = -1;
        MiniManagerRun run = MiniManagerRun.start(true);

        // Settings: the Bluetooth card reader, then the reader the search finds
        Activity settings = run.openSettings().get();
        // Ticking the Bluetooth reader opens a dialog, and its positive button leads on to
        // ChooseBluetoothDevice.
        settings.findViewById(R.id.bluetoothcardreadercheckbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity choose = MiniManagerRun.next(settings, ChooseBluetoothDevice.class).get();
        // The device object is built from its MAC address, and the name set on it is what the list
        // of found devices shows.
        BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:7D:DA:71:13");
        shadowOf(reader).setName("TachoCard BT 7");
        // The device is announced as Android announces a device that a search has found. The idle
        // after it delivers the broadcast to the screen's receiver.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = choose.findViewById(R.id.mchooseStyListView);
        // populateItems makes the ListView build its rows, so that row 0 can be read and clicked.
        shadowOf(found).populateItems();
        assertEquals("TachoCard BT 7", found.getItemAtPosition(0));
        shadowOf(found).performItemClick(0);
        // The choice is written by the database's writer thread, so waitForSetting polls the
        // config table, at most 200 times with 25 ms between tries.
        MiniManagerRun.waitForSetting("device", "bluetooth");
        MiniManagerRun.waitForSetting("BluetoothMacAddress", "00:1A:7D:DA:71:13");

        // Calendar: no calendar entries, own deadline warnings
        Activity calendar = run.open("Calendar", SetUseCalendar.class).get();
        ((CheckBox) calendar.findViewById(R.id.Set_use_calendar)).setChecked(false);
        ((EditText) calendar.findViewById(R.id.set_deadline_of_tachograph_download)).setText("14");
        ((EditText) calendar.findViewById(R.id.set_next_driver_card_download)).setText("5");
        ((EditText) calendar.findViewById(R.id.set_next_tachograph_service)).setText("30");
        ((EditText) calendar.findViewById(R.id.set_renew_driver_card)).setText("45");
        // Leaving the calendar screen with Back stores its values. The test waits on one of them
        // before it goes on.
        calendar.onBackPressed();
        MiniManagerRun.waitForSetting("warning_before_renewalcard", "45");

        // Working times, from the owner's data screen (Subscriber, as the main screen's owner data
        // button opens it): a night shift from 21:00 to 05:00, a bus driver
        Activity owner = Robolectric.buildActivity(Subscriber.class, new Intent(app, Subscriber.class)
                .putExtra(Subscriber.Extra_Owner_DriverFirstName, "Bela").putExtra(Subscriber.Extra_Owner_DriverSureName, "Minta")).setup().get();
        // The owner screen's change-settings button asks for WorkingTimeSettings, which next then
        // opens.
        Taps.tap(owner, R.id.owner_data_change_settings);
        WorkingTimeSettings times = MiniManagerRun.next(owner, WorkingTimeSettings.class).get();
        ((EditText) times.findViewById(R.id.nightshiftstart)).setText("21:00");
        ((EditText) times.findViewById(R.id.nightshiftstop)).setText("05:00");
        Taps.tap(times, R.id.Isbuscheckbox);
        Taps.tap(times, R.id.set_workingtime_button);
        // 21:00 is stored as 21 × 3600 = 75600 seconds.
        MiniManagerRun.waitForSetting("Shift_night_start", "75600");
        // The back-end request is sent apart from the database write, so it is awaited on its own,
        // in real time.
        MiniManagerRun.idleUntil("the times reach the back end", () -> !backend.requests("update_worktime").isEmpty());
        assertEquals(75600L, backend.requests("update_worktime").get(0).body.get("night_shift_starts_at"));
        // 05:00 is sent as 5 × 3600 = 18000.
        assertEquals(18000L, backend.requests("update_worktime").get(0).body.get("night_shift_ends_at"));

        // a new start reads them back
        MSettings.device = CDevice_types.NULL;
        MSettings.BluetoothMacAddress = "";
        CGlobalDatas.Deadline_is_written_into_Google_Calendar = TriState.Null;
        CGlobalDatas.warning_before_nexttachographdownloading = -1;
        CGlobalDatas.warning_before_renewalcard = -1;
        CGlobalDatas.StartNight22 = CGlobalDatas.Basic_StartNight22;
        CGlobalDatas.StopNinght06 = CGlobalDatas.Basic_StopNinght06;
        MSettings.ISBUS = false;
        // restartService destroys the service and creates it again, and the database reads its
        // settings anew. Every value above was reset first, so each assertion below can only pass
        // on what the database stored.
        run.restartService();
        assertEquals(CDevice_types.bluetooth, MSettings.device);
        assertEquals("00:1A:7D:DA:71:13", MSettings.BluetoothMacAddress);
        assertEquals(TriState.no, CGlobalDatas.Deadline_is_written_into_Google_Calendar);
        assertEquals(21 * 3600, CGlobalDatas.StartNight22);
        assertEquals(5 * 3600, CGlobalDatas.StopNinght06);
        calendar = run.open("Calendar", SetUseCalendar.class).get();
        assertFalse(((CheckBox) calendar.findViewById(R.id.Set_use_calendar)).isChecked());
        assertEquals("14", ((EditText) calendar.findViewById(R.id.set_deadline_of_tachograph_download)).getText().toString());
        assertEquals("45", ((EditText) calendar.findViewById(R.id.set_renew_driver_card)).getText().toString());
        // The working-time screen is built afresh, so its checkbox shows the ISBUS value that was
        // read back at the restart.
        times = Robolectric.buildActivity(WorkingTimeSettings.class, new Intent(app, WorkingTimeSettings.class)).setup().get();
        assertTrue("the bus driver stays ticked", ((CheckBox) times.findViewById(R.id.Isbuscheckbox)).isChecked());
        // ISBUS is cleared again because it is static and stays set for the tests that follow.
        MSettings.ISBUS = false;
        run.stop();
        backend.stop();
    }
    /**
     * The entry rules of the same screens: an hour past 23 or a minute past 59 in a night-shift
     * time falls back to the shift's default (22:00 to 06:00); a deadline that is not a number
     * leaves the stored one.
     */
    @Test
    public void impossibleTimesFallBackToTheDefaultsAndANonNumberKeepsTheStoredDeadline() {
        Application app = RuntimeEnvironment.getApplication();
        CGlobalDatas.warning_before_nexttachographdownloading = -1;
        MiniManagerRun run = MiniManagerRun.start(false);
        // The screen is built straight from an intent. No settings screen is needed to reach it.
        WorkingTimeSettings times = Robolectric.buildActivity(WorkingTimeSettings.class, new Intent(app, WorkingTimeSettings.class)).setup().get();
        EditText start = times.findViewById(R.id.nightshiftstart);
        EditText stop = times.findViewById(R.id.nightshiftstop);
        // Setting the text alone already runs the screen's check. Hour 25 is past 23, so the start
        // falls back to 22:00. Minute 75 is past 59, so the stop falls back to 06:00.
        start.setText("25:00");
        stop.setText("05:75");
        assertEquals("22:00", start.getText().toString());
        assertEquals("06:00", stop.getText().toString());
        Taps.tap(times, R.id.set_workingtime_button);
        // The defaults are stored as 22 × 3600 = 79200 and 6 × 3600 = 21600.
        MiniManagerRun.waitForSetting("Shift_night_start", "79200");
        MiniManagerRun.waitForSetting("Shift_night_stop", "21600");

        Activity calendar = run.open("Calendar", SetUseCalendar.class).get();
        ((EditText) calendar.findViewById(R.id.set_deadline_of_tachograph_download)).setText("9");
        calendar.onBackPressed();
        MiniManagerRun.waitForSetting("warning_before_nexttachographdownloading", "9");
        calendar = run.open("Calendar", SetUseCalendar.class).get();
        ((EditText) calendar.findViewById(R.id.set_deadline_of_tachograph_download)).setText("2 weeks");
        calendar.onBackPressed();
        // A fixed pause gives any write time to happen. Afterwards both the value in memory and
        // the one in the database must still be 9.
        MiniManagerRun.pause(500);
        assertEquals(9, CGlobalDatas.warning_before_nexttachographdownloading);
        MiniManagerRun.waitForSetting("warning_before_nexttachographdownloading", "9");
        run.stop();
    }

    /** A night-shift time typed key by key without its colon keeps every digit: 2130 is 21:30. */
    @Test
    public void aTimeTypedWithoutItsColonKeepsAllItsDigits() {
        Application app = RuntimeEnvironment.getApplication();
        WorkingTimeSettings times = Robolectric.buildActivity(WorkingTimeSettings.class, new Intent(app, WorkingTimeSettings.class)).setup().get();
        EditText start = times.findViewById(R.id.nightshiftstart);
        // The field is emptied first, so that only the four appended keys make up its text. Each
        // append goes through the field as one keystroke would, and the result must keep all four
        // digits as 21:30.
        start.setText("");
        for (char key : "2130".toCharArray()) start.append(String.valueOf(key));
        assertEquals("21:30", start.getText().toString());
    }

    /**
     * The interface choice screen of the settings library: a search that ends with no device found
     * starts again 10 seconds later, and the screen's thread is not held for those seconds.
     */
    @Test
    public void anEmptySearchStartsAgainLaterWithoutHoldingTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The library screen is built alone, without the program started, so the static context
        // and the empty Bluetooth address are set here by hand.
        MSettings.context = app;
        MSettings.BluetoothMacAddress = "";
        Robolectric.buildActivity(MChooseBluetoothDevice.class).setup();
        // Clearing the recorded broadcasts first means that only searches started after the finish
        // broadcast are counted.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent("finish_dsicovery_bluetooth"));
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the search ends, no new search has been started, so the restart is not done
        // on the screen's thread at once.
        assertEquals(0, searchesStarted(app));
        // Moving the main looper's clock on by 10 s runs the delayed restart, and exactly one new
        // search must follow.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals(1, searchesStarted(app));
    }

    private static long searchesStarted(Application app) {
        // Counts the recorded broadcasts whose action is the library's start-search action.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "start_dsicovery_bluetooth".equals(i.getAction())).count();
    }
}
