/*
 * Shows the work-time-report step of the step-by-step introduction. It displays a user name and a
 * password built from MSettings, and when a driver birthday is stored it makes one row forward a
 * button message to the introduction's handler. View setup runs in a main-looper Handler kept in a
 * static field of Step_by_step_introduce and is triggered by a queued show_data message. That
 * handler is built in onCreate and rebuilt in onViewCreated only if onDestroyView has cleared it.
 * A volatile flag cleared by a background thread blocks repeat taps for about one second.
 */
package eu.renvirel.wtcd.minimanager.introductions.Step_by_step;

import static eu.renvirel.wtcd.minimanager.introductions.Step_by_step.Step_by_step_introduce.handler_step_by_step_introduce;
import static eu.renvirel.wtcd.minimanager.introductions.Step_by_step.Step_by_step_introduce.handler_step_by_step_work_time_reports;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;

@SuppressWarnings("ALL")
public class Step_by_step_work_time_report extends Fragment {

    /**
     * Copied from CGlobalDatas.Debug_version when the fragment object is built; all log helpers
     * check it.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Tag for this fragment's log lines and for the error logged when show_data fails.
     */
    String group = "Step_by_step_demo_uploading_data";

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Tap lock for the report row. It is set on the main thread and cleared one second later by a
     * background thread; volatile lets the main thread see the clear on its next check.
     */
    private volatile Boolean Prell = false;

    public Step_by_step_work_time_report() {
        // Required empty public constructor
    }

    /**
     * Keeps both strings in the arguments Bundle, which the system restores when it recreates the
     * fragment through the empty constructor.
     */
    public static Step_by_step_work_time_report newInstance(String param1, String param2) {
        Step_by_step_work_time_report fragment = new Step_by_step_work_time_report();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // On a first creation this handler is still set when onViewCreated runs, so the rebuild
        // there is skipped. The show_data queued here is then the one that fills the view once the
        // main loop reaches it.
        createhandler();
        sendmessagetohandler_this(CGlobalHandlerTypes.show_data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates; all text and listener setup waits for show_data.
        return inflater.inflate(R.layout.fragment_step_by_step_work_time_report, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null handler here means onDestroyView cleared it after an earlier view, so the new
        // view needs a fresh handler and its own show_data. A non-null handler means the one from
        // onCreate is still in place.
        if (handler_step_by_step_work_time_reports == null) {
            createhandler();
            sendmessagetohandler_this(CGlobalHandlerTypes.show_data);
        }
    }


    /**
     * Drops any pending messages of the old handler before replacing it, so no queued show_data
     * runs against the views it was meant for. The new handler is bound to the main looper, so the
     * view work runs on the UI thread.
     */
    private void createhandler() {
        if (handler_step_by_step_work_time_reports != null) handler_step_by_step_work_time_reports.removeCallbacksAndMessages(null);
        handler_step_by_step_work_time_reports = null;
        if (handler_step_by_step_work_time_reports == null) {
            myLog("createhandler");
            handler_step_by_step_work_time_reports = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    CGlobalHandlerTypes handlerTypes;

                    // msg.what holds the ordinal set by the send helpers; indexing
                    // CGlobalHandlerTypes.values with it gives the constant back.
                    handlerTypes = CGlobalHandlerTypes.values[msg.what];
                    myLog("handlerTypes = " +  handlerTypes.name());


                    switch (handlerTypes) {

                        case show_data:
                            // If the view is null or a lookup fails, the catch logs the error and
                            // ends show_data there, and later steps, including the listener, are
                            // skipped.
                            try {
                                // Both text lines test DriverBirthday. When it is null each shows
                                // only its label and a colon; otherwise the user-name line appends
                                // driver_s_license_number. If that number is null, concat throws
                                // and the catch ends show_data.
                                TextView User_name = Objects.requireNonNull(getView()).findViewById(R.id.step_by_step_work_time_report_user_name);
                                if(MSettings.DriverBirthday == null)
                                    User_name.setText( getString(R.string.User_name).concat(": "));
                                else
                                {
                                    User_name.setText( getString(R.string.User_name)
                                                    .concat(": ")
                                                    .concat(MSettings.driver_s_license_number));
                                }
                                // Lets the text shrink or grow to fit its view, from 4 to 60 dp in
                                // steps of 1 dp.
                                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                                        User_name, 4, 60, 1, TypedValue.COMPLEX_UNIT_DIP );

                                TextView Password = Objects.requireNonNull(getView()).findViewById(R.id.step_by_step_work_time_report_password);
                                if(MSettings.DriverBirthday == null)
                                    Password.setText( getString(R.string.Password).concat(": "));
                                else
                                {
                                    // The stored birthday is turned into the shown password by
                                    // CAccessories.DatetoPasswordyyyyMMdd.
                                    Password.setText( getString(R.string.Password)
                                            .concat(": ")
                                                    .concat(CAccessories.DatetoPasswordyyyyMMdd(MSettings.DriverBirthday)));
                                }
                                // Same sizing range as the user-name line.
                                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                                        Password, 4, 60, 1, TypedValue.COMPLEX_UNIT_DIP );

                                        // Without a stored birthday this pass sets no listener on
                                        // the row; with one, taps forward
                                        // Push_work_time_report_button.
                                        if(MSettings.DriverBirthday != null){
                                    LinearLayout The_proven_whole_week = Objects.requireNonNull(getView()).findViewById(R.id.step_by_step_via_internet_work_time_report_id);
                                    The_proven_whole_week.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(@NotNull View v) {
                                            // Worked case: a tap at 0 ms is accepted and sets
                                            // Prell; a second tap at 300 ms returns here; after
                                            // the 1000 ms sleep Prell is false and taps are
                                            // accepted again.
                                            if(Prell) return;
                                            Prell = true;
                                            // If the introduction's handler is null the message is
                                            // dropped, but the lock is still held for the second.
                                            sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_work_time_report_button);
                                            // The sleep runs on its own thread so the UI thread
                                            // running this listener is not blocked. Prell is reset
                                            // even if the sleep is interrupted.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    myLog("wait_for_usb onclick");
                                                    try {
                                                        Thread.sleep(1000);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    Prell = false;
                                                }
                                            }).start();
                                        }
                                    });
                                }

                            } catch (Exception ex) { Log.e(group, "show_data failed", ex); }

                            break;
                        // Other message types are only logged above.
                        default:
                            break;
                    }//switch
                }//handleMessage
            };
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the handler along with the view. It is recreated in onViewCreated, and sends in
        // between are dropped.
        if (handler_step_by_step_work_time_reports != null) handler_step_by_step_work_time_reports.removeCallbacksAndMessages(null);
        handler_step_by_step_work_time_reports = null;
        super.onDestroyView();
    }

    /**
     * Sends handlerTypes to the introduction's static handler as its ordinal in what. When that
     * handler is null the call does nothing.
     */
    private void sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes handlerTypes) {
        if (handler_step_by_step_introduce == null) return;
        Message message;
        message = handler_step_by_step_introduce.obtainMessage();
        message.what = handlerTypes.ordinal();
        handler_step_by_step_introduce.sendMessage(message);
    }

    /**
     * Targets this fragment's own handler; sends made while it is null are dropped.
     */
    private void sendmessagetohandler_this(CGlobalHandlerTypes handlerTypes) {
        if (handler_step_by_step_work_time_reports == null) return;
        Message message;
        message = handler_step_by_step_work_time_reports.obtainMessage();
        message.what = handlerTypes.ordinal();
        handler_step_by_step_work_time_reports.sendMessage(message);
    }

    /**
     * Logs at error level whatever the message, only when debug is set.
     */
    private void myLoge(String tag, String message) {
        if (debug) Log.e(tag, message);
    }

    private void myLoge(String message) {
        if (debug) myLoge(group, message);
    }

    /**
     * Sends each debug line to LAccessories.myLog and, through myLoge, to Logcat under the given
     * tag.
     */
    private void myLog(String tag, String message) {
        if (debug) {
            LAccessories.myLog(tag, message);
            myLoge(tag, message);
        }
    }

    /**
     * Uses the class-wide group tag.
     */
    private void myLog(String message) {
        if (debug) myLog(group, message);
    }

}
