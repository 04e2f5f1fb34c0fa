/*
 * Builds a time-ordered list of CDriverEvent objects, plus driver and vehicle details, from file
 * bytes parsed by CDDDReader.ReadDDDFile together with the EC_PK.bin asset. Each entry point
 * parses into slot 0 of dddfileDatas and, on a zero result, branches on FileType. 'C' data goes
 * through CreateCViewStructure, which gathers vehicle, specific-condition, place and activity
 * events, merges them by time, drops those before CollectFrom and removes a trailing CardRemoving
 * event. 'M' data goes through the TREP01 and TREP02 helpers, which fill the vehicle fields and
 * then add activity, card insertion and withdrawal, and special-condition events for one DriverId.
 * All results live in public fields such as DynamicEvents, FirstEventTime and CFileError, which
 * callers read after construction or after calling createDriverEventList.
 */
package eu.renvirel.stygy.commonlibrary.Cddd_manages;

import android.content.res.AssetManager;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Cddd_manages.CDriverEvent.CCardStatementType;
import eu.renvirel.stygy.commonlibrary.Cddd_manages.CDriverEvent.StaffType;
import eu.renvirel.stygy.commonlibrary.Cddd_manages.CDriverEvent.Typeofworking;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Each constructor and entry point writes into the same public fields, and every ReadDDDFile call
 * is handed the same dddfileDatas array.
 */
public class CCreateDriverEventList {

    /**
     * Length-one array handed to ReadDDDFile; after a zero result every method reads the parsed
     * file from index 0 only.
     */
    public CDDDReader.DDDfileData[] dddfileDatas = new CDDDReader.DDDfileData[1];
    /**
     * Lower bound for events kept from C data: OrderDynamicEvents and FilterDynamicEvents drop
     * anything earlier, and both return null while it is null.
     */
    private Calendar CollectFrom = null;
    /**
     * For M data this is the id compared against ids derived from card records; for C data
     * GetDriverBasicData overwrites it with the card's driverIdentification.
     */
    public String DriverId = "";
    public String DriverFirstName = "";
    public String DriverSureName = "";
    public Calendar DriverBirthday = null;
    public Calendar DriverCardValidityStop = null;
    public String DriverNativeLanguage = "";
    public String DrivingLicenceNumber = "";
    public Boolean IsDriverCard = false;
    public Boolean WasDrivenDifferentVehicle = false;
    public String VehicleIdentificationNumber = "";
    public String NumberPlate = "";
    /**
     * Vehicle nation code: from TREP01 for M data, and from the last vehicle record read by
     * GetVehicleUsed for C data.
     */
    public int CountryCode = 0;
    /**
     * First and last times come from the activity events only, and both stay null when there are
     * fewer than two of them.
     */
    public Calendar FirstEventTime = null;
    public Calendar LastEventTime = null;
    /**
     * Taken from the TREP01 download data, so it is set only on the M-data paths.
     */
    public Calendar LastDownloadTime = null;
    /**
     * Main output, kept sorted by time. For C data it ends null when nothing passes the
     * CollectFrom filter; for M data ColllectDriverEventsFromTrep2 rebuilds it, and each
     * AddLstInOrder call may hand back a new list.
     */
    public ArrayList<CDriverEvent> DynamicEvents = null;
    public Boolean TREP01Errors = false;
    public Boolean TREP03Errors = false;
    public Boolean TREP05Errors = false;
    public Boolean TREP02Errors = false;
    /**
     * Set by the byte[] constructors when the C data is null, when its FIDitems is null or empty,
     * or when any item has a non-empty Errors list.
     */
    public Boolean CFileError = false;
    public int NoTREP02Error = 0;
    private ArrayList<CDriverEvent> InsertedCard = null;
    /**
     * Special-condition events from M data, built unsorted by GetSpecialEventsInfo and then merged
     * into DynamicEvents by AddSpecialEventsToDynamicEvents.
     */
    private ArrayList<CDriverEvent> Specialevents = null;

    private AssetManager assetManager = null;
    /**
     * When true, GetVehicleUsed renames plates to LORRY-nnn and the demo constructor replaces the
     * identity fields.
     */
    private Boolean demo = false;
    /**
     * Copied from slot 0 after a successful read; 'C' and 'M' are the two values this class
     * branches on.
     */
    public char FileType;
    /**
     * Every logging helper returns at once when this is false; with its default of true, every log
     * call reaches Log.e.
     */
    Boolean Debug = true;
    String group = "CreateDriverEventList";

    /**
     * Only takes the shared AssetManager. CollectFrom stays null, so a later createDriverEventList
     * on C data leaves DynamicEvents null, because OrderDynamicEvents and FilterDynamicEvents
     * return null without a lower bound. M data does not use CollectFrom.
     */
    public CCreateDriverEventList() {
        assetManager = CGlobalDatas.assetManager;
    }

    /**
     * Parses FileData and builds the event view for C data only, then sets CFileError. For M data
     * only FileType is set.
     */
    public CCreateDriverEventList(byte[] FileData) {

        assetManager = CGlobalDatas.assetManager;

        // The lower bound is the result of DatesAddDay on CalendarNow() with -3650 days, and
        // CreateCViewStructure filters events against it.
        CollectFrom = CAccessories.DatesAddDay(CAccessories.CalendarNow(), -3650);
        myLog(" this.CollectFrom = " + CAccessories.DatetoyyyyMMddHHmmss(CollectFrom));

        // When the asset cannot be read this is null, and it is still passed to ReadDDDFile.
        byte[] EC_PK = read_EC_PK_bin();

        CDDDReader dddReader = new CDDDReader();
        int result = dddReader.ReadDDDFile(FileData, EC_PK, this.dddfileDatas);

        // Any nonzero result leaves every field at its default, including CFileError as false.
        if (result == 0) {
            this.FileType = this.dddfileDatas[0].FileType;
            if (this.dddfileDatas[0].FileType == 'C') {
                myLog("C file");
                // Runs before the error checks below, so the driver fields and DynamicEvents are
                // filled even when CFileError ends up true.
                this.CreateCViewStructure(this.dddfileDatas[0].CFileData);

                if (this.dddfileDatas[0].CFileData == null) {
                    this.CFileError = true;
                } else if (this.dddfileDatas[0].CFileData.FIDitems == null) {
                    this.CFileError = true;
                } else {
                    // An empty FIDitems skips this block and falls through to set CFileError. A
                    // non-empty one returns here, with CFileError set only if some item has a
                    // non-empty Errors list.
                    if (this.dddfileDatas[0].CFileData.FIDitems.length != 0 && this.dddfileDatas[0].CFileData.FIDitems != null) {
                        for (int i = 0; i < this.dddfileDatas[0].CFileData.FIDitems.length; i++) {
                            try {
                                if (this.dddfileDatas[0].CFileData.FIDitems[i].Errors != null) {
                                    if (this.dddfileDatas[0].CFileData.FIDitems[i].Errors.size() > 0) {
                                        this.CFileError = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // An exception while reading an item, such as a null entry, ends
                                // the constructor with CFileError as set so far.
                                return;
                            }
                        }
                        return;
                    }
                    this.CFileError = true;
                }
            }
        }
    }

    /**
     * Same flow as the byte[] constructor, but demo is set first so that GetVehicleUsed swaps
     * plates for LORRY-nnn names, and fixed demo identity values replace the ones read from the
     * card.
     */
    public CCreateDriverEventList(byte[] FileData, Boolean demo) {

        this.demo = demo;

        assetManager = CGlobalDatas.assetManager;

        CollectFrom = CAccessories.DatesAddDay(CAccessories.CalendarNow(), -3650);
        myLog(" this.CollectFrom = " + CAccessories.DatetoyyyyMMddHHmmss(CollectFrom));

        byte[] EC_PK = read_EC_PK_bin();

        CDDDReader dddReader = new CDDDReader();
        int result = dddReader.ReadDDDFile(FileData, EC_PK, this.dddfileDatas);

        if (result == 0) {
            this.FileType = this.dddfileDatas[0].FileType;
            if (this.dddfileDatas[0].FileType == 'C') {
                myLog("C file");
                this.CreateCViewStructure(this.dddfileDatas[0].CFileData);
                // Runs after CreateCViewStructure, so the demo values overwrite what
                // GetDriverBasicData read.
                if (demo) {
                    DriverId = "DEMO000003X9D0";
                    DriverFirstName = "MyFirstname";
                    DriverSureName = "MySureName";
                }

                // Same error rules as the other byte[] constructor, including an empty FIDitems
                // counting as an error.
                if (this.dddfileDatas[0].CFileData == null) {
                    this.CFileError = true;
                } else if (this.dddfileDatas[0].CFileData.FIDitems == null) {
                    this.CFileError = true;
                } else {
                    if (this.dddfileDatas[0].CFileData.FIDitems.length != 0 && this.dddfileDatas[0].CFileData.FIDitems != null) {
                        for (int i = 0; i < this.dddfileDatas[0].CFileData.FIDitems.length; i++) {
                            try {
                                if (this.dddfileDatas[0].CFileData.FIDitems[i].Errors != null) {
                                    if (this.dddfileDatas[0].CFileData.FIDitems[i].Errors.size() > 0) {
                                        this.CFileError = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                return;
                            }
                        }
                        return;
                    }
                    this.CFileError = true;
                }
            }
        }
    }

    /**
     * Full path for callers that supply their own AssetManager, DriverId and lower bound.
     * createDriverEventList does the parsing and handles both C and M data.
     */
    public CCreateDriverEventList(byte[] FileData, AssetManager assetManager, String DriverId, Calendar CollectFrom) {
        this.assetManager = assetManager;
        this.DriverId = DriverId;
        // A null CollectFrom becomes the value of CalendarNowUTC(). For C data,
        // FilterDynamicEvents then keeps only events at or after that moment.
        if (CollectFrom == null) {
            CollectFrom = CAccessories.CalendarNowUTC();
        }
        this.CollectFrom = CollectFrom;
        myLog("CollectFrom = " + CAccessories.DatetoyyyyMMddHHmmss(CollectFrom));
        myLog("CreateDriverEventList start DriverId = " + DriverId);
        this.createDriverEventList(FileData);
        myLog("CreateDriverEventList ready");
    }

    /**
     * Light M-data path: it fills the vehicle fields from TREP01 and sets
     * WasDrivenDifferentVehicle without building DynamicEvents. For C data only FileType is set.
     */
    public CCreateDriverEventList(byte[] FileData, String DriverId) {
        assetManager = CGlobalDatas.assetManager;
        this.DriverId = DriverId;
        this.CollectFrom = null;
        byte[] EC_PK = read_EC_PK_bin();

        CDDDReader dddReader = new CDDDReader();
        int result = dddReader.ReadDDDFile(FileData, EC_PK, this.dddfileDatas);

        if (result == 0) {
            this.FileType = this.dddfileDatas[0].FileType;
            if (this.dddfileDatas[0].FileType == 'M') {
                if (this.dddfileDatas[0].MfileData.TREP01 != null) {
                    this.CollectVehicleBasicDatasFromTrep1(this.dddfileDatas[0].MfileData.TREP01);
                }
                // Runs after TREP01, so NumberPlate holds the trimmed current plate. When TREP01
                // is absent NumberPlate stays empty and the check returns false.
                this.WasDrivenDifferentVehicle = this.wasDrivenDifferentVehicle(DriverId, this.dddfileDatas[0].MfileData.TREP02, this.NumberPlate);
            }
        }
    }

    /**
     * Returns true only for C data in which CDataHasDigitalSignatereMistake finds a problem. A
     * nonzero read result or M data gives false.
     */
    public Boolean CheckDigitalSignature(byte[] FileData) {

        myLog("CheckDigitalSignature FileData = " + FileData.length);

        byte[] EC_PK = read_EC_PK_bin();

        CDDDReader dddReader = new CDDDReader();
        int result = dddReader.ReadDDDFile(FileData, EC_PK, this.dddfileDatas);

        if (result == 0) {
            myLog("dddReader.ReadDDDFile ready");
            this.FileType = this.dddfileDatas[0].FileType;
            if (this.dddfileDatas[0].FileType == 'C') {
                myLog("call CDataHasDigitalSignatereMistake");
                return CDataHasDigitalSignatereMistake(this.dddfileDatas[0].CFileData);
            }
        }
        myLog("CheckDigitalSignature false");
        return false;
    }

    /**
     * Parses the file and records FileType on a zero result. The return value is null on every
     * path.
     */
    public ArrayList CheckMDigitalSignature(byte[] FileData) {

        myLog("CheckMDigitalSignature FileData = " + FileData.length);

        byte[] EC_PK = read_EC_PK_bin();

        CDDDReader dddReader = new CDDDReader();
        int result = dddReader.ReadDDDFile(FileData, EC_PK, this.dddfileDatas);

        if (result == 0) {
            myLog("dddReader.ReadDDDFile ready");
            this.FileType = this.dddfileDatas[0].FileType;
        }
        myLog("CheckDigitalSignature false");
        return null;
    }

    /**
     * A null CFileData counts as a mistake. A null or empty FIDitems counts as none. As in the
     * constructors, an Errors list counts only when it has at least one entry.
     */
    private Boolean CDataHasDigitalSignatereMistake(CDDDReader.CFileData CFileData) {

        Boolean ExistError = false;

        myLog("CDataHasDigitalSignatereMistake");

        if (CFileData == null) {
            myLog("CFileData == null");
            return true;
        }
        if (CFileData.FIDitems == null) {
            myLog("CFileData.FIDitems == null");
            return false;
        }
        if (CFileData.FIDitems.length == 0) {
            myLog(" CFileData.FIDitems.length == 0");
            return false;
        }

        // Unlike the constructor loops, a null entry is skipped here instead of ending the scan.
        for (int i = 0; i < CFileData.FIDitems.length; i++) {
            CDDDReader.FIDitem fId = CFileData.FIDitems[i];
            if (fId != null) {
                if (fId.Errors != null && fId.Errors.size() > 0) {
                    ExistError = true;
                    myLog("there is digatalsignature mistake");
                    break;
                }
            }
        }
        if (!ExistError) {
            myLog("there is not digatalsignature mistake");
        }
        return ExistError;
    }

    /**
     * Parses FileData and builds DynamicEvents according to FileType. For M data the order
     * matters: TREP01 fills NumberPlate and CountryCode first, then come the activity events for
     * DriverId, then the card insert and withdraw events, then the special-condition events, each
     * merged into the same time-ordered list.
     */
    public void createDriverEventList(byte[] FileData) {

        byte[] EC_PK = read_EC_PK_bin();

        CDDDReader dddReader = new CDDDReader();
        int result = dddReader.ReadDDDFile(FileData, EC_PK, this.dddfileDatas);

        if (result == 0) {
            if (this.dddfileDatas != null) {
                myLog("filetype = " + this.dddfileDatas[0].FileType);
                this.FileType = this.dddfileDatas[0].FileType;

                if (this.dddfileDatas[0].FileType == 'C') {
                    myLog("C file");
                    CreateCViewStructure(this.dddfileDatas[0].CFileData);
                } else if (this.dddfileDatas[0].FileType == 'M') {
                    myLog("M file " + this.DriverId);

                    if (this.dddfileDatas[0].MfileData.TREP01 != null) {
                        this.CollectVehicleBasicDatasFromTrep1(this.dddfileDatas[0].MfileData.TREP01);
                    }
                    // Every step that reads TREP02 sits in one try, so an exception in a later
                    // step keeps the events added by earlier ones and is only logged.
                    if (this.dddfileDatas[0].MfileData.TREP02 != null) {
                        try {
                            this.ColllectDriverEventsFromTrep2(this.DriverId, this.dddfileDatas[0].MfileData.TREP02);
                            // The times are taken before the card and special-condition events are
                            // merged, so they span the activity events only, and they are set only
                            // when there are at least two of them.
                            if (this.DynamicEvents != null && this.DynamicEvents.size() > 1) {
                                this.FirstEventTime = this.DynamicEvents.get(0).time;
                                this.LastEventTime = this.DynamicEvents.get(this.DynamicEvents.size() - 1).time;
                            }
                            LogDynamicEvent("ColllectDriverEventsFromTrep2", this.DynamicEvents);

                            // get inserted card data
                            this.GetInsertedCardData(this.DriverId, this.dddfileDatas[0].MfileData.TREP02, this.NumberPlate, this.CountryCode);

                            LogDynamicEvent("GetInsertedCardData", this.DynamicEvents);
                            this.GetSpecialEventsInfo(this.dddfileDatas[0].MfileData.TREP02);
                            LogDynamicEvent("GetSpecialEventsInfo", this.DynamicEvents);

                            // Specialevents was just rebuilt by GetSpecialEventsInfo, so only this
                            // file's conditions are merged.
                            this.AddSpecialEventsToDynamicEvents();
                            LogDynamicEvent("AddSpecialEventsToDynamicEvents", this.DynamicEvents);
                        } catch (Exception e) {
                            CAccessories.myLogError(group, "createDriverEventList Exception = " + e.getLocalizedMessage());
                        }
                    }
                }
            } else {
                myLog("dddfileDatas==null");
            }
            myLog("ddd ready");
        } else {
            myLog("ddd false");
        }
    }

    /**
     * Merges one event at a time with AddLstInOrder, so DynamicEvents stays sorted. Events with a
     * null time are dropped, and a null DynamicEvents becomes a new list that starts with the
     * first event.
     */
    private void AddSpecialEventsToDynamicEvents() {
        if (this.Specialevents == null) {
            return;
        }
        if (this.Specialevents.size() == 0) {
            return;
        }
        for (int i = 0; i < this.Specialevents.size(); i++) {
            this.DynamicEvents = AddLstInOrder(this.DynamicEvents, this.Specialevents.get(i));
        }
    }

    /**
     * Plate and VIN pass through TrimString, so a plate such as "ab-12 cd" is stored as "AB12CD".
     * The TREP02 comparisons trim plates the same way.
     */
    private void CollectVehicleBasicDatasFromTrep1(CDDDReader.TREP01data TREP01) {
        if (TREP01 == null) {
            return;
        }
        this.VehicleIdentificationNumber = (this.TrimString(TREP01.VehicleIdentificationNumber));
        myLog("VehicleIdentificationNumber = " + VehicleIdentificationNumber);
        this.NumberPlate = this.TrimString(TREP01.VehicleRegistrationIdentification.vehicleRegistrationNumber.vehicleRegNumber);
        myLog("NumberPlate = " + NumberPlate);
        this.CountryCode = TREP01.VehicleRegistrationIdentification.vehicleRegistrationNation;
        myLog("CountryCode = " + CountryCode);
        this.LastDownloadTime = TREP01.VuDownloadActivityData.downloadingTime;
    }

    /**
     * Rebuilds DynamicEvents from the activity changes that belong to DriverId. For each TREP02
     * block it walks the card records in order. A record whose derived id matches supplies the
     * slot and the insertion and withdrawal times, and the block's ActivityChangeInfos with that
     * slot value inside those times become events.
     */
    private void ColllectDriverEventsFromTrep2(String DriverId, CDDDReader.TREP02data[] TREP02VUcardiswuData) {
        try {
            // A blank DriverId leaves DynamicEvents as it was, because no record could match it.
            if (DriverId.trim().equals("")) {
                return;
            }
            if (TREP02VUcardiswuData == null) {
                return;
            }

            if (TREP02VUcardiswuData.length == 0) {
                return;
            }

            //Check if driver cards was inserted
            DynamicEvents = new ArrayList<CDriverEvent>();

            for (int k = 0; k < TREP02VUcardiswuData.length; k++) {
                myLog("index = " + k);
                if (TREP02VUcardiswuData[k].VuCardIWData != null) {
                    if (TREP02VUcardiswuData[k].VuCardIWData.VuCardIWRecords != null) {
                        // These values live for one TREP02 block. ActivityChangeInfos is
                        // scanned once for each record that matches DriverId, using that
                        // record's insertion and withdrawal times.
                        Calendar cardinserttime = null, cardwithdrawtime = null;
                        String sDriverId = "";
                        // -1 means no record for DriverId has been seen yet in this block, and the
                        // activity scan waits until a match sets it.
                        byte cardSlotNum = -1;

                        for (int i = 0; i < TREP02VUcardiswuData[k].VuCardIWData.VuCardIWRecords.length; i++) {
                            if (k == 1 && i == 2) {
                                myLog("j = " + i);
                            }
                            // Derives the id to compare. Card type 1 uses driverIdentification.
                            // Any other type uses ownerIdentification followed by
                            // cardConsecutiveIndex minus '0', so owner "ABC" with index '3' gives
                            // "ABC3". wasDrivenDifferentVehicle and GetInsertedCardData use the
                            // same rule.
                            if (TREP02VUcardiswuData[k].VuCardIWData.VuCardIWRecords[i].fullCardNumber.cardType == 1) {
                                sDriverId = TREP02VUcardiswuData[k].VuCardIWData.VuCardIWRecords[i].fullCardNumber.cardNumber.driverIdentification.trim();
                            } else {
                                sDriverId = TREP02VUcardiswuData[k].VuCardIWData.VuCardIWRecords[i].fullCardNumber.cardNumber.ownerIdentification.trim();
                                sDriverId = sDriverId.concat(Integer.toString(TREP02VUcardiswuData[k].VuCardIWData.VuCardIWRecords[i].fullCardNumber.cardNumber.cardConsecutiveIndex - '0'));
                            }

                            if (sDriverId.equals(DriverId)) {
                                cardSlotNum = TREP02VUcardiswuData[k].VuCardIWData.VuCardIWRecords[i].cardSlotNumber;
                                // GetLst03TypeEvent compares against these clones. A null
                                // insertion or withdrawal time throws here, and the outer catch
                                // logs it and stops the whole collection, keeping the events added
                                // so far.
                                cardinserttime = (Calendar) TREP02VUcardiswuData[k].VuCardIWData.VuCardIWRecords[i].cardInsertionTime.clone();
                                cardwithdrawtime = (Calendar) TREP02VUcardiswuData[k].VuCardIWData.VuCardIWRecords[i].cardWithdrawalTime.clone();
                                myLog("withdrawtime = " + CAccessories.DatetoyyyyMMddHHmm(cardwithdrawtime));
                            }
                            // Testing sDriverId again keeps the scan to this driver's records,
                            // because cardSlotNum stays set from any earlier match.
                            if (cardSlotNum > -1 && sDriverId.equals(DriverId)) {
                                if (TREP02VUcardiswuData[k].VuActivityDailyData != null) {
                                    if (TREP02VUcardiswuData[k].VuActivityDailyData.ActivityChangeInfos != null) {
                                        for (int j = 0; j < TREP02VUcardiswuData[k].VuActivityDailyData.ActivityChangeInfos.length; j++) {
                                            // Only changes whose s equals the card's slot are
                                            // kept. GetLst03TypeEvent maps s 0 to DRIVER and 1 to
                                            // CODRIVER.
                                            if ( TREP02VUcardiswuData[k].VuActivityDailyData.ActivityChangeInfos[j].s ==  cardSlotNum) {
                                                CDriverEvent d = GetLst03TypeEvent(TREP02VUcardiswuData[k].VuActivityDailyData.ActivityChangeInfos[j], cardinserttime, cardwithdrawtime);
                                                // Each kept event carries the current vehicle plate
                                                // taken from TREP01.
                                                if (d != null) {d.Numberplate = this.NumberPlate;}

                                                if (DynamicEvents == null) {
                                                    DynamicEvents = new ArrayList<CDriverEvent>();
                                                }
                                                // GetLst03TypeEvent returns null for changes outside
                                                // the insertion-to-withdrawal window, and those
                                                // changes are skipped.
                                                if (d != null) { DynamicEvents = AddLstInOrder(DynamicEvents, d);}

                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }

        } catch (Exception e) {
            CAccessories.myLogError(group, "ColllectDriverEventsFromTrep2 " + e.getMessage());
        }
    }

    /**
     * True when any card record for DriverId names a previous vehicle whose trimmed plate differs
     * from NumberPlate. Example: NumberPlate "AB12CD" and a matching record whose previous plate
     * is "xy 99", trimmed to "XY99", give true. An empty NumberPlate gives false without looking
     * at any record.
     */
    private Boolean wasDrivenDifferentVehicle(String DriverId, CDDDReader.TREP02data[] TREP02VUcardiswuData, String NumberPlate) {
        Boolean result = false;

        if (DriverId.trim() == "") {
            return result;
        }
        if (TREP02VUcardiswuData == null) {
            return result;
        }

        if (TREP02VUcardiswuData.length == 0) {
            return result;
        }

        if (NumberPlate.equals("")) {
            return result;
        }

        //Check if driver cards was inserted


        for (int j = 0; j < TREP02VUcardiswuData.length; j++) {
            if (TREP02VUcardiswuData[j].VuCardIWData != null) {
                if (TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords != null) {
                    for (int k = 0; k < TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords.length; k++) {
                        String sDriverId;
                        // Same id rule as in ColllectDriverEventsFromTrep2.
                        if (TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].fullCardNumber.cardType == 1) {
                            sDriverId = TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].fullCardNumber.cardNumber.driverIdentification.trim();
                        } else {
                            sDriverId = TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].fullCardNumber.cardNumber.ownerIdentification.trim();
                            sDriverId = sDriverId.concat(Integer.toString(TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].fullCardNumber.cardNumber.cardConsecutiveIndex - '0'));
                        }

                        if (sDriverId.equals(DriverId)) {
                            // The previous plate goes through TrimString so that it compares in
                            // the same form as NumberPlate.
                            if (!NumberPlate.equals(this.TrimString(TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].previousVehicleInfo.VehicleRegistrationIdentification.vehicleRegistrationNumber.vehicleRegNumber))) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
            // Ends the outer loop as well once a difference is found.
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * Adds up to four events for each card record that matches DriverId, each placed by time with
     * AddLstInOrder, which drops events with a null time. A Rest event is added when
     * manualInputFlag is 1, a different-vehicle event when the previous plate differs, and a
     * CardRemoving event when the withdrawal time is before CalendarNowUTC(). A CardInsertation
     * event is added every time.
     */
    private void GetInsertedCardData(String DriverId, CDDDReader.TREP02data[] TREP02VUcardiswuData, String NumberPlate, int CountryCode) {
        CDriverEvent d;

        if (DriverId.trim() == "") {
            return;
        }
        if (TREP02VUcardiswuData == null) {
            return;
        }

        if (TREP02VUcardiswuData.length == 0) {
            return;
        }

        //Check if driver cards was inserted

        for (int j = 0; j < TREP02VUcardiswuData.length; j++) {
            if (TREP02VUcardiswuData[j].VuCardIWData != null) {

                if (TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords != null) {
                    for (int k = 0; k < TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords.length; k++) {
                        String sDriverId;
                        // Same id rule as in ColllectDriverEventsFromTrep2.
                        if (TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].fullCardNumber.cardType == 1) {
                            sDriverId = TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].fullCardNumber.cardNumber.driverIdentification.trim();
                        } else {
                            sDriverId = TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].fullCardNumber.cardNumber.ownerIdentification.trim();
                            sDriverId = sDriverId.concat(Integer.toString(TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].fullCardNumber.cardNumber.cardConsecutiveIndex - '0'));
                        }

                        if (sDriverId.equals(DriverId)) {
                            // A manual-input record adds a Rest event with Crew staff, stamped
                            // with the previous vehicle's withdrawal time rather than this
                            // record's times.
                            if (TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].manualInputFlag == 1) {
                                d = new CDriverEvent();
                                d.time = TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].previousVehicleInfo.cardWithdrawalTime;
                                d.card_statement = CCardStatementType.NotInserted;
                                d.staff = StaffType.Crew;
                                d.typeofworking = Typeofworking.DRIVER;
                                d.type = CDriverEvent.CDriverEventType.Rest;

                                DynamicEvents = AddLstInOrder(DynamicEvents, d);
                            }

                            // This event also uses the previous withdrawal time, and it carries
                            // the previous vehicle's trimmed plate instead of the current one.
                            if (!NumberPlate.equals(this.TrimString(TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].previousVehicleInfo.VehicleRegistrationIdentification.vehicleRegistrationNumber.vehicleRegNumber))) {
                                d = new CDriverEvent();
                                d.time = TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].previousVehicleInfo.cardWithdrawalTime;
                                d.type = CDriverEvent.CDriverEventType.PreviousDrivingWasInDifferentLorry;
                                d.card_statement = CCardStatementType.NotInserted;
                                d.staff = StaffType.Single;
                                d.typeofworking = Typeofworking.DRIVER;
                                d.Numberplate = this.TrimString(TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].previousVehicleInfo.VehicleRegistrationIdentification.vehicleRegistrationNumber.vehicleRegNumber);
                                DynamicEvents = AddLstInOrder(DynamicEvents, d);
                            }

                            //check if cardwithdrawal really happened
                            if (TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].cardWithdrawalTime != null) {
                                // A withdrawal time at or after CalendarNowUTC() adds no removal
                                // event, so that record gets only the insertion event below.
                                if (TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].cardWithdrawalTime.before(CAccessories.CalendarNowUTC()) == true) {
                                    d = new CDriverEvent();
                                    d.time = TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].cardWithdrawalTime;
                                    myLog("cardWithdrawalTime = " + CAccessories.DatetoyyyyMMddHHmmss(d.time));
                                    d.card_statement = CCardStatementType.NotInserted;
                                    d.staff = StaffType.Single;
                                    d.typeofworking = Typeofworking.DRIVER;
                                    d.type = CDriverEvent.CDriverEventType.CardRemoving;
                                    d.Numberplate = NumberPlate;
                                    d.Odometer = TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].vehicleOdometerValueAtWithdrawal;
                                    d.slot_number = TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].cardSlotNumber;
                                    DynamicEvents = AddLstInOrder(DynamicEvents, d);
                                }
                            }


                            // Added for every matching record, with Null staff and work type, and
                            // with the odometer and slot taken from the same record.
                            d = new CDriverEvent();
                            d.time = TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].cardInsertionTime;
                            d.card_statement = CCardStatementType.Inserted;
                            d.staff = StaffType.Null;
                            d.typeofworking = Typeofworking.NULL;
                            d.type = CDriverEvent.CDriverEventType.CardInsertation;
                            d.Numberplate = NumberPlate;
                            d.Odometer = TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].vehicleOdometerValueAtInsertion;
                            d.slot_number = TREP02VUcardiswuData[j].VuCardIWData.VuCardIWRecords[k].cardSlotNumber;
                            DynamicEvents = AddLstInOrder(DynamicEvents, d);


                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts an event by time and returns the list to keep. A null time returns the list
     * unchanged, and a null or empty list gives a new one-element list. A time equal to or after
     * the last element is appended in place. Otherwise a new list is built with the event placed
     * before the first element that is strictly later. Example: [10, 20, 30] with 20 gives [10,
     * 20, 20new, 30], so ties go after existing equal times.
     */
    private ArrayList<CDriverEvent> AddLstInOrder(ArrayList<CDriverEvent> dynamicEvents, CDriverEvent events) {

        if (events.time == null) {
            return dynamicEvents;
        }
        ArrayList<CDriverEvent> data = new ArrayList<CDriverEvent>();
        if (dynamicEvents == null) {
            data.add(events);
            return data;
        }

        if (dynamicEvents.size() == 0) {
            data.add(events);
            return data;
        }

        // Checking only the last element handles in-order arrivals at constant cost; the full copy
        // runs only for an earlier time.
        if (!dynamicEvents.get(dynamicEvents.size() - 1).time.equals(events.time)) {
            if (!dynamicEvents.get(dynamicEvents.size() - 1).time.before(events.time)) {
                Boolean wasadded = false;
                for (int i = 0; i < dynamicEvents.size(); i++) {
                    CDriverEvent dataevents = dynamicEvents.get(i);
                    // Only the first later element triggers the insert, and wasadded stops the
                    // event from being added again.
                    if (dataevents.time.after(events.time) && !wasadded) {
                        myLog("dataevents.time.after(events.time) && !wasadded time = " + CAccessories.DatetoyyyyMMddHHmmss(dataevents.time) + " time = " + CAccessories.DatetoyyyyMMddHHmmss(events.time));
                        data.add(events);
                        wasadded = true;
                    }
                    data.add(dataevents);
                }
                return data;
            } else {
                dynamicEvents.add(events);
                return dynamicEvents;
            }
        } else {
            dynamicEvents.add(events);
            return dynamicEvents;
        }

    }


    /**
     * Collects one event per specific condition record from every TREP02 block, in file order and
     * without sorting. A null or empty TREP02 returns before the reset below, so any earlier
     * Specialevents are kept.
     */
    private void GetSpecialEventsInfo(CDDDReader.TREP02data[] TREP02VUcardiswuData) {
        CDriverEvent d;
        if (TREP02VUcardiswuData == null) {
            return;
        }
        if (TREP02VUcardiswuData.length == 0) {
            return;
        }

        this.Specialevents = null;
        for (int j = 0; j < TREP02VUcardiswuData.length; j++) {
            if (TREP02VUcardiswuData[j].VuSpecificConditionData != null) {
                if (TREP02VUcardiswuData[j].VuSpecificConditionData.SpecificConditionRecords != null) {
                    for (int i = 0; i < TREP02VUcardiswuData[j].VuSpecificConditionData.SpecificConditionRecords.length; i++) {
                        d = new CDriverEvent();
                        d.time = TREP02VUcardiswuData[j].VuSpecificConditionData.SpecificConditionRecords[i].EntryTime;

                        // The condition code maps to OutOfScopeBegin, OutOfScopeEnd, Ferry or Null
                        // as in GetSpecialCondtionType.
                        d.type = GetSpecialCondtionType(TREP02VUcardiswuData[j].VuSpecificConditionData.SpecificConditionRecords[i].SpecificConditionType);
                        d.typeofworking = Typeofworking.NULL;
                        d.staff = StaffType.Null;
                        d.card_statement = CCardStatementType.Null;
                        d.slot_number = 0;

                        if (this.Specialevents == null) {
                            this.Specialevents = new ArrayList<CDriverEvent>();
                        }

                        this.Specialevents.add(d);
                    }
                }
            }
        }
    }

    /**
     * Builds an activity event from one change, or returns null when its CalculatedTime is before
     * the insertion time or after a non-null withdrawal time. Example: with insertion at 08:00 and
     * withdrawal at 16:00, changes at 07:59 or 16:01 give null and a change at 16:00 is kept. A
     * null withdrawal time sets no upper limit, because Calendar.after(null) is false.
     */
    private CDriverEvent GetLst03TypeEvent(CDDDReader.ActivityChangeInfo TREP02VUActivityDayliData, Calendar cardinserttime, Calendar cardwithdrawtime) {
        CDriverEvent d;

        if (TREP02VUActivityDayliData.CalculatedTime.before(cardinserttime)) {
            return null;
        }
        if (TREP02VUActivityDayliData.CalculatedTime.after(cardwithdrawtime) && cardwithdrawtime != null) {
            return null;
        }

        if (TREP02VUActivityDayliData == null) {
            return null;
        }

        d = new CDriverEvent();

        d.time = TREP02VUActivityDayliData.CalculatedTime;
        d.type = GetTypeOfEvent(TREP02VUActivityDayliData.a);
        d.card_statement = GetTypeOfCardPosition(TREP02VUActivityDayliData.p);
        d.staff = GetTypeOfStaff(TREP02VUActivityDayliData.c);
        d.typeofworking = GetTypeOfWorking(TREP02VUActivityDayliData.s);
        d.slot_number = 0;
        // slot_number is 1 only when s mapped to CODRIVER, and 0 otherwise.
        if (d.typeofworking.equals(Typeofworking.CODRIVER)) {
            d.slot_number = 1;
        }
        return d;
    }

    private Boolean WasInserted(Calendar time) {

        if (this.InsertedCard == null) {
            return false;
        }
        if (this.InsertedCard.size() == 0) {
            return false;
        }

        Boolean wasInserted = false;
        for (int i = 0; i < this.InsertedCard.size(); i++) {
            String s1 = DatetoyyyyMMddHHmmss(time);
            CDriverEvent e = this.InsertedCard.get(i);
            String s2 = DatetoyyyyMMddHHmmss(e.time);
            if (e.time.after(time) || e.time.equals(time)) {
                return wasInserted;
            }
            wasInserted = e.card_statement.equals(wasInserted);
        }
        return false;
    }

    /**
     * Condition codes 1, 2 and 3 map to OutOfScopeBegin, OutOfScopeEnd and Ferry. Any other byte
     * gives Null, and events built from it still enter the lists.
     */
    private CDriverEvent.CDriverEventType GetSpecialCondtionType(byte SpecialConditionType) {
        switch (SpecialConditionType) {

            case (byte) 0x01:
                return CDriverEvent.CDriverEventType.OutOfScopeBegin;

            case (byte) 0x2:
                return CDriverEvent.CDriverEventType.OutOfScopeEnd;

            case (byte) 0x3:
                return CDriverEvent.CDriverEventType.Ferry;

            default:
                return CDriverEvent.CDriverEventType.Null;
        }
    }

    /**
     * Values outside 0 to 3 give Null, which the C and M activity builders then store as the event
     * type.
     */
    private CDriverEvent.CDriverEventType GetTypeOfEvent(byte ucharEvent) {
        switch (ucharEvent) {

            case (byte) 0:
                return CDriverEvent.CDriverEventType.Rest;
            case (byte) 1:
                return CDriverEvent.CDriverEventType.Availability;
            case (byte) 2:
                return CDriverEvent.CDriverEventType.Working;
            case (byte) 3:
                return CDriverEvent.CDriverEventType.Driving;
            default:
                return CDriverEvent.CDriverEventType.Null;
        }
    }

    /**
     * Applied to p of each activity change. 0 and 1 give Inserted and NotInserted, and any other
     * value gives Null.
     */
    private CDriverEvent.CCardStatementType GetTypeOfCardPosition(byte ucharCardPosition) {
        switch (ucharCardPosition) {

            case (byte) 0:
                return CDriverEvent.CCardStatementType.Inserted;

            case (byte) 1:
                return CDriverEvent.CCardStatementType.NotInserted;
            default:
                return CDriverEvent.CCardStatementType.Null;

        }
    }

    /**
     * Applied to c of each activity change. 0 gives Single, 1 gives Crew, and anything else gives
     * Null.
     */
    private CDriverEvent.StaffType GetTypeOfStaff(byte ucharStaff) {
        switch (ucharStaff) {
            case (byte) 0:
                return CDriverEvent.StaffType.Single;
            case (byte) 1:
                return CDriverEvent.StaffType.Crew;
            default:
                return CDriverEvent.StaffType.Null;
        }

    }

    /**
     * Applied to s. GetLst03TypeEvent derives slot_number from the result, so only 1 yields slot
     * 1.
     */
    private CDriverEvent.Typeofworking GetTypeOfWorking(byte ucharType) {
        switch (ucharType) {
            case (byte) 0:
                return CDriverEvent.Typeofworking.DRIVER;
            case (byte) 1:
                return CDriverEvent.Typeofworking.CODRIVER;
            default:
                return CDriverEvent.Typeofworking.NULL;

        }
    }

    /**
     * Merges two time-sorted lists, keeping only events at or after CollectFrom. It returns null
     * when CollectFrom is null or no event passes. When either list is null or empty the other is
     * returned as it is, unfiltered, and FilterDynamicEvents in CreateCViewStructure later removes
     * its early events.
     */
    private ArrayList<CDriverEvent> OrderDynamicEvents(ArrayList<CDriverEvent> DynamicEvents1, ArrayList<CDriverEvent> DynamicEvents2) {

        if (CollectFrom == null) {
            return null;
        }

        if (DynamicEvents1 == null) {
            return DynamicEvents2;
        }

        if (DynamicEvents1.size() == 0) {
            return DynamicEvents2;
        }

        if (DynamicEvents2 == null) {
            return DynamicEvents1;
        }

        if (DynamicEvents2.size() == 0) {
            return DynamicEvents1;
        }

        //order the two arraylist
        ArrayList<CDriverEvent> OrderedList = new ArrayList<CDriverEvent>();
        int j = 0, k = 0;
        CDriverEvent d1, d2;
        d1 = DynamicEvents1.get(j);
        d2 = DynamicEvents2.get(k);
        // Each pass may take one element from each list. d1 and d2 stay on their last element once
        // their list is used up, and the exhausted-list conditions then drain the other list.
        while (j < DynamicEvents1.size() || k < DynamicEvents2.size()) {
            if ((j < DynamicEvents1.size() && d1.time.before(d2.time)) || (k >= DynamicEvents2.size() && j < DynamicEvents1.size())) {
                if (CollectFrom.before(d1.time) || CollectFrom.equals(d1.time)) {
                    // adddriverEvent appends when d1 is not earlier than the last kept event, so
                    // the output stays ordered.
                    OrderedList = adddriverEvent(OrderedList, d1);
                }
                j++;
                if (j < DynamicEvents1.size()) {
                    d1 = DynamicEvents1.get(j);
                }
            }

            // This branch also takes d2 on equal times, so ties go to the DynamicEvents2 element
            // first.
            if ((k < DynamicEvents2.size() && d2.time.before(d1.time)) || (k < DynamicEvents2.size() && d2.time.equals(d1.time)) || (j >= DynamicEvents1.size() && k < DynamicEvents2.size())) {
                if (CollectFrom.before(d2.time) || CollectFrom.equals(d2.time)) {
                    OrderedList = adddriverEvent(OrderedList, d2);
                }
                k++;
                if (k < DynamicEvents2.size()) {
                    d2 = DynamicEvents2.get(k);
                }
            }
        }

        // Null rather than an empty list when CollectFrom removed every event.
        if (OrderedList.size() == 0) {
            return null;
        }

        return OrderedList;
    }

    /**
     * Removes spaces, hyphens, dots and slashes and upper-cases the rest, so "ab-12 c.d/e" gives
     * "AB12CDE". A null argument throws NullPointerException.
     */
    private String TrimString(String s) {
        s = s.replace(" ", "");
        s = s.replace("-", "");
        s = s.replace(".", "");
        s = s.replace("/", "");
        return s.toUpperCase();
    }

    /**
     * Formats the date in UTC with the pattern yyyy.MM.dd HH:mm:ss, and a null date gives "". It
     * also sets the passed Calendar's own time zone to UTC, which changes its field values but not
     * the instant it holds.
     */
    private String DatetoyyyyMMddHHmmss(Calendar date) {
        if (date == null) {
            return "";
        }
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return fmt.format(date.getTime());
    }

    /**
     * Builds the C-data view. GetDriverBasicData runs first because the later helpers copy
     * this.DriverId into their events. The vehicle, specific-condition, place and activity lists
     * are merged one by one with OrderDynamicEvents and then filtered by CollectFrom. Any
     * exception is logged and leaves DynamicEvents as it was at that point.
     */
    private void CreateCViewStructure(CDDDReader.CFileData CFileData) {
        try {
            if (this.DynamicEvents == null) {
                this.DynamicEvents = new ArrayList<CDriverEvent>();
            }

            this.GetDriverBasicData(CFileData);

            ArrayList<CDriverEvent> CardVehicleEvents = this.GetVehicleUsed(CFileData);

            ArrayList<CDriverEvent> SpecificConditionEvents = this.GetSpecificCondition(CFileData);
            ArrayList<CDriverEvent> PlaceInfoEvents = this.GetPlaceInfoFromCData(CFileData);

            ArrayList<CDriverEvent> DriverActivityEvents = this.GetDriverActivityData(CFileData);
            // first event time
            if (DriverActivityEvents != null && DriverActivityEvents.size() > 1) {
                // Taken from the activity list in record order, before any merge or filter, and
                // only when the list has at least two events.
                this.FirstEventTime = DriverActivityEvents.get(0).time;
                this.LastEventTime = DriverActivityEvents.get(DriverActivityEvents.size() - 1).time;
                myLog("FirstEventTime = " + CAccessories.DatetoyyyyMMddHHmmss(this.FirstEventTime) + " LastEventTime = " + CAccessories.DatetoyyyyMMddHHmmss(LastEventTime));
            }

            //order the two arraylist

            this.DynamicEvents = this.OrderDynamicEvents(this.DynamicEvents, CardVehicleEvents);
            this.DynamicEvents = this.OrderDynamicEvents(this.DynamicEvents, SpecificConditionEvents);
            this.DynamicEvents = this.OrderDynamicEvents(this.DynamicEvents, PlaceInfoEvents);
            this.DynamicEvents = this.OrderDynamicEvents(this.DynamicEvents, DriverActivityEvents);

            // Removes events before CollectFrom that arrived through the unfiltered early returns
            // of OrderDynamicEvents.
            this.DynamicEvents = FilterDynamicEvents(CollectFrom, this.DynamicEvents);

            //remove the last event if its a removing card event
            if (DynamicEvents != null && DynamicEvents.size() > 0 && DynamicEvents.get(this.DynamicEvents.size() - 1).type.equals(CDriverEvent.CDriverEventType.CardRemoving)) {
                // Only one trailing CardRemoving is removed, even if the new last event is another
                // one.
                DynamicEvents.remove(DynamicEvents.size() - 1);
                myLog("Last CDriverEvent = ", this.DynamicEvents.get(this.DynamicEvents.size() - 1).type.name());
            }
            myLog("DynamicEvents No = " + this.DynamicEvents.size());
        } catch (Exception e) {
            CAccessories.myLogError(group, "CreateCViewStructure Exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * Keeps the events at or after CollectFrom, in order. Example: with CollectFrom at 12:00,
     * events at 11:59 and 12:00 leave only the 12:00 one. Returns null when CollectFrom is null or
     * nothing is kept.
     */
    private ArrayList<CDriverEvent> FilterDynamicEvents(Calendar CollectFrom, ArrayList<CDriverEvent> dynamicEvents) {
        if (CollectFrom == null) {
            return null;
        }
        ArrayList<CDriverEvent> DriverEvents = new ArrayList<CDriverEvent>();

        // A null dynamicEvents throws here, and CreateCViewStructure catches the exception.
        for (int i = 0; i < dynamicEvents.size(); i++) {
            CDriverEvent d = dynamicEvents.get(i);
            if (d.time.after(CollectFrom) || d.time.equals(CollectFrom)) {
                DriverEvents.add(d);
            }
        }
        if (DriverEvents.size() == 0) {
            return null;
        }
        return DriverEvents;
    }

    /**
     * Copies identity fields from the card data and returns early, leaving the defaults, when
     * CFileData or DT_Tachograph is null. DriverId keeps the raw driverIdentification, while
     * names, licence number and language pass through TrimString, so "ab cd" is stored as "ABCD".
     */
    private void GetDriverBasicData(CDDDReader.CFileData CFileData) {
        if (CFileData == null) {
            return;
        }
        if (CFileData.DT_Tachograph == null) {
            return;
        }
        this.DriverId = CFileData.DT_Tachograph.EF_Identification.CardIdentification.CardNumber.driverIdentification;
        this.IsDriverCard = CFileData.DT_Tachograph.EF_Identification.CardIdentification.CardNumber.IsDriverCard;
        this.DriverFirstName = this.TrimString(CFileData.DT_Tachograph.EF_Identification.DriverCardHolderIdentification.cardHolderName.holderFirstName.name);
        this.DriverSureName = this.TrimString(CFileData.DT_Tachograph.EF_Identification.DriverCardHolderIdentification.cardHolderName.holderSureName.name);
        this.DriverBirthday = CFileData.DT_Tachograph.EF_Identification.DriverCardHolderIdentification.cardHolderBirthDate;
        this.DriverCardValidityStop = CFileData.DT_Tachograph.EF_Identification.CardIdentification.cardExpiryDate;
        this.DrivingLicenceNumber = this.TrimString(CFileData.DT_Tachograph.EF_Driving_Licence_Info.CardDrivingLicenceInformation.drivingLicenceNumber);
        this.DriverNativeLanguage = this.TrimString(CFileData.DT_Tachograph.EF_Identification.DriverCardHolderIdentification.cardHolderPreferredLanguage);
    }

    /**
     * Turns each vehicle record into a CardInsertation event at vehicleFirstUse with the start
     * odometer. When vehicleLastUse is before calendarnowUTC(), it also adds a CardRemoving event
     * at that time with the end odometer. Events are appended in record order, and an exception or
     * an empty result returns null.
     */
    private ArrayList<CDriverEvent> GetVehicleUsed(CDDDReader.CFileData CFileData) {

        // check if objects exists

        if (CFileData.DT_Tachograph == null) {
            return null;
        }
        if (CFileData.DT_Tachograph.EF_Vehicle_Used == null) {
            return null;
        }
        if (CFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed == null) {
            return null;
        }
        if (CFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords == null) {
            return null;
        }

        if (CFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords.length == 0) {
            return null;
        }

        String Numberplate = "";
        ArrayList<CDriverEvent> DriverEvents = new ArrayList<CDriverEvent>();
        myLog("GetVehicleUsed");
        try {
            for (int i = 0; i < CFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords.length; i++) {
                Numberplate = TrimString(CFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleRegistration.vehicleRegistrationNumber.vehicleRegNumber);
                // Overwritten for each record, so after the loop CountryCode holds the nation of
                // the last record.
                this.CountryCode = CFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleRegistration.vehicleRegistrationNation;

                //Get entry into vehicle
                CDriverEvent d = new CDriverEvent(this.DriverId, Numberplate,
                        CFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleRegistration.vehicleRegistrationNation,
                        CFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleOdometerBegin,
                        CFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleFirstUse,
                        CDriverEvent.CDriverEventType.Null,
                        (byte) 0,
                        CCardStatementType.Inserted,
                        StaffType.Null);

                if (d.card_statement.equals(CCardStatementType.Inserted)) {
                    d.type = CDriverEvent.CDriverEventType.CardInsertation;
                } else if (d.card_statement.equals(CCardStatementType.NotInserted)) {
                    d.type = CDriverEvent.CDriverEventType.CardRemoving;
                }
                DriverEvents.add(d);

                // exit from the vehicle, if it already happened
                if (CFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleLastUse.before(CAccessories.calendarnowUTC()) == true) {
                    // A last-use time at or after calendarnowUTC() adds no removal event for that
                    // record.
                    d = new CDriverEvent(this.DriverId, Numberplate,
                            CFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleRegistration.vehicleRegistrationNation,
                            CFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleOdometerEnd,
                            CFileData.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleLastUse,
                            CDriverEvent.CDriverEventType.Null,
                            (byte) 0,
                            CCardStatementType.NotInserted,
                            StaffType.Null);

                    if (!d.Numberplate.equals("")) {
                        Numberplate = d.Numberplate;
                    }

                    if (d.card_statement.equals(CCardStatementType.Inserted)) {
                        d.type = CDriverEvent.CDriverEventType.CardInsertation;
                    } else if (d.card_statement.equals(CCardStatementType.NotInserted)) {
                        d.type = CDriverEvent.CDriverEventType.CardRemoving;
                    }
                    DriverEvents.add(d);
                }
            }
            if (DriverEvents.size() == 0) {
                return null;
            }

            if (DriverEvents.size() == 0) {
                return null;
            }
            // In demo mode each plate is replaced with a LORRY-nnn name before the events are
            // returned.
            if (demo) {
                DriverEvents = ChangeNumberplatesToDemo(DriverEvents);}

            return DriverEvents;
        }catch (Exception e) {
            CAccessories.myLogError(group, "GetVehicleUsed Exception = " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Renames plates in place on the given events, numbering distinct plates in order of first
     * appearance. The shared numberplates list passed to getDemoNumberplate keeps that order.
     */
    private ArrayList<CDriverEvent> ChangeNumberplatesToDemo(ArrayList<CDriverEvent> driverEvents) {
        if (driverEvents == null) {return null;}
        if (driverEvents.size() == 0) {return null;}
        ArrayList<String> numberplates = new ArrayList<String>();

        for (int i = 0; i < driverEvents.size(); i++) {
            CDriverEvent d = driverEvents.get(i);
            d.Numberplate = getDemoNumberplate(d.Numberplate, numberplates);
        }
        return driverEvents;
    }

    /**
     * Returns the LORRY- name for s and adds the upper-cased s to numberplates when it is new.
     * Example: plates "ab1", "CD2" and "AB1" in turn give LORRY-001, LORRY-002 and LORRY-001,
     * because the comparison uses the upper-cased text. A null plate gives "" and is not recorded.
     */
    private String getDemoNumberplate(String s, ArrayList<String> numberplates) {

        if (s == null) {
            return "";
        }

        if (numberplates.size() == 0) {
            numberplates.add(s.toUpperCase());
            return "LORRY-".concat("001");
        }

        int i = 0;
        // i + 1 turns the zero-based position of a known plate into its one-based number.
        for (i = 0; i < numberplates.size(); i++) {
            if (s.toUpperCase().equals(numberplates.get(i))) {
                return "LORRY-".concat(String.format("%03d", i + 1));
            }
        }
        numberplates.add(s.toUpperCase());
        // After a full loop i equals the list size before the add, so a new plate gets the next
        // number: a list of two gives LORRY-003.
        return "LORRY-".concat(String.format("%03d", i + 1));
    }

    /**
     * Builds one event per activity change across all daily records, in stored order, with s
     * passed through byteToUnsignedInt. A null on the path to activityDailyRecords throws, and the
     * catch logs it and returns null; an empty result also gives null.
     */
    private ArrayList<CDriverEvent> GetDriverActivityData(CDDDReader.CFileData CFileData) {
        try {

            ArrayList<CDriverEvent> DriverEvents = new ArrayList<CDriverEvent>();

            for (int i = 0; i < CFileData.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords.length; i++) {
                if (CFileData.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos != null) {
                    for (int j = 0; j < CFileData.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos.length; j++) {
                        CDriverEvent d = new CDriverEvent(this.DriverId,
                                CFileData.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos[j].CalculatedTime,
                                GetTypeOfEvent(CFileData.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos[j].a),
                                byteToUnsignedInt(CFileData.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos[j].s),
                                GetTypeOfCardPosition(CFileData.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos[j].p),
                                GetTypeOfStaff(CFileData.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos[j].c));
                                DriverEvents.add(d);
                    }
                }
            }
            myLog(" DriverActivity count =" + DriverEvents.size());
            if (DriverEvents.size() == 0) {
                return null;
            }
            return DriverEvents;
        }catch (Exception e){
            CAccessories.myLogError(group, "GetDriverActivityData Exception = " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Builds one event per specific condition record, with Null card statement and staff and 0 as
     * the int argument.
     */
    private ArrayList<CDriverEvent> GetSpecificCondition(CDDDReader.CFileData CFileData) {
        // check if objects exists
        if (CFileData == null) {
            return null;
        }
        if (CFileData.DT_Tachograph == null) {
            return null;
        }
        if (CFileData.DT_Tachograph.EF_Specific_Conditions == null) {
            return null;
        }
        if (CFileData.DT_Tachograph.EF_Specific_Conditions.SpecificConditionRecords == null) {
            return null;
        }
        if (CFileData.DT_Tachograph.EF_Specific_Conditions.SpecificConditionRecords.length == 0) {
            return null;
        }

        ArrayList<CDriverEvent> DriverEvents = new ArrayList<CDriverEvent>();

        try {
            for (int i = 0; i < CFileData.DT_Tachograph.EF_Specific_Conditions.SpecificConditionRecords.length; i++) {

                CDriverEvent d = new CDriverEvent(this.DriverId,
                        CFileData.DT_Tachograph.EF_Specific_Conditions.SpecificConditionRecords[i].EntryTime,
                        GetSpecialCondtionType(CFileData.DT_Tachograph.EF_Specific_Conditions.SpecificConditionRecords[i].SpecificConditionType),
                        0,
                        CCardStatementType.Null,
                        StaffType.Null);
                // adddriverEvent keeps the list sorted even when records are stored out of time
                // order.
                DriverEvents = adddriverEvent(DriverEvents, d);
            }

            if (DriverEvents == null) {
                return null;
            }

            if (DriverEvents.size() == 0) {
                return null;
            }

            return DriverEvents;
        }catch (Exception e){
            CAccessories.myLogError(group, "GetSpecificCondition Exception = " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Builds one Placeinfo event per place record, inserted by time with adddriverEvent.
     * entryTypeDailyWorkPeriod 0 gives Inserted, 1 gives NotInserted, and anything else gives
     * Null. Returns null only when a part of the path is missing or empty.
     */
    private ArrayList<CDriverEvent> GetPlaceInfoFromCData(CDDDReader.CFileData CFileData) {
        ArrayList<CDriverEvent> DriverEvents = null;
        // check if objects exists
        if (CFileData == null) {
            return null;
        }
        if (CFileData.DT_Tachograph == null) {
            return null;
        }
        if (CFileData.DT_Tachograph.EF_Places == null) {
            return null;
        }
        if (CFileData.DT_Tachograph.EF_Places.CardPlaceDailyWorkPeriod == null) {
            return null;
        }
        if (CFileData.DT_Tachograph.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords == null) {
            return null;
        }
        if (CFileData.DT_Tachograph.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords.length == 0) {
            return null;
        }

        for (int i = 0; i < CFileData.DT_Tachograph.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords.length; i++) {
            CDriverEvent d = new CDriverEvent();
            d.DriverId = this.DriverId;
            d.type = CDriverEvent.CDriverEventType.Placeinfo;
            d.time = CFileData.DT_Tachograph.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i].EntryTime;
            d.Odometer = CFileData.DT_Tachograph.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i].vehicleOdometerValue;
            d.EntryTypeDailyWorkPeriod = CFileData.DT_Tachograph.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i].entryTypeDailyWorkPeriod;
            d.PlaceCountry = CFileData.DT_Tachograph.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i].dailyWorkPeriodCounty;
            switch (d.EntryTypeDailyWorkPeriod) {
                case 0:
                    d.card_statement = CCardStatementType.Inserted;
                    break;
                case 1:
                    d.card_statement = CCardStatementType.NotInserted;
                    break;
                default:
                    d.card_statement = CCardStatementType.Null;
                    break;
            }
            if (DriverEvents == null) {
                DriverEvents = new ArrayList<CDriverEvent>();
            }
            DriverEvents = this.adddriverEvent(DriverEvents, d);
        }
        return DriverEvents;
    }

    /**
     * Inserts d by time and returns the list to keep. A null d returns the list unchanged, and a
     * null or empty list gives a new list holding d. If the last element is not after d, d is
     * appended in place; otherwise a new list places d before the first element that is not
     * earlier. Example: [10, 20, 30] with 20 gives [10, 20new, 20, 30], so ties go before existing
     * equal times, unlike AddLstInOrder.
     */
    private ArrayList<CDriverEvent> adddriverEvent(ArrayList<CDriverEvent> DriverEvents, CDriverEvent d) {
        boolean isadded = false;
        ArrayList<CDriverEvent> Events = new ArrayList<CDriverEvent>();

        if (d == null) {
            return DriverEvents;
        }

        if (DriverEvents == null) {
            Events.add(d);
            return Events;
        }

        if (DriverEvents.size() == 0) {
            Events.add(d);
            return Events;
        } else {
            // A d with a null time is appended, since Calendar.after(null) is false.
            isadded = DriverEvents.get(DriverEvents.size() - 1).time.after(d.time);
            if (!isadded) {
                DriverEvents.add(d);
                return DriverEvents;
            } else {
                isadded = false;
                // put in orderd
                for (int i = 0; i < DriverEvents.size(); i++) {
                    if (!isadded) {
                        // The first element whose time is not before d gets d in front of it, and
                        // isadded stops later insertions.
                        if (!DriverEvents.get(i).time.before(d.time)) {
                            isadded = true;
                            Events.add(d);
                        }
                    }
                    Events.add(DriverEvents.get(i));
                }
                return Events;
            }
        }
    }

    /**
     * Reads the byte as a value from 0 to 255, so (byte) -1 gives 255 and (byte) 5 gives 5. The
     * shift term is always 0, and & binds tighter than |.
     */
    private int byteToUnsignedInt(byte b) {
        return 0x00 << 24 | b & 0xff;
    }
    /**
     * Loads the asset EC_PK.bin from assetManager into a buffer sized by available(). Any
     * exception, including one from a null assetManager, is logged and gives null.
     */
    private byte[] read_EC_PK_bin() {
        try {
            InputStream fs = assetManager.open("EC_PK.bin");
            try {
                byte[] buffer = new byte[fs.available()];
                fs.read(buffer);
                return buffer;
            } finally {
                // Closes the stream on both the return path and the exception path.
                fs.close();
            }
        } catch (Exception e) {
            CAccessories.myLogError(group, "read_EC_PK_bin Exception = " + e.getLocalizedMessage());
            return null;
        }
    }
    /**
     * Logs each event with the given position label. A null list logs the label, and an empty one
     * logs only "empty".
     */
    private void LogDynamicEvent(String position, ArrayList<CDriverEvent> DynamicEvents) {
        if (!Debug) {return;}
        if (DynamicEvents == null) {
            myLog("empty +position = " + position); return;}
        if (DynamicEvents.size() == 0) {
            myLog("empty");
            return;
        }
        for (int i = 0; i < DynamicEvents.size(); i++) {
            CDriverEvent d = DynamicEvents.get(i);
            LogDynamicEvent(position, d);
        }
    }

    /**
     * Writes one line per event with the fields separated by quoted semicolons. The driver_id slot
     * is written empty, and DriverId is appended at the end.
     */
    private void LogDynamicEvent(String position, CDriverEvent d) {
        if (!Debug) {return;}
        if (d != null) {
            myLog("Dynamicevent ", position +
                    "\";\" tachograph_time = " + DatetoyyyyMMddHHmmss(d.time) +
                    "\";\" staff = " + d.staff +
                    "\";\" card_statement = " + d.card_statement.name() +
                    "\";\" driver_id = " + "\";" +
                    "\" driver_activity = " + d.type.name() +
                    "\";\" Numberplate = " + d.Numberplate +
                    "\";\" Odometer = " + d.Odometer +
                    "\";\" DriverId = " + d.DriverId);
        }
    }


    /**
     * These error-tag helpers write to Log.e like myLog but do not pass the message to
     * CAccessories.
     */
    private void myLoge(String msg) {
        if (!Debug) {return;}
        myLoge(group, msg);
    }

    private void myLoge(String tag, String msg) {
        if (!Debug) {return;}
        Log.e(tag, msg);
    }

    private void myLog(String msg) {
        if (!Debug) {return;}
        myLog(group, msg);
    }

    /**
     * Writes the message to Android's error log and also passes it to CAccessories.myLog.
     */
    private void myLog(String tag, String msg) {
        if (!Debug) {return;}
        Log.e(tag, msg);
        CAccessories.myLog(tag,msg);
    }

    private void myLoge(String msg, ArrayList<CDriverEvent> d) {
        if (!Debug) {return;}
    }
    /**
     * Logs each event with its list index as the position label.
     */
    private void myLog(ArrayList<CDriverEvent> d) {
        if (!Debug) {return;}

        if (d == null) {return;}

        for (int i = 0; i < d.size(); i++) {
            myLog(String.valueOf(i), d.get(i));
        }
    }

    /**
     * Delegates to LogDynamicEvent, so the position label appears on the event's single log line.
     */
    private void myLog(String position, CDriverEvent d){
        if (!Debug) {return;}
        LogDynamicEvent(position,d);
    }

}
