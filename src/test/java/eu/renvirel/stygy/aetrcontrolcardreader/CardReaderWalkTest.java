package eu.renvirel.stygy.aetrcontrolcardreader;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import eu.renvirel.testsupport.Walk;

/**
 * Walks the card-reader program by touch on a phone of 360 x 740 dp, from its main screen: the menu button
 * and each menu entry, and checks that every control and text on the screens and dialogs they open can be
 * used (not 0 px, not off the screen). Writes each screen's picture to target/walk/card-reader.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class CardReaderWalkTest {

    @Test
    public void everyScreenWithinReachOfTheStartCanBeUsed() throws Exception {
        CardReaderProgram program = CardReaderProgram.start();
        Walk walk = new Walk("card-reader");
        walk.check("MainActivity", program.activity);
        int entries = walk.menu(program.activity.cAetrActionBar.GetMenuView()).getCount();
        ShadowAlertDialog.getLatestDialog().dismiss();
        for (int i = 0; i < entries; i++) {
            ListView menu = walk.menu(program.activity.cAetrActionBar.GetMenuView());
            walk.entry(menu, i);
        }
        walk.assertUsable();
    }
}
