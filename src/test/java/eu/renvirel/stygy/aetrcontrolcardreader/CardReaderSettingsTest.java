/*
 * Drives the card-reader program's settings screens from MainActivity's menu and checks what they
 * save. Each test starts the program through CardReaderProgram and opens a menu entry. It then
 * builds the started screen itself from the recorded intent, clicks its controls and hands any
 * result back with receiveResult. Saved values are checked in the database through waitForSetting
 * and savedSetting, or in the global fields of LGlobalData and CGlobalDatas. Those statics outlive
 * a single screen, so a test may read them after the screen that wrote them has finished.
 */
package eu.renvirel.stygy.aetrcontrolcardreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import CalleTec.LGlobalData;
import eu.renvirel.stygy.aetrcontrolcardreader.Diary.SetUseCalendar;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.About;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.AlarmSettings;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.CardReader_Configuration;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.ChooseBluetoothDevice;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.Front005Introducing;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.InternetSetting;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.ReadTachographFrom;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.SettingActivity;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.Subscription;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.Tutorial;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.set_days;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.testsupport.Screen;

/** The card-reader program's settings, reached through MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderSettingsTest {

    /** MyService's "Devices" log lines after the first one equal to from. */
    private static List<String> devicesLogAfter(String from) {
        // Only the message texts are kept, in logging order, so they can be searched with plain
        // string equality.
        List<String> lines = ShadowLog.getLogsForTag("Devices").stream().map(l -> l.msg).collect(Collectors.toList());
        // indexOf finds the first occurrence only; a later repeat of the same line does not move
        // the starting point.
        int i = lines.indexOf(from);
        // A missing marker gives an empty list rather than the whole log. For example, with lines
        // [a, X, b, c] and from = X, the result is the view [b, c]. It is a subList view over a
        // fresh list, so later logging does not change it.
        return i < 0 ? List.of() : lines.subList(i + 1, lines.size());
    }

    @Test
    public void chosenDeviceIsSavedAndStartedAgain() throws InterruptedException {
        CardReaderProgram program = CardReaderProgram.start();
        program.openMenu("Card reader");
        ShadowActivity.IntentForResult settings = shadowOf(program.activity).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());

        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class, settings.intent).setup();
        SettingActivity setting = screen.get();
        // The program starts with the USB reader as its device, so its box is checked before
        // anything is chosen.
        assertTrue("the saved USB reader is checked", ((CheckBox) setting.findViewById(R.id.usb_cardreader)).isChecked());
        // The tachograph itself as reader: the service starts no reader manager for it, so no
        // Bluetooth device is needed once it is chosen.
        setting.findViewById(R.id.renvirel_tachograph).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the dialog's positive button posted, so that the chooser start is recorded
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult chooser = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(ChooseBluetoothDevice.class.getName(), chooser.intent.getComponent().getClassName());
        // The chooser is told which kind of device it is choosing for under the
        // DiscoveredBluetoothDevice key, with the same value the save later reports.
        assertEquals("tachograph_bluetooth", chooser.intent.getStringExtra(CGlobalHandlerTypes.DiscoveredBluetoothDevice.name()));

        // The tachograph the search finds, chosen in the list and confirmed in the direct connection
        // popup; the chooser answers once it is paired.
        ChooseBluetoothDevice choose = Robolectric.buildActivity(ChooseBluetoothDevice.class, chooser.intent).setup().get();
        BluetoothDevice tachograph = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(tachograph).setName("DTCO 4.1 BT");
        // Sent as Bluetooth discovery would send it, so the chooser's own receiver adds the device
        // to its list.
        choose.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, tachograph));
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = choose.findViewById(R.id.chooseStyListView);
        // The ListView creates no rows until it is laid out; populateItems makes row 0, the found
        // tachograph, clickable.
        shadowOf(found).populateItems();
        shadowOf(found).performItemClick(0);
        // The item click opens the direct connection popup for a result; answering RESULT_OK
        // stands for the user confirming it.
        ShadowActivity.IntentForResult popup = shadowOf(choose).getNextStartedActivityForResult();
        shadowOf(choose).receiveResult(popup.intent, Activity.RESULT_OK, null);
        Thread.sleep(5000); // the chooser answers 5 s after the pairing starts
        // idleUntil keeps running the main looper, where the pairing answer is handled, until the
        // chooser finishes itself.
        program.idleUntil("the chooser answers with the paired tachograph", choose::isFinishing);
        // The chooser's result code and intent are passed on unchanged, as Android would pass them
        // to the screen that asked.
        shadowOf(setting).receiveResult(chooser.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        setting.findViewById(R.id.setting_save).performClick();
        assertTrue(setting.isFinishing());
        // Saving finishes the screen with RESULT_OK and names the chosen device under the
        // "message" extra.
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        Intent result = shadowOf(setting).getResultIntent();
        assertEquals("tachograph_bluetooth", result.getStringExtra("message"));
        // As on Android: the result reaches MainActivity before the finished screen is destroyed.
        shadowOf(program.activity).receiveResult(settings.intent, Activity.RESULT_OK, result);
        // Destroying the screen runs SettingActivity.onDestroy, which starts the device once; the
        // looper idle lets that run.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // Blocks until the service has written the device into the database; the address and name
        // are read only after that.
        CardReaderProgram.waitForSetting("device", "tachograph_bluetooth");
        assertEquals("00:11:22:AA:BB:CC", CardReaderProgram.savedSetting("usablecradreadermacaddress"));
        assertEquals("DTCO 4.1 BT", CardReaderProgram.savedSetting("usablecradreadername"));
        // The device is started twice after the save: by SettingActivity.onDestroy and by
        // SaveAndStartDevice once the device is saved (MyService logs both under "Devices").
        program.idleUntil("the saved device is started again", () -> devicesLogAfter("SaveAndStartDevice:tachograph_bluetooth")
                .stream().filter("startdevice device = tachograph_bluetooth"::equals).count() == 2);

        // Opened again and saved without choosing a device: the tachograph's address stays.
        program.openMenu("Card reader");
        // A new SettingActivity is built from the next started intent, so nothing is carried over
        // from the first screen's fields.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, shadowOf(program.activity).getNextStartedActivityForResult().intent).setup().get();
        again.findViewById(R.id.setting_save).performClick();
        // The address and name in LGlobalData are still the tachograph's after a save without a
        // choice.
        assertEquals("00:11:22:AA:BB:CC", LGlobalData.usablecradreadermacaddress);
        assertEquals("DTCO 4.1 BT", LGlobalData.usablecradreadername);
    }

    @Test
    public void downloadContentsAndPeriodAreStored() {
        CardReaderProgram program = CardReaderProgram.start();
        program.openMenu("Card reader configuration");
        // nextStartedActivity gives the intent the menu entry started; the configuration screen is
        // not started for a result.
        ActivityController<CardReader_Configuration> screen = Robolectric.buildActivity(CardReader_Configuration.class, program.nextStartedActivity()).setup();
        CardReader_Configuration configuration = screen.get();
        CheckBox detailedSpeed = configuration.findViewById(R.id.Detailed_Speed);
        assertFalse("detailed speed is off at first", detailedSpeed.isChecked());
        detailedSpeed.performClick();

        configuration.findViewById(R.id.Activities_days_row).performClick();
        ShadowActivity.IntentForResult daysRequest = shadowOf(configuration).getNextStartedActivityForResult();
        set_days days = Robolectric.buildActivity(set_days.class, daysRequest.intent).setup().get();
        days.findViewById(R.id.setabledays_row).performClick();
        ((EditText) days.findViewById(R.id.datasettabledays)).setText("45");
        days.findViewById(R.id.set_days_save).performClick();
        assertTrue(days.isFinishing());
        shadowOf(configuration).receiveResult(daysRequest.intent, shadowOf(days).getResultCode(), shadowOf(days).getResultIntent());
        // The configuration screen shows the returned count followed by the localised word for
        // days, e.g. "45 days".
        assertEquals("45 " + configuration.getString(R.string.days), ((TextView) configuration.findViewById(R.id.Activities_days)).getText().toString());

        configuration.findViewById(R.id.downloader_config_save).performClick();
        assertTrue(configuration.isFinishing());
        assertTrue(CGlobalDatas.downloaderConfiguration.DetailedSpeed);
        // The day count is stored under "setabledays", and "trep02" holds the name of that setting
        // rather than a number.
        CardReaderProgram.waitForSetting("setabledays", "45");
        assertEquals("setabledays", CardReaderProgram.savedSetting("trep02"));
        // The detailed-speed box is stored as the text "TRUE", and "Overview" holds "TRUE" as well
        // after the save.
        CardReaderProgram.waitForSetting("DetailedSpeed", "TRUE");
        assertEquals("TRUE", CardReaderProgram.savedSetting("Overview"));
    }

    @Test
    public void mobileDataAndNotificationChoicesAreStored() {
        CardReaderProgram program = CardReaderProgram.start();
        program.openMenu("Internet");
        InternetSetting internet = Robolectric.buildActivity(InternetSetting.class, program.nextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox mobile = internet.findViewById(R.id.usemobil);
        assertFalse("mobile data is off at first", mobile.isChecked());
        mobile.performClick();
        // Clicking the mobile-data box saves and closes InternetSetting at once; there is no
        // separate save button here.
        assertTrue(internet.isFinishing());
        CardReaderProgram.waitForSetting("enabled3G", "TRUE");

        program.openMenu("Alarm");
        AlarmSettings alarm = Robolectric.buildActivity(AlarmSettings.class, program.nextStartedActivity()).setup().get();
        // The alarm screen loads its boxes through the main looper, so it is idled before the box
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox frequent = alarm.findViewById(R.id.alarmsettingfreqvently);
        assertTrue("frequent notifications are on at first", frequent.isChecked());
        frequent.performClick();
        CardReaderProgram.waitForSetting("FrequentlyNotification", "FALSE");

        // The next start reads both choices back from the database.
        LGlobalData.enabled3G = false;
        // Both globals are set to the opposite of the saved choices, so that the asserts pass only
        // if GetSettings reads the database.
        LGlobalData.FrequentlyNotification = true;
        LGlobalData.DataBase.GetSettings();
        assertTrue(LGlobalData.enabled3G);
        assertFalse(LGlobalData.FrequentlyNotification);

        // The device screen shows the same choice and turns it on again.
        program.openMenu("Card reader");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, program.nextStartedActivity()).setup().get();
        CheckBox notifications = setting.findViewById(R.id.setting_frequent_notification);
        // The device screen's notification box reflects the FALSE stored from the alarm screen,
        // and clicking it stores TRUE again.
        assertFalse(notifications.isChecked());
        notifications.performClick();
        CardReaderProgram.waitForSetting("FrequentlyNotification", "TRUE");
    }

    @Test
    public void informationScreensOpen() {
        // The process is ended and the program launched rather than started, so that FirmwareType
        // is in place before the service first runs.
        CardReaderProgram.endPreviousProcess();
        CGlobalDatas.FirmwareType = "front003"; // as an earlier front device left it in the database
        CardReaderProgram program = CardReaderProgram.launch();
        program.waitForTheCardReaderScreen();
        // The service asks MainActivity to introduce the front device.
        Front005Introducing front = open(program.nextStartedActivity(), Front005Introducing.class);
        assertTrue(Screen.texts(front).contains(front.getString(R.string.Front_Device_for_tachograph_downloading)));
        front.findViewById(R.id.front005_play_video).performClick();
        // The video button starts a view intent whose data is the video's web address.
        assertEquals("https://youtu.be/0D_vSzhgcAE", program.nextStartedActivity().getDataString());

        program.openMenu("About");
        About about = open(program.nextStartedActivity(), About.class);
        assertTrue(Screen.texts(about).contains(about.getString(R.string.RenviRel_card_and_tachograph_reader)));
        // getUrls counts the link spans in the text, and exactly one span means the web address
        // can be tapped.
        assertEquals("its web address is a link", 1, ((TextView) about.findViewById(R.id.WebAddress)).getUrls().length);

        program.openMenu("Tutorial");
        Tutorial tutorial = open(program.nextStartedActivity(), Tutorial.class);
        tutorial.findViewById(R.id.usbcardreader).performClick();
        // The USB reader entry of the tutorial leaves the program with a view intent.
        assertEquals(Intent.ACTION_VIEW, program.nextStartedActivity().getAction());

        program.openMenu("Subscription");
        Subscription subscription = open(program.nextStartedActivity(), Subscription.class);
        assertFalse(subscription.isFinishing());
        // Its button asks the company by e-mail to accept the driver.
        subscription.findViewById(R.id.sendemailbutton).performClick();
        // The started intent wraps the e-mail intent under EXTRA_INTENT, as a chooser intent does,
        // so the subject and copy address are read from the inner intent.
        Intent email = program.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(subscription.getString(R.string.Permission_request), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("customer@vendor.example", email.getStringArrayExtra(Intent.EXTRA_CC)[0]);

        program.openMenu("Read tachograph from");
        ReadTachographFrom readFrom = open(program.nextStartedActivity(), ReadTachographFrom.class);
        readFrom.findViewById(R.id.Read_tachograph_from_button).performClick();
        assertTrue(readFrom.isFinishing());
        // The service logs the handler type it receives; this line shows that the day picked on
        // the screen reached it as StartTachographReading.
        program.idleUntil("the service gets the day to read from", () -> ShadowLog.getLogsForTag("MyService").stream()
                .anyMatch(l -> l.msg.equals("handlerTypes = StartTachographReading")));
    }

    /** Opens the screen the program started, as Android would, and lays it out. */
    private static <T extends Activity> T open(Intent started, Class<T> screen) {
        // Fails early if the program started a different screen than the test expects.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        // Idling runs the work the screen posts while it is being set up, before its texts are
        // collected.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen's texts are printed so that a failing run shows what was on the screen.
        System.out.println("--- " + screen.getSimpleName() + " ---\n" + Screen.texts(activity));
        return activity;
    }

    @Test
    public void malformedNumbersFollowTheScreensRules() {
        CardReaderProgram program = CardReaderProgram.start();
        // set_days: a day count that is no number leaves -1, and that is what is saved.
        program.openMenu("Card reader configuration");
        CardReader_Configuration configuration = Robolectric.buildActivity(CardReader_Configuration.class, program.nextStartedActivity()).setup().get();
        configuration.findViewById(R.id.Activities_days_row).performClick();
        set_days days = Robolectric.buildActivity(set_days.class, shadowOf(configuration).getNextStartedActivityForResult().intent).setup().get();
        days.findViewById(R.id.setabledays_row).performClick();
        ((EditText) days.findViewById(R.id.datasettabledays)).setText("");
        days.findViewById(R.id.set_days_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(days).getResultCode());
        // The -1 is written to the database as it is, again with "setabledays" as the name stored
        // under "trep02".
        CardReaderProgram.waitForSetting("setabledays", "-1");
        assertEquals("setabledays", CardReaderProgram.savedSetting("trep02"));

        // SetUseCalendar: a lead time that is no number keeps the old value and is not saved; the
        // others are saved, an unset one (-1) as the 7 days the screen shows.
        program.openMenu("Calendar");
        SetUseCalendar calendar = Robolectric.buildActivity(SetUseCalendar.class, program.nextStartedActivity()).setup().get();
        // The next-card-download field shows 7 even though its stored value is unset.
        assertEquals("7", ((EditText) calendar.findViewById(R.id.set_next_driver_card_download)).getText().toString());
        ((EditText) calendar.findViewById(R.id.set_renew_driver_card)).setText("x5");
        ((EditText) calendar.findViewById(R.id.set_next_tachograph_service)).setText("30");
        // Pressing back is what saves this screen; there is no save button.
        calendar.onBackPressed();
        CardReaderProgram.waitForSetting("warning_before_nextservice", "30");
        CardReaderProgram.waitForSetting("warning_before_nextcardreading", "7");
        // The unparsable "x5" leaves the renewal warning out of the database and leaves its global
        // at -1.
        assertEquals(null, CardReaderProgram.savedSetting("warning_before_renewalcard"));
        assertEquals(-1, CGlobalDatas.warning_before_renewalcard);
    }
}
