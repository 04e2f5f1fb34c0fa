/*
 * Shows the driver planning pages: a swipeable ViewPager of planning fragments under an action bar
 * with a clock. Control runs through one main-thread Handler whose Message.what is a
 * CGlobalHandlerTypes ordinal. Page broadcasts, the minute tick, lifecycle callbacks and the
 * background service all become messages for it; the service is reached through
 * MiniGlobalDatas.handlerMiniManagerService, and this handler is published back as
 * handlertoenduser. Rest, break and compensation presses update ManageRestPlaninningButton, then
 * queue REFRESH_PAGES_Planning, which reruns MToolWorker.Interpereter at tachotime and redraws the
 * pages. On front devices night mode lowers the screen brightness, which needs the WRITE_SETTINGS
 * grant.
 */
package eu.renvirel.wtcd.minimanager.Shows;

import CalleTec.LGlobalData;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolUtc;
import eu.renvirel.stygy.commonlibrary.Miki.WaterMarkLinearLayout;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRConstants;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTheoreticals;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalViewData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MAetrActionBar;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardCompensationHandler;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MCardRestInfoHandler;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.ManageRestPlaninningButton;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.MmyFragAdapter;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler.RestPlanningButtons;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MGlobalPageData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolSystem;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolUtc;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MToolWorker;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Extends FragmentActivity so MmyFragAdapter can get the support fragment manager. The static
 * fields outlive one instance, so a recreated activity starts with whatever the previous one left
 * in them. The only exceptions are the two static fields cleared at the top of onCreate.
 */
public class ShowPlannings extends FragmentActivity {

    /**
     * Request code for the system write-settings screen opened by settingPermission.
     * onActivityResult retries the brightness setup only when a result comes back with this same
     * code.
     */
    public static final int	MyRequestCode				= 1954;
    /**
     * Intent extra keys read in onCreate. Extra_tachotime carries a long timestamp that
     * MAccessories.calendarUTC turns into a Calendar. Extra_CountryCode picks the time zone of the
     * first clock text. A missing key reads as 0 through getLong and getInt.
     */
    public static final String	Extra_tachotime			= "Extra_tachotime",
                                Extra_CountryCode		= "Extra_CountryCode";
    /**
     * Divisor for the night-mode brightness. A stored level of 130 becomes (int)(130 / 4.0f) = 32
     * while night mode is on. The full level is written back on pause, on back press, or on
     * Night_Mode_Disabled.
     */
    private static final int	Reducing_rate			= 4;
    /**
     * Main-thread handler built by createHandler_for_ShowPlanning. Every sendmessagetohandler and
     * sendingmessagetohandler overload does nothing while it is null, which is the case before
     * onCreate builds it and after onDestroy clears it.
     */
    private Handler				handler					= null;
    /**
     * Set by the first Get_Permission_For_WRITE_SETTING message, so the permission dialog appears
     * at most once per activity instance.
     */
    private boolean				repeatedrequest			= false;

    /**
     * Static, so after the first break_request has run, every later resume goes straight to a
     * click_minute clock refresh, in new instances as well.
     */
    static Boolean				wasrequest				= false;
    static Boolean				wasotheractivity		= false;
    /**
     * Static Bluetooth state, set by the BluetoothIsworking and BluetoothIsNotWorking messages. It
     * is passed into MToolWorker.Interpereter on each page refresh.
     */
    static Boolean				BluetoothCommunication	= true;
    Text_To_Google_Voice		text_to_google_voice	= null;
    /**
     * Both static fields are cleared at the start of onCreate, so each new instance begins without
     * a last statement time or a last event.
     */
    private static int			laststatementtime		= 0;
    private static TachographTimeEventStr lasttachographTimeEvent = null;

    /**
     * Static lock. setLockRepeatedCardReadingTrue sets it, and its timer thread clears it 180 s
     * later. The thread started on TachographEventsSaved clears it after 120 s, and a back press
     * clears it at once. It is written from those background threads as well as from the main
     * thread.
     */
    static Boolean				LockRepeatedCardReading	= false;
    private MAetrActionBar		aetrActionBar			= null;
    ViewPager					AetrViewPager			= null;
    MmyFragAdapter				fragment_adapter		= null;
    Boolean						firstclick				= true;
    /**
     * The tachograph time at which the pages are planned and which the clock shows. It is set in
     * onCreate and replaced whenever RefreshTachoTime or REFRESH_PAGES_Planning carries a
     * Calendar.
     */
    Calendar					tachotime				= null;
    /**
     * System brightness read on front devices, or -1 when the setting has no value. Night mode
     * divides this base by Reducing_rate.
     */
    float						brightness				= 0;
    int							CountryCode				= 0;
    /**
     * Copy of MSettings.Offsetmobiletime taken in onCreate. The page refresh uses it for the
     * front005 fallback time.
     */
    int							offsetofrealtime		= 0;
    /**
     * True from onPause until onResume. While it is set, click_minute and the two page-refresh
     * cases return without doing anything.
     */
    Boolean						paused					= false;
    TachographTimeEventStr		tachographTimeEvent		= null;
    BroadcastReceiver			tickReceiver			= null;
    /**
     * Holds the selected rest, break or compensation choice and its planned stop time. The button
     * cases change it, and the page refresh reads it and passes it to Interpereter.
     */
    ManageRestPlaninningButton  manageRestPlaninningButton = null;
    /**
     * Follows the last night-mode message, so onPause and onResume know whether to restore or
     * reduce the brightness.
     */
    Boolean						Night_Mode				= false;
    Context						context					= null;

    /**
     * Order matters here. The planning time is settled first, and the handler is created before
     * any message is sent to it. The views and pager are built before the receivers that move the
     * pager are registered. The service request for time statements goes last, so it carries the
     * final tachotime.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Clears static leftovers from an earlier instance before anything reads them.
        laststatementtime = 0;
        lasttachographTimeEvent = null;
        firstclick = true;
        context = this;
        // Default planning time: the shared MSettings.tachotime if set. Otherwise it is the
        // current UTC time moved back by Offsetmobiletime seconds, since DatesAddRealSec gets the
        // negated offset.
        if (MSettings.tachotime != null) {
            tachotime = MSettings.tachotime;
        } else {
            tachotime = CAccessories.DatesAddRealSec((CAccessories.CalendarNowUTC()), -MSettings.Offsetmobiletime);
        }

        // Intent extras apply only on a fresh start. When the activity is recreated from saved
        // state, the default above is kept and CountryCode stays 0.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null){
                long timestamp = extras.getLong(Extra_tachotime);
                tachotime = MAccessories.calendarUTC(timestamp);
                myLog("tachotime = " + CAccessories.DatetoyyyyMMddHHmmss(tachotime));
                CountryCode = extras.getInt(Extra_CountryCode);
            }
        }
        // The statistic text goes to the service handler, not to this activity's handler, so it
        // does not depend on the handler created below.
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "onCreate ShowPlannings");
        offsetofrealtime = MSettings.Offsetmobiletime;
        myLog("offsetofrealtime");
        // The handler must exist before the sendmessagetohandler calls below, because they return
        // silently while it is null. Publishing it in MiniGlobalDatas lets other code post
        // messages to this activity.
        MiniGlobalDatas.handlertoenduser = createHandler_for_ShowPlanning();
        myLog("tachotime = " + CAccessories.DatetoyyyyMMddHHmmss(tachotime));

        setContentView(R.layout.activity_show_plannings);
        new MToolSystem(this);
        WaterMarkLinearLayout fl = (WaterMarkLinearLayout)findViewById(R.id.container_main);

        // In demo mode the Introduce message is queued first. Unless debug text is shown, the flag
        // is then cleared at once. EnableShowDemo below then receives false, and the handler's
        // DemoMode checks no longer skip their cases.
        if (CGlobalDatas.DemoMode)
        {
            sendingmessagetohandler(CGlobalHandlerTypes.Introduce);
            if (!CGlobalDatas.showdebugtext)
                CGlobalDatas.DemoMode = false;
        }

        fl.EnableShowDemo(CGlobalDatas.DemoMode);

        RelativeLayout top_bar = (RelativeLayout) findViewById(R.id.container_actionbar);
        LinearLayout container_pageviewer = (LinearLayout) this.findViewById(R.id.container_pageviewer);

        float percentaction = 0, percentlayout = 0;

        // Portrait or square screens use the configured tall percentages. In landscape,
        // MGlobalViewData.PERCENT is applied to the width with the tall action bar percentage and
        // divided by the height, giving the bar's weight. The page viewer takes 1 minus that
        // weight, so the two weights add up to 1.
        if (MToolSystem.DisplayHeight >= MToolSystem.DisplayWidth)
        {
            percentaction = (float) MGlobalViewData.PercentActionBarTall;
            percentlayout = (float) MGlobalViewData.PercentPageViewerTall;
        }
        else
        {
            percentaction = MGlobalViewData.PERCENT(MToolSystem.DisplayWidth, MGlobalViewData.PercentActionBarTall) / (float) MToolSystem.DisplayHeight;
            percentlayout = 1 - percentaction;
        }

        LinearLayout.LayoutParams param_action_bar = (LinearLayout.LayoutParams) top_bar.getLayoutParams();
        LinearLayout.LayoutParams param_pageviewer = (LinearLayout.LayoutParams) container_pageviewer.getLayoutParams();

        // Both views sit in one LinearLayout, so these weights split its height. setLayoutParams
        // makes the changed parameters take effect.
        param_action_bar.weight = percentaction;
        param_pageviewer.weight = percentlayout;
        top_bar.setLayoutParams(param_action_bar);
        container_pageviewer.setLayoutParams(param_pageviewer);

        // Fills the three action bar texts from MGlobalPageData. The clock is then set from
        // tachotime, in the time zone of the intent's country code.
        aetrActionBar = new MAetrActionBar(top_bar, MAetrActionBar.ImageMenuType.Dummy);
        aetrActionBar.SetText(MGlobalPageData.ActionBar_Menu, MGlobalPageData.ActionBar_Fine, MGlobalPageData.ActionBar_Staff);
        if(aetrActionBar != null)
        {
            aetrActionBar.SetTextClock(CAccessories.DatetoyyyyMMddHHmm(tachotime, Locale.getDefault(), CToolUtc.GetTimeZone(CountryCode)));
            // Hiding and showing the bar again forces it to be laid out anew with the new texts.
            refreshLayout(top_bar);
        }
        // The ViewPager is created in code. setId gives it the fixed id that the fragment manager
        // uses to place the pages. Four offscreen pages are kept alive, so swiping between them
        // does not rebuild them.
        AetrViewPager = new ViewPager(this);
        AetrViewPager.setId(R.id.viewpager);
        AetrViewPager.setOffscreenPageLimit(4);
        // The page visibility flags are written to the shared MGlobalPageData before the adapter
        // is built, because the adapter takes them as constructor arguments. Daily, rest and
        // weekly pages are on; ferry and three-week pages are off.
        MGlobalPageData.DailyPlanning_Visible = true;
        MGlobalPageData.RestPlanning_Visible = true;
        MGlobalPageData.FerryPlanning_Visible = false;

        MGlobalPageData.WeeklyPlanning_Visible = true;
        MGlobalPageData.WeeklyThreePlanning_Visible = false;
        MGlobalPageData.RefreshMGlobalPageData(this);

        myLog("onCreate. WeeklyPlanning_Visible = " + MGlobalPageData.RestPlanning_Visible);
        fragment_adapter = new MmyFragAdapter(this.getSupportFragmentManager(),MGlobalPageData.DailyPlanning_Visible,
                MGlobalPageData.RestPlanning_Visible, MGlobalPageData.WeeklyPlanning_Visible,
                MGlobalPageData.WeeklyThreePlanning_Visible, MGlobalPageData.FerryPlanning_Visible);
        AetrViewPager.setAdapter(fragment_adapter);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        container_pageviewer.addView(AetrViewPager, params);
        // These actions come from the pages and from refreshLayout(); all of them are handled in
        // receivebuttonaction.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pressbutton_compensation");
        intentFilter.addAction("pressbutton_breakrest");
        intentFilter.addAction("refresh_pages");
        intentFilter.addAction("PRESSBUTTON_STARTCARD");

        intentFilter.addAction("pressbutton_pager_left");
        intentFilter.addAction("pressbutton_pager_right");
        intentFilter.addAction("pressbutton_work");
        // From Android 13 the export flag must be given. RECEIVER_NOT_EXPORTED accepts broadcasts
        // from this app only. On older versions, only senders holding the permission named by this
        // package-based string can reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receivebuttonaction, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receivebuttonaction, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        if (LGlobalData.device.equals(CDevice_types.front005)) {
            sendmessagetohandler(CGlobalHandlerTypes.CheckLastJsontachographTime);
        }

        myLog("device = " + MSettings.device.name());
        // ACTION_TIME_TICK arrives once a minute and can only be received by a receiver registered
        // at runtime. Each tick queues a click_minute message to refresh the clock text.
        tickReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // compareTo(...) == 0 is a plain string-equality test on the action.
                if(arg1.getAction().compareTo(Intent.ACTION_TIME_TICK)==0){
                    sendmessagetohandler(CGlobalHandlerTypes.click_minute);
                }
            }
        };


        registerReceiver(tickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        manageRestPlaninningButton = new ManageRestPlaninningButton();
        myLog("on create", MGlobalDriverData.event);
        // On front and front005 devices the screen is switched to automatic brightness, the
        // current level is stored for night mode, and the service is asked for the night-mode
        // state. Writing system settings without the WRITE_SETTINGS grant throws, which leads to
        // the permission dialog.
        try {
            if (MSettings.device.equals(CDevice_types.front) || MSettings.device.equals(CDevice_types.front005)) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);

                sendingmessagetoservive(CGlobalHandlerTypes.Get_Night_Mode_status);
            } // if front device
        }
        catch (Exception e)
        {
            sendmessagetohandler(CGlobalHandlerTypes.Get_Permission_For_WRITE_SETTING);
        }
        // Last fallback when tachotime is still null: a clone of the global event's date, so later
        // changes to tachotime do not alter the shared event.
        if (tachotime == null && MGlobalDriverData.event != null)
            tachotime = (Calendar)MGlobalDriverData.event.date.clone();
        myLog("1. tachotime = " + CAccessories.DatetoyyyyMMddHHmmss(tachotime));
        // Asks the service for the next time statements. The TachographTimeEventStr built here
        // wraps tachotime.
        sendingmessagetoservive(CGlobalHandlerTypes.ShowNextTimeStatements, new TachographTimeEventStr(tachotime));
    }

    @Override
    protected void onPause()
    {
        myLog("onPause");
        // Marks the pages as hidden. Queued click_minute and refresh messages are skipped until
        // onResume clears the flag, and they are not replayed afterwards.
        paused = true;
        super.onPause();

        // In night mode the system brightness stays lowered for other screens unless it is
        // restored when leaving. This applies to front devices only, not to front005.
        if(MSettings.device.equals(CDevice_types.front) && Night_Mode)
            refreshBrightness((int) brightness);
    }

    @Override
    protected void onResume()
    {
        // Coming back while night mode is on applies the reduced level again, for example 200 / 4
        // = 50.
        if(MSettings.device.equals(CDevice_types.front) && Night_Mode)
            refreshBrightness((int)(brightness / Reducing_rate));

        super.onResume();
        paused = false;
        // break_request runs the first-time check or a clock refresh. Then the stored
        // tachographTimeEvent is replayed so the pager jumps to the page for the current activity.
        // When that field is null, the handler's switch on it ends in the catch and the page stays
        // as it is.
        sendmessagetohandler(CGlobalHandlerTypes.break_request);
        if (CGlobalHandlerTypes.TachographTimeEvent != null)
           sendmessagetohandler( CGlobalHandlerTypes.TachographTimeEvent, tachographTimeEvent);
    }
    @Override
    public void onBackPressed() {
        // A back press clears the card-reading lock at once. On front devices it also restores the
        // full brightness, whether or not night mode is on.
        super.onBackPressed();
        LockRepeatedCardReading = false;
        if (MSettings.device.equals(CDevice_types.front))
            refreshBrightness((int) brightness);
    }

    @Override
    protected void onDestroy() {
        // The statistic is sent before teardown. It goes to the service handler, which this
        // activity does not own.
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "onDestroy ShowPlannings");
        if (text_to_google_voice != null)
            text_to_google_voice.onDestroy();
        text_to_google_voice = null;

        // Removing pending messages and nulling handler stops queued work from touching views
        // after destroy. It also turns every later send to this activity into a no-op.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        handler = null;

        myLog("onDestroy");
        super.onDestroy();
        // Clears the global reference so other code stops posting to this destroyed activity.
        if (MiniGlobalDatas.handlertoenduser != null)
            MiniGlobalDatas.handlertoenduser = null;

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Each call has its own try, so one failure does not skip the other.
        try
        {
            unregisterReceiver(receivebuttonaction);
        }
        catch (Exception e) {}

        try
        {
            unregisterReceiver(tickReceiver);
        }
        catch (Exception e) {}

        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        // Drops the activity's references to the action bar, pager, adapter, time and button
        // state.
        aetrActionBar = null;
        AetrViewPager = null;
        fragment_adapter = null;
        tachotime = null;
        manageRestPlaninningButton = null;
        handler = null;
        System.gc();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource and string this activity loads comes from the
        // context carrying the chosen locale.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Picks CGlobalDatas.LocalLanguage when it is set, otherwise the current default language.
     * That language becomes the process-wide default Locale, and a context configured with it is
     * built. Later Locale.getDefault() calls, such as the speech language and the picker's date
     * format, see the same language.
     */
    private Context updateBaseContextLocale(Context context) {
        myLog("updateBaseContextLocale");
        String language = Locale.getDefault().getLanguage();
        if (CGlobalDatas.LocalLanguage != null)
            language = CGlobalDatas.LocalLanguage;
        myLog("language = " + language );
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        // Sets the locale on the configuration and returns the context that
        // createConfigurationContext builds from it. Only the returned context is guaranteed to
        // carry the locale, so callers must use it.
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Applies the locale through Resources.updateConfiguration, which changes the given context's
     * resources in place, and returns that same context.
     */
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * Manual mode is set before the level, so the system does not keep adjusting the brightness on
     * its own. Without the WRITE_SETTINGS grant the write throws, and the permission dialog is
     * requested instead.
     */
    private void refreshBrightness(int brightness)
    {
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        }
        catch (Exception e)
        {
            sendmessagetohandler(CGlobalHandlerTypes.Get_Permission_For_WRITE_SETTING);
        }
    }

    /*CAll MANAGE_WRITE_SETTINGS Permission*/
    public void settingPermission() {
        // Opens the system screen where the user grants WRITE_SETTINGS to this package, and only
        // does so while the grant is missing. The result returns in onActivityResult under
        // MyRequestCode.
        try {
            if (!Settings.System.canWrite(this.getApplicationContext())) {
                Intent goToSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(goToSettings, MyRequestCode);
            }
        } catch (Exception e) {
            myLog("settingPermission exception = " + e.getMessage());
        }
    }

    /**
     * Maps a rest-info button to its duration from MAETRConstants. Rest9_3 has no constant and is
     * computed as 60 * 60 * 9 = 32400. Any other button type gives 0.
     */
    private int getButtonTime(MCardRestInfoHandler.ButtonType buttonType)
    {
        switch (buttonType)
        {
            case Break15:
                return MAETRConstants.break15;
            case Break30:
                return MAETRConstants.break30;
            case Break45:
                return MAETRConstants.break45;
            case Rest9:
                return MAETRConstants.reduced_daily_rest_t;
            case Rest9_3:
                return 60 * 60 * 9;
            case Rest11:
                return MAETRConstants.daily_rest_t;
            case Rest24:
                return MAETRConstants.reduced_weekly_rest_t;
            case Rest45:
                return MAETRConstants.weekly_rest_t;
            default:
                return 0;
        }
    }

    /**
     * Writes Enabled into the shared MGlobalPageData state of the given button. Other buttons are
     * untouched, and a type without a case changes nothing.
     */
    private void setbuttonunselected( MCardRestInfoHandler.ButtonType buttonType)
    {
        switch (buttonType)
        {
            case Break15:
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15 = MCardRestInfoHandler.ButtonStateType.Enabled;
                break;
            case Break30:
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30 = MCardRestInfoHandler.ButtonStateType.Enabled;
                break;
            case Break45:
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45 = MCardRestInfoHandler.ButtonStateType.Enabled;
                break;
            case Rest9:
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9 = MCardRestInfoHandler.ButtonStateType.Enabled;
                break;
            case Rest9_3:
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3 = MCardRestInfoHandler.ButtonStateType.Enabled;
                break;
            case Rest11:
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11 = MCardRestInfoHandler.ButtonStateType.Enabled;
                break;
            case Rest24:
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24 = MCardRestInfoHandler.ButtonStateType.Enabled;
                break;
            case Rest45:
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45 = MCardRestInfoHandler.ButtonStateType.Enabled;
                break;
        }
    }

    /**
     * Same mapping as setbuttonunselected, but it writes Selected and leaves the other buttons'
     * states as they were.
     */
    private void setbuttonselected( MCardRestInfoHandler.ButtonType buttonType)
    {
        switch (buttonType)
        {
            case Break15:
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15 = MCardRestInfoHandler.ButtonStateType.Selected;
                break;
            case Break30:
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30 = MCardRestInfoHandler.ButtonStateType.Selected;
                break;
            case Break45:
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45 = MCardRestInfoHandler.ButtonStateType.Selected;
                break;
            case Rest9:
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9 = MCardRestInfoHandler.ButtonStateType.Selected;
                break;
            case Rest9_3:
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3 = MCardRestInfoHandler.ButtonStateType.Selected;
                break;
            case Rest11:
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11 = MCardRestInfoHandler.ButtonStateType.Selected;
                break;
            case Rest24:
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24 = MCardRestInfoHandler.ButtonStateType.Selected;
                break;
            case Rest45:
                MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45 = MCardRestInfoHandler.ButtonStateType.Selected;
                break;
        }
    }

    /**
     * Disables every rest-info button that is not Selected. For example, with Rest11 Selected and
     * the rest Enabled, Rest11 stays Selected and the other seven become Disabled.
     */
    private void setbuttondisable()
    {
        if (!MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15.equals(MCardRestInfoHandler.ButtonStateType.Selected))
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if (!MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30.equals(MCardRestInfoHandler.ButtonStateType.Selected))
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if (!MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45.equals(MCardRestInfoHandler.ButtonStateType.Selected))
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if (!MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9.equals(MCardRestInfoHandler.ButtonStateType.Selected))
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if (!MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3.equals(MCardRestInfoHandler.ButtonStateType.Selected))
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if (!MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11.equals(MCardRestInfoHandler.ButtonStateType.Selected))
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if (!MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24.equals(MCardRestInfoHandler.ButtonStateType.Selected))
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24 = MCardRestInfoHandler.ButtonStateType.Disabled;
        if (!MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45.equals(MCardRestInfoHandler.ButtonStateType.Selected))
            MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45 = MCardRestInfoHandler.ButtonStateType.Disabled;
    }

    /*
    Layout
     */
    private void refreshLayout(RelativeLayout layout)
    {
        // Hiding and showing the view again forces it to be measured and drawn anew.
        layout.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);

    }

    private void refreshLayout(LinearLayout layout)
    {
        layout.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
    }


    /**
     * Broadcasts refresh_pages, which receivebuttonaction turns into
     * fragment_adapter.RefreshPages(). Unlike REFRESH_PAGES_Planning, it does not run the planning
     * again.
     */
    private void refreshLayout()
    {
        Intent refreshPagesIntent = new Intent("refresh_pages");
        sendBroadcast(refreshPagesIntent);
    }

    /*Handler*/
    private Handler createHandler_for_ShowPlanning() {
        // Reuses the existing handler. Handler(Callback) binds to the calling thread's Looper, so
        // when built from onCreate every message runs on the main thread, where views may be
        // changed.
        if(handler!=null)
            return(handler);

        Handler.Callback callback = new MyCallback();
        handler=new Handler(callback);
        return(handler);
    }

    /**
     * Reads msg.what back as a CGlobalHandlerTypes ordinal, which is the form every sender here
     * uses. A value outside the enum's range throws ArrayIndexOutOfBoundsException. Types without
     * a case are ignored, and true is returned for every message.
     */
    class MyCallback implements Handler.Callback{
        @Override
        public boolean handleMessage(Message msg) {

            CGlobalHandlerTypes messagetype = CGlobalHandlerTypes.values[msg.what];
            myLog("handleMessage = " + messagetype.name() + " LockRepeatedCardReading = " + LockRepeatedCardReading.toString());
            switch (messagetype)
            {
                // ViewPager keeps the index within its page range, so these moves do nothing on
                // the last or first page.
                case ButtonDown:
                    AetrViewPager.setCurrentItem(AetrViewPager.getCurrentItem() + 1, true);
                    break;
                case ButtonUP:
                    AetrViewPager.setCurrentItem(AetrViewPager.getCurrentItem() - 1, true);
                    break;

                // Demo mode ignores live tachograph events. A Rest event shows page 1, and
                // availability, driving or working show page 0; other types leave the page. A null
                // or wrongly typed obj ends in the catch.
                case TachographTimeEvent:
                    if (CGlobalDatas.DemoMode)
                        break;
                    TachographTimeEventStr tachographtimeevent = null;
                    try
                    {
                        tachographtimeevent = (TachographTimeEventStr)msg.obj;
                        if (AetrViewPager == null)
                            break;
                        switch (tachographtimeevent.driverEventType)
                        {
                            case Rest:
                                AetrViewPager.setCurrentItem(1, true);
                                break;
                            case Availability:
                            case Driving:
                            case Working:
                                AetrViewPager.setCurrentItem(0, true);
                                break;
                        }
                    }
                    catch (Exception e)
                    {
                    }
                    break;
                // Releases the card-reading lock 120000 ms (2 minutes) after the events are saved.
                // The wait runs on a plain background thread, so the handler does not block.
                case TachographEventsSaved:
                    myLog("TachographEventsSaved");
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(120000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            LockRepeatedCardReading = false;
                        }
                    });
                    thread.start();
                    break;
                // On the first request since the static flag was cleared, the clock is refreshed
                // only if driver data exists, meaning dynamic events or a created event list.
                // Every later request refreshes the clock right away.
                case break_request:
                    if (wasrequest)
                    {
                        sendmessagetohandler(CGlobalHandlerTypes.click_minute);
                        break;
                    }
                    wasrequest = true;
                    if ((MGlobalDriverData.DynamicEventsList != null && MGlobalDriverData.DynamicEventsList.size() > 0)
                            || CGlobalDatas.createdrivereventlist != null)
                        sendmessagetohandler(CGlobalHandlerTypes.click_minute);
                    break;
                // Demo mode leaves the Bluetooth flag alone. Otherwise the new state feeds the
                // next Interpereter run.
                case BluetoothIsworking:
                    if (CGlobalDatas.DemoMode)
                        break;
                    myLog("BluetoothIsworking");
                    BluetoothCommunication = true;
                    break;
                case BluetoothIsNotWorking:
                    if (CGlobalDatas.DemoMode)
                        break;
                    myLog("BluetoothIsNotWorking");
                    BluetoothCommunication = false;
                    break;
                // Shows tachotime as last set, formatted with showformat_clock in the vehicle host
                // country's time zone. This case does not advance tachotime, so the clock moves
                // only when a refresh supplies a new time. It is skipped in demo mode, while
                // paused, or when there is no time.
                case click_minute:
                    if (CGlobalDatas.DemoMode)
                        break;

                    if (paused)
                        break;

                    if (tachotime == null)
                        break;
                    SimpleDateFormat sdf = new SimpleDateFormat(MGlobalViewData.showformat_clock);
                    sdf.setTimeZone(MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
                    aetrActionBar.SetTextClock(sdf.format(MAccessories.CalendarToDate(tachotime)));
                    break;

            case LastJsontachographtimechange:

                    // re-read the tachograph events when the last JSON tachograph time is older than six hours
                    if ((MAccessories.DatesAddSec(MSettings.LastJsontachographTime, 6 * 60 * 60)).before(MAccessories.CalendarNowUTC())) {
                        myLog("ReadTachographTimeEvent by LastJsontachographTime");
                        // The lock is taken before the request and released by its own thread
                        // after 180 s. For example, a last JSON time of 02:00 UTC counts as stale
                        // from 08:00 UTC onward, since 02:00 plus 21600 s is 08:00. arg1 = 1 marks
                        // the request as cycling.
                        setLockRepeatedCardReadingTrue();
                        sendingmessagetoservive(CGlobalHandlerTypes.ReadTachographTimeEvent, MSettings.LastJsontachographTime, true);
                    }
                break;

                // Both types run the same refresh. While paused it is skipped entirely, and
                // nothing replays it on resume.
                case RefreshTachoTime:
                case REFRESH_PAGES_Planning:
                    if (paused)
                        break;

                    // msg.obj must be a Calendar. The button cases send REFRESH_PAGES_Planning
                    // without an obj: they plan again at the time shown.
                    if (msg.obj != null) tachotime = (Calendar) msg.obj;
                    myLog("REFRESH_PAGES  tachotime = " + CAccessories.DatetoyyyyMMddHHmmss(tachotime));

                    if (MGlobalDriverData.event != null && ( MGlobalDriverData.event.NoDailyRest > 0 || MGlobalDriverData.event.NoWeeklyRest > 0 ))
                    {
                        int availability_time = -1;
                        if (MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break))
                            availability_time = MGlobalDriverData.event.availability_time;
                    }

                    // The selected button's planned stop time is copied into the global driver
                    // data before Interpereter runs. The clone keeps the global value from sharing
                    // the button's Calendar. MTheoreticals then projects the rest chosen again (on a
                    // copy of the event), so the pages show what it leaves, e.g. the reduced daily rests.
                    if (manageRestPlaninningButton != null && manageRestPlaninningButton.lastSelectedButton != null && manageRestPlaninningButton.suspected_break_rest_stop_time != null)
                    {
                        MGlobalDriverData.suspected_break_rest_stop_time  = (Calendar)manageRestPlaninningButton.suspected_break_rest_stop_time.clone();
                        MGlobalDriverData.suspected_break_rest_time  = manageRestPlaninningButton.suspected_break_rest_time;
                        new MTheoreticals(null);
                    }
                    myLog("REFRESH_PAGES suspected_break_rest_stop_time = " + CAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.suspected_break_rest_stop_time) +
                            " suspected_break_rest_time = " + MAccessories.SecToSec(MGlobalDriverData.suspected_break_rest_time));

                    // front005 fallback when no time is known: the current UTC time with seconds,
                    // shifted by offsetofrealtime through DatesAddRealSec.
                    if (CGlobalDatas.device.equals(CDevice_types.front005) && tachotime == null)
                        tachotime = CAccessories.DatesAddRealSec(CAccessories.CalendarNowUTCWithsec(), offsetofrealtime);

                    // Interpereter plans at tachotime using the Bluetooth state and the button
                    // selection. The adapter then redraws the pages, and the action bar texts are
                    // reloaded from MGlobalPageData, which the planning may have changed.
                    MToolWorker.Interpereter(tachotime, BluetoothCommunication, manageRestPlaninningButton);

                    myLog("REFRESH_PAGES_Planning");
                    if (fragment_adapter != null) {
                        fragment_adapter.RefreshPages();
                    }
                    if (aetrActionBar != null) {
                        aetrActionBar.SetText(MGlobalPageData.ActionBar_Menu, MGlobalPageData.ActionBar_Fine, MGlobalPageData.ActionBar_Staff);
                    }

                    break;
                // Explains the request in a dialog, once per instance because of repeatedrequest.
                // Accept opens the system write-settings screen and Cancel only closes the dialog.
                // Any failure while building or showing the dialog is swallowed.
                case Get_Permission_For_WRITE_SETTING:
                    try {

                        if (repeatedrequest)
                            break;
                        repeatedrequest = true;
                        new android.app.AlertDialog.Builder(ShowPlannings.this)
                                .setTitle(R.string.LPermission_request)
                                .setMessage(getString(R.string.Please_permit_to_change_brightness_of_this_window_automatically_Night_Mode).concat("\n\r").concat(getString(R.string.Accept_the_next_permission_request)))
                                .setIcon(R.drawable.frontdevice)
                                .setCancelable(true)
                                .setPositiveButton("Accept",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                settingPermission();
                                            }
                                        })
                                .setNegativeButton(getString(R.string.Cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        }
                                ).create().show();


                    } catch (Exception e) {
                    }
                    break;



                // Only front devices change the brightness here, but Night_Mode is tracked on
                // every device. Activation writes the stored level divided by Reducing_rate, for
                // example (int)(130 / 4.0f) = 32; deactivation writes the stored level back.
                case Night_Mode_Disabled:
                    if(MSettings.device.equals(CDevice_types.front))
                        refreshBrightness((int) brightness);
                    Night_Mode = false;
                    break;
                case Night_Mode_activated:
                    if(MSettings.device.equals(CDevice_types.front))
                        refreshBrightness((int) (brightness / Reducing_rate));
                    Night_Mode = true;
                    break;

                // Compensation buttons select their choice in ManageRestPlaninningButton and then
                // queue REFRESH_PAGES_Planning. That refresh runs after this message returns, so
                // it sees the new selection.
                case Button_Compensation_One:
                    if(CGlobalDatas.DemoMode)
                        break;
                    myLog("Button_Compensation_One");
                    manageRestPlaninningButton.Select_Compensation_One();
                    sendmessagetohandler(CGlobalHandlerTypes.REFRESH_PAGES_Planning);
                    break;
                case Button_Compensation_Two:
                    if(CGlobalDatas.DemoMode)
                        break;
                    manageRestPlaninningButton.Select_Compensation_Two();
                    sendmessagetohandler(CGlobalHandlerTypes.REFRESH_PAGES_Planning);
                    myLog("Button_Compensation_Two");
                    break;
                case Button_Compensation_Three:
                    if(CGlobalDatas.DemoMode)
                        break;
                    myLog("Button_Compensation_Three");
                    manageRestPlaninningButton.Select_Compensation_Three();
                    sendmessagetohandler(CGlobalHandlerTypes.REFRESH_PAGES_Planning);
                    break;

                // Break and rest buttons carry their new ButtonStateType in obj, and presses on a
                // Disabled button are ignored. The state change is recorded first and the
                // replanning is queued behind it. A null or wrongly typed obj ends in the catch
                // with nothing changed.
                case Button_Break15:
                    if(CGlobalDatas.DemoMode)
                        break;
                    try
                    {
                        MCardRestInfoHandler.ButtonStateType buttonStateType1 = (MCardRestInfoHandler.ButtonStateType)msg.obj;
                        if (buttonStateType1.equals(MCardRestInfoHandler.ButtonStateType.Disabled))
                            break;
                        manageRestPlaninningButton.changedStatement(RestPlanningButtons.Break15, buttonStateType1);
                        sendmessagetohandler(CGlobalHandlerTypes.REFRESH_PAGES_Planning);
                        myLog("Button_Break15 buttonStateType = " + buttonStateType1.name());
                    }
                    catch (Exception e)
                    {
                    }
                    break;
                case Button_Break30:
                    if(CGlobalDatas.DemoMode)
                        break;
                    try
                    {
                        MCardRestInfoHandler.ButtonStateType buttonStateType2 = (MCardRestInfoHandler.ButtonStateType)msg.obj;
                        if (buttonStateType2.equals(MCardRestInfoHandler.ButtonStateType.Disabled))
                            break;
                        manageRestPlaninningButton.changedStatement(RestPlanningButtons.Break30, buttonStateType2);
                        sendmessagetohandler(CGlobalHandlerTypes.REFRESH_PAGES_Planning);
                        myLog("Button_Break30 buttonStateType = " + buttonStateType2.name());
                    }
                    catch (Exception e)
                    {
                    }
                    break;
                case Button_Break45:
                    if(CGlobalDatas.DemoMode)
                        break;
                    try
                    {
                        MCardRestInfoHandler.ButtonStateType buttonStateType3 = (MCardRestInfoHandler.ButtonStateType)msg.obj;
                        if (buttonStateType3.equals(MCardRestInfoHandler.ButtonStateType.Disabled))
                            break;
                        manageRestPlaninningButton.changedStatement(RestPlanningButtons.Break45, buttonStateType3);
                        sendmessagetohandler(CGlobalHandlerTypes.REFRESH_PAGES_Planning);
                        myLog("Button_Break45 buttonStateType = " + buttonStateType3.name());
                    }
                    catch (Exception e)
                    {
                    }
                    break;
                case Button_Rest9:
                    if(CGlobalDatas.DemoMode)
                        break;
                    try
                    {
                        MCardRestInfoHandler.ButtonStateType buttonStateType4 = (MCardRestInfoHandler.ButtonStateType)msg.obj;
                        if (buttonStateType4.equals(MCardRestInfoHandler.ButtonStateType.Disabled))
                            break;
                        manageRestPlaninningButton.changedStatement(RestPlanningButtons.Rest9, buttonStateType4);
                        sendmessagetohandler(CGlobalHandlerTypes.REFRESH_PAGES_Planning);
                        myLog("Button_Rest9 buttonStateType = " + buttonStateType4.name());
                    }
                    catch (Exception e)
                    {
                    }
                    break;
                case Button_Rest9_3:
                    if(CGlobalDatas.DemoMode)
                        break;
                    try
                    {
                        MCardRestInfoHandler.ButtonStateType buttonStateType5 = (MCardRestInfoHandler.ButtonStateType)msg.obj;
                        if (buttonStateType5.equals(MCardRestInfoHandler.ButtonStateType.Disabled))
                            break;
                        // Button_Rest9_3 maps to RestPlanningButtons.Rest3_9.
                        manageRestPlaninningButton.changedStatement(RestPlanningButtons.Rest3_9, buttonStateType5);
                        sendmessagetohandler(CGlobalHandlerTypes.REFRESH_PAGES_Planning);
                        myLog("Button_Rest9_3 buttonStateType = " + buttonStateType5.name());
                    }
                    catch (Exception e)
                    {
                    }
                    break;
                case Button_Rest11:
                    if(CGlobalDatas.DemoMode)
                        break;
                    try
                    {
                        MCardRestInfoHandler.ButtonStateType buttonStateType6 = (MCardRestInfoHandler.ButtonStateType)msg.obj;
                        if (buttonStateType6.equals(MCardRestInfoHandler.ButtonStateType.Disabled))
                            break;
                        manageRestPlaninningButton.changedStatement(RestPlanningButtons.Rest11, buttonStateType6);
                        sendmessagetohandler(CGlobalHandlerTypes.REFRESH_PAGES_Planning);
                        myLog("Button_Rest11 buttonStateType = " + buttonStateType6.name());
                    }
                    catch (Exception e)
                    {
                    }
                    break;
                case Button_Rest24:
                    if(CGlobalDatas.DemoMode)
                        break;
                    try
                    {
                        MCardRestInfoHandler.ButtonStateType buttonStateType7 = (MCardRestInfoHandler.ButtonStateType)msg.obj;
                        if (buttonStateType7.equals(MCardRestInfoHandler.ButtonStateType.Disabled))
                            break;
                        manageRestPlaninningButton.changedStatement(RestPlanningButtons.Rest24, buttonStateType7);
                        sendmessagetohandler(CGlobalHandlerTypes.REFRESH_PAGES_Planning);
                        myLog("Button_Rest24 buttonStateType = " + buttonStateType7.name());
                    }
                    catch (Exception e)
                    {
                    }
                    break;
                case Button_Rest45:
                    if(CGlobalDatas.DemoMode)
                        break;
                    try
                    {
                        MCardRestInfoHandler.ButtonStateType buttonStateType8 = (MCardRestInfoHandler.ButtonStateType)msg.obj;
                        if (buttonStateType8.equals(MCardRestInfoHandler.ButtonStateType.Disabled))
                            break;
                        manageRestPlaninningButton.changedStatement(RestPlanningButtons.Rest45, buttonStateType8);
                        sendmessagetohandler(CGlobalHandlerTypes.REFRESH_PAGES_Planning);
                        myLog("Button_Rest45 buttonStateType = " + buttonStateType8.name());
                        myLog("Button_Rest45 suspected_break_rest_stop_time = " + CAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.suspected_break_rest_stop_time) +
                                " suspected_break_rest_time = " + MAccessories.SecToSec(MGlobalDriverData.suspected_break_rest_time));
                    }
                    catch (Exception e)
                    {
                    }
                    break;

                // Creates the speech helper only once; a request while one exists is ignored. The
                // five texts are spoken from a background thread, so the main thread keeps
                // running. Each text goes through safelySpeak, which skips the remaining texts
                // once the helper has been cleared.
                case Active_Google_voice:
                    try {
                        if (text_to_google_voice != null)
                            break;
                        text_to_google_voice = new Text_To_Google_Voice(ShowPlannings.this.context, handler, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                safelySpeak(getString(R.string.If_you_have_a_front_device_and_your_card_is_in_the_tachograph_the_application_gives_you_continuous_information_about_your_daily_driving_time_breaks_rest_periods_and_compensations));
                                safelySpeak(getString(R.string.The_app_takes_into_account_all_legal_restrictions));
                                safelySpeak(getString(R.string.For_example_));
                                safelySpeak(getString(R.string.If_the_fortnight_weekly_driving_time_or_the_weekly_break_or_the_start_of_compensation_limits_the_driving_time));
                                safelySpeak(getString(R.string.Use_your_finger_to_drag_the_image_to_the_left_and_go_to_the_daily_rest_planner));
                            }
                        }).start();
                    }
                    catch (Exception e)
                    {

                    }
                    break;
                // Releases the speech helper and clears the field, so a later Active_Google_voice
                // builds a new one.
                case onDestroy_text_to_google_voice:
                    myLog("Text_To_Google_Voice", "PopUpDemo onDestroy_text_to_google_voice");
                    if (text_to_google_voice != null)
                        text_to_google_voice.onDestroy();
                    text_to_google_voice = null;
                    break;
            }
            return true;
        }
    }
    /*/Handler*/

    /*Text to voice*/
    private void safelySpeak(String toSpeak) {
        // Reads the field once into a local, so a clear from the main thread cannot null it
        // between the check and the call. Synchronizing on the helper stops two speaking threads
        // from using it at once. Text is spoken in the current default language with a female
        // voice at 100.
        Text_To_Google_Voice voice = text_to_google_voice;
        if (voice != null) {
            synchronized (voice) {
                voice.text_to_speech(toSpeak, Locale.getDefault().getLanguage(), Gender.female, 100);
            }
        }
    }

    /*
    Cycling Events
     */
    public void setLockRepeatedCardReadingTrue()
    {
        // Only one timer runs at a time. A call while already locked returns without extending the
        // lock. The thread clears the lock 180000 ms (3 minutes) later.
        if (LockRepeatedCardReading)
            return;
        myLog("setLockRepeatedCardReadingTrue");
        LockRepeatedCardReading = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(180000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LockRepeatedCardReading = false;
                myLog("setLockRepeatedCardReading = false");
            }
        });
        thread.start();
    }

    /*Send Messages*/
    private void sendmessagetohandler( CGlobalHandlerTypes actualmessage)
    {
        // Message.what holds the enum ordinal, the form MyCallback decodes; no obj is attached.
        if (handler == null)
            return;
        myLog("sendmessagetohandler = " + actualmessage.name());
        Message okmessage=handler.obtainMessage();
        okmessage.what= actualmessage.ordinal();
        handler.sendMessage(okmessage);
    }

    /**
     * Back from the write-settings screen, the same brightness setup as in onCreate is tried
     * again. If the grant is still missing, the write throws again and the error is ignored here,
     * so the dialog is not requested a second time.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == MyRequestCode ){
            try {
                if(MSettings.device.equals(CDevice_types.front) || MSettings.device.equals(CDevice_types.front005) ){
                    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);

                    sendingmessagetoservive(CGlobalHandlerTypes.Get_Night_Mode_status);
                }
            }
            catch (Exception e){
            }
        }
    }

    /**
     * Unlike the public sendingmessagetohandler variant, this one does not reject a null event;
     * the TachographTimeEvent case catches that.
     */
    private void sendmessagetohandler( CGlobalHandlerTypes actualmessage, TachographTimeEventStr timeEventStr)
    {
        if (handler == null)
            return;
        Message okmessage=handler.obtainMessage();
        okmessage.obj = timeEventStr;
        okmessage.what= actualmessage.ordinal();
        handler.sendMessage(okmessage);
    }

    /**
     * Used by the break and rest broadcast. obj carries the pressed button's state for the
     * Button_* cases.
     */
    private void sendmessagetohandler( CGlobalHandlerTypes actualmessage, MCardRestInfoHandler.ButtonStateType buttonStateType)
    {
        if (handler == null)
            return;
        myLog("sendmessagetohandler = " + actualmessage.name());
        Message okmessage=handler.obtainMessage();
        okmessage.obj = buttonStateType;
        okmessage.what= actualmessage.ordinal();
        handler.sendMessage(okmessage);
    }
    /**
     * Every service send drops its message when the service handler is not set.
     * Message.obtain(null, what) already sets what, and sendMessage fills in the target handler.
     */
    private void sendingmessagetoservive( CGlobalHandlerTypes actualmessage)
    {
        if (MiniGlobalDatas.handlerMiniManagerService == null)
            return;
        Message okmessage = Message.obtain(null, actualmessage.ordinal());
        okmessage.what = actualmessage.ordinal();

        MiniGlobalDatas.handlerMiniManagerService.sendMessage(okmessage);
        myLog("message has been sent actualmessage = " + actualmessage.name());
    }

    /**
     * cycling travels in arg1 as 1 or 0, and the Calendar travels in obj.
     */
    private void sendingmessagetoservive( CGlobalHandlerTypes actualmessage, Calendar calendar, Boolean cycling)
    {
        if (MiniGlobalDatas.handlerMiniManagerService == null)
            return;
        Message okmessage = Message.obtain(null, actualmessage.ordinal());
        okmessage.what= actualmessage.ordinal();
        okmessage.obj = calendar;
        if (cycling)
            okmessage.arg1 = 1;
        else
            okmessage.arg1 = 0;

        MiniGlobalDatas.handlerMiniManagerService.sendMessage(okmessage);
        myLog("message has been sent actualmessage = " + actualmessage.name() + " time = " +
                MAccessories.DatetoyyyyMMddHHmmss(calendar));
    }

    /**
     * The log line reads tachographTimeEventStr.offsetofrealtime, so the event passed in must not
     * be null.
     */
    private void sendingmessagetoservive( CGlobalHandlerTypes actualmessage, TachographTimeEventStr tachographTimeEventStr)
    {
        if (MiniGlobalDatas.handlerMiniManagerService == null)
            return;
        Message okmessage = Message.obtain(null, actualmessage.ordinal());
        okmessage.what= actualmessage.ordinal();
        okmessage.obj = tachographTimeEventStr;

        MiniGlobalDatas.handlerMiniManagerService.sendMessage(okmessage);
        myLog("message has been sent actualmessage = " + actualmessage.name() +
                " offsetofrealtime = " + MAccessories.SecToSec(tachographTimeEventStr.offsetofrealtime));
    }

    /**
     * Public senders into this activity's handler. The event and Calendar variants return without
     * sending when the payload is null.
     */
    public void sendingmessagetohandler (CGlobalHandlerTypes actualmessage, TachographTimeEventStr tachographTimeEventStr)
    {
        if (handler == null)
            return;
        if (tachographTimeEventStr == null)
            return;

        myLog("sendmessagetohandler = " + actualmessage.name());
        Message okmessage = Message.obtain(null, actualmessage.ordinal());
        okmessage.what= actualmessage.ordinal();
        okmessage.obj = tachographTimeEventStr;

        handler.sendMessage(okmessage);
    }
    public void sendingmessagetohandler( CGlobalHandlerTypes actualmessage, Calendar calendar) {
        if (handler == null)
            return;
        if (calendar == null)
            return;
        myLog("sendmessagetohandler = " + actualmessage.name());
        Message okmessage = Message.obtain(null, actualmessage.ordinal());
        okmessage.what = actualmessage.ordinal();
        okmessage.obj = calendar;
        handler.sendMessage(okmessage);
    }
    public void sendingmessagetohandler( CGlobalHandlerTypes actualmessage) {
        if (handler == null)
            return;
        myLog("sendmessagetohandler = " + actualmessage.name());
        Message okmessage = Message.obtain(null, actualmessage.ordinal());
        okmessage.what = actualmessage.ordinal();
        handler.sendMessage(okmessage);
    }

    /**
     * Puts a text in obj for the service handler; here it carries the Statistic entries from
     * onCreate and onDestroy.
     */
    private void sendmessagetoservicehandler(CGlobalHandlerTypes actualmessage, String logtext)
    {
        if (MiniGlobalDatas.handlerMiniManagerService == null)
            return;
        Message okmessage = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        okmessage.what= actualmessage.ordinal();
        okmessage.obj = logtext;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(okmessage);
    }

    /*Broadcast*/
    private final BroadcastReceiver receivebuttonaction = new BroadcastReceiver() {
        // Turns page broadcasts into handler messages or direct page moves. A receiver registered
        // without a scheduler runs on the main thread, so the direct ViewPager and adapter calls
        // happen on the UI thread.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The handler type is built by name, so ButtonType Break15 becomes Button_Break15.
            // valueOf throws for a name with no matching constant. That press is dropped in the
            // catch, as is one with missing extras.
            if (action.equals("pressbutton_breakrest")) {
                try {
                    MCardRestInfoHandler.ButtonType button_type = (MCardRestInfoHandler.ButtonType)intent.getSerializableExtra("buttontype");
                    MCardRestInfoHandler.ButtonStateType buttonstateType = (MCardRestInfoHandler.ButtonStateType)intent.getSerializableExtra("PRESSBUTTON_BREAKREST_statebuttontype");
                    CGlobalHandlerTypes handertype = CGlobalHandlerTypes.valueOf("Button_" + button_type.name());
                    sendmessagetohandler(handertype, buttonstateType);
                    myLog("press button buttontype = " + button_type.name() + " buttonStateType = " + buttonstateType.name());
                } catch (Exception e) {
                }
            } else if (action.equals("refresh_pages")) {
                myLog("REFRESH_PAGES");
                // Only redraws the pages and does not run the planning. fragment_adapter is set
                // from onCreate until onDestroy, which unregisters this receiver before clearing
                // it.
                fragment_adapter.RefreshPages();
            } else if (action.equals("PRESSBUTTON_STARTCARD")) {
                try {
                    myLog("PRESSBUTTON_STARTCARD");
                    // The picker is offered only when the current event is a break or a rest. A
                    // null event throws, and the error is logged through myLogAlways.
                    if (MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) || MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest) )
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShowPlannings.this);

                        LayoutInflater inflater = getLayoutInflater();
                        View subView = inflater.inflate(R.layout.activity_dt_picker, (ViewGroup) findViewById(R.id.container), false);
                        builder.setView(subView);
                        final DatePicker datePicker = (DatePicker) subView.findViewById(R.id.datePicker);
                        final TimePicker timePicker = (TimePicker) subView.findViewById(R.id.timePicker);
                        timePicker.setIs24HourView(true);

                        // The date bounds are set in the default time zone. The minimum is today
                        // at 00:00. The maximum is the first of this month plus three months,
                        // minus one minute. For example, on 15 March the allowed range is 15 March
                        // 00:00 to 31 May 23:59.
                        final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        datePicker.setMinDate(calendar.getTimeInMillis());
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.add(Calendar.MONTH, 3);
                        calendar.add(Calendar.MINUTE, -1);
                        datePicker.setMaxDate(calendar.getTimeInMillis());

                        builder.setIcon(R.drawable.minimanager_icon_96);
                        builder.setTitle(R.string.Start_time);
                        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int day = datePicker.getDayOfMonth();
                                int month = datePicker.getMonth();
                                int year = datePicker.getYear();
                                int hour = timePicker.getCurrentHour();
                                int minute = timePicker.getCurrentMinute();

                                // DatePicker and Calendar both count months from 0, so month
                                // passes through unchanged. Seconds and milliseconds are still 0
                                // from the bounds setup. The picked time is shown in a toast as
                                // yyyy.MMM.dd HH:mm.
                                calendar.set(year, month, day, hour, minute);

                                SimpleDateFormat SimpleDate = new SimpleDateFormat("yyyy.MMM.dd HH:mm", Locale.getDefault());
                                SimpleDate.setTimeZone(TimeZone.getDefault());

                                myLog("simpledateformat = " + CAccessories.DatetoyyyyMMddHHmmss(calendar));
                                Toast.makeText(ShowPlannings.this,
                                        SimpleDate.format(calendar.getTime()), Toast.LENGTH_LONG).show();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.LCancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }

                } catch (Exception e) {
                    myLogAlways("BroadcastReceiver 1 exception = " + e.getLocalizedMessage());
                }

            } else if (action.equals("pressbutton_pager_left")) {
                // Direct page moves; ViewPager keeps the index inside its page range.
                AetrViewPager.setCurrentItem(AetrViewPager.getCurrentItem() - 1, true);
            } else if (action.equals("pressbutton_pager_right")) {
                AetrViewPager.setCurrentItem(AetrViewPager.getCurrentItem() + 1, true);
            } else if (action.equals("pressbutton_work")) {
                // Does nothing without a current event. While the event is work, it shows the
                // working time as event.date minus event.start_main in real seconds, formatted by
                // SecToTime.
                if (MGlobalDriverData.event == null)
                    return;
                myLog("PRESSBUTTON_WORK event_code = " + MGlobalDriverData.event.event_code.name());
                if (MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.work) )
                {

                    Toast.makeText(getApplicationContext(), getString(R.string.WORKINGTIME).concat(" = ")
                                    .concat(MAccessories.SecToTime(CAccessories.DatesSubtructInRealSec(MGlobalDriverData.event.date, MGlobalDriverData.event.start_main))),
                            Toast.LENGTH_LONG).show();
                }
            } else if (action.equals("pressbutton_compensation")) {
                // The compensation type name picks the handler case, so One gives
                // Button_Compensation_One. The extra must be present and its name must match a
                // Button_Compensation_ constant, because this lookup is not inside a try.
                CGlobalHandlerTypes compensationType = CGlobalHandlerTypes.valueOf("Button_Compensation_" + ((MCardCompensationHandler.CompensationType)intent.getSerializableExtra("compensationtype")).name());

                myLog("compensationtype = " + compensationType.name());
                sendmessagetohandler(compensationType);
            }
        }
    };


    /*Log*/
    Boolean debug = true;
    String group = "ShowPlannings";
    /**
     * The debug field gates every logging helper here. The one exception is the CAccessories write
     * in myLogAlways.
     */
    private void myLoge(String text) {
        if (!debug) return;
        myLoge(group, text);
    }
    /**
     * Skips only the outer debug check. Its Logcat write still passes through myLoge's debug and
     * Endversion checks, while the CAccessories.myLog write always runs.
     */
    private void myLogAlways(String text) {
        myLoge(group, text);
        CAccessories.myLog(group, text);
    }
    /**
     * Logs under the ShowPlannings group. The Logcat write stops when Endversion is set, but the
     * CAccessories write does not.
     */
    private void myLog(String text) {
        if (!debug) return;
        myLoge(group, text);
        CAccessories.myLog(group, text);
    }

    private void myLoge(String tagc, String text){
        if (!debug) return;
        if (CGlobalDatas.Endversion)
            return;
        Log.e(tagc, text);
    }
    /**
     * Two-argument form: when Endversion is set, both the Logcat and the CAccessories writes are
     * skipped.
     */
    private void myLog(String tagc, String text) {
        if (!debug) return;
        if (CGlobalDatas.Endversion)
            return;
        Log.e(tagc, text);
        CAccessories.myLog(tagc, text);
    }

    /**
     * Builds one line from the event's fields, prefixed by tagc and logged under the group.
     * card_statement, staff and driver_activity must be non-null, since name() or toString() is
     * called on them.
     */
    private void myLog(String tagc, MDynamicEventStr dynamicEvent)
    {
        if (!debug) return;
        myLog( tagc.concat(" time =").concat(MAccessories.DatetoyyyyMMddHHmmss(dynamicEvent.tachograph_time))
                .concat(" card_statement = ").concat(dynamicEvent.card_statement.name())
                .concat(" type = ").concat(String.valueOf(dynamicEvent.driver_type))
                .concat(" staff = ").concat(dynamicEvent.staff.toString())
                .concat(" driver_activity = ").concat(dynamicEvent.driver_activity.name())
                .concat(" slot_number = ").concat(String.valueOf(dynamicEvent.slot_number))
                .concat(" driver_id = ").concat(String.valueOf(dynamicEvent.driver_id))
                .concat(" Odometer = ").concat(String.valueOf(dynamicEvent.Odometer))
                .concat(" Numberplate = ").concat(String.valueOf(dynamicEvent.Numberplate)));
    }

    /**
     * A null event logs just the tag text. Otherwise tachographtime, cardStatements and
     * driverEventType are read, and the last two must be non-null.
     */
    private void myLog(String tag, TachographTimeEventStr tachographTimeEventStr) {
        if (!debug) return;
        if (tachographTimeEventStr == null) {
            myLog(tag);
            return;
        }

        myLog( tag.concat(" driver_id = ").concat(String.valueOf(tachographTimeEventStr.DriverId))
                .concat(" tachographtime =").concat(LAccessories.DatetoyyyyMMddHHmmss(tachographTimeEventStr.tachographtime))
                .concat(" card_statement = ").concat(tachographTimeEventStr.cardStatements.name())
                .concat(" driverEventType = ").concat(String.valueOf(tachographTimeEventStr.driverEventType.name()))
                .concat(" duration = ").concat(String.valueOf(tachographTimeEventStr.duration)));
    }

    /**
     * Delegates to MAccessories.myLog, with the group passed as both the group and the prefix.
     */
    private void myLog(MAETRstr mvehiclestr)
    {
        if (!debug) return;
        myLog(group, mvehiclestr);
    }

    private void myLog(String prefix_name, MAETRstr mvehiclestr)
    {
        if (!debug) return;
        MAccessories.myLog(group, prefix_name, mvehiclestr);
    }
}
