/*
 * Shows one page of the step-by-step introduction with a single tappable row, and passes a tap on
 * that row to the introduction's main handler. The fragment keeps its own main-thread Handler in a
 * static slot on Step_by_step_introduce. onCreate, or onViewCreated when the slot is empty, builds
 * that handler and posts show_data to it. Handling show_data sets a demo icon when
 * CGlobalDatas.DemoMode is on and then attaches the click listener. A click sends
 * Push_suggestion_inside_fines with the enum ordinal in what. onDestroyView drops queued messages
 * and empties the slot, so the next view must build a new handler.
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

public class Step_by_step_suggestion extends Fragment {
    /**
     * Bundle keys for the two optional string arguments. newInstance writes them and onCreate
     * reads them back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    // Blocks repeated clicks for a short time
    private volatile Boolean Prell = false;
    private String mParam1;
    private String mParam2;
    //Globale Variabeln
    Boolean debug = CGlobalDatas.Debug_version.booleanValue();
    /**
     * Tag used by the one-argument myLog and myLoge overloads.
     */
    String group = "Step_by_step_suggestion";

    /**
     * Fragments need a public no-argument constructor so the system can recreate them, so
     * arguments are passed through newInstance instead.
     */
    public Step_by_step_suggestion() {

    }

    /**
     * Stores both values in the arguments Bundle rather than in fields, so onCreate can read them
     * back after the fragment is recreated.
     */
    public static Step_by_step_suggestion newInstance(String param1, String param2) {
        Step_by_step_suggestion fragment = new Step_by_step_suggestion();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was made with the plain constructor, and both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Builds a new handler for this page and then queues show_data. The message is handled
        // later on the main looper, not inside onCreate.
        createhandler();
        sendmessagetohandler_this(CGlobalHandlerTypes.show_data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_step_by_step_suggestion, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view recreated from the back stack gets no onCreate, so the handler cleared in
        // onDestroyView is set up again here and show_data is posted for the new view.
        if(Step_by_step_introduce.handler_step_by_step_suggestion == null) {
            createhandler();
            sendmessagetohandler_this(CGlobalHandlerTypes.show_data);
        }
    }

    private void createhandler()
    {
        // Any earlier handler in the shared slot has its queued messages dropped before it is
        // replaced, so a stale show_data cannot run against an old view.
        if(Step_by_step_introduce.handler_step_by_step_suggestion != null) {
            Step_by_step_introduce.handler_step_by_step_suggestion.removeCallbacksAndMessages(null);
            Step_by_step_introduce.handler_step_by_step_suggestion = null;
        }
        // Always true after the block above, so every call builds a new handler.
        if(Step_by_step_introduce.handler_step_by_step_suggestion == null) {
            myLog("createhandler");
            // Bound to the main looper, so handleMessage and its view work run on the UI thread
            // whichever thread posts the message.
            Step_by_step_introduce.handler_step_by_step_suggestion = new Handler(Looper.getMainLooper())
            {
                @Override
                public void handleMessage(Message mesg)
                {
                    CGlobalHandlerTypes handlerTypes;
                    // Turns what back into an enum by indexing CGlobalHandlerTypes.values,
                    // matching the ordinal the send methods write. For example, sending show_data
                    // stores show_data.ordinal(), and this lookup yields show_data again.
                    handlerTypes = CGlobalHandlerTypes.values[mesg.what];
                    myLog("handlerTypes = " + handlerTypes.name());
                    switch(handlerTypes)
                    {
                        case show_data:
                            // Any exception here, such as getView() returning null or a missing
                            // id, is swallowed and leaves the row without a listener.
                            try {
                                //Demo: Samle Pic:
                                if (CGlobalDatas.DemoMode)
                                {
                                    ImageView img = (ImageView) getView().findViewById(R.id.step_by_step_suggestion_icon_id);
                                    img.setImageResource(R.drawable.fines_click_128);
                                }
                                LinearLayout button_view = (LinearLayout) getView().findViewById(R.id.step_by_step_suggestion_id);
                                button_view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Prell gates clicks. A tap at 0 ms sets it and sends the
                                        // message, and later taps return here with nothing sent
                                        // until the worker thread clears the flag about 1000 ms
                                        // later.
                                        if(Prell) {
                                            return;
                                        }
                                        Prell = true;
                                        // Sent before the delay thread starts, so the first tap
                                        // goes out at once. Nothing is sent while the introduction
                                        // handler is null.
                                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_suggestion_inside_fines);
                                        Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                myLog("Push_used_vehicles_button");
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                // Written from the worker thread. volatile makes the
                                                // cleared flag visible to the next click on the UI
                                                // thread.
                                                Prell = false;
                                            }
                                        });
                                        thread.start();
                                    }
                                });
                            }
                            catch (Exception e) {
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

        }
    }

    @Override
    public void onDestroyView()
    {
        // Pending messages are removed and the slot is nulled before the view goes away, so no
        // queued show_data looks up views after this. onViewCreated later sees the null and
        // rebuilds the handler.
        if(Step_by_step_introduce.handler_step_by_step_suggestion != null) {
            Step_by_step_introduce.handler_step_by_step_suggestion.removeCallbacksAndMessages(null);
        }
        Step_by_step_introduce.handler_step_by_step_suggestion = null;
        super.onDestroyView();
    }

    //Message senden aktive Klasse Huupt
    private void sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes handlertypes)
    {
        // With no introduction handler the event is silently dropped.
        if(Step_by_step_introduce.handler_step_by_step_introduce == null)
        {
        }
        else {
            Message msg = Step_by_step_introduce.handler_step_by_step_introduce.obtainMessage();
            msg.what = handlertypes.ordinal();
            Step_by_step_introduce.handler_step_by_step_introduce.sendMessage(msg);
        }
    }

    //Message an mich Fragmnt
    private void sendmessagetohandler_this(CGlobalHandlerTypes handlertypes)
    {
        // With no handler of its own in the slot, the message is silently dropped.
        if(Step_by_step_introduce.handler_step_by_step_suggestion == null)
        {
        }
        else {
            Message msg = Step_by_step_introduce.handler_step_by_step_suggestion.obtainMessage();
            msg.what = handlertypes.ordinal();
            Step_by_step_introduce.handler_step_by_step_suggestion.sendMessage(msg);
        }
    }

    //Log
    private void myLoge(String datastring1, String datastring2) {
        // Log.e is written only when debug is set, and every message routed through myLog reaches
        // it.
        if (debug) {
            Log.e(datastring1, datastring2);
        }
    }

    private void myLoge(String datastring2) {
        if (debug) {
            myLoge(group, datastring2);
        }
    }

    private void myLog(String datastring1, String datastring2) {
        if (debug) {
            // Each debug message goes both to LAccessories.myLog and to Log.e under the same tag.
            LAccessories.myLog(datastring1, datastring2);
            myLoge(datastring1, datastring2);
        }
    }
    private void myLog(String datastring2) {
        if (debug) {
            myLog(group, datastring2);
        }
    }
}
