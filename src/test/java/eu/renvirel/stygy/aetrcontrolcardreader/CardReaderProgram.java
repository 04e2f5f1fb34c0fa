package eu.renvirel.stygy.aetrcontrolcardreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import CalleTec.LGlobalData;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.DownloaderConfigurationStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.TriState;
import eu.renvirel.stygy.commonlibrary.CGlobals.Trep02;
import eu.renvirel.stygy.commonlibrary.CInternet.CQueueJsonHandler;
import eu.renvirel.testsupport.Screen;

/**
 * Test support: starts the card-reader program under Robolectric as Android does (MainActivity,
 * then the MyService it asked for, with the intent it built), offline, and gives the steps the
 * tests share: waiting on the main looper and the program's threads, the menu, the saved settings.
 */
final class CardReaderProgram {
    final MainActivity activity;
    final ActivityController<MainActivity> controller;
    /** The service's Database_is_ready was waiting for the activity right after onStartCommand. */
    final boolean databaseReadyAnswered;

    private CardReaderProgram(ActivityController<MainActivity> controller, boolean databaseReadyAnswered) {
        this.controller = controller;
        this.activity = controller.get();
        this.databaseReadyAnswered = databaseReadyAnswered;
    }

    /** Starts the program in a new "process" and waits until its screen waits for the card reader. */
    static CardReaderProgram start() {
        endPreviousProcess();
        CardReaderProgram program = launch();
        program.waitForTheCardReaderScreen();
        return program;
    }

    void waitForTheCardReaderScreen() {
        String waiting = activity.getString(R.string.connect_your_card_reader);
        idleUntil("the screen waits for the card reader", () -> Screen.texts(activity).contains(waiting));
    }

    /** Launches MainActivity and runs the MyService it started, with the intent it built. */
    static CardReaderProgram launch() {
        Application app = RuntimeEnvironment.getApplication();
        // No network: the request queue keeps its items, nothing leaves this machine.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        // onStartCommand is called as ServiceController.startCommand does, but without its idle of
        // the main looper, so the answer can be seen before the activity handles it.
        MyService service = Robolectric.buildService(MyService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        boolean answered = controller.get().handlermainactivity.hasMessages(CGlobalHandlerTypes.Database_is_ready.ordinal());
        return new CardReaderProgram(controller, answered);
    }

    /**
     * Robolectric keeps static fields between tests, where Android starts a new process (call
     * before launch). What
     * MyService.onDestroy would free (it ends the process, so it is not called here) is freed the
     * same way: devices stopped, database closed, request queue stopped, handler dropped.
     */
    static void endPreviousProcess() {
        try {
            if (CGlobalDatas.handlerMyService != null)
                CGlobalDatas.handlerMyService.dispatchMessage(Message.obtain(null, CGlobalHandlerTypes.StopDevices.ordinal()));
            if (LGlobalData.DataBase != null)
                LGlobalData.DataBase.OnDestroy();
            // A database writer left by a test that dropped its database without OnDestroy would
            // take this process's SQL from the shared queue.
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (thread.getClass().getName().equals("LDatabase.LManageDDDDataBases$DbInsertUpdate"))
                    thread.interrupt();
            LGlobalData.DataBase = null;
            LGlobalData.DataBaseIsReady = false;
            Field queue = MyService.class.getDeclaredField("cQueueJsonHandler");
            queue.setAccessible(true);
            if (queue.get(null) != null)
                ((CQueueJsonHandler) queue.get(null)).onDestroy();
            queue.set(null, null);
            CGlobalDatas.handlerMyService = null;
            // Settings a new process starts with (their declared values) until the database is read.
            CGlobalDatas.downloaderConfiguration = new DownloaderConfigurationStr();
            CGlobalDatas.trep02 = Trep02.automatic;
            CGlobalDatas.setabledays = -1;
            CGlobalDatas.FirmwareType = null;
            CGlobalDatas.firmwarefault = false;
            CGlobalDatas.voice_language = null;
            CGlobalDatas.is_voice_exist = false;
            CGlobalDatas.Deadline_is_written_into_Google_Calendar = TriState.Null;
            CGlobalDatas.warning_before_nextcardreading = -1;
            CGlobalDatas.warning_before_nexttachographdownloading = -1;
            CGlobalDatas.warning_before_nextservice = -1;
            CGlobalDatas.warning_before_renewalcard = -1;
            LGlobalData.enabled3G = false;
            LGlobalData.FrequentlyNotification = true;
            LGlobalData.device = CDevice_types.NULL;
            LGlobalData.usablecradreadermacaddress = "02:00:00:00:00:01";
            LGlobalData.usablecradreadername = "";
            LGlobalData.BluetoothMacAddress = "";
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (advancing its clock) and lets the program's threads work until done. */
    void idleUntil(String what, BooleanSupplier done) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting until " + what);
    }

    /** Taps the action bar's menu button and the entry with the given text, as a user would. */
    void openMenu(String entry) {
        activity.cAetrActionBar.GetMenuView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = menu.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (entry.equals(list.getItemAtPosition(i))) {
                shadowOf(list).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /** The screen the program asked Android to open last. */
    Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A setting as the card-reader database holds it (config table), or null. */
    static String savedSetting(String name) {
        File file = new File(LGlobalData.AETRControlfolder, "RenviRel.db3");
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select Content from config where Name = ? and Deleted = 0", new String[]{name})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Waits until the database's writer thread has stored the setting with this value (or removed
     * it, for null). The main looper is not run meanwhile.
     */
    static void waitForSetting(String name, String value) {
        for (int i = 0; i < 200 && !Objects.equals(value, savedSetting(name)); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals("saved setting " + name, value, savedSetting(name));
    }
}
