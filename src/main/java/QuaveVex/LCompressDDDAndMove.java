/*
 * Stages one download by copying it into the static fields of LApplicationStatement, which other
 * code reads as shared state. Card data goes through the handler-taking constructor and sets
 * FileType "C". Vehicle data goes through the other two constructors, which delegate to
 * compressDDDAndMove and set FileType "M". In each path only the first length bytes are kept, and
 * a later call overwrites whatever an earlier one stored. writeFile works on its own and stores a
 * byte array as a file under external storage.
 */
package QuaveVex;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LApplicationStatement;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class LCompressDDDAndMove {


    /**
     * The handler is used only to report a null input; when it is null, no message is sent.
     */
    Handler handler = null;

    /**
     * With false, every logging helper returns at once, so nothing is logged.
     */
    Boolean debug = false;

    String group = "USBBCompressDDDAndMove";

    // Card data: kept raw when a handler is given, otherwise stored gzip-compressed.
    public LCompressDDDAndMove(byte[] ddd, int length, String FirstName, String SureName, String CardId, Calendar StartReadingTime, Handler handler) {
        this.handler = handler;
        // A null array is reported as dddIsNull and leaves all shared fields untouched.
        if (ddd == null) {
            sendmessagetohandler(CGlobalHandlerTypes.dddIsNull);
            return;
        }
        myLog("ddd.length = " + ddd.length + " length = " + length);

        LApplicationStatement.FileType = "C";
        // Clamps the count so the copies below stay in bounds; for example, length 500 with a
        // 300-byte array keeps 300 bytes and sets len_ddd to 300.
        if (length > ddd.length)
            length = ddd.length;


        LApplicationStatement.FirstName = FirstName;
        LApplicationStatement.SureName = SureName;
        LApplicationStatement.CardId = CardId;
        LApplicationStatement.StartCardReadingTime = StartReadingTime;
        // len_ddd is the uncompressed byte count even when ddd below ends up gzip-compressed.
        LApplicationStatement.len_ddd = length;
        byte[] moved_ddd = new byte[length];
        if (handler != null) {
            LApplicationStatement.ddd = new byte[length];
            System.arraycopy(ddd, 0, LApplicationStatement.ddd, 0, length);
        } else {
            System.arraycopy(ddd, 0, moved_ddd, 0, length);

            try {
                // If compression throws, the error is only logged and ddd keeps its previous
                // value.
                LApplicationStatement.ddd = CCompressData.gzip(moved_ddd);

            } catch (IOException e) {
                LAccessories.myLogError(group, "CompressDDDAndMove iOException = "+e.getLocalizedMessage());

            }
        }
    }

    /**
     * Fault is not set here, so it keeps whatever value an earlier call left.
     */
    public LCompressDDDAndMove(byte[] ddd, int length, String numberpalete, String vehicleId, Calendar StartReadingtime, String FileName, String Extension) {

        compressDDDAndMove(ddd, length, numberpalete, vehicleId, StartReadingtime, FileName, Extension);
    }

    public LCompressDDDAndMove(byte[] ddd, int length, String numberpalete, String vehicleId, Calendar StartReadingtime, String FileName, String Extension, String Fault) {
        LApplicationStatement.Fault = Fault;


        compressDDDAndMove(ddd, length, numberpalete, vehicleId, StartReadingtime, FileName, Extension);
    }


    /**
     * ddd must not be null, because its length is read without a check. The plate and vehicle id
     * are also written into SureName and CardId, the fields the card path fills, so code that
     * reads those fields sees them.
     */
    public void compressDDDAndMove(byte[] ddd, int length, String numberPlate, String VehicleId, Calendar StartReadingtime, String FileName, String Extension) {


        myLog("CompressDDDAndMove start");
        LApplicationStatement.FileType = "M";


        if (length > ddd.length)
            length = ddd.length;

        myLog("CompressDDDAndMove", "length=" + length + " ddd.length = " + ddd.length);
        LApplicationStatement.SureName = numberPlate;
        LApplicationStatement.Numberplate = numberPlate;
        myLog("Numberplate = " + numberPlate);
        LApplicationStatement.CardId = VehicleId;
        LApplicationStatement.VehicleId = VehicleId;
        myLog("VehicleId = " + VehicleId);
        LApplicationStatement.FileName = FileName;
        LApplicationStatement.Extension = Extension;
        myLog("CompressDDDAndMove", "StartReadingTime=" + LAccessories.DatetoyyyyMMddHHmmss(StartReadingtime));
        LApplicationStatement.StartCardReadingTime = StartReadingtime;
        LApplicationStatement.len_ddd = length;
        myLog("FileName = " + FileName);
        myLog("Extension = " + Extension);
        byte[] moved_ddd = new byte[length];
        System.arraycopy(ddd, 0, moved_ddd, 0, length);
        myLog("moved_ddd ready");

        try {
            LApplicationStatement.ddd = CCompressData.gzip(moved_ddd);

        } catch (IOException e) {
            LAccessories.myLogError(group, "CompressDDDAndMove iOException = "+e.getLocalizedMessage());

        }


    }

    private void sendmessagetohandler(CGlobalHandlerTypes Message) {

         if (handler == null)
            return;
        Message msg = handler.obtainMessage();
        // The receiver gets the enum constant's ordinal, so it must map ordinals back to
        // CGlobalHandlerTypes.
        msg.what = Message.ordinal();
        handler.sendMessage(msg);

    }

    public void writeFile(byte[] in, String newFileName)
            throws IOException {

        if (in == null)
            return;
        // The directory is not created here, so if it is missing, opening the stream fails.
        String directory = Environment.getExternalStorageDirectory().toString() + "/RenviRel/";
        // IOExceptions from opening or writing are logged and passed on to the caller.
        try {
            String fileName = directory.concat(newFileName);
            myLog("file name = " + fileName);
            FileOutputStream fos = new FileOutputStream(fileName);
            try {
                fos.write(in);
            } finally {
                fos.close();
            }
            myLog("writeFile was succeed");
        } catch (IOException e) {

            myLog("writeFile was unsucceed exception = " + e.getMessage());
            throw e;
        }
    }

    private void myLoge(String message0) {
        if (!debug)
            return;
        myLoge(group, message0);
    }

    private void myLoge(String TAG, String message0) {
        if (!debug)
            return;
        Log.e(TAG, message0);
    }

    /**
     * Sends the message both to Log.e and to LAccessories.myLog under the group tag.
     */
    private void myLog(String message0) {
        if (!debug)
            return;

        myLoge(message0);
        LAccessories.myLog(group, message0);
    }

    private void myLog(String TAG, String message0) {
        if (!debug)
            return;

        myLoge(TAG, message0);
        LAccessories.myLog(TAG, message0);
    }
}
