/*
 * Holds one driver activity or card event: time, activity type, card slot, card state, single or
 * crew staffing, and optional driver and vehicle data. Each constructor stores a clone of the
 * given Calendar, so later changes to the caller's object do not move the event, and a null time
 * throws NullPointerException. The constructor taking MDynamicEventStr also derives the staffing
 * and the driver role.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;

import java.util.Calendar;

public class MDriverEvent {

    public enum DriverEventType {
        Null,
        Driving,
        Working,
        Availability,
        Rest,
        OutOfScopeBegin,
        OutOfScopeEnd,
        Ferry,
        FerryEnd,
        CardRemoving,
        CardInsertation,
        PreviousDrivingWasInDifferentLorry;

        /**
         * Cached once, since values() returns a fresh array on every call; it can be indexed by
         * ordinal to map a stored number back to a constant.
         */
        public static final DriverEventType[] values = values();
    }

    public enum CardStatementType {
        Null,
        Inserted,
        NotInserted,
        CompanyCardInserted;

        public static final CardStatementType[] values = values();
    }

    public enum StaffType {
        Null,
        Single,
        Crew,
    }

    public enum Typeofworking {
        DRIVER,
        CODRIVER,
        NULL
    }


    public String DriverId = "";
    public Calendar time;
    public DriverEventType type;
    public int slot_number;
    public CardStatementType card_statement;
    public StaffType staff;
    /**
     * Stays -1 whenever the chosen constructor takes no odometer argument.
     */
    public int Odometer = -1;
    public String Numberplate = "";
    /**
     * Stays 0 unless the full constructor sets it.
     */
    public byte VehicleCountry=0;
    public Typeofworking typeofworking;
    public String Source="T";

    /**
     * Leaves time, type, card_statement, staff and typeofworking null.
     */
    public MDriverEvent() {
    }


    /**
     * Only the constructor from MDynamicEventStr sets typeofworking; this one and the other
     * explicit constructors leave it null.
     */
    public MDriverEvent(Calendar time, DriverEventType type, int slot_number, CardStatementType card_statement, StaffType staff) {
        this.time = (Calendar) time.clone();
        this.type = type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        this.staff = staff;
    }
    public MDriverEvent(Calendar time, DriverEventType type, int slot_number, CardStatementType card_statement, StaffType staff,int km,String nr) {
        this.time = (Calendar) time.clone();
        this.type = type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        this.staff = staff;
        this.Odometer=km;
        this.Numberplate=nr;
    }

    public MDriverEvent(String DriverId, Calendar time, DriverEventType type, int slot_number, CardStatementType card_statement, StaffType staff) {
        this.DriverId = DriverId;
        this.time = (Calendar) time.clone();
        this.type = type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        this.staff = staff;
    }

    public MDriverEvent(String DriverId,String Numberplate, byte VehicleCountry, int Odometer, Calendar time, DriverEventType type, int slot_number, CardStatementType card_statement, StaffType staff) {
        this.DriverId = DriverId;
        this.Numberplate=Numberplate;
        this.VehicleCountry=VehicleCountry;
        this.Odometer=Odometer;
        this.time = (Calendar) time.clone();
        this.type = type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        this.staff = staff;
    }

    public MDriverEvent(MDynamicEventStr neww) {
        time = (Calendar) neww.tachograph_time.clone();
        type = neww.driver_activity;
        slot_number = neww.slot_number;
        card_statement = neww.card_statement;
        staff = StaffType.Single;
        // Staff comes from a boolean, so this constructor yields only Crew or Single, never Null.
        if (neww.staff)
            staff = StaffType.Crew;

        // In a crew, slot 1 holds the co-driver; without an inserted card there is no role
        typeofworking=Typeofworking.DRIVER;
        if ((neww.staff)&&(neww.slot_number==1)) {
            typeofworking = Typeofworking.CODRIVER;
        }
        // Runs after the crew check, so a card that is not inserted overrides CODRIVER too; staff
        // true, slot 1 and NotInserted end as NULL. A null card_statement throws
        // NullPointerException here.
        if (card_statement.equals(CardStatementType.Inserted)==false)
            typeofworking=Typeofworking.NULL;
    }
}
