/*
 * Bundles one downloaded file with its metadata for storage: identifiers, driver names or number
 * plate, file name and extension, size, read and event times, an upload flag and a Treps bit set.
 * FileType marks the record as card ("C", the default) or vehicle ("M"), and each constructor sets
 * it to match the fields it fills. Most constructors copy the ddd and gzipddd arrays so that the
 * record owns its bytes. Most also replace a null read or event time with
 * CAccessories.CalendarNowUTC().
 */
package eu.renvirel.stygy.commonlibrary.Cddd_manages;

import eu.renvirel.stygy.commonlibrary.CAccessories;

import java.util.Calendar;

public class DDDDatabaseFileStr {

public int Id = 0;
public String CardId = null;
public String VehicleId = null;
public String NumberPlate = null;
public String DriverFirstName = null;
public String DriverSureName = null;
public String FileType = "C";//M, C
public String FileName = null;
public String Extension = ".ddd";
public int OriginalFileSize = 0;
public int NoUploadAttemp = 0;
public byte[] ddd = null;
public byte[] gzipddd= null;
public Calendar CardWasRead = null;
public Calendar FirstEvent = null;
public Calendar LastEvent = null;
/**
 * Boxed Boolean: the constructors that take an upload argument store it as given, so a null
 * argument replaces the default true with null.
 */
public Boolean UploadDdd = true;
public byte Treps = 0;
/**
 * Package-private; it stays at 24 unless the vehicle constructor that takes vehicleHostCountryCode
 * overwrites it.
 */
int VehicleHostCountryCode = 24;

public DDDDatabaseFileStr(){
}

    /**
     * Card record without vehicle data. Both arrays must be non-null because their lengths are
     * read. OriginalFileSize comes from the length of ddd; for example, a 4096-byte ddd gives
     * 4096.
     */
    public DDDDatabaseFileStr(String cardId, String driverFirstName, String driverSureName, String fileName, byte[] ddd, byte[] gzipddd){//Karte, mit nur nutzername OHNE FZ
        CardId = cardId;
        DriverFirstName =driverFirstName;
        DriverSureName = driverSureName;
        FileName = fileName;
        this.ddd = new byte[ddd.length];
        System.arraycopy(ddd, 0, this.ddd, 0, ddd.length);
        this.gzipddd = new byte[gzipddd.length];
        System.arraycopy(gzipddd, 0, this.gzipddd, 0, gzipddd.length);
        OriginalFileSize = ddd.length;
        CardWasRead = CAccessories.CalendarNowUTC();

    }

/**
 * Vehicle-type record (FileType "M"). drivername is stored both as DriverSureName and as
 * NumberPlate, and cardId goes to CardId rather than to VehicleId.
 */
public DDDDatabaseFileStr(String cardId, String drivername, String filename, byte[] ddd, byte[] gzipddd){//Fahrzeug, mit nur nutzername MIT FAHRZEUG
    CardId = cardId;
    DriverSureName = drivername;
    NumberPlate = drivername;
    FileName = filename;
    FileType = "M";
    this.ddd = new byte[ddd.length];
    System.arraycopy(ddd, 0, this.ddd, 0, ddd.length);
    OriginalFileSize = ddd.length;
    this.ddd = new byte[ddd.length];
    System.arraycopy(ddd, 0, this.ddd, 0, ddd.length);
    this.gzipddd = new byte[gzipddd.length];
    System.arraycopy(gzipddd, 0, this.gzipddd, 0, gzipddd.length);
    CardWasRead = CAccessories.CalendarNowUTC();

}

    public DDDDatabaseFileStr(String cardId, String driverFirstName, String driverSureName, String fileName, int OriginalFileSize, Calendar cardWasRead, Boolean Upload, byte[] ddd, byte[] gzipddd){//Karte, mit nur nutzername
        CardId = cardId;
        DriverFirstName =driverFirstName;
        DriverSureName = driverSureName;
        FileType = "C";
        FileName = fileName;
        this.OriginalFileSize = OriginalFileSize;
        CardWasRead = cardWasRead;
        UploadDdd = Upload;
        // Checked after the assignment above, so a null read time ends up as
        // CAccessories.CalendarNowUTC() rather than null.
        if(cardWasRead == null){CardWasRead = CAccessories.CalendarNowUTC();}
        this.ddd = new byte[ddd.length];
        System.arraycopy(ddd, 0, this.ddd, 0, ddd.length);
        this.gzipddd = new byte[gzipddd.length];
        System.arraycopy(gzipddd, 0, this.gzipddd, 0, gzipddd.length);
    }

    /**
     * Vehicle counterpart of the previous constructor: the first argument is stored as VehicleId,
     * not CardId, and drivername becomes NumberPlate.
     */
    public DDDDatabaseFileStr(String cardId, String drivername, String filename, int OriginalFileSize, Calendar cardWasRead, Boolean Upload, byte[] ddd, byte[] gzipddd){//Fahrzeug, mit nur nutzername
        VehicleId = cardId;
        NumberPlate = drivername;
        FileType = "M";
        FileName = filename;
        this.OriginalFileSize = OriginalFileSize;
        CardWasRead = cardWasRead;
        UploadDdd = Upload;
        if(cardWasRead == null){CardWasRead = CAccessories.CalendarNowUTC();}
        this.ddd = new byte[ddd.length];
        System.arraycopy(ddd, 0, this.ddd, 0, ddd.length);
        this.gzipddd = new byte[gzipddd.length];
        System.arraycopy(gzipddd, 0, this.gzipddd, 0, gzipddd.length);
    }

/**
 * Unlike the other constructors, this one keeps ddd by reference, so the caller and the record
 * share one array, and gzipddd stays null.
 */
public DDDDatabaseFileStr(String cardId, String fileName, String extension, Boolean bupload, byte[] ddd, byte[] gzipddd){
        CardId = cardId;
        FileType = "C";
        FileName = fileName;
        Extension = extension;
        UploadDdd = bupload;
        this.OriginalFileSize = OriginalFileSize;
        if(CardWasRead != null){this.CardWasRead = (Calendar)CardWasRead.clone();}
    // None of the times is passed in here, so CardWasRead, FirstEvent and LastEvent each end up
    // from CAccessories.CalendarNowUTC().
    if(CardWasRead == null){CardWasRead = CAccessories.CalendarNowUTC();}
    this.FirstEvent = FirstEvent;
    if(FirstEvent == null){FirstEvent = CAccessories.CalendarNowUTC();}
    this.LastEvent = LastEvent;
    if(LastEvent == null){LastEvent = CAccessories.CalendarNowUTC();}
    Treps = 0x00;
    this.ddd = ddd;

}
public DDDDatabaseFileStr(String cardId, String driverfirstname, String driversurename, String fileName, String extension,String numplates, int OriginalFileSize, Calendar cardWasRead, Calendar firstEvente, Calendar lastEvent, Boolean Upload, byte[] ddd, byte[] gzipddd){//Karte, mit nur nutzername
        CardId = cardId;
        DriverFirstName =driverfirstname;
        DriverSureName = driversurename;
        // numplates must be non-null because equals is called on it. An empty string leaves
        // NumberPlate null instead of storing "".
        if(!numplates.equals(""))NumberPlate = numplates;
        FileType = "C";
        FileName = fileName;
        Extension = extension;
        this.OriginalFileSize = OriginalFileSize;
        CardWasRead = cardWasRead;
        UploadDdd = Upload;
        if(cardWasRead == null){CardWasRead = CAccessories.CalendarNowUTC();}
        FirstEvent = firstEvente;
        if(firstEvente == null){FirstEvent = CAccessories.CalendarNowUTC();}
        LastEvent = lastEvent;
        if(lastEvent == null){LastEvent = CAccessories.CalendarNowUTC();}
        Treps = 0x00;
        this.ddd = new byte[ddd.length];
        System.arraycopy(ddd, 0, this.ddd, 0, ddd.length);
        this.gzipddd = new byte[gzipddd.length];
        System.arraycopy(gzipddd, 0, this.gzipddd, 0, gzipddd.length);
    }

/**
 * Vehicle record identified only by number plate; CardId and VehicleId stay null.
 */
public DDDDatabaseFileStr(String numPlate, int vehicleHostCountryCode, String fileName, String extension, int OriginalFileSize, Calendar cardWasRead, Calendar firstEvent, Calendar lastEvent, Boolean treper, Boolean veh_trep, Boolean driv_trep, Boolean upload, byte[] ddd, byte[] gzipddd){//Fahrzeug
            NumberPlate = numPlate;
            VehicleHostCountryCode = vehicleHostCountryCode;
            FileType = "M";
            FileName = fileName;
            Extension = extension;
            this.OriginalFileSize = OriginalFileSize;
            CardWasRead = cardWasRead;
            UploadDdd = upload;
            if(cardWasRead == null){CardWasRead = CAccessories.CalendarNowUTC();}
            FirstEvent = firstEvent;
            if(firstEvent == null){FirstEvent = CAccessories.CalendarNowUTC();}
            LastEvent = lastEvent;
            if(lastEvent == null){LastEvent = CAccessories.CalendarNowUTC();}
            // The three Boolean flags are unboxed, so none of them may be null. Each sets its own
            // bit; for example, treper and driv_trep true with veh_trep false gives 0x04 | 0x10 =
            // 0x14.
            if(treper)Treps |= 0x04;
            if(veh_trep)Treps |= 0x08;
            if(driv_trep)Treps |= 0x10;
            this.ddd = new byte[ddd.length];
            System.arraycopy(ddd, 0, this.ddd, 0, ddd.length);
            this.gzipddd = new byte[gzipddd.length];
            System.arraycopy(gzipddd, 0, this.gzipddd, 0, gzipddd.length);
        }

    }
