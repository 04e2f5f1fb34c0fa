/*
 * Holds one driver-activity record from a tachograph card or a mobile source, and converts into it
 * from MAETRstr and MDriverEvent inputs through separate constructors. The comparison methods
 * decide whether two records, or a record and an event code, describe the same activity, and
 * Complete checks that every field needed for storage has been filled. A default-constructed or
 * null-sourced record keeps sentinel values (empty strings, -1, Null enums), which Complete relies
 * on to reject it. All logging is gated by the debug field, so with its default of false the log
 * helpers do nothing.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;

import android.util.Log;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;

import java.util.Calendar;

public class MDynamicEventStr implements Cloneable {

    public int Id = 0;
    public String driver_id = "";
    public Boolean staff = false; // true = crew
    public int driver_type = 0;
    /**
     * Any other value is treated as defined by Complete; only the MAETRstr availability branch
     * sets it, to 1.
     */
    public int slot_number = -1; // -1 = not defined
    public MDriverEvent.CardStatementType card_statement = MDriverEvent.CardStatementType.Null;
    public Calendar tachograph_time = null;
    public MDriverEvent.DriverEventType driver_activity = MDriverEvent.DriverEventType.Null;
    /**
     * -1 marks an unknown reading and makes Complete return false.
     */
    public long Odometer = -1;
    public String Numberplate = "";
    /**
     * "T" stays for the default constructor, the MAETRstr constructor sets "M", and the
     * MDriverEvent constructor copies the event's value.
     */
    public String Source = "T";  // card . T , Mobil M,

    public Boolean DynamicEventHasbeenStored = false;

    // ------------------------------------------------------------------------

    String group = "MDynamicEventStr";
    /**
     * While false, every myLog and myLoge overload returns at its first line.
     */
    Boolean debug = false;

    // ------------------------------------------------------------------------
    public MDynamicEventStr() { // konstruktor
        // Leerer konstruktor
    }

    // ------------------------------------------------------------------------
    public MDynamicEventStr(int Id, String driver_id , Boolean staff , int driver_type , int slot_number , MDriverEvent.CardStatementType card_statement , Calendar tachograph_time , MDriverEvent.DriverEventType driver_activity , long Odometer , String Numberplate, String Source ) {
        this.Id = Id;
        this.driver_id = driver_id;
        this.staff = staff;
        this.driver_type = driver_type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        // The Calendar is cloned, so later changes to the caller's object do not move this
        // record's time; a null tachograph_time throws here.
        this.tachograph_time = (Calendar) tachograph_time.clone();
        this.driver_activity = driver_activity;
        this.Odometer = Odometer;
        this.Numberplate = Numberplate;
        this.Source = Source;
    }


    // ------------------------------------------------------------------------
    public MDynamicEventStr(MAETRstr str) { // konstruktor

        // A null input leaves every field at its default, including Source "T", so Complete
        // returns false for the result.
        if (str == null) {
            return;
        }

        staff = str.staff;
        card_statement = MDriverEvent.CardStatementType.Inserted;
        if (str.date != null) {
            tachograph_time = (Calendar) str.date.clone();
        }
        // The driver comes from the static MSettings.DriverId, not from str.
        driver_id = MSettings.DriverId;

        // Only availability sets slot_number and driver_type (both 1); the other codes leave
        // slot_number at -1, so such records fail Complete until the slot is filled in elsewhere,
        // and unlisted codes also leave driver_activity at Null.
        switch (str.event_code) {
            case availability:
                driver_activity = MDriverEvent.DriverEventType.Availability;
                slot_number = 1;
                driver_type = 1;
                break;
            // d_break and rest both map to Rest.
            case d_break:
                driver_activity = MDriverEvent.DriverEventType.Rest;
                break;
            case driving:
                driver_activity = MDriverEvent.DriverEventType.Driving;
                break;
            case rest:
                driver_activity = MDriverEvent.DriverEventType.Rest;
                break;
            case work:
                driver_activity = MDriverEvent.DriverEventType.Working;
                break;
            default:
                break;
        }
        Source = "M";
    }


    // ------------------------------------------------------------------------
    public MDynamicEventStr(MDriverEvent.CardStatementType card_statement, MDriverEvent.DriverEventType driver_activity, Calendar tachograph_time ) { // konstruktor
        // Unlike the other constructors, the Calendar reference is stored without cloning, so this
        // record and the caller share it.
        this.card_statement = card_statement;
        this.tachograph_time = tachograph_time;
        this.driver_activity = driver_activity;
    }

    // ------------------------------------------------------------------------
    public MDynamicEventStr(MDriverEvent event) { // konstruktor

        if (event == null) {
            return;
        }

        // The log arguments are built before myLog checks debug, so event.time is formatted even
        // when nothing is logged.
        myLog("driver_id = " + event.DriverId);
        driver_id = event.DriverId;

        // Any staff value other than Crew maps to false; driver_type is not copied and stays 0.
        staff = (event.staff.equals(MDriverEvent.StaffType.Crew)) ? true : false;
        myLog("staff = " + staff.toString());

        myLog("slot_number = " + event.slot_number);
        slot_number = event.slot_number;

        myLog("card_statement = " + event.card_statement.toString());
        card_statement = event.card_statement;

        myLog("tachograph_time = " + MAccessories.DatetoyyyyMMddHHmmss(event.time));
        tachograph_time = (Calendar) event.time.clone();

        myLog("driver_activity = " + event.type.name());
        driver_activity = event.type;

        Odometer = event.Odometer;
        Numberplate = event.Numberplate;
        Source = event.Source;

    }

    // ------------------------------------------------------------------------
    public Boolean same( MDynamicEventStr dynevent ) {

        // The strictest comparison: besides the identity fields it needs equal tachograph_time,
        // and Calendar.equals also compares calendar settings such as the time zone, not only the
        // instant. Odometer, Numberplate and Source are never compared.
        if (!driver_id.equals(dynevent.driver_id)) {
            return false;
        }
        if (!staff.equals(dynevent.staff)) {
            return false;
        }
        if (driver_type != dynevent.driver_type) {
            return false;
        }
        if (slot_number != dynevent.slot_number) {
            return false;
        }
        if (!card_statement.equals(dynevent.card_statement)) {
            return false;
        }
        // A null tachograph_time on this record throws here.
        if (!tachograph_time.equals(dynevent.tachograph_time)) {
            return false;
        }
        if (!driver_activity.equals(dynevent.driver_activity)) {
            return false;
        }
       return true;
    }

    // ------------------------------------------------------------------------
    public Boolean Same( MDynamicEventStr dynevent ) {

        // Same as same but ignoring tachograph_time, so two records of one activity at different
        // times match.
        if (!driver_id.equals(dynevent.driver_id)) {
            return false;
        }
        if (!staff.equals(dynevent.staff)) {
            return false;
        }
        if (driver_type != dynevent.driver_type) {
            return false;
        }
        if (slot_number != dynevent.slot_number) {
            return false;
        }
        if (!card_statement.equals(dynevent.card_statement)) {
            return false;
        }
        if (!driver_activity.equals(dynevent.driver_activity)) {
            return false;
        }

        return true;
    }

    // ------------------------------------------------------------------------
    public Boolean Same( MDynamicEventStr dynevent, MDriverEvent.DriverEventType driver ) {

        if (!driver_id.equals(dynevent.driver_id)) {
            return false;
        }
        if (!staff.equals(dynevent.staff)) {
            return false;
        }
        if (driver_type != dynevent.driver_type) {
            return false;
        }
        if (slot_number != dynevent.slot_number) {
            return false;
        }
        if (!card_statement.equals(dynevent.card_statement)) {
            return false;
        }
        // Here this record's activity is checked against the given type instead of dynevent's, so
        // a record can be tested against a changed activity while keeping the card and slot fields
        // of dynevent.
        if (!driver_activity.equals(driver)) {
            return false;
        }

        return true;
    }

    // ------------------------------------------------------------------------
    public Boolean Same( Mtype_of_event_code event ) {

        // Each block only rejects a mismatch for its own activity; a record whose activity is Null
        // or not listed matches any code.
        if (driver_activity.equals(MDriverEvent.DriverEventType.Driving)) {
            if (!event.equals(Mtype_of_event_code.driving)) {
                return false;
            }
        }
        if (driver_activity.equals(MDriverEvent.DriverEventType.Working)) {
            if (!event.equals(Mtype_of_event_code.work)) {
                return false;
            }

        }
        if (driver_activity.equals(MDriverEvent.DriverEventType.Availability)) {
            if (!event.equals(Mtype_of_event_code.availability)) {
                return false;
            }
        }

       // Rest accepts both d_break and rest, mirroring the MAETRstr constructor, which maps both
       // codes to Rest; for example Rest with d_break returns true, Driving with rest returns
       // false.
       if (driver_activity.equals(MDriverEvent.DriverEventType.Rest)) {
           if (!event.equals(Mtype_of_event_code.d_break)) {
                if (!event.equals(Mtype_of_event_code.rest)) {
                    return false;
                }
           }
       }
        return true;
    }


    // ------------------------------------------------------------------------
    public Boolean Complete( String driver ) {

        // A blank id fails before the equality check, so an empty driver argument cannot match an
        // empty id.
        if (driver_id.trim().equals("")) {
            return false;
        }

        if (!driver_id.equals(driver)) {
            return false;
        }

        if (slot_number == -1) {
            return false;

        }
        if (card_statement.equals(MDriverEvent.CardStatementType.Null)) {
            return false;
        }

        // Fields are checked against the sentinels the defaults use, so a record from the default
        // constructor fails at the first check.
        if (tachograph_time == null) {
            return false;
        }
        if (driver_activity.equals(MDriverEvent.DriverEventType.Null)) {
            return false;
        }

        if (Odometer == -1) {
            return false;
        }
        // Only the exact empty string is rejected here, unlike the trimmed check on driver_id.
        if (Numberplate.equals("")) {
            return false;
        }

        return true;
    }

    // ------------------------------------------------------------------------
    public Boolean CompareEventCode( Mtype_of_event_code etyp ) {

        // Each case tests etyp against its own label, so the five listed codes (d_break, driving,
        // availability, work, rest) return true and any other code returns false; the field values
        // of this record play no part.
        switch (etyp) {
            case d_break: // rest
                if (etyp.equals(Mtype_of_event_code.d_break)) {
                    return true;
                }
                break;
            case driving:
                if (etyp.equals(Mtype_of_event_code.driving)) {
                    return true;
                }
                break;
            case availability:
                return true;
            case work:
                if (etyp.equals(Mtype_of_event_code.work)) {
                    return true;
                }
                break;
            case rest: // rest

                if (etyp.equals(Mtype_of_event_code.rest)) {
                    return true;
                }
                break;
            default:
                break;
        }

        return false;

    }


    // ------------------------------------------------------------------------
    @Override
    public Object clone() {
        // Object.clone copies fields one by one, so the clone shares the same tachograph_time
        // Calendar; changing that Calendar through one record moves the other.
        try {
            return (MDynamicEventStr) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------------

    private void myLoge(String MyLog) {
        if (!debug) {
            return;
        }
        // Delegates to the two-argument overload, which writes with Log.e under the group tag.
        myLoge(group, MyLog);
    }

    // ------------------------------------------------------------------------
    private void myLog(String MyLog) {
        if (!debug) {
            return;
        }
        // Writes to the Android log at error level and also to MAccessories.myLog, both under
        // group.
        myLoge(group, MyLog);
        MAccessories.myLog(group, MyLog);
    }

    // ------------------------------------------------------------------------
    private void myLoge(String subject, String MyLog) {
        if (!debug) {
            return;
        }
        Log.e(subject, MyLog);
    }

    // ------------------------------------------------------------------------
    private void myLog(String subject, String MyLog) {
        if (!debug) {
            return;
        }
        Log.e(subject, MyLog);
        MAccessories.myLog(subject, MyLog);
    }

    // ------------------------------------------------------------------------
    private void myLog(String subject, MDynamicEventStr str) {
        // Builds one line with every field except Id, staff type and Source, and sends it through
        // myLog(String), so the subject text ends up in the message while the tag is always group.
        if (!debug) {
            return;
        }
        String sstr = subject;
        sstr = sstr.concat((" time =")).concat(MAccessories.DatetoyyyyMMddHHmmss(str.tachograph_time));
        sstr = sstr.concat((" card_statement = ")).concat(str.card_statement.name());
        sstr = sstr.concat((" type = ")).concat(String.valueOf(str.driver_type));
        sstr = sstr.concat((" staff = ")).concat(str.staff.toString());
        sstr = sstr.concat((" driver_activity = ")).concat(str.driver_activity.name());
        sstr = sstr.concat((" slot_number = ")).concat(String.valueOf(str.slot_number));
        sstr = sstr.concat((" driver_id = ")).concat(String.valueOf(str.driver_id));
        sstr = sstr.concat((" Odometer = ")).concat(String.valueOf(str.Odometer));
        sstr = sstr.concat((" Numberplate = ")).concat(String.valueOf(str.Numberplate));
        myLog(sstr);
    }

    // ------------------------------------------------------------------------
    private void myLog(MAETRstr str) {
        if (!debug) {
            return;
        }
        myLog(group, str);
    }

    // ------------------------------------------------------------------------
    private void myLog(String subject,MAETRstr str) {
        if (!debug) {
            return;
        }
        // The subject argument is passed next to group to MAccessories.myLog, which receives both.
        MAccessories.myLog(group, subject, str);
    }


}
