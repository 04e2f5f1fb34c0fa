package eu.renvirel.wtcd.minimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Settings.SettingsActivity;
import eu.renvirel.wtcd.minimanager.Settings.ShowDataSendingToInternet;
import eu.renvirel.wtcd.minimanager.Settings.registration;

/**
 * Registration of MiniManager against the back-end stand-in, as a new user reaches it:
 * the settings opened from the main screen send him to the registration screen; there the driver
 * types his address, accepts the privacy notice and saves; the sending screen
 * asks the service to check the address, the service sends the check and then the registration,
 * and the back end's answer to the registered check makes the user registered, whatever refusal of
 * another request arrives meanwhile. Back on the
 * settings, the driver takes the USB card reader and leaves them with Back, to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniManagerRegistrationTest {

    private BackendStandIn backend;
    private MiniManagerRun run;

    @Before
    public void startTheBackEndAndTheProgram() {
        backend = BackendStandIn.start();
        CGlobalDatas.RegisteredUser = false;
        run = MiniManagerRun.start(true);
    }

    @After
    public void stopThem() {
        run.stop();
        backend.stop();
    }

    @Test
    public void theRegistrationReachesTheBackEndAndTheUserBecomesRegistered() throws Exception {
        // no address is saved yet
        MSettings.EmailAddress = "";
        MSettings.AcceptGDPR = false;
        MSettings.AcceptNewsLetters = false;

        // the settings from the main screen's menu send the new user to the registration screen
        ActivityController<SettingsActivity> settings = run.open("Settings", SettingsActivity.class);
        // the registration screen: the address typed, the privacy notice accepted, saved and confirmed
        ActivityController<registration> form = MiniManagerRun.next(settings.get(), registration.class);
        EditText address = form.get().findViewById(R.id.emailaddress);
        assertEquals("the field starts empty, with its label as hint", "", address.getText().toString());
        assertEquals(form.get().getString(R.string.email_address), address.getHint().toString());
        Taps.type(form.get(), R.id.emailaddress, "bela.minta@mail.example");
        Taps.tap(form.get(), R.id.registrationcheckbox);
        Taps.tap(form.get(), R.id.registration_save);
        assertTrue(Taps.dialogText(), Taps.dialogText().contains("bela.minta@mail.example"));
        Taps.yes();
        // (the account chooser the screen offered for the empty address is passed over)
        ShadowActivity.IntentForResult sending;
        do sending = shadowOf(form.get()).getNextStartedActivityForResult();
        while (sending != null && !String.valueOf(sending.intent.getComponent()).contains(ShowDataSendingToInternet.class.getName()));
        assertNotNull("the sending screen is asked for", sending);
        // one of the start's own requests, which the back end refuses (no subscription): its refusal arrives while the registration is sent
        MiniGlobalDatas.handlerMiniManagerService.sendEmptyMessage(CGlobalHandlerTypes.GetTokenInfo.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        // (the main looper stands still meanwhile, so the refusal reaches the service once the sending screen is open)
        long end = System.currentTimeMillis() + 60000;
        while (!MiniGlobalDatas.handlerMiniManagerService.hasMessages(CGlobalHandlerTypes.jsonErrors.ordinal())) {
            assertTrue("the refusal arrives", System.currentTimeMillis() < end);
            MiniManagerRun.pause(25);
        }
        Taps.forgetDialogs();
        ActivityController<ShowDataSendingToInternet> screen = Robolectric.buildActivity(ShowDataSendingToInternet.class, sending.intent).setup();

        waitFor(() -> screen.get().isFinishing() && CGlobalDatas.RegisteredUser);
        assertFalse("no refusal of another request is shown: " + Taps.dialogText(), String.valueOf(Taps.dialogText()).contains("Json_"));

        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertEquals("dataregistration_is_ready", shadowOf(screen.get()).getResultIntent().getStringExtra("message"));
        assertEquals(1, backend.requests("validateemailaddress").size());
        BackendStandIn.Request sent = backend.requests("registration").get(0);
        assertEquals("bela.minta@mail.example", sent.body.get("email"));
        assertEquals(MSettings.IMEI, sent.body.get("terminal_id"));
        // the sending screen's answer handed back to the registration screen, which closes
        shadowOf(form.get()).receiveResult(sending.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        assertTrue(form.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form.get()).getResultCode());

        // the settings again, as Android shows them after the registration: the USB reader taken, left with Back;
        // their answer handed back to the main screen, which stays and opens nothing else
        settings.pause().resume();
        Taps.tap(settings.get(), R.id.usbcardreadercheckbox);
        settings.get().onBackPressed();
        assertTrue(settings.get().isFinishing());
        while (shadowOf(run.main.get()).getNextStartedActivity() != null) ;   // (the screens asked for so far are passed over)
        shadowOf(run.main.get()).receiveResult(settings.get().getIntent(), shadowOf(settings.get()).getResultCode(), shadowOf(settings.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(run.main.get().isFinishing());
        assertNull(shadowOf(run.main.get()).getNextStartedActivity());
    }

    /** Runs the main looper, where the service and the screen handle their messages, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
