/*
 * Turns a tachograph download file into flat driver or vehicle data and a time-ordered event list.
 * A constructor parses the bytes through DDDReader_smart into dddfileDatas[0] and branches on
 * FileType. For a card file ('C'), CreateCViewStructure fills the driver fields and, outside full
 * mode, builds DynamicEvents from vehicle use, specific conditions, places and activities, then
 * sorts and prunes it. For a vehicle-unit file ('M'), the TREP blocks fill the vehicle fields, a
 * TREP summary string and MDrivers. Callers read the public fields after construction;
 * CollectFrom, set before any pass runs, limits which events the duplicate and conflict passes may
 * touch.
 */
package eu.renvirel.stygy.commonlibrary.ddd_manages;

import android.content.res.AssetManager;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Results are exposed as mutable public fields rather than through getters, so each instance
 * handles one parse.
 */
public class CreateDriverEventList_smart {

    /**
     * One-slot array that DDDReader_smart.ReadDDDFile fills at index 0, and every later step reads
     * dddfileDatas[0]. CheckDigitalSignature reuses the same slot, so calling it replaces the data
     * parsed by the constructor.
     */
    public DDDReader_smart.DDDfileData[] dddfileDatas = new DDDReader_smart.DDDfileData[1];
    /**
     * Cutoff for removeConflictdriverevent and removesamedriverevent: a pair whose earlier event
     * lies before it is skipped, so older events keep their duplicates. It is null after the
     * no-argument constructor. The three-argument constructor sets it to 3650 days (10*365) before
     * now.
     */
    private Calendar CollectFrom = null;


    /**
     * Starts at 11. GetDriverBasicData and CollectVehicleBasicDatasFromTrep21/31 raise it to 21 or
     * 22. createDriverEventList_smart picks the generation-2 summary and driver builders only for
     * those two values.
     */
    public int VuGeneration = 11;

    public String DriverId ="";
    public String DriverFirstName ="";
    public String DriverSureName ="";
    public Calendar DriverBirthday =null;
    public  Calendar DriverCardValidityStop =null;
    public String DriverNativeLanguage ="";
    public String DrivingLicenceNumber = "";
    public Calendar CardExpiryDate = null;
    public Calendar NextCalibrationTime = null;

    public Boolean IsDriverCard = false;
    public  Boolean WasDrivenDifferentVehicle = false;
    public  String    VehicleIdentificationNumber ="";
    public  String    NumberPlate = "";

    public int CountryCode = 0;
    /**
     * Default kept until GetPlaceInfoFromCData runs; that method overwrites it with the
     * PlaceCountry of the latest event after sorting.
     */
    public int last_place_country = 24;
    public  int cardIssuingMemberState = 24;

    /**
     * Times of the first and last entries in DynamicEvents. GetVehicleUsed sets LastEventTime
     * first, and the card pass replaces it whenever DynamicEvents ends up non-empty.
     */
    public  Calendar FirstEventTime = null;
    public  Calendar LastEventTime = null ;
    /**
     * LastDownloadTime comes from the card's download record or from the newest VU download entry.
     * DownloadTime is a copy of the VU's CurrentCalendar.
     */
    public  Calendar LastDownloadTime = null ;
    public  Calendar DownloadTime = null ;

    /**
     * Holds 'F' until a successful read copies the reader's type. Only 'C' and 'M' are handled;
     * any other type leaves every result at its default.
     */
    public  char                            FileType ='F';
    /**
     * Final sorted event list for a card file. It stays null for vehicle-unit files, and a
     * full-mode card pass leaves it as an empty list.
     */
    public  ArrayList<DriverEvent>          DynamicEvents = null;
    /**
     * Distinct DriverStr entries built from the VU card records; filled only for 'M' files.
     */
    public  ArrayList<DriverStr>            MDrivers = null;
    public  Boolean TREP01Errors =false;
    public  Boolean TREP03Errors =false;
    public  Boolean TREP05Errors =false;

    public  Boolean TREP02Errors =false;

    public  Boolean CFileError = false;

    /**
     * Summary of which TREP blocks were present, built by the CollectTreps methods; a generation-2
     * summary replaces the TREP01 one.
     */
    public  String Treps = null;


    public int  LongestRestTime = 0;
    public int  NoTREP02Error = 0;

    /**
     * Set when the card reports an open session, or when a generation-1 vehicle record has no
     * last-use time. While it is true, trailing card-removal events are dropped from
     * DynamicEvents.
     */
    public Boolean CurrentUsageStatement =false;
    /**
     * Start of the final unbroken run of inserted-card rest activities, as found by
     * GetLastBreakStart; null when there is none.
     */
    public Calendar LastBreakStart = null;

    /**
     * Becomes true once TREP01, TREP21 or TREP31 is found in an 'M' file.
     */
    public Boolean CompleteMFile = false;

    private ArrayList InsertedCard = null;
    private ArrayList Specialevents = null;

    private AssetManager assetManager = null;
    private Boolean demo = false;

    /**
     * Negative Index values for non-activity events. Activity events use their position within the
     * day (0 and up). At an equal time the DynamicEvents sort therefore places GNSS (-9), specific
     * condition (-7), removal (-6), insertion (-5) and place (-4) before any activity.
     */
    final int SpecificCondition_index = -7;
    final int CardInsertation_index = -5;
    final int CardRemoving_index = -6;
    final int PlaceInfo_index = -4;
    final int GNSS_index = -9;

    /**
     * Copied from demo during field initialization, which runs before any constructor body, so
     * later assignments to demo do not change it. Every logging helper except myLogAlways returns
     * at once when it is false.
     */
    Boolean Debug = demo;

    String group = "CreateDriverEventList_smart";

    /**
     * Only picks up the shared asset manager; no file is read, and all results stay at their
     * defaults.
     */
    public CreateDriverEventList_smart() {
        this.assetManager = CGlobalDatas.assetManager;
    }


    /**
     * Tries the partial pass first, with a copy of the caller's cutoff. For a card file,
     * CreateCViewStructure creates DynamicEvents at its start, so the early return follows. A
     * vehicle-unit file or a failed read leaves the list null, and a second, full pass then parses
     * the bytes again.
     */
    public CreateDriverEventList_smart( byte[] datas,  Calendar CollectFrom) {
        this.assetManager = CGlobalDatas.assetManager;

        if (CollectFrom != null) {
            // Cloned so that later changes to the caller's Calendar do not move the cutoff.
            this.CollectFrom = (Calendar)CollectFrom.clone();

            createDriverEventList_smart(datas,false ,demo);

            if (DynamicEvents != null) return;
        }
        // Reached when no cutoff was given or when the first pass produced no event list; this
        // pass runs with the demo field, which is false here.
        createDriverEventList_smart(datas, true,demo);
    }

    /**
     * Fixes the cutoff 3650 days before now and runs a single pass. With Full true, a card file
     * yields only the driver and vehicle fields, not DynamicEvents.
     */
    public CreateDriverEventList_smart( byte[] datas, boolean  Full,Boolean demo) {
        this.assetManager = CGlobalDatas.assetManager;

        // Set before the pass because GetVehicleUsed reads this field, not the parameter, to
        // decide whether plates are replaced by demo labels.
        this.demo = demo;

        this.CollectFrom =  CAccessories.DatesAddDay(CAccessories.CalendarNow(),-(10*365));
        createDriverEventList_smart(datas,Full,demo);
    }

    /**
     * Parses the bytes again into dddfileDatas and returns true only for a card file whose FID
     * items carry errors. A failed read or a non-card file returns false.
     */
    public Boolean CheckDigitalSignature(byte[] datas) {
        byte[] EC_PK = read_EC_PK_bin();

        DDDReader_smart DDDfile = new DDDReader_smart();
        int status = DDDfile.ReadDDDFile(datas,EC_PK,dddfileDatas);
        if (status == 0) {
            FileType = dddfileDatas[0].FileType;
            if (dddfileDatas[0].FileType == 'C') {
               return CDataHasDigitalSignatereMistake(dddfileDatas[0].CFileData);
            }
        }
        return false;
    }





    /**
     * Reads the asset bytes, parses the file and dispatches on its type. For 'M' files,
     * generation-1 data comes from TREP01. If TREP01 has no recorded errors the branch stops
     * there. Otherwise, or when TREP01 is absent, TREP21 and TREP31 are examined. Unless this is a
     * full demo pass, the generation-2 summary and driver list then replace the TREP01 ones.
     */
    private void createDriverEventList_smart( byte[] datas,boolean  Full,Boolean demo) {
        byte[] EC_PK = read_EC_PK_bin();

        DDDReader_smart DDDfile = new DDDReader_smart();
        int status = DDDfile.ReadDDDFile(datas,EC_PK,dddfileDatas);

        // Zero is the only status treated as success. A failed parse changes no other result field
        // and only saves the input bytes.
        if (status == 0) {

            FileType = dddfileDatas[0].FileType;

            switch (dddfileDatas[0].FileType) {
                case 'C':
                    CreateCViewStructure(dddfileDatas[0].CFileData,Full);
                    // The demo overrides run after CreateCViewStructure, so events built inside it
                    // still carry the DriverId read from the card.
                    if (demo) {
                        this.DriverId = "DEMO000003X9D0";
                        this.DriverFirstName = "MyFirstname";
                        this.DriverSureName = "MySureName";
                    }
                    break;
                case 'M':


                    if (dddfileDatas[0] != null) {
                        if (dddfileDatas[0].MfileData != null) {
                            if (dddfileDatas[0].MfileData.TREP01 != null) {
                                // Always true here, because the enclosing check has already found
                                // TREP01.
                                CompleteMFile = dddfileDatas[0].MfileData.TREP01 != null;

                                Treps = CollectTrepsG1(dddfileDatas[0].MfileData);
                                CollectVehicleBasicDatasFromTrep1(dddfileDatas[0].MfileData.TREP01,dddfileDatas[0].MfileData.TREP05);

                                MDrivers = Get_Drivers_cardExpiryDate02(dddfileDatas[0].MfileData.TREP02);

                                // No TREP01 errors means the generation-1 data is taken as
                                // sufficient, and the TREP21/TREP31 checks below are skipped.
                                if ((dddfileDatas[0].MfileData.TREP01.Errors == null)
                                        || (dddfileDatas[0].MfileData.TREP01.Errors.size() == 0)) break;
                            }
                            if (dddfileDatas[0].MfileData.TREP21 != null) {CompleteMFile = true;
                                CollectVehicleBasicDatasFromTrep21(dddfileDatas[0].MfileData.TREP21,dddfileDatas[0].MfileData.TREP25);
                            }
                            // When both TREP21 and TREP31 are present, the TREP31 call runs last,
                            // so its values win and VuGeneration ends at 22.
                            if (dddfileDatas[0].MfileData.TREP31 != null) {CompleteMFile = true;
                                CollectVehicleBasicDatasFromTrep31(dddfileDatas[0].MfileData.TREP31,dddfileDatas[0].MfileData.TREP35);
                            }


                            // Skipped only when demo and Full are both true; that case keeps the
                            // TREP01 summary and driver list.
                            if (!demo || !Full) {

                                if (VuGeneration == 21) {
                                    Treps = CollectTrepsG2(dddfileDatas[0].MfileData);
                                    MDrivers = Get_Drivers_cardExpiryDate22(dddfileDatas[0].MfileData.TREP22);
                                } else
                                if (VuGeneration == 22) {
                                    Treps = CollectTrepsG2_2(dddfileDatas[0].MfileData);
                                    MDrivers = Get_Drivers_cardExpiryDate32(dddfileDatas[0].MfileData.TREP32);
                                }
                            }
                        }
                    }

                    break;
                default:

                    break;

            }

        } else {
            // The name embeds the current UTC date and time to the minute; the file holds the
            // unparsed input.
            String filename = "Fault_ddd_file_".concat(CAccessories.DatetoyyyyMMdd_HHmmtoFilename(CAccessories.CalendarNowUTC())).concat(".ddd");
            CAccessories.write_byte_array(filename, datas);

        }
    }
    /**
     * Sorts TREP02 in place and folds the BaseDates into ranges of consecutive days. Example with
     * days 1,2,3,5,6: day 1 opens "d1-". Days 2 and 3 match the expected next day, so they only
     * advance last and start. Day 5 breaks the run, so "d3; " closes it and "d5-" opens the next.
     * Day 6 is the final index and is appended without a check. The result is "TREP02: d1-d3;
     * d5-d6".
     */
    private String CollectTrepsG1(DDDReader_smart.MfileData datas) {
        String tmp = null;
        String result = null;

        if (datas.TREP02 != null) {
            // Get_Drivers_cardExpiryDate02 sorts the same shared array again; both sorts use
            // TREP02data's own ordering.
            Arrays.sort(datas.TREP02);
            tmp = "TREP02:";
            Calendar last = null;
            Calendar start = null;
            for (int i = 0; i < datas.TREP02.length; i++) {
                if (last == null) {
                    tmp = tmp.concat(" ").concat(CAccessories.DatetoyyyyMMdd(datas.TREP02[i].BaseDate)).concat("-");
                    last = CAccessories.DatesAddDay(datas.TREP02[i].BaseDate,1);
                    start = null;
                } else {
                    if (i == (datas.TREP02.length - 1)) {
                        tmp = tmp.concat(CAccessories.DatetoyyyyMMdd(datas.TREP02[i].BaseDate));
                    } else if (last.equals(datas.TREP02[i].BaseDate)) {
                        last = CAccessories.DatesAddDay(datas.TREP02[i].BaseDate,1);
                        start = (Calendar) datas.TREP02[i].BaseDate.clone();
                    } else {
                        if (start != null) {
                            tmp = tmp.concat(CAccessories.DatetoyyyyMMdd(start)).concat("; ");
                        }
                        tmp = tmp.concat(CAccessories.DatetoyyyyMMdd(datas.TREP02[i].BaseDate)).concat("-");
                        last = CAccessories.DatesAddDay(datas.TREP02[i].BaseDate,1);
                        start = null;
                    }
                }
            }
        }
        // The text always starts with TREP01, and this method runs only when TREP01 exists.
        // Optional blocks follow in a fixed order, separated by "; ".
        result = "TREP01";
        if (tmp != null) result = result.concat("; ").concat(tmp);
        if (datas.TREP03 != null) result = result.concat("; TREP03");
        if (datas.TREP04 != null) result = result.concat("; TREP04");
        if (datas.TREP05 != null) result = result.concat("; TREP05");

        return result;
    }

    /**
     * Applies the same range folding as CollectTrepsG1 to the TREP22 BaseDates. Dates use the
     * short format in the device's default locale. The text starts with TREP21 and adds TREP23 to
     * TREP25 when present.
     */
    private String CollectTrepsG2(DDDReader_smart.MfileData datas) {

            String tmp = null;
            String result = null;

            if (datas.TREP22 != null) {
                Arrays.sort(datas.TREP22);
                tmp = "TREP22:";
                Calendar last = null;
                Calendar start = null;
                for (int i = 0; i < datas.TREP22.length; i++) {

                    if (last == null) {
                        tmp = tmp.concat(" ").concat(CAccessories.DatetoyyyyMMdd_short(datas.TREP22[i].BaseDate,Locale.getDefault())).concat("-");
                        last = CAccessories.DatesAddDay(datas.TREP22[i].BaseDate,1);
                        start = null;
                    } else {
                        if (i == (datas.TREP22.length - 1)) {
                            tmp = tmp.concat(CAccessories.DatetoyyyyMMdd_short(datas.TREP22[i].BaseDate,Locale.getDefault()));
                        } else if (last.equals(datas.TREP22[i].BaseDate)) {
                            last = CAccessories.DatesAddDay(datas.TREP22[i].BaseDate,1);
                            start = (Calendar) datas.TREP22[i].BaseDate.clone();
                        } else {
                            if (start != null) {
                                tmp = tmp.concat(CAccessories.DatetoyyyyMMdd_short(start,Locale.getDefault())).concat("; ");
                            }
                            tmp = tmp.concat(CAccessories.DatetoyyyyMMdd_short(datas.TREP22[i].BaseDate,Locale.getDefault())).concat("-");
                            last = CAccessories.DatesAddDay(datas.TREP22[i].BaseDate,1);
                            start = null;
                        }
                    }
                }
            }
            result = "TREP21";
            if (tmp != null) result = result.concat("; ").concat(tmp);
            if (datas.TREP23 != null) result = result.concat("; TREP23");
            if (datas.TREP24 != null) result = result.concat("; TREP24");
            if (datas.TREP25 != null) result = result.concat("; TREP25");

            return result;
    }

    /**
     * Generation-22 counterpart: folds the TREP32 dates the same way and lists TREP31 plus
     * whichever of TREP33 to TREP35 exist.
     */
    private String CollectTrepsG2_2(DDDReader_smart.MfileData datas) {

        String tmp = null;
        String result = null;

        if (datas.TREP32 != null) {
            Arrays.sort(datas.TREP32);
            tmp = "TREP32:";
            Calendar last = null;
            Calendar start = null;
            for (int i = 0; i < datas.TREP32.length; i++) {

                if (last == null) {
                    tmp = tmp.concat(" ").concat(CAccessories.DatetoyyyyMMdd_short(datas.TREP32[i].BaseDate,Locale.getDefault())).concat("-");
                    last = CAccessories.DatesAddDay(datas.TREP32[i].BaseDate,1);
                    start = null;
                } else {
                    if (i == (datas.TREP32.length - 1)) {
                        tmp = tmp.concat(CAccessories.DatetoyyyyMMdd_short(datas.TREP32[i].BaseDate,Locale.getDefault()));
                    } else if (last.equals(datas.TREP32[i].BaseDate)) {
                        last = CAccessories.DatesAddDay(datas.TREP32[i].BaseDate,1);
                        start = (Calendar) datas.TREP32[i].BaseDate.clone();
                    } else {
                        if (start != null) {
                            tmp = tmp.concat(CAccessories.DatetoyyyyMMdd_short(start,Locale.getDefault())).concat("; ");
                        }
                        tmp = tmp.concat(CAccessories.DatetoyyyyMMdd_short(datas.TREP32[i].BaseDate,Locale.getDefault())).concat("-");
                        last = CAccessories.DatesAddDay(datas.TREP32[i].BaseDate,1);
                        start = null;
                    }
                }
            }
        }
        result = "TREP31";
        if (tmp != null) result = result.concat("; ").concat(tmp);
        if (datas.TREP33 != null) result = result.concat("; TREP33");
        if (datas.TREP34 != null) result = result.concat("; TREP34");
        if (datas.TREP35 != null) result = result.concat("; TREP35");

        return result;
    }


    /**
     * Copies the VIN, plate, registration nation and last download time from TREP01. Without
     * TREP05 it returns before DownloadTime and NextCalibrationTime are set. With TREP05, the next
     * calibration date comes from the last calibration record, so that array must hold at least
     * one record.
     */
    private void CollectVehicleBasicDatasFromTrep1(DDDReader_smart.TREP01data TREP01,DDDReader_smart.TREP05data  TREP05) {


        if (TREP01 == null) return;
        VehicleIdentificationNumber = TrimString(TREP01.VehicleIdentificationNumber);

        NumberPlate = TrimString(TREP01.VehicleRegistrationIdentification.vehicleRegistrationNumber.vehicleRegNumber);

        CountryCode = Integer.valueOf(TREP01.VehicleRegistrationIdentification.vehicleRegistrationNation);
        LastDownloadTime = TREP01.VuDownloadActivityData.downloadingTime;

        if (TREP05 == null) return;
        if (TREP01.CurrentCalendar != null) {
            DownloadTime = (Calendar)TREP01.CurrentCalendar.clone();
        }
        NextCalibrationTime = (Calendar) TREP05.VuCalibrationData.VuCalibrationRecords[TREP05.VuCalibrationData.VuCalibrationRecords.length -1].nextCalibrationDate.clone();

    }

    /**
     * Sets VuGeneration to 21 and takes the last entry of each list for VIN, plate, download time
     * and calibration. Each list is checked for null and emptiness, so a missing block leaves the
     * earlier value. Country code and next calibration both come from the last TREP25 calibration
     * record.
     */
    private void CollectVehicleBasicDatasFromTrep21(DDDReader_smart.TREP21data  TREP21,DDDReader_smart.TREP25data  TREP25) {

        if (TREP21 == null) return;
        VuGeneration = 21;
        if  (TREP21.VehicleIdentificationNumberRecords != null) {
            if (TREP21.VehicleIdentificationNumberRecords.vehicleIdentificationNumbers != null) {
                if (TREP21.VehicleIdentificationNumberRecords.vehicleIdentificationNumbers.size() > 0) {
                    VehicleIdentificationNumber = TrimString( TREP21.VehicleIdentificationNumberRecords.vehicleIdentificationNumbers.get(TREP21.VehicleIdentificationNumberRecords.vehicleIdentificationNumbers.size() - 1));
                }
            }
        }
        if  (TREP21.VehicleRegistrationNumberRecords != null) {
            if (TREP21.VehicleRegistrationNumberRecords.VehicleRegistrationNumbers != null) {
                if (TREP21.VehicleRegistrationNumberRecords.VehicleRegistrationNumbers.size() > 0) {
                    NumberPlate = TrimString( TREP21.VehicleRegistrationNumberRecords.VehicleRegistrationNumbers.get(TREP21.VehicleRegistrationNumberRecords.VehicleRegistrationNumbers.size() - 1).vehicleRegNumber);
                }
            }
        }

        if (TREP25 != null) {
            if  (TREP25.VuCalibrationRecordArray != null) {
                if  (TREP25.VuCalibrationRecordArray.VuCalibrationRecords != null) {
                    if  (TREP25.VuCalibrationRecordArray.VuCalibrationRecords.size() > 0) {
                        CountryCode = Integer.valueOf(TREP25.VuCalibrationRecordArray.VuCalibrationRecords.get(TREP25.VuCalibrationRecordArray.VuCalibrationRecords.size() -1).vehicleRegistrationIdentification.vehicleRegistrationNation);

                        NextCalibrationTime = TREP25.VuCalibrationRecordArray.VuCalibrationRecords.get(TREP25.VuCalibrationRecordArray.VuCalibrationRecords.size() -1).nextCalibrationDate;
                    }
                }
            }
        }

        if  (TREP21.VuDownloadActivityDataRecords != null) {
            if  (TREP21.VuDownloadActivityDataRecords.VuDownloadActivityDatas != null) {
                if  (TREP21.VuDownloadActivityDataRecords.VuDownloadActivityDatas.size() > 0) {
                    LastDownloadTime = TREP21.VuDownloadActivityDataRecords.VuDownloadActivityDatas.get(TREP21.VuDownloadActivityDataRecords.VuDownloadActivityDatas.size() -1).downloadingTime;
                }
            }
        }
        // DownloadTime is cloned, while NextCalibrationTime and LastDownloadTime above hold the
        // same Calendar objects as the parsed records.
        if  (TREP21.CurrentCalendarRecords != null) {
            if  (TREP21.CurrentCalendarRecords.CurrentCalendar != null) {
                DownloadTime = (Calendar)TREP21.CurrentCalendarRecords.CurrentCalendar.clone();
            }
        }
    }

    /**
     * Generation-22 variant: the parameters named TREP21 and TREP25 receive TREP31 and TREP35
     * data. It sets VuGeneration to 22 and otherwise mirrors the TREP21 collector, plus one extra
     * registration source.
     */
    private void CollectVehicleBasicDatasFromTrep31(DDDReader_smart.TREP31data  TREP21,DDDReader_smart.TREP35data  TREP25) {

        if (TREP21 == null) return;
        VuGeneration = 22;
        if  (TREP21.VehicleIdentificationNumberRecords != null) {
            if (TREP21.VehicleIdentificationNumberRecords.vehicleIdentificationNumbers != null) {
                if (TREP21.VehicleIdentificationNumberRecords.vehicleIdentificationNumbers.size() > 0) {
                   VehicleIdentificationNumber = TrimString(TREP21.VehicleIdentificationNumberRecords.vehicleIdentificationNumbers.get(TREP21.VehicleIdentificationNumberRecords.vehicleIdentificationNumbers.size() - 1));
                }
            }
        }
        if  (TREP21.VehicleRegistrationNumberRecords != null) {
            if (TREP21.VehicleRegistrationNumberRecords.VehicleRegistrationNumbers != null) {
                if (TREP21.VehicleRegistrationNumberRecords.VehicleRegistrationNumbers.size() > 0) {
                    NumberPlate = TrimString( TREP21.VehicleRegistrationNumberRecords.VehicleRegistrationNumbers.get(TREP21.VehicleRegistrationNumberRecords.VehicleRegistrationNumbers.size() - 1).vehicleRegNumber);
                }
            }
        }

        // The registration record overrides the plate taken from the number list above. Its nation
        // is overridden in turn by the calibration record below if one exists, so statement order
        // decides which source wins.
        if  (TREP21.vehicleRegistrationIdentificationRecordArray != null) {
            if  (TREP21.vehicleRegistrationIdentificationRecordArray.vehicleRegistrationIdentificationRecords != null) {
                if  (TREP21.vehicleRegistrationIdentificationRecordArray.vehicleRegistrationIdentificationRecords.size() > 0) {
                    DDDReader_smart.VehicleRegistrationIdentification VehicleRegistration
                            =  TREP21.vehicleRegistrationIdentificationRecordArray.vehicleRegistrationIdentificationRecords.get(TREP21.vehicleRegistrationIdentificationRecordArray.vehicleRegistrationIdentificationRecords.size() -1);
                    NumberPlate = TrimString(VehicleRegistration.vehicleRegistrationNumber.vehicleRegNumber);
                    CountryCode = VehicleRegistration.vehicleRegistrationNation;
                }
            }
        }

        if (TREP25 != null) {
            if  (TREP25.VuCalibrationRecordArray != null) {
                if  (TREP25.VuCalibrationRecordArray.VuCalibrationRecords != null) {
                    if  (TREP25.VuCalibrationRecordArray.VuCalibrationRecords.size() > 0) {
                        CountryCode = Integer.valueOf(TREP25.VuCalibrationRecordArray.VuCalibrationRecords.get(TREP25.VuCalibrationRecordArray.VuCalibrationRecords.size() -1).vehicleRegistrationIdentification.vehicleRegistrationNation);
                        NextCalibrationTime = TREP25.VuCalibrationRecordArray.VuCalibrationRecords.get(TREP25.VuCalibrationRecordArray.VuCalibrationRecords.size() -1).nextCalibrationDate;
                    }
                }
            }
        }

        if  (TREP21.VuDownloadActivityDataRecords != null) {
            if  (TREP21.VuDownloadActivityDataRecords.VuDownloadActivityDatas != null) {
                if  (TREP21.VuDownloadActivityDataRecords.VuDownloadActivityDatas.size() > 0) {
                    LastDownloadTime = TREP21.VuDownloadActivityDataRecords.VuDownloadActivityDatas.get(TREP21.VuDownloadActivityDataRecords.VuDownloadActivityDatas.size() -1).downloadingTime;
                }
            }
        }
        if  (TREP21.CurrentCalendarRecords != null) {
            if  (TREP21.CurrentCalendarRecords.CurrentCalendar != null) {
                DownloadTime = (Calendar)TREP21.CurrentCalendarRecords.CurrentCalendar.clone();
            }
        }
    }


    ////////////////////////C-file////////////
    private void CreateCViewStructure(DDDReader_smart.CFileData data,boolean Full) {

        try {

            // Created before anything can throw; the two-argument constructor uses this non-null
            // list to tell that a card file was processed.
            if (DynamicEvents == null)
                DynamicEvents = new ArrayList<>();


            //Get Basic Datas from CFile
            GetDriverBasicData(data);
            if (Full) {
                GetVehicleUsed(data);//Important for numberplate.
                return;
            }
            ArrayList<DriverEvent> VehicleUsedEvents = GetVehicleUsed(data);//Important for numberplate.

            ArrayList<DriverEvent> SpecificEvents = GetSpecificCondition(data);

            ArrayList<DriverEvent> PlaceInfoFromCFile =  GetPlaceInfoFromCData(data);

            ArrayList<DriverEvent> DriverActivityCFile = GetDriverActivityData(data);
            // Sorted on its own first, so that GetLastBreakStart sees the activities alone and in
            // time order before other event kinds are mixed in.
            if (DriverActivityCFile != null) Collections.sort(DriverActivityCFile, new Comparator<DriverEvent>() {
                // overriding the compare() method
                public int compare(DriverEvent d1, DriverEvent d2) {
                    // On a tie, events of the same kind from different generations order
                    // generation 1 before 2; all other ties fall back to Index.
                    if (d1.time.equals(d2.time)) {
                        if ((d1.typeofevent == d2.typeofevent) && (d1.VuGeneration != d2.VuGeneration))
                            return Integer.compare(d1.VuGeneration, d2.VuGeneration);
                        else
                            return Integer.compare(d1.Index, d2.Index);
                    } else {
                        if (d1.time.before(d2.time)) return -1;
                        else return 1;
                    }
                }
            });
            LastBreakStart = GetLastBreakStart(DriverActivityCFile);


            DynamicEvents = new ArrayList<>();
            if (VehicleUsedEvents != null) DynamicEvents.addAll(VehicleUsedEvents);//insert first card validiti start/ end events
            if (SpecificEvents != null) DynamicEvents.addAll(SpecificEvents);
            if (PlaceInfoFromCFile != null) DynamicEvents.addAll(PlaceInfoFromCFile);
            if (DriverActivityCFile != null) DynamicEvents.addAll(DriverActivityCFile);

            // Same ordering over the merged list. Example at one instant: a GNSS event (Index -9),
            // an insertion (-5) and the day's activity 0 sort in that order. The same activity
            // from G1 and G2 data sorts G1 first, and removeConflictdriverevent expects that
            // order.
            Collections.sort(DynamicEvents, new Comparator<DriverEvent>() {
                // overriding the compare() method
                public int compare(DriverEvent d1, DriverEvent d2) {
                    if (d1.time.equals(d2.time)) {
                        if ((d1.typeofevent == d2.typeofevent) && (d1.VuGeneration != d2.VuGeneration))
                            return Integer.compare(d1.VuGeneration, d2.VuGeneration);
                        else
                            return Integer.compare(d1.Index, d2.Index);
                    } else {
                        if (d1.time.before(d2.time)) return -1;
                        else return 1;
                    }

                }
            });

            // Drops generation-2 activities whose card state clashes with a generation-1 activity
            // at the same instant.
            removeConflictdriverevent(DynamicEvents);
            // A non-null sessionOpenTime in either generation marks the card as currently in use.
            if ((data != null) &&
                    (data.DT_Tachograph != null) &&
                    (data.DT_Tachograph.EF_Current_Usage != null) &&
                    (data.DT_Tachograph.EF_Current_Usage.CardCurrentUse != null) &&
                    (data.DT_Tachograph.EF_Current_Usage.CardCurrentUse.sessionOpenTime != null)
                    )
                CurrentUsageStatement = true;

            if ((data != null) &&
                    (data.DT_Tachograph_G2 != null) &&
                    (data.DT_Tachograph_G2.EF_Current_Usage != null) &&
                    (data.DT_Tachograph_G2.EF_Current_Usage.CardCurrentUse != null) &&
                    (data.DT_Tachograph_G2.EF_Current_Usage.CardCurrentUse.sessionOpenTime != null)
                    )
                CurrentUsageStatement = true;

            // Fallback: a generation-1 vehicle record without a last-use time also counts as
            // current use.
            if (!CurrentUsageStatement) {
                CurrentUsageStatement =  GetLastCardStatement(data);
            }

            // Duplicate removal runs after conflict resolution and before trailing removals are
            // dropped.
            removesamedriverevent(DynamicEvents);
            // While the card is in use, CardRemoving events at the tail are removed, so the list
            // ends on a non-removal event unless only one entry remains.
            if (CurrentUsageStatement)
                DynamicEvents = removelastRemoveevent(DynamicEvents);
            // removelastRemoveevent returns null for an empty list, hence the null check.
            if ((DynamicEvents != null) && (DynamicEvents.size() != 0)) {
                FirstEventTime = (Calendar) DynamicEvents.get(0).time.clone();
                LastEventTime = (Calendar) DynamicEvents.get(DynamicEvents.size() - 1).time.clone();
            }
            myLog(DynamicEvents);
        } catch (Exception e) {
            CAccessories.myLogError(group, "CreateCViewStructure Exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * Walks backwards: first past trailing events without an inserted card, then through
     * inserted-card rest events, then one step forward. Example: [Driving, Rest@10:00, Rest@11:00,
     * card out]. The walk stops on Rest@11:00, continues back to Driving, steps forward and
     * returns 10:00. If the last inserted event is not rest, null is returned. Reaching index 0
     * while still in rest also gives null.
     */
    private Calendar GetLastBreakStart(ArrayList<DriverEvent> DriverActivity) {
        if (DriverActivity == null) return null;
        if (DriverActivity.size() == 0) return null;

        int index = DriverActivity.size() -1;
        DriverEvent EventActivity =  DriverActivity.get(index);
        while (!EventActivity.card_statement.equals(DriverEvent.CardStatementType.Inserted)) {
            index -=1;
            if (index < 0) return null;
            EventActivity =  DriverActivity.get(index);
        }

        while ((EventActivity.card_statement.equals(DriverEvent.CardStatementType.Inserted)) &&
                (EventActivity.type.equals(DriverEvent.DriverEventType.Rest))) {
            index -=1;
            if (index < 0) return null;
            EventActivity =  DriverActivity.get(index);
        }

        index +=1;
        if (index >= DriverActivity.size()) return null;

        EventActivity =  DriverActivity.get(index);
        if ((EventActivity.card_statement.equals(DriverEvent.CardStatementType.Inserted)) &&
                (EventActivity.type.equals(DriverEvent.DriverEventType.Rest))) {
            return (Calendar) EventActivity.time.clone();
        }
        return null;
    }

    /**
     * Looks only at generation-1 vehicle records and returns true if any of them lacks a last-use
     * time; generation-2 records are not consulted.
     */
    private Boolean GetLastCardStatement(DDDReader_smart.CFileData data) {
        ArrayList<DriverEvent> result = null;
        if (data == null) return false;
        result = new ArrayList<>();

        DDDReader_smart.DT_Tachograph DT = null;

        DT = data.DT_Tachograph;
        if (DT != null) {

            if ((data.DT_Tachograph.EF_Vehicle_Used != null) &&
                    (data.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed != null) &&
                    (data.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords != null) &&
                    (data.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords.length != 0)) {
                for (int i = data.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords.length - 1; i >= 0; i--) {
                    if (data.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleLastUse == null)
                        return  true;
                }
            }
        }
        return false;
    }

    /**
     * Compares adjacent pairs from the end towards the start. A pair is acted on only when both
     * events are activities at the same time with different card states, the first from generation
     * 1 and the second from generation 2; the generation-2 event is removed. Iterating downwards
     * means removing index i+1 never shifts entries still to be visited.
     */
    private void removeConflictdriverevent(ArrayList<DriverEvent> DynamicEvents) {
        if (DynamicEvents == null) return ;
        if (DynamicEvents.size() == 0) return ;
        if (DynamicEvents.size() == 1) return ;

        ArrayList<DriverEvent> deleted = new ArrayList<>();
        int i;
        for (i = DynamicEvents.size() - 2; i >= 0; i--) {
            DriverEvent event1 = DynamicEvents.get(i);
            DriverEvent event2 = DynamicEvents.get(i+1);
            // Pairs that start before CollectFrom are left untouched.
            if (event1.time.before(CollectFrom))
                continue;
            if (event1.time.equals(event2.time)) {
                // 3 = driver activity read from the card file
                if ((event1.typeofevent == 3) && (event1.typeofevent == event2.typeofevent)) {
                    if (!event1.card_statement.equals(event2.card_statement)) {
                        if ((event1.VuGeneration == 1) && (event2.VuGeneration == 2)) {
                            DynamicEvents.remove(i + 1);
                            LogDynamicEvent("stored", event1);
                            LogDynamicEvent("removed = " + (i+1), event2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes CardRemoving events from the end until another type is met. The loop stops at index
     * 1, so the first event is kept even if it is a removal. Example: [Ins, Act, Rem, Rem] becomes
     * [Ins, Act]. An empty list comes back as null rather than empty.
     */
    private ArrayList<DriverEvent> removelastRemoveevent(ArrayList<DriverEvent> DynamicEvents) {
        if (DynamicEvents == null) return null;
        if (DynamicEvents.size() == 0) return null;
        if (DynamicEvents.size() == 1) return DynamicEvents;

        int i;
        for (i = DynamicEvents.size() - 1; i >= 1; i--) {
            DriverEvent event1 = DynamicEvents.get(i);
            if (!event1.type.equals(DriverEvent.DriverEventType.CardRemoving))
                break;
            else DynamicEvents.remove(i);
        }
        return DynamicEvents;
    }

    /**
     * Drops the later of two adjacent events that DriverEvent.equals reports as equal. Scanning
     * backwards lets a run of three equal events collapse to one: [A,A,A] loses index 2, then
     * index 1. The list must be sorted so that equal events sit next to each other. Pairs starting
     * before CollectFrom are skipped.
     */
    private void removesamedriverevent(ArrayList<DriverEvent> DynamicEvents) {
        if (DynamicEvents == null) return ;
        if (DynamicEvents.size() == 0) return ;
        if (DynamicEvents.size() == 1) return ;

        int i;
        for (i = DynamicEvents.size() - 2; i >= 0; i--) {
            DriverEvent event1 = DynamicEvents.get(i);
            DriverEvent event2 = DynamicEvents.get(i+1);
            if (i < (DynamicEvents.size() - 1))
                event2 =  DynamicEvents.get(i+1);

            if 	(event1.time.before(CollectFrom))
                continue;

            if (event1.equals(event2)) {
                DynamicEvents.remove(i+1);
            }
        }
    }

    ////////////////////////C-file activity////////////
    private ArrayList GetDriverActivityData (DDDReader_smart.CFileData data) {

        // Turns every activity change of every daily record into a type-3 event, G1 records first,
        // then G2 records tagged VuGeneration 2. Index is the change's position within its day,
        // which orders changes at the same time. If one generation's loop throws, the error is
        // logged and the events collected so far are kept. With no events at all the result is
        // null.
        ArrayList<DriverEvent> result = new ArrayList<>();


        if ((data.DT_Tachograph != null) &&
                (data.DT_Tachograph.EF_Driver_Activity_Data != null) &&
                (data.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity != null) &&
                (data.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords != null) &&
                (data.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords.length != 0)) {
            try {
                for (int i = 0; i < data.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords.length; i++) {
                    if (data.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos != null) {
                        for (int n = 0; n < data.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos.length; n++) {

                            DriverEvent driverEvent = new DriverEvent(DriverId, 3,
                                    data.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos[n].CalculatedTime,
                                    GetTypeOfEvent(data.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos[n].a),
                                    byteToUnsignedInt(data.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos[n].s),
                                    GetTypeOfCardPosition(data.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos[n].p),
                                    GetTypeOfStaff(data.DT_Tachograph.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos[n].c),
                                    n);

                            driverEvent.DriverId = DriverId;
                            result.add(driverEvent);
                        }
                    }
                }
            } catch(Exception e) {
            CAccessories.myLogError(group, "GetDriverActivityData Exception = " + e.getLocalizedMessage());
        }
        }
        if ((data.DT_Tachograph_G2 != null) &&
                (data.DT_Tachograph_G2.EF_Driver_Activity_Data != null) &&
                (data.DT_Tachograph_G2.EF_Driver_Activity_Data.CardDriverActivity != null) &&
                (data.DT_Tachograph_G2.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords != null) &&
                (data.DT_Tachograph_G2.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords.length != 0)) {
            try {
                for (int i = 0; i < data.DT_Tachograph_G2.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords.length; i++) {
                    if (data.DT_Tachograph_G2.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos != null) {
                        for (int n = 0; n < data.DT_Tachograph_G2.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos.length; n++) {
                            DriverEvent driverEvent = new DriverEvent(DriverId, 3,
                                    data.DT_Tachograph_G2.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos[n].CalculatedTime,
                                    GetTypeOfEvent(data.DT_Tachograph_G2.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos[n].a),
                                    byteToUnsignedInt(data.DT_Tachograph_G2.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos[n].s),
                                    GetTypeOfCardPosition(data.DT_Tachograph_G2.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos[n].p),
                                    GetTypeOfStaff(data.DT_Tachograph_G2.EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i].ActivityChangeInfos[n].c),
                                    n);

                            driverEvent.VuGeneration = 2;
                            driverEvent.DriverId = DriverId;

                            result.add(driverEvent);
                        }
                    }
                }
            } catch(Exception e) {
                CAccessories.myLogError(group, "GetDriverActivityData Exception = " + e.getLocalizedMessage());
            }
        }
        if (result.size() == 0) return null;
        return  result;
    }

    /**
     * Maps the crew byte of an activity change; values other than 0 and 1 become Null rather than
     * failing.
     */
    private DriverEvent.StaffType  GetTypeOfStaff (final byte value) {

        switch (value) {
            case 0:
                return DriverEvent.StaffType.Single;

            case 1:
                return DriverEvent.StaffType.Crew;

            default:
                return DriverEvent.StaffType.Null;

        }
    }

    /**
     * Maps the card byte. Null results count as not inserted in GetLastBreakStart, because it
     * tests only for Inserted.
     */
    private DriverEvent.CardStatementType GetTypeOfCardPosition(final byte value) {

        switch (value) {
            case 0:
                return DriverEvent.CardStatementType.Inserted;

            case 1:
                return DriverEvent.CardStatementType.NotInserted;

            default:
                return DriverEvent.CardStatementType.Null;

        }
    }

    /**
     * Maps the activity byte of a change to one of four activity types; unknown values give Null.
     */
    private DriverEvent.DriverEventType GetTypeOfEvent(final byte value) {

        switch (value) {
            case 0:
                return DriverEvent.DriverEventType.Rest;

            case 1:
                return DriverEvent.DriverEventType.Availability;

            case 2:
                return DriverEvent.DriverEventType.Working;

            case 3:
                return DriverEvent.DriverEventType.Driving;

            default:
                return DriverEvent.DriverEventType.Null;

        }
    }

    ////////////////////////C-file Places////////////
    private ArrayList GetPlaceInfoFromCData(DDDReader_smart.CFileData data) {
        // Collects type-4 events: a Placeinfo event for each G1 and G2 place record, and an extra
        // GNSS event when a G2 place record carries a GNSS position. Each G2 accumulated-driving
        // record also gives a GNSS event. Entry type 0 or 1 is stored as Inserted or NotInserted.
        // The list is sorted like DynamicEvents, and null is returned when there are no records.
        if (data == null) return null;
        ArrayList<DriverEvent> result_work = null;


        if ((data.DT_Tachograph != null) &&
                (data.DT_Tachograph.EF_Places != null) &&
                (data.DT_Tachograph.EF_Places.CardPlaceDailyWorkPeriod != null) &&
                (data.DT_Tachograph.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords != null) &&
                (data.DT_Tachograph.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords.length != 0)) {
            for (int i = 0; i < data.DT_Tachograph.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords.length; i++) {
                DriverEvent event = new DriverEvent(4);
                event.DriverId = DriverId;
                event.type = DriverEvent.DriverEventType.Placeinfo;
                event.time = data.DT_Tachograph.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i].EntryTime;

                Calendar tmp_timeCal = CAccessories.StringToUTCCalendar("2019.11.04 00:00:00");


                if (event.time.equals(tmp_timeCal))
                {
                    String d = "";
                }

                event.Odometer = data.DT_Tachograph.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i].vehicleOdometerValue;
                event.EntryTypeDailyWorkPeriod = data.DT_Tachograph.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i].entryTypeDailyWorkPeriod;
                event.PlaceCountry = data.DT_Tachograph.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i].dailyWorkPeriodCounty;
                event.Index = PlaceInfo_index;

                switch (event.EntryTypeDailyWorkPeriod) {
                    case 0:
                        event.card_statement = DriverEvent.CardStatementType.Inserted;
                        break;
                    case 1:
                        event.card_statement = DriverEvent.CardStatementType.NotInserted;
                        break;
                    default:
                        event.card_statement = DriverEvent.CardStatementType.Null;
                        break;
                }
                if (result_work == null) result_work = new ArrayList<>();
                result_work.add(event);
            }
       }

        if ((data.DT_Tachograph_G2 != null) &&
                (data.DT_Tachograph_G2.EF_Places != null) &&
                (data.DT_Tachograph_G2.EF_Places.CardPlaceDailyWorkPeriod != null) &&
                (data.DT_Tachograph_G2.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords != null) &&
                (data.DT_Tachograph_G2.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords.length != 0)) {
            for (int i = 0; i < data.DT_Tachograph_G2.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords.length; i++) {
                DriverEvent event = new DriverEvent(4);
                event.VuGeneration = 2;
                event.DriverId = DriverId;
                event.type = DriverEvent.DriverEventType.Placeinfo;
                event.time = data.DT_Tachograph_G2.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i].EntryTime;

                Calendar tmp_timeCal = CAccessories.StringToUTCCalendar("2019.11.04 00:00:00");


                if (event.time.equals(tmp_timeCal))
                {
                    String d = "";
                }

                event.Odometer = data.DT_Tachograph_G2.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i].vehicleOdometerValue;
                event.EntryTypeDailyWorkPeriod = data.DT_Tachograph_G2.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i].entryTypeDailyWorkPeriod;
                event.PlaceCountry = data.DT_Tachograph_G2.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i].dailyWorkPeriodCounty;
                event.Index = PlaceInfo_index;
                switch (event.EntryTypeDailyWorkPeriod) {
                    case 0:
                        event.card_statement = DriverEvent.CardStatementType.Inserted;
                        break;
                    case 1:
                        event.card_statement = DriverEvent.CardStatementType.NotInserted;
                        break;
                    default:
                        event.card_statement = DriverEvent.CardStatementType.Null;
                        break;
                }
                if (result_work == null) result_work = new ArrayList<>();
                result_work.add(event);
                // The GNSS event copies odometer, entry type and country from its place record,
                // but takes its own timestamp and Index -9.
                if (data.DT_Tachograph_G2.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i].GNSSPlaceRecord != null) {
                    DriverEvent event1 = new DriverEvent(4);
                    event1.VuGeneration = 2;
                    event1.DriverId = DriverId;
                    event1.type = DriverEvent.DriverEventType.GNNS;
                    event1.time = data.DT_Tachograph_G2.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i].GNSSPlaceRecord.timeStamp;


                    event1.Odometer = data.DT_Tachograph_G2.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i].vehicleOdometerValue;
                    event1.EntryTypeDailyWorkPeriod = data.DT_Tachograph_G2.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i].entryTypeDailyWorkPeriod;
                    event1.PlaceCountry = data.DT_Tachograph_G2.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i].dailyWorkPeriodCounty;
                    event1.Index = GNSS_index;
                    event1.latitude = data.DT_Tachograph_G2.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i].GNSSPlaceRecord.geoCoordinates.latitude;
                    event1.longitude = data.DT_Tachograph_G2.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i].GNSSPlaceRecord.geoCoordinates.longitude;

                    switch (event1.EntryTypeDailyWorkPeriod) {
                        case 0:
                            event1.card_statement = DriverEvent.CardStatementType.Inserted;
                            break;
                        case 1:
                            event1.card_statement = DriverEvent.CardStatementType.NotInserted;
                            break;
                        default:
                            event1.card_statement = DriverEvent.CardStatementType.Null;
                            break;
                    }
                    if (result_work == null) result_work = new ArrayList<>();
                    result_work.add(event1);
                }
           }
        }

        if ((data.DT_Tachograph_G2 != null) &&
                (data.DT_Tachograph_G2.EF_GNSS_Places != null) &&
                (data.DT_Tachograph_G2.EF_GNSS_Places.GNSSAccumulatedDriving != null) &&
                (data.DT_Tachograph_G2.EF_GNSS_Places.GNSSAccumulatedDriving.GNSSAccumulatedDrivingRecords != null) &&
                (data.DT_Tachograph_G2.EF_GNSS_Places.GNSSAccumulatedDriving.GNSSAccumulatedDrivingRecords.length != 0)) {
            for (int i = 0; i < data.DT_Tachograph_G2.EF_GNSS_Places.GNSSAccumulatedDriving.GNSSAccumulatedDrivingRecords.length; i++) {
                DriverEvent event1 = new DriverEvent(4);
                event1.VuGeneration = 2;
                event1.DriverId = DriverId;
                event1.type = DriverEvent.DriverEventType.GNNS;
                event1.time = data.DT_Tachograph_G2.EF_GNSS_Places.GNSSAccumulatedDriving.GNSSAccumulatedDrivingRecords[i].GNSSPlaceRecord.timeStamp;


                event1.Odometer = data.DT_Tachograph_G2.EF_GNSS_Places.GNSSAccumulatedDriving.GNSSAccumulatedDrivingRecords[i].vehicleOdometerValue;
                event1.latitude = data.DT_Tachograph_G2.EF_GNSS_Places.GNSSAccumulatedDriving.GNSSAccumulatedDrivingRecords[i].GNSSPlaceRecord.geoCoordinates.latitude;
                event1.longitude = data.DT_Tachograph_G2.EF_GNSS_Places.GNSSAccumulatedDriving.GNSSAccumulatedDrivingRecords[i].GNSSPlaceRecord.geoCoordinates.longitude;

                // Accumulated-driving records carry no entry type, so their card state is Null,
                // and PlaceCountry is not set here.
                event1.card_statement = DriverEvent.CardStatementType.Null;
                event1.Index = GNSS_index;


                if (result_work == null) result_work = new ArrayList<>();
                result_work.add(event1);
            }
        }



        if (result_work == null) return null;
        if (result_work.size() == 0) return null;
        Collections.sort(result_work, new Comparator<DriverEvent>() {
            // overriding the compare() method
            public int compare(DriverEvent d1, DriverEvent d2) {
                if (d1.time.equals(d2.time)) {
                    if ((d1.typeofevent == d2.typeofevent) && (d1.VuGeneration != d2.VuGeneration))
                        return Integer.compare(d1.VuGeneration, d2.VuGeneration);
                    else
                        return Integer.compare(d1.Index, d2.Index);
                } else {
                    if (d1.time.before(d2.time)) return -1;
                    else return 1;
                }
            }
        });
        // After sorting this is the latest event, which may be a GNSS event.
        last_place_country = result_work.get(result_work.size() - 1).PlaceCountry;

        return result_work;
    }

    ////////////////////////C-file SpecificEvents////////////
    private ArrayList GetSpecificCondition(DDDReader_smart.CFileData data) {
        // Builds type-7 events from G1 and then G2 specific-condition records.
        // SpecificCondition_index makes them sort before removal, insertion and place events at
        // the same time. Only the G1 loop has its own try; an exception in the G2 loop propagates
        // to CreateCViewStructure. An empty result gives null.
        if (data == null) return null;
        ArrayList<DriverEvent> result = new ArrayList<>();


        if ((data.DT_Tachograph != null) &&
                (data.DT_Tachograph.EF_Specific_Conditions != null) &&
                (data.DT_Tachograph.EF_Specific_Conditions.SpecificConditionRecords != null) &&
                (data.DT_Tachograph.EF_Specific_Conditions.SpecificConditionRecords.length != 0)) {
            try {
                for (int i = 0; i < data.DT_Tachograph.EF_Specific_Conditions.SpecificConditionRecords.length; i++) {

                    DriverEvent driverEvent = new DriverEvent(DriverId, 7,
                            data.DT_Tachograph.EF_Specific_Conditions.SpecificConditionRecords[i].EntryTime,
                            GetSpecialCondtionType(data.DT_Tachograph.EF_Specific_Conditions.SpecificConditionRecords[i].SpecificConditionType),
                            0,
                            DriverEvent.CardStatementType.Null,
                            DriverEvent.StaffType.Null,
                            SpecificCondition_index);

                    result.add(driverEvent);
                }
            } catch(Exception e) {
                CAccessories.myLogError(group, "GetSpecificCondition Exception = " + e.getLocalizedMessage());
           }
        }

        if ((data.DT_Tachograph_G2 != null) &&
                (data.DT_Tachograph_G2.EF_Specific_Conditions != null) &&
                (data.DT_Tachograph_G2.EF_Specific_Conditions.SpecificConditionRecords != null) &&
                (data.DT_Tachograph_G2.EF_Specific_Conditions.SpecificConditionRecords.length != 0)) {


            for (int i = 0; i < data.DT_Tachograph_G2.EF_Specific_Conditions.SpecificConditionRecords.length; i++) {
                DriverEvent driverEvent = new DriverEvent(DriverId, 7,
                        data.DT_Tachograph_G2.EF_Specific_Conditions.SpecificConditionRecords[i].EntryTime,
                        GetSpecialCondtionType(data.DT_Tachograph_G2.EF_Specific_Conditions.SpecificConditionRecords[i].SpecificConditionType),
                        0,
                        DriverEvent.CardStatementType.Null,
                        DriverEvent.StaffType.Null,
                        SpecificCondition_index);
                driverEvent.VuGeneration = 2;

                result.add(driverEvent);
            }
        }
        if (result.size() == 0) return null;
        return result;
    }

    /**
     * Condition bytes 1 to 4 map to out-of-scope begin/end and ferry begin/end; 0 and all other
     * values give Null.
     */
    private DriverEvent.DriverEventType GetSpecialCondtionType(final byte value) {

        switch (value) {
            case 1:
                return DriverEvent.DriverEventType.OutOfScopeBegin;

            case 2:
                return DriverEvent.DriverEventType.OutOfScopeEnd;

            case 3:
                return DriverEvent.DriverEventType.Ferry;

            case 4:
                return DriverEvent.DriverEventType.FerryEnd;

            default:
                return DriverEvent.DriverEventType.Null;

        }
    }

    /**
     * Sorts the TREP02 array in place and gathers one DriverStr per VU card record, skipping any
     * that indexOf already finds, so the first occurrence in sorted order wins. Returns null when
     * the array is null or holds no card records.
     */
    private ArrayList<DriverStr> Get_Drivers_cardExpiryDate02(DDDReader_smart.TREP02data[] datas) {

        ArrayList<DriverStr> result = null;
        DriverStr driver = null;
        if (datas == null) return null;
        Arrays.sort(datas);
        for (int i = 0; i < datas.length; i++) {
            if ((datas[i].VuCardIWData != null) && (datas[i].VuCardIWData.VuCardIWRecords != null)) {
                for (int n = 0; n < datas[i].VuCardIWData.VuCardIWRecords.length; n++) {
                    DDDReader_smart.VuCardIWRecord data = datas[i].VuCardIWData.VuCardIWRecords[n];
                    driver = new DriverStr(data);
                    if (result == null)
                        result = new ArrayList<>();
                    // indexOf compares with DriverStr.equals, so that method decides what counts
                    // as a duplicate driver.
                    if (result.indexOf(driver) < 0)
                    result.add(driver);
                }
            }
        }
        return result;
    }
    /**
     * Same as Get_Drivers_cardExpiryDate02, for TREP22 blocks whose card records are lists of
     * generation-2 records.
     */
    private ArrayList<DriverStr> Get_Drivers_cardExpiryDate22(DDDReader_smart.TREP22data[] datas) {

        ArrayList<DriverStr> result = null;
        DriverStr driver = null;
        if (datas == null) return null;
        Arrays.sort(datas);
        for (int i = 0; i < datas.length; i++) {
            if ((datas[i].VuCardIWRecordArray != null) && (datas[i].VuCardIWRecordArray.VuCardIWRecords != null)) {
                for (int n = 0; n < datas[i].VuCardIWRecordArray.VuCardIWRecords.size(); n++) {
                    DDDReader_smart.VuCardIWRecord_Gen2 data = datas[i].VuCardIWRecordArray.VuCardIWRecords.get(n);
                    driver = new DriverStr(data);
                    if (result == null)
                        result = new ArrayList<>();
                    if (result.indexOf(driver) < 0)
                        result.add(driver);
                }
            }
        }
        return result;
    }
    /**
     * Generation-22 counterpart, reading TREP32 blocks.
     */
    private ArrayList<DriverStr> Get_Drivers_cardExpiryDate32(DDDReader_smart.TREP32data[] datas) {

        ArrayList<DriverStr> result = null;
        DriverStr driver = null;
        if (datas == null) return null;
        Arrays.sort(datas);
        for (int i = 0; i < datas.length; i++) {
            if ((datas[i].VuCardIWRecordArray != null) && (datas[i].VuCardIWRecordArray.VuCardIWRecords != null)) {
                for (int n = 0; n < datas[i].VuCardIWRecordArray.VuCardIWRecords.size(); n++) {
                    DDDReader_smart.VuCardIWRecord_Gen2 data = datas[i].VuCardIWRecordArray.VuCardIWRecords.get(n);
                    driver = new DriverStr(data);
                    if (result == null)
                        result = new ArrayList<>();
                    if (result.indexOf(driver) < 0)
                        result.add(driver);
                }
            }
        }
        return result;
    }


    /**
     * Fills driver identity from the G1 data first, then from G2, so G2 values win where both
     * exist. DriverCardValidityStop and LastDownloadTime come only from G1. The field chains are
     * read without null checks; an exception here reaches CreateCViewStructure's handler before
     * any event is built.
     */
    private void GetDriverBasicData(DDDReader_smart.CFileData data) {
        if (data == null) return;

        if (data.DT_Tachograph != null) {
            DriverId = data.DT_Tachograph.EF_Identification.CardIdentification.CardNumber.driverIdentification;
            IsDriverCard = data.DT_Tachograph.EF_Identification.CardIdentification.CardNumber.IsDriverCard;
            DriverFirstName = TrimString(data.DT_Tachograph.EF_Identification.DriverCardHolderIdentification.cardHolderName.holderFirstName.name);
            DriverSureName = TrimString(data.DT_Tachograph.EF_Identification.DriverCardHolderIdentification.cardHolderName.holderSureName.name);
            DriverBirthday = data.DT_Tachograph.EF_Identification.DriverCardHolderIdentification.cardHolderBirthDate;
            DriverCardValidityStop = data.DT_Tachograph.EF_Identification.CardIdentification.cardExpiryDate;
            cardIssuingMemberState = data.DT_Tachograph.EF_Identification.CardIdentification.cardIssuingMemberState;
            CardExpiryDate = data.DT_Tachograph.EF_Identification.CardIdentification.cardExpiryDate;
            LastDownloadTime = data.DT_Tachograph.EF_Card_Download.LastCarDownload;
            DrivingLicenceNumber = TrimString(data.DT_Tachograph.EF_Driving_Licence_Info.CardDrivingLicenceInformation.drivingLicenceNumber);
            DriverNativeLanguage = TrimString(data.DT_Tachograph.EF_Identification.DriverCardHolderIdentification.cardHolderPreferredLanguage);
        }
        if (data.DT_Tachograph_G2 != null) {
            // Any G2 data means generation 21, unless the card structure version string equals
            // "0101", which gives 22.
            VuGeneration = 21;
            if (data.DT_Tachograph_G2.EF_Application_Identification.DriverCardApplicationIdentification.cardStructureVersion.equals("0100")) {
                VuGeneration = 21;
            }
            if (data.DT_Tachograph_G2.EF_Application_Identification.DriverCardApplicationIdentification.cardStructureVersion.equals("0101")) {
                VuGeneration = 22;
            }
            DriverId = data.DT_Tachograph_G2.EF_Identification.CardIdentification.CardNumber.driverIdentification;
            IsDriverCard = data.DT_Tachograph_G2.EF_Identification.CardIdentification.CardNumber.IsDriverCard;
            DriverFirstName = TrimString(data.DT_Tachograph_G2.EF_Identification.DriverCardHolderIdentification.cardHolderName.holderFirstName.name);
            DriverSureName = TrimString(data.DT_Tachograph_G2.EF_Identification.DriverCardHolderIdentification.cardHolderName.holderSureName.name);
            DriverBirthday = data.DT_Tachograph_G2.EF_Identification.DriverCardHolderIdentification.cardHolderBirthDate;
            cardIssuingMemberState = data.DT_Tachograph_G2.EF_Identification.CardIdentification.cardIssuingMemberState;
            CardExpiryDate = data.DT_Tachograph_G2.EF_Identification.CardIdentification.cardExpiryDate;
            DrivingLicenceNumber = TrimString(data.DT_Tachograph_G2.EF_Driving_Licence_Info.CardDrivingLicenceInformation.drivingLicenceNumber);
            DriverNativeLanguage = TrimString(data.DT_Tachograph_G2.EF_Identification.DriverCardHolderIdentification.cardHolderPreferredLanguage);
        }
    }


    /**
     * Each vehicle record gives a type-5 insertion event at first use, with the starting odometer.
     * When last use is set and already past, it also gives a type-6 removal event at last use,
     * with the ending odometer. G1 records come first, then G2, and any exception in the G1 loop
     * returns null. The list is then given demo labels if needed, sorted, deduplicated and checked
     * for midnight pairs. Its latest timed event sets LastEventTime and NumberPlate.
     */
    private ArrayList GetVehicleUsed (DDDReader_smart.CFileData data) {
        if (data == null) return null;
        ArrayList<DriverEvent> result = new ArrayList<>();

    if ((data.DT_Tachograph != null) &&
        (data.DT_Tachograph.EF_Vehicle_Used != null) &&
        (data.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed != null) &&
        (data.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords != null) &&
        (data.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords.length != 0)) {
        try {
            for (int i = 0; i < data.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords.length; i++) {
                String tmp_NumberPlate = TrimString(data.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleRegistration.vehicleRegistrationNumber.vehicleRegNumber);
                byte tmp_VehicleCountry = data.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleRegistration.vehicleRegistrationNation;
                int tmp_Odometer = data.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleOdometerBegin;

                DriverEvent event = new DriverEvent(DriverId, 5,
                        tmp_NumberPlate,
                        tmp_VehicleCountry,
                        tmp_Odometer,
                        data.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleFirstUse,
                        DriverEvent.DriverEventType.Null,
                        0,
                        DriverEvent.CardStatementType.Inserted,
                        DriverEvent.StaffType.Null,
                        CardInsertation_index);
                if (event.card_statement.equals(DriverEvent.CardStatementType.Inserted)) {
                    event.type =  DriverEvent.DriverEventType.CardInsertation;
                    event.Index = CardInsertation_index;
                }
                else
                    if (event.card_statement.equals(DriverEvent.CardStatementType.NotInserted)) {
                        event.type = DriverEvent.DriverEventType.CardRemoving;
                        event.Index = CardRemoving_index;
                }
                result.add(event);

                // No removal event is made when last use is missing or is not before the current
                // UTC time.
                if ((data.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleLastUse != null)
                        && data.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleLastUse.before(CAccessories.calendarnowUTC())) {
                    tmp_Odometer = data.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleOdometerEnd;
                    DriverEvent event1 = new DriverEvent(DriverId, 6,
                            tmp_NumberPlate,
                            tmp_VehicleCountry,
                            tmp_Odometer,
                            data.DT_Tachograph.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleLastUse,
                            DriverEvent.DriverEventType.Null,
                            0,
                            DriverEvent.CardStatementType.NotInserted,
                            DriverEvent.StaffType.Null,
                            CardRemoving_index);
                    if (!event1.Numberplate.equals("")) {
                        String pp = event1.Numberplate;
                    }
                    if (event1.card_statement.equals(DriverEvent.CardStatementType.Inserted)) {
                        event1.type =  DriverEvent.DriverEventType.CardInsertation;
                        event1.Index = CardInsertation_index;
                    }
                    else
                    if (event1.card_statement.equals(DriverEvent.CardStatementType.NotInserted)) {
                        event1.type =  DriverEvent.DriverEventType.CardRemoving;
                        event1.Index = CardRemoving_index;
                    }
                    result.add(event1);
                }
            }
        } catch(Exception e) {
            CAccessories.myLogError(group, "GetVehicleUsed Exception = " + e.getLocalizedMessage());
            return null;
        }
    }




        if ((data.DT_Tachograph_G2 != null) &&
                (data.DT_Tachograph_G2.EF_Vehicle_Used != null) &&
                (data.DT_Tachograph_G2.EF_Vehicle_Used.CardVehiclesUsed != null) &&
                (data.DT_Tachograph_G2.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords != null) &&
                (data.DT_Tachograph_G2.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords.length != 0)) {
            for (int i = 0; i < data.DT_Tachograph_G2.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords.length; i++) {
                String tmp_NumberPlate = TrimString(data.DT_Tachograph_G2.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleRegistration.vehicleRegistrationNumber.vehicleRegNumber);
                byte tmp_VehicleCountry = data.DT_Tachograph_G2.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleRegistration.vehicleRegistrationNation;
                int tmp_Odometer = data.DT_Tachograph_G2.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleOdometerBegin;

                DriverEvent event = new DriverEvent(DriverId, 5,
                        tmp_NumberPlate,
                        tmp_VehicleCountry,
                        tmp_Odometer,
                        data.DT_Tachograph_G2.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleFirstUse,
                        DriverEvent.DriverEventType.Null,
                        0,
                        DriverEvent.CardStatementType.Inserted,
                        DriverEvent.StaffType.Null,
                        CardInsertation_index);
                event.VuGeneration = 2;
                if (event.card_statement.equals(DriverEvent.CardStatementType.Inserted)) {
                    event.type =  DriverEvent.DriverEventType.CardInsertation;
                    event.Index = CardInsertation_index;
                }
                else
                if (event.card_statement.equals(DriverEvent.CardStatementType.NotInserted)) {
                    event.type = DriverEvent.DriverEventType.CardRemoving;
                    event.Index = CardRemoving_index;
                }
              result.add(event);

                if ((data.DT_Tachograph_G2.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleLastUse != null)
                        && data.DT_Tachograph_G2.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleLastUse.before(CAccessories.calendarnowUTC())) {
                    tmp_Odometer = data.DT_Tachograph_G2.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleOdometerEnd;
                    DriverEvent event1 = new DriverEvent(DriverId, 6,
                            tmp_NumberPlate,
                            tmp_VehicleCountry,
                            tmp_Odometer,
                            data.DT_Tachograph_G2.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i].vehicleLastUse,
                            DriverEvent.DriverEventType.Null,
                            0,
                            DriverEvent.CardStatementType.NotInserted,
                            DriverEvent.StaffType.Null,
                            CardRemoving_index);
                    event1.VuGeneration = 2;
                    if (!event1.Numberplate.equals("")) {
                        String pp = event1.Numberplate;
                    }
                    if (event1.card_statement.equals(DriverEvent.CardStatementType.Inserted)) {
                        event1.type =  DriverEvent.DriverEventType.CardInsertation;
                        event1.Index = CardInsertation_index;
                    }
                    else
                    if (event1.card_statement.equals(DriverEvent.CardStatementType.NotInserted)) {
                        event1.type =  DriverEvent.DriverEventType.CardRemoving;
                        event1.Index = CardRemoving_index;
                    }
                    result.add(event1);
                }
            }
        }


        if (result.size() == 0) return null;

        // Done before sorting, so demo numbers follow record order (G1 then G2), not time order.
        if (demo)
            result = ChangeNumberplatesToDemo(result);

        // Ties are ordered by descending Index, so an insertion (-5) comes before a removal (-6)
        // at the same instant. This is the reverse of the DynamicEvents comparator.
        Collections.sort(result, new Comparator<DriverEvent>() {
            // overriding the compare() method
            public int compare(DriverEvent d1, DriverEvent d2) {

                if (d1.time.equals(d2.time)) {
                        return Integer.compare(d2.Index, d1.Index);
                } else {
                    if (d1.time.before(d2.time)) return -1;
                    else return 1;
                }
            }
        });

        removesamedriverevent(result);
        // SetArtificialEvent only sets flags; it returns the same list, or null for an empty one.
        result = SetArtificialEvent(result);

        if (result == null) return null;
        if (result.size() == 0) return null;

        try {
            DriverEvent driverEvent = result.get(result.size() - 1);
            int  n = result.size() - 1;
            // Country is taken from the last event, before the null-time check below.
            CountryCode = driverEvent.VehicleCountry;
            // Walks back to the newest event that has a time. If none has one, the list is
            // returned without touching LastEventTime or NumberPlate.
            while (driverEvent.time == null){
                if (--n < 0) return result;
                driverEvent = result.get(n);
            }
            if (driverEvent.time != null) LastEventTime = (Calendar)driverEvent.time.clone();
            if (driverEvent.Numberplate != null) {
                NumberPlate =  driverEvent.Numberplate;
                // Also stored globally in CGlobalDatas, where other code can read the last plate.
                CGlobalDatas.Last_NumberPlate = NumberPlate;
            }
        } catch (Exception ex) {
            myLogAlways("DriverEvent driverEvent exception = " + ex.getMessage());
        }
        return result;
    }

    /**
     * Flags both events of each adjacent pair where a removal in the last minute of the day is
     * directly followed by an insertion at time of day zero. Example: a removal at 23:59:30 then
     * an insertion at 00:00:00 marks both, while an insertion at 00:00:05 marks neither. Nothing
     * is removed, and the list must already be time-sorted.
     */
    private ArrayList SetArtificialEvent(ArrayList<DriverEvent> result) {
        if (result == null) return result;
        if (result.size() == 0) return null;
        if (result.size() == 1) return result;
        for (int e = 0; e < result.size() - 1; e++) {
            DriverEvent d1 = result.get(e);
            DriverEvent d2 = result.get(e + 1);
            if ((CAccessories.TimeOfDayInSec(d2.time) == 0)
                    && (d2.card_statement.equals(DriverEvent.CardStatementType.Inserted))
                    && (d2.type.equals(DriverEvent.DriverEventType.CardInsertation))) {

                // removal in the last minute of the day followed by insertion at midnight
                if ((CAccessories.TimeOfDayInSec(d1.time) >= (CAccessories.OneDay - CAccessories.OneMinute))
                        && (d1.card_statement.equals(DriverEvent.CardStatementType.NotInserted))
                        && (d1.type.equals(DriverEvent.DriverEventType.CardRemoving))) {
                    d1.artificial_event = true;
                    d2.artificial_event = true;
                }
            }
        }
        return result;
    }

    /**
     * Replaces every plate through getDemoNumberplate, sharing one name list, so within a call the
     * same plate always gets the same label.
     */
    private ArrayList ChangeNumberplatesToDemo(ArrayList<DriverEvent> result) {
        if (result == null)
            return null;
        if (result.size() == 0)
            return null;
        ArrayList<String> NamesInDemo = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            DriverEvent driverEvent = result.get(i);
            driverEvent.Numberplate = getDemoNumberplate(driverEvent.Numberplate, NamesInDemo);

        }
        return result;
    }

    /**
     * Labels plates by first appearance, ignoring case. Example: "ab1", "XY2", "AB1" become
     * LORRY-001, LORRY-002, LORRY-001. A null plate yields an empty string and is not recorded.
     */
    private String getDemoNumberplate(String numberplate,ArrayList<String> result) {
        if (numberplate == null) return "";
        if (result.size() == 0) {
            result.add(numberplate.toUpperCase());
            return "LORRY-" + String.format("%03d", 1);
        } else {
            for (int i = 0; i < result.size(); i++) {
                if (numberplate.toUpperCase().equals(result.get(i).toString())) {
                    return "LORRY-" + String.format("%03d", i+1);
                }
            }
            result.add(numberplate.toUpperCase());
            return "LORRY-" + String.format("%03d", result.size());
        }
    }

    /**
     * Removes spaces, hyphens, dots and slashes, then upper-cases. Example: "ab-12 c.d/e" becomes
     * "AB12CDE". The value must not be null.
     */
    private String TrimString (String value ) {
        return value.replace(" ", "").replace("-", "").replace(".", "").replace("/", "").toUpperCase();
    }

    /**
     * Masks the byte to 0..255; the shifted term is zero. Example: byte -1 gives 255.
     */
    private int byteToUnsignedInt(byte x) {
        return 0x00 << 24 | x & 0xff;
    }






    /**
     * Null data counts as a mistake, and no FID items counts as none. Any item whose Errors holds
     * at least one entry counts.
     */
    private Boolean CDataHasDigitalSignatereMistake(DDDReader_smart.CFileData CFileData) {
        if (CFileData == null) return true;
        if (CFileData.FIDitems == null) return false;
        if (CFileData.FIDitems.length == 0) return false;
        for (int i = 0; i < CFileData.FIDitems.length; i++) {
            DDDReader_smart.FIDitem fidItem = CFileData.FIDitems[i];
            // Null entries are skipped rather than counted as mistakes.
            if (fidItem == null) continue;
            if ((fidItem.Errors != null) && (fidItem.Errors.size() > 0)) return true;
        }
        return false;
    }


    /**
     * Reads the EC_PK.bin asset into a buffer sized by available(), using one read call. Returns
     * null if the asset manager is null or opening fails, and that null is then passed on to
     * ReadDDDFile.
     */
    private byte[] read_EC_PK_bin() {
        try (InputStream ims = assetManager.open("EC_PK.bin")) {

            byte[] data = new byte[ims.available()];
            ims.read(data);

            return data;

        } catch (Exception e) {
            CAccessories.myLogError(group, "read_EC_PK_bin Exception = " + e.getLocalizedMessage());
        }
        return null;
    }
///////////////////////////logs///////////////////////////

    private void LogDynamicEvents(String info, ArrayList<DriverEvent> DynamicEvents) {
        if (!Debug) return;

        if (DynamicEvents == null) return;
        if (DynamicEvents.size() == 0) return;
        for (int i = 0; i < DynamicEvents.size(); i++) {

            LogDynamicEvent(info,DynamicEvents.get(i));
        }
    }

    /**
     * Writes one event as a single log line of name = value fields; card_statement and type must
     * be non-null, because their names are read.
     */
    private void LogDynamicEvent(String info, DriverEvent driverEvent) {
        if (!Debug) return;
        if (driverEvent == null) return;
            myLog( info + "\";\" " + "tachograph_time = " + CAccessories.DatetoyyyyMMddHHmmss(driverEvent.time) +
                    "\";\" " + "VuGeneration = " + String.valueOf(driverEvent.VuGeneration )+
                    "\";\" " + "typeofevent = " + String.valueOf(driverEvent.typeofevent) +
                    "\";\" " + "artificial_event = " + driverEvent.artificial_event +
                    "\";\" " + "staff = " + driverEvent.staff +
                    "\";\" " + "card_statement = " + driverEvent.card_statement.name() +
                    "\";\" " + "driver_id = " +
                    "\";\" " + "driver_activity = " + driverEvent.type.name() +
                    "\";\" " + "Numberplate = " + driverEvent.Numberplate  +
                    "\";\" " + "Odometer = " + driverEvent.Odometer  +
                    "\";\" " + "DriverId = " + driverEvent.DriverId  +
                    "\";\" " + "PlaceCountry = " + driverEvent.PlaceCountry +
                    "\";\" " + "latitude = " + String.valueOf(driverEvent.latitude) +
                    "\";\" " + "longitude = " + String.valueOf(driverEvent.longitude) +
                    "\";\" " + "Index = " + String.valueOf(driverEvent.Index)
            );
    }


    /**
     * The myLoge overloads write only to the Android error log and skip CAccessories.
     */
    private void myLoge(String line){
        if (!Debug) return;
        myLoge(group, line);
    }

    private void myLoge(String info, String line){
        if (!Debug) return;
        Log.e(info, line);
    }


    private void myLog(String line){
        if (!Debug) return;
        myLog(group, line);
    }
    /**
     * Sends the line both to the Android error log and through CAccessories.myLog.
     */
    private void myLog(String info, String line){
        if (!Debug) return;
        Log.e(info, line);
        CAccessories.myLog(info,line);
    }

    private void myLoge(String info, ArrayList<DriverEvent> DriverEvents){
        if (!Debug) return;

        if (DriverEvents == null) return;
    }

    /**
     * Logs each event with its list position as the label.
     */
    private void myLog(ArrayList<DriverEvent> DriverEvents){
        if (!Debug) return;
        if (DriverEvents == null) return;
        if (DriverEvents.size() == 0) return;
        for (int i = 0; i < DriverEvents.size(); i++) {
            DriverEvent driverEvent = DriverEvents.get(i);
            myLog(String.valueOf(i) , driverEvent);
        }
    }

    private void myLog(String info, DriverEvent driverEvent ){
        if (!Debug) return;
        LogDynamicEvent(info,driverEvent);
    }


    /**
     * Ignores Debug, so GetVehicleUsed uses it to report its exception even outside debug runs.
     */
    private void myLogAlways(String line){
        Log.e(group, line);
        CAccessories.myLog(group,line);
    }


}
