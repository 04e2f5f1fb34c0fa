/*
 * Holds one driver activity or card event as a mutable record: when it happened, the activity
 * type, slot and card state, crew mode, and optional vehicle, odometer and position data. Each
 * constructor fills a different subset of fields and leaves the rest at their declared defaults,
 * and every one that takes a Calendar stores a clone of it. equals compares the enum and time
 * fields only when both sides have them, but always compares the coordinates, so hashCode can rely
 * on latitude and longitude alone. Private helpers write events to the Android log, but only while
 * Debug is true.
 */
package eu.renvirel.stygy.commonlibrary.ddd_manages;

import eu.renvirel.stygy.commonlibrary.CAccessories;

import java.util.ArrayList;
import java.util.Calendar;

public class DriverEvent
{
    /**
     * Set only by the constructors that take an Index argument, otherwise 0, and printed by
     * LogDynamicEvent; equals ignores it.
     */
    public int Index = 0;
    public DriverEventType type = DriverEventType.Null;
    public int slot_number = 0;

    public enum DriverEventType {Null, Driving,Working, Availability, Rest, OutOfScopeBegin, OutOfScopeEnd, Ferry, FerryEnd, CardRemoving, CardInsertation, PreviousDrivingWasInDifferentLorry, Placeinfo,GNNS;
        /**
         * Cached copy of values(), since each values() call returns a new array; lookups by
         * ordinal can index this instead.
         */
        public static final DriverEventType[] values = values();
    }

    public CardStatementType card_statement = CardStatementType.Null;
    public enum CardStatementType {Null, Inserted, NotInserted, CompanyCardInserted;
        public static final CardStatementType[] values = values();
    }

    public StaffType staff = StaffType.Null;
    public enum StaffType {Null, Single, Crew};

    public Typeofworking typeofworking = Typeofworking.NULL;
    public enum Typeofworking {DRIVER,CODRIVER, NULL}
    public String DriverId = "";
    /**
     * Stays -1 unless a constructor taking OdometerValue sets it.
     */
    public int Odometer = -1;
    public String Numberplate = "";
    public byte VehicleCountry = 0;
    public byte PlaceCountry = 0;
    /**
     * Stays null only with the typeofevent-only constructor; every other constructor clones the
     * caller's Calendar into it.
     */
    public Calendar time;
    public byte EntryTypeDailyWorkPeriod = 0;
    public int latitude = 0;
    public int longitude = 0;
    public Boolean artificial_event = false;
    public int VuGeneration = 1;
    /**
     * Set only by the constructors that take a typeofevent argument, otherwise 0; equals does not
     * compare it.
     */
    public int typeofevent = 0;
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        // The cast has no instanceof check before it, so obj is expected to be a DriverEvent.
        final DriverEvent other = (DriverEvent) obj;
        // Example: an event built with the typeofevent-only constructor has a null time, so its
        // time is never compared and it can equal an event at any time whose other fields match.
        if (this.time != null && other.time != null)
            if (!this.time.equals(other.time)) {
                return false;
            }
        if (this.type != null &&other.type != null)
            if (!this.type.equals(other.type)) {
                return false;
            }
        if (this. card_statement != null &&other.card_statement != null)
            if (!this. card_statement.equals(other.card_statement)) {
                return false;
            }
        if (this.staff != null && other.staff != null)
            if (!this.staff.equals(other.staff)) {
                return false;
            }
        if (this.typeofworking != null && other.typeofworking != null)
            if (!this.typeofworking.equals(other.typeofworking)) {
                return false;
            }
        // Coordinates are always compared, which keeps equal events producing equal hashCode
        // values.
        if(this.latitude != other.latitude)
            return false;
        if(this.longitude != other.longitude)
            return false;
        return true;
    }

    /**
     * Uses only latitude and longitude, the fields that equals always compares.
     */
    @Override
    public int hashCode()
    {
        return 31 * latitude + longitude;
    }

    /**
     * Every logging helper except myLogAlways returns without output while this is false.
     */
    Boolean Debug = false;
    String group = "DriverEvent";
    
    private void myLoge(String text) {if (Debug) myLoge(group, text);}
    private void myLoge(String group, String text) {if (Debug) android.util.Log.e(group, text);}
    private void myLog(String text) {if (Debug) myLog(group, text);}
    /**
     * Writes to both the Android error log and CAccessories.myLog under the given tag.
     */
    private void myLog(String group, String text) {if (Debug) {android.util.Log.e(group, text);CAccessories.myLog(group, text);    }}
    private void myLoge(String group, ArrayList array) {if (Debug) return;}
    /**
     * Logs each element with its list position as the label; every element is cast to DriverEvent.
     */
    private void myLog(ArrayList array)
    {
        if (Debug == false) return;
        if (array == null) return;
        for (int i = 0;i < array.size(); i++)
        {
            DriverEvent e = ((DriverEvent) array.get(i));
            LogDynamicEvent(String.valueOf(i),e);
        }
    }
    private void myLog(String str, DriverEvent e) {if (Debug == false) return;else LogDynamicEvent(str, e);}
    /**
     * Ignores Debug and always writes to both logs.
     */
    private void myLogAlways(String text) {android.util.Log.e(group, text);     CAccessories.myLog(group, text);    }

    /**
     * Builds one line per event with fields separated by ";" in quotes; card_statement and type
     * are read with name(), so both must be non-null when Debug is on.
     */
    private void LogDynamicEvent(String str, DriverEvent e)
    {
        if (Debug == false) return;
        if (e != null)
            myLog(
                    "Dynamicevent ",
                    str + "\";\" index = " + String.valueOf(e.Index) +
                            "\";\" tachograph_time = " + CAccessories.DatetoyyyyMMddHHmmss(e.time) +
                            "\";\" staff = " + e.staff +
                            "\";\" card_statement = " + e.card_statement.name() +
                            "\";\" driver_id = " + "" +
                            "\";\" driver_activity = " + e.type.name() +
                            "\";\" Numberplate = " + e.Numberplate +
                            "\";\" Odometer = " + e.Odometer +
                            "\";\" DriverId = " + e.DriverId +
                            "\";\" PlaceCountry = " + e.PlaceCountry +
                            "\";\" latitude = " + String.valueOf(e.latitude) +
                            "\";\" longitude = " + String.valueOf(e.longitude)
            );
    }


    /**
     * Leaves time null and every other field at its declared default.
     */
    public DriverEvent(int typeofevent){this.typeofevent = typeofevent;}
    public DriverEvent(String DriverId, Calendar dt, DriverEventType type, int slot_number, CardStatementType card_statement, StaffType staff)
    {
        this.DriverId = DriverId;
        // Cloning means later changes to the caller's Calendar do not move this event; dt must not
        // be null.
        this.time = (Calendar) dt.clone();
        this.type = type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        this.staff = staff;
    }

    public DriverEvent(String DriverId, int typeofevent, Calendar dt, DriverEventType type, int slot_number, CardStatementType card_statement, StaffType staff, int Index) {
        this.DriverId = DriverId;
        this.typeofevent = typeofevent;
        this.time = (Calendar) dt.clone();
        this.type = type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        this.staff = staff;
        this.Index = Index;
        // Logs with label "1", while the eleven-argument constructor uses "0", so log lines show
        // which constructor made the event.
        if (Debug) LogDynamicEvent("1", this);
    }

    public DriverEvent(String DriverId, String Numberplate,  byte VehicleCountry,int OdometerValue, Calendar dt, DriverEventType type, int slot_number, CardStatementType card_statement, StaffType staff)
    {
        this.DriverId = DriverId;
        this.Numberplate = Numberplate;
        this.VehicleCountry = VehicleCountry;
        this.Odometer = OdometerValue;
        this.time = (Calendar) dt.clone();
        this.type = type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        this.staff = staff;
        this.Index = Index;
    }

    public DriverEvent(String DriverId, int typeofevent, String Numberplate,  byte VehicleCountry,int OdometerValue, Calendar dt, DriverEventType type,
                       int slot_number, CardStatementType card_statement, StaffType staff, int Index)
    {
        this.DriverId = DriverId;
        this.typeofevent = typeofevent;
        this.Numberplate = Numberplate;
        this.VehicleCountry = VehicleCountry;
        this.Odometer = OdometerValue;
        this.time = (Calendar) dt.clone();
        this.type = type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        this.staff = staff;
        this.Index = Index;
        if (Debug) LogDynamicEvent("0", this);
    }

    /**
     * Creates an event without driver, vehicle or odometer data; Odometer stays -1 and DriverId
     * stays empty.
     */
    public DriverEvent(Calendar dt, DriverEventType type, int slot_number, CardStatementType card_statement, StaffType staff)
    {
        this.time = (Calendar) dt.clone();
        this.type = type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        this.staff = staff;

    }

    public DriverEvent(Calendar dt, DriverEventType type, int slot_number, CardStatementType card_statement, StaffType staff, int Index)
    {
        this.time = (Calendar) dt.clone();
        this.type = type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        this.staff = staff;
        this.Index = Index;
    }

    /**
     * Sets odometer and plate but leaves VehicleCountry at 0 and DriverId empty.
     */
    public DriverEvent(Calendar dt, DriverEventType type, int slot_number, CardStatementType card_statement, StaffType staff, int OdometerValue, String Numberplate)
    {
        this.time = (Calendar) dt.clone();
        this.type = type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        this.staff = staff;
        this.Odometer = OdometerValue;
        this.Numberplate = Numberplate;
    }

    public DriverEvent(Calendar dt, DriverEventType type, int slot_number, CardStatementType card_statement, StaffType staff, int OdometerValue, String Numberplate, int Index)
    {
        this.time = (Calendar) dt.clone();
        this.type = type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        this.staff = staff;
        this.Odometer = OdometerValue;
        this.Numberplate = Numberplate;
        this.Index = Index;
    }
    
}
