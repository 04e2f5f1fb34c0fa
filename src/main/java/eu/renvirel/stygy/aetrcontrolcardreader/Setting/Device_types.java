package eu.renvirel.stygy.aetrcontrolcardreader.Setting;

/**
 * NULL is an ordinary constant here, separate from a Java null reference.
 */
public enum Device_types //Ezek az eszköz azonosítók
{
    usb,
    bluetooth,
    front,
    front005,
    NULL;
}
