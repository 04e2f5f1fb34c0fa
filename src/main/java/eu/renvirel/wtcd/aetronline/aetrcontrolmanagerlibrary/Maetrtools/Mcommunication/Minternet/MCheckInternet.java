/*
 * Checks in the background whether the device has an active network and reports the result through
 * broadcasts. checkInternet returns at once; a new thread queries the ConnectivityManager, stores
 * the answer in the shared MSettings.IsInternetWorking flag, and then sends up to two broadcasts
 * through MSettings.context, which must already be set. The logging helpers do nothing while debug
 * is false.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mcommunication.Minternet;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalMessages;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

public class MCheckInternet {

    //region global variables
    static String group = "CheckInternet";
    /**
     * Every logging helper below checks this flag first; while it is false, none of them writes
     * anything.
     */
    static Boolean debug = false;
    //endregion

    //region global functions
    public static void checkInternet() {

            // The check runs off the caller's thread, so IsInternetWorking changes only after
            // checkInternet has returned; a caller that reads it right away may still see the
            // previous value.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    ConnectivityManager connectivityManager = (ConnectivityManager) MSettings.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                    // A null NetworkInfo means there is no active network, so the flag becomes
                    // false; a network that is still connecting already counts as working.
                    MSettings.IsInternetWorking = (networkInfo != null && networkInfo.isConnectedOrConnecting());
                    myLog("Internet statement = "+MSettings.IsInternetWorking.toString());

                    // All three conditions must hold; the null check comes first so size() is
                    // never called on a missing queue.
                    if (MGlobalDriverData.UploadDddQueue != null && MSettings.IsInternetWorking && MGlobalDriverData.UploadDddQueue.size() > 0) {

                        myLog("UPLOAD_Ddd");
                        Intent intent = new Intent();
                        intent.setAction(MGlobalMessages.UPLOAD_Ddd);
                        MSettings.context.sendBroadcast(intent);
                    }

                    // This broadcast is sent on every run, whether or not a network was found.
                    Intent intent = new Intent();
                    intent.setAction(MGlobalMessages.GetUnuploadedDdd);
                    MSettings.context.sendBroadcast(intent);
                }
            }).start();
        }
    //endregion

    //region Debug
    private static void myLoge(String logString) {

        if (!debug) {
            return;
        }

        myLoge(group, logString);
    }
    private static void myLog(String logString) {

        if (!debug) {
            return;
        }

        myLoge(group, logString);
        MAccessories.myLog(group, logString);
    }

    private static void myLoge(String group, String logString) {

        if (!debug) {
            return;
        }
        Log.e(group, logString);
    }
    private static void myLog(String group, String logString) {

        if (!debug) {
            return;
        }
        Log.e(group, logString);
        MAccessories.myLog(group, logString);
    }
    //endregion
}
