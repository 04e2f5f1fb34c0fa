/*
 * Reads a raw DDD file with LDDDReader, passing the bytes of the asset EC_PK.bin, and turns the
 * result into public fields. For a 'C' file these are holder data and a time-ordered list of
 * LDriverEvent items; for an 'M' file they are vehicle identification data and per-block error
 * flags. Each read passes the shared one-element array dddfileDatas to the reader and then takes
 * FileType and all block data from its first slot, so every member works on the most recent read.
 * C processing extracts holder data first, then builds three event lists, merges them by time and
 * keeps only events at or after CollectFrom; with CollectFrom null the result is null.
 */
package Galsato;

import CalleTec.LGlobalData;

import android.content.res.AssetManager;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class LCreateDriverEventList {
    /**
     * Type letter of the last file read, copied from dddfileDatas[0]. 'C' and 'M' select the two
     * processing paths; other values leave every derived field untouched.
     */
    public char FileType;
    /**
     * One-slot array handed to LDDDReader.ReadDDDFile on every read. All members then take the
     * parsed result from index 0, so a later read replaces what an earlier one left there.
     */
    public LDDDReader.DDDfileData dddfileDatas[] = new LDDDReader.DDDfileData[1];
    /**
     * Lower time bound for events. OrderDynamicEvents and FilterDynamicEvents both return null
     * when it is null, so a C file yields events only when a constructor sets it.
     */
    private Calendar CollectFrom = null;
    /**
     * On the M path it is compared with IDs built from card records; on the C path
     * GetDriverBasicData replaces it with the card's own identification.
     */
    public String DriverId = "";
    public String DriverFirstName = "";
    public String DriverSureName = "";
    public Calendar DriverBirthday = null;
    public Calendar DriverCardValidityStop = null;
    public String DriverNativeLanguage = "";
    public Boolean IsDriverCard = false;
    /**
     * Set only by the M file constructor that takes a driver ID.
     */
    public Boolean WasDrivenDifferentVehicle = false;
    public String VehicleIdentificationNumber = "";
    public String NumberPlate = "";
    /**
     * Registration nation code from TREP01; stays 0 until an M file with that block has been read.
     */
    public int CountryCode = 0;
    /**
     * First and last daily activity times, in record order. Set only when the activity list has at
     * least two entries; otherwise both stay null.
     */
    public Calendar FirstEventTime = null;
    public Calendar LastEventTime = null;
    public Calendar LastDownloadTime = null;
    /**
     * Time-ordered LDriverEvent items. For a C file it holds the merged, filtered result of
     * CreateCViewStructure and is null when nothing falls at or after CollectFrom.
     */
    public ArrayList DynamicEvents = null;
    /**
     * Each flag turns true during createDriverEventList when the matching M file block carries a
     * non-empty error list. A missing block or a missing list leaves the flag false.
     */
    public Boolean TREP01Errors = false;
    public Boolean TREP03Errors = false;
    public Boolean TREP05Errors = false;
    public Boolean TREP02Errors = false;

    /**
     * Set by the single-argument constructor when the C data, its FIDitems array, or any FID
     * item's error list signals a problem.
     */
    public Boolean CFileError = false;
    public int NoTREP02Error = 0;
    private final ArrayList InsertedCard = null;
    /**
     * Filled by GetSpecialEventsInfo with one event per specific condition record, in record
     * order, and merged into DynamicEvents by AddSpecialEventsToDynamicEvents.
     */
    private ArrayList Specialevents = null;
    /**
     * Source of the EC_PK.bin asset; read_EC_PK_bin needs it set before any file is read.
     */
    private AssetManager assetManager = null;

    /**
     * Constructor of the class, using the global AssetManager
     */
    public LCreateDriverEventList() {
        // Leaves CollectFrom null and reads nothing. A file can be read later through
        // createDriverEventList or the Check members.
        assetManager = LGlobalData.assetManager;
    }

    /**
     * Constructor of the class, reads a C file and collects its events
     * of the last 3650 days
     * @param fileData DDD file
     */
    public LCreateDriverEventList(byte[] fileData) {
        // Every step runs inside one try, so a failure anywhere is logged and the fields keep the
        // values set so far.
        try {
            assetManager = LGlobalData.assetManager;
            // Events from 3650 days before the current time onward are kept. Unlike the
            // constructors that set CollectFrom to null, this one therefore produces DynamicEvents
            // for a C file.
            CollectFrom = LAccessories.DatesAddDay(LAccessories.CalendarNow(), -3650);
            // A null result from the asset read is passed on to the reader unchanged.
            byte[] EC_PK = read_EC_PK_bin();

            // A non-zero return marks a failed read. It is only logged, and the object keeps its
            // defaults.
            int DDDFileReadError = new LDDDReader().ReadDDDFile(fileData, EC_PK, dddfileDatas);
            if (DDDFileReadError != 0) {
                LAccessories.myLogError(group, "LCreateDriverEventList ReadDDDFile fault = " + String.valueOf(DDDFileReadError));
            } else {
                FileType = dddfileDatas[0].FileType;
                if (dddfileDatas[0].FileType == 'C') {
                    myLogAlways("C file");
                    // The view is built before the checks below. CreateCViewStructure catches its
                    // own exceptions, so a null CFileData there is only logged and is then
                    // reported through CFileError.
                    CreateCViewStructure(dddfileDatas[0].CFileData);
                    if (dddfileDatas[0].CFileData == null) {
                        CFileError = true;
                    } else if (dddfileDatas[0].CFileData.FIDitems == null) {
                        CFileError = true;
                    } else if (dddfileDatas[0].CFileData.FIDitems.length == 0) {
                        // An empty FIDitems array leaves CFileError false.
                        if (dddfileDatas[0].CFileData.FIDitems == null) {
                            CFileError = true;
                        }
                    } else {
                        // Stops at the first FID item whose error list is non-empty. A failing
                        // access, such as a null item, ends the scan without setting the flag.
                        for (int i = 0; i < dddfileDatas[0].CFileData.FIDitems.length; i++) {
                            try {
                                if (dddfileDatas[0].CFileData.FIDitems[i].Errors != null) {
                                    if (dddfileDatas[0].CFileData.FIDitems[i].Errors.size() > 0) {
                                        CFileError = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LAccessories.myLogError(group, "LCreateDriverEventList exception = " + e.getMessage());
        }
    }

    /**
     * Constructor of the class, using the global AssetManager
     * @param fileData DDD file
     * @param assetManager not used, the global AssetManager is taken
     */
    public LCreateDriverEventList(byte[] fileData, AssetManager assetManager) {
        myLogAlways("LCreateDriverEventList");
        this.assetManager = LGlobalData.assetManager;
        DriverId = "";
        // With CollectFrom null, a C file ends with DynamicEvents null while holder data is still
        // filled. M file fields are filled as usual.
        CollectFrom = null;
        createDriverEventList(fileData);
    }

    /**
     * Constructor of the class, including AssetManager, driver and collect date
     * @param fileData DDD file
     * @param newAssetManager AssetManager
     * @param newDriverID ID of the Driver
     * @param newCollectFrom events are collected from this time
     */
    public LCreateDriverEventList(byte[] fileData, AssetManager newAssetManager, String newDriverID, Calendar newCollectFrom) {
        // CollectFrom bounds the C events. DriverId is replaced by the card's own ID on the C path
        // whenever the card's identification data is present.
        this.assetManager = newAssetManager;
        this.DriverId = newDriverID;
        this.CollectFrom = newCollectFrom;
        createDriverEventList(fileData);
    }

    /**
     * Constructor of the class, reads the vehicle data of an M file
     * @param fileData M File
     * @param newDriverID ID of the Driver
     */
    public LCreateDriverEventList(byte[] fileData, String newDriverID) {
        assetManager = LGlobalData.assetManager;
        DriverId = newDriverID;
        CollectFrom = null;
        byte[] EC_PK = read_EC_PK_bin();
        int DDDFileReadError = new LDDDReader().ReadDDDFile(fileData, EC_PK, dddfileDatas);
        // A failed read returns early, leaving FileType and the vehicle fields at their defaults.
        if (DDDFileReadError != 0) return;
        FileType = dddfileDatas[0].FileType;
        if (dddfileDatas[0].FileType == 'M') {
            if (dddfileDatas[0].MfileData.TREP01 != null)
                CollectVehicleBasicDatasFromTrep1(dddfileDatas[0].MfileData.TREP01);
            // Runs after the TREP01 data is taken because it compares against the NumberPlate
            // field just filled. With no TREP01 block, NumberPlate stays empty and the result is
            // false.
            WasDrivenDifferentVehicle = wasDrivenDifferentVehicle(newDriverID, dddfileDatas[0].MfileData.TREP02, NumberPlate);
        }
    }

    /**
     * True if a C file has digital signature mistake
     * @param fileData File in RAW
     */
    public Boolean CheckDigitalSignature(byte[] fileData) {
        byte[] EC_PK = read_EC_PK_bin();
        int DDDFileReadError = new LDDDReader().ReadDDDFile(fileData, EC_PK, dddfileDatas);
        // A failed read reports no mistake (false), unlike the M checks below, which report true.
        if (DDDFileReadError != 0) return false;
        FileType = dddfileDatas[0].FileType;
        if (dddfileDatas[0].FileType == 'C') {
            return CDataHasDigitalSignatereMistake(dddfileDatas[0].CFileData);
        }
        return false;
    }

    /**
     * Reads an M file, always returns null
     * @param fileData File in RAW
     */
    public ArrayList CheckMDigitalSignature(byte[] fileData) {
        byte[] EC_PK = read_EC_PK_bin();
        int DDDFileReadError = new LDDDReader().ReadDDDFile(fileData, EC_PK, dddfileDatas);
        if (DDDFileReadError != 0) return null;
        // The read still refreshes dddfileDatas and FileType, which later calls to other members
        // see.
        FileType = dddfileDatas[0].FileType;
        return null;
    }

    /**
     * Returns false only if the file is an M file with a TREP01 block without errors
     * @return Boolean true if has signature error
     */
    public Boolean CheckMTrep01DigitalSignature(byte[] fileData) {
        byte[] EC_PK = read_EC_PK_bin();
        int DDDFileReadError = new LDDDReader().ReadDDDFile(fileData, EC_PK, dddfileDatas);
        // A read failure, a non-M file or a missing block all count as an error here.
        if (DDDFileReadError != 0) return true;
        FileType = dddfileDatas[0].FileType;
        if (dddfileDatas[0].FileType == 'M') {
            if (dddfileDatas[0] == null) return true;
            if (dddfileDatas[0].MfileData == null) return true;
            if (dddfileDatas[0].MfileData.TREP01 == null) return true;
            // Also fills VehicleIdentificationNumber, NumberPlate, CountryCode and
            // LastDownloadTime as a side effect, before the error list is examined.
            CollectVehicleBasicDatasFromTrep1(dddfileDatas[0].MfileData.TREP01);
            // A null error list counts as no error, the same as an empty one.
            if (dddfileDatas[0].MfileData.TREP01.Errors == null) return false;
            if (dddfileDatas[0].MfileData.TREP01.Errors.size() == 0) return false;
        }
        return true;
    }

    /**
     * Returns false only if the file is an M file with a TREP03 block without errors
     * @return Boolean true if has signature error
     */
    public Boolean CheckMTrep03DigitalSignature(byte[] fileData) {
        // Same rules as the TREP01 check, applied to TREP03 and without filling any vehicle
        // fields.
        byte[] EC_PK = read_EC_PK_bin();
        int DDDFileReadError = new LDDDReader().ReadDDDFile(fileData, EC_PK, dddfileDatas);
        if (DDDFileReadError != 0) return true;
        FileType = dddfileDatas[0].FileType;
        if (dddfileDatas[0].FileType == 'M') {
            if (dddfileDatas[0] == null) return true;
            if (dddfileDatas[0].MfileData == null) return true;
            if (dddfileDatas[0].MfileData.TREP03 == null) return true;
            if (dddfileDatas[0].MfileData.TREP03.Errors == null) return false;
            if (dddfileDatas[0].MfileData.TREP03.Errors.size() == 0) return false;
        }
        return true;
    }

    /**
     * Returns false only if the file is an M file with a TREP05 block without errors
     * @return Boolean true if has signature error
     */
    public Boolean CheckMTrep05DigitalSignature(byte[] fileData) {
        // Same rules as the TREP01 check, applied to the TREP05 block.
        byte[] EC_PK = read_EC_PK_bin();
        int DDDFileReadError = new LDDDReader().ReadDDDFile(fileData, EC_PK, dddfileDatas);
        if (DDDFileReadError != 0) return true;
        FileType = dddfileDatas[0].FileType;
        if (dddfileDatas[0].FileType == 'M') {
            if (dddfileDatas[0] == null) return true;
            if (dddfileDatas[0].MfileData == null) return true;
            if (dddfileDatas[0].MfileData.TREP05 == null) return true;
            if (dddfileDatas[0].MfileData.TREP05.Errors == null) return false;
            if (dddfileDatas[0].MfileData.TREP05.Errors.size() == 0) return false;
        }
        return true;
    }

    // True if the C data is missing or any FID item has an error list
    private Boolean CDataHasDigitalSignatereMistake(LDDDReader.CFileData CFileData) {
        // Missing C data counts as a mistake, but a missing or empty FIDitems array counts as
        // none.
        if (CFileData == null) return true;
        if (CFileData.FIDitems == null) return false;
        if (CFileData.FIDitems.length == 0) return false;
        for (int i = 0; i < CFileData.FIDitems.length; i++) {
            // Null items and items with null or empty error lists are skipped; the first non-empty
            // list ends the scan with true.
            if (CFileData.FIDitems[i] == null) continue;
            if (CFileData.FIDitems[i].Errors == null) continue;
            if (CFileData.FIDitems[i].Errors.size() == 0) continue;
            return true;
        }
        return false;
    }

    /**
     * Reads the file and builds the event list (C file) or the vehicle data and error flags (M file)
     * @param fileData File in RAW
     */
    public void createDriverEventList(byte[] fileData) {
        // The asset is read again on every call.
        byte[] EC_PK = read_EC_PK_bin();
        LDDDReader lddddd2csv = new LDDDReader();
        int DDDFileErr = lddddd2csv.ReadDDDFile(fileData, EC_PK, dddfileDatas, true);
        if (DDDFileErr == 0) {
            if (dddfileDatas == null) return;
            myLogAlways("filetype = " + dddfileDatas[0].FileType);
            FileType = dddfileDatas[0].FileType;
            // 'C' builds the event list; 'M' fills vehicle data and the error flags; any other
            // type only updates FileType.
            switch (dddfileDatas[0].FileType) {
                case 'C':
                    CreateCViewStructure(dddfileDatas[0].CFileData);
                    break;
                case 'M':
                    myLogAlways("M file " + DriverId);
                    // Vehicle data is copied only when the TREP01 block exists.
                    if (dddfileDatas[0].MfileData.TREP01 != null)
                        CollectVehicleBasicDatasFromTrep1(dddfileDatas[0].MfileData.TREP01);

                    if (dddfileDatas[0].MfileData.TREP02 != null)
                        try {
                            myLogAlways("ColllectDriverEventsFromTrep2");
                        } catch (Exception e) {
                            LAccessories.myLogError(group, "createDriverEventList Exception = " + e.getLocalizedMessage());
                        }
                    myLogAlways("Check trep01");
                    // Each block sets its flag once its error list has at least one entry. The
                    // loop body runs once per entry but only ever writes true.
                    if (dddfileDatas[0].MfileData.TREP01 != null) {
                        if (dddfileDatas[0].MfileData.TREP01.Errors != null) {
                            for (int i = 0; i < dddfileDatas[0].MfileData.TREP01.Errors.size(); i++) {
                                TREP01Errors = true;
                            }
                        }
                    }
                    myLogAlways("Check trep03");
                    if (dddfileDatas[0].MfileData.TREP03 != null) {
                        if (dddfileDatas[0].MfileData.TREP03.Errors != null) {
                            for (int i = 0; i < dddfileDatas[0].MfileData.TREP03.Errors.size(); i++) {
                                TREP03Errors = true;
                            }
                        }
                    }
                    myLogAlways("Check trep05");
                    if (dddfileDatas[0].MfileData.TREP05 != null) {
                        if (dddfileDatas[0].MfileData.TREP05.Errors != null) {
                            for (int i = 0; i < dddfileDatas[0].MfileData.TREP05.Errors.size(); i++) {
                                TREP05Errors = true;
                            }
                        }
                    }
                    myLogAlways("ready");
                    break;
                default:
                    break;
            }
        } else {
            // A failed read is logged only when debug is on, and no field changes.
            myLog("ddd false");
        }
    }

    /**
     * Inserts each special event into DynamicEvents one at a time, so the list stays time ordered.
     * A null or empty Specialevents leaves DynamicEvents untouched.
     */
    private void AddSpecialEventsToDynamicEvents() {
        if (Specialevents == null) return;
        if (Specialevents.size() == 0) return;
        for (int i = 0; i < Specialevents.size(); i++) {
            LDriverEvent Specialevent = (LDriverEvent) Specialevents.get(i);
            // AddLstInOrder may return a new list instead of the one passed in, so the result is
            // reassigned each time.
            DynamicEvents = AddLstInOrder(DynamicEvents, Specialevent);
        }
    }

    /**
     * A missing nested object or a null string throws inside the try, which is logged. Fields
     * assigned before the failure keep their new values.
     */
    private void CollectVehicleBasicDatasFromTrep1(LDDDReader.TREP01data readTrep1result) {
        if (readTrep1result == null) return;
        try {
            this.VehicleIdentificationNumber = TrimString(readTrep1result.VehicleIdentificationNumber);
            // The plate is normalized by TrimString, so later comparisons ignore spaces, hyphens,
            // dots, slashes and letter case.
            this.NumberPlate = TrimString(readTrep1result.VehicleRegistrationIdentification.vehicleRegistrationNumber.vehicleRegNumber);
            this.CountryCode = readTrep1result.VehicleRegistrationIdentification.vehicleRegistrationNation;
            this.LastDownloadTime = readTrep1result.VuDownloadActivityData.downloadingTime;
        } catch (Exception e) {
            LAccessories.myLogError(group, "CollectVehicleBasicDatasFromTrep1 exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * Rebuilds DynamicEvents from the card insertion records of each block. For each record it
     * takes the activity changes of the same slot that fall between the card's insertion and
     * withdrawal times, and inserts them by time.
     */
    private void ColllectDriverEventsFromTrep2(String DriverID, LDDDReader.TREP02data[] TREP02data) {
        if (TREP02data == null) return;
        try {
            if (TREP02data.length == 0) return;
            // Any list from earlier calls is replaced here, once at least one block is present.
            DynamicEvents = new ArrayList();
            for (int TreadBlockIndex = 0; TreadBlockIndex < TREP02data.length; TreadBlockIndex++) {
                if (TREP02data[TreadBlockIndex].VuCardIWData == null) continue;
                if (TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords == null) continue;
                for (int ii = 0; ii < TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords.length; ii++) {
                    String SearchDriverString = "";
                    // Card type 1 uses the trimmed driver identification. Any other type uses the
                    // owner identification followed by the consecutive index as a number:
                    // subtracting 0x30 turns an ASCII digit into its value, so "ABC" with index
                    // '2' gives "ABC2".
                    if (TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].fullCardNumber.cardType == 1) {
                        SearchDriverString = TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].fullCardNumber.cardNumber.driverIdentification.trim();
                    } else {
                        SearchDriverString = TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].fullCardNumber.cardNumber.ownerIdentification.trim();
                        SearchDriverString = SearchDriverString.concat(Integer.toString((TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].fullCardNumber.cardNumber.cardConsecutiveIndex - 0x30)));
                    }
                    int slot_number = TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].cardSlotNumber;
                    // Cloned copies are used for the interval test. A null time throws here and
                    // ends the whole collection through the catch below.
                    Calendar INtime = (Calendar) TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].cardInsertionTime.clone();
                    Calendar OUTtime = (Calendar) TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].cardWithdrawalTime.clone();
                    // Records with a negative slot number are skipped.
                    if (slot_number > -1) {
                        if (TREP02data[TreadBlockIndex].VuActivityDailyData == null) continue;
                        if (TREP02data[TreadBlockIndex].VuActivityDailyData.ActivityChangeInfos == null)
                            continue;
                        for (int iii = 0; iii < TREP02data[TreadBlockIndex].VuActivityDailyData.ActivityChangeInfos.length; iii++) {
                            // An activity change belongs to this record when its s value equals
                            // the record's slot number.
                            if (TREP02data[TreadBlockIndex].VuActivityDailyData.ActivityChangeInfos[iii].s == slot_number) {
                                LDriverEvent EventData = GetLst03TypeEvent(TREP02data[TreadBlockIndex].VuActivityDailyData.ActivityChangeInfos[iii], INtime, OUTtime);
                                if (EventData != null) EventData.DriverId = SearchDriverString;
                                if (EventData != null) EventData.Numberplate = NumberPlate;
                                if (DynamicEvents == null) {
                                    DynamicEvents = new ArrayList();
                                }
                                // Null events, meaning those outside the insertion interval, are
                                // dropped. Each kept event carries the card ID and this object's
                                // NumberPlate.
                                if(EventData != null)
                                    DynamicEvents = AddLstInOrder(DynamicEvents, EventData);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LAccessories.myLogError(group, "ColllectDriverEventsFromTrep2 " + e.getMessage());
        }
    }


    /**
     * Returns true as soon as one record of DriverID shows a previous vehicle plate that differs,
     * after TrimString, from NumberPlate. Returns false on an empty ID, no blocks or an empty
     * plate.
     */
    private Boolean wasDrivenDifferentVehicle(String DriverID, LDDDReader.TREP02data[] TREP02data, String NumberPlate) {
        // Blank IDs are rejected after trimming, but the match below compares DriverID exactly, so
        // surrounding spaces prevent a match.
        if (DriverID.trim().isEmpty()) return false;
        if (TREP02data == null) return false;
        if (TREP02data.length == 0) return false;
        if (NumberPlate.equals("")) return false;
        for (int TreadBlockIndex = 0; TreadBlockIndex < TREP02data.length; TreadBlockIndex++) {
            if (TREP02data[TreadBlockIndex].VuCardIWData == null) continue;
            if (TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords == null) continue;

            for (int ii = 0; ii < TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords.length; ii++) {
                String SearchDriverString = "";
                if (TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].fullCardNumber.cardType == 1) {
                    SearchDriverString = TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].fullCardNumber.cardNumber.driverIdentification.trim();
                } else {
                    SearchDriverString = TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].fullCardNumber.cardNumber.ownerIdentification.trim();
                    SearchDriverString = SearchDriverString.concat(Integer.toString((TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].fullCardNumber.cardNumber.cardConsecutiveIndex - 0x30)));
                }
                if (SearchDriverString.equals(DriverID)) {
                    // The stored plate is normalized with TrimString while the NumberPlate
                    // argument is compared as given; the field passed by the constructor is
                    // already normalized.
                    if (NumberPlate.equals(TrimString(TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].previousVehicleInfo.VehicleRegistrationIdentification.vehicleRegistrationNumber.vehicleRegNumber)) == false) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Turns each card record of every block into events inserted by time into DynamicEvents: up to
     * three withdrawal-related events and always one insertion event. The NumberPlate argument is
     * used both for the plate comparison and as the plate of the insertion and removal events.
     */
    private void GetInsertedCardData(String DriverID, LDDDReader.TREP02data[] TREP02data, String NumberPlate, int slot) {
        DriverID = DriverID.trim();
        if (TREP02data == null) return;
        if (TREP02data.length == 0) return;
        for (int TreadBlockIndex = 0; TreadBlockIndex < TREP02data.length; TreadBlockIndex++) {
            if (TREP02data[TreadBlockIndex].VuCardIWData == null) continue;
            if (TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords == null) continue;
            for (int ii = 0; ii < TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords.length; ii++) {
                String SearchDriverString = "";
                if (TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].fullCardNumber.cardType == 1) {
                    SearchDriverString = TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].fullCardNumber.cardNumber.driverIdentification.trim();
                } else {
                    SearchDriverString = TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].fullCardNumber.cardNumber.ownerIdentification.trim();
                    SearchDriverString = SearchDriverString.concat(Integer.toString((TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].fullCardNumber.cardNumber.cardConsecutiveIndex - 0x30)));
                }
                LDriverEvent INCardRemove = new LDriverEvent();
                // 1. Unannounced card insertion while the previous card withdrawal was not performed correctly
                if (TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].manualInputFlag == 1) {
                    // The rest event is timed at the previous vehicle's withdrawal. A null time
                    // makes AddLstInOrder drop it.
                    INCardRemove.time = TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].previousVehicleInfo.cardWithdrawalTime;
                    INCardRemove.card_statement = LDriverEvent.LCardStatementType.NotInserted;
                    INCardRemove.staff = LDriverEvent.StaffType.Crew;
                    INCardRemove.typeofworking = LDriverEvent.Typeofworking.DRIVER;
                    INCardRemove.type = LDriverEvent.LDriverEventType.Rest;
                    INCardRemove.DriverId = SearchDriverString;
                    DynamicEvents = AddLstInOrder(DynamicEvents, INCardRemove);
                }
                // 2. Unannounced card insertion while previous driving has been performed with another vehicle first
                if (NumberPlate.equals(TrimString(TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].previousVehicleInfo.VehicleRegistrationIdentification.vehicleRegistrationNumber.vehicleRegNumber)) == false) {
                    INCardRemove = new LDriverEvent();
                    INCardRemove.time = TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].previousVehicleInfo.cardWithdrawalTime;
                    INCardRemove.type = LDriverEvent.LDriverEventType.PreviousDrivingWasInDifferentLorry;
                    INCardRemove.card_statement = LDriverEvent.LCardStatementType.NotInserted;
                    INCardRemove.staff = LDriverEvent.StaffType.Single;
                    INCardRemove.typeofworking = LDriverEvent.Typeofworking.DRIVER;
                    INCardRemove.DriverId = SearchDriverString;
                    INCardRemove.Numberplate = TrimString(TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].previousVehicleInfo.VehicleRegistrationIdentification.vehicleRegistrationNumber.vehicleRegNumber);
                    DynamicEvents = AddLstInOrder(DynamicEvents, INCardRemove);
                }
                // Only withdrawals strictly before the current UTC time produce a removal event,
                // so a record whose withdrawal lies in the future adds none.
                if (TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].cardWithdrawalTime != null && TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].cardWithdrawalTime.before(LAccessories.CalendarNowUTC())) {
                    INCardRemove = new LDriverEvent();
                    INCardRemove.time = TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].cardWithdrawalTime;
                    INCardRemove.card_statement = LDriverEvent.LCardStatementType.NotInserted;
                    INCardRemove.staff = LDriverEvent.StaffType.Single;
                    INCardRemove.typeofworking = LDriverEvent.Typeofworking.DRIVER;
                    INCardRemove.type = LDriverEvent.LDriverEventType.CardRemoving;
                    INCardRemove.Numberplate = NumberPlate;
                    INCardRemove.DriverId = SearchDriverString;
                    INCardRemove.Odometer = TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].vehicleOdometerValueAtWithdrawal;
                    INCardRemove.slot_number = TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].cardSlotNumber;
                    DynamicEvents = AddLstInOrder(DynamicEvents, INCardRemove);
                }
                // The insertion event is added for every record, with no staff or working type
                // set.
                INCardRemove = new LDriverEvent();
                INCardRemove.time = TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].cardInsertionTime;
                INCardRemove.card_statement = LDriverEvent.LCardStatementType.Inserted;
                INCardRemove.staff = LDriverEvent.StaffType.Null;
                INCardRemove.typeofworking = LDriverEvent.Typeofworking.NULL;
                INCardRemove.type = LDriverEvent.LDriverEventType.CardInsertation;
                INCardRemove.Numberplate = NumberPlate;
                INCardRemove.Odometer = TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].vehicleOdometerValueAtInsertion;
                INCardRemove.slot_number = TREP02data[TreadBlockIndex].VuCardIWData.VuCardIWRecords[ii].cardSlotNumber;
                INCardRemove.DriverId = SearchDriverString;
                DynamicEvents = AddLstInOrder(DynamicEvents, INCardRemove);
            }
        }
    }

    /**
     * Keeps the list ordered by time. An item not earlier than the last element is appended to the
     * given list itself. Otherwise a new list is built with the item placed before the first
     * strictly later element, so equal times keep the new item after existing ones. Example: times
     * 10, 20, 30 with item 15 give 10, 15, 20, 30.
     */
    private ArrayList AddLstInOrder(ArrayList lst, LDriverEvent item) {
        // Items without a time are dropped, and the list comes back unchanged, possibly null.
        if (item.time == null) return lst;
        ArrayList Newlst = new ArrayList();
        if (lst == null) {
            Newlst.add(item);
            return Newlst;
        }
        if (lst.size() == 0) {
            Newlst.add(item);
            return Newlst;
        }
        // An item equal to or later than the tail can simply be appended without breaking the
        // order.
        if (((LDriverEvent) lst.get(lst.size() - 1)).time.equals(item.time) || ((LDriverEvent) lst.get(lst.size() - 1)).time.before(item.time)) {
            lst.add(item);
            return lst;
        }
        // The flag makes sure the item is inserted only once, even though many elements may be
        // later than it.
        Boolean flaged = false;
        for (int ii = 0; ii < lst.size(); ii++) {
            LDriverEvent LDE = (LDriverEvent) lst.get(ii);
            if (LDE.time.after(item.time)) {
                if (!flaged) {
                    Newlst.add(item);
                    flaged = true;
                }
            }
            Newlst.add(LDE);
        }
        return Newlst;
    }

    /**
     * Replaces Specialevents with one event per specific condition record across all blocks, in
     * record order and without sorting. Null input or no blocks leave the previous list in place.
     */
    private void GetSpecialEventsInfo(LDDDReader.TREP02data[] TREP02data) {
        if (TREP02data == null) return;
        if (TREP02data.length == 0) return;
        Specialevents = null;
        for (int TreadBlockIndex = 0; TreadBlockIndex < TREP02data.length; TreadBlockIndex++) {
            if (TREP02data[TreadBlockIndex].VuSpecificConditionData == null) continue;
            if (TREP02data[TreadBlockIndex].VuSpecificConditionData.SpecificConditionRecords == null)
                continue;
            for (int ii = 0; ii < TREP02data[TreadBlockIndex].VuSpecificConditionData.SpecificConditionRecords.length; ii++) {

                LDriverEvent EventData = new LDriverEvent();
                EventData.time = TREP02data[TreadBlockIndex].VuSpecificConditionData.SpecificConditionRecords[ii].EntryTime;
                // The record's condition byte is mapped by GetSpecialCondtionType; unknown values
                // give type Null.
                EventData.type = GetSpecialCondtionType(TREP02data[TreadBlockIndex].VuSpecificConditionData.SpecificConditionRecords[ii].SpecificConditionType);
                EventData.typeofworking = LDriverEvent.Typeofworking.NULL;
                EventData.staff = LDriverEvent.StaffType.Null;
                EventData.card_statement = LDriverEvent.LCardStatementType.Null;
                EventData.slot_number = 0;
                if (Specialevents == null) Specialevents = new ArrayList();
                Specialevents.add(EventData);
            }
        }
    }

    // Builds an event from an activity change that lies inside the card insertion interval
    private LDriverEvent GetLst03TypeEvent(LDDDReader.ActivityChangeInfo TREP02data, Calendar INtime, Calendar OUTTime) {
        // The interval is closed, so changes exactly at INtime or OUTTime are kept. Calendar.after
        // returns false for a null argument, so a null OUTTime leaves the end open. Example: IN
        // 08:00 and OUT 16:00 reject 07:59 and 16:01 and keep 12:00.
        if (TREP02data.CalculatedTime.before(INtime)) return null;
        if (TREP02data.CalculatedTime.after(OUTTime)) {
            if (OUTTime != null) return null;
        }
        if (TREP02data == null) return null;
        LDriverEvent EventData = new LDriverEvent();
        EventData.time = TREP02data.CalculatedTime;
        EventData.type = GetTypeOfEvent(TREP02data.a);
        EventData.card_statement = GetTypeOfCardPosition(TREP02data.p);
        EventData.staff = GetTypeOfStaff(TREP02data.c);
        // The s value sets the working type. A co-driver gets slot 1 and everyone else slot 0,
        // whatever the record's slot was.
        EventData.typeofworking = GetTypeOfWorking(TREP02data.s);
        EventData.slot_number = 0;
        if (EventData.typeofworking.equals(LDriverEvent.Typeofworking.CODRIVER)) {
            EventData.slot_number = 1;
        }
        return EventData;
    }

    private Boolean WasInserted(Calendar time) {
        if (InsertedCard == null) return false;
        if (InsertedCard.size() == 0) return false;
        Boolean Inserted = false;
        String TimeStr;
        for (int ii = 0; ii < InsertedCard.size(); ii++) {
            TimeStr = DatetoyyyyMMddHHmmss(time);
            LDriverEvent ActTime = (LDriverEvent) InsertedCard.get(ii);
            TimeStr = DatetoyyyyMMddHHmmss(ActTime.time);
            if (ActTime.time.after(time)) return Inserted;
            if (ActTime.time.equals(time)) return Inserted;
            Inserted = ActTime.card_statement.equals(Inserted);
        }
        return false;
    }

    /**
     * Codes 1, 2 and 3 map to out-of-scope begin, out-of-scope end and ferry; every other value
     * gives Null.
     */
    private LDriverEvent.LDriverEventType GetSpecialCondtionType(byte GetSpecialCondtionType) {
        switch (GetSpecialCondtionType) {
            case 1:
                return LDriverEvent.LDriverEventType.OutOfScopeBegin;
            case 2:
                return LDriverEvent.LDriverEventType.OutOfScopeEnd;
            case 3:
                return LDriverEvent.LDriverEventType.Ferry;
            default:
                return LDriverEvent.LDriverEventType.Null;
        }
    }

    /**
     * Activity codes 0 to 3 give rest, availability, working and driving; other values give Null.
     */
    private LDriverEvent.LDriverEventType GetTypeOfEvent(byte TypeOfEvent) {
        switch (TypeOfEvent) {
            case 0:
                return LDriverEvent.LDriverEventType.Rest;
            case 1:
                return LDriverEvent.LDriverEventType.Availability;
            case 2:
                return LDriverEvent.LDriverEventType.Working;
            case 3:
                return LDriverEvent.LDriverEventType.Driving;
            default:
                return LDriverEvent.LDriverEventType.Null;
        }
    }

    /**
     * 0 means inserted, 1 not inserted, anything else Null.
     */
    private LDriverEvent.LCardStatementType GetTypeOfCardPosition(byte TypeOfEvent) {
        switch (TypeOfEvent) {
            case 0:
                return LDriverEvent.LCardStatementType.Inserted;
            case 1:
                return LDriverEvent.LCardStatementType.NotInserted;
            default:
                return LDriverEvent.LCardStatementType.Null;
        }
    }

    /**
     * 0 maps to Single, 1 to Crew, other values to Null.
     */
    private LDriverEvent.StaffType GetTypeOfStaff(byte TypeOfEvent) {
        switch (TypeOfEvent) {
            case 0:
                return LDriverEvent.StaffType.Single;
            case 1:
                return LDriverEvent.StaffType.Crew;
            default:
                return LDriverEvent.StaffType.Null;
        }
    }

    /**
     * 0 maps to DRIVER, 1 to CODRIVER, other values to NULL.
     */
    private LDriverEvent.Typeofworking GetTypeOfWorking(byte TypeOfEvent) {
        switch (TypeOfEvent) {
            case 0:
                return LDriverEvent.Typeofworking.DRIVER;
            case 1:
                return LDriverEvent.Typeofworking.CODRIVER;
            default:
                return LDriverEvent.Typeofworking.NULL;
        }
    }

    /**
     * Merges two time-ordered lists into a new one, keeping only events at or after CollectFrom. A
     * null CollectFrom gives null. If either list is null or empty, the other is returned as it
     * is, without the CollectFrom test. Example: lst1 10, 30 and lst2 20 give 10, 20, 30.
     */
    private ArrayList OrderDynamicEvents(ArrayList lst1, ArrayList lst2) {
        if (CollectFrom == null) return null;
        if (lst1 == null) return lst2;
        if (lst1.size() == 0) return lst2;
        if (lst2 == null) return lst1;
        if (lst2.size() == 0) return lst1;
        ArrayList itemlist = new ArrayList();
        int iii = 0;
        int ii = 0;

        LDriverEvent lst1Ev = (LDriverEvent) lst1.get(iii);
        LDriverEvent lst2Ev = (LDriverEvent) lst2.get(ii);

        // Merges both time ordered lists, keeping events from CollectFrom on
        while (iii < lst1.size() || ii < lst2.size()) {
            // Takes from lst1 while its head is strictly earlier, or once lst2 is used up. After
            // that, lst2Ev keeps its last value and this second clause alone decides.
            if ((iii < lst1.size() && lst1Ev.time.before(lst2Ev.time))
                    ||
                    (ii >= lst2.size() && iii < lst1.size())
                    ) {
                // Events before CollectFrom are skipped but still advance the index.
                if (CollectFrom.before(lst1Ev.time) || CollectFrom.equals(lst1Ev.time)) {
                    itemlist = adddriverEvent(itemlist, lst1Ev);
                }
                iii++;
                if (iii < lst1.size()) lst1Ev = (LDriverEvent) lst1.get(iii);
            }
            // Takes from lst2 when its head is earlier or equal, or once lst1 is used up. Equal
            // times therefore put the lst2 event ahead of the lst1 event.
            if ((ii < lst2.size() && lst2Ev.time.before(lst1Ev.time)
            ) || (ii < lst2.size() && lst2Ev.time.equals(lst1Ev.time))
                    || (iii >= lst1.size() && ii < lst2.size())) {
                if (CollectFrom.before(lst2Ev.time) || CollectFrom.equals(lst2Ev.time)) {
                    itemlist = adddriverEvent(itemlist, lst2Ev);
                }
                ii++;
                if (ii < lst2.size()) lst2Ev = (LDriverEvent) lst2.get(ii);
            }
        }
        // An empty result becomes null, so callers must expect null even when both inputs held
        // events.
        if (itemlist.size() == 0) return null;
        return itemlist;
    }

    /**
     * Removes spaces, hyphens, dots and slashes and upper-cases the rest, e.g. "ab-12 c" becomes
     * "AB12C". A null string throws NullPointerException.
     */
    private String TrimString(String converString) {
        converString = converString.replace(" ", "");
        converString = converString.replace("-", "");
        converString = converString.replace(".", "");
        converString = converString.replace("/", "");
        return converString.toUpperCase();
    }

    /**
     * Formats as yyyy.MM.dd HH:mm:ss in UTC; null gives an empty string.
     */
    private String DatetoyyyyMMddHHmmss(Calendar datetime) {
        if (datetime == null) return "";
        // This changes the zone of the caller's Calendar object itself. The instant stays the
        // same, but later field reads on that object return UTC values.
        datetime.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat humdateformat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
        humdateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return humdateformat.format(datetime.getTime());
    }

    /**
     * Builds DynamicEvents for a C file: holder data first, then three lists merged into
     * DynamicEvents, filtered by CollectFrom, with a trailing card removal dropped. Any exception
     * is logged, and DynamicEvents keeps whatever was last assigned.
     */
    private void CreateCViewStructure(LDDDReader.CFileData CfileData) {
        try {
            // An empty start list makes the first OrderDynamicEvents call return the vehicle list
            // as it is.
            if (DynamicEvents == null) {
                DynamicEvents = new ArrayList();
            }

            // Must run first, because it sets DriverId, which the list builders below copy into
            // every event.
            GetDriverBasicData(CfileData);

            ArrayList lst = GetVehicleUsed(CfileData);

            ArrayList lst2 = GetSpecificCondition(CfileData);

            // First and last times come from the activity list in record order, before merging and
            // filtering.
            ArrayList lst3 = GetDriverActivityData(CfileData);
            if (lst3 != null) {
                if (lst3.size() > 1) {
                    LDriverEvent ld1 = (LDriverEvent) lst3.get(0);
                    FirstEventTime = ld1.time;
                    ld1 = (LDriverEvent) lst3.get(lst3.size() - 1);
                    LastEventTime = ld1.time;
                }
            }
            // Merging pairwise keeps the order, and each step also drops events before
            // CollectFrom. A null CollectFrom turns the result null at the first step.
            DynamicEvents = OrderDynamicEvents(DynamicEvents, lst);
            DynamicEvents = OrderDynamicEvents(DynamicEvents, lst2);
            DynamicEvents = OrderDynamicEvents(DynamicEvents, lst3);

            // Runs the CollectFrom filter over the whole list, which also covers lists that
            // OrderDynamicEvents passed through unfiltered.
            DynamicEvents = FilterDynamicEvents(CollectFrom, DynamicEvents);

            if (DynamicEvents != null){
                if(DynamicEvents.size() > 0) {
                    LDriverEvent LastEvent = (LDriverEvent) DynamicEvents.get(DynamicEvents.size() - 1);
                    if(LastEvent != null){
                        if(LastEvent.type != null){
                            // A CardRemoving event at the very end is removed, so the list ends on
                            // the last activity or insertion.
                            if(LastEvent.type.equals(LDriverEvent.LDriverEventType.CardRemoving)){
                                DynamicEvents.remove(DynamicEvents.size() - 1);
                                if (DynamicEvents.size() > 0)
                                    myLog("Last LDriverEvent = ", ((LDriverEvent) DynamicEvents.get(DynamicEvents.size() - 1)).type.name());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LAccessories.myLogError(group, "CreateCViewStructure Exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * Copies events at or after CollectFrom2 into a new list, keeping their order. A null bound or
     * no match gives null; a null list throws, and the caller's catch logs it.
     */
    private ArrayList FilterDynamicEvents(Calendar CollectFrom2, ArrayList DynamicEvents2) {
        if (CollectFrom2 == null) return null;
        ArrayList ColllectInterval = new ArrayList();
        for (int i2 = 0; i2 < DynamicEvents2.size(); i2++) {
            LDriverEvent ev = (LDriverEvent) DynamicEvents2.get(i2);
            if (ev.time.after(CollectFrom2) || ev.time.equals(CollectFrom2)) {
                ColllectInterval.add(ev);
            }
        }
        if (ColllectInterval.size() == 0) return null;
        return ColllectInterval;
    }

    /**
     * Copies card and holder details into the public fields. A missing nested object or a null
     * name throws, and the exception reaches the caller's catch.
     */
    private void GetDriverBasicData(LDDDReader.CFileData cFileData) {
        if (cFileData == null) return;
        if (cFileData.DT_Tachograph == null) return;
        // DriverId is overwritten here with the card's own ID, replacing any ID passed to a
        // constructor.
        DriverId = cFileData.DT_Tachograph.EF_Identification.CardIdentification.CardNumber.driverIdentification.trim();
        IsDriverCard = cFileData.DT_Tachograph.EF_Identification.CardIdentification.CardNumber.IsDriverCard;
        DriverFirstName = TrimString(cFileData.DT_Tachograph.EF_Identification.DriverCardHolderIdentification.cardHolderName.holderFirstName.name);
        DriverSureName = TrimString(cFileData.DT_Tachograph.EF_Identification.DriverCardHolderIdentification.cardHolderName.holderSureName.name);
        DriverBirthday = cFileData.DT_Tachograph.EF_Identification.DriverCardHolderIdentification.cardHolderBirthDate;
        DriverCardValidityStop = cFileData.DT_Tachograph.EF_Identification.CardIdentification.cardExpiryDate;
        DriverNativeLanguage = TrimString(cFileData.DT_Tachograph.EF_Identification.DriverCardHolderIdentification.cardHolderPreferredLanguage);
    }

    /**
     * Turns each vehicle record into a CardInsertation event at first use with the start odometer.
     * When last use lies before the current UTC time, it also adds a CardRemoving event at last
     * use with the end odometer. Events are appended in record order, at most two per record.
     */
    private ArrayList GetVehicleUsed(LDDDReader.CFileData cFileData) {
        if (cFileData.DT_Tachograph == null) return null;
        if (cFileData.DT_Tachograph.EF_Vehicle_Used == null) return null;
        if (cFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed == null) return null;
        if (cFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords == null)
            return null;
        if (cFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords.length == 0)
            return null;

        try {
            ArrayList DriverActivity = new ArrayList();
            for (int i4 = 0; i4 < cFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords.length; i4++) {
                // The plate is normalized by TrimString, so it compares equal to plates normalized
                // elsewhere in this class.
                String vihicleRegisterNumber = TrimString(cFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i4].vehicleRegistration.vehicleRegistrationNumber.vehicleRegNumber);
                byte vehicleRegisterNation = cFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i4].vehicleRegistration.vehicleRegistrationNation;
                int Ondometer = cFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i4].vehicleOdometerBegin;
                LDriverEvent vl = new LDriverEvent(DriverId, vihicleRegisterNumber, vehicleRegisterNation, Ondometer,
                        cFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i4].vehicleFirstUse, LDriverEvent.LDriverEventType.Null, 0, LDriverEvent.LCardStatementType.Inserted, LDriverEvent.StaffType.Null);
                if (vl.card_statement.equals(LDriverEvent.LCardStatementType.Inserted))
                    vl.type = LDriverEvent.LDriverEventType.CardInsertation;
                else if (vl.card_statement.equals(LDriverEvent.LCardStatementType.NotInserted))
                    vl.type = LDriverEvent.LDriverEventType.CardRemoving;
                DriverActivity.add(vl);
                // A last-use time at or after now adds no removal event, so a vehicle still in use
                // ends on its insertion.
                if (cFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i4].vehicleLastUse.before(LAccessories.calendarnowUTC())) {
                    Ondometer = cFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i4].vehicleOdometerEnd;
                    vl = new LDriverEvent(DriverId, vihicleRegisterNumber, vehicleRegisterNation, Ondometer,
                            cFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i4].vehicleLastUse,
                            LDriverEvent.LDriverEventType.Null, 0, LDriverEvent.LCardStatementType.NotInserted, LDriverEvent.StaffType.Null);
                    if (!vl.Numberplate.equals("")) {
                        String vl_plate = vl.Numberplate;
                    }
                    if (vl.card_statement.equals(LDriverEvent.LCardStatementType.Inserted))
                        vl.type = LDriverEvent.LDriverEventType.CardInsertation;
                    else if (vl.card_statement.equals(LDriverEvent.LCardStatementType.NotInserted))
                        vl.type = LDriverEvent.LDriverEventType.CardRemoving;
                    DriverActivity.add(vl);
                }
            }
            if (DriverActivity.size() == 0) return null;
            if (DriverActivity.size() == 0) return null;
            return DriverActivity;
        } catch (Exception e) {
            LAccessories.myLogError(group, "GetVehicleUsed Exception = " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Builds one event per activity change across all daily records, in record order. Any null in
     * the nested path throws, and the method returns null, discarding events already built.
     */
    private ArrayList GetDriverActivityData(LDDDReader.CFileData cFileData) {
        try {
            ArrayList DriverActivity = new ArrayList();
            for (int i5 = 0; i5 < cFileData.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords.length; i5++) {
                if (cFileData.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i5].ActivityChangeInfos == null)
                    continue;

                for (int j = 0; j < cFileData.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i5].ActivityChangeInfos.length; j++) {
                    // The slot byte is read as unsigned, so 0xFF becomes 255 rather than -1.
                    LDriverEvent actevent = new LDriverEvent(DriverId,
                            cFileData.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i5].ActivityChangeInfos[j].CalculatedTime,
                            GetTypeOfEvent(cFileData.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i5].ActivityChangeInfos[j].a),
                            byteToUnsignedInt(cFileData.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i5].ActivityChangeInfos[j].s),
                            GetTypeOfCardPosition(cFileData.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i5].ActivityChangeInfos[j].p),
                            GetTypeOfStaff(cFileData.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i5].ActivityChangeInfos[j].c));
                    DriverActivity.add(actevent);
                }
            }
            // No events gives null, not an empty list.
            if (DriverActivity.size() == 0) return null;
            return DriverActivity;
        } catch (Exception e) {
            LAccessories.myLogError(group, "GetDriverActivityData Exception = " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Builds one event per specific condition record, kept ordered by time through adddriverEvent;
     * no records give null.
     */
    private ArrayList GetSpecificCondition(LDDDReader.CFileData cFileData) {
        if (cFileData == null) return null;
        if (cFileData.DT_Tachograph == null) return null;
        if (cFileData.DT_Tachograph.EF_Specific_Conditions == null) return null;
        if (cFileData.DT_Tachograph.EF_Specific_Conditions.SpecificConditionRecords == null)
            return null;
        if (cFileData.DT_Tachograph.EF_Specific_Conditions.SpecificConditionRecords.length == 0)
            return null;
        try {
            ArrayList SpecialEvents = new ArrayList();
            for (int i3 = 0; i3 < cFileData.DT_Tachograph.EF_Specific_Conditions.SpecificConditionRecords.length; i3++) {
                LDriverEvent sevent = new LDriverEvent(DriverId, cFileData.DT_Tachograph.EF_Specific_Conditions.SpecificConditionRecords[i3].EntryTime,
                        GetSpecialCondtionType(cFileData.DT_Tachograph.EF_Specific_Conditions.SpecificConditionRecords[i3].SpecificConditionType), 0, LDriverEvent.LCardStatementType.Null, LDriverEvent.StaffType.Null);
                SpecialEvents = adddriverEvent(SpecialEvents, sevent);
            }
            if (SpecialEvents == null) return null;
            if (SpecialEvents.size() == 0) return null;
            return SpecialEvents;
        } catch (Exception e) {
            LAccessories.myLogError(group, "GetSpecificCondition Exception = " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Inserts an event by time. If the last element is not later, the event is appended to the
     * given list. Otherwise a new list is built with the event before the first element that is
     * not earlier, so equal times put the new event before existing ones. Example: 10, 20, 30 with
     * a new 20 gives 10, new 20, 20, 30.
     */
    private ArrayList adddriverEvent(ArrayList SpecialEvents, LDriverEvent sevent) {
        Boolean added = false;
        ArrayList newlst = new ArrayList();
        // A null event returns the list unchanged, possibly null.
        if (sevent == null) return SpecialEvents;
        if (SpecialEvents == null) {
            newlst.add(sevent);
            return newlst;
        }
        if (SpecialEvents.size() == 0) {
            newlst.add(sevent);
            return newlst;
        }
        LDriverEvent PreviousSpecialEvent = (LDriverEvent) SpecialEvents.get(SpecialEvents.size() - 1);
        // Only an event earlier than the tail needs the rebuilt list.
        if (PreviousSpecialEvent.time.after(sevent.time)) {
            for (int i23 = 0; i23 < SpecialEvents.size(); i23++) {
                if (!added) {
                    PreviousSpecialEvent = (LDriverEvent) SpecialEvents.get(i23);
                    if (!PreviousSpecialEvent.time.before(sevent.time)) {
                        added = true;
                        newlst.add(sevent);
                    }
                }
                newlst.add(SpecialEvents.get(i23));
            }
            return newlst;
        }
        // Appending changes and returns the caller's own list.
        SpecialEvents.add(sevent);
        return SpecialEvents;
    }

    /**
     * Masks with 0xff to read the byte as unsigned, e.g. -1 gives 255 and 5 stays 5.
     */
    private int byteToUnsignedInt(byte n) {
        int unsigned_num = 0;
        unsigned_num |= n & 0xff;
        return unsigned_num;
    }

    /**
     * Log tag shared by every log call in this class.
     */
    private String group = "LCreateDriverEventList";
    /**
     * Reads the whole asset with one read call into an array sized by available(). A null
     * assetManager or an open failure is logged and gives null.
     */
    private byte[] read_EC_PK_bin() {
        try (InputStream open = assetManager.open("EC_PK.bin")) {
            byte[] bArr = new byte[open.available()];
            open.read(bArr);
            return bArr;
        } catch (Exception e) {
            LAccessories.myLogError(group, "read_EC_PK_bin Exception = " + e.getLocalizedMessage());
            return null;
        }
    }

    // For debugging
    Boolean debug = false;

    /**
     * Logs each event of the list through the single-event overload; does nothing unless debug is
     * true.
     */
    private void LogDynamicEvent(String SpecEvent, ArrayList lst) {
        if (debug == false) return;
        if (lst == null) return;
        if (lst.size() == 0) return;
        for (int i = 0; i < lst.size(); i++) {
            LDriverEvent devent = (LDriverEvent) lst.get(i);
            LogDynamicEvent(SpecEvent, devent);
        }
    }

    /**
     * Formats the event's time, staff, card statement, activity type, plate, odometer and ID into
     * one line joined by quoted semicolons, and logs it when debug is on.
     */
    private void LogDynamicEvent(String SpecEvent, LDriverEvent ActLinedevent) {
        if (debug == false) return;
        String TableFields = "\";\" Numberplate = ";
        if (ActLinedevent != null)
            myLog("Dynamicevent ", SpecEvent + "\";\" tachograph_time = " + DatetoyyyyMMddHHmmss(ActLinedevent.time) + "\";\" staff = " + ActLinedevent.staff
                    + "\";\" card_statement = " + ActLinedevent.card_statement.name() + "\";\" driver_id = " + "\";\" driver_activity = "
                    + ActLinedevent.type.name() + TableFields + ActLinedevent.Numberplate + "\";\" Odometer = " + ActLinedevent.Odometer
                    + "\";\" DriverId = " + ActLinedevent.DriverId);
    }

    /**
     * Both myLoge overloads log only when debug is true.
     */
    private void myLoge(String message){
        if (debug == false) return;

        myLoge(group, message );
    }
    private void myLoge(String group, String message){
        if (debug == false) return;
        Log.e(group, message);
    }

    /**
     * Logs to the platform log and through LAccessories, only when debug is true.
     */
    private void myLog(String message){
        if (debug == false) return;

        myLog(group, message );
    }
    private void myLog(String group, String message){
        if (debug == false) return;
        Log.e(group, message);
        LAccessories.myLog(group, message);
    }

    /**
     * Unlike myLog, ignores the debug flag and always writes to both logs.
     */
    private void myLogAlways(String message){
        Log.e(group, message);
        LAccessories.myLog(group, message);
    }

    private void myLoge(String group, ArrayList lst) {
        if (debug == false) return;
    }

    /**
     * Logs each event with its list index as label, only in debug mode.
     */
    private void myLog(ArrayList lst) {
        if (debug == false) return;
        if (lst == null) return;
        if (lst.size() == 0) return;
        int i = 0;
        for (i = 0; i < lst.size(); i++) {
            LogDynamicEvent(String.valueOf(i), (LDriverEvent) lst.get(i));
        }
    }
    private void myLog(String group, LDriverEvent event){
        if (debug == false) return;
        LogDynamicEvent(group, event);
    }
}
