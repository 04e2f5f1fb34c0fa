/*
 * Watches network connectivity on a background thread and reports changes through an Android
 * Handler. The constructor starts the inner polling thread at once. Each cycle the thread asks
 * ConnectivityManager for the active network and stores the result both in itself and in the
 * shared CGlobalDatas.InternetIsWorking flag. It posts a Handler message only when the value
 * differs from the previous poll. getInternetSataement reads the latest value, and onDestroy stops
 * the thread and waits a bounded time for it to exit.
 */
package eu.renvirel.stygy.commonlibrary.CInternet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

public class CCheckInternet {
    /**
     * Poll period in milliseconds, passed to Thread.sleep in tenths.
     */
    long cycletime = 0;
    CCheckInternet.checkInternet   checkinternet = null;
    Context context = null;
    Handler handler = null;
    Boolean debug = false;
    String group = "CCheckInternet";

    public CCheckInternet(Context context, long cycletime, Handler handler) {
        myLog("Start;CCheckInternet");
        this.context = context;
        this.handler = handler;
        this.cycletime = cycletime;
        checkinternet = new checkInternet(context,cycletime,handler);
        checkinternet.start();
    }

    /**
     * Returns the last polled state: false before the first poll finishes, and false once
     * onDestroy has cleared the thread.
     */
    public Boolean getInternetSataement(){
        if(checkinternet == null) return false;
        return checkinternet.getIsInternetWorking();
    }

    public void onDestroy () {
        if(checkinternet != null){
            // The overridden interrupt also sets the loop flag, so run exits at its next check
            // even though InterruptedException is caught and only printed.
            checkinternet.interrupt();
            // wait a limited time for the checking thread to stop
            int stepsLeft = 10;
            // stepsLeft runs from 10 down to -1, so the calling thread waits at most eleven slices
            // of cycletime/10, e.g. 1100 ms for a 1000 ms cycle, and then moves on even if the
            // thread is still alive.
            while (checkinternet.isAlive() && stepsLeft >=0){
                stepsLeft--;
                try {
                    Thread.sleep(cycletime / 10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        checkinternet = null;
        System.gc();
    }

    /**
     * Encodes the event as what = enum ordinal and arg1 = 1 for connected or 0 for not, and does
     * nothing without a handler.
     */
    private void sendingmessagetohandler(CGlobalHandlerTypes sendType, Boolean statement) {
        if(handler == null) return;
        Message msg = Message.obtain(null, sendType.ordinal());
        msg.what = sendType.ordinal();
        msg.arg1 = statement ? 1 : 0;
        handler.sendMessage(msg);
    }

    private void myLoge (String who, String msg) {
        if(debug) {
            Log.e(who, msg);
        }
    }
    private void myLoge(String msg){
        if(debug) {
            myLoge(group,msg);
        }
    }

    /**
     * Writes to both CAccessories.myLog and Log.e, but only while debug is true, which it is not
     * by default.
     */
    private void myLog (String who, String msg) {
        if(debug) {
            CAccessories.myLog(who, msg);
            myLoge(who, msg);
        }
    }
    private void myLog(String msg){
        if(debug) {
            myLog(group,msg);
        }
    }

    class checkInternet extends Thread {
        long cycletime = 0;
        Context context = null;
        Boolean Isintereupted = false;
        Handler handler = null;
        Boolean IsInternetWorking = false;
        /**
         * Starts as true, so a first poll that finds no network counts as a change and is
         * reported, while a first poll that finds one sends nothing.
         */
        Boolean lastIsInternetWorking = true;
        public checkInternet (Context context, long cycletime, Handler handler){
            this.context = context;
            this.cycletime = cycletime;
            this.handler = handler;
            this.lastIsInternetWorking = true;
            this.Isintereupted = false;
        }
        public Boolean getIsInternetWorking() { return this.IsInternetWorking;}

        @Override
        public void interrupt() {
            super.interrupt();
            // run and its sleep loop check this flag rather than the thread's interrupted status.
            Isintereupted = true;
        }

        @Override
        public void run() {
            super.run();
            while (!Isintereupted){
                if(context != null) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // A network that is connected or still connecting counts as working, and a
                    // null active network means none.
                    IsInternetWorking = CGlobalDatas.InternetIsWorking =  (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
                    myLog("lastIsInternetWorking = "+ lastIsInternetWorking.toString()+" IsInternetWorking = "+ IsInternetWorking.toString());
                    // Only transitions are sent: polls of true, true, false, false, true post two
                    // messages, arg1 0 and then arg1 1.
                    if(!lastIsInternetWorking.equals(IsInternetWorking)){
                        sendingmessagetohandler(CGlobalHandlerTypes.Internetstatement,IsInternetWorking);
                    }
                    lastIsInternetWorking = IsInternetWorking;
                    // sleep one cycle in ten steps so interruption is noticed early
                    int stepsLeft = 10;
                    // Ten sleeps of cycletime/10 make one cycle, and the flag is checked between
                    // them, so a stop request waits at most one slice.
                    while (!Isintereupted && (stepsLeft > 0) ) {
                        stepsLeft--;
                        try {
                            Thread.sleep(cycletime / 10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
