/*
 * Parses a downloaded DDD file through MDDDReader into the one-slot dddfileDatas array, then turns
 * the parsed data into public fields. A 'C' file yields driver identity fields and a time-ordered
 * DynamicEvents list built from vehicle-use, specific-condition and activity records. An 'M' file
 * yields vehicle data from its TREP01 part and events from its TREP02 blocks, limited to the card
 * records of the given driver. Each constructor decides how much of this runs: one runs the whole
 * createDriverEventList pipeline, one parses and flags signature errors, and one only compares
 * number plates. Many helpers return null for missing or empty input and catch and log exceptions,
 * so results must be null-checked. Every parse overwrites dddfileDatas[0] and FileType, so the
 * object reflects the last file handed to it.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mddd_manages;

import android.content.res.AssetManager;
import android.util.Log;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mddd_manages.MDDDReader.ActivityChangeInfo;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mddd_manages.MDDDReader.CFileData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mddd_manages.MDDDReader.DDDfileData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mddd_manages.MDDDReader.FIDitem;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mddd_manages.MDDDReader.TREP01data;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mddd_manages.MDDDReader.TREP02data;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent.CardStatementType;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent.DriverEventType;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent.StaffType;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent.Typeofworking;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The public fields are the output, filled by the constructors; when the reader returns a nonzero
 * result they keep their initial values.
 */
public class MCreateDriverEventList {

    /**
     * read_EC_PK_bin opens its asset through this manager, so every constructor sets it before any
     * parse; the four-argument constructor takes it from the caller, the others from MSettings.
     */
    private AssetManager assetManager = null;
    /**
     * Out-parameter for MDDDReader.ReadDDDFile; only index 0 is read, and each parse replaces its
     * content.
     */
    public DDDfileData[] dddfileDatas = new DDDfileData[1];
    /**
     * Starts false; while it stays false every myLog, myLoge and LogDynamicEvent call returns at
     * once, whereas MAccessories.myLogError calls are not gated by it.
     */
    Boolean Debug = false;
    /**
     * Inclusive lower bound for C-file events, used by OrderDynamicEvents and FilterDynamicEvents;
     * when it is null both return null, so a C file then ends with DynamicEvents null. The M-file
     * path never reads it.
     */
    private Calendar CollectFrom = null;
    /**
     * Set only when the source list holds two or more events; for M files it comes from the
     * activity events alone, before card and special events are added.
     */
    public Calendar FirstEventTime;
    public Calendar LastEventTime;
    public Calendar LastDownloadTime;
    /**
     * For M files this is the input used to pick the driver's card records; for a C file
     * GetDriverBasicData overwrites it with the identification read from the card.
     */
    public String DriverId = "";
    public String DriverFirstName = "";
    public String DriverSureName = "";
    public Calendar DriverBirthday = null;
    public Calendar DriverCardValidityStop = null;
    public String DriverNativeLanguage = "";
    public Boolean IsDriverCard = false;
    /**
     * Set only by the (byte[], String) constructor.
     */
    public Boolean WasDrivenDifferentVehicle = false;
    /**
     * These three are filled from TREP01 by CollectVehicleBasicDatasFromTrep1; the plate is
     * normalised with TrimString so it can be compared with plates from other records.
     */
    public String VehicleIdentificationNumber = "";
    public String NumberPlate = "";
    public int CountryCode = 0;
    /**
     * Raw list of MDriverEvent kept in time order; it stays null when no event was produced.
     */
    public ArrayList DynamicEvents = null;
    public Boolean TREP01Errors = false;
    public Boolean TREP03Errors = false;
    public Boolean TREP05Errors = false;
    public Boolean TREP02Errors = false;
    public int NoTREP02Error = 0;
    private ArrayList InsertedCard = null;
    private ArrayList Specialevents = null;
    /**
     * The character the reader stored for the file; only 'C' and 'M' lead to further processing.
     */
    public char FileType;
    /**
     * Set only by the single-argument constructor, when the card data is missing, empty, or any
     * FID item carries errors.
     */
    public Boolean CFileError = false;

    /**
     * Leaves CollectFrom null, so a later createDriverEventList call on a C file ends with
     * DynamicEvents null, while the M-file path is unaffected.
     */
    public MCreateDriverEventList(){
        assetManager = MSettings.assetManager;
    }

    /**
     * Builds the C-file view first and checks signature errors afterwards, so DynamicEvents and
     * the identity fields are filled even when CFileError ends up true.
     */
    public MCreateDriverEventList(byte[] filedata){
        assetManager = MSettings.assetManager;
        // 3650 days back from now, so about ten years of C-file events pass the CollectFrom
        // filter.
        CollectFrom = MAccessories.DatesAddDay(MAccessories.CalendarNow(),-3650);
        byte[] ec_pk_bin = read_EC_PK_bin();
        MDDDReader dddReader = new MDDDReader();
        // A nonzero result means the parse failed; returning here leaves every field at its
        // initial value.
        int redmessage = dddReader.ReadDDDFile(filedata,ec_pk_bin,dddfileDatas);
        if (redmessage != 0)
        {
            return;
        }
        FileType = dddfileDatas[0].FileType;
        if (dddfileDatas[0].FileType == 'C') {
            myLog("C file");
            CreateCViewStructure(dddfileDatas[0].CFileData);
            if(dddfileDatas[0].CFileData == null){
                CFileError = true;
                return;
            } else {
                if (dddfileDatas[0].CFileData.FIDitems == null) {
                    CFileError = true;
                    return;
                } else {
                    if(dddfileDatas[0].CFileData.FIDitems.length == 0){
                        CFileError = true;
                        return;
                    }
                    // Same test as CDataHasDigitalSignatereMistake, done inline: the first FID
                    // item with at least one error marks the whole file. An exception in the loop
                    // returns with CFileError left as it was.
                    try{
                        for(int i = 0; i < dddfileDatas[0].CFileData.FIDitems.length; i++) {
                            if (dddfileDatas[0].CFileData.FIDitems[i].Errors != null){
                                if (dddfileDatas[0].CFileData.FIDitems[i].Errors.size() > 0) {
                                    CFileError = true;
                                    return;
                                }
                            }
                        }
                    }catch (Exception ex){
                        return;
                    }
                }
            }
        }
    }

    /**
     * Full pipeline entry point; the given assetManager is used instead of the one in MSettings.
     */
    public MCreateDriverEventList(byte[] filedata, AssetManager assetManager, String driverId, Calendar CollectFrommpar){
        this.assetManager = assetManager;
        DriverId = driverId;
        // With no start given, CollectFrom becomes the current UTC time, so for a C file only
        // events stamped at or after construction pass the filter.
        if (CollectFrommpar == null){
            CollectFrommpar = MAccessories.CalendarNowUTC();
        }
        CollectFrom = CollectFrommpar;
        myLog("CollectFrom = " + MAccessories.DatetoyyyyMMddHHmmss(CollectFrommpar));
        myLog("MCreateDriverEventList start DriverId = " + DriverId);
        createDriverEventList(filedata);
        myLog("MCreateDriverEventList ready");
    }

    /**
     * Handles only M files and builds no event list: it fills the vehicle fields, then sets
     * WasDrivenDifferentVehicle. For other file types only FileType is set.
     */
    public MCreateDriverEventList(byte[] filedata, String driverId){
        assetManager = MSettings.assetManager;
        DriverId = driverId;
        CollectFrom = null;
        byte[] ec_pk_bin = read_EC_PK_bin();
        MDDDReader dddReader = new MDDDReader();
        int redmessage = dddReader.ReadDDDFile(filedata,ec_pk_bin,dddfileDatas);
        if (redmessage != 0)
            return;
        FileType = dddfileDatas[0].FileType;
        if (dddfileDatas[0].FileType == 'M') {
            if (dddfileDatas[0].MfileData.TREP01 != null){
                // Must run before wasDrivenDifferentVehicle, which compares against the
                // NumberPlate set here; with TREP01 null the plate stays empty and that check
                // returns false.
                CollectVehicleBasicDatasFromTrep1(dddfileDatas[0].MfileData.TREP01);
            }
            WasDrivenDifferentVehicle = wasDrivenDifferentVehicle(driverId,dddfileDatas[0].MfileData.TREP02,NumberPlate);
        }
    }

    /**
     * Returns true when a C file carries a signature error. A failed read, a non-C file and a C
     * file without errors all return false, so false alone does not tell those cases apart.
     */
    public Boolean CheckDigitalSignature(byte[] filedata){
        myLog("CheckDigitalSignature FileData = " + filedata.length);
        byte[] ec_pk_bin = read_EC_PK_bin();
        MDDDReader dddReader = new MDDDReader();
        int redmessage = dddReader.ReadDDDFile(filedata,ec_pk_bin,dddfileDatas);
        if (redmessage == 0){
            myLog("dddReader.ReadDDDFile ready");
            FileType = dddfileDatas[0].FileType;
            if (dddfileDatas[0].FileType == 'C') {
                myLog("call CDataHasDigitalSignatereMistake");
                return CDataHasDigitalSignatereMistake(dddfileDatas[0].CFileData);
            }
        }
        myLog("CheckDigitalSignature false");
        return false;
    }

    public ArrayList CheckMDigitalSignature(byte[] filedata){
        myLog("CheckMDigitalSignature FileData = " + filedata.length);
        byte[] ec_pk_bin = read_EC_PK_bin();
        MDDDReader dddReader = new MDDDReader();
        int redmessage = dddReader.ReadDDDFile(filedata,ec_pk_bin,dddfileDatas);
        if (redmessage == 0) {
            myLog("dddReader.ReadDDDFile ready");
            FileType = dddfileDatas[0].FileType;
            if (dddfileDatas[0].FileType == 'M') {

            }
        }
        myLog("CheckDigitalSignature false");
        return null;
    }

    /**
     * Reports an error when the structure is null or has no FID items, or when any non-null item
     * has a non-empty Errors list; null items are skipped. Example: three items where the second
     * holds one error returns true at i = 1 without looking at the third.
     */
    private Boolean CDataHasDigitalSignatereMistake(CFileData cFileData){
        myLog("CDataHasDigitalSignatereMistake");
        if(cFileData == null){
            myLog("CFileData == null");
            return true;
        }
        if((cFileData.FIDitems) == null){
            myLog("CFileData.FIDitems == null");
            return true;
        }
        if((cFileData.FIDitems).length == 0){
            myLog(" CFileData.FIDitems.length == 0");
            return true;
        }
        for(int i = 0; i < cFileData.FIDitems.length; i++){
            FIDitem activefiddata = cFileData.FIDitems[i];
            if (activefiddata != null){
                if (activefiddata.Errors != null && activefiddata.Errors.size() > 0){
                    myLog("there is digatalsignature mistake");
                    return true;
                }
            }
        }
        myLog("there is not digatalsignature mistake");
        return false;
    }

    /**
     * Parses the file, then branches on FileType. A C file goes through CreateCViewStructure. An M
     * file first takes vehicle data from TREP01, then builds activity events, card events and
     * special events from TREP02, in that order.
     */
    public void createDriverEventList(byte[] filedata){
        byte[] ec_pk_bin = read_EC_PK_bin();
        MDDDReader dddReader = new MDDDReader();
        int redmessage = dddReader.ReadDDDFile(filedata,ec_pk_bin,dddfileDatas);
        if (redmessage != 0) {
            myLog("ddd false");
            return;
        }
        if (dddfileDatas != null) {
            myLog("filetype = " + dddfileDatas[0].FileType);
            FileType = dddfileDatas[0].FileType;
            if (dddfileDatas[0].FileType == 'C') {
                myLog("C file");
                CreateCViewStructure(dddfileDatas[0].CFileData);
            }else if (dddfileDatas[0].FileType == 'M') {
                myLog("M file " + DriverId);
                // TREP01 is read first because NumberPlate and CountryCode are used when tagging
                // activity events and when comparing previous-vehicle plates below.
                if (dddfileDatas[0].MfileData.TREP01 != null){
                    CollectVehicleBasicDatasFromTrep1(dddfileDatas[0].MfileData.TREP01);
                }
                if (dddfileDatas[0].MfileData.TREP02 != null){
                    try
                    {
                        // Replaces DynamicEvents with the driver's activity events; the first and
                        // last times are taken before card and special events are merged in, so
                        // they span activities only.
                        ColllectDriverEventsFromTrep2(DriverId,dddfileDatas[0].MfileData.TREP02);
                        if (DynamicEvents != null){
                            if (DynamicEvents.size() > 1){
                                FirstEventTime = ((MDriverEvent)DynamicEvents.get(0)).time;
                                LastEventTime = ((MDriverEvent)DynamicEvents.get(DynamicEvents.size() - 1)).time;
                            }
                        }
                        LogDynamicEvent("ColllectDriverEventsFromTrep2",DynamicEvents);
                        // Adds insertion, withdrawal, manual-entry and different-vehicle events
                        // for the same driver, each placed by time through AddLstInOrder.
                        GetInsertedCardData(DriverId,dddfileDatas[0].MfileData.TREP02,NumberPlate,CountryCode);
                        LogDynamicEvent("GetInsertedCardData",DynamicEvents);
                        // Special events are gathered into Specialevents first and then merged one
                        // by one, because the records come in block order, not time order.
                        GetSpecialEventsInfo(dddfileDatas[0].MfileData.TREP02);
                        LogDynamicEvent("GetSpecialEventsInfo",DynamicEvents);
                        AddSpecialEventsToDynamicEvents();
                        LogDynamicEvent("AddSpecialEventsToDynamicEvents",DynamicEvents);
                    }
                    catch (Exception ex)
                    {
                        // An exception here leaves DynamicEvents holding whatever was added before
                        // it.
                        MAccessories.myLogError(group,"createDriverEventList Exception = " + ex.getLocalizedMessage());
                    }
                }
            }
        } else {
            myLog("dddfileDatas==null");
        }
        myLog("ddd ready");
    }

    /**
     * Each special event is placed by time through AddLstInOrder, which also creates the list when
     * DynamicEvents is still null; the result is reassigned because that method may return a new
     * list.
     */
    private void AddSpecialEventsToDynamicEvents() {
        if (Specialevents == null)
            return;
        if (Specialevents.size() == 0)
            return;
        for (int i = 0; i < Specialevents.size(); i++)
        {
            MDriverEvent eventorig = (MDriverEvent)Specialevents.get(i);
            DynamicEvents = AddLstInOrder(DynamicEvents,eventorig);
        }
    }

    /**
     * Copies vehicle identity and download time from TREP01; the plate and VIN go through
     * TrimString, so "ab-12 3" is stored as "AB123".
     */
    private void CollectVehicleBasicDatasFromTrep1(TREP01data TREP01){
        if (TREP01 == null)
            return;
        VehicleIdentificationNumber = TrimString(TREP01.VehicleIdentificationNumber);
        myLog("VehicleIdentificationNumber = " + VehicleIdentificationNumber);
        NumberPlate = TrimString(TREP01.VehicleRegistrationIdentification.vehicleRegistrationNumber.vehicleRegNumber);
        myLog("NumberPlate = " + NumberPlate);
        CountryCode = (int)TREP01.VehicleRegistrationIdentification.vehicleRegistrationNation;
        myLog("CountryCode = " + CountryCode);
        // Holds the same Calendar object as the TREP01 record.
        LastDownloadTime = TREP01.VuDownloadActivityData.downloadingTime;
    }

    /**
     * Starts DynamicEvents afresh and, for each TREP02 block, finds the card records whose
     * identification equals DriverId. For each such record it adds the block's activity changes
     * made in that card's slot between its insertion and withdrawal. Returns with nothing added
     * when DriverId is blank or there are no blocks.
     */
    private void ColllectDriverEventsFromTrep2(String DriverId, TREP02data[] TREP02)
    {
        try {
            if (DriverId.trim().isEmpty())
                return;
            if (TREP02 == null)
                return;
            if (TREP02.length == 0)
                return;
            // Any earlier content of DynamicEvents is discarded here.
            DynamicEvents = new ArrayList();
            for (int i = 0; i < TREP02.length; i++) {
                myLog("index = " + i);
                if (TREP02[i].VuCardIWData == null)
                    continue;
                if (TREP02[i].VuCardIWData.VuCardIWRecords == null) {
                    continue;
                }
                String identification = "";
                Calendar insertiontime = null;
                Calendar withdrawtime = null;
                // -1 means no matching record yet in this block; once a match is found, slot and
                // the two times carry over to later records of the same block, but the activity
                // scan below also requires the current record to match.
                byte slot = -1;
                for (int j = 0; j < TREP02[i].VuCardIWData.VuCardIWRecords.length; j++) {
                    if ((i == 1) && (j == 2))
                        myLog("j = " + j);
                    // Card type 1 is matched on driverIdentification; any other type is matched on
                    // owner identification plus consecutive index.
                    if (TREP02[i].VuCardIWData.VuCardIWRecords[j].fullCardNumber.cardType == 1) {
                        identification = (TREP02[i].VuCardIWData.VuCardIWRecords[j].fullCardNumber.cardNumber.driverIdentification).trim();
                    } else {
                        // owner id followed by the consecutive index as a digit
                        identification = (TREP02[i].VuCardIWData.VuCardIWRecords[j].fullCardNumber.cardNumber.ownerIdentification).trim();
                        // Subtracting 48, the code of '0', turns a stored character such as '2'
                        // (code 50) into 2, so owner ABC with index '2' gives "ABC2".
                        identification = identification.concat(Integer.toString((TREP02[i].VuCardIWData.VuCardIWRecords[j].fullCardNumber.cardNumber.cardConsecutiveIndex - 48)));
                    }
                    if (identification.equals(DriverId)) {
                        slot = TREP02[i].VuCardIWData.VuCardIWRecords[j].cardSlotNumber;
                        // Copies are taken, so the window handed to GetLst03TypeEvent does not
                        // share Calendar objects with the record.
                        insertiontime = (Calendar)TREP02[i].VuCardIWData.VuCardIWRecords[j].cardInsertionTime.clone();
                        withdrawtime = (Calendar)TREP02[i].VuCardIWData.VuCardIWRecords[j].cardWithdrawalTime.clone();
                        myLog("withdrawtime = " + MAccessories.DatetoyyyyMMddHHmm(withdrawtime));
                    }
                    if ((slot > -1) && identification.equals(DriverId) && (TREP02[i].VuActivityDailyData != null))
                    {
                        if (TREP02[i].VuActivityDailyData.ActivityChangeInfos != null) {
                            for (int k = 0; k < TREP02[i].VuActivityDailyData.ActivityChangeInfos.length; k++)
                            {
                                // Only activity changes whose s field equals the matching card's
                                // slot are kept, so a driver's and a co-driver's activities in the
                                // same block are told apart.
                                if (TREP02[i].VuActivityDailyData.ActivityChangeInfos[k].s == slot) {
                                        // Returns null for changes outside the
                                        // insertion-withdrawal window; surviving events are tagged
                                        // with the vehicle plate from TREP01.
                                        MDriverEvent eventorig = GetLst03TypeEvent(TREP02[i].VuActivityDailyData.ActivityChangeInfos[k], insertiontime, withdrawtime);
                                        if (eventorig != null)
                                            eventorig.Numberplate = NumberPlate;
                                        if (DynamicEvents == null)
                                            DynamicEvents = new ArrayList();
                                        if (eventorig != null)
                                            DynamicEvents = AddLstInOrder(DynamicEvents, eventorig);
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception ex){
            MAccessories.myLogError(group,"ColllectDriverEventsFromTrep2 " + ex.getMessage());
        }
    }

    /**
     * Returns true at the first card record of driverId whose previous-vehicle plate, after
     * TrimString, differs from defaultNumberPlate. It returns false for a blank id, no blocks, an
     * empty default plate, or no differing record.
     */
    private Boolean wasDrivenDifferentVehicle(String driverId, TREP02data[] TREP02, String defaultNumberPlate){
        Boolean wasDriven = false;
        if (driverId.trim().isEmpty()) {
            return wasDriven;
        }
        if (TREP02 == null) {
            return wasDriven;
        }
        if (TREP02.length == 0) {
            return wasDriven;
        }
        // Without a known plate of its own, no comparison is made.
        if (defaultNumberPlate.equals("") == true){
            return wasDriven;
        }
        for (int i = 0; i < TREP02.length; i++) {
            if (TREP02[i].VuCardIWData == null) {
                continue;
            }
            if (TREP02[i].VuCardIWData.VuCardIWRecords == null) {
                continue;
            }
            String identification = "";
            for (int j = 0; j < TREP02[i].VuCardIWData.VuCardIWRecords.length; j++) {
                if (TREP02[i].VuCardIWData.VuCardIWRecords[j].fullCardNumber.cardType == 1) {
                    identification = (TREP02[i].VuCardIWData.VuCardIWRecords[j].fullCardNumber.cardNumber.driverIdentification).trim();
                } else {
                    identification = (TREP02[i].VuCardIWData.VuCardIWRecords[j].fullCardNumber.cardNumber.ownerIdentification).trim();
                    identification = identification.concat(Integer.toString((TREP02[i].VuCardIWData.VuCardIWRecords[j].fullCardNumber.cardNumber.cardConsecutiveIndex - 48)));
                }
                if (identification.equals(driverId)) {
                    if (defaultNumberPlate.equals(TrimString(TREP02[i].VuCardIWData.VuCardIWRecords[j].previousVehicleInfo.VehicleRegistrationIdentification.vehicleRegistrationNumber.vehicleRegNumber)) != true){
                        return true;
                    }
                }
            }
        }
        return wasDriven;
    }

    /**
     * For each card record matching driverid, adds up to four events: a rest event when the manual
     * input flag is 1, a different-vehicle event when the previous plate differs, a withdrawal
     * when it lies in the past, and always an insertion. Each event is placed by time through
     * AddLstInOrder.
     */
    private void GetInsertedCardData(String driverid, TREP02data[] TREP02, String numberPlate,int nationalvalue) {
        if (driverid.trim().isEmpty()) {
            return;
        }
        if (TREP02 == null) {
            return;
        }
        if (TREP02.length == 0) {
            return;
        }
        for (int i = 0; i < TREP02.length; i++) {
            if (TREP02[i].VuCardIWData == null) {
                continue;
            }
            if (TREP02[i].VuCardIWData.VuCardIWRecords == null) {
                continue;
            }
            String identification = "";
            for (int j = 0; j < TREP02[i].VuCardIWData.VuCardIWRecords.length; j++) {
                if (TREP02[i].VuCardIWData.VuCardIWRecords[j].fullCardNumber.cardType == 1) {
                    identification = (TREP02[i].VuCardIWData.VuCardIWRecords[j].fullCardNumber.cardNumber.driverIdentification).trim();
                } else {
                    identification = (TREP02[i].VuCardIWData.VuCardIWRecords[j].fullCardNumber.cardNumber.ownerIdentification).trim();
                    identification = identification.concat(Integer.toString((TREP02[i].VuCardIWData.VuCardIWRecords[j].fullCardNumber.cardNumber.cardConsecutiveIndex - 48)));
                }
                if (identification.equals(driverid))
                {
                    MDriverEvent eventorig = new MDriverEvent();
                    // Flag value 1 adds a crew Rest event stamped with the card's withdrawal time
                    // from the previous vehicle.
                    if (TREP02[i].VuCardIWData.VuCardIWRecords[j].manualInputFlag == 1)
                    {
                        eventorig.time = TREP02[i].VuCardIWData.VuCardIWRecords[j].previousVehicleInfo.cardWithdrawalTime;
                        eventorig.card_statement = CardStatementType.NotInserted;
                        eventorig.staff = StaffType.Crew;
                        eventorig.typeofworking = Typeofworking.DRIVER;
                        eventorig.type = DriverEventType.Rest;
                        DynamicEvents = AddLstInOrder(DynamicEvents, eventorig);
                    }
                    // Compared after TrimString on both sides, so "AB-123" and "ab 123" count as
                    // the same plate.
                    if (numberPlate.equals(TrimString(TREP02[i].VuCardIWData.VuCardIWRecords[j].previousVehicleInfo.VehicleRegistrationIdentification.vehicleRegistrationNumber.vehicleRegNumber)) != true)
                    {
                        MDriverEvent eventnotito = new MDriverEvent();
                        eventnotito.time = TREP02[i].VuCardIWData.VuCardIWRecords[j].previousVehicleInfo.cardWithdrawalTime;
                        eventnotito.type = MDriverEvent.DriverEventType.PreviousDrivingWasInDifferentLorry;
                        eventnotito.card_statement = MDriverEvent.CardStatementType.NotInserted;
                        eventnotito.staff = MDriverEvent.StaffType.Single;
                        eventnotito.typeofworking = MDriverEvent.Typeofworking.DRIVER;
                        eventnotito.Numberplate = TrimString(TREP02[i].VuCardIWData.VuCardIWRecords[j].previousVehicleInfo.VehicleRegistrationIdentification.vehicleRegistrationNumber.vehicleRegNumber);
                        DynamicEvents = AddLstInOrder(DynamicEvents, eventnotito);
                    }

                    // A withdrawal time at or after the current UTC time produces no removal
                    // event, so a card still counted as in the vehicle gets only its insertion.
                    if ((TREP02[i].VuCardIWData.VuCardIWRecords[j].cardWithdrawalTime != null) && (TREP02[i].VuCardIWData.VuCardIWRecords[j].cardWithdrawalTime.before(MAccessories.CalendarNowUTC()) == true))
                    {
                        MDriverEvent eventwithdraw = new MDriverEvent();
                        eventwithdraw.time = TREP02[i].VuCardIWData.VuCardIWRecords[j].cardWithdrawalTime;
                        myLog("cardWithdrawalTime = " + MAccessories.DatetoyyyyMMddHHmmss(eventwithdraw.time));
                        eventwithdraw.card_statement = MDriverEvent.CardStatementType.NotInserted;
                        eventwithdraw.staff = MDriverEvent.StaffType.Single;
                        eventwithdraw.typeofworking = MDriverEvent.Typeofworking.DRIVER;
                        eventwithdraw.type = MDriverEvent.DriverEventType.CardRemoving;
                        eventwithdraw.Numberplate = numberPlate;
                        eventwithdraw.Odometer = TREP02[i].VuCardIWData.VuCardIWRecords[j].vehicleOdometerValueAtWithdrawal;
                        eventwithdraw.slot_number = TREP02[i].VuCardIWData.VuCardIWRecords[j].cardSlotNumber;
                        DynamicEvents = AddLstInOrder(DynamicEvents, eventwithdraw);
                    }

                    // Added unconditionally; if cardInsertionTime is null, AddLstInOrder drops the
                    // event.
                    MDriverEvent eventinsert = new MDriverEvent();
                    eventinsert.time = TREP02[i].VuCardIWData.VuCardIWRecords[j].cardInsertionTime;
                    eventinsert.card_statement = MDriverEvent.CardStatementType.Inserted;
                    eventinsert.staff = MDriverEvent.StaffType.Null;
                    eventinsert.typeofworking = MDriverEvent.Typeofworking.NULL;
                    eventinsert.type = MDriverEvent.DriverEventType.CardInsertation;
                    eventinsert.Numberplate = numberPlate;
                    eventinsert.Odometer = TREP02[i].VuCardIWData.VuCardIWRecords[j].vehicleOdometerValueAtInsertion;
                    eventinsert.slot_number = TREP02[i].VuCardIWData.VuCardIWRecords[j].cardSlotNumber;
                    DynamicEvents = AddLstInOrder(DynamicEvents, eventinsert);
                }
            }
        }
        return;
    }

    /**
     * Returns the list with events placed by time, or the list unchanged when the event has no
     * time. A null or empty list gives a new one-element list. An event not earlier than the last
     * one is appended in place. Otherwise a new list is built with the event placed before the
     * first element whose time is strictly later. Example: times [10, 20, 30] with 20 added gives
     * [10, 20, 20new, 30]. Callers must assign the result, since it may be a different list.
     */
    private ArrayList AddLstInOrder(ArrayList dataevents,MDriverEvent events)
    {
        if (events.time == null)
            return dataevents;
        ArrayList returnevents = new ArrayList();
        if (dataevents == null)
        {
            returnevents.add(events);
            return returnevents;
        }
        if (dataevents.size() == 0)
        {
            returnevents.add(events);
            return returnevents;
        }
        // Fast path for events arriving in order: the existing list is changed and returned, so no
        // copy is made.
        if (((MDriverEvent)dataevents.get((dataevents.size() - 1))).time.equals(events.time) || ((MDriverEvent)dataevents.get((dataevents.size() - 1))).time.before(events.time))
        {
            dataevents.add(events);
            return dataevents;
        }

        Boolean wasadded = false;
        // wasadded makes the insertion happen once, before the first later element; every original
        // element is then copied after it.
        for (int i = 0; i < dataevents.size(); i++)
        {
            MDriverEvent dataevents1 = (MDriverEvent)dataevents.get(i);
            if (dataevents1.time.after(events.time) && !wasadded)
            {
                myLog("dataevents.time.after(events.time) && !wasadded time = " + MAccessories.DatetoyyyyMMddHHmmss(dataevents1.time) + " time = " + MAccessories.DatetoyyyyMMddHHmmss(events.time));
                returnevents.add(events);
                wasadded = true;
            }
            returnevents.add(dataevents1);
        }
        return returnevents;
    }

    /**
     * Rebuilds Specialevents from the specific-condition records of every TREP02 block, in block
     * and record order; AddSpecialEventsToDynamicEvents sorts them in later. Null or empty input
     * returns before the reset, leaving any earlier list in place.
     */
    private void GetSpecialEventsInfo(TREP02data[] TREP02)
    {
        if (TREP02 == null)
            return;
        if (TREP02.length == 0)
            return;
        Specialevents = null;

        for (int i = 0; i < TREP02.length; i++)
        {
            if (TREP02[i].VuSpecificConditionData == null)
                continue;
            if (TREP02[i].VuSpecificConditionData.SpecificConditionRecords == null)
                continue;
            for (int j = 0; j < TREP02[i].VuSpecificConditionData.SpecificConditionRecords.length; j++)
            {

                MDriverEvent eventorig = new MDriverEvent();
                eventorig.time = TREP02[i].VuSpecificConditionData.SpecificConditionRecords[j].EntryTime;
                eventorig.type = GetSpecialCondtionType(TREP02[i].VuSpecificConditionData.SpecificConditionRecords[j].SpecificConditionType);
                eventorig.typeofworking = MDriverEvent.Typeofworking.NULL;
                eventorig.staff = StaffType.Null;
                eventorig.card_statement = CardStatementType.Null;
                // Special events carry no slot, card state or staff information, so neutral values
                // are set.
                eventorig.slot_number = 0;
                if (Specialevents == null)
                    Specialevents = new ArrayList();
                Specialevents.add(eventorig);
            }
        }
        return;
    }

    /**
     * Builds an activity event when the change time lies in [insertiontime, withdrawtime], bounds
     * included; with a null withdrawtime there is no upper bound. The && binds tighter than ||, so
     * a time before insertion is always rejected. Example: insertion 08:00 and withdrawal 16:00
     * reject 07:59 and 16:01 and keep 08:00 and 12:00.
     */
    private MDriverEvent GetLst03TypeEvent(ActivityChangeInfo ActivityChangeInfos03,Calendar insertiontime,Calendar withdrawtime)
    {
        if (((ActivityChangeInfos03.CalculatedTime.before(insertiontime)) || ((ActivityChangeInfos03.CalculatedTime.after(withdrawtime))) && withdrawtime != null))
            return null;
        if (ActivityChangeInfos03 == null)
            return null;
        MDriverEvent eventorig = new MDriverEvent();
        eventorig.time = ActivityChangeInfos03.CalculatedTime;
        eventorig.type = GetTypeOfEvent(ActivityChangeInfos03.a);
        eventorig.card_statement = GetTypeOfCardPosition(ActivityChangeInfos03.p);
        eventorig.staff = GetTypeOfStaff(ActivityChangeInfos03.c);
        eventorig.typeofworking = GetTypeOfWorking(ActivityChangeInfos03.s);
        eventorig.slot_number = 0;
        // The co-driver value of the s field maps to slot 1; every other value leaves slot 0.
        if (eventorig.typeofworking.equals(Typeofworking.CODRIVER))
            eventorig.slot_number = 1;
        return eventorig;
    }

    private Boolean WasInserted(Calendar eventtime)
    {
        if (InsertedCard == null)
            return false;
        if (InsertedCard.size() == 0)
            return false;
        Boolean lastisinsert = false;
        for (int i = 0; i < InsertedCard.size(); i++)
        {
            DatetoyyyyMMddHHmmss(eventtime);
            MDriverEvent newcard = (MDriverEvent)InsertedCard.get(i);
            DatetoyyyyMMddHHmmss(newcard.time);
            if (newcard.time.after(eventtime) || newcard.time.equals(eventtime))
                return lastisinsert;
            lastisinsert = newcard.card_statement.equals(lastisinsert);
        }
        return false;
    }

    /**
     * Codes 1, 2 and 3 map to the three condition types shown; any other code gives
     * DriverEventType.Null.
     */
    private DriverEventType GetSpecialCondtionType(byte type)
    {
        switch (type)
        {
            case 1: return DriverEventType.OutOfScopeBegin;
            case 2: return DriverEventType.OutOfScopeEnd;
            case 3: return DriverEventType.Ferry;
            default: return DriverEventType.Null;
        }
    }

    /**
     * Activity codes 0 to 3 map to rest, availability, work and driving; any other value gives
     * Null, which GetDriverActivityData passes on unchanged.
     */
    private DriverEventType GetTypeOfEvent(byte type)
    {
        switch (type)
        {
            case 0: return DriverEventType.Rest;
            case 1: return DriverEventType.Availability;
            case 2: return DriverEventType.Working;
            case 3: return DriverEventType.Driving;
            default: return DriverEventType.Null;
        }
    }

    /**
     * Code 0 maps to Inserted and 1 to NotInserted; other values give Null.
     */
    private CardStatementType GetTypeOfCardPosition(byte type)
    {
        switch (type)
        {
            case 0: return CardStatementType.Inserted;
            case 1: return CardStatementType.NotInserted;
            default: return CardStatementType.Null;
        }
    }

    /**
     * Code 0 maps to Single and 1 to Crew; other values give Null.
     */
    private StaffType GetTypeOfStaff(byte type)
    {
        switch (type)
        {
            case 0: return StaffType.Single;
            case 1: return StaffType.Crew;
            default: return StaffType.Null;
        }
    }

    /**
     * Code 0 maps to DRIVER and 1 to CODRIVER; other values give NULL, which leaves slot 0 in
     * GetLst03TypeEvent.
     */
    private Typeofworking GetTypeOfWorking(byte type)
    {
        switch (type)
        {
            case 0: return Typeofworking.DRIVER;
            case 1: return Typeofworking.CODRIVER;
            default: return Typeofworking.NULL;
        }
    }

    /**
     * Merges two time-ordered lists, keeping only events at or after CollectFrom and adding each
     * kept event through adddriverEvent. It returns null when CollectFrom is null or when nothing
     * is kept.
     */
    private ArrayList OrderDynamicEvents(ArrayList eventsfirst,ArrayList eventssecond)
    {
        if (CollectFrom == null)
            return null;
        // When one side is null or empty, the other list is returned as it is, without the
        // CollectFrom test; CreateCViewStructure therefore filters again after all merges.
        if (eventsfirst == null)
            return eventssecond;
        if (eventsfirst.size() == 0)
            return eventssecond;
        if (eventssecond == null)
            return eventsfirst;
        if (eventssecond.size() == 0)
            return eventsfirst;

        ArrayList newevents = new ArrayList();
        int i = 0;
        int j = 0;
        MDriverEvent first = (MDriverEvent)eventsfirst.get(0);
        MDriverEvent second = (MDriverEvent)eventssecond.get(0);
        // Each pass may take one event from each list; once a list is used up, its last element
        // stays in first or second only for comparison.
        while ((i < eventsfirst.size()) || j < eventssecond.size())
        {
            if (i < eventsfirst.size()) {
                // The first list wins only when strictly earlier; on equal times the second list's
                // branch takes its event, so ties put second-list events first.
                if (first.time.before(second.time) || ((j >= eventssecond.size()) && i < eventsfirst.size())) {
                    // The bound is inclusive: an event stamped exactly at CollectFrom is kept.
                    if (CollectFrom.before(first.time) || CollectFrom.equals(first.time))
                        newevents = adddriverEvent(newevents, first);
                    i++;
                    if (i < eventsfirst.size())
                        first = (MDriverEvent)eventsfirst.get(i);
                }
            }
            if (j < eventssecond.size()) {
                if (second.time.before(first.time) || second.time.equals(first.time) || ((i >= eventsfirst.size()) && j < eventssecond.size())) {
                    if (CollectFrom.before(second.time) || CollectFrom.equals(second.time))
                        newevents = adddriverEvent(newevents, second);
                    j++;
                    if (j < eventssecond.size())
                        second = (MDriverEvent)eventssecond.get(j);
                }
            }
        }
        if (newevents.size() == 0)
            return null;
        return newevents;
    }

    /**
     * Removes spaces, hyphens, dots and slashes and upper-cases the rest, e.g. "ab-12 3.c" becomes
     * "AB123C"; a null argument throws.
     */
    private String TrimString(String orig)
    {
        return orig.replace(" ", "").replace("-", "").replace(".", "").replace("/", "").toUpperCase();
    }

    /**
     * Formats in UTC as "yyyy.MM.dd HH:mm:ss". Calling setTimeZone on the argument changes the
     * caller's Calendar zone, but not the instant it holds.
     */
    private String DatetoyyyyMMddHHmmss(Calendar TachogTime)
    {
        if (TachogTime == null)
            return "";
        TachogTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat formater1 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
        formater1.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formater1.format(TachogTime.getTime());
    }

    /**
     * Builds the C-file view. Driver identity comes first, then the vehicle-use,
     * specific-condition and activity lists. These are merged by time and cut at CollectFrom, and
     * a trailing card-removal event is dropped. Exceptions are logged and leave DynamicEvents as
     * last assigned.
     */
    private void CreateCViewStructure(CFileData cFileData)
    {
        try
        {
            // An empty start list makes the first merge return vehicleEvents directly.
            if (DynamicEvents == null) {
                DynamicEvents = new ArrayList();
            }
            // Must run first because the builders below stamp each event with DriverId read from
            // the card.
            GetDriverBasicData(cFileData);
            ArrayList vehicleEvents = GetVehicleUsed(cFileData);
            ArrayList SpecificCondition = GetSpecificCondition(cFileData);
            ArrayList DriverActivity = GetDriverActivityData(cFileData);
            if (DriverActivity != null) {
                if (DriverActivity.size() > 1) {
                    FirstEventTime = ((MDriverEvent)DriverActivity.get(0)).time;
                    LastEventTime = ((MDriverEvent)DriverActivity.get(DriverActivity.size() - 1)).time;
                    myLog("FirstEventTime = " + MAccessories.DatetoyyyyMMddHHmmss(FirstEventTime) + " LastEventTime = " + MAccessories.DatetoyyyyMMddHHmmss(LastEventTime));
                }
            }
            DynamicEvents = OrderDynamicEvents(DynamicEvents, vehicleEvents);
            DynamicEvents = OrderDynamicEvents(DynamicEvents, SpecificCondition);
            DynamicEvents = OrderDynamicEvents(DynamicEvents, DriverActivity);
            // Needed because a merge where one side is empty returns the other side without the
            // CollectFrom test.
            DynamicEvents = FilterDynamicEvents(CollectFrom,DynamicEvents);
            if (DynamicEvents != null) {
                if (DynamicEvents.size() > 0) {
                    // A final CardRemoving event is discarded. Example: a vehicle record whose
                    // last use ended at 14:00 adds a removal at 14:00; if nothing comes later,
                    // that removal is dropped.
                    if (((MDriverEvent)DynamicEvents.get(DynamicEvents.size() - 1)).type.equals(DriverEventType.CardRemoving)){
                        DynamicEvents.remove(DynamicEvents.size() - 1);
                        myLog("Last MDriverEvent = " , ((MDriverEvent)DynamicEvents.get(DynamicEvents.size() - 1)).type.name());
                    }
                }
            }
            myLog("DynamicEvents No = " + DynamicEvents.size());
        }
        catch (Exception ex)
        {
            MAccessories.myLogError(group,"CreateCViewStructure Exception = " + ex.getLocalizedMessage());
        }
    }

    /**
     * Keeps events at or after CollectFrom in their order; returns null when CollectFrom is null
     * or nothing remains.
     */
    private ArrayList FilterDynamicEvents(Calendar CollectFrom,ArrayList orig)
    {
        if (CollectFrom == null)
            return null;
        ArrayList newevents = new ArrayList();
        for (int i = 0; i < orig.size(); i++)
        {
            MDriverEvent orgevent = (MDriverEvent)orig.get(i);
            if (orgevent.time.after(CollectFrom) || orgevent.time.equals(CollectFrom))
                newevents.add(orgevent);
        }
        if (newevents.size() == 0)
            return null;
        return newevents;
    }

    /**
     * Copies identity data from EF_Identification; the names and preferred language go through
     * TrimString, the id and dates are taken as stored.
     */
    private void GetDriverBasicData(CFileData CFileDatas)
    {
        if (CFileDatas == null) {
            return;
        }
        if (CFileDatas.DT_Tachograph == null) {
            return;
        }

        // Replaces any DriverId given to a constructor with the card's own identification, without
        // trimming.
        DriverId = CFileDatas.DT_Tachograph.EF_Identification.CardIdentification.CardNumber.driverIdentification;
        IsDriverCard = CFileDatas.DT_Tachograph.EF_Identification.CardIdentification.CardNumber.IsDriverCard;
        DriverFirstName = TrimString(CFileDatas.DT_Tachograph.EF_Identification.DriverCardHolderIdentification.cardHolderName.holderFirstName.name);
        DriverSureName = TrimString(CFileDatas.DT_Tachograph.EF_Identification.DriverCardHolderIdentification.cardHolderName.holderSureName.name);
        DriverBirthday =  CFileDatas.DT_Tachograph.EF_Identification.DriverCardHolderIdentification.cardHolderBirthDate;
        DriverCardValidityStop =  CFileDatas.DT_Tachograph.EF_Identification.CardIdentification.cardExpiryDate;
        DriverNativeLanguage = TrimString(CFileDatas.DT_Tachograph.EF_Identification.DriverCardHolderIdentification.cardHolderPreferredLanguage);
    }

    /**
     * For each card vehicle record, adds an insertion event at first use with the starting
     * odometer and, when the last use is already past, a removal event at last use with the end
     * odometer. Events are listed in record order and null is returned for missing data or on an
     * exception.
     */
    private ArrayList GetVehicleUsed(CFileData CFileDatas)
    {

        if (CFileDatas.DT_Tachograph == null)
            return null;
        if (CFileDatas.DT_Tachograph.EF_Vehicle_Used == null)
            return null;
        if (CFileDatas.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed == null)
            return null;
        if (CFileDatas.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords == null)
            return null;
        if (CFileDatas.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords.length == 0)
            return null;
        ArrayList alldata = new ArrayList();
        myLog("GetVehicleUsed");
        try
        {
            for (int i = 0; i < CFileDatas.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords.length; i++)
            {
                String numberplate = TrimString(CFileDatas.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleRegistration.vehicleRegistrationNumber.vehicleRegNumber);
                byte nation = CFileDatas.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleRegistration.vehicleRegistrationNation;
                int odometer = CFileDatas.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleOdometerBegin;
                // Built with CardStatementType.Inserted, so the branch below sets the type to
                // CardInsertation.
                MDriverEvent eventbegin = new MDriverEvent(DriverId, numberplate, nation, odometer, CFileDatas.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleFirstUse, DriverEventType.Null, 0, CardStatementType.Inserted, StaffType.Null);
                if (eventbegin.card_statement.equals(CardStatementType.Inserted))
                    eventbegin.type = DriverEventType.CardInsertation;
                else if (eventbegin.card_statement.equals(CardStatementType.NotInserted))
                    eventbegin.type = DriverEventType.CardRemoving;
                alldata.add(eventbegin);
                // A last-use time not before the current UTC time produces no removal event, so
                // the record counts as still in use.
                if (CFileDatas.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleLastUse.before(MAccessories.calendarnowUTC()))
                {
                    odometer = CFileDatas.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleOdometerEnd;
                    MDriverEvent eventend = new MDriverEvent(DriverId, numberplate, nation, odometer, CFileDatas.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleLastUse, DriverEventType.Null, 0, CardStatementType.NotInserted, StaffType.Null);
                    if (!eventend.Numberplate.equals(""))
                        eventend.Numberplate = eventend.Numberplate;
                    if (eventend.card_statement.equals(CardStatementType.Inserted))
                        eventend.type = DriverEventType.CardInsertation;
                    else if (eventend.card_statement.equals(CardStatementType.NotInserted))
                        eventend.type = DriverEventType.CardRemoving;
                    alldata.add(eventend);
                }
            }
            if (alldata.size() == 0)
                return null;
            if (alldata.size() == 0)
                return null;
            return alldata;
        }
        catch (Exception ex)
        {
            MAccessories.myLogError(group,"GetVehicleUsed Exception = " + ex.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Turns every activity change of every daily record into an event, in record order and without
     * a time window. A missing structure anywhere on the access path raises an exception, which is
     * caught and gives null, just as an empty result does.
     */
    private ArrayList GetDriverActivityData(CFileData CFileDatas)
    {
        ArrayList alldata = new ArrayList();
        try
        {
            for (int i = 0; i < CFileDatas.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords.length; i++)
            {
                if (CFileDatas.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos == null)
                    continue;
                for (int j = 0; j < CFileDatas.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos.length; j++)
                {
                    // The slot byte goes through byteToUnsignedInt, so a stored 0xFF becomes 255
                    // rather than -1.
                    MDriverEvent thisevent = new MDriverEvent(DriverId, CFileDatas.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos[j].CalculatedTime, GetTypeOfEvent(CFileDatas.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos[j].a), byteToUnsignedInt(CFileDatas.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos[j].s), GetTypeOfCardPosition(CFileDatas.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos[j].p), GetTypeOfStaff(CFileDatas.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos[j].c));

                    alldata.add(thisevent);
                }
            }
            myLog(" DriverActivity count =" + alldata.size());
            if (alldata.size() == 0)
                return null;
            return alldata;
        }
        catch (Exception ex)
        {
            MAccessories.myLogError(group,"GetDriverActivityData Exception = " + ex.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Builds specific-condition events kept in time order through adddriverEvent; returns null
     * when the data is missing or empty, or on an exception.
     */
    private ArrayList GetSpecificCondition(CFileData CFileDatas)
    {
        if (CFileDatas == null)
            return null;
        if (CFileDatas.DT_Tachograph == null)
            return null;
        if (CFileDatas.DT_Tachograph.EF_Specific_Conditions == null)
            return null;
        if (CFileDatas.DT_Tachograph.EF_Specific_Conditions.SpecificConditionRecords == null)
            return null;
        if (CFileDatas.DT_Tachograph.EF_Specific_Conditions.SpecificConditionRecords.length == 0)
            return null;
        ArrayList events = new ArrayList();
        try
        {
            for (int i = 0; i < CFileDatas.DT_Tachograph.EF_Specific_Conditions.SpecificConditionRecords.length; i++)
            {
                MDriverEvent event = new MDriverEvent(DriverId, CFileDatas.DT_Tachograph.EF_Specific_Conditions.SpecificConditionRecords[i].EntryTime, GetSpecialCondtionType(CFileDatas.DT_Tachograph.EF_Specific_Conditions.SpecificConditionRecords[i].SpecificConditionType), 0, CardStatementType.Null, StaffType.Null);
                events = adddriverEvent(events,event);
            }
            if (events == null)
                return null;
            if (events.size() == 0)
                return null;
            return events;
        }
        catch (Exception ex)
        {
            MAccessories.myLogError(group,"GetSpecificCondition Exception = " + ex.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Like AddLstInOrder, but a null event leaves the list unchanged, and on equal times the new
     * event goes before the existing ones: it is placed before the first element not earlier than
     * itself. Example: [10, 20, 30] with 20 added gives [10, 20new, 20, 30].
     */
    private ArrayList adddriverEvent(ArrayList originalevents,MDriverEvent newevent)
    {
        ArrayList returnevents = new ArrayList();
        if (newevent == null)
            return originalevents;
        if (originalevents == null)
        {
            returnevents.add(newevent);
            return returnevents;
        }
        if (originalevents.size() == 0)
        {
            returnevents.add(newevent);
            return returnevents;
        }
        MDriverEvent laste = (MDriverEvent)originalevents.get((originalevents.size() - 1));
        // An event not earlier than the last element is appended to the given list in place; only
        // an out-of-order event leads to a new list.
        if (laste.time.after(newevent.time) == true)
        {
            Boolean added = false;
            for (int i = 0; i < originalevents.size(); i++)
            {
                if (!added)
                {
                    MDriverEvent iev = (MDriverEvent)originalevents.get(i);
                    if (!iev.time.before(newevent.time))
                    {
                        added = true;
                        returnevents.add(newevent);
                    }
                }
                returnevents.add((MDriverEvent)originalevents.get(i));
            }
        }
        else
        {
            originalevents.add(newevent);
            return originalevents;
        }
        return returnevents;
    }

    // Loads the public key asset passed to the DDD reader for signature checks
    private byte[] read_EC_PK_bin(){
        // The buffer size comes from available(), and one read() fills it; try-with-resources
        // closes the stream. Any exception is logged and gives null, which is then passed to the
        // reader.
        try (InputStream is = assetManager.open("EC_PK.bin")) {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            return buffer;
        }
        catch (Exception ex)
        {
            MAccessories.myLogError(group,"read_EC_PK_bin Exception = " + ex.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Logs each event of the list under the fromwhere label; a null or empty list logs a single
     * marker line instead.
     */
    private void LogDynamicEvent(String fromwhere,ArrayList dataevents)
    {
        if(!Debug)
            return;
        if (dataevents == null)
        {
            myLog("empty +position = " + fromwhere);
            return;
        }
        if (dataevents.size() == 0)
        {
            myLog("empty");
            return;
        }
        for (int i = 0; i < dataevents.size(); i++)
        {
            MDriverEvent one = (MDriverEvent)dataevents.get(i);
            LogDynamicEvent(fromwhere,one);
        }
    }

    /**
     * Writes one line with the event's time in UTC, staff, card state, type, plate, odometer and
     * driver id, separated by quoted semicolons.
     */
    private void LogDynamicEvent(String fromwhere, MDriverEvent dataevent)
    {
        if(!Debug)
            return;
        if (dataevent != null){
            myLog("Dynamicevent " , fromwhere + "\";\" tachograph_time = " +
                    DatetoyyyyMMddHHmmss(dataevent.time) + "\";\" staff = " + dataevent.staff
                    + "\";\" card_statement = " + dataevent.card_statement.name() + "\";\" driver_id = " + "" + "\";\" driver_activity = " + dataevent.type.name() + "\";\" Numberplate = " + dataevent.Numberplate
                    + "\";\" Odometer = " + dataevent.Odometer + "\";\" DriverId = " + dataevent.DriverId);
        }
    }

    /**
     * Tag used for every log call in this class, including error logs written while Debug is
     * false.
     */
    String group = "MCreateDriverEventList";
    private void myLoge(String tag){
        if(!Debug)
            return;
        myLoge(group, tag);
    }
    private void myLoge(String group, String tag){
        if(!Debug)
            return;
        Log.e(group,tag);
    }

    private void myLog(String tag){
        if(!Debug)
            return;
        myLog(group, tag);
    }
    /**
     * Each message is written both to the Android log at error level and through
     * MAccessories.myLog.
     */
    private void myLog(String group, String tag){
        if(!Debug)
            return;
        Log.e(group,tag);
        MAccessories.myLog(group, tag);
    }

    private void myLoge(String group,ArrayList aaa){
        if(!Debug)
            return;

    }

    /**
     * Routes a single event to LogDynamicEvent, using groupmessage as its label.
     */
    private void myLog(String groupmessage, MDriverEvent input){
        if(!Debug)
            return;
        LogDynamicEvent(groupmessage, input);
    }
    /**
     * Logs each event of the list, labelled by its index.
     */
    private void myLog(ArrayList input){
        if(!Debug)
            return;
        if (input == null)
            return;
        for (int i = 0; i < input.size(); i++)
        {
            MDriverEvent driverEvent = (MDriverEvent)input.get(i);
            LogDynamicEvent(String.valueOf(i),driverEvent);
        }
    }



    /**
     * Masks to the low eight bits, so a byte of -1 becomes 255 and 5 stays 5.
     */
    private int byteToUnsignedInt (byte i)
    {
        return (i & 0xff);
    }
}
