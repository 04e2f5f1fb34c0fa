package eu.renvirel.stubs;

import java.nio.charset.Charset;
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
 * the driving since the last break of 45 minutes (or of 15 and then 30) and since the last rest of
 * 9 hours, the driving of this week and fortnight, the remaining times against the 4.5 h / 9 h /
 * 10 h / 56 h / 90 h limits, the break still needed and the break suggested, the latest start of
 * the daily rest and the reduced daily rests left, the latest start of the weekly rest, its length
 * and the driving left until then, the regular and reduced weekly rests of each fortnight and of
 * the last four weeks, the working time (continuous, of the day and of the week), the vehicles used
 * on each working day with its driving, the working time of the last weeks and the country of the
 * last place recorded, all taken from the file's own activity and vehicle records; the time the
 * card was out (between its records and after the last one) counts as rest. Fines, the planning of
 * the weekly rests and compensations are left out (the decoder then keeps them unset). The keys are
 * those MToolJson.Decoder reads; the answer has no "errorcode" key, as that decoder wants.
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
    /** Places where daily work periods began or ended: entry time (seconds UTC) and country (the card's nation code). */
    final List<long[]> places = new ArrayList<>();
    /** Vehicles used: registration (trimmed as the program trims plates), odometer begin, odometer end, first use and last use (seconds UTC). */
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
                    t.surname = name(f, d + 65, 35);
                    t.firstNames = name(f, d + 101, 35);
                    t.birthDate = String.format("%04x-%02x-%02x", (int) u(f, d + 137, 2), f[d + 139] & 0xff, f[d + 140] & 0xff);
                } else if (fid == 0x0521 && len >= 53) {
                    t.licenceNumber = text(f, d + 37, 16);
                } else if (fid == 0x0504 && len > 4 && t.activities.isEmpty()) {
                    t.readActivities(f, d, len);
                } else if (fid == 0x0505 && len > 2 && t.vehicles.isEmpty()) {
                    t.readVehicles(f, d + 2, len - 2);
                } else if (fid == 0x0506 && len > 2 && t.places.isEmpty()) {
                    // first generation: a 1-byte pointer and records of 10 bytes; second: 2 bytes and 21
                    if (type == 0) t.readPlaces(f, d + 1, len - 1, 10);
                    else t.readPlaces(f, d + 2, len - 2, 21);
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
            vehicles.add(new Object[]{text(f, d + r + 16, 13).replaceAll("[ ./-]", "").toUpperCase(), u(f, d + r, 3), u(f, d + r + 3, 3), first, last});
        }
    }

    /** The place records: entry time (4 bytes), entry type, country, region, odometer, [GNSS place]. */
    private void readPlaces(byte[] f, int d, int len, int size) {
        for (int r = 0; r + size <= len; r += size) {
            long entry = u(f, d + r, 4);
            if (entry != 0) places.add(new long[]{entry, f[d + r + 5] & 0xff});
        }
    }

    /**
     * The plain evaluation of this card at the time t (seconds UTC); see the class comment. The
     * driver's counters are sent as the program reads them: what is left of each limit (4.5 h
     * continuous, 9 h and 10 h daily, 56 h weekly, 90 h in the two fortnights the program follows:
     * the one that began in an odd week, _paros, and the one that began in an even week,
     * _paratlan), and no further than the latest start of the next daily or weekly rest. Weeks
     * start on Monday 00:00 UTC and are counted from Monday 3 January 2000.
     */
    Map<String, Object> evaluation(String cardId, long t) {
        List<long[]> acts = withRest(t);
        long[] current = acts.isEmpty() ? null : acts.get(acts.size() - 1);
        // the driving since the last break that ends it: one of 45 min, or one of 15 min taken
        // after some driving and a later one of 30 min (561/2006 Art. 7); after the 15 min part
        // the break still needed is 30 min. The break going on is no first part yet: it may still
        // become the whole 45 min. The working time (work and driving) since its breaks of 15 min
        // or more, in any order, added up to 45 min (2002/15 Art. 5).
        long continuous = 0, working = 0, breaks = 0;
        boolean split = false;
        // the end of the last rest of 24 h or more (the weekly rest), the one going on included, and
        // the length of the last one that has ended
        long weeklyEnd = acts.isEmpty() ? t : acts.get(0)[0], weeklyBefore = 0;
        // reduced daily rests (9 h to 11 h, not the second part of a rest split 3 h + 9 h) since the
        // last weekly rest (24 h or more): 3 may be taken between two weekly rests
        int reduced = 3;
        boolean divided = false;
        for (int i = 0; i < acts.size(); i++) {
            long[] a = acts.get(i);
            long length = a[1] - a[0];
            if (a[2] == 0) {
                if (length >= 2700 || split && length >= 1800) {
                    continuous = 0;
                    split = false;
                } else if (length >= 900 && continuous > 0 && i < acts.size() - 1) {
                    split = true;
                }
                if (length >= 900 && working > 0 && (breaks += length) >= 2700) working = breaks = 0;
                if (length >= 86400) {
                    if (i < acts.size() - 1) weeklyBefore = length;
                    weeklyEnd = a[1];
                }
            } else if (a[2] >= 2) {
                working += length;
                if (a[2] == 3) continuous += length;
            }
            if (a[2] != 0 || i == acts.size() - 1) continue;
            if (length >= 86400) reduced = 3;
            else if (length >= 32400 && length < 39600 && !divided) reduced--;
            if (length >= 10800) divided = length < 32400;
        }
        reduced = Math.max(0, reduced);
        List<long[]> days = days(acts);
        boolean resting = current == null || (current[2] == 0 && current[1] - current[0] >= 32400);
        long dayStart = resting || days.isEmpty() ? t : days.get(days.size() - 1)[0];
        long daily = time(acts, dayStart, t, 3), dailyWork = daily + time(acts, dayStart, t, 2);
        long monday = monday(t), week = time(acts, monday, t, 3), previous = time(acts, monday - WEEK, monday, 3);
        long weekWork = week + time(acts, monday, t, 2);
        // the daily rest (11 h, 9 h while a reduced one is left) must end within 24 h of the working day's start
        long nextRest = reduced > 0 ? 32400 : 39600;
        long restStart = current == null ? t : resting ? current[0] : dayStart + 86400 - nextRest;
        // the weekly rest must start within 6 x 24 h of the end of the last one (561/2006 Art. 8(6)),
        // 45 h long after a reduced one, 24 h will do after a regular one; a rest of 24 h or more
        // going on is the weekly rest, started where it started
        boolean weekly = current != null && current[2] == 0 && current[1] - current[0] >= 86400;
        long weeklyStart = weekly ? current[0] : weeklyEnd + 6 * 86400, weeklyRest = weeklyBefore < 162000 ? 162000 : 86400;
        // the next rest to start is the weekly one when it must start no later than the daily one
        long nextStart = Math.min(restStart, weeklyStart);
        if (weeklyStart <= restStart) nextRest = weeklyRest;
        // two days of 10 h a week: those the days of this week already ended have used
        int extended = 2;
        for (int i = 0; i < days.size() - (resting ? 0 : 1); i++)
            if (days.get(i)[1] > monday && time(acts, days.get(i)[0], days.get(i)[1], 3) > 32400) extended--;
        extended = Math.max(0, extended);
        long dailyLeft = (extended > 0 ? 36000 : 32400) - daily, fortnightLeft = 324000 - previous - week;
        long limit = Math.min(dailyLeft, Math.min(201600 - week, fortnightLeft));
        // the driving the week's and the fortnight's limits allow up to the weekly rest: this
        // week's, and next week's where the weekly rest starts after next Monday
        long nextMonday = monday + WEEK;
        long toWeekly = Math.max(0, Math.min(Math.min(201600 - week, fortnightLeft), Math.min(weeklyStart, nextMonday) - t));
        if (weeklyStart > nextMonday) toWeekly += Math.max(0, Math.min(201600, Math.min(324000 - week - toWeekly, weeklyStart - nextMonday)));
        // the break due next, or for the break or rest going on the length that still counts: the
        // break needed, once that is taken the daily rest, and a rest of 24 h or more the weekly one
        long pending = split ? 1800 : 2700, suggested = pending, suggestedEnd;
        if (current != null && current[2] == 0) {
            long taken = current[1] - current[0];
            if (taken >= pending) suggested = nextRest;
            suggestedEnd = current[0] + suggested;
        } else {
            suggestedEnd = t + Math.max(0, Math.min(16200 - continuous, 21600 - working)) + suggested;
        }
        // the driving left ends where the next daily or weekly rest must start, as the program's
        // recount bounds it: from now, or from the end of the break going on; a rest going on that
        // ends the day (the one suggested of 9 h or more) leaves the weekly rest, a weekly rest nothing
        if (current != null && current[2] != 0) limit = Math.min(limit, nextStart - t);
        else if (current != null && suggested < 86400)
            limit = Math.min(limit, (suggested < 32400 ? nextStart : weeklyStart) - Math.max(t, suggestedEnd));
        boolean odd = (monday - WEEK_BASE) / WEEK % 2 != 0;
        // the regular (45 h or more) and reduced (24 h up to 45 h) weekly rests ended in the fortnight
        // begun in an odd week, then in the one begun in an even week; the one going on counts once
        // it ends, as the program counts it. The program restarts the _even counts as an odd week begins.
        // Then those begun in the week of t or the three before it, as the program's four-week screen
        // counts them (by the week each began).
        int[] rests = new int[6];
        for (int i = 0; i < acts.size() - 1; i++) {
            long[] a = acts.get(i);
            if (a[2] != 0 || a[1] - a[0] < 86400) continue;
            int reducedRest = a[1] - a[0] < 162000 ? 1 : 0;
            if (a[1] >= (odd ? monday : monday - WEEK)) rests[reducedRest]++;
            if (a[1] >= (odd ? monday - WEEK : monday)) rests[2 + reducedRest]++;
            if (a[0] >= monday - 3 * WEEK) rests[4 + reducedRest]++;
        }
        // a rest of 9 h or more is the daily rest ("rest"), a shorter one a break ("d_break")
        String[] codes = {"d_break", "availability", "work", "driving"};
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("card_id", cardId);
        e.put("date", time(t));
        e.put("created", time(t));
        e.put("start_date", current == null ? time(t) : time(current[0]));
        e.put("event_code", current == null ? "non" : resting ? "rest" : codes[(int) current[2]]);
        e.put("start_main", current == null ? time(t) : time(current[0]));
        e.put("statement", "");
        e.put("staff", "false");
        // the country of the last place the card recorded (a daily work period's start or end) up to t
        long[] place = null;
        for (long[] p : places) if (p[0] <= t && (place == null || p[0] >= place[0])) place = p;
        if (place != null) e.put("Country_code", place[1]);
        e.put("next_min_break_rest", split ? 1800 : 2700);
        e.put("break_history_next_minbreak", split ? "min30" : "min45");
        e.put("break_history_next_break_time", split ? 1800 : 2700);
        // the break taken before the one going on that counts with it (none: the activity between
        // ends it), to which the decoder adds the break going on; a rest it takes as sent: its length
        e.put("availability_time", resting && current != null ? current[1] - current[0] : 0);
        e.put("suspected_break_rest_time", suggested);
        e.put("suspected_break_rest_stop_time", time(suggestedEnd));
        e.put("continuously_driving", 16200 - continuous);
        e.put("napivezeteseiido", 32400 - daily);
        e.put("meghosszabbitott_napivezetesiido", 36000 - daily);
        e.put("lehetseges_meghosszabbitott_napivezetesiido_szama", extended);
        e.put("heti_vezetesiido", 201600 - week);
        e.put("ketheti_vezetesiido_paros", odd ? 324000 - week : fortnightLeft);
        e.put("ketheti_vezetesiido_paratlan", odd ? fortnightLeft : 324000 - week);
        // during a break, what is left once the break suggested is taken (it ends the continuous driving)
        e.put("remaining_continuous_driving_time", Math.min(current != null && current[2] == 0 ? 16200 : 16200 - continuous, limit));
        e.put("remaining_daily_driving_time", Math.max(0, limit));
        e.put("real_remaining_daily_driving_time", dailyLeft);
        e.put("remaind_one_week_driving_time", Math.max(0, 201600 - week));
        e.put("remaind_fortnight_driving_time", Math.max(0, fortnightLeft));
        e.put("daily_rest_start", time(nextStart));
        e.put("d_napi_pihenoido", restStart - t);
        // the program's counter of the day: 86400 as the last daily rest (9 h or more) ended, then
        // counted down through work, breaks and the rest going on, between whole minutes as it counts
        e.put("oneday_rest", 86400 - (t / 60 - (days.isEmpty() ? t : days.get(days.size() - 1)[0]) / 60) * 60);
        e.put("d_heti_pihenoido", weeklyStart - t);
        e.put("start_weekly_rest", time(weeklyStart));
        e.put("weekly_restStr", weeklyRest);
        e.put("remaind_driving_time_to_weekly_rest", toWeekly);
        e.put("next_mini_daily_rest", nextRest);
        e.put("no_reduced_daily_rest", reduced);
        e.put("no_weekly_rest_fortnight_even", rests[0]);
        e.put("no_reduced_weekly_rest_fortnight_even", rests[1]);
        e.put("no_weekly_rest_fortnight_odd", rests[2]);
        e.put("no_reduced_weekly_rest_fortnight_odd", rests[3]);
        e.put("no_regular_weekly_rests_in_four_week", rests[4]);
        e.put("no_reduced_weekly_rests_in_four_week", rests[5]);
        // working time (2002/15): what is left of 6 h continuous and 10 h a day, and of 60 h a week beside the week's own
        e.put("ContinuouslyWorkingTime", 21600 - working);
        e.put("SumDailyWorkingTime", 36000 - dailyWork);
        e.put("SumWeeklyWorkingTime", 216000 - weekWork);
        e.put("SumWeeklyWorkingTimeReal", weekWork);
        e.put("CardOwnerFirstName", firstNames);
        e.put("CardOwnerLastName", surname);
        e.put("CardOwnerBirthday", birthDate);
        e.put("vehicles_base_on_events", vehicleDays(acts, 0, t));
        // the working time (driving and other work) of each of the card's last 8 weeks
        List<Object> weeks = new ArrayList<>();
        if (!activities.isEmpty()) {
            long last = monday(Math.min(activities.get(activities.size() - 1)[0], t));
            for (long m = Math.max(monday(activities.get(0)[0]), last - 7 * WEEK); m <= last; m += WEEK)
                weeks.add(BackendStandIn.map("No_week", (m - WEEK_BASE) / WEEK, "SumWeeklyWorkingTimeReal", time(acts, m, m + WEEK, 3) + time(acts, m, m + WEEK, 2)));
        }
        e.put("SumWeeklyWorkingTimeReal_in_8_weeks", weeks);
        // fines, the weekly rests' planning, ghosts and the like are left out: the decoder keeps them unset
        return e;
    }

    /**
     * The vehicles used on each working day that overlaps the time from..to: one row a day and
     * vehicle, as DecodeJsons.DecodeUse_Vehicles_Response and MToolJson.Decoder read them, with the
     * day's driving in the vehicle. The card keeps the odometer only where a vehicle's use begins
     * and ends; in between it is shared out by the driving.
     */
    List<Object> vehicleDays(long from, long to) {
        return vehicleDays(withRest(Long.MAX_VALUE), from, to);
    }

    private List<Object> vehicleDays(List<long[]> acts, long after, long before) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (long[] day : days(acts))
            for (Object[] v : vehicles) {
                long first = (Long) v[3], last = (Long) v[4], from = Math.max(day[0], first), to = Math.min(day[1], last);
                if (from >= to || to <= after || from >= before) continue;
                long used = Math.max(1, time(acts, first, last, 3)), km = (Long) v[2] - (Long) v[1];
                long start = (Long) v[1] + km * time(acts, first, from, 3) / used, stop = (Long) v[1] + km * time(acts, first, to, 3) / used;
                out.add(BackendStandIn.map("VehicleRegistrationNumber_trimmed", v[0], "start_work", time(from), "end_of_workday", time(to),
                        "startodometer", start, "stopodomeret", stop, "daily_km", stop - start, "DailyDrivingTime", time(acts, from, to, 3)));
            }
        out.sort((a, b) -> ((String) a.get("start_work")).compareTo((String) b.get("start_work")));
        return new ArrayList<>(out);
    }

    /**
     * The activities up to t, where the card's gaps (the card withdrawn) and the time from its
     * last record to t count as rest, and an activity that goes on is one interval.
     */
    private List<long[]> withRest(long t) {
        List<long[]> out = new ArrayList<>();
        long end = activities.isEmpty() ? t : Math.min(activities.get(0)[0], t);
        for (long[] a : activities) {
            if (a[0] >= t) break;
            if (a[0] > end) add(out, end, a[0], 0);
            add(out, a[0], end = Math.min(a[1], t), a[2]);
        }
        if (end < t) add(out, end, t, 0);
        return out;
    }

    private static void add(List<long[]> acts, long start, long end, long activity) {
        long[] last = acts.isEmpty() ? null : acts.get(acts.size() - 1);
        if (last != null && last[2] == activity && last[1] == start) last[1] = end;
        else acts.add(new long[]{start, end, activity});
    }

    /** The working days: from the first activity after a daily rest (9 h or more) to the last one before the next. */
    private static List<long[]> days(List<long[]> acts) {
        List<long[]> out = new ArrayList<>();
        long[] day = null;
        for (long[] a : acts) {
            if (a[2] != 0) {
                if (day == null) out.add(day = new long[]{a[0], a[1]});
                else day[1] = a[1];
            } else if (a[1] - a[0] >= 32400) day = null;
        }
        return out;
    }

    /** The time of the activity between from and to. */
    private static long time(List<long[]> acts, long from, long to, int activity) {
        long sum = 0;
        for (long[] a : acts) if (a[2] == activity) sum += Math.max(0, Math.min(a[1], to) - Math.max(a[0], from));
        return sum;
    }

    static final long WEEK = 7 * 86400L, WEEK_BASE = 946857600L;  // Monday 2000-01-03 00:00 UTC

    /** Monday 00:00 UTC of the week of the time s. */
    static long monday(long s) {
        return s - ((s / 86400 + 3) % 7) * 86400 - s % 86400;
    }

    /** The time written as time() writes it, in seconds UTC. */
    static long seconds(String time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(time).getTime() / 1000;
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("not a time: " + time);
        }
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
        return text(f, p, n, StandardCharsets.ISO_8859_1);
    }

    private static String text(byte[] f, int p, int n, Charset charset) {
        return new String(f, p, n, charset).replace('\0', ' ').trim();
    }

    /** A name field: its code page (the part n of ISO/IEC 8859, Latin-1 where Java has none), then n bytes of text. */
    private static String name(byte[] f, int p, int n) {
        Charset charset = StandardCharsets.ISO_8859_1;
        try {
            charset = Charset.forName("ISO-8859-" + (f[p] & 0xff));
        } catch (IllegalArgumentException unknown) {
            // code page 0, 10, 12, 14 or none: Latin-1
        }
        return text(f, p + 1, n, charset);
    }
}
