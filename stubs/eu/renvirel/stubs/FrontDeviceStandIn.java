package eu.renvirel.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the front device (the Bluetooth module on the tachograph's front connector, library
 * BravoNo) with a first-generation vehicle unit behind it, for Robolectric's Bluetooth shadows.
 * Written from the program's side only (LManageFrontBluetooth, LBluetoothmodule,
 * DonwloadTachographIndirectly, LChangingFirmware): it answers what those classes send, in the form
 * in which they read the answers.
 *
 * Link: the program opens an insecure RFCOMM socket (serial-port UUID) to the saved address;
 * {@link FrontDeviceShadows} hands every such socket to the stand-in registered at that address,
 * which then plays the device's side of the socket's streams on a thread of its own. Frames are
 * {@code 5B cmd len payload 5D} both ways; the device's memory blocks (0x86) carry a two-byte
 * length. Commands with nothing to report are answered with the empty frame of the same command.
 *
 * Application mode: 0xBB firmware family and version (0xF4 = front005, then four version bytes),
 * 0x85 indicator (0x00 nothing to do, 0xCB data waiting in the memory; during a download the
 * progress: TREP and counter, for days also the day), 0x6A card slots (driver card 0x10 with the
 * activity in the low bits, company card 0x20; also sent unasked on every open link when a card
 * goes into or out of the vehicle unit), 0x90 vehicle identification number, 0x7E number
 * plate (code page byte, then the plate), 0x16/0x17 card number in slot 1/2, 0x31/0x32 card
 * holder's name, 0x0B tachograph time (8 bytes of SAE J1939 time and date), 0x1B time and card
 * slots event, 0xE0 stored events (none), 0x12 odometer.
 *
 * Indirect download (0x80: TREP bits, number of days, end of the last day): the device downloads
 * the vehicle unit over the K-line into its memory, reporting progress with 0x85 frames, then
 * announces the data with 0x85 CB. Its memory keeps the tachograph time frame (5B 0B 08 ...) and
 * the vehicle unit's answers as they came over the K-line: Transfer Data positive responses
 * {@code 80 F0 EE len 76 TREP data checksum}, the longer ones split into 255-byte sub-messages with
 * a two-byte counter (appendix 7 of the tachograph regulation), the checksum being the byte sum.
 * Without a company card in the tachograph the vehicle unit refuses the download (negative
 * response 7F 36 50), which is what the memory then holds. The program reads the memory with
 * 0x8D; block 0 is the memory header (stored length and time of the task), every block is
 * acknowledged with 0x87 before the next one comes, a block not acknowledged within a second
 * comes again (the program throws the repeat away), 0x8A (empty) ends the read and frees the
 * memory; a 0x1B event closes the task.
 *
 * Bootloader: 'P' switches it on (answer 0x51), 'R' clears the flash (answer 'V' with the number
 * of the block expected), 'U' 'C' number, 64 bytes, 0 is a block (answer 'V' with the number of
 * the next block expected, the same number again asks for the block once more), 'Z' ends the data,
 * '_' leaves the bootloader: the new image is started, unless a block it asked for again never
 * came, in which case the image is dropped and the old one keeps running.
 *
 * Faults a test can switch on: the link drops before a given memory block; a firmware block is
 * refused.
 */
public final class FrontDeviceStandIn {

    /** The stand-ins the program can reach, by Bluetooth address. */
    static final Map<String, FrontDeviceStandIn> BY_ADDRESS = new ConcurrentHashMap<>();

    /** A card in one of the tachograph's slots. */
    public static final class Card {
        final boolean company;
        final String number;
        final String surname;
        final String firstNames;
        final byte[] download;
        /** Driver activity shown in the slot state: 0 rest, 1 availability, 2 work, 3 driving. */
        final int activity;

        private Card(boolean company, String number, String surname, String firstNames, byte[] download, int activity) {
            this.company = company;
            this.number = number;
            this.surname = surname;
            this.firstNames = firstNames;
            this.download = download;
            this.activity = activity;
        }

        /** A driver card (16-character number) whose card download file the vehicle unit can read. */
        public static Card driver(String number, String surname, String firstNames, byte[] download) {
            return new Card(false, number, surname, firstNames, download, 0);
        }

        public static Card company(String number, String companyName) {
            return new Card(true, number, companyName, "", null, 0);
        }
    }

    /** The vehicle unit: the data of its download blocks (TREP 01 .. 05) and the cards in its slots. */
    public static final class VehicleUnit {
        final String vin;
        final String plate;
        final byte[] overview;
        final List<byte[]> days;
        final byte[] eventsAndFaults;
        final byte[] detailedSpeed;
        final byte[] technicalData;
        volatile Card slot1;
        volatile Card slot2;
        /** The front devices on the vehicle unit's connector, told of each slot change. */
        final List<FrontDeviceStandIn> frontDevices = new CopyOnWriteArrayList<>();

        /** days: the TREP 02 data of each day, each starting with its TimeReal (seconds, UTC). */
        public VehicleUnit(String vin, String plate, byte[] overview, List<byte[]> days, byte[] eventsAndFaults,
                           byte[] detailedSpeed, byte[] technicalData) {
            this.vin = vin;
            this.plate = plate;
            this.overview = overview;
            this.days = new ArrayList<>(days);
            this.eventsAndFaults = eventsAndFaults;
            this.detailedSpeed = detailedSpeed;
            this.technicalData = technicalData;
        }

        public VehicleUnit insert(int slot, Card card) {
            if (slot == 1) slot1 = card;
            else slot2 = card;
            for (FrontDeviceStandIn front : frontDevices) front.slotsChanged();
            return this;
        }

        public VehicleUnit withdraw(int slot) {
            return insert(slot, null);
        }

        boolean hasCompanyCard() {
            return (slot1 != null && slot1.company) || (slot2 != null && slot2.company);
        }
    }

    public final String address;
    public final String name;
    private volatile VehicleUnit vehicleUnit;
    private volatile String firmwareVersion;
    private volatile byte[] runningImage;
    private final Map<String, String> versionOfImage = new ConcurrentHashMap<>();

    // device state, used by the link thread
    private boolean bootloader = false;
    private byte[] memory = null;
    private long memoryTime = 0;
    private ByteArrayOutputStream flashing = null;
    private int expectedBlock = 0;
    /** The memory block sent last and the last one the program acknowledged. */
    private int memoryBlockSent = -1;
    private int memoryBlockAcknowledged = -1;
    private boolean dataEnded = false;
    /** A block the bootloader asked for again and has not received since. */
    private boolean blockMissing = false;

    // faults
    private volatile int dropLinkBeforeMemoryBlock = -1;
    private volatile int refuseFirmwareBlock = -1;

    private final List<String> commands = new CopyOnWriteArrayList<>();
    private final List<String> unknown = new CopyOnWriteArrayList<>();
    private final List<Link> links = new CopyOnWriteArrayList<>();

    /** address: a Bluetooth address in the form 00:11:22:33:44:55. */
    public FrontDeviceStandIn(String address, String name, String firmwareVersion) {
        this.address = address;
        this.name = name;
        this.firmwareVersion = firmwareVersion;
    }

    /** Switches the phone's Bluetooth on, pairs the device and makes it reachable at its address. */
    public FrontDeviceStandIn install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadow = Shadow.extract(adapter);
        shadow.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        HashSet<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadow.setBondedDevices(bonded);
        BY_ADDRESS.put(address, this);
        return this;
    }

    /** Out of reach: open links drop and new ones fail. */
    public void remove() {
        BY_ADDRESS.remove(address, this);
        for (Link link : links) link.close();
    }

    public FrontDeviceStandIn connectTo(VehicleUnit vehicleUnit) {
        if (this.vehicleUnit != null) this.vehicleUnit.frontDevices.remove(this);
        this.vehicleUnit = vehicleUnit;
        if (vehicleUnit != null) vehicleUnit.frontDevices.add(this);
        return this;
    }

    public VehicleUnit vehicleUnit() {
        return vehicleUnit;
    }

    /** The version a firmware image reports once it runs (a device reads it from the image). */
    public FrontDeviceStandIn imageVersion(byte[] image, String version) {
        versionOfImage.put(Arrays.toString(image), version);
        return this;
    }

    public String firmwareVersion() {
        return firmwareVersion;
    }

    /** The image flashed into the device and running, or null while the first one runs. */
    public byte[] runningImage() {
        return runningImage;
    }

    /** The link breaks when the memory block with this number (block 0 is the header) is due. Once. */
    public void dropLinkBeforeMemoryBlock(int block) {
        dropLinkBeforeMemoryBlock = block;
    }

    /** The bootloader answers the firmware block with this number as not received, every time. */
    public void refuseFirmwareBlock(int block) {
        refuseFirmwareBlock = block;
    }

    /** The commands received, in hex, in order. */
    public List<String> commands() {
        return Collections.unmodifiableList(commands);
    }

    /** Commands the stand-in has no meaning for (answered with an empty frame). */
    public List<String> unknownCommands() {
        return Collections.unmodifiableList(unknown);
    }

    public synchronized boolean memoryHoldsData() {
        return memory != null;
    }

    /** Number of links the program has opened so far. */
    public int connections() {
        return links.size();
    }

    // ------------------------------------------------------------------------------------------
    // link

    /** Called by {@link FrontDeviceShadows} for each RFCOMM socket the program creates. */
    static void socketCreated(String address, BluetoothSocket socket) {
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        FrontDeviceStandIn device = BY_ADDRESS.get(address);
        if (device == null) {
            shadow.setConnectException(new IOException("no device answers at " + address));
            return;
        }
        device.open(shadow);
    }

    /** A card went into or out of the vehicle unit: each open link reports the slots (0x6A) from its own thread. */
    private void slotsChanged() {
        for (Link link : links) link.slotsChanged = true;
    }

    private void open(ShadowBluetoothSocket socket) {
        Link link = new Link(socket.getInputStreamFeeder());
        socket.setOutputStream(link.fromProgram);
        links.add(link);
        link.start();
    }

    /** One RFCOMM link: what the program writes is queued, the device answers from its own thread. */
    private final class Link extends Thread {
        final PipedOutputStream toProgram;
        final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        final PriorityQueue<long[]> timerTimes = new PriorityQueue<>((a, b) -> Long.compare(a[0], b[0]));
        final Map<Long, Runnable> timers = new ConcurrentHashMap<>();
        long timerSeq = 0;
        volatile boolean open = true;
        volatile boolean slotsChanged = false;
        byte[] pending = new byte[0];

        /** The socket's output stream as the program gets it. */
        final PipedOutputStream fromProgram = new PipedOutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (!open) throw new IOException("Bluetooth link is closed");
                received.add(Arrays.copyOfRange(b, off, off + len));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
                Link.this.close();
            }
        };

        Link(PipedOutputStream toProgram) {
            super("front device " + address);
            setDaemon(true);
            this.toProgram = toProgram;
        }

        void close() {
            open = false;
        }

        void after(long millis, Runnable action) {
            long seq = timerSeq++;
            timers.put(seq, action);
            timerTimes.add(new long[]{System.currentTimeMillis() + millis, seq});
        }

        void send(byte[] frame) {
            if (!open) return;
            try {
                toProgram.write(frame);
                toProgram.flush();
            } catch (IOException e) {
                open = false;
            }
        }

        @Override
        public void run() {
            try {
                while (open) {
                    byte[] chunk = received.poll(5, TimeUnit.MILLISECONDS);
                    if (chunk != null) {
                        byte[] joined = Arrays.copyOf(pending, pending.length + chunk.length);
                        System.arraycopy(chunk, 0, joined, pending.length, chunk.length);
                        pending = joined;
                        byte[] frame;
                        while (open && (frame = nextFrame()) != null) handle(this, frame);
                    }
                    while (open && !timerTimes.isEmpty() && timerTimes.peek()[0] <= System.currentTimeMillis())
                        timers.remove(timerTimes.poll()[1]).run();
                    if (open && slotsChanged) {
                        slotsChanged = false;
                        reportSlots(this);
                    }
                }
            } catch (InterruptedException ignored) {
            } finally {
                open = false;
                try {
                    toProgram.close();
                } catch (IOException ignored) {
                }
            }
        }

        /** Takes the next whole 5B cmd len payload 5D frame from what has arrived, skipping noise. */
        private byte[] nextFrame() {
            while (pending.length > 0 && pending[0] != 0x5B) pending = Arrays.copyOfRange(pending, 1, pending.length);
            if (pending.length < 4) return null;
            int length = (pending[2] & 0xff) + 4;
            if (pending.length < length) return null;
            if (pending[length - 1] != 0x5D) {
                pending = Arrays.copyOfRange(pending, 1, pending.length);
                return nextFrame();
            }
            byte[] frame = Arrays.copyOf(pending, length);
            pending = Arrays.copyOfRange(pending, length, pending.length);
            return frame;
        }
    }

    // ------------------------------------------------------------------------------------------
    // commands

    private synchronized void handle(Link link, byte[] frame) {
        int cmd = frame[1] & 0xff;
        byte[] payload = Arrays.copyOfRange(frame, 3, frame.length - 1);
        commands.add(hex(frame));
        if (bootloader) {
            bootloaderCommand(link, cmd, payload);
            return;
        }
        VehicleUnit vu = vehicleUnit;
        switch (cmd) {
            case 0xBB:
                link.send(frame(0xBB, version()));
                break;
            case 0x85:
                link.send(frame(0x85, memory != null ? 0xCB : 0x00));
                break;
            case 0x6A:
                reportSlots(link);
                break;
            case 0x90:
                link.send(frame(0x90, ascii(vu == null ? "" : vu.vin, 17)));
                break;
            case 0x7E:
                link.send(frame(0x7E, concat(new byte[]{1}, ascii(vu == null ? "" : vu.plate, 13))));
                break;
            case 0x16:
            case 0x17:
                link.send(frame(cmd, cardNumber(card(vu, cmd == 0x16 ? 1 : 2))));
                break;
            case 0x31:
            case 0x32:
                link.send(frame(cmd, holderName(card(vu, cmd == 0x31 ? 1 : 2))));
                break;
            case 0x0B:
                link.send(frame(0x0B, j1939Time(System.currentTimeMillis())));
                break;
            case 0x1B:
                link.send(timeEvent(vu));
                break;
            case 0x12:
                link.send(frame(0x12, 0, 0x01, 0x86, 0xA0));
                break;
            case 0x80:
                link.send(frame(0x80));
                download(link, vu, payload);
                break;
            case 0x8D:
                memoryBlockAcknowledged = -1;
                readMemory(link, 0);
                break;
            case 0x87:
                int acknowledged = ((payload[0] & 0xff) << 8) | (payload[1] & 0xff);
                if (acknowledged != memoryBlockSent || acknowledged <= memoryBlockAcknowledged) break;
                memoryBlockAcknowledged = acknowledged;
                link.after(40, () -> readMemory(link, acknowledged + 1));
                break;
            case 0xF1:
            case 0xF2:
                memory = null;
                link.send(frame(cmd));
                break;
            case 0xBA:
                link.send(frame);
                break;
            case 'P':
                bootloader = true;
                link.send(frame(0x51, 0x01, 0x00));
                break;
            case 0x5F: // leave the bootloader: the application already runs
            case 0xE2: // memory state
            case 0xE0: // stored events
            case 0xED: // clear stored events
            case 0x10: // country code
            case 0x11:
                link.send(frame(cmd));
                break;
            default:
                unknown.add(hex(frame));
                link.send(frame(cmd));
                break;
        }
    }

    /** The card-slot frame as the device sends it when a card goes in or out; the bootloader sends none. */
    private synchronized void reportSlots(Link link) {
        if (bootloader) return;
        VehicleUnit vu = vehicleUnit;
        link.send(frame(0x6A, slotState(vu, 1), slotState(vu, 2)));
    }

    private void bootloaderCommand(Link link, int cmd, byte[] payload) {
        switch (cmd) {
            case 'P':
                link.send(frame(0x51, 0x01, 0x00));
                break;
            case 'R':
                flashing = new ByteArrayOutputStream();
                expectedBlock = 0;
                dataEnded = false;
                blockMissing = false;
                link.send(frame('V', 0, 0));
                break;
            case 'U':
                int block = ((payload[0] & 0xff) << 8) | (payload[1] & 0xff);
                if (flashing != null && block == expectedBlock && payload.length == 67 && block != refuseFirmwareBlock) {
                    flashing.write(payload, 2, 64);
                    expectedBlock++;
                    blockMissing = false;
                } else {
                    blockMissing = true;
                }
                link.send(frame('V', expectedBlock >> 8, expectedBlock & 0xff));
                break;
            case 'Z':
                dataEnded = flashing != null;
                link.send(frame('Z'));
                break;
            case '_':
                bootloader = false;
                if (dataEnded && flashing != null && flashing.size() > 0 && !blockMissing) {
                    runningImage = flashing.toByteArray();
                    String version = versionOfImage.get(Arrays.toString(runningImage));
                    if (version != null) firmwareVersion = version;
                }
                flashing = null;
                dataEnded = false;
                link.send(frame('_'));
                break;
            default:
                unknown.add("bootloader " + hex(frame(cmd, payload)));
                break;
        }
    }

    private byte[] version() {
        byte[] v = new byte[5];
        v[0] = (byte) 0xF4;
        String[] parts = firmwareVersion.split("\\.");
        for (int i = 0; i < 4; i++) v[i + 1] = (byte) Integer.parseInt(parts[i], 16);
        return v;
    }

    private static Card card(VehicleUnit vu, int slot) {
        if (vu == null) return null;
        return slot == 1 ? vu.slot1 : vu.slot2;
    }

    private static int slotState(VehicleUnit vu, int slot) {
        Card card = card(vu, slot);
        if (card == null) return 0x00;
        return card.company ? 0x20 : 0x10 | card.activity;
    }

    /** Card type, issuing state, code page, the 16-character number, two closing bytes; 0xFF without a card. */
    private static byte[] cardNumber(Card card) {
        byte[] b = new byte[21];
        if (card == null) {
            Arrays.fill(b, (byte) 0xFF);
            return b;
        }
        b[0] = (byte) (card.company ? 4 : 1);
        b[1] = 0x13;
        b[2] = 1;
        System.arraycopy(ascii(card.number, 16), 0, b, 3, 16);
        return b;
    }

    /** The card holder's surname and first names, each a code page byte and 35 characters. */
    private static byte[] holderName(Card card) {
        byte[] b = new byte[72];
        if (card == null) {
            Arrays.fill(b, (byte) 0xFF);
            return b;
        }
        b[0] = 1;
        System.arraycopy(ascii(card.surname, 35), 0, b, 1, 35);
        b[36] = 1;
        System.arraycopy(ascii(card.firstNames, 35), 0, b, 37, 35);
        return b;
    }

    /** 0x1B: tachograph time (6 bytes), state of slot 1 and 2, duration of the activity in minutes. */
    private static byte[] timeEvent(VehicleUnit vu) {
        byte[] time = j1939Time(System.currentTimeMillis());
        return frame(0x1B, concat(Arrays.copyOf(time, 6), new byte[]{(byte) slotState(vu, 1), (byte) slotState(vu, 2), 0, 30}));
    }

    // ------------------------------------------------------------------------------------------
    // indirect download and memory

    private void download(Link link, VehicleUnit vu, byte[] command) {
        int treps = command[1] & 0xff;
        long days = readInt(command, 3);
        long end = readInt(command, 7);
        long now = System.currentTimeMillis();
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        write(m, frame(0x0B, j1939Time(now)));
        List<byte[]> progress = new ArrayList<>();
        if (vu == null || !vu.hasCompanyCard()) {
            write(m, kwpResponse(new byte[]{0x7F, 0x36, 0x50}));
        } else {
            if ((treps & 0x01) != 0 && vu.overview != null) {
                transfer(m, 0x01, vu.overview);
                progress.add(new byte[]{1, 0, 1});
            }
            if ((treps & 0x02) != 0) {
                int n = 0;
                for (byte[] day : vu.days) {
                    long timeReal = readInt(day, 0);
                    if (timeReal < end - days * 86400 || timeReal >= end) continue;
                    transfer(m, 0x02, day);
                    n++;
                    progress.add(concat(Arrays.copyOf(day, 4), new byte[]{2, (byte) (n >> 8), (byte) n}));
                }
            }
            if ((treps & 0x04) != 0 && vu.eventsAndFaults != null) {
                transfer(m, 0x03, vu.eventsAndFaults);
                progress.add(new byte[]{3, 0, 1});
            }
            if ((treps & 0x08) != 0 && vu.detailedSpeed != null) {
                transfer(m, 0x04, vu.detailedSpeed);
                progress.add(new byte[]{4, 0, 1});
            }
            if ((treps & 0x10) != 0 && vu.technicalData != null) {
                transfer(m, 0x05, vu.technicalData);
                progress.add(new byte[]{5, 0, 1});
            }
            Card driver = card(vu, 1) != null && !card(vu, 1).company ? card(vu, 1) : card(vu, 2);
            if ((treps & 0x20) != 0 && driver != null && !driver.company && driver.download != null) {
                transfer(m, 0x06, driver.download);
                progress.add(new byte[]{6, 0, 1});
            }
        }
        long delay = 50;
        for (byte[] p : progress) {
            link.after(delay, () -> link.send(frame(0x85, p)));
            delay += 30;
        }
        byte[] stored = m.toByteArray();
        link.after(delay, () -> {
            synchronized (FrontDeviceStandIn.this) {
                memory = stored;
                memoryTime = now / 1000;
            }
            link.send(frame(0x85, 0xCB));
        });
    }

    /** Block 0: the header; then the memory in 512-byte blocks; after the last one 0x8A. */
    private synchronized void readMemory(Link link, int block) {
        if (memory == null) {
            link.send(frame(0x8A));
            return;
        }
        int blocks = (memory.length + 511) / 512;
        if (block == dropLinkBeforeMemoryBlock) {
            dropLinkBeforeMemoryBlock = -1;
            link.close();
            return;
        }
        if (block > blocks) {
            memory = null;
            link.send(frame(0x8A));
            VehicleUnit vu = vehicleUnit;
            link.after(100, () -> link.send(timeEvent(vu)));
            return;
        }
        byte[] data;
        if (block == 0) {
            data = concat(int4(memory.length), int4(memoryTime));
        } else {
            data = Arrays.copyOfRange(memory, (block - 1) * 512, Math.min(memory.length, block * 512));
        }
        int length = data.length + 2;
        byte[] f = new byte[length + 5];
        f[0] = 0x5B;
        f[1] = (byte) 0x86;
        f[2] = (byte) (length >> 8);
        f[3] = (byte) length;
        f[4] = (byte) (block >> 8);
        f[5] = (byte) block;
        System.arraycopy(data, 0, f, 6, data.length);
        f[f.length - 1] = 0x5D;
        link.send(f);
        memoryBlockSent = block;
        link.after(1000, () -> {
            synchronized (FrontDeviceStandIn.this) {
                if (memory != null && memoryBlockSent == block && memoryBlockAcknowledged < block) readMemory(link, block);
            }
        });
    }

    /** The vehicle unit's Transfer Data positive responses for one TREP, as they pass the K-line. */
    private static void transfer(ByteArrayOutputStream m, int trep, byte[] data) {
        if (data.length <= 250) {
            write(m, kwpResponse(concat(new byte[]{0x76, (byte) trep}, data)));
            return;
        }
        int counter = 1;
        for (int at = 0; ; at += 251, counter++) {
            byte[] part = Arrays.copyOfRange(data, at, Math.min(data.length, at + 251));
            write(m, kwpResponse(concat(new byte[]{0x76, (byte) trep, (byte) (counter >> 8), (byte) counter}, part)));
            if (part.length < 251) break;
        }
    }

    /** 80 F0 EE len data checksum (the byte sum of all before it). */
    private static byte[] kwpResponse(byte[] data) {
        byte[] f = new byte[data.length + 5];
        f[0] = (byte) 0x80;
        f[1] = (byte) 0xF0;
        f[2] = (byte) 0xEE;
        f[3] = (byte) data.length;
        System.arraycopy(data, 0, f, 4, data.length);
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) sum += f[i];
        f[f.length - 1] = (byte) sum;
        return f;
    }

    // ------------------------------------------------------------------------------------------
    // bytes

    /** SAE J1939 time and date: seconds ×4, minutes, hours, month, day ×4, year − 1985, local offsets. */
    static byte[] j1939Time(long millis) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(millis);
        return new byte[]{(byte) (c.get(Calendar.SECOND) * 4), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) (c.get(Calendar.MONTH) + 1), (byte) (c.get(Calendar.DAY_OF_MONTH) * 4), (byte) (c.get(Calendar.YEAR) - 1985),
                125, 125};
    }

    static byte[] frame(int cmd, int... payload) {
        byte[] b = new byte[payload.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) payload[i];
        return frame(cmd, b);
    }

    static byte[] frame(int cmd, byte[] payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = 0x5B;
        f[1] = (byte) cmd;
        f[2] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 3, payload.length);
        f[f.length - 1] = 0x5D;
        return f;
    }

    private static byte[] ascii(String s, int length) {
        byte[] b = new byte[length];
        Arrays.fill(b, (byte) ' ');
        byte[] text = s.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(text, 0, b, 0, Math.min(length, text.length));
        return b;
    }

    private static byte[] int4(long v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static long readInt(byte[] b, int at) {
        return ((b[at] & 0xffL) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static void write(ByteArrayOutputStream out, byte[] b) {
        out.write(b, 0, b.length);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X ", x & 0xff));
        return s.toString().trim();
    }
}
