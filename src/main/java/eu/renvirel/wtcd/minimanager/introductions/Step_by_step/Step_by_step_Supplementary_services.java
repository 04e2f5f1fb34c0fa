/*
 * Wires two tap targets in the supplementary-services step so that each press is forwarded to the
 * step-by-step introduction's main-thread handler. onCreate, and onCreateView when the shared
 * static slot is empty, build a handler in Step_by_step_introduce.handler_supplementary_services
 * and post show_data to it. Handling that message finds the two LinearLayouts in the inflated view
 * and sets their click listeners. Each click posts a CGlobalHandlerTypes ordinal to
 * handler_step_by_step_introduce. onDestroyView empties the slot, so the next onCreateView
 * rebuilds the handler and wires the new view.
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
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

public class Step_by_step_Supplementary_services extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * One debounce flag is shared by both buttons. A tap sets it and a background thread clears it
     * 1000 ms later, so a tap on either button within that second is dropped. It is volatile so
     * the main-thread check sees the clear made on the other thread.
     */
    private volatile Boolean Prell = false;

    /**
     * Read once when the fragment is constructed; it gates all four log helpers.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    String group = "Step_by_step_Supplementary_services";

    public static Step_by_step_Supplementary_services newInstance(String param1, String param2) {
        Step_by_step_Supplementary_services fragment = new Step_by_step_Supplementary_services();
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

        createhandler();
        // The message is queued, not run here. It is handled later on the main looper, when
        // getView() should return the inflated layout.
        sendmessagetohandler_this(CGlobalHandlerTypes.show_data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The handler is rebuilt and show_data posted again only when the slot is empty, as after
        // onDestroyView, so a recreated view gets its listeners. On first creation onCreate has
        // already filled the slot.
        if (Step_by_step_introduce.handler_supplementary_services == null) {
            createhandler();
            sendmessagetohandler_this(CGlobalHandlerTypes.show_data);
        }
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_step_by_step__supplementary_services, container, false);
    }

    /**
     * Discards any handler already in the shared slot, together with its pending messages, and
     * installs a fresh one bound to the main looper. Later posts therefore reach only the newest
     * handler.
     */
    private void createhandler() {
        if(Step_by_step_introduce.handler_supplementary_services!=null) {
            Step_by_step_introduce.handler_supplementary_services.removeCallbacksAndMessages(null);
        }
        Step_by_step_introduce.handler_supplementary_services=null;
        if (Step_by_step_introduce.handler_supplementary_services == null) {
            myLog("createhandler");
            Step_by_step_introduce.handler_supplementary_services = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // what carries an enum ordinal set by the send helpers, so sender and receiver
                    // must share the CGlobalHandlerTypes ordering. Types other than show_data are
                    // ignored.
                    CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
                    myLog("handlerTypes = " + handlerTypes.name());

                    switch (handlerTypes) {
                        case show_data:
                            // If the view is gone or a layout id is missing, getView() or the cast
                            // throws, and the empty catch leaves the buttons unwired.
                            try {
                                ((LinearLayout) getView().findViewById(R.id.step_by_step_supplementary_services_web))
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Example: a tap at 0 ms sets the flag and posts. A
                                                // tap at 500 ms returns here. The thread clears the
                                                // flag at about 1000 ms, so a tap at 1200 ms posts
                                                // again.
                                                if(Prell){
                                                    return;
                                                }
                                                Prell=true;
                                                // Dropped without effect when the introduction's
                                                // handler is not set, though the flag is still held
                                                // for the next second.
                                                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_step_by_step_supplementary_services_web_button);
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        myLog("Push_step_by_step_supplementary_services_we_button onclick");
                                                        try {
                                                            // If the sleep is interrupted, the trace is printed
                                                            // and the flag is cleared at once.
                                                            Thread.sleep(1000);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                        Prell=false;
                                                    }
                                                }).start();
                                            }
                                        });
                                ((LinearLayout) getView().findViewById(R.id.step_by_step_supplementary_services_laws))
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Same debounce as the web button, on the same flag;
                                                // only the posted type differs.
                                                if(Prell){
                                                    return;
                                                }
                                                Prell=true;
                                                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_step_by_step_supplementary_services_laws_button);
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        myLog("wait_for_usb onclick");
                                                        try {
                                                            Thread.sleep(1000);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                        Prell=false;
                                                    }
                                                }).start();

                                            }
                                        });
                            } catch (Exception e) {

                            }
                            break;
                        default:
                            break;
                    }

                }
            };
        }
    }

    public void onDestroyView() {
        // Removing pending callbacks before dropping the reference keeps a queued show_data from
        // running against this destroyed view.
        if(Step_by_step_introduce.handler_supplementary_services!=null) {
            Step_by_step_introduce.handler_supplementary_services.removeCallbacksAndMessages(null);
        }
        // Nulling the slot is what makes the next onCreateView rebuild the handler.
        Step_by_step_introduce.handler_supplementary_services=null;
        super.onDestroyView();

    }


    /**
     * Sends a type to the introduction's handler as its ordinal in what, and does nothing when
     * that handler is not set.
     */
    private void sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes handlerTypes) {

        if (Step_by_step_introduce.handler_step_by_step_introduce == null) {
            return;
        }
        Message msg = Step_by_step_introduce.handler_step_by_step_introduce.obtainMessage();
        msg.what = handlerTypes.ordinal();
        Step_by_step_introduce.handler_step_by_step_introduce.sendMessage(msg);
    }


    /**
     * Posts to this fragment's own handler; a null slot means the message is dropped.
     */
    private void sendmessagetohandler_this(CGlobalHandlerTypes handlerTypes) {
        if (Step_by_step_introduce.handler_supplementary_services == null) {
            return;
        }
        Message msg = Step_by_step_introduce.handler_supplementary_services.obtainMessage();
        msg.what = handlerTypes.ordinal();
        Step_by_step_introduce.handler_supplementary_services.sendMessage(msg);
    }

    ////////////////////////////////////////////////////
    ///////////// logs /////////////////////
    ////////////////////////////////////////////////////
    private void myLoge(String group, String msg) {
        if (debug) {
            Log.e(group, msg);
        }
    }

    private void myLoge(String msg) {
        if (debug) {
            myLoge(group, msg);
        }
    }

    /**
     * Writes to both LAccessories.myLog and Log.e, only when debug is true.
     */
    private void myLog(String group, String msg) {
        if (debug) {
            LAccessories.myLog(group, msg);
            myLoge(group, msg);
        }
    }

    private void myLog(String msg) {
        if (debug) {
            myLog(group, msg);
        }
    }

}
