/*
 * Shows the rest-times step of the demo as a single tappable layout and reports each tap to the
 * introduction screen. A main-thread Handler is stored in the static field
 * Step_by_step_introduce.handlaer_step_by_step_demo_rest_times. When it receives show_data, it
 * attaches a click listener that posts Push_rest_time_button to handler_step_by_step_introduce,
 * and Prell ignores further taps for about one second. onDestroyView empties and clears the
 * handler field, and onCreateView rebuilds the handler when it finds the field null.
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

//*****************************************************************************
//*****************************************************************************

public class Step_by_step_demo_rest_times extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Tap lock, set on the UI thread by a click and cleared from a background thread one second
     * later; volatile makes that reset visible to the next click.
     */
    private volatile Boolean Prell= false;

    /**
     * Copied from CGlobalDatas.Debug_version at construction and checked by all four logging
     * helpers.
     */
    Boolean debug= CGlobalDatas.Debug_version;
    String group= "Step_by_step_demo_rest_times";

    //*****************************************************************************
    //*****************************************************************************

    public Step_by_step_demo_rest_times() { }

    /**
     * Packs the two strings into the arguments bundle, which onCreate reads back.
     */
    public static Step_by_step_demo_rest_times newInstance(String param1, String param2)
        {
        Step_by_step_demo_rest_times fragment= new Step_by_step_demo_rest_times();
        Bundle args= new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
        }

    //*****************************************************************************
    //*****************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // show_data is posted before the view exists and runs later on the main looper. On first
        // creation onCreateView finds the handler non-null and keeps it, so this queued message is
        // the one that attaches the listener.
        createhandler();
        sendmessagetohandler_this(CGlobalHandlerTypes.show_data);
    }

    //*****************************************************************************
    //*****************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_step_by_step_demo_rest_times, container, false);
        // After onDestroyView the handler is null; recreate it and resend show_data for the new view.
        if(Step_by_step_introduce.handlaer_step_by_step_demo_rest_times==null)
        {
            // When onCreate has not just created the handler, as when only the view is rebuilt,
            // this is the only show_data for the new view. It is handled after this method returns
            // the view, so getView() can find the layout.
            createhandler();
            sendmessagetohandler_this(CGlobalHandlerTypes.show_data);
        }
        return view;
    }

    //*****************************************************************************
    //*****************************************************************************

    private void createhandler()
    {
        // Empties and drops any earlier handler so its queued show_data cannot run once the
        // replacement exists; the null check below then always passes.
        if(Step_by_step_introduce.handlaer_step_by_step_demo_rest_times!=null)
            Step_by_step_introduce.handlaer_step_by_step_demo_rest_times.removeCallbacksAndMessages(null);
        Step_by_step_introduce.handlaer_step_by_step_demo_rest_times=null;

        if(Step_by_step_introduce.handlaer_step_by_step_demo_rest_times==null)
        {
            myLog("createhandler");
            // Bound to the main looper, so the listener setup in handleMessage runs on the UI
            // thread.
            Step_by_step_introduce.handlaer_step_by_step_demo_rest_times = new Handler(Looper.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                    {

                        // Maps the ordinal stored in what back to the enum through the values
                        // array; a what outside that array throws here.
                        final CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];

                        myLog("handlerTypes = " + handlerTypes.name());
                        switch (handlerTypes)
                        {

                        case show_data:

                        // If getView() is null or the id is missing, the exception is logged
                        // and the layout gets no click listener.
                        try
                            {

                            ((LinearLayout)getView().findViewById(R.id.step_by_step_rest_times_id)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Ignores taps while the lock from the previous tap is still
                                    // held.
                                    if(Prell) return;
                                    Prell= true;

                                    // Dropped silently if the introduction handler is null.
                                    sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_rest_time_button);

                                    // Releases the lock after one second without blocking the UI
                                    // thread; an interrupt cuts the wait short and releases the
                                    // lock at once.
                                    Thread waitthread= new Thread(new Runnable()
                                        {
                                        public void run()
                                            {
                                            myLog("wait_for_usb onclick");
                                            try
                                                {
                                                Thread.sleep(1000);
                                                }
                                            catch (InterruptedException e) { e.printStackTrace(); }
                                            Prell= false;
                                            }
                                        });

                                    waitthread.start();

                                }

                            });
                        }
                        catch(Exception e)
                        {
                            // Unlike myLog, this logs with the stack trace whether or not debug is
                            // on.
                            Log.e(group, "show_data: click listener not attached", e);
                        }
                        break;

                        // Any other message type is ignored.
                        default:
                        break;

                        }

                    } //handleMessage() {

            };

        }

    } //createhandler()

    //*****************************************************************************
    //*****************************************************************************

    @Override
    public void onDestroyView() {

        // Queued messages are cleared before the field is nulled, so show_data cannot run after
        // the view is gone; the null field is also what tells onCreateView to rebuild the handler.
        if(Step_by_step_introduce.handlaer_step_by_step_demo_rest_times!=null)
            Step_by_step_introduce.handlaer_step_by_step_demo_rest_times.removeCallbacksAndMessages(null);
        Step_by_step_introduce.handlaer_step_by_step_demo_rest_times=null;

        super.onDestroyView();

    } //onDestroyView() {

    //*****************************************************************************
    //*****************************************************************************

    private void sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes type)
    {
    // Skipped silently when the introduction handler is null, so a tap at that moment is lost.
    if(Step_by_step_introduce.handler_step_by_step_introduce==null)return;

    Message msg;
    msg= Step_by_step_introduce.handler_step_by_step_introduce.obtainMessage();
    msg.what= type.ordinal();
    Step_by_step_introduce.handler_step_by_step_introduce.sendMessage(msg);

    }

    private void sendmessagetohandler_this(CGlobalHandlerTypes type)
    {
    // Skipped silently when this fragment's handler is null; what carries only the enum ordinal.
    if(Step_by_step_introduce.handlaer_step_by_step_demo_rest_times==null)return;

    Message msg;
    msg= Step_by_step_introduce.handlaer_step_by_step_demo_rest_times.obtainMessage();
    msg.what= type.ordinal();
    Step_by_step_introduce.handlaer_step_by_step_demo_rest_times.sendMessage(msg);

    }

    //*****************************************************************************
    //*****************************************************************************

    private void myLoge(String type, String out_text) { if(debug) { Log.e(type,out_text); } }
    private void myLoge(String out_text) { if(debug) { myLoge(group,out_text);}}
    /**
     * Debug output goes to LAccessories.myLog and also to logcat at error level; the one-argument
     * forms use the group tag.
     */
    private void myLog(String type, String out_text) {if(debug) { LAccessories.myLog(type,out_text); myLoge(type,out_text);}}
    private void myLog(String out_text){if(debug) { myLog(group,out_text);}}

    //*****************************************************************************
    //*****************************************************************************

} //public class Step_by_step_demo_rest_times extends Fragment {
