package eu.renvirel.stygy.aetrcontrolcardreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.DatePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import BravoNo.LBluetoothCommunication.DonwloadTachographIndirectly;
import BravoNo.LBluetoothCommunication.LBluetoothmodule;
import CalleTec.LGlobalData;
import eu.renvirel.stubs.FrontDeviceShadows;
import eu.renvirel.stubs.FrontDeviceStandIn;
import eu.renvirel.stubs.FrontDeviceStandIn.Card;
import eu.renvirel.stubs.FrontDeviceStandIn.VehicleUnit;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.ReadTachographFrom;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.DownloaderConfigurationStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.GetDddFromAssets;
import eu.renvirel.testsupport.VehicleUnitFiles;
import eu.renvirel.testsupport.VehicleUnitFiles.CardInsertion;

/**
 * Vehicle-unit download through the front device: the card-reader program, started with
 * the front device as its device, reads the tachograph from the day the user picks (Read
 * tachograph from); the front device downloads the vehicle unit with the company card in the
 * tachograph (indirect download) and the program reads the device's memory and saves the vehicle
 * file and the file of the driver card in the tachograph.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrontDeviceShadows.Device.class)
public class FrontDeviceDownloadTest {
    static final String ADDRESS = "00:1A:7D:DA:71:13";
    static final String VIN = "WMA06XZZ0KP123456";
    static final String PLATE = "ABC-123";
    static final String DRIVER_CARD = "H1DEMO0000471101";
    static final int HUNGARY = 0x13;

    private FrontDeviceStandIn front;
    private byte[] card;
    /**
     * UTC midnights of the three recorded days, oldest first; day() formats them for the expected
     * TREP summaries.
     */
    private final List<Long> days = new ArrayList<>();

    @Before
    public void aVehicleWithTheFrontDevice() {
        FrontDeviceProgram.endPreviousProcess();
        long now = System.currentTimeMillis() / 1000;
        // Integer division truncates to the start of the UTC day. For example, now = 100000 gives
        // today = 86400.
        long today = now / 86400 * 86400;
        List<byte[]> activities = new ArrayList<>();
        // d runs 3, 2, 1, so days holds today minus 3, 2 and 1 days in that order, and today
        // itself has no record.
        for (int d = 3; d >= 1; d--) {
            long day = today - d * 86400L;
            days.add(day);
            // The driver's card goes in at 06:00 and comes out at 17:00 of each day. The distances
            // run on by 400 a day: 120000, 120400 and 120800 at insertion.
            CardInsertion driver = new CardInsertion("MINTA", "BELA", DRIVER_CARD, now + 86400L * 700,
                    day + 6 * 3600, 120000 + 400 * (3 - d), day + 17 * 3600, 120400 + 400 * (3 - d));
            // The same list of changes is used for every day, so the three days differ only in
            // their dates and distances.
            int[][] changes = {{0, 0}, {360, 2}, {390, 3}, {660, 0}, {705, 3}, {960, 2}, {1020, 0}};
            activities.add(VehicleUnitFiles.activitiesOfDay(day, 120000 + 400 * (3 - d), new CardInsertion[]{driver}, changes, HUNGARY));
        }
        // The overview's dates start 90 days back, and the technical data spans 300 days back to
        // 430 days ahead, so each recorded day falls inside both.
        VehicleUnit vu = new VehicleUnit(VIN, PLATE,
                VehicleUnitFiles.overview(VIN, HUNGARY, PLATE, now, today - 86400L * 90, now, 0x41, "C1TEST0000000100", "Stand-in Transport"),
                activities,
                VehicleUnitFiles.eventsAndFaults(today - 86400L * 20),
                null,
                VehicleUnitFiles.technicalData(VIN, HUNGARY, PLATE, today - 86400L * 300, today + 86400L * 430));
        // The same card file is put into the tachograph and later compared byte for byte with the
        // saved C file.
        card = new GetDddFromAssets(RuntimeEnvironment.getApplication().getAssets()).ddd;
        vu.insert(1, Card.driver(DRIVER_CARD, "MINTA", "BELA", card));
        vu.insert(2, Card.company("C1TEST0000000100", "Stand-in Transport"));
        front = new FrontDeviceStandIn(ADDRESS, "RenviRel Front", "20.06.30.01").install().connectTo(vu);
    }

    @After
    public void endTheProcess() {
        front.remove();
        // Ends the process, so that static program state does not reach the next test.
        FrontDeviceProgram.endPreviousProcess();
    }

    @Test
    public void theVehicleUnitIsDownloadedThroughTheFrontDeviceAndSaved() {
        CardReaderProgram program = startAndReadTheTachographOfTheLastWeek();
        // Exactly one file of each type is expected; a second M or C file would keep the wait from
        // ending.
        FrontDeviceProgram.waitUntil("the vehicle file and the card file are saved",
                () -> FrontDeviceProgram.savedFiles("M").size() == 1 && FrontDeviceProgram.savedFiles("C").size() == 1);

        // The download asked for: overview, activities, events, technical data, driver card; 7 days back.
        String command = front.commands().stream().filter(c -> c.startsWith("5B 80")).findFirst().orElse(null);
        assertNotNull(command);
        assertTrue(command, command.startsWith("5B 80 0B 01 37 81 00 00 00 08"));
        assertTrue(front.unknownCommands().toString(), front.unknownCommands().isEmpty());

        FrontDeviceProgram.SavedFile vehicle = FrontDeviceProgram.savedFiles("M").get(0);
        assertEquals(VIN, vehicle.cardId);
        // The plate is saved without its hyphen, so "ABC-123" becomes "ABC123".
        assertEquals("the plate as the program keeps it", "ABC123", vehicle.numberPlate);
        CreateDriverEventList_smart m = new CreateDriverEventList_smart(vehicle.ddd, true, false);
        assertEquals('M', m.FileType);
        assertTrue(m.CompleteMFile);
        assertEquals(VIN, m.VehicleIdentificationNumber);
        assertEquals("ABC123", m.NumberPlate);
        assertNotNull("calibration from the technical data", m.NextCalibrationTime);
        // The summary names the first and last recorded days, day(0) to day(2), even though the
        // read started a week back.
        assertEquals("TREP01; TREP02: " + day(0) + "-" + day(2) + "; TREP03; TREP05", m.Treps);
        assertEquals(1, m.MDrivers.size());
        assertEquals("H1DEMO00004711", m.MDrivers.get(0).DriverId);

        FrontDeviceProgram.SavedFile driverCard = FrontDeviceProgram.savedFiles("C").get(0);
        assertEquals("H1DEMO00004711", driverCard.cardId);
        assertArrayEquals("the card file read through the vehicle unit", card, driverCard.ddd);
    }

    /**
     * The Bluetooth link breaks while the program reads the device's memory: the program connects
     * again, the device still holds its data and hands it over again, and the saved files are whole.
     */
    @Test
    public void aMemoryReadCutOffByTheLinkIsReadAgainWhole() {
        front.dropLinkBeforeMemoryBlock(12);
        CardReaderProgram program = startAndReadTheTachographOfTheLastWeek();
        FrontDeviceProgram.waitUntil("the vehicle file and the card file are saved",
                () -> FrontDeviceProgram.savedFiles("M").size() == 1 && FrontDeviceProgram.savedFiles("C").size() == 1);

        // Exactly two connections: the first one, cut off, and the one after it that reads the
        // memory whole.
        assertEquals("the program connected again", 2, front.connections());
        CreateDriverEventList_smart m = new CreateDriverEventList_smart(FrontDeviceProgram.savedFiles("M").get(0).ddd, true, false);
        assertEquals(VIN, m.VehicleIdentificationNumber);
        assertEquals("TREP01; TREP02: " + day(0) + "-" + day(2) + "; TREP03; TREP05", m.Treps);
        assertArrayEquals(card, FrontDeviceProgram.savedFiles("C").get(0).ddd);
    }

    /**
     * Without a company card in the tachograph the vehicle unit refuses the download: the program
     * finds the refusal in the device's memory, tells the main screen that the company card is
     * probably missing and saves no file.
     */
    @Test
    public void withoutTheCompanyCardTheRefusalIsReportedAndNothingSaved() {
        // Slot 2 holds the company card inserted in @Before; without it the vehicle unit refuses
        // the download.
        front.vehicleUnit().withdraw(2);
        CardReaderProgram program = startAndReadTheTachographOfTheLastWeek();
        FrontDeviceProgram.waitUntil("the main screen is told that the company card is probably missing",
                () -> ShadowLog.getLogsForTag("MyService").stream().anyMatch(l ->
                        l.msg.equals("sendingmessagetoMainnactivity message has been sent = ProbablyTheCompanyCardIsMissing")));
        // Waiting for the memory to be empty and for UploadSaved makes sure the refusal was fully
        // processed before it is checked that nothing was saved.
        FrontDeviceProgram.waitUntil("the memory's data is processed", () -> !front.memoryHoldsData()
                && ShadowLog.getLogsForTag("MyService").stream().anyMatch(l -> l.msg.equals("sendingmessagetoMainnactivity message has been sent = UploadSaved")));
        assertTrue(FrontDeviceProgram.savedFiles().isEmpty());
        assertTrue("the main screen asks for the company card",
                ShadowToast.showedToast(program.activity.getString(R.string.LPlease_insert_company_card)));
    }

    /**
     * The device's memory holds a day whose activities fill two whole sub-messages (502 bytes, no
     * shorter one after them), then the next day (500 bytes): the next day's first sub-message
     * closes the first day, and the vehicle file holds both days.
     */
    @Test
    public void aDayEndingWithAFullSubMessageIsKeptInTheVehicleFile() {
        long now = System.currentTimeMillis() / 1000;
        int[][] changes = new int[180][];
        // 180 changes 7 minutes apart, with values alternating between 0 and 3, fill the day's
        // record to the length the test describes.
        for (int i = 0; i < changes.length; i++) changes[i] = new int[]{i * 7, i % 2 * 3};
        ByteArrayOutputStream memory = new ByteArrayOutputStream();
        transfer(memory, 0x01, VehicleUnitFiles.overview(VIN, HUNGARY, PLATE, now, days.get(0), now, 0x41, "C1TEST0000000100", "Stand-in Transport"));
        for (int d = 0; d < 2; d++)
            transfer(memory, 0x02, VehicleUnitFiles.activitiesOfDay(days.get(d), 120000 + 400 * d, new CardInsertion[0], Arrays.copyOf(changes, 180 - d), HUNGARY));
        // DonwloadTachographIndirectly needs the program's folder and CGlobalDatas.assetManager to
        // be in place, as the running program would set them.
        CAccessories.createRenviRelFolder(RuntimeEnvironment.getApplication(), null);
        CGlobalDatas.assetManager = RuntimeEnvironment.getApplication().getAssets();
        List<DDDDatabaseFileStr> files = new ArrayList<>();
        // The constructor processes the memory image; the handler is where the resulting files
        // arrive as messages.
        new DonwloadTachographIndirectly(memory.toByteArray(), CAccessories.CalendarNowUTC(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                files.add((DDDDatabaseFileStr) msg.obj);
            }
        }, null);
        // Delivers the messages posted to the main looper, so that files is filled before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, files.size());
        assertEquals("TREP01; TREP02: " + day(0) + "-" + day(1), files.get(0).treps);
    }

    /** Two runs of days with a day between them: the vehicle file's summary names each run. */
    @Test
    public void daysWithADayOffBetweenThemAreSummedUpRunByRun() {
        long now = System.currentTimeMillis() / 1000, today = now / 86400 * 86400;
        // today - 2 days is left out, so the memory holds two runs of consecutive days: d[0]-d[1]
        // and d[2]-d[3].
        long[] driven = {today - 4 * 86400L, today - 3 * 86400L, today - 86400L, today};
        ByteArrayOutputStream memory = new ByteArrayOutputStream();
        transfer(memory, 0x01, VehicleUnitFiles.overview(VIN, HUNGARY, PLATE, now, driven[0], now, 0x41, "C1TEST0000000100", "Stand-in Transport"));
        int[][] changes = new int[100][];
        for (int i = 0; i < changes.length; i++) changes[i] = new int[]{i * 7, i % 2 * 3};
        for (long d : driven)
            transfer(memory, 0x02, VehicleUnitFiles.activitiesOfDay(d, 120000, new CardInsertion[0], changes, HUNGARY));
        CAccessories.createRenviRelFolder(RuntimeEnvironment.getApplication(), null);
        CGlobalDatas.assetManager = RuntimeEnvironment.getApplication().getAssets();
        List<DDDDatabaseFileStr> files = new ArrayList<>();
        new DonwloadTachographIndirectly(memory.toByteArray(), CAccessories.CalendarNowUTC(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                files.add((DDDDatabaseFileStr) msg.obj);
            }
        }, null);
        shadowOf(Looper.getMainLooper()).idle();
        String[] d = new String[4];
        for (int i = 0; i < 4; i++) d[i] = CAccessories.DatetoyyyyMMdd(CAccessories.UnixTimestampToCalendar(driven[i]));
        // Each run appears as its first and last day, and the runs are joined by "; ".
        assertEquals("TREP01; TREP02: " + d[0] + "-" + d[1] + "; " + d[2] + "-" + d[3], files.get(0).treps);
    }

    /** A TREP's Transfer Data responses as the vehicle unit sends them: 251 bytes a sub-message, counted from 1. */
    private static void transfer(ByteArrayOutputStream m, int trep, byte[] data) {
        // Data is cut into parts of at most 251 bytes, with the counter starting at 1. For
        // example, 502 bytes give two full parts (counters 1 and 2), and 500 bytes give 251 and
        // 249.
        for (int at = 0, counter = 1; at < data.length; at += 251, counter++) {
            byte[] part = Arrays.copyOfRange(data, at, Math.min(data.length, at + 251));
            // Each frame has 8 header bytes, the part and 1 checksum byte, so it is 9 bytes longer
            // than the part.
            byte[] f = new byte[part.length + 9];
            // The fourth byte is the part's length plus 4; for a full part that is 255, which
            // still fits in one byte.
            System.arraycopy(new byte[]{(byte) 0x80, (byte) 0xF0, (byte) 0xEE, (byte) (part.length + 4), 0x76, (byte) trep, 0, (byte) counter}, 0, f, 0, 8);
            System.arraycopy(part, 0, f, 8, part.length);
            // The last byte is the sum of all bytes before it, wrapping modulo 256 as byte
            // addition does.
            for (int i = 0; i < f.length - 1; i++) f[f.length - 1] += f[i];
            m.write(f, 0, f.length);
        }
    }

    /**
     * The device does not answer the memory read command: the next read, started from another
     * thread as the program starts each one, asks the device again instead of finding the read busy.
     */
    @Test
    public void aMemoryReadTheDeviceDoesNotAnswerIsAskedAgainByTheNextRead() throws Exception {
        PipedOutputStream device = new PipedOutputStream();
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The device side never writes, so every memory read waits without an answer; what the
        // module sends is captured in written.
        LBluetoothmodule module = new LBluetoothmodule(RuntimeEnvironment.getApplication(), new PipedInputStream(device), written, null, null, false);
        for (int read = 0; read < 2; read++) {
            // Each read runs on a new thread and is joined before the next read starts, so the
            // second read starts only after the first gave up.
            Thread reading = new Thread(module::ReadMemoryWithacknowledge);
            reading.start();
            reading.join();
        }
        // Closing the pipe and destroying the module come before the assert, so that no reader
        // thread is left waiting.
        device.close();
        module.OnDestroy();
        // Both reads sent the same four-byte command; if the second read had found the module
        // busy, only one command would have been written.
        assertEquals("two memory read commands", "5B 8D 00 5D 5B 8D 00 5D ", CAccessories.byteArrayToHex(written.toByteArray(), 0));
    }

    /**
     * The front device refuses the download command (general error): the download ends at once
     * instead of waiting for data that will not come.
     */
    @Test
    public void aDownloadCommandTheDeviceRefusesEndsTheDownload() throws Exception {
        PipedOutputStream device = new PipedOutputStream();
        OutputStream toDevice = new OutputStream() {
            @Override
            public void write(int b) {
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Only writes whose second byte is 0x80, as in the download command beginning 5B
                // 80, get the refusal frame; all other writes go unanswered.
                if (len > 1 && b[off + 1] == (byte) 0x80)
                    device.write(new byte[]{0x5B, (byte) 0xDA, 0x02, 0x00, 0x7F, 0x5D});
            }
        };
        LBluetoothmodule module = new LBluetoothmodule(RuntimeEnvironment.getApplication(), new PipedInputStream(device), toDevice, null, null, false);
        // A daemon thread, so a download that never ends cannot keep the test JVM alive.
        Thread download = new Thread(() -> new DonwloadTachographIndirectly(module, new DownloaderConfigurationStr()));
        download.setDaemon(true);
        download.start();
        // The download gets 20 seconds; if it is still alive after that, it is taken as still
        // waiting for data.
        download.join(20000);
        boolean waiting = download.isAlive();
        device.close();
        module.OnDestroy();
        assertFalse("the refused download still waits", waiting);
    }

    /** Starts the program with the front device and asks for the tachograph from a week ago on. */
    private CardReaderProgram startAndReadTheTachographOfTheLastWeek() {
        CardReaderProgram program = FrontDeviceProgram.startWithTheFrontDevice(ADDRESS, "RenviRel Front");
        // The read is asked for only after the device has reported this VIN and the program has
        // sent a command beginning 5B 0B.
        FrontDeviceProgram.waitUntil("the front device reports the vehicle", () -> VIN.equals(LGlobalData.VehicleId)
                && front.commands().stream().anyMatch(c -> c.startsWith("5B 0B")));

        program.openMenu("Read tachograph from");
        ReadTachographFrom readFrom = Robolectric.buildActivity(ReadTachographFrom.class, program.nextStartedActivity()).setup().get();
        // The date is worked out in UTC, the same zone used for the recorded days.
        Calendar weekAgo = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        weekAgo.add(Calendar.DAY_OF_MONTH, -7);
        ((DatePicker) readFrom.findViewById(R.id.datePicker)).updateDate(weekAgo.get(Calendar.YEAR), weekAgo.get(Calendar.MONTH), weekAgo.get(Calendar.DAY_OF_MONTH));
        readFrom.findViewById(R.id.Read_tachograph_from_button).performClick();
        return program;
    }

    private String day(int i) {
        // Formats one recorded day with the program's own yyyyMMdd formatter, so the expected TREP
        // text matches the program's format exactly.
        return CAccessories.DatetoyyyyMMdd(CAccessories.UnixTimestampToCalendar(days.get(i)));
    }
}
