/*
 * Starts a back end holding an English privacy page under "gdpr" and an English terms page under
 * "afsz", clears both pages from CGlobalDatas and starts the program, then waits until both are
 * filled again and the GDPR and AFSZ tables each hold one English row. It then taps the join
 * screen's privacy link and builds the started ActivityHtml to read what its WebView loaded. Last,
 * it clears the pages again, restarts the service and checks that the back end was still asked
 * only once for each page.
 */
package eu.renvirel.wtcd.minimanager.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.MikiDrawer.html.ActivityHtml;
import eu.renvirel.wtcd.minimanager.MiniManagerRun;
import eu.renvirel.wtcd.minimanager.Taps;

/**
 * Privacy notice and terms of use: at its first start the MiniManager database lacks both
 * pages, the service fetches them from the back end and the database keeps them; the join screen
 * shows the privacy notice; the next start reads them from the database without asking again.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPagesTest {

    @Test
    public void fetchedAtTheFirstStartKeptAndShown() {
        BackendStandIn backend = BackendStandIn.start();
        backend.putPage("gdpr", "en", "<html><body><h1>Privacy notice</h1><p>Version 7</p></body></html>");
        backend.putPage("afsz", "en", "<html><body><h1>Terms of use</h1><p>Version 3</p></body></html>");
        // Both statics are cleared so the wait below passes only once this run has set them again;
        // a value left from another test would pass it at once.
        CGlobalDatas.GDPRhtml = CGlobalDatas.AFSZhtml = null;
        MiniManagerRun run = MiniManagerRun.start(true);
        try {
            Taps.waitFor("both pages are fetched", () -> CGlobalDatas.GDPRhtml != null && CGlobalDatas.AFSZhtml != null);
            assertEquals("en", backend.requests("GetGDPR").get(0).body.get("lang"));
            assertTrue(CGlobalDatas.GDPRhtml.contains("Version 7"));
            assertTrue(CGlobalDatas.AFSZhtml.contains("Version 3"));
            // Counting the rows per table and language: a second insert of the same page gives "2"
            // and the wait never ends.
            Taps.waitFor("the database keeps them", () -> "1".equals(MiniManagerRun.query("select count(*) from GDPR where language = 'en'"))
                    && "1".equals(MiniManagerRun.query("select count(*) from AFSZ where language = 'en'")));

            Activity join = run.open("Join a company", JoinToCompany.class).get();
            Taps.tap(join, R.id.join_to_company_read_gdpr);
            Intent page = shadowOf(join).getNextStartedActivity();
            assertEquals(ActivityHtml.class.getName(), page.getComponent().getClassName());
            // A started intent is only recorded, so the page activity is built from it with
            // setup() to take it through creation and fill its WebView.
            ActivityHtml shown = Robolectric.buildActivity(ActivityHtml.class, page).setup().get();
            WebView web = shown.findViewById(eu.renvirel.stygy.commonlibrary.R.id.WebView);
            // The loaded data is Base64 text, so it is decoded before looking for the page's
            // markup.
            String html = new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT));
            assertTrue(html, html.contains("<h1>Privacy notice</h1><p>Version 7</p>"));

            // the next start reads both from the database
            CGlobalDatas.GDPRhtml = CGlobalDatas.AFSZhtml = null;
            // The pages are gone from memory but the back end's request counts stay, so any new
            // fetch would show in the two counts below.
            run.restartService();
            Taps.waitFor("read again", () -> CGlobalDatas.GDPRhtml != null && CGlobalDatas.AFSZhtml != null);
            // Gives a late request time to reach the back end; without the pause, a fetch sent
            // just after the wait could be missed and the counts would still be 1.
            MiniManagerRun.pause(3000);
            assertEquals(1, backend.requests("GetGDPR").size());
            assertEquals(1, backend.requests("GetAFSZ").size());
        } finally {
            // Stopped even when an assertion fails, so the next test does not meet a running
            // program or back end.
            run.stop();
            backend.stop();
        }
    }
}
