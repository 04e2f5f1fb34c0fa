package eu.renvirel.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a Bluetooth smart-card reader with a serial port (SPP, RFCOMM) link, with a
 * tachograph driver card in it, for tests under Robolectric. Over the link it speaks the USB
 * CCID messages (10-byte header, then data) both ways: it answers each command the phone sends
 * (PC_to_RDR_GetSlotStatus, IccPowerOn, XfrBlock, ...) with the CCID answer, and when no
 * command is waiting (the link has been quiet for 100 ms) it sends RDR_to_PC_NotifySlotChange
 * (50 03 card in, 50 02 card out) as the card is inserted or pulled out. Answers reach the phone
 * after 2 ms of air time. The CCID slot and the card are those of the USB reader's
 * stand-in ({@link UsbCardReaderStandIn}, whose USB side stays unused here): the card's files
 * come from a driver-card download file (.ddd). Written from the program's own commands
 * (MelsaTec, QuaveVex) and the published CCID and ISO 7816 formats.
 * The phone reaches it through {@link BluetoothSocketShadow} (list it in the test's
 * {@code @Config}); it is paired with the phone's adapter and answers at its address while it is
 * switched on and in range.
 */
public class BluetoothCardReaderStandIn implements BluetoothSocketShadow.Peer {

    /** The air link's delay before an answer reaches the phone. */
    static final long AIR_TIME_MS = 2;
    /** A slot change is told only once the link has been quiet this long after the last answer. */
    static final long QUIET_MS = 100;

    private final String address;
    private final String name;
    /** The reader's CCID slot with the card. */
    private final UsbCardReaderStandIn slot = new UsbCardReaderStandIn();
    private volatile BluetoothSocketShadow.Link current = null;
    private volatile boolean slotQueried = false;
    private volatile Integer dropDuringReadOf = null;

    /** A reader with the name the program accepts for its Bluetooth card readers. */
    public BluetoothCardReaderStandIn(String address) {
        this(address, "Dual-SPP");
    }

    public BluetoothCardReaderStandIn(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String address() {
        return address;
    }

    public String name() {
        return name;
    }

    /** The reader as the phone's adapter knows it. */
    public BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** Pairs the reader with the phone (bonded devices) and switches it on: it answers connections. */
    public void pairAndSwitchOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = device();
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        BluetoothSocketShadow.listen(address, this);
    }

    /** The reader goes out of range: the open link drops, and connections fail until it comes back. */
    public void goOutOfRange() {
        BluetoothSocketShadow.stopListening(address);
        BluetoothSocketShadow.Link link = current;
        current = null;
        if (link != null) link.drop();
    }

    /** The reader is back in range: it answers connections again. */
    public void comeBackInRange() {
        BluetoothSocketShadow.listen(address, this);
    }

    /** Puts a driver card in the slot; its files are those of the given download file (.ddd). */
    public void insertCard(byte[] driverCardDownload) {
        slot.insertCard(driverCardDownload);
    }

    /** Takes the card out of the slot. */
    public void removeCard() {
        slot.removeCard();
    }

    /**
     * The reader goes out of range while this file is read: it answers the first READ BINARY of
     * the file, and the link drops when the next one comes, unanswered.
     */
    public void goOutOfRangeDuringReadOf(int fileId) {
        dropDuringReadOf = fileId;
    }

    /** A phone is connected and has asked for the slot's state since it connected. */
    public boolean isConnectedAndQueried() {
        BluetoothSocketShadow.Link link = current;
        return link != null && !link.isClosed() && slotQueried;
    }

    @Override
    public void connected(BluetoothSocketShadow.Link link) {
        current = link; // only the newest connection is served
        slotQueried = false;
        // Slot changes from before the connection are not told: the phone asks for the state.
        slot.interruptQueue.clear();
        Thread thread = new Thread(() -> serve(link), "Bluetooth card reader stand-in " + address);
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers the commands of one link, and sends the slot changes while no command is waiting. */
    private void serve(BluetoothSocketShadow.Link link) {
        byte[] pending = new byte[0];
        int selectedEf = -1, partsRead = 0;
        long lastAnswer = 0;
        try {
            while (current == link && !link.isClosed()) {
                int available = link.fromHost.available();
                if (available == 0 && System.currentTimeMillis() - lastAnswer < QUIET_MS) {
                    Thread.sleep(1);
                    continue;
                }
                if (available == 0) {
                    byte[] notification = slot.interruptQueue.poll(1, TimeUnit.MILLISECONDS);
                    if (notification != null) {
                        link.toHost.write(notification);
                        link.toHost.flush();
                    }
                    continue;
                }
                byte[] chunk = new byte[available];
                int n = link.fromHost.read(chunk, 0, available);
                if (n <= 0) continue;
                byte[] joined = Arrays.copyOf(pending, pending.length + n);
                System.arraycopy(chunk, 0, joined, pending.length, n);
                pending = joined;
                while (pending.length >= 10) {
                    int length = (pending[1] & 0xFF) | (pending[2] & 0xFF) << 8 | (pending[3] & 0xFF) << 16 | (pending[4] & 0xFF) << 24;
                    if (length < 0 || pending.length < 10 + length) break;
                    byte[] command = Arrays.copyOfRange(pending, 0, 10 + length);
                    pending = Arrays.copyOfRange(pending, 10 + length, pending.length);
                    // the APDU inside XfrBlock: SELECT EF by id, READ BINARY
                    if ((command[0] & 0xFF) == UsbCardReaderStandIn.PC_TO_RDR_XFR_BLOCK && length >= 4) {
                        int ins = command[11] & 0xFF, p1 = command[12] & 0xFF;
                        Integer drop = dropDuringReadOf;
                        if (ins == 0xA4 && p1 == 0x02 && length >= 7) {
                            selectedEf = (command[15] & 0xFF) << 8 | (command[16] & 0xFF);
                            partsRead = 0;
                        } else if (ins == 0xB0 && drop != null && drop == selectedEf && partsRead++ == 1) {
                            dropDuringReadOf = null;
                            goOutOfRange();
                            return;
                        }
                    }
                    byte[] answer;
                    synchronized (slot) {
                        answer = slot.answer(command);
                    }
                    Thread.sleep(AIR_TIME_MS);
                    link.toHost.write(answer);
                    link.toHost.flush();
                    lastAnswer = System.currentTimeMillis();
                    if ((command[0] & 0xFF) == UsbCardReaderStandIn.PC_TO_RDR_GET_SLOT_STATUS) slotQueried = true;
                }
            }
        } catch (IOException | InterruptedException e) {
            // the phone closed the link
        }
    }
}
