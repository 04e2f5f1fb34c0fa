package eu.renvirel.stygy.aetrcontrolcardreader;

import CydaLix.ACS_ManageBluetoothCardReader;

import GarraVik.LCreateJson;

import LDatabase.LManageDDDDataBases;

import CalleTec.LGlobalData;

import MelsaTec.MelsaTec_2;

import QuaveVex.LManageUSBCradReader;

import BravoNo.LBluetoothCommunication.DonwloadTachographIndirectly;
import BravoNo.LBluetoothCommunication.LBluetoothmodule;
import BravoNo.LBluetoothCommunication.LManageFrontBluetooth;

import WelteNor.Tachograph_Bluetooth;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LSuggestionStr;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.DownloaderConfigurationStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CGlobals.GoogleCalendarStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.Trep02;
import eu.renvirel.stygy.commonlibrary.CGlobals.TriState;
import eu.renvirel.stygy.commonlibrary.CGlobals.VoiceStr;
import eu.renvirel.stygy.commonlibrary.CInternet.CCheckInternet;
import eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors;
import eu.renvirel.stygy.commonlibrary.CInternet.CQueueJsonHandler;
import eu.renvirel.stygy.commonlibrary.CInternet.CQueueJsonItem;
import eu.renvirel.stygy.commonlibrary.CInternet.CToolJson;
import eu.renvirel.stygy.commonlibrary.CInternet.CUploadTypes;
import eu.renvirel.stygy.commonlibrary.CInternet.Concurrent_Http;
import eu.renvirel.stygy.commonlibrary.CInternet.DecodeJsons;
import eu.renvirel.stygy.commonlibrary.CInternet.SaveJsonStr;
import eu.renvirel.stygy.commonlibrary.Ctools.CardStatements;
import eu.renvirel.stygy.commonlibrary.Database.CaseOfEvent;
import eu.renvirel.stygy.commonlibrary.Database.RowDataStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DriverStr;
import eu.renvirel.stygy.commonlibrary.googlecalendar.GoogleCalendarProcesses;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mcommunication.Minternet.MToolJson;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Because the device managers, the queue handler and the locks are static, they outlive any one
 * service instance. They are reset only by stopdevices, by onDestroy, or when onDestroy kills the
 * process.
 */
public class MyService extends Service {
    /**
     * Log tag for myLog and myLoge. Device start and stop messages use Devices_group instead, so
     * the two streams can be filtered apart.
     */
    static String group = "MyService";
    static String Devices_group = "Devices";
    /**
     * Gates every myLog, myLoge and myLog_devices call. myLogAlways ignores it.
     */
    static Boolean debug = true;
    /**
     * Set to true only at the end of onDestroy, just before the process is killed. It is public so
     * other code can read it.
     */
    public static Boolean StopService = false;
    /**
     * Final and null. Its only use here is the log line in onStartCommand.
     */
    private static final ArrayList<LSuggestionStr> nextsuggestion = null;
    /**
     * Set from outside this class. Every sendmessagetoenduserhandler overload returns silently
     * while it is null, so end-user updates sent before it is assigned are lost.
     */
    public static Handler handlertoenduser = null;
    private Context mcontext;
    private ACS_ManageBluetoothCardReader acs_manageBluetoothCardReader = null;
    private Tachograph_Bluetooth tachograph_bluetooth = null;
    /**
     * At most one family of manager is kept alive at a time. stopdevices destroys and nulls the
     * others, and startdevice rebuilds the one chosen by LGlobalData.device.
     */
    private static LManageUSBCradReader manageUSBCradReader;
    private static MelsaTec_2 manageBluetooth;
    private static LManageFrontBluetooth manageFrontBluetooth;
    /**
     * Created lazily in onStartCommand with handlerMyService, so its results come back through
     * this service's handler. Worker threads append CQueueJsonItem requests to its QueueJson, and
     * the destination address depends on the debugserver flags.
     */
    private static CQueueJsonHandler cQueueJsonHandler;
    protected Timer myTimer = null;
    protected Timer poolTimer = null;
    /**
     * Taken from the "messenger" extra of each start intent. While it is null, every
     * sendingmessagetoMainnactivity overload drops its message.
     */
    private Messenger messengertomainactivity = null;
    CCheckInternet checkInternet = null;

    /**
     * Busy flag for the calendar sync thread. The handler sets it before starting that thread, and
     * the thread's finally block clears it, so a second sync request made while one is running is
     * ignored.
     */
    private static Boolean Check_AllDeadlinesIswrittenIntoGoogleCalendar_Thread_is_Runing = false;
    /**
     * Starts as true and is recomputed when the module version message arrives. It is read only
     * when startdevice constructs the front manager, so a change takes effect at the next device
     * start.
     */
    Boolean oldversionfirmwareversion = true;
    /**
     * Busy flag for the upload thread. The handler sets it before starting that thread, and
     * that thread clears it.
     */
    private Boolean lock_UploaddddFile = false;
    protected ConcurrentLinkedQueue HttpRequestQueue = new ConcurrentLinkedQueue<>();
    /**
     * Registered once in onCreate. The null check keeps a repeated onCreate on the same instance
     * from registering a second receiver.
     */
    BroadcastReceiver tickReceiver = null;

    static ReentrantLock downloadmanageFrontBluetoothLock = new ReentrantLock();
    /**
     * Lets only one thread at a time drain the downloaded memory chunks into a raw-data row.
     */
    static ReentrantLock MemoryIsDownloadedLock = new ReentrantLock();
    /**
     * Lets only one thread at a time run the raw-data processing loop, so rows are not processed
     * twice in parallel.
     */
    static ReentrantLock GetRowdataLock = new ReentrantLock();

    /**
     * Only logs. All setup happens in onCreate and onStartCommand, once the service has a context.
     */
    public MyService() {
        LAccessories.myLog(group, "MyService");

    }

    /**
     * Fills the global asset manager and context holders before any manager can use them. It then
     * calls startForeground with id 1000, which a started foreground service must do promptly.
     * Finally it registers a receiver that turns each system minute tick into a service-handler
     * message. Ticks that arrive before onStartCommand has created the handler are dropped by
     * sendmessagetoservicehandler's null check.
     */
    @Override
    public void onCreate() {
        mcontext = this;
        super.onCreate();
        LGlobalData.context = this;

        AssetManager assetManager = this.getAssets();
        MSettings.assetManager = assetManager;

        CGlobalDatas.assetManager = assetManager;
        LGlobalData.assetManager = assetManager;
        Notification notification = getNotification("Cardreader");
        startForeground(1000, notification);

        try {
            if (tickReceiver == null) {
                myLog("start tickReceiver ");
                tickReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        // Only ACTION_TIME_TICK is registered, and compareTo returning 0 means the
                        // action strings are equal.
                        if (action.compareTo(Intent.ACTION_TIME_TICK) == 0) {
                            sendmessagetoservicehandler(CGlobalHandlerTypes.click_minute);
                        }
                    }
                };
                registerReceiver(tickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Order matters here. The handler must exist before the database is built, because
     * LManageDDDDataBases is given handlerMyService. The database must exist before GetIMEI, so
     * the new id can be stored. The startup messages are posted last, so they run on the handler
     * thread after this method returns.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LAccessories.myLog(group, "onStartCommand");

        if (intent != null) {
            // A null intent leaves the previously stored messenger in place.
            messengertomainactivity = intent.getParcelableExtra("messenger");
        }

        // Creates handlerMyService only if it is still null. Because it is created on this thread,
        // the wait loop below normally ends without sleeping.
        createhandlerforservice();

        // Sets the database
        if (LGlobalData.DataBase == null) {
            CGlobalDatas.TachographIndirectly_forced_debug = false;
            myLoge(" Settings.DataBase = new ManageDDDDataBases((Context) this);");
            // Polls every 50 ms until the shared handler exists.
            while (CGlobalDatas.handlerMyService == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            myLog("handlerMyService is ready");

            // Built only when no database exists yet, so later start commands reuse it.
            // DataBaseIsReady is one of the conditions startdevice checks.
            LGlobalData.DataBase = new LManageDDDDataBases(this, CGlobalDatas.handlerMyService);
            LGlobalData.DataBaseIsReady = true;
            GetIMEI();
        }

        // After a database deletion every log is removed. deleteLog below runs on every start in
        // either case.
        if (CGlobalDatas.deletedDataBase) {
            CAccessories.deleteAllLog();
        }
        CAccessories.deleteLog();

        myLoge("onStartCommand");
        myLoge("nextsuggestion=" + nextsuggestion);
        String androidVersion = Build.VERSION.RELEASE;
        myLog("Android version: "+androidVersion);

        // Created once, so repeated start commands keep the same queue and the requests already in
        // it.
        if (cQueueJsonHandler == null) {
            cQueueJsonHandler = new CQueueJsonHandler(CGlobalDatas.handlerMyService);

        }
        // Each start command queues a fresh server-time request, with no body and 0 as the last
        // argument.
        cQueueJsonHandler.QueueJson.add(new CQueueJsonItem(CUploadTypes.getServerTime,"https://service-b.example/api/current-time", "", 0));


        // These four messages are queued in this order on handlerMyService. Database_is_ready also
        // goes to the activity right away, if the messenger is set.
        sendmessagetoservicehandler(CGlobalHandlerTypes.Check_IMEI);
        sendingmessagetoMainnactivity(CGlobalHandlerTypes.Database_is_ready);
        sendmessagetoservicehandler(CGlobalHandlerTypes.Database_is_ready);
        sendmessagetoservicehandler(CGlobalHandlerTypes.SubscriptionInfo);
        // START_NOT_STICKY: if the system kills the service, it is not recreated until someone
        // starts it again.
        return Service.START_NOT_STICKY;
    }

    /**
     * Releases the database, the timers, every device manager and the queue handler, swallowing
     * any exception. It then stops the service, sets StopService and kills its own process, so all
     * static state is lost. The handler case for ordinal 0 calls this method directly, so posting
     * that message ends the process.
     */
    @Override
    public void onDestroy() {
        myLoge("MyService onDestroy");
        try {
            // Worker threads check LGlobalData.DataBase for null before using it. Clearing it here
            // makes threads that are still running skip their database work.
            if (LGlobalData.DataBase!=null){
                LGlobalData.DataBase.OnDestroy();
                LGlobalData.DataBase=null;
            }

            if (myTimer != null) {
                myTimer.cancel();
                myTimer.purge();
                myTimer = null;
            }
            if (manageUSBCradReader != null) {
                manageUSBCradReader.Destroy();
            }
            manageUSBCradReader = null;
            if (manageBluetooth != null) {
                manageBluetooth.destroy();
            }
            manageBluetooth = null;
            if (manageFrontBluetooth != null) {
                manageFrontBluetooth.onDestroy();
            }
            manageFrontBluetooth = null;

            if (cQueueJsonHandler != null) {
                cQueueJsonHandler.onDestroy();
                cQueueJsonHandler = null;
            }

            System.gc();
            super.onDestroy();
            if (poolTimer != null) {
                poolTimer.cancel();
            }
        } catch (Exception e) {
        }

        System.gc();
        myLog("stopSelf();");


        stopSelf();
        StopService = true;
        // killProcess ends the process immediately. System.exit(0) is a second attempt to end it
        // should the process still be running.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);


    }
    /**
     * Only requests a garbage collection and logs. No cache or manager is released.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
        myLoge("onLowMemory");
    }

    /**
     * Writes the bytes to CAccessories.AETRControlfolder + "/" + filename, replacing any existing
     * file. Null data returns before any file is touched, and the whole content is logged as hex
     * first. Every IOException, whether from opening, writing or closing, is caught and logged, so
     * callers never see one despite the throws clause.
     */
    public void writeFile(byte[] imagedata, String filename) throws IOException {
        if (imagedata == null) return;
        myLog("writeFile:" + filename + " data:" + CAccessories.byteArrayToHex(imagedata));
        String picturepath = CAccessories.AETRControlfolder;
        try {
            myLog("file name = " + picturepath.concat(filename));
            FileOutputStream outputStream = null;
            outputStream = new FileOutputStream(picturepath.concat("/").concat(filename));
            try {
                outputStream.write(imagedata);
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            LAccessories.myLogError(group, "writeFile was unsucceed" + " exception = " + e.getMessage());
        }
    }

    /**
     * Generates a device identifier once and saves it into the database
     */
    public void GetIMEI() {
        // An id that is already non-blank is kept, so the identifier stays the same across calls.
        // A new one is a random UUID with its four hyphens removed, which leaves 32 hex
        // characters.
        if (LGlobalData.IMEI != null && !LGlobalData.IMEI.trim().equals("")) {
            return;
        }
        String id = UUID.randomUUID().toString();
        id = id.replace("-", "");
        LGlobalData.IMEI = id;

        myLog("IMEI = " + LGlobalData.IMEI);

        // With no database, the id stays in memory only. Later calls return at the first check
        // above.
        if (LGlobalData.DataBase == null) {
            myLog("DataBase == null");
            return;
        }
        LGlobalData.DataBase.ReplaceIMEI(id);
    }

    /**
     * Passing null means every manager is stopped.
     */
    private void stopdevices() {
        stopdevices(null);
    }

    /**
     * With a null device, all three static managers are destroyed and nulled. With a device type,
     * only the managers of the other families are destroyed, so the manager matching cdevice
     * survives. For example, usb keeps manageUSBCradReader and destroys the Bluetooth and front
     * managers.
     */
    private void stopdevices(CDevice_types cdevice) {
        if (cdevice == null) {
            myLog_devices("Stop all devices");
            if (manageUSBCradReader != null) {
                manageUSBCradReader.Destroy();
                myLog_devices("manageUSBCradReader destroy");
            }
            manageUSBCradReader = null;

            if (manageBluetooth != null) {
                manageBluetooth.destroy();
                myLog_devices("manageBluetooth destroy");
            }
            manageBluetooth = null;

            if (manageFrontBluetooth != null) {
                manageFrontBluetooth.OnDestroy();
                myLog_devices("manageFrontBluetooth destroy");
            }

            manageFrontBluetooth = null;

        } else {
            switch (cdevice) {
                case usb:
                    if (manageBluetooth != null) {
                        manageBluetooth.destroy();
                    }
                    manageBluetooth = null;

                    if (manageFrontBluetooth != null) {
                        manageFrontBluetooth.OnDestroy();
                        myLog_devices("manageUSBCradReader destroy 2");
                    }
                    manageFrontBluetooth = null;
                    break;
                // front and front005 share the one LManageFrontBluetooth instance, so both keep
                // it.
                case front:
                case front005:
                    if (manageUSBCradReader != null) {
                        manageUSBCradReader.Destroy();
                        myLog_devices("manageUSBCradReader destroy 4");
                    }
                    manageUSBCradReader = null;

                    if (manageBluetooth != null) {
                        manageBluetooth.destroy();
                        myLog_devices("manageBluetooth destroy 4");
                    }
                    manageBluetooth = null;
                    break;
                case bluetooth:
                    if (manageUSBCradReader != null) {
                        manageUSBCradReader.Destroy();
                        myLog_devices("manageUSBCradReader destroy 3");
                    }
                    manageUSBCradReader = null;

                    if (manageFrontBluetooth != null) {
                        manageFrontBluetooth.OnDestroy();
                        myLog_devices("manageFrontBluetooth destroy 3");
                    }
                    manageFrontBluetooth = null;
                    break;
                // For these two types no static manager is destroyed.
                case acs_bluetooth:

                    break;
                case tachograph_bluetooth:

                    break;
                default:
                    break;

            }

        }

    }

    /**
     * Returns without starting anything until the shared handler and the database are ready. It
     * then stops every manager and constructs a fresh one for LGlobalData.device, giving each the
     * shared handler so device events come back to MyCallback. The activity receives StartDevice
     * whichever branch ran, including default.
     */
    private void startdevice() {
        if (CGlobalDatas.handlerMyService == null) {
            myLog("handlerMyService==null");
            return;
        }
        if (!LGlobalData.DataBaseIsReady || LGlobalData.DataBase == null) {
            myLog("startdevice" + " !DataBaseIsReady || DataBase == null");
            return;
        }

        myLog_devices("startdevice device = " + LGlobalData.device.name());
        stopdevices();
        switch (LGlobalData.device) {
            case usb:
                myLog("usb");
                // Only the log depends on this check. A new USB manager is always constructed.
                if (manageUSBCradReader == null) myLog_devices("manageUSBCradReader");
                manageUSBCradReader = new LManageUSBCradReader(LGlobalData.context, CGlobalDatas.handlerMyService);
                break;
            case bluetooth:
                if (manageBluetooth == null) myLog_devices("manageBluetooth");
                manageBluetooth = new MelsaTec_2(LGlobalData.context, CGlobalDatas.handlerMyService);
                break;
            case front:
            case front005:

                myLog_devices("front");
                // stopdevices() has just nulled manageFrontBluetooth, so this branch constructs a
                // new front manager and tells the end-user handler that the front device started.
                if (manageFrontBluetooth == null) {
                    myLog("manageFrontBluetooth == null");
                    manageFrontBluetooth = new LManageFrontBluetooth(LGlobalData.context, LGlobalData.assetManager, CGlobalDatas.handlerMyService, false, oldversionfirmwareversion);
                    sendmessagetoenduserhandler(CGlobalHandlerTypes.frontdevicestarted);
                } else myLog_devices("manageFrontBluetooth != null");

                break;
            case acs_bluetooth:
                myLog_devices("start acs_bluetooth = " + LGlobalData.usablecradreadermacaddress);
                // Uses the MAC address saved in LGlobalData.usablecradreadermacaddress. The result
                // is kept in an instance field rather than one of the static manager fields.
                acs_manageBluetoothCardReader = new ACS_ManageBluetoothCardReader(LGlobalData.usablecradreadermacaddress, LGlobalData.context, LGlobalData.assetManager, CGlobalDatas.handlerMyService);

                break;

            // For this device type only a log line is written. No manager is constructed.
            case tachograph_bluetooth:
                myLog("start tachograph_bluetooth: " + LGlobalData.device.name() + " usablecradreadermacaddress:" + LGlobalData.usablecradreadermacaddress);
                break;

            default:
                break;
        }

        myLog_devices("sendingmessagetoMainnactivity(CGlobalHandlerTypes.StartDevice)");
        sendingmessagetoMainnactivity(CGlobalHandlerTypes.StartDevice);
    }


    /**
     * The Handler is built in createhandlerforservice with no explicit Looper, so it is bound to
     * the looper of the thread that called onStartCommand. handleMessage therefore runs on that
     * thread, which is why slow database or network work is moved into new threads. It always
     * returns true, marking every message as handled.
     */
    class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {

            // message.what holds a CGlobalHandlerTypes ordinal, and the switch below compares
            // plain ordinal numbers. If the enum's order changes, these case labels must change
            // with it. A what outside the values array throws here.
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[message.what];
            myLog("handlerTypes = " + handlerTypes.name());

            switch (handlerTypes.ordinal()) {
                case 0:
                    onDestroy();
                    break;
                case 3:
                    if (CGlobalDatas.BluetoothModuleSoftwareVersionNumber != null) {
                        oldversionfirmwareversion = CGlobalDatas.BluetoothModuleSoftwareVersionNumber.compareTo("20.04.01.01") < 0;
                        myLog("CGlobalDatas.BluetoothModuleSoftwareVersionNumber = " + CGlobalDatas.BluetoothModuleSoftwareVersionNumber + " oldversionfirmwareversion = " + oldversionfirmwareversion.toString());
                    }
                    if (CGlobalDatas.FirmwareType != null && CGlobalDatas.FirmwareType.equals("front003")) {
                        sendingmessagetoMainnactivity(CGlobalHandlerTypes.Front005Introducing);
                        sendmessagetoservicehandler(CGlobalHandlerTypes.CheckingFirmWareNewVersionForce);
                    }
                    sendmessagetoservicehandler(CGlobalHandlerTypes.Check_AllDeadlinesIswrittenIntoGoogleCalendar);
                    sendmessagetoservicehandler(CGlobalHandlerTypes.GetRowdata);
                    break;
                // The server time string is decoded on a worker thread and cloned into
                // CGlobalDatas.ServerTime. When DatesSubtructInSec reports more than 30 seconds
                // between server time and device UTC time, the activity is told the device clock
                // is inaccurate. A decoding failure is logged and nothing is sent.
                case 45:
                    try {
                        String servertime = (String) message.obj;
                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    myLog("servertime = " + servertime);
                                    CGlobalDatas.ServerTime = (Calendar) MToolJson.DecodeServertime(servertime).clone();
                                    myLog("CGlobalDatas.ServerTime = " + MAccessories.DatetoyyyyMMddHHmmss(CGlobalDatas.ServerTime) + " UTC =" + MAccessories.DatetoyyyyMMddHHmmss(MAccessories.CalendarNowUTCWithsec()));
                                    if (MAccessories.DatesSubtructInSec(CGlobalDatas.ServerTime, MAccessories.CalendarNowUTCWithsec()) > 30) {
                                        sendingmessagetoMainnactivity(CGlobalHandlerTypes.DeviceTimeInaccurate);
                                    }
                                } catch (Exception e) {
                                    myLog("ServerTime DecodeServertime exception = " + e.getLocalizedMessage());
                                }
                            }
                        });
                        runnable.start();
                    } catch (Exception e) {
                    }
                    break;
                // Unregisters the broadcast receiver of whichever manager matches the current
                // device. front and front005 share the front manager. Ordinal 2 below re-registers
                // it the same way.
                case 1:
                    if (LGlobalData.device.equals(CDevice_types.usb) && manageUSBCradReader != null) {
                        manageUSBCradReader.Destroy_usbReceiver();
                    } else if (LGlobalData.device.equals(CDevice_types.front) && manageFrontBluetooth != null) {
                        manageFrontBluetooth.Destroy_Receiver();
                    } else if (LGlobalData.device.equals(CDevice_types.front005) && manageFrontBluetooth != null) {
                        manageFrontBluetooth.Destroy_Receiver();
                    }
                    break;
                case 2:
                    if (LGlobalData.device.equals(CDevice_types.usb) && manageUSBCradReader != null) {
                        manageUSBCradReader.usbReceiver_register();
                    } else if (LGlobalData.device.equals(CDevice_types.front) && manageFrontBluetooth != null) {
                        manageFrontBluetooth.Register_Receiver();
                    } else if (LGlobalData.device.equals(CDevice_types.front005) && manageFrontBluetooth != null) {
                        manageFrontBluetooth.Register_Receiver();
                    }
                    break;
                // Checks the company working term on a worker thread. A blank IMEI sends the user
                // to settings. The thread returns early when the term is already known to be
                // right, when there is no internet, or when a previous check exists and that check
                // time plus one day is already past. Otherwise the check time is stamped before
                // the request is queued.
                case 236: {
                    Thread runnable = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (LGlobalData.IMEI.trim().equals("")) {
                                sendingmessagetoMainnactivity(CGlobalHandlerTypes.StartSettings);
                                return;
                            }
                            myLog("CompanyWorkingTerm_is_right = " + LGlobalData.CompanyWorkingTerm_is_right);
                            if (LGlobalData.CompanyWorkingTerm_is_right) return;
                            if (!LAccessories.CheckEnabledInternetConnections(LGlobalData.context)) {
                                myLog("Internet does not work");
                                return;
                            }
                            if (LGlobalData.CompanyWorkingtermWasChecked_at != null && CAccessories.DatesAddDay(LGlobalData.CompanyWorkingtermWasChecked_at, 1).before(CAccessories.calendarnowUTC()))
                                return;
                            LGlobalData.CompanyWorkingtermWasChecked_at = CAccessories.CalendarNowUTC();
                            String cmd = MToolJson.CommandCheckCompanyWorkingtermt(LGlobalData.IMEI.trim());
                            myLog("Command = " + cmd);
                            if (LGlobalData.debugserver) {
                                cQueueJsonHandler.QueueJson.add(new CQueueJsonItem(CUploadTypes.CheckCompanyWorkingterm, "https://testing.example/api/workingterm-check", cmd, 0));
                            } else {
                                cQueueJsonHandler.QueueJson.add(new CQueueJsonItem(CUploadTypes.CheckCompanyWorkingterm, "https://service-a.example/api/workingterm-check", cmd, 0));
                            }
                        }
                    });
                    runnable.start();
                }
                break;
                // The working term is confirmed. The check time is recorded so the upload thread's
                // one-day test passes, an upload is requested and the subscription is stored
                // against the IMEI.
                case 237:
                    LGlobalData.CompanyWorkingtermWasChecked_at = CAccessories.CalendarNowUTC();
                    LGlobalData.CompanyWorkingTerm_is_right = true;
                    sendmessagetoservicehandler(CGlobalHandlerTypes.getUploaddddFile);
                    if (LGlobalData.DataBase != null) {
                        LGlobalData.DataBase.Set_Subscription_by_Working_term(LGlobalData.IMEI);
                    }
                    break;
                // A blank firmware type is ignored. front003 also forces a firmware check. Any
                // other non-blank type is only saved, provided the database exists.
                case 58:
                    try {
                        String FirmwareType = (String) message.obj;
                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (FirmwareType.trim().equals("")) return;
                                if (FirmwareType.equals("front003")) {
                                    sendmessagetoservicehandler(CGlobalHandlerTypes.CheckingFirmWareNewVersionForce);
                                }
                                myLog("FirmwareType = " + FirmwareType);
                                if (LGlobalData.DataBase == null) return;
                                LGlobalData.DataBase.SAVE_Actual_device_type(FirmwareType);
                            }
                        });
                        runnable.start();
                    } catch (Exception e) {
                    }
                    break;
                // Stores the module's software version. It requests a forced refresh when the
                // version is older than the downloaded firmware version, then saves the version
                // and always asks for a normal new-version check.
                case 74:
                    try {
                        String ServerVersionNumber = (String) message.obj;

                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                myLog("BluetoothModuleSoftwareVersionNumber = " + ServerVersionNumber);
                                if (ServerVersionNumber.trim().equals("")) return;

                                MSettings.BluetoothModuleSoftwareVersionNumber = ServerVersionNumber;
                                if( MSettings.Downloaded_firmware_version!=null)
                                    if (LManageFrontBluetooth.compareVersions(LGlobalData.BluetoothModuleSoftwareVersionNumber, MSettings.Downloaded_firmware_version) < 0) {
                                        sendingmessagetoMainnactivity(CGlobalHandlerTypes.ForceRefreshFirmware);
                                    }
                                // For module versions below this string, a forced check for new
                                // firmware is also requested. The comparison is as text, which
                                // holds for the module's zero-padded version.
                                if (LGlobalData.BluetoothModuleSoftwareVersionNumber.compareTo("20.06.30.00") < 0)
                                    sendmessagetoservicehandler(CGlobalHandlerTypes.CheckingFirmWareNewVersionForce);

                                // If the database was cleared meanwhile, the version is not saved
                                // and no further check is requested.
                                if (LGlobalData.DataBase == null) return;
                                LGlobalData.DataBase.SAVE_BluetoothModuleSoftwareVersionNumber(ServerVersionNumber);

                                String downloadedfirmwareversion = LGlobalData.DataBase.GetDownloadedFirmwareVersion();
                                sendmessagetoservicehandler(CGlobalHandlerTypes.CheckingFirmWareNewVersion);


                                if (downloadedfirmwareversion == null)
                                    return;
                                if (ServerVersionNumber.replace(".", "").trim().equals(downloadedfirmwareversion.replace(".", "").trim()))
                                    return;
                                // here the user can force the firmware changing
                                sendingmessagetoMainnactivity(CGlobalHandlerTypes.ShouldChangeFirmwareVersion);
                            }
                        });

                        runnable.start();

                    } catch (Exception e) {

                    }
                    break;
                // Queues a firmware update check built from MSettings.DriverId and a fixed version
                // string. Ordinal 51 instead uses the module's current version. The debugserver
                // flag picks the testing or the live endpoint.
                case 52:
                    try {

                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String cmd = MToolJson.CommandVersionNumberRequest(MSettings.DriverId, "front005", "19.01.01.01", "stable");
                                myLog("JSonCommand = " + cmd);
                                if (MSettings.debugserver) {
                                    cQueueJsonHandler.QueueJson.add(new CQueueJsonItem(CUploadTypes.firmware_update_check,"https://testing.example/api/firmware-update-check", cmd, 0));
                                } else {
                                    cQueueJsonHandler.QueueJson.add(new CQueueJsonItem(CUploadTypes.firmware_update_check,"https://service-a.example/api/firmware-update-check", cmd, 0));

                                }
                            }
                        });
                        runnable.start();


                    } catch (Exception e) {
                    }
                    break;
                // Queues the same firmware update check as ordinal 52, but with
                // MSettings.BluetoothModuleSoftwareVersionNumber as the version. Nothing is queued
                // when the database is gone.
                case 51:
                    try {
                        String Newversion = (String) message.obj;


                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (LGlobalData.DataBase == null) return;
                                LGlobalData.DataBase.getCheckedFirmwareVersion();
                                String cmd = MToolJson.CommandVersionNumberRequest(MSettings.DriverId, "front005", MSettings.BluetoothModuleSoftwareVersionNumber, "stable");

                                if (MSettings.debugserver) {
                                    cQueueJsonHandler.QueueJson.add(new CQueueJsonItem(CUploadTypes.firmware_update_check,"https://testing.example/api/firmware-update-check", cmd, 0));
                                } else {
                                    cQueueJsonHandler.QueueJson.add(new CQueueJsonItem(CUploadTypes.firmware_update_check,"https://service-a.example/api/firmware-update-check",cmd, 0));

                                }
                            }
                        });

                        runnable.start();


                    } catch (Exception e) {
                    }
                    break;
                case 56:
                    try {
                        String NewFirmWareVersion = (String) message.obj;

                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                myLog("NewFirmWareVersion = " + NewFirmWareVersion);
                                String Newversion = MToolJson.JsonNewVersionDecode(NewFirmWareVersion);
                                if (LGlobalData.DataBase == null) return;
                                String downloadedfirmwareversion = LGlobalData.DataBase.GetDownloadedFirmwareVersion();

                                if (downloadedfirmwareversion != null) if (downloadedfirmwareversion.replace(".", "").equals(Newversion.replace(".", "")))
                                    if (!CGlobalDatas.BluetoothModuleSoftwareVersionNumber.replace(".", "").equals(downloadedfirmwareversion.replace(".", ""))) {
                                        myLog("downloadedfirmwareversion.equals(Newversion)");
                                        sendmessagetoenduserhandler(CGlobalHandlerTypes.DownloadedfirmwareVersionNumber, Newversion);
                                        return;
                                    }
                                String cmd = MToolJson.CommandDownloadVersionRequest(Newversion, "front005");

                                if (MSettings.debugserver) {
                                    cQueueJsonHandler.QueueJson.add(new CQueueJsonItem(CUploadTypes.download_firmware,"https://testing.example/api/firmware-download", cmd, 0));
                                } else {
                                    cQueueJsonHandler.QueueJson.add(new CQueueJsonItem(CUploadTypes.download_firmware,"https://service-a.example/api/firmware-download", cmd, 0));
                                }

                            }
                        });

                        runnable.start();

                    } catch (Exception e) {
                    }
                    break;
                // The server's firmware answer is decoded into a FirmwareStr and stored in the
                // database.
                case 57:
                    try {
                        String downloadedfirmwareversionrequest = (String) message.obj;
                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                myLog("downloadedFirmwareVersionrequest = " + downloadedfirmwareversionrequest);
                                MToolJson.FirmwareStr firmware = MToolJson.JsonNewProgramVersionDecode(downloadedfirmwareversionrequest);
                                if (LGlobalData.DataBase == null) return;
                                LGlobalData.DataBase.SaveNewFirmware(firmware);
                            }
                        });

                        runnable.start();

                    } catch (Exception e) {
                    }
                    break;
                // Reports the stored firmware version to the end-user handler. If an earlier
                // firmware fault was flagged, it continues straight into firmware changing.
                case 53:
                    try {
                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (LGlobalData.DataBase == null) return;
                                String downloadedfirmwareversion = LGlobalData.DataBase.GetDownloadedFirmwareVersion();
                                myLog("downloadedfirmwareversion = " + downloadedfirmwareversion);
                                sendmessagetoenduserhandler(CGlobalHandlerTypes.DownloadedfirmwareVersionNumber, downloadedfirmwareversion);
                                if (CGlobalDatas.firmwarefault) {
                                    sendmessagetoservicehandler(CGlobalHandlerTypes.StartFirmwareChanging);
                                }
                            }
                        });
                        runnable.start();
                    } catch (Exception e) {
                    }
                    break;
                // Stops Bluetooth reading only when a front manager exists.
                case 66:
                    if (manageFrontBluetooth == null) break;
                    manageFrontBluetooth.StopreadBluetoothData();
                    break;
                // Loads the stored firmware image and hands it to the front manager after a 500 ms
                // pause. A missing database, image or front manager makes the end-user handler
                // receive FirmwareChangingAborted instead.
                case 62:
                    try {

                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                myLog("StartFirmwareChanging");

                                if (LGlobalData.DataBase == null) {
                                    sendmessagetoenduserhandler(CGlobalHandlerTypes.FirmwareChangingAborted);

                                    return;
                                }
                                String downloadedfirmwareversion = LGlobalData.DataBase.GetDownloadedFirmwareVersion();

                                byte[] firmwarecode = LGlobalData.DataBase.GetFirmwareCode();

                                if (firmwarecode == null) {
                                    sendmessagetoenduserhandler(CGlobalHandlerTypes.FirmwareChangingAborted);
                                    return;
                                }

                                if (manageFrontBluetooth == null) {
                                    sendmessagetoenduserhandler(CGlobalHandlerTypes.FirmwareChangingAborted);
                                    return;
                                }
                                myLog("firmwarecode = " + firmwarecode.length);



                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                manageFrontBluetooth.changingfirmware(firmwarecode);

                            }
                        });
                        runnable.start();

                    } catch (Exception e) {
                    }
                    break;
                // The firmware change outcome from the device layer is only passed on to the
                // end-user handler.
                case 63:

                    sendmessagetoenduserhandler(CGlobalHandlerTypes.FirmwareChangingAborted);
                    break;
                case 65:

                    sendmessagetoenduserhandler(CGlobalHandlerTypes.FirmwareWasChanged);

                    break;
                case 59:

                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.ForceRefreshFirmware);
                    sendmessagetoenduserhandler(CGlobalHandlerTypes.ForceRefreshFirmware);
                    break;
                // Firmware progress arrives as arg1 of arg2 steps and is passed on unchanged.
                case 61:
                    try {
                        int progress = message.arg1;
                        int maxstep = message.arg2;

                        sendmessagetoenduserhandler(CGlobalHandlerTypes.SetFirmwareChangingProgressBar, progress, maxstep);
                    } catch (Exception e) {
                    }
                    break;
                // Sets the global firmwarefault flag that ordinal 53 checks. With no stored
                // firmware, the module version is set to a fixed string and a new-version check is
                // posted with that string. Otherwise firmware changing starts with the stored
                // image.
                case 60:
                    CGlobalDatas.firmwarefault = true;
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.Firmwarefault);
                    try {

                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                if (LGlobalData.DataBase == null) return;

                                String downloadedfirmwareversion = LGlobalData.DataBase.GetDownloadedFirmwareVersion();
                                myLog("downloadedfirmwareversion = " + downloadedfirmwareversion);
                                if (downloadedfirmwareversion == null) {
                                    MSettings.BluetoothModuleSoftwareVersionNumber = "19.03.20.20";
                                    sendmessagetoservicehandler(CGlobalHandlerTypes.CheckingFirmWareNewVersion, "19.03.20.20");
                                } else {
                                    myLog("it has downloaded softwareversion");
                                    sendmessagetoservicehandler(CGlobalHandlerTypes.StartFirmwareChanging);

                                }
                            }
                        });
                        runnable.start();


                    } catch (Exception e) {
                    }
                    break;
                // Stores the card id only for slots 0 and 1. For example, arg1 = 2 is not stored
                // but is still passed to GetDriverName. A blank id stops here. The driver name is
                // requested only while the last name is null or blank and a front manager exists.
                case 178: {
                    final String DriverId = (String) message.obj;
                    int Slotnumber = message.arg1;
                    Thread runnable = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (Slotnumber >= 0 && Slotnumber < 2)
                                CGlobalDatas.DriverIds[Slotnumber] = DriverId;
                            myLog("DriverId = " + DriverId);
                            if (DriverId.trim().equals("")) return;
                            if (LGlobalData.DriverLastName == null) {
                                if (manageFrontBluetooth != null)
                                    manageFrontBluetooth.GetDriverName(Slotnumber);
                            } else if (LGlobalData.DriverLastName.trim().equals("") && manageFrontBluetooth != null) {
                                manageFrontBluetooth.GetDriverName(Slotnumber);
                            }
                        }
                    });
                    runnable.start();
                }
                break;
                case 179:
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.DriverName1);
                    break;
                case 17:
                    myLog("StopDevices");

                    stopdevices();
                    break;
                // Both calls run on the handler thread, in the order the messages arrive.
                case 18:
                    startdevice();
                    break;
                // Forces USB as the device type. startdevice stops all managers again itself
                // before creating the USB manager.
                case 22:
                    stopdevices();
                    LGlobalData.device = CDevice_types.usb;
                    startdevice();
                    break;
                case 265:
                    stopdevices();
                    startdevice();
                    break;
                // Updates the badge with the count of files still to upload. There is no break, so
                // execution falls through into the block of ordinal 195, which loads those files
                // for upload.
                case 251:
                case 107:
                    if (LGlobalData.DataBase != null) {
                        int uploadableFiles = LGlobalData.DataBase.GetShouldUploadDDDFiles_No();
                        ShowBadge(LGlobalData.context, uploadableFiles);
                    }
                // Loads pending files into ShouldUploadDDDDatas only when that queue is empty and
                // no upload thread is running. This keeps the same files from being queued twice
                // while an upload is draining the queue.
                case 195: {
                    Thread runnable = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (LManageDDDDataBases.ShouldUploadDDDDatas == null) {
                                LManageDDDDataBases.ShouldUploadDDDDatas = new ConcurrentLinkedQueue<>();
                            }
                            if (LGlobalData.DataBase != null && LManageDDDDataBases.ShouldUploadDDDDatas.size() == 0 && !lock_UploaddddFile) {
                                myLog("DataBase.GetShouldUploadDDDFiles()");
                                LGlobalData.DataBase.GetShouldUploadDDDFiles();
                            }
                        }
                    });
                    runnable.start();
                }
                break;
                // Clears every cached vehicle and driver value, so the next card or vehicle read
                // starts from empty state.
                case 114:
                    LGlobalData.Numberplate = null;
                    LGlobalData.VehicleId = null;
                    LGlobalData.DriverFirstName = null;
                    LGlobalData.DriverLastName = null;
                    LGlobalData.DriverId = null;
                    LGlobalData.Vehicle_lastReading_time = null;
                    LGlobalData.Vehicle_lastUpload_time = null;
                    LGlobalData.DriverBirthday = null;
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.WaitForCardReader);
                    break;
                case 23:
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.BlueToothAdapterisnotEnabled);
                    break;
                // For front and front005 with no known last upload time, the handler re-posts the
                // known vehicle id. When no vehicle id is known, it asks the front manager for
                // card statements instead. The activity is told to wait for a card whatever the
                // device type.
                case 113:
                    myLog("WaitForCardInsertation");

                    if (LGlobalData.device != null) {
                        if (LGlobalData.device.equals(CDevice_types.front)) {
                            if (LGlobalData.Vehicle_lastUpload_time == null) {

                                if (LGlobalData.VehicleId != null) {
                                    sendmessagetoservicehandler(CGlobalHandlerTypes.VehicleId, LGlobalData.VehicleId);
                                } else if (manageFrontBluetooth != null) {
                                    manageFrontBluetooth.getStatements();
                                }
                            }
                        }
                        else if (LGlobalData.device.equals(CDevice_types.front005)) {
                            if (LGlobalData.Vehicle_lastUpload_time == null) {
                                if (LGlobalData.VehicleId != null) {
                                    sendmessagetoservicehandler(CGlobalHandlerTypes.VehicleId, LGlobalData.VehicleId);
                                } else if (manageFrontBluetooth != null) {
                                    manageFrontBluetooth.getStatements();
                                }
                            }

                        }
                    }

                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.WaitForCardInsertation);
                    break;
                // A card statement goes to both the activity and the end-user handler. A wrong
                // payload type throws in the cast and is swallowed.
                case 156:
                    try {

                        CardStatements cardstatement = (CardStatements) message.obj;
                        sendingmessagetoMainnactivity(CGlobalHandlerTypes.CardStatementInTachograph, cardstatement);
                        sendmessagetoenduserhandler(CGlobalHandlerTypes.CardStatementInTachograph, cardstatement);
                        myLog("CardStatementInTachograph cardstatement = " + cardstatement.name());

                    } catch (Exception e) {
                    }
                    break;
                case 117:
                    myLog("CardReading");
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.CardReading);
                    break;
                // The displayed name is "LastName FirstName". For example, last "A" and first "B"
                // gives "A B". It stays empty when either part is null.
                case 120:
                    try {
                        int position = message.arg1;
                        int maxstep = message.arg2;
                        String name = "";
                        if (LGlobalData.DriverLastName != null && LGlobalData.DriverFirstName != null) {
                            name = LGlobalData.DriverLastName.concat(" ").concat(LGlobalData.DriverFirstName);
                        }

                        myLog("CardReaderPositionbyTachograph position = " + position + " maxstep = " + maxstep + " Name = " + name);

                        sendingmessagetoMainnactivity(CGlobalHandlerTypes.CardReaderPositionbyTachograph, position, maxstep, name);
                    } catch (Exception e) {
                    }
                    break;
                // The name comes from message.obj. If the cast fails, an empty name is sent.
                case 119:
                    try {
                        int position = message.arg1;
                        int maxstep = message.arg2;
                        String name = "";
                        try {
                            name = (String) message.obj;
                        } catch (Exception e) {
                        }

                        sendingmessagetoMainnactivity(CGlobalHandlerTypes.CardReaderPosition, position, maxstep, name);
                    } catch (Exception e) {
                    }
                    break;
                // A blank IMEI stops the chain. A device that has not yet joined a company is
                // checked for joining first. Only a joined device goes on to request an upload.
                case 9:
                    if (LGlobalData.IMEI.trim().equals("")) break;
                    if (!LGlobalData.join_to_company) {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Check_join_to_company);
                        break;
                    }

                    sendmessagetoservicehandler(CGlobalHandlerTypes.getUploaddddFile);
                    break;
                // Sends the join check synchronously on a worker thread. Json_RESULT_OK posts the
                // ready message, and any other result posts the error and clears the voice wait
                // flag. The 500 ms pause spaces out consecutive requests.
                case 10: {
                    Thread runnable = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (!LAccessories.CheckEnabledInternetConnections(LGlobalData.context)) {
                                myLog("Internet does not work");
                                return;
                            }
                            String cmd = CToolJson.join_to_companyJson(LGlobalData.IMEI.trim());
                            myLog("Jsonjoin_to_company = " + cmd);
                            try {
                                Concurrent_Http http = new Concurrent_Http();
                                myLog("answer = " + http.Send("https://service-a.example/api/terminal-check", cmd, CGlobalDatas.handlerMyService, true));
                                switch (http.jsonErrors) {
                                    case Json_RESULT_OK:
                                        myLog("Json_RESULT_OK");
                                        sendmessagetoservicehandler(CGlobalHandlerTypes.Check_join_to_company_ready);
                                        break;
                                    default:
                                        sendmessagetoservicehandler(CGlobalHandlerTypes.jsonErrors, http.jsonErrors);
                                        CGlobalDatas.wait_for_is_voice_exist = false;
                                        break;
                                }
                                System.gc();
                                Thread.sleep(500);
                            } catch (IOException | InterruptedException e) {
                                myLogAlways("Check_join_to_company ioException = " + e.getLocalizedMessage());
                            }
                        }
                    });
                    runnable.start();
                }
                break;
                // Joining is recorded both in memory and in the database. Check_IMEI is then
                // posted again, so the chain continues with the flag now set.
                case 11:
                    LGlobalData.join_to_company = true;
                    CGlobalDatas.Application_has_been_introduced = true;
                    if (LGlobalData.DataBase != null) {
                        LGlobalData.DataBase.addjoin_to_company();
                        LGlobalData.DataBase.SAVE_Application_has_been_introduced();
                    }
                    sendmessagetoservicehandler(CGlobalHandlerTypes.Check_IMEI);
                    break;
                case 12:
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.Check_join_to_company_fault);
                    break;
                // Only the card statement inside the tachograph time event is passed to the
                // activity.
                case 272:
                    try {
                        TachographTimeEventStr tachographTimeEvent = (TachographTimeEventStr) message.obj;
                        sendingmessagetoMainnactivity(CGlobalHandlerTypes.CardStatementInTachograph, tachographTimeEvent.cardStatements);
                    } catch (Exception e) {
                    }
                    break;
                case 118:
                    // driver card has been read
                    try {
                        myLog("CardReadingWasSuccessfull");
                        // CreateDriverEventList_smart is built with true as its second argument,
                        // and the vehicle-unit case uses false. The result overwrites the shared
                        // CGlobalDatas.createdrivereventlist. A licence number replaces the stored
                        // one only when non-blank. Success is reported before saving. The diary
                        // gets a card download deadline 28 days from now and, when known, a
                        // renewal entry at the card's expiry. A calendar sync follows.
                        DDDDatabaseFileStr datafile = (DDDDatabaseFileStr) message.obj;

                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(datafile.ddd, true, false);
                                if (CGlobalDatas.createdrivereventlist != null) {
                                    if (!CGlobalDatas.createdrivereventlist.DrivingLicenceNumber.trim().equals(""))
                                        MSettings.driver_s_license_number = CGlobalDatas.createdrivereventlist.DrivingLicenceNumber;
                                    myLog("MSettings.driver_s_license_number = " + MSettings.driver_s_license_number);
                                }
                                sendingmessagetoMainnactivity(CGlobalHandlerTypes.CardReadingWasSuccessfull);
                                if (LGlobalData.DataBase != null) {
                                    LGlobalData.DataBase.SaveDddFile(datafile);
                                    if (CGlobalDatas.createdrivereventlist != null) {
                                        LGlobalData.DataBase.Save_diary(CGlobalDatas.createdrivereventlist.DriverId, CGlobalDatas.createdrivereventlist.DriverSureName, CGlobalDatas.createdrivereventlist.DriverFirstName, CGlobalDatas.createdrivereventlist.DriverBirthday, CaseOfEvent.downloadcard, CAccessories.CalendarNowUTC(), CAccessories.CalendarNowUTCAddDays(28), CGlobalDatas.createdrivereventlist.VuGeneration);
                                        if (CGlobalDatas.createdrivereventlist.CardExpiryDate != null)
                                            LGlobalData.DataBase.Save_diary(CGlobalDatas.createdrivereventlist.DriverId, CGlobalDatas.createdrivereventlist.DriverSureName, CGlobalDatas.createdrivereventlist.DriverFirstName, CGlobalDatas.createdrivereventlist.DriverBirthday, CaseOfEvent.renewcard, null, CGlobalDatas.createdrivereventlist.CardExpiryDate, CGlobalDatas.createdrivereventlist.VuGeneration);
                                        sendmessagetoservicehandler(CGlobalHandlerTypes.Check_AllDeadlinesIswrittenIntoGoogleCalendar);
                                    }
                                }
                            }
                        });

                        runnable.start();

                    } catch (Exception e) {

                    }
                    break;
                case 152:
                    // vehicle unit data has been read
                    try {
                        // Screen orientation is unlocked as soon as the vehicle-unit data arrives,
                        // before any saving.
                        sendingmessagetoMainnactivity(CGlobalHandlerTypes.UnlockOrieantation);
                        myLog("CardReadingWasSuccessfull");
                        DDDDatabaseFileStr datafile = (DDDDatabaseFileStr) message.obj;

                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendingmessagetoMainnactivity(CGlobalHandlerTypes.CardReadingWasSuccessfull);
                                if (LGlobalData.DataBase != null) {
                                    LGlobalData.DataBase.SaveDddFile(datafile);
                                    // After the file is saved, the diary gets a vehicle download
                                    // deadline 90 days from now, the next calibration when known,
                                    // and a card renewal entry for every driver listed in the unit
                                    // data. Each is keyed by the id and name fields shown, and a
                                    // calendar sync follows.
                                    CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(datafile.ddd, false, false);


                                    if (CGlobalDatas.createdrivereventlist != null) {
                                        LGlobalData.DataBase.Save_diary(CGlobalDatas.createdrivereventlist.VehicleIdentificationNumber, CGlobalDatas.createdrivereventlist.NumberPlate, "", null, CaseOfEvent.downloadMfile, CAccessories.CalendarNowUTC(), CAccessories.CalendarNowUTCAddDays(90), CGlobalDatas.createdrivereventlist.VuGeneration);
                                        if (CGlobalDatas.createdrivereventlist.NextCalibrationTime != null)
                                            LGlobalData.DataBase.Save_diary(CGlobalDatas.createdrivereventlist.VehicleIdentificationNumber, CGlobalDatas.createdrivereventlist.NumberPlate, "", null, CaseOfEvent.tachographservice, null, CGlobalDatas.createdrivereventlist.NextCalibrationTime, CGlobalDatas.createdrivereventlist.VuGeneration);

                                        if (CGlobalDatas.createdrivereventlist.MDrivers != null) {
                                            for (int i = 0; i < CGlobalDatas.createdrivereventlist.MDrivers.size(); i++) {
                                                DriverStr driverStr = CGlobalDatas.createdrivereventlist.MDrivers.get(i);
                                                LGlobalData.DataBase.Save_diary(driverStr.DriverId, driverStr.Surname, driverStr.FirtsName, null, CaseOfEvent.renewcard, null, driverStr.cardExpiryDate, driverStr.Generation);
                                            }
                                        }
                                        sendmessagetoservicehandler(CGlobalHandlerTypes.Check_AllDeadlinesIswrittenIntoGoogleCalendar);
                                    }
                                }
                            }
                        });

                        runnable.start();

                    } catch (Exception e) {

                    }
                    break;
                // The busy flag is set on the handler thread before the thread starts, so a second
                // request arriving meanwhile is dropped. The activity is told of the upload at
                // once, not when it finishes.
                case 196:
                    myLog("UploaddddFile");
                    if (lock_UploaddddFile) break;
                    lock_UploaddddFile = true;
                    {
                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    lock_UploaddddFile = true;
                                    myLog("UploaddddFile start");
                                    if (LManageDDDDataBases.ShouldUploadDDDDatas == null) {
                                        myLog("ShouldUploadDDDDatas ==null");
                                        return;
                                    }
                                    if (!LAccessories.CheckEnabledInternetConnections(LGlobalData.context)) {
                                        myLog("Internet does not work");
                                        return;
                                    }
                                    // Uploads need a confirmed working term that was checked
                                    // within the last day. A term never checked, checked more than
                                    // a day ago, or not right posts SubscriptionInfo to re-check,
                                    // and nothing is uploaded this time.
                                    if (!LGlobalData.CompanyWorkingTerm_is_right && LGlobalData.CompanyWorkingtermWasChecked_at == null) {
                                        myLog("CompanyWorkingtermWasChecked_at == null");
                                        sendmessagetoservicehandler(CGlobalHandlerTypes.SubscriptionInfo);
                                        return;
                                    }
                                    if (CAccessories.DatesAddDay(LGlobalData.CompanyWorkingtermWasChecked_at, 1).before(CAccessories.calendarnowUTC())) {
                                        myLog("CAccessories.DatesAddDay(CompanyWorkingtermWasChecked_at, 1).after(CAccessories.calendarnowUTC())");
                                        sendmessagetoservicehandler(CGlobalHandlerTypes.SubscriptionInfo);
                                        return;
                                    }
                                    if (!LGlobalData.CompanyWorkingTerm_is_right) {
                                        sendmessagetoservicehandler(CGlobalHandlerTypes.SubscriptionInfo);
                                        return;
                                    }
                                    // Each file is peeked, sent, then polled, so it leaves the
                                    // queue only after its attempt. A failed send posts the file
                                    // id as arg1 for the error case. A successful send posts the
                                    // current time and the id, wrapped in a SaveJsonStr, for the
                                    // response case.
                                    while (LManageDDDDataBases.ShouldUploadDDDDatas.size() > 0) {
                                        DDDDatabaseFileStr dddFile = (DDDDatabaseFileStr) LManageDDDDataBases.ShouldUploadDDDDatas.peek();
                                        if (dddFile == null) {
                                            myLog("dddFile==null");
                                            return;
                                        }
                                        myLog("data.FileName = " + dddFile.FileName + " dddFile.CardId = " + dddFile.CardId + " dddFile.ddd.length = " + dddFile.ddd.length + " dddFile.OriginalFileSize = " + dddFile.OriginalFileSize);
                                        String cmd;
                                        try {
                                            cmd = MToolJson.CommandUploadDDD(dddFile.FileName.concat(".").concat(dddFile.Extension), dddFile.CardId, LGlobalData.IMEI, dddFile.ddd, LGlobalData.usablecradreadermacaddress);
                                        } catch (Exception e) {
                                            myLog("iOException = " + e.getLocalizedMessage());
                                            cmd = null;
                                        }
                                        if (cmd == null) return;
                                        if (cmd.length() > 150) {
                                            // Only characters 1 to 149 of long commands are
                                            // logged, to keep the log short.
                                            myLog("cmd = " + cmd.substring(1, 150));
                                        } else {
                                            myLog("cmd = " + cmd);
                                        }
                                        if (!MToolJson.isError) {
                                            try {
                                                Concurrent_Http http = new Concurrent_Http();
                                                String answer = http.Send("https://service-a.example/api/cardreader-upload", cmd, CGlobalDatas.handlerMyService, true);
                                                myLog("Text_To_Google_Voice", "answer = " + answer);
                                                if (http.isError) {
                                                    sendmessagetoservicehandler(CGlobalHandlerTypes.UploadWasUnsuccessfull, dddFile.Id);
                                                } else {
                                                    myLog("uploadddfromcardreader = " + answer);
                                                    sendmessagetoservicehandler(CGlobalHandlerTypes.Uploadresponse, CAccessories.calendarnowUTC(), dddFile.Id);
                                                }
                                                System.gc();
                                                Thread.sleep(500);
                                            } catch (IOException | InterruptedException e) {
                                                myLogAlways("get_voice ioException = " + e.getLocalizedMessage());
                                            }
                                        } else {
                                            myLog("ToolJson.isError");
                                        }
                                        LManageDDDDataBases.ShouldUploadDDDDatas.poll();
                                    }
                                } catch (Exception e) {
                                } finally {
                                    // Whatever path ended the loop, the queue is replaced by a
                                    // fresh empty one and the busy flag is cleared. Files left
                                    // behind by an early return are loaded again by a later
                                    // ordinal 195 or 251.
                                    LManageDDDDataBases.ShouldUploadDDDDatas = new ConcurrentLinkedQueue<>();
                                    lock_UploaddddFile = false;
                                }
                            }
                        });
                        runnable.start();
                    }
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.UploaddddFile);
                    break;
                // reponse carries the file id as decimal text, for example "42" becomes 42, and
                // that file is marked uploaded. Text that is not a number is swallowed and the
                // file stays unmarked.
                case 200: {
                    SaveJsonStr SaveJsonStr = (SaveJsonStr) message.obj;
                    myLog("Uploadresponse reponse = " + SaveJsonStr.reponse + " date = " + MAccessories.DatetoyyyyMMddHHmmss(SaveJsonStr.date));

                    Thread runnable = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int id = -1;
                            if (LGlobalData.DataBase == null) return;
                            try {
                                id = Integer.parseInt(SaveJsonStr.reponse);
                                myLog("SetUploadSuccessful = " + id);
                                LGlobalData.DataBase.SetUploadSuccessful(id);
                                sendmessagetoservicehandler(CGlobalHandlerTypes.UploadSaved);
                            } catch (Exception e) {
                            }
                        }
                    });

                    runnable.start();
                }
                break;
                // The file whose id is in arg1 gets a fixed upload error text. The activity is
                // told about the failure whether or not the database exists.
                case 205:
                    try {
                        int id = message.arg1;
                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (LGlobalData.DataBase != null) {
                                    LGlobalData.DataBase.SetUploadError(id, "Internet does not work well");
                                    myLog("DataBase.SetUploadError");
                                }
                            }
                        });
                        runnable.start();
                    } catch (Exception e) {
                        myLog("UploadWasUnseccessfull exception = " + e.getLocalizedMessage());
                    }
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.UploadWasUnsuccessfull);
                    break;
                // Both ordinals mark the file whose id is in arg1 as uploaded.
                case 206:
                case 201:
                    try {
                        int id = message.arg1;
                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (LGlobalData.DataBase != null) {
                                    LGlobalData.DataBase.SetUploadSuccessful(id);
                                    myLog("DataBase.Sent_File_has_been_sent id = " + id);
                                }
                            }
                        });
                        runnable.start();
                    } catch (Exception e) {
                        myLog("Sent_File_has_been_sent exception = " + e.getLocalizedMessage());
                    }
                    break;
                // The one-element array is an out parameter for the record's creation time. A
                // known last upload is shown at once, and the server is not asked again while the
                // record is younger than 6 days. For example, a record created three days ago
                // returns here. An unknown vehicle posts GetTrep01 and still falls through to the
                // online lookup, which needs internet.
                case 102:
                    try {
                        String VehicleId = (String) message.obj;
                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                myLog("GetVehicleUnitReadData VehicleId = " + VehicleId);
                                if (LGlobalData.DataBase != null) {
                                    Calendar[] created_at = new Calendar[1];
                                    Calendar lastuploadtime = LGlobalData.DataBase.Get_vehiclelastreadanduploaded(VehicleId, created_at);
                                    if (lastuploadtime != null) {
                                        myLog("lastuploadtime = " + CAccessories.DatetoyyyyMMdd(lastuploadtime) + " created_at = " + CAccessories.DatetoyyyyMMdd(created_at[0]));
                                        sendingmessagetoMainnactivity(CGlobalHandlerTypes.Show_Vehicle_lastUpload_time, lastuploadtime);
                                        if (created_at[0] != null) {
                                            myLog("CAccessories.DatesAddDay(created_at[0],6) =" + CAccessories.DatetoyyyyMMdd(CAccessories.DatesAddDay(created_at[0], 6)));
                                            if (CAccessories.DatesAddDay(created_at[0], 6).after(CAccessories.calendarnowUTC())) {
                                                myLog("CAccessories.DatesAddDay(created_at[0],6).after(CAccessories.calendarnowUTC())");
                                                return;
                                            }
                                        }
                                    } else {
                                        sendmessagetoservicehandler(CGlobalHandlerTypes.GetTrep01);
                                    }
                                }
                                if (!LAccessories.CheckEnabledInternetConnections(LGlobalData.context)) {
                                    myLog("Internet does not work");
                                    return;
                                }
                                String cmd = new LCreateJson().CommandGetVehicleUnitData(VehicleId);
                                myLog("Command = " + cmd);
                                if (MSettings.debugserver) {
                                    cQueueJsonHandler.QueueJson.add(new CQueueJsonItem(CUploadTypes.CheckVehicle_lastUpload_time, "https://testing.example/api/vehicle-last-read", cmd, 0));
                                } else {
                                    cQueueJsonHandler.QueueJson.add(new CQueueJsonItem(CUploadTypes.CheckVehicle_lastUpload_time, "https://service-a.example/api/vehicle-last-read", cmd, 0));
                                }
                            }
                        });
                        runnable.start();
                    } catch (Exception e) {
                    }
                    break;
                // The last card statement held by the front manager is re-sent to the activity.
                case 191:
                    try {
                        if (manageFrontBluetooth != null) {
                            CardStatements laststatement = manageFrontBluetooth.laststatement;
                            sendingmessagetoMainnactivity(CGlobalHandlerTypes.CardStatementInTachograph, laststatement);
                        }
                    } catch (Exception e) {
                    }
                    break;
                // The last reading time is cached globally. The current card statement is
                // refreshed and the activity is told to show the reading time.
                case 104:
                    try {
                        LGlobalData.Vehicle_lastReading_time = (Calendar) message.obj;
                        myLog("Vehicle_lastReading_time = " + CAccessories.DatetoyyyyMMdd(LGlobalData.Vehicle_lastReading_time));
                        if (manageFrontBluetooth != null) {
                            CardStatements laststatement = manageFrontBluetooth.laststatement;
                            sendingmessagetoMainnactivity(CGlobalHandlerTypes.CardStatementInTachograph, laststatement);
                        }
                        sendingmessagetoMainnactivity(CGlobalHandlerTypes.Show_Vehicle_lastReading_time);
                    } catch (Exception e) {
                    }
                    break;
                // The answer is decoded for the vehicle id cached in LGlobalData, not one carried
                // by the message. The result is stored and shown.
                case 103:
                    try {
                        String answer = (String) message.obj;
                        myLog("Vehicle_lastUpload_time answer = " + answer);
                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Calendar Last_Upload_at = DecodeJsons.DecoderVehicleData(answer, LGlobalData.VehicleId);
                                if (LGlobalData.DataBase != null) {
                                    LGlobalData.DataBase.Set_vehiclelastreadanduploaded(LGlobalData.VehicleId, Last_Upload_at);
                                }
                                myLog("Last_Upload_at = " + CAccessories.DatetoyyyyMMddHHmmss(Last_Upload_at));
                                sendingmessagetoMainnactivity(CGlobalHandlerTypes.Show_Vehicle_lastUpload_time, Last_Upload_at);
                            }
                        });
                        runnable.start();
                    } catch (Exception e) {
                    }
                    break;
                case 110:
                    try {

                        String LicensePlate = (String) message.obj;

                        myLog("NumberPlate = " + LicensePlate);
                        sendingmessagetoMainnactivity(CGlobalHandlerTypes.NumberPlate, LicensePlate);
                    } catch (Exception e) {
                    }
                    break;
                case 207:
                    myLog("UploadSaved");
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.UploadSaved);
                    break;
                // Orientation is locked while the tachograph reads the card. Without a front
                // manager the device is started first. Otherwise the manager is told to receive
                // from any slot.
                case 135:
                    myLog("StartCardReadingByTachograph");
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.LockOrientation);
                    if (manageFrontBluetooth == null) {
                        startdevice();
                    } else {
                        manageFrontBluetooth.ReceiveAnySlotViaFront(true);
                    }

                    break;
                // The cases from here to ordinal 136 only relay progress or stage events to the
                // activity. Where they carry a date or progress values, those are copied into the
                // outgoing message.
                case 140:
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.GetTre01IsReady);
                    break;
                case 145:
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.TachographInitialization);
                    break;
                case 154:
                    try {
                        int progress = message.arg1;
                        int maxstep = message.arg2;
                        sendingmessagetoMainnactivity(CGlobalHandlerTypes.SendingPositionOfTachographReading, progress, maxstep);
                    } catch (Exception e) {
                    }
                    break;
                case 146:
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.ReadTrep01);
                    break;
                case 147:
                    try {
                        Calendar Date = (Calendar) message.obj;
                        int progress = message.arg1;
                        int maxstep = message.arg2;
                        myLog("ReadTrep02 time = " + LAccessories.DatetoyyyyMMdd(Date) + " progress = " + progress + " maxstep = " + maxstep);
                        sendingmessagetoMainnactivity(CGlobalHandlerTypes.ReadTrep02, Date, progress, maxstep);
                    } catch (Exception e) {
                    }
                    break;
                case 148:
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.ReadTrep03);
                    break;
                case 150:
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.ReadTrep05);
                    break;
                case 136:
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.ReadinCardByTachograph);
                    break;
                // Every JSON error reaches the activity. The subscription errors listed also stop
                // all devices through the service handler. Json_No_Subscription and every other
                // error are only logged.
                case 246:
                    try {
                        CJsonErrors jsonErrors = (CJsonErrors) message.obj;
                        myLog("jsonErrors = " + jsonErrors.name());
                        sendingmessagetoMainnactivity(CGlobalHandlerTypes.jsonErrors, jsonErrors);
                        switch (jsonErrors) {
                            case Json_No_Subscription:
                                myLog("Json_No_Subscription");
                                break;
                            case Json_Company_Doesnothave_subscription:
                            case Json_Company_Subscription_DoesNotHave_MorePlace:
                            case Json_Subscription_expired:
                            case Json_Subscription_Fault:
                            case Json_SUBSCRIPTION_EXPIRED:
                                sendmessagetoservicehandler(CGlobalHandlerTypes.StopDevices);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                    }
                    break;
                // Marks deadlines as not written to the calendar, then deletes every stored
                // calendar entry and its saved iCalUID.
                case 345:
                    try {
                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (LGlobalData.DataBase == null) return;
                                CGlobalDatas.Deadline_is_written_into_Google_Calendar = TriState.no;
                                LGlobalData.DataBase.SAVE_Deadline_is_written_into_Google_Calendar();
                                ArrayList<GoogleCalendarStr> googleCalendarStrlist = LGlobalData.DataBase.Get_AllExistediCalUID();
                                if (googleCalendarStrlist == null) return;
                                GoogleCalendarProcesses googleCalendarProcesses = new GoogleCalendarProcesses(CGlobalDatas.context);
                                for (int i = 0; i < googleCalendarStrlist.size(); i++) {
                                    GoogleCalendarStr googleCalendarStr = googleCalendarStrlist.get(i);
                                    googleCalendarProcesses.DeleteCalendarEntry(googleCalendarStr.iCalUID);
                                    LGlobalData.DataBase.Delete_iCalUID(googleCalendarStr);
                                }

                            }
                        });
                        runnable.start();


                    } catch (Exception e) {
                    }
                    break;
                // Syncing runs only when the user setting is TriState.yes and no sync thread is
                // running. Unwritten deadlines are inserted and their new iCalUID stored. Entries
                // marked for deletion are removed from the calendar and from the database. The
                // finally block clears the busy flag on every path.
                case 344:
                    try {
                        myLog("CGlobalDatas.Deadline_is_written_into_Google_Calendar = " + CGlobalDatas.Deadline_is_written_into_Google_Calendar.name());
                        if (!CGlobalDatas.Deadline_is_written_into_Google_Calendar.equals(TriState.yes))
                            break;

                        myLog("Check_AllDeadlinesIswrittenIntoGoogleCalendar_Thread_is_Runing = " + Check_AllDeadlinesIswrittenIntoGoogleCalendar_Thread_is_Runing.toString());
                        if (Check_AllDeadlinesIswrittenIntoGoogleCalendar_Thread_is_Runing) break;
                        Check_AllDeadlinesIswrittenIntoGoogleCalendar_Thread_is_Runing = true;

                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                if (LGlobalData.DataBase == null) {
                                    Check_AllDeadlinesIswrittenIntoGoogleCalendar_Thread_is_Runing = false;
                                    return;
                                }
                                {
                                    ArrayList<GoogleCalendarStr> googleCalendarStrlist = LGlobalData.DataBase.Get_UnwrittenDeadlines();
                                    if (googleCalendarStrlist != null) {
                                        GoogleCalendarProcesses googleCalendarProcesses = new GoogleCalendarProcesses(CGlobalDatas.context);
                                        for (int j = 0; j < googleCalendarStrlist.size(); j++) {
                                            GoogleCalendarStr googleCalendarStr = googleCalendarStrlist.get(j);
                                            googleCalendarStr.iCalUID = googleCalendarProcesses.InsertEvent(googleCalendarStr);
                                            LGlobalData.DataBase.Update_Diary_iCalUID(googleCalendarStr);
                                        }
                                    }
                                }

                                {
                                    ArrayList<GoogleCalendarStr> googleCalendarForDeleting = LGlobalData.DataBase.Get_iCalUIDForDeleting();
                                    if (googleCalendarForDeleting != null) {
                                        GoogleCalendarProcesses googleCalendarProcesses = new GoogleCalendarProcesses(CGlobalDatas.context);
                                        for (int i = 0; i < googleCalendarForDeleting.size(); i++) {
                                            GoogleCalendarStr googleCalendarStr = googleCalendarForDeleting.get(i);
                                            googleCalendarProcesses.DeleteCalendarEntry(googleCalendarStr.iCalUID);
                                            LGlobalData.DataBase.Delete_iCalUID(googleCalendarStr);
                                        }
                                    }
                                }


                                } finally {
                                Check_AllDeadlinesIswrittenIntoGoogleCalendar_Thread_is_Runing = false;
                                }

                            }
                        });
                        runnable.start();


                    } catch (Exception e) {
                    }
                    break;
                case 49: {
                    Thread runnable = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (LGlobalData.DataBase != null) {
                                LGlobalData.DataBase.Save_Front005_device(CGlobalDatas.device);
                            }
                        }
                    });
                    runnable.start();
                }
                break;
                // Joins all downloaded memory chunks, in queue order, into one byte array. It
                // stores that array as a raw-data row stamped with the reading time that
                // DonwloadTachographIndirectly finds in it, then asks for raw-data processing. The
                // isLocked test is a cheap early exit, and tryLock is what actually keeps
                // concurrent threads out.
                case 372:
                    try {
                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                myLog("Memory is downloaded");
                                if (LBluetoothmodule.readMemoryData == null) {
                                    myLog("readMemoryData == null");
                                    return;
                                }
                                if (LBluetoothmodule.readMemoryData.size() == 0) {
                                    myLog("readMemoryData == 0");
                                    return;
                                }
                                if (MemoryIsDownloadedLock.isLocked()) return;
                                if (!MemoryIsDownloadedLock.tryLock()) return;
                                try {
                                myLog("MemoryIsDownloaded size = " + LBluetoothmodule.readMemoryData.size());
                                byte[] memory = null;
                                while (LBluetoothmodule.readMemoryData.size() > 0) {
                                    memory = LBluetoothmodule.concatbytearrays(memory, (byte[]) LBluetoothmodule.readMemoryData.poll());
                                }
                                RowDataStr rowData = new RowDataStr(memory);
                                if (LGlobalData.DataBase != null) {
                                    rowData.Ddd_time = new DonwloadTachographIndirectly(memory, CGlobalDatas.handlerMyService).Ddd_reading_Time;
                                    myLog("Ddd_time = " + CAccessories.DatetoyyyyMMddHHmm(rowData.Ddd_time));
                                    rowData.id = LGlobalData.DataBase.SaveRowData(memory, rowData.Ddd_time);
                                    sendmessagetoservicehandler(CGlobalHandlerTypes.GetRowdata);
                                }
                                } finally {
                                MemoryIsDownloadedLock.unlock();
                                }
                            }
                        });
                        runnable.start();
                    } catch (Exception e) {
                    }
                    break;
                case 373:
                    try {
                        int position = message.arg1;
                        sendingmessagetoMainnactivity(CGlobalHandlerTypes.MemoryDownloading, position);
                    } catch (Exception e) {
                    }
                    break;
                // Takes raw-data rows one by one until GetRowData returns null, and constructing
                // DonwloadTachographIndirectly processes each row. A row reported as DataFault is
                // deleted, the front device's partition is formatted and the loop ends. Other rows
                // are deleted after processing, and the activity is notified for each.
                case 374:
                    try {
                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                myLog("GetRowdata");
                                if (GetRowdataLock.isLocked()) {
                                    myLog("GetRowdataLock.isLocked()");
                                    return;
                                }
                                try {
                                    if (!GetRowdataLock.tryLock()) {
                                        myLog("!GetRowdataLock.tryLock()");
                                        return;
                                    }
                                    myLog("GetRowdata 2");
                                    if (LGlobalData.DataBase != null) {
                                        sendingmessagetoMainnactivity(CGlobalHandlerTypes.StartDddProcess);
                                        while (true) {
                                            RowDataStr rowData = LGlobalData.DataBase.GetRowData();
                                            if (rowData == null) {
                                                sendingmessagetoMainnactivity(CGlobalHandlerTypes.StopDddProcess);
                                                GetRowdataLock.unlock();
                                                return;
                                            }
                                            myLog("rowData = " + CAccessories.byteArrayToHex(rowData.data));
                                            myLog("rowData.Ddd_time:" + CAccessories.DatetoyyyyMMdd_HHmmtoFilename(rowData.Ddd_time));
                                            if (new DonwloadTachographIndirectly(rowData.data, rowData.Ddd_time, CGlobalDatas.handlerMyService, manageFrontBluetooth).DataFault) {
                                                if (LGlobalData.DataBase != null) {
                                                    if (rowData != null) {
                                                        LGlobalData.DataBase.DeleteRowData(rowData.id);
                                                    } else {
                                                        LGlobalData.DataBase.DeleteRowData();
                                                    }
                                                    if (manageFrontBluetooth != null) {
                                                        manageFrontBluetooth.formatF2partició();
                                                    }
                                                }
                                                GetRowdataLock.unlock();
                                                return;
                                            }
                                            if (LGlobalData.DataBase != null) {
                                                if (rowData != null) {
                                                    LGlobalData.DataBase.DeleteRowData(rowData.id);
                                                } else {
                                                    LGlobalData.DataBase.DeleteRowData();
                                                }
                                            }
                                            sendingmessagetoMainnactivity(CGlobalHandlerTypes.UploadSaved);
                                            sendingmessagetoMainnactivity(CGlobalHandlerTypes.CardReadingWasSuccessfull);
                                        }
                                    }
                                } finally {
                                    // The early returns already unlock. The isHeldByCurrentThread
                                    // check keeps this block from unlocking twice, which would
                                    // throw IllegalMonitorStateException, and still releases the
                                    // lock after an exception.
                                    if (GetRowdataLock != null && GetRowdataLock.isHeldByCurrentThread()) {
                                        GetRowdataLock.unlock();
                                    }
                                }
                            }
                        });
                        runnable.start();
                    } catch (Exception e) {
                        myLog("GetRowdata exception = " + e.getLocalizedMessage());
                    }
                    break;
                case 137:
                    // ReadTachographFrom: the vehicle unit is read from the chosen day on, with the
                    // contents saved by CardReader_Configuration, through the front device.
                    if (message.obj != null && manageFrontBluetooth != null) {
                        // A clone is changed so the global downloader configuration keeps its own
                        // settings. The day count comes from DatesSubtructInDays on the chosen
                        // date.
                        DownloaderConfigurationStr fromday = (DownloaderConfigurationStr) CGlobalDatas.downloaderConfiguration.clone();
                        fromday.trep02 = Trep02.setabledays;
                        fromday.setabledays = CAccessories.DatesSubtructInDays((Calendar) message.obj);
                        manageFrontBluetooth.sendingmessagetoownhandler(CGlobalHandlerTypes.SendIndirectCommand, fromday);
                    }
                    break;
                // For Trep02.automatic, the start date is set to 90 days before now on the passed
                // configuration object itself. The configuration is then forwarded to the front
                // manager's own handler and logged field by field.
                case 375:
                    try {
                        DownloaderConfigurationStr command = (DownloaderConfigurationStr) message.obj;
                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (command == null) return;
                                if (command.trep02.equals(Trep02.automatic)) {
                                    command.automaticFrom = CAccessories.CalendarNowUTCAddDays(-90);
                                    if (LGlobalData.VehicleId != null) {
                                        LManageDDDDataBases bases = LGlobalData.DataBase;
                                    }
                                }
                                if (manageFrontBluetooth != null) {
                                    manageFrontBluetooth.sendingmessagetoownhandler(CGlobalHandlerTypes.SendIndirectCommand, command);
                                }
                                myLog("SendIndirectCommand");
                                myLog(command);
                            }
                        });
                        runnable.start();
                    } catch (Exception e) {
                        myLog("Exception exception = " + e.getLocalizedMessage());
                    }
                    break;
                // message.obj is read as a time only for indicator 2. For other indicators the
                // time is sent as null.
                case 376:
                    try {
                        int indicator = message.arg1;
                        int value = message.arg2;
                        Calendar time = indicator == 2 ? (Calendar) message.obj : null;
                        sendingmessagetoMainnactivity(CGlobalHandlerTypes.SendIndicator, indicator, value, time);
                    } catch (Exception e) {
                        myLog("SendIndicator exception = " + e.getMessage());
                    }
                    break;
                case 379:
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.LastTaskWasUnsuccessful);
                    break;
                case 380:
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.ProbablyTheCompanyCardIsMissing);
                    break;
                // Queues a request for the card reader's video switch settings.
                case 232:
                    myLog("GetYoutubeSwitchers");
                    try {
                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String youtubeSwitcherCardreader = CToolJson.getYoutubeSwitcherCardreader();
                                if (MSettings.debugserver) {
                                    cQueueJsonHandler.QueueJson.add(new CQueueJsonItem(CUploadTypes.youtubeswitcher, "https://testing.example/api/youtube-switcher", youtubeSwitcherCardreader, 0));
                                } else {
                                    cQueueJsonHandler.QueueJson.add(new CQueueJsonItem(CUploadTypes.youtubeswitcher, "https://service-a.example/api/youtube-switcher", youtubeSwitcherCardreader, 0));
                                }
                            }
                        });
                        runnable.start();
                    } catch (Exception e) {
                    }
                    break;
                // The decoded switch list replaces MSettings.YoutubeSwitcher. It is saved only
                // when decoding produced a list.
                case 258:
                    try {
                        String YoutubeSwitchers = (String) message.obj;
                        myLog("YoutubeSwitcherIsReady = " + YoutubeSwitchers);
                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MSettings.YoutubeSwitcher = MToolJson.DecodeYoutubeSwitcher(YoutubeSwitchers);
                                if (MSettings.YoutubeSwitcher != null) {
                                    myLog("youtubeSwitchersize =  " + MSettings.YoutubeSwitcher.size());
                                    if (LGlobalData.DataBase != null) {
                                        LGlobalData.DataBase.SaveYoutubeSwitcher("Cardreader");
                                    }
                                }
                            }
                        });
                        runnable.start();
                    } catch (Exception e) {
                    }
                    break;
                // Saves the chosen reader's address, name and type, then posts StartDevice. The
                // device therefore starts on the handler thread only after the save has finished.
                case 20:
                    try {
                        myLog_devices("SaveAndStartDevice:" + (String) message.obj);
                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (LGlobalData.DataBase == null) return;
                                LGlobalData.DataBase.addBluetoothDevice(LGlobalData.usablecradreadermacaddress, LGlobalData.usablecradreadername, LGlobalData.device);
                                sendmessagetoservicehandler(CGlobalHandlerTypes.StartDevice);
                                myLog_devices("SaveAndStartDevice finish");
                            }
                        });
                        runnable.start();
                    } catch (Exception e) {
                    }
                    break;
                // Asks the voice service whether a female voice exists for the language. The
                // outcome is stored per language, and the wait flag is cleared either way. Nothing
                // is sent while do_not_speak is set or the language is null.
                case 459:
                    try {
                        String Language = (String) message.obj;
                        myLog("Text_To_Google_Voice", "is_voice_exist = " + Language);
                        if (Language != null && !CGlobalDatas.do_not_speak) {
                            Thread runnable = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String cmd = MToolJson.Is_voice_exist(MSettings.IMEI, Language, Gender.female);
                                    myLog("Command = " + cmd);
                                    try {
                                        Concurrent_Http http = new Concurrent_Http();
                                        myLog("Text_To_Google_Voice", "answer = " + http.Send("https://service-b.example/api/available-google-voices", cmd, CGlobalDatas.handlerMyService, true));
                                        switch (http.jsonErrors) {
                                            case Json_RESULT_OK:
                                                myLog("Text_To_Google_Voice", "Json_RESULT_OK");
                                                if (LGlobalData.DataBase == null) return;
                                                LGlobalData.DataBase.SAVE_Is_voice_exist(Language, true);
                                                CGlobalDatas.wait_for_is_voice_exist = false;
                                                sendingmessagetoMainnactivity(CGlobalHandlerTypes.is_voice_exist);
                                                break;
                                            default:
                                                if (LGlobalData.DataBase == null) return;
                                                LGlobalData.DataBase.SAVE_Is_voice_exist(Language, false);
                                                myLog("Text_To_Google_Voice", "GetVoice jsonErrors = " + CGlobalHandlerTypes.jsonErrors.name());
                                                sendmessagetoservicehandler(CGlobalHandlerTypes.jsonErrors, http.jsonErrors);
                                                CGlobalDatas.wait_for_is_voice_exist = false;
                                                break;
                                        }
                                        System.gc();
                                        Thread.sleep(500);
                                    } catch (IOException | InterruptedException e) {
                                        myLogAlways("get_voice ioException = " + e.getLocalizedMessage());
                                    }
                                }
                            });
                            runnable.start();
                        }
                    } catch (Exception e) {
                        MAccessories.myLogError(group, "is_voice_exist exception = " + e.getMessage());
                    }
                    break;
                // Each voice is first looked up in the database cache. Only missing ones are
                // fetched, one request at a time with a 500 ms pause between them. A failure on
                // one voice is logged and the loop goes on with the next.
                case 458:
                    try {
                        ArrayList voices = (ArrayList) message.obj;
                        if (voices == null) break;
                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (LGlobalData.DataBase == null) return;
                                for (int i = 0; i < voices.size(); i++) {
                                    VoiceStr voiceStr = (VoiceStr) voices.get(i);
                                    voiceStr.voice_base64EncodedString = LGlobalData.DataBase.get_voice(voiceStr.text, voiceStr.language, voiceStr.gender, voiceStr.speaking_rate);
                                    if (voiceStr.voice_base64EncodedString == null) {
                                        myLog("Text_To_Google_Voice", "get_voices");
                                        String cmd = MToolJson.Command_Get_voice(MSettings.IMEI, voiceStr);
                                        myLog("Command = " + cmd);
                                        try {
                                            Concurrent_Http http = new Concurrent_Http();
                                            String answer = http.Send("https://service-b.example/api/translation-sound", cmd, CGlobalDatas.handlerMyService, true);
                                            myLog("Text_To_Google_Voice", "Command =" + cmd + "answer = " + answer);
                                            switch (http.jsonErrors) {
                                                case Json_RESULT_OK:
                                                    myLog("Text_To_Google_Voice", "Json_RESULT_OK voice = " + voiceStr.text);
                                                    voiceStr.voice_base64EncodedString = DecodeJsons.Decode_voice_base64EncodedString(answer);
                                                    if (LGlobalData.DataBase != null) {
                                                        LGlobalData.DataBase.Save_voice(voiceStr);
                                                    }
                                                    break;
                                                default:
                                                    myLog("Text_To_Google_Voice", "GetVoice jsonErrors = " + CGlobalHandlerTypes.jsonErrors.name());
                                                    break;
                                            }
                                            System.gc();
                                            Thread.sleep(500);
                                        } catch (IOException | InterruptedException e) {
                                            myLogAlways("get_voice ioException = " + e.getLocalizedMessage());
                                        }
                                    }
                                }
                            }
                        });
                        runnable.start();
                    } catch (Exception e) {
                    }
                    break;
                // Fetches one voice. The result goes to the voice handler before it is saved, so
                // playback does not wait for the database.
                case 457:
                    try {
                        VoiceStr voice = (VoiceStr) message.obj;
                        if (voice == null) break;
                        myLog("Text_To_Google_Voice_", "get_voice text = " + voice.text);
                        Thread runnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String cmd = MToolJson.Command_Get_voice(MSettings.IMEI, voice);
                                myLog("Text_To_Google_Voice_", "Command = " + cmd);
                                try {
                                    Concurrent_Http http = new Concurrent_Http();
                                    String answer = http.Send("https://service-b.example/api/translation-sound", cmd, CGlobalDatas.handlerMyService, true);
                                    myLog("Text_To_Google_Voice_", "answer = " + answer);
                                    switch (http.jsonErrors) {
                                        case Json_RESULT_OK:
                                            myLog("Text_To_Google_Voice_", "1. Json_RESULT_OK");
                                            voice.voice_base64EncodedString = DecodeJsons.Decode_voice_base64EncodedString(answer);
                                            sendmessageto_Google_Voice_handler(CGlobalHandlerTypes.voice_data, voice);
                                            if (LGlobalData.DataBase == null) return;
                                            LGlobalData.DataBase.Save_voice(voice);
                                            break;
                                        default:
                                            myLog("Text_To_Google_Voice_", "GetVoice jsonErrors = " + CGlobalHandlerTypes.jsonErrors.name());
                                            sendmessagetoservicehandler(CGlobalHandlerTypes.jsonErrors, http.jsonErrors);
                                            break;
                                    }
                                    System.gc();
                                    Thread.sleep(500);
                                } catch (IOException | InterruptedException e) {
                                    if (voice != null && voice.text != null) {
                                        try {
                                            System.gc();
                                            myLog("Text_To_Google_Voice_", "get_voice ioException = " + e.getLocalizedMessage() + " text = " + voice.text);
                                            myLog("Text_To_Google_Voice_", "get_voice ioException = " + e.getLocalizedMessage() + " Command =" + cmd);
                                            // The exception message is parsed as a numeric error
                                            // code. A message that is not a number ends in the
                                            // outer catch with nothing sent. The text-not-found
                                            // error retries once with skip_alltranslate_check set.
                                            // If that retry fails, an empty voice string is sent
                                            // so the voice handler still gets a reply.
                                            CJsonErrors errors = CJsonErrors.GetValue(Integer.parseInt(e.getLocalizedMessage()));
                                            if (errors.equals(CJsonErrors.Json_Text_not_found_in_the_Alltranslates_table)) {
                                                // retry without the translation table check
                                                voice.skip_alltranslate_check = true;
                                                String cmd2 = MToolJson.Command_Get_voice(MSettings.IMEI, voice);
                                                try {
                                                    Concurrent_Http http2 = new Concurrent_Http();
                                                    String answer2 = http2.Send("https://service-b.example/api/translation-sound", cmd2, CGlobalDatas.handlerMyService, true);
                                                    myLog("Text_To_Google_Voice_", "2 answer = " + answer2);
                                                    myLog("Text_To_Google_Voice_", "2 text = " + voice.text);
                                                    switch (http2.jsonErrors) {
                                                        case Json_RESULT_OK:
                                                            myLog("Text_To_Google_Voice_", " 2 Json_RESULT_OK");
                                                            voice.voice_base64EncodedString = DecodeJsons.Decode_voice_base64EncodedString(answer2);
                                                            sendmessageto_Google_Voice_handler(CGlobalHandlerTypes.voice_data, voice);
                                                            if (LGlobalData.DataBase == null) return;
                                                            LGlobalData.DataBase.Save_voice(voice);
                                                            break;
                                                        default:
                                                            myLog("Text_To_Google_Voice_", "GetVoice jsonErrors = " + errors.name());
                                                            break;
                                                    }
                                                    System.gc();
                                                    Thread.sleep(500);
                                                } catch (IOException e2) {
                                                    if (voice != null && voice.text != null && cmd2 != null) {
                                                        myLog("Text_To_Google_Voice_", "2 get_voice ioException = " + e2.getLocalizedMessage() + " text = " + voice.text);
                                                        myLog("Text_To_Google_Voice_", "2 get_voice ioException = " + e2.getLocalizedMessage() + " Command =" + cmd2);
                                                    } else {
                                                        myLog("Text_To_Google_Voice_", "get_voice ioException = " + e2.getLocalizedMessage());
                                                    }
                                                    voice.voice_base64EncodedString = "";
                                                    sendmessageto_Google_Voice_handler(CGlobalHandlerTypes.voice_data, voice);
                                                }
                                            }
                                        } catch (Exception ex) {
                                        }
                                        myLog("Text_To_Google_Voice_", "get_voice ioException = " + e.getLocalizedMessage() + " text = " + voice.text);
                                        myLog("Text_To_Google_Voice_", "get_voice ioException = " + e.getLocalizedMessage() + " Command =" + cmd);
                                    } else {
                                        myLog("Text_To_Google_Voice_", "get_voice ioException = " + e.getLocalizedMessage());
                                        voice.voice_base64EncodedString = "";
                                        sendmessageto_Google_Voice_handler(CGlobalHandlerTypes.voice_data, voice);
                                    }
                                }
                            }
                        });
                        runnable.start();
                    } catch (Exception e) {
                        MAccessories.myLogError(group, "GetGeocode exception = " + e.getMessage());
                    }
                    break;
                default:
                    break;
            }

            return true;
        }
    }

    /**
     * The handler is created only once per process, since it lives in a static holder. Later start
     * commands reuse the same handler and MyCallback.
     */
    private void createhandlerforservice() {
        if (CGlobalDatas.handlerMyService == null) {
            MyCallback mycallback = new MyCallback();
            CGlobalDatas.handlerMyService = new Handler(mycallback);

            if (CGlobalDatas.handlerMyService == null) {
                myLog("handlerMyService==null");
            }
            myLog("createhandlerforservice");
        }

    }

    /**
     * Every sendmessagetoservicehandler overload returns silently while the handler is null. Each
     * one puts the ordinal in what and the payload in arg1, arg2 or obj.
     */
    protected void sendmessagetoservicehandler(CGlobalHandlerTypes actualmessage, CJsonErrors jsonErrors) {
        if (CGlobalDatas.handlerMyService == null) return;

        Message msg = Message.obtain(null, actualmessage.ordinal());
        msg.what = actualmessage.ordinal();
        msg.obj = jsonErrors;
        CGlobalDatas.handlerMyService.sendMessage(msg);
    }

    /**
     * The time is attached as obj only when it is not null, so receivers must handle a missing
     * obj.
     */
    private void sendingmessagetoMainnactivity(CGlobalHandlerTypes actualmessage, int arg1, int arg2, Calendar time) {
        if (messengertomainactivity == null)
            return;
        Message msg = Message.obtain(null, actualmessage.ordinal());
        msg.what = actualmessage.ordinal();
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        if (time != null) msg.obj = time;
        try {
            messengertomainactivity.send(msg);
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Used for reading progress. position and maxstep go in arg1 and arg2, and the driver name in
     * obj.
     */
    private void sendingmessagetoMainnactivity(CGlobalHandlerTypes actualmessage, int position, int maxstep, String name) {


        if (messengertomainactivity == null)
            return;
        Message msg = Message.obtain(null, actualmessage.ordinal());
        msg.what = actualmessage.ordinal();
        msg.arg1 = position;
        msg.arg2 = maxstep;
        msg.obj = name;

        myLog("Name = " + name + " position = " + position + " maxstep = " + maxstep);
        try {
            messengertomainactivity.send(msg);

        } catch (RemoteException ignored) {
        }
    }

    /**
     * Every sendingmessagetoMainnactivity overload swallows RemoteException, so messages to a dead
     * activity are lost without error.
     */
    private void sendingmessagetoMainnactivity(CGlobalHandlerTypes actualmessage, CardStatements cardstatement) {
        if (messengertomainactivity == null)
            return;
        Message msg = Message.obtain(null, actualmessage.ordinal());
        msg.what = actualmessage.ordinal();
        msg.obj = cardstatement;
        try {
            messengertomainactivity.send(msg);
            myLog("message has been sent");

        } catch (RemoteException ignored) {
        }
    }

    private void sendingmessagetoMainnactivity(CGlobalHandlerTypes actualmessage, String numberplate) {


        if (messengertomainactivity == null)
            return;
        Message msg = Message.obtain(null, actualmessage.ordinal());
        msg.what = actualmessage.ordinal();
        msg.obj = numberplate;
        try {
            messengertomainactivity.send(msg);
            myLog("message has been sent actualmessage = " + actualmessage.name() + " msg = " + numberplate);
        } catch (RemoteException ignored) {
        }
    }

    private void sendingmessagetoMainnactivity(CGlobalHandlerTypes actualmessage, Calendar progressDate, int progress, int maxstep) {

        if (messengertomainactivity == null)
            return;
        Message msg = Message.obtain(null, actualmessage.ordinal());
        msg.what = actualmessage.ordinal();
        msg.arg1 = progress;
        msg.arg2 = maxstep;
        msg.obj = progressDate;
        try {
            messengertomainactivity.send(msg);

        } catch (RemoteException ignored) {
        }
    }

    private void sendingmessagetoMainnactivity(CGlobalHandlerTypes actualmessage, int position, int maxstep) {


        if (messengertomainactivity == null)
            return;
        Message msg = Message.obtain(null, actualmessage.ordinal());
        msg.what = actualmessage.ordinal();
        msg.arg1 = position;
        msg.arg2 = maxstep;

        try {
            messengertomainactivity.send(msg);

        } catch (RemoteException ignored) {
        }
    }

    private void sendingmessagetoMainnactivity(CGlobalHandlerTypes actualmessage, int position) {


        if (messengertomainactivity == null)
            return;
        Message msg = Message.obtain(null, actualmessage.ordinal());
        msg.what = actualmessage.ordinal();
        msg.arg1 = position;
        try {
            messengertomainactivity.send(msg);

        } catch (RemoteException ignored) {
        }
    }

    private void sendingmessagetoMainnactivity(CGlobalHandlerTypes actualmessage) {


        if (messengertomainactivity == null)
            return;
        Message msg = Message.obtain(null, actualmessage.ordinal());
        msg.what = actualmessage.ordinal();
        try {
            messengertomainactivity.send(msg);
            myLog("sendingmessagetoMainnactivity message has been sent = " + actualmessage.name());

        } catch (RemoteException ignored) {
        }
    }

    private void sendingmessagetoMainnactivity(CGlobalHandlerTypes actualmessage, CJsonErrors jsonErrors) {
        if (messengertomainactivity == null)
            return;
        Message msg = Message.obtain(null, actualmessage.ordinal());

        msg.what = actualmessage.ordinal();
        msg.obj = jsonErrors;
        try {
            messengertomainactivity.send(msg);
            myLog("message has been sent");
        } catch (RemoteException ignored) {
        }
    }

    private void sendingmessagetoMainnactivity(CGlobalHandlerTypes actualmessage, Calendar vehicle_lastUpload_time) {
        if (messengertomainactivity == null)
            return;
        Message msg = Message.obtain(null, actualmessage.ordinal());

        msg.what = actualmessage.ordinal();
        msg.obj = vehicle_lastUpload_time;
        try {
            messengertomainactivity.send(msg);
            myLog("message has been sent");
        } catch (RemoteException ignored) {
        }
    }

    /**
     * The int result is stored as decimal text in a SaveJsonStr together with the time. For
     * example, 42 becomes "42", which the response case parses back with Integer.parseInt.
     */
    private void sendmessagetoservicehandler(CGlobalHandlerTypes actualmessage, Calendar nextDdddFileDownloadTime, int result) {
        if (CGlobalDatas.handlerMyService == null) return;
        Message msg = CGlobalDatas.handlerMyService.obtainMessage();
        msg.what = actualmessage.ordinal();
        SaveJsonStr jsonStr = new SaveJsonStr(nextDdddFileDownloadTime, Integer.toString(result));
        msg.obj = jsonStr;
        CGlobalDatas.handlerMyService.sendMessage(msg);


    }

    /**
     * The int travels in arg1, where the upload error and success cases read it.
     */
    private void sendmessagetoservicehandler(CGlobalHandlerTypes actualmessage, int position) {
        if (CGlobalDatas.handlerMyService == null) return;
        Message msg = CGlobalDatas.handlerMyService.obtainMessage();
        msg.what = actualmessage.ordinal();
        msg.arg1 = position;
        CGlobalDatas.handlerMyService.sendMessage(msg);
    }

    private void sendmessagetoservicehandler(CGlobalHandlerTypes actualmessage, Calendar currentTime) {
        if (CGlobalDatas.handlerMyService == null) return;
        Message msg = CGlobalDatas.handlerMyService.obtainMessage();
        msg.what = actualmessage.ordinal();
        msg.obj = currentTime;
        CGlobalDatas.handlerMyService.sendMessage(msg);
    }

    private void sendmessagetoservicehandler(CGlobalHandlerTypes actualmessage, String text) {
        if (CGlobalDatas.handlerMyService == null) return;
        Message msg = CGlobalDatas.handlerMyService.obtainMessage();
        msg.what = actualmessage.ordinal();
        msg.obj = text;
        CGlobalDatas.handlerMyService.sendMessage(msg);

    }

    private void sendmessagetoservicehandler(CGlobalHandlerTypes actualmessage) {
        if (CGlobalDatas.handlerMyService == null) return;

        {
            Message msg = CGlobalDatas.handlerMyService.obtainMessage();
            msg.what = actualmessage.ordinal();
            CGlobalDatas.handlerMyService.sendMessage(msg);
        }

    }

    /**
     * The end-user overloads use obtainMessage, which sets the target handler. Each one drops the
     * message while handlertoenduser is null.
     */
    private void sendmessagetoenduserhandler(CGlobalHandlerTypes actualmessage) {
        if (MyService.handlertoenduser == null) return;
        {
            Message msg = MyService.handlertoenduser.obtainMessage();
            msg.what = actualmessage.ordinal();
            MyService.handlertoenduser.sendMessage(msg);
        }

    }

    private void sendmessagetoenduserhandler(CGlobalHandlerTypes actualmessage, int position, int maxstep) {
        if (MyService.handlertoenduser == null) return;
        Message msg = MyService.handlertoenduser.obtainMessage();
        msg.what = actualmessage.ordinal();
        msg.arg1 = position;
        msg.arg2 = maxstep;
        MyService.handlertoenduser.sendMessage(msg);
    }

    private void sendmessagetoenduserhandler(CGlobalHandlerTypes actualmessage, String message) {
        if (handlertoenduser == null) return;
        myLog("sendmessagetoenduserhandler actualmessage = " + actualmessage.name() + " message = " + message);
        Message msg = handlertoenduser.obtainMessage();
        msg.what = actualmessage.ordinal();
        msg.obj = message;
        handlertoenduser.sendMessage(msg);

    }

    private void sendmessagetoenduserhandler(CGlobalHandlerTypes actualmessage, CardStatements cardstatement) {
        if (handlertoenduser == null) return;
        myLog("sendmessagetoenduserhandler actualmessage = " + actualmessage.name());
        Message msg = handlertoenduser.obtainMessage();
        msg.what = actualmessage.ordinal();
        msg.obj = cardstatement;
        handlertoenduser.sendMessage(msg);

    }


    /**
     * Voice results, including empty ones after a failed fetch, go to the voice handler when it
     * exists.
     */
    private void sendmessageto_Google_Voice_handler(CGlobalHandlerTypes actualmessage, VoiceStr voiceStr) {
        if (CGlobalDatas.Google_Voice_handler == null) return;

        Message msg = CGlobalDatas.Google_Voice_handler.obtainMessage();
        msg.what = actualmessage.ordinal();
        msg.obj = voiceStr;
        CGlobalDatas.Google_Voice_handler.sendMessage(msg);

    }


    /**
     * type is used as the notification id, so a later call with the same type replaces the earlier
     * notification.
     */
    private void sendNotification(String messageBody, int type) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = getNotification(messageBody);
        notificationManager.notify(type, notification);

    }

    /**
     * Channel id and name for the foreground-service notification on API 26 and above.
     */
    final static String CHANNEL_ID = "CardReader_ID";
    final static String CHANNEL_NAME = "Card reader service";

    /**
     * API 26 and above needs a notification channel, so the builder path is chosen by SDK level.
     */
    private Notification getNotification(CharSequence message) {
        if (Build.VERSION.SDK_INT < 26)
            return getNotification_SDK_1(message);
        else
            return getNotification_SDK_26(message);

    }

    /**
     * The channel is created on every call. Creating a channel whose id already exists is allowed
     * and does not make a duplicate. Sound and badge are turned off, and tapping the notification
     * opens MainActivity through an immutable PendingIntent.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private Notification getNotification_SDK_26(CharSequence message) {
        NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setSound(null, null);
        channel.setShowBadge(false);
        mNotificationManager.createNotificationChannel(channel);

        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification =
                new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                        .setContentTitle(getText(R.string.app_name))
                        .setContentText(message)
                        .setSmallIcon(R.drawable.cardreadersmalicon)
                        .setContentIntent(contentIntent)
                        .setOnlyAlertOnce(true)
                        .setAutoCancel(true)
                        .build();
        return notification;
    }

    /**
     * The builder without a channel id serves systems older than API 26.
     */
    private Notification getNotification_SDK_1(CharSequence message) {
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification =
                new Notification.Builder(getApplicationContext())
                        .setContentTitle(getText(R.string.app_name))
                        .setContentText(message)
                        .setSmallIcon(R.drawable.cardreadersmalicon)
                        .setContentIntent(contentIntent)
                        .setOnlyAlertOnce(true)
                        .setAutoCancel(true)
                        .build();
        return notification;
    }



    /**
     * A count of zero cancels every notification of this app. Otherwise the count is added to the
     * text, for example 3 gives "<localized text> 3", and also used as the badge number.
     */
    void ShowBadge(Context context, int value) {
        myLog("ShowBadge value:" + value);
        if (value == 0) CancelAll(context);
        else ShowBadgedNotofication(context, getText(R.string.app_name).toString(), getText(R.string.Unuploaded_data_file).toString(),
                getText(R.string.The_number_of_unuploaded_files_is_on_your_phone).toString().concat(" ").concat(String.valueOf(value)), value);
    }

    /**
     * cancelAll removes every notification posted by this app, not only the badge notification.
     */
    private static void CancelAll(Context context) {
        NotificationManager mNotify = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotify != null) mNotify.cancelAll();
    }


    /**
     * The fixed id 7700 makes each call replace the previous badge notification. The
     * low-importance, silent channel is created only when missing. Ongoing with auto-cancel off
     * keeps the notification until the count reaches zero. The pre-O branch uses title instead of
     * titleonoreo, and the channel id has no effect there.
     */
    private void ShowBadgedNotofication(Context context, String title, String titleonoreo, String delvieryuploadableDDD_Files_No, int howmanyunreadmessages) {

        {
            PendingIntent pendingIntent = null;
            {

                Intent intent = new Intent(context, MainActivity.class);

                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationManager playchnnelManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                if (playchnnelManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = playchnnelManager.getNotificationChannel("BADGECHANNEL");
                        if (channel == null) {
                            channel = new NotificationChannel("BADGECHANNEL", "Badge Notification Channel", NotificationManager.IMPORTANCE_LOW);
                            channel.setSound(null, null);
                        }
                        playchnnelManager.createNotificationChannel(channel);
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "BADGECHANNEL")
                                .setOngoing(true)
                                .setAutoCancel(false)
                                .setNumber(howmanyunreadmessages)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(titleonoreo)
                                .setContentText(delvieryuploadableDDD_Files_No)
                                .setContentIntent(pendingIntent);
                        playchnnelManager.notify(7700, mBuilder.build());
                    } else {
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "BADGECHANNEL")
                                .setOngoing(true)
                                .setAutoCancel(false)
                                .setNumber(howmanyunreadmessages)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(title)
                                .setContentText(delvieryuploadableDDD_Files_No)
                                .setContentIntent(pendingIntent);
                        playchnnelManager.notify(7700, mBuilder.build());
                    }


                }


            }
        }
    }

    /**
     * Reads the whole file with a single read call into an array sized from File.length(). A
     * missing file has length 0 and makes FileInputStream throw, so the method returns null. An
     * empty existing file gives a zero-length array.
     */
    private byte[] GetFile(String filename) {

        byte[] imageinbuffer = null;

        File yourFile = new File(filename);
        int size = (int) yourFile.length();

        byte[] bytes = new byte[size];

        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(yourFile));
            buf.read(bytes, 0, bytes.length);
            buf.close();
            imageinbuffer = bytes;
            bytes = null;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return imageinbuffer;
    }

    /**
     * All debug output goes to logcat at error level under the given tag.
     */
    private static void myLoge(String group, String message) {
        if (debug) Log.e(group, message);
    }

    private static void myLoge(String message) {
        if (debug) myLoge(group, message);
    }

    /**
     * Writes each debug line both to the LAccessories log and to logcat.
     */
    private static void myLog(String group, String message) {
        if (debug) {
            LAccessories.myLog(group, message);
            myLoge(group, message);
        }
    }

    private static void myLog(String message) {
        if (debug) myLog(group, message);
    }

    /**
     * Uses the Devices tag so device start and stop lines can be filtered apart from the rest.
     */
    private static void myLog_devices(String message) {
        if (debug) myLog(Devices_group, message);
    }

    /**
     * Builds one line with every field framed by the separator ";". For example, it starts
     * ";"DownloaderConfigurationStr:";"";"Overview =";"true";". A null configuration logs a single
     * notice instead.
     */
    private void myLog(DownloaderConfigurationStr MconfigurationSetting) {
        if (debug) {
            if (MconfigurationSetting == null) {
                myLog("DownloaderConfigurationStr == null");

            } else {
                String list = "";
                String Separator = "\";\"";

                list = list.concat(Separator).concat("DownloaderConfigurationStr:").concat(Separator);
                list = list.concat(Separator).concat("Overview =").concat(Separator).concat(String.valueOf(MconfigurationSetting.Overview)).concat(Separator);
                list = list.concat(Separator).concat("Activities =").concat(Separator).concat(String.valueOf(MconfigurationSetting.Activities)).concat(Separator);
                list = list.concat(Separator).concat("trep02 =").concat(Separator).concat(MconfigurationSetting.trep02.name()).concat(Separator);
                list = list.concat(Separator).concat("setabledays =").concat(Separator).concat(String.valueOf(MconfigurationSetting.setabledays)).concat(Separator);
                list = list.concat(Separator).concat("EventsandFaults =").concat(Separator).concat(String.valueOf(MconfigurationSetting.EventsandFaults)).concat(Separator);
                list = list.concat(Separator).concat("DetailedSpeed =").concat(Separator).concat(String.valueOf(MconfigurationSetting.DetailedSpeed)).concat(Separator);
                list = list.concat(Separator).concat("TechnicalData =").concat(Separator).concat(String.valueOf(MconfigurationSetting.TechnicalData)).concat(Separator);
                list = list.concat(Separator).concat("DriverCard =").concat(Separator).concat(String.valueOf(MconfigurationSetting.DriverCard)).concat(Separator);
                list = list.concat(Separator).concat("Slot0DriverCard =").concat(Separator).concat(String.valueOf(MconfigurationSetting.Slot0DriverCard)).concat(Separator);
                list = list.concat(Separator).concat("Slot1DriverCard =").concat(Separator).concat(String.valueOf(MconfigurationSetting.Slot1DriverCard)).concat(Separator);


                myLog(list);
            }
        }
    }

    /**
     * Ignores the debug flag, writing to logcat and to the CAccessories log, so it is used for
     * exceptions that should always be recorded.
     */
    private void myLogAlways(String message) {
        myLoge(group, message);
        CAccessories.myLog(group, message);
    }
}
