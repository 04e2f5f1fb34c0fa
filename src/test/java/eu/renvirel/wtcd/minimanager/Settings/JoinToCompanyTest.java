package eu.renvirel.wtcd.minimanager.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniManagerRun;
import eu.renvirel.wtcd.minimanager.Taps;

/**
 * Join to company: from the main screen's menu the driver logs in to the company that
 * registered him (driving licence number and birth date); the company's name and the driver's card
 * come back and are kept. A wrong birth date is refused by the back end; a birth year the screen
 * cannot take is not sent at all.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinToCompanyTest {
    private BackendStandIn backend;
    private MiniManagerRun run;

    @Before
    public void start() {
        backend = BackendStandIn.start();
        backend.addCompany(42, "Fuvar Kft");
        backend.addDriver(42, "HU12345678", "19800415", "H000001234567801");
        run = MiniManagerRun.start(true);
    }

    @After
    public void stop() {
        run.stop();
        backend.stop();
    }

    private Activity fillIn(String birthday) {
        Activity join = run.open("Join a company", JoinToCompany.class).get();
        Taps.type(join, R.id.firstname, "Bela");
        Taps.type(join, R.id.lastname, "Minta");
        Taps.type(join, R.id.emailaddress, "bela.minta@mail.example");
        Taps.type(join, R.id.driving_license_number, "hu 1234 5678");
        Taps.type(join, R.id.birthday, birthday);
        Taps.tap(join, R.id.registrationcheckbox);
        Taps.forgetDialogs();
        Taps.tap(join, R.id.join_to_company_button);
        return join;
    }

    @Test
    public void joinsTheCompanyThatRegisteredTheDriver() {
        Activity join = fillIn("1980.04.15");
        // the screen asks to check the e-mail address before anything is sent
        assertTrue(Taps.dialogText(), Taps.dialogText().contains("bela.minta@mail.example"));
        Taps.yes();
        Taps.waitFor("the company answered", () -> "Fuvar Kft".equals(((TextView) join.findViewById(R.id.company)).getText().toString()));

        BackendStandIn.Request sent = backend.requests("jointocompany_registration").get(0);
        assertEquals("HU12345678", sent.body.get("driving_license_number"));
        assertEquals("19800415", sent.body.get("birthday"));
        assertEquals(MSettings.IMEI, sent.body.get("terminal_id"));
        assertFalse("the terminal has its id", MSettings.IMEI.isEmpty());

        assertTrue(Taps.dialogText(), Taps.dialogText().contains("Fuvar Kft"));
        Taps.yes();
        assertTrue(join.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());
        assertEquals("Fuvar Kft", MSettings.Company_name);
        assertEquals(42, MSettings.Company_id);
        assertEquals("H000001234567801", MSettings.DriverId);
        assertEquals(CDevice_types.join_to_company, MSettings.device);
        MiniManagerRun.waitForSetting("Company_name", "Fuvar Kft");
    }

    @Test
    public void aBirthYearTheScreenCannotTakeIsNotSentAndAWrongBirthDateIsRefused() {
        String companyBefore = MSettings.Company_name;
        // a birth year out of the screen's window: asked again, nothing sent
        Activity join = fillIn("20250415");
        String prompt = Taps.dialogText();
        assertTrue(prompt, prompt.contains("Incorrect year:20250415"));
        Taps.yes();
        // a date the company does not have for this licence: sent and refused
        Taps.type(join, R.id.birthday, "19800416");
        Taps.forgetDialogs();
        Taps.tap(join, R.id.join_to_company_button);
        Taps.yes();
        Taps.waitFor("the refusal is shown", () -> String.valueOf(Taps.dialogText()).contains("Invalid data"));
        assertEquals("only the second try was sent", 1, backend.requests("jointocompany_registration").size());
        assertEquals("19800416", backend.requests("jointocompany_registration").get(0).body.get("birthday"));
        assertTrue(Taps.dialogText(), Taps.dialogText().contains("HU12345678 or 19800416"));
        assertEquals("", ((TextView) join.findViewById(R.id.company)).getText().toString());
        assertEquals(companyBefore, MSettings.Company_name);
        assertFalse(join.isFinishing());
    }

    @Test
    public void aBirthDateWithALetterIsAskedAgain() {
        // a letter O typed for a zero: asked again, nothing sent
        Activity join = fillIn("198O0415");
        assertTrue(Taps.dialogText(), Taps.dialogText().contains("Birthday"));
        assertTrue(backend.requests("jointocompany_registration").isEmpty());
        assertFalse(join.isFinishing());
    }
}
