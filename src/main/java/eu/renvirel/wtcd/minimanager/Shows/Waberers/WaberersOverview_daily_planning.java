/*
 * Shows a driver's driving-time limits for the current event: how much continuous driving is left,
 * the break still to take, how much daily driving is left, and when the next daily rest starts.
 * onCreate installs a main-looper Handler in the shared static
 * Waberers_planning.handler_daily_planning and queues a show_waberers_data message on it. That
 * handler then fills the layout's TextViews from static MGlobalDriverData, MSettings and
 * MAETRConstants values. Any code that reaches the same static handler can repeat the refresh by
 * sending ShowPlanningTime or show_waberers_data. onDestroy drops pending messages and clears the
 * shared reference. Logging goes through the myLog helpers and only happens when debug is true.
 */
package eu.renvirel.wtcd.minimanager.Shows.Waberers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolUtc;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRConstants;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolUtc;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;

import java.util.Calendar;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WaberersOverview_daily_planning#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WaberersOverview_daily_planning extends Fragment {

    /**
     * The flag is read once, when the class is initialised, so later changes to
     * CGlobalDatas.Debug_version do not switch logging on or off here.
     */
    static Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Default tag for the one-argument myLog and myLoge overloads.
     */
    static String group = "WaberersOverview_daily_planning";

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys under which newInstance stores its two strings in the fragment arguments.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Android recreates fragments through this public no-argument constructor. Passing the layout
     * id to the Fragment(int) constructor names the same layout that onCreateView inflates
     * explicitly.
     */
    public WaberersOverview_daily_planning() {
        super(R.layout.fragment_waberers_overview_daily_planning);
        myLog("WaberersOverview_daily_planning a");
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment WaberersOverview_daily_planning.
     */
    public static WaberersOverview_daily_planning newInstance(String param1, String param2) {
        // The strings go into the arguments Bundle rather than plain fields, so the framework
        // keeps them when it recreates the fragment.
        myLog("WaberersOverview_daily_planning b");
        WaberersOverview_daily_planning fragment = new WaberersOverview_daily_planning();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myLog("onCreate");
        // The handler must exist before the send, because sendmessagetohandler_Waberers_planning
        // returns silently when the shared handler is null.
        createhandler();
        // The message is only queued here. It runs on the main looper after onCreate returns; if
        // getView() is still null by then, the first findViewById throws and the catch only logs
        // it.
        sendmessagetohandler_Waberers_planning(CGlobalHandlerTypes.show_waberers_data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myLog("onCreateView");
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_waberers_overview_daily_planning, container, false);
    }

    @Override
    public void onDestroy() {
        // Clearing pending messages and then nulling the shared handler stops a queued refresh
        // from touching this fragment after destruction, and makes later sends no-ops.
        myLog("onDestroy");
        if (Waberers_planning.handler_daily_planning != null) {
            Waberers_planning.handler_daily_planning.removeCallbacksAndMessages(null);
        }
        Waberers_planning.handler_daily_planning = null;
        super.onDestroy();
        myLog("onDestroy");
    }

    /**
     * Replaces any existing shared handler and discards its pending messages, so only the newest
     * instance receives refreshes. The anonymous handler holds a reference to this fragment until
     * onDestroy clears it.
     */
    private void createhandler(){
        if (Waberers_planning.handler_daily_planning != null) {
            Waberers_planning.handler_daily_planning.removeCallbacksAndMessages(null);
        }
        Waberers_planning.handler_daily_planning = null;
        if (Waberers_planning.handler_daily_planning == null) {
            myLog("createhandler");
            // Binding to the main looper means handleMessage always touches views on the UI
            // thread, whatever thread sent the message.
            Waberers_planning.handler_daily_planning = new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    // msg.what carries the ordinal written by
                    // sendmessagetohandler_Waberers_planning, so every sender must use that same
                    // encoding for this lookup to pick the right type.
                    CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
                    myLog("handlerTypes = " + handlerTypes.name() );
                    switch (handlerTypes){
                        // Both types run the same refresh. Any other type falls through the switch
                        // and changes nothing.
                        case ShowPlanningTime:
                        case show_waberers_data:
                            try {
                                // While lock_showing_results is set, the whole refresh is skipped
                                // and every field keeps its previous text.
                                if (CGlobalDatas.lock_showing_results) {
                                    break;
                                }
                                TextView overview_continuosly_drivingtime = (TextView) getView().findViewById(R.id.overview_continuosly_drivingtime);
                                TextView overview_limited_continuosly_drivingtime = (TextView) getView().findViewById(R.id.overview_limited_continuosly_drivingtime);
                                String slimit_contiunoust_driving;
                                // Time left is the constant maximum minus what has already been
                                // driven continuously; for example, a maximum of 16200 s with 6000
                                // s driven passes 10200 s to SecToTime.
                                slimit_contiunoust_driving = MAccessories.SecToTime(MAETRConstants.continuously_driving_max - MGlobalDriverData.event.continuously_driving);
                                overview_continuosly_drivingtime.setText(slimit_contiunoust_driving);
                                myLog("overview_continuosly_drivingtime = " + slimit_contiunoust_driving);
                                // A non-negative remaining_continuous_driving_time is shown
                                // directly, including zero. A negative value selects the fallback
                                // below.
                                if (MGlobalDriverData.remaining_continuous_driving_time >= 0) {
                                    slimit_contiunoust_driving = MAccessories.SecToTime(MGlobalDriverData.remaining_continuous_driving_time);
                                    overview_limited_continuosly_drivingtime.setText(slimit_contiunoust_driving);
                                    myLog("overview_limited_continuosly_drivingtime = " + slimit_contiunoust_driving);
                                } else {
                                    // In the fallback, only a non-staff event with
                                    // was_night_driving while ISBUS is set shows
                                    // continuously_driving_night. Even then, a negative night
                                    // value is overwritten with "-", and every other combination
                                    // shows "-".
                                    if (!MGlobalDriverData.event.staff) {
                                        if (MGlobalDriverData.event.was_night_driving) {
                                            if (!MSettings.ISBUS) {
                                                overview_limited_continuosly_drivingtime.setText("-");
                                            } else {
                                                slimit_contiunoust_driving = MAccessories.SecToTime(MGlobalDriverData.event.continuously_driving_night);
                                                overview_limited_continuosly_drivingtime.setText(slimit_contiunoust_driving);
                                                if (MGlobalDriverData.event.continuously_driving_night < 0) {
                                                    overview_limited_continuosly_drivingtime.setText("-");
                                                }
                                            }
                                        } else {
                                            overview_limited_continuosly_drivingtime.setText("-");
                                        }
                                    } else {
                                        overview_limited_continuosly_drivingtime.setText("-");
                                    }
                                }

                                TextView overview_rested_breaktime = (TextView) getView().findViewById(R.id.overview_rested_breaktime);
                                myLog("event.event_code = " + MGlobalDriverData.event.event_code.name() +
                                        " event.break_history.next_minbreak = " +
                                        (MGlobalDriverData.event.break_history != null ? String.valueOf(MGlobalDriverData.event.break_history.next_minbreak) : "null"));
                                // When no tachotime is set, it defaults to a clone of the event
                                // date, so edits to tachotime never change the event's own
                                // Calendar.
                                if (MSettings.tachotime == null){
                                   MSettings.tachotime = (Calendar)MGlobalDriverData.event.date.clone();
                                }
                                // The break field changes only when the event is neither d_break
                                // nor rest and both break_history and next_minbreak are non-null.
                                // Otherwise it keeps its old text.
                                if (!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break) &&
                                        !MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest)) {
                                    CAccessories.DatesSubtructInRealSec(MSettings.tachotime, MGlobalDriverData.event.start_main);
                                    if ( (MGlobalDriverData.event.break_history != null) && (MGlobalDriverData.event.break_history.next_minbreak !=null)) {
                                        // When next_break_time differs from
                                        // suspected_break_rest_time, the suspected time wins. When
                                        // they match, the nominal length for next_minbreak is
                                        // shown instead.
                                        if (MGlobalDriverData.event.break_history.next_break_time != MGlobalDriverData.suspected_break_rest_time) {
                                            myLog("event.break_history.next_break_time != MGlobalDriverData.suspected_break_rest_time");
                                            overview_rested_breaktime.setText(MAccessories.SecToTime(MGlobalDriverData.suspected_break_rest_time));
                                        } else {
                                            // A next_minbreak other than min15, min30 or min45
                                            // leaves the field unchanged.
                                            switch (MGlobalDriverData.event.break_history.next_minbreak) {
                                                case min15:
                                                    overview_rested_breaktime.setText(MAccessories.SecToTime(MAETRConstants.break15));
                                                    break;
                                                case min30:
                                                    overview_rested_breaktime.setText(MAccessories.SecToTime(MAETRConstants.break30));
                                                    break;
                                                case min45:
                                                    overview_rested_breaktime.setText(MAccessories.SecToTime(MAETRConstants.break45));
                                                    break;
                                            }
                                        }
                                    }
                                }

                                // Same subtraction pattern as the continuous limit, applied to
                                // meghosszabbitott_napivezetesiido. The variable is reused only as
                                // a scratch string.
                                slimit_contiunoust_driving = MAccessories.SecToTime(MAETRConstants.meghosszabbitott_napivezetesiido_max - MGlobalDriverData.event.meghosszabbitott_napivezetesiido);
                                TextView overview_daily_drivintgtime = (TextView) getView().findViewById(R.id.overview_daily_drivintgtime);
                                overview_daily_drivintgtime.setText(slimit_contiunoust_driving);
                                TextView overview_rested_dailydrivingtime = (TextView) getView().findViewById(R.id.overview_rested_dailydrivingtime);
                                // remaining_daily_driving_time is used only when it is strictly
                                // positive. For example, 0 remaining with 1800 real remaining
                                // shows SecToTime(1800), while a negative real value shows "-".
                                if (MGlobalDriverData.remaining_daily_driving_time > 0) {
                                    overview_rested_dailydrivingtime.setText(MAccessories.SecToTime(MGlobalDriverData.remaining_daily_driving_time));
                                } else {
                                    overview_rested_dailydrivingtime.setText(MAccessories.SecToTime(MGlobalDriverData.real_remaining_daily_driving_time));
                                    if (MGlobalDriverData.real_remaining_daily_driving_time < 0) {
                                        overview_rested_dailydrivingtime.setText("-");
                                    }
                                }
                                TextView overview_last_of_next_rest = (TextView) getView().findViewById(R.id.overview_last_of_next_rest);
                                // Shown as-is, with no check for negative values.
                                overview_last_of_next_rest.setText(MAccessories.SecToTime(MGlobalDriverData.next_mini_daily_rest));
                                TextView overview_start_rest_date = (TextView) getView().findViewById(R.id.overview_start_rest_date);
                                TextView overview_start_rest_time = (TextView) getView().findViewById(R.id.overview_start_rest_time);
                                TextView overview_rested_time_to_startrest = (TextView) getView().findViewById(R.id.overview_rested_time_to_startrest);

                                // The date and the time of daily_rest_start both use the time zone
                                // of VehicleHostCountryCode. The date is formatted in the
                                // LocalLanguage locale via CToolUtc, and the time via MToolUtc.
                                overview_start_rest_date.setText(CAccessories.DatetoyyyyMMdd(MGlobalDriverData.daily_rest_start, new Locale(MSettings.LocalLanguage), CToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
                                overview_start_rest_time.setText(MAccessories.Hour_Minutes(MGlobalDriverData.daily_rest_start, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));

                                if (MSettings.tachotime == null){
                                   MSettings.tachotime = (Calendar)MGlobalDriverData.event.date.clone();
                                }

                                // The countdown is shown only while tachotime is still before
                                // daily_rest_start; once the rest start is reached or passed, the
                                // field is blanked. The long second count is cast to int for
                                // SecToTime.
                                if (MSettings.tachotime.before(MGlobalDriverData.daily_rest_start)){
                                    long waiting_daily_rest = MAccessories.DatesSubtructInSec(MGlobalDriverData.daily_rest_start, MSettings.tachotime);
                                    overview_rested_time_to_startrest.setText(MAccessories.SecToTime((int) waiting_daily_rest));
                                }else overview_rested_time_to_startrest.setText("");

                            } catch (Exception e) {
                                // Any exception, such as a missing view or a null global, stops
                                // the rest of the refresh. Fields set before the failure keep
                                // their new text, and the later ones keep their old text.
                                myLog("exception = " + e.getLocalizedMessage());
                            }
                            break;
                    }
                }
            };
        }
    }
    /**
     * Encodes the type as its ordinal in msg.what, matching the lookup in handleMessage. Does
     * nothing before createhandler has run or after onDestroy.
     */
    private void sendmessagetohandler_Waberers_planning(CGlobalHandlerTypes pHandlerType){
        if (Waberers_planning.handler_daily_planning == null) return;
        Message mes= Waberers_planning.handler_daily_planning.obtainMessage();
        mes.what = pHandlerType.ordinal();
        Waberers_planning.handler_daily_planning.sendMessage(mes);
    }
    /**
     * Writes to Log.e only in debug builds. The myLog overloads write to LAccessories.myLog and
     * then here, so each debug line appears in both places.
     */
    private static void myLoge(String tag, String val ) {
        if (debug){
            Log.e(tag, val);
        }
    }
    private static void myLoge(String val ) {
        if (debug){
            myLoge(group , val);
        }
    }
    private static void myLog(String tag ,String val ) {
        if (debug){
            LAccessories.myLog(tag , val);
            myLoge(tag, val);
        }
    }


    private static void myLog(String val ) {
        if (debug){
            myLog(group , val);
        }
    }
}
