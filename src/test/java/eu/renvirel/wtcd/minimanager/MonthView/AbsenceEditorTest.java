package eu.renvirel.wtcd.minimanager.MonthView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.SaveJsonStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.MiniManagerRun;

/**
 * Month view of absences: from the main screen's menu the month view opens; a tapped Friday
 * opens the day-off screen, where sick leave from that Friday to the Monday after is chosen and
 * saved. The weekend between is left out (a day off already), the two working days are stored in
 * the driver's absence table and drawn in the sick-leave colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AbsenceEditorTest {

    @Test
    public void sickLeaveOverAWeekendIsSavedForTheWorkingDaysAndShown() {
        CGlobalDatas.Holidays = null;
        MiniManagerRun run = MiniManagerRun.start(false);
        // the driver whose card was read last
        MSettings.DriverId = "H1000000041230";
        Activity editor = run.open("Absences", AbsenceEditor.class).get();

        // the Friday in the month's second row, which lies wholly in the shown month
        MonthView month = monthView(editor);
        int friday = -1;
        for (int column = 0; column < 7; column++)
            if (day(month, 7 + column).get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) friday = 7 + column;
        Calendar fridayDate = day(month, friday);
        tap(month, friday);
        ShadowActivity.IntentForResult dayOff = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull("a tapped day opens the day-off screen", dayOff);
        assertEquals(Set_Day_off.class.getName(), dayOff.intent.getComponent().getClassName());

        Activity setDayOff = Robolectric.buildActivity(Set_Day_off.class, dayOff.intent).setup().get();
        setDayOff.findViewById(R.id.set_day_off_Sick_Leave_layout).performClick();
        for (int i = 0; i < 3; i++) {       // until Monday
            MiniManagerRun.pause(1100);
            setDayOff.findViewById(R.id.set_day_off_day_to_right).performClick();
        }
        setDayOff.findViewById(R.id.set_day_off_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(setDayOff).getResultCode());
        shadowOf(editor).receiveResult(dayOff.intent, Activity.RESULT_OK, shadowOf(setDayOff).getResultIntent());

        // stored by the service in the driver's absence table: Friday and Monday, not the weekend
        Calendar monday = (Calendar) fridayDate.clone();
        monday.add(Calendar.DATE, 3);
        MiniManagerRun.idleUntil("the absences are stored", () -> "2".equals(
                MiniManagerRun.query("select count(*) from `holidays_H1000000041230` where type = 'BETEG' and ora = 28800")));
        List<String> stored = new ArrayList<>();
        stored.add(MiniManagerRun.query("select min(date) from `holidays_H1000000041230`"));
        stored.add(MiniManagerRun.query("select max(date) from `holidays_H1000000041230`"));
        assertEquals(List.of(CAccessories.DatetoyyyyMMddToDatabase_ownlocale(fridayDate), CAccessories.DatetoyyyyMMddToDatabase_ownlocale(monday)), stored);
        assertEquals(2, MiniGlobalDatas.database.Get_holidays(MSettings.DriverId).size());

        // shown: the month is drawn again with the two days in the sick-leave colour
        MiniManagerRun.idleUntil("the month is drawn again", () -> monthView(editor) != month);
        MonthView shown = monthView(editor);
        assertEquals(MonthView.BETEG_COLOR, colourOf(shown, friday));
        assertEquals(MonthView.weekend_color, colourOf(shown, friday + 1));
        assertEquals(MonthView.BETEG_COLOR, colourOf(shown, friday + 3));
        assertEquals(0xfff1f0ef, colourOf(shown, friday - 1));
        run.stop();
    }

    /** A closed working day the back end sends in UTC lies in the month at its local clock time (Budapest, UTC+1 in March). */
    @Test
    public void aClosedWorkingDayLiesAtItsLocalClockTime() {
        CGlobalDatas.Holidays = null;
        AbsenceEditor.AbsenceEditor_handler = null;     // an earlier test's editor is not destroyed
        MiniManagerRun run = MiniManagerRun.start(false);
        Activity editor = run.open("Absences", AbsenceEditor.class).get();
        Handler service = MiniGlobalDatas.handlerMiniManagerService;
        service.sendMessage(service.obtainMessage(CGlobalHandlerTypes.Prg_closed_data.ordinal(), new SaveJsonStr(0, CAccessories.CalendarNowUTC(),
                "{\"results\":[{\"start_work\":\"2026-03-10 06:00:00\",\"end_of_workday\":\"2026-03-10 16:30:00\",\"actual_dt\":39600}]}", null)));
        // the merge runs on a thread of its own; the main looper's clock stays
        for (int i = 0; i < 100 && (monthView(editor).workPeriods == null || monthView(editor).workPeriods.isEmpty()); i++) MiniManagerRun.pause(100);
        WorkPeriod day = monthView(editor).workPeriods.get(0);
        assertEquals(7 * 3600, day.startSecond);
        assertEquals(17 * 3600 + 1800, day.endSecond);
        run.stop();
    }

    private static MonthView monthView(Activity editor) {
        shadowOf(Looper.getMainLooper()).idle();
        return (MonthView) ((FrameLayout) editor.findViewById(R.id.monthViewContainer)).getChildAt(0);
    }

    private static float[] centre(MonthView month, int cell) {
        int rows = month.getChildCount() / 7;
        float width = month.getWidth() / 7f, height = month.getHeight() / (float) rows;
        return new float[]{(cell % 7 + 0.5f) * width, (cell / 7 + 0.5f) * height};
    }

    private static Calendar day(MonthView month, int cell) {
        float[] c = centre(month, cell);
        return month.getTouchedDay(c[0], c[1]);
    }

    private static void tap(MonthView month, int cell) {
        float[] c = centre(month, cell);
        long now = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour the cell is drawn with, below its texts. */
    private static int colourOf(MonthView month, int cell) {
        Bitmap bitmap = Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888);
        month.draw(new Canvas(bitmap));
        int rows = month.getChildCount() / 7;
        float height = month.getHeight() / (float) rows;
        float[] c = centre(month, cell);
        return bitmap.getPixel((int) c[0], (int) (c[1] + height * 0.3f));
    }
}
