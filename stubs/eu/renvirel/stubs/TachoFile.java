package eu.renvirel.stubs;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Part of the back-end stand-in (BackendStandIn): reads what the stand-in needs from an uploaded
 * tachograph file (.ddd, the block layout of the EU tachograph regulation: 2-byte file id, 1-byte
 * type, 2-byte length, data) and builds the plain evaluation the stand-in answers to a card
 * upload.
 *
 * The real back end runs a rule engine over the card's activities (fines, rests, planning); that
 * would outgrow the callers, so the evaluation here is plain: the current activity and its start,
 * the driving since the last break of 45 minutes and since the last rest of 9 hours, the driving of
 * this week and fortnight, the remaining times against the 4.5 h / 9 h / 56 h / 90 h limits, and
 * the vehicles used, all taken from the file's own activity and vehicle records. Fines, weekly
 * rests and compensations are left out (the decoder then keeps them unset). The keys are those
 * MToolJson.Decoder reads; the answer has no "errorcode" key, as that decoder wants.
 */
final class TachoFile {

    boolean card;
    String cardNumber;
    String surname;
    String firstNames;
    String birthDate;
    String expiryDate;
    String licenceNumber;
    /** Activity intervals: start and end (seconds UTC), activity 0 break/rest, 1 availability, 2 work, 3 driving. */
    final List<long[]> activities = new ArrayList<>();
    /** Vehicles used: registration, odometer begin, odometer end, first use and last use (seconds UTC). */
    final List<Object[]> vehicles = new ArrayList<>();

    static TachoFile read(byte[] f) {
        TachoFile t = new TachoFile();
        int pos = 0;
        boolean identification = false;
        while (f != null && pos + 5 <= f.length) {
            int fid = (int) u(f, pos, 2), type = f[pos + 2] & 0xff, len = (int) u(f, pos + 3, 2);
            if (pos + 5 + len > f.length || type > 3) break;
            int d = pos + 5;
            // types 0 and 2 are data (first and second generation), 1 and 3 their signatures
            if (type == 0 || (type == 2 && !identification)) {
                if (fid == 0x0520 && len >= 141) {
                    identification = true;
                    t.cardNumber = text(f, d + 1, 16);
                    t.expiryDate = time(u(f, d + 61, 4));
                    t.surname = text(f, d + 66, 35);
                    t.firstNames = text(f, d + 102, 35);
                    t.birthDate = String.format("%04x-%02x-%02x", (int) u(f, d + 137, 2), f[d + 139] & 0xff, f[d + 140] & 0xff);
                } else if (fid == 0x0521 && len >= 53) {
                    t.licenceNumber = text(f, d + 37, 16);
                } else if (fid == 0x0504 && len > 4 && t.activities.isEmpty()) {
                    t.readActivities(f, d, len);
                } else if (fid == 0x0505 && len > 2 && t.vehicles.isEmpty()) {
                    t.readVehicles(f, d + 2, len - 2);
                }
            }
            pos = d + len;
        }
        t.card = identification;
        return t;
    }

    /** The cyclic buffer of daily records: previous length, length, date, presence, distance, changes. */
    private void readActivities(byte[] f, int d, int len) {
        int size = len - 4, oldest = (int) u(f, d, 2), newest = (int) u(f, d + 2, 2), p = oldest;
        if (size <= 0 || oldest >= size || newest >= size) return;
        for (int n = 0; n < 400; n++) {
            int reclen = (int) cu(f, d + 4, size, p + 2, 2);
            long date = cu(f, d + 4, size, p + 4, 4);
            if (reclen < 12 || reclen > size) break;
            int changes = (reclen - 12) / 2;
            for (int i = 0; i < changes; i++) {
                int c = (int) cu(f, d + 4, size, p + 12 + 2 * i, 2);
                int next = i + 1 < changes ? (int) cu(f, d + 4, size, p + 14 + 2 * i, 2) & 0x7ff : 1440;
                long start = date + (c & 0x7ff) * 60L, end = date + Math.min(next, 1440) * 60L;
                if (end > start) activities.add(new long[]{start, end, (c >> 11) & 3});
            }
            if (p == newest) break;
            p = (p + reclen) % size;
        }
    }

    private void readVehicles(byte[] f, int d, int len) {
        int size = len % 31 == 0 ? 31 : len % 48 == 0 ? 48 : 0;
        for (int r = 0; size > 0 && r + size <= len; r += size) {
            long first = u(f, d + r + 6, 4), last = u(f, d + r + 10, 4);
            if (first == 0) continue;
            vehicles.add(new Object[]{text(f, d + r + 15, 13).replace(" ", ""), u(f, d + r, 3), u(f, d + r + 3, 3), first, last});
        }
    }

    /** The plain evaluation of this card at the time t (seconds UTC); see the class comment. */
    Map<String, Object> evaluation(String cardId, long t) {
        long[] current = null;
        long continuous = 0, daily = 0, week = 0, fortnight = 0, breakSoFar = 0;
        boolean continuousDone = false, dailyDone = false;
        long monday = t - ((t / 86400 + 3) % 7) * 86400 - t % 86400;
        for (int i = activities.size() - 1; i >= 0; i--) {
            long[] a = activities.get(i);
            long start = a[0], end = Math.min(a[1], t);
            if (start >= t) continue;
            if (current == null) current = new long[]{start, end, a[2]};
            else if (current[2] == a[2] && current[0] == a[1]) current[0] = start;
            if (a[2] != 0) breakSoFar = 0;
            if (a[2] == 3) {
                if (!continuousDone) continuous += end - start;
                if (!dailyDone) daily += end - start;
                if (end > monday) week += end - Math.max(start, monday);
                if (end > monday - 7 * 86400) fortnight += end - Math.max(start, monday - 7 * 86400);
            } else if (a[2] == 0) {
                breakSoFar += end - start;
                if (breakSoFar >= 2700) continuousDone = true;
                if (breakSoFar >= 32400) dailyDone = true;
            }
        }
        String[] codes = {"d_break", "availability", "work", "driving"};
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("card_id", cardId);
        e.put("date", time(t));
        e.put("created", time(t));
        e.put("start_date", activities.isEmpty() ? time(t) : time(activities.get(0)[0]));
        e.put("event_code", current == null ? "non" : codes[(int) current[2]]);
        e.put("start_main", current == null ? time(t) : time(current[0]));
        e.put("statement", "");
        e.put("staff", "false");
        e.put("continuously_driving", continuous);
        e.put("napivezeteseiido", daily);
        e.put("heti_vezetesiido", week);
        e.put("remaining_continuous_driving_time", Math.max(0, 16200 - continuous));
        e.put("remaining_daily_driving_time", Math.max(0, 32400 - daily));
        e.put("real_remaining_daily_driving_time", Math.max(0, 32400 - daily));
        e.put("remaind_one_week_driving_time", Math.max(0, 201600 - week));
        e.put("remaind_fortnight_driving_time", Math.max(0, 324000 - fortnight));
        e.put("CardOwnerFirstName", firstNames);
        e.put("CardOwnerLastName", surname);
        e.put("CardOwnerBirthday", birthDate);
        List<Object> used = new ArrayList<>();
        for (Object[] v : vehicles) used.add(vehicle(v));
        e.put("vehicles_base_on_events", used);
        // fines, weekly rests, ghosts and the like are left out: the decoder keeps them unset
        return e;
    }

    /** One vehicle as DecodeJsons.DecodeUse_Vehicles_Response and MToolJson.Decoder read it. */
    static Map<String, Object> vehicle(Object[] v) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("VehicleRegistrationNumber_trimmed", v[0]);
        m.put("start_work", time((Long) v[3]));
        m.put("end_of_workday", time((Long) v[4]));
        m.put("startodometer", v[1]);
        m.put("stopodomeret", v[2]);
        m.put("daily_km", (Long) v[2] - (Long) v[1]);
        return m;
    }

    static String time(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(seconds * 1000));
    }

    private static long u(byte[] f, int p, int n) {
        long v = 0;
        for (int i = 0; i < n; i++) v = (v << 8) | (f[p + i] & 0xff);
        return v;
    }

    /** Big-endian read inside a cyclic buffer that starts at base and holds size bytes. */
    private static long cu(byte[] f, int base, int size, int p, int n) {
        long v = 0;
        for (int i = 0; i < n; i++) v = (v << 8) | (f[base + (p + i) % size] & 0xff);
        return v;
    }

    private static String text(byte[] f, int p, int n) {
        return new String(f, p, n, StandardCharsets.ISO_8859_1).replace('\0', ' ').trim();
    }
}
