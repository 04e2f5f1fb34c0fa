package eu.renvirel.stygy.aetrcontrolcardreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Locale;

import CalleTec.LGlobalData;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobals.Animationstatement;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.testsupport.Screen;

/**
 * Start command of the card-reader program (README: mvn -B test -Dtest=CardReaderStartTest):
 * MainActivity starts MyService, the service builds its database and answers Database_is_ready,
 * the activity asks for StartDevice and the screen waits for the (USB) card reader. Offline, no
 * device. Prints the screen's texts and writes target/card-reader-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardReaderStartTest {

    @Test
    public void startsFromMainActivityAndWaitsForTheCardReader() throws Exception {
        CardReaderProgram.endPreviousProcess();
        CardReaderProgram program = CardReaderProgram.launch();
        MainActivity activity = program.activity;
        assertTrue("MyService answers Database_is_ready", program.databaseReadyAnswered);
        assertTrue("the database file is created", new File(LGlobalData.AETRControlfolder, "RenviRel.db3").exists());

        // The USB reader manager, started on StartDevice, reports WaitForCardReader from its thread.
        try {
            program.waitForTheCardReaderScreen();
        } finally {
            System.out.println("--- card-reader start screen ---\n" + Screen.texts(activity) + "--------------------------------");
            File png = Screen.png(activity, new File("target/card-reader-start.png"));
            System.out.println("screen picture: " + png.getAbsolutePath());
        }
        assertEquals(CDevice_types.usb, LGlobalData.device);
        assertEquals(Animationstatement.waitfordevice, CGlobalDatas.animationstatement);
    }

    /**
     * Without shared storage (no external files dir) the program keeps its folder among its own
     * files and starts as usual.
     */
    @Test
    public void startsWithoutSharedStorage() {
        CardReaderProgram.endPreviousProcess();
        CAccessories.AETRControlfolder = null;     // as a new process starts
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        CardReaderProgram program = CardReaderProgram.launch();
        assertTrue("MyService answers Database_is_ready", program.databaseReadyAnswered);
        assertTrue(new File(LGlobalData.AETRControlfolder, "RenviRel.db3").exists());
    }

    /**
     * Started with internet, the main screen has the service check whether the back end (stand-in)
     * has voices for the phone's language; the language is then kept as the voice language.
     */
    @Test
    public void theVoiceCheckKeepsThePhonesLanguage() {
        CardReaderProgram.endPreviousProcess();
        BackendStandIn backend = BackendStandIn.start();
        try {
            String language = Locale.getDefault().getLanguage();
            backend.putVoice(language, "Welcome", new byte[]{1});
            CardReaderProgram program = CardReaderProgram.launch();
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf((ConnectivityManager) program.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            program.idleUntil("the voice language is kept", () -> language.equals(CGlobalDatas.voice_language));
            assertEquals(language, backend.requests("available-google-voices").get(0).body.get("language"));
            assertTrue(CGlobalDatas.is_voice_exist);
            CardReaderProgram.waitForSetting("is_voice_exist", language + ";1");
        } finally {
            backend.stop();
            CardReaderProgram.endPreviousProcess();
        }
    }
}
