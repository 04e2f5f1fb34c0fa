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

/**
 * Host of the step-by-step introduction. It reports back to its caller with RESULT_OK and a
 * "message" extra of "i_have_subscription" or "finish".
 */
public class Step_by_step_introduce extends AppCompatActivity {

    /**
     * Shared static handlers for the introduction steps. onDestroy clears only
     * handler_step_by_step_introduce.
     */
    public static Handler handler_step_by_step_introduce;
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

    Context context = null;

    Fragment_statements fragment_statement;
    Fragment_statements last_fragment_statement = null;

    private Boolean Step_by_step_introduce_Vocally = false;
    Text_To_Google_Voice text_to_google_voice = null;
    private Boolean Prell = false;

    private Boolean Popup_waiting_for_endofprocess_lock = false;



    /**
     * Request codes for startActivityForResult. onActivityResult tells returning screens apart by
     * them, so each must stay unique.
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
     */
    Semaphore Wait_Voice_toast_Destroyed = new Semaphore(0);

     Boolean debug = CGlobalDatas.Debug_version;
     String group = "Step_by_step_introduce";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        Step_by_step_introduce.this.finish();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale-adjusted context is attached before onCreate, so every resource this activity
        // looks up goes through it.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String message = "onActivityResult";
        myLog(message);
        // Each returning screen first releases the current voice object before anything else is
        // sent.
        switch (requestCode) {

            case ShowFines_Activity:
                try {
                    if (text_to_google_voice != null) text_to_google_voice.onDestroy();
                    text_to_google_voice = null;

                } catch (Exception e) {
                }
                break;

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

            // Only logged. Unlike the other returns, the voice object is left as it is.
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

            case registration_activity:
                int index;
                try {
                    if (text_to_google_voice != null) text_to_google_voice.onDestroy();
                    text_to_google_voice = null;

                    message = "registration_activity";
                    myLog(message);
                    String result_message;

                    // A missing result becomes an empty string, which reaches the default and
                    // leaves index at -1, so nothing further happens. If data is present but has
                    // no "message" extra, the switch on a null string throws a
                    // NullPointerException, which the outer catch only logs.
                    if (data == null) result_message = "";
                    else result_message = data.getStringExtra("message");

                    // Results 0 and 1 both continue the introduction, and 2 and 3 both offer to
                    // repeat registration. Index -1 matches no case.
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
                        case 0:
                        case 1:

                            // Both results continue the introduction. The user statement and the
                            // end-user handler are set before StartDevice is sent, and the handler
                            // is cleared again in onDestroy.
                            CGlobalDatas.userStatement = UserStatement.introduction;

                            MiniGlobalDatas.handlertoenduser = createhandler();

                            message = "registration_was_sucessfull";
                            myLog(message);

                            sendmessagetoservicehandler(CGlobalHandlerTypes.StartDevice);

                            // Recorded so that a back press while waiting falls to the exit
                            // question in onBackPressed.
                            fragment_statement = Fragment_statements.Step_by_step_cardreading_wait_usb_device;

                            // The wait request is sent now and again when the dialog is confirmed.
                            sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.WaitFor_usb_devive_Remove_and_Insert_again);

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
                                            // This reuses the same request code, so the repeated
                                            // registration's result comes back into this branch.
                                            // The loop ends only on success or on leaving the
                                            // application.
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
                        // The log call is guarded as well, so a failure while logging cannot
                        // escape onActivityResult.
                        myLog("onActivityResult registration_activity ) exception = " + ex.getLocalizedMessage());

                    } catch (Exception e) {

                    }
                }
                break;

            case show_events_activity:
                try {
                    message = "finish show_events_activity";
                    myLog(message);
                    if (text_to_google_voice != null) text_to_google_voice.onDestroy();
                    text_to_google_voice = null;
                } catch (Exception ex) {
                }
                break;

            // Billing results and any request code not listed above restore JsonResponse from its
            // saved copy. The voice object is not released on this path.
            case GooglePlayBilling_Activity:
            default:
                try {

                    MGlobalDriverData.JsonResponse = MGlobalDriverData.JsonResponseSaved;

                } catch (Exception e) {
                }
                break;
        }
    }



    @Override
    public void onBackPressed() {
        if (text_to_google_voice != null) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;

        // With no step recorded yet, back is treated as the wait-for-USB step. No case below lists
        // that step, so it reaches the default and asks whether to exit.
        if (fragment_statement == null) fragment_statement = Fragment_statements.Step_by_step_cardreading_wait_usb_device;
        myLog("fragment_statement = " + fragment_statement.name());
        // Report steps go back to the demo start, and result screens go back to the result view.
        // The webshop returns to the step it was opened from, and every other step asks before
        // leaving.
        switch (fragment_statement) {

            case Step_by_step_demo_reports:
            case Step_by_step_reports:
                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.start_demo);
                break;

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

                 // last_fragment_statement is only set by the webshop button, so without it back
                 // does nothing. Steps the inner switch does not list, the webshop included, also
                 // do nothing.
                 if (last_fragment_statement == null) break;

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

                    // Every step from the real card insertion onward, and each result screen,
                    // returns to the demo reports.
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
                                // Declining the exit restarts the demo from its first step instead
                                // of just closing the dialog.
                                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.start_demo);
                            }


                        })

                        .create().show();
                break;
        }
    }


    public void step_by_step_speaker_on_off(View view) {
        // The flag is flipped first, so the save, the statistic and the icon below all see the new
        // value.
        CGlobalDatas.speaker_on = !CGlobalDatas.speaker_on;
        String message = "speak_on_off speaker_on = " + CGlobalDatas.speaker_on;
        myLog(message);
        // Without a database the toggle still takes effect in memory, but SAVE_speaker_on is
        // skipped.
        if (MiniGlobalDatas.database != null) {
            message = "SAVE_speaker_on";
            myLog(message);
            MiniGlobalDatas.database.SAVE_speaker_on();
        }
        message = "SAVE_speaker_on finish";
        myLog(message);

        String datetime = "Step_by_step_introduce ";
        datetime +="speaker:";
        Boolean status = CGlobalDatas.speaker_on;
        // Sends e.g. "Step_by_step_introduce speaker:1" when the speaker is now on, and ":0" when
        // it is off.
        datetime +=  String .valueOf(status ? 1 : 0);
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,datetime);

        ImageView speaker = (ImageView) findViewById(R.id.speaker_on_off);
        if (CGlobalDatas.speaker_on) speaker.setImageResource(R.drawable.speaker_128);
        else {
            speaker.setImageResource(R.drawable.no_speaker_128);
            // Set only on muting; turning the speaker back on does not clear it.
            Step_by_step_introduce_Vocally = true;
        }
        message = "speak_on_off finish";
        myLog(message);
    }


    /**
     * Sends the same result as onCreate, and releases the voice object before finishing.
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

    public void step_by_step_next(View view) {
        // Requires fragment_statement to be non-null, since getCode() runs outside the try. The
        // next step is the following code, e.g. code 2 gives 3, and Step_by_step_reports wraps
        // back to 0. If GetValue throws, fragment_statement keeps its old value and that step is
        // replayed.
        int index =  fragment_statement.getCode() + 1;
        if (fragment_statement.equals(Fragment_statements.Step_by_step_reports)) index = 0;
        try {
            fragment_statement = Fragment_statements.GetValue(index);

        } catch (Exception ex) {

        }
        replaceFragment(fragment_statement);

    }

    public void step_by_step_webshop(View view) {
        // Remembered so that back from the webshop can return to this step.
        last_fragment_statement = fragment_statement;
        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_webshop_button);
    }

    public void step_by_step_supplementary_services(View view) {
        String message = "step_by_step_supplementary_services";
        myLog(message);
        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.PushStep_Supplementary_services_Button);
    }



    /**
     * Releases the voice and records the target step. For the five demo steps it also sends the
     * message that starts that step; any other target is only recorded.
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

    @Override
    protected void onDestroy() {
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"Step_by_step_introduce onDestroy");
        // Pending messages are dropped and the static reference is cleared, so nothing posted
        // earlier runs after this activity is gone. Only this handler and handlertoenduser are
        // cleared here; the other static handlers keep what they hold.
        if (handler_step_by_step_introduce != null) handler_step_by_step_introduce .removeCallbacksAndMessages(null);
        handler_step_by_step_introduce = null;
        MiniGlobalDatas.handlertoenduser = null;
        // Hands the orientation choice back to the system.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onDestroy();
    }
}
