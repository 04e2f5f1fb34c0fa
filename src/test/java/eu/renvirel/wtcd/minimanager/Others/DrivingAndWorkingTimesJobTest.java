package eu.renvirel.wtcd.minimanager.Others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.ZoneOffset;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stubs.UsbCardReaderShadows;
import eu.renvirel.testsupport.Screen;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.minimanager.EvaluationRun;
import eu.renvirel.wtcd.minimanager.UsbCardReading;
import eu.renvirel.wtcd.minimanager.Shows.ShowWeeklyWorkingTimes;
import eu.renvirel.wtcd.minimanager.Taps;
import eu.renvirel.wtcd.minimanager.introductions.Step_by_step.Step_by_step_introduce;

/**
 * Driving times, used vehicles and weekly working times of the main screen's menu (vehicle
 * host country Hungary, UTC+1; the phone in UTC).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrivingAndWorkingTimesJobTest {
    private EvaluationRun program;
    private BackendStandIn backend;
    private UsbCardReading usb;

    @After
    public void stop() {
        if (usb != null) usb.unplugTheReader();
        if (program != null) program.stop();
        if (backend != null) backend.stop();
    }

    /**
     * The screens for the demo driver card of the assets, read with the USB card-reader
     * stand-in and evaluated by the back-end stand-in: each working day's driving and the weekly
     * working times come from the card's activities, and a period asked for on the used vehicles
     * screen brings the vehicles of the card's working days within it.
     */
    @Test
    @Config(shadows = {UsbCardReaderShadows.Connection.class, UsbCardReaderShadows.Request.class})
    public void aReadCardsDrivingTimesVehiclesAndWeeklyWorkingTimesComeFromItsActivities() throws Exception {
        backend = BackendStandIn.start();
        program = EvaluationRun.start(null, null, true);
        backend.grantSubscription(MSettings.IMEI, "H1DEMO0000471101", "full", 30);
        usb = new UsbCardReading(program.run);
        usb.chooseTheUsbReaderInTheSettings();
        usb.plugInTheReader();
        usb.readTheCard(1);
        EvaluationRun.waitUntil("the card's evaluation is decoded", () -> MSettings.LastJsonSeverCreated != null && MGlobalDriverData.vehicles_base_on_events != null);

        Activity driving = EvaluationRun.open(program.run.openMenu("Driving times"), ShowDrivingTimes.class).get();
        shadowOf((ListView) driving.findViewById(R.id.drivingtimes_ListView)).populateItems();
        String drivingTexts = Screen.texts(driving);
        System.out.println("--- driving times ---\n" + drivingTexts);
        // the card's working days (from the first activity after a rest of 9 h or more to the last
        // before the next) in each vehicle, newest first in Hungarian time, with the driving the
        // card recorded in them: on 12 March the driver changed from RVL-101 (15 min of work) to
        // RVL-202; in all 76:30 of driving over the two weeks
        assertEquals(DRIVING + "13/03/2025 09:30\n13/03/2025 17:30\n06:30\n12/03/2025 14:15\n12/03/2025 22:30\n06:45\n"
                + "12/03/2025 13:30\n12/03/2025 13:45\n00:00\n11/03/2025 14:00\n12/03/2025 02:30\n10:30\n"
                + "10/03/2025 06:45\n10/03/2025 16:00\n07:45\n07/03/2025 06:00\n07/03/2025 17:30\n09:00\n"
                + "06/03/2025 05:00\n06/03/2025 16:15\n08:20\n05/03/2025 04:15\n05/03/2025 14:30\n08:15\n"
                + "04/03/2025 05:00\n04/03/2025 16:45\n10:00\n03/03/2025 06:00\n03/03/2025 18:00\n09:25\n"
                + "Total\n03/03/2025 06:00\n13/03/2025 17:30\n76:30\n", drivingTexts);
        // the from/to button: 4 to 5 March (the first day, from 00:00, would reach before the card's first work)
        pickPeriod(driving, R.id.drivingtimes_fromto, "2025-03-04", "2025-03-05");
        EvaluationRun.waitUntil("the driving of the period is shown", () -> !Screen.texts(driving).contains("76:30"));
        shadowOf((ListView) driving.findViewById(R.id.drivingtimes_ListView)).populateItems();
        // the days that start within it (5 March's, which ends after the range, too): 10:00 + 08:15
        assertEquals(DRIVING + "05/03/2025 04:15\n05/03/2025 14:30\n08:15\n04/03/2025 05:00\n04/03/2025 16:45\n10:00\n"
                + "Total\n04/03/2025 01:00\n05/03/2025 01:00\n18:15\n", Screen.texts(driving));

        android.content.Intent asked = program.run.openMenu("Used vehicles");
        Activity vehicles = EvaluationRun.open(asked, UsedVehicles.class).get();
        shadowOf((ListView) vehicles.findViewById(R.id.usedvehicles_ListView)).populateItems();
        String vehicleTexts = Screen.texts(vehicles);
        System.out.println("--- used vehicles ---\n" + vehicleTexts);
        // the card's three uses of a vehicle cover 3150 + 1277 + 927 km
        assertTrue(vehicleTexts, vehicleTexts.endsWith("\nTotal\n03/03/2025 05:00\n13/03/2025 16:30\n5,354\n"));
        // the period 3 to 5 March, picked with the screen's from/to button
        pickPeriod(vehicles, R.id.usedvehicles_fromto, "2025-03-03", "2025-03-05");
        EvaluationRun.waitUntil("the vehicles of the period are shown", () -> !Screen.texts(vehicles).contains("5,354"));
        shadowOf((ListView) vehicles.findViewById(R.id.usedvehicles_ListView)).populateItems();
        String periodTexts = Screen.texts(vehicles);
        System.out.println("--- used vehicles 3 to 5 March ---\n" + periodTexts);
        // only the working days of 3 to 5 March, the last day in whole (in the phone's time, UTC):
        // RVL-101's 3150 km of its first use shared out by the driving of each day; the plate
        // shown trimmed, as the program writes plates
        assertEquals(VEHICLES + "05/03/2025 03:15\nRVL101\n413,659\n05/03/2025 13:30\n414,236\n577\n"
                + "04/03/2025 04:00\nRVL101\n412,959\n04/03/2025 15:45\n413,659\n700\n"
                + "03/03/2025 05:00\nRVL101\n412,300\n03/03/2025 17:00\n412,959\n659\n"
                + "Total\n03/03/2025 05:00\n05/03/2025 13:30\n1,936\n", periodTexts);

        Activity weeks = EvaluationRun.open(program.run.openMenu("Weekly working times"), ShowWeeklyWorkingTimes.class).get();
        String weekTexts = Screen.texts(weeks);
        System.out.println("--- weekly working times ---\n" + weekTexts);
        // driving and other work: 45:00 + 5:45 in the week of 3 March, 31:30 + 3:00 in the next
        assertEquals("Week\nFrom\nTo\nWorking time\n1313.\n03/03/2025\n09/03/2025\n50:45\n1314.\n10/03/2025\n16/03/2025\n34:30\n", weekTexts);

        // the used vehicles' web services button: the main screen opens the web services it answers for
        Taps.tap(vehicles, R.id.usedvehicles_webservice);
        shadowOf(program.run.main.get()).receiveResult(asked, shadowOf(vehicles).getResultCode(), shadowOf(vehicles).getResultIntent());
        Taps.started(Step_by_step_introduce.class);
    }

    /** The buttons above the lists: from/to, introduction, web services. */
    private static final String BUTTONS = "Select a date range\nIntroduction\nWeb services\n";
    /** The buttons and the heads of the columns of each list. */
    private static final String DRIVING = BUTTONS + "Start of work\nEnd of work\nDriving\n",
            VEHICLES = BUTTONS + "Start of work\nNumberplate\nEnd of work\nOdometer (km)\nDistance (km)\n";

    /** Taps the screen's from/to button, then the first and last day (yyyy-MM-dd) in its picker, and confirms. */
    private static void pickPeriod(Activity screen, int button, String first, String last) {
        Taps.tap(screen, button);
        DialogFragment picker = (DialogFragment) ((AppCompatActivity) screen).getSupportFragmentManager().getFragments().get(0);
        assertTrue(first + " is in the picker", pickDay(picker.getDialog().getWindow().getDecorView(), first));
        assertTrue(last + " is in the picker", pickDay(picker.getDialog().getWindow().getDecorView(), last));
        picker.getDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
    }

    /** Taps the day (yyyy-MM-dd, as the picker counts days: from midnight UTC) in the date picker's month grid. */
    private static boolean pickDay(View view, String day) {
        if (view instanceof GridView) {
            GridView grid = (GridView) view;
            Long utc = LocalDate.parse(day).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            for (int i = 0; i < grid.getAdapter().getCount(); i++)
                if (utc.equals(grid.getAdapter().getItem(i))) {
                    grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, grid.getAdapter().getItemId(i));
                    EvaluationRun.idle();
                    return true;
                }
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (pickDay(((ViewGroup) view).getChildAt(i), day)) return true;
        return false;
    }
}
