/*
 * Lets the user review the basket from CGlobalDatas.Items, choose a payment type and provider with
 * radio buttons, and tick the data-protection and newsletter boxes before moving on to
 * BillingInformation. The Next button posts gotoWebshopuserData to this activity's own Handler.
 * MyCallback then saves both consents to MiniGlobalDatas.database, stores the chosen payment type
 * and method in CGlobalDatas, and starts BillingInformation; when the GDPR box is unticked it
 * shows an alert instead. On creation the screen asks the service for the current payment methods.
 * The locale override and the logging helpers work as in CheckGDPR.
 */
package eu.renvirel.wtcd.minimanager.Settings.WebShop;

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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.ItemStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Itemtypes;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Payment_methods;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Payment_types;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CheckOrder extends FragmentActivity {

    /**
     * Static and reset in onCreate. When true, onResume closes this screen, and handleMessage
     * closes it right after starting BillingInformation.
     */
    public static Boolean finishthisactivity = false;

    /**
     * Logging here is always on; it does not follow a debug setting.
     */
    static Boolean debug = true;

    static String group = "CheckOrder";

    public  ArrayList<HashMap<String, String>> listviewinterface =  null;

    Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cleared on each creation so that a flag left true from an earlier pass does not close
        // the new instance at its first onResume.
        finishthisactivity=false;;
        createHandler_for_activity();
        // Uses the overload without a null check, so MiniGlobalDatas.handlerMiniManagerService
        // must be set before this screen opens.
        sendingmessagetoservive(CGlobalHandlerTypes.getActualPaymentMethods);
        setContentView(R.layout.activity_check_order);

        if(CGlobalDatas.Items == null || CGlobalDatas.Items.size()==0) {
            myLog("Items==null");
            return;
        }
        myLog("Items.size() = "+CGlobalDatas.Items.size());
        // Only the first item's type is checked. When it is a device, the recurring card option is
        // disabled and hidden, and the one-off card option is preselected.
        if(CGlobalDatas.Items.get(0).itemtype.equals(Itemtypes.device)) {
           RadioButton recuring_radioButton = (RadioButton) findViewById(R.id.recuring_bank_card_payment);
           recuring_radioButton.setEnabled(false);
           recuring_radioButton.setVisibility(View.INVISIBLE);
           RadioButton radioButton2 = (RadioButton) findViewById(R.id.bank_card_payment);
            radioButton2.setChecked(true);
        }
        ListView listView = (ListView) findViewById(R.id.OrdersListView);
        // Holds one map per item for the adapter; it is not built when the basket is empty,
        // because onCreate returns above.
        listviewinterface = CreateHashMap(CGlobalDatas.Items);
        CheckOrderListviewAdapter checkuserdataListviewAdapter = new CheckOrderListviewAdapter(
                this, listviewinterface);
        if(listView != null) {
            listView.setAdapter(checkuserdataListviewAdapter);
            checkuserdataListviewAdapter.notifyDataSetChanged();
            checkuserdataListviewAdapter.notifyDataSetInvalidated();
            listView.invalidate();
        } else {
            myLog("listView == null");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen on return if the flag was raised while it was in the background.
        if(finishthisactivity) {
            myLog("finishthisactivity");
            finishthisactivity=true;
            finish();
        }
    }

/* **********************************************************************************************
 */
/* override the context base for switch betewen the languages
        /* ********************************************************************************************** */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = updateBaseContextLocale(newBase);
        super.attachBaseContext(context);
    }

    /* **********************************************************************************************
    /* languages modifiing
    /* ********************************************************************************************** */
    private Context updateBaseContextLocale(Context context) {
        String language = Locale.getDefault().getLanguage();  // the system language
        if(MSettings.LocalLanguage != null) {
            language = MSettings.LocalLanguage;     // the selected language
            myLog("reCreatedemo","updateBaseContextLocale LocalLanguage = " + MSettings.LocalLanguage);
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        myLog("reCreatedemo","updateResourcesLocale");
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
        myLog("reCreatedemo","updateResourcesLocaleLegacy");
        return context;
    }

    /**
     * Hides the group of card-accepting banks; onClearbanktrantrafer shows it again.
     */
    public void onSetbanktrantrafer(View view) {
        myLog("onSetbanktrantrafer");
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.bankcardacceptingbanks);
        radioGroup.setVisibility(View.INVISIBLE);
    }

    public void onClearbanktrantrafer(View view) {
        myLog("onClearbanktrantrafer");
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.bankcardacceptingbanks);
        radioGroup.setVisibility(View.VISIBLE);


    }

    /**
     * Posts to this activity's own handler instead of acting directly, so the work runs in
     * MyCallback when the looper delivers the message after this click returns.
     */
    public void onNextBillinginformation(View V) {
        myLog("onNextBillinginformation");
        sendingmessagetothishandler(CGlobalHandlerTypes.gotoWebshopuserData);
    }

    /**
     * Checks the three type buttons in a fixed order and returns the first ticked one; bank
     * transfer maps to advancepayment, and null means none is ticked.
     */
    Payment_types getPayment_type() {
        Payment_types payment_type = null;

        if( ((RadioButton) findViewById(R.id.recuring_bank_card_payment)).isChecked()) {
            return Payment_types.recuring_bank_card;
        }
        if( ((RadioButton) findViewById(R.id.bank_card_payment)).isChecked()) {
            return Payment_types.bank_card;
        }
        if( ((RadioButton) findViewById(R.id.banktrantrafer)).isChecked()) {
            return  Payment_types.advancepayment;
        }
        return payment_type;
    }

    Payment_methods getPayment_method() {
        Payment_methods payment_method = null;

        // Bank transfer needs no provider, so it returns null before the provider buttons are
        // checked, even if one of them is also ticked.
        if( ((RadioButton) findViewById(R.id.banktrantrafer)).isChecked()) {
            return  payment_method;
        }
        // Otherwise the first ticked of simple, barion and paypal wins, and null means none of
        // them is ticked.
        if( ((RadioButton) findViewById(R.id.simplepay_card_payment)).isChecked()) {
            return Payment_methods.simple;
        }
        if( ((RadioButton) findViewById(R.id.barion_card_payment)).isChecked()) {
            return Payment_methods.barion;
        }
        if( ((RadioButton) findViewById(R.id.paypal)).isChecked()) {
            return Payment_methods.paypal;
        }
        return payment_method;
    }

    /**
     * Builds the same keys as the list builder in CheckGDPR. Here PriceInludeVat is the gross unit
     * price, not multiplied by quantity: a net price of 100 at 0.27 VAT gives "127" whatever the
     * quantity.
     */
    private  ArrayList<HashMap<String, String>> CreateHashMap(ArrayList<ItemStr> Items) {

        if(Items == null) return  null;

        ArrayList<HashMap<String, String>> itemlist = new ArrayList<HashMap<String, String>>();
        for(int i=0;i<Items.size();i++) {

            ItemStr item = Items.get(i);

            HashMap<String, String> itemtoshow = new HashMap<String, String>();

            itemtoshow.put("ItemName", item.item_name.trim());
            itemtoshow.put("Quantity",Integer.toString(item.Quantity).trim());
            NumberFormat df;
            df = new DecimalFormat("##0.##");
            try {
                itemtoshow.put("PriceExcludeVat", df.format(item.price_exclude_vat));
            } catch (Exception  e) {}
            try {
                String s1 = df.format(item.price_exclude_vat * item.vat );
                itemtoshow.put("Vat", s1);
            } catch (Exception  e) {}
            try {
                double d1 =  (item.price_exclude_vat + (item.price_exclude_vat * item.vat ));
                String s1 =  df.format(d1);
                itemtoshow.put("PriceInludeVat", s1);
            } catch (Exception  e) {}

            itemlist.add(itemtoshow);
        }

        return (itemlist);
    }

    class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // msg.what must be a CGlobalHandlerTypes ordinal, or the array lookup goes out of
            // range.
            CGlobalHandlerTypes  handlerTypes = CGlobalHandlerTypes.values[msg.what];
            myLog("handlerTypes = " + handlerTypes.name());
            switch (handlerTypes) {
                case gotoWebshopuserData:
                    try {
                        CheckBox chk = (CheckBox) findViewById(R.id.checkorderreadGDPR);
                        // Consents are saved only when the GDPR box is ticked, and each save is
                        // skipped silently when no database is set.
                        if(chk.isChecked())  {
                            if(MiniGlobalDatas.database != null) MiniGlobalDatas.database.SAVE_AcceptGDPR();
                            CheckBox chk1 = (CheckBox) findViewById(R.id.checkorderenablesendingemail);
                            myLog("checkorderreadGDPRenablesendingemail");
                            if(MiniGlobalDatas.database !=null) MiniGlobalDatas.database.SAVE_AcceptNewsLetters(chk1.isChecked());
                            // Stored in the global CGlobalDatas so the choice outlives this
                            // activity.
                            Payment_types payment_type = getPayment_type();
                            CGlobalDatas.payment_type = payment_type;
                            myLog("payment_type = " +payment_type.name());
                            Payment_methods payment_method = getPayment_method();
                            CGlobalDatas.payment_method = payment_method;
                            if(CGlobalDatas.payment_method != null) {
                                myLog("payment_method = " + payment_method.name());
                            } else {
                                myLog("payment_method = null");
                            }
                            myLog("Start BillingInformation");
                            Intent BillingInformationintent = new Intent(CGlobalDatas.context,BillingInformation.class);
                            startActivity(BillingInformationintent);
                            // Finishes only if the flag is already set; otherwise this screen
                            // stays on the back stack beneath BillingInformation.
                            if(finishthisactivity) finish();
                            // This break skips the alert that follows.
                            break;
                        }
                    } catch (Exception e) { myLog("exception = " + e.getLocalizedMessage()); break;}
                    // Reached only when the GDPR box is unticked.
                    try {
                        myLog("AlertDialog");
                        AlertDialog.Builder alert_box = new AlertDialog.Builder(CheckOrder.this);

                        alert_box.setMessage(getString(R.string.You_have_to_accept_Data_Protection_Regulation))
                                .setTitle(getString(R.string.GDPR))
                                .setIcon(R.drawable.order_32)
                                .setCancelable(false)
                                //setPositiveButton   Ok
                                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                    // OK only dismisses the alert; the user stays here to tick the
                                    // box.
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .create().show();
                    } catch (Exception e) {}
                    break;
            }


            // Types other than gotoWebshopuserData match no case and are still reported as
            // handled.
            return true;
        }

    }


    private void createHandler_for_activity() {
        // The handler is created only once, on the looper of the thread running onCreate, which is
        // where MyCallback then runs.
        if(handler != null) return;

        MyCallback callback = new MyCallback();
        handler = new Handler(callback);
    }

    private void sendingmessagetothishandler(CGlobalHandlerTypes handlerTypes) {
        // Both what and arg1 carry the ordinal; MyCallback reads only what.
        Message m = Message.obtain(null, handlerTypes.ordinal());
        m.arg1 = handlerTypes.ordinal();
        handler.sendMessage(m);

        myLog("message has been sent");
    }

    private void sendingmessagetoservive(CGlobalHandlerTypes handlerTypes) {

        Message m = Message.obtain(null, handlerTypes.ordinal());
        m.arg1 = handlerTypes.ordinal();
        // No null check here, unlike the overload below, so the service handler must already be
        // set.
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(m);
        myLog("message has been sent");
    }

    private void sendingmessagetoservive(CGlobalHandlerTypes handlerTypes, String Message1) {

        // Returns silently when no service handler is set; otherwise the ordinal goes in what and
        // the text in obj.
        if(MiniGlobalDatas.handlerMiniManagerService == null) return;

        Message m = Message.obtain(null, handlerTypes.ordinal());
        m.what = handlerTypes.ordinal();
        m.obj = Message1;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(m);
        myLog("message has been sent");
    }

    private static void myLoge(String tag,  String msg) {
        if (debug) Log.e(tag, msg);
    }
    private static void myLoge(String msg) {
        if (debug) myLoge(group, msg);
    }
    /**
     * Each line goes both to LAccessories.myLog and to Log.e under the given tag.
     */
    private static void myLog(String tag,  String msg) {
        if (debug) {
            LAccessories.myLog(tag,  msg);
            myLoge(tag,  msg);
        }
    }
    private static void myLog(String msg) {
        if (debug) myLog(group, msg);
    }
}
