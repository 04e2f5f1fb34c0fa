package eu.renvirel.wtcd.minimanager.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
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

    /** The saved name fills the field once; what the driver types then stays when the keyboard opens. */
    @Test
    public void theTypedNameOutlivesTheKeyboardOpening() {
        // the saved last name
        MSettings.DriverLastName = "Minta";
        Activity change = run.open("Change registration", ChangeRegistration.class).get();
        EditText lastname = change.findViewById(R.id.changeregistration_lastname);
        assertEquals("Minta", lastname.getText().toString());
        Taps.type(change, R.id.changeregistration_lastname, "Kovacs");
        // the keyboard opens: the screen above it gets shorter
        View main = change.findViewById(R.id.changeregistration_container_main);
        main.layout(main.getLeft(), main.getTop(), main.getRight(), main.getBottom() / 2);
        assertEquals("Kovacs", lastname.getText().toString());
    }

    /** An answer that comes after the sending screen is gone reaches no screen. */
    @Test
    public void aRefusalAfterTheSendingScreenIsGoneShowsNoDialog() {
        Taps.startRequestsDone(backend);
        // the driver goes back from the sending screen before the back end answers
        ActivityController<ShowDataSendingToInternet> sending = Robolectric.buildActivity(ShowDataSendingToInternet.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowDataSendingToInternet.class).putExtra("registration", "changeregistration")).setup();
        sending.pause().stop().destroy();
        Taps.forgetDialogs();
        Taps.waitFor("the change is sent", () -> !backend.requests("chageregistration").isEmpty());
        MiniManagerRun.pause(4000);
        assertNull(Taps.dialogText());
    }

    /** What the driver typed stays when the screen is turned. */
    @Test
    public void theTypedNameOutlivesARotation() {
        MSettings.DriverLastName = "Minta";
        ActivityController<ChangeRegistration> change = run.open("Change registration", ChangeRegistration.class);
        Taps.type(change.get(), R.id.changeregistration_lastname, "Kovacs");
        change.recreate();
        Taps.dialog();
        assertEquals("Kovacs", ((EditText) change.get().findViewById(R.id.changeregistration_lastname)).getText().toString());
    }

    /** The change screen, once closed, no longer tells of the Internet going off. */
    @Test
    public void theClosedChangeScreenNoLongerWatchesTheInternet() {
        Taps.startRequestsDone(backend);
        ActivityController<ChangeRegistration> change = run.open("Change registration", ChangeRegistration.class);
        change.pause().stop().destroy();
        Taps.forgetDialogs();
        // the Internet goes off, and on again
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MiniManagerRun.pause(2500);
        boolean shown = shownOn(change.get());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        MiniManagerRun.pause(2500);
        Taps.dialog();
        assertFalse("the closed screen shows a dialog", shown);
    }

    /** The Internet is off when the change is sent: the driver switches it on, taps OK, and the change is accepted. */
    @Test
    public void aChangeSentWithTheInternetOffIsAcceptedOnceItIsOn() {
        Taps.register("Bela", "Minta", "bela.minta@mail.example");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        Activity change = run.open("Change registration", ChangeRegistration.class).get();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Taps.waitFor("the change screen tells the Internet is off", () -> shownOn(change));
        Taps.type(change, R.id.changeregistration_emailaddress, "bela.kovacs@mail.example");
        Taps.tap(change, R.id.changeregistration_button);
        Taps.yes();
        Activity sending = Robolectric.buildActivity(ShowDataSendingToInternet.class, shadowOf(change).getNextStartedActivityForResult().intent).setup().get();
        // the waiting popup closes when the sending screen tells the Internet is off, as Android runs it
        ActivityController<WaitingForInternetCommunicationPopup> popup = Robolectric.buildActivity(WaitingForInternetCommunicationPopup.class, Taps.started(WaitingForInternetCommunicationPopup.class)).setup();
        Taps.waitFor("the sending screen tells the Internet is off", () -> popup.get().isFinishing() && shownOn(sending));
        popup.pause().stop().destroy();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        MiniManagerRun.pause(2500);
        Taps.yes();
        Taps.waitFor("the change is accepted", sending::isFinishing);
        assertEquals("bela.kovacs@mail.example", backend.requests("chageregistration").get(0).body.get("email"));
        // unregistered again, as the next test's program starts
        CGlobalDatas.RegisteredUser = false;
    }

    /** Whether a dialog shown since Taps.forgetDialogs belongs to the given screen. */
    private static boolean shownOn(Activity screen) {
        Taps.dialog();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context c = dialog.getContext();
            while (c != screen && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            if (c == screen) return true;
        }
        return false;
    }
}
