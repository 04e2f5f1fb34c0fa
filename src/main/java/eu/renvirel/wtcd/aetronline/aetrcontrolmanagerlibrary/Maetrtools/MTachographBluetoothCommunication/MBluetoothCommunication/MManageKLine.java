/*
 * Selects the byte sequence sent to stop the K-Line. The library version string passed to the
 * constructor is compared with a cut-off string: older versions always get the single Stop_K_Line
 * sequence, and newer ones get one of four sequences held in a list. A pointer into that list
 * starts at the last entry, and each reducepointer call steps it one entry back, stopping at the
 * first, so Get_Stop_K_Line returns whichever entry the pointer is at.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;

import android.util.Log;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

import java.util.ArrayList;

public class MManageKLine {
    /**
     * Cut-off for the plain string comparison in the constructor, so it is compared character by
     * character, not as numbers.
     */
    private final String EndOldVersion = "17.04.29.17.";

    private final byte[] StopKline9600Baud =  new byte[] {91, (byte) 128,   1,1, 93};
    private final byte[] StopKline19200Baud =  new byte[] {91, (byte) 128,   1,2, 93};
    private final byte[] StopStartKline57600Baud =  new byte[] {91, (byte) 128,   1,4, 93};
    private final byte[] StopKline115200Baud =  new byte[] {91, (byte) 128,   1,5, 93};

    /**
     * Order of the add calls in the constructor fixes the index of each sequence: 0 is the 9600
     * entry and 3 is the 115200 entry.
     */
    private ArrayList<byte[]> StopKLine = new ArrayList<byte[]>();

    private final byte[] Stop_K_Line =  new byte[] {91, (byte) 128,   0, 93};
    private Boolean oldversion = true;
    private int pointer = 0;
    Boolean debug = false;
    String group = "MManageKLine";


    public  MManageKLine(String AndroidTachoLibVersino){
        oldversion = EndOldVersion.compareTo(AndroidTachoLibVersino) > 0;


        StopKLine.add(StopKline9600Baud);
        StopKLine.add(StopKline19200Baud);
        StopKLine.add(StopStartKline57600Baud);
        StopKLine.add(StopKline115200Baud);

        // Starts at index 3, the last sequence added.
        pointer = StopKLine.size() -1;
    }

    /**
     * Each call moves one step toward index 0: from 3, three calls reach 0, and any further call
     * leaves it at 0.
     */
    public void  reducepointer(){
        pointer--;
        myLog("reducepointer  pointer = "+pointer);
        if(pointer < 0){
            pointer = 0;
        }
    }

    /**
     * For an old version the pointer is ignored and the same array is returned every time, and it
     * is the internal array itself.
     */
    public byte[] Get_Stop_K_Line(){

        myLog("Get_Stop_K_Line  oldversion = "+oldversion);
        if(oldversion){
            return Stop_K_Line;
        }

        myLog("pointer = "+pointer);
        return StopKLine.get(pointer);
    }


    private void myLoge(String txt)
    {
        if(!debug)
        {
            return;
        }
        myLoge(group,txt);
    }


    private void myLoge(String lable, String txt)
    {
        if(!debug)
        {
            return;
        }

        Log.e(lable,txt);


    }


    private void myLog(String txt)
    {
        if(!debug)
        {
            return;
        }
        myLoge(group,txt);
        MAccessories.myLog(group,txt);


    }


    private void myLog(String lable, String txt)
    {
        if(!debug)
        {
            return;
        }

        Log.e(lable,txt);
        MAccessories.myLog(lable,txt);

    }

    /**
     * Logs whatever the debug flag says.
     */
    private void myLogAlways (String txt)
    {

         Log.e(group,txt);
         MAccessories.myLog(group,txt);
    }


}
