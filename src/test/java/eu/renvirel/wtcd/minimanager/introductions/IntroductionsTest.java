package eu.renvirel.wtcd.minimanager.introductions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniManagerRun;
import eu.renvirel.wtcd.minimanager.Taps;

/**
 * Introductions: the introduction of the main screen's menu, whose welcome video cannot play
 * here and falls back to the spoken explanation after six seconds, as the code says, and plays again
 * on its replay button; every page it leads to opens (the four devices, whose purchase buttons open
 * the web shop, the evaluator and its infringements, the video on YouTube); its next step button
 * asks what to do next; the short introduction video closes after fifteen seconds without a video;
 * the spoken introduction speaks again on its replay button and closes on its cancel button.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroductionsTest {

    private static Activity open(Activity from, int entry, Class<? extends Activity> page) {
        Taps.tap(from, entry);
        Activity opened = Robolectric.buildActivity(page, Taps.started(page)).setup().get();
        assertFalse(page.getSimpleName() + " stays open", opened.isFinishing());
        return opened;
    }

    /** The device page's purchase button opens the web shop's basket (the front device's after a warning). */
    private static void buy(Activity page) {
        Taps.tap(page, R.id.purchase_button);
        if (page instanceof FrontDeviceIntroduction) Taps.yes();
        Intent shop = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertTrue(shop.getDataString(), shop.getDataString().startsWith("https://webshop.example/en/penztar/?add-to-cart="));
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

            // the replay plays the video again, which falls back again
            Taps.tap(intro, R.id.introduction_replay);
            assertEquals(View.VISIBLE, intro.findViewById(R.id.introduce_video).getVisibility());
            assertEquals(View.GONE, intro.findViewById(R.id.place_of_text).getVisibility());
            Taps.waitFor("the spoken explanation replaces the video again", () -> intro.findViewById(R.id.place_of_text).getVisibility() == View.VISIBLE);

            buy(open(intro, R.id.introduction_front_device, FrontDeviceIntroduction.class));
            buy(open(intro, R.id.introduction_bluetooth_card_reader, BluetoothCardReaderIntroduction.class));
            buy(open(intro, R.id.introduction_micro_usb_card_reader, MicroUSBCardreaderIntroduction.class));
            buy(open(intro, R.id.introduction_usb_c_card_reader, UsbCcardReaderIntroduction.class));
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

            // the next step button asks what to do next: getting a device closes the introduction with that answer
            Activity nextStep = run.open("Introduction", Introduction.class).get();
            Taps.tap(nextStep, R.id.introduction_next_step);
            assertTrue(Taps.dialogText(), Taps.dialogText().contains(nextStep.getString(R.string.What_do_you_want_to_do)));
            Taps.answer(DialogInterface.BUTTON_NEUTRAL);
            assertTrue(nextStep.isFinishing());
            assertEquals("get device", shadowOf(nextStep).getResultIntent().getStringExtra("message"));

            Activity shortVideo = run.open("Introduction video", Dafni_Introduce.class).get();
            assertFalse(shortVideo.isFinishing());
            Taps.waitFor("the video that does not start closes", shortVideo::isFinishing);
        } finally {
            run.stop();
        }
    }

    /** A replay within the video's first six seconds gets its own six seconds: the first video's fallback does not end it. */
    @Test
    public void anEarlyReplayKeepsItsVideo() {
        MiniManagerRun run = MiniManagerRun.start(false);
        try {
            Activity intro = run.open("Introduction", Introduction.class).get();
            long opened = System.currentTimeMillis();
            Taps.waitFor("two seconds of the video", () -> System.currentTimeMillis() > opened + 2000);
            Taps.tap(intro, R.id.introduction_replay);
            Taps.waitFor("the first video's six seconds", () -> System.currentTimeMillis() > opened + 7000);
            assertEquals(View.VISIBLE, intro.findViewById(R.id.introduce_video).getVisibility());
            assertEquals(View.GONE, intro.findViewById(R.id.place_of_text).getVisibility());
            Taps.waitFor("the replayed video falls back", () -> intro.findViewById(R.id.place_of_text).getVisibility() == View.VISIBLE);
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

    /** The menu's spoken introduction says the back end's sentences, again from the first on its replay button, and closes on its cancel button. */
    @Test
    public void theSpokenIntroductionReplaysAndCloses() {
        String first = RuntimeEnvironment.getApplication().getString(R.string.If_you_have_a_card_reader_let_you_try_the_application_or_if_you_don_t_have_you_watch_our_demos);
        String second = RuntimeEnvironment.getApplication().getString(R.string.if_you_don_t_have_data_downloading_device_you_can_buy_it_in_our_webshop);
        BackendStandIn backend = BackendStandIn.start();
        backend.putVoice("en", first, "sound: first".getBytes(StandardCharsets.UTF_8));
        backend.putVoice("en", second, "sound: second".getBytes(StandardCharsets.UTF_8));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        MiniManagerRun run = MiniManagerRun.start(true);
        try {
            MiniManagerRun.idleUntil("the voice language is kept", () -> "en".equals(CGlobalDatas.voice_language));
            Activity spoken = run.open("Spoken introduction", Introduction_inside_main_activity.class).get();
            // every sentence shown, as one may follow the next between two looks
            List<String> said = new CopyOnWriteArrayList<>();
            ((TextView) spoken.findViewById(R.id.introduction_message)).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                public void afterTextChanged(Editable s) { said.add(s.toString()); }
            });
            MiniManagerRun.idleUntil("the second sentence is said", () -> said.contains(second));
            said.clear();
            Taps.tap(spoken, R.id.introduction_replay);
            MiniManagerRun.idleUntil("the first sentence is said again", () -> said.contains(first));
            Taps.tap(spoken, R.id.introduction_cancel);
            assertTrue(spoken.isFinishing());
        } finally {
            run.stop();
            backend.stop();
        }
    }
}
