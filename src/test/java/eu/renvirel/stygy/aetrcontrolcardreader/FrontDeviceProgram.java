package eu.renvirel.stygy.aetrcontrolcardreader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import BravoNo.LBluetoothCommunication.LBluetoothmodule;
import BravoNo.LBluetoothCommunication.LChangingFirmware;
import BravoNo.LBluetoothCommunication.LManageFrontBluetooth;
import CalleTec.LGlobalData;
import LDatabase.LManageDDDDataBases;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Ctools.CardStatements;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;

/**
 * Test support for the jobs through the front device: starts the card-reader program with the
 * front device saved as its device, as the program saves a chosen device, and reads the vehicle
 * and card files the program saved. Builds on {@link CardReaderProgram}.
 */
final class FrontDeviceProgram {
    private FrontDeviceProgram() {
    }

    /** A saved file: its dddfile_info row and the file itself. */
    static final class SavedFile {
        final String type, cardId, numberPlate, fileName;
        final byte[] ddd;

        SavedFile(String type, String cardId, String numberPlate, String fileName, byte[] ddd) {
            this.type = type;
            this.cardId = cardId;
            this.numberPlate = numberPlate;
            this.fileName = fileName;
            this.ddd = ddd;
        }
    }

    /**
     * Ends the previous "process" (CardReaderProgram) and sets the front device library's static
     * state back to the values a new process starts with.
     */
    static void endPreviousProcess() {
        CardReaderProgram.endPreviousProcess();
        // The database's OnDestroy marks the class as destroyed (a static flag a new process starts without).
        ReflectionHelpers.setStaticField(LManageDDDDataBases.class, "ManageDDDDataBase_Is_Destroyed", false);
        ReflectionHelpers.setStaticField(LManageDDDDataBases.class, "IsDBBusy", false);
        LManageFrontBluetooth.BluetoothIsWorking = false;
        LManageFrontBluetooth.BluetoothCanWork = false;
        LManageFrontBluetooth.bluetoothmodule = null;
        LManageFrontBluetooth.FinishDirectWrite = false;
        LManageFrontBluetooth.TachographIsTooOld = false;
        LManageFrontBluetooth.K_line_working_statement = false;
        LManageFrontBluetooth.LockDestroyBluetoothModuleAndRestart = false;
        LManageFrontBluetooth.cardStatements = CardStatements.noinserted;
        ReflectionHelpers.setStaticField(LManageFrontBluetooth.class, "ConnectBluetoothIsWorking", false);
        ReflectionHelpers.setStaticField(LManageFrontBluetooth.class, "readBluetoothData", null);
        ReflectionHelpers.setStaticField(LManageFrontBluetooth.class, "mBlueToothDevice", null);
        ReflectionHelpers.setStaticField(LManageFrontBluetooth.class, "norepeat51", 5);
        ReflectionHelpers.setStaticField(LManageFrontBluetooth.class, "wassendmessagefirmwarehasfault", false);
        LBluetoothmodule.readMemoryData = null;
        LChangingFirmware.Bootloadermode = false;
        LChangingFirmware.ChangingFirmwareIsWorking = false;
        CGlobalDatas.BluetoothModuleSoftwareVersionNumber = null;
        CGlobalDatas.firmwarefault = false;
        CGlobalDatas.device = CDevice_types.usb;
        LGlobalData.BluetoothModuleSoftwareVersionNumber = null;
        LGlobalData.Downloaded_firmware_version = "";
        LGlobalData.Checked_device_firmware_time = null;
        LGlobalData.VehicleId = null;
        LGlobalData.Numberplate = null;
        MSettings.Downloaded_firmware_version = "";
        MSettings.BluetoothModuleSoftwareVersionNumber = "";
    }

    /**
     * First start (the USB reader of a new installation), the front device chosen and saved as the
     * program saves it, then a new start of the program, which connects to the saved device.
     */
    static CardReaderProgram startWithTheFrontDevice(String address, String name) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        CardReaderProgram first = CardReaderProgram.start();
        LGlobalData.DataBase.addBluetoothDevice(address, name, CDevice_types.front);
        CardReaderProgram.waitForSetting("device", CDevice_types.front.name());
        first.controller.pause().stop().destroy();
        endPreviousProcess();
        return CardReaderProgram.launch();
    }

    /**
     * Runs the main looper (advancing its clock) and lets the program's threads and the device
     * work, for at most 90 seconds of real time.
     */
    static void waitUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 90_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                if (done.getAsBoolean()) return;
            } catch (SQLiteException busy) {
                // the program's writer holds the database; look again
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting until " + what);
    }

    /** The files the program saved (dddfile_info with its dddfile), oldest first. */
    static List<SavedFile> savedFiles() {
        File file = new File(LGlobalData.AETRControlfolder, "RenviRel.db3");
        List<SavedFile> files = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select i.FileType, i.CardId, i.NumberPlate, i.FileName, f.file from dddfile_info i"
                     + " join dddfile f on f.Id = i.dddfileId order by i.Id", null)) {
            while (c.moveToNext())
                files.add(new SavedFile(c.getString(0), c.getString(1), c.getString(2), c.getString(3), gunzip(c.getBlob(4))));
        }
        return files;
    }

    static List<SavedFile> savedFiles(String type) {
        List<SavedFile> files = new ArrayList<>();
        for (SavedFile f : savedFiles()) if (f.type.equals(type)) files.add(f);
        return files;
    }

    private static byte[] gunzip(byte[] gz) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
