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

public class MManageDDDDataBase {

	SQLiteDatabase db = null;
	Context context = null;
	Handler AETRService = null;
	Semaphore Waitfornewdata = new Semaphore(0);
	Semaphore Waitfree = new Semaphore(0);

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
	String group = "ManageDDDDataBase";
	String posting = "Posting";
	static Intent intent;
	static Boolean ShouldUploadDdd = false;
	public static ConcurrentLinkedQueue ShouldUploadDDDDatas;
	static ConcurrentLinkedQueue SQLQUEUE = new ConcurrentLinkedQueue();
	static Boolean IsDBBusy = false;
	static Boolean ManageDDDDataBase_Is_Destroyed=false;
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

			db.execSQL("DROP TABLE IF EXISTS 'RemovingTmp'; CREATE TABLE IF NOT EXISTS 'RemovingTmp' ('Id' Integer Primary Key " +
					"AUTOINCREMENT NOT NULL , 'Dynamic_Events_Id' Integer ); insert into  " +
					"'RemovingTmp' ('Dynamic_Events_Id') select dy1.id as dynamic_events_id from dynamic_events dy1 " +
					"join dynamic_events dy2 on dy1.id+1=dy2.id where  dy1.driver_activity='CardRemoving' and " +
					"dy1.source='T' and dy2.source='T'; update dynamic_events set " +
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
				context.registerReceiver(SaveEvent, filter);
			}
			
			Get_LastShouldUploadedDddFor_Json();
			
			dbInsertUpdate = new DbInsertUpdate(); 
			dbInsertUpdate.start();					
			
			DeleteFromDddFile();
						
			
		} catch (Exception e) {
			MAccessories.myLogError(group, "ManageDDDDataBase Exception = " + e.getLocalizedMessage());
		}
	}

}
