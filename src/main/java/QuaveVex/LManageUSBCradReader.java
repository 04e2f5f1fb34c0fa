/*
 * Drives a USB smart-card reader on Android: it registers for USB attach and detach broadcasts,
 * scans the devices already connected, asks for USB permission through a PendingIntent broadcast
 * and, once permission exists, runs one worker thread that waits for a card, reads it, builds a
 * record and waits for the card to be pulled. Every state change goes out on one of two channels.
 * With a Handler, it sends a Message whose what is a CGlobalHandlerTypes ordinal; without one, it
 * sends intents and sets the static LApplicationStatement.cardReaderStatement. The myThread field
 * holds the single active worker: CheckCommunication replaces it, killmyThreads stops it, and
 * removeThread stops it and goes back to waiting for a reader. Destroy unregisters both receivers,
 * closes the reader and stops both threads.
 */
package QuaveVex;

import CalleTec.LGlobalData;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LApplicationStatement;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LIntents;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;

import java.util.Calendar;

public class LManageUSBCradReader {
    /**
     * The permission IntentFilter in requestpermission and the Intent wrapped in the PendingIntent
     * both use this string. The two must match, or the permission reply never reaches
     * permisionReceiver.
     */
    public final String ACTION_USB_PERMISSION = "EXTRA_PERMISSION_GRANTED";
    /**
     * Created by usbReceiver_register and set back to null by Destroy_usbReceiver.
     */
    private LUSBReceiver usbReceiver = null;
    /**
     * Holds the device named in the latest requestpermission call. permisionReceiver reads it to
     * know which device to open, so a second request made before the first reply arrives replaces
     * the device that the reply will use.
     */
    private UsbDevice usbDevice = null;
    private Context context = null;
    /**
     * The one worker and the device it serves. FindusbDevice compares against it, so a repeated
     * attach or permission reply for the same device leaves the running worker alone.
     */
    private ThreadStr myThread = null;
    /**
     * Used only by PoolUsbDevices to check a device's endpoints. The worker thread keeps its own
     * field of the same name, so closing this one does not touch the reader the worker is using.
     */
    private LCardReadManager cardReadManager = null;
    private Handler handler = null;
    /**
     * Set only by the two-argument constructor. Destroy interrupts it and waits briefly for it to
     * end.
     */
    private Thread manageUSBCradReader=null;
    /**
     * Holds the last state this object reached, as returned by getStatement. Both the worker
     * thread and the calling thread write it.
     */
    private USBCardreaderStatement statement=USBCardreaderStatement.Waitfrocardreader;
    /**
     * Static, so it is shared by every instance. Only the first instance registers a receiver;
     * usbReceiver_register does nothing more until Destroy or Destroy_usbReceiver, which unregister
     * that receiver, reset this flag.
     */
    private static Boolean usbReceiverregistrated = false;

    /**
     * Read once per instance. It gates every log helper below except myLogAlways.
     */
    Boolean  debug = CGlobalDatas.Debug_version.booleanValue();
    String group="USBBCradReader";

    /**
     * Returns Waitfrocardreader, WaitForCardInsertation, CardReading or WaitForWithdrawal,
     * whichever of these values the code set last.
     */
    public USBCardreaderStatement getStatement() {
        return statement;
    }

    /**
     * Runs the whole setup on the calling thread with no Handler. All states therefore go out as
     * intents and as the static status, and the device scan and any permission request happen
     * before the constructor returns.
     */
    public LManageUSBCradReader(Context context) {
        this.context = context;
        _ManageUSBCradReader();
    }

    /**
     * Runs the same setup on a new thread, so the constructor returns at once. Each state is then
     * reported as a Message to the given Handler.
     */
    public LManageUSBCradReader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        if (manageUSBCradReader != null) {
            return;
        }
        manageUSBCradReader = new Thread(new Runnable() {
            @Override
            public void run() {
                _ManageUSBCradReader();
            }
        });
        manageUSBCradReader.start();
    }

    /**
     * Announces the wait for a reader, registers the attach/detach receiver and then scans the
     * devices already present. Registering first means a reader attached during the scan still
     * produces a broadcast. The usbhostisenabled flag set here goes back to false if the scan
     * meets an unsupported or uninterested device.
     */
    private void _ManageUSBCradReader() {
        myLog("Start LManageUSBCradReader");
        LGlobalData.usbhostisenabled=true;
        myLog(" LGlobalData.usbhostisenabled = "+LGlobalData.usbhostisenabled);
        if(handler == null)
        {
            LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.WaitForCardReader.name());
        }else
        {
            sendmessagetohandler(CGlobalHandlerTypes.WaitForCardReader);
        }
        statement=USBCardreaderStatement.Waitfrocardreader;
        usbReceiver_register();
        myLog("usbReceiver has been registered");
        PoolUsbDevices();
    }

    /**
     * Scans every device UsbManager reports and hands each supported one to the permission path.
     * All exceptions are caught and logged, so the caller never sees a failure. The status stays
     * PoolUsbDevices afterwards. A later call then returns at once until something else moves the
     * status on, such as deviceDeattached or Destroy.
     */
    public void PoolUsbDevices() {
        try
        {
            // The status is static, so this guard also covers a scan, wait or read started by
            // another instance. In those four states the method does nothing. In any other state
            // it claims the status before touching USB.
            switch (LApplicationStatement.cardReaderStatement)
            {
                case PoolUsbDevices:
                case WaitForCardInsertation:
                case CardDataStoring:
                case CardReading:
                    return;
                default:
                    setcardReaderStatement(LApplicationStatement.CardReaderStatement.PoolUsbDevices);
                    break;
            }

            // An empty device list leaves the loop body unrun; the status remains PoolUsbDevices
            // and nothing is sent.
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            for (UsbDevice device : manager.getDeviceList().values()){
                LAccessories.myLog("ReadCard", "deviceIterator.next()=" + device.toString());
                // The previous device's checker is released before the next one is built, so at
                // most one exists at a time. System.gc is only a hint to the runtime.
                if(cardReadManager != null)
                {
                    cardReadManager.OnDestroy();
                    cardReadManager=null;
                    System.gc();
                }
                cardReadManager = new LCardReadManager(manager, device, handler);
                // The first device reported as unsupported or uninterested ends the whole scan, so
                // devices later in the map are not examined. Only the unsupported case also
                // announces settingswaschanged.
                switch ( cardReadManager.CheckInterfaceEndpoints()) {
                    case unsupported:
                        LGlobalData.usbhostisenabled=false;
                        if(handler == null)
                        {
                            LIntents.SendIntent(context, "settingswaschanged");
                        }else
                        {
                            sendmessagetohandler(CGlobalHandlerTypes.settingswaschanged);
                        }
                        return;
                    case uninterested:
                        LGlobalData.usbhostisenabled=false;
                        return;
                    default:
                        break;
                }

                    // If permission is already held, the worker starts at once. Otherwise the
                    // system permission request is made, and its reply arrives later in
                    // permisionReceiver.
                    if (manager.hasPermission(device)) {
                        myLog("manager.hasPermission");
                        permissionGranted(device);
                    } else {
                        myLog("manager.hasPermission not");
                        requestpermission(manager, device);
                    }
            }

        }
        catch (Exception e) {
            LAccessories.myLogError("PoolUsbDevices", "Exception=" + e.getLocalizedMessage());
        }
    }

    /**
     * The static flag is cleared only when unregisterReceiver succeeds. If it throws, for example
     * because the receiver was never registered here, the flag keeps its value while usbReceiver
     * is still set to null.
     */
    public void Destroy_usbReceiver(){
        try {
            myLog("unregisterReceiver");
            context.unregisterReceiver(usbReceiver);
            usbReceiverregistrated = false;
        }catch (Exception e)
        {
            myLog("Destroy_usbReceiver 1. Exception = "+e.getMessage());
        }
        usbReceiver =null;
    }

    /**
     * Because the flag is static, only the first instance that gets here builds a receiver. That
     * receiver holds the first instance and its handler, so a later instance gets no attach or
     * detach broadcasts of its own until the flag is reset.
     */
    public void usbReceiver_register() {
        if(usbReceiverregistrated == false) {
            usbReceiver = new LUSBReceiver(this,handler);
            myLog("registerReceiver");
            final IntentFilter filter = new IntentFilter();
            // Two device actions and one accessory action. The receiver class sorts out which is
            // which.
            filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
            filter.addAction("android.hardware.usb.action.USB_ACCESSORY_ATTACHED");
            context.registerReceiver(usbReceiver, filter);
            usbReceiverregistrated = true;
        }
    }

    /**
     * permisionReceiver asks for this through an UnregisterPermisionReceiver message after each
     * reply. An unregister of a receiver that is not registered is silently ignored.
     */
    public void UnregisterPermisionReceiver() {
        try{context.unregisterReceiver(permisionReceiver);}catch(Exception e){}
    }

    /**
     * The teardown runs in order. It first unregisters both receivers so no new attach or
     * permission callback can start a worker. Next it closes the scan's checker and stops the
     * setup thread. Last it stops the worker and resets the static status to Null. Each step
     * swallows its own exceptions, so one failure does not skip the rest.
     */
    public void Destroy(){
        myLoge("ManageUSBCradReader Destroy()");
        try{
            myLog("unregisterReceiver");
            context.unregisterReceiver(usbReceiver);
            usbReceiverregistrated = false;
        }catch (Exception e)
        {}
        try{context.unregisterReceiver(permisionReceiver);}catch(Exception e){}
        try{ if (cardReadManager!=null) {
            myLog("cardReadManager.OnDestroy();");
            cardReadManager.OnDestroy();
            cardReadManager = null;
        }}catch (Exception e){}
        if(manageUSBCradReader != null){
            myLog("manageUSBCradReader interrupt");
            manageUSBCradReader.interrupt();
            // This bounds the wait. With timeout 5, the loop sleeps at most five times for 100 ms
            // each, about half a second, and then moves on even if the setup thread is still
            // alive.
            int timeout=5;
            while (manageUSBCradReader.isAlive())
            {
                if (timeout>0){timeout--;}else{break;}
                try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}

            }
        };
        try{  myLog("call killmyThreads after manageUSBCradReader interrupt");
            // killmyThreads runs only after the setup thread has stopped or its wait has timed
            // out. This lowers the chance that the setup thread starts a new worker just after the
            // old one is stopped.
            killmyThreads();
            setcardReaderStatement(LApplicationStatement.CardReaderStatement.Null);
            LAccessories.myLog("ReadCard", "Destroy");
        }
        catch(Exception e){}
        LGlobalData.usbattached=false;
        System.gc();

    }

    /**
     * Called for a device attach broadcast. If permission is held, CheckCommunication starts or
     * keeps the worker, and the status becomes WaitForCardInsertation whether or not a Handler
     * exists. Without permission, a request is made, and the reply is handled by
     * permisionReceiver.
     */
    public void deviceAttached(UsbDevice usbDevice) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager != null) {
            if (manager.hasPermission(usbDevice)) {
                CheckCommunication(manager, usbDevice);
                setcardReaderStatement(LApplicationStatement.CardReaderStatement.WaitForCardInsertation);
            } else {
                requestpermission(manager, usbDevice);
            }
        }
    }

    /**
     * The device argument is only logged. Whatever worker myThread holds is stopped, even one
     * serving a different reader, and the state goes back to waiting for a reader on both the
     * status and the active channel.
     */
    public void deviceDeattached(UsbDevice usbDevice) {
        LAccessories.myLog("ReadCard", "#deviceDeattached" + usbDevice);
        myLog("deviceDeattached");
        killmyThreads();
        setcardReaderStatement(LApplicationStatement.CardReaderStatement.WaitForCardReader);
        if(handler == null)
        {
            LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.WaitForCardReader.name());
        }else
        {
            sendmessagetohandler(CGlobalHandlerTypes.WaitForCardReader);
        }
        statement=USBCardreaderStatement.Waitfrocardreader;
    }

    /**
     * Calls the worker's overridden interrupt, which closes its reader and sets its flag. It then
     * waits up to 10 × 100 ms, about one second, for the thread to end. myThread is cleared even
     * if the thread is still alive, and every exception is swallowed.
     */
    private void killmyThreads() {
        try{
        myLog("killmyThreads");

        if (this.myThread != null)
            if (this.myThread.thread != null) {
                myLog(" myThread.thread.interrupt();");
                myThread.thread.interrupt();
                int timeout=10;
                // When the worker itself reaches here through removeThread, interrupt() has just
                // set its own Java interrupt status. The first Thread.sleep therefore throws at
                // once and the loop breaks, so the worker does not wait a second for itself.
                while (myThread.thread.isAlive() && timeout>0){
                    try {myLog("timeout"); Thread.sleep(100); timeout--;} catch (InterruptedException e) {LAccessories.myLogError("ReadCard", "killmyThreads Exception=" + e.getLocalizedMessage());break;}
                }
            }
            myLog("  myThread = null;");
        this.myThread = null;
        System.gc();}
        catch(Exception e){}
        System.gc();
    }

    /**
     * Checks permission again before starting the worker, because the permission may have changed
     * since the caller looked. A missing permission leads to a new request instead of a failure.
     */
    public void permissionGranted(UsbDevice usbDevice) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager != null) {
            if (manager.hasPermission(usbDevice)) {
                myLog("hasPermission");
                CheckCommunication(manager, usbDevice);
            } else {
                myLog("requestpermission");
                requestpermission(manager, usbDevice);
            }
        }
    }

    /**
     * Registers permisionReceiver on each call and stores the device for it. The PendingIntent
     * uses request code 0, and its Intent carries only the action, so every reply is matched by
     * that action alone.
     */
    public void requestpermission(UsbManager manager,UsbDevice usbDevice) {
        myLog("requestpermission");
        this.usbDevice=usbDevice;
        IntentFilter permissionFilter =new IntentFilter(ACTION_USB_PERMISSION);
        context.registerReceiver(permisionReceiver,permissionFilter);
        PendingIntent permissionIntent =PendingIntent.getBroadcast(context,0,new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
        manager.requestPermission(usbDevice,permissionIntent);
    }

    private void restartMainApplicaton() {
        LApplicationStatement.appliactionStatement.equals("onPause");
    }

    /**
     * Pairs the worker thread with the device it was started for, so CheckCommunication can tell
     * whether a request is for the device already being served.
     */
    class ThreadStr{
        Thread thread=null;
        UsbDevice usbDevice=null;
    }

    /**
     * Returns false when there is no worker or it has no device. Otherwise it uses
     * UsbDevice.equals to decide whether the worker is already serving this device.
     */
    private boolean FindusbDevice(ThreadStr threadStr, UsbDevice usbDevice) {
        if (threadStr==null) return false;
        if (threadStr.usbDevice==null) return false;
        return threadStr.usbDevice.equals(usbDevice);
    }

    /**
     * Starts the card worker for a device, or returns at once if myThread already serves that same
     * device. Any other worker is interrupted first, and the new worker is created only after the
     * old one has ended or the wait has timed out.
     */
    private void CheckCommunication(final UsbManager usbManager, final UsbDevice usbDevice) {
        if (FindusbDevice(myThread,usbDevice)) {
            return;
        }
        if (myThread != null){if (myThread.thread != null) {
            Thread oldThread = myThread.thread;
            oldThread.interrupt();
            // The wait is 10 * 10 = 100 rounds of 100 ms, up to about ten seconds. If the calling
            // thread is interrupted during the wait, the method returns before any new worker
            // exists, and myThread still holds the old one.
            int timeout=10 * 10;
            while (oldThread.isAlive() && timeout>0){
                try {
                    Thread.sleep(100);
                    timeout--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }}
        myThread = null;
        System.gc();
        myThread = new ThreadStr();
        myThread.usbDevice = usbDevice;
        // This subclass replaces the Java interrupt status with its own IsInterrupted flag.
        // isInterrupted() reports that flag and start() clears it. Its polling loops read the
        // flag, while the inherited sleep still reacts to super.interrupt() by throwing.
        myThread.thread = new Thread() {
            boolean IsInterrupted = false;
            // This field shadows the outer cardReadManager. The worker owns this reader, closes it
            // and replaces it, and the overridden interrupt() closes it from other threads.
            LCardReadManager cardReadManager = null;

            @Override
            public boolean isInterrupted() {
                return IsInterrupted;
            }

            @Override
            public synchronized void start() {
                IsInterrupted = false;
                super.start();
            }

            // interrupt() first calls OnDestroy on this thread's own reader manager, so a pending
            // USB call can end, and then sets the flag the polling loops check, also when that
            // OnDestroy fails because the thread is closing the same manager itself. Without the
            // OnDestroy call, the wait in killmyThreads or CheckCommunication could run out its
            // timeout.
            @Override
            public void interrupt() {
                myLog("interrupt");
                if(cardReadManager!=null)
                { try { cardReadManager.OnDestroy(); } catch (Exception e) {}  }
                IsInterrupted = true;
                super.interrupt();
            }
            @Override
            public void run() {
                try {
                    // Without a Handler, the status is set here, and sendmessagetohandler returns
                    // without doing anything. With a Handler, only the message goes out, and the
                    // static status is left unchanged.
                    if(handler == null)
                    {
                        setcardReaderStatement(LApplicationStatement.CardReaderStatement.WaitForCardInsertation);
                    }
                    sendmessagetohandler(CGlobalHandlerTypes.WaitForCardInsertation);
                    statement=USBCardreaderStatement.WaitForCardInsertation;

                    // The first open uses the same three-way check as every reopen below. An
                    // unsupported device, an uninterested device or a failed open each end the
                    // worker.
                    cardReadManager = new LCardReadManager(usbManager, usbDevice, handler);
                    switch ( cardReadManager.CheckInterfaceEndpoints()) {
                        case unsupported:
                            myLog(" Not compatible usb device usbManager="+String.valueOf(usbManager)+" device"+String.valueOf(usbDevice));
                            removeThread(this);
                            return;
                         case uninterested:
                             myLoge("ReadCard  uninterested");
                             removeThread(this);
                             return;
                        default:
                            if(cardReadManager.OpenUsbDevice() == false)
                            {
                                removeThread(this);
                                return;
                            }
                    }

                    // After an unexpected error the reader is reopened and the polling loop resumes
                    while (true) {
                        try {
                            // Each pass is one card cycle. The flag is checked here and after
                            // every sleep, so interrupt() ends the worker within one poll period.
                            while ( !IsInterrupted) {
                                if(handler == null)
                                {
                                    LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.WaitForCardInsertation.name());
                                }else
                                {
                                    sendmessagetohandler(CGlobalHandlerTypes.WaitForCardInsertation);
                                }
                                statement=USBCardreaderStatement.WaitForCardInsertation;

                                // Polls every 2 s. The loop leaves only when IsCardPresent returns
                                // nonzero or present becomes true. The next call must then return
                                // LCard.RESULT_OK, or the worker ends.
                                while (cardReadManager.IsCardPresent(false) == 0 && !cardReadManager.present) {
                                    if (isInterrupted()){removeThread(this);return;}
                                    sleep(2000);
                                }

                                Integer result = 0;
                                result = cardReadManager.IsCardPresent(false);
                                if (result != LCard.RESULT_OK) {
                                    removeThread(this);
                                    return;
                                }
                                // The flag is checked again before reading starts, so a stop that
                                // comes during the presence check does not start a read.
                                if (IsInterrupted){removeThread(this);return;}
                                if(handler == null)
                                {
                                    LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.CardReading.name());
                                }else
                                {
                                    sendmessagetohandler(CGlobalHandlerTypes.CardReading);
                                }
                                statement=USBCardreaderStatement.CardReading;
                                try {
                                    myLog("cardReadManager.present="+String.valueOf(cardReadManager.present));
                                    // Reading happens only when present is true. If present is
                                    // false here, control drops past this block to the fault
                                    // report and reopen.
                                    if (cardReadManager.present) {
                                        // If TurnOnDevice does not return RESULT_OK, control goes
                                        // to the continue below. The next cycle starts with the
                                        // same reader and no fault is reported.
                                        if(cardReadManager.TurnOnDevice()==LCard.RESULT_OK) {
                                            myLog("ReadCard cardReadManager.TurnOnDevice() == LCard.RESULT_OK");
                                            if(handler == null)
                                            {
                                                setcardReaderStatement(LApplicationStatement.CardReaderStatement.CardReading);
                                            }else
                                            {
                                                sendmessagetohandler(CGlobalHandlerTypes.CardReading);
                                            }
                                            statement=USBCardreaderStatement.CardReading;

                                            Integer ResultCardReader=cardReadManager.ReadCard(context);
                                            if (ResultCardReader.intValue()==LCard.RESULT_OK){
                                                try {
                                                    // Parses the raw data from Get_ddd into the shared
                                                    // CGlobalDatas.createdrivereventlist. Names are
                                                    // copied into the manager only when they are not
                                                    // blank, so earlier values stay otherwise. Dates are
                                                    // cloned so that later changes to the shared object
                                                    // do not reach the manager. A parse failure is only
                                                    // logged, and the file record is still built.
                                                    CGlobalDatas.createdrivereventlist =new CreateDriverEventList_smart( cardReadManager.Get_ddd(),true,false);
                                                    if (CGlobalDatas.createdrivereventlist!=null){
                                                        if(CGlobalDatas.createdrivereventlist.DriverFirstName!=null){
                                                            if(!CGlobalDatas.createdrivereventlist.DriverFirstName.trim().equals("")) {
                                                                cardReadManager.FirstName = CGlobalDatas.createdrivereventlist.DriverFirstName;
                                                            }}
                                                        if(CGlobalDatas.createdrivereventlist.DriverSureName!=null){
                                                            if(!CGlobalDatas.createdrivereventlist.DriverSureName.trim().equals("")) {
                                                                cardReadManager.SureName = CGlobalDatas.createdrivereventlist.DriverSureName;
                                                            }}
                                                        if(CGlobalDatas.createdrivereventlist.DriverCardValidityStop!=null){
                                                            cardReadManager.DriverCardValidityStop=(Calendar)CGlobalDatas.createdrivereventlist.DriverCardValidityStop.clone();
                                                        }
                                                        if(CGlobalDatas.createdrivereventlist.DriverBirthday!=null){
                                                            cardReadManager.DriverBirthday=(Calendar)CGlobalDatas.createdrivereventlist.DriverBirthday.clone();
                                                            myLog("cardReadManager.DriverBirthday");
                                                        }
                                                        cardReadManager.VuGeneration=CGlobalDatas.createdrivereventlist.VuGeneration;
                                                        // The message carries the live manager object. The
                                                        // worker later calls OnDestroy on this same object
                                                        // after the card is pulled.
                                                        sendmessagetohandler(CGlobalHandlerTypes.DriverCardValidityStop,cardReadManager);
                                                    }

                                                } catch (Exception e) {
                                                    myLog("CCreateDriverEventList exception = "+e.getLocalizedMessage());
                                                }

                                                // The result of UpdateBinary is only logged. A
                                                // negative value does not stop the record from being
                                                // built or sent.
                                                result=cardReadManager.UpdateBinary();
                                                if(result<0){
                                                    myLoge("cardReadManager.UpdateBinary() fault");
                                                }
                                                else{
                                                    myLoge("cardReadManager.UpdateBinary() is successful");
                                                }

                                                // The formatted UTC time has its dots and colons
                                                // removed and its spaces turned into underscores, so
                                                // that it can sit inside a file name.
                                                String timeStamp=LAccessories.DatetoyyyyMMddHHmm(LAccessories.CalendarNowUTC()).replace(".","").replace(":","").replace(" ","_");
                                                String first_name_initiall="";
                                                // The initial is empty when FirstName is empty. A
                                                // null FirstName throws here, and the per-cycle
                                                // catch below handles it.
                                                if (cardReadManager.FirstName.length()>0) first_name_initiall = cardReadManager.FirstName.substring(0, 1);
                                                // Builds C_<stamp>_<initial>_<SureName>_<CardId>.
                                                // For example, an initial K, a SureName Q and a
                                                // CardId 7 give C_<stamp>_K_Q_7. String.concat
                                                // throws on a null SureName or CardId.
                                                final String FileName=
                                                        "C_"
                                                                .concat(timeStamp)
                                                                .concat("_")
                                                                .concat(first_name_initiall)
                                                                .concat("_")
                                                                .concat(cardReadManager.SureName)
                                                                .concat("_")
                                                                .concat(cardReadManager.CardId);
                                                // If building the record or gzipping the raw data
                                                // throws, the exception is dropped. A null record is
                                                // then sent with CardReadingWasSuccessfull, so the
                                                // receiver must accept null.
                                                DDDDatabaseFileStr dddDatabaseFileStr=null;
                                                try {
                                                    dddDatabaseFileStr =new DDDDatabaseFileStr(
                                                        cardReadManager.CardId,
                                                        cardReadManager.VuGeneration,
                                                        cardReadManager.FirstName,
                                                        cardReadManager.SureName,
                                                        FileName,
                                                        cardReadManager.Get_ddd(),
                                                        CCompressData.gzip(cardReadManager.Get_ddd()));}catch(Exception e){}

                                                // This shared flag is set after every successful
                                                // read, whether or not the record above was built.
                                                CGlobalDatas.UploadDddd=true;

                                                sendmessagetohandler(CGlobalHandlerTypes.CardReadingWasSuccessfull,dddDatabaseFileStr);

                                                if (IsInterrupted){removeThread(this);return;}
                                                if (IsInterrupted){removeThread(this);return;}

                                                // While the card stays in, every 2 s poll repeats
                                                // the WaitForWithdrawal state. A stop request during
                                                // this wait ends the worker.
                                                while (cardReadManager.IsCardPresent(false) == 0 && cardReadManager.present) {
                                                    if (isInterrupted()){removeThread(this);return;}
                                                    if(handler == null)
                                                    {
                                                        setcardReaderStatement(LApplicationStatement.CardReaderStatement.WaitForWithdrawal);
                                                    }else
                                                    {
                                                        sendmessagetohandler(CGlobalHandlerTypes.WaitForWithdrawal);
                                                    }
                                                    statement=USBCardreaderStatement.WaitForWithdrawal;
                                                    sleep(2000);
                                                }

                                                // After the card is pulled, the reader is closed and
                                                // opened again before the next cycle. A reopen
                                                // failure ends the worker exactly as a failed first
                                                // open does.
                                                if(handler == null)
                                                {
                                                    setcardReaderStatement(LApplicationStatement.CardReaderStatement.WaitForCardInsertation);
                                                }else
                                                {
                                                    sendmessagetohandler(CGlobalHandlerTypes.WaitForCardInsertation);
                                                }
                                                statement=USBCardreaderStatement.WaitForCardInsertation;
                                                cardReadManager.OnDestroy();
                                                cardReadManager = new LCardReadManager(usbManager, usbDevice, handler);
                                                switch ( cardReadManager.CheckInterfaceEndpoints()) {
                                                    case unsupported:
                                                        myLog(" Not compatible usb device usbManager="+String.valueOf(usbManager)+" device"+String.valueOf(usbDevice));
                                                        removeThread(this);
                                                        return;
                                                    case uninterested:
                                                        myLoge("ReadCard  uninterested");
                                                        removeThread(this);
                                                        return;
                                                    default:
                                                        if(cardReadManager.OpenUsbDevice() == false)
                                                        {
                                                            removeThread(this);
                                                            return;
                                                        }
                                                }

                                            }
                                            else{

                                                // On a failed read, the plain fault goes out first.
                                                // With a Handler, the four known codes then send a
                                                // second CardReadingFault message whose arg1 is the
                                                // ordinal of the matching result type. Any other
                                                // code sends only the plain one.
                                                if(handler == null)
                                                {
                                                    setcardReaderStatement(LApplicationStatement.CardReaderStatement.CardReadingFault);
                                                }else
                                                {
                                                    sendmessagetohandler(CGlobalHandlerTypes.CardReadingFault);
                                                }

                                                switch (ResultCardReader.intValue()){
                                                    case LCard.RESULT_ERROR_CCID:
                                                            if(handler == null)
                                                            {
                                                                LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.CardReadingFault.name());
                                                            }else
                                                            {
                                                                sendmessagetohandler( CGlobalHandlerTypes.CardReadingFault,CGlobalHandlerTypes.RESULT_ERROR_CCID);
                                                            }
                                                            LAccessories.myLogError(group, "LCard.RESULT_ERROR_CCID");
                                                                break;
                                                    case LCard.RESULT_ERROR_ICC:
                                                        if(handler == null)
                                                        {
                                                            LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.CardReadingFault.name());
                                                        }else
                                                        {
                                                            sendmessagetohandler( CGlobalHandlerTypes.CardReadingFault,CGlobalHandlerTypes.RESULT_ERROR_ICC);
                                                        }
                                                        LAccessories.myLogError(group, "LCard.RESULT_ERROR_ICC");
                                                        break;
                                                    case LCard.RESULT_ERROR_IOUSB_WRITE:
                                                        if(handler == null)
                                                        {
                                                            LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.CardReadingFault.name());
                                                        }else
                                                        {
                                                            sendmessagetohandler( CGlobalHandlerTypes.CardReadingFault,CGlobalHandlerTypes.RESULT_ERROR_IOUSB_WRITE);
                                                        }
                                                        LAccessories.myLogError(group, "LCard.RESULT_ERROR_IOUSB_WRITE");
                                                        break;
                                                    case LCard.RESULT_ERROR_IOUSB_READ:
                                                        if(handler == null)
                                                        {
                                                            LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.CardReadingFault.name());
                                                        }else
                                                        {
                                                            sendmessagetohandler( CGlobalHandlerTypes.CardReadingFault,CGlobalHandlerTypes.RESULT_ERROR_IOUSB_READ);
                                                        }
                                                        LAccessories.myLogError(group, "LCard.RESULT_ERROR_IOUSB_READ");
                                                        break;
                                                    default:
                                                        if(handler == null)
                                                        {
                                                            LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.CardReadingFault.name());
                                                        }
                                                        break;
                                                }
                                                // Every failed read ends with the same
                                                // close-and-reopen as a successful read. A device
                                                // that cannot be reopened ends the worker.
                                                cardReadManager.OnDestroy();
                                                cardReadManager = new LCardReadManager(usbManager, usbDevice, handler);
                                                switch ( cardReadManager.CheckInterfaceEndpoints()) {
                                                    case unsupported:
                                                        myLog(" Not compatible usb device usbManager="+String.valueOf(usbManager)+" device"+String.valueOf(usbDevice));
                                                        removeThread(this);
                                                        return;
                                                    case uninterested:
                                                        myLoge("ReadCard  uninterested");
                                                        removeThread(this);
                                                        return;
                                                    default:
                                                        if(cardReadManager.OpenUsbDevice() == false)
                                                        {
                                                            removeThread(this);
                                                            return;
                                                        }
                                                }
                                            }
                                        }
                                        // Returns to the top of the card cycle. This happens both
                                        // after a finished read and after a TurnOnDevice failure.
                                        continue;
                                    }
                                    // Reached when the presence check passed but present is false.
                                    // A fault is reported and the reader is reopened before the
                                    // cycle repeats.
                                    if(handler == null)
                                    {
                                        LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.CardReadingFault.name());
                                    }else
                                    {
                                        sendmessagetohandler( CGlobalHandlerTypes.CardReadingFault);
                                    }
                                    cardReadManager.OnDestroy();
                                    cardReadManager = new LCardReadManager(usbManager, usbDevice, handler);
                                    switch ( cardReadManager.CheckInterfaceEndpoints()) {
                                        case unsupported:
                                            myLog(" Not compatible usb device usbManager="+String.valueOf(usbManager)+" device"+String.valueOf(usbDevice));
                                            removeThread(this);
                                            return;
                                        case uninterested:
                                            myLoge("ReadCard  uninterested");
                                            removeThread(this);
                                            return;
                                        default:
                                            if(cardReadManager.OpenUsbDevice() == false)
                                            {
                                                removeThread(this);
                                                return;
                                            }
                                    }
                                } catch (Exception e) {
                                    if (IsInterrupted){removeThread(this);return;}
                                    if(handler == null)
                                    {
                                        LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.CardReadingFault.name());
                                    }else
                                    {
                                        sendmessagetohandler( CGlobalHandlerTypes.CardReadingFault);
                                    }
                                    LAccessories.myLogError("ReadCard", "Exception 1.=" + e.getLocalizedMessage());
                                    cardReadManager.OnDestroy();
                                    cardReadManager = new LCardReadManager(usbManager, usbDevice, handler);
                                    switch ( cardReadManager.CheckInterfaceEndpoints()) {
                                        case unsupported:
                                            myLog(" Not compatible usb device usbManager="+String.valueOf(usbManager)+" device"+String.valueOf(usbDevice));
                                            removeThread(this);
                                            return;
                                        case uninterested:
                                            myLoge("ReadCard  uninterested");
                                            removeThread(this);
                                            return;
                                        default:
                                            if(cardReadManager.OpenUsbDevice() == false)
                                            {
                                                removeThread(this);
                                                return;
                                            }
                                    }
                                }
                            }

                            // Reached only when the flag was set at the top of the inner loop.
                            removeThread(this);
                            return;
                        } catch (Exception e) {
                            if (IsInterrupted){removeThread(this);return;}
                            if(handler == null)
                            {
                                LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.CardReadingFault.name());
                            }else
                            {
                                sendmessagetohandler( CGlobalHandlerTypes.CardReadingFault);
                            }
                            LAccessories.myLogError("ReadCard", "Exception 2.=" + e.getLocalizedMessage());
                            if (usbManager != null && usbDevice != null) {
                                cardReadManager.OnDestroy();
                                cardReadManager = new LCardReadManager(usbManager, usbDevice, handler);
                                switch ( cardReadManager.CheckInterfaceEndpoints()) {
                                    case unsupported:
                                        myLog(" Not compatible usb device usbManager="+String.valueOf(usbManager)+" device"+String.valueOf(usbDevice));
                                        removeThread(this);
                                        return;
                                    case uninterested:
                                        myLoge("ReadCard  uninterested");
                                        removeThread(this);
                                        return;
                                    default:
                                        if(cardReadManager.OpenUsbDevice() == false)
                                        {
                                            removeThread(this);
                                            return;
                                        }
                                        continue;
                                }
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    LAccessories.myLogError("ReadCard", "Exception 3.=" + e.getLocalizedMessage());
                    removeThread(this);
                }
            }
        };
        myThread.thread.start();
    }

    /**
     * Acts on whatever myThread holds at the time, not on its argument. It stops that worker and
     * then reports the wait for a reader on the channel in use.
     */
    private void removeThread(Thread thread) {
        myLog("removeThread");
        killmyThreads();
        if(handler == null)
        {
            setcardReaderStatement(LApplicationStatement.CardReaderStatement.WaitForCardReader);
        }else
        {
            sendmessagetohandler(CGlobalHandlerTypes.WaitForCardReader);
        }
        statement=USBCardreaderStatement.Waitfrocardreader;
    }

    /**
     * The receiver does not read the grant result from the intent. On any broadcast carrying the
     * permission action, it starts the worker for the stored usbDevice, and its Context parameter
     * shadows the outer field. The unregister request is sent even after an exception. Without a
     * Handler, no request is sent, so the receiver stays registered until
     * UnregisterPermisionReceiver or Destroy runs.
     */
    private final BroadcastReceiver permisionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                myLog("permisionReceiver action = "+action);

                UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                CheckCommunication(manager, usbDevice);
            } catch (Exception e) {
                LAccessories.myLogError("ReadCard", "permisionReceiver Exception=" + e.getLocalizedMessage());
            }
            sendmessagetohandler(CGlobalHandlerTypes.UnregisterPermisionReceiver);
        }
    };


    /**
     * Writes the shared static status together with the UTC time it changed, so every instance and
     * every other reader of LApplicationStatement sees the same value.
     */
    private void setcardReaderStatement(LApplicationStatement.CardReaderStatement cardReaderStatement){
        LApplicationStatement.cardReaderStatement=cardReaderStatement;
        LApplicationStatement.startcardReaderStatement= LAccessories.CalendarNowUTC();
    }

    /**
     * The what field is the enum ordinal, so the receiver must decode it against the same
     * CGlobalHandlerTypes order. Reordering the enum changes every code that is sent.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes handlerTypes){
        if (handler == null) return;
        myLog("handlerTypes = "+handlerTypes.name());
        Message message=handler.obtainMessage();
        message.what=handlerTypes.ordinal();
        handler.sendMessage(message);
    }
    /**
     * Same as the one-argument form, with the detail type's ordinal added in arg1 and without the
     * log line.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes handlerTypes,CGlobalHandlerTypes resultType){
        if (handler == null) return;
        Message message=handler.obtainMessage();
        message.what=handlerTypes.ordinal();
        message.arg1=resultType.ordinal();
        handler.sendMessage(message);
    }
    /**
     * Message.obtain with a null target gives a message with no handler attached;
     * Handler.sendMessage sets this handler as its target before queueing it.
     */
    public void sendmessagetohandler(CGlobalHandlerTypes handlerTypes, DDDDatabaseFileStr object ) {
        if (handler==null)return;
        myLog( "sendingmessagetoServicehandler actualmessage = " + handlerTypes.name());
        Message msg = Message.obtain(null,handlerTypes.ordinal());
        msg.what=handlerTypes.ordinal();
        msg.obj =object;
        handler.sendMessage(msg);
    }

    /**
     * Same as the record form, but carries the live LCardReadManager in obj rather than a copy.
     */
    public void sendmessagetohandler(CGlobalHandlerTypes handlerTypes, LCardReadManager object ) {
        if (handler==null)return;
        myLog( "sendingmessagetoServicehandler actualmessage = " + handlerTypes.name());
        Message msg = Message.obtain(null,handlerTypes.ordinal());
        msg.what=handlerTypes.ordinal();
        msg.obj =object;
        handler.sendMessage(msg);
    }

    /**
     * Writes only to the Android error log, and only in a debug build.
     */
    private void myLoge(String group, String text) {
        if (debug) Log.e(group,text);
    }
    private void myLoge(String text) {
        if (debug) myLoge(group,text);
    }
    /**
     * In a debug build, each message goes to both LAccessories.myLog and the Android error log
     * under the given tag.
     */
    private void myLog(String group, String text) {
        if (debug) {LAccessories.myLog(group, text); myLoge(group, text);}
    }
    private void myLog(String text) {
        if (debug) myLog(group,text);
    }

    /**
     * Ignores the debug flag and always writes to both logs under the class tag.
     */
    private void myLogAlways(String text) {LAccessories.myLog(group,text); Log.e(group,text);}
}
