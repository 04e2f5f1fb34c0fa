/*
 * Exchanges command and reply frames with a card reader over a given pair of byte streams. Each
 * constructor starts a ReadThread that reads the input stream for as long as isCanRead stays true.
 * IDeviceWrite resets the reply buffer and sends a command. BlueToothRead then blocks until the
 * reply length named in the 10-byte header has arrived, or until a fault or a 30 s timeout ends
 * the wait. While no reply is expected, 0x50 frames become card inserted or withdrawn messages,
 * and Destroy stops the thread and closes both streams.
 */
package MelsaTec;

import QuaveVex.LIOUSB;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LCardReaderBluetoothConnect {
    private ReadThread mreadThread;
    private final InputStream mInStream;
    private final OutputStream mOutStream;
    static byte[] mRecvBuf = new byte[8192];
    private Handler mHandle = null;
    /**
     * Loop condition of ReadThread. It is cleared by interrupt, by cancel or by a read failure,
     * and nothing sets it true again afterwards.
     */
    private boolean isCanRead = false;
    /**
     * True while a reply is expected. Incoming bytes are then buffered instead of being scanned
     * for card events.
     */
    private boolean isRecvApdu = false;
    private boolean isDataComing = false;
    /**
     * Static, like mRecvBuf, so every instance shares this 1024-byte reply buffer, while each
     * instance keeps its own pipePointer.
     */
    static byte[] PipeRecvBuf = new byte[1024];
    private int pipePointer = 0;
    private Context context = null;
    private Handler handler = null;
    private Handler bluetoothmanagerHandler = null;

    Boolean debug = CGlobalDatas.Debug_version;
    String group = "CardReaderBluetoothConnect";

    public LCardReaderBluetoothConnect(Context context, InputStream mInStream, OutputStream mOutStream) {
        this.context = context;
        this.mInStream = mInStream;
        this.mOutStream = mOutStream;

        this.pipePointer = 0;
        // isCanRead must be true before the thread starts, or its loop would end at once.
        this.isCanRead = true;
        this.mreadThread = new ReadThread();
        this.mreadThread.start();
    }

    public LCardReaderBluetoothConnect(Context context, InputStream mInStream, OutputStream mOutStream, Handler handler, Handler bluetoothmanagerHandler) {
        this.handler = handler;
        this.context = context;
        this.mInStream = mInStream;
        this.mOutStream = mOutStream;
        this.bluetoothmanagerHandler = bluetoothmanagerHandler;
        this.pipePointer = 0;
        this.isCanRead = true;
        this.mreadThread = new ReadThread();
        this.mreadThread.start();
        myLog("LCardReaderBluetoothConnect start");
    }

    synchronized void notifyDataComing() {
        this.isDataComing = true;
        notify();
    }

    /**
     * Reads one reply into data and returns its length. The copy uses whatever getPipeByte
     * returned, including 512 for a fault or the read error code. A copy that does not fit into
     * data throws, is only logged, and that count is still returned.
     */
    public int BlueToothRead(byte[] data, int len) {
        isRecvApdu = true;
        int ret = getPipeByte(mRecvBuf, 0, len);
        try {
            System.arraycopy(mRecvBuf, 0, data, 0, ret);
        }
        catch (Exception e){
            LAccessories.myLogError("BlueToothRead","exception = "+e.getMessage());
        }

        return ret;
    }

    private int getPipeByte(byte[] data, int offset, int len) {
        int length = len;
        try {
            do {
                int pointer = pipePointer;
                // A fault frame in the first 10 buffered bytes ends the read with 512 instead of a
                // length.
                if (CheckFault(pointer, PipeRecvBuf) != 0)
                    return 512;
                // The header is read once its 10 bytes are buffered; byte order is fixed once,
                // from the first frame starting 0x80 with a nonzero length.
                if (pointer >= 10) {
                    if (LIOUSB.ByteOrder.equals(LIOUSB.typeByteOrder.NULL)) {
                        if (PipeRecvBuf[0] == (byte) 0x80) {
                            // If byte 1 is zero and byte 4 is nonzero, the order becomes MSB. If
                            // both are zero, it stays NULL, and the LSB branch below parses this
                            // frame.
                            LIOUSB.ByteOrder = PipeRecvBuf[1] != 0 ? LIOUSB.typeByteOrder.LSB : PipeRecvBuf[4] != 0 ? LIOUSB.typeByteOrder.MSB : LIOUSB.typeByteOrder.NULL;
                        }
                    }
                    // bytes 1..4 of the header hold the expected packet length
                    if (LIOUSB.ByteOrder.equals(LIOUSB.typeByteOrder.MSB)) {
                        // Example, MSB, header bytes 1..4 = 00 00 01 10, len 10: length = 0x0110 +
                        // 10 = 282.
                        length = ((((int) PipeRecvBuf[4]) & 0xFF) | ((((int) PipeRecvBuf[3]) & 0xFF) << 8) | ((((int) PipeRecvBuf[2]) & 0xFF) << 16)
                                | ((((int) PipeRecvBuf[1]) & 0xFF) << 24)) + len;
                    } else {
                        // Example for LSB or undecided order: bytes 1..4 = 10 01 00 00 and len 10
                        // give length = 0x0110 + 10 = 282. With fewer than 10 bytes buffered,
                        // length stays len, so len is the least count to wait for.
                        length = ((((int) PipeRecvBuf[1]) & 0xFF) | ((((int) PipeRecvBuf[2]) & 0xFF) << 8) | ((((int) PipeRecvBuf[3]) & 0xFF) << 16)
                                | ((((int) PipeRecvBuf[4]) & 0xFF) << 24)) + len;
                    }
                }
                synchronized (this) {
                    // The check and the flag reset share the lock with notifyDataComing. Bytes
                    // that arrive after the check set isDataComing again, so the following wait
                    // returns at once instead of missing them. The buffer stops at 1024 bytes, so
                    // a header asking for more can never be met, and such a read ends by timeout.
                    if (this.pipePointer >= length) {
                        System.arraycopy(PipeRecvBuf, 0, data, 0, length);
                        isDataComing = false;
                        isRecvApdu = false;
                        return length;
                    } else {
                        isDataComing = false;
                    }
                }
                if (waitForDataComing(30*1000) == 61444) {
                    LAccessories.myLogError("BluetoothConnect","time out LIOUSB.RESULT_ERROR_READ="+LIOUSB.RESULT_ERROR_READ );
                    return LIOUSB.RESULT_ERROR_READ;
                }
            } while (true);

        } catch (Exception e) {
            LAccessories.myLogError("BluetoothConnect"," Exception LIOUSB.RESULT_ERROR_READ="+LIOUSB.RESULT_ERROR_READ );
            return LIOUSB.RESULT_ERROR_READ;
        }
    }


    /**
     * Returns nonzero only for exactly 10 buffered bytes that start with 0x80, whose byte 7 has a
     * bit set outside 0x3C, and whose byte 8 is nonzero. Example: byte 7 = 0x02 with byte 8 = 0x05
     * sends a withdrawal message and returns 5, while byte 7 = 0x3C returns 0.
     */
    private int CheckFault(int len, byte[] data) {
        if (len != 10) {
            return 0;
        }
        if (data[0] != (byte) 0x80)
            return 0;
        if ((data[7] & (byte) ~0x3C) == 0)
            return 0;
        if (data[8] == 0)
            return 0;
        if ((data[7] & 0x02) == 0x02) {
            sendmessagetobluetoothmanagerHandler(CGlobalHandlerTypes.CardHasBeenWithdrawed);
        }
        LAccessories.myLogError("BluetoothConnect","CheckFault="+LAccessories.byteArrayToHex(data,10));
        return data[8];
    }

    // returns 61444 on timeout, 0 when data has arrived
    synchronized int waitForDataComing(long timeout) {
        try {
            if (!this.isDataComing) {
                long startTime = System.currentTimeMillis();

                for (; ; ) {
                    try {
                        // Waits in slices of a hundredth of the remaining time, 300 ms for 30 000,
                        // at least 1 ms (wait(0) would wait for ever); isDataComing is rechecked
                        // after each wake, as wait can return without notify.
                        wait(timeout / 100 + 1);
                    } catch (InterruptedException localInterruptedException) {
                    }

                    if (this.isDataComing) {
                        return 0;
                    }
                    long now = System.currentTimeMillis();
                    long size = now - startTime;
                    if (size >= timeout) {
                        return 61444;
                    }
                    // The remaining time shrinks by the time slept, so the total wait stays near
                    // the first timeout. For example, 30000 ms minus a 300 ms wait leaves 29700,
                    // and the next slice is 298 ms.
                    timeout -= size;
                    startTime = now;
                }
            }
        } catch (Exception localException) {
        }
        return 0;
    }

    /**
     * pipePointer and isDataComing are reset before the write, so the reply is stored from offset
     * 0 and no earlier notification counts for it. Returns lens, or the write error code with
     * isRecvApdu cleared.
     */
    public int IDeviceWrite(byte[] data, int lens) {
        try {
            this.isDataComing = false;
            this.isRecvApdu = true;
            this.pipePointer = 0;
            this.mOutStream.write(data, 0, lens);
            mOutStream.flush();
            return lens;
        } catch (IOException e) {
            this.isRecvApdu = false;
        }
        return LIOUSB.RESULT_ERROR_WRITE;
    }

    public void Destroy() {
        myLog("Destroy LCardReaderBluetoothConnect");
        try {
            if (mreadThread!=null) {
                myLog("destroy mreadThread");
                // The overridden interrupt clears isCanRead first. Closing the stream below then
                // causes an IOException that does not send a restart request.
                this.mreadThread.interrupt();
                try {
                    // Closing the stream ends a read blocked in mInStream.read, which
                    // Thread.interrupt alone does not stop.
                    if (mInStream != null)
                        this.mInStream.close();
                } catch (IOException localIOException0) {
                }
                // Waits at most 50 × 200 ms = 10 s for the read thread to end after closing the
                // input stream.
                int waitsLeft = 50;
                while (mreadThread.isAlive() && (waitsLeft > 0)) {
                    try {
                        myLog("this.mreadThread.isAlive()");
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    waitsLeft--;
                }
            }
        }
        catch (Exception e){}

                this.mreadThread = null;



        try {
            if (mInStream!=null)
                this.mInStream.close();
        } catch (IOException localIOException1) {
        }
        try {
            if (mOutStream!=null)
            this.mOutStream.close();
        } catch (IOException localIOException2) {
        }

        this.mHandle = null;
    }

    /**
     * Reads chunks of up to 1024 bytes. While a reply is expected, it appends them to PipeRecvBuf
     * and wakes the waiter; otherwise it looks only at the first two bytes of each chunk.
     */
    class ReadThread extends Thread {
        byte[] tmp = new byte[1024];
        int len = 0;

        ReadThread() {
        }

        public void run() {
            while (isCanRead) {
                try {
                    myLog("LCardReaderBluetoothConnect.this.mmInStream.read(this.tmp)");
                    this.len = LCardReaderBluetoothConnect.this.mInStream.read(this.tmp);
                    myLog("isRecvApdu=" + isRecvApdu + " Read data len=" + this.len+" tmp="+LAccessories.byteArrayToHex(this.tmp,this.len));
                    if (isRecvApdu) {
                        // A 10-byte frame starting 0x80 00 00 00 00, with bit 7 of byte 7 set, is
                        // dropped and does not wake the waiter.
                        if ((this.len==10)&& (this.tmp[0] == (byte)0x80)&& (this.tmp[1] == (byte)0x00)&&(this.tmp[2] == (byte)0x00)
                                &&(this.tmp[3] == (byte)0x00)&&(this.tmp[4] == (byte)0x00)&&((this.tmp[7]&(byte)0x80) == (byte)0x80)){
                            myLog("Skip");
                        }
                        else {

                            myLog("store");
                            int pointer = LCardReaderBluetoothConnect.this.pipePointer;
                            // Copies only what fits. For example, with the pointer at 1000 and 60
                            // bytes read, 24 are stored, the pointer reaches 1024, and later bytes
                            // are lost until IDeviceWrite resets it.
                            int count = Math.min(this.len, PipeRecvBuf.length - pointer);
                            if (pointer >= 0 && count > 0) {
                                System.arraycopy(this.tmp, 0, PipeRecvBuf, pointer, count);
                                LCardReaderBluetoothConnect.this.pipePointer = pointer + count;
                            }
                            notifyDataComing();
                        }
                    } else {
                        // 0x50 02 reports a withdrawn card and 0x50 03 an inserted one to the
                        // Bluetooth manager handler; other frames are ignored.
                        if (this.tmp[0] == (byte) 0x50) {
                            myLog("80 case");
                            if (this.tmp[1] == (byte) 0x02) {
                                sendmessagetobluetoothmanagerHandler(CGlobalHandlerTypes.CardHasBeenWithdrawed);
                                myLog("kártya kivét mHandle=2");
                            } else if (this.tmp[1] == (byte) 0x03) {
                                myLog("kártya behelyezése mHandle=3");
                                sendmessagetobluetoothmanagerHandler(CGlobalHandlerTypes.CardHasBeenInserted);
                            }
                        }

                    }
                } catch (IOException e) {
                    // A read failure stops the loop for good and, unless the thread was being
                    // stopped, asks the handler to restart the Bluetooth module.
                    boolean wasReading = isCanRead;
                    isCanRead = false;
                    LAccessories.myLogError(group, "Reader: a IOException var2=" + e.getMessage()+"LCardReaderBluetoothConnect.this.isRecvApdu="+LCardReaderBluetoothConnect.this.isRecvApdu);
                    if (wasReading)
                        sendmessagetohandler(CGlobalHandlerTypes.Bluetoothmodule_Should_Restart);
                }


            }

        }

        public void cancel() {
            isCanRead = false;
        }

        public void interrupt() {
            isCanRead = false;
            myLog("ReadThread interrupt");
            super.interrupt();
        }
    }

    /**
     * message.what is the enum ordinal, so receivers compare against ordinals, and reordering
     * CGlobalHandlerTypes changes the values sent. A null handler makes this a no-op.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes types) {
        if (this.handler == null)
            return;
        myLog("sendmessagetohandler = " + types.name());
        Message message = handler.obtainMessage();
        message.what = types.ordinal();
        handler.sendMessage(message);
    }

    private void sendmessagetobluetoothmanagerHandler(CGlobalHandlerTypes types) {
        if (this.bluetoothmanagerHandler == null)
            return;
        myLog("sendmessagetohandler = " + types.name());
        Message message = bluetoothmanagerHandler.obtainMessage();
        message.what = types.ordinal();
        bluetoothmanagerHandler.sendMessage(message);
    }

    private void myLoge(String message, String text){
        if (debug) Log.e(message, text);
    }
    private void myLoge(String text){
        if (debug) myLoge(group, text);
    }
    /**
     * Each message is logged twice: through LAccessories.myLog and as an Android error-level
     * entry.
     */
    private void myLog(String message, String text){
        if (debug) {
            LAccessories.myLog(message, text);
            myLoge(message, text);
        }
    }
    private void myLog(String text)
    {
        if (debug) myLog(group, text);
    }

}
