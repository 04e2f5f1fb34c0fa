/*
 * Sends the driver's registration, or a change to it, to a background service and waits for the
 * reply. onCreate makes its own Handler the global MiniGlobalDatas.handlertoenduser and posts the
 * data to MiniGlobalDatas.handlerMiniManagerService. It then starts a CCheckInternet checker that
 * is given the same handler and opens WaitingForInternetCommunicationPopup. Replies are handled in
 * MyCallback on the main thread, which shows dialogs, speaks prompts through Text_To_Google_Voice
 * on worker threads, and finishes with RESULT_OK plus a "message" extra. The static flag
 * WaitingForInternetCommunicationPopup.stopthisactivity is set once a final reply is handled, and
 * later replies are mostly ignored while it is true.
 */
package eu.renvirel.wtcd.minimanager.Settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CInternet.CCheckInternet;
import eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors;
import eu.renvirel.stygy.commonlibrary.CInternet.CRegistrationdataStr;
import eu.renvirel.stygy.commonlibrary.CProgramStatement;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.CAetrActionBarWithIcon;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.CGlobalViewData;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolSystem;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.Locale;

public class ShowDataSendingToInternet extends FragmentActivity {
    /**
     * These two values of the intent extra "registration" choose which request onCreate sends; the
     * extra's key is the same text as the first constant.
     */
    public static final String registration = "registration";
    public static final String changeregistration = "changeregistration";

    CAetrActionBarWithIcon cAetrActionBar = null;
    CCheckInternet checkInternet = null;
    Handler handler = null;
    Text_To_Google_Voice text_to_google_voice = null;
    View AlertView = null;
    AlertStr alertstatement = AlertStr.Null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_data_sending_to_internet);
        // The dialogs and speakers built inside MyCallback take this static field as their
        // Context, not the outer instance.
        context = this;
        destroyhandler();
        // This is set before the request is posted and before the checker below is built, because
        // the checker is handed this global handler. createhandler reuses the field handler if one
        // already exists.
        MiniGlobalDatas.handlertoenduser = createhandler();
        // This message is queued on the main looper and runs after onCreate returns; its explain
        // case speaks the waiting text.
        sendmessagetohandler(CGlobalHandlerTypes.explain, getString(R.string.Sending_the_registration_to_the_web_server__waiting_for_the_registration_to_be_accepted_));

        // A missing extra leaves text null, and a switch on a null String throws; the empty catch
        // swallows that, so no request is sent. An unknown value also sends nothing. In both cases
        // the screen still opens the popup and waits.
        try {
            String text;
            text = getIntent().getStringExtra("registration");
            // The MSettings values are read once, at this moment, and the same object is sent for
            // both kinds of request. LocalLanguage is already filled in by attachBaseContext,
            // which runs before onCreate.
            CRegistrationdataStr registrationdata = new CRegistrationdataStr(MSettings.DriverFirstName, MSettings.DriverLastName, MSettings.EmailAddress, MSettings.IMEI, MSettings.AcceptGDPR, MSettings.AcceptNewsLetters, MSettings.LocalLanguage);
            switch (text) {
                case registration:
                    sendingmessagetoservive(CGlobalHandlerTypes.ValidateEmailAddress, registrationdata);
                    break;
                case changeregistration:
                    sendingmessagetoservive(CGlobalHandlerTypes.SendingChangeRegitrationData, registrationdata);
                    break;
            }
        } catch (Exception e) {
        }

        checkInternet = new CCheckInternet(this, 1000L, MiniGlobalDatas.handlertoenduser);
        MiniGlobalDatas.programStatement = CProgramStatement.registration;
        final LinearLayout mainlinear = findViewById(R.id.showdatasending_container_main);
        mainlinear.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The layout is redone only when the bounds really changed and are non-empty. This
                // skips repeat callbacks and the zero-size pass before the first measure.
                if ((left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) &&// ha a méret változott
                        (left != right && top != bottom)   //ha van mit rajzolni (nem zéró méret)
                ) {
                    float heightpercent;
                    float toppercent;
                    RelativeLayout targetView = findViewById(R.id.showdatasending_container_actionbar);
                    // In portrait the bar's weight is PercentActionBarTall itself. In landscape it
                    // is PERCENT(DisplayWidth, PercentActionBarTall) divided by DisplayHeight, so
                    // the bar's size follows the width instead of the shorter height.
                    if (CToolSystem.DisplayHeight >= CToolSystem.DisplayWidth)
                        heightpercent = (float) CGlobalViewData.PercentActionBarTall;
                    else {
                        // landscape: scale the action bar height to the display width
                        toppercent = CGlobalViewData.PERCENT(CToolSystem.DisplayWidth, CGlobalViewData.PercentActionBarTall);
                        heightpercent = toppercent / CToolSystem.DisplayHeight;
                    }
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) targetView.getLayoutParams();
                    lp.weight = heightpercent;
                    targetView.setLayoutParams(lp);
                    // A new action bar object is built on every qualifying layout change and
                    // replaces the field's earlier one.
                    cAetrActionBar = new CAetrActionBarWithIcon(targetView, getString(R.string.Login));
                }
            }
        });

        // The flag is static, and a previous run may have left it true. Clearing it before the
        // popup starts stops this request's replies from being ignored at once by the guards in
        // MyCallback.
        WaitingForInternetCommunicationPopup.stopthisactivity = false;
        Intent intent = new Intent(this, WaitingForInternetCommunicationPopup.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The speaker is released before the handler is cleared, so no voice message is dispatched
        // to this finishing screen. The checker is stopped last, after super.onDestroy, and
        // whichever checker the field holds at that point is the one destroyed.
        if (text_to_google_voice != null)
            text_to_google_voice.onDestroy();
        text_to_google_voice = null;
        destroyhandler();
        super.onDestroy();
        if (checkInternet != null) {
            checkInternet.onDestroy();
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by one set to MSettings.LocalLanguage, so every getString
        // on this screen, spoken text included, uses that language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        String language;
        language = MSettings.LocalLanguage;
        // When no language is set yet, the device default is written back into
        // MSettings.LocalLanguage. That way the registration data built in onCreate also carries
        // it.
        if (language == null)
            MSettings.LocalLanguage=language=Locale.getDefault().getLanguage();

        Locale locale = new Locale(language);
        // This changes the process-wide default. The speech calls in MyCallback pass
        // Locale.getDefault().getLanguage(), so they speak the same language as the resources.
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * Removes every queued message and callback, then drops the reference so createhandler builds
     * a fresh handler. handlertoenduser is cleared too while it is this handler.
     */
    private void destroyhandler() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (MiniGlobalDatas.handlertoenduser == handler)
            MiniGlobalDatas.handlertoenduser = null;
        handler = null;
        // System.gc is only a hint to the runtime; dropping the reference is what frees the
        // handler.
        System.gc();
    }

    private void sendingmessagetoservive(CGlobalHandlerTypes messagetype, CRegistrationdataStr registrationdata) {
        Message msg = Message.obtain(null, messagetype.ordinal());
        msg.what = messagetype.ordinal();
        msg.obj = registrationdata;
        // handlerMiniManagerService must already exist. A null here throws, and in onCreate that
        // exception is swallowed by the surrounding catch, so the request silently goes unsent.
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
        myLog("message has been sent");
    }

    /**
     * Same as the variant above but with no payload. It is used when asking the service about a
     * registration after a device change.
     */
    private void sendingmessagetoservive(CGlobalHandlerTypes messagetype) {
        Message msg = Message.obtain(null, messagetype.ordinal());
        msg.what = messagetype.ordinal();
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
        myLog("message has been sent");
    }

    private void sendmessagetohandler(CGlobalHandlerTypes messagetype) {
        // Once destroyhandler has run, for example after onDestroy, messages are dropped silently
        // instead of throwing.
        if (handler == null) return;
        Message msg = Message.obtain(null, messagetype.ordinal());
        msg.what = messagetype.ordinal();
        handler.sendMessage(msg);
        myLog("message has been sent = " + messagetype.name());
    }

    private void sendmessagetohandler(CGlobalHandlerTypes messagetype, String explanation) {
        if (handler == null) return;
        Message msg = Message.obtain(null, messagetype.ordinal());
        msg.what = messagetype.ordinal();
        msg.obj = explanation;
        handler.sendMessage(msg);
        myLog("message has been sent = " + messagetype.name());
    }

    private Handler createhandler() {
        if (handler == null) {
            // Handler(Callback) binds to the calling thread's looper. Because it is built from
            // onCreate, every MyCallback case runs on the UI thread and may show dialogs directly.
            Handler.Callback callback = new MyCallback();
            handler = new Handler(callback);
        }
        return handler;
    }

    class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            int value;
            // The enum is recovered by ordinal from message.what, matching the senders, which all
            // put ordinal() into what. A value outside the enum's range throws here and is not
            // caught.
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[message.what];
            myLog("jsonErrors handlerTypes = " + handlerTypes.name());
            switch (handlerTypes) {
                case RegistrationWasUnsuccessfull:
                    // The same guard-then-set pair opens each final-reply case, so only the first
                    // of these replies shows a dialog and later ones are consumed without effect.
                    if (WaitingForInternetCommunicationPopup.stopthisactivity) return true;
                    WaitingForInternetCommunicationPopup.stopthisactivity = true;
                    // The spoken explanation is queued through the handler, so it plays while the
                    // dialog is on screen. If a speaker is already active, the explain case drops
                    // it.
                    sendmessagetohandler(CGlobalHandlerTypes.explain, getString(R.string.Registration_was_unsuccessful_The_Internet_is_not_working_well_));
                    AlertDialog.Builder Alertratio = new AlertDialog.Builder(context);
                    Alertratio.setMessage(R.string.Registration_was_unsuccessful_The_Internet_is_not_working_well_)
                            .setTitle(R.string.Registration)
                            .setIcon(R.drawable.minimanager_icon_96)
                            .setCancelable(false)
                            .setPositiveButton(R.string.OK,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int id) {
                                            Intent intentreg = new Intent();
                                            intentreg.putExtra("message", "Registration_was_unsuccessful");
                                            // Failure also returns RESULT_OK; the caller tells the
                                            // outcomes apart only by the "message" extra, here
                                            // "Registration_was_unsuccessful".
                                            setResult(Activity.RESULT_OK, intentreg);
                                            finish();
                                        }
                                    });
                    Alertratio.create().show();
                    break;

                case DeviceWasChanged:
                    if (WaitingForInternetCommunicationPopup.stopthisactivity) return true;
                    WaitingForInternetCommunicationPopup.stopthisactivity = true;
                    // Instead of a single explain text, this starts the fixed four-phrase warning
                    // about confirming the device change by email.
                    sendmessagetohandler(CGlobalHandlerTypes.introducevoice);
                    AlertDialog.Builder Alertdevicechanged = new AlertDialog.Builder(context);
                    Alertdevicechanged.setMessage(R.string.You_ll_get_an_email_to_confirm_device_change_Please_confirm_it)
                            .setTitle(R.string.Confirm_device_change)
                            .setIcon(R.drawable.internet)
                            .setCancelable(false)
                            .setPositiveButton(R.string.OK,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int id) {
                                            // OK and Later both replace the checker with a new one
                                            // and report dataregistration_is_ready. Only OK also
                                            // asks the service whether the device is now
                                            // registered. The new checker runs only until
                                            // onDestroy stops it after finish.
                                            if (checkInternet != null) {
                                                checkInternet.onDestroy();
                                                checkInternet = null;
                                                System.gc();
                                            }
                                            // This call is not inside a try, so
                                            // handlerMiniManagerService must be non-null when the
                                            // button is pressed.
                                            sendingmessagetoservive(CGlobalHandlerTypes.IsRegisteredAfterChangedDevice);
                                            checkInternet = new CCheckInternet(context, 1000L, MiniGlobalDatas.handlertoenduser);
                                            MiniGlobalDatas.programStatement = CProgramStatement.dataregistration_is_ready;
                                            Intent intentdevicechanged = new Intent();
                                            intentdevicechanged.putExtra("message", "dataregistration_is_ready");
                                            setResult(Activity.RESULT_OK, intentdevicechanged);
                                            finish();
                                        }
                                    })
                            .setNegativeButton(R.string.Later,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int id) {
                                            if (checkInternet != null) {
                                                checkInternet.onDestroy();
                                                checkInternet = null;
                                                System.gc();
                                            }
                                            checkInternet = new CCheckInternet(context, 1000L, MiniGlobalDatas.handlertoenduser);
                                            MiniGlobalDatas.programStatement = CProgramStatement.dataregistration_is_ready;
                                            Intent returnwithdevice = new Intent();
                                            returnwithdevice.putExtra("message", "dataregistration_is_ready");
                                            setResult(Activity.RESULT_OK, returnwithdevice);
                                            finish();
                                        }
                                    });
                    Alertdevicechanged.create().show();
                    break;

                // Unlike a failed first registration, a failed device change still ends with
                // dataregistration_is_ready, so the caller goes on as registered.
                case DeviceChangeWasUnseccessful:
                    if (WaitingForInternetCommunicationPopup.stopthisactivity) return true;
                    WaitingForInternetCommunicationPopup.stopthisactivity = true;
                    sendmessagetohandler(CGlobalHandlerTypes.explain, getString(R.string.The_device_replacement_was_unsuccessful_The_internet_does_not_work_well_));
                    AlertDialog.Builder AlertMessage = new AlertDialog.Builder(context);
                    AlertMessage.setMessage(R.string.The_device_replacement_was_unsuccessful_The_internet_does_not_work_well_)
                            .setTitle(R.string.Registration)
                            .setIcon(R.drawable.minimanager_icon_96)
                            .setCancelable(false)
                            .setPositiveButton(R.string.OK,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int id) {
                                            // There is no checker restart on this path, unlike the
                                            // device-changed dialog; the screen just reports ready
                                            // and finishes.
                                            MiniGlobalDatas.programStatement = CProgramStatement.dataregistration_is_ready;
                                            Intent returnwithdevice = new Intent();
                                            returnwithdevice.putExtra("message", "dataregistration_is_ready");
                                            setResult(Activity.RESULT_OK, returnwithdevice);
                                            finish();
                                        }
                                    });
                    AlertMessage.create().show();
                    break;

                case Internetstatement:
                    if (WaitingForInternetCommunicationPopup.stopthisactivity) return true;
                    Boolean internetstatement;
                    // arg1 == 1 means the connection works; any other value closes the popup and
                    // shows the switch-it-on dialog.
                    internetstatement = message.arg1 == 1;
                    if (!internetstatement) {
                        WaitingForInternetCommunicationPopup.stopthisactivity = true;
                        sendmessagetohandler(CGlobalHandlerTypes.explain, getString(R.string.Internet_connection_is_not_working_Please_switch_it_on));
                        AlertDialog.Builder AlertMessageinternet = new AlertDialog.Builder(context);
                        AlertMessageinternet.setMessage(R.string.Internet_connection_is_not_working_Please_switch_it_on)
                                .setTitle(R.string.Internet_connection)
                                .setIcon(R.drawable.internet)
                                .setCancelable(false)
                                .setPositiveButton(R.string.OK,
                                        new DialogInterface.OnClickListener() {
                                            // OK does not finish the activity. It clears the
                                            // wait flag and restarts the internet checker, which
                                            // reports to handlertoenduser again.
                                            public void onClick(DialogInterface dialogInterface, int id) {
                                                if (checkInternet != null) {
                                                    checkInternet.onDestroy();
                                                    checkInternet = null;
                                                    System.gc();
                                                }
                                                WaitingForInternetCommunicationPopup.stopthisactivity = false;
                                                checkInternet = new CCheckInternet(context, 1000L, MiniGlobalDatas.handlertoenduser);
                                            }
                                        });
                        AlertMessageinternet.create().show();

                    }
                    // When the connection works, nothing but this log happens; the screen keeps
                    // waiting for the service's reply.
                    myLog("InternetStatement = " + internetstatement.toString());
                    break;

                // The refusal of this screen's own request (the service passes on no other
                // request's). This case is not guarded by stopthisactivity, so it can show a dialog
                // even after another reply has finished the wait. The enum name itself is shown as
                // the message text, and a failed cast is swallowed.
                case jsonErrors:
                    try {
                        CJsonErrors jsonerror = (CJsonErrors) message.obj;
                        myLog("jsonErrors = " + jsonerror.name());
                        switch (jsonerror) {
                            // For this error nothing is shown and nothing finishes, and the flag
                            // is left as it was. The screen keeps waiting for another reply or for
                            // the user to leave.
                            case Json_Email_has_already_been_taken:
                                break;

                            default:
                                AlertDialog.Builder AlertMessagejson = new AlertDialog.Builder(context);
                                AlertMessagejson.setMessage(jsonerror.name())
                                        .setTitle(R.string.Registration)
                                        .setIcon(R.drawable.minimanager_icon_96)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.OK,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogInterface, int id) {
                                                        // As with a failed device change, any other server
                                                        // error still returns dataregistration_is_ready to
                                                        // the caller.
                                                        MiniGlobalDatas.programStatement = CProgramStatement.dataregistration_is_ready;
                                                        Intent intentreg = new Intent();
                                                        intentreg.putExtra("message", "dataregistration_is_ready");
                                                        setResult(Activity.RESULT_OK, intentreg);
                                                        finish();
                                                    }
                                                });
                                AlertMessagejson.show();
                                break;
                        }
                    } catch (Exception e) {
                    }
                    break;
                case Registrationwassent:
                    // arg1 is logged before the guard, so late replies still show up in the log.
                    value = message.arg1;
                    myLog("Registrationwassent = " + value);
                    if (WaitingForInternetCommunicationPopup.stopthisactivity) return true;

                    // Only 0 is handled. Any other arg1 is ignored, and the screen keeps waiting
                    // without setting the flag.
                    switch (value) {
                        case 0: // registration was sent
                            WaitingForInternetCommunicationPopup.stopthisactivity = true;
                            MiniGlobalDatas.programStatement = CProgramStatement.dataregistration_is_ready;
                            Intent intentreg = new Intent();
                            intentreg.putExtra("message", "dataregistration_is_ready");
                            setResult(Activity.RESULT_OK, intentreg);
                            finish();
                            break;
                    }
                    break;

                case explain:
                    try {
                        final String say;
                        say = (String) message.obj;
                        // Only one speaker exists at a time. If one is busy, this new text is
                        // dropped rather than queued, until the onDestroy_text_to_google_voice
                        // case clears the field.
                        if (text_to_google_voice != null) return true;
                        text_to_google_voice = new Text_To_Google_Voice(context, handler, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
                        // The local copy lets the worker thread check that the field still refers
                        // to this speaker. If onDestroy or the clearing case has nulled or
                        // replaced it, nothing is spoken.
                        final Text_To_Google_Voice speaker = text_to_google_voice;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The extra trailing true is passed only here and on the last
                                // phrase of the device-change sequence.
                                if (text_to_google_voice == speaker) speaker.text_to_speech(say, Locale.getDefault().getLanguage(), Gender.female, 100,true);
                            }
                        }).start();
                        break;
                    } catch (Exception e) {
                        break;
                    }
                case introducevoice:
                    try {
                        if (text_to_google_voice != null) return true;
                        text_to_google_voice = new Text_To_Google_Voice(context, handler, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
                        final Text_To_Google_Voice speaker = text_to_google_voice;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Each phrase checks the field again, so tearing down the speaker
                                // stops the sequence between phrases as well as before the first.
                                if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.Very_important_warning_), Locale.getDefault().getLanguage(), Gender.female, 90);
                                if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.You_ll_get_an_email_to_confirm_device_change_Please_confirm_it), Locale.getDefault().getLanguage(), Gender.female, 90);
                                if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.Open_the_confirmation_Email_and_click_on_the_link_), Locale.getDefault().getLanguage(), Gender.female, 90);
                                if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.The_application_will_only_work_correctly_after_confirmation_), Locale.getDefault().getLanguage(), Gender.female, 90,true);
                            }
                        }).start();
                        break;
                    } catch (Exception e) {
                        break;
                    }
                // Releasing and nulling the speaker here is what lets the next explain or
                // introducevoice message create a new one.
                case onDestroy_text_to_google_voice:
                    if (text_to_google_voice != null)
                        text_to_google_voice.onDestroy();
                    text_to_google_voice = null;
                    break;
            }
            return true;
        }
    }

    private enum AlertStr {
        Null, checkemailaddress, permissionrequest, registrationOk
    }

    // *************** Variables *************************************************
    static Context context;

    // *************** Logging and debuging *************************************************
    static Boolean debug = CGlobalDatas.Debug_version;
    /**
     * This is the log tag used by the one-argument logging helpers below.
     */
    static String group = "ShowDataSendingToInternet";

    private static void myLoge(String tag, String text) {
        // debug is copied from CGlobalDatas.Debug_version when the class is first loaded, so
        // changing that global later does not switch logging here.
        if (debug) {
            Log.e(tag, text);
        }
    }

    private static void myLoge(String text) {
        if (debug) {
            myLoge(group, text);
        }
    }

    private static void myLog(String tag, String text) {
        // In debug builds each message is written twice: once through LAccessories.myLog and once
        // at error level through Log.e, with the same tag.
        if (debug) {
            LAccessories.myLog(tag, text);
            myLoge(tag, text);
        }
    }

    /**
     * Messages from this screen are logged under the fixed group tag.
     */
    private static void myLog(String text) {
        if (debug) {
            myLog(group, text);
        }
    }
}
