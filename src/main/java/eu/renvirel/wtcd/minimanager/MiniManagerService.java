/*
 * Runs as a foreground service that owns the program's message loop. Screens, device managers, the
 * database and the request queue all post to one handler, and its callback dispatches each message
 * type, answering through the screens' handler or through the main screen's Messenger. Requests to
 * the back end go into a shared queue as items made of a request kind, a URL and a JSON body. The
 * error report, the driver login and the voice check are instead sent directly on their own
 * threads. Slow work such as parsing files, analysing memory rows, uploads, calendar writes and
 * geocoding runs off the main thread and reports back by posting further messages. onStartCommand
 * has to run before the rest, because it creates the handler and then the database and queue that
 * answer through it.
 */
package eu.renvirel.wtcd.minimanager;

import BravoNo.LBluetoothCommunication.DonwloadTachographIndirectly;
import BravoNo.LBluetoothCommunication.LBluetoothmodule;
import BravoNo.LBluetoothCommunication.LManageFrontBluetooth;

import CalleTec.LGlobalData;

import CydaLix.ACS_ManageBluetoothCardReader;

import MelsaTec.MelsaTec_2;

import QuaveVex.LManageUSBCradReader;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Database.RowDataStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.DownloaderConfigurationStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.FilesStatementStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.GDPRStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.GoogleCalendarStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.Start_EndTermStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.Trep02;
import eu.renvirel.stygy.commonlibrary.CGlobals.TriState;
import eu.renvirel.stygy.commonlibrary.CGlobals.VoiceStr;
import eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors;
import eu.renvirel.stygy.commonlibrary.CInternet.CQueueJsonHandler;
import eu.renvirel.stygy.commonlibrary.CInternet.CQueueJsonItem;
import eu.renvirel.stygy.commonlibrary.CInternet.CRegistrationdataStr;
import eu.renvirel.stygy.commonlibrary.CInternet.CUploadTypes;
import eu.renvirel.stygy.commonlibrary.CInternet.Concurrent_Http;
import eu.renvirel.stygy.commonlibrary.CInternet.DecodeJsons;
import eu.renvirel.stygy.commonlibrary.CInternet.SaveJsonStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.CountriesAndCodes;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.community_tax_numberStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.WebShopUserStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WorkTimeStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.DestinationStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.MonthView.HolidayStr;
import eu.renvirel.stygy.commonlibrary.IMI.Driver_TokenStr;
import eu.renvirel.stygy.commonlibrary.IMI.Posting_ConfirmationStr;
import eu.renvirel.stygy.commonlibrary.IMI.Posting_declarationStr;
import eu.renvirel.stygy.commonlibrary.Minimumwage.DriverLoginStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.stygy.commonlibrary.googlecalendar.GoogleCalendarProcesses;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTheoreticals;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MManageDDDDataBase;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MLocationManagerUtils.MLocationManagerUtility;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mcommunication.Minternet.MToolJson;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MToolWorker;
import eu.renvirel.wtcd.minimanager.Error_message.CompressLogFiles_;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Planner.Watch_data_connection;
import eu.renvirel.wtcd.minimanager.Posting.Show_all_posting_declarations;
import eu.renvirel.wtcd.minimanager.Settings.BorderCrossing.Border_Crossing_warning;

import GarraVik.LCreateJson;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The MiniManager service, the MiniManager program's counterpart of the card reader's MyService.
 * It creates MiniGlobalDatas.database and MiniGlobalDatas.handlerMiniManagerService, handles the
 * messages the MiniManager screens send to that handler and answers them through
 * MiniGlobalDatas.handlertoenduser. Requests to the back end go through CQueueJsonHandler, whose
 * answers come back to the same handler; the device managers of the L library read the cards and
 * the vehicle unit, and their reading states go to the main screen through the Messenger it
 * passes in the start intent (extra "messenger").
 */
public class MiniManagerService extends Service {
    /**
     * Tag under which myLog writes its lines, both to the platform log and to the library's own
     * log.
     */
    static String group = "MiniManagerService";
    /**
     * Read once when the class loads, so changing the global later does not switch this class's
     * logging on or off.
     */
    static Boolean debug = CGlobalDatas.Debug_version;

    /**
     * Request kinds whose URL no code names use the hosts' /api/ form with the request kind's name.
     */
    static final String API = "https://service-a.example/api/";
    /**
     * url() uses this host in place of API whenever MSettings.debugserver is set, for example
     * "registration" then goes to the testing host's /api/registration.
     */
    static final String TESTING_API = "https://testing.example/api/";
    /**
     * voicecheck reaches the neighbouring endpoint by replacing the last path segment
     * "translation-sound" with "available-google-voices", so that segment must stay at the end of
     * this string.
     */
    static final String VOICE_URL = "https://service-b.example/api/translation-sound";

    /**
     * Static so that the static queue() helpers can reach it. It is created once in onStartCommand
     * and set back to null in onDestroy, and while it is null queue() quietly drops every item.
     */
    private static CQueueJsonHandler cQueueJsonHandler;
    /**
     * At most one of these four device managers is non-null at a time, because startdevice always
     * calls stopdevices before creating the manager chosen in the settings.
     */
    private static LManageUSBCradReader manageUSBCradReader;
    private static MelsaTec_2 manageBluetooth;
    private static LManageFrontBluetooth manageFrontBluetooth;
    private static ACS_ManageBluetoothCardReader acs_manageBluetoothCardReader;
    /**
     * Replaced by each start intent that carries one. While it is null, every message meant for
     * the main screen is dropped without error.
     */
    private Messenger messengertomainactivity = null;
    /**
     * Kept in a field so onDestroy can unregister the same receiver instance that onCreate
     * registered.
     */
    BroadcastReceiver tickReceiver = null;
    /**
     * Passed to the front device manager when it is created; nothing in this class assigns it
     * afterwards.
     */
    Boolean oldversionfirmwareversion = true;
    /** A terminal id made at this start, saved once the database is ready. */
    boolean newterminalid = false;
    /** The platform's geocoder gives the country of each fix, one fix after the other, off the main thread. */
    Geocoder geocoder = null;
    /**
     * A single worker thread, so lookups run one after another in the order the fixes arrive. The
     * read, compare and write of Actual_country in country() never overlaps with another lookup.
     */
    private static final ExecutorService locating = Executors.newSingleThreadExecutor();

    /**
     * Shares the service context and assets with the libraries' static globals, goes to the
     * foreground, and registers the minute-tick receiver.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any manager, database or queue exists, so any code that later reads these
        // statics finds this service as its context.
        LGlobalData.context = MSettings.context = this;
        LGlobalData.assetManager = MSettings.assetManager = CGlobalDatas.assetManager = getAssets();
        // The foreground notification uses id 1001. getNotification creates its channel first,
        // since on Android 8 and later a notification whose channel does not exist is not shown.
        startForeground(1001, getNotification());
        geocoder = new Geocoder(this);
        // ACTION_TIME_TICK reaches only receivers registered in code; it drives the screens' clock.
        tickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_TIME_TICK.equals(intent.getAction()))
                    sendmessagetoservicehandler(CGlobalHandlerTypes.click_minute, null);
            }
        };
        // The receiver stays registered until onDestroy. Every tick posts click_minute to the
        // service handler, which relays it to the screens.
        registerReceiver(tickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * Not bindable. Returning null means components reach the service only through start intents
     * and the shared handlers.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * May run many times over the service's life. Each step is guarded, so a repeated start
     * creates nothing twice and only refreshes the Messenger.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without the "messenger" extra, or with a null intent, keeps the Messenger from
        // an earlier start.
        if (intent != null && intent.getParcelableExtra("messenger") != null)
            messengertomainactivity = intent.getParcelableExtra("messenger");
        // The handler is built on the thread that runs onStartCommand, which is the main thread.
        // MyCallback therefore runs there, and that is why its slow cases start their own threads.
        if (MiniGlobalDatas.handlerMiniManagerService == null)
            MiniGlobalDatas.handlerMiniManagerService = new Handler(new MyCallback());
        // SetUseCalendar sends its requests to the service through CGlobalDatas.handlerforservice.
        CGlobalDatas.handlerforservice = MiniGlobalDatas.handlerMiniManagerService;
        // The database answers through the service handler, so the handler comes first.
        if (MiniGlobalDatas.database == null)
            MiniGlobalDatas.database = new MManageDDDDataBase(this, MiniGlobalDatas.handlerMiniManagerService);
        // Created after the handler and the database, so the queue posts its answers to the same
        // callback that builds its requests.
        if (cQueueJsonHandler == null)
            cQueueJsonHandler = new CQueueJsonHandler(MiniGlobalDatas.handlerMiniManagerService);
        // START_NOT_STICKY means the system does not recreate the service after killing it; it
        // comes back only when started again.
        return Service.START_NOT_STICKY;
    }

    /**
     * Shuts things down roughly in the reverse order of creation: devices, location, queue,
     * database, then the handler and the statics that point at it.
     */
    @Override
    public void onDestroy() {
        // The devices go first, while the handler and database still exist.
        stopdevices();
        if (MToolWorker.locationManagerUtility != null) MToolWorker.locationManagerUtility.onDestroy();
        MToolWorker.locationManagerUtility = null;
        if (cQueueJsonHandler != null) cQueueJsonHandler.onDestroy();
        cQueueJsonHandler = null;
        if (MiniGlobalDatas.database != null) MiniGlobalDatas.database.OnDestroy();
        MiniGlobalDatas.database = null;
        // removeCallbacksAndMessages(null) discards every message still pending, so none reaches
        // the callback after the database is closed.
        if (MiniGlobalDatas.handlerMiniManagerService != null)
            MiniGlobalDatas.handlerMiniManagerService.removeCallbacksAndMessages(null);
        // With the statics nulled, the send helpers turn into no-ops and the next onStartCommand
        // builds fresh objects.
        MiniGlobalDatas.handlerMiniManagerService = null;
        CGlobalDatas.handlerforservice = null;
        // unregisterReceiver throws if the receiver is not registered. Catching the exception
        // keeps super.onDestroy from being skipped.
        try {
            unregisterReceiver(tickReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Each manager is shut down through its own method and its field is cleared, so a second call,
     * for example onDestroy after StopDevices, finds nothing left to stop.
     */
    private void stopdevices() {
        if (manageUSBCradReader != null) manageUSBCradReader.Destroy();
        manageUSBCradReader = null;
        if (manageBluetooth != null) manageBluetooth.destroy();
        manageBluetooth = null;
        if (manageFrontBluetooth != null) manageFrontBluetooth.OnDestroy();
        manageFrontBluetooth = null;
        if (acs_manageBluetoothCardReader != null) acs_manageBluetoothCardReader.onDestroy();
        acs_manageBluetoothCardReader = null;
    }

    /**
     * Starts the manager of the device chosen in the settings, as MyService does. The L-library
     * managers read the device and the reader address from LGlobalData.
     */
    private void startdevice() {
        // Nothing is started before the database reports ready. The Database_is_ready case calls
        // this method again at that point, so an early StartDevice is not lost for good.
        if (MiniGlobalDatas.database == null || !CGlobalDatas.Database_is_ready) return;
        stopdevices();
        // One assignment chain copies the chosen device kind from the settings into both
        // libraries' globals.
        LGlobalData.device = CGlobalDatas.device = MSettings.device;
        // A null or empty address in the settings leaves LGlobalData.usablecradreadermacaddress at
        // whatever value it held before. The ACS manager below reads that field, not the settings.
        if (MSettings.BluetoothMacAddress != null && !MSettings.BluetoothMacAddress.equals(""))
            LGlobalData.usablecradreadermacaddress = MSettings.BluetoothMacAddress;
        // Every manager reports to the service handler, so reading states come back through
        // MyCallback and are forwarded to the main screen from there.
        Handler handler = MiniGlobalDatas.handlerMiniManagerService;
        switch (MSettings.device) {
            case usb:
                manageUSBCradReader = new LManageUSBCradReader(this, handler);
                break;
            case bluetooth:
                manageBluetooth = new MelsaTec_2(this, handler);
                break;
            case front:
            // Both front device kinds share one manager class.
            case front005:
                manageFrontBluetooth = new LManageFrontBluetooth(this, getAssets(), handler, true, oldversionfirmwareversion);
                break;
            case acs_bluetooth:
                acs_manageBluetoothCardReader = new ACS_ManageBluetoothCardReader(LGlobalData.usablecradreadermacaddress, this, getAssets(), handler);
                break;
            // For a device kind without a manager, nothing is created, yet the main screen is
            // still told StartDevice below.
            default:
                break;
        }
        sendingmessagetoMainnactivity(CGlobalHandlerTypes.StartDevice, 0, 0, null);
    }

    /**
     * Runs on the main thread for every message posted to the service handler and turns it into a
     * reply, a queued request or background work.
     */
    class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // message.what must be an enum ordinal, and every sender in this class posts
            // type.ordinal(). A value outside the array throws on the main thread.
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[message.what];
            myLog("handlerTypes = " + handlerTypes.name());
            final Object obj = message.obj;
            switch (handlerTypes) {
                // --- start and devices ---
                case Database_is_ready:
                    // The terminal id made in GetInfo_by_IMEI is written here, once. The flag is
                    // cleared so a later Database_is_ready does not save it again.
                    if (newterminalid && MiniGlobalDatas.database != null) MiniGlobalDatas.database.SAVE_IMEI();
                    newterminalid = false;
                    // The main screen learns the database is ready before the device starts, so
                    // the device's first reading states arrive after that notice.
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.Database_is_ready, 0, 0, null);
                    startdevice();
                    // The web shop prices by country; nobody sets it, so it comes from the language as GetPrice derives it.
                    if (CGlobalDatas.LocalCountry == null && CGlobalDatas.LocalLanguage != null)
                        CGlobalDatas.LocalCountry = CountriesAndCodes.language_to_country_code(CGlobalDatas.LocalLanguage);
                    // The shop's products the database lacks are fetched, as the payment methods are.
                    if (CGlobalDatas.Products == null) queue(CUploadTypes.GetProducts, "GetProducts", json());
                    // The saved posting declarations are loaded into the shared global each time
                    // the database reports ready.
                    if (MiniGlobalDatas.database != null) CGlobalDatas.postings = MiniGlobalDatas.database.Get_posting_declarations();
                    // The voice check, as the card reader's: the phone's language becomes the voice language once the back end has voices for it.
                    if (!Locale.getDefault().getLanguage().equals(CGlobalDatas.voice_language)) voicecheck(Locale.getDefault().getLanguage());
                    // Location runs while the program runs, once its permission is granted (Set_Border_Crossing's "start" starts it later).
                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        sendmessagetoservicehandler(CGlobalHandlerTypes.StartLocationData, null);
                    break;
                case StartDevice:
                    startdevice();
                    break;
                case StopDevices:
                    stopdevices();
                    break;
                // Sent by the database when it has no terminal id.
                case GetInfo_by_IMEI:
                    // The database asks for the terminal id it lacks: made once, as the card reader's GetIMEI does, and
                    // saved on Database_is_ready, which follows (the database takes no writes before).
                    if (MSettings.IMEI != null && !MSettings.IMEI.trim().equals("")) break;
                    // A random UUID's 36 characters minus its four hyphens leave a 32-digit
                    // hexadecimal id.
                    MSettings.IMEI = java.util.UUID.randomUUID().toString().replace("-", "");
                    newterminalid = true;
                    break;
                // The device managers' reading states and screen requests are passed to the main
                // screen unchanged, with arg1, arg2 and obj as they came.
                case WaitForCardReader:
                case BlueToothAdapterisnotEnabled:
                case WaitForCardInsertation:
                case CardReading:
                case CardReaderPosition:
                case CardReaderPositionbyTachograph:
                case CardStatementInTachograph:
                case NumberPlate:
                case TachographInitialization:
                case SendingPositionOfTachographReading:
                case ReadTrep01:
                case ReadTrep02:
                case ReadTrep03:
                case ReadTrep05:
                case MemoryDownloading:
                case SendIndicator:
                case LockOrientation:
                case UnlockOrieantation:
                case LastTaskWasUnsuccessful:
                case ProbablyTheCompanyCardIsMissing:
                    sendingmessagetoMainnactivity(handlerTypes, message.arg1, message.arg2, obj);
                    break;
                // Both the card and the vehicle unit result reach the main screen as
                // CardReadingWasSuccessfull with no payload.
                case CardReadingWasSuccessfull:
                case TachographReadingWasSuccessfull:
                    // A read card or vehicle unit file is saved; the database queues it for upload.
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.CardReadingWasSuccessfull, 0, 0, null);
                    // When obj is not a saved file, only that notice goes out and nothing is
                    // parsed or stored.
                    if (obj instanceof DDDDatabaseFileStr) {
                        final DDDDatabaseFileStr datafile = (DDDDatabaseFileStr) obj;
                        // Parsing and saving can take long, so they run on a new thread and report
                        // back through the main screen's Messenger.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // parsed with its events (Full false), which a fine's row draws around the fine
                                CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(datafile.ddd, false, false);
                                // The read card's licence number, as in the card reader: NumberPlateInput offers it at once.
                                String licence = CGlobalDatas.createdrivereventlist.DrivingLicenceNumber;
                                // Only a card read updates the licence, and a blank licence leaves
                                // the earlier value. A vehicle unit file never changes it.
                                if (handlerTypes.equals(CGlobalHandlerTypes.CardReadingWasSuccessfull) && licence != null && !licence.trim().equals(""))
                                    MSettings.driver_s_license_number = licence;
                                // The file is saved after the licence is taken, so the licence is
                                // set even if the database has gone in the meantime.
                                if (MiniGlobalDatas.database != null) MiniGlobalDatas.database.SaveDddFile(datafile);
                                // a saved card file enables the main screen's events button
                                sendingmessagetoMainnactivity(CGlobalHandlerTypes.ShowFunctionButtons, 0, 0, null);
                            }
                        }).start();
                    }
                    break;
                // The first argument is true only when arg1 is 1, and obj must be a Calendar.
                // Without a front manager the request is ignored.
                case ReadTachographTimeEvent:
                    if (manageFrontBluetooth != null)
                        manageFrontBluetooth.ReadTachographTimeEvent(message.arg1 == 1, (Calendar) obj);
                    break;
                case StartTachographReading:
                    if (manageFrontBluetooth != null && obj != null) {
                        // The vehicle unit is read from the chosen day up to today.
                        DownloaderConfigurationStr command = new DownloaderConfigurationStr();
                        command.trep02 = Trep02.setabledays;
                        // Whole days between the chosen moment and now, truncated. For example, a
                        // day chosen 3 days and 5 hours ago gives 277,200,000 ms / 86,400,000 = 3.
                        // A future moment gives a negative number, which Math.max turns into 0.
                        command.setabledays = Math.max(0, (int) ((System.currentTimeMillis() - ((Calendar) obj).getTimeInMillis()) / 86400000L));
                        command.UploadDdd = true; // the driver card's file goes up as a card read in the USB reader
                        // The command is handed to the front manager's own handler, which carries
                        // out the indirect download.
                        manageFrontBluetooth.sendingmessagetoownhandler(CGlobalHandlerTypes.SendIndirectCommand, command);
                    }
                    break;
                case StopreadBluetoothData:
                    if (manageFrontBluetooth != null) manageFrontBluetooth.StopreadBluetoothData();
                    break;
                // The front device delivered its memory in chunks to a library queue.
                case MemoryIsDownloaded:
                    // The front device's memory image is kept as a rowdata row and then analysed, as in the card reader.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            byte[] memory = null;
                            // Both this case and GetRowdata lock MiniManagerService.class, so
                            // draining and saving an image never overlaps with analysing saved
                            // rows.
                            synchronized (MiniManagerService.class) {
                                // Drains every chunk, appending each in poll order. For example,
                                // chunks of 100 and 40 bytes give one 140-byte image.
                                while (LBluetoothmodule.readMemoryData != null && LBluetoothmodule.readMemoryData.size() > 0)
                                    memory = LBluetoothmodule.concatbytearrays(memory, (byte[]) LBluetoothmodule.readMemoryData.poll());
                                // With nothing drained, or no database, the thread ends without
                                // asking for analysis.
                                if (memory == null || MiniGlobalDatas.database == null) return;
                                // The analyser is built here only to read the image's reading
                                // time, which is stored with the raw row.
                                MiniGlobalDatas.database.SaveRowData(memory, new DonwloadTachographIndirectly(memory, MiniGlobalDatas.handlerMiniManagerService).Ddd_reading_Time);
                            }
                            // Posted after the lock is released, so the analysis thread started by
                            // GetRowdata can take the lock.
                            sendmessagetoservicehandler(CGlobalHandlerTypes.GetRowdata, null);
                        }
                    }).start();
                    break;
                case GetRowdata:
                    // Each saved row is analysed into its vehicle and card files (TachographReadingWasSuccessfull,
                    // CardReadingWasSuccessfull) and deleted; a faulty one also clears the device's memory partition.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (MiniManagerService.class) {
                                RowDataStr rowData;
                                // Takes rows one at a time until the database has none left or has
                                // been closed.
                                while (MiniGlobalDatas.database != null && (rowData = MiniGlobalDatas.database.GetRowData()) != null) {
                                    // Building the analyser runs the analysis. Its files reach the
                                    // handler as reading-success messages, and only its fault flag
                                    // is read here.
                                    boolean fault = new DonwloadTachographIndirectly(rowData.data, rowData.Ddd_time, MiniGlobalDatas.handlerMiniManagerService, manageFrontBluetooth).DataFault;
                                    // The row is deleted before the fault check, so a faulty row
                                    // is never analysed again.
                                    if (MiniGlobalDatas.database != null) MiniGlobalDatas.database.DeleteRowData(rowData.id);
                                    if (!fault) continue;
                                    // After a fault, the device partition is formatted and the
                                    // loop stops. Rows still saved wait for the next GetRowdata.
                                    if (manageFrontBluetooth != null) manageFrontBluetooth.formatF2partició();
                                    break;
                                }
                            }
                        }
                    }).start();
                    break;
                // Created only once. Later StartLocationData messages do nothing while the utility
                // exists, and onDestroy clears it.
                case StartLocationData:
                    if (MToolWorker.locationManagerUtility == null)
                        MToolWorker.locationManagerUtility = new MLocationManagerUtility(MiniGlobalDatas.handlerMiniManagerService);
                    break;
                case LocationData:
                    // The lookup is handed to the locating thread, and the fix is forwarded to the
                    // screens at once without waiting for the country.
                    if (obj instanceof Location) country((Location) obj);
                    sendmessagetoenduserhandler(handlerTypes, obj, message.arg1, message.arg2);
                    break;
                case DestinationReady:
                case DestinationFail:
                case RegistrationWasUnsuccessfull:
                case Join_to_company_registration_was_succeed:
                case FirmwareChangingAborted:
                case FirmwareWasChanged:
                case ForceRefreshFirmware:
                case SetFirmwareChangingProgressBar:
                    // Results from the location search, registration and firmware flows are
                    // forwarded unchanged to the screen currently on top.
                    sendmessagetoenduserhandler(handlerTypes, obj, message.arg1, message.arg2);
                    break;
                case Registrationwassent:
                    // the back end's code of the registration in arg1: a refusal is the sending screen's own
                    if (message.arg1 != 0) sendmessagetoenduserhandler(CGlobalHandlerTypes.jsonErrors, CJsonErrors.GetValue(message.arg1), 0, 0);
                    else sendmessagetoenduserhandler(handlerTypes, obj, 0, 0);
                    break;
                case click_minute:
                    // The minute tick reaches the screens without a payload.
                    sendmessagetoenduserhandler(CGlobalHandlerTypes.click_minute, null, 0, 0);
                    break;
                // --- the rest, through the classes that hold their logic ---
                case Get_Night_Mode_status: {
                    // UI_MODE_NIGHT_MASK keeps only the night bits. Only UI_MODE_NIGHT_YES counts
                    // as night; NO and UNDEFINED both count as day.
                    boolean night = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                    // PlanningOverview and the parking screens read the first pair, ShowPlannings the second.
                    sendmessagetoenduserhandler(night ? CGlobalHandlerTypes.Night_Mode_SwitchedOn : CGlobalHandlerTypes.Night_Mode_SwitchedOff, null, 0, 0);
                    sendmessagetoenduserhandler(night ? CGlobalHandlerTypes.Night_Mode_activated : CGlobalHandlerTypes.Night_Mode_Disabled, null, 0, 0);
                }
                break;
                case ShowNextTimeStatements: {
                    // A null obj, or an event whose time is null, falls back to the current UTC
                    // time.
                    Calendar time = obj == null ? null : ((TachographTimeEventStr) obj).tachographtime;
                    final Calendar tachotime = time == null ? CAccessories.CalendarNowUTC() : time;
                    // The theoretical values (limits, daily info card) first, then MToolWorker works
                    // out the statements, as DemoActivity does; both run off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Constructed only for what its constructor does; the instance is not
                            // kept.
                            new MTheoreticals(null);
                            MToolWorker.Interpereter(tachotime, LGlobalData.BluetoothCommunicationIsWorking, null);
                            // The screens are told to refresh only after both steps have finished
                            // on this thread, and they get the time that was used.
                            sendmessagetoenduserhandler(CGlobalHandlerTypes.REFRESH_PAGES_Planning, tachotime, 0, 0);
                        }
                    }).start();
                }
                break;
                case watch_data_connection:
                    // Constructed with this service and the screens' handler; the object is not
                    // kept in any field.
                    new Watch_data_connection(MiniManagerService.this, MiniGlobalDatas.handlertoenduser);
                    break;
                case Save_holiday:
                    if (MiniGlobalDatas.database != null && obj != null) {
                        // the driver's absence table is created by nobody else
                        MiniGlobalDatas.database.Create_holidays(MSettings.DriverId);
                        MiniGlobalDatas.database.Save_holiday(MSettings.DriverId, (HolidayStr) obj);
                    }
                    break;
                case Check_AllDeadlinesIswrittenIntoGoogleCalendar:
                    // Only the state yes starts the calendar sync. The no and unknown states leave
                    // the calendar untouched.
                    if (CGlobalDatas.Deadline_is_written_into_Google_Calendar.equals(TriState.yes))
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                writedeadlinesintocalendar();
                            }
                        }).start();
                    break;
                case GetDownloadedfirmwareVersionNumber:
                    // The version is sent as a string with no other data; without a database, no
                    // answer is sent.
                    if (MiniGlobalDatas.database != null)
                        sendmessagetoenduserhandler(CGlobalHandlerTypes.DownloadedfirmwareVersionNumber, MiniGlobalDatas.database.GetDownloadedFirmwareVersion(), 0, 0);
                    break;
                case StartFirmwareChanging: {
                    // With no stored firmware image or no front device manager, the screen is told
                    // the change was aborted. Otherwise the front manager takes over and reports
                    // progress through the handler.
                    byte[] firmwarecode = MiniGlobalDatas.database == null ? null : MiniGlobalDatas.database.GetFirmwareCode();
                    if (firmwarecode == null || manageFrontBluetooth == null)
                        sendmessagetoenduserhandler(CGlobalHandlerTypes.FirmwareChangingAborted, null, 0, 0);
                    else
                        manageFrontBluetooth.changingfirmware(firmwarecode);
                }
                break;
                case SendingError:
                    // The report runs on its own thread and answers the report screen directly.
                    sendingerror((String) obj);
                    break;
                case Driver_login:
                    // NumberPlateInput's entries: kept, and the driver identified by the back end.
                    if (obj == null) break;
                    // The confirmation is kept globally and saved before the login starts, so it
                    // survives even if the login fails.
                    CGlobalDatas.posting_confirmation = (Posting_ConfirmationStr) obj;
                    if (MiniGlobalDatas.database != null) MiniGlobalDatas.database.SAVE_Posting_Confirmation(CGlobalDatas.posting_confirmation);
                    driverlogin(CGlobalDatas.posting_confirmation);
                    break;
                // The privacy notice (GDPR) and terms (AFSZ) the database lacks; no_English asks for the local text only.
                case GetGDPR:
                case GetGDPR_no_English:
                    // The message name doubles as the request's path. GetGDPR becomes kind getGDPR
                    // at API+"GetGDPR" with a false flag, and GetGDPR_no_English becomes kind
                    // getGDPR_no_English at API+"GetGDPR_no_English" with a true flag.
                    queue(new CQueueJsonItem(handlerTypes == CGlobalHandlerTypes.GetGDPR ? CUploadTypes.getGDPR : CUploadTypes.getGDPR_no_English, url(handlerTypes.name()),
                            MToolJson.CommandGetGDPRHtml(MSettings.LocalLanguage, handlerTypes == CGlobalHandlerTypes.GetGDPR_no_English), 0));
                    break;
                case GetAFSZ:
                case GetAFSZ_no_English:
                    // Built the same way as the privacy notice, with the terms' own kinds and
                    // body.
                    queue(new CQueueJsonItem(handlerTypes == CGlobalHandlerTypes.GetAFSZ ? CUploadTypes.getAFSZ : CUploadTypes.getAFSZ_no_English, url(handlerTypes.name()),
                            MToolJson.CommandGetAFSZHtml(MSettings.LocalLanguage, handlerTypes == CGlobalHandlerTypes.GetAFSZ_no_English), 0));
                    break;
                case GetGDPR_Ready:
                case GetAFSZ_Ready: {
                    GDPRStr page = (GDPRStr) obj;
                    // A missing or blank page is ignored: nothing is kept in memory and nothing is
                    // saved.
                    if (page == null || page.file == null || page.file.trim().equals("")) break;
                    // The HTML is kept in memory, and the database calls that follow receive only
                    // the page's language.
                    if (handlerTypes == CGlobalHandlerTypes.GetGDPR_Ready) CGlobalDatas.GDPRhtml = page.file;
                    else CGlobalDatas.AFSZhtml = page.file;
                    if (MiniGlobalDatas.database == null) break;
                    if (handlerTypes == CGlobalHandlerTypes.GetGDPR_Ready) MiniGlobalDatas.database.SaveGDPR(page.language);
                    else MiniGlobalDatas.database.SaveAFSZ(page.language);
                }
                break;
                // --- requests to the back end and their answers ---
                case Statistic:
                    // The statistic value is whatever the screen sent, stored under "statistic"
                    // next to the terminal and driver ids.
                    queue(CUploadTypes.Statistic, "Statistic", json("statistic", obj));
                    break;
                case OnclickPurchase:
                    // The click is reported as a statistic. For example, obj "monthly" gives
                    // "OnclickPurchase monthly", and a null obj gives "OnclickPurchase null"
                    // through string concatenation.
                    queue(CUploadTypes.Statistic, "Statistic", json("statistic", "OnclickPurchase " + obj));
                    break;
                case Get_Prg_closed:
                    queue(CUploadTypes.get_prg_closed, "get_prg_closed", json());
                    break;
                case Prg_closed_data:
                    // A failed decode, giving null, leads to the warning instead of the data
                    // screen.
                    CGlobalDatas.prg_closeds = DecodeJsons.Decode_Prg_closed(((SaveJsonStr) obj).reponse);
                    sendmessagetoenduserhandler(CGlobalDatas.prg_closeds == null ? CGlobalHandlerTypes.Show_Prg_closed_warning : CGlobalHandlerTypes.Show_prg_closed_data, null, 0, 0);
                    break;
                case UsedVehicleIntervall: {
                    Start_EndTermStr term = (Start_EndTermStr) obj;
                    // Both ends of the interval are formatted with the database date format before
                    // they are sent.
                    queue(CUploadTypes.getUsedvehicles, "getUsedvehicles", json("start", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(term.startterm), "end", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(term.endterm)));
                }
                break;
                case UsedVehiclesReady:
                    // The decoded list is the payload. The screen gets the same message type as on
                    // failure, but with data.
                    sendmessagetoenduserhandler(CGlobalHandlerTypes.UsedVehiclesReady, DecodeJsons.DecodeUse_Vehicles_Response((String) obj), 0, 0);
                    break;
                case UsedVehicleFail:
                    // The screen ends its waiting popup on an empty answer too.
                    sendmessagetoenduserhandler(CGlobalHandlerTypes.UsedVehiclesReady, null, 0, 0);
                    break;
                case GetGeocode:
                    // The body comes from the L-library's JSON builder with the terminal id and
                    // the searched text.
                    queue(CUploadTypes.GetGeocode, "GetGeocode", new LCreateJson().CommandGeGeocode(MSettings.IMEI, (String) obj));
                    break;
                case Geocode:
                    // On success the decoded result is sent; on failure the next case sends the
                    // same type with null.
                    sendmessagetoenduserhandler(CGlobalHandlerTypes.Geocode, DecodeJsons.DecodeGoecodeResponse((String) obj), 0, 0);
                    break;
                case GeocodeFail:
                    sendmessagetoenduserhandler(CGlobalHandlerTypes.Geocode, null, 0, 0);
                    break;
                case Destination:
                    // The parking search body carries the terminal, the driver and the destination
                    // from the screen.
                    queue(CUploadTypes.Destination, "Destination", new LCreateJson().CommandGetParkingPlaces(MSettings.IMEI, MSettings.DriverId, (DestinationStr) obj));
                    break;
                case ValidateEmailAddress:
                    // The registration data travels with the queue item as its extra, next to the
                    // body built from its email address.
                    queue(new CQueueJsonItem(CUploadTypes.validateemailaddress, url("validateemailaddress"),
                            json("email", ((CRegistrationdataStr) obj).emailaddress), (CRegistrationdataStr) obj));
                    break;
                case SendingRegitrationData:
                    // Registration and changed registration share one body builder and differ only
                    // in request kind and path.
                    queue(new CQueueJsonItem(CUploadTypes.registration, url("registration"), registrationjson((CRegistrationdataStr) obj), (CRegistrationdataStr) obj));
                    break;
                case SendingChangeRegitrationData:
                    queue(new CQueueJsonItem(CUploadTypes.chageregistration, url("chageregistration"), registrationjson((CRegistrationdataStr) obj), (CRegistrationdataStr) obj));
                    break;
                case IsRegistered:
                    queue(CUploadTypes.IsRegistered, "IsRegistered", json());
                    break;
                case IsRegisteredAfterChangedDevice:
                    // Checks the registration by the email in the settings rather than by the
                    // terminal alone.
                    queue(CUploadTypes.IsRegisteredAfterChangedDevice, "IsRegisteredAfterChangedDevice", json("email", MSettings.EmailAddress));
                    break;
                case UserWasRegistered:
                    // A null answer leaves RegisteredUser as it was, but the screen is notified
                    // either way.
                    if (obj != null) CGlobalDatas.RegisteredUser = DecodeJsons.GetRegisteredUser((String) obj);
                    sendmessagetoenduserhandler(CGlobalHandlerTypes.UserWasRegistered, null, 0, 0);
                    break;
                case RegisteredUser:
                    CGlobalDatas.RegisteredUser = true;
                    break;
                case SetEmailAddress:
                    // A null or blank address is ignored, and so is any address while there is no
                    // database, so the setting and the saved value stay in step.
                    if (obj != null && !((String) obj).trim().equals("") && MiniGlobalDatas.database != null) {
                        MSettings.EmailAddress = (String) obj;
                        MiniGlobalDatas.database.SAVE_EmailAddress();
                    }
                    break;
                case Start_Join_to_company_registration:
                    // Joining a company sends the registration data held in the settings rather
                    // than data from the screen.
                    queue(CUploadTypes.jointocompany_registration, "jointocompany_registration", registrationjson(
                            new CRegistrationdataStr(MSettings.DriverFirstName, MSettings.DriverLastName, MSettings.EmailAddress, MSettings.IMEI, MSettings.AcceptGDPR, MSettings.AcceptNewsLetters, MSettings.LocalLanguage)));
                    break;
                case GetTokenInfo:
                    queue(CUploadTypes.GetTokenInfo, "GetTokenInfo", json());
                    break;
                case TokenInfo:
                    // The subscription level comes only from the server's tokens.
                    MSettings.tokens = MToolJson.DecodeTokenInfo(((SaveJsonStr) obj).reponse);
                    if (MiniGlobalDatas.database != null) MiniGlobalDatas.database.Save_TokenInfo();
                    sendmessagetoenduserhandler(CGlobalHandlerTypes.TokenInfo, null, 0, 0);
                    break;
                case GetSubscriptionInfoFromWebshop:
                    queue(CUploadTypes.GetSubscriptionInfoFromWebshop, "GetSubscriptionInfoFromWebshop", new LCreateJson().CommandGetSubscriptionInfoFromWebshop(MSettings.IMEI, MSettings.EmailAddress));
                    break;
                case getActualPaymentMethods:
                    queue(CUploadTypes.GetPaymentMethods, "GetPaymentMethods", json());
                    break;
                case productreceived:
                    // The global product list is replaced even by a failed decode. Only a non-null
                    // list is saved, and the screen is notified in both cases.
                    CGlobalDatas.Products = DecodeJsons.Getproducts((String) obj);
                    if (CGlobalDatas.Products != null && MiniGlobalDatas.database != null)
                        MiniGlobalDatas.database.Save_Products(CGlobalDatas.Products);
                    sendmessagetoenduserhandler(CGlobalHandlerTypes.productreceived, null, 0, 0);
                    break;
                case paymentmethodreceived:
                    // The enabled banks are kept and saved but not forwarded to any screen.
                    CGlobalDatas.banksenabled = DecodeJsons.Paymentmethodreceived((String) obj);
                    if (CGlobalDatas.banksenabled != null && MiniGlobalDatas.database != null)
                        MiniGlobalDatas.database.Savebanksenabled(CGlobalDatas.banksenabled);
                    break;
                case getwebshopuser:
                    queue(CUploadTypes.GetWebShopUser, "GetWebShopUser", new LCreateJson().CommandGetWebShopUser(MSettings.IMEI, MSettings.EmailAddress));
                    break;
                case webshopuserrequest:
                    // Without a known country the decoder gets an empty string in place of null.
                    CGlobalDatas.webShopUser = DecodeJsons.DecodeWebShopUser((String) obj, CGlobalDatas.LocalCountry == null ? "" : CGlobalDatas.LocalCountry);
                    if (MiniGlobalDatas.database != null) MiniGlobalDatas.database.Save_WebShopUser(CGlobalDatas.webShopUser);
                    sendmessagetoenduserhandler(CGlobalHandlerTypes.showwebuserdatasecond, null, 0, 0);
                    break;
                case get_community_tax_number: {
                    community_tax_numberStr number = (community_tax_numberStr) obj;
                    // The number itself rides along as the queue item's extra.
                    queue(new CQueueJsonItem(CUploadTypes.Get_community_tax_number, url("Get_community_tax_number"),
                            new LCreateJson().Get_cummunity_tax_number(number.community_tax_number, number.country), number.community_tax_number));
                }
                break;
                case community_tax_number_validated:
                    // The decoded answer chooses the message: true sends validated, false sends
                    // invalid.
                    sendmessagetoenduserhandler(DecodeJsons.Community_tax_number_validated(((community_tax_numberStr) obj).answer)
                            ? CGlobalHandlerTypes.community_tax_number_validated : CGlobalHandlerTypes.community_tax_number_invalid, null, 0, 0);
                    break;
                case sendingorder:
                    // A user sent with the message replaces the stored one. Without any user, or
                    // without a cart, no order is sent.
                    if (obj != null) CGlobalDatas.webShopUser = (WebShopUserStr) obj;
                    if (CGlobalDatas.webShopUser == null || CGlobalDatas.Items == null) break;
                    try {
                        // Any exception thrown while building the order is logged, so a faulty
                        // cart does not break the handler on the main thread.
                        queue(CUploadTypes.Order, "Order", new LCreateJson().CommandOrder(MSettings.IMEI, CGlobalDatas.webShopUser.email, CGlobalDatas.webShopUser, CGlobalDatas.Items, MSettings.LocalLanguage));
                    } catch (Exception e) {
                        myLog("sendingorder exception = " + e.getMessage());
                    }
                    break;
                case orderrequest: {
                    // The screen gets the raw answer first, and only then does the payment page
                    // open.
                    sendmessagetoenduserhandler(CGlobalHandlerTypes.orderrequest, obj, 0, 0);
                    // The order is paid on the page the answer links to.
                    String link = DecodeJsons.GetPaymentLink((String) obj);
                    if (link != null)
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
                case PurchasesUpdated:
                    // The purchase is saved and handed to the back end, which grants the subscription.
                    for (Purchase purchase : (List<Purchase>) obj) {
                        // Only completed purchases are stored and uploaded; any other state is
                        // skipped.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                        if (MiniGlobalDatas.database != null) MiniGlobalDatas.database.SaveSQL_GooglePurchase(purchase);
                        // The signed original JSON goes to the back end, and the purchase itself
                        // rides along as the item's extra.
                        queue(new CQueueJsonItem(CUploadTypes.upload_purchase, url("upload_purchase"),
                                json("purchase", purchase.getOriginalJson(), "signature", purchase.getSignature()), purchase));
                    }
                    break;
                case PurchaseUploadWasSuccessfull:
                    // After the upload is marked in the database, the token info is requested
                    // again, so the screens see the new subscription level.
                    if (MiniGlobalDatas.database != null) MiniGlobalDatas.database.UpdateSQL_GooglePurchase((Purchase) obj);
                    sendmessagetoservicehandler(CGlobalHandlerTypes.GetTokenInfo, null);
                    break;
                case Upload_worktime: {
                    WorkTimeStr worktime = (WorkTimeStr) obj;
                    // deviation_from_2002 is 1 when the base working time check is on. Otherwise
                    // it is 0 when night working is on, and 2 when neither is on; a null counts as
                    // off. For example, base off and night on gives 0.
                    queue(CUploadTypes.update_worktime, "update_worktime", json("night_shift_starts_at", worktime.StartNight22, "night_shift_ends_at", worktime.StopNinght06,
                            "deviation_from_2002", Boolean.TRUE.equals(worktime.CheckBaseOfWorkingTime) ? 1 : (Boolean.TRUE.equals(worktime.CheckNightWorking) ? 0 : 2),
                            "law_night_shift_starts_at", worktime.Law_night_start, "law_night_shift_ends_at", worktime.Law_night_stop));
                }
                break;
                case Upload_worktime_response:
                    // The answer is only logged and is not kept or forwarded.
                    myLog("Upload_worktime_response = " + DecodeJsons.upload_worktime_response((String) obj));
                    break;
                case get_voice: {
                    VoiceStr voice = (VoiceStr) obj;
                    // The request goes to the fixed voice endpoint, and the asked voice rides
                    // along so the answer can be matched to it.
                    queue(new CQueueJsonItem(CUploadTypes.GetVoice, VOICE_URL, MToolJson.Command_Get_voice(MSettings.IMEI, voice), 0, voice));
                }
                break;
                case get_voices: {
                    // Every voice in the list is checked against the database on a worker thread
                    // before anything is queued.
                    final ArrayList<VoiceStr> voices = (ArrayList<VoiceStr>) obj;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the voices the database does not hold yet are fetched.
                            for (VoiceStr voice : voices) {
                                // If the database closes partway, the rest of the list is left
                                // unrequested.
                                if (MiniGlobalDatas.database == null) return;
                                // A voice is fetched only when the database holds no entry with
                                // the same text, language, gender and speaking rate.
                                if (MiniGlobalDatas.database.get_voice(voice.text, voice.language, voice.gender, voice.speaking_rate) == null)
                                    queue(new CQueueJsonItem(CUploadTypes.GetVoice, VOICE_URL, MToolJson.Command_Get_voice(MSettings.IMEI, voice), 0, voice));
                            }
                        }
                    }).start();
                }
                break;
                case voice_data: {
                    VoiceStr voice = (VoiceStr) obj;
                    // The field first holds the raw answer and is replaced by the decoded audio. A
                    // null result drops the voice: it is neither saved nor played.
                    voice.voice_base64EncodedString = DecodeJsons.Decode_voice_base64EncodedString(voice.voice_base64EncodedString);
                    if (voice.voice_base64EncodedString == null) break;
                    if (MiniGlobalDatas.database != null) MiniGlobalDatas.database.Save_voice(voice);
                    // The voice player is told only while its handler is set.
                    if (CGlobalDatas.Google_Voice_handler != null)
                        CGlobalDatas.Google_Voice_handler.sendMessage(CGlobalDatas.Google_Voice_handler.obtainMessage(CGlobalHandlerTypes.voice_data.ordinal(), voice));
                }
                break;
                case GetYoutubeSwitchers:
                    // The video links the screens look up by name (YoutubeSwitcherTools), as the card reader asks for its own.
                    queue(CUploadTypes.youtubeswitcher, "youtube-switcher", json("type", "MiniManager"));
                    break;
                case YoutubeSwitcherIsReady:
                    // The decoded list replaces the one in the settings and is saved under the
                    // program name "MiniManager".
                    MSettings.YoutubeSwitcher = MToolJson.DecodeYoutubeSwitcher((String) obj);
                    if (MSettings.YoutubeSwitcher != null && MiniGlobalDatas.database != null) MiniGlobalDatas.database.SaveYoutubeSwitcher("MiniManager");
                    break;
                case CheckingFirmWareNewVersionForce:
                    // The host follows debugserver like url(), but the path is fixed. The body
                    // names the driver, the front005 device and a fixed current version and
                    // channel.
                    queue(new CQueueJsonItem(CUploadTypes.firmware_update_check, (MSettings.debugserver ? "https://testing.example" : "https://service-a.example") + "/api/firmware-update-check",
                            MToolJson.CommandVersionNumberRequest(MSettings.DriverId, "front005", "19.01.01.01", "stable"), 0));
                    break;
                case NewFirmWareVersion: {
                    String newversion = MToolJson.JsonNewVersionDecode((String) obj);
                    String downloaded = MiniGlobalDatas.database == null ? null : MiniGlobalDatas.database.GetDownloadedFirmwareVersion();
                    // A version already downloaded is offered to the screen instead of being fetched again.
                    if (downloaded != null && newversion != null && downloaded.replace(".", "").equals(newversion.replace(".", ""))) {
                        sendmessagetoenduserhandler(CGlobalHandlerTypes.DownloadedfirmwareVersionNumber, newversion, 0, 0);
                        break;
                    }
                    // Only a version not yet downloaded is fetched.
                    queue(new CQueueJsonItem(CUploadTypes.download_firmware, (MSettings.debugserver ? "https://testing.example" : "https://service-a.example") + "/api/firmware-download",
                            MToolJson.CommandDownloadVersionRequest(newversion, "front005"), 0));
                }
                break;
                case DownloadedFirmwareVersion:
                    // The downloaded program is decoded from the answer and saved. Nothing is sent
                    // to the screens.
                    if (MiniGlobalDatas.database != null)
                        MiniGlobalDatas.database.SaveNewFirmware(MToolJson.JsonNewProgramVersionDecode((String) obj));
                    break;
                case ReUploaddddFile:
                    // Without a file entry or a database, nothing is re-sent.
                    if (obj == null || MiniGlobalDatas.database == null) break;
                    {
                        final int id = ((FilesStatementStr) obj).datainfo_id;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The last saved file with that id is read on a worker thread. If
                                // none exists, nothing is queued.
                                DDDDatabaseFileStr file = MiniGlobalDatas.database.Get_lastDddbyid(id);
                                if (file == null) return;
                                // The file joins the shared upload queue, and UploaddddFile then
                                // sends it along with anything already waiting.
                                MGlobalDriverData.UploadDddQueue.add(file);
                                sendmessagetoservicehandler(CGlobalHandlerTypes.UploaddddFile, null);
                            }
                        }).start();
                    }
                    break;
                case UploaddddFile:
                case ShouldUploaddddFile:
                    // The files the database queued for upload; the server checks the subscription.
                    while (MGlobalDriverData.UploadDddQueue.size() > 0) {
                        DDDDatabaseFileStr file = (DDDDatabaseFileStr) MGlobalDriverData.UploadDddQueue.poll();
                        String cmd = MToolJson.CommandUploadDDD(file.FileName.concat(file.Extension), file.CardId, MSettings.IMEI, file.ddd, MSettings.BluetoothMacAddress);
                        // A file whose body comes back null is dropped. Files of type "M" go to
                        // uploadddmfile and all others to uploaddd, each carrying the file id and
                        // the card id.
                        if (cmd != null)
                            queue("M".equals(file.FileType) ? new CQueueJsonItem(file.Id, CUploadTypes.uploadddMfile, url("uploadddmfile"), cmd, 0, file.CardId)
                                    : new CQueueJsonItem(file.Id, CUploadTypes.uploaddd, url("uploaddd"), cmd, 0, file.CardId));
                    }
                    break;
                case Uploadresponse: {
                    final SaveJsonStr answer = (SaveJsonStr) obj;
                    // Answers not tied to a saved file (id 0 or less), answers without a body, and
                    // answers arriving after the database closed are skipped.
                    if (answer.fileid <= 0 || answer.reponse == null || MiniGlobalDatas.database == null) break;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The file is marked uploaded before its evaluation is decoded and
                            // saved, all on a worker thread.
                            MiniGlobalDatas.database.UpdateUploadWasSuccessful(answer.fileid);
                            MToolJson.Decoder(answer.reponse, false);
                            // A missing creation time falls back to the current UTC time. The
                            // saved row's result becomes LastJsonSeverCreated.
                            MSettings.LastJsonSeverCreated = MiniGlobalDatas.database.SaveJsonResponse(CAccessories.DatetoyyyyMMddHHmmsstoDatabase(answer.date),
                                    CAccessories.DatetoyyyyMMddHHmmsstoDatabase(answer.created == null ? CAccessories.CalendarNowUTC() : answer.created), answer.reponse);
                            // the main screen's buttons follow the new evaluation
                            sendingmessagetoMainnactivity(CGlobalHandlerTypes.ShowFunctionButtons, 0, 0, null);
                        }
                    }).start();
                }
                break;
                case UploadWasSuccessfull:
                case Sent_File_has_been_sent:
                    // The back end took the file or holds it already: it counts as uploaded, as in the card reader.
                    if (MiniGlobalDatas.database != null) MiniGlobalDatas.database.UpdateUploadWasSuccessful(message.arg1);
                    break;
                case UploadWasUnsuccessfull:
                    // The back end was not reached: the card statements count the attempt, as in the card reader.
                    if (MiniGlobalDatas.database != null) MiniGlobalDatas.database.SetUploadError(message.arg1, "Internet does not work well");
                    break;
                case jsonErrors: {
                    // obj may be null. The main screen still gets the message, but no further
                    // handling follows.
                    CJsonErrors jsonErrors = (CJsonErrors) obj;
                    // A refusal is not tagged with its request: it goes to the main screen only, as in the
                    // card reader; the screen on top learns its own request's refusal from that request's answer.
                    sendingmessagetoMainnactivity(CGlobalHandlerTypes.jsonErrors, 0, 0, jsonErrors);
                    if (jsonErrors == null) break;
                    switch (jsonErrors) {
                        // Login and email refusals are turned into the specific messages the
                        // screens react to.
                        case Json_Invalid_EmailAddress:
                            sendmessagetoenduserhandler(CGlobalHandlerTypes.InvalidEmailAddress, null, 0, 0);
                            break;
                        case Json_USER_OR_PWD_INVALID:
                            sendmessagetoenduserhandler(CGlobalHandlerTypes.USER_OR_PWD_INVALID, null, 0, 0);
                            break;
                        // The subscription errors stop the devices, as in the card reader.
                        case Json_Company_Doesnothave_subscription:
                        case Json_Company_Subscription_DoesNotHave_MorePlace:
                        case Json_Subscription_expired:
                        case Json_Subscription_Fault:
                        case Json_SUBSCRIPTION_EXPIRED:
                            stopdevices();
                            break;
                        default:
                            break;
                    }
                }
                break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * The deadlines of the diary go into the calendar and the ones marked for deleting leave it,
     * as in the card reader.
     */
    private void writedeadlinesintocalendar() {
        // Sends unwritten deadlines to the calendar, storing the calendar id each insert returns,
        // then removes the entries marked for deleting from both the calendar and the database.
        if (MiniGlobalDatas.database == null) return;
        GoogleCalendarProcesses googleCalendarProcesses = new GoogleCalendarProcesses(CGlobalDatas.context);
        ArrayList<GoogleCalendarStr> unwritten = MiniGlobalDatas.database.Get_UnwrittenDeadlines();
        if (unwritten != null) for (GoogleCalendarStr deadline : unwritten) {
            // Each deadline is inserted first and its new calendar id is then written back, so a
            // later run does not insert it again.
            deadline.iCalUID = googleCalendarProcesses.InsertEvent(deadline);
            MiniGlobalDatas.database.Update_Diary_iCalUID(deadline);
        }
        ArrayList<GoogleCalendarStr> fordeleting = MiniGlobalDatas.database.Get_iCalUIDForDeleting();
        if (fordeleting != null) for (GoogleCalendarStr deadline : fordeleting) {
            // The calendar entry is deleted before its database row, using the id stored when it
            // was written.
            googleCalendarProcesses.DeleteCalendarEntry(deadline.iCalUID);
            MiniGlobalDatas.database.Delete_iCalUID(deadline);
        }
    }

    /**
     * The report text goes to the back end with the zipped logs and database. No request kind
     * carries it, so it is sent directly, as MyService sends its joining check. The report screen
     * learns its outcome once, from this answer alone: SendingError when it failed, so that the
     * refusals of other requests (jsonErrors) are not taken for its own, and its own refusal is not
     * passed on as a jsonErrors too.
     */
    private void sendingerror(final String text) {
        // Zips the logs, sends the report, and tells the report screen the outcome once, with the
        // request's own error as the payload.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as a failure, so an exception anywhere below still ends in SendingError.
                CGlobalHandlerTypes answer = CGlobalHandlerTypes.SendingError;
                // the outcome is this request's own: CToolHttp keeps it in static fields that the request queue's answers overwrite
                Concurrent_Http http = new Concurrent_Http();
                try {
                    CompressLogFiles_ logs = new CompressLogFiles_(MiniManagerService.this);
                    // The zip is Base64-encoded without line breaks into one string. When no zip
                    // was made, "logs" is an empty string.
                    String cmd = json("text", text, "logs", logs.zip_bytes == null ? "" : Base64.encodeToString(logs.zip_bytes, Base64.NO_WRAP));
                    http.Send(url("SendingError"), cmd, MiniGlobalDatas.handlerMiniManagerService, false);
                    // Success needs both a transport without error and a RESULT_OK answer;
                    // anything else keeps SendingError.
                    if (!http.isError && http.jsonErrors.equals(CJsonErrors.Json_RESULT_OK))
                        answer = CGlobalHandlerTypes.Fault_messsage_was_uploaded;
                } catch (Exception e) {
                    myLog("SendingError exception = " + e.getMessage());
                }
                sendmessagetoenduserhandler(answer, http.jsonErrors, 0, 0);
            }
        }).start();
    }

    /**
     * The driver login of the posting declaration and then the declaration itself: no request kind carries
     * them, so they are sent directly, as MyService sends its joining check. The token the login gives is
     * saved; a refusal of either goes to the screen as a json error.
     */
    private void driverlogin(final Posting_ConfirmationStr confirmation) {
        // Logs the driver in, saves the token, requests the posting declaration and stores its
        // PDF. Any failure along the way ends in one jsonErrors message to the screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When no login body can be made, the thread ends without sending anything or
                // telling the screen.
                String cmd = new DriverLoginStr(confirmation.licence_number, confirmation.birthday, confirmation.Numberplate).getRequest(MSettings.IMEI);
                if (cmd == null) return;
                Concurrent_Http http = new Concurrent_Http();
                try {
                    // One Concurrent_Http serves both requests. The second Send overwrites isError
                    // and jsonErrors, so the final message reports the last stage that was
                    // reached.
                    String answer = http.Send(url("driver_login"), cmd, MiniGlobalDatas.handlerMiniManagerService, true);
                    if (!http.isError && http.jsonErrors.equals(CJsonErrors.Json_RESULT_OK)) {
                        Driver_TokenStr driver_token = new Driver_TokenStr(answer);
                        if (MiniGlobalDatas.database != null) MiniGlobalDatas.database.SAVE_Driver_Token(driver_token);
                        // The identified driver's declaration: the confirmation's vehicle, the country the phone
                        // is in, the driver's own language. Without a country GetJson gives no request.
                        Posting_declarationStr request = new Posting_declarationStr();
                        request.registration_number = confirmation.Numberplate;
                        // Actual_country is set by country() from location fixes, so it stays null
                        // until the first fix has been looked up.
                        request.country_code = CGlobalDatas.Actual_country;
                        request.language_code = driver_token.native_language_code;
                        // Without a declaration body the thread ends quietly, with no message to
                        // the screen.
                        if ((cmd = request.GetJson(driver_token)) == null) return;
                        Posting_declarationStr declaration = new Posting_declarationStr(http.Send(url("posting_declaration"), cmd, MiniGlobalDatas.handlerMiniManagerService, true), driver_token, request);
                        if (!http.isError && http.jsonErrors.equals(CJsonErrors.Json_RESULT_OK) && declaration.pdf_content != null) {
                            // its PDF is kept in the program's files and in the database, which lists it for Show_all_posting_declarations
                            FileOutputStream pdf = new FileOutputStream(Show_all_posting_declarations.pdffile(MiniManagerService.this, declaration.pdf_id));
                            try {
                                pdf.write(declaration.pdf_content);
                            } finally {
                                pdf.close();
                            }
                            if (MiniGlobalDatas.database != null) MiniGlobalDatas.database.Save_posting_declaration(declaration);
                            // Returns only after a stored declaration; every other path falls
                            // through to the error message below.
                            return;
                        }
                    }
                } catch (Exception e) {
                    myLog("Driver_login exception = " + e.getMessage());
                }
                // The payload is the last request's error. If the first Send threw before setting
                // it, this may be whatever the object held initially.
                sendmessagetoenduserhandler(CGlobalHandlerTypes.jsonErrors, http.jsonErrors, 0, 0);
            }
        }).start();
    }

    /**
     * The country of a fix, from the platform's geocoder: two letters, upper case, as CountryInfo reads them. Without an
     * address the country stays. A change of the known country is a crossing, shown and spoken when the signal is on.
     */
    private void country(final Location location) {
        // Resolves a fix's country on the locating thread and reports a crossing when the known
        // country changes.
        locating.execute(new Runnable() {
            @Override
            public void run() {
                String code = null;
                try {
                    // At most one address is asked for. getFromLocation can throw, for example
                    // without a network, and the exception is logged and treated as no address.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryCode() != null)
                        code = addresses.get(0).getCountryCode().toUpperCase(Locale.ROOT);
                } catch (Exception e) {
                    myLog("getFromLocation exception = " + e.getMessage());
                }
                // No address, or the same country as before, ends the task with nothing changed.
                if (code == null || code.equals(CGlobalDatas.Actual_country)) return;
                String last = CGlobalDatas.Actual_country;
                CGlobalDatas.Actual_country = code;
                // The first country ever found is only stored, without a crossing. Later changes,
                // for example from "AT" to "DE", are reported only while the crossing signal is
                // on.
                if (last == null || !CGlobalDatas.get_crossborder_signal) return;
                CGlobalDatas.actual_country_by_crossborder = code;
                sendmessagetoenduserhandler(CGlobalHandlerTypes.BorderCrossing, code, 0, 0);
                // The warning screen opens as a new task with the country code as its "code2"
                // extra.
                startActivity(new Intent(MiniManagerService.this, Border_Crossing_warning.class).putExtra("code2", code).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    /**
     * Asks the back end whether female voices exist for the language. Only a RESULT_OK answer is
     * saved, so a failure leaves the database unchanged.
     */
    private void voicecheck(final String language) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Concurrent_Http http = new Concurrent_Http();
                try {
                    http.Send(VOICE_URL.replace("translation-sound", "available-google-voices"), MToolJson.Is_voice_exist(MSettings.IMEI, language, Gender.female), MiniGlobalDatas.handlerMiniManagerService, false);
                    if (!http.isError && http.jsonErrors.equals(CJsonErrors.Json_RESULT_OK) && MiniGlobalDatas.database != null)
                        MiniGlobalDatas.database.SAVE_Is_voice_exist(language, true);
                } catch (Exception e) {
                    myLog("voicecheck exception = " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * For example, "GetTokenInfo" gives API+"GetTokenInfo", or the testing host's path while
     * debugserver is set.
     */
    private static String url(String requestkind) {
        return (MSettings.debugserver ? TESTING_API : API).concat(requestkind);
    }

    /**
     * Builds the item with 0 as its last constructor argument.
     */
    private static void queue(CUploadTypes type, String requestkind, String cmd) {
        queue(new CQueueJsonItem(type, url(requestkind), cmd, 0));
    }

    private static void queue(CQueueJsonItem item) {
        // Items are dropped while no queue exists, that is, before the first onStartCommand or
        // after onDestroy.
        if (cQueueJsonHandler == null) return;
        cQueueJsonHandler.QueueJson.add(item);
        // The item is added before the release, so the waiting side finds it once signalled.
        cQueueJsonHandler.Waitfornewdata.release();
    }

    /**
     * A request body with the terminal and the driver card, then the given name and value pairs.
     */
    private static String json(Object... namesandvalues) {
        JSONObject json = new JSONObject();
        try {
            json.put("terminal_id", MSettings.IMEI);
            json.put("driver_id", MSettings.DriverId);
            // Only whole pairs are used. For example, five arguments give the pairs (0,1) and
            // (2,3), and the fifth is ignored.
            for (int i = 0; i + 1 < namesandvalues.length; i += 2)
                json.put((String) namesandvalues[i], namesandvalues[i + 1]);
        } catch (JSONException e) {
            myLog("json exception = " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * The registration body is the common one plus the registration fields, the licence number
     * from the settings and the birthday-based password.
     */
    private static String registrationjson(CRegistrationdataStr r) {
        return json("firstname", r.firstname, "lastname", r.lastname, "email", r.emailaddress, "imei", r.IMEI,
                "accept", r.accept, "newsletter", r.newsletter, "locale", r.locale,
                "driving_license_number", MSettings.driver_s_license_number,
                // joining a company logs in with the licence number and the birth date (JoinToCompany's USER_OR_PWD_INVALID)
                "birthday", MSettings.PasswordfromBirthday);
    }

    /**
     * Posts to the service's own handler, so the case runs on the main thread after the current
     * message finishes. It does nothing after onDestroy.
     */
    private void sendmessagetoservicehandler(CGlobalHandlerTypes type, Object obj) {
        Handler handler = MiniGlobalDatas.handlerMiniManagerService;
        if (handler == null) return;
        handler.sendMessage(handler.obtainMessage(type.ordinal(), obj));
    }

    /**
     * Dropped while no screen holds handlertoenduser.
     */
    private static void sendmessagetoenduserhandler(CGlobalHandlerTypes type, Object obj, int arg1, int arg2) {
        Handler handler = MiniGlobalDatas.handlertoenduser;
        if (handler == null) return;
        // The payload and both arguments go to the screen's handler as one message.
        handler.sendMessage(handler.obtainMessage(type.ordinal(), arg1, arg2, obj));
    }

    /**
     * The main screen's Messenger lives in this process, so obj needs no parcelling.
     */
    private void sendingmessagetoMainnactivity(CGlobalHandlerTypes type, int arg1, int arg2, Object obj) {
        // Nothing is sent before a start intent has supplied a Messenger.
        if (messengertomainactivity == null) return;
        try {
            // Message.obtain reuses pooled messages. send throws RemoteException when the
            // receiving side is gone, and such a message is dropped.
            messengertomainactivity.send(Message.obtain(null, type.ordinal(), arg1, arg2, obj));
        } catch (RemoteException ignored) {
        }
    }

    /**
     * The channel id shared by the channel and the notification built for it.
     */
    static final String CHANNEL_ID = "MiniManager_ID";

    /**
     * Builds the foreground notification; tapping it opens MiniMainActivity.
     */
    private Notification getNotification() {
        // Notification channels exist from Android 8 on.
        if (Build.VERSION.SDK_INT >= 26) {
            // The channel is silent and shows no badge. Creating it again with the same id on a
            // later call does not replace its settings.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "MiniManager service", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.setShowBadge(false);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // FLAG_IMMUTABLE is required for pending intents when targeting Android 12 and later, and
        // the intent needs no changes by the receiver.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MiniMainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("MiniManager")
                .setSmallIcon(R.drawable.minimanager_icon96)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true)
                .build();
    }

    private static void myLog(String message) {
        // When enabled, each line goes both to the platform error log and to the library's log
        // under the same tag.
        if (debug) {
            Log.e(group, message);
            LAccessories.myLog(group, message);
        }
    }
}
