/*
 * Shows card-reading progress on a ProgressBar that is driven by messages. onCreate and
 * onCreateView each install a fresh main-looper handler in
 * Step_by_step_introduce.handler_step_by_step_card_reading, replacing any previous one and its
 * queued messages, and onDestroyView removes it. Posting CardReaderPosition to that handler
 * updates the bar: the position goes in arg1, the maximum in arg2 and an optional name in obj.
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
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

public class Step_by_step_card_reading extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Boolean Prell = false;

    Boolean debug = CGlobalDatas.Debug_version;
    String group = "Step_by_step_demo_card_reading";

    public Step_by_step_card_reading() {    }

    public static Step_by_step_card_reading newInstance(String param1, String param2) {
        Step_by_step_card_reading fragment = new Step_by_step_card_reading();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Unlike onCreate, this runs for every new view, so a view rebuilt after onDestroyView
        // gets a handler again. The handler made in onCreate is replaced here, and any message
        // queued to it in between is discarded.
        createhandler();
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_step_by_step_card_reading, container, false);
    }


    public void onDestroyView() {
        // Removing pending messages first keeps a queued update from running against the destroyed
        // view.
        if(Step_by_step_introduce.handler_step_by_step_card_reading!=null) {
            Step_by_step_introduce.handler_step_by_step_card_reading.removeCallbacksAndMessages(null);
        }
        Step_by_step_introduce.handler_step_by_step_card_reading=null;
        super.onDestroyView();

    }

    /**
     * Clears any existing handler's queue before replacing it, so only the newest handler in the
     * slot receives later posts.
     */
    private void createhandler() {
        if(Step_by_step_introduce.handler_step_by_step_card_reading!=null) {
            Step_by_step_introduce.handler_step_by_step_card_reading.removeCallbacksAndMessages(null);
        }
        Step_by_step_introduce.handler_step_by_step_card_reading=null;
        if (Step_by_step_introduce.handler_step_by_step_card_reading == null) {
            myLog("createhandler");
            Step_by_step_introduce.handler_step_by_step_card_reading = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
                    myLog("handlerTypes = " + handlerTypes.name());

                    switch (handlerTypes) {
                        case CardReaderPosition:
                            try {
                                int position = msg.arg1;
                                int maxstep = msg.arg2;
                                // Example: arg1 = 120 and arg2 = 200 keep the max at 200 and fill
                                // 60 percent. With arg1 = 300 and arg2 = 250 the position exceeds
                                // the max, so the max becomes 269 and the bar, which clamps
                                // progress to its max, shows full.
                                if(position>maxstep){
                                    maxstep=269;
                                }
                                String Name="";
                                // obj is used only for the log line. A non-String obj throws and
                                // Name stays empty; a null obj gives null.
                                try {
                                    Name = (String) msg.obj;
                                }catch (Exception e){

                                }


                                // If the view is gone or the id is missing, this throws and the
                                // outer empty catch drops the update.
                                ProgressBar Progressbar = ((ProgressBar) getView().findViewById(R.id.step_by_step_usbproressbar));
                                Progressbar.setMax(maxstep);
                                Progressbar.setProgress(position);
                                Progressbar.invalidate();
                                myLog("CardReaderPosition position = "+position+" maxstep = "+ maxstep + " Name = "+Name);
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
