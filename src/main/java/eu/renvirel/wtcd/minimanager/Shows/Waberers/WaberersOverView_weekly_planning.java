/*
 * Shows a driver's next planned weekly rest, the weekly driving time still allowed and up to three
 * compensation entries. Drawing happens in a main-looper Handler stored in the static field
 * Waberers_planning.handler_weekly_planning. onCreate replaces that handler and queues a
 * ShowPlanningTime message. handleMessage later reads the rest list and driving times from
 * MGlobalDriverData and writes them into the fragment's view. Message codes travel as enum
 * ordinals and are mapped back through CGlobalHandlerTypes.values.
 */
package eu.renvirel.wtcd.minimanager.Shows.Waberers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Compensation_type;
import eu.renvirel.stygy.commonlibrary.CGlobals.RestInfoClass;
import eu.renvirel.stygy.commonlibrary.CGlobals.TypePossibilities;
import eu.renvirel.stygy.commonlibrary.CGlobals.TypeRest;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolUtc;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRConstants;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolUtc;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WaberersOverView_weekly_planning#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WaberersOverView_weekly_planning extends Fragment {
    /**
     * Bundle keys that newInstance writes the two parameters under.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private Context context; //context of fragment

    /**
     * The flag is read once, when the fragment is constructed, so changing
     * CGlobalDatas.Debug_version later does not affect this instance.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    String group = "WaberersOverView_weekly_planning";


    /**
     * onCreateView inflates the same layout itself, which overrides the default inflation that
     * this layout id would otherwise drive.
     */
    public WaberersOverView_weekly_planning() {
        // Required empty public constructor
        super(R.layout.fragment_waberers_over_view_weekly_planning);
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment WaberersOverView_weekly_planning.
     */
    public static WaberersOverView_weekly_planning newInstance(String param1, String param2) {
        // The parameters are passed in a Bundle set as the fragment's arguments, so the system can
        // restore them when it recreates the fragment.
        WaberersOverView_weekly_planning fragment = new WaberersOverView_weekly_planning();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The handler has to exist before the send, because send_message_to_handler drops messages
        // while it is null. handleMessage reads getView(). If the view is still missing when the
        // queued message runs, the exception is logged and nothing is drawn.
        createhandler();
        send_message_to_handler(CGlobalHandlerTypes.ShowPlanningTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_waberers_over_view_weekly_planning, container, false);
    }


    @Override
    public void onDestroy() {
        myLog("onDestroy");

        // Removing queued messages first means a ShowPlanningTime sent before destruction never
        // runs. Nulling the static field makes send_message_to_handler drop any later sends.
        if (Waberers_planning.handler_weekly_planning != null)
            Waberers_planning.handler_weekly_planning.removeCallbacksAndMessages(null);
        Waberers_planning.handler_weekly_planning = null;
        super.onDestroy();
    }



    /**
     * Any handler left by an earlier instance loses its queued messages before it is replaced, so
     * only the new handler draws. Because the field is static, a fragment instance created later
     * replaces this one's handler in the same way.
     */
    private void createhandler() {
        if (Waberers_planning.handler_weekly_planning != null)
            Waberers_planning.handler_weekly_planning.removeCallbacksAndMessages(null);
        Waberers_planning.handler_weekly_planning = null;

        if (Waberers_planning.handler_weekly_planning == null) {
            myLog("createhandler");
            Waberers_planning.handler_weekly_planning = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    // msg.what holds the ordinal set in send_message_to_handler, so
                    // CGlobalHandlerTypes.values must list the constants in declaration order. An
                    // out-of-range code throws when the array is indexed, before the switch runs.
                    CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];

                    myLog("handlerTypes = " + handlerTypes.name());

                    switch (handlerTypes) {
                        case ShowPlanningTime:

                            try {

                                // getView() returns null until onCreateView has returned; in that
                                // case this line throws and the catch below logs the exception.
                                LinearLayout linearLayout = getView().findViewById(R.id.waberers_last_of_weeklyrest_layout);
                                LinearLayout linearLayout_mobility = getView().findViewById(R.id.waberers_last_of_weeklyrest_layout_mobility);

                                // While CGlobalDatas.lock_showing_results is set, the case stops
                                // here and nothing on screen is updated.
                                if (CGlobalDatas.lock_showing_results)
                                    break;

                                TextView weeklyrest_date = (TextView) getView().findViewById(R.id.waberers_start_weekly_rest_date);
                                TextView weeklyrest_time = (TextView) getView().findViewById(R.id.waberers_start_weekly_rest_time);
                                TextView weeklyrest_last = (TextView) getView().findViewById(R.id.waberers_last_of_weeklyrest);
                                TextView weeklyrest_last_mobility = (TextView) getView().findViewById(R.id.waberers_last_of_weeklyrest_mobility);

                                TextView weeklyrest_driving = (TextView) getView().findViewById(R.id.waberers_rested_weekly_drivingtime);
                                TextView waberers_weekly_driving_time_limited = (TextView) getView().findViewById(R.id.waberers_weekly_driving_time_limited);
                                TextView mobility_pack_id = (TextView) getView().findViewById(R.id.mobility_pack_id);


                                RestInfoClass.RestInfo restinfo = null;
                                RestInfoClass.RestInfo restinfo_mobility = null;

                                ArrayList<RestInfoClass.RestInfo> restinfos_mobility = null;

                                // A null or empty RESTINFOS leaves both rest entries null, so no
                                // rest date or length is written. The driving-time and
                                // compensation parts below still run.
                                if (MGlobalDriverData.RESTINFOS != null && MGlobalDriverData.RESTINFOS.size() != 0) {
                                    for (int i = 0; i < MGlobalDriverData.RESTINFOS.size(); i++) {
                                        RestInfoClass.RestInfo restinfo_item = MGlobalDriverData.RESTINFOS.get(i);

                                        if (restinfo_item != null) {

                                            // Actual (Fact) entries that have a compensation type
                                            // are gathered into restinfos_mobility and skip the
                                            // plan checks below.
                                            if(restinfo_item.typePossibilitie.equals(TypePossibilities.Fact) && restinfo_item.compensation_type != null) {
                                                if(restinfos_mobility == null)
                                                    restinfos_mobility = new ArrayList<RestInfoClass.RestInfo>();
                                                restinfos_mobility.add(restinfo_item);
                                                continue;
                                            }

                                            // Only the first planned Regular or Reduced rest is
                                            // kept, because restinfo is no longer null once the
                                            // first one is cloned.
                                            if (restinfo_item.typePossibilitie.equals(TypePossibilities.Plan) && !restinfo_item.typeRest.equals(TypeRest.Compensation) && restinfo == null) {

                                                if ( restinfo_item.typeRest.equals(TypeRest.Regular)
                                                        ||
                                                       restinfo_item.typeRest.equals(TypeRest.Reduced)
                                                ) {

                                                    restinfo = (RestInfoClass.RestInfo) restinfo_item.clone();
                                                }
                                            }
                                            else if(
                                                    (restinfo_item.typePossibilitie.equals(TypePossibilities.Plan) && restinfo_item.typeRest.equals(TypeRest.Compensation) )
                                            )
                                            {
                                                // Only the first planned international compensation
                                                // becomes restinfo_mobility; planned compensations
                                                // of any other type are ignored.
                                                if(restinfo_mobility == null &&
                                                        restinfo_item.typeRest.equals(TypeRest.Compensation) &&
                                                        restinfo_item.compensation_type != null &&
                                                        restinfo_item.compensation_type.equals(Compensation_type.international)) {
                                                    if(restinfo_mobility == null)
                                                        restinfo_mobility = (RestInfoClass.RestInfo) restinfo_item.clone();

                                                    continue;
                                                }
                                            }
                                        }
                                    }
                                }

                                // The mobility layout replaces the normal one only when both
                                // entries exist and the compensation starts strictly before the
                                // planned rest; otherwise the planned rest, if any, is shown. For
                                // example, a compensation beginning Monday 08:00 and a planned
                                // rest beginning Friday 18:00 take this branch. If both begin at
                                // the same moment, the planned rest is shown instead.
                                if (restinfo != null && restinfo_mobility != null && restinfo_mobility.timeBegin.before(restinfo.timeBegin))
                                {

                                    myLog("before");


                                    mobility_pack_id.setVisibility(View.VISIBLE);

                                    linearLayout.setVisibility(View.GONE);
                                    linearLayout_mobility.setVisibility(View.VISIBLE);

                                    int time_in_mobility = 0;
                                    {
                                        // This is the compensation's length in seconds, end minus
                                        // begin; for example, 08:00 to 17:00 gives 32400.
                                        time_in_mobility = CAccessories.DatesSubtructInRealSec(restinfo_mobility.timeEnd,restinfo_mobility.timeBegin);

                                    }

                                    // The date and time are formatted with the language from
                                    // MSettings.LocalLanguage in the time zone for
                                    // MSettings.VehicleHostCountryCode. The shown length is the
                                    // compensation duration plus MAETRConstants.weekly_rest_t, so
                                    // a 32400 s compensation passes 32400 more than weekly_rest_t
                                    // to SecToTime.
                                    weeklyrest_date.setText(CAccessories.DatetoyyyyMMdd_full(restinfo_mobility.timeBegin, new Locale(MSettings.LocalLanguage),CToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));

                                    weeklyrest_time.setText(CAccessories.Hour_Minutes(restinfo_mobility.timeBegin, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
                                    // 162000 s = 45 hours
                                    weeklyrest_last_mobility.setText(CAccessories.SecToTime(time_in_mobility+MAETRConstants.weekly_rest_t));

                                }
                                else if (restinfo != null) {

                                    weeklyrest_date.setText(CAccessories.DatetoyyyyMMdd_full(restinfo.timeBegin, new Locale(MSettings.LocalLanguage),CToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));

                                    weeklyrest_time.setText(CAccessories.Hour_Minutes(restinfo.timeBegin, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));

                                    // restinfo can only be Regular or Reduced here, because the
                                    // loop keeps no other type, so these two cases cover every
                                    // value it takes. The lengths are fixed text and are not
                                    // computed from the entry.
                                    switch (restinfo.typeRest) {
                                        case Reduced:
                                            weeklyrest_last.setText("24:00");
                                            break;
                                        case Regular:
                                            weeklyrest_last.setText("45:00");
                                            break;
                                    }
                                }


                                int driving_time = 0;
                                // The smaller of the two two-week values is used, and on a tie the
                                // paros value is taken. For example, paros 324000 and paratlan
                                // 288000 give 288000.
                                if (MGlobalDriverData.event.ketheti_vezetesiido_paros > MGlobalDriverData.event.ketheti_vezetesiido_paratlan)
                                    driving_time = MGlobalDriverData.event.ketheti_vezetesiido_paratlan;
                                else
                                    driving_time = MGlobalDriverData.event.ketheti_vezetesiido_paros;


                                // The displayed limit is the smallest of the three values,
                                // followed by a suffix that names which one limits it.
                                // two_weekly_driving_time is used when the two-week value is
                                // strictly lower; weekly_driving_time is used otherwise, including
                                // when the values are equal. For example, 288000 against a
                                // heti_vezetesiido of 201600 shows 201600 with the weekly text.
                                if (driving_time < MGlobalDriverData.event.heti_vezetesiido) {
                                    weeklyrest_driving.setText(CAccessories.SecToTime(driving_time));
                                    waberers_weekly_driving_time_limited.setText(getString(R.string.Driving_time_is_limited)
                                            .concat(" ")
                                            .concat(getString(R.string.two_weekly_driving_time))
                                    );
                                }
                                else
                                {
                                    weeklyrest_driving.setText(CAccessories.SecToTime(MGlobalDriverData.event.heti_vezetesiido));
                                    waberers_weekly_driving_time_limited.setText(getString(R.string.Driving_time_is_limited)
                                            .concat(" ")
                                            .concat(getString(R.string.weekly_driving_time))
                                    );
                                }

                                // The text shrinks to fit, between sizes 4 and 60 in steps of 1;
                                // unit 1 is TypedValue.COMPLEX_UNIT_DIP.
                                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(waberers_weekly_driving_time_limited, 4, 60, 1, 1);



                                // A zero CompensationTime1 leaves its row as inflated. Otherwise
                                // the row shows the time and the day count from the current UTC
                                // time to CompensationDeadline1. Slots 2 and 3 follow the same
                                // pattern, each independent of the others.
                                if(MGlobalDriverData.event.CompensationTime1 != 0){
                                    myLog("event.CompensationTime1:" + CAccessories.SecToTime(MGlobalDriverData.event.CompensationTime1) + " in days event.CompensationDeadline1:" + String.valueOf(MAccessories.DatesSubtructInDays(CAccessories.CalendarNowUTC(),MGlobalDriverData.event.CompensationDeadline1)));
                                    TextView compensation1_time = ((TextView)getView().findViewById(R.id.compensation1_time_waberers));
                                    compensation1_time.setText(CAccessories.SecToTime(MGlobalDriverData.event.CompensationTime1));

                                    TextView compensation1_days = ((TextView)getView().findViewById(R.id.compensation1_days_waberers));
                                    compensation1_days.setText(String.valueOf(MAccessories.DatesSubtructInDays(CAccessories.CalendarNowUTC(),MGlobalDriverData.event.CompensationDeadline1)));

                                }
                                if(MGlobalDriverData.event.CompensationTime2 != 0){
                                    myLog("event.CompensationTime2:" + CAccessories.SecToTime(MGlobalDriverData.event.CompensationTime2) + " in days event.CompensationDeadline2:" + String.valueOf(MAccessories.DatesSubtructInDays(CAccessories.CalendarNowUTC(),MGlobalDriverData.event.CompensationDeadline2)));
                                    TextView compensation2_time = ((TextView)getView().findViewById(R.id.compensation2_time_waberers));
                                    compensation2_time.setText(CAccessories.SecToTime(MGlobalDriverData.event.CompensationTime2));

                                    TextView compensation2_days = ((TextView)getView().findViewById(R.id.compensation2_days_waberers));
                                    compensation2_days.setText(String.valueOf(MAccessories.DatesSubtructInDays(CAccessories.CalendarNowUTC(),MGlobalDriverData.event.CompensationDeadline2)));

                                }

                                if(MGlobalDriverData.event.CompensationTime3 != 0){
                                    myLog("event.CompensationTime3:" + CAccessories.SecToTime(MGlobalDriverData.event.CompensationTime3) + " in days event.CompensationDeadline3:" + String.valueOf(MAccessories.DatesSubtructInDays(CAccessories.CalendarNowUTC(),MGlobalDriverData.event.CompensationDeadline3)));
                                    TextView compensation3_time = ((TextView)getView().findViewById(R.id.compensation3_time_waberers));
                                    compensation3_time.setText(CAccessories.SecToTime(MGlobalDriverData.event.CompensationTime3));

                                    TextView compensation3_days = ((TextView)getView().findViewById(R.id.compensation3_days_waberers));
                                    compensation3_days.setText(String.valueOf(MAccessories.DatesSubtructInDays(CAccessories.CalendarNowUTC(),MGlobalDriverData.event.CompensationDeadline3)));

                                }
                            } catch (Exception ex) {
                                // The failure is logged with its stack trace whatever the value of
                                // debug, and any views already updated keep their new text.
                                Log.e(group, "ShowPlanningTime drawing failed", ex);
                            }

                    }
                }
            };
        }
    }
    private void send_message_to_handler(CGlobalHandlerTypes type) {
        // Before createhandler has run, or after onDestroy, the message is silently dropped.
        if (Waberers_planning.handler_weekly_planning == null) {
            return;
        }
        // obtainMessage takes a Message from the shared pool with this handler already set as its
        // target.
        Message msg = Waberers_planning.handler_weekly_planning.obtainMessage();
        // handleMessage maps this ordinal back to the type through CGlobalHandlerTypes.values.
        msg.what = type.ordinal();

        Waberers_planning.handler_weekly_planning.sendMessage(msg);
    }


    private void myLoge(String tag, String val)
    {
        if (debug) {
            Log.e(tag,val);
        }
    }
    private void myLoge(String val)
    {
        if (debug) {
            myLoge(group,val);
        }
    }
    /**
     * Sends each message to LAccessories and to the Android error log; both calls are skipped when
     * debug is false.
     */
    private void myLog(String tag,String val)
    {
        if (debug) {
            LAccessories.myLog(tag,val);
            myLoge(tag,val);
        }
    }
    private void myLog(String val)
    {
        if (debug) {
            myLog(group,val);
        }
    }
}
