package eu.renvirel.wtcd.minimanager.introductions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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
 * M22 introductions: the introduction of the main screen's menu, whose welcome video cannot play
 * here and falls back to the spoken explanation after six seconds, as the code says; every page it
 * leads to opens (the four devices, the evaluator and its infringements, the video on YouTube);
 * the short introduction video closes after fifteen seconds without a video.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroductionsTest {

    private static Activity open(Activity from, int entry, Class<? extends Activity> page) {
        Taps.tap(from, entry);
        Activity opened = Robolectric.buildActivity(page, Taps.started(page)).setup().get();
        assertFalse(page.getSimpleName() + " stays open", opened.isFinishing());
        return opened;
    }

    @Test
    public void everyPageOpensAndTheVideosFallBack() {
        MiniManagerRun run = MiniManagerRun.start(false);
        try {
            Activity intro = run.open("Introduction", Introduction.class).get();
            Taps.waitFor("the spoken explanation replaces the video", () -> intro.findViewById(R.id.place_of_text).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, intro.findViewById(R.id.introduce_video).getVisibility());
            assertEquals(View.GONE, intro.findViewById(R.id.clickSkipVideo).getVisibility());
            assertEquals(View.VISIBLE, intro.findViewById(R.id.next_page).getVisibility());

            open(intro, R.id.introduction_front_device, FrontDeviceIntroduction.class);
            open(intro, R.id.introduction_bluetooth_card_reader, BluetoothCardReaderIntroduction.class);
            open(intro, R.id.introduction_micro_usb_card_reader, MicroUSBCardreaderIntroduction.class);
            open(intro, R.id.introduction_usb_c_card_reader, UsbCcardReaderIntroduction.class);
            Activity evaluator = open(intro, R.id.introduction_evaluator, EvaluatorIntroduce.class);
            open(evaluator, R.id.evaluator_infringements, InfringementIntroduction.class);
            open(intro, R.id.introduction_infringement, InfringementIntroduction.class);

            Taps.tap(intro, R.id.introduction_youtube);
            Intent video = shadowOf(intro).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, video.getAction());
            assertEquals("without a configured link the English one", "https://youtu.be/lNeGmkjOyRA", video.getDataString());

            Taps.tap(intro, R.id.next_page);
            assertTrue(intro.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());

            Activity shortVideo = run.open("Introduction video", Dafni_Introduce.class).get();
            assertFalse(shortVideo.isFinishing());
            Taps.waitFor("the video that does not start closes", shortVideo::isFinishing);
        } finally {
            run.stop();
        }
    }

    /** At its start the program asks the back end for the video links; the introduction's video then plays the back end's. */
    @Test
    public void theVideoLinkComesFromTheBackEnd() {
        BackendStandIn backend = BackendStandIn.start();
        backend.putVideo("MiniManager", "MiniManagerIntroduction", "https://youtu.be/from-the-back-end", "en");
        MiniManagerRun run = MiniManagerRun.start(true);
        try {
            MiniManagerRun.idleUntil("the video links are fetched", () -> MSettings.YoutubeSwitcher != null);
            Activity intro = run.open("Introduction", Introduction.class).get();
            Taps.tap(intro, R.id.introduction_youtube);
            assertEquals("https://youtu.be/from-the-back-end", shadowOf(intro).getNextStartedActivity().getDataString());
        } finally {
            run.stop();
            backend.stop();
        }
    }
}
