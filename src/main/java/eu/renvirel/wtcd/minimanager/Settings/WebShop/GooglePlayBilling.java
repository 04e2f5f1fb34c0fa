/*
 * Runs a subscription shop screen on top of the Play Billing library. It connects a BillingClient,
 * asks Play for the details of eight subscription products, shows each price in the layout, and
 * launches the purchase flow for the product a button names. Nearly every step travels as a
 * Message through the activity's own Handler, whose callback runs on the main thread, so work
 * started in billing callbacks or worker threads returns there before it touches views or dialogs.
 * Purchases are acknowledged, turned into a subscription period and forwarded to the MiniManager
 * service handler, and buying is gated on CGlobalDatas.RegisteredUser and a stored e-mail address.
 */
package eu.renvirel.wtcd.minimanager.Settings.WebShop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.stygy.commonlibrary.CInternet.BillingStr;
import eu.renvirel.stygy.commonlibrary.CInternet.DecodeBillingJson;
import eu.renvirel.stygy.commonlibrary.CInternet.SubscriptionsStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Settings.registration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registered with the BillingClient as its PurchasesUpdatedListener. The static lock, the billing
 * client and Items are the state shared between the dialogs, the billing callbacks and the worker
 * threads started from MyCallback.
 */
public class GooglePlayBilling extends Activity implements PurchasesUpdatedListener{
    /**
     * Bound to the main looper in onCreate and set to null in onDestroy. After that, every send
     * helper returns without sending, so late billing callbacks and worker threads have their
     * messages dropped instead of reaching a finished activity.
     */
    public Handler                   handler=null;
    /**
     * Decoded products together with their SkuDetails. The DecodePlayItems worker thread rebuilds
     * this list from scratch each time details arrive, and it is null until then. The click
     * handlers look up their product id here, so a click before decoding finishes launches
     * nothing.
     */
    public ArrayList<BillingStr>      Items=null;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: 5401 tags
     * the registration screen and 5402 the information screen.
     */
    final int                       registration_activity=5401;
    final int                       GooglePlayInformation_Activity=5402;
    Text_To_Google_Voice          text_to_google_voice=null;
    /**
     * Static, so it is shared by every instance of this activity. It is taken with tryLock when
     * the registration screen is started and released in onActivityResult, so a second tap on the
     * dialog cannot stack another registration screen while one is open.
     */
    static ReentrantLock            LockOtherActivity = new ReentrantLock();
    /**
     * Built and connected in setupBillingClient; the product query, the purchase flow and the
     * acknowledgement all go through this one instance.
     */
    private BillingClient           billingClient;
    /**
     * Gates all logging helpers; while true, every myLog line goes to Logcat at error level and
     * also to CAccessories.myLog.
     */
    Boolean debug=true;
    /**
     * Default log tag used by the one-argument logging helpers.
     */
    String group = "GooglePlayBilling";
    /**
     * Sets the screen up in the order the later steps depend on: handler, layout, billing
     * connection, then the statistic message and the information screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler has to exist before setupBillingClient, because the connection callback
        // posts GetGoolglePlayItems through it, and a null handler silently drops that message.
        createHandler_for_thisactivity();

        setContentView(R.layout.activity_google_play_billing);
        setupBillingClient();
        // Reports the screen to the service as a Statistic message; nothing is sent while the
        // service handler is not set.
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "GooglePlayBilling");
        myLog("MSettings.expires_at = "+ CAccessories.DatetoyyyyMMddHHmmss(MSettings.expires_at));
        // Opening the shop immediately posts Show_Information, which starts GooglePlayInformation.
        // Its result comes back under request code 5402 and is ignored in onActivityResult.
        sendingmessagetoThisactivity(CGlobalHandlerTypes.Show_Information);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    protected void onDestroy() {
        // The statistic is sent first, while the service handler is still usable; then the speech
        // helper is released and the handler cleared.
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "onDestroy GooglePlayBilling");

        if(text_to_google_voice!=null){
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice=null;
        if(handler!=null){
            // Removing callbacks with a null token clears every queued message and callback, so
            // nothing posted by worker threads runs against the destroyed activity. Nulling the
            // field afterwards turns all later sends into no-ops.
            handler.removeCallbacksAndMessages(null);
        }
        handler=null;

        super.onDestroy();
    }


    /**
     * Only the purchase list is examined, not the BillingResult's response code. A null list sends
     * nothing. A non-null list goes both to this activity, which acknowledges it and shows the
     * result, and to the service handler, as the same list object.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        myLog("onPurchasesUpdated ");

        if (purchases != null) {
            sendingmessagetoThisactivitypurchase(CGlobalHandlerTypes.PurchasesUpdated,purchases);
            sendingmessagetoServicepurchase(CGlobalHandlerTypes.PurchasesUpdated,purchases);
        }

    }

    /**
     * Only the registration result is acted on; the information screen's result and any unknown
     * code fall through untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case registration_activity:
                try {
                    // The lock is released first, before the reply is read. It is therefore freed
                    // even when data or its message is null and the code below throws into the
                    // catch.
                    if(LockOtherActivity.isLocked()){
                        LockOtherActivity.unlock();
                    }
                    String message = data.getStringExtra("message");
                    myLog("onActivityResult message = "+message);
                    // Switching on a null message throws NullPointerException, which the catch
                    // below only logs.
                    switch (message) {
                        case "onBackPressed":
                            // Leaving the registration without an e-mail address closes the shop too
                            if (MSettings.EmailAddress == null || MSettings.EmailAddress.equals("")) {
                                finish();
                            }
                            break;
                        case "registration_was_sucessfull":

                            break;
                        case "registration_was_unsuccessfull":

                            break;
                        default:

                            break;
                    }

                } catch (Exception e) {
                    // Failures here are only logged; the nested try keeps a logging failure from
                    // escaping onActivityResult.
                    try {
                        myLog("onActivityResult registration_activity LockOtherActivity.unlock() exception = "+e.getLocalizedMessage());
                    } catch (Exception ex) {

                    }
                }
                break;

            case GooglePlayInformation_Activity:
                break;
            default:

                break;
        }
    }

    /**
     * Wrapping the base context here, before any resource is loaded, makes every string and layout
     * of this screen use the chosen language rather than the system one.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }
    /**
     * Uses MSettings.LocalLanguage when it is set and otherwise the current default language. For
     * example, LocalLanguage "de" gives new Locale("de"). Locale.setDefault changes the
     * process-wide default, so later Locale.getDefault() calls, such as the speech language in
     * voice_data, see the same language.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = Locale.getDefault().getLanguage();
        if (MSettings.LocalLanguage != null) {
            language = MSettings.LocalLanguage;
            myLog("reCreatedemo", "updateBaseContextLocale LocalLanguage = "+MSettings.LocalLanguage);
        }
        // The locale is built from a language code alone, so the country part of the system locale
        // is dropped; a system locale en-GB, for instance, becomes plain en.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        return updateResourcesLocale(context, locale);
    }

    /**
     * Sets the locale on the configuration taken from the context's resources and returns a new
     * context from createConfigurationContext, which attachBaseContext then wraps.
     */
    private Context updateResourcesLocale(Context context, Locale locale) {
        myLog("reCreatedemo", "updateResourcesLocale");
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
    /**
     * Older route: it writes the locale field and calls the deprecated updateConfiguration, which
     * changes the given context's resources in place and returns that same context instead of a
     * new one.
     */
    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        myLog("reCreatedemo", "updateResourcesLocaleLegacy");
        return context;
    }

    /**
     * enablePendingPurchases lets purchases that are not yet paid be reported, and
     * setListener(this) routes every purchase update to onPurchasesUpdated.
     */
    private void setupBillingClient() {
        myLog("setupBillingClient start");
        try {
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            // startConnection returns at once; the listener below is called later with the setup
            // result.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Only an OK result starts the product query. Any other code leaves Items
                    // null, so the purchase buttons launch nothing.
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        myLog("onBillingSetupFinished BillingClient.BillingResponseCode.OK") ;
                        // The BillingClient is ready, the items can be queried
                        sendingmessagetoThisactivity(CGlobalHandlerTypes.GetGoolglePlayItems);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect is only logged; startConnection is not called again anywhere in
                    // this class.
                    myLog("onBillingServiceDisconnected") ;
                }
            });

        } catch (Exception e) {
            // If building or connecting throws, the exception is logged here and billingClient may
            // stay null. The GetGoolglePlayItems and LaunchThePurchase steps then end in their own
            // logged exceptions.
            myLog("setupBillingClient exception = "+e.getLocalizedMessage());
        }
    }

    /**
     * Layout click handler: for a registered user it reopens the information screen through
     * Show_Information; for an unregistered user the click does nothing.
     */
    public void onclickinfo(View view) {
        if(!CGlobalDatas.RegisteredUser){
            return;
        }
        sendingmessagetoThisactivity(CGlobalHandlerTypes.Show_Information);
        myLog("onclickinfo");

    }

    /**
     * Layout click handler; all eight purchase buttons follow this same shape. An unregistered
     * user gets the subscription area dimmed to half opacity plus the voice_data prompt. A
     * registered user without a non-blank e-mail gets the registration dialog. Otherwise the
     * product is looked up in Items and its SkuDetails is launched.
     */
    public void onclickonemonth(View view) {
        if(!CGlobalDatas.RegisteredUser){
            LinearLayout button = findViewById(R.id.subcription_container);
            // Half opacity marks the whole subscription container as unavailable; nothing in this
            // class sets it back.
            button.setAlpha((float) 0.5);
            sendingmessagetoThisactivity(CGlobalHandlerTypes.voice_data);
            return;
        }
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "GooglePlayBilling onemonth");
        myLog("onclickonemonth");
        // Because of trim(), an address made only of spaces counts as missing, so "   " also leads
        // to StartRegistration.
        if(MSettings.EmailAddress==null||MSettings.EmailAddress.trim().equals("")){
            sendingmessagetoThisactivity(CGlobalHandlerTypes.StartRegistration);
            return;
        }
        // Items is null until DecodePlayItems has run; a null or partly filled list makes this
        // click do nothing.
        if(Items!=null) {
            for (int i = 0; i < Items.size(); i++) {
                BillingStr item = Items.get(i);
                // The break leaves only the switch, so the loop carries on over the rest of Items.
                // Each entry with this id both reports OnclickPurchase to the service and posts
                // its SkuDetails as LaunchThePurchase.
                switch (item.productId) {
                    case "full_one_month":
                        sendmessagetoservicehandler(CGlobalHandlerTypes.OnclickPurchase, item.productId);
                        sendingmessagetoThisactivity(CGlobalHandlerTypes.LaunchThePurchase, item.skuDetail);
                        break;
                }
            }
        }

    }

    /**
     * Same flow as onclickonemonth, for the product id full_three_month.
     */
    public void onclickthreemonth(View view) {
        if(!CGlobalDatas.RegisteredUser){
            LinearLayout button = findViewById(R.id.subcription_container);
            button.setAlpha((float) 0.5);
            sendingmessagetoThisactivity(CGlobalHandlerTypes.voice_data);
            return;
        }
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "GooglePlayBilling threemonth");
        myLog("onclickthreemonth");
        if(MSettings.EmailAddress==null||MSettings.EmailAddress.trim().equals("")){
            sendingmessagetoThisactivity(CGlobalHandlerTypes.StartRegistration);
            return;
        }
        if(Items!=null) {
            for (int i = 0; i < Items.size(); i++) {
                BillingStr item = Items.get(i);

                switch (item.productId) {
                    case "full_three_month":
                        sendmessagetoservicehandler(CGlobalHandlerTypes.OnclickPurchase, item.productId);
                        sendingmessagetoThisactivity(CGlobalHandlerTypes.LaunchThePurchase, item.skuDetail);
                        break;
                }
            }
        }

    }

    /**
     * Same flow as onclickonemonth, for the product id full_six_month.
     */
    public void onclicksixmonth(View view) {
        if(!CGlobalDatas.RegisteredUser){
            LinearLayout button = findViewById(R.id.subcription_container);
            button.setAlpha((float) 0.5);
            sendingmessagetoThisactivity(CGlobalHandlerTypes.voice_data);
            return;
        }
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "GooglePlayBilling sixmonth");
        myLog("onclicksixmonth");
        if(MSettings.EmailAddress==null||MSettings.EmailAddress.trim().equals("")){
            sendingmessagetoThisactivity(CGlobalHandlerTypes.StartRegistration);
            return;
        }
        if(Items!=null) {
            for (int i = 0; i < Items.size(); i++) {
                BillingStr item = Items.get(i);

                switch (item.productId) {
                    case "full_six_month":
                        sendmessagetoservicehandler(CGlobalHandlerTypes.OnclickPurchase, item.productId);
                        sendingmessagetoThisactivity(CGlobalHandlerTypes.LaunchThePurchase, item.skuDetail);
                        break;
                }
            }
        }

    }

    /**
     * Same flow as onclickonemonth, for the product id full_one_year.
     */
    public void onclickoneyear(View view) {
        if(!CGlobalDatas.RegisteredUser){
            LinearLayout button = findViewById(R.id.subcription_container);
            button.setAlpha((float) 0.5);
            sendingmessagetoThisactivity(CGlobalHandlerTypes.voice_data);
            return;
        }
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "GooglePlayBilling oneyear");
        myLog("onclickoneyear");
        if(MSettings.EmailAddress==null||MSettings.EmailAddress.trim().equals("")){
            sendingmessagetoThisactivity(CGlobalHandlerTypes.StartRegistration);
            return;
        }
        if(Items!=null) {
            for (int i = 0; i < Items.size(); i++) {
                BillingStr item = Items.get(i);

                switch (item.productId) {
                    case "full_one_year":
                        sendmessagetoservicehandler(CGlobalHandlerTypes.OnclickPurchase, item.productId);
                        sendingmessagetoThisactivity(CGlobalHandlerTypes.LaunchThePurchase, item.skuDetail);
                        break;
                }
            }
        }

    }

    /**
     * Same flow for one_month_tachograph, except that no Statistic message goes to the service
     * before the e-mail check.
     */
    public void onclickonemonth_tachograph(View view) {
        if(!CGlobalDatas.RegisteredUser){
            LinearLayout button = findViewById(R.id.subcription_container);
            button.setAlpha((float) 0.5);
            sendingmessagetoThisactivity(CGlobalHandlerTypes.voice_data);
            return;
        }
        myLog("onclickonemonth_tachograph");
        if(MSettings.EmailAddress==null||MSettings.EmailAddress.trim().equals("")){
            sendingmessagetoThisactivity(CGlobalHandlerTypes.StartRegistration);
            return;
        }
        if(Items!=null) {
            for (int i = 0; i < Items.size(); i++) {
                BillingStr item = Items.get(i);

                switch (item.productId) {
                    case "one_month_tachograph":
                        sendmessagetoservicehandler(CGlobalHandlerTypes.OnclickPurchase, item.productId);
                        sendingmessagetoThisactivity(CGlobalHandlerTypes.LaunchThePurchase, item.skuDetail);
                        break;
                }
            }
        }

    }

    /**
     * Same flow for three_months_tachograph, also without the Statistic message.
     */
    public void onclickthreemonth_tachograph(View view) {
        if(!CGlobalDatas.RegisteredUser){
            LinearLayout button = findViewById(R.id.subcription_container);
            button.setAlpha((float) 0.5);
            sendingmessagetoThisactivity(CGlobalHandlerTypes.voice_data);
            return;
        }
        myLog("onclickthreemonth_tachograph");
        if(MSettings.EmailAddress==null||MSettings.EmailAddress.trim().equals("")){
            sendingmessagetoThisactivity(CGlobalHandlerTypes.StartRegistration);
            return;
        }
        if(Items!=null) {
            for (int i = 0; i < Items.size(); i++) {
                BillingStr item = Items.get(i);

                switch (item.productId) {
                    case "three_months_tachograph":
                        sendmessagetoservicehandler(CGlobalHandlerTypes.OnclickPurchase, item.productId);
                        sendingmessagetoThisactivity(CGlobalHandlerTypes.LaunchThePurchase, item.skuDetail);
                        break;
                }
            }
        }

    }

    /**
     * Same flow for six_months_tachograph, also without the Statistic message.
     */
    public void onclicksixmonth_tachograph(View view) {
        if(!CGlobalDatas.RegisteredUser){
            LinearLayout button = findViewById(R.id.subcription_container);
            button.setAlpha((float) 0.5);
            sendingmessagetoThisactivity(CGlobalHandlerTypes.voice_data);
            return;
        }
        myLog("onclicksixmonth_tachograph");
        if(MSettings.EmailAddress==null||MSettings.EmailAddress.trim().equals("")){
            sendingmessagetoThisactivity(CGlobalHandlerTypes.StartRegistration);
            return;
        }
        if(Items!=null) {
            for (int i = 0; i < Items.size(); i++) {
                BillingStr item = Items.get(i);

                switch (item.productId) {
                    case "six_months_tachograph":
                        sendmessagetoservicehandler(CGlobalHandlerTypes.OnclickPurchase, item.productId);
                        sendingmessagetoThisactivity(CGlobalHandlerTypes.LaunchThePurchase, item.skuDetail);
                        break;
                }
            }
        }
    }

    /**
     * Same flow for one_year_tachograph, also without the Statistic message.
     */
    public void onclickoneyear_tachograph(View view) {
        if(!CGlobalDatas.RegisteredUser){
            LinearLayout button = findViewById(R.id.subcription_container);
            button.setAlpha((float) 0.5);
            sendingmessagetoThisactivity(CGlobalHandlerTypes.voice_data);
            return;
        }
        myLog("onclickoneyear_tachograph");
        if(MSettings.EmailAddress==null||MSettings.EmailAddress.trim().equals("")){
            sendingmessagetoThisactivity(CGlobalHandlerTypes.StartRegistration);
            return;
        }
        if(Items!=null) {
            for (int i = 0; i < Items.size(); i++) {
                BillingStr item = Items.get(i);

                switch (item.productId) {
                    case "one_year_tachograph":
                        sendmessagetoservicehandler(CGlobalHandlerTypes.OnclickPurchase, item.productId);
                        sendingmessagetoThisactivity(CGlobalHandlerTypes.LaunchThePurchase, item.skuDetail);
                        break;
                }
            }
        }
    }

    /**
     * Closes the shop; the resulting onDestroy clears the handler and the speech helper.
     */
    public void onclick_close(View view) {
        finish();
    }

    /**
     * Sends to the MiniManager service's handler with what set to the enum ordinal and a String
     * payload, so the service must decode the ordinal with the same CGlobalHandlerTypes order. It
     * returns silently when the service handler is not set, and unlike the other senders it has no
     * try/catch around sendMessage.
     */
    private void sendmessagetoservicehandler(CGlobalHandlerTypes type,String obj){
        if(MiniGlobalDatas.handlerMiniManagerService==null){

            return;
        }
        Message msg =MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        msg.what=type.ordinal();

        msg.obj=obj;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
    }
    /**
     * Posts a payload-free message to this activity's handler, using the enum ordinal as the code
     * MyCallback decodes. Handler.sendMessage may be called from any thread, so worker threads use
     * these helpers to get back onto the main thread. A null handler, as after onDestroy, drops
     * the message without error, and send failures are swallowed.
     */
    private void sendingmessagetoThisactivity(CGlobalHandlerTypes itemnumber){
        myLog("CGlobalHandlerTypes = "+itemnumber.name());

        if(handler==null){

            return;
        }

        Message msg = Message.obtain(null, itemnumber.ordinal());

        msg.what=itemnumber.ordinal();
        try{

            handler.sendMessage(msg);
        }catch (Exception e){

        }
    }
    /**
     * Carries the SkuDetails list from the query callback to the DecodePlayItems step.
     */
    private void sendingmessagetoThisactivity(CGlobalHandlerTypes itemnumber,List<SkuDetails> obj){
        myLog("CGlobalHandlerTypes = "+itemnumber.name());
        if(handler==null){

            return;
        }

        Message msg = Message.obtain(null, itemnumber.ordinal());
        msg.what=itemnumber.ordinal();
        msg.obj=obj;
        try{
            handler.sendMessage(msg);
        }catch (Exception e){

        }
    }
    /**
     * Carries one SkuDetails from a click handler to LaunchThePurchase.
     */
    private void sendingmessagetoThisactivity(CGlobalHandlerTypes itemnumber,SkuDetails obj) {
        myLog("CGlobalHandlerTypes = " + itemnumber.name());
        if (handler == null) {

            return;
        }

        Message msg = Message.obtain(null, itemnumber.ordinal());
        msg.what = itemnumber.ordinal();
        msg.obj = obj;
        try {
            handler.sendMessage(msg);
        } catch (Exception e) {

        }
    }
    /**
     * Carries one decoded product to ShowPlayItems; it is called from the DecodePlayItems and
     * ShowItems worker threads.
     */
    private void sendingmessagetoThisactivity(CGlobalHandlerTypes itemnumber,BillingStr obj) {
        myLog("CGlobalHandlerTypes = " + itemnumber.name());
        if (handler == null) {

            return;
        }

        Message msg = Message.obtain(null, itemnumber.ordinal());
        msg.what = itemnumber.ordinal();
        msg.obj = obj;
        try {
            handler.sendMessage(msg);
        } catch (Exception e) {

        }
    }
    /**
     * Carries the purchase list to the PurchasesUpdated step. It has its own name because a
     * List<Purchase> overload would have the same erasure as the List<SkuDetails> one and could
     * not be declared beside it.
     */
    private void sendingmessagetoThisactivitypurchase(CGlobalHandlerTypes itemnumber,List<Purchase> obj) {
        myLog("CGlobalHandlerTypes = " + itemnumber.name());
        if (handler == null) {

            return;
        }

        Message msg = Message.obtain(null, itemnumber.ordinal());
        msg.what = itemnumber.ordinal();
        msg.obj = obj;
        try {
            handler.sendMessage(msg);
        } catch (Exception e) {

        }
    }

    /**
     * Carries the computed subscription period to ShowSubscription.
     */
    private void sendingmessagetoThisactivity(CGlobalHandlerTypes itemnumber,SubscriptionsStr obj) {
        myLog("CGlobalHandlerTypes = " + itemnumber.name());
        if (handler == null) {

            return;
        }

        Message msg = Message.obtain(null, itemnumber.ordinal());
        msg.what = itemnumber.ordinal();
        msg.obj = obj;
        try {
            handler.sendMessage(msg);
        } catch (Exception e) {

        }
    }

    /**
     * Forwards to the service handler the same purchase list object that was posted to this
     * activity's handler.
     */
    private void sendingmessagetoServicepurchase(CGlobalHandlerTypes itemnumber,List<Purchase> obj){
        myLog("CGlobalHandlerTypes = "+itemnumber.name());
        if(MiniGlobalDatas.handlerMiniManagerService==null){

            return;
        }
        Message msg = Message.obtain(null, itemnumber.ordinal());
        msg.what=itemnumber.ordinal();
        msg.obj = obj;
        try{
            MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
        }catch (Exception e){

        }
    }


    /**
     * Creates the handler only once. new Handler(callback) binds to the looper of the calling
     * thread, which is the main thread when reached from onCreate, so every message handled by
     * MyCallback runs on the UI thread.
     */
    private  void createHandler_for_thisactivity()
    {
        if(handler!=null){
            return;
        }
        MyCallback callback = new MyCallback();
        handler = new Handler( callback );
    }
    /**
     * Dispatches every message of this activity by its CGlobalHandlerTypes code. This is where
     * views are changed and dialogs shown, and the background steps (decoding, purchase
     * processing, the spoken prompt) are started from here on new threads.
     */
    class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {

            // The message code is the enum ordinal set by the senders, turned back into the
            // constant by indexing the values array; a code outside that array throws here.
            CGlobalHandlerTypes handlerTypes=CGlobalHandlerTypes.values[msg.what];

            myLog("handlerTypes = "+handlerTypes.name());
            switch (handlerTypes){
                // Asks the user to register; only the OK button starts the registration screen.
                case StartRegistration:
                    new AlertDialog.Builder(GooglePlayBilling.this)
                            .setTitle(R.string.Registration)
                            .setMessage(R.string.Before_subscribing_you_must_register_)
                            .setIcon(R.drawable.aetrcontrolmobile)
                            .setCancelable(true)
                            .setPositiveButton(R.string.OK,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // isLocked() is checked first and then tryLock().
                                            // While a registration screen started from this class
                                            // is still open, the tap is ignored; the lock is
                                            // released in onActivityResult when that screen
                                            // returns.
                                            if(LockOtherActivity.isLocked()){
                                                return;
                                            }
                                            if(!LockOtherActivity.tryLock()){
                                                return;
                                            }
                                            Intent registrationactivity = new Intent(GooglePlayBilling.this, registration.class);
                                            // The extra RegistrationMessage=true goes with the
                                            // intent, and the result comes back under request code
                                            // 5401.
                                            registrationactivity.putExtra("RegistrationMessage", true);
                                            startActivityForResult(registrationactivity, registration_activity);
                                        }
                                    }).create().show();

                    break;
                // Asks Play for details of the eight product ids the click handlers use, typed as
                // subscription (SUBS) products, in a single query.
                case GetGoolglePlayItems:
                    try {
                        myLog("GetGoolglePlayItems");
                        List<String> skuList = new ArrayList<> ();
                        skuList.add("full_six_month");
                        skuList.add("full_three_month");
                        skuList.add("full_one_year");
                        skuList.add("full_one_month");
                        skuList.add("one_month_tachograph");
                        skuList.add("three_months_tachograph");
                        skuList.add("six_months_tachograph");
                        skuList.add("one_year_tachograph");
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                        // The response listener is called later. Its list goes back through the
                        // handler as DecodePlayItems instead of being processed inside the
                        // callback. The response code is only logged, so any non-null list is used
                        // even when the code is not OK.
                        billingClient.querySkuDetailsAsync(params.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                                     List<SkuDetails> skuDetailsList) {
                                        myLog("onSkuDetailsResponse ");
                                        if(billingResult!=null){
                                            myLog("billingResult getDebugMessage = "+billingResult.getDebugMessage());
                                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                                myLog("BillingResponseCode.OK");
                                            }
                                            myLog("billingResult getResponseCode = "+billingResult.getResponseCode());
                                        }
                                        // A null list ends the chain here, leaving Items as it
                                        // was.
                                        if(skuDetailsList!=null){
                                            myLog("skuDetailsList size = "+skuDetailsList.size());
                                            sendingmessagetoThisactivity(CGlobalHandlerTypes.DecodePlayItems,skuDetailsList);
                                        }else{
                                            myLog("skuDetailsList is null");
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        myLog("GetGoolglePlayItems exception = "+e.getLocalizedMessage());
                    }
                    break;
                // Decoding runs on a new thread. Each product returns to the main thread as its
                // own ShowPlayItems message, and HidePlayButton is posted once after the loop.
                case DecodePlayItems:
                    try {

                        // Unchecked cast; the object was put there by the List<SkuDetails>
                        // overload.
                        List<SkuDetails> skuDetailsList= (List<SkuDetails>) msg.obj;
                        if(skuDetailsList!=null) {
                            myLog("ShowPlayItems skuDetailsList = "+skuDetailsList.size());
                            new Thread(
                                    new Runnable() {
                                @Override
                                public void run() {
                                    // Items is replaced by a new empty list before filling, so a
                                    // click arriving during decoding sees only the products added
                                    // so far.
                                    Items = new ArrayList<>();
                                    for (int i = 0; i < skuDetailsList.size(); i++) {
                                        SkuDetails skuDetail = skuDetailsList.get(i);
                                        // The product fields are parsed from SkuDetails.toString()
                                        // by DecodeBillingJson. A null result skips the product,
                                        // which then has no price shown and cannot be bought from
                                        // this screen.
                                        BillingStr billing = DecodeBillingJson.decodeBillingJson(skuDetail.toString());
                                        if(billing!=null){
                                            // The original SkuDetails is kept on the item because
                                            // BillingFlowParams needs it when the purchase is
                                            // launched.
                                            billing.skuDetail=skuDetail;
                                            myLog("billing add ="+billing.price);
                                            Items.add(billing);
                                            sendingmessagetoThisactivity(CGlobalHandlerTypes.ShowPlayItems, billing);
                                        }
                                        myLog("skuDetail = "+skuDetail.toString());
                                    }
                                    // Posted after the loop even when nothing decoded; for an
                                    // empty list it is the only message sent.
                                    sendingmessagetoThisactivity(CGlobalHandlerTypes.HidePlayButton);
                                }
                            }
                            ).start();

                        }
                    } catch (Exception e) {
                        myLog("ShowPlayItems exception = "+e.getLocalizedMessage());
                    }
                    break;
                // Writes one product's price text into the view that belongs to its id; an id not
                // in this chain changes nothing. The auto-size call lets the text shrink or grow
                // between 4 and 60 in steps of 1 to fit its view.
                case ShowPlayItems:
                    try {
                        // A null object makes item.productId throw, and the catch only logs it.
                        BillingStr item = (BillingStr) msg.obj;
                        if (item.productId.equals("full_one_month")) {
                            TextView one_month_text_view = findViewById(R.id.one_month_price);
                            one_month_text_view.setText(item.price);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(one_month_text_view, 4, 60, 1, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        } else if (item.productId.equals("full_three_month")) {
                            TextView three_months_text_view = findViewById(R.id.three_months_price);
                            three_months_text_view.setText(item.price);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(three_months_text_view, 4, 60, 1, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        } else if (item.productId.equals("full_six_month")) {
                            TextView six_months_text_view = findViewById(R.id.six_months_price);
                            six_months_text_view.setText(item.price);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(six_months_text_view, 4, 60, 1, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        } else if (item.productId.equals("full_one_year")) {
                            TextView one_year_text_view = findViewById(R.id.one_year_price);
                            one_year_text_view.setText(item.price);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(one_year_text_view, 4, 60, 1, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        } else if (item.productId.equals("one_month_tachograph")) {

                            TextView one_month_tachograph_text_view = findViewById(R.id.one_month_tachograph_price);
                            one_month_tachograph_text_view.setText(item.price);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(one_month_tachograph_text_view, 4, 60, 1, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        } else if (item.productId.equals("three_months_tachograph")) {

                            TextView three_months_tachograph_text_view = findViewById(R.id.three_months_tachograph_price);
                            three_months_tachograph_text_view.setText(item.price);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(three_months_tachograph_text_view, 4, 60, 1, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        } else if (item.productId.equals("six_months_tachograph")) {
                            TextView six_months_tachograph_text_view = findViewById(R.id.six_months_tachograph_price);
                            six_months_tachograph_text_view.setText(item.price);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(six_months_tachograph_text_view, 4, 60, 1, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        } else if (item.productId.equals("one_year_tachograph")) {
                            TextView one_year_text_view = findViewById(R.id.one_year_tachograph_price);
                            one_year_text_view.setText(item.price);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(one_year_text_view, 4, 60, 1, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        }

                    } catch (Exception e) {
                        myLog("ShowPlayItems exception = "+e.getLocalizedMessage());
                    }

                    break;
                // Reposts every stored product as ShowPlayItems from a new thread, redrawing all
                // prices from Items without querying Play again; nothing happens while Items is
                // null.
                case ShowItems:
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if(Items==null){
                                        return;
                                    }
                                    for (int i = 0; i < Items.size(); i++) {
                                        BillingStr billing = Items.get(i);
                                        sendingmessagetoThisactivity(CGlobalHandlerTypes.ShowPlayItems, billing);
                                    }
                                }
                            }
                    ).start();
                    break;
                // Picks at most one notice dialog from the stored subscription state after the
                // prices are posted. With hastokenNosubscription set, no expiry date gives the
                // free-trial notice, and an expiry after CAccessories.CalendarNowUTCAddDays(-1)
                // gives the already-subscribed notice; any other date shows nothing.
                case HidePlayButton:
                    try {
                        // hastokenNosubscription is a Boolean object; if it is null, toString()
                        // here throws and the empty catch skips every dialog.
                        myLog("MSettings.expires_at = "+ CAccessories.DatetoyyyyMMddHHmmss(MSettings.expires_at)+" MSettings.hastokenNosubscription = "+MSettings.hastokenNosubscription.toString());
                        if( MSettings.hastokenNosubscription) {
                            myLog("hastokenNosubscription");
                            if (MSettings.expires_at == null) {
                                new AlertDialog.Builder(GooglePlayBilling.this)
                                        .setTitle(R.string.Warning)
                                        .setMessage(R.string.You_can_yet_try_this_application_free_)
                                        .setIcon(R.drawable.paying_button_96)
                                        .setCancelable(true)
                                        .setPositiveButton(R.string.OK,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                }).create().show();

                            } else if (MSettings.expires_at.after(CAccessories.CalendarNowUTCAddDays(-1))) {
                                new AlertDialog.Builder(GooglePlayBilling.this)
                                        .setTitle(R.string.Warning)
                                        .setMessage(R.string.You_have_already_a_subscription)
                                        .setIcon(R.drawable.paying_button_96)
                                        .setCancelable(true)
                                        .setPositiveButton(R.string.OK,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                }).create().show();

                            }

                        }else{
                            // Without the flag, missing expiry or subscription data is only
                            // logged. An expiry before CalendarNowUTCAddDays(-1) shows the
                            // already-subscribed notice. Otherwise a subscription marked is_free
                            // shows the free-trial notice, and anything else is only logged.
                            if (MSettings.expires_at == null||MSettings.subscriptions==null) {
                                myLog("does not have expires_at 2.");

                            }else if(MSettings.expires_at.before(CAccessories.CalendarNowUTCAddDays(-1))){
                                myLog("can pay before expires_at = "+ CAccessories.DatetoyyyyMMddHHmmss(MSettings.expires_at)+" CalendarNowUTC = "+ CAccessories.DatetoyyyyMMddHHmmss(CAccessories.CalendarNowUTC()));
                                new AlertDialog.Builder(GooglePlayBilling.this)
                                        .setTitle(R.string.Warning)
                                        .setMessage(R.string.You_have_already_a_subscription)
                                        .setIcon(R.drawable.paying_button_96)
                                        .setCancelable(true)
                                        .setPositiveButton(R.string.OK,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                }).create().show();

                            } else if (MSettings.subscriptions.is_free) {
                                myLog("is_free");
                                new AlertDialog.Builder(GooglePlayBilling.this)
                                        .setTitle(R.string.Warning)
                                        .setMessage(R.string.You_can_yet_try_this_application_free_)
                                        .setIcon(R.drawable.paying_button_96)
                                        .setCancelable(true)
                                        .setPositiveButton(R.string.OK,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                }).create().show();
                            }else{
                                myLog("does not have expires_at 1.");
                            }


                        }
                    }catch (Exception e){

                    }


                    break;
                // Starts the information screen; the braces give the case its own scope for the
                // intent variable.
                case Show_Information:{
                    Intent googleplayinformationactivity = new Intent(GooglePlayBilling.this, GooglePlayInformation.class);
                    startActivityForResult(googleplayinformationactivity, GooglePlayInformation_Activity);

                    break;
                }
                // Builds the flow from the SkuDetails kept on the chosen item and opens the Play
                // purchase sheet over this activity. The outcome arrives later in
                // onPurchasesUpdated, and the BillingResult returned by launchBillingFlow is not
                // read.
                case LaunchThePurchase:
                    try{
                        myLog("LaunchThePurchase");
                        SkuDetails skuDetails = (SkuDetails)  msg.obj;
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                        myLog("LaunchThePurchase finsh");
                        billingClient.launchBillingFlow(GooglePlayBilling.this, billingFlowParams);
                        myLog("LaunchThePurchase ready");
                    }catch (Exception e){
                        myLog("LaunchThePurchase exception = "+e.getMessage());
                    }
                    break;
                // Processing runs on a new thread. Each non-null purchase is acknowledged if it is
                // bought and not yet acknowledged; then a subscription period is derived from its
                // first product id and posted as ShowSubscription.
                case PurchasesUpdated:
                    try {
                        List<Purchase> purchases = (List<Purchase>)  msg.obj;
                        if (purchases != null) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    myLog("PurchasesUpdated purchase = " + purchases.size());
                                    for (int i = 0; i < purchases.size(); i++) {
                                        Purchase purchase = purchases.get(i);
                                        if (purchase != null) {
                                            // Only the PURCHASED state is acknowledged. A pending
                                            // purchase skips the acknowledgement but, like any
                                            // other non-null purchase, still goes on to the
                                            // subscription record below.
                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                if (!purchase.isAcknowledged()) {
                                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                            AcknowledgePurchaseParams.newBuilder()
                                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                                    .build();
                                                    // The acknowledgement result is only logged, and
                                                    // nothing waits for it before ShowSubscription is
                                                    // posted.
                                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                                        @Override
                                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                            myLog("onAcknowledgePurchaseResponse");
                                                        }
                                                    });
                                                }
                                            }
                                            SubscriptionsStr subscriptionsStr = new SubscriptionsStr();
                                            // Every product, the tachograph ones included, is
                                            // recorded with the level SubscriptionLevels.full.
                                            subscriptionsStr.type = SubscriptionLevels.full;
                                            // starts_at is the purchase time, converted from epoch
                                            // milliseconds.
                                            subscriptionsStr.starts_at = CAccessories.UnixTimestampToCalendar_millisec(purchase.getPurchaseTime());
                                            // full_one_month is the fallback when the purchase
                                            // reports no product id, so such a purchase gets a
                                            // 31-day period.
                                            String sku = "full_one_month";
                                            ArrayList<String> skus = purchase.getSkus();
                                            if(skus!=null&&skus.size()>0){
                                                sku=skus.get(0);
                                            }
                                            // Days added per id: 31 for one month, 93 for three,
                                            // 186 for six and 366 for a year, with the same values
                                            // for the tachograph ids. For example, a
                                            // full_three_month purchase made at time T ends at T
                                            // plus 93 days. An id not listed here leaves ends_at
                                            // unset.
                                            switch (sku) {
                                                case  "full_one_month":
                                                    subscriptionsStr.ends_at = CAccessories.DatesAddDay(subscriptionsStr.starts_at,31);
                                                    break;
                                                case  "full_three_month":
                                                    subscriptionsStr.ends_at = CAccessories.DatesAddDay(subscriptionsStr.starts_at,93);
                                                    break;
                                                case  "full_six_month":
                                                    subscriptionsStr.ends_at = CAccessories.DatesAddDay(subscriptionsStr.starts_at,186);
                                                    break;
                                                case  "full_one_year":
                                                    subscriptionsStr.ends_at = CAccessories.DatesAddDay(subscriptionsStr.starts_at,366);
                                                    break;
                                                case "one_month_tachograph":
                                                    subscriptionsStr.ends_at = CAccessories.DatesAddDay(subscriptionsStr.starts_at,31);
                                                    break;
                                                case  "three_months_tachograph":
                                                    subscriptionsStr.ends_at = CAccessories.DatesAddDay(subscriptionsStr.starts_at,93);
                                                    break;
                                                case "six_months_tachograph":
                                                    subscriptionsStr.ends_at = CAccessories.DatesAddDay(subscriptionsStr.starts_at,186);
                                                    break;
                                                case "one_year_tachograph":
                                                    subscriptionsStr.ends_at = CAccessories.DatesAddDay(subscriptionsStr.starts_at,366);
                                                    break;
                                            }
                                            // One ShowSubscription is posted per purchase, so a
                                            // list of two purchases opens two dialogs.
                                            sendingmessagetoThisactivity(CGlobalHandlerTypes.ShowSubscription, subscriptionsStr);

                                        }
                                    }
                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        myLog("ShowPlayItems exception = "+e.getLocalizedMessage());
                    }
                    break;
                // Shows the success message built from three strings joined by "\n\r" breaks, and
                // OK closes the shop. The subscription carried in msg.obj is not read here.
                case ShowSubscription:
                    try{
                        new AlertDialog.Builder(GooglePlayBilling.this)
                                .setTitle(R.string.Subscription)
                                .setMessage(   getString(R.string.Your_subcription_is_successful_)
                                        .concat("\n\r")
                                        .concat(getString(R.string.If_you_have_any_trouble_please_send_us_an_email_from_Sending_errors_menu_function_))
                                        .concat("\n\r")
                                        .concat("\n\r")
                                        .concat(getString(R.string.Start_using_our_system_)))
                                .setIcon(R.drawable.aetrcontrolmobile)
                                .setCancelable(true)
                                .setPositiveButton(R.string.OK,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).create().show();
                    }catch (Exception e){

                    }


                    break;
                // Speaks and shows the registration-required notice only the first time. While
                // text_to_google_voice already exists, later unregistered clicks get nothing but
                // the dimmed container.
                case voice_data:
                    try {
                        if (text_to_google_voice != null) {

                        } else {
                            // The helper receives this activity's handler, the shared database and
                            // the service handler.
                            text_to_google_voice = new Text_To_Google_Voice(GooglePlayBilling.this, handler, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
                            // The local copy lets the worker thread check that the field still
                            // points at this same helper. If onDestroy or
                            // onDestroy_text_to_google_voice has cleared it before the thread
                            // runs, nothing is spoken.
                            final Text_To_Google_Voice speaker = text_to_google_voice;
                            new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (text_to_google_voice == speaker) {
                                                // Speaks the same string the dialog shows, in the
                                                // current default language, which
                                                // updateBaseContextLocale may have set from
                                                // MSettings.LocalLanguage.
                                                speaker.text_to_speech(getString(R.string.This_function_can_only_be_used_after_registration), Locale.getDefault().getLanguage(), Gender.female, 100, true);
                                            }
                                        }
                                    }
                            ).start();
                            new AlertDialog.Builder(GooglePlayBilling.this)
                                    .setTitle(R.string.Subscription)
                                    .setMessage(R.string.This_function_can_only_be_used_after_registration)
                                    .setIcon(R.drawable.aetrcontrolmobile)
                                    .setCancelable(true)
                                    .setPositiveButton(R.string.OK,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // OK closes the shop, so an unregistered user leaves
                                                    // it after this notice.
                                                    finish();
                                                }
                                            }).create().show();
                        }
                    } catch (Exception e) {

                    }
                    break;
                // Releases the speech helper and clears the field, so the next voice_data creates
                // a new helper and speaks again.
                case onDestroy_text_to_google_voice:
                    if(text_to_google_voice!=null){
                        text_to_google_voice.onDestroy();
                    }
                    text_to_google_voice=null;
                    break;
                default:

                    break;
            }
            // Returning true marks every message as handled, so the Handler's own handleMessage is
            // never reached.
            return true;
        }
    }
    /**
     * Error-level Logcat output only, under the default group tag.
     */
    private void myLoge(String txt){
        if(!debug){
            return;
        }
        myLoge(group,txt);
    }

    /**
     * Replaces null text with "null" and writes the text both to Logcat and to CAccessories.myLog
     * under the group tag.
     */
    private void myLog(String txt){
        if(!debug){
            return;
        }
        if(txt==null){
            txt="null";
        }
        myLoge(group,txt);
        CAccessories.myLog(group,txt);
    }

    /**
     * Lowest-level Logcat writer; all output uses Log.e whatever its importance.
     */
    private void myLoge(String tag,String txt){
        if(!debug){
            return;
        }
        Log.e(tag,txt);
    }

    /**
     * Writes to Logcat and to CAccessories.myLog under a tag the caller chooses.
     */
    private void myLog(String tag,String txt){
        if(!debug){
            return;
        }
        Log.e(tag,txt);
        CAccessories.myLog(tag,txt);
    }
    /**
     * Appends the event's fields to the tag text and logs the whole line through myLog(String), so
     * it ends up under the group tag, not the given one. A null card_statement, staff or
     * driver_activity in the event throws NullPointerException while the line is built.
     */
    private void myLog(String tag, MDynamicEventStr event){
        if(!debug){
            return;
        }
        myLog(tag
                .concat(" time =").concat(MAccessories.DatetoyyyyMMddHHmmss(event.tachograph_time))
                .concat(" card_statement = ").concat(event.card_statement.name())
                .concat(" type = ").concat(String.valueOf(event.driver_type))
                .concat(" staff = ").concat(event.staff.toString())
                .concat(" driver_activity = ").concat(event.driver_activity.name())
                .concat(" slot_number = ").concat(String.valueOf(event.slot_number))
                .concat(" driver_id = ").concat(String.valueOf(event.driver_id))
                .concat(" Odometer = ").concat(String.valueOf(event.Odometer))
                .concat(" Numberplate = ").concat(String.valueOf(event.Numberplate))
        );
    }
    /**
     * Delegates with group passed in as the tag argument.
     */
    private void myLog(MAETRstr maetrstr){
        if(!debug){
            return;
        }
        myLog(group,maetrstr);
    }
    /**
     * Passes group first and tag second to MAccessories.myLog, so the text given here as tag is
     * handed on as that call's second argument.
     */
    private void myLog(String tag, MAETRstr maetrstr){
        if(!debug){
            return;
        }
        MAccessories.myLog(group,tag,maetrstr);
    }
}
