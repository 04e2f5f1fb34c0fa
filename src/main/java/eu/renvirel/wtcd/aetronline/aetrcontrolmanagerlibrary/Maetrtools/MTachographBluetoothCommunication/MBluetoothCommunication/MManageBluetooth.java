package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.CountDownTimer;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MCommunicationFault.MCommunicationErrorCode;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MReadtrepStrategy.MTrepsReadingStrategy;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

/**
 * Most state here is static and shared by every instance, so it outlives any one instance. The
 * timer threads are inner classes and belong to one instance.
 */
public class MManageBluetooth {
	public static final String NameOfAction = "NameOfAction";
	public static final String CardMoved = "CardMoved";
	public static final String CardHasBeenInserted = "CardHasBeenInserted";
	public static final String CardHasBeenWithdrawed = "CardHasBeenWithdrawed";

	static CountDownTimer waitTimer;
	
	/**
	 * Well-known Serial Port Profile service UUID.
	 */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static MCommunicationErrorCode manageCompanyCardErrorCode=MCommunicationErrorCode.RESULT_OK;
	private static Calendar manageCompanyCardErrorCodeWasSet=MAccessories.calendarnowUTC();
	private static int manageCompanyCardNoRepeat = 0;
	public static Boolean BluetoothIsWorking = false;
	private static ChangingFirmwareThread changingFirmwareThread = null;
	private static Boolean changingFirmwareThreadIsWorking = false;
	public static Boolean StartedChangingFirmwareVersion = false;
	private static Boolean StartChangingFirmware = false;
	private static int NoInBootloaderMode = 0;
	private static Boolean CompanyCardIsInserted = false;
	public static byte VehicleManufacturerECUSoftwareNumberVersion = 0;
	public static Boolean TachographIsTooOld=false;
	public static  Boolean FinishDirectWrite=false;
	private static final byte[] ReadVersionNumber = new byte[] { (byte) 0x5B, (byte) 0xBB,(byte) 0x00, (byte) 0x5D };
	private static final byte[] ReadNumberplate = new byte[] {(byte) 0x5B, (byte) 0x7E, (byte) 0x00, (byte) 0x5D};
	private static final byte[] ReadVehicleId = new byte[] {(byte) 0x5B, (byte) 0x90, (byte) 0x00, (byte) 0x5D};
	private static final byte[] SlotsStatements = new byte[] {(byte) 0x5B, (byte) 0x6A, (byte) 0x00, (byte) 0x5D};
	private static final byte[] ReadDriver1ID = new byte[] {(byte) 0x5B, (byte) 0x16, (byte) 0x00, (byte) 0x5D};
	private static final byte[] ReadDriver2ID = new byte[] {(byte) 0x5B, (byte) 0x17, (byte) 0x00, (byte) 0x5D};
	private static final byte[] ReadDriverName1 = new byte[] {(byte) 0x5B, (byte) 0x31, (byte) 0x00, (byte) 0x5D};
	private static final byte[] ReadDriverName2 = new byte[] {(byte) 0x5B, (byte) 0x32, (byte) 0x00, (byte) 0x5D};
	
	public static final byte[] VehicleManufacturerECUSoftwareNumber= new byte[] {(byte) 0x5B, (byte) 0x98, (byte) 0x00, (byte) 0x5D};
	public static final byte[] VehicleManufacturerECUSoftwareVersionNumber= new byte[] {(byte) 0x5B, (byte) 0x99, (byte) 0x00, (byte) 0x5D};
	public static final byte[] OldEvents= new byte[] {(byte) 0x5B, (byte) 0xE0, (byte) 0x00, (byte) 0x5D};
	public static final byte[] ClearOldEvents= new byte[] {(byte) 0x5B, (byte) 0xED, (byte) 0x00, (byte) 0x5D};
  
   	/**
   	 * Holds the same four bytes as SlotsStatements.
   	 */
   	private static final byte[] TachographStatus = new byte[] {(byte) 0x5B, (byte) 0x6A, (byte) 0x00, (byte) 0x5D};
	private static final byte[] GetDurationTime = new byte[] {(byte) 0x5B, (byte) 0x27, (byte) 0x00, (byte) 0x5D};
	
	private static String VehicleId = "";
	
	static int NoMessage = 0;
	
	static Context context = null;
	static AssetManager assetManager=null;
	
	static Boolean ReceiversRegistered = false;
	public static  Boolean LockDestroyBluetoothModuleAndRestart=false;
     
	
	public static Boolean changingFirmwareIsWorking = false;
	static BluetoothDevice mBlueToothDevice = null;
	
	static ReadBluetoothData readBluetoothData = null;
	public static Boolean FrontTrepsWereRead = false;
	public static Boolean GetFrontTrepsFromTachographIsWorking = false;

	private static MDynamicEventStr lastdynamicEventslot1 = null;

	public static MDynamicEventStr lastdriverevent = null;
	private static Boolean K_line_working_statement = false;
	public static boolean BluetoothCanWork = false;
	public static  Boolean ConnectBluetoothIsWorking = false;
	
	private static MBluetoothmodule bluetoothmodule = null;
	
	private MCardStatements companycardinserted;
	
	BluetoothAdapter mBlueToothAdapter = null;
	
	ArrayList<MBluetoothDevicesStr> arrayForBlueToothDevice = null;
	
	BluetoothSocket mBlueToothSocket;
	OutputStream mOutput;
	InputStream mInput;
	private MDynamicEventStr[] dynamicEventslot0;
	private MDriverEvent.CardStatementType lastcard_statement0;
	private MDynamicEventStr[] dynamicEventslot1;
	MGetTrepsFromTachograph getTrepsFromTachograph = null;
	MGetFrontTrepsFromTachograph getFrontTrepsFromTachograph = null;
	MGetFrontVehicleUnit getFrontVehicleUnit = null;
	MTrepsReadingStrategy trepsReadingStrategy = null;
	private Calendar LastReadDay;
	private Boolean Destroyed;
	TimerThread timerThread;
	WatchdogTimer watchdogtimer;
	PushButtonTimerSlot0 pushButtonTimerSlot0;
	PushButtonTimerSlot1 pushButtonTimerSlot1;
	private final long startTime;
	private final long interval;
	public MCardStatements laststatement;
	private final BroadcastReceiver Remotedevicediscovered;
	private final BroadcastReceiver TachographBluetoothSystemHasBeenCollapsed;
	private final BroadcastReceiver StartAuthenticationProcess;
	private final long onesec;
	private final long oneminute;
	private final long onehour;
	private final long oneday;
	Boolean debug;
	String group;
	static String DriverIdSlot0 = "";
	static String DriverIdSlot1 = "";
	static int NoReadBluetoothDataBlock=0;
	public static MCardStatements cardStatements = MCardStatements.NULL;
	private static final byte[] WasReset = new byte[] { 0x00, 0x00, 0x00, 0x00 };




	/**
	 * One-shot watchdog. If it is not interrupted within MSettings.WatchdogTimerPeriod, it tears
	 * down and restarts the Bluetooth module. Interrupting it cancels it, and a finished or
	 * cancelled thread cannot be rearmed, so each period needs a new instance.
	 */
	class WatchdogTimer extends Thread  {
         Boolean WatchdogIsWorking=true;
		@Override
		public void interrupt() {
			WatchdogIsWorking=false;
			super.interrupt();
		}

		@Override
		public void run() {
			try {
				sleep(MSettings.WatchdogTimerPeriod);
			} catch (InterruptedException e) {
				return;
			}
			myLog("WatchdogTimer set BluetoothCommunicationIsWorking = false;");
			// Marked down before DestroyBluetoothModuleAndRestart runs, so readers see the link as
			// broken while it is rebuilt.
			MSettings.BluetoothCommunicationIsWorking=false;
			DestroyBluetoothModuleAndRestart(); 
			// remember whether any data block had arrived before the watchdog fired
			if (NoReadBluetoothDataBlock==0) MStaticVariables.IsThreDataInBluetooth=false; else MStaticVariables.IsThreDataInBluetooth=true; 
			// Reset so that the next watchdog period counts only its own data blocks.
			NoReadBluetoothDataBlock=0;
		}

	}



	
	class PushButtonTimerSlot0 extends Thread {

		Boolean PushButtonTimerIsWorking=true;
		@Override
		public void interrupt() {
			PushButtonTimerIsWorking = false;
			super.interrupt();
		}

		@Override
		public void run() {
			try {
				sleep(5000);
			} catch (InterruptedException e) {
				return;
			}

		}

	}

	/**
	 * Slot 1 button delay. The event is stored only if 5 s pass without an interrupt. An interrupt
	 * within that time drops it.
	 */
	class PushButtonTimerSlot1 extends Thread {
		Boolean PushButtonTimerIsWorking=true;
		@Override
		public void interrupt() {
			PushButtonTimerIsWorking = false;
			super.interrupt();
		}

		@Override
		public void run() {
			try {
				sleep(5000);
			} catch (InterruptedException e) {
				return;
			}
			// lastdynamicEventslot1 is read only when the 5 s elapse, not when the timer starts,
			// so a newer event assigned meanwhile is the one stored. It must be non-null by then,
			// or this line throws NullPointerException and nothing is stored.
			myLog("Store button event lastdynamicEventslot1 = "+lastdynamicEventslot1.driver_activity.name());
			DriverEventAdd(lastdynamicEventslot1);
			// Marks the timer as finished after a normal expiry, the same as an interrupt does.
			PushButtonTimerIsWorking = false;
		}

	}

}
