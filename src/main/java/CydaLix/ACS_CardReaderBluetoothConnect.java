/*
 * Holds the input and output streams of a card reader connection, plus a context and optional
 * handlers. Both constructors store what they are given, set the pipe position to zero and mark
 * the reader as readable. The two-argument-handler form also keeps the UI handler and the
 * Bluetooth manager handler.
 */
package CydaLix;

import android.content.Context;
import android.os.Handler;

import java.io.InputStream;
import java.io.OutputStream;

public class ACS_CardReaderBluetoothConnect {

    private final InputStream mInStream;
    private final OutputStream mOutStream;
    private final boolean isRecvApdu = false;
    private final boolean isDataComing = false;
    private Handler handler = null;
    private Context context = null;
    private Handler bluetoothmanagerHandler = null;
    /**
     * These buffers are static, so one 8192-byte receive buffer and one 1024-byte pipe buffer are
     * shared by every instance rather than allocated per connection.
     */
    static byte[] mRecvBuf = new byte[8192];
    static byte[] PipeRecvBuf = new byte[1024];
    private int pipePointer;
    private boolean isCanRead;
    private final Handler mHandle = null;

    //Constructor
    public ACS_CardReaderBluetoothConnect(Context context, InputStream tmpIn, OutputStream tmpOut) {
        this.context = context;
        this.mInStream = tmpIn;
        this.mOutStream = tmpOut;

        pipePointer = 0;
        isCanRead = true;
    }

    //Constructor
    public ACS_CardReaderBluetoothConnect(Context context, InputStream tmpIn, OutputStream tmpOut, Handler handler, Handler bluetoothmanagerHandler) {
        this.handler = handler;
        this.context = context;
        this.mInStream = tmpIn;
        this.mOutStream = tmpOut;

        this.bluetoothmanagerHandler = bluetoothmanagerHandler;

        pipePointer = 0;
        isCanRead = true;
    }
}
