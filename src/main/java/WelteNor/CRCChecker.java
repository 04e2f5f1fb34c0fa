/*
 * Computes a CRC-32 checksum of a byte array with java.util.zip.CRC32, and test prints one for a
 * fixed sample. The private log helpers write to LAccessories and Android's error log only while
 * debug is true.
 */
package WelteNor;

import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import java.io.PrintStream;
import java.util.zip.CRC32;

public class CRCChecker {

    /**
     * Read once when the class loads, so a later change of Debug_version does not switch logging
     * on or off.
     */
    static Boolean debug = CGlobalDatas.Debug_version.booleanValue();//Ha tényleges verzió, akkor ez hamis
    static String group = "Tachograph_Bluetooth";

    /**
     * getValue holds the unsigned 32-bit checksum in a long, so the result lies from 0 to
     * 4294967295.
     */
    public static long calculateCRC32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    public static void test() {
        // Example byte array
        byte[] byteArray = {0x31, 0x01, (byte) 0xF2, 0x05, 0x00, 0x01, 0x61, 0x0A, (byte) 0x85, (byte) 0xE4, (byte) 0xB3, 0x3B, 0x56, 0x11, 0x53, 0x5A, (byte) 0x8D, (byte) 0xB1};

        // Calculate CRC32
        long crcValue = calculateCRC32(byteArray);

        // Print the result
        PrintStream out = System.out;
        // %X prints uppercase hexadecimal without leading zeros.
        out.printf("CRC32 Value: %X\n", crcValue);
    }


    private static void myLoge(String group, String msg) {
        if(debug) Log.e(group,msg);
    }

    private static void myLoge(String msg) {
        if(debug) myLoge(CRCChecker.group, msg);
    }

    private static void myLog(String group, String msg) {
        if(debug) {
            LAccessories.myLog(group, msg);
            myLoge(group, msg);
        }
    }

    private static void myLog(String msg) {
        if(debug) myLog(CRCChecker.group, msg);
    }

    private static void myLog_b(String msg) {
        if(debug) myLog(CRCChecker.group, msg);
    }

}
