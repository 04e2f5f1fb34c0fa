package eu.renvirel.stygy.aetrcontrolcardreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import CalleTec.LGlobalData;
import QuaveVex.LCard;
import QuaveVex.LCardReadManager;
import QuaveVex.LIOUSB;
import QuaveVex.LManageUSBCradReader;
import QuaveVex.USBCardreaderStatement;
import eu.renvirel.stubs.UsbCardReaderShadows;
import eu.renvirel.stubs.UsbCardReaderStandIn;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.Animationstatement;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.ddd_manages.GetDddFromAssets;
import eu.renvirel.testsupport.Screen;

/**
 * A driver card read with a USB card reader (QuaveVex), through the USB card-reader stand-in
 * with the demo driver card (asset) in it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {UsbCardReaderShadows.Connection.class, UsbCardReaderShadows.Request.class})
public class UsbDriverCardReadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final UsbCardReaderStandIn reader = new UsbCardReaderStandIn();
    /** The demo driver card, as the program's own loader finds it among the assets. */
    private final byte[] card = new GetDddFromAssets(app.getAssets()).ddd;

    @After
    public void pullOutTheReader() {
        // The program's reader threads end with their connections, as when the reader is unplugged.
        reader.unplug(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * From the program's start: the reader is plugged in, the driver card inserted; the card is read
     * file by file, saved as the card's download file in the program's database (RenviRel.db3 in its
     * folder) under a name with the driver's name and card number, and the screen shows the driver.
     */
    @Test
    public void aDriverCardIsReadSavedAndItsDriverShown() throws Exception {
        CardReaderProgram program = CardReaderProgram.start();
        MainActivity activity = program.activity;

        reader.plugIn(app);
        program.idleUntil("the screen asks for the driver card", () -> CGlobalDatas.animationstatement == Animationstatement.waitforcard);
        reader.insertCard(card);
        program.idleUntil("the card is shown as read and its file saved", () ->
                CGlobalDatas.animationstatement == Animationstatement.cardreadingwassuccesfull && savedCardFiles().size() == 1);

        String texts = Screen.texts(activity);
        System.out.println("--- screen after the card was read ---\n" + texts + "--------------------------------------");
        System.out.println("screen picture: " + Screen.png(activity, new File("target/card-reader-usb-card-read.png")).getAbsolutePath());
        assertTrue("the screen shows the driver's name", texts.contains("Béla Minta"));

        SavedCardFile saved = savedCardFiles().get(0);
        // C_<UTC date and time>_<first name's initial>_<surname>_<card number>
        assertTrue(saved.fileName, saved.fileName.toUpperCase().matches("C_\\d{8}_\\d{4}_B_MINTA_H1DEMO0000471101"));
        assertEquals("H1DEMO0000471101", saved.cardId);
        assertEquals("MINTA", saved.surname.toUpperCase());
        assertArrayEquals("the saved file holds every file and signature of the card, in the download order", card, saved.ddd);
        assertFalse("the card file was understood", faultFileWritten());

        // The driver pulls the card out; the reader waits for the next one.
        reader.removeCard();
        program.idleUntil("the screen asks for the next card", () -> CGlobalDatas.animationstatement == Animationstatement.waitforcard);
    }

    /**
     * The card is pulled out while one of its files is being read: the reading ends with a CCID
     * fault, nothing is handed over as read, and the reader waits for a card again.
     */
    @Test
    public void aCardPulledOutWhileItIsReadEndsInAFaultAndTheReaderWaitsAgain() throws Exception {
        List<Message> messages = new CopyOnWriteArrayList<>();
        Handler service = new Handler(Looper.getMainLooper(), msg -> {
            messages.add(Message.obtain(msg));
            return true;
        });
        reader.plugIn(app);
        LManageUSBCradReader manager = new LManageUSBCradReader(app, service);
        try {
            idleUntil("the reader waits for a card", () -> count(messages, CGlobalHandlerTypes.WaitForCardInsertation) >= 2);
            reader.removeCardDuringReadOf(0x0504); // the driver activity file, read in several parts
            reader.insertCard(card);
            try {
                idleUntil("the reading fails and the reader waits for a card again", () ->
                        count(messages, CGlobalHandlerTypes.CardReadingFault) >= 2
                                && manager.getStatement() == USBCardreaderStatement.WaitForCardInsertation);
            } catch (AssertionError e) {
                throw new AssertionError("messages: " + names(messages), e);
            }

            assertEquals(0, count(messages, CGlobalHandlerTypes.CardReadingWasSuccessfull));
            boolean ccidFault = false;
            for (Message m : messages)
                if (m.what == CGlobalHandlerTypes.CardReadingFault.ordinal() && m.arg1 == CGlobalHandlerTypes.RESULT_ERROR_CCID.ordinal())
                    ccidFault = true;
            assertTrue("the fault is the card's missing answer (CCID)", ccidFault);
        } finally {
            manager.Destroy();
        }
    }

    /** A card the reader cannot power up (its answer carries no data) does not spoil the next card. */
    @Test
    public void aCardThatCannotBePoweredUpDoesNotSpoilTheNextCard() throws Exception {
        reader.plugIn(app);
        LIOUSB.ByteOrder = LIOUSB.typeByteOrder.NULL; // as at the program's start: no answer seen yet
        LCardReadManager manager = new LCardReadManager(app.getSystemService(UsbManager.class), reader.device(), new Handler(Looper.getMainLooper()));
        try {
            manager.CheckInterfaceEndpoints();
            assertTrue(manager.OpenUsbDevice());
            assertTrue("no card to power up", manager.TurnOnDevice() != LCard.RESULT_OK);
            reader.insertCard(card);
            assertEquals(LCard.RESULT_OK, manager.TurnOnDevice());
            assertEquals(LCard.RESULT_OK, manager.ReadCard(app));
            assertArrayEquals(card, manager.Get_ddd());
        } finally {
            manager.OnDestroy();
        }
    }

    private static String names(List<Message> messages) {
        StringBuilder b = new StringBuilder();
        for (Message m : messages) b.append(CGlobalHandlerTypes.values[m.what]).append('/').append(m.arg1).append(' ');
        return b.toString();
    }

    private static int count(List<Message> messages, CGlobalHandlerTypes type) {
        int n = 0;
        for (Message m : messages) if (m.what == type.ordinal()) n++;
        return n;
    }

    private static void idleUntil(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting until " + what);
    }

    static final class SavedCardFile {
        String fileName, cardId, surname;
        byte[] ddd;
    }

    /** The card files the program saved in its database (dddfile_info with its gzipped dddfile). */
    private static List<SavedCardFile> savedCardFiles() {
        List<SavedCardFile> files = new ArrayList<>();
        File db = new File(LGlobalData.AETRControlfolder, "RenviRel.db3");
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = database.rawQuery("select i.FileName, i.CardId, i.DriverSureName, f.file from dddfile_info i"
                     + " join dddfile f on f.Id = i.dddfileId where i.FileType = 'C'", null)) {
            while (c.moveToNext()) {
                SavedCardFile file = new SavedCardFile();
                file.fileName = c.getString(0);
                file.cardId = c.getString(1);
                file.surname = c.getString(2);
                file.ddd = gunzip(c.getBlob(3));
                files.add(file);
            }
        }
        return files;
    }

    private static byte[] gunzip(byte[] gz) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** CreateDriverEventList_smart keeps a file it cannot read as Fault_ddd_file_*.ddd in the folder. */
    private static boolean faultFileWritten() {
        String[] names = new File(LGlobalData.AETRControlfolder).list();
        if (names != null) for (String name : names) if (name.startsWith("Fault_ddd_file_")) return true;
        return false;
    }
}
