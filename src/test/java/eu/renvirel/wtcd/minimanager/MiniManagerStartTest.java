package eu.renvirel.wtcd.minimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.testsupport.Screen;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

/**
 * Starts the MiniManager program from its main screen, offline: the screen starts the service, the
 * service creates the database and answers a screen's request through handlertoenduser.
 * Start command: mvn -B test -Dtest=MiniManagerStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiniManagerStartTest {

    @Test
    public void startsFromItsMainScreenAndTheServiceAnswersAScreen() throws Exception {
        // No network: the request queue keeps its requests instead of sending them.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CGlobalDatas.Database_is_ready = false;

        ActivityController<MiniMainActivity> controller = Robolectric.buildActivity(MiniMainActivity.class).setup();
        MiniMainActivity screen = controller.get();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MiniManagerService.class.getName(), started.getComponent().getClassName());
        ServiceController<MiniManagerService> service = Robolectric.buildService(MiniManagerService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("the service creates the database", MiniGlobalDatas.database);
        assertNotNull("the service takes the screens' requests", MiniGlobalDatas.handlerMiniManagerService);
        // The database sets itself up on its own thread and then reports ready.
        for (int i = 0; i < 200 && !CGlobalDatas.Database_is_ready; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the database reports ready", CGlobalDatas.Database_is_ready);

        // PlanningOverview's request for the night mode, answered to the screen that holds handlertoenduser.
        final List<CGlobalHandlerTypes> answers = new ArrayList<>();
        MiniGlobalDatas.handlertoenduser = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                answers.add(CGlobalHandlerTypes.values[msg.what]);
                return true;
            }
        });
        MiniGlobalDatas.handlerMiniManagerService.sendEmptyMessage(CGlobalHandlerTypes.Get_Night_Mode_status.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answers.toString(), answers.contains(CGlobalHandlerTypes.Night_Mode_SwitchedOff));

        // the web services button, which the subscription enables from the start, opens its screen
        ((android.view.ViewGroup) screen.findViewById(eu.renvirel.aetrcontrolminimanagerlibrary.R.id.minimain_functionbuttons)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Taps.started(eu.renvirel.wtcd.minimanager.introductions.Step_by_step.Step_by_step_introduce.class);

        System.out.println("MiniManager main screen:\n" + Screen.texts(screen));
        File png = Screen.png(screen, new File("target/minimanager-start.png"));
        System.out.println("PNG: " + png.getAbsolutePath());
        service.destroy();
        controller.pause().stop().destroy();
    }
}
