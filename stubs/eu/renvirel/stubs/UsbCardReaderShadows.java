package eu.renvirel.stubs;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Robolectric shadows that connect UsbDeviceConnection and UsbRequest to {@link UsbCardReaderStandIn}.
 * Robolectric's own shadows echo every bulk transfer into one pipe and fill an interrupt request only
 * when the whole buffer length has arrived; a CCID reader needs bulk OUT and bulk IN kept apart and
 * short interrupt messages (2 bytes of RDR_to_PC_NotifySlotChange). As on a device, a queued
 * request is filled from the start of its buffer and the buffer's position is the byte count;
 * requestWait blocks until the reader sends something, and returns null once the connection is
 * closed or the reader is unplugged. Use in a test with
 * {@code @Config(shadows = {UsbCardReaderShadows.Connection.class, UsbCardReaderShadows.Request.class})}.
 */
public final class UsbCardReaderShadows {
    private UsbCardReaderShadows() {
    }

    @Implements(UsbDeviceConnection.class)
    public static class Connection {
        @RealObject
        UsbDeviceConnection realConnection;
        volatile boolean closed = false;
        /** The interrupt request queued on this connection and not yet completed. */
        volatile Request queued = null;

        private UsbCardReaderStandIn reader() {
            UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
            return device == null ? null : UsbCardReaderStandIn.BY_DEVICE_NAME.get(device.getDeviceName());
        }

        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            UsbCardReaderStandIn reader = reader();
            return !closed && reader != null && reader.isAttached();
        }

        @Implementation
        protected boolean releaseInterface(UsbInterface usbInterface) {
            return !closed;
        }

        @Implementation
        protected void close() {
            closed = true;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            UsbCardReaderStandIn reader = reader();
            if (closed || reader == null) return -1;
            return reader.bulkTransfer(endpoint, buffer, offset, length);
        }

        @Implementation
        protected UsbRequest requestWait() {
            UsbCardReaderStandIn reader = reader();
            while (true) {
                Request request = queued;
                if (closed || reader == null || !reader.isAttached() || request == null) return null;
                byte[] message;
                try {
                    message = reader.interruptQueue.poll(50, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    continue; // a thread interrupt does not end the wait on the USB request
                }
                if (message == null) continue;
                queued = null;
                request.complete(message);
                return request.realRequest;
            }
        }

        @Implementation
        protected UsbRequest requestWait(long timeout) throws TimeoutException {
            return requestWait();
        }
    }

    @Implements(UsbRequest.class)
    public static class Request {
        @RealObject
        UsbRequest realRequest;
        private UsbDeviceConnection connection;
        private ByteBuffer buffer;
        private int length;

        @Implementation
        protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
            this.connection = connection;
            return true;
        }

        @Implementation
        protected boolean queue(ByteBuffer buffer, int length) {
            if (connection == null) return false;
            Connection shadow = Shadow.extract(connection);
            if (shadow.closed) return false;
            this.buffer = buffer;
            this.length = length;
            shadow.queued = this;
            return true;
        }

        @Implementation
        protected boolean queue(ByteBuffer buffer) {
            return queue(buffer, buffer.remaining());
        }

        @Implementation
        protected boolean cancel() {
            if (connection == null) return false;
            Connection shadow = Shadow.extract(connection);
            if (shadow.queued == this) shadow.queued = null;
            return true;
        }

        @Implementation
        protected void close() {
            cancel();
            connection = null;
        }

        void complete(byte[] message) {
            int n = Math.min(message.length, length);
            for (int i = 0; i < n; i++) buffer.put(i, message[i]);
            buffer.position(n);
        }
    }
}
