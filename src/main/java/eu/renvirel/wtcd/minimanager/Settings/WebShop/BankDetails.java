/*
 * Shows the current order from the shared global item list and lets the user choose how to pay for
 * it. onCreate first reprices each item by the user's country, then fills the list and the total,
 * and then runs SetRadioini and SetRadioButtons in that order to settle on an active payment
 * method and show it in the check boxes. The check box handlers keep at most one box ticked and
 * write the choice straight into CGlobalDatas.webShopUser. Paying rewrites multi-month items,
 * saves the user, opens a waiting popup through this activity's own handler and sends the user
 * object to the service handler. An orderrequest message posted back to that handler closes the
 * activity.
 */
package eu.renvirel.wtcd.minimanager.Settings.WebShop;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.CountriesAndCodes;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.GetPrice;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.ItemStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Itemtypes;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Payment_methods;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Payment_types;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.WebShopUserStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Settings.WaitingForInternetCommunicationPopup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BankDetails extends FragmentActivity {

    /**
     * Gates every logging helper below; while true, each message goes both to LAccessories.myLog
     * and to Log.e.
     */
    static Boolean debug = true;
    /**
     * Tag used by the single-argument logging helpers.
     */
    static String group = "BankDetails";
    /**
     * One map per order item, built by CreateHashMap and handed to the list adapter as its rows.
     */
    public ArrayList<HashMap<String, String>> listviewinterface = null;
    /**
     * Set from the item types during onCreate, so after the loop it reflects only the last device
     * or subscription item. While false, the bank transfer box is first made visible.
     */
    Boolean subscription = false;

    /**
     * Created once by createHandler_for_activity and published as MiniGlobalDatas.handlertoenduser
     * so that other code can post back to this activity.
     */
    Handler handler=null;

    /**
     * Hook method called when a new instance of Activity is created.
     * One time Initialization code goes here e.g. storing global variables, UI elements, etc.
     *
     * @param savedInstanceState object that contains information about the previous state
     *                           of the Activity if re-created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any message is sent, so handlertoenduser already points at this instance
        // when the service or onclickPaying posts to it.
        createHandler_for_activity();
        setContentView(R.layout.activity_bank_details);
        sendingmessagetoservive(CGlobalHandlerTypes.Statistic, "BankDetails");
        // With no items, the list, the total and the payment boxes are left as the layout defines
        // them.
        if (CGlobalDatas.Items == null || CGlobalDatas.Items.size() == 0) {
            myLog("Items==null");
            return;
        }
        for (int i = 0; i < CGlobalDatas.Items.size(); i++) {
            ItemStr item = CGlobalDatas.Items.get(i);
            // Items of any other type leave the subscription flag unchanged.
            if (item.itemtype.equals(Itemtypes.device))
                subscription = false;
            else if (item.itemtype.equals(Itemtypes.subscription))
                subscription = true;
            myLog("this.subscription = " + subscription);
            // The country is trimmed and compared without case, but the currency is not trimmed. A
            // non-Hungarian user with a HUF-priced item is moved to euro: the item gets a
            // one-character symbol, the user's currency becomes "EUR", and the price is looked up
            // by payment group and raw country name. A non-Hungarian item in another currency
            // keeps its price.
            if (!CGlobalDatas.webShopUser.country.trim().toUpperCase().equals("Hungary".toUpperCase()) && item.currency.toUpperCase().equals("HUF")) {//országspecifikus árat kapunk
                item.currency=Character.toString((char) 0x20AC);
                CGlobalDatas.webShopUser.currency="EUR";
                item.price_exclude_vat = GetPrice.getprices(item.paymentGroup, CGlobalDatas.webShopUser.country);
                item.price_exclude_vat_huf=item.price_exclude_vat;
            } else if (CGlobalDatas.webShopUser.country.trim().toUpperCase().equals("Hungary".toUpperCase())) {
                item.currency="HUF";
                CGlobalDatas.webShopUser.currency="HUF";
                item.price_exclude_vat = GetPrice.getprices(item.paymentGroup, CountriesAndCodes.country_toWoocommerce_code(CGlobalDatas.webShopUser.country));
                item.price_exclude_vat_huf=item.price_exclude_vat;
            }
            // A device item clears the payment type. For a Hungarian user this leads to the Null
            // branch below, which shows the bank transfer box.
            if (item.itemtype.equals(Itemtypes.device))
                CGlobalDatas.webShopUser.payment_type = Payment_types.Null;
            myLog("price_exclude_vat_huf = " + item.price_exclude_vat_huf + " price_exclude_vat = " + item.price_exclude_vat);
        }
        myLog("Items.size() = " + CGlobalDatas.Items.size());

        CGlobalDatas.Items.get(0).itemtype.equals(Itemtypes.device);
        if (!subscription) {
            CheckBox banktransferbox = (CheckBox) findViewById(R.id.banktrantrafer);
            banktransferbox.setVisibility(View.VISIBLE);
            myLog("banktrantrafer.setVisibility(View.VISIBLE);");
        }
        if (CGlobalDatas.webShopUser != null) {
            myLog("webShopUser.country = " + CGlobalDatas.webShopUser.country + " webShopUser.payment_type = " + CGlobalDatas.webShopUser.payment_type.name() + " webShopUser.payment_method = " + CGlobalDatas.webShopUser.payment_method.name());
            // The country is checked first. Outside Hungary the bank transfer box is hidden
            // whatever the payment type. Inside Hungary it is hidden only for recuring_bank_card.
            // SetRadioButtons later overrides this visibility unless banksenabled is null.
            if (!CGlobalDatas.webShopUser.country.toUpperCase().trim().equals("Hungary".toUpperCase())) {
                CheckBox banktransferbox = (CheckBox) findViewById(R.id.banktrantrafer);
                banktransferbox.setVisibility(View.INVISIBLE);
                myLog("banktrantrafer.setVisibility(View.INVISIBLE) 1; webShopUser.country = " + CGlobalDatas.webShopUser.country);
            } else if (CGlobalDatas.webShopUser.payment_type.equals(Payment_types.Null)) {

                CheckBox banktransferbox = (CheckBox) findViewById(R.id.banktrantrafer);
                banktransferbox.setVisibility(View.VISIBLE);
                myLog("banktrantrafer.setVisibility(View.VISIBLE) 2x;");
            } else if (CGlobalDatas.webShopUser.payment_type.equals(Payment_types.recuring_bank_card)) {
                CheckBox banktransferbox = (CheckBox) findViewById(R.id.banktrantrafer);
                banktransferbox.setVisibility(View.INVISIBLE);
                myLog("banktrantrafer.setVisibility(View.INVISIBLE) 2;");
            } else {
                CheckBox banktransferbox = (CheckBox) findViewById(R.id.banktrantrafer);
                banktransferbox.setVisibility(View.VISIBLE);
                myLog("banktrantrafer.setVisibility(View.VISIBLE) 2;");
            }
            // A stored bacs choice is cleared for non-Hungarian users, resetting both method and
            // type to Null, so SetRadioini then starts its search from the first method.
            if (!CGlobalDatas.webShopUser.country.trim().toLowerCase().equals("hungary".toLowerCase()) && CGlobalDatas.webShopUser.payment_method.equals(Payment_methods.bacs)) {
                myLog("!webShopUser.country.trim().toLowerCase().equals(\"hu\") && webShopUser.payment_method.equals(Payment_methods.bacs)");
                CGlobalDatas.webShopUser.payment_method = Payment_methods.Null;
                CGlobalDatas.webShopUser.payment_type = Payment_types.Null;
            }
        }
        ListView listView = (ListView) findViewById(R.id.GDPRListView);
        // CreateHashMap returns null only for null input, and the early return above already rules
        // that case out.
        listviewinterface = CreateHashMap(CGlobalDatas.Items);
        CheckOrderListviewAdapter mSchedule = new CheckOrderListviewAdapter(this, listviewinterface);
        if (listView == null) {
            myLog("listView == null");
        } else {
            // Total is the sum of Quantity × net price × (1 + vat), so vat is a fraction. For
            // example, 2 × 1000 × 1.27 gives 2540. The currency label takes the value of the last
            // item.
            double sum = 0;String currencystr="";
            for (int i = 0; i < CGlobalDatas.Items.size(); i++) {
                ItemStr item = CGlobalDatas.Items.get(i);
                sum += item.Quantity * item.price_exclude_vat * (1 + item.vat);
                currencystr=item.currency;
            }
            TextView totalsum = (TextView) findViewById(R.id.totalsum);
            // At most two decimals, with trailing zeros dropped: 2540.0 shows as "2540" and 3.456
            // as "3.46".
            DecimalFormat df = new DecimalFormat("##0.##");
            totalsum.setText(df.format(sum));
            TextView currency = (TextView) findViewById(R.id.currency);
            currency.setText(("(").concat(currencystr).concat(")"));
            listView.setAdapter(mSchedule);
            mSchedule.notifyDataSetChanged();
            mSchedule.notifyDataSetInvalidated();
            listView.invalidate();
        }
        // Order matters: SetRadioini first settles payment_method on one that banksenabled
        // accepts, and SetRadioButtons then ticks the matching box.
        SetRadioini();//by country
        SetRadioButtons();//by webShopUser
    }

    /**
     * Perform any final cleanup before an activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // Clears the global reference only while it still points at this instance, so the handler
        // of a newer instance is kept.
        if (MiniGlobalDatas.handlertoenduser == handler)
            MiniGlobalDatas.handlertoenduser = null;
        super.onDestroy();
    }

    /**
     * Be called when the user press the back button
     */
    @Override
    public void onBackPressed() {
        sendingmessagetoservive(CGlobalHandlerTypes.Statistic, "BankDetails onBackPressed");
        // Going back stores the current choice and resets BillingInformation.finishthisactivity,
        // which the orderrequest case sets to true.
        if(MiniGlobalDatas.database!=null)
            MiniGlobalDatas.database.Save_WebShopUser(CGlobalDatas.webShopUser);
        BillingInformation.finishthisactivity = false;
    super.onBackPressed();
}

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before any layout is inflated, so the resources resolve in
        // the chosen language.
        super.attachBaseContext(updateBaseContextLocale(base));
    }


    private Context updateBaseContextLocale(Context context) {
        // MSettings.LocalLanguage wins over the device language when set. Locale.setDefault
        // changes the default for the whole process, not just this activity.
        String language = Locale.getDefault().getLanguage();
        if (MSettings.LocalLanguage != null) {
            language = MSettings.LocalLanguage;
            myLog("reCreatedemo", "updateBaseContextLocale LocalLanguage = " + MSettings.LocalLanguage);
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        myLog("reCreatedemo", "updateResourcesLocale");
        // Sets the locale on the resources' Configuration and builds a new context from it. That
        // new context becomes this activity's base.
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
        myLog("reCreatedemo", "updateResourcesLocaleLegacy");
        return context;
    }

    /**
     * Select default payment mode.
     */
    public void SetRadioini ()
    {
        myLog("SetRadioini");
        if(CGlobalDatas.webShopUser==null) return;
        if(CGlobalDatas.banksenabled==null)
        {
            myLog("banksenabled == null");
            return;
        }
        // Walks forward from the current method with nextPayment_methods until banksenabled
        // accepts one for the country, at most one step per enum constant. nextPayment_methods
        // turns the last constant into null and null into the first. If no checked value is
        // accepted, the final step still advances, so payment_method ends on a value that was
        // never checked. For example, with 5 constants starting at ordinal 3, it checks 3, 4,
        // null, 0 and 1, and ends on 2.
        for(int i = Payment_methods.values().length; i >0; i--) {
            boolean ok = CGlobalDatas.banksenabled.CheckActivePaymentMethod(CGlobalDatas.webShopUser.payment_method, CGlobalDatas.webShopUser.country);
            if(ok) {
                break;
            }
            CGlobalDatas.webShopUser.payment_method = nextPayment_methods(CGlobalDatas.webShopUser.payment_method);
            if(CGlobalDatas.webShopUser.payment_method != null)
                myLog("webShopUser.payment_method = "+ CGlobalDatas.webShopUser.payment_method.name());
        }
    }
    /**
     * Checks the radio buttons.
     */
    public void SetRadioButtons() {
        if(CGlobalDatas.webShopUser==null) return;
        if(CGlobalDatas.banksenabled==null) return;
        LinearLayout creaditcard=(LinearLayout) findViewById(R.id.creaditcard);
        CheckBox banktrantrafer=(CheckBox) findViewById(R.id.banktrantrafer);
        // The int from VisibleActivePaymentMethod is used directly as a View visibility constant
        // for each box. This replaces the bank transfer visibility chosen in onCreate.
        int banktransferview=CGlobalDatas.banksenabled.VisibleActivePaymentMethod(Payment_methods.bacs, CGlobalDatas.webShopUser.country);
        banktrantrafer.setVisibility(banktransferview);
        myLog("banktrantrafer.getVisibility = "+banktrantrafer.getVisibility() + " banksenabled.CheckActivePaymentMethod = "+CGlobalDatas.banksenabled.CheckActivePaymentMethod(Payment_methods.bacs, CGlobalDatas.webShopUser.country));
        CheckBox simplepay_card_payment=(CheckBox) findViewById(R.id.simplepay_card_payment);
        int simplepayview=CGlobalDatas.banksenabled.VisibleActivePaymentMethod(Payment_methods.simple, CGlobalDatas.webShopUser.country);
        simplepay_card_payment.setVisibility(simplepayview);
        CheckBox barion_card_payment=(CheckBox) findViewById(R.id.barion_card_payment);
        int barionview=CGlobalDatas.banksenabled.VisibleActivePaymentMethod(Payment_methods.barion, CGlobalDatas.webShopUser.country);
        barion_card_payment.setVisibility(barionview);
        CheckBox paypal=(CheckBox) findViewById(R.id.paypal);
        int paypalview=CGlobalDatas.banksenabled.VisibleActivePaymentMethod(Payment_methods.paypal, CGlobalDatas.webShopUser.country);
        paypal.setVisibility(paypalview);
        myLog("webShopUser.payment_type = "+ CGlobalDatas.webShopUser.payment_type.name());
        // recuring_bank_card also hides bank transfer, and advancepayment hides the card block.
        // Other types leave the visibility unchanged.
        if (CGlobalDatas.webShopUser.payment_type != null) {
            switch (CGlobalDatas.webShopUser.payment_type) {
                case recuring_bank_card:
                    myLog("recuring_bank_card");
                    creaditcard.setVisibility(View.VISIBLE);
                    banktrantrafer.setVisibility(View.INVISIBLE);
                    break;
                case bank_card:
                    creaditcard.setVisibility(View.VISIBLE);
                    break;
                case advancepayment://átutalás esetén
                    creaditcard.setVisibility(View.INVISIBLE);
                    break;

            }
        }
        // The boxes act as a radio group: the stored method is ticked and the others are cleared.
        // Null or an unlisted method leaves the ticks as the layout set them. bacs also hides the
        // card block and the paypal box.
        if (CGlobalDatas.webShopUser.payment_method != null) {
            myLog("webShopUser.payment_method = " + CGlobalDatas.webShopUser.payment_method.name());
            switch (CGlobalDatas.webShopUser.payment_method) {
                case barion:
                    barion_card_payment.setChecked(true);
                    simplepay_card_payment.setChecked(false);
                    banktrantrafer.setChecked(false);
                    paypal.setChecked(false);
                    break;
                case simple:
                    simplepay_card_payment.setChecked(true);
                    barion_card_payment.setChecked(false);
                    banktrantrafer.setChecked(false);
                    paypal.setChecked(false);
                    break;
                case paypal:
                    paypal.setChecked(true);
                    barion_card_payment.setChecked(false);
                    banktrantrafer.setChecked(false);
                    simplepay_card_payment.setChecked(false);
                    break;
                case bacs:
                    banktrantrafer.setChecked(true);
                    creaditcard.setVisibility(View.INVISIBLE);
                    paypal.setVisibility(View.INVISIBLE);
                    paypal.setChecked(false);
                    barion_card_payment.setChecked(false);
                    simplepay_card_payment.setChecked(false);
                    break;
            }
        }
    }
    /**
     * Activated, when the user clicks the "Bank transfer" button.
     */
    public void onSetbanktrantrafer(View view)
    {
        myLog("onSetbanktrantrafer");
        CheckBox banktrantrafer=(CheckBox) findViewById(R.id.banktrantrafer);
        LinearLayout creditcard=(LinearLayout) findViewById(R.id.creaditcard);
        CheckBox paypal=(CheckBox) findViewById(R.id.paypal);
        // Unticking sets the method to Null instead of searching for the next active one, and the
        // ticks on the other boxes are not touched.
        if(banktrantrafer.isChecked())
        {
            CGlobalDatas.webShopUser.payment_method = Payment_methods.bacs;
            creditcard.setVisibility(View.INVISIBLE);
            paypal.setVisibility(View.INVISIBLE);
        }else {
            CGlobalDatas.webShopUser.payment_method = Payment_methods.Null;
            creditcard.setVisibility(View.VISIBLE);
            paypal.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Determining the payment type.
     */
    private void set_payment_type() {
        myLog("set_payment_type");
        CheckBox banktrantrafer = (CheckBox) findViewById(R.id.banktrantrafer);
        CheckBox simplepay_card_payment = (CheckBox) findViewById(R.id.simplepay_card_payment);
        CheckBox barion_card_payment = (CheckBox) findViewById(R.id.barion_card_payment);
        CheckBox paypal = (CheckBox) findViewById(R.id.paypal);
        // The boxes are checked in a fixed order: simple, then barion, then paypal, then bacs. If
        // none is ticked, the method falls back to simple.
        if (simplepay_card_payment.isChecked()){
            CGlobalDatas.webShopUser.payment_method=Payment_methods.simple;
            return;
        }
        if (barion_card_payment.isChecked()){
            CGlobalDatas.webShopUser.payment_method=Payment_methods.barion;
            return;
        }
        if (paypal.isChecked()) {
            CGlobalDatas.webShopUser.payment_method=Payment_methods.paypal;
            return;
        }
        if (banktrantrafer.isChecked() ) {
            CGlobalDatas.webShopUser.payment_method=Payment_methods.bacs;
            return;
        }
        CGlobalDatas.webShopUser.payment_method=Payment_methods.simple;//default
    }
    /**
     * Activated, when the user clicks the "Simple pay" button.
     */
    public void onclicksimplepay_card_payment(View view)
    {
        myLog("onclicksimplepay_card_payment");
        CheckBox banktrantrafer=(CheckBox) findViewById(R.id.banktrantrafer);
        CheckBox simplepay_card_payment=(CheckBox) findViewById(R.id.simplepay_card_payment);
        CheckBox barion_card_payment=(CheckBox) findViewById(R.id.barion_card_payment);
        CheckBox paypal=(CheckBox) findViewById(R.id.paypal);
        // Unticking this box changes nothing, so the previously stored method stays. The barion
        // and paypal handlers behave the same way.
        if(simplepay_card_payment.isChecked()){
            banktrantrafer.setChecked(false);
            barion_card_payment.setChecked(false);
            paypal.setChecked(false);
            CGlobalDatas.webShopUser.payment_method=Payment_methods.simple;
        }
    }
    /**
     * Activated, when the user clicks the "Barion" button.
     */
    public void onclickbarion_card_payment(View view)
    {
        myLog("onclickbarion_card_payment");
        CheckBox banktrantrafer=(CheckBox) findViewById(R.id.banktrantrafer);
        CheckBox simplepay_card_payment=(CheckBox) findViewById(R.id.simplepay_card_payment);
        CheckBox barion_card_payment=(CheckBox) findViewById(R.id.barion_card_payment);
        CheckBox paypal=(CheckBox) findViewById(R.id.paypal);
        if(barion_card_payment.isChecked()){
            banktrantrafer.setChecked(false);
            simplepay_card_payment.setChecked(false);
            paypal.setChecked(false);
            CGlobalDatas.webShopUser.payment_method=Payment_methods.barion;
        }
    }
    /**
     * Activated, when the user clicks the "Paypal" button.
     */
    public void onclickpaypal(View view)
    {
        CheckBox banktrantrafer=(CheckBox) findViewById(R.id.banktrantrafer);
        CheckBox simplepay_card_payment=(CheckBox) findViewById(R.id.simplepay_card_payment);
        CheckBox barion_card_payment=(CheckBox) findViewById(R.id.barion_card_payment);
        CheckBox paypal=(CheckBox) findViewById(R.id.paypal);
        if(paypal.isChecked()) {
            banktrantrafer.setChecked(false);
            barion_card_payment.setChecked(false);
            simplepay_card_payment.setChecked(false);
            CGlobalDatas.webShopUser.payment_method=Payment_methods.paypal;
        }
    }

    /**
     * Activated, when the user clicks the "Bank transfer" button.
     */
    public void onClickbanktrantrafer(View view)
    {
        CheckBox banktrantrafer=(CheckBox) findViewById(R.id.banktrantrafer);
        LinearLayout creditcard=(LinearLayout) findViewById(R.id.creaditcard);
        CheckBox simplepay_card_payment=(CheckBox) findViewById(R.id.simplepay_card_payment);
        CheckBox barion_card_payment=(CheckBox) findViewById(R.id.barion_card_payment);
        CheckBox paypal=(CheckBox) findViewById(R.id.paypal);
        // Ticking clears the other boxes and hides the card block and paypal.
        if(banktrantrafer.isChecked()){
            simplepay_card_payment.setChecked(false);
            barion_card_payment.setChecked(false);
            paypal.setChecked(false);
            creditcard.setVisibility(View.INVISIBLE);
            paypal.setVisibility(View.INVISIBLE);
            CGlobalDatas.webShopUser.payment_method= Payment_methods.bacs;
        }else {
            creditcard.setVisibility(View.VISIBLE);
            paypal.setVisibility(View.VISIBLE);
            SetRadioini();
        }
    }

    /**
     * Activated when the user clicks the "Pay" button.
     */
    public void onclickPaying(View view) {
        sendingmessagetoservive(CGlobalHandlerTypes.Statistic, "BankDetails onclickPaying");
        myLog("onclickPaying");
        // Runs first so the saved user carries the method shown by the boxes.
        set_payment_type();
        if (CGlobalDatas.Items != null) {
            for (int i = 0; i < CGlobalDatas.Items.size(); i++) {
                ItemStr item = CGlobalDatas.Items.get(i);
                // A multi-month item gets its item_id from GetPrice.getitemId, and its Quantity is
                // divided by no_month with integer division. For example, 12 with no_month 3
                // becomes 4. This changes the shared item objects in place.
                if (item.no_month > 1) {
                    myLog("old item.item_id = " + item.item_id + " item.no_month = " + item.no_month);
                    item.item_id = GetPrice.getitemId(item.item_id, item.no_month);
                    myLog("was changed item.item_id = " + item.item_id);
                    item.Quantity = item.Quantity / item.no_month;
                }
            }
        }
        // The user now holds the same list object as CGlobalDatas.Items.
        CGlobalDatas.webShopUser.items=CGlobalDatas.Items;
        if(MiniGlobalDatas.database!=null)
            MiniGlobalDatas.database.Save_WebShopUser(CGlobalDatas.webShopUser);
        // The own handler is posted first, so it opens the waiting popup. The service then
        // receives the user object.
        sendingmessagetothishandler(CGlobalHandlerTypes.sendingorder);
        sendingmessagetoServicehandler(CGlobalHandlerTypes.sendingorder,CGlobalDatas.webShopUser);
    }

    /**
     * Returns the next payment method.
     */
    private Payment_methods nextPayment_methods(Payment_methods current)
    {
        // Null maps to the first constant, the last constant maps to null, and any other value
        // maps to the constant with the next ordinal.
        if(current==null) return Payment_methods.values()[0];
        if(current.ordinal()<Payment_methods.values().length-1){
            return Payment_methods.values()[current.ordinal()+1];
        }
        return null;
    }


    /********************************************/
//hadndler
    /********************************************/

    /**
     * Sending messages to the service handler.
     */
    public void sendingmessagetoServicehandler(CGlobalHandlerTypes handlerTypes, WebShopUserStr user)
    {
        if(MiniGlobalDatas.handlerMiniManagerService ==null) return;
        myLog("sendingmessagetoServicehandler");

        // The type is carried as its ordinal in what, and the user object rides in obj.
        Message msg = Message.obtain(null, handlerTypes.ordinal());
        msg.what = handlerTypes.ordinal();
        msg.obj = user;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
    }

    /**
     * Sending messages to the service handler.
     */
    private void sendingmessagetoservive(CGlobalHandlerTypes handlerTypes, String message)
    {
        if(MiniGlobalDatas.handlerMiniManagerService ==null) return;
        // Does nothing while the service handler is null. Otherwise it sends the text in obj with
        // the type's ordinal as what.
        Message msg = Message.obtain(null, handlerTypes.ordinal());
        msg.what = handlerTypes.ordinal();
        msg.obj = message;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
        myLog("message has been sent");
    }

    /**
     * Sending messages to my handler.
     */
    private void sendingmessagetothishandler(CGlobalHandlerTypes handlerTypes)
    {
        // Message.obtain already puts the ordinal in what, which is the field MyCallback reads.
        // arg1 just repeats it.
        Message msg = Message.obtain(null, handlerTypes.ordinal());
        msg.arg1 = handlerTypes.ordinal();
        handler.sendMessage(msg);
        myLog("message has been sent");
    }



    /**
     * Converts ArrayList<ItemStr> to ArrayList<HashMap<String,String>>.
     */
    private ArrayList<HashMap<String,String>> CreateHashMap(ArrayList<ItemStr> input) {

        // Null input gives null. For price 1000, vat 0.27 and Quantity 2, the row holds
        // PriceExcludeVat "1000", Vat "270" and PriceInludeVat "2540". If a format call throws,
        // that key is left out of the row.
        if(input==null) return null;
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        DecimalFormat formatter;
        String s;
        for (int i = 0; i < input.size(); i++) {
            ItemStr item = input.get(i);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ItemName", item.item_name.trim());
            s = Integer.toString(item.Quantity).trim();
            map.put("Quantity", s);
            formatter = new DecimalFormat("##0.##");

            try {
                s = formatter.format(item.price_exclude_vat);
                map.put("PriceExcludeVat", s);
            } catch (Exception e) {
            }
            try {
                s = formatter.format(item.price_exclude_vat * item.vat);
                map.put("Vat", s);
            } catch (Exception e) {
            }
            try {
                s = formatter.format(item.Quantity * (item.price_exclude_vat + item.price_exclude_vat * item.vat));
                map.put("PriceInludeVat", s);
            } catch (Exception e) {
            }
            mylist.add(map);
        }
        return mylist;
    }

/******************************************/
    /**
     *at the time of starting  and create handler of this activity
     */
    private void createHandler_for_activity()
    {
        // A second call keeps the existing handler and its global registration.
        if(handler!=null) return;
        MyCallback callback = new MyCallback();
        MiniGlobalDatas.handlertoenduser=handler = new Handler(callback);
    }

    class MyCallback implements Handler.Callback
    {
        @Override
        public boolean handleMessage(Message message)
        {
            // message.what is used as an index into CGlobalHandlerTypes.values. sendingorder
            // resets WaitingForInternetCommunicationPopup.stopthisactivity and opens it.
            // orderrequest marks BillingInformation to finish and closes this activity. Every
            // message, including unlisted types, is reported as handled.
            CGlobalHandlerTypes handlerTypes= CGlobalHandlerTypes.values[message.what];
            myLog("handlerTypes = "+handlerTypes.name());
            switch (handlerTypes)
            {
                case sendingorder:
                    WaitingForInternetCommunicationPopup.stopthisactivity=false;
                    startActivity(new Intent(BankDetails.this, WaitingForInternetCommunicationPopup.class));

                    break;
                case orderrequest:
                    BillingInformation.finishthisactivity=true;
                    BankDetails.this.finish();
                    break;
                default:
                    break;
            }
            return true;
        }
    }

/*********************************logscat******************/

    private static void myLoge(String group, String msg) {
        // Error-level output only, unlike myLog, which also forwards to LAccessories.myLog.
        if (debug) {
            Log.e(group, msg);
        }
    }
    private static void myLoge(String msg){
        if (debug) {
            myLoge(group, msg);
        }
    }
    private static void myLog(String group, String msg) {
        if (debug) {
            LAccessories.myLog(group, msg);
            myLoge(group, msg);
        }
    }
    private static void myLog(String msg){
        if (debug) {
            myLog(group, msg);
        }
    }

    /*********************************end*logscat******************/
}
