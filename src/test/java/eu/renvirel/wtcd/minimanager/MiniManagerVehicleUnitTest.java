package eu.renvirel.wtcd.minimanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.widget.DatePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import CalleTec.LGlobalData;
import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stubs.FrontDeviceShadows;
import eu.renvirel.stubs.FrontDeviceStandIn;
import eu.renvirel.stubs.FrontDeviceStandIn.Card;
import eu.renvirel.stubs.FrontDeviceStandIn.VehicleUnit;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.GetDddFromAssets;
import eu.renvirel.testsupport.Screen;
import eu.renvirel.testsupport.VehicleUnitFiles;
import eu.renvirel.testsupport.VehicleUnitFiles.CardInsertion;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Settings.ReadTachographFrom;

/**
 * MiniManager reads the vehicle unit through the front device (the front-device stand-in on the
 * tachograph of a vehicle with a driver card and the company card in it): the front device chosen
 * as the settings save it, the day to read from picked in Read tachograph from, the vehicle file
 * and the driver card's file saved in MiniManager's database, the vehicle file uploaded to the
 * back-end stand-in as a vehicle file and the card file as a card; without the company card the driver is asked for it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FrontDeviceShadows.Device.class)
public class MiniManagerVehicleUnitTest {
    static final String ADDRESS = "00:1A:7D:DA:71:14";
    static final String VIN = "WMA06XZZ0KP654321";
    static final String PLATE = "RVL-303";
    static final String DRIVER_CARD = "H1DEMO0000471101";
    static final int HUNGARY = 0x13;

    private FrontDeviceStandIn front;
    private MiniManagerRun run;
    private BackendStandIn backend;

    @After
    public void end() {
        if (front != null) front.remove();
        if (run != null) run.stop();
        if (backend != null) backend.stop();
    }

    @Test
    public void theVehicleUnitIsReadThroughTheFrontDeviceFromThePickedDay() throws Exception {
        long today = System.currentTimeMillis() / 1000 / 86400 * 86400;
        byte[] card = new GetDddFromAssets(RuntimeEnvironment.getApplication().getAssets()).ddd;
        backend = BackendStandIn.start();
        readTheTachographFromAWeekAgo(vehicleUnit(card).insert(2, Card.company("C1TEST0000000100", "Stand-in Transport")));
        UsbCardReading.waitUntil("the vehicle file and the card file are saved", () ->
                savedFile("M") != null && savedFile("C") != null);
        System.out.println("--- main screen after the download ---\n" + Screen.texts(run.main.get()));
        Screen.png(run.main.get(), new File("target/minimanager-vehicle-unit.png"));

        // the vehicle file: the vehicle unit's overview, the days from the picked day on, events, technical data
        Object[] vehicle = savedFile("M");
        assertEquals(VIN, vehicle[0]);
        assertEquals("RVL303", vehicle[1]);
        CreateDriverEventList_smart m = new CreateDriverEventList_smart((byte[]) vehicle[2], true, false);
        assertTrue(m.CompleteMFile);
        assertEquals("TREP01; TREP02: " + day(today - 3 * 86400L) + "-" + day(today - 86400L) + "; TREP03; TREP05", m.Treps);
        // the driver card in the tachograph, read through the vehicle unit
        Object[] driverCard = savedFile("C");
        assertEquals("H1DEMO00004711", driverCard[0]);
        assertArrayEquals(card, (byte[]) driverCard[2]);
        // the vehicle file reaches the back end as a vehicle unit's upload and counts as uploaded
        UsbCardReading.waitUntil("the vehicle file is uploaded", () ->
                "1".equals(MiniManagerRun.query("select UploadWasSuccessful from dddfile_info where FileType = 'M'")));
        BackendStandIn.Upload upload = null;
        for (BackendStandIn.Upload u : backend.uploads()) if (u.kind.equals("vehicle")) upload = u;
        assertNotNull("a vehicle upload", upload);
        assertEquals(VIN, upload.driverId);
        assertArrayEquals((byte[]) vehicle[2], upload.data);
        // the driver card's file reaches the back end as a card upload and counts as uploaded
        UsbCardReading.waitUntil("the card file is uploaded", () ->
                "1".equals(MiniManagerRun.query("select UploadWasSuccessful from dddfile_info where FileType = 'C'")));
        upload = null;
        for (BackendStandIn.Upload u : backend.uploads()) if (u.kind.equals("evaluation")) upload = u;
        assertNotNull("a card upload", upload);
        assertEquals("H1DEMO00004711", upload.driverId);
        assertArrayEquals(card, upload.data);
    }

    /**
     * Without a company card in the tachograph the vehicle unit refuses the download: the main screen
     * asks the driver for the company card.
     */
    @Test
    public void withoutTheCompanyCardTheDriverIsAskedForIt() {
        readTheTachographFromAWeekAgo(vehicleUnit(new GetDddFromAssets(RuntimeEnvironment.getApplication().getAssets()).ddd));
        UsbCardReading.waitUntil("the main screen asks for the company card",
                () -> ShadowToast.showedToast(run.main.get().getString(R.string.LPlease_insert_company_card)));
    }

    /** Three days of a driver on the vehicle unit, the driver card with the demo card's download in slot 1. */
    private static VehicleUnit vehicleUnit(byte[] card) {
        long now = System.currentTimeMillis() / 1000;
        long today = now / 86400 * 86400;
        List<byte[]> activities = new ArrayList<>();
        for (int d = 3; d >= 1; d--) {
            long day = today - d * 86400L;
            CardInsertion driver = new CardInsertion("MINTA", "BELA", DRIVER_CARD, now + 86400L * 700,
                    day + 6 * 3600, 120000 + 400 * (3 - d), day + 17 * 3600, 120400 + 400 * (3 - d));
            int[][] changes = {{0, 0}, {360, 2}, {390, 3}, {660, 0}, {705, 3}, {960, 2}, {1020, 0}};
            activities.add(VehicleUnitFiles.activitiesOfDay(day, 120000 + 400 * (3 - d), new CardInsertion[]{driver}, changes, HUNGARY));
        }
        VehicleUnit vu = new VehicleUnit(VIN, PLATE,
                VehicleUnitFiles.overview(VIN, HUNGARY, PLATE, now, today - 86400L * 90, now, 0x41, "C1TEST0000000100", "Stand-in Transport"),
                activities, VehicleUnitFiles.eventsAndFaults(today - 86400L * 20), null,
                VehicleUnitFiles.technicalData(VIN, HUNGARY, PLATE, today - 86400L * 300, today + 86400L * 430));
        return vu.insert(1, Card.driver(DRIVER_CARD, "MINTA", "BELA", card));
    }

    /**
     * Starts MiniManager with the front device on the vehicle unit, chosen as the settings save it, and asks for the
     * tachograph from a week ago on in Read tachograph from.
     */
    private void readTheTachographFromAWeekAgo(VehicleUnit vu) {
        front = new FrontDeviceStandIn(ADDRESS, "AC_RenviRel", "20.06.30.01").install().connectTo(vu);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);

        // online with a subscription when the back-end stand-in runs
        run = MiniManagerRun.start(backend != null);
        if (backend != null) backend.grantSubscription(MSettings.IMEI, null, "full", 30);
        // the front device as the settings screen and the device list save it, then started as the list starts it
        MSettings.device = CDevice_types.front005;
        MiniGlobalDatas.database.SAVE_device();
        MSettings.BluetoothMacAddress = ADDRESS;
        MSettings.BluetoothMacAddressName = "AC_RenviRel";
        MiniGlobalDatas.database.SAVE_Bluetooth_MacAddress_Name();
        MiniGlobalDatas.database.SAVE_Bluetooth_MacAddress();
        Handler service = MiniGlobalDatas.handlerMiniManagerService;
        service.sendMessage(service.obtainMessage(CGlobalHandlerTypes.StartDevice.ordinal()));
        UsbCardReading.waitUntil("the front device reports the vehicle", () -> VIN.equals(LGlobalData.VehicleId));
        System.out.println("--- main screen with the front device ---\n" + Screen.texts(run.main.get()));

        ActivityController<ReadTachographFrom> readFrom = run.open("Read tachograph from", ReadTachographFrom.class);
        Calendar weekAgo = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        weekAgo.add(Calendar.DAY_OF_MONTH, -7);
        ((DatePicker) readFrom.get().findViewById(R.id.datePicker)).updateDate(weekAgo.get(Calendar.YEAR), weekAgo.get(Calendar.MONTH), weekAgo.get(Calendar.DAY_OF_MONTH));
        readFrom.get().findViewById(R.id.Read_tachograph_from_button).performClick();
    }

    private static String day(long seconds) {
        return CAccessories.DatetoyyyyMMdd(CAccessories.UnixTimestampToCalendar((int) seconds));
    }

    /** The card id (VIN of a vehicle file), number plate and file of the saved file of the type, or null. */
    private static Object[] savedFile(String type) {
        if (!MiniManagerRun.databaseFile().exists()) return null;
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(MiniManagerRun.databaseFile().getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select i.CardId, i.NumberPlate, f.file from dddfile_info i join dddfile f on f.Id = i.dddfileId where i.FileType = ?", new String[]{type})) {
            if (!c.moveToFirst()) return null;
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(c.getBlob(2)))) {
                return new Object[]{c.getString(0), c.getString(1), in.readAllBytes()};
            }
        } catch (Exception e) {
            return null;
        }
    }
}
