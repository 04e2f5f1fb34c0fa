package eu.renvirel.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a Bluetooth Low Energy smart-card reader of the kind the program's "ACS Bluetooth
 * card reader" setting names, for tests under Robolectric, as far as the program reaches it: the
 * program's code for this reader (CydaLix) runs an LE scan of the phone's adapter for the chosen
 * reader and only logs what it finds; it opens no GATT connection and sends the reader nothing.
 * So the stand-in plays the advertising side only: while it is switched on it answers the LE scans
 * that are running on the phone's adapter (Robolectric's ShadowBluetoothAdapter keeps their
 * callbacks) with its advertisement: flags and its complete local name. No maker's protocol is
 * played.
 */
public class AcsBluetoothCardReaderStandIn {

    private final String address;
    private final String name;

    public AcsBluetoothCardReaderStandIn(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String address() {
        return address;
    }

    public String name() {
        return name;
    }

    /** The reader as the phone's adapter knows it. */
    public BluetoothDevice device() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Sends one advertisement to every LE scan running on the phone's adapter; returns how many scans got it. */
    public int advertise() {
        int scans = 0;
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            scan.onLeScan(device(), -60, advertisement());
            scans++;
        }
        return scans;
    }

    /** AD structures: flags (LE general discoverable, no BR/EDR) and the complete local name. */
    private byte[] advertisement() {
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(2);
        ad.write(0x01);
        ad.write(0x06);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        ad.write(n.length + 1);
        ad.write(0x09);
        ad.write(n, 0, n.length);
        return ad.toByteArray();
    }
}
