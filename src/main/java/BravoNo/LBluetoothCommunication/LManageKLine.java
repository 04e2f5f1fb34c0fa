/*
 * Holds the K-line stop commands, one per baud rate, in an ordered list, with an index starting at
 * the last entry that callers can step down. It also hands out the initialisation command. The
 * list, the index and the old-version flag are only logged, and SLineInitialisation returns the
 * automatic-baud-rate command in every case.
 */
package BravoNo.LBluetoothCommunication;

import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;

import java.util.ArrayList;

public class LManageKLine {

    private final byte[] StopKline9600Baud    = { '[', -128, 1, 1, ']'}; //Stop the communication of FIS with the Karte and start with speed 9600 baud
    private final byte[] StopKline19200Baud   = { '[', -128, 1, 2, ']'};
    private final byte[] StopStartKline57600Baud   = { '[', -128, 1, 4, ']'};
    private final byte[] StopKline115200Baud  = { '[', -128, 1, 5, ']'};
    private final byte[] StopKlineAutomaticBaudrate   = { '[', -128, 1, 0, ']'};


    private final String EndOldVersion = "17.04.29.17.";

    private final ArrayList<byte[]> StopKLine = new ArrayList();

    private final byte[] Stop_K_Line = { '[', -128, 0,  ']'}; // Stops K-Line communication.

    private Boolean oldversion = true;

    private int pointer = 0;

    Boolean debug = true;
    String group = "ManageKLine";

    public LManageKLine(String version){
        if(version != null) {
            // This is a lexicographic string comparison, so any version that sorts before
            // EndOldVersion counts as old. A null version gives a one-entry list with the index
            // left at 0.
            oldversion = EndOldVersion.compareTo(version) > 0;

            StopKLine.add(StopKline9600Baud);
            StopKLine.add(StopKline115200Baud);
            pointer = StopKLine.size()-1;
            return;
        }

        StopKLine.add(StopKline115200Baud);
    }

    public LManageKLine() {
        oldversion = false;

        StopKLine.add(StopKline9600Baud);
        StopKLine.add(StopKline19200Baud);
        StopKLine.add(StopStartKline57600Baud);
        StopKLine.add(StopKline115200Baud);
        pointer = StopKLine.size()-1;
    }

    /**
     * The index never stays below 0, although the log can show -1 before the clamp.
     */
    public void reducepointer() {
        pointer--;
        myLog("reducepointer  pointer = "+pointer );

        if(pointer < 0) pointer = 0;
    }

    public byte[] SLineInitialisation() {

        myLog("Get_Stop_K_Line  oldversion = " +  oldversion);
        myLog("pointer = " +  pointer);

        return StopKlineAutomaticBaudrate;
    }

    private void myLoge(String text) {
        if(!debug) return;

        myLoge(group, text);
    }

    private void myLoge(String group, String Text) {
        if(!debug) return;

        Log.e(group, Text);
    }

    private void myLog(String text) {
        if(!debug) return;
        this.myLoge(group, text);
        LAccessories.myLog(group, text);
    }

    private void myLog(String group, String Text) {
        if(!debug) return;

        Log.e(group, Text);
        LAccessories.myLog(group, Text);
    }
}
