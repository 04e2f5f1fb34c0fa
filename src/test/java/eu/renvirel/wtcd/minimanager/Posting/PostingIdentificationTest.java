package eu.renvirel.wtcd.minimanager.Posting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.testsupport.Screen;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.MiniManagerRun;

/**
 * Posting declaration: the screen of the declaration comes filled with the licence number and
 * birthday of the card read last; the driver adds the number plate and confirms; the back end
 * (stand-in, which knows the card from its upload) identifies the driver and the token it gives is
 * kept; with it the declaration for the vehicle, the country the phone is in and the driver's
 * language is asked for. "Posting declarations" lists its country, and a tap on it hands its PDF,
 * as the back end sent it, to a viewer. A licence number the back end does not know is answered
 * with "identification unsuccessful".
 */
@RunWith(RobolectricTestRunner.class)
public class PostingIdentificationTest {
    static final String FILE = "C_20250314_0530_Minta_Bela_H1DEMO00004711";

    @Test
    public void theDriverOfTheCardReadLastIsIdentifiedGetsTheDeclarationAndAnUnknownLicenceIsRefused() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        // the driver has allowed the program to locate the phone
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MiniManagerRun run = MiniManagerRun.start(true);
        MiniManagerRun.idleUntil("the program has its terminal id", () -> !MSettings.IMEI.isEmpty());
        backend.grantSubscription(MSettings.IMEI, null, "full", 30);

        // the driver card read and uploaded earlier
        byte[] ddd;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(FILE + ".ddd")) {
            ddd = in.readAllBytes();
        }
        MSettings.driver_s_license_number = null;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(MiniGlobalDatas.handlerMiniManagerService.obtainMessage(
                CGlobalHandlerTypes.CardReadingWasSuccessfull.ordinal(), new DDDDatabaseFileStr("H1DEMO00004711", 1, "Bela", "Minta", FILE, ddd, CCompressData.gzip(ddd))));
        MiniManagerRun.idleUntil("the card is uploaded", () -> backend.uploads().size() == 1);
        assertNotNull("the read card's licence number is known without a restart", MSettings.driver_s_license_number);
        MSettings.driver_s_license_number = null;
        MSettings.DriverBirthday = null;
        CGlobalDatas.posting_confirmation = null;
        CGlobalDatas.driver_token = null;
        CGlobalDatas.postings.clear();
        run.restartService();
        MiniManagerRun.idleUntil("the last card's licence is known", () -> MSettings.driver_s_license_number != null);

        Activity screen = run.open("Posting declaration", NumberPlateInput.class).get();
        EditText licence = screen.findViewById(R.id.driving_license_number);
        assertEquals(MSettings.driver_s_license_number, licence.getText().toString());
        ((EditText) screen.findViewById(R.id.actual_numberplate)).setText("RVL-482");

        // a licence number the back end does not know
        licence.setText("Q0000000");
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(R.id.confirmation).performClick();
        MiniManagerRun.idleUntil("the refusal is shown", () -> ShadowAlertDialog.getLatestAlertDialog() != menu);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.Identification_unsuccessful), shadowOf(refused).getMessage().toString());
        assertEquals("Q0000000", MiniManagerRun.savedSetting("Posting_licence_number"));

        // the card's own licence number, with the phone in Germany
        assertNull(CGlobalDatas.Actual_country);
        run.locate(52.52, 13.40, "DE");
        licence.setText(MSettings.driver_s_license_number);
        screen.findViewById(R.id.confirmation).performClick();
        MiniManagerRun.idleUntil("the driver's token is kept", () -> MiniManagerRun.savedSetting("Posting_token") != null);
        assertEquals("RVL-482", backend.requests("driver_login").get(1).body.get("numberplate"));
        assertEquals("RVL-482", MiniManagerRun.savedSetting("Posting_Numberplate"));

        // the declaration with the token, listed by its country; its row shows the PDF the back end made
        MiniManagerRun.idleUntil("the declaration is listed", () -> CGlobalDatas.postings.size() == 1);
        Map<String, Object> asked = backend.requests("posting_declaration").get(0).body;
        assertEquals(Arrays.asList("RVL-482", "DE", "en", MiniManagerRun.savedSetting("Posting_token")),
                Arrays.asList(asked.get("registration_number"), asked.get("country_code"), asked.get("language_code"), asked.get("token")));
        Activity list = run.open("Posting declarations", Show_all_posting_declarations.class).get();
        assertTrue(Screen.texts(list), Screen.texts(list).contains(list.getString(R.string.Germany)));
        ((ListView) list.findViewById(R.id.posting_list_view)).getChildAt(0).findViewById(R.id.actual_country_line).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // read as the viewer does, through the program's FileProvider; left open, as Robolectric on Java 17
        // cannot close a provider's file descriptor (FileDescriptor.fd) without --add-opens java.base/java.io
        assertArrayEquals(backend.declarations().get(0), list.getContentResolver().openInputStream(viewer.getData()).readAllBytes());
        assertTrue(new String(backend.declarations().get(0), StandardCharsets.ISO_8859_1).contains("vehicle RVL-482, country DE"));

        // read back at the next start
        CGlobalDatas.driver_token = null;
        CGlobalDatas.posting_confirmation = null;
        CGlobalDatas.postings.clear();
        run.restartService();
        MiniManagerRun.idleUntil("the declaration is listed again", () -> CGlobalDatas.postings.size() == 1);
        assertEquals(1, CGlobalDatas.postings.get(0).id);
        assertNotNull(CGlobalDatas.driver_token);
        assertEquals("H1DEMO00004711", CGlobalDatas.driver_token.driver_card_id.substring(0, 14));
        assertFalse(CGlobalDatas.driver_token.token.isEmpty());
        assertEquals("RVL-482", CGlobalDatas.posting_confirmation.Numberplate);

        // the screen closed and opened again: an unknown licence is refused on the new one
        screen.finish();
        Activity again = run.open("Posting declaration", NumberPlateInput.class).get();
        ((EditText) again.findViewById(R.id.driving_license_number)).setText("Q0000000");
        AlertDialog menuAgain = ShadowAlertDialog.getLatestAlertDialog();
        again.findViewById(R.id.confirmation).performClick();
        MiniManagerRun.idleUntil("the refusal is shown again", () -> ShadowAlertDialog.getLatestAlertDialog() != menuAgain);
        assertSame(again, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
        run.stop();
        backend.stop();
    }
}
