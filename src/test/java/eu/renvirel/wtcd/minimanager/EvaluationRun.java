package eu.renvirel.wtcd.minimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.testsupport.Screen;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;

/**
 * Test support for the evaluation jobs: MiniManager started offline from its main screen with a
 * driver's evaluation answer handed to its service, the main screen's function buttons, and the
 * screens they open.
 */
public final class EvaluationRun {
    /** The function buttons in the order CFunctionButtons adds them to the main screen's row. */
    public static final int WEB_SERVICES = 0, EVENTS = 1, OWNER_DATA = 2, FINES = 3, PLANNING = 4;

    public final MiniManagerRun run;
    private final TimeZone zone;
    private final Locale locale;

    private EvaluationRun(MiniManagerRun run, TimeZone zone, Locale locale) {
        this.run = run;
        this.zone = zone;
        this.locale = locale;
    }

    /**
     * Starts the program with no driver data of an earlier test (the program keeps its driver
     * data in static fields), in UTC with English texts, and hands it the driver's answer.
     * tachograph is the tachograph clock the screens plan from (MSettings.tachotime, which the
     * front device reports), or null for the phone's clock.
     */
    public static EvaluationRun start(DriverAnswer answer, String tachograph) {
        return start(answer, tachograph, false);
    }

    /** online: the request queue sends to the back-end stand-in the test started (loopback). */
    public static EvaluationRun start(DriverAnswer answer, String tachograph, boolean online) {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.UK);
        MSettings.LocalLanguage = CGlobalDatas.LocalLanguage = "en";
        MSettings.subscriptionLevel = SubscriptionLevels.NULL;
        MSettings.LastJsonSeverCreated = null;
        MSettings.tachotime = tachograph == null ? null : DriverAnswer.utc(tachograph);
        MGlobalDriverData.JsonResponseSaved = "";
        MGlobalDriverData.event = MGlobalDriverData.eventclone = null;
        CGlobalDatas.DemoMode = false;
        EvaluationRun r = new EvaluationRun(MiniManagerRun.start(online), zone, locale);
        MSettings.LocalLanguage = CGlobalDatas.LocalLanguage = "en";
        if (answer != null) answer.deliver();
        idle();
        return r;
    }

    public void stop() {
        run.stop();
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /** Taps a function button of the main screen; returns the screen it asked for, or null. */
    public Intent tap(int button) {
        ViewGroup row = run.main.get().findViewById(R.id.minimain_functionbuttons);
        shadowOf(run.main.get()).getNextStartedActivity();
        row.getChildAt(button).performClick();
        idle();
        return shadowOf(run.main.get()).getNextStartedActivity();
    }

    /** Opens the screen of the intent as Android would. */
    public static <T extends Activity> ActivityController<T> open(Intent intent, Class<T> screen) {
        assertNotNull(screen.getSimpleName() + " is asked for", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    /** Taps the view and opens the screen it asks for (some screens ask from a worker thread). */
    public static <T extends Activity> ActivityController<T> tapAndOpen(Activity from, View view, Class<T> screen) {
        shadowOf(from).getNextStartedActivity();
        view.performClick();
        Intent[] started = {null};
        MiniManagerRun.idleUntil(screen.getSimpleName() + " is asked for", () -> {
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null)
                if (screen.getName().equals(next.getComponent().getClassName())) started[0] = next;
            return started[0] != null;
        });
        return open(started[0], screen);
    }

    /** Waits until the screen shows the text (the service answers from its worker threads). */
    public static String waitForText(Activity screen, String text) {
        MiniManagerRun.idleUntil(screen.getClass().getSimpleName() + " shows " + text, () -> Screen.texts(screen).contains(text));
        return Screen.texts(screen);
    }

    public static void waitUntil(String what, BooleanSupplier done) {
        MiniManagerRun.idleUntil(what, done);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
