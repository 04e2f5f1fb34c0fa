package eu.renvirel.stygy.commonlibrary.CGlobals;

/**
 * Ordinals are as noted beside each member; reordering changes them.
 */
public enum DeviceTypeVariations {
    microusb,    //0   a device  has micro usb port only
    frontdevice, //1    a device  has Frontdevice port only
    frondeviceandmicrousb //2    a device  has Frontdevice and Micro usb port also

}
