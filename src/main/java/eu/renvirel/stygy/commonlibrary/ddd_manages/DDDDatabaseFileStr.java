/*
 * Holds one ddd file record: the card id, vehicle id, plate and driver names it belongs to, its
 * type, name and size, the raw and gzipped bytes, read and event times, an upload flag and a Treps
 * flag byte. Each constructor fills a different subset and leaves the rest at the field defaults.
 * Most constructors copy the byte arrays into fresh ones, so later changes by the caller do not
 * reach the record. ToString renders the identifying fields as tab-separated text.
 */
package eu.renvirel.stygy.commonlibrary.ddd_manages;

import eu.renvirel.stygy.commonlibrary.CAccessories;

import java.util.Calendar;

public class DDDDatabaseFileStr
{

    /**
     * Stays 0 unless set after construction, because no constructor assigns it.
     */
    public int Id = 0;
    public String CardId = null;
    public String VehicleId = null;
    public String NumberPlate = null;
    public String DriverFirstName = null;
    public String DriverSureName = null;
    public String FileType = "C"; // "C" OR "M"
    public String FileName = null;
    public String Extension = ".ddd";
    public int Generation = 1;
    public int Version = 1;
    /**
     * Some constructors take this from the caller and others from ddd.length; it stays 0 in the
     * card constructor that also takes Extension.
     */
    public int  OriginalFileSize = 0;
    public int NoUploadAttemp = 0;
    public byte[] ddd = null;
    public byte[] gzipddd = null;
    public Calendar CardWasRead = null;
    public Calendar FirstEvent = null;
    public Calendar LastEvent = null;
    public Boolean UploadDdd = true;
    /**
     * Flag byte holding 4 for simple timed speed, 8 for timed speed and 0x10 for card, summed only
     * in the first constructor. Each value is a separate bit, so all three together give 28, which
     * fits in the byte.
     */
    public byte Treps = 0;
    public String treps = null; 
    /**
     * Package-private, set only by the first constructor and not printed by ToString.
     */
    int VehicleHostCountryCode = 24;

    public DDDDatabaseFileStr() {
    }

    //m
        public DDDDatabaseFileStr( String NumberPlateSample, int CEH_HostCountryCodeNew,int generation, String FileName,String Extension, int OriginalFileSize, Calendar CardWasRead, Calendar FirstEvent, Calendar LastEvent, Boolean Active_simple_timed_speed, Boolean Active_timed_speed, Boolean Active_card, Boolean UploadDddNew, byte[] ddd, byte[] gzippedFile) {
    {
            this.NumberPlate = NumberPlateSample;
            this.VehicleHostCountryCode = CEH_HostCountryCodeNew;
            this.Generation = generation;
            this.FileType = "M";
            this.FileName = FileName;
            this.Extension = Extension;
            this.OriginalFileSize = OriginalFileSize;
            this.CardWasRead = CardWasRead;
            this.UploadDdd = UploadDddNew;
            // A null time becomes the current UTC time; FirstEvent and LastEvent below follow the
            // same rule.
            if (CardWasRead==null) this.CardWasRead = CAccessories.CalendarNowUTC();
            this.FirstEvent = FirstEvent;
            if (FirstEvent==null) this.FirstEvent = CAccessories.CalendarNowUTC();
            this.LastEvent =LastEvent;
            if (LastEvent==null) this.LastEvent = CAccessories.CalendarNowUTC();
            // Each flag adds a distinct bit to Treps, which starts at 0. For example, simple timed
            // speed and card on with timed speed off give 4 + 0x10 = 20.
            if (Active_simple_timed_speed)
                this.Treps += 4;
            if (Active_timed_speed)
                this.Treps += 8;
            if (Active_card)
                this.Treps += 0x10;

            // The arrays are copied rather than kept by reference, and a null ddd or gzippedFile
            // throws here when its length is read.
            this.ddd=new byte[ddd.length];
            System.arraycopy(ddd, 0, this.ddd, 0, ddd.length);
        this.gzipddd=new byte[gzippedFile.length];
        System.arraycopy(gzippedFile, 0, this.gzipddd, 0, gzippedFile.length);
}}

    // card file; the gzipped file is not stored here
    public DDDDatabaseFileStr(String CardIdNew, int generation, String FileName, String Extension, Boolean UploadDddNew, byte[] ddd, byte[] gzippedFile) {
            this.CardId = CardIdNew;
            this.Generation = generation;
            this.FileType = "C";
            this.FileName = FileName;
            this.Extension = Extension;
            this.UploadDdd = UploadDddNew;
            // These fields are still null at this point, so all three times are always set to now.
            if (this.CardWasRead==null) this.CardWasRead = CAccessories.CalendarNowUTC();
            if (this.FirstEvent==null) this.FirstEvent = CAccessories.CalendarNowUTC();
            if (this.LastEvent==null) this.LastEvent = CAccessories.CalendarNowUTC();
            this.Treps = 0;
            // ddd is kept by reference, so the caller's later changes to that array show through;
            // OriginalFileSize is left at 0.
            this.ddd = ddd;
    }

    /**
     * Card record without Extension, FirstEvent or LastEvent: Extension keeps .ddd and the event
     * times stay null, while a null CardWasRead becomes the current UTC time.
     */
    public DDDDatabaseFileStr(String CardIdNew, int generation, String DriverFirstNameNew, String DriverSureNameNew, String FileName, int OriginalFileSize, Calendar CardWasRead, Boolean UploadDddNew, byte[] ddd, byte[] gzippedFile) {
            this.CardId = CardIdNew;
            this.Generation = generation;
            this.DriverFirstName = DriverFirstNameNew;
            this.DriverSureName = DriverSureNameNew;
            this.FileType = "C";
            this.FileName = FileName;
            this.OriginalFileSize = OriginalFileSize;
            this.CardWasRead = CardWasRead;
            this.UploadDdd = UploadDddNew;
            if (CardWasRead==null) this.CardWasRead = CAccessories.CalendarNowUTC();
            this.ddd=new byte[ddd.length];
            System.arraycopy(ddd, 0, this.ddd, 0, ddd.length);
        this.gzipddd=new byte[gzippedFile.length];
        System.arraycopy(gzippedFile, 0, this.gzipddd, 0, gzippedFile.length);
    }

    /**
     * Full card record. NumberPlateNew must be non-null, and an empty string leaves NumberPlate
     * null instead of storing it.
     */
    public DDDDatabaseFileStr(String CardIdNew, int generation, String DriverFirstNameNew, String DriverSureNameNew, String NumberPlateNew, String FileName, String Extension, int OriginalFileSize, Calendar CardWasRead, Calendar FirstEvent, Calendar LastEvent, Boolean UploadDddNew, byte[] ddd, byte[] gzippedFile) {
            this.CardId = CardIdNew;
            this.DriverFirstName = DriverFirstNameNew;
            this.DriverSureName = DriverSureNameNew;
            this.Generation = generation;
            if (!NumberPlateNew.equals("")) this.NumberPlate = NumberPlateNew;
            this.FileType = "C";
            this.FileName = FileName;
            this.Extension = Extension;
            this.OriginalFileSize = OriginalFileSize;
            this.CardWasRead = CardWasRead;
            this.UploadDdd = UploadDddNew;
            if (CardWasRead==null) this.CardWasRead = CAccessories.CalendarNowUTC();
            this.FirstEvent = FirstEvent;
            if (FirstEvent==null) this.FirstEvent = CAccessories.CalendarNowUTC();
            this.LastEvent =LastEvent;
            if (LastEvent==null) this.LastEvent = CAccessories.CalendarNowUTC();
            this.Treps = 0;
            this.ddd=new byte[ddd.length];
            System.arraycopy(ddd, 0, this.ddd, 0, ddd.length);
        this.gzipddd=new byte[gzippedFile.length];
        System.arraycopy(gzippedFile, 0, this.gzipddd, 0, gzippedFile.length);
    }

    /**
     * Minimal record in which FileType stays the default C and UploadDdd stays true.
     * OriginalFileSize is taken from ddd.length, and CardWasRead is always the current UTC time.
     */
    public DDDDatabaseFileStr(String CardIdNew, int generation, String DriverFirstNameNew, String DriverSureNameNew, String FileName, byte[] ddd, byte[] gzippedFile) {
            this.CardId = CardIdNew;
            this.Generation = generation;
            this.DriverFirstName = DriverFirstNameNew;
            this.DriverSureName = DriverSureNameNew;
            this.FileName = FileName;
            this.ddd=new byte[ddd.length];
            System.arraycopy(ddd, 0, this.ddd, 0, ddd.length);
        this.gzipddd=new byte[gzippedFile.length];
        System.arraycopy(gzippedFile, 0, this.gzipddd, 0, gzippedFile.length);
            this.OriginalFileSize = ddd.length;
            this.CardWasRead = CAccessories.CalendarNowUTC();
    }

    /**
     * M-type record keyed by VehicleId and plate; Extension keeps .ddd and the event times stay
     * null.
     */
    public DDDDatabaseFileStr(String VehicleIdNew, String NumberPlateNew, int generation, String FileName, int OriginalFileSize, Calendar CardWasRead, Boolean UploadDddNew, byte[] ddd, byte[] gzippedFile) {
            this.VehicleId = VehicleIdNew;
            this.NumberPlate = NumberPlateNew;
            this.Generation = generation;
            this.FileType = "M";
            this.FileName = FileName;
            this.OriginalFileSize = OriginalFileSize;
            this.CardWasRead = CardWasRead;
            this.UploadDdd = UploadDddNew;
            if (CardWasRead==null) this.CardWasRead = CAccessories.CalendarNowUTC();
            this.ddd=new byte[ddd.length];
            System.arraycopy(ddd, 0, this.ddd, 0, ddd.length);
        this.gzipddd=new byte[gzippedFile.length];
        System.arraycopy(gzippedFile, 0, this.gzipddd, 0, gzippedFile.length);
    }

    // the name is stored both as driver surname and as number plate
    public DDDDatabaseFileStr(String CardIdNew, String NameNew, int generation, String FileName, byte[] ddd, byte[] gzippedFile) {
            this.CardId = CardIdNew;
            this.DriverSureName = NameNew;
            this.NumberPlate = NameNew;
            this.Generation = generation;
            this.FileName = FileName;
            this.FileType = "M";
            this.ddd=new byte[ddd.length];
            System.arraycopy(ddd, 0, this.ddd, 0, ddd.length);
            // The size comes from the byte count of ddd, so a 4096-byte array gives 4096.
            this.OriginalFileSize = ddd.length;
            this.ddd=new byte[ddd.length];
            System.arraycopy(ddd, 0, this.ddd, 0, ddd.length);
        this.gzipddd=new byte[gzippedFile.length];
        System.arraycopy(gzippedFile, 0, this.gzipddd, 0, gzippedFile.length);
            this.CardWasRead = CAccessories.CalendarNowUTC();
    }

    /**
     * Starts with Err1 (empty when null), a tab and the class label, then always Id. Every other
     * text field appears only when non-null, trimmed, and Generation and UploadDdd come last, with
     * UploadDdd written as 1 or 0. For Err1 null, Id 0 and CardId " 12 ", the text begins with a
     * tab, DDDDatabaseFileStr:, a tab, Id:0, a tab and CardId:12.
     */
    public String ToString(String Err1) {
        if (Err1 == null)
            Err1 = "";
        String errstr = "".concat(Err1).concat("\t")
                .concat("DDDDatabaseFileStr:").concat("\t");
        {
            if (1==1)
            {

                errstr =errstr.concat("Id").concat(":").concat(String.valueOf(this.Id));
                if (this.CardId != null)
                    errstr = errstr.concat("\t").concat("CardId").concat(":").concat(this.CardId.trim());
                if (this.VehicleId != null)
                    errstr = errstr.concat("\t").concat("VehicleId").concat(":").concat(this.VehicleId.trim());
                if (this.NumberPlate != null)
                    errstr = errstr.concat("\t").concat("NumberPlate").concat(":").concat(this.NumberPlate.trim());
                if (this.DriverFirstName != null)
                    errstr = errstr.concat("\t").concat("DriverFirstName").concat(":").concat(this.DriverFirstName.trim());
                if (this.DriverSureName != null)
                    errstr = errstr.concat("\t").concat("DriverSureName").concat(":").concat(this.DriverSureName.trim());
                if (this.FileType != null)
                    errstr = errstr.concat("\t").concat("FileType").concat(":").concat(this.FileType.trim());
                // FileName and the fields after it go on a second line after this break.
                errstr = errstr.concat("\n\r");
                if (this.FileName != null)
                    errstr = errstr.concat("\t").concat("FileName").concat(":").concat(this.FileName.trim());
                if (this.Extension != null)
                    errstr = errstr.concat("\t").concat("Extension").concat(":").concat(this.Extension.trim());
                errstr = errstr.concat("\t").concat("Generation").concat(":").concat(String.valueOf(this.Generation));
                errstr = errstr.concat("\t").concat("UploadDdd").concat(":").concat(String.valueOf(this.UploadDdd ? 1 : 0));
            }
            if (errstr != null)
                return errstr;
        }
        return "null";
    }
   
}
