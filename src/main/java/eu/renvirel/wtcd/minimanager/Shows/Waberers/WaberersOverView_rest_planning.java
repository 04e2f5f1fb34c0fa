/*
 * Shows a rest planning view: the end time, remaining time and length of the driver's current
 * break or rest, icons for two limit counters, and four selectable buttons that switch the display
 * to a planned rest of a fixed length counted from the event's start. Every screen update runs as
 * a message on one Handler bound to the main looper and kept in the static field
 * Waberers_planning.handler_rest_planning, so updates run one after another on the UI thread.
 * onCreate builds that handler and queues the first display and button-wiring messages, and each
 * button tap runs a short background thread that posts a pressed_button message back. Message
 * cases chain to one another by posting further messages, and onDestroy drops the queue and clears
 * the shared handler so later posts are ignored.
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
import android.widget.ImageView;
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

import java.util.Locale;

/**
 * Fragment whose state lives partly in its own fields (button states, current selection, tap lock)
 * and partly in shared static data from MGlobalDriverData, MSettings and CGlobalDatas, which it
 * reads on each display message and never writes.
 */
public class WaberersOverView_rest_planning extends Fragment {

    /**
     * Tap lock shared by all four buttons: a tap sets it and the worker thread clears it one
     * second later, so while it is set, taps on any of the four buttons are ignored, not only
     * repeated taps on the same one.
     */
    private Boolean Prell = false;
    /**
     * State of each rest button, advanced one step per accepted tap through
     * Waberers_button_satements.GetValue(code + 1) and put back to basic_state whenever a
     * different button's tap is handled.
     */
    private Waberers_button_satements button_rest_9 = Waberers_button_satements.basic_state;
    private Waberers_button_satements button_rest_11 = Waberers_button_satements.basic_state;
    private Waberers_button_satements button_rest_24 = Waberers_button_satements.basic_state;
    private Waberers_button_satements button_rest_45 = Waberers_button_satements.basic_state;
    /**
     * Button currently selected, or null. When set, ShowPlanningTime hands over to
     * show_calculated_times, so the text fields show the planned rest for this button instead of
     * the live break or rest; it is cleared at the start of each pressed_button message and set
     * again only if the tapped button reached the pressed state.
     */
    private Waberers_pressed_button actual_pressed_button = null;

    /**
     * When true, myLog and myLoge write their lines; group is the tag they use when no other tag
     * is given.
     */
    Boolean debug = true;
    String group = "WaberersOverView_rest_planning";

    /**
     * Keys under which newInstance stores its two strings in the fragment's arguments Bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Passes the layout to the Fragment constructor; onCreateView below inflates the same layout
     * itself.
     */
    public WaberersOverView_rest_planning() {
        super(R.layout.fragment_waberers_over_view_rest_planning);
    }

    /**
     * Factory that builds the fragment and attaches both strings as its arguments Bundle under
     * ARG_PARAM1 and ARG_PARAM2.
     */
    public static WaberersOverView_rest_planning newInstance(String param1, String param2) {
        WaberersOverView_rest_planning fragment = new WaberersOverView_rest_planning();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler must exist before the two messages are sent, because both send methods
        // return without doing anything while the shared handler is null. The messages are only
        // queued here and run later on the main looper; any case that calls getView() while it
        // still returns null ends in an exception that the handler's catch discards.
        createhandler();
        sendmessagetohandler_Waberers_rest_planning(CGlobalHandlerTypes.ShowPlanningTime);
        sendmessagetohandler_Waberers_rest_planning(CGlobalHandlerTypes.ShowFunctionButtons);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_waberers_over_view_rest_planning, container, false);

        return view;
    }

    @Override
    public void onDestroy() {
        myLog("onDestroy");
        // Pending display messages are removed before the shared handler is cleared, so none of
        // the queued ones runs after destruction; from then on the send methods drop every new
        // message, including one a click worker thread posts when it finishes.
        if (Waberers_planning.handler_rest_planning != null)
            Waberers_planning.handler_rest_planning.removeCallbacksAndMessages(null);
        Waberers_planning.handler_rest_planning = null;
        super.onDestroy();
    }

    /**
     * Discards any handler left in the shared field together with its queued messages, then
     * installs a new main-looper Handler whose handleMessage dispatches on the message type.
     */
    private void createhandler() {

        if (Waberers_planning.handler_rest_planning != null)
            Waberers_planning.handler_rest_planning.removeCallbacksAndMessages(null);
        Waberers_planning.handler_rest_planning = null;

        if (Waberers_planning.handler_rest_planning == null) {

            myLog("createhandler");

            // Bound to the main looper so handleMessage runs on the UI thread whatever thread sent
            // the message, which is what lets the click worker threads post view updates.
            Waberers_planning.handler_rest_planning = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message mesg) {

                    // The send methods put the enum's ordinal into what, and this line maps it
                    // back through CGlobalHandlerTypes.values, so the lookup is correct only while
                    // that array lists the types in ordinal order.
                    CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[mesg.what];
                    myLog("handlerTypes = " + handlerTypes.name());

                    // Any exception in a case, such as a null getView() or a missing event field,
                    // ends that message silently, and messages the case had not yet posted are
                    // never queued.
                    try {
                        switch (handlerTypes) {
                            // Sent by a button's worker thread with a Waberers_button_Str naming
                            // the tapped button and its new state; a message without that object
                            // is ignored.
                            case pressed_button:

                                Waberers_button_Str waberers_button_str = (Waberers_button_Str) mesg.obj;
                                if (waberers_button_str == null)
                                    break;

                                myLog("waberers_pressed_button = " + waberers_button_str.waberers_pressed_button.name()
                                        + " waberers_button_satement = " + waberers_button_str.waberers_button_satement.name());

                                // Views are looked up on every message instead of being cached, so
                                // each message works on whatever view the fragment has at that
                                // moment.
                                ImageView rest_9h_button = (ImageView) getView().findViewById(R.id.button_rest_9h);
                                ImageView rest_11h_button = (ImageView) getView().findViewById(R.id.button_rest_11h);
                                ImageView rest_24h_button = (ImageView) getView().findViewById(R.id.button_rest_24h);
                                ImageView rest_45h_button = (ImageView) getView().findViewById(R.id.button_rest_45h);

                                // Cleared first so that, if the tapped button did not reach
                                // pressed, no button counts as selected and the case falls back to
                                // the live plan at its end.
                                actual_pressed_button = null;

                                // reset the buttons to their basic image
                                if (!waberers_button_str.waberers_pressed_button.equals(Waberers_pressed_button.button_rest_9)) {
                                    rest_9h_button.setImageResource(R.drawable.restplanning_piheno_gomb_9h);
                                    button_rest_9 = Waberers_button_satements.basic_state;
                                }
                                if (!waberers_button_str.waberers_pressed_button.equals(Waberers_pressed_button.button_rest_11)) {
                                    rest_11h_button.setImageResource(R.drawable.restplanning_piheno_gomb_11h);
                                    button_rest_11 = Waberers_button_satements.basic_state;
                                }
                                if (!waberers_button_str.waberers_pressed_button.equals(Waberers_pressed_button.button_rest_24)) {
                                    rest_24h_button.setImageResource(R.drawable.restplanning_piheno_gomb_24h);
                                    button_rest_24 = Waberers_button_satements.basic_state;
                                }
                                if (!waberers_button_str.waberers_pressed_button.equals(Waberers_pressed_button.button_rest_45)) {
                                    rest_45h_button.setImageResource(R.drawable.restplanning_piheno_gomb_45h);
                                    button_rest_45 = Waberers_button_satements.basic_state;
                                }

                                // Only the tapped button is handled here. Example: tapping 11h
                                // while 9h is selected first resets 9h to its basic image and
                                // state above, then shows the selected 11h image if the message
                                // carries pressed, leaving 11h as the only selected button.
                                switch (waberers_button_str.waberers_pressed_button) {
                                    case button_rest_9:
                                        // A state other than pressed shows the basic image but
                                        // leaves button_rest_9 holding the state the worker thread
                                        // stored, so the next tap advances from that state.
                                        if (waberers_button_str.waberers_button_satement.equals(Waberers_button_satements.pressed)) {
                                            rest_9h_button.setImageResource(R.drawable.restplanning_piheno_gomb_kivalasztott_9h);
                                            button_rest_9 = Waberers_button_satements.pressed;
                                            actual_pressed_button = Waberers_pressed_button.button_rest_9;
                                        } else
                                            rest_9h_button.setImageResource(R.drawable.restplanning_piheno_gomb_9h);
                                        break;
                                    case button_rest_11:
                                        if (waberers_button_str.waberers_button_satement.equals(Waberers_button_satements.pressed)) {
                                            rest_11h_button.setImageResource(R.drawable.restplanning_piheno_gomb_kivalasztott_11h);
                                            button_rest_11 = Waberers_button_satements.pressed;
                                            actual_pressed_button = Waberers_pressed_button.button_rest_11;
                                        } else
                                            rest_11h_button.setImageResource(R.drawable.restplanning_piheno_gomb_11h);
                                        break;
                                    case button_rest_24:
                                        if (waberers_button_str.waberers_button_satement.equals(Waberers_button_satements.pressed)) {
                                            rest_24h_button.setImageResource(R.drawable.restplanning_piheno_gomb_kivalasztott_24h);
                                            button_rest_24 = Waberers_button_satements.pressed;
                                            actual_pressed_button = Waberers_pressed_button.button_rest_24;
                                        } else
                                            rest_24h_button.setImageResource(R.drawable.restplanning_piheno_gomb_24h);
                                        break;
                                    case button_rest_45:
                                        if (waberers_button_str.waberers_button_satement.equals(Waberers_button_satements.pressed)) {
                                            rest_45h_button.setImageResource(R.drawable.restplanning_piheno_gomb_kivalasztott_45h);
                                            button_rest_45 = Waberers_button_satements.pressed;
                                            actual_pressed_button = Waberers_pressed_button.button_rest_45;
                                        } else
                                            rest_45h_button.setImageResource(R.drawable.restplanning_piheno_gomb_45h);
                                        break;
                                    default:
                                        break;
                                }

                                // A selection posts show_calculated_times; with none,
                                // ShowPlanningTime is posted to return to the live break or rest
                                // view. Either runs after this message finishes, in queue order.
                                if (actual_pressed_button != null) {
                                    myLog("actual_pressed_button = " + actual_pressed_button.name());
                                    sendmessagetohandler_Waberers_rest_planning(CGlobalHandlerTypes.show_calculated_times);
                                    break;
                                }

                                sendmessagetohandler_Waberers_rest_planning(CGlobalHandlerTypes.ShowPlanningTime);

                                break;

                            // Live view of the current break or rest. Nothing is updated while
                            // CGlobalDatas.lock_showing_results is set, and a selected button
                            // redirects to the planned-rest view instead.
                            case ShowPlanningTime:

                                if (CGlobalDatas.lock_showing_results)
                                    break;

                                if (actual_pressed_button != null) {
                                    sendmessagetohandler_Waberers_rest_planning(CGlobalHandlerTypes.show_calculated_times);
                                    break;
                                }

                                // The same four text fields are also written by
                                // show_calculated_times; whichever of the two messages ran last
                                // decides what they show.
                                TextView breaktimetype = (TextView) getView().findViewById(R.id.overview_type_of_rested_breaktime);
                                TextView rest_time = (TextView) getView().findViewById(R.id.overview_rested_breaktime);
                                TextView date_text = (TextView) getView().findViewById(R.id.date_end_of_actual_break_rest);
                                TextView endtime = (TextView) getView().findViewById(R.id.time_end_of_actual_break_rest);

                                // With no current event, or one whose code is neither d_break nor
                                // rest, the four text fields are emptied and only the limit icons
                                // are refreshed.
                                if ((MGlobalDriverData.event == null) || ((!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break)) && (!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest)))) {

                                    breaktimetype.setText("");
                                    rest_time.setText("");
                                    date_text.setText("");
                                    endtime.setText("");

                                    sendmessagetohandler_Waberers_rest_planning(CGlobalHandlerTypes.show_limits);

                                    break;

                                }

                                // Date and hour-minute of the expected end of the break or rest,
                                // in the time zone of MSettings.VehicleHostCountryCode and, for
                                // the date, in the MSettings.LocalLanguage locale.
                                date_text.setText(CAccessories.DatetoyyyyMMdd(
                                        MGlobalDriverData.suspected_break_rest_stop_time,
                                        new Locale(MSettings.LocalLanguage),
                                        CToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
                                endtime.setText(MAccessories.Hour_Minutes(
                                        MGlobalDriverData.suspected_break_rest_stop_time,
                                        MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));

                                // Length of the expected break or rest, formatted from seconds by
                                // MAccessories.SecToTime.
                                breaktimetype.setText(MAccessories.SecToTime(MGlobalDriverData.suspected_break_rest_time));

                                // Signed difference in seconds from
                                // CAccessories.DatesSubtructInRealSecSigned, with the expected end
                                // time as first argument and the current UTC time as second.
                                int rest =
                                        CAccessories.DatesSubtructInRealSecSigned(
                                                MGlobalDriverData.suspected_break_rest_stop_time,
                                                CAccessories.CalendarNowUTC());

                                // A negative difference shows the MMay_start string, clears the
                                // length text and puts the current date and time in place of the
                                // end; otherwise the difference itself is formatted as the
                                // remaining time.
                                if (rest < 0) {

                                    rest_time.setText(getString(R.string.MMay_start));
                                    breaktimetype.setText("");

                                    date_text.setText(CAccessories.DatetoyyyyMMdd(
                                            CAccessories.CalendarNowUTC(),
                                            new Locale(MSettings.LocalLanguage),
                                            CToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
                                    endtime.setText(MAccessories.Hour_Minutes(
                                            CAccessories.CalendarNowUTC(),
                                            MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
                                } else
                                    rest_time.setText(MAccessories.SecToTime(rest));

                                // Each pass also refreshes the limit icons, queued as a separate
                                // message.
                                sendmessagetohandler_Waberers_rest_planning(CGlobalHandlerTypes.show_limits);

                                break;

                            // Wires the four buttons; in this code it is sent only from onCreate.
                            // Every listener follows the same pattern, differing only in the state
                            // field it advances and the button it reports.
                            case ShowFunctionButtons:

                                ImageView Button_rest_9h_overview = (ImageView) getView().findViewById(R.id.button_rest_9h);

                                Button_rest_9h_overview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Taps are ignored while Prell is set; the flag is set
                                        // here on the UI thread before the worker starts, so a
                                        // second tap arriving before the worker runs is already
                                        // blocked.
                                        if (Prell)
                                            return;
                                        Prell = true;
                                        // The worker thread only advances the state and posts it
                                        // back; the view itself changes only in the pressed_button
                                        // case on the main thread.
                                        new Thread(new Runnable() {
                                            public void run() {

                                                // Moves the 9h button to the state whose code is one
                                                // higher than its current one; which states exist
                                                // and what follows the last one is decided by
                                                // Waberers_button_satements.GetValue.
                                                button_rest_9 = Waberers_button_satements.GetValue(button_rest_9.getCode() + 1);

                                                myLog("button_rest_9 = " + button_rest_9.name());

                                                sendmessagetohandler_Waberers_rest_planning(CGlobalHandlerTypes.pressed_button, new Waberers_button_Str(Waberers_pressed_button.button_rest_9, button_rest_9));

                                                // 1 mp immunitás
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                // Released after the sleep even when it is
                                                // interrupted, because the catch only prints the
                                                // stack trace.
                                                Prell = false;
                                            }
                                        }).start();

                                    }
                                });


                                // Same tap handling as the 9h button, advancing button_rest_11 and
                                // reporting Waberers_pressed_button.button_rest_11.
                                ImageView Button_rest_11h_overview = (ImageView) getView().findViewById(R.id.button_rest_11h);

                                Button_rest_11h_overview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (Prell)
                                            return;
                                        Prell = true;
                                        new Thread(new Runnable() {
                                            public void run() {

                                                button_rest_11 = Waberers_button_satements.GetValue(button_rest_11.getCode() + 1);

                                                myLog("button_rest_11 = " + button_rest_11.name());

                                                sendmessagetohandler_Waberers_rest_planning(CGlobalHandlerTypes.pressed_button, new Waberers_button_Str(Waberers_pressed_button.button_rest_11, button_rest_11));

                                                // 1 mp immunitás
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


                                // Same tap handling as the 9h button, advancing button_rest_24 and
                                // reporting Waberers_pressed_button.button_rest_24.
                                ImageView Button_rest_24h_overview = (ImageView) getView().findViewById(R.id.button_rest_24h);

                                Button_rest_24h_overview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (Prell)
                                            return;
                                        Prell = true;
                                        new Thread(new Runnable() {
                                            public void run() {

                                                button_rest_24 = Waberers_button_satements.GetValue(button_rest_24.getCode() + 1);

                                                myLog("button_rest_24 = " + button_rest_24.name());

                                                sendmessagetohandler_Waberers_rest_planning(CGlobalHandlerTypes.pressed_button, new Waberers_button_Str(Waberers_pressed_button.button_rest_24, button_rest_24));

                                                // 1 mp immunitás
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

                                // Same tap handling as the 9h button, advancing button_rest_45 and
                                // reporting Waberers_pressed_button.button_rest_45.
                                ImageView Button_rest_45h_overview = (ImageView) getView().findViewById(R.id.button_rest_45h);

                                Button_rest_45h_overview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (Prell)
                                            return;
                                        Prell = true;
                                        new Thread(new Runnable() {
                                            public void run() {

                                                button_rest_45 = Waberers_button_satements.GetValue(button_rest_45.getCode() + 1);

                                                myLog("button_rest_45 = " + button_rest_45.name());

                                                sendmessagetohandler_Waberers_rest_planning(CGlobalHandlerTypes.pressed_button, new Waberers_button_Str(Waberers_pressed_button.button_rest_45, button_rest_45));

                                                // 1 mp immunitás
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

                                break;

                            // Refreshes the limit icons from the current event; with no event the
                            // icons keep whatever visibility they already had.
                            case show_limits:

                                if (MGlobalDriverData.event != null) {
                                    ImageView elongated_drive_time_1 = (ImageView) getView().findViewById(R.id.no_extended_driving_time1);
                                    ImageView elongated_drive_time_2 = (ImageView) getView().findViewById(R.id.no_extended_driving_time2);

                                    // Icon count follows the value: 1 shows the first icon, 2
                                    // shows both, and any other value, including 0 or anything
                                    // above 2, hides both.
                                    switch (MGlobalDriverData.event.lehetseges_meghosszabbitott_napivezetesiido_szama) {
                                        case 1:
                                            elongated_drive_time_1.setVisibility(View.VISIBLE);
                                            elongated_drive_time_2.setVisibility(View.INVISIBLE);
                                            break;
                                        case 2:
                                            elongated_drive_time_1.setVisibility(View.VISIBLE);
                                            elongated_drive_time_2.setVisibility(View.VISIBLE);
                                            break;
                                        default:
                                            elongated_drive_time_1.setVisibility(View.INVISIBLE);
                                            elongated_drive_time_2.setVisibility(View.INVISIBLE);
                                            break;
                                    }

                                    ImageView reduced_daily_rest_no_1 = (ImageView) getView().findViewById(R.id.no_reduced_daily_rest1);
                                    ImageView reduced_daily_rest_no_2 = (ImageView) getView().findViewById(R.id.no_reduced_daily_rest2);
                                    ImageView reduced_daily_rest_no_3 = (ImageView) getView().findViewById(R.id.no_reduced_daily_rest3);


                                    // Icons fill from the third one backwards: 1 shows only the
                                    // third, 2 the second and third, 3 all three, and any other
                                    // value hides all three.
                                    switch (MGlobalDriverData.event.no_reduced_daily_rest) {
                                        case 1:
                                            reduced_daily_rest_no_1.setVisibility(View.INVISIBLE);
                                            reduced_daily_rest_no_2.setVisibility(View.INVISIBLE);
                                            reduced_daily_rest_no_3.setVisibility(View.VISIBLE);
                                            break;
                                        case 2:
                                            reduced_daily_rest_no_1.setVisibility(View.INVISIBLE);
                                            reduced_daily_rest_no_2.setVisibility(View.VISIBLE);
                                            reduced_daily_rest_no_3.setVisibility(View.VISIBLE);
                                            break;
                                        case 3:
                                            reduced_daily_rest_no_1.setVisibility(View.VISIBLE);
                                            reduced_daily_rest_no_2.setVisibility(View.VISIBLE);
                                            reduced_daily_rest_no_3.setVisibility(View.VISIBLE);
                                            break;
                                        default:
                                            reduced_daily_rest_no_1.setVisibility(View.INVISIBLE);
                                            reduced_daily_rest_no_2.setVisibility(View.INVISIBLE);
                                            reduced_daily_rest_no_3.setVisibility(View.INVISIBLE);
                                            break;
                                    }
                                }

                                break;

                            // Planned-rest view for the selected button, whose end is the event's
                            // start_main plus the button's fixed rest length. The limit icons are
                            // queued first, so they refresh even when the rest of this case
                            // returns early, and this case does not check lock_showing_results.
                            case show_calculated_times:

                                sendmessagetohandler_Waberers_rest_planning(CGlobalHandlerTypes.show_limits);

                                if ((actual_pressed_button == null) || (MGlobalDriverData.event == null))
                                    break;

                                TextView breaktimetype_rest_button = (TextView) getView().findViewById(R.id.overview_type_of_rested_breaktime);
                                TextView rest_time_rest_button = (TextView) getView().findViewById(R.id.overview_rested_breaktime);
                                TextView date_text_rested_button = (TextView) getView().findViewById(R.id.date_end_of_actual_break_rest);
                                TextView endtime_rested_button = (TextView) getView().findViewById(R.id.time_end_of_actual_break_rest);

                                // The default covers button_rest_9 and any value not listed below;
                                // the other three buttons each pick their own MAETRConstants
                                // length in seconds.
                                int sec_rest = MAETRConstants.reduced_daily_rest_t;

                                switch (actual_pressed_button) {
                                    case button_rest_24:
                                        sec_rest = MAETRConstants.reduced_weekly_rest_t;
                                        break;
                                    case button_rest_11:
                                        sec_rest = MAETRConstants.daily_rest_t;
                                        break;
                                    case button_rest_45:
                                        sec_rest = MAETRConstants.weekly_rest_t;
                                        break;
                                }

                                // Outside a d_break or rest event the four planned values are
                                // emptied, as in the live view.
                                if ((!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break)) && (!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest))) {

                                    breaktimetype_rest_button.setText("");
                                    rest_time_rest_button.setText("");
                                    date_text_rested_button.setText("");
                                    endtime_rested_button.setText("");

                                    break;
                                }

                                // The planned end is start_main moved forward by sec_rest seconds
                                // through CAccessories.DatesAddSec, shown in the same zone and
                                // locale as the live view; for example, a length of 36000 seconds
                                // from a start_main of 22:00 would show 08:00 on the next date.
                                date_text_rested_button.setText(CAccessories.DatetoyyyyMMdd(
                                        CAccessories.DatesAddSec(MGlobalDriverData.event.start_main, sec_rest),
                                        new Locale(MSettings.LocalLanguage),
                                        CToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));

                                endtime_rested_button.setText(MAccessories.Hour_Minutes(
                                        CAccessories.DatesAddSec(MGlobalDriverData.event.start_main, sec_rest),
                                        MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));

                                // The length text shows the fixed rest length of the selection,
                                // not the event's expected length.
                                breaktimetype_rest_button.setText(MAccessories.SecToTime(sec_rest));

                                // Same signed difference as the live view, taken between the
                                // planned end and now; unlike the live view, a negative result
                                // leaves the planned end date and time on screen and only replaces
                                // the remaining time with MMay_start.
                                int rest_rested_button = CAccessories.DatesSubtructInRealSecSigned(
                                        CAccessories.DatesAddSec(MGlobalDriverData.event.start_main, sec_rest),
                                        CAccessories.CalendarNowUTC());

                                if (rest_rested_button < 0)
                                    rest_time_rest_button.setText(getString(R.string.MMay_start));
                                else
                                    rest_time_rest_button.setText(MAccessories.SecToTime(rest_rested_button));

                                break;
                        }

                    } catch (Exception ex) {
                        // errors are ignored
                    }
                }
            };
        }
    }

    /**
     * Queues a message with no payload, carrying the type as its ordinal in what. It does nothing
     * while the shared handler is null, which covers the time before createhandler and after
     * onDestroy.
     */
    private void sendmessagetohandler_Waberers_rest_planning(CGlobalHandlerTypes type) {

        if (Waberers_planning.handler_rest_planning == null)
            return;

        Message msg = Waberers_planning.handler_rest_planning.obtainMessage();
        msg.what = type.ordinal();
        Waberers_planning.handler_rest_planning.sendMessage(msg);

    }

    /**
     * Same as the one-argument form but attaches the button payload in obj; the click worker
     * threads call it, and the message is still handled on the main looper.
     */
    private void sendmessagetohandler_Waberers_rest_planning(CGlobalHandlerTypes type, Waberers_button_Str waberers_button_str) {

        if (Waberers_planning.handler_rest_planning == null)
            return;

        Message msg = Waberers_planning.handler_rest_planning.obtainMessage();
        msg.what = type.ordinal();
        msg.obj = waberers_button_str;
        Waberers_planning.handler_rest_planning.sendMessage(msg);

    }

    /**
     * Writes at error level through android.util.Log when debug is true.
     */
    private void myLoge(String Group, String Text)
    {
        if (debug) {
            Log.e(Group, Text);
        }
    }

    /**
     * Error-level log under the fragment's own tag.
     */
    private void myLoge(String Text)
    {
        if (debug) {
            myLoge(group, Text);
        }
    }

    /**
     * Sends the line to LAccessories.myLog and also to logcat at error level through myLoge, so
     * each debug line is written to both.
     */
    private void myLog(String Group, String Text)
    {
        if (debug) {
            LAccessories.myLog(Group, Text);
            myLoge(Group, Text);
        }
    }

    /**
     * Logs under the fragment's tag; every log call in this fragment goes through this form.
     */
    private void myLog(String Text)
    {
        if (debug) {
            myLog(group, Text);
        }
    }
}
