/*
 * Turns one downloaded byte array into nested object trees. ReadDDDFile looks at the first two
 * bytes and hands the data to ProcessCfile for card items or to ProcessMfile for vehicle unit
 * blocks; both advance a position held in a one-element int array, and the low-level readers
 * (ReadInt, ReadString, ReadUnixTimestamp and the rest) read big-endian fixed-size fields and move
 * that position as they go. The timestamp readers return their calendar through the shared field
 * ReadUnixTimestampCalendar, so each caller copies it before the next timestamp read.
 * First-generation data is then checked with RSA and SHA-1 in a fixed chain: the root key verifies
 * a member state certificate, whose recovered key verifies the card or vehicle unit certificate,
 * whose key verifies each signed block. Failures are stored as error entries on the item or block
 * concerned rather than thrown, while exceptions that escape parsing end the call with a negative
 * result.
 */
package eu.renvirel.stygy.commonlibrary.ddd_manages;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import java.io.UnsupportedEncodingException;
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

/*
DDD file operations: reads card files (first generation and the second-generation application
beside it) and vehicle unit downloads (first generation TREP 01-05, second generation TREP 21-25,
second generation version 2 TREP 31-35) into the structures below. Used by
CreateDriverEventList_smart.
*/
public class DDDReader_smart {

    /**
     * Result of one ReadDDDFile call. FileData is the parser's own copy of the input, and every
     * FilePos offset stored anywhere in the nested structures indexes into that copy. Which of
     * MfileData and CFileData is set depends on the identifier found at the start of the data; the
     * one that was not reached stays null.
     */
    public class DDDfileData {
        /**
         * Root public key split by ReadECPKfile; its PublicKey is the first link of the
         * certificate chain for both card files and vehicle unit downloads.
         */
        public RsaPublicKey ECPK;
        public byte[] FileData;
        /**
         * Set from the processor's return value: 'C' after ProcessCfile, 'M' or 'S' after
         * ProcessMfile. It keeps the char default when the data starts with an identifier that no
         * branch of ReadDDDFile accepts.
         */
        public char FileType;

        public MfileData         MfileData;
        public SFileData         SFileData;
        public CFileData         CFileData;

        public DDDfileData(){
            ECPK = new RsaPublicKey();
        }

    }


    /**
     * Root key as held in the 144-byte key file: the first 8 bytes are the holder reference, the
     * next 128 the modulus and the last 8 the exponent, which is exactly how ReadECPKfile splits
     * them.
     */
    private class RsaPublicKey{
        public byte[] OrigRSAKey;
        public byte[] HolderReference;

        public PublicKey PublicKey;

        public RsaPublicKey(){

            this.OrigRSAKey        = new byte[144];
            this.HolderReference   = new byte[8];
            this.PublicKey         = new PublicKey();
        }
    }

    /**
     * Vehicle unit download sorted by block type. The day blocks TREP02, TREP22 and TREP32 are
     * arrays kept in file order; for every other type a later block of the same type replaces an
     * earlier one. Each block keeps its own error list, while the list here only receives
     * whole-download errors such as a missing overview.
     */
    public class MfileData{
        public TREP01data TREP01;
        public TREP02data[] TREP02;
        public TREP03data TREP03;
        public TREP04data TREP04;
        public TREP05data TREP05;

        public TREP21data TREP21;
        public TREP22data[] TREP22;
        public TREP23data TREP23;
        public TREP24data TREP24;
        public TREP25data TREP25;

        public TREP31data TREP31;
        public TREP32data[] TREP32;
        public TREP33data TREP33;
        public TREP34data TREP34;
        public TREP35data TREP35;

        /**
         * Raw list of ErrorItem objects; it stays null until the first AddError call, so code
         * reading it must check for null before iterating.
         */
        public java.util.ArrayList Errors;

        /**
         * Appends one error whose code is an Errors ordinal and whose position is the offset into
         * FileData where it applies, or -1 when no offset fits. The TREP classes, FIDitem and
         * TREPG2data repeat this same lazy-list pattern on their own lists.
         */
        public void AddError (byte ErrorCode, int FilePos){
            if (this.Errors==null){
                this.Errors = new java.util.ArrayList();
            }

            ErrorItem err = new ErrorItem();

            err.ErrorCode = ErrorCode;
            err.FilePos   = FilePos;

            this.Errors.add(err);
        }
    }

    /**
     * The sizes are kept as signed bytes: 0x80 and 0xC2 are negative as byte, so every use goes
     * through byteToUnsignedInt to get 128 and 194. HASH_SIZE 0x3a (58) and SPEEDBLOCK_SIZE 0x3C
     * (60) are positive and are also used directly as array sizes.
     */
    private static byte SIGNATURE_SIZE   = (byte)0x80;
    private static byte HASH_SIZE        = (byte)0x3a;
    /**
     * 194 = 128 signature bytes + 58 public key remainder bytes + 8 bytes of authority reference,
     * the same split ReadCertificate reads field by field.
     */
    private static byte CERTIFICATE_SIZE = (byte)0xC2;
    private static byte SPEEDBLOCK_SIZE  = (byte)0x3C;

    /**
     * The 8-byte authority reference at the end of a stored certificate: 1 + 3 + 1 + 2 + 1 bytes,
     * filled in the order nationNumeric, nationAlpha, keySerialNumber, additionalInfo,
     * caIdentifier by ReadCertificate.
     */
    private class CertificationAuthorityKID{
        public byte nationNumeric;
        public byte[] nationAlpha;
        public byte keySerialNumber;
        public byte caIdentifier;
        public byte[] additionalInfo;

        public CertificationAuthorityKID(){
            nationAlpha    = new byte[3];
            additionalInfo = new byte[2];
        }
    }

    /**
     * Card number in one of two 16-byte forms chosen by ReadCardNumber: a 14-character driver
     * identification, or a 13-character owner identification followed by a consecutive index. The
     * index bytes start at 48, the ASCII code of '0', so indexes that are never read show as the
     * character '0'.
     */
    public class CardNumber{
        public String  driverIdentification;
        public String  ownerIdentification;
        
        public byte   cardConsecutiveIndex;
        public byte   cardReplacementIndex;
        public byte   cardRenewalIndex;
        /**
         * Boxed Boolean: null until ReadFullCardNumber or ReadEFIdentification sets it, so
         * unboxing it on a number that was never read throws.
         */
        public Boolean IsDriverCard;

        public CardNumber(){

            driverIdentification = "";
            ownerIdentification = "";
            cardConsecutiveIndex = 48;
            cardReplacementIndex = 48;
            cardRenewalIndex = 48;
        }
    }

    /**
     * codePage is read first and then decides how ReadString decodes the 13 characters of
     * vehicleRegNumber.
     */
    public class VehicleRegistrationNumber{

        public byte codePage;
        public String vehicleRegNumber;

        public VehicleRegistrationNumber(){
            codePage = 0;
            vehicleRegNumber = "";
        }

    }

    /**
     * 15 bytes on the wire: one nation byte followed by the 14-byte registration number, read by
     * ReadVehicleRegistrationIdentification.
     */
    public class VehicleRegistrationIdentification{

        public byte vehicleRegistrationNation;
        public VehicleRegistrationNumber vehicleRegistrationNumber;

        public VehicleRegistrationIdentification(){
            vehicleRegistrationNation = 0x00;
            vehicleRegistrationNumber = new VehicleRegistrationNumber ();
        }

    }

    /**
     * Surname and first name, each a 36-byte code-page name read by ReadRealName, always in the
     * order surname first.
     */
    public class HolderName{

        public RealName  holderSureName;
        public RealName  holderFirstName;

        public HolderName(){
            holderSureName = new RealName();
            holderFirstName = new RealName();
        }

    }

    /**
     * 18 bytes on the wire: card type, issuing member state, then the 16-byte card number.
     * Second-generation records add a generation byte, read by ReadFullCardNumberAndGeneration
     * into Generation.
     */
    public class FullCardNumber{

        public byte cardType;
        /**
         * Generation of the card: 1 for first-generation records, read from the record where a
         * second-generation record carries it (FullCardNumberAndGeneration).
         */
        public int Generation = 1;
        public byte cardIssuingMemberState;
        public CardNumber    cardNumber;

        public FullCardNumber(){
            cardNumber = new CardNumber();
        }

    }

    /**
     * 36 bytes on the wire: one code page byte and 35 address characters decoded with it.
     */
    private class RealAddress{

        public byte codePage;
        public String address;

        public RealAddress(){
            codePage = 0;
            address = "";
        }

    }

    /**
     * 36 bytes on the wire: one code page byte and 35 name characters, decoded and trimmed by
     * ReadString.
     */
    public class RealName {

        public byte codePage;
        public String name;

        public RealName(){
            codePage = 0;
            name = "";
        }

    }

    /**
     * 8 bytes on the wire as read by ReadExtendedSerialNumber: a 4-byte serial, a 2-byte BCD month
     * and year kept as four digit characters, a type byte and a manufacturer byte.
     */
    private class ExtendedSerialNumber{

        public long  serialNumber;
        public String monthYear;
        public byte  type;
        public byte  ManufacturerCode;

        public ExtendedSerialNumber(){
            monthYear = "";
        }

    }

    public class CardEventData{
        public cardEventRecord[] cardEventRecords;
    }

    /**
     * Counts and sizes of the card application. The other card readers take these values as loop
     * bounds and record sizes, which is why ReorganizeData and ProcessCfileItemG2 make sure this
     * file is read before the rest. The first-generation layout is 10 bytes; the second-generation
     * one is 17 bytes and reads noOfCardPlaceRecords as two bytes instead of one.
     */
    public class DriverCardApplicationIdentification{
        
        public byte  typeOfTachographCardId;
        public String  cardStructureVersion; 
        public byte  noOfEventsPerType;
        public byte  noOfFaultsPerType;
        public short activityStructureLength;
        public short noOfCardVehicleRecords; 
        public short noOfCardPlaceRecords;
        /**
         * Second generation only; 0 for a first-generation application.
         */
        public int noOfGNSSADRecords;
        public int noOfSpecificConditionRecords;
        public int noOfCardVehicleUnitRecords;

        public DriverCardApplicationIdentification() {
            cardStructureVersion = "";
        }
    }

    /**
     * One vehicle used with a driver card. The first-generation record is 31 bytes; the
     * second-generation record is 48 bytes and carries the vehicle identification number at its
     * end.
     */
    public class CardVehicleRecord{
        /**
         * Second generation only.
         */
        public String vehicleIdentificationNumber = "";
        public int vehicleOdometerBegin;
        public int vehicleOdometerEnd;

        public Calendar vehicleFirstUse;
        public Calendar vehicleLastUse;

        public VehicleRegistrationIdentification vehicleRegistration;

        /**
         * Two-byte counter read right after the vehicle registration in both record layouts.
         */
        public int vuDataBlockCounter;

        public CardVehicleRecord(){
            this.vehicleFirstUse = null;
            this.vehicleLastUse = null;

            this.vehicleRegistration = new VehicleRegistrationIdentification();
        }
    }

    /**
     * 5 bytes on the wire: a 4-byte time and a one-byte condition type. EntryTime stays null until
     * a reader sets it.
     */
    public class SpecificConditionRecord{

        public Calendar EntryTime;
        public byte  SpecificConditionType;

        public SpecificConditionRecord(){
            this.EntryTime = null;
        }
    }

    /**
     * One 16-bit activity word. Value keeps the raw word, t holds its low 11 bits, and a, p, c and
     * s hold the higher bit fields, extracted the same way in ReadDriverActivity and
     * ProcessTREP02.
     */
    public class ActivityChangeInfo{

        /**
         * BaseDate of the day plus t times CAccessories.OneMinute seconds, truncated to whole
         * minutes by DatesAddSec.
         */
        public Calendar CalculatedTime;
        public int Value;
        
        public byte  a;
        public byte  c;
        public byte  p;
        public byte  s;
        public short t;

        public ActivityChangeInfo(){
            CalculatedTime = null;
        }
    }

    /**
     * Ten bytes in the first-generation layout (time, three single bytes, 3-byte odometer); the
     * second-generation card record appends an 11-byte position, for 21 bytes in all.
     */
    public class PlaceRecord {

        public Calendar EntryTime;
        public byte entryTypeDailyWorkPeriod;
        public byte dailyWorkPeriodCounty;
        public byte dailyWorkPeriodRegion;
        public int vehicleOdometerValue;
        /**
         * Second generation only: the position at the entry; null when the record has none.
         */
        public GNSSPlaceRecord GNSSPlaceRecord = null;

        public PlaceRecord(){
            EntryTime = null;
        }
    }

    /**
     * 129 bytes on the wire: two names (72), full card number (18), expiry and insertion times
     * (8), insertion odometer (3), slot (1), withdrawal time (4), withdrawal odometer (3),
     * previous vehicle info (19) and the manual input flag (1).
     */
    public class VuCardIWRecord {

        public HolderName CardHolderName;
        public FullCardNumber fullCardNumber;
        public Calendar  cardExpiryDate;
        public Calendar  cardInsertionTime;
        public int vehicleOdometerValueAtInsertion;
        public byte cardSlotNumber;
        public Calendar  cardWithdrawalTime;
        public int vehicleOdometerValueAtWithdrawal;
        public PreviousVehicleInfo previousVehicleInfo;
        public byte manualInputFlag;

        
        public VuCardIWRecord(){
            CardHolderName = new HolderName();
            fullCardNumber = new FullCardNumber();
            cardExpiryDate = null;
            cardInsertionTime = null;
            cardWithdrawalTime = null;
            previousVehicleInfo = new PreviousVehicleInfo();
        }
    }

    private class SFileData{

    }

    private class CndHash{

        public byte[] Hash;

        public CndHash(){
            this.Hash = new byte[HASH_SIZE];
        }

    }

    /**
     * A 194-byte certificate as stored. OrigCertificate holds all 194 bytes, Signature the first
     * 128, PublicKeyRemainder the next 58, followed by the 8-byte authority reference.
     * DecryptedCertificate only carries usable values after AttemptVerification returned 0 for
     * this certificate.
     */
    private class Certificate{
        public byte[] OrigCertificate;
        public byte[] Signature;
        public byte[] PublicKeyRemainder;

        public CertificationAuthorityKID CertificationAuthorityReference;
        public DecryptedCertificate DecryptedCertificate;

        public Certificate(){

            this.OrigCertificate          = new byte[byteToUnsignedInt(CERTIFICATE_SIZE)];
            this.Signature                = new byte[byteToUnsignedInt(SIGNATURE_SIZE)];
            this.PublicKeyRemainder       = new byte[byteToUnsignedInt(HASH_SIZE)];

            this.CertificationAuthorityReference = new CertificationAuthorityKID();

            this.DecryptedCertificate = new DecryptedCertificate();
        }
    }

    /**
     * 24 bytes on the wire: type (1), begin and end times (4 + 4) and the vehicle registration
     * (15).
     */
    public class cardEventRecord{

        public byte eventType;
        public Calendar eventBeginTime;
        public Calendar eventEndTime;

        public VehicleRegistrationIdentification eventVehicleRegistration;

        public cardEventRecord (){

            eventVehicleRegistration = new VehicleRegistrationIdentification();
        }
    }

    /**
     * Fields of the 164 bytes that AttemptVerification recovers from a certificate. isVerified
     * stays false, and the key arrays keep their constructor contents, unless the recovered hash
     * matched.
     */
    private class DecryptedCertificate{
        public byte[] CertificateContent;
        public byte[] ProfileIdentifier;
        public byte[] AuthorityReference;
        public byte[] HolderAuthorisation;
        public byte[] EndOfValidity;
        public byte[] HolderReference;

        public PublicKey PublicKey;

        public Boolean isVerified;
        
        public  DecryptedCertificate(){

            CertificateContent = new byte[0xa4];
            ProfileIdentifier = new byte[1];
            AuthorityReference = new byte[8];
            HolderAuthorisation = new byte[7];
            EndOfValidity = new byte[4];
            HolderReference = new byte[8];
            PublicKey = new PublicKey();

            isVerified = false;
        }
    }

    /**
     * Modulus of 128 bytes and exponent of 8 bytes, both taken as unsigned big-endian numbers by
     * perform.
     */
    private class PublicKey{

        public byte[] PublicKeyModulus;
        public byte[] PublicKeyExponent;

        public  PublicKey(){
            PublicKeyModulus = new byte[128];
            PublicKeyExponent = new byte[8];
        }
    }

    /**
     * ErrorCode holds an Errors ordinal, and the same index selects the display text in
     * NameOfDigitalSignaturefaults. FilePos is an offset into DDDfileData.FileData, or -1 when the
     * error has no position.
     */
    private class ErrorItem{
        public byte ErrorCode;
        public int FilePos;

        public ErrorItem(){
            // Inside ErrorItem the name Errors resolves to the enum type, not to a list field, so
            // the default code is the NO_ERROR ordinal, 0.
            ErrorCode = (byte)Errors.NO_ERROR.ordinal();
            FilePos = -1;
        }
    }

    /**
     * Card and card holder identification. Both begin offsets start at -1 and stay there until
     * ReadEFIdentification reads the data item (type 0) or the signature item (type 1).
     */
    public class EF_Identification{

        public CardIdentification CardIdentification;
        public DriverCardHolderIdentification DriverCardHolderIdentification;

        public  int FilePosEndData;
        public  int FilePosBeginData;

        public int FilePosBeginSignature;
        public int FilePosEndSignature;

        public Signature Signature;

        public EF_Identification() {
            CardIdentification = new CardIdentification();
            DriverCardHolderIdentification = new DriverCardHolderIdentification();

            FilePosBeginSignature = -1;
            FilePosBeginData = -1;

            Signature = new Signature();
        }
    }

    /**
     * Overview block of a first-generation download. FilePosBeginData points at the two-byte
     * SID/TREP header in front of the data, so the signed range starts further in; ProcessMfile
     * skips the header and both 194-byte certificates when it checks the signature.
     */
    public class TREP01data{
        
        public byte CardSlotStatus;
        public ArrayList Errors;
        public int FilePosBeginData;
        public int FilePosBeginSignature;
        public int FilePosEndData;
        public int FilePosEndSignature;

        public Certificate MemberStateCertificate;
        public Certificate VUCertificate;

        public String VehicleIdentificationNumber;

        public Signature Signature;
        public VehicleRegistrationIdentification VehicleRegistrationIdentification;
        public VuCompanyLocksData VuCompanyLocksData;
        public VuControlActivityData VuControlActivityData;
        public VuDownloadActivityData VuDownloadActivityData;
        public VuDownloadablePeriod VuDownloadablePeriod;

        /**
         * Current date and time of the vehicle unit at download, read right after the vehicle
         * registration.
         */
        public java.util.Calendar  CurrentCalendar;

        public TREP01data() {
            MemberStateCertificate = new Certificate();
            VUCertificate = new Certificate();
            VehicleIdentificationNumber = "";

            CurrentCalendar = null;

            Signature = new Signature ();
            VehicleRegistrationIdentification = new VehicleRegistrationIdentification();
            VuCompanyLocksData = new VuCompanyLocksData();
            VuControlActivityData = new VuControlActivityData();
            VuDownloadActivityData = new VuDownloadActivityData();
            VuDownloadablePeriod = new VuDownloadablePeriod();
        }

        public void AddError (byte ErrorCode, int FilePos){
            if (this.Errors==null){
                this.Errors = new java.util.ArrayList();
            }

            ErrorItem err = new ErrorItem();

            err.ErrorCode = ErrorCode;
            err.FilePos   = FilePos;

            this.Errors.add(err);
        }
    }

    /**
     * One downloaded day. false_trep is set when ProcessTREP02 finds a count that cannot fit the
     * remaining data; such a block is still kept, but ProcessMfile does not check its signature
     * and marks it SIGNATURE INVALID instead.
     */
    public class TREP02data implements Comparable<TREP02data>{
        public ArrayList Errors;
        public int FilePosBeginData;
        public int FilePosBeginSignature;
        public int FilePosEndData;
        public int FilePosEndSignature;

        public int OdometerValueMidnight;

        public Boolean false_trep;
        /**
         * TimeReal is the day's time stamp as read; BaseDate is midnight of that day, the origin
         * for every activity change time of the block.
         */
        public java.util.Calendar TimeReal;
        public java.util.Calendar BaseDate;

        public Signature Signature;

        public VuActivityDailyData VuActivityDailyData;
        public VuCardIWData VuCardIWData;
        public VuPlaceDailyWorkPeriodData VuPlaceDailyWorkPeriodData;
        public VuSpecificConditionData VuSpecificConditionData;

        public TREP02data() {
            false_trep = false;
            TimeReal = null;
            BaseDate = null;

            Signature = new Signature ();
            VuActivityDailyData = new VuActivityDailyData ();
            VuCardIWData = new VuCardIWData();
            VuPlaceDailyWorkPeriodData = new VuPlaceDailyWorkPeriodData();
            VuSpecificConditionData = new VuSpecificConditionData ();
        }

        public void AddError (byte ErrorCode, int FilePos){
            if (this.Errors==null){
                this.Errors = new java.util.ArrayList();
            }

            ErrorItem err = new ErrorItem();

            err.ErrorCode = ErrorCode;
            err.FilePos   = FilePos;

            this.Errors.add(err);
        }

        /**
         * Orders the days by BaseDate; a day without a date comes first.
         */
        @Override
        public int compareTo(TREP02data other) {
            return CompareBaseDates(this.BaseDate, other.BaseDate);
        }

    }

    /**
     * Events and faults block: faults, events, over-speeding control data, over-speeding events
     * and time adjustments, the lists each preceded by a one-byte count.
     */
    public class TREP03data{
        public java.util.ArrayList Errors;
        public int FilePosBeginData;
        public int FilePosBeginSignature;
        public int FilePosEndData;
        public int FilePosEndSignature;

        public Signature Signature;
        public VuFaultData VuFaultData;
        public VuEventData VuEventData;
        public VuOverSpeedingControlData VuOverSpeedingControlData;
        public VuOverSpeedingEventData VuOverSpeedingEventData;
        public VuTimeAdjustmentData VuTimeAdjustmentData;

        public TREP03data() {
            Signature = new Signature ();
            VuFaultData = new VuFaultData ();
            VuEventData = new VuEventData ();
            VuOverSpeedingControlData = new VuOverSpeedingControlData ();
            VuOverSpeedingEventData = new VuOverSpeedingEventData ();
            VuTimeAdjustmentData = new VuTimeAdjustmentData ();
        }

        public void AddError (byte ErrorCode, int FilePos){
            if (this.Errors==null){
                this.Errors = new java.util.ArrayList();
            }

            ErrorItem err = new ErrorItem();

            err.ErrorCode = ErrorCode;
            err.FilePos   = FilePos;

            this.Errors.add(err);
        }
    }

    /**
     * Detailed speed block: a two-byte count followed by that many 64-byte speed blocks.
     */
    private class TREP04data{
        public ArrayList Errors;
        public int FilePosBeginData;
        public int FilePosBeginSignature;
        public int FilePosEndData;
        public int FilePosEndSignature;

        public Signature Signature;
        public VuDetailedSpeedData VuDetailedSpeedData;

        public TREP04data(){
            Signature = new Signature ();
            VuDetailedSpeedData = new VuDetailedSpeedData ();
        }

        public void AddError (byte ErrorCode, int FilePos){
            if (this.Errors==null){
                this.Errors = new java.util.ArrayList();
            }

            ErrorItem err = new ErrorItem();

            err.ErrorCode = ErrorCode;
            err.FilePos   = FilePos;

            this.Errors.add(err);
        }
    }

    /**
     * Technical data block: vehicle unit identification, paired sensor and the calibration records
     * behind a one-byte count.
     */
    public class TREP05data{
        public ArrayList Errors;
        public int FilePosBeginData;
        public int FilePosBeginSignature;
        public int FilePosEndData;
        public int FilePosEndSignature;

        public Signature Signature;
        public VuIdentification VuIdentification;
        public SensorPaired SensorPaired;
        public VuCalibrationData VuCalibrationData;

        public TREP05data(){
            Signature = new Signature ();
            VuIdentification = new VuIdentification ();
            SensorPaired = new SensorPaired ();
            VuCalibrationData = new VuCalibrationData ();
        }

        public void AddError (byte ErrorCode, int FilePos){
            if (this.Errors==null){
                this.Errors = new java.util.ArrayList();
            }

            ErrorItem err = new ErrorItem();

            err.ErrorCode = ErrorCode;
            err.FilePos   = FilePos;

            this.Errors.add(err);
        }
    }

    /**
     * First-generation card application. Every EF holder is created here so the readers can write
     * into them without null checks; a holder whose item is absent from the file keeps its
     * constructor values.
     */
    public class DT_Tachograph{
        public EF_Application_Identification EF_Application_Identification;
        public EF_CardCertificate EF_CardCertificate;
        public EF_CA_Certificate EF_CA_Certificate;
        public EF_Identification EF_Identification;
        public EF_Card_Download EF_Card_Download;
        public EF_Driving_Licence_Info EF_Driving_Licence_Info;
        public EF_Events_Data EF_Events_Data;
        public EF_Faults_Data EF_Faults_Data;
        public EF_Driver_Activity_Data EF_Driver_Activity_Data;
        public EF_Vehicle_Used EF_Vehicle_Used;
        public EF_Places EF_Places;
        public EF_Current_Usage EF_Current_Usage;
        public EF_Control_Activity_Data EF_Control_Activity_Data;
        public EF_Specific_Conditions EF_Specific_Conditions;

        public DT_Tachograph() {
            EF_Application_Identification = new EF_Application_Identification();
            EF_CardCertificate = new EF_CardCertificate();
            EF_CA_Certificate = new EF_CA_Certificate();
            EF_Identification = new EF_Identification();
            EF_Card_Download = new EF_Card_Download();
            EF_Driving_Licence_Info = new EF_Driving_Licence_Info();
            EF_Events_Data = new EF_Events_Data();
            EF_Faults_Data = new EF_Faults_Data();
            EF_Driver_Activity_Data = new EF_Driver_Activity_Data();
            EF_Vehicle_Used = new EF_Vehicle_Used();
            EF_Places = new EF_Places();
            EF_Current_Usage = new EF_Current_Usage();
            EF_Control_Activity_Data = new EF_Control_Activity_Data();
            EF_Specific_Conditions = new EF_Specific_Conditions();
        }
    }

    /**
     * Parsed card file. FIDitems is sized one larger than the number of item headers, so a
     * trailing null always ends the scans in ReorganizeData, ProcessCfile and FindItem.
     */
    public class CFileData{

        public FIDitem[] FIDitems;

        public EF_ICC EF_ICC;
        public EF_IC EF_IC;
        public DT_Tachograph DT_Tachograph;
        /**
         * The second-generation application of the card; null when the file has no
         * second-generation item.
         */
        public DT_Tachograph_G2 DT_Tachograph_G2;

        public CFileData(){

            this.EF_ICC = new EF_ICC();
            this.EF_IC = new EF_IC();
            this.DT_Tachograph = new DT_Tachograph ();
        }
    }

    /**
     * One item header of a card file: 2-byte FID, 1-byte type, 2-byte length, then the data. In
     * ProcessCfile type 0 is data, type 1 its signature, and types 2 and 3 their second-generation
     * counterparts. Positions stay -1 until filled.
     */
    public class FIDitem implements Cloneable
    {
        public java.util.ArrayList Errors;
        public long dddfileId;

        public String CardID;
        public java.util.Calendar CardLastEvent;
        public java.util.Calendar CardFirstEvent;

        public int FID;
        public int EFType;
        public int EFlength;
        public int HeaderPos;
        public int DataPos;
        public int NextHeaderPos;
        /**
         * True until ProcessCfile finds the item is a signature, a second-generation item or a
         * file read without signature; the signature pass only checks type-0 items for which it is
         * still true.
         */
        public Boolean NeedSignature;

        public FIDitem(){

            dddfileId = 0;

            CardID = "";
            CardLastEvent = null;
            CardFirstEvent = null;

            FID = -1;
            EFType = -1;
            EFlength = -1;
            HeaderPos = -1;
            DataPos = -1;
            NextHeaderPos = -1;
            NeedSignature = true;
        }

        /**
         * Copies the header fields from the given item; dddfileId, CardID and the two event dates
         * keep their values in this item.
         */
        public void Clone(final FIDitem FIDitem){

            this.FID = FIDitem.FID;
            this.EFType = FIDitem.EFType;
            this.EFlength       = FIDitem.EFlength;
            this.HeaderPos      = FIDitem.HeaderPos;
            this.DataPos        = FIDitem.DataPos;
            this.NextHeaderPos  = FIDitem.NextHeaderPos;
            this.NeedSignature  = FIDitem.NeedSignature;

            if (this.Errors!=null){
                this.Errors = (java.util.ArrayList)FIDitem.Errors.clone();
            }

        }

        public void AddError (byte ErrorCode, int FilePos){
            if (this.Errors==null){
                this.Errors = new java.util.ArrayList();
            }

            ErrorItem err = new ErrorItem();

            err.ErrorCode = ErrorCode;
            err.FilePos   = FilePos;

            this.Errors.add(err);
        }
    }

    /**
     * 24 bytes on the wire, the same layout as a card event record: type, two times and vehicle
     * registration.
     */
    private class CardFaultRecord {
        public byte FaultType;
        public Calendar FaultBeginTime;
        public Calendar FaultEndTime;
        public VehicleRegistrationIdentification FaultVehicleRegistration;

        public CardFaultRecord(){
            FaultBeginTime = null;
            FaultEndTime = null;
            FaultVehicleRegistration = new VehicleRegistrationIdentification();
        }
    }

    /**
     * 83 bytes on the wire: type (1), purpose (1), two times (8), four full card numbers (72) and
     * the similar events number (1). ReadVuEventRecord reads the type before the purpose.
     */
    private class VuEventRecord{
        public byte EventRecordPurpose;
        public byte EventType;
        public byte SimilarEventsNumber;

        public Calendar EventBeginTime;
        public Calendar EventEndTime;

        public FullCardNumber cardNumberDriverSlotBegin;
        public FullCardNumber cardNumberCodriverSlotBegin;
        public FullCardNumber cardNumberDriverSlotEnd;
        public FullCardNumber cardNumberCodriverSlotEnd;

        public VuEventRecord(){

            this.EventBeginTime         = null;
            this.EventEndTime           = null;

            this.cardNumberDriverSlotBegin      = new FullCardNumber();
            this.cardNumberCodriverSlotBegin    = new FullCardNumber();
            this.cardNumberDriverSlotEnd        = new FullCardNumber();
            this.cardNumberCodriverSlotEnd      = new FullCardNumber();
        }
    }

    private class CardFaultData{
        public CardFaultRecord[] CardFaultRecords;
    }

    /**
     * Filled from the identification item after the card part: two names, a BCD birth date and a
     * 2-character preferred language.
     */
    public class DriverCardHolderIdentification{

        public HolderName cardHolderName;
        public Calendar cardHolderBirthDate;
        public String cardHolderPreferredLanguage;

        public DriverCardHolderIdentification(){
            cardHolderName = new HolderName();
            cardHolderPreferredLanguage = "";
        }

    }

    /**
     * Issuing member state, card number, issuing authority and three dates, read in exactly that
     * order by ReadEFIdentification.
     */
    public class CardIdentification{

        public byte  cardIssuingMemberState;
        public CardNumber CardNumber;
        public RealName  cardIssuingAuthorityName;
        public Calendar cardIssueDate;
        public Calendar cardValidityBegin;
        public Calendar cardExpiryDate;

        public CardIdentification(){
            this.CardNumber = new CardNumber();
            this.cardIssuingAuthorityName = new RealName();
        }

    }

    /**
     * vehiclePointerNewestRecord is the stored index of the newest record; CardVehicleRecords
     * holds the non-empty records oldest first, or null when none was kept.
     */
    public class CardVehiclesUsed{

        public short vehiclePointerNewestRecord;
        public CardVehicleRecord[] CardVehicleRecords;

    }

    /**
     * One day of driver activity from the card's cyclic area. activityRecordLength is the stored
     * length, unless the previous-length check failed, in which case ReadDriverActivity records
     * 12.
     */
    public class activityDailyRecord{

        public short  activityPreviousRecordLength;
        public short  activityRecordLength;

        public Calendar activityRecordDate;
        public Calendar BaseDate;

        public short  activityDailyPresenceCounter;
        public short  activityDayDistance;

        public ActivityChangeInfo[] ActivityChangeInfos;

    }

    /**
     * The two pointers are byte offsets into the record area that starts after these 4 pointer
     * bytes; activityDailyRecords is null when the walk kept nothing.
     */
    public class CardDriverActivity{

        public short  activityPointerOldestDayRecord;
        public short  activityPointerNewestRecord;
        public activityDailyRecord[] activityDailyRecords;
    }

    /**
     * placePointerNewestRecord is one byte in the first-generation file; the second-generation
     * reader does not store its two-byte pointer here.
     */
    public class CardPlaceDailyWorkPeriod{

        public byte placePointerNewestRecord;
        public PlaceRecord[] PlaceRecords;

    }

    /**
     * 28 bytes: a full card number (18) followed by a 10-byte place record.
     */
    private class VuPlaceDailyWorkPeriodRecord{

        public FullCardNumber fullCardNumber;
        public PlaceRecord placeRecord;

        public VuPlaceDailyWorkPeriodRecord(){

            fullCardNumber = new FullCardNumber();
            placeRecord = new PlaceRecord();
        }

    }

    /**
     * 19 bytes: the previous vehicle's registration (15) and the time the card was withdrawn from
     * it (4).
     */
    public class PreviousVehicleInfo{

        public VehicleRegistrationIdentification VehicleRegistrationIdentification;
        public Calendar cardWithdrawalTime;

        public PreviousVehicleInfo(){

            this.cardWithdrawalTime = null;
            this.VehicleRegistrationIdentification = new VehicleRegistrationIdentification();
        }

    }

    /**
     * 31 bytes: type (1), time (4), control card (18), download period begin and end (4 + 4).
     */
    private class VuControlActivityRecord{

        public byte controlType;
        public Calendar controlTime;
        public Calendar downloadPeriodBeginTime;
        public Calendar downloadPeriodEndTime;

        public FullCardNumber controlCardNumber;

        public VuControlActivityRecord(){

            controlTime = null;

            controlCardNumber = new FullCardNumber();
        }
    }

    /**
     * 98 bytes: lock in and lock out times (8), company name (36), address (36) and company card
     * (18).
     */
    private class VuCompanyLocksRecord{

        public Calendar lockInTime;
        public Calendar lockOutTime;
        public RealName companyName;

        public RealAddress companyAddress;

        public FullCardNumber companyCardNumber;

        public VuCompanyLocksRecord(){

            lockInTime = null;
            lockOutTime = null;

            companyName = new RealName();
            companyAddress = new RealAddress();

            companyCardNumber = new FullCardNumber();
        }
    }

    private class VuDownloadablePeriod{

        public Calendar minDownloadableTime;
        public Calendar maxDownloadableTime;

        public VuDownloadablePeriod(){
            minDownloadableTime = null;
            maxDownloadableTime = null;
        }
    }

    /**
     * noOfVuCardIWRecords is read as two bytes; the array stays null when it is 0.
     */
    public class VuCardIWData{

        public int noOfVuCardIWRecords;
        public VuCardIWRecord[] VuCardIWRecords;

    }

    public class CardCurrentUse{

        public Calendar sessionOpenTime;

        public VehicleRegistrationIdentification sessionOpenVehicle;

        public CardCurrentUse(){
            this.sessionOpenTime = null;
            this.sessionOpenVehicle = new VehicleRegistrationIdentification();
        }

    }

    public class VuDownloadActivityData{

        public Calendar downloadingTime;
        
        public FullCardNumber fullCardNumber;
        
        public RealName companyOrWorkshopName;

        public VuDownloadActivityData(){
            downloadingTime = null;
            fullCardNumber = new FullCardNumber();
            companyOrWorkshopName = new RealName();
        }

    }

    private class VuPlaceDailyWorkPeriodData{

        public int noOfPlaceRecords;
        public VuPlaceDailyWorkPeriodRecord[] VuPlaceDailyWorkPeriodRecords;

        public VuPlaceDailyWorkPeriodData(){

            this.noOfPlaceRecords = 0;
        }

    }

    /**
     * Two-byte count followed by 5-byte records; the array stays null when the count is 0.
     */
    public class VuSpecificConditionData{

        public int noOfSpecificConditionData;
        public SpecificConditionRecord[] SpecificConditionRecords;

    }

    private class VuCompanyLocksData{

        public byte noOfLocks;

        public VuCompanyLocksRecord[] VuCompanyLocksRecords;

    }

    private class VuControlActivityData{

        public byte noOfControls;

        public VuControlActivityRecord[] VuControlActivityRecords;

    }

    /**
     * Two-byte count of 16-bit activity words; more than 1440 makes ProcessTREP02 give up on the
     * block.
     */
    public class VuActivityDailyData{

        public int noOfActivityChanges;

        public ActivityChangeInfo[] ActivityChangeInfos;

    }

    private class VuFaultData{

        public int noOfFaults;
        public VuFaultRecord[] VuFaultRecords;

        public VuFaultData(){
            this.noOfFaults = 0;
        }
    }

    private class VuEventData{

        public byte noOfVuEvents;
        public VuEventRecord[] VuEventRecords;

        public VuEventData(){
            noOfVuEvents =0;
        }
    }

    /**
     * 9 bytes: two times and a one-byte count, read by ReadVuOverSpeedingControlData.
     */
    private class VuOverSpeedingControlData{

        public byte NumberOfOverSpeedSince;

        public java.util.Calendar LastOverSpeedControlTime;
        public java.util.Calendar FirstOverSpeedSince;
        
        public VuOverSpeedingControlData(){
            this.LastOverSpeedControlTime = null;
            this.FirstOverSpeedSince = null;
        }
        
    }

    private class VuOverSpeedingEventData{

        public byte noOfVuOverSpeedingEvents;
        public VuOverSpeedingEventRecord[] VuOverSpeedingEventRecords;

        public VuOverSpeedingEventData(){
            noOfVuOverSpeedingEvents = 0;
        }
    }

    private class VuTimeAdjustmentData{

        public byte noOfVuTimeAdjustmentRecords;

        public VuTimeAdjustmentRecord[] VuTimeAdjustmentRecords;

        public VuTimeAdjustmentData(){
            noOfVuTimeAdjustmentRecords = 0;
        }
    }

    private class VuDetailedSpeedData{

        public short noOfSpeedBlocks;
        public VuDetailedSpeedBlock[] VuDetailedSpeedBlocks;

        public VuDetailedSpeedData(){
            noOfSpeedBlocks = 0;
        }

    }

    /**
     * One-byte count of 167-byte calibration records.
     */
    public class VuCalibrationData{

        public byte noOfVuCalibrationRecords;
        public VuCalibrationRecord[] VuCalibrationRecords;

        public VuCalibrationData(){
            noOfVuCalibrationRecords = 0;
        }
    }

    /**
     * 20 bytes: extended serial number (8), approval number (8) and first pairing time (4).
     */
    private class SensorPaired{

        public ExtendedSerialNumber sensorSerialnumber;
        public String sensorApprovalNumber;

        public java.util.Calendar sensorPairingDateFirst;

        public SensorPaired(){
            sensorSerialnumber = new ExtendedSerialNumber();
            sensorApprovalNumber = "";
            sensorPairingDateFirst = null;
        }

    }

    /**
     * 82 bytes: type, purpose, two times and four full card numbers; unlike an event record there
     * is no similar events byte at the end.
     */
    private class VuFaultRecord{
        public byte FaultRecordPurpose;
        public byte FaultType;

        public Calendar FaultBeginTime;
        public Calendar FaultEndTime;

        public FullCardNumber cardNumberDriverSlotBegin;
        public FullCardNumber cardNumberCodriverSlotBegin;
        public FullCardNumber cardNumberDriverSlotEnd;
        public FullCardNumber cardNumberCodriverSlotEnd;

        public VuFaultRecord(){

            this.FaultBeginTime         = null;
            this.FaultEndTime           = null;

            this.cardNumberDriverSlotBegin      = new FullCardNumber();
            this.cardNumberCodriverSlotBegin    = new FullCardNumber();
            this.cardNumberDriverSlotEnd        = new FullCardNumber();
            this.cardNumberCodriverSlotEnd      = new FullCardNumber();
        }
    }

    /**
     * 31 bytes; on the wire the two speed bytes come before the driver card number and the similar
     * events byte closes the record.
     */
    private class VuOverSpeedingEventRecord{

        public byte EventRecordPurpose;
        public byte EventType;
        public byte SimilarEventsNumber;

        public Calendar EventBeginTime;
        public Calendar EventEndTime;

        public FullCardNumber CardNumberDriverSlotBegin;

        public byte MaxSpeedValue;
        public byte AvarageSpeedValue;

        public VuOverSpeedingEventRecord(){

            this.EventBeginTime = null;
            this.EventEndTime = null;
            this.CardNumberDriverSlotBegin = new FullCardNumber();
        }
    }

    /**
     * 98 bytes, the same shape as a company lock record: two times, name, address and card.
     */
    private class VuTimeAdjustmentRecord{

        public Calendar OldTimeValue;
        public Calendar NewTimeValue;

        public RealName WorkshopName;

        public RealAddress WorkshopAddress;

        public FullCardNumber WorkshopCardNumber;

        public VuTimeAdjustmentRecord(){

            OldTimeValue = null;
            NewTimeValue = null;

            WorkshopName = new RealName();
            WorkshopAddress = new RealAddress();
            WorkshopCardNumber = new FullCardNumber();
        }

    }

    /**
     * 64 bytes: a 4-byte begin time and 60 speed bytes.
     */
    private class VuDetailedSpeedBlock{

        public Calendar SpeedBlockBeginDate;

        public byte[] SpeedsPerSecond;

        public VuDetailedSpeedBlock(){

            SpeedsPerSecond = new byte[SPEEDBLOCK_SIZE];
            SpeedBlockBeginDate = null;
        }
    }

    /**
     * 167 bytes in the first-generation layout, the size ReadRecordG2 requires before reusing
     * ReadVuCalibrationRecord for second-generation records.
     */
    public class VuCalibrationRecord{

        public byte calibrationPurpose;

        public RealName workshopName;
        public RealAddress workshopAddress;

        public FullCardNumber workshopCardNumber;

        public Calendar workshopCardExpiryDate;

        public String vehicleIdentificationNumber;

        public VehicleRegistrationIdentification vehicleRegistrationIdentification;

        public short wVehicleCharacteristicConstant;
        public short kConstatntOfRecordEquipment;
        public short lTyreCircumference;

        public String tyreSize;

        public byte authorisedSpeed;

        public int oldOdometerValue;
        public int newOdometerValue;

        public Calendar oldTimeValue;
        public Calendar newTimeValue;

        public Calendar nextCalibrationDate;

        public VuCalibrationRecord(){

            workshopName = new RealName();
            workshopAddress = new RealAddress();
            workshopCardNumber = new FullCardNumber();

            workshopCardExpiryDate =null;

            vehicleIdentificationNumber = "";

            vehicleRegistrationIdentification = new VehicleRegistrationIdentification ();

            tyreSize = "";

            oldTimeValue = null;
            newTimeValue = null;

            nextCalibrationDate = null;
        }
    }

    /**
     * 53 bytes: authority name (36), issuing nation (1) and a 16-character licence number.
     */
    public class CardDrivingLicenceInformation{

        public RealName drivingLicenceIssuingAuthority;
        public byte drivingLicenceIssuingNation;
        public String drivingLicenceNumber;

        public CardDrivingLicenceInformation(){

            drivingLicenceIssuingAuthority = new RealName();
            drivingLicenceNumber = "";
        }
    }

    private class CardControlActivityDataRecord{

        public byte controlType;
        public Calendar controlTime;
        public FullCardNumber controlCardNumber;
        public VehicleRegistrationIdentification controlVehicleRegistration;
        public Calendar controlDownloadPeriodBegin;
        public Calendar controlDownloadPeriodEnd;

        public CardControlActivityDataRecord(){
            controlTime = null;
            controlCardNumber = new FullCardNumber();
            controlVehicleRegistration = new VehicleRegistrationIdentification();

            controlDownloadPeriodBegin = null;
            controlDownloadPeriodEnd = null;
        }

    }

    /**
     * Card chip data, read only from its data item; ProcessCfile clears NeedSignature for this
     * file.
     */
    private class EF_ICC
    {
        public CardICCIdentification CardICCIdentification;
        public int FilePosBeginData;
        public int FilePosEndData;

        public EF_ICC() {
            CardICCIdentification = new CardICCIdentification();
        }
    }

    /**
     * Last control of the card: one record, left null when the stored control time is 0.
     */
    private class EF_Control_Activity_Data{

        public CardControlActivityDataRecord CardControlActivityDataRecord;

        public int FilePosEndData;
        public int FilePosEndSignature;

        public int FilePosBeginSignature;
        public int FilePosBeginData;

        public Signature  Signature;

        public EF_Control_Activity_Data(){

            FilePosBeginSignature = -1;
            FilePosBeginData      = -1;

            Signature = new Signature();
        }
    }

    /**
     * LastCarDownload is the single 4-byte time of the file; ProcessCfile does not check its
     * signature.
     */
    public class EF_Card_Download {

        public int FilePosEndData;
        public int FilePosEndSignature;

        public Calendar LastCarDownload;

        public int FilePosBeginSignature;
        public int FilePosBeginData;

        public Signature Signature;

        public EF_Card_Download(){

            FilePosBeginSignature = -1;
            FilePosBeginData      = -1;

            Signature = new Signature();
        }
    }

    private class EF_IC
    {
        public CardChipIdentification CardChipIdentification;
        public int FilePosBeginData;
        public int FilePosEndData;

        public EF_IC() {
            CardChipIdentification = new CardChipIdentification();
        }
    }

    /**
     * Open session of the card: session open time and the vehicle it was opened in, 19 bytes.
     */
    public class EF_Current_Usage{

        public CardCurrentUse CardCurrentUse;
        public int FilePosEndData;
        public int FilePosEndSignature;

        public int FilePosBeginSignature;
        public int FilePosBeginData;

        public Signature  Signature;

        public EF_Current_Usage(){

            FilePosBeginSignature = -1;
            FilePosBeginData      = -1;

            Signature = new Signature();
        }
    }

    /**
     * Card certificate; its recovered key checks every signed card file in ProcessCfile's
     * signature pass.
     */
    private class EF_CardCertificate{
        public Certificate CardCertificate;

        public int FilePosBeginData;
        public int FilePosEndData;

        public EF_CardCertificate() {
            CardCertificate = new Certificate();
        }
    }

    /**
     * Member state certificate, verified with the root key; its recovered key verifies the card
     * certificate.
     */
    private class EF_CA_Certificate{
        public Certificate MemberStateCertificate;

        public int FilePosBeginData;
        public int FilePosEndData;

        public EF_CA_Certificate() {
            MemberStateCertificate = new Certificate();
        }
    }

    private class CardICCIdentification{

        public byte clockStop;
        public ExtendedSerialNumber cardExtendedSerialNumber;
        public String cardApprovalNumber;
        public byte cardPersonaliserID;
        public String embedderIcAssemblerId;
        public String icIdentifier;

        public CardICCIdentification(){
            cardExtendedSerialNumber = new ExtendedSerialNumber();
            cardApprovalNumber = "";
            embedderIcAssemblerId = "";
            icIdentifier = "";
        }

    }

    private class CardChipIdentification{

        public int icSerialNumber;
        public int icManufacturingReferences;

    }

    /**
     * Card faults; CardFaultData stays null when noOfFaultsPerType is 0 and its array stays null
     * when no slot had both times.
     */
    private class EF_Faults_Data{

        public CardFaultData CardFaultData;
        public int FilePosEndData;
        public int FilePosEndSignature;

        public int FilePosBeginSignature;
        public int FilePosBeginData;

        public Signature  Signature;

        public EF_Faults_Data(){

            FilePosBeginSignature = -1;
            FilePosBeginData      = -1;

            Signature = new Signature();
        }
    }

    /**
     * Card vehicles; the array inside stays null when no record passed the reader's filter.
     */
    public class EF_Vehicle_Used{

        public CardVehiclesUsed CardVehiclesUsed;
        public int FilePosEndData;
        public int FilePosEndSignature;

        public int FilePosBeginSignature;
        public int FilePosBeginData;

        public Signature  Signature;

        public EF_Vehicle_Used(){

            FilePosBeginSignature = -1;
            FilePosBeginData      = -1;

            Signature = new Signature();
        }

    }

    /**
     * Card places; the array inside stays null when no record passed the reader's filter.
     */
    public class EF_Places{

        public CardPlaceDailyWorkPeriod CardPlaceDailyWorkPeriod;
        public int FilePosEndData;
        public int FilePosEndSignature;

        public int FilePosBeginSignature;
        public int FilePosBeginData;

        public Signature  Signature;

        public EF_Places(){

            FilePosBeginSignature = -1;
            FilePosBeginData      = -1;

            Signature = new Signature();
        }

    }

    /**
     * Card events; CardEventData stays null when noOfEventsPerType is 0.
     */
    public class EF_Events_Data{

        public CardEventData CardEventData;
        public int FilePosEndData;
        public int FilePosEndSignature;

        public int FilePosBeginSignature;
        public int FilePosBeginData = -1;

        public Signature  Signature;

        public EF_Events_Data(){

            this.Signature = new Signature();
        }
    }

    /**
     * 116 bytes: name (36), address (36), part number (16), serial (8), software (8),
     * manufacturing date (4) and approval number (8).
     */
    private class VuIdentification{

        public RealName vuManufactureName;
        public RealAddress vuManufactureAddress;
        public String vuPartNumber;
        public ExtendedSerialNumber vuSerialNumber;
        public VuSoftwareIdentification VuSoftwareIdentification;
        public java.util.Calendar vuManufacturingDate;
        public String VuApprovalNumber;

        public VuIdentification(){

          this.vuManufactureName = new RealName();
          this.vuManufactureAddress = new RealAddress();

          this.vuPartNumber = "";

          this.vuSerialNumber = new ExtendedSerialNumber();
          this.VuSoftwareIdentification = new VuSoftwareIdentification();

          this.vuManufacturingDate = null;

          VuApprovalNumber = "";
        }

    }

    /**
     * Driving licence information, read from its data item and signed by its type-1 item.
     */
    public class EF_Driving_Licence_Info {

        public CardDrivingLicenceInformation  CardDrivingLicenceInformation;

        public int FilePosEndData;
        public int FilePosEndSignature;

        public int FilePosBeginSignature;
        public int FilePosBeginData;

        public Signature  Signature;

        public EF_Driving_Licence_Info(){

            FilePosBeginSignature = -1;
            FilePosBeginData      = -1;

            CardDrivingLicenceInformation = new CardDrivingLicenceInformation();

            Signature = new Signature();
        }

    }

    /**
     * Cyclic daily activity of the card; ReadDriverActivity sets FilePosEndData to the index of
     * the item's last byte.
     */
    public class EF_Driver_Activity_Data{

        public CardDriverActivity CardDriverActivity;
        public int FilePosEndData;
        public int FilePosEndSignature;

        public int FilePosBeginSignature;
        public int FilePosBeginData = -1;

        public Signature  Signature;

        public EF_Driver_Activity_Data(){
            FilePosBeginSignature = -1;

            Signature = new Signature();
        }
    }

    /**
     * Application identification; its counts drive the readers of events, faults, activity,
     * vehicles and places.
     */
    public class EF_Application_Identification{

        public DriverCardApplicationIdentification DriverCardApplicationIdentification;

        public int FilePosEndData;
        public int FilePosEndSignature;

        public int FilePosBeginSignature;
        public int FilePosBeginData;

        public Signature  Signature;

        public EF_Application_Identification(){
            DriverCardApplicationIdentification = new DriverCardApplicationIdentification();

            FilePosBeginSignature = -1;
            FilePosBeginData      = -1;

            Signature = new Signature();
        }

    }

    /**
     * Specific conditions; the array stays null when no record had a positive time.
     */
    public class EF_Specific_Conditions{

        public SpecificConditionRecord[] SpecificConditionRecords;

        public int FilePosEndData;
        public int FilePosEndSignature;

        public int FilePosBeginSignature;
        public int FilePosBeginData = -1;

        public Signature  Signature;

        public EF_Specific_Conditions(){

            this.FilePosBeginSignature = -1;

            this.Signature = new Signature();
        }
    }

    /**
     * Fixed 128-byte buffer; ReadSignature and the signature checks copy into it.
     */
    private class Signature {

        public byte[] signature;

        public Signature(){
            signature = new byte[byteToUnsignedInt(SIGNATURE_SIZE)];
        }

    }


    /**
     * 8 bytes: a 4-character version and a 4-byte installation time.
     */
    private class VuSoftwareIdentification{

        public java.util.Calendar vuSoftwareInstallationDate;
        public String vuSoftwareVersion;

        public VuSoftwareIdentification(){
            vuSoftwareVersion = "";
            vuSoftwareInstallationDate = null;
        }
    }

    /**
     * Display texts indexed by ErrorItem.ErrorCode; the order must stay in step with the Errors
     * enum below.
     */
    public static String[] NameOfDigitalSignaturefaults = {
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
     * Only ordinals are stored, as bytes in ErrorItem, so reordering these constants changes the
     * meaning of recorded codes and the texts shown for them.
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
     * Fixed 15-byte sequence that checkSignature requires at offsets 0x5c to 0x6a of the recovered
     * block, directly before the 20-byte hash at 0x6b (107).
     */
    private static byte[] der = new byte[]{
        (byte)0x30, (byte)0x21, (byte)0x30, (byte)0x09, (byte)0x06, (byte)0x05,
        (byte)0x2b, (byte)0x0e, (byte)0x03, (byte)0x02, (byte)0x1a, (byte)0x05, (byte)0x00, (byte)0x04, (byte)0x14
    };

    /**
     * Debug-only logging: nothing is written unless debug was true when this object was created.
     */
    private void myLoge(final String message){
        if (this.debug){
            myLoge(this.group, message);
        }
    }

    private void myLoge(final String group, final String message){
        if (this.debug){
            Log.e(group, message);
        }
    }

    private void myLog(final String message){

        if (this.debug){
            myLog(this.group, message);
        }
    }

    /**
     * Writes to the Android log at error level and to CAccessories.myLog under the given tag, both
     * only in debug builds.
     */
    private void myLog(final String group, final String message){

        if (this.debug){
            Log.e(group, message);
            CAccessories.myLog(group, message);
        }
    }

    /**
     * Tag for every log line of this reader.
     */
    String group = "DDDReader";

    /**
     * Copied once per instance from CGlobalDatas.Debug_version, so changing the global later does
     * not affect an existing reader.
     */
    Boolean debug = CGlobalDatas.Debug_version;

    /**
     * Output slot of ReadUnixTimestamp and ReadUnixTimestampCircular. Each call replaces it, so
     * callers copy or store it right after the read and before any other timestamp read.
     */
    private Calendar ReadUnixTimestampCalendar;

    /**
     * Returns 0 when parsing finished, -1 when the key file is missing or not 144 bytes, -2 when
     * an exception escaped parsing, and -3 for null or empty data. dddfileDatas is a one-element
     * out parameter whose slot 0 receives the new result, also on -1 and -2.
     */
    public int ReadDDDFile(final byte[] FileData, final byte[] ECPKfile, DDDfileData[] dddfileDatas)
    {
        myLog("ReadDDDFile start");
        int ready;

        if (FileData == null)
        {
            myLog("FileData == null");
            // Missing or empty input returns before anything is read; dddfileDatas is left as the
            // caller passed it.
            return -3;
        }

        if (FileData.length == 0)
        {
            myLog("FileData.length == 0");
            return -3;
        }

        // The result is published in slot 0 before the key is read, because ReadECPKfile writes
        // the key into that slot.
        DDDfileData dddfileData = new DDDfileData();
        dddfileDatas[0] = dddfileData;

        // The key is required: without a usable key file no data is parsed and the result is -1.
        if (ReadECPKfile(dddfileDatas, ECPKfile) != 0)
        {
            myLog("ReadECPKfile(dddfileDatas, ECPKfile) != 0");
            ready = -1; //bad ECPK!
        }
        else
        {
            myLog(" dddfileData.ECPK = dddfileDatas[0].ECPK;");
            dddfileData.ECPK = dddfileDatas[0].ECPK;

            try{

                // Parsing works on its own copy, so stored offsets stay valid whatever the caller
                // later does with its array.
                dddfileData.FileData = Arrays.copyOf(FileData, FileData.length);

                // One-element array used as a movable position shared with the processors.
                int[] DDDpos = new int[1];
                int filePos = 0;

                // Each branch leaves filePos where its processor stopped; an identifier no branch
                // accepts ends the loop by jumping to the end of the data.
                while (filePos < dddfileData.FileData.length)
                {
                    // Two bytes big-endian: 0x76 0x21 gives 0x7621. With a single byte left the
                    // second index lies past the array; the exception is caught below and the
                    // result is -2.
                    int FIDtype = (byteToUnsignedInt(dddfileData.FileData[filePos]) * 256) + byteToUnsignedInt(dddfileData.FileData[filePos + 1]);

                    // Card data without a prefix starts directly with an item FID; these are the
                    // FIDs ProcessCfile's switch reads, plus the two certificate FIDs.
                    if ( (FIDtype == 0x0002) || (FIDtype == 0x0005) || (FIDtype == 0x050E) || (FIDtype == 0xC100) || (FIDtype == 0xC108)
                            || ( (FIDtype >= 0x0501) && (FIDtype <= 0x0508) ) || ( (FIDtype >= 0x0520) && (FIDtype <= 0x0522) ) )
                    {
                        DDDpos[0] = filePos;
                        dddfileData.CFileData = new CFileData();
                        // ProcessCfile leaves DDDpos[0] after the last item it accepted, which
                        // becomes the next loop position.
                        dddfileData.FileType  = this.ProcessCfile(dddfileData.FileData, DDDpos, dddfileData.CFileData, dddfileData.ECPK);
                        filePos = DDDpos[0];

                        if (dddfileData.FileType == 'H')
                        {
                            return -3;
                        }
                    }
                    else if (FIDtype == 0x7606)
                    {
                        // Card data behind a two-byte 0x7606 prefix: the prefix is skipped and the
                        // items follow exactly as in the branch above.
                        myLog("Start C file");
                        filePos += 2;
                        DDDpos[0] = filePos;
                        dddfileData.CFileData = new CFileData();
                        dddfileData.FileType  = this.ProcessCfile(dddfileData.FileData, DDDpos, dddfileData.CFileData, dddfileData.ECPK);
                        filePos = DDDpos[0];

                        if (dddfileData.FileType == 'H')
                        {
                            return -4;
                        }
                    }
                    else if ( ( (FIDtype >= 0x7601) && (FIDtype <= 0x7605) ) || ( (FIDtype >= 0x7611) && (FIDtype <= 0x7615) )
                            || ( (FIDtype >= 0x7621) && (FIDtype <= 0x7625) ) || ( (FIDtype >= 0x7631) && (FIDtype <= 0x7635) ) )
                    {
                        // Vehicle unit data: 0x76 followed by a TREP byte. ProcessMfile reads both
                        // header bytes itself, so filePos is not advanced here.
                        DDDpos[0] = filePos;
                        myLog("Start M file");
                        dddfileData.MfileData = new MfileData();
                        dddfileData.SFileData = new SFileData();
                        dddfileData.FileType = this.ProcessMfile(dddfileData.FileData, DDDpos, dddfileData.MfileData, dddfileData.SFileData, dddfileData.ECPK);

                        if (dddfileData.MfileData != null)
                        {
                            myLog("dddfileData.MfileData!=null");
                        }
                        else
                        {
                            myLog("dddfileData.MfileData==null");
                        }

                        filePos = DDDpos[0];
                        myLog("Stop");
                    }
                    else
                    {
                        myLog("Start unknown file");
                        filePos = dddfileData.FileData.length;
                    }
                }

                ready = 0;
            } catch (Exception e) {

                CAccessories.myLogError(this.group, "ReadDDDFile Exception = " + e.getLocalizedMessage());
                ready = -2;
            }

            // Hint to the runtime after parsing; it has no effect on the result.
            System.gc();
        }

        myLog("ready = " + ready);

        // Slot 0 is set again so the caller finds the parsed object whatever path was taken.
        dddfileDatas[0] = dddfileData;

        return ready;
    }

    /**
     * Reads length bytes big-endian as an unsigned number and advances pos. Example: 01 02 03 with
     * length 3 gives ((1 * 256) + 2) * 256 + 3 = 66051. When fewer than length bytes remain it
     * returns -1 and leaves pos unchanged. With length 4 a first byte of 0x80 or more gives a
     * negative int, and FF FF FF FF gives -1 like a failed read.
     */
    private int ReadInt(final byte[] ByteArray, int[] pos, int length){

        int res=-1, i;

        if (ByteArray.length >= (pos[0] + length))
        {
            res = 0;
            i = pos[0];
            while(length > 0){
                res = (res*256) + this.byteToUnsignedInt(ByteArray[i]);

                length--;
                i++;
            }

            pos[0] = i;
        }

        return res;
    }

    /**
     * Like ReadInt, but inside a ring buffer from start to end, both inclusive: an index past end
     * wraps to start. Example: start 100, end 199, pos 198, length 4 reads bytes 198, 199, 100,
     * 101 and leaves pos at 102. Returns -1 without moving pos when start is not below end or pos
     * + length passes the array end.
     */
    private int ReadIntCircular(final byte[] ByteArray, int[] pos, int length, int start, int end){

        int res=-1, i;

        if (start < end)
        {
            if (ByteArray.length >= (pos[0] + length))
            {
                res = 0;
                i = pos[0];
                while(length > 0){
                    // The wrap test comes before the read, so the byte at index end itself is
                    // still read.
                    if (i > end) i = start;
                    res = (res*256) + this.byteToUnsignedInt(ByteArray[i]);

                    length--;
                    i++;
                }

                // After reading the last byte at end, pos is end + 1; ReadDriverActivity treats a
                // position past end as the ring's start.
                pos[0] = i;
            }
        }

        return res;
    }

    /**
     * Reads a fixed-length text field, trims surrounding spaces and advances pos by length. Code
     * pages 1 to 7 and 9 decode as the matching ISO-8859 part; any other value, 8 included, uses
     * the platform default charset. When the field does not fit it returns an empty string and
     * leaves pos unchanged.
     */
    private String ReadString(final byte[] ByteArray, int[] pos, int length, final byte codePage){

        String decoded = "";

        if (ByteArray.length >= (pos[0] + length))
        {

            byte[] res = new byte[length];
            res = Arrays.copyOfRange(ByteArray, pos[0], (pos[0]+length));
            pos[0] += length;

            switch (codePage)
            {
                default: decoded = (new String(res)).trim();
                break;

                case 1:
                    try {
                        decoded = (new String(res, "ISO-8859-1")).trim();
                        decoded = new String(decoded.getBytes(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                break;

                case 2:
                    try {
                        decoded = (new String(res, "ISO-8859-2")).trim();
                        decoded = new String(decoded.getBytes(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                break;

                case 3:
                    try {
                        decoded = (new String(res, "ISO-8859-3")).trim();
                        decoded = new String(decoded.getBytes(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                break;

                case 4:
                    try {
                        decoded = (new String(res, "ISO-8859-4")).trim();
                        decoded = new String(decoded.getBytes(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                break;

                case 5:
                    try {
                        decoded = (new String(res, "ISO-8859-5")).trim();
                        decoded = new String(decoded.getBytes(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                break;

                case 6:
                    try {
                        decoded = (new String(res, "ISO-8859-6")).trim();
                        decoded = new String(decoded.getBytes(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                break;

                case 7:
                    try {
                        decoded = (new String(res, "ISO-8859-7")).trim();
                        decoded = new String(decoded.getBytes(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                break;

                case 9:
                    try {
                        decoded = (new String(res, "ISO-8859-9")).trim();
                        decoded = new String(decoded.getBytes(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                break;
            }
        }

        // Every decoded string is logged in debug builds, so debug output grows with the number of
        // text fields.
        this.myLog("decoded = " + decoded);

        return decoded;
    }

    /**
     * Plain text field in the platform default charset, trimmed; when the field does not fit it
     * returns an empty string and leaves pos unchanged.
     */
    private String ReadString(final byte[] ByteArray, int[] pos, int length){

        String res = "";

        if (ByteArray.length >= (pos[0] + length))
        {
            res = new String(Arrays.copyOfRange(ByteArray, pos[0], (pos[0]+length))).trim();
            pos[0] += length;
        }

        return res;
    }

    /**
     * Reads length BCD bytes through the ring buffer and returns them as a decimal number. Each
     * nibble becomes one character, 0-9 as digits and 10-15 as 'A'-'F' (value + 7 + 0x30, so 10
     * gives 0x41). Example: 0x01 0x25 gives "0125" and then 125. Any letter makes Integer.valueOf
     * fail and the result is 0.
     */
    private int ReadBCDStringToIntCircular(final byte[] ByteArray, int[] pos, int length, int start, int end){

        int res=0;

        String res1 = "";
        if (ByteArray.length >= (pos[0] + length))
        {
            for(int counter=0; counter != length;counter++)
            {
                byte bcd = (byte)ReadIntCircular(ByteArray, pos, 1, start, end);

                // The cast sign-extends bytes of 0x80 or more; the mask keeps only the upper
                // nibble.
                byte bcdLeft = (byte)((((int)bcd)>>4)&0x0F);

                if (bcdLeft <= 9)
                {
                    res1 = res1 + (char)(bcdLeft+0x30);
                }
                else
                {
                    res1 = res1 + (char)((bcdLeft+0x07)+0x30);
                }

                byte bcdRight = (byte)(bcd & (byte)0x0F);

                if (bcdRight <= 9)
                {
                    res1 = res1 + (char)(bcdRight+0x30);
                }
                else
                {
                    res1 = res1 + (char)((bcdRight+0x07)+0x30);
                }
            }
        }

        try{
            res = Integer.valueOf(res1);
        } catch (Exception e){
        }

        return res;
    }

    /**
     * Same nibble mapping as ReadBCDStringToIntCircular but kept as text: 0x03 0x19 gives "0319".
     * Returns an empty string without moving pos when the bytes do not fit.
     */
    private String ReadBCDString(final byte[] ByteArray, int[] pos, int length){
        String res = "";
        if (ByteArray.length >= (pos[0] + length))
        {
            for(int counter=0; counter != length;counter++)
            {
                byte bcd = (byte)ReadInt(ByteArray, pos, 1);

                byte bcdLeft = (byte)((((int)bcd)>>4)&0x0F);

                if (bcdLeft <= 9)
                {
                    res = res + (char)(bcdLeft+0x30);
                }
                else
                {
                    res = res + (char)((bcdLeft+0x07)+0x30);
                }

                byte bcdRight = (byte)(bcd & (byte)0x0F);

                if (bcdRight <= 9)
                {
                    res = res + (char)(bcdRight+0x30);
                }
                else
                {
                    res = res + (char)((bcdRight+0x07)+0x30);
                }
            }
        }

        return res;
    }

    /**
     * Copies the 128 signature bytes and advances pos; System.arraycopy throws when fewer bytes
     * remain, which ends the whole parse with -2 in ReadDDDFile.
     */
    private void ReadSignature(final byte[] ByteArray, int[] pos, Signature signature){

        System.arraycopy(ByteArray, pos[0], signature.signature, 0, this.byteToUnsignedInt(SIGNATURE_SIZE));

        pos[0] += this.byteToUnsignedInt(SIGNATURE_SIZE);
    }

    /**
     * Reads a 194-byte certificate. OrigCertificate is copied from the same start before pos
     * moves, so it overlaps the parts read after it: 128 signature bytes, 58 remainder bytes, then
     * the 8-byte authority reference.
     */
    private void ReadCertificate(final byte[] ByteArray, int[] pos, Certificate certificate){

        System.arraycopy(ByteArray, pos[0], certificate.OrigCertificate, 0, this.byteToUnsignedInt(CERTIFICATE_SIZE));

        System.arraycopy(ByteArray, pos[0], certificate.Signature, 0, this.byteToUnsignedInt(SIGNATURE_SIZE));

        pos[0] += this.byteToUnsignedInt(SIGNATURE_SIZE);

        System.arraycopy(ByteArray, pos[0], certificate.PublicKeyRemainder, 0, this.byteToUnsignedInt(HASH_SIZE));

        pos[0] += this.byteToUnsignedInt(HASH_SIZE);

        certificate.CertificationAuthorityReference.nationNumeric = (byte)ReadInt(ByteArray, pos, 1);

        System.arraycopy(ByteArray, pos[0], certificate.CertificationAuthorityReference.nationAlpha, 0, 3);

        pos[0] += 3;

        certificate.CertificationAuthorityReference.keySerialNumber = (byte)ReadInt(ByteArray, pos, 1);

        System.arraycopy(ByteArray, pos[0], certificate.CertificationAuthorityReference.additionalInfo, 0, 2);

        pos[0] += 2;

        certificate.CertificationAuthorityReference.caIdentifier = (byte)ReadInt(ByteArray, pos, 1);

    }

    /**
     * 14 bytes: a code page byte and 13 characters decoded with it.
     */
    public void ReadVehicleRegistrationNumber(final byte[] ByteArray, int[] pos, VehicleRegistrationNumber vehicleRegistrationNumber){

        vehicleRegistrationNumber.codePage = (byte)ReadInt(ByteArray, pos, 1);

        vehicleRegistrationNumber.vehicleRegNumber = ReadString(ByteArray, pos, 13, vehicleRegistrationNumber.codePage);

    }

    /**
     * 15 bytes: the nation byte, then the 14-byte registration number.
     */
    private void ReadVehicleRegistrationIdentification(final byte[] ByteArray, int[] pos, VehicleRegistrationIdentification vehicleRegistracion){

        vehicleRegistracion.vehicleRegistrationNation = (byte)ReadInt(ByteArray, pos, 1);

        ReadVehicleRegistrationNumber(ByteArray, pos, vehicleRegistracion.vehicleRegistrationNumber);

    }

    /**
     * Reads a 4-byte time in seconds since 1970 through the ring buffer. A positive value other
     * than 0xFFFFFF sets ReadUnixTimestampCalendar to that instant in UTC and is returned. Zero,
     * 0xFFFFFF, a negative value or a failed read return 0 and set the calendar to
     * CAccessories.CalendarNowUTCAddDays(1).
     */
    private int ReadUnixTimestampCircular(final byte[] ByteArray, int[] pos, int start, int end){

        int seconds1970 = ReadIntCircular(ByteArray, pos, 4, start, end);

        if ((seconds1970 > 0) && (seconds1970 != 0xFFFFFF))
        {
            this.ReadUnixTimestampCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            // The long literal keeps the product out of int range: 1,600,000,000 s times 1000
            // would overflow an int.
            this.ReadUnixTimestampCalendar.setTimeInMillis(seconds1970 * 1000L);

            return seconds1970;
        }
        else
        {
            this.ReadUnixTimestampCalendar = CAccessories.CalendarNowUTCAddDays(1);
            return 0;
        }
    }

    /**
     * Non-circular version: a positive value gives a UTC calendar and is returned; 0, a negative
     * value (first byte 0x80 or more) or a failed read return 0 with the CalendarNowUTCAddDays(1)
     * calendar. Callers use a return above 0 to tell a real time from that placeholder.
     */
    private int ReadUnixTimestamp(final byte[] ByteArray, int[] pos){

        int seconds1970 = ReadInt(ByteArray, pos, 4);

        if (seconds1970 > 0)
        {
            this.ReadUnixTimestampCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            this.ReadUnixTimestampCalendar.setTimeInMillis(seconds1970 * 1000L);

            return seconds1970;
        }
        else
        {
            this.ReadUnixTimestampCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            this.ReadUnixTimestampCalendar = CAccessories.CalendarNowUTCAddDays(1);
            return 0;
        }
    }

    /**
     * Both forms take 16 bytes: driver 14 + 1 + 1, other cards 13 + 1 + 1 + 1, so the position
     * after the number is the same either way.
     */
    private void ReadCardNumber(final byte[] ByteArray, int[] pos, CardNumber cardNumber, Boolean isDriverCard){

        if (isDriverCard == true)
        {
            cardNumber.driverIdentification = ReadString(ByteArray, pos, 14);
        }
        else
        {
            cardNumber.ownerIdentification = ReadString(ByteArray, pos, 13);
            cardNumber.cardConsecutiveIndex = (byte)ReadInt(ByteArray, pos, 1);
        }

        cardNumber.cardReplacementIndex = (byte)ReadInt(ByteArray, pos, 1);
        cardNumber.cardRenewalIndex = (byte)ReadInt(ByteArray, pos, 1);
    }

    /**
     * Reads 18 bytes. The number's form follows the card type byte read here: type 1 selects the
     * 14-character driver form, any other type the owner form, and IsDriverCard is set to match.
     */
    private void ReadFullCardNumber(final byte[] ByteArray, int[] pos, FullCardNumber fullCardNumber, Boolean isDriverCard){

        fullCardNumber.cardType = (byte)ReadInt(ByteArray, pos, 1);
        fullCardNumber.cardNumber.IsDriverCard = (fullCardNumber.cardType == 1) ? true:false;
        fullCardNumber.cardIssuingMemberState = (byte)ReadInt(ByteArray, pos, 1);

        ReadCardNumber(ByteArray, pos, fullCardNumber.cardNumber, fullCardNumber.cardNumber.IsDriverCard);

    }

    /**
     * 36 bytes: code page, then 35 address characters decoded with it.
     */
    private void ReadAddress(final byte[] ByteArray, int[] pos, RealAddress address){

        address.codePage = (byte)ReadInt(ByteArray, pos, 1);

        address.address = ReadString(ByteArray, pos, 35, address.codePage);

    }

    /**
     * 36 bytes: code page, then 35 name characters decoded with it.
     */
    private void ReadRealName(final byte[] ByteArray, int[] pos, RealName realName){

        realName.codePage = (byte)ReadInt(ByteArray, pos, 1);

        realName.name = ReadString(ByteArray, pos, 35, realName.codePage);

    }

    /**
     * 98 bytes; both times are stored as read, including the placeholder calendar for a zero time.
     */
    private void ReadVuCompanyLockRecord(final byte[] ByteArray, int[] pos, VuCompanyLocksRecord vuCompanyLocksRecord){

        ReadUnixTimestamp(ByteArray, pos);
        vuCompanyLocksRecord.lockInTime = this.ReadUnixTimestampCalendar;

        ReadUnixTimestamp(ByteArray, pos);
        vuCompanyLocksRecord.lockOutTime = this.ReadUnixTimestampCalendar;

        ReadRealName(ByteArray, pos, vuCompanyLocksRecord.companyName);
        ReadAddress(ByteArray, pos, vuCompanyLocksRecord.companyAddress);

        ReadFullCardNumber(ByteArray, pos, vuCompanyLocksRecord.companyCardNumber, false);
    }


    /**
     * 31 bytes: type, control time, control card, download period begin and end.
     */
    private void ReadVuControlActivityData(final byte[] ByteArray, int[] pos, VuControlActivityRecord vuControlActivityRecord){

        vuControlActivityRecord.controlType = (byte)ReadInt(ByteArray, pos, 1);
        ReadUnixTimestamp(ByteArray, pos);
        vuControlActivityRecord.controlTime = this.ReadUnixTimestampCalendar;
        ReadFullCardNumber(ByteArray, pos, vuControlActivityRecord.controlCardNumber, false);
        ReadUnixTimestamp(ByteArray, pos);
        vuControlActivityRecord.downloadPeriodBeginTime = this.ReadUnixTimestampCalendar;
        ReadUnixTimestamp(ByteArray, pos);
        vuControlActivityRecord.downloadPeriodEndTime = this.ReadUnixTimestampCalendar;

    }

    /**
     * 19 bytes: registration of the previous vehicle and the withdrawal time.
     */
    private void ReadPreviousVehicleInfo(final byte[] ByteArray, int[] pos, PreviousVehicleInfo previousVehicleInfo){

        ReadVehicleRegistrationIdentification(ByteArray, pos, previousVehicleInfo.VehicleRegistrationIdentification);
        ReadUnixTimestamp(ByteArray, pos);
        previousVehicleInfo.cardWithdrawalTime = this.ReadUnixTimestampCalendar;

    }

    /**
     * Reads the 129-byte first-generation record; ReadVuCardIWRecordG2 reads the same fields plus
     * two generation bytes, 131 bytes.
     */
    private void ReadVuCardIWRecord(final byte[] ByteArray, int[] pos, VuCardIWRecord vuCardIWRecord){

        ReadRealName(ByteArray, pos, vuCardIWRecord.CardHolderName.holderSureName);
        ReadRealName(ByteArray, pos, vuCardIWRecord.CardHolderName.holderFirstName);

        ReadFullCardNumber(ByteArray, pos, vuCardIWRecord.fullCardNumber, false);

        ReadUnixTimestamp(ByteArray, pos);
        vuCardIWRecord.cardExpiryDate = this.ReadUnixTimestampCalendar;

        ReadUnixTimestamp(ByteArray, pos);
        vuCardIWRecord.cardInsertionTime = this.ReadUnixTimestampCalendar;

        // Three-byte odometer, unsigned, at most 16,777,215.
        vuCardIWRecord.vehicleOdometerValueAtInsertion = ReadInt(ByteArray, pos, 3);
        vuCardIWRecord.cardSlotNumber = (byte)ReadInt(ByteArray, pos, 1);

        ReadUnixTimestamp(ByteArray, pos);
        vuCardIWRecord.cardWithdrawalTime = this.ReadUnixTimestampCalendar;

        vuCardIWRecord.vehicleOdometerValueAtWithdrawal = ReadInt(ByteArray, pos, 3);

        ReadPreviousVehicleInfo(ByteArray, pos, vuCardIWRecord.previousVehicleInfo);

        vuCardIWRecord.manualInputFlag = (byte)ReadInt(ByteArray, pos, 1);

    }

    /**
     * 10 bytes: time, entry type, country, region and 3-byte odometer; ReadPlaces reads the same
     * layout inline for card records.
     */
    private void ReadPlaceRecord(final byte[] ByteArray, int[] pos, PlaceRecord placeRecord){

        ReadUnixTimestamp(ByteArray, pos);
        placeRecord.EntryTime = this.ReadUnixTimestampCalendar;

        placeRecord.entryTypeDailyWorkPeriod = (byte)ReadInt(ByteArray, pos, 1);
        placeRecord.dailyWorkPeriodCounty = (byte)ReadInt(ByteArray, pos, 1);
        placeRecord.dailyWorkPeriodRegion = (byte)ReadInt(ByteArray, pos, 1);
        placeRecord.vehicleOdometerValue = ReadInt(ByteArray, pos, 3);

    }

    /**
     * 28 bytes: full card number (18) and place record (10).
     */
    private void ReadVuPlaceDailyWorkPeriodRecord(final byte[] ByteArray, int[] pos, VuPlaceDailyWorkPeriodRecord vuPlaceDailyWorkPeriodRecord){

        ReadFullCardNumber(ByteArray, pos, vuPlaceDailyWorkPeriodRecord.fullCardNumber, false);
        ReadPlaceRecord(ByteArray, pos, vuPlaceDailyWorkPeriodRecord.placeRecord);
    }

    /**
     * Returns the entry time's seconds so callers can drop records whose time is 0.
     */
    private int ReadVuSpecificConditionData(final byte[] ByteArray, int[] pos, SpecificConditionRecord specificConditionRecord){
        int res = ReadUnixTimestamp(ByteArray, pos);
        specificConditionRecord.EntryTime = this.ReadUnixTimestampCalendar;
        specificConditionRecord.SpecificConditionType = (byte)ReadInt(ByteArray, pos, 1);

        return res;
    }

    /**
     * Reads 82 bytes; ReadVuEventRecord has the same layout plus one similar events byte at the
     * end.
     */
    private void ReadVuFaultRecord(final byte[] ByteArray, int[] pos, VuFaultRecord vuFaultRecord){

        vuFaultRecord.FaultType = (byte)ReadInt(ByteArray, pos, 1);
        vuFaultRecord.FaultRecordPurpose = (byte)ReadInt(ByteArray, pos, 1);

        ReadUnixTimestamp(ByteArray, pos);
        vuFaultRecord.FaultBeginTime = this.ReadUnixTimestampCalendar;

        ReadUnixTimestamp(ByteArray, pos);
        vuFaultRecord.FaultEndTime = this.ReadUnixTimestampCalendar;

        ReadFullCardNumber(ByteArray, pos, vuFaultRecord.cardNumberDriverSlotBegin, true);

        ReadFullCardNumber(ByteArray, pos, vuFaultRecord.cardNumberCodriverSlotBegin, true);

        ReadFullCardNumber(ByteArray, pos, vuFaultRecord.cardNumberDriverSlotEnd, true);

        ReadFullCardNumber(ByteArray, pos, vuFaultRecord.cardNumberCodriverSlotEnd, true);

    }

    /**
     * Reads 83 bytes; the type is read before the purpose.
     */
    private void ReadVuEventRecord(final byte[] ByteArray, int[] pos, VuEventRecord vuEventRecord){

        vuEventRecord.EventType = (byte)ReadInt(ByteArray, pos, 1);
        vuEventRecord.EventRecordPurpose = (byte)ReadInt(ByteArray, pos, 1);

        ReadUnixTimestamp(ByteArray, pos);
        vuEventRecord.EventBeginTime = this.ReadUnixTimestampCalendar;

        ReadUnixTimestamp(ByteArray, pos);
        vuEventRecord.EventEndTime = this.ReadUnixTimestampCalendar;

        ReadFullCardNumber(ByteArray, pos, vuEventRecord.cardNumberDriverSlotBegin, true);

        ReadFullCardNumber(ByteArray, pos, vuEventRecord.cardNumberCodriverSlotBegin, true);

        ReadFullCardNumber(ByteArray, pos, vuEventRecord.cardNumberDriverSlotEnd, true);

        ReadFullCardNumber(ByteArray, pos, vuEventRecord.cardNumberCodriverSlotEnd, true);

        vuEventRecord.SimilarEventsNumber = (byte)ReadInt(ByteArray, pos, 1);

    }

    /**
     * Reads 9 bytes: last control time, first over-speeding since, and the count.
     */
    private void ReadVuOverSpeedingControlData(final byte[] ByteArray, int[] pos, VuOverSpeedingControlData vuOverSpeedingControlData){

        ReadUnixTimestamp(ByteArray, pos);
        vuOverSpeedingControlData.LastOverSpeedControlTime = this.ReadUnixTimestampCalendar;

        ReadUnixTimestamp(ByteArray, pos);
        vuOverSpeedingControlData.FirstOverSpeedSince = this.ReadUnixTimestampCalendar;

        vuOverSpeedingControlData.NumberOfOverSpeedSince = (byte)ReadInt(ByteArray, pos, 1);

    }

    /**
     * Reads 31 bytes; on the wire the two speed bytes come before the driver card number.
     */
    private void ReadVuOverSpeedingEventData(final byte[] ByteArray, int[] pos, VuOverSpeedingEventRecord vuOverSpeedingEventRecord){

        vuOverSpeedingEventRecord.EventType = (byte)ReadInt(ByteArray, pos, 1);
        vuOverSpeedingEventRecord.EventRecordPurpose = (byte)ReadInt(ByteArray, pos, 1);

        ReadUnixTimestamp(ByteArray, pos);
        vuOverSpeedingEventRecord.EventBeginTime = this.ReadUnixTimestampCalendar;

        ReadUnixTimestamp(ByteArray, pos);
        vuOverSpeedingEventRecord.EventEndTime = this.ReadUnixTimestampCalendar;

        vuOverSpeedingEventRecord.MaxSpeedValue = (byte)ReadInt(ByteArray, pos, 1);
        vuOverSpeedingEventRecord.AvarageSpeedValue = (byte)ReadInt(ByteArray, pos, 1);

        ReadFullCardNumber(ByteArray, pos, vuOverSpeedingEventRecord.CardNumberDriverSlotBegin, true);
        vuOverSpeedingEventRecord.SimilarEventsNumber = (byte)ReadInt(ByteArray, pos, 1);

    }

    /**
     * Reads 98 bytes: old and new time, workshop name and address, workshop card.
     */
    private void ReadVuTimeAdjustmentRecord(final byte[] ByteArray, int[] pos, VuTimeAdjustmentRecord vuTimeAdjustmentRecord){

        ReadUnixTimestamp(ByteArray, pos);
        vuTimeAdjustmentRecord.OldTimeValue = this.ReadUnixTimestampCalendar;

        ReadUnixTimestamp(ByteArray, pos);
        vuTimeAdjustmentRecord.NewTimeValue = this.ReadUnixTimestampCalendar;

        ReadRealName(ByteArray, pos, vuTimeAdjustmentRecord.WorkshopName);

        ReadAddress(ByteArray, pos, vuTimeAdjustmentRecord.WorkshopAddress);

        ReadFullCardNumber(ByteArray, pos, vuTimeAdjustmentRecord.WorkshopCardNumber, false);

    }

    /**
     * Reads 64 bytes: the block's begin time and 60 bytes copied as they are.
     */
    private void ReadVuDetailedSpeedBlock(final byte[] ByteArray, int[] pos, VuDetailedSpeedBlock vuDetailedSpeedBlock){

        ReadUnixTimestamp(ByteArray, pos);
        vuDetailedSpeedBlock.SpeedBlockBeginDate = this.ReadUnixTimestampCalendar;

        System.arraycopy(ByteArray, pos[0], vuDetailedSpeedBlock.SpeedsPerSecond, 0, SPEEDBLOCK_SIZE);

        pos[0] += SPEEDBLOCK_SIZE;

    }

    /**
     * Reads 8 bytes: version text (4) and installation time (4).
     */
    private void ReadVuSoftwareIdentification(final byte[] ByteArray, int[] pos, VuSoftwareIdentification vuSoftwareIdentification){

        vuSoftwareIdentification.vuSoftwareVersion = ReadString(ByteArray, pos, 4);
        ReadUnixTimestamp(ByteArray, pos);
        vuSoftwareIdentification.vuSoftwareInstallationDate = this.ReadUnixTimestampCalendar;

    }

    /**
     * Reads 116 bytes: name, address, part number, serial, software identification, manufacturing
     * date and approval number.
     */
    private void ReadVuIdentification(final byte[] ByteArray, int[] pos, VuIdentification vuIdentification){

        ReadRealName(ByteArray, pos, vuIdentification.vuManufactureName);
        ReadAddress(ByteArray, pos, vuIdentification.vuManufactureAddress);

        vuIdentification.vuPartNumber = ReadString(ByteArray, pos, 16);

        ReadExtendedSerialNumber(ByteArray, pos, vuIdentification.vuSerialNumber);
        ReadVuSoftwareIdentification(ByteArray, pos, vuIdentification.VuSoftwareIdentification);

        ReadUnixTimestamp(ByteArray, pos);
        vuIdentification.vuManufacturingDate = this.ReadUnixTimestampCalendar;
        vuIdentification.VuApprovalNumber = ReadString(ByteArray, pos, 8);

    }

    /**
     * Reads 8 bytes: serial (4), BCD month and year (2), type (1), manufacturer code (1).
     */
    private void ReadExtendedSerialNumber(final byte[] ByteArray, int[] pos, ExtendedSerialNumber extendedSerialNumber){

        extendedSerialNumber.serialNumber = ReadInt(ByteArray, pos, 4);
        extendedSerialNumber.monthYear = ReadBCDString(ByteArray, pos, 2);
        extendedSerialNumber.type = (byte)ReadInt(ByteArray, pos, 1);
        extendedSerialNumber.ManufacturerCode = (byte)ReadInt(ByteArray, pos, 1);

    }

    /**
     * Reads 20 bytes: serial number (8), approval number (8), first pairing time (4).
     */
    private void ReadSensorPaired(final byte[] ByteArray, int[] pos, SensorPaired sensorPaired){

        ReadExtendedSerialNumber(ByteArray, pos, sensorPaired.sensorSerialnumber);
        sensorPaired.sensorApprovalNumber = ReadString(ByteArray, pos, 8);
        ReadUnixTimestamp(ByteArray, pos);
        sensorPaired.sensorPairingDateFirst = this.ReadUnixTimestampCalendar;

    }

    /**
     * Reads 167 bytes: purpose (1), workshop name and address (72), workshop card (18), card
     * expiry (4), VIN (17), registration (15), three 2-byte constants (6), tyre size (15),
     * authorised speed (1), two odometers (6) and three times (12).
     */
    private void ReadVuCalibrationRecord(final byte[] ByteArray, int[] pos, VuCalibrationRecord vuCalibrationRecord){

        vuCalibrationRecord.calibrationPurpose = (byte)ReadInt(ByteArray, pos, 1);

        ReadRealName(ByteArray, pos, vuCalibrationRecord.workshopName);
        ReadAddress(ByteArray, pos, vuCalibrationRecord.workshopAddress);

        ReadFullCardNumber(ByteArray, pos, vuCalibrationRecord.workshopCardNumber, false);

        ReadUnixTimestamp(ByteArray, pos);
        vuCalibrationRecord.workshopCardExpiryDate = this.ReadUnixTimestampCalendar;

        vuCalibrationRecord.vehicleIdentificationNumber = ReadString(ByteArray, pos, 17);

        ReadVehicleRegistrationIdentification(ByteArray, pos, vuCalibrationRecord.vehicleRegistrationIdentification);

        vuCalibrationRecord.wVehicleCharacteristicConstant = (short)ReadInt(ByteArray, pos, 2);
        vuCalibrationRecord.kConstatntOfRecordEquipment = (short)ReadInt(ByteArray, pos, 2);
        vuCalibrationRecord.lTyreCircumference = (short)ReadInt(ByteArray, pos, 2);
        vuCalibrationRecord.tyreSize = this.ReadString(ByteArray, pos, 15);
        vuCalibrationRecord.authorisedSpeed = (byte)ReadInt(ByteArray, pos, 1);
        vuCalibrationRecord.oldOdometerValue = ReadInt(ByteArray, pos, 3);
        vuCalibrationRecord.newOdometerValue = ReadInt(ByteArray, pos, 3);

        ReadUnixTimestamp(ByteArray, pos);
        vuCalibrationRecord.oldTimeValue = this.ReadUnixTimestampCalendar;
        ReadUnixTimestamp(ByteArray, pos);
        vuCalibrationRecord.newTimeValue = this.ReadUnixTimestampCalendar;

        ReadUnixTimestamp(ByteArray, pos);
        vuCalibrationRecord.nextCalibrationDate = this.ReadUnixTimestampCalendar;

    }

    /**
     * Returns the index of the first item with this FID and type, or -1. Only the first 32 slots
     * are searched, and the scan stops at the first null.
     */
    private int GetItemIdxByFIDType(final FIDitem[] items, int AFID, int AType)
    {
        for (int i = 0; i != 32; i++)
        {
            FIDitem item = items[i];

            if (item == null)
            {
                break;
            }

            if (item.FID == AFID && items[i].EFType == AType)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Reorders the items in place: CA certificate (0xC108), card certificate (0xC100), application
     * identification data and signature (0x0501 types 0 and 1), identification data and signature
     * (0x0520 types 0 and 1), then every other item with a positive FID in its original order.
     * ProcessCfile relies on this: the card certificate needs the key from the CA certificate, and
     * later readers use counts and the card type from the application identification.
     */
    private void ReorganizeData(FIDitem[] FIDItems){

        try{
            this.myLog("ReorganizeData");

            // The clone is shallow: RES holds the same FIDitem objects, so the FID = -1 marks
            // below land on those originals and not on the new items written into FIDItems.
            FIDitem[] RES = FIDItems.clone();
            Arrays.fill(FIDItems, 0, FIDItems.length, null);


            int toPos = 0;
            // A blank slot is placed at toPos before each search; when the search fails toPos
            // stays and the next step overwrites it. A blank item with FID -1 can therefore remain
            // after the last moved entry, and later loops skip FID -1.
            FIDItems[toPos] = new FIDitem();

            int fromPos= GetItemIdxByFIDType(RES, 0xC108, 0);

            if (fromPos>=0){

                FIDItems[toPos].Clone(RES[fromPos]);
                RES[fromPos].FID = -1;

                toPos++;
            }


            FIDItems[toPos] = new FIDitem();
            fromPos= GetItemIdxByFIDType(RES, 0xC100, 0);

            if (fromPos>=0){

                FIDItems[toPos].Clone(RES[fromPos]);
                RES[fromPos].FID = -1;

                toPos++;
            }


            FIDItems[toPos] = new FIDitem();
            fromPos= GetItemIdxByFIDType(RES, 0x0501, 0);

            if (fromPos>=0){

                FIDItems[toPos].Clone(RES[fromPos]);
                RES[fromPos].FID = -1;

                toPos++;
            }

            FIDItems[toPos] = new FIDitem();
            fromPos= GetItemIdxByFIDType(RES, 0x0501, 1);

            if (fromPos>=0){

                FIDItems[toPos].Clone(RES[fromPos]);
                RES[fromPos].FID = -1;

                toPos++;
            }

            FIDItems[toPos] = new FIDitem();
            fromPos= GetItemIdxByFIDType(RES, 0x0520, 0);

            if (fromPos>=0){

                FIDItems[toPos].Clone(RES[fromPos]);
                RES[fromPos].FID = -1;

                toPos++;
            }

            FIDItems[toPos] = new FIDitem();
            fromPos= GetItemIdxByFIDType(RES, 0x0520, 1);

            if (fromPos>=0){

                FIDItems[toPos].Clone(RES[fromPos]);
                RES[fromPos].FID = -1;

                toPos++;
            }

            int i = 0;
            // Copies what was not moved; items marked -1 above and items flagged -1 for a bad size
            // are left out. The loop ends at the trailing null that the header count reserves.
            while (RES[i] != null){

                if (RES[i].FID > 0){

                    FIDItems[toPos] = new FIDitem();
                    FIDItems[toPos].Clone(RES[i]);
                    toPos++;
                }

                i++;
            }


            Arrays.fill(RES, 0, RES.length, null);

            System.gc();
        } catch (Exception e) {
            CAccessories.myLogError(this.group, "ReorganizeData Exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * Only the data item (type 0) is read: clock stop (1), extended serial (8), approval number
     * (8), personaliser (1), embedder (5) and a BCD IC identifier (2), 25 bytes.
     */
    private void ReadICC(final byte[] ByteArray, int pos, EF_ICC EF_ICC, int SizeData, int FIDtype){

        if (FIDtype == 0x0000)
        {
            EF_ICC.FilePosBeginData = pos;
            int[] PosData = {pos};
            EF_ICC.CardICCIdentification.clockStop =(byte)ReadInt(ByteArray, PosData, 1);

            ReadExtendedSerialNumber(ByteArray, PosData, EF_ICC.CardICCIdentification.cardExtendedSerialNumber);
            EF_ICC.CardICCIdentification.cardApprovalNumber = ReadString(ByteArray, PosData, 8);

            EF_ICC.CardICCIdentification.cardPersonaliserID = (byte)ReadInt(ByteArray, PosData, 1);

            EF_ICC.CardICCIdentification.embedderIcAssemblerId=ReadString(ByteArray, PosData, 5);
            EF_ICC.CardICCIdentification.icIdentifier = ReadBCDString(ByteArray, PosData, 2);

            EF_ICC.FilePosEndData = PosData[0];
        }
    }

    /**
     * Two 4-byte numbers from the data item; other types leave the holder as it is.
     */
    private void ReadIC(final byte[] ByteArray, int pos, EF_IC EF_IC, int SizeData, int FIDtype){

        if (FIDtype == 0x0000)
        {
            int[] PosData = {pos};
            EF_IC.FilePosBeginData = pos;

            EF_IC.CardChipIdentification.icSerialNumber = ReadInt(ByteArray, PosData, 4);
            EF_IC.CardChipIdentification.icManufacturingReferences = ReadInt(ByteArray, PosData, 4);

            EF_IC.FilePosEndData = PosData[0];
        }
    }

    /**
     * Only reads the 194 bytes; ProcessCfile verifies the certificate right after this call.
     */
    private void ReadCAcert(final byte[] ByteArray, int pos, EF_CA_Certificate EF_CA_Certificate, int SizeData, int FIDtype){

        if (FIDtype == 0x0000)
        {
            EF_CA_Certificate.FilePosBeginData = pos;

            int[] PosData = {pos};
            ReadCertificate(ByteArray, PosData, EF_CA_Certificate.MemberStateCertificate);

            EF_CA_Certificate.FilePosEndData = PosData[0];
        }
    }

    /**
     * Only reads the 194 bytes; ProcessCfile verifies it with the CA certificate's recovered key.
     */
    private void ReadCardCert(final byte[] ByteArray, int pos, EF_CardCertificate EF_CardCertificate, int SizeData, int FIDtype){

        if (FIDtype == 0x0000)
        {
            EF_CardCertificate.FilePosBeginData = pos;

            int[] PosData = {pos};

            ReadCertificate(ByteArray, PosData, EF_CardCertificate.CardCertificate);

            EF_CardCertificate.FilePosEndData = PosData[0];
        }
    }

    /**
     * Type 0 reads the 10-byte first-generation identification; type 1 reads the 128-byte
     * signature. Any other type leaves the holder unchanged.
     */
    private void ReadEFApplication_Identification(final byte[] ByteArray, int pos, EF_Application_Identification EF_Application_Identification, int SizeData, int FIDtype){

        int[] PosData = new int[1];

        if (FIDtype == 0x0000)
        {
            PosData[0] = pos;
            EF_Application_Identification.FilePosBeginData = pos;

            EF_Application_Identification.DriverCardApplicationIdentification.typeOfTachographCardId = (byte)ReadInt(ByteArray, PosData, 1);
            EF_Application_Identification.DriverCardApplicationIdentification.cardStructureVersion = ReadBCDString(ByteArray, PosData, 2);

            EF_Application_Identification.DriverCardApplicationIdentification.noOfEventsPerType = (byte)ReadInt(ByteArray, PosData, 1);
            EF_Application_Identification.DriverCardApplicationIdentification.noOfFaultsPerType = (byte)ReadInt(ByteArray, PosData, 1);

            EF_Application_Identification.DriverCardApplicationIdentification.activityStructureLength = (short)ReadInt(ByteArray, PosData, 2);
            EF_Application_Identification.DriverCardApplicationIdentification.noOfCardVehicleRecords = (short)ReadInt(ByteArray, PosData, 2);

            // One byte in this layout, stored in a short; the second-generation reader takes two
            // bytes here.
            EF_Application_Identification.DriverCardApplicationIdentification.noOfCardPlaceRecords = (byte)ReadInt(ByteArray, PosData, 1);

            EF_Application_Identification.FilePosEndData = PosData[0];
        }
        else if (FIDtype == 0x0001)
        {
            EF_Application_Identification.FilePosBeginSignature = pos;
            PosData[0] = pos;

            ReadSignature(ByteArray, PosData, EF_Application_Identification.Signature);

            EF_Application_Identification.FilePosEndSignature = PosData[0];
        }
    }

    /**
     * Type 0 reads 143 bytes: member state (1), card number (16), authority (36), three times
     * (12), two names (72), BCD birth date (4) and language (2). EquipmentType 1 selects the
     * driver card number form; ProcessCfile passes the card type read earlier from the application
     * identification.
     */
    private void ReadEFIdentification(final byte[] ByteArray, int pos, EF_Identification EF_Identification, int SizeData, int FIDtype, int EquipmentType){

        int[] PosData = new int[1];

        if (FIDtype == 0x0000)
        {
            EF_Identification.FilePosBeginData = pos;
            PosData[0] = pos;

            EF_Identification.CardIdentification.cardIssuingMemberState = (byte)ReadInt(ByteArray, PosData, 1);

            ReadCardNumber(ByteArray, PosData, EF_Identification.CardIdentification.CardNumber, (EquipmentType == 1)?true:false);
            EF_Identification.CardIdentification.CardNumber.IsDriverCard = (EquipmentType == 1);

            ReadRealName(ByteArray, PosData, EF_Identification.CardIdentification.cardIssuingAuthorityName);

            ReadUnixTimestamp(ByteArray, PosData);
            EF_Identification.CardIdentification.cardIssueDate = this.ReadUnixTimestampCalendar;

            ReadUnixTimestamp(ByteArray, PosData);
            EF_Identification.CardIdentification.cardValidityBegin = this.ReadUnixTimestampCalendar;

            ReadUnixTimestamp(ByteArray, PosData);
            EF_Identification.CardIdentification.cardExpiryDate = this.ReadUnixTimestampCalendar;

            ReadRealName(ByteArray, PosData, EF_Identification.DriverCardHolderIdentification.cardHolderName.holderSureName);
            ReadRealName(ByteArray, PosData, EF_Identification.DriverCardHolderIdentification.cardHolderName.holderFirstName);

            EF_Identification.DriverCardHolderIdentification.cardHolderBirthDate = this.BCDTODate(ByteArray, PosData, 4);

            EF_Identification.DriverCardHolderIdentification.cardHolderPreferredLanguage = ReadString(ByteArray, PosData, 2);

            EF_Identification.FilePosEndData = PosData[0];
        }
        else if (FIDtype == 0x0001)
        {
            EF_Identification.FilePosBeginSignature = pos;
            PosData[0] = pos;

            ReadSignature(ByteArray, PosData, EF_Identification.Signature);

            EF_Identification.FilePosEndSignature = PosData[0];
        }
    }

    /**
     * Turns Len BCD bytes into 2 * Len characters (nibble + 0x30) and parses them as a UTC date.
     * Example: 0x19 0x85 0x06 0x21 gives "19850621". Returns null when StringToUTCCalendar finds
     * no match or an exception occurs.
     */
    private Calendar BCDTODate(final byte[] ByteArray, int[] pos, int Len){

        try{
            byte[] resArray = new byte[Len*2];

            int Pos = pos[0] + Len;
            int resI = 0;

            while (pos[0] < Pos)
            {
                resArray[resI] = (byte)((byte)((byte)(ByteArray[pos[0]] >> 4) & (byte)0x0F) + 0x30);
                resI++;
                resArray[resI] = (byte)((byte)(ByteArray[pos[0]] & (byte)0x0F) + 0x30);
                resI++;

                pos[0]++;
            }

            return StringToUTCCalendar(new String(resArray));
        } catch (Exception e) {
            CAccessories.myLogError(this.group, "BCDTODate Exception = " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Events lie in fixed 24-byte slots: for each i below noOfEventsPerType, six consecutive slots
     * at offset i * 144 + sel * 24 from pos. Example: i 2, sel 3 is 288 + 72 = 360 bytes in. A
     * slot is kept only when both its times are positive; the array stays null when none is kept.
     */
    private void ReadEFEvents_Data(final byte[] ByteArray, int pos, EF_Events_Data EF_Events_Data, int SizeData, int FIDtype, int EquipmentType, int noOfEventsPerType){

        int[] PosData = new int[1];
        int i;
        int sel;

        cardEventRecord cardEventRecord;

        if (FIDtype == 0x0000)
        {
            EF_Events_Data.FilePosBeginData = pos;

            if (noOfEventsPerType > 0)
            {
                EF_Events_Data.CardEventData = new CardEventData();

                ArrayList cardEventRecords = new ArrayList();

                for(i=0; i != noOfEventsPerType; i++)
                {
                    for(sel=0; sel != 6; sel++)
                    {
                        cardEventRecord = new cardEventRecord();

                        PosData[0] = (i * (6 * 24)) + (sel * 24) + pos;

                        cardEventRecord.eventType = (byte)ReadInt(ByteArray, PosData, 1);

                        int eventBeginSeconds = ReadUnixTimestamp(ByteArray, PosData);
                        // Cloned because the next ReadUnixTimestamp call replaces the shared
                        // calendar.
                        cardEventRecord.eventBeginTime = (Calendar)this.ReadUnixTimestampCalendar.clone();

                        int eventEndSeconds = ReadUnixTimestamp(ByteArray, PosData);
                        cardEventRecord.eventEndTime = (Calendar)this.ReadUnixTimestampCalendar.clone();

                        ReadVehicleRegistrationIdentification (ByteArray, PosData, cardEventRecord.eventVehicleRegistration);

                        if ((eventBeginSeconds > 0) && (eventEndSeconds > 0))
                        {
                            cardEventRecords.add(cardEventRecord);
                        }
                    }
                }

                if (cardEventRecords.size() > 0)
                {
                    EF_Events_Data.CardEventData.cardEventRecords = new cardEventRecord[cardEventRecords.size()];

                    for(i=0; i<cardEventRecords.size(); i++)
                    {
                        cardEventRecord = (cardEventRecord)cardEventRecords.get(i);

                        EF_Events_Data.CardEventData.cardEventRecords[i] = cardEventRecord;
                    }
                }

                cardEventRecords.clear();
            }

            EF_Events_Data.FilePosEndData = pos;

        } else if (FIDtype == 0x0001){

            EF_Events_Data.FilePosBeginSignature = pos;
            PosData[0] = pos;

            ReadSignature(ByteArray, PosData, EF_Events_Data.Signature);

            EF_Events_Data.FilePosEndSignature = PosData[0];
        }
    }

    /**
     * Same scheme as ReadEFEvents_Data with two slots per index, at offset i * 48 + sel * 24 from
     * pos.
     */
    private void ReadFaultsData(final byte[] ByteArray, int pos, EF_Faults_Data EF_Faults_Data, int SizeData, int FIDtype, int EquipmentType, int noOfFaultsPerType)
    {
      int[] PosData = new int[1];
      int i;
      int sel;

      CardFaultRecord cardFaultRecord;

      if (FIDtype == 0x0000){
          EF_Faults_Data.FilePosBeginData = pos;

          if (noOfFaultsPerType > 0){
              EF_Faults_Data.CardFaultData = new CardFaultData();

              ArrayList cardFaultRecords = new ArrayList();

              for(i=0; i != noOfFaultsPerType; i++){
                  for(sel=0; sel != 2; sel++){
                      cardFaultRecord = new CardFaultRecord ();

                      PosData[0] = (i * (2 * 24)) + (sel * 24) + pos;

                      cardFaultRecord.FaultType = (byte)ReadInt(ByteArray, PosData, 1);

                      int faultBeginSeconds = ReadUnixTimestamp(ByteArray, PosData);
                      cardFaultRecord.FaultBeginTime = (Calendar)this.ReadUnixTimestampCalendar.clone();

                      int faultEndSeconds = ReadUnixTimestamp(ByteArray, PosData);
                      cardFaultRecord.FaultEndTime = (Calendar)this.ReadUnixTimestampCalendar.clone();

                      ReadVehicleRegistrationIdentification(ByteArray, PosData, cardFaultRecord.FaultVehicleRegistration);

                      if ((faultBeginSeconds > 0) && (faultEndSeconds > 0)){
                          cardFaultRecords.add(cardFaultRecord);
                      }
                  }
              }

              if (cardFaultRecords.size() > 0){

                  EF_Faults_Data.CardFaultData.CardFaultRecords = new CardFaultRecord[cardFaultRecords.size()];

                  for(i=0; i < cardFaultRecords.size();i++){

                      cardFaultRecord = (CardFaultRecord)cardFaultRecords.get(i);
                      EF_Faults_Data.CardFaultData.CardFaultRecords[i] = cardFaultRecord;
                  }
              }

              cardFaultRecords.clear();
          }

          EF_Faults_Data.FilePosEndData = pos;
      }
      else if (FIDtype == 0x0001)
      {
          EF_Faults_Data.FilePosBeginSignature = pos;
          PosData[0] = pos;

          ReadSignature(ByteArray, PosData, EF_Faults_Data.Signature);

          EF_Faults_Data.FilePosEndSignature = PosData[0];
      }
    }

    /**
     * Reads the card's cyclic activity area. The item starts with a 2-byte oldest-day pointer and
     * a 2-byte newest-record pointer, both offsets into the ring that begins after them and ends
     * at the item's last byte. Records are walked from the oldest pointer up to and including the
     * record at the newest pointer. Returns -2 for a pointer beyond the item size, -1 when the
     * walk does not end properly, else 0.
     */
    private int ReadDriverActivity(final byte[] ByteArray, int pos, EF_Driver_Activity_Data EF_Driver_Activity_Data, int SizeData, int FIDtype, int EquipmentType, int ActivityStructureLength){

      activityDailyRecord dailyRecord;
      ActivityChangeInfo activityChangeInfo;

      if (FIDtype == 0x0000)
      {
          EF_Driver_Activity_Data.FilePosBeginData = pos;
          // Inclusive index of the item's last byte, the ring's end for every circular read below.
          int endPos = EF_Driver_Activity_Data.FilePosBeginData + SizeData - 1;
          EF_Driver_Activity_Data.FilePosEndData = endPos;
          // Only used as a gate: the walk runs when the structure length is 16 or more.
          int noOfRecords = (ActivityStructureLength - 4) / 12;

          EF_Driver_Activity_Data.CardDriverActivity = new CardDriverActivity();

          int[] PosData = {pos};

          short oldestRecord = (short)ReadInt(ByteArray, PosData, 2);
          EF_Driver_Activity_Data.CardDriverActivity.activityPointerOldestDayRecord = oldestRecord;

          if (oldestRecord > SizeData)
          {
              return -2;
          }

          short newestRecord = (short)ReadInt(ByteArray, PosData, 2);
          EF_Driver_Activity_Data.CardDriverActivity.activityPointerNewestRecord = newestRecord;

          if (newestRecord > SizeData)
          {
              return -2;
          }

          int recordsStart = PosData[0];
          // Same value as recordsStart: the ring starts right after the two pointers.
          int startPos = pos + 4;
          int beginPos = oldestRecord + recordsStart;
          int lastPos = newestRecord + recordsStart;

          if (noOfRecords > 0)
          {
              ArrayList activityDailyRecords = new ArrayList();
              ArrayList ActivityChangeInfos = new ArrayList();

              Boolean again = true;
              short storedRecordLength = -1;

              // the daily records form a ring buffer between startPos and endPos
              while (again)
              {
                  // every daily record takes at least 12 bytes, so one pass round the ring is bounded
                  if (activityDailyRecords.size() > ((endPos - startPos + 1) / 12))
                  {
                      return -1;
                  }

                  dailyRecord = new activityDailyRecord();

                  // The stop flag is set before reading, so the record at the newest pointer is
                  // still read in this last round.
                  if (beginPos == lastPos)
                  {
                      again = false;
                  }

                  int[] recordPos = {beginPos};
                  dailyRecord.activityPreviousRecordLength = (short)ReadIntCircular(ByteArray, recordPos, 2, startPos, endPos);

                  // Each record stores its predecessor's length; a disagreement with the length
                  // read in the previous round is noted before that length is replaced.
                  Boolean lengthMismatch = (storedRecordLength >= 0) && (storedRecordLength != dailyRecord.activityPreviousRecordLength);

                  storedRecordLength = (short)ReadIntCircular(ByteArray, recordPos, 2, startPos, endPos);

                  // Short from two bytes: lengths of 0x8000 and up are negative and end the walk
                  // like lengths under 12.
                  if (storedRecordLength < 12)
                  {
                      return -1;
                  }

                  // On a mismatch the record is treated as 12 bytes long: no change words are read
                  // and the next record is expected 12 bytes on.
                  if (lengthMismatch) storedRecordLength = 12;

                  dailyRecord.activityRecordLength = storedRecordLength;

                  ReadUnixTimestampCircular(ByteArray, recordPos, startPos, endPos);
                  dailyRecord.activityRecordDate = (Calendar)this.ReadUnixTimestampCalendar.clone();

                  // date() changes its argument, here the clone just stored, so activityRecordDate
                  // also ends up at midnight.
                  dailyRecord.BaseDate = date(dailyRecord.activityRecordDate);

                  // Header: previous length (2), length (2), date (4), BCD presence counter (2),
                  // distance (2) = 12 bytes; 2-byte activity words follow. Example: length 20
                  // gives (20 - 12) / 2 = 4 words.
                  dailyRecord.activityDailyPresenceCounter  = (short)ReadBCDStringToIntCircular(ByteArray, recordPos, 2, startPos, endPos);
                  dailyRecord.activityDayDistance           = (short)ReadIntCircular(ByteArray, recordPos, 2, startPos, endPos);

                  int ActivityChangingStructureLength;

                  if (dailyRecord.activityRecordLength == 0)
                  {
                      ActivityChangingStructureLength = 0;
                  }
                  else
                  {
                      ActivityChangingStructureLength = (dailyRecord.activityRecordLength - 12) / 2;
                  }

                  for (int changeNr = 0; changeNr != ActivityChangingStructureLength; changeNr++)
                  {
                      activityChangeInfo = new ActivityChangeInfo();

                      activityChangeInfo.Value = ReadIntCircular(ByteArray, recordPos, 2, startPos, endPos);

                      // Bit split of the 16-bit word: bits 0-10, 11-12, 13, 14 and 15. Example:
                      // 0x8A3C gives t = 0x23C (572), a = 1, p = 0, c = 0, s = 1.
                      activityChangeInfo.t = (short)(activityChangeInfo.Value & 2047);
                      activityChangeInfo.a = (byte)((activityChangeInfo.Value >> 11) & 3);
                      activityChangeInfo.p = (byte) ((activityChangeInfo.Value >> 13) & 1);
                      activityChangeInfo.c = (byte)((activityChangeInfo.Value >> 14) & 1);
                      activityChangeInfo.s = (byte)((activityChangeInfo.Value >> 15) & 1);

                      activityChangeInfo.CalculatedTime = DatesAddSec(dailyRecord.BaseDate, activityChangeInfo.t * CAccessories.OneMinute);

                      ActivityChangeInfos.add(activityChangeInfo);
                  }

                  if (ActivityChangeInfos.size() > 0)
                  {
                      dailyRecord.ActivityChangeInfos = new ActivityChangeInfo[ActivityChangeInfos.size()];

                      for(int changeNr = 0; changeNr < ActivityChangeInfos.size(); changeNr++)
                      {
                          activityChangeInfo = (ActivityChangeInfo)ActivityChangeInfos.get(changeNr);
                          dailyRecord.ActivityChangeInfos[changeNr] = activityChangeInfo;
                      }
                  }

                  activityDailyRecords.add(dailyRecord);
                  // The list is reused for the next record after its items were copied into this
                  // record's array.
                  ActivityChangeInfos.clear();

                  // A position past the ring's end (end + 1 after reading its last byte) wraps to
                  // the start.
                  beginPos = (recordPos[0] > endPos) ? startPos : recordPos[0];
              }

              if (activityDailyRecords.size() > 0)
              {
                  EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords = new activityDailyRecord[activityDailyRecords.size()];

                  for(int recCount=0; recCount < activityDailyRecords.size();recCount++)
                  {
                      dailyRecord = (activityDailyRecord)activityDailyRecords.get(recCount);
                      EF_Driver_Activity_Data.CardDriverActivity.activityDailyRecords[recCount] = dailyRecord;
                  }
              }

              activityDailyRecords.clear();
          }
      }
      else if (FIDtype == 0x0001)
      {
          EF_Driver_Activity_Data.FilePosBeginSignature = pos;

          int[] PosData = {pos};

          ReadSignature(ByteArray, PosData, EF_Driver_Activity_Data.Signature);
          EF_Driver_Activity_Data.FilePosEndSignature = PosData[0];
      }

      return 0;
    }

    /**
     * First-generation vehicles: a 2-byte newest-record pointer, then noOfCardVehicleRecords
     * records of 31 bytes. Reading starts after the newest record and wraps, so the list is oldest
     * first; a pointer equal to the count starts at 0. Example: 84 records with pointer 10 read 11
     * to 83, then 0 to 10. Records whose odometer end is 0 are left out.
     */
    private void ReadVehicleUsed(final byte[] ByteArray, int pos, EF_Vehicle_Used EF_Vehicle_Used, int SizeData, int FIDtype, int EquipmentType, int noOfCardVehicleRecords){

      int[] PosData = new int[1];

      int i, sel;
      CardVehicleRecord cardVehicleRecord;

      if (FIDtype == 0x0000)
      {
          EF_Vehicle_Used.FilePosBeginData = pos;
          EF_Vehicle_Used.CardVehiclesUsed = new CardVehiclesUsed();

          if (noOfCardVehicleRecords > 0)
          {
              ArrayList CardVehicleRecords = new ArrayList();

              PosData[0] = pos;
              EF_Vehicle_Used.CardVehiclesUsed.vehiclePointerNewestRecord = (short)ReadInt(ByteArray, PosData, 2);
              pos = PosData[0];

              if (EF_Vehicle_Used.CardVehiclesUsed.vehiclePointerNewestRecord == noOfCardVehicleRecords)
              {
                  sel = 0;
              }
              else
              {
                  sel = EF_Vehicle_Used.CardVehiclesUsed.vehiclePointerNewestRecord + 1;
              }

              i = 0;
              while (i != noOfCardVehicleRecords)
              {
                  cardVehicleRecord = new CardVehicleRecord();

                  if (sel == noOfCardVehicleRecords)
                  {
                      sel = 0;
                  }

                  // Record offsets count from just after the pointer, since pos was moved past it.
                  int[] recordPos = {pos + (sel * 31)};

                  cardVehicleRecord.vehicleOdometerBegin = ReadInt(ByteArray, recordPos, 3);
                  cardVehicleRecord.vehicleOdometerEnd = ReadInt(ByteArray, recordPos, 3);

                  ReadUnixTimestamp(ByteArray, recordPos);
                  cardVehicleRecord.vehicleFirstUse = this.ReadUnixTimestampCalendar;

                  ReadUnixTimestamp(ByteArray, recordPos);
                  cardVehicleRecord.vehicleLastUse = this.ReadUnixTimestampCalendar;

                  ReadVehicleRegistrationIdentification(ByteArray, recordPos, cardVehicleRecord.vehicleRegistration);

                  cardVehicleRecord.vuDataBlockCounter = ReadInt(ByteArray, recordPos, 2);

                  if (cardVehicleRecord.vehicleOdometerEnd > 0){
                      CardVehicleRecords.add(cardVehicleRecord);
                  }

                  i++;
                  sel++;
              }

              if (CardVehicleRecords.size() > 0){
                  EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords = new CardVehicleRecord[CardVehicleRecords.size()];

                  for(i=0; i < CardVehicleRecords.size(); i++){

                      cardVehicleRecord = (CardVehicleRecord)CardVehicleRecords.get(i);

                      EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i] = cardVehicleRecord;
                  }
              }

              CardVehicleRecords.clear();
          }

          EF_Vehicle_Used.FilePosEndData = pos + SizeData;
      }
      else if (FIDtype == 0x0001)
      {
          EF_Vehicle_Used.FilePosBeginSignature = pos;

          PosData[0] = pos;

          ReadSignature(ByteArray, PosData, EF_Vehicle_Used.Signature);
          EF_Vehicle_Used.FilePosEndSignature = PosData[0];
      }
    }

    /**
     * Same walk as ReadVehicleUsed over 10-byte place records behind a 1-byte pointer; records
     * whose odometer value is 0 are left out.
     */
    private void ReadPlaces(final byte[] ByteArray, int pos, EF_Places EF_Places, int SizeData, int FIDtype, int EquipmentType, int noOfPlaceRecords)
    {
        int i;
        int counter;
        int[] PosData = new int[1];

        PlaceRecord placeRecord;

        if (FIDtype == 0x0000)
        {
            EF_Places.FilePosBeginData = pos;
            EF_Places.CardPlaceDailyWorkPeriod = new CardPlaceDailyWorkPeriod();

            if (noOfPlaceRecords > 0)
            {
                ArrayList PlaceRecords = new ArrayList();

                PosData[0] = pos;
                EF_Places.CardPlaceDailyWorkPeriod.placePointerNewestRecord = (byte)ReadInt(ByteArray, PosData, 1);
                pos = PosData[0];

                if (EF_Places.CardPlaceDailyWorkPeriod.placePointerNewestRecord == noOfPlaceRecords)
                {
                    i = 0;
                }
                else
                {
                    i = EF_Places.CardPlaceDailyWorkPeriod.placePointerNewestRecord + 1;
                }

                counter = 0;
                while (counter != noOfPlaceRecords)
                {
                    placeRecord = new PlaceRecord();

                    if (i == noOfPlaceRecords)
                    {
                        i = 0;
                    }

                    int[] recordPos = {pos + (i * 10)};

                    ReadUnixTimestamp(ByteArray, recordPos);
                    placeRecord.EntryTime = this.ReadUnixTimestampCalendar;

                    placeRecord.entryTypeDailyWorkPeriod = (byte)ReadInt(ByteArray, recordPos, 1);
                    placeRecord.dailyWorkPeriodCounty = (byte)ReadInt(ByteArray, recordPos, 1);
                    placeRecord.dailyWorkPeriodRegion = (byte)ReadInt(ByteArray, recordPos, 1);

                    placeRecord.vehicleOdometerValue = ReadInt(ByteArray, recordPos, 3);

                    if (placeRecord.vehicleOdometerValue > 0){
                        PlaceRecords.add(placeRecord);
                    }

                    counter++;
                    i++;
                }

                if (PlaceRecords.size() > 0){
                    EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords = new PlaceRecord[PlaceRecords.size()];

                    for (i=0; i < PlaceRecords.size(); i++)
                    {
                        placeRecord = (PlaceRecord)PlaceRecords.get(i);
                        EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i] = placeRecord;
                    }
                }

                PlaceRecords.clear();
            }

            EF_Places.FilePosEndData = pos + SizeData;
        }
        else if (FIDtype == 0x0001)
        {
            EF_Places.FilePosBeginSignature = pos;
            PosData[0] = pos;

            ReadSignature(ByteArray, PosData, EF_Places.Signature);

            EF_Places.FilePosEndSignature = PosData[0];
        }
    }

    /**
     * Reads 19 bytes: session open time and vehicle registration.
     */
    private void ReadCurrentUsage(final byte[] ByteArray, int pos, EF_Current_Usage EF_Current_Usage, int SizeData, int FIDtype, int EquipmentType){

      int[] PosData = new int[1];

      if (FIDtype == 0x0000){
          EF_Current_Usage.FilePosBeginData = pos;

          EF_Current_Usage.CardCurrentUse = new CardCurrentUse();

          PosData[0] = pos;
          ReadUnixTimestamp(ByteArray, PosData);
          EF_Current_Usage.CardCurrentUse.sessionOpenTime = this.ReadUnixTimestampCalendar;

          ReadVehicleRegistrationIdentification(ByteArray, PosData, EF_Current_Usage.CardCurrentUse.sessionOpenVehicle);

          EF_Current_Usage.FilePosEndData = PosData[0];
      }
      else if (FIDtype == 0x0001){
          EF_Current_Usage.FilePosBeginSignature = pos;

          PosData[0] = pos;

          ReadSignature(ByteArray, PosData, EF_Current_Usage.Signature);

          EF_Current_Usage.FilePosEndSignature = PosData[0];
      }
    }

    /**
     * Reads one 46-byte record: type (1), time (4), control card (18), vehicle (15), download
     * period begin and end (8). It is stored only when the control time is positive; otherwise
     * CardControlActivityDataRecord stays null.
     */
    private void ReadControlAvtivity(final byte[] ByteArray, int pos, EF_Control_Activity_Data EF_Control_Activity_Data, int SizeData, int FIDtype, int EquipmentType){

      int[] PosData = new int[1];

      if (FIDtype == 0x0000){

          CardControlActivityDataRecord controlActivityDataRecord = new CardControlActivityDataRecord();

          EF_Control_Activity_Data.FilePosBeginData = pos;

          PosData[0] = pos;

          controlActivityDataRecord.controlType = (byte)ReadInt(ByteArray, PosData, 1);

          int ret = ReadUnixTimestamp(ByteArray, PosData);
          controlActivityDataRecord.controlTime = this.ReadUnixTimestampCalendar;

          ReadFullCardNumber(ByteArray, PosData, controlActivityDataRecord.controlCardNumber, false);

          ReadVehicleRegistrationIdentification(ByteArray, PosData, controlActivityDataRecord.controlVehicleRegistration);

          ReadUnixTimestamp(ByteArray, PosData);
          controlActivityDataRecord.controlDownloadPeriodBegin = this.ReadUnixTimestampCalendar;

          ReadUnixTimestamp(ByteArray, PosData);
          controlActivityDataRecord.controlDownloadPeriodEnd = this.ReadUnixTimestampCalendar;

          if (ret > 0)
          {
              EF_Control_Activity_Data.CardControlActivityDataRecord = new CardControlActivityDataRecord();
              EF_Control_Activity_Data.CardControlActivityDataRecord = controlActivityDataRecord;
          }

          EF_Control_Activity_Data.FilePosEndData = PosData[0];
      }
      else if (FIDtype == 0x0001)
      {
          EF_Control_Activity_Data.FilePosBeginSignature = pos;

          PosData[0] = pos;

          ReadSignature(ByteArray, PosData, EF_Control_Activity_Data.Signature);

          EF_Control_Activity_Data.FilePosEndSignature = PosData[0];
      }
    }

    /**
     * A single 4-byte time in the data item; the type-1 item is read as signature.
     */
    private void ReadCardDownload(final byte[] ByteArray, int pos, EF_Card_Download EF_Card_Download, int SizeData, int FIDtype, int EquipmentType){

      int[] PosData = new int[1];

      if (FIDtype == 0x0000){
          EF_Card_Download.FilePosBeginData = pos;

          PosData[0] = pos;

          ReadUnixTimestamp(ByteArray, PosData);

          EF_Card_Download.LastCarDownload = this.ReadUnixTimestampCalendar;

          EF_Card_Download.FilePosEndData = PosData[0];
      }
      else if (FIDtype == 0x0001){
          EF_Card_Download.FilePosBeginSignature = pos;

          PosData[0] = pos;

          ReadSignature(ByteArray, PosData, EF_Card_Download.Signature);

          EF_Card_Download.FilePosEndSignature = PosData[0];
      }
    }

    /**
     * Reads 53 bytes: issuing authority, nation and licence number.
     */
    private void ReadDrivingLicenseInfo(final byte[] ByteArray, int pos, EF_Driving_Licence_Info EF_Driving_Licence_Info, int SizeData, int FIDtype, int EquipmentType){

      int[] PosData = new int[1];

      if (FIDtype == 0x0000){
          EF_Driving_Licence_Info.FilePosBeginData = pos;

          PosData[0] = pos;

          ReadRealName(ByteArray, PosData, EF_Driving_Licence_Info.CardDrivingLicenceInformation.drivingLicenceIssuingAuthority);

          EF_Driving_Licence_Info.CardDrivingLicenceInformation.drivingLicenceIssuingNation = (byte)ReadInt(ByteArray, PosData, 1);
          EF_Driving_Licence_Info.CardDrivingLicenceInformation.drivingLicenceNumber = ReadString(ByteArray, PosData, 16);

          EF_Driving_Licence_Info.FilePosEndData = PosData[0];
      }
      else if (FIDtype == 0x0001){
          EF_Driving_Licence_Info.FilePosBeginSignature = pos;

          PosData[0] = pos;

          ReadSignature(ByteArray, PosData, EF_Driving_Licence_Info.Signature);

          EF_Driving_Licence_Info.FilePosEndSignature = PosData[0];
      }
    }

    /**
     * First-generation specific conditions: SizeData / 5 records of 5 bytes each, in stored order,
     * without a pointer. Example: 280 bytes give 56 records. Records with a zero time are left
     * out.
     */
    private void ReadSpecificCondition(final byte[] ByteArray, int pos, EF_Specific_Conditions EF_Specific_Conditions, int SizeData, int FIDtype, int EquipmentType){

      int[] PosData = new int[1];

      SpecificConditionRecord specificConditionRecord;

      if (FIDtype == 0x0000)
      {
          ArrayList SpecificConditionRecords = new ArrayList();

          EF_Specific_Conditions.FilePosBeginData = pos;

          int subRecNum=0;

          while (subRecNum != (SizeData / 5))
          {
              specificConditionRecord = new SpecificConditionRecord();

              PosData[0] = pos;

              if (ReadVuSpecificConditionData(ByteArray, PosData, specificConditionRecord) > 0)
              {
                  SpecificConditionRecords.add(specificConditionRecord);
              }

              pos = PosData[0];

              subRecNum++;
          }

          if (SpecificConditionRecords.size() > 0)
          {
              EF_Specific_Conditions.SpecificConditionRecords = new SpecificConditionRecord[SpecificConditionRecords.size()];

              for(subRecNum=0; subRecNum < SpecificConditionRecords.size(); subRecNum++)
              {
                  specificConditionRecord = (SpecificConditionRecord)SpecificConditionRecords.get(subRecNum);
                  EF_Specific_Conditions.SpecificConditionRecords[subRecNum] = specificConditionRecord;
              }
          }

          SpecificConditionRecords.clear();

          EF_Specific_Conditions.FilePosEndData = pos;
      }
      else if (FIDtype == 0x0001)
      {
          EF_Specific_Conditions.FilePosBeginSignature = pos;

          PosData[0] = pos;

          ReadSignature(ByteArray, PosData, EF_Specific_Conditions.Signature);

          EF_Specific_Conditions.FilePosEndSignature = PosData[0];
      }
    }

    /**
     * Parses the items of a card file from pos[0] and returns 'C'. It counts the headers, reads
     * them into FIDitems, reorders them with ReorganizeData, reads each item into CFileData
     * (second-generation ones through ProcessCfileItemG2) and finally checks each signed data item
     * against its signature item with the card certificate key. pos[0] is left after the last
     * well-formed item.
     */
    private char ProcessCfile(final byte[] FileData, int[] pos, CFileData CFileData, final RsaPublicKey ECPK)
    {
        Boolean stop;

        Signature signature;

        int Pos = pos[0];
        int[] PosData = new int[1];
        int noOfFIDssub=0;

        int i, c;

        int MaxPos = FileData.length;

        // count the item headers: FID (2 bytes), type (1 byte), length (2 bytes)
        while (MaxPos > Pos)
        {
            PosData[0] = Pos;

            // A header that does not fit sets MaxPos to where it starts, so a partial trailing
            // header is not read again. Example: FID 0x0501, type 0, length 10 at offset 0 has
            // data at 5 to 14 and the next header at 15.
            if (ReadInt(FileData, PosData, 2) < 0){
                MaxPos = PosData[0];
                break;
            }

            if (ReadInt(FileData, PosData, 1) < 0){
                MaxPos = PosData[0];
                break;
            }

            int EFlength = ReadInt(FileData, PosData, 2);

            if (EFlength < 0){
                MaxPos = PosData[0];
                break;
            }

            Pos = EFlength + PosData[0];
            noOfFIDssub++;
        }

        // One extra slot keeps a null after the last item.
        CFileData.FIDitems = new FIDitem[noOfFIDssub + 1];

        Pos = pos[0];

        c = 0;

        while (MaxPos > Pos)
        {
            CFileData.FIDitems[c] = new FIDitem();

            PosData[0] = Pos;

            CFileData.FIDitems[c].FID = ReadInt(FileData, PosData, 2);
            CFileData.FIDitems[c].EFType = ReadInt(FileData, PosData, 1);

            CFileData.FIDitems[c].EFlength = ReadInt(FileData, PosData, 2);

            // The header is 5 bytes, so it starts 5 before the data.
            CFileData.FIDitems[c].HeaderPos = PosData[0] - 5;
            CFileData.FIDitems[c].DataPos = PosData[0];
            CFileData.FIDitems[c].NextHeaderPos = PosData[0] + CFileData.FIDitems[c].EFlength;

            Pos = PosData[0];

            // An item of length 0 or one running past MaxPos is flagged with FID -1 and a BAD ITEM
            // SIZE error, and no later item is read; ReorganizeData does not carry items with FID
            // -1.
            if (((CFileData.FIDitems[c].EFlength + Pos) > MaxPos) || (CFileData.FIDitems[c].EFlength == 0))
            {
                CFileData.FIDitems[c].FID = -1;
                CFileData.FIDitems[c].AddError((byte)Errors.ERROR_BAD_ITEM_SIZE.ordinal(), CFileData.FIDitems[c].DataPos);

                break;
            }

            Pos += CFileData.FIDitems[c].EFlength;
            c++;
        }

        ReorganizeData(CFileData.FIDitems);

        // -1 until the application identification is read; ReorganizeData places that item before
        // the files that take this value.
        byte EquipmentType = -1;

        i = 0;

        while (CFileData.FIDitems[i] != null)
        {
            // A signature item is not itself signed; it is still dispatched to its file's reader,
            // which copies it into the holder's Signature.
            if (CFileData.FIDitems[i].EFType == 1){
                CFileData.FIDitems[i].NeedSignature = false;
            }

            if (CFileData.FIDitems[i].FID == -1){
                i++;

                continue;
            }

            // Second-generation items (appendix 2 data, 3 signature) go to DT_Tachograph_G2.
            if ((CFileData.FIDitems[i].EFType == 2) || (CFileData.FIDitems[i].EFType == 3)){
                // Second-generation items are left out of the signature pass; only type 2 is read,
                // type 3 items are passed over.
                CFileData.FIDitems[i].NeedSignature = false;
                if (CFileData.FIDitems[i].EFType == 2){
                    ProcessCfileItemG2(FileData, CFileData, CFileData.FIDitems[i]);
                }
                i++;

                continue;
            }

            stop = false;

            switch (CFileData.FIDitems[i].FID)
            {
                case 0x0002:
                    ReadICC(FileData, CFileData.FIDitems[i].DataPos, CFileData.EF_ICC, CFileData.FIDitems[i].EFlength, CFileData.FIDitems[i].EFType);
                    CFileData.FIDitems[i].NeedSignature = false;
                    break;
                case 0x0005:
                    ReadIC(FileData, CFileData.FIDitems[i].DataPos, CFileData.EF_IC, CFileData.FIDitems[i].EFlength, CFileData.FIDitems[i].EFType);
                    CFileData.FIDitems[i].NeedSignature = false;
                    break;
                case 0x050E:
                    ReadCardDownload(FileData, CFileData.FIDitems[i].DataPos, CFileData.DT_Tachograph.EF_Card_Download, CFileData.FIDitems[i].EFlength, CFileData.FIDitems[i].EFType, EquipmentType);
                    CFileData.FIDitems[i].NeedSignature = false;
                    break;
                case 0xC100:
                    ReadCardCert(FileData, CFileData.FIDitems[i].DataPos, CFileData.DT_Tachograph.EF_CardCertificate, CFileData.FIDitems[i].EFlength, CFileData.FIDitems[i].EFType);
                    CFileData.FIDitems[i].NeedSignature = false;
                    // Uses the key AttemptVerification recovered from the CA certificate, filled
                    // only if that certificate verified; ReorganizeData puts 0xC108 first so that
                    // key is ready here.
                    if (AttemptVerification(CFileData.DT_Tachograph.EF_CA_Certificate.MemberStateCertificate.DecryptedCertificate.PublicKey, CFileData.DT_Tachograph.EF_CardCertificate.CardCertificate) != 0){
                        CFileData.FIDitems[i].AddError((byte)Errors.ERROR_CARD_CERTIFICATE_WRONG.ordinal(), CFileData.FIDitems[i].DataPos);
                    }
                    break;
                case 0xC108:
                    ReadCAcert(FileData, CFileData.FIDitems[i].DataPos, CFileData.DT_Tachograph.EF_CA_Certificate, CFileData.FIDitems[i].EFlength, CFileData.FIDitems[i].EFType);
                    CFileData.FIDitems[i].NeedSignature = false;
                    // The CA certificate is verified with the root key from the key file.
                    if (AttemptVerification(ECPK.PublicKey, CFileData.DT_Tachograph.EF_CA_Certificate.MemberStateCertificate) != 0){
                        CFileData.FIDitems[i].AddError((byte)Errors.ERROR_MEMBERSTATE_CERTIFICATE_WRONG.ordinal(), CFileData.FIDitems[i].DataPos);
                    }
                    break;
                case 0x0501:
                    ReadEFApplication_Identification(FileData, CFileData.FIDitems[i].DataPos, CFileData.DT_Tachograph.EF_Application_Identification, CFileData.FIDitems[i].EFlength, CFileData.FIDitems[i].EFType);
                    // Every reader after this point receives this card type.
                    EquipmentType = CFileData.DT_Tachograph.EF_Application_Identification.DriverCardApplicationIdentification.typeOfTachographCardId;
                    break;
                case 0x0502:
                    // noOfEventsPerType from the application identification sets how many slots
                    // are read; faults, activity, vehicles and places below take their counts the
                    // same way.
                    ReadEFEvents_Data(FileData, CFileData.FIDitems[i].DataPos, CFileData.DT_Tachograph.EF_Events_Data, CFileData.FIDitems[i].EFlength, CFileData.FIDitems[i].EFType, EquipmentType, CFileData.DT_Tachograph.EF_Application_Identification.DriverCardApplicationIdentification.noOfEventsPerType);
                    break;
                case 0x0503:
                    ReadFaultsData(FileData, CFileData.FIDitems[i].DataPos, CFileData.DT_Tachograph.EF_Faults_Data, CFileData.FIDitems[i].EFlength, CFileData.FIDitems[i].EFType, EquipmentType, CFileData.DT_Tachograph.EF_Application_Identification.DriverCardApplicationIdentification.noOfFaultsPerType);
                    break;
                case 0x0504:
                    // A broken activity ring stops reading the remaining items; the signature pass
                    // below still runs.
                    stop = ReadDriverActivity(FileData, CFileData.FIDitems[i].DataPos, CFileData.DT_Tachograph.EF_Driver_Activity_Data, CFileData.FIDitems[i].EFlength, CFileData.FIDitems[i].EFType, EquipmentType, CFileData.DT_Tachograph.EF_Application_Identification.DriverCardApplicationIdentification.activityStructureLength) < 0;
                    break;
                case 0x0505:
                    ReadVehicleUsed(FileData, CFileData.FIDitems[i].DataPos, CFileData.DT_Tachograph.EF_Vehicle_Used, CFileData.FIDitems[i].EFlength, CFileData.FIDitems[i].EFType, EquipmentType, CFileData.DT_Tachograph.EF_Application_Identification.DriverCardApplicationIdentification.noOfCardVehicleRecords);
                    break;
                case 0x0506:
                    ReadPlaces(FileData, CFileData.FIDitems[i].DataPos, CFileData.DT_Tachograph.EF_Places, CFileData.FIDitems[i].EFlength, CFileData.FIDitems[i].EFType, EquipmentType, CFileData.DT_Tachograph.EF_Application_Identification.DriverCardApplicationIdentification.noOfCardPlaceRecords);
                    break;
                case 0x0507:
                    ReadCurrentUsage(FileData, CFileData.FIDitems[i].DataPos, CFileData.DT_Tachograph.EF_Current_Usage, CFileData.FIDitems[i].EFlength, CFileData.FIDitems[i].EFType, EquipmentType);
                    break;
                case 0x0508:
                    ReadControlAvtivity(FileData, CFileData.FIDitems[i].DataPos, CFileData.DT_Tachograph.EF_Control_Activity_Data, CFileData.FIDitems[i].EFlength, CFileData.FIDitems[i].EFType, EquipmentType);
                    break;
                case 0x0520:
                    ReadEFIdentification(FileData, CFileData.FIDitems[i].DataPos, CFileData.DT_Tachograph.EF_Identification, CFileData.FIDitems[i].EFlength, CFileData.FIDitems[i].EFType, EquipmentType);
                    break;
                case 0x0521:
                    ReadDrivingLicenseInfo(FileData, CFileData.FIDitems[i].DataPos, CFileData.DT_Tachograph.EF_Driving_Licence_Info, CFileData.FIDitems[i].EFlength, CFileData.FIDitems[i].EFType, EquipmentType);
                    break;
                case 0x0522:
                    ReadSpecificCondition(FileData, CFileData.FIDitems[i].DataPos, CFileData.DT_Tachograph.EF_Specific_Conditions, CFileData.FIDitems[i].EFlength, CFileData.FIDitems[i].EFType, EquipmentType);
                    break;
                default:
                    // Items with other FIDs are read nowhere and are not signature checked.
                    CFileData.FIDitems[i].NeedSignature = false;
                    break;
            }

            if (i == 2) this.myLog("CFileData.FIDitems[c].DataPos =" + CFileData.FIDitems[i].DataPos);

            i++;

            if (stop) break;
        }

        c = 0;
        while (CFileData.FIDitems[c] != null)
        {
            signature = new Signature();

            if (CFileData.FIDitems[c].FID == -1){
                c++;

                continue;
            }

            // Only type-0 data items that still need a signature and have data are checked; the
            // signature is looked up by FID with type 1.
            if (CFileData.FIDitems[c].DataPos > 0 && CFileData.FIDitems[c].EFlength > 0 && CFileData.FIDitems[c].NeedSignature && CFileData.FIDitems[c].EFType == 0x00)
            {
                int signatureIndex = FindItem(CFileData.FIDitems, CFileData.FIDitems[c].FID, 1);

                if (signatureIndex >= 0)
                {
                    byte[] orig = new byte[CFileData.FIDitems[c].EFlength];
                    // The hash covers exactly the item's data bytes, without its 5-byte header.
                    System.arraycopy(FileData, CFileData.FIDitems[c].DataPos, orig, 0, CFileData.FIDitems[c].EFlength);

                    System.arraycopy(FileData, CFileData.FIDitems[signatureIndex].DataPos, signature.signature, 0, CFileData.FIDitems[signatureIndex].EFlength);

                    if (checkSignature(CFileData.DT_Tachograph.EF_CardCertificate.CardCertificate.DecryptedCertificate.PublicKey, orig, signature) != 0){
                        CFileData.FIDitems[c].AddError((byte)Errors.ERROR_SIGNATURE_INVALID.ordinal(), CFileData.FIDitems[c].DataPos);
                    }
                }
                else
                {
                    // A signed file without a matching signature item gets MISSING SIGNATURE.
                    CFileData.FIDitems[c].AddError((byte)Errors.ERROR_MISSING_SIGNATURE.ordinal(), CFileData.FIDitems[c].DataPos);
                }
            }

            c++;
        }

        // Pos is where the header loop stopped, after the last item whose length fitted.
        pos[0] = Pos;

        return 'C';
    }

    /**
     * Returns the index of the first item with this FID and type, scanning until a null, or -1
     * when there is none. The array must contain a null after its items.
     */
    private int FindItem(FIDitem[] items, int AFID, int AType)
    {
        int i = 0;

        FIDitem FIDitem;

        while (true)
        {
            FIDitem = items[i];

            if (FIDitem == null)
            {
                break;
            }
            else
            {
                if (FIDitem.FID == AFID)
                {
                    if ((items[i].EFType == AType))
                    {
                        break;
                    }
                }

                i++;
            }
        }

        int res=0;

        if (items[i]==null)
        {
            res=-1;
        }
        else
        {
            res=i;
        }

        return res;
    }

    /**
     * Reads vehicle unit blocks from pos[0] while each starts with 0x76; the next byte selects the
     * block reader, which advances PosData past the block. Afterwards the first-generation blocks
     * are verified: root key, member state certificate, VU certificate, then each block's
     * signature with the VU key. The result is 'M', or 'S' when a TREP 0x11 to 0x15 was seen.
     */
    private char ProcessMfile(final byte[] FileData, int[] pos, MfileData MfileData, SFileData SFileData, final RsaPublicKey ECPK)
    {

        char ready = 'M';
        int Pos;
        byte RecordType;
        byte RecordTypeIIT;

        int[] PosData;

        ArrayList TREP02 = new ArrayList();
        ArrayList<TREP22data> TREP22 = new ArrayList<>();
        ArrayList<TREP32data> TREP32 = new ArrayList<>();

        int c;
        int MaxPos = FileData.length;

        // The loop's update takes PosData[0], which the block readers move; for TREP bytes without
        // a reader only the 2 header bytes are consumed.
        for (Pos = pos[0]; MaxPos > Pos; Pos = PosData[0])
        {
            PosData = new int[]{Pos};
            RecordType = (byte)ReadInt(FileData, PosData, 1);
            RecordTypeIIT = (byte)ReadInt(FileData, PosData, 1);

            Pos = PosData[0];
            // The first byte that is not 0x76 ends the download; pos[0] is left there for
            // ReadDDDFile.
            if (RecordType != 0x76)
            {
                break;
            }

            switch (RecordTypeIIT)
            {
                case 0x01:
                    MfileData.TREP01 = ProcessTREP01(FileData, PosData);
                    break;
                case 0x02:
                    {
                        TREP02data TREP02data = ProcessTREP02(FileData, PosData);
                        // A day block with a count that does not fit is kept too, and reading
                        // resumes at the next byte pair that looks like a block header, found by
                        // Get_Next_7600_block.
                        if ((TREP02data != null) && (TREP02data.false_trep == false))
                        {
                            TREP02.add(TREP02data);
                        }
                        else if ((TREP02data != null) && (TREP02data.false_trep == true))
                        {
                            TREP02.add(TREP02data);
                            PosData[0] = Get_Next_7600_block(FileData, PosData[0]);
                        }

                        break;
                    }
                case 0x03:
                    MfileData.TREP03 = ProcessTREP03(FileData, PosData);
                    break;
                case 0x04:
                    MfileData.TREP04 = ProcessTREP04(FileData, PosData);
                    break;
                case 0x05:
                    MfileData.TREP05 = ProcessTREP05(FileData, PosData);
                    break;
                case 0x11:
                case 0x12:
                case 0x13:
                case 0x14:
                case 0x15:
                    // No reader for these: the result letter changes and the loop goes on after
                    // the 2 header bytes.
                    ready = 'S';
                    break;
                case 0x21:
                    MfileData.TREP21 = new TREP21data();
                    ProcessTREPG2(FileData, PosData, MfileData.TREP21);
                    break;
                case 0x22:
                    {
                        TREP22data TREP22data = new TREP22data();
                        ProcessTREPG2(FileData, PosData, TREP22data);
                        TREP22.add(TREP22data);
                        break;
                    }
                case 0x23:
                    MfileData.TREP23 = new TREP23data();
                    ProcessTREPG2(FileData, PosData, MfileData.TREP23);
                    break;
                case 0x24:
                    MfileData.TREP24 = new TREP24data();
                    ProcessTREPG2(FileData, PosData, MfileData.TREP24);
                    break;
                case 0x25:
                    MfileData.TREP25 = new TREP25data();
                    ProcessTREPG2(FileData, PosData, MfileData.TREP25);
                    break;
                case 0x31:
                    MfileData.TREP31 = new TREP31data();
                    ProcessTREPG2(FileData, PosData, MfileData.TREP31);
                    break;
                case 0x32:
                    {
                        TREP32data TREP32data = new TREP32data();
                        ProcessTREPG2(FileData, PosData, TREP32data);
                        TREP32.add(TREP32data);
                        break;
                    }
                case 0x33:
                    MfileData.TREP33 = new TREP33data();
                    ProcessTREPG2(FileData, PosData, MfileData.TREP33);
                    break;
                case 0x34:
                    MfileData.TREP34 = new TREP34data();
                    ProcessTREPG2(FileData, PosData, MfileData.TREP34);
                    break;
                case 0x35:
                    MfileData.TREP35 = new TREP35data();
                    ProcessTREPG2(FileData, PosData, MfileData.TREP35);
                    break;
                default:
                    break;
            }
        }

        myLog("ready first part");
        // TREP02 is always an array, empty when no day was read; TREP22 and TREP32 stay null when
        // none was read.
        MfileData.TREP02 = new TREP02data[TREP02.size()];

        if (TREP02.size() > 0){
            for(c = 0; c < TREP02.size(); c++){
                MfileData.TREP02[c] = (TREP02data)TREP02.get(c);
            }
        }

        TREP02.clear();

        if (TREP22.size() > 0){
            MfileData.TREP22 = TREP22.toArray(new TREP22data[0]);
        }
        if (TREP32.size() > 0){
            MfileData.TREP32 = TREP32.toArray(new TREP32data[0]);
        }

        pos[0] = Pos;
        myLog("ready 2. part");

        // Each step of the chain needs the key recovered by the one before, so a failure records
        // one error and skips every later check.
        if (MfileData.TREP01 != null){

            if (AttemptVerification(ECPK.PublicKey, MfileData.TREP01.MemberStateCertificate) != 0){
                MfileData.TREP01.AddError((byte)Errors.ERROR_MEMBERSTATE_CERTIFICATE_WRONG.ordinal(), MfileData.TREP01.FilePosBeginData);

            } else if ( AttemptVerification(MfileData.TREP01.MemberStateCertificate.DecryptedCertificate.PublicKey, MfileData.TREP01.VUCertificate) != 0){
                MfileData.TREP01.AddError((byte)Errors.ERROR_VU_CERTIFICATE_WRONG.ordinal(), MfileData.TREP01.FilePosBeginData);

            } else {

                if (MfileData.TREP01 != null){
                    myLog("MfileData.TREP01 part");

                    // Signed range of the overview: after the 2-byte header and the two 194-byte
                    // certificates, up to the signature. Example: a block starting at 100 is
                    // signed from 100 + 388 + 2 = 490.
                    if (CheckTrepSignature(FileData, (MfileData.TREP01.FilePosBeginData + (byteToUnsignedInt(CERTIFICATE_SIZE) * 2) + 2), ((MfileData.TREP01.FilePosEndData - MfileData.TREP01.FilePosBeginData) - (byteToUnsignedInt(CERTIFICATE_SIZE) * 2) - 2), MfileData.TREP01.FilePosBeginSignature, MfileData.TREP01.VUCertificate.DecryptedCertificate.PublicKey) != 0){
                       MfileData.TREP01.AddError((byte)Errors.ERROR_SIGNATURE_INVALID.ordinal(), MfileData.TREP01.FilePosBeginData);
                    }
                }

                if (MfileData.TREP03 != null){
                    myLog("MfileData.TREP03 part");

                    // Other blocks are signed from just after their 2-byte header up to their
                    // signature.
                    if (CheckTrepSignature(FileData, (MfileData.TREP03.FilePosBeginData + 2), ((MfileData.TREP03.FilePosEndData - MfileData.TREP03.FilePosBeginData) - 2), MfileData.TREP03.FilePosBeginSignature, MfileData.TREP01.VUCertificate.DecryptedCertificate.PublicKey) != 0){
                        MfileData.TREP03.AddError((byte)Errors.ERROR_SIGNATURE_INVALID.ordinal(), MfileData.TREP03.FilePosBeginData);
                    }
                }

                if (MfileData.TREP04 != null){
                    myLog("MfileData.TREP04 part");

                    if (CheckTrepSignature(FileData, (MfileData.TREP04.FilePosBeginData + 2), ((MfileData.TREP04.FilePosEndData - MfileData.TREP04.FilePosBeginData) - 2), MfileData.TREP04.FilePosBeginSignature, MfileData.TREP01.VUCertificate.DecryptedCertificate.PublicKey) != 0){
                        MfileData.TREP04.AddError((byte)Errors.ERROR_SIGNATURE_INVALID.ordinal(), MfileData.TREP04.FilePosBeginData);
                    }
                }

                if (MfileData.TREP05 != null){
                    myLog("MfileData.TREP05 part");

                    if (CheckTrepSignature(FileData, (MfileData.TREP05.FilePosBeginData + 2), ((MfileData.TREP05.FilePosEndData - MfileData.TREP05.FilePosBeginData) - 2), MfileData.TREP05.FilePosBeginSignature, MfileData.TREP01.VUCertificate.DecryptedCertificate.PublicKey) != 0){
                        MfileData.TREP05.AddError((byte)Errors.ERROR_SIGNATURE_INVALID.ordinal(), MfileData.TREP05.FilePosBeginData);
                    }
                }

                if (MfileData.TREP02 != null){
                    myLog("MfileData.TREP02 part");

                    for(c=0; c < MfileData.TREP02.length; c++){

                        TREP02data TREP02data = MfileData.TREP02[c];

                        // A day cut short by a bad count has no signature position, so it is
                        // marked invalid without a check.
                        if (TREP02data.false_trep == false){
                            if (CheckTrepSignature(FileData, (TREP02data.FilePosBeginData + 2), ((TREP02data.FilePosEndData - TREP02data.FilePosBeginData) - 2), TREP02data.FilePosBeginSignature, MfileData.TREP01.VUCertificate.DecryptedCertificate.PublicKey) != 0){
                                myLoge("digital signature mistake");
                                TREP02data.AddError((byte)Errors.ERROR_SIGNATURE_INVALID.ordinal(), TREP02data.FilePosBeginData);
                            }
                        } else {

                            TREP02data.AddError((byte)Errors.ERROR_SIGNATURE_INVALID.ordinal(), TREP02data.FilePosBeginData);
                        }
                    }
                }
            }
        } else if ((MfileData.TREP21 == null) && (MfileData.TREP31 == null)) {
            // A missing overview is only an error when neither a TREP 21 nor a TREP 31 overview
            // was read.
            MfileData.AddError((byte)Errors.ERROR_MISSING_TREP01.ordinal(), -1);
        }

        myLog("ready 1000. part");
        return ready;
    }

    /**
     * Scans from Pos for a 0x76 byte whose next byte has no bits outside 0x27 set, and returns the
     * index of that 0x76. Such next bytes are 0x00 to 0x07 and 0x20 to 0x27, so 0x02 and 0x23
     * match while 0x31 does not (0x31 & ~0x27 = 0x10). With no match the scan returns the last
     * index, or Pos when Pos is already beyond it.
     */
    private int Get_Next_7600_block(final byte[] FileData, int Pos)
    {
        int c = Pos;
        Boolean res = false;

        while ((c < (FileData.length - 1)) && (res == false))
        {
            if ((FileData[c] == 0x76) && (byte)(FileData[(c + 1)] & (byte)~(byte)0x27) == 0)
            {
                res = true;
                // Stepped back so the c++ below leaves c on the 0x76 itself.
                c--;
            }

            c++;
        }

        Pos = c;

        return Pos;
    }

    /**
     * Checks Size bytes at Pos against the 128-byte signature at SignaturePos. Returns 0 when it
     * verifies, 1 when it does not, and -1 when copying the data or signature throws, for example
     * for offsets outside the data.
     */
    private int CheckTrepSignature(final byte[] FileData, int Pos, int Size, int SignaturePos, PublicKey PublicKey)
    {
        int res = 1;

        try
        {
            Signature signature = new Signature();

            byte[] orig = new byte[Size];
            System.arraycopy(FileData, Pos, orig, 0, Size);

            System.arraycopy(FileData, SignaturePos, signature.signature, 0, byteToUnsignedInt(SIGNATURE_SIZE));

            if (checkSignature(PublicKey, orig, signature) != 0){
                res = 1;
            } else {
                res = 0;
            }

        } catch(Exception ex) {

            res = -1;
            CAccessories.myLogError(this.group, "CheckTrepSignature Exception = " + ex.getMessage());
        }

        return res;
    }

    /**
     * Reads the overview after its header: two certificates (388), VIN (17), registration (15),
     * current time and downloadable period (12), slot status (1), download activity (4 + 18 + 36),
     * company locks and controls behind one-byte counts, then the signature. FilePosBeginData is
     * set 2 back to include the header.
     */
    private TREP01data ProcessTREP01(final byte[] FileData, int[] pos)
    {
        TREP01data TREP01data = new TREP01data();

        TREP01data.FilePosBeginData = pos[0] - 2;

        ReadCertificate(FileData, pos, TREP01data.MemberStateCertificate);
        ReadCertificate(FileData, pos, TREP01data.VUCertificate);

        TREP01data.VehicleIdentificationNumber = ReadString(FileData, pos, 17);

        ReadVehicleRegistrationIdentification(FileData, pos, TREP01data.VehicleRegistrationIdentification);

        ReadUnixTimestamp(FileData, pos);
        TREP01data.CurrentCalendar = this.ReadUnixTimestampCalendar;

        ReadUnixTimestamp(FileData, pos);
        TREP01data.VuDownloadablePeriod.minDownloadableTime = this.ReadUnixTimestampCalendar;

        ReadUnixTimestamp(FileData, pos);
        TREP01data.VuDownloadablePeriod.maxDownloadableTime = this.ReadUnixTimestampCalendar;

        TREP01data.CardSlotStatus = (byte)ReadInt(FileData, pos, 1);

        ReadUnixTimestamp(FileData, pos);
        TREP01data.VuDownloadActivityData.downloadingTime = this.ReadUnixTimestampCalendar;
        ReadFullCardNumber(FileData, pos, TREP01data.VuDownloadActivityData.fullCardNumber, false);
        ReadRealName(FileData, pos, TREP01data.VuDownloadActivityData.companyOrWorkshopName);

        TREP01data.VuCompanyLocksData.noOfLocks = (byte)ReadInt(FileData, pos, 1);
        if (TREP01data.VuCompanyLocksData.noOfLocks > 0)
        {
            TREP01data.VuCompanyLocksData.VuCompanyLocksRecords = new VuCompanyLocksRecord[TREP01data.VuCompanyLocksData.noOfLocks];

            for(int i=0; i != TREP01data.VuCompanyLocksData.noOfLocks; i++)
            {
                TREP01data.VuCompanyLocksData.VuCompanyLocksRecords[i] = new VuCompanyLocksRecord ();
                ReadVuCompanyLockRecord(FileData, pos, TREP01data.VuCompanyLocksData.VuCompanyLocksRecords[i]);
            }
        } else {
            TREP01data.VuCompanyLocksData.VuCompanyLocksRecords = null;
        }

        TREP01data.VuControlActivityData.noOfControls = (byte)ReadInt(FileData, pos, 1);
        if (TREP01data.VuControlActivityData.noOfControls > 0)
        {
            TREP01data.VuControlActivityData.VuControlActivityRecords = new VuControlActivityRecord[TREP01data.VuControlActivityData.noOfControls];

            for(int i=0; i != TREP01data.VuControlActivityData.noOfControls; i++)
            {
                TREP01data.VuControlActivityData.VuControlActivityRecords[i] = new VuControlActivityRecord();
                ReadVuControlActivityData(FileData, pos, TREP01data.VuControlActivityData.VuControlActivityRecords[i]);
            }
        } else {
            TREP01data.VuControlActivityData.VuControlActivityRecords = null;
        }

        // The data ends where the signature starts.
        TREP01data.FilePosEndData = pos[0];
        TREP01data.FilePosBeginSignature = pos[0];

        ReadSignature(FileData, pos, TREP01data.Signature);

        TREP01data.FilePosEndSignature = pos[0];

        return TREP01data;
    }

    /**
     * Reads one day after its header: day time (4), midnight odometer (3), card insertions,
     * activity words, places and specific conditions, each behind its own count, then the
     * signature. Three counts are checked; a failing one sets false_trep and returns at once,
     * without signature positions.
     */
    private TREP02data ProcessTREP02(final byte[] FileData, int[] pos)
    {
        TREP02data TREP02 = new TREP02data();

        TREP02.FilePosBeginData = pos[0] - 2;

        ReadUnixTimestamp(FileData, pos);
        TREP02.TimeReal = this.ReadUnixTimestampCalendar;

        TREP02.BaseDate = date(TREP02.TimeReal);

        TREP02.OdometerValueMidnight = ReadInt(FileData, pos, 3);

        TREP02.VuCardIWData.noOfVuCardIWRecords = ReadInt(FileData, pos, 2);
        // A count larger than the remaining bytes cannot be real, since each record takes 129
        // bytes.
        if (TREP02.VuCardIWData.noOfVuCardIWRecords > (FileData.length - pos[0]))
        {
            TREP02.false_trep = true;

            return TREP02;
        }
        if (TREP02.VuCardIWData.noOfVuCardIWRecords > 0)
        {
            TREP02.VuCardIWData.VuCardIWRecords = new VuCardIWRecord[TREP02.VuCardIWData.noOfVuCardIWRecords];

            for(int i=0; i != TREP02.VuCardIWData.noOfVuCardIWRecords; i++)
            {
                TREP02.VuCardIWData.VuCardIWRecords[i] = new VuCardIWRecord();
                ReadVuCardIWRecord(FileData, pos, TREP02.VuCardIWData.VuCardIWRecords[i]);
            }
        }

        TREP02.VuActivityDailyData.noOfActivityChanges = ReadInt(FileData, pos, 2);

        if (TREP02.VuActivityDailyData.noOfActivityChanges > 0)
        {
            // More than 1440 (24 × 60) changes in one day is treated as damaged data.
            if (TREP02.VuActivityDailyData.noOfActivityChanges > 1440)
            {
                TREP02.false_trep = true;

                return TREP02;
            }
            else
            {
                TREP02.VuActivityDailyData.ActivityChangeInfos = new ActivityChangeInfo[TREP02.VuActivityDailyData.noOfActivityChanges];

                for(int i=0; i != TREP02.VuActivityDailyData.noOfActivityChanges; i++)
                {
                    TREP02.VuActivityDailyData.ActivityChangeInfos[i] = new ActivityChangeInfo ();

                    // Same bit split as in ReadDriverActivity.
                    TREP02.VuActivityDailyData.ActivityChangeInfos[i].Value = ReadInt(FileData, pos, 2);

                    TREP02.VuActivityDailyData.ActivityChangeInfos[i].t = (short)(TREP02.VuActivityDailyData.ActivityChangeInfos[i].Value & 2047);
                    TREP02.VuActivityDailyData.ActivityChangeInfos[i].a = (byte)((TREP02.VuActivityDailyData.ActivityChangeInfos[i].Value >> 11) & 3);
                    TREP02.VuActivityDailyData.ActivityChangeInfos[i].p = (byte)((TREP02.VuActivityDailyData.ActivityChangeInfos[i].Value >> 13) & 1);
                    TREP02.VuActivityDailyData.ActivityChangeInfos[i].c = (byte)((TREP02.VuActivityDailyData.ActivityChangeInfos[i].Value >> 14) & 1);
                    TREP02.VuActivityDailyData.ActivityChangeInfos[i].s = (byte)((TREP02.VuActivityDailyData.ActivityChangeInfos[i].Value >> 15) & 1);

                    TREP02.VuActivityDailyData.ActivityChangeInfos[i].CalculatedTime = DatesAddSec(TREP02.BaseDate, TREP02.VuActivityDailyData.ActivityChangeInfos[i].t * CAccessories.OneMinute);
                }
            }
        }

        // The place count is a single byte.
        TREP02.VuPlaceDailyWorkPeriodData.noOfPlaceRecords = (byte)ReadInt(FileData, pos, 1);
        if (TREP02.VuPlaceDailyWorkPeriodData.noOfPlaceRecords > 0)
        {
            TREP02.VuPlaceDailyWorkPeriodData.VuPlaceDailyWorkPeriodRecords = new VuPlaceDailyWorkPeriodRecord[TREP02.VuPlaceDailyWorkPeriodData.noOfPlaceRecords];

            for (int i = 0; i != TREP02.VuPlaceDailyWorkPeriodData.noOfPlaceRecords; i++)
            {
                TREP02.VuPlaceDailyWorkPeriodData.VuPlaceDailyWorkPeriodRecords[i] = new VuPlaceDailyWorkPeriodRecord();
                ReadVuPlaceDailyWorkPeriodRecord(FileData, pos, TREP02.VuPlaceDailyWorkPeriodData.VuPlaceDailyWorkPeriodRecords[i]);
            }
        }

        TREP02.VuSpecificConditionData.noOfSpecificConditionData = ReadInt(FileData, pos, 2);
        // Same plausibility check as for card insertions: each record takes 5 bytes.
        if (TREP02.VuSpecificConditionData.noOfSpecificConditionData > (FileData.length - pos[0]))
        {
            TREP02.false_trep = true;

            return TREP02;
        }
        if (TREP02.VuSpecificConditionData.noOfSpecificConditionData > 0)
        {
            TREP02.VuSpecificConditionData.SpecificConditionRecords = new SpecificConditionRecord[TREP02.VuSpecificConditionData.noOfSpecificConditionData];

            for(int i=0; i != TREP02.VuSpecificConditionData.noOfSpecificConditionData; i++)
            {
                TREP02.VuSpecificConditionData.SpecificConditionRecords[i] = new SpecificConditionRecord();
                ReadVuSpecificConditionData(FileData, pos, TREP02.VuSpecificConditionData.SpecificConditionRecords[i]);
            }
        }

        TREP02.FilePosEndData = pos[0];
        TREP02.FilePosBeginSignature = pos[0];

        ReadSignature(FileData, pos, TREP02.Signature);

        TREP02.FilePosEndSignature = pos[0];

        return TREP02;
    }

    /**
     * Reads the events and faults block: faults (82 bytes each), events (83), over-speeding events
     * (31) and time adjustments (98), each behind a one-byte count; the 9-byte over-speeding
     * control data sits between events and over-speeding events.
     */
    private TREP03data ProcessTREP03(final byte[] FileData, int[] pos)
    {
        TREP03data TREP03 = new TREP03data();

        TREP03.FilePosBeginData = pos[0] - 2;

        TREP03.VuFaultData.noOfFaults = (byte)ReadInt(FileData, pos, 1);
        if (TREP03.VuFaultData.noOfFaults > 0)
        {
            TREP03.VuFaultData.VuFaultRecords = new VuFaultRecord[TREP03.VuFaultData.noOfFaults];

            for(int i=0; i != TREP03.VuFaultData.noOfFaults; i++)
            {
                TREP03.VuFaultData.VuFaultRecords[i] = new VuFaultRecord();
                ReadVuFaultRecord(FileData, pos, TREP03.VuFaultData.VuFaultRecords[i]);
            }
        }

        TREP03.VuEventData.noOfVuEvents = (byte)ReadInt(FileData, pos, 1);
        if (TREP03.VuEventData.noOfVuEvents > 0)
        {
            TREP03.VuEventData.VuEventRecords = new VuEventRecord[TREP03.VuEventData.noOfVuEvents];

            for(int i=0; i != TREP03.VuEventData.noOfVuEvents; i++){
                TREP03.VuEventData.VuEventRecords[i] = new VuEventRecord();
                ReadVuEventRecord(FileData, pos, TREP03.VuEventData.VuEventRecords[i]);
            }
        }

        ReadVuOverSpeedingControlData(FileData, pos, TREP03.VuOverSpeedingControlData);

        TREP03.VuOverSpeedingEventData.noOfVuOverSpeedingEvents = (byte)ReadInt(FileData, pos, 1);

        if (TREP03.VuOverSpeedingEventData.noOfVuOverSpeedingEvents > 0)
        {
            TREP03.VuOverSpeedingEventData.VuOverSpeedingEventRecords = new VuOverSpeedingEventRecord[TREP03.VuOverSpeedingEventData.noOfVuOverSpeedingEvents];

            for(int i=0; i != TREP03.VuOverSpeedingEventData.noOfVuOverSpeedingEvents; i++)
            {
                TREP03.VuOverSpeedingEventData.VuOverSpeedingEventRecords[i] = new VuOverSpeedingEventRecord ();
                ReadVuOverSpeedingEventData(FileData, pos, TREP03.VuOverSpeedingEventData.VuOverSpeedingEventRecords[i]);
            }
        }

        TREP03.VuTimeAdjustmentData.noOfVuTimeAdjustmentRecords = (byte)ReadInt(FileData, pos, 1);
        if (TREP03.VuTimeAdjustmentData.noOfVuTimeAdjustmentRecords > 0)
        {
            TREP03.VuTimeAdjustmentData.VuTimeAdjustmentRecords = new VuTimeAdjustmentRecord[TREP03.VuTimeAdjustmentData.noOfVuTimeAdjustmentRecords];

            for(int i=0; i != TREP03.VuTimeAdjustmentData.noOfVuTimeAdjustmentRecords; i++)
            {
                TREP03.VuTimeAdjustmentData.VuTimeAdjustmentRecords[i] = new VuTimeAdjustmentRecord();
                ReadVuTimeAdjustmentRecord(FileData, pos, TREP03.VuTimeAdjustmentData.VuTimeAdjustmentRecords[i]);
            }
        }

        TREP03.FilePosEndData = pos[0];
        TREP03.FilePosBeginSignature = pos[0];

        ReadSignature(FileData, pos, TREP03.Signature);

        TREP03.FilePosEndSignature = pos[0];

        return TREP03;
    }

    /**
     * Example: 10 speed blocks take 2 + 640 bytes before the signature.
     */
    private TREP04data ProcessTREP04(final byte[] FileData, int[] pos)
    {
        TREP04data TREP04 = new TREP04data();

        TREP04.FilePosBeginData = pos[0] - 2;

        TREP04.VuDetailedSpeedData.noOfSpeedBlocks = (short)ReadInt(FileData, pos, 2);
        if (TREP04.VuDetailedSpeedData.noOfSpeedBlocks > 0)
        {
            TREP04.VuDetailedSpeedData.VuDetailedSpeedBlocks = new VuDetailedSpeedBlock[TREP04.VuDetailedSpeedData.noOfSpeedBlocks];

            for (int i = 0; i != TREP04.VuDetailedSpeedData.noOfSpeedBlocks; i++)
            {
                TREP04.VuDetailedSpeedData.VuDetailedSpeedBlocks[i] = new VuDetailedSpeedBlock();
                ReadVuDetailedSpeedBlock(FileData, pos, TREP04.VuDetailedSpeedData.VuDetailedSpeedBlocks[i]);
            }
        }

        TREP04.FilePosEndData = pos[0];
        TREP04.FilePosBeginSignature = pos[0];

        ReadSignature(FileData, pos, TREP04.Signature);

        TREP04.FilePosEndSignature = pos[0];

        return TREP04;
    }

    /**
     * VU identification (116), sensor (20), a one-byte count of 167-byte calibration records, then
     * the signature.
     */
    private TREP05data ProcessTREP05(final byte[] FileData, int[] pos)
    {
        TREP05data TREP05 = new TREP05data();

        TREP05.FilePosBeginData = pos[0] - 2;

        ReadVuIdentification(FileData, pos, TREP05.VuIdentification);
        ReadSensorPaired(FileData, pos, TREP05.SensorPaired);

        TREP05.VuCalibrationData.noOfVuCalibrationRecords = (byte)ReadInt(FileData, pos, 1);
        if (TREP05.VuCalibrationData.noOfVuCalibrationRecords > 0)
        {
            TREP05.VuCalibrationData.VuCalibrationRecords = new VuCalibrationRecord[TREP05.VuCalibrationData.noOfVuCalibrationRecords];

            for(int i=0; i != TREP05.VuCalibrationData.noOfVuCalibrationRecords; i++)
            {
                TREP05.VuCalibrationData.VuCalibrationRecords[i] = new VuCalibrationRecord();
                ReadVuCalibrationRecord(FileData, pos, TREP05.VuCalibrationData.VuCalibrationRecords[i]);
            }
        }

        TREP05.FilePosEndData = pos[0];
        TREP05.FilePosBeginSignature = pos[0];

        ReadSignature(FileData, pos, TREP05.Signature);

        TREP05.FilePosEndSignature = pos[0];

        return TREP05;
    }

    /**
     * Splits the key file and stores the resulting key in dddfileDatas[0].ECPK on every path.
     * Returns 0 on success, 1 for missing or empty data, and 2 when the length is not 144; on
     * failure the PublicKey arrays keep their constructor contents.
     */
    private int ReadECPKfile(DDDfileData[] dddfileDatas, final byte[] ECPKfile)
    {
        int res = 0;

        RsaPublicKey ECPK = new RsaPublicKey();

        if (ECPKfile == null)
        {
            res = 1;
        }
        else if (ECPKfile.length == 0)
        {
            res = 1;
        }
        else
        {
            ECPK.OrigRSAKey = Arrays.copyOf(ECPKfile, ECPKfile.length);

            if (ECPK.OrigRSAKey.length != 144)
            {
                res = 2;
            }
            else
            {
                ECPK.HolderReference = Arrays.copyOfRange(ECPK.OrigRSAKey, 0, 8);

                ECPK.PublicKey.PublicKeyModulus = Arrays.copyOfRange(ECPK.OrigRSAKey, 8, 136);
                ECPK.PublicKey.PublicKeyExponent = Arrays.copyOfRange(ECPK.OrigRSAKey, 136, 144);
            }
        }

        dddfileDatas[0].ECPK = ECPK;

        return res;
    }

    /**
     * Raw RSA public operation: orig raised to the exponent modulo the modulus, all three taken as
     * unsigned big-endian numbers. The extra leading zero byte leaves the values unchanged, since
     * BigInteger is built with signum 1.
     */
    private BigInteger perform(PublicKey pub, byte[] orig) {

        byte[] modCA = new byte[pub.PublicKeyModulus.length + 1];
        System.arraycopy(pub.PublicKeyModulus, 0, modCA, 1, pub.PublicKeyModulus.length);
        modCA[0] = (byte) 0;
        BigInteger modulusCA =
                new BigInteger(1, modCA);

        byte[] expMCA = new byte[pub.PublicKeyExponent.length + 1];
        System.arraycopy(pub.PublicKeyExponent, 0, expMCA, 1, pub.PublicKeyExponent.length);
        expMCA[0] = (byte) 0;
        BigInteger expCA =
                new BigInteger(1, expMCA);

        byte[] origBiArray = new byte[orig.length + 1];
        System.arraycopy(orig, 0, origBiArray, 1, orig.length);
        origBiArray[0] = (byte) 0;
        BigInteger origBiNumber = new BigInteger(1, origBiArray);

        return origBiNumber.modPow(expCA, modulusCA);
    }

    /**
     * SHA-1 of data, 20 bytes. If the algorithm were unavailable it returns the 40-byte initial
     * array, which can never equal a 20-byte hash.
     */
    private byte[] sha1(byte[] data){
        MessageDigest md;
        byte[] cc = new byte[40];

        try {
            md = MessageDigest.getInstance("SHA-1");
            md.update(data);
            cc = md.digest();
        } catch (NoSuchAlgorithmException e) {
            CAccessories.myLogError(this.group, "sha1 Exception = " + e.getLocalizedMessage());
        }

        return cc;
    }

    /**
     * Returns a reversed copy, or null for null or empty input.
     */
    private byte[] ArrayReverse(final byte[] Arr){
        if (Arr==null) return null;
        if (Arr.length==0) return null;

        byte[] ArrRChar = new byte[Arr.length];

        int i = Arr.length -1;
        int r = 0;
        int doLength = -1;

        while (i > doLength){

            ArrRChar[r] = Arr[i];
            r++;
            i--;
        }

        return ArrRChar;
    }

    /**
     * Recovers the certificate's 128-byte signature with the given key and checks it. Returns 1
     * when the recovered block does not start with 0x6a and end with 0xbc at index 127, 2 when the
     * SHA-1 of the 106 content bytes plus the 58-byte remainder differs from the 20 bytes at 107
     * to 126, and 0 on success, after filling DecryptedCertificate.
     */
    private int AttemptVerification(PublicKey PublicKey, Certificate Certificate)
    {
        int res=0;

        byte[] decryptedMessage;

        // toByteArray returns the minimal two's-complement form, so a 128-byte value starting with
        // 0x6a comes back as exactly 128 bytes with 0x6a at index 0.
        decryptedMessage = perform(PublicKey, Certificate.Signature).toByteArray();

        if ((decryptedMessage[0] != 0x6a) || (decryptedMessage[127] != (byte)0xbc))
        {
            res = 1;
        }
        else
        {
            byte[] MessagePart2 = new byte[106];
            System.arraycopy(decryptedMessage, 1, MessagePart2, 0, 106);

            byte[] Hash = new byte[20];
            System.arraycopy(decryptedMessage, 107, Hash, 0, 20);

            // 164 = 106 recovered bytes + 58 remainder bytes.
            byte[] OrigBinaryPart2 = new byte[164];

            System.arraycopy(MessagePart2, 0, OrigBinaryPart2, 0, MessagePart2.length);

            System.arraycopy(Certificate.PublicKeyRemainder, 0, OrigBinaryPart2, 106, Certificate.PublicKeyRemainder.length);

            byte[] cc = sha1(OrigBinaryPart2);

            if (!Arrays.equals(cc, Hash))
            {
                res = 2;
            }
            else
            {
                // Split of the 164 bytes: profile at 0 (1), authority reference at 1 (8), holder
                // authorisation at 9 (7), end of validity at 16 (4), holder reference at 20 (8),
                // modulus at 28 (128) and exponent at 156 (8); 1 + 8 + 7 + 4 + 8 + 128 + 8 = 164.
                System.arraycopy(OrigBinaryPart2, 0, Certificate.DecryptedCertificate.ProfileIdentifier, 0, 1);

                System.arraycopy(OrigBinaryPart2, 1, Certificate.DecryptedCertificate.AuthorityReference, 0, 8);

                System.arraycopy(OrigBinaryPart2, 8+1, Certificate.DecryptedCertificate.HolderAuthorisation, 0, 7);

                System.arraycopy(OrigBinaryPart2, 8+7+1, Certificate.DecryptedCertificate.EndOfValidity, 0, 4);

                System.arraycopy(OrigBinaryPart2, 8+8+4, Certificate.DecryptedCertificate.HolderReference, 0, 8);

                System.arraycopy(OrigBinaryPart2, 8+8+8+4, Certificate.DecryptedCertificate.PublicKey.PublicKeyModulus, 0, 128);

                System.arraycopy(OrigBinaryPart2, 8+8+8+128+4, Certificate.DecryptedCertificate.PublicKey.PublicKeyExponent, 0, 8);

                Certificate.DecryptedCertificate.isVerified = true;
            }
        }

        return res;
    }

    /**
     * Recovers the 128-byte signature block with the key and compares it with the data. Returns 0
     * when the 20 bytes at 107 equal SHA-1(orig), the 15 bytes at 0x5c (92) equal der and bytes 1
     * to 0x5a (90) are all 0xFF; 1 when the hash differs, 2 when the der sequence differs, and 3
     * for a padding byte other than 0xFF or any exception.
     */
    private int checkSignature(PublicKey PublicKey, byte[] orig, Signature Signature)
    {
        int res = 3;

        byte[] decryptedMessage;

        try
        {
            decryptedMessage = perform(PublicKey, Signature.signature).toByteArray();

            byte[] Hash = new byte[20];
            System.arraycopy(decryptedMessage, 107, Hash, 0, 0x14);

            byte[] your_message_hash = sha1(orig);

            int i = 0;

            if (Arrays.equals(your_message_hash, Hash))
            {
                byte[] derTest = new byte[0x0f];
                System.arraycopy(decryptedMessage, 0x5c, derTest, 0, 0x0f);

                if (Arrays.equals(der, derTest))
                {
                    i = 1;
                    res = 0;
                    // Checks indexes 1 to 90 and stops at the first byte that is not 0xFF.
                    while (i < 0x5b)
                    {
                        if (decryptedMessage[i] != (byte)0xff)
                        {
                            res = 3;
                            i = 0x5b;
                        }

                        i++;
                    }
                }
                else
                {
                    res = 2;
                }
            }
            else
            {
                res = 1;
            }
        }
        catch (Exception ex)
        {
        }

        return res;
    }

    /**
     * Sets the hour, minute and second of the given calendar to 0 in place, then returns a new
     * calendar from ClearSec with the milliseconds gone. Example: 14:37:25.500 becomes
     * 00:00:00.000 of the same day in the calendar's zone. Callers pass a clone when the original
     * must keep its time.
     */
    private Calendar date(Calendar input){

        try{
            input.set(input.get(Calendar.YEAR), input.get(Calendar.MONTH), input.get(Calendar.DATE), 0, 0, 0);

            return ClearSec(input);

        } catch (Exception e){
            CAccessories.myLogError(this.group, "date Exception=" + e.getMessage());
        }

        return input;
    }

    /**
     * Returns a new calendar in the same zone truncated to the whole minute. Example:
     * 1,000,059,999 ms becomes 16,667 × 60,000 = 1,000,020,000 ms.
     */
    private Calendar ClearSec(final Calendar input){
        try{
            Calendar output = new GregorianCalendar(input.getTimeZone());

            long msec = (((input.getTimeInMillis()/(1000L*60L))*(1000L*60L)));

            output.setTimeInMillis(msec);
            return output;

        } catch (Exception e){
            CAccessories.myLogError(this.group, "ClearSec Exception=" + e.getMessage());
        }

        return input;
    }

    /**
     * Adds Seconds and truncates to the minute. Null gives null, and 0 seconds returns BaseDate
     * itself, not a copy, so a change at minute 0 shares the day's calendar object. Example:
     * midnight plus 90 s gives 00:01.
     */
    private Calendar DatesAddSec(final Calendar BaseDate, int Seconds)
    {
        if (BaseDate == null) return null;
        if (Seconds == 0) return BaseDate;

        Calendar baseDateClear = ClearSec((Calendar)BaseDate.clone());

        Calendar res = new GregorianCalendar(baseDateClear.getTimeZone());
        res.setTimeInMillis(baseDateClear.getTimeInMillis() + (1000L * Seconds));

        return ClearSec(res);
    }

    /**
     * 0x00 << 8 is 0, so the result is b & 0xff: (byte)0x80 gives 128.
     */
    private int byteToUnsignedInt (byte b) {

        return 0x00 << 8 | b & 0xff;
    }

    /**
     * Parses a date string in UTC. Dots become dashes, and a date before 19700101 goes to
     * CalendarBefore1970. Otherwise "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" and "yyyyMMdd" are tried
     * in turn; BCDTODate's "19850621" fails the first two and parses with the third. Null when
     * none parses.
     */
    private Calendar StringToUTCCalendar(String text)
    {
        text = text.replace(".", "-");

        SimpleDateFormat format;

        if (StringBefore(text, "19700101") == true)
        {
            return CalendarBefore1970(text);
        }
        else
        {
            myLog(text);

            long calcTime = 0;

            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));

            try{
                java.util.Date date = format.parse(text);

                calcTime = date.getTime();
                calendar.setTimeInMillis(calcTime);

                return calendar;

            } catch (ParseException ex) {
            }

            format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            try{
                java.util.Date date = format.parse(text);

                calcTime = date.getTime();
                calendar.setTimeInMillis(calcTime);

                return calendar;

            } catch (ParseException ex) {
            }

            format = new SimpleDateFormat("yyyyMMdd");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            try{
                java.util.Date date = format.parse(text);
                calcTime = date.getTime();
                calendar.setTimeInMillis(calcTime);
                return calendar;

            } catch (ParseException ex) {
                CAccessories.myLogError(this.group, "Error date=" + text + " Exception=" + ex.getLocalizedMessage());
            }

            myLog("StringToDate return null");
            return null;
        }
    }


    /**
     * Builds a UTC calendar from an 8-character yyyyMMdd string after removing dashes, colons and
     * spaces, with the time fields cleared. Example: "19650312" gives 12 March 1965 (month index
     * 2). Any other length, or a non-number, gives null.
     */
    private Calendar CalendarBefore1970(String date){

        date = date.replace("-", "");
        date = date.replace(":", "");
        date = date.replace(" ", "");

        Calendar OutputDate = new GregorianCalendar(TimeZone.getTimeZone("UTC"));

        try{
            if (date.length() == 8){
                int YearInt = new Integer(date.substring(0,4));
                int MonthInt = new Integer(date.substring(4,6))-1;
                int DayInt = new Integer(date.substring(6,8));

                OutputDate.clear();
                OutputDate.set(YearInt, MonthInt, DayInt);
                return OutputDate;
            }
        } catch (NumberFormatException ex){
            CAccessories.myLogError(this.group, "CalendarBefore1970 Exception = " + ex.getLocalizedMessage());
            return null;
        }

        return null;
    }

    /**
     * Compares the two strings byte by byte after removing dashes, colons and spaces, and returns
     * true when orig sorts first at the first difference. Example: "19650312" against "19700101"
     * differs at index 2, '6' < '7', so true; "19700101" itself gives false, as does a longer orig
     * that matches all of before.
     */
    private Boolean StringBefore(String orig, final String before){

        orig = orig.replace("-", "");
        orig = orig.replace(":", "");
        orig = orig.replace(" ", "");

        if (orig=="") return true;
        if (before=="") return true;

        byte[] origC = orig.getBytes();
        byte[] beforeC = before.getBytes();

        for(int i=0; i < orig.length(); i++){

            if (i >= before.length()) return false;

            if (origC[i] < beforeC[i]) return true;

            if (origC[i] > beforeC[i]) return false;
        }

        return false;
    }

    ////////////////////////second generation////////////

    /**
     * Orders days by date; a day without a date comes first.
     */
    private static int CompareBaseDates(final Calendar first, final Calendar second){
        if (first == null) return (second == null) ? 0 : -1;
        if (second == null) return 1;
        // Calendar.compareTo compares the instants, whatever the zones.
        return first.compareTo(second);
    }

    /**
     * The second-generation application of a card (DF Tachograph_G2). Files whose layout did not
     * change use the first-generation classes.
     */
    public class DT_Tachograph_G2{
        /**
         * Only items read by ProcessCfileItemG2 fill these; holders of absent items keep their
         * constructor values.
         */
        public EF_Application_Identification EF_Application_Identification;
        public EF_Identification EF_Identification;
        public EF_Card_Download EF_Card_Download;
        public EF_Driving_Licence_Info EF_Driving_Licence_Info;
        public EF_Driver_Activity_Data EF_Driver_Activity_Data;
        public EF_Vehicle_Used EF_Vehicle_Used;
        public EF_Places EF_Places;
        public EF_Current_Usage EF_Current_Usage;
        public EF_Control_Activity_Data EF_Control_Activity_Data;
        public EF_Specific_Conditions EF_Specific_Conditions;
        public EF_GNSS_Places EF_GNSS_Places;

        public DT_Tachograph_G2() {
            EF_Application_Identification = new EF_Application_Identification();
            EF_Identification = new EF_Identification();
            EF_Card_Download = new EF_Card_Download();
            EF_Driving_Licence_Info = new EF_Driving_Licence_Info();
            EF_Driver_Activity_Data = new EF_Driver_Activity_Data();
            EF_Vehicle_Used = new EF_Vehicle_Used();
            EF_Places = new EF_Places();
            EF_Current_Usage = new EF_Current_Usage();
            EF_Control_Activity_Data = new EF_Control_Activity_Data();
            EF_Specific_Conditions = new EF_Specific_Conditions();
            EF_GNSS_Places = new EF_GNSS_Places();
        }
    }

    /**
     * Position in the tachograph's format: degrees and minutes times ten (±DDMM.M x 10),
     * signed.
     */
    public class GeoCoordinates{
        public int latitude;
        public int longitude;
    }

    /**
     * 11 bytes on the wire: time (4), accuracy (1) and two 3-byte signed coordinates.
     */
    public class GNSSPlaceRecord{
        public Calendar timeStamp;
        public byte gnssAccuracy;
        public GeoCoordinates geoCoordinates;

        public GNSSPlaceRecord(){
            timeStamp = null;
            geoCoordinates = new GeoCoordinates();
        }
    }

    /**
     * 18 bytes: time (4), position (11) and odometer (3), with an extra status byte before the
     * odometer when the record size is 19 or more.
     */
    public class GNSSAccumulatedDrivingRecord{
        public Calendar timeStamp;
        public GNSSPlaceRecord GNSSPlaceRecord;
        public int vehicleOdometerValue;

        public GNSSAccumulatedDrivingRecord(){
            timeStamp = null;
            GNSSPlaceRecord = new GNSSPlaceRecord();
        }
    }

    public class GNSSAccumulatedDriving{
        /**
         * Index of the newest record as stored; the records array is oldest first.
         */
        public int gnssADPointerNewestRecord;
        public GNSSAccumulatedDrivingRecord[] GNSSAccumulatedDrivingRecords;
    }

    /**
     * FilePosEndData is one past the item's data, DataPos + length.
     */
    public class EF_GNSS_Places{
        public GNSSAccumulatedDriving GNSSAccumulatedDriving;
        public int FilePosBeginData = -1;
        public int FilePosEndData;
    }

    /**
     * A driver's card insertion in a second-generation vehicle unit: as VuCardIWRecord, with the
     * card's generation in fullCardNumber and the generation of the previous vehicle unit.
     */
    public class VuCardIWRecord_Gen2 {

        public HolderName CardHolderName;
        public FullCardNumber fullCardNumber;
        public Calendar  cardExpiryDate;
        public Calendar  cardInsertionTime;
        public int vehicleOdometerValueAtInsertion;
        public byte cardSlotNumber;
        public Calendar  cardWithdrawalTime;
        public int vehicleOdometerValueAtWithdrawal;
        public PreviousVehicleInfo previousVehicleInfo;
        /**
         * Generation byte read between the previous withdrawal time and the manual input flag.
         */
        public int previousVuGeneration;
        public byte manualInputFlag;

        public VuCardIWRecord_Gen2(){
            CardHolderName = new HolderName();
            fullCardNumber = new FullCardNumber();
            cardExpiryDate = null;
            cardInsertionTime = null;
            cardWithdrawalTime = null;
            previousVehicleInfo = new PreviousVehicleInfo();
        }
    }

    /**
     * Each record array class below is created on the first record of its type and grows by one
     * entry per record read.
     */
    public class VehicleIdentificationNumberRecordArray{
        public ArrayList<String> vehicleIdentificationNumbers = new ArrayList<>();
    }

    public class VehicleRegistrationNumberRecordArray{
        public ArrayList<VehicleRegistrationNumber> VehicleRegistrationNumbers = new ArrayList<>();
    }

    public class VehicleRegistrationIdentificationRecordArray{
        public ArrayList<VehicleRegistrationIdentification> vehicleRegistrationIdentificationRecords = new ArrayList<>();
    }

    public class CurrentDateTimeRecordArray{
        public Calendar CurrentCalendar = null;
    }

    public class VuDownloadActivityDataRecordArray{
        public ArrayList<VuDownloadActivityData> VuDownloadActivityDatas = new ArrayList<>();
    }

    public class VuCardIWRecordArray{
        public ArrayList<VuCardIWRecord_Gen2> VuCardIWRecords = new ArrayList<>();
    }

    public class VuCalibrationRecordArray{
        public ArrayList<VuCalibrationRecord> VuCalibrationRecords = new ArrayList<>();
    }

    /**
     * One second-generation vehicle unit block (TREP 21-25 and 31-35). The block is a row of
     * record arrays (record type, record size, number of records, records) closed by the
     * signature record array. The record arrays read are kept below, each null when the block
     * has none; the others are passed over by their record size. The signature is kept but not
     * checked: the second-generation root key is not among the assets.
     */
    public class TREPG2data{
        public ArrayList Errors;
        public int FilePosBeginData;
        public int FilePosBeginSignature;
        public int FilePosEndData;
        public int FilePosEndSignature;

        /**
         * Bytes of the signature record array, of whatever total size it declares.
         */
        public byte[] Signature;

        /**
         * Set from a date-of-day record; BaseDate is its midnight, which TREP22 and TREP32 sort
         * by.
         */
        public java.util.Calendar TimeReal;
        public java.util.Calendar BaseDate;
        /**
         * From the odometer-at-midnight record; a later record of that type replaces the earlier
         * value.
         */
        public int OdometerValueMidnight;

        public VehicleIdentificationNumberRecordArray VehicleIdentificationNumberRecords;
        public VehicleRegistrationNumberRecordArray VehicleRegistrationNumberRecords;
        public VehicleRegistrationIdentificationRecordArray vehicleRegistrationIdentificationRecordArray;
        public CurrentDateTimeRecordArray CurrentCalendarRecords;
        public VuDownloadActivityDataRecordArray VuDownloadActivityDataRecords;
        public VuCardIWRecordArray VuCardIWRecordArray;
        public VuCalibrationRecordArray VuCalibrationRecordArray;

        public TREPG2data(){
            TimeReal = null;
            BaseDate = null;
        }

        public void AddError (byte ErrorCode, int FilePos){
            if (this.Errors==null){
                this.Errors = new java.util.ArrayList();
            }

            ErrorItem err = new ErrorItem();

            err.ErrorCode = ErrorCode;
            err.FilePos   = FilePos;

            this.Errors.add(err);
        }
    }

    /** Overview. */
    public class TREP21data extends TREPG2data{
    }

    /** Activities of one day. */
    public class TREP22data extends TREPG2data implements Comparable<TREP22data>{
        @Override
        public int compareTo(TREP22data other) {
            return CompareBaseDates(this.BaseDate, other.BaseDate);
        }
    }

    /** Events and faults. */
    public class TREP23data extends TREPG2data{
    }

    /** Detailed speed. */
    public class TREP24data extends TREPG2data{
    }

    /** Technical data. */
    public class TREP25data extends TREPG2data{
    }

    /** Overview, version 2. */
    public class TREP31data extends TREPG2data{
    }

    /** Activities of one day, version 2. */
    public class TREP32data extends TREPG2data implements Comparable<TREP32data>{
        @Override
        public int compareTo(TREP32data other) {
            return CompareBaseDates(this.BaseDate, other.BaseDate);
        }
    }

    /** Events and faults, version 2. */
    public class TREP33data extends TREPG2data{
    }

    /** Detailed speed, version 2. */
    public class TREP34data extends TREPG2data{
    }

    /** Technical data, version 2. */
    public class TREP35data extends TREPG2data{
    }

    /**
     * Record type bytes of the second-generation record arrays that ProcessTREPG2 and ReadRecordG2
     * act on; other types are passed over.
     */
    private static final int G2_RECORD_CURRENT_DATE_TIME = 0x03;
    private static final int G2_RECORD_ODOMETER_VALUE_MIDNIGHT = 0x05;
    private static final int G2_RECORD_DATE_OF_DAY_DOWNLOADED = 0x06;
    private static final int G2_RECORD_SIGNATURE = 0x08;
    private static final int G2_RECORD_VEHICLE_IDENTIFICATION_NUMBER = 0x0A;
    private static final int G2_RECORD_VEHICLE_REGISTRATION_NUMBER = 0x0B;
    private static final int G2_RECORD_VU_CALIBRATION = 0x0C;
    private static final int G2_RECORD_VU_CARD_IW = 0x0D;
    private static final int G2_RECORD_VU_DOWNLOAD_ACTIVITY_DATA = 0x14;
    private static final int G2_RECORD_VEHICLE_REGISTRATION_IDENTIFICATION = 0x24;

    /**
     * Reads the record arrays of one second-generation block from pos (just after SID and TREP)
     * up to and including its signature record array, and leaves pos after it. A record array
     * that runs past the end of the data, or a block without signature, sets an error and moves
     * pos to the end of the data.
     */
    private int ProcessTREPG2(final byte[] FileData, int[] pos, TREPG2data TREP)
    {
        TREP.FilePosBeginData = pos[0] - 2;

        // Each record array has a 5-byte header: type (1), record size (2), number of records (2).
        // Example: type 0x0A, size 17, count 1 spans 5 + 17 = 22 bytes.
        while ((pos[0] + 5) <= FileData.length)
        {
            int arrayPos = pos[0];
            int recordType = ReadInt(FileData, pos, 1);
            int recordSize = ReadInt(FileData, pos, 2);
            int noOfRecords = ReadInt(FileData, pos, 2);
            int begin = pos[0];
            // long keeps the product exact: 65,535 × 65,535 is above the int range.
            long arraySize = (long)recordSize * (long)noOfRecords;

            // A type of 0 or an array that runs past the data ends the block; pos is moved to the
            // end so ProcessMfile's loop stops.
            if ((recordType <= 0) || ((begin + arraySize) > FileData.length))
            {
                myLog("ProcessTREPG2 bad record array at " + arrayPos);
                TREP.AddError((byte)Errors.ERROR_BAD_ITEM_SIZE.ordinal(), arrayPos);
                pos[0] = FileData.length;
                return -1;
            }

            if (recordType == G2_RECORD_SIGNATURE)
            {
                // The signed data is everything from the block's first header byte up to the
                // signature array's header.
                TREP.FilePosEndData = arrayPos;
                TREP.FilePosBeginSignature = begin;
                TREP.Signature = Arrays.copyOfRange(FileData, begin, (int)(begin + arraySize));
                pos[0] = (int)(begin + arraySize);
                TREP.FilePosEndSignature = pos[0];
                return 0;
            }

            for (int i = 0; i < noOfRecords; i++)
            {
                // Each record is read from its own offset, so bytes beyond the fields read are
                // passed over: a 200-byte calibration record reads 167 and the next starts 200 on.
                int[] recordPos = {begin + (i * recordSize)};
                ReadRecordG2(FileData, recordPos, recordType, recordSize, TREP);
            }

            pos[0] = (int)(begin + arraySize);
        }

        TREP.AddError((byte)Errors.ERROR_MISSING_SIGNATURE.ordinal(), TREP.FilePosBeginData);
        pos[0] = FileData.length;
        return -1;
    }

    /**
     * Reads one record of the types kept in TREPG2data; a record shorter than its type needs is
     * passed over.
     */
    private void ReadRecordG2(final byte[] FileData, int[] pos, int recordType, int recordSize, TREPG2data TREP)
    {
        switch (recordType)
        {
            case G2_RECORD_CURRENT_DATE_TIME:
                // Each case requires the record to be at least as long as the fields it reads; a
                // shorter one is passed over.
                if (recordSize < 4) break;
                if (TREP.CurrentCalendarRecords == null) TREP.CurrentCalendarRecords = new CurrentDateTimeRecordArray();
                // A zero time does not replace an earlier current time, though the holder is still
                // created.
                if (ReadUnixTimestamp(FileData, pos) > 0)
                {
                    TREP.CurrentCalendarRecords.CurrentCalendar = this.ReadUnixTimestampCalendar;
                }
                break;
            case G2_RECORD_ODOMETER_VALUE_MIDNIGHT:
                if (recordSize < 3) break;
                TREP.OdometerValueMidnight = ReadInt(FileData, pos, 3);
                break;
            case G2_RECORD_DATE_OF_DAY_DOWNLOADED:
                if (recordSize < 4) break;
                ReadUnixTimestamp(FileData, pos);
                TREP.TimeReal = this.ReadUnixTimestampCalendar;
                // Cloned because date() changes its argument; TimeReal keeps the time as read.
                TREP.BaseDate = date((Calendar)TREP.TimeReal.clone());
                break;
            case G2_RECORD_VEHICLE_IDENTIFICATION_NUMBER:
                if (recordSize < 17) break;
                if (TREP.VehicleIdentificationNumberRecords == null) TREP.VehicleIdentificationNumberRecords = new VehicleIdentificationNumberRecordArray();
                TREP.VehicleIdentificationNumberRecords.vehicleIdentificationNumbers.add(ReadString(FileData, pos, 17));
                break;
            case G2_RECORD_VEHICLE_REGISTRATION_NUMBER:
                {
                    // 14 = code page byte + 13 characters.
                    if (recordSize < 14) break;
                    if (TREP.VehicleRegistrationNumberRecords == null) TREP.VehicleRegistrationNumberRecords = new VehicleRegistrationNumberRecordArray();
                    VehicleRegistrationNumber vehicleRegistrationNumber = new VehicleRegistrationNumber();
                    ReadVehicleRegistrationNumber(FileData, pos, vehicleRegistrationNumber);
                    TREP.VehicleRegistrationNumberRecords.VehicleRegistrationNumbers.add(vehicleRegistrationNumber);
                    break;
                }
            case G2_RECORD_VEHICLE_REGISTRATION_IDENTIFICATION:
                {
                    // 15 = nation byte + 14-byte registration number.
                    if (recordSize < 15) break;
                    if (TREP.vehicleRegistrationIdentificationRecordArray == null) TREP.vehicleRegistrationIdentificationRecordArray = new VehicleRegistrationIdentificationRecordArray();
                    VehicleRegistrationIdentification vehicleRegistrationIdentification = new VehicleRegistrationIdentification();
                    ReadVehicleRegistrationIdentification(FileData, pos, vehicleRegistrationIdentification);
                    TREP.vehicleRegistrationIdentificationRecordArray.vehicleRegistrationIdentificationRecords.add(vehicleRegistrationIdentification);
                    break;
                }
            case G2_RECORD_VU_CALIBRATION:
                {
                    // The first-generation fields come first; the seals and later fields follow.
                    if (recordSize < 167) break;
                    if (TREP.VuCalibrationRecordArray == null) TREP.VuCalibrationRecordArray = new VuCalibrationRecordArray();
                    VuCalibrationRecord vuCalibrationRecord = new VuCalibrationRecord();
                    ReadVuCalibrationRecord(FileData, pos, vuCalibrationRecord);
                    TREP.VuCalibrationRecordArray.VuCalibrationRecords.add(vuCalibrationRecord);
                    break;
                }
            case G2_RECORD_VU_CARD_IW:
                {
                    // 131 = the 129-byte first-generation record + card generation byte + previous
                    // VU generation byte.
                    if (recordSize < 131) break;
                    if (TREP.VuCardIWRecordArray == null) TREP.VuCardIWRecordArray = new VuCardIWRecordArray();
                    VuCardIWRecord_Gen2 vuCardIWRecord = new VuCardIWRecord_Gen2();
                    ReadVuCardIWRecordG2(FileData, pos, vuCardIWRecord);
                    TREP.VuCardIWRecordArray.VuCardIWRecords.add(vuCardIWRecord);
                    break;
                }
            case G2_RECORD_VU_DOWNLOAD_ACTIVITY_DATA:
                {
                    // 59 = time (4) + full card number with generation (19) + name (36).
                    if (recordSize < 59) break;
                    if (TREP.VuDownloadActivityDataRecords == null) TREP.VuDownloadActivityDataRecords = new VuDownloadActivityDataRecordArray();
                    VuDownloadActivityData vuDownloadActivityData = new VuDownloadActivityData();
                    ReadUnixTimestamp(FileData, pos);
                    vuDownloadActivityData.downloadingTime = this.ReadUnixTimestampCalendar;
                    ReadFullCardNumberAndGeneration(FileData, pos, vuDownloadActivityData.fullCardNumber);
                    ReadRealName(FileData, pos, vuDownloadActivityData.companyOrWorkshopName);
                    TREP.VuDownloadActivityDataRecords.VuDownloadActivityDatas.add(vuDownloadActivityData);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * FullCardNumber followed by the card's generation byte.
     */
    private void ReadFullCardNumberAndGeneration(final byte[] ByteArray, int[] pos, FullCardNumber fullCardNumber){

        // 19 bytes: the 18-byte full card number and one generation byte.
        ReadFullCardNumber(ByteArray, pos, fullCardNumber, false);
        fullCardNumber.Generation = ReadInt(ByteArray, pos, 1);
    }

    private void ReadVuCardIWRecordG2(final byte[] ByteArray, int[] pos, VuCardIWRecord_Gen2 vuCardIWRecord){

        ReadRealName(ByteArray, pos, vuCardIWRecord.CardHolderName.holderSureName);
        ReadRealName(ByteArray, pos, vuCardIWRecord.CardHolderName.holderFirstName);

        ReadFullCardNumberAndGeneration(ByteArray, pos, vuCardIWRecord.fullCardNumber);

        ReadUnixTimestamp(ByteArray, pos);
        vuCardIWRecord.cardExpiryDate = this.ReadUnixTimestampCalendar;

        ReadUnixTimestamp(ByteArray, pos);
        vuCardIWRecord.cardInsertionTime = this.ReadUnixTimestampCalendar;

        vuCardIWRecord.vehicleOdometerValueAtInsertion = ReadInt(ByteArray, pos, 3);
        vuCardIWRecord.cardSlotNumber = (byte)ReadInt(ByteArray, pos, 1);

        ReadUnixTimestamp(ByteArray, pos);
        vuCardIWRecord.cardWithdrawalTime = this.ReadUnixTimestampCalendar;

        vuCardIWRecord.vehicleOdometerValueAtWithdrawal = ReadInt(ByteArray, pos, 3);

        // Previous vehicle info here is 20 bytes: registration (15), withdrawal time (4) and VU
        // generation (1).
        ReadVehicleRegistrationIdentification(ByteArray, pos, vuCardIWRecord.previousVehicleInfo.VehicleRegistrationIdentification);
        ReadUnixTimestamp(ByteArray, pos);
        vuCardIWRecord.previousVehicleInfo.cardWithdrawalTime = this.ReadUnixTimestampCalendar;
        vuCardIWRecord.previousVuGeneration = ReadInt(ByteArray, pos, 1);

        vuCardIWRecord.manualInputFlag = (byte)ReadInt(ByteArray, pos, 1);
    }

    /**
     * Three-byte two's complement, as the coordinates are stored.
     */
    private int ReadSignedInt24(final byte[] ByteArray, int[] pos){

        // Sign-extends bit 23: 0xFFFFFE is 16,777,214 - 16,777,216 = -2, while 0x7FFFFF stays
        // 8,388,607.
        int value = ReadInt(ByteArray, pos, 3);
        if ((value & 0x800000) != 0) value -= 0x1000000;
        return value;
    }

    /**
     * Size of one record of a cyclic file: the data length shared by the number of records the
     * application identification gives, never less than the size of the record's known fields.
     */
    private int RecordSizeG2(int dataLength, int noOfRecords, int minimalSize){

        // Example: 4,032 bytes and 84 records give 48; with 100 records the share is 40, under a
        // minimum of 48, so 48 is used; with no count the minimum is used.
        if ((noOfRecords > 0) && ((dataLength / noOfRecords) >= minimalSize)) return dataLength / noOfRecords;
        return minimalSize;
    }

    /**
     * Reads the second-generation application identification first wherever it stands, since it
     * gives the sizes the other files are read with, then the item.
     */
    private void ProcessCfileItemG2(final byte[] FileData, CFileData CFileData, FIDitem item){

        try{
            if (CFileData.DT_Tachograph_G2 == null)
            {
                CFileData.DT_Tachograph_G2 = new DT_Tachograph_G2();

                // The application identification's second-generation data item (type 2) holds the
                // counts; when it is absent the counts stay 0 and record sizes fall back to their
                // minimums.
                int applicationIndex = FindItem(CFileData.FIDitems, 0x0501, 2);
                if (applicationIndex >= 0)
                {
                    ReadEFApplication_IdentificationG2(FileData, CFileData.FIDitems[applicationIndex].DataPos, CFileData.DT_Tachograph_G2.EF_Application_Identification);
                }
            }

            DT_Tachograph_G2 G2 = CFileData.DT_Tachograph_G2;
            DriverCardApplicationIdentification application = G2.EF_Application_Identification.DriverCardApplicationIdentification;
            // Passed to the shared readers; ReadEFIdentification uses it to choose the card number
            // form.
            int EquipmentType = application.typeOfTachographCardId;

            switch (item.FID)
            {
                case 0x050E:
                    // The shared readers only read data when the type is 0, so 0x0000 is passed
                    // for these type-2 items.
                    ReadCardDownload(FileData, item.DataPos, G2.EF_Card_Download, item.EFlength, 0x0000, EquipmentType);
                    break;
                case 0x0504:
                    {
                        // When the count is 0 the item length minus 4 is used; the walk then runs
                        // for any item of 20 bytes or more, since (length - 8) / 12 must be
                        // positive.
                        int activityStructureLength = (application.activityStructureLength > 0) ? application.activityStructureLength : (item.EFlength - 4);
                        ReadDriverActivity(FileData, item.DataPos, G2.EF_Driver_Activity_Data, item.EFlength, 0x0000, EquipmentType, activityStructureLength);
                        break;
                    }
                case 0x0505:
                    ReadVehicleUsedG2(FileData, item.DataPos, G2.EF_Vehicle_Used, item.EFlength, application.noOfCardVehicleRecords);
                    break;
                case 0x0506:
                    ReadPlacesG2(FileData, item.DataPos, G2.EF_Places, item.EFlength, application.noOfCardPlaceRecords);
                    break;
                case 0x0507:
                    ReadCurrentUsage(FileData, item.DataPos, G2.EF_Current_Usage, item.EFlength, 0x0000, EquipmentType);
                    break;
                case 0x0508:
                    ReadControlAvtivity(FileData, item.DataPos, G2.EF_Control_Activity_Data, item.EFlength, 0x0000, EquipmentType);
                    break;
                case 0x0520:
                    ReadEFIdentification(FileData, item.DataPos, G2.EF_Identification, item.EFlength, 0x0000, EquipmentType);
                    break;
                case 0x0521:
                    ReadDrivingLicenseInfo(FileData, item.DataPos, G2.EF_Driving_Licence_Info, item.EFlength, 0x0000, EquipmentType);
                    break;
                case 0x0522:
                    ReadSpecificConditionG2(FileData, item.DataPos, G2.EF_Specific_Conditions, item.EFlength, application.noOfSpecificConditionRecords);
                    break;
                // 0x0524 is read only here, from the second-generation application.
                case 0x0524:
                    ReadGNSSPlacesG2(FileData, item.DataPos, G2.EF_GNSS_Places, item.EFlength, application.noOfGNSSADRecords);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            CAccessories.myLogError(this.group, "ProcessCfileItemG2 Exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * Reads the 17-byte second-generation identification: type (1), BCD version (2), events and
     * faults per type (1 + 1), activity length (2), then five 2-byte counts.
     */
    private void ReadEFApplication_IdentificationG2(final byte[] ByteArray, int pos, EF_Application_Identification EF_Application_Identification){

        int[] PosData = {pos};
        EF_Application_Identification.FilePosBeginData = pos;
        DriverCardApplicationIdentification application = EF_Application_Identification.DriverCardApplicationIdentification;

        application.typeOfTachographCardId = (byte)ReadInt(ByteArray, PosData, 1);
        application.cardStructureVersion = ReadBCDString(ByteArray, PosData, 2);
        application.noOfEventsPerType = (byte)ReadInt(ByteArray, PosData, 1);
        application.noOfFaultsPerType = (byte)ReadInt(ByteArray, PosData, 1);
        application.activityStructureLength = (short)ReadInt(ByteArray, PosData, 2);
        application.noOfCardVehicleRecords = (short)ReadInt(ByteArray, PosData, 2);
        application.noOfCardPlaceRecords = (short)ReadInt(ByteArray, PosData, 2);
        application.noOfGNSSADRecords = ReadInt(ByteArray, PosData, 2);
        application.noOfSpecificConditionRecords = ReadInt(ByteArray, PosData, 2);
        application.noOfCardVehicleUnitRecords = ReadInt(ByteArray, PosData, 2);

        EF_Application_Identification.FilePosEndData = PosData[0];
    }

    /**
     * Newest-record pointer (2 bytes), then the cyclic records, read oldest first. A record
     * without first use is empty and left out; an open last use (the card still in the vehicle)
     * stays null.
     */
    private void ReadVehicleUsedG2(final byte[] ByteArray, int pos, EF_Vehicle_Used EF_Vehicle_Used, int SizeData, int noOfCardVehicleRecords){

        EF_Vehicle_Used.FilePosBeginData = pos;
        EF_Vehicle_Used.FilePosEndData = pos + SizeData;
        EF_Vehicle_Used.CardVehiclesUsed = new CardVehiclesUsed();

        // 48 = odometers (3 + 3) + first and last use (4 + 4) + registration (15) + counter (2) +
        // VIN (17).
        int recordSize = RecordSizeG2(SizeData - 2, noOfCardVehicleRecords, 48);
        // Record count from the size found; with noOfCardVehicleRecords 0 it is (SizeData - 2) /
        // 48.
        int noOfRecords = (SizeData - 2) / recordSize;
        if (noOfRecords <= 0) return;

        int[] PosData = {pos};
        int newestRecord = ReadInt(ByteArray, PosData, 2);
        EF_Vehicle_Used.CardVehiclesUsed.vehiclePointerNewestRecord = (short)newestRecord;
        int recordsStart = PosData[0];

        ArrayList<CardVehicleRecord> CardVehicleRecords = new ArrayList<>();
        for (int counter = 0; counter < noOfRecords; counter++)
        {
            // Oldest first: the walk starts after the newest record and wraps with %, so 10
            // records with pointer 3 give 4 to 9, then 0 to 3.
            int sel = (newestRecord + 1 + counter) % noOfRecords;
            int[] recordPos = {recordsStart + (sel * recordSize)};

            CardVehicleRecord cardVehicleRecord = new CardVehicleRecord();
            cardVehicleRecord.vehicleOdometerBegin = ReadInt(ByteArray, recordPos, 3);
            cardVehicleRecord.vehicleOdometerEnd = ReadInt(ByteArray, recordPos, 3);

            int firstUse = ReadUnixTimestamp(ByteArray, recordPos);
            cardVehicleRecord.vehicleFirstUse = this.ReadUnixTimestampCalendar;

            int lastUse = ReadUnixTimestamp(ByteArray, recordPos);
            cardVehicleRecord.vehicleLastUse = (lastUse > 0) ? this.ReadUnixTimestampCalendar : null;

            ReadVehicleRegistrationIdentification(ByteArray, recordPos, cardVehicleRecord.vehicleRegistration);
            cardVehicleRecord.vuDataBlockCounter = ReadInt(ByteArray, recordPos, 2);
            cardVehicleRecord.vehicleIdentificationNumber = ReadString(ByteArray, recordPos, 17);

            if (firstUse > 0){
                CardVehicleRecords.add(cardVehicleRecord);
            }
        }

        if (CardVehicleRecords.size() > 0){
            EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords = CardVehicleRecords.toArray(new CardVehicleRecord[0]);
        }
    }

    /**
     * Newest-record pointer (2 bytes), then the cyclic place records, read oldest first. Each
     * carries the position at the entry, kept when it has a time.
     */
    private void ReadPlacesG2(final byte[] ByteArray, int pos, EF_Places EF_Places, int SizeData, int noOfPlaceRecords){

        EF_Places.FilePosBeginData = pos;
        EF_Places.FilePosEndData = pos + SizeData;
        EF_Places.CardPlaceDailyWorkPeriod = new CardPlaceDailyWorkPeriod();

        // 21 = the 10-byte place record + the 11-byte position.
        int recordSize = RecordSizeG2(SizeData - 2, noOfPlaceRecords, 21);
        int noOfRecords = (SizeData - 2) / recordSize;
        if (noOfRecords <= 0) return;

        int[] PosData = {pos};
        int newestRecord = ReadInt(ByteArray, PosData, 2);
        int recordsStart = PosData[0];

        ArrayList<PlaceRecord> PlaceRecords = new ArrayList<>();
        for (int counter = 0; counter < noOfRecords; counter++)
        {
            int sel = (newestRecord + 1 + counter) % noOfRecords;
            int[] recordPos = {recordsStart + (sel * recordSize)};

            PlaceRecord placeRecord = new PlaceRecord();

            int entryTime = ReadUnixTimestamp(ByteArray, recordPos);
            placeRecord.EntryTime = this.ReadUnixTimestampCalendar;

            placeRecord.entryTypeDailyWorkPeriod = (byte)ReadInt(ByteArray, recordPos, 1);
            placeRecord.dailyWorkPeriodCounty = (byte)ReadInt(ByteArray, recordPos, 1);
            placeRecord.dailyWorkPeriodRegion = (byte)ReadInt(ByteArray, recordPos, 1);
            placeRecord.vehicleOdometerValue = ReadInt(ByteArray, recordPos, 3);

            GNSSPlaceRecord gnssPlaceRecord = new GNSSPlaceRecord();
            // The position is kept only when its own time is positive.
            if (ReadGNSSPlaceRecord(ByteArray, recordPos, gnssPlaceRecord) > 0){
                placeRecord.GNSSPlaceRecord = gnssPlaceRecord;
            }

            if (entryTime > 0){
                PlaceRecords.add(placeRecord);
            }
        }

        if (PlaceRecords.size() > 0){
            EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords = PlaceRecords.toArray(new PlaceRecord[0]);
        }
    }

    /**
     * Returns the time stamp's seconds; 0 means no position was recorded.
     */
    private int ReadGNSSPlaceRecord(final byte[] ByteArray, int[] pos, GNSSPlaceRecord gnssPlaceRecord){

        int timeStamp = ReadUnixTimestamp(ByteArray, pos);
        gnssPlaceRecord.timeStamp = this.ReadUnixTimestampCalendar;
        gnssPlaceRecord.gnssAccuracy = (byte)ReadInt(ByteArray, pos, 1);
        gnssPlaceRecord.geoCoordinates.latitude = ReadSignedInt24(ByteArray, pos);
        gnssPlaceRecord.geoCoordinates.longitude = ReadSignedInt24(ByteArray, pos);
        return timeStamp;
    }

    /**
     * Newest-record pointer (2 bytes), then the cyclic accumulated-driving records, read oldest
     * first; records without time or without position are left out.
     */
    private void ReadGNSSPlacesG2(final byte[] ByteArray, int pos, EF_GNSS_Places EF_GNSS_Places, int SizeData, int noOfGNSSADRecords){

        EF_GNSS_Places.FilePosBeginData = pos;
        EF_GNSS_Places.FilePosEndData = pos + SizeData;
        EF_GNSS_Places.GNSSAccumulatedDriving = new GNSSAccumulatedDriving();

        // 18 = time (4) + position (11) + odometer (3).
        int recordSize = RecordSizeG2(SizeData - 2, noOfGNSSADRecords, 18);
        int noOfRecords = (SizeData - 2) / recordSize;
        if (noOfRecords <= 0) return;

        int[] PosData = {pos};
        int newestRecord = ReadInt(ByteArray, PosData, 2);
        EF_GNSS_Places.GNSSAccumulatedDriving.gnssADPointerNewestRecord = newestRecord;
        int recordsStart = PosData[0];

        ArrayList<GNSSAccumulatedDrivingRecord> records = new ArrayList<>();
        for (int counter = 0; counter < noOfRecords; counter++)
        {
            int sel = (newestRecord + 1 + counter) % noOfRecords;
            int[] recordPos = {recordsStart + (sel * recordSize)};

            GNSSAccumulatedDrivingRecord record = new GNSSAccumulatedDrivingRecord();
            int timeStamp = ReadUnixTimestamp(ByteArray, recordPos);
            record.timeStamp = this.ReadUnixTimestampCalendar;
            int placeTime = ReadGNSSPlaceRecord(ByteArray, recordPos, record.GNSSPlaceRecord);
            // a record with an authentication status carries it after the position
            if (recordSize >= 19) ReadInt(ByteArray, recordPos, 1);
            record.vehicleOdometerValue = ReadInt(ByteArray, recordPos, 3);

            // Kept only when both the record time and the position time are positive.
            if ((timeStamp > 0) && (placeTime > 0)){
                records.add(record);
            }
        }

        if (records.size() > 0){
            EF_GNSS_Places.GNSSAccumulatedDriving.GNSSAccumulatedDrivingRecords = records.toArray(new GNSSAccumulatedDrivingRecord[0]);
        }
    }

    /**
     * Newest-record pointer (2 bytes), then the specific condition records of 5 bytes; records
     * without time are left out.
     */
    private void ReadSpecificConditionG2(final byte[] ByteArray, int pos, EF_Specific_Conditions EF_Specific_Conditions, int SizeData, int noOfSpecificConditionRecords){

        EF_Specific_Conditions.FilePosBeginData = pos;
        EF_Specific_Conditions.FilePosEndData = pos + SizeData;

        // 5 = time (4) + condition type (1).
        int recordSize = RecordSizeG2(SizeData - 2, noOfSpecificConditionRecords, 5);
        int noOfRecords = (SizeData - 2) / recordSize;
        if (noOfRecords <= 0) return;

        int[] PosData = {pos};
        int newestRecord = ReadInt(ByteArray, PosData, 2);
        int recordsStart = PosData[0];

        ArrayList<SpecificConditionRecord> SpecificConditionRecords = new ArrayList<>();
        for (int counter = 0; counter < noOfRecords; counter++)
        {
            int sel = (newestRecord + 1 + counter) % noOfRecords;
            int[] recordPos = {recordsStart + (sel * recordSize)};

            SpecificConditionRecord specificConditionRecord = new SpecificConditionRecord();
            if (ReadVuSpecificConditionData(ByteArray, recordPos, specificConditionRecord) > 0){
                SpecificConditionRecords.add(specificConditionRecord);
            }
        }

        if (SpecificConditionRecords.size() > 0){
            EF_Specific_Conditions.SpecificConditionRecords = SpecificConditionRecords.toArray(new SpecificConditionRecord[0]);
        }
    }
}
