package eu.renvirel.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A walk by touch through a program's screens: each screen and dialog reached is checked for controls and
 * texts a finger can't use (Screen.unusable) and drawn to target/walk/FOLDER/SCREEN.png.
 */
public final class Walk {
    private final List<String> faults = new ArrayList<>();
    private final String folder;

    public Walk(String folder) {
        this.folder = folder;
    }

    public void check(String what, Activity screen) throws Exception {
        for (String fault : Screen.unusable(screen.getWindow().getDecorView()))
            faults.add(what + ": " + fault);
        Screen.png(screen, new File("target/walk/" + folder + "/" + screen.getClass().getSimpleName() + ".png"));
    }

    /** Touches the menu button; returns the menu's list, checked. */
    public ListView menu(View button) {
        Screen.touch(button);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("the menu button opens the menu", menu);
        faults.addAll(Screen.unusable(menu.getWindow().getDecorView()));
        return menu.getListView();
    }

    /** Scrolls the menu's entry into view as a finger does and follows it. */
    public void entry(ListView menu, int entry) throws Exception {
        menu.setSelection(entry);
        idle();
        follow(menu.getChildAt(entry - menu.getFirstVisiblePosition()), "menu entry " + menu.getItemAtPosition(entry));
    }

    /** Touches the view; opens and checks the screen it asks for, or checks the dialog it shows, if any. */
    @SuppressWarnings("unchecked")
    public void follow(View view, String what) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Dialog before = ShadowDialog.getLatestDialog();
        Screen.touch(view);
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            dialog(what, before);
            return;
        }
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        before = ShadowDialog.getLatestDialog();
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(screen, intent).setup();
        idle();
        check(what + ": " + screen.getSimpleName(), opened.get());
        dialog(what + ": " + screen.getSimpleName(), before);
        opened.pause().stop().destroy();
    }

    /** Checks the dialog shown since before, if any, and closes it. */
    private void dialog(String what, Dialog before) {
        Dialog shown = ShadowDialog.getLatestDialog();
        if (shown == null || shown == before || !shown.isShowing()) return;
        for (String fault : Screen.unusable(shown.getWindow().getDecorView()))
            faults.add(what + ", its dialog: " + fault);
        shown.dismiss();
    }

    public void assertUsable() {
        assertEquals(String.join("\n", faults), 0, faults.size());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
