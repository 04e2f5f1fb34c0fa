/*
 * Holds one process-wide store of driver and tachograph state as public static fields, with no
 * methods, so any class can read or change a value directly. The fields fall into groups:
 * identifiers and flags, continuous, daily and weekly driving and rest counters with their limit
 * cases, working copies of weekly rest data, concurrent queues and lists that pass events,
 * uploads, card files and firmware between producers and consumers, and saved button states of the
 * rest-planning page. Scalar and reference fields carry no synchronization, while each queue is a
 * java.util.concurrent.ConcurrentLinkedQueue that is safe to offer to and poll from across
 * threads. Several collections start as null and must be created before any call on them.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal;

import eu.renvirel.stygy.commonlibrary.CGlobals.RestInfoClass;
import eu.renvirel.stygy.commonlibrary.CGlobals.simulation_statement;
import eu.renvirel.stygy.commonlibrary.Ctools.type_of_rest;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MFineStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardRestInfoHandler;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MConcurrentArrayList;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.weekly_restStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_break_limit;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_driving;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MGlobalDriverData {
	
	/**
	 * Both identifiers start as empty strings rather than null, so string methods can be called on
	 * them before any value is assigned.
	 */
	public   static String DriverId= "";
	public   static String IMEI= "";
	
	/**
	 * Boxed Boolean set to false here, so unboxing it in a condition works before anything assigns
	 * it.
	 */
	public   static Boolean ShouldUploadEvents=false;
	public   static Calendar LeaveResidenceOrOperationsCentre=null; // utolso munka vagy lakhely elhagyas
	public   static Calendar EndofWatching4WeeksBlock=null; // utolso 4 hetes tombigenyles
	/**
	 * Starts at -1 instead of 0, so it differs from the zero that the other int counters start at.
	 */
	public   static int driverhostcountry=-1;
	public   static int sum28DaysFine=0; // utolso 28 nap buntetesek
	
	public   static boolean staff=false;
	
	public   static String statement="";
	public   static Calendar start_date=null; // tol
	public   static Calendar stop_weeklyrest=null; // ig
	public   static Calendar date=null; // tempör
	
	public   static MDynamicEventStr Json_dynamicevent=null; 
	/**
	 * These raw-typed lists all start as null; each must be assigned a new list before elements
	 * are added, and their element types are not checked at compile time.
	 */
	public   static ArrayList weekly_rest_planning=null;
	public   static ArrayList possible_weeklyrets_internation=null;
	public   static ArrayList possible_weeklyrets_non_internation=null;
	public   static ArrayList last_weeklyrets_in_28_days=null;
	public   static ArrayList vehicles_base_on_events=null;
	public   static ArrayList SumWeeklyWorkingTimeReal_in_8_weeks=null;
	public   static ArrayList ghosts=null;  // duplazasok listaja
	public   static ArrayList ghosts_Alternately=null;
	public   static ArrayList Card_insertions_too_early=null;
	
	public   static Calendar LastSimulation=null;
	public   static Calendar Last_C_M=null;
	
	public   static simulation_statement Simulation_statement=null;
	
	public   static Mtype_of_event_code last_TypeOfEventCode=null; // az utolso esemény
	
	public   static Boolean planning_after_rest=false; // rest to planing
	public   static Boolean DailyFineReset=false;
	
	// járási idő korlátok
	public   static int remaining_continuous_driving_time = 0;
	public   static int remaining_continuous_driving_time_night = 0;
	public   static int next_min_break_rest = 0; // mikor lesz a következő limit
	public   static int continuous_driving_time_fine = 0;
	public   static Mtype_of_driving case_of_continuous_driving_limit =Mtype_of_driving.normal;
	public   static Mtype_of_break_limit CaseOfRestLimit = Mtype_of_break_limit.non;
	
	// napi versenyidő és pihenő tervezés
	public   static int remaining_daily_driving_time = 0;
	public   static int real_remaining_daily_driving_time = 0;
	public   static int d_daily_driving_time = 0;
	public   static Mtype_of_driving case_of_daily_driving_limit = Mtype_of_driving.other;
	public   static int daily_driving_time_fine = 0;
	public   static Mtype_of_break_limit CaseOfDailyRestLimit = Mtype_of_break_limit.non;
	public   static Calendar daily_rest_start=null;
	public   static Mtype_of_break_limit DailyRestCaseOfRestLimit = Mtype_of_break_limit.non; // vizsgált állapot
	public   static int next_mini_daily_rest = 0; // mikor lesz a következő limit
	public   static int daily_rest_fine = 0;
	public   static int no_possible_extended_daily_diving_time = 0;
	public   static int no_possible_reduced_daily_rest = 0;
	public   static String suspected_break_rest_type = "";
	public   static int suspected_break_rest_time = 0; 
	public   static Calendar start_actual_break_rest_time=null;
	public   static Calendar suspected_break_rest_stop_time=null;
	public   static int lehetseges_meghosszabbitott_napivezetesiido_szama=0;
	public   static int no_reduced_daily_rest=0;
	public   static int no_reduced_weekly_rests_in_four_week=0;
	public   static int no_regular_weekly_rests_in_four_week=0;
	public   static int weekly_driving_time_fine = 0;
	public   static int fortnight_driving_time_fine = 0;
	public   static Mtype_of_break_limit CaseOfWeeklyRestLimit = Mtype_of_break_limit.non;
	
	/**
	 * Start, stop, length and rest type of a weekly rest are held as four separate fields, so a
	 * consistent record means setting all four together.
	 */
	public   static Calendar start_weekly_rest=null;
	public   static Calendar stop_weekly_rest=null;
	public   static int weekly_rest = 0;
	public   static type_of_rest typeOfRest=null;
	
	/**
	 * Same four fields with the same defaults as the weekly rest group above, so a second copy can
	 * be kept and changed without touching the first.
	 */
	public   static Calendar start_weekly_rest_clone=null;
	public   static Calendar stop_weekly_rest_clone=null;
	public   static int weekly_rest_clone = 0;
	public   static type_of_rest typeOfRest_clone=null;
	
	public   static int remaind_driving_time_to_weekly_rest = 0;
	public   static int remaind_fortnight_driving_time = 0;
	public   static int remaind_one_week_driving_time = 0;
	
	public   static Boolean AETRCountingIsNotSure=false; 
	
	public   static String 	   JsonResponse="";
	public   static String 	   JsonResponseSaved="";
	public   static Calendar   JsonResponseDate=null; // tempör
	
	public   static Boolean ReCountEvents = false;
	
	
					/**
					 * Created eagerly, so these three collections can be used at once; the two
					 * lists are meant to hold the dynamic events without a filter and after
					 * filtering.
					 */
					public   static ConcurrentLinkedQueue dynamiceventQueue = new ConcurrentLinkedQueue<>();
					public   static MConcurrentArrayList DynamicEventsList  = new MConcurrentArrayList<>();         // filter nélkül
					public   static MConcurrentArrayList FilteredDynamicEventsList    = new MConcurrentArrayList<>(); // filtellt
					
				public   static ConcurrentLinkedQueue eventQueue = new ConcurrentLinkedQueue<>();
					
				public   static ConcurrentLinkedQueue UploaddynamiceventQueue = new ConcurrentLinkedQueue<>();
				public   static ConcurrentLinkedQueue UploadeddynamiceventIdQueue = new ConcurrentLinkedQueue<>();
					
				/**
				 * Left null, unlike the queues above; offering to or polling from any of these
				 * three before a queue is assigned throws a NullPointerException.
				 */
				public   static ConcurrentLinkedQueue WaitForUploadeddynamiceventIdQueue = null;
				public   static ConcurrentLinkedQueue FirsteventQueue = null;
				public   static ConcurrentLinkedQueue JsonRequestQueue = null;
	
				/**
				 * Created eagerly and ready for use, while the event and firmware queues and the
				 * firmware byte array below start as null.
				 */
				public static ConcurrentLinkedQueue dddQueue = new ConcurrentLinkedQueue<>();
				public   static ConcurrentLinkedQueue UploadDddQueue = new ConcurrentLinkedQueue<>();
				public   static ConcurrentLinkedQueue MdynamicEventsQueue = null;
				public   static ConcurrentLinkedQueue FirmwareQueue = null;  
				public static  byte[]  FirmwareCode = null;  
				
				public   static Boolean TheoreticalsIsWorking=false;
				
				
			/**
			 * Scratch slots shared through static state: each holds one object at a time, so a
			 * later assignment replaces the earlier value for every reader.
			 */
			public   static MAETRstr event=null;    // temporer valtozo
			public   static weekly_restStr pressedweeklyrest=null;    // temporer pressed valtozo
			public   static MAETRstr eventclone = null;  // temporer valtozo
			
			
			/**
			 * List of fine records, null until assigned; it is separate from the int sum of 28-day
			 * fines above, so the two are only consistent if code updates both.
			 */
			public   static ArrayList<MFineStr> Fines28List =null;
			
			public   static Boolean ShouldSetPage=false;
			public   static Boolean LockIncrementEvents=false;
			
			public   static Boolean RestButtonHasBeenSaved=false;
			
			
			/**
			 * Saved state of each break and rest button on the rest-planning card, one field per
			 * button, all starting as Disabled.
			 */
			public   static MCardRestInfoHandler.ButtonStateType Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Break15= MCardRestInfoHandler.ButtonStateType.Disabled;
			public   static MCardRestInfoHandler.ButtonStateType Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Break30= MCardRestInfoHandler.ButtonStateType.Disabled;
			public   static MCardRestInfoHandler.ButtonStateType Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Break45= MCardRestInfoHandler.ButtonStateType.Disabled;
			public   static MCardRestInfoHandler.ButtonStateType Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Rest9= MCardRestInfoHandler.ButtonStateType.Disabled;
			public   static MCardRestInfoHandler.ButtonStateType Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3= MCardRestInfoHandler.ButtonStateType.Disabled;
			public   static MCardRestInfoHandler.ButtonStateType Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Rest11= MCardRestInfoHandler.ButtonStateType.Disabled;
			public   static MCardRestInfoHandler.ButtonStateType Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Rest24= MCardRestInfoHandler.ButtonStateType.Disabled;
			public   static MCardRestInfoHandler.ButtonStateType Saved_PageRestPlanning_RestInfoCard_ButtonStateType_Rest45= MCardRestInfoHandler.ButtonStateType.Disabled;
			
			/**
			 * Saved label of the 45 button, starting with the same text that its field name
			 * carries.
			 */
			public   static String Saved_PageRestPlanning_RestInfoCard_ButtonText_Rest45= "45";
			
			/**
			 * Both lists are typed, unlike the raw lists above, and start as null until a planning
			 * result is assigned.
			 */
			public   static ArrayList<RestInfoClass.RestInfo> RESTINFOS=null;   // planning szerinti listát tartalmazza
			public   static ArrayList<weekly_restStr> Next_weekly_rests_based_on_Planner=null;   // planning szerinti listát tartalmazza
}
