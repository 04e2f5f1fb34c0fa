package eu.renvirel.wtcd.minimanager.Shows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stubs.UsbCardReaderShadows;
import eu.renvirel.stygy.commonlibrary.MikiDrawer.CMActivityEventDrawerWhole;
import eu.renvirel.testsupport.Screen;
import eu.renvirel.wtcd.minimanager.DriverAnswer;
import eu.renvirel.wtcd.minimanager.EvaluationRun;
import eu.renvirel.wtcd.minimanager.Google_voice.Voice_toast;
import eu.renvirel.wtcd.minimanager.MiniManagerRun;
import eu.renvirel.wtcd.minimanager.Taps;
import eu.renvirel.wtcd.minimanager.UsbCardReading;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

/**
 * The infringements of the main screen's fines button for a driver with two fines in the last
 * 28 days, the fine's law text, and the spoken evaluations (Fine_Evaluation, General_Evaluation)
 * whose sentences the program asks the back end to speak, again on the voice toast's replay button;
 * a fine's row opens the events of the card read around the fine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinesJobTest {
    private EvaluationRun program;
    private BackendStandIn backend;
    private UsbCardReading usb;

    @After
    public void stop() {
        if (usb != null) usb.unplugTheReader();
        if (program != null) program.stop();
        if (backend != null) backend.stop();
    }

    /** A driver driving since 10:00 with two infringements in the last 28 days. */
    public static DriverAnswer driverWithTwoFines(String date) {
        return new DriverAnswer(date, "driving", "2024-01-10 10:00:00")
                .put("sum28DaysFine", 30000)
                // Monday 8 Jan: 4 h 45 min driving without a break
                .add("fines28", "Fine_type", "Fine_break", "date", "2024-01-08 10:45:00", "StartMainEvent", "2024-01-08 06:00:00",
                        "From", "2024-01-08 06:00:00", "EndOfRightTime", "2024-01-08 10:30:00", "To", "2024-01-08 10:45:00", "FaultTime", 17100,
                        "overdrivingstatement", "there_was_not_enough_break", "startevent", "2024-01-08 06:00:00", "stopevent", "2024-01-08 10:45:00",
                        "dt", 900, "fine", 1, "finelevel", 1, "international_transport_driver", true)
                // the night to Tuesday 9 Jan: a reduced daily rest of 8 h instead of at least 9 h
                .add("fines28", "Fine_type", "Fine_dailyrest_reduced", "date", "2024-01-09 05:00:00", "StartMainEvent", "2024-01-08 21:00:00",
                        "From", "2024-01-08 06:00:00", "EndOfRightTime", "2024-01-08 20:00:00", "To", "2024-01-09 05:00:00", "FaultTime", 28800,
                        "overdrivingstatement", "Null", "startevent", "2024-01-08 21:00:00", "stopevent", "2024-01-09 05:00:00",
                        "dt", 28800, "rest_last", 28800, "fine", 3, "finelevel", 3, "international_transport_driver", true);
    }

    @Test
    public void finesButtonListsTheInfringementsWithTheirLawAndSpokenEvaluation() throws Exception {
        backend = BackendStandIn.start();
        program = EvaluationRun.start(driverWithTwoFines("2024-01-10 12:00:00"), "2024-01-10 12:00:00", true);
        // the voice of the driver's language exists (what the voice check saves)
        MiniGlobalDatas.database.SAVE_Is_voice_exist("en", true);
        // any sound plays for 0.1 s (what Robolectric's media player shadow needs to know)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));

        Activity fines = EvaluationRun.open(program.tap(EvaluationRun.FINES), ShowFines.class).get();
        ListView list = fines.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        String texts = Screen.texts(fines);
        System.out.println("--- fines ---\n" + texts);
        // the picture shows the list in its place on the screen (populateItems lays it out 100 px wide at the top)
        list.requestLayout();
        EvaluationRun.idle();
        Screen.png(fines, new File("target/m8-fines.png"));
        // newest first: the 8 h daily rest, then the 15 min driven past 4.5 h (times UTC)
        assertTrue(texts, texts.contains("Insufficient reduced daily rest period of less than 9h if reduce allowed [561-8-2/9]"
                + "\n08:00\n08/01/2024, 21:00 - 09/01/2024, 05:00\n"
                + "Exceed uninterrupted driving time of 4.5 hours before taking the break [561-7]"
                + "\n00:15\n08/01/2024, 06:00 - 08/01/2024, 10:45\n"));

        // the newest fine's law
        Activity law = EvaluationRun.tapAndOpen(fines, list.getChildAt(0).findViewById(R.id.containerPeriod), Show_Fine_Tutorial.class).get();
        String lawTexts = Screen.texts(law);
        assertTrue(lawTexts, lawTexts.startsWith("561/2006\nArticle 8 2.,3.,4.\n"));
        assertTrue(lawTexts, lawTexts.contains("A driver may have at most three reduced daily rest periods between any two weekly rest periods"));

        // its spoken evaluation (the list takes one tap each 2 s): an 8 h rest is a dangerous one
        MiniManagerRun.pause(2100);
        list.getChildAt(0).findViewById(R.id.imageViewRate).performClick();
        EvaluationRun.waitUntil("the evaluation is spoken", () -> spoken().size() >= 4);
        assertEquals(sorted(List.of("This is a very dangerous infringement", "Never start work before at least 9 hours of rest",
                "Inspectors do not accept it as a daily rest period",
                "Insufficient reduced daily rest period of less than 9h if reduce allowed.")), sorted(spoken()));

        // the general evaluation of the 28 days: a 28 day fine sum of 30000 (below 50000) and two types of fine
        fines.findViewById(R.id.showfines_explanation).performClick();
        EvaluationRun.waitUntil("the general evaluation is spoken", () -> spoken().size() >= 8);
        assertEquals(sorted(List.of("Unfortunately you have not respected the rules of the mobility package", "You have a low penalty risk",
                "Listen to a detailed vocal analysis of the infringements", "Your number of fault types are 2")), sorted(spoken().subList(4, 8)));

        // the voice toast it opened: its replay button has the evaluation said again, its cancel button closes it
        Activity toast = Robolectric.buildActivity(Voice_toast.class, Taps.started(Voice_toast.class)).setup().get();
        toast.findViewById(R.id.ReplayToast_id).performClick();
        EvaluationRun.waitUntil("the general evaluation is said again", () -> spoken().stream().filter("Your number of fault types are 2"::equals).count() == 2);
        toast.findViewById(R.id.voice_toast_cancel).performClick();
        assertTrue(toast.isFinishing());
    }

    /** A daily rest of 10 h 45 min whose last part was 8 h: both the minor-infringement advice and the danger warning are said. */
    @Test
    public void aShortDailyRestKeepsItsDangerWarningBesideTheMinorAdvice() {
        backend = BackendStandIn.start();
        program = EvaluationRun.start(new DriverAnswer("2024-01-10 12:00:00", "driving", "2024-01-10 10:00:00")
                .add("fines28", "Fine_type", "Fine_dailyrest_normal", "date", "2024-01-09 05:00:00", "StartMainEvent", "2024-01-08 18:15:00",
                        "From", "2024-01-08 06:00:00", "EndOfRightTime", "2024-01-08 18:00:00", "To", "2024-01-09 05:00:00", "FaultTime", 38700,
                        "overdrivingstatement", "Null", "startevent", "2024-01-08 18:15:00", "stopevent", "2024-01-09 05:00:00",
                        "dt", 38700, "rest_last", 28800, "fine", 1, "finelevel", 1, "international_transport_driver", false), "2024-01-10 12:00:00", true);
        MiniGlobalDatas.database.SAVE_Is_voice_exist("en", true);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));

        Activity fines = EvaluationRun.open(program.tap(EvaluationRun.FINES), ShowFines.class).get();
        ListView list = fines.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        MiniManagerRun.pause(2100);
        list.getChildAt(0).findViewById(R.id.imageViewRate).performClick();
        EvaluationRun.waitUntil("the 13 sentences are spoken", () -> spoken().size() >= 13);
        assertEquals(sorted(List.of("This is a very dangerous infringement", "Never start work before at least 9 hours of rest",
                "Inspectors do not accept it as a daily rest period", "This is an insignificant infringement",
                "You can probably avoid a penalty if you prepare a justification",
                "Justification should be done by giving the reason on the tachograph printout", "Keep the documents for at least one year",
                "Warning", "Inspectors will usually not accept any justification if there are too many minor infringements",
                "A driver may have at most three reduced daily rest periods between any two weekly rest periods",
                "On more than three occasions since the previous weekly rest period your daily rest period was less than 11 hours",
                "Insufficient daily rest period of less than 11h if reduced daily rest period not allowed.",
                "The overview and planning functions show you the options for how many times you can take a 9 hour daily rest period from the previous weekly rest period")),
                sorted(spoken()));
    }

    /** A fine's row shows the card read around the fine: the demo card's daily rest of 8.5 hours up to 13 March 2025, 08:30 UTC. */
    @Test
    @Config(shadows = {UsbCardReaderShadows.Connection.class, UsbCardReaderShadows.Request.class})
    public void aFinesRowShowsTheEventsOfTheCardRead() throws Exception {
        program = EvaluationRun.start(new DriverAnswer("2025-03-14 05:30:00", "rest", "2025-03-13 16:30:00")
                .add("fines28", "Fine_type", "Fine_dailyrest_reduced", "date", "2025-03-13 08:30:00", "StartMainEvent", "2025-03-13 00:00:00",
                        "From", "2025-03-13 00:00:00", "EndOfRightTime", "2025-03-13 00:00:00", "To", "2025-03-13 08:30:00", "FaultTime", 30600,
                        "overdrivingstatement", "Null", "startevent", "2025-03-13 00:00:00", "stopevent", "2025-03-13 08:30:00",
                        "dt", 30600, "rest_last", 30600, "fine", 3, "finelevel", 3, "international_transport_driver", true), null);
        usb = new UsbCardReading(program.run);
        usb.chooseTheUsbReaderInTheSettings();
        usb.plugInTheReader();
        usb.readTheCard(1);

        Activity fines = EvaluationRun.open(program.tap(EvaluationRun.FINES), ShowFines.class).get();
        ListView list = fines.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        Activity events = EvaluationRun.tapAndOpen(fines, list.getChildAt(0).findViewById(R.id.containerFineItem), CMActivityEventDrawerWhole.class).get();
        GridView grid = events.findViewById(eu.renvirel.stygy.commonlibrary.R.id.GridViewEventList);
        shadowOf(grid).populateItems();
        String texts = Screen.texts(events);
        System.out.println("--- the fine's events ---\n" + texts);
        // in the vehicles' time (UTC+1): the rest from 01:00, 8.5 hours long, and the driving after it
        assertTrue(texts, texts.contains("\n01:00:00\ndt = 08:30\n"));
        assertTrue(texts, texts.contains("\n09:45:00\ndt = 04:00\n13:45:00\n"));
    }

    /** Each sentence asks for its sound from a worker thread of its own, so they reach the back end in any order. */
    private static List<String> sorted(List<String> texts) {
        List<String> out = new ArrayList<>(texts);
        java.util.Collections.sort(out);
        return out;
    }

    private List<String> spoken() {
        List<String> out = new ArrayList<>();
        for (BackendStandIn.Request r : backend.requests("translation-sound")) out.add(String.valueOf(r.body.get("text")));
        return out;
    }
}
