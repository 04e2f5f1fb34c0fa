package eu.renvirel.stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Robolectric shadow of BluetoothSocket that carries an RFCOMM (serial port) connection to a
 * device stand-in listening under the remote device's address, and plays the phone's Bluetooth
 * stack around it. Robolectric's own shadow connects every socket to nobody and reads -1 at the
 * end of its pipe; here, as on a phone:
 * <ul>
 * <li>connect() fails with an IOException, after a (shortened) page timeout, when no device
 * answers at that address (switched off or out of range);</li>
 * <li>the device's stand-in gets the two pipes of the link ({@link Peer#connected});</li>
 * <li>reading from a link that has ended throws an IOException (Android's BluetoothSocket turns
 * the -1 of a lost link into one), and close() ends the link for both sides;</li>
 * <li>the system's ACTION_ACL_DISCONNECTED broadcast goes out when the device drops the link, and
 * when the phone has closed the last link to the device and opened no new one within the ACL idle
 * time (counted on the main looper's clock). ACTION_ACL_CONNECTED is not sent: every link here
 * is opened by the phone.</li>
 * </ul>
 * Use in a test with {@code @Config(shadows = BluetoothSocketShadow.class)}; the device side
 * registers with {@link #listen}.
 */
@Implements(BluetoothSocket.class)
public class BluetoothSocketShadow extends ShadowBluetoothSocket {

    /** How long a failing connect() waits before it gives up (a phone pages about 5 s). */
    static final long PAGE_TIMEOUT_MS = 500;
    /** How long the ACL link outlives its last RFCOMM link. */
    static final long ACL_IDLE_MS = 2000;

    /** The device side of an RFCOMM link. */
    public interface Peer {
        /** A phone connected to the device: the link carries the bytes both ways until either side closes it. */
        void connected(Link link);
    }

    /** One connection: the device's ends of the two pipes. */
    public static final class Link {
        /** Bytes the phone sends. */
        public final PipedInputStream fromHost;
        /** Bytes for the phone. */
        public final PipedOutputStream toHost;
        final BluetoothDevice device;
        private volatile boolean closed = false;

        Link(BluetoothDevice device, PipedInputStream fromHost, PipedOutputStream toHost) {
            this.device = device;
            this.fromHost = fromHost;
            this.toHost = toHost;
        }

        public boolean isClosed() {
            return closed;
        }

        /** Ends the link: the phone's reads end in an IOException, its writes fail; false if it had ended. */
        boolean close() {
            synchronized (this) {
                if (closed) return false;
                closed = true;
            }
            try {
                toHost.close();
            } catch (IOException ignored) {
            }
            try {
                fromHost.close();
            } catch (IOException ignored) {
            }
            return true;
        }

        /**
         * The device drops the link (switched off, out of range): the link ends at once and so
         * does the ACL link under it.
         */
        public void drop() {
            if (!close()) return;
            Acl acl = ACL.get(device.getAddress());
            if (acl != null) acl.linkEnded(true);
        }
    }

    /** The ACL link to one device: up while RFCOMM links are open, and for a while after. */
    private static final class Acl {
        final BluetoothDevice device;
        final Handler main = new Handler(Looper.getMainLooper());
        int links = 0;
        boolean up = false;
        final Runnable disconnect = this::disconnect;

        Acl(BluetoothDevice device) {
            this.device = device;
        }

        synchronized void linkStarted() {
            main.removeCallbacks(disconnect);
            links++;
            up = true;
        }

        synchronized void linkEnded(boolean dropped) {
            if (links > 0) links--;
            if (dropped) {
                links = 0;
                up = false;
                main.removeCallbacks(disconnect);
                main.post(this::broadcastDisconnected);
            } else if (links == 0 && up) {
                main.postDelayed(disconnect, ACL_IDLE_MS);
            }
        }

        private synchronized void disconnect() {
            if (!up || links > 0) return;
            up = false;
            broadcastDisconnected();
        }

        /** On the main thread, as the system delivers it. */
        private void broadcastDisconnected() {
            Intent intent = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        }
    }

    /** Devices that accept connections, by Bluetooth address. */
    private static final Map<String, Peer> LISTENING = new ConcurrentHashMap<>();
    private static final Map<String, Acl> ACL = new ConcurrentHashMap<>();

    /** The device at this address accepts connections (it is switched on and in range). */
    public static void listen(String address, Peer peer) {
        LISTENING.put(address, peer);
    }

    /** The device at this address no longer answers. */
    public static void stopListening(String address) {
        LISTENING.remove(address);
    }

    @Resetter
    public static void reset() {
        LISTENING.clear();
        ACL.clear();
    }

    @RealObject
    BluetoothSocket realSocket;
    private volatile Link link;
    private InputStream hostInput;

    @Implementation
    @Override
    protected void connect() throws IOException {
        BluetoothDevice device = realSocket.getRemoteDevice();
        Peer peer = device == null ? null : LISTENING.get(device.getAddress());
        // As on a phone, a thread interrupt does not cut a connect short.
        boolean interrupted = Thread.interrupted();
        try {
            if (peer == null) {
                long end = System.currentTimeMillis() + PAGE_TIMEOUT_MS;
                for (long left = PAGE_TIMEOUT_MS; left > 0; left = end - System.currentTimeMillis()) {
                    try {
                        Thread.sleep(left);
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                super.close();
                throw new IOException("read failed, socket might closed or timeout, read ret: -1");
            }
            super.connect();
        } finally {
            if (interrupted) Thread.currentThread().interrupt();
        }
        link = new Link(device, getOutputStreamSink(), getInputStreamFeeder());
        ACL.computeIfAbsent(device.getAddress(), a -> new Acl(device)).linkStarted();
        peer.connected(link);
    }

    @Implementation
    @Override
    protected synchronized InputStream getInputStream() {
        if (hostInput == null) {
            hostInput = new FilterInputStream(super.getInputStream()) {
                @Override
                public int read() throws IOException {
                    int b = super.read();
                    if (b < 0) throw new IOException("bt socket closed, read return: -1");
                    return b;
                }

                @Override
                public int read(byte[] buffer, int offset, int length) throws IOException {
                    int n = super.read(buffer, offset, length);
                    if (n < 0) throw new IOException("bt socket closed, read return: " + n);
                    return n;
                }
            };
        }
        return hostInput;
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        super.close();
        Link l = link;
        link = null;
        if (l != null && l.close()) {
            Acl acl = ACL.get(l.device.getAddress());
            if (acl != null) acl.linkEnded(false);
        }
    }
}
