/*
 * Holds one detected fine as a mutable record of public fields: its kind and amounts, a set of
 * Calendar time points, overdriving and compensation flags, and a second warning text. One
 * constructor sets the kind and amount directly, and another builds a MissingHandwriting fine by
 * cloning the time points of a MissingHandBackWriteStr. clone gives a shallow copy, and equals
 * looks only at From. The remaining methods write debug output through android Log and
 * MAccessories, and each returns at once while debug is false, which is its initial value.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MissingHandBackWriteStr;

import java.util.ArrayList;
import java.util.Calendar;

public class MFineStr implements Cloneable {

    /**
     * Kind and amount start as Non and 1 and keep these values unless one of the other two
     * constructors replaces them.
     */
    public Mtype_of_Fine Fine_type = Mtype_of_Fine.Non;
    public int fine = 1;
    public int FaultTime = 0;
    public int fine_level = 0;
    /**
     * All Calendar fields start null, and only the MissingHandBackWriteStr constructor fills them;
     * because some of them are aliases there, changing To in place also moves date and stopevent.
     */
    public Calendar date = null;
    public Calendar StartMainEvent = null;
    public Calendar From = null;
    public Calendar EndOfRightTime = null;
    public Calendar To = null;
    public type_of_overdriving_statement overdrivingstatement = type_of_overdriving_statement.Null;
    public Calendar startevent = null;
    public Calendar stopevent = null;
    public int no_same_type = 1;
    public int rest_last = 0;
    public int compensated_time = 0;
    public Boolean international_transport_driver = false;
    public Boolean fault_of_compensation_of_international_transport_driver = false;
    public Boolean fault_of_noweeklyrests_of_international_transport_driver = false;
    public int dt = 0;
    public String WarningSecond = null;
    /**
     * Package-private gate for every logging method in this class; it is false here, so nothing is
     * logged unless code in this package sets it.
     */
    Boolean debug = false;
    String group = "MFineStr";

    public MFineStr() {
    }

    //<editor-fold defaultstate="collapsed" desc="UserFunction">
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        final MFineStr order = (MFineStr) obj;

        // From is compared only when both sides have one, and no other field is read. So a fine
        // whose From is null equals any MFineStr, while two fines whose From instants differ are
        // unequal even if every other field matches.
        if ((this.From != null) && (order.From != null)) {
            if (!this.From.equals(order.From)) {
                return false;
            }
        }
        return true;

    }

    /**
     * Object.clone copies the fields one by one, so the copy shares its Calendar objects with the
     * original and a set call on one changes both. The null return covers
     * CloneNotSupportedException, which implementing Cloneable prevents here.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Sets only the kind and the amount; fine_level and all other fields keep their initial
     * values.
     */
    public MFineStr(Mtype_of_Fine t, int f) {
        Fine_type = t;
        fine = f;
    }

    /**
     * The source and its To, StartMainEvent, From and EndOfRightTime must be non-null, since each
     * is cloned. The clones keep later changes to the source out of this fine. The kind becomes
     * MissingHandwriting, with fine and fine_level both set to 4.
     */
    public MFineStr(MissingHandBackWriteStr missingHandBackWrite) {
        // date and stopevent share the same Calendar instance as To, startevent shares From
        To = (Calendar) missingHandBackWrite.To.clone();
        date = To;
        stopevent = To;

        StartMainEvent = (Calendar) missingHandBackWrite.StartMainEvent.clone();
        From = (Calendar) missingHandBackWrite.From.clone();
        startevent = From;
        EndOfRightTime = (Calendar) missingHandBackWrite.EndOfRightTime.clone();

        Fine_type = Mtype_of_Fine.MissingHandwriting;
        fine = 4;
        fine_level = 4;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Logging">
    private void myLoge(String s) {

        if (!debug) {
            return;
        }
        myLoge(group, s);
    }

    /**
     * Sends the text both to Log.e, through myLoge, and to MAccessories.myLog, tagged with group.
     */
    private void myLog(String s) {

        if (!debug) {
            return;
        }
        myLoge(group, s);
        MAccessories.myLog(group, s);
    }

    private void myLoge(String group, String s) {

        if (!debug) {
            return;
        }
        Log.e(group, s);
    }

    private void myLog(String group, String s) {
        if (!debug) {
            return;
        }
        Log.e(group, s);
        MAccessories.myLog(group, s);
    }

    /**
     * Logs each event through LogDynamicEvent, using its list index as the prefix; a null list
     * logs nothing.
     */
    private void myLog(ArrayList<DriverEvent> finelist) {

        if (!debug) {
            return;
        }
        if (finelist == null) {
            return;
        }
        DriverEvent event;
        for (int i = 0; i < finelist.size(); i++) {
            event = finelist.get(i);
            LogDynamicEvent(String.valueOf(i), event);
        }
    }

    void myLogFine(ArrayList<MFineStr> finelist) {

        if (!debug) {
            return;
        }
        if (finelist == null) {
            return;
        }
        MFineStr fineStr;
        for (int i = 0; i < finelist.size(); i++) {
            fineStr = finelist.get(i);
            myLog(fineStr);
        }
    }

    /**
     * Formats the kind, time points and amounts of the given fine, not of this object, into one
     * line.
     */
    void myLog(MFineStr fineStr) {

        if (!debug) {
            return;
        }
        myLog("Fine_type = " + fineStr.Fine_type.name()
                + " date = " + CAccessories.DatetoyyyyMMddHHmmss(fineStr.date)
                + " StartMainEvent = " + CAccessories.DatetoyyyyMMddHHmmss(fineStr.StartMainEvent)
                + " From = " + CAccessories.DatetoyyyyMMddHHmmss(fineStr.From)
                + " EndOfRightTime = " + CAccessories.DatetoyyyyMMddHHmmss(fineStr.EndOfRightTime)
                + " To = " + CAccessories.DatetoyyyyMMddHHmmss(fineStr.To)
                + " startevent = " + CAccessories.DatetoyyyyMMddHHmmss(fineStr.startevent)
                + " stopevent = " + CAccessories.DatetoyyyyMMddHHmmss(fineStr.stopevent)
                + " fine = " + fineStr.fine
                + " fine_level = " + fineStr.fine_level
        );
    }

    /**
     * For each entry, logs its time points and dt/60 on one line, then logs its events through the
     * DriverEvent list overload.
     */
    void LogMissingHandBackWrite(ArrayList<MissingHandBackWriteStr> MissingHandBackWritelist) {
        if (!debug) {
            return;
        }
        if (MissingHandBackWritelist == null) {
            return;
        }

        MissingHandBackWriteStr missingHandBackWrite;
        for (int i = 0; i < MissingHandBackWritelist.size(); i++) {
            missingHandBackWrite = MissingHandBackWritelist.get(i);
            // dt / 60 is integer division, so a dt of 150 prints as 2.
            myLog("missingHandBackWrite  StartMainEvent = "
                    + CAccessories.DatetoyyyyMMddHHmmss(missingHandBackWrite.StartMainEvent)
                    + " From = " + CAccessories.DatetoyyyyMMddHHmmss(missingHandBackWrite.From)
                    + " EndOfRightTime = " + CAccessories.DatetoyyyyMMddHHmmss(missingHandBackWrite.EndOfRightTime)
                    + " To = " + CAccessories.DatetoyyyyMMddHHmmss(missingHandBackWrite.To)
                    + " dt = " + missingHandBackWrite.dt / 60);
            myLog(missingHandBackWrite.events);
        }
    }

    void myLog(MissingHandBackWriteStr missingHandBackWrite) {

        if (!debug) {
            return;
        }
        myLog("missingHandBackWrite  StartMainEvent = " + CAccessories.DatetoyyyyMMddHHmmss(missingHandBackWrite.StartMainEvent)
                + " From = " + CAccessories.DatetoyyyyMMddHHmmss(missingHandBackWrite.From)
                + " EndOfRightTime = " + CAccessories.DatetoyyyyMMddHHmmss(missingHandBackWrite.EndOfRightTime)
                + " To = " + CAccessories.DatetoyyyyMMddHHmmss(missingHandBackWrite.To)
                + " dt = " + missingHandBackWrite.dt / 60);

    }

    /**
     * Null events are skipped; data is the prefix, which the list overload sets to the event's
     * index.
     */
    private void LogDynamicEvent(String data, DriverEvent event) {

        if (!debug) {
            return;
        }
        if (event != null) {
            myLog(data
                    + "\";\" tachograph_time = " + CAccessories.DatetoyyyyMMddHHmmss(event.time)
                    + "\";\" artificial_event = " + event.artificial_event
                    + "\";\" staff = " + event.staff
                    + "\";\" card_statement = " + event.card_statement.name()
                    + "\";\" driver_id = " + "\";\" driver_activity = " + event.type.name()
            );
        }
    }

    /**
     * Passes group as both the tag and the text, because the two-argument overload hands group
     * plus its own s to MAccessories.myLog.
     */
    private void myLog(MAETRstr amaetrstr) {
        if (!debug) {
            return;
        }
        myLog(group, amaetrstr);
    }

    private void myLog(String s, MAETRstr amaetrstr) {
        if (!debug) {
            return;
        }
        MAccessories.myLog(group, s, amaetrstr);
    }
    //</editor-fold>

}
