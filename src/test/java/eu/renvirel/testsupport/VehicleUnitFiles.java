package eu.renvirel.testsupport;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Test data: the data of the download blocks TREP 01, 02, 03 and 05 of a first-generation vehicle
 * unit, in the layout of the EU tachograph regulation (Annex 1B, appendix 7 and the data
 * dictionary) as DDDReader_smart reads it. Certificates and signatures are zero-filled (there is no
 * signing key here), so a reader notes signature errors but reads the data. Times are seconds since
 * 1970, UTC.
 */
public final class VehicleUnitFiles {
    private VehicleUnitFiles() {
    }

    /** TREP 01: certificates, VIN, registration, current time, downloadable period, slots, last download, locks, controls. */
    public static byte[] overview(String vin, int nation, String plate, long now, long minTime, long maxTime, int slots,
                                  String companyCard, String company) {
        Out o = new Out();
        o.zeros(194).zeros(194);
        o.text(vin, 17);
        o.u8(nation).u8(1).text(plate, 13);
        o.u32(now).u32(minTime).u32(maxTime).u8(slots);
        o.u32(now - 86400L * 30).fullCardNumber(4, nation, companyCard).name(company);
        o.u8(0).u8(0);
        return o.zeros(128).bytes();
    }

    /** A card that was in the vehicle unit: holder, number, expiry, insertion and withdrawal (TREP 02 VuCardIWRecord). */
    public static final class CardInsertion {
        final String surname, firstNames, cardNumber;
        final long expiry, inserted, withdrawn;
        final int odometerIn, odometerOut;

        public CardInsertion(String surname, String firstNames, String cardNumber, long expiry, long inserted, int odometerIn,
                             long withdrawn, int odometerOut) {
            this.surname = surname;
            this.firstNames = firstNames;
            this.cardNumber = cardNumber;
            this.expiry = expiry;
            this.inserted = inserted;
            this.withdrawn = withdrawn;
            this.odometerIn = odometerIn;
            this.odometerOut = odometerOut;
        }
    }

    /**
     * TREP 02 of one day: time of the day, odometer at midnight, card insertions, activity changes of
     * the driver slot ({minute of the day, activity 0 rest 1 availability 2 work 3 driving}), no places,
     * no specific conditions, signature.
     */
    public static byte[] activitiesOfDay(long day, int odometerAtMidnight, CardInsertion[] cards, int[][] changes, int nation) {
        Out o = new Out();
        o.u32(day).u24(odometerAtMidnight);
        o.u16(cards.length);
        for (CardInsertion c : cards) {
            o.name(c.surname).name(c.firstNames).fullCardNumber(1, nation, c.cardNumber);
            o.u32(c.expiry).u32(c.inserted).u24(c.odometerIn).u8(0).u32(c.withdrawn).u24(c.odometerOut);
            o.u8(0).u8(0).text("", 13).u32(0);
            o.u8(0);
        }
        o.u16(changes.length);
        for (int[] change : changes) o.u16((change[1] << 11) | change[0]);
        o.u8(0).u16(0);
        return o.zeros(128).bytes();
    }

    /** TREP 03 without faults, events, overspeeding or time adjustments. */
    public static byte[] eventsAndFaults(long lastControl) {
        Out o = new Out();
        o.u8(0).u8(0).u32(lastControl).u32(lastControl).u8(0).u8(0).u8(0);
        return o.zeros(128).bytes();
    }

    /** TREP 05: identification of the vehicle unit and its sensor, one calibration with its next date. */
    public static byte[] technicalData(String vin, int nation, String plate, long calibrated, long nextCalibration) {
        Out o = new Out();
        o.name("Stand-in VU maker").address("1 Test street");
        o.text("VU-PART-0001", 16).serial(4711).text("0101", 4).u32(calibrated - 86400L * 400).u32(calibrated - 86400L * 400).text("e1-0001", 8);
        o.serial(815).text("e1-0002", 8).u32(calibrated - 86400L * 400);
        o.u8(1);
        o.u8(3).name("Stand-in workshop").address("2 Test street").fullCardNumber(3, nation, "W00000000000101");
        o.u32(nextCalibration + 86400L * 365).text(vin, 17).u8(nation).u8(1).text(plate, 13);
        o.u16(8000).u16(8000).u16(3200).text("315/80 R22.5", 15).u8(90).u24(120000).u24(120000);
        o.u32(calibrated).u32(calibrated).u32(nextCalibration);
        return o.zeros(128).bytes();
    }

    private static final class Out {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();

        Out u8(int v) {
            b.write(v);
            return this;
        }

        Out u16(int v) {
            return u8(v >> 8).u8(v);
        }

        Out u24(int v) {
            return u8(v >> 16).u16(v);
        }

        Out u32(long v) {
            return u16((int) (v >> 16)).u16((int) v);
        }

        Out zeros(int n) {
            b.write(new byte[n], 0, n);
            return this;
        }

        Out text(String s, int length) {
            byte[] t = Arrays.copyOf(s.getBytes(StandardCharsets.ISO_8859_1), length);
            for (int i = s.length(); i < length; i++) t[i] = ' ';
            b.write(t, 0, length);
            return this;
        }

        /** Name: code page and 35 characters. */
        Out name(String s) {
            return u8(1).text(s, 35);
        }

        Out address(String s) {
            return u8(1).text(s, 35);
        }

        /** Card type, issuing state, 16 characters of card number. */
        Out fullCardNumber(int type, int nation, String number) {
            return u8(type).u8(nation).text(number, 16);
        }

        /** Serial number, month and year (BCD), type, manufacturer. */
        Out serial(int number) {
            return u32(number).u8(0x01).u8(0x20).u8(1).u8(0x10);
        }

        byte[] bytes() {
            return b.toByteArray();
        }
    }
}
