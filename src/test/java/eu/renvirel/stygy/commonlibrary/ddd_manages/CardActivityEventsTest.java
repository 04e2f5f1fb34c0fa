package eu.renvirel.stygy.commonlibrary.ddd_manages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

/**
 * The event list CreateDriverEventList_smart builds from the activity changes of a driver card,
 * on a card made here: an application identification and the cyclic activity file (EF 0504),
 * whose daily records sit in a ring buffer.
 */
@RunWith(RobolectricTestRunner.class)
public class CardActivityEventsTest {

    @Before
    public void rootKey() {
        CGlobalDatas.assetManager = RuntimeEnvironment.getApplication().getAssets();
    }

    @Test
    public void drivingAcrossMidnightGoesOnInTheNextDaysRecord() {
        // 11 March: rest, work from 20:00, driving from 20:15; 12 March: the driving goes on
        // from 00:00, rest from 02:30. The 11 March record fills the ring to its last byte, so
        // the newest record starts again at the ring's first byte.
        byte[] day11 = day(1710115200L, 0, 0x0000, 20 * 60 | 2 << 11, 20 * 60 + 15 | 3 << 11);
        byte[] day12 = day(1710201600L, day11.length, 0 | 3 << 11, 150);
        int ring = 40;
        byte[] activity = new byte[4 + ring];
        int oldest = ring - day11.length;
        put(activity, 0, oldest, 2);
        put(activity, 2, 0, 2);
        System.arraycopy(day11, 0, activity, 4 + oldest, day11.length);
        System.arraycopy(day12, 0, activity, 4, day12.length);

        CreateDriverEventList_smart read = new CreateDriverEventList_smart(card(activity, ring), false, false);
        assertEquals("03-11 00:00 Rest, 03-11 20:00 Working, 03-11 20:15 Driving, 03-12 00:00 Driving, 03-12 02:30 Rest",
                changes(read.DynamicEvents));
        assertEquals("03-11 00:00", text(read.FirstEventTime));
        assertEquals("03-12 02:30", text(read.LastEventTime));
    }

    @Test
    public void aCardWithNoActivityGivesAnEmptyListAndNoLastEventTime() {
        // a new card: both pointers at the start of an empty ring
        int ring = 40;
        CreateDriverEventList_smart read = new CreateDriverEventList_smart(card(new byte[4 + ring], ring), false, false);
        assertEquals('C', read.FileType);
        assertEquals(0, read.DynamicEvents.size());
        assertNull(read.FirstEventTime);
        assertNull(read.LastEventTime);
        assertNull(read.LastBreakStart);
    }

    /** A daily record: its date (s since 1970), the previous record's length, the changes. */
    private static byte[] day(long date, int previousLength, int... changes) {
        byte[] r = new byte[12 + 2 * changes.length];
        put(r, 0, previousLength, 2);
        put(r, 2, r.length, 2);
        put(r, 4, date, 4);
        put(r, 8, 0x0001, 2);
        for (int i = 0; i < changes.length; i++) put(r, 12 + 2 * i, changes[i], 2);
        return r;
    }

    /** A driver card download: the activity file, then the application identification. */
    private static byte[] card(byte[] activity, int ring) {
        byte[] identification = new byte[10];
        identification[0] = 1;                      // driver card
        put(identification, 1, 0x0001, 2);
        identification[3] = 6;
        identification[4] = 12;
        put(identification, 5, 4 + ring, 2);        // activityStructureLength
        put(identification, 7, 84, 2);
        identification[9] = 112;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        item(out, 0x0504, activity);
        item(out, 0x0501, identification);
        return out.toByteArray();
    }

    private static void item(ByteArrayOutputStream out, int fid, byte[] data) {
        byte[] head = new byte[5];
        put(head, 0, fid, 2);
        put(head, 3, data.length, 2);
        out.write(head, 0, 5);
        out.write(data, 0, data.length);
    }

    private static void put(byte[] b, int at, long value, int length) {
        for (int i = length - 1; i >= 0; i--, value >>= 8) b[at + i] = (byte) value;
    }

    private static String changes(ArrayList<DriverEvent> events) {
        List<String> out = new ArrayList<>();
        for (DriverEvent e : events) if (e.typeofevent == 3) out.add(text(e.time) + " " + e.type.name());
        return String.join(", ", out);
    }

    private static String text(java.util.Calendar c) {
        SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(c.getTime());
    }
}
