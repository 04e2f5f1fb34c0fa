/*
 * Robolectric tests of LManageDDDDataBases that save driver card files, count and reload the
 * upload queue, record an upload, book a diary entry and read a paired Bluetooth reader back into
 * the settings. The database writes land after the calls return, so each check polls with await.
 * Static state shared across tests (IsDBBusy, ManageDDDDataBase_Is_Destroyed, ShouldUploadDDDDatas
 * and LGlobalData fields) is reset in open and close, which JUnit runs before and after each test.
 */
package LDatabase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import CalleTec.LGlobalData;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.Database.CaseOfEvent;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;

/**
 * The card-reader database (SQLite, writes through its SQL queue worker): a read card file waits
 * in it for upload until the upload is recorded; the chosen card reader is read back into the
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
public class LManageDDDDataBasesTest {

    /**
     * A fresh instance per test: open creates it and close destroys it.
     */
    private LManageDDDDataBases database;

    @Before
    public void open() {
        // mkdirs makes sure the folder exists before AETRControlfolder points the database there.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "RenviRel");
        folder.mkdirs();
        LGlobalData.AETRControlfolder = folder.getPath();
        // a new process starts with the database free, whatever the last one's threads left
        LManageDDDDataBases.IsDBBusy = false;
        // The handler is bound to the main looper, which Robolectric runs on the test thread.
        database = new LManageDDDDataBases(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
    }

    /** The service's onDestroy; its process ends there, so the next one starts with the flag clear. */
    @After
    public void close() {
        // the start's own queries finish before the database closes under them
        await(() -> !LManageDDDDataBases.IsDBBusy);
        database.OnDestroy();
        // The static flag is cleared so the next test's instance starts as a new process would.
        LManageDDDDataBases.ManageDDDDataBase_Is_Destroyed = false;
    }

    @Test
    public void aReadCardFileIsOfferedForUploadUntilItsUploadIsRecorded() throws Exception {
        byte[] card = new byte[3000];
        // i * 7 is cut to one byte, so i = 40 gives 280, stored as 24; the non-zero pattern makes
        // the byte-for-byte compare below meaningful.
        for (int i = 0; i < card.length; i++) card[i] = (byte) (i * 7);
        DDDDatabaseFileStr read = new DDDDatabaseFileStr();
        read.CardId = "H1DEMO00004711";
        read.DriverFirstName = "BÉLA";
        read.DriverSureName = "MINTA";
        read.FileName = "C_20240110_0800_MINTA_H1DEMO00004711";
        read.ddd = card;
        read.gzipddd = CCompressData.gzip(card);
        read.CardWasRead = utc(2024, 1, 10, 8, 0);
        database.SaveDddFile(read);
        // SaveDddFile returns before its write is done, so the count is polled.
        await(() -> database.GetShouldUploadDDDFiles_No() == 1);

        // the upload queue refilled from the database, as after a restart of the service
        LManageDDDDataBases.ShouldUploadDDDDatas = new ConcurrentLinkedQueue<>();
        database.GetShouldUploadDDDFiles();
        await(() -> LManageDDDDataBases.ShouldUploadDDDDatas.size() == 1);
        // peek leaves the record queued.
        DDDDatabaseFileStr pending = (DDDDatabaseFileStr) LManageDDDDataBases.ShouldUploadDDDDatas.peek();
        // This holds only if SaveDddFile set Id on the record passed to it.
        assertEquals(read.Id, pending.Id);
        assertEquals("H1DEMO00004711", pending.CardId);
        assertEquals(read.FileName, pending.FileName);
        // Extension was never set on the saved record, so this value comes from the stored row.
        assertEquals("ddd", pending.Extension);
        assertArrayEquals(card, pending.ddd);

        database.SetUploadSuccessful(pending.Id);
        // Checked without await, so the upload mark must be visible once SetUploadSuccessful
        // returns.
        assertEquals(0, database.GetShouldUploadDDDFiles_No());
    }

    @Test
    public void aCardOfADriverWithAnApostropheIsSavedQueuedAndBookedInTheDiary() throws Exception {
        byte[] card = new byte[1000];
        DDDDatabaseFileStr read = new DDDDatabaseFileStr();
        read.CardId = "I1DEMO00000815";
        read.DriverFirstName = "LUCA";
        // The apostrophe, also in the file name, checks that quoted text reaches the SQL intact.
        read.DriverSureName = "D'ANGELO";
        read.FileName = "C_20240110_0800_D'ANGELO_I1DEMO00000815";
        read.ddd = card;
        read.gzipddd = CCompressData.gzip(card);
        read.CardWasRead = utc(2024, 1, 10, 8, 0);
        database.SaveDddFile(read);
        await(() -> database.GetShouldUploadDDDFiles_No() == 1);
        assertTrue("counting keeps the file queued for upload", LManageDDDDataBases.ShouldUploadDDDDatas.contains(read));

        // The second calendar is 28 days after the read time.
        database.Save_diary(read.CardId, read.DriverSureName, read.DriverFirstName, null, CaseOfEvent.downloadcard,
                read.CardWasRead, utc(2024, 2, 7, 8, 0), 1);
        // Polled until a deadline list exists; the surname then shows the apostrophe survived the
        // round trip.
        await(() -> database.GetDeadlineOfNextDriverCardDownload() != null);
        assertEquals("D'ANGELO", database.GetDeadlineOfNextDriverCardDownload().get(0).surename);
    }

    @Test
    public void theChosenBluetoothReaderIsReadBackIntoTheSettings() {
        database.addBluetoothDevice("00:11:22:33:44:55", "ACR1255U-J1", CDevice_types.bluetooth);
        // Both settings are first set to other values, so the later match can only come from
        // GetSettings.
        LGlobalData.device = CDevice_types.usb;
        LGlobalData.usablecradreadername = "";
        // GetSettings is repeated on each poll, because addBluetoothDevice's write may not have
        // landed yet.
        await(() -> {
            database.GetSettings();
            return LGlobalData.device == CDevice_types.bluetooth;
        });
        assertEquals("00:11:22:33:44:55", MSettings.BluetoothMacAddress);
        assertEquals("00:11:22:33:44:55", LGlobalData.usablecradreadermacaddress);
        assertEquals("ACR1255U-J1", LGlobalData.usablecradreadername);
    }

    /**
     * Polls every 50 ms for up to 20 s, then fails with "timed out"; an interrupt becomes an
     * AssertionError so the test stops.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Calendar utc(int year, int month, int day, int hour, int minute) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear zeroes every field, including seconds and milliseconds, so equal arguments give
        // equal times.
        c.clear();
        // Calendar months start at 0, so month 2 is stored as 1.
        c.set(year, month - 1, day, hour, minute, 0);
        return c;
    }
}
