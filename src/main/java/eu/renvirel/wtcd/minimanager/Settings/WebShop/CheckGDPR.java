/*
 * Shows the basket held in CGlobalDatas.Items as a list, with a gross total and a currency label,
 * and opens BillingInformation only when the data-protection checkbox is ticked; otherwise it
 * shows an alert. Two click handlers open the stored GDPR and AFSZ HTML texts in ActivityHtml.
 * attachBaseContext swaps in a context whose locale comes from MSettings.LocalLanguage or, failing
 * that, the system language. A static finishthisactivity flag, checked in onResume, closes this
 * screen and raises the same flag on ChooseDevice, Subscriber and SubscriberActivity. Usage
 * statistics are posted as strings to the service handler in MiniGlobalDatas whenever that handler
 * exists.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.ItemStr;
import eu.renvirel.stygy.commonlibrary.MikiDrawer.html.ActivityHtml;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CheckGDPR extends FragmentActivity {

    /**
     * Static, so it is shared by every instance: if it is true at the next onResume, this activity
     * closes and passes the flag on to three other screens.
     */
    public static Boolean finishthisactivity = false;

    /**
     * The logging helpers below print only when this is true; it is read once from
     * CGlobalDatas.Debug_version when the class loads.
     */
    static Boolean debug = CGlobalDatas.Debug_version;
    static String group = "CheckGDPR";

    /**
     * Holds one map per basket item, built by CreateHashMap in onCreate and handed to the list
     * adapter; it stays null when the basket is null or empty.
     */
    public ArrayList<HashMap<String, String>> listviewinterface =  null;

    Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before any message is posted to it, so it is created before
        // anything else runs.
        createHandler_for_activity();
        sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"CheckGDPR");
        setContentView(R.layout.activity_check_gdpr);
        // With no items the layout is still shown, but the list, total and currency are left
        // unfilled.
        if(CGlobalDatas.Items == null || CGlobalDatas.Items.size()==0) {
            myLog("Items==null");
            return;
        }
        myLog("Items.size() = "+CGlobalDatas.Items.size());
        ListView listView =(ListView) findViewById(R.id.GDPRListView);
        listviewinterface = CreateHashMap(CGlobalDatas.Items);
        CheckOrderListviewAdapter checkuserdataListviewAdapter = new CheckOrderListviewAdapter(
                this, listviewinterface);
        if(listView != null) {
            // Gross total is the sum of Quantity × net unit price × (1 + vat), with vat as a
            // fraction; e.g. 2 × 100 × 1.27 = 254, plus 1 × 50 × 1.27 = 63.5, gives 317.5.
            double TotalSumma = 0;
            // Only a fallback: the loop always runs at least once here, so the label ends up
            // showing the last item's currency.
            String currency = "HUF";
            for(int i=0;i<CGlobalDatas.Items.size();i++) {
                ItemStr item = CGlobalDatas.Items.get(i);
                double dd1 =  item.Quantity * item.price_exclude_vat * ( 1.0 + item.vat  );
                TotalSumma += dd1;
                currency = item.currency;
            }
            // Keeps at most two decimals and drops trailing zeros: 317.5 prints as "317.5" and
            // 254.0 prints as "254".
            DecimalFormat df = new DecimalFormat("##0.##");
            ((TextView) findViewById(R.id.totalsum)).setText(df.format(TotalSumma));
            ((TextView) findViewById(R.id.currency)).setText("(".concat(currency).concat(")"));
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
        // Closes this screen and raises the finish flag on ChooseDevice, Subscriber and
        // SubscriberActivity.
        if(finishthisactivity) {
            ChooseDevice.finishthisactivity=true;
            Subscriber.finishthisactivity=true;
            SubscriberActivity.finishthisactivity=true;
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"CheckGDPR onBackPressed");
        // Resets ChooseDevice's static flag to false before the default back handling runs.
        ChooseDevice.finishthisactivity=false;
        super.onBackPressed();
    }

    /* **********************************************************************************************
    */
    /* override the context base for switch betewen the languages
    /* ********************************************************************************************** */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every string and resource this activity loads uses the locale
        // chosen below.
        Context context = updateBaseContextLocale(newBase);
        super.attachBaseContext(context);
    }

    /* **********************************************************************************************
    /* languages modifiing
    /* ********************************************************************************************** */
    private Context updateBaseContextLocale(Context context) {
        // LocalLanguage, when set, overrides the system language; Locale.setDefault changes the
        // default for the whole process, not just for this activity.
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
        // Returns a new context built from the changed configuration; only the returned context
        // carries the locale, so the caller must attach it rather than the original.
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
     * Click handler. With the GDPR box ticked, it may wait for bank data, logs a statistic, clears
     * BillingInformation's flag and starts that screen. With the box unticked, it shows an alert
     * instead.
     */
    public  void onGDPRBillingInformationClicked(View V) {

        try{
            myLog("onGDPRBillingInformationClicked");
            CheckBox chk1 = (CheckBox) findViewById(R.id.gdprcheckorderreadGDPR);
            if(chk1.isChecked())  {

                // If the bank list has not arrived yet, the calling thread sleeps once for 3
                // seconds and then carries on whether or not the list has arrived.
                if(CGlobalDatas.banksenabled==null) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"CheckGDPR start BillingInformation");
                BillingInformation.finishthisactivity = false;
                Intent BillingInformationintent = new Intent(CGlobalDatas.context, BillingInformation.class);
                startActivity(BillingInformationintent);
                return;
            }
        } catch (Exception e) {return;}

        try{
            myLog("onGDPRBillingInformationClicked");
            // Reached only when the box is unticked.
            AlertDialog.Builder alert_box = new AlertDialog.Builder(this);

            alert_box.setMessage(getString(R.string.You_have_to_accept_Data_Protection_Regulation))
                    .setTitle(getString(R.string.GDPR))
                    .setIcon(R.drawable.minimanager_icon96)
                    .setCancelable(false)
                    //setPositiveButton   Ok
                    .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        // OK only dismisses the alert; the user stays here until the box is
                        // ticked.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create().show();

        } catch (Exception e) {}

    }

    public void onclickreadGDPR(View view) {

        sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"onclickreadGDPR");
        myLog("onclickreadGDPR = " + CGlobalDatas.GDPRhtml);

        // Nothing happens while no GDPR text is loaded in CGlobalDatas.
        if(CGlobalDatas.GDPRhtml != null) {
            Intent intent = new Intent(CGlobalDatas.context,ActivityHtml.class);
            // The HTML is passed to ActivityHtml as a byte array under "htmldata", encoded with
            // the platform default charset.
            byte[] b = CGlobalDatas.GDPRhtml.getBytes(); //converts string to byte array
            intent.putExtra("htmldata", b);

            startActivity(intent);
        }
    }
    public void onclickreadAFSZ(View view) {

        sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"onclickreadAFSZ");
        myLog("onclickreadAFSZ = ");

        // Same flow as onclickreadGDPR, but for AFSZhtml; nothing opens while that text is null.
        if(CGlobalDatas.AFSZhtml != null) {
            Intent intent = new Intent(CGlobalDatas.context,ActivityHtml.class);
            byte[] b = CGlobalDatas.AFSZhtml.getBytes(); //converts string to byte array
            intent.putExtra("htmldata", b);
            startActivity(intent);
        }
    }

    /**
     * Builds one display map per item with the keys ItemName, Quantity, PriceExcludeVat, Vat and
     * PriceInludeVat, and returns null for null input. Each amount is formatted in its own try, so
     * a failed format only leaves that one key out.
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
                // Vat holds the VAT amount per unit: 100 × 0.27 = 27.
                double d1 = (item.price_exclude_vat * item.vat );
                itemtoshow.put("Vat", df.format(d1));
            } catch (Exception  e) {}
            try {
                double d1 =  (item.price_exclude_vat + (item.price_exclude_vat * item.vat ));
                // Unlike Vat, this is the line total: (100 + 27) × 2 = 254.
                double d2 = item.Quantity *  d1;
                itemtoshow.put("PriceInludeVat", df.format(d2));
            } catch (Exception  e) {}

            itemlist.add(itemtoshow);
        }

        return (itemlist);
    }

    class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // msg.what must be a CGlobalHandlerTypes ordinal; any other value falls outside the
            // array.
            CGlobalHandlerTypes  handlerTypes = CGlobalHandlerTypes.values[msg.what];
            myLog("handlerTypes = " + handlerTypes.name());
            // No case is handled here, so every message is only logged and then reported as
            // handled.
            switch (handlerTypes) {

            }
            return true;
        }

    }


    private void createHandler_for_activity() {
        // The handler is created only once; Handler(Callback) binds to the looper of the calling
        // thread, which here is the thread running onCreate.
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
      // Unlike the overload below, there is no null check here, so handlerMiniManagerService must
      // already be set.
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
     * When debug is on, each line goes both to LAccessories.myLog and to Log.e under the given
     * tag.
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
