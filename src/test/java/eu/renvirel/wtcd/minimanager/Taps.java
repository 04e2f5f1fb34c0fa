package eu.renvirel.wtcd.minimanager;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.Settings.ShowDataSendingToInternet;

/**
 * Test support: what a user does on a MiniManager screen (type into a field, tap a view, answer the
 * dialog on top), each followed by the main looper running what the tap posted.
 */
public final class Taps {
    private Taps() {
    }

    public static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        assertNotNull("field " + screen.getResources().getResourceEntryName(id), field);
        field.setText(text);
    }

    public static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown last (the platform's or AppCompat's), or null. */
    public static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The texts the dialog shown last shows (title, message, buttons), one a line; null without a dialog. */
    public static String dialogText() {
        Dialog dialog = dialog();
        if (dialog == null) return null;
        StringBuilder out = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last. */
    public static void answer(int button) {
        Dialog dialog = dialog();
        assertNotNull("a dialog is shown", dialog);
        if (dialog instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        else ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void yes() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Lets the program work until the condition holds: the main looper runs with its clock keeping
     * pace with the real one, while the request queue sends to the back end (each request of
     * CToolHttp takes at least two seconds), for at most two minutes.
     */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting until " + what);
    }

    /** Forgets the dialogs shown so far, so dialog() tells of the next one only. */
    public static void forgetDialogs() {
        ShadowAlertDialog.reset();
        ShadowDialog.reset();
    }

    /**
     * Registers the user at the back end as the registration screen does it: the names and the
     * address in the settings, then the sending screen, until the back end knows the user.
     */
    public static void register(String first, String last, String email) {
        MSettings.DriverFirstName = first;
        MSettings.DriverLastName = last;
        MSettings.EmailAddress = email;
        MSettings.AcceptGDPR = true;
        Activity sending = Robolectric.buildActivity(ShowDataSendingToInternet.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowDataSendingToInternet.class)
                        .putExtra("registration", ShowDataSendingToInternet.registration)).setup().get();
        waitFor("registered", () -> sending.isFinishing() && CGlobalDatas.RegisteredUser);
    }

    /** Picks the entry with the given text in the popup list (PopUpSpinner) shown last. */
    public static void pick(String entry) {
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("a popup list is shown", popup);
        View row = find(popup.getContentView(), entry);
        assertNotNull("the popup list has " + entry, row);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The screen of the given class the program asked Android to open last (others asked for are passed over). */
    public static Intent started(Class<?> screen) {
        Intent intent, found = null;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) found = intent;
        assertNotNull(screen.getSimpleName() + " is started", found);
        return found;
    }

    /**
     * Waits until the requests the program sends at its start have been answered (the token
     * request is the last of them), so that their refusals reach no screen the test opens later.
     */
    public static void startRequestsDone(eu.renvirel.stubs.BackendStandIn backend) {
        waitFor("the start's requests are answered", () -> !backend.requests("GetTokenInfo").isEmpty());
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
