package BravoNo.LBluetoothCommunication;

import BravoNo.LCommunicationFault.LTrepReadingFault;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.R;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.TriState;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LGetFrontVehicleUnit {
    Context context=null;
    AssetManager assetManager=null;
    Handler Servicehandler;
    Handler ManageFrontBluetoothHandler;
    LBluetoothmodule bluetoothmodule=null;
    String NumberPlate="";
    /**
     * Static, so shared by every instance. While either thread reference is non-null, both
     * constructors return early and no second reading can start.
     */
    private static TachographProcessThread tachographProcessThread;
    private static TachographReadTrep1ProcessThread tachographReadTrep1ProcessThread;
    private final static byte[] Trep01Download={(byte) 0x5B,(byte)0x84,0x07,(byte)0x80,(byte)0xEE,(byte)0xF0,0x02,0x36,0x01,(byte)0x97,0x5D};
    private final static byte[] Trep21Download={(byte) 0x5B,(byte)0x84,0x07,(byte)0x80,(byte)0xEE,(byte)0xF0,0x02,0x36,0x21,(byte)0xB7,0x5D};
    private final static byte[] Trep02Download={(byte) 0x5B,(byte)0x84,0x0B,(byte)0x80,(byte)0xEE,(byte)0xF0,0x06,0x36,0x02,0x36,0x02,0x36,0x02,(byte)0x97,0x5D};
    private final static byte[] Trep22Download={(byte) 0x5B,(byte)0x84,0x0B,(byte)0x80,(byte)0xEE,(byte)0xF0,0x06,0x36,0x22,0x36,0x02,0x36,0x02,(byte)0x97,0x5D};
    private final static byte[] Trep03Download={(byte) 0x5B,(byte)0x84,0x07,(byte)0x80,(byte)0xEE,(byte)0xF0,0x02,0x36,0x03,(byte)0x99,0x5D};
    private final static byte[] Trep23Download={(byte) 0x5B,(byte)0x84,0x07,(byte)0x80,(byte)0xEE,(byte)0xF0,0x02,0x36,0x23,(byte)0xB9,0x5D};
    private final static byte[] Trep04Download={(byte) 0x5B,(byte)0x84,0x07,(byte)0x80,(byte)0xEE,(byte)0xF0,0x02,0x36,0x04,(byte)0x9A,0x5D};
    private final static byte[] Trep24Download={(byte) 0x5B,(byte)0x84,0x07,(byte)0x80,(byte)0xEE,(byte)0xF0,0x02,0x36,0x24,(byte)0xBA,0x5D};
    private final static byte[] Trep05Download={(byte) 0x5B,(byte)0x84,0x07,(byte)0x80,(byte)0xEE,(byte)0xF0,0x02,0x36,0x05,(byte)0x9B,0x5D};
    private final static byte[] Trep25Download={(byte) 0x5B,(byte)0x84,0x07,(byte)0x80,(byte)0xEE,(byte)0xF0,0x02,0x36,0x25,(byte)0xBB,0x5D};
    private static Calendar From=null;
    private static byte[] trep01 = null;
    private static Boolean trep01shouldread=false;
    private static Boolean trep01ready=false;
    private static byte[] trep03 = null;
    private static Boolean trep03shouldread=false;
    private static Boolean trep03ready=false;
    private static byte[] trep04 = null;
    private static Boolean trep04shouldread=false;
    private static Boolean trep04ready=false;
    private static byte[] trep05 = null;
    private static Boolean trep05shouldread=false;
    private static Boolean trep05ready=false;
    private static ConcurrentLinkedQueue trep02s = null;
    private static ConcurrentLinkedQueue trep02days=null;
    private static Boolean trep02shouldread=false;
    private static Boolean trep02ready=false;
    private static Boolean TachographIsTooOld=false;
    private static Boolean automata=false;
    private static Boolean IsSmartTachograph=false;
    private static LTrepReadingFault trepReadingFault=null;
    Boolean oldversionfirmwareversion=true;
    class TachographProcessThread extends Thread {
        Boolean Isinterupted=false;
        final byte positiveresonse[]={(byte)0x80,(byte)0xF0,(byte)0xEE,0x01,(byte)0xC2,0x21};
        public TachographProcessThread(){

        }

        @Override
        public void run() {
            if (CGlobalDatas.BluetoothModuleSoftwareVersionNumber!=null){
                oldversionfirmwareversion=CGlobalDatas.BluetoothModuleSoftwareVersionNumber.compareTo("20.04.01.01")<0;
                myLog("CGlobalDatas.BluetoothModuleSoftwareVersionNumber = "+CGlobalDatas.BluetoothModuleSoftwareVersionNumber+" oldversionfirmwareversion = "+oldversionfirmwareversion.toString());
            }
            // The K-line flag stays "no" for the whole reading. The finally block sets it back to
            // "yes" even if tachographProcess throws something other than IOException.
            CGlobalDatas.K_Line_Statement= TriState.no;
            try {
                myLogAlways("TachographProcessThread");
                Boolean resultofstartCommunication=false;
                try{
                    tachographProcess();
                    resultofstartCommunication=true;
                } catch (IOException e) {
                    String actualexception=e.getLocalizedMessage();
                    LAccessories.myLogError(group,"3. TachographProcessThread iOException = "+actualexception);
                    if ("50".equals(actualexception)){
                    }else{
                        if ("22".equals(actualexception)){

                        }else{

                        }
                    }
                }

                // Reached both after success and after a caught IOException, so the handler is
                // told the reading is ready either way. Any other exception skips this message.
                sendingmessagetoManageFrontBluetoothHandler(CGlobalHandlerTypes.TachographReadingIsReady);
                myLogAlways(" ready TachographProcessThread");
            } finally {
                CGlobalDatas.K_Line_Statement= TriState.yes;
            }
        }
    }

    /**
     * Read once when the class loads; later changes to Debug_version have no effect.
     */
    static Boolean debug=CGlobalDatas.Debug_version;
    static String group="GetFrontVehicleUnit";
    public LGetFrontVehicleUnit(Context context, AssetManager assetManager, LBluetoothmodule bluetoothmodule, Handler Servicehandler,
                                Handler ManageFrontBluetoothHandler) {
        // A reading already running blocks this one. The static thread fields stay set until
        // OnDestroy clears them.
        if (tachographProcessThread != null) {
            sendingmessagetoServicehandler(CGlobalHandlerTypes.TachographreadingProcessIsBusy);
            return;
        }
        if (tachographReadTrep1ProcessThread != null) {
            sendingmessagetoServicehandler(CGlobalHandlerTypes.TachographreadingProcessIsBusy);
            return;
        }
        if (CGlobalDatas.BluetoothModuleSoftwareVersionNumber != null) {
            oldversionfirmwareversion = CGlobalDatas.BluetoothModuleSoftwareVersionNumber.compareTo("20.04.01.01") < 0;
            myLog("CGlobalDatas.BluetoothModuleSoftwareVersionNumber = " + CGlobalDatas.BluetoothModuleSoftwareVersionNumber + " oldversionfirmwareversion = " + oldversionfirmwareversion.toString());
        }
        this.Servicehandler = Servicehandler;
        this.ManageFrontBluetoothHandler = ManageFrontBluetoothHandler;
        // This constructor never assigns From. The date logged here and sent below is whatever the
        // full-read constructor last stored, or null if it never ran.
        myLogAlways("LGetFrontVehicleUnit From = " + LAccessories.DatetoyyyyMMdd(From));
        TachographIsTooOld = TachographIsTooOld;
        automata = automata;
        if (tachographProcessThread != null) {
            return;
        }
        trep02s = null;
        trep02days = null;
        this.context = context;
        this.assetManager = assetManager;
        this.bluetoothmodule = bluetoothmodule;
        IsSmartTachograph = false;
        // Only the trep01 flags are reset here. The other trep buffers and flags keep their
        // previous static values.
        trep01shouldread=true;
        trep01ready=false;
        // Only VU generation 2 counts as smart; any other value leaves the flag false.
        if (CGlobalDatas.actual_VuGeneration==2){
            IsSmartTachograph=true;
        }
        sendingmessagetoServicehandler(CGlobalHandlerTypes.InformationAboutTachographReadingProcess, context.getString(R.string.LFrom).concat(": ").concat(LAccessories.DatetoyyyyMMdd(From)));
        // The trep01 thread is started in place of the full TachographProcessThread.
        tachographReadTrep1ProcessThread = new TachographReadTrep1ProcessThread();
        tachographReadTrep1ProcessThread.start();
    }

    public LGetFrontVehicleUnit(Context context, AssetManager assetManager, LBluetoothmodule bluetoothmodule, String NumberPlate, Calendar From,
                                Boolean TachographIsTooOld, Handler Servicehandler,  Handler ManageFrontBluetoothHandler) {
        if (tachographProcessThread != null) {
            sendingmessagetoServicehandler(CGlobalHandlerTypes.TachographreadingProcessIsBusy);
            return;
        }
        if (tachographReadTrep1ProcessThread != null) {
            sendingmessagetoServicehandler(CGlobalHandlerTypes.TachographreadingProcessIsBusy);
            return;
        }

        this.Servicehandler = Servicehandler;
        this.ManageFrontBluetoothHandler=ManageFrontBluetoothHandler;
        myLogAlways("LGetFrontVehicleUnit From = " + LAccessories.DatetoyyyyMMdd(From));
        // TachographIsTooOld and From are static. A new call overwrites them for every instance
        // and for any thread still reading them.
        LGetFrontVehicleUnit.TachographIsTooOld = TachographIsTooOld;
        automata = automata;
        if (tachographProcessThread != null) {
            return;
        }
        if (CGlobalDatas.BluetoothModuleSoftwareVersionNumber!=null){
            oldversionfirmwareversion=CGlobalDatas.BluetoothModuleSoftwareVersionNumber.compareTo("20.04.01.01")<0;
            myLog("CGlobalDatas.BluetoothModuleSoftwareVersionNumber = "+CGlobalDatas.BluetoothModuleSoftwareVersionNumber+" oldversionfirmwareversion = "+oldversionfirmwareversion.toString());
        }

        LGetFrontVehicleUnit.From = From;
        IsSmartTachograph = false;
        if (CGlobalDatas.actual_VuGeneration==2){
            IsSmartTachograph=true;
        }
        trep01 = null;
        trep01shouldread = false;
        trep01ready=false;
        trep03 = null;
        trep03shouldread = false;
        trep03ready=false;
        trep05 = null;
        trep05shouldread = false;
        trep05ready=false;
        trep02s = null;
        trep02days = null;
        trep02shouldread=false;
        trep02ready=false;
        this.context = context;
        this.assetManager = assetManager;
        this.bluetoothmodule = bluetoothmodule;
        sendingmessagetoServicehandler(CGlobalHandlerTypes.InformationAboutTachographReadingProcess, context.getString(R.string.LFrom).concat(": ").concat(LAccessories.DatetoyyyyMMdd(From)));
        // The thread is started last, after the flags and From are reset, so it never sees values
        // from an earlier reading.
        tachographProcessThread = new TachographProcessThread();
        tachographProcessThread.start();
    }

    /**
     * The Destroyed message is sent before the threads are stopped. The trep buffers are cleared
     * while a thread may still be running.
     */
    public void OnDestroy(LBluetoothmodule bluetoothmodule){
        myLogAlways("LGetFrontVehicleUnit OnDestroy");
        sendingmessagetoServicehandler(CGlobalHandlerTypes.Tachographprocess_Destroyed);
        trep01 = null;
        trep01shouldread=false;
        trep01ready=false;
        trep03 = null;
        trep03shouldread=false;
        trep03ready=false;
        trep05 = null;
        trep05shouldread=false;
        trep05ready=false;
        trep02s = null;
        trep02days = null;
        trep02shouldread=false;
        trep02ready=false;
        // The module passed in here replaces the stored one and is used for the stop frames below.
        // If it is null, no frames are sent.
        this.bluetoothmodule=bluetoothmodule;
        try {
            if (tachographProcessThread!=null){
                tachographProcessThread.interrupt();
                try {
                    int secondstowait=10;
                    // At most 11 passes of 50 ms each, about 550 ms. After that the reference is
                    // dropped even if the thread is still alive.
                    while (tachographProcessThread.isAlive() && secondstowait>=0){
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        secondstowait--;
                    }
                }catch (Exception e){

                }
                tachographProcessThread =null;
            }
        }catch (Exception e){

        }

        // Same bounded wait, about 550 ms, for the trep01-only thread. An interrupted sleep is
        // only printed and the countdown continues.
        if (tachographReadTrep1ProcessThread!=null){
            tachographReadTrep1ProcessThread.interrupt();
            try {
                int secondstowait=10;
                while (tachographReadTrep1ProcessThread.isAlive() && secondstowait>=0){
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    secondstowait--;
                }
            }catch (Exception e){

            }
            tachographReadTrep1ProcessThread =null;
        }

        if (tachographProcessThread !=null){
            tachographProcessThread.interrupt();
            try {
                int secondstowait=10;
                while (tachographProcessThread.isAlive() && secondstowait>=0){
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    secondstowait--;
                }
            }catch (Exception e){

            }
            tachographProcessThread =null;
        }


        if (bluetoothmodule!=null){
            myLog("bluetoothmodule != null");
            // Stop-communication goes out twice, 100 ms apart, before the final frames. Both sends
            // use WriteWithoutAnswer, so nothing confirms they arrived.
            bluetoothmodule.WriteWithoutAnswer(LGetFrontTrepsFromTachograph.StopCommunication);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            bluetoothmodule.WriteWithoutAnswer(LGetFrontTrepsFromTachograph.StopCommunication);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Built by CreatePeterFrame((byte)0x8F), this frame is {0x5B, 0x8F, 0x00, 0x5D}.
            bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte) 0x8F));
            bluetoothmodule.WriteWithoutAnswer(LManageFrontBluetooth.OldEvents);
        }else{
            myLog("bluetoothmodule == null");
        }
        System.gc();

        myLog("OnDestroy ready");
    }

    /**
     * Bytes 0 and 3 stay from the template. Byte 1 becomes the argument and byte 2 is always 0, so
     * every call returns a fresh 4-byte frame.
     */
    private byte[] CreatePeterFrame(byte one) {
        byte[] myPeterFrame={(byte)0x5B, (byte)0x44, (byte)0x00, (byte)0x5D};
        myPeterFrame[1]=one;
        myPeterFrame[2]=(byte)0;
        return myPeterFrame;
    }

    /**
     * All overloads drop the message silently when Servicehandler is null. The receiver must
     * decode what as an ordinal of the same CGlobalHandlerTypes order.
     */
    public void sendingmessagetoServicehandler(CGlobalHandlerTypes actualsending,String parameter){
        if (Servicehandler==null){
            return;
        }
        Message msg = Message.obtain(null, actualsending.ordinal());
        msg.what=actualsending.ordinal();
        msg.obj=parameter;
        Servicehandler.sendMessage(msg);
    }

    public void sendingmessagetoServicehandler(CGlobalHandlerTypes actualsending,Calendar parameter){
        if (Servicehandler==null){
            return;
        }
        Message msg = Message.obtain(null, actualsending.ordinal());
        msg.what=actualsending.ordinal();
        msg.obj=parameter;
        Servicehandler.sendMessage(msg);
        myLog("sendingmessagetoServicehandler = "+actualsending.name());
    }

    public void sendingmessagetoServicehandler(CGlobalHandlerTypes actualsending,int arg1,int arg2){
        if (Servicehandler==null){
            return;
        }
        Message msg = Message.obtain(null, actualsending.ordinal());
        msg.what=actualsending.ordinal();
        msg.arg1=arg1;
        msg.arg2=arg2;
        Servicehandler.sendMessage(msg);
    }

    public void sendingmessagetoServicehandler(CGlobalHandlerTypes actualsending,int arg1,int arg2,Calendar Trep05To03){
        if (Servicehandler==null){
            return;
        }
        Message msg = Message.obtain(null, actualsending.ordinal());
        msg.what=actualsending.ordinal();
        msg.arg1=arg1;
        msg.arg2=arg2;
        msg.obj=Trep05To03;
        Servicehandler.sendMessage(msg);
    }

    public void sendingmessagetoServicehandler(CGlobalHandlerTypes actualsending){
        if (Servicehandler==null){
            return;
        }
        Message msg = Message.obtain(null, actualsending.ordinal());
        msg.what=actualsending.ordinal();
        Servicehandler.sendMessage(msg);
    }

    public void sendingmessagetoServicehandler(CGlobalHandlerTypes actualsending,DDDDatabaseFileStr actualDDDstr){
        if (Servicehandler==null){
            return;
        }
        myLog("sendingmessagetoServicehandler actualmessage = "+actualsending.name());
        Message msg = Message.obtain(null, actualsending.ordinal());
        msg.what=actualsending.ordinal();
        msg.obj=actualDDDstr;
        Servicehandler.sendMessage(msg);
    }


    /**
     * Messages are dropped, with only a debug log, when no handler was given.
     */
    public void sendingmessagetoManageFrontBluetoothHandler(CGlobalHandlerTypes actualsending){
        myLog("sendingmessagetoManageFrontBluetoothHandler actualmessage = "+actualsending.name());
        if (ManageFrontBluetoothHandler==null){
            myLog("ManageFrontBluetoothHandler == null");
            return;
        }
        Message msg = Message.obtain(null, actualsending.ordinal());
        msg.what=actualsending.ordinal();
        ManageFrontBluetoothHandler.sendMessage(msg);
    }

    /**
     * A null content is a no-op. The name is appended straight onto the RenviRel folder in
     * external storage, so that folder must already exist. Open and write failures are logged
     * here, not thrown to the caller.
     */
    public void writeFile(byte[] contentofFile,String file) throws IOException {
        if (contentofFile==null){
            return;
        }
        String path = Environment.getExternalStorageDirectory().toString()+"/RenviRel/";
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(path.concat(file));
            fOut.write(contentofFile);
            fOut.close();
        } catch (IOException e) {
            LAccessories.myLogError(group,"writeFile was unsucceed exception = "+e.getMessage());
        }
    }

    private static void myLoge(String actualtext){
        if (!debug){
            return;
        }
        myLoge(group,actualtext);
    }

    /**
     * Writes to logcat only when debug is on and Endversion is off.
     */
    private static void myLoge(String group,String actualtext){
        if (!debug){
            return;
        }
        if (CGlobalDatas.Endversion) {
            return;
        }
        Log.e(group,actualtext);

    }

    private static void myLog(String actualtext){
        if (!debug){
            return;
        }
        myLoge(actualtext);
        LAccessories.myLog(group,actualtext);
    }

    private static void myLog(String group,String actualtext){
        if (!debug){
            return;
        }
        myLoge(group,actualtext);
        LAccessories.myLog(group,actualtext);
    }

    /**
     * Always goes to LAccessories.myLog. Logcat is skipped when Endversion is set, whatever the
     * debug flag says.
     */
    private static void myLogAlways(String actualtext){
        LAccessories.myLog(group,actualtext);
        if (CGlobalDatas.Endversion) {
            return;
        }
        Log.e(group,actualtext);
    }

    /**
     * Byte addition wraps modulo 256, for example 0xF0 + 0x20 gives 0x10.
     */
    private byte CreateChecksum(byte what,byte one) {
        byte eredmeny=(byte)(what+one);
        return eredmeny;
    }

    /**
     * Sums where[first] through where[last] inclusive with wrapping, for example {0x80, 0x90}
     * gives 0x10. A null array returns 0, the same as a real sum of 0.
     */
    private byte CreateChecksum(byte[] where, int first, int last) {
        if (where==null ){
            return 0;
        }
        if (!(where.length>=first && where.length>=last)){
            return 0;
        }
        byte myChecksum=0x00;
        for (int actualmesort=first;actualmesort<=last;actualmesort++){
            myChecksum=CreateChecksum(myChecksum,where[actualmesort]);
        }
        return myChecksum;
    }

}
