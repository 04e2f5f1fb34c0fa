package eu.renvirel.wtcd.minimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import CalleTec.LGlobalData;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MManageDDDDataBase;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MManageDDDDataBaseConstant;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Settings.SettingsActivity;
import eu.renvirel.wtcd.minimanager.Settings.registration;

/**
 * Test support: starts MiniManager under Robolectric as Android does (MiniMainActivity, then the
 * MiniManagerService it asked for, with the intent it built), waits for its database, opens the
 * screens of the main screen's menu as a user taps them, and reads the settings the database saved.
 */
public final class MiniManagerRun {
    public final ActivityController<MiniMainActivity> main;
    private ServiceController<MiniManagerService> service;
    private final Intent serviceIntent;

    private MiniManagerRun(ActivityController<MiniMainActivity> main, Intent serviceIntent) {
        this.main = main;
        this.serviceIntent = serviceIntent;
    }

    /**
     * Starts the program. Offline, the request queue keeps its requests; online, they go to the
     * origin the back-end stand-in set (loopback only).
     */
    public static MiniManagerRun start(boolean online) {
        Application app = RuntimeEnvironment.getApplication();
        if (!online)
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CGlobalDatas.Database_is_ready = false;
        ActivityController<MiniMainActivity> main = Robolectric.buildActivity(MiniMainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MiniManagerService.class.getName(), started.getComponent().getClassName());
        MiniManagerRun run = new MiniManagerRun(main, started);
        run.startService();
        return run;
    }

    private void startService() {
        newProcess();
        service = Robolectric.buildService(MiniManagerService.class, serviceIntent).create().startCommand(0, 1);
        idleUntil("the database is ready", () -> CGlobalDatas.Database_is_ready);
    }

    /**
     * Robolectric keeps static fields from test to test and over a restart, where Android starts a
     * new process: the database's busy flag starts cleared, as it does there.
     */
    private static void newProcess() {
        try {
            Field busy = MManageDDDDataBase.class.getDeclaredField("IsDBBusy");
            busy.setAccessible(true);
            busy.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // a new process knows no country yet
        CGlobalDatas.Actual_country = null;
    }

    /**
     * A fix at the given place, which Robolectric's geocoder places in the country of the given code; returns once
     * the program has read that country from it.
     */
    public void locate(double latitude, double longitude, String countrycode) {
        // the program does what it was asked before (such as starting its location); the phone drives on for as long
        // as the location asks to wait between fixes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MSettings.GpsTraceTime));
        Address address = new Address(Locale.ROOT);
        address.setCountryCode(countrycode);
        shadowOf(service.get().geocoder).setFromLocation(List.of(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idleUntil("the program reads the country " + countrycode, () -> countrycode.equals(CGlobalDatas.Actual_country));
    }

    /** Ends the service as Android does when the program ends, and starts it again: the database reads its settings anew. */
    public void restartService() {
        service.destroy();
        startService();
    }

    public void stop() {
        MiniGlobalDatas.handlertoenduser = null;
        service.destroy();
        main.pause().stop().destroy();
    }

    /** Taps the action bar's menu button and the entry with the given text; returns the screen asked for. */
    public Intent openMenu(String entry) {
        main.get().cAetrActionBar.GetMenuView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = menu.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (entry.equals(list.getItemAtPosition(i))) {
                shadowOf(list).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                Intent intent = shadowOf(main.get()).getNextStartedActivity();
                assertNotNull("the menu entry " + entry + " opens a screen", intent);
                return intent;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /** Opens the screen of the menu entry as Android would. */
    public <T extends Activity> ActivityController<T> open(String entry, Class<T> screen) {
        Intent intent = openMenu(entry);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Opens the menu's settings. They send a driver not registered yet to the registration first
     * (MiniManagerRegistrationTest); a test of the settings passes it over.
     */
    public ActivityController<SettingsActivity> openSettings() {
        ActivityController<SettingsActivity> settings = open("Settings", SettingsActivity.class);
        Intent asked = shadowOf(settings.get()).peekNextStartedActivity();
        if (asked != null && registration.class.getName().equals(asked.getComponent().getClassName()))
            shadowOf(settings.get()).getNextStartedActivity();
        return settings;
    }

    /** The next screen the given screen asked Android to open, checked to be of the given class, opened. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " is started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Runs the main looper (advancing its clock) and lets the program's threads work until done. */
    public static void idleUntil(String what, BooleanSupplier done) {
        // The request queue pauses 2 s after every request (CToolHttp), so this waits in real time.
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean())
                return;
            pause(25);
        }
        throw new AssertionError("timed out waiting until " + what + "; the program's threads:" + programThreads());
    }

    /** Where each thread stands in the program's own code: what a timeout waited on. */
    private static String programThreads() {
        StringBuilder out = new StringBuilder();
        Thread.getAllStackTraces().forEach((thread, frames) -> {
            for (StackTraceElement frame : frames)
                if (!frame.getClassName().matches("(java|jdk|sun|org|com|android|libcore|dalvik)\\..*")) {
                    out.append(" | ").append(thread.getName()).append(' ').append(thread.getState()).append(" at ").append(frame);
                    break;
                }
        });
        return out.toString();
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The MiniManager database file. */
    public static File databaseFile() {
        return new File(LGlobalData.AETRControlfolder, MManageDDDDataBaseConstant.DatabaseName);
    }

    /** A setting as the MiniManager database holds it (config table), or null. */
    public static String savedSetting(String name) {
        return query("select Content from config where Name = ? and Deleted = 0", name);
    }

    /** The first column of the first row of the query on the MiniManager database, or null. */
    public static String query(String sql, String... args) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile().getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Waits until the database's writer thread has stored the setting with this value. */
    public static void waitForSetting(String name, String value) {
        for (int i = 0; i < 200 && !Objects.equals(value, savedSetting(name)); i++)
            pause(25);
        assertEquals("saved setting " + name, value, savedSetting(name));
    }
}
