/*
 * Builds an ActivityHtml from an intent carrying HTML bytes and runs it through the Robolectric
 * lifecycle. It then checks that the WebView received that HTML and that the action bar container
 * was filled.
 */
package eu.renvirel.stygy.commonlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import eu.renvirel.stygy.commonlibrary.MikiDrawer.html.ActivityHtml;

/** The common library's HTML screen opens on its real layout, AppCompat theme and action bar. */
@RunWith(RobolectricTestRunner.class)
public class ActivityHtmlTest {

    @Test
    public void showsTheGivenHtmlUnderTheActionBar() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHtml.class)
                .putExtra(ActivityHtml.EXTRA_HTML, "<p>Terms of use</p>".getBytes());
        // setup() takes the activity through create, start, resume and visible, so the layout and
        // action bar exist before the views are read.
        ActivityController<ActivityHtml> controller = Robolectric.buildActivity(ActivityHtml.class, intent).setup();
        ActivityHtml activity = controller.get();

        WebView web = activity.findViewById(R.id.WebView);
        // The shadow records the last loadData call; its data is Base64 text, decoded on the next
        // line and compared with the original markup.
        String loaded = shadowOf(web).getLastLoadData().data;
        assertEquals("<p>Terms of use</p>", new String(Base64.decode(loaded, Base64.DEFAULT)));
        LinearLayout bar = activity.findViewById(R.id.container_actionbar);
        assertTrue("the action bar is built into its container", bar.getChildCount() > 0);
    }
}
