package eu.renvirel.stygy.aetrcontrolcardreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import CalleTec.LGlobalData;
import eu.renvirel.stubs.AcsBluetoothCardReaderStandIn;
import eu.renvirel.stubs.BluetoothCardReaderStandIn;
import eu.renvirel.stubs.BluetoothSocketShadow;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.SettingActivity;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.Animationstatement;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.ddd_manages.GetDddFromAssets;
import eu.renvirel.testsupport.Screen;

/**
 * A driver card read with a Bluetooth card reader (MelsaTec, serial port link) and the
 * ACS Bluetooth reader (CydaLix), each chosen in the settings as the program's device, through
 * the Bluetooth card-reader stand-ins with the demo driver card (asset).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BluetoothSocketShadow.class)
public class BluetoothCardReaderTest {

    private final byte[] card = new GetDddFromAssets(RuntimeEnvironment.getApplication().getAssets()).ddd;

    @Before
    public void bluetoothIsOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * From the program's start, the paired Bluetooth reader chosen in the settings: the program
     * connects to it and waits for the card; the card inserted is read, saved as the card's
     * download file in the program's database and its driver shown. When the card is taken out,
     * the program lets the link go and connects again for the next card, which is read whole
     * though the last part of one of its files is 250 bytes long.
     */
    @Test
    public void aDriverCardIsReadThroughTheBluetoothReaderSavedAndItsDriverShown() throws Exception {
        BluetoothCardReaderStandIn reader = new BluetoothCardReaderStandIn("00:1B:10:00:2A:01");
        reader.pairAndSwitchOn();
        CardReaderProgram program = CardReaderProgram.start();
        choose(program, R.id.bluetooth_cardreader, "bluetooth", reader.address(), reader.name());
        program.idleUntil("the program is connected and waits for the card", () ->
                CGlobalDatas.animationstatement == Animationstatement.waitforcard && reader.isConnectedAndQueried());

        reader.insertCard(card);
        waitUntil("the card is shown as read and its file saved", 60, () ->
                CGlobalDatas.animationstatement == Animationstatement.cardreadingwassuccesfull && savedCardFiles().size() == 1);
        String texts = Screen.texts(program.activity);
        System.out.println("--- screen after the card was read (Bluetooth) ---\n" + texts + "---------------------------------------");
        System.out.println("screen picture: " + Screen.png(program.activity, new File("target/card-reader-bluetooth-card-read.png")).getAbsolutePath());
        assertTrue("the screen shows the driver's name", texts.contains("Béla Minta"));
        String[] saved = savedCardFiles().get(0);
        assertTrue(saved[0], saved[0].toUpperCase().matches("C_\\d{8}_\\d{4}_B_MINTA_H1DEMO0000471101"));
        assertEquals("H1DEMO0000471101", saved[1]);
        assertArrayEquals("the saved file holds every file and signature of the card", card, gunzip(savedBlobs().get(0)));

        reader.removeCard();
        program.idleUntil("the link is let go: the screen asks for the card reader", () ->
                CGlobalDatas.animationstatement == Animationstatement.waitfordevice);
        program.idleUntil("the program connects again and waits for the next card", () ->
                CGlobalDatas.animationstatement == Animationstatement.waitforcard && reader.isConnectedAndQueried());

        // The next card's activity file is 36 bytes longer: its last part read is 250 bytes.
        byte[] next = withLongerActivityFile(card, 36);
        reader.insertCard(next);
        waitUntil("the next card is read and saved", 60, () ->
                CGlobalDatas.animationstatement == Animationstatement.cardreadingwassuccesfull && savedCardFiles().size() == 2);
        assertArrayEquals("the next card's file is saved whole", next, gunzip(savedBlobs().get(1)));
    }

    /**
     * The reader goes out of range while a file of the card is read: the screen asks for the
     * card reader again, and the reading, after its 30 s wait for the missing answer, ends
     * unsaved. Back in range, the program connects again and reads the card still in the reader
     * at once.
     */
    @Test
    public void theLinkDroppedDuringTheReadingSavesNothingAndTheCardIsReadOnReconnect() throws Exception {
        BluetoothCardReaderStandIn reader = new BluetoothCardReaderStandIn("00:1B:10:00:2A:02");
        reader.pairAndSwitchOn();
        CardReaderProgram program = CardReaderProgram.start();
        choose(program, R.id.bluetooth_cardreader, "bluetooth", reader.address(), reader.name());
        program.idleUntil("the program is connected and waits for the card", () ->
                CGlobalDatas.animationstatement == Animationstatement.waitforcard && reader.isConnectedAndQueried());

        reader.goOutOfRangeDuringReadOf(0x0504); // the driver activity file, read in several parts
        reader.insertCard(card);
        program.idleUntil("the screen asks for the card reader", () ->
                CGlobalDatas.animationstatement == Animationstatement.waitfordevice && handled("CardReading") == 1);
        assertEquals(0, savedCardFiles().size());

        reader.comeBackInRange();
        waitUntil("the card still in the reader is read once connected again", 60, () ->
                CGlobalDatas.animationstatement == Animationstatement.cardreadingwassuccesfull && savedCardFiles().size() == 1);
        waitUntil("the interrupted reading has ended too", 45, () -> handled("WaitForWithdrawal") == 2);
        assertEquals(1, handled("CardReadingWasSuccessfull"));
        assertEquals(1, savedCardFiles().size());
    }

    /**
     * The ACS reader chosen in the settings: the program scans for it (Bluetooth Low Energy) and
     * stops after 10 s; the first commit's code reads no card with it. With Bluetooth off the
     * program starts no scan.
     */
    @Test
    public void theAcsReaderIsScannedForWhileBluetoothIsOn() {
        AcsBluetoothCardReaderStandIn reader = new AcsBluetoothCardReaderStandIn("00:1B:10:00:3B:01", "ACR BLE reader");
        CardReaderProgram program = CardReaderProgram.start();
        choose(program, R.id.renvirel_acs_bluetooth, "acs_bluetooth", reader.address(), reader.name());
        assertEquals(CDevice_types.acs_bluetooth, LGlobalData.device);
        assertTrue("the LE scan runs and sees the reader", reader.advertise() > 0);
        program.idleUntil("the scan stops after 10 s", () -> reader.advertise() == 0);

        // The next start of the program, with the phone's Bluetooth off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        long started = acsStarts(reader);
        CardReaderProgram.endPreviousProcess();
        CardReaderProgram.launch().idleUntil("the saved ACS reader is started", () -> acsStarts(reader) == started + 1);
        assertEquals("no scan with Bluetooth off", 0, reader.advertise());
    }

    /** Chooses the reader in SettingActivity as the user does, with ChooseBluetoothDevice's answer for the paired reader. */
    private static void choose(CardReaderProgram program, int box, String type, String address, String name) {
        program.openMenu("Card reader");
        ShadowActivity.IntentForResult settings = shadowOf(program.activity).getNextStartedActivityForResult();
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class, settings.intent).setup();
        SettingActivity setting = screen.get();
        setting.findViewById(box).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult chooser = shadowOf(setting).getNextStartedActivityForResult();
        Intent paired = new Intent()
                .putExtra(CGlobalHandlerTypes.DiscoveredBluetoothDevice.name(), type)
                .putExtra(CGlobalHandlerTypes.MacAddress.name(), address)
                .putExtra(CGlobalHandlerTypes.BluetoothDeviceName.name(), name);
        shadowOf(setting).receiveResult(chooser.intent, Activity.RESULT_OK, paired);
        setting.findViewById(R.id.setting_save).performClick();
        shadowOf(program.activity).receiveResult(settings.intent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        CardReaderProgram.waitForSetting("device", type);
        assertEquals(address, CardReaderProgram.savedSetting("usablecradreadermacaddress"));
    }

    /** Runs the main looper (advancing its clock) while the program's threads and the reader work, up to the given seconds. */
    private static void waitUntil(String what, int seconds, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting until " + what);
    }

    /** How often MyService has started the ACS reader's manager (it logs each start). */
    private static long acsStarts(AcsBluetoothCardReaderStandIn reader) {
        return ShadowLog.getLogsForTag("Devices").stream().filter(l -> l.msg.equals("start acs_bluetooth = " + reader.address())).count();
    }

    /** How many messages of this type MyService has handled (it logs each one). */
    private static long handled(String type) {
        return ShadowLog.getLogsForTag("MyService").stream().filter(l -> l.msg.equals("handlerTypes = " + type)).count();
    }

    /** The card files saved in the program's database: file name and card number. */
    private static List<String[]> savedCardFiles() {
        List<String[]> files = new ArrayList<>();
        try (SQLiteDatabase db = database();
             Cursor c = db.rawQuery("select FileName, CardId from dddfile_info where FileType = 'C' order by Id", null)) {
            while (c.moveToNext()) files.add(new String[]{c.getString(0), c.getString(1)});
        }
        return files;
    }

    private static List<byte[]> savedBlobs() {
        List<byte[]> files = new ArrayList<>();
        try (SQLiteDatabase db = database();
             Cursor c = db.rawQuery("select f.file from dddfile_info i join dddfile f on f.Id = i.dddfileId where i.FileType = 'C' order by i.Id", null)) {
            while (c.moveToNext()) files.add(c.getBlob(0));
        }
        return files;
    }

    /**
     * The card with its driver activity file (0504, a cyclic buffer that has not wrapped) longer
     * by extra empty bytes, and its size in the application identification (0501) to match.
     */
    private static byte[] withLongerActivityFile(byte[] ddd, int extra) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int pos = 0; pos + 5 <= ddd.length; ) {
            int fid = (ddd[pos] & 0xFF) << 8 | (ddd[pos + 1] & 0xFF), type = ddd[pos + 2], length = (ddd[pos + 3] & 0xFF) << 8 | (ddd[pos + 4] & 0xFF);
            byte[] data = java.util.Arrays.copyOfRange(ddd, pos + 5, pos + 5 + length);
            pos += 5 + length;
            if (type == 0 && fid == 0x0501) {
                int size = ((data[5] & 0xFF) << 8 | (data[6] & 0xFF)) + extra;
                data[5] = (byte) (size >> 8);
                data[6] = (byte) size;
            } else if (type == 0 && fid == 0x0504) {
                data = java.util.Arrays.copyOf(data, length + extra);
            }
            out.write(new byte[]{(byte) (fid >> 8), (byte) fid, (byte) type, (byte) (data.length >> 8), (byte) data.length}, 0, 5);
            out.write(data, 0, data.length);
        }
        return out.toByteArray();
    }

    private static SQLiteDatabase database() {
        return SQLiteDatabase.openDatabase(new File(LGlobalData.AETRControlfolder, "RenviRel.db3").getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    private static byte[] gunzip(byte[] gz) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
