package eu.renvirel.wtcd.minimanager.Error_message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import MEmails.MCompressLogFiles;
import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MManageDDDDataBaseConstant;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.MiniManagerRun;
import eu.renvirel.wtcd.minimanager.Taps;

/**
 * Error report: the driver describes the fault on the screen the main screen's menu opens; the
 * service sends the text with the zipped logs and database to the back end and the screen closes,
 * whatever another request's refusal that arrives meanwhile says. When the back end cannot be
 * reached, the screen says that sending failed.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {
    private BackendStandIn backend;
    private MiniManagerRun run;

    @Before
    public void start() {
        backend = BackendStandIn.start();
        run = MiniManagerRun.start(true);
        Taps.startRequestsDone(backend);
    }

    @After
    public void stop() {
        run.stop();
        backend.stop();
    }

    private Activity write(String text) {
        Activity report = run.open("Report an error", Error_report.class).get();
        Taps.type(report, R.id.text, text);
        return report;
    }

    private static Activity send(Activity report) {
        Taps.forgetDialogs();
        Taps.tap(report, R.id.Error_button);
        return report;
    }

    @Test
    public void theReportReachesTheBackEndWithTheZippedLogs() throws IOException {
        Activity report = write("The fines screen stays empty after reading my card");
        // another request, which the back end refuses (no subscription): its refusal arrives while the report is sent
        MiniGlobalDatas.handlerMiniManagerService.sendEmptyMessage(CGlobalHandlerTypes.GetTokenInfo.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        // (the main looper stands still meanwhile, so the refusal reaches the screen after the tap)
        long end = System.currentTimeMillis() + 60_000;
        while (!MiniGlobalDatas.handlerMiniManagerService.hasMessages(CGlobalHandlerTypes.jsonErrors.ordinal())) {
            assertTrue("the refusal arrives", System.currentTimeMillis() < end);
            MiniManagerRun.pause(25);
        }
        send(report);
        Taps.waitFor("the report is sent", report::isFinishing);
        assertFalse(Taps.dialogText(), String.valueOf(Taps.dialogText()).contains(report.getString(R.string.Sending_the_error_failed_please_try_again_later)));

        BackendStandIn.Request sent = backend.requests("SendingError").get(0);
        assertEquals("The fines screen stays empty after reading my card", sent.body.get("text"));
        assertEquals(MSettings.IMEI, sent.body.get("terminal_id"));
        List<String> files = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.decode((String) sent.body.get("logs"), Base64.DEFAULT)))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) files.add(e.getName());
        }
        assertTrue(files.toString(), files.stream().anyMatch(f -> f.endsWith(MManageDDDDataBaseConstant.DatabaseName)));
    }

    /** The M library's report by e-mail, with no log to zip: no empty archive is left to be attached. */
    @Test
    public void aFolderWithNoLogsLeavesNoEmptyArchiveToAttach() {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "nologs");
        folder.mkdirs();
        MSettings.AETRControlfolder = folder.getPath();
        new MCompressLogFiles();
        assertArrayEquals(new String[0], folder.list());
    }

    @Test
    public void aBackEndThatCannotBeReachedIsReported() {
        backend.stop();
        Activity report = send(write("The watch shows nothing"));
        Taps.waitFor("the failure is shown", () -> String.valueOf(Taps.dialogText()).contains(report.getString(R.string.Sending_the_error_failed_please_try_again_later)));
        assertFalse(report.isFinishing());
        Taps.yes();
        assertTrue(report.isFinishing());
    }
}
