/*
 * Parses a binary download image held in memory into nested record objects and checks its RSA
 * certificate chain and SHA-1 signatures. ReadDDDFile first loads the 144-byte key ecpk, then
 * looks at the first two bytes and hands the data to one of two parsers. Card images go to
 * ProcessCfile, which walks 5-byte element headers. Blocks tagged 0x76 go to ProcessMfile or
 * ProcessMfileShort, which call the ProcessTREPxx readers. All field readers share one position
 * cursor passed as a one-element int array and move it by the bytes they consume. Verification
 * runs in a fixed chain: the loaded key opens a member-state certificate, its recovered key opens
 * the next certificate, and that key checks each signed block; problems are recorded as ErrorItem
 * entries on the affected record.
 */
package Galsato;

import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * All nested types are inner, non-static classes, so every parsed record belongs to an LDDDReader
 * instance. The instance also holds the timestamp output slot that the readers share, so one
 * instance should parse one file at a time.
 */
public class LDDDReader {

    public LDDDReader() {

    }

    /**
     * Gates every myLog and myLoge call; while it is false the logging helpers at the end of the
     * class write nothing.
     */
    Boolean debug = false;
    /**
     * Byte count of a certificate's key remainder and of the CndHash buffer; byteToUnsignedInt
     * returns 58 unchanged because the value is below 128.
     */
    private final static byte HASH_SIZE = 58;
    /**
     * Stored as a signed byte, so every use goes through byteToUnsignedInt: -128 & 0xFF gives the
     * 128-byte length that ReadSignature, ReadCertificate and CheckTrepSignature copy.
     */
    private final static byte SIGNATURE_SIZE = -128; //0x80;
    /**
     * -62 & 0xFF gives 194, the full certificate length: 128 signature bytes, 58 remainder bytes
     * and an 8-byte authority reference, which matches the three reads in ReadCertificate.
     */
    private final static byte CERTIFICATE_SIZE = -62; //0xc2;
    /**
     * Number of speed bytes in each VuDetailedSpeedBlock; ReadVuDetailedSpeedBlock copies exactly
     * this many after the 4-byte block start time.
     */
    private final static byte SPEEDBLOCK_SIZE = 60;

    /**
     * Fifteen bytes that checkSignature compares with bytes 92 to 106 of the recovered signature
     * block, once the hash has matched; any difference makes it return 2 before the padding bytes
     * are examined.
     */
    private final static byte[] der = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};
    /**
     * Output slot of ReadUnixTimestamp and ReadUnixTimestampCircular. Each call replaces the
     * reference, so callers store it or clone it right after the call, before the next timestamp
     * read overwrites it.
     */
    private Calendar ReadUnixTimestampCalendar;

    /**
     * Codes are stored in ErrorItem.ErrorCode as the ordinal cast to byte, so the order of these
     * constants is part of the recorded data and must stay aligned with
     * NameOfDigitalSignaturefaults.
     */
    public enum Errors {
        NO_ERROR,
        ERROR_BAD_ITEM_SIZE,
        ERROR_MISSING_TREP01,
        ERROR_MEMBERSTATE_CERTIFICATE_WRONG,
        ERROR_CARD_CERTIFICATE_WRONG,
        ERROR_VU_CERTIFICATE_WRONG,
        ERROR_MISSING_SIGNATURE,
        ERROR_SIGNATURE_INVALID
    }

    /**
     * Display names indexed by the same ordinal as Errors: index 0 belongs to NO_ERROR and index 7
     * to ERROR_SIGNATURE_INVALID, eight entries in each. Adding a constant to one list needs the
     * matching entry in the other at the same position.
     */
    public static String[] NameOfDigitalSignaturefaults = new String[]{
            "NO ERROR",
            "BAD ITEM SIZE",
            "MISSING TREP01",
            "MEMBERSTATE CERTIFICATE WRONG",
            "CARD CERTIFICATE WRONG",
            "VU CERTIFICATE WRONG",
            "MISSING SIGNATURE",
            "SIGNATURE INVALID"
    };

    /**
     * Tag passed to LAccessories.myLogError and to the debug helpers myLog and myLoge.
     */
    String group = "MDDDReader";

        /**
         * One element found in a card image: its 2-byte id, its 1-byte type (0 for data, 1 for the
         * signature over the data of the same id), its length and three absolute offsets.
         * ProcessCfile fills an array of these that keeps a null after the last item, and every
         * loop over the array stops at that null rather than at a count.
         */
        public class FIDitem implements Cloneable {
            public ArrayList Errors;
            public long dddfileId = 0;
            public String CardID = ""; // cardID
            public Calendar CardLastEvent = null; // cardLastEvent
            public Calendar CardFirstEvent = null; // cardFirstEvent
            /**
             * -1 marks an item to skip: ProcessCfile sets it on an element with a bad size, and
             * ReorganizeData sets it on items it has already moved to the front.
             */
            public int FID = -1;
            public int EFType = -1;
            public int EFlength = -1;
            /**
             * HeaderPos is DataPos - 5 because the header holds 2 id bytes, 1 type byte and 2
             * length bytes; NextHeaderPos is DataPos + EFlength, where the following header
             * starts.
             */
            public int HeaderPos = -1;
            public int DataPos = -1;
            public int NextHeaderPos = -1;
            /**
             * Starts true. ProcessCfile clears it for signature items, the chip elements, card
             * download, both certificates and unknown ids, and its validation pass checks a
             * signature only for type-0 items that are still true.
             */
            public Boolean NeedSignature = true;

            /**
             * Copies the header fields and offsets of FIDi into this item; dddfileId, CardID and
             * the two event dates are not copied. Errors is cloned from FIDi only when this item
             * already holds a list, so a freshly created target keeps Errors null.
             */
            public void Clone(FIDitem FIDi) {
                FID = FIDi.FID;
                EFType = FIDi.EFType;
                EFlength = FIDi.EFlength;
                HeaderPos = FIDi.HeaderPos;
                DataPos = FIDi.DataPos;
                NextHeaderPos = FIDi.NextHeaderPos;
                NeedSignature = FIDi.NeedSignature;
                if (Errors != null) {
                    Errors = (ArrayList) FIDi.Errors.clone();
                }
            }

            /**
             * Creates the error list on first use and appends one ErrorItem; FilePos is whatever
             * offset the caller reports, in ProcessCfile the data start of the item.
             */
            public void AddError(byte ErrorCode, int FilePos) {
                if (Errors == null) {
                    Errors = new ArrayList();
                }
                ErrorItem ErI = new ErrorItem();
                ErI.ErrorCode = ErrorCode;
                ErI.FilePos = FilePos;
                Errors.add(ErI);
            }
        }

        /**
         * One recorded problem: ErrorCode is an Errors ordinal, FilePos the offset it concerns,
         * and BaseDate is filled only by the three-argument TREP02data.AddError.
         */
        public class ErrorItem {
            public ErrorItem() {
            }

            public Calendar BaseDate = null;
            /**
             * Defaults to the ordinal of NO_ERROR, which is 0.
             */
            public byte ErrorCode = (byte) Errors.NO_ERROR.ordinal();
            public int FilePos = -1;
        }

        /**
         * Filled by ReadVuOverSpeedingControlData from 9 bytes: two 4-byte times and a 1-byte
         * count.
         */
        private class VuOverSpeedingControlData {
            public byte NumberOfOverSpeedSince;
            public Calendar LastOverSpeedControlTime = null; //UnixTimestamp
            public Calendar FirstOverSpeedSince = null; //UnixTimestamp    
            public VuOverSpeedingControlData() {
            } // empty constructor
        }

        /**
         * Filled by ReadVuOverSpeedingEventData from 31 bytes: two type bytes, two times, two
         * speed bytes, an 18-byte card number and a count byte.
         */
        private class VuOverSpeedingEventRecord {
            public byte AvarageSpeedValue;
            public byte EventRecordPurpose;
            public byte EventType;
            public byte MaxSpeedValue;
            public byte SimilarEventsNumber;
            public Calendar EventBeginTime = null; //UnixTimestamp
            public Calendar EventEndTime = null; //UnixTimestamp    
            public FullCardNumber CardNumberDriverSlotBegin = new FullCardNumber(); //FullCardNumber    

            public VuOverSpeedingEventRecord() {
            } // empty constructor
        }

        /**
         * Filled by ReadVuTimeAdjustmentRecord from 98 bytes: two times, a 36-byte name, a 36-byte
         * address and an 18-byte card number.
         */
        private class VuTimeAdjustmentRecord {
            public Calendar OldTimeValue = null; //UnixTimestamp
            public Calendar NewTimeValue = null; //UnixTimestamp
            public RealName WorkshopName = new RealName(); //RealName
            public RealAddress WorkshopAddress = new RealAddress(); //RealAddr
            public FullCardNumber WorkshopCardNumber = new FullCardNumber(); //FullCardNumber

            public VuTimeAdjustmentRecord() {
            } // empty constructor
        }


        private class VuDownloadablePeriod {
            public Calendar minDownloadableTime = null; //UnixTimestamp
            public Calendar maxDownloadableTime = null; //UnixTimestamp

            public VuDownloadablePeriod() {
            } // empty constructor
        }

        private class VuCompanyLocksRecord {
            public Calendar lockInTime = null; //UnixTimestamp
            public Calendar lockOutTime = null; //UnixTimestamp
            public RealName companyName = new RealName(); //RealName
            public RealAddress companyAddress = new RealAddress(); //RealAddr
            public FullCardNumber companyCardNumber = new FullCardNumber(); //FullCardNumber

            public VuCompanyLocksRecord() {
            } // empty constructor
        }

        private class VuControlActivityRecord {
            public byte controlType;
            public Calendar downloadPeriodBeginTime; //UnixTimestamp
            public Calendar downloadPeriodEndTime; //UnixTimestamp		
            public Calendar controlTime = null; //UnixTimestamp
            public FullCardNumber controlCardNumber = new FullCardNumber(); //FullCardNumber

            public VuControlActivityRecord() {
            } // empty constructor
        }

        /**
         * Read by ReadPreviousVehicleInfo as a 15-byte registration identification followed by a
         * 4-byte time, 19 bytes in all.
         */
        public class PreviousVehicleInfo {
            public Calendar cardWithdrawalTime = null; //UnixTimestamp
            public VehicleRegistrationIdentification VehicleRegistrationIdentification = new VehicleRegistrationIdentification(); //VehicleRegistrationIdentification
        }

        /**
         * Filled in file order by ReadVuCardIWRecord; one record spans 129 bytes: two 36-byte
         * names, an 18-byte card number, three 4-byte times, two 3-byte odometer values, two
         * single bytes and the 19-byte previous vehicle block.
         */
        public class VuCardIWRecord {
            public byte cardSlotNumber;
            public byte manualInputFlag;
            public int vehicleOdometerValueAtInsertion;
            public int vehicleOdometerValueAtWithdrawal;
            public Calendar cardExpiryDate = null; //UnixTimestamp
            public Calendar cardInsertionTime = null; //UnixTimestamp			
            public Calendar cardWithdrawalTime = null; //UnixTimestamp
            public HolderName CardHolderName = new HolderName(); //HolderName
            public FullCardNumber fullCardNumber = new FullCardNumber(); //FullCardNumber
            public PreviousVehicleInfo previousVehicleInfo = new PreviousVehicleInfo(); //PreviousVehicleInfo
        }

        public class HolderName {
            public RealName holderSureName = new RealName(); //RealName
            public RealName holderFirstName = new RealName(); //RealName
        }

        /**
         * Ten bytes on the card image: a 4-byte entry time, three single bytes and a 3-byte
         * odometer value; ReadPlaces steps through its slots by this length.
         */
        private class PlaceRecord {
            public Calendar EntryTime = null; //UnixTimestamp		
            public byte entryTypeDailyWorkPeriod;
            public byte dailyWorkPeriodCounty;
            public byte dailyWorkPeriodRegion;
            public int vehicleOdometerValue;

            public PlaceRecord() {
            } // empty constructor
        }

        private class VuPlaceDailyWorkPeriodRecord {
            public FullCardNumber fullCardNumber = new FullCardNumber(); //FullCardNumber
            public PlaceRecord placeRecord = new PlaceRecord(); //PlaceRecord

            public VuPlaceDailyWorkPeriodRecord() {
            } // empty constructor
        }

        /**
         * Five bytes: a 4-byte entry time and a 1-byte type; ReadSpecificCondition derives its
         * record count as the element length divided by 5.
         */
        public class SpecificConditionRecord {
            public Calendar EntryTime = null; //UnixTimestamp
            public byte SpecificConditionType;
        }

        private class VuFaultRecord {
            public byte FaultRecordPurpose;
            public byte FaultType;
            public Calendar FaultBeginTime = null; //UnixTimestamp
            public Calendar FaultEndTime = null; //UnixTimestamp
            public FullCardNumber cardNumberDriverSlotBegin = new FullCardNumber(); //FullCardNumber
            public FullCardNumber cardNumberCodriverSlotBegin = new FullCardNumber(); //FullCardNumber
            public FullCardNumber cardNumberDriverSlotEnd = new FullCardNumber(); //FullCardNumber
            public FullCardNumber cardNumberCodriverSlotEnd = new FullCardNumber(); //FullCardNumber


            public VuFaultRecord() {
            } // empty constructor
        }

        private class VuEventRecord {
            public byte EventRecordPurpose;
            public byte EventType;
            public byte SimilarEventsNumber;
            public Calendar EventBeginTime = null; //UnixTimestamp
            public Calendar EventEndTime = null; //UnixTimestamp
            public FullCardNumber cardNumberDriverSlotBegin = new FullCardNumber(); //FullCardNumber
            public FullCardNumber cardNumberCodriverSlotBegin = new FullCardNumber(); //FullCardNumber
            public FullCardNumber cardNumberDriverSlotEnd = new FullCardNumber(); //FullCardNumber
            public FullCardNumber cardNumberCodriverSlotEnd = new FullCardNumber(); //FullCardNumber    

            public VuEventRecord() {
            } // empty constructor
        }

        public class VuDownloadActivityData {
            public Calendar downloadingTime = null; //UnixTimestamp
            public FullCardNumber fullCardNumber = new FullCardNumber(); //FullCardNumber
            public RealName companyOrWorkshopName = new RealName(); //RealName
        }

        /**
         * Fields split from one 16-bit big-endian word: t is bits 0 to 10, a bits 11 and 12, p bit
         * 13, c bit 14 and s bit 15. CalculatedTime is the owning day's BaseDate plus t × 60
         * seconds through DatesAddSec.
         */
        public class ActivityChangeInfo {
            public byte a;
            public byte p;
            public byte c;
            public byte s;
            public short t;
            public Calendar CalculatedTime;
            public int Value; // raw 16-bit activity change value

            public ActivityChangeInfo() {
                CalculatedTime = null;
            }
        }

        public class VuActivityDailyData {
            public int noOfActivityChanges;
            public ActivityChangeInfo[] ActivityChangeInfos;

            public VuActivityDailyData() {
            } // empty constructor
        }

        /**
         * Twenty-four bytes on the card image: a 1-byte type, two 4-byte times and a 15-byte
         * vehicle registration identification; ReadEFEvents_Data places each record by this
         * length.
         */
        public class cardEventRecord {
            public byte eventType;
            public Calendar eventBeginTime;
            public Calendar eventEndTime;
            public VehicleRegistrationIdentification eventVehicleRegistration = new VehicleRegistrationIdentification();
        }

        public class CardEventData {
            public cardEventRecord[] cardEventRecords;
        }

        /**
         * Same 24-byte layout as a card event record; ReadFaultsData places each record by this
         * length.
         */
        private class CardFaultRecord {
            public byte FaultType;
            public Calendar FaultBeginTime = null; //UnixTimestamp
            public Calendar FaultEndTime = null; //UnixTimestamp
            public VehicleRegistrationIdentification FaultVehicleRegistration = new VehicleRegistrationIdentification();
        }

        private class CardFaultData {
            public CardFaultRecord[] CardFaultRecords;
        }

        /**
         * The FilePos fields hold absolute offsets into the parsed byte image for the data and for
         * its signature element; the -1 defaults remain when no such element was read. The other
         * EF_ holders below follow the same scheme.
         */
        public class EF_Identification {
            public int FilePosBeginSignature = -1;
            public int FilePosBeginData = -1;
            public int FilePosEndSignature;
            public int FilePosEndData;
            public CardIdentification CardIdentification = new CardIdentification();
            public DriverCardHolderIdentification DriverCardHolderIdentification = new DriverCardHolderIdentification();
            public Signature Signature = new Signature();
        }

        public class EF_Events_Data {
            public int FilePosBeginSignature;
            public int FilePosBeginData = -1;
            public int FilePosEndSignature;
            public int FilePosEndData;
            public CardEventData CardEventData;
            public Signature Signature = new Signature();
        }

        private class EF_Faults_Data {
            public int FilePosBeginSignature = -1;
            public int FilePosBeginData = -1;
            public int FilePosEndSignature;
            public int FilePosEndData;
            public CardFaultData CardFaultData;
            public Signature Signature = new Signature();

            public EF_Faults_Data() {
            }
        }

        /**
         * Read by ReadEFIdentification: member state byte, 16-byte card number, 36-byte authority
         * name and three 4-byte times.
         */
        public class CardIdentification {
            public byte cardIssuingMemberState;
            public CardNumber CardNumber = new CardNumber();
            public RealName cardIssuingAuthorityName = new RealName();
            public Calendar cardIssueDate; //Unix_Time_Stamp
            public Calendar cardValidityBegin; //Unix_Time_Stamp
            public Calendar cardExpiryDate; //Unix_Time_Stamp    
        }

        /**
         * Holder names are two 36-byte RealName fields, the birth date is 4 BCD bytes turned into
         * a UTC calendar by BCDTODate, and the language is 2 characters.
         */
        public class DriverCardHolderIdentification {
            public HolderName cardHolderName = new HolderName();
            public Calendar cardHolderBirthDate;
            public String cardHolderPreferredLanguage = "";
        }

        private class EF_Application_Identification {
            public int FilePosBeginSignature = -1;
            public int FilePosBeginData = -1;
            public int FilePosEndSignature;
            public int FilePosEndData;
            public DriverCardApplicationIdentification DriverCardApplicationIdentification = new DriverCardApplicationIdentification();
            public Signature Signature = new Signature();
        }

        /**
         * Ten bytes read by ReadEFApplication_Identification. Its counts size the later reads of
         * events, faults, activity, vehicles and places, and its card type selects the card number
         * layout in ReadEFIdentification, which is why ReorganizeData moves this element ahead of
         * them.
         */
        public class DriverCardApplicationIdentification {
            public byte typeOfTachographCardId;
            public String CardStructureVersion = ""; // CARD_StructureVersion
            public byte noOfEventsPerType;
            public byte noOfFaultsPerType;
            public short activityStructureLength;
            public short noOfCardVehicleRecords;
            /**
             * A signed byte, so a place count above 127 reads back negative and ReadPlaces then
             * reads no places at all; the same holds for noOfEventsPerType and noOfFaultsPerType.
             */
            public byte noOfCardPlaceRecords;
        }

        /**
         * Holds the certificate that ProcessCfile opens with the loaded key; once it is verified,
         * its recovered public key opens the card certificate.
         */
        private class EF_CA_Certificate {
            public int FilePosBeginData;
            public int FilePosEndData;
            public Certificate MemberStateCertificate = new Certificate();

            public EF_CA_Certificate() {
            }
        }

        /**
         * Once opened, its recovered public key checks the signature of each signed data element
         * in the card image.
         */
        private class EF_CardCertificate {
            public int FilePosBeginData;
            public int FilePosEndData;
            public Certificate CardCertificate = new Certificate();

            public EF_CardCertificate() {
            }
        }

        private class EF_Card_Download {
            public int FilePosBeginSignature = -1;
            public int FilePosBeginData = -1;
            public int FilePosEndSignature;
            public int FilePosEndData;
            public Calendar LastCarDownload;
            public Signature Signature = new Signature();
        }

        private class EF_ICC {
            public int FilePosBeginData;
            public int FilePosEndData;
            public CardICCIdentification CardICCIdentification = new CardICCIdentification();
        }

        private class EF_IC {
            public int FilePosBeginData;
            public int FilePosEndData;
            public CardChipIdentification CardChipIdentification = new CardChipIdentification();
        }

        /**
         * Filled by ReadICC from 25 bytes: clock stop byte, 8-byte extended serial number,
         * 8-character approval number, personaliser byte, 5-character assembler id and 2 BCD
         * bytes.
         */
        private class CardICCIdentification {
            public byte clockStop;
            public ExtendedSerialNumber cardExtendedSerialNumber = new ExtendedSerialNumber();
            public String cardApprovalNumber = "";
            public byte cardPersonaliserID;
            public String embedderIcAssemblerId = "";
            public String icIdentifier = "";
        }

        /**
         * Two 4-byte big-endian values, 8 bytes; a value with its top bit set comes back negative
         * because ReadInt returns int.
         */
        private class CardChipIdentification {
            public int icSerialNumber;
            public int icManufacturingReferences;
        }

        private class EF_Driving_Licence_Info {
            public int FilePosBeginSignature = -1;
            public int FilePosBeginData = -1;
            public int FilePosEndSignature;
            public int FilePosEndData;
            public CardDrivingLicenceInformation CardDrivingLicenceInformation = new CardDrivingLicenceInformation();
            public Signature Signature = new Signature();
        }

        private class CardDrivingLicenceInformation {
            public RealName drivingLicenceIssuingAuthority = new RealName();
            public byte drivingLicenceIssuingNation;
            public String drivingLicenceNumber = "";
        }

        public class EF_Specific_Conditions {
            public int FilePosBeginSignature = -1;
            public int FilePosBeginData = -1;
            public int FilePosEndSignature;
            public int FilePosEndData;
            public SpecificConditionRecord[] SpecificConditionRecords;
            public Signature Signature = new Signature();
        }

        /**
         * One day in the activity ring: a 12-byte header (previous length, own length, 4-byte
         * date, 2 BCD presence bytes, 2-byte distance) followed by 2-byte change words. BaseDate
         * is the record date cut to midnight and is the base for every change time.
         */
        public class activityDailyRecord {
            public short activityPreviousRecordLength;
            public short activityRecordLength;
            public Calendar activityRecordDate; //TimeReal
            public short activityDailyPresenceCounter;
            public short activityDayDistance;
            public ActivityChangeInfo[] ActivityChangeInfos;
            public Calendar BaseDate;

            public activityDailyRecord() {
                BaseDate = null;
            }
        }

        /**
         * Both pointers are byte offsets counted from the first byte after them;
         * ReadDriverActivity walks from the oldest-day record to the newest record through the
         * ring.
         */
        public class CardDriverActivity {
            public short activityPointerOldestDayRecord;
            public short activityPointerNewestRecord;
            public activityDailyRecord[] activityDailyRecords;
        }

        public class EF_Driver_Activity_Data {
            public int FilePosBeginSignature = -1;
            public int FilePosBeginData = -1;
            public int FilePosEndSignature;
            public int FilePosEndData;
            public CardDriverActivity CardDriverActivity;
            public Signature Signature = new Signature();
        }

        /**
         * Thirty-one bytes per slot: two 3-byte odometer values, two 4-byte times, a 15-byte
         * registration and a 2-byte counter.
         */
        public class CardVehicleRecord {
            public int vehicleOdometerBegin;
            public int vehicleOdometerEnd;
            public Calendar vehicleFirstUse;  //TimeReal
            public Calendar vehicleLastUse;   //TimeReal
            public VehicleRegistrationIdentification vehicleRegistration = new VehicleRegistrationIdentification();
            public int vuDataBlockCounter;
        }

        public class CardVehiclesUsed {
            public short vehiclePointerNewestRecord;
            public CardVehicleRecord[] CardVehicleRecords;
        }

        public class EF_Vehicle_Used {
            public int FilePosBeginSignature = -1;
            public int FilePosBeginData = -1;
            public int FilePosEndSignature;
            public int FilePosEndData;
            public CardVehiclesUsed CardVehiclesUsed;
            public Signature Signature = new Signature();
        }

        /**
         * Sixteen bytes either way: a driver card number is 14 characters plus replacement and
         * renewal bytes, any other number is 13 characters plus consecutive, replacement and
         * renewal bytes.
         */
        public class CardNumber {
            public Boolean IsDriverCard;
            public String driverIdentification = "";
            public String ownerIdentification = "";
            public byte cardConsecutiveIndex = 0x30; //0x30 = 48 = ASCII '0'
            public byte cardReplacementIndex = 0x30;
            public byte cardRenewalIndex = 0x30;
        }

        private class CardPlaceDailyWorkPeriod {
            public byte placePointerNewestRecord;
            public PlaceRecord[] PlaceRecords;
        }

        private class EF_Places {
            public int FilePosBeginSignature = -1;
            public int FilePosBeginData = -1;
            public int FilePosEndSignature;
            public int FilePosEndData;
            public CardPlaceDailyWorkPeriod CardPlaceDailyWorkPeriod;
            public Signature Signature = new Signature();
        }

        private class CardCurrentUse {
            public Calendar sessionOpenTime; //TimeReal
            public VehicleRegistrationIdentification sessionOpenVehicle = new VehicleRegistrationIdentification();
        }

        private class EF_Current_Usage {
            public int FilePosBeginSignature = -1;
            public int FilePosBeginData = -1;
            public int FilePosEndSignature;
            public int FilePosEndData;
            public CardCurrentUse CardCurrentUse;
            public Signature Signature = new Signature();
        }

        private class CardControlActivityDataRecord {
            public byte controlType;
            public Calendar controlTime; //TimeReal
            public FullCardNumber controlCardNumber = new FullCardNumber();
            public VehicleRegistrationIdentification controlVehicleRegistration = new VehicleRegistrationIdentification();
            public Calendar controlDownloadPeriodBegin; //TimeReal  
            public Calendar controlDownloadPeriodEnd; //TimeReal
        }

        private class EF_Control_Activity_Data {
            public int FilePosBeginSignature = -1;
            public int FilePosBeginData = -1;
            public int FilePosEndSignature;
            public int FilePosEndData;
            public CardControlActivityDataRecord CardControlActivityDataRecord;
            public Signature Signature = new Signature();
        }

        private class CndHash {
            public byte[] Hash = new byte[HASH_SIZE];

            public CndHash() {
            }
        }

        /**
         * Read as 18 bytes: card type, issuing member state and a 16-byte CardNumber whose layout
         * depends on whether cardType equals 1.
         */
        public class FullCardNumber {
            public byte cardType;
            public byte cardIssuingMemberState;
            public CardNumber cardNumber = new CardNumber();
        }

        /**
         * One holder per element id that ProcessCfile dispatches on; a holder keeps its defaults
         * when its element is absent from the image.
         */
        public class DT_Tachograph {
            public EF_Application_Identification EF_Application_Identification = new EF_Application_Identification();
            public EF_CardCertificate EF_CardCertificate = new EF_CardCertificate();
            public EF_CA_Certificate EF_CA_Certificate = new EF_CA_Certificate();
            public EF_Identification EF_Identification = new EF_Identification();
            public EF_Card_Download EF_Card_Download = new EF_Card_Download();
            public EF_Driving_Licence_Info EF_Driving_Licence_Info = new EF_Driving_Licence_Info();
            public EF_Events_Data EF_Events_Data = new EF_Events_Data();
            public EF_Faults_Data EF_Faults_Data = new EF_Faults_Data();
            public EF_Driver_Activity_Data EF_Driver_Activity_Data = new EF_Driver_Activity_Data();
            public EF_Vehicle_Used EF_Vehicle_Used = new EF_Vehicle_Used();
            public EF_Places EF_Places = new EF_Places();
            public EF_Current_Usage EF_Current_Usage = new EF_Current_Usage();
            public EF_Control_Activity_Data EF_Control_Activity_Data = new EF_Control_Activity_Data();
            public EF_Specific_Conditions EF_Specific_Conditions = new EF_Specific_Conditions();
        }

        private class SFileData {
            public SFileData() {
            }
        }

        /**
         * Result of ProcessCfile: the element holders plus FIDitems, which after ReorganizeData
         * lists the certificates and the application and identification elements first and keeps a
         * null after the last item.
         */
        public class CFileData {
            public EF_ICC EF_ICC = new EF_ICC();
            public EF_IC EF_IC = new EF_IC();
            public DT_Tachograph DT_Tachograph = new DT_Tachograph();
            public FIDitem[] FIDitems;

            public CFileData() {
            }
        }

        private class VuFaultData {
            public int noOfFaults;
            public VuFaultRecord[] VuFaultRecords;

            public VuFaultData() {
            }
        }

        private class VuEventData {
            public byte noOfVuEvents;
            public VuEventRecord[] VuEventRecords;

            public VuEventData() {
            }
        }

        private class VuOverSpeedingEventData {
            public byte noOfVuOverSpeedingEvents;
            public VuOverSpeedingEventRecord[] VuOverSpeedingEventRecords;

            public VuOverSpeedingEventData() {
            } // empty constructor
        }

        private class VuTimeAdjustmentData {
            public byte noOfVuTimeAdjustmentRecords;
            public VuTimeAdjustmentRecord[] VuTimeAdjustmentRecords;

            public VuTimeAdjustmentData() {
            } // empty constructor
        }

        /**
         * FilePosBeginData is the offset of the two tag bytes, so the signature check starts at
         * FilePosBeginData + 2. FilePosBeginSignature equals FilePosEndData because the 128-byte
         * signature follows the data without a gap.
         */
        public class TREP03data {
            public ArrayList Errors;
            public int FilePosBeginData;
            public int FilePosBeginSignature;
            public int FilePosEndData;
            public int FilePosEndSignature;
            public VuFaultData VuFaultData = new VuFaultData();
            public VuEventData VuEventData = new VuEventData();
            public VuOverSpeedingControlData VuOverSpeedingControlData = new VuOverSpeedingControlData();
            public VuOverSpeedingEventData VuOverSpeedingEventData = new VuOverSpeedingEventData();
            public VuTimeAdjustmentData VuTimeAdjustmentData = new VuTimeAdjustmentData();
            public Signature Signature = new Signature();

            public void AddError(byte ErrorCode, int FilePos) {
                if (Errors == null) {
                    Errors = new ArrayList();
                }
                ErrorItem ErI = new ErrorItem();
                ErI.ErrorCode = ErrorCode;
                ErI.FilePos = FilePos;
                Errors.add(ErI);
            }
        }

        private class VuSoftwareIdentification {
            public String vuSoftwareVersion = "";
            public Calendar vuSoftwareInstallationDate = null; //UnixTimestamp
        }

        private class ExtendedSerialNumber {
            public long serialNumber;
            public byte type;
            public String monthYear = "";
            public byte ManufacturerCode;

            public ExtendedSerialNumber() {
            } // empty constructor
        }

        private class VuIdentification {
            public RealName vuManufactureName = new RealName();
            public RealAddress vuManufactureAddress = new RealAddress();
            public String vuPartNumber = "";
            public ExtendedSerialNumber vuSerialNumber = new ExtendedSerialNumber();
            public VuSoftwareIdentification VuSoftwareIdentification = new VuSoftwareIdentification();
            public Calendar vuManufacturingDate = null; //UnixTimestamp
            public String VuApprovalNumber = "";
        }

        private class VuPlaceDailyWorkPeriodData {
            public int noOfPlaceRecords;
            public VuPlaceDailyWorkPeriodRecord[] VuPlaceDailyWorkPeriodRecords;

            public VuPlaceDailyWorkPeriodData() {
            } // empty constructor
        }

        public class VuSpecificConditionData {
            public int noOfSpecificConditionData;
            public SpecificConditionRecord[] SpecificConditionRecords;
        }

        private class SensorPaired {
            public ExtendedSerialNumber sensorSerialnumber = new ExtendedSerialNumber();
            public String sensorApprovalNumber = "";
            public Calendar sensorPairingDateFirst = null; //Unix_Time_Stamp
        }

        /**
         * Fourteen bytes: a code page byte and 13 characters.
         */
        public class VehicleRegistrationNumber {
            public byte codePage = 0;
            public String vehicleRegNumber = "";
        }

        /**
         * Fifteen bytes: a nation byte followed by the 14-byte registration number.
         */
        public class VehicleRegistrationIdentification {
            public byte vehicleRegistrationNation = 0;
            public VehicleRegistrationNumber vehicleRegistrationNumber = new VehicleRegistrationNumber();
        }

        /**
         * Thirty-six bytes: a code page byte and 35 characters, trimmed by ReadString.
         */
        public class RealName {
            public byte codePage = 0;
            public String name = "";
        }

        private class RealAddress {
            public byte codePage = 0;
            public String address = "";
        }

        /**
         * Sixty-four bytes: a 4-byte start time and SPEEDBLOCK_SIZE speed bytes, one per second.
         */
        private class VuDetailedSpeedBlock {
            public Calendar SpeedBlockBeginDate = null; //Unix_Time_Stamp
            public byte[] SpeedsPerSecond = new byte[SPEEDBLOCK_SIZE];
        }

        private class VuDetailedSpeedData {
            public short noOfSpeedBlocks;
            public VuDetailedSpeedBlock[] VuDetailedSpeedBlocks;

            public VuDetailedSpeedData() {
            }
        }

        /**
         * Same offset scheme as TREP03data: data from the tag bytes, signature directly after the
         * data.
         */
        public class TREP05data {
            public ArrayList Errors; // DigitalSignature
            public int FilePosBeginData;
            public int FilePosBeginSignature;
            public int FilePosEndData;
            public int FilePosEndSignature;
            public VuIdentification VuIdentification = new VuIdentification();
            public SensorPaired SensorPaired = new SensorPaired();
            public VuCalibrationData VuCalibrationData = new VuCalibrationData();
            public Signature Signature = new Signature();

            public void AddError(byte ErrorCode, int FilePos) {
                if (Errors == null) {
                    Errors = new ArrayList();
                }
                ErrorItem ErI = new ErrorItem();
                ErI.ErrorCode = ErrorCode;
                ErI.FilePos = FilePos;
                Errors.add(ErI);
            }
        }

        /**
         * Same offset scheme as TREP03data: data from the tag bytes, signature directly after the
         * data.
         */
        private class TREP04data {
            public ArrayList Errors;
            public int FilePosBeginData;
            public int FilePosBeginSignature;
            public int FilePosEndData;
            public int FilePosEndSignature;
            public VuDetailedSpeedData VuDetailedSpeedData = new VuDetailedSpeedData();
            public Signature Signature = new Signature();

            public TREP04data() {
            } // empty constructor

            public void AddError(byte ErrorCode, int FilePos) {
                if (Errors == null) {
                    Errors = new ArrayList();
                }
                ErrorItem ErI = new ErrorItem();
                ErI.ErrorCode = ErrorCode;
                ErI.FilePos = FilePos;
                Errors.add(ErI);
            }
        }

        /**
         * One per daily block. BaseDate is TimeReal cut to midnight and is the base for each
         * activity change time; the three-argument AddError tags an error with that day.
         */
        public class TREP02data {
            public ArrayList Errors;
            public int OdometerValueMidnight;
            public Calendar BaseDate = null; //UnixTimestamp
            public Calendar TimeReal = null; //UnixTimestamp
            public int FilePosBeginData;
            public int FilePosBeginSignature;
            public int FilePosEndData;
            public int FilePosEndSignature;
            public VuCardIWData VuCardIWData = new VuCardIWData();
            public VuActivityDailyData VuActivityDailyData = new VuActivityDailyData();
            public VuPlaceDailyWorkPeriodData VuPlaceDailyWorkPeriodData = new VuPlaceDailyWorkPeriodData();
            public VuSpecificConditionData VuSpecificConditionData = new VuSpecificConditionData();
            public Signature Signature = new Signature();

            public void AddError(byte ErrorCode, int FilePos) {
                if (Errors == null) {
                    Errors = new ArrayList();
                }
                ErrorItem ErI = new ErrorItem();
                ErI.ErrorCode = ErrorCode;
                ErI.FilePos = FilePos;
                Errors.add(ErI);
            }

            public void AddError(Calendar DatePart, byte ErrorCode, int FilePos) {
                if (Errors == null) {
                    Errors = new ArrayList();
                }
                ErrorItem ErI = new ErrorItem();
                ErI.ErrorCode = ErrorCode;
                ErI.FilePos = FilePos;
                ErI.BaseDate = DatePart;
                Errors.add(ErI);
            }
        }

        /**
         * The data covered by its signature starts after the two tag bytes and both 194-byte
         * certificates, which is why ProcessMfile moves the check start by 2 + 2 × 194 = 390
         * bytes.
         */
        public class TREP01data {
            public byte CardSlotStatus;
            public ArrayList Errors; // DigitalSignature
            public int FilePosBeginData;
            public int FilePosBeginSignature;
            public int FilePosEndData;
            public int FilePosEndSignature;
            public Certificate MemberStateCertificate = new Certificate();
            public Certificate VUCertificate = new Certificate();
            public String VehicleIdentificationNumber = "";
            public VehicleRegistrationIdentification VehicleRegistrationIdentification = new VehicleRegistrationIdentification();
            public Calendar CurrentDateTime = null; //UnixTimestamp
            public VuDownloadablePeriod VuDownloadablePeriod = new VuDownloadablePeriod();
            public VuDownloadActivityData VuDownloadActivityData = new VuDownloadActivityData();
            public VuCompanyLocksData VuCompanyLocksData = new VuCompanyLocksData();
            public VuControlActivityData VuControlActivityData = new VuControlActivityData();
            public Signature Signature = new Signature();

            public void AddError(byte ErrorCode, int FilePos) {
                if (Errors == null) {
                    Errors = new ArrayList();
                }
                ErrorItem ErI = new ErrorItem();
                ErI.ErrorCode = ErrorCode;
                ErI.FilePos = FilePos;
                Errors.add(ErI);
            }
        }

        /**
         * Filled by AttemptVerification from 164 recovered bytes. isVerified becomes true only
         * when the recovered hash matches, and PublicKey then holds the key used for the next step
         * of the chain.
         */
        private class DecryptedCertificate {
            public byte[] CertificateContent = new byte[164];
            public byte[] ProfileIdentifier = new byte[1];
            public byte[] AuthorityReference = new byte[8];
            public byte[] HolderAuthorisation = new byte[7];
            public byte[] EndOfValidity = new byte[4];
            public byte[] HolderReference = new byte[8];
            public PublicKey PublicKey = new PublicKey();
            public Boolean isVerified = false;

            public DecryptedCertificate() {
            }
        }

        /**
         * OrigCertificate keeps all 194 raw bytes; Signature and PublicKeyRemainder are its first
         * 128 and next 58 bytes, followed by the 8-byte authority reference.
         */
        private class Certificate {
            public byte[] OrigCertificate = new byte[194];
            public byte[] Signature = new byte[128];
            public byte[] PublicKeyRemainder = new byte[HASH_SIZE];
            public CertificationAuthorityKID CertificationAuthorityReference = new CertificationAuthorityKID();
            public DecryptedCertificate DecryptedCertificate = new DecryptedCertificate();
        }

        /**
         * The 8-byte reference that closes a certificate: 1 + 3 + 1 + 2 + 1 bytes read in
         * declaration order.
         */
        private class CertificationAuthorityKID {
            public byte nationNumeric;
            public byte[] nationAlpha = new byte[3];
            public byte keySerialNumber;
            public byte[] additionalInfo = new byte[2];
            public byte caIdentifier;
        }

        /**
         * Key read by ReadECPKfile from 144 bytes: an 8-byte holder reference, a 128-byte modulus
         * and an 8-byte exponent.
         */
        private class RsaPublicKey {
            public byte[] OrigRSAKey = new byte[144];
            public byte[] HolderReference = new byte[8];
            public PublicKey PublicKey = new PublicKey();

            public RsaPublicKey() {
                OrigRSAKey = new byte[144];
                HolderReference = new byte[8];
                PublicKey = new PublicKey();
            }
        }

        /**
         * Modulus and exponent as unsigned big-endian bytes; perform turns them into BigInteger
         * values.
         */
        private class PublicKey {
            public byte[] PublicKeyModulus = new byte[128];
            public byte[] PublicKeyExponent = new byte[8];
        }

        /**
         * Filled in declaration order by ReadVuCalibrationRecord from 167 bytes.
         */
        private class VuCalibrationRecord {
            public byte calibrationPurpose;
            public RealName workshopName = new RealName();
            public RealAddress workshopAddress = new RealAddress();
            public FullCardNumber workshopCardNumber = new FullCardNumber();
            public Calendar workshopCardExpiryDate = null; //Unix_Time_Stamp	
            public String vehicleIdentificationNumber = "";
            public VehicleRegistrationIdentification vehicleRegistrationIdentification = new VehicleRegistrationIdentification();
            public short wVehicleCharacteristicConstant;
            public short kConstatntOfRecordEquipment;
            public short lTyreCircumference;
            public String tyreSize = "";
            public byte authorisedSpeed;
            public int oldOdometerValue;
            public int newOdometerValue;
            public Calendar oldTimeValue = null; //Unix_Time_Stamp	
            public Calendar newTimeValue = null; //Unix_Time_Stamp
            public Calendar nextCalibrationDate = null; //Unix_Time_Stamp
        }

        private class VuCalibrationData {
            public byte noOfVuCalibrationRecords;
            public VuCalibrationRecord[] VuCalibrationRecords;

            public VuCalibrationData() {
            } // empty constructor
        }

        /**
         * Always 128 bytes; ReadSignature and CheckTrepSignature fill it with exactly that many.
         */
        private class Signature {
            public byte[] signature = new byte[128];
        }

        public class VuCardIWData {
            public int noOfVuCardIWRecords;
            public VuCardIWRecord[] VuCardIWRecords;
        }

        private class VuCompanyLocksData {
            public byte noOfLocks;
            public VuCompanyLocksRecord[] VuCompanyLocksRecords;
        }

        private class VuControlActivityData {
            public byte noOfControls;
            public VuControlActivityRecord[] VuControlActivityRecords;
        }

        /**
         * Result of ReadDDDFile: FileData is a copy of the input, FileType is 'C' for card images
         * and 'M' or 'S' for blocks tagged 0x76, and only the matching CFileData or MfileData and
         * SFileData are set.
         */
        public class DDDfileData {

            public byte[] FileData;
            public RsaPublicKey ECPK = new RsaPublicKey();
            public char FileType;
            public CFileData CFileData;
            public MfileData MfileData;
            public SFileData SFileData;
        }

        /**
         * Only TREP02 keeps several blocks; for each other kind a later block replaces an earlier
         * one. Errors gets an entry only when no TREP01 block was found.
         */
        public class MfileData {
            public ArrayList Errors; // DigitalSignature
            public TREP01data TREP01;
            public TREP02data[] TREP02;
            public TREP03data TREP03;
            public TREP04data TREP04;
            public TREP05data TREP05;

            public void AddError(byte ErrorCode, int FilePos) {
                if (Errors == null) {
                    Errors = new ArrayList();
                }
                ErrorItem ErI = new ErrorItem();
                ErI.ErrorCode = ErrorCode;
                ErI.FilePos = FilePos;
                Errors.add(ErI);
            }
        }

        /**
         * Parses one in-memory image with the given 144-byte key and stores the result in
         * datas[0], which must be an array of at least one element. Returns 0 when parsing ran
         * through, -3 for null or empty input, -1 when the key is missing or not 144 bytes, and -2
         * when any exception was thrown while parsing. Certificate and signature problems do not
         * change the return value; they are recorded in the parsed objects.
         */
        public int ReadDDDFile(byte[] datfilename, byte[] ecpk, DDDfileData[] datas) {

            if (datfilename == null) return -3;
            if (datfilename.length == 0) return -3;

            int ready = 0;
            DDDfileData dddFile = new DDDfileData();
            // Set before ReadECPKfile runs, because that method writes the key into datas[0].
            datas[0] = dddFile;

            // A nonzero result (1 for no key bytes, 2 for a wrong length) skips parsing entirely,
            // and the caller gets -1 with an otherwise empty DDDfileData.
            if (ReadECPKfile(datas, ecpk) != 0) {
                ready = -1;
            } else {
                // datas[0] is still dddFile here, so this keeps the key ReadECPKfile stored.
                dddFile.ECPK = datas[0].ECPK;

                try {
                    // Parsing works on a copy, so offsets stored in the result keep pointing at
                    // the bytes that were parsed even if the caller changes its array later.
                    dddFile.FileData = Arrays.copyOf(datfilename, datfilename.length);
                    int[] Pos = new int[1];

                    int maxpos = dddFile.FileData.length;
                    // The loop has no step expression: each branch moves Pos[0] itself, the card
                    // and block parsers by writing back where they stopped, the default branch by
                    // jumping to the end.
                    for (Pos[0] = 0; maxpos > Pos[0]; ) {
                        // Two-byte big-endian header, e.g. bytes 0x76 0x01 give 0x7601. With a
                        // single byte left the second index runs past the array, and the catch
                        // below turns that into -2.
                        int FileHeader = (dddFile.FileData[Pos[0]] & 0xFF) * 256 + (dddFile.FileData[Pos[0] + 1] & 0xFF);
                        switch (FileHeader) {
                            case 0x0002: // EF ICC
                            case 0x0005: // EF IC
                            case 0x050E: // Card Download
                            case 0xC100: // Card Certificate
                            case 0xC108: // Member State Certificate
                            case 0x0501: // Application Identification
                            case 0x0502: // Events Data
                            case 0x0503: // Faults Data
                            case 0x0504: // Driver Activity
                            case 0x0505: // Vehicles Used
                            case 0x0506: // Places
                            case 0x0507: // Current Usage
                            case 0x0508: // Control Activity
                            case 0x0520: // Identification
                            case 0x0521: // Driving Licence Info
                            case 0x0522: // Specific Conditions
                                // A card image starts directly with an element header, so
                                // ProcessCfile begins at this same offset; it runs through all
                                // following elements and writes back where it stopped.
                                dddFile.CFileData = new CFileData();
                                dddFile.FileType = ProcessCfile(dddFile.FileData, Pos, dddFile.CFileData, dddFile.ECPK);
                                if (dddFile.FileType == 'H') return -3;
                                break;
                            case 0x7606: // card data behind a two byte header
                                // Skips the two wrapper bytes so that ProcessCfile sees the first
                                // element header.
                                Pos[0] += 2;
                                dddFile.CFileData = new CFileData();
                                dddFile.FileType = ProcessCfile(dddFile.FileData, Pos, dddFile.CFileData, dddFile.ECPK);
                                if (dddFile.FileType == 'H') return -4;
                                break;
                            case 0x7601: // TREP 01
                            case 0x7602: // TREP 02
                            case 0x7603: // TREP 03
                            case 0x7604: // TREP 04
                            case 0x7605: // TREP 05
                            case 0x7611: // TREP 11
                            case 0x7612: // TREP 12
                            case 0x7613: // TREP 13
                            case 0x7614: // TREP 14
                            case 0x7615: // TREP 15
                                myLog("Start M file");
                                dddFile.MfileData = new MfileData();
                                dddFile.SFileData = new SFileData();
                                // ProcessMfile reads the tag and command bytes itself, so Pos[0]
                                // still points at the 0x76 byte here.
                                dddFile.FileType = ProcessMfile(dddFile.FileData, Pos, dddFile.MfileData, dddFile.SFileData, dddFile.ECPK);
                                myLog("Stop");
                                break;
                            default:
                                // An unknown header ends the scan; whatever was parsed before it
                                // stays in dddFile.
                                Pos[0] = dddFile.FileData.length;
                                continue;
                        }
                    }
                    ready = 0;
                } catch (Exception e) {
                    LAccessories.myLogError(group, "ReadDDDFile Exception = " + e.getLocalizedMessage());
                    // -2 covers any exception, such as an index past the end while reading a
                    // truncated element; datas[0] still receives the partly filled result.
                    ready = -2;
                }
                System.gc();
            }
            myLog("ready = " + ready);
            // Reached on every path after the input checks, so the caller always finds the object,
            // filled or not.
            datas[0] = dddFile;
            return ready;
        }

        /**
         * Same flow and return codes as the three-argument overload, except that blocks tagged
         * 0x76 go to ProcessMfileShort, which stops at the first daily block. The value of
         * ScanDDDfile is not read; choosing this overload is what selects the short scan.
         */
        public int ReadDDDFile(byte[] datfilename, byte[] ecpk, DDDfileData[] datas, Boolean ScanDDDfile) {

            if (datfilename == null) return -3;
            if (datfilename.length == 0) return -3;

            int ready = 0;
            DDDfileData dddFile = new DDDfileData();
            datas[0] = dddFile;

            if (ReadECPKfile(datas, ecpk) != 0) {
                ready = -1;
            } else {
                dddFile.ECPK = datas[0].ECPK;

                try {
                    dddFile.FileData = Arrays.copyOf(datfilename, datfilename.length);
                    int[] Pos = new int[1];

                    int maxpos = dddFile.FileData.length;
                    for (Pos[0] = 0; maxpos > Pos[0]; ) {
                        int FileHeader = (dddFile.FileData[Pos[0]] & 0xFF) * 256 + (dddFile.FileData[Pos[0] + 1] & 0xFF);
                        switch (FileHeader) {
                            case 0x0002: // EF ICC
                            case 0x0005: // EF IC
                            case 0x050E: // Card Download
                            case 0xC100: // Card Certificate
                            case 0xC108: // Member State Certificate
                            case 0x0501: // Application Identification
                            case 0x0502: // Events Data
                            case 0x0503: // Faults Data
                            case 0x0504: // Driver Activity
                            case 0x0505: // Vehicles Used
                            case 0x0506: // Places
                            case 0x0507: // Current Usage
                            case 0x0508: // Control Activity
                            case 0x0520: // Identification
                            case 0x0521: // Driving Licence Info
                            case 0x0522: // Specific Conditions
                                dddFile.CFileData = new CFileData();
                                dddFile.FileType = ProcessCfile(dddFile.FileData, Pos, dddFile.CFileData, dddFile.ECPK);
                                if (dddFile.FileType == 'H') return -3;
                                break;
                            case 0x7606: // card data behind a two byte header
                                Pos[0] += 2;
                                dddFile.CFileData = new CFileData();
                                dddFile.FileType = ProcessCfile(dddFile.FileData, Pos, dddFile.CFileData, dddFile.ECPK);
                                if (dddFile.FileType == 'H') return -4;
                                break;
                            case 0x7601: // TREP 01
                            case 0x7602: // TREP 02
                            case 0x7603: // TREP 03
                            case 0x7604: // TREP 04
                            case 0x7605: // TREP 05
                            case 0x7611: // TREP 11
                            case 0x7612: // TREP 12
                            case 0x7613: // TREP 13
                            case 0x7614: // TREP 14
                            case 0x7615: // TREP 15
                                myLog("Start M file");
                                dddFile.MfileData = new MfileData();
                                dddFile.SFileData = new SFileData();
                                // The short scan leaves MfileData.TREP02 as an empty array.
                                dddFile.FileType = ProcessMfileShort(dddFile.FileData, Pos, dddFile.MfileData, dddFile.SFileData, dddFile.ECPK);
                                myLog("Stop");
                                break;
                            default:
                                Pos[0] = dddFile.FileData.length;
                                continue;
                        }
                    }
                    ready = 0;
                } catch (Exception e) {
                    LAccessories.myLogError(group, "ReadDDDFile Exception = " + e.getLocalizedMessage());
                    ready = -2;
                }
                System.gc();
            }
            myLog("ready = " + ready);
            datas[0] = dddFile;
            return ready;
        }

        /**
         * Reads Pozkaz bytes as one unsigned big-endian number and moves Pos[0] past them, e.g.
         * 0x01 0x02 gives 258. When fewer than Pozkaz bytes remain it returns -1 and leaves Pos[0]
         * unchanged. A 4-byte value with its top bit set overflows int and comes back negative, so
         * 0xFF 0xFF 0xFF 0xFF also yields -1.
         */
        private int ReadInt(byte[] FileData, int[] Pos, int Pozkaz) {
            int result = 0;
            if (FileData.length >= (Pos[0] + Pozkaz)) {
                int i = Pos[0];
                while (Pozkaz > 0) {
                    result *= 256;
                    result += byteToUnsignedInt(FileData[i]);
                    --Pozkaz;
                    i++;
                }
                Pos[0] = i;
            } else result = -1;
            return result;
        }

        /**
         * Like ReadInt, but inside the ring from CircPocetak to CircEnd inclusive: before each
         * byte, a position past CircEnd jumps back to CircPocetak. With CircPocetak 104, CircEnd
         * 200 and Pos[0] 200, a 2-byte read takes bytes 200 and 104 and leaves Pos[0] at 105.
         * Because the wrap happens only before a read, Pos[0] can end at CircEnd + 1. Returns -1
         * without moving when CircPocetak is not below CircEnd or the unwrapped end lies past the
         * array.
         */
        private int ReadIntCircular(byte[] FileData, int[] Pos, int Pozkaz, int CircPocetak, int CircEnd) {
            int result = 0;
            if ((CircPocetak < CircEnd) && (FileData.length >= (Pos[0] + Pozkaz))) {
                while (Pozkaz > 0) {
                    if (Pos[0] > CircEnd) Pos[0] = CircPocetak;
                    result *= 256;
                    result += byteToUnsignedInt(FileData[Pos[0]]);
                    --Pozkaz;
                    Pos[0]++;
                }
            } else result = -1;
            return result;
        }

        /**
         * Takes Pozkaz bytes as text in the platform default charset and trims characters up to
         * the space character, which removes trailing space or zero padding. When too few bytes
         * remain it returns an empty string and does not move Pos[0], so the next field is read
         * from the same offset.
         */
        private String ReadString(byte[] FileData, int[] Pos, int Pozkaz) {
            byte[] sFileData = new byte[Pozkaz];
            String result = "";
            if (FileData.length >= (Pos[0] + Pozkaz)) {
                sFileData = Arrays.copyOfRange(FileData, Pos[0], Pos[0] + Pozkaz);
                result = new String(sFileData).trim();
                Pos[0] += Pozkaz;
            }
            return result;
        }

        /**
         * Turns each of size bytes into two characters, nibbles 0 to 9 into '0' to '9' and 10 to
         * 15 into 'A' to 'F' (10 + 7 + 48 = 65, 'A'), then parses the text as a decimal number:
         * 0x01 0x25 gives "0125" and 125. A letter, or too few bytes, which leaves no text, makes
         * Integer.valueOf throw, and the method returns 0.
         */
        private int ReadBCDStringToIntCircular(byte[] FileData, int[] Pos, int size, int CircPocetak, int CircEnd) {
            int result = 0;
            String Pom = "";
            byte b;
            byte n;
            if (FileData.length >= (Pos[0] + size)) {
                for (int i = 0; i != size; i++) {
                    b = (byte) ReadIntCircular(FileData, Pos, 1, CircPocetak, CircEnd);
                    n = (byte) ((b >> 4) & 0xF);
                    if (n <= 9) {
                        n += 48; // 48 = ASCII 0
                        Pom += (char) n;
                    } else {
                        // Adding 7 skips the seven characters between '9' and 'A', so 10 to 15
                        // land on 'A' to 'F'.
                        n += 7;
                        n += 48;
                        Pom += (char) n;
                    }
                    n = (byte) (b & 0xF);
                    if (n <= 9) {
                        n += 48; // 48 = ASCII 0
                        Pom += (char) n;
                    } else {
                        n += 7;
                        n += 48;
                        Pom += (char) n;
                    }
                }
            }
            try {
                result = Integer.valueOf(Pom);
            } catch (Exception e) {

            }

            return result;
        }

        /**
         * Same nibble-to-character mapping without the ring, returned as text: 0x03 0x21 gives
         * "0321". With too few bytes it returns no characters and does not move Pos[0].
         */
        private String ReadBCDString(byte[] FileData, int[] Pos, int size) {
            String Pom = "";
            byte b;
            byte n;
            if (FileData.length >= (Pos[0] + size)) {
                for (int i = 0; i != size; i++) {
                    b = (byte) ReadInt(FileData, Pos, 1);
                    n = (byte) ((b >> 4) & 0xF);
                    if (n <= 9) {
                        n += 48; // 48 = ASCII 0
                        Pom += (char) n;
                    } else {
                        n += 7;
                        n += 48;
                        Pom += (char) n;
                    }
                    n = (byte) (b & 0xF);
                    if (n <= 9) {
                        n += 48; // 48 = ASCII 0
                        Pom += (char) n;
                    } else {
                        n += 7;
                        n += 48;
                        Pom += (char) n;
                    }
                }
            }
            return Pom;
        }

        /**
         * Copies exactly 128 bytes with no length check of its own, so a signature cut short by
         * the end of the data makes System.arraycopy throw.
         */
        private void ReadSignature(byte[] FileData, int[] Pos, Signature Sig) {
            System.arraycopy(FileData, Pos[0], Sig.signature, 0, byteToUnsignedInt(SIGNATURE_SIZE));
            Pos[0] += byteToUnsignedInt(SIGNATURE_SIZE);
        }

        /**
         * Keeps all 194 bytes in OrigCertificate without moving Pos[0], then reads the same bytes
         * again field by field: 128 signature bytes, 58 remainder bytes and the 8-byte authority
         * reference, ending 194 bytes further on.
         */
        private void ReadCertificate(byte[] FileData, int[] Pos, Certificate cert) {
            System.arraycopy(FileData, Pos[0], cert.OrigCertificate, 0, byteToUnsignedInt(CERTIFICATE_SIZE));
            System.arraycopy(FileData, Pos[0], cert.Signature, 0, byteToUnsignedInt(SIGNATURE_SIZE));
            Pos[0] += byteToUnsignedInt(SIGNATURE_SIZE);
            System.arraycopy(FileData, Pos[0], cert.PublicKeyRemainder, 0, byteToUnsignedInt(HASH_SIZE));
            Pos[0] += byteToUnsignedInt(HASH_SIZE);
            cert.CertificationAuthorityReference.nationNumeric = (byte) ReadInt(FileData, Pos, 1);
            System.arraycopy(FileData, Pos[0], cert.CertificationAuthorityReference.nationAlpha, 0, 3);
            Pos[0] += 3;
            cert.CertificationAuthorityReference.keySerialNumber = (byte) ReadInt(FileData, Pos, 1);
            System.arraycopy(FileData, Pos[0], cert.CertificationAuthorityReference.additionalInfo, 0, 2);
            Pos[0] += 2;
            cert.CertificationAuthorityReference.caIdentifier = (byte) ReadInt(FileData, Pos, 1);
        }

        /**
         * Fourteen bytes: a code page byte, then 13 characters.
         */
        public void ReadVehicleRegistrationNumber(byte[] FileData, int[] Pos, VehicleRegistrationNumber VRN) {
            VRN.codePage = (byte) ReadInt(FileData, Pos, 1);
            VRN.vehicleRegNumber = ReadString(FileData, Pos, 13);
        } // Vehicle Registration Number

        /**
         * Fifteen bytes: a nation byte followed by the 14-byte registration number.
         */
        private void ReadVehicleRegistrationIdentification(byte[] FileData, int[] Pos, VehicleRegistrationIdentification VRI) {
            VRI.vehicleRegistrationNation = (byte) ReadInt(FileData, Pos, 1);
            ReadVehicleRegistrationNumber(FileData, Pos, VRI.vehicleRegistrationNumber);
        } // Vehicle Registration Identifier

        /**
         * Reads a 4-byte seconds count through the ring. Zero, negative values and 0xFFFFFF count
         * as absent: the method returns 0 and the slot gets the calendar from
         * LAccessories.CalendarNowUTCAddDays(1). Otherwise it returns the count and the slot holds
         * that instant in UTC.
         */
        private int ReadUnixTimestampCircular(byte[] FileData, int[] Pos, int CircPocetak, int CircEnd) {
            int secs;
            secs = ReadIntCircular(FileData, Pos, 4, CircPocetak, CircEnd);
            if ((secs > 0) && (secs != 0xFFFFFF)) { //  16777215
                ReadUnixTimestampCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                // The long cast makes the multiplication by LAccessories.onesec run in long
                // arithmetic.
                ReadUnixTimestampCalendar.setTimeInMillis((long) secs * LAccessories.onesec);
                return secs;
            } else {
                ReadUnixTimestampCalendar = LAccessories.CalendarNowUTCAddDays(1);
                return 0;
            }
        } // Unix time stamp

        /**
         * Non-ring form. Here only counts above zero are present, so 0xFFFFFF is kept as a real
         * time, while a read past the end (-1) or a count with its top bit set also yields 0 and
         * the same substitute calendar. Callers use the 0 return to drop empty records.
         */
        private int ReadUnixTimestamp(byte[] FileData, int[] Pos) {
            int secs = ReadInt(FileData, Pos, 4);
            if (secs > 0) {
                ReadUnixTimestampCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                ReadUnixTimestampCalendar.setTimeInMillis((long) secs * LAccessories.onesec);
                return secs;
            } else {
                ReadUnixTimestampCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                ReadUnixTimestampCalendar = LAccessories.CalendarNowUTCAddDays(1);
                return 0;
            }
        } // Unix time stamp

        /**
         * Both layouts take 16 bytes, so the position after the call does not depend on
         * IsDriverCard; only which fields are set differs.
         */
        private void ReadCardNumber(byte[] FileData, int[] Pos, CardNumber CardNum, Boolean IsDriverCard) {
            if (IsDriverCard) {
                CardNum.driverIdentification = ReadString(FileData, Pos, 14);
            } else {
                CardNum.ownerIdentification = ReadString(FileData, Pos, 13);
                CardNum.cardConsecutiveIndex = (byte) ReadInt(FileData, Pos, 1);
            }
            CardNum.cardReplacementIndex = (byte) ReadInt(FileData, Pos, 1);
            CardNum.cardRenewalIndex = (byte) ReadInt(FileData, Pos, 1);
        } // Card Number

        /**
         * The IsDriverCard argument is replaced by the test cardType == 1 read from the data, so
         * the value a caller passes does not change the layout; 18 bytes in all.
         */
        private void ReadFullCardNumber(byte[] FileData, int[] Pos, FullCardNumber FullCardNum, Boolean IsDriverCard) {
            FullCardNum.cardType = (byte) ReadInt(FileData, Pos, 1);
            IsDriverCard = FullCardNum.cardNumber.IsDriverCard = (FullCardNum.cardType == 1);
            FullCardNum.cardIssuingMemberState = (byte) ReadInt(FileData, Pos, 1);
            ReadCardNumber(FileData, Pos, FullCardNum.cardNumber, IsDriverCard);
        } // Full Card Number

        /**
         * Thirty-six bytes: a code page byte and 35 characters.
         */
        private void ReadAddress(byte[] FileData, int[] Pos, RealAddress Adr) {
            Adr.codePage = (byte) ReadInt(FileData, Pos, 1);
            Adr.address = ReadString(FileData, Pos, 35);
        } // Address

        /**
         * Thirty-six bytes: a code page byte and 35 characters.
         */
        private void ReadRealName(byte[] FileData, int[] Pos, RealName rn) {
            rn.codePage = (byte) ReadInt(FileData, Pos, 1);
            rn.name = ReadString(FileData, Pos, 35);
        } // Real Name

        /**
         * Ninety-eight bytes. Each timestamp is taken from the shared slot immediately after its
         * read, before the next read replaces it.
         */
        private void ReadVuCompanyLockRecord(byte[] FileData, int[] Pos, VuCompanyLocksRecord vucompl) {
            ReadUnixTimestamp(FileData, Pos);
            vucompl.lockInTime = ReadUnixTimestampCalendar;
            ReadUnixTimestamp(FileData, Pos);
            vucompl.lockOutTime = ReadUnixTimestampCalendar;
            ReadRealName(FileData, Pos, vucompl.companyName);
            ReadAddress(FileData, Pos, vucompl.companyAddress);
            ReadFullCardNumber(FileData, Pos, vucompl.companyCardNumber, false);
        } // VuCompanyLocksRecord

        /**
         * Thirty-one bytes: control type, time, 18-byte card number and the two period times.
         */
        private void ReadVuControlActivityData(byte[] FileData, int[] Pos, VuControlActivityRecord vucr) {
            vucr.controlType = (byte) ReadInt(FileData, Pos, 1);
            ReadUnixTimestamp(FileData, Pos);
            vucr.controlTime = ReadUnixTimestampCalendar;
            ReadFullCardNumber(FileData, Pos, vucr.controlCardNumber, false);
            ReadUnixTimestamp(FileData, Pos);
            vucr.downloadPeriodBeginTime = ReadUnixTimestampCalendar;
            ReadUnixTimestamp(FileData, Pos);
            vucr.downloadPeriodEndTime = ReadUnixTimestampCalendar;
        } // VuControlActivityData

        private void ReadPreviousVehicleInfo(byte[] FileData, int[] Pos, PreviousVehicleInfo PVInfo) {
            ReadVehicleRegistrationIdentification(FileData, Pos, PVInfo.VehicleRegistrationIdentification);
            ReadUnixTimestamp(FileData, Pos);
            PVInfo.cardWithdrawalTime = ReadUnixTimestampCalendar;
        } // Previous Vehicle Info

        /**
         * The order of the reads follows the byte layout; since all share Pos, inserting or moving
         * one read shifts every later field of this record and of the records after it.
         */
        private void ReadVuCardIWRecord(byte[] FileData, int[] Pos, VuCardIWRecord vuCIWrec) {
            ReadRealName(FileData, Pos, vuCIWrec.CardHolderName.holderSureName);
            ReadRealName(FileData, Pos, vuCIWrec.CardHolderName.holderFirstName);
            ReadFullCardNumber(FileData, Pos, vuCIWrec.fullCardNumber, false);
            ReadUnixTimestamp(FileData, Pos);
            vuCIWrec.cardExpiryDate = ReadUnixTimestampCalendar;
            ReadUnixTimestamp(FileData, Pos);
            vuCIWrec.cardInsertionTime = ReadUnixTimestampCalendar;
            vuCIWrec.vehicleOdometerValueAtInsertion = ReadInt(FileData, Pos, 3);
            vuCIWrec.cardSlotNumber = (byte) ReadInt(FileData, Pos, 1);
            ReadUnixTimestamp(FileData, Pos);
            vuCIWrec.cardWithdrawalTime = ReadUnixTimestampCalendar;
            vuCIWrec.vehicleOdometerValueAtWithdrawal = ReadInt(FileData, Pos, 3);
            ReadPreviousVehicleInfo(FileData, Pos, vuCIWrec.previousVehicleInfo);
            vuCIWrec.manualInputFlag = (byte) ReadInt(FileData, Pos, 1);
        } // VuCardIWRecord

        /**
         * The same 10-byte layout that ReadPlaces reads slot by slot.
         */
        private void ReadPlaceRecord(byte[] FileData, int[] Pos, PlaceRecord PrRec) {
            ReadUnixTimestamp(FileData, Pos);
            PrRec.EntryTime = ReadUnixTimestampCalendar;
            PrRec.entryTypeDailyWorkPeriod = (byte) ReadInt(FileData, Pos, 1);
            PrRec.dailyWorkPeriodCounty = (byte) ReadInt(FileData, Pos, 1);
            PrRec.dailyWorkPeriodRegion = (byte) ReadInt(FileData, Pos, 1);
            PrRec.vehicleOdometerValue = ReadInt(FileData, Pos, 3);
        } // PlaceRecord

        /**
         * Twenty-eight bytes: an 18-byte card number followed by a 10-byte place record.
         */
        private void ReadVuPlaceDailyWorkPeriodRecord(byte[] FileData, int[] Pos, VuPlaceDailyWorkPeriodRecord PlaceRec) {
            ReadFullCardNumber(FileData, Pos, PlaceRec.fullCardNumber, false);
            ReadPlaceRecord(FileData, Pos, PlaceRec.placeRecord);
        } // VuPlaceDailyWorkPeriodRecord

        /**
         * Returns the seconds count, 0 when the entry time is absent, so ReadSpecificCondition can
         * skip empty slots.
         */
        private int ReadVuSpecificConditionData(byte[] FileData, int[] Pos, SpecificConditionRecord SpC) {
            int rVal = ReadUnixTimestamp(FileData, Pos);
            SpC.EntryTime = ReadUnixTimestampCalendar;
            SpC.SpecificConditionType = (byte) ReadInt(FileData, Pos, 1);
            return rVal;
        } // Specific Condition Data

        /**
         * Each card number here takes 18 bytes, and the true passed along is replaced inside
         * ReadFullCardNumber; 1 + 1 + 4 + 4 + 4 × 18 = 82 bytes.
         */
        private void ReadVuFaultRecord(byte[] FileData, int[] Pos, VuFaultRecord Vuf) {
            Boolean IsDriverCard = true;
            Vuf.FaultType = (byte) ReadInt(FileData, Pos, 1);
            Vuf.FaultRecordPurpose = (byte) ReadInt(FileData, Pos, 1);
            ReadUnixTimestamp(FileData, Pos);
            Vuf.FaultBeginTime = ReadUnixTimestampCalendar;
            ReadUnixTimestamp(FileData, Pos);
            Vuf.FaultEndTime = ReadUnixTimestampCalendar;
            ReadFullCardNumber(FileData, Pos, Vuf.cardNumberDriverSlotBegin, IsDriverCard);
            ReadFullCardNumber(FileData, Pos, Vuf.cardNumberCodriverSlotBegin, IsDriverCard);
            ReadFullCardNumber(FileData, Pos, Vuf.cardNumberDriverSlotEnd, IsDriverCard);
            ReadFullCardNumber(FileData, Pos, Vuf.cardNumberCodriverSlotEnd, IsDriverCard);
        } // VuFaultRecord

        /**
         * Same layout as a fault record plus a trailing count byte, 83 bytes.
         */
        private void ReadVuEventRecord(byte[] FileData, int[] Pos, VuEventRecord Vuer) {
            Boolean IsDriverCard = true;
            Vuer.EventType = (byte) ReadInt(FileData, Pos, 1);
            Vuer.EventRecordPurpose = (byte) ReadInt(FileData, Pos, 1);
            ReadUnixTimestamp(FileData, Pos);
            Vuer.EventBeginTime = ReadUnixTimestampCalendar;
            ReadUnixTimestamp(FileData, Pos);
            Vuer.EventEndTime = ReadUnixTimestampCalendar;
            ReadFullCardNumber(FileData, Pos, Vuer.cardNumberDriverSlotBegin, IsDriverCard);
            ReadFullCardNumber(FileData, Pos, Vuer.cardNumberCodriverSlotBegin, IsDriverCard);
            ReadFullCardNumber(FileData, Pos, Vuer.cardNumberDriverSlotEnd, IsDriverCard);
            ReadFullCardNumber(FileData, Pos, Vuer.cardNumberCodriverSlotEnd, IsDriverCard);
            Vuer.SimilarEventsNumber = (byte) ReadInt(FileData, Pos, 1);
        } // VuEventRecord

        /**
         * Nine bytes: two times and a count byte.
         */
        private void ReadVuOverSpeedingControlData(byte[] FileData, int[] Pos, VuOverSpeedingControlData Vuoc) { // Vu Over Speeding Control Data
            ReadUnixTimestamp(FileData, Pos);
            Vuoc.LastOverSpeedControlTime = ReadUnixTimestampCalendar;
            ReadUnixTimestamp(FileData, Pos);
            Vuoc.FirstOverSpeedSince = ReadUnixTimestampCalendar;
            Vuoc.NumberOfOverSpeedSince = (byte) ReadInt(FileData, Pos, 1);
        }

        /**
         * Thirty-one bytes; the card number layout again follows the card type byte, not the true
         * passed here.
         */
        private void ReadVuOverSpeedingEventData(byte[] FileData, int[] Pos, VuOverSpeedingEventRecord Vuoer) { // Vu Over Speeding Event Data
            Vuoer.EventType = (byte) ReadInt(FileData, Pos, 1);
            Vuoer.EventRecordPurpose = (byte) ReadInt(FileData, Pos, 1);
            ReadUnixTimestamp(FileData, Pos);
            Vuoer.EventBeginTime = ReadUnixTimestampCalendar;
            ReadUnixTimestamp(FileData, Pos);
            Vuoer.EventEndTime = ReadUnixTimestampCalendar;
            Vuoer.MaxSpeedValue = (byte) ReadInt(FileData, Pos, 1);
            Vuoer.AvarageSpeedValue = (byte) ReadInt(FileData, Pos, 1);
            ReadFullCardNumber(FileData, Pos, Vuoer.CardNumberDriverSlotBegin, true);
            Vuoer.SimilarEventsNumber = (byte) ReadInt(FileData, Pos, 1);
        }

        /**
         * Ninety-eight bytes: two times, name, address and an 18-byte card number.
         */
        private void ReadVuTimeAdjustmentRecord(byte[] FileData, int[] Pos, VuTimeAdjustmentRecord Vutar) { // Vu Time Adjustment Record
            ReadUnixTimestamp(FileData, Pos);
            Vutar.OldTimeValue = ReadUnixTimestampCalendar;
            ReadUnixTimestamp(FileData, Pos);
            Vutar.NewTimeValue = ReadUnixTimestampCalendar;
            ReadRealName(FileData, Pos, Vutar.WorkshopName);
            ReadAddress(FileData, Pos, Vutar.WorkshopAddress);
            ReadFullCardNumber(FileData, Pos, Vutar.WorkshopCardNumber, false);
        }

        /**
         * Sixty-four bytes per block; the speed bytes are copied raw with no length check, so a
         * block cut short by the end of the data makes arraycopy throw.
         */
        private void ReadVuDetailedSpeedBlock(byte[] FileData, int[] Pos, VuDetailedSpeedBlock Vudsb) { // Vu Detailed Speed Block
            ReadUnixTimestamp(FileData, Pos);
            Vudsb.SpeedBlockBeginDate = ReadUnixTimestampCalendar;
            System.arraycopy(FileData, Pos[0], Vudsb.SpeedsPerSecond, 0, SPEEDBLOCK_SIZE);
            Pos[0] += SPEEDBLOCK_SIZE;
        }

        /**
         * Eight bytes: a 4-character version and a 4-byte time.
         */
        private void ReadVuSoftwareIdentification(byte[] FileData, int[] Pos, VuSoftwareIdentification Vusi) { // Vu Software Identification
            Vusi.vuSoftwareVersion = ReadString(FileData, Pos, 4);
            ReadUnixTimestamp(FileData, Pos);
            Vusi.vuSoftwareInstallationDate = ReadUnixTimestampCalendar;
        }

        /**
         * One hundred sixteen bytes: name 36, address 36, part number 16, serial number 8,
         * software 8, time 4 and approval number 8.
         */
        private void ReadVuIdentification(byte[] FileData, int[] Pos, VuIdentification Vui) { // Vu Identification
            ReadRealName(FileData, Pos, Vui.vuManufactureName);
            ReadAddress(FileData, Pos, Vui.vuManufactureAddress);
            Vui.vuPartNumber = ReadString(FileData, Pos, 16);
            ReadExtendedSerialNumber(FileData, Pos, Vui.vuSerialNumber);
            ReadVuSoftwareIdentification(FileData, Pos, Vui.VuSoftwareIdentification);
            ReadUnixTimestamp(FileData, Pos);
            Vui.vuManufacturingDate = ReadUnixTimestampCalendar;
            Vui.VuApprovalNumber = ReadString(FileData, Pos, 8);
        }

        /**
         * Eight bytes: a 4-byte serial, 2 BCD bytes kept as text, a type byte and a manufacturer
         * byte. A serial with its top bit set arrives negative because ReadInt returns int before
         * the widening to long.
         */
        private void ReadExtendedSerialNumber(byte[] FileData, int[] Pos, ExtendedSerialNumber esn) { // Extended Serial Number
            esn.serialNumber = ReadInt(FileData, Pos, 4);
            esn.monthYear = ReadBCDString(FileData, Pos, 2);
            esn.type = (byte) ReadInt(FileData, Pos, 1);
            esn.ManufacturerCode = (byte) ReadInt(FileData, Pos, 1);
        }

        /**
         * Twenty bytes: an 8-byte serial number, 8 characters and a 4-byte time.
         */
        private void ReadSensorPaired(byte[] FileData, int[] Pos, SensorPaired Sp) { // Sensor Paired
            ReadExtendedSerialNumber(FileData, Pos, Sp.sensorSerialnumber);
            Sp.sensorApprovalNumber = ReadString(FileData, Pos, 8);
            ReadUnixTimestamp(FileData, Pos);
            Sp.sensorPairingDateFirst = ReadUnixTimestampCalendar;
        }

        /**
         * One hundred sixty-seven bytes. The three 2-byte constants are cast to short, so values
         * above 32767 read back negative.
         */
        private void ReadVuCalibrationRecord(byte[] FileData, int[] Pos, VuCalibrationRecord Vucr) { // Vu Calibration Record
            Vucr.calibrationPurpose = (byte) ReadInt(FileData, Pos, 1);
            ReadRealName(FileData, Pos, Vucr.workshopName);
            ReadAddress(FileData, Pos, Vucr.workshopAddress);
            ReadFullCardNumber(FileData, Pos, Vucr.workshopCardNumber, false);
            ReadUnixTimestamp(FileData, Pos);
            Vucr.workshopCardExpiryDate = ReadUnixTimestampCalendar;
            Vucr.vehicleIdentificationNumber = ReadString(FileData, Pos, 17);
            ReadVehicleRegistrationIdentification(FileData, Pos, Vucr.vehicleRegistrationIdentification);
            Vucr.wVehicleCharacteristicConstant = (short) ReadInt(FileData, Pos, 2);
            Vucr.kConstatntOfRecordEquipment = (short) ReadInt(FileData, Pos, 2);
            Vucr.lTyreCircumference = (short) ReadInt(FileData, Pos, 2);
            Vucr.tyreSize = ReadString(FileData, Pos, 15);
            Vucr.authorisedSpeed = (byte) ReadInt(FileData, Pos, 1);
            Vucr.oldOdometerValue = ReadInt(FileData, Pos, 3);
            Vucr.newOdometerValue = ReadInt(FileData, Pos, 3);
            ReadUnixTimestamp(FileData, Pos);
            Vucr.oldTimeValue = ReadUnixTimestampCalendar;
            ReadUnixTimestamp(FileData, Pos);
            Vucr.newTimeValue = ReadUnixTimestampCalendar;
            ReadUnixTimestamp(FileData, Pos);
            Vucr.nextCalibrationDate = ReadUnixTimestampCalendar;
        }

        /**
         * Linear search for the first item with both the id and the type; stops at the first null
         * or after 32 entries and returns -1 when nothing matches.
         */
        private int GetItemIdxByFIDType(FIDitem[] FItems, int FID, int EType) {
            for (int i = 0; i != 32; i++) {
                if (FItems[i] == null) break;
                if (FItems[i].FID == FID && (FItems[i].EFType == EType)) return i;
            }
            return -1;
        }

        /**
         * Rewrites the array in place so that items are handled in a fixed order: member-state
         * certificate, card certificate, application identification data and signature,
         * identification data and signature, then the rest in their first order. ProcessCfile
         * depends on this: it verifies the card certificate with the key recovered from the
         * member-state certificate, and it uses the application identification's card type and
         * counts when reading the elements that come after it.
         */
        private void ReorganizeData(FIDitem[] FIDitems) {
            try {
                int Pos1 = 0;
                int Pos2 = 0;
                // A shallow copy, so TmpFIDitems refers to the same FIDitem objects; that is why a
                // moved item can be marked by setting its FID to -1 before the final pass.
                FIDitem[] TmpFIDitems = FIDitems.clone();
                Arrays.fill(FIDitems, 0, FIDitems.length, null);

                // Member State Certificate
                Pos1 = GetItemIdxByFIDType(TmpFIDitems, 0xC108, 0x00);
                // A fresh item is written even when nothing is found; Pos2 then stays where it is
                // and the next step overwrites the slot.
                FIDitems[Pos2] = new FIDitem();
                if (Pos1 >= 0) {
                    FIDitems[Pos2].Clone(TmpFIDitems[Pos1]);
                    TmpFIDitems[Pos1].FID = -1;
                    Pos2++;
                }
                // Card Certificate
                Pos1 = GetItemIdxByFIDType(TmpFIDitems, 0xC100, 0x00);
                FIDitems[Pos2] = new FIDitem();
                if (Pos1 >= 0) {
                    FIDitems[Pos2].Clone(TmpFIDitems[Pos1]);
                    TmpFIDitems[Pos1].FID = -1;
                    Pos2++;
                }
                // EF Application Identification
                Pos1 = GetItemIdxByFIDType(TmpFIDitems, 0x0501, 0x00);
                FIDitems[Pos2] = new FIDitem();
                if (Pos1 >= 0) {
                    FIDitems[Pos2].Clone(TmpFIDitems[Pos1]);
                    TmpFIDitems[Pos1].FID = -1;
                    Pos2++;
                }
                // EF Application Identification - Signature
                Pos1 = GetItemIdxByFIDType(TmpFIDitems, 0x0501, 0x01);
                FIDitems[Pos2] = new FIDitem();
                if (Pos1 >= 0) {
                    FIDitems[Pos2].Clone(TmpFIDitems[Pos1]);
                    TmpFIDitems[Pos1].FID = -1;
                    Pos2++;
                }
                // EF Identification
                Pos1 = GetItemIdxByFIDType(TmpFIDitems, 0x0520, 0x00);
                FIDitems[Pos2] = new FIDitem();
                if (Pos1 >= 0) {
                    FIDitems[Pos2].Clone(TmpFIDitems[Pos1]);
                    TmpFIDitems[Pos1].FID = -1;
                    Pos2++;
                }
                // EF Identification - Signature
                Pos1 = GetItemIdxByFIDType(TmpFIDitems, 0x0520, 0x01);
                FIDitems[Pos2] = new FIDitem();
                if (Pos1 >= 0) {
                    FIDitems[Pos2].Clone(TmpFIDitems[Pos1]);
                    TmpFIDitems[Pos1].FID = -1;
                    Pos2++;
                }

                // Remaining items in their original order
                int i = 0;
                // Only items with FID above zero are copied, so those set to -1 above or by the
                // size check in ProcessCfile, and any with FID 0, are left out.
                while (TmpFIDitems[i] != null) {
                    if (TmpFIDitems[i].FID > 0) {
                        FIDitems[Pos2] = new FIDitem();
                        FIDitems[Pos2].Clone(TmpFIDitems[i]);
                        Pos2++;
                    }
                    i++;
                }

                Arrays.fill(TmpFIDitems, 0, TmpFIDitems.length, null);
                System.gc();

            } catch (Exception e) {
                // On an exception the array keeps whatever had been written so far.
                LAccessories.myLogError(group, "ReorganizeData Exception = " + e.getLocalizedMessage());
            }
        }

        /**
         * Acts only on type-0 items and reads a fixed 25 bytes from FPos; Len is not consulted,
         * the layout alone fixes how much is read.
         */
        private void ReadICC(byte[] FileData, int FPos, EF_ICC EF_ICC, int Len, int ElType) { // 0002
            if (ElType == 0x00) {
                EF_ICC.FilePosBeginData = FPos;
                int[] Pos = new int[1];
                Pos[0] = FPos;
                EF_ICC.CardICCIdentification.clockStop = (byte) ReadInt(FileData, Pos, 1);
                ReadExtendedSerialNumber(FileData, Pos, EF_ICC.CardICCIdentification.cardExtendedSerialNumber);
                EF_ICC.CardICCIdentification.cardApprovalNumber = ReadString(FileData, Pos, 8);
                EF_ICC.CardICCIdentification.cardPersonaliserID = (byte) ReadInt(FileData, Pos, 1);
                EF_ICC.CardICCIdentification.embedderIcAssemblerId = ReadString(FileData, Pos, 5);
                EF_ICC.CardICCIdentification.icIdentifier = ReadBCDString(FileData, Pos, 2);
                EF_ICC.FilePosEndData = Pos[0];
            }
        }

        /**
         * Reads two 4-byte values, 8 bytes, only for type-0 items.
         */
        private void ReadIC(byte[] FileData, int FPos, EF_IC EF_IC, int Len, int ElType) { // 0005
            if (ElType == 0x00) {
                int[] Pos = new int[1];
                Pos[0] = FPos;
                EF_IC.FilePosBeginData = FPos;
                EF_IC.CardChipIdentification.icSerialNumber = ReadInt(FileData, Pos, 4);
                EF_IC.CardChipIdentification.icManufacturingReferences = ReadInt(FileData, Pos, 4);
                EF_IC.FilePosEndData = Pos[0];
            }
        }

        /**
         * The two offsets recorded here bracket the 194 raw certificate bytes; the signature type
         * is not handled because the certificate is not covered by a separate signature element.
         */
        private void ReadCAcert(byte[] FileData, int FPos, EF_CA_Certificate EF_Cert, int Len, int ElType) { // C108
            if (ElType == 0x00) {
                EF_Cert.FilePosBeginData = FPos;
                int[] Pos = new int[1];
                Pos[0] = FPos;
                ReadCertificate(FileData, Pos, EF_Cert.MemberStateCertificate);
                EF_Cert.FilePosEndData = Pos[0];
            }
        }

        /**
         * Same as ReadCAcert, for the card certificate.
         */
        private void ReadCardCert(byte[] FileData, int FPos, EF_CardCertificate EF_Cert, int Len, int ElType) { // C100
            if (ElType == 0x00) {
                EF_Cert.FilePosBeginData = FPos;
                int[] Pos = new int[1];
                Pos[0] = FPos;
                ReadCertificate(FileData, Pos, EF_Cert.CardCertificate);
                EF_Cert.FilePosEndData = Pos[0];
            }
        }

        /**
         * Type 0 holds the 10 data bytes and type 1 the 128-byte signature over them; the same
         * data-or-signature split applies to each signed element reader below.
         */
        private void ReadEFApplication_Identification(byte[] FileData, int FPos, EF_Application_Identification DT_AppID, int Len, int ElType) {
            int[] Pos = new int[1];
            if (ElType == 0x00) {
                Pos[0] = FPos;
                DT_AppID.FilePosBeginData = FPos;
                DT_AppID.DriverCardApplicationIdentification.typeOfTachographCardId = (byte) ReadInt(FileData, Pos, 1);
                DT_AppID.DriverCardApplicationIdentification.CardStructureVersion = ReadBCDString(FileData, Pos, 2);
                DT_AppID.DriverCardApplicationIdentification.noOfEventsPerType = (byte) ReadInt(FileData, Pos, 1);
                DT_AppID.DriverCardApplicationIdentification.noOfFaultsPerType = (byte) ReadInt(FileData, Pos, 1);
                DT_AppID.DriverCardApplicationIdentification.activityStructureLength = (short) ReadInt(FileData, Pos, 2);
                DT_AppID.DriverCardApplicationIdentification.noOfCardVehicleRecords = (short) ReadInt(FileData, Pos, 2);
                DT_AppID.DriverCardApplicationIdentification.noOfCardPlaceRecords = (byte) ReadInt(FileData, Pos, 1);
                DT_AppID.FilePosEndData = Pos[0];
            } else if (ElType == 0x01) {
                DT_AppID.FilePosBeginSignature = FPos;
                Pos[0] = FPos;
                ReadSignature(FileData, Pos, DT_AppID.Signature);
                DT_AppID.FilePosEndSignature = Pos[0];
            }
        }

        /**
         * The FID parameter receives typeOfTachographCardId from ProcessCfile, so a value of 1
         * selects the 14-character card number layout. The data part spans 143 bytes.
         */
        private void ReadEFIdentification(byte[] FileData, int FPos, EF_Identification DT_idfs, int Len, int ElType, int FID) { // Card Identification
            int[] Pos = new int[1];
            Boolean IsDriverCard = true;
            if (ElType == 0x00) {
                DT_idfs.FilePosBeginData = FPos;
                Pos[0] = FPos;
                DT_idfs.CardIdentification.cardIssuingMemberState = (byte) ReadInt(FileData, Pos, 1);
                IsDriverCard = (FID == 1);
                ReadCardNumber(FileData, Pos, DT_idfs.CardIdentification.CardNumber, IsDriverCard);
                ReadRealName(FileData, Pos, DT_idfs.CardIdentification.cardIssuingAuthorityName);
                ReadUnixTimestamp(FileData, Pos);
                DT_idfs.CardIdentification.cardIssueDate = ReadUnixTimestampCalendar;
                ReadUnixTimestamp(FileData, Pos);
                DT_idfs.CardIdentification.cardValidityBegin = ReadUnixTimestampCalendar;
                ReadUnixTimestamp(FileData, Pos);
                DT_idfs.CardIdentification.cardExpiryDate = ReadUnixTimestampCalendar;
                ReadRealName(FileData, Pos, DT_idfs.DriverCardHolderIdentification.cardHolderName.holderSureName);
                ReadRealName(FileData, Pos, DT_idfs.DriverCardHolderIdentification.cardHolderName.holderFirstName);
                // Four BCD bytes become eight digit characters that StringToUTCCalendar parses;
                // null comes back when they do not form a valid value.
                DT_idfs.DriverCardHolderIdentification.cardHolderBirthDate = BCDTODate(FileData, Pos, 4);
                DT_idfs.DriverCardHolderIdentification.cardHolderPreferredLanguage = ReadString(FileData, Pos, 2);
                DT_idfs.FilePosEndData = Pos[0];
            } else if (ElType == 0x01) {
                DT_idfs.FilePosBeginSignature = FPos;
                Pos[0] = FPos;
                ReadSignature(FileData, Pos, DT_idfs.Signature);
                DT_idfs.FilePosEndSignature = Pos[0];
            }
        }

        /**
         * Turns Len bytes into 2 × Len characters by adding 0x30 to each nibble, so digits become
         * '0' to '9' and nibbles 10 to 15 become ':' to '?'. Moves Pos[0] by Len when all bytes
         * are present and returns null on any exception.
         */
        private Calendar BCDTODate(byte[] FileData, int[] Pos, int Len) {
            try {
                byte[] sFileData = new byte[Len * 2];
                int Offset = 0;
                int MaxPos = Pos[0] + Len;
                while (Pos[0] < MaxPos) {
                    sFileData[Offset] = (byte) (((byte) (FileData[Pos[0]] >> 4) & 0xF) + 0x30);
                    Offset++;
                    sFileData[Offset] = (byte) ((FileData[Pos[0]] & 0xF) + 0x30);
                    Offset++;
                    Pos[0]++;
                }
                return StringToUTCCalendar(new String(sFileData));
            } catch (Exception e) {
                LAccessories.myLogError(group, "BCDTODate Exception = " + e.getLocalizedMessage());
                return null;
            }
        }

        /**
         * Reads RecNum × 6 consecutive 24-byte records from FPos, computing each offset instead of
         * following the cursor, and keeps only those whose begin and end times are both present.
         * E.g. RecNum 12 covers 72 records, 1728 bytes.
         */
        private void ReadEFEvents_Data(byte[] FileData, int FPos, EF_Events_Data EF_EvDt, int Len, int ElType, int FID, int RecNum) {
            int[] Pos = new int[1];
            if (ElType == 0x00) {
                EF_EvDt.FilePosBeginData = FPos;
                if (RecNum > 0) {
                    EF_EvDt.CardEventData = new CardEventData();
                    ArrayList eventRecords = new ArrayList();
                    // i × 6 + j runs 0, 1, 2, ... without gaps, so the two loops together walk one
                    // continuous array of records.
                    for (int i = 0; i != RecNum; i++) {
                        for (int j = 0; j != 6; j++) {
                            cardEventRecord RecEv = new cardEventRecord();
                            Pos[0] = (i * 6 + j) * 24 + FPos; // 24 = event record length
                            RecEv.eventType = (byte) ReadInt(FileData, Pos, 1);
                            int ts1 = ReadUnixTimestamp(FileData, Pos);
                            // Cloned because the next ReadUnixTimestamp call replaces the shared
                            // slot.
                            RecEv.eventBeginTime = (Calendar) ReadUnixTimestampCalendar.clone();
                            int ts2 = ReadUnixTimestamp(FileData, Pos);
                            RecEv.eventEndTime = (Calendar) ReadUnixTimestampCalendar.clone();
                            ReadVehicleRegistrationIdentification(FileData, Pos, RecEv.eventVehicleRegistration);
                            int x = Pos[0];
                            if ((ts1 > 0) && (ts2 > 0)) {
                                eventRecords.add(RecEv);
                            }
                        }
                    }
                    // When no record has both times, cardEventRecords stays null rather than
                    // holding an empty array.
                    if (eventRecords.size() > 0) {
                        EF_EvDt.CardEventData.cardEventRecords = new cardEventRecord[eventRecords.size()];
                        for (int z = 0; z < eventRecords.size(); z++) {
                            cardEventRecord cer = (cardEventRecord) eventRecords.get(z);
                            EF_EvDt.CardEventData.cardEventRecords[z] = cer;
                        }
                    }
                    eventRecords.clear();
                }
                EF_EvDt.FilePosEndData = FPos;
            } else if (ElType == 0x01) {
                EF_EvDt.FilePosBeginSignature = FPos;
                Pos[0] = FPos;
                ReadSignature(FileData, Pos, EF_EvDt.Signature);
                EF_EvDt.FilePosEndSignature = Pos[0];
                int endPos = Pos[0];
            }
        }

        /**
         * Same scheme as ReadEFEvents_Data with 2 records per count: RecNum × 2 records of 24
         * bytes, kept only when both times are present, and CardFaultRecords left null when none
         * is kept.
         */
        private void ReadFaultsData(byte[] FileData, int FPos, EF_Faults_Data EF_Fdt, int Len, int ElType, int FID, int RecNum) {
            int[] Pos = new int[1];
            if (ElType == 0x00) {
                EF_Fdt.FilePosBeginData = FPos;
                if (RecNum > 0) {
                    EF_Fdt.CardFaultData = new CardFaultData();
                    ArrayList faultRecords = new ArrayList();
                    for (int i = 0; i != RecNum; i++) {
                        for (int j = 0; j != 2; j++) {
                            CardFaultRecord FaultRecord = new CardFaultRecord();
                            Pos[0] = (i * 2 + j) * 24 + FPos; // 24 = fault record length
                            FaultRecord.FaultType = (byte) ReadInt(FileData, Pos, 1);
                            int ts1 = ReadUnixTimestamp(FileData, Pos);
                            FaultRecord.FaultBeginTime = (Calendar) ReadUnixTimestampCalendar.clone();
                            int ts2 = ReadUnixTimestamp(FileData, Pos);
                            FaultRecord.FaultEndTime = (Calendar) ReadUnixTimestampCalendar.clone();
                            ReadVehicleRegistrationIdentification(FileData, Pos, FaultRecord.FaultVehicleRegistration);
                            if ((ts1 > 0) && (ts2 > 0)) faultRecords.add(FaultRecord);
                        }
                    }
                    if (faultRecords.size() > 0) {
                        EF_Fdt.CardFaultData.CardFaultRecords = new CardFaultRecord[faultRecords.size()];
                        for (int z = 0; z < faultRecords.size(); z++) {
                            CardFaultRecord fr = (CardFaultRecord) faultRecords.get(z);
                            EF_Fdt.CardFaultData.CardFaultRecords[z] = fr;
                        }
                    }
                    faultRecords.clear();
                }
                EF_Fdt.FilePosEndData = FPos;
            } else if (ElType == 0x01) {
                EF_Fdt.FilePosBeginSignature = FPos;
                Pos[0] = FPos;
                ReadSignature(FileData, Pos, EF_Fdt.Signature);
                EF_Fdt.FilePosEndSignature = Pos[0];
            }

        }

        /**
         * Walks the day records of a circular buffer from the oldest-day pointer to the
         * newest-record pointer. The ring is the Len - 4 bytes after the two 2-byte pointers, from
         * FPos + 4 to FPos + Len - 1, and a record may wrap from its end to its start. Returns 0
         * on success, -2 when a pointer exceeds Len, and -1 when a record is shorter than 14 bytes
         * or the walk yields more records than (Len - 4) / 12. ProcessCfile stops reading further
         * elements on a negative result.
         */
        private int ReadDriverActivity(byte[] FileData, int FPos, EF_Driver_Activity_Data EF_Dat, int Len, int ElType, int FID, int maxActivityPos) {
            int[] Pos = new int[1];
            Boolean InCircle = false;
            if (ElType == 0x00) {
                EF_Dat.FilePosBeginData = FPos;
                int CircPocetak = EF_Dat.FilePosBeginData + Len - 1; // last position of the cyclic record buffer
                EF_Dat.FilePosEndData = CircPocetak;
                // Only used to decide whether to walk at all: it is positive once maxActivityPos
                // reaches 16, e.g. 13780 gives (13780 - 4) / 12 = 1148.
                int nCalR = (maxActivityPos - 4) / 12;

                EF_Dat.CardDriverActivity = new CardDriverActivity();
                Pos[0] = FPos;

                EF_Dat.CardDriverActivity.activityPointerOldestDayRecord = (short) ReadInt(FileData, Pos, 2);
                // A pointer beyond the element's length ends the read with -2 before any record is
                // touched.
                if (EF_Dat.CardDriverActivity.activityPointerOldestDayRecord > Len) return -2;

                EF_Dat.CardDriverActivity.activityPointerNewestRecord = (short) ReadInt(FileData, Pos, 2);
                if (EF_Dat.CardDriverActivity.activityPointerNewestRecord > Len) return -2;

                // pointers are relative to the start of the record buffer behind them
                int APO = EF_Dat.CardDriverActivity.activityPointerOldestDayRecord + Pos[0];
                // E.g. with FPos 1000 the pointers sit at 1000 to 1003, so an oldest pointer of 0
                // gives APO 1004, the first byte of the ring.
                int APN = EF_Dat.CardDriverActivity.activityPointerNewestRecord + Pos[0];

                if (nCalR > 0) {
                    ArrayList activityDailyRecords = new ArrayList();
                    ArrayList activityChangeInfos = new ArrayList();
                    InCircle = true;
                    short PrLen = -1;
                    Boolean SaveLen = false;
                    Pos[0] = APO;
                    while (InCircle) {
                        if (activityDailyRecords.size() > (Len - 4) / 12) return -1; // a broken chain: more records than the ring holds
                        activityDailyRecord ADRec = new activityDailyRecord();
                        // The record that starts at APN is the last one read: the flag is cleared
                        // before that record is parsed, so the loop body still runs once for it.
                        InCircle = !(Pos[0] == APN);

                        // Fields are read through a separate cursor, so Pos[0] keeps the record
                        // start until the next start is known.
                        int tmpPos[] = new int[1];
                        tmpPos[0] = Pos[0];

                        ADRec.activityPreviousRecordLength = (short) ReadIntCircular(FileData, tmpPos, 2, FPos + 4, CircPocetak);
                        // Compares this record's stored previous length with the length of the
                        // record read just before. PrLen is -1 on the first pass, so the first
                        // record never triggers the override.
                        SaveLen = ((PrLen >= 0) && (PrLen != ADRec.activityPreviousRecordLength));

                        PrLen = (short) ReadIntCircular(FileData, tmpPos, 2, FPos + 4, CircPocetak);
                        if (PrLen < 14) return -1; // shorter than the minimum record length
                        // When the chain disagrees, the record is treated as 14 bytes: its 12-byte
                        // header plus a single change word.
                        if (SaveLen) PrLen = 14; // record length
                        ADRec.activityRecordLength = PrLen;
                        ReadUnixTimestampCircular(FileData, tmpPos, FPos + 4, CircPocetak);
                        ADRec.activityRecordDate = (Calendar) ReadUnixTimestampCalendar.clone();
                        ADRec.BaseDate = date(ADRec.activityRecordDate);

                        ADRec.activityDailyPresenceCounter = (short) ReadBCDStringToIntCircular(FileData, tmpPos, 2, FPos + 4, CircPocetak);
                        ADRec.activityDayDistance = (short) ReadIntCircular(FileData, tmpPos, 2, FPos + 4, CircPocetak);
                        int Dat_PDL = 0;
                        if (ADRec.activityRecordLength == 0) { // empty
                            Dat_PDL = 0;
                        } else {
                            // The header takes 12 bytes and each change word 2, so a 22-byte
                            // record holds (22 - 12) / 2 = 5 changes.
                            Dat_PDL = (ADRec.activityRecordLength - 12) / 2;
                        }

                        for (int k = 0; k != Dat_PDL; k++) {
                            ActivityChangeInfo AcI = new ActivityChangeInfo();
                            AcI.Value =  ReadIntCircular(FileData, tmpPos, 2,FPos + 4, CircPocetak);
                            // E.g. Value 0x0978: t = 0x178 = 376, so the change falls 376 minutes
                            // after midnight, at 06:16; a = 1 and p, c, s are 0.
                            AcI.t = (short) (AcI.Value & 0x7FF); // (Value & 2047) 
                            AcI.a = (byte) ((AcI.Value >> 11) & 0x3);
                            AcI.p = (byte) ((AcI.Value >> 13) & 0x1);
                            AcI.c = (byte) ((AcI.Value >> 14) & 0x1);
                            AcI.s = (byte) ((AcI.Value >> 15) & 0x1);
                            // At t = 0 DatesAddSec returns BaseDate itself, so that change shares
                            // one calendar object with the record.
                            AcI.CalculatedTime = DatesAddSec(ADRec.BaseDate, AcI.t * 60);
                            activityChangeInfos.add(AcI);
                        }
                        if (activityChangeInfos.size() > 0) {
                            ADRec.ActivityChangeInfos = new ActivityChangeInfo[activityChangeInfos.size()];
                            for (int w = 0; w < activityChangeInfos.size(); w++) {
                                ActivityChangeInfo tmpactivityChangeInfos = (ActivityChangeInfo) activityChangeInfos.get(w);
                                ADRec.ActivityChangeInfos[w] = tmpactivityChangeInfos;
                            }
                        }
                        activityDailyRecords.add(ADRec);
                        // The list is reused for the next record, so it is cleared after its items
                        // were copied into this record's array.
                        activityChangeInfos.clear();

                        Pos[0] = (tmpPos[0] > CircPocetak) ? FPos + 4 : tmpPos[0]; // a record ending at the ring's end
                    }
                    if (activityDailyRecords.size() > 0) {
                        EF_Dat.CardDriverActivity.activityDailyRecords = new activityDailyRecord[activityDailyRecords.size()];
                        for (int w = 0; w < activityDailyRecords.size(); w++) {
                            EF_Dat.CardDriverActivity.activityDailyRecords[w] = (activityDailyRecord) activityDailyRecords.get(w);
                        }
                    }
                    activityDailyRecords.clear();
                }
            } else if (ElType == 0x01) {
                EF_Dat.FilePosBeginSignature = FPos;
                Pos[0] = FPos;
                ReadSignature(FileData, Pos, EF_Dat.Signature);
                EF_Dat.FilePosEndSignature = Pos[0];
            }
            return 0;
        }

        /**
         * Reads nCardV 31-byte slots after a 2-byte newest-record pointer, starting at the slot
         * after the newest and wrapping, so the newest slot is read last: with nCardV 84 and
         * pointer 10 the order is 11 to 83, then 0 to 10. A pointer equal to nCardV starts at slot
         * 0. Slots whose end odometer is 0, or negative from a failed read, are dropped.
         */
        private void ReadVehicleUsed(byte[] FileData, int FPos, EF_Vehicle_Used EF_VU, int Len, int ElType, int FID, int nCardV) {
            int[] Pos = new int[1];
            int TmpRecNum = 0;
            if (ElType == 0x00) {
                EF_VU.FilePosBeginData = FPos;
                EF_VU.CardVehiclesUsed = new CardVehiclesUsed();
                if (nCardV > 0) {
                    ArrayList CardVehicleRecords = new ArrayList();
                    Pos[0] = FPos;
                    EF_VU.CardVehiclesUsed.vehiclePointerNewestRecord = (short) ReadInt(FileData, Pos, 2);
                    // FPos now points at slot 0, just past the pointer; FilePosEndData below is
                    // computed from this moved value.
                    FPos = Pos[0];
                    TmpRecNum = (EF_VU.CardVehiclesUsed.vehiclePointerNewestRecord == nCardV) ? 0 : (EF_VU.CardVehiclesUsed.vehiclePointerNewestRecord + 1);
                    for (int i = 0; i != nCardV; i++) {
                        CardVehicleRecord vU = new CardVehicleRecord();
                        if (TmpRecNum == nCardV) TmpRecNum = 0;
                        Pos[0] = TmpRecNum * 31 + FPos; // 31 = VehicleRecordsLength
                        vU.vehicleOdometerBegin = ReadInt(FileData, Pos, 3);
                        vU.vehicleOdometerEnd = ReadInt(FileData, Pos, 3);
                        ReadUnixTimestamp(FileData, Pos);
                        vU.vehicleFirstUse = ReadUnixTimestampCalendar;
                        ReadUnixTimestamp(FileData, Pos);
                        vU.vehicleLastUse = ReadUnixTimestampCalendar;
                        ReadVehicleRegistrationIdentification(FileData, Pos, vU.vehicleRegistration);
                        vU.vuDataBlockCounter = ReadInt(FileData, Pos, 2);
                        int x = Pos[0];
                        if (vU.vehicleOdometerEnd > 0) CardVehicleRecords.add(vU);
                        TmpRecNum++;
                    }
                    if (CardVehicleRecords.size() > 0) {
                        EF_VU.CardVehiclesUsed.CardVehicleRecords = new CardVehicleRecord[CardVehicleRecords.size()];
                        for (int z = 0; z < CardVehicleRecords.size(); z++) {
                            CardVehicleRecord cvr = (CardVehicleRecord) CardVehicleRecords.get(z);
                            EF_VU.CardVehiclesUsed.CardVehicleRecords[z] = cvr;
                        }
                    }
                    CardVehicleRecords.clear();
                }
                // When nCardV is not positive, FPos was not moved and no records are read.
                EF_VU.FilePosEndData = FPos + Len;
            } else if (ElType == 0x01) {
                EF_VU.FilePosBeginSignature = FPos;
                Pos[0] = FPos;
                ReadSignature(FileData, Pos, EF_VU.Signature);
                EF_VU.FilePosEndSignature = Pos[0];
            }
        }

        /**
         * Same ring scheme as ReadVehicleUsed, with a 1-byte pointer and 10-byte slots; slots
         * whose odometer value is not positive are dropped.
         */
        private void ReadPlaces(byte[] FileData, int FPos, EF_Places EF_PLcs, int Len, int ElType, int FID, int nLocRec) {
            int[] Pos = new int[1];
            int TmpRecNum = 0;
            if (ElType == 0x00) {
                EF_PLcs.FilePosBeginData = FPos;
                EF_PLcs.CardPlaceDailyWorkPeriod = new CardPlaceDailyWorkPeriod();
                if (nLocRec > 0) {
                    ArrayList placeRecords = new ArrayList();
                    Pos[0] = FPos;
                    EF_PLcs.CardPlaceDailyWorkPeriod.placePointerNewestRecord = (byte) ReadInt(FileData, Pos, 1);
                    FPos = Pos[0];
                    // E.g. with 112 slots and pointer 111, TmpRecNum starts at 112, wraps to 0 on
                    // the first check and the slots are read 0 to 111.
                    TmpRecNum = (EF_PLcs.CardPlaceDailyWorkPeriod.placePointerNewestRecord == nLocRec) ? 0 : (EF_PLcs.CardPlaceDailyWorkPeriod.placePointerNewestRecord + 1);
                    for (int i = 0; i != nLocRec; i++) {
                        PlaceRecord placeRecord = new PlaceRecord();
                        if (TmpRecNum == nLocRec) TmpRecNum = 0;
                        Pos[0] = TmpRecNum * 10 + FPos; // 10 = RecordsLength
                        ReadUnixTimestamp(FileData, Pos);
                        placeRecord.EntryTime = ReadUnixTimestampCalendar;
                        placeRecord.entryTypeDailyWorkPeriod = (byte) ReadInt(FileData, Pos, 1);
                        placeRecord.dailyWorkPeriodCounty = (byte) ReadInt(FileData, Pos, 1);
                        placeRecord.dailyWorkPeriodRegion = (byte) ReadInt(FileData, Pos, 1);
                        placeRecord.vehicleOdometerValue = ReadInt(FileData, Pos, 3);
                        int x = Pos[0];
                        if (placeRecord.vehicleOdometerValue > 0)
                            placeRecords.add(placeRecord);
                        TmpRecNum++;
                    }
                    if (placeRecords.size() > 0) {
                        EF_PLcs.CardPlaceDailyWorkPeriod.PlaceRecords = new PlaceRecord[placeRecords.size()];
                        for (int z = 0; z < placeRecords.size(); z++) {
                            PlaceRecord pr = (PlaceRecord) placeRecords.get(z);
                            EF_PLcs.CardPlaceDailyWorkPeriod.PlaceRecords[z] = pr;
                        }
                    }
                    placeRecords.clear();
                }
                EF_PLcs.FilePosEndData = FPos + Len;
            } else if (ElType == 0x01) {
                EF_PLcs.FilePosBeginSignature = FPos;
                Pos[0] = FPos;
                ReadSignature(FileData, Pos, EF_PLcs.Signature);
                EF_PLcs.FilePosEndSignature = Pos[0];
            }
        }

        /**
         * Nineteen bytes: the session open time and a 15-byte registration.
         */
        private void ReadCurrentUsage(byte[] FileData, int FPos, EF_Current_Usage EF_CU, int Len, int ElType, int FID) {
            int[] Pos = new int[1];
            if (ElType == 0x00) {
                EF_CU.FilePosBeginData = FPos;
                EF_CU.CardCurrentUse = new CardCurrentUse();
                Pos[0] = FPos;
                ReadUnixTimestamp(FileData, Pos);
                EF_CU.CardCurrentUse.sessionOpenTime = ReadUnixTimestampCalendar;
                ReadVehicleRegistrationIdentification(FileData, Pos, EF_CU.CardCurrentUse.sessionOpenVehicle);
                EF_CU.FilePosEndData = Pos[0];
            } else if (ElType == 0x01) {
                EF_CU.FilePosBeginSignature = FPos;
                Pos[0] = FPos;
                ReadSignature(FileData, Pos, EF_CU.Signature);
                EF_CU.FilePosEndSignature = Pos[0];
            }
        }

        /**
         * Reads one 46-byte record into a local object and stores it only when the control time is
         * present, so CardControlActivityDataRecord stays null for an empty record.
         */
        private void ReadControlAvtivity(byte[] FileData, int FPos, EF_Control_Activity_Data EF_CAD, int Len, int ElType, int FID) {
            int[] Pos = new int[1];
            if (ElType == 0x00) {
                CardControlActivityDataRecord ccrd = new CardControlActivityDataRecord();
                EF_CAD.FilePosBeginData = FPos;
                Pos[0] = FPos;
                ccrd.controlType = (byte) ReadInt(FileData, Pos, 1);

                int TryFlag = ReadUnixTimestamp(FileData, Pos);
                ccrd.controlTime = ReadUnixTimestampCalendar;
                ReadFullCardNumber(FileData, Pos, ccrd.controlCardNumber, false);
                ReadVehicleRegistrationIdentification(FileData, Pos, ccrd.controlVehicleRegistration);
                ReadUnixTimestamp(FileData, Pos);
                ccrd.controlDownloadPeriodBegin = ReadUnixTimestampCalendar;
                ReadUnixTimestamp(FileData, Pos);
                ccrd.controlDownloadPeriodEnd = ReadUnixTimestampCalendar;
                if (TryFlag > 0) {
                    EF_CAD.CardControlActivityDataRecord = new CardControlActivityDataRecord();
                    EF_CAD.CardControlActivityDataRecord = ccrd;
                }
                EF_CAD.FilePosEndData = Pos[0];

            } else if (ElType == 0x01) {
                EF_CAD.FilePosBeginSignature = FPos;
                Pos[0] = FPos;
                ReadSignature(FileData, Pos, EF_CAD.Signature);
                EF_CAD.FilePosEndSignature = Pos[0];
            }

        }

        /**
         * Four bytes: a single time value.
         */
        private void ReadCardDownload(byte[] FileData, int FPos, EF_Card_Download EF_CDOW, int Len, int ElType, int FID) {
            int[] Pos = new int[1];
            if (ElType == 0x00) {
                EF_CDOW.FilePosBeginData = FPos;
                Pos[0] = FPos;
                ReadUnixTimestamp(FileData, Pos);
                EF_CDOW.LastCarDownload = ReadUnixTimestampCalendar;
                EF_CDOW.FilePosEndData = Pos[0];
            } else if (ElType == 0x01) {
                EF_CDOW.FilePosBeginSignature = FPos;
                Pos[0] = FPos;
                ReadSignature(FileData, Pos, EF_CDOW.Signature);
                EF_CDOW.FilePosEndSignature = Pos[0];
            }
        }

        /**
         * Fifty-three bytes: a 36-byte authority name, a nation byte and 16 characters.
         */
        private void ReadDrivingLicenseInfo(byte[] FileData, int FPos, EF_Driving_Licence_Info EF_DILInfo, int Len, int ElType, int FID) {
            int[] Pos = new int[1];
            if (ElType == 0x00) {
                EF_DILInfo.FilePosBeginData = FPos;
                Pos[0] = FPos;
                ReadRealName(FileData, Pos, EF_DILInfo.CardDrivingLicenceInformation.drivingLicenceIssuingAuthority);
                EF_DILInfo.CardDrivingLicenceInformation.drivingLicenceIssuingNation = (byte) ReadInt(FileData, Pos, 1);
                EF_DILInfo.CardDrivingLicenceInformation.drivingLicenceNumber = ReadString(FileData, Pos, 16);
                EF_DILInfo.FilePosEndData = Pos[0];
            } else if (ElType == 0x01) {
                EF_DILInfo.FilePosBeginSignature = FPos;
                Pos[0] = FPos;
                ReadSignature(FileData, Pos, EF_DILInfo.Signature);
                EF_DILInfo.FilePosEndSignature = Pos[0];
            }
        }

        /**
         * Reads Len / 5 records of 5 bytes one after another and keeps those with a present entry
         * time; with Len 280 it reads 56 records. Bytes left over when Len is not a multiple of 5
         * are not read.
         */
        private void ReadSpecificCondition(byte[] FileData, int FPos, EF_Specific_Conditions EF_SpecCond, int Len, int ElType, int FID) {
            int[] Pos = new int[1];
            if (ElType == 0x00) {
                ArrayList screcords = new ArrayList();
                EF_SpecCond.FilePosBeginData = FPos;
                int nrec = Len / 5;
                int TmpPos = FPos;
                for (int i = 0; i != nrec; i++) {
                    SpecificConditionRecord spc = new SpecificConditionRecord();
                    Pos[0] = TmpPos;
                    int tryFlag = ReadVuSpecificConditionData(FileData, Pos, spc);
                    if (tryFlag > 0) screcords.add(spc);
                    TmpPos = Pos[0];
                }
                if (screcords.size() > 0) {
                    EF_SpecCond.SpecificConditionRecords = new SpecificConditionRecord[screcords.size()];
                    for (int z = 0; z < screcords.size(); z++) {
                        SpecificConditionRecord pr = (SpecificConditionRecord) screcords.get(z);
                        EF_SpecCond.SpecificConditionRecords[z] = pr;
                    }
                }
                screcords.clear();
                EF_SpecCond.FilePosEndData = TmpPos;
            } else if (ElType == 0x01) {
                EF_SpecCond.FilePosBeginSignature = FPos;
                Pos[0] = FPos;
                ReadSignature(FileData, Pos, EF_SpecCond.Signature);
                EF_SpecCond.FilePosEndSignature = Pos[0];
            }
        }

        /**
         * Parses a card image that starts at FPos[0]. The first pass counts 5-byte element headers
         * until the data ends or a header is cut short; the second records each header in a
         * FIDitem and stops at an element that is empty or runs past that end. The items are then
         * reordered, dispatched by id to their readers, and finally each signed data element is
         * checked against its signature element. Always returns 'C' and writes back the position
         * where the second pass stopped.
         */
        private char ProcessCfile(byte[] FileData, int[] FPos, CFileData CFile, RsaPublicKey ECPK) {
            int Pos = FPos[0];
            int PosTmp[] = new int[1];
            int CntRec = 0;
            int ks = FileData.length;
            while (ks > Pos) {
                int FID = 0;
                int EFType = 0;
                int EFlength = 0;
                PosTmp[0] = Pos;
                FID = ReadInt(FileData, PosTmp, 2);
                if (FID < 0) {
                    // A cut-short header moves the end marker ks to its start, so the second pass
                    // stops there too.
                    ks = PosTmp[0];
                    break;
                }
                EFType = ReadInt(FileData, PosTmp, 1);
                if (EFType < 0) {
                    ks = PosTmp[0];
                    break;
                }
                EFlength = ReadInt(FileData, PosTmp, 2);
                if (EFlength < 0) {
                    ks = PosTmp[0];
                    break;
                }

                Pos = PosTmp[0] + EFlength;
                CntRec++;
            }
            // One spare slot keeps a null after the last item; the loops below and FindItem stop
            // at that null.
            CFile.FIDitems = new FIDitem[CntRec + 1];

            Pos = FPos[0];
            int i = 0;
            while (ks > Pos) {
                CFile.FIDitems[i] = new FIDitem();
                PosTmp[0] = Pos;
                CFile.FIDitems[i].FID = ReadInt(FileData, PosTmp, 2);
                CFile.FIDitems[i].EFType = ReadInt(FileData, PosTmp, 1);
                CFile.FIDitems[i].EFlength = ReadInt(FileData, PosTmp, 2);
                // The header is 5 bytes: 2 for the id, 1 for the type and 2 for the length.
                CFile.FIDitems[i].HeaderPos = PosTmp[0] - 5;
                CFile.FIDitems[i].DataPos = PosTmp[0];
                CFile.FIDitems[i].NextHeaderPos = PosTmp[0] + CFile.FIDitems[i].EFlength;
                Pos = PosTmp[0];
                // An element that runs past ks, or has length 0, is marked with FID -1 and an
                // error, and no later element is recorded.
                if ((CFile.FIDitems[i].EFlength + Pos) > ks || (CFile.FIDitems[i].EFlength == 0)) {
                    // Bad item size error
                    CFile.FIDitems[i].FID = -1;
                    CFile.FIDitems[i].AddError((byte) Errors.ERROR_BAD_ITEM_SIZE.ordinal(), CFile.FIDitems[i].DataPos);
                    break;
                }
                Pos += CFile.FIDitems[i].EFlength;
                i++;
            } // while

            // Must run before the dispatch loop so that certificates are verified in chain order
            // and the card type and counts are known when later readers need them.
            ReorganizeData(CFile.FIDitems);
            // Stays -1 until the application identification element is read; it is passed as the
            // FID argument, and ReadEFIdentification treats 1 as the driver card layout.
            byte typeOfTachographCardId = -1;
            Boolean Go = true;

            int k = 0;
            while (CFile.FIDitems[k] != null) {
                // A signature element never needs a signature of its own.
                if (CFile.FIDitems[k].EFType == 0x01) {
                    CFile.FIDitems[k].NeedSignature = false;
                }
                if (CFile.FIDitems[k].FID == -1) {
                    k++;
                    continue;
                }
                switch (CFile.FIDitems[k].FID) {
                    case 0x0002: // EF ICC
                        ReadICC(FileData, CFile.FIDitems[k].DataPos, CFile.EF_ICC, CFile.FIDitems[k].EFlength, CFile.FIDitems[k].EFType);
                        CFile.FIDitems[k].NeedSignature = false;
                        break;
                    case 0x0005: // EF IC
                        ReadIC(FileData, CFile.FIDitems[k].DataPos, CFile.EF_IC, CFile.FIDitems[k].EFlength, CFile.FIDitems[k].EFType);
                        CFile.FIDitems[k].NeedSignature = false;
                        break;
                    case 0x050E: // Card Download
                        ReadCardDownload(FileData, CFile.FIDitems[k].DataPos, CFile.DT_Tachograph.EF_Card_Download, CFile.FIDitems[k].EFlength, CFile.FIDitems[k].EFType, typeOfTachographCardId);
                        CFile.FIDitems[k].NeedSignature = false;
                        break;
                    case 0xC100: // Card Certificate - EF Card Certificate
                        ReadCardCert(FileData, CFile.FIDitems[k].DataPos, CFile.DT_Tachograph.EF_CardCertificate, CFile.FIDitems[k].EFlength, CFile.FIDitems[k].EFType);
                        CFile.FIDitems[k].NeedSignature = false;
                        // The card certificate is opened with the key recovered from the
                        // member-state certificate. When that certificate was not verified, ||
                        // stops at the first operand and the error is recorded without an attempt.
                        if (!CFile.DT_Tachograph.EF_CA_Certificate.MemberStateCertificate.DecryptedCertificate.isVerified || AttemptVerification(CFile.DT_Tachograph.EF_CA_Certificate.MemberStateCertificate.DecryptedCertificate.PublicKey, CFile.DT_Tachograph.EF_CardCertificate.CardCertificate) != 0)
                            CFile.FIDitems[k].AddError((byte) Errors.ERROR_CARD_CERTIFICATE_WRONG.ordinal(), CFile.FIDitems[k].DataPos);
                        break;
                    case 0xC108: // Member State Certificate - EF CA Certificate
                        ReadCAcert(FileData, CFile.FIDitems[k].DataPos, CFile.DT_Tachograph.EF_CA_Certificate, CFile.FIDitems[k].EFlength, CFile.FIDitems[k].EFType);
                        CFile.FIDitems[k].NeedSignature = false;
                        // The key from ReadECPKfile opens the member-state certificate; success
                        // fills its DecryptedCertificate for the card certificate step.
                        if (AttemptVerification(ECPK.PublicKey, CFile.DT_Tachograph.EF_CA_Certificate.MemberStateCertificate) != 0)
                            CFile.FIDitems[k].AddError((byte) Errors.ERROR_MEMBERSTATE_CERTIFICATE_WRONG.ordinal(), CFile.FIDitems[k].DataPos);
                        break;
                    case 0x0501: // EF Application Identification
                        ReadEFApplication_Identification(FileData, CFile.FIDitems[k].DataPos, CFile.DT_Tachograph.EF_Application_Identification, CFile.FIDitems[k].EFlength, CFile.FIDitems[k].EFType);
                        // Taken right away so that every reader dispatched after this one receives
                        // the card type.
                        typeOfTachographCardId = CFile.DT_Tachograph.EF_Application_Identification.DriverCardApplicationIdentification.typeOfTachographCardId;
                        break;
                    case 0x0502: // Events Data
                        // The event count comes from the application identification read earlier,
                        // which ReorganizeData placed ahead of this element.
                        ReadEFEvents_Data(FileData, CFile.FIDitems[k].DataPos, CFile.DT_Tachograph.EF_Events_Data, CFile.FIDitems[k].EFlength, CFile.FIDitems[k].EFType, typeOfTachographCardId, CFile.DT_Tachograph.EF_Application_Identification.DriverCardApplicationIdentification.noOfEventsPerType);
                        break;
                    case 0x0503: // Faults Data
                        ReadFaultsData(FileData, CFile.FIDitems[k].DataPos, CFile.DT_Tachograph.EF_Faults_Data, CFile.FIDitems[k].EFlength, CFile.FIDitems[k].EFType, typeOfTachographCardId, CFile.DT_Tachograph.EF_Application_Identification.DriverCardApplicationIdentification.noOfFaultsPerType);
                        break;
                    case 0x0504: // Driver Activity
                        // A broken activity ring stops the dispatch loop after this item; elements
                        // placed later in the array are not read, though the signature pass below
                        // still runs over all items.
                        if (ReadDriverActivity(FileData, CFile.FIDitems[k].DataPos, CFile.DT_Tachograph.EF_Driver_Activity_Data, CFile.FIDitems[k].EFlength, CFile.FIDitems[k].EFType, typeOfTachographCardId, CFile.DT_Tachograph.EF_Application_Identification.DriverCardApplicationIdentification.activityStructureLength) < 0) Go = false;
                        break;
                    case 0x0505: // Vehicles Used 
                        ReadVehicleUsed(FileData, CFile.FIDitems[k].DataPos, CFile.DT_Tachograph.EF_Vehicle_Used, CFile.FIDitems[k].EFlength, CFile.FIDitems[k].EFType, typeOfTachographCardId, CFile.DT_Tachograph.EF_Application_Identification.DriverCardApplicationIdentification.noOfCardVehicleRecords);
                        break;
                    case 0x0506: // Places 
                        ReadPlaces(FileData, CFile.FIDitems[k].DataPos, CFile.DT_Tachograph.EF_Places, CFile.FIDitems[k].EFlength, CFile.FIDitems[k].EFType, typeOfTachographCardId, CFile.DT_Tachograph.EF_Application_Identification.DriverCardApplicationIdentification.noOfCardPlaceRecords);
                        break;
                    case 0x0507: // Current Usage
                        ReadCurrentUsage(FileData, CFile.FIDitems[k].DataPos, CFile.DT_Tachograph.EF_Current_Usage, CFile.FIDitems[k].EFlength, CFile.FIDitems[k].EFType, typeOfTachographCardId);
                        break;
                    case 0x0508: // Control Activity 
                        ReadControlAvtivity(FileData, CFile.FIDitems[k].DataPos, CFile.DT_Tachograph.EF_Control_Activity_Data, CFile.FIDitems[k].EFlength, CFile.FIDitems[k].EFType, typeOfTachographCardId);
                        break;
                    case 0x0520: // EF Identification
                        ReadEFIdentification(FileData, CFile.FIDitems[k].DataPos, CFile.DT_Tachograph.EF_Identification, CFile.FIDitems[k].EFlength, CFile.FIDitems[k].EFType, typeOfTachographCardId);
                        break;
                    case 0x0521: // Driving Licence Info 
                        ReadDrivingLicenseInfo(FileData, CFile.FIDitems[k].DataPos, CFile.DT_Tachograph.EF_Driving_Licence_Info, CFile.FIDitems[k].EFlength, CFile.FIDitems[k].EFType, typeOfTachographCardId);
                        break;
                    case 0x0522: // Specific Conditions 
                        ReadSpecificCondition(FileData, CFile.FIDitems[k].DataPos, CFile.DT_Tachograph.EF_Specific_Conditions, CFile.FIDitems[k].EFlength, CFile.FIDitems[k].EFType, typeOfTachographCardId);
                        break;
                    default:
                        CFile.FIDitems[k].NeedSignature = false;
                        break;
                }
                k++;
                // Checked after k++ so the failing item itself counts as handled.
                if (!Go) break;
            }

            // Validate
            int ix = 0;
            Signature Sig = null;
            // Signature pass over all items, including those after an early stop of the dispatch
            // loop; Sig is made fresh for each item.
            while (CFile.FIDitems[ix] != null) {
                Sig = new Signature();
                if (CFile.FIDitems[ix].FID == -1) {
                    ix++;
                    continue;
                }
                // Placeholder items left by ReorganizeData keep DataPos and EFlength at -1 and are
                // skipped here.
                if (CFile.FIDitems[ix].DataPos > 0 && CFile.FIDitems[ix].EFlength > 0) {
                    if (CFile.FIDitems[ix].NeedSignature)
                        if (CFile.FIDitems[ix].EFType == 0x00) {
                            // Looks up the type-1 element with the same id; a data element without
                            // one gets ERROR_MISSING_SIGNATURE.
                            int sigix = FindItem(CFile.FIDitems, CFile.FIDitems[ix].FID, 0x01);
                            if (sigix >= 0) {
                                byte[] FData = new byte[CFile.FIDitems[ix].EFlength];
                                System.arraycopy(FileData, CFile.FIDitems[ix].DataPos, FData, 0, CFile.FIDitems[ix].EFlength);
                                // The signature element's full length is copied into the 128-byte
                                // buffer, so a longer element makes arraycopy throw, which
                                // ReadDDDFile turns into -2.
                                System.arraycopy(FileData, CFile.FIDitems[sigix].DataPos, Sig.signature, 0, CFile.FIDitems[sigix].EFlength);
                                // Every data element is checked with the key recovered from the
                                // card certificate, so the result depends on the certificate step
                                // above having succeeded.
                                if (checkSignature(CFile.DT_Tachograph.EF_CardCertificate.CardCertificate.DecryptedCertificate.PublicKey, FData, Sig) != 0)
                                    CFile.FIDitems[ix].AddError((byte) Errors.ERROR_SIGNATURE_INVALID.ordinal(), CFile.FIDitems[ix].DataPos);
                            } else CFile.FIDitems[ix].AddError((byte) Errors.ERROR_MISSING_SIGNATURE.ordinal(), CFile.FIDitems[ix].DataPos);
                        }
                }
                ix++;
            }

            FPos[0] = Pos;
            return 'C';
        }

        /**
         * Returns the index of the first item matching both id and type, or -1; relies on the null
         * after the last item to stop.
         */
        private int FindItem(FIDitem[] FItems, int FID, int EType) {
            int i = 0;
            while (FItems[i] != null) {
                if (FItems[i].FID == FID && (FItems[i].EFType == EType)) break;
                i++;
            }
            if (FItems[i] == null) return -1;
            return i;
        }

        /**
         * Reads consecutive blocks that each start with the tag byte 0x76 and a command byte,
         * parsing kinds 0x01 to 0x05 and returning 'S' instead of 'M' when a kind 0x11 to 0x15
         * appears. It stops at the first byte pair whose tag is not 0x76. Then, when a TREP01
         * block exists, it verifies the certificate chain and the signature of every parsed block
         * with the recovered unit key.
         */
        private char ProcessMfile(byte[] FileData, int[] FPos, MfileData MFileData, SFileData SFile, RsaPublicKey ECPK) {
            ArrayList TREP02s = new ArrayList();
            int Pos = FPos[0]; // parsing starts where the caller found the first block
            int PosTmp[] = new int[1];
            int ks = FileData.length;
            char FType = 'M';
            byte EntityTag = 0;
            byte Command = 0;
            while (ks > Pos) {
                PosTmp[0] = Pos;
                EntityTag = (byte) ReadInt(FileData, PosTmp, 1);
                Command = (byte) ReadInt(FileData, PosTmp, 1);
                Pos = PosTmp[0];
                // At the end of the data ReadInt returns -1, which is not 0x76 either, so a
                // truncated pair also ends the loop; FPos[0] is then set to the position 2 bytes
                // past the pair.
                if (EntityTag != 0x76) break;
                // Each ProcessTREPxx reads from PosTmp, which already points past the two tag
                // bytes, and leaves it after the block's 128-byte signature.
                switch (Command) {
                    case 0x01: // TREP 01
                        MFileData.TREP01 = ProcessTREP01(FileData, PosTmp);
                        break;
                    case 0x02: // TREP 02
                        TREP02data TR = ProcessTREP02(FileData, PosTmp);
                        TREP02s.add(TR);
                        break;
                    case 0x03: // TREP 03
                        MFileData.TREP03 = ProcessTREP03(FileData, PosTmp);
                        break;
                    case 0x04: // TREP 04
                        MFileData.TREP04 = ProcessTREP04(FileData, PosTmp);
                        break;
                    case 0x05: // TREP 05
                        MFileData.TREP05 = ProcessTREP05(FileData, PosTmp);
                        break;
                    case 0x11: // TREP 11
                    case 0x12: // TREP 12
                    case 0x13: // TREP 13
                    case 0x14: // TREP 14
                    case 0x15: // TREP 15
                        // These blocks are not parsed: only the type letter changes, and the next
                        // pass reads the two bytes that follow the tag pair as a new tag. An
                        // unknown command under tag 0x76 is handled the same way.
                        FType = 'S';
                        break;
                }
                Pos = PosTmp[0];
            } // while
            // An array in every case, empty when no daily block was found.
            MFileData.TREP02 = new TREP02data[TREP02s.size()];
            if (TREP02s.size() > 0) {
                for (int z = 0; z < TREP02s.size(); z++) {
                    TREP02data tr = (TREP02data) TREP02s.get(z);
                    MFileData.TREP02[z] = tr;
                }
            }
            TREP02s.clear();
            FPos[0] = Pos;

            // Chain order: the loaded key opens the member-state certificate, its recovered key
            // opens the unit certificate, and the unit key checks each block. A failure at either
            // certificate records one error on TREP01 and skips all block checks; without TREP01
            // there is no unit key, and the only error is ERROR_MISSING_TREP01 at position 0.
            if (MFileData.TREP01 != null) {
                // Verify Digital Signatures
                if (AttemptVerification(ECPK.PublicKey, MFileData.TREP01.MemberStateCertificate) != 0)
                    MFileData.TREP01.AddError((byte) Errors.ERROR_MEMBERSTATE_CERTIFICATE_WRONG.ordinal(), MFileData.TREP01.FilePosBeginData);
                else if (AttemptVerification(MFileData.TREP01.MemberStateCertificate.DecryptedCertificate.PublicKey, MFileData.TREP01.VUCertificate) != 0)
                    MFileData.TREP01.AddError((byte) Errors.ERROR_VU_CERTIFICATE_WRONG.ordinal(), MFileData.TREP01.FilePosBeginData);
                else {
                    myLog("FileData = " + FileData.length + " MfileData.TREP01.FilePosBeginData = " + MFileData.TREP01.FilePosBeginData);
                    myLog("CERTIFICATE_SIZE " + LAccessories.byteArrayToHex(CERTIFICATE_SIZE));
                    myLog("MfileData.TREP01.FilePosEndData = " + MFileData.TREP01.FilePosEndData);
                    // The signed data of TREP01 leaves out the two tag bytes and both 194-byte
                    // certificates: with the tag at offset 0 it spans from 390 up to
                    // FilePosEndData.
                    if (CheckTrepSignature(FileData, MFileData.TREP01.FilePosBeginData + (byteToUnsignedInt(CERTIFICATE_SIZE) * 2) + 2, (MFileData.TREP01.FilePosEndData - MFileData.TREP01.FilePosBeginData) - (byteToUnsignedInt(CERTIFICATE_SIZE) * 2) - 2, MFileData.TREP01.FilePosBeginSignature, MFileData.TREP01.VUCertificate.DecryptedCertificate.PublicKey) != 0)
                        MFileData.TREP01.AddError((byte) Errors.ERROR_SIGNATURE_INVALID.ordinal(), MFileData.TREP01.FilePosBeginData);
                    if (MFileData.TREP03 != null) {
                        myLog("MfileData.TREP03 part");
                        // The other blocks are signed from the byte after their two tag bytes up
                        // to the start of their signature.
                        if (CheckTrepSignature(FileData, MFileData.TREP03.FilePosBeginData + 2, (MFileData.TREP03.FilePosEndData - MFileData.TREP03.FilePosBeginData) - 2, MFileData.TREP03.FilePosBeginSignature, MFileData.TREP01.VUCertificate.DecryptedCertificate.PublicKey) != 0)
                            MFileData.TREP03.AddError((byte) Errors.ERROR_SIGNATURE_INVALID.ordinal(), MFileData.TREP03.FilePosBeginData);
                    }
                    if (MFileData.TREP04 != null) {
                        if (CheckTrepSignature(FileData, MFileData.TREP04.FilePosBeginData + 2, (MFileData.TREP04.FilePosEndData - MFileData.TREP04.FilePosBeginData) - 2, MFileData.TREP04.FilePosBeginSignature, MFileData.TREP01.VUCertificate.DecryptedCertificate.PublicKey) != 0)
                            MFileData.TREP04.AddError((byte) Errors.ERROR_SIGNATURE_INVALID.ordinal(), MFileData.TREP04.FilePosBeginData);
                    }
                    if (MFileData.TREP05 != null) {
                        if (CheckTrepSignature(FileData, MFileData.TREP05.FilePosBeginData + 2, (MFileData.TREP05.FilePosEndData - MFileData.TREP05.FilePosBeginData) - 2, MFileData.TREP05.FilePosBeginSignature, MFileData.TREP01.VUCertificate.DecryptedCertificate.PublicKey) != 0)
                            MFileData.TREP05.AddError((byte) Errors.ERROR_SIGNATURE_INVALID.ordinal(), MFileData.TREP05.FilePosBeginData);
                    }

                    if (MFileData.TREP02 != null) {
                        for (int y = 0; y != MFileData.TREP02.length; y++) {
                            TREP02data tr = MFileData.TREP02[y];
                            if (CheckTrepSignature(FileData, tr.FilePosBeginData + 2, (tr.FilePosEndData - tr.FilePosBeginData) - 2, tr.FilePosBeginSignature, MFileData.TREP01.VUCertificate.DecryptedCertificate.PublicKey) != 0) {
                                myLoge("digital signature mistake");
                                // The error carries the block's BaseDate, so the failing day is
                                // recorded with it.
                                tr.AddError(tr.BaseDate, (byte) Errors.ERROR_SIGNATURE_INVALID.ordinal(), tr.FilePosBeginData);
                            }
                        }
                    }
                }
            } else MFileData.AddError((byte) Errors.ERROR_MISSING_TREP01.ordinal(), 0);
            return FType;
        }

        /**
         * Same as ProcessMfile except that the first daily block ends the scan: that block is not
         * parsed and nothing after it is read, so TREP02 stays empty and only blocks before it are
         * verified.
         */
        private char ProcessMfileShort(byte[] FileData, int[] FPos, MfileData MFileData, SFileData SFile, RsaPublicKey ECPK) {
            ArrayList TREP02s = new ArrayList();
            int Pos = FPos[0]; // parsing starts where the caller found the first block
            int PosTmp[] = new int[1];
            int ks = FileData.length;
            char FType = 'M';
            byte EntityTag = 0;
            byte Command = 0;
            while (ks > Pos) {
                PosTmp[0] = Pos;
                EntityTag = (byte) ReadInt(FileData, PosTmp, 1);
                Command = (byte) ReadInt(FileData, PosTmp, 1);
                Pos = PosTmp[0];
                if (EntityTag != 0x76) break;
                switch (Command) {
                    case 0x01: // TREP 01
                        MFileData.TREP01 = ProcessTREP01(FileData, PosTmp);
                        break;
                    case 0x02: // TREP 02 stops the short scan
                        // Setting PosTmp to ks ends the loop and leaves FPos[0] at the end of the
                        // data, which also ends the loop in ReadDDDFile.
                        PosTmp[0] = ks;
                        break;
                    case 0x03: // TREP 03
                        MFileData.TREP03 = ProcessTREP03(FileData, PosTmp);
                        break;
                    case 0x04: // TREP 04
                        MFileData.TREP04 = ProcessTREP04(FileData, PosTmp);
                        break;
                    case 0x05: // TREP 05
                        MFileData.TREP05 = ProcessTREP05(FileData, PosTmp);
                        break;
                    case 0x11: // TREP 11
                    case 0x12: // TREP 12
                    case 0x13: // TREP 13
                    case 0x14: // TREP 14
                    case 0x15: // TREP 15
                        FType = 'S';
                        break;
                }
                Pos = PosTmp[0];
            } // while
            MFileData.TREP02 = new TREP02data[TREP02s.size()];
            if (TREP02s.size() > 0) {
                for (int z = 0; z < TREP02s.size(); z++) {
                    TREP02data tr = (TREP02data) TREP02s.get(z);
                    MFileData.TREP02[z] = tr;
                }
            }
            TREP02s.clear();
            FPos[0] = Pos;

            if (MFileData.TREP01 != null) {
                // Verify Digital Signatures
                if (AttemptVerification(ECPK.PublicKey, MFileData.TREP01.MemberStateCertificate) != 0)
                    MFileData.TREP01.AddError((byte) Errors.ERROR_MEMBERSTATE_CERTIFICATE_WRONG.ordinal(), MFileData.TREP01.FilePosBeginData);
                else if (AttemptVerification(MFileData.TREP01.MemberStateCertificate.DecryptedCertificate.PublicKey, MFileData.TREP01.VUCertificate) != 0)
                    MFileData.TREP01.AddError((byte) Errors.ERROR_VU_CERTIFICATE_WRONG.ordinal(), MFileData.TREP01.FilePosBeginData);
                else {
                    myLog("FileData = " + FileData.length + " MfileData.TREP01.FilePosBeginData = " + MFileData.TREP01.FilePosBeginData);
                    myLog("CERTIFICATE_SIZE " + LAccessories.byteArrayToHex(CERTIFICATE_SIZE));
                    myLog("MfileData.TREP01.FilePosEndData = " + MFileData.TREP01.FilePosEndData);
                    if (CheckTrepSignature(FileData, MFileData.TREP01.FilePosBeginData + (byteToUnsignedInt(CERTIFICATE_SIZE) * 2) + 2, (MFileData.TREP01.FilePosEndData - MFileData.TREP01.FilePosBeginData) - (byteToUnsignedInt(CERTIFICATE_SIZE) * 2) - 2, MFileData.TREP01.FilePosBeginSignature, MFileData.TREP01.VUCertificate.DecryptedCertificate.PublicKey) != 0)
                        MFileData.TREP01.AddError((byte) Errors.ERROR_SIGNATURE_INVALID.ordinal(), MFileData.TREP01.FilePosBeginData);
                    if (MFileData.TREP03 != null) {
                        myLog("MfileData.TREP03 part");
                        if (CheckTrepSignature(FileData, MFileData.TREP03.FilePosBeginData + 2, (MFileData.TREP03.FilePosEndData - MFileData.TREP03.FilePosBeginData) - 2, MFileData.TREP03.FilePosBeginSignature, MFileData.TREP01.VUCertificate.DecryptedCertificate.PublicKey) != 0)
                            MFileData.TREP03.AddError((byte) Errors.ERROR_SIGNATURE_INVALID.ordinal(), MFileData.TREP03.FilePosBeginData);
                    }
                    if (MFileData.TREP04 != null) {
                        if (CheckTrepSignature(FileData, MFileData.TREP04.FilePosBeginData + 2, (MFileData.TREP04.FilePosEndData - MFileData.TREP04.FilePosBeginData) - 2, MFileData.TREP04.FilePosBeginSignature, MFileData.TREP01.VUCertificate.DecryptedCertificate.PublicKey) != 0)
                            MFileData.TREP04.AddError((byte) Errors.ERROR_SIGNATURE_INVALID.ordinal(), MFileData.TREP04.FilePosBeginData);
                    }
                    if (MFileData.TREP05 != null) {
                        if (CheckTrepSignature(FileData, MFileData.TREP05.FilePosBeginData + 2, (MFileData.TREP05.FilePosEndData - MFileData.TREP05.FilePosBeginData) - 2, MFileData.TREP05.FilePosBeginSignature, MFileData.TREP01.VUCertificate.DecryptedCertificate.PublicKey) != 0)
                            MFileData.TREP05.AddError((byte) Errors.ERROR_SIGNATURE_INVALID.ordinal(), MFileData.TREP05.FilePosBeginData);
                    }

                    if (MFileData.TREP02 != null) {
                        for (int y = 0; y != MFileData.TREP02.length; y++) {
                            TREP02data tr = MFileData.TREP02[y];
                            if (CheckTrepSignature(FileData, tr.FilePosBeginData + 2, (tr.FilePosEndData - tr.FilePosBeginData) - 2, tr.FilePosBeginSignature, MFileData.TREP01.VUCertificate.DecryptedCertificate.PublicKey) != 0) {
                                myLoge("digital signature mistake");
                                tr.AddError(tr.BaseDate, (byte) Errors.ERROR_SIGNATURE_INVALID.ordinal(), tr.FilePosBeginData);
                            }
                        }
                    }
                }
            } else MFileData.AddError((byte) Errors.ERROR_MISSING_TREP01.ordinal(), 0);
            return FType;
        }

        /**
         * Copies DataLength bytes from DataBegin and 128 signature bytes from SignatureBegin and
         * checks them with checkSignature. Returns 0 when valid, 1 for any failure code, and -1
         * when an offset lies outside the data or the length is negative and the copy throws;
         * callers count any nonzero value as invalid.
         */
        private int CheckTrepSignature(byte[] FileData, int DataBegin, int DataLength, int SignatureBegin, PublicKey PublicKeyBC) {
            try {
                myLog("CheckTrepSignature start  FileData = " + LAccessories.byteArrayToHex(FileData));
                myLog("DataBegin = " + DataBegin + " DataLength = " + DataLength + " SignatureBegin = " + SignatureBegin);
                Signature Sig = new Signature();
                byte[] FData = new byte[DataLength];
                System.arraycopy(FileData, DataBegin, FData, 0, DataLength);
                System.arraycopy(FileData, SignatureBegin, Sig.signature, 0, byteToUnsignedInt(SIGNATURE_SIZE));
                return (checkSignature(PublicKeyBC, FData, Sig) != 0) ? 1 : 0;
            } catch (Exception e) {
                LAccessories.myLogError(group, "CheckTrepSignature Exception = " + e.getMessage());
                return -1;
            }
        }

        /**
         * Removes the sign extension: -128 gives 128 and -62 gives 194; the 0x00 << 24 term is 0
         * and does not change the result.
         */
        private int byteToUnsignedInt(byte b) {
            return 0x00 << 24 | b & 0xff;
        } // convert from signed bytes to unsigned

        /**
         * Expects Pos[0] just after the two tag bytes and points FilePosBeginData back at the tag.
         * Reads two certificates, a 17-character identification number, the registration, three
         * times, the slot status, the download data, then the counted lock and control records,
         * and the signature right after them.
         */
        private TREP01data ProcessTREP01(byte[] FileData, int[] Pos) {
            TREP01data Rec = new TREP01data();
            Rec.FilePosBeginData = Pos[0] - 2;
            ReadCertificate(FileData, Pos, Rec.MemberStateCertificate);
            ReadCertificate(FileData, Pos, Rec.VUCertificate);
            Rec.VehicleIdentificationNumber = ReadString(FileData, Pos, 17);
            ReadVehicleRegistrationIdentification(FileData, Pos, Rec.VehicleRegistrationIdentification);
            ReadUnixTimestamp(FileData, Pos);
            Rec.CurrentDateTime = ReadUnixTimestampCalendar;
            ReadUnixTimestamp(FileData, Pos);
            Rec.VuDownloadablePeriod.minDownloadableTime = ReadUnixTimestampCalendar;
            ReadUnixTimestamp(FileData, Pos);
            Rec.VuDownloadablePeriod.maxDownloadableTime = ReadUnixTimestampCalendar;
            Rec.CardSlotStatus = (byte) ReadInt(FileData, Pos, 1);
            ReadUnixTimestamp(FileData, Pos);
            Rec.VuDownloadActivityData.downloadingTime = ReadUnixTimestampCalendar;
            ReadFullCardNumber(FileData, Pos, Rec.VuDownloadActivityData.fullCardNumber, false);
            ReadRealName(FileData, Pos, Rec.VuDownloadActivityData.companyOrWorkshopName);
            // Counts are signed bytes: a count above 127 is negative and the record array is left
            // null, as for 0.
            Rec.VuCompanyLocksData.noOfLocks = (byte) ReadInt(FileData, Pos, 1);
            if (Rec.VuCompanyLocksData.noOfLocks > 0) {
                Rec.VuCompanyLocksData.VuCompanyLocksRecords = new VuCompanyLocksRecord[Rec.VuCompanyLocksData.noOfLocks];
                for (int i = 0; i != Rec.VuCompanyLocksData.noOfLocks; i++) {
                    Rec.VuCompanyLocksData.VuCompanyLocksRecords[i] = new VuCompanyLocksRecord();
                    ReadVuCompanyLockRecord(FileData, Pos, Rec.VuCompanyLocksData.VuCompanyLocksRecords[i]);
                }
            } else Rec.VuCompanyLocksData.VuCompanyLocksRecords = null;
            Rec.VuControlActivityData.noOfControls = (byte) ReadInt(FileData, Pos, 1);
            if (Rec.VuControlActivityData.noOfControls > 0) {
                Rec.VuControlActivityData.VuControlActivityRecords = new VuControlActivityRecord[Rec.VuControlActivityData.noOfControls];
                for (int i = 0; i != Rec.VuControlActivityData.noOfControls; i++) {
                    Rec.VuControlActivityData.VuControlActivityRecords[i] = new VuControlActivityRecord();
                    ReadVuControlActivityData(FileData, Pos, Rec.VuControlActivityData.VuControlActivityRecords[i]);
                }
            } else Rec.VuControlActivityData.VuControlActivityRecords = null;

            // The signature follows the data without a gap, so both offsets are the same.
            Rec.FilePosEndData = Pos[0];
            // Signature
            Rec.FilePosBeginSignature = Pos[0];
            ReadSignature(FileData, Pos, Rec.Signature);
            Rec.FilePosEndSignature = Pos[0];
            return Rec;
        }

        /**
         * Reads one daily block: its time, which also yields BaseDate at midnight, the midnight
         * odometer value, then four counted lists in fixed order and the trailing signature.
         */
        private TREP02data ProcessTREP02(byte[] FileData, int[] Pos) {
            TREP02data Rec = new TREP02data();
            Rec.FilePosBeginData = Pos[0] - 2;
            ReadUnixTimestamp(FileData, Pos);
            Rec.TimeReal = ReadUnixTimestampCalendar;
            // date() sets the fields of the calendar it receives to 00:00:00, so TimeReal is cut
            // to midnight as well as BaseDate.
            Rec.BaseDate = date(Rec.TimeReal);
            Rec.OdometerValueMidnight = ReadInt(FileData, Pos, 3);

            // VU Card IW Data
            int vuCardIWLen = ReadInt(FileData, Pos, 2);
            // Two-byte count; each record that follows takes 129 bytes.
            Rec.VuCardIWData.noOfVuCardIWRecords = vuCardIWLen;

            if (Rec.VuCardIWData.noOfVuCardIWRecords > 0) {
                Rec.VuCardIWData.VuCardIWRecords = new VuCardIWRecord[Rec.VuCardIWData.noOfVuCardIWRecords];
                for (int i = 0; i != Rec.VuCardIWData.noOfVuCardIWRecords; i++) {
                    Rec.VuCardIWData.VuCardIWRecords[i] = new VuCardIWRecord();
                    ReadVuCardIWRecord(FileData, Pos, Rec.VuCardIWData.VuCardIWRecords[i]);
                }
            }

            // VU Activity Daily Data
            Rec.VuActivityDailyData.noOfActivityChanges = ReadInt(FileData, Pos, 2);
            if (Rec.VuActivityDailyData.noOfActivityChanges > 0) {
                Rec.VuActivityDailyData.ActivityChangeInfos = new ActivityChangeInfo[Rec.VuActivityDailyData.noOfActivityChanges];
                for (int i = 0; i != Rec.VuActivityDailyData.noOfActivityChanges; i++) {
                    Rec.VuActivityDailyData.ActivityChangeInfos[i] = new ActivityChangeInfo();
                    Rec.VuActivityDailyData.ActivityChangeInfos[i].Value = ReadInt(FileData, Pos, 2);
                    Rec.VuActivityDailyData.ActivityChangeInfos[i].t = (short) (Rec.VuActivityDailyData.ActivityChangeInfos[i].Value & 0x7FF); // (Value & 2047) 
                    Rec.VuActivityDailyData.ActivityChangeInfos[i].a = (byte) ((Rec.VuActivityDailyData.ActivityChangeInfos[i].Value >> 11) & 0x3);
                    Rec.VuActivityDailyData.ActivityChangeInfos[i].p = (byte) ((Rec.VuActivityDailyData.ActivityChangeInfos[i].Value >> 13) & 0x1);
                    Rec.VuActivityDailyData.ActivityChangeInfos[i].c = (byte) ((Rec.VuActivityDailyData.ActivityChangeInfos[i].Value >> 14) & 0x1);
                    Rec.VuActivityDailyData.ActivityChangeInfos[i].s = (byte) ((Rec.VuActivityDailyData.ActivityChangeInfos[i].Value >> 15) & 0x1);
                    // Change times are t minutes after BaseDate, e.g. t = 376 gives 06:16 on that
                    // day.
                    Rec.VuActivityDailyData.ActivityChangeInfos[i].CalculatedTime = DatesAddSec(Rec.BaseDate, Rec.VuActivityDailyData.ActivityChangeInfos[i].t * 60);
                }
            }
            // Vu Place Daily Work Period Data
            Rec.VuPlaceDailyWorkPeriodData.noOfPlaceRecords = (byte) ReadInt(FileData, Pos, 1);
            if (Rec.VuPlaceDailyWorkPeriodData.noOfPlaceRecords > 0) {
                Rec.VuPlaceDailyWorkPeriodData.VuPlaceDailyWorkPeriodRecords = new VuPlaceDailyWorkPeriodRecord[Rec.VuPlaceDailyWorkPeriodData.noOfPlaceRecords];
                for (int i = 0; i != Rec.VuPlaceDailyWorkPeriodData.noOfPlaceRecords; i++) {
                    Rec.VuPlaceDailyWorkPeriodData.VuPlaceDailyWorkPeriodRecords[i] = new VuPlaceDailyWorkPeriodRecord();
                    ReadVuPlaceDailyWorkPeriodRecord(FileData, Pos, Rec.VuPlaceDailyWorkPeriodData.VuPlaceDailyWorkPeriodRecords[i]);
                }
            }
            // Vu Specific Condition Data
            Rec.VuSpecificConditionData.noOfSpecificConditionData = ReadInt(FileData, Pos, 2);
            if (Rec.VuSpecificConditionData.noOfSpecificConditionData > 0) {
                Rec.VuSpecificConditionData.SpecificConditionRecords = new SpecificConditionRecord[Rec.VuSpecificConditionData.noOfSpecificConditionData];
                for (int i = 0; i != Rec.VuSpecificConditionData.noOfSpecificConditionData; i++) {
                    Rec.VuSpecificConditionData.SpecificConditionRecords[i] = new SpecificConditionRecord();
                    ReadVuSpecificConditionData(FileData, Pos, Rec.VuSpecificConditionData.SpecificConditionRecords[i]);
                }
            }
            // Signature
            Rec.FilePosEndData = Pos[0];
            Rec.FilePosBeginSignature = Pos[0];
            ReadSignature(FileData, Pos, Rec.Signature);
            Rec.FilePosEndSignature = Pos[0];
            return Rec;
        }

        /**
         * Reads the counted fault and event lists, a fixed 9-byte over-speeding control block, the
         * counted over-speeding event and time adjustment lists, in that file order, then the
         * signature.
         */
        private TREP03data ProcessTREP03(byte[] FileData, int[] Pos) {
            TREP03data Rec = new TREP03data();
            Rec.FilePosBeginData = Pos[0] - 2;
            // Vu Fault Data
            Rec.VuFaultData.noOfFaults = (byte) ReadInt(FileData, Pos, 1);
            // The count was cast to byte, so a value above 127 reads as negative and no fault
            // records are read.
            if (Rec.VuFaultData.noOfFaults > 0) {
                Rec.VuFaultData.VuFaultRecords = new VuFaultRecord[Rec.VuFaultData.noOfFaults];
                for (int i = 0; i != Rec.VuFaultData.noOfFaults; i++) {
                    Rec.VuFaultData.VuFaultRecords[i] = new VuFaultRecord();
                    ReadVuFaultRecord(FileData, Pos, Rec.VuFaultData.VuFaultRecords[i]);
                }
            }
            // VuEventData
            Rec.VuEventData.noOfVuEvents = (byte) ReadInt(FileData, Pos, 1);
            if (Rec.VuEventData.noOfVuEvents > 0) {
                Rec.VuEventData.VuEventRecords = new VuEventRecord[Rec.VuEventData.noOfVuEvents];
                for (int i = 0; i != Rec.VuEventData.noOfVuEvents; i++) {
                    Rec.VuEventData.VuEventRecords[i] = new VuEventRecord();
                    ReadVuEventRecord(FileData, Pos, Rec.VuEventData.VuEventRecords[i]);
                }
            }
            // VuOverSpeedingControlData
            ReadVuOverSpeedingControlData(FileData, Pos, Rec.VuOverSpeedingControlData);
            // VuOverSpeedingEventData
            Rec.VuOverSpeedingEventData.noOfVuOverSpeedingEvents = (byte) ReadInt(FileData, Pos, 1);
            if (Rec.VuOverSpeedingEventData.noOfVuOverSpeedingEvents > 0) {
                Rec.VuOverSpeedingEventData.VuOverSpeedingEventRecords = new VuOverSpeedingEventRecord[Rec.VuOverSpeedingEventData.noOfVuOverSpeedingEvents];
                for (int i = 0; i != Rec.VuOverSpeedingEventData.noOfVuOverSpeedingEvents; i++) {
                    Rec.VuOverSpeedingEventData.VuOverSpeedingEventRecords[i] = new VuOverSpeedingEventRecord();
                    ReadVuOverSpeedingEventData(FileData, Pos, Rec.VuOverSpeedingEventData.VuOverSpeedingEventRecords[i]);
                }
            }
            // VuTimeAdjustmentData
            Rec.VuTimeAdjustmentData.noOfVuTimeAdjustmentRecords = (byte) ReadInt(FileData, Pos, 1);
            if (Rec.VuTimeAdjustmentData.noOfVuTimeAdjustmentRecords > 0) {
                Rec.VuTimeAdjustmentData.VuTimeAdjustmentRecords = new VuTimeAdjustmentRecord[Rec.VuTimeAdjustmentData.noOfVuTimeAdjustmentRecords];
                for (int i = 0; i != Rec.VuTimeAdjustmentData.noOfVuTimeAdjustmentRecords; i++) {
                    Rec.VuTimeAdjustmentData.VuTimeAdjustmentRecords[i] = new VuTimeAdjustmentRecord();
                    ReadVuTimeAdjustmentRecord(FileData, Pos, Rec.VuTimeAdjustmentData.VuTimeAdjustmentRecords[i]);
                }
            }

            // Signature
            Rec.FilePosEndData = Pos[0];
            Rec.FilePosBeginSignature = Pos[0];
            ReadSignature(FileData, Pos, Rec.Signature);
            Rec.FilePosEndSignature = Pos[0];
            return Rec;
        }

        private TREP04data ProcessTREP04(byte[] FileData, int[] Pos) {
            TREP04data Rec = new TREP04data();
            Rec.FilePosBeginData = Pos[0] - 2;
            // VuDetailedSpeedData
            Rec.VuDetailedSpeedData.noOfSpeedBlocks = (short) ReadInt(FileData, Pos, 2);
            // Each speed block is 64 bytes; the count is cast to short, so a count above 32767
            // reads no blocks.
            if (Rec.VuDetailedSpeedData.noOfSpeedBlocks > 0) {
                Rec.VuDetailedSpeedData.VuDetailedSpeedBlocks = new VuDetailedSpeedBlock[Rec.VuDetailedSpeedData.noOfSpeedBlocks];
                for (int i = 0; i != Rec.VuDetailedSpeedData.noOfSpeedBlocks; i++) {
                    Rec.VuDetailedSpeedData.VuDetailedSpeedBlocks[i] = new VuDetailedSpeedBlock();
                    ReadVuDetailedSpeedBlock(FileData, Pos, Rec.VuDetailedSpeedData.VuDetailedSpeedBlocks[i]);
                }
            }
            // Signature
            Rec.FilePosEndData = Pos[0];
            Rec.FilePosBeginSignature = Pos[0];
            ReadSignature(FileData, Pos, Rec.Signature);
            Rec.FilePosEndSignature = Pos[0];
            return Rec;
        }

        private TREP05data ProcessTREP05(byte[] FileData, int[] Pos) {
            TREP05data Rec = new TREP05data();
            Rec.FilePosBeginData = Pos[0] - 2;
            ReadVuIdentification(FileData, Pos, Rec.VuIdentification);
            ReadSensorPaired(FileData, Pos, Rec.SensorPaired);
            // Reads 116 identification bytes and 20 sensor bytes before this count; each
            // calibration record then takes 167 bytes, followed by the signature.
            Rec.VuCalibrationData.noOfVuCalibrationRecords = (byte) ReadInt(FileData, Pos, 1);
            if (Rec.VuCalibrationData.noOfVuCalibrationRecords > 0) {
                Rec.VuCalibrationData.VuCalibrationRecords = new VuCalibrationRecord[Rec.VuCalibrationData.noOfVuCalibrationRecords];
                for (int i = 0; i != Rec.VuCalibrationData.noOfVuCalibrationRecords; i++) {
                    Rec.VuCalibrationData.VuCalibrationRecords[i] = new VuCalibrationRecord();
                    ReadVuCalibrationRecord(FileData, Pos, Rec.VuCalibrationData.VuCalibrationRecords[i]);
                }
            }
            // Signature
            Rec.FilePosEndData = Pos[0];
            Rec.FilePosBeginSignature = Pos[0];
            ReadSignature(FileData, Pos, Rec.Signature);
            Rec.FilePosEndSignature = Pos[0];
            return Rec;
        }

        // ECPK file
        private int ReadECPKfile(DDDfileData[] FileDatas, byte[] ecpkfilename) {
            // Splits the 144 key bytes into an 8-byte holder reference, a 128-byte modulus and an
            // 8-byte exponent. Returns 1 for null or no bytes, 2 for any other length and 0 on
            // success; in every case FileDatas[0].ECPK is replaced, so a rejected key leaves a new
            // RsaPublicKey whose key arrays keep their initial contents.
            int rVal;
            RsaPublicKey ECPK = new RsaPublicKey();
            if (ecpkfilename == null || ecpkfilename.length == 0) {
                rVal = 1;
            } else {
                ECPK.OrigRSAKey = Arrays.copyOf(ecpkfilename, ecpkfilename.length);
                if (ECPK.OrigRSAKey.length != 144) {
                    rVal = 2;
                } else {
                    ECPK.HolderReference = Arrays.copyOfRange(ECPK.OrigRSAKey, 0, 8);
                    ECPK.PublicKey.PublicKeyModulus = Arrays.copyOfRange(ECPK.OrigRSAKey, 8, 136);
                    ECPK.PublicKey.PublicKeyExponent = Arrays.copyOfRange(ECPK.OrigRSAKey, 136, 144);
                    rVal = 0;
                }
            }
            FileDatas[0].ECPK = ECPK;
            return rVal;
        }

        /**
         * Computes SrcArray to the power e modulo n, with modulus, exponent and input all read as
         * unsigned big-endian numbers; both verifiers build on this operation. The extra leading
         * zero byte changes no value, since signum 1 already makes BigInteger read the bytes as
         * non-negative.
         */
        private BigInteger perform(PublicKey PubK, byte[] SrcArray) {
            myLog("perform start");
            byte[] tValue = new byte[PubK.PublicKeyModulus.length + 1];
            System.arraycopy(PubK.PublicKeyModulus, 0, tValue, 1, PubK.PublicKeyModulus.length);
            tValue[0] = 0;
            BigInteger nValue = new BigInteger(1, tValue);

            tValue = new byte[PubK.PublicKeyExponent.length + 1];
            System.arraycopy(PubK.PublicKeyExponent, 0, tValue, 1, PubK.PublicKeyExponent.length);
            tValue[0] = 0;
            BigInteger eValue = new BigInteger(1, tValue);

            tValue = new byte[SrcArray.length + 1];
            System.arraycopy(SrcArray, 0, tValue, 1, SrcArray.length);
            tValue[0] = 0;

            BigInteger Res = new BigInteger(1, tValue);
            return Res.modPow(eValue, nValue);
        } // perform

        /**
         * Returns the 20-byte SHA-1 digest; the 40-byte array created first is returned only when
         * the platform has no SHA-1 provider.
         */
        private byte[] sha1(byte[] signature) {
            byte[] result = new byte[40];
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                result = md.digest(signature);
            } catch (NoSuchAlgorithmException e) {
                LAccessories.myLogError(group, "sha1 Exception = " + e.getLocalizedMessage());
            }
            return result;
        } // sha1

        /**
         * Returns a new array in reverse order, e.g. {1, 2, 3} gives {3, 2, 1}; null for null or
         * empty input.
         */
        private byte[] ArrayReverse(byte[] source) {
            byte[] result = null;
            if (source == null) return result;
            if (source.length == 0) return result;
            result = new byte[source.length];
            int x = 0;
            for (int i = source.length - 1; i > -1; i--) {
                result[x] = source[i];
                x++;
            }
            return result;
        }

        /**
         * Opens a certificate with PubK. The recovered value must start with 0x6A and hold 0xBC at
         * index 127; bytes 1 to 106 are recovered content and bytes 107 to 126 a SHA-1 hash. The
         * 106 bytes joined with the certificate's 58-byte remainder make 164 bytes whose hash must
         * equal the recovered one. Returns 0 and fills DecryptedCertificate on success, 1 on a bad
         * frame, 2 on a hash mismatch; a value shorter than 128 bytes makes index 127 throw, which
         * is not caught here.
         */
        private int AttemptVerification(PublicKey PubK, Certificate certificate) {
            int returncode = 0;
            byte[] tmpres = perform(PubK, certificate.Signature).toByteArray();
            if ((tmpres[0] == 0x6A) && (tmpres[127] == (byte) 0xBC)) { // 0xBC = 188
                byte[] recdata = new byte[106];
                System.arraycopy(tmpres, 1, recdata, 0, 106);
                byte[] rechash = new byte[20];
                System.arraycopy(tmpres, 107, rechash, 0, 20);
                // 106 + 58 = 164 bytes, the length of DecryptedCertificate.CertificateContent.
                byte[] SignerEC = new byte[164]; // recdata(106)+Certificate.PublicKeyRemainder(58)
                System.arraycopy(recdata, 0, SignerEC, 0, 106);
                System.arraycopy(certificate.PublicKeyRemainder, 0, SignerEC, 106, HASH_SIZE);
                byte[] CheckOK = sha1(SignerEC);
                if (Arrays.equals(CheckOK, rechash)) {
                    // Layout of the 164 bytes: profile 1 byte at 0, authority reference 8 at 1,
                    // holder authorisation 7 at 9, end of validity 4 at 16, holder reference 8 at
                    // 20, modulus 128 at 28 and exponent 8 at 156, ending at 164.
                    System.arraycopy(SignerEC, 0, certificate.DecryptedCertificate.ProfileIdentifier, 0, 1);
                    System.arraycopy(SignerEC, 1, certificate.DecryptedCertificate.AuthorityReference, 0, 8);
                    System.arraycopy(SignerEC, 9, certificate.DecryptedCertificate.HolderAuthorisation, 0, 7);
                    System.arraycopy(SignerEC, 16, certificate.DecryptedCertificate.EndOfValidity, 0, 4);
                    System.arraycopy(SignerEC, 20, certificate.DecryptedCertificate.HolderReference, 0, 8);
                    System.arraycopy(SignerEC, 28, certificate.DecryptedCertificate.PublicKey.PublicKeyModulus, 0, 128);
                    System.arraycopy(SignerEC, 156, certificate.DecryptedCertificate.PublicKey.PublicKeyExponent, 0, 8);
                    // The card certificate step in ProcessCfile reads this flag before trying the
                    // next link of the chain.
                    certificate.DecryptedCertificate.isVerified = true;
                } else returncode = 2; // Checksum error (certificate is corrupted or key is not correct)
            } else returncode = 1; // Recovery error (unexpected header/trailer or key is not correct)
            return returncode;
        }

        /**
         * Checks a 128-byte signature over SignedData with PubK. The recovered block is read at
         * fixed indexes: bytes 107 to 126 must equal the SHA-1 of SignedData, bytes 92 to 106 must
         * equal der, and bytes 1 to 90 must all be 0xFF, checked in that order. Returns 0 on
         * success, 1 when the hash differs, 2 when the prefix differs, and 3 when a padding byte
         * differs or anything throws, e.g. a recovered block too short for index 126.
         */
        private int checkSignature(PublicKey PubK, byte[] SignedData, Signature signature) {
            myLog("SignedData = " + LAccessories.byteArrayToHex(SignedData));
            myLog("Signature = " + LAccessories.byteArrayToHex(signature.signature));
            // 3 is also what an exception leaves, since the catch block does not change it.
            int returncode = 3; // no valid
            try {
                BigInteger result = perform(PubK, signature.signature);
                byte[] srdash = result.toByteArray();
                myLog("srdash = " + LAccessories.byteArrayToHex(srdash));
                byte[] hdash = new byte[20];
                // Taking index 107 to 126 assumes the recovered block's bytes line up with these
                // fixed positions; a shorter array throws and ends with 3.
                System.arraycopy(srdash, 107, hdash, 0, 20);
                myLog("hdash = " + LAccessories.byteArrayToHex(hdash));
                byte[] sha1_result = sha1(SignedData);
                myLog("sha1_result = " + LAccessories.byteArrayToHex(sha1_result));
                // Compare hash from signature and calculated
                if (Arrays.equals(sha1_result, hdash)) {
                    byte[] check_der = new byte[15];
                    System.arraycopy(srdash, 92, check_der, 0, 15);
                    // Check der
                    if (!Arrays.equals(der, check_der)) return 2; // Algorithm error
                    // Check padded signature (0xFF bytes)
                    for (int i = 1; i < 91; i++) {
                        // Stops at the first byte that is not 0xFF and returns 3, the initial
                        // value.
                        if ((srdash[i] & 0xFF) != 0xFF) return returncode;
                    }
                    returncode = 0; // Success
                } else {
                    returncode = 1; // Signature Decrypt Error
                }
            } catch (Exception e) {
            }
            return returncode;
        }

        /**
         * Sets the given calendar to 00:00:00 of its own day in its own zone, changing the
         * caller's object, and returns a separate copy floored by ClearSec; e.g. 14:37:25 becomes
         * 00:00:00. On an exception the input is returned as it then stands.
         */
        private Calendar date(Calendar calendar) {
            try {
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                return ClearSec(calendar);
            } catch (Exception e) {
                LAccessories.myLogError(group, "date Exception=" + e.getMessage());
                return calendar;
            }
        }

        /**
         * Returns a new calendar in the same zone whose millisecond value is the input's rounded
         * down to a multiple of LAccessories.oneminute; the input is not changed, and on an
         * exception it is returned as it is.
         */
        private Calendar ClearSec(Calendar calendar) {
            try {
                Calendar TmpC = new GregorianCalendar(calendar.getTimeZone());
                TmpC.setTimeInMillis(((calendar.getTimeInMillis() / LAccessories.oneminute) * LAccessories.oneminute));
                return TmpC;
            } catch (Exception e) {
                LAccessories.myLogError(group, "ClearSec Exception=" + e.getMessage());
                return calendar;
            }
        }

        /**
         * Returns a new calendar whose millisecond value is moved by seconds ×
         * LAccessories.onesec, with both the start and the result floored by ClearSec. Null stays
         * null, and 0 returns the input object itself rather than a copy.
         */
        private Calendar DatesAddSec(Calendar calendar, int seconds) {
            if (calendar == null) return null;
            if (seconds == 0) return calendar;
            Calendar TmpC = (Calendar) calendar.clone();
            TmpC = ClearSec(TmpC);
            Calendar TmpR = new GregorianCalendar(TmpC.getTimeZone());
            TmpR.setTimeInMillis((TmpC.getTimeInMillis() + (seconds * LAccessories.onesec)));
            return ClearSec(TmpR);
        }

        /**
         * Turns date text into a UTC calendar: dots become dashes, text that StringBefore ranks
         * below the eight-digit literal goes to CalendarBefore1970, and the rest is tried with
         * three patterns in turn. The eight digits from BCDTODate fail the two dashed patterns and
         * are read by "yyyyMMdd". Returns null when all three patterns fail.
         */
        private Calendar StringToUTCCalendar(String date) {
            date = date.replace(".", "-");
            if (StringBefore(date, "19700101")) return CalendarBefore1970(date);

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar rVal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            try {
                rVal.setTimeInMillis(format.parse(date).getTime());
                return rVal;
            } catch (ParseException e) {
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                format1.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    rVal.setTimeInMillis(format1.parse(date).getTime());
                    return rVal;
                } catch (ParseException e1) {
                    SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMdd");
                    format2.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        rVal.setTimeInMillis(format2.parse(date).getTime());
                        return rVal;
                    } catch (ParseException e2) {
                        LAccessories.myLogError(group, "Error date=" + date + " Exception=" + e1.getLocalizedMessage());
                        return null;
                    }
                }
            }
        }

        /**
         * After removing dashes, colons and spaces only an 8-character text is used: four
         * characters of year, two of month, which Calendar counts from 0 and so receives mo - 1,
         * and two of day, at 00:00 UTC after clear(). Any other length, or non-digit characters,
         * returns null.
         */
        private Calendar CalendarBefore1970(String DateString) {
            String tmpS = DateString.replace("-", "").replace(":", "").replace(" ", "");
            Calendar rCal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            try {
                if (tmpS.length() == 8) {
                    int yr = new Integer(tmpS.substring(0, 4)).intValue();
                    int mo = new Integer(tmpS.substring(4, 6)).intValue();
                    int da = new Integer(tmpS.substring(6, 8)).intValue();
                    rCal.clear();
                    rCal.set(yr, mo - 1, da);
                    return rCal;
                }
            } catch (NumberFormatException e) {
                LAccessories.myLogError(group, "CalendarBefore1970 Exception = " + e.getLocalizedMessage());
            }
            return null;
        }

        /**
         * Compares s1, stripped of dashes, colons and spaces, with s2 byte by byte from the left
         * and returns true at the first position where s1 has the smaller byte. It returns false
         * where s1 has the larger byte or runs past the end of s2, and also when s1 equals s2 or
         * is a prefix of it.
         */
        private Boolean StringBefore(String s1, String s2) {
            Boolean rval = false;
            s1 = s1.replace("-", "").replace(":", "").replace(" ", "");
            if (s1 == "") return true;
            if (s2 == "") return true;
            byte[] c1 = s1.getBytes();
            byte[] c2 = s2.getBytes();
            for (int i = 0; i < s1.length(); i++) {
                if (i >= s2.length()) return false;
                if (c1[i] < c2[i]) return true;
                if (c1[i] > c2[i]) return false;
            }
            return rval;
        }

        /**
         * Error-level debug line under the class tag; nothing is written while debug is false.
         */
        private void myLoge(String tag) {
            if (debug) myLoge(group, tag);
        }

        /**
         * Writes to the Android error log under the given tag, only while debug is true.
         */
        private void myLoge(String group, String tag) {
            if (debug) Log.e(group, tag);
        }

        /**
         * Debug line under the class tag; nothing is written while debug is false.
         */
        private void myLog(String tag) {
            if (debug) myLog(group, tag);
        }

        /**
         * Writes the same line to both Log.e and LAccessories.myLog, only while debug is true.
         */
        private void myLog(String group, String tag) {
            if (debug) Log.e(group, tag);
            if (debug) LAccessories.myLog(group, tag);
        }
    }
