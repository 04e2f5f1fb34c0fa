/*
 * Wraps a connected stream pair for request/reply traffic. A background ReadThread copies every
 * chunk it reads into a shared 256-byte buffer and signals waiters; Write clears that buffer and
 * sends a request, and ReadData then waits for the signal and returns what has gathered. The
 * instance monitor guards the buffer, its pointer and the data flag, and carries wait/notify
 * between the reader thread and the caller. The reader starts in the constructor and runs until
 * end of stream, a read error or OnDestroy, and the first two send a broadcast intent carrying a
 * numeric error code. Global sent and received byte counters in MStaticVariables are reset on
 * construction and raised on each write and read.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MCompanyCardCommunication;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication.MStaticVariables;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MCommunicationFault.MCommunicationErrorCode;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class MManageCompanyCardSocket {

    private ReadThread mreadThread;
    private Context context = null;
    /**
     * Loop condition for the reader. It is cleared by interrupt, by cancel and by any read
     * failure.
     */
    private boolean isCanRead = false;
    private boolean isDataComing = false;
    /**
     * When an incoming chunk would run past 256 bytes, the reader restarts at index 0 and loses
     * the earlier bytes.
     */
    private byte[] PipeRecvBuf = new byte[256];
    private int PipeRecvPointer = 0;
    Boolean debug = false;

    private final InputStream mInStream;
    private final OutputStream mOutStream;

    /**
     * Starts the reader thread at once, so the streams must already be open.
     */
    public MManageCompanyCardSocket(android.content.Context context, InputStream mInput, OutputStream mOutput) {

        myLog("MManageCompanyCardSocket start mInStream = " + mInput.toString() + " mOutStream = " + mOutput.toString());
        this.context = context;
        this.mInStream = mInput;
        this.mOutStream = mOutput;
        mreadThread = new ReadThread();

        myLog("this.mreadThread.start()");
        this.isCanRead = true;
        MStaticVariables.receivedbyte = 0;
        MStaticVariables.sentbyte = 0;


        mreadThread.start();


    }

    /**
     * Only stops the reader and leaves the streams alone. A second call does nothing because the
     * thread reference is cleared.
     */
    public void OnDestroy() {
        myLog("OnDestroy");

        if (mreadThread != null) mreadThread.interrupt();
        mreadThread = null;


        System.gc();
    }


    synchronized void notifyDataComing() {
        this.isDataComing = true;
        myLog("notifyDataComing");
        notify();
    }

    /**
     * Splits the timeout into 100 waits of timemillis/100 each; 60000 gives 100 waits of 600 ms.
     * The flag is checked again after each wake, so spurious wakeups and interrupts only lead to
     * more waiting. It returns 0 once data has arrived, else 0xF004.
     */
    synchronized int waitForDataComing(long timemillis) {
        if (isDataComing == true) {
            return 0;
        }

        for (int i = 100; i > 0; --i) {
            try {
                wait(timemillis / 100);
            } catch (InterruptedException e) {
                myLog("waitForAnswerComing InterruptedException var7 = " + e.getLocalizedMessage());
            }

            if (this.isDataComing) {
                return 0;
            }
        }

        myLog("waitForAnswerComing timeout");
        return '\uf004';
    }


    /**
     * Never returns null: it either returns the bytes gathered so far or throws. The flag check
     * and the wait are separate locked sections, but waitForDataComing checks the flag again under
     * the lock, so a notify between them is not lost. It returns at the first signal, so the
     * result holds whatever has arrived by then.
     */
    public byte[] ReadData(int[] errorStatus) throws IOException {
        myLog("Start ReadData");
        errorStatus[0] = 0;

        try{


            // waits up to one minute for data from the device
            while (true) {
                synchronized (this) {
                    if (isDataComing) {
                        byte[] ret = new byte[PipeRecvPointer];

                        System.arraycopy(PipeRecvBuf, 0, ret, 0, PipeRecvPointer);

                        // Resetting the pointer and flag here lets the next reply start at index
                        // 0.
                        PipeRecvPointer = 0;
                        isDataComing = false;
                        myLog("ReadData ready result = " + MAccessories.byteArrayToHex(ret));
                        return ret;
                    }
                }
                int isTimeout = waitForDataComing(60 * 1000);
                // A timeout leaves the loop for the final throw. That path leaves errorStatus[0]
                // at the 0 set on entry, while the catch sets it.
                if(isTimeout==0xf004){
                    myLog("Timeout");

                    break;

                }
            }
        }
        catch (Exception ex){
            errorStatus[0]=MCommunicationErrorCode.RESULT_ERROR_READ.getCode();
            throw new IOException(String. valueOf(MCommunicationErrorCode.RESULT_ERROR_READ.getCode()));
        }
        throw new IOException(String.valueOf(MCommunicationErrorCode.RESULT_ERROR_READ.getCode()));
    }

    /**
     * Returns the number of bytes sent, or a code when there is no output stream. An IOException
     * while sending becomes RESULT_ERROR_WRITE.
     */
    public int Write(byte[] writeDataBuff) throws IOException {
        try {
            myLog("writeDataBuff = " + MAccessories.byteArrayToHex(writeDataBuff));


            if (mOutStream == null) {

                return MCommunicationErrorCode.OutputStream_Is_Null_WRITE.getCode();

            } else {
                // Clears the flag and the buffer before writing so that only bytes arriving after
                // this request are collected as its reply.
                synchronized (this) {
                    isDataComing = false;
                    PipeRecvPointer = 0;
                    Arrays.fill(PipeRecvBuf, (byte) 0);
                }
                mOutStream.write(writeDataBuff, 0, writeDataBuff.length);
                MStaticVariables.sentbyte += writeDataBuff.length;
                mOutStream.flush();

                myLog("Write is right");


                return writeDataBuff.length;
            }

        } catch (IOException exception) {
            myLog("Write is wrong");
           
            throw new IOException(String. valueOf(MCommunicationErrorCode.RESULT_ERROR_WRITE.getCode()));

        }

    }

    private void myLogE(String message) {
        if(!debug) return;
        myLogE("MManageCompanyCardSocket", message);
    }

    private void myLogE(String TAG, String message) {
        if(!debug) return;
        Log.e(TAG, message);
    }

    private void myLog(String message) {
        if(!debug) return;
        myLogE("MManageCompanyCardSocket", message);
        MAccessories.myLog("MManageCompanyCardSocket", message);
    }

    private void myLog(String TAG, String message) {
        if(!debug) return;
            Log.e(TAG, message);
            MAccessories.myLog(TAG, message);
    }

    /**
     * Blocks on the input stream and appends each chunk of up to 256 bytes to the shared buffer
     * under the outer instance's lock, then wakes ReadData.
     */
    class ReadThread extends Thread {

        byte[] tmp = new byte[256];
        int len = 0;

        ReadThread() {
            myLog("ReadThread");
        }

        @Override
        public void run() {
            myLog("read thread start MManageCompanyCardSocket.this.isCanRead = " + isCanRead);

            while (isCanRead) {
                try {

                    myLog("Start read");
                    // read returns -1 at end of stream, which takes the else branch. A zero-length
                    // read is ignored.
                    if ((this.len = MManageCompanyCardSocket.this.mInStream.read(tmp)) >= 0) {

                        myLog("Read message len = " + len + " data = " + MAccessories.byteArrayToHex(tmp, len));

                        if (len > 0) {

                            MStaticVariables.receivedbyte += len;

                            synchronized (MManageCompanyCardSocket.this) {
                                // If the pointer is 200 and a 100-byte chunk arrives, 300 is over
                                // 256, so the chunk is stored from index 0.
                                if (PipeRecvPointer < 0 || PipeRecvPointer + len > PipeRecvBuf.length) {
                                    PipeRecvPointer = 0;
                                }
                                System.arraycopy(tmp, 0, PipeRecvBuf, PipeRecvPointer, len);
                                PipeRecvPointer += len;
                                myLog("KissZ Socket PipeRecvBuf = " + MAccessories.byteArrayToHex(PipeRecvBuf));

                                notifyDataComing();
                            }

                        }
                    } else {

                        myLog("this.len < 0");
                        isCanRead = false;
                        Intent intent = new Intent();
                        intent.setAction("TACHOGRAPH_BLUETOOTH_SYSTEM_COLLAPSES");
                        intent.putExtra(Intent.EXTRA_TEXT, String. valueOf(MCommunicationErrorCode.DG_APDU_read_negativ_length.getCode()));
                        context.sendBroadcast(intent);
                    }
                } catch (IOException e) {

                    // A read that fails because CloseSocket closed the streams also lands here and
                    // sends the broadcast.
                    isCanRead = false;
                    myLog("MManageCompanyCardSocket", "Reader:IOException var2=" + e.getMessage());

                    Intent intent = new Intent();
                    intent.setAction("TACHOGRAPH_BLUETOOTH_SYSTEM_COLLAPSES");
                    intent.putExtra(Intent.EXTRA_TEXT, String. valueOf(MCommunicationErrorCode.ManageCompanyCardSocket_read_process_was_broken.getCode()));
                    context.sendBroadcast(intent);
                }
            }


            myLog("read thread end");
        }

        public void cancel() {
            isCanRead = false;
        }

        /**
         * Clears the loop flag before interrupting, so the loop stops once the current read
         * returns.
         */
        @Override
        public void interrupt() {
            isCanRead = false;
            super.interrupt();
        }

    }

}
