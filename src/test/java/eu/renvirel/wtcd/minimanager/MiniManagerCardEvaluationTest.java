package eu.renvirel.wtcd.minimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stubs.UsbCardReaderShadows;
import eu.renvirel.stygy.commonlibrary.CGlobals.Animationstatement;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.testsupport.Screen;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.minimanager.Shows.ShowPlannings;
import eu.renvirel.wtcd.minimanager.overview.PlanningOverview;

/**
 * A driver card read in MiniManager with a USB card reader (the USB CCID card-reader stand-in
 * holding the demo driver card of the assets), from the main screen as a user works it: the reader
 * chosen in the settings, the card read and parsed, its file uploaded to the back-end stand-in, the
 * evaluation answer decoded, stored and shown, as far as the subscription allows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {UsbCardReaderShadows.Connection.class, UsbCardReaderShadows.Request.class})
public class MiniManagerCardEvaluationTest {

    private BackendStandIn backend;
    private MiniManagerRun run;
    private UsbCardReading usb;

    @After
    public void end() {
        if (usb != null) usb.unplugTheReader();
        if (run != null) run.stop();
        if (backend != null) backend.stop();
    }

    /**
     * Without a subscription the back end refuses the uploaded card and nothing is evaluated; once
     * the test grants one, the next reading of the card is evaluated, the answer decoded and stored,
     * the main screen's planning button works and the planning overview shows the evaluation.
     */
    @Test
    public void aReadCardIsEvaluatedOnlyWithASubscription() throws Exception {
        backend = BackendStandIn.start();
        run = MiniManagerRun.start(true);
        usb = new UsbCardReading(run);
        usb.chooseTheUsbReaderInTheSettings();
        usb.plugInTheReader();

        // refused: the file reaches the back end, which answers without an evaluation
        usb.readTheCard(1);
        UsbCardReading.waitUntil("the refusal stops the reader", () ->
                backend.requests("uploaddd").size() == 1 && CGlobalDatas.animationstatement == Animationstatement.waitfordevice);
        System.out.println("--- main screen after the refusal ---\n" + Screen.texts(run.main.get()));
        // a new install makes its terminal id once and keeps it; the card's file is sent under it
        assertFalse(MSettings.IMEI.trim().isEmpty());
        MiniManagerRun.waitForSetting("IMEI", MSettings.IMEI);
        assertEquals(MSettings.IMEI, backend.requests("uploaddd").get(0).body.get("terminal_id"));
        assertTrue("nothing evaluated", backend.uploads().isEmpty());
        assertNull("no evaluation stored", storedEvaluation());
        assertNull("the planning button stays disabled", usb.tapFunctionButton(4));
        assertEquals("the file waits, not uploaded", "0", MiniManagerRun.query("select UploadWasSuccessful from dddfile_info where FileType = 'C'"));

        // granted: the driver's subscription, given by the test; the reader is started again in the settings
        String cardId = MiniManagerRun.query("select CardId from dddfile_info where FileType = 'C'");
        backend.grantSubscription(MSettings.IMEI, cardId, "full", 30);
        usb.reader.removeCard();
        usb.chooseTheUsbReaderInTheSettings();
        usb.readTheCard(2);
        UsbCardReading.waitUntil("the evaluation is stored", () -> storedEvaluation() != null && MSettings.LastJsonSeverCreated != null);
        // the service's thread tells the main screen after storing the evaluation
        MiniManagerRun.idleUntil("the main screen's planning button works", () -> shadowOf(((ImageView) ((android.view.ViewGroup)
                run.main.get().findViewById(R.id.minimain_functionbuttons)).getChildAt(4)).getDrawable()).getCreatedFromResId() == R.drawable.planning);

        JSONObject evaluation = storedEvaluation();
        System.out.println("evaluation: " + evaluation);
        assertEquals(1, backend.uploads().size());
        assertEquals(cardId, evaluation.getString("card_id"));
        assertEquals("Minta", evaluation.getString("CardOwnerLastName"));
        assertEquals(evaluation.getString("event_code"), MGlobalDriverData.event.event_code.name());
        assertEquals(evaluation.getInt("remaining_daily_driving_time"), MGlobalDriverData.remaining_daily_driving_time);

        Intent planning = usb.tapFunctionButton(4);
        assertNotNull("the planning button works now", planning);
        assertEquals(ShowPlannings.class.getName(), planning.getComponent().getClassName());

        ActivityController<PlanningOverview> overview = run.open("Planning overview", PlanningOverview.class);
        String left = MAccessories.SecToTime(evaluation.getInt("remaining_daily_driving_time"));
        MiniManagerRun.idleUntil("the overview shows the remaining daily driving time", () ->
                left.contentEquals(((TextView) overview.get().findViewById(R.id.overview_rested_dailydrivingtime)).getText()));
        System.out.println("--- planning overview ---\n" + Screen.texts(overview.get()));
        // the demo card's last record ends on 14 March 2025 after a rest from 16:30 the day before,
        // and the card has been out since: read long after, it has all been rest, so each pair
        // shows nothing driven and the whole limit left (continuous, daily of the two 10 h days a
        // week, week, fortnight)
        assertEquals("00:00", text(overview.get(), R.id.overview_continuosly_drivingtime));
        assertEquals("04:30", text(overview.get(), R.id.overview_limited_continuosly_drivingtime));
        assertEquals("00:00", text(overview.get(), R.id.overview_daily_drivintgtime));
        assertEquals("10:00", text(overview.get(), R.id.overview_rested_dailydrivingtime));
        assertEquals("2", text(overview.get(), R.id.overview_noextended_drivingtime));
        assertEquals("00:00", text(overview.get(), R.id.overview_oneweek_drivingtime));
        assertEquals("56:00", text(overview.get(), R.id.overview_oneweek_resteddrivingtime));
        assertEquals("00:00", text(overview.get(), R.id.overview_twoweeks_drivingtime));
        assertEquals("90:00", text(overview.get(), R.id.overview_twoweeks_rested_drivingtime));
        // that rest has lasted over 9 h, so it is the daily rest, not a break: the overview shows
        // the rest's sign, and the program keeps its start, 16:30 on 13 March, as the driver's
        assertEquals(R.drawable.resticon, shadowOf(((ImageView) overview.get().findViewById(R.id.overview_driverstatement)).getDrawable()).getCreatedFromResId());
        assertEquals("2025.03.13 16:30:00", MAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.start_date));
        Screen.png(overview.get(), new File("target/minimanager-card-evaluation.png"));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The evaluation answer as the program stored it (Json_response, compressed), or null. */
    private static JSONObject storedEvaluation() {
        if (!MiniManagerRun.databaseFile().exists()) return null;
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(MiniManagerRun.databaseFile().getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select originallength, response from Json_response", null)) {
            if (!c.moveToFirst()) return null;
            return new JSONObject(new String(CCompressData.DecompessData(c.getBlob(1), c.getInt(0)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}
