/*
 * Downloads tachograph data over a Bluetooth link. When needed, it first relays an authentication
 * between the vehicle unit and a remote company card. It then reads the selected transfer
 * responses block by block, merges and parses them, and queues the result as DDD records, then
 * reads the inserted driver cards the same way. Download settings live in the static fields of
 * MGetTrepsFromTachographStore, which the constructors and the public Request_DG_VIN_REQUEST fill
 * before a TachographProcessThread runs tachographprocess, whose plate-bearing path first calls
 * CloseLastAuthenticationAndOpenANew and StartCreateRemoteDownloadDataRequestActivities. Every
 * exchange goes through the WriteToBluetooth overloads to MBluetoothmodule, and block answers are
 * kept only when the echoed header repeats the counters that were sent. A static WatchdogTimer is
 * restarted around each step, and results and progress leave through broadcast intents and the
 * queues in MGlobalDriverData.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MCommunicationFault.MCommunicationErrorCode;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MCompanyCardCommunication.MManageCompanyCard;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mddd_manages.MCreateDriverEventList;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mddd_manages.MDDDReader;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One instance drives one download session; the company-card client and the watchdog are static
 * and therefore shared by every instance, while the busy and progress flags belong to the
 * instance.
 */
public class  MGetTrepsFromTachograph {
	 /**
	  * Created on demand by CloseLastAuthenticationAndOpenANew and released by Ondestroy; because
	  * it is static, Ondestroy on any instance releases the client for all of them.
	  */
	 public static  MManageCompanyCard manageCompanyCard;
	 /**
	  * Busy flag: set before a TachographProcessThread is started and cleared at the end of its
	  * run or by its interrupt override.
	  */
	 public  Boolean Isworking =  false;
	 /**
	  * Set by tachographprocess(String) after authentication, including when the store already
	  * marked authentication as ready and the step was skipped.
	  */
	 public  Boolean IsAuthenticated = false;
	 public  Boolean DataIsCollected = false;
	 /**
	  * Gates every myLog and myLoge helper; while it is false none of them writes anything.
	  */
	 static  Boolean debug = false;
	 static  String group = "MGetTrepsFromTachograph";
	 private  MBluetoothmodule bluetoothmodule  = null;
	 private   MDDDReader.DDDfileData[] dddfileDatas =  new MDDDReader.DDDfileData[1];
	 /**
	  * Holds the most recent parse: first the vehicle data from tachographprocess, then each
	  * driver card read after it by Trep60process and Trep61process.
	  */
	 public   CreateDriverEventList_smart createDriverEventList = null;
	 /**
	  * The one live watchdog, replaced by StopStartWatchdog and cleared by StopWatchdog or
	  * Ondestroy.
	  */
	 static WatchdogTimer watchdogtimer;
	 /**
	  * Outcome of an earlier company-card attempt, supplied by the first constructor; any value
	  * other than RESULT_OK makes CloseLastAuthenticationAndOpenANew wait before contacting the
	  * card again. The second constructor leaves the RESULT_OK default, so that path never waits.
	  */
	 private  MCommunicationErrorCode   manageCompanyCardErrorCode =  MCommunicationErrorCode.RESULT_OK;
	 /**
	  * Moment the error code above was recorded; the wait in CloseLastAuthenticationAndOpenANew
	  * ends delaytime milliseconds after it.
	  */
	 private   Calendar  manageCompanyCardErrorCodeWasSet = MAccessories.calendarnowUTC();
	 /**
	  * Cool-down after a company-card error, in milliseconds: 60000 is 60 seconds.
	  */
	 private   final  long delaytime = 60000;
	 private  TachographProcessThread tachographProcessThread = null;//create a reference to myThread
	 private   final long onesec = 1000;
	 private   final long oneminute = onesec*60;
	 private   final long onehour = oneminute*60;
	 private   final long oneday = onehour*24;


	/**
	 * Full download request: records every setting in MGetTrepsFromTachographStore, keeps the
	 * Bluetooth module and the previous company-card error, and starts the worker thread through
	 * the private Request_DG_VIN_REQUEST, which starts nothing when the plate is blank.
	 */
	public  MGetTrepsFromTachograph(  Context context,  AssetManager assetManager,
									  MBluetoothmodule BM, final String NumberPlate,
									 final Calendar from,final   Calendar to,
									 final Boolean Trep1, final  Boolean Trep2,
									 final Boolean Trep3, final Boolean Trep4,
									 final Boolean Trep5, final Boolean Trep6,
									 final Boolean Slot0, final Boolean Slot1,
									 final Boolean UploadDdd,final MCommunicationErrorCode  manageCompanyCardErrorCode,
									 final Calendar manageCompanyCardErrorCodeWasSet, final int option
									  ) {

		   	myLog("MGetTrepsFromTachograph start NumberPlate = " + NumberPlate+ "  From = "+DatetoyyyyMMddHHmmss(from) + "" + DatetoyyyyMMddHHmmss(to) );
			myLog("MGetTrepsFromTachograph start NumberPlate = " + NumberPlate+ "  From = "+DatetoyyyyMMddHHmmss(from) + "" + DatetoyyyyMMddHHmmss(to)
				+ " trep3 = "+Trep3 + " trep4 = " + Trep4+" trep5 =" + Trep5+ " slot0 = " + Slot0+ " slot1 = " + Slot1 );
		   	// The new store object is not kept; later code reads these settings only through
		   	// MGetTrepsFromTachographStore's static fields, so this call must come before the
		   	// thread starts.
		   	new MGetTrepsFromTachographStore(from, to, Trep1,  Trep2,
				Trep3,  Trep4,
				Trep5,  Trep6,
				Slot0,  Slot1,
				UploadDdd,
				NumberPlate,
				assetManager,
				context, option);
			this.bluetoothmodule = BM;
			this.manageCompanyCardErrorCode = manageCompanyCardErrorCode;
			this.manageCompanyCardErrorCodeWasSet = manageCompanyCardErrorCodeWasSet;
			myLog("MGetTrepsFromTachograph", "1. Isworking = "+Isworking.toString());
		   	if (Isworking) {
		   		return;
		   	}
		   	Isworking = true;
			Request_DG_VIN_REQUEST(NumberPlate);
	   }




	 /**
	  * Starts a download with the settings and plate already held in the store.
	  * ForceReauthenticate clears AuthenticationHasBeenReady, so the plate-bearing path repeats
	  * the company-card authentication and the activities request before downloading.
	  */
	 public MGetTrepsFromTachograph(MBluetoothmodule BM, Boolean ForceReauthenticate) {
		if(BM == null){
			myLog("bluetoothmodule==null ForceReauthenticate = "+ForceReauthenticate.toString()+
				" Isworking = "+Isworking.toString()
			+" MGetTrepsFromTachographStore.NumberPlate = "+MGetTrepsFromTachographStore.NumberPlate);
		}else{
			myLog("bluetoothmodule!=null ForceReauthenticate = "+ForceReauthenticate.toString()+
				" Isworking = "+Isworking.toString()
				+" MGetTrepsFromTachographStore.NumberPlate = "+MGetTrepsFromTachographStore.NumberPlate);
		}
		if (Isworking) {
			return;
		}
		Isworking = true;
		this.bluetoothmodule = BM;
		if(ForceReauthenticate){
			// With the flag cleared, tachographprocess(String) runs
			// CloseLastAuthenticationAndOpenANew and
			// StartCreateRemoteDownloadDataRequestActivities again instead of going straight to
			// the download.
			MGetTrepsFromTachographStore.AuthenticationHasBeenReady = false;
		}
		this.Request_DG_VIN_REQUEST(MGetTrepsFromTachographStore.NumberPlate);
	 }


	/**
	 * Stops what this session started: the shared watchdog, the worker thread (whose interrupt
	 * override also clears Isworking) and the shared company-card client, then clears both static
	 * references.
	 */
	public  void Ondestroy(){
		if(watchdogtimer!=null){
			 watchdogtimer.interrupt();
		}
		watchdogtimer = null;
		myLog("Ondestroy()");
		if (tachographProcessThread != null) {
			tachographProcessThread.interrupt();
			tachographProcessThread = null;
		}
		if(manageCompanyCard!=null){
			manageCompanyCard.OnDestroy();
		}
		manageCompanyCard = null;
		System.gc();
	}


	/**
	 * Starts a new worker thread for the plate, interrupting and dropping any earlier thread of
	 * this instance first so that only one runs per instance. A blank or whitespace-only plate
	 * starts nothing and leaves Isworking as the caller set it; a null plate throws
	 * NullPointerException from trim.
	 */
	private   void Request_DG_VIN_REQUEST( final String NumberPlate) {
		if(NumberPlate.trim().equals("")) {
			myLog("NumberPlate.trim().equals(\"\")");
			return;
		}
		manageCompanyCardErrorCode = manageCompanyCardErrorCode;
		manageCompanyCardErrorCodeWasSet = manageCompanyCardErrorCodeWasSet;
		myLog("Request_DG_VIN_REQUEST(final String NumberPlate) = " + NumberPlate);

		if (tachographProcessThread != null) {
			tachographProcessThread.interrupt();
			tachographProcessThread = null;
			System.gc();
		}
		 tachographProcessThread = new TachographProcessThread(NumberPlate);
		tachographProcessThread.start();
	}

	/**
	 * Replaces the download window and the block and slot selection in the store, then starts a
	 * worker thread with an empty plate, which skips authentication and downloads directly.
	 */
	public void Request_DG_VIN_REQUEST(final Calendar from, final Calendar to,
									   final Boolean Trep1, final Boolean Trep2,
									   final Boolean Trep3, final Boolean Trep4,
									   final Boolean Trep5, final Boolean Trep6,
									   final Boolean Slot0, final Boolean Slot1,
									   final Boolean UploadDdd) {
		new MGetTrepsFromTachographStore(from, to, Trep1, Trep2,
				Trep3, Trep4,
				Trep5, Trep6,
				Slot0, Slot1,
				UploadDdd);
		// The settings above are written even while a download is running, because this busy check
		// comes after them.
		if (Isworking) {
			return;
		}
		Isworking = true;
		if (tachographProcessThread != null) {
			tachographProcessThread.interrupt();
			tachographProcessThread = null;
			System.gc();
		}
		// The empty plate makes TachographProcessThread.run call the no-argument
		// tachographprocess, which neither authenticates nor sends the activities request.
		tachographProcessThread = new TachographProcessThread("");
		tachographProcessThread.start();
	}

	/**
	 * Worker thread that runs one download pass and turns its failure into broadcasts.
	 */
	class TachographProcessThread extends Thread {

		String Numberplate;

		public TachographProcessThread(String NumberPlate) {
			Numberplate = NumberPlate;
		}

		/**
		 * Runs the download once. An IOException with exactly the message checked below leads to
		 * one more attempt. Any other IOException is sent as a numeric code through
		 * SendIOErrorCode and as a TACHOGRAPH_BLUETOOTH_SYSTEM_COLLAPSES broadcast carrying the
		 * message. Only IOException is caught, so any other exception ends the thread before
		 * Isworking is cleared.
		 */
		public void run() {

			// Action of the broadcast sent when a download fails for good;
			// StartCreateRemoteDownloadDataRequestActivities sends the same action.
			final  String  receiver01 = "TACHOGRAPH_BLUETOOTH_SYSTEM_COLLAPSES";

			myLog("TachographProcessThread id ="+Thread.currentThread().getId());

			try {
				// The empty plate passed by the public Request_DG_VIN_REQUEST selects the path
				// without authentication; any other plate goes through tachographprocess(String).
				if (Numberplate.trim() == "") {
					tachographprocess();
				} else {
					tachographprocess(Numberplate);
				}

			} catch (IOException _Exception) {
				if (_Exception.getMessage().equals("CloseLastAuthenticationAndOpenANew error in RemoteCompanyCardReady")) {
					// Second and last attempt, choosing the path the same way as the first.
					try {
						if (Numberplate.trim() == "") {
							tachographprocess();
						} else {
							tachographprocess(Numberplate);
						}
					} catch (IOException _Exception2) {
						// When the repeat also fails, the second exception is logged but the
						// broadcast carries the first one's message, and no numeric code is sent
						// on this path.
						MAccessories.myLogError(group, "Thread IOException = " + _Exception2.getMessage());
						Intent intent = new Intent();
						intent.setAction(receiver01);
						intent.putExtra(Intent.EXTRA_TEXT, _Exception.getMessage());
						MGetTrepsFromTachographStore.context.sendBroadcast(intent);
					}
				} else {
					// Messages built from MCommunicationErrorCode codes parse as integers and are
					// forwarded; any other message is dropped there but is still broadcast below.
					SendIOErrorCode(_Exception.getMessage());
					Intent intent = new Intent();
					intent.setAction(receiver01);
					intent.putExtra(Intent.EXTRA_TEXT, _Exception.getMessage());
					MGetTrepsFromTachographStore.context.sendBroadcast(intent);
				}
			}
			 // Reached after success or after a handled IOException, so the next request on this
			 // instance can start a thread again.
			 Isworking = false;
		 }
		/**
		 * Clears the busy flag at once, because the interrupted run may never reach its own reset.
		 */
		public void interrupt(){
			Isworking = false;
			super.interrupt();
		}
	}//end TachographProcessThread class

	/* Здесь процесс считывания данных*/
	private  void tachographprocess(final String NumberPlate) throws IOException {
		// Records the plate in the store. While AuthenticationHasBeenReady is false, it
		// authenticates and sends the activities request, then runs the download pass. The
		// watchdog is restarted around each slow step, so each step has to finish within one
		// watchdog period.
		try {
			StopStartWatchdog();
			// Stored first, so a later start through the two-argument constructor reuses this
			// plate.
			MGetTrepsFromTachographStore.NumberPlate = NumberPlate;
			myLog( "Start CloseLastAuthenticationAndOpenANew process NumberPlate = "+NumberPlate);
			if((!MGetTrepsFromTachographStore.AuthenticationHasBeenReady)) {
				CloseLastAuthenticationAndOpenANew(NumberPlate);
				StopStartWatchdog();
				myLog("StartCreateRemoteDownloadDataRequestActivities call");
				StartCreateRemoteDownloadDataRequestActivities();
				StopStartWatchdog();
			}
			// Set even when authentication was skipped because the store already marked it ready.
			IsAuthenticated = true;
			myLog( "call tachographprocess");
			tachographprocess();
			return;
		} catch (IOException iOException) {
			MAccessories.myLogError(group, "tachographprocess iOException = " + iOException.getMessage());
			// Rethrown as a new IOException that keeps only the message, which is all
			// TachographProcessThread.run and SendIOErrorCode act on; the original stack trace is
			// not kept.
			throw new IOException(iOException.getMessage());
		}
	}
	/**
	 * Download pass: reads each transfer response enabled in the store in the order 1, 3, 5, 4 and
	 * then 2, and merges them in the order 1, 2, 3, 5, 4. If any data arrived, it queues the data
	 * both as a parsed event list and as a DDD record, then reads the driver cards when either
	 * slot flag is set. IOExceptions abort the pass and propagate; any other exception raised
	 * after the downloads is only logged, which also skips the later card reads.
	 */
	private void tachographprocess()throws IOException {
		myLog( "tachographprocess has been started");
		try {
			// One-element array so the Bluetooth layer can hand back an error code alongside the
			// returned bytes.
			int[] Error = new int[1];
			// Shared by all transfers below; each WriteToBluetooth call zero-fills it before the
			// exchange, and the checks after each exchange read what the Bluetooth write left in
			// it.
			byte[] tachographheader = new byte[4];
			byte[] trep1 = null;
			byte[] trep3 = null;
			byte[] trep4 = null;
			byte[] trep5 = null;
			byte[] trep2 = null;
			if(MGetTrepsFromTachographStore.trep1) {
				myLog("Trep1");
				// The transfer restarts the watchdog before every block itself; the restart after
				// it covers the gap until the next step begins.
				trep1 = TransferDatafrom_1_3_4_5_Treps((byte) 0x01, tachographheader, Error);
				StopStartWatchdog();
			}
			if(trep1 != null) {
				// Parsed here only to log the last download time; the merged data is parsed again
				// below, and that result replaces this field.
				createDriverEventList = new CreateDriverEventList_smart(trep1, false, false);
				final String lasteventtime = MAccessories.DatetoyyyyMMddHHmmss(createDriverEventList.LastDownloadTime!=  null? (Calendar) createDriverEventList.LastDownloadTime.clone(): null);
				myLog("lastdownloadtime = "+lasteventtime);
				myLog( "tachographprocess", "Read Trep01 length=" + trep1.length);
			}else{
				myLog( "tachographprocess", "Trep1 is null");
			}
			if(MGetTrepsFromTachographStore.trep3) {
				myLog("Trep3");
				trep3 = TransferDatafrom_1_3_4_5_Treps((byte) 0x03, tachographheader, Error);
				StopStartWatchdog();
				if(trep3 != null) {
					myLog( "Read Trep3 length=" + trep3.length);
				}else{
					myLog( "Trep3 is null");
				}
			}
			if(MGetTrepsFromTachographStore.trep5) {
				myLog("Trep5");
				trep5 = TransferDatafrom_1_3_4_5_Treps((byte) 0x05, tachographheader, Error);
				StopStartWatchdog();
				if(trep5 == null) {
					myLog( "tachographprocess", "Trep5 is null");
				}
			}
			if(MGetTrepsFromTachographStore.trep4) {
				myLog("Trep4");
				trep4 = TransferDatafrom_1_3_4_5_Treps((byte) 0x04, tachographheader, Error);
				StopStartWatchdog();
				if(trep4 == null) {
					myLog( "tachographprocess", "Trep4 is null");
				}
			}
			// Response 2 is fetched one day at a time for every entry of the store's days, unlike
			// the single request used for responses 1, 3, 4 and 5.
			if(MGetTrepsFromTachographStore.trep2) {
				myLog("Start Trep2");
				trep2 = GetTrep2();
				if(trep2!=null){
					myLog("Trep2 size = "+trep2.length);
				}
				StopStartWatchdog();
			}
			if(trep2 != null) {
				myLog( "Read Trep2 length=" + trep2.length);
			}else{
				myLog( "Trep2 is null");
			}
			try {
				byte[] treps = new byte[]{};
				// bytesconcat skips null or empty parts, so the result is null only when no
				// transfer returned data. When just one part exists, that array itself is used:
				// with only a 300-byte trep3 the merge is that same 300-byte array.
				treps =  bytesconcat(bytesconcat(bytesconcat(bytesconcat(trep1, trep2), trep3), trep5), trep4);
				if(treps != null) {//Если есть хоть один в DDD записываем
					myLog( "treps size = " + treps.length);
					// Builds the file-name time stamp from the tachograph clock in
					// MSettings.tachotime: dots and colons are removed and the space becomes an
					// underscore.
					String lastEventTime = MAccessories.DatetoyyyyMMddHHmm(MSettings.tachotime);
					lastEventTime = lastEventTime.replace(".", "");
					lastEventTime = lastEventTime.replace(":", "");
					lastEventTime = lastEventTime.replace(" ", "_");
					myLog("MSettings.DriverId = " + MSettings.DriverId);
					// Parses all merged data together; its VIN, plate and country code name and
					// describe the DDD record built below.
					createDriverEventList = new CreateDriverEventList_smart(treps, false, false);
					// The shared queue is created lazily on first use; ConcurrentLinkedQueue
					// allows this thread to add while other threads read it.
					if(MGlobalDriverData.MdynamicEventsQueue == null){
						MGlobalDriverData.MdynamicEventsQueue = new ConcurrentLinkedQueue<>();
					}
					MGlobalDriverData.MdynamicEventsQueue.add(createDriverEventList);
					// Announces that a new event list has been queued in
					// MGlobalDriverData.MdynamicEventsQueue.
					Intent intent = new Intent("SAVE_Mdynamic_events");
					MSettings.context.sendBroadcast(intent);

					String VIN = "";
					String NumberPlate = "";
					int CountryCode = 0;
					if(createDriverEventList != null) {
						VIN = createDriverEventList.VehicleIdentificationNumber;
						NumberPlate = createDriverEventList.NumberPlate;
						CountryCode = createDriverEventList.CountryCode;
					}
					else{
						myLog("treps createDriverEventList==null");
					}
					String str_filename = "";
					// File name is the time stamp, the plate and the VIN joined by underscores;
					// the ".ddd" extension is passed to DDDDatabaseFileStr separately.
					str_filename = str_filename.concat(lastEventTime).concat("_").concat(NumberPlate).concat("_").concat(VIN);
					String dddfilename = str_filename.concat(".ddd");
					//Заполняем класс ддд страничку
					DDDDatabaseFileStr DDDfile = new DDDDatabaseFileStr(NumberPlate,createDriverEventList.VuGeneration,
							CountryCode,
							str_filename, ".ddd", treps.length,
							MSettings.tachotime, createDriverEventList.FirstEventTime,
							createDriverEventList.LastEventTime, MGetTrepsFromTachographStore.trep3, MGetTrepsFromTachographStore.trep4,
							MGetTrepsFromTachographStore.trep5, MGetTrepsFromTachographStore.UploadDdd, treps,
							CCompressData.gzip(treps));
					// The record holds both the raw and the gzip-compressed bytes; its upload flag
					// is set once more from the store after construction.
					DDDfile.UploadDdd = MGetTrepsFromTachographStore.UploadDdd;
					myLog("dddFile.UploadDdd = "+DDDfile.UploadDdd.toString());
					// Reset to 0 every time a vehicle record is queued.
					MSettings.LongestRest = 0;
					// The record is only queued here; writing it out is left to whatever receives
					// save_ddd_file.
					MGlobalDriverData.dddQueue.add(DDDfile);
					Intent intent2 = new Intent("save_ddd_file");
					MSettings.context.sendBroadcast(intent2);
					myLog(dddfilename +" is saved");
				}
				// The watchdog is off while the slot flags are checked, and is restarted before
				// each card read.
				StopWatchdog();
				myLog(" MGetTrepsFromTachographStore.slot0 = "+MGetTrepsFromTachographStore.slot0.toString()
						+" MSettings.DriverId = "+MSettings.DriverId+" MSettings.DriverCradInSlot0 = "+MSettings.DriverCradInSlot0);
				// Either slot flag triggers both card reads, and each read returns early when its
				// slot string in MSettings is empty. When MSettings.DriverId equals the slot 0
				// card, slot 0 is read first; otherwise slot 1 is read first.
				if(MGetTrepsFromTachographStore.slot0||MGetTrepsFromTachographStore.slot1){
					if(MSettings.DriverId.equals(MSettings.DriverCradInSlot0)){
						StopStartWatchdog();
						Trep60process();
						StopStartWatchdog();
						Trep61process();
					}else{
						myLog("");
						StopStartWatchdog();
						Trep61process();
						StopStartWatchdog();
						Trep60process();
					}
				}
			}catch (IOException iOException){
				throw iOException;
			}catch (Exception exception){
				MAccessories.myLogError(group, "tachographprocess Exception = " + exception.getMessage());
			}
		} catch (IOException iOException) {
			MAccessories.myLogError(group, "tachographprocess iOException = " + iOException.getMessage());
			throw new IOException(iOException.getMessage());
		}
		myLog("Stop cyle");
	}


	/**
	 * Reads the card in slot 0 as trep 6 with slot byte 0, and reads again while
	 * CheckDigitalSignature reports a mistake, for at most three reads. If the third read still
	 * fails, it throws TREP60_DigitalSignature_mistake. Accepted data is parsed, copied into the
	 * MSettings driver names and last event time, queued as a DDD record marked for upload, and
	 * announced through ReadDriverCardReady. Nothing happens when MSettings.DriverCradInSlot0 is
	 * empty or no data arrives.
	 */
	private void Trep60process() throws IOException{
		String FirstInitial = "";
		if(MSettings.DriverCradInSlot0.equals("")){
			return;
		}
		myLog("");
		try {
			byte[] RemoteCompanyCardReadyAnswer = null;
			Boolean digitalsignatureMiostake = false;
			int[] Error = new int[1];
			// Read budget: the counter drops to 2, 1 and 0 after the first, second and third read,
			// and the loop also stops as soon as the signature check passes.
			int RepeatOfreading = 3;
			do {
				myLog("TransferDatafrom_6_Trep start");
				RemoteCompanyCardReadyAnswer = TransferDatafrom_6_Trep((byte) 0x00, new byte[4], Error);
				myLog("TransferDatafrom_6_Trep stop");
				// The watchdog stays off during the signature check and the parsing; the caller
				// restarts it before the next card read.
				StopWatchdog();
				myLog("MCreateDriverEventList start");
				RepeatOfreading--;
				MCreateDriverEventList createDriverEventList = new MCreateDriverEventList();
				myLog("digitalsignature has been created");
				digitalsignatureMiostake = createDriverEventList.CheckDigitalSignature(RemoteCompanyCardReadyAnswer);
				myLog("MCreateDriverEventList stop");
				myLog("digitalsignatureMiostake = "+digitalsignatureMiostake.toString()+" RepeatOfreading = "+RepeatOfreading);
			}while ((digitalsignatureMiostake&&RepeatOfreading>0));
			// The code number is used as the exception message so that SendIOErrorCode can forward
			// it.
			if(digitalsignatureMiostake){
				int errorCode = MCommunicationErrorCode.TREP60_DigitalSignature_mistake.getCode();
				throw new IOException(String.valueOf(errorCode));
			}
			if(RemoteCompanyCardReadyAnswer != null) {
				myLog( "Trep60 length = " + RemoteCompanyCardReadyAnswer.length);
			}else{
				myLog( "Trep60 is empty");
			}
			if(RemoteCompanyCardReadyAnswer == null){
				return;
			}
			String EventTime = MAccessories.DatetoyyyyMMddHHmm(MSettings.tachotime);
			EventTime = EventTime.replace(".", "");
			EventTime = EventTime.replace(":", "");
			EventTime = EventTime.replace(" ", "_");

			Calendar StartCalendar = MAccessories.DatesAddSec(MSettings.tachotime, -60*60);
			myLog("MCreateDriverEventList from trep60 from day = "+MAccessories.DatetoyyyyMMddHHmmss(StartCalendar));

			try {
				// Card data is parsed with the second flag true, whereas the vehicle data in
				// tachographprocess passes false; a parse failure is only logged.
				createDriverEventList = new CreateDriverEventList_smart(RemoteCompanyCardReadyAnswer, true, false);
			}catch (Exception exception){
				MAccessories.myLogError(group, "createDriverEventList Exception = " + exception.getLocalizedMessage());
			}
			// Fallbacks when no event list exists: the card number is MSettings.DriverId and both
			// names stay empty.
			String CardIdentificationNumber = MSettings.DriverId;
			String DriverLastName = "";
			String DriverFirstName = "";
			Calendar FirstEventTime = null;
			Calendar LastEventTime = null;
			String NumberPlate = "";
			if(createDriverEventList != null) {
				DriverLastName = MSettings.DriverLastName = createDriverEventList.DriverSureName;
				try {
					// A null or empty first name leaves the initial empty, because any exception
					// here is ignored.
					FirstInitial =  createDriverEventList.DriverFirstName.substring(0,1);
				}catch (Exception ex){

				}
				DriverFirstName = MSettings.DriverFirstName = createDriverEventList.DriverFirstName;
				CardIdentificationNumber = createDriverEventList.DriverId;
				FirstEventTime =  createDriverEventList.FirstEventTime;
				LastEventTime =   MSettings.Lasteventtime = createDriverEventList.LastEventTime;
				NumberPlate = createDriverEventList.NumberPlate;
			}else{
				myLog("Trep60 createDriverEventList==null");
			}
			String str_filename = "";
			// File name is the time stamp, first initial, last name and card number joined by
			// underscores: stamp S, initial I, name L and card C give S_I_L_C.
			str_filename = str_filename.concat(EventTime).concat("_").concat(FirstInitial).concat("_").concat(DriverLastName).concat("_").concat(CardIdentificationNumber);
			//Заполняем класс ддд страничку
			DDDDatabaseFileStr DDDfile = new DDDDatabaseFileStr(createDriverEventList.DriverId,createDriverEventList.VuGeneration,
					DriverFirstName,DriverLastName,
					NumberPlate,str_filename, ".ddd", RemoteCompanyCardReadyAnswer.length,
					MSettings.tachotime, FirstEventTime,
					LastEventTime, MGetTrepsFromTachographStore.UploadDdd, RemoteCompanyCardReadyAnswer,
					CCompressData.gzip(RemoteCompanyCardReadyAnswer));
			// Card records are always marked for upload, whatever the store's UploadDdd says.
			DDDfile.UploadDdd = true;
			MGlobalDriverData.dddQueue.add(DDDfile);
			Intent intent = new Intent("save_ddd_file");
			MSettings.context.sendBroadcast(intent);
			// Passes the MSettings names just taken from the card; ReadDriverCardReady also sends
			// the SaveDriversName broadcast.
			ReadDriverCardReady(CardIdentificationNumber, MSettings.DriverFirstName, MSettings.DriverLastName);
		}catch (IOException iOException) {
			MAccessories.myLogError(group, "iOException = " + iOException.getMessage());
			throw new IOException(iOException.getMessage());
		}
	}

	/**
	 * Same steps as Trep60process for slot 1: returns when MSettings.DriverCardInSlot1 is empty,
	 * requests trep 6 with slot byte 1, allows at most three reads, and throws
	 * TREP61_DigitalSignature_mistake when the signature check still fails after the third.
	 */
	private void Trep61process() throws IOException {
		myLog("");
		if(MSettings.DriverCardInSlot1.equals("")){
			return;
		}
		try {
			byte[] RemoteCompanyCardReadyAnswer = null;
				Boolean digitalsignatureMiostake = false;
				int[] Error = new int[1];
			int RepeatOfreading = 3;
			   	do {
					myLog("TransferDatafrom_6_Trep start");
					RemoteCompanyCardReadyAnswer = TransferDatafrom_6_Trep((byte) 0x01, new byte[4], Error);
			   		StopWatchdog();
					myLog("MCreateDriverEventList start");
					RepeatOfreading--;
					MCreateDriverEventList createDriverEventList= new MCreateDriverEventList();
					myLog("digitalsignature has been created");
					digitalsignatureMiostake = createDriverEventList.CheckDigitalSignature(RemoteCompanyCardReadyAnswer);
					myLog("MCreateDriverEventList stop");
					myLog("digitalsignatureMiostake = "+digitalsignatureMiostake.toString()+" RepeatOfreading = "+RepeatOfreading);
				}while ((digitalsignatureMiostake&&RepeatOfreading>0));
			// The code number is the exception message, so SendIOErrorCode can forward it.
			if(digitalsignatureMiostake){
				int errorCode = MCommunicationErrorCode.TREP61_DigitalSignature_mistake.getCode();
				throw new IOException(String.valueOf(errorCode));
			}
			if(RemoteCompanyCardReadyAnswer != null) {
				myLoge("Trep61 length = " + RemoteCompanyCardReadyAnswer.length);
			}else{
				myLog( "Trep60 is empty");
			}
			   	if(RemoteCompanyCardReadyAnswer == null){
			   		return;
			   	}
				String EventTime = MAccessories.DatetoyyyyMMddHHmm(MSettings.tachotime);
				EventTime = EventTime.replace(".", "");
				EventTime = EventTime.replace(":", "");
				EventTime = EventTime.replace(" ", "_");

				Calendar StartCalendar = MAccessories.DatesAddSec(MSettings.tachotime, -60*60);
			   myLog("MCreateDriverEventList from trep61 from day = "+MAccessories.DatetoyyyyMMddHHmmss(StartCalendar));
			   try {
				   createDriverEventList = new CreateDriverEventList_smart(RemoteCompanyCardReadyAnswer, true, false);
			   }catch (Exception exception){
				   MAccessories.myLogError(group, "createDriverEventList Exception = " + exception.getLocalizedMessage());
			   }
			   String CardIdentificationNumber = MSettings.DriverId;
			   String DriverLastName = "";
			String DriverFirstName = "";
				Calendar FirstEventTime =null;
				Calendar LastEventTime = null ;
			   String NumberPlate = "";
			String FirstInitial = "";
				if(createDriverEventList != null) {
					DriverLastName = MSettings.DriverLastName = createDriverEventList.DriverSureName;
					try {
						FirstInitial =  createDriverEventList.DriverFirstName.substring(0,1);
					}catch (Exception ex){

					}
					DriverFirstName = MSettings.DriverFirstName = createDriverEventList.DriverFirstName;
					CardIdentificationNumber = createDriverEventList.DriverId;
					FirstEventTime =  createDriverEventList.FirstEventTime;
					LastEventTime =   MSettings.Lasteventtime = createDriverEventList.LastEventTime;
					NumberPlate = createDriverEventList.NumberPlate;
				}else{
					myLog("Trep61 createDriverEventList==null");
				}
				String str_filename = "";
				str_filename = str_filename.concat(EventTime).concat("_").concat(FirstInitial).concat("_").concat(DriverLastName).concat("_").concat(CardIdentificationNumber);
			   String dddfilename = str_filename.concat(".ddd");
				//Заполняем класс ддд страничку
				DDDDatabaseFileStr DDDfile = new DDDDatabaseFileStr(createDriverEventList.DriverId,createDriverEventList.VuGeneration,
						DriverFirstName,DriverLastName,NumberPlate,str_filename, ".ddd", RemoteCompanyCardReadyAnswer.length,
						MSettings.tachotime, FirstEventTime, LastEventTime, MGetTrepsFromTachographStore.UploadDdd, 	RemoteCompanyCardReadyAnswer,
						CCompressData.gzip(RemoteCompanyCardReadyAnswer));
				myLog(dddfilename +" is saved.");
			   // As with slot 0, the card record is always marked for upload.
			   DDDfile.UploadDdd = true;
			   MGlobalDriverData.dddQueue.add(DDDfile);
			   Intent intent = new Intent("save_ddd_file");
			   MSettings.context.sendBroadcast(intent);
			ReadDriverCardReady(CardIdentificationNumber, MSettings.DriverFirstName, MSettings.DriverLastName);
		}catch (IOException iOException) {
			MAccessories.myLogError(group, "iOException = " + iOException.getMessage());
			throw new IOException(iOException.getMessage());
		}
	}


	/**
	 * Sends the activities download request built from the store's days, then the upload-order
	 * request, each repeated until the header comparison ends its loop. It throws
	 * VU_requested_data_is_not_granted unless the first header check passes and the answer type is
	 * 0x08, and it throws Request_upload_order_doesn_t_have_positive_response when the second
	 * header check fails.
	 */
	public void StartCreateRemoteDownloadDataRequestActivities() throws IOException {
		try {
			myLog("StartCreateRemoteDownloadDataRequestActivities has been started");
			byte[] RequestActivitiesAnswer = null;
			byte[] typeofAnswer = {0x00};
			byte[] tachographheader = new byte[4];
			int[] Error = new int[1];
			do {
				Boolean uploadDdd = false;
				// Uses the overload that also returns the answer type, which the check after this
				// loop needs.
				RequestActivitiesAnswer = WriteToBluetooth(CreateRemoteDownloadDataRequestActivities(), tachographheader, typeofAnswer, uploadDdd, Error);
				//Проверяем RequestUploadOrderAnswer не пришел ли другой таг
				myLog("tachographprocess", "Stop CreateRemoteDownloadDataRequest Activitiesprocess "+" TachograhHeader = "+ byteArrayToHex(tachographheader) + " typeofAnswer = " + byteArrayToHex(typeofAnswer) + " Error = " + Error[0] + " Answer = " + byteArrayToHex(RequestActivitiesAnswer));
			} while (Arrays.equals(tachographheader, new byte[]{}));
			if (!Arrays.equals(tachographheader, new byte[]{}) || typeofAnswer[0] != 0x08) {
				myLog("tachographprocess", "The VU signals that the download access to the requested data is not granted.");
				throw new IOException(String.valueOf(MCommunicationErrorCode.VU_requested_data_is_not_granted.getCode()));
			}
			//RequestUploadOrder
			do {

				RequestActivitiesAnswer = WriteToBluetooth(CreateRequestUploadOrder(), tachographheader, false, Error);
				myLog("tachographprocess", "CreateRequestUploadOrder "+ " TachograhHeader = "+ byteArrayToHex(tachographheader) + " typeofAnswer = " + byteArrayToHex(typeofAnswer) + " Error = " + Error[0] + " Answer = " + byteArrayToHex(RequestActivitiesAnswer));

			} while (Arrays.equals(tachographheader, new byte[]{}));
			if (!Arrays.equals(tachographheader, new byte[]{})) {
				myLog("tachographprocess", "Request upload order doesn't have positive response ");
				throw new IOException(String.valueOf(MCommunicationErrorCode.Request_upload_order_doesn_t_have_positive_response.getCode()));
			}
		} catch (IOException iOException) {
			// Every failure here is broadcast before it is rethrown; when the call comes from the
			// worker thread, run broadcasts the same message again.
			MAccessories.myLogError(group, "iOException = " + iOException.getMessage());
			Intent intent = new Intent();
			intent.setAction("TACHOGRAPH_BLUETOOTH_SYSTEM_COLLAPSES");
			intent.putExtra(Intent.EXTRA_TEXT, iOException.getMessage());
			MGetTrepsFromTachographStore.context.sendBroadcast(intent);
			throw new IOException(iOException.getMessage());
		}
		myLog("StartCreateRemoteDownloadDataRequestActivities has been ready");
	}

	/**
	 * Reads transfer response 2 for each entry of the store's days, in array order. Each day's
	 * data starts with a two-byte prefix, followed by answer blocks requested with a counter that
	 * starts at 1 and advances while answers are 251 bytes long. A block flagged
	 * Answer_data_length_shorter_than_signed is asked once more; if the repeat is flagged too,
	 * that day is dropped. The result is null when days is empty or every day was dropped.
	 */
	private byte[] GetTrep2() throws IOException {
		byte[] trep2 = null;
		byte[] TEMPRequestUploadOrderAnswer = {};
			try {
				int[] Error = new int[1];
				byte[] TachoHeader = new byte[4];
				myLog("this.days.length = "+MGetTrepsFromTachographStore.days.length);
				for (int i = 0; i < MGetTrepsFromTachographStore.days.length; i++) {
					byte[] TransferDatafrom_2_TREP_Answer = null;
					byte[] blockSequenceCounter = {0x01};
					byte[] blockSequenceCounterHigh = new byte[]{0x00};
					Calendar Day = MGetTrepsFromTachographStore.days[i];
					myLog(i+". day = "+DatetoyyyyMMddHHmmss(Day));

					// Each day gets its own prefix and fresh counters, low 1 and high 0.
					TEMPRequestUploadOrderAnswer = new byte[]{0x76, 0x02};
					blockSequenceCounterHigh = new byte[]{0x00};
					blockSequenceCounter = new byte[]{0x01};
					do {
						do {
							StopStartWatchdog();
							TransferDatafrom_2_TREP_Answer = WriteToBluetooth(TransferDataRequestforActivities(Day, blockSequenceCounter, blockSequenceCounterHigh), TachoHeader, false, Error);
						} while (Arrays.equals(TachoHeader, new byte[]{}));
						if (Arrays.equals(TachoHeader, new byte[]{})) {
							myLog("GetTrep2", "");
							TEMPRequestUploadOrderAnswer = null;
							break;
						}
						myLog((int) blockSequenceCounter[0] + ". GetTrep2 "+" TachograhHeader = " + byteArrayToHex(TachoHeader) + " Error = " + Error[0] + " Answer = " + byteArrayToHex(TransferDatafrom_2_TREP_Answer));
						// A reply flagged Answer_data_length_shorter_than_signed is discarded and
						// the same block is requested once more.
						if (Error[0] == MCommunicationErrorCode.Answer_data_length_shorter_than_signed.getCode()) {
							//Паследняя спорная ошибку нужно повторить собщение
							TransferDatafrom_2_TREP_Answer = null;
							do {
								StopStartWatchdog();
								TransferDatafrom_2_TREP_Answer = WriteToBluetooth(TransferDataRequestforActivities(Day, blockSequenceCounter, blockSequenceCounterHigh), TachoHeader, false, Error);
							} while (Arrays.equals(TachoHeader, new byte[]{}));
							myLog("GetTrep2", "" + (int) blockSequenceCounter[0] + ". repeat!!! GetTrep2 "+" TachograhHeader = " + byteArrayToHex(TachoHeader) + " Error = " + Error[0] + " Answer = " + byteArrayToHex(TransferDatafrom_2_TREP_Answer));
							// A second flagged reply drops the whole day, including the blocks
							// already collected for it, and ends its loop.
							if(Error[0] == MCommunicationErrorCode.Answer_data_length_shorter_than_signed.getCode()){
								TEMPRequestUploadOrderAnswer = null;
								break;
							}
						}
						StopStartWatchdog();
						TEMPRequestUploadOrderAnswer = bytesconcat(TEMPRequestUploadOrderAnswer, TransferDatafrom_2_TREP_Answer);
						// Only the low counter byte advances here; the high byte stays 0 for the
						// whole day.
						blockSequenceCounter[0]++;
						StopStartWatchdog();
					}while ((TransferDatafrom_2_TREP_Answer != null && TransferDatafrom_2_TREP_Answer.length == 251));

					myLog( "Concat results trep2 = "+byteArrayToHex(TEMPRequestUploadOrderAnswer));
					myLog( "Concat results before concat TREP2 = "+byteArrayToHex(trep2));
					// A dropped day adds nothing, because bytesconcat ignores a null second part.
					trep2 = bytesconcat(trep2, TEMPRequestUploadOrderAnswer);
					myLog( "Concat results TREP2 = "+byteArrayToHex(trep2));
				}
				if(trep2!=null){
					myLog("Trep2 size = "+trep2.length);
				}
			} catch (IOException iOException) {
				MAccessories.myLogError(group, "GetTrep2 iOException = " + iOException.getMessage());
				throw new IOException(iOException.getMessage());
			}
		return trep2;
	}

	/**
	 * Relays authentication between the vehicle unit and the remote company card. It first gets
	 * the VIN-request answer for the plate from MManageCompanyCard, sends the two frames under the
	 * close-authentication comment, then opens a session with the 0x09 and 0x01 orders, trying up
	 * to three times 10 seconds apart. Each VU message then goes to the card through DG_APDU, and
	 * the card's reply returns to the VU with order 0x03. On success it destroys the card client
	 * and sets AuthenticationHasBeenReady; any IOException sends the 0x4E frame and is rethrown.
	 */
	private void CloseLastAuthenticationAndOpenANew(String NumberPlate) throws IOException {
		byte[] RemoteCompanyCardReadyAnswer = null;
		try {
			myLog("tachigraphprocess start NumberPlate = "+ NumberPlate);
			myLog("trep3 = "+MGetTrepsFromTachographStore.trep3 + " trep4 = " + MGetTrepsFromTachographStore.trep4+" trep5 =" + MGetTrepsFromTachographStore.trep5+ " slot0 = " + MGetTrepsFromTachographStore.slot0+ " slot1 = " + MGetTrepsFromTachographStore.slot1);
			myLog("CloseLastAuthenticationAndOpenANew", "Start IPSocket start manageCompanyCard");
			if (manageCompanyCard == null) {
				manageCompanyCard = new MManageCompanyCard(MGetTrepsFromTachographStore.context);
			}
			if (manageCompanyCard == null) {
				throw new IOException(String.valueOf(MCommunicationErrorCode.CloseLastAuthenticationAndOpenANew_manageCompanyCard_is_null.getCode()));
			}
			byte[] Request_DG_VIN_REQUEST_Answer = null;
			int[] Error = new int[1];
			myLog("Start to write Request_DG_VIN_REQUEST");
			myLog("Start to write Request_DG_VIN_REQUEST manageCompanyCardErrorCode = "+manageCompanyCardErrorCode.name()+
				" manageCompanyCardNoRepeat = "+MGetTrepsFromTachographStore.manageCompanyCardNoRepeat);
			// A recent company-card failure delays this attempt until delaytime has passed since
			// it was recorded: an error set 20 seconds ago means a 40-second wait, and one older
			// than 60 seconds means none.
			if(! manageCompanyCardErrorCode.equals( MCommunicationErrorCode.RESULT_OK)){
				WaitFromXMillisec(manageCompanyCardErrorCodeWasSet, delaytime);
			}
			if(manageCompanyCard == null){
				myLog("2. CloseLastAuthenticationAndOpenANew manageCompanyCard==null");
				throw new IOException(String.valueOf( MCommunicationErrorCode.CloseLastAuthenticationAndOpenANew_manageCompanyCard_is_null.getCode()));
			}
			// This answer is later sent to the VU inside the 0x01 order.
			Request_DG_VIN_REQUEST_Answer = manageCompanyCard.Request_DG_VIN_REQUEST(NumberPlate, Error);
			myLog("ReadWasRight answer =" + byteArrayToHex(Request_DG_VIN_REQUEST_Answer));
			byte[] typeofAnswer = {0x00};
			byte[] tachographheader = new byte[4];
			myLog("Close authentication start");
			// Attempt budget: each failed open lowers the counter and sleeps 10 seconds, and the
			// third failure throws Can_not_open_tachograph_authentication.
			int NoRepeatOpenAuthentication = 3;
			Boolean Ackmode = true;
			do {
				//Close authentication
				RemoteCompanyCardReadyAnswer = WriteToBluetooth(CreatePeterFrame((byte) 0x4E));
				myLog("4E SpecialAnswer ="+ MAccessories.byteArrayToHex(RemoteCompanyCardReadyAnswer));
				RemoteCompanyCardReadyAnswer = WriteToBluetooth(CreatePeterFrame((byte) 0x42));
				myLog("42 SpecialAnswer ="+ MAccessories.byteArrayToHex(RemoteCompanyCardReadyAnswer));
				//Попытка открыть сессию
				RemoteCompanyCardReadyAnswer = WriteToBluetooth(CreateAnOrder((byte) 0x44, (byte) 0x09, null), tachographheader, typeofAnswer, Ackmode, Error);
				myLog(NoRepeatOpenAuthentication+". Close authentication " + " TachograhHeader = " + byteArrayToHex(tachographheader) + " typeofAnswer = " + byteArrayToHex(typeofAnswer) + " Error = " + Error[0] + " Answer = " + byteArrayToHex(RemoteCompanyCardReadyAnswer));
				do {
					RemoteCompanyCardReadyAnswer = WriteToBluetooth(CreateAnOrder((byte) 0x44, (byte) 0x01, Request_DG_VIN_REQUEST_Answer), tachographheader, typeofAnswer, Ackmode, Error);
					myLog(NoRepeatOpenAuthentication+ ". RemoteCompanyCardReady  " + " TachograhHeader = " + byteArrayToHex(tachographheader) + " typeofAnswer = " + byteArrayToHex(typeofAnswer) + " Error = " + Error[0] + " Answer = " + byteArrayToHex(RemoteCompanyCardReadyAnswer));
					//Проверяем только позитивный ответ
				} while (Arrays.equals(tachographheader, new byte[]{}));
				if (Arrays.equals(tachographheader, new byte[]{})) {
					NoRepeatOpenAuthentication--;
					myLog("CloseLastAuthenticationAndOpenANew", "NoRepeatOpenAuthentication = " + NoRepeatOpenAuthentication);
					if(NoRepeatOpenAuthentication == 0){
						throw new IOException(String.valueOf(MCommunicationErrorCode.CloseLastAuthenticationAndOpenANew_Can_not_open_tachograph_authentication.getCode()));
					}
					try {
						// An interrupt ends this pause early but is swallowed, so the retry loop
						// carries on.
						Thread.sleep(10000);
					} catch (InterruptedException _Exception) {

					}
				}
			} while (Arrays.equals(tachographheader, new byte[]{})&&NoRepeatOpenAuthentication>0);
			// Asks the VU for its first authentication data, repeated while the header comparison
			// matches.
			do {
				RemoteCompanyCardReadyAnswer = WriteToBluetooth(CreateAnOrder((byte) 0x44, (byte) 0x03, null), tachographheader, typeofAnswer, Ackmode, Error);
				myLog("CompanyCardToVUData " + " TachograhHeader = " + byteArrayToHex(tachographheader) + " typeofAnswer = " + byteArrayToHex(typeofAnswer) + " Error = " + Error[0] + " Answer = " + byteArrayToHex(RemoteCompanyCardReadyAnswer));
				//Проверяем только позитивный ответ
			} while (Arrays.equals(tachographheader, new byte[]{}));
			// The answer must have type 0x04 and pass the header check; its data becomes the first
			// message passed to the company card.
			if (!Arrays.equals(tachographheader, new byte[]{}) || typeofAnswer[0] != 0x04) {
				myLog("CloseLastAuthenticationAndOpenANew error in CompanyCardToVUDatay");
				throw new IOException(String.valueOf(MCommunicationErrorCode.CloseLastAuthenticationAndOpenANew_error_in_CompanyCardToVUData.getCode()));
			} else {
				//This positive response contains a tachograph card APDU from the VU to the remote company card.
				myLog("This positive response contains a tachograph card APDU from the VU to the remote company card.");
				MAccessories.toast(MGetTrepsFromTachographStore.context, MGetTrepsFromTachographStore.context.getString(R.string.MStart_direct_authentication));
			}
			byte[] Pendingcmdretcode04WasReceivedAnswer = null;
			byte[] VuCardAuthenticationDataAnswer = null;
			int AuthenticationProcessStep = 1;
			// Each pass is one authentication step. The local copy keeps the step working if the
			// static client is cleared in the middle of it, and a null client ends the loop with
			// the manageCompanyCard_is_null error.
			while (true) {
				MManageCompanyCard companyCard = manageCompanyCard;
				if (companyCard == null) {
					break;
				}
				Pendingcmdretcode04WasReceivedAnswer = companyCard.DG_APDU(RemoteCompanyCardReadyAnswer, Error);
				myLog( AuthenticationProcessStep+". answer from server ="+ byteArrayToHex(Pendingcmdretcode04WasReceivedAnswer) + " Error = " + Error[0]);
				// Broadcasts the step number as authentication_report before the card's reply is
				// sent on.
				SendAuthenticationReport(AuthenticationProcessStep);
				do {
					VuCardAuthenticationDataAnswer = WriteToBluetooth(CreateAnOrder((byte) 0x44, (byte) 0x03, Pendingcmdretcode04WasReceivedAnswer), tachographheader, typeofAnswer, Ackmode, Error);
					// The reply is adjusted by CheckAndModifyStoneRidgeAuthenticationData before
					// the header loop and the type check use it.
					VuCardAuthenticationDataAnswer = CheckAndModifyStoneRidgeAuthenticationData(VuCardAuthenticationDataAnswer);
				} while (Arrays.equals(tachographheader, new byte[]{}));
					// Together with the header check, only answer types 0x04 and 0x06 are
					// accepted; anything else aborts with error_in_Authentication_process.
					if ((!Arrays.equals(tachographheader, new byte[]{}) || typeofAnswer[0] != 0x04)&&
						(!Arrays.equals(tachographheader, new byte[]{})|| typeofAnswer[0] != 0x06)) {
					myLog( AuthenticationProcessStep+". Authentication process "+" TachograhHeader = " + byteArrayToHex(tachographheader) + " typeofAnswer = " + byteArrayToHex(typeofAnswer) + " Error = " + Error[0] + " Answer = " + byteArrayToHex(VuCardAuthenticationDataAnswer));
					myLog("CloseLastAuthenticationAndOpenANew error in Authentication process");
					throw new IOException(String.valueOf(MCommunicationErrorCode.CloseLastAuthenticationAndOpenANew_error_in_Authentication_process.getCode()));
				}else{
					myLog( AuthenticationProcessStep+". Authentication process "+" TachograhHeader = " + byteArrayToHex(tachographheader) + " typeofAnswer = " + byteArrayToHex(typeofAnswer) + " Error = " + Error[0] + " Answer = " + byteArrayToHex(VuCardAuthenticationDataAnswer));
				}
				// 0x06 ends the authentication, 0x04 with data asks for the next step
				if(!Arrays.equals(tachographheader, new byte[]{})||
						typeofAnswer[0] != 0x06){
					AuthenticationProcessStep++;
					// A 0x04 answer without data does not continue the loop; it falls through and
					// finishes the authentication in the same way as 0x06.
					if(typeofAnswer[0] == 0x04 && VuCardAuthenticationDataAnswer != null){
						RemoteCompanyCardReadyAnswer = VuCardAuthenticationDataAnswer;
						continue;
					}
				}
				manageCompanyCard.OnDestroy();
				// Marks the store ready, so later passes skip authentication until
				// ForceReauthenticate clears the flag.
				MGetTrepsFromTachographStore.AuthenticationHasBeenReady = true;
				myLog("Authentication has been ready");
				return;
			}
			myLog("3. CloseLastAuthenticationAndOpenANew manageCompanyCard==null");
			throw new IOException(String.valueOf(MCommunicationErrorCode.CloseLastAuthenticationAndOpenANew_manageCompanyCard_is_null.getCode()));
		} catch (IOException iOException) {
			// If this frame cannot be sent, for example because the module is gone, the exception
			// from that write replaces the original one.
			WriteToBluetooth(CreatePeterFrame((byte) 0x4E));
			MAccessories.myLogError(group, "iOException = " + iOException.getMessage());
			throw new IOException(iOException.getMessage());
		}
	}



	/**
	 * Pads a VU message by one byte when it matches a known layout; any other input, including
	 * null and arrays shorter than 5 bytes, is returned unchanged. When the first two bytes are
	 * 0x0C 0xB0 and the length equals 5 plus the value read from byte 4, a 0x00 byte is appended.
	 * For example, a 21-byte message whose byte 4 reads as 16 becomes 22 bytes ending in 0x00.
	 */
	private byte[] CheckAndModifyStoneRidgeAuthenticationData(byte[] vuCardAuthenticationDataAnswer){
		if (vuCardAuthenticationDataAnswer == null)
			return vuCardAuthenticationDataAnswer;

		int dataLength;
		byte[] testlength = {};
		byte[] dataOfStoneRidge = {(byte) 0xC,(byte) 0xB0};
		if (vuCardAuthenticationDataAnswer.length<2){
			return vuCardAuthenticationDataAnswer;
		}
		byte[] twobytes = new byte[2];
		System.arraycopy(vuCardAuthenticationDataAnswer, 0, twobytes, 0, 2);
		byte[] newAnswerEven = new byte[vuCardAuthenticationDataAnswer.length + 1];
		if (vuCardAuthenticationDataAnswer.length < 5)
			return vuCardAuthenticationDataAnswer;
		// The branch below adds 0x80 instead, under the same length rule, when the first five
		// bytes equal the comparison array.
		if (Arrays.equals(twobytes, dataOfStoneRidge)) {
			dataLength = MAccessories.byteArrayToInt(vuCardAuthenticationDataAnswer[4]);
			if ((vuCardAuthenticationDataAnswer.length - (dataLength + 5)) == 0){
				System.arraycopy(vuCardAuthenticationDataAnswer, 0, newAnswerEven, 0, vuCardAuthenticationDataAnswer.length);
				newAnswerEven[newAnswerEven.length-1] = 0x00;
				return newAnswerEven;
			}
			else
			return vuCardAuthenticationDataAnswer;
		}else {
			if (vuCardAuthenticationDataAnswer.length < 5)
				return vuCardAuthenticationDataAnswer;
			byte[] arrayheader = new byte[5];
			System.arraycopy(vuCardAuthenticationDataAnswer, 0, arrayheader, 0, 5);
			if(!Arrays.equals(arrayheader, testlength)){
				return vuCardAuthenticationDataAnswer;
			}
			dataLength = MAccessories.byteArrayToInt(vuCardAuthenticationDataAnswer[4]);
			System.arraycopy(vuCardAuthenticationDataAnswer, 0, newAnswerEven, 0, vuCardAuthenticationDataAnswer.length);
			if ((vuCardAuthenticationDataAnswer.length - (dataLength + 5)) == 0){
				System.arraycopy(vuCardAuthenticationDataAnswer, 0, newAnswerEven, 0, vuCardAuthenticationDataAnswer.length);
				newAnswerEven[newAnswerEven.length-1] = (byte) 0x80;
				return newAnswerEven;
			}
			else
				return vuCardAuthenticationDataAnswer;
		}
	}

	/**
	 * Appends a block without its first 4 bytes. Null blocks and blocks shorter than 5 bytes are
	 * ignored, and with a null or empty buffer the block is returned whole. A 10-byte buffer and a
	 * 20-byte block give 26 bytes.
	 */
	private byte[] ConcatTachographDataBlocks(byte[] Concatbuffer, byte[] TransfertachographData){
		if(TransfertachographData == null)
			return Concatbuffer;
		if(TransfertachographData.length < 5)
			return Concatbuffer;
		if(Concatbuffer == null)
			return TransfertachographData;
		if(Concatbuffer.length == 0)
			return TransfertachographData;
		byte[] ret = new byte[Concatbuffer.length+TransfertachographData.length-4];
		System.arraycopy(Concatbuffer, 0, ret, 0, Concatbuffer.length);
		System.arraycopy(TransfertachographData, 4, ret, Concatbuffer.length, TransfertachographData.length - 4);
		return ret;
	}
	private  byte[] CreatePeterFrame(byte command){
		byte[] NewFrame = {};
		NewFrame[1] = command;
		NewFrame[2] = 0x00;
		return NewFrame;
	}
		/**
		 * Result size is the data length plus 4: a 3-byte head, then the data, then one trailing
		 * byte.
		 */
		private  byte[] CreatePeterFrame(byte command, byte[] data){
			byte[] NewFrame = {};
			byte[] BasicDataSizeLength = {0x5D};
			byte[] data_length2byte = new byte[data.length + 3 + BasicDataSizeLength.length];
			byte[] bytes_data_length = intToShortbytearray(data.length);
			NewFrame[1] = command;
			NewFrame[2] = bytes_data_length[1];
			System.arraycopy(NewFrame, 0, data_length2byte, 0, 3);
			System.arraycopy(data, 0, data_length2byte, 3, data.length);
			System.arraycopy(BasicDataSizeLength, 0, data_length2byte, 3+data.length, 1);
			return data_length2byte;
		}
		/**
		 * With data, the order is a 5-byte header carrying DG at offset 4, followed by the data;
		 * without data only the header is wrapped.
		 */
		private  byte[] CreateAnOrder(byte command, byte DG, byte[] data){
			byte[] NewFrame = {};
			NewFrame[4] = DG;
			if(data==null){
				return CreatePeterFrame(command, NewFrame);
			}
			byte[] resultbytes = new byte[data.length+5];
			System.arraycopy(NewFrame, 0, resultbytes, 0, 5);
			System.arraycopy(data, 0, resultbytes, 5, data.length);
			return CreatePeterFrame(command, resultbytes);
		}
			/**
			 * The requested day is sent as its UTC midnight timestamp from GetUnixTimestamOfDay,
			 * together with the low and high block counters.
			 */
			private  byte[] TransferDataRequestforActivities(Calendar _Request_day, byte[] blockSequenceCounter, byte[] blockSequenceCounterHigh){
				byte[] NewFrame = {};
				NewFrame[1] = blockSequenceCounter[0];
				NewFrame[2] = blockSequenceCounterHigh[0];
				byte[] ByteTime = new byte[4];
				ByteTime = GetUnixTimestamOfDay(_Request_day);
				System.arraycopy(ByteTime, 0, NewFrame, 4, 4);
				return CreatePeterFrame((byte) 0x44, NewFrame);
			}

	/**
	 * Bytes 1 to 3 carry the counter low byte, the counter high byte and the trep number, the same
	 * positions TransferDatafrom_1_3_4_5_Treps checks in the echoed header.
	 */
	private  byte[] TransferDataRequestfor_1_3_4_5_Treps(byte[] blockSequenceCounter, byte[] blockSequenceCounterHigh, byte _trep){
		byte[] NewFrame = {};
		NewFrame[1] = blockSequenceCounter[0];
		NewFrame[2] = blockSequenceCounterHigh[0];
		NewFrame[3] = _trep;
		return CreatePeterFrame((byte) 0x44, NewFrame);
	}
	/**
	 * Downloads one transfer response block by block. The result starts with a two-byte prefix
	 * whose second byte is the trep number, and each accepted answer is appended to it. An answer
	 * counts only when the echoed header repeats the sent counter and trep number. Answers are
	 * requested while they are exactly 251 bytes long, so a shorter answer, accepted or not, ends
	 * the download.
	 */
	private byte[] TransferDatafrom_1_3_4_5_Treps(byte _trep, byte[] tachographheader, int[] error16)throws IOException{
		byte[] TrepData = {};
		try {
			TrepData = new byte[]{0x76, 0x01};
			TrepData[1] = _trep;
			byte[] Answer = null;
			byte[] blockSequenceCounter = {0x01};
			byte[] blockSequenceCounterHigh = {0x00};
			boolean Uploadddd = false;
			while (true) {
				StopStartWatchdog();
				Uploadddd = false;
				Answer = WriteToBluetooth(TransferDataRequestfor_1_3_4_5_Treps(blockSequenceCounter, blockSequenceCounterHigh, _trep), tachographheader, Uploadddd, error16);
				// An exchange whose header matches the comparison array is repeated with the same
				// counter, with no retry limit.
				if (Arrays.equals(tachographheader, new byte[]{})) {
					continue;
				}
				// A mismatched answer is logged and not appended, and the counter stays where it
				// was.
				if (tachographheader != null) {
					if (blockSequenceCounter[0] == tachographheader[1]
							&& blockSequenceCounterHigh[0] == tachographheader[2]
							&& _trep == tachographheader[3]) {
						TrepData = bytesconcat(TrepData, Answer);
						myLog("TransferDatafrom_1_3_4_5_Treps ", (int) blockSequenceCounter[0] + ". TransferDatafrom_1_3_4_5_Treps "+" TachograhHeader = " + byteArrayToHex(tachographheader) + " Error = " + error16[0] + " Answer = " + byteArrayToHex(Answer));
						myLog("TransferDatafrom_1_3_4_5_Treps " + " blockSequenceCounter[0] = " + (int) blockSequenceCounter[0] + ". trep size = " + TrepData.length + " blockSequenceCounter = " + (int) blockSequenceCounter[0]);
						// Byte arithmetic wraps: after 0xFF the low byte returns to 0x00 and the
						// high byte is carried, so block 256 is requested as low 0x00 and high
						// 0x01.
						blockSequenceCounter[0]++;
						if (blockSequenceCounter[0] == 0) {
							blockSequenceCounterHigh[0]++;
						}
						if (bluetoothmodule == null) {
							//Соединение было разорвано
							myLog("TransferDatafrom_1_3_4_5_Treps Bluetooth conection was broken!");
							throw new IOException(String.valueOf(MCommunicationErrorCode.Bluetoothmodule_read_process_was_broken.getCode()));
						}
					} else {
						myLog("TransferDatafrom_1_3_4_5_Treps the answer arrived to an other request");
					}
				}
				// A 251-byte answer leads to another request, for the next block if it was
				// accepted or for the same block if it was not.
				if (Answer != null && Answer.length == 251) {
					continue;
				}
				myLog("TransferDatafrom_1_3_4_5_Treps trep size = " + TrepData.length);
				return TrepData;
			}
		} catch(IOException iOException) {
			MAccessories.myLogError(group, "TransferDatafrom_1_3_4_5_Treps IOException = " + iOException.getMessage());
			throw new IOException(iOException.getMessage());
		}
	}
	/**
	 * The slot is sent as slot + 1, so slot 0 is requested as 1 and slot 1 as 2.
	 */
	private  byte[] TransferDataRequestfor_6_Trep(byte[] blockSequenceCounter, byte[] blockSequenceCounterHigh, final  byte  slot) {
		byte[] NewFrame = {};
		NewFrame[1] = blockSequenceCounter[0];
		NewFrame[2] = blockSequenceCounterHigh[0];
		NewFrame[4] = (byte) (slot + 1);
		return CreatePeterFrame((byte) 0x44, NewFrame);
	}

		/**
		 * Downloads a driver card's data (trep 6) for one slot, like
		 * TransferDatafrom_1_3_4_5_Treps but with no prefix and a header check against trep 6.
		 * Each request is sent up to 5 times while the header comparison matches. The result is
		 * whatever was accepted, and it is null if no block was accepted.
		 */
		private  byte[] TransferDatafrom_6_Trep(final  byte  slot, byte[] tachographheader, int[] error16) throws IOException {
			try {
				byte[] TrepData = null;
				byte[] Answer = null;
				byte[] blockSequenceCounter = {0x01};
				byte[] blockSequenceCounterHigh = {0x00};
				boolean Uploadddd = false;
				while (true) {
					// One read_drivercard_report broadcast per block, carrying the counter about
					// to be requested.
					ReadDriverCardReport(blockSequenceCounter);
					while (true) {
						int repeat = 5;
						do {
							StopStartWatchdog();
							Uploadddd = false;
							Answer = WriteToBluetooth(TransferDataRequestfor_6_Trep(blockSequenceCounter, blockSequenceCounterHigh, slot), tachographheader, Uploadddd, error16);
							repeat--;
						} while (Arrays.equals(tachographheader, new byte[]{}) && repeat > 0);

						if (Arrays.equals(tachographheader, new byte[]{})) {
							// After 5 unmatched tries the inner loop starts again with a fresh
							// budget, so these retries are unbounded as well.
							continue;
						}
						if (tachographheader != null) {
							//Проверяем типа TREP переданной команды
							if (blockSequenceCounter[0] == tachographheader[1]
									&& blockSequenceCounterHigh[0] == tachographheader[2]
									&& (byte) 6 == tachographheader[3]) {
								TrepData = bytesconcat(TrepData, Answer);
								myLog((int) blockSequenceCounter[0] + ". trep size = " + TrepData.length + " blockSequenceCounter = " + (int) blockSequenceCounter[0]);
								blockSequenceCounter[0]++;
								if (blockSequenceCounter[0] == 0) {
									blockSequenceCounterHigh[0]++;
								}
								if (bluetoothmodule == null) {
									//Соединение было разорвано
									myLog("TransferDatafrom_6_Trep  Bluetooth conection was broken!");
									throw new IOException(String.valueOf(MCommunicationErrorCode.Bluetoothmodule_read_process_was_broken.getCode()));
								}
							} else {
								myLog("TransferDatafrom_6_Trep the answer arrived to an other request");
							}
						}
						// A full 251-byte answer returns to the outer loop, which reports and
						// requests the next block, or the same block again if the echo did not
						// match.
						if (Answer != null && Answer.length == 251) {
							break;
						}
						if (TrepData != null) {
							myLog("TransferDatafrom_6_Trep trep size = " + TrepData.length);
						}
						return TrepData;
					}
				}
			}catch (IOException iOException) {
					MAccessories.myLogError(group, "TransferDatafrom_6_Trep  IOException = " + iOException.getMessage());
					throw new IOException(iOException.getMessage());
			}
	}

		/**
		 * Delegates to CreateRemoteDownloadDataRequestActivities and rethrows its failure with
		 * only the message.
		 */
		private  byte[] CreateRemoteDownloadDataRequestActivitiesToday() throws IOException {
			try {
				Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				return CreateRemoteDownloadDataRequestActivities();
			} catch (IOException _Exception) {
				myLog("CreateRemoteDownloadDataRequestActivitiesToday IOException =  " + _Exception.getMessage());
				throw new IOException(_Exception.getMessage());
			}
		}

		private  byte[] CreateRequestUploadOrder(){
			byte[] RequestUploadOrder = new byte[]{};
			return CreatePeterFrame((byte) 0x44, RequestUploadOrder);
		}

		/**
		 * Builds the activities request from the store's days. A null array throws
		 * CreateRemoteDownloadDataRequestActivities_days_is_null and an empty one returns null.
		 * One day gives a 14-byte block holding that day's UTC midnight. Several days give a
		 * 19-byte block with a range from 366 days before the last day to the day after it. The
		 * trep 3, 4 and 5 selectors and the two trep 6 arrays follow, and command 0x44 wraps the
		 * whole.
		 */
		private  byte[] CreateRemoteDownloadDataRequestActivities() throws IOException {
			try {
				if (MGetTrepsFromTachographStore.days == null) {
					throw new IOException(String.valueOf(MCommunicationErrorCode.CreateRemoteDownloadDataRequestActivities_days_is_null.getCode()));
				}
				byte[] bytearray = new byte[]{};
				byte[] DG = new byte[]{0x01, 0x00};
				byte[] OneDay = new byte[]{};
				byte[] FromTo = new byte[]{};
				byte[] Trep3 = new byte[]{0x03, 0x00};
				byte[] Trep4 = new byte[]{0x04, 0x00};
				byte[] Trep5 = new byte[]{0x05, 0x00};
				byte[] Trep6_1 = new byte[]{};
				byte[] Trep6_2 = new byte[]{};
				if (MGetTrepsFromTachographStore.days == null) {
					return null;
				}
				if (MGetTrepsFromTachographStore.days.length == 0) {
					return null;
				}
				byte[] request;
				if (MGetTrepsFromTachographStore.days.length == 1) {
					request = new byte[14];
					//DG
					System.arraycopy(bytearray, 0, request, 0, 5);
					System.arraycopy(DG, 0, request, 5, 2);
					//From
					byte[] fromutc = GetUnixTimestamOfDay(MGetTrepsFromTachographStore.days[0]);
					System.arraycopy(fromutc, 0, OneDay, 3, 4);
					System.arraycopy(OneDay, 0, request, 7, 7);
				} else {
					myLog("fromTo");
					request = new byte[19];
					//DG
					System.arraycopy(bytearray, 0, request, 0, 5);
					System.arraycopy(DG, 0, request, 5, 2);
					final int four_dayes = -366;
					// The range is built from the last entry of days only, so the order of the
					// array decides it, and earlier entries do not widen it.
					Calendar _From = MAccessories.DatesAddDay((Calendar) MGetTrepsFromTachographStore.days[MGetTrepsFromTachographStore.days.length - 1].clone(), four_dayes);
					myLog("From = "+DatetoyyyyMMddHHmmss(_From));
					byte[] fromutc = GetUnixTimestamOfDay(_From);
					System.arraycopy(fromutc, 0, FromTo, 3, 4);

					java.util.Calendar _To = MAccessories.DatesAddDay((Calendar) MGetTrepsFromTachographStore.days[MGetTrepsFromTachographStore.days.length - 1].clone(), 1);
					myLog(""+DatetoyyyyMMddHHmmss(_To));
					byte[] toutc = GetUnixTimestamOfDay(_To);
					System.arraycopy(toutc, 0, FromTo, 8, 4);
					System.arraycopy(FromTo, 0, request, 7, 12);
				}
				byte[] data = new byte[]{};
				data = bytesconcat(bytesconcat(bytesconcat(bytesconcat(bytesconcat(request, Trep3), Trep4), Trep5), Trep6_1), Trep6_2);
				return CreatePeterFrame((byte) 0x44, data);
			} catch(IOException iOException) {
				throw new IOException(iOException.getMessage());
			}
		}

	/**
	 * Waits until maxtime milliseconds after _WasSet. With maxtime 60000 and _WasSet 20 seconds
	 * ago, the remainder is 40000 ms; zero maxtime or an elapsed deadline returns at once.
	 */
	private void WaitFromXMillisec(Calendar _WasSet, long maxtime){
		if(maxtime == 0)
			return;
		long ended = _WasSet.getTimeInMillis()+maxtime-MAccessories.NowUTCMillisec();
		if(ended <= 0) {
			return;
		}
		// wait needs the monitor of this object. This class never calls notify, so only the
		// timeout or an interrupt ends the wait, and an interrupt is swallowed.
		synchronized (this){
			try {
				wait(ended);
			} catch (InterruptedException _Exception) {

			}
		}
	}


	/**
	 * Also switches the passed calendar's own time zone to UTC, which changes its field values but
	 * not the instant it represents.
	 */
	private String DatetoyyyyMMddHHmmss(Calendar _Date){
		if(_Date==null)return "";
		final String Pattern = "yyyy.MM.dd HH:mm:ss";
		_Date.setTimeZone(TimeZone.getTimeZone("UTC"));
		SimpleDateFormat format = new SimpleDateFormat(Pattern, Locale.getDefault());
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(_Date.getTime());
	}
			/**
			 * Integer division floors the time to the start of its UTC day in seconds, then packs
			 * it big-endian: 90000000 ms is 90000 s, which is day 1, giving 86400 and the bytes 00
			 * 01 51 80.
			 */
			private  byte[] GetUnixTimestamOfDay(Calendar day){
				long num = (day.getTimeInMillis() / 1000L/(long)(24*60*60))*(24*60*60) ;
				return intToByteArray((int) num);
			}
				private  Calendar Today(){
					return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				}


	/**
	 * Works on a clone, so the caller's calendar is left unchanged; Calendar.add rolls past month
	 * and year ends, so adding 1 to the last day of a month gives the first of the next. A null
	 * start gives null.
	 */
	private  Calendar DatesAddDay(Calendar StartCalendar, int IncrementDay){
		if(StartCalendar == null)
			return null;
		Calendar _StartCalendar = (Calendar) StartCalendar.clone();
		_StartCalendar.add(Calendar.DAY_OF_MONTH, IncrementDay);
		return _StartCalendar;
	}

				/**
				 * Decodes six bytes: seconds are byte 0 divided by 4, minutes and hours are bytes
				 * 1 and 2, the month is byte 3 minus 1 because Calendar months start at 0, the day
				 * is byte 4 plus 3 divided by 4, and the year is 1985 plus byte 5. For example,
				 * byte 0 = 120 gives 30 seconds and byte 4 = 8 gives day (8+3)/4 = 2. Fewer than 6
				 * bytes give null.
				 */
				private  Calendar SetCalendar( byte[] CardDateAndTime){
					if(CardDateAndTime.length < 6)
						return null;
					int UTCSecond = (CardDateAndTime[0] & 0xFF) / 4;
					int UTCMinute = CardDateAndTime[1];
					int UTCHourOfDay = CardDateAndTime[2];
					int UTCMonthOfYear = CardDateAndTime[3] - 1;
					int UTCDayOfMonth = ((CardDateAndTime[4] & 0xFF) + 3) / 4;
					int UTCYear = 1985 + CardDateAndTime[5];
					return  SetCalendar(UTCYear, UTCMonthOfYear, UTCDayOfMonth,  UTCHourOfDay, UTCMinute , UTCSecond);
				}
				/**
				 * The calendar starts at the current time and set leaves its millisecond field
				 * untouched, so results can differ by less than a second.
				 */
				private  Calendar SetCalendar(
						int year, int monthOfYear, int dayOfMonth, int gmthrs, int minutes, int seconds
				){
					GregorianCalendar retcalendar = new GregorianCalendar( TimeZone.getTimeZone("UTC") );
					retcalendar.set(year, monthOfYear, dayOfMonth, gmthrs, minutes, seconds);
					return retcalendar;
				}


	/**
	 * Zero-fills the header before each exchange, so a header left over from the previous block
	 * cannot pass the counter checks. A missing module fails with a plain-text message, which
	 * SendIOErrorCode does not forward.
	 */
	private   byte[] WriteToBluetooth(byte[] WriteArray, byte[] tachographheader, byte[] typeofAnswer, Boolean AckAnswerNeeds, int[] error16)throws IOException{
		if(bluetoothmodule == null)
			throw new IOException("bluetoothmodule has been closed");
		myLog("WriteToBluetooth ");
		Arrays.fill( tachographheader, (byte) 0 );
		return bluetoothmodule.Write( WriteArray, tachographheader, typeofAnswer, AckAnswerNeeds, error16 );
	}
		/**
		 * Same as above without the answer type; used for block downloads and the upload order.
		 */
		private   byte[] WriteToBluetooth(byte[] WriteArray, byte[] tachographheader, Boolean AckAnswerNeeds, int[] error16)throws IOException{
			if(bluetoothmodule == null)
				throw new IOException("bluetoothmodule has been closed");
			Arrays.fill( tachographheader, (byte) 0 );
			return bluetoothmodule.Write( WriteArray, tachographheader, AckAnswerNeeds, error16 );
		}
			/**
			 * For frames whose header is not checked. Here a missing module fails with the numeric
			 * Bluetoothmodule_has_been_closed code, which SendIOErrorCode can forward.
			 */
			private   byte[] WriteToBluetooth(byte[] WriteArray)throws IOException{
				if(bluetoothmodule == null)
					throw new IOException(String.valueOf(MCommunicationErrorCode.Bluetoothmodule_has_been_closed.getCode()));
				return bluetoothmodule.Write(WriteArray);
			}

			private  Boolean ManageTachographAnswerAndFault(byte[] Answer, byte[] tachographheader){
				return false;
			}



	/**
	 * Appends whole arrays, ignoring additions that are null or shorter than 6 bytes; a null or
	 * empty buffer returns the addition itself. Unlike ConcatTachographDataBlocks no bytes are
	 * cut, so 10 and 20 bytes give 30.
	 */
	private byte[] Bytesconcat(byte[] Concatbuffer, byte[] TransfertachographData ){
		if(TransfertachographData == null)
			return Concatbuffer;
		if(TransfertachographData.length < 6)
			return Concatbuffer;
		if(Concatbuffer == null)
			return TransfertachographData;
		if(Concatbuffer.length == 0)
			return TransfertachographData;
		byte[] ret = new byte[Concatbuffer.length+TransfertachographData.length];
		System.arraycopy(Concatbuffer, 0, ret, 0, Concatbuffer.length);
		System.arraycopy(TransfertachographData, 0, ret, Concatbuffer.length, TransfertachographData.length);
		return ret;
	}
	/**
	 * Null and empty arrays count as nothing: either input is returned as it is when the other is
	 * null or empty, and two null inputs give null. Otherwise both are copied into a new array, so
	 * 3 and 4 bytes give 7.
	 */
	private byte[] bytesconcat(byte[] array1, byte[] array2 ){
		if(array2 == null)
			return array1;
		if(array2.length == 0)
			return array1;
		if(array1 == null)
			return array2;
		if(array1.length == 0)
			return array2;
		byte[] ret = new byte[array1.length+array2.length];
		System.arraycopy(array1, 0, ret, 0, array1.length);
		System.arraycopy(array2, 0, ret, array1.length, array2.length);
		return ret;
	}

	/**
	 * Writes to a fixed folder under external storage. A null array writes nothing, and failures
	 * are logged rather than thrown, despite the throws clause.
	 */
	public void writeFile(byte[] bytes, String filename) throws IOException
	{
		if(bytes==null)
			return;
		String sd = Environment.getExternalStorageDirectory().toString()+"/RenviRel/";
		FileOutputStream out;
		try {
			out = new FileOutputStream( sd.concat(filename) );
			out.write(bytes);
			out.close();
		} catch (IOException _Exception) {
			MAccessories.myLogError(group, "writeFile was unsucceed exception = "+_Exception.getMessage());
		}
	}

	/**
	 * A null array returns a fixed text instead of throwing, so the result can be logged directly.
	 */
	public static String byteArrayToHex(byte[] ba)  {
		if(ba==null)return "\u00dcres t\u00f6mb!!";
		StringBuilder sb = new StringBuilder(ba.length * 2);
		for(byte b: ba)
			sb.append(String.format("", b & 0xff));
		return sb.toString();
	}

	public static String byteArrayToHex(byte[] ba, int maxlength)  {
		int length = ba.length;
		if(length>maxlength)
			length = maxlength;
		StringBuilder sb = new StringBuilder(length * 3);
		for(int i = 0;i<length;i++)
			sb.append(String.format("", ba[i] & 0xff));
		return sb.toString();
	}


	//Отсылаем код ошибки ввода вывода
	private void SendIOErrorCode( String errorcode){
		// Only numeric messages are broadcast, as the ErrorCode extra of send_io_error_code. A
		// null or non-numeric message, such as the plain-text module-closed message, returns
		// silently.
		int errorCode = 0;
		try{
			errorCode = Integer.valueOf(errorcode);
		}
		catch(Exception _Exception){
			return;
		}
		myLog("SendIOErrorCode");
		Intent intent = new Intent();
		intent.setAction("send_io_error_code");
		intent.putExtra("ErrorCode", errorCode);
		MGetTrepsFromTachographStore.context.sendBroadcast(intent);
	}

	/**
	 * Broadcasts the current step of CloseLastAuthenticationAndOpenANew as the NoStep extra.
	 */
	private void SendAuthenticationReport( int NoStep){
		Intent intent = new Intent();
		intent.setAction( "authentication_report" );
		intent.putExtra( "NoStep", NoStep );
		MGetTrepsFromTachographStore.context.sendBroadcast(intent);
	}

	/**
	 * Reports progress of a card download; the NoStep extra is whatever
	 * MAccessories.byteArrayToInt makes of the one-byte block counter.
	 */
	private void ReadDriverCardReport(byte[] NoStep){
		Intent intent = new Intent();
		intent.setAction( "read_drivercard_report" );
		intent.putExtra("NoStep", MAccessories.byteArrayToInt(NoStep));
		MGetTrepsFromTachographStore.context.sendBroadcast(intent);
	}

	/**
	 * Announces the card just read with its number and names, then sends a separate
	 * SaveDriversName broadcast.
	 */
	private void ReadDriverCardReady(String DriverId, String DriverFirstName, String DriverLastName){
		Intent intent = new Intent();
		intent.setAction( "read_drivercard_readyt" );
		intent.putExtra("DriverId", DriverId);
		intent.putExtra("DriverFirstName", DriverFirstName);
		intent.putExtra("DriverLastName", DriverLastName);
		MGetTrepsFromTachographStore.context.sendBroadcast(intent);


		Intent intent2 = new Intent();
		intent2.setAction( "SaveDriversName" );
		MGetTrepsFromTachographStore.context.sendBroadcast(intent2);
	}

	/**
	 * Restarts the watchdog period: the old timer is interrupted and a new one begins, so each
	 * call gives the next step a full MSettings.WatchdogTimerPeriod. The timer is static and
	 * shared by every instance.
	 */
	public static void StopStartWatchdog(){
		StopWatchdog();
		watchdogtimer = new WatchdogTimer();
		watchdogtimer.start();
		myLog("StartWatchdog");
	}

	/**
	 * Cancels the pending broadcast; does nothing when no timer exists.
	 */
	public static void StopWatchdog(){
		myLog("StopWatchdog");
		if(watchdogtimer!=null){
			watchdogtimer.interrupt();
			watchdogtimer = null;
			System.gc();
		}
	}

	/**
	 * One-shot timer: if it is not interrupted within MSettings.WatchdogTimerPeriod, it broadcasts
	 * ReStartGetTrepsFromTachograph once and ends.
	 */
	static class WatchdogTimer extends Thread {
		volatile Boolean WatchdogIsWorking = true;
		public WatchdogTimer () {
		}
		public void interrupt() {
			WatchdogIsWorking = false;
			super.interrupt();
		}

		public void run() {
			try {
				// The period is read from MSettings when the timer starts; an interrupt during the
				// sleep ends the thread silently.
				Thread.sleep(MSettings.WatchdogTimerPeriod);
			} catch (InterruptedException _Exception) {
				return;
			}
			// Checked after the sleep to cover an interrupt that arrives after the sleep returned
			// but before the broadcast.
			if (!WatchdogIsWorking) return;
			Intent intent = new Intent();
			intent.setAction( "ReStartGetTrepsFromTachograph");
			MGetTrepsFromTachographStore.context.sendBroadcast(intent);
			myLog("WatchdogTimer ReStartGetTrepsFromTachograph");
		}
	}

	/**
	 * Reads a whole asset into a buffer sized by available() with a single read; any exception is
	 * logged and gives null.
	 */
	private byte[] read_EC_PK_bin(){
		try {
			AssetManager assetManager = MGetTrepsFromTachographStore.assetManager;

			InputStream ims;
			String path = "";
			ims = assetManager.open(path);
			// get the size
			int size = ims.available();
			// create a buffer that has the same size as the InputStream
			byte[] buffer = new byte[size];
			// read the file as a stream, into the buffer
			ims.read(buffer);
			return buffer;
		} catch (Exception _Exception) {
			Log.e("ToolCardData", _Exception.getMessage());
			return null;
		}
	}

	private static void myLoge(String log_text){
		if(!debug)
			return;
		myLoge(group, log_text);
	}

	private static void myLoge(String group, String log_text){
		if(!debug)
			return;
		Log.e(group, log_text);
	}
	/**
	 * Dumps an event list when debug is set: its VIN, plate and driver id, then one line per
	 * dynamic event with its time, card state, type, staff and slot.
	 */
	private static void myLoge( String name, MCreateDriverEventList createEventList){
		if(!debug)
			return;
		myLoge(name);
		if(createEventList == null){
			myLoge(name + " = \u00fcres");
			return;
		}
		{
			String str = "";
			str = str.concat(name).concat(" VehicleIdentificationNumber = ").concat(createEventList.VehicleIdentificationNumber).concat(" NumberPlate= ").concat(createEventList.NumberPlate).concat(" DriverId= ").concat(createEventList.DriverId);
			MAccessories.myLog("Result = ", str);
			myLoge("Result = " + str);
		}
		if(createEventList.DynamicEvents != null) {
			for (int i = 0; i < createEventList.DynamicEvents.size(); i++) {
				MDriverEvent event = (MDriverEvent) createEventList.DynamicEvents.get(i);
				String str = "";
				str = str.concat(name).concat(" index = ").concat(Integer.toString(i)).concat(" time =").concat(MAccessories.DatetoyyyyMMddHHmmss(event.time)).concat(" card_statement = ").concat(event.card_statement.name()).concat(" type = ").concat(event.type.name()).concat(" staff = ").concat(event.staff.name()).concat(" slot_number = ").concat(String.valueOf(event.slot_number));
				MAccessories.myLog("Result = ", str);
				myLoge("Result = " + str);
			}
		}
	}

	/**
	 * Writes to Android's error log through myLoge and to MAccessories.myLog, and only when debug
	 * is set.
	 */
	private static void myLog(String log_text){
		if(!debug)
			return;
		myLoge(log_text);
		MAccessories.myLog("MGetTrepsFromTachograph", log_text);
	}
	private static void myLog(String name, String log_text){
		if(!debug)
			return;
		myLoge(name, log_text);
		MAccessories.myLog(name, log_text);

	}

	/**
	 * Big-endian low 16 bits, with higher bits dropped: 300 gives 0x01 0x2C, and 70000 gives 0x11
	 * 0x70.
	 */
	private byte[] intToShortbytearray(int value ){
		byte[] errorbytes = new byte[2];
		errorbytes[0] = (byte) ((value >> 8) & 0xFF);
		errorbytes[1] = (byte) (value & 0xFF);
		return errorbytes;
	}


	/**
	 * Big-endian four bytes, most significant first: 86400 gives 00 01 51 80.
	 */
	public  byte[] intToByteArray(int value) {
		byte []bytes = new byte[4];
		bytes[3] = (byte) ((value>>0) & 0xFF);
		bytes[2] = (byte) ((value>>8) & 0xFF);
		bytes[1] = (byte) ((value>>16) & 0xFF);
		bytes[0] = (byte) ((value>>24) & 0xFF);
		return bytes;
	}

}
