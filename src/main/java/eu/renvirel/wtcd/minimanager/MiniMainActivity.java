/*
 * Runs the launcher screen. onCreate sets the data folder and the context, registers a receiver
 * for the fines broadcast, builds the action bar and the card-reading animation, builds the
 * function buttons only after their row has been measured, and starts MiniManagerService with a
 * Messenger that wraps the handler. The service's states and the buttons' taps arrive as messages
 * whose what is an ordinal of CGlobalHandlerTypes, and MyCallback turns them into animation
 * changes or screen starts. Each menu text opens the class at the same index in menuscreens, and
 * that index is also the request code, so onActivityResult can tell which screen answered.
 */
package eu.renvirel.wtcd.minimanager;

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
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CProgramStatement;
import eu.renvirel.stygy.commonlibrary.CGlobals.Animationstatement;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.CAetrActionBar;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.CFunctionButtons;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.IncludeAnimation;
import eu.renvirel.stygy.commonlibrary.Ctools.CardStatements;
import eu.renvirel.stygy.commonlibrary.MikiDrawer.CMActivityEventDrawerDaily;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MGlobalPageData;
import eu.renvirel.wtcd.minimanager.Error_message.Error_report;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.MonthView.AbsenceEditor;
import eu.renvirel.wtcd.minimanager.Others.ShowDrivingTimes;
import eu.renvirel.wtcd.minimanager.Others.UsedVehicles;
import eu.renvirel.wtcd.minimanager.Planner.AETRPlan;
import eu.renvirel.wtcd.minimanager.Posting.NumberPlateInput;
import eu.renvirel.wtcd.minimanager.Posting.Show_all_posting_declarations;
import eu.renvirel.wtcd.minimanager.Settings.BorderCrossing.Set_Border_Crossing;
import eu.renvirel.wtcd.minimanager.Settings.ChangeRegistration;
import eu.renvirel.wtcd.minimanager.Settings.DemoActivity;
import eu.renvirel.wtcd.minimanager.Settings.Driver_activity;
import eu.renvirel.wtcd.minimanager.Settings.GoogleCalendar.SetUseCalendar;
import eu.renvirel.wtcd.minimanager.Settings.JoinToCompany;
import eu.renvirel.wtcd.minimanager.Settings.ReadTachographFrom;
import eu.renvirel.wtcd.minimanager.Settings.SettingsActivity;
import eu.renvirel.wtcd.minimanager.Settings.ShowWarnings;
import eu.renvirel.wtcd.minimanager.Settings.Subscription;
import eu.renvirel.wtcd.minimanager.Settings.WebShop.CheckOrder;
import eu.renvirel.wtcd.minimanager.Settings.WebShop.OrderDevices;
import eu.renvirel.wtcd.minimanager.Settings.WebShop.Subscriber;
import eu.renvirel.wtcd.minimanager.Settings.WebShop.SubscriberActivity;
import eu.renvirel.wtcd.minimanager.Shows.ShowCardStatements;
import eu.renvirel.wtcd.minimanager.Shows.ShowFines;
import eu.renvirel.wtcd.minimanager.Shows.ShowPlannings;
import eu.renvirel.wtcd.minimanager.Shows.ShowWeeklyWorkingTimes;
import eu.renvirel.wtcd.minimanager.Shows.Waberers.Waberers_planning;
import eu.renvirel.wtcd.minimanager.introductions.Dafni_Introduce;
import eu.renvirel.wtcd.minimanager.introductions.Introduction;
import eu.renvirel.wtcd.minimanager.introductions.Introduction_inside_main_activity;
import eu.renvirel.wtcd.minimanager.introductions.Step_by_step.Step_by_step_introduce;
import eu.renvirel.wtcd.minimanager.overview.PlanningOverview;
import eu.renvirel.wtcd.minimanager.searchparking.SearchParkingPlace;
import eu.renvirel.wtcd.minimanager.searchparking.ShowRestedDrivingTimeToParkingPlace;
import eu.renvirel.wtcd.minimanager.tachowatch.Mock_TachoWatch_Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Launcher of the MiniManager program. It sets the data folder and context, starts
 * MiniManagerService with a Messenger of its handler, shows the card-reading states the service
 * sends through IncludeAnimation, opens the screens of the action bar and of the five function
 * buttons, and lists the screens that no other screen starts in the action bar's menu.
 */
public class MiniMainActivity extends FragmentActivity {

    /**
     * Created in onCreate and cleared of pending messages in onDestroy; the receiver tests it for
     * null because a broadcast could arrive when no handler exists.
     */
    Handler handler = null;
    /** The planning pages' fine icon (MAetrActionBar, which has no handler there) asks for the fines by broadcast. */
    final android.content.BroadcastReceiver finesReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            // Posting Show_fines instead of opening ShowFines here sends the broadcast through the
            // same subscription check in MyCallback that the action bar's fine icon gets.
            if (handler != null) handler.sendEmptyMessage(CGlobalHandlerTypes.Show_fines.ordinal());
        }
    };
    CAetrActionBar cAetrActionBar = null;
    /**
     * Stays null until the button row's first layout with a non-zero size; setfunctionbuttons and
     * the button messages test for null because service messages can arrive earlier.
     */
    CFunctionButtons cFunctionButtons = null;
    /**
     * Replaced by a new instance on StartDevice, so it always follows the device currently set in
     * MSettings.device.
     */
    IncludeAnimation includeAnimation = null;

    /**
     * Gates myLog, so messages are logged only in the debug version.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    String group = "MiniMainActivity";

    /**
     * Parallel to menuscreens: entry i opens menuscreens[i] with request code i, so both arrays
     * must keep the same length (30 each) and the same order. For example, "Introduction" at index
     * 24 starts Introduction.class with request code 24.
     */
    final String[] menutexts = {"Settings", "Subscription", "Read tachograph from", "Firmware", "Calendar",
            "Change registration", "Join a company", "Driver activity", "Warnings", "Card statements", "Demo",
            "Absences", "Weekly working times", "Waberers planning", "Planning overview", "Weekly rest planner",
            "Driving times", "Used vehicles", "Posting declaration", "Posting declarations",
            "Border crossing", "Parking places", "Driving time to parking place", "Watch", "Introduction",
            "Introduction video", "Spoken introduction", "Web shop", "Basket", "Report an error"};
    final Class<?>[] menuscreens = {SettingsActivity.class, Subscription.class, ReadTachographFrom.class, changefirmware.class, SetUseCalendar.class,
            ChangeRegistration.class, JoinToCompany.class, Driver_activity.class, ShowWarnings.class, ShowCardStatements.class, DemoActivity.class,
            AbsenceEditor.class, ShowWeeklyWorkingTimes.class, Waberers_planning.class, PlanningOverview.class, AETRPlan.class,
            ShowDrivingTimes.class, UsedVehicles.class, NumberPlateInput.class, Show_all_posting_declarations.class,
            Set_Border_Crossing.class, SearchParkingPlace.class, ShowRestedDrivingTimeToParkingPlace.class, Mock_TachoWatch_Activity.class, Introduction.class,
            Dafni_Introduce.class, Introduction_inside_main_activity.class, SubscriberActivity.class, CheckOrder.class, Error_report.class};
    /**
     * Menu taps on these classes are ignored while hasJsonResponse() is false, because they show
     * an evaluation that does not exist yet.
     */
    final List<Class<?>> evaluationscreens = Arrays.asList(ShowWeeklyWorkingTimes.class, Waberers_planning.class, PlanningOverview.class,
            AETRPlan.class, ShowDrivingTimes.class, UsedVehicles.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The databases and the request queue need the folder and the context before the service
        // starts; the M library's texts are read through MSettings.context.
        LGlobalData.AETRControlfolder = CAccessories.createRenviRelFolder(this, this);
        MSettings.context = getApplicationContext();
        // The handler must exist before the action bar, the function buttons and the service's
        // Messenger are built, since each of them is given it.
        handler = new Handler(new MyCallback());
        android.content.IntentFilter fines = new android.content.IntentFilter(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalMessages.ShowFines);
        // From API 33 a runtime receiver must declare whether it is exported; the not-exported
        // flag keeps other apps from sending ShowFines. On older versions the permission string
        // limits the senders to apps holding that permission.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) registerReceiver(finesReceiver, fines, RECEIVER_NOT_EXPORTED);
        else registerReceiver(finesReceiver, fines, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);

        // A window feature must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_minimanager);

        cAetrActionBar = new CAetrActionBar((RelativeLayout) findViewById(R.id.minimain_container_actionbar), handler);
        cAetrActionBar.SetText(true, MGlobalPageData.ActionBar_Fine, CAetrActionBar.ButtonStaffType.Null);
        // Built with the device known at start; a StartDevice message rebuilds it once the device
        // changes.
        includeAnimation = new IncludeAnimation(this, MSettings.device, R.id.minimain_animation_container);
        // The buttons take their size from the measured row.
        final RelativeLayout buttons = (RelativeLayout) findViewById(R.id.minimain_functionbuttons);
        buttons.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Builds the buttons once only, and only after the row has a real size, because
                // their sizes are computed from that size.
                if (cFunctionButtons != null || right == left || bottom == top) return;
                // The gap between the buttons is a tenth of the row's height, e.g. a row 200 px
                // high gives a 20 px gap.
                final int gap = (bottom - top) / 10;
                final boolean landscape = isLandscape();
                // Posting moves the construction out of the layout callback to after the current
                // layout pass.
                buttons.post(new Runnable() {
                    @Override
                    public void run() {
                        // Right after the buttons exist they are enabled by the subscription,
                        // since a Database_is_ready or ShowFunctionButtons message may already
                        // have arrived while cFunctionButtons was still null.
                        cFunctionButtons = new CFunctionButtons(buttons, gap, CFunctionButtons.countButtonssizes(buttons.getWidth(), buttons.getHeight(), gap, landscape), landscape, handler);
                        setfunctionbuttons();
                    }
                });
            }
        });

        // The card reading starts with the service: SettingsActivity sends a user not registered yet to the registration then.
        MiniGlobalDatas.programStatement = CProgramStatement.cardreading;
        Intent intent = new Intent(this, MiniManagerService.class);
        // The service sends its card-reading states back through this Messenger to MyCallback.
        intent.putExtra("messenger", new Messenger(handler));
        startService(intent);
    }

    /**
     * A screen left without what the program needs (registration without accepting, SettingsActivity
     * without a device) sets finish: the program closes with its service, as SettingsActivity does.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time a started screen returns here, so a screen that sets finish ends the
        // program as soon as this screen is shown again.
        if (MiniGlobalDatas.programStatement.equals(CProgramStatement.finish)) {
            stopService(new Intent(this, MiniManagerService.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate must be unregistered here. Removing all pending
        // messages keeps late service messages from reaching views of a destroyed screen.
        unregisterReceiver(finesReceiver);
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The subscription level decides which buttons work.
     */
    private void setfunctionbuttons() {
        // Called before the first layout this does nothing; the layout listener calls it again
        // once the buttons exist.
        if (cFunctionButtons == null) return;
        // The enabled state depends on the subscription level, the orientation, whether an
        // evaluation response exists and whether a card file exists.
        cFunctionButtons.setenabled(MSettings.subscriptionLevel, isLandscape(), hasJsonResponse(), MSettings.dddIsexisted);
    }

    private static boolean hasJsonResponse() {
        // An evaluation exists when the saved json text is not empty or when a server response
        // object has been created; either one is enough.
        return !MGlobalDriverData.JsonResponseSaved.equals("") || MSettings.LastJsonSeverCreated != null;
    }

    private void ShowMenu() {
        new AlertDialog.Builder(this)
                .setItems(menutexts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myLog("menu = " + menutexts[which]);
                        // the screens that show the evaluation open once there is one, as the fines and planning buttons do
                        if (evaluationscreens.contains(menuscreens[which]) && !hasJsonResponse()) return;
                        Intent intent = new Intent(MiniMainActivity.this, menuscreens[which]);
                        // Only the weekly rest planner gets the planning start extras.
                        if (menuscreens[which] == AETRPlan.class) putPlanningStart(intent);
                        // The tapped index is the request code that onActivityResult maps back
                        // through menuscreens.
                        startActivityForResult(intent, which);
                    }
                }).show();
    }

    /**
     * The weekly rest planner plans from the last event's country and time, as the introduction's
     * weekly rests button passes them: the time of the activity going on, or the start of the
     * break or rest going on.
     */
    private static void putPlanningStart(Intent plan) {
        MAETRstr event = MGlobalDriverData.event;
        CreateDriverEventList_smart eventlist = CGlobalDatas.createdrivereventlist;
        // with neither, the planner keeps its defaults (home, from now)
        if (event == null && eventlist == null) return;
        if (event != null) {
            plan.putExtra("last_place_country", event.Country_code);
            // Breaks and rests plan from their start, other activities from their current time.
            // For example, a rest whose start_main is 02:00 and whose date is 08:00 plans from
            // 02:00, while driving with date 08:00 plans from 08:00; driving whose date is null
            // falls back to start_main.
            boolean resting = event.event_code.equals(Mtype_of_event_code.d_break) || event.event_code.equals(Mtype_of_event_code.rest);
            plan.putExtra("earliest_planning_time", (!resting && event.date != null ? event.date : event.start_main).getTimeInMillis());
            // Without an event list the country code falls back to 24.
            plan.putExtra("CountryCode", eventlist != null ? eventlist.CountryCode : 24);
        } else {
            // This branch is reached only with a non-null event list, because the return above
            // catches the case where both are null.
            plan.putExtra("CountryCode", eventlist.CountryCode);
            plan.putExtra("last_place_country", eventlist.last_place_country);
            // Without a last event time the planner starts from the current UTC time.
            plan.putExtra("earliest_planning_time", eventlist.LastEventTime != null ? eventlist.LastEventTime.getTimeInMillis() : CAccessories.NowUTCMillisec());
        }
        // Falls back to 24 when no event list exists, in both branches.
        plan.putExtra("cardIssuingMemberState", eventlist != null ? eventlist.cardIssuingMemberState : 24);
    }

    /**
     * Set_Border_Crossing answers "start" when its signal was switched on: the service starts the location then.
     * Introduction's next step answers "leave appilaction" (the program ends), "I have had device" (the device
     * choice) or "get device" (the device shop); SettingsActivity left with a device answers "get device" too,
     * so these are followed only from the Introduction, told apart by the menu entry that opened it.
     * The driving times' and used vehicles' web services button answers "start_web_service": the web
     * services open, as from the main screen's button. A law's subscribe button answers "subscribe"
     * through the screens that opened it (the planning overview passes it on): the subscription opens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen that closes without a result intent gives a null message, which matches none of
        // the branches below.
        String message = data == null ? null : data.getStringExtra("message");
        // The bound check keeps a request code outside the menu from indexing past menuscreens.
        // SettingsActivity restarted from the Introduction uses code 0, which maps to
        // SettingsActivity, so its "get device" answer does not open the device shop.
        boolean introduction = requestCode < menuscreens.length && menuscreens[requestCode] == Introduction.class;
        // "start" is acted on from any screen, but only once the service has published its
        // handler; otherwise it is dropped.
        if ("start".equals(message) && MiniGlobalDatas.handlerMiniManagerService != null)
            MiniGlobalDatas.handlerMiniManagerService.sendEmptyMessage(CGlobalHandlerTypes.StartLocationData.ordinal());
        else if (introduction && "leave appilaction".equals(message)) {
            stopService(new Intent(this, MiniManagerService.class));
            finish();
        } else if (introduction && "I have had device".equals(message))
            startActivityForResult(new Intent(this, SettingsActivity.class), 0);
        else if (introduction && "get device".equals(message))
            startActivity(new Intent(this, OrderDevices.class));
        else if ("start_web_service".equals(message))
            startActivity(new Intent(this, Step_by_step_introduce.class));
        else if ("subscribe".equals(message))
            startActivity(new Intent(this, Subscription.class));
    }

    /**
     * The day view lists the 29 days up to the last event of the card read last. The events come
     * from the database's last card file with the events saved beside it, as the introduction's
     * events button does. Without a card file saved there are no events to show, and nothing opens.
     */
    private void ShowEvents() {
        // The database read and the event list construction run off the UI thread; only the
        // drawer's start goes back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a database or without a last card file, or with a file record that has
                // no ddd, the thread ends and nothing opens.
                DDDDatabaseFileStr lastDdd = MiniGlobalDatas.database == null ? null : MiniGlobalDatas.database.Get_lastDddinADay();
                if (lastDdd == null || lastDdd.ddd == null) return;
                CreateDriverEventList_smart eventlist = new CreateDriverEventList_smart(lastDdd.ddd, false, false);
                ArrayList<DriverEvent> dynamicEvents = MiniGlobalDatas.database.GetDynamicEvents();
                // The dynamic events saved beside the card file are appended to the list built
                // from the card, so the drawer shows both.
                if (dynamicEvents != null) eventlist.DynamicEvents.addAll(dynamicEvents);
                // Stored globally, where StartEventDrawer reads it; putPlanningStart also reads it
                // later.
                CGlobalDatas.createdrivereventlist = eventlist;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StartEventDrawer();
                    }
                });
            }
        }).start();
    }

    private void StartEventDrawer() {
        Intent intent = new Intent(this, CMActivityEventDrawerDaily.class);
        // Without an event list or a last event time the drawer is started without the day list.
        if (CGlobalDatas.createdrivereventlist != null && CGlobalDatas.createdrivereventlist.LastEventTime != null) {
            long[] days = new long[29];
            for (int day = 0; day < days.length; day++) {
                // Cloned so the shared LastEventTime is not moved by the subtraction.
                Calendar dayCalendar = (Calendar) CGlobalDatas.createdrivereventlist.LastEventTime.clone();
                // Day 0 is the last event's day and each next entry is one day earlier at the same
                // time of day; with a last event on the 29th of a month, days[28] falls on the 1st
                // of that month.
                dayCalendar.add(Calendar.DAY_OF_YEAR, -day);
                days[day] = dayCalendar.getTimeInMillis();
            }
            intent.putExtra("ListCalendarsInMillis", days);
        }
        startActivity(intent);
    }

    private void ShowOwnerData() {
        Intent intent = new Intent(this, Subscriber.class);
        intent.putExtra(Subscriber.Extra_Owner_DriverId, MSettings.DriverId);
        intent.putExtra(Subscriber.Extra_Owner_DriverFirstName, MSettings.DriverFirstName);
        intent.putExtra(Subscriber.Extra_Owner_DriverSureName, MSettings.DriverLastName);
        // Calendar values are passed as milliseconds and only when set, so Subscriber sees a
        // missing extra rather than a value for a null date.
        if (MSettings.DriverBirthday != null)
            intent.putExtra(Subscriber.Extra_Owner_DriverBirthday, MSettings.DriverBirthday.getTimeInMillis());
        intent.putExtra(Subscriber.Extra_Owner_DriverNativeLanguage, MSettings.LocalLanguage);
        if (MSettings.DriverCardValidityStop != null)
            intent.putExtra(Subscriber.Extra_Owner_DriverCardValidityStop, MSettings.DriverCardValidityStop.getTimeInMillis());
        if (MSettings.expires_at != null)
            intent.putExtra(Subscriber.Extra_Owner_Subscritionexpired, MSettings.expires_at.getTimeInMillis());
        intent.putExtra(Subscriber.Extra_Owner_Emailaddress, MSettings.EmailAddress);
        intent.putExtra(Subscriber.Extra_Vehicle_hoscountry, MSettings.VehicleHostCountryCode);
        startActivity(intent);
    }

    class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what indexes CGlobalHandlerTypes.values, so every sender, the service and the
            // buttons alike, must send an ordinal of that enum.
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
            myLog("handlerTypes = " + handlerTypes.name());
            switch (handlerTypes) {
                case Show_menu:
                    ShowMenu();
                    break;
                case Show_fines:
                    // The fine icon opens the fines only where the subscription enables the fines button.
                    if (MSettings.subscriptionLevel == SubscriptionLevels.simple || (MSettings.subscriptionLevel == SubscriptionLevels.NULL
                            && MGlobalDriverData.JsonResponseSaved.equals("") && MSettings.LastJsonSeverCreated == null)) break;
                    startActivity(new Intent(MiniMainActivity.this, ShowFines.class));
                    break;
                // arg1 is 0 for a button the subscription does not enable; such a tap opens nothing.
                case PushEventsbutton:
                case PushFinesbutton:
                case PushPlanningbutton:
                case PushOwnerdatabutton:
                case PushWebServicesbutton:
                    // The pushed state is cleared on every tap, including taps on disabled
                    // buttons, before the enabled check.
                    if (cFunctionButtons != null) cFunctionButtons.clearButtonIsPushed();
                    if (msg.arg1 != 1) break;
                    if (handlerTypes == CGlobalHandlerTypes.PushEventsbutton) ShowEvents();
                    else if (handlerTypes == CGlobalHandlerTypes.PushFinesbutton) startActivity(new Intent(MiniMainActivity.this, ShowFines.class));
                    else if (handlerTypes == CGlobalHandlerTypes.PushPlanningbutton) startActivity(new Intent(MiniMainActivity.this, ShowPlannings.class));
                    else if (handlerTypes == CGlobalHandlerTypes.PushOwnerdatabutton) ShowOwnerData();
                    else startActivity(new Intent(MiniMainActivity.this, Step_by_step_introduce.class));
                    break;
                case ShowFunctionButtons:
                    setfunctionbuttons();
                    break;
                case Database_is_ready:
                    setfunctionbuttons();
                    // Once the database is ready the buttons are enabled again and the action
                    // bar's fine text is set again from MGlobalPageData.ActionBar_Fine.
                    cAetrActionBar.SetText(true, MGlobalPageData.ActionBar_Fine, CAetrActionBar.ButtonStaffType.Null);
                    break;
                case StartDevice:
                    // Rebuilt so the animation matches the device the service has just started.
                    includeAnimation = new IncludeAnimation(MiniMainActivity.this, MSettings.device, R.id.minimain_animation_container);
                    break;
                case WaitForCardReader:
                    includeAnimation.WaitForCardReader();
                    // Refresh runs after the wait state is set so the new state is drawn.
                    includeAnimation.Refresh();
                    break;
                case BlueToothAdapterisnotEnabled:
                    includeAnimation.SetAnimation(Animationstatement.blueToothAdapterisnotEnabled);
                    break;
                case WaitForCardInsertation:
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
                    // Both position messages share this call, which takes arg2 before arg1.
                    includeAnimation.SetProgressBar(MSettings.device, msg.arg2, msg.arg1);
                    break;
                case CardReadingWasSuccessfull:
                    includeAnimation.SetAnimation(Animationstatement.cardreadingwassuccesfull);
                    break;
                case NumberPlate:
                    includeAnimation.SetNumberplate((String) msg.obj);
                    break;
                case TachographInitialization:
                    includeAnimation.SetAnimation(Animationstatement.tachographInitialization);
                    break;
                case SendingPositionOfTachographReading:
                    includeAnimation.SetProgressBar(msg.arg2, msg.arg1);
                    break;
                case ReadTrep01:
                    includeAnimation.SetAnimation(Animationstatement.readtrep01);
                    break;
                case ReadTrep02:
                    includeAnimation.SetAnimation(Animationstatement.readtrep02);
                    // The Trep02 progress also gets the Calendar carried in msg.obj together with
                    // both arguments.
                    includeAnimation.SetProgressBar("Read Trep02", (Calendar) msg.obj, msg.arg1, msg.arg2);
                    break;
                case ReadTrep03:
                    includeAnimation.SetAnimation(Animationstatement.readtrep03);
                    break;
                case ReadTrep05:
                    includeAnimation.SetAnimation(Animationstatement.readtrep05);
                    break;
                case MemoryDownloading:
                    includeAnimation.SetAnimation(Animationstatement.memoryisdownloading, msg.arg1);
                    break;
                case SendIndicator:
                    includeAnimation.SetAnimation(Animationstatement.indirectreading, msg.arg1, msg.arg2,
                            msg.obj == null ? "" : CAccessories.DatetoyyyyMMdd_short((Calendar) msg.obj, Locale.getDefault()));
                    break;
                case LockOrientation:
                    // A rotation would build this screen again during the reading.
                    setRequestedOrientation(isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                case UnlockOrieantation:
                    // Hands the orientation back to the system's default choice once the reading
                    // ends.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
                case ProbablyTheCompanyCardIsMissing:
                    // No break here: after the toast this case falls through into
                    // LastTaskWasUnsuccessful, so the animation also returns to waiting.
                    Toast.makeText(MiniMainActivity.this, getString(R.string.LPlease_insert_company_card), Toast.LENGTH_LONG).show();
                    // the front device's task ended without a download: the screen waits for the next reading again
                case LastTaskWasUnsuccessful:
                    includeAnimation.SetAnimation(Animationstatement.waitforstartreading);
                    break;
                case jsonErrors:
                    // A message without an error object, or an error that converts to empty text,
                    // shows no toast.
                    String text = msg.obj == null ? "" : CJsonErrors.ToString((CJsonErrors) msg.obj);
                    if (!text.equals(""))
                        Toast.makeText(MiniMainActivity.this, text, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            // Returning true for every type, known or not, marks each message as handled.
            return true;
        }
    }

    private void myLog(String message) {
        // Logged at error level under the screen's group tag, but only when debug is set.
        if (debug) Log.e(group, message);
    }
}
