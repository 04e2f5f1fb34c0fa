package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.target_planning_processStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication.MStaticVariables;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalMessages;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardRestInfoHandler;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.YoutubeSwitcherStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import java.io.File;
import java.util.Locale;
import android.database.Cursor;
import android.os.Message;
import com.android.billingclient.api.Purchase;
import eu.renvirel.stygy.commonlibrary.CIni;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.PurchaseStr;
import eu.renvirel.stygy.commonlibrary.IMI.Driver_TokenStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDynamicEvents.MFilterDriverDynamicEvents;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MConcurrentArrayList;
import java.util.ArrayList;
import eu.renvirel.stygy.commonlibrary.CGlobals.GoogleCalendarStr;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.Database.CaseOfEvent;
import java.util.Arrays;
import android.database.sqlite.SQLiteStatement;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.stygy.commonlibrary.CInternet.SubscriptionsStr;
import eu.renvirel.stygy.commonlibrary.CInternet.TokenStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mcommunication.Minternet.MToolJson;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mddd_manages.MCreateDriverEventList;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardCompensationHandler;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MToolWorker;
import eu.renvirel.stygy.commonlibrary.CGlobals.FilesStatementStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.OdometerStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MGlobalPageData;
import eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors;
import eu.renvirel.stygy.commonlibrary.IMI.Posting_ConfirmationStr;
import eu.renvirel.stygy.commonlibrary.IMI.Posting_declarationStr;
import eu.renvirel.stygy.commonlibrary.IMI.PostingsStr;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolUtc;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDynamicEvents.MThrowOutCardremoving;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.DownloadDddStr;
import java.io.IOException;
import eu.renvirel.stygy.commonlibrary.CGlobals.Trep02;
import eu.renvirel.stygy.commonlibrary.CGlobals.TriState;
import eu.renvirel.stygy.commonlibrary.CGlobals.UserStatement;
import eu.renvirel.stygy.commonlibrary.CGlobals.WarningStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.WarningType;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.JoinToCompanyStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication.MGetTachographParametersStr;
import java.util.concurrent.TimeUnit;
import eu.renvirel.stygy.commonlibrary.CGlobals.DownloaderConfigurationStr;
import java.io.UnsupportedEncodingException;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import android.location.Location;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MCompensationViewStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MOperatoViewQueue;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Payment_methods;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Payment_types;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.WebShopUserStr;
import eu.renvirel.stygy.commonlibrary.Database.RowDataStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MBasicCardViewStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MOperatorViewStr;
import android.database.DatabaseUtils;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.ActivePaymentMethodSTR;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.ItemStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.ItemVariationStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Itemtypes;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.PaymentGroups;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CGlobals.Planning_data_str;
import eu.renvirel.stygy.commonlibrary.CGlobals.VoiceStr;
import eu.renvirel.stygy.commonlibrary.CInternet.Prg_closed_Str;
import eu.renvirel.stygy.commonlibrary.MonthView.Absence_type;
import eu.renvirel.stygy.commonlibrary.MonthView.HolidayStr;
import eu.renvirel.stygy.commonlibrary.nation_holiday;
import java.util.TimeZone;
import android.util.Log;
import eu.renvirel.stygy.commonlibrary.Ctools.type_of_rest;
import eu.renvirel.stygy.commonlibrary.Ctools.type_of_used_law;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MNoExtendedDrivingTime_NoReducedDailyRestStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MRestButtonsStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;

/**
 * Keeps the app's SQLite data: creates the tables, reads a few stored values and sends messages to
 * the service handler. IsDBBusy is static, so every instance shares one busy flag for its reads.
 *
 * Database access for the diary, calendar-UID and config tables. Writes go through the static
 * SQLQUEUE. Reads take the static IsDBBusy flag, which is shared by all instances. IsDBBusy and
 * ManageDDDDataBase_Is_Destroyed are boxed and must be set before any method here unboxes them.
 *
 * Keeps the token and subscription tables in the SQLite database. Database access is coordinated
 * through the static IsDBBusy flag: a worker polls it every 100 ms, sets it while it uses db and
 * clears it afterwards.
 *
 * Reads and writes subscription, token and vehicle upload tables in the SQLite database `db`.
 * Callers take turns through the static IsDBBusy flag, polling it every 100 ms.
 *
 * IsDBBusy is static, so every instance shares it. Methods that read db directly poll it every 100
 * ms before taking it. The others only hand SQL to SQLQUEUE_add.
 *
 * Reads run directly on db through rawQuery. Every write here is handed to SQLQUEUE_add instead of
 * being executed directly.
 *
 * Loads the rows of the 'config' table into MSettings and CGlobalDatas, derives the user statement
 * from them, and queues the statements that remove stored device and driver data.
 *
 * Database manager: reads warning and configuration rows from the database
 * and queues SQL commands that write the settings back to the 'config' table.
 *
 * Keeps settings and tachograph files in the local SQLite database. Config writes go through
 * SQLQUEUE_add; direct writes wait on the shared IsDBBusy flag before touching db.
 *
 * Stores tachograph events, simulation events, locations and store purchases in a local SQLite
 * database. Writes go through SQLQUEUE_add. Work that may wait on the database runs on its own
 * thread.
 *
 * Holds the local SQLite database for stored row data, operator views and the web shop user.
 * Access is coordinated by the static IsDBBusy flag and the SQLQUEUE queue, which every instance
 * shares.
 *
 * Reads and writes the shop catalogue, the enabled payment methods and the YoutubeSwitcher list in
 * the SQLite database held in db, and sends the broadcasts that other components listen for.
 */
public class MManageDDDDataBase {

	/**
	 * database connection
	 *
	 * Every read goes through this connection; while it is null a read throws inside its try and
	 * returns its error value.
	 */
	SQLiteDatabase db = null;
	Context context = null;
	Handler AETRService = null;
	/**
	 * Both semaphores start with zero permits, so an acquire blocks until some release is made.
	 */
	Semaphore Waitfornewdata = new Semaphore(0);
	Semaphore Waitfree = new Semaphore(0);

	/**
	 * These finals are snapshots of CGlobalDatas taken at construction. Later changes to the
	 * globals are not seen through them.
	 */
	final String card_id_message;
	final String company_group_message;
	final String company_group;
	final target_planning_processStr target_planning_process;
	final String showed_language;

	private final BroadcastReceiver SaveEvent = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {

			final String action = intent.getAction();

			if (action.equals("Save_RECEIVED_DRIVEREVENT")) {
				/* Driver events read over Bluetooth */
				
				myLog(action);
						
				new Thread(new Runnable() {
					public void run() {						
						while (MStaticVariables.SaveDynamicEventsQueue.size() > 0) {
							MDynamicEventStr event = null;

							event = (MDynamicEventStr) MStaticVariables.SaveDynamicEventsQueue.peek();

							if (event != null && event.driver_id.equals(MSettings.DriverId)) {

								MDriverEvent.StaffType staff = MDriverEvent.StaffType.Single;
								if (event.staff) {
									staff = MDriverEvent.StaffType.Crew;
								}
								insertdynamicevent(event.driver_id, event.tachograph_time, event.driver_activity,
										event.slot_number, event.card_statement, staff, event.Odometer, event.Numberplate, "T");
							}
							MStaticVariables.SaveDynamicEventsQueue.poll();
						}
					}
				}).start();

			} else if (action.equals("save_event") || action.equals("SAVE_FIRST_EVENT")) {
			} else if (action.equals("drop_db_tables")) {

				droptables();

			} else if (action.equals("set_uploaded_events") || action.equals("save_operatordata")
					|| action.equals("save_locationdata")) {
			} else if (action.equals("save_ddd_file")) {
				myLog("action.equals(MGlobalMessages.SAVE_DDD_FILE) queue size = " + MGlobalDriverData.dddQueue.size());
				SaveDddFile();
			} else if (action.equals("SAVE_DDD_FILE_Upload_was_successful")) {
				String filename = intent.getStringExtra("SAVE_DDD_FILE_Upload_was_successful");
				UpdateUploadWasSuccessful(filename);
			} else if (action.equals("SAVE_DDD_FILE_Upload_was_unsuccessful")) {
				String filename = intent.getStringExtra("SAVE_DDD_FILE_Upload_was_unsuccessful");
				String error = intent.getStringExtra("Error");
				UpdateUploadWasUnSuccessful(filename, error);
			} else if (action.equals("save_driverid")) {
				SAVE_DriverId();
			} else if (action.equals("save_bluetooth_macaddress")) {
				SAVE_Bluetooth_MacAddress();
			} else if (action.equals("save_bluetooth_macaddress_name")) {
				SAVE_Bluetooth_MacAddress_Name();
			} else if (action.equals("SAVE_BuS_Driver")) {
				new Thread(new Runnable() {
					public void run() {
						SAVE_BuS_Driver();
					}
				}).start();
			} else if (action.equals("save_termailid")) {
				SAVE_TerminalId();
			} else if (action.equals("SaveDriversName")) {
				SAVE_Name();
			} else if (action.equals("DeleteDriver")) {
				DeleteDriver();
			} else if (action.equals("DeleteBluetoothDevice")) {
				DeleteBluetoothDevice();
			} else if (action.equals("SAVE_Mdynamic_events")) {
				SAVE_Mdynamic_events();	
			} else if (action.equals("SAVE_Json_response")) {
			} else if (action.equals("SAVE_Offset_time")) {
				int offset_time = intent.getIntExtra("SAVE_Offset_time", 0);
				SAVE_Offset_time(offset_time);
			} else if (action.equals("Save_Actual_device_type")) {
				String actual_device_type = intent.getStringExtra("Actual_device_type");
				SAVE_Actual_device_type(actual_device_type);
			} else if (action.equals("GetFullMfileWasReadAndUploadedTime")) {
				new Thread(new Runnable() {
					public void run() {
						MSettings.LastTrep_1_2_3_5_ReadingTime = GetFullMfileWasReadAndUploadedTime(MSettings.Numberplate);						
					}
				}).start();
				
			} else if (action.equals("GetFullMfileWasReadAndUploadedTime")) {
				new Thread(new Runnable() {
					public void run() {
						MSettings.LastTrep_1_2_3_5_ReadingTime = GetFullMfileWasReadAndUploadedTime(MSettings.Numberplate);
					}
				}).start();
				
			} else if (action.equals("SaveButtonStatement")) {
				MCardRestInfoHandler.ButtonType Button = (MCardRestInfoHandler.ButtonType) intent.getSerializableExtra("SaveButtonStatement_ButtonType");
				MCardRestInfoHandler.ButtonStateType Statement = (MCardRestInfoHandler.ButtonStateType) intent.getSerializableExtra("SaveButtonStatement_ButtonStateType");
				Long duration = intent.getLongExtra("SaveButtonStatement_Duration", 0);
				SaveButtonstatement(Button,Statement,duration);
			} else if (action.equals("DeleteButtonStatement")) {
				DeleteButtonstatement();
			} else if (action.equals("GetLastButtonStatement")) {
				GetLastButtonStatement();
			} else if (action.equals(MGlobalMessages.GetUnuploadedDdd)) {
				new Thread(new Runnable() {public void run() {Get_UnuploadedMDdd();}}).start();
			} else if ( action.equals("SaveCompensationButtonStatement")){
				SaveCompensationButtonStatement(intent);
			} else if (action.equals("GetCompensationButtonStatement")) {
				GetCompensationButtonStatement();
			} else if (action.equals("SaveFirmwareCheckingtime")) {
				String version = intent.getStringExtra("version");
				SaveFirmwareCheckingtime(version);
			} else if (action.equals("SaveNewFirmware")) {
				myLog("SaveNewFirmware");
			} else if (action.equals("Save_Subscription")) {
				myLog("Save_Subscription");
				intent.getStringExtra("Date");
			} else if (action.equals("GetFirmware")) {
				myLog("GetFirmware");
				GetFirmware();
			} else if (action.equals("UpdateChangingStatement")) {
				myLog("UpdateChangingStatement");
				int statement = intent.getIntExtra("Statement", 0);
				UpdateChangingStatement(statement);
			} else if (action.equals("GetVehicleUnitLastReadDate")) {
				myLog("GetVehicleUnitLastReadDate");
				GetVehicleUnitLastReadDate();
			} else if (action.equals("SaveVehicleUnitLastReadData")) {
				myLog("SaveVehicleUnitLastReadData");
				SaveVehicleUnitLastReadData();
			} else if (action.equals("SaveSimulationDynamicEvent")) {
				myLog("SaveSimulationDynamicEvent");
				SaveSimulationDynamicEvent();
			} else if (action.equals("read_drivercard_readyt")) {
				myLog("ReadDriverCardReady");
				String DriverId = intent.getStringExtra("DriverId");
				String DriverFirstName = intent.getStringExtra("DriverFirstName");
				String DriverLastName = intent.getStringExtra("DriverLastName");
				String Birthday = intent.getStringExtra("Birthday");
				String DriverCardValidityStop = intent.getStringExtra("DriverCardValidityStop");
				
				SaveDriversData(DriverId,DriverFirstName,DriverLastName,Birthday, DriverCardValidityStop);
			} else if (action.equals("SAVE_StopWarningTime1")) {
				new Thread(new Runnable() {
					public void run() {
						myLog("SAVE_StopWarningTime1");
						SAVE_StopWarningTime1();
					}
				}).start();
			} else if (action.equals("SAVE_CheckNightWorking")) {
				new Thread(new Runnable() {
					public void run() {
						myLog("SAVE_CheckNightWorking");
						SAVE_CheckNightWorking();
					}
				}).start();
			} else if (action.equals("SAVE_CheckBaseOfWorkingTime")) {
				new Thread(new Runnable() {
					public void run() {
						myLog("SAVE_CheckBaseOfWorkingTime");
						SAVE_CheckBaseOfWorkingTime();
					}
				}).start();
			} else if (action.equals("SAVE_Law_night_start")) {
				new Thread(new Runnable() {
					public void run() {
						myLog("SAVE_Law_night_start");
						SAVE_Law_night_start();
					}
				}).start();
			} else if (action.equals("SAVE_Law_night_stop")) {
				new Thread(new Runnable() {
					public void run() {
						myLog("SAVE_Law_night_stop");
						SAVE_Law_night_stop();
					}
				}).start();
			} else if (action.equals("Save_EnableVoiceAutomaticManage")) {
				new Thread(new Runnable() {
					public void run() {
						myLog("Save_EnableVoiceAutomaticManage");
						Save_EnableVoiceAutomaticManage();
					}
				}).start();

			}
		}

	};

	long lastBaseTime = 0L;
	Boolean debug = CGlobalDatas.Debug_version.booleanValue();
	/**
	 * Log tag passed to the myLogError calls in this class.
	 *
	 * Log tag passed to myLogError when queuing an insert fails.
	 */
	String group = "ManageDDDDataBase";
	String posting = "Posting";
	static Intent intent;
	static Boolean ShouldUploadDdd = false;
	public static ConcurrentLinkedQueue ShouldUploadDDDDatas;
	/**
	 * Shared by all instances. Save methods queue their SQL here, and the save methods then wait
	 * until it is empty before recounting events.
	 *
	 * This queue is static, so all instances share it. recreate_warning waits on it to empty.
	 */
	static ConcurrentLinkedQueue SQLQUEUE = new ConcurrentLinkedQueue();
	/**
	 * Boxed Boolean that the readers unbox with if (IsDBBusy), so it must hold a value before any
	 * of them runs.
	 *
	 * Static, so the busy and destroyed states are shared by every instance of this class.
	 *
	 * Static, so one flag is shared by every instance. A reader waits while it is true, then sets
	 * it for the duration of its query.
	 *
	 * This must be assigned before any method runs. It is unboxed in if checks, and a null value
	 * would throw NullPointerException.
	 *
	 * Set by getOdeometers and Average_speed_in_lastblock while they read, and polled by them
	 * before starting.
	 *
	 * Static, so one flag guards reads across all instances.
	 *
	 * Both flags are Boolean objects and must be assigned before any method reads them; unboxing a
	 * null throws NullPointerException.
	 *
	 * Static busy flag shared by every instance. Get_Warnings and Get_No_Warning wait on it before
	 * querying and clear it after closing the cursor; Get_Last_Stored_tachograph_time and
	 * GetActualDriverContentFromConfing query without waiting on it.
	 *
	 * This guards only the direct db writes in SAVE_LocalLanguage; queued statements do not check
	 * it.
	 *
	 * Static, so every instance shares one busy flag. Writers poll it, mostly every 100 ms, set it
	 * to true around their statements, then reset it to false.
	 *
	 * Boxed Boolean: it must hold a value before any method here reads it, or unboxing throws
	 * NullPointerException.
	 *
	 * Shared by every instance. Each reader waits while it is true, sets it for its query and
	 * clears it afterwards. It must hold a value before the first reader runs, because unboxing a
	 * null Boolean throws.
	 *
	 * The busy flag is static, so it is shared by every instance. Each reader sets it while using
	 * db and clears it afterwards.
	 */
	static Boolean IsDBBusy = false;
	////////////////Shared Variables////////////////////////
	/**
	 * Set by OnDestroy; the waiting loop in GetVehicleUnitLastReadDate checks it so its thread can
	 * give up instead of waiting forever.
	 *
	 * Once set, the wait loops and the row loops below return early instead of continuing.
	 *
	 * When this is true, the wait loops and cursor loops return early.
	 *
	 * Every cursor loop checks this and returns early when it is set.
	 *
	 * Shared by all instances. Setting it makes a config load in progress stop at the next row.
	 *
	 * Static, so one destroyed flag is shared by every instance; the read loops test it on each
	 * row and leave early with null, "" or 0.
	 *
	 * These flags are static, so every instance shares them. A worker loop that sees
	 * ManageDDDDataBase_Is_Destroyed returns and leaves whatever is still queued.
	 *
	 * Once true, the wait loops and the operator view drain below stop early.
	 */
	static Boolean ManageDDDDataBase_Is_Destroyed=false;
	/**
	 * This field is static, so the worker is shared by every instance; each construction replaces
	 * the running one.
	 */
	static DbInsertUpdate dbInsertUpdate;

	public MManageDDDDataBase(Context context) {

		this.context = context;
		ShouldUploadDdd = false;
		ManageDDDDataBase_Is_Destroyed = false;
		this.card_id_message = CGlobalDatas.card_id_message;
		this.company_group_message = CGlobalDatas.card_id_message;
		this.company_group = CGlobalDatas.company_group;
		this.target_planning_process = CGlobalDatas.target_planning_process;
		this.showed_language = CGlobalDatas.showed_language;

		try {
			
			myLog("start ManageDDDDataBase");

			db = SQLiteDatabase.openDatabase(CAccessories.AETRControlfolder.concat("/").concat(MManageDDDDataBaseConstant.DatabaseName), null,
					SQLiteDatabase.CREATE_IF_NECESSARY);

			try {

				db.execSQL("CREATE TABLE IF NOT EXISTS 'dddfile_info'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,"
						+ " 'CardId' CHAR(22) NOT NULL DEFAULT ('')," 
						+ " 'NumberPlate' CHAR(16) NOT NULL DEFAULT ('')," 
						+ " 'VehicleHostCountryCode' INTEGER NOT NULL DEFAULT (24),"
						+ " 'DriverFirstName' VARCHAR(36)  NOT NULL   DEFAULT ('')," 
						+ " 'DriverSureName' VARCHAR(36)  NOT NULL   DEFAULT ('')," 
						+ " 'FileType' CHAR(1) NOT NULL DEFAULT ('C')," 
						+ " 'FileName' VARCHAR(64) NOT NULL DEFAULT ('')," 
						+ " 'Extension' VARCHAR(32) NOT NULL DEFAULT ('.ddd'),"
						+ " 'OriginalFileSize' INTEGER NOT NULL DEFAULT (0)," 
						+ " 'CardWasRead' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'),"
						+ " 'FirstEvent' DateTime  NOT NULL  DEFAULT ('0000-00-00 00:00:00'),"
						+ " 'LastEvent' DateTime  NOT NULL  DEFAULT ('0000-00-00 00:00:00'),"
						+ " 'Treps' TINYINT(1) NOT NULL DEFAULT (0),"
						+ " 'UploadedTime' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00')," 
						+ " 'NoUploadAttemp' Integer NOT NULL DEFAULT (0)," 
						+ " 'ShouldUpload' TINYINT(1) NOT NULL DEFAULT (0),"
						+ " 'UploadWasSuccessful' TINYINT(1) NOT NULL DEFAULT (0),"
						+ " 'UploadError' VARCHAR(20)  NOT NULL   DEFAULT ('')," 
						+ " 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"
						+ " 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)," 
						+ " 'Generation' TINYINT(1) NOT NULL DEFAULT (0),"
						+ " 'dddfileId' Integer NOT NULL DEFAULT (0))");

				// Older databases may lack the ShouldUpload column
				db.rawQuery("SELECT ShouldUpload FROM 'dddfile_info'", null);
			} catch (Exception e) {
				try {
					db.execSQL("ALTER TABLE `dddfile_info` ADD COLUMN `ShouldUpload` TINYINT(1) NOT NULL DEFAULT (0)");
					myLog("SQLiteAbortException = " + e.getMessage());
				} catch (Exception e1) {
					myLog("SQLiteAbortException = " + e.getMessage());
				}

			}
			db.execSQL("DROP TABLE IF EXISTS 'events'");
		
			db.execSQL("DROP TABLE IF EXISTS 'start_events'");
		
			if(MSettings.simulation){

				String SQL_CREATE_DYNAMIC_EVENTS = "CREATE TABLE IF NOT EXISTS 'dynamic_events'("
						+ " 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,"
						+ "'driver_id' CHAR(22) NOT NULL DEFAULT (''),"
						+ " 'staff' TINYINT(1) NOT NULL DEFAULT (0),"
						+ "'driver_type' TINYINT(1) NOT NULL DEFAULT (0),"
						+ " 'slot_number' TINYINT(1) NOT NULL DEFAULT (0),"
						+ "'card_statement' TINYINT(1) NOT NULL DEFAULT (0),"
						+"'Odometer' INTEGER NOT NULL DEFAULT (0),"
						+"'Numberplate'  CHAR(22) NOT NULL DEFAULT (''),"					
						+ "'tachograph_time' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"
						+ " 'driver_activity' CHAR(20) NOT NULL DEFAULT (''),"
						+ "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"
						+ " 'Source' CHAR(1)NOT NULL DEFAULT ('T'),"
						+ " 'WasUploaded' TINYINT(1) NOT NULL DEFAULT (0) ,"
						+ "'SuccesfulUploaded' TINYINT(1) NOT NULL DEFAULT (0) ,"
						+ "'UploadedTime' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"					
						+ "'Deleted' TINYINT(1) NOT NULL DEFAULT (0));";
				String SQL_CREATE_DYNAMIC_EVENTS_alapadat = SQL_CREATE_DYNAMIC_EVENTS.replace("'dynamic_events'", "'simualtion_dynamic_events'");
				db.execSQL(SQL_CREATE_DYNAMIC_EVENTS_alapadat);		
				
				db.execSQL("DROP TABLE IF EXISTS 'dynamic_events'");
				db.execSQL("DROP TABLE IF EXISTS 'BasicCardView'");
				db.execSQL("DROP TABLE IF EXISTS 'MOperatorView'");
				db.execSQL("DROP TABLE IF EXISTS 'CardType'");
				db.execSQL("DROP TABLE IF EXISTS 'HeaderStandardTexts'");
				db.execSQL("DROP TABLE IF EXISTS 'HeaderText'");
				db.execSQL("DROP TABLE IF EXISTS 'Mtype_of_event_code'");
				db.execSQL("DROP TABLE IF EXISTS 'RestButtons'");
				db.execSQL("DROP TABLE IF EXISTS 'ButtonStatements'");
				db.execSQL("DROP TABLE IF EXISTS 'NoExtendedDrivingTime_NoReducedDailyRest'");
				db.execSQL("DROP TABLE IF EXISTS 'CompensationView'");
				db.execSQL("DROP TABLE IF EXISTS 'Staff_Statement_Type'");
				db.execSQL("DROP TABLE IF EXISTS 'Staff_Statement'");
				db.execSQL("DROP TABLE IF EXISTS 'Location'");
				db.execSQL("DROP TABLE IF EXISTS 'Location_Provider_Statement'");
				db.execSQL("DROP TABLE IF EXISTS 'dddfile_info'");
				db.execSQL("DROP TABLE IF EXISTS 'dddfile'");
				db.execSQL("DROP TABLE IF EXISTS 'config'");
				db.execSQL("Drop table IF EXISTS 'Json_response'");
				db.execSQL("DROP TABLE IF EXISTS 'Button_Statement'");
				db.execSQL("DROP TABLE IF EXISTS 'Compensation_Buttons_Statement'");
				db.execSQL("Drop table IF EXISTS 'device_firmware'");
				db.execSQL("Drop table IF EXISTS 'Check_device_firmware'");
				db.execSQL("Drop table IF EXISTS 'subscription'");
				db.execSQL("Drop table IF EXISTS 'VehicleWasRead_info'");
				
			}
			else{
				String SQL_CREATE_DYNAMIC_EVENTS_alapadat = "DROP TABLE IF EXISTS 'dynamic_events'";
				SQL_CREATE_DYNAMIC_EVENTS_alapadat = SQL_CREATE_DYNAMIC_EVENTS_alapadat.replace("'dynamic_events'", "'simualtion_dynamic_events'");
				db.execSQL(SQL_CREATE_DYNAMIC_EVENTS_alapadat);
			}
						
			String SQL_CREATE_DYNAMIC_EVENTS = "CREATE TABLE IF NOT EXISTS 'dynamic_events'("
					+ " 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,"
					+ "'driver_id' CHAR(22) NOT NULL DEFAULT (''),"
					+ " 'staff' TINYINT(1) NOT NULL DEFAULT (0),"
					+ "'driver_type' TINYINT(1) NOT NULL DEFAULT (0),"
					+ " 'slot_number' TINYINT(1) NOT NULL DEFAULT (0),"
					+ "'card_statement' TINYINT(1) NOT NULL DEFAULT (0),"
					+"'Odometer' INTEGER NOT NULL DEFAULT (0),"
					+"'Numberplate'  CHAR(22) NOT NULL DEFAULT (''),"					
					+ "'tachograph_time' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"
					+ " 'driver_activity' CHAR(20) NOT NULL DEFAULT (''),"
					+ "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"
					+ " 'Source' CHAR(1)NOT NULL DEFAULT ('T'),"
					+ " 'WasUploaded' TINYINT(1) NOT NULL DEFAULT (0) ,"
					+ "'SuccesfulUploaded' TINYINT(1) NOT NULL DEFAULT (0) ,"
					+ "'UploadedTime' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"					
					+ "'Deleted' TINYINT(1) NOT NULL DEFAULT (0));";

			db.execSQL(SQL_CREATE_DYNAMIC_EVENTS);
			db.execSQL("Create Unique index if not exists 'dynamic_events_index' on 'dynamic_events' (Driver_id, Staff,Card_statement, Tachograph_time, Driver_activity, Source)");
			
			String SQL_CREATE_dddfile = "CREATE TABLE IF NOT EXISTS 'dddfile'("
					+ " 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," 
					+ " 'file' Blob )";
			db.execSQL(SQL_CREATE_dddfile);

			String SQL_CREATE_dddfile_info = "CREATE TABLE IF NOT EXISTS 'dddfile_info'("
					+ " 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," 
					+ " 'CardId' CHAR(22) NOT NULL DEFAULT ('')," 
					+ " 'NumberPlate' CHAR(16) NOT NULL DEFAULT ('')," 
					+ " 'VehicleHostCountryCode' INTEGER NOT NULL DEFAULT (24),"
					+ " 'DriverFirstName' VARCHAR(36)  NOT NULL   DEFAULT ('')," 
					+ " 'DriverSureName' VARCHAR(36)  NOT NULL   DEFAULT ('')," 
					+ " 'FileType' CHAR(1) NOT NULL DEFAULT ('C')," 
					+ " 'FileName' VARCHAR(64) NOT NULL DEFAULT ('')," 
					+ " 'Extension' VARCHAR(32) NOT NULL DEFAULT ('.ddd'),"
					+ " 'OriginalFileSize' INTEGER NOT NULL DEFAULT (0)," 
					+ " 'CardWasRead' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'),"
					+ " 'FirstEvent' DateTime  NOT NULL  DEFAULT ('0000-00-00 00:00:00'),"
					+ " 'LastEvent' DateTime  NOT NULL  DEFAULT ('0000-00-00 00:00:00'),"
					+ " 'Treps' TINYINT(1) NOT NULL DEFAULT (0),"
					+ " 'UploadedTime' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00')," 
					+ " 'NoUploadAttemp' Integer NOT NULL DEFAULT (0)," 
					+ " 'ShouldUpload' TINYINT(1) NOT NULL DEFAULT (0),"
					+ " 'UploadWasSuccessful' TINYINT(1) NOT NULL DEFAULT (0),"
					+ " 'UploadError' VARCHAR(20)  NOT NULL   DEFAULT ('')," 
					+ " 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"
					+ " 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)," 
					+ " 'Generation' TINYINT(1) NOT NULL DEFAULT (0),"
					+ " 'dddfileId' Integer NOT NULL DEFAULT (0))";
			
			db.execSQL(SQL_CREATE_dddfile_info);

			String SQL_CREATE_config = "CREATE TABLE IF NOT EXISTS 'config'("
					+ " 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," 
					+ " 'Name' CHAR(45) NOT NULL DEFAULT (''),"
					+ " 'Content' CHAR(45) NOT NULL DEFAULT (''),"
					+ " 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"
					+ " 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";
			
			db.execSQL(SQL_CREATE_config);
			
			String SQL_CREATE_Json_response = "CREATE  TABLE IF NOT EXISTS 'Json_response'("
					+ " 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,"
					+ "'date' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"
					+ " 'originallength' Integer NOT NULL DEFAULT (0),"
					+ " 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"
					+ " 'response' Blob )";
			
			db.execSQL(SQL_CREATE_Json_response);
			
			String SQL_CREATE_Button_Statement = "CREATE TABLE IF NOT EXISTS 'Button_Statement'("
					+ " 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," 
					+ " 'Button' CHAR(45) NOT NULL DEFAULT (''),"
					+ " 'Statement' CHAR(45) NOT NULL DEFAULT (''),"
					+ " 'Duration' BIGINT NOT NULL DEFAULT(0),"
					+ " 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"
					+ " 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";
			
			db.execSQL(SQL_CREATE_Button_Statement);

			String SQL_CREATE_Compensation_Buttons_Statement = "CREATE TABLE IF NOT EXISTS 'Compensation_Buttons_Statement'("
					+ " 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,"
					+ " 'NoButton' TINYINT(1)  NOT NULL DEFAULT (0),"
					+ " 'Duration' BIGINT NOT NULL DEFAULT(0),"
					+ " 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"
					+ " 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";

			db.execSQL(SQL_CREATE_Compensation_Buttons_Statement);

			String SQL_CREATE_device_firmware = "CREATE TABLE IF NOT EXISTS 'device_firmware' ("
					+ " 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'version' Char(32) NOT NULL DEFAULT (''),"
					+ "'device_type' Char(10) NOT NULL DEFAULT ('front001'),"
					+ " 'stability' Char(10) NOT NULL DEFAULT ('stable'),"
					+ " 'originallength' Integer NOT NULL DEFAULT (0),"
					+ " 'ChangingStatement' TINYINT(1) NOT NULL DEFAULT (0),"
					+ " 'Deleted' TINYINT(1) NOT NULL DEFAULT (0),"
					+ " 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"
					+ " 'firmware' Blob )";
			
			db.execSQL(SQL_CREATE_device_firmware);

			String SQL_CREATE_Check_device_firmware = "CREATE TABLE IF NOT EXISTS 'Check_device_firmware' ("
					+ " 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'version' Char(32) NOT NULL DEFAULT (''),"
					+ " 'device_type' Char(10) NOT NULL DEFAULT ('front001'),"
					+ " 'stability' Char(10) NOT NULL DEFAULT ('alpha'),"
					+ " 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP))";

			db.execSQL(SQL_CREATE_Check_device_firmware);

			String SQL_CREATE_subscription = "CREATE TABLE IF NOT EXISTS 'subscription'("
					+ " 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,"
					+ "'Driver_id' CHAR(22) NOT NULL DEFAULT (''),"
					+ " 'Product' TINYINT(1) NOT NULL DEFAULT (0),"
					+ " 'subscription_ends' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"
					+ " 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"
					+ " 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";

			db.execSQL(SQL_CREATE_subscription);

			String SQL_CREATE_subscription_index = "CREATE UNIQUE INDEX IF NOT EXISTS 'subscription_index' on 'subscription' (`Driver_id`, `Product`, `subscription_ends`)";

			db.execSQL(SQL_CREATE_subscription_index);
			
			String SQL_CREATE_VehicleWasRead_info = "CREATE TABLE IF NOT EXISTS 'VehicleWasRead_info'("
					+ " 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'NumberPlate' CHAR(16) NOT NULL DEFAULT (''),"
					+ " 'VehicleId' CHAR(32) NOT NULL DEFAULT (''),"
					+ " 'CardWasRead' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'),"
					+ " 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),"
					+ " 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";
			
			db.execSQL(SQL_CREATE_VehicleWasRead_info);
			
			String SQL_CREATE_start_improtant_intent = "CREATE TABLE IF NOT EXISTS 'start_improtant_intent' ('Id'"
					+ " Integer Primary Key AUTOINCREMENT NOT NULL , 'intent_name' CHAR(80) NOT NULL DEFAULT (''),"
					+ " 'parameter1' CHAR(80) NOT NULL DEFAULT (''), 'parameter2' CHAR(80) NOT NULL DEFAULT (''),"
					+ " 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), "
					+ "'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";
			
			db.execSQL(SQL_CREATE_start_improtant_intent);

			db.execSQL("DROP TABLE IF EXISTS 'RemovingTmp'");
			db.execSQL("CREATE TABLE IF NOT EXISTS 'RemovingTmp' ('Id' Integer Primary Key " +
					"AUTOINCREMENT NOT NULL , 'Dynamic_Events_Id' Integer )");
			db.execSQL("insert into  " +
					"'RemovingTmp' ('Dynamic_Events_Id') select dy1.id as dynamic_events_id from dynamic_events dy1 " +
					"join dynamic_events dy2 on dy1.id+1=dy2.id where  dy1.driver_activity='CardRemoving' and " +
					"dy1.source='T' and dy2.source='T'");
			db.execSQL("update dynamic_events set " +
					"deleted=1 where id in (select Dynamic_Events_Id from 'RemovingTmp' )"
					);

			
			GetCheckedFirmwareVersion();
			
			BootLoaderStatement();
			
			GetSettingsFromConfig();
			
			GetLastNumberplate();
			
			GetLastUploadedMFileAndAnaliseIt(MSettings.DriverId);
					
			Calendar HolderCalendar[] = new Calendar[1];
			Boolean JsonFileExist;
			JsonFileExist = true;
			
			final Calendar result = Get_Json_response(HolderCalendar, JsonFileExist);
			
			MSettings.LastJsonSeverCreated = result;
			
			myLog("MManageDDDDataBase 1x, MGlobalDriverData.JsonResponseDate = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.LastJsontachographTime) );
			
			if(result==null){
				if (GetNo_C_dddfile()){
					ShouldUploadDdd = true;
				}
				else{
					ThereIsNoJson_response(result);
				}				
			}
													
			MSettings.LasttachographReadTime = TachographWasReadLastTime();
			
			MSettings.LastCFileLastevent = GetLastCFileLastevent();
						
			if (result != null) {				
				GetDynamicEvents(result,MSettings.DriverId);
				SetLastTachtime(result);
				myLog("Recount Events");
			}
			
			MSettings.ReCounted = false;
			
			
			MSettings.LongestRest = GetLongestRest(MSettings.DriverId);
			
			MSettings.VehicleHostCountryCode = GetVehicleHostCountryCode();
			
			MSettings.CFile_ReadingTime=GetWhenWasDriverCardReadLastTime(MSettings.DriverId);
			 
			myLog("MSettings.CFile_ReadingTime = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.CFile_ReadingTime));

			myLog("SQL_CREATE_OperatorView");
			
			IntentFilter filter = new IntentFilter();
			filter.addAction("Save_RECEIVED_DRIVEREVENT");
			filter.addAction("SAVE_Json_response");
			filter.addAction("drop_db_tables");
			filter.addAction("save_ddd_file");
			filter.addAction("SAVE_DDD_FILE_Upload_was_successful");
			filter.addAction("SAVE_DDD_FILE_Upload_was_unsuccessful");
			filter.addAction("save_driverid");
			filter.addAction("save_bluetooth_macaddress");
			filter.addAction("save_bluetooth_macaddress_name");
			filter.addAction("save_termailid");
			filter.addAction("SaveDriversName");
			filter.addAction("SAVE_Mdynamic_events");
			filter.addAction("SAVE_BuS_Driver");			
			filter.addAction("DeleteDriver");
			filter.addAction("DeleteBluetoothDevice");
			filter.addAction("SAVE_Offset_time");
			filter.addAction("Save_Actual_device_type");
			filter.addAction("GetFullMfileWasReadAndUploadedTime");
			filter.addAction("SaveButtonStatement");
			filter.addAction("DeleteButtonStatement");
			filter.addAction("GetLastButtonStatement");
			filter.addAction(MGlobalMessages.GetUnuploadedDdd);
			filter.addAction("SaveCompensationButtonStatement");
			filter.addAction("GetCompensationButtonStatement");
			filter.addAction("SaveFirmwareCheckingtime");
			filter.addAction("SaveNewFirmware");
			filter.addAction("Save_Subscription");
			filter.addAction("GetFirmware");
			filter.addAction("UpdateChangingStatement");
			filter.addAction("GetVehicleUnitLastReadDate");
			filter.addAction("SaveVehicleUnitLastReadData");
			filter.addAction("SaveSimulationDynamicEvent");
			filter.addAction("read_drivercard_readyt");
			filter.addAction("SAVE_StopWarningTime1");
			filter.addAction("SAVE_CheckNightWorking");
			filter.addAction("SAVE_CheckBaseOfWorkingTime");
			filter.addAction("SAVE_Law_night_start");
			filter.addAction("SAVE_Law_night_stop");
			filter.addAction("Save_EnableVoiceAutomaticManage");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(SaveEvent, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(SaveEvent, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
			}
			
			Get_LastShouldUploadedDddFor_Json();
			
			dbInsertUpdate = new DbInsertUpdate(); 
			dbInsertUpdate.start();					
			
			DeleteFromDddFile();
						
			
		} catch (Exception e) {
			MAccessories.myLogError(group, "ManageDDDDataBase Exception = " + e.getLocalizedMessage());
		}
	}
    public MManageDDDDataBase(Context context_, Handler AETRService_)
    {
        context=context_;
        AETRService=AETRService_;
        card_id_message=CGlobalDatas.card_id_message;
        company_group_message=CGlobalDatas.card_id_message;
        company_group=CGlobalDatas.company_group;
        target_planning_process=CGlobalDatas.target_planning_process;
        showed_language=CGlobalDatas.showed_language;

    // These static flags are reset every time an instance is created.
    ShouldUploadDdd =false;
        ManageDDDDataBase_Is_Destroyed =false;
        try {
            // The path ends in a slash so the database name can be appended directly.
            String path =  CAccessories.AETRControlfolder.concat("/");

            myLog("start minim ManageDDDDataBase path = " + path+" DatabaseName = "+MManageDDDDataBaseConstant.DatabaseName );
            // When the flag is set, the file is deleted before opening, so CREATE_IF_NECESSARY
            // produces an empty database and every table below is created fresh. Log files are
            // removed as well.
            Boolean deleteDB=CGlobalDatas.deletedDataBase;
            if(deleteDB)
            {
                File file=new File(path.concat(MManageDDDDataBaseConstant.DatabaseName));
                file.delete();

                CAccessories.deleteAllLog();
            }
            db=SQLiteDatabase.openDatabase(path.concat(MManageDDDDataBaseConstant.DatabaseName), null ,SQLiteDatabase.CREATE_IF_NECESSARY);

            // The order inside matters: tables and migrations first, then pruning, then the
            // worker, then reading settings. The ready flag is set last.
            Runnable r = new Runnable()
            {
                @Override
                public void run() {
                    String sql="CREATE TABLE IF NOT EXISTS 'dddfile_info'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'CardId' CHAR(22) NOT NULL DEFAULT (''), 'NumberPlate' CHAR(16) NOT NULL DEFAULT (''), 'VehicleHostCountryCode' INTEGER NOT NULL DEFAULT (24), 'DriverFirstName' VARCHAR(36)  NOT NULL   DEFAULT (''), 'DriverSureName' VARCHAR(36)  NOT NULL   DEFAULT (''), 'FileType' CHAR(1) NOT NULL DEFAULT ('C'), 'FileName' VARCHAR(64) NOT NULL DEFAULT (''), 'Extension' VARCHAR(32) NOT NULL DEFAULT ('.ddd'), 'OriginalFileSize' INTEGER NOT NULL DEFAULT (0), 'CardWasRead' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), 'FirstEvent' DateTime  NOT NULL  DEFAULT ('0000-00-00 00:00:00'), 'LastEvent' DateTime  NOT NULL  DEFAULT ('0000-00-00 00:00:00'), 'Treps' TINYINT(1) NOT NULL DEFAULT (0), 'UploadedTime' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), 'NoUploadAttemp' Integer NOT NULL DEFAULT (0), 'ShouldUpload' TINYINT(1) NOT NULL DEFAULT (0), 'UploadWasSuccessful' TINYINT(1) NOT NULL DEFAULT (0), 'UploadError' VARCHAR(20)  NOT NULL   DEFAULT (''), 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'Generation' TINYINT(1) NOT NULL DEFAULT (0), 'dddfileId' Integer NOT NULL DEFAULT (0))";
                    try {
                        db.execSQL(sql);
                        // On a freshly created table this probe succeeds, because the CREATE
                        // statement already contains ShouldUpload, so the ALTER runs only for
                        // tables without that column.
                        db.rawQuery("SELECT ShouldUpload FROM 'dddfile_info'", null);
                    }catch (Exception e)
                    {
                        // older databases lack the ShouldUpload column
                        try {
                            // Existing rows get ShouldUpload 0 from this default.
                            db.execSQL("ALTER TABLE `dddfile_info` ADD COLUMN `ShouldUpload` TINYINT(1) NOT NULL DEFAULT (0)");
                            myLog("SQLiteAbortException = " + e.getMessage());
                        }catch (Exception er)
                        {
                            myLog("SQLiteAbortException = " + e.getMessage());
                        }

                    }
                    try {
                        // SELECT on a missing column throws, and that is the only thing that sends
                        // control into the ALTER branch. Rows that already exist get Generation 1
                        // from the ALTER default. Rows inserted into a table created by the
                        // statement above default to 0.
                        db.rawQuery("SELECT Generation FROM 'dddfile_info'", null);
                    }catch (Exception e)
                    {
                        // older databases lack the Generation column
                        try {
                            db.execSQL("ALTER TABLE `dddfile_info` ADD COLUMN `Generation` TINYINT(1) NOT NULL DEFAULT (1)");
                            myLog("SQL_Update_dddfile_info_generation");

                        }catch (Exception er)
                        {
                            myLog("SQLiteAbortException = " + e.getMessage());

                        }
                    }
                    boolean debug=CGlobalDatas.Debug_version;
                    sql="CREATE TABLE  if not EXISTS `text_to_speech` " +
                            "(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
                            "language CHAR (3) NOT NULL DEFAULT ('en'),"+
                            "gender CHAR (6) DEFAULT ('female') NOT NULL,"+
                            "speaking_rate INTEGER DEFAULT (10) NOT NULL,"+
                            "text TEXT DEFAULT hello NOT NULL,"+
                            "deleted_at DATETIME,"+
                            "voice BLOB);";
                          db.execSQL(sql);



                    // One voice row per combination of text, language, gender and speaking rate.
                    sql="CREATE UNIQUE INDEX IF NOT EXISTS `text_to_spech_index` ON `text_to_speech` (text,language,gender,speaking_rate);";
                    db.execSQL(sql);

                    sql="CREATE TABLE IF NOT EXISTS 'dynamic_events'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,'driver_id' CHAR(22) NOT NULL DEFAULT (''), 'staff' TINYINT(1) NOT NULL DEFAULT (0),'driver_type' TINYINT(1) NOT NULL DEFAULT (0), 'slot_number' TINYINT(1) NOT NULL DEFAULT (0),'card_statement' TINYINT(1) NOT NULL DEFAULT (0),'Odometer' INTEGER NOT NULL DEFAULT (0),'Numberplate'  CHAR(22) NOT NULL DEFAULT (''),'tachograph_time' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'driver_activity' CHAR(20) NOT NULL DEFAULT (''),'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Source' CHAR(1)NOT NULL DEFAULT ('T'), 'WasUploaded' TINYINT(1) NOT NULL DEFAULT (0) ,'SuccesfulUploaded' TINYINT(1) NOT NULL DEFAULT (0) ,'UploadedTime' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP),'Deleted' TINYINT(1) NOT NULL DEFAULT (0));";

                    db.execSQL(sql);

                    // SQLite matches column names regardless of case, so Driver_id and the others
                    // refer to the lowercase columns above. A second event with the same driver,
                    // staff, card statement, time, activity and source fails on this index instead
                    // of being stored twice.
                    sql="Create Unique index if not exists 'dynamic_events_index' on 'dynamic_events' (Driver_id, Staff,Card_statement, Tachograph_time, Driver_activity, Source)";
                    db.execSQL(sql);

                    // File contents are kept apart from their metadata and linked through
                    // dddfile_info.dddfileId.
                    sql="CREATE TABLE IF NOT EXISTS 'dddfile'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'file' Blob )";
                    db.execSQL(sql);


                        // The table was already created or migrated above, so with IF NOT EXISTS
                        // this statement changes nothing.
                        sql = "CREATE TABLE IF NOT EXISTS 'dddfile_info'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'CardId' CHAR(22) NOT NULL DEFAULT (''), 'NumberPlate' CHAR(16) NOT NULL DEFAULT (''), 'VehicleHostCountryCode' INTEGER NOT NULL DEFAULT (24), 'DriverFirstName' VARCHAR(36)  NOT NULL   DEFAULT (''), 'DriverSureName' VARCHAR(36)  NOT NULL   DEFAULT (''), 'FileType' CHAR(1) NOT NULL DEFAULT ('C'), 'FileName' VARCHAR(64) NOT NULL DEFAULT (''), 'Extension' VARCHAR(32) NOT NULL DEFAULT ('.ddd'), 'OriginalFileSize' INTEGER NOT NULL DEFAULT (0), 'CardWasRead' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), 'FirstEvent' DateTime  NOT NULL  DEFAULT ('0000-00-00 00:00:00'), 'LastEvent' DateTime  NOT NULL  DEFAULT ('0000-00-00 00:00:00'), 'Treps' TINYINT(1) NOT NULL DEFAULT (0), 'UploadedTime' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), 'NoUploadAttemp' Integer NOT NULL DEFAULT (0), 'ShouldUpload' TINYINT(1) NOT NULL DEFAULT (0), 'UploadWasSuccessful' TINYINT(1) NOT NULL DEFAULT (0), 'UploadError' VARCHAR(20)  NOT NULL   DEFAULT (''), 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'Generation' TINYINT(1) NOT NULL DEFAULT (0), 'dddfileId' Integer NOT NULL DEFAULT (0))";
                        db.execSQL(sql);

                    sql="CREATE TABLE IF NOT EXISTS 'config'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Name' CHAR(45) NOT NULL DEFAULT (''), 'Content' CHAR(45) NOT NULL DEFAULT (''), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))";
                    db.execSQL(sql);
                    sql="CREATE  TABLE IF NOT EXISTS 'Json_response'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,'date' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'originallength' Integer NOT NULL DEFAULT (0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'response' Blob )";
                    db.execSQL(sql);
                    sql="CREATE TABLE IF NOT EXISTS 'device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'version' Char(32) NOT NULL DEFAULT (''),'device_type' Char(10) NOT NULL DEFAULT ('front001'), 'stability' Char(10) NOT NULL DEFAULT ('stable'), 'originallength' Integer NOT NULL DEFAULT (0), 'ChangingStatement' TINYINT(1) NOT NULL DEFAULT (0), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'firmware' Blob )";

                    db.execSQL(sql);

                    sql="CREATE TABLE IF NOT EXISTS 'Check_device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'version' Char(32) NOT NULL DEFAULT (''), 'device_type' Char(10) NOT NULL DEFAULT ('front001'), 'stability' Char(10) NOT NULL DEFAULT ('alpha'), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP))";
                    db.execSQL(sql);

                    sql="CREATE TABLE IF NOT EXISTS 'GDPR'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL,'language' CHAR(10) NOT NULL DEFAULT (''),  'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'file' Blob )";
                    db.execSQL(sql);

                    sql="CREATE TABLE IF NOT EXISTS 'AFSZ'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL,'language' CHAR(10) NOT NULL DEFAULT (''),  'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'file' Blob )";
                    db.execSQL(sql);

                    try {

                        sql = "CREATE TABLE IF NOT EXISTS 'subscriptions'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Token_id' Integer NOT NULL, 'card_id' CHAR(22) NOT NULL DEFAULT (''), 'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'type' CHAR(20) NOT NULL DEFAULT (''), 'is_free' TINYINT(1) NOT NULL DEFAULT (0),  'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'comment' TEXT NOT NULL DEFAULT (''))";
                        db.execSQL(sql);
                        sql = "CREATE UNIQUE INDEX IF NOT EXISTS subscriptions_index on subscriptions (card_id, ends_at)";
                        myLog("SQL_CREATE_subscriptions_index = " + sql);
                        db.execSQL(sql);
                        myLog("SQL_CREATE_subscriptions_index ready");
                    }
                    catch (Exception e)
                    {
                        // rebuild the table when the index cannot be created on the existing data
                        sql = "Drop table IF EXISTS 'subscriptions'";
                        db.execSQL(sql);
                        sql = "CREATE TABLE IF NOT EXISTS 'subscriptions'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Token_id' Integer NOT NULL, 'card_id' CHAR(22) NOT NULL DEFAULT (''), 'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'type' CHAR(20) NOT NULL DEFAULT (''), 'is_free' TINYINT(1) NOT NULL DEFAULT (0),  'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'comment' TEXT NOT NULL DEFAULT (''))";
                        db.execSQL(sql);
                        sql = "CREATE UNIQUE INDEX IF NOT EXISTS subscriptions_index on subscriptions (card_id, ends_at)";
                        myLog("SQL_CREATE_subscriptions_index = " + sql);
                        db.execSQL(sql);
                        myLog("SQL_CREATE_subscriptions_index ready");
                    }


                    sql="CREATE TABLE IF NOT EXISTS GooglePurchase (id INTEGER PRIMARY KEY,orderId TEXT,packageName TEXT,productId TEXT,purchaseTime TEXT,purchaseState INT DEFAULT (0),purchaseToken TEXT,autoRenewing  TINYINT(1) NOT NULL DEFAULT (0), acknowledged  TINYINT(1) NOT NULL DEFAULT (0),Json TEXT,uploaded  TINYINT(1) NOT NULL DEFAULT (0),deleted_at DATETIME,created_at DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP) );";
                    db.execSQL(sql);
                    sql = "CREATE TABLE IF NOT EXISTS 'tokeninfo'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'IMEI' CHAR(22) NOT NULL DEFAULT (''), 'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'type' CHAR(20) NOT NULL DEFAULT (''), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'comment' TEXT NOT NULL DEFAULT (''))";
                    db.execSQL(sql);
                    sql="CREATE TABLE IF NOT EXISTS 'YoutubeSwitcher'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, `name` varchar(45) NOT NULL DEFAULT '', `link` varchar(45) NOT NULL DEFAULT '', `language` varchar(5) NOT NULL DEFAULT 'hu',  `voice` tinyint(1) NOT NULL DEFAULT '0',  `deleted` tinyint(1) NOT NULL DEFAULT '0','Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), `type` varchar(255) DEFAULT NULL)";
                    db.execSQL(sql);


                    // drop ddd files older than two months while more than 20 are stored
                    sql="delete from dddfile where id in (select dddfileId from dddfile_info where  datetime(created_at,'+2 month')<datetime('now') and (select count(*) from dddfile_info)>20)";
                    db.execSQL(sql);
                    // The count covers every row in dddfile_info, not only the old ones, and it is
                    // taken once before anything is deleted. With 25 rows of which 10 are older
                    // than two months, all 10 go and 15 remain. With 20 rows or fewer, nothing is
                    // removed, however old the rows are. The first statement left dddfile_info
                    // unchanged, so both statements select the same rows.
                    sql="delete from dddfile_info where id in (select id from dddfile_info where  datetime(created_at,'+2 month')<datetime('now') and (select count(*) from dddfile_info)>20)";
                    db.execSQL(sql);

                    sql="CREATE TABLE IF NOT EXISTS 'vehiclelastreadanduploaded'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,'vehicleid' CHAR(20) NOT NULL DEFAULT (''), 'lastuploadtime' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP));";
                    db.execSQL(sql);
                    // One row per vehicle id.
                    sql="CREATE UNIQUE INDEX IF NOT EXISTS `vehicle_lastreadanduploaded`on `vehiclelastreadanduploaded` (`vehicleid`)";
                    db.execSQL(sql);

                    sql="CREATE TABLE if not exists `webshopuser` (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Name CHAR (45) NOT NULL DEFAULT (''), Content VARCHAR (120) NOT NULL DEFAULT (''), Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), Deleted TINYINT (1) NOT NULL DEFAULT (0) );";
                    db.execSQL(sql);
                    sql="CREATE TABLE If NOT EXISTS `Products`(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, item_id INTEGER NOT NULL DEFAULT (0), itemtype VARCHAR (20) NOT NULL DEFAULT (''), paymentGroup VARCHAR (20) NOT NULL DEFAULT (''), item_name VARCHAR (100) NOT NULL DEFAULT (''), price_exclude_vat_huf Double NOT NULL DEFAULT (0), price_exclude_vat Double NOT NULL DEFAULT (0), no_month Intergher NOT NULL DEFAULT (0),  Quantity Intergher NOT NULL DEFAULT (0));";
                    db.execSQL(sql);
                    sql="CREATE TABLE IF NOT EXISTS `banksenabled`( Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ENABLEDBANK CHAR (45) NOT NULL DEFAULT (''));";
                    db.execSQL(sql);

                    sql="CREATE TABLE IF NOT EXISTS `warning`( Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name_of_case CHAR (45) NOT NULL DEFAULT (''), priority TINYINT (2) NOT NULL DEFAULT (0),warningtime DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), deadline DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), frequency_day INTEGER NOT NULL DEFAULT (1), no_remained_warning TINYINT (2) NOT NULL DEFAULT (10), Created_at  DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), Deleted_at DATETIME DEFAULT (null));";
                    db.execSQL(sql);

                    sql="CREATE TABLE IF NOT EXISTS 'popupinformations'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'NameOfInformation' CHAR(45) NOT NULL DEFAULT (''), no_remained_showing TINYINT (2) NOT NULL DEFAULT (2), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted_at' DateTime DEFAULT (null))";
                    db.execSQL(sql);

                    sql="CREATE TABLE IF NOT EXISTS `Diary` (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, CardId CHAR (45)   NOT NULL DEFAULT (''), SureName CHAR (45)   NOT NULL DEFAULT (''), FirstName CHAR (45) NOT NULL DEFAULT (''), Birthday DATETIME  DEFAULT(null), CaseOfEvent CHAR (45) NOT NULL DEFAULT (''), VuGeneration TINYINT(1) NOT NULL DEFAULT (1),  LastUploadTime DATETIME DEFAULT(null), Deadline DATETIME DEFAULT(null),`iCalUID` CHAR(20) DEFAULT (null), Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), Deleted TINYINT (1) NOT NULL DEFAULT (0));";
                    db.execSQL(sql);

                    // At most one diary row per card id, case of event and surname.
                    sql="CREATE UNIQUE INDEX IF NOT EXISTS `DiaryCardidCaseofeventDeadline` ON `Diary` (CardId,CaseOfEvent,SureName);";
                    db.execSQL(sql);


                    sql="create table if not EXISTS `iCalUID_Operations` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
                            "`iCalUID` CHAR(20) NOT NULL  DEFAULT ('') , "+
                            "`Type` CHAR (5) NOT NULL DEFAULT ('Create'),"+
                            "`Created_at` DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), "+
                            " `Deleted_at` DATETIME DEFAULT (NULL));";
                    db.execSQL(sql);
                    // SQLite treats NULLs as distinct in a unique index. Several rows with the
                    // same iCalUID and a NULL Deleted_at are therefore all accepted. Uniqueness
                    // bites only when Deleted_at is set.
                    sql="CREATE UNIQUE INDEX IF NOT EXISTS `iCalUID_Operations_iCalUID` ON `iCalUID_Operations` (iCalUID,Deleted_at);";
                    db.execSQL(sql);


                    // With this flag set, rowdata is dropped here and recreated empty just below.
                    if (CGlobalDatas.FormatParticio) {
                        sql = "DROP TABLE IF EXISTS 'rowdata'";
                        db.execSQL(sql);
                    }

                    sql="CREATE TABLE if not EXISTS `rowdata`(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
                            "'ddd_time' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'deleted_at' DateTime  DEFAULT (NULL), file BLOB, 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP));";
                    db.execSQL(sql);


                    sql="CREATE TABLE if not EXISTS `Odometers` (id INTEGER PRIMARY KEY, event_code VARCHAR (20), Numberplate VARCHAR (45), eventtime DATETIME, km INTEGER); ";
                    db.execSQL(sql);

                    // One odometer row is kept per event time; a second row with the same
                    // eventtime is rejected.
                    sql="CREATE UNIQUE INDEX IF NOT EXISTS `Odometers_time` ON `Odometers` (eventtime);";
                    db.execSQL(sql);
                    // Only odometer rows from the last two days are kept on each start.
                    sql="delete from `Odometers` where eventtime< datetime('now', '-2 days'); ";
                    db.execSQL(sql);

                    sql="CREATE TABLE IF NOT EXISTS `said_infringement` (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` DATETIME DEFAULT (CURRENT_TIMESTAMP) NOT NULL, `Fine_type` VARCHAR (60) NOT NULL DEFAULT (''), `created_at` DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP)); ";
                    db.execSQL(sql);
                    sql ="CREATE  INDEX IF NOT EXISTS `said_infringement_index` ON `said_infringement` (date,Fine_type);";
                    db.execSQL(sql);
                    // The same SQLite NULL rule applies here. Rows with a NULL modifiedday are
                    // never rejected as duplicates for a nation.
                    sql="CREATE TABLE IF NOT EXISTS `national_holidays` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nation` TINYINT(3) NOT NULL DEFAULT (24), `modifiedday` DATETIME DEFAULT (NULL), `dayofnoofweek` TINYINT(1) NOT NULL DEFAULT (8), Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), Deleted TINYINT(1) NOT NULL DEFAULT (0),UNIQUE (`nation`, `modifiedday`));";
                    db.execSQL(sql);
                    myLog("SQL_CREATE_national_holidays");
                    db.execSQL(MManageDDDDataBaseConstant.SQL_CREATE_imi_declarations);
                    db.execSQL(MManageDDDDataBaseConstant.SQL_CREATEIndex_imi_declarations);

                    // replace a running insert/update worker with a fresh one
                    if(dbInsertUpdate!=null)
                    {
                        dbInsertUpdate.interrupt();
                        while (dbInsertUpdate.isAlive())
                        {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        dbInsertUpdate=new DbInsertUpdate();
                        dbInsertUpdate.start();
                    }else{
                        dbInsertUpdate=new DbInsertUpdate();
                        dbInsertUpdate.start();
                    }

                    GetCheckedFirmwareVersion();
                    BootLoaderStatement();

                    // A null or empty list is requested from the service. Otherwise the list is
                    // refreshed once seven days have passed since the stored update time. For
                    // example, an update at 10:00 on the 1st is refreshed by the first start after
                    // 10:00 on the 8th.
                    MSettings.YoutubeSwitcher = getYoutubeSwitcher();

                    if(MSettings.YoutubeSwitcher==null)
                    {
                        sendmessagetoservice(CGlobalHandlerTypes.GetYoutubeSwitchers);
                    }else{
                        myLog("YoutubeSwitcher size = " + MSettings.YoutubeSwitcher.size());

                        if(MSettings.YoutubeSwitcher.size()==0)
                        {
                            sendmessagetoservice(CGlobalHandlerTypes.GetYoutubeSwitchers);
                        }else{

                            YoutubeSwitcherStr str = MSettings.YoutubeSwitcher.get(0);

                            Calendar Now = MAccessories.CalendarNowUTC();
                            Calendar lastUpdateTime = MAccessories.datesAddDay(MSettings.YoutubeSwitcher_Update_time, 7);

                            // refresh the list from the server once a week
                            if (Now.after(lastUpdateTime)) {

                                sendmessagetoservice(CGlobalHandlerTypes.GetYoutubeSwitchers);
                                myLog("GetYoutubeSwitchers by internet after");
                            } else {
                                myLog("GetYoutubeSwitchers by internet before = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.YoutubeSwitcher_Update_time));
                            }
                        }
                    }



                    try
                    {
                        GetSettingsFromConfig();

                        if((CGlobalDatas.card_id_message!=null && MSettings.DriverId  != null && !CGlobalDatas.card_id_message.equals(MSettings.DriverId))||    MManageDDDDataBase.this.card_id_message !=null)
                        {
                            myLog( "New_User start");
                            // New_User receives the card id captured in the constructor, not the
                            // current CGlobalDatas value.
                            New_User(MManageDDDDataBase.this.card_id_message);

                        }

                        // A null IMEI throws here. The catch below then skips the remaining name
                        // and card validity checks in this block.
                        if(  MSettings.IMEI.trim().equals(""))
                        {
                            sendmessagetoservice(CGlobalHandlerTypes.GetInfo_by_IMEI);
                        }


                        // Names are filled only when either one is empty, and each is replaced
                        // only by a non-null web shop value. SAVE_Name runs whenever a web shop
                        // user is found, even if nothing changed.
                        if( MSettings.DriverFirstName.equals("")|| MSettings.DriverLastName.equals("") )
                        {
                            CGlobalDatas.webShopUser =Get_WebShopUser();
                            if(CGlobalDatas.webShopUser!=null)
                            {
                                if (CGlobalDatas.webShopUser.first_name!=null) {
                                    MSettings.DriverFirstName = CGlobalDatas.webShopUser.first_name;

                                }
                                if (CGlobalDatas.webShopUser.last_name!=null) {
                                    MSettings.DriverLastName = CGlobalDatas.webShopUser.last_name;
                                }
                                SAVE_Name();
                            }

                        }


                        if ( MSettings.DriverCardValidityStop != null && CAccessories.CalendarNowUTCAddDays(-31).after(MSettings.DriverCardValidityStop)) {
                            sendmessagetoservice(CGlobalHandlerTypes.Should_change_Driver_Card,MSettings.DriverCardValidityStop);
                        }
                        // A certificate that ends before the card validity stop sends the same
                        // message, but carrying the certificate date. The checks are independent,
                        // so up to three messages can be sent.
                        if ( MSettings.memberStateCertificateEOV!=null && CAccessories.UTC_Date(MSettings.memberStateCertificateEOV).before(CAccessories.UTC_Date(MSettings.DriverCardValidityStop)))
                        {
                            sendmessagetoservice(CGlobalHandlerTypes.Should_change_Driver_Card,MSettings.memberStateCertificateEOV);
                        }
                        if ( MSettings.cardCertificateEOV!=null && CAccessories.UTC_Date(MSettings.cardCertificateEOV).before(CAccessories.UTC_Date(MSettings.DriverCardValidityStop)))
                        {
                            sendmessagetoservice(CGlobalHandlerTypes.Should_change_Driver_Card,MSettings.cardCertificateEOV);
                        }
                    }
                    catch (Exception e)
                    {
                        myLog("Exception 1 = " +e.getLocalizedMessage());
                    }

                    // A failure leaves CGlobalDatas.Products with whatever value it held before.
                    try
                    {
                        CGlobalDatas.Products = Get_Products();
                    }
                    catch (Exception e)
                    {

                    }
                    CGlobalDatas.banksenabled=Getbanksenabled();
                    // A null list from the database triggers a request for the payment methods.
                    if(CGlobalDatas.banksenabled==null)
                    {
                        sendmessagetoservice(CGlobalHandlerTypes.getActualPaymentMethods);
                    }
                    try {
                        // a bluetooth device without a paired address falls back to usb
                        if((MSettings.device.equals(CDevice_types.bluetooth) || MSettings.device.equals(CDevice_types.front) || MSettings.device.equals(CDevice_types.front005)) && MSettings.BluetoothMacAddress.equals(""))
                        {
                            CGlobalDatas.device=MSettings.device =CDevice_types.usb;
                            SAVE_device();
                        }
                    }
                    catch (Exception e)
                    {
                        myLog("Exception 2 = " +e.getLocalizedMessage());

                    }

                    try {

                        // The system locale language is used only when no language is stored. Both
                        // MSettings and CGlobalDatas receive it.
                        if( MSettings.LocalLanguage==null ) {

                            CGlobalDatas.LocalLanguage =MSettings.LocalLanguage  = Locale.getDefault().getLanguage();
                        }

                        CGlobalDatas.GDPRhtml=getGDPRhtml(MSettings.LocalLanguage);
                        // Either text is null until the service has fetched it.
                        myLog("GDPRhtml length = "+(CGlobalDatas.GDPRhtml==null?0:CGlobalDatas.GDPRhtml.length())+" GDPR = "+CGlobalDatas.GDPRhtml);

                        CGlobalDatas.AFSZhtml=getAFSZhtml(MSettings.LocalLanguage);
                        myLog("AFSZhtml length = " + (CGlobalDatas.AFSZhtml==null?0:CGlobalDatas.AFSZhtml.length())+" AFSZhtml = "+CGlobalDatas.AFSZhtml);
                        Calendar [] calendar=new Calendar[1];
                        MSettings.LastJsonSeverCreated=Get_Json_response(calendar,true);

                        myLog("MSettings.LastJsonSeverCreated = "+CAccessories.DatetoyyyyMMddHHmmss(MSettings.LastJsonSeverCreated));
                        if(MSettings.LastJsontachographTime!=null)
                        {
                            // Events are recounted only when a last tachograph time is already
                            // known.
                            GetDynamicEvents(MSettings.LastJsontachographTime, MSettings.DriverId);
                            myLog("Recount Events");
                        }
                        myLog("dd MSettings.LastJsontachographTime ="+CAccessories.DatetoyyyyMMddHHmmss(MSettings.LastJsontachographTime));
                    }
                    catch (Exception e)
                    {
                        myLog("Exception 3 = " +e.getLocalizedMessage());
                    }



                    try {
                        DDDDatabaseFileStr dddFile;
                        dddFile = Get_lastDddinADay();
                        myLog("   DDDDatabaseFileStr dddFile = Get_lastDddinADay();");
                        if (dddFile != null)
                        {
                            MSettings.dddIsexisted=true;
                            CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(dddFile.ddd,false,false);

                            myLog("DrivingLicenceNumber = "+ CGlobalDatas.createdrivereventlist.DrivingLicenceNumber);
                            // A null licence number throws here and ends up as Exception 4. A
                            // blank one leaves the stored number unchanged.
                            if(!CGlobalDatas.createdrivereventlist.DrivingLicenceNumber.trim().equals(""))
                            {
                                MSettings.driver_s_license_number=CGlobalDatas.createdrivereventlist.DrivingLicenceNumber;
                            }
                            myLog(" MSettings.driver_s_license_number = "+ MSettings.driver_s_license_number);

                            if (CGlobalDatas.createdrivereventlist.DriverBirthday!=null) {
                                // Cloning keeps MSettings from sharing the Calendar held by the
                                // parsed event list.
                                MSettings.DriverBirthday = (Calendar) CGlobalDatas.createdrivereventlist.DriverBirthday.clone();
                            }
                            // Both values are saved whenever a ddd file is found, whether or not
                            // either one changed.
                            SAVE_driver_s_license_number();
                            SAVE_Birthday();
                        }
                    }catch (Exception e)
                    {
                        myLog("Exception 4 = " +e.getLocalizedMessage());

                    }


                    try {
                        myLog("MManageDDDDataBase 2. MSettings.LastJsontachographTime = "+ MAccessories.DatetoyyyyMMddHHmmss(MSettings.LastJsontachographTime));
                        Get_TokenIfnfo();
                        myLog("userStatement = "+CGlobalDatas.userStatement.name());
                    DeleteFromDddFile();
                    myLog(" DeleteFromDddFile();");
                    sendmessagetoservice(CGlobalHandlerTypes.IsRegistered);
                        // The flag is set before the message is sent, so a handler reacting to
                        // Database_is_ready already sees it as true. If anything earlier in this
                        // block throws, neither the flag nor the message is produced.
                        CGlobalDatas.Database_is_ready=true;
                        sendmessagetoservice(CGlobalHandlerTypes.Database_is_ready);
                    myLog("Database ready");
                    }
                    catch (Exception e)
                    {
                        myLog("Exception 5 = " +e.getLocalizedMessage());
                    }

                    // This runs after the ready message and outside any try. An exception here
                    // ends the setup thread, but the database has already been reported ready.
                    Get_GooglePurchase();
                }
            };
            // All schema work, migration and settings loading run on this thread, so the
            // constructor returns before any table is known to exist. Callers must wait for
            // CGlobalDatas.Database_is_ready or the Database_is_ready message before querying.
            new Thread(r).start();
        }
        catch (Exception e)
        {
            MAccessories.myLogError(group,"ManageDDDDataBase Exception = " +e.getLocalizedMessage());

        }


    }

    /**
     * Drops 'config' and creates it again, so every stored setting row is lost.
     */
    public void recreate_config(){

        String sql = "DROP TABLE IF EXISTS 'config'";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS 'config'( " +
                "'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
                "'Name' CHAR(45) NOT NULL DEFAULT ('')" +
                ", 'Content' CHAR(45) NOT NULL DEFAULT ('')" +
                ", 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                ", 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                ")";
        db.execSQL(sql);

    }

    /**
     * Drops and recreates every table listed here, so all stored events, files, responses,
     * infringements, subscriptions and token info are lost. The tables are rebuilt before any
     * setting is saved.
     */
    public void New_User(String card_id){

        myLog("New_User Card_id = " + card_id);

        String      sql = "DROP TABLE IF EXISTS 'config'";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS 'config'( " +
                "'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
                "'Name' CHAR(45) NOT NULL DEFAULT ('')" +
                ", 'Content' CHAR(45) NOT NULL DEFAULT ('')" +
                ", 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                ", 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                ")";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS 'dynamic_events'";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS 'dynamic_events'( " +
                "'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
                "'driver_id' CHAR(22) NOT NULL DEFAULT ('')," +
                " 'staff' TINYINT(1) NOT NULL DEFAULT (0)," +
                "'driver_type' TINYINT(1) NOT NULL DEFAULT (0)," +
                " 'slot_number' TINYINT(1) NOT NULL DEFAULT (0)," +
                "'card_statement' TINYINT(1) NOT NULL DEFAULT (0)," +
                "'Odometer' INTEGER NOT NULL DEFAULT (0)," +
                "'Numberplate'  CHAR(22) NOT NULL DEFAULT (''),"+
                "'tachograph_time' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), "+
                "'driver_activity' CHAR(20) NOT NULL DEFAULT ('')," +
                "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                ", 'Source' CHAR(1)NOT NULL DEFAULT ('T')" +
                ", 'WasUploaded' TINYINT(1) NOT NULL DEFAULT (0) " +
                ",'SuccesfulUploaded' TINYINT(1) NOT NULL DEFAULT (0) " +
                ",'UploadedTime' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                ",'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                ");";

        db.execSQL(sql);

        // A second event with the same driver, staff, card statement, tachograph time, activity
        // and source breaks this unique index, so that insert fails. SQLite ignores case in column
        // names, so Driver_id here matches driver_id.
        sql = "Create Unique index if not exists 'dynamic_events_index'" +
                " on 'dynamic_events' (Driver_id, Staff,Card_statement, Tachograph_time, Driver_activity, Source)";

        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS 'dddfile'";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS 'dddfile'( " +
                "'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
                "'file' Blob "+
                ")";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS 'dddfile_info'";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS 'dddfile_info'( " +
                "'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
                "'CardId' CHAR(22) NOT NULL DEFAULT (''), " +
                "'NumberPlate' CHAR(16) NOT NULL DEFAULT (''), " +
                "'VehicleHostCountryCode' INTEGER NOT NULL DEFAULT (24), " +
                "'DriverFirstName' VARCHAR(36)  NOT NULL   DEFAULT (''), " +
                "'DriverSureName' VARCHAR(36)  NOT NULL   DEFAULT (''), " +
                "'FileType' CHAR(1) NOT NULL DEFAULT ('C'), " +
                "'FileName' VARCHAR(64) NOT NULL DEFAULT (''), " +
                "'Extension' VARCHAR(32) NOT NULL DEFAULT ('.ddd'), " +
                "'OriginalFileSize' INTEGER NOT NULL DEFAULT (0), " +
                "'CardWasRead' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), " +
                "'FirstEvent' DateTime  NOT NULL  DEFAULT ('0000-00-00 00:00:00'), " +
                "'LastEvent' DateTime  NOT NULL  DEFAULT ('0000-00-00 00:00:00'), " +
                "'Treps' TINYINT(1) NOT NULL DEFAULT (0), " +
                "'UploadedTime' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00'), " +
                "'NoUploadAttemp' Integer NOT NULL DEFAULT (0), " +
                "'ShouldUpload' TINYINT(1) NOT NULL DEFAULT (0), " +
                "'UploadWasSuccessful' TINYINT(1) NOT NULL DEFAULT (0), " +
                "'UploadError' VARCHAR(20)  NOT NULL   DEFAULT (''), " +
                "'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                "'Deleted' TINYINT(1) NOT NULL DEFAULT (0), " +
                "'Generation' TINYINT(1) NOT NULL DEFAULT (0), " +
                "'dddfileId' Integer NOT NULL DEFAULT (0))";
        db.execSQL(sql);

        sql = "Drop table IF EXISTS 'Json_response'";
        db.execSQL(sql);
        sql ="CREATE  TABLE IF NOT EXISTS 'Json_response'( " +
                "'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
                "'date' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                "'originallength' Integer NOT NULL DEFAULT (0), " +
                "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)" +
                ", 'response' Blob )" ;
        db.execSQL(sql);


        sql = "DROP TABLE IF EXISTS 'said_infringement'";
        db.execSQL(sql);

        // Backticks and single quotes both quote identifiers in SQLite, so this table is built
        // like the others.
        sql = "CREATE TABLE IF NOT EXISTS `said_infringement` " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`date` DATETIME DEFAULT (CURRENT_TIMESTAMP) NOT NULL, " +
                "`Fine_type` VARCHAR (60) NOT NULL DEFAULT ('')" +
                ", `created_at` DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP)" + "); " ;
        db.execSQL(sql);
        sql="CREATE  INDEX IF NOT EXISTS `said_infringement_index` ON `said_infringement` (date,Fine_type);" ;
        db.execSQL(sql);

        sql = "Drop table IF EXISTS 'subscriptions'";
        db.execSQL(sql);
        sql ="CREATE TABLE IF NOT EXISTS 'subscriptions'( " +
                "'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
                "'Token_id' Integer NOT NULL, " +
                "'card_id' CHAR(22) NOT NULL DEFAULT ('')," +
                " 'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
                " 'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
                " 'type' CHAR(20) NOT NULL DEFAULT ('')," +
                " 'is_free' TINYINT(1) NOT NULL DEFAULT (0), " +
                " 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                ", 'comment' TEXT NOT NULL DEFAULT (''))";
        db.execSQL(sql);

        // At most one subscription row per card and end time; a second row with the same pair
        // fails.
        String SQL_CREATE_subscriptions_index = "CREATE UNIQUE INDEX IF NOT EXISTS subscriptions_index on subscriptions (card_id, ends_at)";
        myLog("SQL_CREATE_subscriptions_index = " + SQL_CREATE_subscriptions_index);
        db.execSQL(SQL_CREATE_subscriptions_index);


        sql = "Drop table IF EXISTS 'tokeninfo'";
        db.execSQL(sql);
        sql ="CREATE TABLE IF NOT EXISTS 'tokeninfo'( " +
                "'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
                "'IMEI' CHAR(22) NOT NULL DEFAULT ('')," +
                " 'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
                " 'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +
                " 'type' CHAR(20) NOT NULL DEFAULT ('')," +
                " 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                ", 'comment' TEXT NOT NULL DEFAULT (''))";
        db.execSQL(sql);


        myLog("SQL_CREATE_subscriptions_index ready");

        // The language is saved only when one was given; with null the current language stays.
        if (showed_language != null) {
            MSettings.LocalLanguage = showed_language;
            CGlobalDatas.LocalLanguage = MSettings.LocalLanguage;
            myLog("CGlobalDatas.LocalLanguage = " + CGlobalDatas.LocalLanguage);
            SAVE_LocalLanguage(true);
            CIni.writelanguagetonin(CGlobalDatas.LocalLanguage);
        }

        MSettings.DriverId = card_id;
        SAVE_IMEI();

        MSettings.device = CDevice_types.join_to_company;
        SAVE_device();
        myLog("decice = " + MSettings.device.name());

        SAVE_DriverId();

        MSettings.DriverBirthday = null;
        MSettings.DriverFirstName = "";
        MSettings.DriverLastName = "";
        CGlobalDatas.RegisteredUser = true;
        SAVE_RegisteredUser();

        // Only for one company name. The group is set from that name and saved before the name
        // itself.
        if (CGlobalDatas.Company_name != null && CGlobalDatas.Company_name.equals("Waberers")){
            CGlobalDatas.company_group = CGlobalDatas.Company_name;
            SAVE_company_group();

            SAVE_Company_name();

            if (!CGlobalDatas.RegisteredUser) {
                CGlobalDatas.RegisteredUser = true;
                SAVE_RegisteredUser();
            }

            if (!CGlobalDatas.device.equals(CDevice_types.join_to_company)){
                CGlobalDatas.device = CDevice_types.join_to_company;
                SAVE_device();
            }

            // The message fields are cleared only after the check message has been sent with
            // card_id_message.
            sendingmessagetoservive(CGlobalHandlerTypes.waberers_check,card_id_message);
            CGlobalDatas.card_id_message = null;
            CGlobalDatas.company_group_message = null;
        }
    }

    /**
     * msg.what is the enum ordinal, so the receiving handler must use the same CGlobalHandlerTypes
     * order. Reordering the enum changes every code. AETRService must be set before any of these
     * overloads is called.
     */
    private void sendmessagetoservice(CGlobalHandlerTypes HandlerType){
        myLog("sendmessagetoservice = " + HandlerType.name());
        Message msg = AETRService.obtainMessage();

        msg.what = HandlerType.ordinal();

        AETRService.sendMessage(msg);
    }

    private void sendmessagetoservice(CGlobalHandlerTypes HandlerType,Driver_TokenStr driver_token){

        myLog("sendmessagetoservice = " + HandlerType.name());
        Message msg = AETRService.obtainMessage();
        msg.what = HandlerType.ordinal();

        msg.obj = driver_token;

        AETRService.sendMessage(msg);
    }

    private void sendmessagetoservice(CGlobalHandlerTypes HandlerType,Calendar calendar){

            myLog("sendmessagetoservice = " + HandlerType.name());
            Message msg = AETRService.obtainMessage();
            msg.what = HandlerType.ordinal();

            msg.obj = calendar;

            AETRService.sendMessage(msg);

    }

    private void sendmessagetoservice(CGlobalHandlerTypes HandlerType,String card_id){

            myLog("sendmessagetoservice = " + HandlerType.name());
            Message msg = AETRService.obtainMessage();
            msg.what = HandlerType.ordinal();

            msg.obj = card_id;

            AETRService.sendMessage(msg);

    }

    private void sendmessagetoservice(CGlobalHandlerTypes HandlerType, Purchase purchase){

        myLog("sendmessagetoservice = " + HandlerType.name());
        Message msg = AETRService.obtainMessage();
        msg.what = HandlerType.ordinal();

        msg.obj = purchase;

        AETRService.sendMessage(msg);

    }
    private void sendmessagetoservice(CGlobalHandlerTypes HandlerType, PurchaseStr purchasestr){

        myLog("sendmessagetoservice = " + HandlerType.name());
        Message msg = AETRService.obtainMessage();
        msg.what = HandlerType.ordinal();

        msg.obj = purchasestr;

        AETRService.sendMessage(msg);

    }

    /**
     * Does nothing when no handler is set. sendMessage sets the target, so the null target given
     * to obtain is replaced.
     */
    private void sendingmessagetoservive(CGlobalHandlerTypes HandlerType,String message){
        if (AETRService == null) return;
        Message msg = Message.obtain(null, HandlerType.ordinal());
        msg.what = HandlerType.ordinal();

        msg.obj = message;

        AETRService.sendMessage(msg);
        myLog("message has been sent");
    }

    /**
     * The ready flag is cleared first, so code that checks it stops using the database before it
     * closes.
     */
    public void OnDestroy(){
        // Sets the flag to false
        CGlobalDatas.Database_is_ready = false;

        // Lets a GetVehicleUnitLastReadDate thread that is still waiting return instead of using
        // the closed database.
        ManageDDDDataBase_Is_Destroyed = true;

        try {
            if (db != null && db.isOpen()) db.close();
        }
        catch(Exception ex){
            ex.printStackTrace();
            myLog("OnDestroy   db.close() exception:" + ex.getMessage());
        }

        // Each teardown step has its own try, so a failure here does not skip stopping
        // dbInsertUpdate. unregisterReceiver throws when the receiver was never registered.
        try {
            context.unregisterReceiver(SaveEvent);
        }
        catch(Exception ex){
            ex.printStackTrace();
            myLog("OnDestroy   context.unregisterReceiver exception:" + ex.getMessage());
        }

        if (dbInsertUpdate != null) {
            dbInsertUpdate.interrupt();

            // i runs from 10 down to 0, which is 11 waits of 500 ms, about 5.5 s at most. The
            // reference is dropped even if the thread is still alive.
            int i = 10;
            while (dbInsertUpdate.isAlive() && i >= 0) {
                myLog("Waiting for dbInsertUpdate to finish...");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                i--;
            }
            dbInsertUpdate = null;
        }
    }


    /**
     * Returns every manual ('M') event plus the tachograph ('T') events strictly after the latest
     * manual event. With no manual row the subquery is NULL, the comparison fails, and the result
     * is empty. UNION also removes identical rows. Single quotes in driver_id are doubled so the
     * value stays inside its literals.
     */
    private void testGetDynamicEvents(String driver_id){
        String sql =  ("select * from (SELECT * FROM 'dynamic_events' where deleted=0 and source='M' and driver_id='@driver_id' " +
                "union SELECT * FROM 'dynamic_events' where deleted=0 and source='T' and driver_id='@driver_id' " +
                "and tachograph_time> (select tachograph_time from  'dynamic_events' where deleted=0 and source='M' and driver_id='@driver_id' " +
                "order by  tachograph_time desc, id desc limit 1) ) result order by tachograph_time, id")
                .replace("@driver_id", driver_id.replace("'", "''")) ;
        ArrayList<MDynamicEventStr> inputlist = SqlGetDynamicEvents(sql);
        MConcurrentArrayList<MDynamicEventStr> outputlist = new MConcurrentArrayList<>();
        myLogDynamicEvents("Result before =", inputlist);
        myLogDynamicEvents("Result =", MFilterDriverDynamicEvents.filterDriverDynamicEvents(inputlist));

    }

    /**
     * count(*)=0 gives 1 only when dddfile_info is empty, so the result is true before any file is
     * recorded. The opposite value is written to the ini.
     */
    private Boolean GetWasFirstTrial(){
        Cursor cursor = null;
        Boolean output = false;
        String sql = "select (count(*)=0) as firstevent from dddfile_info";

        cursor = db.rawQuery(sql,null);

        if (cursor.moveToFirst()) {
            try {
                output = cursor.getString(cursor.getColumnIndex("firstevent")).trim().equals("1");
            }
            catch (Exception ex){
                MAccessories.myLogError(group, "GetLastNumberplate Exception = " + ex.getLocalizedMessage());
            }
        }
        cursor.close();


        CIni.writeOverFirstTrial(!output);

        return output;
    }

    /**
     * With a null or blank cardid this returns the earliest Created_at over all cards. The order
     * is text order, which is time order for 'yyyy-MM-dd HH:mm:ss' values. Returns null when there
     * is no row or the date does not parse.
     */
    public Calendar GetFirstCardreadtime(String cardid){
        Cursor cursor = null;
        String sql;
        String[] args = null;
        Calendar output = null;

        if (cardid != null && !cardid.trim().equals("")) {
            sql = "select Created_at from dddfile_info ";
            sql += "where cardid=?";
            args = new String[]{cardid};
        }
        else{
            sql = "select Created_at from dddfile_info ";
        }

        sql += " order by Created_at limit 1";

        // Polls every 100 ms until the shared flag clears, then holds it until the query ends.
        if (IsDBBusy) {
            do {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    MAccessories.myLogError(group, "1. GetVehicleUnitLastReadDate Exception = " + ex.getLocalizedMessage());
                }
            } while (IsDBBusy);
        }
        IsDBBusy = true;

            try {

                cursor = db.rawQuery(sql,args);

                if (cursor.moveToFirst()) {
                    try {
                        output = MAccessories.StringToUTCCalendar(cursor.getString(0));
                    }
                    catch (Exception ex){
                        MAccessories.myLogError(group, "2. GetFirstCardreadtime Exception = " + ex.getLocalizedMessage());
                    }
                    cursor.close();
                }
            } catch (Exception ex) {
                MAccessories.myLogError(group, "1. GetVehicleUnitLastReadDate Exception = " + ex.getLocalizedMessage() + " Sql = " + sql);
            }



        IsDBBusy = false;

        return output;
    }


    /**
     * The table is dropped and recreated on each call, so it only ever holds the row inserted
     * here. The work runs on a new thread, so the caller does not wait for it.
     */
    private void SaveVehicleUnitLastReadData() {

        new Thread(new Runnable() {
            public void run() {
                // create VehicleWasRead_info
                String sql = "Drop table IF EXISTS 'VehicleWasRead_info'";
                SQLQUEUE_add(sql);
                sql = "CREATE TABLE IF NOT EXISTS 'VehicleWasRead_info'( " +
                        "'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
                        "'NumberPlate' CHAR(16) NOT NULL DEFAULT ('')," +
                        " 'VehicleId' CHAR(32) NOT NULL DEFAULT ('')," +
                        " 'CardWasRead' DateTime NOT NULL DEFAULT ('0000-00-00 00:00:00')," +
                        " 'Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +
                        ")";
                SQLQUEUE_add(sql);

                // The insert is queued 3 s after the drop and create statements.
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ex) {
                    MAccessories.myLogError(group, "SaveVehicleUnitLastReadData InterruptedException = " + ex.getLocalizedMessage());
                }

                // quotes are doubled so the values stay inside their SQL string literals
                sql = "insert into 'VehicleWasRead_info' (NumberPlate, VehicleId, CardWasRead) "
                        + "values ('@NumberPlate', '@VehicleId','@CardWasRead')"
                        .replace("@NumberPlate", MSettings.Numberplate.replace("'", "''"))
                        .replace("@VehicleId", MSettings.VehicleId.replace("'", "''"))
                        .replace("@CardWasRead",MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.VehicleUnitLastReadData));

                SQLQUEUE_add(sql);
            }
        }).start();
    }

    /**
     * Runs on its own thread. The stored date is refreshed when there is none, or when a day has
     * passed since it. For example, a date of 10:00 one day is refreshed by calls after 10:00 the
     * next day.
     */
    private void GetVehicleUnitLastReadDate() {
        new Thread(new Runnable() {
            public void run() {
                Cursor cursor = null;
                String sql="select CardWasRead from 'VehicleWasRead_info' where VehicleID=?";

                // Unlike GetFirstCardreadtime, this wait stops once OnDestroy has run, and then
                // the flag is left untouched.
                if (IsDBBusy) {
                    do {
                        if (ManageDDDDataBase_Is_Destroyed) return;

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                            MAccessories.myLogError(group, "1. GetVehicleUnitLastReadDate Exception = " + ex.getLocalizedMessage());
                        }
                    } while (IsDBBusy);
                }
                IsDBBusy = true;

                    try {
                        cursor = db.rawQuery(sql,new String[]{MSettings.VehicleId.trim()});

                        if (cursor.moveToFirst()) {
                            try {
                                MSettings.VehicleUnitLastReadData = MAccessories.StringToUTCCalendar(cursor.getString(0));
                            }
                            catch (Exception ex){
                                MAccessories.myLogError(group, "2. GetVehicleUnitLastReadDate Exception = " + ex.getLocalizedMessage());
                            }
                            cursor.close();
                        }
                    } catch (Exception ex) {
                        MAccessories.myLogError(group, "1. GetVehicleUnitLastReadDate Exception = " + ex.getLocalizedMessage() + " Sql = " + sql);
                    }

                // The busy flag is still held here, so GetVehicleUnitLastReadData runs while other
                // readers wait.
                if (MSettings.VehicleUnitLastReadData == null) {
                    GetVehicleUnitLastReadData(MSettings.VehicleId);
                }
                else{
                    myLog("VehicleUnitLastReadData + 1 day = " + MAccessories.DatetoyyyyMMddHHmmss(MAccessories.DatesAddDay(MSettings.VehicleUnitLastReadData, 1)));
                    if (MAccessories.DatesAddDay(MSettings.VehicleUnitLastReadData, 1).before(MAccessories.CalendarNowUTC())) {
                        GetVehicleUnitLastReadData(MSettings.VehicleId);
                    }
                }

                IsDBBusy = false;
            }
        }).start();
    }

    /**
     * Resets the statement to 0 first, so no row or a value that does not parse leaves 0. Only the
     * first row that is not deleted is read.
     */
    private void BootLoaderStatement() {
        Cursor cursor = null;
        MSettings.BootloaderStatement = 0;
        String sql = "SELECT ChangingStatement FROM  'device_firmware'  where deleted=0";
        cursor = db.rawQuery(sql,null);

        if (cursor.moveToFirst()) {
            try {
                MSettings.BootloaderStatement = Integer.parseInt(cursor.getString(cursor.getColumnIndex("ChangingStatement")));
            }
            catch (Exception ex){
                MAccessories.myLogError(group, "BootLoaderStatement Exception = " + ex.getLocalizedMessage());
            }
        }
        cursor.close();
    }


    public void Update_Diary_iCalUID(GoogleCalendarStr deadline) {

        if (deadline == null)
            return;

        // A UID of zero or below is treated as not assigned and nothing is queued.
        if (deadline.iCalUID <= 0) {
            return;
        }

        // The two statements are queued in order: the diary link first, then the UID record in
        // iCalUID_Operations. REPLACE keeps a single row per UID when that column is unique.
        String sql = "UPDATE `Diary` SET iCalUID='@iCalUID' WHERE ID=@ID"
                .replace("@iCalUID", String.valueOf(deadline.iCalUID))
                .replace("@ID", String.valueOf(deadline.DiaryId));
        myLog("Update_Diary_iCalUID Sql = " + sql);
        SQLQUEUE_add(sql);

        sql = "REPLACE INTO `iCalUID_Operations` (iCalUID) VALUES ('@iCalUID')"
                .replace("@iCalUID", String.valueOf(deadline.iCalUID));
        SQLQUEUE_add(sql);
        myLog("REPLACE INTO iCalUID_Operations Sql = " + sql);
    }

    public void Save_diary(String CardId, String SureName, String FirstName, Calendar Birthday, CaseOfEvent CaseOfEvent, Calendar LastUploadTime, Calendar Deadline, int VUGeneration) {
        String sql = "";
        // Every optional column is added to the column list and to the values list under the same
        // null test, in the same order. Adding one without the other breaks the column/value
        // pairing.
        if (Birthday != null)
            sql = "replace into Diary (CardId,SureName,FirstName".concat(",Birthday");
        else
            sql = "replace into Diary (CardId,SureName,FirstName";
        sql = sql.concat(",CaseOfEvent");

        if (LastUploadTime != null)
            sql = sql.concat(", LastUploadTime");

        if (Deadline != null)
            sql = sql.concat(", Deadline");

        // iCalUID is always written as null. That makes the row match Get_UnwrittenDeadlines
        // (iCalUID is null), so the deadline is offered to the calendar again. When REPLACE
        // deletes a row that conflicts on a unique key, its old iCalUID is lost.
        sql = sql.concat(", VuGeneration, iCalUID)");
        sql = sql.concat(" values('@CardId', '@SureName', '@FirstName'");

        if (Birthday != null)
            sql = sql.concat(",'@Birthday'");

        sql = sql.concat(", '@CaseOfEvent'");

        if (LastUploadTime != null)
            sql = sql.concat(", '@LastUploadTime'");

        if (Deadline != null)
            sql = sql.concat(", '@Deadline'");

        sql = sql.concat(", @VuGeneration,null)");

        // single quotes are doubled so that the values stay inside their SQL literals
        sql = sql.replace("@CardId", CardId.replace("'", "''"));
        sql = sql.replace("@SureName", SureName.replace("'", "''"));
        sql = sql.replace("@FirstName", FirstName.replace("'", "''"));
        if (Birthday != null)
            sql = sql.replace("@Birthday", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(Birthday));
        sql = sql.replace("@CaseOfEvent", CaseOfEvent.name());
        if (LastUploadTime != null)
            sql = sql.replace("@LastUploadTime", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(LastUploadTime));
        if (Deadline != null)
            sql = sql.replace("@Deadline", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(Deadline));
        sql = sql.replace("@VuGeneration", String.valueOf(VUGeneration));
        myLog("Save_diary Sql = " + sql);
        SQLQUEUE_add(sql);

        // wait until the queued statements are executed
        while (SQLQUEUE.size() != 0) {
            try {
                Thread.sleep(50);
            } catch (Exception ex) {

            }
        }

        sendmessagetoservice(CGlobalHandlerTypes.Check_AllDeadlinesIswrittenIntoGoogleCalendar);

    }

    private void Delete_Deadline_is_written_into_Google_Calendar() {
        String sql = "Delete from 'config' where Name='@Name'";
        sql = sql.replace("@Name", "Deadline_is_written_into_Google_Calendar");
        // Runs directly on db instead of going through SQLQUEUE, so it is not ordered with any
        // statements still waiting in the queue.
        db.execSQL(sql);

    }

    public void SAVE_Deadline_is_written_into_Google_Calendar() {
        try {
            // Delete old data

            String sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Deadline_is_written_into_Google_Calendar");
            SQLQUEUE_add(sql);


            sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name", "Deadline_is_written_into_Google_Calendar");
            // Stores the enum name, so reading it back depends on that name still existing.
            sql = sql.replace("@Content", String.valueOf(CGlobalDatas.Deadline_is_written_into_Google_Calendar.name()));
            SQLQUEUE_add(sql);
            myLog("SAVE_Deadline_is_written_into_Google_Calendar is succeess Sql = " + sql);


        } catch (Exception ex) {
            CAccessories.myLogError(group, "SAVE_Deadline_is_written_into_Google_Calendar Exception = " + ex.getLocalizedMessage());
        }
    }

    public ArrayList<GoogleCalendarStr> Get_UnwrittenDeadlines() {
        ArrayList<GoogleCalendarStr> Deadlines = new ArrayList<>();
        // Waits in 100 ms steps until no other reader holds IsDBBusy, and gives up with null once
        // the manager is destroyed.
        while (IsDBBusy) {
            if (ManageDDDDataBase_Is_Destroyed)
                return null;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        IsDBBusy = true;

        try {
            if (ManageDDDDataBase_Is_Destroyed) {
                IsDBBusy = false;
                return null;
            }
            // Rows come back grouped by CaseOfEvent text and then by Deadline within each group.
            String sql = "select Id, SureName,FirstName,Birthday,CaseOfEvent,Deadline from `Diary` where Deleted=0 and iCalUID is null order by CaseOfEvent,Deadline";
            Cursor cursor = db.rawQuery(sql, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    if (ManageDDDDataBase_Is_Destroyed) {
                        IsDBBusy = false;
                        return null;
                    }
                    GoogleCalendarStr deadline = new GoogleCalendarStr();

                    // Each column is read in its own try block, so one unreadable value leaves
                    // only that field at its default and the row is still added.
                    try {
                        deadline.DiaryId = cursor.getInt(0);
                    } catch (Exception ex) {
                    }

                    try {
                        deadline.SureName = cursor.getString(1);
                        // Normalises the name to capital-first, for example "sMITH" becomes
                        // "Smith". An empty string throws at charAt and is kept as "". A null
                        // column throws and leaves the field null.
                        deadline.SureName = String.valueOf(deadline.SureName.charAt(0)).toUpperCase().concat(deadline.SureName.substring(1).toLowerCase());
                    } catch (Exception ex) {
                    }

                    try {
                        deadline.FirstName = cursor.getString(2);
                        deadline.FirstName = String.valueOf(deadline.FirstName.charAt(0)).toUpperCase().concat(deadline.FirstName.substring(1).toLowerCase());
                    } catch (Exception ex) {
                    }

                    try {
                        deadline.Birthday = CAccessories.StringToUTCCalendar(cursor.getString(3));
                    } catch (Exception ex) {
                    }

                    try {
                        // An unknown or null CaseOfEvent text throws here and leaves the default.
                        // warningdaysbefore is set only for the four listed cases, so any other
                        // case keeps its default.
                        deadline.CaseOfEvent = eu.renvirel.stygy.commonlibrary.Database.CaseOfEvent.valueOf(cursor.getString(4).trim());
                        if (deadline.CaseOfEvent != null)
                            switch (deadline.CaseOfEvent) {
                                case downloadcard:
                                    deadline.warningdaysbefore = CGlobalDatas.warning_before_nextcardreading;
                                    break;
                                case downloadMfile:
                                    deadline.warningdaysbefore = CGlobalDatas.warning_before_nexttachographdownloading;
                                    break;
                                case tachographservice:
                                    deadline.warningdaysbefore = CGlobalDatas.warning_before_nextservice;
                                    break;
                                case renewcard:
                                    deadline.warningdaysbefore = CGlobalDatas.warning_before_renewalcard;
                                    break;
                            }
                    } catch (Exception ex) {
                    }

                    try {
                        deadline.deadline = CAccessories.StringToUTCCalendar(cursor.getString(5));
                    } catch (Exception ex) {
                    }

                    Deadlines.add(deadline);

                    myLog("Get_UnwrittenDeadlines dddFile DiaryId = " + deadline.DiaryId + " SureName = " + deadline.SureName);
                }
                while (cursor.moveToNext());
            } else {
                myLog("Get_UnwrittenDeadlines x.");
            }

            cursor.close();

        } catch (Exception ex) {
            CAccessories.myLogError(group, "Get_UnwrittenDeadlines Exception = " + ex.getMessage() + " Sql = " + "select Id, SureName,FirstName,Birthday,CaseOfEvent,Deadline from `Diary` where Deleted=0 and iCalUID is null order by CaseOfEvent,Deadline"
            );
        }

        // Released on every path that reaches here, including after a caught exception.
        IsDBBusy = false;

        // Callers get null both for "no rows" and for a destroyed manager, never an empty list.
        if (Deadlines.size() == 0)
            return null;

        return Deadlines;
    }

    public ArrayList<GoogleCalendarStr> Get_AllExistediCalUID() {
        ArrayList<GoogleCalendarStr> iCalUIDs = new ArrayList<>();


        while (IsDBBusy) {
            if (ManageDDDDataBase_Is_Destroyed)
                return null;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        IsDBBusy = true;

        try {
            if (ManageDDDDataBase_Is_Destroyed) {
                IsDBBusy = false;
                return null;
            }

            // get iCalUIDs
            String sql = "select iCalUID from `iCalUID_Operations` where deleted_at is null order by iCalUID";
            Cursor cursor = db.rawQuery(sql, null);


            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    if (ManageDDDDataBase_Is_Destroyed) {
                        IsDBBusy = false;
                        return null;
                    }
                    GoogleCalendarStr deadline = new GoogleCalendarStr();

                    // An unreadable value leaves iCalUID at its default, and the entry is still
                    // added.
                    try {
                        deadline.iCalUID = cursor.getLong(0);
                    } catch (Exception ex) {
                    }

                    iCalUIDs.add(deadline);

                    myLog("Get_AllExistediCalUID iCalUID = " + deadline.iCalUID);
                }
                while (cursor.moveToNext());

                cursor.close();
                IsDBBusy = false;

                if (iCalUIDs.size() == 0)
                    return null;

                return iCalUIDs;
            } else {
                myLog("Get_AllExistediCalUID");
            }

            cursor.close();

        } catch (Exception ex) {
            CAccessories.myLogError(group, "Get_UnwrittenDeadlines Exception = " + ex.getMessage() + " Sql = " + "select iCalUID from `iCalUID_Operations` where deleted_at is null order by iCalUID"
            );
        }

        IsDBBusy = false;

        if (iCalUIDs.size() == 0)
            return null;

        return null;
    }

    public void Delete_iCalUID(GoogleCalendarStr deadline) {

        if (deadline == null)
            return;

        if (deadline.iCalUID <= 0) {
            return;
        }

        // Soft delete: the operations row is kept and stamped with the current date. Because of
        // that stamp the UID is no longer returned by the reads that filter on deleted_at is null.
        String sql = "update `iCalUID_Operations` set deleted_at=date('now') "
                .concat("where iCalUID=@iCalUID")
                .replace("@iCalUID", String.valueOf(deadline.iCalUID));
        SQLQUEUE_add(sql);

        // Clearing the diary reference makes that entry match Get_UnwrittenDeadlines again.
        sql = "update `Diary` set iCalUID=null where iCalUID=@iCalUID"
                .replace("@iCalUID", String.valueOf(deadline.iCalUID));
        SQLQUEUE_add(sql);
    }


    public ArrayList<GoogleCalendarStr> Get_iCalUIDForDeleting() {
        ArrayList<GoogleCalendarStr> iCalUIDs = new ArrayList<>();
        while (IsDBBusy) {
            if (ManageDDDDataBase_Is_Destroyed)
                return null;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        IsDBBusy = true;

        try {
            if (ManageDDDDataBase_Is_Destroyed) {
                IsDBBusy = false;
                return null;
            }
            // iCalUIDs that are no longer referenced by any diary entry
            String sql = "select iCalUID from (select ic.iCalUID,di.iCalUID as DiiCalUID "
                    .concat(" from `iCalUID_Operations` iC left join `Diary` Di ")
                    .concat("on iC.iCalUID=Di.iCalUID ")
                    .concat("where deleted_at is null) Result where DiiCalUID is null");

            Cursor cursor = db.rawQuery(sql, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    if (ManageDDDDataBase_Is_Destroyed) {
                        IsDBBusy = false;
                        return null;
                    }
                    GoogleCalendarStr deadline = new GoogleCalendarStr();

                    try {
                        // An unreadable value leaves iCalUID at its default, and the entry is
                        // still added.
                        deadline.iCalUID = cursor.getLong(0);
                    } catch (Exception ex) {
                    }
                    iCalUIDs.add(deadline);
                    myLog("Get_iCalUIDForDeleting dddFile iCalUID = " + deadline.iCalUID);

                }
                while (cursor.moveToNext());
            } else {
                myLog("Get_iCalUIDForDeleting x.");
            }

            cursor.close();

        } catch (Exception ex) {
            CAccessories.myLogError(group, "Get_UnwrittenDeadlines Exception = " + ex.getMessage() + " Sql = " + "select iCalUID from (select ic.iCalUID,di.iCalUID as DiiCalUID "
                    .concat(" from `iCalUID_Operations` iC left join `Diary` Di ")
                    .concat("on iC.iCalUID=Di.iCalUID ")
                    .concat("where deleted_at is null) Result where DiiCalUID is null"));
        }

        IsDBBusy = false;

        if (iCalUIDs.size() == 0)
            return null;

        return iCalUIDs;
    }

    public void SAVE_warning_before_nextcardreading() {
        try {
            // Delete old data
            String sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "warning_before_nextcardreading");
            SQLQUEUE_add(sql);


            sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name", "warning_before_nextcardreading");
            // The setting is stored as its text form in Content.
            sql = sql.replace("@Content", String.valueOf(CGlobalDatas.warning_before_nextcardreading));
            SQLQUEUE_add(sql);

            // The change message is sent right after queuing, without waiting for the statements
            // to run as Save_diary does.
            sendmessagetoservice(CGlobalHandlerTypes.warning_before_nextcardreading_was_changed);
            myLog("SAVE_warning_before_nextcardreading is succeess Sql = " + sql);
        } catch (Exception ex) {
            CAccessories.myLogError(group, "SAVE_warning_before_nextcardreading Exception = " + ex.getLocalizedMessage());
        }
    }

    public void SAVE_warning_before_nexttachographdownloading() {
        try {
            // Delete old data
            String sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "warning_before_nexttachographdownloading");
            SQLQUEUE_add(sql);


            sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name", "warning_before_nexttachographdownloading");
            sql = sql.replace("@Content", String.valueOf(CGlobalDatas.warning_before_nexttachographdownloading));
            SQLQUEUE_add(sql);
            myLog("SAVE_warning_before_nexttachographdownloading is succeess Sql = " + sql);

            sendmessagetoservice(CGlobalHandlerTypes.warning_before_nexttachographdownloading_was_changed);
        } catch (Exception ex) {
            CAccessories.myLogError(group, "SAVE_warning_before_nexttachographdownloading Exception = " + ex.getLocalizedMessage());
        }
    }

    public void SAVE_warning_before_nextservice() {
        try {
            // Delete old data
            String sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "warning_before_nextservice");
            SQLQUEUE_add(sql);


            sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name", "warning_before_nextservice");
            sql = sql.replace("@Content", String.valueOf(CGlobalDatas.warning_before_nextservice));
            SQLQUEUE_add(sql);
            myLog("SAVE_warning_before_nextservice is succeess Sql = " + sql);

            sendmessagetoservice(CGlobalHandlerTypes.warning_before_nextservice_was_changed);
        } catch (Exception ex) {
            CAccessories.myLogError(group, "SAVE_warning_before_nextservice Exception = " + ex.getLocalizedMessage());
        }
    }


    public void SAVE_warning_before_renewalcard() {
        try {
            // Delete old data
            String sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "warning_before_renewalcard");
            SQLQUEUE_add(sql);


            sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name", "warning_before_renewalcard");
            sql = sql.replace("@Content", String.valueOf(CGlobalDatas.warning_before_renewalcard));
            SQLQUEUE_add(sql);
            myLog("SAVE_warning_before_renewalcardis succeess Sql = " + sql);

            sendmessagetoservice(CGlobalHandlerTypes.warning_before_renewalcard_was_changed);
        } catch (Exception ex) {
            CAccessories.myLogError(group, "SAVE_warning_before_renewalcard Exception = " + ex.getLocalizedMessage());
        }
    }

    private void GetFirmware() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (IsDBBusy) {
                    do {
                        if (ManageDDDDataBase_Is_Destroyed)
                            return;
                        {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                MAccessories.myLogError(group, "1.GetFirmware Exception = " + e.getLocalizedMessage());
                            }
                        }
                    }
                    while (IsDBBusy);
                }

                IsDBBusy = true;
                // FirmwareCode is cleared before reading, so a missing or broken firmware leaves
                // it null rather than holding the previous version.
                MGlobalDriverData.FirmwareCode = null;
                byte[] FirmwareCodeFromDB = null;
                int counter = 4;
                String sql = "";
                while (!ManageDDDDataBase_Is_Destroyed) {
                    try {
                        {
                            sql = "SELECT originallength,firmware FROM 'device_firmware' where version=?";

                            Cursor cursor = db.rawQuery(sql, new String[]{MSettings.Downloaded_firmware_version});
                            if (cursor.moveToFirst()) {
                                long originallength = 0;
                                try {
                                    originallength = cursor.getLong(0);
                                } catch (Exception ex) {
                                    MAccessories.myLogError(group, "2.GetFirmware Exception = " + ex.getLocalizedMessage());
                                }

                                try {
                                    FirmwareCodeFromDB = CCompressData.DecompessData(cursor.getBlob(1), (int) originallength);
                                } catch (Exception ex) {
                                    MAccessories.myLogError(group, "3.GetFirmware Exception = " + ex.getLocalizedMessage());
                                    FirmwareCodeFromDB = null;
                                }

                            } else
                                FirmwareCodeFromDB = null;
                            cursor.close();
                        }

                        if (FirmwareCodeFromDB == null) {
                            myLog("firmware==null");
                            IsDBBusy = false;
                            return;
                        }
                        {
                            // pad the firmware with 0xFF up to a multiple of 64 bytes
                            int firmwarelength = FirmwareCodeFromDB.length;
                            // Pads the firmware with 0xFF bytes up to the next multiple of 64. For
                            // example, 130 bytes gives jj = 2 and a length of 128 + 64 = 192, and
                            // bytes 130 to 191 stay 0xFF. A length of exactly 128 stays 128, and
                            // an empty blob gives a zero-length array.
                            int jj = firmwarelength % 64;
                            int FirmwareCodeFromDBlength = (firmwarelength / 64) * 64;
                            if (jj != 0)
                                FirmwareCodeFromDBlength += 64;

                            MGlobalDriverData.FirmwareCode = new byte[FirmwareCodeFromDBlength];
                            // Filling with (byte) -1 before the copy is what sets the padding tail
                            // to 0xFF. Only the first FirmwareCodeFromDB.length bytes are then
                            // overwritten.
                            Arrays.fill(MGlobalDriverData.FirmwareCode, (byte) -1);
                            System.arraycopy(FirmwareCodeFromDB, 0, MGlobalDriverData.FirmwareCode, 0, FirmwareCodeFromDB.length);
                        }
                        // MChangingFirmware runs while IsDBBusy is still held. The flag is
                        // released only after it returns.
                        MChangingFirmware();
                        IsDBBusy = false;
                        return;

                    } catch (Exception ex) {
                        // Only thrown exceptions are retried, at most 4 times with a 1 s pause
                        // between tries. A missing row or a failed decompression returns above
                        // without a retry.
                        MAccessories.myLogError(group, "4.GetFirmware Exception = " + ex.getLocalizedMessage() + " " + sql);
                        counter--;
                        try {
                            Thread.sleep(1000);

                        } catch (InterruptedException e) {
                        }

                        if (counter <= 0) {
                            IsDBBusy = false;
                            return;
                        }

                    }
                }
            }
        }).start();
    }

    public byte[] GetFirmwareCode() {

        byte[] firmwareCode = null;
        myLogAlways("Start GetFirmware");
        // With no open database this returns before IsDBBusy is touched.
        if (db == null)
            return null;

        if (IsDBBusy) {
            do {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    MAccessories.myLogError(group, "1.GetFirmware Exception = " + e.getLocalizedMessage());
                }
            }
            while (IsDBBusy);
        }
        IsDBBusy = true;

        byte[] FirmwareCodeFromDB = null;
        int counter = 4;
        String sql = "";
        while (true) {
            try {
                sql = "SELECT originallength,firmware FROM 'device_firmware' where version=?";

                // The version is passed as a bound argument instead of being spliced into the
                // text. This keeps its quotes out of the SQL.
                Cursor cursor = db.rawQuery(sql, new String[]{MSettings.Downloaded_firmware_version});
                if (cursor.moveToFirst()) {
                    long originallength = 0;
                    try {
                        originallength = cursor.getLong(0);
                    } catch (Exception ex) {
                        MAccessories.myLogError(group, "2.GetFirmware Exception = " + ex.getLocalizedMessage());
                    }

                    try {
                        // If originallength could not be read it stays 0, and that 0 is what is
                        // passed to DecompessData.
                        FirmwareCodeFromDB = CCompressData.DecompessData(cursor.getBlob(1), (int) originallength);
                    } catch (Exception ex) {
                        MAccessories.myLogError(group, "3.GetFirmware Exception = " + ex.getLocalizedMessage());
                        FirmwareCodeFromDB = null;
                    }

                } else
                    FirmwareCodeFromDB = null;

                if (FirmwareCodeFromDB == null) {
                    myLog("firmware==null");
                    IsDBBusy = false;
                    return null;
                }
                // pad the firmware with 0xFF up to a multiple of 64 bytes
                int firmwarelength = FirmwareCodeFromDB.length;
                // Same 64-byte rounding as in GetFirmware. For example, 200 bytes gives jj = 8 and
                // a length of 192 + 64 = 256, with bytes 200 to 255 left as 0xFF from the fill.
                int jj = firmwarelength % 64;
                int FirmwareCodeFromDBlength = (firmwarelength / 64) * 64;
                if (jj != 0)
                    FirmwareCodeFromDBlength += 64;

                // Unlike GetFirmware, this builds a local buffer and leaves
                // MGlobalDriverData.FirmwareCode unchanged.
                firmwareCode = new byte[FirmwareCodeFromDBlength];
                Arrays.fill(firmwareCode, (byte) -1);
                System.arraycopy(FirmwareCodeFromDB, 0, firmwareCode, 0, FirmwareCodeFromDB.length);


                IsDBBusy = false;
                myLogAlways("MChangingFirmware is ready");
                return firmwareCode;
            } catch (Exception ex) {
                // Retries up to 4 times, 1 s apart, and releases IsDBBusy before giving up.
                // Without that release every later reader would wait forever.
                MAccessories.myLogError(group, "4.GetFirmware Exception = " + ex.getLocalizedMessage() + " " + sql);
                counter--;
                try {
                    Thread.sleep(1000);

                } catch (InterruptedException e) {
                }

                if (counter <= 0) {
                    IsDBBusy = false;
                    return null;
                }
            }
        }
    }


    /**
     * Drops and recreates tokeninfo and subscriptions through SQLQUEUE_add, then clears the stored
     * subscription expiry. Each drop is queued before its create, so the create always builds an
     * empty table with the schema below.
     */
    public void Delete_TokenInfo() {
        //-----------------------------------Create TableTokenInfo---------------------------------------
        String sqlstr = "";

        sqlstr = "Drop table IF EXISTS 'tokeninfo'";
        SQLQUEUE_add(sqlstr);

        sqlstr = "CREATE TABLE IF NOT EXISTS 'tokeninfo'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
                " 'IMEI' CHAR(22) NOT NULL DEFAULT (''), " +
                "'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                "'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                "'type' CHAR(20) NOT NULL DEFAULT (''), " +
                "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                "'Deleted' TINYINT(1) NOT NULL DEFAULT (0), " +
                "'comment' TEXT NOT NULL DEFAULT ('')" +
                ")";
        SQLQUEUE_add(sqlstr);

        //-----------------------------------Create TableSubscritions---------------------------------------
        sqlstr = "Drop table IF EXISTS 'subscriptions'";
        SQLQUEUE_add(sqlstr);

        sqlstr = "CREATE TABLE IF NOT EXISTS 'subscriptions'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Token_id' Integer NOT NULL, 'card_id' CHAR(22) NOT NULL DEFAULT (''), 'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'type' CHAR(20) NOT NULL DEFAULT (''), 'is_free' TINYINT(1) NOT NULL DEFAULT (0),  'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'comment' TEXT NOT NULL DEFAULT ('')" + ")";
        SQLQUEUE_add(sqlstr);

        // Passing null records that there is no subscription expiry.
        CIni.writeSubScritionExpiry(null);
    }

    /**
     * Rebuilds both tables from MSettings.tokens on a background thread and derives
     * MSettings.expires_at and MSettings.subscriptionLevel from them. A null or empty token list
     * falls back to Delete_TokenInfo.
     */
    public void Save_TokenInfo() {
        myLog("Start Save_TokenInfo IsDBBusy = " +IsDBBusy.toString());
        // Reset before the early returns, so an empty token list leaves it false.
        MSettings.hastokenNosubscription = false;

        //create tokeninfo
        if (MSettings.tokens == null) {
            Delete_TokenInfo();
            return;
        }
        if (MSettings.tokens.size() == 0) {
            Delete_TokenInfo();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                myLog("Start Thread Save_TokenInfo");
                // wait until the database is free
                if (IsDBBusy) {
                    do {
                        myLog("IsDBBusy Save_TokenInfo");
                        if (ManageDDDDataBase_Is_Destroyed) return;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }   while (IsDBBusy) ;
                }
                IsDBBusy = true;
                myLog("start Save_TokenInfodb.execSQL ");
                // Both tables are dropped before either is created. The schemas must match the
                // ones in Delete_TokenInfo.
                db.execSQL("Drop table IF EXISTS 'tokeninfo'");
                db.execSQL("Drop table IF EXISTS 'subscriptions'");
                db.execSQL("CREATE TABLE IF NOT EXISTS 'tokeninfo'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
                        " 'IMEI' CHAR(22) NOT NULL DEFAULT (''), " +
                        "'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                        "'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                        "'type' CHAR(20) NOT NULL DEFAULT (''), " +
                        "'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                        "'Deleted' TINYINT(1) NOT NULL DEFAULT (0), " +
                        "'comment' TEXT NOT NULL DEFAULT ('')" +
                        ")");
                db.execSQL("CREATE TABLE IF NOT EXISTS 'subscriptions'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Token_id' Integer NOT NULL, 'card_id' CHAR(22) NOT NULL DEFAULT (''), 'starts_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'ends_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'type' CHAR(20) NOT NULL DEFAULT (''), 'is_free' TINYINT(1) NOT NULL DEFAULT (0),  'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'comment' TEXT NOT NULL DEFAULT ('')" + ")");
                // The flag is released between the rebuild and the inserts, so another waiting
                // worker can use db here.
                IsDBBusy = false;
                for (int i = 0; i < MSettings.tokens.size(); i++) {
                    if (IsDBBusy) {
                        do {
                            if (ManageDDDDataBase_Is_Destroyed) return;
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                            }
                        }   while (IsDBBusy) ;
                    }
                    IsDBBusy = true;
                    TokenStr token = MSettings.tokens.get(i);
                    String query = "Insert into `tokeninfo` (IMEI,starts_at,ends_at,type,comment) values ('@IMEI','@starts_at','@ends_at','@type','@comment')";
                    // quotes are doubled so that text values stay inside their SQL literals
                    query = query.replace("@IMEI", token.IMEI.replace("'", "''"));
                    query = query.replace("@starts_at", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(token.starts_at));
                    query = query.replace("@ends_at", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(token.ends_at));
                    // Enum constant names cannot contain quotes, so this value is not escaped.
                    query = query.replace("@type", token.type.name());
                    query = query.replace("@comment", token.comment.replace("'", "''"));
                    myLog("Save_TokenInfo index = " + i + "save token sql = " + query);

                    // Stays -1 if the insert or the rowid query throws, because the exception is
                    // swallowed. The subscriptions below are then stored with Token_id -1.
                    int Id = -1;
                    try {
                        SQLiteStatement statement = db.compileStatement(query);
                        statement.executeInsert();
                        // Read immediately after the insert while IsDBBusy is still held, so the
                        // rowid belongs to this token row.
                        Cursor _LastInsertRowId = db.rawQuery("select last_insert_rowid() as id", null);
                        if (_LastInsertRowId.moveToFirst())
                            Id = _LastInsertRowId.getInt(0);
                        myLog("Id = " + Id);
                        _LastInsertRowId.close();
                    } catch (Exception e) {
                    }

                    IsDBBusy = false;

                    // A token without subscriptions takes its expiry and level from the token
                    // itself. The return ends the whole thread: later tokens, the final pass,
                    // set_userstatement, the service message and the expiry write are all skipped.
                    if (token.subscriptions == null) {
                        // Cloned so that MSettings does not share the token's Calendar object.
                        MSettings.expires_at = (Calendar) token.ends_at.clone();
                        MSettings.subscriptionLevel = token.type;
                        MSettings.hastokenNosubscription = true;
                        return;
                    }
                    if (token.subscriptions.size() == 0) {
                        myLog("token.subscriptions.size() == 0");
                        MSettings.expires_at = (Calendar) token.ends_at.clone();
                        MSettings.subscriptionLevel = token.type;
                        MSettings.hastokenNosubscription = true;
                        myLog("Save_TokenInfo MSettings.expires_at = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.expires_at) + "  MSettings.subscriptionLevel = " + MSettings.subscriptionLevel.name());
                        return;
                    }
                    for (int j = 0; j < token.subscriptions.size(); j++) {
                         SubscriptionsStr subscription = token.subscriptions.get(j);

                        // The first subscription of each token seeds expires_at and the level.
                        // DriverId changes only for a non-blank card_id.
                        if (j == 0) {
                            MSettings.expires_at = subscription.ends_at;
                            MSettings.subscriptionLevel = subscription.type;
                            if (!subscription.card_id.trim().equals("")) MSettings.DriverId = subscription.card_id;
                        }

                        query = "Insert into `subscriptions` (Token_id,card_id,starts_at,ends_at,type,comment) values (@Token_id,'@card_id','@starts_at','@ends_at','@type','@comment')";
                        // %02d pads the value, for example Id 7 gives 07 and Id 123 gives 123. The
                        // value sits unquoted in the SQL, so SQLite reads 07 as the integer 7.
                        query = query.replace("@Token_id", String.format("%02d", Id));
                        query = query.replace("@card_id", subscription.card_id.replace("'", "''"));
                        query = query.replace("@starts_at", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(subscription.starts_at));
                        query = query.replace("@ends_at", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(subscription.ends_at));
                        query = query.replace("@type", subscription.type.name());
                        query = query.replace("@comment", subscription.comment.replace("'", "''"));

                        myLog("index = " + j + "save subscriptions = " + query);
                        // Subscription rows go to SQLQUEUE_add instead of being run here with
                        // db.execSQL.
                        SQLQUEUE_add(query);


                    }
                }
                // Second pass over all tokens. expires_at moves to the latest subscription
                // ends_at, and on an equal ends_at only the level may change. The level is
                // replaced only when it is null, NULL or simple. For example, a current level
                // other than simple is kept even when a later subscription is of type simple.
                if(MSettings.tokens != null) {
                    for (int i = 0; i < MSettings.tokens.size(); i++) {
                        TokenStr token = MSettings.tokens.get(i);
                        if (token.subscriptions != null) {
                            for (int j = 0; j < token.subscriptions.size(); j++) {
                                SubscriptionsStr subscription = token.subscriptions.get(j);
                                if (MSettings.expires_at == null) {
                                    MSettings.expires_at = (Calendar) subscription.ends_at.clone();
                                    if (MSettings.subscriptionLevel == null) {
                                        MSettings.subscriptionLevel = subscription.type;
                                    } else if (MSettings.subscriptionLevel.equals(SubscriptionLevels.NULL)) {
                                        MSettings.subscriptionLevel = subscription.type;
                                    } else if (MSettings.subscriptionLevel.equals(SubscriptionLevels.simple)) {
                                        MSettings.subscriptionLevel = subscription.type;
                                    }

                                } else if (MSettings.expires_at.before(subscription.ends_at)) {
                                    MSettings.expires_at = (Calendar) subscription.ends_at.clone();
                                    if (MSettings.subscriptionLevel == null) {
                                        MSettings.subscriptionLevel = subscription.type;
                                    } else if (MSettings.subscriptionLevel.equals(SubscriptionLevels.NULL)) {
                                        MSettings.subscriptionLevel = subscription.type;
                                    } else if (MSettings.subscriptionLevel.equals(SubscriptionLevels.simple)) {
                                        MSettings.subscriptionLevel = subscription.type;
                                    }
                                } else if (MSettings.expires_at.equals(subscription.ends_at)) {
                                    if (MSettings.subscriptionLevel == null) {
                                        MSettings.subscriptionLevel = subscription.type;
                                    } else if (MSettings.subscriptionLevel.equals(SubscriptionLevels.NULL)) {
                                        MSettings.subscriptionLevel = subscription.type;
                                    } else if (MSettings.subscriptionLevel.equals(SubscriptionLevels.simple)) {
                                        MSettings.subscriptionLevel = subscription.type;
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs only after every token has been processed. The service is told
                // SubscriptionsSaved, and the final expiry is persisted.
                set_userstatement();
                myLog("userStatement = " + CGlobalDatas.userStatement.name());
                sendmessagetoservice(CGlobalHandlerTypes.SubscriptionsSaved);
                CIni.writeSubScritionExpiry(MSettings.expires_at);
            }
        }).start();
    }


    /**
     * Runs on its own thread. It loads the tokens, then each token's subscriptions, derives
     * MSettings expiry and level from them, then lets Get_Subscription and a final scan settle the
     * latest expiry.
     */
    private void Get_TokenIfnfo()
    {
        // Cleared first, so it ends true only if this run finds a token with no subscription rows.
        MSettings.hastokenNosubscription=false;
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                myLog("Get_TokenIfnfo");
                if (IsDBBusy)
                {
                    do {
                        if (ManageDDDDataBase_Is_Destroyed) return;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            MAccessories.myLogError(group,"1.GetFirmware Exception = " + e.getLocalizedMessage());
                        }
                    }while (IsDBBusy);
                }

                IsDBBusy =true;
                // The string 'NULL' matches rows stored with the SubscriptionLevels.NULL name.
                // Rows whose type is SQL NULL are also dropped, because the comparison yields
                // NULL.
                String Sql = "select Id, IMEI, starts_at, ends_at, type  from tokeninfo where type!='NULL' and deleted=0 order by id" ;

                myLog("Get_TokenIfnfo sql = " +Sql);

                ArrayList<TokenStr> temparray = new ArrayList<TokenStr>();
                Cursor cursor = db.rawQuery(Sql, null);
                if (cursor.moveToFirst())
                {

                    do {
                        if (ManageDDDDataBase_Is_Destroyed) return;

                        TokenStr temptoken = new TokenStr();
                        try {
                            // Each column is read in its own try block. A bad value leaves just
                            // that field unset, and the token is still added.
                            temptoken.id = Integer.valueOf(cursor.getString(cursor.getColumnIndex("Id")).trim());
                            myLog("token.id  = " +temptoken.id );
                        } catch (Exception e) {
                            MAccessories.myLogError(group,      " token.id Exception = " +  e.getLocalizedMessage());
                        }

                        try {
                            temptoken.IMEI = cursor.getString(cursor.getColumnIndex("IMEI"));
                            myLog("token.IMEI  = " +temptoken.IMEI );
                        } catch (Exception e) {
                            MAccessories.myLogError(group,      "token.IMEI Exception = " +  e.getLocalizedMessage());
                        }

                        try {
                            temptoken.starts_at = MAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("starts_at")));
                            myLog("token.starts_at  = " + MAccessories.DatetoyyyyMMddHHmmss(temptoken.starts_at));
                        } catch (Exception e) {
                            MAccessories.myLogError(group,      "token.starts_at Exception = " +  e.getLocalizedMessage());
                        }

                        try {
                            temptoken.ends_at = MAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("ends_at")));
                            myLog("token.ends_at  = " +MAccessories.DatetoyyyyMMddHHmmss( temptoken.ends_at));
                        } catch (Exception e) {
                            MAccessories.myLogError(group, "token.ends_at Exception = " + e.getLocalizedMessage());
                        }

                        try {
                            temptoken.type = SubscriptionLevels.valueOf(cursor.getString(cursor.getColumnIndex("type")));
                            myLog("token.type  = " + temptoken.type.name() );
                        } catch (Exception e) {
                            MAccessories.myLogError(group, "type Exception = " + e.getLocalizedMessage());
                        }

                        temparray.add(temptoken);

                    }
                    while (cursor.moveToNext());
                    cursor.close();
                    IsDBBusy = false;
                }
                IsDBBusy = false;

                // No usable tokens. The level drops to NULL, subscriptions are reloaded from the
                // table, and the service is asked for token info.
                if (temparray.size()==0) {
                    MSettings.tokens=null;
                    // This writes the expiry as it stood before Get_Subscription resets it.
                    CIni.writeSubScritionExpiry(MSettings.expires_at);
                    MSettings.subscriptionLevel= SubscriptionLevels.NULL;
                    Get_Subscription();
                    sendmessagetoservice(CGlobalHandlerTypes.GetTokenInfo);
                    return;
                }

                // The flag was cleared just above, so this only waits if another thread took it in
                // between.
                if (IsDBBusy)
                {
                    do {
                        if (ManageDDDDataBase_Is_Destroyed) return;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            MAccessories.myLogError(group,"1.GetFirmware Exception = " + e.getLocalizedMessage());
                        }
                    }while (IsDBBusy);
                }


                IsDBBusy = true;
                for (int i=0;i<temparray.size();i++) {

                    Sql = "select * from subscriptions where Token_id=@Token_id order by id";
                    // The id is padded to at least two digits, e.g. 5 becomes "05", which SQLite
                    // still reads as the number 5.
                    Sql= Sql.replace("@Token_id", String.format("%02d", temparray.get(i).id));
                    cursor = db.rawQuery(Sql, null);
                    if (cursor.moveToFirst()) {
                        do {

                            if (ManageDDDDataBase_Is_Destroyed) return;

                            SubscriptionsStr tempsubscription = new SubscriptionsStr();
                            try {
                                tempsubscription.card_id = cursor.getString(cursor.getColumnIndex("card_id")).trim();
                                myLog("subscription.card_id   = " + tempsubscription.card_id);
                            } catch (Exception e) {
                                MAccessories.myLogError(group, "subscription.card_id  Exception = " + e.getLocalizedMessage());
                            }

                            try {
                                tempsubscription.starts_at = MAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("starts_at")).trim());
                                myLog("subscription.starts_at  = " + MAccessories.DatetoyyyyMMddHHmmss(tempsubscription.starts_at));
                            } catch (Exception e) {
                                MAccessories.myLogError(group,      "subscription.starts_at Exception = " +  e.getLocalizedMessage());
                            }

                            try {
                                tempsubscription.ends_at = MAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("ends_at")).trim());
                                myLog("subscription.ends_at  = " + MAccessories.DatetoyyyyMMddHHmmss(tempsubscription.ends_at));
                            } catch (Exception e) {
                                MAccessories.myLogError(group,      "token.ends_at Exception = " +  e.getLocalizedMessage());
                            }


                            try {
                                tempsubscription.type= SubscriptionLevels.valueOf(cursor.getString(cursor.getColumnIndex("type")).trim());
                                myLog("subscription.type  = " + tempsubscription.type.name());
                            } catch (Exception e) {
                                MAccessories.myLogError(group,      "subscription.type Exception = " +  e.getLocalizedMessage());
                            }

                            try {
                                tempsubscription.is_free = cursor.getInt(cursor.getColumnIndex("is_free")) <= 0  ?  false : true;
                                myLog(" subscription.is_free  = " + tempsubscription.is_free.toString());
                            } catch (Exception e) {
                                MAccessories.myLogError(group,      "subscription.type Exception = " +  e.getLocalizedMessage());
                            }


                          // This is the first row for this token, in id order. It sets expiry,
                          // level and driver and persists the expiry; later rows of the same token
                          // are only appended.
                          if (temparray.get(i).subscriptions==null) {
                              MSettings.expires_at = (Calendar) tempsubscription.ends_at.clone();
                              myLog(" MSettings.expires_at = " +   MAccessories.DatetoyyyyMMddHHmmss( MSettings.expires_at));
                              // An expiry already in the past makes the service fetch fresh token
                              // info.
                              if (MSettings.expires_at.before(MAccessories.CalendarNowUTC()))
                              {
                                  myLog("sendmessagetoservice(GetTokenInfo)");
                                  sendmessagetoservice(CGlobalHandlerTypes.GetTokenInfo);
                              }
                              MSettings.subscriptionLevel = tempsubscription.type;
                              // Only a non-empty card id replaces DriverId.
                              if (!tempsubscription.card_id.trim().equals("")) MSettings.DriverId=tempsubscription.card_id;

                              CIni.writeSubScritionExpiry(MSettings.expires_at);
                              temparray.get(i).subscriptions=new ArrayList<SubscriptionsStr>();
                          }
                           temparray.get(i).subscriptions.add(tempsubscription);
                        }
                        while (cursor.moveToNext());
                        cursor.close();
                    }

                    // The token had no subscription rows, so its own ends_at and type become the
                    // expiry and level.
                    if (temparray.get(i).subscriptions==null)
                    {
                        // token without subscription
                        MSettings.hastokenNosubscription=true;
                        MSettings.expires_at =(Calendar) temparray.get(i).ends_at.clone();
                        myLog("Get_TokenIfnfo MSettings.expires_at = "+ CAccessories.DatetoyyyyMMddHHmmss(MSettings.expires_at));
                        MSettings.subscriptionLevel = temparray.get(i).type;
                        CIni.writeSubScritionExpiry(MSettings.expires_at);
                        sendmessagetoservice(CGlobalHandlerTypes.GetTokenInfo);
                    }
                    // ArrayList.clone is shallow, so MSettings.tokens shares the TokenStr objects
                    // with temparray. It is reassigned after each token, so the last pass holds
                    // all of them.
                    MSettings.tokens=(ArrayList<TokenStr>) temparray.clone();
                    myLog("MSettings.tokens.size  = " +  MSettings.tokens.size());
                }

                IsDBBusy = false;
                // Get_Subscription sets expires_at to null and reloads it from the table. The scan
                // below then raises it to the latest ends_at found.
                Get_Subscription();
                // scan the subscriptions for the latest expiry and the subscription level



                if (MSettings.tokens!=null) {
                    // Keeps the latest ends_at across all tokens. The level is replaced only while
                    // it is null, NULL or simple; any other level already set is kept, even on an
                    // equal or later expiry.
                    for(int a=0; a< MSettings.tokens.size();a++)
                    {
                        TokenStr tempabc=    MSettings.tokens.get(a) ;
                        if (tempabc.subscriptions!=null) {

                            for (int s = 0; s < tempabc.subscriptions.size(); s++) {
                                SubscriptionsStr tempssubs = tempabc.subscriptions.get(s);
                                // Null here means Get_Subscription found no usable row.
                                if (MSettings.expires_at == null) {
                                    MSettings.expires_at = (Calendar) tempssubs.ends_at.clone();

                                    if (MSettings.subscriptionLevel == null) {
                                        MSettings.subscriptionLevel = tempssubs.type;
                                    }
                                    else
                                    {
                                        if (MSettings.subscriptionLevel.equals(SubscriptionLevels.NULL))
                                                MSettings.subscriptionLevel = tempssubs.type;
                                        else if (MSettings.subscriptionLevel.equals(SubscriptionLevels.simple))
                                                MSettings.subscriptionLevel = tempssubs.type;
                                    }
                                } else if (MSettings.expires_at.before(tempssubs.ends_at)) {
                                    MSettings.expires_at = (Calendar) tempssubs.ends_at.clone();
                                    if (MSettings.subscriptionLevel == null) {
                                        MSettings.subscriptionLevel = tempssubs.type;
                                    }
                                    else
                                    {
                                        if (MSettings.subscriptionLevel.equals(SubscriptionLevels.NULL))
                                                MSettings.subscriptionLevel = tempssubs.type;
                                        else if (MSettings.subscriptionLevel.equals(SubscriptionLevels.simple))
                                                MSettings.subscriptionLevel = tempssubs.type;
                                    }

                                } else if (MSettings.expires_at.equals(tempssubs.ends_at)) {
                                    if (MSettings.subscriptionLevel == null) {
                                        MSettings.subscriptionLevel = tempssubs.type;
                                    }
                                    else
                                    {
                                        if (MSettings.subscriptionLevel.equals(SubscriptionLevels.NULL))
                                            MSettings.subscriptionLevel = tempssubs.type;
                                        else if (MSettings.subscriptionLevel.equals(SubscriptionLevels.simple))
                                            MSettings.subscriptionLevel = tempssubs.type;
                                    }
                                }
                            }
                        }
                    }
                }

                // The user statement is derived only after the final expiry and level are known.
                set_userstatement();
                sendmessagetoservice(CGlobalHandlerTypes.SubscriptionsSaved);
            }
        });
        thr.start();

    }


    /**
     * Runs on the caller's thread. Only the first non-deleted row is used; with no ORDER BY, that
     * is whichever row SQLite returns first.
     */
    private void Get_Subscription ()
    {
        if (IsDBBusy)
        {
            do {
                if (ManageDDDDataBase_Is_Destroyed) return;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    MAccessories.myLogError(group,"1.GetFirmware Exception = " + e.getLocalizedMessage());
                }
            }while (IsDBBusy);
        }

        IsDBBusy =true;
        myLog ("Get_Subscription");
        MSettings.expires_at =null;
        String Sql = "SELECT * FROM  'subscriptions' where deleted=0";
        myLog ("Get_Subscription Sql = " + Sql);

        Cursor cursor = db.rawQuery(Sql, null);
        if (cursor.moveToFirst())
        {
            // A single try covers all fields. A failure leaves MSettings.subscriptions partly
            // filled and skips the expiry write and the level.
            try
            {
                MSettings.subscriptions=new SubscriptionsStr();
                MSettings.subscriptions.card_id = cursor.getString(cursor.getColumnIndex("card_id")).trim();
                MSettings.subscriptions.starts_at=  MAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("starts_at")));
                MSettings.subscriptions.ends_at = MAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("ends_at")));
                MSettings.expires_at=  MSettings.subscriptions.ends_at;
                // The chained assignment gives MSettings.subscriptionLevel and the stored
                // subscription the same parsed type.
                MSettings.subscriptionLevel =MSettings.subscriptions.type =    SubscriptionLevels.valueOf(  cursor.getString(cursor.getColumnIndex("type")).trim()) ;
                MSettings.subscriptions.is_free =  cursor.getInt(cursor.getColumnIndex("is_free")) <=0 ?  false : true;
                CIni.writeSubScritionExpiry(MSettings.expires_at);
                myLog ( "expires_at = " +MAccessories.DatetoyyyyMMdd( MSettings.expires_at) + "  subscriptions.is_free = " + MSettings.subscriptions.is_free.toString()  );
                // A still-valid expiry clears the last request time, as does an empty table.
                if (MSettings.expires_at.after(MAccessories.CalendarNowUTC()))  MSettings.Last_requestexpires_at=null;
            }
            catch (Exception e) {MAccessories.myLogError(group,"Get_Subscription Exception = " + e.getLocalizedMessage()+  " Sql = " + Sql);
            }
        }
        else
        {
            MSettings.Last_requestexpires_at =null;
            Subscription_check();
        }
        cursor.close();
        IsDBBusy =false;
        set_userstatement();
        CIni.writeSubScritionExpiry(MSettings.expires_at);
    }



    /**
     * Returns without doing anything if the subscription or either of its dates is null. Otherwise
     * it queues the work on a new thread. card_id and comment must be non-null, since replace on
     * null throws inside that thread.
     */
    public void  Save_Subscriptions (final SubscriptionsStr subsribtions)
    {

        if (subsribtions==null) return;
        if (subsribtions.ends_at==null) return;
        if (subsribtions.starts_at==null) return;

        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                // Queued before the insert. With this unique index, REPLACE overwrites an existing
                // row with the same card_id and ends_at instead of adding a duplicate.
                String Sql = "CREATE UNIQUE INDEX IF NOT EXISTS subscriptions_index on subscriptions (card_id, ends_at)" ;
                SQLQUEUE_add(Sql);
                Sql = "REPLACE INTO 'subscriptions' ('Token_id', 'card_id' , 'starts_at','ends_at','type','is_free','comment') values (@Token_id, '@card_id' , '@starts_at','@ends_at','@type',@is_free,'@comment')";
                // Token_id and is_free go in unquoted as numbers; the other values sit inside
                // quotes.
                Sql = Sql.replace("@Token_id", Integer.toString(subsribtions.minimanager_token_id));
                // quotes in values are doubled so they stay inside the SQL string literal
                Sql = Sql.replace("@card_id", subsribtions.card_id.replace("'", "''") ) ;
                Sql = Sql.replace("@starts_at", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(subsribtions.starts_at));
                Sql = Sql.replace("@ends_at", CAccessories.DatetoyyyyMMddHHmmsstoDatabase( subsribtions.ends_at));
                Sql = Sql.replace("@type", subsribtions.type.name());
                Sql = Sql.replace("@comment",subsribtions.comment.replace("'", "''"));
                Sql = Sql.replace("@is_free",Integer.toString(subsribtions.is_free?1:0));
                myLog("Save_Subscriptions Sql = " + Sql);
                SQLQUEUE_add(Sql);

                if (subsribtions.ends_at!=null) MSettings.expires_at= (Calendar) subsribtions.ends_at.clone();
                myLog("MSettings.expires_at = " + MAccessories.DatetoyyyyMMdd(MSettings.expires_at));
                try {
                    // Records when this save happened.
                    MSettings.Last_requestexpires_at=MAccessories.CalendarNowUTC();
                }
                catch (Exception e){}
                CIni.writeSubScritionExpiry(MSettings.expires_at);

                // Only a free subscription recomputes the user statement here.
                if ( subsribtions.is_free)
                {
                    set_userstatement();
                }
            }
        });
        thr.start();

    }


    /**
     * Blocks the caller while the flag is busy. Returns the type of the last unexpired row for the
     * card, or null if there is none or the object is destroyed. MSettings.expires_at takes that
     * row's ends_at.
     */
    public SubscriptionLevels  Get_HasSubscriptions (String DrinverGuid)
    {
        if (IsDBBusy)
        {
            do {
                if (ManageDDDDataBase_Is_Destroyed) return null;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }while (IsDBBusy);
        }



        SubscriptionLevels temp=null;
        IsDBBusy=true;
        // datetime('now') gives UTC as 'YYYY-MM-DD HH:MM:SS' and the comparison is textual. It is
        // correct only if ends_at is stored in the same layout.
        String Sql="select ends_at,type from `subscriptions` where card_id='@card_id'  and ends_at>datetime('now')";
        Sql=Sql.replace("@card_id",DrinverGuid.replace("'", "''"));

        Cursor cursor = db.rawQuery(Sql, null);
        if (cursor.moveToFirst()) {
            do {
                if (ManageDDDDataBase_Is_Destroyed) return null;

                try {
                    MSettings.expires_at = CAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("ends_at")) );
                } catch (Exception e) {
                    MAccessories.myLogError(group,"1.Get_HasSubscription Exception = " + e.getLocalizedMessage() + " SQL = " + Sql);
                }
                try {
                    temp= SubscriptionLevels.valueOf( cursor.getString(cursor.getColumnIndex("type")));
                    MSettings.subscriptionLevel=temp;
                } catch (Exception e) {
                    MAccessories.myLogError(group,"1.Get_HasSubscription Exception = " + e.getLocalizedMessage() + " SQL = " + Sql);
                }
            }
            while (cursor.moveToNext());
            cursor.close();
        }
        IsDBBusy=false;
        set_userstatement();
        CIni.writeSubScritionExpiry(MSettings.expires_at);
        myLog ("Get_HasSubscriptions userStatement = " + CGlobalDatas.userStatement + " expires_at = " +  CAccessories.DatetoyyyyMMddHHmmss(MSettings.expires_at));

        return temp;
    }

    /**
     * Only queued here, not written directly. REPLACE overwrites an earlier row only if vehicleid
     * is covered by a unique key.
     */
    public void  Set_vehiclelastreadanduploaded(String vehicleID,Calendar Time)
    {
        String SqlRequest = "REPLACE INTO `vehiclelastreadanduploaded` ( `vehicleid` ,`lastuploadtime`) VALUES ('@vehicleid','@time')";
        SqlRequest = SqlRequest.replace("@vehicleid", vehicleID.replace("'", "''"));
        SqlRequest = SqlRequest.replace("@time", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(Time));
        myLog("Set_Subscription_vehiclelastreadanduploaded Sql = " + SqlRequest);
        SQLQUEUE_add(SqlRequest);
    }

    /**
     * Returns lastuploadtime and stores the created column in Lastread[0], so Lastread needs at
     * least one element. Returns null if no row matches, and also on a query failure.
     */
    public Calendar Get_vehiclelastreadanduploaded (String Vin, Calendar[] Lastread)
    {
        Calendar RetCalendar=null;
        String SqlSelect = "select lastuploadtime, created from `vehiclelastreadanduploaded` where `vehicleid`='@vehicleid'";
        SqlSelect =SqlSelect.replace("@vehicleid",Vin.replace("'", "''"));
        myLog("Get_vehiclelastreadanduploaded Sql = " + SqlSelect);
        if (IsDBBusy)
        {
            do {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e)
                {
                    MAccessories.myLogError(group,     "1.Get_vehiclelastreadanduploaded Exception = " + e.getLocalizedMessage());
                }
            }while (IsDBBusy);
        }

        IsDBBusy =true;
        try {
            Cursor cursor = db.rawQuery(SqlSelect, null);

            if (cursor.moveToFirst()) {

               try {
                   // Columns are read by position in the select list: 0 is lastuploadtime, 1 is
                   // created.
                   RetCalendar = CAccessories.StringToUTCCalendar(cursor.getString(0));
               }
                catch (Exception e)
               {
                   MAccessories.myLogError(group,     "2.Get_vehiclelastreadanduploaded Exception = " + e.getLocalizedMessage());
               }

                try {
                    Lastread[0]= CAccessories.StringToUTCCalendar(cursor.getString(1));
                }
                catch (Exception e)
                {
                    MAccessories.myLogError(group,     "3.Get_vehiclelastreadanduploaded Exception = " + e.getLocalizedMessage());
                }
            }
            cursor.close();
            IsDBBusy =false;
            myLogAlways("Get_vehiclelastreadanduploaded is ready");
        }
        catch (Exception e)
        {
            MAccessories.myLogError(group, "Get_vehiclelastreadanduploaded Exception = " + e.getLocalizedMessage() + " " + SqlSelect);
            try {
                // After a query failure it pauses 1 s before releasing the flag and returning
                // null.
                Thread.sleep(1000);
            } catch (InterruptedException  inte){}
            IsDBBusy = false;
            return null;
        }
        return   RetCalendar;
    }

    /**
     * This runs on its own thread and replaces the whole table, so afterwards it holds only this
     * firmware.
     */
    public void SaveNewFirmware(final MToolJson.FirmwareStr firmware) {
        Thread cThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (firmware == null) return;
                MGlobalDriverData.FirmwareQueue = null;
                myLog("firmware " + firmware.version);
                if (IsDBBusy)
                    while (true) {
                        if (ManageDDDDataBase_Is_Destroyed) return;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        if (!IsDBBusy) break;
                    }
                IsDBBusy = true;
                try {
                    // Dropping first is what limits the table to a single row. A failure here is
                    // logged and the insert is still attempted.
                    db.execSQL("Drop table IF EXISTS 'device_firmware'");
                    db.execSQL("CREATE TABLE IF NOT EXISTS 'device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'version' Char(32) NOT NULL DEFAULT (''),'device_type' Char(10) NOT NULL DEFAULT ('front001'), 'stability' Char(10) NOT NULL DEFAULT ('stable'), 'originallength' Integer NOT NULL DEFAULT (0), 'ChangingStatement' TINYINT(1) NOT NULL DEFAULT (0), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'firmware' Blob )");

                    myLog("SaveJsonResponse sql = " + "Drop table IF EXISTS 'device_firmware'"
                            .concat("; ")
                            .concat("CREATE TABLE IF NOT EXISTS 'device_firmware' ( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'version' Char(32) NOT NULL DEFAULT (''),'device_type' Char(10) NOT NULL DEFAULT ('front001'), 'stability' Char(10) NOT NULL DEFAULT ('stable'), 'originallength' Integer NOT NULL DEFAULT (0), 'ChangingStatement' TINYINT(1) NOT NULL DEFAULT (0), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'firmware' Blob )")
                    );
                } catch (Exception e) {
                    MAccessories.myLogError(group, "SaveNewFirmware Exception = " + e.getLocalizedMessage());
                }
                try {
                    String commandsql = "INSERT INTO 'device_firmware' ('version', 'device_type', 'stability', 'originallength', 'firmware') Values (?,?,?,?,?)";
                    myLog(commandsql);
                    SQLiteStatement SQL = db.compileStatement(commandsql);
                    SQL.clearBindings();
                    SQL.bindString(1, firmware.version);
                    SQL.bindString(2, firmware.device_type);
                    SQL.bindString(3, "stable");
                    // The uncompressed byte count is stored beside the compressed blob so the data
                    // can be restored to its full size.
                    SQL.bindLong(4, firmware.data.length);
                    SQL.bindBlob(5, CCompressData.CompressByteArrayTobyteArray(firmware.data));
                    SQL.executeInsert();
                    // This is set only after executeInsert has returned.
                    MSettings.Downloaded_firmware_version = firmware.version;
                } catch (Exception e) {
                    MAccessories.myLogError(group, "2. SaveNewFirmware Exception = " + e.getLocalizedMessage());
                }
                // Both blocks catch every exception, so the flag is always released on this path.
                IsDBBusy = false;
            }
        });
        cThread.start();
    }

    public void SaveFirmwareCheckingtime(String SoftwareVersion) {
        final String versionnumber = SoftwareVersion;
        Thread cThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (versionnumber == null || MSettings.FirmwareType == null) return;
                // The delete is queued before the insert, which leaves one check row.
                SQLQUEUE_add("delete  from 'Check_device_firmware'");
                // Single quotes in the version are doubled so the SQL literal stays closed. For
                // example, 1'2 becomes '1''2'.
                String Sql = "Insert into 'Check_device_firmware' ('version' ,'device_type', 'stability') values ('@version' ,'@device_type', '@stability')"
                        .replace("@version", versionnumber.replace("'", "''"))
                        .replace("@device_type", MSettings.FirmwareType)
                        .replace("@stability", "stable");
                myLog("Sql = " + Sql);
                SQLQUEUE_add(Sql);
            }

        });
        cThread.start();
    }

    /**
     * This blocks the caller. It returns null when the destroyed flag is set or when no check row
     * exists. As a side effect it also refreshes Downloaded_firmware_version.
     */
    public Calendar getCheckedFirmwareVersion() {
        // Cleared first so that an empty table returns null instead of an earlier value.
        MSettings.Checked_device_firmware_time = null;
        if (IsDBBusy)
            while (true) {
                if (ManageDDDDataBase_Is_Destroyed) return null;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    MAccessories.myLogError(group, "1.GetFirmware Exception = " + e.getLocalizedMessage());
                }
                if (!IsDBBusy) break;
            }
        myLog("getCheckedFirmwareVersion");
        IsDBBusy = true;
        String SQL = "select * from 'Check_device_firmware' where device_type='@device_type' and stability='@stability' order by id desc limit 1"
                .replace("@device_type", MSettings.FirmwareType)
                .replace("@stability", "stable");
        // Because of limit 1, the do-while body runs at most once.
        Cursor cursorGetFirmwareStatement = db.rawQuery(SQL, null);
        if (cursorGetFirmwareStatement.moveToFirst()) {
            do {
                if (ManageDDDDataBase_Is_Destroyed) return null;
                try {
                    MSettings.Checked_device_firmware_version = cursorGetFirmwareStatement.getString(cursorGetFirmwareStatement.getColumnIndex("version"));
                    myLog("Checked_device_firmware_version = " + MSettings.Checked_device_firmware_version);
                } catch (Exception e) {
                    MAccessories.myLogError(group, "1.GetCheckedFirmwareVersion Exception = " + e.getLocalizedMessage() + " SQL = " + SQL);
                }
                try {
                    // Created is filled by CURRENT_TIMESTAMP, which SQLite writes in UTC, so the
                    // text is parsed as a UTC calendar.
                    MSettings.Checked_device_firmware_time = MAccessories.StringToUTCCalendar(cursorGetFirmwareStatement.getString(cursorGetFirmwareStatement.getColumnIndex("Created")));
                    myLog(" MSettings.Checked_device_firmware_time = " + CAccessories.DatetoyyyyMMddHHmmss(MSettings.Checked_device_firmware_time));
                } catch (Exception e) {
                    MAccessories.myLogError(group, "2.GetCheckedFirmwareVersion Exception = " + e.getLocalizedMessage());
                }
            } while (cursorGetFirmwareStatement.moveToNext());
            cursorGetFirmwareStatement.close();
        }
        String SQL2 = "select version  from 'device_firmware' where device_type='@device_type' and stability='@stability' order by id desc limit 1"
                .replace("@device_type", MSettings.FirmwareType)
                .replace("@stability", "stable");
        Cursor cursorGetFirmwareStatement2 = db.rawQuery(SQL2, null);
        if (cursorGetFirmwareStatement2.moveToFirst()) {
            do {
                if (ManageDDDDataBase_Is_Destroyed) return null;
                try {
                    MSettings.Downloaded_firmware_version = cursorGetFirmwareStatement2.getString(cursorGetFirmwareStatement2.getColumnIndex("version"));
                    myLog(" Downloaded_firmware_version = " + MSettings.Downloaded_firmware_version);
                } catch (Exception e) {
                    MAccessories.myLogError(group, "3.GetCheckedFirmwareVersion Exception = " + e.getLocalizedMessage());
                }
            } while (cursorGetFirmwareStatement2.moveToNext());
            cursorGetFirmwareStatement2.close();
        }
        IsDBBusy = false;
        return MSettings.Checked_device_firmware_time;
    }

    /**
     * Unlike the other waits, this one has no destroyed check and keeps polling until the flag
     * clears. The device type is fixed at front005 whatever FirmwareType holds. The result is null
     * when no row matches.
     */
    public String GetDownloadedFirmwareVersion() {
        if (IsDBBusy) {
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    MAccessories.myLogError(group, "1.GetDownloadedFirmwareVersion Exception = " + e.getLocalizedMessage());
                }
                if (!IsDBBusy) break;
            }
        }

        String result = null;
        IsDBBusy = true;
        String SQL2 = "select version  from 'device_firmware' where device_type='@device_type' and stability='@stability' order by id desc limit 1"
                .replace("@device_type", "front005")
                .replace("@stability", "stable");
        Cursor cursorGetFirmwareStatement2 = db.rawQuery(SQL2, null);
        if (cursorGetFirmwareStatement2.moveToFirst()) {
            do {
                try {
                    result = MSettings.Downloaded_firmware_version = cursorGetFirmwareStatement2.getString(cursorGetFirmwareStatement2.getColumnIndex("version"));
                } catch (Exception e) {
                    MAccessories.myLogError(group, "3.GetCheckedFirmwareVersion Exception = " + e.getLocalizedMessage());
                }
            } while (cursorGetFirmwareStatement2.moveToNext());
        }
        IsDBBusy = false;
        return result;
    }

    /**
     * The result is discarded; only the MSettings fields it sets are kept.
     */
    private void GetCheckedFirmwareVersion() {
        Thread cThread = new Thread(new Runnable() {
            @Override
            public void run() {
                getCheckedFirmwareVersion();
            }
        });
        cThread.start();
    }

    /**
     * Two clean-up policies. With AETRService set, uploaded rows are first marked deleted, except
     * the 10 most recently read cards by cardwasread; blobs and then info rows are removed by that
     * mark. Without it, the retention rules below are used.
     */
    private void DeleteFromDddFile() {
        if (AETRService != null) {
            SQLQUEUE_add("update dddfile_info set deleted=1 where UploadWasSuccessful=1 and  id not in (SELECT id FROM dddfile_info order by cardwasread desc limit 10)");
            SQLQUEUE_add("delete from dddfile where id  in (SELECT dddfileId FROM dddfile_info where deleted=1)");
            SQLQUEUE_add("delete from dddfile_info where deleted=1");
            return;
        }
        // In each pair the dddfile delete comes before the dddfile_info delete, because the
        // dddfile selection reads dddfile_info to find its ids.
        SQLQUEUE_add("delete  from 'dddfile' where id in (select dddfileId FROM  'dddfile_info' where Treps in (3) and lastevent<(SELECT date FROM 'Json_response'))");
        SQLQUEUE_add("delete  from  'dddfile_info' where dddfileId in (select dddfileId FROM  'dddfile_info' where Treps in (3) and lastevent<(SELECT date FROM 'Json_response'))");
        // The limit of count minus 2 keeps at least two Treps 0 rows. For example, with 5 such
        // rows at most 3 older than the Json_response date are selected. There is no ORDER BY, so
        // SQL does not fix which rows the limit picks.
        SQLQUEUE_add("delete  from 'dddfile' where id in (select  dddfileid from  'dddfile_info' where dddfileId in (select dddfileId FROM  'dddfile_info' where Treps in (0) and lastevent<(SELECT date FROM 'Json_response') limit (select count(*)  FROM  'dddfile_info' where Treps in (0))-2))");
        SQLQUEUE_add("delete  from 'dddfile_info' where dddfileId in (select  dddfileid from  'dddfile_info' where dddfileId in (select dddfileId FROM  'dddfile_info' where Treps in (0) and lastevent<(SELECT date FROM 'Json_response') limit (select count(*)  FROM  'dddfile_info' where Treps in (0))-2))");
        // The limit of count minus 1 leaves one Treps 23 row. For example, with 4 rows, 3 are
        // selected.
        SQLQUEUE_add("delete  from 'dddfile' where id in (select dddfileid  from  'dddfile_info'where treps=23 limit (select count(*) from  'dddfile_info' where treps=23)-1)");
        SQLQUEUE_add("delete  from 'dddfile_info' where dddfileId in (select dddfileid  from  'dddfile_info'where treps=23 limit (select count(*) from  'dddfile_info' where treps=23)-1)");
    }

    // Reads the last successfully uploaded M file and checks whether a different vehicle was driven
    private void GetLastUploadedMFileAndAnaliseIt(String NumberPlate) {
        // If the OriginalFileSize read fails, 0 is passed to the decompression.
        int OriginalFileSize = 0;
        MSettings.DiffenerentVehiclewasused = false;
        // An empty plate leaves the flag false. A null plate throws here.
        if (NumberPlate.equals("")) return;
        byte[] file = null;
        Cursor cursor = db.rawQuery("SELECT FileType,OriginalFileSize,(select file from  'dddfile' where dddfileid=id) as file  FROM  'dddfile_info' where UploadWasSuccessful=1 and LastEvent=(SELECT date FROM  'Json_response') order by id desc limit 1;", null);
        if (cursor.moveToFirst()) {
            try {
                // When the latest uploaded file is not of type M, the method returns with the flag
                // still false.
                if (!cursor.getString(cursor.getColumnIndex("FileType")).equals("M")) {
                    cursor.close();
                    return;
                }
            } catch (Exception e) {
                MAccessories.myLogError(group, "1.GetLastUploadedMFileAndAnaliseIt Exception = " + e.getLocalizedMessage());
            }
            try {
                OriginalFileSize = cursor.getInt(cursor.getColumnIndex("OriginalFileSize"));
            } catch (Exception e) {
                MAccessories.myLogError(group, "2.GetLastUploadedMFileAndAnaliseIt Exception = " + e.getLocalizedMessage());
            }
            try {
                file = CCompressData.DecompessData(cursor.getBlob(cursor.getColumnIndex("file")), OriginalFileSize);
            } catch (Exception e) {
                MAccessories.myLogError(group, "3.GetLastUploadedMFileAndAnaliseIt Exception = " + e.getLocalizedMessage());
            }
        }
        cursor.close();
        // When no row matched, file is still null when it is passed here.
        MSettings.DiffenerentVehiclewasused = new MCreateDriverEventList(file, NumberPlate).WasDrivenDifferentVehicle;
        System.gc();
    }

    private void GetLastNumberplate() {
        // Reset first so that when no M row exists the result is an empty string. Otherwise it
        // takes the newest M row by id.
        MSettings.LastNumberplate = "";
        String SQL = "SELECT NumberPlate FROM 'dddfile_info' where FileType='M' order by id desc limit 1";
        myLog("GetLastNumberplate sql = " + SQL);
        Cursor cursor = db.rawQuery(SQL, null);
        if (cursor.moveToFirst()) {
            try {
                MSettings.LastNumberplate = cursor.getString(cursor.getColumnIndex("NumberPlate"));
            } catch (Exception e) {
                MAccessories.myLogError(group, "GetLastNumberplate Exception = " + e.getLocalizedMessage());
            }
        }
        cursor.close();
    }

    /**
     * The table is dropped and recreated before the durations are checked, so a call with all
     * three at 0 leaves it empty. A missing extra reads as 0, and 0 means that button is not
     * stored.
     */
    private void SaveCompensationButtonStatement(final Intent intent) {
        Thread cThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SQLQUEUE_add("DROP TABLE IF EXISTS 'Compensation_Buttons_Statement'");
                SQLQUEUE_add("CREATE TABLE IF NOT EXISTS 'Compensation_Buttons_Statement'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'NoButton' TINYINT(1)  NOT NULL DEFAULT (0), 'Duration' BIGINT NOT NULL DEFAULT(0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))");
                int StatementDuration1 = intent.getIntExtra("SaveCompensationButtonStatement_Duration1", 0);
                int StatementDuration2 = intent.getIntExtra("SaveCompensationButtonStatement_Duration2", 0);
                int StatementDuration3 = intent.getIntExtra("SaveCompensationButtonStatement_Duration3", 0);
                if (StatementDuration1 == 0 && StatementDuration2 == 0 && StatementDuration3 == 0)
                    return;
                if (StatementDuration1 != 0) {
                    String Sql = "insert into  'Compensation_Buttons_Statement' ('NoButton','Duration') values (1,@Duration)"
                            .replace("@Duration", String.valueOf(StatementDuration1));
                    myLog("SaveButtonstatement Sql = " + Sql);
                    SQLQUEUE_add(Sql);
                }
                if (StatementDuration2 != 0) {
                    String Sql = "insert into  'Compensation_Buttons_Statement' ('NoButton','Duration') values (2,@Duration)"
                            .replace("@Duration", String.valueOf(StatementDuration2));
                    myLog("SaveButtonstatement Sql = " + Sql);
                    SQLQUEUE_add(Sql);
                }
                if (StatementDuration3 != 0) {
                    String Sql = "insert into  'Compensation_Buttons_Statement' ('NoButton','Duration') values (3,@Duration)"
                            .replace("@Duration", String.valueOf(StatementDuration3));
                    myLog("SaveButtonstatement Sql = " + Sql);
                    SQLQUEUE_add(Sql);
                }
            }
        });

        cThread.start();
    }

    /**
     * Every stored row presses its compensation button. A NoButton outside 1 to 3, including the 0
     * used after a read failure, presses nothing.
     */
    private void GetCompensationButtonStatement() {
        Thread cThread = new Thread(new Runnable() {
            @Override
            public void run() {
                GetLastButtonStatement();
                String SQL = "SELECT NoButton,Duration FROM 'Compensation_Buttons_Statement'";
                int NoButton = 0;
                int Duration = 0;
                Cursor c = db.rawQuery(SQL, null);
                if (c.moveToFirst()) {
                    do {
                        if (ManageDDDDataBase_Is_Destroyed) return;
                        try {
                            NoButton = c.getInt(c.getColumnIndex("NoButton"));
                        } catch (Exception e) {
                            MAccessories.myLogError(group, "NoButton Exception = " + e.getLocalizedMessage());
                            NoButton = 0;
                        }
                        try {
                            Duration = c.getInt(c.getColumnIndex("Duration"));
                        } catch (Exception e) {
                            MAccessories.myLogError(group, "Duration Exception = " + e.getLocalizedMessage());
                        }
                        MCardCompensationHandler.CompensationType compensations = MCardCompensationHandler.CompensationType.Null;
                        switch (NoButton) {
                            case 1:
                                MToolWorker.PressButton_Compensation(MCardCompensationHandler.CompensationType.One);
                                break;
                            case 2:
                                MToolWorker.PressButton_Compensation(MCardCompensationHandler.CompensationType.Two);
                                break;
                            case 3:
                                MToolWorker.PressButton_Compensation(MCardCompensationHandler.CompensationType.Three);
                                break;
                        }
                    } while (c.moveToNext());
                    c.close();
                }
            }
        });
        cThread.start();
    }

    /**
     * The table is cleared by recreating it empty.
     */
    private void DeleteButtonstatement() {
        SQLQUEUE_add("DROP TABLE IF EXISTS 'Button_Statement'");
        SQLQUEUE_add("CREATE TABLE IF NOT EXISTS 'Button_Statement'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Button' CHAR(45) NOT NULL DEFAULT (''), 'Statement' CHAR(45) NOT NULL DEFAULT (''), 'Duration' BIGINT NOT NULL DEFAULT(0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))");
    }

    /**
     * Only the Selected state is stored. Any other state still leaves the table recreated and
     * empty.
     */
    private void SaveButtonstatement(final MCardRestInfoHandler.ButtonType Button, final MCardRestInfoHandler.ButtonStateType Statement, final Long Duration) {
        Thread cThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SQLQUEUE_add("DROP TABLE IF EXISTS 'Button_Statement'");
                SQLQUEUE_add("CREATE TABLE IF NOT EXISTS 'Button_Statement'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL , 'Button' CHAR(45) NOT NULL DEFAULT (''), 'Statement' CHAR(45) NOT NULL DEFAULT (''), 'Duration' BIGINT NOT NULL DEFAULT(0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'Deleted' TINYINT(1) NOT NULL DEFAULT (0))");
                if (!Statement.equals(MCardRestInfoHandler.ButtonStateType.Selected))
                    return;
                // Enum names are placed into quoted literals. Duration is written unquoted as a
                // number.
                String Sql = "Insert into 'Button_Statement' ('Button','Statement', 'Duration') VALUES ('@Button','@Statement', @Duration)"
                        .replace("@Button", Button.name())
                        .replace("@Statement", Statement.name())
                        .replace("@Duration", String.valueOf(Duration));
                myLog("SaveButtonstatement Sql = " + Sql);
                SQLQUEUE_add(Sql);
            }
        });

        cThread.start();
    }
	
    /**
     * Loads the last saved button statement in a background thread
	 */
	private void GetLastButtonStatement() {
		// The query runs on its own thread, and its results reach the page only through the
		// MGlobalPageData statics.
		new Thread(new Runnable() {
	    public void run() {
	    		MCardRestInfoHandler.ButtonType dbButton = MCardRestInfoHandler.ButtonType.Null;
	    		MCardRestInfoHandler.ButtonStateType dbStatement = MCardRestInfoHandler.ButtonStateType.Null;
	    		Long dbDuration = (long) 0;
	    	
	    		// Only the last row's values survive the loop. Each column is parsed on its own,
	    		// so a bad value keeps the default or the previous row's value.
	    		Cursor c = db.rawQuery("SELECT Button, Statement, Duration FROM  'Button_Statement' where deleted=0", null);
	    		if (c.moveToFirst()) {
	    			do  {
	    				if (ManageDDDDataBase_Is_Destroyed) return;
	    				try {
		    			dbButton = MCardRestInfoHandler.ButtonType.valueOf(c.getString(c.getColumnIndex("Button")));
	    				}
	    				catch (Exception ex)
		    	    	{ MAccessories.myLogError(group,"1.GetLastButtonStatement Exception = " + ex.getLocalizedMessage());
		    	    	}
	    				try {
	    					dbStatement = MCardRestInfoHandler.ButtonStateType.valueOf(c.getString(c.getColumnIndex("Statement")));
	    				}
	    				catch (Exception ex)
		    	    	{ MAccessories.myLogError(group,"2.GetLastButtonStatement Exception = " + ex.getLocalizedMessage());
		    	    	}
	    				try {
	    					dbDuration = c.getLong(c.getColumnIndex("Duration"));
	    				}
	    				catch (Exception ex)
		    	    	{ MAccessories.myLogError(group,"3.GetLastButtonStatement Exception = " + ex.getLocalizedMessage());
		    	    	}
	    			} while (c.moveToNext());
	    		}
	    		// This is assigned even when no row was read, which sets the selected button to
	    		// Null.
	    		MGlobalPageData.PageRestPlanning_RestInfoCard_SelectedButton = dbButton;
	    		c.close();
	    		switch (dbButton) {
				case Rest45:
					// Integer division by 3600 drops the remainder. For example, 162000 gives "45"
					// and 161999 gives "44". A zero or missing duration leaves the text unchanged.
					if (dbDuration>0) MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonText_Rest45= String.valueOf(dbDuration/3600);
					break;
				default:
					break;
				}
	    		// The button is reapplied only when the stored state is Selected.
	    		if (dbStatement.equals(MCardRestInfoHandler.ButtonStateType.Selected)) MToolWorker.SelectBreakRestButtons(dbButton,false);
	    }
	  }).start(); 
	}
	
	/* what it does: Gives when the driver card was read last time
	 * return value: last read time, or a default date in the past when none was found
	 */
	public Calendar GetWhenWasDriverCardReadLastTime(String Input_cardid) {
		// A blank id returns null, not the fallback date. A null id throws at trim().
		if (Input_cardid.trim().equals("")) {return null;}
		Calendar resultCalendar = null;
    	// Single quotes are doubled so the id stays one SQL string literal. For example, O'Neil
    	// becomes O''Neil.
    	String Sql = "SELECT CardWasRead  FROM  'dddfile_info' where FileType='C' and cardid='@cardid' order by cardwasread desc limit 1"
    			.replace("@cardid", Input_cardid.replace("'", "''"));
    	try {
    	Cursor c = db.rawQuery(Sql, null);
		if (c.moveToFirst()) {
			do  {
				if (ManageDDDDataBase_Is_Destroyed) {return null;}
	 			try {
					String createdTime = c.getString(c.getColumnIndex("CardWasRead"));
					resultCalendar=MAccessories.StringToUTCCalendar(createdTime);
				}
				catch (Exception ex)
		    	{ MAccessories.myLogError(group,"GetWhenWasDriverCardReadLastTime Exception = " + ex.getLocalizedMessage());
		    	}
			} while (c.moveToNext());
		}
		c.close();
    	} catch (Exception e) {
    		myLogAlways("GetWhenWasDriverCardReadLastTime exception = " + e.getLocalizedMessage());
    	}
		myLog("GetWhenWasDriverCardReadLastTime = " + resultCalendar);
    	// The fallback is counted back from MSettings.tachotime. It is 70 days when Company_name
    	// matches one specific value, and 7 days otherwise.
    	if (resultCalendar==null) {
    		if (CGlobalDatas.Company_name!=null && CGlobalDatas.Company_name.equals("Waberers")) {
    			resultCalendar= MAccessories.DatesAddDay(MSettings.tachotime, -70);    
    		}
    		else {
    			resultCalendar= MAccessories.DatesAddDay(MSettings.tachotime, -7);    
    		}
    	}
    	return resultCalendar;
	}

	/* what it does: Gives when the last full M file of the vehicle was read
	 * return value: read time, or 90 days before the tachograph time when none was found
	 */
	private Calendar GetFullMfileWasReadAndUploadedTime(String Input_Numberplate) {
	    if (Input_Numberplate.trim().equals("")) {return null;}
    	Calendar fullUploadedtime = null;
		// Only rows with treps of at least 23 count. The newest is chosen by id, not by
		// CardWasRead.
		Cursor c = db.rawQuery("SELECT CardWasRead FROM  'dddfile_info' where FileType='M' and NumberPlate='@NumberPlate' and treps>=23 order by id desc limit 1"
	    		.replace("@NumberPlate", Input_Numberplate.replace("'", "''")), null);
	 	
		if (c.moveToFirst()) {
			do  {
				if (ManageDDDDataBase_Is_Destroyed) return null;
				try {
					fullUploadedtime = MAccessories.StringToUTCCalendar(c.getString(c.getColumnIndex("CardWasRead")));
				}
				catch (Exception ex)
		    	{ MAccessories.myLogError(group,"GetFullMfileWasReadAndUploadedTime Exception = " + ex.getLocalizedMessage());
		    	}
			} while (c.moveToNext());
		}
		c.close();
		myLog("GetVehicleHostCountryCode = " + fullUploadedtime);
 		// With no matching M file the time falls back to 90 days before the tachograph time.
 		if (fullUploadedtime==null) {fullUploadedtime= MAccessories.DatesAddDay(MSettings.tachotime, -90);}
		return fullUploadedtime;
	}
 	/* what it does: Gives the vehicle host country code of the last M file
	 * return value: country code, 24 when none was found
	 */
	private int GetVehicleHostCountryCode() {
		// When no M file row exists, 24 is returned. A destroyed manager returns -1 instead.
		int resultCountryCode=24;//Default value
		Cursor c = db.rawQuery("SELECT VehicleHostCountryCode FROM 'dddfile_info' where FileType = 'M' order by id desc limit 1"
	    		 , null);
		if (c.moveToFirst()) {
			do  {
				if (ManageDDDDataBase_Is_Destroyed) return -1;
				try {
					resultCountryCode = c.getInt(c.getColumnIndex("VehicleHostCountryCode"));
				}
				catch (Exception ex)
		    	{ MAccessories.myLogError(group,"GetVehicleHostCountryCode Exception = " + ex.getLocalizedMessage());
		    	}
			} while (c.moveToNext());
		}
		c.close();
		myLog("GetVehicleHostCountryCode = " + resultCountryCode);
		return resultCountryCode;
	}
	/* what it does: Gives the longest rest of the driver in seconds
	 * return value: longest rest, -1 when none was found
	 */
	private int GetLongestRest(String Input_driverid) {
		// -1 is returned for a blank id, an empty result, or when no rest run has ended.
		if (Input_driverid.trim().equals("")) {return -1;}
		int resultLongestResttime=-1;
    	// Sorting by time and then id keeps events with the same timestamp in insertion order,
    	// which the rest-run logic below depends on.
    	String Sql = "SELECT  tachograph_time, driver_activity FROM 'dynamic_events' where driver_id='@driver_id' order by tachograph_time, id "
    			.replace("@driver_id", Input_driverid.replace("'", "''"));
    	
    	MDriverEvent.DriverEventType lastEventtype = MDriverEvent.DriverEventType.Null;
    	Calendar restDateTime=null;
    	
		Cursor c = db.rawQuery(Sql, null);
 	
		if (c.moveToFirst()) {
			do  {
				if (ManageDDDDataBase_Is_Destroyed) {return -1;}
	    		MDriverEvent.DriverEventType currentEventtype = MDriverEvent.DriverEventType.Null;
	    		Calendar resultCalendar=null;
	 
				try {
					String createdTime = c.getString(c.getColumnIndex("tachograph_time"));
					resultCalendar=MAccessories.StringToUTCCalendar(createdTime);
				}
				catch (Exception ex)
		    	{ MAccessories.myLogError(group,"1.GetLongestRest Exception = " + ex.getLocalizedMessage());
		    	}
				
				try {
					String resulteventtype = c.getString(c.getColumnIndex("driver_activity"));
					currentEventtype = MDriverEvent.DriverEventType.valueOf(resulteventtype);
				}
				catch (Exception ex)
		    	{ MAccessories.myLogError(group,"2.GetLongestRest Exception = " + ex.getLocalizedMessage());
		    	}
				
				//don't add aetronline exclusions
				if (
						currentEventtype.equals(MDriverEvent.DriverEventType.CardInsertation) 
						|| currentEventtype.equals(MDriverEvent.DriverEventType.Ferry)
						|| currentEventtype.equals(MDriverEvent.DriverEventType.PreviousDrivingWasInDifferentLorry)
						|| currentEventtype.equals(MDriverEvent.DriverEventType.CardRemoving)
						|| currentEventtype.equals(MDriverEvent.DriverEventType.FerryEnd)
						|| currentEventtype.equals(MDriverEvent.DriverEventType.OutOfScopeBegin)
						|| currentEventtype.equals(MDriverEvent.DriverEventType.OutOfScopeEnd)) 
					{continue;}
 
				// Consecutive Rest rows keep the start of the first one. The skipped event types
				// above never reach the assignment below, so they do not split a rest run.
				if (currentEventtype.equals(MDriverEvent.DriverEventType.Rest)){
					if (!lastEventtype.equals(MDriverEvent.DriverEventType.Rest))
					{
						restDateTime=resultCalendar;
					}
				}
				else {//different from rest
					if (!lastEventtype.equals(MDriverEvent.DriverEventType.Rest)){
						continue;
					}
					// A rest lasts from the first Rest of a run to the next counted non-rest
					// event. For example, Rest at 20:00 then Driving at 07:00 gives 39600 s. A
					// rest still open at the last row is never measured.
					int oneRestTime = MAccessories.DatesSubtructInSec(resultCalendar,restDateTime);
					if (oneRestTime > resultLongestResttime) resultLongestResttime = oneRestTime;
				}
				lastEventtype = currentEventtype;
			} while (c.moveToNext());
		}
		c.close();
		myLog("GetLongestRest = " + MAccessories.SecToTime(resultLongestResttime));
		return resultLongestResttime;
	}
	/* what it does:  Gives the last event of the last C file
	 * return value:
	 */
	private Calendar GetLastCFileLastevent() {
		Calendar LastCFileLasteven = null;
    	Cursor c = db.rawQuery("SELECT LastEvent FROM  'dddfile_info' where filetype='C' order by id desc limit 1", null);
		if (c.moveToFirst()) {
			do  {
				if (ManageDDDDataBase_Is_Destroyed) {return null;}
				try {
					String createdTime = c.getString(c.getColumnIndex("LastEvent"));
					LastCFileLasteven=MAccessories.StringToUTCCalendar(createdTime);
				}
				catch (Exception ex)
		    	{ MAccessories.myLogError(group,"GetLastCFileLastevent Exception = " + ex.getLocalizedMessage());
		    	}
			} while (c.moveToNext());
		}
		c.close();
		myLog("LastCFileLasteven = " + MAccessories.DatetoyyyyMMddHHmmss(LastCFileLasteven));
		return LastCFileLasteven;
	}
	/* what it does:  Gives when was the last Tachograph read time
	 * return value:
	 */
	private Calendar TachographWasReadLastTime() {
    	Calendar CardWasReadLastTime = null;
    	// This covers every file type, newest by CardWasRead.
    	Cursor c = db.rawQuery("SELECT CardWasRead FROM 'dddfile_info' order by CardWasRead desc limit 1", null);
		if (c.moveToFirst()) {
			do  {
				if (ManageDDDDataBase_Is_Destroyed) return null;
				try {
					String createdTime = c.getString(c.getColumnIndex("CardWasRead"));
					CardWasReadLastTime=MAccessories.StringToUTCCalendar(createdTime);
				}
				catch (Exception ex)
		    	{ MAccessories.myLogError(group,"TachographWasReadLastTime Exception = " + ex.getLocalizedMessage());
		    	}
			} while (c.moveToNext());
		}
		c.close();
		myLoge("TachographWasReadLastTime = " + MAccessories.DatetoyyyyMMddHHmmss(CardWasReadLastTime));
		return CardWasReadLastTime;
	}
	/* what it does:  Updates the Changing Statement value of the device firmware
	 */
	private void UpdateChangingStatement(int Newstatement) {
    	String Sql = "Update 'device_firmware' Set ChangingStatement=@ChangingStatement"
    			.replace("@ChangingStatement", String.format("%01d", Newstatement));
    	myLog("UpdateChangingStatement = " + Sql);
    	SQLQUEUE_add(Sql);
	}
	/* what it does:  Tell the file is uploaded to server
	 * 
	 */
	private void UpdateUploadWasSuccessful(String Input_Identification) {
		if (Input_Identification.length()<1) return;
		// An identification starting with M also refreshes the full M file time before the C files
		// are marked.
		String edittype = Input_Identification.substring(0,1);
		if (edittype.charAt(0)=='M') GetFullMfileWasReadAndUploadedTimeIntent();
    	myLog("UpdateUploadWasSuccessful = " + Input_Identification);
    	
    	String Sql = null;
    	int IdentificationInt = 0;
    	boolean IdentificationIsNumber = false;
		try {
			IdentificationInt = Integer.parseInt(Input_Identification);
			IdentificationIsNumber = true;
		} catch (NumberFormatException nfe) {
		}
		
		// a numeric identification limits the update to the files up to that id
		if (IdentificationIsNumber) {
			Sql = "update 'dddfile_info' Set UploadWasSuccessful=1, UploadedTime='@UploadedTime' where FileName like 'C%' and UploadWasSuccessful=0 and ShouldUpload=1 "
					.concat(" and id<=@Identifictation")
	    			.replace("@UploadedTime", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.tachotime));
	    	Sql = Sql.replace("@Identifictation", String.valueOf(IdentificationInt));
		}
		else {
			// A non-numeric identification, including one starting with M, marks every pending C
			// file whatever its id.
			Sql = "update 'dddfile_info' Set UploadWasSuccessful=1, UploadedTime='@UploadedTime' where FileName like 'C%' and UploadWasSuccessful=0 and ShouldUpload=1 "
					.replace("@UploadedTime", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.tachotime));
		}
    	Sql = Sql.concat(";");
    	SQLQUEUE_add(Sql);
	}
	
	/* what it does:  Gives the date when the given DDD file was read
	 * return value: read date, or a default date in the past when none was found
	 */
	public Calendar GetDDD_file_date_cardwasread(int file_id) {
		Calendar resultCalendar = null;
		// Negative ids return null. Zero is still queried.
		if (file_id<0) {return null;}
    	// date() drops the time part, so the result is the start of that day.
    	String Sql = "select date(cardwasread) as cardwasread  from dddfile_info where id=@id"
    			.replace("@id", String.valueOf(file_id));
    	try {
    	Cursor c = db.rawQuery(Sql, null);
		if (c.moveToFirst()) {
			do  {
				if (ManageDDDDataBase_Is_Destroyed) {return null;}
	 			try {
					String createdTime = c.getString(c.getColumnIndex("cardwasread"));
					resultCalendar=MAccessories.StringToUTCCalendar(createdTime);
				}
				catch (Exception ex)
		    	{ MAccessories.myLogError(group,"GetWhenWasDriverCardReadLastTime Exception = " + ex.getLocalizedMessage());
		    	}
			} while (c.moveToNext());
		}
		c.close();
    	} catch (Exception e) {
    		myLogAlways("GetWhenWasDriverCardReadLastTime exception = " + e.getLocalizedMessage());
    	}
		myLog("GetWhenWasDriverCardReadLastTime = " + resultCalendar);
    	// The 70 day fallback needs both the company name match and the test flag. Every other
    	// case, including a null name, falls back 7 days.
    	if (resultCalendar==null) {
    		if (CGlobalDatas.Company_name!=null){
    			if (CGlobalDatas.Company_name.equals("Waberers")  && CGlobalDatas.Waberers_test) {
    				resultCalendar= MAccessories.DatesAddDay(MSettings.tachotime, -70);    
    			}
    			else {
    				resultCalendar= MAccessories.DatesAddDay(MSettings.tachotime, -7);    
    			}
    		}
    		else {
    			resultCalendar= MAccessories.DatesAddDay(MSettings.tachotime, -7);    
    		}
    	}
    	return resultCalendar;
	}
  	
	/* what it does:  Tell the file is uploaded to server
	 * 
	 */
	public void UpdateUploadWasSuccessful(int dddfileID) {
		// Only positive ids are marked. The upload time is the current UTC time and any earlier
		// error text is cleared.
		if (dddfileID<=0) return;
    	myLog("UpdateUploadWasSuccessful = " + dddfileID);
    	String Sql = "update 'dddfile_info' Set UploadWasSuccessful=1, UploadedTime='@UploadedTime', UploadError='' where id=@Identifictation"
    			.replace("@UploadedTime", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MAccessories.calendarnowUTC()))
    			.replace("@Identifictation", Integer.toString(dddfileID));
    	
    	Sql = Sql.concat(";");
    	myLog("UpdateUploadWasSuccessful Sql = " + Sql);
    	SQLQUEUE_add(Sql);
	}
	
	/* what it does:  Tell the file is uploaded to server
	 * 
	 */
	public void UpdateUploadWasSuccessful(Calendar when_card_rea, int dddfileID) {
		if (when_card_rea==null) return;
    	myLog("UpdateUploadWasSuccessful = " + CAccessories.DatetoyyyyMMdd(when_card_rea));
    	// AND binds tighter than OR, so this marks rows from that day that are C files and not yet
    	// uploaded, plus the row with this id whatever its type or state.
    	String Sql = "UPDATE 'dddfile_info' Set UploadWasSuccessful=1, UploadedTime='@UploadedTime', UploadError='' where date(created_at)=date('@created_at') and Filetype='C' and UploadWasSuccessful=0 or id=@id;"
    			.replace("@UploadedTime", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MAccessories.calendarnowUTC()))
    			.replace("@created_at", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(when_card_rea))
    			.replace("@id", String.valueOf(dddfileID))
    			;
    	myLog("UpdateUploadWasSuccessful Sql = " + Sql);
    	SQLQUEUE_add(Sql);
	}
	
	/* what it does:  Records a failed upload attempt of the file
	 * 
	 */
	private void UpdateUploadWasUnSuccessful(String Input_Identification, String uploaderror) {
		if (Input_Identification.length()<0) return;
    	myLog("UpdateUploadWasUnSuccessful = " + Input_Identification);
    	// Each failed attempt adds one to NoUploadAttemp and overwrites the stored error. Quotes
    	// in both texts are doubled.
    	String Sql = "update 'dddfile_info' Set NoUploadAttemp=NoUploadAttemp+1,UploadError='@UploadError', UploadedTime='@UploadedTime' where FileName='@Identifictation'"
    			.replace("@UploadedTime", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.tachotime))
    			.replace("@Identifictation", Input_Identification.replace("'", "''"))
    			.replace("@UploadError", uploaderror.replace("'", "''"));
    	SQLQUEUE_add(Sql);
	}
	/* what it does:  Records an upload error of the file
	 * 
	 */
	
	public void SetUploadError(int Dddfile_id, String message) {
		myLog("SetUploadError id = " + Dddfile_id + " Error = " + message);
		// datetime('now') is SQLite's current UTC time. The message is quoted before being placed
		// into the statement.
		String Sql = "Update dddfile_info set NoUploadAttemp=NoUploadAttemp+1, UploadedTime=datetime('now'), UploadError='XxXx' where id=@id";
		Sql = Sql.replace("XxXx", message.replace("'", "''")).replace("@id", String.valueOf(Dddfile_id));
		SQLQUEUE_add(Sql);
	}
	/* what it does:  Marks the file as deleted and records the upload error
	 * 
	 */
	
	public void SetUploadFalshData(int Dddfile_id, String message) {
		myLog("SetUploadError id = " + Dddfile_id + " Error = " + message);
		// Same as SetUploadError, but it also sets deleted=1 on the matched rows.
		String Sql = "Update dddfile_info set deleted=1, NoUploadAttemp=NoUploadAttemp+1, UploadedTime=datetime('now'), UploadError='XxXx' where dddfileId=@id";
		Sql = Sql.replace("XxXx", message.replace("'", "''")).replace("@id", String.valueOf(Dddfile_id));
		SQLQUEUE_add(Sql);
	}
	/* what it does:  Saves the offset time into the config table
	 * 
	 */
	public void SAVE_Offset_time(int offset_time) {
		try {
			String Sql;
		    // Both statements go through the same queue in this order, so config is left with a
		    // single Offsettime row.
		    Sql = "Delete from 'config' where Name='@Name'"
		    		.replace("@Name", "Offsettime");
		    SQLQUEUE_add(Sql);
	    	Sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
	    			.replace("@Name", "Offsettime")
	    			.replace("@Content", String.valueOf(offset_time));
	    	SQLQUEUE_add(Sql);
		    
		} catch (Exception ex)
    	{ MAccessories.myLogError(group,"SAVE_Offset_time Exception = " + ex.getLocalizedMessage());
    	}
 
	}
	
	/**
	 * Waits in 50 ms steps until IsDBBusy is false, then holds it while reading. It returns null
	 * rather than an empty list when there are no rows or the read fails.
	 */
	public ArrayList<OdometerStr> getOdeometers() {
		if (db==null) return null;
	    while (IsDBBusy) {
	    	try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
	    }
	    IsDBBusy = true;
	    try {
		    String sql = "select * from  `Odometers`  order by eventtime";
		    Cursor c = null;
		    c = db.rawQuery(sql, null);
		    if (c==null) return null;
		    ArrayList<OdometerStr> result=null;
		    if (c.moveToFirst()) {
		    	result=null;
		      do {
		    	  OdometerStr odometerstr_tmp = new OdometerStr();
		    	  try {
		        	  // Columns are read by position 1 to 4, so this depends on the Odometers
		        	  // column order. A field that fails to parse keeps its default.
		        	  odometerstr_tmp.event_code=c.getString(1);
		    	  } catch (Exception ex) {}
		    	  
		    	  try {
		        	  odometerstr_tmp.Numberplate=c.getString(2);
		    	  } catch (Exception ex) {}
		    	  
		    	  try {
		        	  odometerstr_tmp.eventtime=CAccessories.StringToUTCCalendar(c.getString(3));
		    	  } catch (Exception ex) {}
		    	  
		    	  try {
		    		  odometerstr_tmp.km=c.getLong(4);
		    	  } catch (Exception ex) {}
		    	  
		        if (result==null) {
		        	result = new ArrayList<OdometerStr>();
		        }
		        result.add(odometerstr_tmp);
		      } while (c.moveToNext());
		    }
		    c.close();
		    IsDBBusy = false;
		    myLog("getOdeometers ready size = " + result.size());
		    return result;
	    } catch (Exception e) {
	    	myLogAlways("getOdeometers exception = " + e.getMessage());
	    	IsDBBusy = false;
	    	return null;
	    }
	}
	
	/* what it does:  Saves an odometer reading
	 * 
	 */
	public void SAVE_Odometer(OdometerStr odometer) {
		String Sql;
		try {
			if (odometer.event_code!=null) {
				// REPLACE INTO deletes any row that conflicts on a unique key before inserting. A
				// null event_code is stored as an empty string.
				Sql="replace into `Odometers` (event_code,Numberplate,eventtime,km) values ('@event_code','@Numberplate','@eventtime',@km)"
	    			.replace("@event_code", odometer.event_code.replace("'", "''"));
				myLog("event_code = " + odometer.event_code);
			}
	    	else {
			    Sql = "replace into `Odometers` (event_code,Numberplate,eventtime,km) values ('@event_code','@Numberplate','@eventtime',@km)"
			        	.replace("@event_code", "");
	    	}
		    // A null Numberplate or eventtime throws here. The exception is logged and nothing is
		    // queued.
		    Sql = Sql.replace("@Numberplate", odometer.Numberplate.replace("'", "''"))
			    		   .replace("@eventtime", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(odometer.eventtime))
			    		   .replace("@km", String.valueOf(odometer.km));
			SQLQUEUE_add(Sql);
			myLog("SAVE_Odometer km = " + odometer.km);
		       
		    
		} catch (Exception ex)
    	{ MAccessories.myLogError(group,"SAVE_Odometer Exception = " + ex.getLocalizedMessage());
    	}
	}
	
	/**
	 * Returns -1 without a database and 0 after an exception.
	 */
	public double Average_speed_in_lastblock() {
		if (db==null) return -1;
	    while (IsDBBusy) {
	    	try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
	    }
	    IsDBBusy = true;
	    try {
		    // The subquery groups rows by km and keeps groups with more than one row, taking the
		    // latest eventtime among them. The average then covers every row from that time on.
		    // For example, a km span of 1000 over 100 s gives 1000/100*3.6 = 36. When all these
		    // rows share one eventtime the divisor is 0 and SQLite yields NULL.
		    String sql = "select (max(km)-min(km))/( strftime('%s',max(eventtime)) - strftime('%s', min(eventtime)) )*3.6 as average_speed from `Odometers` where eventtime>=(select eventtime from (select max(eventtime) as eventtime,count(*) as counted from `Odometers` group by km) result where counted>1 order by eventtime desc  limit 1)";
		    Cursor c = null;
		    c = db.rawQuery(sql, null);
		    if (c==null) return -1;
		    double result=-1;
		    if (c.moveToFirst()) {
		      do {
		          FilesStatementStr statementstr_tmp = new FilesStatementStr();
		        	  try {
		        		  result=c.getDouble(0);//get the value only
		        	  } catch (Exception ex) {}
		      } while (c.moveToNext());
		    }
		    c.close();
		    IsDBBusy = false;
		    return result;
	    } catch (Exception e) {
	    	myLogAlways("Average_speed_in_lastblock exception = " + e.getMessage());
	    	IsDBBusy = false;
	    	return 0;
	    }
	}
	
	public void Delete_posting_confirmation() {
		// The in-memory posting data is cleared at once. The config rows go only when the queued
		// delete runs.
		CGlobalDatas.posting_confirmation=null;
		CGlobalDatas.driver_token=null;
		String Sql = "Delete from 'config' where Name in ('Posting_licence_number','Posting_birthday','Posting_Numberplate','Posting_company_id','Posting_company_name','Posting_driver_card_id'"
    	.concat(",'Posting_driver_first_name','Posting_driver_last_name','Posting_native_language_code','Posting_token')");
		SQLQUEUE_add(Sql);
	}

    public void SAVE_Posting_Confirmation(Posting_ConfirmationStr  posting_confirmationStr)
    {
        try {

            String sql;

            // Deleting before inserting keeps one row per Name. The delete must be queued first,
            // or it would remove the new row. Doubling single quotes escapes them in the literal,
            // so ab'c becomes ab''c.
            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Posting_licence_number");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name", "Posting_licence_number").
                    replace("@Content", String.valueOf(posting_confirmationStr.licence_number).replace("'", "''"));
            SQLQUEUE_add(sql);

            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Posting_birthday");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name", "Posting_birthday").
                    replace("@Content", String.valueOf(posting_confirmationStr.birthday).replace("'", "''"));
            SQLQUEUE_add(sql);

            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Posting_Numberplate");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name", "Posting_Numberplate").
                    replace("@Content", String.valueOf(posting_confirmationStr.Numberplate).replace("'", "''"));
            SQLQUEUE_add(sql);
        }
        catch (Exception e)
        {
            MAccessories.myLogError(this.group, "SAVE_Posting_Confirmation Exception = " + e.getLocalizedMessage());
        }


    }

    public  void SAVE_Driver_Token(Driver_TokenStr driver_token)
    {
        try {
            String sql;

            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Posting_company_id");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name",  "Posting_company_id" ).
                    replace("@Content", String.valueOf(driver_token.company_id).replace("'", "''") );
            SQLQUEUE_add(sql);

            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Posting_company_name");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name",  "Posting_company_name" ).
                    replace("@Content", driver_token.company_name.replace("'", "''") );
            SQLQUEUE_add(sql);

            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Posting_driver_card_id");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name",  "Posting_driver_card_id" ).
                    replace("@Content", driver_token.driver_card_id.replace("'", "''") );
            SQLQUEUE_add(sql);

            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Posting_driver_first_name");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name",  "Posting_driver_first_name" ).
                    replace("@Content", driver_token.driver_first_name.replace("'", "''") );
            SQLQUEUE_add(sql);

            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Posting_driver_last_name");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name",  "Posting_driver_last_name" ).
                    replace("@Content", driver_token.driver_last_name.replace("'", "''") );
            SQLQUEUE_add(sql);
            
            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Posting_native_language_code");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name",  "Posting_native_language_code" ).
                    replace("@Content", driver_token.native_language_code.replace("'", "''") );
            SQLQUEUE_add(sql);
            
            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Posting_token");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name",  "Posting_token" ).
                    replace("@Content", driver_token.token.replace("'", "''") );
            SQLQUEUE_add(sql);
            
            // The global token is replaced only after all seven pairs have been queued; any
            // exception skips this.
            CGlobalDatas.driver_token = driver_token;




        }
        catch (Exception e)
        {
            MAccessories.myLogError(this.group, "SAVE_Offset_time Exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns null when db is null, when no rows are found, or on an exception; otherwise the list
     * is never empty. Rows are newest first by cardwasread.
     */
    public  ArrayList<FilesStatementStr>  GetStatement()
    {
        if (db == null) return null;


        // IsDBBusy is shared by all instances. Callers poll it every 50 ms until it clears.
        while( IsDBBusy )
        {
            try { Thread.sleep(50);} catch (InterruptedException E){}
        }

        // This is cleared after the cursor closes, or in the catch.
        IsDBBusy = true;
        ArrayList<FilesStatementStr> result = null;
        try
        {


            result = new  ArrayList<FilesStatementStr>();
            Cursor c;
            String Sql = "SELECT  DriverFirstName, DriverSureName, CardWasRead, UploadedTime, UploadWasSuccessful, UploadError, NoUploadAttemp, " +
                    "Generation, id FROM dddfile_info order by cardwasread desc";
            c = db.rawQuery(Sql, null);
            if (c == null) return null;
            if (c.moveToFirst())
            {
                do
                {

                    FilesStatementStr filesStatementStr =  new FilesStatementStr();

                    // Each column is read in its own try, so a bad value leaves only that field at
                    // its default and the row is still added.
                    try
                    {
                        filesStatementStr.DriverFirstName = c.getString(0);
                    }
                    catch (Exception Ex) {}
                    try
                    {
                        filesStatementStr.DriverSureName = c.getString(1);
                    }
                    catch (Exception Ex) {}
                    try
                    {
                        filesStatementStr.CardWasRead =
                                 MAccessories.UTCToLocal(
                                        CAccessories.StringToUTCCalendar(c.getString(2)));
                    }
                    catch (Exception Ex) {}
                    try
                    {
                        filesStatementStr.UploadedTime =
                                 MAccessories.UTCToLocal(
                                        CAccessories.StringToUTCCalendar(c.getString(3)));
                    }
                    catch (Exception Ex) {}
                    try
                    {
                        // Only 1 counts as success; any other integer is false.
                        filesStatementStr.UploadWasSuccessful = c.getInt(4) == 1;
                    }
                    catch (Exception Ex) {}
                     // Indexes follow the SELECT list. Column 5 (UploadError) is read separately
                     // below.
                     try
                         {
                             filesStatementStr.NoUploadAttemp = c.getInt(6);
                    }
                    catch (Exception Ex) {}
                    try
                    {
                        filesStatementStr.Generation = c.getInt(7);
                    }
                    catch (Exception Ex) {}
                    try
                    {
                        String fault = c.getString(5);

                        // A value holding a semicolon is kept raw in Fault. A single value is
                        // tried as a CJsonErrors name and falls back to Fault when that fails.
                        String[] arr = fault.split(";");
                        if (arr.length > 1)
                        {
                            filesStatementStr.Fault = fault;
                        }
                        else
                        {
                            
                            try
                            {
                                filesStatementStr.jsonErrors = CJsonErrors.valueOf(fault);

                            }
                            catch (Exception Ex) {
                                filesStatementStr.Fault = fault;
                            }


                        }
                        // When jsonErrors stays null, name() throws. The catch swallows it, and
                        // only this log line is lost.
                        myLog("filesStatement.jsonErrors = " + filesStatementStr.jsonErrors.name());
                    }
                    catch (Exception Ex) {}
                    try
                    {
                        filesStatementStr.datainfo_id = c.getInt(8);
                    }
                    catch (Exception Ex) {}


                    result.add(filesStatementStr);


                } while (c.moveToNext());

            }


            c.close();
            IsDBBusy = false;

            if (result.size() == 0)  return null;
            return  result;
        }
        catch (Exception e)
        {
            CAccessories.myLogError("GetReadFilesStatement", ".GetStatement() Exception=" + e.getLocalizedMessage() );
            IsDBBusy = false;
            return null;

        }
    }



    public void SAVE_BluetoothModuleSoftwareVersionNumber(String BluetoothModuleSoftwareVersionNumber)
    {
        try
        {

            // The write is skipped when the value equals the one cached in MSettings. A null cache
            // always writes.
            if (MSettings.BluetoothModuleSoftwareVersionNumber != null && MSettings.BluetoothModuleSoftwareVersionNumber.equals(BluetoothModuleSoftwareVersionNumber)) return;
            String sql;


            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "BluetoothModuleSoftwareVersionNumber");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name",  "BluetoothModuleSoftwareVersionNumber" ).
                    replace("@Content", String.valueOf(BluetoothModuleSoftwareVersionNumber).replace("'", "''") );
            SQLQUEUE_add(sql);

        }
        catch (Exception e)
        {
            MAccessories.myLogError(this.group, "SAVE_BluetoothModuleSoftwareVersionNumber Exception = " + e.getLocalizedMessage());
        }

    }

    public void SAVE_Actual_device_type(String Actual_device_type)
    {


        try
        {

            // Compared against MSettings.FirmwareType, not a field of the same name.
            if (MSettings.FirmwareType != null && MSettings.FirmwareType.equals(Actual_device_type)) return;

            String sql;
            sql = "Delete from 'config' where Name='@Name'";
            sql = sql.replace("@Name", "Actual_device_type");
            SQLQUEUE_add(sql);
            sql = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)";
            sql = sql.replace("@Name",  "Actual_device_type" ).
                    replace("@Content", String.valueOf(Actual_device_type).replace("'", "''") );
            SQLQUEUE_add(sql);

        }
        catch (Exception e)
        {
            MAccessories.myLogError(this.group, "SAVE_Actual_device_type Exception = " + e.getLocalizedMessage());
        }

    }



    // True when the longest rest reaches 7 hours; also flags lorry change and ferry events after the card reading time
    private Boolean AnalyseDynamicevents( Boolean IsRestException[] , Boolean IsFerryException[])
    {

        // The one-element array carries Get_Json_response's time back out.
        Calendar[] lasttimes = new Calendar[1];
        this.Get_Json_response(lasttimes, false);
        Calendar lasttime = lasttimes[0];
        Boolean res = false ;

        this.myLoge("AnalyseDynamicevents lastTime = " + MAccessories.DatetoyyyyMMddHHmmss(lasttime));
        ArrayList<MDynamicEventStr> Dynamicevents;
        Dynamicevents = getDynamicEvents(lasttime, MSettings.DriverId);
        this.myLoge("getDynamicEvents");
        if (Dynamicevents == null) return res;
        this.myLoge("Dynamicevents size = " + Dynamicevents.size());

        // At least two events are needed, since every duration is measured against the following
        // event.
        if (Dynamicevents.size() < 2) return res;

        MDriverEvent.DriverEventType previous_driver_activity = null;
        int maxrest = 0;
        int kinstantrest = 0;
        // The last event is never measured on its own, because each duration runs to the next
        // event's time.
        for (int a = 0; a < Dynamicevents.size() - 1; a++)
        {
            MDynamicEventStr de = Dynamicevents.get(a);

            MDynamicEventStr de_next = Dynamicevents.get(a + 1);
            int ss;
            // Rest time is the gap to the next event, added to the current run.
            if (de.driver_activity.equals(MDriverEvent.DriverEventType.Rest))
            {
                ss = MAccessories.DatesSubtructInSec( de_next.tachograph_time, de.tachograph_time);
                kinstantrest = kinstantrest + ss;
            }
            else
            {
                // A CardInsertation right after a Rest still counts toward the same rest run; any
                // other activity closes the run. For example, Rest 22:00, CardInsertation 03:00,
                // Rest 03:05, Driving 06:00 gives 5 h + 5 min + 2 h 55 min = 8 h, so the result is
                // true.
                if (de.driver_activity.equals(MDriverEvent.DriverEventType.CardInsertation) &&
                        previous_driver_activity != null && previous_driver_activity.equals(MDriverEvent.DriverEventType.Rest))
                {
                    ss = MAccessories.DatesSubtructInSec( de_next.tachograph_time, de.tachograph_time );
                    kinstantrest = kinstantrest + ss;

                }
                else
                {
                    if (maxrest < kinstantrest) {
                        maxrest = kinstantrest;
                    }

                    kinstantrest = 0;


                }

            }

            // The time checked is always that of the current event, even when the match is on the
            // next event's activity. These flags are only ever set to true here, so the caller
            // must reset them first.
            if ((de.tachograph_time.after( MSettings.CFile_ReadingTime  )
                    && de.driver_activity.equals(MDriverEvent.DriverEventType.PreviousDrivingWasInDifferentLorry))  ||
                    (de.tachograph_time.after( MSettings.CFile_ReadingTime  )
                            && de_next.driver_activity.equals(MDriverEvent.DriverEventType.PreviousDrivingWasInDifferentLorry)))
            {
                IsRestException[0] = true;
            }

            if ((de.tachograph_time.after( MSettings.CFile_ReadingTime  )
                    && de.driver_activity.equals(MDriverEvent.DriverEventType.Ferry)) ||
                    (de.tachograph_time.after( MSettings.CFile_ReadingTime  )
                            && de_next.driver_activity.equals(MDriverEvent.DriverEventType.Ferry)))
            {
                IsFerryException[0] = true;
            }

            previous_driver_activity = de.driver_activity;
        }

        // Closes the run still open after the loop, so a rest lasting to the last event is
        // counted.
        if (maxrest < kinstantrest) {
            maxrest = kinstantrest;
        }

        this.myLoge("maxrest =" + String.valueOf(maxrest / 3600));
        // The rest threshold is 7 * 3600 = 25200 seconds.
        if (maxrest >= (7 * 3600)) res = true;
        return res;

    }

    /**
     * A null driver_id throws at trim(). A blank one returns null.
     */
    private ArrayList<MDynamicEventStr> getDynamicEvents(Calendar lasttime, String driver_id)
    {

        if (driver_id.trim().equals("")) return null;

        ArrayList<MDynamicEventStr> result = new  ArrayList<MDynamicEventStr>();
        // Reads all 'M' events plus 'T' events after the newest 'M' event. Rows timed exactly
        // 23:59:59 are excluded from both parts.
        String sql = "select * from (SELECT * FROM 'dynamic_events' where source='M' and " +
                "driver_id='@driver_id' and time(tachograph_time)!='23:59:59' union SELECT * " +
                "FROM 'dynamic_events' where source='T' and driver_id='@driver_id' and " +
                " time(tachograph_time)!='23:59:59' and tachograph_time> (select tachograph_time from " +
                " 'dynamic_events' where source='M' and driver_id='@driver_id' order by " +
                " tachograph_time desc, id desc limit 1) ) result order by tachograph_time, id";

        sql = sql.replace("@driver_id", driver_id.replace("'", "''"));

        this.myLoge("Sql = " + sql);

        result = SqlGetDynamicEvents(sql);



        // With no rows, this falls back to 'T' events after lasttime only.
        if (result.size() == 0)  {
            sql = "SELECT * FROM 'dynamic_events' where source='T' and " +
                    "driver_id='@driver_id' and  time(tachograph_time)!='23:59:59' and " +
                    "tachograph_time>'@lasttime' order by tachograph_time, id";
            sql = sql.replace("@driver_id", driver_id.replace("'", "''")).
                    replace("@lasttime", MAccessories.DatetoyyyyMMddHHmmsstoDatabase( lasttime));
            this.myLoge("Sql = " + sql);
            result = SqlGetDynamicEvents(sql);
        }

        ArrayList<MDynamicEventStr> result1 = new  ArrayList<MDynamicEventStr>();;
        if ((result !=  null) && (result.size() > 0)) {
            if (result.size() > 1) {
                MDynamicEventStr de = null;
                MDynamicEventStr de2 = null;

                // Keep an event only when the next one starts later; the last event is always kept
                for (int a = 0; a < result.size() - 1; a++) {
                    de = result.get(a);

                    de2 = result.get(a + 1);
                    // Only events strictly earlier than their successor are kept. Among several
                    // rows with the same tachograph_time, only the last in id order survives.
                    int s = MAccessories.DatesSubtructInSec(de2.tachograph_time, de.tachograph_time);
                    if (s > 0) {
                        result1.add(de);
                    }
                }
                result1.add(de2);
            } else result1.add(result.get(0));
        }

        // An empty result is returned as null, never as an empty list.
        if (result1.size() == 0) return null;
        return  result1;



    }


    /**
     * Reads undeleted 'T' events for the DriverId stored in config, newer than the Json_response
     * date. Returns null when none are found.
     */
    public  ArrayList<DriverEvent> GetDynamicEvents()
    {

        ArrayList<DriverEvent> result = null;
        Cursor c;
        String Sql = "SELECT staff,tachograph_time,driver_activity FROM 'dynamic_events' where deleted=0 and source='T' and driver_id=(select content from config where Name='DriverId'  limit 1) and tachograph_time>(select date from Json_response desc limit 1) order by tachograph_time, id";
        c = db.rawQuery(Sql, null);

        result = new ArrayList<DriverEvent>();
        if (c.moveToFirst()) {
            do {
                DriverEvent driverEvent = new DriverEvent(0);
                try {
                    int staff = c.getInt(c.getColumnIndex("staff"));
                    // Staff values other than 0 or 1 leave staff unset.
                    switch (staff) {
                        case 0:
                            driverEvent.staff = DriverEvent.StaffType.Single;
                            break;
                        case 1:
                            driverEvent.staff = DriverEvent.StaffType.Crew;
                            break;
                    }
                } catch (Exception Ex) {
                    MAccessories.myLogError(this.group, "1. SqlGetDynamicEvents Exception = " + Ex.getLocalizedMessage());
                }

                try {
                    driverEvent.time = MAccessories.StringToUTCCalendar( c.getString(c.getColumnIndex("tachograph_time")));
                } catch (Exception Ex) {
                    MAccessories.myLogError(this.group, "9. SqlGetDynamicEvents Exception = " + Ex.getLocalizedMessage());
                }

                try {
                    driverEvent.type = DriverEvent.DriverEventType.valueOf(c.getString(c.getColumnIndex("driver_activity")));
                } catch (Exception Ex) {
                    MAccessories.myLogError(this.group, "10. SqlGetDynamicEvents Exception = " + Ex.getLocalizedMessage());
                }

                // Every event read here is marked as Inserted.
                driverEvent.card_statement = DriverEvent.CardStatementType.Inserted;
                result.add(driverEvent);
            }
            while (c.moveToNext()) ;
        }
        c.close();


        if (result.size() == 0)  return null;
        return  result;
    }



    private void GetDynamicEvents(Calendar lasttime, String driver_id)
    {

        // With no lasttime, this defaults to one hour before the current UTC time. The clone keeps
        // CalendarNowUTC's value untouched.
        if (lasttime == null) {
            lasttime = (Calendar) CAccessories.CalendarNowUTC().clone();
            lasttime.add(Calendar.HOUR,  -1);
        }
        this.myLoge("GetDynamicEvents lasttime = " + MAccessories.DatetoyyyyMMddHHmmss(lasttime) + " DriverId = " +  driver_id);

        // A null or blank driver returns before the global list is touched.
        if ((driver_id == null) || (driver_id.trim().equals(""))) return;

        // Runs before the select, which reads only rows with deleted = 0.
        SetDeletedSolicitousDynamicEvents();
        ArrayList<MDynamicEventStr> result = new  ArrayList<MDynamicEventStr>();
        String sql;
       // Reads all manual ('M') events plus tachograph ('T') events after the latest manual event
       // before now. Without such an event, the floor is 00:00:00 of the previous day. Placeinfo
       // and GNNS rows are always excluded.
       sql = "SELECT * FROM ( " +
                "SELECT * FROM 'dynamic_events' WHERE deleted = 0 AND source = 'M' AND " +
                "driver_id = '@driver_id' " +
                "UNION " +
                "SELECT * FROM 'dynamic_events' WHERE deleted = 0 AND source = 'T' AND " +
                "driver_id = '@driver_id' AND " +
                "tachograph_time > COALESCE( " +
                "( SELECT tachograph_time FROM 'dynamic_events' WHERE deleted = 0 AND " +
                "source = 'M' AND " +
                "driver_id = '@driver_id' AND tachograph_time<datetime('now') ORDER BY tachograph_time DESC, id DESC LIMIT 1 ), " +
                "datetime(date('now', '-1 day'), '00:00:00') " +
                ") " +
                ") result " +
                "WHERE driver_activity NOT IN ('Placeinfo', 'GNNS') " +
                "ORDER BY tachograph_time, id;";
        sql = sql.replace("@driver_id", driver_id.replace("'", "''"));
        myLog("Sql = " + sql);

        result = SqlGetDynamicEvents(sql);



        if (result.size() == 0) {

            sql = "SELECT * FROM 'dynamic_events' where deleted=0 and source='T' and driver_id='@driver_id' and tachograph_time>'@lasttime' order by tachograph_time, id";
            sql = sql.replace("@driver_id", driver_id.replace("'", "''")).replace("@lasttime", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(lasttime));
            this.myLog("Sql = " + sql);

            result = SqlGetDynamicEvents(sql);
        }

        ArrayList<MDynamicEventStr> result1;
        result1 = MThrowOutCardremoving.ThrowOutRemoveCard(result);
        // When ThrowOutRemoveCard yields null or nothing, the global list keeps its previous
        // contents.
        if ((result1 !=  null) && (result1.size() > 0)) {

            MConcurrentArrayList<MDynamicEventStr> arr = new MConcurrentArrayList<MDynamicEventStr>();
            for(int a=0; a < result1.size(); a++){
                MDynamicEventStr dynamicEvent = result1.get(a);

                // Keeps events at or after lasttime. Because the input is time-ordered, tachotime
                // ends as the last kept event's time.
                if (!dynamicEvent.tachograph_time.before(lasttime))
                {
                    myLog("GetDynamicEvents dynamicEvent", 0, dynamicEvent);
                    MSettings.tachotime = (Calendar) dynamicEvent.tachograph_time.clone();

                    arr.add(dynamicEvent);

                }
            }


            synchronized (MGlobalDriverData.DynamicEventsList) {
                // The whole list is replaced, possibly with an empty one when every event predates
                // lasttime.
                MGlobalDriverData.DynamicEventsList = arr;
            }

        }
        myLog(" MGlobalDriverData.DynamicEventsList = " + MGlobalDriverData.DynamicEventsList.size());
        myLogDynamicEvents("DynamicEventsList = ", MGlobalDriverData.DynamicEventsList);

    }




    /**
     * Removes every row older than the given time for all drivers and sources. It runs directly on
     * db, not through the queue. A null time does nothing.
     */
    private  void DeleteDynamicEvents(Calendar calendar)
    {
        if (calendar == null) return;
        String sql;
        sql = "delete from  'dynamic_events' where tachograph_time<'@tachograph_time'";
        sql = sql.replace("@tachograph_time", MAccessories.DatetoyyyyMMddHHmmsstoDatabase( calendar));
        db.execSQL(sql);





    }

    /**
     * Synchronized so only one thread walks a cursor on db at a time through this method.
     */
    private synchronized ArrayList<MDynamicEventStr> SqlGetDynamicEvents(String sql)
    {
        myLog(" SqlGetDynamicEvents Sql = "+sql);
        Cursor cursor=db.rawQuery(sql,null);
        ArrayList<MDynamicEventStr> dynamicEvents=new ArrayList<MDynamicEventStr>();
        if(cursor.moveToFirst())
        {
            do {
                // Returns null instead of a partial list when destruction is flagged during
                // iteration.
                if(ManageDDDDataBase_Is_Destroyed)return null;

                MDynamicEventStr dynamicEvent=new MDynamicEventStr();
                // Each column is read in its own try, so one bad or missing column leaves that
                // field at its default. The row is still passed on for filtering.
                try {
                    dynamicEvent.Id = cursor.getInt(cursor.getColumnIndex("Id"));
                } catch (Exception e) {
                    MAccessories.myLogError(group,"1. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }
                try {
                    dynamicEvent.driver_id =  cursor.getString(cursor.getColumnIndex("driver_id")).trim();
                } catch (Exception e) {
                    MAccessories.myLogError(group,"2. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }
                try {
                    dynamicEvent.staff = cursor.getInt(cursor.getColumnIndex("staff")) == 1;
                } catch (Exception e) {
                    MAccessories.myLogError(group,"3. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }
                try {
                    dynamicEvent.driver_type = cursor.getInt(cursor.getColumnIndex("driver_type"));
                } catch (Exception e) {
                    MAccessories.myLogError(group,"4. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }
                try
                {
                    dynamicEvent.slot_number = cursor.getInt(cursor.getColumnIndex("slot_number"));
                } catch (Exception e)
                {
                    MAccessories.myLogError(group,"5. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }
                try
                {
                    int card_statement = cursor.getInt(cursor.getColumnIndex("card_statement"));
                    // 0 maps to NotInserted and 1 to Inserted. Any other stored value maps to
                    // Null.
                    switch (card_statement)
                    {
                        case 0: dynamicEvent.card_statement=MDriverEvent.CardStatementType.NotInserted;
                            break;
                        case 1: dynamicEvent.card_statement=MDriverEvent.CardStatementType.Inserted;
                            break;
                        default: dynamicEvent.card_statement=MDriverEvent.CardStatementType.Null;
                            break;
                    }
                } catch (Exception e) {
                    MAccessories.myLogError(group,"6. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }

                try {
                    dynamicEvent.Odometer = cursor.getInt(cursor.getColumnIndex("Odometer"));
                } catch (Exception e) {
                    MAccessories.myLogError(group,"7. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }

                try {
                    dynamicEvent.Numberplate = cursor.getString(cursor.getColumnIndex("Numberplate"));
                } catch (Exception e) {
                    MAccessories.myLogError(group,"8. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }

                try {
                    dynamicEvent.tachograph_time = MAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("tachograph_time")));
                    myLog("dynamicEvent.tachograph_time:"+ CAccessories.DatetoyyyyMMddHHmmss(dynamicEvent.tachograph_time));
                } catch (Exception e) {
                    MAccessories.myLogError(group,"9. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }

                try {
                    dynamicEvent.driver_activity = MDriverEvent.DriverEventType.valueOf(cursor.getString(cursor.getColumnIndex("driver_activity")));
                } catch (Exception e) {
                    MAccessories.myLogError(group,"10. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }
                try {
                    dynamicEvent.Source = cursor.getString(cursor.getColumnIndex("Source"));
                } catch (Exception e) {
                    MAccessories.myLogError(group,"11. SqlGetDynamicEvents Exception = "+e.getLocalizedMessage());
                }

                // RemoveMidnightAction reads Source and driver_activity, so the row must have both
                // set for the filter to run.
                if(RemoveMidnightAction(dynamicEvent)==false)dynamicEvents.add(dynamicEvent);

            }while (cursor.moveToNext());
        }//if moveToFirst
        cursor.close();
        return dynamicEvents;
    }

    /**
     * Rows with Source "T" are always kept. A card insertion or removal stamped exactly at 0 s
     * (00:00:00) or 86399 s (24*3600-1, 23:59:59) into the day is dropped, so day-boundary card
     * events are left out of the returned list.
     */
    private Boolean RemoveMidnightAction(MDynamicEventStr dynamicEvent) {
        if(dynamicEvent.Source.equals("T"))return false;
        if(  dynamicEvent.driver_activity.equals(MDriverEvent.DriverEventType.CardRemoving)||
             dynamicEvent.driver_activity.equals(MDriverEvent.DriverEventType.CardInsertation)
          ) {
            if (MAccessories.TimeOfDayInSec(dynamicEvent.tachograph_time) == 0) return true;
            if (MAccessories.TimeOfDayInSec(dynamicEvent.tachograph_time) == 24 * 3600 - 1) return true;
        }

        return false;
    }


    public void SaveDynamicEventByTachograph(String DriverId, ArrayList<DriverEvent> tachographDynamicEvents, Calendar fromTime)
    {
        myLog("SaveDynamicEventByTachograph DriverId = "+DriverId);
        if(tachographDynamicEvents==null)return;
        myLog("dynamicevents size = "+tachographDynamicEvents.size());
        int numbers=tachographDynamicEvents.size();
        for(int i=0;i<numbers;i++)
        {
            if(fromTime==null)
            {
                SaveDynamicEventByTachograph(DriverId, tachographDynamicEvents.get(i));
            }
            else
            {
                // before() is strict, so an event stamped exactly at fromTime is skipped. A null
                // fromTime saves every event.
                if(fromTime.before(tachographDynamicEvents.get(i).time))
                {
                    myLog("From before = "+CAccessories.DatetoyyyyMMddHHmmss(fromTime));
                    SaveDynamicEventByTachograph(DriverId, tachographDynamicEvents.get(i));
                }
            }


        }

        if(MSettings.LastJsontachographTime!=null)
        {
            // Blocks the calling thread, polling every 200 ms with no time limit, until SQLQUEUE
            // is fully drained. The recount below then reads the rows just queued.
            while (SQLQUEUE.size()>0)
            {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            GetDynamicEvents(MSettings.LastJsontachographTime, MSettings.DriverId);
            myLog("Recount Events");

        }

    }

    private void SaveDynamicEventByTachograph(String DriverId, DriverEvent tachographDynamicEvent)
    {
        if(tachographDynamicEvent==null)return;
        try
        {
            if(tachographDynamicEvent.artificial_event)return;
            //If it is future > 10min then it is wrong data.
            {
                Calendar nowPlus10min = Calendar.getInstance();
                nowPlus10min.add(Calendar.MINUTE,10);
                // Events more than 10 minutes ahead of the device clock are discarded, e.g. at
                // 12:00 anything after 12:10 is dropped.
                if(tachographDynamicEvent.time.after(nowPlus10min))return;
            }
            // Every row written here gets driver_type 0 and Source 'M'. "replace into" makes
            // SQLite delete any existing row that conflicts on a unique key before inserting this
            // one.
            String insert = "replace into `dynamic_events` (driver_id,driver_type,slot_number,card_statement, Odometer, Numberplate, tachograph_time,driver_activity,Source) values ('@driver_id',0,@slot_number,@card_statement, @Odometer, '@Numberplate', '@tachograph_time','@driver_activity','M')";
            // Single quotes are doubled so the value stays inside its SQL string literal.
            // Numberplate gets the same treatment below.
            insert = insert.replace("@driver_id", DriverId.replace("'", "''"));
            insert = insert.replace("@slot_number", String.valueOf(tachographDynamicEvent.slot_number));

            // Only Inserted is stored as 1. Every other card state, including Null, is stored as
            // 0.
            switch (tachographDynamicEvent.card_statement) {
                case Inserted:
                    insert = insert.replace("@card_statement", "1");
                    break;
                case NotInserted:
                default:
                    insert = insert.replace("@card_statement", "0");
            }

            insert = insert.replace("@Odometer", String.valueOf(tachographDynamicEvent.Odometer));
            insert = insert.replace("@Numberplate", tachographDynamicEvent.Numberplate.replace("'", "''"));
            insert = insert.replace("@tachograph_time", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(tachographDynamicEvent.time));
            insert = insert.replace("@driver_activity", tachographDynamicEvent.type.name());

            myLog("SaveDynamicEventByTachograph Sql = "+insert);
            try {
                SQLQUEUE_add(insert);
            } catch (Exception e) {
                MAccessories.myLogError(group,"SaveDynamicEvent Exception = "+e.getLocalizedMessage() + " Sql=" + insert);
            }

        }
        catch (Exception e)
        {
            MAccessories.myLogError(group,"SaveDynamicEvent Exception = "+e.getLocalizedMessage());
        }
    }

    public void SaveDynamicEvent(MDynamicEventStr dynamicEvent)
    {
        myLog("dynamic event",0,dynamicEvent);
        if(dynamicEvent==null)return;
        String insert = "replace into 'dynamic_events' ('driver_id','staff','driver_type', 'slot_number', 'card_statement', 'tachograph_time', 'driver_activity','Odometer','Numberplate', 'Source') values ('driver_id_',staff_,driver_type_,slot_number_,card_statement_,'tachograph_time_', 'driver_activity_',Odometer_,'Numberplate_','@Source')";

        try
        {
            // Slot numbers other than 0 and 1 are stored as 0.
            switch (dynamicEvent.slot_number) {
                case 0:
                    insert = insert.replace("slot_number_", "0");
                    break;
                case 1:
                    insert = insert.replace("slot_number_", "1");
                    break;
                default:
                    insert = insert.replace("slot_number_", "0");
            }

            switch (dynamicEvent.card_statement) {
                case Inserted:
                    insert = insert.replace("card_statement_", "1");
                    break;
                case NotInserted:
                default:
                    insert = insert.replace("card_statement_", "0");
            }

            if (dynamicEvent.staff) insert = insert.replace("staff_", "1");
            else insert = insert.replace("staff_", "0");

            insert = insert.replace("driver_id_", dynamicEvent.driver_id.replace("'", "''"));
            insert = insert.replace("driver_type_", "0");

            insert = insert.replace("tachograph_time_", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(dynamicEvent.tachograph_time));
            insert = insert.replace("driver_activity_", dynamicEvent.driver_activity.name());
            insert = insert.replace("Odometer_", String.valueOf(dynamicEvent.Odometer));
            insert = insert.replace("Numberplate_", dynamicEvent.Numberplate.replace("'", "''"));
            insert = insert.replace("@Source", dynamicEvent.Source);

            myLog("SaveDynamicEvent dynamic event sql="+insert);
            // When the database is not ready, the statement is only logged and dropped. The
            // recount and the DynamicEventSaved message below still run.
            if(CGlobalDatas.Database_is_ready)
            {
                try {
                    SQLQUEUE_add(insert);
                } catch (Exception e) {
                    MAccessories.myLogError(group,"SaveDynamicEvent Exception = "+e.getLocalizedMessage() + " sql=" + insert);
                }
            }
            else MAccessories.myLogError(group,"Database connection is not ready.");
        }
        catch (Exception e)
        {
            MAccessories.myLogError(group,"SaveDynamicEvent Exception = "+e.getLocalizedMessage() + " sql=" + insert);
        }

        if(MSettings.LastJsontachographTime!=null)
        {
            while (SQLQUEUE.size()>0)
            {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            GetDynamicEvents(MSettings.LastJsontachographTime, MSettings.DriverId);
            myLog("Recount Events");

        }
        else
        {myLog("MSettings.LastJsontachographTime == null");
        }
        // Sent even when the event was null-free but not queued or its statement failed to build.
        sendmessagetoservice(CGlobalHandlerTypes.DynamicEventSaved);

    }

    /**
     * Marks as deleted the tachograph events that are later than the next tachograph event
     * with a different activity, when that next event is newer than the latest mobile event.
     */
    private void SetDeletedSolicitousDynamicEvents()
    {
        try
        {
            String sql = "update  'dynamic_events'  Set deleted=1 where id in";
            sql = sql.concat(" (select  id  from");
            // For each 'T' row, id2, tachograph_time2 and driver_activity2 all come from the first
            // 'T' row found with a larger id. A 'T' row with no later 'T' row gets null values
            // here and is excluded by the "is not null" test below.
            sql = sql.concat(" (select id, driver_activity, tachograph_time, (select id from  'dynamic_events'  dy2 where Source='T' and dy2.id>dy1.id limit 1) as id2, (select tachograph_time from  'dynamic_events'  dy2 where Source='T' and dy2.id>dy1.id limit 1) as tachograph_time2,");
            sql = sql.concat(" (select driver_activity from  'dynamic_events'  dy2 where Source='T' and dy2.id>dy1.id limit 1) as driver_activity2");
            sql = sql.concat(" from  'dynamic_events' dy1");
            sql = sql.concat(" where Source='T' order by id ) result");
            sql = sql.concat(" where  tachograph_time>tachograph_time2  and tachograph_time2 is not null and driver_activity!= driver_activity2");
            // If there are no 'M' rows, this subquery yields null, the comparison is never true,
            // and no row is marked deleted.
            sql = sql.concat(" and tachograph_time2>(select tachograph_time from  'dynamic_events'  dy2 where Source='M' order by tachograph_time desc limit 1) );");
            db.execSQL(sql);
        }
        catch (Exception e)
        {
            MAccessories.myLogError(group, "SetDeletedSolicitousDynamicEvents Exception = " + e.getLocalizedMessage() + " SQL = " + e);
        }
    }


    public void Get_Json_response()
    {Get_Json_response(new Calendar[1],false);
    }
    /**
     * Get json response from the database.
     * @param response it is the Calendar of json
     */
    public Calendar Get_Json_response(Calendar[] response,Boolean decoding)
    {
        myLog("Get_Json_response");
        // Up to 3 attempts, 1 s apart, but only when an exception escapes. A missing row or a
        // failed decompression returns null at once without retrying.
        int for_limit = 3;
        Calendar date=null;
        long originallength = 0;
        byte[] b_response=null;
        Calendar created_at=null;
        while(!ManageDDDDataBase_Is_Destroyed)
        {
            try
            {
                String sql = "SELECT date, originallength, response, created FROM  'Json_response'";
                Cursor cursor=db.rawQuery(sql,null);

                if(cursor.moveToFirst())
                {
                    try {
                        date =  MAccessories.StringToUTCCalendar(cursor.getString(0));
                        // Set as soon as the date is read, even if decompression below fails and
                        // the method returns null.
                        MSettings.LastJsontachographTime=date;
                    } catch (Exception e) {
                        MAccessories.myLogError(group,"1.Get_Json_response Exception = "+e.getLocalizedMessage());
                    }
                    try
                    {
                        originallength = cursor.getLong(1);
                    } catch (Exception e) {
                    }

                    try
                    {
                        // Decompression needs the stored original length. If that length could not
                        // be read, originallength stays 0.
                        b_response=CCompressData.DecompessData(cursor.getBlob(2), (int)originallength);
                    }
                    catch (Exception e)
                    {
                        MAccessories.myLogError(group,"2.Get_Json_response Exception = " + e.getLocalizedMessage());
                    }
                    try {
                        created_at =  MAccessories.StringToUTCCalendar(cursor.getString(3));
                        myLog("Get_Json_response created_at = "+ CAccessories.DatetoyyyyMMddHHmmss(created_at));
                    } catch (Exception e) {
                        MAccessories.myLogError(group,"1.Get_Json_response Exception = "+e.getLocalizedMessage());
                    }
                    cursor.close();

                }//end if moveToFirst
                if(b_response==null)
                {
                    MSettings.JsonIsexisted = false;
                    myLog("response==null");
                    return null;
                }

                myLog(" MSettings.LastJsontachographTime = "+CAccessories.DatetoyyyyMMddHHmmss(MSettings.LastJsontachographTime));
                MSettings.JsonIsexisted = true;

                MGlobalDriverData.JsonResponseDate = date;

                // The date is written back through response[0] only when the array is non-null and
                // has at least one slot.
                if(response!=null)
                    if(response.length>0)
                        response[0]=date;

                MGlobalDriverData.JsonResponseSaved=MGlobalDriverData.JsonResponse = new String(b_response);

                /*Decodes the json response when requested.*/
                if(decoding)
                {
                    myLog("Start decode Json = " + new String(b_response));
                    MToolJson.Decoder(new String(b_response),false);
                }
                // With a service handler present, the row's created time is preferred and date is
                // the fallback. Without one, date is always returned.
                if(this.AETRService!=null)
                    if(created_at==null)
                        return date;
                    else return created_at;
                else
                    return date;
            }
            catch (Exception e)
            {MAccessories.myLogError(group,"3.Get_Json_response Exception = "+e.getLocalizedMessage() + " Sql = "+"SELECT date, originallength, response FROM  'Json_response'");}
            try {Thread.sleep(1000);} catch (InterruptedException e) {}
            if(--for_limit>0)continue;
            else return null;
        }//while
        return null;
    }//Get_Json_response method

    public Calendar GetLastUploadedTime(String cardid)
    {
        // Bound as a parameter, so cardid needs no quoting. The chosen row is the latest
        // successful upload ordered by cardwasread.
        String sql = "select uploadedtime from dddfile_info where cardid=? and uploadwassuccessful order by cardwasread desc limit 1";
        int for_limit = 3;
        Calendar uploadedtime=null;
        while(!ManageDDDDataBase_Is_Destroyed)
        {
            try
            {
                Cursor cursor=db.rawQuery(sql,new String[]{cardid});

                if(cursor.moveToFirst())
                {

                    try {
                        uploadedtime =  MAccessories.StringToUTCCalendar(cursor.getString(0));
                    } catch (Exception e) {
                        MAccessories.myLogError(group,"1.Get_Json_response Exception = "+e.getLocalizedMessage());
                    }
                    cursor.close();

                }//end if moveToFirst
                // Null when no successful upload exists for the card. Only an exception leads to a
                // retry.
                return uploadedtime;

            }
            catch (Exception e)
            {MAccessories.myLogError(group,"3.Get_Json_response Exception = "+e.getLocalizedMessage() + " Sql = "+"SELECT date, originallength, response FROM  'Json_response'");}
            try {Thread.sleep(1000);} catch (InterruptedException e) {}
            if(--for_limit>0)continue;
            else return null;
        }//while
        return null;
    }

    /**
     * Returns true when at least one 'C' file is recorded. Returns false after 3 failed attempts
     * or once destruction is flagged.
     */
    private Boolean GetNo_C_dddfile()
    {
        int for_limit = 3;
        while (!ManageDDDDataBase_Is_Destroyed) {
            try {
                String sql = "SELECT count(*) Numbers FROM 'dddfile_info' where FileType='C'";


                Cursor cursor = db.rawQuery(sql, null);
                int Number_of_files = 0;
                if (cursor.moveToFirst()) {
                    try {
                        // count(*) always yields one row, so a normal run returns on the first
                        // attempt.
                        Number_of_files = Integer.valueOf(cursor.getString(0));
                    } catch (Exception e) {
                        MAccessories.myLogError(group, "1.Get_Json_response Exception = " + e.getLocalizedMessage());
                    }
                    cursor.close();
                    return Number_of_files>0;


                }
            } catch (Exception e) {
                MAccessories.myLogError(group, "3.Get_Json_response Exception = " + e.getLocalizedMessage() + " Sql = " + "SELECT date, originallength, response FROM  'Json_response'");
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            if (--for_limit > 0) continue;
            return false;
        }
        return false;
    }

    /**
     * Queues the mobile DDD files that should be uploaded but aren't uploaded yet.
     *
     */
    private void Get_UnuploadedMDdd()
    {
        myLog("Start Get_UnuploadedMDdd");
        try {
            if(ManageDDDDataBase_Is_Destroyed)return;
            // Waits 180000 ms (3 minutes) before the first query. The destroy flag is checked
            // again after the wait.
            Thread.sleep(180000L);
        } catch (InterruptedException e) {}
        int for_limit = 3;
        while(!ManageDDDDataBase_Is_Destroyed)
        {
            try
            {
                if(ManageDDDDataBase_Is_Destroyed)return;
                // Selects mobile ('M') files flagged for upload and not yet uploaded, oldest id
                // first.
                String sql = "SELECT info.id, CardId, FileName, Extension, FileType, OriginalFileSize, file FROM 'dddfile_info' info join 'dddfile' ddd on info.dddfileId=ddd.id where UploadWasSuccessful=0 and FileType='M' and ShouldUpload=1 order by info.id ";

                Cursor cursor=db.rawQuery(sql,null);

                // An empty result is logged and retried, giving at most 3 queries about 1 s apart.
                if(cursor.moveToFirst())
                {
                    do{
                        if(ManageDDDDataBase_Is_Destroyed)return;

                        if(ManageDDDDataBase_Is_Destroyed)return;

                        DDDDatabaseFileStr dddFile=new DDDDatabaseFileStr();
                        try {
                            dddFile.Id =  cursor.getInt(0);
                        } catch (Exception e) {
                        }
                        try {
                            dddFile.CardId =  cursor.getString(1);
                        } catch (Exception e) {
                        }

                        try {
                            dddFile.FileName =  cursor.getString(2);
                        } catch (Exception e) {
                        }
                        try {
                            dddFile.Extension =  cursor.getString(3);
                        } catch (Exception e) {
                        }
                        try {
                            dddFile.FileType =  cursor.getString(4);
                        } catch (Exception e) {
                        }
                        try {
                            dddFile.OriginalFileSize =  (int)cursor.getLong(5);
                        } catch (Exception e) {
                        }

                        // If decompression fails, ddd stays unset but the file is still queued
                        // with its compressed bytes.
                        try
                        {
                            dddFile.gzipddd=  cursor.getBlob(6);
                            //Decompress data
                            dddFile.ddd= CCompressData.DecompessData(dddFile.gzipddd, dddFile.OriginalFileSize);
                        } catch (Exception e)
                        {
                        }
                        dddFile.UploadDdd=true;

                        myLog("dddFile CardId = "+dddFile.CardId+" FileName = "+dddFile.FileName + "."+dddFile.Extension);

                        // The name check runs against the live queue, so a file name repeated
                        // within this result set is queued only once.
                        if(!WasUploaded(dddFile.FileName))MGlobalDriverData.UploadDddQueue.add(dddFile);
                    }while (cursor.moveToNext());
                    cursor.close();
                    // The upload is triggered once per batch, after all files have been queued.
                    UploadDddIntent();

                    return;
                }//if moveToFirst
                else
                    myLog("There isn't any should uploaded Mfile");
            }
            catch (Exception e)
            {MAccessories.myLogError(group,"Get_UnuploadedDdd Exception = "+e.getMessage() + " Sql = "+"SELECT date, originallength, response FROM  'Json_response'");}
            try {Thread.sleep(1000);} catch (InterruptedException e) {}
            if(--for_limit>0)continue;
            return;
        }//while
    }//Get_UnuploadedMDdd

    private Boolean WasUploaded(String fileName)
    {
        if(MGlobalDriverData.UploadDddQueue==null)return false;
        if(MGlobalDriverData.UploadDddQueue.size()==0)return false;
        // Works on a snapshot array, so entries added concurrently do not disturb the loop.
        // Matching is by FileName only, not by card or extension.
        Object objects[]=MGlobalDriverData.UploadDddQueue.toArray();
        for(Object object: objects)
        {
            DDDDatabaseFileStr fileStr=(DDDDatabaseFileStr)object;
            if(fileStr.FileName.equals(fileName))return true;
        }
        return false;
    }
public DDDDatabaseFileStr Get_lastDddinADay() {
    DDDDatabaseFileStr data=null;
    myLog("Start Get_lastDddinADay");
    Cursor cursor;
    String sql="";
    int NoTry=3 ;
    // Retries only after an exception: three tries, 1 s apart; no row found returns null at once
    // without retrying.
    while (true && !ManageDDDDataBase_Is_Destroyed) {
        try {
            sql="SELECT info.id as Id, CardId, FileName, Extension, FileType, OriginalFileSize, file FROM \'dddfile_info\' info join \'dddfile\' ddd on info.dddfileId=ddd.id where  FileType=\'C\' order by info.id desc limit 1;";
            cursor = db.rawQuery(sql,null);
            if (cursor.moveToFirst())
            {
                do
                {
                    data=new DDDDatabaseFileStr();
                    // Each column is read in its own try, so a failing column leaves that field at
                    // its default while the others are still filled.
                    try { data.Id=cursor.getInt(0);}catch (Exception ie){
                    }
                    try { data.CardId=cursor.getString(1);}catch (Exception ie){
                    }
                    try { data.FileName=cursor.getString(2);}catch (Exception ie){
                    }
                    try { data.Extension=cursor.getString(3);}catch (Exception ie){
                    }
                    try { data.FileType=cursor.getString(4);}catch (Exception ie){
                    }
                    // The stored size is truncated to int.
                    try { data.OriginalFileSize= (int)cursor.getLong(5);}catch (Exception ie){
                    }
                    try {
                        data.gzipddd = cursor.getBlob(6);
                        // If decompression fails, gzipddd stays set and ddd does not.
                        data.ddd= CCompressData.DecompessData(data.gzipddd,data.OriginalFileSize);
                    }catch (Exception ie){
                    }
                    data.UploadDdd=true;
                    myLog("dddFile CardId = "+data.CardId+" FileName = "+data.FileName+"."+data.Extension);
                }
                while(cursor.moveToNext());
                cursor.close();
                return data;
            }
            return data;
        }catch (Exception ie){
            MAccessories.myLogError(group, "Get_UnuploadedDdd Exception = "+ie.getMessage()+" Sql = SELECT date, originallength, response FROM  'Json_response'"  );
        }
        try{
            if (ManageDDDDataBase_Is_Destroyed) return null;
            Thread.sleep(1000);}catch (InterruptedException ie){ }
        NoTry--;
        if (NoTry<=0 || ManageDDDDataBase_Is_Destroyed ) break;
    }

    return null;
}
public DDDDatabaseFileStr Get_lastDddbyid(int id) {
    DDDDatabaseFileStr data=null;
    myLog("Start Get_lastDddinADay");
    Cursor cursor;
    String sql="";
    int NoTry=3 ;
    while (true && !ManageDDDDataBase_Is_Destroyed) {
        try {
            sql="SELECT CardId, FileName, Extension, FileType, OriginalFileSize, file FROM 'dddfile_info'  info join 'dddfile' ddd on info.dddfileId=ddd.id where  info.id=@id;";
            // The int is spliced into the SQL as decimal text, e.g. 42 gives "info.id=42".
            sql=sql.replace("@id",String.valueOf(id));
            cursor = db.rawQuery(sql,null);
            if (cursor.moveToFirst())
            {
                do
                {
                    data=new DDDDatabaseFileStr();
                    // the row's id, with which the upload's answer marks the row uploaded
                    data.Id=id;
                    // data.Id is not read here; the query has no Id column.
                    try { data.CardId=cursor.getString(0);}catch (Exception ie){}
                    try { data.FileName=cursor.getString(1);}catch (Exception ie){
                    }
                    try { data.Extension=cursor.getString(2);}catch (Exception ie){}
                    try { data.FileType=cursor.getString(3);}catch (Exception ie){}
                    try { data.OriginalFileSize= (int)cursor.getLong(4);}catch (Exception ie){}
                    try {
                        data.gzipddd = cursor.getBlob(5);
                        data.ddd= CCompressData.DecompessData(data.gzipddd,data.OriginalFileSize);
                    }catch (Exception ie){}
                    data.UploadDdd=true;
                    myLog("dddFile CardId = "+data.CardId+" FileName = "+data.FileName+"."+data.Extension);
                }
                while(cursor.moveToNext());
                cursor.close();
                return data;
            }
            return data;
        }catch (Exception ie){
            MAccessories.myLogError(group, "Get_UnuploadedDdd Exception = "+ie.getMessage()+" Sql = SELECT date, originallength, response FROM  'Json_response'"  );
        }
        try{
            if (ManageDDDDataBase_Is_Destroyed) return null;
            Thread.sleep(1000);}catch (InterruptedException ie){ }
        NoTry--;
        if (NoTry<=0 || ManageDDDDataBase_Is_Destroyed ) break;
    }

    return null;
}

    private void Get_UnuploadedDdd() {
    myLog("Start Get_UnuploadedDdd");
    DDDDatabaseFileStr data=null;
    Cursor cursor;
    String sql="";
    int NoTry=3 ;
    while (true && !ManageDDDDataBase_Is_Destroyed) {
        if (ManageDDDDataBase_Is_Destroyed) return;
        try {
            sql="SELECT CardId, FileName, Extension, FileType, OriginalFileSize, file" +
                    " FROM \'dddfile_info\' info join \'dddfile\' ddd on info.dddfileId=ddd.id" +
                    " where UploadWasSuccessful=0 and FileType=\'C\' and ShouldUpload=1" +
                    " order by info.id ";

                // A successful pass does not leave the loop, so the query runs up to three times,
                // 1 s apart, appending to the shared queue each time.
                cursor = db.rawQuery(sql,null);
            if (cursor.moveToFirst())
            {
                do
                {
                    // Returns at once, keeping rows already queued and skipping UploadDddIntent.
                    if (ManageDDDDataBase_Is_Destroyed) return;
                    data=new DDDDatabaseFileStr();
                    try { data.CardId=cursor.getString(0);}catch (Exception ie){}
                    try { data.FileName=cursor.getString(1);}catch (Exception ie){}
                    try { data.Extension=cursor.getString(2);}catch (Exception ie){}
                    try { data.FileType=cursor.getString(3);}catch (Exception ie){}
                    try { data.OriginalFileSize= (int)cursor.getLong(4);}catch (Exception ie){}
                    try {
                        data.gzipddd = cursor.getBlob(5);
                        data.ddd = CCompressData.DecompessData(data.gzipddd, data.OriginalFileSize);
                    }catch (Exception ie){}
                    data.UploadDdd=true;
                    myLog("dddFile CardId = "+data.CardId+" FileName = "+data.FileName+"."+data.Extension);
                    MGlobalDriverData.UploadDddQueue.add(data);
                }
                while(cursor.moveToNext());
                cursor.close();
                UploadDddIntent();
            }
        }catch (Exception ie){
            MAccessories.myLogError(group, "Get_UnuploadedDdd Exception = "+ie.getMessage()+" Sql = SELECT date, originallength, response FROM  'Json_response'"  );
        }
        try{
            if (ManageDDDDataBase_Is_Destroyed) return;
            Thread.sleep(1000);}catch (InterruptedException ie){ }
        NoTry--;
        if (NoTry<=0 || ManageDDDDataBase_Is_Destroyed ) break;
    }

}
    private void Get_LastShouldUploadedDddFor_Json() {
        myLog("Start Get_LastShouldUploadedDdd for Json");
        DDDDatabaseFileStr data=null;
        Cursor cursor;
        String sql="";
        int NoTry=3 ;
        while (true && !ManageDDDDataBase_Is_Destroyed) {

            try {
                sql="SELECT info.id as Id, CardId, FileName, Extension, FileType, OriginalFileSize, file" +
                        " FROM \'dddfile_info\' info join \'dddfile\' ddd on info.dddfileId=ddd.id" +
                        " where UploadWasSuccessful=0 and treps!=3 and ShouldUpload=1" +
                        " order by info.id desc limit 1 ";

                    cursor = db.rawQuery(sql, null);
                    myLog( " Cursor cursor = db.rawQuery" );
                if (cursor.moveToFirst())
                {
                    do
                    {
                        if (ManageDDDDataBase_Is_Destroyed) return;
                        data=new DDDDatabaseFileStr();
                        try { data.Id=cursor.getInt(0);}catch (Exception ie){}
                        try { data.CardId=cursor.getString(1);}catch (Exception ie){}
                        try { data.FileName=cursor.getString(2);}catch (Exception ie){}
                        try { data.Extension=cursor.getString(3);}catch (Exception ie){}
                        try { data.FileType=cursor.getString(4);}catch (Exception ie){}
                        try { data.OriginalFileSize= (int)cursor.getLong(5);
                            myLog( " dddFile.OriginalFileSize = "+ data.OriginalFileSize );
                        }catch (Exception ie){}
                        try {
                            data.gzipddd = cursor.getBlob(6);
                            data.ddd = CCompressData.DecompessData(data.gzipddd, data.OriginalFileSize);
                            myLog( " dddFile.ddd.length = "+data.ddd.length );
                        }catch (Exception ie){}
                        data.UploadDdd=true;
                        myLog("dddFile CardId = "+data.CardId+" FileName = "+data.FileName+"."+data.Extension
                        + " FileType = "+data.FileType);
                        // The queue is replaced, so it holds only this one file and earlier
                        // entries are dropped.
                        MGlobalDriverData.UploadDddQueue=new ConcurrentLinkedQueue<>();
                        MGlobalDriverData.UploadDddQueue.add(data);
                        myLog("UploadDddQueue size = "+MGlobalDriverData.UploadDddQueue.size());
                    }
                    while(cursor.moveToNext());
                    cursor.close();
                    UploadDddIntent();
                    return;
                }
                else{
                    myLog("There isn't should uploaded ddd file");
                    // With no matching row the queue is emptied rather than left as it was.
                    MGlobalDriverData.UploadDddQueue=new ConcurrentLinkedQueue<>();
                }
                return;
            }catch (Exception ie){
                MAccessories.myLogError(group, "Get_LastShouldUploadedDddFor_Json Exception = "+ie.getMessage()+" Sql = \"SELECT CardId, FileName, Extension, FileType, OriginalFileSize, file" +
                        " FROM \'dddfile_info\' info join \'dddfile\' ddd on info.dddfileId=ddd.id" +
                        " where UploadWasSuccessful=0 and treps!=3 and ShouldUpload=1" +
                        " order by info.id desc limit 1 " );
            }
            // Only an exception reaches here; retries are 5 s apart, at most three tries, and the
            // destroyed flag is not checked during the wait.
            try{Thread.sleep(5000);}catch (InterruptedException ie){ }
            NoTry--;
            if (NoTry<=0) return;
        }
        myLog( "ManageDDDDataBase_Is_Destroyed" );
    }
public void GetShouldUploadDDDFiles(){
        myLog("GetShouldUploadDDDFiles" );
    if ( db==null)
    {
        myLog("db == null");
        return;
    }
    final Thread readdb_T = new Thread(new Runnable() {
        @Override
        public void run() {
            // Waits in 50 ms steps until no other thread holds the flag, then takes it.
            while(IsDBBusy) try{Thread.sleep(50);}catch (InterruptedException ie){ }
            IsDBBusy=true;
            try {
                String sql="select  info.Id, CardId, FileName, Extension, FileType, OriginalFileSize, NoUploadAttemp, file";
                sql=sql.concat(" from dddfile_info info");
                sql=sql.concat(" join dddfile ddd");
                    sql=sql.concat(" on info.dddfileId=ddd.Id");
                    // For each calendar day of created_at only the highest-id pending row is kept,
                    // e.g. three pending files on one day yield one row; every 'M' file not yet
                    // uploaded is added regardless of day.
                    sql=sql.concat(" where info.id in ( select max(id) as maxid from dddfile_info where ShouldUpload=1 and UploadWasSuccessful=0 group by date(created_at))");
                    sql=sql.concat(" or (FileType=\'M\' and UploadWasSuccessful=0)");
                sql=sql.concat(" order by info.created_at desc;");
                Cursor cursor_dddaday= db.rawQuery(sql,null);
                if ( cursor_dddaday.moveToFirst())
                {
                    DDDDatabaseFileStr data;
                    // The shared queue is replaced only when at least one row exists; with no rows
                    // the previous queue is left as it was.
                    MGlobalDriverData.UploadDddQueue = new ConcurrentLinkedQueue<>();
                    do
                    {
                        // Unlike the single-row readers, columns are read without individual
                        // guards, so one failing column aborts the whole batch into the catch
                        // below, leaving the queue partly filled and no message sent.
                        data=new DDDDatabaseFileStr();
                        data.Id=cursor_dddaday.getInt(0);
                            myLog("data.id = "+data.Id);
                        data.CardId= cursor_dddaday.getString(1);
                        data.FileName= cursor_dddaday.getString(2);
                        // Every dot is removed and one leading dot is added, e.g. "ddd" and ".ddd"
                        // both become ".ddd", and "tar.gz" becomes ".targz".
                        data.Extension= cursor_dddaday.getString(3).replace(".","");
                        data.Extension= ".".concat(data.Extension).replace("..",".");
                        data.FileType=cursor_dddaday.getString(4);
                        data.OriginalFileSize=cursor_dddaday.getInt(5);
                        data.NoUploadAttemp= cursor_dddaday.getInt(6);
                        data.gzipddd= cursor_dddaday.getBlob(7);
                        data.ddd=  CCompressData.decompressgzip(data.gzipddd, data.NoUploadAttemp);
                        // A size mismatch is only logged; the file is still queued.
                        if (data.ddd.length!=data.OriginalFileSize) myLog("data.ddd.length!=data.OriginalFileSize");
                        MGlobalDriverData.UploadDddQueue.add(data);
                        myLog("data.CardId = "+data.CardId+" FileName = "+data.FileName+" ShouldUploadDDDDatas = "+ MGlobalDriverData.UploadDddQueue.size()+
                        " OriginalFileSize = "+data.OriginalFileSize);
                        myLog("data.ddd.length = "+data.ddd.length);
                    }
                    while(cursor_dddaday.moveToNext());
                    if (MGlobalDriverData.UploadDddQueue.size()>0) {
                        myLog("UploaddddFile send message UploadDddQueue.size() = "+MGlobalDriverData.UploadDddQueue.size());
                        sendmessagetoservice(CGlobalHandlerTypes.ShouldUploaddddFile);
                    }

                }

            }
            catch (Exception ex) {
                CAccessories.myLogError("UploadDdd","db Exception="+ex.getLocalizedMessage());
                myLog("db Exception="+ex.getLocalizedMessage());
            }
            // Reached after errors too, because the catch above takes every Exception, so waiting
            // threads are not blocked forever.
            IsDBBusy=false;
        }
    });
    readdb_T.start();
}

    public void Save_Downloaded_ddd(DownloadDddStr result) {
        if ( result==null) return;
        // Events are parsed from the raw bytes before the name is changed.
        CreateDriverEventList_smart oEvents=new CreateDriverEventList_smart(result.data, CAccessories.CalendarNowUTC());
        try {
            // Removes ".ddd" or ".DDD" anywhere in the name, e.g. "card.DDD" becomes "card"; a
            // null filename throws, since only IOException is caught.
            result.filename = result.filename.replace(".ddd", "").replace(".DDD","");
            DDDDatabaseFileStr dddFile = new DDDDatabaseFileStr(oEvents.DriverId, oEvents.VuGeneration, oEvents.DriverFirstName, oEvents.DriverSureName, result.filename, result.data, CCompressData.gzip(result.data));
            dddFile.UploadDdd = false;
            Save_Downloaded_ddd(dddFile);
        }catch (IOException ie){
            ie.printStackTrace();
        }
    }
public Calendar SaveJsonResponse( String date, String created, String jsonresponse_param )
{
    // originallength is the character count of the string, not of the compressed bytes; the string
    // must not be null.
    return SaveJsonResponse( date,created, jsonresponse_param.length(), CCompressData.CompressStringTobyteArray(jsonresponse_param) );
}
private Calendar SaveJsonResponse( String date, String created, int originallenght, byte[] response) {
    if ( response ==null) {
        myLog( "SaveJsonResponse reponse = empty" );
        return null;
    }
    if ( IsDBBusy )
    {
        while(IsDBBusy)
        {
            // Gives up with null if the manager is destroyed while waiting.
            if ( ManageDDDDataBase_Is_Destroyed ) return null;
            try{Thread.sleep(100);}catch (InterruptedException ie){ }
        }
    }
    IsDBBusy=true;
    myLog("created:"+created+"  date = "+date+ "SaveJsonResponse reponse = "+response.length   );
    try{
        // The table is dropped and recreated on every save, so it holds only the latest response;
        // a failure here is logged and the insert is still attempted.
        String sql="Drop table IF EXISTS \'Json_response\'";
        db.execSQL(sql);
        sql="CREATE  TABLE IF NOT EXISTS 'Json_response'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL ,'date' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'originallength' Integer NOT NULL DEFAULT (0), 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), 'response' Blob )";
        db.execSQL(sql);
        myLog( "SaveJsonResponse sql = "+"Drop table IF EXISTS \'Json_response\'".concat("; ").concat(sql)   );
    }catch (Exception ex) {
        MAccessories.myLogError(group,"1.SaveJsonResponse Exception = "+ex.getLocalizedMessage());
    }
    try{
        String sql="";
        // Creating a statement
        myLog("INSERT INTO 'Json_response' (date, Created, originallength, response) VALUES(?,?,?,?) date = "+date);
        sql="INSERT INTO 'Json_response' (date, Created, originallength, response) VALUES(?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(sql);
        statement.clearBindings();
        // SQLiteStatement.bindString rejects null, so a null date or created lands in the catch
        // below and no row is written.
        statement.bindString(1, date);
        statement.bindString(2, created);
        statement.bindLong(3, originallenght);
        statement.bindBlob(4, response);
        statement.executeInsert();

    }
    catch (Exception ex) {
        MAccessories.myLogError(group,"2.SaveJsonResponse Exception = "+ex.getLocalizedMessage() );
    }
    // Cleared before the follow-up steps whether or not the writes above succeeded.
    IsDBBusy=false;
    // The table holds at most one row, so limit 1 picks the saved date; if it is empty the
    // subquery is NULL and no events are deleted.
    SQLQUEUE_add( "delete from `dynamic_events` where `tachograph_time`< (select date from `Json_response` limit 1)" );
    sendmessagetoservice(CGlobalHandlerTypes.vocal_evaluation);
    // Returns created parsed as a UTC calendar, or the current UTC time when created is null.
    if ( created ==null) return MAccessories.CalendarNowUTC();
    return CAccessories.StringToUTCCalendar(created);

    }


    public void GetSettingsFromConfig() {

        Cursor c;
        Calendar created = null;
        String Name = "";
        String Content = "";
        Boolean bluetoothmacaddressreaded = false;
        Boolean bluetoothmacaddressnamereaded = false;
        Boolean driveridreaded = false;
        try {
            // Only rows not marked deleted are read. They come sorted by Name, so if a name
            // appears twice, the later row overwrites the earlier one.
            c = db.rawQuery("SELECT Name, Content, Created  FROM  'config' where deleted=0 order by Name", null);

            // The device is reset before reading, so it stays NULL when there is no non-blank
            // 'device' row.
            CGlobalDatas.device = MSettings.device = CDevice_types.NULL;

            if (c.moveToFirst()) {
                do {
                    // Returning here also skips the missing-value handlers after the loop.
                    if (ManageDDDDataBase_Is_Destroyed) return;
                    try {
                        // Each column is read in its own try. A failure in one column is logged
                        // and does not stop the other two from being read.
                        Name = c.getString(0).trim();
                    } catch (Exception e) {
                        myLogAlways("GetSettingsFromConfig Name Exception = " + e.getLocalizedMessage());
                    }
                    try {
                        Content = c.getString(1).trim();
                    } catch (Exception e) {
                        myLogAlways("GetSettingsFromConfig Content Exception = " + e.getLocalizedMessage());
                    }
                    try {
                        created = CAccessories.StringToUTCCalendar(c.getString(2).trim());
                        myLog("Created = " + CAccessories.DatetoyyyyMMddHHmmss(created));
                    } catch (Exception e) {
                        myLogAlways("GetSettingsFromConfig Created Exception = " + e.getLocalizedMessage());
                    }

                    myLog("GetSettingsFromConfig Name = " + Name + " Content =" + Content);
                    // Blank content is skipped, so it never overwrites the current value. For
                    // BluetoothMacAddress, BluetoothMacAddressName and DriverId, a blank row
                    // counts as not read.
                    if (Content.trim().equals("")) continue;
                    switch (Name) {
                        case "EmailAddress":
                            MSettings.EmailAddress = Content;
                            break;
                        case "DriverFirstName":
                            MSettings.DriverFirstName = Content;
                            break;
                        case "DriverLastName":
                            MSettings.DriverLastName = Content;
                            break;
                        case "Birthday":
                            MSettings.DriverBirthday = MAccessories.StringToUTCCalendar(Content);
                            // The offsets are 5*60*60 = 18000 and 10*60*60 = 36000. A birthday
                            // stored as midnight becomes 05:00, and the password is built from
                            // 15:00 of the same day. Either way the yyyyMMdd day stays the same.
                            MSettings.DriverBirthday = MAccessories.DatesAddRealSec(MSettings.DriverBirthday, 5 * 60 * 60);
                            MSettings.PasswordfromBirthday = CAccessories.DatetoPasswordyyyyMMdd(CAccessories.DatesAddRealSec(MSettings.DriverBirthday, 10 * 60 * 60));
                            myLog("Content = " + Content + " MSettings.DriverBirthday = "
                                    + CAccessories.DatetoyyyyMMdd(MSettings.DriverBirthday) + " MSettings.PasswordfromBirthday = " + MSettings.PasswordfromBirthday);
                            break;
                        case "EnableVoiceAutomaticManage":
                            // Only an exact, upper-case "YES" enables this. BusDriver below also
                            // accepts "yes", "true" and "TRUE".
                            MSettings.EnableVoiceAutomaticManage = Content.trim().equals("YES");
                            break;
                        case "DriverCardValidityStop":
                            MSettings.DriverCardValidityStop = MAccessories.StringToUTCCalendar(Content);
                            myLog("Card_info DriverCardValidityStop");
                            break;
                        case "MemberStateCertificateEOV":
                            MSettings.memberStateCertificateEOV = MAccessories.StringToUTCCalendar(Content);
                            myLog("Card_info MemberStateCertificateEOV");
                            break;
                        case "CardCertificateEOV":
                            MSettings.cardCertificateEOV = MAccessories.StringToUTCCalendar(Content);
                            myLog("Card_info CardCertificateEOV");
                            break;
                        case "BusDriver":
                            MSettings.ISBUS = (Content.trim().toUpperCase().equals("YES") || Content.trim().toUpperCase().equals("TRUE"));
                            break;
                        case "Offsettime":
                            // A non-numeric value throws here. The outer catch then abandons all
                            // remaining rows and skips the missing-value handlers. The same holds
                            // for every Integer.valueOf and enum valueOf in this switch.
                            MSettings.Offsetmobiletime = Integer.valueOf(Content);
                            break;
                        case "DriverId":
                            MSettings.DriverId = Content.trim();
                            myLog("MSettings.DriverId = " + MSettings.DriverId);
                            driveridreaded = true;
                            break;
                        case "BluetoothMacAddress":
                            MSettings.BluetoothMacAddress = Content;
                            bluetoothmacaddressreaded = true;
                            break;
                        case "BluetoothMacAddressName":
                            MSettings.BluetoothMacAddressName = Content;
                            bluetoothmacaddressnamereaded = true;
                            break;
                        case "worktimeset":
                            // Any non-blank content sets this to true. The value itself is never
                            // looked at.
                            MSettings.worktimeset = true;
                            break;
                        case "Actual_device_type":
                            MSettings.FirmwareType = Content.trim();
                            break;

                        case "BluetoothModuleSoftwareVersionNumber":
                            CGlobalDatas.BluetoothModuleSoftwareVersionNumber = MSettings.BluetoothModuleSoftwareVersionNumber = Content.trim();
                            break;

                        case "IMEI":
                            MSettings.IMEI = Content.trim();
                            break;

                        case "device":
                            // The content must match a CDevice_types constant name exactly,
                            // otherwise the load is abandoned.
                            CGlobalDatas.device = MSettings.device = CDevice_types.valueOf(Content.trim());
                            myLog("3. MSettings.device = " + MSettings.device.name());
                            break;

                        case "local":
                            MSettings.LocalLanguage = Content;
                            CGlobalDatas.LocalLanguage = Content;
                            break;

                        case "company_group":
                            CGlobalDatas.company_group = Content.trim();
                            // This one group value also copies the group into Company_name and
                            // marks the driver as joined to the company.
                            if (CGlobalDatas.company_group.equals("Waberers")) {
                                CGlobalDatas.Company_name = CGlobalDatas.company_group;
                                CGlobalDatas.join_to_company = true;
                            }
                            break;

                        case "subscriptionLevel":
                            MSettings.subscriptionLevel = SubscriptionLevels.valueOf(Content.trim());
                            myLog("3. MSettings.subscriptionLevel = " + MSettings.subscriptionLevel.name());
                            break;

                        case "CheckBaseOfWorkingTime":
                            MSettings.CheckBaseOfWorkingTime = (Content.trim().equals("YES"));
                            break;
                        case "CheckNightWorking":
                            MSettings.CheckNightWorking = (Content.trim().equals("YES"));
                            break;
                        case "Law_night_start":
                            CGlobalDatas.Law_night_start = Integer.valueOf(Content);
                            break;
                        case "Law_night_stop":
                            // Only the stop value flags the work time setting as modified. A
                            // Law_night_start row alone does not.
                            CGlobalDatas.WorkTimeSettingModified = true;
                            CGlobalDatas.Law_night_stop = Integer.valueOf(Content);
                            break;
                        case "Shift_night_start":
                            CGlobalDatas.StartNight22 = Integer.valueOf(Content);
                            break;
                        case "Shift_night_stop":
                            CGlobalDatas.StopNinght06 = Integer.valueOf(Content);
                            break;
                        case "AcceptGDPR":
                            MSettings.AcceptGDPR = Content.trim().equals("YES");
                            break;
                        case "AcceptNewsLetters":
                            MSettings.AcceptNewsLetters = CGlobalDatas.AcceptNewsLetters = Content.trim().equals("YES");
                            break;

                        case "IsEndOfBetaTest":
                            myLog("IsEndOfBetaTest = " + Content);
                            MSettings.IsEndOfBetaTest = Content.trim().equals("YES");
                            break;

                        case "driver_s_license_number":
                            MSettings.driver_s_license_number = Content.trim();
                            myLog("4. MSettings.driver_s_license_number = " + MSettings.driver_s_license_number);
                            break;

                        case "Company_id":
                            MSettings.Company_id = Integer.valueOf(Content);
                            break;

                        case "Company_name":
                            MSettings.Company_name = Content.trim();
                            break;

                        case "reduced_rest_strict":
                            CGlobalDatas.reduced_rest_strict = Content.trim().equals("YES");
                            break;

                        case "StopWarningTime1":
                            MSettings.StopWarningTime1 = Integer.valueOf(Content);
                            // The second warning is half the first from 600 upward, and otherwise
                            // disabled. For example, 900 gives 450, while 599 gives 0.
                            if (MSettings.StopWarningTime1 >= 600) {
                                MSettings.StopWarningTime2 = MSettings.StopWarningTime1 / 2;
                            } else {
                                MSettings.StopWarningTime2 = 0;
                            }
                            break;

                        case "RegisteredUser":
                            myLog("RegisteredUser = " + Content);
                            CGlobalDatas.RegisteredUser = (Content.trim().toUpperCase().equals("YES") || Content.trim().toUpperCase().equals("TRUE"));
                            break;

                        case "WaitForAcceptdeviceWasChanged":
                            myLog("WaitForAcceptdeviceWasChanged = " + Content);
                            CGlobalDatas.WaitForAcceptdeviceWasChanged = (Content.trim().toUpperCase().equals("YES") || Content.trim().toUpperCase().equals("TRUE"));
                            break;

                        case "community_tax_number"://Stores last validated community tax number
                            myLog("community_tax_number = " + Content);
                            CGlobalDatas.validated_community_tax_number = Content;
                            // This field is shared with community_tax_number_invalid. Because
                            // "community_tax_number" sorts before "community_tax_number_invalid",
                            // the invalid row's Created wins when both rows exist.
                            CGlobalDatas.validated_community_tax_number_at = created;
                            break;

                        case "community_tax_number_invalid"://Stores last invalid community tax number
                            myLog("community_tax_number = " + Content);
                            CGlobalDatas.validated_community_tax_number_invalid = Content;
                            CGlobalDatas.validated_community_tax_number_at = created;
                            break;

                        case "Deadline_is_written_into_Google_Calendar":
                            // The content is lower-cased first, so it only parses into TriState
                            // constants whose names are lower case.
                            CGlobalDatas.Deadline_is_written_into_Google_Calendar = TriState.valueOf(Content.trim().toLowerCase());
                            break;

                        case "warning_before_nextcardreading":
                            CGlobalDatas.warning_before_nextcardreading = Integer.valueOf(Content);
                            break;

                        case "warning_before_nexttachographdownloading":
                            CGlobalDatas.warning_before_nexttachographdownloading = Integer.valueOf(Content);
                            break;

                        case "warning_before_nextservice":
                            CGlobalDatas.warning_before_nextservice = Integer.valueOf(Content);
                            break;

                        case "warning_before_renewalcard":
                            CGlobalDatas.warning_before_renewalcard = Integer.valueOf(Content);
                            break;
                        case "Application_has_been_introduced":
                            CGlobalDatas.Application_has_been_introduced = true;
                            break;

                        case "Overview":
                            // Accepts "yes" or "true" in any case. Any other text gives false.
                            CGlobalDatas.downloaderConfiguration.Overview = Content.trim().toUpperCase().replace("YES", "TRUE").equals("TRUE");
                            break;
                        case "Activities":
                            CGlobalDatas.downloaderConfiguration.Activities = Content.trim().toUpperCase().replace("YES", "TRUE").equals("TRUE");
                            break;
                        case "EventsandFaults":
                            CGlobalDatas.downloaderConfiguration.EventsandFaults = Content.trim().toUpperCase().replace("YES", "TRUE").equals("TRUE");
                            break;
                        case "DetailedSpeed":
                            CGlobalDatas.downloaderConfiguration.DetailedSpeed = Content.trim().toUpperCase().replace("YES", "TRUE").equals("TRUE");
                            break;
                        case "TechnicalData":
                            CGlobalDatas.downloaderConfiguration.TechnicalData = Content.trim().toUpperCase().replace("YES", "TRUE").equals("TRUE");
                            break;
                        case "trep02":
                            // Content was already trimmed when read, so no further trim is needed
                            // before the enum lookup.
                            CGlobalDatas.trep02 = Trep02.valueOf(Content);
                            break;
                        case "setabledays":
                            CGlobalDatas.setabledays = Integer.valueOf(Content);
                            break;

                        case "crossborder_enter_automatically":
                            CGlobalDatas.crossborder_enter_automatically = Content.trim().toUpperCase().replace("YES", "TRUE").equals("TRUE");
                            break;
                        case "get_crossborder_signal":
                            CGlobalDatas.get_crossborder_signal = Content.trim().toUpperCase().replace("YES", "TRUE").equals("TRUE");
                            break;
                        case "is_voice_exist":
                            // Content is "<voice language>;<1 if voice exists>"
                            try {
                                // Exactly two parts are required, for example "en;1" gives
                                // language "en" with voice present. "en;" splits into a single
                                // part, so it is ignored. In that case, and on any exception, the
                                // previous values are kept.
                                if (Content.split(";").length == 2) {
                                    CGlobalDatas.voice_language = Content.split(";")[0];
                                    CGlobalDatas.is_voice_exist = Content.split(";")[1].equals("1");
                                }
                            } catch (Exception e) {
                            }

                            break;
                        case "dafni_introduced":
                            CGlobalDatas.dafni_introduced = Content.trim().toUpperCase().replace("YES", "TRUE").equals("TRUE");
                            break;
                        case "speaker_on":
                            CGlobalDatas.speaker_on = Content.trim().toUpperCase().replace("YES", "TRUE").equals("TRUE");
                            break;
                        case "Posting_company_id":
                            // The token object is created by whichever Posting_ row comes first,
                            // so all of these rows fill the same object whatever their order.
                            if (CGlobalDatas.driver_token == null) CGlobalDatas.driver_token = new Driver_TokenStr();
                            CGlobalDatas.driver_token.company_id = Integer.valueOf(Content.trim());
                            break;
                        case "Posting_company_name":
                            if (CGlobalDatas.driver_token == null) CGlobalDatas.driver_token = new Driver_TokenStr();
                            CGlobalDatas.driver_token.company_name = Content.trim();
                            break;
                        case "Posting_driver_card_id":
                            if (CGlobalDatas.driver_token == null) CGlobalDatas.driver_token = new Driver_TokenStr();
                            CGlobalDatas.driver_token.driver_card_id = Content.trim();
                            break;
                        case "Posting_driver_first_name":
                            if (CGlobalDatas.driver_token == null) CGlobalDatas.driver_token = new Driver_TokenStr();
                            CGlobalDatas.driver_token.driver_first_name = Content.trim();
                            break;
                        case "Posting_driver_last_name":
                            if (CGlobalDatas.driver_token == null) CGlobalDatas.driver_token = new Driver_TokenStr();
                            CGlobalDatas.driver_token.driver_last_name = Content.trim();
                            break;
                        case "Posting_native_language_code":
                            if (CGlobalDatas.driver_token == null) CGlobalDatas.driver_token = new Driver_TokenStr();
                            CGlobalDatas.driver_token.native_language_code = Content.trim();
                            break;
                        case "Posting_token":
                            if (CGlobalDatas.driver_token == null) CGlobalDatas.driver_token = new Driver_TokenStr();
                            CGlobalDatas.driver_token.token = Content.trim();
                            break;
                        case "Posting_licence_number":
                            // The confirmation object is created lazily in the same way as
                            // driver_token.
                            if (CGlobalDatas.posting_confirmation == null) CGlobalDatas.posting_confirmation = new Posting_ConfirmationStr();
                            CGlobalDatas.posting_confirmation.licence_number = Content.trim();
                            break;
                        case "Posting_birthday":
                            if (CGlobalDatas.posting_confirmation == null) CGlobalDatas.posting_confirmation = new Posting_ConfirmationStr();
                            CGlobalDatas.posting_confirmation.birthday = Content.trim();
                            break;
                        case "Posting_Numberplate":
                            if (CGlobalDatas.posting_confirmation == null) CGlobalDatas.posting_confirmation = new Posting_ConfirmationStr();
                            CGlobalDatas.posting_confirmation.Numberplate = Content.trim();
                            break;


                    }

                } while (c.moveToNext());
            }
            c.close();

            // These handlers run only when the loop finishes without an exception and without the
            // destroyed flag being set.
            if (!bluetoothmacaddressreaded)
                ThereIsNotBluetoothMacAddress();
            if (!bluetoothmacaddressnamereaded)
                ThereIsNotBluetoothMacAddressName();
            if (!driveridreaded)
                ThereIsNotDriverId();
        } catch (Exception e) {
            // Settings already assigned before the failure stay in place. Later rows are not
            // applied.
            MAccessories.myLogError(group, "GetSettingsFromConfig whole Exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * Derives CGlobalDatas.userStatement from RegisteredUser, the subscriptions object and
     * subscriptionLevel. These have to be loaded first, for example by GetSettingsFromConfig.
     */
    public void set_userstatement() {

        myLog("set_userstatement");
        // The statement is reset first, so an unregistered user always ends with Null.
        CGlobalDatas.userStatement = UserStatement.Null;

        if (!CGlobalDatas.RegisteredUser) return;

        CGlobalDatas.userStatement = UserStatement.registred;

        myLog("subscriptionLevel = " + MSettings.subscriptionLevel.name());

        if (MSettings.subscriptions != null)
        {
            // A free subscription gives full status whatever subscriptionLevel says.
            if (MSettings.subscriptions.is_free) {
                CGlobalDatas.userStatement = UserStatement.fullsubscription;
                return;
            }
        }

        // Levels not listed here leave the statement at registred.
        switch (MSettings.subscriptionLevel) {
            case full:
                CGlobalDatas.userStatement = UserStatement.fullsubscription;
                break;
            case simple:
                CGlobalDatas.userStatement = UserStatement.simplesubscription;
                break;
            case first_test:
                CGlobalDatas.userStatement = UserStatement.first_test;
                break;
        }

    }

    /**
     * Removes the stored Bluetooth device. The config rows are deleted outright, not marked
     * deleted, and the in-memory values are cleared here rather than by reading config again.
     */
    public void DeleteBluetoothDevice() {
        // This replaces "@Name" inside the SQL text. It is not a bound parameter.
        String newSQL = "Delete from 'config' where Name='@Name'".replace("@Name", "BluetoothMacAddress");
        SQLQUEUE_add(newSQL);
        MSettings.BluetoothMacAddress = "";

        newSQL = "Delete from 'config' where Name='@Name'".replace("@Name", "BluetoothMacAddressName");
        SQLQUEUE_add(newSQL);
        MSettings.BluetoothMacAddressName = "";
    }

    /**
     * Removes the driver's identity and the per-driver tables on a separate thread, so the caller
     * does not wait while the statements are queued.
     */
    private void DeleteDriver() {
        (new Thread(new Runnable() {

            public void run() {

                String newSQL;
                newSQL = "Delete from 'config' where Name='@Name'".replace("@Name", "DriverFirstName");

                SQLQUEUE_add(newSQL);
                MSettings.DriverFirstName = "";

                newSQL = "Delete from 'config' where Name='@Name'".replace("@Name", "DriverLastName");
                SQLQUEUE_add(newSQL);
                MSettings.DriverLastName = "";

                newSQL = "Delete from 'config' where Name='@Name'".replace("@Name", "DriverId");
                SQLQUEUE_add(newSQL);
                MSettings.DriverId = "";

                // 'events' is dropped and not recreated here.
                SQLQUEUE_add("DROP TABLE IF EXISTS 'events'");
                // 'dynamic_events' is dropped first so that the CREATE IF NOT EXISTS that follows
                // builds a new, empty table with this layout. Without the drop, an existing table
                // would keep its rows and columns.
                SQLQUEUE_add("DROP TABLE IF EXISTS 'dynamic_events'");


                SQLQUEUE_add("CREATE TABLE IF NOT EXISTS 'dynamic_events'("
                        /** Primary Key */
                        + " 'Id' Integer Primary Key AUTOINCREMENT NOT NULL "
                        /** general data */
                        + ",'driver_id' CHAR(22) NOT NULL DEFAULT ('')"
                        + ", 'staff' TINYINT(1) NOT NULL DEFAULT (0)"
                        + ",'driver_type' TINYINT(1) NOT NULL DEFAULT (0)"
                        + ", 'slot_number' TINYINT(1) NOT NULL DEFAULT (0)"                 //additional info
                        + ",'card_statement' TINYINT(1) NOT NULL DEFAULT (0)"               //additional info
                        /** data from tachograph */
                        + ",'Odometer' INTEGER NOT NULL DEFAULT (0)"
                        + ",'Numberplate'  CHAR(22) NOT NULL DEFAULT ('')"
                        + ",'tachograph_time' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)"
                        + ", 'driver_activity' CHAR(20) NOT NULL DEFAULT ('')"      //not number!
                        /** standard data for database */
                        + ",'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)"
                        + ", 'Source' CHAR(1)NOT NULL DEFAULT ('T')"
                        /** upload data */
                        + ", 'WasUploaded' TINYINT(1) NOT NULL DEFAULT (0) "
                        + ",'SuccesfulUploaded' TINYINT(1) NOT NULL DEFAULT (0) "//Succesful upload
                        + ",'UploadedTime' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)"
                        + ",'Deleted' TINYINT(1) NOT NULL DEFAULT (0)"
                        + ");");

                // These tables are dropped and not recreated here.
                SQLQUEUE_add("DROP TABLE IF EXISTS 'start_events'");

                SQLQUEUE_add("DROP TABLE IF EXISTS 'MOperatorView'");
                SQLQUEUE_add("DROP TABLE IF EXISTS 'BasicCardView'");
                SQLQUEUE_add("DROP TABLE IF EXISTS 'CompensationView'");
                SQLQUEUE_add("DROP TABLE IF EXISTS 'Location'");
                SQLQUEUE_add("DROP TABLE IF EXISTS 'Location_Provider_Statement'");
                SQLQUEUE_add("DROP TABLE IF EXISTS 'NoExtendedDrivingTime_NoReducedDailyRest'");
                SQLQUEUE_add("DROP TABLE IF EXISTS 'RestButtons'");
                SQLQUEUE_add("DROP TABLE IF EXISTS 'Staff_Statement'");



                // Called after every statement above has been queued.
                DriverHasBeenDeleted();

            }
        })

        ).start();
    }
    
					
	/**
	 * Returns the newest Json_response date as a UTC calendar, or null when the table is empty,
	 * the value fails to parse, the query fails or the manager is destroyed. Descending order with
	 * limit 1 means the loop sees at most one row.
	 */
	private Calendar Get_Last_Stored_tachograph_time (){
		try {
            myLog("Get_Last_Stored_tachograph_time");
            String Sql = "Select date as time from Json_response order by date desc limit 1" ;
            myLog("Sql = " + Sql);
			Cursor cursor = db.rawQuery(Sql, null);
			Calendar lastStoredTime = null;
			if (cursor.moveToFirst()) {
                do {
                    if (ManageDDDDataBase_Is_Destroyed) return null;
                    try {
                        // A parse failure is logged and leaves lastStoredTime null, so the caller gets null
                        // just as for an empty table.
                        lastStoredTime = MAccessories.StringToUTCCalendar(cursor.getString( 0 ).trim());
                    } catch (Exception e) {
                        MAccessories.myLogError(group, "1.Get_Last_Stored_tachograph_time Exception = " + e.getLocalizedMessage());
                    }
    	        } while (cursor.moveToNext());
			}
			cursor.close();
			return lastStoredTime;
		} catch (Exception e){ 
			 MAccessories.myLogError(group, "2.Get_Last_Stored_tachograph_time Exception = " + e.getLocalizedMessage());
			 return null;
		}
   }

    /**
     * Returns warnings that are not soft-deleted and whose deadline is at most ten days past,
     * ordered by deadline; null when there are none, on error, or once the manager is destroyed.
     */
    public ArrayList<WarningStr> Get_Warnings (){
        ArrayList<WarningStr>  warnings = new ArrayList<>();
        try {
            myLog("Get_Warnings");
            // date('now','-10 day') gives the UTC date ten days back, so warnings whose deadline
            // passed up to ten days ago are still listed: a deadline nine days past is kept, one
            // eleven days past is dropped. The earliest deadline comes first.
            String Sql = "select * from `warning` where deleted_at is null and deadline>date('now','-10 day') order by deadline" ;
            myLog("Sql = " + Sql);
            // wait until no other query uses the database
            while(IsDBBusy) Thread.sleep(200);
            // Set before the query and cleared only after the cursor is closed, so a waiting
            // caller starts once this read has finished.
            IsDBBusy = true;
            Cursor cursor = db.rawQuery(Sql, null);

            if (cursor.moveToFirst()) {
                do {
                    if (ManageDDDDataBase_Is_Destroyed) return null;
                    try {

                        WarningStr warning = new WarningStr();
                        // valueOf throws when the stored name matches no WarningType constant; the
                        // catch below skips only that row and keeps the rest.
                        warning.name_of_case = WarningType.valueOf(cursor.getString(cursor.getColumnIndex("name_of_case")));
                        // A time that fails to parse also drops just this row.
                        warning.warningtime = CAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("warningtime")).trim());
                        warning.deadline = CAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("deadline")).trim());
                        warning.frequency_day = cursor.getInt( cursor.getColumnIndex("frequency_day" ));
                        warning.no_remained_warning = cursor.getInt( cursor.getColumnIndex("no_remained_warning" ));;
                        warnings.add(warning);
                    } catch (Exception e) {
                        MAccessories.myLogError(group, "1.Get_Last_Stored_tachograph_time Exception = " + e.getLocalizedMessage());
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
            IsDBBusy = false;
            // An empty result returns null rather than an empty list, the same as an error or the
            // destroyed flag, so callers test for null and never see a list of size zero.
            if (warnings.size() == 0) return null;
        } catch (Exception e){
            MAccessories.myLogError(group, "2.Get_Last_Stored_tachograph_time Exception = " + e.getLocalizedMessage());
            return null;
        }
        return warnings;
    }

    /**
     * Returns how many warnings are not soft-deleted, or 0 on error or once the manager is
     * destroyed, so 0 alone does not mean there are none.
     */
    public int Get_No_Warning (){
        int theNumber = 0;
        try {
            myLog("Get_No_Warning");
            String Sql = "select count(*) as counted from `warning` where deleted_at is null";
            myLog("Sql = " + Sql);
            // wait until no other query uses the database
            while(IsDBBusy){
                if(ManageDDDDataBase_Is_Destroyed) return 0;
                try { Thread.sleep( 100 ); } catch (InterruptedException ignored) { }
            }
            IsDBBusy = true;
            Cursor cursor = db.rawQuery(Sql, null);

            if (cursor.moveToFirst()) {
                do {
                    if (ManageDDDDataBase_Is_Destroyed) return 0;
                    try {
                        // count(*) yields one row; its value is read as text and parsed, and a
                        // parse failure leaves theNumber at 0.
                        theNumber = Integer.valueOf(cursor.getString(0).trim());
                    } catch (Exception e) {
                        MAccessories.myLogError(group, "Get_No_Warning Exception = " + e.getLocalizedMessage());
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
            IsDBBusy = false;
            myLog("Get_No_Warning = " + theNumber);
        } catch (Exception e){
            MAccessories.myLogError(group, "Get_No_Warning Exception = " + e.getLocalizedMessage());
            return 0;
        }
        return theNumber;
    }

    /**
     * Returns the Content of the last row for Name among rows with deleted=0, "" when none match
     * or the query fails, and null when the manager is destroyed.
     */
    private String GetActualDriverContentFromConfing (String Name){
				try {
	    	    	String Sql_command = "Select Content from  'config' where Name=? and deleted=0";
	    	    	// Name is bound through the ? placeholder, so it never becomes part of the SQL
	    	    	// text.
	    	    	Cursor cursor = db.rawQuery(Sql_command, new String[]{Name});
					String theContent = "";
					if (cursor.moveToFirst()) {
	    		        do {
                            if (ManageDDDDataBase_Is_Destroyed) return null;
                            // Each row overwrites theContent, so with duplicate rows for one name
                            // the last one returned wins.
                            try { theContent = cursor.getString(0); } catch (Exception ignored) {}
	    		        } while (cursor.moveToNext());
	    			}
					cursor.close();
					return theContent;
				} catch (Exception e) { 
					 MAccessories.myLogError(group, "GetActualDriverContentFromConfing Exception = " + e.getLocalizedMessage());
					 return "";
				}
		    } //-- END GetActualDriverContentFromConfing -----------------------------------------------------------------
			
		
		/**
		 * Each save method queues the delete of the old row before the insert of the new one; when
		 * the queue runs commands in that order, one row per name remains. If building the insert
		 * throws, for example on a null Boolean flag, the delete is already queued and the name is
		 * left with no row.
		 */
		private void Save_EnableVoiceAutomaticManage(){
			try {
	    		//============================================================ Delete old setting ==========================================
				String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "EnableVoiceAutomaticManage");
				this.SQLQUEUE_add(SQL_Command);
				
				//============================================================ Save new setting ==========================================
				SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "EnableVoiceAutomaticManage");
				if (MSettings.EnableVoiceAutomaticManage) 	SQL_Command = SQL_Command.replace("@Content", "YES");
				else SQL_Command = SQL_Command.replace("@Content", "NO");
				this.SQLQUEUE_add(SQL_Command);
	    		
	    	} catch (Exception e) {
	    		MAccessories.myLogError(group, "Save_EnableVoiceAutomaticManage Exception = " + e.getLocalizedMessage());
	          }
		  } //-- END Save_EnableVoiceAutomaticManage -----------------------------------------------------------------

    public void SAVE_CheckNightWorking (){
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "CheckNightWorking");
            this.SQLQUEUE_add(SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "CheckNightWorking");
            if (MSettings.CheckNightWorking)    SQL_Command = SQL_Command.replace("@Content", "YES");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_CheckNightWorking Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_CheckNightWorking -----------------------------------------------------------------

    public void SAVE_reduced_rest_strict(){
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "reduced_rest_strict");
            this.SQLQUEUE_add(SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "reduced_rest_strict");
            // This flag is read from CGlobalDatas, not MSettings.
            if (CGlobalDatas.reduced_rest_strict)    SQL_Command = SQL_Command.replace("@Content", "YES");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_reduced_rest_strict Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_reduced_rest_strict -----------------------------------------------------------------
    public void SAVE_RegisteredUser(){
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "RegisteredUser");
            this.SQLQUEUE_add(SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "RegisteredUser");
            if (CGlobalDatas.RegisteredUser)    SQL_Command = SQL_Command.replace("@Content", "YES");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_CheckNightWorking Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_RegisteredUser -----------------------------------------------------------------

    /**
     * Writes the device row in one statement, unlike SAVE_device, which deletes first and writes
     * nothing for CDevice_types.NULL.
     */
    public void Save_Front005_device(CDevice_types value){
			try {
				//============================================================ Save new device, replacing the old one ==========================================

				String Sql_statement = "Replace into 'config' (Name,Content, Deleted) values ('device','CcCc',0)".replace("CcCc", value.name().trim());
				this.SQLQUEUE_add(Sql_statement);
	    		
	    	} catch (Exception e) {
        CAccessories.myLogError("ManageSettings", "addBluetoothDevice Exception=" + e.getLocalizedMessage());
        myLoge( "addBluetoothDevice Exception=" + e.getLocalizedMessage());
    }
		  } //-- END Save_Front005_device -----------------------------------------------------------------


    public void SAVE_WaitForAcceptdeviceWasChanged(){
        try {
            //============================================================ Delete old Setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "WaitForAcceptdeviceWasChanged");
            this.SQLQUEUE_add(SQL_Command);

            //============================================================ Save setting ==========================================
            if (! CGlobalDatas.WaitForAcceptdeviceWasChanged) return;
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "WaitForAcceptdeviceWasChanged");
            if (CGlobalDatas.WaitForAcceptdeviceWasChanged)     SQL_Command = SQL_Command.replace("@Content", "YES");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_WaitForAcceptdeviceWasChanged Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_WaitForAcceptdeviceWasChanged -----------------------------------------------------------------





public void SAVE_CheckBaseOfWorkingTime (){
    try {
        //============================================================ Delete old setting ==========================================
        String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "CheckBaseOfWorkingTime");
        this.SQLQUEUE_add(SQL_Command);

        //============================================================ Save new setting ==========================================
        SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "CheckBaseOfWorkingTime");
        if (MSettings.CheckBaseOfWorkingTime)    SQL_Command = SQL_Command.replace("@Content", "YES");
        else SQL_Command = SQL_Command.replace("@Content", "NO");
        this.SQLQUEUE_add(SQL_Command);

    } catch (Exception e) {
        MAccessories.myLogError(group, "SAVE_CheckBaseOfWorkingTime Exception = " + e.getLocalizedMessage());
    }
} //-- END SAVE_CheckBaseOfWorkingTime -----------------------------------------------------------------


    public void SAVE_AcceptGDPR (){
        // This log line is outside the try; a null AcceptGDPR throws to the caller before any
        // command is queued.
        myLog("SAVESAVE_AcceptGDPR start SAVE_AcceptGDPR = " + MSettings.AcceptGDPR.toString());
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "AcceptGDPR");
            this.SQLQUEUE_add(SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "AcceptGDPR");
            if (MSettings.AcceptGDPR)    SQL_Command = SQL_Command.replace("@Content", "YES");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_AcceptGDPR Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_AcceptGDPR -----------------------------------------------------------------









    public void SAVE_IsEndOfBetaTest (){
        // Outside the try; a null IsEndOfBetaTest throws to the caller before anything is queued.
        myLog("SAVE_IsEndOfBetaTest start SAVE_IsEndOfBetaTest = " + MSettings.IsEndOfBetaTest.toString());
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "IsEndOfBetaTest");
            this.SQLQUEUE_add(SQL_Command);
            myLog("Delete old driver firstname SQL_Command =" + SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "IsEndOfBetaTest");
            if (MSettings.IsEndOfBetaTest)    SQL_Command = SQL_Command.replace("@Content", "YES");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);
            myLog("SQL_Insert_Settings SQL_Command =" + SQL_Command);


        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_IsEndOfBetaTest Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_IsEndOfBetaTest -----------------------------------------------------------------
    public void SAVE_crossborder_enter_automatically (){
        // Outside the try; a null flag throws to the caller before anything is queued.
        myLog("SAVE_ crossborder_enter_automatically start SAVE_IsEndOfBetaTest = " + CGlobalDatas.crossborder_enter_automatically.toString());
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "crossborder_enter_automatically");
            this.SQLQUEUE_add(SQL_Command);
            myLog("Delete old driver firstname SQL_Command =" + SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "crossborder_enter_automatically");
            if (CGlobalDatas.crossborder_enter_automatically)    SQL_Command = SQL_Command.replace("@Content", "YES");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);


        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_crossborder_enter_automatically Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_crossborder_enter_automatically -----------------------------------------------------------------
    public void SAVE_dafni_introduced (){
        // Outside the try; a null dafni_introduced throws to the caller before anything is queued.
        myLog("SAVE_ SAVE_crossborder_enter_automatically start SAVE_crossborder_enter_automatically = " + CGlobalDatas.dafni_introduced.toString());
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "dafni_introduced");
            this.SQLQUEUE_add(SQL_Command);
            myLog("Delete old driver firstname SQL_Command =" + SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "dafni_introduced");
            if (CGlobalDatas.dafni_introduced)    SQL_Command = SQL_Command.replace("@Content", "YES");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);


        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_dafni_introduced Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_dafni_introduced -----------------------------------------------------------------
    public void SAVE_get_crossborder_signal (){
        // Outside the try; a null get_crossborder_signal throws to the caller before anything is
        // queued.
        myLog("SAVE_ get_crossborder_signal start SAVE_get_crossborder_signal = " + CGlobalDatas.get_crossborder_signal.toString());
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "get_crossborder_signal");
            this.SQLQUEUE_add(SQL_Command);
            myLog("Delete old driver firstname SQL_Command =" + SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "get_crossborder_signal");
            if (CGlobalDatas.get_crossborder_signal)    SQL_Command = SQL_Command.replace("@Content", "YES");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);


        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_get_crossborder_signal Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_get_crossborder_signal -----------------------------------------------------------------

    public void SAVE_speaker_on (){
        // Outside the try; a null speaker_on throws to the caller before anything is queued.
        myLog("SAVE_ speaker_on start speaker_on = " + CGlobalDatas.speaker_on.toString());
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "speaker_on");
            this.SQLQUEUE_add(SQL_Command);
            myLog("Delete speaker_on SQL_Command =" + SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "speaker_on");
            // This name stores TRUE, not YES, when the speaker is on, and NO when it is off, so a
            // reader of the speaker_on row sees TRUE or NO.
            if (CGlobalDatas.speaker_on)    SQL_Command = SQL_Command.replace("@Content", "TRUE");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);


        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_get_crossborder_signal Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_speaker_on -----------------------------------------------------------------
    public void SAVE_AcceptNewsLetters (){
        // This log line reads MSettings.AcceptGDPR outside the try, so a null there throws to the
        // caller before anything is queued.
        myLog("SAVESAVE_AcceptGDPR start SAVE_AcceptGDPR = " + MSettings.AcceptGDPR.toString());
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "AcceptNewsLetters");
            this.SQLQUEUE_add(SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "AcceptNewsLetters");
            if (MSettings.AcceptNewsLetters)    SQL_Command = SQL_Command.replace("@Content", "YES");
            else SQL_Command = SQL_Command.replace("@Content", "NO");
            this.SQLQUEUE_add(SQL_Command);

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_AcceptNewsLetters Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_AcceptNewsLetters -----------------------------------------------------------------
public void SAVE_AcceptNewsLetters (Boolean value){

        // Both settings holders get the value before saving, and the save reads
        // MSettings.AcceptNewsLetters. A null value throws when unboxed inside the save, after the
        // delete is queued.
        MSettings.AcceptNewsLetters = value;
        CGlobalDatas.AcceptNewsLetters = value;

        SAVE_AcceptNewsLetters();
        }

		public void SAVE_Law_night_start (){
			try {

	    		//============================================================ Delete old setting ==========================================
				String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "Law_night_start");
				this.SQLQUEUE_add(SQL_Command);
				
				//============================================================ Save new setting ==========================================
				SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "Law_night_start");
				// String.valueOf stores the field's text form as Content.
				SQL_Command = SQL_Command.replace("@Content", String.valueOf(CGlobalDatas.Law_night_start));
				this.SQLQUEUE_add(SQL_Command);
	    		
	    	} catch (Exception e) {
        MAccessories.myLogError(group, "SAVE_Law_night_start Exception = " + e.getLocalizedMessage());
    }
		  } //-- END SAVE_Law_night_start -----------------------------------------------------------------

    public void SAVE_Shift_night_start (){
        try {

            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "Shift_night_start");
            this.SQLQUEUE_add(SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "Shift_night_start");
            // The Shift_night_start row holds CGlobalDatas.StartNight22 in its String.valueOf
            // form.
            SQL_Command = SQL_Command.replace("@Content", String.valueOf(CGlobalDatas.StartNight22));
            this.SQLQUEUE_add(SQL_Command);

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_Law_night_start Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_Shift_night_start -----------------------------------------------------------------
    public void SAVE_Shift_night_stop (){
        try {

            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "Shift_night_stop");
            this.SQLQUEUE_add(SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "Shift_night_stop");
            // The Shift_night_stop row holds CGlobalDatas.StopNinght06 in its String.valueOf form.
            SQL_Command = SQL_Command.replace("@Content", String.valueOf(CGlobalDatas.StopNinght06));
            this.SQLQUEUE_add(SQL_Command);

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_Law_night_stop Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_Shift_night_stop -----------------------------------------------------------------


    public void SAVE_worktimeset (){
        try {
            // The in-memory flag is set true before queueing, and the stored Content is always
            // YES; this method never records false.
            MSettings.worktimeset = true;
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "worktimeset");
            this.SQLQUEUE_add(SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "worktimeset");
            SQL_Command = SQL_Command.replace("@Content", "YES");
            this.SQLQUEUE_add(SQL_Command);

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_worktimeset Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_worktimeset -----------------------------------------------------------------

    public void SAVE_Law_night_stop (){
        try {
            // Marked modified before anything is queued, so it stays true even when queueing
            // throws; SAVE_Law_night_start does not set it.
            CGlobalDatas.WorkTimeSettingModified = true;

            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "Law_night_stop");
            this.SQLQUEUE_add(SQL_Command);

            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "Law_night_stop");
            SQL_Command = SQL_Command.replace("@Content", String.valueOf(CGlobalDatas.Law_night_stop));
            this.SQLQUEUE_add(SQL_Command);

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_Law_night_stop Exception = " + e.getLocalizedMessage());
        }

    } //-- END SAVE_Law_night_stop -----------------------------------------------------------------

    public void SAVE_IMEI (){
            try {
                //============================================================ Delete old setting ==========================================
                String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "IMEI");
                this.SQLQUEUE_add(SQL_Command);
                myLog("Delete old IMEI");
                // A null or blank IMEI leaves no IMEI row, since the delete is already queued.
                if (MSettings.IMEI == null) return;
                if (MSettings.IMEI.trim().equals("" )) return;

                //============================================================ Save new setting ==========================================
                SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "IMEI");
                // quotes are doubled so the value stays inside the SQL string literal
                SQL_Command =SQL_Command.replace("@Content", MSettings.IMEI.replace("'", "''"));
                this.SQLQUEUE_add(SQL_Command);
                myLoge("SAVE_IMEI is succeess SAVE_IMEI = " + MSettings.IMEI);

            } catch (Exception e) {
                MAccessories.myLogError(group, "1.SAVE_Name Exception = " + e.getLocalizedMessage());
            }
    } //-- END SAVE_IMEI -----------------------------------------------------------------



    public void SAVE_device (){
        try {
            //============================================================ Delete old setting ==========================================
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "device");
            this.SQLQUEUE_add(SQL_Command);
            myLog("Delete old device");
            // A device of NULL leaves no row after the delete; a null device field throws, is
            // logged, and also leaves the delete without an insert.
            if (MSettings.device.equals(CDevice_types.NULL)) return;
            //============================================================ Save new setting ==========================================
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "device");
            // name() yields a Java identifier, so no quote doubling is needed here.
            SQL_Command =SQL_Command.replace("@Content", MSettings.device.name());
            this.SQLQUEUE_add(SQL_Command);
            myLoge("SAVE_device is succeess SAVE_device = " + MSettings.device.name());

        } catch (Exception e) {
            MAccessories.myLogError(group, "SAVE_device Exception = " + e.getLocalizedMessage());
        }
    } //-- END SAVE_device -----------------------------------------------------------------

    /**
     * The row name is "local". A null LocalLanguage throws after the delete is queued, so the old
     * row is removed and no new one is written.
     */
    public void SAVE_LocalLanguage (){
			try {             
	    		//============================================================ Delete old setting ==========================================
				String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "local");
				this.SQLQUEUE_add(SQL_Command);
				myLog("Delete old local");
				
				//============================================================ Save new setting ==========================================
				SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "local");
				// quotes are doubled so the value stays inside the SQL string literal
				SQL_Command =SQL_Command.replace("@Content", MSettings.LocalLanguage.replace("'", "''"));
				this.SQLQUEUE_add(SQL_Command);
				myLog("SAVE_LocalLanguage is succeess SAVE_LocalLanguage = " + MSettings.LocalLanguage);
	    		
	    	} catch (Exception e) {
        MAccessories.myLogError(group, "1.SAVE_LocalLanguage Exception = " + e.getLocalizedMessage());
    }
		  } //-- END SAVE_LocalLanguage -----------------------------------------------------------------


    public void SAVE_LocalLanguage(Boolean isWaitforexecute) {
        try {

            // First of all delete local if configured wait for the end of saving
            while(IsDBBusy){
                // IsDBBusy is a static flag, so this busy-wait is shared by every instance. It
                // polls every 200 ms until the flag clears, then claims it for the direct writes
                // below.
                Thread.sleep(200);
            }

            IsDBBusy = true;
            // Unlike the other savers, this one writes straight through db rather than through
            // SQLQUEUE, so the delete and insert run on the calling thread in this order.
            final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name","local");
            db.execSQL(CSV_1);

            myLog("Delete old local");

            final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                    replace("@Name", "local").
                    replace("@Content",MSettings.LocalLanguage.replace("'", "''"));


            db.execSQL(CSV_2);


            myLog("SAVE_LocalLanguage is succeess SAVE_LocalLanguage = " + MSettings.LocalLanguage) ;


        }catch (Exception ex){
            MAccessories.myLogError(group, "1.SAVE_LocalLanguage Exception = " +  ex.getLocalizedMessage());
        }
        // The flag is cleared after the catch, so it is released whether the delete and insert
        // succeeded or threw.
        IsDBBusy = false;
    }

    public void SAVE_Application_has_been_introduced(){
        try {
            // Runs only until the flag is set, and only for a user with a license number or a
            // registered user. It inserts without deleting, so each call that passes the checks
            // adds another row.
            if(CGlobalDatas.Application_has_been_introduced == true)
                return;

            if(MSettings.driver_s_license_number.trim().equals("") && CGlobalDatas.RegisteredUser == false)
                return;

            String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                    replace("@Name", "Application_has_been_introduced").
                    replace("@Content","YES");




            SQLQUEUE_add(CSV_2);
            myLog("SAVE_Application_has_been_introduced is succeess "  );
        }catch (Exception ex){
            MAccessories.myLogError(group, "SAVE_Application_has_been_introduced Exception = " +  ex.getLocalizedMessage());
        }
    }



    // SAVE to the local database

    public void SAVE_EmailAddress(){
        try {

            // First of all delete local
            final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name","EmailAddress");
            // Every config key follows the same pattern: delete its rows, then insert one. The
            // delete-insert pair keeps a single row per Name. GetContentOfConfig returns the last
            // row it reads, so duplicates would make the result depend on row order.
            SQLQUEUE_add(CSV_1);
            myLog("Delete old EmailAddress");
            if(MSettings.EmailAddress == null)
                return;
            if(MSettings.EmailAddress.trim().equals(""))
                return;
            final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                    replace("@Name", "EmailAddress").
                    replace("@Content",MSettings.EmailAddress.replace("'", "''"));


            SQLQUEUE_add(CSV_2);


            myLog("SAVE_EmailAddress is succeess SAVE_EmailAddress = " + MSettings.EmailAddress) ;


        }catch (Exception ex){
            MAccessories.myLogError(group, "1.SAVE_EmailAddress Exception = " +  ex.getLocalizedMessage());
        }
    }



    public void SAVE_driver_s_license_number(){
        try {

            // Here the checks come before the delete, so an empty number leaves the previously
            // stored row untouched.
            if(MSettings.driver_s_license_number == null)
                return;


            if(MSettings.driver_s_license_number.trim().equals("")){
               return;
            };

            // First of all delete local
            final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name","driver_s_license_number");
            SQLQUEUE_add(CSV_1);
            myLog("Delete old driver_s_license_number");

            final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                    replace("@Name", "driver_s_license_number").
                    replace("@Content",MSettings.driver_s_license_number.replace("'", "''"));


            SQLQUEUE_add(CSV_2);


            myLog("SAVE_driver_s_license_number is succeess SAVE_driver_s_license_number = " + MSettings.driver_s_license_number) ;


        }catch (Exception ex){
            MAccessories.myLogError(group, "1.SAVE_driver_s_license_number Exception = " +  ex.getLocalizedMessage());
        }
    }


    public void SAVE_Name(){

        if(!(MSettings.DriverFirstName == null))
            if(!MSettings.DriverFirstName.trim().equals(""))
                if(!GetActualDriverContentFromConfing("DriverFirstName").equals(MSettings.DriverFirstName)) {
                    try {

                        // First of all delete local
                        final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name", "DriverFirstName");
                        SQLQUEUE_add(CSV_1);

                        final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                                replace("@Name", "DriverFirstName").
                                replace("@Content", MSettings.DriverFirstName.replace("'", "''"));


                        SQLQUEUE_add(CSV_2);

                    } catch (Exception ex) {
                        MAccessories.myLogError(group, "1.SAVE_Name Exception = " + ex.getLocalizedMessage());
                    }
                }

        if(!(MSettings.DriverLastName == null))
            if(!MSettings.DriverLastName.trim().equals(""))
                if(!GetActualDriverContentFromConfing("DriverLastName").equals(MSettings.DriverLastName))
                try {

                    // First of all delete local
                    final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name","DriverLastName");
                    SQLQUEUE_add(CSV_1);

                    final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                            replace("@Name", "DriverLastName").
                            replace("@Content",MSettings.DriverLastName.replace("'", "''"));


                    SQLQUEUE_add(CSV_2);


                }catch (Exception ex){
                    MAccessories.myLogError(group, "2.SAVE_Name Exception = " +  ex.getLocalizedMessage());
                }


    }





    private void SAVE_StopWarningTime1() {



        if (!(MSettings.DriverBirthday == null))
            if (!GetActualDriverContentFromConfing("StopWarningTime1").equals(String.valueOf(MSettings.StopWarningTime1))) {


                try {
                    // First of all delete local
                    final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name", "StopWarningTime1");
                    SQLQUEUE_add(CSV_1);

                    final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                            replace("@Name", "StopWarningTime1").
                            replace("@Content", String.valueOf( MSettings.StopWarningTime1));


                    SQLQUEUE_add(CSV_2);


                }catch (Exception ex){
                    MAccessories.myLogError(group, "SAVE_StopWarningTime1 Exception = " +  ex.getLocalizedMessage());
                }
            }
    }

    public void recreate_warning(){
        myLog("recreate_warning");

        // The table is dropped first because CREATE TABLE IF NOT EXISTS alone would keep an
        // existing table with its old rows and columns.
        SQLQUEUE_add("DROP TABLE IF EXISTS 'warning'");
        SQLQUEUE_add("CREATE TABLE IF NOT EXISTS `warning`( Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name_of_case CHAR (45) NOT NULL DEFAULT (''), priority TINYINT (2) NOT NULL DEFAULT (0),warningtime DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), deadline DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), frequency_day INTEGER NOT NULL DEFAULT (1), no_remained_warning TINYINT (2) NOT NULL DEFAULT (10), Created_at  DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), Deleted_at DATETIME DEFAULT (null));");

        if(MSettings.DriverBirthday != null)
             SQLQUEUE_add("insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values ('birthday','@deadline','@deadline',1)".replace("@deadline", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.NextBirthday(MSettings.DriverBirthday))));

        if(MSettings.DriverCardValidityStop != null)
            SQLQUEUE_add("insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values ('driverCardValidityStop','@warningtime','@deadline',10)".replace("@deadline", CAccessories.DatetoyyyyMMddToDatabase_UTC(MSettings.DriverCardValidityStop)).
                    replace("@warningtime", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(MSettings.DriverCardValidityStop, -31))));

        // The card-read warning is derived from the last tachograph read. A read on day 0 gives a
        // warning on day 21 and a deadline on day 28.
        if(MSettings.LastJsontachographTime != null)
            SQLQUEUE_add("insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values ('readdrivercard','@warningtime','@deadline',10)".
                    replace("@deadline", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(MSettings.LastJsontachographTime, 28))).
                    replace("@warningtime", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(MSettings.LastJsontachographTime, 21))));
        else
            SQLQUEUE_add("insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values ('readdrivercard','@warningtime','@deadline',10)".
                    replace("@deadline", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.CalendarNowUTC())).
                    replace("@warningtime", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.CalendarNowUTC())));

        // Blocks the caller, polling every 200 ms, until the shared queue is empty. On return the
        // drop, create and inserts above have left the queue. An interrupt is only printed and the
        // wait continues.
        while(SQLQUEUE.size() != 0){
            myLog("SQLQUEUE.size() = " + SQLQUEUE.size());
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        myLog("SQLQUEUE.size() = " + SQLQUEUE.size());


    }

    public void SAVE_Join_To_Company(JoinToCompanyStr joinToCompany) {
        // Nothing in MSettings is touched unless a response exists and its errorcode is 0.
        if(joinToCompany == null)
            return;
        if(joinToCompany.errorcode != 0)
            return;
        MSettings.device = CDevice_types.join_to_company;
        SAVE_device();

        // Each MSettings field is assigned before its SAVE call, because the SAVE methods read
        // their value from MSettings, not from joinToCompany.
        MSettings.DriverId = joinToCompany.card_id;
        SAVE_DriverId();
        MSettings.DriverCardValidityStop = joinToCompany.card_expires_at;
        Save_DriverCardValidityStop();

        MSettings.Company_name = joinToCompany.company_name;
        SAVE_Company_name();

        MSettings.Company_id = joinToCompany.company_id;
        SAVE_Company_id();

    }

    public void SAVE_Birthday() {

        if(MSettings.DriverBirthday != null) {
            myLog("1. DriverBirthday = " + CAccessories.DatetoyyyyMMddToDatabase_UTC(MSettings.DriverBirthday));
            // The birthday is stored and compared as a UTC date-only string, so a change of time
            // within the same day does not trigger a save.
            if(!GetActualDriverContentFromConfing("Birthday").equals(CAccessories.DatetoyyyyMMddToDatabase_UTC(MSettings.DriverBirthday)))
            try {
                // First of all delete local
                final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name", "Birthday");
                SQLQUEUE_add(CSV_1);

                final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                        replace("@Name", "Birthday").
                        replace("@Content", CAccessories.DatetoyyyyMMddToDatabase_UTC(MSettings.DriverBirthday));
                myLog("DriverBirthday = " + CAccessories.DatetoyyyyMMddHHmmss(MSettings.DriverBirthday) + " ..: " + CAccessories.DatetoyyyyMMddToDatabase_UTC(MSettings.DriverBirthday));


                SQLQUEUE_add(CSV_2);

                // The old birthday row is soft-deleted by stamping Deleted_at before the new one
                // is queued. If the update ran after the insert, it would match the new 'birthday'
                // row as well.
                SQLQUEUE_add("update `warning` set Deleted_at=date('now') where name_of_case='birthday'");
                // The birthday warning fires on its deadline day (warningtime equals deadline),
                // and no_remained_warning is 1, so it repeats once.
                SQLQUEUE_add("insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values ('birthday','@deadline','@deadline',1)".replace("@deadline", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.NextBirthday(MSettings.DriverBirthday))));

                // The service is told after both warning statements are queued, so it can re-read
                // the warning table.
                sendmessagetoservice( CGlobalHandlerTypes.warningwaschanged);



            }catch (Exception ex){
                MAccessories.myLogError(group, "1.SAVE_Birthday Exception = " +  ex.getLocalizedMessage());
            }

        }

    }

    public void Save_DriverCardValidityStop() {
        myLog (  "Card_info Save Save_DriverCardValidityStop");
        if(!(MSettings.DriverCardValidityStop == null)){
            // The config value uses the date-time format from DatetoyyyyMMddHHmmsstoDatabase,
            // while the warning rows below use the UTC date-only format.
            if(!GetActualDriverContentFromConfing("DriverCardValidityStop").equals(MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.DriverCardValidityStop))){
                try {
                    // First of all delete local
                    final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name","DriverCardValidityStop" );
                    SQLQUEUE_add(CSV_1);

                    final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                            replace("@Name", "DriverCardValidityStop").
                            replace("@Content", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.DriverCardValidityStop));

                    SQLQUEUE_add(CSV_2);

                    SQLQUEUE_add("update `warning` set Deleted_at=date('now') where name_of_case='driverCardValidityStop'");
                    // Same layout as the other expiry warnings: the deadline is the stop date and
                    // warnings begin 31 days earlier, up to 10 times.
                    SQLQUEUE_add("insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values ('driverCardValidityStop','@warningtime','@deadline',10)".replace("@deadline", CAccessories.DatetoyyyyMMddToDatabase_UTC(MSettings.DriverCardValidityStop)).replace("@warningtime", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(MSettings.DriverCardValidityStop, -31))));

                    sendmessagetoservice( CGlobalHandlerTypes.warningwaschanged);

                }catch (Exception ex){
                    MAccessories.myLogError(group, "1.Save_DriverCardValidityStop Exception = " +  ex.getLocalizedMessage());
                }

            }
        }
    }
    public void Save_CardCertificateEOV() {
        myLog (  "Card_info Save Save_CardCertificateEOV");
        if(!(MSettings.cardCertificateEOV == null)){
            // Same steps as Save_DriverCardValidityStop: compare, replace the config row,
            // soft-delete the old warning, insert the new one, notify.
            if((!GetActualDriverContentFromConfing("CardCertificateEOV").equals(MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.cardCertificateEOV))) ){
                try {
                    // First of all delete local
                    final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name","CardCertificateEOV");
                    SQLQUEUE_add(CSV_1);

                    final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                            replace("@Name", "CardCertificateEOV").
                            replace("@Content",MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.cardCertificateEOV));

                    SQLQUEUE_add(CSV_2);

                    SQLQUEUE_add("update `warning` set Deleted_at=date('now') where name_of_case='CardCertificateEOV'");
                    SQLQUEUE_add("insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values ('CardCertificateEOV','@warningtime','@deadline',10)".replace("@deadline", CAccessories.DatetoyyyyMMddToDatabase_UTC(MSettings.cardCertificateEOV)).replace("@warningtime", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(MSettings.cardCertificateEOV, -31))));

                    sendmessagetoservice( CGlobalHandlerTypes.warningwaschanged);

                }catch (Exception ex){
                    MAccessories.myLogError(group, "1.Save_CardCertificateEOV Exception = " +  ex.getLocalizedMessage());
                }

            }
        }
    }
    public void Save_MemberStateCertificateEOV() {
        myLog (  "Card_info Save Save_MemberStateCertificateEOV");
        if(!(MSettings.memberStateCertificateEOV == null)){
            // Same steps as Save_CardCertificateEOV, keyed on MemberStateCertificateEOV.
            if((!GetActualDriverContentFromConfing("MemberStateCertificateEOV").equals(MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.memberStateCertificateEOV))) ){
                try {
                    // First of all delete local
                    final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name","MemberStateCertificateEOV");
                    SQLQUEUE_add(CSV_1);

                    final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                            replace("@Name", "MemberStateCertificateEOV").
                            replace("@Content",MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.memberStateCertificateEOV));

                    SQLQUEUE_add(CSV_2);

                    SQLQUEUE_add("update `warning` set Deleted_at=date('now') where name_of_case='MemberStateCertificateEOV'");
                    SQLQUEUE_add("insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values ('MemberStateCertificateEOV','@warningtime','@deadline',10)".replace("@deadline", CAccessories.DatetoyyyyMMddToDatabase_UTC(MSettings.memberStateCertificateEOV)).replace("@warningtime", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(MSettings.memberStateCertificateEOV, -31))));

                    sendmessagetoservice( CGlobalHandlerTypes.warningwaschanged);

                }catch (Exception ex){
                    MAccessories.myLogError(group, "1.Save_MemberStateCertificateEOV Exception = " +  ex.getLocalizedMessage());
                }

            }
        }
    }
    public void SAVE_Company_id() {

        // A Company_id of 0 is treated as unset and is not written.
        if(MSettings.Company_id == 0)
            return;

        if(GetActualDriverContentFromConfing("Company_id").equals(MSettings.DriverId))
            return;
        try {
            // First of all delete local
            final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name", ".Company_id");
            // Rows under both ".Company_id" and "Company_id" are deleted, so only the plain key
            // remains after the insert.
            SQLQUEUE_add(CSV_1);


            final String CSV_1_2 = "Delete from 'config' where Name='@Name'".replace("@Name", "Company_id");
            SQLQUEUE_add(CSV_1_2);




            final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                    replace("@Name", "Company_id").
                    replace("@Content", String.valueOf(MSettings.Company_id));


            SQLQUEUE_add(CSV_2);



        }catch (Exception ex){
            MAccessories.myLogError(group, "SAVE_Company_id Exception = " +  ex.getLocalizedMessage());
        }

    }

    public void SAVE_Company_name() {
        if(MSettings.Company_name == null)
            return;
        if(MSettings.Company_name.trim().equals(""))
            return;

        if(GetActualDriverContentFromConfing("Company_name").equals(MSettings.DriverId))
            return;
        try {
            // First of all delete local
            final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name","Company_name");
            SQLQUEUE_add(CSV_1);

            final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                    replace("@Name", "Company_name").
                    replace("@Content",MSettings.Company_name.replace("'", "''"));


            SQLQUEUE_add(CSV_2);

        }catch (Exception ex){
            MAccessories.myLogError(group, "SAVE_Company_name Exception = " +  ex.getLocalizedMessage());
        }

    }

    public void SAVE_company_group() {
        // The value is read from CGlobalDatas, not MSettings. Null or blank values leave any
        // stored row in place.
        if(CGlobalDatas.company_group == null)
            return;
        if(CGlobalDatas.company_group.trim().equals(""))
            return;

        try {
            // First of all delete local
            final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name","company_group");
            SQLQUEUE_add(CSV_1);

            final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                    replace("@Name", "company_group").
                    replace("@Content",CGlobalDatas.company_group.replace("'", "''"));


            SQLQUEUE_add(CSV_2);

        }catch (Exception ex){
            MAccessories.myLogError(group, "SAVE_Company_name Exception = " +  ex.getLocalizedMessage());
        }

    }


    public void SAVE_DriverId(){
        // A blank DriverId is never written, and an unchanged one is skipped before anything is
        // queued.
        if(MSettings.DriverId.trim().equals("")) return;
        if(GetActualDriverContentFromConfing("DriverId").equals(MSettings.DriverId)) return;

        try {
            // First of all delete local
            final String CSV_1 = "Delete from 'config' where Name='@Name'".replace("@Name","DriverId");
             SQLQUEUE_add(CSV_1);

            final String CSV_2 = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".
                    replace("@Name", "DriverId").
                    replace("@Content",MSettings.DriverId.replace("'", "''"));

             SQLQUEUE_add(CSV_2);
        }catch (Exception ex){
            MAccessories.myLogError(group, "SAVE_DriverId Exception = " +  ex.getLocalizedMessage());
        }

    }

    private void SaveDriversData(final String Company_id, final String DriverId, final String DriverFirstName, final String DriverLastName, final String DriverBirthday) {
        // Runs the same four saves on a new thread and returns at once; the caller does not wait
        // for them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SAVE_DriverId();
                SAVE_Name();
                SAVE_Birthday();
                Save_DriverCardValidityStop();
            }
        }).start();

    }



    public void SaveDriversData() {
        // The same four saves on the calling thread. Each returns once its statements are queued.
        SAVE_DriverId();
        SAVE_Name();
        SAVE_Birthday();
        Save_DriverCardValidityStop();


    }




    private Boolean IsConfigExsisted(String Name, String Content){
        Boolean result = false;

        // Blank content counts as already existing, so callers treat it as nothing to save.
        if(Content.trim().equals(""))
            return true;


        // The values are bound through ? placeholders, so no quote doubling is needed here.
        // count(*)>0 yields 0 or 1, and result is true only for 1.
        Cursor c = db.rawQuery("SELECT count(*)>0 as result FROM 'config' where Name=? and Content=? and deleted=0", new String[]{Name, Content}) ;

        if (c.moveToFirst()) {
            do {
                // While rows are being read, the destroyed flag makes this return false.
                if(ManageDDDDataBase_Is_Destroyed){
                    return false;
                }
                try{
                    result = (Integer.valueOf(c.getString(0).trim())==1);
                }
                catch (Exception ex ) {
                }

            } while (c.moveToNext());
        }
        c.close();
        myLog("IsConfigExsisted = " + result.toString());

        return result;

    }

    /**
     * Returns "" for a blank name or when no undeleted row exists, and null if destroyed while
     * reading. With several rows, the last one read wins.
     */
    private String GetContentOfConfig(String Name){
        String result = "";

        if(Name.trim().equals(""))
            return "";


        Cursor c = db.rawQuery("SELECT Content FROM 'config' where Name=? and deleted=0", new String[]{Name}) ;

        if (c.moveToFirst()) {
            do {
                if(ManageDDDDataBase_Is_Destroyed){
                    return null;
                }
                try{
                    result = c.getString(0).trim();
                }
                catch (Exception ex ) {
                }

            } while (c.moveToNext());
        }
        c.close();
        myLog("GetContentOfConfig = " + result);

        return result;

    }
    public void SAVE_SubscriptionLevel()
    {
        try {
            // Each setter deletes the row for its Name before inserting, so these methods leave at
            // most one config row per Name.
            String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "subscriptionLevel");
            SQLQUEUE_add(SQL_Command);
            myLog("Delete old subscriptionLevel");
            // The delete is queued first, so a NULL level is stored as no row at all.
            if (MSettings.subscriptionLevel.equals(SubscriptionLevels.NULL)) return;
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
                    .replace("@Name", "subscriptionLevel")
                    .replace("@Content", MSettings.subscriptionLevel.name());
            SQLQUEUE_add(SQL_Command);
            myLoge("SAVE_SubscriptionLevel is succeess SAVE_SubscriptionLevel = " + MSettings.subscriptionLevel.name());
        }
        catch (Exception al)
        {
            MAccessories.myLogError(group, "SAVE_SubscriptionLevel Exception = " + al.getLocalizedMessage());
        }
    }
    public void SAVE_Bluetooth_MacAddress()
    {
        // Nothing is queued when the stored value already matches the current setting.
        if (IsConfigExsisted("BluetoothMacAddress", MSettings.BluetoothMacAddress)) return;

        String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "BluetoothMacAddress");
        SQLQUEUE_add(SQL_Command);
        SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
                .replace("@Name", "BluetoothMacAddress")
                .replace("@Content",MSettings.BluetoothMacAddress.replace("'", "''"));
        SQLQUEUE_add(SQL_Command);
        myLog("SAVED Bluetooth_MacAddress_Name = " + GetContentOfConfig("BluetoothMacAddress")
                + " SQL_Command = " + SQL_Command);
    }
    public void SAVE_Bluetooth_MacAddress_Name()
    {
        if (IsConfigExsisted("BluetoothMacAddressName", MSettings.BluetoothMacAddressName)) return;
        myLog("SAVE_Bluetooth_MacAddress_Name = " + MSettings.BluetoothMacAddressName);


        String SQL_Command = "Delete from 'config' where Name='@Name'"
                .replace("@Name", "BluetoothMacAddressName");
        myLog("SQL_Command = " + SQL_Command);
        SQLQUEUE_add(SQL_Command);

        // The delete has already been queued, so a null or blank name clears the stored value.
        if (MSettings.BluetoothMacAddressName == null) return;
        if (MSettings.BluetoothMacAddressName.trim().equals("")) return;
        SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
                .replace("@Name", "BluetoothMacAddressName")
                .replace("@Content",MSettings.BluetoothMacAddressName.replace("'", "''"));
        SQLQUEUE_add(SQL_Command);
        myLog("SAVED Bluetooth_MacAddress_Name = " + GetContentOfConfig("BluetoothMacAddressName")
                + " SQL_Command = " + SQL_Command);
    }
    private void SAVE_TerminalId()
    {
        String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "TerminalId");
        SQLQUEUE_add(SQL_Command);
        SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
                .replace("@Name", "TerminalId")
                .replace("@Content",MSettings.TerminalId.replace("'", "''"));
        SQLQUEUE_add(SQL_Command);
    }
    public void SAVE_Is_voice_exist(String voice_language,Boolean is_voice_exist)
    {
        if (voice_language == null) return;
        String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "is_voice_exist");
        SQLQUEUE_add(SQL_Command);
        SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
                .replace("@Name", "is_voice_exist");
        CGlobalDatas.is_voice_exist = is_voice_exist;
        CGlobalDatas.voice_language = voice_language;
        // Content is stored as language;flag, for example en;1 when a voice exists or en;0 when it
        // does not. The globals are updated before the row is queued.
        SQL_Command = SQL_Command.replace("@Content", CGlobalDatas.voice_language.replace("'", "''").concat(";").concat(String.valueOf(is_voice_exist ? 1 : 0)));
        SQLQUEUE_add(SQL_Command);
    }
    public void SAVE_BuS_Driver(){
        // The setting is stored as its toString text and compared against that same text.
        if (IsConfigExsisted("BusDriver", MSettings.ISBUS.toString())) return;

        String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "BusDriver");
        SQLQUEUE_add(SQL_Command);
        SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
                .replace("@Name", "BusDriver")
                .replace("@Content", MSettings.ISBUS.toString());
        SQLQUEUE_add(SQL_Command);
        myLog("SAVED SAVE_BuS_Driver = " + MSettings.ISBUS.toString()
                + " SQL_Command = " + SQL_Command);
    }
    /**
     * Both keys and all three globals are cleared first. Afterwards at most one of the two keys
     * exists, and neither exists for a null or blank number.
     */
    public void SAVE_community_tax_number_validated(Boolean valid, String validated_community_tax_number_){
        myLog("SAVE_community_tax_number_validated");
        String SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "community_tax_number");
        SQLQUEUE_add(SQL_Command);
        SQL_Command = "Delete from 'config' where Name='@Name'".replace("@Name", "community_tax_number_invalid");
        SQLQUEUE_add(SQL_Command);
        CGlobalDatas.validated_community_tax_number = null;
        CGlobalDatas.validated_community_tax_number_invalid = null;
        CGlobalDatas.validated_community_tax_number_at = null;
        if (validated_community_tax_number_ == null) return;
        if (validated_community_tax_number_.trim().equals("")) return;
        // An invalid number goes under its own key. Both the valid and the invalid path set the
        // _at time to now UTC.
        if (!valid)
        {
            CGlobalDatas.validated_community_tax_number_invalid = validated_community_tax_number_;
            CGlobalDatas.validated_community_tax_number_at = CAccessories.calendarnowUTC();
            SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
                    .replace("@Name", "community_tax_number_invalid")
                    .replace("@Content",validated_community_tax_number_.replace("'", "''"));
            SQLQUEUE_add(SQL_Command);
            return;
        }
        CGlobalDatas.validated_community_tax_number = validated_community_tax_number_;
        CGlobalDatas.validated_community_tax_number_at = CAccessories.calendarnowUTC();
        SQL_Command = "Insert into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
                .replace("@Name", "community_tax_number")
                .replace("@Content",validated_community_tax_number_.replace("'", "''"));
        SQLQUEUE_add(SQL_Command);
        myLog("SAVED SAVE_community_tax_number_validated = " + GetContentOfConfig("BluetoothMacAddress")
                + " SQL_Command = " + SQL_Command);
    }
    public void SaveGDPR(String language)
    {
        myLog("SaveGDPR start language = " + language);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The write is skipped when the manager is destroyed or there is no GDPR text to
                // save.
                if (ManageDDDDataBase_Is_Destroyed) return;
                if (CGlobalDatas.GDPRhtml == null) return;
                if (CGlobalDatas.GDPRhtml.trim().equals("")) return;
                // Polls every 100 ms. If the manager is destroyed while waiting, the thread
                // returns without writing.
                if (IsDBBusy) {
                    do {
                        if (ManageDDDDataBase_Is_Destroyed) return;
                        try {
                            Thread.sleep((long) 100);
                        } catch (InterruptedException ignored) {
                        }
                    } while (IsDBBusy);
                }
                IsDBBusy = true;
                SQLiteStatement s_statement = db.compileStatement("INSERT INTO 'GDPR' (language,file) VALUES(?,?)");
                s_statement.clearBindings();
                s_statement.bindString(1, language);
                String str = new String(CGlobalDatas.GDPRhtml);
                // getBytes() uses the platform default charset. Each call inserts a new row, and
                // nothing here removes earlier rows for the same language.
                s_statement.bindBlob(2, str.getBytes());
                s_statement.executeInsert();
                IsDBBusy = false;
            }
        }).start();
    }
    public void SaveAFSZ(String language)
    {
        myLog("SaveGDPR start language = " + language);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same rules as SaveGDPR, applied to AFSZhtml and the AFSZ table.
                if (ManageDDDDataBase_Is_Destroyed) return;
                if (CGlobalDatas.AFSZhtml == null) return;
                if (CGlobalDatas.AFSZhtml.trim().equals("")) return;
                if (IsDBBusy) {
                    do {
                        if (ManageDDDDataBase_Is_Destroyed) return;
                        try {
                            Thread.sleep((long) 100);
                        } catch (InterruptedException ignored) {
                        }
                    } while (IsDBBusy);
                }
                IsDBBusy = true;
                SQLiteStatement s_statement = db.compileStatement("INSERT INTO 'AFSZ' (language,file) VALUES(?,?)");
                s_statement.clearBindings();
                s_statement.bindString(1, language);
                String str = new String(CGlobalDatas.AFSZhtml);
                s_statement.bindBlob(2, str.getBytes());
                s_statement.executeInsert();
                IsDBBusy = false;
            }
        }).start();
    }
    /**
     * Runs on its own thread and works through dddQueue from the head until it is empty, then
     * calls DeleteFromDddFile.
     */
    private void SaveDddFile()
    {
        myLog("SaveDddFile start");
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true)
                {
                    if (ManageDDDDataBase_Is_Destroyed)
                        return;
                    if (MGlobalDriverData.dddQueue == null)
                        return;
                    myLog("MGlobalDriverData.dddQueue.size() = " + MGlobalDriverData.dddQueue.size());
                    if (MGlobalDriverData.dddQueue.size() == 0)
                        return;
                    // peek, not poll, so the file remains in dddQueue while it is processed.
                    DDDDatabaseFileStr dddFile = (DDDDatabaseFileStr) MGlobalDriverData.dddQueue.peek();
                    if (dddFile.FileType.equals("M"))
                    {
                        //FileType -> M
                        MSettings.LastNumberplate = dddFile.NumberPlate;
                        // One-element arrays act as out parameters that AnalyseDynamicevents can
                        // set.
                        Boolean[] DifferentLorry = new Boolean[]{false};
                        Boolean[] Ferry = new Boolean[]{false};
                        Boolean ShouldUploadtrep2 = AnalyseDynamicevents(DifferentLorry,Ferry);
                        myLog("ShouldUploadtrep2 = " + String.valueOf(ShouldUploadtrep2) + " WasinDifferentLorry =" + String.valueOf(DifferentLorry[0]) + " WasFerry = " + String.valueOf(Ferry[0]));
                        if (DifferentLorry[0])
                        {
                            // Requests tachograph data from 365 days ago up to now.
                            MAccessories.GetTachographDatas(new MGetTachographParametersStr(MAccessories.CalendarNowUTCAddDays(-365),MAccessories.CalendarNowUTC(),false,false,false,true));
                        }
                        // The file is uploaded if it was already marked for upload, if the
                        // analysis asks for it, or if a ferry was seen.
                        dddFile.UploadDdd = (dddFile.UploadDdd || ShouldUploadtrep2 || Ferry[0]);
                        dddFile.CardId = MSettings.DriverId;
                    } else
                    if (dddFile.FileType.equals("C")) {
                        //FileType -> C
                        //Do not save the file if it has the same last event as the previous card file
                        if ((MSettings.LastCFileLastevent != null) && (MSettings.LastCFileLastevent.equals(dddFile.LastEvent))&&(MSettings.LongestRest<25200))
                        {
                            MSettings.SameFirsteventInCDDDFile = true;
                            myLog("MSettings.SameFirsteventInCDDDFile = true;");
                            // The file is dropped from the queue, and this return ends the thread
                            // without calling DeleteFromDddFile.
                            MGlobalDriverData.dddQueue.poll();
                            return;
                        }
                    }
                    SaveDddFile(dddFile);
                    //Queue the file for upload
                    if ((dddFile.UploadDdd)&&(!MSettings.simulation))
                    {
                        myLog("Start Uploaddd");
                        MGlobalDriverData.UploadDddQueue.add(dddFile);
                        UploadDddIntent();
                    }
                    if (dddFile.FileType.equals("C"))
                    {
                        myLog("Save CardWasRead time = " + MAccessories.DatetoyyyyMMddHHmmss(dddFile.CardWasRead));
                        MSettings.CFile_ReadingTime = dddFile.CardWasRead;
                    }
                    // The clone keeps later changes to dddFile.CardWasRead from moving the stored
                    // read time.
                    MSettings.LasttachographReadTime = (Calendar) dddFile.CardWasRead.clone();
                    // Here the item is removed only after it has been saved and queued for upload.
                    // If any earlier step throws, it stays at the head for the next run.
                    MGlobalDriverData.dddQueue.poll();
                    // The loop ends once the queue is empty, which leads to DeleteFromDddFile.
                    if (MGlobalDriverData.dddQueue.size() <= 0) break;
                }
                DeleteFromDddFile();
            }
        }).start();
    }
    /**
     * Returns true for a null file or a null FileName, so the caller skips saving it. The lookup
     * is by FileName only.
     */
    private Boolean Is_Downloaded_ddd_existed(DDDDatabaseFileStr Daddfile)
    {
        if (Daddfile == null) return true;
        if (Daddfile.FileName == null) return true;
        // count(*)>0 yields 0 or 1, read below as the result column.
        String SQL_Commad = "select count(*)>0 as result from dddfile_info where FileName='@FileName'"
                .replace("@FileName",Daddfile.FileName.replace("'", "''"));
        // Waits in 100 ms slices on Waitfree until no other writer holds the busy flag.
        while (IsDBBusy)
            try {
            Waitfree.tryAcquire(100L,TimeUnit.MILLISECONDS);
                }
            catch (InterruptedException e) {e.printStackTrace();}
        IsDBBusy = true;
        Boolean isexisted = false;
        Cursor cursorptr = db.rawQuery(SQL_Commad, null);
        if (cursorptr.moveToFirst())
            do {
                try
                {
                    isexisted = cursorptr.getInt(cursorptr.getColumnIndex("result"))>0;
                } catch (Exception e) {
                    MAccessories.myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + e.getLocalizedMessage());
                }
            }
            while (cursorptr.moveToNext());
        IsDBBusy = false;
        // Both semaphores are released after every lookup, whatever the result.
        Waitfornewdata.release();
        Waitfree.release();
        return isexisted;
    }
    public void Save_Downloaded_ddd(DDDDatabaseFileStr dddFile)
    {
        if (dddFile == null) return;
        //Do not save tachograph file if the database is not ready
        if (!CGlobalDatas.Database_is_ready) return;
        //If the ddd file exists
        if (Is_Downloaded_ddd_existed(dddFile)) return;
        myLog("SaveDddFile");
        String sql = "INSERT INTO 'dddfile' (file) VALUES(?)";
        myLog("sql = " + sql);
        if (db == null)
        {
            myLog("Save_Downloaded_ddd db == null");
            return;
        }
        // The lock only serialises callers that synchronise on this db object. The IsDBBusy wait
        // is still needed for the other writers, which only check the flag.
        synchronized (db) {
            SQLiteStatement s_statement = db.compileStatement(sql);
            s_statement.clearBindings();
            // The stored blob is the gzip form. OriginalFileSize below is taken from ddd.length.
            s_statement.bindBlob(1, dddFile.gzipddd);


            if (IsDBBusy) {
                do {
                    if (ManageDDDDataBase_Is_Destroyed) return;
                    try {
                        Thread.sleep((long) 100);
                    } catch (InterruptedException ignored) {
                    }
                } while (IsDBBusy);
            }
            IsDBBusy = true;
            s_statement.executeInsert();
            // last_insert_rowid is read straight after the insert, on the same connection, so it
            // is the dddfile row that dddfile_info links to. It stays -1 if no row comes back.
            Cursor mCount = db.rawQuery("select last_insert_rowid() as id", null);
            int dddfileId = -1;
            if (mCount.moveToFirst()) {
                dddfileId = mCount.getInt(0);
            }
            myLog("Id = " + dddfileId);
            mCount.close();
            IsDBBusy = false;
            String Sql_SaveDatainfo = "";
            String Sql_MFile = null;
            if (dddFile.FileType.equals("C")) {
                // Card files are recorded with ShouldUpload 0, UploadWasSuccessful 1 and
                // UploadedTime set to now UTC.
                Sql_SaveDatainfo = "Insert into dddfile_info (CardId,DriverFirstName,DriverSureName,FileName,OriginalFileSize, CardWasRead,ShouldUpload, dddfileId, Generation, UploadWasSuccessful, UploadedTime) Values ("
                        .concat("'").concat(dddFile.CardId.replace("'", "''")).concat("',")
                        .concat("'").concat(dddFile.DriverFirstName.replace("'", "''")).concat("',")
                        .concat("'").concat(dddFile.DriverSureName.replace("'", "''")).concat("',")
                        .concat("'").concat(dddFile.FileName.replace("'", "''")).concat("',")
                        .concat(String.format("%d", dddFile.ddd.length)).concat(",")
                        .concat("'").concat(MAccessories.DatetoyyyyMMddHHmmsstoDatabase(dddFile.CardWasRead)).concat("',")
                        .concat("0").concat(",")
                        .concat(String.format("%d", dddfileId)).concat(",")
                        .concat(String.format("%d", dddFile.Generation)).concat(",")
                        .concat("1").concat(",")
                        .concat("'").concat(MAccessories.DatetoyyyyMMddHHmmsstoDatabase(CAccessories.CalendarNowUTC())).concat("'")
                        .concat(")");
            } else {
                Sql_SaveDatainfo = "Insert into dddfile_info (CardId,NumberPlate,DriverSureName,FileType,FileName, OriginalFileSize, CardWasRead,dddfileId, Generation, UploadWasSuccessful, UploadedTime) Values ("
                        .concat("'").concat(dddFile.CardId.replace("'", "''")).concat("',")
                        .concat("'").concat(dddFile.NumberPlate.replace("'", "''")).concat("',")
                        .concat("'").concat(dddFile.NumberPlate.replace("'", "''")).concat("',")
                        .concat("'").concat(dddFile.FileType.replace("'", "''")).concat("',")
                        .concat("'").concat(dddFile.FileName.replace("'", "''")).concat("',")
                        .concat(String.format("%d", dddFile.ddd.length)).concat(",")
                        .concat("'").concat(MAccessories.DatetoyyyyMMddHHmmsstoDatabase(dddFile.CardWasRead)).concat("',")
                        .concat(String.format("%d", dddfileId)).concat(",")
                        .concat(String.format("%d", dddFile.Generation)).concat(",")
                        .concat("1").concat(",")
                        .concat("'").concat(MAccessories.DatetoyyyyMMddHHmmsstoDatabase(CAccessories.CalendarNowUTC())).concat("'")
                        .concat(")");

                // REPLACE writes this file's read time as the last upload time for the vehicleid
                // taken from CardId.
                Sql_MFile = "REPLACE INTO `vehiclelastreadanduploaded` ( `vehicleid` ,`lastuploadtime`) VALUES ('@vehicleid','@time')"
                        .replace("@vehicleid", dddFile.CardId.replace("'", "''"))
                        .replace("@time", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(dddFile.CardWasRead));
                // Cloned so the global does not share the Calendar object with dddFile.
                CGlobalDatas.Vehicle_lastUpload_time = (Calendar) dddFile.CardWasRead.clone();
            }
            myLog("OriginalFileSize = " + dddFile.OriginalFileSize);
            myLog("SQL_Command = " + Sql_SaveDatainfo);
            myLog("Save_Downloaded_ddd = " + Sql_SaveDatainfo);
            SQLiteStatement s_stateme = db.compileStatement(Sql_SaveDatainfo);


            // The busy flag was released after the first insert, so it is awaited again before the
            // info row is written.
            if (IsDBBusy) {
                do {
                    if (ManageDDDDataBase_Is_Destroyed) return;
                    try {
                        Thread.sleep((long) 100);
                    } catch (InterruptedException ignored) {
                    }
                } while (IsDBBusy);
            }
            IsDBBusy = true;
            s_stateme.executeInsert();
            // dddFile.Id becomes the dddfile_info row id, which the upload queue logs and carries.
            mCount = db.rawQuery("select last_insert_rowid() as id", null);
            dddFile.Id = -1;
            if (mCount.moveToFirst()) {
                dddFile.Id = mCount.getInt(0);
            }
            myLog("dddFile.Id = " + dddFile.Id);
            mCount.close();
            if (Sql_MFile != null) {
                myLog("Sql_MFile != null");
                db.execSQL(Sql_MFile);
            }
            IsDBBusy = false;
        }
        myLog("ddd file has been saved dddFile.UploadDdd =" + dddFile.UploadDdd.toString());
        // Without a service handler, no warning is updated and nothing is queued for upload.
        if (AETRService != null) {
            //update warning
            if (dddFile.UploadDdd) {
                if (dddFile.FileType.equals("C")) {
                    // Soft-deletes every open readdrivercard warning, then adds a new one. Its
                    // warning time is now UTC plus 21 days and its deadline is now plus 28 days. A
                    // card read on day 0 warns on day 21 with a deadline on day 28, and
                    // no_remained_warning starts at 10.
                    String SqlCommand = "update `warning` set Deleted_at=date('now') where name_of_case='readdrivercard'";
                    SQLQUEUE_add(SqlCommand);
                    SqlCommand = "insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values ('readdrivercard','@warningtime','@deadline',10)"
                            .replace("@deadline", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(CAccessories.CalendarNowUTC(), 28)))
                            .replace("@warningtime", CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(CAccessories.CalendarNowUTC(), 21)));
                    SQLQUEUE_add(SqlCommand);
                    sendmessagetoservice(CGlobalHandlerTypes.warningwaschanged);
                }
                // The upload queue is created on first use.
                if (MGlobalDriverData.UploadDddQueue == null)
                    MGlobalDriverData.UploadDddQueue = new ConcurrentLinkedQueue<DDDDatabaseFileStr>();
                MGlobalDriverData.UploadDddQueue.add(dddFile);
                myLog("UploadDddQueue.add(datafile) datafile.Id = " + dddFile.Id);
                sendmessagetoservice(CGlobalHandlerTypes.UploaddddFile);
            }
        } else {
            myLog("AETRService != null");
        }
    }
    public void SAVE_Trep02_def() {
        try {
            String Sql = "Delete from 'config' where Name='@Name'"
                    .replace("@Name", "trep02");
            SQLQUEUE_add(Sql);
            // INSERT OR REPLACE follows a queued delete of the same Name.
            Sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
                    .replace("@Name", "trep02")
                    .replace("@Content", CGlobalDatas.trep02.name());
            SQLQUEUE_add(Sql);
            // The setabledays row is kept only while trep02 is setabledays.
            if (!CGlobalDatas.trep02.equals(Trep02.setabledays))
            {
                Sql = "Delete from 'config' where Name='@Name'"
                        .replace("@Name", "setabledays");
                SQLQUEUE_add(Sql);
            }
            myLog("SAVE_Trep02_def succeess Sql = " + Sql);
        }
        catch (Exception al)
        {
            CAccessories.myLogError(group, "SAVE_Trep02_def Exception = " + al.getLocalizedMessage());
        }
    }
    public void SAVE_setabledays() {
        try {
            String Sql = "Delete from 'config' where Name='@Name'"
                    .replace("@Name", "setabledays");
            SQLQUEUE_add(Sql);

            Sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)"
                    .replace("@Name", "setabledays")
                    .replace("@Content", String.valueOf(CGlobalDatas.setabledays));
            SQLQUEUE_add(Sql);
            myLog("SAVE_setabledays succeess Sql = " + Sql);
        }
        catch (Exception al)
        {
            CAccessories.myLogError(group, "SAVE_setabledays Exception = " + al.getLocalizedMessage());
        }
    }

    /**
     * Each flag is its own config row keyed by Name, with Content "TRUE" or "FALSE". Every key has
     * its own try, so a failure on one still lets the rest be queued. A null configuration writes
     * nothing.
     */
    public void SAVE_downloaderConfiguration(DownloaderConfigurationStr configuration) {
        if (configuration == null) {
            return;
        }

        String sql = "";
        String sql_delete = "";

        try {
            // The delete is queued before the INSERT OR REPLACE, so any older row with this Name
            // is removed before the new one is written.
            sql_delete = "Delete from 'config' where Name='@Name'".replace("@Name", "Overview");
            SQLQUEUE_add(sql_delete);

            sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "Overview");
            sql = sql.replace("@Content", configuration.Overview ? "TRUE" : "FALSE");
            SQLQUEUE_add(sql);

        } catch (Exception e) {
            CAccessories.myLogError(group,"SAVE_downloaderConfiguration Overview Exception = "+e.getLocalizedMessage());
        }

        try {
            sql_delete = "Delete from 'config' where Name='@Name'".replace("@Name", "Activities");
            SQLQUEUE_add(sql_delete);

            sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "Activities");
            sql = sql.replace("@Content", configuration.Activities ? "TRUE" : "FALSE");
            SQLQUEUE_add(sql);
        } catch (Exception e) {
            CAccessories.myLogError(group,"SAVE_downloaderConfiguration Activities Exception = "+e.getLocalizedMessage());
        }
        try {
            sql_delete = "Delete from 'config' where Name='@Name'".replace("@Name", "EventsandFaults");
            SQLQUEUE_add(sql_delete);

            sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "EventsandFaults");
            sql = sql.replace("@Content", configuration.EventsandFaults ? "TRUE" : "FALSE");
            SQLQUEUE_add(sql);
        } catch (Exception e) {
            CAccessories.myLogError(group,"SAVE_downloaderConfiguration EventsandFaults Exception = "+e.getLocalizedMessage());
        }
        try {
            sql_delete = "Delete from 'config' where Name='@Name'".replace("@Name", "DetailedSpeed");
            SQLQUEUE_add(sql_delete);

            sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "DetailedSpeed");
            sql = sql.replace("@Content", configuration.DetailedSpeed ? "TRUE" : "FALSE");
            SQLQUEUE_add(sql);
        } catch (Exception e) {
            CAccessories.myLogError(group,"SAVE_downloaderConfiguration DetailedSpeed Exception = "+e.getLocalizedMessage());
        }
        try {
            sql_delete = "Delete from 'config' where Name='@Name'".replace("@Name", "TechnicalData");
            SQLQUEUE_add(sql_delete);

            sql = "INSERT OR REPLACE into 'config' (Name, Content, Deleted) values ('@Name','@Content', 0)".replace("@Name", "TechnicalData");
            sql = sql.replace("@Content", configuration.TechnicalData ? "TRUE" : "FALSE");
            SQLQUEUE_add(sql);
        } catch (Exception e) {
            CAccessories.myLogError(group,"SAVE_downloaderConfiguration TechnicalData Exception = "+e.getLocalizedMessage());
        }

    }

    /**
     * Stores the raw bytes as one rowdata row. A null argument writes nothing.
     */
    public void SaveRowData(byte[] datafile) {
        if ((datafile == null)) {
            return;
        }
        myLog("SaveDddFile");

        String sql = "INSERT INTO 'rowdata' (file) VALUES(?)";
        myLog("sql = " + sql);
        SQLiteStatement p = db.compileStatement(sql);

        p.clearBindings();
        p.bindBlob(1, datafile);

        // wait until no other writer uses the database
        if (IsDBBusy) {
            do {
                // The busy flag is polled every 100 ms. On destroy the method returns and the row
                // is never written.
                if (ManageDDDDataBase_Is_Destroyed) return;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {

                }

            } while (IsDBBusy);
        }

        // Other writers using the same wait loop hold off while this flag is true.
        IsDBBusy = true;
        p.executeInsert();
        IsDBBusy = false;

    }

    /**
     * Stores the gzipped file in dddfile, then its description in dddfile_info linked by
     * dddfileId. A null argument writes nothing.
     */
    public void SaveDddFile(DDDDatabaseFileStr datafile) {
        if ((datafile == null)) {
            return;
        }

        MSettings.dddIsexisted = true;
        myLog("SaveDddFile");

        String sql = "INSERT INTO 'dddfile' (file) VALUES(?)";
        myLog("sql = " + sql);
        SQLiteStatement p = db.compileStatement(sql);

        p.clearBindings();
        p.bindBlob(1, datafile.gzipddd);

        if (IsDBBusy) {
            do {
                if (ManageDDDDataBase_Is_Destroyed) return;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {

                }
            } while (IsDBBusy);
        }
        IsDBBusy = true;
        p.executeInsert();
        // Read while IsDBBusy is still held, so the row id belongs to the insert above. It becomes
        // dddfileId in dddfile_info, or -1 if the query returns no row.
        Cursor c = db.rawQuery("select last_insert_rowid() as id", null);
        int saveddddfileId = -1;
        if (c.moveToFirst()) {
            saveddddfileId = c.getInt(0);
        }
        myLog("Id = " + saveddddfileId);
        c.close();
        IsDBBusy = false;
        String sql_MFile = "";
        Object[] sql_MFileArgs;
        String Sql_MFile2 = null;
        Object[] Sql_MFile2Args = null;

        // shouldUpload is always "1" or "0" here and is parsed into ShouldUpload.
        String shouldUpload = String.valueOf((datafile.UploadDdd == true) ? 1 : 0);
        if (shouldUpload.trim().equals("")) {
            shouldUpload = "0";
        }

        // "C" files store driver names and ShouldUpload. All other types store NumberPlate and
        // FileType instead.
        if (datafile.FileType.equals("C")) {
            sql_MFile = "Insert into dddfile_info (CardId,DriverFirstName,DriverSureName,FileName,OriginalFileSize, CardWasRead,ShouldUpload, dddfileId, Generation) Values (?,?,?,?,?,?,?,?,?)";
            sql_MFileArgs = new Object[]{
                    datafile.CardId,
                    datafile.DriverFirstName,
                    datafile.DriverSureName,
                    datafile.FileName,
                    datafile.ddd.length,
                    MAccessories.DatetoyyyyMMddHHmmsstoDatabase(datafile.CardWasRead),
                    Long.parseLong(shouldUpload.trim()),
                    saveddddfileId,
                    datafile.Generation};
        } else {
            sql_MFile = "Insert into dddfile_info (CardId,NumberPlate,DriverSureName,FileType,FileName, OriginalFileSize, CardWasRead,dddfileId, Generation) Values (?,?,?,?,?,?,?,?,?)";
            sql_MFileArgs = new Object[]{
                    datafile.CardId,
                    datafile.NumberPlate,
                    datafile.NumberPlate,
                    datafile.FileType,
                    datafile.FileName,
                    datafile.ddd.length,
                    MAccessories.DatetoyyyyMMddHHmmsstoDatabase(datafile.CardWasRead),
                    saveddddfileId,
                    datafile.Generation};

            // Only non-"C" files set this second statement. It records the vehicle's last read
            // time, keyed by CardId.
            Sql_MFile2 = "REPLACE INTO `vehiclelastreadanduploaded` ( `vehicleid` ,`lastuploadtime`) VALUES (?,?)";
            Sql_MFile2Args = new Object[]{
                    datafile.CardId,
                    CAccessories.DatetoyyyyMMddHHmmsstoDatabase(datafile.CardWasRead)};

            // The time is cloned so that later changes to datafile.CardWasRead do not move the
            // global value.
            CGlobalDatas.Vehicle_lastUpload_time = (Calendar) datafile.CardWasRead.clone();
        }

        myLog("OriginalFileSize = " + datafile.OriginalFileSize);
        myLog("SQL_Command = " + sql_MFile);

        p = db.compileStatement(sql_MFile);
        bindArgs(p, sql_MFileArgs);

        // This waits again before the info insert. If the object is destroyed meanwhile, the
        // dddfile row stays without an info row.
        if (IsDBBusy) {
            do {
                if (ManageDDDDataBase_Is_Destroyed) return;
                try {
                    Thread.sleep(100);

                } catch (InterruptedException e) {

                }
            } while (IsDBBusy);
        }

        IsDBBusy = true;
        p.executeInsert();

        c = db.rawQuery("select last_insert_rowid() as id", null);

        // datafile.Id holds the dddfile_info row id, not the dddfile id. The upload queue carries
        // this value, and it is -1 if no row was returned.
        datafile.Id = -1;
        if (c.moveToFirst()) {
            datafile.Id = c.getInt(0);
        }

        myLog("dddFile.Id = " + datafile.Id);

        c.close();

        if (Sql_MFile2 != null) {

            myLog("Sql_MFile != null");
            db.execSQL(Sql_MFile2, Sql_MFile2Args);
        }
        IsDBBusy = false;

        myLog("ddd file has been saved dddFile.UploadDdd =" + datafile.UploadDdd.toString());
        // Without a service handler, no warning is written and nothing is queued for upload. The
        // file stays saved in both tables.
        if (AETRService != null) {
            if (datafile.UploadDdd) {

                if (datafile.FileType.equals("C")) {
                    // For an uploaded card file, the old readdrivercard warning is marked deleted
                    // and a new one is queued. For example, a read made today gives a warning time
                    // 21 days later and a deadline 28 days later (UTC), with 10 warnings
                    // remaining.
                    SQLQUEUE_add("update `warning` set Deleted_at=date('now') where name_of_case='readdrivercard'");

                    String deadline = CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(CAccessories.CalendarNowUTC(), 28));
                    String warningtime = CAccessories.DatetoyyyyMMddToDatabase_UTC(CAccessories.DatesAddDay(CAccessories.CalendarNowUTC(), 21));

                    sql = "insert into `warning` (name_of_case, warningtime, deadline, no_remained_warning) values ('readdrivercard','@warningtime','@deadline',10)"
                            .replace("@deadline", deadline).replace("@warningtime", warningtime);
                    SQLQUEUE_add(sql);
                    sendmessagetoservice(CGlobalHandlerTypes.warningwaschanged);
                }

                // The shared queue is created on first use.
                if (MGlobalDriverData.UploadDddQueue == null) {
                    MGlobalDriverData.UploadDddQueue = new ConcurrentLinkedQueue<DDDDatabaseFileStr>();
                }
                MGlobalDriverData.UploadDddQueue.add(datafile);
                myLog("UploadDddQueue.add(datafile) datafile.Id = "+datafile.Id);

                sendmessagetoservice(CGlobalHandlerTypes.UploaddddFile);

            }
        } else {
            myLog("AETRService != null");
        }
    }

    /**
     * Returns the newest GDPR text by id for the language. A missing, undecodable or blank local
     * text falls back to English once; the "en" call does not recurse further. The service gets
     * GetGDPR when nothing is found and GetGDPR_no_English when English text is returned in its
     * place. A missing English text is requested only if MSettings.LocalLanguage is "en", and
     * blank English text returns null without a request.
     */
    public String getGDPRhtml(String locallanguage) {

        myLog("getGDPRhtml language = "+locallanguage);

        String result = "";
        String Sql = "select file from GDPR where language=? order by id desc limit 1";
        Cursor c = db.rawQuery(Sql, new String[]{locallanguage});
        if (c.moveToFirst()) {
            try {

                // Text is decoded as UTF-8. A decoding failure counts the same as a missing row.
                result = new String(c.getBlob(0), "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = null;
            }
        } else {
            result = null;
        }
        c.close();

        // fall back to the English text when the local one is missing
        if (result == null) {
            if (locallanguage.equals("en")) {
                if (MSettings.LocalLanguage.equals("en")) {
                    sendmessagetoservice(CGlobalHandlerTypes.GetGDPR);
                }
                return null;
            } else {
                String result1 = getGDPRhtml("en");
                if (result1 == null) {
                    sendmessagetoservice(CGlobalHandlerTypes.GetGDPR);
                } else {
                    myLog("GDPR english getGDPRhtml = ");
                    sendmessagetoservice(CGlobalHandlerTypes.GetGDPR_no_English);
                    return result1;
                }
                return null;
            }
        } else {
            if (result.trim().equals("")) {
                if (locallanguage.equals("en")) {
                    return null;
                } else {
                    String result1 = getGDPRhtml("en");
                    if (result1 == null) {
                        myLog("GDPR", "get en GDPR");
                        sendmessagetoservice(CGlobalHandlerTypes.GetGDPR);
                    } else {
                        myLog("GDPR try to get local GDPR");
                        sendmessagetoservice(CGlobalHandlerTypes.GetGDPR_no_English);
                        return result1;
                    }
                    return null;
                }
            } else {
                return result;
            }


        }

    }

    /**
     * Same lookup and English fallback as getGDPRhtml, against the AFSZ table, with the GetAFSZ
     * and GetAFSZ_no_English messages.
     */
    public String getAFSZhtml(String locallanguage) {
        String result = "";
        String sql = "";
        sql = "select file from AFSZ where language=? order by id desc limit 1";
        myLog("AFSZ","Sql = "+sql);
        Cursor c = db.rawQuery(sql, new String[]{locallanguage});
        if (c.moveToFirst()) {
            try {
                result = new String(c.getBlob(0), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = null;
            }
        } else {
            result = null;
        }
        c.close();

        // fall back to the English text when the local one is missing
        if (result == null) {
            if (locallanguage.equals("en")) {
                if (MSettings.LocalLanguage.equals("en")) {
                    sendmessagetoservice(CGlobalHandlerTypes.GetAFSZ);
                }
                return null;
            } else {
                String result1 = getAFSZhtml("en");
                if (result1 == null) {
                    sendmessagetoservice(CGlobalHandlerTypes.GetAFSZ);
                } else {
                    myLog("AFSZ english getAFSZhtml = ");
                    sendmessagetoservice(CGlobalHandlerTypes.GetAFSZ_no_English);
                    return result1;
                }
                return null;
            }
        } else {
            if (result.trim().equals("")) {
                if (locallanguage.equals("en")) {
                    return null;
                } else {
                    String result1 = getAFSZhtml("en");
                    if (result1 == null) {
                        myLog("get en AFSZ");
                        sendmessagetoservice(CGlobalHandlerTypes.GetAFSZ);
                    } else {
                        myLog("AFSZ try to get local AFSZ");
                        sendmessagetoservice(CGlobalHandlerTypes.GetAFSZ_no_English);
                        return result1;
                    }
                    return null;
                }
            } else {
                myLog("AFSZ language =" + locallanguage + " length = " + result.length() + " getAFSZhtml = " + result.substring(50));
                return result;
            }
        }

    }

    /**
     * Parameters are bound from index 1. Numbers are bound as long, and everything else as its
     * toString() text, so a Boolean becomes "true" or "false". No element may be null.
     */
    private static void bindArgs(SQLiteStatement statement, Object[] args) {
        statement.clearBindings();
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof Number) {
                statement.bindLong(i + 1, ((Number) arg).longValue());
            } else {
                statement.bindString(i + 1, arg.toString());
            }
        }
    }

    /**
     * Queues every dynamic_events row with wasuploaded=0, in id order, onto
     * UploaddynamiceventQueue. The ids are collected as a list such as "3,7,9" so they can all be
     * marked uploaded in one statement.
     */
    private void CollectUnuploadedEvents() {
        String sql = "select  Id, driver_id, staff, driver_type, slot_number, card_statement, tachograph_time, driver_activity " +
                " from  'dynamic_events' where wasuploaded=0 order by id;";
        Cursor c = db.rawQuery(sql, null);

        Boolean HasToSend = false;
        String ids = "";
        int j = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // Stops mid-scan on destroy, so nothing is broadcast or marked uploaded.
                    if (ManageDDDDataBase_Is_Destroyed) {
                        return;
                    }
                    try {
                        MDynamicEventStr uEvent = new MDynamicEventStr();
                        uEvent.Id = c.getInt(c.getColumnIndex("Id"));
                        if (j != 0) {
                            ids = ids.concat(",");
                        }
                        ids = ids.concat(String.valueOf(uEvent.Id));
                        uEvent.driver_id = c.getString(c.getColumnIndex("driver_id"));
                        uEvent.staff = c.getInt(c.getColumnIndex("staff")) == 1;
                        uEvent.driver_type = c.getInt(c.getColumnIndex("driver_type"));
                        uEvent.slot_number = c.getInt(c.getColumnIndex("slot_number"));
                        int card_statement = c.getInt(c.getColumnIndex("card_statement"));
                        // A stored 1 means Inserted. Any other value, including unexpected ones,
                        // means NotInserted.
                        switch (card_statement) {
                            case 0:
                                uEvent.card_statement = MDriverEvent.CardStatementType.NotInserted;
                                break;
                            case 1:
                                uEvent.card_statement = MDriverEvent.CardStatementType.Inserted;
                                break;
                            default:
                                uEvent.card_statement = MDriverEvent.CardStatementType.NotInserted;
                        }
                        uEvent.tachograph_time = MAccessories.StringToUTCCalendar(c.getString(c.getColumnIndex("tachograph_time")));
                        // valueOf needs the stored text to match a DriverEventType constant name
                        // exactly. Otherwise the catch below skips the event.
                        uEvent.driver_activity = MDriverEvent.DriverEventType.valueOf(c.getString(c.getColumnIndex("driver_activity")));

                        MGlobalDriverData.UploaddynamiceventQueue.add(uEvent);
                        HasToSend = true;
                        j++;
                    } catch (Exception e) {
                        MAccessories.myLogError(group, "1.CollectUnuploadedEvents Exception = " + e.getLocalizedMessage());
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        // The "upload_event" broadcast goes out before the update marking these ids as uploaded is
        // queued.
        if (HasToSend) {
            Intent intent = new Intent("upload_event");
            context.sendBroadcast(intent);

            String sql_setuploaded = "Update 'dynamic_events' SET 'WasUploaded' =1 where Id in (idsids);";
            sql_setuploaded = sql_setuploaded.replace("idsids", ids);
            try {
                SQLQUEUE_add(sql_setuploaded);
            } catch (Exception e) {
                MAccessories.myLogError(group, "2.CollectUnuploadedEvents Exception = " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Deletes the newest events row, but only when its event_code equals code and its start_main
     * falls in the same minute as time. A row whose code or start time cannot be read is still
     * deleted; only a readable mismatch prevents it. The delete also requires an id greater than
     * zero.
     */
    private void DeleteLastSametypeOfEvent(int code, Long time) {
        int Lasteventid = -1;
        String sql;
        try {
            sql = "SELECT id, event_code, start_main FROM 'events' order by id desc limit 1";
            Cursor c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                // we should read only one;
                do {
                    if (ManageDDDDataBase_Is_Destroyed) {
                        return;
                    }
                    int etyp = -1;
                    try {
                        Lasteventid = Integer.valueOf(c.getString(0));
                    } catch (Exception e) {

                    }
                    try {
                        etyp = Integer.valueOf(c.getString(1));
                        if (etyp != code) {
                            return;
                        }
                    } catch (Exception e) {

                    }
                    try {
                        Long stime = Long.valueOf(c.getString(2));

                        // compare the start times at minute precision
                        if (stime / MAccessories.oneminute != time / MAccessories.oneminute) {
                            return;
                        }
                    } catch (Exception e) {

                    }

                } while (c.moveToNext());
                c.close();
            }

        } catch (Exception e) {
            myLog("1. CollectUnuploadedEvents Exception = " + e.getLocalizedMessage());
        }
        if (Lasteventid > 0) {
            try {
                sql = "delete FROM 'events' where id=".concat(String.valueOf(Lasteventid));
                myLog("sql = " + sql);
                SQLQUEUE_add(sql);

            } catch (Exception e) {
                myLog("2. CollectUnuploadedEvents Exception = " + e.getLocalizedMessage());
            }
        }

    }
	/**
	 * Rebuilds 'start_events' so that it holds exactly one row, the state passed in. Every call
	 * drops the previous contents. Any exception, including one thrown while the values are built,
	 * is swallowed here without logging.
	 */
	private void insertfirstevent(MAETRstr driver){

		// The table name is swapped by String.replace, which rewrites every occurrence of "events"
		// in the prefix. No column name contains that text now, but a new column whose name did
		// would also be rewritten.
		try {
			// The table is dropped before it is created, so the CREATE below always runs on a
			// fresh table and any rows left from an earlier call are discarded.
			SQLQUEUE_add("DROP TABLE IF EXISTS 'start_events'");

			// The column order here matches the INSERT column list and the value order built in
			// insertevent(String, MAETRstr). Id and Created are filled by the database, and
			// Deleted keeps its default of 0.
			SQLQUEUE_add("CREATE TABLE IF NOT EXISTS 'start_events' ("+
				"'Id' Integer Primary Key AUTOINCREMENT NOT NULL "+
				", 'event_code' TINYINT(2) NOT NULL DEFAULT (0)"+
				", 'date' BIGINT NOT NULL DEFAULT(0)"+				// at this time
				", 'start_main' BIGINT NOT NULL DEFAULT(0)"+
				",'dt' INTEGER NOT NULL DEFAULT(0)"+					// used time from last main event
				", 'divided_daily_rest_b' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'availability_time' INTEGER NOT NULL DEFAULT(0)"+
				", 'break_history_next_break_time' INTEGER NOT NULL DEFAULT(0)"+
				", 'break_history_next_next_minbreak' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'continuously_driving' INTEGER NOT NULL DEFAULT(0)"+
				", 'continuously_driving_night' INTEGER NOT NULL DEFAULT(0)"+
				", 'napivezeteseiido' INTEGER NOT NULL DEFAULT(0)"+
				", 'meghosszabbitott_napivezetesiido' INTEGER NOT NULL DEFAULT(0)"+
				", 'heti_vezetesiido' INTEGER NOT NULL DEFAULT(0)"+
				", 'ketheti_vezetesiido_paros' INTEGER NOT NULL DEFAULT(0)"+
				", 'ketheti_vezetesiido_paratlan' INTEGER NOT NULL DEFAULT(0)"+
				",'d_napi_pihenoido' INTEGER NOT NULL DEFAULT(0)"+
				", 'oneday_rest' INTEGER NOT NULL DEFAULT(0)"+
				", 'staff' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'staff_d_napi_pihenoido' INTEGER NOT NULL DEFAULT(0)"+
				", 'staff_oneday_rest' INTEGER NOT NULL DEFAULT(0)"+
				", 'd_heti_pihenoido' INTEGER NOT NULL DEFAULT(0)"+
				", 'lehetseges_meghosszabbitott_napivezetesiido_szama' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'no_reduced_daily_rest' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'no_reduced_weekly_rest_fortnight_odd' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'no_weekly_rest_fortnight_odd' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'no_reduced_weekly_rest_fortnight_even' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'no_weekly_rest_fortnight_even' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'ContinuouslyWorkingTime' INTEGER NOT NULL DEFAULT(0)"+
				", 'BreakOfWork_Time' INTEGER NOT NULL DEFAULT(0)"+
				", 'WasNightWork' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'SumDailyWorkingTime' INTEGER NOT NULL DEFAULT(0)"+
				" , 'SumWeeklyWorkingTime' INTEGER NOT NULL DEFAULT(0)"+
				", 'actual_dt' INTEGER NOT NULL DEFAULT(0)"+
				", 'set_staff_off' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'staff_off_time' BIGINT NOT NULL DEFAULT(0)"+
				", 'staff_off_deadline' INTEGER NOT NULL DEFAULT(0)"+
				" , 'autoscope' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'start_autoscope' BIGINT NOT NULL DEFAULT(0)"+
				", 'last_statement_autoscope' TINYINT(2) NOT NULL DEFAULT (0)"+
				", 'ferry_satement' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'remained_no_ferry_interrupt' TINYINT(1) NOT NULL DEFAULT (0)"+
				", 'remained_ferry_interrupt_time' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationTime1' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline1' BIGINT NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline1_9' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationRestTime1_9' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline1_11' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationRestTime1_11' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline1_24' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationRestTime1_24' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline1_45' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationRestTime1_45' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationTime2' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline2' BIGINT NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline2_9' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationRestTime2_9' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline2_11' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationRestTime2_11' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline2_24' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationRestTime2_24' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline2_45' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationRestTime2_45' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationTime3' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline3' BIGINT NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline3_9' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationRestTime3_9' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline3_11' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationRestTime3_11' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline3_24' INTEGER NOT NULL DEFAULT(0)"+
				" , 'CompensationRestTime3_24' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationDeadline3_45' INTEGER NOT NULL DEFAULT(0)"+
				", 'CompensationRestTime3_45' INTEGER NOT NULL DEFAULT(0)"+
				" , 'WasStopWarningTime1' TINYINT(1) NOT NULL DEFAULT (0)"+
				" , 'WasStopWarningTime2' TINYINT(1) NOT NULL DEFAULT (0)"+
				" , 'WasStopWarning' TINYINT(1) NOT NULL DEFAULT (0)"+
				" , 'WasStartWarning' TINYINT(1) NOT NULL DEFAULT (0)"+
				" , 'FineWarningLevel' TINYINT(3) NOT NULL DEFAULT (0)"+
				" , 'manual_alarm' TINYINT(2) NOT NULL DEFAULT (0)"+
				" , 'manual_alarm_time' INTEGER NOT NULL DEFAULT (0)"+
				" , 'base_alarm_time' INTEGER NOT NULL DEFAULT (0)"+
				" , 'compensation1_alarm_time' INTEGER NOT NULL DEFAULT (0)"+
				" , 'compensation2_alarm_time' INTEGER NOT NULL DEFAULT (0)"+
				" , 'compensation3_alarm_time' INTEGER NOT NULL DEFAULT (0)"+
				" , 'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)"+
				", 'Deleted' TINYINT(1) NOT NULL DEFAULT (0)"+
				")");

			// same insert as for 'events', redirected to the 'start_events' table
			insertevent(
					("INSERT INTO 'events' ('event_code', 'date', 'start_main', 'dt', 'divided_daily_rest_b', 'availability_time', 'break_history_next_break_time', "+
							" 'break_history_next_next_minbreak', 'continuously_driving', 'continuously_driving_night', 'napivezeteseiido', 'meghosszabbitott_napivezetesiido', 'heti_vezetesiido', 'ketheti_vezetesiido_paros', 'ketheti_vezetesiido_paratlan', 'd_napi_pihenoido', 'oneday_rest', 'staff', 'staff_d_napi_pihenoido', 'staff_oneday_rest', 'd_heti_pihenoido', 'lehetseges_meghosszabbitott_napivezetesiido_szama', "+
							" 'no_reduced_daily_rest', 'no_reduced_weekly_rest_fortnight_odd', 'no_weekly_rest_fortnight_odd', 'no_reduced_weekly_rest_fortnight_even', 'no_weekly_rest_fortnight_even', 'ContinuouslyWorkingTime', 'BreakOfWork_Time', 'WasNightWork', 'SumDailyWorkingTime', 'SumWeeklyWorkingTime', 'actual_dt', 'set_staff_off', 'staff_off_time', 'staff_off_deadline', 'autoscope', 'start_autoscope', 'last_statement_autoscope', 'ferry_satement', 'remained_no_ferry_interrupt', 'remained_ferry_interrupt_time', 'CompensationTime1', 'CompensationDeadline1', 'CompensationDeadline1_9','CompensationRestTime1_9', 'CompensationDeadline1_11', 'CompensationRestTime1_11','CompensationDeadline1_24', 'CompensationRestTime1_24','CompensationDeadline1_45','CompensationRestTime1_45', 'CompensationTime2', 'CompensationDeadline2', 'CompensationDeadline2_9','CompensationRestTime2_9', 'CompensationDeadline2_11', 'CompensationRestTime2_11','CompensationDeadline2_24', 'CompensationRestTime2_24','CompensationDeadline2_45','CompensationRestTime2_45', 'CompensationTime3', 'CompensationDeadline3', 'CompensationDeadline3_9', 'CompensationRestTime3_9','CompensationDeadline3_11', 'CompensationRestTime3_11','CompensationDeadline3_24', 'CompensationRestTime3_24','CompensationDeadline3_45','CompensationRestTime3_45','WasStopWarningTime1','WasStopWarningTime2','WasStopWarning','WasStartWarning','FineWarningLevel','manual_alarm','manual_alarm_time','base_alarm_time','compensation1_alarm_time','compensation2_alarm_time','compensation3_alarm_time' "+
							" ) values (").replace("events", "start_events")
							,driver);
		}
		catch (Exception e){

		};

	}

	/**
	 * Appends the driver's current state as a new row of 'events'. The prefix ends with "values
	 * (", and the overload appends the values and the closing ");".
	 */
	private void insertevent(MAETRstr driver){



		insertevent(
"INSERT INTO 'events' ('event_code', 'date', 'start_main', 'dt', 'divided_daily_rest_b', 'availability_time', 'break_history_next_break_time', "+
" 'break_history_next_next_minbreak', 'continuously_driving', 'continuously_driving_night', 'napivezeteseiido', 'meghosszabbitott_napivezetesiido', 'heti_vezetesiido', 'ketheti_vezetesiido_paros', 'ketheti_vezetesiido_paratlan', 'd_napi_pihenoido', 'oneday_rest', 'staff', 'staff_d_napi_pihenoido', 'staff_oneday_rest', 'd_heti_pihenoido', 'lehetseges_meghosszabbitott_napivezetesiido_szama', "+
" 'no_reduced_daily_rest', 'no_reduced_weekly_rest_fortnight_odd', 'no_weekly_rest_fortnight_odd', 'no_reduced_weekly_rest_fortnight_even', 'no_weekly_rest_fortnight_even', 'ContinuouslyWorkingTime', 'BreakOfWork_Time', 'WasNightWork', 'SumDailyWorkingTime', 'SumWeeklyWorkingTime', 'actual_dt', 'set_staff_off', 'staff_off_time', 'staff_off_deadline', 'autoscope', 'start_autoscope', 'last_statement_autoscope', 'ferry_satement', 'remained_no_ferry_interrupt', 'remained_ferry_interrupt_time', 'CompensationTime1', 'CompensationDeadline1', 'CompensationDeadline1_9','CompensationRestTime1_9', 'CompensationDeadline1_11', 'CompensationRestTime1_11','CompensationDeadline1_24', 'CompensationRestTime1_24','CompensationDeadline1_45','CompensationRestTime1_45', 'CompensationTime2', 'CompensationDeadline2', 'CompensationDeadline2_9','CompensationRestTime2_9', 'CompensationDeadline2_11', 'CompensationRestTime2_11','CompensationDeadline2_24', 'CompensationRestTime2_24','CompensationDeadline2_45','CompensationRestTime2_45', 'CompensationTime3', 'CompensationDeadline3', 'CompensationDeadline3_9', 'CompensationRestTime3_9','CompensationDeadline3_11', 'CompensationRestTime3_11','CompensationDeadline3_24', 'CompensationRestTime3_24','CompensationDeadline3_45','CompensationRestTime3_45','WasStopWarningTime1','WasStopWarningTime2','WasStopWarning','WasStartWarning','FineWarningLevel','manual_alarm','manual_alarm_time','base_alarm_time','compensation1_alarm_time','compensation2_alarm_time','compensation3_alarm_time' "+
" ) values ("
,driver);
	}
	/**
	 * Builds one INSERT by appending the driver's current state to the given prefix, then queues
	 * it. Each value must sit at the same position as its column in the prefix, so adding,
	 * removing or moving a field means changing the column list here, the insert prefix, and both
	 * lists in insertfirstevent together. If the value count differs from the column count, the
	 * statement is rejected when it runs.
	 */
	private void insertevent(String strfromevents,MAETRstr driver){

		// Overwrites driver.dt before the values are read, so callers see this recomputed value
		// afterwards. Each timestamp is divided before the subtraction, so both are truncated
		// separately. If onesec were 1000, a date of 10 500 ms and a start_main of 2 900 ms would
		// give 10 - 2 = 8, not 7. The result is negative when date is before start_main, and the
		// int cast wraps if the difference exceeds the int range.
		driver.dt=(int) (driver.date.getTimeInMillis()/MAccessories.onesec-driver.start_main.getTimeInMillis()/MAccessories.onesec);

		// Only numbers are appended, so no value is quoted. Booleans become 0/1 through
		// BooleanToIntString. Calendars are stored as epoch milliseconds. Enums are stored by
		// ordinal, so reordering or inserting constants in those enums changes what rows already
		// stored mean. A null Calendar or enum field throws here, before the try below.
		String sql=strfromevents
				.concat(String.valueOf(driver.event_code.ordinal())).concat(", ")
				.concat(String.valueOf(driver.date.getTimeInMillis())).concat(", ")
				.concat(String.valueOf(driver.start_main.getTimeInMillis())).concat(", ")
				.concat(String.valueOf(driver.dt)).concat(", ")
				.concat( MAccessories.BooleanToIntString( driver.divided_daily_rest_b)).concat(", ")
				.concat(String.valueOf(driver.availability_time)).concat(", ")
				.concat(String.valueOf(driver.break_history.next_break_time)).concat(", ")
				.concat(String.valueOf(driver.break_history.next_minbreak.ordinal())).concat(", ")
				.concat(String.valueOf(driver.continuously_driving)).concat(", ")
				.concat(String.valueOf(driver.continuously_driving_night)).concat(", ")
				.concat(String.valueOf(driver.napivezeteseiido)).concat(", ")
				.concat(String.valueOf(driver.meghosszabbitott_napivezetesiido)).concat(", ")
				.concat(String.valueOf(driver.heti_vezetesiido)).concat(", ")
				.concat(String.valueOf(driver.ketheti_vezetesiido_paros)).concat(", ")
				.concat(String.valueOf(driver.ketheti_vezetesiido_paratlan)).concat(", ")
				.concat(String.valueOf(driver.d_napi_pihenoido)).concat(", ")
				.concat(String.valueOf(driver.oneday_rest)).concat(", ")
				.concat( MAccessories.BooleanToIntString( driver.staff)).concat( ", ")
				.concat(String.valueOf(driver.staff_d_napi_pihenoido)).concat( ", ")
				.concat(String.valueOf(driver.staff_oneday_rest)).concat( ", ")
				.concat(String.valueOf(driver.d_heti_pihenoido)).concat( ", ")
				.concat(String.valueOf(driver.lehetseges_meghosszabbitott_napivezetesiido_szama)).concat( ", ")
				.concat( String.valueOf(driver.no_reduced_daily_rest)).concat( ", ")
				.concat( String.valueOf(driver.no_reduced_weekly_rest_fortnight_odd)).concat( ", ")
				.concat( String.valueOf(driver.no_weekly_rest_fortnight_odd)).concat( ", ")
				.concat( String.valueOf(driver.no_reduced_weekly_rest_fortnight_even)).concat( ", ")
				.concat( String.valueOf(driver.no_weekly_rest_fortnight_even)).concat( ", ")
				.concat( String.valueOf(driver.ContinuouslyWorkingTime)).concat( ", ")
				.concat( String.valueOf(driver.BreakOfWork_Time)).concat( ", ")
				.concat( MAccessories.BooleanToIntString( driver.WasNightWork)).concat( ", ")
				.concat( String.valueOf(driver.SumDailyWorkingTime)).concat( ", ")
				.concat( String.valueOf(driver.SumWeeklyWorkingTime)).concat( ", ")
				.concat( String.valueOf(driver.actual_dt)).concat( ", ")
				.concat( MAccessories.BooleanToIntString( driver.set_staff_off)).concat( ", ")
				.concat( String.valueOf(driver.staff_off_time.getTimeInMillis())).concat( ", ")
				.concat( String.valueOf(driver.staff_off_deadline)).concat( ", ")
				.concat( MAccessories.BooleanToIntString( driver.autoscope)).concat( ", ")
				.concat( String.valueOf(driver.start_autoscope.getTimeInMillis())).concat( ", ")
				.concat( String.valueOf(driver.last_statement_autoscope.ordinal())).concat( ", ")
				.concat( MAccessories.BooleanToIntString( MAETRstr.ferry_satement)).concat( ", ")
				.concat(  String.valueOf( MAETRstr.remained_no_ferry_interrupt)).concat( ", ")
				.concat(  String.valueOf( MAETRstr.remained_ferry_interrupt_time)).concat( ", ")
				.concat( String.valueOf(driver.CompensationTime1)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline1.getTimeInMillis())).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline1_9)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime1_9)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline1_11)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime1_11)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline1_24)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime1_24)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline1_45)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime1_45)).concat( ", ")

				.concat( String.valueOf(driver.CompensationTime2)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline2.getTimeInMillis())).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline2_9)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime2_9)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline2_11)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime2_11)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline2_24)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime2_24)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline2_45)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime2_45)).concat( ", ")

				.concat( String.valueOf(driver.CompensationTime3)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline3.getTimeInMillis())).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline3_9)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime3_9)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline3_11)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime3_11)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline3_24)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime3_24)).concat( ", ")
				.concat( String.valueOf(driver.CompensationDeadline3_45)).concat( ", ")
				.concat( String.valueOf(driver.CompensationRestTime3_45)).concat(", ")
				.concat( MAccessories.BooleanToIntString( driver.WasStopWarningTime1)).concat( ", ")
				.concat( MAccessories.BooleanToIntString( driver.WasStopWarningTime2)).concat( ", ")
				.concat( MAccessories.BooleanToIntString( driver.WasStopWarning)).concat( ", ")
				.concat( MAccessories.BooleanToIntString( driver.WasStartWarning)).concat( ", ")
				.concat( String.valueOf(driver.FineWarningLevel)).concat(", ")
				.concat( String.valueOf(driver.manual_alarm.ordinal())).concat(", ")
				.concat( String.valueOf(driver.manual_alarm_time)).concat(", ")
				.concat( String.valueOf(driver.base_alarm_time)).concat(", ")
				.concat( String.valueOf(driver.compensation1_alarm_time)).concat(", ")
				.concat( String.valueOf(driver.compensation2_alarm_time)).concat(", ")
				.concat( String.valueOf(driver.compensation3_alarm_time)).concat( "); ")
				;
		

		// Queuing failures are logged with the full statement and not rethrown, so the caller
		// cannot tell whether the row was queued.
		try{
			SQLQUEUE_add(sql);
			
		}catch (Exception e){
			// group is the log tag. If it was never assigned, null is passed.
			MAccessories.myLogError(group,"insertevent Exception = "+e.getLocalizedMessage()+
					" sql="+sql);
		};
	}

    /**
     * Rebuilds the schema on a background thread, so the method returns before any table is
     * dropped.
     */
    private void droptables() {
        myLog("Drop tables");
        Thread dropTablesThread = new Thread(new Runnable() {
            public void run() {
                try {

                    // Polls every 100 ms until no other job holds the database. Returns without
                    // touching any table if the manager is destroyed while waiting.
                    if (IsDBBusy) {
                        do {
                            if (ManageDDDDataBase_Is_Destroyed)
                                return;
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ex) {
                                MAccessories.myLogError(group, "1. droptables Exception = " + ex.getLocalizedMessage());
                            }
                        } while (IsDBBusy);
                    }

                    // dynamic_events is recreated right after being dropped, so it exists again
                    // before the remaining tables go. Every other table here is dropped and not
                    // recreated.
                    db.execSQL("DROP TABLE IF EXISTS 'dynamic_events'");
                    db.execSQL("DROP TABLE IF EXISTS 'events'");
                    db.execSQL("CREATE TABLE IF NOT EXISTS 'dynamic_events'( " +
                            "'Id' Integer Primary Key AUTOINCREMENT NOT NULL ," +
                            "'driver_id' CHAR(22) NOT NULL DEFAULT (''), " +//1
                            "'staff' TINYINT(1) NOT NULL DEFAULT (0)," +//2
                            "'driver_type' TINYINT(1) NOT NULL DEFAULT (0), " +//3
                            "'slot_number' TINYINT(1) NOT NULL DEFAULT (0)," +//4
                            "'card_statement' TINYINT(1) NOT NULL DEFAULT (0)," +//5
                            "'Odometer' INTEGER NOT NULL DEFAULT (0)," +//6
                            "'Numberplate'  CHAR(22) NOT NULL DEFAULT (''),'" +//7
                            "tachograph_time' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +//8
                            "'driver_activity' CHAR(20) NOT NULL DEFAULT (''),'" +//9
                            "Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +//10
                            "'Source' CHAR(1)NOT NULL DEFAULT ('T'), " +//11
                            "'WasUploaded' TINYINT(1) NOT NULL DEFAULT (0) ," +//12
                            "'SuccesfulUploaded' TINYINT(1) NOT NULL DEFAULT (0) ," +//13
                            "'UploadedTime' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)," +//14
                            "'Deleted' TINYINT(1) NOT NULL DEFAULT (0)" +//15
                            ");");
                    db.execSQL("DROP TABLE IF EXISTS 'start_events'");
                    db.execSQL("DROP TABLE IF EXISTS 'BasicCardView'");
                    db.execSQL("DROP TABLE IF EXISTS 'MOperatorView'");
                    db.execSQL("DROP TABLE IF EXISTS 'CardType'");
                    db.execSQL("DROP TABLE IF EXISTS 'HeaderStandardTexts'");
                    db.execSQL("DROP TABLE IF EXISTS 'HeaderText'");
                    db.execSQL("DROP TABLE IF EXISTS 'Mtype_of_event_code'");
                    db.execSQL("DROP TABLE IF EXISTS 'RestButtons'");
                    db.execSQL("DROP TABLE IF EXISTS 'ButtonStatements'");
                    db.execSQL("DROP TABLE IF EXISTS 'NoExtendedDrivingTime_NoReducedDailyRest'");
                    db.execSQL("DROP TABLE IF EXISTS 'CompensationView'");
                    db.execSQL("DROP TABLE IF EXISTS 'Staff_Statement_Type'");
                    db.execSQL("DROP TABLE IF EXISTS 'Staff_Statement'");
                    db.execSQL("DROP TABLE IF EXISTS 'Location'");
                    db.execSQL("DROP TABLE IF EXISTS 'Location_Provider_Statement'");
                    db.execSQL("Drop table IF EXISTS 'Json_response'");
                    db.execSQL("DROP TABLE IF EXISTS 'config'");
                    db.execSQL("DROP TABLE IF EXISTS 'dddfile'");
                    db.execSQL("DROP TABLE IF EXISTS 'dddfile_info'");
                    myLog("droptables");

                } catch (Exception ex) {
                    MAccessories.myLogError(group, "droptables Exception = " + ex.getLocalizedMessage());
                }
            }
        });
        dropTablesThread.start();
    }

    /**
     * A null or empty list stores nothing. Otherwise every entry is stored with the same startid.
     */
    private void SaveCompensationView(int startid, ArrayList<MCompensationViewStr> CompensationViewlist) {

        if (CompensationViewlist == null)
            return;
        if (CompensationViewlist.size() == 0)
            return;
        for (int i = 0; i < CompensationViewlist.size(); i++) {
            SaveCompensationView(startid, CompensationViewlist.get(i));
        }
    }

    /**
     * The driver id comes from MSettings.DriverId, not from the event.
     */
    private void insertdynamicevent(MDriverEvent item, String Source) {

        insertdynamicevent(MSettings.DriverId, item.time, item.type, item.slot_number,
                item.card_statement, item.staff, item.Odometer, item.Numberplate, Source);

    }

    /**
     * Drains MGlobalDriverData.MdynamicEventsQueue on a background thread and stores events newer
     * than the last stored tachograph time.
     */
    private void SAVE_Mdynamic_events() {

        Thread saveDynamicEventsThread = new Thread(new Runnable() {
            public void run() {
                myLog("action.equals(MGlobalMessages.SAVE_Mdynamic_events)");

                Calendar Start_time = Get_Last_Stored_tachograph_time();
                myLog("Start_time = " + MAccessories.DatetoyyyyMMddHHmmss(Start_time));
                // With nothing stored yet, the cut-off is 366 days before now in UTC. An event
                // from 400 days ago is skipped, and one from 10 days ago is stored.
                if (Start_time == null) {
                    Start_time = MAccessories.DatesAddDay(MAccessories.CalendarNowUTC(), -366);
                }

                boolean NeedRecountValues = false;
                do {

                    if (ManageDDDDataBase_Is_Destroyed)
                        return;

                    if (MGlobalDriverData.MdynamicEventsQueue == null) {
                        return;
                    }
                    if (MGlobalDriverData.MdynamicEventsQueue.size() == 0) {
                        return;
                    }

                    // The list is only peeked here and polled after its events are handled. This
                    // keeps it visible in the queue while it is being written.
                    final MCreateDriverEventList item = (MCreateDriverEventList) MGlobalDriverData.MdynamicEventsQueue.peek();

                    if (item != null) {
                        if (item.DynamicEvents != null) {
                            if (item.DynamicEvents.size() > 0) {
                                for (int i = 0; i < item.DynamicEvents.size(); i++) {
                                    MDriverEvent driverEvent = (MDriverEvent) item.DynamicEvents.get(i);

                                    // The comparison is strict, so an event with exactly the last
                                    // stored time is not inserted again. Start_time stays fixed
                                    // for the whole run.
                                    if (driverEvent.time.after(Start_time)) {

                                        myLog("insertdynamicevent driverEvent.time = " + MAccessories.DatetoyyyyMMddHHmmss(driverEvent.time) + " Start_time = " + MAccessories.DatetoyyyyMMddHHmmss(Start_time));
                                        insertdynamicevent(driverEvent, "M");
                                        NeedRecountValues = true;
                                    }


                                }
                            }
                        }
                    }
                    MGlobalDriverData.MdynamicEventsQueue.poll();


                } while (MGlobalDriverData.MdynamicEventsQueue.size() > 0);

                // Recounting happens only if at least one event was queued for insert in this run.
                if (NeedRecountValues) {
                    ShouldRecountEvents();
                }

            }
        });
        saveDynamicEventsThread.start();
    }

    private void insertdynamicevent(String driver_id_,
                                    Calendar tachograph_time_,
                                    MDriverEvent.DriverEventType driver_activity_,
                                    int slot_number_,
                                    MDriverEvent.CardStatementType  card_statement_,
                                    MDriverEvent.StaffType  staff_,
                                    long Odometer_,
                                    String Numberplate_,
                                    String Source)
    {


        // Each placeholder ends in an underscore or starts with '@'. That keeps it from matching
        // the quoted column names, which end in a quote.
        String sql = "replace into 'dynamic_events' ('driver_id','staff','driver_type', 'slot_number', 'card_statement', 'tachograph_time', 'driver_activity','Odometer','Numberplate', 'Source') values ('driver_id_',staff_,driver_type_,slot_number_,card_statement_,'tachograph_time_', 'driver_activity_',Odometer_,'Numberplate_','@Source')";

        // Only slots 0 and 1 are kept. Any other slot number is stored as 0.
        switch (slot_number_)
        {
            case 0:
                sql = sql.replace("slot_number_", "0");
                break;
            case 1:
                sql = sql.replace("slot_number_", "1");
                break;
            default:
                sql = sql.replace("slot_number_", "0");
                break;
        }

        // Stored as 1 only for Inserted. Every other card statement is stored as 0.
        switch (card_statement_)
        {
            case Inserted:
                sql = sql.replace("card_statement_", "1");
                break;
            default:
                sql = sql.replace("card_statement_", "0");
                break;
        }

        // Single is stored as 0 and Crew as 1. Any other value falls back to 0.
        switch (staff_)
        {
            case Single:
                sql = sql.replace("staff_", "0");
                break;
            case Crew:
                sql = sql.replace("staff_", "1");
                break;
            default:
                sql = sql.replace("staff_", "0");
        }

        // single quotes are doubled so the values stay inside their SQL literals
        sql = sql.replace("driver_id_", driver_id_.replace("'", "''"));
        // driver_type is always written as 0 by this method.
        sql = sql.replace("driver_type_", "0");
        sql = sql.replace("tachograph_time_", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(tachograph_time_));
        sql = sql.replace("driver_activity_", driver_activity_.name());
        sql = sql.replace("Odometer_", String.valueOf(Odometer_));
        sql = sql.replace("Numberplate_", Numberplate_.replace("'", "''"));
        // Source is substituted without quote escaping. The callers in this class pass "M" or "C",
        // which fit the CHAR(1) column.
        sql = sql.replace("@Source", Source);


        myLog("insert dynamic event sql=" + sql);
        try {
            // The statement is only queued here. Execution and its errors happen wherever SQLQUEUE
            // is consumed, so this catch covers only queuing.
            SQLQUEUE_add(sql);

        } catch (Exception ex) {

            MAccessories.myLogError(group, "insertdynamicevent Exception = " + ex.getLocalizedMessage() + " sql=" + sql);
        }


    }

    private void insertSimulationdynamicevent(MDriverEvent item, String Source) {

        insertSimulationdynamicevent(
                MSettings.DriverId,
                item.time,
                item.type,
                item.slot_number,
                item.card_statement,
                item.staff,
                item.Odometer,
                item.Numberplate,
                Source);

    }

    /**
     * Writes the queued simulation event lists into the simulation table. It then blocks this
     * thread until the shared SQL queue is empty before signalling completion.
     */
    private void SaveSimulationDynamicEvent() {

        Thread saveSimulationThread = new Thread(new Runnable() {
            public void run() {
                myLog("action.equals(MGlobalMessages.SAVE_Mdynamic_events)");

                // A null queue counts as done and is signalled at once. An empty queue returns
                // without signalling.
                if (MStaticVariables.SaveSimulationDynamicEventsQueue == null) {

                    Simulationdynamiceventhasbeenseved();
                    return;
                }
                if (MStaticVariables.SaveSimulationDynamicEventsQueue.size() == 0)
                    return;

                myLog("SaveSimulationDynamicEventsQueue.size() = " + MStaticVariables.SaveSimulationDynamicEventsQueue.size());

                do {

                    if (ManageDDDDataBase_Is_Destroyed)
                        return;

                    if (MStaticVariables.SaveSimulationDynamicEventsQueue == null) {
                        return;
                    }
                    if (MStaticVariables.SaveSimulationDynamicEventsQueue.size() == 0) {
                        return;
                    }

                    final ArrayList<MDriverEvent> item = (ArrayList<MDriverEvent>) MStaticVariables.SaveSimulationDynamicEventsQueue.peek();

                    if (item != null) {
                        if (item.size() > 0) {
                            for (int i = 0; i < item.size(); i++) {
                                MDriverEvent driverEvent = item.get(i);

                                // Every event in the list is written, with no time cut-off, unlike
                                // SAVE_Mdynamic_events.
                                insertSimulationdynamicevent(driverEvent, "C");

                            }
                        }
                    }
                    MStaticVariables.SaveSimulationDynamicEventsQueue.poll();


                } while (MStaticVariables.SaveSimulationDynamicEventsQueue.size() > 0);

                // wait until the queued SQL statements have been written
                int i = 1;
                // Checks the shared queue every 5 s and shows a toast with a rising counter. An
                // interrupted sleep is ignored and the wait goes on.
                do {
                    if (SQLQUEUE.size() == 0)
                        break;
                    try {
                        MAccessories.toast(MSettings.context, context.getString(R.string.MPlease_Wait) + i++);
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                } while (SQLQUEUE.size() != 0);

                myLog("Simulation dynamic event has been seved");

                Simulationdynamiceventhasbeenseved();
            }
        });
        saveSimulationThread.start();
    }

    private void insertSimulationdynamicevent(String driver_id_,
                                              Calendar tachograph_time_,
                                              MDriverEvent.DriverEventType driver_activity_,
                                              int slot_number_,
                                              MDriverEvent.CardStatementType  card_statement_,
                                              MDriverEvent.StaffType  staff_,
                                              long Odometer_,
                                              String Numberplate_,
                                              String Source)
    {


        // This uses the same template as insertdynamicevent, with the target table name swapped
        // afterwards.
        String sql = "replace into 'dynamic_events' ('driver_id','staff','driver_type', 'slot_number', 'card_statement', 'tachograph_time', 'driver_activity','Odometer','Numberplate', 'Source') values ('driver_id_',staff_,driver_type_,slot_number_,card_statement_,'tachograph_time_', 'driver_activity_',Odometer_,'Numberplate_','@Source')";
        sql = sql.replace("'dynamic_events'", "'simualtion_dynamic_events'");

        // This switch has no default branch. A slot other than 0 or 1 leaves the placeholder text
        // in the statement.
        switch (slot_number_)
        {
            case 0:
                sql = sql.replace("slot_number_", "0");
                break;
            case 1:
                sql = sql.replace("slot_number_", "1");
                break;
        }

        switch (card_statement_)
        {
            case Inserted:
                sql = sql.replace("card_statement_", "1");
                break;
            default:
                sql = sql.replace("card_statement_", "0");
                break;
        }

        switch (staff_)
        {
            case Single:
                sql = sql.replace("staff_", "0");
                break;
            case Crew:
                sql = sql.replace("staff_", "1");
                break;
            default:
                sql = sql.replace("staff_", "0");
        }

        // single quotes are doubled so the values stay inside their SQL literals
        sql = sql.replace("driver_id_", driver_id_.replace("'", "''"));
        sql = sql.replace("driver_type_", "0");
        sql = sql.replace("tachograph_time_", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(tachograph_time_));
        sql = sql.replace("driver_activity_", driver_activity_.name());
        sql = sql.replace("Odometer_", String.valueOf(Odometer_));
        sql = sql.replace("Numberplate_", Numberplate_.replace("'", "''"));
        sql = sql.replace("@Source", Source);


        try {
            SQLQUEUE_add(sql);

        } catch (Exception ex) {

            MAccessories.myLogError(group, "insertSimulationdynamicevent Exception = " + ex.getLocalizedMessage() + " sql=" + sql);
        }


    }

    /**
     * Drains MOperatoViewQueue.mylocationQueue on a background thread until it is empty or the
     * manager is destroyed.
     */
    private void SaveLocation() {
        Thread saveLocationThread = new Thread(new Runnable() {
            public void run() {

                do {
                    if (ManageDDDDataBase_Is_Destroyed)
                        return;

                    if (MOperatoViewQueue.mylocationQueue == null)
                        return;


                    if (MOperatoViewQueue.mylocationQueue.peek() == null)
                        return;

                    // The location is removed from the queue only after Save_Location has been
                    // called for it.
                    final Location location = (Location) MOperatoViewQueue.mylocationQueue.peek();

                    SaveLocation(location);
                    MOperatoViewQueue.mylocationQueue.poll();

                } while (true);
            }
        });
        saveLocationThread.start();
    }

    private void SaveLocation(Location location) {

        myLog("location = " + location.toString());
        myLog("time = " + location.getTime());


        // Every location is saved with 0 as the first argument.
        Save_Location(0, location);


    }



    /**
     * Queues one GooglePurchase row from the given purchase. A null purchase does nothing.
     */
    public void SaveSQL_GooglePurchase(Purchase purchase)
    {
        if (purchase == null)
            return;

        String  sql = "insert into `GooglePurchase` (orderId, packageName, productId, purchaseTime, purchaseState, purchaseToken, autoRenewing, acknowledged, Json)";
        sql += " Values ";
        sql += "('@orderId', '@packageName', '@productId', '@purchaseTime', @purchaseState, '@purchaseToken', @autoRenewing, @acknowledged,'@Json')";


        // single quotes are doubled so the values stay inside their SQL literals
        sql = sql.replace("@orderId", purchase.getOrderId().replace("'", "''"));
        sql = sql.replace("@packageName", purchase.getPackageName().replace("'", "''"));
        ArrayList<String>Skus = purchase.getSkus();
        // Only the first SKU is stored. With no SKUs the product id falls back to
        // "full_one_month".
        String ProductId = "full_one_month";

        if (Skus != null){
            if (Skus.size() > 0){
                ProductId = Skus.get(0);
            }
        }
        sql = sql.replace("@productId", ProductId.replace("'", "''"));

        sql = sql.replace("@purchaseTime", String.valueOf(purchase.getPurchaseTime()));
        sql = sql.replace("@purchaseState", String.valueOf(purchase.getPurchaseState()));
        sql = sql.replace("@purchaseToken", String.valueOf(purchase.getPurchaseToken()).replace("'", "''"));
        // Booleans are stored as 1 or 0, matching how Get_GooglePurchase reads them back.
        sql = sql.replace("@autoRenewing", String.valueOf(purchase.isAutoRenewing() ? "1":"0"));
        sql = sql.replace("@acknowledged", String.valueOf(purchase.isAcknowledged() ? "1":"0"));
        // The Json column holds purchase.toString(), not a separate JSON field.
        sql = sql.replace("@Json", purchase.toString().replace("'", "''"));
        myLog("SaveSQL_GooglePurchase Sql = " + sql);
        SQLQUEUE_add(sql);

        try {
            // Waits up to 2 s for Waitfree. Whether the permit was acquired is not checked, and
            // the method continues either way.
            Waitfree.tryAcquire(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
    /**
     * Reads purchases not yet marked uploaded and passes one of them to the service as
     * PurchaseUpload_from_database.
     */
    public void Get_GooglePurchase()
    {
        Thread MAetrDownloadFileThread = new Thread(new Runnable() {
            public void run() {

                // Waits in 2 s slices on Waitfree until IsDBBusy clears, then claims the database
                // by setting it.
                while (IsDBBusy) {

                    try {
                        Waitfree.tryAcquire(2, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                IsDBBusy = true;


                Cursor cursor
                        = db.rawQuery("select orderId, packageName, productId, purchaseTime, purchaseState, purchaseToken, autoRenewing, acknowledged from  `GooglePurchase` where uploaded=0", null);

                PurchaseStr purchaseStr = null;

                if (cursor.moveToFirst()) {
                    do{


                        try {
                            // A new PurchaseStr is made for every row, so after the loop only the
                            // last row read is sent.
                            purchaseStr = new PurchaseStr();
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }

                        // Each column is read in its own try block. A failing column is logged and
                        // leaves that field unset, while the other fields are still filled.
                        try {
                            purchaseStr.orderId = cursor.getString(cursor.getColumnIndex("orderId"));
                        } catch (Exception ex) {

                            MAccessories.myLogError(group,"Get_GooglePurchase orderId Exception = " + ex.getLocalizedMessage());
                        }

                        try {
                            purchaseStr.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                        } catch (Exception ex) {

                            MAccessories.myLogError(group,"Get_GooglePurchase packageName Exception = " + ex.getLocalizedMessage());
                        }


                        try {
                            purchaseStr.productId = cursor.getString(cursor.getColumnIndex("productId"));
                        } catch (Exception ex) {

                            MAccessories.myLogError(group,"Get_GooglePurchase productId Exception = " + ex.getLocalizedMessage());
                        }


                        try {
                            // purchaseTime is read as text and parsed. A value that is not a
                            // number is logged and leaves purchaseTime unset.
                            purchaseStr.purchaseTime = Long.valueOf(cursor.getString(cursor.getColumnIndex("purchaseTime")));
                        } catch (Exception ex) {
                            MAccessories.myLogError(group,"Get_GooglePurchase purchaseTime Exception = " + ex.getLocalizedMessage());
                        }


                        try {
                            purchaseStr.purchaseState = cursor.getInt(cursor.getColumnIndex("purchaseState"));
                        } catch (Exception ex) {
                            MAccessories.myLogError(group,"Get_GooglePurchase purchaseState Exception = " + ex.getLocalizedMessage());
                        }


                        try {
                            purchaseStr.purchaseToken = cursor.getString(cursor.getColumnIndex("purchaseToken"));
                        } catch (Exception ex) {
                            MAccessories.myLogError(group,"Get_GooglePurchase purchaseToken Exception = " + ex.getLocalizedMessage());
                        }

                        try {
                            int autoRenewing = 0;
                            autoRenewing = cursor.getInt(cursor.getColumnIndex("autoRenewing"));

                            // Only 1 counts as true, and any other stored value reads as false.
                            if (autoRenewing == 1){
                                purchaseStr.autoRenewing = true;
                            }
                            else {
                                purchaseStr.autoRenewing = false;
                            }
                        } catch (Exception ex) {

                            MAccessories.myLogError(group,"Get_GooglePurchase autoRenewing Exception = " + ex.getLocalizedMessage());

                        }

                        try {
                            int acknowledged = 0;
                            acknowledged = cursor.getInt(cursor.getColumnIndex("acknowledged"));
                            if (acknowledged == 1){
                                purchaseStr.acknowledged = true;
                            }
                            else {
                                purchaseStr.acknowledged = false;
                            }
                        } catch (Exception ex) {

                            MAccessories.myLogError(group,"Get_GooglePurchase acknowledged Exception = " + ex.getLocalizedMessage());
                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();


                // The busy flag is cleared before both semaphores are released, so a thread woken
                // by Waitfree sees the database as free.
                IsDBBusy = false;
                Waitfornewdata.release();
                Waitfree.release();

                // With no rows where uploaded=0 nothing is sent.
                if (purchaseStr != null) {
                    sendmessagetoservice(CGlobalHandlerTypes.PurchaseUpload_from_database,
                            purchaseStr);
                }

            }
        });
        MAetrDownloadFileThread.start();
    }

    /**
     * Marks every GooglePurchase row with this orderId as uploaded. The update is queued, not run
     * here.
     */
    public void UpdateSQL_GooglePurchase(PurchaseStr purchaseStr)
    {
        if (purchaseStr == null)
            return;

        String  sql = "update GooglePurchase set uploaded=1 where orderId='@orderId'";
        sql = sql.replace("@orderId", purchaseStr.orderId.replace("'", "''"));

        SQLQUEUE_add(sql);

    }
    /**
     * Same update as the PurchaseStr overload, keyed by the order id of a store Purchase.
     */
    public void UpdateSQL_GooglePurchase(Purchase purchase)
    {
        if (purchase == null)
            return;

        String  sql = "update GooglePurchase set uploaded=1 where orderId='@orderId'";
        sql = sql.replace("@orderId", purchase.getOrderId().replace("'", "''"));

        SQLQUEUE_add(sql);

    }

    /**
     * Drains MOperatoViewQueue one entry at a time until it is null or empty, or the instance is
     * destroyed. A destroyed exit returns without the upload broadcast.
     */
    private void SaveOperatorView() {
        do {
            if(ManageDDDDataBase_Is_Destroyed){
                return;
            }
            if (MOperatoViewQueue.myQueue == null) {
                break;
            }
            if (MOperatoViewQueue.myQueue.size() == 0) {
                break;
            }
            // peek, then poll only after saving, so the entry stays at the head while it is being
            // saved. If saving throws, the entry is not lost.
            MOperatorViewStr OperatorView = (MOperatorViewStr) MOperatoViewQueue.myQueue.peek();
            SaveOperatorView(OperatorView);
            MOperatoViewQueue.myQueue.poll();
        } while (true);
        Intent intent = new Intent(MGlobalMessages.UPLOAD_OPERATORVIEW);
        // The broadcast is sent only when UploadmyQueue has entries.
        if(MOperatoViewQueue.UploadmyQueue.size()>0) {
            MSettings.context.sendBroadcast(intent);
        }
        System.gc();
        myLog("Finish save MOperatorViewStr MOperatoViewQueue.UploadmyQueue.size = " + MOperatoViewQueue.UploadmyQueue.size());
    }

    /**
     * A null or empty list does nothing. Otherwise each card is saved in list order under the same
     * PersonNo.
     */
    private void SaveBasicCardView(int PersonNo, ArrayList<MBasicCardViewStr> Bcards){
        if(Bcards == null){
            return;
        }
        if(Bcards.size()==0){
            return;
        }
        for(int i=0; i<Bcards.size(); i++){
            MBasicCardViewStr BasicCardViewStr = Bcards.get(i);
            SaveBasicCardView(BasicCardViewStr, PersonNo);
        }

    }

    /**
     * A null view, or a view whose BaseTime equals lastBaseTime, is skipped.
     */
    private void SaveOperatorView(MOperatorViewStr operatorView) {
        if(operatorView == null){
            return;
        }
        if(lastBaseTime == operatorView.BaseTime){
            return;
        }

        ArrayList<MBasicCardViewStr> list ;
        list = operatorView.BasicCards;
    }

    /**
     * An operation of 0 or a blank operationString is ignored.
     */
    private void Save_Staff_Statement(int PersonNo, int operation, String operationString){
        if(operation == 0){
            return;
        }
        if(operationString.trim().equals("")){
            return;
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * Close must run only once per registration. db is closed only while it is still open.
     */
    public void Close(){
        context.unregisterReceiver(SaveEvent);
        if (db != null) {
            if(db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Stores one blob and returns its row id. Returns -1 when data is null or when the destroyed
     * flag is set while waiting for the database.
     */
    public int SaveRowData(byte[] data, Calendar calendar){
        int Id = -1;
        do{
            if(data == null){
                break;
            }
            String sql;
            myLog("SaveRowData");
            // Only ddd_time is spliced into the SQL text, inside quotes; the blob is bound as
            // parameter 1. The spliced string therefore must not contain a single quote.
            sql = "INSERT INTO \'rowdata\'" +
                    " (ddd_time, file) VALUES(\'@ddd_time\',?)";

            sql = sql.replace("@ddd_time", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(calendar));
            myLog("sql = "+sql);
            // The statement is compiled before waiting for the busy flag, so compiling does not
            // hold up other users of the flag.
            SQLiteStatement statement = db.compileStatement(sql);
            statement.clearBindings();
            statement.bindBlob(1, data);
            // Wait until the database is free
            do{
                // Polls every 100 ms until the flag is clear. It gives up without inserting if the
                // instance is destroyed meanwhile.
                if(!IsDBBusy){
                    break;
                }
                if(ManageDDDDataBase_Is_Destroyed){
                    return Id;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }while(true);
            IsDBBusy = true;
            statement.executeInsert();
            // last_insert_rowid() belongs to the connection, so it must be read right after this
            // insert and before any other insert on db. That is why the busy flag is held across
            // both steps.
            Cursor cursor = db.rawQuery("select last_insert_rowid() as id", null);
            if (cursor.moveToFirst()) {
                Id = cursor.getInt(0);
            }
            myLog("Id = " + Id);
            cursor.close();
            IsDBBusy = false;
            // Every successful call takes at least 100 ms more after the flag is released.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }while (false);
        return Id;
    }

    /**
     * Returns the newest row that is not soft-deleted (the highest id), or null when there is
     * none, when the instance is destroyed, or when the query fails.
     */
    public RowDataStr GetRowData(){
        myLog("GetRowData");
        RowDataStr rowData = null;
        String sql = "";
        do{

            do{
                if(!IsDBBusy){
                    break;
                }
                if(ManageDDDDataBase_Is_Destroyed){
                    return null;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }while(true);
            IsDBBusy = true;
            try {
                // Checked again after the flag is claimed because destruction may have happened
                // during the wait. The flag is cleared before returning so waiting threads do not
                // spin forever.
                if(ManageDDDDataBase_Is_Destroyed){
                    IsDBBusy = false;
                    return null;
                }
                // Rows with deleted_at set count as removed even before the monthly purge. Limit 1
                // means the loop below runs at most once.
                sql = "select id,ddd_time,file from `rowdata` where deleted_at is null order by id desc limit 1";

                Cursor cursor = db.rawQuery(sql, null);

                if (cursor.moveToFirst()) {
                    do{
                        rowData=new RowDataStr();
                        // Each column is read in its own try, so a bad value leaves only that
                        // field at its default. A failed Ddd_time parse leaves Ddd_time unset but
                        // keeps id and data.
                        try{
                            rowData.id = cursor.getInt(0);
                        }catch(Exception ex){
                        }
                        try{
                            rowData.Ddd_time= CAccessories.StringToUTCCalendar(cursor.getString(1));
                        }catch(Exception ex){
                        }
                        try {
                            rowData.data = cursor.getBlob(2);
                        }catch(Exception ex){
                        }
                    }while (cursor.moveToNext());
                    cursor.close();
                }
            }catch (Exception ex){
                CAccessories.myLogError(group ,"GetRowData Exception = " + ex.getMessage()+" Sql ="+sql);
            }
            // Reached after the catch as well, so the flag is released even when the query throws.
            IsDBBusy = false;
            if(rowData!=null){
                if(rowData.data!=null) {
                    myLog("rowData data.length = " + rowData.data.length);
                }
            }
        }while(false);
        return rowData;
    }

    /**
     * Soft-deletes the row with this Id, then purges rows that were soft-deleted more than a month
     * ago. The caller is blocked until SQLQUEUE is empty, polling every 100 ms. Other threads'
     * entries count too.
     */
    public void DeleteRowData(int Id){
        String sql;
        myLog("DeleteRowData id = "+Id);
        sql = "Update  rowdata set deleted_at=datetime('now') where id=@id";
        sql = sql.replace("@id", String.valueOf(Id));
        SQLQUEUE_add(sql);
        // deleted_at holds SQLite datetime('now') text in UTC as YYYY-MM-DD HH:MM:SS. That format
        // sorts as plain text, so the less-than comparison orders times correctly. The "is not
        // null" part keeps rows that are still live out of the purge.
        sql = "delete from rowdata where deleted_at<datetime('now','-1 month') and deleted_at is not null";
        SQLQUEUE_add(sql);
        do{
            if(SQLQUEUE.isEmpty()){
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }while (true);

    }
    /**
     * Marks every live row as deleted, applies the same one-month purge, and then blocks until
     * SQLQUEUE is empty.
     */
    public void DeleteRowData(){
        String sql = "";
        sql = "Update  rowdata set deleted_at=datetime('now') where deleted_at is null";
        SQLQUEUE_add(sql);
        sql = "delete from rowdata where deleted_at<datetime('now','-1 month') and deleted_at is not null";
        SQLQUEUE_add(sql);
        do{
            if(SQLQUEUE.isEmpty()){
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }while (true);
    }

    /**
     * Returns at once; the table is rebuilt on a new thread. A Get_WebShopUser call made right
     * after this may still see the previous rows or an empty table. Fields of WebShopUser are read
     * on that thread, so changes the caller makes after this call may or may not be stored.
     */
    public void Save_WebShopUser(WebShopUserStr WebShopUser) {
        do {
            if (WebShopUser == null) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {

                    String sql = "";
                    // The drop, the create and the inserts are queued in this order. The result is
                    // only correct if SQLQUEUE entries run in the order they were added. Dropping
                    // first keeps fields from the previous user from surviving.
                    sql = "DROP TABLE IF EXISTS \'webshopuser\'";
                    SQLQUEUE_add(sql);
                    sql = "CREATE TABLE if not exists `webshopuser` (" +
                            "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "Name CHAR (45) NOT NULL DEFAULT (''), " +
                            "Content VARCHAR (120) NOT NULL DEFAULT (''), " +
                            "Created DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), " +
                            "Deleted TINYINT (1) NOT NULL DEFAULT (0) " +
                            ");";
                    SQLQUEUE_add(sql);

                    // Contents are quoted as SQL literals, so single quotes are doubled
                    if(!(WebShopUser.terminal_id == null)) {
                        if (!WebShopUser.terminal_id.trim().equals("")) {
                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            // Each Name string here must match a case label in Get_WebShopUser, or
                            // the stored value is skipped when read back.
                            sql = sql.replace("@Name", "terminal_id");
                            sql = sql.replace("@Content", WebShopUser.terminal_id.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    if(!(WebShopUser.email == null)) {
                        if (!WebShopUser.email.trim().equals("")) {
                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "email");
                            sql = sql.replace("@Content", WebShopUser.email.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    if(!(WebShopUser.created_at == null)) {
                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "created_at");
                            sql = sql.replace("@Content", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(WebShopUser.created_at));
                            SQLQUEUE_add(sql);
                    }

                    if(!(WebShopUser.first_name == null)) {
                        if (!WebShopUser.first_name.trim().equals("")) {
                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "first_name");
                            sql = sql.replace("@Content", WebShopUser.first_name.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.last_name == null)) {
                        if (!WebShopUser.last_name.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "last_name");
                            sql = sql.replace("@Content", WebShopUser.last_name.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.company == null)) {
                        if (!WebShopUser.company.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "company");
                            sql = sql.replace("@Content", WebShopUser.company.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.country == null)) {
                        if (!WebShopUser.country.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "country");
                            sql = sql.replace("@Content", WebShopUser.country.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.street_address == null)) {
                        if (!WebShopUser.street_address.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "street_address");
                            sql = sql.replace("@Content", WebShopUser.street_address.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.apartment_suite_unit == null)) {
                        if (!WebShopUser.apartment_suite_unit.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "apartment_suite_unit");
                            sql = sql.replace("@Content", WebShopUser.apartment_suite_unit.replace("'", "''"));
                            myLog("apartment_suite_unit Sql= " + sql);
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.town == null)) {
                        if (!WebShopUser.town.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "town");
                            sql = sql.replace("@Content", WebShopUser.town.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.county == null)) {
                        if (!WebShopUser.county.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "county");
                            sql = sql.replace("@Content", WebShopUser.county.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.zip_code == null)) {
                        if (!WebShopUser.zip_code.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "zip_code");
                            sql = sql.replace("@Content", WebShopUser.zip_code.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.phone_number == null)) {
                        if (!WebShopUser.phone_number.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "phone_number");
                            sql = sql.replace("@Content", WebShopUser.phone_number.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.community_tax_number == null)) {
                        if (!WebShopUser.community_tax_number.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "community_tax_number");
                            sql = sql.replace("@Content", WebShopUser.community_tax_number.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.shipping_first_name == null)) {
                        if (!WebShopUser.shipping_first_name.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "shipping_first_name");
                            sql = sql.replace("@Content", WebShopUser.shipping_first_name.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    if(!(WebShopUser.shipping_last_name == null)) {
                        if (!WebShopUser.shipping_last_name.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "shipping_last_name");
                            sql = sql.replace("@Content", WebShopUser.shipping_last_name.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    if(!(WebShopUser.shipping_company == null)) {
                        if (!WebShopUser.shipping_company.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "shipping_company");
                            sql = sql.replace("@Content", WebShopUser.shipping_company.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    if(!(WebShopUser.shipping_country == null)) {
                        if (!WebShopUser.shipping_country.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "shipping_country");
                            sql = sql.replace("@Content", WebShopUser.shipping_country.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    if(!(WebShopUser.shipping_street_address == null)) {
                        if (!WebShopUser.shipping_street_address.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "shipping_street_address");
                            sql = sql.replace("@Content", WebShopUser.shipping_street_address.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    if(!(WebShopUser.shipping_apartment_suite_unit == null)) {
                        if (!WebShopUser.shipping_apartment_suite_unit.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "shipping_apartment_suite_unit");
                            sql = sql.replace("@Content", WebShopUser.shipping_apartment_suite_unit.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    if(!(WebShopUser.shipping_town == null)) {
                        if (!(WebShopUser.shipping_town == null) && !WebShopUser.shipping_town.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "shipping_town");
                            sql = sql.replace("@Content", WebShopUser.shipping_town.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    if(!(WebShopUser.shipping_county == null)) {
                        if (!(WebShopUser.shipping_county == null) && !WebShopUser.shipping_county.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "shipping_county");
                            sql = sql.replace("@Content", WebShopUser.shipping_county.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    if(!(WebShopUser.shipping_zip_code == null)) {
                        if (!WebShopUser.shipping_zip_code.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "shipping_zip_code");
                            sql = sql.replace("@Content", WebShopUser.shipping_zip_code.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }

                    if(!(WebShopUser.shipping_order_notes == null)) {
                        if (!WebShopUser.shipping_order_notes.trim().equals("")) {

                            sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                            sql = sql.replace("@Name", "shipping_order_notes");
                            sql = sql.replace("@Content", WebShopUser.shipping_order_notes.replace("'", "''"));
                            SQLQUEUE_add(sql);
                        }
                    }
                    // The enum is stored by its constant name so that Get_WebShopUser can restore
                    // it with valueOf. Renaming a constant makes rows already stored unreadable.
                    if(!(WebShopUser.payment_type == null)) {
                        sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                        sql = sql.replace("@Name", "payment_type");
                        sql = sql.replace("@Content", WebShopUser.payment_type.name());
                        SQLQUEUE_add(sql);
                    }
                    if(!(WebShopUser.payment_method == null)) {
                        sql = "Insert into \'webshopuser\' (Name, Content, Deleted) values ('@Name','@Content', 0)";
                        sql = sql.replace("@Name", "payment_method");
                        sql = sql.replace("@Content", WebShopUser.payment_method.name());
                        SQLQUEUE_add(sql);
                    }

                }
            }).start();
        }while (false);

    }

    /**
     * Returns null when db is null, when the table has no rows, or when an exception comes before
     * the first row. An exception after that returns the partly filled object.
     */
    public WebShopUserStr Get_WebShopUser(){
        WebShopUserStr webshopUser = null;
        String sql = "";
        do {
            myLog("Get_WebShopUser");
            if (db == null) {
                myLog("db == null");
                break;
            }
            // Polls every 50 ms until the busy flag is clear.
            do{
                if(!IsDBBusy){
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
            }while(true);
            IsDBBusy = true;
            try {
                sql = "select Name, Content from `webshopuser`;";

                Cursor cursor = db.rawQuery(sql, null);

                if (cursor.moveToFirst()) {
                    do {
                        String fieldName;
                        String fieldContent;
                        // The object is created on the first row only. Its email always comes from
                        // MSettings.EmailAddress, and there is no case for terminal_id, email or
                        // created_at, so those stored rows are ignored.
                        if(webshopUser==null){
                            webshopUser = new WebShopUserStr(CGlobalDatas.LocalCountry);
                            webshopUser.email = MSettings.EmailAddress;
                        }
                        fieldName = cursor.getString(0);
                        fieldContent = cursor.getString(1);
                        myLog("Name = "+fieldName+" Content = "+fieldContent);
                        // If a Name appears more than once, the later row in cursor order
                        // overwrites the earlier one.
                        switch(fieldName){
                            case "first_name":
                                webshopUser.first_name= fieldContent;
                                break;
                            case "last_name":
                                webshopUser.last_name= fieldContent;
                                break;
                            case "company":
                                webshopUser.company= fieldContent;
                                break;
                            case "country":
                                webshopUser.country= fieldContent;
                                break;
                            case "street_address":
                                webshopUser.street_address= fieldContent;
                                break;
                            case "apartment_suite_unit":
                                webshopUser.apartment_suite_unit= fieldContent;
                                break;
                            case "town":
                                webshopUser.town= fieldContent;
                                break;
                            case "county":
                                webshopUser.county= fieldContent;
                                break;
                            case "zip_code":
                                webshopUser.zip_code= fieldContent;
                                break;
                            case "phone_number":
                                webshopUser.phone_number= fieldContent;
                                break;
                            case "community_tax_number":
                                webshopUser.community_tax_number= fieldContent;
                                break;
                            case "shipping_first_name":
                                webshopUser.shipping_first_name= fieldContent;
                                break;
                            case "shipping_last_name":
                                webshopUser.shipping_last_name= fieldContent;
                                break;
                            case "shipping_company":
                                webshopUser.shipping_company= fieldContent;
                                break;
                            case "shipping_country":
                                webshopUser.shipping_country= fieldContent;
                                break;
                            case "shipping_street_address":
                                webshopUser.shipping_street_address= fieldContent;
                                break;
                            case "shipping_apartment_suite_unit":
                                webshopUser.shipping_apartment_suite_unit= fieldContent;
                                break;
                            case "shipping_town":
                                webshopUser.shipping_town= fieldContent;
                                break;
                            case "shipping_county":
                                webshopUser.shipping_county= fieldContent;
                                break;
                            case "shipping_zip_code":
                                webshopUser.shipping_zip_code= fieldContent;
                                break;
                            case "shipping_order_notes":
                                webshopUser.shipping_order_notes= fieldContent;
                                break;
                            case "payment_type":
                                // valueOf throws IllegalArgumentException for a name that is no
                                // longer a constant. The catch below then ends the read, and the
                                // remaining rows are not applied.
                                webshopUser.payment_type= Payment_types.valueOf(fieldContent);
                                break;
                            case "payment_method":
                                webshopUser.payment_method= Payment_methods.valueOf(fieldContent);
                                break;
                            default:
                                break;

                        }

                    } while (cursor.moveToNext());
                    // The upload message is sent only when at least one webshopuser row was read
                    // and UploadDddQueue is not empty.
                    if (MGlobalDriverData.UploadDddQueue.size() > 0 ) {
                        myLog("UploaddddFile send message UploadDddQueue.size() = "+MGlobalDriverData.UploadDddQueue.size());
                        sendmessagetoservice(CGlobalHandlerTypes.ShouldUploaddddFile);
                    }
                }
            } catch (Exception ex) {
                CAccessories.myLogError("UploadDdd","db Exception=" + ex.getLocalizedMessage());
                myLog("db Exception=" + ex.getLocalizedMessage());
            }
            // Reached after the catch as well, so the flag is released even when the query fails.
            IsDBBusy = false;
            if(webshopUser!=null){
                myLog("WebShopUserStr = "+webshopUser.first_name);
            }else{
                myLog("WebShopUserStr == null");
            }
        }while(false);
        return webshopUser;
    }
    /**
     * A null list leaves both tables as they are. Any other list, even an empty one, first drops
     * and recreates both tables directly on db, so the old rows are gone before the new inserts
     * are handed to SQLQUEUE_add.
     */
    public void Save_Products(ArrayList<ItemStr> list)
    {

        if (list == null) return;
        myLog("Save_Products");
        String sql = "";

            String tablename1 = "Products";
            sql = "DROP TABLE IF EXISTS '" + tablename1 + "'";
            db.execSQL(sql);
            sql = "CREATE TABLE If NOT EXISTS `" + tablename1 + "`(" +
                    "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "item_id INTEGER NOT NULL DEFAULT (0), " +
                    "itemtype VARCHAR (20) NOT NULL DEFAULT (''), " +
                    "paymentGroup VARCHAR (20) NOT NULL DEFAULT (''), " +
                    "item_name VARCHAR (100) NOT NULL DEFAULT (''), " +
                    "price_exclude_vat_huf Double NOT NULL DEFAULT (0), " +
                    "price_exclude_vat Double NOT NULL DEFAULT (0), " +
                    "no_month Intergher NOT NULL DEFAULT (0),  " +
                    "Quantity Intergher NOT NULL DEFAULT (0));";

            db.execSQL(sql);
            myLog("Save_Products");


        // Variations are kept in their own table. product_id holds the parent item_id, and item_id
        // holds the variation's own id.
        tablename1 = "Productvariations";
        sql = "DROP TABLE IF EXISTS '" + tablename1 + "'";
        db.execSQL(sql);
        sql = "CREATE TABLE If NOT EXISTS `" + tablename1 + "` (" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "product_id INTEGER NOT NULL DEFAULT (0), " +
                "item_id INTEGER NOT NULL DEFAULT (0), " +
                "price_exclude_vat_huf DOUBLE NOT NULL DEFAULT (0), " +
                "price_exclude_vat DOUBLE NOT NULL DEFAULT (0), " +
                "no_month INTERGHER NOT NULL DEFAULT (0));";
        db.execSQL(sql);

        // The tables are created above, before any insert is queued, so the queued inserts always
        // find them.
        for (int i = 0; i < list.size(); i++) {
            ItemStr item = list.get(i);
            Save_Products(item);
            Save_Productvariations(item);
        }


    }

    private void Save_Productvariations(ItemStr item) {
        myLog("Save_Productvariations");
        // A null variation list is skipped, which matches getproductvariations returning null when
        // a product has none.
        if (item.variations == null) {
            myLog("item.variations==null item_id = " + item.item_id);
            return;
        }

        for (int i = 0; i < item.variations.size(); i++) {
            ItemVariationStr itemVariation = item.variations.get(i);
            Save_Productvariations(item.item_id, itemVariation);


        }

    }

    private void Save_Productvariations(String product_id, ItemVariationStr itemVariation) {
        // A variation without a parent id is never stored, because it could not be found again by
        // product_id.
        if (product_id == null) return;
        myLog("Save_Productvariations product_id = " + product_id);
        if (itemVariation == null) return;
        String sql = "Insert into `" + "Productvariations" + "` (product_id, item_id,price_exclude_vat_huf,price_exclude_vat,no_month)" +
                " VALUES (" + DatabaseUtils.sqlEscapeString(product_id) + "," +
                (itemVariation.id == null ? "null" : DatabaseUtils.sqlEscapeString(itemVariation.id)) + "," +
                new Double(itemVariation.price_exclude_vat_huf).toString().replace(",", ".") + "," +
                new Double(itemVariation.price_exclude_vat).toString().replace(",", ".") + "," +
                Integer.toString(itemVariation.nomonth) + ")";
        myLog("Save_Productvariations = " + sql);
        SQLQUEUE_add(sql);

    }

    /**
     * item.itemtype and item.paymentGroup must not be null. Their enum names are stored so that
     * Get_Products can rebuild them with valueOf.
     */
    private void Save_Products(ItemStr item) {
        // item_name is NOT NULL in the table, so a missing name is stored as a single space.
        String item_name = (item.item_name == null) ? " " : item.item_name;

        // text values are written as quoted SQL string literals
        String sql = "Insert into `" + "Products" + "` (item_id,itemtype,paymentGroup, item_name,price_exclude_vat_huf,price_exclude_vat,no_month,Quantity) VALUES (" +
                DatabaseUtils.sqlEscapeString(item.item_id) + "," +
                DatabaseUtils.sqlEscapeString(item.itemtype.name()) + "," +
                DatabaseUtils.sqlEscapeString(item.paymentGroup.name()) + "," +
                DatabaseUtils.sqlEscapeString(item_name) + "," +
                new Double(item.price_exclude_vat_huf).toString().replace(",", ".") + "," +
                new Double(item.price_exclude_vat).toString().replace(",", ".") + "," +
                Integer.toString(item.no_month) + "," +
                Integer.toString(item.Quantity) + ")";

        myLog("Save_Products = " + sql);
        SQLQUEUE_add(sql);

    }



    /**
     * Returns an empty list when db is null, but null when the table has no rows. Each product
     * gets its variations from a separate query.
     */
    private ArrayList<ItemStr> Get_Products() {
        myLog("Get_Products");
        String tablename1 = "Products";
        ArrayList<ItemStr> Result = new ArrayList<ItemStr>();
        if (db == null) {
            myLog("db == null");
            return Result;
        }
        // The loop polls every 50 ms until no other reader holds the flag. An interrupt only ends
        // the current sleep, not the wait.
        while (IsDBBusy) {
            try {
                java.lang.Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }

        IsDBBusy = true;
        try {
            String Sql = "select item_id,itemtype, paymentGroup,item_name,price_exclude_vat_huf,price_exclude_vat,no_month,Quantity from `" + tablename1 + "`;";
            Cursor cur = db.rawQuery(Sql, null);
            if (cur.moveToFirst()) {
                do {
                    ItemStr item = new ItemStr() ;

                    item.item_id = cur.getString(cur.getColumnIndex("item_id"));

                    // An unknown enum name makes valueOf throw. The rows read before that point
                    // are still returned.
                    item.itemtype = Itemtypes.valueOf(cur.getString(cur.getColumnIndex("itemtype")));
                    item.paymentGroup = PaymentGroups.valueOf(cur.getString(cur.getColumnIndex("paymentGroup")));
                    item.item_name = (cur.getString(cur.getColumnIndex("item_name")));

                    item.price_exclude_vat_huf = Double.valueOf(cur.getString(cur.getColumnIndex("price_exclude_vat_huf")));
                    item.price_exclude_vat = Double.valueOf(cur.getString(cur.getColumnIndex("price_exclude_vat")));
                    item.no_month = Integer.valueOf(cur.getString(cur.getColumnIndex("no_month")));

                    item.Quantity = Integer.valueOf(cur.getString(cur.getColumnIndex("Quantity")));





                    Result.add(item);
                } while (cur.moveToNext());
            }

        } catch (Exception e) {
            CAccessories.myLogError("UploadDdd", "db Exception=" + e.getLocalizedMessage());
            myLog("db Exception=" + e.getLocalizedMessage());
            // the table is recreated when it cannot be read
            SQLQUEUE_add("DROP TABLE IF EXISTS '" + tablename1 + "'");
            SQLQUEUE_add("CREATE TABLE If NOT EXISTS `" + tablename1 + "`(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, item_id INTEGER NOT NULL DEFAULT (0), itemtype VARCHAR (20) NOT NULL DEFAULT (''), paymentGroup VARCHAR (20) NOT NULL DEFAULT (''), item_name VARCHAR (100) NOT NULL DEFAULT (''), price_exclude_vat_huf Double NOT NULL DEFAULT (0), price_exclude_vat Double NOT NULL DEFAULT (0), no_month Intergher NOT NULL DEFAULT (0),  Quantity Intergher NOT NULL DEFAULT (0));");

        }
        // The flag has to be cleared before getproductvariations is called below, because that
        // method waits on the same flag and would otherwise never return.
        IsDBBusy = false;
        myLog("Get_Products is ready");
        if (Result.size() == 0) return null;
        for(int i=0;i<Result.size();i++)
        {
            ItemStr item=Result.get(i);
            item.variations=getproductvariations(item);
        }
        return Result;
    }

    /**
     * Returns null when the table is missing, when it is empty, or when the first stored name
     * fails to parse. A name that fails later stops the read, and the methods collected up to then
     * are kept.
     */
    public  ActivePaymentMethodSTR Getbanksenabled()
    {
        myLog("Get_Products");
        String tablename1 = "banksenabled";
        ActivePaymentMethodSTR Result = null;
        if (db == null) {
            myLog("db == null");
            return Result;
        }
        while (IsDBBusy) {
            try {
                java.lang.Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }

        IsDBBusy = true;
        try {
            String Sql = "select ENABLEDBANK from `" + tablename1 + "`;";
            Cursor cur = db.rawQuery(Sql, null);
            if (cur.moveToFirst()) {
                do {
                    ItemStr item = new ItemStr() ;

                    String ENABLEDBANK = cur.getString(cur.getColumnIndex("ENABLEDBANK"));
                    if(Result==null)
                    Result=new ActivePaymentMethodSTR();
                    // Stored names must match Payment_methods constant names exactly. They are the
                    // literals written by Savebanksenabled.
                    Result.SetItem(Payment_methods.valueOf(ENABLEDBANK));

                } while (cur.moveToNext());
            }

        } catch (Exception e) {
            CAccessories.myLogError("UploadDdd", "db Exception=" + e.getLocalizedMessage());
            myLog("db Exception=" + e.getLocalizedMessage());

        }
        IsDBBusy = false;
        myLog("Getbanksenabled");
        return Result;
    }
    public void Savebanksenabled( ActivePaymentMethodSTR ENABLEDBANKs )
    {
        String tablename1 = "banksenabled";
        // The drop is queued before the null check, so passing null clears the stored methods, and
        // Getbanksenabled then returns null.
        String sql = "DROP TABLE IF EXISTS '" + tablename1 + "'";
        SQLQUEUE_add(sql);
        if(ENABLEDBANKs==null) return;

        sql = "CREATE TABLE IF NOT EXISTS `" + tablename1 + "`( Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ENABLEDBANK CHAR (45) NOT NULL DEFAULT (''));";
        SQLQUEUE_add(sql);
        // One row is written per enabled method. The literals must stay in step with the
        // Payment_methods constant names.
        if(ENABLEDBANKs.simple)
        {
            sql = "Insert into `"+tablename1+"` (ENABLEDBANK) values ('simple');" ;
            SQLQUEUE_add(sql);
        }

        if(ENABLEDBANKs.barion)
        {
            sql = "Insert into `"+tablename1+"` (ENABLEDBANK) values ('barion');" ;
            SQLQUEUE_add(sql);
        }
        if(ENABLEDBANKs.paypal)
        {
            sql = "Insert into `"+tablename1+"` (ENABLEDBANK) values ('paypal');" ;
            SQLQUEUE_add(sql);
        }
    }

    /**
     * Returns null when there are no matching rows, and also when a read fails.
     */
    private ArrayList<ItemVariationStr> getproductvariations(ItemStr item) {
        if(item==null)return null;
        ArrayList<ItemVariationStr> Result = new ArrayList<ItemVariationStr>();
        String tablename1 = "Productvariations";
        String Sql = "select * from  `" + tablename1 + "` where product_id=?";
        myLog("getproductvariations Sql = " + Sql + " product_id = " + item.item_id);
        if (db == null) {
            myLog("db == null");
            return Result;
        }
        while (IsDBBusy) {
            try {
                java.lang.Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        IsDBBusy = true;
        try {


            // item_id is bound as text. The INTEGER affinity of product_id converts it for the
            // comparison, so "42" matches a stored 42.
            Cursor cur = db.rawQuery(Sql, new String[]{item.item_id});
            if (cur.moveToFirst()) {
                do {
                    ItemVariationStr itemVariation = new ItemVariationStr();


                    itemVariation.id = cur.getString(cur.getColumnIndex("item_id"));
                    myLog("itemVariation.id = " + itemVariation.id);
                    itemVariation.price_exclude_vat_huf = Double.valueOf(cur.getString(cur.getColumnIndex("price_exclude_vat_huf")));
                    myLog("itemVariation.price_exclude_vat_huf = " + itemVariation.price_exclude_vat_huf);
                    itemVariation.price_exclude_vat = Double.valueOf(cur.getString(cur.getColumnIndex("price_exclude_vat")));
                    myLog("itemVariation.price_exclude_vat = " + itemVariation.price_exclude_vat);
                    itemVariation.nomonth = Integer.valueOf(cur.getString(cur.getColumnIndex("no_month")));
                    myLog("itemVariation.no_month = " + itemVariation.nomonth);

                    Result.add(itemVariation);
                } while (cur.moveToNext());
            }

        } catch (Exception e) {
            CAccessories.myLogError("getproductvariations", "db Exception=" + e.getLocalizedMessage());
            myLog("db Exception=" + e.getLocalizedMessage());

        }

        IsDBBusy = false;


        if (Result.size() == 0) return null;
        return Result;
    }



    private void MChangingFirmware() {
        myLog("MChangingFirmware");


        Intent intent = new Intent();
        intent.setAction("MChangingFirmware");
        context.sendBroadcast(intent);
    }

    private void DddFileHasBeenSavedIntent() {
        Intent intent = new Intent();
        intent.setAction("DddFileHasBeenSaved");
        context.sendBroadcast(intent);
    }
    private void UploadDddIntent() {
        myLog("UploadDddIntent");
        Intent intent = new Intent();
        intent.setAction(MGlobalMessages.UPLOAD_Ddd);
        if(context ==null)
        {
            MAccessories.myLogError(this.group,"UploadDddIntent context==null");
        }
        context.sendBroadcast(intent);
        myLog("UploadDddIntent UPLOAD_Ddd was sent");

    }

    private void Subscription_Saved() {
        myLog("Subscription_Saved");
        Intent intent = new Intent();
        intent.setAction("Subscription_Saved");
        if(context ==null)
        {
            MAccessories.myLogError(this.group,"UploadDddIntent context==null");
        }

        context.sendBroadcast(intent);

    }




    private void GetFullMfileWasReadAndUploadedTimeIntent() {

        Intent intent = new Intent();
        intent.setAction("GetFullMfileWasReadAndUploadedTime");
        context.sendBroadcast(intent);

        Intent intent2 = new Intent();
        intent2.setAction("GetFullMfileWasReadAndUploadedTime_Ready");
        context.sendBroadcast(intent2);
    }


    private void ThereIsNotBluetoothMacAddress() {
        Intent intent = new Intent();
        intent.setAction("ThereIsNotBluetoothMacAddress");
        context.sendBroadcast(intent);
    }

    private void ThereIsNoJson_response(Calendar from) {
        // The broadcast is sent only when from is null.
        if(from!=null) return;
        myLog("ThereIsNoJson_response");
        Intent intent = new Intent();
        intent.setAction("ThereIsNoJson_response");
        context.sendBroadcast(intent);
    }

    private void ThereIsNotBluetoothMacAddressName() {
        Intent intent = new Intent();
        intent.setAction("ThereIsNotBluetoothMacAddressName");
        context.sendBroadcast(intent);
    }
    private void ThereIsNotDriverId() {
        Intent intent = new Intent();
        intent.setAction("ThereIsNotDriverId");
        context.sendBroadcast(intent);
    }


    private void ShouldRecountEvents() {
        myLog("ShouldRecountEvents");
        if(MGlobalDriverData.event==null) return;

        // Counting is stopped and the thread waits, polling every 500 ms, for LockIncrementEvents
        // to clear before recounting. The lock on the event object is held for the whole time.
        synchronized (MGlobalDriverData.event) {

            myLog("MSettings.StopAETRCounting = true MGlobalDriverData.LockIncrementEvents = " + MGlobalDriverData.LockIncrementEvents.toString());

            MSettings.StopAETRCounting=true;
            while (MGlobalDriverData.LockIncrementEvents) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {

                }
            }
            Calendar[] calendars=new Calendar[1];
            Get_Json_response(calendars,true);
            // This stays null unless Get_Json_response stores a time in it, and then no events are
            // recounted.
            Calendar last_tachotime=calendars[0];

            myLog("Start ShouldRecountEvents last_tachotime = "+MAccessories.DatetoyyyyMMddHHmmss(last_tachotime));
            if(last_tachotime!=null)
            {
                GetDynamicEvents(last_tachotime, MSettings.DriverId );
                SetLastTachtime(last_tachotime);
            }
            MSettings.StopAETRCounting=false;
            myLog(" MSettings.StopAETRCounting = false;");

        }
        myLog("ShouldRecountEvents end");


        // Both flags are set before the broadcast, so receivers already see them.
        MSettings.ReCounted=false;
        MGlobalDriverData.ReCountEvents=true;

        Intent intent = new Intent();
        intent.setAction("ShouldRecountEvents");
        context.sendBroadcast(intent);
    }


    private void DriverHasBeenDeleted() {
        Intent intent = new Intent();
        intent.setAction("DriverHasBeenDeleted");
        context.sendBroadcast(intent);
    }



    private void JsonResponseSaved(Calendar calendar) {
        myLog("JsonResponseSaved");
        Intent intent = new Intent();
        intent.setAction("Json_response_Saved");
        if(calendar!=null)
        intent.putExtra("Json_response_Saved_From",calendar.getTimeInMillis());
        context.sendBroadcast(intent);
    }
    private void Simulationdynamiceventhasbeenseved() {

        Intent intent = new Intent();
        intent.setAction("Simulationdynamiceventhasbeenseved");
        context.sendBroadcast(intent);
    }
    private void Subscription_check() {

        Intent intent = new Intent();
        intent.setAction("Subscription_check");
        context.sendBroadcast(intent);
    }
    private void SetLastTachtime(Calendar LastTachotime) {

        // Nothing is sent for a null time or in simulation mode. The extra is epoch milliseconds
        // as a Long.
        if(LastTachotime!=null)
        if(!MSettings.simulation) {
            Intent intent = new Intent();
            intent.setAction("SetLastTachtime");
            myLog("LastTachotime = "+MAccessories.DatetoyyyyMMddHHmmss(LastTachotime));
            intent.putExtra("SetLastTachtime", Long.valueOf(LastTachotime.getTimeInMillis()));
            context.sendBroadcast(intent);
        }
    }

    private void GetVehicleUnitLastReadData(String VehicleId) {
        myLog("GetVehicleUnitLastReadData VehicleId = "+VehicleId);
        // The old data is cleared before the request is broadcast, so a non-null value afterwards
        // has been set since this call.
        MSettings.VehicleUnitLastReadData=null;
        MSettings.VehicleId=VehicleId;
        Intent intent = new Intent();
        intent.putExtra("VehicleId",VehicleId);
        intent.setAction("GetVehicleUnitReadData");
        context.sendBroadcast(intent);
    }


    /**
     * The update time is reset first, so it ends up as the Created_at of the last row that parsed,
     * or null. Each column has its own try block, so one bad column still lets the row be added
     * with its other fields.
     */
    private ArrayList<YoutubeSwitcherStr>  getYoutubeSwitcher() {
        ArrayList<YoutubeSwitcherStr> Result=new ArrayList<>();
        MSettings.YoutubeSwitcher_Update_time=null;
        Cursor cur = null;
        try{

                cur = db.rawQuery("select name, link, language, `Created_at` from `YoutubeSwitcher` where deleted=0", null);
                if (cur.moveToFirst()) {
                    do {
                        // Reading stops with null as soon as the destroyed flag is set.
                        if(ManageDDDDataBase_Is_Destroyed)return null;
                        YoutubeSwitcherStr youtubeSwitcher = new YoutubeSwitcherStr();

                        try{
                            youtubeSwitcher.name = cur.getString(cur.getColumnIndex("name")).trim();
                        }catch (Exception e)
                        {
                            MAccessories.myLogError(group,"getYoutubeSwitcher Name Exception = "+e.getLocalizedMessage());
                        }
                        try{
                        youtubeSwitcher.link = cur.getString(cur.getColumnIndex("link")).trim();
                        }catch (Exception e)
                        {
                        MAccessories.myLogError(group,"getYoutubeSwitcher Name Exception = "+e.getLocalizedMessage());
                        }
                        try{
                            youtubeSwitcher.language = cur.getString(cur.getColumnIndex("language")).trim();
                            myLog(" youtubeSwitcher.language = "+youtubeSwitcher.language);
                        }catch (Exception e)
                        {
                            MAccessories.myLogError(group,"getYoutubeSwitcher Name Exception = "+e.getLocalizedMessage());
                        }
                        try{
                            // Created_at is filled by SQLite's CURRENT_TIMESTAMP default, which is
                            // UTC in the form "2024-01-31 08:15:00". That is why it is parsed as a
                            // UTC calendar.
                            MSettings.YoutubeSwitcher_Update_time=MAccessories.StringToUTCCalendar(cur.getString(cur.getColumnIndex("Created_at")).trim());
                            myLog("YoutubeSwitcher_Update_time = "+ MAccessories.DatetoyyyyMMddHHmmss(MSettings.YoutubeSwitcher_Update_time));
                        }catch (Exception e)
                        {
                            MAccessories.myLogError(group,"getYoutubeSwitcher YoutubeSwitcher_Update_time Exception = "+e.getLocalizedMessage());
                        }
                        Result.add(youtubeSwitcher);
                    } while (cur.moveToNext());
                }
            cur.close();
        } catch (Exception e) {
            MAccessories.myLogError(group,"getYoutubeSwitcher whole Exception = "+e.getLocalizedMessage());
            return null;
        }
        myLog("Result.size() = "+Result.size());
        if (Result.size()==0) return null;
        return Result;
    }

    public void SaveYoutubeSwitcher(String type)
    {
        // A null or empty list keeps the stored table unchanged instead of clearing it.
        if(MSettings.YoutubeSwitcher==null) return;
        if(MSettings.YoutubeSwitcher.size()==0) return;
        String tablename1 = "YoutubeSwitcher";

        String sql = "DROP TABLE IF EXISTS '" + tablename1 + "'";
        db.execSQL(sql);

        // deleted defaults to 0, so every row inserted here is returned by getYoutubeSwitcher's
        // deleted=0 filter.
        sql = "CREATE TABLE IF NOT EXISTS '" + tablename1  + "'( 'Id' Integer Primary Key AUTOINCREMENT NOT NULL, `name` varchar(45) NOT NULL DEFAULT '', `link` varchar(45) NOT NULL DEFAULT '', `language` varchar(5) NOT NULL DEFAULT 'hu',  `voice` tinyint(1) NOT NULL DEFAULT '0',  `deleted` tinyint(1) NOT NULL DEFAULT '0','Created_at' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), `type` varchar(255) DEFAULT NULL)";
        db.execSQL(sql);


        for(int i=0;i<MSettings.YoutubeSwitcher.size();i++)
        {
            YoutubeSwitcherStr youtubeSwitcherStr=MSettings.YoutubeSwitcher.get(i);
            if(youtubeSwitcherStr==null)continue;
            myLog(".name = "+youtubeSwitcherStr.name+" .link = "+youtubeSwitcherStr.link+" .language = "+youtubeSwitcherStr.language);
            // the values are written as quoted SQL string literals
            sql = "insert into `" + tablename1 +
                    "` (name,link,language,type) " +
                    "values (" + DatabaseUtils.sqlEscapeString(youtubeSwitcherStr.name) + "," +
                    DatabaseUtils.sqlEscapeString(youtubeSwitcherStr.link) + "," +
                    DatabaseUtils.sqlEscapeString(youtubeSwitcherStr.language) + "," +
                    DatabaseUtils.sqlEscapeString(type) + ")";
            SQLQUEUE_add(sql);
            myLog("SaveYoutubeSwitcher Sql = "+sql);
        }
    }

	public String get_voice(String text, String language, Gender gender, Integer speaking_rate) {
		// Save_voice stores text with each apostrophe doubled, and REPLACE strips those pairs,
		// while the argument has single apostrophes removed. For example "it's" is stored as
		// "it''s", and both sides compare as "its".
		String Sql = "select voice from text_to_speech where language=? and REPLACE(text,\"''\",\"\")=? and gender=? and speaking_rate=@speaking_rate";

		// The speaking rate is put into the SQL as decimal text, not bound as an argument.
		Sql = Sql.
				replace("@speaking_rate", String.valueOf(speaking_rate));
		String[] SqlArgs = new String[]{language.trim(), text.replace("'", ""), gender.name()};

		// Polls the shared busy flag about every 100 ms. A release of Waitfree by the finishing
		// caller lets the wait end early.
		while (IsDBBusy) {
			try {
				Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		IsDBBusy = true;

		String voice = null;
		try {
			Cursor cursor = db.rawQuery(Sql, SqlArgs);
			// If several rows match, the voice from the last row is returned. The result is null
			// when nothing matches or the query fails.
			if (cursor.moveToFirst()) {
				do {
					new Planning_data_str();
					try {
						voice = new String(cursor.getBlob(cursor.getColumnIndex("voice")));
					} catch (Exception E) {
						MAccessories.myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + E.getLocalizedMessage());
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception E) {
			MAccessories.myLogError(group, "get_voice db.rawQuery Exception = " + E.getLocalizedMessage());
		}
		IsDBBusy = false;
		Waitfornewdata.release();
		Waitfree.release();
		return voice;
	}

	public void Save_voice(VoiceStr voiceStr) {		if (voiceStr == null) return;
		String Sql = "";
		if (IsDBBusy) {
			do {
				// Gives up without taking the busy flag once the manager is marked destroyed.
				if (ManageDDDDataBase_Is_Destroyed) return;

				try {
					Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			while (IsDBBusy);
		}
		IsDBBusy= true;
		SQLiteStatement statement;
		try {
			// Insert or Replace overwrites a row that collides on a unique key instead of failing.
			Sql = "Insert or Replace into `text_to_speech` (text, language, gender, speaking_rate,voice) values (?,?,?, ?,?)";
			this.myLog(Sql);
			statement = this.db.compileStatement(Sql);
			statement.clearBindings();
			statement.bindString(1, voiceStr.text.replace("'", "''"));
			statement.bindString(2, voiceStr.language);
			statement.bindString(3, voiceStr.gender.name());
			statement.bindLong(4, voiceStr.speaking_rate);
			// The base64 text is stored as the bytes of the string, and get_voice turns those
			// bytes back into a String.
			statement.bindBlob(5, voiceStr.voice_base64EncodedString.getBytes());
			statement.executeInsert();

		} catch (Exception localException) {
			MAccessories.myLogError(this.group, "2. SaveNewFirmware Exception = " + localException.getLocalizedMessage());
		}
		IsDBBusy=false;
		Waitfree.release();
	}


	/**
	 * A posting declaration with its PDF gzipped, one per country, language and number plate;
	 * CGlobalDatas.postings is read again from the table.
	 */
	public void Save_posting_declaration(Posting_declarationStr declaration) {
		while (IsDBBusy) {
			if (ManageDDDDataBase_Is_Destroyed) return;
			try {
				Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		IsDBBusy = true;
		try {
			SQLiteStatement statement = this.db.compileStatement("Insert or Replace into `imi_declarations` (pdf_id, countryId, endDate, Lang, original_declaration_size, declaration, NumberPlate) values (?,?,?,?,?,?,?)");
			statement.bindLong(1, declaration.pdf_id);
			statement.bindString(2, declaration.country_code);
			if (declaration.expiry_date != null) statement.bindString(3, CAccessories.DatetoyyyyMMddHHmmsstoDatabase(declaration.expiry_date));
			statement.bindString(4, declaration.language_code);
			statement.bindLong(5, declaration.pdf_content.length);
			statement.bindBlob(6, declaration.Compressed_pdf_content);
			statement.bindString(7, declaration.registration_number);
			statement.executeInsert();
		} catch (Exception e) {
			MAccessories.myLogError(this.group, "Save_posting_declaration Exception = " + e.getLocalizedMessage());
		}
		IsDBBusy = false;
		Waitfree.release();
		CGlobalDatas.postings = Get_posting_declarations();
	}

	public ArrayList<PostingsStr> Get_posting_declarations() {
		ArrayList<PostingsStr> postings = new ArrayList<>();
		while (IsDBBusy) {
			try {
				Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		IsDBBusy = true;
		try (Cursor cursor = db.rawQuery("select pdf_id, countryId, Lang from `imi_declarations` where deleted_at is null order by id", null)) {
			while (cursor.moveToNext()) {
				PostingsStr posting = new PostingsStr();
				posting.id = cursor.getInt(0);
				posting.countryId = CToolUtc.Code2_to_byte(cursor.getString(1));
				posting.Lang = cursor.getString(2);
				postings.add(posting);
			}
		} catch (Exception e) {
			MAccessories.myLogError(group, "Get_posting_declarations Exception = " + e.getLocalizedMessage());
		}
		IsDBBusy = false;
		Waitfree.release();
		return postings;
	}

	public void Save_event_was_said(Calendar datum, String Fine_type) {
		String Sql = "INSERT INTO `said_infringement` (date,Fine_type) values ('@date','@Fine_type')";

		// The date must be formatted exactly as in event_was_said, because that query compares the
		// stored text for equality.
		Sql = Sql.replace("@date", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(datum)).
				replace("@Fine_type", Fine_type.replace("'", "''"));
		this.SQLQUEUE_add(Sql);
	}

	public void Delete_event_was_said(){
		// Both statements go through the queue in order, so the table is dropped before it is
		// created again.
		this.SQLQUEUE_add("DROP TABLE IF EXISTS 'said_infringement'");
		this.SQLQUEUE_add("CREATE TABLE IF NOT EXISTS `said_infringement` "+
				"(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+
				"`date` DATETIME DEFAULT (CURRENT_TIMESTAMP) NOT NULL, "+
				"`Fine_type` VARCHAR (60) NOT NULL DEFAULT (''), " +
				"`created_at` DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP)"+
				");" +
				" "
		);
		this.SQLQUEUE_add("CREATE  INDEX IF NOT EXISTS `said_infringement_index` ON `said_infringement` (date,Fine_type);");
	}

	public Boolean event_was_said(Calendar datum, String Fine_type) {
		String Sql =  "select(count( *) > 0)as event_was_said from `said_infringement` where date = '@date' and Fine_type = '@Fine_type'";
		Sql = Sql.replace("@date", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(datum)).
				replace("@Fine_type", Fine_type.replace("'", "''"));

		while (IsDBBusy) {
			try {
				Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		IsDBBusy = true;

		Boolean Result = false;

		Cursor cursor;
		cursor = db.rawQuery(Sql,null);
		if (cursor.moveToFirst()) {
			do {
				try {
					Result=cursor.getInt(cursor.getColumnIndex("event_was_said"))>0;
				}catch (Exception E )
				{
					MAccessories.myLogError(group, "get_planning_data_of_drivers CardOwnerFirstName Exception = " + E.getLocalizedMessage());
				}
			} while (cursor.moveToNext());
		}

		IsDBBusy=false;
		Waitfornewdata.release();
		Waitfree.release();

		return Result;
	}

	public void Recreate_popupinformations(){
		String Sql;

		Sql= "DROP TABLE IF EXISTS 'popupinformations'";
		SQLQUEUE_add(Sql);

		Sql= "CREATE TABLE IF NOT EXISTS 'popupinformations'( "+
                "'Id' Integer Primary Key AUTOINCREMENT NOT NULL , " +
                "'NameOfInformation' CHAR(45) NOT NULL DEFAULT (''), "+
				"no_remained_showing TINYINT (2) NOT NULL DEFAULT (2), "+
				"'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP), "+
				"'Deleted_at' DateTime DEFAULT (null)"+
                ")";
		SQLQUEUE_add(Sql);


		try{Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
	}

	/**
	 * Returns the row count, so 0 means empty. Any failure also gives 0.
	 */
	public int Get_Is_popupinformations_empty() {
		int Result = 0;
		String Sql = "select count(*) as content from `popupinformations`";
		if (IsDBBusy) {
			do {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					MAccessories.myLogError(group, "1.GetFirmware Exception = " + e.getLocalizedMessage());
				}
			} while (IsDBBusy);
		}
		IsDBBusy = true;
		try {
			Cursor cursor=db.rawQuery(Sql,null);
			if (cursor.moveToFirst()){
				try{
					Result=cursor.getInt(cursor.getColumnIndex("content"));
				} catch (Exception E) {
					MAccessories.myLogError(group,"Get_Subscription Exception = " + E.getLocalizedMessage() + " Sql = "+Sql);
					Result = 0;
				}
			}
			try{cursor.close();} catch (Exception E) {}
		} catch (Exception E) {
		}
		IsDBBusy=false;
		return Result;
	}

	public void insertintotables(String Sql){
		// Each ';'-separated piece is queued as its own statement, in order. A semicolon inside a
		// quoted value would therefore split a statement.
		String[] TbSqls= Sql.split(";");
		if (TbSqls!=null) for(int i=0; i<TbSqls.length; i++) {
				this.SQLQUEUE_add(TbSqls[i]);
		}
	}


	public void Delete_popupinformation(String NameOfInformation) {
		if (NameOfInformation==null) return;

		// The decrement is queued before the Deleted_at update, so that update sees the lowered
		// count.
		String Sql= "Update `popupinformations` set no_remained_showing=no_remained_showing-1 where  NameOfInformation='@NameOfInformation'";
		Sql= Sql.replace("@NameOfInformation",NameOfInformation.replace("'", "''"));
		this.SQLQUEUE_add(Sql);

		Sql= "Update `popupinformations` set Deleted_at=datetime('now') where  NameOfInformation='@NameOfInformation' and no_remained_showing<=0";
		Sql= Sql.replace("@NameOfInformation",NameOfInformation.replace("'", "''"));
		this.SQLQUEUE_add(Sql);
	}

	public String Get_next_popupinformations() {
		String Result=null;

		// Returns a name only after an hour has passed since the earliest config row was created.
		// The entry with the most showings left comes first, and ties go to the lowest id.
		String Sql = "select NameOfInformation from `popupinformations` where deleted_at is null and (select DATETIME(min(Created), '+1 hours')<DateTime('now') as FirtsCreation from config)>0 order by no_remained_showing desc, id limit 1";

		if (IsDBBusy) {
			do {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					MAccessories.myLogError(group, "1.GetFirmware Exception = " + e.getLocalizedMessage());
				}
			}
			while (IsDBBusy);
		}
		IsDBBusy = true;
		try {
			Cursor localCursor = this.db.rawQuery(Sql, null);
			try {
				if (localCursor.moveToFirst()) {
					try {
						Result = localCursor.getString(localCursor.getColumnIndex("NameOfInformation"));
						Result = Result.trim();
					} catch (Exception localException1) {
						MAccessories.myLogError(group, "Get_Subscription Exception = " + localException1.getLocalizedMessage() + " Sql = " + Sql);
					}
				}
				localCursor.close();
			} catch (Exception localException2) {
			}
		} catch (Exception localException3) {
		}

		IsDBBusy = false;
		return Result;
	}


	public void Save_nation_holidays(ArrayList<nation_holiday> nation_holidayArrayList){
		if (nation_holidayArrayList==null) return;
		if (nation_holidayArrayList.size()==0) return;

		for (nation_holiday nation_holiday_:nation_holidayArrayList)
		{
			Save_nation_holidays(nation_holiday_);
		}
	}

	public void Save_nation_holidays(nation_holiday nation_holiday){
		if (nation_holiday==null) return;

		// Replace overwrites a row that collides on a unique key. The nation and weekday values
		// are put in as bare numbers.
		String Sql = "Replace into `national_holidays` "+
				"(modifiedday,dayofnoofweek,nation) values " +
				"('@modifiedday',@dayofnoofweek,@nation)";

		Sql= Sql.
				replace("@modifiedday", CAccessories.DatetoyyyyMMddToDatabase(nation_holiday.modifiedday)).
				replace("@dayofnoofweek",String.valueOf(nation_holiday.dayofnoofweek)).
				replace("@nation", String.valueOf(nation_holiday.nation));

		this.myLog("Get_nation_holidays","Save_nation_holidays:" + Sql);
		this.SQLQUEUE_add(Sql);
	}

	public ArrayList<nation_holiday> Get_nation_holidays(int nation){

		String Sql = "select nation, modifiedday,dayofnoofweek from national_holidays where nation=@nation order by modifiedday";

		Sql= Sql.replace("@nation", String.valueOf(nation));

		this.myLog("Get_nation_holidays", "Sql:" + Sql);

		// Stays null, not an empty list, when no row is found.
		ArrayList<nation_holiday> result= null;

		// After 20 polls, about 2 seconds, the busy flag is taken even if another caller still
		// holds it.
		int retry = 20;
		while (IsDBBusy && retry>0) {
			retry--;
			try {
				Waitfree.tryAcquire(100,TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		IsDBBusy= true;

		Cursor cursor;
		try{
			cursor=db.rawQuery(Sql,null);
			if(cursor.moveToFirst()){
				do {
					try {
						nation_holiday nh = new nation_holiday();
						try {
							nh.nation = cursor.getInt(cursor.getColumnIndex("nation"));
						} catch (Exception E) {
							MAccessories.myLogError(group, "Get_nation_holidays nation Exception = " + E.getLocalizedMessage());
						}
						try {
							nh.modifiedday = CAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("modifiedday")));
						} catch (Exception E) {
							MAccessories.myLogError(group, "Get_nation_holidays modifiedday Exception = " + E.getLocalizedMessage());
						}
						try {
							nh.dayofnoofweek = cursor.getInt(cursor.getColumnIndex("dayofnoofweek"));
						} catch (Exception E) {
							MAccessories.myLogError(group, "Get_nation_holidays dayofnoofweek Exception = " + E.getLocalizedMessage());
						}

						// A row is added even when one of its fields failed to parse, and that
						// field keeps its default value.
						if (result == null) result = new ArrayList<>();
						result.add(nh);
					} catch (Exception E) {
						myLog("Get_nation_holidays", "Get_nation_holidays exception:" + E.getMessage());
						break;
					}
				} while (cursor.moveToNext());
			}
		}catch(Exception E){
			myLog("Get_nation_holidays", "Get_nation_holidays exception:" + E.getMessage());
		}
		myLog("Get_nation_holidays", "Get_nation_holidays finish");
		IsDBBusy = false;
		Waitfornewdata.release();
		Waitfree.release();
		if (result != null)myLog("Get_nation_holidays", "Result:"+result.size());
		return result;
	}

	public void Create_prg_closed(String CardNumber) {
		String Sql="";
		Sql="CREATE TABLE IF NOT EXISTS `Prg_closed_@Driverid` ( "+
				"id INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"type_of_res_of_day TEXT, "+
				"start_work TIMESTAMP, "+
				"stop_work TIMESTAMP, "+
				"end_of_workday TIMESTAMP, "+
				"end_rest TIMESTAMP, "+
				"actual_dt INTEGER, "+
				"rest_last INTEGER, " +
				"number_of_reduced_daily_rest_of_week INTEGER, "+
				"number_of_reduced_weekly_rest_of_fortnight INTEGER, "+
				"number_of_weekly_rest_of_fortnight INTEGER, "+
				"no_week_start INTEGER, "+
				"no_week_start2 INTEGER, "+
				"no_week_stop INTEGER, "+
				"compensated_week INTEGER, "+
				"staff BOOLEAN, "+
				"divided BOOLEAN, "+
				"driverhostcountry INTEGER, "+
				"vehicleHostCountry INTEGER, "+
				"startrestcountry INTEGER, "+
				"international_transport_driver BOOLEAN, "+
				"Used_law TEXT, "+
				"LeaveResidenceOrOperationsCentre TIMESTAMP, "+
				"no_reducedweeklyrest_in_abroad INTEGER, "+
				"EndofWatching4WeeksBlock TIMESTAMP, " +
				"created_at TIMESTAMP DEFAULT (datetime('now')) "+
				"); ";

		Sql= Sql.
				replace("@Driverid", quoteIdentifierPart(CardNumber.trim()));

		this.SQLQUEUE_add(Sql);
	}

	public void Create_holidays(String CardNumber) {
		String Sql="";
		Sql="CREATE TABLE IF NOT EXISTS `holidays_@Driverid` ( "+
				"`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+
				"`date` DATETIME DEFAULT NULL, "+
				"`type` CHAR (45) NOT NULL DEFAULT '', "+
				"`ora` INTEGER DEFAULT (28800), "+
				"`Created` DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP, "+
				"UNIQUE (`date`) "+
				"); ";

		Sql= Sql.
				replace("@Driverid", quoteIdentifierPart(CardNumber.trim()));

		this.SQLQUEUE_add(Sql);
	}

	public void Drop_Holiday(String CardNumber) {
		String Sql="";
		Sql= "DROP TABLE IF EXISTS 'holidays_@Driverid'".
				replace("@Driverid", CardNumber.trim().replace("'", "''"));
		SQLQUEUE_add(Sql);
	}

	public void Save_holiday(String CardNumber, HolidayStr holidayStr) {
		if (holidayStr == null) return;
		String Sql = holidayStr.Save_to_Database(CardNumber);
		myLog("Get_holidays","Save_holiday Sql:" + Sql);
		SQLQUEUE_add(Sql);
	}

	public ArrayList<HolidayStr> Get_holidays(String CardNumber){
		if (CardNumber == null) return null;
		if (CardNumber.trim().equals("")) return null;

		String Sql = "select date, type,ora from `holidays_@Driverid` order by date";
		Sql= Sql.replace("@Driverid",quoteIdentifierPart(CardNumber));
		myLog("Get_holidays", "Sql:" + Sql);
		ArrayList<HolidayStr> result= null;

		int retry = 20;
		while (IsDBBusy && retry>0) {
			retry--;
			try {
				Waitfree.tryAcquire(100,TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		IsDBBusy= true;

		Cursor cursor;
		try{
			cursor=db.rawQuery(Sql,null);
			if(cursor.moveToFirst()){
				do {
					try {
						HolidayStr h = new HolidayStr();
						try {
							// The stored date is read as UTC and then moved to the default zone.
							// setTimeZone keeps the same instant and only changes how the fields
							// are seen.
							h.datum = CAccessories.StringToUTCCalendar(cursor.getString(cursor.getColumnIndex("date")));
							h.datum.setTimeZone(TimeZone.getDefault());
						} catch (Exception E) {
							MAccessories.myLogError(group, "Get_holidays date Exception = " + E.getLocalizedMessage());
						}
						try {
							h.szab_type = Absence_type.valueOf(cursor.getString(cursor.getColumnIndex("type")));
						} catch (Exception E) {
							MAccessories.myLogError(group, "Get_holidays type Exception = " + E.getLocalizedMessage());
						}
						try {
							h.szab_ora = cursor.getInt(cursor.getColumnIndex("ora"));
						} catch (Exception E) {
							MAccessories.myLogError(group, "Get_holidays ora Exception = " + E.getLocalizedMessage());
						}

						if (result == null) result = new ArrayList<>();
						myLog("Get_holidays","Get_".concat(h.to_debug()));
						result.add(h);
					} catch (Exception E) {
						myLog("Get_nation_holidays", "Get_nation_holidays exception:" + E.getMessage());
						break;
					}
				} while (cursor.moveToNext());
			}
		}catch(Exception E){
			myLog("Get_nation_holidays", "Get_nation_holidays exception:" + E.getMessage());
		}
		myLog("Get_holidays", "Get_holidays finish");
		IsDBBusy = false;
		Waitfornewdata.release();
		Waitfree.release();
		if (result != null)myLog("Get_holidays", "Result:"+result.size());
		return result;
	}


	public void Save_prg_closeds(ArrayList<Prg_closed_Str> prg_closed_strsArrayList,String CardNumber){
		if (prg_closed_strsArrayList == null) return;
		// A null list leaves the table untouched, but an empty list still clears it. The delete
		// and the reset are queued before the inserts so they run first.
		String Sql = "DELETE FROM `Prg_closed_@Driverid`";
		Sql = Sql.replace("@Driverid", quoteIdentifierPart(CardNumber.trim()));
		SQLQUEUE_add(Sql);
		// Removing this table's row from sqlite_sequence resets its AUTOINCREMENT counter, so ids
		// of the rows saved next start again from 1. The name is a string value here, so
		// apostrophes are doubled, not backticks.
		Sql = "DELETE FROM sqlite_sequence WHERE name = 'Prg_closed_@Driverid'";
		Sql = Sql.replace("@Driverid", CardNumber.trim().replace("'", "''"));
		SQLQUEUE_add(Sql);

		for (Prg_closed_Str Prg_closed_Str_:prg_closed_strsArrayList){
			this.Save_prg_closeds(Prg_closed_Str_,CardNumber);
		}
	}

	/**
	 * Doubles every backtick so a card number can sit inside a backtick-quoted table name; for
	 * example "12`3" becomes "12``3" and the name stays one identifier. Names written inside
	 * single quotes double apostrophes instead.
	 */
	private static String quoteIdentifierPart(String s) {
		return s.replace("`", "``");
	}


    public void Save_prg_closeds(Prg_closed_Str data, String driver_id) {
        if(data == null ) return;

        String sqlinsert = "INSERT INTO Prg_closed_@Driverid".replace("@Driverid",driver_id.trim())
                + " (type_of_res_of_day, start_work, stop_work, end_of_workday, end_rest, actual_dt, rest_last, number_of_reduced_daily_rest_of_week, number_of_reduced_weekly_rest_of_fortnight, number_of_weekly_rest_of_fortnight, no_week_start, no_week_start2, no_week_stop, compensated_week, staff, divided, driverhostcountry, vehicleHostCountry, startrestcountry, international_transport_driver, Used_law, LeaveResidenceOrOperationsCentre, no_reducedweeklyrest_in_abroad, EndofWatching4WeeksBlock)";

        sqlinsert = sqlinsert + " VALUES";

        sqlinsert = sqlinsert +" ('@type_of_res_of_day', '@start_work', '@stop_work', '@end_of_workday', '@end_rest', @actual_dt, @rest_last, @number_of_reduced_daily_rest_of_week, @number_of_reduced_weekly_rest_of_fortnight, @number_of_weekly_rest_of_fortnight, @no_week_start, @no_week_start2, @no_week_stop, @compensated_week, @staff, @divided, @driverhostcountry, @vehicleHostCountry, @startrestcountry, @international_transport_driver, '@Used_law', '@LeaveResidenceOrOperationsCentre', @no_reducedweeklyrest_in_abroad, '@EndofWatching4WeeksBlock');";

        if(data.type_of_res_of_day == null){
            sqlinsert = sqlinsert.replace("'@type_of_res_of_day'","NULL");
        }else
            sqlinsert = sqlinsert.replace("@type_of_res_of_day",data.type_of_res_of_day.name());

        if(data.start_work == null){
            sqlinsert = sqlinsert.replace("'@start_work'","NULL");
        }else
            sqlinsert = sqlinsert.replace("@start_work",CAccessories.DatetoyyyyMMddHHmmsstoDatabase(data.start_work));

        if(data.stop_work == null){
            sqlinsert = sqlinsert.replace("'@stop_work'","NULL");
        }else
            sqlinsert = sqlinsert.replace("@stop_work",CAccessories.DatetoyyyyMMddHHmmsstoDatabase(data.stop_work));

        if(data.end_of_workday == null){
            sqlinsert = sqlinsert.replace("'@end_of_workday'","NULL");
        }else
            sqlinsert = sqlinsert.replace("@end_of_workday",CAccessories.DatetoyyyyMMddHHmmsstoDatabase(data.end_of_workday));

        if(data.end_rest == null){
            sqlinsert = sqlinsert.replace("'@end_rest'","NULL");
        }else
            sqlinsert = sqlinsert.replace("@end_rest",CAccessories.DatetoyyyyMMddHHmmsstoDatabase(data.end_rest));

        sqlinsert = sqlinsert.replace("@actual_dt", Integer.toString(data.actual_dt));

        sqlinsert = sqlinsert.replace("@rest_last", Integer.toString(data.rest_last));

        sqlinsert = sqlinsert.replace("@number_of_reduced_daily_rest_of_week", Integer.toString(data.number_of_reduced_daily_rest_of_week));

        sqlinsert = sqlinsert.replace("@number_of_reduced_weekly_rest_of_fortnight", Integer.toString(data.number_of_reduced_weekly_rest_of_fortnight));

        sqlinsert = sqlinsert.replace("@number_of_weekly_rest_of_fortnight", Integer.toString(data.number_of_weekly_rest_of_fortnight));

        // "@no_week_start2" has to be replaced before its prefix "@no_week_start"
        sqlinsert = sqlinsert.replace("@no_week_start2", Integer.toString(data.no_week_start2));
        sqlinsert = sqlinsert.replace("@no_week_start", Integer.toString(data.no_week_start));
        sqlinsert = sqlinsert.replace("@no_week_stop",Integer.toString(data.no_week_stop));
        sqlinsert = sqlinsert.replace("@compensated_week",Integer.toString(data.compensated_week));
        sqlinsert = sqlinsert.replace("@staff",data.staff?"1":"0");
        sqlinsert = sqlinsert.replace("@divided",data.divided?"1":"0");
        sqlinsert = sqlinsert.replace("@driverhostcountry",Integer.toString(data.driverhostcountry));
        sqlinsert = sqlinsert.replace("@vehicleHostCountry",Integer.toString(data.vehicleHostCountry));
        sqlinsert = sqlinsert.replace("@startrestcountry",Integer.toString(data.startrestcountry));
        sqlinsert = sqlinsert.replace("@international_transport_driver",data.international_transport_driver?"1":"0");

        if(data.Used_law == null){
            sqlinsert = sqlinsert.replace("'@Used_law'","NULL");
        }else
            sqlinsert = sqlinsert.replace("@Used_law",data.Used_law.name());

        if(data.LeaveResidenceOrOperationsCentre == null){
            sqlinsert = sqlinsert.replace("'@LeaveResidenceOrOperationsCentre'","NULL");
        }else
            sqlinsert = sqlinsert.replace("@LeaveResidenceOrOperationsCentre",CAccessories.DatetoyyyyMMddHHmmsstoDatabase(data.LeaveResidenceOrOperationsCentre));

        sqlinsert = sqlinsert.replace("@no_reducedweeklyrest_in_abroad",Integer.toString(data.no_reducedweeklyrest_in_abroad));

        if(data.EndofWatching4WeeksBlock == null){
            sqlinsert = sqlinsert.replace("'@EndofWatching4WeeksBlock'","NULL");
        }else
            sqlinsert = sqlinsert.replace("@EndofWatching4WeeksBlock",CAccessories.DatetoyyyyMMddHHmmsstoDatabase(data.EndofWatching4WeeksBlock));

        SQLQUEUE_add(sqlinsert);
    }

    public Boolean Get_closed_days_information(String driver_id, int no_days, Calendar inside_calendar) {

        String sqlinsert = "SELECT CASE WHEN";

        sqlinsert = sqlinsert + " MAX(end_rest) > datetime('@calendar')"
                .replace("@calendar",CAccessories.DatetoyyyyMMddToDatabase(inside_calendar));

        sqlinsert = sqlinsert + " AND";

        sqlinsert = sqlinsert + " julianday(datetime('@calendar')) - julianday(MIN(start_work)) > @nodays"
                .replace("@nodays", Integer.toString(no_days))
                .replace("@calendar",CAccessories.DatetoyyyyMMddToDatabase(inside_calendar));


        sqlinsert =sqlinsert + " THEN 1";

        sqlinsert =sqlinsert + " ELSE 0";

        sqlinsert =sqlinsert + " END as result";

        sqlinsert =sqlinsert + " FROM `Prg_closed_@Driverid`".replace("@Driverid",driver_id.trim());

        myLog("Prg_closed_data","Get_closed_days_information Sql:"+sqlinsert);

        // wait a limited time while the queue writer thread is busy
        int no = 20;
        while(IsDBBusy && no>0) {
            try {
                Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            no--;
        }

        IsDBBusy = true;

        Boolean prg_closed = false;
        try
        {
            Cursor c = db.rawQuery(sqlinsert, null);
            if (c.moveToFirst()) {

                do {
                    try {
                        int result_ = c.getInt(c.getColumnIndex("result"));
                        if (result_ == 1) prg_closed = true;
                        else prg_closed = false;
                        myLog("Prg_closed_data","Get_closed_days_information Result:"+prg_closed+" Sql:"+sqlinsert);
                    } catch (Exception ex) {
                        MAccessories.myLogError("Prg_closed_data","Get_closed_days_information Exception = "+ex.getLocalizedMessage());
                    }


                } while (c.moveToNext());
            }
        }
        catch (Exception e) { myLog("Get_nation_holidays", "Get_nation_holidays exception:" + e.getMessage()); }

        myLog("Prg_closed_data","Prg_closed_data finish Result:"+prg_closed);

        IsDBBusy = false;
        Waitfornewdata.release();
        Waitfree.release();

        return prg_closed;
    }

    public ArrayList<Prg_closed_Str> Get_closed_days(String driver_id) {

        String sqlinsert = "SELECT * FROM `Prg_closed_@Driverid`";

        sqlinsert = sqlinsert.replace("@Driverid",driver_id.trim());

        myLog("Prg_closed_data","Get_closed_days Sql:"+sqlinsert);

        // wait a limited time while the queue writer thread is busy
        int no = 20;
        while(IsDBBusy && no>0) {
            try {
                Waitfree.tryAcquire(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            no--;
        }

        IsDBBusy = true;

        ArrayList<Prg_closed_Str> prg_closeds = null;
        try
        {
            Cursor c = db.rawQuery(sqlinsert, null);
            if (c.moveToFirst()) {

                do {
                    Prg_closed_Str prg_closed = new Prg_closed_Str();

                    try{
                        prg_closed.type_of_res_of_day = type_of_rest.valueOf(c.getString(c.getColumnIndex("type_of_res_of_day")));
                    }catch (Exception ex){
                        MAccessories.myLogError("Prg_closed_data","Get_closed_days type_of_res_of_day  Exception = "+ex.getLocalizedMessage());
                    }

                    prg_closed.start_work = CAccessories.StringToUTCCalendar(c.getString(c.getColumnIndex("start_work")));
                    prg_closed.stop_work = CAccessories.StringToUTCCalendar(c.getString(c.getColumnIndex("stop_work")));
                    prg_closed.end_of_workday = CAccessories.StringToUTCCalendar(c.getString(c.getColumnIndex("end_of_workday")));
                    prg_closed.end_rest = CAccessories.StringToUTCCalendar(c.getString(c.getColumnIndex("end_rest")));
                    prg_closed.actual_dt = c.getInt(c.getColumnIndex("actual_dt"));
                    prg_closed.rest_last = c.getInt(c.getColumnIndex("rest_last"));
                    prg_closed.number_of_reduced_daily_rest_of_week = c.getInt(c.getColumnIndex("number_of_reduced_daily_rest_of_week"));
                    prg_closed.number_of_reduced_weekly_rest_of_fortnight = c.getInt(c.getColumnIndex("number_of_reduced_weekly_rest_of_fortnight"));
                    prg_closed.number_of_weekly_rest_of_fortnight = c.getInt(c.getColumnIndex("number_of_weekly_rest_of_fortnight"));
                    prg_closed.no_week_start = c.getInt(c.getColumnIndex("no_week_start"));
                    prg_closed.no_week_start2 = c.getInt(c.getColumnIndex("no_week_start2"));
                    prg_closed.no_week_stop =  c.getInt(c.getColumnIndex("no_week_stop"));
                    prg_closed.compensated_week =  c.getInt(c.getColumnIndex("compensated_week"));
                    prg_closed.staff =  c.getInt(c.getColumnIndex("staff")) > 0;
                    prg_closed.divided =  c.getInt(c.getColumnIndex("divided")) > 0;
                    prg_closed.driverhostcountry =  c.getInt(c.getColumnIndex("driverhostcountry"));
                    prg_closed.vehicleHostCountry =  c.getInt(c.getColumnIndex("vehicleHostCountry"));
                    prg_closed.startrestcountry =  c.getInt(c.getColumnIndex("startrestcountry"));
                    prg_closed.international_transport_driver =  c.getInt(c.getColumnIndex("international_transport_driver")) > 0;


                    try{
                        prg_closed.Used_law = type_of_used_law.valueOf(c.getString(c.getColumnIndex("Used_law")));
                    }catch (Exception ex){
                        MAccessories.myLogError("Prg_closed_data","Get_closed_days_information Used_law Exception = "+ex.getLocalizedMessage());
                    }
                    prg_closed.LeaveResidenceOrOperationsCentre = CAccessories.StringToUTCCalendar(c.getString(c.getColumnIndex("LeaveResidenceOrOperationsCentre")));
                    prg_closed.no_reducedweeklyrest_in_abroad =  c.getInt(c.getColumnIndex("no_reducedweeklyrest_in_abroad"));
                    prg_closed.EndofWatching4WeeksBlock = CAccessories.StringToUTCCalendar(c.getString(c.getColumnIndex("EndofWatching4WeeksBlock")));


                    if(prg_closeds == null) prg_closeds = new ArrayList<>();
                    prg_closeds.add(prg_closed);

                } while (c.moveToNext());

            }
        }
        catch (Exception e) { myLog("Get_nation_holidays", "Get_nation_holidays exception:" + e.getMessage()); }

        myLog("Prg_closed_data","Prg_closed_data finish Result:"+prg_closeds);

        IsDBBusy = false;
        Waitfornewdata.release();
        Waitfree.release();

        return prg_closeds;
    }
    private void SQLQUEUE_add(String sql) {
        if(sql == null || !CGlobalDatas.Database_is_ready) return;
        SQLQUEUE.add(sql);
        Waitfornewdata.release();
    }

    private void myLoge(String text) { if(debug) myLoge(group,text); }
    private void myLoge(String group, String text) { if(debug) Log.e(group,text);}
    private void myLog(String text) { if(debug) myLog(group,text); }
    private void myLog(String text1, String text2) { if(debug) { Log.e(text1, text2); CAccessories.myLog(text1, text2); }}
    private void myLogAlways(String text) { Log.e(group,text); CAccessories.myLog(group, text);}
    private void myLogDynamicEvents(String text, MConcurrentArrayList pMDynamicEvents) { if(debug) {if(pMDynamicEvents==null || pMDynamicEvents.size()==0 ) myLog(text+" üres"); else { myLog("Start to write dynamicevents"); for (int i=0; i<pMDynamicEvents.size(); i++) myLog(text,i, (MDynamicEventStr) pMDynamicEvents.get(i)); }}}
    private void myLogDynamicEvents(String text, ArrayList pMDynamicEvents) { if(debug) {if(pMDynamicEvents==null || pMDynamicEvents.size()==0 ) myLog(text+" üres"); else { myLog("Start to write dynamicevents"); for (int i=0; i<pMDynamicEvents.size(); i++) myLog(text,i, (MDynamicEventStr) pMDynamicEvents.get(i)); }}}
    private void myLog(String text, int i, MDynamicEventStr pMDynamicEvents){ if(debug) myLog(text+" + index = "+i+"\";\" "+
            " time ="+ CAccessories.DatetoyyyyMMddHHmmss(pMDynamicEvents.tachograph_time)+"\";\" "+
            " card_statement = "+pMDynamicEvents.card_statement.name()+"\";\" "+
            " type = "+pMDynamicEvents.driver_type+"\";\" "+
            " staff = "+pMDynamicEvents.staff.toString()+"\";\" "+
            " driver_activity = "+pMDynamicEvents.driver_activity.name()+"\";\" "+
            " slot_number = "+pMDynamicEvents.slot_number+"\";\" "+
            " driver_id = "+pMDynamicEvents.driver_id+"\";\" "+
            " Odometer = "+pMDynamicEvents.Odometer+"\";\" "+
            " Numberplate = "+pMDynamicEvents.Numberplate+"\";\""+
            " Source = "+pMDynamicEvents.Source
    );}

    private int SaveOperatorView(long Time, Mtype_of_event_code type_of_action) { return 0;}
    private void Save_Location(int ID, Location location) { }
    private void SaveBasicCardView(MBasicCardViewStr MBasicCardViews, int ID) { }
    private void SaveCompensationView(int pID, MCompensationViewStr CompensationViewStr) { }
    private void Save_Location_Provider_Statement(int ID, long Tachograph_time, Boolean  Statement) {    }
    private void Insert_RestButtons(int pID, MRestButtonsStr pRestButtons) { }
    private void Insert_NoExtendedDrivingTime_NoReducedDailyRest(int pID, MNoExtendedDrivingTime_NoReducedDailyRestStr NoExtendedDrivingTime_NoReducedDailyRests) { }
    private void insert_HeaderStandardTexts() {    }
    private void insert_HeaderStandardTexts(int ID, String text) {    }
    private void insert_Staff_Statement_Type() {    }
    private void insert_Staff_Statement_Type(int ID, String text) {    }
    private void insert_CardType() {    }
    private void insert_CardType(int ID, String text) {    }
    private void insert_HeaderText() {    }
    private void insert_HeaderText(int ID, String text) {    }
    private void insert_ButtonStatements() {    }
    private void insert_ButtonStatements(int ID, String text) {    }
    private void insert_type_of_event_code() {    }
    private void insert_type_of_event_code(int ID, String text) {    }

    class DbInsertUpdate extends Thread{
        Boolean DbInsertUpdateIsWorking = true;

        @Override
        public void interrupt() {
            DbInsertUpdateIsWorking = false;
            super.interrupt();
        }

        @Override
        public void run() {
            String sql;

            while(DbInsertUpdateIsWorking)
            {
                if(ManageDDDDataBase_Is_Destroyed) return;
                if(SQLQUEUE == null || IsDBBusy ) {
                    try {
                        Waitfornewdata.tryAcquire(100, TimeUnit.SECONDS);
                    } catch (InterruptedException e) { DbInsertUpdateIsWorking = false;}
                    continue;
                }
                int Lenght = SQLQUEUE.size();
                if(Lenght > 0) {
                    IsDBBusy = true;
                    do {
                        if(ManageDDDDataBase_Is_Destroyed) return;
                        sql = "";
                        try {
                            if (SQLQUEUE.size() > 0) sql = sql + ((String) SQLQUEUE.poll()) + "; ";
                        } catch (Exception ex) {
                            MAccessories.myLogError(group, "DbInsertUpdateIsWorking 1. exception = "+ex.getMessage()+" SQLQUEUE.size = "+SQLQUEUE.size());
                        }
                        try {
                                    db.execSQL(sql);
                        } catch (Exception e) {
                            MAccessories.myLogError(group, "DbInsertUpdate 2. exception = " + e.getMessage() + " Sql = " + sql);
                        }

                    } while(SQLQUEUE.size()>0);
                    IsDBBusy = false;
                    Waitfree.release();
                    continue;
                }
                try {

                        if (IsDBBusy) myLog("IsDBBusy = " + IsDBBusy.toString());
                        Waitfornewdata.tryAcquire(100, TimeUnit.SECONDS);

                } catch (InterruptedException e) {
                    DbInsertUpdateIsWorking = false;
                }
            }
        }
    }

} //-- END MManageDDDDataBase -----------------------------------------------------------------
