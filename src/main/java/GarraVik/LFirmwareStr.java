/*
 * Holds a firmware image as a version string, a device type and its raw bytes.
 */
package GarraVik;

public class LFirmwareStr {

    public String version = "";
    public String device_type = "";
    public byte[] data = null;
}
