/*
 * Keeps a Bluetooth serial link to one card reader, whose address is held in LGlobalData, and runs
 * card reads over that link. Construction does this only when the configured device type is
 * bluetooth: it registers a broadcast receiver and starts a thread that tries to connect every
 * five seconds. ConnectBluetooth opens an RFCOMM socket and wraps its streams in an
 * LCardReaderBluetoothConnect; if a card is already present it posts CardHasBeenInserted to the
 * own handler. That handler starts readDataFromCard on insertion and tears the link down on
 * withdrawal. Each stage is stored in statement and reported either as an intent or, when a
 * handler was given, as a message whose what is the enum ordinal.
 */
package MelsaTec;

import CalleTec.LGlobalData;

import QuaveVex.CardreaderStatement;
import QuaveVex.LCardReadManager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LApplicationStatement;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LIntents;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import java.util.UUID;

public class MelsaTec_2{
	/**
	 * Read once when the class loads; every log helper at the bottom does nothing unless it is
	 * true.
	 */
	static Boolean  debug=CGlobalDatas.Debug_version;
	// Well known SPP UUID
		private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	BluetoothAdapter mBlueToothAdapter=null;
	BluetoothDevice mBlueToothDevice=null;
	ArrayList<LBluetoothDevicesStr> arrayForBlueToothDevice=null;
	ScanBluetooth scanBluetooth=null;
	/**
	 * Static, so every instance sees the context of the instance that most recently ran _MelsaTec.
	 */
	public static Context context=null;
	Handler handler=null;
	BluetoothSocket mBlueToothSocket;
	InputStream mInput;
	OutputStream mOutput;
	static String group="ManageBluetooth";
	/**
	 * Starts true; destroy sets it to false.
	 */
	public boolean BluetoothCanWork=true;
	private LCardReaderBluetoothConnect cardReaderBluetoothConnect=null;
	/**
	 * Current reader stage: ChangeToWaitForCardreader, ConnectBluetooth and readDataFromCard each
	 * overwrite it as they move the reader through its stages.
	 */
	private CardreaderStatement statement=CardreaderStatement.Waitfrocardreader;
	/**
	 * Created only by the two-argument constructor; when it is null, sendmessagetownhandler drops
	 * its messages.
	 */
	Handler ownhandler=null;
	public MelsaTec_2(Context context, Handler handler)
	{
		
		myLog("ManageBluetooth 1");
		// The handler and own handler are set before _MelsaTec because the scan thread it starts
		// may call ConnectBluetooth at once, and that method passes both handlers on.
		this.handler=handler;
		createownHandler();
		_MelsaTec( context);
	}

	/**
	 * Leaves handler and ownhandler null, so stages go out as intents and the already-present-card
	 * check posts nothing.
	 */
	public MelsaTec_2(Context context)
	{
		
		_MelsaTec( context);
	}
	
	public void _MelsaTec(Context context){
		myLog("Start ManageBluetooth + CDevice_types");
		// On any other device type nothing is set up: there is no receiver, no adapter and no scan
		// thread.
		if(LGlobalData.device.equals(CDevice_types.bluetooth))
		{
		mBlueToothDevice=null;
		// The context must be stored before RegisterReceiver, which registers through this field.
		this.context=context;
		RegisterReceiver();
		
		// Null on hardware without Bluetooth; the scan thread then only sleeps and loops.
		mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
		myLog("context.registerReceiver(Remotedevicediscovered, filter);");
		startScanBluetooth();
		}
	}
	
	/**
	 * ACTION_FOUND is registered too, but the receiver only acts on the connect and disconnect
	 * actions.
	 */
	public void RegisterReceiver(){
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		context.registerReceiver(Remotedevicediscovered, filter);
	}
	
	public CardreaderStatement getStatement() {
		return statement;
	}



	/**
	 * Replaces any running scan thread. It waits at most 20 × 100 ms = 2 s for the old thread to
	 * end, then drops it even if it is still alive.
	 */
	private void startScanBluetooth(){
		
		myLog("startScanBluetooth");
		if(scanBluetooth!=null){
			scanBluetooth.interrupt();
			int counter=20;
			while(scanBluetooth.isAlive() && counter>0){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				counter--;
			}
			scanBluetooth=null;
			System.gc();
		}
		scanBluetooth=new ScanBluetooth() ;
		scanBluetooth.start();
	}
	
	/**
	 * Returns null when there is no adapter, and an empty list when nothing is bonded. While
	 * building the list it connects synchronously to the bonded device that matches the configured
	 * address.
	 */
	private ArrayList<LBluetoothDevicesStr> CollectPairedBluetotthDecices(){
		ArrayList<LBluetoothDevicesStr> arrayList=new ArrayList<LBluetoothDevicesStr>();
		if(mBlueToothAdapter==null)return null; // Device does not support Bluetooth
		Set<BluetoothDevice> pairedDevices = mBlueToothAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
		    // There are paired devices. Get the name and address of each paired device.
		    for (BluetoothDevice device : pairedDevices) {
		    	LBluetoothDevicesStr bluetoothDeviceStr=new LBluetoothDevicesStr();
		        bluetoothDeviceStr.name = device.getName();
		        bluetoothDeviceStr.device=device;
		        // This is a plain String.equals, so the configured address must match getAddress
		        // exactly, including letter case.
		        if(device.getAddress().equals(LGlobalData.usablecradreadermacaddress)){
		        	bluetoothDeviceStr.UsebleCardReader=true;
		        	ConnectBluetooth( device);
		        }
		        arrayList.add(bluetoothDeviceStr);
		    }
		}
		return arrayList;
	}
	
	
/**
 * Tears down the current link so a new connection can be made. Each stream and the socket are
 * closed in their own try, so one failure does not stop the others from closing.
 */
private void ChangeToWaitForCardreader(){
		
		myLog("ChangeToWaitForCardreader");
		if(cardReaderBluetoothConnect!=null){
			cardReaderBluetoothConnect.Destroy();
			cardReaderBluetoothConnect=null;
		}
		LAccessories.myLog("MelsaTec", "cardReaderBluetoothConnect.Destroy();");
		try {
			try {
				if(mInput!=null)mInput.close();
			} catch (Exception e) {
				LAccessories.myLogError("MelsaTec", "ChangeToWaitForCardreader()mInput Exception="+e.getMessage());
			}
			try {
				if(mOutput!=null) mOutput.close();
			} catch (Exception e) {
				LAccessories.myLogError("MelsaTec", "ChangeToWaitForCardreader()mOutput Exception="+e.getMessage());
			}
			try {
				if(mBlueToothSocket!=null)mBlueToothSocket.close();
			} catch (Exception e) {
				LAccessories.myLogError("MelsaTec", "ChangeToWaitForCardreader()mBlueToothSocket Exception="+e.getMessage());
			}
				
			mBlueToothSocket=null;
			// With both this field and cardReaderBluetoothConnect null again, the early-return
			// checks in ConnectBluetooth let the next connect go ahead.
			mBlueToothDevice=null;
			LAccessories.myLog("MelsaTec", "cardReaderBluetoothConnect.Destroy() is ready");
		} catch (Exception e) {
			LAccessories.myLogError("MelsaTec","ChangeToWaitForCardreader() Exception="+ e.getMessage());
		}
		System.gc();
		// Callers without a handler get a broadcast intent, and callers with one get a message;
		// the same split is repeated for every stage.
		if(handler==null)
			LIntents.SendIntent(context, "CardReaderEvent",
					"CardReaderAction",
					LApplicationStatement.CardReaderStatement.WaitForCardReader.name());
		else
			sendmessagetohandler(CGlobalHandlerTypes.WaitForCardReader);
		statement=CardreaderStatement.Waitfrocardreader;
	
	}
	
	/**
	 * Stops the scan thread the same way startScanBluetooth does, with a 2 s bound. Unregistering
	 * throws if the receiver was never registered, for example on a non-bluetooth device type, and
	 * that exception is ignored here.
	 */
	public void destroy() {
		myLog("destroy MelsaTec");
		if(scanBluetooth!=null){
			scanBluetooth.interrupt();
			int counter=20;
			while(scanBluetooth.isAlive() && counter>0){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				counter--;
			}
			scanBluetooth=null;
		}
		
		try {
			context.unregisterReceiver(Remotedevicediscovered);
		} catch (Exception e) {
		}
		LAccessories.myLogError("MelsaTec", "destroy()");
		BluetoothCanWork=false;
		try {
			if(mBlueToothSocket!=null)mBlueToothSocket.close();
			myLog("mBlueToothSocket.close()");
		} catch (IOException e) {
			LAccessories.myLogError("MelsaTec", "mBlueToothSocket.close() Exception="+e.getMessage());
		}
		mBlueToothSocket=null;
		if(mInput!=null) {
			try {
				mInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mInput=null;
		}
		if(mOutput!=null){
			try {
				mOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mOutput=null;
		}
		try {
			if(cardReaderBluetoothConnect!=null) {
				myLog("cardReaderBluetoothConnect.Destroy(");
				cardReaderBluetoothConnect.Destroy();
			}
		} catch (Exception e) {
			LAccessories.myLogError("MelsaTec", "cardReaderBluetoothConnect a Exception="+e.getMessage());
		}
		
	}
	
	/**
	 * Runs on the main thread, so blocking work (connecting, or tearing down and rescanning) is
	 * moved to a new thread for each event.
	 */
	private final BroadcastReceiver Remotedevicediscovered = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				myLoge("BroadcastReceiver intent.getAction()="+intent.getAction());
				LAccessories.myLog("MelsaTec","Remotedevicediscovered intent.getAction()="+intent.getAction());
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if(device!=null)
					{
						myLog("device="+device.getName());
						myLog("device.tostring=>"+device.toString()+"<");
						myLog("usablecradreadermacaddress=>"+LGlobalData.usablecradreadermacaddress+"<");
					}
					else{
						myLoge("device==null");
					}
					// Only events for the configured reader address are acted on.
					if(device!=null && device.getAddress().equals(LGlobalData.usablecradreadermacaddress)){
						myLog("found");
						// Get the RSSI
						short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI,Short.MIN_VALUE);
						final BluetoothDevice connectdevice=device;
						if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)){
							myLog("ACTION_ACL_CONNECTED found");
							new Thread(){
								@Override
								public void run(){
									ConnectBluetooth( connectdevice);
								}
							}.start();
						}
						else if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){
							myLog("ACTION_ACL_DISCONNECTED");
							new Thread(){
								@Override
								public void run(){
									ChangeToWaitForCardreader();
									startScanBluetooth();
								}
							}.start();
						}
						else{
							// ACTION_FOUND and ACTION_ACL_DISCONNECT_REQUESTED for the reader end
							// up here and are only logged.
							LAccessories.myLog("MelsaTec", "not equal"+BluetoothDevice.ACTION_ACL_CONNECTED);
						}

					}
			} catch (Exception e) {
				LAccessories.myLogError("MelsaTec", "Remotedevicediscovered permisionReceiver Exception="+e.getLocalizedMessage());
			}
		}
	};

	/**
	 * Synchronized so that the scan thread, receiver threads and the paired-device walk cannot
	 * open two sockets at once. It returns true when connected or when a device or connection
	 * already exists. On failure it clears the device, closes a half-open socket, asks the handler
	 * to restart and returns false, so the scan thread tries again.
	 */
	private synchronized Boolean ConnectBluetooth(BluetoothDevice device){
		try {
			myLoge("ConnectBluetooth");
			LAccessories.myLogError("ManageBluetooth", "ConnectBluetooth");
			if(mBlueToothDevice!=null)return true;
			if(cardReaderBluetoothConnect!=null) return true;
				mBlueToothDevice=device;
				
				mBlueToothSocket=
						mBlueToothDevice.
						createInsecureRfcommSocketToServiceRecord(
								MY_UUID
								);
				// Blocks until the link is up, or throws and drops into the catch below.
				mBlueToothSocket.connect();
				mInput=mBlueToothSocket.getInputStream();
				mOutput=mBlueToothSocket.getOutputStream();
				// The reader connection gets both handlers, so it can report to the caller and
				// also feed this class's MyCallback.
				cardReaderBluetoothConnect=new LCardReaderBluetoothConnect(context, mInput, mOutput,  handler, ownhandler);
				if(handler==null)
					LIntents.SendIntent(context, "CardReaderEvent",
							"CardReaderAction",
							LApplicationStatement.CardReaderStatement.WaitForCardInsertation.name());
				else
					sendmessagetohandler(CGlobalHandlerTypes.WaitForCardInsertation);
				statement=CardreaderStatement.WaitForCardInsertation;
				// Checks for a card that was already inserted before the link existed, after a 500
				// ms pause.
				LCardReadManager cardReadManager=new LCardReadManager(cardReaderBluetoothConnect, handler);
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					LAccessories.myLogError("ManageBluetooth", "Thread.sleep(500); Exception="+e.getMessage());
				}
				// A zero result together with the present flag counts as a card in the slot, so
				// reading starts without waiting for an insertion event.
				if(cardReadManager.IsCardPresent(false)==0 && cardReadManager.present) 
					sendmessagetownhandler(CGlobalHandlerTypes.CardHasBeenInserted);
				System.gc();
			
		} catch (Exception e) {
			mBlueToothDevice=null;
			if(cardReaderBluetoothConnect==null && mBlueToothSocket!=null){
				try {
					mBlueToothSocket.close();
				} catch (IOException e1) {
				}
				mBlueToothSocket=null;
			}
			LAccessories.myLogError("ManageBluetooth", "ConnectBluetooth e="+e.getMessage());
			// This does nothing when handler is null; the boolean return still tells the scan
			// thread to keep trying.
			sendmessagetohandler(CGlobalHandlerTypes.ManageBluetoothShoulRestart);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Polls every 5 s. It stops when interrupted, when the configured address is blank, or once
	 * ConnectBluetooth returns true. Exceptions, such as getRemoteDevice rejecting a badly formed
	 * address, are swallowed and retried.
	 */
	class ScanBluetooth extends Thread{
		

		/**
		 * Needed because ConnectBluetooth catches the InterruptedException from its own sleep,
		 * which clears the thread's interrupt status; this flag still ends the loop.
		 */
		boolean IsInterrupted=false;
		
		@Override
		public void interrupt() {
			IsInterrupted=true;
		    super.interrupt();
		}
		
		@Override
		public void run(){
			super.run();
			while(!IsInterrupted)
			{
				try{
					if(mBlueToothAdapter!=null){
						if(LGlobalData.usablecradreadermacaddress.trim().equals("")){
							return;
						}
						else{
							BluetoothDevice device=mBlueToothAdapter.getRemoteDevice(LGlobalData.usablecradreadermacaddress);
								
							if(device!=null && ConnectBluetooth(device))
								return;
						}
					}
					
				}catch(Exception e){
					
				}
				
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					// An interrupt during the 5 s wait ends the thread at once.
					break;
				}
			}
		}
	}

	/**
	 * Volatile single-read guard: readDataFromCard sets it under the lock and clears it at the
	 * end, so overlapping insertion messages do not start a second read.
	 */
	volatile boolean isreadDataFromCardworkoing=false;
	/**
	 * Moves the read off the handler's Looper thread. The check in run is only an early exit; the
	 * real guard is the locked test-and-set in readDataFromCard.
	 */
	private void ReadDataFromCard() {

		Thread thread = new Thread() {

			boolean IsInterrupted = false;

			@Override
			public void interrupt() {
				IsInterrupted = true;
				super.interrupt();
			}
			
			@Override
			public boolean isInterrupted() {
				return IsInterrupted;
			}

			@Override
			public void run() {
				if(!isreadDataFromCardworkoing)
					readDataFromCard();
			}

		};
		
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

/**
 * Reports CardReading, powers the card and reads it, fills the driver fields from a parsed event
 * list, writes back with UpdateBinary, then sends the file record. WaitForWithdrawal is reported
 * on every path, whether or not the read succeeded.
 */
private void readDataFromCard(){
	
		String myFirtsMame;
		// Uses the same monitor as the synchronized ConnectBluetooth, so a read cannot start while
		// a connect holds the lock.
		synchronized(this){
			if(isreadDataFromCardworkoing) return;
			isreadDataFromCardworkoing=true;
		}
		LAccessories.myLog("MelsaTec","ReadDataFromCard()");
		if(handler==null)
			LIntents.SendIntent(context, "CardReaderEvent",
					"CardReaderAction",
					LApplicationStatement.CardReaderStatement.CardReading.name());
		else 
			sendmessagetohandler(CGlobalHandlerTypes.CardReading);
		statement=CardreaderStatement.CardReading;
		setcardReaderStatement(LApplicationStatement.CardReaderStatement.CardReading);
		Integer l_result=0;
		LCardReadManager cardReadManager=new LCardReadManager(cardReaderBluetoothConnect, handler);
		if((l_result=cardReadManager.TurnOnDevice())==0 ){
			l_result=0;
			l_result=cardReadManager.ReadCard(context);
			if(l_result==0){
				/**Create event list*/
				try {
					// The parsed list is kept in a shared global. A name is copied only when it is
					// not blank, so otherwise the values read from the card stay. A parse
					// exception is only logged and the file is still built.
					CGlobalDatas.createdrivereventlist=new CreateDriverEventList_smart(cardReadManager.Get_ddd(), true, false);
					if(CGlobalDatas.createdrivereventlist!=null){
						if(CGlobalDatas.createdrivereventlist.DriverFirstName!=null && !CGlobalDatas.createdrivereventlist.DriverFirstName.trim().equals("")) cardReadManager.FirstName=CGlobalDatas.createdrivereventlist.DriverFirstName;
						if(CGlobalDatas.createdrivereventlist.DriverSureName!=null && !CGlobalDatas.createdrivereventlist.DriverSureName.trim().equals(""))   cardReadManager.SureName=CGlobalDatas.createdrivereventlist.DriverSureName;
						// Cloned, so later changes to the global list's Calendar do not reach the
						// manager.
						if(CGlobalDatas.createdrivereventlist.DriverCardValidityStop!=null)                                            cardReadManager.DriverCardValidityStop=(Calendar) CGlobalDatas.createdrivereventlist.DriverCardValidityStop.clone();
						if(CGlobalDatas.createdrivereventlist.DriverBirthday!=null)                                                    cardReadManager.DriverBirthday=(Calendar) CGlobalDatas.createdrivereventlist.DriverBirthday.clone();
						if(CGlobalDatas.createdrivereventlist.DriverCardValidityStop!=null) sendmessagetohandler(CGlobalHandlerTypes.DriverCardValidityStop, cardReadManager);
						cardReadManager.VuGeneration=CGlobalDatas.createdrivereventlist.VuGeneration;
					}
				} catch (Exception e) {
					myLog("CCreateDriverEventList exception = "+e.getLocalizedMessage());
				}
				
					
				// A negative result is only logged; the file record is still built and sent.
				if(cardReadManager.UpdateBinary()<0){
					myLog("cardReadManager.UpdateBinary() fault");
				}
				else myLog("cardReadManager.UpdateBinary() is successful");
				myFirtsMame="";
			  
			    // Dots and colons are removed and spaces become underscores, so the timestamp is
			    // safe to use in a file name.
			    String formattedDate = LAccessories.DatetoyyyyMMddHHmm(LAccessories.CalendarNowUTC()).replace(".", "").replace(":", "").replace(" ", "_");
			    // Only the first initial is used, and it stays empty when no first name is known.
			    // The name becomes C_<stamp>_<initial>_<surname>_<cardId>.
			    if(cardReadManager.FirstName.length()>0) myFirtsMame=cardReadManager.FirstName.substring(0, 1);
			    String FileName="C_".concat(formattedDate).concat("_").concat(myFirtsMame).concat("_").concat(cardReadManager.SureName).concat("_").concat(cardReadManager.CardId);
			    DDDDatabaseFileStr ddddatabasefilestr=null;
			    try {
			    	// If building the record or gzipping fails, the record stays null and the
			    	// success message below carries a null obj.
			    	ddddatabasefilestr=new DDDDatabaseFileStr(cardReadManager.CardId, cardReadManager.VuGeneration,cardReadManager.FirstName,cardReadManager.SureName,FileName,cardReadManager.Get_ddd(),CCompressData.gzip(cardReadManager.Get_ddd()));
				} catch (Exception e) {
				}
				sendmessagetohandler(CGlobalHandlerTypes.CardReadingWasSuccessfull, ddddatabasefilestr);
			}
			else LAccessories.myLogError("MelsaTec", "cardReadManager.ReadCard(context)) != LCard.RESULT_OK result="+l_result);
		}
		else LAccessories.myLogError("MelsaTec", "(cardReadManager.TurnOnDevice() != LCard.RESULT_OK");
		if(handler==null)
			LIntents.SendIntent(context, "CardReaderEvent",
					"CardReaderAction",
					LApplicationStatement.CardReaderStatement.WaitForWithdrawal.name());
		else 
			sendmessagetohandler(CGlobalHandlerTypes.WaitForWithdrawal);
		statement=CardreaderStatement.WaitForWithdrawal;
		setcardReaderStatement(LApplicationStatement.CardReaderStatement.WaitForWithdrawal);
		LAccessories.myLog("MelsaTec","ReadDataFromCard() ready");
		isreadDataFromCardworkoing=false;	
		System.gc();
		
		
		
	}

/**
 * Writes the process-wide stage and stamps the UTC time it began.
 */
private void setcardReaderStatement(LApplicationStatement.CardReaderStatement value){
	LApplicationStatement.cardReaderStatement=value;
	LApplicationStatement.startcardReaderStatement=LAccessories.CalendarNowUTC();
}
/**
 * The receiver must map what back through the enum's ordinal order, as MyCallback does.
 */
private void sendmessagetohandler(CGlobalHandlerTypes actualmessage){
	if(handler==null) return;
	myLog("sendmessagetohandler = "+actualmessage.name());
	Message msg=handler.obtainMessage();
	msg.what=actualmessage.ordinal();
	handler.sendMessage(msg);
	
}

public void sendmessagetohandler(CGlobalHandlerTypes actualmessage,LCardReadManager cardReadManager){
	if(handler==null) return;
	myLog("sendingmessagetoServicehandler actualmessage = "+actualmessage.name());
	// Carries the read manager as obj, so the receiver can take the driver fields and the validity
	// date from it.
	Message msg = Message.obtain(null, actualmessage.ordinal());
	msg.what=actualmessage.ordinal();
	msg.obj=cardReadManager;
	handler.sendMessage(msg);
	
}
public void sendmessagetohandler(CGlobalHandlerTypes actualmessage,DDDDatabaseFileStr ddddatabasefilestr){
	if(handler==null) return;
	myLog("sendingmessagetoServicehandler actualmessage = "+actualmessage.name());
	// Carries the built file record as obj, and that value may be null.
	Message msg = Message.obtain(null, actualmessage.ordinal());
	msg.what=actualmessage.ordinal();
	msg.obj=ddddatabasefilestr;
	handler.sendMessage(msg);
	
}


/**
 * Posts to this class's own callback, not the caller's handler.
 */
private void sendmessagetownhandler(CGlobalHandlerTypes actualmessage){
	if(ownhandler==null) return;
	myLog("sendmessagetohandler = "+actualmessage.name());
	Message msg=ownhandler.obtainMessage();
	msg.what=actualmessage.ordinal();
	ownhandler.sendMessage(msg);
	
}


/**
 * Runs on the Looper of the thread that built the own handler. An insertion starts a read; a
 * withdrawal tears down the link and asks the caller to restart the module. Every message is
 * reported as handled.
 */
class MyCallback implements Handler.Callback {

	@Override
	public boolean handleMessage(Message msg) {
		// Indexes by ordinal, matching what the send helpers put in what.
		CGlobalHandlerTypes actualmessage=CGlobalHandlerTypes.values[msg.what];
		myLog("handlerTypes = "+actualmessage.name());
		switch (actualmessage) {
			case CardHasBeenInserted:    ReadDataFromCard();
					  break;
			case CardHasBeenWithdrawed:					
					ChangeToWaitForCardreader();
					sendmessagetohandler(CGlobalHandlerTypes.Bluetoothmodule_Should_Restart);
					break;
			default:			break;
		}
		return true;
	}
	
}

/**
 * Does nothing if the handler already exists. Handler(Callback) binds to the calling thread's
 * Looper and throws if that thread has none.
 */
private void createownHandler(){
	if(ownhandler!=null) return;
	MyCallback mCallback = new MyCallback();
	ownhandler = new Handler(mCallback);
}

private static void myLoge(String group, String text){if(debug)Log.e(group, text);}
private static void myLoge(String text){if(debug)myLoge(group,text);}
/**
 * In debug mode it writes each line twice, once through LAccessories and once as an Android error
 * log.
 */
private static void myLog(String group, String text){if(debug){LAccessories.myLog(group, text);myLoge(group, text);}}
private static void myLog(String text){if(debug)myLog(group,text);}
}
