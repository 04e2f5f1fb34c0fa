/*
 * Holds one driver activity or card event as plain public fields, together with the enums that
 * classify it: kind of work, single or crew staffing, event type and card slot status. Each
 * constructor fills a different subset of the fields and leaves the rest at their declared
 * defaults. Every constructor clones the given Calendar, so the time must be non-null, and later
 * changes to the caller's Calendar do not move the stored event time.
 */
package eu.renvirel.stygy.commonlibrary.Cddd_manages;

import java.util.Calendar;

public class CDriverEvent {

    public enum Typeofworking {
        DRIVER,
        CODRIVER,
        NULL
    }
    public enum StaffType{
        Null,
        Single,
        Crew
     }

    public enum CDriverEventType{
        Null,
        Driving,
        Working,
        Availability,
        Rest,
        OutOfScopeBegin,
        OutOfScopeEnd,
        Ferry,//Fähre
        FerryEnd,
        CardRemoving,
        CardInsertation,
        PreviousDrivingWasInDifferentLorry,
        Placeinfo;
        /**
         * Cached once so that lookups by ordinal avoid the new array that values() builds on each
         * call; for example, values[2] is Working.
         */
        public static final CDriverEventType[] values = values();
    }
    public enum CCardStatementType{
        Null,
        Inserted,
      NotInserted,
        CompanyCardInserted;
         /**
          * Same ordinal cache as above; values[1] is Inserted.
          */
         public static final CCardStatementType[] values = values();
    }


      // Odometer defaults to -1 when unknown
      public String DriverId = "";
      public int Odometer = -1;
      public String Numberplate = "";
      public byte VehicleCountry = 0x00;
      public byte PlaceCountry = 0x00;
      public Typeofworking typeofworking;
      public CDriverEventType type;
      public Calendar time;
    public int slot_number;
    public CCardStatementType card_statement;
    public StaffType staff;
    public byte EntryTypeDailyWorkPeriod = 0x00;


    public CDriverEvent(){
    }
    /**
     * Odometerangabe is stored in Odometer, while PlaceCountry, typeofworking and
     * EntryTypeDailyWorkPeriod keep their defaults.
     */
    public CDriverEvent(String DriverId,
                        String Numberplate,
                        byte VehicleCountry,
                        int Odometerangabe,
                        Calendar time, CDriverEventType type,  int slot_number, CCardStatementType card_statement, StaffType staff){
        this.DriverId=DriverId;
        this.Numberplate=Numberplate;
        this.VehicleCountry=VehicleCountry;
        Odometer=Odometerangabe;

        this.time = (Calendar) time.clone();
        this.type = type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        this.staff = staff;
    }

    public CDriverEvent(String DriverId,
                        Calendar time, CDriverEventType type,  int slot_number, CCardStatementType card_statement, StaffType staff){
        this.DriverId=DriverId;
        this.time = (Calendar) time.clone();
        this.type = type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        this.staff = staff;
    }

    /**
     * DriverId stays empty and Odometer stays -1 here, so consumers see the unknown defaults.
     */
    public CDriverEvent(Calendar time, CDriverEventType type,  int slot_number, CCardStatementType card_statement, StaffType staff){
        this.time = (Calendar) time.clone();
        this.type = type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        this.staff = staff;
    }
    /**
     * Sets the odometer and the plate but not DriverId, which stays empty.
     */
    public CDriverEvent(Calendar time, CDriverEventType type, int slot_number, CCardStatementType card_statement, StaffType staff, int odometer, String numberplate){
        this.time = (Calendar) time.clone();
        this.type = type;
        this.slot_number = slot_number;
        this.card_statement = card_statement;
        this.staff = staff;
        Odometer=odometer;
        Numberplate = numberplate;
    }
}
