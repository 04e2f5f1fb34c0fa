/*
 * Both tests save vehicle unit downloads through ManageDataBase, then read back the next one to
 * upload. Status changes travel through the SQL queue worker, so each test polls for up to 20 s
 * until the change shows, and closes the database with OnDestroy.
 */
package eu.renvirel.stygy.commonlibrary.Database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;

/**
 * The common library's database (SQLite, updates through its SQL queue worker): a saved vehicle
 * unit download is handed out for upload, whole, until its upload is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageDataBaseTest {

    @Test
    public void aSavedDownloadIsHandedOutForUploadUntilItsUploadIsRecorded() throws Exception {
        CAccessories.createRenviRelFolder(RuntimeEnvironment.getApplication(), null);
        ManageDataBase database = new ManageDataBase(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        byte[] download = new byte[5000];
        // The value i * 13 wraps in a byte (i = 20 gives 260, stored as 4), so the 5000 bytes vary
        // and a cut or shifted blob would fail assertArrayEquals below.
        for (int i = 0; i < download.length; i++) download[i] = (byte) (i * 13);
        DDDDatabaseFileStr saved = new DDDDatabaseFileStr();
        saved.FileType = "M";
        saved.CardId = "WDB9634031L123456";
        saved.NumberPlate = "RVL202";
        saved.FileName = "M_20240110_0800_RVL202";
        saved.ddd = download;
        saved.gzipddd = CCompressData.gzip(download);
        saved.CardWasRead = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field, milliseconds included, before set(), so the read time is
        // exactly 08:00:00.000 UTC.
        saved.CardWasRead.clear();
        saved.CardWasRead.set(2024, Calendar.JANUARY, 10, 8, 0, 0);
        // SaveDddFile fills saved.Id, which the next check compares with the pending row's Id.
        database.SaveDddFile(saved);

        DDDDatabaseFileStr pending = database.GetUnUploadedDddFile();
        assertEquals(saved.Id, pending.Id);
        assertEquals("WDB9634031L123456", pending.CardId);
        assertEquals("M", pending.FileType);
        assertEquals(saved.FileName, pending.FileName);
        assertArrayEquals(download, pending.ddd);

        // The queue worker changes the upload flag later, not at once, so the loop polls every 50
        // ms and fails if the file is still offered after 20 s.
        database.UpdateUploadWasSuccessful(pending.Id);
        long end = System.currentTimeMillis() + 20000;
        while (database.GetUnUploadedDddFile() != null) {
            assertTrue("still offered for upload", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        assertNull(database.GetUnUploadedDddFile());
        database.OnDestroy();
    }

    @Test
    public void aFailedUploadMovesItsFileBehindTheOthersWhenBlobAndInfoIdsDiffer() throws Exception {
        CAccessories.createRenviRelFolder(RuntimeEnvironment.getApplication(), null);
        ManageDataBase database = new ManageDataBase(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        try {
            // a blob left behind by an aborted save: the next blob ids run one ahead of the info ids
            database.db.execSQL("INSERT INTO 'dddfile' (file) VALUES (x'00')");
            DDDDatabaseFileStr first = download("RVL203"), second = download("RVL204");
            database.SaveDddFile(first);
            database.SaveDddFile(second);
            // With both files not yet uploaded, the one saved first is handed out first.
            assertEquals(first.Id, database.GetUnUploadedDddFile().Id);

            // After an upload error the second file should come first; the same 20 s poll waits
            // for the queued update to land.
            database.SetUploadError(first.Id, "Internet does not work well");
            long end = System.currentTimeMillis() + 20000;
            while (database.GetUnUploadedDddFile().Id != second.Id) {
                assertTrue("the failed file still comes first", System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
        } finally {
            // Placed in finally, so the database is shut even when an assertion or the timeout
            // fails.
            database.OnDestroy();
        }
    }

    /**
     * Each call gives 100 zero bytes under its own number plate and file name; the read time is
     * left at the current moment.
     */
    private static DDDDatabaseFileStr download(String numberPlate) throws Exception {
        DDDDatabaseFileStr saved = new DDDDatabaseFileStr();
        saved.FileType = "M";
        saved.CardId = "WDB9634031L123456";
        saved.NumberPlate = numberPlate;
        saved.FileName = "M_20240110_0800_" + numberPlate;
        saved.ddd = new byte[100];
        saved.gzipddd = CCompressData.gzip(saved.ddd);
        saved.CardWasRead = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        return saved;
    }
}
