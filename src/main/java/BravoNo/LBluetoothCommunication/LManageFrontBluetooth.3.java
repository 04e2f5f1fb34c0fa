package BravoNo.LBluetoothCommunication;

import CalleTec.LGlobalData;

import BravoNo.LCommunicationFault.LCommunicationErrorCode;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.CountDownTimer;
import android.os.Handler;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.TriState;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolUtc;
import eu.renvirel.stygy.commonlibrary.Ctools.CardStatements;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LManageFrontBluetooth {

    private static final byte[] TachographTime;
    private static final byte[] ReadVersionNumber;
    private static final byte[] ReadNumberplate;
    private static final byte[] ReadVehicleId;
    private static final byte[] SlotsStatements;
    private static final byte[] ReadDriver1ID;
    private static final byte[] ReadDriver2ID;
    private static final byte[] ReadDriverName1;
    private static final byte[] ReadDriverName2;
    public static final byte[] OldEvents;
    private static final byte[] GetIndicatorInfo;
    public static final byte[] SwitchOffBootloadermode;
    private static final byte[] TachographStatus;

    public static Boolean BluetoothIsWorking;
    public static Boolean FinishDirectWrite;
    /**
     * This is the standard Bluetooth Serial Port Profile service UUID, used for the RFCOMM link.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    static Context context;
    static AssetManager assetManager;

    Boolean oldversionfirmwareversion;
    private byte[] encrytsarray = null;
    public static Boolean LockDestroyBluetoothModuleAndRestart;
    public static  boolean BluetoothCanWork;
    static Boolean ConnectBluetoothIsWorking;
    public static LBluetoothmodule bluetoothmodule;

    public  CardStatements laststatement;

    static BluetoothDevice mBlueToothDevice;
    static ReadBluetoothData readBluetoothData;

    Handler ownhandler = null;
    BluetoothSocket mBlueToothSocket;
    BluetoothAdapter mBlueToothAdapter = null;
    BluetoothLeScanner bluetoothLeScanner = null;
    Lock destroylock = new ReentrantLock();
    ReentrantLock tachographprocessesLock =  new ReentrantLock();

    OutputStream mOutput;
    InputStream mInput;

    private Calendar LastReadDay = null;
    TimerThread timerThread;
  public static  CardStatements cardStatements;

    CountDownTimer countDownTimer;
    private final BroadcastReceiver BluetoothStatementWasChanged;

    public void _LManageFrontBluetooth(Context paramContext, AssetManager paramAssetManager) {
        myLoge("LManageFrontBluetooth");
        BluetoothIsWorking = false;
        sendingmessagetohandler(CGlobalHandlerTypes.BluetoothIsNotWorking);
        this.context = paramContext;
        assetManager = paramAssetManager;
        // The flag is set to true before the worker thread starts. Unless something clears it in
        // the meantime, the scanner is never requested and the thread connects through
        // getRemoteDevice instead of an LE scan.
        CGlobalDatas.ble_not_supported = true;
        this.LastReadDay =   LAccessories.CalendarNowUTCAddDays(-1);
        new Thread(new Runnable() {
            public void run() {

                // Setup only runs when no connection is active. Once BluetoothCanWork is true, a
                // repeated call does nothing in the thread.
                if (!BluetoothCanWork) {
                    myLog("Start MelsaTec");
                    mBlueToothDevice = null;
                    Register_Receiver();
                    if (mBlueToothAdapter == null)
                        mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (CGlobalDatas.ble_not_supported)
                        myLog("ble_not_supported  = true");
                    else
                        myLog("ble_not_supported  = false");
                    if (!CGlobalDatas.ble_not_supported)
                        bluetoothLeScanner = mBlueToothAdapter.getBluetoothLeScanner();

                    if (bluetoothLeScanner == null)
                    {
                        CGlobalDatas.ble_not_supported = true;
                    }

                    // A null address becomes an empty string so the later trim() calls cannot
                    // throw.
                    if(LGlobalData.usablecradreadermacaddress == null)
                        LGlobalData.usablecradreadermacaddress = "";


                    if (mBlueToothAdapter != null) {
                        if (mBlueToothAdapter.isEnabled()) {

                            if (LGlobalData.usablecradreadermacaddress.trim().equals(""))
                                sendingmessagetohandler(CGlobalHandlerTypes.frontdevicedoesnothavemacaddress);
                        }
                        else
                            sendingmessagetohandler(CGlobalHandlerTypes.BlueToothAdapterisnotEnabled);

                    }
                    // This branch also runs when the adapter is null or disabled. Any exception
                    // from getRemoteDevice is only printed, and no connect message is posted.
                    if (!LGlobalData.usablecradreadermacaddress.trim().equals(""))
                    {

                        if (!CGlobalDatas.ble_not_supported) {
                            scanLeDevice(true, 60000);
                            myLog("set scanLeDevice");
                        }
                        else {
                            try {

                                mBlueToothDevice = mBlueToothAdapter.getRemoteDevice(LGlobalData.usablecradreadermacaddress);
                                // The connection is made through a message to the own handler, not
                                // on this thread.
                                sendingmessagetoownhandler(CGlobalHandlerTypes.ConnectToFrontDevice, mBlueToothDevice);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    public void Register_Receiver() {
        try {
            IntentFilter intentFilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
            intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
            intentFilter.addAction("android.bluetooth.device.action.FOUND");
            // Registration errors are swallowed, so a failed register leaves state-change events
            // unobserved without any signal.
            this.context.registerReceiver(this.BluetoothStatementWasChanged, intentFilter);
        } catch (Exception exception) {}
    }

    public void Destroy_Receiver() {
        try {
            // unregisterReceiver throws when the receiver is not registered. Swallowing that lets
            // OnDestroy call this unconditionally.
            this.context.unregisterReceiver(this.BluetoothStatementWasChanged);
        } catch (Exception exception) {}
    }

    public void OnDestroy() {
        // A call made while another thread is inside OnDestroy returns at once instead of waiting,
        // so a teardown runs only once at a time.
        if(!destroylock.tryLock())
            return;
        try {

            if(this.countDownTimer != null)
                this.countDownTimer.cancel();

            CGlobalDatas.K_Line_Statement = TriState.Null;
            this.countDownTimer = null;
            CGlobalDatas.actual_VuGeneration = 1;
            sendingmessagetohandler(CGlobalHandlerTypes.Tachographprocess_Destroyed);
            sendingmessagetohandler(CGlobalHandlerTypes.BluetoothIsNotWorking);
            BluetoothIsWorking = false;
            sendingmessagetohandler(CGlobalHandlerTypes.WaitForCardReader);
            myLog( "OnDestroy");
            Destroy_Receiver();
            if (bluetoothmodule != null) {
                myLog( "bluetoothmodule.OnDestroy()");
                bluetoothmodule.OnDestroy();
                bluetoothmodule = null;
            }
            int i;
            try {
                if (readBluetoothData != null) {
                    readBluetoothData.interrupt();
                    // The countdown goes from 10 to 0, so it waits at most about 11 × 100 ms for
                    // the reader thread to finish. The reference is then dropped whether the
                    // thread has ended or not.
                    for (i = 10; readBluetoothData.isAlive() && i >= 0; i--) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    readBluetoothData = null;
                }
            } catch (Exception exception) {
            }
            try {
                if (this.timerThread != null) {
                    this.timerThread.interrupt();
                    for (i = 10; this.timerThread.isAlive() && i >= 0; i--) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    this.timerThread = null;
                }
            } catch (Exception exception) {
            }

            // Clearing queued messages stops a pending ConnectToFrontDevice or similar message
            // from running after teardown.
            if (this.ownhandler != null)
                this.ownhandler.removeCallbacksAndMessages(null);
            this.ownhandler = null;
        }
        finally {
            try {
                // If the lock is still held here, it is swapped for a new unlocked one so later
                // tachograph work is not blocked. An old holder that unlocks afterwards acts on
                // the discarded instance.
                if (this.tachographprocessesLock.isLocked())
                    this.tachographprocessesLock = new ReentrantLock();
            } catch (Exception ex) {
            }
            try {
                this.destroylock.unlock();
            } catch (Exception exception) {
            }
        }
    }
    public void GetDriverName(int driver) {
        try {
            if (bluetoothmodule != null) {
                // Driver 0 requests both names and driver 1 only the second. Any other value sends
                // nothing.
                switch (driver) {
                    case 0:
                        bluetoothmodule.WriteWithoutAnswerCheck_K_Line(ReadDriverName1);
                        bluetoothmodule.WriteWithoutAnswerCheck_K_Line(ReadDriverName2);
                        return;
                    case 1:
                        bluetoothmodule.WriteWithoutAnswerCheck_K_Line(ReadDriverName2);
                        return;
                }
            }
        }catch (Exception exception){
            String mess = exception.getMessage();
            myLogAlways("GetDriverName exception = "+ mess);
        }

    }

    public CardStatements getStatements() {
        return this.cardStatements;
    }


    public void formatF2partició() {
            // bluetoothmodule is used here without a null check, so the caller must ensure it is
            // set. The 15 s sleep blocks the calling thread.
            bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte)-14));
       try {
            Thread.sleep(15000L);
        } catch (InterruptedException interruptedException) {
           interruptedException.printStackTrace();
        }
        bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte)-30));

    }

    private void InitialiseDirectWrite() {
        byte[] arrayOfByte;
        this.FinishDirectWrite = false;
        CGlobalDatas.K_Line_Statement = TriState.yes;
        if (bluetoothmodule != null) {
            bluetoothmodule.ClearBuffers();
            LGlobalData.Numberplate = null;
            // The format sequence sends F1, waits 10 s, sends F2, waits 15 s, then sends E2. That
            // blocks for at least 25 s, and an interrupt only shortens a pause.
            if (CGlobalDatas.FormatParticio) {
                bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte)-15));
                try {
                    Thread.sleep(10000L);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }

                bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte)-14));

                try {
                    Thread.sleep(15000L);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }

                bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte)-30));
            }
            // Older firmware gets the command without reading a reply, followed by a 1 s pause.
            // Newer firmware waits for the reply, which is only logged; an IOException is logged
            // and setup continues.
            if (this.oldversionfirmwareversion) {

                arrayOfByte = this.SwitchOffBootloadermode;
                bluetoothmodule.WriteWithoutAnswer(arrayOfByte);
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
            } else {
                byte[] arrayOfByte1 = null;
                try {
                    arrayOfByte1 = bluetoothmodule.WriteWithAnswer(SwitchOffBootloadermode);
                } catch (IOException iOException) {
                    myLog("SwitchOffBootloadermode ioexception = " + iOException.getLocalizedMessage());
                }
                myLog("1.SwitchOffBootloadermode answer = " + LAccessories.byteArrayToHex(arrayOfByte1));
            }

            this.laststatement = null;
            // A new queue discards any orders still pending. Because the queue is FIFO, the ten
            // requests go out in the order added, version number first and tachograph time last.
            LBluetoothmodule.OrdersToTachograph = new ConcurrentLinkedQueue<>();
            LGlobalData.BluetoothModuleSoftwareVersionNumber = null;
            cardStatements = CardStatements.NULL;
            LBluetoothmodule.OrdersToTachograph.add(ReadVersionNumber);
            LBluetoothmodule.OrdersToTachograph.add(GetIndicatorInfo);
            LBluetoothmodule.OrdersToTachograph.add(SlotsStatements);
            LBluetoothmodule.OrdersToTachograph.add(TachographStatus);
            LBluetoothmodule.OrdersToTachograph.add(ReadVehicleId);
            LBluetoothmodule.OrdersToTachograph.add(ReadNumberplate);
            LBluetoothmodule.OrdersToTachograph.add(ReadDriver1ID);
            LBluetoothmodule.OrdersToTachograph.add(ReadDriver2ID);
            LBluetoothmodule.OrdersToTachograph.add(OldEvents);
            LBluetoothmodule.OrdersToTachograph.add(TachographTime);
            myLog("OrdersToTachograph  LManageFrontBluetooth.bluetoothmodule.OrdersToTachograph size =" + LBluetoothmodule.OrdersToTachograph.size());
            Start_Direct_Write_Intent();
        }
    }

    // Frame layout: start byte, command, parameter, end byte
    public static byte[] CreatePeterFrame(byte value)
    {
        // Byte 1 is always overwritten and byte 2 is always zero, so only the start and end bytes
        // stay fixed. For example, (byte)-14 gives 5B F2 00 5D and (byte)-30 gives 5B E2 00 5D.
        byte[] frame = new byte[] { 91, 68, 0, 93 };
        frame[1] = value;
        frame[2] = 0;
        return frame;
    }

    private void ConnectBluetooth(BluetoothDevice paramBluetoothDevice) throws IOException {

        sendingmessagetohandler(CGlobalHandlerTypes.FindBluetoothDevice, paramBluetoothDevice);
        // When the adapter is off, this returns before the in-progress flag is set, so a later
        // call can try again.
        if(!mBlueToothAdapter.isEnabled())
            return;
        // This blocks re-entry while a connect is running or a connection already exists.
        if (ConnectBluetoothIsWorking || BluetoothCanWork )
            return;
        cardStatements = CardStatements.waitforfrontdevice;
        sendingmessagetohandler(CGlobalHandlerTypes.WaitForCardReader);
        // Every failure path below resets this flag to false before calling
        // DestroyBluetoothModuleAndRestart, so the next attempt is not locked out.
        ConnectBluetoothIsWorking = true;
        try {
            myLog("Start ConnectBluetooth");
            synchronized(LockDestroyBluetoothModuleAndRestart){
                    // The connect waits in 1 s steps for as long as a destroy-and-restart is
                    // flagged.
                    while (LockDestroyBluetoothModuleAndRestart) {
                        Thread.sleep(1000L);
                }
            }
            if (this.timerThread != null) {
                this.timerThread.interrupt();
                this.timerThread = null;
                System.gc();
            }

            if (this.mBlueToothDevice == null) {
                myLog("this.mBlueToothDevice == null");
                if(LGlobalData.usablecradreadermacaddress.trim().equals(""))
                {
                    myLog("tusablecradreadermacaddress.trim().equals(\"\")");
                    ConnectBluetoothIsWorking = false;
                    DestroyBluetoothModuleAndRestart();
                    return;
                }

                if (this.mBlueToothAdapter == null)
                    BluetoothAdapter.getDefaultAdapter();
                paramBluetoothDevice =  this.mBlueToothAdapter.getRemoteDevice(LGlobalData.usablecradreadermacaddress);

            }
            myLog("ConnectBluetooth = " + paramBluetoothDevice.toString());
            // An existing module or socket is never reused. The attempt is abandoned and a restart
            // is triggered instead.
            if (bluetoothmodule != null) {
                myLog("m\u00e1rl\u00e9tez\u0151 connection");
                ConnectBluetoothIsWorking = false;
                DestroyBluetoothModuleAndRestart();
                return;
            }
            if (this.mBlueToothSocket != null) {
                myLog("l\u00e9tez\u0151 Socket");
                ConnectBluetoothIsWorking = false;
                DestroyBluetoothModuleAndRestart();
                return;
            }
            try {
                Thread.sleep(200L);
            } catch (InterruptedException interruptedException) {}
            this.mBlueToothSocket = paramBluetoothDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);
            // connect() blocks until the link is up or throws an IOException. That exception is
            // caught below and leads to a restart.
            this.mBlueToothSocket.connect();
        }catch (Exception ex)
        {
            myLogError("nem siker\u00fclt a kapcsolat fel\u00e9p\u00edt\u00e9se = " + ex.getLocalizedMessage());
            ConnectBluetoothIsWorking = false;
            DestroyBluetoothModuleAndRestart();
            return;
        }
        try {
            // Each missing socket or stream raises an IOException carrying the socket-broken code.
            // The handler below turns it into a restart.
            if (this.mBlueToothSocket == null) {
                myLog("mBlueToothSocket == null");
                ConnectBluetoothIsWorking = false;
                throw new IOException(String.valueOf(LCommunicationErrorCode.mBlueToothSocket_was_broken.getCode()));
            }
            this.mInput = this.mBlueToothSocket.getInputStream();
            if (this.mInput == null) {
                myLog("mInput == null");
                ConnectBluetoothIsWorking = false;
                throw new IOException(String.valueOf(LCommunicationErrorCode.mBlueToothSocket_was_broken.getCode()));
            }
            this.mOutput = this.mBlueToothSocket.getOutputStream();
            if (this.mOutput == null) {
                myLog("mOutput == null");
                ConnectBluetoothIsWorking = false;
                throw new IOException(String.valueOf(LCommunicationErrorCode.mBlueToothSocket_was_broken.getCode()));
            }
        } catch (IOException ex) {
            myLogError("nem siker\u00fclt a kapcsolat fel\u00e9p\u00edt\u00e9se 2. ioexception = " + ex.getLocalizedMessage());
            ConnectBluetoothIsWorking = false;
            DestroyBluetoothModuleAndRestart();
            return;
        } catch (Exception ex) {
            myLogError("nem siker\u00fclt a kapcsolat fel\u00e9p\u00edt\u00e9se 2.1 exception = " + ex.getLocalizedMessage());
            ConnectBluetoothIsWorking = false;
            DestroyBluetoothModuleAndRestart();
            return;
        }

        try {
            myLog("new LBluetoothmodule");
            bluetoothmodule = new LBluetoothmodule(this.context, this.mInput, this.mOutput, this.ownhandler, encrytsarray, this.oldversionfirmwareversion);
            mBlueToothDevice = paramBluetoothDevice;
            myLog("create socket ok");
            // Any previous reader thread is interrupted before a new one starts, so only one reads
            // from the new streams.
            if (readBluetoothData != null) {
                myLog("readBluetoothData.interrupt()");
                readBluetoothData.interrupt();
                readBluetoothData = null;
                System.gc();
            }

            // BluetoothCanWork is set only after the module and streams exist, so the guards above
            // see a usable connection.
            BluetoothCanWork = true;
            ConnectBluetoothIsWorking = false;
            readBluetoothData = new ReadBluetoothData();
            readBluetoothData.start();

        } catch (Exception exception) {
            myLogAlways("nem siker\u00fclt a kapcsolat fel\u00e9p\u00edt\u00e9se 3. exception = " + exception.getMessage());
            ConnectBluetoothIsWorking = false;
            DestroyBluetoothModuleAndRestart();
        }

    }
    private void ConnectBluetooth() {
        myLog("ConnectBluetooth new thinking");

    }
    public Boolean set_Country_Code(String paramString) {
        Boolean bool = false;
        byte b = CToolUtc.Code2_to_byte(paramString);
        myLog("set_Country_Code code = " + CAccessories.byteArrayToHex(b));
        if (bluetoothmodule != null) {
            try{
                // The first frame's answer is only logged, and the second frame is sent whatever
                // it contains.
                byte[] bytes1 = bluetoothmodule.WriteWithAnswer(Set_Country_Code_1);
                myLog("answer 1 = " + CAccessories.byteArrayToHex(bytes1));
                // The template is copied so the two-letter country byte at index 3 never changes
                // the shared Set_Country_Code_2 array.
                byte[] bytes2 = new byte[Set_Country_Code_2.length];
                System.arraycopy(Set_Country_Code_2, 0, bytes2, 0, bytes2.length);
                bytes2[3] = b;
                myLog("set_Country_Code_2 = " + CAccessories.byteArrayToHex(bytes2));
                byte[] answer = bluetoothmodule.WriteWithAnswer(bytes2);
                myLog("answer 2 = " + CAccessories.byteArrayToHex(answer));
            }
        catch (IOException e) {
            myLogAlways("set_Country_Code ioException = " + e.getLocalizedMessage());
        }
        }
        // On every path the result is false. The answers are only logged and never checked.
        return bool;
    }


    private final byte[] Set_Country_Code_1;
    private final byte[] Set_Country_Code_2;



}
