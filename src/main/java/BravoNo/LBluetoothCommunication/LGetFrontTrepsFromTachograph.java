/*
 * Downloads a driver card through a tachograph over a Bluetooth module and turns the collected
 * bytes into a parsed event list and a DDDDatabaseFileStr for the handler. A constructor stores
 * the context and module and starts one of two worker threads. The thread picks a download command
 * from the slot number and calls ReadDriverCard. ReadDriverCard quiets the module, initialises the
 * line through LManageKLine, requests the card, joins numbered answer blocks into one array,
 * parses it into CGlobalDatas.createdrivereventlist and, in its finally block, closes the session
 * and restarts the module's line and event output. Every request and reply passes through
 * ReceiveDataFromBluetooth, which unwraps the module frame, retries, checks the checksum and turns
 * error replies from WaitingforAnswer into IOException codes. The slot number, the upload and
 * old-tachograph flags, the interrupt flag and the error templates are static, so all instances
 * and both threads share them.
 */
package BravoNo.LBluetoothCommunication;

import CalleTec.LGlobalData;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LApplicationStatement;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LArrayFunctions;
import eu.renvirel.stygy.aetrcontrolibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.TriState;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

public class LGetFrontTrepsFromTachograph {

    /**
     * Fixed request frames, some paired with an ...Answer array. Compare checks answers only as a
     * prefix, so a longer reply passes if it starts with these bytes. AcceptSubmessage is also a
     * template: CreateSubMessage copies it and rewrites its counter bytes and its checksum byte.
     */
    public final static byte[] StartCommunication = new byte[]{(byte) 0x5b, (byte) 0x84, (byte) 0x05, (byte) 0x81, (byte) 0xee, (byte) 0xf0, (byte) 0x81, (byte) 0xe0, (byte) 0x5d};
    public final static byte[] StartCommunicationAnswer = new byte[]{(byte) 0x80, (byte) 0xf0, (byte) 0xee, (byte) 0x03, (byte) 0xc1, (byte) 0xea, (byte) 0x8f};
    public final static byte[] StartDiagnostiqSection = new byte[]{(byte) 0x5b, (byte) 0x84, (byte) 0x07, (byte) 0x80, (byte) 0xee, (byte) 0xf0, (byte) 0x2, (byte) 0x10, (byte) 0x81, (byte) 0xf1, (byte) 0x5d};
    public final static byte[] StartDiagnostiqSectionAnswer = new byte[]{(byte) 0x80, (byte) 0xf0, (byte) 0xee, (byte) 0x2, (byte) 0x50, (byte) 0x81};
    public final static byte[] Baud9600 = new byte[]{(byte) 0x5b, (byte) 0x84, (byte) 0x09, (byte) 0x80, (byte) 0xee, (byte) 0xf0, (byte) 0x4, (byte) 0x87, (byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0xec, (byte) 0x5d};
    public final static byte[] Baud9600Answer = new byte[]{(byte) 0x80, (byte) 0xf0, (byte) 0xee, (byte) 0x2, (byte) 0xc7, (byte) 0x1};
    public final static byte[] Baud9600Second = new byte[]{(byte) 0x5b, (byte) 0x84, (byte) 0x08, (byte) 0x80, (byte) 0xee, (byte) 0xf0, (byte) 0x03, (byte) 0x87, (byte) 0x02, (byte) 0x03, (byte) 0xed, (byte) 0x5d};
    public final static byte[] UploadingRequest = new byte[]{(byte) 0x5b, (byte) 0x84, (byte) 0x0f, (byte) 0x80, (byte) 0xee, (byte) 0xf0, (byte) 0x0a, (byte) 0x35, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0x99, (byte) 0x5d};
    public final static byte[] UploadingRequestAnswer = new byte[]{(byte) 0x80, (byte) 0xf0, (byte) 0xee, (byte) 0x03, (byte) 0x75, (byte) 0x00, (byte) 0xff, (byte) 0xd5};
    public final static byte[] CardDownload = new byte[]{(byte) 0x5b, (byte) 0x84, (byte) 0x07, (byte) 0x80, (byte) 0xee, (byte) 0xf0, (byte) 0x02, (byte) 0x36, (byte) 0x06, (byte) 0x9c, (byte) 0x5d};
    public final static byte[] Card0Download = new byte[]{(byte) 0x5b, (byte) 0x84, (byte) 0x08, (byte) 0x80, (byte) 0xee, (byte) 0xf0, (byte) 0x03, (byte) 0x36, (byte) 0x06, (byte) 0x01, (byte) 0x9e, (byte) 0x5d};
    public final static byte[] Card1Download = new byte[]{(byte) 0x5b, (byte) 0x84, (byte) 0x08, (byte) 0x80, (byte) 0xee, (byte) 0xf0, (byte) 0x03, (byte) 0x36, (byte) 0x06, (byte) 0x02, (byte) 0x9f, (byte) 0x5d};
    public final static byte[] CardDownloadAnswer = new byte[]{(byte) 0x80, (byte) 0xf0, (byte) 0xee, (byte) 0xff, (byte) 0x76, (byte) 0x06};
    public final static byte[] AcceptSubmessage = new byte[]{(byte) 0x5b, (byte) 0x84, (byte) 0x09, (byte) 0x80, (byte) 0xee, (byte) 0xf0, (byte) 0x4, (byte) 0x83, (byte) 0x76, (byte) 0x00, (byte) 0x02, (byte) 0x00, (byte) 0x5d};
    public final static byte[] RequestTransferExit = new byte[]{(byte) 0x5b, (byte) 0x84, (byte) 0x06, (byte) 0x80, (byte) 0xee, (byte) 0xf0, 1, 55, (byte) 0x96, (byte) 0x5d};
    public final static byte[] RequestTransferExitAnswer = new byte[]{(byte) 0x80, (byte) 0xf0, (byte) 0xee, 1, 119};
    public final static byte[] StopCommunication = new byte[]{(byte) 0x5b, (byte) 0x84, (byte) 0x06, (byte) 0x80, (byte) 0xee, (byte) 0xf0, 1, (byte) 0x82, (byte) 0xe1, (byte) 0x5d};
    public final static byte[] StopCommunicationAnswer = new byte[]{(byte) 0x80, (byte) 0xf0, (byte) 0xee, 1, (byte) 0xc2};


    /**
     * Static, so each constructor overwrites it for every instance. It is copied into the
     * DDDDatabaseFileStr built after a successful parse.
     */
    static Boolean UploadDdd = false;
    /**
     * When true, each S-line attempt calls reducepointer four times before SLineInitialisation is
     * sent.
     */
    private static Boolean TachographIsTooOld = false;

    /**
     * Templates that WaitingforAnswer compares with the first seven bytes of a reply. They differ
     * only in the last byte. They are public and mutable: every check overwrites byte 5 of each
     * with the service byte passed in, so the arrays keep the value from the most recent check on
     * any thread.
     */
    public static byte[] Rejection = new byte[]{(byte) 0x80, (byte) 0xf0, (byte) 0xee, (byte) 0x03, (byte) 0x7f, (byte) 0x00, (byte) 0x10};
    public static byte[] ServicesIsNotSupperted = new byte[]{(byte) 0x80, (byte) 0xf0, (byte) 0xee, (byte) 0x03, (byte) 0x7f, (byte) 0x00, (byte) 0x11};
    public static byte[] FunctionIsNotSupperted = new byte[]{(byte) 0x80, (byte) 0xf0, (byte) 0xee, (byte) 0x03, (byte) 0x7f, (byte) 0x00, (byte) 0x12};
    public static byte[] MessageLengthIsWrong = new byte[]{(byte) 0x80, (byte) 0xf0, (byte) 0xee, (byte) 0x03, (byte) 0x7f, (byte) 0x00, (byte) 0x13};
    public static byte[] RequestFault = new byte[]{(byte) 0x80, (byte) 0xf0, (byte) 0xee, (byte) 0x03, (byte) 0x7f, (byte) 0x00, (byte) 0x22};
    public static byte[] OutOfRange = new byte[]{(byte) 0x80, (byte) 0xf0, (byte) 0xee, (byte) 0x03, (byte) 0x7f, (byte) 0x00, (byte) 0x31};
    public static byte[] UploadIsrefused = new byte[]{(byte) 0x80, (byte) 0xf0, (byte) 0xee, (byte) 0x03, (byte) 0x7f, (byte) 0x00, (byte) 0x50};
    public static byte[] WaitingForAnswer = new byte[]{(byte) 0x80, (byte) 0xf0, (byte) 0xee, (byte) 0x03, (byte) 0x7f, (byte) 0x00, (byte) 0x78};
    public static byte[] WaitingForAnswer_with_Peter_frame = new byte[]{(byte) 0x88, 00, (byte) 0x08, (byte) 0x80, (byte) 0xf0, (byte) 0xee, (byte) 0x03, (byte) 0x7f, (byte) 0x83, (byte) 0x78, (byte) 0xdb};
    /**
     * WaitingforAnswer matches this whole array before its length check, so this six-byte reply is
     * accepted even though it is shorter than the seven-byte templates.
     */
    public static byte[] PositiveResponseStopCommunication = new byte[]{(byte) 0x80, (byte) 0xf0, (byte) 0xee, 1, (byte) 0xc2, 0x21};
    public static byte[] ThereIsNotData = new byte[]{(byte) 0x80, (byte) 0xf0, (byte) 0xee, (byte) 0x03, (byte) 0x7f, (byte) 0x00, (byte) 0xfa};
    /**
     * Single bytes that CreatePeterFrame places as the second byte of a four-byte module frame.
     */
    public final static byte Start_K_Line = (byte) 0x8f;
    public final static byte Stop_Oldevents = (byte) 0xef;
    public final static byte Stop_Oldevents_old = (byte) 0xd0;


    private final static int slot1duration = 0;

    private static int slot0duration = 0;
    /**
     * A value of -1 selects CardDownload, 0 selects Card0Download and 1 selects Card1Download. Any
     * other value falls to the default branch. It is static and each constructor sets it, so the
     * last constructor decides for a thread whose run has not yet reached the switch.
     */
    private static int slotnumber = -1;

    private TachographProcessThread tachographProcessThread = null;
    private ReadTachographTimeEventThread readTachographTimeEventThread = null;


    Context context = null;
    AssetManager assetManager = null;
    LBluetoothmodule bluetoothmodule = null;
    /**
     * Set by GetDurationOfActualTime when its request loop ends, whether or not an answer arrived.
     */
    private static Calendar startprocess = null;
    Handler handler = null;
    Handler ownerhandler = null;
    public static final byte Stop_K_Line = (byte) 0x80;

    /**
     * Set by either worker's interrupt() and cleared by either worker's constructor.
     * ReadDriverCard and ReceiveDataFromBluetooth poll it to leave their loops early. Because it
     * is static, creating a new worker clears it for a worker that is still stopping.
     */
    public static Boolean Isinterupted = false;
    Calendar CollectFrom = null;
    public Boolean Isworking = false;
    /**
     * Read once when the class loads, so later changes to CGlobalDatas.Debug_version do not switch
     * logging.
     */
    static Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Stays true when the module version is unknown. In that case the old stop frame is sent
     * without waiting for a reply.
     */
    Boolean oldversionfirmwareversion = true;


    /**
     * Without handlers, every sendmessagetohandler and sendmessagetoownerhandler call returns at
     * once, so the reading runs without progress or result messages.
     */
    public LGetFrontTrepsFromTachograph(Context context, AssetManager assetManager, LBluetoothmodule bluetoothmodule, Boolean uploadDdd, Boolean TachographIsTooOld)
    {

        slotnumber = -1;
        _LGetFrontTrepsFromTachograph(context, assetManager, bluetoothmodule, uploadDdd, TachographIsTooOld);
    }

    public LGetFrontTrepsFromTachograph(Context context, AssetManager assetManager, LBluetoothmodule bluetoothmodule, Boolean uploadDdd, Boolean TachographIsTooOld, Handler _handler, Handler _ownerhandler)
    {
        handler = _handler;
        ownerhandler = _ownerhandler;

        slotnumber = -1;
        _LGetFrontTrepsFromTachograph(context, assetManager, bluetoothmodule, uploadDdd, TachographIsTooOld);
    }

    /**
     * Passes the slot through the static slotnumber. TachographProcessThread reads it only when
     * its run reaches the switch.
     */
    public LGetFrontTrepsFromTachograph(Context context, AssetManager assetManager, LBluetoothmodule bluetoothmodule, Boolean uploadDdd, Boolean TachographIsTooOld, Handler _handler, Handler _ownerhandler, int _slotnumber) {
        handler = _handler;
        ownerhandler = _ownerhandler;

        slotnumber = _slotnumber;
        _LGetFrontTrepsFromTachograph(context, assetManager, bluetoothmodule, uploadDdd, TachographIsTooOld);
    }

    /**
     * Unlike the other constructors, this one starts ReadTachographTimeEventThread instead of
     * TachographProcessThread and sets lastJsontime. A null time is replaced by the current UTC
     * time, and in that case UploadDdd is forced to true whatever was passed.
     */
    public LGetFrontTrepsFromTachograph(Context context, AssetManager assetManager, LBluetoothmodule bluetoothmodule, Boolean _uploadDdd, Calendar _lastJsontime, Boolean TachographIsTooOld, Handler _handler, Handler _ownerhandler)
    {
        handler = _handler;
        ownerhandler = _ownerhandler;

        LGetFrontTrepsFromTachograph.TachographIsTooOld = TachographIsTooOld;
        slotnumber = -1;
        this.context = context;
        this.assetManager = assetManager;
        this.bluetoothmodule = bluetoothmodule;
        if (CGlobalDatas.BluetoothModuleSoftwareVersionNumber != null) {
            oldversionfirmwareversion = CGlobalDatas.BluetoothModuleSoftwareVersionNumber.compareTo("20.04.01.01") < 0;
            myLog("CGlobalDatas.BluetoothModuleSoftwareVersionNumber = " + CGlobalDatas.BluetoothModuleSoftwareVersionNumber + " oldversionfirmwareversion = " + oldversionfirmwareversion.toString());
        }
        if (_lastJsontime == null)
        {
            _lastJsontime = MAccessories.CalendarNowUTC();
            _uploadDdd = true;
        }

        lastJsontime = _lastJsontime;

        UploadDdd = _uploadDdd;

        CollectFrom = null;
        readTachographTimeEventThread = new ReadTachographTimeEventThread();
        readTachographTimeEventThread.start();
    }
    /**
     * Shared body of the first three constructors. Context, asset manager and module are stored
     * before TachographProcessThread is started, because the thread uses context and module right
     * away. Each call starts a new thread and leaves any earlier one running.
     */
    public void _LGetFrontTrepsFromTachograph(Context context, AssetManager assetManager, LBluetoothmodule bluetoothmodule, Boolean uploadDdd, Boolean _TachographIsTooOld)
    {
        myLogAlways("LGetFrontTrepsFromTachograph");
        TachographIsTooOld = _TachographIsTooOld;

        this.context = context;
        this.assetManager = assetManager;
        this.bluetoothmodule = bluetoothmodule;
        if (CGlobalDatas.BluetoothModuleSoftwareVersionNumber != null) {
            oldversionfirmwareversion = CGlobalDatas.BluetoothModuleSoftwareVersionNumber.compareTo("20.04.01.01") < 0;
            myLog("CGlobalDatas.BluetoothModuleSoftwareVersionNumber = " + CGlobalDatas.BluetoothModuleSoftwareVersionNumber + " oldversionfirmwareversion = " + oldversionfirmwareversion.toString());
        }
        else
            myLog("CGlobalDatas.BluetoothModuleSoftwareVersionNumber == null");

        UploadDdd = uploadDdd;

        CollectFrom = null;
        tachographProcessThread = new TachographProcessThread();
        tachographProcessThread.start();
    }

    /**
     * The module is stored first because the ReadDriverCard teardown re-reads the field before
     * each step; a null module makes the teardown stop early. Each worker is then interrupted, and
     * this method polls every 100 ms until the worker has exited. The caller therefore waits
     * through the worker's remaining teardown writes and pauses.
     */
    public void OnDestroy(LBluetoothmodule _bluetoothmodule) {
        bluetoothmodule = _bluetoothmodule;
        sendmessagetohandler(CGlobalHandlerTypes.Tachographprocess_Destroyed);
        try
        {
            myLogAlways("OnDestroy");
            if (tachographProcessThread != null)
            {
                tachographProcessThread.interrupt();
                while (tachographProcessThread.isAlive())
                {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }



                tachographProcessThread = null;
            }
        }
        catch (Exception exception)
        {

        }
        try
        {
            myLogAlways("OnDestroy");
            if (readTachographTimeEventThread != null)
            {
                readTachographTimeEventThread.interrupt();
                while (readTachographTimeEventThread.isAlive())
                {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }



                readTachographTimeEventThread = null;
            }
        }
        catch (Exception exception)
        {

        }
        System.gc();
    }


    /**
     * Reads the card for the slot in slotnumber, then sends CardReadingIsReady to the owner
     * handler whether or not the reading succeeded. Unlike TachographProcessThread, it sends no
     * button or animation messages and leaves K_Line_Statement untouched.
     */
    class ReadTachographTimeEventThread extends Thread
    {
        Boolean Isinterupted = false;
        public ReadTachographTimeEventThread()
        {  Isinterupted = false;
            LGetFrontTrepsFromTachograph.Isinterupted = false;
        }
        @Override
        public void run() {
            try
            {
                switch (slotnumber)
                {
                    default:

                        ReadDriverCard(CardDownload);
                        myLog("Start CardDownload");
                        break;
                    case 0:

                        ReadDriverCard(Card0Download);
                        myLog("Start Card0Download");
                        break;
                    case 1:

                        ReadDriverCard(Card1Download);
                        myLog("Start Card1Download");
                        break;
                }
            } catch (IOException exception)
            {
                myLog("1. TachographProcessThread iOException = " + exception.getLocalizedMessage());
                // The listed codes have no action, so every IOException that reaches this point
                // ends like any other and the ready message below is still sent.
                switch (exception.getLocalizedMessage())
                {
                    case "50":
                    case "22":
                        break;
                }
            }

            sendmessagetoownerhandler(CGlobalHandlerTypes.CardReadingIsReady);
        }

        /**
         * Both flags are set before Thread.interrupt, so loops that poll the static flag stop even
         * where no blocking call notices the interrupt.
         */
        @Override
        public void interrupt() {
            Isinterupted = true;
            LGetFrontTrepsFromTachograph.Isinterupted = true;
            super.interrupt();
        }
    }

    /**
     * Runs one card reading with UI feedback: it hides the reading button and shows animation
     * text, reads the card for the current slotnumber, then restores the button, clears the text
     * and notifies the owner handler.
     */
    class TachographProcessThread extends Thread
    {

        Boolean Isinterupted = false;
        public TachographProcessThread()
        {  Isinterupted = false;
            LGetFrontTrepsFromTachograph.Isinterupted = false;
        }

        @Override
        public void run() {
            // Marked no for the whole reading and set back to yes in the finally block, even if a
            // RuntimeException ends the thread.
            CGlobalDatas.K_Line_Statement = TriState.no;
            try
            {
                try
                {
                    sendmessagetohandler(CGlobalHandlerTypes.HideCradReadingButton);
                    sendmessagetohandler(CGlobalHandlerTypes.SetAnimationText, context.getString(R.string.Driver_card_is_reading));
                    switch (slotnumber)
                    {
                        default:

                            ReadDriverCard(CardDownload);
                            myLog("Start CardDownload");
                            break;
                        case 0:

                            ReadDriverCard(Card0Download);
                            myLog("Start Card0Download");
                            break;
                        case 1:

                            ReadDriverCard(Card1Download);
                            myLog("Start Card1Download");
                            break;
                    }
                } catch (IOException exception)
                {
                    myLog("1. TachographProcessThread iOException = " + exception.getLocalizedMessage());
                    switch (exception.getLocalizedMessage())
                    {
                        case "50":
                        case "22":
                            break;
                    }
                }

                // Reached after a successful reading and after a caught IOException alike, so the
                // button always comes back once ReadDriverCard returns or throws an IOException.
                sendmessagetohandler(CGlobalHandlerTypes.ShowCradReadingButton);
                sendmessagetohandler(CGlobalHandlerTypes.ClearAnimationText);
                sendmessagetoownerhandler(CGlobalHandlerTypes.CardReadingIsReady);
            }
            finally
            {
                CGlobalDatas.K_Line_Statement = TriState.yes;
            }
        }

        @Override
        public void interrupt() {
            Isinterupted = true;
            LGetFrontTrepsFromTachograph.Isinterupted = true;
            super.interrupt();
        }
    }

    /**
     * Runs the whole card session on the calling thread. It waits for the module's direct write to
     * end, stops old events, then makes up to four attempts of line initialisation, download and
     * parse. On success it publishes the parsed list and a DDDDatabaseFileStr through the handler.
     * Code "50" is the only exception passed to the caller. The finally block always attempts
     * transfer exit, stop, a pause, the Start_K_Line frame and OldEvents, unless the module field
     * has become null.
     */
    public void ReadDriverCard(byte[] commandReadDriverCard) throws IOException {

        myLogAlways("ReadDriverCard");
        Boolean rightProcess = false;
        byte[] answer = null;
        byte[] data = null;

        LManageKLine createKLine = new LManageKLine(LGlobalData.BluetoothModuleSoftwareVersionNumber);

        try {

            // Checks the flag up to five times, 500 ms apart, so it waits at most about 2.5 s. An
            // interrupt ends the wait early. If direct write is still running, it is stopped, and
            // the flag is then forced to true either way.
            int countFinishDirectWrite = 5;

            while (LManageFrontBluetooth.FinishDirectWrite == false)
            {
                if (countFinishDirectWrite <= 0)
                    break;

                myLog("wait for FinishDirectWrite");
                try {
                    Thread.sleep(500);
                }
                catch (InterruptedException e) {
                    break;
                }
                countFinishDirectWrite--;
            }
            if (!LManageFrontBluetooth.FinishDirectWrite)
            {
                bluetoothmodule.Stop_Direct_Write();
            }
            LManageFrontBluetooth.FinishDirectWrite = true;

            myLog("Start_driver_card_reading oldversionfirmwareversion = " + oldversionfirmwareversion.toString());
            // Old firmware gets the old stop byte with no reply expected and a fixed 500 ms pause.
            // An interrupt during that pause leaves the method, and the finally teardown still
            // runs.
            if (oldversionfirmwareversion)
            {
                bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame(Stop_Oldevents_old));

                try {
                    Thread.sleep( 500);
                }
                catch (InterruptedException e) {
                    return;
                }
            }
            else
            {
                // Up to three tries until the module returns a non-null reply. An IOException ends
                // the tries and is only logged, so the reading goes on either way.
                int repeat_Stop_Oldevents = 3;
                try
                {
                    while ((answer==null)&&(repeat_Stop_Oldevents>0))
                    {
                        answer = bluetoothmodule.WriteWithAnswer(CreatePeterFrame(Stop_Oldevents));
                        if (answer == null)
                        {
                            myLog("Stop_Oldevents repeat_Stop_Oldevents = "+repeat_Stop_Oldevents);
                            repeat_Stop_Oldevents--;
                        }
                    }
                    myLog("Stop_Oldevents reply = "+ LAccessories.byteArrayToHex(answer));
                }
                catch (IOException e) {
                    myLog("Stop_Oldevents IOException = "+e.getLocalizedMessage());
                }
            }

            // Each pass is one full attempt. rightProcess becomes true only after a successful
            // parse. A refusal ("50") leaves the loop by exception, and any other failure uses up
            // one of the four passes.
            int repeatReading = 4;
            do
            {
                if (Isinterupted)
                    return;

                try
                {
                    // each failed S-line initialisation waits a little longer before retrying
                    long countSLine = 0;
                    do
                    {
                        bluetoothmodule.ClearBuffers();
                        if (TachographIsTooOld)
                        {
                            createKLine.reducepointer();
                            createKLine.reducepointer();
                            createKLine.reducepointer();
                            createKLine.reducepointer();
                        }
                        myLog("start SLineInitialisation");
                        answer = bluetoothmodule.WriteWithAnswer(createKLine.SLineInitialisation());
                        HideCradReadingButton();
                        HideTachographReadingButton();

                        myLog("SLineInitialisation");
                        myLogAlways("SLineInitialisation answer = " + LAccessories.byteArrayToHex(answer));
                        countSLine++;
                        // On no reply, the session is stopped, the line pointer is stepped back,
                        // and the thread sleeps countSLine × 5000 ms: 5, 10, 15 and then 20 s
                        // after the fourth try. An interrupt during the sleep is ignored; the flag
                        // is checked on the next null reply.
                        if (answer == null)
                        {
                            if (Isinterupted)
                                return;
                            byte[] stopAnswer = ReceiveDataFromBluetooth(StopCommunication, (byte) 0xC2);
                            myLog("StopCommunication answer = " + CAccessories.byteArrayToHex(stopAnswer));
                            createKLine.reducepointer();
                            myLog("wait 5 sec");
                            try {
                                Thread.sleep(countSLine * 5000);
                            }
                            catch (InterruptedException e) {
                            }
                        }
                        else
                        {
                            // A first byte of 0x81 is treated as a fatal tachograph fault and ends
                            // this attempt with "201". A first byte of 0x88 skips the check. Any
                            // other reply must start with UploadingRequestAnswer, or Compare
                            // throws and the per-attempt catch handles it.
                            if (answer[0] == (byte) 0x81)
                            {
                                ReceiveDataFromBluetooth(StopCommunication, (byte) 0xC2);
                                sendmessagetohandler(CGlobalHandlerTypes.TachographHasFatalfault);
                                throw new IOException("201");
                            }
                            if (answer[0] != (byte) 0x88)
                            {
                                Compare(UploadingRequestAnswer, answer);
                                myLog("rightprocess = true;");
                            }
                        }
                    } while ((countSLine < 4) && (answer == null));

                    // Reached only after four null replies.
                    if (answer == null)
                        throw new IOException("201");

                    // Resets the handler's progress to 0 before the first block arrives.
                    ReadDriverCardReport(new byte[]{(byte) 0, 0});

                    byte[] Count;
                    int Len;
                    // The 0x36 service byte gives this first request the longer 200 s deadline in
                    // ReceiveDataFromBluetooth.
                    answer = ReceiveDataFromBluetooth(commandReadDriverCard, (byte) 0x36);
                    data = null;

                    // Each answer gives its counter (bytes 6–7) to the progress report and its
                    // payload to data. A length byte of 0xFF means more follows: the counter is
                    // incremented and sent back in AcceptSubmessage. For example, a block whose
                    // length byte is 0xFF followed by a block whose length byte is 0x40 leads to
                    // one acknowledgement, and the loop ends after the second block.
                    do
                    {
                        if (Isinterupted)
                            return;

                        Count = GetMsgC(answer);
                        ReadDriverCardReport(Count);
                        Len = GetLen(answer);
                        data = ConcatAnswerToData(data, answer);
                        if (Len < 0xFF)
                        {
                            myLog("Len < 255");
                            break;
                        }
                        // Increments in place. GetMsgC returns a new array for each answer, so the
                        // change stays local to this pass. A null counter makes CreateSubMessage
                        // return null, and the exchange that follows ends in an IOException.
                        Count = IncrementMsgC(Count);

                        answer = ReceiveDataFromBluetooth(CreateSubMessage(AcceptSubmessage, Count), (byte) 0x83);
                    } while (true);
                    try
                    {
                        // The parse result is stored in the shared CGlobalDatas field that the
                        // rest of this method reads. A throwing parse leaves it null, which the
                        // check below turns into "102".
                        CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(data, MSettings.LastJsontachographTime);
                        myLog("createDriverEventList = new CreateDriverEventList(data);");
                    } catch (Exception exception)
                    {
                        LAccessories.myLogError(group, "createDriverEventList Exception = " + exception.getLocalizedMessage());
                        CGlobalDatas.createdrivereventlist = null;
                    }

                    // "102" is caught by the per-attempt catch, so a bad or unparsable download is
                    // retried while passes remain.
                    if (CGlobalDatas.createdrivereventlist == null)
                    {
                        myLog("createDriverEventList == null");
                        throw new IOException("102");
                    }
                    if (CGlobalDatas.createdrivereventlist.CFileError)
                    {
                        myLog("createDriverEventList.CFileError");
                        throw new IOException("102");
                    }
                    myLog("CardExpiryDate =  " + CAccessories.DatetoyyyyMMdd(CGlobalDatas.createdrivereventlist.CardExpiryDate));
                    rightProcess = true;

                    myLog("Rightprocess = "+rightProcess.toString());
                    if (!rightProcess)
                    {
                        try {

                            createKLine.reducepointer();
                            answer = ReceiveDataFromBluetooth(StopCommunication, (byte) 0xC2);
                            Compare(StopCommunicationAnswer, answer);
                        } catch (IOException exception) {
                            LAccessories.myLogError(group, "2. TachographProcessThread Exception = " + exception.getLocalizedMessage());
                        }
                    }

                } catch (IOException exception)
                {
                    // Any failure in an attempt steps the line pointer back and sends
                    // StopCommunication. Codes "50" and "22" are both marked as a refusal. The
                    // "50" thrown inside this try is caught by its own catch, which throws "50"
                    // again. A refusal therefore always leaves the retry loop, even when the stop
                    // exchange itself fails, while any other code is logged and the next pass
                    // starts.
                    boolean uploadrefused = false;
                    try {
                        createKLine.reducepointer();
                        switch (exception.getMessage())
                        {
                            case "50":
                            case "22":
                                uploadrefused = true;
                                break;
                        }
                        LAccessories.myLogError(group, "x. ioexception = " + exception.getMessage());
                        answer = ReceiveDataFromBluetooth(StopCommunication, (byte) 0xC2);
                        Compare(StopCommunicationAnswer, answer);
                        if (uploadrefused) {
                            myLog("IsStoneridegTachograph Fault_UploadIsrefused");
                            throw new IOException("50");
                        }
                    } catch (IOException ioException) {
                        LAccessories.myLogError(group, "3. TachographProcessThread Exception = " + ioException.getLocalizedMessage());
                        if (uploadrefused) {
                            throw new IOException("50");
                        }

                    }

                }
                repeatReading--;

            } while ((!rightProcess)&&(repeatReading > 0));

            // After four failed passes, the session is stopped, the Start_K_Line frame is sent,
            // the thread waits 6 s and then sends OldEvents. The finally block still runs after
            // this return and repeats its own teardown.
            if (!rightProcess)
            {
                myLog("StopCommunication answer = " + CAccessories.byteArrayToHex(ReceiveDataFromBluetooth(StopCommunication, (byte) 0xC2)));
                Thread.sleep( 100);

                bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame(Start_K_Line));
                myLog("Start_K_Line");
                try {
                    Thread.sleep( 6000);
                }
                catch (InterruptedException e) {
                    return;
                }


                bluetoothmodule.WriteWithoutAnswer(LManageFrontBluetooth.OldEvents);
                return;
            }
            if (CGlobalDatas.createdrivereventlist == null)
            {
                myLog("createDriverEventList==null");
                return;
            }
            myLog("createDriverEventList!=null");
            // The dynamic-event message is sent only when the list has dynamic events. The
            // validity message is sent whenever a list exists.
            if (CGlobalDatas.createdrivereventlist.DynamicEvents != null)
                sendmessagetohandler(CGlobalHandlerTypes.SaveDynamicEvent, CGlobalDatas.createdrivereventlist);
            sendmessagetohandler(CGlobalHandlerTypes.DriverCardValidityStop_via_tachograph, CGlobalDatas.createdrivereventlist);

            myLog("DriverIdInSlot0 = "+LGlobalData.DriverIdInSlot0+" DriverId = "+LGlobalData.DriverId+
                    " DriverFirstName = "+ LGlobalData.DriverFirstName +" DriverLastName = "+ LGlobalData.DriverLastName);

            // These start from LGlobalData and are replaced below by the values parsed from the
            // card.
            String DriverlastName = LGlobalData.DriverLastName;
            String DriverfirstName = LGlobalData.DriverFirstName;
            String DriverId = LGlobalData.DriverId;
            if ((DriverId == null)||(DriverId.trim().equals("")))
            {
                String dr = LGlobalData.DriverIdInSlot0;
            }

            if (CGlobalDatas.createdrivereventlist==null)
            {
                myLog("data createDriverEventList==null");
                return;
            }

            // Shows the last name from LGlobalData as it was before this reading replaced it.
            LAccessories.toast(LGlobalData.context, DriverlastName);
            try {
                DriverlastName = CGlobalDatas.createdrivereventlist.DriverSureName;
            } catch (Exception exception) {
                LAccessories.myLogError(group, "DriverFirsName Exception = " + exception.getLocalizedMessage());
            }
            try {
                DriverfirstName = CGlobalDatas.createdrivereventlist.DriverFirstName;
                LGlobalData.DriverFirstName = DriverfirstName;
            } catch (Exception exception) {
                LAccessories.myLogError(group, "DriverFirsName Exception = " + exception.getLocalizedMessage());
            }

            // The parsed identity and dates are copied into LGlobalData for other parts of the
            // app. The first-event time is read but not stored.
            DriverId = CGlobalDatas.createdrivereventlist.DriverId;
            LGlobalData.DriverBirthday = CGlobalDatas.createdrivereventlist.DriverBirthday;
            LGlobalData.DriverCardValidityStop = CGlobalDatas.createdrivereventlist.DriverCardValidityStop;
            myLog("DriverId = " + DriverId);
            LGlobalData.FileLastDriverId = DriverId;
            Calendar FirstEventTime = CGlobalDatas.createdrivereventlist.FirstEventTime;
            LGlobalData.Lasteventtime = CGlobalDatas.createdrivereventlist.LastEventTime;
            String NumberPlate = CGlobalDatas.createdrivereventlist.NumberPlate;
            // Makes a file-safe timestamp: dots and colons are removed and the space becomes an
            // underscore.
            String ReadingTime = LAccessories.DatetoyyyyMMddHHmm(LAccessories.CalendarNowUTC()).replace(".", "").replace(":", "").replace(" ", "_");
            LAccessories.CalendarNowUTC();
            // Keeps only the first letter. An empty name makes substring throw, and the catch
            // leaves the name as it is.
            try {
                DriverfirstName = DriverfirstName.substring(0, 1);
            } catch (Exception exception) {
            }
            myLog("DriverFirsName = " + DriverfirstName + " DriverSureName = " + CGlobalDatas.createdrivereventlist.DriverSureName);
            // File name layout: "C_", then the timestamp, then the first initial, the last name
            // and the driver id, separated by underscores.
            String FileName = "C_".concat(ReadingTime).concat("_").concat(DriverfirstName).concat("_").concat(DriverlastName).concat("_").concat(DriverId);
            myLog("FileName = " + FileName);

            DDDDatabaseFileStr dddDatabaseFileStr = null;
            try {
                // Keeps both the raw download and its gzip form. Upload follows the static
                // UploadDdd flag but is forced on when LongestRestTime is at least 21600. If the
                // constructor throws, the error is logged and the method returns without the
                // success message.
                dddDatabaseFileStr = new DDDDatabaseFileStr(DriverId, CGlobalDatas.createdrivereventlist.VuGeneration,
                        LGlobalData.DriverFirstName, DriverlastName, FileName, data, CCompressData.gzip(data));
                dddDatabaseFileStr.UploadDdd = UploadDdd;
                if (CGlobalDatas.createdrivereventlist.LongestRestTime >= 21600)
                    dddDatabaseFileStr.UploadDdd = true;
            } catch (Exception exception) {
                LAccessories.myLogError(group, "DDDDatabaseFileStr Exception = " + exception.getLocalizedMessage());
                return;
            }
            sendmessagetohandler(CGlobalHandlerTypes.CardReadingWasSuccessfull, dddDatabaseFileStr);

        } catch (Exception exception) {
            // An exception whose message is "50" becomes a new IOException thrown inside a try
            // that catches only RuntimeException. It therefore leaves the method after the finally
            // block, while every other exception is logged and dropped here.
            try {
                if (exception.getMessage() != null) {
                    if (exception.getLocalizedMessage().equals("50")) {
                        throw new IOException("50");
                    }
                }
                LAccessories.myLogError(group, "exception = " + exception.getMessage());
            } catch (RuntimeException exception1) {
            }
        } finally {
            // Teardown runs on success, failure and early return. OnDestroy can reassign the
            // module field from another thread, so it is checked again before each step. Failures
            // of the exit and stop exchanges are ignored so that the restart frames are still
            // sent.
            myLog("finally StopCommunication");
            if (bluetoothmodule == null)
                return;

            try {
                answer = ReceiveDataFromBluetooth(RequestTransferExit, (byte) 0x77);
                myLog("RequestTransferExit answer = " + CAccessories.byteArrayToHex(answer));

            }
            catch (IOException exception)
            {

            }
            if (bluetoothmodule == null)
                return;

            try {
                answer = ReceiveDataFromBluetooth(StopCommunication, (byte) 0xC2);
                myLog("StopCommunication answer = " + CAccessories.byteArrayToHex(answer));
            }
            catch (IOException exception)
            {

            }

            if (bluetoothmodule == null)
                return;

            try {
                // A 5 s pause between stopping the session and restarting the line. An interrupt
                // only shortens it.
                Thread.sleep(5000);
            }
            catch (InterruptedException e) {

                e.printStackTrace();
            }
            myLog("finally Start_K_Line");
            if (bluetoothmodule == null)
                return;

            if (bluetoothmodule != null)
            {
                bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame(Start_K_Line));
            }

            myLog("finally OldEvents");
            if (bluetoothmodule == null)
                return;

            if (bluetoothmodule != null)
            {
                bluetoothmodule.WriteWithoutAnswer(LManageFrontBluetooth.OldEvents);
            }

            LAccessories.toast("Finish driver card reading");
        }
    }

    /**
     * Returns the shared array itself, whose byte 5 holds the service byte from the last
     * WaitingforAnswer call.
     */
    public static byte[] getRequestFault() {
        return RequestFault;
    }

    /**
     * Sends the frame built from byte 39 up to four times until a reply arrives. It then reads
     * slot0duration from the last two bytes of the reply, or leaves it at -1 when no reply came.
     */
    private void GetDurationOfActualTime() {

        slot0duration = -1;
        byte[] answer = null;
        int Repeat = 4;
        do
        {
            try
            {
                answer = bluetoothmodule.WriteWithAnswer(CreatePeterFrame((byte) 39));
            } catch (IOException exception) {
                myLog(" ioexception = " + exception.getLocalizedMessage());
            }
            Repeat--;
        } while ((answer == null) && (Repeat > 0));
        startprocess = LAccessories.CalendarNow();

        if (answer == null)
            return;
        byte[] l = new byte[2];
        System.arraycopy(answer, answer.length-2, l, 0, 2);
        slot0duration = LArrayFunctions.byteArrayToInt(l);
    }


    /**
     * Appends one answer's payload to data, dropping the first eight bytes and the last byte of
     * the answer. A 20-byte answer adds its bytes 8 to 18, which is 11 bytes. Answers under 10
     * bytes, and null answers, leave data unchanged.
     */
    private byte[] ConcatAnswerToData(byte[] data, byte[] answer) {
        if (answer == null)
            return data;
        if (answer.length < 10)
            return data;
        if ((data == null)||(data.length == 0))
        {

            data = new byte[answer.length - 9];
            System.arraycopy(answer, 8, data, 0, answer.length - 9);
            return data;
        }
        // data is copied before a larger array is built, because data is then replaced by the new
        // array.
        byte[] buf = new byte[data.length];
        System.arraycopy(data, 0, buf, 0, data.length);
        data = new byte[buf.length + answer.length - 9];
        System.arraycopy(buf, 0, data, 0, buf.length);
        System.arraycopy(answer, 8, data, buf.length, answer.length - 9);
        return data;
    }


    /**
     * Treats the two bytes as a counter, high byte first, and changes the given array: {0x00,
     * 0xFF} becomes {0x01, 0x00}, and {0xFF, 0xFF} wraps to {0x00, 0x00}. Returns null for null
     * input or a length other than 2.
     */
    private byte[] IncrementMsgC(byte[] Count) {
        if (Count == null)
            return null;
        if (Count.length != 2)
            return null;
        if (Count[1] == (byte) 0xFF)
        {
            Count[1] = 0;
            Count[0] = (byte) (Count[0] + 1);
        }
        else
            Count[1] = (byte) (Count[1] + 1);

        return Count;
    }


    /**
     * The length byte at index 3 drives the download loop, which stops once this value is below
     * 0xFF. Returns -1 for null or for answers under four bytes, which also ends the loop.
     */
    private int GetLen(byte[] answer) {
        if (answer == null) {
            return -1;
        }
        if (answer.length < 4) {
            return -1;
        }
        return LArrayFunctions.byteArrayToInt(answer[3]);

    }


    /**
     * Copies the block counter from bytes 6 and 7 into a new array, or returns null when the
     * answer is shorter than eight bytes.
     */
    private byte[] GetMsgC(byte[] answer) {
        if (answer == null) {
            return null;
        }
        if (answer.length < 8) {
            return null;
        }


        final byte[] result = new byte[2];
        System.arraycopy(answer, 6, result, 0, result.length);
        return result;
    }



    /**
     * Checks that received starts with waited. Equal lengths require full equality; a longer reply
     * is compared on its first waited.length bytes only. For example, a six-byte expectation
     * accepts an eight-byte reply whose first six bytes match. Every failure throws an IOException
     * with a descriptive text instead of returning false.
     */
    private Boolean Compare(byte[] buf1, byte[] buf2) throws IOException {
        int byteBuffer = 0;
        if (buf1 == null)
            throw new IOException("Waited is empty");
        if (buf2 == null)
            throw new IOException("Received is empty");
        if (buf2.length < buf1.length)
            throw new IOException("Received data is too short");

        if (buf2.length == buf1.length)
        {
            if (!Arrays.equals(buf2, buf1))
                throw new IOException("Unwaited answer");
            return true;
        }

        byteBuffer = buf1.length;

        byte[] l = new byte[byteBuffer];
        System.arraycopy(buf2, 0, l, 0, byteBuffer);
        if (!Arrays.equals(l, buf1))
            throw new IOException("Unwaited answer");
        return true;

    }




    /**
     * Copies the AcceptSubmessage template, writes the counter into bytes 9 and 10, and sets byte
     * 11 to the byte sum of bytes 3 to 10. Returns null when the template length, the counter or
     * its size does not fit.
     */
    private byte[] CreateSubMessage( byte[] buf, byte[] Count) {
        if (buf == null)
            return null;
        if (AcceptSubmessage.length != buf.length)
            return null;
        if (Count == null)
            return null;
        if (Count.length != 2)
            return null;
        byte[] data = new byte[AcceptSubmessage.length];

        System.arraycopy(buf, 0, data, 0, data.length);
        System.arraycopy(Count, 0, data, 9, Count.length);
        data[data.length - 2] = CreateChecksum(data, 3, 10);
        return data;
    }

    /**
     * Adds bytes from begin to end, both included, with byte wrap-around. Returns 0 for null
     * input.
     */
    private byte CreateChecksum(byte[] buf, int begin, int end) {
        byte Sum = 0;
        if (buf == null)
            return Sum;
        if ((buf.length < begin)|| (buf.length < end))
            return Sum;
        for (int i = begin; i <= end; i++) {
            Sum = CreateChecksum(Sum, buf[i]);
        }
        return Sum;
    }



    /**
     * Sends Message and returns the unwrapped reply. A "wait" reply makes it send again until the
     * deadline, then it throws "FF". A null reply, or one shorter than seven bytes that is not the
     * stop reply, also raises "FF" through WaitingforAnswer. Error replies raise their own codes.
     * A checksum mismatch triggers one resend and then "100".
     */
    private byte[] ReceiveDataFromBluetooth(byte[] Message, byte Answer) throws IOException {
        // 20 s by default. Requests expecting service byte 0x36 get ten times that, 200 s.
        Long WaitInterval = 20000L;
        if (Answer == (byte) 0x36)
            WaitInterval = WaitInterval * 10;

        byte[] result;
        Boolean NecessaryToRepeat = false;
        // Starting at 2 allows exactly one resend after a bad checksum: the first mismatch brings
        // n to 1 and retries, and the second throws.
        int n = 2;
        long waitUntil = System.currentTimeMillis() + WaitInterval;

        while (true)
        {
            result = ReceiveDataFromBluetooth(Message);
            // the tachograph asked for more time: send the request again within the wait interval
            NecessaryToRepeat = WaitingforAnswer(result, Answer);
            if (NecessaryToRepeat)
            {
                if (Isinterupted || (System.currentTimeMillis() > waitUntil))
                    throw new IOException("FF");
                continue;
            }

            if (result == null)
                return null;
            if (result.length < 4)
                return null;
            // The last byte of a reply must equal the byte sum of all bytes before it.
            Boolean FirstByteHasIncorectValue = (CreateChecksum(result, 0, result.length - 2) != result[result.length - 1]);
            n--;
            if (FirstByteHasIncorectValue && (n > 0))
                continue;
            if (FirstByteHasIncorectValue)
                throw new IOException("100");

            return result;
        }
    }

    /**
     * Writes Message and strips the module wrapper: bytes 1–2 give the payload length, and the
     * payload starts at index 3. For example, a length of 10 needs at least 13 bytes, or null is
     * returned. A null write result is retried up to three times in total, then null is returned.
     */
    private byte[] ReceiveDataFromBluetooth(byte[] Message) throws IOException {

        if (Message == null)
            return null;
        if (Message.length < 4)
            return null;

        byte[] bufAnswer;
        byte[] result = null;
        int n = 3;

        do
        {
            bufAnswer = bluetoothmodule.WriteWithAnswer(Message);
            if (bufAnswer == null)
            {
                --n;
                continue;
            }
            if (bufAnswer.length < 3)
                return null;
            // bytes 1..2 of the module frame hold the length of the payload that follows
            byte[] data = new byte[2];

            System.arraycopy(bufAnswer, 1, data, 0, data.length);
            int SMX = LArrayFunctions.byteArrayToInt(data);
            if (bufAnswer.length < SMX + 3)
                return null;
            data = new byte[SMX];
            System.arraycopy(bufAnswer, 3, data, 0, data.length);
            try
            {
                myLog("ReceiveDataFromBluetooth Result = " + LAccessories.byteArrayToHex(data));
                if (data.length >= 6)
                {
                    // The reply's own byte 5 is used as the service byte, so every error template
                    // matches on that byte and only the other bytes decide. Error replies
                    // therefore throw here. A wait reply returns true, is ignored here and is
                    // passed up for the caller to detect.
                    WaitingforAnswer(data, data[5]);
                }
                result = data;
            } catch (Exception exception)
            {
                // The rewrap keeps the message, which carries the code the callers switch on.
                throw new IOException(exception.getMessage());
            }

            break;
        } while (n > 0);

        return result;
    }



    /**
     * Builds a four-byte frame with the same first and last bytes each time, the argument as byte
     * 1 and zero as byte 2. The first value put into byte 1 is overwritten, so only the argument
     * reaches the frame.
     */
    private byte[] CreatePeterFrame(byte NumberBytefromTachograph)
    {
        byte[] result = new byte[4];
        result[0] = 0x5b;
        result[1] = (byte) 0x44;
        result[2] = 0;
        result[3] = 0x5d;
        result[1] = NumberBytefromTachograph;
        result[2] = 0;

        return result;
    }



    private void SetFunctionText(String message)
    {
        Intent intent = new Intent();
        intent.setAction("SetFunctionText");
        intent.putExtra("text", message);
        context.sendBroadcast(intent);
    }

    /**
     * Reports download progress: the two-byte block counter becomes arg1, with 105 as arg2 for the
     * handler.
     */
    private void ReadDriverCardReport( byte[] noStepbyteArray)
    {
        int noStep = LArrayFunctions.byteArrayToInt(noStepbyteArray);
        myLog("ReadDriverCardReport noStep = "+noStep);
        sendmessagetohandler(CGlobalHandlerTypes.CardReaderPositionbyTachograph, noStep, 105);
    }


    /**
     * Every sendmessagetohandler overload quietly drops the message when no handler was given to
     * the constructor.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes actualmessage, int Position, int PositionEndValue)
    {

        if (handler == null)
        {return;}
        Message messagetoServicehandler = handler.obtainMessage();
        messagetoServicehandler.what = actualmessage.ordinal();
        messagetoServicehandler.arg1 = Position;
        messagetoServicehandler.arg2 = PositionEndValue;
        handler.sendMessage(messagetoServicehandler);
    }

    private void sendmessagetoownerhandler(CGlobalHandlerTypes actualmessage)
    {
        if (ownerhandler == null)
        {return;}
        myLog("sendmessagetohandler = "+actualmessage.name());
        Message messagetoServicehandler = ownerhandler.obtainMessage();
        messagetoServicehandler.what = actualmessage.ordinal();
        ownerhandler.sendMessage(messagetoServicehandler);
    }

    private void sendmessagetohandler(CGlobalHandlerTypes actualmessage)
    {

        if (handler == null)
        {return;}
        myLog("sendmessagetohandler = "+actualmessage.name());
        Message messagetoServicehandler = handler.obtainMessage();
        messagetoServicehandler.what = actualmessage.ordinal();
        handler.sendMessage(messagetoServicehandler);
    }

    private void sendmessagetohandler(CGlobalHandlerTypes actualmessage, CreateDriverEventList_smart obj)
    {

        if (handler == null)
        {return;}
        myLog("sendmessagetohandler = "+actualmessage.name());
        // A null list is dropped after logging, so no message is sent without a list.
        if (obj == null)
        {return;}

        Message messagetoServicehandler = handler.obtainMessage();
        messagetoServicehandler.obj = obj;
        messagetoServicehandler.what = actualmessage.ordinal();

        handler.sendMessage(messagetoServicehandler);
    }

    public void sendmessagetohandler(CGlobalHandlerTypes actualmessage, DDDDatabaseFileStr ActualDddDatabaseFileStr)
    {

        if (handler == null)
        {return;}
        myLog("sendingmessagetoServicehandler actualmessage = "+actualmessage.name());
        // The message is created without a target; Handler.sendMessage sets the target to this
        // handler.
        Message someMessage = Message.obtain(null, actualmessage.ordinal());
        someMessage.what = actualmessage.ordinal();
        someMessage.obj = ActualDddDatabaseFileStr;
        handler.sendMessage(someMessage);
    }

    private void sendmessagetohandler(CGlobalHandlerTypes actualmessage, String DriverID)
    {

        if (handler == null)
        {return;}
        myLog("sendmessagetohandler = "+actualmessage.name());
        Message messagetoServicehandler = handler.obtainMessage();
        messagetoServicehandler.what = actualmessage.ordinal();
        messagetoServicehandler.obj = DriverID;
        handler.sendMessage(messagetoServicehandler);
    }

    /**
     * Broadcasts the driver identity with both dates converted to database text by LAccessories,
     * then a second broadcast that asks for the names to be saved.
     */
    private void ReadDriverCardReady(String DriverId, String DriverFirsName, String DriverSureName, Calendar Birthday, Calendar DriverCardValidityStop)
    {
        Intent intent = new Intent();
        intent.setAction("ReadDriverCardReady");
        intent.putExtra("DriverId", DriverId);
        intent.putExtra("DriverFirstName", DriverFirsName);
        intent.putExtra("DriverLastName", DriverSureName);
        intent.putExtra("Birthday", LAccessories.DatetoyyyyMMddHHmmsstoDatabase(Birthday));
        intent.putExtra("DriverCardValidityStop", LAccessories.DatetoyyyyMMddHHmmsstoDatabase(DriverCardValidityStop));
        context.sendBroadcast(intent);

        intent = new Intent();
        intent.setAction("SaveDriversName");
        context.sendBroadcast(intent);
    }



    /**
     * Returns true for a "wait" reply, false for the stop reply or for any reply that matches no
     * template, and throws a code for each error template: "10", "11", "12", "13", "22", "31",
     * "50" or "FA". "FF" covers null replies and replies under seven bytes.
     */
    private Boolean WaitingforAnswer(byte[] Answer, byte h) throws IOException
    {

        try
        {
            if (Answer == null)
                throw new IOException("FF");

            if (Arrays.equals(Answer, PositiveResponseStopCommunication))
                return false;

            byte[] answerHead;

            if (Answer.length < Rejection.length)
                throw new IOException("FF");
            answerHead = new byte[Rejection.length];

            System.arraycopy(Answer, 0, answerHead, 0, answerHead.length);

            // Byte 5 of each template is set to the expected service byte before comparing. The
            // same reply can therefore match for one request and not for another.
            Rejection[5] = h;
            ServicesIsNotSupperted[5] = h;
            FunctionIsNotSupperted[5] = h;
            MessageLengthIsWrong[5] = h;
            RequestFault[5] = h;
            OutOfRange[5] = h;
            UploadIsrefused[5] = h;
            WaitingForAnswer[5] = h;
            ThereIsNotData[5] = h;


            if (Arrays.equals(answerHead, WaitingForAnswer))
                return true;
            if (Arrays.equals(answerHead, Rejection))
                throw new IOException("10");
            if (Arrays.equals(answerHead, ServicesIsNotSupperted))
                throw new IOException("11");
            if (Arrays.equals(answerHead, FunctionIsNotSupperted))
                throw new IOException("12");
            if (Arrays.equals(answerHead, MessageLengthIsWrong))
                throw new IOException("13");
            if (Arrays.equals(answerHead, RequestFault))
                throw new IOException("22");
            if (Arrays.equals(answerHead, OutOfRange))
                throw new IOException("31");
            // A refusal also tells the handler before it becomes "50", so the UI learns of it even
            // though ReadDriverCard passes the code on.
            if (Arrays.equals(answerHead, UploadIsrefused))
            {
                myLog("WaitingforAnswer UploadIsrefused");
                sendmessagetohandler(CGlobalHandlerTypes.CardReadingUploadRefused);
                throw new IOException("50");
            }

            if (Arrays.equals(answerHead, ThereIsNotData))
                throw new IOException("FA");

            return false;

        } catch (Exception exception)
        {
            throw new IOException(exception.getMessage());
        }
    }



    /**
     * Set only by the fourth constructor.
     */
    private Calendar lastJsontime = null;



    /**
     * Both hide requests are plain broadcasts on the stored context; they are sent after every
     * S-line initialisation attempt.
     */
    private void HideCradReadingButton()
    {
        myLog("HideCradReadingButton");
        Intent intent = new Intent();
        intent.setAction("HideCradReadingButton");
        context.sendBroadcast(intent);
    }
    private void HideTachographReadingButton()
    {
        myLog("HideTachographReadingButton");
        Intent intent = new Intent();
        intent.setAction("HideTachographReadingButton");
        context.sendBroadcast(intent);
    }


    /**
     * Writes data to a "RenviRel" folder under external storage. A null array is ignored, and
     * write errors are logged and not passed on.
     */
    public void writeFile(byte[] data, String fileName) throws IOException {
        if (data == null)
            return;
        String ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().toString();
        String targetPath = ExternalStorageDirectoryPath + "/RenviRel/";
        try
        {

            FileOutputStream fos = new FileOutputStream(targetPath.concat(fileName));
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
        }
        catch (IOException exception)
        {
            LAccessories.myLogError(group, "writeFile was unsucceed exception = " + exception.getMessage());

        }
    }


    /**
     * Log tag for every log call in this class.
     */
    static String group = "GetFrontTrepsFromTachograph";
    private  static void myLoge(String thisLine) {
        if (!debug)
            return;
        myLoge(group, thisLine);
    }

    private static void myLoge(String group, String thisLine) {
        if (!debug)
            return;
        Log.e(group, thisLine);
    }

    /**
     * Debug-only. It writes to the Android log through myLoge and to the app log through
     * LAccessories.
     */
    private static void myLog(String thisLine) {
        if (!debug)
            return;
        myLoge(thisLine);
        LAccessories.myLog(group, thisLine);
    }

    private static void myLog(String group, String thisLine) {
        if (!debug)
            return;
        myLoge(group, thisLine);
        LAccessories.myLog(group, thisLine);
    }

    /**
     * Stores the new card-reader state together with the current UTC time at which that state
     * began.
     */
    private void setcardReaderStatement(LApplicationStatement.CardReaderStatement _cardReaderStatement)
    {
        LApplicationStatement.cardReaderStatement = _cardReaderStatement;
        LApplicationStatement.startcardReaderStatement = LAccessories.CalendarNowUTC();
    }

    /**
     * Always writes to the app log. It also writes to the Android log unless this is the end
     * version.
     */
    private static void myLogAlways(String thisLine) {
        LAccessories.myLog(group, thisLine);
        if (CGlobalDatas.Endversion)
            return;
        Log.e(group, thisLine);
    }

    /**
     * Byte addition wraps modulo 256; for example, 0xF0 plus 0x20 gives 0x10.
     */
    private byte CreateChecksum(byte Sum, byte value) {
        return (byte) (Sum + value);
    }
}
