package eu.renvirel.wtcd.minimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

import CalleTec.LGlobalData;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Settings.ShowDataSendingToInternet;

/**
 * Registration of MiniManager (job M17) through its own classes against the back-end stand-in: the
 * sending screen asks the service to check the address, the service sends the check and then the
 * registration, and the back end's answer to the registered check makes the user registered.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniManagerRegistrationTest {

    private BackendStandIn backend;
    private ServiceController<MiniManagerService> service;

    @Before
    public void startTheBackEndAndTheService() {
        backend = BackendStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // as MiniMainActivity does before it starts the service
        LGlobalData.AETRControlfolder = CAccessories.createRenviRelFolder(app, null);
        CGlobalDatas.RegisteredUser = false;
        service = Robolectric.buildService(MiniManagerService.class).create().startCommand(0, 1);
    }

    @After
    public void stopThem() {
        service.destroy();
        backend.stop();
    }

    @Test
    public void theRegistrationReachesTheBackEndAndTheUserBecomesRegistered() throws Exception {
        // what the registration screen leaves in the settings before it opens the sending screen
        MSettings.IMEI = "3f1c9a7e52d04b6c8e0a1b2c3d4e5f60";
        MSettings.DriverFirstName = "Bela";
        MSettings.DriverLastName = "Minta";
        MSettings.EmailAddress = "bela.minta@mail.example";
        MSettings.AcceptGDPR = true;
        MSettings.AcceptNewsLetters = false;
        MSettings.LocalLanguage = "en";

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowDataSendingToInternet.class)
                .putExtra("registration", ShowDataSendingToInternet.registration);
        ActivityController<ShowDataSendingToInternet> screen = Robolectric.buildActivity(ShowDataSendingToInternet.class, intent).setup();

        waitFor(() -> screen.get().isFinishing() && CGlobalDatas.RegisteredUser);

        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertEquals("dataregistration_is_ready", shadowOf(screen.get()).getResultIntent().getStringExtra("message"));
        assertEquals(1, backend.requests("validateemailaddress").size());
        BackendStandIn.Request registration = backend.requests("registration").get(0);
        assertEquals("bela.minta@mail.example", registration.body.get("email"));
        assertEquals("3f1c9a7e52d04b6c8e0a1b2c3d4e5f60", registration.body.get("terminal_id"));
        MiniGlobalDatas.handlertoenduser = null;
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
