/*
 * Starts the program, opens the error report from its menu and checks the e-mail offered: a
 * chooser wrapping a send intent with recipient, subject, body, a read-URI grant and a zip
 * attached through the program's file provider. The zip is then read from the external cache
 * folder and must hold the database and at least one CSV log.
 */
package eu.renvirel.stygy.aetrcontrolcardreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import CalleTec.LGlobalData;

/** An error report by e-mail, with the program's logs and database zipped and attached. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderErrorReportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theReportOffersAnEmailWithLogsAndDatabaseAttached() throws Exception {
        CardReaderProgram program = CardReaderProgram.start();
        program.openMenu("Report an error");
        // The logs are zipped on a thread of their own, then the e-mail apps are offered.
        program.idleUntil("the e-mail apps are offered", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = program.nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual send intent travels inside the chooser as its EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"customer@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Report an error", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.I_found_an_error_at)));
        // Without this flag the chosen mail app could not open the attached content URI.
        assertTrue((email.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        Uri zip = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("eu.renvirel.stygy.aetrcontrolcardreader.provider", zip.getAuthority());
        // The zip is named after the device's IMEI, and the upper-case ".ZIP" is matched
        // case-sensitively.
        assertTrue(zip.toString(), zip.getLastPathSegment().startsWith(LGlobalData.IMEI) && zip.getLastPathSegment().endsWith(".ZIP"));
        List<String> entries = new ArrayList<>();
        // The provider's "cache" path is the external cache folder (res/xml/file_paths.xml).
        assertEquals("/cache/" + zip.getLastPathSegment(), zip.getPath());
        // The URI's path maps to the external cache folder, so the file is opened there by its
        // last segment.
        try (InputStream in = new FileInputStream(new File(app.getExternalCacheDir(), zip.getLastPathSegment()));
             ZipInputStream files = new ZipInputStream(in)) {
            // getNextEntry returns null after the last entry, which ends the loop.
            for (ZipEntry entry; (entry = files.getNextEntry()) != null; )
                entries.add(entry.getName());
        }
        System.out.println("attached zip " + zip + ": " + entries);
        assertTrue(entries.toString(), entries.contains("RenviRel.db3"));
        assertTrue(entries.toString(), entries.stream().anyMatch(name -> name.endsWith(".csv")));
    }
}
