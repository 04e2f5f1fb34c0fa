/*
 * Pairs a Bluetooth device with a display name and a usable card reader flag.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;

import android.bluetooth.BluetoothDevice;

public class MBluetoothDevicesStr {
    public String name ="";
    public BluetoothDevice device =null;
   public boolean UsebleCardReader =false;

    }
