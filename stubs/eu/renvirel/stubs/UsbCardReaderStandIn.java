package eu.renvirel.stubs;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.shadows.ShadowUsbManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a USB smart-card reader (USB CCID class, one slot) with a tachograph driver card in it,
 * for tests under Robolectric. It plays the device's side: a USB device with one CCID interface
 * (class 0x0B) that has a bulk-OUT, a bulk-IN and an interrupt-IN endpoint; it answers the CCID bulk
 * messages (PC_to_RDR_IccPowerOn / IccPowerOff / GetSlotStatus / GetParameters / SetParameters /
 * XfrBlock) and sends RDR_to_PC_NotifySlotChange on the interrupt pipe when the card is inserted or
 * pulled out. Inside XfrBlock it answers the card's APDUs (ISO 7816-4 and the tachograph card
 * commands): SELECT by DF name, SELECT EF by file id, READ BINARY with offsets, UPDATE BINARY,
 * PERFORM HASH OF FILE and PSO: COMPUTE DIGITAL SIGNATURE. The card's elementary files come from a
 * driver-card download file (.ddd: records of [file id 2 bytes][type 1 byte][length 2 bytes][data],
 * type 0 = data, 1 = its signature, 2 and 3 the same for the second-generation DF); the signature a
 * card computes over a file is the signature record of that file in the download.
 * Written from the program's own commands (QuaveVex) and the published CCID, ISO 7816 and tachograph
 * card formats. Robolectric's USB shadows do not play a device, so the transfers reach this class
 * through {@link UsbCardReaderShadows}; list those shadows in the test's {@code @Config}.
 */
public class UsbCardReaderStandIn {

    // CCID message types (bulk OUT)
    static final int PC_TO_RDR_SET_PARAMETERS = 0x61;
    static final int PC_TO_RDR_ICC_POWER_ON = 0x62;
    static final int PC_TO_RDR_ICC_POWER_OFF = 0x63;
    static final int PC_TO_RDR_GET_SLOT_STATUS = 0x65;
    static final int PC_TO_RDR_GET_PARAMETERS = 0x6C;
    static final int PC_TO_RDR_RESET_PARAMETERS = 0x6D;
    static final int PC_TO_RDR_XFR_BLOCK = 0x6F;
    // CCID message types (bulk IN, interrupt IN)
    static final int RDR_TO_PC_DATA_BLOCK = 0x80;
    static final int RDR_TO_PC_SLOT_STATUS = 0x81;
    static final int RDR_TO_PC_PARAMETERS = 0x82;
    static final int RDR_TO_PC_NOTIFY_SLOT_CHANGE = 0x50;
    // bStatus: ICC status in bits 0-1, command status in bits 6-7
    static final int ICC_ACTIVE = 0, ICC_INACTIVE = 1, ICC_ABSENT = 2;
    static final int CMD_FAILED = 0x40;
    // bError
    static final int ERROR_ICC_MUTE = 0xFE;
    static final int ERROR_CMD_NOT_SUPPORTED = 0x00;
    static final int ERROR_BAD_SLOT = 0x05;

    /** Answer to reset: direct convention, TA1 = 0x13 (Fi 372, Di 4), T=0, no historical bytes. */
    static final byte[] ATR = {0x3B, 0x10, 0x13};
    static final byte[] AID_TACHO = {(byte) 0xFF, 'T', 'A', 'C', 'H', 'O'};
    static final byte[] AID_SMRDT = {(byte) 0xFF, 'S', 'M', 'R', 'D', 'T'};
    enum Df {MF, TACHO, SMRDT}

    /** Stand-ins by USB device name, for the shadows. */
    static final Map<String, UsbCardReaderStandIn> BY_DEVICE_NAME = new ConcurrentHashMap<>();
    private static int nextAddress = 2;

    private final UsbDevice device;
    private final UsbEndpoint bulkOut, bulkIn, interruptIn;
    /** Bulk-IN messages the reader has ready, oldest first. */
    private final ArrayDeque<byte[]> bulkInQueue = new ArrayDeque<>();
    /** Interrupt-IN messages waiting for the host to poll them. */
    final LinkedBlockingQueue<byte[]> interruptQueue = new LinkedBlockingQueue<>();
    private volatile boolean attached = false;

    // slot state
    private Card card = null;
    private boolean powered = false;
    private byte[] parameters = {0x11, 0x00, 0x00, 0x0A, 0x00};
    private Integer pullDuringReadOf = null;

    /** A reader with arbitrary vendor/product ids: the program looks at the interface class and endpoints only. */
    public UsbCardReaderStandIn() {
        this(0x1209, 0x0001);
    }

    public UsbCardReaderStandIn(int vendorId, int productId) {
        bulkOut = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        bulkIn = new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        interruptIn = new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 16);
        UsbInterface ccid = new UsbInterface(0, 0, "CCID", UsbConstants.USB_CLASS_CSCID, 0, 0);
        ccid.setEndpoints(new Parcelable[]{bulkOut, bulkIn, interruptIn});
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{ccid});
        String name;
        synchronized (UsbCardReaderStandIn.class) {
            name = String.format("/dev/bus/usb/001/%03d", nextAddress++);
        }
        device = new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "Stand-in", "CCID card reader stand-in",
                "1.00", new UsbConfiguration[]{configuration}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        BY_DEVICE_NAME.put(name, this);
    }

    public UsbDevice device() {
        return device;
    }

    /**
     * Plugs the reader in: the USB manager lists it (with the user's permission already given, as after
     * "always allow") and the system's USB_DEVICE_ATTACHED broadcast goes out.
     */
    public void plugIn(Context context) {
        attached = true;
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        Intent intent = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intent.putExtra(UsbManager.EXTRA_DEVICE, device);
        context.sendBroadcast(intent);
    }

    /** Pulls the reader out: transfers fail, waiting interrupt requests end, USB_DEVICE_DETACHED goes out. */
    public void unplug(Context context) {
        attached = false;
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(manager).removeUsbDevice(device);
        Intent intent = new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intent.putExtra(UsbManager.EXTRA_DEVICE, device);
        context.sendBroadcast(intent);
    }

    boolean isAttached() {
        return attached;
    }

    /** Puts a driver card in the slot; its files are those of the given download file (.ddd). */
    public synchronized void insertCard(byte[] driverCardDownload) {
        card = new Card(driverCardDownload);
        powered = false;
        interruptQueue.add(new byte[]{RDR_TO_PC_NOTIFY_SLOT_CHANGE, 0x03}); // slot 0: present, changed
    }

    /** Takes the card out of the slot. */
    public synchronized void removeCard() {
        if (card == null) return;
        card = null;
        powered = false;
        interruptQueue.add(new byte[]{RDR_TO_PC_NOTIFY_SLOT_CHANGE, 0x02}); // slot 0: absent, changed
    }

    /** The card is pulled out right after the reader has answered the first READ BINARY of this file. */
    public synchronized void removeCardDuringReadOf(int fileId) {
        pullDuringReadOf = fileId;
    }

    // ---- USB side (called by the shadows) ----

    /** A bulk transfer to or from this reader; returns the byte count or -1, like UsbDeviceConnection. */
    synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length) {
        if (!attached || buffer == null) return -1;
        if (endpoint.getAddress() == bulkOut.getAddress()) {
            bulkInQueue.add(answer(Arrays.copyOfRange(buffer, offset, offset + length)));
            return length;
        }
        if (endpoint.getAddress() == bulkIn.getAddress()) {
            byte[] message = bulkInQueue.poll();
            if (message == null) return -1; // nothing to read: the transfer times out
            int n = Math.min(length, message.length);
            System.arraycopy(message, 0, buffer, offset, n);
            if (n < message.length) bulkInQueue.addFirst(Arrays.copyOfRange(message, n, message.length));
            return n;
        }
        return -1;
    }

    // ---- CCID ----

    /** The reader's answer to one CCID message (also used by the Bluetooth reader's stand-in, call it holding this object's lock). */
    byte[] answer(byte[] m) {
        if (m.length < 10) return slotStatus(m, CMD_FAILED, ERROR_CMD_NOT_SUPPORTED);
        int type = m[0] & 0xFF;
        int length = (m[1] & 0xFF) | (m[2] & 0xFF) << 8 | (m[3] & 0xFF) << 16 | (m[4] & 0xFF) << 24;
        if (m[5] != 0) return slotStatus(m, CMD_FAILED, ERROR_BAD_SLOT);
        switch (type) {
            case PC_TO_RDR_GET_SLOT_STATUS:
                return slotStatus(m, 0, 0);
            case PC_TO_RDR_ICC_POWER_ON:
                if (card == null) return dataBlock(m, CMD_FAILED, ERROR_ICC_MUTE, new byte[0]);
                powered = true;
                card.reset();
                return dataBlock(m, 0, 0, ATR);
            case PC_TO_RDR_ICC_POWER_OFF:
                powered = false;
                return slotStatus(m, 0, 0);
            case PC_TO_RDR_GET_PARAMETERS:
            case PC_TO_RDR_RESET_PARAMETERS:
                if (card == null) return parametersBlock(m, CMD_FAILED, ERROR_ICC_MUTE);
                if (type == PC_TO_RDR_RESET_PARAMETERS) parameters = new byte[]{0x11, 0x00, 0x00, 0x0A, 0x00};
                return parametersBlock(m, 0, 0);
            case PC_TO_RDR_SET_PARAMETERS:
                if (card == null) return parametersBlock(m, CMD_FAILED, ERROR_ICC_MUTE);
                if (m[7] != 0 || length != 5 || m.length < 15) return parametersBlock(m, CMD_FAILED, 7); // T=0 only
                parameters = Arrays.copyOfRange(m, 10, 15);
                return parametersBlock(m, 0, 0);
            case PC_TO_RDR_XFR_BLOCK:
                if (card == null || !powered) return dataBlock(m, CMD_FAILED, ERROR_ICC_MUTE, new byte[0]);
                if (length > m.length - 10) return dataBlock(m, CMD_FAILED, 1, new byte[0]);
                byte[] block = dataBlock(m, 0, 0, card.apdu(Arrays.copyOfRange(m, 10, 10 + length)));
                if (pullDuringReadOf != null && card.readBinaryOf(pullDuringReadOf)) {
                    pullDuringReadOf = null;
                    removeCard();
                }
                return block;
            default:
                return slotStatus(m, CMD_FAILED, ERROR_CMD_NOT_SUPPORTED);
        }
    }

    private int iccStatus() {
        return card == null ? ICC_ABSENT : powered ? ICC_ACTIVE : ICC_INACTIVE;
    }

    private byte[] header(int type, byte[] request, int dataLength, int command, int error, int last) {
        byte[] h = new byte[10 + dataLength];
        h[0] = (byte) type;
        h[1] = (byte) dataLength;
        h[2] = (byte) (dataLength >>> 8);
        h[3] = (byte) (dataLength >>> 16);
        h[4] = (byte) (dataLength >>> 24);
        h[5] = request[5];
        h[6] = request[6];
        h[7] = (byte) (command | iccStatus());
        h[8] = (byte) error;
        h[9] = (byte) last;
        return h;
    }

    private byte[] slotStatus(byte[] request, int command, int error) {
        return header(RDR_TO_PC_SLOT_STATUS, request, 0, command, error, 0x00); // bClockStatus: running
    }

    private byte[] dataBlock(byte[] request, int command, int error, byte[] data) {
        byte[] b = header(RDR_TO_PC_DATA_BLOCK, request, data.length, command, error, 0x00);
        System.arraycopy(data, 0, b, 10, data.length);
        return b;
    }

    private byte[] parametersBlock(byte[] request, int command, int error) {
        byte[] body = command == 0 ? parameters : new byte[0];
        byte[] b = header(RDR_TO_PC_PARAMETERS, request, body.length, command, error, 0x00); // bProtocolNum: T=0
        System.arraycopy(body, 0, b, 10, body.length);
        return b;
    }

    // ---- the driver card ----

    /** A tachograph card holding the elementary files of a driver-card download file. */
    static final class Card {
        private final Map<Df, Map<Integer, byte[]>> files = new HashMap<>();
        private final Map<Df, Map<Integer, byte[]>> signatures = new HashMap<>();
        private Df currentDf = Df.MF;
        private Integer currentEf = null;
        private Df hashedDf = null;
        private Integer hashedEf = null;
        private int lastReadBinaryEf = -1;

        Card(byte[] download) {
            for (Df df : Df.values()) {
                files.put(df, new LinkedHashMap<>());
                signatures.put(df, new HashMap<>());
            }
            int pos = 0;
            while (pos < download.length) {
                if (pos + 5 > download.length) throw new IllegalArgumentException("truncated record header at " + pos);
                int fid = (download[pos] & 0xFF) << 8 | (download[pos + 1] & 0xFF);
                int type = download[pos + 2] & 0xFF;
                int length = (download[pos + 3] & 0xFF) << 8 | (download[pos + 4] & 0xFF);
                pos += 5;
                if (pos + length > download.length) throw new IllegalArgumentException("truncated file " + Integer.toHexString(fid));
                byte[] data = Arrays.copyOfRange(download, pos, pos + length);
                pos += length;
                switch (type) {
                    case 0: files.get(isMasterFile(fid) ? Df.MF : Df.TACHO).put(fid, data); break;
                    case 1: signatures.get(Df.TACHO).put(fid, data); break;
                    case 2: files.get(Df.SMRDT).put(fid, data); break;
                    case 3: signatures.get(Df.SMRDT).put(fid, data); break;
                    default: throw new IllegalArgumentException("record type " + type);
                }
            }
        }

        /** EF ICC, EF IC, EF DIR, EF ATR/INFO and EF Extended_Length stand directly under the MF. */
        private static boolean isMasterFile(int fid) {
            return fid == 0x0002 || fid == 0x0005 || fid == 0x2F00 || fid == 0x2F01 || fid == 0x0006;
        }

        /** After a reset the MF is selected. */
        void reset() {
            currentDf = Df.MF;
            currentEf = null;
            hashedDf = null;
            hashedEf = null;
            lastReadBinaryEf = -1;
        }

        boolean readBinaryOf(int fid) {
            return lastReadBinaryEf == fid;
        }

        byte[] apdu(byte[] c) {
            lastReadBinaryEf = -1;
            if (c.length < 4) return sw(0x6700);
            int cla = c[0] & 0xFC, ins = c[1] & 0xFF, p1 = c[2] & 0xFF, p2 = c[3] & 0xFF;
            int lc = c.length > 5 ? c[4] & 0xFF : 0;
            if (c.length > 5 && c.length != 5 + lc && c.length != 6 + lc) return sw(0x6700);
            byte[] data = c.length > 5 ? Arrays.copyOfRange(c, 5, 5 + lc) : new byte[0];
            int le = c.length == 5 ? ((c[4] & 0xFF) == 0 ? 256 : c[4] & 0xFF) : c.length == 6 + lc ? ((c[5 + lc] & 0xFF) == 0 ? 256 : c[5 + lc] & 0xFF) : 0;
            if (cla == 0x00 && ins == 0xA4) return select(p1, data);
            if (cla == 0x00 && ins == 0xB0) return readBinary(p1, p2, le);
            if (cla == 0x00 && ins == 0xD6) return updateBinary(p1, p2, data);
            if (cla == 0x80 && ins == 0x2A && p1 == 0x90) return performHashOfFile();
            if (cla == 0x00 && ins == 0x2A && p1 == 0x9E && p2 == 0x9A) return computeDigitalSignature(c.length == 5 ? le : 0);
            if (cla != 0x00 && cla != 0x80) return sw(0x6E00);
            return sw(0x6D00);
        }

        private byte[] select(int p1, byte[] name) {
            if (p1 == 0x04) { // by DF name
                Df df = Arrays.equals(name, AID_TACHO) ? Df.TACHO : Arrays.equals(name, AID_SMRDT) ? Df.SMRDT : null;
                if (df == null || files.get(df).isEmpty()) return sw(0x6A82);
                currentDf = df;
                currentEf = null;
                return sw(0x9000);
            }
            if (p1 == 0x02 && name.length == 2) { // EF under the current DF
                int fid = (name[0] & 0xFF) << 8 | (name[1] & 0xFF);
                if (!files.get(currentDf).containsKey(fid)) return sw(0x6A82);
                currentEf = fid;
                return sw(0x9000);
            }
            return sw(0x6A86);
        }

        private byte[] readBinary(int p1, int p2, int le) {
            if ((p1 & 0x80) != 0) return sw(0x6A86); // short EF identifiers are not used here
            if (currentEf == null) return sw(0x6986);
            byte[] ef = files.get(currentDf).get(currentEf);
            int offset = p1 << 8 | p2;
            if (offset >= ef.length) return sw(0x6B00);
            int n = Math.min(le, ef.length - offset);
            lastReadBinaryEf = currentEf;
            return concat(Arrays.copyOfRange(ef, offset, offset + n), n < le ? 0x6282 : 0x9000);
        }

        private byte[] updateBinary(int p1, int p2, byte[] data) {
            if ((p1 & 0x80) != 0) return sw(0x6A86);
            if (currentEf == null) return sw(0x6986);
            byte[] ef = files.get(currentDf).get(currentEf);
            int offset = p1 << 8 | p2;
            if (offset + data.length > ef.length) return sw(0x6700);
            System.arraycopy(data, 0, ef, offset, data.length);
            return sw(0x9000);
        }

        /** The card hashes the selected EF and keeps the hash for the next signature. */
        private byte[] performHashOfFile() {
            if (currentEf == null) return sw(0x6986);
            hashedDf = currentDf;
            hashedEf = currentEf;
            return sw(0x9000);
        }

        /** Signs the hash kept by PERFORM HASH OF FILE: the download's signature record of that EF. */
        private byte[] computeDigitalSignature(int le) {
            if (hashedEf == null) return sw(0x6985);
            byte[] signature = signatures.get(hashedDf).get(hashedEf);
            if (signature == null) return sw(0x6A88);
            if (le != 0 && le != 256 && le != signature.length) return sw(0x6C00 | (signature.length & 0xFF));
            return concat(signature, 0x9000);
        }

        private static byte[] sw(int sw) {
            return new byte[]{(byte) (sw >>> 8), (byte) sw};
        }

        private static byte[] concat(byte[] data, int sw) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(data, 0, data.length);
            out.write(sw >>> 8);
            out.write(sw & 0xFF);
            return out.toByteArray();
        }
    }
}
