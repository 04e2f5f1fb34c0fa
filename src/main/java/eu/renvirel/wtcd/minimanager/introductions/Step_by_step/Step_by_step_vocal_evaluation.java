/*
 * Shows the vocal-evaluation step of the introduction with two tappable rows. One sends
 * Push_vocal_general_evaluation_after_evaluation_button and the other
 * Push_vocal_general_evaluation_inside_fines to the introduction's handler. A main-thread Handler
 * kept in a static slot on Step_by_step_introduce is rebuilt in onCreate and again in
 * onCreateView, each time posting show_data. Handling that message attaches both click listeners.
 * The two rows share one Prell flag, so a tap on either blocks both for about a second.
 * onDestroyView drops pending messages and clears the slot.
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

public class Step_by_step_vocal_evaluation extends Fragment {
    /**
     * Bundle keys for the two optional string arguments, written by newInstance and read in
     * onCreate.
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
    String group = "Step_by_step_vocal_evaluation";

    /**
     * Empty public constructor required so the system can recreate the fragment.
     */
    public Step_by_step_vocal_evaluation() {

    }

    /**
     * Arguments go into the Bundle so they survive recreation and onCreate can read them.
     */
    public static Step_by_step_vocal_evaluation newInstance(String param1, String param2) {
        Step_by_step_vocal_evaluation fragment = new Step_by_step_vocal_evaluation();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both params stay null when no arguments Bundle was set.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // First handler and show_data; the next createhandler call in onCreateView removes this
        // message before it runs.
        createhandler();
        sendmessagetohandler_this(CGlobalHandlerTypes.show_data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs before inflation. The show_data queued here is handled only after this method has
        // returned, because both run on the main looper and the message waits in its queue.
        createhandler();
        sendmessagetohandler_this(CGlobalHandlerTypes.show_data);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_step_by_step_vocal_evaluation, container, false);
    }

    private void createhandler()
    {
        // Drops any queued messages of the previous handler before the slot is replaced.
        if(Step_by_step_introduce.handler_step_by_step_vocal_evaluation != null) {
            Step_by_step_introduce.handler_step_by_step_vocal_evaluation.removeCallbacksAndMessages(null);
            Step_by_step_introduce.handler_step_by_step_vocal_evaluation = null;
        }
        if(Step_by_step_introduce.handler_step_by_step_vocal_evaluation == null) {
            myLog("createhandler");
            // Main-looper handler, so the listener wiring in handleMessage runs on the UI thread.
            Step_by_step_introduce.handler_step_by_step_vocal_evaluation = new Handler(Looper.getMainLooper())
            {
                @Override
                public void handleMessage(Message mesg)
                {
                    CGlobalHandlerTypes handlerTypes;
                    // Reverses the ordinal written by the send methods by indexing
                    // CGlobalHandlerTypes.values.
                    handlerTypes = CGlobalHandlerTypes.values[mesg.what];
                    myLog("handlerTypes = " + handlerTypes.name());
                    switch(handlerTypes)
                    {
                        case show_data:
                            // An exception, such as getView() being null, is swallowed and leaves
                            // both rows without listeners.
                            try {
                                LinearLayout button_view = (LinearLayout) getView().findViewById(R.id.step_by_step_vocal_evaluation_after_evaluation_id);
                                button_view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Shared Prell: a tap at 0 ms on either row blocks both
                                        // rows until the worker clears it about 1000 ms later.
                                        if(Prell) {
                                            return;
                                        }
                                        Prell = true;
                                        // Forwarded at once; dropped if the introduction handler
                                        // is null.
                                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_vocal_general_evaluation_after_evaluation_button);
                                        Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                myLog("Push_used_vehicles_button");
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                Prell = false;
                                            }
                                        });
                                        thread.start();
                                    }
                                });
                                // Second row, wired in the same try block, so a failure on the
                                // first row's lookup also leaves this row unwired.
                                LinearLayout button_view2 = (LinearLayout) getView().findViewById(R.id.step_by_step_vocal_evaluation_inside_fine);
                                button_view2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Checks the same flag as the first row, so after a tap on
                                        // the after-evaluation row, a tap here within about a
                                        // second is ignored.
                                        if(Prell) {
                                            return;
                                        }
                                        Prell = true;
                                        // Sent before the delay thread starts; lost if the
                                        // introduction handler is absent.
                                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_vocal_general_evaluation_inside_fines);
                                        Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                myLog("Push_used_vehicles_button");
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                // Cleared from the worker thread; volatile lets the
                                                // UI thread see it on the next tap.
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
        // Clearing messages and the slot before the view is destroyed stops a queued show_data
        // from touching the old view.
        if(Step_by_step_introduce.handler_step_by_step_vocal_evaluation != null) {
            Step_by_step_introduce.handler_step_by_step_vocal_evaluation.removeCallbacksAndMessages(null);
        }
        Step_by_step_introduce.handler_step_by_step_vocal_evaluation = null;
        super.onDestroyView();
    }

    //Message senden aktive Klasse Huupt
    private void sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes handlertypes)
    {
        // Without an introduction handler the event is dropped silently.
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
        // Nothing is sent while this page's handler slot is null.
        if(Step_by_step_introduce.handler_step_by_step_vocal_evaluation == null)
        {
        }
        else {
            Message msg = Step_by_step_introduce.handler_step_by_step_vocal_evaluation.obtainMessage();
            msg.what = handlertypes.ordinal();
            Step_by_step_introduce.handler_step_by_step_vocal_evaluation.sendMessage(msg);
        }
    }

    //Log
    private void myLoge(String datastring1, String datastring2) {
        // Log.e output appears only when debug is true.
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
            // Each debug message goes to LAccessories.myLog and to Log.e under one tag.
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
