package eu.renvirel.wtcd.minimanager.MonthView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniManagerRun;

/**
 * The rules of the day-off answer the month view takes (AbsenceEditor.onActivityResult): saved
 * without a chosen kind it changes nothing; "delete" on a day with an absence removes it from the
 * month and from the driver's absence table.
 */
@RunWith(RobolectricTestRunner.class)
public class AbsenceRulesTest {

    @Test
    public void noKindChangesNothingAndDeleteRemovesTheStoredAbsence() {
        CGlobalDatas.Holidays = null;
        MiniManagerRun run = MiniManagerRun.start(false);
        MSettings.DriverId = "H1000000041230";
        AbsenceEditor editor = run.open("Absences", AbsenceEditor.class).get();
        // a Wednesday, as the day-off screen answers for it
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 11, 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);

        answer(editor, day, "NULL");
        assertNull(CGlobalDatas.Holidays);

        answer(editor, day, "POT");
        MiniManagerRun.idleUntil("the absence is stored", () -> "POT".equals(MiniManagerRun.query("select type from `holidays_H1000000041230`")));
        assertEquals(1, CGlobalDatas.Holidays.size());

        answer(editor, day, "delete");
        assertEquals(0, CGlobalDatas.Holidays.size());
        MiniManagerRun.idleUntil("the absence is deleted", () -> "0".equals(MiniManagerRun.query("select count(*) from `holidays_H1000000041230`")));
        run.stop();
    }

    /** The answer of Set_Day_off for one day. */
    private static void answer(AbsenceEditor editor, Calendar day, String type) {
        Intent result = new Intent().putExtra("date", day.getTimeInMillis()).putExtra("date_to", day.getTimeInMillis()).putExtra("type", type);
        editor.onActivityResult(AbsenceEditor.REQUEST_CODE_DAY_OFF, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
