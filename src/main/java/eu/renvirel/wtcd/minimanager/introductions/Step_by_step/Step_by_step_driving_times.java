/*
 * Fragment for the driving-times step. It shows a tappable layout, swaps the icon in demo mode,
 * and forwards each accepted tap to the step-by-step introduction screen as a
 * Push_driving_time_button message. Setup runs through a main-looper Handler kept in
 * Step_by_step_introduce.handler_step_by_step_driving_times. onCreate, or onViewCreated after that
 * field was cleared, creates the handler and posts show_data, and handling that message sets the
 * icon and the click listener. Taps are debounced with the Prell flag, which a short-lived
 * background thread resets one second after an accepted tap.
 */
package eu.renvirel.wtcd.minimanager.introductions.Step_by_step;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

public class Step_by_step_driving_times extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Debounce flag shared by the click listener and its reset thread. It is volatile so that the
     * reset written on the background thread is seen by the next click on the main thread.
     */
    private volatile Boolean Prell = false;
    /**
     * Captured once at construction; every logging helper below reads this copy rather than
     * CGlobalDatas.
     */
    Boolean debug = CGlobalDatas.Debug_version.booleanValue();
    String group = "Step_by_step_driving_times";



    public Step_by_step_driving_times() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Step_by_step_driving_times.
     */
    public static Step_by_step_driving_times newInstance(String param1, String param2) {
        Step_by_step_driving_times fragment = new Step_by_step_driving_times();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the plain constructor was used, and both params then stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // show_data is queued and runs on the main looper after onCreate returns. If getView() is
        // still null then, the catch in handleMessage absorbs the failure and the listener is not
        // set.
        createhandler();
        sendmessagetohandler_this(CGlobalHandlerTypes.show_data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_step_by_step_driving_times, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view recreated from the back stack gets no onCreate, so the handler cleared in
        // onDestroyView is set up again here and show_data is posted for the new view.
        if (Step_by_step_introduce.handler_step_by_step_driving_times == null) {
            createhandler();
            sendmessagetohandler_this(CGlobalHandlerTypes.show_data);
        }
    }

    /**
     * Drops pending messages of any previous handler before storing a new main-looper Handler in
     * the shared field, so stale show_data messages cannot run against this view.
     */
    private void createhandler() {
        if (Step_by_step_introduce.handler_step_by_step_driving_times != null) Step_by_step_introduce.handler_step_by_step_driving_times.removeCallbacksAndMessages(null);
        Step_by_step_introduce.handler_step_by_step_driving_times = null;
        if (Step_by_step_introduce.handler_step_by_step_driving_times == null) {
            {
                myLog("createhandler");
                Step_by_step_introduce.handler_step_by_step_driving_times = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(android.os.Message msg) {

                        // Senders put the enum ordinal in msg.what, and this maps it back. An
                        // out-of-range what throws before the try block.
                        CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
                        myLog("handlerTypes = " + handlerTypes.name());

                        switch (handlerTypes) {
                            case show_data:
                                try {
                                    // Only in demo mode is the icon replaced with
                                    // R.drawable.actionbar_menu_click; otherwise the layout keeps
                                    // its own image.
                                    if (CGlobalDatas.DemoMode) {
                                        ImageView imageView = (ImageView) getView().findViewById(R.id.step_by_step_driving_times_icon);
                                        imageView.setImageResource(R.drawable.actionbar_menu_click);
                                    }
                                    LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.step_by_step_driving_times_id);
                                    // Each show_data run installs a new listener, which replaces
                                    // any earlier one on the same layout.
                                    linearLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Taps at 0 ms and 400 ms send one
                                            // Push_driving_time_button message, because the flag
                                            // is still true at 400 ms. A tap at 1100 ms sends
                                            // another, because the thread started at 0 ms has
                                            // reset the flag after its 1000 ms sleep.
                                            if (Prell) return;
                                            Prell = true;
                                            // The flag is set before sending, so if the
                                            // introduction screen's handler is null, the tap is
                                            // still swallowed and the flag resets after one second
                                            // as usual.
                                            sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_driving_time_button);
                                            // Prell
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    myLog("step_by_step_driving_times_id");
                                                    try {
                                                        // Prell control
                                                        Thread.sleep(1000);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // The reset runs even when the sleep is interrupted,
                                                    // because the catch only prints the stack trace and
                                                    // falls through.
                                                    Prell = false;
                                                }
                                            }).start();

                                        }
                                    });
                                } catch (Exception ex) {
                                }
                                break;

                        }

                    }
                };
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the queue and the field stops messages from reaching the destroyed view. The
        // null is also what lets onViewCreated rebuild the handler for the next view.
        if (Step_by_step_introduce.handler_step_by_step_driving_times != null) Step_by_step_introduce.handler_step_by_step_driving_times.removeCallbacksAndMessages(null);
        Step_by_step_introduce.handler_step_by_step_driving_times = null;
        super.onDestroyView();
    }

    /**
     * Sends only the message type to the introduction screen's handler, and drops the message
     * silently when that handler is null.
     */
    private void sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes messagetyp) {
        if (Step_by_step_introduce.handler_step_by_step_introduce == null) return;
        Message msg = Step_by_step_introduce.handler_step_by_step_introduce.obtainMessage();
        msg.what = messagetyp.ordinal();
        Step_by_step_introduce.handler_step_by_step_introduce.sendMessage(msg);
    }

    private void sendmessagetohandler_this(CGlobalHandlerTypes messagetyp) {
        // Returns without effect once onDestroyView has cleared this fragment's handler.
        if (Step_by_step_introduce.handler_step_by_step_driving_times == null) return;
        Message msg = Step_by_step_introduce.handler_step_by_step_driving_times.obtainMessage();
        msg.what = messagetyp.ordinal();
        Step_by_step_introduce.handler_step_by_step_driving_times.sendMessage(msg);
    }


    private void myLoge(String Tag, String Text) {
        if (debug) Log.e(Tag, Text);
    }

    private void myLoge(String Text) {
        if (debug) myLoge(group, Text);
    }

    private void myLog(String Tag, String Text) {
        // In debug builds each message goes both to LAccessories.myLog and, through myLoge, to the
        // Android error log under the same tag.
        if (debug) {
            LAccessories.myLog(Tag, Text);
            myLoge(Tag, Text);
        }
    }

    private void myLog(String Text) {
        if (debug) myLog(group, Text);
    }

}
