/*
 * Runs the card reader's main screen as the partner of MyService, with two handlers that exchange
 * CGlobalHandlerTypes ordinals in Message.what. This screen's handler reaches the service as a
 * Messenger in the start intent, and the service's handler is read from
 * CGlobalDatas.handlerMyService. onCreate must prepare the folder, then build the handler (which
 * the action bar and the intent take), and only then start the service. After the service reports
 * Database_is_ready, this screen asks for StartDevice. Lifecycle changes and settings results go
 * back to the service as messages, while incoming states redraw IncludeAnimation, open screens or
 * show toasts.
 */
package eu.renvirel.stygy.aetrcontrolcardreader;

import CalleTec.LGlobalData;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.stygy.aetrcontrolcardreader.Diary.IntroduceDiaryFunction;
import eu.renvirel.stygy.aetrcontrolcardreader.Diary.NextDriverCardDownload;
import eu.renvirel.stygy.aetrcontrolcardreader.Diary.NextService;
import eu.renvirel.stygy.aetrcontrolcardreader.Diary.NextTachographDownload;
import eu.renvirel.stygy.aetrcontrolcardreader.Diary.RenewDriverCard;
import eu.renvirel.stygy.aetrcontrolcardreader.Diary.SetUseCalendar;
import eu.renvirel.stygy.aetrcontrolcardreader.Emails.CompressLogFiles;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.About;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.AlarmSettings;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.CardReader_Configuration;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.Front005Introducing;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.InternetSetting;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.ReadTachographFrom;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.SettingActivity;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.Subscription;
import eu.renvirel.stygy.aetrcontrolcardreader.Setting.Tutorial;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.Animationstatement;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.CAetrActionBar;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.IncludeAnimation;
import eu.renvirel.stygy.commonlibrary.Ctools.CardStatements;

import java.util.Calendar;
import java.util.Locale;

/**
 * Launcher of the card-reader program. It sets the data folder and context, starts MyService with
 * a Messenger of its handler, shows the reading states the service sends through IncludeAnimation,
 * opens the screens the service asks for, and lists the other screens in the action bar's menu.
 */
public class MainActivity extends FragmentActivity {

    /**
     * SendEmail starts its chooser through this instance.
     */
    public static MainActivity MAINACTIVITY;

    /**
     * Built once by createhandlerformain. A Handler made from a Callback uses the looper of the
     * thread that creates it, so MyCallback runs on the main thread.
     */
    public Handler handlermainactivity = null;
    CAetrActionBar cAetrActionBar = null;
    /**
     * Replaced when StartDevice arrives. The handler reads this field on every message, so it
     * always draws into the newest instance.
     */
    IncludeAnimation includeAnimation = null;
    /**
     * The driver's name (with the card number) that a card reading sends with its progress.
     */
    String drivername = "";

    /**
     * Request code of SettingActivity. Its result goes to the service as SaveAndStartDevice.
     */
    final int Setting_activity = 10801;

    /**
     * Read on each log call; when false, neither myLog nor myLoge writes anything.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    String group = "MainActivity";

    /**
     * Menu entries: the screens that no other screen starts. The last one is the error report.
     */
    final String[] menutexts = {"Card reader", "Card reader configuration", "Internet", "Alarm", "Read tachograph from",
            "Subscription", "Tutorial", "About", "Diary introduction", "Next driver card download",
            "Next tachograph download", "Next service", "Renew driver card", "Calendar", "Report an error"};
    /**
     * Index-aligned with menutexts but one entry shorter, so an index equal to its length is the
     * error report. ShowMenu also uses the index as the request code for every screen except
     * SettingActivity.
     */
    final Class<?>[] menuscreens = {SettingActivity.class, CardReader_Configuration.class, InternetSetting.class, AlarmSettings.class, ReadTachographFrom.class,
            Subscription.class, Tutorial.class, About.class, IntroduceDiaryFunction.class, NextDriverCardDownload.class,
            NextTachographDownload.class, NextService.class, RenewDriverCard.class, SetUseCalendar.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, and overwritten by every new instance, so it always points to the latest
        // created screen.
        MAINACTIVITY = this;
        // The database path and the request queue need the folder and the context before the
        // service starts.
        LGlobalData.AETRControlfolder = CAccessories.createRenviRelFolder(this, this);

        // Must run before the action bar and the service intent are built, because both take
        // handlermainactivity and would otherwise receive null.
        createhandlerformain();

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_cardreader);

        cAetrActionBar = new CAetrActionBar((RelativeLayout) findViewById(R.id.main_container_actionbar), getString(R.string.app_name), handlermainactivity);
        // The fine icon has no use in the card reader.
        cAetrActionBar.SetText(true, false, CAetrActionBar.ButtonStaffType.Null);
        // The device is known once the database is read; StartDevice builds the animation again.
        includeAnimation = new IncludeAnimation(this, LGlobalData.device, R.id.main_animation_container);

        Intent intent = new Intent(this, MyService.class);
        // The Messenger wraps this screen's handler so the service can post states back. If the
        // service is already running, startService delivers the intent to it again instead of
        // starting a second service.
        intent.putExtra("messenger", new Messenger(handlermainactivity));
        startService(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Like every call to sendingmessagetoservice, this is dropped while the service handler is
        // not set yet.
        sendingmessagetoservice(CGlobalHandlerTypes.onPause, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendingmessagetoservice(CGlobalHandlerTypes.onResume, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        myLog("onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        // Only an OK result from SettingActivity with data reaches the service, and its message
        // extra may be null. Menu screens return with their menu index as the request code, so
        // their results fall through to the two text checks below.
        if (requestCode == Setting_activity && resultCode == RESULT_OK && data != null)
            sendingmessagetoservice(CGlobalHandlerTypes.SaveAndStartDevice, data.getStringExtra("message"));
        // The diary introduction's "Leave application" ends the program.
        else if (data != null && "leave appilaction".equals(data.getStringExtra("message"))) {
            // stopService is needed because finish alone would leave MyService running.
            stopService(new Intent(this, MyService.class));
            finish();
        }
        // Its "Join to company" is the e-mail asking the company to accept the driver, which the
        // Subscription screen sends.
        else if (data != null && "Join to company".equals(data.getStringExtra("message")))
            startActivity(new Intent(this, Subscription.class));
    }

    /**
     * Shows menutexts as a tappable list. For example, tapping index 3 opens AlarmSettings with
     * request code 3, and tapping index 14 equals menuscreens.length and starts the error report.
     */
    private void ShowMenu() {
        new AlertDialog.Builder(this)
                .setItems(menutexts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myLog("menu = " + menutexts[which]);
                        // This test must come before menuscreens is indexed, because
                        // menuscreens[14] would throw ArrayIndexOutOfBoundsException.
                        if (which == menuscreens.length) {
                            // Zipping the logs and the database runs off the UI thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    new CompressLogFiles(MainActivity.this);
                                }
                            }).start();
                        } else if (menuscreens[which] == SettingActivity.class)
                            startActivityForResult(new Intent(MainActivity.this, SettingActivity.class), Setting_activity);
                        else
                            startActivityForResult(new Intent(MainActivity.this, menuscreens[which]), which);
                    }
                }).show();
    }

    /**
     * Decodes every message from the service. A value of what outside the enum's range makes
     * values[msg.what] throw.
     */
    class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // what carries the CGlobalHandlerTypes ordinal (MyService.sendingmessagetoMainnactivity).
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
            myLog("handlerTypes = " + handlerTypes.name());
            switch (handlerTypes) {
                case Database_is_ready:
                    // Asks the service to start the device. The voice check is also sent only when
                    // the phone's language differs from the saved one and a connection is on, for
                    // example phone "de", saved "en", with Wi-Fi on.
                    sendingmessagetoservice(CGlobalHandlerTypes.StartDevice, null);
                    // The voice check (the service's is_voice_exist) saves the phone's language as
                    // the voice language once the back end answers for it.
                    if (!Locale.getDefault().getLanguage().equals(CGlobalDatas.voice_language) && LAccessories.CheckEnabledInternetConnections(MainActivity.this))
                        sendingmessagetoservice(CGlobalHandlerTypes.is_voice_exist, Locale.getDefault().getLanguage());
                    break;
                case StartDevice:
                    // Rebuilt here because LGlobalData.device is known only now. Later states draw
                    // into this new instance.
                    includeAnimation = new IncludeAnimation(MainActivity.this, LGlobalData.device, R.id.main_animation_container);
                    break;
                case Show_menu:
                    ShowMenu();
                    break;
                case Front005Introducing:
                    startActivity(new Intent(MainActivity.this, Front005Introducing.class));
                    break;
                case StartSettings:
                    // Uses the same request code as the menu, so onActivityResult forwards the
                    // result with SaveAndStartDevice.
                    startActivityForResult(new Intent(MainActivity.this, SettingActivity.class), Setting_activity);
                    break;
                case ShouldChangeFirmwareVersion:
                // All three firmware states open the same changefirmware screen.
                case ForceRefreshFirmware:
                case Firmwarefault:
                    startActivity(new Intent(MainActivity.this, changefirmware.class));
                    break;
                case WaitForCardReader:
                    // WaitForCardReader only redraws through a user statement, which the card
                    // reader does not have, so Refresh draws the state it set.
                    includeAnimation.WaitForCardReader();
                    includeAnimation.Refresh();
                    break;
                case BlueToothAdapterisnotEnabled:
                    includeAnimation.SetAnimation(Animationstatement.blueToothAdapterisnotEnabled);
                    break;
                case WaitForCardInsertation:
                    // Clears the previous driver's name so that ShowDriverName does not put it
                    // into the next card's layout.
                    drivername = "";
                    includeAnimation.SetAnimation(Animationstatement.waitforcard);
                    break;
                case CardStatementInTachograph:
                    includeAnimation.SetAnimation((CardStatements) msg.obj);
                    break;
                case CardReading:
                    includeAnimation.SetAnimation(Animationstatement.cardreading);
                    break;
                case CardReaderPosition:
                case CardReaderPositionbyTachograph:
                    // arg2 is passed before arg1. A String in obj replaces the driver name; any
                    // other obj keeps the last name.
                    includeAnimation.SetProgressBar(LGlobalData.device, msg.arg2, msg.arg1);
                    if (msg.obj instanceof String) drivername = ((String) msg.obj).trim();
                    // Called after the progress update so the name is put into the view that is
                    // shown now.
                    ShowDriverName();
                    break;
                case CardReadingWasSuccessfull:
                    includeAnimation.SetAnimation(Animationstatement.cardreadingwassuccesfull);
                    // Puts the kept name into the success layout that SetAnimation has just
                    // inflated.
                    ShowDriverName();
                    break;
                case DriverName1:
                    includeAnimation.SetDriver_name(LGlobalData.DriverFirstName, LGlobalData.DriverLastName, Locale.getDefault().getLanguage());
                    break;
                case NumberPlate:
                    // obj must be a String; any other type throws ClassCastException on the main
                    // thread.
                    includeAnimation.SetNumberplate((String) msg.obj);
                    break;
                case Show_Vehicle_lastUpload_time:
                    // The upload time comes in the message, while the reading time below comes
                    // from LGlobalData. Both are shown by the same SetLastReadingTime.
                    includeAnimation.SetLastReadingTime((Calendar) msg.obj);
                    break;
                case Show_Vehicle_lastReading_time:
                    includeAnimation.SetLastReadingTime(LGlobalData.Vehicle_lastReading_time);
                    break;
                case TachographInitialization:
                    includeAnimation.SetAnimation(Animationstatement.tachographInitialization);
                    break;
                case SendingPositionOfTachographReading:
                    // This overload has no device argument, unlike the card reading progress
                    // above.
                    includeAnimation.SetProgressBar(msg.arg2, msg.arg1);
                    break;
                case ReadTrep01:
                    includeAnimation.SetAnimation(Animationstatement.readtrep01);
                    break;
                case ReadTrep02:
                    // The vehicle unit sends the number of days in arg1 and the days done in arg2.
                    includeAnimation.SetAnimation(Animationstatement.readtrep02);
                    includeAnimation.SetProgressBar("Read Trep02", (Calendar) msg.obj, msg.arg1, msg.arg2);
                    break;
                case ReadTrep03:
                    includeAnimation.SetAnimation(Animationstatement.readtrep03);
                    break;
                case ReadTrep05:
                    includeAnimation.SetAnimation(Animationstatement.readtrep05);
                    break;
                case MemoryDownloading:
                    // arg1 is passed along with the memory download state.
                    includeAnimation.SetAnimation(Animationstatement.memoryisdownloading, msg.arg1);
                    break;
                case SendIndicator:
                    // The day comes only with indicator 2.
                    includeAnimation.SetAnimation(Animationstatement.indirectreading, msg.arg1, msg.arg2,
                            msg.obj == null ? "" : CAccessories.DatetoyyyyMMdd_short((Calendar) msg.obj, Locale.getDefault()));
                    break;
                case LockOrientation:
                    // A rotation would build this screen again during the reading.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                case UnlockOrieantation:
                    // UNSPECIFIED hands the orientation back to the system.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
                case ProbablyTheCompanyCardIsMissing:
                    Toast.makeText(MainActivity.this, getString(R.string.LPlease_insert_company_card), Toast.LENGTH_LONG).show();
                    break;
                case jsonErrors:
                    String text = CJsonErrors.ToString((CJsonErrors) msg.obj);
                    // An empty text means no toast is shown.
                    if (!text.equals(""))
                        Toast.makeText(MainActivity.this, text, Toast.LENGTH_LONG).show();
                    break;
                default:
                    // Any type not listed here is ignored.
                    break;
            }
            // Returning true marks every message as handled, so the Handler does not pass it on.
            return true;
        }
    }

    /**
     * IncludeAnimation inflates a new layout for each state, so the name is put into the one shown.
     */
    private void ShowDriverName() {
        // findViewById returns null when the current layout has no driver_name view. The name then
        // stays in drivername for a later layout.
        TextView name = findViewById(R.id.driver_name);
        if (name != null && !drivername.equals(""))
            name.setText(drivername);
    }

    private void createhandlerformain() {
        // A second call reuses the existing handler, so the action bar and the service's Messenger
        // stay on the same handler.
        if (handlermainactivity == null)
            handlermainactivity = new Handler(new MyCallback());
        myLog("createhandlerformain");
    }

    /**
     * Dropped while the service handler does not exist yet; the service answers Database_is_ready
     * once it has one.
     */
    private void sendingmessagetoservice(CGlobalHandlerTypes handlerTypes, String text) {
        if (CGlobalDatas.handlerMyService == null)
            return;
        // Uses the enum ordinal as what, the same encoding that MyCallback decodes for incoming
        // messages.
        Message msg = Message.obtain(null, handlerTypes.ordinal());
        msg.what = handlerTypes.ordinal();
        // For onPause and onResume this is null.
        msg.obj = text;
        CGlobalDatas.handlerMyService.sendMessage(msg);
        myLog("message has been sent = " + handlerTypes.name());
    }

    /**
     * Writes to logcat at error level, and only in debug builds.
     */
    private void myLoge(String tag, String message) {
        if (debug)
            Log.e(tag, message);
    }

    /**
     * In debug builds, writes through LAccessories and then to logcat under the group tag.
     */
    private void myLog(String message) {
        if (debug) {
            LAccessories.myLog(group, message);
            myLoge(group, message);
        }
    }
}
