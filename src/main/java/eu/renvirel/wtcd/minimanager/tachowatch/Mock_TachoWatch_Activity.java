/*
 * Shows a watch view fed either by live tachograph watch data or by a simulation the user picks,
 * and routes every event through one main-looper Handler. onCreate publishes that handler through
 * MiniGlobalDatas and asks the service handler for the watch data connection. The button posts a
 * request that opens the selection popup for a result. The chosen item name comes back through
 * onActivityResult, is wrapped in a watch_interface_Str and posted again. While simualtion is
 * true, only the simulation message reaches WatchView. onDestroy clears the static handler and the
 * global reference, so later posts are dropped.
 */
package eu.renvirel.wtcd.minimanager.tachowatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.MonthView.WorkPeriod;
import eu.renvirel.wtcd.minimanager.Planner.watch_interface_Str;

import java.util.List;

/**
 * Every message posted to the handler carries a CGlobalHandlerTypes ordinal as what, and
 * handleMessage maps it back by indexing values, so senders and receiver depend on the same enum
 * order.
 */
public class Mock_TachoWatch_Activity extends Activity {

    /**
     * Request code that links onActivityResult to the popup started in the Watch_simulation case;
     * only results with this code restore simualtion or start a simulation.
     */
    private final int Watch_simulation_popup_avtivity = 9059;
    /**
     * Static, so it outlives a single instance: createhandler reuses it while it is non-null, and
     * onDestroy nulls it so the next instance builds a new handler that captures itself.
     */
    public static Handler handler;
    /**
     * Once a simulation has been chosen this stays true, so live data stays ignored for the rest
     * of this activity instance.
     */
    private Boolean simualtion = false;
    /**
     * Value of simualtion saved when the popup opens; onActivityResult puts it back, so cancelling
     * returns to the earlier mode, e.g. false stays false and live data resumes.
     */
    private Boolean simualtionBeforePopup = false;
    private Context                     context;
    /**
     * Read once when the instance is constructed; it gates every logger except myLogAlways.
     */
    Boolean  debug = CGlobalDatas.Debug_version;
    String group = Mock_TachoWatch_Activity.class.getSimpleName();
    /**
     * Debounce flag for the simulation button: set on click and cleared by a background thread
     * 1000 ms later, so further taps within that second are ignored.
     */
    private Boolean Prell = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mock_tacho_watch);
        context = this;
        // Exposes this screen's handler through MiniGlobalDatas; onDestroy sets the reference back
        // to null.
        MiniGlobalDatas.handlertoenduser = createhandler();

        // Sent only when the service handler already exists; otherwise the request is skipped
        // without notice.
        sendmessagetoservicehandler(CGlobalHandlerTypes.watch_data_connection);

        Button watch_simulation = (Button) findViewById(R.id.watch_simulation);
        watch_simulation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Prell)return;
                myLog("watch_simulation");
                Prell = true;
                // Posted rather than handled inline, so the popup is opened from the handler's
                // main-looper queue.
                sendmessagetohandler(CGlobalHandlerTypes.Watch_simulation);
                // The wait runs on its own thread so the UI thread is not blocked during the
                // one-second debounce.
                new Thread(new Runnable() {
                    public void run() {
                        try { Thread.sleep(1000); } catch (InterruptedException e) { throw new RuntimeException(e); }
                        Prell = false;
                    }
                }).start();


            }
        });


    }

    private Handler createhandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    // msg.what must be a valid ordinal; the senders below set it from
                    // type.ordinal().
                    CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
                    myLog("handlerTypes = " + handlerTypes.name());

                    switch (handlerTypes) {
                        case Watch_simulation:  {
                            try {
                                // Saving the old value before forcing true lets onActivityResult
                                // undo it on cancel; live data is ignored while the popup is open.
                                simualtionBeforePopup = simualtion;
                                simualtion = true;
                                LinearLayout LL = (LinearLayout) findViewById(R.id.mock_container);
                                // Dims the screen to 20 % opacity behind the popup;
                                // onActivityResult sets it back to 1.
                                LL.setAlpha((float) 0.2);
                                Intent intent = new Intent(Mock_TachoWatch_Activity.this,
                                        Watch_simulation_popup.class);

                                Mock_TachoWatch_Activity.this.startActivityForResult(intent, Watch_simulation_popup_avtivity);

                            } catch (Exception  ignored) {
                            }
                            break;
                        }
                        case Set_Watch_simulation:  {
                            try {
                                // Set here again because onActivityResult has just restored the
                                // pre-popup value, which is false on a first choice; from now on
                                // live data is locked out.
                                simualtion = true;
                                String selectedItemName = (String) msg.obj;
                                myLog("selectedItemName:" + selectedItemName);
                                watch_interface_Str watch_interface_str =
                                        new watch_interface_Str(context, selectedItemName);

                                // Reposted as a separate message type so it bypasses the
                                // simualtion check that blocks sendig_tachowatch_interface.
                                sendmessagetohandler(CGlobalHandlerTypes.sendig_tachowatch_interface_simulation,watch_interface_str);
                                myLog( watch_interface_str.toString("selectedItemName"));
                            } catch (Exception  ignored) {
                            }
                        break;
                        }
                        case sendig_tachowatch_interface:  {
                            try {
                                watch_interface_Str watchInterfaceStr = (watch_interface_Str) msg.obj;
                                // Live updates are dropped once a simulation is active, so they
                                // cannot overwrite the simulated display.
                                if(simualtion)break;
                                if(watchInterfaceStr  == null)break;
                                myLog( watchInterfaceStr.toString("sendig_tachowatch_interface"));
                                WatchView watchView = findViewById(R.id.watch_view);
                                watchView.sendig_tachowatch_interface(watchInterfaceStr);
                            } catch (Exception  ignored) {
                            }break;
                        }
                        case sendig_tachowatch_interface_simulation:  {
                            try {
                                watch_interface_Str watchInterfaceStr = (watch_interface_Str) msg.obj;
                                if(watchInterfaceStr  == null)break;
                                myLog( watchInterfaceStr.toString("sendig_tachowatch_interface"));
                                WatchView watchView = findViewById(R.id.watch_view);
                                watchView.sendig_tachowatch_interface(watchInterfaceStr);
                            } catch (Exception  ignored) {
                            }break;
                        }
                        default:

                    }
                }
            };
        }
        return handler;
    }

    @Override
    protected void onDestroy() {



        // Queued messages are removed first so none run against this destroyed instance.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = null;
        MiniGlobalDatas.handlertoenduser = null;



        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onDestroy();
    }

    //region protected void onActivityResult(int requestCode, int resultCode, Intent data)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every result, so the dimming from the Watch_simulation case is undone even when
        // the popup is cancelled.
        LinearLayout LL = (LinearLayout) findViewById(R.id.mock_container);
        LL.setAlpha(1);
        // Example: simualtion is false and the button is tapped, so simualtionBeforePopup becomes
        // false and simualtion true. On cancel this line restores false and live data flows again.
        // On OK it is also restored here, then the queued Set_Watch_simulation message sets it
        // true.
        if (requestCode == Watch_simulation_popup_avtivity) simualtion = simualtionBeforePopup;


        // Check if the result is from Watch_simulation_popup
        if (requestCode == Watch_simulation_popup_avtivity && resultCode == Activity.RESULT_OK) {
            // Get the result string from the Intent
            if (data != null) {
                String selectedItemName = data.getStringExtra("selectedItemName");
                // Pass the selectedItemName on to start the chosen simulation
                myLog("onActivityResult:" + selectedItemName);
                // Queued, so it runs after this method returns and after the restore above.
                sendmessagetohandler(CGlobalHandlerTypes.Set_Watch_simulation, selectedItemName);
            }
        }
    }
    //endregion


    //region private void sendmessagetoservicehandler(CGlobalHandlerTypes type)
    private void sendmessagetoservicehandler(CGlobalHandlerTypes type) {
        if (MiniGlobalDatas.handlerMiniManagerService == null) return;
        Message message = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        message.what = type.ordinal();
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(message);
    }
    //endregion

    //region private void sendmessagetohandler(CGlobalHandlerTypes type)
    private void sendmessagetohandler(CGlobalHandlerTypes type) {
        // After onDestroy the handler is null, so posts made after that are dropped.
        if (handler == null) return;
        Message message = handler.obtainMessage();
        message.what = type.ordinal();
        handler.sendMessage(message);
    }
    //endregion

    //region private void sendmessagetohandler(CGlobalHandlerTypes type, String str)
    private void sendmessagetohandler(CGlobalHandlerTypes type, String str) {
        if (handler == null) return;
        Message message = handler.obtainMessage();
        message.what = type.ordinal();
        message.obj = str;
        handler.sendMessage(message);
    }
    //endregion

    //region   private void sendmessagetohandler(CGlobalHandlerTypes type, watch_interface_Str watch_interface_Str)
    private void sendmessagetohandler(CGlobalHandlerTypes type, watch_interface_Str watch_interface_Str) {
        if (handler == null) return;
        Message message = handler.obtainMessage();
        message.what = type.ordinal();
        message.obj = watch_interface_Str;
        handler.sendMessage(message);
    }
    //endregion

    private void myLoge(String msg) {
        if(!debug)return;
        myLoge ( group ,  msg) ;
    }

    /**
     * Does nothing unless debug is set; a null message becomes the text null and goes to both
     * logcat and CAccessories.myLog.
     */
    private void myLog(String msg)
    {
        if(!debug)return;
        if(msg == null)msg = "null";
        myLoge ( group ,  msg) ;
        CAccessories.myLog(group ,  msg);
    }

    /**
     * Logs even when debug is off.
     */
    private void myLogAlways(String msg)
    {
        if(msg == null)msg = "null";
        Log.e( group ,  msg) ;
        CAccessories.myLog(group ,  msg);
    }

    /**
     * A null or empty list logs a single null marker; otherwise each period gets one line with its
     * formatted start, end and absence type.
     */
    private void myLog_workPeriods( List<WorkPeriod> workPeriods) {
        if(!debug)return;
        if((workPeriods == null ) || (workPeriods.size() == 0)){
            myLog("workPeriods:\r\nnull"); return; }
        for(WorkPeriod item: workPeriods ){
            myLog("startTime:"+  CAccessories.DatetoyyyyMMddHHmmss(item.startTime ) +
                    " endTime:"+CAccessories.DatetoyyyyMMddHHmmss(item.endTime) +
                    " absence_type"+  item.absence_type.name() + "\r\n" );
        }


    }


    /**
     * Writes to logcat only, at error level, and only when debug is set.
     */
    private void myLoge(String str1, String str2)
    {
        if(!debug)return;
        Log.e(str1, str2);
    }



    private void myLog(String str1, String str2)
    {
        if(!debug)return;
        Log.e(str1, str2);
        CAccessories.myLog(str1, str2);
    }


}
