package eu.renvirel.wtcd.minimanager.Shows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.MiniManagerRun;

/**
 * Card statements with re-upload: a read driver card is listed as stored; once the back end
 * (stand-in) takes the uploads (subscription granted by the test), a tap on its row sends it again
 * and the list then shows when it was uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowCardStatementsTest {
    static final String FILE = "C_20250314_0530_Minta_Bela_H1DEMO00004711";
    private BackendStandIn backend;
    private MiniManagerRun run;
    private Socket refusing;

    /** A method that fails ends its program too, so that the next one starts its own. */
    @After
    public void stop() throws IOException {
        if (run != null) run.stop();
        if (backend != null) backend.stop();
        if (refusing != null) refusing.close();
    }

    @Test
    public void aStoredCardIsUploadedAgainFromTheList() throws Exception {
        backend = BackendStandIn.start();
        run = MiniManagerRun.start(true);
        MiniManagerRun.idleUntil("the program has its terminal id", () -> !MSettings.IMEI.isEmpty());

        // the driver card as the card reader hands it to the service after reading it
        byte[] ddd;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(FILE + ".ddd")) {
            ddd = in.readAllBytes();
        }
        DDDDatabaseFileStr read = new DDDDatabaseFileStr("H1DEMO00004711", 1, "Bela", "Minta", FILE, ddd, CCompressData.gzip(ddd));
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(MiniGlobalDatas.handlerMiniManagerService.obtainMessage(
                CGlobalHandlerTypes.CardReadingWasSuccessfull.ordinal(), read));
        MiniManagerRun.idleUntil("the card is stored", () -> "1".equals(MiniManagerRun.query("select count(*) from dddfile_info")));
        // the service sends it at once; without a subscription the back end refuses it
        MiniManagerRun.idleUntil("the upload is tried", () -> backend.requests("uploaddd").size() == 1);

        Activity list = run.open("Card statements", ShowCardStatements.class).get();
        View row = row(list);
        assertEquals("Minta Bela [1]", ((TextView) row.findViewById(R.id.name)).getText().toString());
        String stored = list.getString(R.string.stored);
        assertEquals(stored, ((TextView) row.findViewById(R.id.statement)).getText().toString());

        // the back end takes uploads now; the row is tapped and the file is sent again
        backend.grantSubscription(MSettings.IMEI, null, "full", 30);
        row.findViewById(R.id.column_row).performClick();
        MiniManagerRun.idleUntil("the upload is marked", () -> "1".equals(MiniManagerRun.query("select UploadWasSuccessful from dddfile_info")));
        assertEquals(2, backend.requests("uploaddd").size());
        assertEquals(FILE + ".ddd", backend.uploads().get(0).filename);

        list = run.open("Card statements", ShowCardStatements.class).get();
        String statement = ((TextView) row(list).findViewById(R.id.statement)).getText().toString();
        assertNotEquals(stored, statement);
        assertTrue(statement, statement.matches(".*\\d{2}:\\d{2}.*"));   // the time of the upload

        // the same read handed over once more: the back end already holds it, so it counts as uploaded
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(MiniGlobalDatas.handlerMiniManagerService.obtainMessage(
                CGlobalHandlerTypes.CardReadingWasSuccessfull.ordinal(), read));
        MiniManagerRun.idleUntil("the copy is sent", () -> backend.requests("uploaddd").size() == 3);
        MiniManagerRun.idleUntil("the copy is marked uploaded", () -> "0".equals(MiniManagerRun.query("select count(*) from dddfile_info where UploadWasSuccessful = 0")));
        assertEquals(1, backend.uploads().size());
    }

    /** An upload that does not reach the back end (none listens) is counted, and the list tells of it. */
    @Test
    public void anUploadThatDoesNotReachTheBackEndIsCounted() throws Exception {
        // the back end's origin is a loopback port this test holds without listening: no other run can take it, and
        // every connection there is refused
        refusing = new Socket();
        refusing.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:" + refusing.getLocalPort());
        run = MiniManagerRun.start(true);
        byte[] ddd;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(FILE + ".ddd")) {
            ddd = in.readAllBytes();
        }
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(MiniGlobalDatas.handlerMiniManagerService.obtainMessage(
                CGlobalHandlerTypes.CardReadingWasSuccessfull.ordinal(),
                new DDDDatabaseFileStr("H1DEMO00004711", 1, "Bela", "Minta", FILE, ddd, CCompressData.gzip(ddd))));
        MiniManagerRun.idleUntil("the failed attempt is counted", () -> "1".equals(MiniManagerRun.query("select NoUploadAttemp from dddfile_info")));

        Activity list = run.open("Card statements", ShowCardStatements.class).get();
        String statement = ((TextView) row(list).findViewById(R.id.statement)).getText().toString();
        assertEquals(list.getString(R.string.stored) + " 1 " + list.getString(R.string.times_was_unsuccessfu_upload), statement);
    }

    private static View row(Activity list) {
        ListView view = list.findViewById(R.id.CardStatementListView);
        shadowOf(view).populateItems();
        assertEquals(1, view.getCount());
        return view.getChildAt(0);
    }
}
