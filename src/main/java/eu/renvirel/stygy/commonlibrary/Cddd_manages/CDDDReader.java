/*
 * Parses a binary download file held in memory into nested data objects and checks its RSA
 * certificates and SHA-1 signatures. ReadDDDFile loads a 144-byte public key through ReadECPKfile,
 * reads a two-byte tag and hands the buffer to one of two parsers. ProcessCfile walks 5-byte
 * headers (2-byte id, 1-byte type, 2-byte length), each followed by its data. ProcessMfile walks
 * blocks that open with version byte 118 and a type byte. Every Read helper advances one shared
 * cursor, a one-element int array, and the timestamp readers leave their calendar in the field
 * ReadUnixTimestampCalendar, which callers must pick up before the next read. Verification
 * failures are recorded as ErrorItem codes on the affected item, not thrown.
 */
package eu.renvirel.stygy.commonlibrary.Cddd_manages;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;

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

public class CDDDReader {


    /**
     * Sizes are stored as signed bytes, so (byte)194 and (byte)128 hold -62 and -128. Every use of
     * CERTIFICATE_SIZE and SIGNATURE_SIZE passes them through byteToUnsignedInt to get 194 and 128
     * back. HASH_SIZE (58) and SPEEDBLOCK_SIZE (60) are below 128, keep their value as bytes and
     * can be used directly as array sizes and copy lengths.
     */
    private static byte CERTIFICATE_SIZE = (byte)194;
    private static byte HASH_SIZE = (byte)58;
    private static byte SIGNATURE_SIZE = (byte)128;
    private static byte SPEEDBLOCK_SIZE = (byte)60;
    /**
     * Fixed 15-byte sequence that checkSignature compares with bytes 92 to 106 of the recovered
     * signature block; a mismatch gives result 2.
     */
    private static byte[] der = { (byte)0x30, (byte) 0x21, (byte) 0x30, (byte) 0x09, (byte) 0x06, (byte) 0x05, (byte) 0x2B, (byte) 0x0E, (byte) 0x03, (byte) 0x02, (byte) 0x1A, (byte) 0x05, (byte) 0x00, (byte) 0x04, (byte) 0x14 };
    /**
     * Display texts indexed by the ordinal of the Errors enum. Both list the same eight codes in
     * the same order, so an ErrorItem.ErrorCode can be used directly as an index here, and adding
     * or reordering codes must change both together.
     */
    public static String[] NameOfDigitalSignaturefaults = { "NO ERROR", "BAD ITEM SIZE", "MISSING TREP01", "MEMBERSTATE CERTIFICATE WRONG", "CARD CERTIFICATE WRONG", "VU CERTIFICATE WRONG", "MISSING SIGNATURE", "SIGNATURE INVALID" };
    /**
     * Result of ProcessCfile: the header list in processing order, the two chip blocks read
     * without signatures, and the application blocks grouped under DT_Tachograph.
     */
    public class CFileData
    {
        /**
         * Built by ProcessCfile with one slot more than the headers it counted; every scan over it
         * stops at the first null entry.
         */
        public FIDitem[] FIDitems;
        public EF_ICC EF_ICC = new EF_ICC();
        public EF_IC EF_IC = new EF_IC();
        public DT_Tachograph DT_Tachograph = new DT_Tachograph();
    }
    public class CardEventData
    {
        public cardEventRecord[] cardEventRecords;
    }
    /**
     * One 24-byte record of the card event grid: type byte, begin and end times and a 15-byte
     * registration.
     */
    public class cardEventRecord
    {
        public byte eventType;
        public Calendar eventBeginTime;
        public Calendar eventEndTime;
        public VehicleRegistrationIdentification eventVehicleRegistration = new VehicleRegistrationIdentification();
    }
    private class CardFaultData
    {
        public CardFaultRecord[] CardFaultRecords;
    }
    private class CardFaultRecord
    {
        public byte FaultType;
        public Calendar FaultBeginTime = null;
        public Calendar FaultEndTime = null;
        public VehicleRegistrationIdentification FaultVehicleRegistration = new VehicleRegistrationIdentification();
    }
    /**
     * The FilePos fields are byte offsets into the whole file, not into the block; -1 means that
     * part of the block has not been read. Data and signature halves are filled by separate calls,
     * one per header type.
     */
    public class EF_Driving_Licence_Info
    {
        public int FilePosBeginData = -1;
        public int FilePosEndData;
        public int FilePosBeginSignature = -1;
        public int FilePosEndSignature;
        /**
         * Filled from a 53-byte data block: 36-byte authority name, nation byte and a 16-character
         * licence number.
         */
        public CardDrivingLicenceInformation CardDrivingLicenceInformation = new CardDrivingLicenceInformation();
        public Signature Signature = new Signature();
    }
    /**
     * Holds only one 4-byte time, read from block 1294, which ProcessCfile never submits for a
     * signature check.
     */
    private class EF_Card_Download
    {
        public int FilePosBeginData = -1;
        public int FilePosEndData;
        public int FilePosBeginSignature = -1;
        public int FilePosEndSignature;
        public Calendar LastCarDownload;
        public Signature Signature = new Signature();
    }
    private class EF_Control_Activity_Data
    {
        public int FilePosBeginData = -1;
        public int FilePosEndData;
        public int FilePosBeginSignature = -1;
        public int FilePosEndSignature;
        public CardControlActivityDataRecord CardControlActivityDataRecord;
        public Signature Signature = new Signature();
    }
    private class EF_Current_Usage
    {
        public int FilePosBeginData = -1;
        public int FilePosEndData;
        public int FilePosBeginSignature = -1;
        public int FilePosEndSignature;
        public CardCurrentUse CardCurrentUse;
        public Signature Signature = new Signature();
    }
    public class EF_Places
    {
        public int FilePosBeginData = -1;
        public int FilePosEndData;
        public int FilePosBeginSignature = -1;
        public int FilePosEndSignature;
        public CardPlaceDailyWorkPeriod CardPlaceDailyWorkPeriod;
        public Signature Signature = new Signature();
    }
    public class EF_Vehicle_Used
    {
        public int FilePosBeginData = -1;
        public int FilePosEndData;
        public int FilePosBeginSignature = -1;
        public int FilePosEndSignature;
        public CardVehiclesUsed CardVehiclesUsed;
        public Signature Signature = new Signature();
    }
    public class EF_Driver_Activity_Data
    {
        public int FilePosBeginData = -1;
        public int FilePosEndData;
        public int FilePosBeginSignature = -1;
        public int FilePosEndSignature;
        public CardDriverActivity CardDriverActivity;
        public Signature Signature = new Signature();
    }
    public class EF_Specific_Conditions
    {
        public int FilePosBeginData = -1;
        public int FilePosEndData;
        public int FilePosBeginSignature = -1;
        public int FilePosEndSignature;
        public SpecificConditionRecord[] SpecificConditionRecords;
        public Signature Signature = new Signature();
    }
    /**
     * Unlike its neighbours, FilePosBeginSignature starts at 0 here, so it cannot tell an unread
     * signature from one at offset 0.
     */
    public class EF_Events_Data
    {
        public int FilePosBeginData = -1;
        public int FilePosEndData;
        public int FilePosBeginSignature;
        public int FilePosEndSignature;
        public CardEventData CardEventData;
        public Signature Signature = new Signature();

    }
    private class EF_Faults_Data
    {
        public int FilePosBeginData = -1;
        public int FilePosEndData;
        public int FilePosBeginSignature = -1;
        public int FilePosEndSignature;
        public CardFaultData CardFaultData;
        public Signature Signature = new Signature();
    }

    /**
     * Raw 194-byte certificate as ReadCertificate splits it: the first 128 bytes in Signature, the
     * next 58 in PublicKeyRemainder and the last 8 in CertificationAuthorityReference.
     * DecryptedCertificate is filled only when AttemptVerification succeeds.
     */
    private class Certificate
    {
        /**
         * Holds all 194 bytes unchanged, overlapping the three split parts.
         */
        public byte[] OrigCertificate = new byte[194];
        public byte[] Signature = new byte[128];
        public byte[] PublicKeyRemainder = new byte[HASH_SIZE];
        public CertificationAuthorityKID CertificationAuthorityReference = new CertificationAuthorityKID();
        public DecryptedCertificate DecryptedCertificate = new DecryptedCertificate();
    }
    /**
     * The 8 bytes that close a certificate, read as 1 + 3 + 1 + 2 + 1 bytes.
     */
    private class CertificationAuthorityKID
    {
        public byte nationNumeric;
        public byte[] nationAlpha = new byte[3];    
        public byte keySerialNumber;
        public byte[] additionalInfo = new byte[2];
        public byte caIdentifier;
    }
    /**
     * Fields cut from the 164 recovered content bytes by AttemptVerification: 1 + 8 + 7 + 4 + 8 +
     * 128 + 8 bytes. isVerified becomes true only after the hash check passes, and ProcessCfile
     * tests it before trusting PublicKey for the next certificate in the chain.
     */
    private class DecryptedCertificate
    {
        public byte[] CertificateContent = new byte[164];
        public byte[] ProfileIdentifier = new byte[1];
        public byte[] AuthorityReference = new byte[8];
        public byte[] HolderAuthorisation = new byte[7];
        public byte[] EndOfValidity = new byte[4];
        public byte[] HolderReference = new byte[8];
        public PublicKey PublicKey = new PublicKey();
        public Boolean isVerified = false;
    }
    /**
     * The 128 bytes that follow a signed block or make up an EFType 1 header's data.
     */
    private class Signature
    {
        public byte[] signature = new byte[128];
    }
    private class CndHash
    {
        public byte[] Hash = new byte[HASH_SIZE];
    }
    /**
     * Key built by ReadECPKfile from a 144-byte file: an 8-byte holder reference, a 128-byte
     * modulus and an 8-byte exponent, taken in that order.
     */
    private class RsaPublicKey
    {
        public byte[] OrigRSAKey;
        public byte[] HolderReference;
        public PublicKey PublicKey;
        public RsaPublicKey()
        {

            OrigRSAKey = new byte[144];
            HolderReference = new byte[8];
            PublicKey = new PublicKey();
        }
    }
    /**
     * Modulus and exponent as big-endian byte arrays that perform reads as unsigned numbers.
     */
    private class PublicKey
    {
        public byte[] PublicKeyModulus = new byte[128];
        public byte[] PublicKeyExponent = new byte[8];
    }
    /**
     * Chip block for id 2; positions are set only for EFType 0, the only type ReadICC handles.
     */
    private class EF_ICC
    {
        public int FilePosBeginData;
        public int FilePosEndData;
        public CardICCIdentification CardICCIdentification = new CardICCIdentification();
    }
    private class CardICCIdentification
    {
        public byte clockStop;
        public ExtendedSerialNumber cardExtendedSerialNumber = new ExtendedSerialNumber();
        public String cardApprovalNumber = "";
        public byte cardPersonaliserID;
        public String embedderIcAssemblerId = "";
        public String icIdentifier = "";
    }
    /**
     * 8 bytes on the wire: a 4-byte number, 2 BCD bytes kept as four characters, a type byte and a
     * manufacturer byte.
     */
    private class ExtendedSerialNumber
    {
        /**
         * Read with ReadInt, so a stored number with the top bit set arrives negative in this
         * long.
         */
        public long serialNumber;
        public String monthYear = "";
        public byte type;
        public byte ManufacturerCode;
    }
    private class EF_IC
    {
        public int FilePosBeginData;
        public int FilePosEndData;
        public CardChipIdentification CardChipIdentification = new CardChipIdentification();
    }
    private class CardChipIdentification
    {
        public int icSerialNumber;
        public int icManufacturingReferences;
    }
    private class EF_Application_Identification
    {
        public int FilePosBeginData = -1;
        public int FilePosEndData;
        public int FilePosBeginSignature = -1;
        public int FilePosEndSignature;
        public DriverCardApplicationIdentification DriverCardApplicationIdentification = new DriverCardApplicationIdentification();
        public Signature Signature = new Signature();
    }
    /**
     * Counts read from block 1281. ProcessCfile passes them to the event, fault, activity, vehicle
     * and place readers as record counts, and copies typeOfTachographCardId into the card type the
     * other readers receive, which is why ReorganizeData moves block 1281 ahead of them.
     */
    public class DriverCardApplicationIdentification
    {
        public byte typeOfTachographCardId;
        public String CardStructureVersion = "";
        public byte noOfEventsPerType;
        public byte noOfFaultsPerType;
        /**
         * Only used by ReadDriverActivity to decide whether any daily record is read at all.
         */
        public short activityStructureLength;
        public short noOfCardVehicleRecords;
        public byte noOfCardPlaceRecords;
    }
    private class EF_CA_Certificate
    {
        public int FilePosBeginData;
        public int FilePosEndData;
        public Certificate MemberStateCertificate = new Certificate();
    }
    private class EF_CardCertificate
    {
        public int FilePosBeginData;
        public int FilePosEndData;
        public Certificate CardCertificate = new Certificate();
    }
    /**
     * Identification block 1312: one data call fills both holder objects from 143 bytes, and a
     * second call with EFType 1 fills Signature.
     */
    public class EF_Identification
    {
        public int FilePosBeginData = -1;
        public int FilePosEndData;
        public int FilePosBeginSignature = -1;
        public int FilePosEndSignature;
        public CardIdentification CardIdentification = new CardIdentification();
        public DriverCardHolderIdentification DriverCardHolderIdentification = new DriverCardHolderIdentification();
        public Signature Signature = new Signature();
    }
    public class CardIdentification
    {
        public CardNumber CardNumber = new CardNumber();
        public RealName cardIssuingAuthorityName = new RealName();
        public byte cardIssuingMemberState;
        public Calendar cardExpiryDate;
        public Calendar cardIssueDate;
        public Calendar cardValidityBegin;
    }
    public class DriverCardHolderIdentification
    {
        public HolderName cardHolderName = new HolderName();
        public Calendar cardHolderBirthDate;
        public String cardHolderPreferredLanguage = "";
    }
    public class CardDrivingLicenceInformation
    {
        public RealName drivingLicenceIssuingAuthority = new RealName();
        public byte drivingLicenceIssuingNation;
        public String drivingLicenceNumber = "";
    }

    /**
     * The index bytes start as the character '0'. ReadCardNumber fills driverIdentification for
     * the driver layout, or ownerIdentification plus cardConsecutiveIndex otherwise, so only one
     * identification string is set by a read.
     */
    public class CardNumber
    {
        public String driverIdentification = "";
        public String ownerIdentification = "";
        public byte cardConsecutiveIndex = (byte)'0';
        public byte cardReplacementIndex = (byte)'0';
        public byte cardRenewalIndex = (byte)'0';
        /**
         * Set only by ReadFullCardNumber from the card type byte; a CardNumber filled directly by
         * ReadCardNumber leaves it null.
         */
        public Boolean IsDriverCard;
    }
    /**
     * 18 bytes on the wire: type byte, issuing state byte and the 16-byte card number.
     */
    public class FullCardNumber
    {

        public byte cardType;
        public byte cardIssuingMemberState;
        public CardNumber cardNumber = new CardNumber();
    }
    public class HolderName
    {
        public RealName holderSureName = new RealName();
        public RealName holderFirstName = new RealName();
    }
    /**
     * 36 bytes on the wire: a code page byte and a 35-character text trimmed by ReadString.
     */
    public class RealName
    {
        public byte codePage = 0;
        public String name = "";
    }
    /**
     * Same 36-byte layout as RealName, read by ReadAddress.
     */
    private class RealAddress
    {
        public byte codePage = 0;
        public String address = "";
    }
    /**
     * One daily record from the card's activity ring buffer. BaseDate is the record date at
     * midnight and is the origin for every CalculatedTime in ActivityChangeInfos.
     */
    public class activityDailyRecord
    {
        /**
         * Compared by ReadDriverActivity with the previous record's length to spot a record with a
         * different layout.
         */
        public short activityPreviousRecordLength;
        public short activityRecordLength;
        public Calendar activityRecordDate;
        public short activityDailyPresenceCounter;
        public short activityDayDistance;

        public ActivityChangeInfo[] ActivityChangeInfos;

        public Calendar BaseDate=null;

    }
    /**
     * One 16-bit change word split into bit fields: t is bits 0 to 10, a bits 11 and 12, p bit 13,
     * c bit 14 and s bit 15. For Value 0x0878, t = 0x078 = 120, a = 1, and p, c and s are 0.
     */
    public class ActivityChangeInfo
    {
        public int Value;
        public short t;
        public byte a;
        public byte p;
        public byte c;
        public byte s;
        /**
         * BaseDate plus t times CAccessories.OneMinute seconds, cut to a whole minute; null when
         * BaseDate is null.
         */
        public Calendar CalculatedTime=null;
    }
    /**
     * One holder per application block id. ProcessCfile writes into the matching member each time
     * it meets that id, so a repeated id overwrites the values read earlier.
     */
    public class DT_Tachograph
    {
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
    /**
     * 15 bytes on the wire: nation byte and the 14-byte registration number.
     */
    public class VehicleRegistrationIdentification
    {
        public byte vehicleRegistrationNation = 0;
        public VehicleRegistrationNumber vehicleRegistrationNumber = new VehicleRegistrationNumber();
    }
    public class VehicleRegistrationNumber
    {
        public byte codePage = 0;
        public String vehicleRegNumber = "";
    }
    public class CardVehicleRecord
    {
        public int vehicleOdometerBegin;
        public int vehicleOdometerEnd;
        public Calendar vehicleFirstUse;
        public Calendar vehicleLastUse;
        public VehicleRegistrationIdentification vehicleRegistration = new VehicleRegistrationIdentification();
        public int vuDataBlockCounter;
    }
    /**
     * vehiclePointerNewestRecord is the raw slot index from the card; CardVehicleRecords holds
     * only used slots, ordered oldest to newest.
     */
    public class CardVehiclesUsed
    {
        public short vehiclePointerNewestRecord;
        public CardVehicleRecord[] CardVehicleRecords;
    }
    public class PlaceRecord
    {
        public Calendar EntryTime;
        public byte entryTypeDailyWorkPeriod;
        public byte dailyWorkPeriodCounty;
        public byte dailyWorkPeriodRegion;
        public int vehicleOdometerValue;
    }
    /**
     * placePointerNewestRecord is the raw slot index; PlaceRecords holds only slots with a
     * non-zero odometer value, oldest first.
     */
    public class CardPlaceDailyWorkPeriod
    {
        public byte placePointerNewestRecord;
        public PlaceRecord[] PlaceRecords;
    }
    private class CardCurrentUse
    {
        public Calendar sessionOpenTime;
        public VehicleRegistrationIdentification sessionOpenVehicle = new VehicleRegistrationIdentification();
    }
    /**
     * Both pointers are byte offsets counted from the first record byte, not record numbers;
     * ReadDriverActivity rejects any larger than the block length.
     */
    public class CardDriverActivity
    {
        public short activityPointerOldestDayRecord;
        public short activityPointerNewestRecord;
        public activityDailyRecord[] activityDailyRecords;
    }
    public class SpecificConditionRecord
    {
        public Calendar EntryTime = null;
        public byte SpecificConditionType;
    }
    private class CardControlActivityDataRecord
    {
        public Calendar controlTime;
        public byte controlType;
        public FullCardNumber controlCardNumber = new FullCardNumber();
        public VehicleRegistrationIdentification controlVehicleRegistration = new VehicleRegistrationIdentification();
        public Calendar controlDownloadPeriodBegin;
        public Calendar controlDownloadPeriodEnd;
    }
    /**
     * Parsed block of type 1. FilePosBeginData points at the two tag bytes, FilePosEndData equals
     * FilePosBeginSignature, and the range ProcessMfile verifies skips the tag and both 194-byte
     * certificates.
     */
    public class TREP01data
    {
        public int FilePosBeginData;
        public int FilePosBeginSignature;
        public int FilePosEndData;
        public int FilePosEndSignature;
        /**
         * Verified with the key from ReadECPKfile; its recovered key then verifies VUCertificate,
         * whose key checks every block signature.
         */
        public Certificate MemberStateCertificate = new Certificate();
        public Certificate VUCertificate = new Certificate();
        public String VehicleIdentificationNumber = "";
        public VehicleRegistrationIdentification VehicleRegistrationIdentification = new VehicleRegistrationIdentification();
        public Calendar CurrentDateTime = null;
        public byte CardSlotStatus;
        public VuDownloadablePeriod VuDownloadablePeriod = new VuDownloadablePeriod();
        public VuDownloadActivityData VuDownloadActivityData = new VuDownloadActivityData();
        public VuCompanyLocksData VuCompanyLocksData = new VuCompanyLocksData();
        public VuControlActivityData VuControlActivityData = new VuControlActivityData();
        public Signature Signature = new Signature();
        /**
         * Created on first AddError; holds ErrorItem objects whose ErrorCode is an Errors ordinal
         * and whose FilePos is the block's tag offset.
         */
        public ArrayList Errors;
        /**
         * Appends one ErrorItem. The list is created lazily, so a block without problems keeps
         * Errors null.
         */
        public void AddError(byte ErrorCode, int FilePos)
        {
            if (Errors == null) Errors = new ArrayList();
            ErrorItem ErrorItem = new ErrorItem();
            ErrorItem.ErrorCode = ErrorCode;
            ErrorItem.FilePos = FilePos;
            Errors.add(ErrorItem);
        }
    }
    /**
     * Both times come from consecutive 4-byte reads in ProcessTREP01; a zero time is replaced by
     * the fallback calendar that ReadUnixTimestamp supplies.
     */
    private class VuDownloadablePeriod
    {
        public Calendar minDownloadableTime = null;
        public Calendar maxDownloadableTime = null;
    }
    /**
     * Filled from 58 bytes: time, 18-byte card number and 36-byte name.
     */
    public class VuDownloadActivityData
    {

        public Calendar downloadingTime = null;
        public FullCardNumber fullCardNumber = new FullCardNumber();
        public RealName companyOrWorkshopName = new RealName();
    }
    /**
     * noOfLocks is the raw count byte; the array stays null when it is not above zero.
     */
    private class VuCompanyLocksData
    {
        public byte noOfLocks;
        public VuCompanyLocksRecord[] VuCompanyLocksRecords;
    }
    private class VuCompanyLocksRecord
    {
        public Calendar lockInTime = null;
        public Calendar lockOutTime = null;
        public RealName companyName = new RealName();
        public RealAddress companyAddress = new RealAddress();
        public FullCardNumber companyCardNumber = new FullCardNumber();
    }
    /**
     * noOfControls is the raw count byte; each record is 31 bytes.
     */
    private class VuControlActivityData
    {
        public byte noOfControls;
        public VuControlActivityRecord[] VuControlActivityRecords;
    }
    private class VuControlActivityRecord
    {
        public Calendar controlTime = null;
        public byte controlType;
        public FullCardNumber controlCardNumber = new FullCardNumber();
        public Calendar downloadPeriodBeginTime;
        public Calendar downloadPeriodEndTime;
    }

    /**
     * Parsed block of type 2. ProcessMfile collects every such block in file order, while for
     * types 1, 3, 4 and 5 a later block replaces an earlier one.
     */
    public class TREP02data
    {
        public int FilePosBeginData;
        public int FilePosBeginSignature;
        public int FilePosEndData;
        public int FilePosEndSignature;
        public Calendar TimeReal;
        public int OdometerValueMidnight;
        public VuCardIWData VuCardIWData = new VuCardIWData();
        public VuActivityDailyData VuActivityDailyData = new VuActivityDailyData();
        public VuPlaceDailyWorkPeriodData VuPlaceDailyWorkPeriodData = new VuPlaceDailyWorkPeriodData();
        public VuSpecificConditionData VuSpecificConditionData = new VuSpecificConditionData();
        public Signature Signature = new Signature();

        /**
         * Midnight of TimeReal; the origin for every activity change time in this block.
         */
        public Calendar BaseDate = null;

        public ArrayList Errors;
        /**
         * Same lazy list as in the other block types; ProcessMfile adds ERROR_SIGNATURE_INVALID
         * here when this block's own signature fails.
         */
        public void AddError(byte ErrorCode, int FilePos)
        {
            if (Errors == null) Errors = new ArrayList();
            ErrorItem ErrorItem = new ErrorItem();
            ErrorItem.ErrorCode = ErrorCode;
            ErrorItem.FilePos = FilePos;
            Errors.add(ErrorItem);
        }
    }
    /**
     * The count comes from 2 bytes; each record takes 129 bytes.
     */
    public class VuCardIWData
    {
        public int noOfVuCardIWRecords;
        public VuCardIWRecord[] VuCardIWRecords;
    }
    /**
     * The count comes from 2 bytes; each change word takes 2 bytes.
     */
    public class VuActivityDailyData
    {
        public int noOfActivityChanges;
        public ActivityChangeInfo[] ActivityChangeInfos;
    }
    /**
     * The count comes from 1 byte; each record takes 28 bytes.
     */
    private class VuPlaceDailyWorkPeriodData
    {
        public int noOfPlaceRecords;
        public VuPlaceDailyWorkPeriodRecord[] VuPlaceDailyWorkPeriodRecords;
    }
    private class VuPlaceDailyWorkPeriodRecord
    {
        public FullCardNumber fullCardNumber = new FullCardNumber();
        public PlaceRecord placeRecord = new PlaceRecord();
    }
    /**
     * The count comes from 2 bytes; each record takes 5 bytes.
     */
    public class VuSpecificConditionData
    {
        public int noOfSpecificConditionData;
        public SpecificConditionRecord[] SpecificConditionRecords;
    }
    /**
     * 129 bytes on the wire, read by ReadVuCardIWRecord in field order.
     */
    public class VuCardIWRecord
    {
        public HolderName CardHolderName = new HolderName();
        public FullCardNumber fullCardNumber = new FullCardNumber();
        public Calendar cardExpiryDate = null;
        public Calendar cardInsertionTime = null;
        public int vehicleOdometerValueAtInsertion;
        public byte cardSlotNumber;
        public Calendar cardWithdrawalTime = null;
        public int vehicleOdometerValueAtWithdrawal;
        public PreviousVehicleInfo previousVehicleInfo = new PreviousVehicleInfo();
        public byte manualInputFlag;
    }
    public class PreviousVehicleInfo
    {
        public Calendar cardWithdrawalTime = null;
        public VehicleRegistrationIdentification VehicleRegistrationIdentification = new VehicleRegistrationIdentification();
    }

    /**
     * Parsed block of type 3; its signed range runs from the byte after the tag to FilePosEndData.
     */
    private class TREP03data
    {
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
        public ArrayList Errors;
        public void AddError(byte ErrorCode, int FilePos)
        {
            if (Errors == null) Errors = new ArrayList();
            ErrorItem ErrorItem = new ErrorItem();
            ErrorItem.ErrorCode = ErrorCode;
            ErrorItem.FilePos = FilePos;
            Errors.add(ErrorItem);
        }
    }
    /**
     * noOfFaults comes from a byte cast, so only values 1 to 127 build records.
     */
    private class VuFaultData
    {
        public VuFaultRecord[] VuFaultRecords;
        public int noOfFaults;
    }
    private class VuEventData
    {
        public byte noOfVuEvents;
        public VuEventRecord[] VuEventRecords;
    }
    /**
     * 9 bytes: two times and a count byte.
     */
    private class VuOverSpeedingControlData
    {
        public Calendar LastOverSpeedControlTime = null;
        public Calendar FirstOverSpeedSince = null;
        public byte NumberOfOverSpeedSince;
    }
    private class VuOverSpeedingEventData
    {
        public byte noOfVuOverSpeedingEvents;
        public VuOverSpeedingEventRecord[] VuOverSpeedingEventRecords;
    }
    private class VuTimeAdjustmentData
    {
        public byte noOfVuTimeAdjustmentRecords;
        public VuTimeAdjustmentRecord[] VuTimeAdjustmentRecords;

    }
    /**
     * 82 bytes: type and purpose bytes, two times and four 18-byte card numbers.
     */
    private class VuFaultRecord
    {
        public byte FaultType;
        public byte FaultRecordPurpose;
        public Calendar FaultBeginTime = null;
        public Calendar FaultEndTime = null;
        public FullCardNumber cardNumberDriverSlotBegin = new FullCardNumber();
        public FullCardNumber cardNumberCodriverSlotBegin = new FullCardNumber();
        public FullCardNumber cardNumberDriverSlotEnd = new FullCardNumber();
        public FullCardNumber cardNumberCodriverSlotEnd = new FullCardNumber();
    }
    /**
     * 83 bytes: the fault layout plus a trailing count byte.
     */
    private class VuEventRecord
    {
        public byte EventType;
        public byte EventRecordPurpose;
        public byte SimilarEventsNumber;
        public Calendar EventBeginTime = null;
        public Calendar EventEndTime = null;
        public FullCardNumber cardNumberDriverSlotBegin = new FullCardNumber();
        public FullCardNumber cardNumberCodriverSlotBegin = new FullCardNumber();
        public FullCardNumber cardNumberDriverSlotEnd = new FullCardNumber();
        public FullCardNumber cardNumberCodriverSlotEnd = new FullCardNumber();
    }
    /**
     * 31 bytes: type, purpose, two times, maximum and average speed bytes, an 18-byte card number
     * and a count byte.
     */
    private class VuOverSpeedingEventRecord
    {
        public byte EventType;
        public byte EventRecordPurpose;
        public Calendar EventBeginTime = null;
        public Calendar EventEndTime = null;
        public byte MaxSpeedValue;
        public byte AvarageSpeedValue;
        public FullCardNumber CardNumberDriverSlotBegin = new FullCardNumber();
        public byte SimilarEventsNumber;
    }
    /**
     * 98 bytes: two times, 36-byte name, 36-byte address and an 18-byte card number.
     */
    private class VuTimeAdjustmentRecord
    {
        public Calendar OldTimeValue = null;
        public Calendar NewTimeValue = null;
        public RealName WorkshopName = new RealName();
        public RealAddress WorkshopAddress = new RealAddress();
        public FullCardNumber WorkshopCardNumber = new FullCardNumber();
    }
    /**
     * Parsed block of type 4, holding only detailed speed data and its signature.
     */
    private class TREP04data
    {
        public int FilePosBeginData;
        public int FilePosBeginSignature;
        public int FilePosEndData;
        public int FilePosEndSignature;
        public VuDetailedSpeedData VuDetailedSpeedData = new VuDetailedSpeedData();
        public Signature Signature = new Signature();
        public ArrayList Errors;
        public void AddError(byte ErrorCode, int FilePos)
        {
            if (Errors == null) Errors = new ArrayList();
            ErrorItem ErrorItem = new ErrorItem();
            ErrorItem.ErrorCode = ErrorCode;
            ErrorItem.FilePos = FilePos;
            Errors.add(ErrorItem);
        }
    }
    /**
     * The count comes from 2 bytes; each block takes 64 bytes.
     */
    private class VuDetailedSpeedData
    {
        public short noOfSpeedBlocks;
        public VuDetailedSpeedBlock[] VuDetailedSpeedBlocks;
    }
    /**
     * 64 bytes: a 4-byte start time and 60 raw speed bytes.
     */
    private class VuDetailedSpeedBlock
    {
        public Calendar SpeedBlockBeginDate = null;
        public byte[] SpeedsPerSecond = new byte[SPEEDBLOCK_SIZE];
    }
    /**
     * Parsed block of type 5: device identification, paired sensor and calibration records.
     */
    private class TREP05data
    {
        public int FilePosBeginData;
        public int FilePosBeginSignature;
        public int FilePosEndData;
        public int FilePosEndSignature;
        public VuIdentification VuIdentification = new VuIdentification();
        public SensorPaired SensorPaired = new SensorPaired();
        public VuCalibrationData VuCalibrationData = new VuCalibrationData();
        public Signature Signature = new Signature();

        public ArrayList Errors;
        public void AddError(byte ErrorCode, int FilePos)
        {
            if (Errors == null) Errors = new ArrayList();
            ErrorItem ErrorItem = new ErrorItem();
            ErrorItem.ErrorCode = ErrorCode;
            ErrorItem.FilePos = FilePos;
            Errors.add(ErrorItem);
        }
    }

    /**
     * Codes are stored as ordinals in ErrorItem.ErrorCode; reordering the constants changes stored
     * codes and breaks the match with NameOfDigitalSignaturefaults.
     */
    private enum Errors
    {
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
     * Every AddError overwrites both defaults, so a stored item always carries a real code and
     * offset.
     */
    private class ErrorItem
    {
        public int FilePos=-1;
        public byte ErrorCode= (byte) Errors.NO_ERROR.ordinal();

    }
    /**
     * 116 bytes on the wire, read by ReadVuIdentification.
     */
    private class VuIdentification
    {
        public RealName vuManufactureName = new RealName();
        public RealAddress vuManufactureAddress = new RealAddress();
        public String vuPartNumber = "";
        public ExtendedSerialNumber vuSerialNumber = new ExtendedSerialNumber();
        public VuSoftwareIdentification VuSoftwareIdentification = new VuSoftwareIdentification();
        public Calendar vuManufacturingDate = null;
        public String VuApprovalNumber = "";
    }
    /**
     * 20 bytes: 8-byte serial, 8-character approval number and a 4-byte pairing time.
     */
    private class SensorPaired
    {
        public ExtendedSerialNumber sensorSerialnumber = new ExtendedSerialNumber();
        public String sensorApprovalNumber = "";
        public Calendar sensorPairingDateFirst = null;
    }
    /**
     * The count comes from 1 byte; each record takes 167 bytes.
     */
    private class VuCalibrationData
    {
        public byte noOfVuCalibrationRecords;
        public VuCalibrationRecord[] VuCalibrationRecords;
    }
    /**
     * 167 bytes on the wire, read field by field by ReadVuCalibrationRecord.
     */
    private class VuCalibrationRecord
    {
        public byte calibrationPurpose;
        public RealName workshopName = new RealName();
        public RealAddress workshopAddress = new RealAddress();
        public FullCardNumber workshopCardNumber = new FullCardNumber();
        public Calendar workshopCardExpiryDate = null;
        public String vehicleIdentificationNumber = "";
        public VehicleRegistrationIdentification vehicleRegistrationIdentification = new VehicleRegistrationIdentification();
        public short wVehicleCharacteristicConstant;
        public short kConstatntOfRecordEquipment;
        public short lTyreCircumference;
        public String tyreSize = "";
        public byte authorisedSpeed;
        public int oldOdometerValue;
        public int newOdometerValue;
        public Calendar oldTimeValue = null;
        public Calendar newTimeValue = null;
        public Calendar nextCalibrationDate = null;
    }
    /**
     * 8 bytes: a 4-character version and a 4-byte installation time.
     */
    private class VuSoftwareIdentification
    {
        public String vuSoftwareVersion = "";
        public Calendar vuSoftwareInstallationDate = null;
    }


    
    
    /**
     * Everything ReadDDDFile produces for one input buffer: the parse result of whichever path the
     * first tag selects, the key from ReadECPKfile, a private copy of the input and the letter
     * returned by the processor.
     */
    public class DDDfileData
    {
        public CFileData CFileData;
        public MfileData MfileData;
        public SFileData SFileData;
        public RsaPublicKey ECPK = new RsaPublicKey();
        public byte[] FileData;
        /**
         * 'C' from ProcessCfile, 'M' or 'S' from ProcessMfile; the char default 0 stays when the
         * first tag was unknown.
         */
        public char FileType;


    }
    private class SFileData
    {

    }
    /**
     * Errors here hold problems of the download as a whole, such as a missing type-1 block, while
     * each block object keeps its own list.
     */
    public class MfileData
    {
        public TREP01data TREP01;
        public TREP02data[] TREP02;
        public TREP03data TREP03;
        public TREP04data TREP04;
        public TREP05data TREP05;

        public ArrayList Errors;
        public void AddError(byte ErrorCode, int FilePos)
        {
            if (Errors == null) Errors = new ArrayList();
            ErrorItem ErrorItem = new ErrorItem();
            ErrorItem.ErrorCode = ErrorCode;
            ErrorItem.FilePos = FilePos;
            Errors.add(ErrorItem);
        }
    }
    /**
     * One 5-byte header and the data after it. DataPos = HeaderPos + 5 and NextHeaderPos = DataPos
     * + EFlength, all as file offsets. FID -1 marks an entry later loops skip. An EFType 1 entry
     * supplies the signature bytes for the EFType 0 entry with the same FID.
     */
    public class FIDitem implements Cloneable
    {
        public ArrayList Errors;
        public long dddfileId = 0;
        public String CardID = "";
        public Calendar CardLastEvent = null;
        public Calendar CardFirstEvent = null;
        public int FID = -1;
        public int EFType = -1;
        public int EFlength = -1;
        public int HeaderPos = -1;
        public int DataPos = -1;
        public int NextHeaderPos = -1;
        /**
         * Starts true. ProcessCfile clears it for EFType 1 entries and for ids 2, 5, 1294, 49416,
         * 49408 and unknown ids; the remaining data entries go through the signature pass.
         */
        public Boolean NeedSignature=true;
        /**
         * Copies the header fields and a shallow copy of the error list. dddfileId, CardID,
         * CardLastEvent and CardFirstEvent are not copied, so they keep their defaults in the
         * entries ReorganizeData builds.
         */
        public void Clone(FIDitem item)
        {
            this.FID = item.FID;
            this.EFType = item.EFType;
            this.EFlength = item.EFlength;
            this.HeaderPos = item.HeaderPos;
            this.DataPos = item.DataPos;
            this.NextHeaderPos = item.NextHeaderPos;
            this.NeedSignature = item.NeedSignature;
            if (item.Errors != null)
            {
                this.Errors = (ArrayList)item.Errors.clone();
            }
        }
        public void AddError(byte ErrorCode, int FilePos)
        {
            if (this.Errors == null) this.Errors = new ArrayList();
            ErrorItem ErrorItem = new ErrorItem();
            ErrorItem.ErrorCode = ErrorCode;
            ErrorItem.FilePos = FilePos;
            this.Errors.add(ErrorItem);
        }
    }

    /**
     * Returns 0 once the tag loop finishes, -3 for null or empty input or an 'H' type from the
     * first C-file path, -4 for 'H' after the 30214 prefix, -1 when the key file cannot be loaded,
     * and -2 when an exception escapes parsing. DDDfileDatas needs at least one slot; slot 0
     * receives the result in every case except null or empty input.
     */
    public int ReadDDDFile(byte[] FileData, byte[] ECPKfile, DDDfileData[] DDDfileDatas)
    {
        myLog( "ReadDDDFile start");
        if (FileData == null)
        {
            myLog( "FileData == null");
            return -3;
        }
        if (FileData.length == 0)
        {
            myLog( "FileData.length == 0");
            return -3;
        }
        int Result;

        // Slot 0 must hold the new object before ReadECPKfile runs, because that method stores the
        // key into DDDfileDatas[0].ECPK.
        DDDfileData DDDfileData = new DDDfileData();
        DDDfileDatas[0] = DDDfileData;


        if (this.ReadECPKfile(DDDfileDatas, ECPKfile) != 0)
        {
            myLog( "ReadECPKfile(dddfileDatas, ECPKfile) != 0");
            Result = -1;
        }
        else
        {
            myLog( " dddfileData.ECPK = dddfileDatas[0].ECPK;");
            DDDfileData.ECPK = DDDfileDatas[0].ECPK;
            try
            {

                // Parsing works on a private copy, so later changes to the caller's array do not
                // shift the offsets stored in the result.
                DDDfileData.FileData = Arrays.copyOf(FileData, FileData.length);

                // Shared cursor: each processor reads its start from _BytePosition[0] and writes
                // back where it stopped, which becomes the position of the next tag.
                int[] _BytePosition = new int[1];
                int position = 0;
                int c;

                // Several blocks can follow each other; each pass reads a new tag at the position
                // the previous processor left.
                while (position < DDDfileData.FileData.length)
                {
                    // two-byte big-endian tag at the current position
                    c = (DDDfileData.FileData[position] & 0xFF) * 256 + (DDDfileData.FileData[position + 1] & 0xFF);
                    switch (c)
                    {
                        // These tags are C-file block ids. The cursor stays on the tag because
                        // ProcessCfile reads the full 5-byte header from there.
                        case 2:
                        case 5:
                        case 1294:
                        case 49408:
                        case 49416:
                        case 1281:
                        case 1282:
                        case 1283:
                        case 1284:
                        case 1285:
                        case 1286:
                        case 1287:
                        case 1288:
                        case 1312:
                        case 1313:
                        case 1314:
                            {
                                _BytePosition[0] = position;
                                myLog("Start C file");
                                DDDfileData.CFileData = new CFileData();
                                DDDfileData.FileType = ProcessCfile(DDDfileData.FileData, _BytePosition, DDDfileData.CFileData, DDDfileData.ECPK);
                                position = _BytePosition[0];
                                if (DDDfileData.FileType == 'H')
                                    return -3;
                                break;
                            }
                        // 30214 is 0x7606: two prefix bytes skipped before the C-file parser
                        // starts on the header that follows.
                        case 30214:
                            {
                                myLog("Start C file");
                                position += 2;
                                _BytePosition[0] = position;
                                DDDfileData.CFileData = new CFileData();
                                DDDfileData.FileType = ProcessCfile(DDDfileData.FileData, _BytePosition, DDDfileData.CFileData, DDDfileData.ECPK);
                                position = _BytePosition[0];
                                if (DDDfileData.FileType == 'H')
                                    return -4;
                                break;
                            }
                        // 30209 to 30213 are 0x7601 to 0x7605 and 30225 to 30229 are 0x7611 to
                        // 0x7615, that is first byte 118 followed by a type byte. The cursor stays
                        // on the tag because ProcessMfile reads those two bytes itself.
                        case 30209:
                        case 30210:
                        case 30211:
                        case 30212:
                        case 30213:
                        case 30225:
                        case 30226:
                        case 30227:
                        case 30228:
                        case 30229:
                            {
                                _BytePosition[0] = position;
                                myLog("Start M file");
                                DDDfileData.MfileData = new MfileData();
                                DDDfileData.SFileData = new SFileData();
                                DDDfileData.FileType = ProcessMfile(DDDfileData.FileData, _BytePosition, DDDfileData.MfileData, DDDfileData.SFileData, DDDfileData.ECPK);
                                if (DDDfileData.MfileData != null)
                                {
                                    myLog("dddfileData.MfileData!=null");
                                }
                                else
                                {
                                    myLog("dddfileData.MfileData==null");

                                }
                                position = _BytePosition[0];
                                myLog("Stop");
                                break;
                            }

                        // An unknown tag ends the loop by moving the cursor to the end; blocks
                        // parsed earlier are kept and the result is still 0.
                        default:
                            {
                                myLog("Start unknown file");
                                position = DDDfileData.FileData.length;

                                break;
                            }
                    }
                }
                Result = 0;

            }

            catch (Exception ex)
            {
                // Any exception from a processor, such as an out-of-range read, lands here and
                // turns the result into -2; the objects filled so far stay in DDDfileDatas[0].
                CAccessories.myLogError(group, "ReadDDDFile Exception = " + ex.getLocalizedMessage());
                Result = -2;
            }
            System.gc();
        }

              
        myLog( "ready = " + Result);
            

        // The same instance that was placed in slot 0 before ReadECPKfile.
        DDDfileDatas[0] = DDDfileData;

        return Result;

    }

    /**
     * Reads Length bytes as an unsigned big-endian number and advances the cursor: bytes 0x01 0x2C
     * give 1 * 256 + 44 = 300. When fewer than Length bytes remain it returns -1 and leaves the
     * cursor unchanged, so callers that cast to byte get -1 as well. A 4-byte value with the top
     * bit set overflows int and comes out negative.
     */
    private int ReadInt(byte[] FileData, int[] _bytePosition, int Length)
    {
        int X = 0;
        int i = _bytePosition[0];
        if (FileData.length < i + Length) return -1;
        while (Length > 0)
        {

            X = X * 256 + byteToUnsignedInt(FileData[i]);
            Length--;
            i++;
        }
        _bytePosition[0] = i;
        return X;
    }

    /**
     * Big-endian read inside the ring from mStart to mEnd inclusive. Before each byte, a cursor
     * beyond mEnd jumps back to mStart: with mStart 104, mEnd 1099 and the cursor at 1099, a
     * 2-byte read takes bytes 1099 and 104 and leaves the cursor at 105. The array-end check uses
     * the unwrapped position; it and an empty range both return -1 without reading.
     */
    private int ReadIntCircular(byte[] FileData, int[] _bytePosition, int Length, int mStart, int mEnd)
    {
        int X = 0;
        if (mStart >= mEnd || FileData.length < _bytePosition[0] + Length) return -1;
        while (Length > 0)
        {
            if (_bytePosition[0] > mEnd)
                _bytePosition[0] = mStart;
            X = X * 256 + byteToUnsignedInt(FileData[_bytePosition[0]++]);
            Length--;
        }
        return X;
    }

    /**
     * Copies Length bytes, decodes them with the platform default charset and trims leading and
     * trailing characters up to space, so padded fields come back short. Returns "" and leaves the
     * cursor unchanged when too few bytes remain.
     */
    private String ReadString(byte[] FileData, int[] _bytePosition, int Length)
    {
        String A = "";
        if (FileData.length < _bytePosition[0] + Length) return A;
        byte[] bytes = new byte[Length];
        bytes = Arrays.copyOfRange(FileData, _bytePosition[0], _bytePosition[0] + Length);
        A = new String(bytes).trim();
        _bytePosition[0] = _bytePosition[0] + Length;
        return A;
    }

    /**
     * Turns each byte read through the ring into two hex-digit characters and parses the text as a
     * decimal int: 0x01 0x23 give "0123" and then 123. A nibble above 9 gives a letter, the parse
     * fails and 0 is returned; 0 also comes back, without reading, when the straight range passes
     * the array end.
     */
    private int ReadBCDStringToIntCircular(byte[] FileData, int[] _bytePosition, int ByteCount, int mStart, int mEnd)
    {
        byte value;
        byte hiByte;
        byte loByte;
        String temp = "";
        int result = 0;
        if (FileData.length < _bytePosition[0] + ByteCount) return result;
        for (int i = 0; i != ByteCount; i++)
        {
            value = (byte)ReadIntCircular(FileData, _bytePosition, 1, mStart, mEnd);
            hiByte = (byte)((value >> 4) & 0x0F);
            if (hiByte <= 9)
            {
                // Digits 0 to 9 map to '0' to '9'; larger nibbles skip the 7 characters between
                // '9' and 'A'.
                temp += (char)(hiByte + '0');
            }
            else
            {
                temp += (char)(hiByte + 7 + '0');
            }
            loByte = (byte)(value & 0x0F);
            if (loByte <= 9)
            {
                temp += (char)(loByte + '0');
            }
            else
            {
                temp += (char)(loByte + 7 + '0');
            }
        }
        try
        {
            result = Integer.valueOf(temp);
        }
        catch (Exception e)
        {

        }
        return result;
    }

    /**
     * Same nibble-to-character conversion on a straight read, returning the text: 0x12 0x3A gives
     * "123A" because 10 + 7 + '0' is 'A'. Returns "" without moving when too few bytes remain.
     */
    private String ReadBCDString(byte[] FileData, int[] _bytePosition, int ByteCount)
    {
        byte value;
        byte hiByte;
        byte loByte;
        String temp = "";
        if (FileData.length < _bytePosition[0] + ByteCount) return temp;
        for (int i = 0; i != ByteCount; i++)
        {
            value = (byte)ReadInt(FileData, _bytePosition, 1);
            hiByte = (byte)((value >> 4) & 0x0F);
            if (hiByte <= 9)
            {
                temp += (char)(hiByte + '0');
            }
            else
            {
                temp += (char)(hiByte + 7 + '0');
            }
            loByte = (byte)(value & 0x0F);
            if (loByte <= 9)
            {
                temp += (char)(loByte + '0');
            }
            else
            {
                temp += (char)(loByte + 7 + '0');
            }
        }

        return temp;
    }
    /**
     * Copies the 128 bytes at the cursor into the holder and moves past them; fewer remaining
     * bytes make System.arraycopy throw.
     */
    private void ReadSignature(byte[] FileData, int[] _bytePosition, Signature Signature)
    {
        System.arraycopy(FileData, _bytePosition[0], Signature.signature, 0, byteToUnsignedInt(SIGNATURE_SIZE));
        _bytePosition[0] += byteToUnsignedInt(SIGNATURE_SIZE);
    }
    /**
     * Consumes exactly 194 bytes: 128 signature bytes, 58 remainder bytes and the 8-byte authority
     * reference, leaving the cursor 194 bytes further on.
     */
    private void ReadCertificate(byte[] FileData, int[] _bytePosition, Certificate Certificate)
    {
        // This copy does not move the cursor, so the Signature copy starts at the same offset as
        // the full certificate.
        System.arraycopy(FileData, _bytePosition[0], Certificate.OrigCertificate, 0, byteToUnsignedInt(CERTIFICATE_SIZE));
        System.arraycopy(FileData, _bytePosition[0], Certificate.Signature, 0, byteToUnsignedInt(SIGNATURE_SIZE));
        _bytePosition[0] += byteToUnsignedInt(SIGNATURE_SIZE);
        System.arraycopy(FileData, _bytePosition[0], Certificate.PublicKeyRemainder, 0, byteToUnsignedInt(HASH_SIZE));
        _bytePosition[0] += byteToUnsignedInt(HASH_SIZE);
        Certificate.CertificationAuthorityReference.nationNumeric = (byte)ReadInt(FileData, _bytePosition, 1);
        System.arraycopy(FileData, _bytePosition[0], Certificate.CertificationAuthorityReference.nationAlpha, 0, 3);
        _bytePosition[0] += 3;
        Certificate.CertificationAuthorityReference.keySerialNumber = (byte)ReadInt(FileData, _bytePosition, 1);
        System.arraycopy(FileData, _bytePosition[0], Certificate.CertificationAuthorityReference.additionalInfo, 0, 2);
        _bytePosition[0] += 2;
        Certificate.CertificationAuthorityReference.caIdentifier = (byte)ReadInt(FileData, _bytePosition, 1);
    }
    /**
     * 14 bytes: code page byte and a 13-character number.
     */
    public void ReadVehicleRegistrationNumber(byte[] FileData, int[] _bytePosition, VehicleRegistrationNumber VehicleRegistrationNumber)
    {
        VehicleRegistrationNumber.codePage = (byte)ReadInt(FileData, _bytePosition, 1);
        VehicleRegistrationNumber.vehicleRegNumber = ReadString(FileData, _bytePosition, 13);
    }
    /**
     * 15 bytes: nation byte, then the 14-byte registration number.
     */
    private void ReadVehicleRegistrationIdentification(byte[] FileData, int[] _bytePosition, VehicleRegistrationIdentification VehicleRegistrationIdentification)
    {
        VehicleRegistrationIdentification.vehicleRegistrationNation = (byte)ReadInt(FileData, _bytePosition, 1);
        ReadVehicleRegistrationNumber(FileData, _bytePosition, VehicleRegistrationIdentification.vehicleRegistrationNumber);
    }

    /**
     * Reads 4 bytes through the ring and stores a UTC calendar in ReadUnixTimestampCalendar. Zero,
     * negative values and 16777215 all count as no time: the return is 0 and the field gets
     * CAccessories.CalendarNowUTCAddDays(1) instead of a decoded time.
     */
    private int ReadUnixTimestampCircular(byte[] FileData, int[] _bytePosition, int mStart, int mEnd)
    {
        int A = ReadIntCircular(FileData, _bytePosition, 4, mStart, mEnd);
        if ((A > 0) && (A != 16777215))
        {
            ReadUnixTimestampCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            ReadUnixTimestampCalendar.setTimeInMillis(((long)A) * 1000);
        }
        else
        {
            ReadUnixTimestampCalendar = CAccessories.CalendarNowUTCAddDays(1);
            A = 0;
        }
        return A;
    }
    /**
     * Output slot shared by both timestamp readers. Each call assigns a new Calendar, so callers
     * store the reference right after their own call; ReadDriverActivity and the event and fault
     * readers clone it.
     */
    private Calendar ReadUnixTimestampCalendar;
    /**
     * Straight 4-byte variant. A positive value is seconds since the epoch, turned into UTC
     * milliseconds by multiplying by 1000, so 60 becomes 60000. Zero, negative values and a short
     * buffer (ReadInt's -1) return 0 and set the calendar from
     * CAccessories.CalendarNowUTCAddDays(1); callers test the return to skip empty records.
     */
    private int ReadUnixTimestamp(byte[] FileData, int[] _bytePosition)
    {
        int A = ReadInt(FileData, _bytePosition, 4);
        if (A > 0)
        {
            ReadUnixTimestampCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            ReadUnixTimestampCalendar.setTimeInMillis(((long)A) * 1000);
        }
        else
        {
            ReadUnixTimestampCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            ReadUnixTimestampCalendar = CAccessories.CalendarNowUTCAddDays(1);
            A = 0;
        }
        return A;
    }
    /**
     * Both layouts take 16 bytes: a 14-character driver id, or a 13-character owner id plus a
     * consecutive index byte, each followed by replacement and renewal index bytes.
     */
    private void ReadCardNumber(byte[] FileData, int[] _bytePosition, CardNumber CardNumber, Boolean IsDriverCard)
    {
        if (IsDriverCard)
            CardNumber.driverIdentification = ReadString(FileData, _bytePosition, 14);
        else
        {
            CardNumber.ownerIdentification = ReadString(FileData, _bytePosition, 13);
            CardNumber.cardConsecutiveIndex = (byte)ReadInt(FileData, _bytePosition, 1);
        }
        CardNumber.cardReplacementIndex = (byte)ReadInt(FileData, _bytePosition, 1);
        CardNumber.cardRenewalIndex = (byte)ReadInt(FileData, _bytePosition, 1);
    }
    /**
     * Reads 18 bytes. The layout follows the type byte read here, with 1 selecting the
     * 14-character driver form, whatever IsDriverCard the caller passes.
     */
    private void ReadFullCardNumber(byte[] FileData, int[] _bytePosition, FullCardNumber FullCardNumber, Boolean IsDriverCard)
    {
        FullCardNumber.cardType = (byte)ReadInt(FileData, _bytePosition, 1);
        Boolean IsDCard = FullCardNumber.cardType == (byte)1;
        FullCardNumber.cardNumber.IsDriverCard = IsDCard;

        FullCardNumber.cardIssuingMemberState = (byte)ReadInt(FileData, _bytePosition, 1);
        ReadCardNumber(FileData, _bytePosition, FullCardNumber.cardNumber, IsDCard);
    }
    /**
     * 36 bytes: code page byte and a 35-character address.
     */
    private void ReadAddress(byte[] FileData, int[] _bytePosition, RealAddress address)
    {
        address.codePage = (byte)ReadInt(FileData, _bytePosition, 1);
        address.address = ReadString(FileData, _bytePosition, 35);
    }
    /**
     * 36 bytes: code page byte and a 35-character name.
     */
    private void ReadRealName(byte[] FileData, int[] _bytePosition, RealName name)
    {
        name.codePage = (byte)ReadInt(FileData, _bytePosition, 1);
        name.name = ReadString(FileData, _bytePosition, 35);

    }
    /**
     * 98 bytes: lock-in and lock-out times, name, address and an 18-byte card number.
     */
    private void ReadVuCompanyLockRecord(byte[] FileData, int[] _bytePosition, VuCompanyLocksRecord VuCompanyLocksRecord)
    {
        ReadUnixTimestamp(FileData, _bytePosition);
        VuCompanyLocksRecord.lockInTime = ReadUnixTimestampCalendar;
        ReadUnixTimestamp(FileData, _bytePosition);
        VuCompanyLocksRecord.lockOutTime = ReadUnixTimestampCalendar;
        ReadRealName(FileData, _bytePosition, VuCompanyLocksRecord.companyName);
        ReadAddress(FileData, _bytePosition, VuCompanyLocksRecord.companyAddress);
        ReadFullCardNumber(FileData, _bytePosition, VuCompanyLocksRecord.companyCardNumber, false);
    }
    /**
     * 31 bytes: type byte, control time, 18-byte card number and the begin and end of the
     * downloaded period.
     */
    private void ReadVuControlActivityData(byte[] FileData, int[] _bytePosition, VuControlActivityRecord VuControlActivityRecord)
    {
        VuControlActivityRecord.controlType = (byte)ReadInt(FileData, _bytePosition, 1);
        ReadUnixTimestamp(FileData, _bytePosition);
        VuControlActivityRecord.controlTime = ReadUnixTimestampCalendar;
        ReadFullCardNumber(FileData, _bytePosition, VuControlActivityRecord.controlCardNumber, false);
        ReadUnixTimestamp(FileData, _bytePosition);
        VuControlActivityRecord.downloadPeriodBeginTime = ReadUnixTimestampCalendar;
        ReadUnixTimestamp(FileData, _bytePosition);
        VuControlActivityRecord.downloadPeriodEndTime = ReadUnixTimestampCalendar;
    }

    /**
     * 19 bytes: a 15-byte registration followed by a withdrawal time, read in that order.
     */
    private void ReadPreviousVehicleInfo(byte[] FileData, int[] _bytePosition, PreviousVehicleInfo PreviousVehicleInfo)
    {
        ReadVehicleRegistrationIdentification(FileData, _bytePosition, PreviousVehicleInfo.VehicleRegistrationIdentification);
        ReadUnixTimestamp(FileData, _bytePosition);
        PreviousVehicleInfo.cardWithdrawalTime = ReadUnixTimestampCalendar;

    }
    /**
     * 129 bytes: two 36-byte names, 18-byte card number, expiry and insertion times, 3-byte
     * odometer, slot byte, withdrawal time, 3-byte odometer, 19 bytes of previous vehicle data and
     * a manual input byte.
     */
    private void ReadVuCardIWRecord(byte[] FileData, int[] _bytePosition, VuCardIWRecord VuCardIWRecord)
    {
        ReadRealName(FileData, _bytePosition, VuCardIWRecord.CardHolderName.holderSureName);
        ReadRealName(FileData, _bytePosition, VuCardIWRecord.CardHolderName.holderFirstName);
        ReadFullCardNumber(FileData, _bytePosition, VuCardIWRecord.fullCardNumber, false);
        ReadUnixTimestamp(FileData, _bytePosition);
        VuCardIWRecord.cardExpiryDate = ReadUnixTimestampCalendar;
        ReadUnixTimestamp(FileData, _bytePosition);
        VuCardIWRecord.cardInsertionTime = ReadUnixTimestampCalendar;
        VuCardIWRecord.vehicleOdometerValueAtInsertion = ReadInt(FileData, _bytePosition, 3);
        VuCardIWRecord.cardSlotNumber = (byte)ReadInt(FileData, _bytePosition, 1);
        ReadUnixTimestamp(FileData, _bytePosition);
        VuCardIWRecord.cardWithdrawalTime = ReadUnixTimestampCalendar;
        VuCardIWRecord.vehicleOdometerValueAtWithdrawal = ReadInt(FileData, _bytePosition, 3);
        ReadPreviousVehicleInfo(FileData, _bytePosition, VuCardIWRecord.previousVehicleInfo);
        VuCardIWRecord.manualInputFlag = (byte)ReadInt(FileData, _bytePosition, 1);
    }

    /**
     * 10 bytes: time, three single bytes and a 3-byte odometer value; ReadPlaces reads the same
     * layout inline.
     */
    private void ReadPlaceRecord(byte[] FileData, int[] _bytePosition, PlaceRecord PlaceRecord)
    {
        ReadUnixTimestamp(FileData, _bytePosition);
        PlaceRecord.EntryTime = ReadUnixTimestampCalendar;
        PlaceRecord.entryTypeDailyWorkPeriod = (byte)ReadInt(FileData, _bytePosition, 1);
        PlaceRecord.dailyWorkPeriodCounty = (byte)ReadInt(FileData, _bytePosition, 1);
        PlaceRecord.dailyWorkPeriodRegion = (byte)ReadInt(FileData, _bytePosition, 1);
        PlaceRecord.vehicleOdometerValue = ReadInt(FileData, _bytePosition, 3);
    }
    /**
     * 28 bytes: an 18-byte card number followed by a 10-byte place record.
     */
    private void ReadVuPlaceDailyWorkPeriodRecord(byte[] FileData, int[] _bytePosition, VuPlaceDailyWorkPeriodRecord VuPlaceDailyWorkPeriodRecord)
    {
        ReadFullCardNumber(FileData, _bytePosition, VuPlaceDailyWorkPeriodRecord.fullCardNumber, false);
        ReadPlaceRecord(FileData, _bytePosition, VuPlaceDailyWorkPeriodRecord.placeRecord);
    }
    /**
     * 5 bytes: time and type byte. Returns the raw time value so callers can drop entries whose
     * time is 0.
     */
    private int ReadVuSpecificConditionData(byte[] FileData, int[] _bytePosition, SpecificConditionRecord SpecificConditionRecord)
    {
        int A = ReadUnixTimestamp(FileData, _bytePosition);
        SpecificConditionRecord.EntryTime = ReadUnixTimestampCalendar;
        SpecificConditionRecord.SpecificConditionType = (byte)ReadInt(FileData, _bytePosition, 1);
        return A;
    }

    /**
     * 82 bytes: type and purpose bytes, begin and end times and four 18-byte card numbers.
     */
    private void ReadVuFaultRecord(byte[] FileData, int[] _bytePosition, VuFaultRecord VuFaultRecord)
    {
        VuFaultRecord.FaultType = (byte)ReadInt(FileData, _bytePosition, 1);
        VuFaultRecord.FaultRecordPurpose = (byte)ReadInt(FileData, _bytePosition, 1);
        ReadUnixTimestamp(FileData, _bytePosition);
        VuFaultRecord.FaultBeginTime = ReadUnixTimestampCalendar;
        ReadUnixTimestamp(FileData, _bytePosition);
        VuFaultRecord.FaultEndTime = ReadUnixTimestampCalendar;
        ReadFullCardNumber(FileData, _bytePosition, VuFaultRecord.cardNumberDriverSlotBegin, true);
        ReadFullCardNumber(FileData, _bytePosition, VuFaultRecord.cardNumberCodriverSlotBegin, true);
        ReadFullCardNumber(FileData, _bytePosition, VuFaultRecord.cardNumberDriverSlotEnd, true);
        ReadFullCardNumber(FileData, _bytePosition, VuFaultRecord.cardNumberCodriverSlotEnd, true);
    }
    /**
     * 83 bytes: the fault record layout plus a trailing count byte.
     */
    private void ReadVuEventRecord(byte[] FileData, int[] _bytePosition, VuEventRecord VuEventRecord)
    {
        VuEventRecord.EventType = (byte)ReadInt(FileData, _bytePosition, 1);
        VuEventRecord.EventRecordPurpose = (byte)ReadInt(FileData, _bytePosition, 1);
        ReadUnixTimestamp(FileData, _bytePosition);
        VuEventRecord.EventBeginTime = ReadUnixTimestampCalendar;
        ReadUnixTimestamp(FileData, _bytePosition);
        VuEventRecord.EventEndTime = ReadUnixTimestampCalendar;
        ReadFullCardNumber(FileData, _bytePosition, VuEventRecord.cardNumberDriverSlotBegin, true);
        ReadFullCardNumber(FileData, _bytePosition, VuEventRecord.cardNumberCodriverSlotBegin, true);
        ReadFullCardNumber(FileData, _bytePosition, VuEventRecord.cardNumberDriverSlotEnd, true);
        ReadFullCardNumber(FileData, _bytePosition, VuEventRecord.cardNumberCodriverSlotEnd, true);
        VuEventRecord.SimilarEventsNumber = (byte)ReadInt(FileData, _bytePosition, 1);
    }
    /**
     * 9 bytes: two times and a count byte.
     */
    private void ReadVuOverSpeedingControlData(byte[] FileData, int[] _bytePosition, VuOverSpeedingControlData item)
    {
        ReadUnixTimestamp(FileData, _bytePosition);
        item.LastOverSpeedControlTime = ReadUnixTimestampCalendar;
        ReadUnixTimestamp(FileData, _bytePosition);
        item.FirstOverSpeedSince = ReadUnixTimestampCalendar;
        item.NumberOfOverSpeedSince = (byte)ReadInt(FileData, _bytePosition, 1);
    }
    /**
     * 31 bytes: type and purpose bytes, two times, two speed bytes, an 18-byte card number and a
     * count byte.
     */
    private void ReadVuOverSpeedingEventData(byte[] FileData, int[] _bytePosition, VuOverSpeedingEventRecord item)
    {
        item.EventType = (byte)ReadInt(FileData, _bytePosition, 1);
        item.EventRecordPurpose = (byte)ReadInt(FileData, _bytePosition, 1);
        ReadUnixTimestamp(FileData, _bytePosition);
        item.EventBeginTime = ReadUnixTimestampCalendar;
        ReadUnixTimestamp(FileData, _bytePosition);
        item.EventEndTime = ReadUnixTimestampCalendar;
        item.MaxSpeedValue = (byte)ReadInt(FileData, _bytePosition, 1);
        item.AvarageSpeedValue = (byte)ReadInt(FileData, _bytePosition, 1);
        ReadFullCardNumber(FileData, _bytePosition, item.CardNumberDriverSlotBegin, true);
        item.SimilarEventsNumber = (byte)ReadInt(FileData, _bytePosition, 1);
    }
    /**
     * 98 bytes: old and new times, 36-byte name, 36-byte address and an 18-byte card number.
     */
    private void ReadVuTimeAdjustmentRecord(byte[] FileData, int[] _bytePosition, VuTimeAdjustmentRecord item)
    {
        ReadUnixTimestamp(FileData, _bytePosition);
        item.OldTimeValue = ReadUnixTimestampCalendar;
        ReadUnixTimestamp(FileData, _bytePosition);
        item.NewTimeValue = ReadUnixTimestampCalendar;
        ReadRealName(FileData, _bytePosition, item.WorkshopName);
        ReadAddress(FileData, _bytePosition, item.WorkshopAddress);
        ReadFullCardNumber(FileData, _bytePosition, item.WorkshopCardNumber, false);
    }
    /**
     * 64 bytes: a start time and 60 raw speed bytes copied without conversion.
     */
    private void ReadVuDetailedSpeedBlock(byte[] FileData, int[] _bytePosition, VuDetailedSpeedBlock item)
    {
        ReadUnixTimestamp(FileData, _bytePosition);
        item.SpeedBlockBeginDate = ReadUnixTimestampCalendar;
        System.arraycopy(FileData, _bytePosition[0], item.SpeedsPerSecond, 0, SPEEDBLOCK_SIZE);
        _bytePosition[0] += SPEEDBLOCK_SIZE;
    }
    /**
     * 8 bytes: 4-character version and installation time.
     */
    private void ReadVuSoftwareIdentification(byte[] FileData, int[] _bytePosition, VuSoftwareIdentification item)
    {
        item.vuSoftwareVersion = ReadString(FileData, _bytePosition, 4);
        ReadUnixTimestamp(FileData, _bytePosition);
        item.vuSoftwareInstallationDate = ReadUnixTimestampCalendar;
    }
    /**
     * 116 bytes: 36-byte name, 36-byte address, 16-character part number, 8-byte serial, 8 bytes
     * of software data, manufacturing time and an 8-character approval number.
     */
    private void ReadVuIdentification(byte[] FileData, int[] _bytePosition, VuIdentification item)
    {
        ReadRealName(FileData, _bytePosition, item.vuManufactureName);
        ReadAddress(FileData, _bytePosition, item.vuManufactureAddress);
        item.vuPartNumber = ReadString(FileData, _bytePosition, 16);
        ReadExtendedSerialNumber(FileData, _bytePosition, item.vuSerialNumber);
        ReadVuSoftwareIdentification(FileData, _bytePosition, item.VuSoftwareIdentification);
        ReadUnixTimestamp(FileData, _bytePosition);
        item.vuManufacturingDate = ReadUnixTimestampCalendar;
        item.VuApprovalNumber = ReadString(FileData, _bytePosition, 8);
    }

    /**
     * 8 bytes: 4-byte number, 2 BCD bytes as four characters, type byte and manufacturer byte.
     */
    private void ReadExtendedSerialNumber(byte[] FileData, int[] _bytePosition, ExtendedSerialNumber item)
    {
        item.serialNumber = ReadInt(FileData, _bytePosition, 4);
        item.monthYear = ReadBCDString(FileData, _bytePosition, 2);
        item.type = (byte)ReadInt(FileData, _bytePosition, 1);
        item.ManufacturerCode = (byte)ReadInt(FileData, _bytePosition, 1);
    }

    /**
     * 20 bytes: 8-byte serial, 8-character approval number and pairing time.
     */
    private void ReadSensorPaired(byte[] FileData, int[] _bytePosition, SensorPaired item)
    {
        ReadExtendedSerialNumber(FileData, _bytePosition, item.sensorSerialnumber);
        item.sensorApprovalNumber = ReadString(FileData, _bytePosition, 8);
        ReadUnixTimestamp(FileData, _bytePosition);
        item.sensorPairingDateFirst = ReadUnixTimestampCalendar;
    }

    /**
     * 167 bytes: purpose, name, address, card number, expiry, 17-character vehicle number,
     * registration, three 2-byte constants, 15-character tyre size, speed byte, two 3-byte
     * odometers and three times.
     */
    private void ReadVuCalibrationRecord(byte[] FileData, int[] _bytePosition, VuCalibrationRecord item)
    {
        item.calibrationPurpose = (byte)ReadInt(FileData, _bytePosition, 1);
        ReadRealName(FileData, _bytePosition, item.workshopName);
        ReadAddress(FileData, _bytePosition, item.workshopAddress);
        ReadFullCardNumber(FileData, _bytePosition, item.workshopCardNumber, false);
        ReadUnixTimestamp(FileData, _bytePosition);
        item.workshopCardExpiryDate = ReadUnixTimestampCalendar;
        item.vehicleIdentificationNumber = ReadString(FileData, _bytePosition, 17);
        ReadVehicleRegistrationIdentification(FileData, _bytePosition, item.vehicleRegistrationIdentification);
        item.wVehicleCharacteristicConstant = (short)ReadInt(FileData, _bytePosition, 2);
        item.kConstatntOfRecordEquipment = (short)ReadInt(FileData, _bytePosition, 2);
        item.lTyreCircumference = (short)ReadInt(FileData, _bytePosition, 2);
        item.tyreSize = ReadString(FileData, _bytePosition, 15);
        item.authorisedSpeed = (byte)ReadInt(FileData, _bytePosition, 1);
        item.oldOdometerValue = ReadInt(FileData, _bytePosition, 3);
        item.newOdometerValue = ReadInt(FileData, _bytePosition, 3);
        ReadUnixTimestamp(FileData, _bytePosition);
        item.oldTimeValue = ReadUnixTimestampCalendar;
        ReadUnixTimestamp(FileData, _bytePosition);
        item.newTimeValue = ReadUnixTimestampCalendar;
        ReadUnixTimestamp(FileData, _bytePosition);
        item.nextCalibrationDate = ReadUnixTimestampCalendar;
    }

    /**
     * Linear search for the entry whose FID and EFType both match. It stops at the first null or
     * after 32 slots and returns -1 if neither yields a match, so entries past index 31 are never
     * found.
     */
    private int GetItemIdxByFIDType(FIDitem[] FIDitems, int FID, int EFType)
    {
        int b = 0;
        while ((b != 32) && (FIDitems[b] != null))
        {

            if ((FIDitems[b].FID == FID) && (FIDitems[b].EFType == EFType))
            {
                break;
            }
            b++;
        }
        if (b == 32)
            return -1;
        if (FIDitems[b] == null)
            return -1;
        return b;
    }
    // Moves the certificates, the application identification and the identification to the front
    private void ReorganizeData(FIDitem[] FIDitems)
    {
        try
        {
            myLog( "ReorganizeData");
            // Works from a shallow copy of the array. The caller's array is cleared and refilled
            // with fresh FIDitem objects built by Clone, and each original moved is marked FID -1
            // in the copy so the final loop does not copy it again.
            FIDitem[] tempFIDitems = FIDitems.clone();
            Arrays.fill(FIDitems, 0, FIDitems.length, null);
            int a = 0;
            int b = 0;

            // Fixed order: 49416, then 49408, then 1281 data and signature, then 1312 data and
            // signature. The 49408 check uses the key recovered from 49416, and 1281 supplies the
            // card type and counts the later readers need. A slot is allocated before each lookup;
            // if the lookup fails, a stays put and the next step overwrites that slot.
            FIDitems[a] = new FIDitem();
            b = GetItemIdxByFIDType(tempFIDitems, 49416, 0);
            if (b >= 0)
            {
                FIDitems[a].Clone(tempFIDitems[b]);
                tempFIDitems[b].FID = -1;
                a++;
            }
            FIDitems[a] = new FIDitem();
            b = GetItemIdxByFIDType(tempFIDitems, 49408, 0);
            if (b >= 0)
            {
                FIDitems[a].Clone(tempFIDitems[b]);
                tempFIDitems[b].FID = -1;
                a++;
            }

            FIDitems[a] = new FIDitem();
            b = GetItemIdxByFIDType(tempFIDitems, 1281, 0);
            if (b >= 0)
            {
                FIDitems[a].Clone(tempFIDitems[b]);
                tempFIDitems[b].FID = -1;
                a++;
            }
            FIDitems[a] = new FIDitem();
            b = GetItemIdxByFIDType(tempFIDitems, 1281, 1);
            if (b >= 0)
            {
                FIDitems[a].Clone(tempFIDitems[b]);
                tempFIDitems[b].FID = -1;
                a++;
            }
            FIDitems[a] = new FIDitem();
            b = GetItemIdxByFIDType(tempFIDitems, 1312, 0);
            if (b >= 0)
            {
                FIDitems[a].Clone(tempFIDitems[b]);
                tempFIDitems[b].FID = -1;
                a++;
            }
            FIDitems[a] = new FIDitem();
            b = GetItemIdxByFIDType(tempFIDitems, 1312, 1);
            if (b >= 0)
            {
                FIDitems[a].Clone(tempFIDitems[b]);
                tempFIDitems[b].FID = -1;
                a++;
            }

            // The remaining entries keep their file order; entries with FID 0 or below, including
            // those already moved, are left out. The loop stops at the copy's first null.
            for (int i = 0; tempFIDitems[i] != null; i++)
            {
                if (tempFIDitems[i].FID > 0)
                {
                    FIDitems[a] = new FIDitem();
                    FIDitems[a++].Clone(tempFIDitems[i]);
                }
            }
            Arrays.fill(tempFIDitems, 0, tempFIDitems.length, null);
            System.gc();
        }
        catch (Exception e)
        {
            // An exception is logged and leaves the caller's array as far as it was refilled.
            CAccessories.myLogError(group, "ReorganizeData Exception = " + e.getLocalizedMessage());
        }
    }
    /**
     * Reads only EFType 0: 25 bytes of clock stop byte, 8-byte serial, 8-character approval
     * number, personaliser byte, 5-character id and 2 BCD bytes.
     */
    private void ReadICC(byte[] FileData, int EFBeginPos, EF_ICC EF_ICC, int EFlength, int EFType)
    {
        if (EFType == 0)
        {
            EF_ICC.FilePosBeginData = EFBeginPos;
            int[] _bytePosition = new int[1];
            _bytePosition[0] = EFBeginPos;

            EF_ICC.CardICCIdentification.clockStop = (byte)ReadInt(FileData, _bytePosition, 1);
            ReadExtendedSerialNumber(FileData, _bytePosition, EF_ICC.CardICCIdentification.cardExtendedSerialNumber);
            EF_ICC.CardICCIdentification.cardApprovalNumber = ReadString(FileData, _bytePosition, 8);
            EF_ICC.CardICCIdentification.cardPersonaliserID = (byte)ReadInt(FileData, _bytePosition, 1);
            EF_ICC.CardICCIdentification.embedderIcAssemblerId = ReadString(FileData, _bytePosition, 5);
            EF_ICC.CardICCIdentification.icIdentifier = ReadBCDString(FileData, _bytePosition, 2);
            EF_ICC.FilePosEndData = _bytePosition[0];
        }
    }
    /**
     * Reads only EFType 0: two 4-byte numbers, each negative when its top bit is set.
     */
    private void ReadIC(byte[] FileData, int EFBeginPos, EF_IC EF_IC, int EFlength, int EFType)
    {

        if (EFType == 0)
        {
            int[] _bytePosition = new int[1];
            _bytePosition[0] = EFBeginPos;
            EF_IC.FilePosBeginData = EFBeginPos;
            EF_IC.CardChipIdentification.icSerialNumber = ReadInt(FileData, _bytePosition, 4);
            EF_IC.CardChipIdentification.icManufacturingReferences = ReadInt(FileData, _bytePosition, 4);
            EF_IC.FilePosEndData = _bytePosition[0];
        }
    }
    /**
     * Reads only EFType 0: one 194-byte certificate into MemberStateCertificate, later checked
     * with the loaded key.
     */
    private void ReadCAcert(byte[] FileData, int EFBeginPos, EF_CA_Certificate EF_CA_Certificate, int EFlength, int EFType)
    {
        if (EFType == 0)
        {
            int[] _bytePosition = new int[1];
            _bytePosition[0] = EFBeginPos;
            EF_CA_Certificate.FilePosBeginData = EFBeginPos;
            ReadCertificate(FileData, _bytePosition, EF_CA_Certificate.MemberStateCertificate);
            EF_CA_Certificate.FilePosEndData = _bytePosition[0];
        }
    }
    /**
     * Reads only EFType 0: one 194-byte certificate, later checked with the key recovered from
     * block 49416.
     */
    private void ReadCardCert(byte[] FileData, int EFBeginPos, EF_CardCertificate EF_CardCertificate, int EFlength, int EFType)
    {
        if (EFType == 0)
        {

            EF_CardCertificate.FilePosBeginData = EFBeginPos;
            int[] _bytePosition = new int[1];
            _bytePosition[0] = EFBeginPos;
            ReadCertificate(FileData, _bytePosition, EF_CardCertificate.CardCertificate);
            EF_CardCertificate.FilePosEndData = _bytePosition[0];
        }
    }

    /**
     * EFType 0 gives 10 bytes of card type, structure version and counts; EFType 1 gives the
     * 128-byte signature for them. Other types change nothing.
     */
    private void ReadEFApplication_Identification(byte[] FileData, int EFBeginPos, EF_Application_Identification EF_Application_Identification, int EFlength, int EFType)
    {
        int[] _bytePosition = new int[1];
        if (EFType == 0)
        {
            _bytePosition[0] = EFBeginPos;
            EF_Application_Identification.FilePosBeginData = EFBeginPos;
            EF_Application_Identification.DriverCardApplicationIdentification.typeOfTachographCardId = (byte)ReadInt(FileData, _bytePosition, 1);
            EF_Application_Identification.DriverCardApplicationIdentification.CardStructureVersion = ReadBCDString(FileData, _bytePosition, 2);
            EF_Application_Identification.DriverCardApplicationIdentification.noOfEventsPerType = (byte)ReadInt(FileData, _bytePosition, 1);
            EF_Application_Identification.DriverCardApplicationIdentification.noOfFaultsPerType = (byte)ReadInt(FileData, _bytePosition, 1);
            EF_Application_Identification.DriverCardApplicationIdentification.activityStructureLength = (short)ReadInt(FileData, _bytePosition, 2);
            EF_Application_Identification.DriverCardApplicationIdentification.noOfCardVehicleRecords = (short)ReadInt(FileData, _bytePosition, 2);
            EF_Application_Identification.DriverCardApplicationIdentification.noOfCardPlaceRecords = (byte)ReadInt(FileData, _bytePosition, 1);
            EF_Application_Identification.FilePosEndData = _bytePosition[0];
        }
        else if (EFType == 1)
        {
            EF_Application_Identification.FilePosBeginSignature = EFBeginPos;
            _bytePosition[0] = EFBeginPos;
            ReadSignature(FileData, _bytePosition, EF_Application_Identification.Signature);
            EF_Application_Identification.FilePosEndSignature = _bytePosition[0];
        }
    }
    /**
     * EFType 0 reads 143 bytes. CardType 1 selects the 14-character driver number; any other
     * value, including the -1 ProcessCfile holds before block 1281 is decoded, selects the owner
     * layout. Times are read as issue, validity begin and expiry.
     */
    private void ReadEFIdentification(byte[] FileData, int EFBeginPos, EF_Identification EF_Identification, int EFlength, int EFType, int CardType)
    {

        int[] _bytePosition = new int[1];


        if (EFType == 0)
        {
            EF_Identification.FilePosBeginData = EFBeginPos;
            _bytePosition[0] = EFBeginPos;
            EF_Identification.CardIdentification.cardIssuingMemberState = (byte)ReadInt(FileData, _bytePosition, 1);
            Boolean IsDriverCard = (CardType == 1);
            ReadCardNumber(FileData, _bytePosition, EF_Identification.CardIdentification.CardNumber, IsDriverCard);
            ReadRealName(FileData, _bytePosition, EF_Identification.CardIdentification.cardIssuingAuthorityName);
            ReadUnixTimestamp(FileData, _bytePosition);
            EF_Identification.CardIdentification.cardIssueDate = ReadUnixTimestampCalendar;
            ReadUnixTimestamp(FileData, _bytePosition);
            EF_Identification.CardIdentification.cardValidityBegin = ReadUnixTimestampCalendar;
            ReadUnixTimestamp(FileData, _bytePosition);
            EF_Identification.CardIdentification.cardExpiryDate = ReadUnixTimestampCalendar;

            ReadRealName(FileData, _bytePosition, EF_Identification.DriverCardHolderIdentification.cardHolderName.holderSureName);
            ReadRealName(FileData, _bytePosition, EF_Identification.DriverCardHolderIdentification.cardHolderName.holderFirstName);
            // 4 BCD bytes give an 8-digit string for StringToUTCCalendar; null comes back when the
            // digits fit no date format.
            EF_Identification.DriverCardHolderIdentification.cardHolderBirthDate = BCDTODate(FileData, _bytePosition, 4);
            EF_Identification.DriverCardHolderIdentification.cardHolderPreferredLanguage = ReadString(FileData, _bytePosition, 2);

            EF_Identification.FilePosEndData = _bytePosition[0];


        }
        else if (EFType == 1)
        {
            EF_Identification.FilePosBeginSignature = EFBeginPos;
            _bytePosition[0] = EFBeginPos;
            ReadSignature(FileData, _bytePosition, EF_Identification.Signature);
            EF_Identification.FilePosEndSignature = _bytePosition[0];

        }
    }

    /**
     * Writes each nibble as the character nibble + 48, so 0x12 0x34 becomes "1234", and lets
     * StringToUTCCalendar interpret the digits. Nibbles above 9 give characters past '9' that no
     * format accepts. An exception, such as reading past the array, is logged and yields null.
     */
    private Calendar BCDTODate(byte[] FileData, int[] _bytePosition, int ByteCount)
    {
        try
        {
            byte[] temp = new byte[ByteCount * 2];

            int end = _bytePosition[0] + ByteCount;
            int a = 0;
            while (_bytePosition[0] < end)
            {
                temp[a] = (byte)(((byte)(FileData[_bytePosition[0]] >> 4) & 0x0F) + 48);
                a++;
                temp[a] = (byte)((FileData[_bytePosition[0]] & 0x0F) + 48);
                a++;
                _bytePosition[0]++;
            }


            return StringToUTCCalendar(new String(temp));

        }
        catch (Exception e)
        {
            CAccessories.myLogError(group, "BCDTODate Exception = " + e.getLocalizedMessage());
            return null;
        }

    }

    /**
     * Events sit in a fixed grid of EventsPerType rows by 6 groups of 24-byte records. Record (a,
     * b) starts at EFBeginPos + (a * 6 + b) * 24, so with a = 1 and b = 2 it is 192 bytes in. Only
     * records whose begin and end times are both positive are kept; if none are, CardEventData
     * exists but its array stays null.
     */
    private void ReadEFEvents_Data(byte[] FileData, int EFBeginPos, EF_Events_Data EF_Events_Data, int EFlength, int EFType, int CardType, int EventsPerType)
    {

        int[] _bytePosition = new int[1];
        int EventsCount = EventsPerType;
        int EventCountActivityRecords = 6;

        int c = 0;
        ArrayList cardEventRecords = new ArrayList();


        if (EFType == 0)
        {
            EF_Events_Data.FilePosBeginData = EFBeginPos;
            if (EventsCount > 0)
            {
                EF_Events_Data.CardEventData = new CardEventData();

                for (int a = 0; a != EventsCount; a++)
                {
                    for (int b = 0; b != EventCountActivityRecords; b++)
                    {
                        cardEventRecord cardEventRecord = new cardEventRecord();

                        c = (a * EventCountActivityRecords + b) * 24 + EFBeginPos;
                        _bytePosition[0] = c;
                        cardEventRecord.eventType = (byte)ReadInt(FileData, _bytePosition, 1);
                        int tempB = ReadUnixTimestamp(FileData, _bytePosition);
                        // Cloned because the next timestamp read replaces the shared field.
                        cardEventRecord.eventBeginTime = (Calendar)ReadUnixTimestampCalendar.clone();
                        int tempE = ReadUnixTimestamp(FileData, _bytePosition);
                        cardEventRecord.eventEndTime = (Calendar)ReadUnixTimestampCalendar.clone();
                        ReadVehicleRegistrationIdentification(FileData, _bytePosition, cardEventRecord.eventVehicleRegistration);
                        int EFPos1 = _bytePosition[0];
                        if ((tempB > 0) && (tempE > 0))
                            cardEventRecords.add(cardEventRecord);
                    }
                }
                if (cardEventRecords.size() > 0)
                {
                    EF_Events_Data.CardEventData.cardEventRecords=new cardEventRecord[cardEventRecords.size()];

                    for (int i = 0; i < cardEventRecords.size(); i++)
                    {
                        EF_Events_Data.CardEventData.cardEventRecords[i] = (cardEventRecord)cardEventRecords.get(i);
                    }
                }
                cardEventRecords.clear();
            }
            EF_Events_Data.FilePosEndData = EFBeginPos;
        }
        else if (EFType == 1)
        {
            EF_Events_Data.FilePosBeginSignature = EFBeginPos;
            _bytePosition[0] = EFBeginPos;
            ReadSignature(FileData, _bytePosition, EF_Events_Data.Signature);
            EF_Events_Data.FilePosEndSignature = _bytePosition[0];
            int EFPos1 = _bytePosition[0];
        }


    }
    /**
     * Same grid with 2 groups per row: record (a, b) begins at EFBeginPos + (a * 2 + b) * 24. With
     * 24 per type, 48 slots are examined and only those with both times positive survive.
     */
    private void ReadFaultsData(byte[] FileData, int EFBeginPos, EF_Faults_Data EF_Faults_Data, int EFlength, int EFType, int CardType, int FaultsPerType)
    {
        int[] _bytePosition = new int[1];
        int FaultsCount = FaultsPerType;
        int FaultCountActivityRecords = 2;
        int c = 0;
        ArrayList cardFaultRecords = new ArrayList();

        if (EFType == 0)
        {
            EF_Faults_Data.FilePosBeginData = EFBeginPos;
            if (FaultsCount > 0)
            {
                EF_Faults_Data.CardFaultData = new CardFaultData();

                for (int a = 0; a != FaultsCount; a++)
                {
                    for (int b = 0; b != FaultCountActivityRecords; b++)
                    {
                        CardFaultRecord cardFaultRecord = new CardFaultRecord();

                        c = (a * FaultCountActivityRecords + b) * 24 + EFBeginPos;

                        _bytePosition[0] = c;

                        cardFaultRecord.FaultType = (byte)ReadInt(FileData, _bytePosition, 1);

                        int tempB = ReadUnixTimestamp(FileData, _bytePosition);
                        cardFaultRecord.FaultBeginTime = (Calendar)ReadUnixTimestampCalendar.clone();
                        int tempE = ReadUnixTimestamp(FileData, _bytePosition);
                        cardFaultRecord.FaultEndTime = (Calendar)ReadUnixTimestampCalendar.clone();
                        ReadVehicleRegistrationIdentification(FileData, _bytePosition, cardFaultRecord.FaultVehicleRegistration);
                        if ((tempB > 0) && (tempE > 0))
                            cardFaultRecords.add(cardFaultRecord);
                    }

                }
                if (cardFaultRecords.size() > 0)
                {
                    EF_Faults_Data.CardFaultData.CardFaultRecords = new CardFaultRecord[cardFaultRecords.size()];
                    for (int i = 0; i < cardFaultRecords.size(); i++)
                    {
                        EF_Faults_Data.CardFaultData.CardFaultRecords[i] = (CardFaultRecord)cardFaultRecords.get(i);
                    }
                }
                cardFaultRecords.clear();
            }

            EF_Faults_Data.FilePosEndData = EFBeginPos;
        }
        else if (EFType == 1)
        {


            EF_Faults_Data.FilePosBeginSignature = EFBeginPos;
            _bytePosition[0] = EFBeginPos;
            ReadSignature(FileData, _bytePosition, EF_Faults_Data.Signature);
            int EFPos1 = _bytePosition[0];


            EF_Faults_Data.FilePosEndSignature = EFPos1;
        }
    }
    /**
     * Walks the daily records from the oldest pointer to the newest. Returns 0 for success or a
     * signature read, -2 when either pointer exceeds EFlength, and -1 for a record length below 14
     * or more records than (EFlength - 4) / 12; ProcessCfile stops decoding later headers on any
     * negative value. After a negative return no records are stored.
     */
    private int ReadDriverActivity(byte[] FileData, int EFBeginPos, EF_Driver_Activity_Data EF_Driver_Activity_Data, int EFlength, int EFType, int CardType, int ActivityStructureLength)
    {
        int[] _bytePosition = new int[1];

        if (EFType == 0)
        {
            EF_Driver_Activity_Data.FilePosBeginData = EFBeginPos;

            // Last byte of the block, inclusive. With EFBeginPos 100 and EFlength 1000, mEnd is
            // 1099, and mStart below is 104.
            int mEnd = EF_Driver_Activity_Data.FilePosBeginData + EFlength - 1;
            EF_Driver_Activity_Data.FilePosEndData = mEnd;
            Boolean zero = true;

            // Only checked for being positive, which needs a structure length of at least 16.
            int ActivityDailyRecordscount = (ActivityStructureLength - 4) / 12;
            EF_Driver_Activity_Data.CardDriverActivity = new CardDriverActivity();

            _bytePosition[0] = EFBeginPos;
            EF_Driver_Activity_Data.CardDriverActivity.activityPointerOldestDayRecord = (short)ReadInt(FileData, _bytePosition, 2);
            // The pointer is compared with the block length before any record is read, so no
            // record read starts beyond the block.
            if (EF_Driver_Activity_Data.CardDriverActivity.activityPointerOldestDayRecord > EFlength) return -2;
            EF_Driver_Activity_Data.CardDriverActivity.activityPointerNewestRecord = (short)ReadInt(FileData, _bytePosition, 2);
            if (EF_Driver_Activity_Data.CardDriverActivity.activityPointerNewestRecord > EFlength) return -2;

            // Equal to mStart, so pointer 0 addresses the first byte after the two pointers.
            int RecordsBegin = _bytePosition[0];
            // the daily records form a ring buffer that wraps from mEnd back to mStart
            int mStart = EFBeginPos + 4;

            int ActivityPointer = EF_Driver_Activity_Data.CardDriverActivity.activityPointerOldestDayRecord + RecordsBegin;

            int ActPointer = EF_Driver_Activity_Data.CardDriverActivity.activityPointerNewestRecord + RecordsBegin;

            if (ActivityDailyRecordscount > 0)
            {
                ArrayList activityDailyRecords = new ArrayList();
                ArrayList ActivityChangeInfos = new ArrayList();
                short RecordLength = -1;

                // zero is cleared when the walk reaches the newest pointer, so that record is
                // still read and then the loop ends. A walk that never lands exactly on the newest
                // pointer ends through the count check with -1.
                while (zero)
                {
                    if (activityDailyRecords.size() > (EFlength - 4) / 12) return -1;

                    activityDailyRecord activityDailyRecord = new activityDailyRecord();

                    zero = ActivityPointer == ActPointer ? false : zero;

                    Boolean DifrentGen = false;

                    int[] BytePosition = new int[1];
                    BytePosition[0] = ActivityPointer;

                    activityDailyRecord.activityPreviousRecordLength = (short)ReadIntCircular(FileData, BytePosition, 2, mStart, mEnd);
                    // Each record's first field should repeat the previous record's length. When
                    // it does not, this record is read as 14 bytes, a single change word, whatever
                    // length it states.
                    if (RecordLength >= 0 && RecordLength != activityDailyRecord.activityPreviousRecordLength)
                    {
                        DifrentGen = true;
                    }

                    RecordLength = (short)ReadIntCircular(FileData, BytePosition, 2, mStart, mEnd);
                    // A stated length under 14 cannot hold the 12-byte header plus one change
                    // word.
                    if (RecordLength < 14) return -1;
                    if (DifrentGen)
                    {
                        RecordLength = 14;
                    }
                    activityDailyRecord.activityRecordLength = RecordLength;

                    ReadUnixTimestampCircular(FileData, BytePosition, mStart, mEnd);
                    activityDailyRecord.activityRecordDate = (Calendar)ReadUnixTimestampCalendar.clone();
                    // date sets activityRecordDate itself to midnight, because it receives that
                    // clone, and returns a minute-cut copy used as BaseDate.
                    activityDailyRecord.BaseDate = date(activityDailyRecord.activityRecordDate);

                    activityDailyRecord.activityDailyPresenceCounter = (short)ReadBCDStringToIntCircular(FileData, BytePosition, 2, mStart, mEnd);

                    activityDailyRecord.activityDayDistance = (short)ReadIntCircular(FileData, BytePosition, 2, mStart, mEnd);

                    int ActivityDailyChangesCount;

                    // 12 header bytes (2 + 2 + 4 + 2 + 2) come before the change words, so a
                    // length of 20 gives (20 - 12) / 2 = 4 words.
                    if (activityDailyRecord.activityRecordLength == 0)
                        ActivityDailyChangesCount = 0;
                    else
                        ActivityDailyChangesCount = (activityDailyRecord.activityRecordLength - 12) / 2;

                    for (int a = 0; a != ActivityDailyChangesCount; a++)
                    {
                        ActivityChangeInfo ActivityChangeInfo = new ActivityChangeInfo();

                        ActivityChangeInfo.Value = ReadIntCircular(FileData, BytePosition, 2, mStart, mEnd);
                        ActivityChangeInfo.t = (short)(ActivityChangeInfo.Value & 0x7FF);
                        ActivityChangeInfo.a = (byte)((ActivityChangeInfo.Value >> 11) & 0x3);
                        ActivityChangeInfo.p = (byte)((ActivityChangeInfo.Value >> 13) & 0x1);
                        ActivityChangeInfo.c = (byte)((ActivityChangeInfo.Value >> 14) & 0x1);
                        ActivityChangeInfo.s = (byte)((ActivityChangeInfo.Value >> 15) & 0x1);

                        ActivityChangeInfo.CalculatedTime = DatesAddSec(activityDailyRecord.BaseDate, (int)ActivityChangeInfo.t * CAccessories.OneMinute);

                        ActivityChangeInfos.add(ActivityChangeInfo);
                    }
                    if (ActivityChangeInfos.size() > 0)
                    {
                        activityDailyRecord.ActivityChangeInfos = new ActivityChangeInfo[ActivityChangeInfos.size()];
                        for (int i = 0; i < ActivityChangeInfos.size(); i++)
                        {
                            activityDailyRecord.ActivityChangeInfos[i] = (ActivityChangeInfo)ActivityChangeInfos.get(i);

                        }


                    }
                    activityDailyRecords.add(activityDailyRecord);
                    ActivityChangeInfos.clear();
                    // The next record starts where this one ended, not at an offset derived from
                    // activityRecordLength; the two agree when the length is even.
                    ActivityPointer = (BytePosition[0] > mEnd) ? mStart : BytePosition[0];

                }

                if (activityDailyRecords.size() > 0)
                {

                    EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords = new activityDailyRecord[activityDailyRecords.size()];

                    for (int i = 0; i < activityDailyRecords.size(); i++)
                    {
                        EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[i] = (activityDailyRecord)activityDailyRecords.get(i);

                    }
                }
                activityDailyRecords.clear();
            }
        }
        else if (EFType == 1)
        {
            EF_Driver_Activity_Data.FilePosBeginSignature = EFBeginPos;
            _bytePosition[0] = EFBeginPos;
            ReadSignature(FileData, _bytePosition, EF_Driver_Activity_Data.Signature);
            EF_Driver_Activity_Data.FilePosEndSignature = _bytePosition[0];
        }
        return 0;
    }
    /**
     * Reads VehicleRecords 31-byte slots after a 2-byte newest index, starting at the slot after
     * the newest and wrapping, so results run oldest to newest. With 84 records and index 10,
     * slots 11 to 83 and then 0 to 10 are read; an index equal to the count starts at slot 0.
     * Slots with an end odometer of 0 are dropped.
     */
    private void ReadVehicleUsed(byte[] FileData, int EFBeginPos, EF_Vehicle_Used EF_Vehicle_Used, int EFlength, int EFType, int CardType, int VehicleRecords)
    {
        int[] _bytePosition = new int[1];
        int VehicleRecordsCount = VehicleRecords;

        int c = 0;

        ArrayList CardVehicleRecords = new ArrayList();

        if (EFType == 0)
        {
            EF_Vehicle_Used.FilePosBeginData = EFBeginPos;
            EF_Vehicle_Used.CardVehiclesUsed = new CardVehiclesUsed();
            if (VehicleRecordsCount > 0)
            {


                _bytePosition[0] = EFBeginPos;
                EF_Vehicle_Used.CardVehiclesUsed.vehiclePointerNewestRecord = (short)ReadInt(FileData, _bytePosition, 2);
                // From here EFBeginPos points at slot 0, just past the index.
                EFBeginPos = _bytePosition[0];

                int b;
                if (EF_Vehicle_Used.CardVehiclesUsed.vehiclePointerNewestRecord == VehicleRecordsCount)
                    b = 0;
                else
                    b = EF_Vehicle_Used.CardVehiclesUsed.vehiclePointerNewestRecord + 1;

                for (int a = 0; a != VehicleRecordsCount; a++)
                {
                    CardVehicleRecord CardVehicleRecord = new CardVehicleRecord();
                    if (b == VehicleRecordsCount) b = 0;
                    c = b * 31 + EFBeginPos;
                    b++;


                    _bytePosition[0] = c;

                    CardVehicleRecord.vehicleOdometerBegin = ReadInt(FileData, _bytePosition, 3);
                    CardVehicleRecord.vehicleOdometerEnd = ReadInt(FileData, _bytePosition, 3);
                    ReadUnixTimestamp(FileData, _bytePosition);
                    CardVehicleRecord.vehicleFirstUse = ReadUnixTimestampCalendar;

                    ReadUnixTimestamp(FileData, _bytePosition);
                    CardVehicleRecord.vehicleLastUse = ReadUnixTimestampCalendar;

                    ReadVehicleRegistrationIdentification(FileData, _bytePosition, CardVehicleRecord.vehicleRegistration);

                    CardVehicleRecord.vuDataBlockCounter = ReadInt(FileData, _bytePosition, 2);
                    if (CardVehicleRecord.vehicleOdometerEnd > 0)
                        CardVehicleRecords.add(CardVehicleRecord);
                }
                if (CardVehicleRecords.size() > 0)
                {

                    EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords = new CardVehicleRecord[CardVehicleRecords.size()];
                    for (int i = 0; i < CardVehicleRecords.size(); i++)
                    {
                        EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i] = (CardVehicleRecord)CardVehicleRecords.get(i);
                    }
                }
                CardVehicleRecords.clear();
            }

            EF_Vehicle_Used.FilePosEndData = EFBeginPos + EFlength;

        }
        else if (EFType == 1)
        {
            EF_Vehicle_Used.FilePosBeginSignature = EFBeginPos;
            _bytePosition[0] = EFBeginPos;
            ReadSignature(FileData, _bytePosition, EF_Vehicle_Used.Signature);
            EF_Vehicle_Used.FilePosEndSignature = _bytePosition[0];
        }
    }
    /**
     * Same ring order as the vehicle reader, with a 1-byte newest index and 10-byte slots. Slots
     * whose odometer value is 0 are dropped as unused.
     */
    private void ReadPlaces(byte[] FileData, int EFBeginPos, EF_Places EF_Places, int EFlength, int EFType, int CardType, int PlacesPerType)
    {
        int[] _bytePosition = new int[1];
        int PlaceCount = PlacesPerType;
        int c = 0;

        ArrayList CardPlaceRecords = new ArrayList();

        if (EFType == 0)
        {
            EF_Places.FilePosBeginData = EFBeginPos;
            EF_Places.CardPlaceDailyWorkPeriod = new CardPlaceDailyWorkPeriod();
            if (PlaceCount > 0)
            {
                _bytePosition[0] = EFBeginPos;
                EF_Places.CardPlaceDailyWorkPeriod.placePointerNewestRecord = (byte)ReadInt(FileData, _bytePosition, 1);
                EFBeginPos = _bytePosition[0];




                int b;
                if (EF_Places.CardPlaceDailyWorkPeriod.placePointerNewestRecord == PlaceCount)
                    b = 0;
                else
                    b = EF_Places.CardPlaceDailyWorkPeriod.placePointerNewestRecord + 1;


                for (int a = 0; a != PlaceCount; a++)
                {
                    PlaceRecord PlaceRecord = new PlaceRecord();
                    if (b == PlaceCount) b = 0;

                    c = b * 10 + EFBeginPos;
                    b++;



                    _bytePosition[0] = c;

                    ReadUnixTimestamp(FileData, _bytePosition);
                    PlaceRecord.EntryTime = ReadUnixTimestampCalendar;

                    PlaceRecord.entryTypeDailyWorkPeriod = (byte)ReadInt(FileData, _bytePosition, 1);
                    PlaceRecord.dailyWorkPeriodCounty = (byte)ReadInt(FileData, _bytePosition, 1);
                    PlaceRecord.dailyWorkPeriodRegion = (byte)ReadInt(FileData, _bytePosition, 1);

                    PlaceRecord.vehicleOdometerValue = ReadInt(FileData, _bytePosition, 3);
                    if (PlaceRecord.vehicleOdometerValue > 0)
                        CardPlaceRecords.add(PlaceRecord);

                }

                if (CardPlaceRecords.size() > 0)
                {

                    EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords = new PlaceRecord[CardPlaceRecords.size()];

                    for (int i = 0; i < CardPlaceRecords.size(); i++)
                    {
                        EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i] = (PlaceRecord)CardPlaceRecords.get(i);
                    }
                }
                CardPlaceRecords.clear();
            }
            EF_Places.FilePosEndData = EFBeginPos + EFlength;
        }
        else if (EFType == 1)
        {
            EF_Places.FilePosBeginSignature = EFBeginPos;
            _bytePosition[0] = EFBeginPos;
            ReadSignature(FileData, _bytePosition, EF_Places.Signature);
            EF_Places.FilePosEndSignature = _bytePosition[0];
        }
    }
    /**
     * EFType 0 reads 19 bytes: session open time and a 15-byte registration.
     */
    private void ReadCurrentUsage(byte[] FileData, int EFBeginPos, EF_Current_Usage EF_Current_Usage, int EFlength, int EFType, int CardType)
    {

        int[] _bytePosition = new int[1];

        if (EFType == 0)
        {
            EF_Current_Usage.FilePosBeginData = EFBeginPos;
            EF_Current_Usage.CardCurrentUse = new CardCurrentUse();
            _bytePosition[0] = EFBeginPos;


            ReadUnixTimestamp(FileData, _bytePosition);
            EF_Current_Usage.CardCurrentUse.sessionOpenTime = ReadUnixTimestampCalendar;
            ReadVehicleRegistrationIdentification(FileData, _bytePosition, EF_Current_Usage.CardCurrentUse.sessionOpenVehicle);

            EF_Current_Usage.FilePosEndData = _bytePosition[0];
        }
        else if (EFType == 1)
        {
            EF_Current_Usage.FilePosBeginSignature = EFBeginPos;
            _bytePosition[0] = EFBeginPos;
            ReadSignature(FileData, _bytePosition, EF_Current_Usage.Signature);
            EF_Current_Usage.FilePosEndSignature = _bytePosition[0];
        }
    }
    /**
     * EFType 0 reads 46 bytes. The record is published only when the control time is positive, so
     * a card without a control leaves CardControlActivityDataRecord null.
     */
    private void ReadControlAvtivity(byte[] FileData, int EFBeginPos, EF_Control_Activity_Data EF_Control_Activity_Data, int EFlength, int EFType, int CardType)
    {
        int[] _bytePosition = new int[1];


        if (EFType == 0)
        {
            CardControlActivityDataRecord CardControlActivityDataRecord = new CardControlActivityDataRecord();
            EF_Control_Activity_Data.FilePosBeginData = EFBeginPos;
            _bytePosition[0] = EFBeginPos;
            CardControlActivityDataRecord.controlType = (byte)ReadInt(FileData, _bytePosition, 1);

            int timestamp = ReadUnixTimestamp(FileData, _bytePosition);
            CardControlActivityDataRecord.controlTime = ReadUnixTimestampCalendar;
            ReadFullCardNumber(FileData, _bytePosition, CardControlActivityDataRecord.controlCardNumber, false);
            ReadVehicleRegistrationIdentification(FileData, _bytePosition, CardControlActivityDataRecord.controlVehicleRegistration);
            ReadUnixTimestamp(FileData, _bytePosition);
            CardControlActivityDataRecord.controlDownloadPeriodBegin = ReadUnixTimestampCalendar;
            ReadUnixTimestamp(FileData, _bytePosition);
            CardControlActivityDataRecord.controlDownloadPeriodEnd = ReadUnixTimestampCalendar;


            if (timestamp > 0)
            {
                EF_Control_Activity_Data.CardControlActivityDataRecord = new CardControlActivityDataRecord();
                EF_Control_Activity_Data.CardControlActivityDataRecord = CardControlActivityDataRecord;
            }

            EF_Control_Activity_Data.FilePosEndData = _bytePosition[0];
        }
        else if (EFType == 1)
        {
            EF_Control_Activity_Data.FilePosBeginSignature = EFBeginPos;
            _bytePosition[0] = EFBeginPos;
            ReadSignature(FileData, _bytePosition, EF_Control_Activity_Data.Signature);
            EF_Control_Activity_Data.FilePosEndSignature = _bytePosition[0];
        }


    }
    /**
     * EFType 0 is a single 4-byte time, replaced by the fallback calendar when it is 0.
     */
    private void ReadCardDownload(byte[] FileData, int EFBeginPos, EF_Card_Download EF_Card_Download, int EFlength, int EFType, int CardType)
    {
        int[] _bytePosition = new int[1];

        if (EFType == 0)
        {
            EF_Card_Download.FilePosBeginData = EFBeginPos;
            _bytePosition[0] = EFBeginPos;
            ReadUnixTimestamp(FileData, _bytePosition);
            EF_Card_Download.LastCarDownload = ReadUnixTimestampCalendar;
            EF_Card_Download.FilePosEndData = _bytePosition[0];
        }
        else if (EFType == 1)
        {
            EF_Card_Download.FilePosBeginSignature = EFBeginPos;
            _bytePosition[0] = EFBeginPos;
            ReadSignature(FileData, _bytePosition, EF_Card_Download.Signature);
            EF_Card_Download.FilePosEndSignature = _bytePosition[0];
        }
    }
    /**
     * EFType 0 reads 53 bytes: 36-byte authority name, nation byte and a 16-character licence
     * number.
     */
    private void ReadDrivingLicenseInfo(byte[] FileData, int EFBeginPos, EF_Driving_Licence_Info EF_Driving_Licence_Info, int EFlength, int EFType, int CardType)
    {
        int[] _bytePosition = new int[1];
        if (EFType == 0)
        {
            EF_Driving_Licence_Info.FilePosBeginData = EFBeginPos;
            _bytePosition[0] = EFBeginPos;
            ReadRealName(FileData, _bytePosition, EF_Driving_Licence_Info.CardDrivingLicenceInformation.drivingLicenceIssuingAuthority);
            EF_Driving_Licence_Info.CardDrivingLicenceInformation.drivingLicenceIssuingNation = (byte)ReadInt(FileData, _bytePosition, 1);
            EF_Driving_Licence_Info.CardDrivingLicenceInformation.drivingLicenceNumber = ReadString(FileData, _bytePosition, 16);
            EF_Driving_Licence_Info.FilePosEndData = _bytePosition[0];
        }
        else if (EFType == 1)
        {
            EF_Driving_Licence_Info.FilePosBeginSignature = EFBeginPos;
            _bytePosition[0] = EFBeginPos;
            ReadSignature(FileData, _bytePosition, EF_Driving_Licence_Info.Signature);
            EF_Driving_Licence_Info.FilePosEndSignature = _bytePosition[0];
        }


    }
    /**
     * Splits the block into EFlength / 5 back-to-back 5-byte entries, so 562 bytes give 112
     * entries and 2 ignored trailing bytes. EFBeginPos advances after each entry and its final
     * value becomes FilePosEndData. Entries whose time is 0 are dropped.
     */
    private void ReadSpecificCondition(byte[] FileData, int EFBeginPos, EF_Specific_Conditions EF_Specific_Conditions, int EFlength, int EFType, int CardType)
    {
        int[] _bytePosition = new int[1];

        int SpecificConditionRecordsCount = EFlength / 5;

        int c = 0;
        ArrayList SpecificConditionRecords = new ArrayList();


        if (EFType == 0)
        {
            EF_Specific_Conditions.FilePosBeginData = EFBeginPos;

            for (int b = 0; b != SpecificConditionRecordsCount; b++)
            {
                c = EFBeginPos;
                _bytePosition[0] = c;

                SpecificConditionRecord SpecificConditionRecord = new SpecificConditionRecord();
                if (ReadVuSpecificConditionData(FileData, _bytePosition, SpecificConditionRecord) > 0)

                    SpecificConditionRecords.add(SpecificConditionRecord);
                EFBeginPos = _bytePosition[0];


            }
            if (SpecificConditionRecords.size() > 0)
            {
                EF_Specific_Conditions.SpecificConditionRecords = new SpecificConditionRecord[SpecificConditionRecords.size()];

                for (int i = 0; i < SpecificConditionRecords.size(); i++)
                {
                    EF_Specific_Conditions.SpecificConditionRecords[i] = (SpecificConditionRecord)SpecificConditionRecords.get(i);
                }
            }
            SpecificConditionRecords.clear();
            EF_Specific_Conditions.FilePosEndData = EFBeginPos;
        }
        else if (EFType == 1)
        {
            EF_Specific_Conditions.FilePosBeginSignature = EFBeginPos;
            _bytePosition[0] = EFBeginPos;
            ReadSignature(FileData, _bytePosition, EF_Specific_Conditions.Signature);
            EF_Specific_Conditions.FilePosEndSignature = _bytePosition[0];
        }

    }
    /**
     * Works in five steps: count headers, build FIDitems, reorder them, decode each block, then
     * check EFType 0 data against the signature entry with the same FID using the card certificate
     * key. Problems are stored on the FIDitem concerned. The cursor is left where the header scan
     * stopped, and the return value is 'C'.
     */
    private char ProcessCfile(byte[] FileData, int[] _BytePosition, CFileData CFileData, RsaPublicKey myRsaPublicKey)
    {
        int x = _BytePosition[0];
        int y = 0;
        int eflength = 0;
        int FileLength = FileData.length;
        int[] i = new int[1];
        // first pass: count the headers; an incomplete header shortens the usable length
        while (FileLength > x)
        {
            i[0] = x;
            if (ReadInt(FileData, i, 2) < 0)
            {
                FileLength = i[0];
                break;
            }

            if (ReadInt(FileData, i, 1) < 0)
            {
                FileLength = i[0];
                break;
            }

            // Skips the data by its declared length. A final header whose length runs past the end
            // is still counted and is marked bad by the second pass.
            eflength = ReadInt(FileData, i, 2);
            if (eflength < 0)
            {
                FileLength = i[0];
                break;
            }

            x = eflength + i[0];
            y += 1;

        }
        // One extra slot beyond the count, which later scans use as their null stop.
        CFileData.FIDitems = new FIDitem[y + 1];



        x = _BytePosition[0];
        y = 0;
        while (FileLength > x)
        {
            CFileData.FIDitems[y] = new FIDitem();
            i[0] = x;
            CFileData.FIDitems[y].FID = ReadInt(FileData, i, 2);

            CFileData.FIDitems[y].EFType = ReadInt(FileData, i, 1);
            CFileData.FIDitems[y].EFlength = ReadInt(FileData, i, 2);

            // Backs up over the 5 header bytes just read.
            CFileData.FIDitems[y].HeaderPos = i[0] - 5;
            CFileData.FIDitems[y].DataPos = i[0];
            CFileData.FIDitems[y].NextHeaderPos = i[0] + CFileData.FIDitems[y].EFlength;

            x = i[0];
            // A zero length or data past the usable length marks this entry FID -1 with
            // ERROR_BAD_ITEM_SIZE at its data offset and stops the scan, so no later header is
            // built.
            if ((CFileData.FIDitems[y].EFlength + x > FileLength) || (CFileData.FIDitems[y].EFlength == 0))
            {
                CFileData.FIDitems[y].FID = -1;
                CFileData.FIDitems[y].AddError((byte)Errors.ERROR_BAD_ITEM_SIZE.ordinal(), CFileData.FIDitems[y].DataPos);
                break;
            }
            x += CFileData.FIDitems[y].EFlength;
            y += 1;
        }

        // Runs before decoding so the certificates and block 1281 are processed before the blocks
        // that depend on them.
        ReorganizeData(CFileData.FIDitems);

        y = 0;

        // Stays -1 until block 1281 is decoded; it is passed on as each later reader's card type.
        byte cardType = -1;
        while (CFileData.FIDitems[y] != null)
        {
            // Signature entries never need a signature of their own.
            if (CFileData.FIDitems[y].EFType == 1)
                CFileData.FIDitems[y].NeedSignature = false;

            if (CFileData.FIDitems[y].FID == -1)
            {
                y++;
                continue;
            }

            Boolean CriticalErrorsStop = false;
            switch (CFileData.FIDitems[y].FID)
            {
                case 2:
                    ReadICC(FileData, CFileData.FIDitems[y].DataPos, CFileData.EF_ICC, CFileData.FIDitems[y].EFlength, CFileData.FIDitems[y].EFType);
                    CFileData.FIDitems[y].NeedSignature = false;

                    break;

                case 5:
                    ReadIC(FileData, CFileData.FIDitems[y].DataPos, CFileData.EF_IC, CFileData.FIDitems[y].EFlength, CFileData.FIDitems[y].EFType);
                    CFileData.FIDitems[y].NeedSignature = false;

                    break;

                case 1294:
                    ReadCardDownload(FileData, CFileData.FIDitems[y].DataPos, CFileData.DT_Tachograph.EF_Card_Download, CFileData.FIDitems[y].EFlength, CFileData.FIDitems[y].EFType, cardType);
                    CFileData.FIDitems[y].NeedSignature = false;
                    break;
                case 49416:
                    ReadCAcert(FileData, CFileData.FIDitems[y].DataPos, CFileData.DT_Tachograph.EF_CA_Certificate, CFileData.FIDitems[y].EFlength, CFileData.FIDitems[y].EFType);
                    CFileData.FIDitems[y].NeedSignature = false;
                    // The first certificate is checked with the key from ReadECPKfile; success
                    // stores its recovered key in DecryptedCertificate for the next step.
                    if (AttemptVerification(myRsaPublicKey.PublicKey, CFileData.DT_Tachograph.EF_CA_Certificate.MemberStateCertificate) != 0)
                    {
                        CFileData.FIDitems[y].AddError((byte)Errors.ERROR_MEMBERSTATE_CERTIFICATE_WRONG.ordinal(), CFileData.FIDitems[y].DataPos);

                    }
                    break;

                case 49408:
                    ReadCardCert(FileData, CFileData.FIDitems[y].DataPos, CFileData.DT_Tachograph.EF_CardCertificate, CFileData.FIDitems[y].EFlength, CFileData.FIDitems[y].EFType);
                    CFileData.FIDitems[y].NeedSignature = false;
                    // The card certificate is checked only when the member-state certificate
                    // verified; otherwise it is marked wrong without running RSA.
                    if (!CFileData.DT_Tachograph.EF_CA_Certificate.MemberStateCertificate.DecryptedCertificate.isVerified || AttemptVerification(CFileData.DT_Tachograph.EF_CA_Certificate.MemberStateCertificate.DecryptedCertificate.PublicKey, CFileData.DT_Tachograph.EF_CardCertificate.CardCertificate) != 0)
                    {
                        CFileData.FIDitems[y].AddError((byte)Errors.ERROR_CARD_CERTIFICATE_WRONG.ordinal(), CFileData.FIDitems[y].DataPos);
                    }

                    break;
                case 1281:

                    ReadEFApplication_Identification(FileData, CFileData.FIDitems[y].DataPos, CFileData.DT_Tachograph.EF_Application_Identification, CFileData.FIDitems[y].EFlength, CFileData.FIDitems[y].EFType);
                    cardType = CFileData.DT_Tachograph.EF_Application_Identification.DriverCardApplicationIdentification.typeOfTachographCardId;

                    break;
                case 1312:

                    ReadEFIdentification(FileData, CFileData.FIDitems[y].DataPos, CFileData.DT_Tachograph.EF_Identification, CFileData.FIDitems[y].EFlength, CFileData.FIDitems[y].EFType, cardType);

                    break;
                case 1313:


                    ReadDrivingLicenseInfo(FileData, CFileData.FIDitems[y].DataPos, CFileData.DT_Tachograph.EF_Driving_Licence_Info, CFileData.FIDitems[y].EFlength, CFileData.FIDitems[y].EFType, cardType);


                    break;
                case 1282:

                    ReadEFEvents_Data(FileData, CFileData.FIDitems[y].DataPos, CFileData.DT_Tachograph.EF_Events_Data, CFileData.FIDitems[y].EFlength, CFileData.FIDitems[y].EFType, cardType, CFileData.DT_Tachograph.EF_Application_Identification.DriverCardApplicationIdentification.noOfEventsPerType);

                    break;
                case 1283:

                    ReadFaultsData(FileData, CFileData.FIDitems[y].DataPos, CFileData.DT_Tachograph.EF_Faults_Data, CFileData.FIDitems[y].EFlength, CFileData.FIDitems[y].EFType, cardType, CFileData.DT_Tachograph.EF_Application_Identification.DriverCardApplicationIdentification.noOfFaultsPerType);
                    break;
                case 1284:
                    // A negative return sets the stop flag, which breaks out after y is advanced;
                    // the signature pass below still runs over all entries.
                    CriticalErrorsStop = ReadDriverActivity(FileData, CFileData.FIDitems[y].DataPos, CFileData.DT_Tachograph.EF_Driver_Activity_Data, CFileData.FIDitems[y].EFlength, CFileData.FIDitems[y].EFType, cardType, CFileData.DT_Tachograph.EF_Application_Identification.DriverCardApplicationIdentification.activityStructureLength)<0;
                    break;
                case 1285:
                    ReadVehicleUsed(FileData, CFileData.FIDitems[y].DataPos, CFileData.DT_Tachograph.EF_Vehicle_Used, CFileData.FIDitems[y].EFlength, CFileData.FIDitems[y].EFType, cardType, CFileData.DT_Tachograph.EF_Application_Identification.DriverCardApplicationIdentification.noOfCardVehicleRecords);
                    break;
                case 1286:
                    ReadPlaces(FileData, CFileData.FIDitems[y].DataPos, CFileData.DT_Tachograph.EF_Places, CFileData.FIDitems[y].EFlength, CFileData.FIDitems[y].EFType, cardType, CFileData.DT_Tachograph.EF_Application_Identification.DriverCardApplicationIdentification.noOfCardPlaceRecords);
                    break;
                case 1287:
                    ReadCurrentUsage(FileData, CFileData.FIDitems[y].DataPos, CFileData.DT_Tachograph.EF_Current_Usage, CFileData.FIDitems[y].EFlength, CFileData.FIDitems[y].EFType, cardType);
                    break;
                case 1288:
                    ReadControlAvtivity(FileData, CFileData.FIDitems[y].DataPos, CFileData.DT_Tachograph.EF_Control_Activity_Data, CFileData.FIDitems[y].EFlength, CFileData.FIDitems[y].EFType, cardType);
                    break;
                case 1314:
                    ReadSpecificCondition(FileData, CFileData.FIDitems[y].DataPos, CFileData.DT_Tachograph.EF_Specific_Conditions, CFileData.FIDitems[y].EFlength, CFileData.FIDitems[y].EFType, cardType);
                    break;


                default:
                    CFileData.FIDitems[y].NeedSignature = false;

                    break;
            }

            if (y == 2)
            {
                myLog("CFileData.FIDitems[c].DataPos =" + CFileData.FIDitems[y].DataPos);

            }

            y++;
            if ((CriticalErrorsStop == true))
            {
                break;
            }
        }

        y = 0;
        while (CFileData.FIDitems[y] != null)
        {
            Signature signature = new Signature();
            if (CFileData.FIDitems[y].FID == -1)
            {
                y++;
                continue;
            }


            // Only data entries still needing a signature are checked. The matching EFType 1 entry
            // supplies the signature bytes and the key comes from the card certificate recovered
            // earlier; with no such entry ERROR_MISSING_SIGNATURE is recorded.
            if (((CFileData.FIDitems[y] != null) && (CFileData.FIDitems[y].DataPos > 0)) && (CFileData.FIDitems[y].EFlength > 0))
            {
                if ((CFileData.FIDitems[y]).NeedSignature && CFileData.FIDitems[y].EFType == 0)
                {
                    int P1Pos = FindItem(CFileData.FIDitems, CFileData.FIDitems[y].FID, 1);
                    if (P1Pos >= 0)
                    {
                        byte[] PasPosData = new byte[CFileData.FIDitems[y].EFlength];
                        System.arraycopy(FileData, CFileData.FIDitems[y].DataPos, PasPosData, 0, CFileData.FIDitems[y].EFlength);
                        // Copies as many bytes as the signature entry declares into the 128-byte
                        // holder, so a longer entry makes System.arraycopy throw.
                        System.arraycopy(FileData, CFileData.FIDitems[P1Pos].DataPos, signature.signature, 0, CFileData.FIDitems[P1Pos].EFlength);
                        int Result1 = checkSignature(CFileData.DT_Tachograph.EF_CardCertificate.CardCertificate.DecryptedCertificate.PublicKey, PasPosData, signature);
                        if ((Result1 != 0))
                        {
                            CFileData.FIDitems[y].AddError((byte)Errors.ERROR_SIGNATURE_INVALID.ordinal(), CFileData.FIDitems[y].DataPos);
                        }
                    }
                    else
                    {
                        CFileData.FIDitems[y].AddError((byte)Errors.ERROR_MISSING_SIGNATURE.ordinal(), CFileData.FIDitems[y].DataPos);
                    }

                }
            }
            y++;
        }

        // The cursor handed back is where the header scan stopped, so the caller's next tag read
        // starts there.
        _BytePosition[0] = x;
        return 'C';
    }
    /**
     * Returns the first entry with the given FID and EFType, or -1 when a null comes first; unlike
     * GetItemIdxByFIDType it has no 32-slot cap.
     */
    private int FindItem(FIDitem[] items, int Index, int Need)
    {
        int FIDitem = 0;
        while ((items[FIDitem] != null) && !((items[FIDitem].FID == Index) && (Need == items[FIDitem].EFType)))
        {
            FIDitem++;
        }
        if (items[FIDitem] == null)
            return -1;
        return FIDitem;
    }
    /**
     * Reads blocks that start with a version byte and a type byte until the version is not 118 or
     * the data ends. Types 1, 3, 4 and 5 keep the last block, type 2 blocks are all kept in order,
     * types 17 to 21 switch the result to 'S', and other types skip only the 2 tag bytes.
     * Afterwards the loaded key verifies the member-state certificate, which verifies the device
     * certificate, whose key checks each block signature.
     */
    private char ProcessMfile(byte[] FileData, int[] _BytePosition, MfileData MfileData, SFileData SFileData, RsaPublicKey EuropeanPublicKey)
    {
        int x = _BytePosition[0];
        int[] i = new int[1];


        ArrayList TREP02data = new ArrayList();
        int FileLength = FileData.length;
        byte mVERSION = 0;
        byte tREP = 0;
        char result = 'M';
        while (FileLength > x)
        {
            i[0] = x;
            mVERSION = (byte)ReadInt(FileData, i, 1);
            tREP = (byte)ReadInt(FileData, i, 1);
            x = i[0];
            // Tested after both bytes are consumed, so x already lies past the tag that ends the
            // loop, and the caller's cursor ends there.
            if (mVERSION != 118) break;
            switch (tREP)
            {
                case 1:
                    {
                        MfileData.TREP01 = ProcessTREP01(FileData, i);
                        break;
                    }
                case 2:
                    {
                        TREP02data.add(ProcessTREP02(FileData, i));
                        break;
                    }
                case 3:
                    {
                        MfileData.TREP03 = ProcessTREP03(FileData, i);
                        break;
                    }
                case 4:
                    {
                        MfileData.TREP04 = ProcessTREP04(FileData, i);
                        break;
                    }
                case 5:
                    {
                        MfileData.TREP05 = ProcessTREP05(FileData, i);
                        break;
                    }
                // These types are not parsed; the next loop pass reads its tag from the byte right
                // after this one.
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                    {
                        result = 'S';
                        break;
                    }
            }
            x = i[0];
        }
        myLog( "ready first part");
        // The list becomes an array even when empty, so TREP02 is never null after this method.
        MfileData.TREP02 = new TREP02data[TREP02data.size()];
        if (TREP02data.size() > 0)
        {
            for (int i2 = 0; i2 < TREP02data.size(); i2++)
            {
                MfileData.TREP02[i2] = (TREP02data)TREP02data.get(i2);
            }
        }
        TREP02data.clear();
        _BytePosition[0] = x;
        myLog( "ready 2. part");





        if (MfileData.TREP01 != null)
        {

            // Each link runs only when the one before succeeded; a failure records one error on
            // the type-1 block, and no block signature is then checked.
            if (AttemptVerification(EuropeanPublicKey.PublicKey, MfileData.TREP01.MemberStateCertificate) != 0)
            {
                MfileData.TREP01.AddError((byte)Errors.ERROR_MEMBERSTATE_CERTIFICATE_WRONG.ordinal(), MfileData.TREP01.FilePosBeginData);
            }
            else if (AttemptVerification(MfileData.TREP01.MemberStateCertificate.DecryptedCertificate.PublicKey, MfileData.TREP01.VUCertificate) != 0)
            {
                MfileData.TREP01.AddError((byte)Errors.ERROR_VU_CERTIFICATE_WRONG.ordinal(), MfileData.TREP01.FilePosBeginData);

            }
            else


            {
                if (MfileData.TREP01 != null)
                {
                    myLog( "MfileData.TREP01 part");

                    // The signed bytes start after the 2 tag bytes and both 194-byte certificates:
                    // with FilePosBeginData 0 they run from 0 + 2 + 388 = 390 up to
                    // FilePosEndData, excluding the signature.
                    if (CheckTrepSignature(FileData, MfileData.TREP01.FilePosBeginData + byteToUnsignedInt(CERTIFICATE_SIZE) * 2 + 2, MfileData.TREP01.FilePosEndData - MfileData.TREP01.FilePosBeginData - byteToUnsignedInt(CERTIFICATE_SIZE) * 2 - 2, MfileData.TREP01.FilePosBeginSignature, MfileData.TREP01.VUCertificate.DecryptedCertificate.PublicKey) != 0)
                    {
                        MfileData.TREP01.AddError((byte)Errors.ERROR_SIGNATURE_INVALID.ordinal(), MfileData.TREP01.FilePosBeginData);
                    }
                }
                if (MfileData.TREP03 != null)
                {
                    myLog( "MfileData.TREP03 part");
                    // The other block types are signed from the byte after their tag up to
                    // FilePosEndData.
                    if (CheckTrepSignature(FileData, MfileData.TREP03.FilePosBeginData + 2, MfileData.TREP03.FilePosEndData - MfileData.TREP03.FilePosBeginData - 2, MfileData.TREP03.FilePosBeginSignature, MfileData.TREP01.VUCertificate.DecryptedCertificate.PublicKey) != 0)
                    {
                        MfileData.TREP03.AddError((byte)Errors.ERROR_SIGNATURE_INVALID.ordinal(), MfileData.TREP03.FilePosBeginData);
                    }
                }
                if (MfileData.TREP04 != null)
                {
                    myLog( "MfileData.TREP04 part");

                    if (CheckTrepSignature(FileData, MfileData.TREP04.FilePosBeginData + 2, MfileData.TREP04.FilePosEndData - MfileData.TREP04.FilePosBeginData - 2, MfileData.TREP04.FilePosBeginSignature, MfileData.TREP01.VUCertificate.DecryptedCertificate.PublicKey) != 0)
                    {
                        MfileData.TREP04.AddError((byte)Errors.ERROR_SIGNATURE_INVALID.ordinal(), MfileData.TREP04.FilePosBeginData);
                    }
                }
                if (MfileData.TREP05 != null)
                {
                    myLog( "MfileData.TREP05 part");

                    if (CheckTrepSignature(FileData, MfileData.TREP05.FilePosBeginData + 2, MfileData.TREP05.FilePosEndData - MfileData.TREP05.FilePosBeginData - 2, MfileData.TREP05.FilePosBeginSignature, MfileData.TREP01.VUCertificate.DecryptedCertificate.PublicKey) != 0)
                    {
                        MfileData.TREP05.AddError((byte)Errors.ERROR_SIGNATURE_INVALID.ordinal(), MfileData.TREP05.FilePosBeginData);
                    }
                }
                if (MfileData.TREP02 != null)
                {


                    myLog( "MfileData.TREP02 part");
                    int t = 0;
                    while (t < MfileData.TREP02.length)
                    {
                        TREP02data item2 = MfileData.TREP02[t];

                        // A type-2 block with FilePosBeginData 500 and FilePosEndData 900 gives
                        // dataBegin 502 and dataLength 398.
                        int dataBegin = item2.FilePosBeginData + 2;
                        int dataLength = item2.FilePosEndData - dataBegin;
                        int signatureBegin = item2.FilePosBeginSignature;
                        int Result1 = CheckTrepSignature(FileData, dataBegin, dataLength, signatureBegin, MfileData.TREP01.VUCertificate.DecryptedCertificate.PublicKey);
                        if (Result1 != 0)
                        {
                            myLoge("digital signature mistake");
                            item2.AddError((byte)Errors.ERROR_SIGNATURE_INVALID.ordinal(), item2.FilePosBeginData);

                        }
                        t++;
                    }

                }
            }
        }
        else
        {
            // Without a type-1 block no certificate or signature is checked, and the gap is
            // recorded at offset 0 on MfileData.
            MfileData.AddError((byte)Errors.ERROR_MISSING_TREP01.ordinal(), 0);
        }

        myLog( "ready 1000. part");
        return result;
    }

    /**
     * Copies mlength bytes from mPos and the 128 signature bytes at SigPos, then runs
     * checkSignature. Returns 0 for a valid signature, 1 for any checkSignature failure code, and
     * -1 when copying or verification throws, for example on a negative length.
     */
    private int CheckTrepSignature(byte[] FileData, int mPos, int mlength, int SigPos, PublicKey PublicKey)
    {
        try
        {
            int errorCode = 0;
            Signature signature = new Signature();
            byte[] PasPosData = new byte[mlength];
            System.arraycopy(FileData, mPos, PasPosData, 0, mlength);
            System.arraycopy(FileData, SigPos, signature.signature, 0, byteToUnsignedInt(SIGNATURE_SIZE));
            errorCode = checkSignature(PublicKey, PasPosData, signature);

            return errorCode != 0 ? 1 : 0;
        }
        catch (Exception e)
        {
            CAccessories.myLogError(group, "CheckTrepSignature Exception = " + e.getMessage());

            return -1;
        }
    }
    /**
     * Layout after the tag: two 194-byte certificates, 17-character vehicle number, 15-byte
     * registration, current time, minimum and maximum downloadable times, slot status byte,
     * download time, 18-byte card number, 36-byte name, a count byte with 98-byte lock records, a
     * count byte with 31-byte control records, then the 128-byte signature.
     */
    private TREP01data ProcessTREP01(byte[] FileData, int[] i)
    {
        TREP01data TREP01data = new TREP01data();
        // i points just past the 2 tag bytes, so subtracting 2 gives the tag offset used for error
        // positions and signed-range arithmetic.
        TREP01data.FilePosBeginData = i[0] - 2;
        ReadCertificate(FileData, i, TREP01data.MemberStateCertificate);
        ReadCertificate(FileData, i, TREP01data.VUCertificate);
        TREP01data.VehicleIdentificationNumber = ReadString(FileData, i, 17);
        ReadVehicleRegistrationIdentification(FileData, i, TREP01data.VehicleRegistrationIdentification);
        ReadUnixTimestamp(FileData, i);
        TREP01data.CurrentDateTime = ReadUnixTimestampCalendar;

        ReadUnixTimestamp(FileData, i);

        TREP01data.VuDownloadablePeriod.minDownloadableTime = ReadUnixTimestampCalendar;
        ReadUnixTimestamp(FileData, i);


        TREP01data.VuDownloadablePeriod.maxDownloadableTime = ReadUnixTimestampCalendar;


        TREP01data.CardSlotStatus = (byte)ReadInt(FileData, i, 1);


        ReadUnixTimestamp(FileData, i);
        TREP01data.VuDownloadActivityData.downloadingTime = ReadUnixTimestampCalendar;

        ReadFullCardNumber(FileData, i, TREP01data.VuDownloadActivityData.fullCardNumber, false);
        ReadRealName(FileData, i, TREP01data.VuDownloadActivityData.companyOrWorkshopName);


        TREP01data.VuCompanyLocksData.noOfLocks = (byte)ReadInt(FileData, i, 1);
        // The count is a signed byte; zero leaves the array null and reads no records.
        if (TREP01data.VuCompanyLocksData.noOfLocks > 0)
        {
            TREP01data.VuCompanyLocksData.VuCompanyLocksRecords = new VuCompanyLocksRecord[TREP01data.VuCompanyLocksData.noOfLocks];

            for (int locksCount = 0; locksCount != TREP01data.VuCompanyLocksData.noOfLocks; locksCount++)
            {
                TREP01data.VuCompanyLocksData.VuCompanyLocksRecords[locksCount] = new VuCompanyLocksRecord();

                ReadVuCompanyLockRecord(FileData, i, TREP01data.VuCompanyLocksData.VuCompanyLocksRecords[locksCount]);
            }
        }
        else
        {
            TREP01data.VuCompanyLocksData.VuCompanyLocksRecords = null;

        }

        TREP01data.VuControlActivityData.noOfControls = (byte)ReadInt(FileData, i, 1);
        if (TREP01data.VuControlActivityData.noOfControls > 0)
        {
            TREP01data.VuControlActivityData.VuControlActivityRecords = new VuControlActivityRecord[TREP01data.VuControlActivityData.noOfControls];

            for (int controlCount = 0; controlCount != TREP01data.VuControlActivityData.noOfControls; controlCount++)
            {
                TREP01data.VuControlActivityData.VuControlActivityRecords[controlCount] = new VuControlActivityRecord();

                ReadVuControlActivityData(FileData, i, TREP01data.VuControlActivityData.VuControlActivityRecords[controlCount]);

            }
        }
        else
        {
            TREP01data.VuControlActivityData.VuControlActivityRecords = null;

        }

        TREP01data.FilePosEndData = i[0];
        TREP01data.FilePosBeginSignature = i[0];
        ReadSignature(FileData, i, TREP01data.Signature);
        TREP01data.FilePosEndSignature = i[0];
        return TREP01data;
    }
    /**
     * Layout after the tag: time, 3-byte odometer, a 2-byte count of 129-byte card records, a
     * 2-byte count of 2-byte change words, a 1-byte count of 28-byte place records, a 2-byte count
     * of 5-byte condition records, then the signature.
     */
    private TREP02data ProcessTREP02(byte[] FileData, int[] i)
    {
        TREP02data TREP02data = new TREP02data();
        TREP02data.FilePosBeginData = i[0] - 2;
        ReadUnixTimestamp(FileData, i);
        TREP02data.TimeReal = ReadUnixTimestampCalendar;
        // date moves TimeReal itself to midnight and returns a minute-cut copy for BaseDate, so
        // both fields hold midnight afterwards.
        TREP02data.BaseDate = date(TREP02data.TimeReal);
        TREP02data.OdometerValueMidnight = ReadInt(FileData, i, 3);

        TREP02data.VuCardIWData.noOfVuCardIWRecords = ReadInt(FileData, i, 2);
        if (TREP02data.VuCardIWData.noOfVuCardIWRecords > 0)
        {
            TREP02data.VuCardIWData.VuCardIWRecords = new VuCardIWRecord[TREP02data.VuCardIWData.noOfVuCardIWRecords];
            for (int cardCount = 0; cardCount != TREP02data.VuCardIWData.noOfVuCardIWRecords; cardCount++)
            {
                TREP02data.VuCardIWData.VuCardIWRecords[cardCount] = new VuCardIWRecord();
                ReadVuCardIWRecord(FileData, i, TREP02data.VuCardIWData.VuCardIWRecords[cardCount]);
            }
        }
        TREP02data.VuActivityDailyData.noOfActivityChanges = ReadInt(FileData, i, 2);
        if (TREP02data.VuActivityDailyData.noOfActivityChanges > 0)
        {
            TREP02data.VuActivityDailyData.ActivityChangeInfos = new ActivityChangeInfo[TREP02data.VuActivityDailyData.noOfActivityChanges];


            for (int activityCount = 0; activityCount != TREP02data.VuActivityDailyData.noOfActivityChanges; activityCount++)
            {

                TREP02data.VuActivityDailyData.ActivityChangeInfos[activityCount] = new ActivityChangeInfo();
                TREP02data.VuActivityDailyData.ActivityChangeInfos[activityCount].Value = ReadInt(FileData, i, 2);
                TREP02data.VuActivityDailyData.ActivityChangeInfos[activityCount].t = (short)(TREP02data.VuActivityDailyData.ActivityChangeInfos[activityCount].Value & 0x7FF);
                TREP02data.VuActivityDailyData.ActivityChangeInfos[activityCount].a = (byte)((TREP02data.VuActivityDailyData.ActivityChangeInfos[activityCount].Value >> 0xB) & 0x3);
                TREP02data.VuActivityDailyData.ActivityChangeInfos[activityCount].p = (byte)((TREP02data.VuActivityDailyData.ActivityChangeInfos[activityCount].Value >> 0xD) & 0x1);
                TREP02data.VuActivityDailyData.ActivityChangeInfos[activityCount].c = (byte)((TREP02data.VuActivityDailyData.ActivityChangeInfos[activityCount].Value >> 0xE) & 0x1);
                TREP02data.VuActivityDailyData.ActivityChangeInfos[activityCount].s = (byte)((TREP02data.VuActivityDailyData.ActivityChangeInfos[activityCount].Value >> 0xF) & 0x1);
                // Same bit split as the card's change words; each time is t times
                // CAccessories.OneMinute seconds after BaseDate.
                TREP02data.VuActivityDailyData.ActivityChangeInfos[activityCount].CalculatedTime = DatesAddSec(TREP02data.BaseDate, TREP02data.VuActivityDailyData.ActivityChangeInfos[activityCount].t * CAccessories.OneMinute);
            }
        }
        TREP02data.VuPlaceDailyWorkPeriodData.noOfPlaceRecords = (byte)ReadInt(FileData, i, 1);

        if (TREP02data.VuPlaceDailyWorkPeriodData.noOfPlaceRecords > 0)
        {
            TREP02data.VuPlaceDailyWorkPeriodData.VuPlaceDailyWorkPeriodRecords = new VuPlaceDailyWorkPeriodRecord[TREP02data.VuPlaceDailyWorkPeriodData.noOfPlaceRecords];
            for (int placeCount = 0; placeCount != TREP02data.VuPlaceDailyWorkPeriodData.noOfPlaceRecords; placeCount++)
            {
                TREP02data.VuPlaceDailyWorkPeriodData.VuPlaceDailyWorkPeriodRecords[placeCount] = new VuPlaceDailyWorkPeriodRecord();

                ReadVuPlaceDailyWorkPeriodRecord(FileData, i, TREP02data.VuPlaceDailyWorkPeriodData.VuPlaceDailyWorkPeriodRecords[placeCount]);
            }
        }
        TREP02data.VuSpecificConditionData.noOfSpecificConditionData = ReadInt(FileData, i, 2);
        if (TREP02data.VuSpecificConditionData.noOfSpecificConditionData > 0)
        {
            TREP02data.VuSpecificConditionData.SpecificConditionRecords = new SpecificConditionRecord[TREP02data.VuSpecificConditionData.noOfSpecificConditionData];

            for (int conditionCount = 0; conditionCount != TREP02data.VuSpecificConditionData.noOfSpecificConditionData; conditionCount += 1)
            {
                TREP02data.VuSpecificConditionData.SpecificConditionRecords[conditionCount] = new SpecificConditionRecord();
                ReadVuSpecificConditionData(FileData, i, TREP02data.VuSpecificConditionData.SpecificConditionRecords[conditionCount]);
            }
        }
        TREP02data.FilePosEndData = i[0];
        TREP02data.FilePosBeginSignature = i[0];
        ReadSignature(FileData, i, TREP02data.Signature);
        TREP02data.FilePosEndSignature = i[0];
        return TREP02data;
    }
    /**
     * Layout after the tag: a count byte with 82-byte fault records, a count byte with 83-byte
     * event records, 9 bytes of over-speed control data, a count byte with 31-byte over-speed
     * events, a count byte with 98-byte time adjustments, then the signature.
     */
    private TREP03data ProcessTREP03(byte[] FileData, int[] i)
    {
        TREP03data TREP03data = new TREP03data();
        TREP03data.FilePosBeginData = i[0] - 2;
        TREP03data.VuFaultData.noOfFaults = (byte)ReadInt(FileData, i, 1);
        if (TREP03data.VuFaultData.noOfFaults > 0)
        {
            TREP03data.VuFaultData.VuFaultRecords = new VuFaultRecord[TREP03data.VuFaultData.noOfFaults];
            for (int faultCount = 0; faultCount != TREP03data.VuFaultData.noOfFaults; faultCount++)
            {
                TREP03data.VuFaultData.VuFaultRecords[faultCount] = new VuFaultRecord();

                ReadVuFaultRecord(FileData, i, TREP03data.VuFaultData.VuFaultRecords[faultCount]);
            }
        }
        TREP03data.VuEventData.noOfVuEvents = (byte)ReadInt(FileData, i, 1);
        if (TREP03data.VuEventData.noOfVuEvents > 0)
        {
            TREP03data.VuEventData.VuEventRecords = new VuEventRecord[TREP03data.VuEventData.noOfVuEvents];

            for (int eventCount = 0; eventCount != TREP03data.VuEventData.noOfVuEvents; eventCount++)
            {

                TREP03data.VuEventData.VuEventRecords[eventCount] = new VuEventRecord();

                ReadVuEventRecord(FileData, i, TREP03data.VuEventData.VuEventRecords[eventCount]);

            }
        }
        ReadVuOverSpeedingControlData(FileData, i, TREP03data.VuOverSpeedingControlData);
        TREP03data.VuOverSpeedingEventData.noOfVuOverSpeedingEvents = (byte)ReadInt(FileData, i, 1);
        if (TREP03data.VuOverSpeedingEventData.noOfVuOverSpeedingEvents > 0)
        {
            TREP03data.VuOverSpeedingEventData.VuOverSpeedingEventRecords = new VuOverSpeedingEventRecord[TREP03data.VuOverSpeedingEventData.noOfVuOverSpeedingEvents];
            for (int overSpeedingCount = 0; overSpeedingCount != TREP03data.VuOverSpeedingEventData.noOfVuOverSpeedingEvents; overSpeedingCount++)
            {
                TREP03data.VuOverSpeedingEventData.VuOverSpeedingEventRecords[overSpeedingCount] = new VuOverSpeedingEventRecord();
                ReadVuOverSpeedingEventData(FileData, i, TREP03data.VuOverSpeedingEventData.VuOverSpeedingEventRecords[overSpeedingCount]);
            }
        }
        TREP03data.VuTimeAdjustmentData.noOfVuTimeAdjustmentRecords = (byte)ReadInt(FileData, i, 1);
        if (TREP03data.VuTimeAdjustmentData.noOfVuTimeAdjustmentRecords > 0)
        {
            TREP03data.VuTimeAdjustmentData.VuTimeAdjustmentRecords = new VuTimeAdjustmentRecord[TREP03data.VuTimeAdjustmentData.noOfVuTimeAdjustmentRecords];
            for (int timeCount = 0; timeCount != TREP03data.VuTimeAdjustmentData.noOfVuTimeAdjustmentRecords; timeCount++)
            {
                TREP03data.VuTimeAdjustmentData.VuTimeAdjustmentRecords[timeCount] = new VuTimeAdjustmentRecord();
                ReadVuTimeAdjustmentRecord(FileData, i, TREP03data.VuTimeAdjustmentData.VuTimeAdjustmentRecords[timeCount]);
            }
        }
        TREP03data.FilePosEndData = i[0];
        TREP03data.FilePosBeginSignature = i[0];
        ReadSignature(FileData, i, TREP03data.Signature);
        TREP03data.FilePosEndSignature = i[0];

        return TREP03data;
    }
    /**
     * A 2-byte count of 64-byte speed blocks, then the signature; 3 blocks make 2 + 192 signed
     * bytes after the tag.
     */
    private TREP04data ProcessTREP04(byte[] FileData, int[] i)
    {
        TREP04data TREP04data = new TREP04data();
        TREP04data.FilePosBeginData = i[0] - 2;
        TREP04data.VuDetailedSpeedData.noOfSpeedBlocks = (short)ReadInt(FileData, i, 2);

        if (TREP04data.VuDetailedSpeedData.noOfSpeedBlocks > 0)
        {
            TREP04data.VuDetailedSpeedData.VuDetailedSpeedBlocks = new VuDetailedSpeedBlock[TREP04data.VuDetailedSpeedData.noOfSpeedBlocks];
            for (int noOfSpeedBlock = 0; noOfSpeedBlock != TREP04data.VuDetailedSpeedData.noOfSpeedBlocks; noOfSpeedBlock++)
            {
                TREP04data.VuDetailedSpeedData.VuDetailedSpeedBlocks[noOfSpeedBlock] = new VuDetailedSpeedBlock();
                ReadVuDetailedSpeedBlock(FileData, i, TREP04data.VuDetailedSpeedData.VuDetailedSpeedBlocks[noOfSpeedBlock]);
            }
        }
        TREP04data.FilePosEndData = i[0];
        TREP04data.FilePosBeginSignature = i[0];
        ReadSignature(FileData, i, TREP04data.Signature);
        TREP04data.FilePosEndSignature = i[0];

        return TREP04data;
    }
    /**
     * 116-byte device identification, 20-byte sensor data, a count byte with 167-byte calibration
     * records, then the signature.
     */
    private TREP05data ProcessTREP05(byte[] FileData, int[] i)
    {
        TREP05data TREP05data = new TREP05data();
        TREP05data.FilePosBeginData = i[0] - 2;

        ReadVuIdentification(FileData, i, TREP05data.VuIdentification);
        ReadSensorPaired(FileData, i, TREP05data.SensorPaired);

        TREP05data.VuCalibrationData.noOfVuCalibrationRecords = (byte)ReadInt(FileData, i, 1);

        if (TREP05data.VuCalibrationData.noOfVuCalibrationRecords > 0)
        {
            TREP05data.VuCalibrationData.VuCalibrationRecords = new VuCalibrationRecord[TREP05data.VuCalibrationData.noOfVuCalibrationRecords];
            for (int calibrationRecord = 0; calibrationRecord != TREP05data.VuCalibrationData.noOfVuCalibrationRecords; calibrationRecord++)
            {
                TREP05data.VuCalibrationData.VuCalibrationRecords[calibrationRecord] = new VuCalibrationRecord();
                ReadVuCalibrationRecord(FileData, i, TREP05data.VuCalibrationData.VuCalibrationRecords[calibrationRecord]);

            }
        }
        TREP05data.FilePosEndData = i[0];
        TREP05data.FilePosBeginSignature = i[0];
        ReadSignature(FileData, i, TREP05data.Signature);
        TREP05data.FilePosEndSignature = i[0];
        return TREP05data;

    }


    /**
     * Returns 0 when the key file is exactly 144 bytes, splitting it into holder reference (bytes
     * 0 to 7), modulus (8 to 135) and exponent (136 to 143); 1 for null or empty input and 2 for
     * any other length. A key object is stored in slot 0 in all three cases, keeping the arrays
     * from its constructor when loading fails.
     */
    private int ReadECPKfile(DDDfileData[] mDDDfileDatas, byte[] ECPKfile)
    {
        RsaPublicKey myRsaPublicKey = new RsaPublicKey();
        int Result = 0;
        if ((ECPKfile == null) || (ECPKfile.length == 0))
        {
            Result = 1;
        }
        else
        {
            myRsaPublicKey.OrigRSAKey = Arrays.copyOf(ECPKfile, ECPKfile.length);
            if (myRsaPublicKey.OrigRSAKey.length != 144)
            {
                Result = 2;
            }
            else
            {
                myRsaPublicKey.HolderReference = Arrays.copyOfRange(myRsaPublicKey.OrigRSAKey, 0, 8);
                myRsaPublicKey.PublicKey.PublicKeyModulus = Arrays.copyOfRange(myRsaPublicKey.OrigRSAKey, 8, 136);
                myRsaPublicKey.PublicKey.PublicKeyExponent = Arrays.copyOfRange(myRsaPublicKey.OrigRSAKey, 136, 144);
            }
        }
        mDDDfileDatas[0].ECPK = myRsaPublicKey;
        return Result;
    }
    /**
     * Public RSA operation: InputData to the power of the exponent, modulo the modulus, each taken
     * as an unsigned big-endian number. The added leading zero byte keeps each value non-negative,
     * and the caller gets the result as a BigInteger.
     */
    private BigInteger perform(PublicKey myPublicKey, byte[] InputData)
    {
        byte[] ModulusData = new byte[myPublicKey.PublicKeyModulus.length + 1];
        System.arraycopy(myPublicKey.PublicKeyModulus, 0, ModulusData, 1, myPublicKey.PublicKeyModulus.length);
        ModulusData[0] = 0;
        BigInteger Modulus = new BigInteger(1, ModulusData);

        byte[] exponentData = new byte[myPublicKey.PublicKeyExponent.length + 1];
        System.arraycopy(myPublicKey.PublicKeyExponent, 0, exponentData, 1, myPublicKey.PublicKeyExponent.length);
        exponentData[0] = 0;
        BigInteger exponent = new BigInteger(1, exponentData);

        byte[] InputData2 = new byte[InputData.length + 1];
        System.arraycopy(InputData, 0, InputData2, 1, InputData.length);
        InputData2[0] = 0;

        BigInteger testData = new BigInteger(1, InputData2);

        return testData.modPow(exponent, Modulus);
    }
    /**
     * Returns the 20-byte SHA-1 digest of the buffer; the 40-byte placeholder is returned only
     * when the runtime has no SHA-1.
     */
    final private byte[] sha1(byte[] Buffer)
    {
        byte[] hash = new byte[40];
        try
        {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            sha.update(Buffer);
            hash = sha.digest();
        }
        catch (NoSuchAlgorithmException e)
        {
            CAccessories.myLogError(group, "sha1 Exception = " + e.getLocalizedMessage());
        }
        return hash;

    }

    /**
     * Returns a reversed copy of the array, or null for null or empty input.
     */
    final private byte[] ArrayReverse(byte[] ivFrame)
    {
        if (ivFrame == null)
            return null;
        if (ivFrame.length == 0)
            return null;
        byte[] ivFrameFlip = new byte[ivFrame.length];
        int a = ivFrame.length - 1;
        int b = 0;
        while (a > -1)
            ivFrameFlip[b++] = ivFrame[a--];
        return ivFrameFlip;
    }

    /**
     * Recovers a certificate with the issuer key. The 128-byte result must start with 106 and end
     * with 0xBC, else 1; bytes 1 to 106 are content and 107 to 126 a SHA-1 hash. Content plus the
     * 58 stored remainder bytes forms 164 bytes whose hash must match, else 2. On success those
     * bytes fill DecryptedCertificate, isVerified is set and 0 is returned.
     */
    final private int AttemptVerification(PublicKey myPublicKey, Certificate myCertificate)
    {
        int ErrorCode = 0;

        byte[] uProduct = perform(myPublicKey, myCertificate.Signature).toByteArray();

        if ((uProduct[0] != 106) || (uProduct[127] != (byte)0xBC))
        {



            ErrorCode = 1;

        }
        else
        {

            byte[] DecryptedData = new byte[106];
            System.arraycopy(uProduct, 1, DecryptedData, 0, 106);
            byte[] DecryptedDataHash = new byte[20];
            System.arraycopy(uProduct, 107, DecryptedDataHash, 0, 20);

            byte[] myCertificateData = new byte[164];
            System.arraycopy(DecryptedData, 0, myCertificateData, 0, 106);
            // The stored remainder continues the recovered content, so the hashed block is 106 +
            // 58 = 164 bytes.
            System.arraycopy(myCertificate.PublicKeyRemainder, 0, myCertificateData, 106, 58);

            byte[] myCertificateDataHash = sha1(myCertificateData);


            if (!Arrays.equals(myCertificateDataHash, DecryptedDataHash))
            {

                ErrorCode = 2;
            }
            else
            {

                System.arraycopy(myCertificateData, 0, myCertificate.DecryptedCertificate.ProfileIdentifier, 0, 1);
                System.arraycopy(myCertificateData, 1, myCertificate.DecryptedCertificate.AuthorityReference, 0, 8);
                System.arraycopy(myCertificateData, 9, myCertificate.DecryptedCertificate.HolderAuthorisation, 0, 7);
                System.arraycopy(myCertificateData, 16, myCertificate.DecryptedCertificate.EndOfValidity, 0, 4);
                System.arraycopy(myCertificateData, 20, myCertificate.DecryptedCertificate.HolderReference, 0, 8);
                System.arraycopy(myCertificateData, 28, myCertificate.DecryptedCertificate.PublicKey.PublicKeyModulus, 0, 128);
                System.arraycopy(myCertificateData, 156, myCertificate.DecryptedCertificate.PublicKey.PublicKeyExponent, 0, 8);

                myCertificate.DecryptedCertificate.isVerified = true;


            }
        }
        return ErrorCode;
    }
    /**
     * Recovers the signature block with the key. Bytes 107 to 126 must equal the SHA-1 of PasData
     * (else 1), bytes 92 to 106 must equal der (else 2) and bytes 1 to 90 are scanned last (else
     * 3). These offsets fit the 127-byte array toByteArray returns for a 128-byte block whose
     * first byte is 0 and second below 0x80; byte 91 is not checked. Any exception also returns 3.
     */
    final private int checkSignature(PublicKey myPublicKey, byte[] PasData, Signature item)
    {
        try
        {
            byte[] SHA1Data = new byte[20];
            byte[] Buffer = perform(myPublicKey, item.signature).toByteArray();
            System.arraycopy(Buffer, 107, SHA1Data, 0, 20);
            byte[] SHA1Message = sha1(PasData);


            if (!Arrays.equals(SHA1Message, SHA1Data))
            {
                return 1;
            }
            else
            {
                byte[] DerCode = new byte[15];
                System.arraycopy(Buffer, 92, DerCode, 0, 15);
                if (!Arrays.equals(der, DerCode))
                {
                    return 2;
                }
                else
                {
                    // the padding before the DigestInfo must consist of 0xFF bytes
                    for (int j = 1; j < 91; j++)
                        if (Buffer[j] != (byte)0xFF)
                        {
                            return 3;
                        }

                    return 0;
                }
            }


        }
        catch (Exception e)
        {
            return 3;
        }
    }




    /**
     * Sets the given Calendar's time of day to 00:00:00 in place, leaving its milliseconds as they
     * were, and returns a new minute-cut copy, so the returned value is exact midnight. On an
     * exception it logs and returns the argument itself.
     */
    private Calendar date(Calendar DateTime)
    {
        try
        {
            DateTime.set(DateTime.get(Calendar.YEAR), DateTime.get(Calendar.MONTH), DateTime.get(Calendar.DATE), 0, 0, 0);
            return ClearSec(DateTime);
        }
        catch (Exception e)
        {
            CAccessories.myLogError(group, "date Exception=" + e.getMessage());
            return DateTime;
        }
    }
    /**
     * Returns a new Calendar in the same time zone with the time cut to a whole minute, so 125000
     * ms becomes 120000 ms; the argument is not changed.
     */
    private Calendar ClearSec(Calendar DateTime)
    {
        try
        {
            Calendar clearedDateTime = new GregorianCalendar(DateTime.getTimeZone());
            clearedDateTime.setTimeInMillis((DateTime.getTimeInMillis() / 60000) * 60000);
            return clearedDateTime;
        }
        catch (Exception e)
        {
            CAccessories.myLogError(group, "ClearSec Exception=" + e.getMessage());
            return DateTime;
        }
    }

    /**
     * A null date gives null, and 0 seconds returns the same object rather than a copy. Otherwise
     * the seconds are added to a minute-cut copy and the sum is cut again, so 90 seconds after
     * 10:00 gives 10:01.
     */
    private Calendar DatesAddSec(Calendar Date, int DatesAddSec)
    {
        if (Date == null) return null;
        if (DatesAddSec == 0) return Date;
        Calendar tempMinutNow = ClearSec((Calendar)Date.clone()) ;
        Calendar tempFinal = new GregorianCalendar(tempMinutNow.getTimeZone());
        tempFinal.setTimeInMillis(tempMinutNow.getTimeInMillis() + (((long)DatesAddSec) * 1000));
        return ClearSec(tempFinal);
    }

    /**
     * Dots become dashes; strings that StringBefore ranks below "19700101" go to
     * CalendarBefore1970. The rest are parsed in UTC with "yyyy-MM-dd HH:mm:ss", then
     * "yyyy-MM-dd", then "yyyyMMdd"; the first that parses wins, and null is returned when none
     * does. The 8-digit strings from BCDTODate reach the last format.
     */
    private Calendar StringToUTCCalendar(String sDate)
    {
        sDate = sDate.replace(".", "-");
        if (StringBefore(sDate, "19700101")) return CalendarBefore1970(sDate);
        myLog(sDate);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        try
        {
            calendar.setTimeInMillis(fmt.parse(sDate).getTime());
            return calendar;
        }
        catch (ParseException e1)
        {

            fmt = new SimpleDateFormat("yyyy-MM-dd");
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            try
            {
                calendar.setTimeInMillis(fmt.parse(sDate).getTime());
                return calendar;
            }
            catch (ParseException e2)
            {
                fmt = new SimpleDateFormat("yyyyMMdd");
                fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                try
                {
                    calendar.setTimeInMillis(fmt.parse(sDate).getTime());
                    return calendar;
                }
                catch (ParseException e)
                {
                    CAccessories.myLogError(group, "Error date=" + sDate + " Exception=" + e2.getLocalizedMessage());
                }
            }
        }
        myLog("StringToDate return null");
        return null;
    }

    /**
     * Removes dashes, colons and spaces and accepts only an 8-character result, read as a 4-digit
     * year, 2-digit month and 2-digit day at 00:00 UTC. The month is reduced by 1 for Calendar.
     * Any other length, or text that is not a number, gives null.
     */
    private Calendar CalendarBefore1970(String sDate)
    {
        sDate = sDate.replace("-", "");
        sDate = sDate.replace(":", "");
        sDate = sDate.replace(" ", "");
        Calendar mCurrent = null;
        try
        {
            if (sDate.length() == 8)
            {
                int zY = new Integer(sDate.substring(0, 4));
                int zM = new Integer(sDate.substring(4, 6));
                int zD = new Integer(sDate.substring(6, 8));

                mCurrent = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                mCurrent.clear();
                mCurrent.set(zY, zM - 1, zD);
            }

        }
        catch (NumberFormatException e)
        {
            CAccessories.myLogError(group, "CalendarBefore1970 Exception = " + e.getLocalizedMessage());
        }
        return mCurrent;
    }

    /**
     * Strips dashes, colons and spaces from the first string only, then compares byte by byte with
     * the second; the first differing byte decides. If the first string runs past the second or
     * matches it over its whole length, the result is false.
     */
    private Boolean StringBefore(String tBefore, String tall)
    {
        tBefore = tBefore.replace("-", "");
        tBefore = tBefore.replace(":", "");
        tBefore = tBefore.replace(" ", "");

        if (tBefore == "") return true;
        if (tall == "") return true;


        byte[] tBeforeByte = tBefore.getBytes();
        byte[] tallByte = tall.getBytes();

        for (int i = 0; i < tBefore.length(); i++)
        {
            if (i >= tall.length()) return false;


            else if (tBeforeByte[i] < tallByte[i]) return true;
            else if (tBeforeByte[i] > tallByte[i]) return false;
        }
        return false;
    }


    /**
     * Error-level log under group, written only while debug is true.
     */
    private void myLoge(String msg)
    {
        if (debug) myLoge(group, msg);
    }
    private void myLoge(String group, String msg)
    {
        if (debug)
        {
            Log.e(group, msg);
        }
    }
    /**
     * Also logs at error level, and forwards the message to CAccessories.myLog; both overloads
     * check debug.
     */
    private void myLog(String msg)
    {
        if (debug) myLog(group, msg);
    }

    private void myLog(String group, String msg)
    {
        if (debug)
        {
            Log.e(group, msg);
            CAccessories.myLog(group, msg);
        }
    }

    /**
     * Masks the byte to 0 to 255: (byte)194, stored as -62, returns 194.
     */
    private int byteToUnsignedInt(byte b)
    {
        int in = 0x00;
        int mask = 0x000000FF;
        in = (b | 0x00) & mask;
        return in;
    }
    /**
     * Log tag used for every message from this class, including the CAccessories.myLogError calls.
     */
    String group = "DDDReader";

    /**
     * Switches the myLog and myLoge output on or off; the CAccessories.myLogError calls do not
     * depend on it.
     */
    Boolean debug = true;

}
