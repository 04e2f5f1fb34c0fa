/*
 * Runs a narrated introduction inside one activity. The current step lives in fragment_statement,
 * and a static main-looper handler built by createhandler turns posted message codes into screen
 * changes. Each step case swaps the fragment, sets the header and buttons, and calls an Introduce_
 * method. That method replaces the shared Text_To_Google_Voice, opens a Voice_toast activity and
 * speaks string resources on a worker thread that stops once the shared field changes. Report
 * buttons load live or sample data and open other activities for result, which onActivityResult
 * handles. onCreate itself returns "i_have_subscription" and finishes; createhandler is called
 * only after a ready or successful registration result.
 */
package eu.renvirel.wtcd.minimanager.introductions.Step_by_step;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.UserStatement;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Settings.registration;
import java.util.concurrent.Semaphore;
import android.content.res.Configuration;
import android.content.res.Resources;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CGlobals.VoiceStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.Google_voice.DownLoad_Basic_Voices;
import eu.renvirel.wtcd.minimanager.Google_voice.Voice_toast;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.widget.TextView;
import androidx.core.widget.TextViewCompat;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.Popup_waiting_for_endofprocess;
import eu.renvirel.stygy.commonlibrary.Ctools.CGetStringFromAssestfile;
import eu.renvirel.stygy.commonlibrary.Miki.WaterMarkLinearLayout;
import eu.renvirel.stygy.commonlibrary.MikiDrawer.CMActivityEventDrawerDaily;
import eu.renvirel.stygy.commonlibrary.MikiDrawer.html.ActivityHtml;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DriverEvent;
import eu.renvirel.stygy.commonlibrary.ddd_manages.GetDddFromAssets;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTheoreticals;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mcommunication.Minternet.MToolJson;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MToolWorker;
import eu.renvirel.wtcd.minimanager.Evaluations.General_Evaluation;
import eu.renvirel.wtcd.minimanager.Others.ShowDrivingTimes;
import eu.renvirel.wtcd.minimanager.Others.ShowRests;
import eu.renvirel.wtcd.minimanager.Others.UsedVehicles;
import eu.renvirel.wtcd.minimanager.Planner.AETRPlan;
import eu.renvirel.wtcd.minimanager.Settings.WebShop.GooglePlayBilling;
import eu.renvirel.wtcd.minimanager.Settings.WebShop.OrderDevices;
import eu.renvirel.wtcd.minimanager.Shows.ShowFines;
import eu.renvirel.wtcd.minimanager.introductions.EvaluatorIntroduce;
import eu.renvirel.wtcd.minimanager.overview.PlanningOverview;
import java.util.ArrayList;
import java.util.Calendar;
import android.util.Log;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MManageDDDDataBase;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MissingManualInput;

/**
 * Host of the step-by-step introduction. It reports back to its caller with RESULT_OK and a
 * "message" extra of "i_have_subscription" or "finish".
 *
 * Activity that narrates the step-by-step introduction, one method per step, each showing a voice
 * toast and speaking its sentences on a background thread.
 *
 * Activity that gives short spoken introductions to the app's reports and menu functions. Each
 * Introduce_ method replaces the shared voice instance, then speaks a fixed sequence of string
 * resources on its own background thread.
 *
 * Activity that reads feature introductions aloud. Each Introduce_ method builds a fresh
 * Text_To_Google_Voice and speaks a fixed list of string resources in order on a separate thread.
 */
public class Step_by_step_introduce extends AppCompatActivity {

    /**
     * Shared static handlers for the introduction steps. onDestroy clears only
     * handler_step_by_step_introduce.
     *
     * Static, so the same handler is given to every speaker and is set as the voice toast's back
     * handler.
     *
     * Static, so every instance of this activity passes the same handler to each
     * Text_To_Google_Voice it creates.
     *
     * Static, so every instance of this activity shares it. It is handed to every
     * Text_To_Google_Voice built here.
     */
    public static Handler handler_step_by_step_introduce;
    /**
     * Static handlers for the screens of the other steps. Of these fields the class itself reads
     * only handler_step_by_step_demo_uploading_data and handler_step_by_step_card_reading, through
     * their send helpers, and each helper returns without sending while its field is null.
     * onDestroy does not clear any of these fields.
     */
    public static Handler handlaer_step_by_step_demo_rest_times;
    public static Handler handler_step_by_step_work_time_reports;
    public static Handler handler_step_by_step_vocal_evaluation;
    public static Handler handler_step_by_step_demo_uploading_data;
    public static Handler handler_demo_reports;
    public static Handler handler_step_by_step_driving_times;
    public static Handler handler_step_by_step_used_vehicles;
    public static Handler handler_step_by_step_infringement_reports;
    public static Handler handler_step_by_step_suggestion;
    public static Handler handler_step_by_step_webshop;
    public static Handler handler_supplementary_services;
    public static Handler handler_step_by_step_card_reading;
    public static Handler handler_wait_usb_device;

    /**
     * Set to this activity in onCreate. Worker threads use it to build intents, voices and
     * General_Evaluation, so it stays null until onCreate has run.
     */
    Context context = null;

    /**
     * Current step of the introduction, starting as null. onBackPressed treats null as the first
     * step, but step_by_step_next and most handler cases call getCode or equals on it directly, so
     * they expect a step to have been set first. Handler cases compare against it to ignore a
     * repeat of the step already on screen.
     */
    Fragment_statements fragment_statement;
    /**
     * Step that was showing when the webshop button was pressed. onBackPressed reads it only while
     * the webshop step is showing, to pick the message that returns there. While it is null, back
     * from the webshop does nothing.
     */
    Fragment_statements last_fragment_statement = null;

    /**
     * Set once the demo report has been narrated, so that narration runs only once.
     *
     * Boxed flag that only Introduce_report reads. Introduce_report only ever sets it to true, so
     * after the first run that method stops right after its cleanup.
     */
    private Boolean Step_by_step_introduce_Vocally = false;
    /**
     * The single active speaker. Each speaking path destroys the previous value before storing a
     * new one. Speech threads compare this field with the instance they captured before every
     * phrase, so assigning null or a new voice here is what stops a running narration after its
     * current phrase.
     */
    Text_To_Google_Voice text_to_google_voice = null;
    private Boolean Prell = false;

    /**
     * Keeps a second waiting popup from opening while one is up. It is set to true when
     * Popup_waiting_for_endofprocess is started. The sample-data loaders for the graph, overview
     * and plan set it back to false when they also set stopthisactivity; the card-read-success
     * case only sets it.
     */
    private Boolean Popup_waiting_for_endofprocess_lock = false;



    /**
     * Request codes for startActivityForResult, each handled by its own case in onActivityResult;
     * they must stay distinct. AETRPlan_Activity and EvaluatorIntroduce_Activity have no case
     * there, so those results fall to the default branch together with the billing result.
     */
    final int registration_activity = 5401;
    final int show_events_activity = 5402;
    final int ShowFines_Activity = 5403;
    final int AETRPlan_Activity = 5404;
    final int PlanningOverview_Activity = 5405;
    final int ShowRests_activity = 5406;
    final int ShowDrivingTimes_Activity = 5407;
    final int UsedVehicles_Activity = 5408;
    final int Voice_toast_Activity = 5409;
    final int GooglePlayBilling_Activity = 5410;
    final int EvaluatorIntroduce_Activity = 5411;


    /**
     * Starts with no permits, so an acquire blocks until a matching release.
     *
     * Waited on for at most one second, off the main looper only, while an open voice toast is
     * being destroyed; start_Voice_toast goes on whether or not a permit arrives.
     */
    Semaphore Wait_Voice_toast_Destroyed = new Semaphore(0);

     /**
      * Copied from CGlobalDatas.Debug_version when the activity object is constructed. All four
      * log helpers write only while it is true, so a later change to the global does not affect
      * this instance.
      */
     Boolean debug = CGlobalDatas.Debug_version;
     /**
      * Default tag used by the one-argument log helpers myLog and myLoge.
      */
     String group = "Step_by_step_introduce";

    /**
     * Sets the layout, clears any speaker, then immediately records a RESULT_OK with
     * "i_have_subscription" and finishes. Nothing here creates the step handler, so messages
     * posted before a registration result are dropped by the send helpers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme has no action bar, so this line relies
        // on the activity using an action-bar theme.
        getSupportActionBar().hide();
        context = this;
        setContentView(R.layout.activity_step_by_step_introduce);

        if (text_to_google_voice != null){
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;

        // The introduction is skipped: the caller is told straight away that a subscription exists
        Intent resultIntent = new Intent();
        resultIntent.putExtra("message", "i_have_subscription");
        setResult(Activity .RESULT_OK, resultIntent);
        // finish only schedules the activity's destruction and onCreate returns normally.
        // onDestroy later clears the step handler and MiniGlobalDatas.handlertoenduser.
        Step_by_step_introduce.this.finish();

    }

    /**
     * Swaps in a context whose resources use the chosen app language before any resource is read.
     * Because updateBaseContextLocale also changes the JVM default locale, the
     * Locale.getDefault().getLanguage() passed with each phrase matches the language of the
     * strings from getString.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Routes returning activities by request code. Most report results destroy the speaker so the
     * narration of the closed screen stops. The rests, driving-times and used-vehicles results
     * also post Jump_to_show_result to show the reports step again. Exceptions are swallowed per
     * case, so one bad result leaves the others unaffected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String message = "onActivityResult";
        myLog(message);
        switch (requestCode) {

            // Closing the fines report only stops the voice. ShowFines.lock_show_fines is left as
            // it is here.
            case ShowFines_Activity:
                try {
                    if (text_to_google_voice != null) text_to_google_voice.onDestroy();
                    text_to_google_voice = null;

                } catch (Exception e) {
                }
                break;

            // Posts Jump_to_show_result after stopping the voice. The post is dropped if the step
            // handler is null at that moment.
            case ShowRests_activity:
                try {
                    if (text_to_google_voice != null) text_to_google_voice.onDestroy();
                    text_to_google_voice = null;
                    sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Jump_to_show_result);

                } catch (Exception e) {
                }
                break;

            case ShowDrivingTimes_Activity:
                try {
                    if (text_to_google_voice != null) text_to_google_voice.onDestroy();
                    text_to_google_voice = null;
                    sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Jump_to_show_result);

                } catch (Exception e) {
                }
                break;

            case UsedVehicles_Activity:
                try {
                    if (text_to_google_voice != null) text_to_google_voice.onDestroy();
                    text_to_google_voice = null;
                    sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Jump_to_show_result);

                } catch (Exception e) {
                }
                break;

            // Closing the voice toast only logs. Any narration still running keeps going, because
            // text_to_google_voice is not touched.
            case Voice_toast_Activity:
                try {
                    message += " Voice_toast_Activity";
                    myLog(message);

                } catch (Exception e) {
                }
                break;

            case PlanningOverview_Activity:
                try {
                    if (text_to_google_voice != null) text_to_google_voice.onDestroy();
                    text_to_google_voice = null;

                }
                catch (Exception ex){
                }
                break;

            // Registration result. The speaker is stopped first, then the result text from the
            // "message" extra selects one of four outcomes; anything else does nothing more.
            case registration_activity:
                int index;
                try {
                    if (text_to_google_voice != null) text_to_google_voice.onDestroy();
                    text_to_google_voice = null;

                    message = "registration_activity";
                    myLog(message);
                    String result_message;

                    // A null Intent becomes an empty string, which maps to -1. If the Intent
                    // exists but has no "message" extra, getStringExtra gives null and the string
                    // switch throws NullPointerException, which the outer catch logs.
                    if (data == null) result_message = "";
                    else result_message = data.getStringExtra("message");

                    // Maps the result text to 0 to 3. The default label is written first but
                    // applies only to strings that match no case. The resulting -1 matches neither
                    // branch below, so unknown results end after the voice is stopped.
                    switch (result_message) {

                        default: index = -1;
                            break;

                        case "dataregistration_is_ready":
                            index = 0;
                            break;

                        case "registration_was_sucessfull":
                            index = 1;
                            break;

                        case "Registration_was_unsuccessful":
                            index = 2;
                            break;

                        case "onBackPressed":
                            index = 3;
                            break;
                    }

                    switch (index) {
                        // Ready and successful registrations are handled alike. The user state
                        // becomes introduction, a new step handler is created and published in
                        // MiniGlobalDatas.handlertoenduser, the service is told to start the
                        // device, and the user is asked to replug the card reader.
                        case 0:
                        case 1:

                            CGlobalDatas.userStatement = UserStatement.introduction;

                            // createhandler must run before the posts below, because
                            // sendmessagetohandler_Step_by_step_introduce returns without sending
                            // while the static handler is null.
                            MiniGlobalDatas.handlertoenduser = createhandler();

                            message = "registration_was_sucessfull";
                            myLog(message);

                            sendmessagetoservicehandler(CGlobalHandlerTypes.StartDevice);

                            // The step is set before the post, so the handler's remove-and-insert
                            // case finds a non-null step when it calls equals on it.
                            fragment_statement = Fragment_statements.Step_by_step_cardreading_wait_usb_device;

                            // The same message is posted again by the dialog button below. The
                            // handler case breaks early once the step is already the
                            // remove-and-insert step, so the second post only sends a statistic
                            // and does not rebuild the screen or restart the voice.
                            sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.WaitFor_usb_devive_Remove_and_Insert_again);

                            // Not cancelable, so only the positive button can dismiss the dialog.
                            // The message joins two strings with a CR LF pair between them.
                            new AlertDialog.Builder(this)
                                    .setTitle( R.string.INTRODUCTION)
                                    .setMessage(getString(R.string.Your_registration_was_successful).concat( "\r\n").concat(getString(R.string.Unplug_the_card_reader_and_plug_it_in_again )))
                                    .setIcon(R.drawable.minimanager_icon_96)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string. Yes_I_see, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.WaitFor_usb_devive_Remove_and_Insert_again);
                                        }
                                    })
                                    .create().show();
                            break;

                        // A failed registration or a back press from registration shows a dialog
                        // with two choices. Retrying restarts registration under the same request
                        // code, so its result comes back into this case. Leaving returns "finish"
                        // to the caller and closes the activity.
                        case 2:
                        case 3:
                            new AlertDialog.Builder(this)
                                    .setTitle( R.string.INTRODUCTION)
                                    .setMessage(R.string.Unfortunately_without_registration_and_acceptance_of_the_General_Data_Protection_Regulation_the_data_read_out_cannot_be_processed_by_our_server)
                                    .setIcon(R.drawable.minimanager_icon_96)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.I_want_to_repeat_the_registration, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Step_by_step_introduce.this, registration.class);
                                            intent.putExtra("RegistrationMessage", true);
                                            Step_by_step_introduce.this.startActivityForResult(intent, registration_activity);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.Leave_application), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Intent resultIntent = new Intent();
                                            resultIntent.putExtra("message", "finish");
                                            setResult(Activity .RESULT_OK, resultIntent);
                                            Step_by_step_introduce.this.finish();
                                        }
                                    })
                                    .create().show();
                            break;
                    }
                } catch (Exception ex) {
                    try{
                        myLog("onActivityResult registration_activity ) exception = " + ex.getLocalizedMessage());

                    } catch (Exception e) {

                    }
                }
                break;

            // Closing the activity graph only logs and stops the voice.
            case show_events_activity:
                try {
                    message = "finish show_events_activity";
                    myLog(message);
                    if (text_to_google_voice != null) text_to_google_voice.onDestroy();
                    text_to_google_voice = null;
                } catch (Exception ex) {
                }
                break;

            // Billing, the plan and evaluator screens, and any unlisted code copy
            // MGlobalDriverData.JsonResponseSaved back into JsonResponse. This leaves JsonResponse
            // matching the saved response after any of those screens.
            case GooglePlayBilling_Activity:
            default:
                try {

                    MGlobalDriverData.JsonResponse = MGlobalDriverData.JsonResponseSaved;

                } catch (Exception e) {
                }
                break;
        }
    }



    /**
     * Stops any narration, then picks where back leads from the current step. Report detail steps
     * return to the reports overview and reports steps restart the demo. The webshop returns to
     * the step it was opened from, and every other step asks whether to leave the application.
     */
    @Override
    public void onBackPressed() {
        if (text_to_google_voice != null) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;

        // A null step is treated as the first step. That step is not listed below, so it reaches
        // the default branch and shows the exit dialog.
        if (fragment_statement == null) fragment_statement = Fragment_statements.Step_by_step_cardreading_wait_usb_device;
        myLog("fragment_statement = " + fragment_statement.name());
        switch (fragment_statement) {

            // From either reports step, back posts start_demo.
            case Step_by_step_demo_reports:
            case Step_by_step_reports:
                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.start_demo);
                break;

            // Each report detail step, the supplementary services step included, goes back by
            // posting Jump_to_show_result.
            case Step_by_step_infringement_reports:
            case Step_by_ste_demo_rest_times:
            case Step_by_step_driving_times:
            case Step_by_step_used_vehicles:
            case Step_by_step_work_time_report:
            case Step_by_step_vocal_evaluation:
            case Step_by_step_suggestion:
            case Step_by_step_Supplementary_services:
                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Jump_to_show_result);
                break;

            // Leaving the webshop returns to the step it was opened from
            case Step_by_step_webshop:

                 // With no remembered step, back from the webshop is ignored and the webshop
                 // screen stays.
                 if (last_fragment_statement == null) break;

                // The first three demo steps return via start_demo and the demo upload step via
                // demo_sending_data_to_internet; every later step posts demo_reports. If the
                // webshop button was pressed while the webshop was already showing, the remembered
                // step is the webshop itself, which no case matches, so back does nothing.
                switch (last_fragment_statement){

                    case Step_by_step_cardreading_wait_usb_device:
                    case Step_by_step_demo_card_insertation:
                    case Step_by_step_demo_card_reading:
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.start_demo);
                        break;

                    case Step_by_step_demo_uploading_data:
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_sending_data_to_internet);
                        break;

                    case Step_by_step_demo_reports:
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_reports);
                        break;

                    case Step_by_step_card_insertation:
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_reports);
                        break;

                    case Step_by_step_card_reading:
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_reports);
                        break;


                    case Step_by_step_uploading_data:
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_reports);
                        break;

                    case Setp_by_step_usb_devive_Remove_and_Insert_again:
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_reports);
                        break;

                    case Step_by_step_reports:
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_reports);
                        break;

                    case Step_by_ste_demo_rest_times:
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_reports);
                        break;

                    case Step_by_step_driving_times:
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_reports);
                        break;

                    case Step_by_step_work_time_report:
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_reports);
                        break;

                    case Step_by_step_used_vehicles:
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_reports);
                        break;

                    case Step_by_step_infringement_reports:
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_reports);
                        break;

                    case Step_by_step_suggestion:
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_reports);
                        break;

                    case Step_by_step_vocal_evaluation:
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_reports);
                        break;

                    case Step_by_step_Supplementary_services:
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_reports);
                        break;
                }
                break;

            // Reached for the first wait screen, the demo card insertion, reading and upload
            // steps, the real card insertion, reading and upload steps, and the replug step. The
            // dialog cannot be cancelled. Yes returns "finish" and closes the activity; No posts
            // start_demo.
            default:
                new AlertDialog.Builder(this)
                        .setTitle( R.string.INTRODUCTION)
                        .setMessage(R.string.Are_you_sure_you_want_to_exit_the_RenviRel_Mini_Manager_application)
                        .setIcon(R.drawable.minimanager_icon_96)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("message", "finish");
                                setResult(Activity .RESULT_OK, resultIntent);
                                Step_by_step_introduce.this.finish();

                            }
                        })

                        .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.start_demo);
                            }


                        })

                        .create().show();
                break;
        }
    }


    /**
     * Click handler that toggles the global speaker flag. It saves the flag when a database
     * exists, reports the new value to the service as a statistic, and swaps the speaker icon.
     */
    public void step_by_step_speaker_on_off(View view) {
        CGlobalDatas.speaker_on = !CGlobalDatas.speaker_on;
        String message = "speak_on_off speaker_on = " + CGlobalDatas.speaker_on;
        myLog(message);
        if (MiniGlobalDatas.database != null) {
            message = "SAVE_speaker_on";
            myLog(message);
            MiniGlobalDatas.database.SAVE_speaker_on();
        }
        message = "SAVE_speaker_on finish";
        myLog(message);

        // The statistic text ends in 1 for on and 0 for off; turning the speaker off sends
        // "Step_by_step_introduce speaker:0".
        String datetime = "Step_by_step_introduce ";
        datetime +="speaker:";
        Boolean status = CGlobalDatas.speaker_on;
        datetime +=  String .valueOf(status ? 1 : 0);
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,datetime);

        ImageView speaker = (ImageView) findViewById(R.id.speaker_on_off);
        if (CGlobalDatas.speaker_on) speaker.setImageResource(R.drawable.speaker_128);
        else {
            speaker.setImageResource(R.drawable.no_speaker_128);
            // Turning the speaker off also sets the once-only narration flag. After that,
            // Introduce_demo_report and Introduce_report return without speaking, even if the
            // speaker is turned on again.
            Step_by_step_introduce_Vocally = true;
        }
        message = "speak_on_off finish";
        myLog(message);
    }


    /**
     * Click handler that stops any narration and returns "i_have_subscription" to the caller, the
     * same result onCreate sends.
     */
    public void step_by_step_i_have_subcription(View view) {
        if (text_to_google_voice != null){
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;

        Intent resultIntent = new Intent();
        resultIntent.putExtra("message", "i_have_subscription");
        setResult(Activity .RESULT_OK, resultIntent);
        Step_by_step_introduce.this.finish();
    }

    /**
     * Click handler that advances to the step whose code is one higher; from the reports step it
     * wraps to code 0. Example: from the demo card reading step (code 2) the index becomes 3, the
     * demo upload step. Code 19 from the webshop step also becomes 0 through GetValue.
     */
    public void step_by_step_next(View view) {
        int index =  fragment_statement.getCode() + 1;
        if (fragment_statement.equals(Fragment_statements.Step_by_step_reports)) index = 0;
        try {
            fragment_statement = Fragment_statements.GetValue(index);

        } catch (Exception ex) {

        }
        // replaceFragment posts a message only for codes 0 to 4. For a later code it just records
        // the step and stops the voice, and the screen stays unchanged.
        replaceFragment(fragment_statement);

    }

    /**
     * The current step is saved before the post, so onBackPressed can return to it from the
     * webshop.
     */
    public void step_by_step_webshop(View view) {
        last_fragment_statement = fragment_statement;
        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_webshop_button);
    }

    /**
     * Click handler that only logs and posts the supplementary-services message; the handler case
     * swaps the screen.
     */
    public void step_by_step_supplementary_services(View view) {
        String message = "step_by_step_supplementary_services";
        myLog(message);
        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.PushStep_Supplementary_services_Button);
    }



    /**
     * Stops speech, records the target step, and for the five demo steps posts the message whose
     * handler case builds that screen. The handler case runs later on the main looper, so the
     * field already holds the target step by then, and the guards in those cases see it.
     */
    private void replaceFragment(Fragment_statements aim_fragment_statement) {

        if (text_to_google_voice != null) text_to_google_voice.onDestroy();
        text_to_google_voice = null;
        fragment_statement = aim_fragment_statement;

        switch (fragment_statement) {

            case Step_by_step_cardreading_wait_usb_device:
                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.start_demo);
                break;

            case Step_by_step_demo_card_insertation:
                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.start_demo_cardreading);
                break;

            case Step_by_step_demo_card_reading:
                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_card_reading);
                break;

            case Step_by_step_demo_uploading_data:
                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_sending_data_to_internet);
                break;

            case Step_by_step_demo_reports:
                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_reports);
                break;

            default:
                break;

        }
    }

    /**
     * Reports the close to the service, then clears the step handler and its published copy, so
     * later posts from worker threads find null and are dropped.
     */
    @Override
    protected void onDestroy() {
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"Step_by_step_introduce onDestroy");
        // Pending messages are removed before the field is cleared, so nothing already queued is
        // delivered to the destroyed activity.
        if (handler_step_by_step_introduce != null) handler_step_by_step_introduce .removeCallbacksAndMessages(null);
        handler_step_by_step_introduce = null;
        // createhandler publishes the same handler object here, so both references are cleared
        // together.
        MiniGlobalDatas.handlertoenduser = null;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onDestroy();
    }

	/**
	 * Resolves the app language: MSettings.LocalLanguage, or the device language when it is null,
	 * which is then stored back so later calls use the same value. It also replaces the JVM
	 * default locale for the whole process.
	 */
	private Context updateBaseContextLocale(Context context) {
		String language = MSettings.LocalLanguage;
		if (language == null) {
			language= Locale.getDefault().getLanguage();
			MSettings.LocalLanguage = language;
		}
		// The locale carries only a language, so "de" gives a German locale with no country.
		Locale locale = new Locale(language);
		Locale.setDefault(locale);

		return updateResourcesLocale(context, locale);
	}

	/**
	 * Sets the locale on the configuration taken from the context's resources, then builds a new
	 * context from it with createConfigurationContext; the result is what attachBaseContext
	 * installs.
	 */
	private Context updateResourcesLocale(Context context, Locale locale) {
		Configuration configuration = context.getResources().getConfiguration();
		configuration.setLocale(locale);
		myLog("reCreate", "updateResourcesLocale");
		return context.createConfigurationContext(configuration);
	}

	/**
	 * Older variant that updates the resources of the given context in place with
	 * updateConfiguration and returns that same context instead of a new one.
	 */
	@SuppressWarnings("deprecation")
	private Context updateResourcesLocaleLegacy(Context context, Locale locale)
	{
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.locale = locale;
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		myLog("reCreate", "updateResourcesLocaleLegacy");
		return context;
	}

	// Closes a running voice toast (waiting up to a second for it) and opens a new one
	private void start_Voice_toast()
	{
		myLog("Voice_toast_","start_Voice_toast 1");
		// The toast reports back to the step handler, so that handler is registered before the old
		// toast is asked to close.
		CGlobalDatas.Back_handlerVoice_toast=handler_step_by_step_introduce;
		if (CGlobalDatas.handlerVoice_toast!=null)
		{
			myLog("Voice_toast_","onDestroy_text_to_google_voice");
			// Stale permits are drained first, so only a release made after this close request can
			// satisfy the wait.
			Wait_Voice_toast_Destroyed.drainPermits();
			sendingmessageto_Voice_toast(CGlobalHandlerTypes.onDestroy_text_to_google_voice,CGlobalDatas.Voice_toast_id);
			try
			{
				myLog("Voice_toast_","Wait_Voice_toast_Destroyed");
				// The release is made by the step handler's release case on the main looper, so
				// waiting on the main thread would hold up that release. There tryAcquire is
				// skipped and the code goes on at once. From another thread, such as the graph
				// loader calling Introduce_show_events, it waits up to one second.
				if(Looper.myLooper() != Looper.getMainLooper() && Wait_Voice_toast_Destroyed.tryAcquire(1, TimeUnit.SECONDS))
					myLog("Voice_toast_","Wait_Voice_toast_Destroyed succesful 11");
				else myLog("Voice_toast_","Wait_Voice_toast_Destroyed unsuccesful 11");

			} catch (InterruptedException e) {e.printStackTrace();}
		}
		// Cleared in every case, so sendingmessageto_Voice_toast drops messages until something
		// sets the toast handler again.
		CGlobalDatas.handlerVoice_toast =null;
		myLog("Voice_toast_","start_Voice_toast 2");
		Intent intent = new Intent(this, Voice_toast.class);
		intent.putExtra("Show_replay",false);
		// Started for result under Voice_toast_Activity, whose result only logs.
		startActivityForResult(intent, Voice_toast_Activity);
	}

	//----------------------------------------------------------------------------------------------
	private void Introduce()
	{
	    // The old speaker is destroyed and the field cleared before the toast opens, so the old
	    // thread's guards fail from its next phrase on.
	    if (text_to_google_voice != null) text_to_google_voice.onDestroy();
	    text_to_google_voice = null;

	    start_Voice_toast();
	    text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce,MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);

	    // Speech runs off the UI thread. Each sentence checks that the field still holds this
	    // step's speaker, so once a later step clears or replaces it, this step's remaining
	    // sentences are skipped.
	    final Text_To_Google_Voice speaker = text_to_google_voice;
	    // The worker captures the new speaker. The last phrase is the only one given the extra
	    // true argument, and every Introduce_ method marks its final phrase this way.
	    new Thread(new Runnable() {
	        @Override
	        public void run() {
	            if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.Welcome_to_Mini_Manager_), Locale.getDefault().getLanguage(), Gender.female, 100);
	            if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.connect_your_card_reader), Locale.getDefault().getLanguage(), Gender.female, 100);
	            if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.If_you_do_not_have_a_card_reader_click_on_the_I_DO_NOT_HAVE_A_CARD_READER_button), Locale.getDefault().getLanguage(), Gender.female, 100);
	            if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.If_you_already_have_a_subscription_or_a_Bluetooth_card_reader_select_the_bottom_button), Locale.getDefault().getLanguage(), Gender.female, 100,true);
	        }
	    }).start();
	}

    //----------------------------------------------------------------------------------------------
    private void Introduce_insert_card()
    {
        // Same pattern as the other Introduce_ methods: stop the current speaker, queue voices,
        // open a toast, then speak on a worker.
        if (text_to_google_voice != null) text_to_google_voice.onDestroy();
        text_to_google_voice = null;

        // Queues one VoiceStr of text and language, then calls the no-argument download_voice. The
        // queued sentence is the one Introduce_demo_insert_card speaks first, not the one spoken
        // here. These calls run on the calling thread, before the toast opens.
        DownLoad_Basic_Voices dbv = new DownLoad_Basic_Voices(context);
        dbv.download_voice(new VoiceStr(context.getString(R.string.A_test_card_will_show_the_process_how_the_app_reads_and_evaluates_the_driver_card), Locale.getDefault().getLanguage()));        //1
        dbv.download_voice();

        start_Voice_toast();
        text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce,MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);

        final Text_To_Google_Voice speaker = text_to_google_voice;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.After_connecting_the_card_reader_insert_your_driver_card_into_the_card_reader), Locale.getDefault().getLanguage(), Gender.female, 100,true);
            }
        }).start();
    }

    //----------------------------------------------------------------------------------------------
    private void Introduce_demo_insert_card()
    {
        // Demo card insertion narration: two sentences, with the second marked as final.
        if (text_to_google_voice != null) text_to_google_voice.onDestroy();
        text_to_google_voice = null;

        DownLoad_Basic_Voices dbv = new DownLoad_Basic_Voices(context);
        // Queues the G1 and G2 sentence that Introduce_card_reading speaks.
        dbv.download_voice(new VoiceStr(context.getString(R.string.the_app_reads_both_g1_and_g2_cards), Locale.getDefault().getLanguage()));
        dbv.download_voice();

        start_Voice_toast();
        text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce,MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);

        final Text_To_Google_Voice speaker = text_to_google_voice;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.A_test_card_will_show_the_process_how_the_app_reads_and_evaluates_the_driver_card), Locale.getDefault().getLanguage(), Gender.female, 100);
                if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.After_connecting_the_card_reader_you_will_need_to_insert_your_driver_card_into_the_card_reader_in_the_future), Locale.getDefault().getLanguage(), Gender.female, 100,true);
            }
        }).start();
	}

    //----------------------------------------------------------------------------------------------
    private void Introduce_card_reading()
    {
        // Narration for both demo and real card reading: a single sentence, marked as final.
        if (text_to_google_voice != null) text_to_google_voice.onDestroy();
        text_to_google_voice = null;

        DownLoad_Basic_Voices dbv = new DownLoad_Basic_Voices(context);
        // Queues the two upload sentences that Introduce_sending_data_to_internet speaks first.
        dbv.download_voice(new VoiceStr(context.getString(R.string.the_application_uploads_the_driver_card_data_to_the_server), Locale.getDefault().getLanguage()));           //4
        dbv.download_voice(new VoiceStr(context.getString(R.string.the_server_stores_the_driver_card_data_securely), Locale.getDefault().getLanguage()));                         //5
        dbv.download_voice();

        start_Voice_toast();
        text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce,MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);

        final Text_To_Google_Voice speaker = text_to_google_voice;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.the_app_reads_both_g1_and_g2_cards), Locale.getDefault().getLanguage(), Gender.female, 100,true);
            }
        }).start();
    }

    //----------------------------------------------------------------------------------------------
    private void Introduce_sending_data_to_internet()
    {
    	// Used for both the demo upload step and the real card-read-success step.
    	if (text_to_google_voice != null) text_to_google_voice.onDestroy();
    	text_to_google_voice  =null;

		DownLoad_Basic_Voices dbv = new DownLoad_Basic_Voices(context);
		// Queues the two opening sentences that Introduce_demo_report speaks.
		dbv.download_voice(new VoiceStr(context.getString(R.string.prepared_reports), Locale.getDefault().getLanguage()));                                                        //2
		dbv.download_voice(new VoiceStr(context.getString(R.string.Click_on_the_selected_button_and_we_will_show_you_the_data_presenting_the_report), Locale.getDefault().getLanguage()));         //2
		dbv.download_voice();


		myLog("Voice_toast_","Introduce_sending_data_to_internet 1");
		start_Voice_toast();
		text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce,MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);

        final Text_To_Google_Voice speaker = text_to_google_voice;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.the_application_uploads_the_driver_card_data_to_the_server), Locale.getDefault().getLanguage(), Gender.female, 100);            //4
                if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.the_server_stores_the_driver_card_data_securely), Locale.getDefault().getLanguage(), Gender.female, 100);                          //5
                if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.if_you_need_the_data_you_can_always_download_them), Locale.getDefault().getLanguage(), Gender.female, 100);                      //6
                if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.the_server_evaluates_the_driver_card_data_according_to_the_legislation_in_force), Locale.getDefault().getLanguage(), Gender.female, 100,true); //7
            }
        }).start();
	}

	//----------------------------------------------------------------------------------------------
	private void Introduce_demo_report()
	{
		// The speaker is stopped even when the method then returns early, so a repeat call still
		// silences the previous narration.
		if (text_to_google_voice != null) text_to_google_voice.onDestroy();
		text_to_google_voice  =null;
		// Runs at most once per activity. The flag is set before speaking, the speaker toggle can
		// also set it, and Introduce_report shares it, so whichever of the two runs first blocks
		// the other.
		if (Step_by_step_introduce_Vocally) return;
		Step_by_step_introduce_Vocally =true;

		start_Voice_toast();
		text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce,MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);

        final Text_To_Google_Voice speaker = text_to_google_voice;
        new Thread(new Runnable() {
            @Override
            public void run() {
    			if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.prepared_reports), Locale.getDefault().getLanguage(), Gender.female, 100);                                                            //2
    			if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.Click_on_the_selected_button_and_we_will_show_you_the_data_presenting_the_report), Locale.getDefault().getLanguage(), Gender.female, 100);             //2
    			if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.graphical_driver_s_activities), Locale.getDefault().getLanguage(), Gender.female, 100);                                                       //8
    			if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.infringement_report), Locale.getDefault().getLanguage(), Gender.female, 100);                                                                   //9
    			if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.a_vocal_assessment_of_the_last_28_days), Locale.getDefault().getLanguage(), Gender.female, 100);                                                //10
    			if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.suggestions_if_possible_to_avoid_possible_penalties), Locale.getDefault().getLanguage(), Gender.female, 100);                           //11
    			if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.work_time_report), Locale.getDefault().getLanguage(), Gender.female, 100);                                                                    //12
    			if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.used_vehicles_), Locale.getDefault().getLanguage(), Gender.female, 100);                                                                         //13
    			if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.driving_times_), Locale.getDefault().getLanguage(), Gender.female, 100);                                                                        //14
    			if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.rest_periods), Locale.getDefault().getLanguage(), Gender.female, 100);                                                                          //15
    			if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.an_overview_of_the_current_status_of_the_driver), Locale.getDefault().getLanguage(), Gender.female, 100);                                      //16
    			if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.possible_weekly_rest_periods_compensations), Locale.getDefault().getLanguage(), Gender.female, 100,true);                            //17

                // Runs on the same worker after the last phrase and outside the guards. The voices
                // for later report steps are queued and downloaded even if this narration was cut
                // short, and the download waits until the guarded phrases are done or skipped.
                DownLoad_Basic_Voices dbv = new DownLoad_Basic_Voices(context);
                dbv.download_voice(new VoiceStr(context.getString(R.string.infringement_report), Locale.getDefault().getLanguage()));                                                  //1
                dbv.download_voice(new VoiceStr(context.getString(R.string.This_function_shows_the_last_28_days_of_driver_activity_in_your_graph), Locale.getDefault().getLanguage()));     //2
                dbv.download_voice(new VoiceStr(context.getString(R.string.function_from_the_menu), Locale.getDefault().getLanguage()));                                             //3
                dbv.download_voice(new VoiceStr(context.getString(R.string.it_shows_the_driver_s_daily_and_weekly_rest_periods), Locale.getDefault().getLanguage()));                 //4
                dbv.download_voice(new VoiceStr(context.getString(R.string.driving_times_), Locale.getDefault().getLanguage()));                                                        //5
                dbv.download_voice(new VoiceStr(context.getString(R.string.used_vehicles_), Locale.getDefault().getLanguage()));                                                         //6
                dbv.download_voice(new VoiceStr(context.getString(R.string.work_time_report), Locale.getDefault().getLanguage()));                                                      //7
                dbv.download_voice(new VoiceStr(context.getString(R.string.detailed_timesheet_the_purpose_is_to_check_payroll_data_that_is_dependent_on_working_time), Locale.getDefault().getLanguage()));   //8
                dbv.download_voice(new VoiceStr(context.getString(R.string.Loud_evaluation), Locale.getDefault().getLanguage()));                                                        //9
                dbv.download_voice(new VoiceStr(context.getString(R.string.after_evaluating_the_card), Locale.getDefault().getLanguage()));                                              //10
                dbv.download_voice(new VoiceStr(context.getString(R.string.Suggestion_to_avoid_a_penalty), Locale.getDefault().getLanguage()));                                          //11
                dbv.download_voice(new VoiceStr(context.getString(R.string.in_the_infringement_function), Locale.getDefault().getLanguage()));                                          //12
                dbv.download_voice(new VoiceStr(context.getString(R.string.webshop), Locale.getDefault().getLanguage()));                                                               //13
                dbv.download_voice(new VoiceStr(context.getString(R.string.using_the_service), Locale.getDefault().getLanguage()));                                                     //14
                dbv.download_voice(new VoiceStr(context.getString(R.string.supplementary_services), Locale.getDefault().getLanguage()));                                                //15
                dbv.download_voice(new VoiceStr(context.getString(R.string.storing_your_data_securely), Locale.getDefault().getLanguage()));                                            //16
                dbv.download_voice();

            }
        }).start();

	}

    /**
     * Narration for the real reports step. It speaks the email notice and the list of available
     * reports, then marks its last phrase as final.
     */
    private void Introduce_report() {

        if (text_to_google_voice != null) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;

        // The flag is shared with Introduce_demo_report, so after either of them has spoken once,
        // or after the speaker was turned off, this method only stops the current voice.
        if (Step_by_step_introduce_Vocally) {
            return;
        }
        Step_by_step_introduce_Vocally = true;
        start_Voice_toast();
        text_to_google_voice=new Text_To_Google_Voice(context,
                handler_step_by_step_introduce,
                MiniGlobalDatas.database,
                MiniGlobalDatas.handlerMiniManagerService);
        // The phrases are spoken off the UI thread. The thread is neither stored nor joined; a
        // later Introduce_ call does not wait for it, and it stops after its current phrase.
        final Text_To_Google_Voice speaker = text_to_google_voice;
        new Thread(new Runnable() {
            public void run() {
                // Each guard checks that the shared field still holds this thread's voice. Once
                // it is cleared, or replaced by another Introduce_ call, the remaining phrases are
                // skipped.
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.Your_evaluation_is_ready),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100   );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.The_server_has_sent_an_email_to_the_email_address_you_provided),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.The_Email_contains_the_driver_card_details_an_offence_report_and_a_labour_report),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.The_following_reports_are_available_from_the_app),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.graphical_driver_s_activities),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.infringement_report),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.a_vocal_assessment_of_the_last_28_days),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.suggestions_if_possible_to_avoid_possible_penalties),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.work_time_report),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.used_vehicles_),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.driving_times_),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.rest_periods),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.an_overview_of_the_current_status_of_the_driver),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}

                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.possible_weekly_rest_periods_compensations),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100, true    );}
            }
        }).start();

    }

    /**
     * Narration for the infringement report, with an opening sentence chosen by demo mode.
     */
    private void Introduce_infringement_report(){
        if (text_to_google_voice != null) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;

        start_Voice_toast();

        text_to_google_voice=new Text_To_Google_Voice(context,
                handler_step_by_step_introduce,
                MiniGlobalDatas.database,
                MiniGlobalDatas.handlerMiniManagerService);

        final Text_To_Google_Voice speaker = text_to_google_voice;
        new Thread(new Runnable() {
            public void run() {
                // CGlobalDatas.DemoMode is read when the worker starts, not when the method is
                // called. A loader that changes it in between therefore decides between the
                // sample-data wording and the service wording.
                if(CGlobalDatas.DemoMode){
                    if(text_to_google_voice == speaker ){
                        speaker.text_to_speech(getString(R.string.Click_on_the_marked_icon_to_see_the_report_with_sample_data),
                                Locale.getDefault().getLanguage(),
                                Gender.female,
                                100   );}
                }else{
                    if(text_to_google_voice == speaker ){
                        speaker.text_to_speech(getString(R.string.Click_on_the_selected_icon_to_view_the_service),
                                Locale.getDefault().getLanguage(),
                                Gender.female,
                                100  );}
                }
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.infringement_report),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );

                }
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.via_email),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );

                }
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.after_the_evaluation_of_the_driver_s_activities_the_server_will_send_you_the_infringement_report_in_pdf_format_by_e_mail),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );

                }
                // A fixed marker string passed through text_to_speech like a phrase and guarded
                // the same way; it sits between the email and web parts.
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech("@bell#",
                        Locale.getDefault().getLanguage(),
                        Gender.female,
                        100  );

                }
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.on_the_web),
                        Locale.getDefault().getLanguage(),
                        Gender.female,
                        100  );

                }
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech("@bell#",
                        Locale.getDefault().getLanguage(),
                        Gender.female,
                        100  );

                }
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.in_the_application),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  ,
                            true    );

                }
            }
        }).start();

    }

    /**
     * Called on the main looper from a handler case, and also directly from the graph-loader
     * worker thread. In the latter case start_Voice_toast may block that worker up to one second,
     * and the voice is created on that worker.
     */
    private void Introduce_show_events() {

        if (text_to_google_voice != null) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;

        start_Voice_toast();


        text_to_google_voice =new Text_To_Google_Voice(context,
                    handler_step_by_step_introduce,

                MiniGlobalDatas.database,
                MiniGlobalDatas.handlerMiniManagerService);


        final Text_To_Google_Voice speaker = text_to_google_voice;
        new Thread(new Runnable() {
            public void run() {
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.This_function_shows_the_last_28_days_of_driver_activity_in_your_graph),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.You_can_click_on_the_selected_day_to_view_the_events_in_detail_both_graphically_and_chronologically),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.Red_means_driving_blue_means_other_work),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.The_graph_can_be_zoom_and_collapsed_with_two_fingers),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  ,
                            true    );}
            }
        }).start();

    }

    /**
     * Rest-period report narration: one phrase per column of the report, ending with the click
     * hint marked as final.
     */
    private void Introduce_rest_times(){

        if (text_to_google_voice != null) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;
        start_Voice_toast();

        text_to_google_voice =new Text_To_Google_Voice(context,
                handler_step_by_step_introduce,
                MiniGlobalDatas.database,
                MiniGlobalDatas.handlerMiniManagerService);

        final Text_To_Google_Voice speaker = text_to_google_voice;
        new Thread(new Runnable() {
            public void run() {
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.function_from_the_menu),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.it_shows_the_driver_s_daily_and_weekly_rest_periods),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.the_following_information_is_displayed),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.week_to_which_week_the_rest_period_is_assigned),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.start_of_the_rest_period),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.end_of_rest_period),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}

                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.length_of_rest_period),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.type_of_rest_regular_reduced_split_staff_daily_rest_period_regular_weekly_rest_period_reduced_weekly_rest_period),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.country_in_which_country_the_rest_period_started),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.law_used_under_which_law_should_driving_and_rest_periods_be_treated_aetr_agreement_brexit_treaty_ec_regulation_561_2006),
                        Locale.getDefault().getLanguage(),
                        Gender.female,
                        100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.is_driver_of_international_transport_of_goods_based_on_mobility_pack),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.number_of_reduced_weekly_rest_periods_abroad_according_to_the_mobility_package),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}

                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.click_into_icon),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  ,
                            true    );}
            }
        }).start();

    }

    /**
     * Driving-times report narration: the name, the menu hint, the 28-day default interval and the
     * click hint.
     */
    private void Introduce_driving_times() {

        if (text_to_google_voice != null) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;

        start_Voice_toast();
        text_to_google_voice =new Text_To_Google_Voice(context,
                handler_step_by_step_introduce,
                MiniGlobalDatas.database,
                MiniGlobalDatas.handlerMiniManagerService);

        final Text_To_Google_Voice speaker = text_to_google_voice;
        new Thread(new Runnable() {
            public void run() {
                if(text_to_google_voice == speaker ){
                    speaker.text_to_speech(getString(R.string.driving_times_),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice == speaker ){speaker.text_to_speech(getString(R.string.function_from_the_menu),
                        Locale.getDefault().getLanguage(),
                        Gender.female,
                        100  );}
                if(text_to_google_voice == speaker ){speaker.text_to_speech(getString(R.string.displays_how_much_you_drove_on_each_working_day),
                        Locale.getDefault().getLanguage(),
                        Gender.female,
                        100  );}
                if(text_to_google_voice == speaker ){speaker.text_to_speech(getString(R.string.the_default_time_interval_is_the_last_28_days_for_which_the_driving_times_are_summed),
                        Locale.getDefault().getLanguage(),
                        Gender.female,
                        100  );}
                if(text_to_google_voice == speaker ){speaker.text_to_speech(getString(R.string.a_different_time_interval_can_be_set),
                        Locale.getDefault().getLanguage(),
                        Gender.female,
                        100  );}


                if(text_to_google_voice == speaker ){speaker.text_to_speech(getString(R.string.click_into_icon),
                        Locale.getDefault().getLanguage(),
                        Gender.female,
                        100  ,
                        true    );}
            }
        }).start();

    }



    // Bevezetés: Használt járművek
    //------------------------------
    private void Introduce_use_vehicles()
    {
        // Used-vehicles narration, built the same way as the other report narrations.
        if ( text_to_google_voice != null ) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;



        start_Voice_toast();


        // The field was just set to null and start_Voice_toast does not assign it, so on this
        // main-looper path the check always passes.
        if ( text_to_google_voice == null ) {
            text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
        }




        // Lépjen be az adott ikonra
        //--------------------------
        final Text_To_Google_Voice speaker = text_to_google_voice;
        // The thread is kept in a local only to start it; nothing joins or interrupts it, and it
        // ends when its guards fail or its phrases are done.
        Thread speaker_thread = new Thread (new Runnable() {
            @Override
            public void run() {

                // Every call checks that the field still holds this thread's voice. If the field
                // is cleared or replaced while the thread runs, the remaining sentences are
                // dropped without an error.
                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.used_vehicles_), Locale.getDefault().getLanguage(), Gender.female, 100);

                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.function_from_the_menu), Locale.getDefault().getLanguage(), Gender.female, 100);

                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.it_shows_which_vehicle_you_drove_on_which_working_day_and_how_many_kilometres), Locale.getDefault().getLanguage(), Gender.female, 100);

                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.the_default_time_interval_is_the_last_28_days_for_which_the_driven_kilometres_are_totalled), Locale.getDefault().getLanguage(), Gender.female, 100);

                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.a_different_time_interval_can_be_set), Locale.getDefault().getLanguage(), Gender.female, 100);

                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.click_into_icon), Locale.getDefault().getLanguage(), Gender.female, 100, true);
            }
        });
        speaker_thread.start();
    }




    // Bevezetés: Munkaidő jelentés
    //------------------------------
    private void Introduce_work_time_report()
    {
        // Work-time report narration: four phrases, the last marked as final.
        if ( text_to_google_voice != null ) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;



        start_Voice_toast();


        if ( text_to_google_voice == null ) {
            text_to_google_voice = new Text_To_Google_Voice( context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
        }




        // Lépjen be az adott ikonra
        //--------------------------
        final Text_To_Google_Voice speaker = text_to_google_voice;
        Thread speaker_thread = new Thread (new Runnable() {
            @Override
            public void run() {

                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.work_time_report), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.detailed_timesheet_the_purpose_is_to_check_payroll_data_that_is_dependent_on_working_time),Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (
                            getString(R.string.For_sole_proprietorships_and_sole_traders_records_in_accordance_with_the_legislation_in_force),
                            Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.click_into_icon),Locale.getDefault().getLanguage(), Gender.female, 100, true);
            }
        });
        speaker_thread.start();
    }




    // Bevezetés: Hangos kiértékelés
    //-------------------------------
    private void Introduce_vocal_evaluation()
    {
        // Vocal-evaluation narration. The opening sentence depends on demo mode, read when the
        // worker starts.
        if ( text_to_google_voice != null ) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;



        start_Voice_toast();



        if ( text_to_google_voice == null ) {
            text_to_google_voice = new Text_To_Google_Voice( context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
        }




        // Lépjen be az adott ikonra
        //--------------------------
        final Text_To_Google_Voice speaker = text_to_google_voice;
        Thread speaker_thread = new Thread (new Runnable() {
            @Override
            public void run() {

                if ( CGlobalDatas.DemoMode )
                {
                    if ( text_to_google_voice == speaker )
                        speaker.text_to_speech (getString(R.string.Click_on_the_marked_icon_to_see_the_report_with_sample_data), Locale.getDefault().getLanguage(), Gender.female, 100);
                }
                else
                {
                    if ( text_to_google_voice == speaker )
                        speaker.text_to_speech (getString(R.string.Click_on_the_selected_icon_to_view_the_service), Locale.getDefault().getLanguage(), Gender.female, 100);
                }


                // Several phrases get a full stop appended with concat, so a resource "Loud
                // evaluation" is spoken as "Loud evaluation.".
                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.Loud_evaluation).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.after_evaluating_the_card).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);



                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.after_evaluating_the_driver_activities_we_evaluate_the_last_28_days_out_loud), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.in_the_infringement_function).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (
                            getString(R.string.If_you_click_on_the_explanation_icon_on_the_right_side_of_the_header_I_will_give_you_a_vocal_general_assessment_of_your_driving_and_resting_times_in_the_last_period).concat("."),
                            Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.click_into_icon),Locale.getDefault().getLanguage(), Gender.female, 100, true);
            }
        });
        speaker_thread.start();
    }




    // Bevezetés: Hangos javaslatadás
    //-------------------------------
    private void Introduce_suggestion()
    {
        // Penalty-suggestion narration, with the same demo-dependent opening as the vocal
        // evaluation.
        if ( text_to_google_voice != null ) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;



        start_Voice_toast();



        if ( text_to_google_voice == null ) {
            text_to_google_voice = new Text_To_Google_Voice( context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
        }




        // Lépjen be az adott ikonra
        //--------------------------
        final Text_To_Google_Voice speaker = text_to_google_voice;
        Thread speaker_thread = new Thread (new Runnable() {
            @Override
            public void run() {

                if ( CGlobalDatas.DemoMode )
                {
                    if ( text_to_google_voice == speaker )
                        speaker.text_to_speech (getString(R.string.Click_on_the_marked_icon_to_see_the_report_with_sample_data), Locale.getDefault().getLanguage(), Gender.female, 100);
                }
                else
                {
                    if ( text_to_google_voice == speaker )
                        speaker.text_to_speech (getString(R.string.Click_on_the_selected_icon_to_view_the_service), Locale.getDefault().getLanguage(), Gender.female, 100);
                }


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.Suggestion_to_avoid_a_penalty).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.in_the_infringement_function).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech ( getString(R.string.if_you_click_on_the_icon_to_the_left_of_the_offence_and_it_is_possible_to_avoid_or_reduce_the_penalty_we_will_explain_the_procedure_to_follow).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.click_into_icon),Locale.getDefault().getLanguage(), Gender.female, 100, true);
            }
        });
        speaker_thread.start();
    }




    // Bevezetés: Web-boltok
    //-------------------------------
    private void Introduce_webshops()
    {
        // Webshop narration: the service offer, a marker string, then the device offer, the last
        // marked as final.
        if ( text_to_google_voice != null ) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;



        start_Voice_toast();



        if ( text_to_google_voice == null ) {
            text_to_google_voice = new Text_To_Google_Voice( context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
        }




        // Lépjen be az adott ikonra
        //--------------------------
        final Text_To_Google_Voice speaker = text_to_google_voice;
        Thread speaker_thread = new Thread (new Runnable() {
            @Override
            public void run() {

                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech ( getString(R.string.webshop).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech ( getString(R.string.using_the_service).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech ( getString(R.string.the_service_is_free_for_one_month_from_the_first_top_up_of_your_driver_card).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech ( "@bell#", Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech ( getString(R.string.purchase_a_device).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech ( getString(R.string.you_can_buy_a_micro_usb_usb_c_card_reader_and_front_device_for_tachograph).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100, true);
            }
        });
        speaker_thread.start();
    }




    // Bevezetés: Kiegészítő szolgáltatások
    //---------------------------------------
    private void Introduce_Supplementary_services()
    {
        // Supplementary-services narration: four topics separated by the same marker string, with
        // the last sentence marked as final.
        if ( text_to_google_voice != null ) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;



        start_Voice_toast();



        if ( text_to_google_voice == null ) {
            text_to_google_voice = new Text_To_Google_Voice( context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
        }




        // Lépjen be az adott ikonra
        //--------------------------
        final Text_To_Google_Voice speaker = text_to_google_voice;
        Thread speaker_thread = new Thread (new Runnable() {
            @Override
            public void run() {

                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.supplementary_services).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);



                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.storing_your_data_securely).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.the_data_on_your_driver_card_is_stored_securely_on_our_server_while_you_use_our_services_the_stored_data_can_be_downloaded_at_any_time).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech ( "@bell#", Locale.getDefault().getLanguage(), Gender.female, 100);



                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.tachograph_downloading).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.you_can_also_download_the_tachograph_using_our_front_end_download_tool_you_can_buy_it_in_our_webshop).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech ( "@bell#", Locale.getDefault().getLanguage(), Gender.female, 100);



                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (getString(R.string.indication_of_crossing_a_country_border).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (
                            getString(R.string.from_02_02_2022_all_border_crossings_must_be_recorded_in_the_tachograph_the_application_can_warn_you_when_you_cross_the_border_for_newer_vdo_tachographs_the_front_devicet_will_also_enter_the_country_code).concat("."),
                            Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech ( "@bell#", Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech ( getString(R.string.related_legislation).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);



                if ( text_to_google_voice == speaker )
                    speaker.text_to_speech (
                            getString(R.string.You_can_read_and_listen_to_the_text_of_the_legislation_in_force_on_driving_and_rest_periods).concat("."),
                            Locale.getDefault().getLanguage(), Gender.female, 100, true);

            }
        });
        speaker_thread.start();
    }

    /**
     * Replaces the static step handler and returns it. Any earlier handler's queue is emptied
     * first, so messages meant for the old one are not delivered. The only caller publishes the
     * result as MiniGlobalDatas.handlertoenduser.
     */
    private Handler createhandler() {
        if (handler_step_by_step_introduce != null) {
            handler_step_by_step_introduce.removeCallbacksAndMessages(null);
        }
        handler_step_by_step_introduce = null;
        myLog("createhandler");
        // Bound to the main looper, so every case below runs on the UI thread whichever thread
        // posted. The worker threads in this class post here to get back to the UI.
        handler_step_by_step_introduce = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // CGlobalHandlerTypes.values is indexed directly with msg.what. A what outside
                // that array throws here, before the switch is reached.
                CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
                myLog("handlerTypes = " + handlerTypes.name());
                // the message codes are the ordinals of CGlobalHandlerTypes
                switch (handlerTypes.ordinal()) {
                    // msg.obj must be a Boolean, as sent by the Boolean overload of the send
                    // helper. It only selects the dialog overload of Show_fines, which shows the
                    // read-card-again dialog.
                    case 15:
                    {
                        Boolean PushLegalbutton = (Boolean) msg.obj;
                        Show_fines(PushLegalbutton);
                    }
                    break;
                    case 246:
                    {
                        // msg.obj is expected to be a CJsonErrors; its name is only logged.
                        CJsonErrors jsonErrors = (CJsonErrors) msg.obj;
                        myLog("jsonErrors = " + jsonErrors.name());
                    }
                    break;
                    // Starts the overview narration only when no speaker is active. While one is
                    // active, break leaves the switch and the current narration continues. Unlike
                    // the Introduce_ methods, this path opens no voice toast.
                    case 366:
                    {
                        try {
                            if (text_to_google_voice != null) {
                                break;
                            }
                            text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
                            final Text_To_Google_Voice speaker = text_to_google_voice;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (text_to_google_voice == speaker) {
                                        speaker.text_to_speech(Step_by_step_introduce.this.getString(R.string.Overview),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice == speaker) {
                                        speaker.text_to_speech(Step_by_step_introduce.this.getString(R.string.Full_overview_of_Driver_status),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice == speaker) {
                                        speaker.text_to_speech(Step_by_step_introduce.this.getString(R.string.Daily_driving_time_Daily_driving_time_remaining),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice == speaker) {
                                        speaker.text_to_speech(Step_by_step_introduce.this.getString(R.string.The_start_of_the_days_rest_and_the_time_remaining),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice == speaker) {
                                        speaker.text_to_speech(Step_by_step_introduce.this.getString(R.string.Start_and_length_of_the_next_weekly_rest),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice == speaker) {
                                        speaker.text_to_speech(Step_by_step_introduce.this.getString(R.string.Compensations),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }

                                    if (text_to_google_voice == speaker) {
                                        speaker.text_to_speech(Step_by_step_introduce.this.getString(R.string.Number_of_regular_and_reduced_weekly_breaks_in_current_week_and_last_week),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice == speaker) {
                                        speaker.text_to_speech(Step_by_step_introduce.this.getString(R.string.Number_of_regular_and_reduced_weekly_breaks_in_the_current_week_and_in_the_last_three_weeks),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice == speaker) {
                                        speaker.text_to_speech(Step_by_step_introduce.this.getString(R.string.Possible_weekly_rests_taking_into_account_the_mobility_package_AETR_and_Brexit_agreements),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice == speaker) {
                                        speaker.text_to_speech(Step_by_step_introduce.this.getString(R.string.Weekly_fortnightly_driving_time_driving_time_remaining),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice == speaker) {
                                        speaker.text_to_speech(Step_by_step_introduce.this.getString(R.string.Daily_weekly_working_time_and_remaining_time),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice == speaker) {
                                        speaker.text_to_speech(Step_by_step_introduce.this.getString(R.string.Average_weekly_working_time_in_the_last_month_indicated),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice == speaker) {
                                        speaker.text_to_speech(Step_by_step_introduce.this.getString(R.string.Click_on_the_selected_icon_to_view_the_details),
                                                Locale.getDefault().getLanguage(), Gender.female, 100, true);
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 99:
                    {
                        // Ends the introduction with the same "i_have_subscription" result as the
                        // subscription button.
                        try {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("message", "i_have_subscription");
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Two codes share this case. It shows the buy icon, hides next, signals the
                    // waiting popup to stop, and switches to the reports step.
                    case 470:
                    case 203:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce vocal_evaluation,SimulationResponse");
                        try {
                            ImageView imageView = (ImageView) findViewById(R.id.step_by_step_buy);
                            imageView.setVisibility(View.VISIBLE);

                            ImageView next = (ImageView) findViewById(R.id.step_by_step_next_button);
                            next.setVisibility(View.GONE);

                            // Sets the popup's stop flag as the sample-data loaders do when they
                            // finish; Popup_waiting_for_endofprocess_lock is not reset here.
                            Popup_waiting_for_endofprocess.stopthisactivity = true;

                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce_reports");
                            // This break leaves the whole switch and skips the second try block. A
                            // repeat while reports already show therefore does not reload the
                            // fragment or call Introduce_report again.
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_reports)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_reports;

                        } catch (Exception e) {
                        }
                        try {
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Reports);
                            CGlobalDatas.userStatement = UserStatement.introduction;
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);
                            myLog("reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_demo_reports.class, null).commit();

                            TextView textView1 = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            textView1.setVisibility(View.VISIBLE);

                            // Introduce_report speaks at most once per activity, so on a later
                            // visit to this step only the screen changes.
                            Introduce_report();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 463:
                    {
                        try {
                            // The text is forwarded to the voice toast and dropped when no toast
                            // handler is registered.
                            String text = (String) msg.obj;
                            myLog("show_toast = " + text);
                            sendingmessageto_Voice_toast(CGlobalHandlerTypes.show_toast, text);
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 472:
                        myLog("Voice_toast_", "Voice_toast_Destroyed release");
                        // The release that start_Voice_toast and the destroy case below wait for;
                        // it arrives through this main-looper handler.
                        Wait_Voice_toast_Destroyed.release();
                        break;
                    case 464:
                        // Closes any voice toast, stops the speaker, then moves the demo on one
                        // step: card insertion to card reading, card reading to upload, upload to
                        // reports. Every other step stays where it is.
                        myLog("onDestroy_text_to_google_voice");
                        {
                            if (CGlobalDatas.handlerVoice_toast != null) {
                                myLog("Voice_toast_", "onDestroy_text_to_google_voice CGlobalDatas.handlerVoice_toast != null");
                                Wait_Voice_toast_Destroyed.drainPermits();
                                sendingmessageto_Voice_toast(CGlobalHandlerTypes.onDestroy_text_to_google_voice, CGlobalDatas.Voice_toast_id);
                                try {
                                    myLog("Voice_toast_", "Wait_Voice_toast_Destroyed 2");
                                    // This case itself runs on the main looper, so the condition
                                    // is false and no waiting happens; only the unsuccessful log
                                    // line runs.
                                    if (Looper.myLooper() != Looper.getMainLooper() && Wait_Voice_toast_Destroyed.tryAcquire(1, TimeUnit.SECONDS)) {
                                        myLog("Voice_toast_", "Wait_Voice_toast_Destroyed end successful 2");
                                    } else {
                                        myLog("Voice_toast_", "Wait_Voice_toast_Destroyed end unsuccessful 2");
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            // A null step ends the case through break, so nothing is posted.
                            if (fragment_statement == null) {
                                break;
                            }
                            switch (fragment_statement) {
                                case Step_by_step_demo_card_insertation:
                                    sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_card_reading);
                                    break;
                                case Step_by_step_demo_card_reading:
                                    sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_sending_data_to_internet);
                                    break;
                                case Step_by_step_demo_uploading_data:
                                    sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_reports);
                                    break;
                            }
                        }
                        break;
                    // Waiting for a real card. It is ignored while a real card is being read,
                    // uploaded or reported.
                    case 113:
                    {
                        {
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_card_reading) ||
                                    fragment_statement.equals(Fragment_statements.Step_by_step_uploading_data) ||
                                    fragment_statement.equals(Fragment_statements.Step_by_step_reports)
                            ) {
                                break;
                            }
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce WaitForCardInsertation");
                            try {
                                WaterMarkLinearLayout waterMarkLinearLayout = (WaterMarkLinearLayout) findViewById(R.id.step_by_stepmain_container);
                                // Turns off the demo watermark and hides the subscription link, in
                                // their own try so a missing view does not stop the step change
                                // below.
                                waterMarkLinearLayout.EnableShowDemo(false);

                                TextView TextView_i_have_subscription_id = (TextView) findViewById(R.id.step_by_step_i_have_subcription_id);
                                TextView_i_have_subscription_id.setVisibility(View.GONE);

                            } catch (Exception e) {
                            }
                            try {
                                myLog("WaitForCardInsertation" + fragment_statement.name());
                                // A repeat while the insertion screen already shows stops here,
                                // after the watermark and link changes above.
                                if (fragment_statement.equals(Fragment_statements.Step_by_step_card_insertation)) {
                                    break;
                                }
                                fragment_statement = Fragment_statements.Step_by_step_card_insertation;

                                // An unregistered user whose state is null, Null or introduction
                                // is sent to registration instead. The driver names are cleared
                                // first. The step is already recorded as card insertion, so a
                                // repeat of this message while registration is open stops at the
                                // guard above.
                                if ((CGlobalDatas.userStatement == null) || (CGlobalDatas.userStatement.equals(UserStatement.Null)) || (CGlobalDatas.userStatement.equals(UserStatement.introduction))) {
                                    myLog("userStatement = " + (CGlobalDatas.userStatement == null ? "null" : CGlobalDatas.userStatement.name()));
                                    if (!CGlobalDatas.RegisteredUser) {
                                        if (text_to_google_voice != null) {
                                            text_to_google_voice.onDestroy();
                                        }

                                        MSettings.DriverFirstName = "";
                                        MSettings.DriverLastName = "";
                                        text_to_google_voice = null;
                                        Intent registration = new Intent(Step_by_step_introduce.this, registration.class);
                                        registration.putExtra("RegistrationMessage", true);
                                        startActivityForResult(registration, registration_activity);
                                        // Leaves the switch, so the header and fragment stay as
                                        // they were until the registration result arrives.
                                        break;
                                    }
                                }
                                sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce WaitForCardInsertation");

                                ImageView next = (ImageView) findViewById(R.id.step_by_step_next_button);
                                next.setVisibility(View.GONE);


                                TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                                textView.setText(R.string.Waiting_for_card_insertion);
                                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                        4, 60, 1,
                                        TypedValue.COMPLEX_UNIT_DIP);

                                myLog("WaitForCardInsertation");
                                getSupportFragmentManager().beginTransaction()
                                        .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                        Step_by_step_demo_card_insertation.class, null)
                                        .commit();
                            } catch (Exception e) {
                            }
                        }
                        break;
                    }
                    // Resets the header and shows the wait-for-card-reader fragment. The
                    // subscription link is hidden once a saved server response exists, that is
                    // when JsonResponseSaved is not an empty string.
                    case 480:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce start_demo");

                        try {
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Demonstration_card_reading);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);

                            fragment_statement = Fragment_statements.Step_by_step_cardreading_wait_usb_device;

                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_cardreading_wait_usb_device.class, null)
                                    .commit();
                            myLog("MGlobalDriverData.JsonResponseSaved = " + MGlobalDriverData.JsonResponseSaved);
                            if (!MGlobalDriverData.JsonResponseSaved.equals("")) {
                                TextView TextView_i_have_subscription_id = (TextView) findViewById(R.id.step_by_step_i_have_subcription_id);
                                TextView_i_have_subscription_id.setVisibility(View.GONE);
                                myLog("step_by_step_i_have_subcription_id.setVisibility(View.GONE);");
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 481:
                    {
                        // Only forwards demo_card_reading; the screen changes when that message is
                        // handled.
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_card_reading);
                    }
                    break;
                    // Demo card reading: hides buy, shows next and hides the subscription link,
                    // then starts the narration before committing the fragment, all in this one
                    // handler pass.
                    case 482:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce demo_card_reading");
                        try {
                            ImageView imageView = (ImageView) findViewById(R.id.step_by_step_buy);
                            imageView.setVisibility(View.GONE);

                            ImageView next = (ImageView) findViewById(R.id.step_by_step_next_button);
                            next.setVisibility(View.VISIBLE);

                            TextView TextView_i_have_subscription_id = (TextView) findViewById(R.id.step_by_step_i_have_subcription_id);
                            TextView_i_have_subscription_id.setVisibility(View.GONE);

                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Demonstration_card_reading);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);

                            fragment_statement = Fragment_statements.Step_by_step_demo_card_reading;

                            Introduce_card_reading();
                            myLog("demo_card_reading");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_demo_card_reading.class, null).commit();
                            // move on to the upload demo after ten seconds if the user stays here
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // After ten seconds the worker checks the step again. If
                                        // the user moved on, nothing is posted. Example: pressing
                                        // next at second four sets the demo upload step, so at
                                        // second ten the check fails and the upload screen is not
                                        // rebuilt.
                                        Thread.sleep(10000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (fragment_statement.equals(Fragment_statements.Step_by_step_demo_card_reading)) {
                                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_sending_data_to_internet);
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                        }
                        break;
                    }
                    // Demo upload step: header, step, narration, then the demo-upload fragment.
                    case 483:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce demo_sending_data_to_internet");
                        try {

                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Demonstration_data_upload);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);

                            fragment_statement = Fragment_statements.Step_by_step_demo_uploading_data;

                            Introduce_sending_data_to_internet();
                            myLog("demo_card_reading");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_demo_uploading_data.class, null).commit();
                        } catch (Exception e) {

                        }
                    }
                    break;
                    // Demo reports step. Buy is shown, next is hidden and the
                    // supplementary-services link is shown. Introduce_demo_report may only stop
                    // the voice after its first run.
                    case 484:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce demo_reports");
                        try {
                            ImageView imageView = (ImageView) findViewById(R.id.step_by_step_buy);
                            imageView.setVisibility(View.VISIBLE);

                            ImageView next = (ImageView) findViewById(R.id.step_by_step_next_button);
                            next.setVisibility(View.GONE);

                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Demonstration_reports);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);

                            fragment_statement = Fragment_statements.Step_by_step_demo_reports;

                            myLog("demo_reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_demo_reports.class, null).commit();

                            Introduce_demo_report();

                            TextView TextView_i_have_subscription_id = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            TextView_i_have_subscription_id.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Replug step. It speaks the registration success and the replug request
                    // directly, with no voice toast, and shows the remove-and-insert fragment.
                    case 485:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce WaitFor_usb_devive_Remove_and_Insert_again");
                        try {

                            // This break leaves the switch, so the repeated post from the
                            // registration dialog only sends the statistic above.
                            if (fragment_statement.equals(Fragment_statements.Setp_by_step_usb_devive_Remove_and_Insert_again)) {
                                break;
                            }

                            TextView TextView_i_have_subscription_id = (TextView) findViewById(R.id.step_by_step_i_have_subcription_id);
                            TextView_i_have_subscription_id.setVisibility(View.GONE);

                            fragment_statement = Fragment_statements.Setp_by_step_usb_devive_Remove_and_Insert_again;

                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
                            final Text_To_Google_Voice speaker = text_to_google_voice;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (text_to_google_voice == speaker) {
                                        speaker.text_to_speech(Step_by_step_introduce.this.getString(R.string.Your_registration_was_successful),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice == speaker) {
                                        speaker.text_to_speech(Step_by_step_introduce.this.getString(R.string.Unplug_the_card_reader_and_plug_it_in_again),
                                                Locale.getDefault().getLanguage(), Gender.female, 100, true);
                                    }
                                }
                            }).start();

                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_wait_usb_device_remove_and_insert_again.class, null).commit();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Real card reading. It reuses the demo header and Introduce_card_reading but
                    // shows the Step_by_step_card_reading fragment, and a repeat is ignored.
                    case 117:
                    {
                        CGlobalDatas.userStatement = UserStatement.introduction;
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce CardReading");
                        try {
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_card_reading)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_card_reading;

                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Demonstration_card_reading);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);

                            Introduce_card_reading();
                            myLog("demo_card_reading");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_card_reading.class, null).commit();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Forwards reader progress to the card-reading screen: arg1 is the position,
                    // arg2 the maximum, obj a name. When the position exceeds the maximum, 269 is
                    // sent as the maximum instead; arg1 300 with arg2 250 sends 300 and 269.
                    case 119:
                    {
                        try {
                            int position = msg.arg1;
                            int maxstep = msg.arg2;
                            if (position > maxstep) {
                                maxstep = 269;
                            }
                            String name = "";
                            try {
                                // The cast has its own try, so a non-String obj leaves the name
                                // empty instead of dropping the update.
                                name = (String) msg.obj;
                            } catch (Exception e) {
                            }
                            sendmessageto_Step_by_step_card_reading(CGlobalHandlerTypes.CardReaderPosition, position, maxstep, name);
                            myLog("CardReaderPosition position = " + position + " maxstep = " + maxstep + " Name = " + name);
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Card read succeeded. It moves to the upload step, reusing the demo upload
                    // fragment and narration, and opens the waiting popup once; the lock stays set
                    // afterwards in this case.
                    case 118:
                    {
                        CGlobalDatas.userStatement = UserStatement.introduction;
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce CardReadingWasSuccessfull");
                        try {
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_uploading_data)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_uploading_data;

                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Data_uploading);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);

                            Introduce_sending_data_to_internet();
                            myLog("demo_card_reading");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_demo_uploading_data.class, null).commit();

                            if (Popup_waiting_for_endofprocess_lock == false) {
                                Popup_waiting_for_endofprocess_lock = true;
                                Popup_waiting_for_endofprocess.stopthisactivity = false;
                                Intent p1 = new Intent(Step_by_step_introduce.this, Popup_waiting_for_endofprocess.class);
                                startActivity(p1);
                            }

                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Sends the licence number to the upload screen's handler after two seconds on
                    // a worker thread. If that handler is still null then, the value is dropped.
                    case 221:
                    {
                        try {
                            String driver_s_license_number = (String) msg.obj;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    myLog("driver_s_license_number = " + driver_s_license_number);
                                    sendmessageto_step_by_step_demo_uploading_data(CGlobalHandlerTypes.Send_driver_s_license_number, driver_s_license_number);
                                }
                            }).start();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 222:
                    {
                        try {
                            String DriverBirthday_password = (String) msg.obj;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // The value itself is kept out of the log; only asterisks are
                                    // written.
                                    myLog("DriverBirthday_password = ***");
                                    sendmessageto_step_by_step_demo_uploading_data(CGlobalHandlerTypes.Send_DriverBirthday_password, DriverBirthday_password);
                                }
                            }).start();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Reports overview. Buy and next are updated before the guard, so they change
                    // even on a repeat.
                    case 486:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce Jump_to_show_result");
                        ImageView imageView = (ImageView) findViewById(R.id.step_by_step_buy);
                        imageView.setVisibility(View.VISIBLE);

                        ImageView next = (ImageView) findViewById(R.id.step_by_step_next_button);
                        next.setVisibility(View.GONE);
                        try {
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Jump_to_show_result");
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_reports)) {
                                // This break also skips the Introduce_demo_report call at the end
                                // of the case, because it leaves the whole switch.
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_reports;
                        } catch (Exception e) {
                        }
                        try {
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Reports);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);
                            myLog("reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_demo_reports.class, null).commit();

                            TextView textView1 = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            textView1.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                        Introduce_demo_report();
                    }
                    break;
                    // Activity graph. With no saved server response and no stored card file,
                    // sample card data from assets is used; otherwise the last stored card file
                    // together with the dynamic events.
                    case 487:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_demo_driver_activity_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            if (MGlobalDriverData.JsonResponseSaved.equals("") && !MSettings.dddIsexisted) {
                                // A popup still open means a loader is running, so the repeat is
                                // ignored.
                                if (Popup_waiting_for_endofprocess_lock) {
                                    break;
                                }
                                Popup_waiting_for_endofprocess_lock = true;
                                Popup_waiting_for_endofprocess.stopthisactivity = false;
                                Intent p1 = new Intent(Step_by_step_introduce.this, Popup_waiting_for_endofprocess.class);
                                startActivity(p1);
                                // The asset card file is read on the main thread, before the
                                // worker starts.
                                GetDddFromAssets DddFromAssets = new GetDddFromAssets(CGlobalDatas.assetManager);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CGlobalDatas.DemoMode = true;
                                        CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(DddFromAssets.ddd, false, true);
                                        if (CGlobalDatas.createdrivereventlist == null) {
                                            return;
                                        }
                                        if (CGlobalDatas.createdrivereventlist.LastEventTime == null) {
                                            return;
                                        }
                                        // the last 29 days, counted back from the last event
                                        Calendar lastEventTime = (Calendar) CGlobalDatas.createdrivereventlist.LastEventTime.clone();
                                        // Index 0 is the day of the last event and index 28 is 28
                                        // days earlier, 29 entries in all. Example: a last event
                                        // on 31 March at 14:00 gives 31 March back to 3 March,
                                        // each at 14:00.
                                        long[] ListCalendarsInMillis = new long[29];
                                        for (int day = 0; day < 29; day++) {
                                            Calendar dayCalendar = (Calendar) lastEventTime.clone();
                                            dayCalendar.add(Calendar.DAY_OF_YEAR, -day);
                                            ListCalendarsInMillis[day] = dayCalendar.getTimeInMillis();
                                        }
                                        try {
                                            // A fixed pause of 7.5 seconds before the popup is
                                            // told to stop and the graph opens.
                                            Thread.sleep(7500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        Popup_waiting_for_endofprocess.stopthisactivity = true;
                                        Popup_waiting_for_endofprocess_lock = false;
                                        Intent drawer_intent = new Intent(context, CMActivityEventDrawerDaily.class);
                                        drawer_intent.putExtra("ListCalendarsInMillis", ListCalendarsInMillis);
                                        startActivityForResult(drawer_intent, show_events_activity);
                                        // The graph is started from the worker thread; the
                                        // narration is requested through a posted message so the
                                        // handler runs it on the main looper.
                                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Show_events);
                                    }
                                }).start();
                                break;
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Without a database the worker returns and no graph
                                        // opens.
                                        if (MiniGlobalDatas.database == null) {
                                            return;
                                        }
                                        DDDDatabaseFileStr lastDdd = MiniGlobalDatas.database.Get_lastDddinADay();
                                        ArrayList<DriverEvent> dynamicEvents = MiniGlobalDatas.database.GetDynamicEvents();
                                        if (lastDdd != null) {
                                            CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(lastDdd.ddd, false, false);
                                            if (CGlobalDatas.createdrivereventlist == null) {
                                                return;
                                            }
                                            if (dynamicEvents != null) {
                                                CGlobalDatas.createdrivereventlist.DynamicEvents.addAll(dynamicEvents);
                                            }
                                            // A non-blank licence number and a birthday from the
                                            // card are copied into MSettings; the portal login
                                            // cases need both.
                                            if (!CGlobalDatas.createdrivereventlist.DrivingLicenceNumber.trim().equals("")) {
                                                MSettings.driver_s_license_number = CGlobalDatas.createdrivereventlist.DrivingLicenceNumber;
                                            }
                                            if (CGlobalDatas.createdrivereventlist.DriverBirthday != null) {
                                                MSettings.DriverBirthday = (Calendar) CGlobalDatas.createdrivereventlist.DriverBirthday.clone();
                                            }
                                        }
                                        // If no card file was found, a driver event list left in
                                        // the global by an earlier load is used instead.
                                        if (CGlobalDatas.createdrivereventlist != null) {
                                            Calendar lastEventTime = (Calendar) CGlobalDatas.createdrivereventlist.LastEventTime.clone();
                                            long[] ListCalendarsInMillis = new long[29];
                                            for (int day = 0; day < 29; day++) {
                                                Calendar dayCalendar = (Calendar) lastEventTime.clone();
                                                dayCalendar.add(Calendar.DAY_OF_YEAR, -day);
                                                ListCalendarsInMillis[day] = dayCalendar.getTimeInMillis();
                                            }
                                            CGlobalDatas.vocal_introduction = true;
                                            Intent drawer_intent = new Intent(context, CMActivityEventDrawerDaily.class);
                                            drawer_intent.putExtra("ListCalendarsInMillis", ListCalendarsInMillis);
                                            startActivityForResult(drawer_intent, show_events_activity);
                                            // Called on this worker thread, so start_Voice_toast
                                            // may wait up to one second here.
                                            Introduce_show_events();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 513:
                        Introduce_show_events();
                        break;
                    // Infringement report step: stops the voice, ignores a repeat, then shows the
                    // fragment and its narration and makes the supplementary-services link
                    // visible.
                    case 488:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_demo_infringement_report_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce_reports");
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_infringement_reports)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_infringement_reports;
                        } catch (Exception e) {
                        }
                        try {
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Infringement_report);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);
                            myLog("reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_infringement_reports.class, null).commit();

                            TextView textView1 = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            textView1.setVisibility(View.VISIBLE);

                            Introduce_infringement_report();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Spoken general evaluation. Demo mode is on exactly when there is neither a
                    // saved server response nor a stored card file.
                    case 502:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_vocal_general_evaluation_after_evaluation_button");
                        try {
                            if ((MGlobalDriverData.JsonResponseSaved.equals("")) && (MSettings.dddIsexisted == false)) {
                                CGlobalDatas.DemoMode = true;
                            } else {
                                CGlobalDatas.DemoMode = false;
                            }
                            if (CGlobalDatas.DemoMode) {
                                sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "explain");
                            }

                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            start_Voice_toast();
                            text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);


                            final Text_To_Google_Voice speaker = text_to_google_voice;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // General_Evaluation is built on the speech worker from the
                                    // current MGlobalDriverData fields. A null Texts array ends
                                    // the worker without speaking.
                                    General_Evaluation general_evaluation = new General_Evaluation(context, MGlobalDriverData.EndofWatching4WeeksBlock, MGlobalDriverData.LeaveResidenceOrOperationsCentre, MGlobalDriverData.driverhostcountry, MGlobalDriverData.sum28DaysFine);
                                    if (general_evaluation.Texts == null) {
                                        return;
                                    }
                                    // Only the last text gets the final-phrase argument. Example:
                                    // with three texts, indices 0 and 1 are spoken normally and
                                    // index 2 with true.
                                    for (int index = 0; index < general_evaluation.Texts.length; index++) {
                                        if (index == general_evaluation.Texts.length - 1) {
                                            if (text_to_google_voice == speaker) {
                                                speaker.text_to_speech(general_evaluation.Texts[index], Locale.getDefault().getLanguage(), Gender.female, 100, true);
                                            }
                                        } else {
                                            if (text_to_google_voice == speaker) {
                                                speaker.text_to_speech(general_evaluation.Texts[index], Locale.getDefault().getLanguage(), Gender.female, 100);
                                            }
                                        }
                                    }


                                }
                            }).start();

                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Vocal evaluation step: same pattern, with the supplementary-services link
                    // hidden.
                    case 501:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_demo_vocal_general_evaluation_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_vocal_evaluation");
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_vocal_evaluation)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_vocal_evaluation;
                        } catch (Exception e) {
                        }
                        try {
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Loud_evaluation);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);
                            myLog("reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_vocal_evaluation.class, null).commit();

                            TextView textView1 = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            textView1.setVisibility(View.GONE);

                            Introduce_vocal_evaluation();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Penalty suggestion step: same pattern, with the supplementary-services link
                    // hidden.
                    case 504:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_suggestion_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_suggestion");
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_suggestion)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_suggestion;
                        } catch (Exception e) {
                        }
                        try {
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Suggestion_to_avoid_a_penalty);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);
                            myLog("Push_step_by_step_suggestion_button");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_suggestion.class, null).commit();

                            TextView textView1 = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            textView1.setVisibility(View.GONE);

                            Introduce_suggestion();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Opens the driver portal login in the browser. It needs a non-blank licence
                    // number and a birthday; otherwise it stops after silencing the voice.
                    case 500:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_work_time_report_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            if ((MSettings.driver_s_license_number == null) || (MSettings.driver_s_license_number.trim().equals("")) || (MSettings.DriverBirthday == null)) {
                                break;
                            }
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
                            if (text_to_google_voice != null) {
                                // text_to_speech is called directly on the main looper here,
                                // without a worker thread.
                                text_to_google_voice.text_to_speech(Step_by_step_introduce.this.getString(R.string.Please_wait_the_login_process_will_take_a_few_seconds),
                                        Locale.getDefault().getLanguage(), Gender.female, 100, true);
                            }

                            // The password is derived from the birthday with
                            // CAccessories.DatetoPasswordyyyyMMdd and kept in MSettings.
                            MSettings.PasswordfromBirthday = CAccessories.DatetoPasswordyyyyMMdd(MSettings.DriverBirthday);

                            // The logged address replaces the password with asterisks. The
                            // launched address carries the real values, each passed through
                            // Uri.encode, plus an auto-login parameter.
                            myLog("call website = " + "https://www.driver-portal.example/private/login?username=".concat(MSettings.driver_s_license_number).concat("&password=").concat("***").concat("&lang=").concat(MSettings.LocalLanguage));

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://www.driver-portal.example/private/login?username=".concat(Uri.encode(MSettings.driver_s_license_number)).concat("&password=").concat(Uri.encode(MSettings.PasswordfromBirthday)).concat("&lang=").concat(Uri.encode(MSettings.LocalLanguage)).concat("&auto-login=1")));
                            startActivity(browserIntent);
                        } catch (Exception ex) {
                            myLog("StartWebServices exception = " + ex.getMessage());
                        }
                    }
                    break;
                    // Demo work-time report step: same pattern, with the supplementary-services
                    // link hidden.
                    case 499:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_demo_work_time_report_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_demo_work_time_report_button");
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_work_time_report)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_work_time_report;
                        } catch (Exception e) {
                        }
                        try {
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.work_time_report);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);
                            myLog("reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_work_time_report.class, null).commit();

                            TextView textView1 = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            textView1.setVisibility(View.GONE);

                            Introduce_work_time_report();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Used vehicles. Live JSON is decoded when a tachograph time and a vehicle
                    // list exist; otherwise sample JSON and sample card data are loaded in demo
                    // mode.
                    case 498:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_used_vehicles_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_used_vehicles_button");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Calendar lastJsontachographTime = MSettings.LastJsontachographTime;
                                    if (lastJsontachographTime != null && MGlobalDriverData.vehicles_base_on_events != null) {
                                        MToolJson.Decoder(MGlobalDriverData.JsonResponse, false);
                                    } else {
                                        CGlobalDatas.DemoMode = true;
                                        MToolJson.Decoder(CGetStringFromAssestfile.GetString(CGlobalDatas.assetManager, "jsonsample.txt"), true);
                                        GetDddFromAssets DddFromAssets = new GetDddFromAssets(CGlobalDatas.assetManager);
                                        CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(DddFromAssets.ddd, false, true);
                                        if (CGlobalDatas.createdrivereventlist == null) {
                                            return;
                                        }
                                    }
                                    // Repeats the sample fallback when decoding left no vehicle
                                    // list, whichever branch ran above.
                                    if (MGlobalDriverData.vehicles_base_on_events == null) {
                                        CGlobalDatas.DemoMode = true;
                                        MToolJson.Decoder(CGetStringFromAssestfile.GetString(CGlobalDatas.assetManager, "jsonsample.txt"), true);
                                        GetDddFromAssets DddFromAssets = new GetDddFromAssets(CGlobalDatas.assetManager);
                                        CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(DddFromAssets.ddd, false, true);
                                        if (CGlobalDatas.createdrivereventlist == null) {
                                            return;
                                        }
                                    }
                                    try {
                                        Intent usedVehicles = new Intent(Step_by_step_introduce.this, UsedVehicles.class);
                                        // Started from the worker thread. Its result stops the
                                        // voice and posts Jump_to_show_result.
                                        startActivityForResult(usedVehicles, UsedVehicles_Activity);
                                    } catch (Exception e) {
                                        myLog("ShowUsedVehicles exception = " + e.getMessage());
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                            myLog("ShowDrivingtimes exception = " + e.getLocalizedMessage());
                        }
                    }
                    break;
                    case 497:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_demo_used_vehicles_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_driving_times");
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_used_vehicles)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_used_vehicles;
                        } catch (Exception e) {
                        }
                        try {
                            CGlobalDatas.DemoMode = true;
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.used_vehicles);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);
                            myLog("reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_used_vehicles.class, null).commit();

                            TextView textView1 = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            textView1.setVisibility(View.GONE);

                            // Introduce_use_vehicles runs after demo mode is set and the fragment
                            // is committed.
                            Introduce_use_vehicles();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Driving times. The live path first copies the saved response into
                    // JsonResponse, then decodes it. If decoding leaves no vehicle list, nothing
                    // opens.
                    case 496:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_driving_time_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "ShowDrivingtimes");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    myLog("ShowDrivingtimes 2");
                                    if (MSettings.LastJsontachographTime != null && MGlobalDriverData.vehicles_base_on_events != null) {
                                        MGlobalDriverData.JsonResponse = MGlobalDriverData.JsonResponseSaved;
                                        MToolJson.Decoder(MGlobalDriverData.JsonResponse, false);
                                    } else {
                                        myLog("LastJsontachographTime == null");
                                        CGlobalDatas.DemoMode = true;
                                        MToolJson.Decoder(CGetStringFromAssestfile.GetString(CGlobalDatas.assetManager, "jsonsample.txt"), true);
                                    }
                                    if (MGlobalDriverData.vehicles_base_on_events == null) {
                                        myLog("MGlobalDriverData.vehicles_base_on_events == null");
                                        return;
                                    }
                                    try {
                                        Intent drivingTimes = new Intent(Step_by_step_introduce.this, ShowDrivingTimes.class);
                                        startActivityForResult(drivingTimes, ShowDrivingTimes_Activity);
                                    } catch (Exception e) {
                                        myLog("ShowDrivingtimes exception = " + e.getMessage());
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                            myLog("ShowDrivingtimes exception = " + e.getLocalizedMessage());
                        }
                    }
                    break;
                    // Demo driving-times step. Demo mode is set before the guard, so it changes
                    // even on a repeat.
                    case 495:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_demo_driving_times_button");
                        try {
                            CGlobalDatas.DemoMode = true;
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_driving_times");
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_driving_times)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_driving_times;
                        } catch (Exception e) {
                        }
                        try {
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.driving_times);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);
                            myLog("reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_driving_times.class, null).commit();

                            TextView textView1 = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            textView1.setVisibility(View.GONE);

                            Introduce_driving_times();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Rest periods. They need either a saved response or a server-created JSON
                    // time; otherwise a warning dialog with a do-nothing button is shown.
                    case 494:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_rest_time_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            if ((MGlobalDriverData.JsonResponseSaved.equals("")) && (MSettings.LastJsonSeverCreated == null)) {
                                new AlertDialog.Builder(Step_by_step_introduce.this).setTitle(R.string.Warning)
                                        .setMessage(getString(R.string.This_function_works_after_first_driver_card_reading))
                                        .setIcon(R.drawable.minimanager_icon96).setCancelable(false)
                                        .setPositiveButton(getString(R.string.I_see), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).create().show();
                                break;
                            }
                            // The service is sent Get_Prg_closed before the rest screen opens.
                            sendingmessagetoservive(CGlobalHandlerTypes.Get_Prg_closed);
                            Intent showRests = new Intent(Step_by_step_introduce.this, ShowRests.class);
                            startActivityForResult(showRests, ShowRests_activity);
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Demo rest-times step: same pattern, with the supplementary-services link
                    // hidden.
                    case 493:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_demo_rest_times_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce_reports");
                            if (fragment_statement.equals(Fragment_statements.Step_by_ste_demo_rest_times)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_ste_demo_rest_times;
                        } catch (Exception e) {
                        }
                        try {
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.rest_periods);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);
                            myLog("reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_demo_rest_times.class, null).commit();

                            TextView textView1 = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            textView1.setVisibility(View.GONE);

                            Introduce_rest_times();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Driver overview. Without a saved response or a server JSON time, a worker
                    // decodes the sample JSON, runs MTheoreticals and MToolWorker.Interpereter,
                    // waits 7.5 seconds, then opens PlanningOverview in demo mode. Otherwise it
                    // opens at once in live mode.
                    case 491:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_demo_overview_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            CGlobalDatas.vocal_introduction = true;
                            if ((MGlobalDriverData.JsonResponseSaved.equals("")) && (MSettings.LastJsonSeverCreated == null)) {
                                if (Popup_waiting_for_endofprocess_lock) {
                                    break;
                                }
                                Popup_waiting_for_endofprocess_lock = true;
                                Popup_waiting_for_endofprocess.stopthisactivity = false;
                                Intent p1 = new Intent(Step_by_step_introduce.this, Popup_waiting_for_endofprocess.class);
                                startActivity(p1);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CGlobalDatas.DemoMode = true;
                                        MToolJson.Decoder(CGetStringFromAssestfile.GetString(CGlobalDatas.assetManager, "jsonsample.txt"), true);
                                        new MTheoreticals(null);
                                        MToolWorker.Interpereter(MGlobalDriverData.JsonResponseDate, true, null);
                                        System.gc();
                                        try {
                                            Thread.sleep(7500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        Popup_waiting_for_endofprocess.stopthisactivity = true;
                                        Popup_waiting_for_endofprocess_lock = false;
                                        Intent overview = new Intent(context, PlanningOverview.class);
                                        overview.putExtra("DemoMode", CGlobalDatas.DemoMode);
                                        startActivityForResult(overview, PlanningOverview_Activity);
                                        // The narration is requested by message, so it starts on
                                        // the main looper after the overview has been launched.
                                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.introduce_overview_voice);
                                    }
                                }).start();
                                break;
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent overview = new Intent(Step_by_step_introduce.this, PlanningOverview.class);
                                    CGlobalDatas.DemoMode = false;
                                    overview.putExtra("DemoMode", CGlobalDatas.DemoMode);
                                    startActivityForResult(overview, PlanningOverview_Activity);
                                    sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.introduce_overview_voice);
                                }
                            }).start();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Weekly-rest plan. The demo path loads sample card data and sample JSON; the
                    // live path needs an existing driver event list and returns without opening
                    // anything when there is none.
                    case 492:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_demo_next_weeklyrests_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            CGlobalDatas.vocal_introduction = true;
                            if ((MGlobalDriverData.JsonResponseSaved.equals("")) && (MSettings.LastJsonSeverCreated == null)) {
                                if (Popup_waiting_for_endofprocess_lock) {
                                    break;
                                }
                                Popup_waiting_for_endofprocess_lock = true;
                                Popup_waiting_for_endofprocess.stopthisactivity = false;
                                Intent p1 = new Intent(Step_by_step_introduce.this, Popup_waiting_for_endofprocess.class);
                                startActivity(p1);
                                GetDddFromAssets DddFromAssets = new GetDddFromAssets(CGlobalDatas.assetManager);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CGlobalDatas.DemoMode = true;
                                        CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(DddFromAssets.ddd, false, true);
                                        if (CGlobalDatas.createdrivereventlist == null) {
                                            return;
                                        }
                                        MToolJson.Decoder(CGetStringFromAssestfile.GetString(CGlobalDatas.assetManager, "jsonsample.txt"), true);
                                        System.gc();
                                        Popup_waiting_for_endofprocess_lock = false;
                                        Popup_waiting_for_endofprocess.stopthisactivity = true;
                                        Intent plan = new Intent(Step_by_step_introduce.this, AETRPlan.class);
                                        plan.putExtra("DemoMode", CGlobalDatas.DemoMode);
                                        // Extras come from the last MGlobalDriverData.event when
                                        // there is one: its country, and as earliest planning time
                                        // its date unless it is a break or a rest, in which case
                                        // start_main. Otherwise they come from the driver event
                                        // list. As a last resort the current UTC time is used,
                                        // with 24 as the country.
                                        if (MGlobalDriverData.event != null) {
                                            plan.putExtra("last_place_country", MGlobalDriverData.event.Country_code);
                                            if (!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break)
                                                    && !MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest)) {
                                                plan.putExtra("earliest_planning_time", MGlobalDriverData.event.date.getTimeInMillis());
                                            } else {
                                                plan.putExtra("earliest_planning_time", MGlobalDriverData.event.start_main.getTimeInMillis());
                                            }
                                            if (CGlobalDatas.createdrivereventlist != null) {
                                                plan.putExtra("CountryCode", CGlobalDatas.createdrivereventlist.CountryCode);
                                            } else {
                                                plan.putExtra("CountryCode", 24);
                                            }
                                        } else if (CGlobalDatas.createdrivereventlist != null) {
                                            plan.putExtra("CountryCode", CGlobalDatas.createdrivereventlist.CountryCode);
                                            plan.putExtra("last_place_country", CGlobalDatas.createdrivereventlist.last_place_country);
                                            if (CGlobalDatas.createdrivereventlist.LastEventTime != null) {
                                                plan.putExtra("earliest_planning_time", CGlobalDatas.createdrivereventlist.LastEventTime.getTimeInMillis());
                                            } else {
                                                plan.putExtra("earliest_planning_time", CAccessories.NowUTCMillisec());
                                            }
                                        } else {
                                            plan.putExtra("last_place_country", 24);
                                            plan.putExtra("earliest_planning_time", CAccessories.NowUTCMillisec());
                                        }
                                        // The early return after building the list means
                                        // createdrivereventlist is set when this runs.
                                        plan.putExtra("cardIssuingMemberState", CGlobalDatas.createdrivereventlist.cardIssuingMemberState);
                                        startActivityForResult(plan, AETRPlan_Activity);
                                    }
                                }).start();
                                break;
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CGlobalDatas.DemoMode = false;
                                    if (CGlobalDatas.createdrivereventlist == null) {
                                        return;
                                    }
                                    Intent plan = new Intent(Step_by_step_introduce.this, AETRPlan.class);
                                    plan.putExtra("DemoMode", CGlobalDatas.DemoMode);
                                    if (MGlobalDriverData.event != null) {
                                        plan.putExtra("last_place_country", MGlobalDriverData.event.Country_code);
                                        // The live path also requires event.date to be non-null
                                        // before using it; otherwise start_main is taken.
                                        if (!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break)
                                                && !MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest)
                                                && MGlobalDriverData.event.date != null) {
                                            plan.putExtra("earliest_planning_time", MGlobalDriverData.event.date.getTimeInMillis());
                                        } else {
                                            plan.putExtra("earliest_planning_time", MGlobalDriverData.event.start_main.getTimeInMillis());
                                        }
                                        if (CGlobalDatas.createdrivereventlist != null) {
                                            plan.putExtra("CountryCode", CGlobalDatas.createdrivereventlist.CountryCode);
                                        } else {
                                            plan.putExtra("CountryCode", 24);
                                        }
                                    } else if (CGlobalDatas.createdrivereventlist != null) {
                                        plan.putExtra("CountryCode", CGlobalDatas.createdrivereventlist.CountryCode);
                                        plan.putExtra("last_place_country", CGlobalDatas.createdrivereventlist.last_place_country);
                                        if (CGlobalDatas.createdrivereventlist.LastEventTime != null) {
                                            plan.putExtra("earliest_planning_time", CGlobalDatas.createdrivereventlist.LastEventTime.getTimeInMillis());
                                        } else {
                                            plan.putExtra("earliest_planning_time", CAccessories.NowUTCMillisec());
                                        }
                                    } else {
                                        plan.putExtra("last_place_country", 24);
                                        plan.putExtra("earliest_planning_time", CAccessories.NowUTCMillisec());
                                    }
                                    plan.putExtra("cardIssuingMemberState", CGlobalDatas.createdrivereventlist.cardIssuingMemberState);
                                    startActivityForResult(plan, AETRPlan_Activity);
                                }
                            }).start();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Fines report. The demo path decodes sample JSON and opens ShowFines only
                    // while ShowFines.lock_show_fines is false, setting the lock first. The live
                    // path goes through Show_fines().
                    case 503:
                    case 505:
                    case 490:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_on_app_activity_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;

                            CGlobalDatas.vocal_introduction = true;

                            if ((MGlobalDriverData.JsonResponseSaved.equals("")) && (MSettings.LastJsonSeverCreated == null)) {
                                CGlobalDatas.DemoMode = true;
                                MToolJson.Decoder(CGetStringFromAssestfile.GetString(CGlobalDatas.assetManager, "jsonsample.txt"), true);

                                GetDddFromAssets DddFromAssets = new GetDddFromAssets(CGlobalDatas.assetManager);

                                if ((DddFromAssets.ddd != null) && (ShowFines.lock_show_fines == false)) {
                                    ShowFines.lock_show_fines = true;
                                    // The driver event list is built on the main thread here,
                                    // before ShowFines starts.
                                    CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(DddFromAssets.ddd, false, CGlobalDatas.DemoMode);
                                    Intent show_demo = new Intent(context, ShowFines.class);
                                    startActivityForResult(show_demo, ShowFines_Activity);
                                }
                            } else {
                                Show_fines();
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Supplementary services step. The supplementary-services link is hidden while
                    // this step shows.
                    case 506:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "PushStep_Supplementary_services_Button");
                        try {

                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;

                            if (fragment_statement.equals(Fragment_statements.Step_by_step_Supplementary_services)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_Supplementary_services;
                        } catch (Exception e) {
                        }
                        try {
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.supplementary_services);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);

                            myLog("reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_Supplementary_services.class, null).commit();

                            TextView TextView_i_have_subscription_id = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            TextView_i_have_subscription_id.setVisibility(View.GONE);

                            Introduce_Supplementary_services();

                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Opens the GDPR page when its HTML is loaded. getBytes uses the platform
                    // default charset, which is UTF-8 on Android.
                    case 508:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_GDPR_button");
                        try {
                            if (CGlobalDatas.GDPRhtml != null) {
                                Intent intent = new Intent(context, ActivityHtml.class);
                                intent.putExtra("htmldata", CGlobalDatas.GDPRhtml.getBytes());
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Webshop step. The subscription and supplementary-services links are hidden.
                    // last_fragment_statement is set by the button handler, not here.
                    case 507:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_webshop_button");
                        try {

                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;

                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_webshop");
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_webshop)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_webshop;
                        } catch (Exception e) {
                        }
                        try {
                            TextView TextView_i_have_subscription_id = (TextView) findViewById(R.id.step_by_step_i_have_subcription_id);
                            TextView_i_have_subscription_id.setVisibility(View.GONE);

                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.webshop);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);

                            myLog("reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_webshop.class, null).commit();

                            TextView TextView_i_have_supplementary_id = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            TextView_i_have_supplementary_id.setVisibility(View.GONE);

                            Introduce_webshops();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Billing opens for result; its return copies the saved response back into
                    // JsonResponse.
                    case 509:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_subscribe_button");
                        try {
                            Intent payment_intent = new Intent(Step_by_step_introduce.this, GooglePlayBilling.class);
                            startActivityForResult(payment_intent, GooglePlayBilling_Activity);
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Device ordering opens without a result, so returning from it triggers no
                    // case in onActivityResult.
                    case 510:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_buy_device_button");
                        try {
                            Intent webshop_intent = new Intent(Step_by_step_introduce.this, OrderDevices.class);
                            startActivity(webshop_intent);
                        } catch (Exception e) {
                        }
                    }
                    break;
                    // Same portal login as the work-time button, under two other codes.
                    case 511:
                    case 489:
                    {
                        try {
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_via_internet_button");
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            if ((MSettings.driver_s_license_number == null) || (MSettings.driver_s_license_number.trim().equals("")) || (MSettings.DriverBirthday == null)) {
                                break;
                            }
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
                            if (text_to_google_voice != null) {
                                text_to_google_voice.text_to_speech(Step_by_step_introduce.this.getString(R.string.Please_wait_the_login_process_will_take_a_few_seconds),
                                        Locale.getDefault().getLanguage(), Gender.female, 100, true);
                            }

                            MSettings.PasswordfromBirthday = CAccessories.DatetoPasswordyyyyMMdd(MSettings.DriverBirthday);

                            myLog("call website = " + "https://www.driver-portal.example/private/login?username=".concat(MSettings.driver_s_license_number).concat("&password=").concat("***").concat("&lang=").concat(MSettings.LocalLanguage));

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://www.driver-portal.example/private/login?username=".concat(Uri.encode(MSettings.driver_s_license_number)).concat("&password=").concat(Uri.encode(MSettings.PasswordfromBirthday)).concat("&lang=").concat(Uri.encode(MSettings.LocalLanguage)).concat("&auto-login=1")));
                            startActivity(browserIntent);
                        } catch (Exception ex) {
                            myLog("StartWebServices exception = " + ex.getMessage());
                        }
                    }
                    break;
                    case 512:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_supplementary_services_laws_button");
                        try {
                            // Demo mode stays on once set and is forced on when no card file
                            // exists. Example: dddIsexisted true with DemoMode false gives false,
                            // and dddIsexisted false gives true.
                            CGlobalDatas.DemoMode = !MSettings.dddIsexisted || CGlobalDatas.DemoMode;
                            Intent Mevaluationmanuali = new Intent(Step_by_step_introduce.this, EvaluatorIntroduce.class);
                            Mevaluationmanuali.putExtra("DemoType", "webservices");
                            startActivityForResult(Mevaluationmanuali, EvaluatorIntroduce_Activity);
                        } catch (Exception ex) {
                            myLog("PushLegalbutton exception = " + ex.getMessage());
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        };
        return handler_step_by_step_introduce;
    }

    /**
     * Loads the last server JSON on a worker thread and opens ShowFines. When there is no
     * tachograph time, or the time is older than 28 days, it posts Show_fines with true instead,
     * and the handler shows the read-card-again dialog.
     */
    private void Show_fines() {
        try {
            myLog("ShowFinesLock");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MManageDDDDataBase database = MiniGlobalDatas.database;
                    Boolean show = true;
                    Boolean removchars = false;
                    if(database != null) {
                        myLog("database.Get_Json_response(true");
                        Calendar[] lastJsontachographTime = new Calendar[1];
                        // Get_Json_response fills the one-element array. Its return value is
                        // assigned and then overwritten by the array element, so the array's value
                        // is what remains.
                        MSettings.LastJsontachographTime = MiniGlobalDatas.database.Get_Json_response(lastJsontachographTime, show);
                        MSettings.LastJsontachographTime = lastJsontachographTime[0];
                    }
                    if(MSettings.LastJsontachographTime == null) {
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Show_fines, show);
                        return;
                    }
                    // data older than 28 days: ask for a new card reading
                    if(CAccessories.CalendarNowUTCAddDays(-28).after(MSettings.LastJsontachographTime)){
                        myLog("after LastJsontachographTime");
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Show_fines, show);
                        return;
                    }
                    try {
                        MToolJson.Decoder(MGlobalDriverData.JsonResponse, removchars);
                        myLog("after Decoder");
                        // If the database is null but an earlier tachograph time was set, this
                        // call throws and the catch below posts Show_fines instead.
                        DDDDatabaseFileStr last_ddd_of_aday = MiniGlobalDatas.database.Get_lastDddinADay();
                        if(last_ddd_of_aday != null) {
                            CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(last_ddd_of_aday.ddd, false, removchars);
                            if (CGlobalDatas.createdrivereventlist != null){
                                if(!(CGlobalDatas.createdrivereventlist.DrivingLicenceNumber.trim().equals("")))
                                    MSettings.driver_s_license_number = CGlobalDatas.createdrivereventlist.DrivingLicenceNumber;
                                if(CGlobalDatas.createdrivereventlist.DriverBirthday != null)
                                    MSettings.DriverBirthday = (Calendar) CGlobalDatas.createdrivereventlist.DriverBirthday.clone();
                            }
                        }
                        myLog("MissingManualInput");
                        new MissingManualInput(MSettings.LastJsontachographTime);
                        myLog("after MissingManualInput");
                        // lock_show_fines keeps a second ShowFines from opening. It is set to true
                        // just before starting, and nothing in this class sets it back.
                        if(ShowFines.lock_show_fines)
                            return;
                        ShowFines.lock_show_fines = show;
                        Intent intent = new Intent(context, ShowFines.class);
                        startActivityForResult(intent, ShowFines_Activity);
                    } catch (Exception e) {
                        myLog("Show_fines exception = " + e.getLocalizedMessage());
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Show_fines, show);
                    }
                }
            }).start();
        } catch (Exception e) {
            myLog("Show_fines exception = " + e.getLocalizedMessage());
        }
    }
    /**
     * Shows the read-card-again dialog. Its only button just dismisses it.
     */
    private void Show_fines(Boolean manual) {
        try {
            new androidx.appcompat.app.AlertDialog.Builder(context).setMessage(getString(R.string.The_data_is_too_old_please_read_driver_card_again)).setTitle(getString(R.string.Read_driver_card)).setIcon(R.drawable.minimanager_icon_96).setCancelable(false).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).create().show();
        } catch (Exception e) {
        }
    }

    /**
     * The static handler is read into a local, so a concurrent onDestroy clearing the field
     * between the check and the send cannot cause a null dereference. Sends are dropped once the
     * handler is null.
     */
    final void sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes type) {
        Handler handler_step_by_step_introduce = Step_by_step_introduce.handler_step_by_step_introduce;
        if(handler_step_by_step_introduce == null)
            return;
        Message message = handler_step_by_step_introduce.obtainMessage();
        message.what = type.ordinal();
        handler_step_by_step_introduce.sendMessage(message);
    }

    /**
     * Same as the one-argument sender, but carries a Boolean in obj; the handler's fines case
     * reads it.
     */
    private void sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes type, Boolean manual) {
        Handler handler_step_by_step_introduce = Step_by_step_introduce.handler_step_by_step_introduce;
        if(handler_step_by_step_introduce == null)
            return;
        Message message = handler_step_by_step_introduce.obtainMessage();
        message.what = type.ordinal();
        message.obj = manual;
        handler_step_by_step_introduce.sendMessage(message);
    }
    /**
     * Sends a typed message with a text to the service handler, or nothing while that handler is
     * null; every Statistic report goes through here.
     */
    private void sendmessagetoservicehandler(CGlobalHandlerTypes type, String text) {
        if(MiniGlobalDatas.handlerMiniManagerService == null)
            return;
        Message message = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        message.what = type.ordinal();
        message.obj = text;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(message);
        return;
    }
    /**
     * Sends a typed message without payload to the service, or nothing while the service handler
     * is null.
     */
    private void sendmessagetoservicehandler(CGlobalHandlerTypes type) {
        if(MiniGlobalDatas.handlerMiniManagerService == null)
            return;
        Message message = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        message.what = type.ordinal();
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(message);
        return;
    }
    /**
     * Delivers a text to the upload screen's handler, or drops it while that handler is null.
     */
    private void sendmessageto_step_by_step_demo_uploading_data(CGlobalHandlerTypes type, String text) {
        if(handler_step_by_step_demo_uploading_data == null)
            return;
        Message message = handler_step_by_step_demo_uploading_data.obtainMessage();
        message.what = type.ordinal();
        message.obj = text;
        handler_step_by_step_demo_uploading_data.sendMessage(message);
    }

    /**
     * arg1, arg2 and obj carry position, maximum and name. The message is dropped while the
     * card-reading handler is null.
     */
    private void sendmessageto_Step_by_step_card_reading(CGlobalHandlerTypes type, int argument, int extradata, String message) {
        myLog("sendmessageto_Step_by_step_card_reading");
        if(handler_step_by_step_card_reading == null)
            return;
        Message msg = handler_step_by_step_card_reading.obtainMessage();
        msg.what = type.ordinal();
        msg.arg1 = argument;
        msg.arg2 = extradata;
        msg.obj = message;
        handler_step_by_step_card_reading.sendMessage(msg);
        myLog("sendmessageto_Step_by_step_card_reading ready");
    }

    /**
     * Message.obtain with a null target still works here, because sendMessage sets the target to
     * the service handler.
     */
    private void sendingmessagetoservive(CGlobalHandlerTypes messagecode) {
        if(MiniGlobalDatas.handlerMiniManagerService == null)
            return;
        Message msg = Message.obtain(null, messagecode.ordinal());
        msg.what = messagecode.ordinal();
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
        myLog("message has been sent");
    }

    /**
     * Delivers a text for the voice toast to show, or nothing while no toast handler is
     * registered.
     */
    private void sendingmessageto_Voice_toast(CGlobalHandlerTypes messagecode, String message) {
        if(CGlobalDatas.handlerVoice_toast == null)
            return;
        Message msg = Message.obtain(null, messagecode.ordinal());
        msg.what = messagecode.ordinal();
        msg.obj = message;
        CGlobalDatas.handlerVoice_toast.sendMessage(msg);
        myLog("message has been sent");
    }

    /**
     * Negative ids are dropped. start_Voice_toast then gets no release, so off the main looper it
     * waits the full second.
     */
    private void sendingmessageto_Voice_toast(CGlobalHandlerTypes messagecode, int read) {
        if(CGlobalDatas.handlerVoice_toast == null)
            return;
        if(read < 0)
            return;
        Message msg = Message.obtain(null, messagecode.ordinal());
        msg.what = messagecode.ordinal();
        msg.arg1 = read;
        CGlobalDatas.handlerVoice_toast.sendMessage(msg);
        myLog("message has been sent actualmessage = " + messagecode.name() + " id = " + read);
    }

    /**
     * Sends a message without payload to the voice toast, and logs instead when no toast handler
     * is registered.
     */
    private void sendingmessageto_Voice_toast(CGlobalHandlerTypes messagecode) {
        if(CGlobalDatas.handlerVoice_toast == null) {
            myLog("handlerVoice_toast == nul");
            return;
        }
        Message msg = Message.obtain(null, messagecode.ordinal());
        msg.what = messagecode.ordinal();
        CGlobalDatas.handlerVoice_toast.sendMessage(msg);
        myLog("sendingmessageto_Voice_toast message has been sent: " + messagecode.name());
    }

    /**
     * Steps of the introduction. Each code equals its declaration position, 0 to 18, and
     * step_by_step_next relies on that when it adds one to a code and looks the result up with
     * GetValue.
     */
    enum Fragment_statements
    {
        Step_by_step_cardreading_wait_usb_device(0),
        Step_by_step_demo_card_insertation(1),
        Step_by_step_demo_card_reading(2),
        Step_by_step_demo_uploading_data(3),
        Step_by_step_demo_reports(4),
        Step_by_step_card_insertation(5),
        Step_by_step_card_reading(6),
        Step_by_step_uploading_data(7),
        Step_by_step_reports(8),
        Setp_by_step_usb_devive_Remove_and_Insert_again(9),
        Step_by_step_infringement_reports(10),
        Step_by_ste_demo_rest_times(11),
        Step_by_step_driving_times(12),
        Step_by_step_used_vehicles(13),
        Step_by_step_work_time_report(14),
        Step_by_step_vocal_evaluation(15),
        Step_by_step_suggestion(16),
        Step_by_step_Supplementary_services(17),
        Step_by_step_webshop(18)
        ;
        private final int code;
        /**
         * Stores the step's code, which must equal its position so that step_by_step_next's
         * plus-one arithmetic lands on the next constant.
         */
        Fragment_statements(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return this.code;
        }

        /**
         * Plain code equality, used only by the lookup loop in GetValue.
         */
        public boolean Compare(int value)
        {
            return this.code == value;
        }

        // out-of-range codes wrap around to the other end of the list
        public static Fragment_statements GetValue(int code)
        {
            // Example: -1 becomes 18, the webshop step, and 19 becomes 0. With codes equal to
            // positions every in-range code is found, so the final return runs only if codes and
            // positions stop matching.
            Fragment_statements[] list = Fragment_statements.values();
            if(code < 0)
                code = list.length - 1;
            else if(code >= list.length)
                code = 0;
            for(int counter = 0; counter < list.length; counter++)
                if(list[counter].Compare(code))
                    return list[counter];
            return Step_by_step_cardreading_wait_usb_device;
        }
    };

    // region logging methods
    private void myLoge(String TAG, String message) {
        // Error-level entry under the given tag, written only while debug is on.
        if(debug)
            Log.e(TAG, message);
    }

    private void myLoge(String message) {
        if(debug)
            myLoge(group, message);
    }

    /**
     * When debug is on, each message is written twice: through LAccessories.myLog and as an
     * error-level Log entry under the same tag.
     */
    private void myLog(String TAG, String message) {
        if(debug) {
            LAccessories.myLog(TAG, message);
            myLoge(TAG, message);
        }
    }

    /**
     * Logs under the class tag "Step_by_step_introduce".
     */
    private void myLog(String message) {
        if(debug)
            myLog(group, message);
    }

    // endregion logging methods
}
