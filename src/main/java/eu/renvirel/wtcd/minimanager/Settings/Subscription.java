/*
 * Shows the driver's subscription details. onCreate creates a Handler on the main thread and
 * publishes it as MiniGlobalDatas.handlertoenduser. It then reveals and binds three buttons, asks
 * the service handler for webshop subscription info, and starts a worker thread. The worker,
 * getdatfromtoken, builds a SubscriptionsStr from MSettings: a 30-day test period when there are
 * no tokens, otherwise data from the first token. It posts the result as ShowSubscription, and
 * MyCallback fills the views on the main thread. A TokenInfo message rebuilds the data, and
 * onDestroy drops pending messages and the global handler reference.
 */
package eu.renvirel.wtcd.minimanager.Settings;

import CalleTec.LGlobalData;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.stygy.commonlibrary.CInternet.SubscriptionsStr;
import eu.renvirel.stygy.commonlibrary.CInternet.TokenStr;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.CAetrActionBarWithIcon;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolSystem;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Settings.WebShop.GooglePlayBilling;
import eu.renvirel.wtcd.minimanager.Settings.WebShop.SubscriberActivity;

import java.util.ArrayList;
import java.util.Locale;

public class Subscription extends FragmentActivity {
    CAetrActionBarWithIcon cAetrActionBar = null;
    Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before the worker thread starts; otherwise
        // sendingmessagetothishandler finds it null and the data is silently dropped.
        createhandler();
        setContentView(R.layout.activity_subscription);
        // Its own rows in place of the card reader's, which the same layout holds.
        findViewById(R.id.container_Subscription).setVisibility(View.GONE);
        findViewById(R.id.subscription_minimanager).setVisibility(View.VISIBLE);
        // Shown and bound here, not in the layout: the card reader's Subscription shows the same layout without these methods.
        bind(R.id.subscription_subscribe, v -> onClick_subscription(v));
        bind(R.id.subscription_refresh, v -> onClick_refresh_subscription(v));
        bind(R.id.subscription_leave, v -> onclickleavesubscription(v));
        // The CToolSystem instance is not kept.
        new CToolSystem(this);
        myLog(MSettings.tokens);
        myLog("Start Subscription");
        // Nothing is sent if the service handler is not set.
        sendingmessagetoservive(CGlobalHandlerTypes.GetSubscriptionInfoFromWebshop);
        // The worker only reads MSettings and the database. The views are updated later through
        // the handler, because views may only be changed on the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getdatfromtoken();
            }
        });
        thread.start();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Pending ShowSubscription messages are removed so they do not update a destroyed
            // activity. The global is cleared only if it still points to this handler, so the
            // handler of a newer instance is kept.
            handler.removeCallbacksAndMessages(null);
            if (MiniGlobalDatas.handlertoenduser == handler)
                MiniGlobalDatas.handlertoenduser = null;
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * The stored language wins over the device default. Unlike the other screens, this one does
     * not save the default back to MSettings.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = Locale.getDefault().getLanguage();
        if (MSettings.LocalLanguage != null)
            language = MSettings.LocalLanguage;
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * findViewById is not checked, so each id passed here must exist in activity_subscription;
     * otherwise onCreate throws.
     */
    private void bind(int id, View.OnClickListener listener) {
        View button = findViewById(id);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }

    public void onclickleavesubscription(View view) {
        finish();
    }

    public void onClick_refresh_subscription(View view) {
        myLog("onClick_refresh_subscription");
        sendingmessagetoservive(CGlobalHandlerTypes.GetTokenInfo);
    }

    public void onClick_subscription(View view) {
        myLog("onClick_subscription");
        // The flag is reset before the billing screen opens; the intent is built with
        // LGlobalData.context rather than this activity.
        SubscriberActivity.finishthisactivity = false;
        Intent intent = new Intent(LGlobalData.context, GooglePlayBilling.class);
        startActivity(intent);
    }

    /**
     * Returns the code unchanged for de, hu, en, sr and rs, and "en" for anything else; for
     * example "fr" gives "en". A null argument makes the string switch throw.
     */
    String Changeorderlanguage(String locale) {
        String result = "en";
        switch (locale) {
            case "de":
            case "hu":
            case "en":
            case "sr":
            case "rs":
                result = locale;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Logging in this class is always on, independent of CGlobalDatas.Debug_version.
     */
    static Boolean debug = true;
    static String group = "Subscription";

    private void sendingmessagetoservive(CGlobalHandlerTypes actualmessage) {
        if (MiniGlobalDatas.handlerMiniManagerService == null)
            return;
        myLog("sendingmessagetoservive actualmessage = " + actualmessage.name());
        // The enum ordinal is used as the message code, and the receiver maps it back by index.
        // Sender and receiver must therefore use the same CGlobalHandlerTypes order.
        Message msg = Message.obtain(null, actualmessage.ordinal());
        msg.what = actualmessage.ordinal();
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
        myLog("message has been sent");
    }

    private void sendingmessagetothishandler(CGlobalHandlerTypes actualmessage, SubscriptionsStr subscriptionsStr) {
        if (handler == null)
            return;
        myLog("sendingmessagetothishandler actualmessage = " + actualmessage.name());
        Message msg = Message.obtain(null, actualmessage.ordinal());
        msg.what = actualmessage.ordinal();
        // The SubscriptionsStr travels in msg.obj, which MyCallback casts back.
        msg.obj = subscriptionsStr;
        handler.sendMessage(msg);
        myLog("message has been sent");
    }

    private void getdatfromtoken() {
        myLog("getdatfromtoken");
        SubscriptionsStr subscriptionsStr = new SubscriptionsStr();
        // The full name is first name, a space, then last name. When the language is "hu" the
        // order is reversed, so first "A" and last "B" give "A B", or "B A" in Hungarian. The name
        // fields and CGlobalDatas.LocalLanguage must be non-null, or the worker thread throws
        // before posting anything.
        subscriptionsStr.name = MSettings.DriverFirstName.concat(" ").concat(MSettings.DriverLastName);
        // Trimmed and lower-cased, so " HU " also matches "hu".
        String language = CGlobalDatas.LocalLanguage.trim().toLowerCase();
        if (language.equals("hu"))
            subscriptionsStr.name = MSettings.DriverLastName.concat(" ").concat(MSettings.DriverFirstName);
        subscriptionsStr.birthday = MSettings.DriverBirthday;
        subscriptionsStr.email = MSettings.EmailAddress;
        subscriptionsStr.card_id = MSettings.DriverId;
        if (MSettings.tokens == null || MSettings.tokens.size() == 0) {
            // no token yet: 30 day test period from the first card reading
            if (MiniGlobalDatas.database != null) {
                // The start is the driver's first card reading from the database. If there is no
                // database or no reading, it falls back to the current UTC time.
                subscriptionsStr.starts_at = MiniGlobalDatas.database.GetFirstCardreadtime(MSettings.DriverId);
            }
            if (subscriptionsStr.starts_at == null)
                subscriptionsStr.starts_at = CAccessories.CalendarNowUTC();
            if (subscriptionsStr.starts_at != null)
                subscriptionsStr.ends_at = CAccessories.DatesAddDay(subscriptionsStr.starts_at, 30);
            subscriptionsStr.type = SubscriptionLevels.first_test;
        } else {
            // Only the first token is used. Its end date is kept, but its first subscription, if
            // any, overrides the card id and the level.
            TokenStr tokenStr = MSettings.tokens.get(0);
            subscriptionsStr.ends_at = tokenStr.ends_at;
            subscriptionsStr.type = tokenStr.type;
            if (tokenStr.subscriptions != null && tokenStr.subscriptions.size() > 0) {
                SubscriptionsStr subscriptionsStr1 = tokenStr.subscriptions.get(0);
                subscriptionsStr.card_id = subscriptionsStr1.card_id;
                subscriptionsStr.type = subscriptionsStr1.type;
            }
        }
        sendingmessagetothishandler(CGlobalHandlerTypes.ShowSubscription, subscriptionsStr);
    }

    private void createhandler() {
        if (handler == null) {
            Handler.Callback callback = new Subscription.MyCallback();
            handler = new Handler(callback);
            MiniGlobalDatas.handlertoenduser = handler;
        }
    }

    class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            // message.what must be a valid ordinal. This lookup is outside the try, so an
            // out-of-range code throws instead of being ignored.
            CGlobalHandlerTypes actualmessage = CGlobalHandlerTypes.values[message.what];
            try {
                switch (actualmessage) {
                    case ShowSubscription: {
                        SubscriptionsStr subscriptionsStr = (SubscriptionsStr) message.obj;
                        {
                            TextView textView = findViewById(R.id.subscriprion_name_content);
                            // Each missing field writes an empty string, so values from an earlier
                            // ShowSubscription do not remain.
                            if (subscriptionsStr != null && subscriptionsStr.name != null) {
                                textView.setText(subscriptionsStr.name);
                            } else {
                                textView.setText("");
                            }
                        }
                        {
                            TextView textView = findViewById(R.id.subscriprion_birthday_content);
                            if (subscriptionsStr != null && subscriptionsStr.birthday != null) {
                                textView.setText(CAccessories.DatetoyyyyMMdd(subscriptionsStr.birthday));
                            } else {
                                textView.setText("");
                            }
                        }
                        {
                            TextView textView = findViewById(R.id.subscriprion_emailaddress_content);
                            if (subscriptionsStr != null && subscriptionsStr.email != null) {
                                textView.setText(subscriptionsStr.email);
                            } else {
                                textView.setText("");
                            }
                        }
                        {
                            TextView textView = findViewById(R.id.driverid_content);
                            if (subscriptionsStr != null && subscriptionsStr.card_id != null) {
                                textView.setText(subscriptionsStr.card_id);
                            } else {
                                textView.setText("");
                            }
                        }
                        {
                            TextView textView = findViewById(R.id.subscription_row_content);
                            if (subscriptionsStr != null && subscriptionsStr.ends_at != null) {
                                textView.setText(CAccessories.DatetoyyyyMMdd(subscriptionsStr.ends_at));
                            } else {
                                textView.setText("");
                            }
                        }
                        {
                            TextView textView = findViewById(R.id.subscription_level_content);
                            // A null object, a null level or SubscriptionLevels.NULL shows
                            // No_subscription. Otherwise full maps to Super, simple to Basic and
                            // first_test to the test-period text.
                            if (subscriptionsStr == null || subscriptionsStr.type == null || subscriptionsStr.type.equals(SubscriptionLevels.NULL)) {
                                textView.setText(getString(R.string.No_subscription));
                            } else {
                                String subscriptionLevel = getString(R.string.No_subscription);
                                myLog("subscriptionLevel = " + subscriptionsStr.type.name());
                                switch (subscriptionsStr.type) {
                                    case full: {
                                        subscriptionLevel = getString(R.string.Super);
                                        break;
                                    }
                                    case simple: {
                                        subscriptionLevel = getString(R.string.Basic);
                                        break;
                                    }
                                    case first_test: {
                                        subscriptionLevel = "Test period";
                                        break;
                                    }
                                    case NULL: {
                                        subscriptionLevel = getString(R.string.No_subscription);
                                        break;
                                    }
                                }
                                textView.setText(subscriptionLevel);
                            }
                        }
                        {
                            CheckBox checkBox = findViewById(R.id.recuring_bank_card_payment);
                            // The box is shown checked when recurring payment is set; otherwise it
                            // is hidden, never unchecked.
                            if (subscriptionsStr.recuring_bank_card_payment) {
                                checkBox.setChecked(true);
                                checkBox.setVisibility(View.VISIBLE);
                            } else {
                                checkBox.setVisibility(View.GONE);
                            }
                        }
                        break;
                    }
                    case TokenInfo: {
                        // Runs getdatfromtoken synchronously on the handler's thread, which then
                        // posts a new ShowSubscription.
                        getdatfromtoken();
                        break;
                    }
                }
            } catch (Exception e) {
                // errors while showing the data are ignored
            }
            // Every message counts as handled, including types not listed in the switch.
            return true;
        }
    }

    private void myLoge(String group, String messages) {
        if (debug) {
            Log.e(group, messages);
        }
    }

    private void myLoge(String messages) {
        if (debug) {
            myLoge(group, messages);
        }
    }

    private void myLog(String group, String messages) {
        if (debug) {
            LAccessories.myLog(group, messages);
            myLoge(group, messages);
        }
    }

    private void myLog(String messages) {
        if (debug) {
            myLog(group, messages);
        }
    }

    /**
     * Writes a single log entry with one line per token, each followed by its subscriptions. For
     * example, one token with two subscriptions gives a token line, a "Subscriptions:" line and
     * two subscription lines.
     */
    private void myLog(ArrayList<TokenStr> tokens) {
        if (tokens == null) {
            myLog("token is empty");
            return;
        }
        String log = "";
        for (int i = 0; i < tokens.size(); i++) {
            TokenStr tokenStr = tokens.get(i);
            log = log.concat("\r\n token:").concat(" starts_at: ").concat(CAccessories.DatetoyyyyMMdd(tokenStr.starts_at)).concat(" ends_at: ").concat(CAccessories.DatetoyyyyMMdd(tokenStr.ends_at));
            if (tokenStr.type != null)
                log = log.concat(" type: ").concat(tokenStr.type.name());
            if (tokenStr.subscriptions != null) {
                log = log.concat("\r\n Subscriptions:");
                for (int j = 0; j < tokenStr.subscriptions.size(); j++) {
                    SubscriptionsStr subscrition = tokenStr.subscriptions.get(j);
                    log = log.concat("\r\n subscrition : ");
                    if (subscrition.card_id != null)
                        log = log.concat(" card_id: ").concat(subscrition.card_id);
                    log = log.concat(" starts_at: ").concat(CAccessories.DatetoyyyyMMdd(subscrition.starts_at)).concat(" ends_at: ").concat(CAccessories.DatetoyyyyMMdd(subscrition.ends_at));
                    if (subscrition.type != null)
                        log = log.concat(" type: ").concat(subscrition.type.name());
                }
            }
        }
        myLog(log);
    }

}
