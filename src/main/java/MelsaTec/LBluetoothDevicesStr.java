package MelsaTec;

import android.bluetooth.BluetoothDevice;

/**
 * This class consist informations about discovered bluetooth device
 * We have to find Cardreader bluetooth device.
 */
public class LBluetoothDevicesStr {
    public String name=null;//Name of bluetooth devie
    public String MacAddress=null;//Mac address of bluetooth devie
    public BluetoothDevice device=null;//Blueetootb divece oject
    public boolean UsebleCardReader=false;//is Renvirel cardreader

    public LBluetoothDevicesStr(){

    }

    /**
     * Keeps only names starting with "AC_" or equal to "Dual-SPP" after trimming; any other
     * device, or one with no name, leaves name, MacAddress and device null, so RightDevice()
     * returns false.
     */
    public LBluetoothDevicesStr(BluetoothDevice device){
        if (device==null)
            return;
        this.name = device.getName();
        this.MacAddress = device.getAddress();
        this.device = device;
        if (name!= null && ((name.startsWith("AC_")) || (name.trim().equals("Dual-SPP")) )) {
            UsebleCardReader = true;
        }
        else{//is not right card reader device. Reset the properties
            name=null;
            MacAddress=null;
            this.device=null;
        }
    }

    /**
     * Recomputes the flag: true only when name, MacAddress and device are all non-null.
     */
    public Boolean RightDevice(){
       UsebleCardReader=(name != null);
        if (MacAddress==null)
            UsebleCardReader=false;
        if (device==null)
            UsebleCardReader=false;
        return UsebleCardReader;
    }


    /**
     * Bluetooth cim vonatkozásában dönt, mikor lehet a kettő egyenlő
     * @param obj
     * @return igaz ha a Mac címek megegyeznek hamis egyébként
     */
    @Override
    public boolean equals(Object obj) {
        // Only the trimmed MAC addresses decide equality; a null field on either side gives false.
        // obj must be an LBluetoothDevicesStr or the cast throws ClassCastException.
        if (obj==null)
            return false;
        LBluetoothDevicesStr d=(LBluetoothDevicesStr)obj;
        if (d.name==null)
            return false;
        if (d.MacAddress==null)
            return false;
        if (d.device==null)
            return false;
        if (this.name==null)
            return false;
        if (this.MacAddress==null)
            return false;
        if (this.device==null)
            return false;
        if (this.MacAddress.trim().equals(d.MacAddress.trim()))
            return true;
                return false;
    }
}
