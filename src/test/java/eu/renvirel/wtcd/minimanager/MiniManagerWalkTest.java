package eu.renvirel.wtcd.minimanager;

import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.testsupport.Walk;

/**
 * Walks MiniManager by touch on a phone of 360 x 740 dp, from its main screen with a driver's evaluation:
 * each function button, the menu button and each menu entry, and checks that every control and text on the
 * screens and dialogs they open can be used (not 0 px, not off the screen). Writes each screen's picture to
 * target/walk/minimanager.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class MiniManagerWalkTest {

    @Test
    public void everyScreenWithinReachOfTheStartCanBeUsed() throws Exception {
        EvaluationRun program = EvaluationRun.start(new DriverAnswer("2024-01-10 12:00:00", "d_break", "2024-01-10 11:40:00"), null);
        MiniMainActivity main = program.run.main.get();
        Walk walk = new Walk("minimanager");
        walk.check("MiniMainActivity", main);
        ViewGroup buttons = main.findViewById(R.id.minimain_functionbuttons);
        for (int i = 0; i < buttons.getChildCount(); i++)
            walk.follow(buttons.getChildAt(i), "function button " + i);
        int entries = walk.menu(main.cAetrActionBar.GetMenuView()).getCount();
        ShadowAlertDialog.getLatestDialog().dismiss();
        for (int i = 0; i < entries; i++) {
            ListView menu = walk.menu(main.cAetrActionBar.GetMenuView());
            walk.entry(menu, i);
        }
        program.stop();
        walk.assertUsable();
    }
}
