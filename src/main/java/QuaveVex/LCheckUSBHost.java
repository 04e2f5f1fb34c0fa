/*
 * Asks the system USB manager for the attached devices and walks them in map order. It returns
 * true at the first match and false when none matches or the list is empty, and logs either
 * outcome at error level under one tag.
 */
package QuaveVex;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Checks whether a permitted USB device with a bulk endpoint on its second interface is attached.
 */
public class LCheckUSBHost {

    public static boolean IsUSBHostExisted(Context mContext) {
        UsbManager usbManager = (UsbManager) mContext
                .getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> it = deviceList.values().iterator();
        while (it.hasNext()) {

            UsbDevice device = it.next();

            // Devices without granted access are skipped, and no permission request is made here.
            if (!usbManager.hasPermission(device)) {
                continue;
            }

            // This check must come before getInterface(1), which would fail on a device with a
            // single interface.
            if (device.getInterfaceCount() < 2) {
                continue;
            }
            UsbInterface mInterface = device.getInterface(1);
            int EndpointCount = mInterface.getEndpointCount();
            for (int i = 0; i < EndpointCount; i++) {
                if (mInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    Log.e("CheckUSBHost", "true");
                    return true;
                }
            }
        }
        Log.e("CheckUSBHost", "false");
        return false;
    }

}
