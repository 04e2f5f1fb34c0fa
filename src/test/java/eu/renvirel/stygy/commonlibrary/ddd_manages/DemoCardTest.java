package eu.renvirel.stygy.commonlibrary.ddd_manages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

/**
 * The demo driver card of the assets, read as the program reads a card file: found by
 * GetDddFromAssets, parsed by DDDReader_smart through CreateDriverEventList_smart with the root key
 * EC_PK.bin, its certificate chain and signatures checked by CheckDigitalSignature.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoCardTest {

    private byte[] card;

    @Before
    public void findTheDemoCard() {
        CGlobalDatas.assetManager = RuntimeEnvironment.getApplication().getAssets();
        card = new GetDddFromAssets(CGlobalDatas.assetManager).ddd;
        assertNotNull("a .ddd file is in the assets", card);
    }

    /** The activity changes of the card, day by day; "-" marks card not inserted. */
    private static final String ACTIVITY =
            "03-03 00:00 R-, 05:00 W, 05:20 D, 09:35 R, 10:20 D, 13:00 W, 13:45 A, 14:15 D, 16:45 W, 17:00 R, "
            + "03-04 00:00 R, 04:00 W, 04:15 D, 08:45 R, 09:30 D, 13:30 W, 14:00 D, 15:30 W, 15:45 R, "
            + "03-05 00:00 R, 03:15 W, 03:30 D, 07:45 R, 08:30 D, 12:30 W, 13:30 R, "
            + "03-06 00:00 R, 04:00 W, 04:15 D, 08:30 R, 09:15 D, 12:00 A, 13:00 W, 13:40 D, 15:00 W, 15:15 R, "
            + "03-07 00:00 R, 05:00 W, 05:15 D, 09:00 R, 09:45 D, 13:15 W, 13:45 R, 14:30 D, 16:15 W, 16:30 R-, "
            // weekly rest with the card withdrawn: no records for Saturday and Sunday
            + "03-10 00:00 R-, 05:45 W, 06:00 D, 10:15 R, 11:00 D, 14:30 W, 15:00 R, "
            + "03-11 00:00 R, 13:00 W, 13:15 D, 17:30 R, 18:15 D, 21:45 R, 22:30 D, "
            // driving across midnight: the new day's record starts with the ongoing driving
            + "03-12 00:00 D, 01:15 W, 01:30 R, 12:30 W, 12:45 R-, 13:15 W, 13:30 D, 17:45 R, 18:30 D, 21:00 W, 21:30 R, "
            + "03-13 00:00 R, 08:30 W, 08:45 D, 12:45 R, 13:30 D, 16:00 W, 16:30 R-";

    @Test
    public void readsTheDriverAndHisActivityChanges() {
        CreateDriverEventList_smart read = new CreateDriverEventList_smart(card, false, false);

        assertEquals('C', read.FileType);
        assertEquals("H1DEMO00004711", read.DriverId);
        assertEquals("MINTA", read.DriverSureName);
        assertEquals("BÉLA", read.DriverFirstName);
        assertEquals("DEMO123456", read.DrivingLicenceNumber);
        assertEquals("RVL202", read.NumberPlate);

        SimpleDateFormat day = new SimpleDateFormat("MM-dd", Locale.US), time = new SimpleDateFormat("HH:mm", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<String> changes = new ArrayList<>();
        String lastDay = "";
        for (DriverEvent e : read.DynamicEvents) {
            if (e.typeofevent != 3) continue;
            String d = day.format(e.time.getTime());
            String code = e.type.name().substring(0, 1)
                    + (e.card_statement == DriverEvent.CardStatementType.NotInserted ? "-" : "");
            changes.add((d.equals(lastDay) ? "" : d + " ") + time.format(e.time.getTime()) + " " + code);
            lastDay = d;
        }
        assertEquals(ACTIVITY, String.join(", ", changes));
    }

    @Test
    public void itsCertificatesAndSignaturesVerifyAndADamagedFileIsRefused() throws Exception {
        CreateDriverEventList_smart reader = new CreateDriverEventList_smart();
        assertFalse("no signature mistake in the demo card", reader.CheckDigitalSignature(card));
        assertEquals("and it was read", 'C', reader.FileType);

        // a flipped byte in the card holder's name (EF Identification, signed)
        byte[] name = card.clone();
        name[dataOf(card, 0x0520) + 66] ^= 0x01;
        assertTrue(reader.CheckDigitalSignature(name));
        assertEquals(1, errorsOf(reader, 0x0520));

        // a download cut off inside the last signature: its file lacks the signature
        byte[] cut = Arrays.copyOf(card, card.length - 20);
        assertTrue(reader.CheckDigitalSignature(cut));
        assertEquals(1, errorsOf(reader, 0x0522));

        // a flipped byte in the member-state certificate breaks the chain to EC_PK.bin: the read
        // fails, nothing is taken from the file and it is kept aside as a faulty file
        CAccessories.createRenviRelFolder(RuntimeEnvironment.getApplication(), null);
        byte[] chain = card.clone();
        chain[dataOf(card, 0xC108) + 10] ^= 0x01;
        CreateDriverEventList_smart refused = new CreateDriverEventList_smart(chain, false, false);
        assertEquals('F', refused.FileType);
        assertEquals(null, refused.DynamicEvents);
        assertEquals("", refused.DriverId);
        File[] kept = new File(CAccessories.AETRControlfolder).listFiles((dir, n) -> n.startsWith("Fault_ddd_file_"));
        assertEquals(1, kept.length);
        assertArrayEquals(chain, java.nio.file.Files.readAllBytes(kept[0].toPath()));
    }

    /** Start of the data of an elementary file (type 0) in the download's item list. */
    private static int dataOf(byte[] ddd, int fid) {
        int pos = 0;
        while (pos + 5 <= ddd.length) {
            int id = ((ddd[pos] & 0xff) << 8) | (ddd[pos + 1] & 0xff);
            int len = ((ddd[pos + 3] & 0xff) << 8) | (ddd[pos + 4] & 0xff);
            if (id == fid && ddd[pos + 2] == 0) return pos + 5;
            pos += 5 + len;
        }
        throw new AssertionError("no file " + Integer.toHexString(fid));
    }

    private static int errorsOf(CreateDriverEventList_smart reader, int fid) {
        for (DDDReader_smart.FIDitem item : reader.dddfileDatas[0].CFileData.FIDitems)
            if (item != null && item.FID == fid && item.EFType == 0) return item.Errors == null ? 0 : item.Errors.size();
        throw new AssertionError("no item " + Integer.toHexString(fid));
    }
}
