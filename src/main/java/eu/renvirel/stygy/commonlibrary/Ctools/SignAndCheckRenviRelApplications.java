/*
 * Announces that one RenviRel application has started by broadcasting its name as an action. It
 * also listens for the two start actions and tells its own handler to stop when a different
 * application starts. The constructor stores the context, name and handler, then broadcasts and
 * registers the receiver. OnDestroy unregisters it. Stop requests reach the handler from a
 * background thread as a Message whose what is the STOP_APPLICATION ordinal.
 */
package eu.renvirel.stygy.commonlibrary.Ctools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

public class SignAndCheckRenviRelApplications {

    Context context = null;
    String ApplicationName = null;
    Handler handler = null;

    public final static String START_RenviRelCardreader = "START_RenviRelCardreader";
    public final static String START_RenviRelMiniManager = "START_RenviRelMiniManager";

    /**
     * Any exception while broadcasting or registering is caught and ignored, so construction never
     * fails even when the receiver ends up unregistered.
     */
    public SignAndCheckRenviRelApplications(final Context context, String ApplicationName, final Handler handler) {
        try {
            myLog("SignAndCheckRenviRelApplications start");


            this.context = context;
            this.ApplicationName = ApplicationName;
            this.handler = handler;
            RegisterReceiver();

        } catch (Exception e) {
        }
    }

    /**
     * The announcement is sent before the receiver is registered. Other instances react only if
     * ApplicationName equals one of the two constants, since those are the only actions in the
     * filter.
     */
    public void RegisterReceiver() {
        Intent intent = new Intent(ApplicationName);
        context.sendBroadcast(intent);

        IntentFilter intentfilter = new IntentFilter(START_RenviRelCardreader);
        intentfilter.addAction(START_RenviRelMiniManager);

        context.registerReceiver(this.RenviRelApplicationStart, intentfilter);
    }

    public void OnDestroy() {
        try
        {
            myLog("SignAndCheckRenviRelApplications OnDestroy");
            context.unregisterReceiver(RenviRelApplicationStart);
        }catch (Exception e) { }
    }

    // Another RenviRel application announced its start: stop this one
    private final BroadcastReceiver RenviRelApplicationStart = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String action = intent.getAction();
                myLog("RenviRelApplicationStart BroadcastReceiver action = " + action);

                switch ((action)) {
                    case START_RenviRelCardreader: {
                        // An application ignores its own start action. With ApplicationName
                        // START_RenviRelCardreader, receiving START_RenviRelCardreader does
                        // nothing, while START_RenviRelMiniManager sends STOP_APPLICATION.
                        if(action.equals(ApplicationName)){

                        }
                        else {
                            myLog("ApplicationName STOP_APPLICATION");
                            sendingmessagetohandler(CGlobalHandlerTypes.STOP_APPLICATION);
                        }
                    }
                    break;

                    case START_RenviRelMiniManager:
                    {
                        if(action.equals(ApplicationName)){

                        }
                        else {
                            myLog("ApplicationName STOP_APPLICATION");
                            sendingmessagetohandler(CGlobalHandlerTypes.STOP_APPLICATION);
                        }
                    }
                    break;

                    default:
                }

            } catch (Exception e) {
            }
        }
    };

    /**
     * Sends from a new thread that polls every 50 ms until handler is non-null, so onReceive never
     * blocks. The message carries only the enum ordinal, so the handler must decode it with the
     * same enum order.
     */
    private void sendingmessagetohandler(final CGlobalHandlerTypes actualmessage) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(handler==null)
                {
                    try {
                        java.lang.Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                Message msg = Message.obtain(null, actualmessage.ordinal());
                msg.what = actualmessage.ordinal();
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Read once when the instance is constructed; while false, every logging helper does nothing.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    String group = "SignAndCheckRenviRelApplications";

    private void myLoge(String tag, String message) {

        if (debug) {
            android.util.Log.e(tag, message);
        }
    }

    private void myLoge(String message) {

        if (debug) {
            myLoge(group, message);
        }
    }

    /**
     * Writes the text through CAccessories.myLog and also to Android's error log under the same
     * tag.
     */
    private void myLog(String tag, String message) {

        if (debug) { CAccessories.myLog(tag, message); myLoge(tag, message); }
    }

    private void myLog(String message) {

        if (debug) {
            myLog(group, message);
        }
    }
}
