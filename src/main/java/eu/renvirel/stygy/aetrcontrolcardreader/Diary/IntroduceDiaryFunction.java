/*
 * Shows an introduction screen that reads a fixed series of spoken phrases aloud through a
 * text-to-speech helper, then asks the user how to continue. Every action goes through one Handler
 * created on the main thread: onCreate posts introducevoice, and the Next button and back key post
 * DownloaderIntroductionNext. The chosen dialog option either finishes with a "message" result
 * extra, or saves on a worker thread and then posts StartApplication, which finishes with "start".
 * The speaker toggle writes a static global flag that the speech thread rereads between phrases,
 * and the voice helper field is shared by that thread, the handler and onDestroy.
 */
package eu.renvirel.stygy.aetrcontrolcardreader.Diary;

import CalleTec.LGlobalData;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import eu.renvirel.stygy.aetrcontrolcardreader.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;

import java.util.Locale;

public class IntroduceDiaryFunction extends Activity {
    /**
     * Created in onCreate and set to null in onDestroy, so any message sent after destruction is
     * dropped by the null check in sendmessagetohandler.
     */
    Handler handler = null;
    /**
     * Null means no speech session is open. It is set in the introducevoice case and cleared by
     * the speaker toggle, by onDestroy and by the onDestroy_text_to_google_voice message.
     */
    Text_To_Google_Voice text_to_google_voice = null;
    Context context = null;
    /**
     * Request code passed with the location permission request, so the permission result can be
     * matched to this request.
     */
    final int PERMISSION_REQUEST_CODE_BT = 7654;
    /**
     * Copied from the global setting when the activity is constructed, and every logging helper
     * below checks it.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Default log tag used by the one-argument logging helpers.
     */
    String group = "IntroduceDiaryFunction";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce_diary_function);

        // This is the activity itself, so it can own the dialogs and be cast back to Activity for
        // the permission request.
        context = IntroduceDiaryFunction.this;
        // Must run before the next line, otherwise sendmessagetohandler finds a null handler and
        // silently drops introducevoice.
        createhandlerformain();
        // Posted rather than called directly, so speech starts on a later pass of the main loop,
        // after onCreate has returned.
        sendmessagetohandler(CGlobalHandlerTypes.introducevoice);

        Button introduce_location_data_manager = findViewById(R.id.introduce_location_data_manager);
        introduce_location_data_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Location permission is requested only when the user presses the positive button.
                // Cancelling the dialog dismisses it without any request.
                final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setMessage(getString(R.string.This_app_collects_location_data_to_enable_access_to_your_bluetooth_card_reader_devices_even_when_the_app_is_closed_or_not_in_use_)
                                .concat("\n\r")
                                .concat(getString(R.string.No_location_data_is_transmitted_to_our_servers_it_s_only_necessary_for_bluetooth_communication_)))
                        .setTitle(getString(R.string.Information))
                        .setIcon(R.drawable.cardreadersmalicon)
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.Yes_I_see),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // The cast is valid because context was set to this
                                        // activity in onCreate.
                                        ActivityCompat.requestPermissions((Activity)context, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE_BT);
                                    }
                                });
                final AlertDialog alert = builder.create();
                alert.show();
            }
        });

        final ImageView speaker_on_off = findViewById(R.id.speaker_on_off);
        speaker_on_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is static, so the chosen state outlives this activity instance and is
                // reflected by the icon on the next onCreate.
                CGlobalDatas.speaker_on = !CGlobalDatas.speaker_on;
                if(CGlobalDatas.speaker_on){
                    speaker_on_off.setImageResource(R.drawable.speaker_128);
                }else{
                    speaker_on_off.setImageResource(R.drawable.no_speaker_128);
                    // Turning speech off releases the helper and clears the field, and the speech
                    // thread stops at its next check. Turning it back on does not restart speech,
                    // because introducevoice is posted only from onCreate.
                    if(text_to_google_voice!=null)
                        text_to_google_voice.onDestroy();
                    text_to_google_voice = null;
                }

            }
        });

        // Sets the starting icon from the global flag so it matches the state kept from earlier
        // use.
        if (CGlobalDatas.speaker_on) {
            speaker_on_off.setImageResource(R.drawable.speaker_128);

        }else{
            speaker_on_off.setImageResource(R.drawable.no_speaker_128);
        }
    }

    @Override
    protected void onDestroy() {
        // The voice is released first, then queued messages are removed so a pending
        // StartApplication or introducevoice cannot run against a destroyed activity. Clearing the
        // handler makes later sends from the worker thread no-ops.
        if (text_to_google_voice != null)
            text_to_google_voice.onDestroy();
        text_to_google_voice = null;
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key does not close the screen directly. It opens the same next-step dialog as
        // the Next button.
        sendmessagetohandler(CGlobalHandlerTypes.DownloaderIntroductionNext);
    }


    /**
     * Public, with a single View parameter, which is the shape a layout android:onClick attribute
     * needs.
     */
    public void onclickNextIntroduceButton(View view) {
        myLog("onclickNextIntroduceButton");
        sendmessagetohandler(CGlobalHandlerTypes.DownloaderIntroductionNext);
    }

    private void createhandlerformain() {
        MyCallback callback = new MyCallback();
        handler = new Handler(callback);
    }

    /**
     * The enum ordinal is stored in what and decoded in MyCallback with values[msg.what]. The
     * field is read into a local so that onDestroy setting it to null between the check and the
     * send cannot cause a null dereference.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes type) {
        Handler h = handler;
        if (h == null)
            return;
        Message msg = h.obtainMessage();
        msg.what = type.ordinal();
        h.sendMessage(msg);
    }

    /**
     * Writes at error level through Logcat, only in debug builds.
     */
    private void myLoge(String TAG, String log) {
        if (debug) {
            Log.e(TAG, log);
        }
    }

    private void myLoge(String log) {
        if (debug) {
            myLoge(group, log);
        }
    }

    /**
     * Sends each entry both to the library logger and to Logcat at error level.
     */
    private void myLog(String TAG, String log) {
        if (debug) {
            LAccessories.myLog(TAG, log);
            myLoge(TAG, log);
        }
    }

    private void myLog(String log) {
        if (debug) {
            myLog(group, log);
        }
    }

    class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Only messages built by sendmessagetohandler are expected here, because what must be
            // a valid ordinal of CGlobalHandlerTypes to index values.
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
            myLog("handlerTypes = " + handlerTypes.name());
            switch (handlerTypes) {
                case introduceplay:
                    try {
                        // Opens the video in whatever app handles ACTION_VIEW. A failure such as
                        // no matching app is caught and ignored.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://youtu.be/XaE1Pj34xwA"));
                        startActivity(intent);
                    } catch (Exception exception) {
                        // errors are silently ignored
                    }
                    break;
                case DownloaderIntroductionNext:
                    // Offers three choices. Join and Leave both return RESULT_OK and finish, and
                    // differ only in the "message" extra, so the caller must read that extra
                    // rather than the result code.
                    new android.app.AlertDialog.Builder(IntroduceDiaryFunction.this)
                            .setTitle(R.string.Next_step)
                            .setMessage(getString(R.string.What_do_you_want_to_do))
                            .setIcon(R.drawable.cardreadersmalicon)
                            .setCancelable(true)
                            .setPositiveButton(R.string.join_to_company,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent = new Intent();
                                            intent.putExtra("message", "Join to company");
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    })
                            .setNegativeButton(R.string.Leave_application, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.putExtra("message", "leave appilaction");
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            })
                            .setNeutralButton(R.string.Next_step, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The database save runs off the main thread. StartApplication
                                    // is then posted back through the handler, so finish is called
                                    // on the main thread. When DataBase is null the save is
                                    // skipped, but the application still starts.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (LGlobalData.DataBase != null)
                                                LGlobalData.DataBase.SAVE_Application_has_been_introduced();
                                            sendmessagetohandler(CGlobalHandlerTypes.StartApplication);
                                        }
                                    }).start();
                                }
                            }).create().show();

                    break;
                case StartApplication:
                    try {
                        // The "start" extra tells the caller to continue into the application, as
                        // opposed to the join or leave answers.
                        Intent intent1 = new Intent();
                        intent1.putExtra("message", "start");
                        setResult(RESULT_OK, intent1);
                        finish();
                    } catch (Exception exception) {
                        // errors are silently ignored
                    }
                    break;
                case introducevoice:
                    try {
                        // Prevents a second speech session while one already exists. This break
                        // leaves the switch from inside the try block.
                        if (text_to_google_voice != null)
                            break;
                        // The helper receives this activity's handler and the global service
                        // handler.
                        text_to_google_voice = new Text_To_Google_Voice(context, handler, LGlobalData.DataBase, CGlobalDatas.handlerMyService);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Before each phrase, the thread rereads the speaker flag and
                                // copies the field into this local. The copy keeps a null written
                                // by the main thread from landing between the check and the call.
                                // For example, if the speaker is turned off during the third
                                // phrase, the check before the fourth returns and the thread ends.
                                Text_To_Google_Voice voice;
                                if (!CGlobalDatas.speaker_on)
                                    return;
                                if ((voice = text_to_google_voice) != null)
                                    voice.text_to_speech(getString(R.string.Welcome_you), Locale.getDefault().getLanguage(), Gender.female, 100);
                                if (!CGlobalDatas.speaker_on)
                                    return;
                                if ((voice = text_to_google_voice) != null)
                                    voice.text_to_speech(getString(R.string.This_application_provides_additional_services_only_to_RenviRel_subscribers), Locale.getDefault().getLanguage(), Gender.female, 100);
                                if (!CGlobalDatas.speaker_on)
                                    return;
                                if ((voice = text_to_google_voice) != null)
                                    voice.text_to_speech(getString(R.string.The_services_available), Locale.getDefault().getLanguage(), Gender.female, 100);
                                if (!CGlobalDatas.speaker_on)
                                    return;
                                if ((voice = text_to_google_voice) != null)
                                    voice.text_to_speech(getString(R.string.Driver_card_reading_and__data_uploading_to_the_RenviRel_server), Locale.getDefault().getLanguage(), Gender.female, 100);
                                if (!CGlobalDatas.speaker_on)
                                    return;
                                if ((voice = text_to_google_voice) != null)
                                    voice.text_to_speech(getString(R.string.The_tachograph_downloading_and_the_downloaded_data_transferring_to_the_RenviRel_server), Locale.getDefault().getLanguage(), Gender.female, 100);
                                if (!CGlobalDatas.speaker_on)
                                    return;
                                if ((voice = text_to_google_voice) != null)
                                    voice.text_to_speech(getString(R.string.Supported_devices), Locale.getDefault().getLanguage(), Gender.female, 100);
                                if (!CGlobalDatas.speaker_on)
                                    return;
                                if ((voice = text_to_google_voice) != null)
                                    voice.text_to_speech(getString(R.string.Micro_USB_USB_C_Bluetooth_card_readers), Locale.getDefault().getLanguage(), Gender.female, 100);
                                if (!CGlobalDatas.speaker_on)
                                    return;
                                if ((voice = text_to_google_voice) != null)
                                    voice.text_to_speech(getString(R.string.Front_Device_for_tachograph_downloading), Locale.getDefault().getLanguage(), Gender.female, 100);
                                if (!CGlobalDatas.speaker_on)
                                    return;
                                if ((voice = text_to_google_voice) != null)
                                    voice.text_to_speech(getString(R.string.The_app_must_be_linked_to_your_company), Locale.getDefault().getLanguage(), Gender.female, 100);
                                if (!CGlobalDatas.speaker_on)
                                    return;
                                if ((voice = text_to_google_voice) != null)
                                    voice.text_to_speech(getString(R.string.The_linking_process_is), Locale.getDefault().getLanguage(), Gender.female, 100);
                                if (!CGlobalDatas.speaker_on)
                                    return;
                                if ((voice = text_to_google_voice) != null)
                                    voice.text_to_speech(getString(R.string.The_app_sends_an_Email_to_your_company_s_RenviRel_system_administrator), Locale.getDefault().getLanguage(), Gender.female, 100);
                                if (!CGlobalDatas.speaker_on)
                                    return;
                                if ((voice = text_to_google_voice) != null)
                                    voice.text_to_speech(getString(R.string.Your_company_s_system_administrator_can_add_your_terminal_ID_to_the_list_of_terminals_accepted_by_his_company_by_using_the_terminal_access_function_in_the_cards_menu_on_the_www_renvirel_eu_website), Locale.getDefault().getLanguage(), Gender.female, 100);
                                if (!CGlobalDatas.speaker_on)
                                    return;
                                if ((voice = text_to_google_voice) != null)
                                    voice.text_to_speech(getString(R.string.The_app_only_works_with_a_live_subscription), Locale.getDefault().getLanguage(), Gender.female, 100);
                                if (!CGlobalDatas.speaker_on)
                                    return;
                                if ((voice = text_to_google_voice) != null)
                                    voice.text_to_speech(getString(R.string.You_can_report_any_problems_or_errors_using_the_error_report_function_in_the_menu), Locale.getDefault().getLanguage(), Gender.female, 100);
                                if (!CGlobalDatas.speaker_on)
                                    return;
                                // The closing phrase is the only call that passes the extra
                                // trailing true argument.
                                if ((voice = text_to_google_voice) != null)
                                    voice.text_to_speech(getString(R.string.In_your_report_describe_what_you_have_experienced_and_include_your_name_and_telephone_number), Locale.getDefault().getLanguage(), Gender.female, 100, true);

                            }
                        }).start();
                    } catch (Exception exception) {
                        // errors are silently ignored
                    }
                    break;

                // Releases the voice helper in the same way as the speaker-off branch, without
                // changing the speaker flag.
                case onDestroy_text_to_google_voice:
                    if (text_to_google_voice != null)
                        text_to_google_voice.onDestroy();
                    text_to_google_voice = null;
                    break;
            }
            // Returns true for every message, so types with no case here, which do nothing in the
            // switch, still count as handled.
            return true;
        }
    }
}
