/*
 * Process-wide static store of the last values for each view. It holds provider state and
 * location, driver id and staff, the two driving and rest flags, and the last rest buttons. For
 * each card kind it also holds the headline, footer, date, suggested time, time and per strings.
 * Strings start empty, numbers zero and objects null. Any code may read or overwrite these fields,
 * and nothing here synchronizes them.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo;

import android.location.Location;

public class MOperatorStaticData {

    /**
     * Counterparts of MOperatorViewStr's ProviderEnabledWasChanged, LocationFromGps and
     * ProviderEnabled fields.
     */
    public static long LastProviderEnabledWasChanged= 0;
    public static Location LastLocationFromGps =null;
    public static Boolean LastProviderProviderEnabled = false;

    public static String LastDriverId = "";
    public static int LastStaff = 0;
    public static int lastNoExtendedDrivingTime=0;
    public static int lastNoReducedDailyRest=0;

    /**
     * Null until assigned. MRestButtonsStr provides clone and Eguals, and its shallow clone shares
     * the button_45hvalue array.
     */
    public static MRestButtonsStr LastRestButtons=null;

    /**
     * Of the StartRest, RemainedRest and StartWorking groups, only StartRest has a fine field.
     */
    public static String StartRestLastHeadLine = "";
    public static String StartRestLastFooter = "";
    public static String StartRestLastDate = "";
    public static String StartRestLastSuggestTime = "";
    public static String StartRestLastTime = "";
    public static String StartRestLastper = "";
    public static int StartRestLastfine=0;

    public static String RemainedRestLastHeadLine = "";
    public static String RemainedRestLastFooter = "";
    public static String RemainedRestLastDate = "";
    public static String RemainedRestLastSuggestTime = "";
    public static String RemainedRestLastTime = "";
    public static String RemainedRestLastper = "";

    public static String StartWorkingLastHeadLine = "";
    public static String StartWorkingLastFooter = "" ;
    public static String StartWorkingLastDate = "";
    public static String StartWorkingLastSuggestTime = "";
    public static String StartWorkingLastTime = "";
    public static String StartWorkingLastper = "";


    /**
     * The four weekly cards (StartWeeklyRest, DrivingToWeeklyRest, DrivingToNextMonday,
     * DrivingToSecondMonday) are grouped by attribute rather than by card, one block per
     * attribute.
     */
    public static String StartWeeklyRestLastHeadLine = "";
    public static String DrivingToWeeklyRestLastHeadLine = "";
    public static String DrivingToNextMondayLastHeadLine = "";
    public static String DrivingToSecondMondayLastHeadLine = "";

    /**
     * DailyDriving is the only other card group with its own fine field.
     */
    public static String DailyDrivingLastHeadLine = "";
    public static String DailyDrivingLastFooter = "";
    public static String DailyDrivingLastDate = "";
    public static String DailyDrivingLastSuggestTime = "";
    public static String DailyDrivingLastTime = "";
    public static String DailyDrivingLastper = "";
    public static int DailyDrivingLastfine=0;

    public static String StartWeeklyRestLastFooter = "";
    public static String DrivingToWeeklyRestLastFooter = "";
    public static String DrivingToNextMondayLastFooter = "";
    public static String DrivingToSecondMondayLastFooter = "";

    public static String StartWeeklyRestLastDate = "";
    public static String DrivingToWeeklyRestLastDate = "";
    public static String DrivingToNextMondayLastDate = "";
    public static String DrivingToSecondMondayLastDate = "";

    public static String StartWeeklyRestLastSuggestTime = "";
    public static String DrivingToWeeklyRestLastSuggestTime = "";
    public static String DrivingToNextMondayLastSuggestTime = "";
    public static String DrivingToSecondMondayLastSuggestTime = "";

    public static String StartWeeklyRestLastTime = "";
    public static String DrivingToWeeklyRestLastTime = "";
    public static String DrivingToNextMondayLastTime = "";
    public static String DrivingToSecondMondayLastTime = "";

    public static String StartWeeklyRestLastper = "";
    public static String DrivingToWeeklyRestLastper = "";
    public static String DrivingToNextMondayLastper = "";
    public static String DrivingToSecondMondayLastper = "";

    /**
     * One more set of the same attributes, not tied by name to any card kind.
     */
    public static String LastHeadLine="";
    public static String LastFooter="";
    public static String LastSuggestTime="";
    public static String LastTime="";
    public static String LastDate="";
    public static int Lastfine=0;
    public static String Lastper="";

    /**
     * Three day and time string pairs for the compensation entries.
     */
    public static String LastPageRestPlanning_CompensationCard_CompensationOne_Day= "";
    public static String LastPageRestPlanning_CompensationCard_CompensationTwo_Day= "";
    public static String LastPageRestPlanning_CompensationCard_CompensationThree_Day= "";
    public static String LastPageRestPlanning_CompensationCard_CompensationOne_Time= "";
    public static String LastPageRestPlanning_CompensationCard_CompensationTwo_Time= "";
    public static String LastPageRestPlanning_CompensationCard_CompensationThree_Time= "";
}
