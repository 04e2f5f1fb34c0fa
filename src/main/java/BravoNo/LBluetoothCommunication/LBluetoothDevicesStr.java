package BravoNo.LBluetoothCommunication;

import android.bluetooth.BluetoothDevice;

/**
 * A bluetooth virtual comport párosítások során keresett bluetooth eszközök
 * adatait biztosítja a paraméterezett értékekkel
 */
public class LBluetoothDevicesStr {
    /**
     * Defaults to false until the device is identified as a usable card reader.
     */
    public String name = "";
    public BluetoothDevice device = null;
    public boolean UsebleCardReader = false;
}
