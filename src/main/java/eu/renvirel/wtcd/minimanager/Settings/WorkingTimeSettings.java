/*
 * Provides the settings screen for working-time and night-time checks. onCreate fills four HH:MM
 * fields from CGlobalDatas and three checkboxes from MSettings, then attaches watchers that tidy
 * each entry as it is typed and binds the click handlers. Checkbox clicks write MSettings at once
 * and enable or dim the controls that depend on them. onPause and SaveStatement parse the fields
 * back into seconds with StringTotime and persist everything through MiniGlobalDatas.database;
 * SaveStatement also posts the values to the service handler. The explanation buttons route
 * through a main-looper handler that replaces the Text_To_Google_Voice instance and speaks on a
 * background thread, in the language chosen in attachBaseContext.
 */
package eu.renvirel.wtcd.minimanager.Settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CInternet.WorkTimeStr;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.CAetrActionBarWithIcon;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolSystem;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MManageDDDDataBase;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.Locale;

public class WorkingTimeSettings extends FragmentActivity {

    /**
     * Log tag used by the one-argument myLog and myLoge.
     */
    static String group = "WorkingTimeSettings";
    /**
     * Gate for all four log helpers; when false they do nothing.
     */
    static Boolean debug = true;
    /**
     * Assigned in onCreate and handed to every new Text_To_Google_Voice by the handler's voice
     * cases.
     */
    @SuppressLint("StaticFieldLeak")
    static Context context = null;


    private boolean doneOnce = false;
    /**
     * Main-looper handler built by createHandler_for_this. onDestroy sets it to null, after which
     * sendmessagetohandler drops every message.
     */
    Handler handler = null;

    /**
     * The current speech instance. Each voice case destroys the previous one before replacing it,
     * and onDestroy releases it.
     */
    Text_To_Google_Voice text_to_google_voice = null;

    CAetrActionBarWithIcon cAetrActionBar = null;

    /**
     * Order matters: the handler must exist before the introducevoice message is sent at the end,
     * because sendmessagetohandler silently drops messages while handler is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_working_time_settings);
        // Set before any voice is built so that the handler's voice cases receive this activity.
        context = this;
        new CToolSystem(this);
        createHandler_for_this();
        // Posted to the service handler; it is skipped without error when that handler is null.
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"start WorkingTimeSettings");

        // All four fields get their text before their watchers are attached, so loading the stored
        // values does not run checkIsHourMinute.
        final EditText nightshiftstart = findViewById(R.id.nightshiftstart);
        nightshiftstart.setText(MAccessories.SecToTime(CGlobalDatas.StartNight22));

        final EditText nightshiftstop = findViewById(R.id.nightshiftstop);
        nightshiftstop.setText(MAccessories.SecToTime(CGlobalDatas.StopNinght06));

        CheckBox workingtimecheckbox = (CheckBox)findViewById( R.id.workingtimecheckbox);

        // Autosizes between 4 and 60 in steps of 1, with unit 1 (dp).
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(workingtimecheckbox, 4, 60, 1, 1);

        CheckBox nightworkingcheckbox = (CheckBox)findViewById( R.id.nightworkingcheckbox);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(nightworkingcheckbox, 4, 60, 1, 1);

        // When the base working-time check is off, the night-working box starts disabled and
        // dimmed, the same state that CheckWorkingischanged's off branch produces.
        if (MSettings.CheckBaseOfWorkingTime){
            myLog("CheckBaseOfWorkingTime true");
            workingtimecheckbox.setChecked(true);
        }else{
            myLog("nightworkingcheckbox.setEnabled(false)");
            nightworkingcheckbox.setEnabled(false);
            nightworkingcheckbox.setAlpha(0.5f);
        }
        if (MSettings.CheckNightWorking){
            nightworkingcheckbox.setChecked(true);
        }

        final EditText nightworkingstart = findViewById(R.id.nightworkingstart);
        nightworkingstart.setText(MAccessories.SecToTime(CGlobalDatas.Law_night_start));

        final EditText nightworkingstop = findViewById(R.id.nightworkingstop);
        nightworkingstop.setText(MAccessories.SecToTime(CGlobalDatas.Law_night_stop));

        CheckBox buscheckbox = (CheckBox)findViewById( R.id.Isbuscheckbox);
        buscheckbox.setChecked(MSettings.ISBUS);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(buscheckbox, 4, 60, 1, 1);

        // Only afterTextChanged does any work. Out-of-range input resets the field to 3600*22 =
        // 79200 seconds.
        nightshiftstart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkIsHourMinute(nightshiftstart,3600*22);
            }
        });

        nightshiftstop.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The default here is 3600*6 = 21600 seconds.
                checkIsHourMinute(nightshiftstop,3600*6);
            }
        });

        nightworkingstart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The default here is 0 seconds.
                checkIsHourMinute(nightworkingstart,0);
            }
        });

        nightworkingstop.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The default here is CGlobalDatas.Law_night_stop_max.
                checkIsHourMinute(nightworkingstop,CGlobalDatas.Law_night_stop_max);
            }
        });

        // The layout is shared with the M library's WorkingTimeSettings, which lacks these
        // handlers, so they are bound here and not by android:onClick.
        workingtimecheckbox.setOnClickListener(v -> CheckWorkingischanged(v));
        nightworkingcheckbox.setOnClickListener(v -> CheckNightWorkingischanged(v));
        findViewById(R.id.set_workingtime_button).setOnClickListener(v -> SaveStatement(v));
        findViewById(R.id.working_time_explanation).setOnClickListener(v -> onclickrepeat_explanation(v));
        findViewById(R.id.night_shift_explanation).setOnClickListener(v -> onclick_night_shift(v));
        findViewById(R.id.working_time_rules_explanation).setOnClickListener(v -> onclick_check_work(v));
        findViewById(R.id.night_work_explanation).setOnClickListener(v -> onclick_check_night_work(v));

        // Queued on the main looper, so the introduction plays only after onCreate has returned.
        sendmessagetohandler(CGlobalHandlerTypes.introducevoice);

    }

    /**
     * Runs before onCreate. It swaps the base context for one configured with the chosen locale,
     * so getString in this activity resolves text from that language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = updateBaseContextLocale(newBase);
        super.attachBaseContext(context);
    }

    /**
     * MSettings.LocalLanguage, when not null, overrides the system language. Locale.setDefault
     * changes the default for the whole process, and the voice cases read that default through
     * Locale.getDefault().getLanguage().
     */
    private Context updateBaseContextLocale(Context context) {
        String s = Locale.getDefault().getLanguage();

        if (MSettings.LocalLanguage != null){
            s = MSettings.LocalLanguage;
        }

        // Built from a language code only, with no country.
        Locale locale = new Locale(s);
        Locale.setDefault(locale);

            return updateResourcesLocale(context, locale);

    }

    /**
     * Normalises an "HH:MM" entry while typing; an out-of-range hour or minute
     * resets the field to the given default (seconds).
     */
    private void checkIsHourMinute(EditText editText,int std){
        // Trimmed before measuring, so leading or trailing spaces do not shift the index checks
        // below.
        String gettex = editText.getText().toString().trim();

        // A hour can be checked only once at least three characters are present.
        if (gettex.length() > 2) {

            try {

                // For "2599", hh = 25 > 23, so the field is reset to std. For "7:3" the substring
                // is "7:", which fails to parse; that exception is swallowed and the colon step
                // below still runs.
                String hour = gettex.substring(0,2);

                int hh = Integer.valueOf(hour);

                if (hh > 23) {
                    editText.setText(MAccessories.SecToTime(std));
                    return;
                }

            } catch (Exception exception) {
            }

            // For "12:" the character at index 2 is already ':', so the text is left unchanged.
            Character character = gettex.charAt(2);

            myLog("c = " + character.toString());
            if (!character.toString().equals(":")) {
                // This buffer is one character longer than the input, to hold the inserted ':'.
                char[] bytes = new char[gettex.length() + 1];

                // A single-digit hour gets a leading zero; otherwise ':' is inserted at index 2.
                if (gettex.charAt(1) == ':') {
                    // "7:3" becomes "07:3".
                    gettex = "0" + gettex;
                } else {
                    // "2215" becomes "22:15": two hour digits, then ':', then the rest starting at
                    // index 3.
                    gettex.getChars(0,2,bytes,0);
                    bytes[2] = ':';
                    gettex.getChars(2,gettex.length(),bytes,3);
                    gettex = new String(bytes);
                }
                // setText fires this watcher again, so a nested call checks the new text before
                // this call continues with the same local string.
                editText.setText(gettex);
                // Moves the cursor to the end so typing continues after the inserted colon.
                editText.setSelection(editText.getText().length());
            }
        }
        // Minutes are checked once at least five characters are present, i.e. a full HH:MM.
        if (gettex.length() > 4) {
            try {

                // Everything after index 3 is read as minutes. For "22:75", mm = 75 > 59, so the
                // field is reset to std. Non-numeric minutes throw, and the exception is
                // swallowed, leaving the text as it is.
                String minute = gettex.substring(3, gettex.length());

                int mm = Integer.valueOf(minute);

                if (mm > 59) {
                    editText.setText(MAccessories.SecToTime(std));
                    return;
                }

            } catch (Exception exception) {

            }
        }
    }

    /**
     * Sets the locale on the configuration and returns a new context created from it;
     * attachBaseContext installs that context as the base.
     */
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
     * Bound to workingtimecheckbox. It updates MSettings in memory only; storage happens later in
     * onPause or SaveStatement. Checking the box re-enables only the night-working checkbox, and
     * the two time fields stay as they were until that box is clicked.
     */
    public void CheckWorkingischanged(View view) {

        MSettings.CheckBaseOfWorkingTime = ((CheckBox)findViewById(R.id.workingtimecheckbox)).isChecked();

        MManageDDDDataBase mdatabase = MiniGlobalDatas.database;

        CheckBox nightworkingcheckbox = findViewById(R.id.nightworkingcheckbox);

        EditText nightworkingstart = findViewById(R.id.nightworkingstart);

        EditText nightworkingstop = findViewById(R.id.nightworkingstop);

        if (MSettings.CheckBaseOfWorkingTime){

            nightworkingcheckbox.setEnabled(true);
            nightworkingcheckbox.setAlpha(1f);

        }else{
            // Night-working checks depend on the base check, so turning the base check off clears
            // the night flag. setChecked does not fire the click listener, so
            // CheckNightWorkingischanged never runs, and the fields are therefore disabled here
            // directly.
            MSettings.CheckNightWorking = false;
            nightworkingcheckbox.setChecked(MSettings.CheckNightWorking);

            nightworkingcheckbox.setEnabled(false);
            nightworkingcheckbox.setAlpha(0.5f);
            nightworkingstart.setEnabled(false);
            nightworkingstart.setAlpha(0.5f);
            nightworkingstop.setEnabled(false);
            nightworkingstop.setAlpha(0.5f);


        }
    }

    /**
     * Bound to nightworkingcheckbox. It writes MSettings.CheckNightWorking and enables the two
     * legal-night fields, or disables and dims them, to match.
     */
    public void CheckNightWorkingischanged(View view) {

        MSettings.CheckNightWorking = ((CheckBox)findViewById(R.id.nightworkingcheckbox)).isChecked();
        EditText nightworkingstart = findViewById(R.id.nightworkingstart);

        EditText nightworkingstop = findViewById(R.id.nightworkingstop);

        if (MSettings.CheckNightWorking){
            nightworkingstart.setEnabled(true);
            nightworkingstart.setAlpha(1f);
            nightworkingstop.setEnabled(true);
            nightworkingstop.setAlpha(1f);

        }else{
            nightworkingstart.setEnabled(false);
            nightworkingstart.setAlpha(0.5f);
            nightworkingstop.setEnabled(false);
            nightworkingstop.setAlpha(0.5f);


        }
    }

    /**
     * Saves on every pause. The finish() in SaveStatement also leads here, so the same values are
     * parsed and saved a second time. Only this path calls SAVE_worktimeset.
     */
    @Override
    protected void onPause() {
        super.onPause();

        myLog("onPause statement");

        // Nothing can be stored without a database, so the screen closes instead.
        if (MiniGlobalDatas.database == null){

            finish();
            return;
        }

        // Only ISBUS is read from its view here. CheckNightWorking and CheckBaseOfWorkingTime were
        // already written to MSettings by the click handlers.
        MSettings.ISBUS = ((CheckBox)findViewById(R.id.Isbuscheckbox)).isChecked();

        myLog(" MSettings.ISBUS statement = " + MSettings.ISBUS.toString());

        // StringTotime returns 0 for blank or unparsable text, so a cleared field is stored as 0
        // seconds.
        CGlobalDatas.Law_night_start = StringTotime(((EditText)findViewById(R.id.nightworkingstart)).getText().toString().trim());
        CGlobalDatas.Law_night_stop = StringTotime(((EditText)findViewById(R.id.nightworkingstop)).getText().toString().trim());
        CGlobalDatas.StartNight22 = StringTotime(((EditText)findViewById(R.id.nightshiftstart)).getText().toString().trim());
        CGlobalDatas.StopNinght06 = StringTotime(((EditText)findViewById(R.id.nightshiftstop)).getText().toString().trim());

        // The SAVE_ methods take no arguments, and they run after the static fields above have
        // been assigned.
        MiniGlobalDatas.database.SAVE_BuS_Driver();
        MiniGlobalDatas.database.SAVE_CheckNightWorking();
        MiniGlobalDatas.database.SAVE_CheckBaseOfWorkingTime();
        MiniGlobalDatas.database.SAVE_Law_night_start();
        MiniGlobalDatas.database.SAVE_Law_night_stop();
        MiniGlobalDatas.database.SAVE_Shift_night_start();
        MiniGlobalDatas.database.SAVE_Shift_night_stop();


        MiniGlobalDatas.database.SAVE_worktimeset();



    }


    /**
     * removeCallbacksAndMessages(null) drops queued voice messages so none run after destruction.
     * Setting handler to null makes sendmessagetohandler from still-running click threads return
     * early.
     */
    @Override
    protected void onDestroy() {

        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"onDestroy WorkingTimeSettings");

        if (text_to_google_voice != null){
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;

        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;

        super.onDestroy();
    }

    /** Parses "HH" or "HH:MM" into seconds; returns 0 for anything unparsable. */
    private int StringTotime(String s){

        // Examples: "22:00" gives 79200, "6" gives 21600, "07:30" gives 25200 + 1800 = 27000, and
        // "ab:10" gives 0. Hours are not range-checked, so "30:00" gives 108000.
        if (s == null)
            return 0;
        if (s.trim().equals("")){
            return 0;
        }


        // split drops trailing empty strings: ":" and "::" yield length 0, and "7:" yields ["7"]
        // and so 25200.
        String[] sp = s.split(":");

        if (sp.length == 0){
            return 0;
        } else

        if (sp.length == 1){
            try {
                 // A single part is read as whole hours.
                 return ((Integer.valueOf(sp[0]) * 60)*60);
            }catch (Exception exception){
                return 0;
            }
        } else

            try {
                // Only the first two parts are used, so "22:30:15" gives 81000. An empty hour, as
                // in ":30", throws, and the method returns 0.
                return ((Integer.valueOf(sp[0]) * 60)*60)+(Integer.valueOf(sp[1]) * 60);
            }catch (Exception exception){
                return 0;
            }



    }

    /**
     * Bound to set_workingtime_button. It repeats onPause's parse-and-save, except
     * SAVE_worktimeset, then uploads and closes.
     */
    public void SaveStatement(View view) {

        if (MiniGlobalDatas.database == null){

            finish();
            return;
        }

        MSettings.ISBUS = ((CheckBox)findViewById(R.id.Isbuscheckbox)).isChecked();

        myLog(" MSettings.ISBUS statement = " + MSettings.ISBUS.toString());

        CGlobalDatas.Law_night_start = StringTotime(((EditText)findViewById(R.id.nightworkingstart)).getText().toString().trim());
        CGlobalDatas.Law_night_stop = StringTotime(((EditText)findViewById(R.id.nightworkingstop)).getText().toString().trim());
        CGlobalDatas.StartNight22 = StringTotime(((EditText)findViewById(R.id.nightshiftstart)).getText().toString().trim());
        CGlobalDatas.StopNinght06 = StringTotime(((EditText)findViewById(R.id.nightshiftstop)).getText().toString().trim());

        MiniGlobalDatas.database.SAVE_BuS_Driver();
        MiniGlobalDatas.database.SAVE_CheckNightWorking();
        MiniGlobalDatas.database.SAVE_CheckBaseOfWorkingTime();
        MiniGlobalDatas.database.SAVE_Law_night_start();
        MiniGlobalDatas.database.SAVE_Law_night_stop();
        MiniGlobalDatas.database.SAVE_Shift_night_start();
        MiniGlobalDatas.database.SAVE_Shift_night_stop();

        // Built after the assignments above, so the WorkTimeStr carries the freshly parsed
        // seconds. The message is dropped if the service handler is null.
        sendmessagetoservicehandler(CGlobalHandlerTypes.Upload_worktime,new WorkTimeStr(CGlobalDatas.StartNight22,CGlobalDatas.StopNinght06, MSettings.CheckNightWorking , MSettings.CheckBaseOfWorkingTime ,CGlobalDatas.Law_night_start,CGlobalDatas.Law_night_stop));

        finish();


    }

    /**
     * Releases the current voice on a new thread, then asks the handler to replay the
     * introduction. The handler case destroys any instance that still exists before building a new
     * one.
     */
    public void onclickrepeat_explanation(View view) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                if (text_to_google_voice != null){
                    text_to_google_voice.onDestroy();
                }
                text_to_google_voice = null;

                sendmessagetohandler(CGlobalHandlerTypes.introducevoice);
            }
        }).start();

    }

    /**
     * Same pattern as above, for the night-shift explanation.
     */
    public void onclick_night_shift(View view) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                if (text_to_google_voice != null){
                    text_to_google_voice.onDestroy();
                }
                text_to_google_voice = null;

                sendmessagetohandler(CGlobalHandlerTypes.introduce_nightshift_voice);
            }
        }).start();
    }

    /**
     * Same pattern as above, for the working-time rules.
     */
    public void onclick_check_work(View view) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                if (text_to_google_voice != null){
                    text_to_google_voice.onDestroy();
                }
                text_to_google_voice = null;

                sendmessagetohandler(CGlobalHandlerTypes.introduce_worktime_voice);
            }
        }).start();
    }

    /**
     * Same pattern as above, for the night-work explanation.
     */
    public void onclick_check_night_work(View view) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                if (text_to_google_voice != null){
                    text_to_google_voice.onDestroy();
                }
                text_to_google_voice = null;

                sendmessagetohandler(CGlobalHandlerTypes.introduce_nightwork_voice);
            }
        }).start();
    }

    /**
     * The guard ensures the handler is built only once per activity instance.
     */
    private void createHandler_for_this() {

        if (handler != null) return;

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.what carries an ordinal, as set by the senders below, so this relies on
                // values being ordered by ordinal.
                CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];

                myLog("handlerTypes = " + handlerTypes.name());

                switch (handlerTypes) {

                    // Every voice case follows this shape: destroy the old voice, build a new one
                    // with this activity, this handler, the database and the service handler, then
                    // speak a sequence on a new thread. Only the last call in each sequence passes
                    // the extra true argument.
                    case introducevoice:

                        // An exception while building the voice is swallowed, which leaves the
                        // screen silent. Exceptions thrown inside the speaking thread are not
                        // caught by this try.
                        try {
                            if (text_to_google_voice != null) text_to_google_voice.onDestroy();

                            text_to_google_voice = new Text_To_Google_Voice(context, handler,MiniGlobalDatas.database,MiniGlobalDatas.handlerMiniManagerService);

                            // The thread speaks through this captured instance even if the field
                            // is replaced or set to null later.
                            final Text_To_Google_Voice voice = text_to_google_voice;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    voice.text_to_speech(getString(R.string.working_time_settings), Locale.getDefault().getLanguage(), Gender.female,100);
                                    voice.text_to_speech(getString(R.string.You_must_decide_whether_you_also_want_to_check_working_time), Locale.getDefault().getLanguage(), Gender.female,100);
                                    voice.text_to_speech(getString(R.string.Not_all_inspectors_check_working_time), Locale.getDefault().getLanguage(), Gender.female,100);
                                    voice.text_to_speech(getString(R.string.If_you_turn_off_the_working_time_check_you_may_not_receive_a_notice_of_an_important_infringement_for_which_you_could_be_fined), Locale.getDefault().getLanguage(), Gender.female,100);

                                    voice.text_to_speech(getString(R.string.Think_carefully_about_your_decision), Locale.getDefault().getLanguage(), Gender.female,100, true);
                                }
                            }).start();

                        }catch (Exception exception){

                        }
                        break;

                    case introduce_nightshift_voice:
                        try {
                            if (text_to_google_voice != null) text_to_google_voice.onDestroy();

                            text_to_google_voice = new Text_To_Google_Voice(context, handler,MiniGlobalDatas.database,MiniGlobalDatas.handlerMiniManagerService);

                            final Text_To_Google_Voice voice = text_to_google_voice;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    voice.text_to_speech(getString(R.string.The_time_of_the_night_shift_when_you_receive_shift_wage_under_the_agreement), Locale.getDefault().getLanguage(), Gender.female,100, true);
                                }
                            }).start();

                        }catch (Exception exception){

                        }
                        break;


                    case introduce_worktime_voice:
                        try {
                            if (text_to_google_voice != null) text_to_google_voice.onDestroy();

                            text_to_google_voice = new Text_To_Google_Voice(context, handler,MiniGlobalDatas.database,MiniGlobalDatas.handlerMiniManagerService);

                            final Text_To_Google_Voice voice = text_to_google_voice;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    voice.text_to_speech(getString(R.string.Working_time_rules), Locale.getDefault().getLanguage(), Gender.female,100);
                                    voice.text_to_speech(getString(R.string.Exceeding_the_maximum_weekly_working_time), Locale.getDefault().getLanguage(), Gender.female,100);
                                    voice.text_to_speech(getString(R.string.Insufficient_obligatory_break_taken), Locale.getDefault().getLanguage(), Gender.female,100);
                                    voice.text_to_speech(getString(R.string.Exceeding_daily_working_time_when_night_work_performed), Locale.getDefault().getLanguage(), Gender.female,100);

                                    voice.text_to_speech(getString(R.string.If_your_contract_states_that_working_at_night_00_00_04_00_does_not_limit_your_daily_working_hours_switch_off_the_night_work_check), Locale.getDefault().getLanguage(), Gender.female,100);
                                    voice.text_to_speech(getString(R.string.Drivers_of_any_under_no_circumstances_work_continuously_without_a_break_for_more_than_six_hours_If_the_total_working_time_is_between_six_and_nine_exceeds_nine_hours_it_must_be_interrupted_by_a_break_of_at_least_45_minutes), Locale.getDefault().getLanguage(), Gender.female,100);
                                    voice.text_to_speech(getString(R.string.if_night_work_is_performed_the_daily_working_time_does_not_exceed_ten_hours_in_each_24_period), Locale.getDefault().getLanguage(), Gender.female,100);
                                    voice.text_to_speech(getString(R.string.the_average_weekly_working_time_may_not_exceed_48_hours_The_maximum_weekly_working_time_may_be_extended_to_60_hours_only_if_over_four_months_an_average_of_48_hours_a_week_is_not_exceeded_The_fourth_and_fifth_subparagraphs_of_Article_6_1_of_Regulation_EEC_No_3820_85_or_where_necessary_the_fourth_subparagraph_of_Article_6_1_of_the_AETR_Agreement_shall_take_precedence_over_this_Directive_in_so_far_as_the_drivers_concerned_do_not_exceed_an_average_working_time_of_48_hours_a_week_over_four_months_), Locale.getDefault().getLanguage(), Gender.female,100, true);

                                }
                            }).start();

                        }catch (Exception exception){

                        }
                        break;

                    case introduce_nightwork_voice:
                        try {
                            if (text_to_google_voice != null) text_to_google_voice.onDestroy();

                            text_to_google_voice = new Text_To_Google_Voice(context, handler,MiniGlobalDatas.database,MiniGlobalDatas.handlerMiniManagerService);

                            final Text_To_Google_Voice voice = text_to_google_voice;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    voice.text_to_speech(getString(R.string.Night_time_shall_mean_a_period_of_at_least_four_hours_as_defined_by_national_law_between_00_00_hours_and_07_00_hours), Locale.getDefault().getLanguage(), Gender.female,100);
                                    voice.text_to_speech(getString(R.string._night_work_shall_mean_any_work_performed_during_night_time_), Locale.getDefault().getLanguage(), Gender.female,100);
                                    voice.text_to_speech(getString(R.string.If_night_work_is_performed_the_daily_working_time_does_not_exceed_ten_hours_in_each_24_period), Locale.getDefault().getLanguage(), Gender.female,100);
                                    voice.text_to_speech(getString(R.string.If_your_contract_states_that_working_at_night_00_00_04_00_does_not_limit_your_daily_working_hours_switch_off_the_night_work_check), Locale.getDefault().getLanguage(), Gender.female,100, true);
                                }
                            }).start();

                        }catch (Exception exception){

                        }
                        break;


                    // Releases the current voice and clears the field, so the next explanation
                    // builds a fresh one.
                    case onDestroy_text_to_google_voice:

                        // Logs under the tag "Text_To_Google_Voice" instead of group.
                        myLog("Text_To_Google_Voice","PopUpDemo onDestroy_text_to_google_voice");

                        if (text_to_google_voice != null) text_to_google_voice.onDestroy();
                        text_to_google_voice = null;

                        break;

                    default:
                        break;

                }
            }
        };


    }

    /**
     * Sends only the ordinal. The message is dropped once onDestroy has set handler to null.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes handlerTypes) {

        if (handler == null) return;

        Message msg = handler.obtainMessage();
        msg.what = handlerTypes.ordinal();
        handler.sendMessage(msg);

    }

    /**
     * Carries a WorkTimeStr in obj; SaveStatement uses it for Upload_worktime.
     */
    private void sendmessagetoservicehandler(CGlobalHandlerTypes handlerTypes, WorkTimeStr workTimeStr) {
        if (MiniGlobalDatas.handlerMiniManagerService == null) return;

        Message msg = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        msg.what = handlerTypes.ordinal();
        msg.obj = workTimeStr;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);

    }

    /**
     * Carries a text in obj; it is used for the Statistic start and destroy notes.
     */
    private void sendmessagetoservicehandler(CGlobalHandlerTypes handlerTypes, String string) {
        if (MiniGlobalDatas.handlerMiniManagerService == null) return;

        Message msg = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        msg.what = handlerTypes.ordinal();
        msg.obj = string;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);

    }

    /**
     * Writes at error level whatever the content, so debug output shows up among errors.
     */
    private static void myLoge(String s, String s1) {

        if (debug){
            Log.e(s,s1);
        }
    }

    private static void myLoge(String s) {

        if (debug){
            Log.e(group,s);
        }
    }

    /**
     * Writes each entry twice: once through LAccessories.myLog and once through Log.e.
     */
    private static void myLog(String s, String s1) {

        if (debug){
            LAccessories.myLog(s,s1);
            myLoge(s,s1);
        }

    }

    /**
     * Uses group as the tag.
     */
    private static void myLog(String s) {

        if (debug){
            myLog(group,s);
        }

    }

}
