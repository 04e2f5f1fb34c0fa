/*
 * Holds the program's shared settings and run-time state as public static fields, which any code
 * in the process reads and writes directly, with no accessors or locking. The constants set debug
 * switches, layout proportions, timings, retry counts and minimum reader software versions. The
 * mutable fields carry driver, vehicle, device and firmware details and readiness flags. Seven
 * Boolean flags take their starting value from debugserver, and every Calendar field starts as
 * null, so readers must handle those defaults.
 */
package CalleTec;

import LDatabase.LManageDDDDataBases;

import Eltador.LStepsOfAnimation;

import android.content.Context;
import android.content.res.AssetManager;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.Ctools.CardStatements;

import java.util.Calendar;

public class LGlobalData {

    public  static final boolean debug=true;

    /**
     * It is false, and changing it also changes the starting value of the seven Boolean flags
     * initialised from it.
     */
    public final static Boolean debugserver=false;

    public static final String settingswaschanged="settingswaschanged";

    /**
     * The driver ids for the two card slots and for the current driver start as empty strings
     * rather than null.
     */
    public static String DriverIdInSlot0 = "";
    public static String DriverIdInSlot1 = "";
    public static String DriverId ="";
    public static String Check_subscription_email_was_sent_to_DriverId="";
    public static Calendar CompanyWorkingtermWasChecked_at = null;
    /**
     * Starts as false through debugserver, like the other readiness flags further down.
     */
    public static Boolean CompanyWorkingTerm_is_right=debugserver;


    public static String FileLastDriverId="";
    public static String DriverFirstName="";
    public static String DriverLastName="";
    public static Calendar DriverBirthday =null;
    public static Calendar DriverCardValidityStop=null;

    public static Calendar Lasteventtime=null;
    public static String Payer="Sample Payer Ltd.";
    public static String IMEI="";

    public static Boolean join_to_company=debugserver;

    public  static String android_id="";

    public final static String FrimwareStability="stable";
    public static Calendar Checked_device_firmware_time=null;

    public static CDevice_types device=CDevice_types.NULL;
    public static CardStatements tachographcardsstatement=CardStatements.NULL;

    public static boolean usbhostisenabled=true;
    public static boolean usbattached=false;
    public static boolean enabled3G=false;
    public static boolean FrequentlyNotification=true;

    public static int delayofupoadddd = 10000;
    public static int delayofwaitingofbluetooth = 5000;
    public static int MaximumNoError=5;
    public static String usablecradreadermacaddress="02:00:00:00:00:01";
    public static String usablecradreadername="";


    /**
     * Fractions of the screen for the image and list containers: 0.65 + 0.3 = 0.95 in the vertical
     * layout and 0.60 + 0.35 = 0.95 in the horizontal one, so 0.05 goes to neither.
     */
    public static double Percent_container_imagine_vertical=0.65;
    public static double Percent_container_list_vertical=0.3;
    public static double Percent_container_imagine_horizontal=0.60;
    public static double Percent_container_list_horizontal=0.35;

    public static int pagebase_id=0;
    public static int container_pagebase_id=0;
    public static float plugingcardreader_width=512;
    public static float plugingcardreader_height=531;
    public static int cardinsertation_id=0;
    public static int cardreading_id=0;
    public static int cardwithdrawal_id=0;

    public static LStepsOfAnimation Animationstep = LStepsOfAnimation.Null;
    public static LStepsOfAnimation LastAnimationstep = LStepsOfAnimation.Null;

    public static int mNotificationId = 1;


    /**
     * The animation size is 3676 by 3808, and the four weights below add up to 0.63 + 0.07 + 0.07
     * + 0.23 = 1.00.
     */
    public static final int animation_widht=3676;
    public static final int animation_heigth=3808;
    public static final float animation_weight=0.63f;
    public static final float listview_header_wieght=0.07f;
    public static final float header_weight=0.07f;
    public static final float listview_wieght=0.23f;


    public static String BluetoothModuleSoftwareVersionNumber=null;
    public static String BluetoothMacAddress="";
    public static Calendar expires_at=null;

    public final static int TachographButtonStepTime=5000;

    public final static int TachographReadingRepeatNo=5;
    public final static int NoBluetoothOrderRepeat=3;

    /**
     * Android Context kept in a static field; it stays null until some caller assigns it.
     */
    public static Context context=null;

    /**
     * Three byte thresholds in rising order, 0x14 < 0x21 < 0x40. Each is below 0x80, so they stay
     * positive as signed Java bytes and compare in that order.
     */
    public static final byte minimalsoftwareversion=(byte) 0x14;
    public static final byte minimalsoftwareversiontoaddressslot=(byte) 0x21;
    public static final byte minimalsoftwareversionG2=(byte) 0x40;

    public static String Checked_device_firmware_version="";
    public static String Downloaded_firmware_version="";

    public static String Numberplate="";

    public static Calendar Vehicle_lastUpload_time =null;
    public static Calendar Vehicle_lastReading_time =null;


    public static Boolean CanAddressSlots=debugserver;

    public static Boolean BluetoothCommunicationIsWorking=debugserver;

    public static Calendar VehicleUnitLastReadDate =null;
    public static Calendar VehicleUnitLastCheckingDate =null;

    public static String VehicleId=null;

    public final static long UsbPooltime=10000L;

    public final static int NoStoredDaysInLog=3;
    /**
     * Millisecond constants: 60000 ms is one minute, and 3600000 = 60 × 60000 is one hour.
     */
    public final static long ONE_MINUTE_IN_MILLIS=60000;
    public final static long ONE_HOUR_IN_MILLIS=3600000;

    public final static int Checking_device_firmware_version_day=1 ;

    // the type of the firmware the program downloads and stores (MyService asks for "front005")
    public static String FrimwareType="front005";
    /**
     * Starts with a different value from FrimwareType, which is front005.
     */
    public static String ActualFrimwareType="front003";
    public static int BootloaderStatement=0;

    /**
     * Thirty times LAccessories.onesec, held as a boxed Long.
     */
    public static final Long BluetoothTimeOut =LAccessories.onesec*30;

    public static AssetManager assetManager=null;
    public static String AETRControlfolder=null;
    public static Boolean AETRControlfolderIsReady=debugserver;
    // database
    public static LManageDDDDataBases DataBase=null;
    public static Boolean DataBaseIsReady=debugserver;
    public static Boolean IsInternetWorking =debugserver;

}
