/*
 * Checks the active network on a background thread and stores the result in
 * LGlobalData.IsInternetWorking. When mobile data is disabled, only Wi-Fi counts. When the
 * connection is usable, it asks the database for DDD files still waiting to be uploaded, including
 * those with subscription errors. The two static fields make this rescan happen at most once per
 * calendar day while the connection stays up. A lost connection clears that memory, so the next
 * good check scans again. checkInternet(Calendar) only seeds the last scan time before running the
 * same check.
 */
package GarraVik;

import CalleTec.LGlobalData;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import java.util.Calendar;

public class LCheckInternet {

    /**
     * True only after a check reached the database scan. It is reset to false whenever a check
     * finds no usable connection.
     */
    static Boolean LastIsInternetWorking = false;
    static Calendar LastChanchingtime = null;
    static String group = "CheckInternet";
    static Boolean debug = CGlobalDatas.Debug_version;

    /**
     * Setting the time to the caller's value means a check on the same day as that time is
     * skipped, but only if the previous check already succeeded.
     */
    public static void checkInternet(Calendar nowapp) {
        LastChanchingtime = nowapp;
        checkInternet();
    }

    public static void checkInternet() {
        // Each call starts its own thread, so the caller is never blocked by the connectivity
        // query or the database calls.
        new Thread(new Runnable() {
            public void run() {
                myLog("checkInternet start");

                ConnectivityManager conMgr = (ConnectivityManager) LGlobalData.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

                // A network that is still connecting counts as connected here.
                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                    LGlobalData.IsInternetWorking = true;
                } else {
                    LGlobalData.IsInternetWorking = false;
                }
                myLog("Internet statement = " + LGlobalData.IsInternetWorking.toString());

                // Clearing the flag forces the next successful check to rescan, even on the same
                // day.
                if (!LGlobalData.IsInternetWorking) {
                    myLog("1. IsInternetWorking = false");
                    LastIsInternetWorking = false;
                    return;
                }

                myLog("1. Internet type = " + activeNetwork.getType());

                // Without mobile data enabled only Wi-Fi counts as a usable connection
                if (!LGlobalData.enabled3G) {
                    LGlobalData.IsInternetWorking = (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
                }

                myLog("2.Internet statement = " + LGlobalData.IsInternetWorking.toString());

                if (!LGlobalData.IsInternetWorking) {
                    myLog("1. IsInternetWorking = false");
                    LastIsInternetWorking = false;
                    return;
                }

                // With no recorded time, the current UTC time is used. A first check with
                // LastIsInternetWorking false still goes on to scan.
                if (LastChanchingtime == null) {
                    LastChanchingtime = LAccessories.calendarnowUTC();
                }

                // The lock makes concurrent checks test and update the shared fields one at a
                // time. For example, if two threads arrive together, the first scans and sets
                // LastIsInternetWorking true. The second then sees a same-day time and aborts.
                synchronized (LCheckInternet.class) {
                if (LastIsInternetWorking && LAccessories.SameDays(LastChanchingtime, LAccessories.calendarnowUTC())) {
                    myLog("abort checkInternet");
                    return;
                }

                myLogAlways("Start checking Unuploaded data");
                // The time is recorded before the scans start, so a same-day check that arrives
                // while they run is compared against this scan.
                LastChanchingtime = LAccessories.calendarnowUTC();

                if (LGlobalData.DataBase != null) {
                    myLog("GetShouldUploadDDDFiles");
                    LGlobalData.DataBase.GetShouldUploadDDDFiles();
                }

                if (LGlobalData.DataBase != null) {
                    myLog("GetSubscriptionErrorShouldUploadDDDFiles");
                    LGlobalData.DataBase.GetSubscriptionErrorShouldUploadDDDFiles();
                }
                // Set only after both database calls have been made, which arms the same-day skip
                // for later checks.
                LastIsInternetWorking = true;
                }
            }
        }).start();
    }

    private static void myLoge(String text, String group) {
        if (!debug) return;
        Log.e(text, group);
    }

    private static void myLoge(String text) {
        if (!debug) return;
        myLoge(group, text);
    }

    /**
     * The group name goes first, so myLoge logs with the class group as the logcat tag and the
     * text as the message.
     */
    private static void myLog(String text) {
        if (!debug) return;
        myLoge(group, text);
        LAccessories.myLog(group, text);
    }

    private static void myLog(String text, String group) {
        if (!debug) return;
        Log.e(text, group);
        LAccessories.myLog(text, group);
    }

    /**
     * Unlike the other helpers, this one ignores debug and always writes to both logcat and
     * LAccessories.
     */
    private static void myLogAlways(String text) {
        Log.e(group, text);
        LAccessories.myLog(group, text);
    }
}
