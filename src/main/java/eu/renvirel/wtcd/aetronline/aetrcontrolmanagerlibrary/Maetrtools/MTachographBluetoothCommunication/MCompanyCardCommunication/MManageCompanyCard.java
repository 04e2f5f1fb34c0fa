/*
 * Sends requests to a fixed TCP server and unpacks the replies. Each request is framed as one
 * command byte, a two-byte big-endian payload length and the payload, and each reply comes back in
 * the same shape. The connection opens lazily on the first request: OpenSocket connects, takes
 * both streams and wraps them in MManageCompanyCardSocket, whose Write sends the frame and whose
 * ReadData returns the reply that its reader thread gathers. OpenedSocket is the shared flag that
 * tells a request whether it must connect first, and CloseSocket and OnDestroy clear it. Failures
 * surface as an IOException whose message is a numeric MCommunicationErrorCode, and most failures
 * also put a code in errorStatus[0].
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MCompanyCardCommunication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MCommunicationFault.MCommunicationErrorCode;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class MManageCompanyCard {

    /**
     * Becomes true only after the streams are taken and the wrapper is built, so a failed connect
     * leaves it false. Both request methods read it to decide whether to call OpenSocket.
     */
    public boolean OpenedSocket = false;


    public int sentbyte;
    public int receivedbyte;


    private final String IpAddress = "192.168.10.105";
    private final int Port = 3333;


    /**
     * While this is non-null, OpenSocket returns at once without reconnecting. CloseSocket clears
     * it so the next request dials again.
     */
    private Socket socket = null;

    private InputStream mInput = null;
    private OutputStream mOutput = null;

    /**
     * Owns the reader thread. It is replaced on every successful OpenSocket and torn down in
     * CloseSocket.
     */
    private MManageCompanyCardSocket manageCompanyCardSocket = null;

    private Context context = null;

    Boolean debug = false;


    /**
     * Only a missing active network is thrown. A failed connect or stream lookup is logged and
     * leaves OpenedSocket false, so callers must check the flag after calling, as both request
     * methods do. On success it pauses one second before returning and ignores an interrupt of
     * that pause.
     */
    public void OpenSocket() throws IOException {
        myLog("OpenSocket");

        if (!CheckEnabledInternetConnections(context)) {
            throw new IOException(String.valueOf(MCommunicationErrorCode.InternetIsNotWorking.getCode()));
        }


        myLog("MManageCompanyCard OpenSocket IpAddress = " + IpAddress + " Port = " + Port);
        try {
            if (socket == null) {


                socket = new Socket(IpAddress, Port);
                myLog("Socket is opened");


            } else {
                return;
            }
        } catch (IOException iOException) {
            myLog("Socket OpenedSocket iOException = " + iOException);
            OpenedSocket = false;
            return;
        }


        try {
            mInput = socket.getInputStream();
            mOutput = socket.getOutputStream();
            myLog("OpenSocket mInput, mOutput is right");
        } catch (IOException iOException) {
            myLog("Socket iOException2 = " + iOException);
            MAccessories.myLog("MManageCompanyCard OpenSocket", "Socket iOException2 = " + iOException);
            OpenedSocket = false;
            return;
        }


        // Building the wrapper starts its reader thread, which from this point owns all reads from
        // mInput.
        manageCompanyCardSocket = new MManageCompanyCardSocket(context, mInput, mOutput);
        OpenedSocket = true;
        myLog("CompanyCard Socket is opened");


        try {
            Thread.sleep(1000);
        } catch (InterruptedException interruptedException) {

        }

        myLog("After sleep");


        return;
    }

    /**
     * Stops the wrapper's reader first, then closes the streams. Each close has its own try, so a
     * failure on the input still lets the output be closed. Under the java.net.Socket API, closing
     * either stream closes the socket too.
     */
    public void CloseSocket() {

        myLog("CloseSocket");

        if (manageCompanyCardSocket != null) {
            manageCompanyCardSocket.OnDestroy();
        }

        manageCompanyCardSocket = null;


        try {
            if (mInput != null) {
                mInput.close();
            }
            mInput = null;
        } catch (IOException e) {
            myLog("CloseSocket mInput iOException = " + e);
        }

        try {
            if (mOutput != null) {
                mOutput.close();
            }
            mOutput = null;
        } catch (IOException e) {
            myLog("CloseSocket mOutput iOException1 = " + e);
        }


        // Clearing both the socket and the flag makes the next request run the full OpenSocket
        // path again.
        socket = null;
        OpenedSocket = false;

        myLog("MManageCompanyCard CloseSocket Ready");

        System.gc();


    }

    public Boolean WasAtheticated = false;


    /**
     * Sends command 1 with the plate's bytes in the platform default charset, and returns the
     * payload of a reply that starts with 0x01. For "AB1" the frame is 01 00 03 41 42 31. Every
     * IOException is caught and rethrown with only its message, so callers see just the numeric
     * code string.
     */
    public byte[] Request_DG_VIN_REQUEST(String NumberPlate, int[] errorStatus) throws IOException {

        try {


            if (!CheckEnabledInternetConnections(context)) {
                throw new IOException(String.valueOf(MCommunicationErrorCode.InternetIsNotWorking.getCode()));
            }


            myLog("Request_DG_VIN_REQUEST NumberPlate =" + NumberPlate);

            // An empty or blank plate is rejected before any connection is made. A null plate
            // throws NullPointerException here, which the IOException catch does not handle.
            if (NumberPlate.trim().equals("")) {
                errorStatus[0] = MCommunicationErrorCode.Write_data_size_is_fault.getCode();
                myLog("Request_DG_VIN_REQUEST Write_data_size_is_fault");
                throw new IOException(String.valueOf(MCommunicationErrorCode.Write_data_size_is_fault.getCode()));
            }

            myLog("Request_DG_VIN_REQUEST DG_APDU start x");
            if (!OpenedSocket) OpenSocket();
            // OpenSocket can fail without throwing, so the flag is checked again.
            if (!OpenedSocket) {
                errorStatus[0] = MCommunicationErrorCode.Socket_Can_not_Connect.getCode();
                myLog("Request_DG_VIN_REQUEST Socket_Can_not_Connet");
                throw new IOException(String.valueOf(MCommunicationErrorCode.Socket_Can_not_Connect.getCode()));

            }


            byte[] requestbyte = NumberPlate.getBytes();
            // The length field holds 16 bits, so a payload has to stay within 0..65535 bytes for
            // the header to match it.
            byte[] message = new byte[3 + requestbyte.length];

            //command 0x01
            message[0] = 1;


            //payloadlength
            System.arraycopy(intToShortbytearray(requestbyte.length), 0, message, 1, 2);


            //payload
            System.arraycopy(requestbyte, 0, message, 3, requestbyte.length);


            myLog("message = " + MAccessories.byteArrayToHex(message));


            if (manageCompanyCardSocket == null) {
                myLog("manageCompanyCardSocket ==null Socket_Can_not_Connet");
                errorStatus[0] = MCommunicationErrorCode.Socket_Can_not_Connect.getCode();
                throw new IOException(String.valueOf(MCommunicationErrorCode.Socket_Can_not_Connect.getCode()));
            }

            myLog("start message writing");
            int writestatus = manageCompanyCardSocket.Write(message);
            myLog("Request_DG_VIN_REQUEST message was written");

            if (writestatus < 0) {
                myLog("Request_DG_VIN_REQUEST write was wrong");
                errorStatus[0] = (byte) writestatus;
                throw new IOException(String.valueOf(MCommunicationErrorCode.DG_APDU_write_was_wrong.getCode()));

            }


            byte[] answer = manageCompanyCardSocket.ReadData(errorStatus);
            if (answer == null) {


                return null;
            }
            myLog("Request_DG_VIN_REQUEST Read asnwer  len = " + answer.length + " answer = " + MAccessories.byteArrayToHex(answer));



            //errorhandling
            if (answer[0] == (byte) 0x80) {
                myLog("Request_DG_VIN_REQUEST fault answer");
                errorStatus[0] = MCommunicationErrorCode.DG_APDU_Does_not_find_NumberPlate.getCode();
                throw new IOException(String.valueOf(MCommunicationErrorCode.DG_APDU_Does_not_find_NumberPlate.getCode()));
            } else if (answer[0] != 0x01) {
                myLog("Request_DG_VIN_REQUEST fault answer");
                errorStatus[0] = MCommunicationErrorCode.RESULT_ERROR_READ.getCode();
                throw new IOException(String.valueOf(MCommunicationErrorCode.DG_APDU_write_fault_answer.getCode()));
            }


            byte[] lengthbytes = new byte[2];

            lengthbytes[0] = answer[1];
            lengthbytes[1] = answer[2];
            // For a reply that starts 01 00 11, the declared length is 17, so the reply must hold
            // at least 20 bytes. Bytes past that count are dropped.
            int lengths = byteArrayToInt(lengthbytes);

            if (answer.length < lengths + 3) {
                myLog("Request_DG_VIN_REQUEST Answer length hiba");
                errorStatus[0] = MCommunicationErrorCode.RESULT_ERROR_READ.getCode();
                throw new IOException(String.valueOf(MCommunicationErrorCode.RESULT_ERROR_READ.getCode()));
            }


            byte[] result = new byte[lengths];

            myLog("Answer.length = " + lengths + " answer = " + answer.length);

            System.arraycopy(answer, 3, result, 0, lengths);

            myLog("Request_DG_VIN_REQUEST read Answer = " + MAccessories.byteArrayToHex(result, lengths));


            return result;
        } catch (IOException exception) {
            myLog("MManageCompanyCard Request_DG_VIN_REQUEST" + exception.getMessage());

            throw new IOException(exception.getMessage());
        }


    }

    /**
     * Sends command 2 with an arbitrary payload and returns the payload of a reply that starts
     * with 0x02. A 300-byte payload gets the header 02 01 2C. Unlike the plate request, an empty
     * reply returns null instead of throwing.
     */
    public byte[] DG_APDU(byte[] data, int[] errorStatus) throws IOException {

        try {




            if (!CheckEnabledInternetConnections(context)) {
                throw new IOException(String.valueOf(MCommunicationErrorCode.InternetIsNotWorking.getCode()));
            }


            if (data == null) {
                MAccessories.myLog("MManageCompanyCard DG_APDU", "DG_APDU data is empty");
                throw new IOException(String.valueOf(MCommunicationErrorCode.DG_APDU_data_is_empty.getCode()));
            }


            if (!OpenedSocket) OpenSocket();
            if (!OpenedSocket) {
                errorStatus[0] = MCommunicationErrorCode.Socket_Can_not_Connect.getCode();
                MAccessories.myLog("MManageCompanyCard DG_APDU", "Socket_Can_not_Connet");
                throw new IOException(String.valueOf(MCommunicationErrorCode.Socket_Can_not_Connect.getCode()));

            }


            if (data == null) {
                errorStatus[0] = MCommunicationErrorCode.OutputStream_Is_Null_WRITE.getCode();
                MAccessories.myLog("MManageCompanyCard DG_APDU", "OutputStream_Is_Null_WRITE");
                throw new IOException(String.valueOf(MCommunicationErrorCode.OutputStream_Is_Null_WRITE.getCode()));
            }


            //message command2 + 2 byte payload size payload
            byte[] message = new byte[3 + data.length];

            //command 0x02
            message[0] = 2;

            //payloadlength
            System.arraycopy(intToShortbytearray(data.length), 0, message, 1, 2);


            //payload
            System.arraycopy(data, 0, message, 3, data.length);


            if (manageCompanyCardSocket == null) {
                myLogE("manageCompanyCardSocket=(=null");
                MAccessories.myLog("MManageCompanyCard DG_APDU", "Socket_Can_not_Connet");
                errorStatus[0] = MCommunicationErrorCode.Socket_Can_not_Connect.getCode();
                throw new IOException(String.valueOf(MCommunicationErrorCode.Socket_Can_not_Connect.getCode()));
            }

            int writestatus = manageCompanyCardSocket.Write(message);

            if (writestatus < 0) {
                myLogE("write was wrong");
                errorStatus[0] = (byte) writestatus;
                MAccessories.myLog("MManageCompanyCard DG_APDU", "write was wrong");

                throw new IOException(String.valueOf(MCommunicationErrorCode.DG_APDU_write_was_wrong.getCode()));

            }


            byte[] answer = manageCompanyCardSocket.ReadData(errorStatus);

            // Callers must handle null, which stands for an empty reply rather than an error.
            if ((answer == null) || (answer.length < 1)) {


                return null;
            }


            if (answer[0] != 0x02) {
                myLogE("fault answer");
                MAccessories.myLog("MManageCompanyCard DG_APDU", "fault answer");
                errorStatus[0] = MCommunicationErrorCode.RESULT_ERROR_READ.getCode();
                throw new IOException(String.valueOf(MCommunicationErrorCode.DG_APDU_fault_answer.getCode()));
            }


            byte[] lengthbytes = new byte[2];

            lengthbytes[0] = answer[1];
            lengthbytes[1] = answer[2];
            int lengths = byteArrayToInt(lengthbytes);

            // The reply must hold the 3-byte header plus the declared payload length. Only that
            // many bytes are copied.
            if (answer.length < lengths + 3) {
                myLogE("Answer length hiba");
                MAccessories.myLog("MManageCompanyCard DG_APDU", "Answer length hiba");
                errorStatus[0] = MCommunicationErrorCode.RESULT_ERROR_READ.getCode();
                throw new IOException(String.valueOf(MCommunicationErrorCode.DG_APDU_Answer_length_error.getCode()));
            }


            byte[] result = new byte[lengths];

            System.arraycopy(answer, 3, result, 0, lengths);

            MAccessories.myLog("MManageCompanyCard DG_APDU", "read Answer = " + MAccessories.byteArrayToHex(result, lengths));


            return result;
        } catch (IOException iOException) {
            MAccessories.myLog("MManageCompanyCard DG_APDU", iOException.getMessage());
            throw new IOException(iOException.getMessage());
        }

    }

    /**
     * Only stores the context and does not connect. With debug false, every log call in this class
     * does nothing.
     */
    public MManageCompanyCard(Context context) {
        super();

        this.context = null;
        manageCompanyCardSocket = null;
        debug = false;


        myLog("MManageCompanyCard Start IpAddress = " + IpAddress);

        this.context = context;

    }

    /**
     * CloseSocket checks for the wrapper again, but by then the wrapper has dropped its thread, so
     * the second stop does nothing.
     */
    public void OnDestroy() {
        if (manageCompanyCardSocket != null) manageCompanyCardSocket.OnDestroy();
        CloseSocket();
        myLogE("MManageCompanyCard OnDestroy");
    }


    /**
     * Returns true when the active network is connected or connecting. It throws only when the
     * connectivity service is unavailable, and a missing active network gives false. Callers pass
     * the context stored by the constructor.
     */
    public boolean CheckEnabledInternetConnections(Context context) throws IOException {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            throw new IOException(String.valueOf(MCommunicationErrorCode.ThereIsNotNeworkModul.getCode()));
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();


        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

            return true;
        }
        return false;


    }


    // big-endian unsigned 16-bit value from two bytes
    private int byteArrayToInt(byte[] b) {
        // The mask stops sign extension of bytes at 0x80 and above. For example, {0x01, 0x2C}
        // gives 300.
        return b[1] & 0xFF |
                (b[0] & 0xFF) << 8;
    }

    private void myLogE(String message) {
        if(!debug) return;
        myLogE("MManageCompanyCard", message);
    }

    private void myLogE(String TAG, String message) {
        if(!debug) return;
        Log.e(TAG, message);
    }

    /**
     * Logs only when debug is true. The two-argument overload also requires MSettings.debug.
     */
    private void myLog(String message) {
        if(!debug) return;
        myLogE("MManageCompanyCard", message);
        MAccessories.myLog("MManageCompanyCard", message);
    }

    private void myLog(String TAG, String message) {
        if(!debug) return;
        if(MSettings.debug){
            Log.e(TAG, message);
            MAccessories.myLog(TAG, message);
        }
    }

    /**
     * Puts the high byte first, so 300 becomes {0x01, 0x2C}. Bits above 16 are dropped.
     */
    private byte[] intToShortbytearray(int a) {

        byte[] ret = new byte[2];
        ret[0] = (byte) ((a >> 8) & 0xFF);
        ret[1] = (byte) (a & 0xFF);

        return ret;


    }


}
