/*
 * Shows one step of a step-by-step introduction as a fragment with three controls, each of which
 * forwards its own button message to the introduction's handler. The listeners are not attached in
 * onCreateView. The fragment rebuilds a main-looper Handler kept in a static field of
 * Step_by_step_introduce and queues a show_data message to it. That handler then looks up the
 * views when the message runs. One volatile flag, Prell, is shared by all three listeners, so a
 * tap within about one second of the last accepted tap is ignored. onDestroyView clears the
 * handler so queued messages cannot reach views that are gone.
 */
package eu.renvirel.wtcd.minimanager.introductions.Step_by_step;

import static eu.renvirel.wtcd.minimanager.introductions.Step_by_step.Step_by_step_introduce.handler_step_by_step_introduce;
import static eu.renvirel.wtcd.minimanager.introductions.Step_by_step.Step_by_step_introduce.handler_step_by_step_webshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

@SuppressWarnings("ALL")
public class Step_by_step_webshop extends Fragment {

    /**
     * Copied from CGlobalDatas.Debug_version once, when the fragment object is built; every log
     * helper below checks it, and with it false nothing is logged.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Tag under which this fragment's log lines are written.
     */
    String group = "Step_by_step_demo_rest_times";

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Tap lock shared by all three listeners. It is set on the main thread when a tap is accepted
     * and cleared by a background thread after a one-second sleep. volatile makes that background
     * write visible to the main thread's next check.
     */
    private volatile Boolean Prell = false;
    public Step_by_step_webshop() {
        // Required empty public constructor
    }

    /**
     * Puts both strings into the arguments Bundle rather than into fields, because the system
     * recreates fragments through the empty constructor and restores only their arguments.
     */
    public static Step_by_step_webshop newInstance(String param1, String param2) {
        Step_by_step_webshop fragment = new Step_by_step_webshop();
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
        // Builds the handler and queues a first show_data. onCreateView rebuilds the handler right
        // after this, and createhandler clears the old handler's queue, so if this show_data is
        // still pending it is removed unrun.
        createhandler();
        sendmessagetohandler_this(CGlobalHandlerTypes.show_data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Rebuilt on every view creation, including after onDestroyView set it to null.
        // sendMessage only queues, so show_data runs on a later main-loop pass, after this method
        // has returned the inflated view.
        createhandler();
        sendmessagetohandler_this(CGlobalHandlerTypes.show_data);
        return inflater.inflate(R.layout.fragment_step_by_step_webshop, container,false);
    }


    /**
     * Drops all pending messages of any existing handler, then installs a new one bound to the
     * main looper, so handleMessage runs on the UI thread. Clearing the old queue first keeps a
     * stale show_data from running; the null check after the assignment always passes.
     */
    private void createhandler() {
        if (handler_step_by_step_webshop != null) handler_step_by_step_webshop.removeCallbacksAndMessages(null);
        handler_step_by_step_webshop = null;
        if (handler_step_by_step_webshop == null) {
            myLog("createhandler");
            handler_step_by_step_webshop = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    CGlobalHandlerTypes handlerTypes;

                    // The send helpers put the enum's ordinal into msg.what, and indexing
                    // CGlobalHandlerTypes.values with it turns the number back into a constant for
                    // the switch.
                    handlerTypes = CGlobalHandlerTypes.values[msg.what];
                    myLog("handlerTypes = " +  handlerTypes.name());


                    switch (handlerTypes) {

                        // Finds the three controls in the current view and sets their click
                        // listeners; a repeat show_data replaces the listeners instead of adding
                        // more.
                        case show_data:
                            // If getView() is null or a lookup fails, the exception ends show_data
                            // at that point and is swallowed, so any control not yet reached gets
                            // no listener from this pass.
                            try {
                                Button btn_load_demo_data = Objects.requireNonNull(getView()).findViewById(R.id.step_by_step_GDPR);
                                btn_load_demo_data.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(@NotNull View v) {
                                        // Worked case: a tap at 0 ms is accepted and sets Prell; a
                                        // tap on any of the three controls at 400 ms returns here;
                                        // once the 1000 ms sleep ends Prell is false and the next
                                        // tap goes through.
                                        if(Prell) return;
                                        Prell = true;
                                        // If the introduction's handler is null the message is
                                        // dropped, but the lock is still held for the second.
                                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_step_by_step_GDPR_button);
                                        // The sleep runs on its own thread so the main thread,
                                        // which calls this listener, is not blocked. Prell is
                                        // reset even when the sleep is interrupted, because the
                                        // catch only prints the stack trace.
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

                                // Same lock and timing as the first control; only the message sent
                                // differs.
                                Button btn_load_demo_data2 = Objects.requireNonNull(getView()).findViewById(R.id.step_by_step_subscribe);
                                btn_load_demo_data2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(@NotNull View v) {
                                        if(Prell) return;
                                        Prell = true;
                                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_step_by_step_subscribe_button);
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

                                // This control is a LinearLayout rather than a Button; any view
                                // accepts the same click listener.
                                LinearLayout btn_load_demo_data3 = Objects.requireNonNull(getView()).findViewById(R.id.step_by_step_buy_devicet_id);
                                btn_load_demo_data3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(@NotNull View v) {
                                        if(Prell) return;
                                        Prell = true;
                                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_step_by_step_buy_device_button);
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


                            } catch (Exception ex) {}

                            break;
                        // Every other message type is only logged above and then ignored.
                        default:
                            break;
                    }//switch
                }//handleMessage
            };
        }
    }

    @Override
    public void onDestroyView() {
        // Queued messages are removed and the field cleared so nothing reaches this fragment's
        // views after they are gone. The handler is created again in onCreateView.
        if (handler_step_by_step_webshop != null) handler_step_by_step_webshop.removeCallbacksAndMessages(null);
        handler_step_by_step_webshop = null;
        super.onDestroyView();
    }

    /**
     * Sends handlerTypes to the static handler of Step_by_step_introduce as its ordinal in what,
     * reusing a pooled Message where one is free. When that handler is null the call does nothing.
     */
    private void sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes handlerTypes) {
        if (handler_step_by_step_introduce == null) return;
        Message message;
        message = handler_step_by_step_introduce.obtainMessage();
        message.what = handlerTypes.ordinal();
        handler_step_by_step_introduce.sendMessage(message);
    }

    /**
     * Targets this fragment's own handler; sends made while it is null, such as between
     * onDestroyView and the next onCreateView, are dropped.
     */
    private void sendmessagetohandler_this(CGlobalHandlerTypes handlerTypes) {
        if (handler_step_by_step_webshop == null) return;
        Message message;
        message = handler_step_by_step_webshop.obtainMessage();
        message.what = handlerTypes.ordinal();
        handler_step_by_step_webshop.sendMessage(message);
    }

    /**
     * Writes at error level whatever the message, and only when debug is set.
     */
    private void myLoge(String tag, String message) {
        if (debug) Log.e(tag, message);
    }

    private void myLoge(String message) {
        if (debug) myLoge(group, message);
    }

    /**
     * Sends each debug line both to LAccessories.myLog and, through myLoge, to Logcat under the
     * given tag.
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
