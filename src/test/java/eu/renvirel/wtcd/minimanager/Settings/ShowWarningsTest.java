package eu.renvirel.wtcd.minimanager.Settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.MiniManagerRun;

/**
 * Warnings: the deadlines the database keeps from the driver's data are listed, soonest
 * first: the card validity stop and the driver's next birthday (as joining a company stores them)
 * and the next card reading (28 days after the card read).
 */
@RunWith(RobolectricTestRunner.class)
public class ShowWarningsTest {
    static final String FILE = "C_20250314_0530_Minta_Bela_H1DEMO00004711";

    @Test
    public void theDeadlinesOfTheDriversDataAreListed() throws Exception {
        MiniManagerRun run = MiniManagerRun.start(false);
        byte[] ddd;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(FILE + ".ddd")) {
            ddd = in.readAllBytes();
        }
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(MiniGlobalDatas.handlerMiniManagerService.obtainMessage(
                CGlobalHandlerTypes.CardReadingWasSuccessfull.ordinal(), new DDDDatabaseFileStr("H1DEMO00004711", 1, "Bela", "Minta", FILE, ddd, CCompressData.gzip(ddd))));
        MiniManagerRun.idleUntil("the card is stored", () -> "1".equals(MiniManagerRun.query("select count(*) from dddfile_info")));

        // the birthday and the card's expiry, as joining a company stores them (JoinToCompany's
        // form, the join answer)
        // a fixed birthday (15 June) would come before the card reading's deadline from mid-May: half a year ahead instead
        MSettings.DriverBirthday = CAccessories.CalendarNowUTCAddDays(180);
        MSettings.DriverBirthday.add(Calendar.YEAR, -41);
        MiniGlobalDatas.database.SAVE_Birthday();
        Calendar stop = CAccessories.CalendarNowUTC();
        stop.add(Calendar.DATE, 20);
        MSettings.DriverCardValidityStop = stop;
        MiniGlobalDatas.database.Save_DriverCardValidityStop();
        MiniManagerRun.idleUntil("the warnings are kept", () -> "3".equals(MiniManagerRun.query("select count(*) from warning where deleted_at is null")));

        Activity warnings = run.open("Warnings", ShowWarnings.class).get();
        ListView list = warnings.findViewById(R.id.warninglist);
        shadowOf(list).populateItems();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.cardtitle)).getText().toString());
        assertEquals(List.of(warnings.getString(R.string.Card_validity_stop), warnings.getString(R.string.Download_driver_card),
                warnings.getString(R.string.Happy_Birthday)), titles);
        String birthday = ((TextView) list.getChildAt(2).findViewById(R.id.cardcontent)).getText().toString();
        assertEquals(CAccessories.DatetoyyyyMMdd(CAccessories.NextBirthday(MSettings.DriverBirthday)), birthday);
        run.stop();
    }
}
