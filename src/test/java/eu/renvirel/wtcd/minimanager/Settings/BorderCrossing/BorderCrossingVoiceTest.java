package eu.renvirel.wtcd.minimanager.Settings.BorderCrossing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.MiniManagerRun;

/**
 * M15 voice output: the border-crossing warning speaks the new country and the request to enter
 * it into the tachograph with the voices the back end (stand-in) makes; the program fetches each
 * sound once through its service, keeps it in its database, plays it, and reports how many
 * sentences it said when the warning closes.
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
        byte[] country = "sound: Germany".getBytes(StandardCharsets.UTF_8);
        byte[] park = "sound: please park".getBytes(StandardCharsets.UTF_8);
        backend.putVoice("en", "Germany", country);
        backend.putVoice("en", request, park);
        MiniManagerRun run = MiniManagerRun.start(true);
        // the start's voice check finds voices for the phone's language and keeps it
        MiniManagerRun.idleUntil("the voice language is kept", () -> "en".equals(CGlobalDatas.voice_language));
        MiniManagerRun.waitForSetting("is_voice_exist", "en;1");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Border_Crossing_warning.class).putExtra("code2", "DE");
        ActivityController<Border_Crossing_warning> warning = Robolectric.buildActivity(Border_Crossing_warning.class, intent).setup();
        MiniManagerRun.idleUntil("both sentences are played", () -> soundFiles(played).size() == 2);

        // each sentence was fetched once, kept in the database and played from what the back end sent
        assertEquals(2, backend.requests("translation-sound").size());
        assertNotNull(MiniGlobalDatas.database.get_voice("Germany", "en", Gender.female, 90));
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
