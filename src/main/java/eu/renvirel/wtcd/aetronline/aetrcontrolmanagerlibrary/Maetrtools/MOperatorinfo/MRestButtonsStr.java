/*
 * Rest-button state record with card type marker -126. The constructor stores each ButtonStateType
 * as its ordinal in a byte and converts the 45h value from hours to minutes in two bytes. clone
 * gives a shallow copy, and Eguals compares all button bytes and the value bytes while ignoring
 * CardType. debug is fixed at false, so the logging helpers print nothing.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardRestInfoHandler.ButtonStateType;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

public class MRestButtonsStr implements Cloneable {
    public byte CardType = -126;     //  1
    public byte button_15=0;
    public byte button_30=0;
    public byte button_45=0;
    public byte button_9=0;
    public byte button_9_3=0;
    public byte button_11=0;
    public byte button_24=0;
    public byte button_45h=0;
    public byte[] button_45hvalue = new byte[2];
    String group = "MRestButtonsStr";
    Boolean debug = false;

    //region constructor
    MRestButtonsStr(ButtonStateType button_15,
                    ButtonStateType button_30,
                    ButtonStateType button_45,
                    ButtonStateType button_9,
                    ButtonStateType button_9_3,
                    ButtonStateType button_11,
                    ButtonStateType button_24,
                    ButtonStateType button_45h,
                    String button_45hvalue)
    {
        // Each state is stored as its ordinal cast to a byte; a null argument throws.
        this.button_15=(byte)button_15.ordinal();
        this.button_30=(byte)button_30.ordinal();
        this.button_45=(byte)button_45.ordinal();
        this.button_9=(byte)button_9.ordinal();myLog("button_9 = "+String.valueOf(this.button_9));
        this.button_9_3=(byte)button_9_3.ordinal();
        this.button_11=(byte)button_11.ordinal();
        this.button_24=(byte)button_24.ordinal();
        this.button_45h=(byte)button_45h.ordinal();
        // The StringToInt result is multiplied by 60, so "45" gives 2700 minutes, which
        // inttobytearray then packs.
        this.button_45hvalue =  MAccessories.inttobytearray(MAccessories.StringToInt(button_45hvalue)*60);
    }

    //endregion

    public enum ButtonStatements{
        /**
         * Ordinals run from 0 to 3; the constructor stores ButtonStateType ordinals, not these.
         */
        Null,
        Disabled,
        Enabled,
        Selected;
    }

    //region clone function

    @Override
    public Object clone() {
        // Object.clone copies fields one level deep, so the clone shares the button_45hvalue array
        // with the original. The class implements Cloneable, so the catch exists only for the
        // checked exception.
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
        return obj;
    }

    //endregion

    //region Eguals function

    public Boolean Eguals(MRestButtonsStr other) {
        // Returns false for null. Arrays.equals treats two null value arrays as equal, and
        // CardType and group are not compared.
        if (other==null) return false;
        if (this.button_15!=other.button_15) return  false;
        if (this.button_30!=other.button_30) return  false;
        if (this.button_45!=other.button_45) return  false;
        if (this.button_9!=other.button_9) return  false;
        if (this.button_9_3!=other.button_9_3) return  false;
        if (this.button_11!=other.button_11) return  false;
        if (this.button_24!=other.button_24) return  false;
        if (this.button_45h!=other.button_45h) return  false;
        if (!java.util.Arrays.equals(this.button_45hvalue, other.button_45hvalue)) return  false;
        return true;
    }

    //endregion

    //region my log function handling
    private void myLoge(String message) {
        if (debug) {
            myLoge(group, message);
        }
    }

    private void myLoge(String _Class, String message) {
        if (debug) {
            if (CGlobalDatas.Endversion) return;
            Log.e(_Class, message);
        }
    }

    /**
     * Sends to Logcat through myLoge and to MAccessories, but only while debug is true.
     */
    private void myLog(String message) {
        if (debug) {
            myLoge(group, message);
            MAccessories.myLog(group, message);}}

    private void myLog(String _Class, String message) {
        if (debug) {
            MAccessories.myLog(_Class, message);
            if (CGlobalDatas.Endversion) return;
            Log.e(_Class, message); }

    }
    //endregion
}
