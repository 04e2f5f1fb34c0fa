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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneOffset;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.testsupport.Screen;
import eu.renvirel.wtcd.minimanager.DriverAnswer;
import eu.renvirel.wtcd.minimanager.EvaluationRun;
import eu.renvirel.wtcd.minimanager.Shows.ShowWeeklyWorkingTimes;
import eu.renvirel.wtcd.minimanager.Taps;

/**
 * M10: driving times, used vehicles and weekly working times of the main screen's menu, for a
 * driver whose evaluation lists three working days in two vehicles and the working time of the
 * last two weeks (vehicle host country Hungary, UTC+1; the phone in UTC).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrivingAndWorkingTimesJobTest {
    private EvaluationRun program;

    @After
    public void stop() {
        if (program != null) program.stop();
    }

    @Test
    public void menuShowsTheDrivingTimesVehiclesAndWeeklyWorkingTimesOfTheWorkingDays() throws Exception {
        DriverAnswer driver = new DriverAnswer("2024-01-10 12:00:00", "driving", "2024-01-10 10:00:00")
                .add("vehicles_base_on_events", "VehicleRegistrationNumber_trimmed", "ABC123", "start_work", "2024-01-08 05:00:00", "end_of_workday", "2024-01-08 17:00:00",
                        "startodometer", 100000, "stopodomeret", 100600, "daily_km", 600, "DailyDrivingTime", 32400, "daily_kmfault", "")
                .add("vehicles_base_on_events", "VehicleRegistrationNumber_trimmed", "ABC123", "start_work", "2024-01-09 05:30:00", "end_of_workday", "2024-01-09 16:00:00",
                        "startodometer", 100600, "stopodomeret", 101150, "daily_km", 550, "DailyDrivingTime", 30000, "daily_kmfault", "")
                .add("vehicles_base_on_events", "VehicleRegistrationNumber_trimmed", "XYZ789", "start_work", "2024-01-10 06:00:00", "end_of_workday", "2024-01-10 12:00:00",
                        "startodometer", 5000, "stopodomeret", 5400, "daily_km", 400, "DailyDrivingTime", 18000, "daily_kmfault", "")
                .add("SumWeeklyWorkingTimeReal_in_8_weeks", "No_week", 1252, "SumWeeklyWorkingTimeReal", 172800)
                .add("SumWeeklyWorkingTimeReal_in_8_weeks", "No_week", 1253, "SumWeeklyWorkingTimeReal", 90000);
        program = EvaluationRun.start(driver, null);

        Activity driving = EvaluationRun.open(program.run.openMenu("Driving times"), ShowDrivingTimes.class).get();
        shadowOf((ListView) driving.findViewById(R.id.drivingtimes_ListView)).populateItems();
        String drivingTexts = Screen.texts(driving);
        System.out.println("--- driving times ---\n" + drivingTexts);
        Screen.png(driving, new File("target/m10-driving-times.png"));
        // newest day first in Hungarian time, then the whole term and its 22:20 of driving
        assertEquals(BUTTONS + "10/01/2024 07:00\n10/01/2024 13:00\n05:00\n09/01/2024 06:30\n09/01/2024 17:00\n08:20\n"
                + "08/01/2024 06:00\n08/01/2024 18:00\n09:00\n08/01/2024 06:00\n10/01/2024 13:00\n22:20\n", drivingTexts);
        // the from/to button: 9 to 10 January gives those two days and their 13:20 of driving
        Taps.tap(driving, R.id.drivingtimes_fromto);
        DialogFragment picker = (DialogFragment) ((AppCompatActivity) driving).getSupportFragmentManager().getFragments().get(0);
        assertTrue("9 January is in the picker", pickDay(picker.getDialog().getWindow().getDecorView(), "2024-01-09"));
        assertTrue("10 January is in the picker", pickDay(picker.getDialog().getWindow().getDecorView(), "2024-01-10"));
        picker.getDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        EvaluationRun.idle();
        shadowOf((ListView) driving.findViewById(R.id.drivingtimes_ListView)).populateItems();
        assertEquals(BUTTONS + "10/01/2024 07:00\n10/01/2024 13:00\n05:00\n09/01/2024 06:30\n09/01/2024 17:00\n08:20\n"
                + "09/01/2024 01:00\n10/01/2024 01:00\n13:20\n", Screen.texts(driving));

        Activity vehicles = EvaluationRun.open(program.run.openMenu("Used vehicles"), UsedVehicles.class).get();
        shadowOf((ListView) vehicles.findViewById(R.id.usedvehicles_ListView)).populateItems();
        String vehicleTexts = Screen.texts(vehicles);
        System.out.println("--- used vehicles ---\n" + vehicleTexts);
        // each day's vehicle with its odometer and kilometres (in the phone's time), then 1550 km in all
        assertEquals(BUTTONS + "10/01/2024 06:00\nXYZ789\n5,000\n10/01/2024 12:00\n5,400\n400\n"
                + "09/01/2024 05:30\nABC123\n100,600\n09/01/2024 16:00\n101,150\n550\n"
                + "08/01/2024 05:00\nABC123\n100,000\n08/01/2024 17:00\n100,600\n600\n"
                + "08/01/2024 05:00\n10/01/2024 12:00\n1,550\n", vehicleTexts);

        Activity weeks = EvaluationRun.open(program.run.openMenu("Weekly working times"), ShowWeeklyWorkingTimes.class).get();
        String weekTexts = Screen.texts(weeks);
        System.out.println("--- weekly working times ---\n" + weekTexts);
        // week 1252 (1-7 Jan) 48 h, week 1253 (8-14 Jan) 25 h
        assertEquals("1252.\n01/01/2024\n07/01/2024\n48:00\n1253.\n08/01/2024\n14/01/2024\n25:00\n", weekTexts);
    }

    /** The buttons above the lists: from/to, introduction, web services. */
    private static final String BUTTONS = "Select a date range\nIntroduction\nWeb services\n";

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
