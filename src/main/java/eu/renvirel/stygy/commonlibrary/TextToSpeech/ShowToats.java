/*
 * Shows a text as a toast and keeps it on screen for a chosen number of milliseconds by
 * re-creating it on a countdown timer. The toast reference is static, so each instance's timer
 * cancels and replaces whichever toast is current. The logging helpers write only when the debug
 * flag is set.
 */
package eu.renvirel.stygy.commonlibrary.TextToSpeech;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

public class ShowToats {
    static Toast mToastToShow = null;


    /**
     * toastlength is the total display time in milliseconds. For 10000, the timer ticks about
     * every 3450 ms and each tick swaps in a fresh long toast before the old one times out;
     * onFinish then cancels it.
     */
    public ShowToats(final Context context, final String myText, final int toastlength) {

        mToastToShow = Toast.makeText(context, myText,  Toast.LENGTH_LONG);
        CountDownTimer cntDwnTimer = new CountDownTimer(toastlength, 3450 ) {
            public void onTick(long millisUntilFinished) {
                myLog("onTick millisUntilFinished " + millisUntilFinished);
                if (mToastToShow != null) {
                    myLog("mToastToShow.show();");
                    mToastToShow.cancel();
                    mToastToShow = Toast.makeText(context, myText, Toast.LENGTH_LONG);
                    mToastToShow.show();
                }
            }
            public void onFinish() {
                myLog("onFinish");
                if (mToastToShow != null) {
                    mToastToShow.cancel();
                }
            }
        };
        mToastToShow.show();
        cntDwnTimer.start();

    }



    String group = "ShowToats";
    private void myLoge(String message) { if (debug==false) return;
        myLoge(group, message); }
    private void myLog(String message) { if (debug==false) return;
        myLoge(group, message);
        CAccessories.myLog(group, message); }
    private void myLoge(String group,String message) { if (debug==false) return;
        Log.e(group, message); }
    private void myLog(String group,String message) { if (debug==false) return;
        Log.e(group, message);
        CAccessories.myLog(group, message); }
    /**
     * Only the CAccessories call runs regardless of debug, because myLoge still checks the flag
     * before calling Log.e.
     */
    private void myLogAlways(String message)   {
        myLoge(group, message);
        CAccessories.myLog(group, message);     }


    Boolean debug = CGlobalDatas.Debug_version;





}
