package eu.renvirel.wtcd.minimanager.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniManagerRun;
import eu.renvirel.wtcd.minimanager.Taps;

/**
 * Change of registration: the driver changes his name and e-mail address on the screen the
 * main screen's menu opens; the sending screen passes them to the back end, which keeps them for
 * this terminal. A terminal the back end does not know is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeRegistrationTest {
    private BackendStandIn backend;
    private MiniManagerRun run;

    @Before
    public void start() {
        backend = BackendStandIn.start();
        run = MiniManagerRun.start(true);
    }

    @After
    public void stop() {
        run.stop();
        backend.stop();
    }

    /** The change screen from the menu, filled in and confirmed; returns the sending screen it opened. */
    private Activity[] change(String first, String last, String email) {
        Activity change = run.open("Change registration", ChangeRegistration.class).get();
        Taps.type(change, R.id.changeregistration_firstname, first);
        Taps.type(change, R.id.changeregistration_lastname, last);
        Taps.type(change, R.id.changeregistration_emailaddress, email);
        Taps.forgetDialogs();
        Taps.tap(change, R.id.changeregistration_button);
        assertTrue(Taps.dialogText(), Taps.dialogText().contains(email));
        Taps.yes();
        Intent asked = shadowOf(change).getNextStartedActivityForResult().intent;
        assertEquals(ShowDataSendingToInternet.class.getName(), asked.getComponent().getClassName());
        assertEquals("changeregistration", asked.getStringExtra("registration"));
        Activity sending = Robolectric.buildActivity(ShowDataSendingToInternet.class, asked).setup().get();
        return new Activity[]{change, sending};
    }

    /** The sending screen's answer handed back to the change screen, as Android does. */
    private static void giveBack(Activity change, Activity sending) {
        shadowOf(change).receiveResult(sending.getIntent(), shadowOf(sending).getResultCode(), shadowOf(sending).getResultIntent());
    }

    @Test
    public void theBackEndKeepsTheChangedNameAndAddress() {
        // registered first, as the registration screen does it
        Taps.register("Bela", "Minta", "bela.minta@mail.example");

        Activity[] screens = change("Bela", "Kovacs", "bela.kovacs@mail.example");
        Taps.waitFor("the change is accepted", screens[1]::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screens[1]).getResultCode());
        assertEquals("dataregistration_is_ready", shadowOf(screens[1]).getResultIntent().getStringExtra("message"));
        giveBack(screens[0], screens[1]);
        assertTrue("the change screen closes", screens[0].isFinishing());

        BackendStandIn.Request sent = backend.requests("chageregistration").get(0);
        assertEquals(MSettings.IMEI, sent.body.get("terminal_id"));
        assertEquals("Kovacs", sent.body.get("lastname"));
        assertEquals("bela.kovacs@mail.example", sent.body.get("email"));
        assertEquals("bela.kovacs@mail.example", MSettings.EmailAddress);
        MiniManagerRun.waitForSetting("EmailAddress", "bela.kovacs@mail.example");
    }

    @Test
    public void aTerminalTheBackEndDoesNotKnowIsRefused() {
        // the sending screen shows its own request's refusal (the start's own requests are refused before it opens)
        Taps.startRequestsDone(backend);
        Activity[] screens = change("Bela", "Minta", "bela.minta@mail.example");
        Taps.waitFor("the refusal is shown", () -> String.valueOf(Taps.dialogText()).contains("Json_User_Not_Found"));
        Taps.yes();
        assertTrue(screens[1].isFinishing());
        assertEquals(1, backend.requests("chageregistration").size());
        assertTrue(backend.requests("registration").isEmpty());
    }
}
