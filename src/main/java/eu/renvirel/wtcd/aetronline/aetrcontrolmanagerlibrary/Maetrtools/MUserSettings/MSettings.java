/*
 * Holds process-wide settings and state as public static fields that other classes read and write
 * directly. Many Boolean flags are initialized from debug (true) or simulation (false), so
 * changing either of those two changes the defaults of every flag tied to it. Static initializers
 * run in textual order, which matters where one field is computed from another. DriversData reads
 * the driver fields for display and sends its broadcasts through context, which must be assigned
 * before that use.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings;

import android.content.Context;
import android.content.res.AssetManager;

import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.OdometerStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.stygy.commonlibrary.CGlobals.YoutubeSwitcherStr;
import eu.renvirel.stygy.commonlibrary.CInternet.SubscriptionsStr;
import eu.renvirel.stygy.commonlibrary.CInternet.TokenStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;

import java.util.ArrayList;
import java.util.Calendar;

public class MSettings {

    /**
     * This is a Boolean object rather than a primitive constant, so it is assigned during class
     * initialization in textual order; every field that copies it is declared after it and sees
     * true.
     */
    public static final Boolean debug= true;
    /**
     * Copied once from CGlobalDatas.debugserver when this class initializes; a later reassignment
     * of the source is not reflected here.
     */
    public static final Boolean debugserver = CGlobalDatas.debugserver;

    public static Boolean IsEndOfBetaTest = debug;
    /**
     * Declared before every field that copies it, so those fields get false rather than null.
     */
    public static final Boolean simulation = false;

    /**
     * Reads a constant declared further down; this works because CardReaderFrimwareType is a final
     * String with a literal value, which Java inlines, so FirmwareType starts with that string
     * instead of null.
     */
    public static String FirmwareType= MSettings.CardReaderFrimwareType;
    public static final String CardReaderFrimwareType = "front005";
    public static Calendar expires_at=null;
    public static Boolean hastokenNosubscription = simulation;
    /**
     * Collection and Calendar fields start null rather than empty, so readers have to check before
     * use.
     */
    public static ArrayList<TokenStr> tokens = null;
    public static SubscriptionLevels subscriptionLevel = SubscriptionLevels.NULL;
    public static SubscriptionsStr subscriptions = null;
    public static Calendar Last_requestexpires_at=null;
    public static ArrayList<YoutubeSwitcherStr> YoutubeSwitcher=null;
    public static Calendar YoutubeSwitcher_Update_time=null;

    public static CDevice_types device= CDevice_types.usb;

    public static final String FrimwareStability= "stable";
    public static final String actualfrontdevicetype="front003";
    public static final String actualbackdevicetype="back001";
    public static final int NoBluetoothOrderRepeat=3;
    public static String IMEI = "";
    public static String android_id = "";
    public static Calendar VehicleUnitLastReadData=null;
    public static String VehicleId="";
    public static Calendar Checked_device_firmware_time=null;
    public static String Checked_device_firmware_version= "";
    public static String Downloaded_firmware_version = "";
    public static final int Checking_device_firmware_version_day=1;
    public static final byte minimalsoftwareversion = 20;

    public static int BootloaderStatement = 0;

    public static Boolean IsInternetWorking = simulation;
    public static int StartSettingActivityStatus=0;

    public static String BluetoothMacAddress="";
    public static String BluetoothMacAddressName="";
    public static Boolean BluetoothCommunicationIsWorking = simulation;
    public static final Long WatchdogTimerPeriod=360000L;
    /**
     * Thirty times MAccessories.onesec, read once when this class initializes; GpsTraceTime below
     * is computed the same way from five of those units.
     */
    public static final Long BluetoothTimeOut=MAccessories.onesec*30L;
    public static Calendar tachotime=null;
    public static ArrayList<OdometerStr> Odometers=null;
    public static TachographTimeEventStr lasttachographTimeEvent=null;

    public static Boolean JsonIsexisted = simulation;
    public static Boolean dddIsexisted = simulation;

    public static Calendar LasttachographReadTime=null;
    public static Calendar LastJsontachographTime=null;
    public static Calendar LastJsonSeverCreated=null;
    public static final int JsonReCreateDeadline=86400;
    public static final int JsonReCreateDeadlineByRest=25200;
    public static final int TachographReReadingDeadline=21600;
    public static final int TachographButtonStepTime=5000;
    public static final int NoStoredDaysInLog=3;

    public static Calendar LastTrep_1_2_3_5_ReadingTime=null;//TrepDownload time
    public static final int CFileReading_Deadline=7;
    public static Calendar CFile_ReadingTime=null;

    public static final int FullReadingTime_1_2_3_5_Treps=90;
    public static final int FullReadingTime_1_2_3_5_Treps_Deadline=10;

    public static Calendar LastCFileLastevent=null;
    public static Boolean SameFirsteventInCDDDFile=simulation;
    public static int LongestRest=-1;

    public static MDriverEvent.DriverEventType DriverActualActivity = null;

    public static String BluetoothModuleSoftwareVersionNumber = "";
    public static int VehicleHostCountryCode=24;




    public static String LocalLanguage=null;
    public static String DeviceLanguage=null;
    public static Boolean StopAETRCounting=simulation;
    public static int Offsetmobiletime=0;

    public static String TerminalId="";
    public static Boolean EnableVoiceAutomaticManage=simulation;
    public static Boolean ISBUS=simulation;
    /**
     * The driver identity strings default to empty rather than null, so the DriversData labels can
     * concat them safely; the birthday and card validity dates start null until they are set.
     */
    public static String DriverId= "";
    public static String LastDriverId="";
    public static Boolean AcceptGDPR=simulation;
    public static Boolean AcceptNewsLetters=simulation;
    public static String EmailAddress ="";
    public static String DriverLastName="";
    public static String DriverFirstName="";
    public static Calendar DriverBirthday=null;
    public static String PasswordfromBirthday=null;
    public static Calendar DriverCardValidityStop =null;
    public static Calendar memberStateCertificateEOV=null;
    public static Calendar cardCertificateEOV=null;
    public static String Numberplate="";
    public static String LastNumberplate="";
    public static String Company_name=null;
    public static int Company_id=0;
    public static MDynamicEventStr ActualActivityStatement=null;
    public static String DriverCradInSlot0="";
    public static String DriverCardInSlot1="";
    public static String driver_s_license_number = "";
    public static final int MinimumDrivingTime=5*60;
    public static Calendar Lasteventtime=null;
    public static Boolean ReCounted=simulation;

    /**
     * This group copies debug, so these checks start enabled while debug is true.
     */
    public static Boolean lockthestategy=debug;
    public static Boolean worktimeset=simulation;
    /**
     * true&&debug unboxes debug, so this holds debug's value, currently true.
     */
    public static final Boolean StopTachoTimerStep=(true&&debug);
    public static Boolean CheckBaseOfWorkingTime=debug;
    public static Boolean CheckNightWorking=debug;

    public static String AETRControlfolder="";

    public static AssetManager assetManager=null;
    public static Boolean DiffenerentVehiclewasused=simulation;

    public static Boolean DynamicEventsImmediatelyUpload=simulation;
    public static Boolean SynciniseingOperatorInfo=debug;

    public static Boolean StopWarning=debug;
    public static int StopWarningTime1=30*60;//30min
    public static int StopWarningTime2=15*60;//15min
    public static Boolean WasStopWarningTime1=simulation;
    public static Boolean WasStopWarningTime2=simulation;
    public static Boolean WasStopWarning=simulation;

    public static Long GpsTraceTime=MAccessories.onesec*5; //GPS Update Min Time
    public static float GpsMinDistance  = 10;  //GPS Update Min Distance
    public static int GpsStorageRange=100;

    public static Boolean StartWarning=debug;
    public static Boolean IncreaseFineWarning=debug;

    /**
     * Starts null; DriversData sends both of its broadcasts through it, so it must be set to a
     * live Context first.
     */
    public static Context context = null;

    public static Boolean ApplicationInForeground=simulation;
    /**
     * These are primitive booleans, unlike the Boolean flags above, so they default to false and
     * can never be null.
     */
    public static boolean IncrementerThreadIsWorking=false;
    public static boolean BluetoothWasSet=false;
}
