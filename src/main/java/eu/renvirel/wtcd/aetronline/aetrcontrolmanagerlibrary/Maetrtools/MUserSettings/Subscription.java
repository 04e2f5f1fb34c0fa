/*
 * Shows whether the subscription is active, its end date, and any subscription error that was set
 * before launch. The texts and sizes of these views are set in a layout-change listener. The
 * static field MSettings.expires_at decides between active and stopped, compared with the current
 * UTC time. A background Looper thread runs a one-minute CountDownTimer that then broadcasts
 * Subscription_check. A Subscription_Saved broadcast redraws the status and end date from the
 * updated MSettings.expires_at. The timer thread and its CountDownTimer are kept in static fields
 * so that onCreate and onDestroy can stop an earlier instance's timer.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mcommunication.Minternet.MJsonErrors;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolTextMetric;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

@SuppressWarnings({"ConstantConditions", "UnnecessaryLocalVariable"})
public class Subscription extends FragmentActivity {

    Context context = null;
    // Read once from SubscriptionErrorcode in onCreate and used by the layout listener to append
    // an error description.
    static MJsonErrors Subscriptionerror = MJsonErrors.Json_RESULT_OK;
    // Callers must set this before the activity starts. A later change is not seen, because
    // onCreate reads it only once.
    public static int SubscriptionErrorcode;
    static String SubscriptionheadertextText = "";
    static String SubscriptionstatementText = "";
    static String EndOfSubscriptionText = "";


    // Static, so it can still point to a thread started by an earlier instance of this activity.
    static TimerThread timer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stops or replaces the timer thread, registers for Subscription_Saved, reads the error
        // code and installs the layout listener.
        super.onCreate(savedInstanceState);
        this.context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_subscription);

        MSettings.StartSettingActivityStatus = 2;

        // When there is no expiry date, this waits for the previous timer thread to die before
        // starting a new one. It checks once a second on the UI thread, with no upper limit.
        if(MSettings.expires_at == null) {
            if(timer != null){
                timer.interrupt();
                while(timer.isAlive()){
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                timer = null;
                System.gc();
            }
        }
        // A new timer thread is started on every onCreate. Its run method cancels any
        // CountDownTimer still held in waitTimer.
        timer = new TimerThread();
        timer.start();
        System.gc();


        final IntentFilter intFilt = new IntentFilter();
        intFilt.addAction("Subscription_Saved");
        // From Android 13 (TIRAMISU) the receiver is not exported. Older versions require the
        // package-specific permission from senders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) this.registerReceiver(ExpiredReceiver, intFilt, Context.RECEIVER_NOT_EXPORTED); else this.registerReceiver(ExpiredReceiver, intFilt, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);


        Subscriptionerror = MJsonErrors.GetValue(SubscriptionErrorcode);
        myLog("Subscriptionerror = " + Subscriptionerror.name());


        RelativeLayout layout = (RelativeLayout) findViewById(R.id.container_Subscription);
        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //region - változás paraméterezés - onLayoutChange -
                if((left != oldLeft)||(top != oldTop)||(right != oldRight)||(bottom != oldBottom)){
                    // Runs only when the bounds changed and are non-empty. Texts are rebuilt on
                    // each such pass.
                    if((left != right) && (top != bottom)){
                        TextView Subscriptionheadertext = (TextView) findViewById(R.id.Subscriptionheadertext);
                        SubscriptionheadertextText = getString(R.string.Msubscription);
                        Subscriptionheadertext.setText(SubscriptionheadertextText);
                        ImageView Subscriptionheadericon = (ImageView) findViewById(R.id.Subscriptionheadericon);

                        TextView Subscriptionstatement = (TextView) findViewById(R.id.Subscriptionstatement);
                        SubscriptionstatementText = getString(R.string.Msubscription_statement) + " : ";

                        // With no expiry date, neither Mactiv nor Mstopped is added and the colour
                        // is left unchanged. Only an error text, if any, follows the prefix.
                        if(MSettings.expires_at != null){

                            if(MSettings.expires_at.after(MAccessories.CalendarNowUTC())){
                                SubscriptionstatementText = SubscriptionstatementText.concat(getString(R.string.Mactiv));
                                Subscriptionstatement.setTextColor(Color.GREEN);
                            }else{
                                SubscriptionstatementText = SubscriptionstatementText.concat(getString(R.string.Mstopped));
                                Subscriptionstatement.setTextColor(Color.RED);
                            }
                        }

                        myLog("2. Subscriptionerror = " + Subscriptionerror.name());
                        // Only these four errors add a fixed English phrase. Any other value,
                        // including Json_RESULT_OK, leaves the text as it is.
                        switch (Subscriptionerror){
                            case Json_Company_Doesnothave_subscription:
                                SubscriptionstatementText = SubscriptionstatementText.concat(" ").concat("Does not have subscription");
                                break;
                            case Json_Company_Subscription_DoesNotHave_MorePlace:
                                SubscriptionstatementText = SubscriptionstatementText.concat(" ").concat("Does not have more place");
                                break;
                            case Json_Subscription_expired:
                                SubscriptionstatementText = SubscriptionstatementText.concat(" ").concat("Expired");
                                break;
                            case Json_CardId_WasRemoved_From_Company_In_Fortnigth:
                                SubscriptionstatementText = SubscriptionstatementText.concat(" ").concat("CardId was removed from company in fortnigth");
                                break;
                            default:
                                break;
                        }
                        myLog("SubscriptionstatementText = " + SubscriptionstatementText);
                        Subscriptionstatement.setText(SubscriptionstatementText);

                        TextView EndOfSubscription = (TextView) findViewById(R.id.EndOfSubscription);
                        EndOfSubscriptionText = getString(R.string.Mend_of_subscription) + " : ";
                        EndOfSubscriptionText = EndOfSubscriptionText.concat(MAccessories.DatetoyyyyMMdd(MSettings.expires_at));

                        EndOfSubscription.setText(EndOfSubscriptionText);


                        //region - layout elemek elhelyezkedése - Windows size -
                        final int WindowWidth = right - left;
                        final int WindowHeight = bottom - top;
                        // The unit is 10% of the longer side: 1080x1920 gives 192. It serves as
                        // header height, row height and icon size.
                        int leftright0borderoffset = (int) (WindowHeight * 0.1);
                        if(WindowWidth > WindowHeight){
                            leftright0borderoffset = (int) (WindowWidth * 0.1);
                        }
                        // The inset is 10% of the unit: 192 gives 19.
                        final int toptopindex0borderinset = (int) (leftright0borderoffset * 0.1);
                        final int buttonHeight = leftright0borderoffset;

                        //endregion - Windows size -
                        //region - Headertext - onLayoutChange -
                        int verticalStartPos = 0;

                        final int hearderIconImageSize = leftright0borderoffset;
                        final int hearderIconImageWidth = hearderIconImageSize * 72/72;
                        final int hearderIconImageHeight = hearderIconImageSize;
                        RelativeLayout.LayoutParams paramsHeaderText = new RelativeLayout.LayoutParams(WindowWidth, hearderIconImageHeight);
                        paramsHeaderText.setMargins(0, 0, 0, 0);
                        Subscriptionheadertext.setLayoutParams(paramsHeaderText);
                        // The left padding equals the icon width, so the header text starts to the
                        // right of the square icon.
                        Subscriptionheadertext.setPadding(hearderIconImageWidth, 0, 0, 0);

                        RelativeLayout.LayoutParams paramsHeaderImage = new RelativeLayout.LayoutParams(hearderIconImageWidth, hearderIconImageHeight);
                        paramsHeaderImage.setMargins(0, 0, 0, 0);
                        Subscriptionheadericon.setLayoutParams(paramsHeaderImage);

                        // The first row starts below the header plus two insets: 192 + 38 = 230.
                        verticalStartPos = verticalStartPos + leftright0borderoffset + (toptopindex0borderinset * 2);
                        //endregion - Headertext - onLayoutChange -

                        //region - layou elemek paraméterezése - onLayoutChange -
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(WindowWidth, buttonHeight);
                        params2.setMargins(toptopindex0borderinset, verticalStartPos, toptopindex0borderinset, 0);
                        Subscriptionstatement.setLayoutParams(params2);
                        Subscriptionstatement.setPadding(0,0,0,0);
                        // This steps only half a unit plus one inset: 230 + 96 + 19 = 345. The
                        // rows are a full unit tall, so the end-date row starts inside the
                        // statement's area.
                        verticalStartPos = verticalStartPos + (buttonHeight / 2 + toptopindex0borderinset);

                        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(WindowWidth, buttonHeight);
                        params3.setMargins(toptopindex0borderinset, verticalStartPos, toptopindex0borderinset, 0);
                        EndOfSubscription.setLayoutParams(params3);
                        EndOfSubscription.setPadding(0,0,0,0);
                        // The image starts at 345 + 19 + 192 = 556 and fills the rest: 1920 - 556
                        // = 1364.
                        verticalStartPos = verticalStartPos + (toptopindex0borderinset + buttonHeight);

                        final int restHeight = WindowHeight - verticalStartPos;
                        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(WindowWidth, restHeight);
                        imageParams.setMargins(0, verticalStartPos, 0, 0);

                        ImageView Subscriptionimage = (ImageView) findViewById(R.id.SubscriptionimageView);
                        Subscriptionimage.setLayoutParams(imageParams);
                        Subscriptionimage.setBackgroundColor(Color.TRANSPARENT);

                        //endregion - layou elemek paraméterezése - onLayoutChange -


                        Subscriptionheadertext.setGravity(Gravity.CENTER_VERTICAL);

                        final int TextAreaWidth = WindowWidth - (2 * toptopindex0borderinset);
                        final float TextConstScale = (float) 0.600;
                        // The fitting area is the window width minus two insets (1080 - 38 = 1042)
                        // and one unit high.
                        float textFont = MToolTextMetric.CalcMaxFontSize(Subscriptionheadertext, TextAreaWidth, buttonHeight, TextConstScale );
                        Subscriptionheadertext.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFont);
                        // The second call wins, so the header ends at 80% of the computed size.
                        // The two lower rows use 60%.
                        Subscriptionheadertext.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFont * 0.8F);

                        Subscriptionstatement.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFont * .6f);
                        EndOfSubscription.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFont * .6f);
                    }
                }
                //endregion - változás paraméterezés - onLayoutChange -
            }
        });
    }

    // Static, so run can cancel a countdown left by an earlier thread before starting its own.
    static CountDownTimer waitTimer;

    // Sends a Subscription_check broadcast when the one-minute countdown finishes
    class TimerThread extends Thread{
        // An interrupt does not end Looper.loop(); quitting this looper lets the thread end.
        private volatile Looper looper = null;

        /**
         * Stopping only the thread would leave it blocked in Looper.loop. This also cancels the
         * countdown and quits the looper so run can return.
         */
        @Override
        public void interrupt() {
            myLog("TimerThread interrup");
            super.interrupt();
            if(waitTimer != null){
                waitTimer.cancel();
                waitTimer = null;
                System.gc();
            }
            if(looper != null) looper.quit();
        }

        /**
         * Looper.prepare gives this thread a looper. CountDownTimer needs one on the thread that
         * creates it to deliver its callbacks.
         */
        public void run() {
            Looper.prepare();
            looper = Looper.myLooper();
            //region - előző timer off -
            if(waitTimer != null){
                waitTimer.cancel();
                waitTimer = null;
                System.gc();
            }
            //endregion - előző timer off -
            waitTimer = new CountDownTimer(60 * 1000, 20 * 1000) {
                // onTick is left empty. The 20-second interval matters only for these empty ticks,
                // and onFinish fires after 60 seconds.
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Runs on this timer thread, not the UI thread. It fires once; nothing here
                    // restarts the countdown.
                    myLog("onFinish");
                    Subscription_check();
                }

            }.start();

            // Blocks until interrupt quits the looper.
            Looper.loop();
        }
    }

    // On Subscription_Saved, this rebuilds the statement and end date from MSettings.expires_at,
    // without the error phrase that the layout pass may have added.
    private final BroadcastReceiver ExpiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            String action = intent.getAction();

            myLog("ExpiredReceiver action = " + action);

            if (action.equals("Subscription_Saved")){

                myLog("expires_at = " + MAccessories.DatetoyyyyMMdd(MSettings.expires_at));

                TextView Subscriptionstatement = (TextView) findViewById(R.id.Subscriptionstatement);
                SubscriptionstatementText = getString(R.string.Msubscription_statement) + " : ";

                // When expires_at is null, the statement shows only its prefix, and the end-date
                // text from the last layout pass is left as it was.
                if(MSettings.expires_at != null){
                    if(MSettings.expires_at.after(MAccessories.CalendarNowUTC())){
                        SubscriptionstatementText = SubscriptionstatementText.concat(getString(R.string.Mactiv));
                        Subscriptionstatement.setTextColor(Color.GREEN);
                    }else{
                        SubscriptionstatementText = SubscriptionstatementText.concat(getString(R.string.Mstopped));
                        Subscriptionstatement.setTextColor(Color.RED);
                    }

                    TextView EndOfSubscription = (TextView) findViewById(R.id.EndOfSubscription);
                    EndOfSubscriptionText = getString(R.string.Mend_of_subscription) + " : ";
                    EndOfSubscriptionText = EndOfSubscriptionText.concat(MAccessories.DatetoyyyyMMdd(MSettings.expires_at));
                    EndOfSubscription.setText(EndOfSubscriptionText);
                }
                Subscriptionstatement.setText(SubscriptionstatementText);

            }
        }
    };


    // Sends Subscription_check to this app's package only. The answer is expected back as
    // Subscription_Saved.
    private void Subscription_check() {
        myLog("Subscription_check");
        Intent intent = new Intent();
        intent.setAction("Subscription_check");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    protected  void onDestroy(){
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so any exception is ignored here.
        try{
            unregisterReceiver(ExpiredReceiver);
        }catch(Exception e){
        }
        myLog("onDestroy");
        //region - előző timer off -
        if(timer != null){
            timer.interrupt();
            // This waits at most about ten seconds for the thread to end. The static reference is
            // dropped afterwards in either case.
            int oreventcount = 10;
            while(timer.isAlive() && (oreventcount > 0)){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                oreventcount--;
            }
            timer = null;
            System.gc();
        }

        //endregion - előző timer off -
    }


    //region - debug segédfunkciók -
    Boolean debug = false;
    // Tag used by every helper below.
    String group = "Subscription";

    // With debug false, each helper except myLogAlways returns at once.
    private void myLoge(String text ) {
        if (false == debug) return;
        myLoge(group, text);
    }

    private void myLog(String text ) {
        if (false == debug) return;
        myLoge(group, text);
        MAccessories.myLog(group, text);
    }

    private void myLoge(String group, String text ) {
        if (false == debug) return;
        Log.e(group, text);
    }

    private void myLog(String group, String text ) {
        if (false == debug) return;
        Log.e(group, text);
        MAccessories.myLog(group, text);
    }

    // Logs to both Logcat and MAccessories.myLog regardless of the debug flag.
    private void myLogAlways(String text) {
        Log.e(group, text);
        MAccessories.myLog(group, text);
    }

    //endregion - debug segédfunkciók -
}
