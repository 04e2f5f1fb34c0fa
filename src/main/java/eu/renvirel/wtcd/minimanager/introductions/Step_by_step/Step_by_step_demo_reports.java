/*
 * Shows ten report buttons for the step-by-step demo, gives them one shared text size, and turns
 * each tap into a message for the introduction screen. The fragment creates a main-thread Handler,
 * stores it in the static field Step_by_step_introduce.handler_demo_reports, and posts show_data
 * to it. When that message runs, it reads the view, resizes the ten labels and attaches the click
 * listeners. Each listener posts its own CGlobalHandlerTypes value to
 * Step_by_step_introduce.handler_step_by_step_introduce, and one Prell flag, shared by all ten
 * buttons, ignores further taps for about one second. onDestroyView empties that handler and
 * clears the static field.
 */
package eu.renvirel.wtcd.minimanager.introductions.Step_by_step;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

//*****************************************************************************
//*****************************************************************************

public class Step_by_step_demo_reports extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate; a key changed on only one side
     * makes the value come back null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Tap lock shared by all ten button listeners. A tap sets it on the UI thread and a background
     * thread clears it one second later, so a tap on any button blocks every button for that
     * second. volatile makes the reset, written from the background thread, visible to the next
     * click on the UI thread.
     */
    private volatile Boolean Prell= false;

    /**
     * Copied from CGlobalDatas.Debug_version when the instance is constructed; every myLog and
     * myLoge call checks it, so all logging of this fragment is off when it is false.
     */
    Boolean debug= CGlobalDatas.Debug_version;
    /**
     * Default log tag used by the one-argument logging helpers.
     */
    String group= "Step_by_step_demo_reports";

    //*****************************************************************************
    //*****************************************************************************

    public Step_by_step_demo_reports(){}

    /**
     * Builds the fragment with its two strings in the arguments bundle, which the fragment manager
     * keeps when it recreates the fragment, so onCreate can read them back on every creation.
     */
    public static Step_by_step_demo_reports newInstance(String param1, String param2)
    {

        Step_by_step_demo_reports fragment= new Step_by_step_demo_reports();
        Bundle                    args=     new Bundle();
        args.putString(ARG_PARAM1,param1);
        args.putString(ARG_PARAM2,param2);
        fragment.setArguments(args);
        return fragment;

    }

    //*****************************************************************************
    //*****************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // Arguments are null when the fragment was made with the empty constructor, and then both
        // fields stay null.
        if (getArguments()!=null)
            {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            }

        // The handler must exist before show_data is posted, because the send helper drops the
        // message when the static field is null. The view is not inflated yet at this point;
        // show_data is handled later on the main looper, and if getView() is still null then, the
        // exception is caught and only logged.
        createhandler();
        sendmessagetohandler_Step_by_step_demo_reports(CGlobalHandlerTypes.show_data);

    } //onCreate()

    //*****************************************************************************
    //*****************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_step_by_step_demo_reports, container, false);
    }

    //*****************************************************************************
    //*****************************************************************************

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The view is also recreated when the fragment returns from the back stack without
        // onCreate running again, so the handler and show_data are set up here as well.
        createhandler();
        // createhandler first empties the old handler's queue, so a show_data still pending from
        // onCreate is discarded and only this one reaches the new view.
        sendmessagetohandler_Step_by_step_demo_reports(CGlobalHandlerTypes.show_data);
    }

    //*****************************************************************************
    //*****************************************************************************

    @Override
    public void onDestroyView() {

        // Queued messages are removed before the static reference is dropped, so no show_data
        // posted earlier runs against the destroyed view; after this, the send helper silently
        // drops anything posted until a new handler is created.
        if(Step_by_step_introduce.handler_demo_reports!=null)
            Step_by_step_introduce.handler_demo_reports.removeCallbacksAndMessages(null);
        Step_by_step_introduce.handler_demo_reports=null;

        super.onDestroyView();
    }

    //*****************************************************************************
    //*****************************************************************************

    private void createhandler()
    {
        // Any earlier handler, for example one from a previous view of this fragment, is emptied
        // and dropped first, so its queued show_data cannot run once the replacement exists.
        if(Step_by_step_introduce.handler_demo_reports!=null)
            Step_by_step_introduce.handler_demo_reports.removeCallbacksAndMessages(null);
        Step_by_step_introduce.handler_demo_reports=null;

        // The field was set to null just above, so this branch always runs, and every call
        // replaces the old handler with a fresh one.
        if(Step_by_step_introduce.handler_demo_reports==null)
        {
            myLog("createhandler");
            // Bound to the main looper, so handleMessage, and with it all view access and listener
            // setup, runs on the UI thread.
            Step_by_step_introduce.handler_demo_reports = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg)
                {
                    // Turns the ordinal stored in what by the send helpers back into the enum
                    // constant. This depends on the values array listing the constants in ordinal
                    // order. A what outside its range throws here, before the try block below.
                    final CGlobalHandlerTypes handlerTypes= CGlobalHandlerTypes.values[msg.what];

                    myLog("handlerTypes = "+ handlerTypes.name());
                    switch (handlerTypes)
                        {

                        // All work for show_data sits in one try block. If getView() is null or an
                        // id is missing, everything after the failing line is skipped, so sizes
                        // may be only partly applied and later buttons get no listener.
                        case show_data:

                            try
                                {

                                // All ten ids must exist in fragment_step_by_step_demo_reports;
                                // findViewById returns null for a missing one, and the first call
                                // on it throws into the catch at the end of this case.
                                TextView step_by_step_demo_driver_activity=             (TextView) getView().findViewById(R.id.step_by_step_demo_driver_activity);
                                TextView step_by_step_demo_infringement_report=         (TextView) getView().findViewById(R.id.step_by_step_demo_infringement_report);
                                TextView step_by_step_demo_assessment=                  (TextView) getView().findViewById(R.id.step_by_step_demo_assessment);
                                TextView step_by_step_suggestion=                       (TextView) getView().findViewById(R.id.step_by_step_demo_suggestion);
                                TextView step_by_step_demo_work_time_report=            (TextView) getView().findViewById(R.id.step_by_step_demo_work_time_report);
                                TextView step_by_set_demo_used_vehicles=                (TextView) getView().findViewById(R.id.step_by_set_demo_used_vehicles);
                                TextView step_by_set_demo_driving_times=                (TextView) getView().findViewById(R.id.step_by_set_demo_driving_times);
                                TextView step_by_set_demo_res_periods=                  (TextView) getView().findViewById(R.id.step_by_set_demo_res_periods);
                                TextView step_by_set_demo_overview=                     (TextView) getView().findViewById(R.id.step_by_set_demo_overview);
                                TextView step_by_set_demo_possible_weekly_rest=         (TextView) getView().findViewById(R.id.step_by_set_possible_weekly_rest);

                                // Collects the ten current sizes in pixels, as getTextSize reports
                                // them, only to find the smallest one.
                                ArrayList<sizeStr> arrayList= new ArrayList<>();

                                arrayList.add(new sizeStr(step_by_step_demo_driver_activity.getTextSize()));
                                arrayList.add(new sizeStr(step_by_step_demo_infringement_report.getTextSize()));
                                arrayList.add(new sizeStr(step_by_step_demo_assessment.getTextSize()));
                                arrayList.add(new sizeStr(step_by_step_suggestion.getTextSize()));
                                arrayList.add(new sizeStr(step_by_step_demo_work_time_report.getTextSize()));
                                arrayList.add(new sizeStr(step_by_set_demo_used_vehicles.getTextSize()));
                                arrayList.add(new sizeStr(step_by_set_demo_driving_times.getTextSize()));
                                arrayList.add(new sizeStr(step_by_set_demo_res_periods.getTextSize()));
                                arrayList.add(new sizeStr(step_by_set_demo_overview.getTextSize()));
                                arrayList.add(new sizeStr(step_by_set_demo_possible_weekly_rest.getTextSize()));


                                // Sorts ascending so index 0 holds the smallest size. When two
                                // sizes are equal, it does not matter which entry ends up first,
                                // because the value read is the same.
                                Collections.sort(arrayList, new Comparator<sizeStr>()
                                    {
                                    @Override
                                    public int compare(sizeStr a, sizeStr b)
                                        {
                                        return (a.size < b.size ? -1 : 1);
                                        }
                                    });

                                // Divides the smallest pixel size by the display density to get
                                // dp: 30 px at density 2.0 gives 15 dp, which becomes 14 dp after
                                // the step below and renders as 28 px. Because it reads the sizes
                                // already on screen, each further show_data on the same view would
                                // lower all labels by another 1 dp.
                                float fsize=arrayList.get(0).size/getResources().getDisplayMetrics().density;

                                // Goes one unit below the smallest current size and is applied to
                                // every button, so all labels match. The size is applied in
                                // dp, so 14 becomes 13 dp, which renders as 39 px at
                                // density 3.0.
                                fsize=fsize-1;

                                try
                                    {
                                    // Autosizing exists from API 26 (O) on, and a TextView with
                                    // autosizing enabled ignores setTextSize, so autosizing is
                                    // switched off before each fixed size is set. Only this first
                                    // call has its own try, so a failure here is ignored and
                                    // sizing still goes on.
                                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                                        {
                                        step_by_step_demo_driver_activity.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
                                        }
                                    }
                                catch (Exception e)
                                    {
                                    }


                                // COMPLEX_UNIT_DIP converts fsize back to pixels with the same
                                // density, so every label ends at the same pixel size on this
                                // screen.
                                step_by_step_demo_driver_activity.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fsize);

                                // The same two steps, autosize off and then a fixed size, repeat
                                // for the other nine labels in the same order; on APIs below O
                                // only the fixed size is set.
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) step_by_step_demo_infringement_report.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
                                step_by_step_demo_infringement_report.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fsize);

                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) step_by_step_demo_assessment.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
                                step_by_step_demo_assessment.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fsize);

                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) step_by_step_suggestion.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
                                step_by_step_suggestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fsize);

                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) step_by_step_demo_work_time_report.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
                                step_by_step_demo_work_time_report.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fsize);

                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) step_by_set_demo_used_vehicles.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
                                step_by_set_demo_used_vehicles.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fsize);

                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) step_by_set_demo_driving_times.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
                                step_by_set_demo_driving_times.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fsize);

                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) step_by_set_demo_res_periods.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
                                step_by_set_demo_res_periods.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fsize);

                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) step_by_set_demo_overview.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
                                step_by_set_demo_overview.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fsize);

                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) step_by_set_demo_possible_weekly_rest.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
                                step_by_set_demo_possible_weekly_rest.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fsize);

                                ((LinearLayout)getView().findViewById(R.id.step_by_step_demo_report_container)).invalidate();

                                // Each button posts its own CGlobalHandlerTypes value to the
                                // introduction handler, and this fragment only reports the tap.
                                // Listeners are set again on each show_data, and each call
                                // replaces any earlier listener on the same view.
                                step_by_step_demo_driver_activity.setOnClickListener(
                                    new View.OnClickListener()
                                        {
                                        @Override
                                        public void onClick(View v)
                                            {

                                                // Ignores the tap while the lock from any button's
                                                // earlier tap is still held. Clicks arrive on the UI
                                                // thread, so this check and the set below are never
                                                // interleaved with another click.
                                                if(Prell) return;
                                                Prell= true;

                                                // The message is dropped without notice if
                                                // handler_step_by_step_introduce is null at this
                                                // moment.
                                                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_step_by_step_demo_driver_activity_button);

                                                // A separate thread releases the lock after sleeping
                                                // one second, so the UI thread is never blocked. If
                                                // the thread is interrupted, the sleep ends early
                                                // and the lock is released at once.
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

                                // Same lock, post and release pattern as the driver activity
                                // button, here sending
                                // Push_step_by_step_demo_infringement_report_button.
                                step_by_step_demo_infringement_report.setOnClickListener(
                                    new View.OnClickListener()
                                        {
                                        @Override
                                        public void onClick(View v)
                                            {

                                                if(Prell) return;
                                                Prell= true;

                                                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_step_by_step_demo_infringement_report_button);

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

                                step_by_step_demo_assessment.setOnClickListener(
                                    new View.OnClickListener()
                                        {
                                        @Override
                                        public void onClick(View v)
                                            {

                                                if(Prell) return;
                                                Prell= true;

                                                // The assessment button sends
                                                // Push_vocal_general_evaluation_inside_fines, whose
                                                // name does not follow the button's id.
                                                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_vocal_general_evaluation_inside_fines);

                                                Thread waitthread= new Thread(new Runnable()
                                                    {
                                                    public void run()
                                                        {
                                                        myLog("Push_step_by_step_demo_work_time_report_button onclick");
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

                                // The suggestion button sends Push_step_by_step_suggestion_button,
                                // with the same one-second lock.
                                step_by_step_suggestion.setOnClickListener(
                                    new View.OnClickListener()
                                        {
                                        @Override
                                        public void onClick(View v)
                                            {

                                                if(Prell) return;
                                                Prell= true;

                                                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_step_by_step_suggestion_button);

                                                Thread waitthread= new Thread(new Runnable()
                                                    {
                                                    public void run()
                                                        {
                                                        myLog("Push_step_by_step_demo_work_time_report_button onclick");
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

                                // The work time report button sends
                                // Push_step_by_step_demo_work_time_report_button.
                                step_by_step_demo_work_time_report.setOnClickListener(
                                    new View.OnClickListener()
                                        {
                                        @Override
                                        public void onClick(View v)
                                            {

                                                if(Prell) return;
                                                Prell= true;

                                                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_step_by_step_demo_work_time_report_button);

                                                Thread waitthread= new Thread(new Runnable()
                                                    {
                                                    public void run()
                                                        {
                                                        myLog("Push_step_by_step_demo_work_time_report_button onclick");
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

                                // The used vehicles button sends
                                // Push_step_by_step_demo_used_vehicles_button.
                                step_by_set_demo_used_vehicles.setOnClickListener(
                                    new View.OnClickListener()
                                        {
                                        @Override
                                        public void onClick(View v)
                                            {

                                                if(Prell) return;
                                                Prell= true;

                                                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_step_by_step_demo_used_vehicles_button);

                                                Thread waitthread= new Thread(new Runnable()
                                                    {
                                                    public void run()
                                                        {
                                                        myLog("Push_step_by_step_demo_used_vehicles_button onclick");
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

                                // The driving times button sends
                                // Push_step_by_step_demo_driving_times_button.
                                step_by_set_demo_driving_times.setOnClickListener(
                                    new View.OnClickListener()
                                        {
                                        @Override
                                        public void onClick(View v)
                                            {

                                                if(Prell) return;
                                                Prell= true;

                                                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_step_by_step_demo_driving_times_button);

                                                Thread waitthread= new Thread(new Runnable()
                                                    {
                                                    public void run()
                                                        {
                                                        myLog("Push_step_by_step_demo_driving_times_button onclick");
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

                                // The rest periods button sends
                                // Push_step_by_step_demo_rest_times_button.
                                step_by_set_demo_res_periods.setOnClickListener(
                                    new View.OnClickListener()
                                        {
                                        @Override
                                        public void onClick(View v)
                                            {

                                                if(Prell) return;
                                                Prell= true;

                                                sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_step_by_step_demo_rest_times_button);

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

                                // The overview button sends
                                // Push_step_by_step_demo_overview_button.
                                step_by_set_demo_overview.setOnClickListener(
                                    new View.OnClickListener()
                                        {
                                        @Override
                                        public void onClick(View v)
                                            {

                                            if(Prell) return;
                                            Prell= true;

                                            sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_step_by_step_demo_overview_button);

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

                                // The possible weekly rest view sends
                                // Push_step_by_step_demo_next_weeklyrests_button, whose name
                                // differs from the view id.
                                step_by_set_demo_possible_weekly_rest.setOnClickListener(
                                    new View.OnClickListener()
                                        {
                                        @Override
                                        public void onClick(View v)
                                            {

                                            if(Prell) return;
                                            Prell= true;

                                            sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Push_step_by_step_demo_next_weeklyrests_button);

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
                            catch (Exception e)
                                {
                                // Logged only when debug is on, so in other builds a failed
                                // show_data leaves no trace.
                                myLog("exception = "+e.getLocalizedMessage());
                                }

                            break;

                        // This handler ignores every message type other than show_data.
                        default:
                            break;

                        }

                    }
                }; //Handler() {
        }
    }

    //*****************************************************************************
    //*****************************************************************************

    private void sendmessagetohandler_Step_by_step_demo_reports(CGlobalHandlerTypes type)
    {
        // Posting is skipped silently while the handler is null, which is the case before
        // createhandler runs and after onDestroyView.
        if(Step_by_step_introduce.handler_demo_reports==null)return;

        Message msg;
        // obtainMessage takes a Message from the shared pool with its target already set to this
        // handler.
        msg= Step_by_step_introduce.handler_demo_reports.obtainMessage();
        // Only the ordinal travels in what; handleMessage maps it back through
        // CGlobalHandlerTypes.values.
        msg.what= type.ordinal();
        Step_by_step_introduce.handler_demo_reports.sendMessage(msg);
    }

    //*****************************************************************************
    //*****************************************************************************

    private void sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes type)
    {
        // The introduction handler is a static field of Step_by_step_introduce; if it is null, the
        // tap is lost with no retry.
        if(Step_by_step_introduce.handler_step_by_step_introduce==null)return;

        Message msg;
        msg= Step_by_step_introduce.handler_step_by_step_introduce.obtainMessage();
        msg.what= type.ordinal();
        Step_by_step_introduce.handler_step_by_step_introduce.sendMessage(msg);
    }

    //*****************************************************************************
    //*****************************************************************************

    private void myLoge(String type, String out_text) { if(debug) { Log.e(type,out_text); } }
    /**
     * The one-argument forms log under the group tag.
     */
    private void myLoge(String out_text) { if(debug) { myLoge(group,out_text);}}
    /**
     * Each debug line goes to LAccessories.myLog and is also written to logcat at error level.
     */
    private void myLog(String type, String out_text) {if(debug) { LAccessories.myLog(type,out_text); myLoge(type,out_text);}}
    private void myLog(String out_text){if(debug) { myLog(group,out_text);}}

    //*****************************************************************************
    //*****************************************************************************

    class sizeStr
    {
        /**
         * Holds one pixel text size, so the ten sizes can be kept in a list and sorted with a
         * Comparator.
         */
        public float size;
        public sizeStr(float l)
        {
        size= l;
        }
    }

    //*****************************************************************************
    //*****************************************************************************

}
