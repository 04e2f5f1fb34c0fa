/*
 * Drives a smart-card reader attached over USB or Bluetooth and reads a sequence of card files
 * into one byte image. For USB, CheckInterfaceEndpoints must run first to pick interface 0 and its
 * endpoints. OpenUsbDevice then claims that interface, starts a thread that turns
 * interrupt-endpoint slot messages into the static IsPresent flag and status events, and builds
 * the LIOUSB/LCCID/LICC/LCard chain that card commands go through; the Bluetooth constructors
 * build that chain at once. ReadCard walks a list of file descriptors that grows as header files
 * give the card's generation and record counts, and appends each file, with an optional
 * card-computed signature, as a tagged record to ddd. Status reaches the app as Handler messages,
 * or as LIntents intents when no handler is set.
 */
package QuaveVex;

import CalleTec.LGlobalData;

import MelsaTec.LCardReaderBluetoothConnect;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LApplicationStatement;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LArrayFunctions;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LIntents;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LCardReadManager {

    public UsbManager usbmanager = null;
    /**
     * Static, so the device passed to the latest USB constructor is the one every instance checks
     * and opens.
     */
    public static UsbDevice usbdevice;
    public UsbDeviceConnection usbdeviceconnection = null;
    /**
     * Transport, protocol and card layers; built together either by OpenUsbDevice or by a
     * Bluetooth constructor, and card is the only one ReadCard and the power methods call.
     */
    public LIOUSB iousb = null;
    public LCCID ccid = null;
    public LICC icc = null;
    public LCard card = null;
    /**
     * Chooses how IsCardPresent gets its answer: true asks the card over the Bluetooth chain,
     * false returns the flag kept by the USB interrupt thread.
     */
    private boolean bluetoothdevice = false;
    /**
     * At most one listener thread is kept; OpenUsbDevice and OnDestroy interrupt and wait for the
     * previous one before replacing or dropping it.
     */
    private Thread IsPresentThread = null;
    Handler handler = null;
    /**
     * Interface and endpoints are filled only by CheckInterfaceEndpoints and then used by
     * OpenUsbDevice and the listener thread.
     */
    private UsbInterface usbinterface = null;
    private UsbEndpoint endpoint_out = null;
    private UsbEndpoint endpoint_in = null;
    private UsbEndpoint endpoint_int = null;

    /**
     * Written by the listener thread and read by IsCardPresent from another thread; static, so it
     * is shared by all instances.
     */
    public static boolean IsPresent = false;
    public Boolean present = false;

    /**
     * Cleared and reseeded at the start of each ReadCard, then extended while the read loop is
     * still walking it.
     */
    private final List<CardFileInfo> listCardFileInfo = new ArrayList<CardFileInfo>();

    /**
     * Output image: allocated at 200000 bytes by ReadCard, with len_ddd counting the bytes written
     * so far; Get_ddd returns only that prefix.
     */
    public byte[] ddd= null;
    public int len_ddd=0;
    /**
     * Stay empty until the identification file has been read, so early progress messages carry
     * blank names.
     */
    public String FirstName = "";
    public String SureName = "";
    public String CardId = "";
    public Calendar DriverCardValidityStop = null;
    public Calendar DriverBirthday = null;

    public int VuGeneration = 1;

    /**
     * Read once per instance; when false, the debug-level log helpers do nothing.
     */
    Boolean debug = CGlobalDatas.Debug_version.booleanValue();

    String group ="USBBCardReadManager";

    /**
     * USB path: only stores the handler, manager and device; the card chain stays null until
     * OpenUsbDevice succeeds.
     */
    public LCardReadManager(UsbManager usbmanager, UsbDevice usbdevice, Handler handler){

        this.handler = handler;
        bluetoothdevice = false;
        this.usbmanager = usbmanager;
        LCardReadManager.usbdevice = usbdevice;



        myLog("CardReadManager" + usbdevice);
    }

    /**
     * Without a handler, every status update from this instance goes out as an intent.
     */
    public LCardReadManager(LCardReaderBluetoothConnect mBluetoothLeService){
        bluetoothdevice = true;
        iousb = new LIOUSB(mBluetoothLeService);
        ccid = new LCCID((byte) 0);
        icc = new LICC();
        card = new LCard(iousb,ccid,icc);
    }

    public LCardReadManager(LCardReaderBluetoothConnect mBluetoothLeService,Handler handler){
        this.handler = handler;
        bluetoothdevice = true;
        iousb = new LIOUSB(mBluetoothLeService);
        ccid = new LCCID((byte) 0);
        icc = new LICC();
        card = new LCard(iousb,ccid,icc);
    }

    /**
     * Closes the USB connection, then interrupts the listener and waits up to 100 polls of 500 ms
     * (50 s) for it to end.
     */
    public void OnDestroy(){
        myLog("CardReadManager OnDestroy");
        try {
            // Releases and closes the connection first, so the blocking requestWait in the
            // listener can return and let the thread finish.
            CloseUsbDevice();
        }
        catch (Exception e){
        }
        if (IsPresentThread!= null){
            myLog("OnDestroy IsPresentThread.interrupt()");
            IsPresentThread.interrupt();
            int z=100;
            while (IsPresentThread.isAlive() && z >0){
                try {
                    Thread.sleep(500);
                    z--;
                } catch (InterruptedException e) {
                    break;
                }
            }
            IsPresentThread=null;
            try {
                if (usbdeviceconnection != null){
                    usbdeviceconnection.close();
                    usbdeviceconnection=null;
                }
            }
            catch (Exception e){
            }
            System.gc();
        }
        else {
            // With no listener thread there is nothing more to stop; the connection was already
            // handled by CloseUsbDevice above.
            return;
        }
    }

    /**
     * Only interface 0 is examined; class 11 or 0 marks it as interesting, and it counts as
     * supported only if it has a bulk OUT, a bulk IN and an interrupt IN endpoint. Must run before
     * OpenUsbDevice, which claims the interface chosen here.
     */
    public LUSBSupportedCardReader CheckInterfaceEndpoints(){
        boolean rtn = false;

        myLog("CheckInterfaceEndpoints");

        // Reset so that a device lacking an endpoint cannot inherit one from an earlier check.
        usbinterface = null;
        endpoint_out = null;
        endpoint_in = null;
        endpoint_int = null;

        if (usbdevice.getInterfaceCount()>0) {
            usbinterface = usbdevice.getInterface(0);
            // class 11 is the smart card (CCID) class
            rtn = usbinterface.getInterfaceClass() == 11 || usbinterface.getInterfaceClass() == 0;
            if (usbinterface.getInterfaceClass() == 11 || usbinterface.getInterfaceClass()== 0) {
                for(int i=0; i<usbinterface.getEndpointCount(); ++i) {
                    UsbEndpoint endpoint = usbinterface.getEndpoint(i);

                    myLog("endpoint ="+endpoint + " (endpoint.getType = " + endpoint.getType() + "  endpoint.getDirection() = " + endpoint.getDirection());
                    // Type 2 is a bulk endpoint and direction 0 is host-to-device; 128 is
                    // device-to-host. If several endpoints match, the last one wins.
                    if (endpoint.getType() == 2 && endpoint.getDirection() == 0) {
                        endpoint_out = endpoint;
                        myLog("endpoint_out ="+endpoint);
                    }
                    if (endpoint.getType() == 2 && endpoint.getDirection()  == 128) {
                        endpoint_in = endpoint;
                        myLog("endpoint_in");
                    }
                    // Type 3 is an interrupt endpoint, the source of the slot-change messages read
                    // by the listener thread.
                    if (endpoint.getType() == 3 && endpoint.getDirection()  == 128) {
                        endpoint_int = endpoint;
                        myLog("endpoint_int");
                    }
                }
            }
        }

        // Result mapping: interface class not 11 or 0 gives uninterested; right class but any
        // endpoint missing gives unsupported.
        if (!rtn){
            return LUSBSupportedCardReader.uninterested;
        }
        else {
            if (usbinterface != null && endpoint_out != null && endpoint_in != null && endpoint_int != null){
                return LUSBSupportedCardReader.supported;
            }
            else {
                return LUSBSupportedCardReader.unsupported;
            }
        }
    }

    /**
     * Returns false when the manager or device is null, the device cannot be opened, or the
     * interface cannot be claimed; on success a fresh listener runs and the card chain is rebuilt.
     */
    public Boolean OpenUsbDevice() {
        myLog("OpenUsbDevice");


        try {

            if (usbmanager == null){
                return false;
            }
            else if (usbdevice == null){
                return false;
            }

            try {
                usbdeviceconnection = usbmanager.openDevice(usbdevice);
                if(usbdeviceconnection == null) {
                    return false;
                }
            } catch (Exception e) {
                myLog("OpenUsbDevice exception = " + e.getLocalizedMessage());
                return false;
            }

            // Tries a normal claim first and only then forces the kernel driver off; if both fail
            // the connection is closed.
            if (usbdeviceconnection.claimInterface(usbinterface, false) == false) {
                if (usbdeviceconnection.claimInterface(usbinterface, true) == false) {
                    myLog("claimInterface false");
                    usbdeviceconnection.close();
                    return false;
                }
            }

            myLog("claimInterface right");

            // Stops any listener from a previous open, polling up to 100 × 100 ms (10 s); an
            // interruption of this wait aborts the open.
            if (IsPresentThread!= null){
                myLog("OpenUsbDevice IsPresentThread.interrupt()");
                IsPresentThread.interrupt();
                int z=100;
                while (IsPresentThread.isAlive() && z >0){
                    try {
                        Thread.sleep(100);
                        z--;
                    } catch (InterruptedException e) {
                        return  false;
                    }
                }
                System.gc();
            }

            // Listens on the interrupt endpoint for card slot change notifications
            IsPresentThread = new Thread(){

                // Own stop flag, because isInterrupted is overridden to return it instead of the
                // thread's interrupt status.
                boolean IsInterrupted = false;

                @Override
                public boolean isInterrupted() {
                    myLog("IsPresentThread  isInterrupted()");
                    return IsInterrupted;
                }
                @Override
                public synchronized void start() {
                    IsInterrupted = false;
                    super.start();
                };
                // Sets the flag before the real interrupt so the loop sees the stop even if the
                // blocking call does not react to the interrupt.
                @Override
                public void interrupt() {
                    myLog("IsPresentThread interrupt");
                    IsInterrupted = true;
                    super.interrupt();
                }

                // Queues one read on the interrupt endpoint, waits for it, decodes the result, and
                // repeats until stopped, requestWait fails or returns null.
                public void run() {

                    UsbRequest request = new UsbRequest();
                    int outMax;

                    try {
                        // Without a valid connection and interrupt endpoint the request cannot
                        // start, so the thread ends at once and IsPresent keeps its last value.
                        request.initialize(usbdeviceconnection, endpoint_int);
                    } catch (Exception e) {
                        request.close();
                        return;
                    }

                    // The buffer holds one packet; it is attached as client data so the completed
                    // request hands the same buffer back.
                    outMax = endpoint_int.getMaxPacketSize();
                    myLog("outMax = " + outMax);
                    ByteBuffer buffer = ByteBuffer.allocate(outMax);
                    request.setClientData(buffer);

                    while(!IsInterrupted) {

                        UsbRequest data;
                        try {
                            request.queue(buffer, outMax);

                            // Checked again after queueing so a stop that arrived meanwhile skips
                            // the blocking wait.
                            if(IsInterrupted){
                                break;
                            }

                            myLog( "requestWait");
                            // Blocks until a queued request on this connection completes; closing
                            // the connection makes it fail or return null, which ends the loop.
                            data = usbdeviceconnection.requestWait();
                        } catch (Exception e) {
                            break;
                        }

                        // Null means the connection is gone, so the card is reported absent and
                        // the loop ends.
                        if (data == null){
                            IsPresent = false;
                            break;
                        }
                        else {
                            ByteBuffer recbuffer = (ByteBuffer) data.getClientData();
                            // The position after completion is the number of bytes received;
                            // rewind resets it to 0 so get can copy them out.
                            int datalen = recbuffer.position();
                            byte recieveddata[] = new byte[datalen];
                            ((Buffer) recbuffer).rewind();
                            recbuffer.get(recieveddata);
                            myLog("recieveddata = " + LAccessories.byteArrayToHex(recieveddata));
                            // Only a 2-byte message can set presence; any other length or first
                            // byte clears IsPresent without sending an event.
                            if (datalen == 2){
                                // 0x50: slot change message, bit 0 of the next byte = card present
                                if (recieveddata[0] == 0x50){
                                    IsPresent = ((recieveddata[1] & 0x01) == 0x01);

                                    if (IsPresent) {
                                        // Presence changes become an intent when there is no
                                        // handler, otherwise a handler message.
                                        if (handler == null) {
                                            LIntents.SendIntent(LGlobalData.context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.CardReading.name());
                                        } else {
                                            sendmessagetohandler(CGlobalHandlerTypes.CardReading);
                                        }
                                    } else {
                                        if (handler == null) {
                                            LIntents.SendIntent(LGlobalData.context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.WaitForCardInsertation.name());
                                        } else {
                                            sendmessagetohandler(CGlobalHandlerTypes.WaitForCardInsertation);
                                        }
                                    }
                                }
                                else {
                                    IsPresent = false;
                                }
                            }
                            else {
                                IsPresent = false;
                            }
                            myLog("IsPresent = " + IsPresent);
                        }
                    }
                    // Releases the request whichever way the loop ended.
                    request.close();
                }
            };



            // The thread starts before the card chain below exists; it only touches IsPresent and
            // events, not card.
            IsPresentThread.start();

            // Card commands use the bulk endpoints, while presence comes from the interrupt
            // endpoint.
            iousb = new LIOUSB(usbdeviceconnection,endpoint_out,endpoint_in);
            ccid = new LCCID((byte) 0);
            icc = new LICC();
            card = new LCard(iousb,ccid,icc);


            return true;
        }
        catch (Exception e){
            LAccessories.myLogError("OpenUsbDevice", "Exception=" + e.getLocalizedMessage());
            // Reaching here means the connection was opened, so it is closed before reporting
            // failure.
            usbdeviceconnection.close();
            return false;
        }
    }

    /**
     * Safe to call twice: the null check makes a second call return without touching the device.
     */
    public void CloseUsbDevice() {

        if (usbdeviceconnection == null) {
            return;
        }
        usbdeviceconnection.releaseInterface(usbinterface);
        usbdeviceconnection.close();
        usbdeviceconnection=null;
    }

    /**
     * Bluetooth: returns the card layer's status and stores its present flag. USB: copies the
     * thread-maintained IsPresent and returns 0.
     */
    public int IsCardPresent(Boolean force){
        if (bluetoothdevice){
            Integer result = card.IsCardPresent(false);
            Boolean present = card.present;
            myLog("IsCardPresent(present) y =" + present);
            this.present = present;
            return result;
        }
        else {
            this.present = IsPresent;
            myLog("IsCardPresent = " + IsPresent);
            return 0;
        }
    }
    /**
     * Asks the card layer directly, whatever the transport, instead of using the interrupt-thread
     * flag.
     */
    public int IsUSBCardPresent(Boolean force){
            Integer result = card.IsCardPresent(false);
            Boolean present = card.present;
            myLog("IsCardPresent(present) k =" + present);
            this.present = present;
            return result;
    }

    /**
     * Powers the card, sets the transfer parameter and checks that the ICC file can be selected;
     * returns the first PowerOn status only, whatever the later steps give.
     */
    public int TurnOnDevice(){

        int result = 0;
        // Receives the answer-to-reset bytes from PowerOn.
        byte operationatr[] = new byte[65];
        byte voltage;

        result = card.PowerOn(operationatr);

                card.GetParameters(null);
                // Under ISO 7816-3, bit 0x10 of the format byte (index 1) signals that an
                // interface byte follows at index 2; that byte is used when present, otherwise
                // 0x11.
                if ((operationatr[1] & 0x10) == 0x10) {
                    voltage = operationatr[2];
                } else {
                    voltage = (byte) 0x11;
                }

                card.SetParameters(voltage, null);

                // If the ICC file cannot be selected with the negotiated value, retry with 0x11,
                // and if that also fails, power-cycle the card and leave it there.
                if (card.SelectFile(LICC.FILE_ICC) != 0) {
                    card.SetParameters((byte) 0x11, null);
                    if (card.SelectFile(LICC.FILE_ICC) != 0) {
                        card.PowerOff();
                        card.PowerOn(operationatr);
                    }
                }


        return result;
    }

    public Integer TurnOffDevice(){
        return card.PowerOff();
    }

    /**
     * Returns the first entry with the same path and file id, or null; ReadCard calls it right
     * after adding the entries and dereferences the result directly.
     */
    private CardFileInfo FindCardFileInfo(CardPath cardpath,Integer ef){
        for (CardFileInfo cfi : listCardFileInfo){
            if (cfi.cardpath.equals(cardpath) && cfi.ef.equals(ef)){
                return cfi;
            }
        }
        return null;
    }

    /**
     * Returns 0 on success, the card's status word for a failed directory change, select, read,
     * hash or signature, 0x1001 for a certificate without its tag, 0x1002 for a rejected card
     * type, or 256 for a bad size or any exception.
     */
    public int ReadCard(Context context){
        Integer result;
        // Progress total sent with each step; lowered to 16 when the DIR file is absent and to 37
        // for a V1 card with an SMRDT part.
        Integer maxstep = 43;
        int step=1;

        Integer ef;
        CardPath cardpath;
        // Starting at ROOT means the ROOT files are read without any directory change.
        CardPath lastcardpath=CardPath.ROOT;
        CardGen card_gen = CardGen.G1;
        CardVer card_ver = CardVer.V1;

        try {
            myLog("ReadCard" , "ReadingBegin=" + LAccessories.CalendarNowUTC());


            // Seed list: five ROOT files, then the TACHO application identifier read with just 1
            // byte; its first byte decides which files follow.
            listCardFileInfo.clear();
            listCardFileInfo.add(new CardFileInfo(CardPath.ROOT,LICC.FILE_ICC,25,25,false));
            listCardFileInfo.add(new CardFileInfo(CardPath.ROOT,LICC.FILE_IC,8,8,false));
            listCardFileInfo.add(new CardFileInfo(CardPath.ROOT,LICC.FILE_DIR,20,20,false));
            listCardFileInfo.add(new CardFileInfo(CardPath.ROOT,LICC.FILE_ATR_INFO,11,11,false));
            listCardFileInfo.add(new CardFileInfo(CardPath.ROOT,LICC.FILE_EXTENDED_LENGTH,3,3,false));
            listCardFileInfo.add(new CardFileInfo(CardPath.TACHO,LICC.FILE_TACHO_Application_Identifier,1,1,false));


            ddd = new byte[200000];
            len_ddd=0;

            // The size is re-read on each pass, so entries appended while handling an identifier
            // file are read in the same loop.
            for (int i = 0; i < listCardFileInfo.size(); i++) {
                CardFileInfo cfi = listCardFileInfo.get(i);

                ef = cfi.ef;
                cardpath = cfi.cardpath;

                myLog("ReadCard" , "EF=" + byteArrayToHex(ef) + ", PATH="+cardpath);

                if (handler == null) {
                    LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.CardReading.name()
                            , "CardReaderPosition", String.valueOf(step)
                            , "CardMaxStep", String.valueOf(maxstep)
                            , "CardDriverNameCardId", FirstName.concat(" ").concat(SureName).concat(" ").concat(CardId));
                } else {
                    sendmessagetohandler(CGlobalHandlerTypes.CardReaderPosition, step, maxstep, FirstName.concat(" ").concat(SureName).concat(" ").concat(CardId));
                    sendmessagetohandler(CGlobalHandlerTypes.DriverId, CardId);
                }

                // The list is grouped by path, so a directory change happens only at each group
                // boundary.
                if (!cardpath.equals(lastcardpath)) {

                    myLog("ReadCard" , " ChangeDirectory=" + cardpath);

                    result = 0;

                    // For ROOT neither branch runs and result stays 0.
                    if (cardpath.equals(CardPath.TACHO)) {
                        result = card.ChangeDirectory("TACHO");
                    }
                    if (cardpath.equals(CardPath.SMRDT)) {
                        result = card.ChangeDirectory("SMRDT");
                    }

                    if (result != 0) {

                        LAccessories.myLogError("ReadCard", "Result(ChangeDirectory)=" + result);

                        return result;
                    }
                    lastcardpath = cardpath;
                }

                myLog("ReadCard" , " SelectFile");
                result = card.SelectFile(ef);

                if (result != 0) {
                    if (ef.equals(LICC.FILE_DIR)){
                        // Without DIR, the next two entries (ATR info and extended length) are
                        // skipped and the read is treated as the shorter run of 16 steps.
                        i+=2;
                        maxstep=16;
                    }

                    // 0x6A82: file not found
                    if (card_gen == CardGen.G2 && result == 0x6A82 && (ef.equals(LICC.FILE_ATR_INFO) || ef.equals(LICC.FILE_EXTENDED_LENGTH))) {
                        // On a card with DIR, a missing ATR info or extended length file still
                        // counts as a step so progress stays in line with maxstep.
                        ++step;
                    }
                    // Only these three ROOT files may be missing; any other select failure aborts
                    // the read.
                    if (result == 0x6A82 && (ef.equals(LICC.FILE_DIR) || ef.equals(LICC.FILE_ATR_INFO) || ef.equals(LICC.FILE_EXTENDED_LENGTH))) {
                        continue;
                    }

                    LAccessories.myLogError("ReadCard", "Result(SelectFile)=FILENOTFOUND");

                    return result;
                }

                ++step;

                // A selectable DIR file marks the card as G2, which later adds the SMRDT
                // identifier to the list.
                if (ef.equals(LICC.FILE_DIR)) {
                    card_gen = CardGen.G2;
                    myLog("ReadCard" , "G2 CARD DETECTED");
                }

                Integer currsize;
                // Fresh per file; data of earlier files is not reused.
                byte[] data = new byte[100000];
                int off = 0;

                if (cardpath.equals(CardPath.SMRDT) && (ef.equals(LICC.FILE_TACHO_Card_Certificate) || ef.equals(LICC.FILE_TACHO_CA_Certificate) || ef.equals(LICC.FILE_TACHO_Card_Sign_Certificate) || ef.equals(LICC.FILE_TACHO_Link_Certificate))) {
                    myLog("ReadCard" , " ReadFile(CertSizeG2)");
                    // First reads only minsize bytes (204) to see the length field before reading
                    // the whole certificate.
                    result = card.ReadFile(data, off, cfi.minsize);
                    if (result != 0) {
                        LAccessories.myLogError("ReadCard", "Result(ReadFile/CertSizeG2)=" + result);
                        return result;
                    }

                    // certificate size from the tag 7F21 length field
                    if (data[0] == 0x7F && data[1] == 0x21) {
                        // Long form: the low 7 bits give how many length bytes follow. Example: 7F
                        // 21 82 01 2C gives 2 bytes, value 300, size 300 + 2 + 3 = 305.
                        if ((data[2] & 0x80) == 0x80) {
                            int countsizelong = data[2] & 0x7F;
                            int sumcurrsizelong = 0;
                            for (int j = 0; j != countsizelong; ++j) {
                                sumcurrsizelong = (sumcurrsizelong << 8) | (((int) data[j + 3]) & 0xFF);
                            }
                            // The 3 covers the two tag bytes and the first length byte;
                            // countsizelong adds the extra length bytes.
                            currsize = sumcurrsizelong + countsizelong + 3;
                        } else {
                            // Short form: size is the length value plus 3 header bytes, e.g.
                            // length byte 0x40 gives 64 + 3 = 67.
                            currsize = (data[2] & 0x7F) + 3 & 0xFF;
                        }
                        cfi.currsize = currsize;
                    } else if (!ef.equals(LICC.FILE_TACHO_Link_Certificate)) {
                        LAccessories.myLogError("ReadCard", "Result=INVALID_CERT");
                        return 0x1001;
                    }
                }

                // The size must fit both the per-file buffer and the space left in ddd after the
                // 5-byte record header.
                if (cfi.currsize == null || cfi.currsize < 0 || cfi.currsize > data.length - off
                        || cfi.currsize > ddd.length - len_ddd - 5) {
                    LAccessories.myLogError("ReadCard", "Result=INVALID_SIZE(" + cfi.currsize + ")");
                    return 256;
                }

                myLog("ReadCard" , " ReadFile(" + cfi.currsize + "byte)");
                result = card.ReadFile(data, off, cfi.currsize);
                currsize = cfi.currsize;

                if (result != 0) {
                    LAccessories.myLogError("ReadCard", "Result(ReadFile)=" + result);
                    return result;
                }

                // For the SMRDT identifier, byte 2 selects the version; any value other than 0 or
                // 1 keeps V1.
                if (ef.equals(LICC.FILE_TACHO_Application_Identifier) && cardpath.equals(CardPath.SMRDT)) {
                    if (data[2] == 0) {
                        card_ver = CardVer.V1;
                    }
                    if (data[2] == 1) {
                        card_ver = CardVer.V2;
                    }
                    if (card_ver.equals(CardVer.V2)) {
                        myLog("ReadCard", "G2 V2 detected");
                        // These six V2 files are appended before the common SMRDT list added
                        // below, so they are read first.
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Application_Identification_V2, 10, 10, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Places_Authentication, 562, 562,true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_GNSS_Places_Authentication, 1682, 1682, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Border_Crossings, 19042, 19042,true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Load_Unload_Operations, 32482, 32482,true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Load_Type_Entries, 1682, 1682,true));
                    } else {
                        maxstep = 37;
                    }
                }

                // Only this entry was read with 1 byte; its value picks the path. Types 2 to 4 are
                // rejected, and any other value adds no files, so the read ends after the ROOT
                // files.
                if (ef.equals(LICC.FILE_TACHO_Application_Identifier) && cardpath.equals(CardPath.TACHO)) {
                    // card type 1: driver card
                    if (data[0] == 1) {
                        cfi.signature = true;
                        // Reads 10 bytes, passing the 1 byte already read as the offset, and the
                        // record for this file is then written with length 10.
                        cfi.currsize = 10;
                        myLog("ReadCard" , " ReadFile(" + cfi.currsize + "byte)");
                        result = card.ReadFile(data, currsize, cfi.currsize);
                        currsize = cfi.currsize;
                        if (result != 0) {
                            LAccessories.myLogError("ReadCard", "Result(ReadFile)=" + result);
                            return result;
                        }
                        // TACHO file list; the counts taken from the identifier bytes below
                        // replace some starting sizes.
                        listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, LICC.FILE_TACHO_Card_Certificate, 194, 194, false));
                        listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, LICC.FILE_TACHO_CA_Certificate, 194, 194, false));
                        listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, LICC.FILE_TACHO_Identification, 143, 143, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, LICC.FILE_TACHO_Card_Download, 4, 4, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, LICC.FILE_TACHO_Driving_Licence_Info, 53, 53, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, LICC.FILE_TACHO_Events_Data, 864, 1728, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, LICC.FILE_TACHO_Faults_Data, 576, 1152, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, LICC.FILE_TACHO_Driver_Activity_Data, 5518, 13780, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, LICC.FILE_TACHO_Vehicles_Used, 2606, 6202, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, LICC.FILE_TACHO_Places, 841, 1121, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, LICC.FILE_TACHO_Current_Usage, 19, 19, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, LICC.FILE_TACHO_Control_Activity_Data, 46, 46, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, LICC.FILE_TACHO_Specific_Conditions, 280, 280, true));

                        // Example: byte 3 = 6 gives 6 × 144 = 864 bytes for events, equal to their
                        // starting size.
                        FindCardFileInfo(CardPath.TACHO, LICC.FILE_TACHO_Events_Data).currsize = LArrayFunctions.byteArrayToInt(data[3]) * 144;
                        // Example: byte 4 = 12 gives 12 × 48 = 576.
                        FindCardFileInfo(CardPath.TACHO, LICC.FILE_TACHO_Faults_Data).currsize = LArrayFunctions.byteArrayToInt(data[4]) * 48;
                        // Bytes 5 and 6 form a 16-bit length plus 4, e.g. 0x15, 0x8A gives 21 ×
                        // 256 + 138 + 4 = 5518.
                        FindCardFileInfo(CardPath.TACHO, LICC.FILE_TACHO_Driver_Activity_Data).currsize = LArrayFunctions.byteArrayToInt(data[5]) * 256 + LArrayFunctions.byteArrayToInt(data[6]) + 4;
                        // A 16-bit count times 31 plus 2, e.g. 0x00, 0x54 (84) gives 84 × 31 + 2 =
                        // 2606.
                        FindCardFileInfo(CardPath.TACHO, LICC.FILE_TACHO_Vehicles_Used).currsize = (LArrayFunctions.byteArrayToInt(data[7]) * 256 + LArrayFunctions.byteArrayToInt(data[8])) * 31 + 2;
                        // Byte 9 is used as a Java byte here, e.g. 84 gives 84 × 10 + 1 = 841.
                        FindCardFileInfo(CardPath.TACHO, LICC.FILE_TACHO_Places).currsize = data[9] * 10 + 1;

                        // Only a card with a DIR file gets the SMRDT part, starting with its
                        // 17-byte identifier.
                        if (card_gen.equals(CardGen.G2)) {
                            listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Application_Identifier, 17, 17, true));
                        }
                    } else if (data[0] == 2 || data[0] == 3 || data[0] == 4) {

                        LAccessories.myLogError("ReadCard", "Result=INVALID_CARDTYPE");
                        return 0x1002;
                    }
                }
                // Runs on every card that reaches the SMRDT identifier, after the V2 check above,
                // so its list follows any V2 files.
                if (ef.equals(LICC.FILE_TACHO_Application_Identifier) && cardpath.equals(CardPath.SMRDT)) {
                    listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Card_Certificate, 204, 341, false));
                    listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_CA_Certificate, 204, 341, false));
                    listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Card_Sign_Certificate, 204, 341, false));
                    listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Link_Certificate, 204, 341, false));
                    listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Identification, 143, 143, true));
                    listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Card_Download, 4, 4, true));
                    listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Driving_Licence_Info, 53, 53, true));
                    listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Events_Data, 1584, 3168, true));
                    listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Faults_Data, 576, 1152, true));
                    listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Driver_Activity_Data, 5548, 13780, true));
                    listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Vehicles_Used, 4034, 9602, true));
                    listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Places, 1766, 2354, true));
                    listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Current_Usage, 19, 19, true));
                    listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Control_Activity_Data, 46, 46, true));
                    listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Specific_Conditions, 282, 562, true));
                    listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Vehicleunits_Used, 842, 2002, true));
                    listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Gnss_Places, 4538, 6050, true));

                    // Example: byte 3 = 6 gives 6 × 11 × 24 = 1584.
                    FindCardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Events_Data).currsize = LArrayFunctions.byteArrayToInt(data[3]) * 11 * 24;
                    FindCardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Faults_Data).currsize = LArrayFunctions.byteArrayToInt(data[4]) * 2 * 24;
                    FindCardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Driver_Activity_Data).currsize = LArrayFunctions.byteArrayToInt(data[5]) * 256 + LArrayFunctions.byteArrayToInt(data[6]) + 4;
                    // 16-bit counts times record size plus 2, e.g. 84 × 48 + 2 = 4034, 84 × 21 + 2
                    // = 1766, 252 × 18 + 2 = 4538, 56 × 5 + 2 = 282, 84 × 10 + 2 = 842.
                    FindCardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Vehicles_Used).currsize = (LArrayFunctions.byteArrayToInt(data[7]) * 256 + LArrayFunctions.byteArrayToInt(data[8])) * 48 + 2;
                    FindCardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Places).currsize = (LArrayFunctions.byteArrayToInt(data[9]) * 256 + LArrayFunctions.byteArrayToInt(data[10])) * 21 + 2;
                    FindCardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Gnss_Places).currsize = (LArrayFunctions.byteArrayToInt(data[11]) * 256 + LArrayFunctions.byteArrayToInt(data[12])) * 18 + 2;
                    FindCardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Specific_Conditions).currsize = (LArrayFunctions.byteArrayToInt(data[13]) * 256 + LArrayFunctions.byteArrayToInt(data[14])) * 5 + 2;
                    FindCardFileInfo(CardPath.SMRDT, LICC.FILE_TACHO_Vehicleunits_Used).currsize = (LArrayFunctions.byteArrayToInt(data[15]) * 256 + LArrayFunctions.byteArrayToInt(data[16])) * 10 + 2;
                }
                // Only the TACHO copy sets the names and id used in progress messages and in
                // DriverId.
                if (ef.equals(LICC.FILE_TACHO_Identification) && cardpath.equals(CardPath.TACHO)) {

                    // Bytes 1 to 16 as UTF-8 with spaces trimmed; an out-of-range slice gives an
                    // empty string.
                    CardId = copyfrombytetoString(data, 1, 16);
                    // At each offset, the first byte is a code page index and the next 35 bytes
                    // are the name.
                    FirstName = TOSTRING(data, 101, 35);
                    SureName = TOSTRING(data, 65, 35);
                }

                // record header: EF id (2 bytes), type, length (2 bytes)
                ddd[len_ddd++] = LConvert.ToByte((((int) ef) & 0xFF00) >>> 8);
                ddd[len_ddd++] = LConvert.ToByte(((int) ef) & 0xFF);

                // Type byte: 0 for ROOT and TACHO data, 2 for SMRDT data. Example header for file
                // 0x0501 with 143 bytes: 05 01 00 00 8F.
                if (cardpath.equals(CardPath.ROOT)) {
                    ddd[len_ddd++] = (byte) 0;
                }
                if (cardpath.equals(CardPath.TACHO)) {
                    ddd[len_ddd++] = (byte) 0;
                }
                if (cardpath.equals(CardPath.SMRDT)) {
                    ddd[len_ddd++] = (byte) 2;
                }
                // Big-endian 16-bit length; only the low 16 bits of currsize are written, while
                // the full currsize is copied below.
                ddd[len_ddd++] = LConvert.ToByte((((int) currsize) & 0xFF00) >>> 8);
                ddd[len_ddd++] = LConvert.ToByte(((int) currsize) & 0xFF);

                System.arraycopy(data, 0, ddd, len_ddd, (int)(currsize));
                len_ddd = len_ddd + (int)(currsize);

                // Signed files get a second record right after the data, holding a signature
                // computed by the card over the file just read.
                if (cfi.signature) {

                    // The hash type is fixed here, so the switch always yields byte 0.
                    SHAType shatype = SHAType.SHA_1;

                    int shatypecorr = 0;

                    switch (shatype) {
                        case SHA_318:
                            shatypecorr = 2;
                            break;

                        case SHA_256:
                            shatypecorr = 1;
                            break;
                        case SHA_512:
                            shatypecorr = 3;
                            break;

                        case SHA_1:
                        default:
                            shatypecorr = 0;
                            break;
                    }

                    byte shatypebyte = (byte) shatypecorr;

                    myLog("ReadCard" , " PerformHashOfFile");
                    result = card.PerformHashOfFile(shatypebyte);

                    if (result != 0) {

                        LAccessories.myLogError("ReadCard", "Result(PerformHashOfFile)=" + result);

                        return result;
                    }
                    // Empty placeholder; the signature is actually taken from card.data after the
                    // call.
                    byte[] signature = new byte[0];

                    myLog("ReadCard" , " ComputeDigitalSignature");
                    // 0x80 is passed for TACHO files and 0x40 for SMRDT files; for a ROOT file
                    // result would keep the hash status.
                    if (cardpath.equals(CardPath.TACHO)) {
                        result = card.ComputeDigitalSignature(signature, (byte) 0x80);
                    }
                    if (cardpath.equals(CardPath.SMRDT)) {
                        result = card.ComputeDigitalSignature(signature, (byte) 0x40);
                    }

                    signature = card.data;

                    if (result != 0) {

                        LAccessories.myLogError("ReadCard", "Result(ComputeDigitalSignature)=" + result);

                        return result;
                    }

                    // A null signature or one that cannot fit after its 5-byte header ends the
                    // read with 256.
                    if (signature == null || signature.length > ddd.length - len_ddd - 5) {
                        LAccessories.myLogError("ReadCard", "Result=INVALID_SIGNATURE_SIZE");
                        return 256;
                    }

                    // Same header layout as the data record, with type 1 for TACHO and 3 for
                    // SMRDT.
                    ddd[len_ddd++] = LConvert.ToByte((((int) ef) & 0xFF00) >>> 8);
                    ddd[len_ddd++] = LConvert.ToByte(((int) ef) & 0xFF);
                    if (cardpath.equals(CardPath.TACHO)) {
                        ddd[len_ddd++] = (byte) 1;
                    }
                    if (cardpath.equals(CardPath.SMRDT)) {
                        ddd[len_ddd++] = (byte) 3;
                    }

                    ddd[len_ddd++] = LConvert.ToByte((signature.length & 0xFF00) >>> 8);
                    ddd[len_ddd++] = LConvert.ToByte(signature.length & 0xFF);

                    System.arraycopy(signature, 0, ddd, len_ddd, signature.length);
                    len_ddd = len_ddd + signature.length;
                }

            }
            myLog("ReadCard" , "ReadingEnd=" + LAccessories.CalendarNowUTC());
            return 0;

        } catch (Exception e) {

            LAccessories.myLogError("ReadCard", "Exception=" + e.getMessage());
            // Any exception, such as an index past a short buffer, is reported as 256, leaving the
            // records written so far in ddd.
            return 256;
        }
    }
    /**
     * One file to read: path, id, a starting size, a current size that the read loop may replace,
     * and whether it must be signed.
     */
    class CardFileInfo{
        CardPath cardpath;
        Integer ef;
        Integer minsize;
        Integer currsize;
        Integer maxsize;
        Boolean signature;

        CardFileInfo(CardPath cardpath,Integer ef,Integer minsize,Integer maxsize, Boolean signature){
            this.cardpath = cardpath;
            this.ef = ef;
            this.minsize=minsize;
            this.maxsize=maxsize;
            // The first read uses minsize until ReadCard computes a size from header data.
            this.currsize = minsize;
            this.signature = signature;
        }
    }

    /**
     * G1 unless the DIR file can be selected.
     */
    enum CardGen {
        G1,
        G2;
    }
    enum CardVer {
        V1,
        V2;
    }
    /**
     * Mapped in ReadCard to the hash byte 0 to 3 passed to PerformHashOfFile.
     */
    enum SHAType{
        SHA_1,
        SHA_256,
        SHA_318,
        SHA_512
    }
    /**
     * ROOT needs no directory change; TACHO and SMRDT map to the directory names passed to
     * ChangeDirectory and to record type bytes.
     */
    enum CardPath{
        ROOT,
        TACHO,
        SMRDT;
    }

    /**
     * Selects the card download file and runs the card's update command in SMRDT, then in TACHO.
     * Failing to enter SMRDT silently skips that part; other failures return the status at once.
     */
    public int UpdateBinary() {

        int result = 0;
        result = card.ChangeDirectory("SMRDT");
        if (result == 0) {

            result = card.SelectFile(LICC.FILE_TACHO_Card_Download);
            if (result != 0) {
                LAccessories.myLogError("ReadCard", "Result(SelectFile)=" + result);
                return result;
            }

            result = card.UpdateBinary();
            if (result != 0) {
                LAccessories.myLogError("ReadCard", "Result(UpdateBinary)=" + result);
                return result;
            }
        }

        result = card.ChangeDirectory("TACHO");
        if (result != 0) {
            LAccessories.myLogError("ReadCard", "Result(ChangeDirectory)=" + result);
            return result;
        }

        result = card.SelectFile(LICC.FILE_TACHO_Card_Download);
        if (result != 0) {
            LAccessories.myLogError("ReadCard", "Result(SelectFile)=" + result);
            return result;
        }

        result = card.UpdateBinary();
        if (result != 0) {
            LAccessories.myLogError("ReadCard", "Result(UpdateBinary)=" + result);
            return result;
        }
        return 0;
    }

    /**
     * Returns a copy holding only the len_ddd bytes written by the last ReadCard.
     */
    public byte[] Get_ddd(){
        byte[] nddd = new byte[len_ddd];
        System.arraycopy(ddd, 0, nddd, 0, len_ddd);
        return nddd;
    }

    /**
     * Returns an empty string when the slice is out of range, because the null array makes the
     * String constructor throw.
     */
    private String copyfrombytetoString(byte[] byte_, int startCount, int byteCount) {
        try {
            byte b[] = copyfrombytetobyte(byte_, startCount, byteCount);
            return new String(b, StandardCharsets.UTF_8).trim();

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Null when startCount + byteCount exceeds the array length.
     */
    private byte[] copyfrombytetobyte(byte[] byte_, int startCount, int byteCount) {
        if (byte_.length < (startCount + byteCount)) {
            return null;
        }
        byte ReturnVal[] = new byte[byteCount];
        for (int i = startCount, j = 0; i < (startCount + byteCount); i++, j++) {
            ReturnVal[j] = byte_[i];
        }
        return ReturnVal;
    }

    /**
     * Formats the low 16 bits as four hex digits, e.g. 0x0501 gives "0501"; used to log file ids.
     */
    public String byteArrayToHex(int i) {
        byte bytes[] = { (byte)(i>>8), (byte)(i>>0) };
        return byteArrayToHex(bytes);
    }

    /**
     * Each byte becomes two uppercase hex digits; a null array gives "NULL".
     */
    public String byteArrayToHex(byte[] bytes) {

        if (bytes == null) {
            return "NULL";
        }

        final StringBuilder ret = new StringBuilder(2 * bytes.length);
        for (final byte i : bytes) {
            ret.append(String.format("%02X", i & (0xFF)));
        }
        return ret.toString();
    }

    /**
     * The message type is the enum ordinal; without a handler nothing is sent.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes msg){
        if(handler==null) {return;}
        Message message = handler.obtainMessage();
        myLog("sendmessagetohandler = "+msg.name());
        message.what = msg.ordinal();
        handler.sendMessage(message);
    }

    /**
     * Sends both values as ordinals, type in what and detail in arg1.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes msg, CGlobalHandlerTypes arg1) {

        if (handler == null) {
            return;
        } else {

            Message message = handler.obtainMessage();
            message.what = msg.ordinal();
            message.arg1 = arg1.ordinal();

            handler.sendMessage(message);
        }
    }

    /**
     * Used for progress: arg1 is the step, arg2 the total, obj the name text.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes msg, int arg1, int arg2,String APDUName) {
        if(handler==null) {return;}

        Message message = handler.obtainMessage();
        message.what = msg.ordinal();
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = APDUName;
        handler.sendMessage(message);
    }

    /**
     * A blank text is not sent, so DriverId messages start only once the card id is known.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes msg, String FirstName) {

        if(handler==null) {return;}

        if (FirstName.trim().equals("")){return;}

        Message message = handler.obtainMessage();
        message.what = msg.ordinal();
        message.obj = FirstName;
        handler.sendMessage(message);
    }

    /**
     * Writes the message twice at error level, once directly and once through myLog.
     */
    private void myLoge( String logmsg){

        if (!debug) {return;}

        myLoge(group,logmsg);
        myLog(group,logmsg);
    }
    /**
     * Prefixes the instance log tag; does nothing outside debug builds.
     */
    private void myLog(String logmsg){

        if (!debug) {return;}

        myLog(group,logmsg);
    }
    private void myLoge(String group,String logmsg){

        if (!debug) {return;}

        Log.e(group, logmsg);
    }
    /**
     * Logs at error level even for ordinary messages, and also passes them to LAccessories.
     */
    private void myLog(String group,String logmsg){

        if (!debug) {return;}

        Log.e(group, logmsg);
        LAccessories.myLog(group,logmsg);
    }
    /**
     * Unlike the other helpers it ignores the debug flag and writes a quoted, semicolon-separated
     * error line.
     */
    public void myLogError(String logmsg){
        String errormsg = "taskname=\";\"" + group + "\";\t\t;\"Error=\";\"" + logmsg + "\"";
        LAccessories.myLog(group,errormsg);
        Log.e(group,logmsg);
    }
    /**
     * Logs regardless of the debug flag.
     */
    private void myLogAlways(String logmsg){
        Log.e(group, logmsg);
        LAccessories.myLog(group,logmsg);
    }
    // indexed by the code page byte stored on the card
    private static final String[] CODEPAGES = new String[]{
            "",
            "ISO-8859-1",	/* 01 Latin */
            "ISO-8859-2",	/* 02 Latin/Slavic */
            "ISO-8859-3",
            "",
            "ISO-8859-5",	/* 05 Latin/Cyril */
            "",
            "ISO-8859-7",	/* 07 Latin/Greece */
            "",
            "ISO-8859-9",	/* 09 Latin (turkish) */
            "",
            "",
            "",
            "ISO-8859-13",	/* 13 Latin (baltic) */
            "",
            "ISO-8859-15",	/* 15 Western and Central Europe */
            "ISO-8859-16",	/* 16 Southeast European */
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "",
            "KOI8-R",	/* 80 */
            "",
            "",
            "",
            "",
            "KOI8-U"	/* 85 */
    };

    /**
     * The byte at offset indexes CODEPAGES and the next length bytes are decoded with that
     * charset; if the result is empty, it decodes again using data[1] as the index. Any exception,
     * including an index outside the table or an unusable charset name, yields an empty string.
     */
    private static String TOSTRING(byte[] data, int offset, int length) {
        try {
            String x;
            x = new String(data, offset + 1, length, CODEPAGES[data[offset]]);
            // The fallback reads the same bytes, changing only the code page.
            if (x.equals("")) {
                x = new String(data, offset + 1, length, CODEPAGES[data[1]]);
            }
            return x.trim();

        } catch (Exception e) {
            return "";
        }
    }
}
