/*
 * Shows the used-vehicles step of the step-by-step introduction: one tappable row that sends
 * Push_used_vehicles_button to the introduction's handler. Its main-thread Handler lives in a
 * static slot on Step_by_step_introduce. onCreate and then onViewCreated each rebuild it and post
 * show_data. Handling show_data sets the demo icon when CGlobalDatas.DemoMode is on and attaches
 * the click listener. Messages carry the enum ordinal in what. onDestroyView drops pending
 * messages and clears the slot.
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

public class Step_by_step_used_vehicles extends Fragment {
    /**
     * Bundle keys for the two optional string arguments, shared by newInstance and onCreate.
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
    String group = "Step_by_step_driving_times";

    /**
     * Public no-argument constructor needed for system recreation; arguments arrive through
     * newInstance.
     */
    public Step_by_step_used_vehicles() {

    }

    /**
     * Puts both strings into the arguments Bundle so onCreate can read them after recreation.
     */
    public static Step_by_step_used_vehicles newInstance(String param1, String param2) {
        Step_by_step_used_vehicles fragment = new Step_by_step_used_vehicles();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the plain constructor is used, both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Creates the handler and queues show_data, which runs later on the main looper.
        createhandler();
        sendmessagetohandler_this(CGlobalHandlerTypes.show_data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_step_by_step_used_vehicles, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view recreated from the back stack needs the handler and show_data again.
        createhandler();
        // createhandler removes queued messages, so on first creation the show_data posted in
        // onCreate is discarded and only this one is handled, once per view.
        sendmessagetohandler_this(CGlobalHandlerTypes.show_data);
    }

    private void createhandler()
    {
        // Clears queued messages of any previous handler before the slot is reused.
        if(Step_by_step_introduce.handler_step_by_step_used_vehicles != null) {
            Step_by_step_introduce.handler_step_by_step_used_vehicles.removeCallbacksAndMessages(null);
            Step_by_step_introduce.handler_step_by_step_used_vehicles = null;
        }
        if(Step_by_step_introduce.handler_step_by_step_used_vehicles == null) {
            myLog("createhandler");
            // Main-looper handler, so view lookups in handleMessage happen on the UI thread.
            Step_by_step_introduce.handler_step_by_step_used_vehicles = new Handler(Looper.getMainLooper())
            {
                @Override
                public void handleMessage(Message mesg)
                {
                    CGlobalHandlerTypes handlerTypes;
                    // Maps what back to the enum through CGlobalHandlerTypes.values, the reverse
                    // of ordinal() in the send methods.
                    handlerTypes = CGlobalHandlerTypes.values[mesg.what];
                    myLog("handlerTypes = " + handlerTypes.name());
                    switch(handlerTypes)
                    {
                        case show_data:
                            // Exceptions, for example from getView() being null, are swallowed
                            // here and leave the row unwired.
                            try {
                                //Demo: Samle Pic:
                                if (CGlobalDatas.DemoMode)
                                {
                                    ImageView img = (ImageView) getView().findViewById(R.id.step_by_step_used_vehicles_icon);
                                    img.setImageResource(R.drawable.actionbar_menu_click);
                                }
                                LinearLayout button_view = (LinearLayout) getView().findViewById(R.id.step_by_step_used_vehicles_id);
                                button_view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A tap at 0 ms sets Prell. Taps before the worker clears
                                        // it about 1000 ms later return without sending.
                                        if(Prell) {
                                            return;
                                        }
                                        Prell = true;
                                        // Forwarded immediately. It is dropped if the introduction
                                        // handler is null.
                                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_used_vehicles_button);
                                        Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                myLog("Push_used_vehicles_button");
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                // Cleared off the UI thread; volatile makes the new
                                                // value visible to onClick.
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
        // Removing messages and nulling the slot before the view is destroyed keeps a queued
        // show_data from running against a missing view.
        if(Step_by_step_introduce.handler_step_by_step_used_vehicles != null) {
            Step_by_step_introduce.handler_step_by_step_used_vehicles.removeCallbacksAndMessages(null);
        }
        Step_by_step_introduce.handler_step_by_step_used_vehicles = null;
        super.onDestroyView();
    }

    //Message senden aktive Klasse Huupt
    private void sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes handlertypes)
    {
        // A missing introduction handler means the event is simply lost.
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
        // Does nothing when this page's handler slot is empty.
        if(Step_by_step_introduce.handler_step_by_step_used_vehicles == null)
        {
        }
        else {
            Message msg = Step_by_step_introduce.handler_step_by_step_used_vehicles.obtainMessage();
            msg.what = handlertypes.ordinal();
            Step_by_step_introduce.handler_step_by_step_used_vehicles.sendMessage(msg);
        }
    }

    //Log
    private void myLoge(String datastring1, String datastring2) {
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
            // Debug output goes to LAccessories.myLog and also to Log.e via myLoge.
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
