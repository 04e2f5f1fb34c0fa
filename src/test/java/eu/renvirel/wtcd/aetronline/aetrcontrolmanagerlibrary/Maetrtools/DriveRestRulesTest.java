package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mcommunication.Minternet.MToolJson;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MConcurrentArrayList;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MIncrementerProcess;

/**
 * Drive and rest rules of the M library (Regulation 561/2006): MIncrementerProcess brings the
 * server's driver state (decoded by MToolJson) forward over the activity changes the phone saw,
 * MTheoreticals projects the limits once the chosen rest is over. All times are UTC (host
 * country 0); week 1253 (8-14 Jan 2024) is odd, week 1254 even.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveRestRulesTest {

    @Before
    public void reset() {
        MSettings.context = RuntimeEnvironment.getApplication();
        MSettings.VehicleHostCountryCode = 0;
        MSettings.ISBUS = false;
        MGlobalDriverData.event = null;
        MGlobalDriverData.eventclone = null;
        MGlobalDriverData.Json_dynamicevent = null;
        MGlobalDriverData.suspected_break_rest_time = 0;
        MGlobalDriverData.DynamicEventsList = new MConcurrentArrayList<>();
    }

    @After
    public void hostCountryBack() {
        MSettings.VehicleHostCountryCode = 24;
    }

    // ---- split break -------------------------------------------------------------------------

    @Test
    public void aBreakOf15ThenOf30MinutesRestartsContinuousDriving_30Then15DoesNot() throws Exception {
        // 06:00-08:00 drive, 15 min break, drive to 10:00, 30 min break, drive 10:30-11:00
        incrementer(driving("2024-01-10 06:00:00"), "2024-01-10 11:00:00",
                "08:00 Rest", "08:15 Driving", "10:00 Rest", "10:30 Driving");
        assertEquals("4.5 h less the 30 min driven since the second part", 16200 - 1800, MGlobalDriverData.event.continuously_driving);
        assertEquals(Mtype_of_break.min15, MGlobalDriverData.event.break_history.next_minbreak);
        assertEquals("9 h less 2 h + 1 h 45 + 30 min", 32400 - 15300, MGlobalDriverData.event.napivezeteseiido);

        // the parts the other way round: the 15 min second part does not complete the split
        reset();
        incrementer(driving("2024-01-10 06:00:00"), "2024-01-10 11:00:00",
                "08:00 Rest", "08:30 Driving", "10:00 Rest", "10:15 Driving");
        assertEquals(16200 - 7200 - 5400 - 2700, MGlobalDriverData.event.continuously_driving);
        assertEquals(Mtype_of_break.min30, MGlobalDriverData.event.break_history.next_minbreak);

        // a driver 10 min into the 30 min second part who chose the 30 min button: driving may
        // go on for the full 4.5 h once it is over
        MAETRstr e = new MAETRstr();
        e.date = utc("2024-01-10 11:10:00");
        e.start_main = utc("2024-01-10 11:00:00");
        e.event_code = Mtype_of_event_code.d_break;
        e.availability_time = 600;
        e.break_history.next_minbreak = Mtype_of_break.min30;
        e.break_history.next_break_time = 1800;
        e.continuously_driving = 900;
        e.meghosszabbitott_napivezetesiido = 20000;
        e.manual_alarm = Mtype_of_manual_alarm.min30;
        e.base_alarm_time = 1800;
        new MTheoreticals(e);
        assertEquals(16200, MGlobalDriverData.remaining_continuous_driving_time);
        assertEquals(Mtype_of_driving.continuouslydriving, MGlobalDriverData.case_of_continuous_driving_limit);
        assertEquals(20000, MGlobalDriverData.remaining_daily_driving_time);
    }

    @Test
    public void aBreakOf35MinutesBeforeWorkIsOnlyTheFirstPartOfASplitBreak() throws Exception {
        // 06:00-08:00 drive, 35 min break, work from 08:35: a 30 min second part is still due
        incrementer(driving("2024-01-10 06:00:00"), "2024-01-10 09:00:00", "08:00 Rest", "08:35 Working");
        assertEquals(16200 - 7200, MGlobalDriverData.event.continuously_driving);
        assertEquals(Mtype_of_break.min30, MGlobalDriverData.event.break_history.next_minbreak);
    }

    // ---- reduced daily rest ------------------------------------------------------------------

    @Test
    public void aDividedDailyRestOf3And9HoursUsesNoReducedDailyRest() throws Exception {
        // the 9 h part starts 20:00, with 10 h of the day left, after a 3 h part 10:00-13:00
        incrementer(driving("2024-01-09 06:00:00"), "2024-01-10 05:30:00",
                "10:00 Rest", "13:00 Driving", "15:00 Working", "20:00 Rest", "+1 05:00 Driving");
        assertEquals(3, MGlobalDriverData.event.no_reduced_daily_rest);
    }

    @Test
    public void aNineHourRestStartedWithLessThan11HoursOfTheDayLeftIsAReducedDailyRest() throws Exception {
        // the day starts 06:00; the rest starts 20:00 (10 h of the 24 h left) and lasts 9 h
        incrementer(driving("2024-01-09 06:00:00"), "2024-01-10 05:30:00",
                "10:00 Rest", "10:45 Working", "20:00 Rest", "+1 05:00 Driving");
        MAETRstr e = MGlobalDriverData.event;
        assertEquals("one of the three reduced daily rests is used", 2, e.no_reduced_daily_rest);
        assertEquals("the new day has 9 h less the 30 min driven", 32400 - 1800, e.napivezeteseiido);
        assertEquals("reduced rests left: the next rest starts within 15 h", 54000 - 1800, e.d_napi_pihenoido);
        assertEquals(86400 - 1800, e.oneday_rest);

        // an 11 h rest that starts with 12 h of the day left uses up no reduced rest
        reset();
        incrementer(driving("2024-01-09 06:00:00"), "2024-01-10 05:30:00",
                "10:00 Rest", "10:45 Working", "18:00 Rest", "+1 05:00 Driving");
        assertEquals(3, MGlobalDriverData.event.no_reduced_daily_rest);
        assertEquals(32400 - 1800, MGlobalDriverData.event.napivezeteseiido);

        // the projection of a rest going on judges it so too: read 12 h into a rest begun with
        // 14 h of the day left (the counter at the read 2 h), the 11 h suggested already taken
        reset();
        MAETRstr resting = new MAETRstr();
        resting.date = utc("2024-01-10 08:00:00");
        resting.start_main = utc("2024-01-09 20:00:00");
        resting.event_code = Mtype_of_event_code.rest;
        resting.oneday_rest = resting.actual_dt = 7200;
        MGlobalDriverData.suspected_break_rest_time = 39600;
        new MTheoreticals(resting);
        assertEquals(3, MGlobalDriverData.no_reduced_daily_rest);
    }

    // ---- weekly and fortnightly driving --------------------------------------------------------

    @Test
    public void weeklyAndFortnightlyDrivingLimits() throws Exception {
        // driving Sunday 23:00 to Monday 01:00: the new week keeps 56 h less the hour driven in
        // it, the fortnight starting this week 90 h less that hour, the running fortnight loses
        // both hours
        JSONObject sunday = driving("2024-01-14 23:00:00");
        sunday.put("heti_vezetesiido", 20000);
        sunday.put("ketheti_vezetesiido_paros", 30000);
        sunday.put("ketheti_vezetesiido_paratlan", 100000);
        sunday.put("lehetseges_meghosszabbitott_napivezetesiido_szama", 0);
        incrementer(sunday, "2024-01-15 01:00:00");
        MAETRstr e = MGlobalDriverData.event;
        assertEquals(201600 - 3600, e.heti_vezetesiido);
        assertEquals("even week 1254 restarts the odd-started fortnight", 324000 - 3600, e.ketheti_vezetesiido_paratlan);
        assertEquals(30000 - 7200, e.ketheti_vezetesiido_paros);
        assertEquals("two extended days again", 2, e.lehetseges_meghosszabbitott_napivezetesiido_szama);

        // on a chosen 45 min break with 2.5 h left of the fortnight, less than of the day or week
        MAETRstr b = new MAETRstr();
        b.date = utc("2024-01-10 12:00:00");
        b.start_main = utc("2024-01-10 11:40:00");
        b.event_code = Mtype_of_event_code.d_break;
        b.availability_time = 1200;
        b.manual_alarm = Mtype_of_manual_alarm.min45;
        b.base_alarm_time = 2700;
        b.lehetseges_meghosszabbitott_napivezetesiido_szama = 0;
        b.napivezeteseiido = 20000;
        b.heti_vezetesiido = 30000;
        b.ketheti_vezetesiido_paros = 9000;
        b.ketheti_vezetesiido_paratlan = 200000;
        new MTheoreticals(b);
        assertEquals(Mtype_of_driving.fortnight_driving, MGlobalDriverData.case_of_daily_driving_limit);
        assertEquals(9000, MGlobalDriverData.remaining_daily_driving_time);
        assertEquals(Mtype_of_driving.fortnight_driving, MGlobalDriverData.case_of_continuous_driving_limit);
        assertEquals(9000, MGlobalDriverData.remaining_continuous_driving_time);
    }

    // ---- reduced weekly rest and its compensation ----------------------------------------------

    @Test
    public void aReducedWeeklyRestOverTheWeekChangeIsCountedAndTheNextOneMustBeRegular() throws Exception {
        // a regular weekly rest in the odd-started fortnight, then Sunday 08:00 to Monday 10:00
        // (26 h)
        JSONObject sunday = driving("2024-01-14 08:00:00");
        sunday.put("start_main", "2024-01-14 06:00:00");
        sunday.put("no_weekly_rest_fortnight_odd", 1);
        sunday.put("d_heti_pihenoido", 100000);
        incrementer(sunday, "2024-01-15 10:30:00", "08:00 Rest", "+1 10:00 Driving");
        MAETRstr e = MGlobalDriverData.event;
        assertEquals(1, e.no_reduced_weekly_rest_fortnight_odd);
        assertEquals(1, e.no_reduced_weekly_rest_fortnight_even);
        assertEquals("six days to the next weekly rest", 518400 - 1800, e.d_heti_pihenoido);

        new MTheoreticals(null);
        assertEquals(Mtype_of_break_limit.noweeklyrest, MGlobalDriverData.CaseOfWeeklyRestLimit);
    }

    @Test
    public void theNextWeeklyRestMustBeRegularOnlyWhenAFortnightHoldsAReducedOneAndNoRegularOne() throws Exception {
        // Fri 18 Dec 2026 (even week 1406), on a chosen 45 min break, the weekly rest due first. A
        // reduced weekly rest ended Mon 7 Dec, a regular one Mon 14 Dec: the fortnight begun last
        // week (even) holds both, the one begun this week (odd) the regular one
        MAETRstr e = new MAETRstr();
        e.date = utc("2026-12-18 12:00:00");
        e.start_main = utc("2026-12-18 11:40:00");
        e.event_code = Mtype_of_event_code.d_break;
        e.availability_time = 1200;
        e.manual_alarm = Mtype_of_manual_alarm.min45;
        e.base_alarm_time = 2700;
        e.d_heti_pihenoido = 20000;
        e.no_reduced_weekly_rest_fortnight_even = e.no_weekly_rest_fortnight_even = e.no_weekly_rest_fortnight_odd = 1;
        new MTheoreticals(e);
        assertEquals(Mtype_of_break_limit.non, MGlobalDriverData.CaseOfWeeklyRestLimit);
        assertEquals(Mtype_of_break_limit.reduced_weeklyrest, MGlobalDriverData.CaseOfDailyRestLimit);
        assertEquals("a reduced weekly rest may come next", 86400, MGlobalDriverData.next_mini_daily_rest);

        // the other way round, regular Mon 7 Dec and reduced Mon 14 Dec: the fortnight begun this
        // week holds the reduced one alone
        e.no_weekly_rest_fortnight_odd = 0;
        e.no_reduced_weekly_rest_fortnight_odd = 1;
        new MTheoreticals(e);
        assertEquals(Mtype_of_break_limit.noweeklyrest, MGlobalDriverData.CaseOfWeeklyRestLimit);
        assertEquals(Mtype_of_break_limit.noweeklyrest, MGlobalDriverData.CaseOfDailyRestLimit);
        assertEquals("the next weekly rest has to be regular", 162000, MGlobalDriverData.next_mini_daily_rest);
    }

    @Test
    public void anOwedCompensationIsAttachedToTheNextDailyRestUntilARestPaysItOff() throws Exception {
        // 21 h owed for a 24 h weekly rest; it has to be attached to an 11 h rest that starts
        // within 20000 s, earlier than the daily rest would be due (40000 s)
        MAETRstr e = owing("2024-01-10 12:00:00");
        e.start_main = utc("2024-01-10 11:40:00");
        e.availability_time = 1200;
        e.manual_alarm = Mtype_of_manual_alarm.min45;
        e.base_alarm_time = 2700;
        new MTheoreticals(e);
        assertEquals(Mtype_of_break_limit.compensationanddailyrest1, MGlobalDriverData.CaseOfDailyRestLimit);
        assertEquals(Mtype_of_driving.compensationanddailyrest1, MGlobalDriverData.case_of_daily_driving_limit);
        assertEquals("11 h + 21 h", 39600 + 75600, MGlobalDriverData.next_mini_daily_rest);
        assertEquals("the deadline ran on during the rest of the break", 20000 - 1500, MGlobalDriverData.remaining_daily_driving_time);
        assertEquals(utc("2024-01-10 17:33:00").getTimeInMillis(), MGlobalDriverData.daily_rest_start.getTimeInMillis());

        // the daily rest chosen together with the compensation pays it off; a rest of 24 h or
        // more, it leaves the three reduced daily rests
        MAETRstr paid = owing("2024-01-10 12:00:00");
        paid.start_main = utc("2024-01-10 12:00:00");
        paid.manual_alarm = Mtype_of_manual_alarm.daily_rest;
        paid.base_alarm_time = 39600;
        paid.compensation1_alarm_time = 75600;
        new MTheoreticals(paid);
        assertEquals(Mtype_of_break_limit.reduced_dailyrest, MGlobalDriverData.CaseOfDailyRestLimit);
        assertEquals(32400, MGlobalDriverData.next_mini_daily_rest);
        assertEquals("15 h after the 32 h rest", utc("2024-01-12 11:00:00").getTimeInMillis(), MGlobalDriverData.daily_rest_start.getTimeInMillis());
    }

    // ---- driver data ---------------------------------------------------------------------------

    private static MAETRstr owing(String date) {
        MAETRstr e = new MAETRstr();
        e.date = utc(date);
        e.event_code = Mtype_of_event_code.d_break;
        e.no_reduced_daily_rest = 0;
        e.d_napi_pihenoido = 40000;
        e.CompensationTime1 = 75600;
        e.CompensationDeadline1_9 = 26000;
        e.CompensationDeadline1_11 = 20000;
        e.CompensationDeadline1_24 = 300000;
        e.CompensationDeadline1_45 = 400000;
        return e;
    }

    /** The server's state of a driver who starts driving at the given time with every limit whole. */
    private static JSONObject driving(String date) throws Exception {
        JSONObject j = new JSONObject();
        j.put("date", date);
        j.put("start_main", date);
        j.put("event_code", "driving");
        j.put("HostCountry_code", "0");
        j.put("Country_code", 0);
        j.put("break_history_next_minbreak", "min15");
        j.put("break_history_next_break_time", 900);
        j.put("continuously_driving", 16200);
        j.put("continuously_driving_night", 10800);
        j.put("napivezeteseiido", 32400);
        j.put("meghosszabbitott_napivezetesiido", 36000);
        j.put("heti_vezetesiido", 201600);
        j.put("ketheti_vezetesiido_paros", 324000);
        j.put("ketheti_vezetesiido_paratlan", 324000);
        j.put("d_napi_pihenoido", 54000);
        j.put("oneday_rest", 86400);
        j.put("staff_d_napi_pihenoido", 75600);
        j.put("staff_oneday_rest", 108000);
        j.put("d_heti_pihenoido", 518400);
        j.put("d_heti_pihenoido_busz", 1036800);
        j.put("lehetseges_meghosszabbitott_napivezetesiido_szama", 2);
        j.put("no_reduced_daily_rest", 3);
        j.put("ContinuouslyWorkingTime", 21600);
        j.put("SumDailyWorkingTime", 36000);
        j.put("SumWeeklyWorkingTime", 216000);
        return j;
    }

    /**
     * Decodes the server's state as the program does on its answer, queues the activity changes
     * the phone saw ("HH:mm Activity", "+1 " for the next day) and runs the incrementer up to now.
     */
    private static void incrementer(JSONObject server, String now, String... changes) throws Exception {
        String json = server.toString();
        MGlobalDriverData.JsonResponse = json;
        MToolJson.Decoder(json, false);
        String day = server.getString("date").substring(0, 10);
        for (String change : changes) {
            String d = day;
            if (change.startsWith("+1 ")) {
                change = change.substring(3);
                Calendar next = utc(day + " 00:00:00");
                next.add(Calendar.DATE, 1);
                d = String.format("%tF", next);
            }
            String[] p = change.split(" ");
            MGlobalDriverData.DynamicEventsList.add(new MDynamicEventStr(0, "D1", false, 0, 0,
                    MDriverEvent.CardStatementType.Inserted, utc(d + " " + p[0] + ":00"),
                    MDriverEvent.DriverEventType.valueOf(p[1]), 0, "ABC123", "M"));
        }
        MIncrementerProcess.Incrementer(RuntimeEnvironment.getApplication(), null, utc(now));
    }

    private static Calendar utc(String s) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(5, 7)) - 1, Integer.parseInt(s.substring(8, 10)),
                Integer.parseInt(s.substring(11, 13)), Integer.parseInt(s.substring(14, 16)), Integer.parseInt(s.substring(17, 19)));
        return c;
    }
}
