/*
 * Lets the user, while the step waits for a USB device, either start a demo card reading or jump
 * to the last saved evaluation. onCreate, and onCreateView when the shared slot
 * Step_by_step_introduce.handler_wait_usb_device is empty, install a main-looper handler there and
 * post show_data to it. Handling show_data picks one of two TextViews depending on whether
 * MGlobalDriverData.JsonResponseSaved is empty. It wires a click listener that posts
 * start_demo_cardreading or Jump_to_show_result to handler_step_by_step_introduce, debouncing taps
 * through Prell. onDestroyView clears the slot so that the next view is rewired.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;

public class Step_by_step_cardreading_wait_usb_device extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Debounce flag shared by both listeners. It is set on a tap and cleared by a background
     * thread about 1000 ms later, and is volatile so the main thread sees that clear.
     */
    private volatile Boolean Prell = false;

    Boolean debug = CGlobalDatas.Debug_version;
    String group = "Step_by_step_cardreading_wait_usb_device";

    /**
     * Field initializers run before this body, so debug and group are already set when it logs.
     */
    public Step_by_step_cardreading_wait_usb_device() {
        myLog("Step_by_step_cardreading_wait_usb_device");
    }

    public static Step_by_step_cardreading_wait_usb_device newInstance(String param1, String param2) {
        Step_by_step_cardreading_wait_usb_device fragment = new Step_by_step_cardreading_wait_usb_device();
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
        myLog("onCreate");

        createhandler();
        // Queued rather than run now; the handler takes it later on the main looper, when
        // getView() should hold the inflated layout.
        sendmessagetohandler_Step_by_step_cardreading_wait_usb_device(CGlobalHandlerTypes.show_data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myLog("onCreateView");
        // A view recreated after onDestroyView needs the handler and the wiring again.
        if (Step_by_step_introduce.handler_wait_usb_device == null) {
            createhandler();
            sendmessagetohandler_Step_by_step_cardreading_wait_usb_device(CGlobalHandlerTypes.show_data);
        }
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_step_by_step_cardreading_wait_usb_device, container, false);
    }


    /**
     * Drops any handler in the shared slot along with its queued messages and installs a new one
     * on the main looper. Later posts therefore reach only this fragment's newest handler.
     */
    private void createhandler() {
        if(Step_by_step_introduce.handler_wait_usb_device!=null) {
            Step_by_step_introduce.handler_wait_usb_device.removeCallbacksAndMessages(null);
        }
        Step_by_step_introduce.handler_wait_usb_device=null;
        if (Step_by_step_introduce.handler_wait_usb_device == null) {
            myLog("createhandler");
            Step_by_step_introduce.handler_wait_usb_device = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // what holds an ordinal written by the send helpers, so both ends must share
                    // the CGlobalHandlerTypes ordering. Types other than show_data are ignored.
                    CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
                    myLog("handlerTypes = " + handlerTypes.name());

                    switch (handlerTypes) {
                        case show_data:
                            try {
                                // When the saved response is empty, the card-reader-less link is
                                // kept and made to start the demo. Otherwise that link is hidden
                                // and the last-evaluation link is shown instead. A null
                                // JsonResponseSaved makes equals throw; the outer catch logs it,
                                // leaving both views as inflated.
                                if(MGlobalDriverData.JsonResponseSaved.equals("")){
                                    ((TextView) getView().findViewById(R.id.donothavecarereader))
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Example: a tap at 0 ms posts
                                                    // start_demo_cardreading. A second tap at 400 ms
                                                    // returns here. Once the thread clears the flag near
                                                    // 1000 ms, a tap posts again.
                                                    if(Prell){
                                                        return;
                                                    }
                                                    Prell=true;
                                                    sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.start_demo_cardreading);
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            myLog("wait_for_usb onclick");
                                                            try {
                                                                // An interrupted sleep prints the trace and clears
                                                                // the flag at once.
                                                                Thread.sleep(1000);
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                            }
                                                            Prell=false;
                                                        }
                                                    }).start();


                                                }
                                            });
                                }else {
                                    // A failure here, such as a null view or a missing id, is
                                    // logged and leaves the last-evaluation link unwired.
                                    try {
                                        ((TextView) getView().findViewById(R.id.donothavecarereader)).setVisibility(View.GONE);
                                        TextView TextViewJump2Result = ((TextView) getView().findViewById(R.id.showthelastevaluation));
                                        TextViewJump2Result.setVisibility(View.VISIBLE);
                                        TextViewJump2Result.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Same debounce as the other link, sharing the flag;
                                                // this one posts Jump_to_show_result.
                                                if(Prell){
                                                    return;
                                                }
                                                Prell=true;
                                                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Jump_to_show_result);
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
                                        myLog("exception = "+e.getLocalizedMessage());
                                    }
                                }

                            } catch (Exception e) {
                                myLog("exception = "+e.getLocalizedMessage());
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
        // Clearing queued messages before dropping the reference keeps a pending show_data from
        // running against the destroyed view.
        if(Step_by_step_introduce.handler_wait_usb_device!=null) {
            Step_by_step_introduce.handler_wait_usb_device.removeCallbacksAndMessages(null);
        }
        // Leaving the slot null is the signal onCreateView checks before rebuilding the handler
        // and posting show_data.
        Step_by_step_introduce.handler_wait_usb_device=null;
        super.onDestroyView();

    }



    /**
     * Posts a type to this fragment's own handler as its ordinal; the message is dropped when the
     * slot is null.
     */
    private void sendmessagetohandler_Step_by_step_cardreading_wait_usb_device(CGlobalHandlerTypes handlerTypes) {
        if (Step_by_step_introduce.handler_wait_usb_device == null) {
            return;
        }
        Message msg = Step_by_step_introduce.handler_wait_usb_device.obtainMessage();
        msg.what = handlerTypes.ordinal();
        Step_by_step_introduce.handler_wait_usb_device.sendMessage(msg);
    }


    /**
     * Does the same for the introduction's handler. A tap made while that handler is unset still
     * sets the debounce flag but sends nothing.
     */
    private void sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes handlerTypes) {

        if (Step_by_step_introduce.handler_step_by_step_introduce == null) {
            return;
        }
        Message msg = Step_by_step_introduce.handler_step_by_step_introduce.obtainMessage();
        msg.what = handlerTypes.ordinal();
        Step_by_step_introduce.handler_step_by_step_introduce.sendMessage(msg);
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
     * Forwards to LAccessories.myLog and Log.e, only when debug is true.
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
