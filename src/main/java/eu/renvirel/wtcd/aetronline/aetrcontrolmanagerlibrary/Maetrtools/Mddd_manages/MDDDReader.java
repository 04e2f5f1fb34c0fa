/*
 * Parses a binary download held in a byte array into nested data classes, and checks its RSA
 * certificate chain and data signatures. ReadDDDFile is the entry point. It loads the 144-byte
 * root key through ReadECPKfile, then looks at the first two bytes to choose a parser:
 * ProcessCfile reads a chain of FID/type/length items, and ProcessMfile reads blocks that start
 * with 0x76. Both paths fill their records through small Read helpers that share an int[1] cursor
 * and the ReadUnixTimestampCalendar field, so each caller picks up a timestamp from that field
 * right after the call. Certificates are checked before data signatures, because each signature
 * check needs the public key recovered from the certificate above it. Failures found there are
 * stored as Errors ordinals through the AddError helpers.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mddd_manages;

import android.util.Log;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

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
 * Part of each parse lives in instance fields, above all ReadUnixTimestampCalendar. Two parses
 * running at once on one instance would therefore overwrite each other's timestamps between a read
 * and its use.
 */
public class MDDDReader {
    /**
     * While this is false, myLog and myLoge write nothing. Only the MAccessories.myLogError calls
     * in the catch blocks still log.
     */
    Boolean debug =                                      false;
    /**
     * Log tag passed to the debug helpers and to every MAccessories.myLogError call in this class.
     */
    String group =                                       "MDDDReader";

    /**
     * One recorded failure. ErrorCode holds an Errors ordinal, which also indexes
     * NameOfDigitalSignaturefaults. FilePos is the byte offset in the download it concerns, or -1
     * when there is none, as for a missing TREP01 block.
     */
    private class ErrorItem{
        public byte ErrorCode = (byte) Errors.NO_ERROR.ordinal();
        public int  FilePos = -1;
    }

	// DER prefix of a SHA-1 digest inside a PKCS#1 signature block
	private static byte[] der = new byte[] {
        0x30,0x21,0x30,0x09,0x06,0x05,0x2b,0x0e,0x03,0x02,0x1a,0x05,0x00,0x04,0x14
	};

    /**
     * The eight names follow the eight Errors values in the same order, so an ErrorItem's
     * ErrorCode can index this array directly. A new enum value needs a matching name at the same
     * position.
     */
    public static String[] NameOfDigitalSignaturefaults =
        {
            "NO ERROR",
            "BAD ITEM SIZE",
            "MISSING TREP01",
            "MEMBERSTATE CERTIFICATE WRONG",
            "CARD CERTIFICATE WRONG",
            "VU CERTIFICATE WRONG",
            "MISSING SIGNATURE",
            "SIGNATURE INVALID"
        };

    // Sizes are stored as signed bytes; read them through byteToUnsignedInt
    private static byte CERTIFICATE_SIZE = (byte)(194 ^ 256);
    /**
     * The XOR with 256 is dropped by the cast, which keeps only the low byte. 128 becomes -128 and
     * 194 becomes -62 as signed bytes. byteToUnsignedInt, or adding 256 when sizing arrays, gives
     * back 128 and 194.
     */
    private static byte SIGNATURE_SIZE = (byte)(128 ^ 256);
    /**
     * 58 fits in a signed byte, so it is used directly as an array length. That is the size of the
     * public key remainder that follows each 128-byte certificate signature.
     */
    private static byte HASH_SIZE = (byte)(58 ^ 256);

    /**
     * Sixty one-byte speed values per detailed speed block. 60 fits a signed byte, so
     * ReadVuDetailedSpeedBlock uses it without conversion.
     */
    private static byte SPEEDBLOCK_SIZE = (byte)(60 ^ 256);

    /**
     * Header of one item in a card download: FID (two bytes), EFType (one byte, 0 for data and 1
     * for its signature in the readers below) and EFlength (two bytes), plus where the header and
     * data sit. ProcessCfile creates these, ReorganizeData reorders them, and the signature pass
     * reads NeedSignature.
     */
    public class FIDitem  implements Cloneable{
        /**
         * Created on the first AddError call, so null means no failure was recorded for this item.
         */
        public ArrayList Errors;

        public long     dddfileId =         0;
        public String   CardID =            "";
        public Calendar CardLastEvent =     null;
        public Calendar CardFirstEvent =    null;

        /**
         * A value of -1 marks an item the later passes skip. That covers a fresh FIDitem, one
         * given a bad size in ProcessCfile, and a source entry ReorganizeData has already moved.
         */
        public int      FID =               -1;
        public int      EFType =            -1;
        public int      EFlength =          -1;
        /**
         * HeaderPos is DataPos - 5, the start of the five-byte FID/type/length header.
         * NextHeaderPos is DataPos + EFlength.
         */
        public int      HeaderPos =         -1;
        public int      DataPos =           -1;
        public int      NextHeaderPos =     -1;
        /**
         * Starts true. ProcessCfile clears it for signature items and for FIDs whose data is not
         * signed, so only the remaining type 0 items go through the signature pass.
         */
        public Boolean  NeedSignature =     true;

        /**
         * Copies the header and position fields from another item into this one. dddfileId and the
         * card fields are not copied.
         */
        public void Clone(FIDitem FIDitem)
        {
            FID =               FIDitem.FID;
            EFType =            FIDitem.EFType;
            EFlength =          FIDitem.EFlength;
            HeaderPos =         FIDitem.HeaderPos;
            DataPos =           FIDitem.DataPos;
            NextHeaderPos =     FIDitem.NextHeaderPos;
            NeedSignature =     FIDitem.NeedSignature;
            if (Errors != null)
            {
                Errors = (ArrayList)FIDitem.Errors.clone();
            }
        }

        /**
         * Appends one failure, creating the list on first use. MfileData and the TREP classes
         * carry the same helper.
         */
        public void AddError(byte ErrorCode, int FilePos)
        {
            if(Errors ==null) {Errors = new ArrayList();}
            ErrorItem DddfileError =    new ErrorItem();
            DddfileError.ErrorCode =    ErrorCode;
            DddfileError.FilePos =      FilePos;
            Errors.add(DddfileError);
        }
    }

	/**
	 * AddError stores these ordinals as bytes. Reordering the values changes the stored codes and
	 * which name in NameOfDigitalSignaturefaults they point at.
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
        ERROR_SIGNATURE_INVALID,
	};

	/**
	 * Linear search for the first item with both the given FID and the given EFType. It stops at
	 * the first null slot, looks at no more than 32 slots, and returns -1 when nothing matches. It
	 * relies on the null slot ProcessCfile leaves after the last item.
	 */
	private int GetItemIdxByFIDType(FIDitem[] FIDitem, int FID, int Type)
	{
		for (int a = 0; a != 32; a++)
		{
			if (FIDitem[a] == null) 
			{
				break;
			}
			else if (FIDitem[a].FID == FID && FIDitem[a].EFType == Type)
			{
				return (a);

			}
		}
		return (-1);
	}

	// Puts the certificates, application identification and identification first, then the rest in file order
	private void ReorganizeData(FIDitem[] dddfileFID)
	{
        try
        {
            myLog("ReorganizeData");
            // The clone is a shallow copy of the array, so it still points at the original FIDitem
            // objects after the slots of dddfileFID are cleared on the next line. Those objects
            // are then copied into fresh items in the new order.
            FIDitem[] dddfileItemSource = dddfileFID.clone();
            Arrays.fill(dddfileFID, 0, dddfileFID.length, null);
            int Destination = 0;
            int SourcePos;
            // 0xC108
            dddfileFID[Destination] = new FIDitem();
            // The order matters to ProcessCfile. The 0xC108 certificate comes first because it is
            // verified with the root key, and 0xC100 second because its check needs the key
            // recovered from 0xC108.
            SourcePos = GetItemIdxByFIDType(dddfileItemSource, 49416, 0);
            if (SourcePos >= 0)
            {

                dddfileFID[Destination].Clone(dddfileItemSource[SourcePos]);
                // Setting the source FID to -1 marks the entry as taken. The copy loop at the end
                // keeps only positive FIDs, so the entry is not added a second time.
                dddfileItemSource[SourcePos].FID = -1;
                Destination++;
            }
            // 0xC100
            dddfileFID[Destination] = new FIDitem();
            SourcePos = GetItemIdxByFIDType(dddfileItemSource, 49408, 0);
            if (SourcePos >= 0)
            {
                dddfileFID[Destination].Clone(dddfileItemSource[SourcePos]);
                dddfileItemSource[SourcePos].FID = -1;
                Destination++;
            }

            dddfileFID[Destination] = new FIDitem();
            // The 0x0501 data comes next because it supplies CardType and the record counts that
            // the readers of 0x0502 to 0x0506 take. Its type 1 signature item follows it.
            SourcePos = GetItemIdxByFIDType(dddfileItemSource, 0x0501, 0);
            if (SourcePos >= 0)
            {
                dddfileFID[Destination].Clone(dddfileItemSource[SourcePos]);
                dddfileItemSource[SourcePos].FID = -1;
                Destination++;
            }

            dddfileFID[Destination] = new FIDitem();
            SourcePos = GetItemIdxByFIDType(dddfileItemSource, 0x0501, 1);
            if (SourcePos >= 0)
            {
                dddfileFID[Destination].Clone(dddfileItemSource[SourcePos]);
                dddfileItemSource[SourcePos].FID = -1;
                Destination++;
            }

            dddfileFID[Destination] = new FIDitem();
            // 0x0520 is read after 0x0501 because the card number layout in it depends on the
            // CardType taken from 0x0501.
            SourcePos = GetItemIdxByFIDType(dddfileItemSource, 0x0520, 0);
            if (SourcePos >= 0)
            {
                dddfileFID[Destination].Clone(dddfileItemSource[SourcePos]);
                dddfileItemSource[SourcePos].FID = -1;
                Destination++;
            }

            dddfileFID[Destination] = new FIDitem();
            SourcePos = GetItemIdxByFIDType(dddfileItemSource, 0x0520, 1);
            if (SourcePos >= 0)
            {
                dddfileFID[Destination].Clone(dddfileItemSource[SourcePos]);
                dddfileItemSource[SourcePos].FID = -1;
                Destination++;
            }


            int a = 0;
            // All other items keep their order in the download. Items whose FID is 0 or -1,
            // including one marked with a bad size, are not copied.
            while (dddfileItemSource[a] != null)
            {
                if (dddfileItemSource[a].FID > 0)
                {
                    dddfileFID[Destination] = new FIDitem();

                    dddfileFID[Destination++].Clone(dddfileItemSource[a]);
                }
                a++;
            }
            // Drops the temporary array's references to the original items.
            Arrays.fill(dddfileItemSource, 0, dddfileItemSource.length, null);
            System.gc();
        }
        catch (Exception e) {
            MAccessories.myLogError(group, "ReorganizeData Exception = " + e.getLocalizedMessage());
        }
	}

	/**
	 * Parsed 0x0002 item. ReadICC reads 25 bytes for it: 1 + 8 + 8 + 1 + 5 + 2.
	 */
	private class EF_ICC
	{ 
		public CardICCIdentification CardICCIdentification;
        public int FilePosBeginData;
        public int FilePosEndData;

		public EF_ICC()
		{
			CardICCIdentification = new CardICCIdentification();
		}
	}

	private class CardICCIdentification
	{
		public byte clockStop;
		public ExtendedSerialNumber cardExtendedSerialNumber;
		public String cardApprovalNumber;
		public byte cardPersonaliserID;
		public String embedderIcAssemblerId;
		public String icIdentifier;

		public CardICCIdentification()
		{
            clockStop = 0;
			cardExtendedSerialNumber = new ExtendedSerialNumber();
			cardApprovalNumber = "";
            cardPersonaliserID = 0;
			embedderIcAssemblerId = "";
			icIdentifier = "";
		}
	}

	/**
	 * Parsed 0x0005 item: two 4-byte big-endian numbers read by ReadIC.
	 */
	private class EF_IC
	{
		public CardChipIdentification CardChipIdentification;
        public int FilePosBeginData;
        public int FilePosEndData;

		public EF_IC()
		{
			CardChipIdentification = new CardChipIdentification();
		}
	}

	private class CardChipIdentification
	{
		public int icSerialNumber;

		public int icManufacturingReferences;
	}

	/**
	 * Parsed 0xC108 item. Its certificate is checked against the root key, and once verified, its
	 * recovered public key checks the 0xC100 certificate.
	 */
	private class EF_CA_Certificate
	{ 
		public Certificate MemberStateCertificate;
        public int FilePosBeginData;
        public int FilePosEndData;
		public EF_CA_Certificate()
		{
			MemberStateCertificate = new Certificate();
		}
	}
	/**
	 * Parsed 0xC100 item. The key recovered from it is the one ProcessCfile uses for every data
	 * signature check in a card download.
	 */
	private class EF_CardCertificate
	{ 
		public Certificate CardCertificate;
        public int FilePosBeginData;
        public int FilePosEndData;
		public EF_CardCertificate()
		{
			CardCertificate = new Certificate();
		}
	}

	/**
	 * A 194-byte certificate as ReadCertificate reads it: a 128-byte signature, a 58-byte public
	 * key remainder and an 8-byte authority reference. AttemptVerification fills
	 * DecryptedCertificate from the signature and the remainder.
	 */
	private class Certificate
	{
		public byte[] OrigCertificate;
		public CertificationAuthorityKID CertificationAuthorityReference;
		public DecryptedCertificate DecryptedCertificate;
		public byte[] Signature;
        public byte[] PublicKeyRemainder;

        public Certificate()
		{
			// CERTIFICATE_SIZE is -62 as a signed byte, so adding 256 gives the 194-byte array
			// length. The same trick sizes the 128-byte Signature below.
			OrigCertificate = new byte[CERTIFICATE_SIZE + 256];
			CertificationAuthorityReference = new CertificationAuthorityKID();
            DecryptedCertificate = new DecryptedCertificate();
            Signature = new byte[SIGNATURE_SIZE + 256];
            PublicKeyRemainder = new byte[HASH_SIZE];

        }
	}

	/**
	 * The last 8 bytes of a certificate, read in the order 1 + 3 + 1 + 2 + 1 by ReadCertificate.
	 */
	private class CertificationAuthorityKID
	{

		public byte nationNumeric;
		public byte[] nationAlpha;

		public byte keySerialNumber;
		public byte[] additionalInfo;
		public byte caIdentifier;

		public CertificationAuthorityKID()
		{
            nationNumeric = 0;
            nationAlpha = new byte[3];

            keySerialNumber = 0;
            additionalInfo = new byte[2];
            caIdentifier = 0;

        }
	}

	/**
	 * The 164 bytes recovered by AttemptVerification, split as 1 + 8 + 7 + 4 + 8 + 128 + 8.
	 * isVerified turns true only after the SHA-1 check there succeeds, and ProcessCfile tests it
	 * before the CA key is used for the 0xC100 certificate.
	 */
	private class DecryptedCertificate
	{
		public byte[] CertificateContent;

		public byte[] ProfileIdentifier;

		public byte[] AuthorityReference;

		public byte[] HolderAuthorisation;

		public byte[] EndOfValidity;
		public byte[] HolderReference;
		public PublicKey PublicKey;
        public Boolean isVerified;


        public DecryptedCertificate()
		{
			CertificateContent = new byte[164];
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
	 * Result of ProcessCfile. FIDitems is the reordered item list ending in a null slot, and the
	 * other fields hold what the per-FID readers parsed.
	 */
	public class CFileData
	{
        public FIDitem[] FIDitems;

		public EF_ICC EF_ICC;
		public EF_IC EF_IC;
		public DT_Tachograph DT_Tachograph;

		public CFileData()
		{
			EF_ICC = new EF_ICC();
			EF_IC = new EF_IC();
			DT_Tachograph = new DT_Tachograph();
		}
	}

	/**
	 * One object for each supported FID. The constructor creates them all so the readers can write
	 * into them without null checks; some readers replace inner parts with new objects.
	 */
	public class DT_Tachograph
	{
		public EF_Application_Identification EF_Application_Identification;
		public EF_Identification EF_Identification;
		public EF_CA_Certificate EF_CA_Certificate;
		public EF_CardCertificate EF_CardCertificate;
		public EF_Driving_Licence_Info EF_Driving_Licence_Info;
		public EF_Current_Usage EF_Current_Usage;
		public EF_Control_Activity_Data EF_Control_Activity_Data;
		public EF_Events_Data EF_Events_Data;
		public EF_Faults_Data EF_Faults_Data;
		public EF_Driver_Activity_Data EF_Driver_Activity_Data;
		public EF_Specific_Conditions EF_Specific_Conditions;
		public EF_Card_Download EF_Card_Download;
		public EF_Vehicle_Used EF_Vehicle_Used;
        public EF_Places EF_Places;
        public DT_Tachograph()
		{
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
	 * Parsed 0x0520 item and its signature. The FilePos fields record where data and signature
	 * were read, and the Begin fields stay -1 until then.
	 */
	public class EF_Identification
	{
		public CardIdentification CardIdentification;
		public DriverCardHolderIdentification DriverCardHolderIdentification;
		public Signature Signature;
		public int FilePosBeginData;
		public int FilePosEndData;
		public int FilePosBeginSignature;
		public int FilePosEndSignature;

		public EF_Identification()
		{
			FilePosBeginData = -1;
			FilePosBeginSignature = -1;
			CardIdentification = new CardIdentification();
			DriverCardHolderIdentification = new DriverCardHolderIdentification();
			Signature = new Signature();
		}
	}

    public  class CardIdentification
	{
		public byte cardIssuingMemberState;

		public CardNumber CardNumber;
		public RealName cardIssuingAuthorityName;
		public Calendar cardIssueDate;
		public Calendar cardValidityBegin;

		public Calendar cardExpiryDate;

		public CardIdentification()
		{
            cardIssuingMemberState = 0;
			CardNumber = new CardNumber();
			cardIssuingAuthorityName = new RealName();

			cardIssueDate = null;
			cardValidityBegin = null;
			cardExpiryDate = null;
		}
	}

	public class DriverCardHolderIdentification
	{
		public HolderName cardHolderName;
		public Calendar cardHolderBirthDate;
		public String cardHolderPreferredLanguage;

		public DriverCardHolderIdentification()
		{
			cardHolderName = new HolderName();
			cardHolderPreferredLanguage = "";
		}
	}

    /**
     * Takes 16 bytes in the download either way. A driver number is 14 characters plus two index
     * bytes; any other card number is 13 characters plus three index bytes. The index bytes
     * default to the character '0', not to zero.
     */
    public class CardNumber
	{
		public Boolean IsDriverCard;

		// Only filled for driver cards
		public String driverIdentification;

		public String ownerIdentification;

		public byte cardConsecutiveIndex;

		public byte cardReplacementIndex;

		public byte cardRenewalIndex;


		public CardNumber()
		{
			driverIdentification = "";
			ownerIdentification = "";
            cardConsecutiveIndex = (byte) '0';
            cardReplacementIndex = (byte) '0';
            cardRenewalIndex = (byte) '0';

        }
	}

    /**
     * A card type byte, an issuing state byte and a 16-byte CardNumber, 18 bytes in all. Type 1
     * selects the driver layout in ReadFullCardNumber.
     */
    public class FullCardNumber
	{
        public byte cardType;

        public byte cardIssuingMemberState;

        public CardNumber cardNumber;
		public FullCardNumber()
		{
			cardType = 0;
			cardIssuingMemberState = 0;
			cardNumber = new CardNumber();
		}
	}

    /**
     * Buffer for one signature block. SIGNATURE_SIZE + 256 is 128.
     */
    private class Signature
	{
		public byte[] signature;
		public Signature()
		{
			signature = new byte[SIGNATURE_SIZE + 256];
		}

	}

	/**
	 * Parsed 0x0501 item. Its counts decide how many records the event, fault, vehicle and place
	 * readers look for, and whether the activity reader walks its ring at all.
	 */
	private class EF_Application_Identification
	{
		public DriverCardApplicationIdentification DriverCardApplicationIdentification;
		public Signature Signature;
		public int FilePosBeginData;
		public int FilePosEndData;
		public int FilePosBeginSignature;
		public int FilePosEndSignature;

		public EF_Application_Identification()
		{
			FilePosBeginData = -1;
			FilePosBeginSignature = -1;
			DriverCardApplicationIdentification = new DriverCardApplicationIdentification();
			Signature = new Signature();
		}
	}

	/**
	 * Ten bytes in the download: a type byte, a two-byte BCD version read as four characters, two
	 * one-byte per-type counts, two two-byte values and a one-byte place count.
	 */
	public class DriverCardApplicationIdentification
	{
		public byte typeOfTachographCardId;
		public String CardStructureVersion;
		public byte noOfEventsPerType;
		public byte noOfFaultsPerType;
		public short activityStructureLength;
		public short noOfCardVehicleRecords;
		public byte noOfCardPlaceRecords;

		public DriverCardApplicationIdentification()
		{
			CardStructureVersion = "";
		}
	}

	/**
	 * Parsed 0x0502 item. CardEventData stays null when the per-type count is not positive.
	 */
	public class EF_Events_Data
	{
        public CardEventData CardEventData;
        public Signature Signature;
		public int FilePosBeginData;
		public int FilePosEndData;
		public int FilePosBeginSignature;
		public int FilePosEndSignature;
		public EF_Events_Data()
		{
			FilePosBeginData = -1;
			Signature = new Signature();
		}
	}

    public class CardEventData
    {
        public cardEventRecord[] cardEventRecords;
    }

    /**
     * 24 bytes each: type 1, begin time 4, end time 4, and a 15-byte vehicle registration.
     */
    public class cardEventRecord
    {
        public byte eventType;
        public Calendar eventBeginTime;
        public Calendar eventEndTime;
        public VehicleRegistrationIdentification eventVehicleRegistration;

        public cardEventRecord()
        {
            eventVehicleRegistration = new VehicleRegistrationIdentification();
        }
    }

	/**
	 * Parsed 0x0504 item. The activity data is a ring inside the item, walked by
	 * ReadDriverActivity.
	 */
	public class EF_Driver_Activity_Data
	{
		public CardDriverActivity CardDriverActivity;
        public Signature Signature;
		public int FilePosBeginData;
		public int FilePosEndData;
		public int FilePosBeginSignature;
		public int FilePosEndSignature;

		public EF_Driver_Activity_Data()
		{
			FilePosBeginData = -1;
			FilePosBeginSignature = -1;
			Signature = new Signature();
		}
	}

	/**
	 * One two-byte activity change word split by bit: s is bit 15, c bit 14, p bit 13, a bits
	 * 11-12, and t the low 11 bits as minutes after the day's BaseDate. For Value 0x59E0 that
	 * gives s 0, c 1, p 0, a 3 and t 480, so CalculatedTime is 08:00 on BaseDate.
	 */
	public class ActivityChangeInfo
	{
		public int Value;
		public short t;
        public byte a; public byte c; public byte p; public byte s;
        public Calendar CalculatedTime;

        public ActivityChangeInfo()
        {
            CalculatedTime = null;
        }
		
	}

	/**
	 * A daily record of the activity ring. The header is 12 bytes: two lengths, a date, a BCD
	 * presence counter and a distance. Then come (length - 12) / 2 change words. BaseDate is the
	 * record date cut to midnight and floored to the minute.
	 */
	public class activityDailyRecord
	{
		public short activityPreviousRecordLength;
		public short activityRecordLength;
		public Calendar activityRecordDate=null;
        public Calendar BaseDate =null;
        public short activityDailyPresenceCounter;
		public short activityDayDistance;
        public ActivityChangeInfo[] ActivityChangeInfos;

	}

	/**
	 * The two pointers are byte offsets measured from the first ring byte, which follows them.
	 */
	public class CardDriverActivity
	{
		public short activityPointerOldestDayRecord;
		public short activityPointerNewestRecord;
		public activityDailyRecord[] activityDailyRecords;

	}

	/**
	 * One code page byte and 13 trimmed characters, 14 bytes in the download.
	 */
	public class VehicleRegistrationNumber
    {
        public byte codePage;

        public String vehicleRegNumber;

        public VehicleRegistrationNumber()
        {
            codePage = 0;

            vehicleRegNumber = "";
        }
    }

	/**
	 * A nation byte plus a 14-byte number, 15 bytes in the download.
	 */
	public class VehicleRegistrationIdentification
	{
        public byte vehicleRegistrationNation;
        public VehicleRegistrationNumber vehicleRegistrationNumber;
        public VehicleRegistrationIdentification()
        {
            vehicleRegistrationNation = 0;
            vehicleRegistrationNumber = new VehicleRegistrationNumber();
        }
    }

	/**
	 * Parsed 0x0505 item. CardVehicleRecords stays null when no record has a non-zero end
	 * odometer.
	 */
	public class EF_Vehicle_Used
	{
		public CardVehiclesUsed CardVehiclesUsed;
		public Signature Signature;
		public int FilePosBeginData;
		public int FilePosEndData;
		public int FilePosBeginSignature;
		public int FilePosEndSignature;

		public EF_Vehicle_Used()
		{
			FilePosBeginData = -1;
			FilePosBeginSignature = -1;
			Signature = new Signature();
		}
	}

	/**
	 * 31 bytes each: two 3-byte odometers, two 4-byte times, a 15-byte registration and a 2-byte
	 * counter.
	 */
	public class CardVehicleRecord
	{
		public int vehicleOdometerBegin;
		public int vehicleOdometerEnd;
		public Calendar vehicleFirstUse;
		public Calendar vehicleLastUse;
		public VehicleRegistrationIdentification vehicleRegistration;
		public int vuDataBlockCounter;

		public CardVehicleRecord()
		{
			vehicleRegistration = new VehicleRegistrationIdentification();
		}
	}

	/**
	 * vehiclePointerNewestRecord is a record index, not a byte offset. ReadVehicleUsed starts
	 * reading one index past it.
	 */
	public class CardVehiclesUsed
	{
		public short vehiclePointerNewestRecord;
		public CardVehicleRecord[] CardVehicleRecords;

	}

	/**
	 * Parsed 0x0503 item, read with two records per type by ReadFaultsData.
	 */
	private class EF_Faults_Data
	{
		public CardFaultData CardFaultData;
        public Signature Signature;
		public int FilePosBeginData;
		public int FilePosEndData;
		public int FilePosBeginSignature;
		public int FilePosEndSignature;

		public EF_Faults_Data()
		{
			FilePosBeginData = -1;
			FilePosBeginSignature = -1;
			Signature = new Signature();
		}
	}

	private class CardFaultData
	{
		public CardFaultRecord[] CardFaultRecords;

	}

	/**
	 * 24 bytes each, laid out like cardEventRecord.
	 */
	private class CardFaultRecord
	{
		public byte FaultType;
		public Calendar FaultBeginTime=null;
		public Calendar FaultEndTime=null;
		public VehicleRegistrationIdentification FaultVehicleRegistration;

		public CardFaultRecord()
		{
			FaultVehicleRegistration = new VehicleRegistrationIdentification();
		}
	}

	/**
	 * Parsed 0x0521 item: a 36-byte name, a nation byte and a 16-character number, 53 bytes.
	 */
	private class EF_Driving_Licence_Info
    {
        public CardDrivingLicenceInformation CardDrivingLicenceInformation;
        public Signature Signature;
        public int FilePosBeginData;
        public int FilePosEndData;
        public int FilePosBeginSignature;
        public int FilePosEndSignature;

        public EF_Driving_Licence_Info()
        {
            FilePosBeginData = -1;
            FilePosBeginSignature = -1;
            CardDrivingLicenceInformation = new CardDrivingLicenceInformation();
            Signature = new Signature();
        }
    }

	private class CardDrivingLicenceInformation
	{
		public RealName drivingLicenceIssuingAuthority;

		public byte drivingLicenceIssuingNation;

		public String drivingLicenceNumber;

		public CardDrivingLicenceInformation()
		{
			drivingLicenceIssuingAuthority = new RealName();
            drivingLicenceIssuingNation = 0;
			drivingLicenceNumber = "";
		}
	}

	/**
	 * Parsed 0x0507 item: a 4-byte time and a 15-byte registration, 19 bytes.
	 */
	private class EF_Current_Usage
	{
		public CardCurrentUse CardCurrentUse;
        public Signature Signature;
        public int FilePosBeginData;
		public int FilePosEndData;
		public int FilePosBeginSignature;
		public int FilePosEndSignature;
        public EF_Current_Usage()
		{
			FilePosBeginData = -1;
			FilePosBeginSignature = -1;
			Signature = new Signature();
		}
	}

	private class CardCurrentUse
	{
		public Calendar sessionOpenTime;

		public VehicleRegistrationIdentification sessionOpenVehicle;

		public CardCurrentUse()
		{
			sessionOpenVehicle = new VehicleRegistrationIdentification();
		}
	}

	/**
	 * Parsed 0x0508 item. The record stays null unless its control time is positive.
	 */
	private class EF_Control_Activity_Data
	{
		public CardControlActivityDataRecord CardControlActivityDataRecord;
        public Signature Signature;
        public int FilePosBeginData;
		public int FilePosEndData;
		public int FilePosBeginSignature;
		public int FilePosEndSignature;
        public EF_Control_Activity_Data()
		{
			FilePosBeginData = -1;
			FilePosBeginSignature = -1;
			Signature = new Signature();
		}
	}
	/**
	 * 46 bytes: type 1, time 4, card number 18, registration 15, and two 4-byte period limits.
	 */
	private class CardControlActivityDataRecord
	{
		public byte controlType;
		public Calendar controlTime;
		public FullCardNumber controlCardNumber;
		public VehicleRegistrationIdentification controlVehicleRegistration;
		public Calendar controlDownloadPeriodBegin;
		public Calendar controlDownloadPeriodEnd;
        public CardControlActivityDataRecord()
		{
			controlCardNumber = new FullCardNumber();
			controlVehicleRegistration = new VehicleRegistrationIdentification();
		}
	}
	/**
	 * Parsed 0x050E item: a single 4-byte time.
	 */
	private class EF_Card_Download
	{
		public Calendar LastCarDownload;
        public Signature Signature;
        public int FilePosBeginData;
		public int FilePosEndData;
		public int FilePosBeginSignature;
		public int FilePosEndSignature;
        public EF_Card_Download()
		{
			FilePosBeginData = -1;
			FilePosBeginSignature = -1;
			Signature = new Signature();
		}
	}

	/**
	 * A code page byte and 35 characters trimmed of surrounding whitespace, 36 bytes.
	 */
	public class RealName
	{
		public byte codePage;
		public String name;

		public RealName()
		{
            codePage = 0;
            name = "";
        }
	}

	/**
	 * Parsed 0x0506 item. The records follow a one-byte newest index.
	 */
	private class EF_Places
	{
		public CardPlaceDailyWorkPeriod CardPlaceDailyWorkPeriod;
        public Signature Signature;
        public int FilePosBeginData;
		public int FilePosEndData;
		public int FilePosBeginSignature;
		public int FilePosEndSignature;

        public EF_Places()
		{
			FilePosBeginData = -1;
			FilePosBeginSignature = -1;
			Signature = new Signature();
		}
	}
	private class CardPlaceDailyWorkPeriod
	{
		public byte placePointerNewestRecord;
		public PlaceRecord[] PlaceRecords;

        public CardPlaceDailyWorkPeriod()
		{
		}
	}
	/**
	 * 10 bytes each: time 4, three single bytes and a 3-byte odometer.
	 */
	private class PlaceRecord
	{
        public byte entryTypeDailyWorkPeriod;

        public byte dailyWorkPeriodCounty;

        public byte dailyWorkPeriodRegion;

        public int vehicleOdometerValue;
		public Calendar EntryTime=null;

        public PlaceRecord()
		{
		}
	}

	/**
	 * Parsed 0x0522 item: back-to-back 5-byte records with no count or pointer in front.
	 */
	public class EF_Specific_Conditions
    {
        public SpecificConditionRecord[] SpecificConditionRecords;
        public Signature Signature;
        public int FilePosBeginData;
        public int FilePosEndData;
        public int FilePosBeginSignature;
        public int FilePosEndSignature;

        public EF_Specific_Conditions()
        {
            FilePosBeginData = -1;
            FilePosBeginSignature = -1;
            Signature = new Signature();
        }
    }

	/**
	 * 5 bytes: a 4-byte time and a type byte.
	 */
	public class SpecificConditionRecord
	{
		public Calendar EntryTime = null;
		public byte SpecificConditionType;
	}

    private class CndHash
	{
        public byte[] Hash;
        public CndHash()
		{
            Hash = new byte[HASH_SIZE];
		}

	}

	/**
	 * The 144-byte root key, split by ReadECPKfile into an 8-byte holder reference, a 128-byte
	 * modulus and an 8-byte exponent.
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
	 * Modulus and exponent as unsigned big-endian bytes. perform turns them into BigIntegers.
	 */
	private class PublicKey
	{
        public byte[] PublicKeyModulus;
        public byte[] PublicKeyExponent;
        public PublicKey()
		{
            PublicKeyModulus = new byte[128];
            PublicKeyExponent = new byte[8];
		}
	}

	/**
	 * What ReadDDDFile hands back in dddfileDatas[0]: the root key, a copy of the input, FileType,
	 * and whichever of CFileData or MfileData the leading tag selected.
	 */
	public class DDDfileData 
	{
		public RsaPublicKey ECPK;

		public CFileData CFileData;

		public MfileData MfileData;

        public SFileData SFileData;

        public char FileType;

        public byte[] FileData;

        public DDDfileData()
		{
            ECPK = new RsaPublicKey();
        }
	}

	/**
	 * Result of ProcessMfile. TREP02 holds every type 2 block in file order; for types 1, 3, 4 and
	 * 5 a later block replaces an earlier one. Errors gets ERROR_MISSING_TREP01 when no type 1
	 * block was read.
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
            if (Errors == null) { Errors = new ArrayList(); }
            ErrorItem DddfileError = new ErrorItem();
            DddfileError.ErrorCode = ErrorCode;
            DddfileError.FilePos = FilePos;
            Errors.add(DddfileError);
        }
	}

    private class SFileData
    {
    }

	/**
	 * FilePosBeginData points at the 0x76 0x01 header, two bytes before the certificates.
	 * FilePosEndData equals FilePosBeginSignature because the 128-byte signature follows the data
	 * directly.
	 */
	public class TREP01data
	{
        public int FilePosBeginData;
        public int FilePosEndData;
        public int FilePosBeginSignature;
        public int FilePosEndSignature;
		public Certificate MemberStateCertificate;
		public Certificate VUCertificate;
		public String VehicleIdentificationNumber;
		public VehicleRegistrationIdentification VehicleRegistrationIdentification;
		public Calendar CurrentDateTime;
		public VuDownloadablePeriod VuDownloadablePeriod;
		public byte CardSlotStatus;
		public VuDownloadActivityData VuDownloadActivityData;
		public VuCompanyLocksData VuCompanyLocksData;
		public VuControlActivityData VuControlActivityData;
		public Signature Signature;
	    public ArrayList Errors;

        public TREP01data()
        {
            MemberStateCertificate = new Certificate();
            VUCertificate = new Certificate();
            VehicleIdentificationNumber = "";
            VehicleRegistrationIdentification = new VehicleRegistrationIdentification();
            CurrentDateTime = null;
            VuDownloadablePeriod = new VuDownloadablePeriod();
            VuDownloadActivityData = new VuDownloadActivityData();
            VuCompanyLocksData = new VuCompanyLocksData();
            VuControlActivityData = new VuControlActivityData();
            Signature = new Signature();
        }

        public void AddError(byte ErrorCode, int FilePos)
        {
            if (Errors == null) { Errors = new ArrayList(); }
            ErrorItem DddfileError = new ErrorItem();
            DddfileError.ErrorCode = ErrorCode;
            DddfileError.FilePos = FilePos;
            Errors.add(DddfileError);
        }
    }

	/**
	 * One daily block. BaseDate is TimeReal cut to midnight and anchors the time of each activity
	 * change.
	 */
	public class TREP02data
	{
		public VuCardIWData VuCardIWData;
		public Calendar TimeReal;
		public int OdometerValueMidnight;
		public VuActivityDailyData VuActivityDailyData;
		public VuPlaceDailyWorkPeriodData VuPlaceDailyWorkPeriodData;
		public VuSpecificConditionData VuSpecificConditionData;
		public Signature Signature;
		public int FilePosBeginData;
		public int FilePosEndData;
		public int FilePosBeginSignature;
		public int FilePosEndSignature;
	    public ArrayList Errors;

        public Calendar BaseDate;

        public TREP02data()
        {
            BaseDate = null;
            TimeReal = null;
            VuCardIWData = new VuCardIWData();
            VuActivityDailyData = new VuActivityDailyData();
            VuPlaceDailyWorkPeriodData = new VuPlaceDailyWorkPeriodData();
            VuSpecificConditionData = new VuSpecificConditionData();
            Signature = new Signature();
        }

        public void AddError(byte ErrorCode, int FilePos)
        {
            if (Errors == null) { Errors = new ArrayList(); }
            ErrorItem DddfileError = new ErrorItem();
            DddfileError.ErrorCode = ErrorCode;
            DddfileError.FilePos = FilePos;
            Errors.add(DddfileError);
        }
    }

	/**
	 * Type 3 block: faults, events, overspeeding and time adjustments, each behind a one-byte
	 * count.
	 */
	private class  TREP03data
	{
		public VuFaultData VuFaultData;
		public VuEventData VuEventData;
		public VuOverSpeedingControlData VuOverSpeedingControlData;
		public VuOverSpeedingEventData VuOverSpeedingEventData;
		public VuTimeAdjustmentData VuTimeAdjustmentData;
		public Signature Signature;
		public int FilePosBeginData;
		public int FilePosEndData;
		public int FilePosBeginSignature;
		public int FilePosEndSignature;
	    public ArrayList Errors;

	    public TREP03data()
		{
			VuFaultData = new VuFaultData();
			VuEventData = new VuEventData();
			VuOverSpeedingControlData = new VuOverSpeedingControlData();
			VuOverSpeedingEventData = new VuOverSpeedingEventData();
			VuTimeAdjustmentData = new VuTimeAdjustmentData();
			Signature = new Signature();
		}

        public void AddError(byte ErrorCode, int FilePos)
        {
            if (Errors == null) { Errors = new ArrayList(); }
            ErrorItem DddfileError = new ErrorItem();
            DddfileError.ErrorCode = ErrorCode;
            DddfileError.FilePos = FilePos;
            Errors.add(DddfileError);
        }
    }

	/**
	 * Type 4 block: detailed speed blocks behind a two-byte count.
	 */
	private class TREP04data
	{
		public VuDetailedSpeedData VuDetailedSpeedData;
		public Signature Signature;
		public int FilePosBeginData;
		public int FilePosEndData;
		public int FilePosBeginSignature;
		public int FilePosEndSignature;
	    public ArrayList Errors;

        public TREP04data()
        {
            VuDetailedSpeedData = new VuDetailedSpeedData();
            Signature = new Signature();
        }
        public void AddError(byte ErrorCode, int FilePos)
        {
            if (Errors == null) { Errors = new ArrayList(); }
            ErrorItem DddfileError = new ErrorItem();
            DddfileError.ErrorCode = ErrorCode;
            DddfileError.FilePos = FilePos;
            Errors.add(DddfileError);
        }
    }

	/**
	 * Type 5 block: identification, paired sensor and calibration records.
	 */
	private class TREP05data
	{
		public VuIdentification VuIdentification;
		public SensorPaired SensorPaired;
		public VuCalibrationData VuCalibrationData;
		public Signature Signature;
		public int FilePosBeginData;
		public int FilePosEndData;
		public int FilePosBeginSignature;
		public int FilePosEndSignature;
	    public ArrayList Errors;

        public TREP05data()
		{
			VuIdentification = new VuIdentification();
			SensorPaired = new SensorPaired();
			VuCalibrationData = new VuCalibrationData();
			Signature = new Signature();
		}
        public void AddError(byte ErrorCode, int FilePos)
        {
            if (Errors == null) { Errors = new ArrayList(); }
            ErrorItem DddfileError = new ErrorItem();
            DddfileError.ErrorCode = ErrorCode;
            DddfileError.FilePos = FilePos;
            Errors.add(DddfileError);
        }
    }

	private class VuDownloadablePeriod
	{
		public Calendar minDownloadableTime;
		public Calendar maxDownloadableTime;

        public VuDownloadablePeriod()
        {
            minDownloadableTime = null;
            maxDownloadableTime = null;
        }
	}


	public class VuDownloadActivityData
	{
		public Calendar downloadingTime;
		public FullCardNumber fullCardNumber;
		public RealName companyOrWorkshopName;

		public VuDownloadActivityData()
		{
			fullCardNumber = new FullCardNumber();
			companyOrWorkshopName = new RealName();
		}
	}

	/**
	 * noOfLocks is a single signed byte, and the record array exists only when it is positive.
	 */
	private class VuCompanyLocksData
	{
		public byte noOfLocks;
		public VuCompanyLocksRecord[] VuCompanyLocksRecords;
	}

	private class VuCompanyLocksRecord
	{
		public Calendar lockInTime=null;
		public Calendar lockOutTime=null;
		public RealName companyName;
		public RealAddress companyAddress;
		public FullCardNumber companyCardNumber;

		public VuCompanyLocksRecord()
		{
			companyName = new RealName();
			companyAddress = new RealAddress();
			companyCardNumber = new FullCardNumber();
		}
	}

	private class VuControlActivityData
	{
		public byte noOfControls;
		public VuControlActivityRecord[] VuControlActivityRecords;
	}

	private class VuControlActivityRecord
	{
		public byte controlType;
		public Calendar controlTime=null;
		public FullCardNumber controlCardNumber;
		public Calendar downloadPeriodBeginTime;
		public Calendar downloadPeriodEndTime;

		public VuControlActivityRecord()
		{
			controlCardNumber = new FullCardNumber();
		}
	}

	/**
	 * Each card insertion record takes 129 bytes: names 72, card number 18, three times 12, two
	 * odometers 6, slot 1, previous vehicle 19 and a flag 1.
	 */
	public class VuCardIWData
	{
		public int noOfVuCardIWRecords;
		public VuCardIWRecord[] VuCardIWRecords;
	}

	public class VuCardIWRecord
	{
		public HolderName CardHolderName;
		public FullCardNumber fullCardNumber;
		public Calendar cardExpiryDate=null;
		public Calendar cardInsertionTime=null;
		public int vehicleOdometerValueAtInsertion;
		public byte cardSlotNumber;
		public Calendar cardWithdrawalTime=null;
		public int vehicleOdometerValueAtWithdrawal;
		public PreviousVehicleInfo previousVehicleInfo;
		public byte manualInputFlag;

		public VuCardIWRecord()
		{
			CardHolderName = new HolderName();
			fullCardNumber = new FullCardNumber();
			previousVehicleInfo = new PreviousVehicleInfo();
		}
	}

	public class HolderName
	{
		public RealName holderSureName;
		public RealName holderFirstName;

		public HolderName()
		{
			holderSureName = new RealName();
			holderFirstName = new RealName();
		}
	}

	public class PreviousVehicleInfo
	{
		public VehicleRegistrationIdentification VehicleRegistrationIdentification;

		public Calendar cardWithdrawalTime=null;

		public PreviousVehicleInfo()
		{
			VehicleRegistrationIdentification = new VehicleRegistrationIdentification();
		}
	}
	/**
	 * One activity change word per entry, split like ActivityChangeInfo.
	 */
	public class VuActivityDailyData
	{
		public int noOfActivityChanges;
        public ActivityChangeInfo[] ActivityChangeInfos;

	}

	private class VuPlaceDailyWorkPeriodData
	{
        public int noOfPlaceRecords;
        public VuPlaceDailyWorkPeriodRecord[] VuPlaceDailyWorkPeriodRecords;

        public VuPlaceDailyWorkPeriodData()
		{
		}
	}

	private class VuPlaceDailyWorkPeriodRecord
	{
		public FullCardNumber fullCardNumber;
		public PlaceRecord placeRecord;

		public VuPlaceDailyWorkPeriodRecord()
		{
			fullCardNumber = new FullCardNumber();
			placeRecord = new PlaceRecord();
		}
	}

	public class VuSpecificConditionData
	{
		public int noOfSpecificConditionData;
		public SpecificConditionRecord[] SpecificConditionRecords;
	}

	private class VuFaultData
	{
		public int noOfFaults;
		public VuFaultRecord[] VuFaultRecords;

		public VuFaultData()
		{
		}
	}

	private class VuFaultRecord
	{
		public byte FaultType;
		public byte FaultRecordPurpose;
		public Calendar FaultBeginTime=null;
		public Calendar FaultEndTime=null;
		public FullCardNumber cardNumberDriverSlotBegin;
		public FullCardNumber cardNumberCodriverSlotBegin;
		public FullCardNumber cardNumberDriverSlotEnd;
		public FullCardNumber cardNumberCodriverSlotEnd;

		public VuFaultRecord()
        {
            cardNumberDriverSlotBegin = new FullCardNumber();
            cardNumberCodriverSlotBegin = new FullCardNumber();
            cardNumberDriverSlotEnd = new FullCardNumber();
            cardNumberCodriverSlotEnd = new FullCardNumber();
        }
	}

	private class VuEventData
	{
		public byte noOfVuEvents;
		public VuEventRecord[] VuEventRecords;

		public VuEventData()
		{
		}
	}

	private class VuEventRecord
	{
		public byte EventType;
		public byte EventRecordPurpose;
		public Calendar EventBeginTime=null;
		public Calendar EventEndTime=null;
		public FullCardNumber cardNumberDriverSlotBegin;
		public FullCardNumber cardNumberCodriverSlotBegin;
		public FullCardNumber cardNumberDriverSlotEnd;
		public FullCardNumber cardNumberCodriverSlotEnd;

		public byte SimilarEventsNumber;

		public VuEventRecord()
		{
			cardNumberDriverSlotBegin = new FullCardNumber();
			cardNumberCodriverSlotBegin = new FullCardNumber();
			cardNumberDriverSlotEnd = new FullCardNumber();
			cardNumberCodriverSlotEnd = new FullCardNumber();
		}
	}

	private class VuOverSpeedingControlData
	{
		public Calendar LastOverSpeedControlTime=null;
		public Calendar FirstOverSpeedSince=null;
		public byte NumberOfOverSpeedSince;

		public VuOverSpeedingControlData()
		{
		}
	}

	private class VuOverSpeedingEventData
    {
        public byte noOfVuOverSpeedingEvents;
        public VuOverSpeedingEventRecord[] VuOverSpeedingEventRecords;

        public VuOverSpeedingEventData()
        {
        }
    }

	private class VuOverSpeedingEventRecord
	{
		public byte EventType;
		public byte EventRecordPurpose;
		public Calendar EventBeginTime=null;
		public Calendar EventEndTime=null;
		public FullCardNumber CardNumberDriverSlotBegin;
		public byte MaxSpeedValue;
		public byte AvarageSpeedValue;
		public byte SimilarEventsNumber;

		public VuOverSpeedingEventRecord()
		{
			CardNumberDriverSlotBegin = new FullCardNumber();
		}
	}

	private class VuTimeAdjustmentData
	{
		public byte noOfVuTimeAdjustmentRecords;
		public VuTimeAdjustmentRecord[] VuTimeAdjustmentRecords;

		public VuTimeAdjustmentData()
		{
		}
	}

	private class VuTimeAdjustmentRecord
	{
		public Calendar OldTimeValue=null;
		public Calendar NewTimeValue=null;
		public RealName WorkshopName;
		public RealAddress WorkshopAddress;
		public FullCardNumber WorkshopCardNumber;

		public VuTimeAdjustmentRecord()
		{
			WorkshopName = new RealName();
			WorkshopAddress = new RealAddress();
			WorkshopCardNumber = new FullCardNumber();
		}
	}

	/**
	 * Each block is 64 bytes: a 4-byte start time and 60 speed bytes.
	 */
	private class VuDetailedSpeedData 
	{
        public short noOfSpeedBlocks;
        public VuDetailedSpeedBlock[] VuDetailedSpeedBlocks;

        public VuDetailedSpeedData()
        {
        }
    }

	private class VuDetailedSpeedBlock
	{
		public Calendar SpeedBlockBeginDate=null;
		public byte[] SpeedsPerSecond;

		public VuDetailedSpeedBlock()
		{
            SpeedsPerSecond = new byte[SPEEDBLOCK_SIZE];
		}
	}

	private class VuCalibrationData
	{
		public byte noOfVuCalibrationRecords;
		public VuCalibrationRecord[] VuCalibrationRecords;

		public VuCalibrationData()
		{
		}
	}

	/**
	 * 167 bytes per record in the download, read field by field by ReadVuCalibrationRecord.
	 */
	private class VuCalibrationRecord
	{
		public byte calibrationPurpose;
		public RealName workshopName;
		public RealAddress workshopAddress;
		public FullCardNumber workshopCardNumber;
		public Calendar workshopCardExpiryDate=null;
		public String vehicleIdentificationNumber;
		public VehicleRegistrationIdentification vehicleRegistrationIdentification;
		public short wVehicleCharacteristicConstant;
		public short kConstatntOfRecordEquipment;
		public short lTyreCircumference;
		public String tyreSize;
		public byte authorisedSpeed;
		public int oldOdometerValue;
		public int newOdometerValue;
		public Calendar oldTimeValue=null;
		public Calendar newTimeValue=null;
		public Calendar nextCalibrationDate=null;

		public VuCalibrationRecord()
		{
            wVehicleCharacteristicConstant = 0;
            kConstatntOfRecordEquipment = 0;
            lTyreCircumference = 0;
            authorisedSpeed = 0;
            oldOdometerValue = 0;
            newOdometerValue = 0;
            workshopName = new RealName();
			workshopAddress = new RealAddress();
			workshopCardNumber = new FullCardNumber();
			vehicleIdentificationNumber = "";
			vehicleRegistrationIdentification = new VehicleRegistrationIdentification();
			tyreSize = "";
		}
	}

	private class VuSoftwareIdentification
	{
        public String vuSoftwareVersion;
        public Calendar vuSoftwareInstallationDate;
        public VuSoftwareIdentification()
        {
            vuSoftwareVersion = "";
            vuSoftwareInstallationDate = null;

        }
    }

	/**
	 * 116 bytes: name 36, address 36, part number 16, serial 8, software 8, date 4 and approval
	 * number 8.
	 */
	private class VuIdentification
	{
        public RealName vuManufactureName;
        public RealAddress vuManufactureAddress;
        public String vuPartNumber;
        public ExtendedSerialNumber vuSerialNumber;
        public VuSoftwareIdentification VuSoftwareIdentification;
        public Calendar vuManufacturingDate;
        public String VuApprovalNumber;

        public VuIdentification ()
        {
            vuManufactureName = new RealName();
            vuManufactureAddress = new RealAddress();
            vuPartNumber = "";
            vuSerialNumber = new ExtendedSerialNumber();
            VuSoftwareIdentification = new VuSoftwareIdentification();
            vuManufacturingDate = null;
            VuApprovalNumber = "";

        }
	}
	/**
	 * 8 bytes: a 4-byte number, two BCD bytes read as four characters, a type byte and a
	 * manufacturer byte.
	 */
	private class ExtendedSerialNumber
	{
		public long serialNumber;
		public String monthYear;

		public byte type;

		public byte ManufacturerCode;

		public ExtendedSerialNumber()
		{
            monthYear = "";
        }
	}

	private class SensorPaired
	{
		public ExtendedSerialNumber sensorSerialnumber;
		public String sensorApprovalNumber;
		public Calendar sensorPairingDateFirst=null;

		public SensorPaired()
		{
			sensorSerialnumber = new ExtendedSerialNumber();
			sensorApprovalNumber = "";
		}
	}

	private class RealAddress
	{
		public byte codePage;
		public String address;
        public RealAddress()
		{
            codePage = 0;
            address = "";
        }
	}

	/**
	 * Reads InNumberFBytes bytes as an unsigned big-endian number and moves ReadIntPos[0] past
	 * them; bytes 0x01 0x02 0x03 give 66051. When too few bytes remain it returns -1 and leaves
	 * the cursor where it was, which ProcessCfile uses to find the end of its chain. Four bytes
	 * with the top bit set come out negative.
	 */
	private int ReadInt(byte[] vData, int[] ReadIntPos, int InNumberFBytes)
	{
		int vOut = 0;
        int LocalReadIntPos = ReadIntPos[0];
        if(vData.length >= (LocalReadIntPos + InNumberFBytes)) {
            while (InNumberFBytes > 0) {
                vOut = (vOut * 256) + byteToUnsignedInt(vData[LocalReadIntPos]);
                InNumberFBytes--;
                LocalReadIntPos++;
            }
        }
        else {
            return -1;
        }
		ReadIntPos[0] = LocalReadIntPos;
		return vOut;
	}

	// Reads inside a ring buffer: past CircularStop the position jumps back to CircularStart
	private int ReadIntCircular(byte[] vData, int[] ReadIntPos, int InNumberFBytes, int CircularStart, int CircularStop)
	{
		int vOut = 0;
        // Returns -1 when the ring bounds are empty or inverted, or when the unwrapped read would
        // pass the end of vData. Unlike ReadInt, the cursor moves byte by byte. With start 1004
        // and stop 1099, a two-byte read at 1099 takes byte 1099 and then 1004, leaving the cursor
        // at 1005.
        if ((CircularStart < CircularStop) && (vData.length >= (ReadIntPos[0] + InNumberFBytes)))
        {
            while (InNumberFBytes > 0)
            {
                if(ReadIntPos[0] > CircularStop)
                {
                    ReadIntPos[0] = CircularStart;
                }
                vOut = (vOut * 256) + byteToUnsignedInt(vData[ReadIntPos[0]++]);
                InNumberFBytes--;
            }
        }
        else
        {
            return -1;
        }
        return vOut;
	}
	/**
	 * Turns InNumberFBytes bytes into a string in the platform default charset, then trims
	 * characters up to space from both ends. Out of range it returns "" and does not move the
	 * cursor.
	 */
	private String ReadString(byte[] vData, int[] ReadStringPos, int InNumberFBytes)
	{
        String vOut = "";
        int LocalReadStringPos = ReadStringPos[0];
        if (vData.length >= (LocalReadStringPos + InNumberFBytes))
        {
            byte[] StringBytes = new byte[InNumberFBytes];

            byte[] bytes = Arrays.copyOfRange(vData, LocalReadStringPos, LocalReadStringPos + InNumberFBytes);
            vOut = new String(bytes);
            vOut = vOut.trim();
            ReadStringPos[0] += InNumberFBytes;
        }
        return vOut;
	}
    /**
     * Turns each ring byte into two hex-digit characters and parses them as a decimal int, so 0x01
     * 0x23 gives "0123" and then 123. A nibble above 9 becomes a letter, the parse throws, and 0
     * is returned.
     */
    private int ReadBCDStringToIntCircular(byte[] vData, int[] ReadStringPos, final int InNumberFBytes, int CircularStart, int CircularStop)
    {
        int vOut = 0;
        if (vData.length >= (ReadStringPos[0] + InNumberFBytes))
        {
            String ASCIIStr = "";
            for (int a = 0; a != InNumberFBytes; a++)
            {
                byte BCDbyte = (byte)ReadIntCircular(vData, ReadStringPos, 1, CircularStart, CircularStop);

                byte A;
                byte B;

                A = (byte)((BCDbyte >> 4) & 0x0F);
                if (A <= 0x09)
                {
                    A += 0x30;
                    ASCIIStr += (char)A;
                }
                else
                {
                    A += 0x07;
                    A += 0x30;
                    ASCIIStr += (char)A;
                }

                B = (byte)(BCDbyte & 0x0f);
                if (B <= 0x09)
                {
                    B += 0x30;
                    ASCIIStr += (char)B;
                }
                else
                {
                    B += 0x07;
                    B += 0x30;
                    ASCIIStr += (char)B;
                }
            }
            try
            {
                return vOut = Integer.valueOf(ASCIIStr);
            }
            catch(Exception e)
            {

            }
        }
        return vOut;
    }

    /**
     * Same nibble mapping as the ring version, without parsing. 0x12 0x9A gives "129A", since 10 +
     * 0x07 + 0x30 is 'A'. Out of range it returns "" without moving the cursor.
     */
    private String ReadBCDString(byte[] vData, int[] ReadStringPos, final int InNumberFBytes)
	{
        String vOut = "";
        if(vData.length >= (ReadStringPos[0] + InNumberFBytes)) {
            for (int a = 0; a != InNumberFBytes; a++) {
                byte BCDbyte = (byte)ReadInt(vData,ReadStringPos,1);

                byte A;
                byte B;

                A = (byte)((BCDbyte >> 4) & 0x0F);
                if(A <= 0x09)
                {
                    A += 0x30;
                    vOut += (char)A;
                }
                else
                {
                    A += 0x07;
                    A += 0x30;
                    vOut += (char)A;
                }

                B = (byte)(BCDbyte & 0x0f);
                if(B <= 0x09)
                {
                    B += 0x30;
                    vOut += (char)B;
                }
                else
                {
                    B += 0x07;
                    B += 0x30;
                    vOut += (char)B;
                }
            }
        }
        return vOut;
	}

	/**
	 * Copies the 128 bytes at the cursor and moves past them. If fewer remain, System.arraycopy
	 * throws and the exception reaches the catch in ReadDDDFile.
	 */
	private void ReadSignature(byte[] vData, int[] ReadIntPos, Signature OutSignature)
	{
		System.arraycopy(vData, ReadIntPos[0], OutSignature.signature, 0, byteToUnsignedInt(SIGNATURE_SIZE));
		ReadIntPos[0] += byteToUnsignedInt(SIGNATURE_SIZE);
	}

	/**
	 * OrigCertificate gets all 194 bytes from the starting position. The cursor then moves 128
	 * bytes for the signature, 58 for the remainder and 8 for the authority reference, which adds
	 * up to 194.
	 */
	private void ReadCertificate(byte[] vData, int[] ReadIntPos, Certificate OutCertificate)
	{
		System.arraycopy(vData, ReadIntPos[0], OutCertificate.OrigCertificate, 0, byteToUnsignedInt(CERTIFICATE_SIZE));
		System.arraycopy(vData, ReadIntPos[0], OutCertificate.Signature, 0, byteToUnsignedInt(SIGNATURE_SIZE));
		ReadIntPos[0] += byteToUnsignedInt(SIGNATURE_SIZE);
		System.arraycopy(vData, ReadIntPos[0], OutCertificate.PublicKeyRemainder, 0, byteToUnsignedInt(HASH_SIZE));
		ReadIntPos[0] += byteToUnsignedInt(HASH_SIZE);
		OutCertificate.CertificationAuthorityReference.nationNumeric = (byte)ReadInt(vData, ReadIntPos, 1);
		System.arraycopy(vData, ReadIntPos[0], OutCertificate.CertificationAuthorityReference.nationAlpha, 0, 3);
		ReadIntPos[0] += 3;
		OutCertificate.CertificationAuthorityReference.keySerialNumber = (byte)ReadInt(vData, ReadIntPos, 1);
		System.arraycopy(vData, ReadIntPos[0], OutCertificate.CertificationAuthorityReference.additionalInfo, 0, 2);
		ReadIntPos[0] += 2;
		OutCertificate.CertificationAuthorityReference.caIdentifier = (byte)ReadInt(vData, ReadIntPos, 1);
		return;
	}
    /**
     * Reads 14 bytes: a code page byte and a 13-character number.
     */
    public void ReadVehicleRegistrationNumber(byte[] vData, int[] ReadIntPos, VehicleRegistrationNumber OutData)
    {
        OutData.codePage = (byte)ReadInt(vData, ReadIntPos, 1);
        OutData.vehicleRegNumber = ReadString(vData, ReadIntPos, 13);
    }

    private void ReadVehicleRegistrationIdentification(byte[] vData, int[] ReadIntPos, VehicleRegistrationIdentification OutData)
    {
        OutData.vehicleRegistrationNation = (byte)ReadInt(vData, ReadIntPos, 1);
        ReadVehicleRegistrationNumber(vData, ReadIntPos, OutData.vehicleRegistrationNumber);
        return;
    }

    /**
     * Output slot for ReadUnixTimestamp and ReadUnixTimestampCircular. Their int result only says
     * whether a time was present, so callers take the calendar from here right after each call.
     */
    private Calendar ReadUnixTimestampCalendar;
    /**
     * Reads a 4-byte seconds count from the ring. Only a positive value other than 0x00FFFFFF
     * produces a new UTC calendar. Otherwise 0 is returned and the field keeps the calendar from
     * the previous read.
     */
    private int ReadUnixTimestampCircular(byte[] vData, int[] ReadIntPos, int CircularStart, int CircularStop)
    {
        int ReadPos = ReadIntCircular(vData, ReadIntPos, 4, CircularStart, CircularStop);
        if ((ReadPos > 0) && (ReadPos != 0x00FFFFFF))
        {
            ReadUnixTimestampCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            ReadUnixTimestampCalendar.setTimeInMillis((long)ReadPos * (long)1000);
            return ReadPos;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Reads four bytes as seconds since 1970 and multiplies by 1000 for a UTC calendar, returning
     * the seconds. A zero, a negative value or a read past the end returns 0, with the field set
     * from MAccessories.CalendarNowUTCAddDays(1), so it never carries over an earlier time.
     */
    private int ReadUnixTimestamp(byte[] vData, int[] ReadIntPos)
	{
		int ReadPos = ReadInt(vData, ReadIntPos, 4);
		if (ReadPos > 0)
		{
			ReadUnixTimestampCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			ReadUnixTimestampCalendar.setTimeInMillis((long)ReadPos * (long)1000);
			return ReadPos;
		}
		else {
            ReadUnixTimestampCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            ReadUnixTimestampCalendar = MAccessories.CalendarNowUTCAddDays(1);
            return 0;
        }
	}

	/**
	 * Reads 16 bytes in one of two layouts chosen by IsDriver. Fields that belong to the other
	 * layout keep their defaults.
	 */
	private void ReadCardNumber(byte[] vData, int[] ReadIntPos, CardNumber OutCardNumber, Boolean IsDriver) {
        if(IsDriver)
        {
            OutCardNumber.driverIdentification = ReadString(vData, ReadIntPos, 14);
        }
        else
        {
            OutCardNumber.ownerIdentification = ReadString(vData, ReadIntPos, 13);
            OutCardNumber.cardConsecutiveIndex = (byte)ReadInt(vData, ReadIntPos, 1);
        }

        OutCardNumber.cardReplacementIndex = (byte)ReadInt(vData, ReadIntPos, 1);
        OutCardNumber.cardRenewalIndex = (byte)ReadInt(vData, ReadIntPos, 1);
		return;
	}

	// The card type read from the data decides the layout; IsDriverCard is not used
	private void ReadFullCardNumber(byte[] vData, int[] ReadIntPos, FullCardNumber OutFullCardNumber, Boolean IsDriverCard)
	{
		OutFullCardNumber.cardType = (byte)ReadInt(vData, ReadIntPos, 1);
        // Only card type 1 reads as a driver number; every other type, including 0, takes the 13 +
        // 1 character layout. Both layouts are 16 bytes, so the cursor ends 18 bytes on either
        // way.
        OutFullCardNumber.cardNumber.IsDriverCard = OutFullCardNumber.cardType == 1;
        OutFullCardNumber.cardIssuingMemberState = (byte)ReadInt(vData, ReadIntPos, 1);
        ReadCardNumber(vData, ReadIntPos, OutFullCardNumber.cardNumber, OutFullCardNumber.cardNumber.IsDriverCard);
	}
	/**
	 * Reads 36 bytes: a code page byte and 35 characters.
	 */
	private void ReadAddress(byte[] vData, int[] ReadIntPos, RealAddress OutData)
	{
		OutData.codePage = (byte)ReadInt(vData, ReadIntPos, 1);
		OutData.address = ReadString(vData, ReadIntPos, 35);
		return;
	}
	/**
	 * Reads 36 bytes: a code page byte and 35 characters.
	 */
	private void ReadRealName(byte[] vData, int[] ReadIntPos, RealName OutData)
	{
		OutData.codePage = (byte)ReadInt(vData, ReadIntPos, 1);
		OutData.name = ReadString(vData, ReadIntPos, 35);
		return;
	}
	/**
	 * Reads 98 bytes: two times, name 36, address 36 and card number 18.
	 */
	private void ReadVuCompanyLockRecord(byte[] vData, int[] ReadIntPos, VuCompanyLocksRecord OutData)
	{
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.lockInTime = ReadUnixTimestampCalendar;
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.lockOutTime = ReadUnixTimestampCalendar;

		ReadRealName(vData, ReadIntPos, OutData.companyName);
		ReadAddress(vData, ReadIntPos, OutData.companyAddress);
		ReadFullCardNumber(vData, ReadIntPos, OutData.companyCardNumber, false);
		return;
	}
	/**
	 * Reads 31 bytes: type 1, time 4, card number 18, and two 4-byte period limits.
	 */
	private void ReadVuControlActivityData(byte[] vData, int[] ReadIntPos, VuControlActivityRecord OutData)
	{
		OutData.controlType = (byte)ReadInt(vData, ReadIntPos, 1);
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.controlTime = ReadUnixTimestampCalendar;
		ReadFullCardNumber(vData, ReadIntPos, OutData.controlCardNumber, false);
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.downloadPeriodBeginTime = ReadUnixTimestampCalendar;
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.downloadPeriodEndTime = ReadUnixTimestampCalendar;
		return;
	}
	/**
	 * Reads 19 bytes: a 15-byte registration and a withdrawal time.
	 */
	private void ReadPreviousVehicleInfo(byte[] vData, int[] ReadIntPos, PreviousVehicleInfo OutData)
	{
		ReadVehicleRegistrationIdentification(vData, ReadIntPos, OutData.VehicleRegistrationIdentification);
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.cardWithdrawalTime = ReadUnixTimestampCalendar;
		return;
	}
	/**
	 * Reads the 129-byte insertion record in file order. Each time is taken from the shared
	 * calendar field right after its read.
	 */
	private void ReadVuCardIWRecord(byte[] vData, int[] ReadIntPos, VuCardIWRecord OutData)
	{
		ReadRealName(vData, ReadIntPos, OutData.CardHolderName.holderSureName);
		ReadRealName(vData, ReadIntPos, OutData.CardHolderName.holderFirstName);
		ReadFullCardNumber(vData, ReadIntPos, OutData.fullCardNumber, false);
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.cardExpiryDate = ReadUnixTimestampCalendar;
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.cardInsertionTime = ReadUnixTimestampCalendar;
		OutData.vehicleOdometerValueAtInsertion = ReadInt(vData, ReadIntPos, 3);
		OutData.cardSlotNumber = (byte)ReadInt(vData, ReadIntPos, 1);
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.cardWithdrawalTime = ReadUnixTimestampCalendar;
		OutData.vehicleOdometerValueAtWithdrawal = ReadInt(vData, ReadIntPos, 3);
		ReadPreviousVehicleInfo(vData, ReadIntPos, OutData.previousVehicleInfo);
		OutData.manualInputFlag = (byte)ReadInt(vData, ReadIntPos, 1);
		return;
	}
    /**
     * Reads 10 bytes: time 4, entry type, country, region, and a 3-byte odometer.
     */
    private void ReadPlaceRecord(byte[] vData, int[] ReadIntPos, PlaceRecord OutData)
    {
        ReadUnixTimestamp(vData, ReadIntPos);
        OutData.EntryTime = ReadUnixTimestampCalendar;
        OutData.entryTypeDailyWorkPeriod = (byte)ReadInt(vData, ReadIntPos, 1);
        OutData.dailyWorkPeriodCounty = (byte)ReadInt(vData, ReadIntPos, 1);
        OutData.dailyWorkPeriodRegion = (byte)ReadInt(vData, ReadIntPos, 1);
        OutData.vehicleOdometerValue = ReadInt(vData, ReadIntPos, 3);
        return;
    }

    /**
     * Reads 28 bytes: an 18-byte card number followed by a 10-byte place record.
     */
    private void ReadVuPlaceDailyWorkPeriodRecord(byte[] vData, int[] ReadIntPos, VuPlaceDailyWorkPeriodRecord OutData)
	{
		ReadFullCardNumber(vData, ReadIntPos, OutData.fullCardNumber, false);
		ReadPlaceRecord(vData, ReadIntPos, OutData.placeRecord);
		return;
	}

    /**
     * Returns the raw timestamp result, so ReadSpecificCondition can drop records whose time is 0.
     */
    private int ReadVuSpecificConditionData(byte[] vData, int[] ReadIntPos, SpecificConditionRecord OutData)
    {
        int RetInt = ReadUnixTimestamp(vData, ReadIntPos);
        OutData.EntryTime = ReadUnixTimestampCalendar;
        OutData.SpecificConditionType= (byte)ReadInt(vData, ReadIntPos, 1);
        return RetInt;
	}
	/**
	 * Reads 82 bytes: two type bytes, two times, and four 18-byte card numbers. The card type read
	 * inside each one decides its layout.
	 */
	private void ReadVuFaultRecord(byte[] vData, int[] ReadIntPos, VuFaultRecord OutData)
	{
        Boolean ShortForm = true;
        OutData.FaultType = (byte)ReadInt(vData, ReadIntPos, 1);
		OutData.FaultRecordPurpose = (byte)ReadInt(vData, ReadIntPos, 1);
        ReadUnixTimestamp(vData, ReadIntPos);
		OutData.FaultBeginTime = ReadUnixTimestampCalendar;
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.FaultEndTime = ReadUnixTimestampCalendar;

		ReadFullCardNumber(vData, ReadIntPos, OutData.cardNumberDriverSlotBegin, ShortForm);
		ReadFullCardNumber(vData, ReadIntPos, OutData.cardNumberCodriverSlotBegin, ShortForm);
		ReadFullCardNumber(vData, ReadIntPos, OutData.cardNumberDriverSlotEnd, ShortForm);
		ReadFullCardNumber(vData, ReadIntPos, OutData.cardNumberCodriverSlotEnd, ShortForm);
		return;
	}
	/**
	 * Reads 83 bytes: the 82-byte fault layout followed by a count byte.
	 */
	private void ReadVuEventRecord(byte[] vData, int[] ReadIntPos, VuEventRecord OutData)
	{
        Boolean ShortForm = true;
        OutData.EventType = (byte)ReadInt(vData, ReadIntPos, 1);
		OutData.EventRecordPurpose = (byte)ReadInt(vData, ReadIntPos, 1);
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.EventBeginTime = ReadUnixTimestampCalendar;
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.EventEndTime = ReadUnixTimestampCalendar;
		ReadFullCardNumber(vData, ReadIntPos, OutData.cardNumberDriverSlotBegin, ShortForm);
		ReadFullCardNumber(vData, ReadIntPos, OutData.cardNumberCodriverSlotBegin, ShortForm);
		ReadFullCardNumber(vData, ReadIntPos, OutData.cardNumberDriverSlotEnd, ShortForm);
		ReadFullCardNumber(vData, ReadIntPos, OutData.cardNumberCodriverSlotEnd, ShortForm);
		OutData.SimilarEventsNumber = (byte)ReadInt(vData, ReadIntPos, 1);
		return;
	}
	/**
	 * Reads 9 bytes: two times and a count.
	 */
	private void ReadVuOverSpeedingControlData(byte[] vData, int[] ReadIntPos, VuOverSpeedingControlData OutData)
	{
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.LastOverSpeedControlTime = ReadUnixTimestampCalendar;
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.FirstOverSpeedSince = ReadUnixTimestampCalendar;
		OutData.NumberOfOverSpeedSince = (byte)ReadInt(vData, ReadIntPos, 1);
        return;
	}
	/**
	 * Reads 31 bytes: two type bytes, two times, two speed bytes, card number 18 and a count.
	 */
	private void ReadVuOverSpeedingEventData(byte[] vData, int[] ReadIntPos, VuOverSpeedingEventRecord OutData)
	{
        OutData.EventType = (byte)ReadInt(vData, ReadIntPos, 1);
        OutData.EventRecordPurpose = (byte)ReadInt(vData, ReadIntPos, 1);
        ReadUnixTimestamp(vData, ReadIntPos);
		OutData.EventBeginTime = ReadUnixTimestampCalendar;
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.EventEndTime = ReadUnixTimestampCalendar;
        OutData.MaxSpeedValue = (byte)ReadInt(vData, ReadIntPos, 1);
        OutData.AvarageSpeedValue = (byte)ReadInt(vData, ReadIntPos, 1);
        ReadFullCardNumber(vData, ReadIntPos, OutData.CardNumberDriverSlotBegin, true);
        OutData.SimilarEventsNumber = (byte)ReadInt(vData, ReadIntPos, 1);
		return;
	}
	/**
	 * Reads 98 bytes: two times, name 36, address 36 and card number 18.
	 */
	private void ReadVuTimeAdjustmentRecord(byte[] vData, int[] ReadIntPos, VuTimeAdjustmentRecord OutData)
	{
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.OldTimeValue = ReadUnixTimestampCalendar;
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.NewTimeValue = ReadUnixTimestampCalendar;
		ReadRealName(vData, ReadIntPos, OutData.WorkshopName);
		ReadAddress(vData, ReadIntPos, OutData.WorkshopAddress);
		ReadFullCardNumber(vData, ReadIntPos, OutData.WorkshopCardNumber, false);
		return;
	}
	/**
	 * Reads 64 bytes. The 60 speed bytes are copied raw, with no conversion.
	 */
	private void ReadVuDetailedSpeedBlock(byte[] vData, int[] ReadIntPos, VuDetailedSpeedBlock OutData)
	{
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.SpeedBlockBeginDate = ReadUnixTimestampCalendar;
		System.arraycopy(vData, ReadIntPos[0], OutData.SpeedsPerSecond, 0, SPEEDBLOCK_SIZE);
		ReadIntPos[0] += SPEEDBLOCK_SIZE;
		return;
	}
	/**
	 * Reads 8 bytes: a 4-character version and an installation time.
	 */
	private void ReadVuSoftwareIdentification(byte[] vData, int[] ReadIntPos, VuSoftwareIdentification OutData)
	{
        OutData.vuSoftwareVersion = ReadString(vData, ReadIntPos, 4);
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.vuSoftwareInstallationDate = ReadUnixTimestampCalendar;
		return;
	}
	/**
	 * Reads the 116-byte identification in file order.
	 */
	private void ReadVuIdentification(byte[] vData, int[] ReadIntPos, VuIdentification OutData)
	{
		ReadRealName(vData, ReadIntPos, OutData.vuManufactureName);
		ReadAddress(vData, ReadIntPos, OutData.vuManufactureAddress);
		OutData.vuPartNumber = ReadString(vData, ReadIntPos, 16);
		ReadExtendedSerialNumber(vData, ReadIntPos, OutData.vuSerialNumber);
		ReadVuSoftwareIdentification(vData, ReadIntPos, OutData.VuSoftwareIdentification);
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.vuManufacturingDate = ReadUnixTimestampCalendar;
		OutData.VuApprovalNumber = ReadString(vData, ReadIntPos, 8);
		return;
	}
	/**
	 * Reads 8 bytes. monthYear keeps the two BCD bytes as four characters.
	 */
	private void ReadExtendedSerialNumber(byte[] vData, int[] ReadIntPos, ExtendedSerialNumber OutData)
	{
		OutData.serialNumber =  ReadInt(vData, ReadIntPos, 4);
		OutData.monthYear = ReadBCDString(vData, ReadIntPos, 2);
		OutData.type = (byte)ReadInt(vData, ReadIntPos, 1);
        OutData.ManufacturerCode = (byte)ReadInt(vData, ReadIntPos, 1);
		return;
	}
	/**
	 * Reads 20 bytes: serial 8, approval number 8 and a pairing time.
	 */
	private void ReadSensorPaired(byte[] vData, int[] ReadIntPos, SensorPaired OutData)
	{
		ReadExtendedSerialNumber(vData, ReadIntPos, OutData.sensorSerialnumber);
		OutData.sensorApprovalNumber = ReadString(vData, ReadIntPos, 8);
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.sensorPairingDateFirst = ReadUnixTimestampCalendar;
		return;
	}
	/**
	 * Reads the 167-byte calibration record in file order. The three 2-byte constants are stored
	 * as short.
	 */
	private void ReadVuCalibrationRecord(byte[] vData, int[] ReadIntPos, VuCalibrationRecord OutData)
	{
		OutData.calibrationPurpose = (byte)ReadInt(vData, ReadIntPos, 1);
		ReadRealName(vData, ReadIntPos, OutData.workshopName);
		ReadAddress(vData, ReadIntPos, OutData.workshopAddress);
		ReadFullCardNumber(vData, ReadIntPos, OutData.workshopCardNumber, false);
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.workshopCardExpiryDate = ReadUnixTimestampCalendar;

		OutData.vehicleIdentificationNumber = ReadString(vData, ReadIntPos, 17);
		ReadVehicleRegistrationIdentification(vData, ReadIntPos, OutData.vehicleRegistrationIdentification);
		OutData.wVehicleCharacteristicConstant = (short)ReadInt(vData, ReadIntPos, 2);
		OutData.kConstatntOfRecordEquipment = (short)ReadInt(vData, ReadIntPos, 2);
		OutData.lTyreCircumference = (short)ReadInt(vData, ReadIntPos, 2);
		OutData.tyreSize = ReadString(vData, ReadIntPos, 15);
		OutData.authorisedSpeed = (byte)ReadInt(vData, ReadIntPos, 1);
		OutData.oldOdometerValue = ReadInt(vData, ReadIntPos, 3);
		OutData.newOdometerValue = ReadInt(vData, ReadIntPos, 3);
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.oldTimeValue = ReadUnixTimestampCalendar;
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.newTimeValue = ReadUnixTimestampCalendar;
		ReadUnixTimestamp(vData, ReadIntPos);
		OutData.nextCalibrationDate = ReadUnixTimestampCalendar;
		return;
	}

	/**
	 * Only EFType 0 is read, 25 bytes; any other type leaves OutData untouched.
	 */
	private void ReadICC(byte[] vData, int Pos, EF_ICC OutData, int Length, int Type)
	{
		if (Type == 0)
		{
			OutData.FilePosBeginData = Pos;
			int[] ReadIntPos = {Pos};
			OutData.CardICCIdentification.clockStop = (byte)ReadInt(vData, ReadIntPos, 1);
			ReadExtendedSerialNumber(vData, ReadIntPos, OutData.CardICCIdentification.cardExtendedSerialNumber);
			OutData.CardICCIdentification.cardApprovalNumber = ReadString(vData, ReadIntPos, 8);
			OutData.CardICCIdentification.cardPersonaliserID = (byte)ReadInt(vData, ReadIntPos, 1);
			OutData.CardICCIdentification.embedderIcAssemblerId = ReadString(vData, ReadIntPos, 5);
			OutData.CardICCIdentification.icIdentifier = ReadBCDString(vData, ReadIntPos, 2);
			OutData.FilePosEndData = ReadIntPos[0];
		}
	}

	/**
	 * Only EFType 0 is read: two 4-byte numbers.
	 */
	private void ReadIC(byte[] vData, int Pos, EF_IC OutData, int Length, int Type)
	{
		if (Type == 0)
		{
			int[] ReadIntPos = {Pos};
			OutData.FilePosBeginData = Pos;
			OutData.CardChipIdentification.icSerialNumber = ReadInt(vData, ReadIntPos, 4);
			OutData.CardChipIdentification.icManufacturingReferences = ReadInt(vData, ReadIntPos, 4);
			OutData.FilePosEndData = Pos;
		}
	}

	/**
	 * Reads the certificate of a type 0 item. ProcessCfile verifies it right after this call.
	 */
	private void ReadCAcert(byte[] vData, int Pos, EF_CA_Certificate OutData, int Length, int Type)
	{
		if (Type == 0)
		{
			OutData.FilePosBeginData = Pos;
			ReadCertificate(vData, new int[]{Pos}, OutData.MemberStateCertificate);
			OutData.FilePosEndData = Pos;
		}
	}

	/**
	 * Reads the card certificate of a type 0 item. The check against the CA key follows in
	 * ProcessCfile.
	 */
	private void ReadCardCert(byte[] vData, int Pos, EF_CardCertificate OutData, int Length, int Type)
	{
		if (Type == 0)
		{
			OutData.FilePosBeginData = Pos;
			int[] ReadIntPos = {Pos};
			ReadCertificate(vData, ReadIntPos, OutData.CardCertificate);
			OutData.FilePosEndData = ReadIntPos[0];
		}
	}

	/**
	 * Type 0 reads the 10 data bytes and type 1 reads the 128-byte signature. The other readers
	 * with a Type == 1 branch split the same way.
	 */
	private void ReadEFApplication_Identification(byte[] vData, int Pos, EF_Application_Identification OutData, int Length, int Type)
	{
		int[] ReadIntPos = new int[1];
		if (Type == 0)
		{
			ReadIntPos[0] = Pos;
			OutData.FilePosBeginData = Pos;
			OutData.DriverCardApplicationIdentification.typeOfTachographCardId = (byte)ReadInt(vData, ReadIntPos, 1);
			OutData.DriverCardApplicationIdentification.CardStructureVersion = ReadBCDString(vData, ReadIntPos, 2);
			OutData.DriverCardApplicationIdentification.noOfEventsPerType = (byte)ReadInt(vData, ReadIntPos, 1);
			OutData.DriverCardApplicationIdentification.noOfFaultsPerType = (byte)ReadInt(vData, ReadIntPos, 1);
			OutData.DriverCardApplicationIdentification.activityStructureLength = (short)ReadInt(vData, ReadIntPos, 2);
			OutData.DriverCardApplicationIdentification.noOfCardVehicleRecords = (short)ReadInt(vData, ReadIntPos, 2);
			OutData.DriverCardApplicationIdentification.noOfCardPlaceRecords = (byte)ReadInt(vData, ReadIntPos, 1);
			OutData.FilePosEndData = ReadIntPos[0];
		}
		else if (Type == 1)
		{
			OutData.FilePosBeginSignature = Pos;
			ReadIntPos[0] = Pos;
			ReadSignature(vData, ReadIntPos, OutData.Signature);
			OutData.FilePosEndSignature = ReadIntPos[0];
		}
	}

	/**
	 * The layout follows CardType: 1 reads a 14-character driver number, anything else 13
	 * characters and a consecutive index, 16 bytes either way. The whole data part is 143 bytes,
	 * ending with a BCD birth date and a 2-character language.
	 */
	private void ReadEFIdentification(byte[] vData, int Pos, EF_Identification OutData, int Length, int Type, int CardType)
	{
		int[] ReadIntPos = new int[1];
		if (Type == 0)
		{
			OutData.FilePosBeginData = Pos;
			ReadIntPos[0] = Pos;
			OutData.CardIdentification.cardIssuingMemberState = (byte)ReadInt(vData, ReadIntPos, 1);
			ReadCardNumber(vData, ReadIntPos, OutData.CardIdentification.CardNumber, CardType == 1);
			ReadRealName(vData, ReadIntPos, OutData.CardIdentification.cardIssuingAuthorityName);
			ReadUnixTimestamp(vData, ReadIntPos);
			OutData.CardIdentification.cardIssueDate = ReadUnixTimestampCalendar;
			ReadUnixTimestamp(vData, ReadIntPos);
			OutData.CardIdentification.cardValidityBegin = ReadUnixTimestampCalendar;
			ReadUnixTimestamp(vData, ReadIntPos);
			OutData.CardIdentification.cardExpiryDate = ReadUnixTimestampCalendar;
			ReadRealName(vData, ReadIntPos, OutData.DriverCardHolderIdentification.cardHolderName.holderSureName);
			ReadRealName(vData, ReadIntPos, OutData.DriverCardHolderIdentification.cardHolderName.holderFirstName);
			// Four BCD bytes become eight digit characters in year, month, day order for
			// BCDTODate.
			OutData.DriverCardHolderIdentification.cardHolderBirthDate = BCDTODate(vData, ReadIntPos, 4);
			OutData.DriverCardHolderIdentification.cardHolderPreferredLanguage = ReadString(vData, ReadIntPos, 2);
			OutData.FilePosEndData = ReadIntPos[0];
		}
		else if (Type == 1)
		{
			OutData.FilePosBeginSignature = Pos;
			ReadIntPos[0] = Pos;
			ReadSignature(vData, ReadIntPos, OutData.Signature);
			OutData.FilePosEndSignature = ReadIntPos[0];
		}
	}

	// Turns InNumberFBytes BCD bytes into digit characters and parses them as a date
	private Calendar BCDTODate(byte[] vData, int[] ReadIntPos, int InNumberFBytes)
	{
		try
		{
			// Each nibble plus 0x30 becomes one character, with no letter mapping. Four bytes give
			// eight characters, which StringToUTCCalendar turns into a UTC date.
			byte[] Digits = new byte[InNumberFBytes * 2];
			int EndPos = ReadIntPos[0] + InNumberFBytes;
			int d = 0;
			while (ReadIntPos[0] < EndPos)
			{
				Digits[d++] = (byte)((((byte)(vData[ReadIntPos[0]] >> 4)) & 0x0F) + 0x30);
				Digits[d++] = (byte)((vData[ReadIntPos[0]] & 0x0F) + 0x30);
				ReadIntPos[0]++;
			}
			return StringToUTCCalendar(new String(Digits));
		}
		catch (Exception e)
		{
			// Any exception, such as a read past the end of vData, returns null instead of a date.
			MAccessories.myLogError(group, "BCDTODate Exception = " + e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * Reads 6 × RecordsPerType records of 24 bytes from consecutive positions; pair (a, b) sits at
	 * (a * 6 + b) * 24 from Pos, so a = 2, b = 3 is at Pos + 360. Only records with both times
	 * positive are kept, and cardEventRecords stays null when none are.
	 */
	private void ReadEFEvents_Data(byte[] vData, int Pos, EF_Events_Data OutData, int Length, int Type, int CardType, int RecordsPerType)
	{
		int[] ReadIntPos = new int[1];
		if (Type == 0)
		{
			OutData.FilePosBeginData = Pos;
			if (RecordsPerType > 0)
			{
				OutData.CardEventData = new CardEventData();
				ArrayList<cardEventRecord> Records = new ArrayList<>();
				for (int a = 0; a != RecordsPerType; a++)
				{
					for (int b = 0; b != 6; b++)
					{
						cardEventRecord Record = new cardEventRecord();
						ReadIntPos[0] = (a * 6 + b) * 24 + Pos;
						Record.eventType = (byte)ReadInt(vData, ReadIntPos, 1);
						int BeginTime = ReadUnixTimestamp(vData, ReadIntPos);
						Record.eventBeginTime = (Calendar)ReadUnixTimestampCalendar.clone();
						int EndTime = ReadUnixTimestamp(vData, ReadIntPos);
						Record.eventEndTime = (Calendar)ReadUnixTimestampCalendar.clone();
						ReadVehicleRegistrationIdentification(vData, ReadIntPos, Record.eventVehicleRegistration);
						if (BeginTime > 0 && EndTime > 0)
						{
							Records.add(Record);
						}
					}
				}
				if (Records.size() > 0)
				{
					OutData.CardEventData.cardEventRecords = new cardEventRecord[Records.size()];
					for (int r = 0; r < Records.size(); r++)
					{
						OutData.CardEventData.cardEventRecords[r] = Records.get(r);
					}
				}
				Records.clear();
			}
			OutData.FilePosEndData = Pos;
		}
		else if (Type == 1)
		{
			OutData.FilePosBeginSignature = Pos;
			ReadIntPos[0] = Pos;
			ReadSignature(vData, ReadIntPos, OutData.Signature);
			OutData.FilePosEndSignature = ReadIntPos[0];
		}
	}

	/**
	 * Same walk as ReadEFEvents_Data with two records per type, so it reads 2 × RecordsPerType
	 * records of 24 bytes.
	 */
	private void ReadFaultsData(byte[] vData, int Pos, EF_Faults_Data OutData, int Length, int Type, int CardType, int RecordsPerType)
	{
		int[] ReadIntPos = new int[1];
		if (Type == 0)
		{
			OutData.FilePosBeginData = Pos;
			if (RecordsPerType > 0)
			{
				OutData.CardFaultData = new CardFaultData();
				ArrayList<CardFaultRecord> Records = new ArrayList<>();
				for (int a = 0; a != RecordsPerType; a++)
				{
					for (int b = 0; b != 2; b++)
					{
						CardFaultRecord Record = new CardFaultRecord();
						ReadIntPos[0] = (a * 2 + b) * 24 + Pos;
						Record.FaultType = (byte)ReadInt(vData, ReadIntPos, 1);
						int BeginTime = ReadUnixTimestamp(vData, ReadIntPos);
						Record.FaultBeginTime = (Calendar)ReadUnixTimestampCalendar.clone();
						int EndTime = ReadUnixTimestamp(vData, ReadIntPos);
						Record.FaultEndTime = (Calendar)ReadUnixTimestampCalendar.clone();
						ReadVehicleRegistrationIdentification(vData, ReadIntPos, Record.FaultVehicleRegistration);
						if (BeginTime > 0 && EndTime > 0)
						{
							Records.add(Record);
						}
					}
				}
				if (Records.size() > 0)
				{
					OutData.CardFaultData.CardFaultRecords = new CardFaultRecord[Records.size()];
					for (int r = 0; r < Records.size(); r++)
					{
						OutData.CardFaultData.CardFaultRecords[r] = Records.get(r);
					}
				}
				Records.clear();
			}
			OutData.FilePosEndData = Pos;
		}
		else if (Type == 1)
		{
			OutData.FilePosBeginSignature = Pos;
			ReadIntPos[0] = Pos;
			ReadSignature(vData, ReadIntPos, OutData.Signature);
			OutData.FilePosEndSignature = ReadIntPos[0];
		}
	}

	// Walks the daily records of the circular activity buffer from the oldest to the newest one
	private int ReadDriverActivity(byte[] vData, int Pos, EF_Driver_Activity_Data OutData, int Length, int Type, int CardType, int StructureLength)
	{
		if (Type == 0)
		{
			OutData.FilePosBeginData = Pos;
			// The ring runs from Pos + 4, just after the two pointers, to the last byte of the
			// item. With Pos 1000 and Length 100, that is 1004 to 1099.
			int CircularStop = OutData.FilePosBeginData + Length - 1;
			OutData.FilePosEndData = CircularStop;
			// DayCount is only tested for being positive, so a StructureLength below 16 means no
			// records are walked.
			int DayCount = (StructureLength - 4) / 12;
			OutData.CardDriverActivity = new CardDriverActivity();
			int[] ReadIntPos = {Pos};
			short OldestPointer = (short)ReadInt(vData, ReadIntPos, 2);
			OutData.CardDriverActivity.activityPointerOldestDayRecord = OldestPointer;
			// A pointer beyond Length returns -2, which makes ProcessCfile stop reading further
			// items.
			if (OldestPointer > Length)
			{
				return -2;
			}
			short NewestPointer = (short)ReadInt(vData, ReadIntPos, 2);
			OutData.CardDriverActivity.activityPointerNewestRecord = NewestPointer;
			if (NewestPointer > Length)
			{
				return -2;
			}
			int RecordsStart = ReadIntPos[0];
			int CircularStart = Pos + 4;
			int RecordPos = OldestPointer + RecordsStart;
			int NewestPos = NewestPointer + RecordsStart;
			if (DayCount > 0)
			{
				ArrayList<activityDailyRecord> Records = new ArrayList<>();
				ArrayList<ActivityChangeInfo> Changes = new ArrayList<>();
				boolean More = true;
				short RecordLength = -1;
				int Walked = 0;
				while (More)
				{
					activityDailyRecord Record = new activityDailyRecord();
					// The test comes before the read, so the record at the newest pointer is the
					// last one added.
					if (RecordPos == NewestPos)
					{
						More = false;
					}
					int[] RecordReadPos = {RecordPos};
					Record.activityPreviousRecordLength = (short)ReadIntCircular(vData, RecordReadPos, 2, CircularStart, CircularStop);
					// a previous length that differs from the last read length marks a broken chain
					boolean LengthMismatch = RecordLength >= 0 && RecordLength != Record.activityPreviousRecordLength;
					RecordLength = (short)ReadIntCircular(vData, RecordReadPos, 2, CircularStart, CircularStop);
					// A length under 14 returns -1 at once. Records gathered so far are not
					// stored, because the array is only filled after the loop, and ProcessCfile
					// stops reading further items.
					if (RecordLength < 14)
					{
						return -1;
					}
					if (LengthMismatch)
					{
						// With a mismatch the record is read as 14 bytes, the 12 header bytes plus
						// one change word. The walk then moves on 14 bytes instead of trusting the
						// stored length.
						RecordLength = 14;
					}
					Record.activityRecordLength = RecordLength;
					ReadUnixTimestampCircular(vData, RecordReadPos, CircularStart, CircularStop);
					Record.activityRecordDate = (Calendar)ReadUnixTimestampCalendar.clone();
					// date() sets activityRecordDate itself to midnight too, because it changes
					// the calendar it is given.
					Record.BaseDate = date(Record.activityRecordDate);
					Record.activityDailyPresenceCounter = (short)ReadBCDStringToIntCircular(vData, RecordReadPos, 2, CircularStart, CircularStop);
					Record.activityDayDistance = (short)ReadIntCircular(vData, RecordReadPos, 2, CircularStart, CircularStop);
					int ChangeCount;
					if (Record.activityRecordLength == 0)
					{
						ChangeCount = 0;
					}
					else
					{
						// A length of 20 gives (20 - 12) / 2 = 4 change words.
						ChangeCount = (Record.activityRecordLength - 12) / 2;
					}
					for (int c = 0; c != ChangeCount; c++)
					{
						ActivityChangeInfo Info = new ActivityChangeInfo();
						int Value = ReadIntCircular(vData, RecordReadPos, 2, CircularStart, CircularStop);
						Info.Value = Value;
						Info.t = (short)(Value & 0x7FF);
						Info.a = (byte)((Value >> 11) & 3);
						Info.p = (byte)((Value >> 13) & 1);
						Info.c = (byte)((Value >> 14) & 1);
						Info.s = (byte)((Value >> 15) & 1);
						// t counts minutes, so t * 60 seconds are added to BaseDate. For t = 0
						// DatesAddSec returns BaseDate itself, not a copy.
						Info.CalculatedTime = DatesAddSec(Record.BaseDate, Info.t * 60);
						Changes.add(Info);
					}
					if (Changes.size() > 0)
					{
						Record.ActivityChangeInfos = new ActivityChangeInfo[Changes.size()];
						for (int c = 0; c < Changes.size(); c++)
						{
							Record.ActivityChangeInfos[c] = Changes.get(c);
						}
					}
					Records.add(Record);
					Changes.clear();
					// The next record starts where this one's bytes ended. The wrap test covers a
					// record that ends exactly on CircularStop.
					RecordPos = RecordReadPos[0];
					if (RecordPos > CircularStop)
					{
						RecordPos = CircularStart;
					}
					// Walked caps the walk at about one pass over the item, so a newest pointer
					// that never matches a record start cannot loop forever.
					Walked += RecordLength;
					if (Walked > Length)
					{
						More = false;
					}
				}
				if (Records.size() > 0)
				{
					OutData.CardDriverActivity.activityDailyRecords = new activityDailyRecord[Records.size()];
					for (int r = 0; r < Records.size(); r++)
					{
						OutData.CardDriverActivity.activityDailyRecords[r] = Records.get(r);
					}
				}
				Records.clear();
			}
		}
		else if (Type == 1)
		{
			OutData.FilePosBeginSignature = Pos;
			int[] ReadIntPos = {Pos};
			ReadSignature(vData, ReadIntPos, OutData.Signature);
			OutData.FilePosEndSignature = ReadIntPos[0];
		}
		return 0;
	}

	/**
	 * Reads RecordCount records of 31 bytes behind a two-byte newest index, starting one past it
	 * and wrapping. With 84 records and index 10, that is indices 11 to 83, then 0 to 10. Records
	 * with a zero end odometer are left out.
	 */
	private void ReadVehicleUsed(byte[] vData, int Pos, EF_Vehicle_Used OutData, int Length, int Type, int CardType, int RecordCount)
	{
		int[] ReadIntPos = new int[1];
		if (Type == 0)
		{
			OutData.FilePosBeginData = Pos;
			OutData.CardVehiclesUsed = new CardVehiclesUsed();
			if (RecordCount > 0)
			{
				ArrayList<CardVehicleRecord> Records = new ArrayList<>();
				ReadIntPos[0] = Pos;
				short NewestPointer = (short)ReadInt(vData, ReadIntPos, 2);
				OutData.CardVehiclesUsed.vehiclePointerNewestRecord = NewestPointer;
				Pos = ReadIntPos[0];
				// start after the newest record so the records come out oldest first
				int Index;
				// A pointer equal to RecordCount would otherwise start past the last record, so it
				// starts at 0 instead.
				if (NewestPointer == RecordCount)
				{
					Index = 0;
				}
				else
				{
					Index = NewestPointer + 1;
				}
				for (int r = 0; r != RecordCount; r++, Index++)
				{
					CardVehicleRecord Record = new CardVehicleRecord();
					if (Index == RecordCount)
					{
						Index = 0;
					}
					int[] RecordReadPos = {Index * 31 + Pos};
					Record.vehicleOdometerBegin = ReadInt(vData, RecordReadPos, 3);
					Record.vehicleOdometerEnd = ReadInt(vData, RecordReadPos, 3);
					ReadUnixTimestamp(vData, RecordReadPos);
					Record.vehicleFirstUse = ReadUnixTimestampCalendar;
					ReadUnixTimestamp(vData, RecordReadPos);
					Record.vehicleLastUse = ReadUnixTimestampCalendar;
					ReadVehicleRegistrationIdentification(vData, RecordReadPos, Record.vehicleRegistration);
					Record.vuDataBlockCounter = ReadInt(vData, RecordReadPos, 2);
					if (Record.vehicleOdometerEnd > 0)
					{
						Records.add(Record);
					}
				}
				if (Records.size() > 0)
				{
					OutData.CardVehiclesUsed.CardVehicleRecords = new CardVehicleRecord[Records.size()];
					for (int r = 0; r < Records.size(); r++)
					{
						OutData.CardVehiclesUsed.CardVehicleRecords[r] = Records.get(r);
					}
				}
				Records.clear();
			}
			OutData.FilePosEndData = Pos + Length;
		}
		else if (Type == 1)
		{
			OutData.FilePosBeginSignature = Pos;
			ReadIntPos[0] = Pos;
			ReadSignature(vData, ReadIntPos, OutData.Signature);
			OutData.FilePosEndSignature = ReadIntPos[0];
		}
	}

	/**
	 * Same walk as ReadVehicleUsed, with a one-byte newest index and 10-byte records. Records with
	 * a zero odometer are left out.
	 */
	private void ReadPlaces(byte[] vData, int Pos, EF_Places OutData, int Length, int Type, int CardType, int RecordCount)
	{
		int[] ReadIntPos = new int[1];
		if (Type == 0)
		{
			OutData.FilePosBeginData = Pos;
			OutData.CardPlaceDailyWorkPeriod = new CardPlaceDailyWorkPeriod();
			if (RecordCount > 0)
			{
				ArrayList<PlaceRecord> Records = new ArrayList<>();
				ReadIntPos[0] = Pos;
				byte NewestPointer = (byte)ReadInt(vData, ReadIntPos, 1);
				OutData.CardPlaceDailyWorkPeriod.placePointerNewestRecord = NewestPointer;
				Pos = ReadIntPos[0];
				// start after the newest record so the records come out oldest first
				int Index;
				if (NewestPointer == RecordCount)
				{
					Index = 0;
				}
				else
				{
					Index = NewestPointer + 1;
				}
				for (int r = 0; r != RecordCount; r++, Index++)
				{
					PlaceRecord Record = new PlaceRecord();
					if (Index == RecordCount)
					{
						Index = 0;
					}
					int[] RecordReadPos = {Index * 10 + Pos};
					ReadUnixTimestamp(vData, RecordReadPos);
					Record.EntryTime = ReadUnixTimestampCalendar;
					Record.entryTypeDailyWorkPeriod = (byte)ReadInt(vData, RecordReadPos, 1);
					Record.dailyWorkPeriodCounty = (byte)ReadInt(vData, RecordReadPos, 1);
					Record.dailyWorkPeriodRegion = (byte)ReadInt(vData, RecordReadPos, 1);
					Record.vehicleOdometerValue = ReadInt(vData, RecordReadPos, 3);
					if (Record.vehicleOdometerValue > 0)
					{
						Records.add(Record);
					}
				}
				if (Records.size() > 0)
				{
					OutData.CardPlaceDailyWorkPeriod.PlaceRecords = new PlaceRecord[Records.size()];
					for (int r = 0; r < Records.size(); r++)
					{
						OutData.CardPlaceDailyWorkPeriod.PlaceRecords[r] = Records.get(r);
					}
				}
				Records.clear();
			}
			OutData.FilePosEndData = Pos + Length;
		}
		else if (Type == 1)
		{
			OutData.FilePosBeginSignature = Pos;
			ReadIntPos[0] = Pos;
			ReadSignature(vData, ReadIntPos, OutData.Signature);
			OutData.FilePosEndSignature = ReadIntPos[0];
		}
	}

	/**
	 * Reads 19 bytes: session time and registration.
	 */
	private void ReadCurrentUsage(byte[] vData, int Pos, EF_Current_Usage OutData, int Length, int Type, int CardType)
	{
		int[] ReadIntPos = new int[1];
		if (Type == 0)
		{
			OutData.FilePosBeginData = Pos;
			OutData.CardCurrentUse = new CardCurrentUse();
			ReadIntPos[0] = Pos;
			ReadUnixTimestamp(vData, ReadIntPos);
			OutData.CardCurrentUse.sessionOpenTime = ReadUnixTimestampCalendar;
			ReadVehicleRegistrationIdentification(vData, ReadIntPos, OutData.CardCurrentUse.sessionOpenVehicle);
			OutData.FilePosEndData = ReadIntPos[0];
		}
		else if (Type == 1)
		{
			OutData.FilePosBeginSignature = Pos;
			ReadIntPos[0] = Pos;
			ReadSignature(vData, ReadIntPos, OutData.Signature);
			OutData.FilePosEndSignature = ReadIntPos[0];
		}
	}

	/**
	 * The 46-byte record is always parsed, but only attached when its control time is positive, so
	 * an empty slot leaves CardControlActivityDataRecord null.
	 */
	private void ReadControlAvtivity(byte[] vData, int Pos, EF_Control_Activity_Data OutData, int Length, int Type, int CardType)
	{
		int[] ReadIntPos = new int[1];
		if (Type == 0)
		{
			CardControlActivityDataRecord Record = new CardControlActivityDataRecord();
			OutData.FilePosBeginData = Pos;
			ReadIntPos[0] = Pos;
			Record.controlType = (byte)ReadInt(vData, ReadIntPos, 1);
			int ControlTime = ReadUnixTimestamp(vData, ReadIntPos);
			Record.controlTime = ReadUnixTimestampCalendar;
			ReadFullCardNumber(vData, ReadIntPos, Record.controlCardNumber, false);
			ReadVehicleRegistrationIdentification(vData, ReadIntPos, Record.controlVehicleRegistration);
			ReadUnixTimestamp(vData, ReadIntPos);
			Record.controlDownloadPeriodBegin = ReadUnixTimestampCalendar;
			ReadUnixTimestamp(vData, ReadIntPos);
			Record.controlDownloadPeriodEnd = ReadUnixTimestampCalendar;
			ReadIntPos[0] = Pos;
			if (ControlTime > 0)
			{
				OutData.CardControlActivityDataRecord = new CardControlActivityDataRecord();
				OutData.CardControlActivityDataRecord = Record;
			}
			OutData.FilePosEndData = Pos;
		}
		else if (Type == 1)
		{
			OutData.FilePosBeginSignature = Pos;
			ReadIntPos[0] = Pos;
			ReadSignature(vData, ReadIntPos, OutData.Signature);
			ReadIntPos[0] = Pos;
			OutData.FilePosEndSignature = Pos;
		}
	}

	/**
	 * Reads a single 4-byte time.
	 */
	private void ReadCardDownload(byte[] vData, int Pos, EF_Card_Download OutData, int Length, int Type, int CardType)
	{
		int[] ReadIntPos = new int[1];
		if (Type == 0)
		{
			OutData.FilePosBeginData = Pos;
			ReadIntPos[0] = Pos;
			ReadUnixTimestamp(vData, ReadIntPos);
			OutData.LastCarDownload = ReadUnixTimestampCalendar;
			OutData.FilePosEndData = ReadIntPos[0];
		}
		else if (Type == 1)
		{
			OutData.FilePosBeginSignature = Pos;
			ReadIntPos[0] = Pos;
			ReadSignature(vData, ReadIntPos, OutData.Signature);
			OutData.FilePosEndSignature = ReadIntPos[0];
		}
	}

	/**
	 * Reads 53 bytes: authority name 36, nation 1 and a 16-character number.
	 */
	private void ReadDrivingLicenseInfo(byte[] vData, int Pos, EF_Driving_Licence_Info OutData, int Length, int Type, int CardType)
	{
		int[] ReadIntPos = new int[1];
		if (Type == 0)
		{
			OutData.FilePosBeginData = Pos;
			ReadIntPos[0] = Pos;
			ReadRealName(vData, ReadIntPos, OutData.CardDrivingLicenceInformation.drivingLicenceIssuingAuthority);
			OutData.CardDrivingLicenceInformation.drivingLicenceIssuingNation = (byte)ReadInt(vData, ReadIntPos, 1);
			OutData.CardDrivingLicenceInformation.drivingLicenceNumber = ReadString(vData, ReadIntPos, 16);
			OutData.FilePosEndData = ReadIntPos[0];
		}
		else if (Type == 1)
		{
			OutData.FilePosBeginSignature = Pos;
			ReadIntPos[0] = Pos;
			ReadSignature(vData, ReadIntPos, OutData.Signature);
			OutData.FilePosEndSignature = ReadIntPos[0];
		}
	}

	private void ReadSpecificCondition(byte[] vData, int Pos, EF_Specific_Conditions OutData, int Length, int Type, int CardType)
	{
		int[] ReadIntPos = new int[1];
		if (Type == 0)
		{
			ArrayList<SpecificConditionRecord> Records = new ArrayList<>();
			OutData.FilePosBeginData = Pos;
			// Length 562 gives 112 records of 5 bytes, and the last 2 bytes are not read.
			int RecordCount = Length / 5;
			for (int r = 0; r != RecordCount; r++)
			{
				SpecificConditionRecord Record = new SpecificConditionRecord();
				ReadIntPos[0] = Pos;
				if (ReadVuSpecificConditionData(vData, ReadIntPos, Record) > 0)
				{
					Records.add(Record);
				}
				// The cursor moves past dropped records too, so later records keep their
				// positions.
				Pos = ReadIntPos[0];
			}
			if (Records.size() > 0)
			{
				OutData.SpecificConditionRecords = new SpecificConditionRecord[Records.size()];
				for (int r = 0; r < Records.size(); r++)
				{
					OutData.SpecificConditionRecords[r] = Records.get(r);
				}
			}
			Records.clear();
			OutData.FilePosEndData = Pos;
		}
		else if (Type == 1)
		{
			OutData.FilePosBeginSignature = Pos;
			ReadIntPos[0] = Pos;
			ReadSignature(vData, ReadIntPos, OutData.Signature);
			OutData.FilePosEndSignature = ReadIntPos[0];
		}
	}

	// A card file is a chain of FID(2) type(1) length(2) headers, each followed by its data
	private char ProcessCfile(byte[] vData, int[] ReadIntPos, CFileData OutData, RsaPublicKey ECPK)
	{
		// Assigned to NeedSignature to switch off the signature check for an item.
		Boolean NotNeeded = false;
		int HeaderPos = ReadIntPos[0];
		int[] ItemPos = new int[1];
		int DataEnd = vData.length;
		int ItemCount = 0;
		// First pass: counts items by hopping from header to header without storing anything. When
		// a header field cannot be read in full, DataEnd becomes the position where that read
		// would have started, so a short trailing fragment ends the chain there.
		while (DataEnd > HeaderPos)
		{
			ItemPos[0] = HeaderPos;
			if (ReadInt(vData, ItemPos, 2) < 0)
			{
				DataEnd = ItemPos[0];
				break;
			}
			if (ReadInt(vData, ItemPos, 1) < 0)
			{
				DataEnd = ItemPos[0];
				break;
			}
			int ItemLength = ReadInt(vData, ItemPos, 2);
			if (ItemLength < 0)
			{
				DataEnd = ItemPos[0];
				break;
			}
			// The next header comes EFlength bytes after this header's five bytes. A length that
			// overshoots the array makes the next read fail and ends the count.
			HeaderPos = ItemLength + ItemPos[0];
			ItemCount++;
		}
		// The one extra slot stays null as the end marker that the later loops over FIDitems, and
		// FindItem, stop at.
		OutData.FIDitems = new FIDitem[ItemCount + 1];
		int Pos = ReadIntPos[0];
		int Index = 0;
		// Second pass: fills the items. An item that runs past DataEnd, or has length 0, gets FID
		// -1 and ERROR_BAD_ITEM_SIZE, and ends the pass with Pos at its data position.
		while (DataEnd > Pos)
		{
			FIDitem Item = OutData.FIDitems[Index] = new FIDitem();
			ItemPos[0] = Pos;
			Item.FID = ReadInt(vData, ItemPos, 2);
			Item.EFType = ReadInt(vData, ItemPos, 1);
			Item.EFlength = ReadInt(vData, ItemPos, 2);
			Item.HeaderPos = ItemPos[0] - 5;
			Item.DataPos = ItemPos[0];
			Item.NextHeaderPos = ItemPos[0] + Item.EFlength;
			Pos = ItemPos[0];
			if (Item.EFlength + Pos > DataEnd || Item.EFlength == 0)
			{
				Item.FID = -1;
				Item.AddError((byte) Errors.ERROR_BAD_ITEM_SIZE.ordinal(), Item.DataPos);
				break;
			}
			Pos += Item.EFlength;
			Index++;
		}
		// After this call the certificate items and the 0x0501 and 0x0520 items come first; the
		// reader calls below depend on that order.
		ReorganizeData(OutData.FIDitems);

		DT_Tachograph Tacho = OutData.DT_Tachograph;
		// CardType stays -1 until the 0x0501 item is read, and ReorganizeData puts that item
		// before the ones that take CardType.
		byte CardType = -1;
		int a = 0;
		while (OutData.FIDitems[a] != null)
		{
			FIDitem Item = OutData.FIDitems[a];
			// Signature items never need a signature of their own.
			if (Item.EFType == 1)
			{
				Item.NeedSignature = NotNeeded;
			}
			if (Item.FID == -1)
			{
				a++;
				continue;
			}
			boolean Stop = false;
			switch (Item.FID)
			{
				case 2:
					ReadICC(vData, Item.DataPos, OutData.EF_ICC, Item.EFlength, Item.EFType);
					Item.NeedSignature = NotNeeded;
					break;
				case 5:
					ReadIC(vData, Item.DataPos, OutData.EF_IC, Item.EFlength, Item.EFType);
					Item.NeedSignature = NotNeeded;
					break;
				case 1294:
					ReadCardDownload(vData, Item.DataPos, Tacho.EF_Card_Download, Item.EFlength, Item.EFType, CardType);
					Item.NeedSignature = NotNeeded;
					break;
				case 49408:
					ReadCardCert(vData, Item.DataPos, Tacho.EF_CardCertificate, Item.EFlength, Item.EFType);
					Item.NeedSignature = NotNeeded;
					// The card certificate counts as wrong when the CA certificate was not
					// verified first. The || then skips AttemptVerification entirely.
					if (!Tacho.EF_CA_Certificate.MemberStateCertificate.DecryptedCertificate.isVerified
							|| AttemptVerification(Tacho.EF_CA_Certificate.MemberStateCertificate.DecryptedCertificate.PublicKey,
							Tacho.EF_CardCertificate.CardCertificate) != 0)
					{
						Item.AddError((byte) Errors.ERROR_CARD_CERTIFICATE_WRONG.ordinal(), Item.DataPos);
					}
					break;
				case 49416:
					ReadCAcert(vData, Item.DataPos, Tacho.EF_CA_Certificate, Item.EFlength, Item.EFType);
					Item.NeedSignature = NotNeeded;
					// Checked with the root key from the separate key file. On success its
					// DecryptedCertificate holds the key the 0xC100 check uses.
					if (AttemptVerification(ECPK.PublicKey, Tacho.EF_CA_Certificate.MemberStateCertificate) != 0)
					{
						Item.AddError((byte) Errors.ERROR_MEMBERSTATE_CERTIFICATE_WRONG.ordinal(), Item.DataPos);
					}
					break;
				case 1281:
					ReadEFApplication_Identification(vData, Item.DataPos, Tacho.EF_Application_Identification, Item.EFlength, Item.EFType);
					CardType = Tacho.EF_Application_Identification.DriverCardApplicationIdentification.typeOfTachographCardId;
					break;
				case 1282:
					ReadEFEvents_Data(vData, Item.DataPos, Tacho.EF_Events_Data, Item.EFlength, Item.EFType, CardType,
							Tacho.EF_Application_Identification.DriverCardApplicationIdentification.noOfEventsPerType);
					break;
				case 1283:
					ReadFaultsData(vData, Item.DataPos, Tacho.EF_Faults_Data, Item.EFlength, Item.EFType, CardType,
							Tacho.EF_Application_Identification.DriverCardApplicationIdentification.noOfFaultsPerType);
					break;
				case 1284:
					// A negative result, -1 for a short record or -2 for a bad pointer, ends this
					// loop after the current item. The signature pass below still runs over all
					// items.
					Stop = ReadDriverActivity(vData, Item.DataPos, Tacho.EF_Driver_Activity_Data, Item.EFlength, Item.EFType, CardType,
							Tacho.EF_Application_Identification.DriverCardApplicationIdentification.activityStructureLength) < 0;
					break;
				case 1285:
					ReadVehicleUsed(vData, Item.DataPos, Tacho.EF_Vehicle_Used, Item.EFlength, Item.EFType, CardType,
							Tacho.EF_Application_Identification.DriverCardApplicationIdentification.noOfCardVehicleRecords);
					break;
				case 1286:
					ReadPlaces(vData, Item.DataPos, Tacho.EF_Places, Item.EFlength, Item.EFType, CardType,
							Tacho.EF_Application_Identification.DriverCardApplicationIdentification.noOfCardPlaceRecords);
					break;
				case 1287:
					ReadCurrentUsage(vData, Item.DataPos, Tacho.EF_Current_Usage, Item.EFlength, Item.EFType, CardType);
					break;
				case 1288:
					ReadControlAvtivity(vData, Item.DataPos, Tacho.EF_Control_Activity_Data, Item.EFlength, Item.EFType, CardType);
					break;
				case 1312:
					ReadEFIdentification(vData, Item.DataPos, Tacho.EF_Identification, Item.EFlength, Item.EFType, CardType);
					break;
				case 1313:
					ReadDrivingLicenseInfo(vData, Item.DataPos, Tacho.EF_Driving_Licence_Info, Item.EFlength, Item.EFType, CardType);
					break;
				case 1314:
					ReadSpecificCondition(vData, Item.DataPos, Tacho.EF_Specific_Conditions, Item.EFlength, Item.EFType, CardType);
					break;
				// Unknown FIDs are neither read nor checked for a signature.
				default:
					Item.NeedSignature = NotNeeded;
					break;
			}
			if (a == 2)
			{
				myLog("CFileData.FIDitems[c].DataPos =" + Item.DataPos);
			}
			a++;
			if (Stop)
			{
				break;
			}
		}

		// Signature pass: each type 0 item still flagged NeedSignature is checked over its
		// EFlength data bytes, using the key recovered from the 0xC100 certificate.
		int s = 0;
		while (OutData.FIDitems[s] != null)
		{
			Signature ItemSignature = new Signature();
			FIDitem Item = OutData.FIDitems[s];
			if (Item.FID == -1)
			{
				s++;
				continue;
			}
			if (Item.DataPos > 0 && Item.EFlength > 0 && Item.NeedSignature && Item.EFType == 0)
			{
				// FindItem looks for the type 1 item with the same FID. Finding none records
				// ERROR_MISSING_SIGNATURE.
				int SignatureIdx = FindItem(OutData.FIDitems, Item.FID, 1);
				if (SignatureIdx >= 0)
				{
					byte[] Content = new byte[Item.EFlength];
					System.arraycopy(vData, Item.DataPos, Content, 0, Item.EFlength);
					System.arraycopy(vData, OutData.FIDitems[SignatureIdx].DataPos, ItemSignature.signature, 0, OutData.FIDitems[SignatureIdx].EFlength);
					// checkSignature returns 0 only for a good signature. Any other code, 1, 2 or
					// 3, is recorded as ERROR_SIGNATURE_INVALID.
					if (checkSignature(Tacho.EF_CardCertificate.CardCertificate.DecryptedCertificate.PublicKey, Content, ItemSignature) != 0)
					{
						Item.AddError((byte) Errors.ERROR_SIGNATURE_INVALID.ordinal(), Item.DataPos);
					}
				}
				else
				{
					Item.AddError((byte) Errors.ERROR_MISSING_SIGNATURE.ordinal(), Item.DataPos);
				}
			}
			s++;
		}
		// Pos is where the second pass stopped, normally DataEnd, and ReadDDDFile continues from
		// there.
		ReadIntPos[0] = Pos;
		return 'C';
	}

	/**
	 * Like GetItemIdxByFIDType but with no 32-slot cap, so it needs the null end slot to stop.
	 */
	private int FindItem(FIDitem[] Items, int FID, int Type)
	{
		int a = 0;
		while (true)
		{
			FIDitem Item = Items[a];
			if (Item == null || (Item.FID == FID && Items[a].EFType == Type))
			{
				return Items[a] == null ? -1 : a;
			}
			a++;
		}
	}

	// A VU download is a chain of 0x76 <TREP> blocks read from the position passed in
	private char ProcessMfile(byte[] vData, int[] ReadIntPos, MfileData OutData, SFileData OutSData, RsaPublicKey ECPK)
	{
		ArrayList<TREP02data> Trep02List = new ArrayList<>();
		int DataLength = vData.length;
		char FileType = 'M';
		int Pos;
		int[] BlockPos;
		// Each pass reads the 0x76 byte and a block number. The block reader then moves BlockPos
		// past its data and signature, and the next pass starts there.
		for (Pos = ReadIntPos[0]; DataLength > Pos; Pos = BlockPos[0])
		{
			BlockPos = new int[]{Pos};
			byte Sid = (byte)ReadInt(vData, BlockPos, 1);
			byte Trep = (byte)ReadInt(vData, BlockPos, 1);
			Pos = BlockPos[0];
			// Any other first byte stops the walk, including -1 from a read past the end. Pos is
			// already two bytes past that header, and that is the position handed back.
			if (Sid != 0x76)
			{
				break;
			}
			switch (Trep)
			{
				case 1:
					OutData.TREP01 = ProcessTREP01(vData, BlockPos);
					break;
				case 2:
					Trep02List.add(ProcessTREP02(vData, BlockPos));
					break;
				case 3:
					OutData.TREP03 = ProcessTREP03(vData, BlockPos);
					break;
				case 4:
					OutData.TREP04 = ProcessTREP04(vData, BlockPos);
					break;
				case 5:
					OutData.TREP05 = ProcessTREP05(vData, BlockPos);
					break;
				// Block numbers 17 to 21 only switch the returned type to 'S'. Just their two
				// header bytes are consumed, so the next pass reads whatever follows as a header.
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
					FileType = 'S';
					break;
				default:
					break;
			}
		}
		myLog("ready first part");
		OutData.TREP02 = new TREP02data[Trep02List.size()];
		if (Trep02List.size() > 0)
		{
			for (int t = 0; t < Trep02List.size(); t++)
			{
				OutData.TREP02[t] = Trep02List.get(t);
			}
		}
		Trep02List.clear();
		ReadIntPos[0] = Pos;
		myLog("ready 2. part");
		// Certificate chain: the root key checks the member state certificate, its recovered key
		// checks the VU certificate, and the VU key checks each block signature. A failure at
		// either certificate stores one error on TREP01 and skips every block signature check.
		if (OutData.TREP01 != null)
		{
			if (AttemptVerification(ECPK.PublicKey, OutData.TREP01.MemberStateCertificate) != 0)
			{
				OutData.TREP01.AddError((byte) Errors.ERROR_MEMBERSTATE_CERTIFICATE_WRONG.ordinal(), OutData.TREP01.FilePosBeginData);
			}
			else if (AttemptVerification(OutData.TREP01.MemberStateCertificate.DecryptedCertificate.PublicKey, OutData.TREP01.VUCertificate) != 0)
			{
				OutData.TREP01.AddError((byte) Errors.ERROR_VU_CERTIFICATE_WRONG.ordinal(), OutData.TREP01.FilePosBeginData);
			}
			else
			{
				PublicKey VuKey = OutData.TREP01.VUCertificate.DecryptedCertificate.PublicKey;
				if (OutData.TREP01 != null)
				{
					// With FilePosBeginData 0, the signed range starts at 2 + 194 * 2 = 390 and
					// runs up to FilePosEndData.
					myLog("MfileData.TREP01 part");
					// the two certificates are not part of the signed TREP01 data
					if (CheckTrepSignature(vData,
							OutData.TREP01.FilePosBeginData + byteToUnsignedInt(CERTIFICATE_SIZE) * 2 + 2,
							OutData.TREP01.FilePosEndData - OutData.TREP01.FilePosBeginData - byteToUnsignedInt(CERTIFICATE_SIZE) * 2 - 2,
							OutData.TREP01.FilePosBeginSignature, VuKey) != 0)
					{
						OutData.TREP01.AddError((byte) Errors.ERROR_SIGNATURE_INVALID.ordinal(), OutData.TREP01.FilePosBeginData);
					}
				}
				if (OutData.TREP03 != null)
				{
					myLog("MfileData.TREP03 part");
					// The other blocks are signed from just after their two header bytes up to
					// FilePosEndData, where their signature starts.
					if (CheckTrepSignature(vData, OutData.TREP03.FilePosBeginData + 2,
							OutData.TREP03.FilePosEndData - OutData.TREP03.FilePosBeginData - 2,
							OutData.TREP03.FilePosBeginSignature, VuKey) != 0)
					{
						OutData.TREP03.AddError((byte) Errors.ERROR_SIGNATURE_INVALID.ordinal(), OutData.TREP03.FilePosBeginData);
					}
				}
				if (OutData.TREP04 != null)
				{
					myLog("MfileData.TREP04 part");
					if (CheckTrepSignature(vData, OutData.TREP04.FilePosBeginData + 2,
							OutData.TREP04.FilePosEndData - OutData.TREP04.FilePosBeginData - 2,
							OutData.TREP04.FilePosBeginSignature, VuKey) != 0)
					{
						OutData.TREP04.AddError((byte) Errors.ERROR_SIGNATURE_INVALID.ordinal(), OutData.TREP04.FilePosBeginData);
					}
				}
				if (OutData.TREP05 != null)
				{
					myLog("MfileData.TREP05 part");
					if (CheckTrepSignature(vData, OutData.TREP05.FilePosBeginData + 2,
							OutData.TREP05.FilePosEndData - OutData.TREP05.FilePosBeginData - 2,
							OutData.TREP05.FilePosBeginSignature, VuKey) != 0)
					{
						OutData.TREP05.AddError((byte) Errors.ERROR_SIGNATURE_INVALID.ordinal(), OutData.TREP05.FilePosBeginData);
					}
				}
				if (OutData.TREP02 != null)
				{
					myLog("MfileData.TREP02 part");
					for (int t = 0; t < OutData.TREP02.length; t++)
					{
						TREP02data Trep02 = OutData.TREP02[t];
						if (CheckTrepSignature(vData, Trep02.FilePosBeginData + 2,
								Trep02.FilePosEndData - Trep02.FilePosBeginData - 2,
								Trep02.FilePosBeginSignature, VuKey) != 0)
						{
							myLoge("digital signature mistake");
							Trep02.AddError((byte) Errors.ERROR_SIGNATURE_INVALID.ordinal(), Trep02.FilePosBeginData);
						}
					}
				}
			}
		}
		else
		{
			// Without TREP01 there are no certificates, so no block signature can be checked. A
			// single error with position -1 is stored on MfileData.
			OutData.AddError((byte) Errors.ERROR_MISSING_TREP01.ordinal(), -1);
		}
		myLog("ready 1000. part");
		return FileType;
	}

	/**
	 * Returns 0 for a good signature and 1 for any checkSignature failure. It returns -1 when
	 * copying the data or the 128 signature bytes throws, for example on a negative length.
	 */
	private int CheckTrepSignature(byte[] vData, int DataPos, int DataLength, int SignaturePos, PublicKey Key)
	{
		try
		{
			Signature TrepSignature = new Signature();
			byte[] Content = new byte[DataLength];
			System.arraycopy(vData, DataPos, Content, 0, DataLength);
			System.arraycopy(vData, SignaturePos, TrepSignature.signature, 0, byteToUnsignedInt(SIGNATURE_SIZE));
			return checkSignature(Key, Content, TrepSignature) != 0 ? 1 : 0;
		}
		catch (Exception e)
		{
			MAccessories.myLogError(group, "CheckTrepSignature Exception = " + e.getMessage());
			return -1;
		}
	}

	private TREP01data ProcessTREP01(byte[] vData, int[] ReadIntPos)
	{
		TREP01data Trep = new TREP01data();
		// Subtracting 2 points FilePosBeginData back at the header. The signature ranges in
		// ProcessMfile count on that offset.
		Trep.FilePosBeginData = ReadIntPos[0] - 2;
		ReadCertificate(vData, ReadIntPos, Trep.MemberStateCertificate);
		ReadCertificate(vData, ReadIntPos, Trep.VUCertificate);
		Trep.VehicleIdentificationNumber = ReadString(vData, ReadIntPos, 17);
		ReadVehicleRegistrationIdentification(vData, ReadIntPos, Trep.VehicleRegistrationIdentification);
		ReadUnixTimestamp(vData, ReadIntPos);
		Trep.CurrentDateTime = ReadUnixTimestampCalendar;
		ReadUnixTimestamp(vData, ReadIntPos);
		Trep.VuDownloadablePeriod.minDownloadableTime = ReadUnixTimestampCalendar;
		ReadUnixTimestamp(vData, ReadIntPos);
		Trep.VuDownloadablePeriod.maxDownloadableTime = ReadUnixTimestampCalendar;
		Trep.CardSlotStatus = (byte)ReadInt(vData, ReadIntPos, 1);
		ReadUnixTimestamp(vData, ReadIntPos);
		Trep.VuDownloadActivityData.downloadingTime = ReadUnixTimestampCalendar;
		ReadFullCardNumber(vData, ReadIntPos, Trep.VuDownloadActivityData.fullCardNumber, false);
		ReadRealName(vData, ReadIntPos, Trep.VuDownloadActivityData.companyOrWorkshopName);
		Trep.VuCompanyLocksData.noOfLocks = (byte)ReadInt(vData, ReadIntPos, 1);
		// Counts of locks and controls are single signed bytes, and each array stays null when its
		// count is not positive.
		if (Trep.VuCompanyLocksData.noOfLocks > 0)
		{
			Trep.VuCompanyLocksData.VuCompanyLocksRecords = new VuCompanyLocksRecord[Trep.VuCompanyLocksData.noOfLocks];
			for (int a = 0; a != Trep.VuCompanyLocksData.noOfLocks; a++)
			{
				Trep.VuCompanyLocksData.VuCompanyLocksRecords[a] = new VuCompanyLocksRecord();
				ReadVuCompanyLockRecord(vData, ReadIntPos, Trep.VuCompanyLocksData.VuCompanyLocksRecords[a]);
			}
		}
		else
		{
			Trep.VuCompanyLocksData.VuCompanyLocksRecords = null;
		}
		Trep.VuControlActivityData.noOfControls = (byte)ReadInt(vData, ReadIntPos, 1);
		if (Trep.VuControlActivityData.noOfControls > 0)
		{
			Trep.VuControlActivityData.VuControlActivityRecords = new VuControlActivityRecord[Trep.VuControlActivityData.noOfControls];
			for (int a = 0; a != Trep.VuControlActivityData.noOfControls; a++)
			{
				Trep.VuControlActivityData.VuControlActivityRecords[a] = new VuControlActivityRecord();
				ReadVuControlActivityData(vData, ReadIntPos, Trep.VuControlActivityData.VuControlActivityRecords[a]);
			}
		}
		else
		{
			Trep.VuControlActivityData.VuControlActivityRecords = null;
		}
		Trep.FilePosEndData = ReadIntPos[0];
		Trep.FilePosBeginSignature = ReadIntPos[0];
		ReadSignature(vData, ReadIntPos, Trep.Signature);
		Trep.FilePosEndSignature = ReadIntPos[0];
		return Trep;
	}

	private TREP02data ProcessTREP02(byte[] vData, int[] ReadIntPos)
	{
		TREP02data Trep = new TREP02data();
		Trep.FilePosBeginData = ReadIntPos[0] - 2;
		ReadUnixTimestamp(vData, ReadIntPos);
		Trep.TimeReal = ReadUnixTimestampCalendar;
		// date() also sets TimeReal itself to midnight, because it changes the calendar passed in.
		Trep.BaseDate = date(Trep.TimeReal);
		Trep.OdometerValueMidnight = ReadInt(vData, ReadIntPos, 3);
		Trep.VuCardIWData.noOfVuCardIWRecords = ReadInt(vData, ReadIntPos, 2);
		if (Trep.VuCardIWData.noOfVuCardIWRecords > 0)
		{
			Trep.VuCardIWData.VuCardIWRecords = new VuCardIWRecord[Trep.VuCardIWData.noOfVuCardIWRecords];
			for (int a = 0; a != Trep.VuCardIWData.noOfVuCardIWRecords; a++)
			{
				Trep.VuCardIWData.VuCardIWRecords[a] = new VuCardIWRecord();
				ReadVuCardIWRecord(vData, ReadIntPos, Trep.VuCardIWData.VuCardIWRecords[a]);
			}
		}
		// Each change word is split as in ReadDriverActivity, with times counted from this block's
		// BaseDate.
		Trep.VuActivityDailyData.noOfActivityChanges = ReadInt(vData, ReadIntPos, 2);
		if (Trep.VuActivityDailyData.noOfActivityChanges > 0)
		{
			Trep.VuActivityDailyData.ActivityChangeInfos = new ActivityChangeInfo[Trep.VuActivityDailyData.noOfActivityChanges];
			for (int a = 0; a != Trep.VuActivityDailyData.noOfActivityChanges; a++)
			{
				ActivityChangeInfo Info = Trep.VuActivityDailyData.ActivityChangeInfos[a] = new ActivityChangeInfo();
				Info.Value = ReadInt(vData, ReadIntPos, 2);
				int Value = Info.Value;
				Info.t = (short)(Value & 0x7FF);
				Info.a = (byte)((Value >> 11) & 3);
				Info.p = (byte)((Value >> 13) & 1);
				Info.c = (byte)((Value >> 14) & 1);
				Info.s = (byte)((Value >> 15) & 1);
				Info.CalculatedTime = DatesAddSec(Trep.BaseDate, Info.t * 60);
			}
		}
		// The place count is one signed byte, unlike the two-byte counts around it.
		Trep.VuPlaceDailyWorkPeriodData.noOfPlaceRecords = (byte)ReadInt(vData, ReadIntPos, 1);
		if (Trep.VuPlaceDailyWorkPeriodData.noOfPlaceRecords > 0)
		{
			Trep.VuPlaceDailyWorkPeriodData.VuPlaceDailyWorkPeriodRecords = new VuPlaceDailyWorkPeriodRecord[Trep.VuPlaceDailyWorkPeriodData.noOfPlaceRecords];
			for (int a = 0; a != Trep.VuPlaceDailyWorkPeriodData.noOfPlaceRecords; a++)
			{
				Trep.VuPlaceDailyWorkPeriodData.VuPlaceDailyWorkPeriodRecords[a] = new VuPlaceDailyWorkPeriodRecord();
				ReadVuPlaceDailyWorkPeriodRecord(vData, ReadIntPos, Trep.VuPlaceDailyWorkPeriodData.VuPlaceDailyWorkPeriodRecords[a]);
			}
		}
		Trep.VuSpecificConditionData.noOfSpecificConditionData = ReadInt(vData, ReadIntPos, 2);
		if (Trep.VuSpecificConditionData.noOfSpecificConditionData > 0)
		{
			Trep.VuSpecificConditionData.SpecificConditionRecords = new SpecificConditionRecord[Trep.VuSpecificConditionData.noOfSpecificConditionData];
			for (int a = 0; a != Trep.VuSpecificConditionData.noOfSpecificConditionData; a++)
			{
				Trep.VuSpecificConditionData.SpecificConditionRecords[a] = new SpecificConditionRecord();
				ReadVuSpecificConditionData(vData, ReadIntPos, Trep.VuSpecificConditionData.SpecificConditionRecords[a]);
			}
		}
		Trep.FilePosEndData = ReadIntPos[0];
		Trep.FilePosBeginSignature = ReadIntPos[0];
		ReadSignature(vData, ReadIntPos, Trep.Signature);
		Trep.FilePosEndSignature = ReadIntPos[0];
		return Trep;
	}

	private TREP03data ProcessTREP03(byte[] vData, int[] ReadIntPos)
	{
		TREP03data Trep = new TREP03data();
		Trep.FilePosBeginData = ReadIntPos[0] - 2;
		// The fault, event, overspeeding and time adjustment counts are each one signed byte, and
		// an array is created only for a positive count.
		Trep.VuFaultData.noOfFaults = (byte)ReadInt(vData, ReadIntPos, 1);
		if (Trep.VuFaultData.noOfFaults > 0)
		{
			Trep.VuFaultData.VuFaultRecords = new VuFaultRecord[Trep.VuFaultData.noOfFaults];
			for (int a = 0; a != Trep.VuFaultData.noOfFaults; a++)
			{
				Trep.VuFaultData.VuFaultRecords[a] = new VuFaultRecord();
				ReadVuFaultRecord(vData, ReadIntPos, Trep.VuFaultData.VuFaultRecords[a]);
			}
		}
		Trep.VuEventData.noOfVuEvents = (byte)ReadInt(vData, ReadIntPos, 1);
		if (Trep.VuEventData.noOfVuEvents > 0)
		{
			Trep.VuEventData.VuEventRecords = new VuEventRecord[Trep.VuEventData.noOfVuEvents];
			for (int a = 0; a != Trep.VuEventData.noOfVuEvents; a++)
			{
				Trep.VuEventData.VuEventRecords[a] = new VuEventRecord();
				ReadVuEventRecord(vData, ReadIntPos, Trep.VuEventData.VuEventRecords[a]);
			}
		}
		ReadVuOverSpeedingControlData(vData, ReadIntPos, Trep.VuOverSpeedingControlData);
		Trep.VuOverSpeedingEventData.noOfVuOverSpeedingEvents = (byte)ReadInt(vData, ReadIntPos, 1);
		if (Trep.VuOverSpeedingEventData.noOfVuOverSpeedingEvents > 0)
		{
			Trep.VuOverSpeedingEventData.VuOverSpeedingEventRecords = new VuOverSpeedingEventRecord[Trep.VuOverSpeedingEventData.noOfVuOverSpeedingEvents];
			for (int a = 0; a != Trep.VuOverSpeedingEventData.noOfVuOverSpeedingEvents; a++)
			{
				Trep.VuOverSpeedingEventData.VuOverSpeedingEventRecords[a] = new VuOverSpeedingEventRecord();
				ReadVuOverSpeedingEventData(vData, ReadIntPos, Trep.VuOverSpeedingEventData.VuOverSpeedingEventRecords[a]);
			}
		}
		Trep.VuTimeAdjustmentData.noOfVuTimeAdjustmentRecords = (byte)ReadInt(vData, ReadIntPos, 1);
		if (Trep.VuTimeAdjustmentData.noOfVuTimeAdjustmentRecords > 0)
		{
			Trep.VuTimeAdjustmentData.VuTimeAdjustmentRecords = new VuTimeAdjustmentRecord[Trep.VuTimeAdjustmentData.noOfVuTimeAdjustmentRecords];
			for (int a = 0; a != Trep.VuTimeAdjustmentData.noOfVuTimeAdjustmentRecords; a++)
			{
				Trep.VuTimeAdjustmentData.VuTimeAdjustmentRecords[a] = new VuTimeAdjustmentRecord();
				ReadVuTimeAdjustmentRecord(vData, ReadIntPos, Trep.VuTimeAdjustmentData.VuTimeAdjustmentRecords[a]);
			}
		}
		Trep.FilePosEndData = ReadIntPos[0];
		Trep.FilePosBeginSignature = ReadIntPos[0];
		ReadSignature(vData, ReadIntPos, Trep.Signature);
		Trep.FilePosEndSignature = ReadIntPos[0];
		return Trep;
	}

	private TREP04data ProcessTREP04(byte[] vData, int[] ReadIntPos)
	{
		TREP04data Trep = new TREP04data();
		Trep.FilePosBeginData = ReadIntPos[0] - 2;
		// The block count is two bytes. Each block then reads 64 bytes.
		Trep.VuDetailedSpeedData.noOfSpeedBlocks = (short)ReadInt(vData, ReadIntPos, 2);
		if (Trep.VuDetailedSpeedData.noOfSpeedBlocks > 0)
		{
			Trep.VuDetailedSpeedData.VuDetailedSpeedBlocks = new VuDetailedSpeedBlock[Trep.VuDetailedSpeedData.noOfSpeedBlocks];
			for (int a = 0; a != Trep.VuDetailedSpeedData.noOfSpeedBlocks; a++)
			{
				Trep.VuDetailedSpeedData.VuDetailedSpeedBlocks[a] = new VuDetailedSpeedBlock();
				ReadVuDetailedSpeedBlock(vData, ReadIntPos, Trep.VuDetailedSpeedData.VuDetailedSpeedBlocks[a]);
			}
		}
		Trep.FilePosEndData = ReadIntPos[0];
		Trep.FilePosBeginSignature = ReadIntPos[0];
		ReadSignature(vData, ReadIntPos, Trep.Signature);
		Trep.FilePosEndSignature = ReadIntPos[0];
		return Trep;
	}

	private TREP05data ProcessTREP05(byte[] vData, int[] ReadIntPos)
	{
		TREP05data Trep = new TREP05data();
		Trep.FilePosBeginData = ReadIntPos[0] - 2;
		ReadVuIdentification(vData, ReadIntPos, Trep.VuIdentification);
		ReadSensorPaired(vData, ReadIntPos, Trep.SensorPaired);
		// The calibration count is one signed byte, and the array is created only when it is
		// positive.
		Trep.VuCalibrationData.noOfVuCalibrationRecords = (byte)ReadInt(vData, ReadIntPos, 1);
		if (Trep.VuCalibrationData.noOfVuCalibrationRecords > 0)
		{
			Trep.VuCalibrationData.VuCalibrationRecords = new VuCalibrationRecord[Trep.VuCalibrationData.noOfVuCalibrationRecords];
			for (int a = 0; a != Trep.VuCalibrationData.noOfVuCalibrationRecords; a++)
			{
				Trep.VuCalibrationData.VuCalibrationRecords[a] = new VuCalibrationRecord();
				ReadVuCalibrationRecord(vData, ReadIntPos, Trep.VuCalibrationData.VuCalibrationRecords[a]);
			}
		}
		Trep.FilePosEndData = ReadIntPos[0];
		Trep.FilePosBeginSignature = ReadIntPos[0];
		ReadSignature(vData, ReadIntPos, Trep.Signature);
		Trep.FilePosEndSignature = ReadIntPos[0];
		return Trep;
	}

	/**
	 * Returns 1 for a missing or empty key and 2 when the key is not exactly 144 bytes. Otherwise
	 * it splits the bytes as holder reference 0-7, modulus 8-135 and exponent 136-143 and returns
	 * 0. The new RsaPublicKey is stored in ddddfileData[0] in every case.
	 */
	private int ReadECPKfile(DDDfileData[] ddddfileData, byte[] ECPKFileData)
	{
        int ret;
        RsaPublicKey ECPKvar = new RsaPublicKey();

        if ((ECPKFileData == null) || (ECPKFileData.length == 0))
        {
            ret = 1;
        }
        else
        {
            ECPKvar.OrigRSAKey = Arrays.copyOf(ECPKFileData, ECPKFileData.length);

            if (ECPKvar.OrigRSAKey.length != 144)
            {
                ret = 2;
            }
            else
            {
                ECPKvar.HolderReference = Arrays.copyOfRange(ECPKvar.OrigRSAKey, 0, 8);

                ECPKvar.PublicKey.PublicKeyModulus = Arrays.copyOfRange(ECPKvar.OrigRSAKey, 8, 8 + 128);
                ECPKvar.PublicKey.PublicKeyExponent = Arrays.copyOfRange(ECPKvar.OrigRSAKey, 136, 136 + 8);
                ret = 0;
            }
        }
        ddddfileData[0].ECPK = ECPKvar;
        return ret;
	}

	/**
	 * Raw RSA: reads modulus, exponent and data as unsigned big-endian numbers and returns data to
	 * the power exponent, mod modulus. The leading zero byte added to each array does not change
	 * its value.
	 */
	private BigInteger perform(PublicKey PublicKey, byte[] data)
	{
        byte[] ModulusWrong = new byte[PublicKey.PublicKeyModulus.length + 1];
        System.arraycopy(PublicKey.PublicKeyModulus, 0, ModulusWrong, 1, PublicKey.PublicKeyModulus.length);
        ModulusWrong[0] = 0;
        BigInteger Modulus = new BigInteger(1, ModulusWrong);

        byte[] ExponentWrong = new byte[PublicKey.PublicKeyExponent.length + 1];
        System.arraycopy(PublicKey.PublicKeyExponent, 0, ExponentWrong, 1, PublicKey.PublicKeyExponent.length);
        ExponentWrong[0] = 0;
        BigInteger Exponent = new BigInteger(1, ExponentWrong);

        byte[] DataWrong = new byte[data.length + 1];
        System.arraycopy(data, 0, DataWrong, 1, data.length);
        DataWrong[0] = 0;
        BigInteger DataBig = new BigInteger(1, DataWrong);

        return DataBig.modPow(Exponent, Modulus);
	}

	/**
	 * Returns the 20-byte SHA-1 digest. If the algorithm is missing it returns a 40-byte array,
	 * whose length alone keeps it from equalling a 20-byte digest in the comparisons that use it.
	 */
	private byte[] sha1(byte[] data)
	{
		byte[] nic = new byte[40];
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(data);
			byte[] digest = md.digest();
			return digest;
		}
		catch(NoSuchAlgorithmException e)
		{
			MAccessories.myLogError(group, "sha1 Exception = " + e.getLocalizedMessage());
		}
		return nic;
	}

	/**
	 * Returns a reversed copy, or null for a null or empty array.
	 */
	private byte[] ArrayReverse(byte[] Array)
	{
		if (Array == null)
		{
			return null;
		}
		else if(Array.length == 0) {
		    return null;
        }
		byte[] RevArray = new byte[Array.length];
		int b =0;
		for(int y=Array.length-1; y>-1; y--){
			RevArray[b++]=Array[y];
		}
		return RevArray;
	}

	/**
	 * Recovers a certificate with the issuer's key. The 128-byte RSA result must start with 0x6A
	 * and have 0xBC at index 127. Bytes 1-106 plus the 58-byte remainder rebuild the 164-byte
	 * content, and bytes 107-126 must be its SHA-1. Returns 0 and fills DecryptedCertificate on
	 * success, 1 on bad framing and 2 on a hash mismatch.
	 */
	private int AttemptVerification(PublicKey PublicKey, Certificate Certificate)
	{
		int ret = 0;

		byte[] ReduntantData = perform(PublicKey, Certificate.Signature).toByteArray();

		// 0x6A has its top bit clear, so toByteArray of a 128-byte result starting with it adds no
		// sign byte, and index 127 is the last byte.
		if ((ReduntantData[0] != (byte)0x6A) || (ReduntantData[127] != (byte)0xBC))
		{
			ret = 1;
		}
		else 
		{

			byte[] p1 = new byte[106];
			System.arraycopy(ReduntantData, 1, p1, 0, 106);

            byte[] recoveredHash = new byte[20];
            System.arraycopy(ReduntantData, 107, recoveredHash, 0, 20);

            byte[] tempData = new byte[164];

            System.arraycopy(p1, 0, tempData, 0, 106);
            System.arraycopy(Certificate.PublicKeyRemainder, 0, tempData, 106, 58);
            byte[] CertificateHash = sha1(tempData);

            if (!Arrays.equals(CertificateHash, recoveredHash))
            {
                    ret = 2;
			}
			else
			{
				// The first 1 + 8 + 7 + 4 + 8 = 28 bytes are header fields. The 128-byte modulus
				// follows at 28 and the 8-byte exponent at 156.
				System.arraycopy(tempData, 0, Certificate.DecryptedCertificate.ProfileIdentifier, 0, 1);
				System.arraycopy(tempData, 1, Certificate.DecryptedCertificate.AuthorityReference, 0, 8);
				System.arraycopy(tempData, 9, Certificate.DecryptedCertificate.HolderAuthorisation, 0, 7);
				System.arraycopy(tempData, 16, Certificate.DecryptedCertificate.EndOfValidity, 0, 4);
				System.arraycopy(tempData, 20, Certificate.DecryptedCertificate.HolderReference, 0, 8);

				System.arraycopy(tempData, 28, Certificate.DecryptedCertificate.PublicKey.PublicKeyModulus, 0, 128);
				System.arraycopy(tempData, 156, Certificate.DecryptedCertificate.PublicKey.PublicKeyExponent, 0, 8);
				Certificate.DecryptedCertificate.isVerified = true;
			}
		}
		return ret;
	}

    /**
     * Checks a PKCS#1 signature over the SHA-1 of data. The decrypted block starts with a zero
     * byte that toByteArray drops, so the array starts at the 0x01 byte. That puts the 0xFF
     * padding at 1-90, a zero at 91, the DER prefix at 92-106 and the digest at 107-126. Returns 0
     * when all match, 1 for a digest mismatch, 2 for a wrong prefix, and 3 for bad padding or any
     * exception.
     */
    private int checkSignature(PublicKey key, byte[] data, Signature signature)
    {
        int ret = 3;
        try
        {
            byte[] decryptedSignature = perform(key, signature.signature).toByteArray();
            byte[] digest = new byte[20];
            System.arraycopy(decryptedSignature, 107, digest, 0, 20);
            byte[] a = sha1(data);
            if (!Arrays.equals(a, digest))
            {
                ret = 1;
            }
            else
            {
                byte[] derContained = new byte[15];
                System.arraycopy(decryptedSignature, 92, derContained, 0, 15);
                if (!Arrays.equals(der, derContained))
                {
                    ret = 2;

                }
                else
                {
                    boolean Correct = true;
                    for (int s = 1; s < 91; s++)
                    {
                        if (decryptedSignature[s] != (byte)0xFF)
                        {
                            Correct = false;
                            break;
                        }
                    }
                    if (Correct)
                        ret = 0;
                }
            }
        }
        catch(Exception e)
        {

        }
        return ret; 
    }

	/**
	 * Entry point. Returns -3 for null or empty input, -1 when the root key file is rejected, -2
	 * when parsing throws and 0 otherwise. For every result but -3, dddfileDatas[0] holds the
	 * DDDfileData built here.
	 */
	public int ReadDDDFile(byte[] FileData, byte[] ECPKFile, DDDfileData[] dddfileDatas)
	{
		myLog("ReadDDDFile start");
		int ret = -1;
		if(FileData == null)
        {
            myLog("FileData == null");
            return -3;
        }
        if(FileData.length == 0)
        {
            myLog("FileData.length == 0");
            return -3;
        }
        DDDfileData dddfileData = new DDDfileData();
        dddfileDatas[0] = dddfileData;

        if (ReadECPKfile(dddfileDatas, ECPKFile) != 0)
        {
            myLog("ReadECPKfile(dddfileDatas, ECPKFile) != 0");
            ret = -1;
        }
        else
        {
            myLog(" dddfileData.ECPK = dddfileDatas[0].ECPK;");
            dddfileData.ECPK = dddfileDatas[0].ECPK;
            try
            {
                // Parsing works on a copy of the input.
                dddfileData.FileData = Arrays.copyOf(FileData, FileData.length);
                int[] ReadPosition = new int[1];
                int Pos = 0;
                while (Pos < dddfileData.FileData.length)
                {
                    // The first two bytes choose the parser: a card FID starts a card chain, and
                    // 0x76 followed by a block number starts a VU download. A single remaining
                    // byte makes the second index throw, which the catch turns into -2.
                    int Tag = byteToUnsignedInt(dddfileData.FileData[Pos]) * 256 + byteToUnsignedInt(dddfileData.FileData[Pos + 1]);
                    switch (Tag)
                    {
                        case 2:
                        case 5:
                        case 1281:
                        case 1282:
                        case 1283:
                        case 1284:
                        case 1285:
                        case 1286:
                        case 1287:
                        case 1288:
                        case 1294:
                        case 1312:
                        case 1313:
                        case 1314:
                        case 49408:
                        case 49416:
                            ReadPosition[0] = Pos;
                            myLog("Start C file");
                            dddfileData.CFileData = new CFileData();
                            dddfileData.FileType = ProcessCfile(dddfileData.FileData, ReadPosition, dddfileData.CFileData, dddfileData.ECPK);
                            Pos = ReadPosition[0];
                            if (dddfileData.FileType == 'H')
                            {
                                return -3;
                            }
                            break;
                        case 30214:
                            // card data behind a two byte VU prefix
                            myLog("Start C file");
                            // Skips the 0x76 0x06 bytes so ProcessCfile starts at the first FID.
                            Pos += 2;
                            ReadPosition[0] = Pos;
                            dddfileData.CFileData = new CFileData();
                            dddfileData.FileType = ProcessCfile(dddfileData.FileData, ReadPosition, dddfileData.CFileData, dddfileData.ECPK);
                            Pos = ReadPosition[0];
                            if (dddfileData.FileType == 'H')
                            {
                                return -4;
                            }
                            break;
                        // These are 0x7601 to 0x7605 and 0x7611 to 0x7615. ProcessMfile reads the
                        // 0x76 byte again itself, so Pos is not advanced here.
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
                            ReadPosition[0] = Pos;
                            myLog("Start M file");
                            dddfileData.MfileData = new MfileData();
                            dddfileData.SFileData = new SFileData();
                            dddfileData.FileType = ProcessMfile(dddfileData.FileData, ReadPosition, dddfileData.MfileData, dddfileData.SFileData, dddfileData.ECPK);
                            if (dddfileData.MfileData != null)
                            {
                                myLog("dddfileData.MfileData!=null");
                            }
                            else
                            {
                                myLog("dddfileData.MfileData==null");
                            }
                            Pos = ReadPosition[0];
                            myLog("Stop");
                            break;
                        // An unknown tag ends the loop by moving Pos to the end, leaving any
                        // parser result not yet created as null.
                        default:
                            myLog("Start unknown file");
                            Pos = dddfileData.FileData.length;
                            break;
                    }
                }
                ret = 0;
            }
            catch (Exception e)
            {
                MAccessories.myLogError(group, "ReadDDDFile Exception = " + e.getLocalizedMessage());
                ret = -2;
            }
            System.gc();
        }
		myLog("ready = " + ret);
        dddfileDatas[0] = dddfileData;
		return ret;
	}

	// Sets the calendar itself to midnight and returns a copy without seconds
	private Calendar date(Calendar calendar)
	{
		try
		{
			// Calendar.set leaves milliseconds untouched, and ClearSec then floors to the minute
			// in a new object.
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			return ClearSec(calendar);
		}
		catch (Exception e)
		{
			MAccessories.myLogError(group, "date Exception=" + e.getMessage());
			return calendar;
		}
	}

	/**
	 * Floors to whole minutes in a new calendar with the same time zone, so 90,500 ms becomes
	 * 60,000 ms.
	 */
	private Calendar ClearSec(Calendar calendar)
	{
		try
		{
			Calendar Result = new GregorianCalendar(calendar.getTimeZone());
			Result.setTimeInMillis(calendar.getTimeInMillis() / 60000L * 60000L);
			return Result;
		}
		catch (Exception e)
		{
			MAccessories.myLogError(group, "ClearSec Exception=" + e.getMessage());
			return calendar;
		}
	}

	/**
	 * A null calendar gives null, and zero seconds returns the same object. Otherwise the result
	 * is a new calendar, floored to the minute both before and after the seconds are added.
	 */
	private Calendar DatesAddSec(Calendar calendar, int Seconds)
	{
		if (calendar == null)
		{
			return null;
		}
		if (Seconds == 0)
		{
			return calendar;
		}
		Calendar Start = ClearSec((Calendar)calendar.clone());
		Calendar Result = new GregorianCalendar(Start.getTimeZone());
		Result.setTimeInMillis(Start.getTimeInMillis() + Seconds * 1000L);
		return ClearSec(Result);
	}

	/**
	 * Dots become dashes, and strings before 19700101 go to CalendarBefore1970. Others try three
	 * UTC patterns in turn: full date and time, dashed date, then compact yyyyMMdd. If none
	 * parses, the result is null.
	 */
	private Calendar StringToUTCCalendar(String DateString)
	{
		String Value = DateString.replace(".", "-");
		if (StringBefore(Value, "19700101"))
		{
			return CalendarBefore1970(Value);
		}
		myLog(Value);
		SimpleDateFormat FullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		FullFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar Result = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		try
		{
			Result.setTimeInMillis(FullFormat.parse(Value).getTime());
			return Result;
		}
		catch (ParseException e)
		{
			SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			try
			{
				Result.setTimeInMillis(DateFormat.parse(Value).getTime());
				return Result;
			}
			catch (ParseException e1)
			{
				SimpleDateFormat CompactFormat = new SimpleDateFormat("yyyyMMdd");
				CompactFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				try
				{
					Result.setTimeInMillis(CompactFormat.parse(Value).getTime());
					return Result;
				}
				catch (ParseException e2)
				{
					MAccessories.myLogError(group, "Error date=" + Value + " Exception=" + e1.getLocalizedMessage());
					myLog("StringToDate return null");
					return null;
				}
			}
		}
	}

	/**
	 * Accepts only an eight-digit yyyyMMdd string once separators are removed. clear() zeroes the
	 * time fields so the result is midnight UTC, and Month - 1 converts to Calendar's zero-based
	 * month.
	 */
	private Calendar CalendarBefore1970(String DateString)
	{
		String Digits = DateString.replace("-", "").replace(":", "").replace(" ", "");
		Calendar Result = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		try
		{
			if (Digits.length() == 8)
			{
				int Year = Integer.parseInt(Digits.substring(0, 4));
				int Month = Integer.parseInt(Digits.substring(4, 6));
				int Day = Integer.parseInt(Digits.substring(6, 8));
				Result.clear();
				Result.set(Year, Month - 1, Day);
				return Result;
			}
		}
		catch (NumberFormatException e)
		{
			MAccessories.myLogError(group, "CalendarBefore1970 Exception = " + e.getLocalizedMessage());
		}
		return null;
	}

	// Compares the digits of a date string with a yyyyMMdd limit
	private Boolean StringBefore(String DateString, String Limit)
	{
		String Digits = DateString.replace("-", "").replace(":", "").replace(" ", "");
		Boolean Before = true;
		if (Digits == "")
		{
			return Before;
		}
		if (Limit == "")
		{
			return Before;
		}
		byte[] DigitBytes = Digits.getBytes();
		byte[] LimitBytes = Limit.getBytes();
		// The first differing digit decides: smaller means before, larger means not. A string
		// starting 196 is before 19700101, and one starting 198 is not. Equal digits all the way,
		// or a string longer than the limit, count as not before.
		for (int a = 0; a < Digits.length(); a++)
		{
			if (a >= Limit.length())
			{
				return false;
			}
			if (DigitBytes[a] < LimitBytes[a])
			{
				return Before;
			}
			if (DigitBytes[a] > LimitBytes[a])
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * Writes to the error log only while debug is true.
	 */
	private void myLoge(String Message)
	{
		if (debug)
		{
			myLoge(group, Message);
		}
	}

	private void myLoge(String Tag, String Message)
	{
		if (debug)
		{
			Log.e(Tag, Message);
		}
	}

	/**
	 * Writes only while debug is true. The two-argument form also passes the message to
	 * MAccessories.myLog.
	 */
	private void myLog(String Message)
	{
		if (debug)
		{
			myLog(group, Message);
		}
	}

	private void myLog(String Tag, String Message)
	{
		if (debug)
		{
			Log.e(Tag, Message);
			MAccessories.myLog(Tag, Message);
		}
	}

	/**
	 * Masks a byte to 0-255, so -62 becomes 194 and -128 becomes 128.
	 */
	private int byteToUnsignedInt(byte b)
	{
		return b & 0xFF;
	}

}
