package eu.renvirel.stygy.aetrcontrolcardreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Message;
import android.provider.CalendarContract;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import CalleTec.LGlobalData;
import eu.renvirel.stubs.CalendarProviderStandIn;
import eu.renvirel.stygy.aetrcontrolcardreader.Diary.IntroduceDiaryFunction;
import eu.renvirel.stygy.aetrcontrolcardreader.Diary.NextDriverCardDownload;
import eu.renvirel.stygy.aetrcontrolcardreader.Diary.RenewDriverCard;
import eu.renvirel.stygy.aetrcontrolcardreader.Diary.SetUseCalendar;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.GetDddFromAssets;
import eu.renvirel.testsupport.Screen;

/** The diary's deadlines go into the phone's calendar (calendar provider stand-in). */
@RunWith(RobolectricTestRunner.class)
public class CardReaderDiaryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Events in the calendar: calendar id, title, description, first and last day. */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        // No selection is given, so events from every calendar are listed; the five columns are
        // read back by index in the order they are named here.
        try (Cursor c = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{
                CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND}, null, null, null)) {
            while (c.moveToNext())
                events.add(c.getLong(0) + " | " + c.getString(1) + " | " + c.getString(2) + " | " + at(c.getLong(3)) + " | " + at(c.getLong(4)));
        }
        return events;
    }

    private static LocalDateTime at(long millis) {
        // Converts to the JVM's default zone and zeroes seconds and nanos, so
        // LocalDateTime.toString prints just hours and minutes (such as T07:00), matching the
        // expected strings built with atTime.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).withSecond(0).withNano(0);
    }

    private static int diaryRows() {
        // The same database file the program writes, opened read-only beside the program's own
        // connection.
        File file = new File(LGlobalData.AETRControlfolder, "RenviRel.db3");
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select count(*) from Diary where Deleted = 0", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    @Test
    public void aDeadlineGoesIntoTheCalendarAndLeavesItWithItsDiaryEntry() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        CardReaderProgram program = CardReaderProgram.start();
        // the card download is booked 28 days from the UTC day of the read and checked below: keep both on one day
        while (System.currentTimeMillis() % 86_400_000L > 86_280_000L) Thread.sleep(1000);
        // A driver card has been read: the reader manager hands the service the card's file, as
        // LManageUSBCradReader does; the service saves it and books the card's deadlines in the diary.
        byte[] card = new GetDddFromAssets(app.getAssets()).ddd;
        // Card number, names, a file name, and the raw and gzipped card bytes; the driver's name
        // is looked for later in the calendar title and the diary lists.
        DDDDatabaseFileStr file = new DDDDatabaseFileStr("H1DEMO0000471101", 1, "BELA", "MINTA",
                "C_20250101_0000_B_MINTA_H1DEMO0000471101", card, CCompressData.gzip(card));
        // The message's what is the enum ordinal the service handler switches on; obj carries the
        // file.
        Message read = Message.obtain(null, CGlobalHandlerTypes.CardReadingWasSuccessfull.ordinal());
        read.obj = file;
        CGlobalDatas.handlerMyService.sendMessage(read);
        // Two live rows: the card download and the card renewal, which the later steps find one of
        // each.
        program.idleUntil("the card's deadlines are in the diary", () -> diaryRows() == 2);
        assertTrue("nothing is written before the driver chose the calendar", events().isEmpty());

        // The diary's introduction goes on to the program at its next button.
        program.openMenu("Diary introduction");
        // Feeding the intent the program started to buildActivity gives the screen the extras the
        // program put in it.
        IntroduceDiaryFunction introduction = Robolectric.buildActivity(IntroduceDiaryFunction.class, program.nextStartedActivity()).setup().get();
        introduction.findViewById(R.id.introduce_diary_next).performClick();
        // Lets the click's dialog show before its neutral button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        program.idleUntil("the introduction closes", introduction::isFinishing);
        assertEquals("start", shadowOf(introduction).getResultIntent().getStringExtra("message"));
        // The flag reaches the database through the program's writer thread, so it is polled
        // rather than read once.
        CardReaderProgram.waitForSetting("Application_has_been_introduced", "YES");

        // The driver turns the calendar on, with a warning 5 days before the card download.
        program.openMenu("Calendar");
        SetUseCalendar settings = Robolectric.buildActivity(SetUseCalendar.class, program.nextStartedActivity()).setup().get();
        // The box is already ticked, so the test only enters the warning days.
        assertTrue("not chosen yet: shown as on", ((CheckBox) settings.findViewById(R.id.Set_use_calendar)).isChecked());
        ((EditText) settings.findViewById(R.id.set_next_driver_card_download)).setText("5");
        // Leaving the screen by back press is what stores the settings and starts the calendar
        // writes awaited next.
        settings.onBackPressed();
        program.idleUntil("the deadlines are in the calendar", () -> events().size() == 2);

        System.out.println("--- calendar ---\n" + String.join("\n", events()));
        // The card download is due in 28 days (UTC), warned 5 days before, in the driver's own calendar.
        Calendar deadline = CAccessories.CalendarNowUTCAddDays(28);
        // Calendar.MONTH counts from 0, hence the + 1.
        LocalDate day = LocalDate.of(deadline.get(Calendar.YEAR), deadline.get(Calendar.MONTH) + 1, deadline.get(Calendar.DAY_OF_MONTH));
        String download = events().stream().filter(e -> e.contains(app.getString(R.string.Download_driver_card))).findFirst().orElse("none");
        // The event must sit in calendar id 2, and its title must begin with the driver's name.
        assertTrue(download, download.startsWith("2 | Béla Minta"));
        // With the download due in 28 days and a 5-day warning, the event runs from 07:00 on day
        // 23 to 07:00 on day 28.
        assertTrue(download, download.endsWith(" | " + day.minusDays(5).atTime(7, 0) + " | " + day.atTime(7, 0)));
        CardReaderProgram.waitForSetting("Deadline_is_written_into_Google_Calendar", "yes");
        assertEquals("5", CardReaderProgram.savedSetting("warning_before_nextcardreading"));

        // The driver deletes the deadline from the diary: it leaves the calendar too.
        program.openMenu("Next driver card download");
        NextDriverCardDownload diary = Robolectric.buildActivity(NextDriverCardDownload.class, program.nextStartedActivity()).setup().get();
        ListView list = diary.findViewById(R.id.NextCardDownloadListView);
        // The adapter is set asynchronously, so the wait is for one row.
        program.idleUntil("the diary shows the deadline", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Lets the list lay out its rows before the first child is read below.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("--- NextDriverCardDownload ---\n" + Screen.texts(diary));
        assertTrue(Screen.texts(diary).contains("BÉLA MINTA"));
        // Tapping the driver's name asks whether to delete the entry.
        list.getChildAt(0).findViewById(R.id.nextdownload_name).performClick();
        program.idleUntil("the delete question", () -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the renewal event should remain.
        program.idleUntil("the deadline leaves the calendar", () -> events().size() == 1);
        assertTrue(events().get(0).contains(app.getString(R.string.Renew_driver_card)));

        // The card's renewal stays booked, and its screen lists it.
        program.openMenu("Renew driver card");
        RenewDriverCard renewal = Robolectric.buildActivity(RenewDriverCard.class, program.nextStartedActivity()).setup().get();
        ListView renewals = renewal.findViewById(R.id.RenewDriverCardListView);
        // As with the download list, the adapter arrives later and must hold exactly one row.
        program.idleUntil("the renewal is listed", () -> renewals.getAdapter() != null && renewals.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screen.texts(renewal).contains("BÉLA MINTA"));
    }
}
