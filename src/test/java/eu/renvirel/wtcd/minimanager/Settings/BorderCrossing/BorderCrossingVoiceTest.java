package eu.renvirel.wtcd.minimanager.Settings.BorderCrossing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.stygy.commonlibrary.TextToSpeech.TTS_Voicegenerator;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.MiniManagerRun;
import eu.renvirel.wtcd.minimanager.introductions.Introduction_inside_main_activity;

/**
 * Voice output: the warning of a border crossing (signal on, full subscription) speaks the new
 * country and the request to enter it into the tachograph with the voices the back end (stand-in)
 * makes, also right after the spoken introduction was closed; the program fetches each sound once
 * through its service, keeps it in its database, plays it, and reports how many sentences it said
 * when the warning closes.
 */
@RunWith(RobolectricTestRunner.class)
public class BorderCrossingVoiceTest {

    @Test
    public void theWarningIsSpokenWithTheBackEndsVoices() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        List<String> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String name = nameOf(source);
            if (!played.contains(name)) played.add(name);
            return new ShadowMediaPlayer.MediaInfo(700, 0);
        });
        String request = RuntimeEnvironment.getApplication().getString(R.string.Please_park_and_enter_the_country_code_into_the_tachograph_);
        byte[] country = "sound: Austria".getBytes(StandardCharsets.UTF_8);
        byte[] park = "sound: please park".getBytes(StandardCharsets.UTF_8);
        backend.putVoice("en", "Austria", country);
        backend.putVoice("en", request, park);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CGlobalDatas.get_crossborder_signal = false;
        MiniManagerRun run = MiniManagerRun.start(true);
        // the start's voice check finds voices for the phone's language and keeps it
        MiniManagerRun.idleUntil("the voice language is kept", () -> "en".equals(CGlobalDatas.voice_language));
        MiniManagerRun.waitForSetting("is_voice_exist", "en;1");

        // a full subscriber switches the border-crossing signal on
        backend.grantSubscription(MSettings.IMEI, null, "full", 30);
        MiniGlobalDatas.handlerMiniManagerService.sendEmptyMessage(CGlobalHandlerTypes.GetTokenInfo.ordinal());
        MiniManagerRun.idleUntil("the subscription level is full", () -> SubscriptionLevels.full.equals(MSettings.subscriptionLevel));
        Activity settings = run.open("Border crossing", Set_Border_Crossing.class).get();
        settings.findViewById(R.id.get_crossborder_signal).performClick();
        settings.onBackPressed();

        // the spoken introduction, closed just before the border (its sentences are asked for from the back end too)
        ActivityController<Introduction_inside_main_activity> introduction = run.open("Spoken introduction", Introduction_inside_main_activity.class);
        introduction.get().onBackPressed();

        // fixes in Germany, then in Austria: the warning speaks Austria
        run.locate(52.52, 13.40, "DE");
        run.locate(48.21, 16.37, "AT");
        MiniManagerRun.idleUntil("the warning is started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActivityController<Border_Crossing_warning> warning = MiniManagerRun.next(run.main.get(), Border_Crossing_warning.class);
        // Android destroys the closed introduction only after the warning has come up
        introduction.pause().stop().destroy();
        MiniManagerRun.idleUntil("both sentences are played", () -> soundFiles(played).size() == 2);

        // each sentence was fetched once, kept in the database and played from what the back end sent
        for (String text : List.of("Austria", request))
            assertEquals(1, backend.requests("translation-sound").stream().filter(r -> text.equals(r.body.get("text"))).count());
        assertNotNull(MiniGlobalDatas.database.get_voice("Austria", "en", Gender.female, 90));
        assertNotNull(MiniGlobalDatas.database.get_voice(request, "en", Gender.female, 90));
        List<String> files = soundFiles(played);
        assertArrayEquals(country, Files.readAllBytes(new File(files.get(0)).toPath()));
        assertArrayEquals(park, Files.readAllBytes(new File(files.get(1)).toPath()));

        // closing the warning reports the sentences said
        warning.pause().stop().destroy();
        MiniManagerRun.idleUntil("the count reaches the back end", () -> backend.requests("Statistic").stream()
                .anyMatch(r -> "say:2".equals(r.body.get("statistic"))));
        run.stop();
        backend.stop();
        assertTrue(played.size() >= 3);   // the warning bell before the sentences
    }

    /** A speech engine that reports an error at its start is let go, so the next sentence gets a new one. */
    @Test
    public void aSpeechEngineThatFailsToStartIsLetGo() {
        TTS_Voicegenerator voice = new TTS_Voicegenerator(RuntimeEnvironment.getApplication());
        TTS_Voicegenerator.clearTtsEngine();
        voice.voiceInit("Austria");
        MiniManagerRun.idleUntil("the engine is made", () -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech failed = ShadowTextToSpeech.getLastTextToSpeechInstance();
        MiniManagerRun.idleUntil("the engine is kept", () -> keptEngine() == failed);
        shadowOf(failed).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertTrue(shadowOf(failed).isShutdown());

        voice.voiceInit("Austria");
        MiniManagerRun.idleUntil("a new engine is made", () -> ShadowTextToSpeech.getLastTextToSpeechInstance() != failed);
        TextToSpeech next = ShadowTextToSpeech.getLastTextToSpeechInstance();
        MiniManagerRun.idleUntil("the new engine is kept", () -> keptEngine() == next);
        shadowOf(next).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Austria", shadowOf(next).getLastSpokenText());
        TTS_Voicegenerator.clearTtsEngine();
    }

    /** The engine the generator keeps once its thread has made it. */
    private static Object keptEngine() {
        try {
            Field field = TTS_Voicegenerator.class.getDeclaredField("voice");
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The file or resource a player was given. */
    private static String nameOf(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> soundFiles(List<String> played) {
        List<String> files = new CopyOnWriteArrayList<>();
        for (String source : played) if (source.endsWith(".3gp")) files.add(source);
        return files;
    }
}
