/*
 * A plain record of one driver activity or card event, with the enums that classify it. Each
 * constructor copies the time and the fields it takes; fields it doesn't take keep their defaults.
 * No constructor sets typeofworking, so callers assign it directly.
 */
package Galsato;

import java.util.Calendar;

public class LDriverEvent {
    public enum LDriverEventType{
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
         * values() returns a new array on each call; this shared array lets code index constants
         * by ordinal without that copy.
         */
        public final static LDriverEventType[] values = values();
    }
    public enum LCardStatementType{
        Null,
        Inserted,
        NotInserted,
        CompanyCardInserted;  //cégkártya behelyezés
        public final static LCardStatementType[] values = values();
    }
    public enum StaffType{
        Null, //0
        Single, //SOLO
        Crew  //CREW
    }

    public enum Typeofworking {
        DRIVER,
        CODRIVER,
        NULL
    }


    public String DriverId = "";
    public Calendar time;
    public LDriverEventType type;
    public int slot_number;
    public LCardStatementType card_statement;
    public StaffType staff;
    /**
     * -1 and the empty strings mark values that the constructor used did not supply.
     */
    public int Odometer = -1;
    public String Numberplate = "";
    public byte VehicleCountry = 0;

    public Typeofworking typeofworking;

    public LDriverEvent(){

    }

    public LDriverEvent(Calendar time, LDriverEventType type, int slot_number, LCardStatementType card_statement, StaffType staff){
        // The time is cloned, so later changes to the caller's Calendar don't alter this event; a
        // null time throws here.
        this.time = (Calendar)time.clone();
        this.type = type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        this.staff = staff;
    }
    public LDriverEvent(Calendar time, LDriverEventType type, int slot_number, LCardStatementType card_statement, StaffType staff, int Odometer, String Numberplate){
        this.time = (Calendar)time.clone();
        this.type = type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        this.staff = staff;
        this.Odometer = Odometer;
        this.Numberplate = Numberplate;
    }

    public LDriverEvent(String DriverId, Calendar time, LDriverEventType type, int slot_number, LCardStatementType card_statement, StaffType staff){
        this.DriverId = DriverId;
        this.time = (Calendar)time.clone();
        this.type = type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        this.staff = staff;
    }

    /**
     * This is the only constructor that sets VehicleCountry. Its parameters put the vehicle data
     * before the time, unlike the other constructors.
     */
    public LDriverEvent(String DriverId, String Numberplate,byte VehicleCountry, int Odometer, Calendar time, LDriverEventType type, int slot_number, LCardStatementType card_statement, StaffType staff){
        this.DriverId = DriverId;
        this.Numberplate = Numberplate;
        this.VehicleCountry = VehicleCountry;
        this.Odometer = Odometer;
        this.time = (Calendar)time.clone();
        this.type = type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        this.staff = staff;
    }

}
