/*
 * Runs the subscription screen, which shows service package cards with tick boxes, pickers for
 * driver, vehicle and month counts, two payment-type radio buttons and a running total. UI events
 * do not compute the total directly. They post message types to this activity's own Handler, whose
 * callback reparses the count fields and redraws the price, refreshes the list, checks the
 * web-shop user or opens billing. Ticking a card updates two things: the chosen flags in list,
 * through setPaymentGroup, which yields sum and added, and the ordereditems groups, which
 * onOrderClicked turns into shop items before starting CheckGDPR. Statistics and data requests go
 * to a service handler held in MiniGlobalDatas, and shared state such as the web-shop user lives
 * in static fields of CGlobalDatas and MSettings.
 */
package eu.renvirel.wtcd.minimanager.Settings.WebShop;

import CalleTec.LGlobalData;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.UserStatement;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.GetPrice;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.ItemStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.PaymentGroups;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Payment_methods;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Payment_types;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.WebShopUserStr;
import eu.renvirel.stygy.commonlibrary.CProgramStatement;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolSystem;
import eu.renvirel.stygy.commonlibrary.Ctools.YoutubeSwitcherTools;
import eu.renvirel.stygy.commonlibrary.Miki.PopUpSpinner;
import eu.renvirel.stygy.commonlibrary.MikiDrawer.html.ActivityHtml;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolSystem;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Settings.CardStr;
import eu.renvirel.wtcd.minimanager.Settings.DemoActivity;
import eu.renvirel.wtcd.minimanager.Settings.ListviewCardsTypes;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * State is split between static fields, which other screens can set or read, and instance fields,
 * which hold the price inputs and the list of ordered groups.
 */
public class SubscriberActivity extends FragmentActivity {
    public enum Statement { Null, driver, company, distributor;}
    public enum Orderstatement { Null, readdrivercard, readtachoghraph, order;}

    /**
     * Read in onResume. When another screen has set it true, coming back here passes the flag on
     * to DemoActivity and closes this screen instead of rebuilding the cards.
     */
    public static Boolean finishthisactivity = false;
    /**
     * Set to the newest instance in onCreate so that other code can reach the running screen.
     */
    public static SubscriberActivity demoActivity = null;
    /**
     * Holds the choice made in a card-reading dialog. Each dialog resets it to Null when built,
     * the single-choice list sets it, and the Next button acts on it. Null matches no case, so
     * pressing Next without a pick does nothing.
     */
    static Orderstatement orderstatement = Orderstatement.Null;
    static Statement statement = Statement.Null;

    /**
     * Gates every myLog and myLoge call. While it is true, each message goes both to LAccessories
     * and to the error log.
     */
    static Boolean debug = true;
    static String group = "SubscriberActivity";

    /**
     * Cards shown in the list. createlist rebuilds it from scratch, and setPaymentGroup changes
     * the chosen flag of its entries in place.
     */
    ArrayList<CardStr> list = new ArrayList<>();
    ListView listView = null;
    CardListAdapter adapter = null;
    Handler handler = null;

    /**
     * Monthly price per driver of the chosen base package. onCreate seeds it with the full package
     * price, and each tick-box change replaces it with the value setPaymentGroup returns.
     */
    double sum = 0;
    /**
     * Monthly price per vehicle. It is non-zero only while the tachograph download card is chosen,
     * so vehicles add nothing to the total otherwise.
     */
    double added = 0;
    /**
     * show_sum parses these three counts from the picker fields. They stay double for the price
     * formula and are cast to int when order items are built. A field that fails to parse leaves
     * its previous value here.
     */
    double nomonths = 1;
    double nodrivers = 0;
    double novehicles = 0;
    /**
     * True while the recurring bank card radio button is chosen. It decides which month counts may
     * be picked and which payment type onOrderClicked writes to the web-shop user.
     */
    Boolean recuring_bank_card_payment = true;

    /**
     * Payment groups to order. It starts as the full package alone, and the row click listener
     * keeps it in step with the tick boxes.
     */
    ArrayList<PaymentGroups> ordereditems = null;

    /**
     * Order matters here. The layout must be set before createlist, because its ManageList looks
     * up the list view. The Handler must exist before the first sendingmessagetothishandler call,
     * which comes from the layout listener and from the final registration check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports this screen as a statistics event, then asks the service for the current payment
        // methods. The second call uses the one-argument send, which needs the service handler to
        // be set.
        sendingmessagetoservive(CGlobalHandlerTypes.Statistic, "SubscriberActivity");
        sendingmessagetoservive(CGlobalHandlerTypes.getActualPaymentMethods);

        // Demo mode stays on for as long as this screen lives; onDestroy switches it off again.
        CGlobalDatas.DemoMode = true;
        demoActivity = this;
        setContentView(R.layout.activity_subscriber);
        new CToolSystem(this);
        myLog("Start Demo");
        new MToolSystem(this);
        // Drops the shared driver event list before the collection hint so its memory can be
        // reclaimed while this screen runs; onResume does the same.
        CGlobalDatas.createdrivereventlist = null;
        System.gc();
        MiniGlobalDatas.programStatement = CProgramStatement.mainactivity;
        createHandler_for_activity();
        // The order starts with the full package alone, and the base price below is looked up for
        // that same group.
        ordereditems = new ArrayList<>();
        ordereditems.add(PaymentGroups.full);
        createlist();
        // Initial base price, used until a tick box changes it. show_sum multiplies it by the
        // month and driver counts.
        sum = GetPrice.getprices(PaymentGroups.full, CGlobalDatas.LocalLanguage);
        myLog("sum = " + sum);
        LinearLayout linearLayout = findViewById(R.id.demo_container_main);
        // Called after every layout pass.
        linearLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int leftWas, int topWas, int rightWas, int bottomWas) {
                // Acts only when the bounds really changed and the container has non-zero width
                // and height, so the pickers are wired once the fields have a size to size their
                // spinners by. Each qualifying change binds a new adapter, posts show_sum so the
                // total matches the current fields, and attaches the three click listeners again.
                if ((left != leftWas || top != topWas || right != rightWas || bottom != bottomWas) && left != right && top != bottom) {
                    ManageList();
                    sendingmessagetothishandler(CGlobalHandlerTypes.show_sum);

                    TextView nodrivers = findViewById(R.id.nodrivers);
                    nodrivers.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Falls back to one driver when the field text is not a whole number.
                            int currentDriverCount = 1;
                            try {
                                currentDriverCount = Integer.valueOf(nodrivers.getText().toString()).intValue();
                            } catch (Exception e) {
                            }
                            myLog("width = " + nodrivers.getWidth());
                            int minDriverCount = 1;
                            int maxDriverCount = 99;
                            // Offers 1 to 99 drivers, opened at the current count and as wide as
                            // the field.
                            PopUpSpinner popupspinner = new PopUpSpinner(SubscriberActivity.this, nodrivers.getWidth(), 160, minDriverCount, maxDriverCount, currentDriverCount);
                            popupspinner.SetOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view1) {
                                    TextView pickedItem = (TextView) view1;
                                    nodrivers.setText(pickedItem.getText());
                                    popupspinner.Dismiss();
                                    // The total is recomputed through the handler, which reparses
                                    // the field just written.
                                    sendingmessagetothishandler(CGlobalHandlerTypes.show_sum);
                                }
                            });
                            popupspinner.Show(nodrivers, 0, -nodrivers.getHeight());
                        }
                    });

                    TextView novehicles = findViewById(R.id.novehicles);
                    novehicles.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Vehicles may be zero, unlike drivers, so both the fallback and the
                            // minimum are 0.
                            int currentVehicleCount = 0;
                            try {
                                currentVehicleCount = Integer.valueOf(novehicles.getText().toString()).intValue();
                            } catch (Exception e) {
                            }
                            int minVehicleCount = 0;
                            int maxVehicleCount = 99;
                            // Offers 0 to 99 vehicles, opened at the current count and as wide as
                            // the vehicle field.
                            PopUpSpinner popupspinner = new PopUpSpinner(SubscriberActivity.this, novehicles.getWidth(), 160, minVehicleCount, maxVehicleCount, currentVehicleCount);
                            popupspinner.SetOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view1) {
                                    TextView pickedItem = (TextView) view1;
                                    novehicles.setText(pickedItem.getText());
                                    popupspinner.Dismiss();
                                    sendingmessagetothishandler(CGlobalHandlerTypes.show_sum);
                                }
                            });
                            popupspinner.Show(nodrivers, 0, -nodrivers.getHeight());
                        }
                    });

                    TextView nomonth = findViewById(R.id.nomonth);
                    nomonth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts from the field text so the spinner opens on the current month
                            // count; "1" is used only if reading the text throws.
                            String string = "1";
                            try {
                                string = nomonth.getText().toString();
                            } catch (Exception e) {
                            }
                            // The month count can only be one of 1, 3, 6 or 12.
                            ArrayList<String> numbersofyear = new ArrayList<>();
                            numbersofyear.add("1");
                            numbersofyear.add("3");
                            numbersofyear.add("6");
                            numbersofyear.add("12");
                            PopUpSpinner popupspinner = new PopUpSpinner(SubscriberActivity.this, nomonth.getWidth(), 96, numbersofyear, string);
                            popupspinner.SetOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view1) {
                                    // The radio button is looked up at pick time, so the rule
                                    // below follows the payment type chosen at that moment, not
                                    // when the spinner opened.
                                    RadioButton other_payment = findViewById(R.id.other_payment);
                                    // other payment does not allow a single month
                                    if (other_payment.isChecked()) {
                                        TextView pickedItem = (TextView) view1;
                                        // For example, with other payment chosen, picking 1 writes
                                        // 3 while picking 6 writes 6. With the recurring card
                                        // chosen, any pick is written as it is.
                                        if (!pickedItem.getText().equals("1")) {
                                            nomonth.setText(pickedItem.getText());
                                        } else nomonth.setText("3");
                                    } else nomonth.setText(((TextView) view1).getText());
                                    popupspinner.Dismiss();
                                    sendingmessagetothishandler(CGlobalHandlerTypes.show_sum);
                                }
                            });
                            popupspinner.Show(nodrivers, 0, -nodrivers.getHeight());
                        }
                    });
                }
            } });
        // Only posted here. The registration check runs on a later handler turn, after onCreate
        // returns.
        sendingmessagetothishandler(CGlobalHandlerTypes.checkuserregitered);
    }

    /**
     * onResume runs on first start and again whenever the user returns from a screen this one
     * started, such as CheckGDPR or registration.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (finishthisactivity) {
            DemoActivity.finishthisactivity = true;
            finish();
        } else {
            // Otherwise any open progress dialog is dismissed and the cards are rebuilt as new
            // objects, so tick states set on the old cards are not carried over, while
            // ordereditems keeps its contents.
            LAccessories.dismissProgressDialog();
            CGlobalDatas.createdrivereventlist = null;
            myLog("onResume getLanguage = " + (Locale.getDefault().getLanguage()));
            createlist();
            System.gc();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the demo mode that onCreate switched on.
        CGlobalDatas.DemoMode = false;
    }

    /**
     * Runs before onCreate, so every resource string this screen loads comes from the localised
     * context built here.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(updateBaseContextLocale(base));
    }

    /**
     * Uses MSettings.LocalLanguage when it is set, else the device language. For example, a
     * setting of "de" gives a German locale even on an English device. The locale also becomes the
     * process default, so later Locale.getDefault calls, such as the one logged in onResume,
     * return it.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = Locale.getDefault().getLanguage();
        if (MSettings.LocalLanguage != null) {
            language = MSettings.LocalLanguage;
            myLog("reCreatedemo", "updateBaseContextLocale LocalLanguage = " + MSettings.LocalLanguage);
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        return updateResourcesLocale(context, locale);
    }

    /**
     * Applies the locale to the configuration and returns a context created from it, which
     * attachBaseContext installs as this activity's base.
     */
    private Context updateResourcesLocale(Context context, Locale locale) {
        myLog("reCreatedemo", "updateResourcesLocale");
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the write-external-storage request code is handled; any other code passes through
        // the switch with no action.
        switch (requestCode) {
            // Request code 9999 leads to the RenviRel folder being created.
            case CAccessories.RequestCode_WRITE_EXTERNAL_STORAGE:
                CAccessories.createRenviRelFolder(this,this);
                break;
        }
    }

    /**
     * Click target named in the layout. It forwards the clicked view so the popup is anchored to
     * it.
     */
    public void clickOnMenu (View view) {
        myLog("clickOnMenu");
        ShowMenu(view);
    }

    public void ShowMenu(View view) {
        myLog("ShowMenu(View view");
        myLog("clicktachograph");
        // The menu is inflated from menu_services. The listener returns true for the three items
        // it handles, even when it shows nothing, and false for any other item.
        PopupMenu popup = new PopupMenu(this, view);

        //Inflating the Popup using xml file
        popup.inflate(R.menu.menu_services);

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                // Ordering does not start an activity here. It posts the order message, and that
                // handler case opens BillingInformation.
                if (itemId == R.id.orderservices) {
                    myLog("orderservices");
                    sendingmessagetothishandler(CGlobalHandlerTypes.order);
                    return true;
                }
                if (itemId == R.id.readGDPR) {
                    myLog("readGDPR");
                    sendingmessagetoservive(CGlobalHandlerTypes.Statistic, "readGDPR");
                    // Without GDPR text the click still counts as handled, so the menu simply
                    // closes.
                    if (CGlobalDatas.GDPRhtml == null) {
                        myLog("CGlobalDatas.GDPRhtml == null");
                        return true;
                    }
                    // The HTML goes to ActivityHtml as bytes under the htmldata extra, encoded
                    // with the platform default charset, which on Android is UTF-8. The terms item
                    // below uses the same key.
                    byte[] htmltext = CGlobalDatas.GDPRhtml.getBytes();
                    myLog("htmltext length = " + (htmltext.length) + " = " + CGlobalDatas.GDPRhtml);
                    if (htmltext != null) {
                        Intent browser = new Intent(LGlobalData.context, ActivityHtml.class);
                        browser.putExtra("htmldata",htmltext);
                        startActivity(browser);
                    }
                    return true;
                }
                // The terms, as CheckGDPR shows them; without their text nothing opens.
                if (itemId == R.id.readGTC) {
                    myLog("readGTC");
                    if (CGlobalDatas.AFSZhtml != null) {
                        Intent browser = new Intent(LGlobalData.context, ActivityHtml.class);
                        browser.putExtra("htmldata", CGlobalDatas.AFSZhtml.getBytes());
                        startActivity(browser);
                    }
                    return true;
                }
                return false;
            }
        });
        popup.show();//showing popup menu
    }

    /**
     * Replaces the shared item list with one ItemStr per ordered group. Each item carries the
     * current driver, vehicle and month counts cast to int, the fixed 0.27 argument, the payment
     * flag and the local country. For example, ordereditems [full, tachographDownload] with 2
     * drivers, 1 vehicle and 3 months gives two items, both with counts 2, 1 and 3.
     */
    public void onOrderClicked(View view) {
        CGlobalDatas.Items = new ArrayList<>();
        if (ordereditems != null) {
            for (int i = 0; i < ordereditems.size(); i++) {
                PaymentGroups payment = ordereditems.get(i);
                ItemStr item = new ItemStr(payment, (int) nodrivers, (int) novehicles, (int) nomonths, 0.27D, recuring_bank_card_payment, CGlobalDatas.LocalCountry);
                myLog(item);
                CGlobalDatas.Items.add(item);
            }
        }
        // A web-shop user for the local country is created when none has been loaded yet, so the
        // payment fields below always have an object to write to.
        if (CGlobalDatas.webShopUser == null) CGlobalDatas.webShopUser = new WebShopUserStr(CGlobalDatas.LocalCountry);
        // Recurring card payment sets that payment type and resets a bacs method to Null, so the
        // two are not carried together into the order. Other payment leaves the type Null.
        if (recuring_bank_card_payment) {
            CGlobalDatas.webShopUser.payment_type = Payment_types.recuring_bank_card;
            if (CGlobalDatas.webShopUser.payment_method.equals(Payment_methods.bacs)) {
                CGlobalDatas.webShopUser.payment_method = Payment_methods.Null;
            }
        } else CGlobalDatas.webShopUser.payment_type = Payment_types.Null;
        myLog("ordereditems = " + ordereditems.size());
        myLog("webShopUser.payment_type = " + CGlobalDatas.webShopUser.payment_type.name());
        sendingmessagetoservive(CGlobalHandlerTypes.Statistic, "SubscriberActivity start CheckGDPR");
        // Clears CheckGDPR's static finish flag before starting it, so a value left from an
        // earlier order is not still in place.
        CheckGDPR.finishthisactivity = false;
        Intent intent = new Intent(CGlobalDatas.context, CheckGDPR.class);
        startActivity(intent);
    }

    /**
     * Shared click handler of the two payment radio buttons. Checking the recurring card sets the
     * months to 1, and other payment forces 3, the smallest count it allows. For example,
     * switching from recurring at 1 month to other payment shows 3 months, and with the other
     * counts unchanged the total triples once show_sum runs.
     */
    public void onRadioButtonClicked(View view) {// Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        TextView nomonth = findViewById(R.id.nomonth);
        int id = view.getId();
        if (id == R.id.recuring_bank_card_payment) {
            recuring_bank_card_payment = checked;
            if (checked) nomonth.setText("1");
        } else if (id == R.id.other_payment) {
            if (checked) recuring_bank_card_payment =false;
            nomonth.setText("3");
        }
        sendingmessagetothishandler(CGlobalHandlerTypes.show_sum);
    }

    /**
     * Maps a language code to the one used in web-shop links. "de", "hu", "rs", "sr" and "en" pass
     * through unchanged, while null or any other code, for example "fr", becomes "en".
     */
    String Changeorderlanguage(String localLanguage) {
        if (localLanguage == null) return "en";
        switch (localLanguage) {
            case "de": return "de";
            case "hu": return "hu";
            case "rs": return "rs";
            case "sr": return "sr";
            case "en": return "en";
            default: return "en";
        }
    }

    /**
     * Creates the Handler once; a second call keeps the existing one. Built without an explicit
     * looper, it binds to the calling thread's looper, here the main thread, so every posted
     * message is handled later on the UI thread, after the current event finishes.
     */
    private void createHandler_for_activity() {
        if (handler != null) return;
        MyCallback mCallback = new MyCallback();
        handler = new Handler(mCallback);
    }

    /**
     * Turns a message back into its handler type by using what as an index into
     * CGlobalHandlerTypes.values. This works because both senders in this class put the type's
     * ordinal in what. Every message is reported as handled, including types with no case here.
     */
    class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
            myLog("handlerTypes = " + (handlerTypes.name()));
            switch (handlerTypes) {
                case refresh_demo:
                    // The adapter is notified only after ManageList has created the list view. The
                    // refresh calls getView again for the rows, which then show the updated chosen
                    // flags.
                    if(listView!=null)
                        adapter.notifyDataSetChanged();
                    break;
                case checkuserregitered:
                    // Nothing is checked without a device id; a null or blank IMEI ends this case.
                    if (MSettings.IMEI == null || MSettings.IMEI.trim().equals("")) break;
                    if (MSettings.EmailAddress != null) {
                        // A blank address is replaced by a placeholder before use. A null address
                        // skips the user lookup entirely.
                        if (MSettings.EmailAddress.trim().equals(""))
                            MSettings.EmailAddress = "user@mail.example";
                        myLog("EmailAddress = " + MSettings.EmailAddress);
                        myLog("IMEI = " + MSettings.IMEI);
                        if (CGlobalDatas.webShopUser == null) {
                            // The database read runs off the main thread. If it yields no user, or
                            // no database exists, the service is asked to fetch the user instead.
                            // The result lands in the shared static field and is not posted back
                            // to this handler.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    myLog("Check Get_WebShopUser");
                                    if(MiniGlobalDatas.database!=null)
                                        CGlobalDatas.webShopUser = MiniGlobalDatas.database.Get_WebShopUser();;//Get from real database
                                    if (CGlobalDatas.webShopUser == null) {
                                        sendingmessagetoservive(CGlobalHandlerTypes.getwebshopuser);//Get from server
                                    }
                                }
                            });
                            thread.start();
                        }
                    }
                    break;
                case show_sum:
                    // Reads the three count fields afresh and shows total = sum × months × drivers
                    // + vehicles × added × months, with at most two decimals. For example, sum 10,
                    // 3 months, 2 drivers, 1 vehicle and added 5 give 60 + 15 = 75. A total of
                    // 75.5 prints as "75.5", and 75.126 prints as "75.13".
                    TextView price = findViewById(R.id.price);
                    DecimalFormat df = new DecimalFormat("##0.##");
                    TextView editnodrvers = findViewById(R.id.nodrivers);
                    try {
                        nodrivers = Double.valueOf(editnodrvers.getText().toString()).doubleValue();
                    } catch (Exception e) {
                    }
                    TextView editnovehicles = findViewById(R.id.novehicles);
                    try {
                        novehicles = Double.valueOf(editnovehicles.getText().toString()).doubleValue();
                    } catch (Exception e) {
                    }
                    TextView editnomonth = findViewById(R.id.nomonth);
                    try {
                        nomonths = Double.valueOf(editnomonth.getText().toString()).doubleValue();
                    } catch (Exception e) {
                    }
                    // Country "hu" gets a HUF suffix. Every other country gets the character
                    // 0x20AC, the euro sign. The amount itself is computed the same way in both
                    // branches.
                    if (CGlobalDatas.LocalCountry.toLowerCase().equals("hu")) {
                        price.setText(df.format(sum * nomonths * nodrivers+(novehicles*added*nomonths)).concat(" ").concat("HUF"));
                    } else
                        price.setText(
                            df.format(sum*nomonths*nodrivers+(novehicles*added*nomonths)).concat(" ").concat(Character.toString((char) 0x20AC))
                        );
                    TextView vatbox = findViewById(R.id.vatbox);
                    // The VAT string is shown with a leading plus sign beside the total.
                    vatbox.setText("+".concat(getString(R.string.VAT)));
                    break;
                case order:
                    myLog("order");
                    // Opens BillingInformation. If starting it throws, the error is swallowed and
                    // this screen stays as it was.
                    try {
                        Intent intent = new Intent(LGlobalData.context, BillingInformation.class);
                        startActivity(intent);
                    } catch (Exception e) {/**/}
                    break;
            }
            return true;}}

    /**
     * Posts a type to this activity's own handler, with the ordinal in what, which MyCallback uses
     * as its index, and again in arg1. It needs createHandler_for_activity to have run first.
     */
    private void sendingmessagetothishandler(CGlobalHandlerTypes servicehandlerType) {
        Message msg = Message.obtain(null, servicehandlerType.ordinal());
        msg.arg1 = servicehandlerType.ordinal();
        handler.sendMessage(msg);
        myLog("message has been sent");
    }

    /**
     * Posts a bare type to the service handler. Unlike the two-argument form below, this form does
     * not test that handler for null, so it needs the service handler to be set.
     */
    private void sendingmessagetoservive(CGlobalHandlerTypes servicehandlerType) {
        Message msg = Message.obtain(null, servicehandlerType.ordinal());
        msg.arg1 = servicehandlerType.ordinal();
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
        myLog("message has been sent");
    }

    /**
     * Posts a type with a text payload in obj, used here for statistics labels. When the service
     * handler is not set, the message is dropped without a log line.
     */
    private void sendingmessagetoservive(CGlobalHandlerTypes servicehandlerType, String messageRead) {
        if (MiniGlobalDatas.handlerMiniManagerService == null) return;
        Message msg = Message.obtain(null, servicehandlerType.ordinal());
        msg.what = servicehandlerType.ordinal();
        msg.obj = messageRead;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
        myLog("message has been sent");
    }

    /**
     * Builds three cards in the order basic, full, tachograph download. setPaymentGroup walks them
     * in this order, so a chosen full card replaces the basic price found before it. Each
     * description joins resource strings with line breaks, and the method ends by binding a fresh
     * adapter through ManageList.
     */
    private void createlist(){
        list = new ArrayList<>();
        list.add(new CardStr(ListviewCardsTypes.basic, R.drawable.basic_package_button_128, getString(R.string.Basic_package),
                getString(R.string.Read_driver_card)
                        .concat("\r\n")
                        .concat(getString(R.string.Works_with_second_generation_driver_card_smart_tachograph_as_well))
                        .concat("\n\r")
                        .concat(getString(R.string.Driver_s_events))
                        .concat("\r\n")
                        .concat(getString(R.string.store_ddd_files))
                        .concat("\r\n")
                        .concat(getString(R.string.Download_ddd_files))
                        .concat("\r\n")
                        .concat(getString(R.string.Knowledge_Base)), true, PaymentGroups.basic));
        list.add(new CardStr(ListviewCardsTypes.full, R.drawable.full_package_button_128, getString(R.string.Full_package),
                getString(R.string.Basic_package)
                        .concat(".")
                        .concat("\n\r")
                        .concat(getString(R.string.Infringement_evaluation))
                        .concat("\n\r")
                        .concat(getString(R.string.Planning))
                        .concat("\n\r")
                        .concat(getString(R.string.Your_reports_on_the_web))
                        .concat("\n\r")
                        .concat(getString(R.string.Legal_assistance)), true, PaymentGroups.full));
        list.add(new CardStr(ListviewCardsTypes.downloadtachograph, R.drawable.tachograph_downloader_128, getString(R.string.Download_tachograph),
                getString(R.string.Download_vehicle_unit)
                        .concat(". ")
                        .concat("\r\n")
                        .concat(getString(R.string.Works_with_second_generation_tachograph_smart_tachograph_as_well))
                        .concat("\r\n")
                        .concat(getString(R.string.This_function_works_with_front_device))
                        .concat("\r\n")
                        .concat(getString(R.string.Click_the_icon)), false, PaymentGroups.tachographDownload));
        ManageList();
    }

    /**
     * Creates a new adapter over the current list on every call instead of notifying the old one,
     * so it also picks up a list that createlist has replaced.
     */
    private void ManageList() {
        adapter = new CardListAdapter(this, list);
        listView = (ListView) findViewById(R.id.cardlist);
        listView.setAdapter(adapter);
    }

    /**
     * Adapter for the cards. Every getView call inflates a new row and attaches new listeners, so
     * no recycled view or old listener carries over from one row to another.
     */
    private class CardListAdapter extends ArrayAdapter<CardStr> {
        private final Activity context;
        private final ArrayList<CardStr> itemname;

        public CardListAdapter(Activity context, ArrayList<CardStr> itemname) {
            super(context, R.layout.driver_card_price, itemname);
            this.context = context;
            this.itemname = itemname;
        }

        // Marks the given group as chosen and returns the monthly base price; the tachograph download price goes to added
        private double setPaymentGroup(PaymentGroups payment, Boolean value) {
            // Starts from the basic price and clears added, so a call never returns less than that
            // lookup gives. With a null or empty list, that basic price is returned with added
            // left at 0.
            double summ = GetPrice.getprices(PaymentGroups.basic, CGlobalDatas.LocalCountry);
            added = 0;
            myLog("setPaymentGroup = " + payment.name() + "summ = " + summ);
            if (list == null) {
                myLog("list == null");
                return summ;
            }
            if (list.size() == 0) {
                myLog("list.size() == 0");
                return summ;
            }
            int index;
            // The first pass updates only the card whose group matches payment. A basic card is
            // set chosen whatever value is, while full, tachograph download and minimal wage cards
            // take value.
            for (index = 0; index < list.size(); index ++) {
                if (list.get(index).paymentGroup.equals(PaymentGroups.basic) && payment.equals(PaymentGroups.basic)) {
                    list.get(index).choosen = true;
                    myLog("set basic index = " + index);
                } else if (list.get(index).paymentGroup.equals(PaymentGroups.full) && payment.equals(PaymentGroups.full)) {
                    list.get(index).choosen = value;
                    myLog("set full index = " + index);
                } else if (list.get(index).paymentGroup.equals(PaymentGroups.tachographDownload) && payment.equals(PaymentGroups.tachographDownload)) {
                    list.get(index).choosen = value;
                    myLog("set tachographDownload index = " + index);
                } else if (list.get(index).paymentGroup.equals(PaymentGroups.minimalwage) && payment.equals(PaymentGroups.minimalwage)) {
                    list.get(index).choosen = value;
                    myLog("set minimalwage index = " + index);
                }
            }
            // The second pass prices every chosen card. A chosen full card replaces summ with the
            // full price, and a chosen tachograph card sets added. For example, with basic and
            // tachograph chosen and full not, summ is the basic price and added is the tachograph
            // price; unchecking tachograph leaves added at 0 from the reset above.
            for (index = 0; index < list.size(); index ++) {
                if (list.get(index).paymentGroup.equals(PaymentGroups.basic) && list.get(index).choosen) {
                    // Refetches the basic price only if the first lookup returned 0.
                    if (summ == 0) summ = GetPrice.getprices(PaymentGroups.basic, CGlobalDatas.LocalCountry);
                    myLog("summ = " + summ + " index = " + index + " list.get(index)).paymentGroup = " + list.get(index).paymentGroup.name());
                } else if (list.get(index).paymentGroup.equals(PaymentGroups.full) && list.get(index).choosen) {
                    summ = GetPrice.getprices(PaymentGroups.full, CGlobalDatas.LocalCountry);
                    myLog("summ = " + summ + " index = " + index + " list.get(index)).paymentGroup = " + list.get(index).paymentGroup.name());
                } else if (list.get(index).paymentGroup.equals(PaymentGroups.tachographDownload) && list.get(index).choosen) {
                    added = GetPrice.getprices(PaymentGroups.tachographDownload, CGlobalDatas.LocalCountry);
                    myLog("added = " + added + " index = " + index + " list.get(index)).paymentGroup = " + list.get(index).paymentGroup.name());
                }
            }
            myLog("summ + added = " + (summ + added));
            return summ;
        }

        /**
         * Fills the title, text, tick state and price of one card. The tick state is set before
         * any listener is attached to the new row, so showing the stored state does not itself
         * change the price.
         */
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.driver_card_price, null, true);
            TextView cardcontent = (TextView) rowView.findViewById(R.id.cardcontent);
            myLog("content = " + itemname.get(position).content);
            cardcontent.setText(itemname.get(position).content);
            TextView cardtitle = (TextView) rowView.findViewById(R.id.cardtitle);
            myLog("content = " + itemname.get(position).tiltle);
            cardtitle.setText(itemname.get(position).tiltle);
            CheckBox cardcheckbox = (CheckBox) rowView.findViewById(R.id.cardcheckbox);
            cardcheckbox.setChecked(itemname.get(position).choosen);
            // A card without showtick keeps its box invisible and gets no change listener. The
            // click listener further down is still attached to it.
            if (!itemname.get(position).showtick) cardcheckbox.setVisibility(View.INVISIBLE);
            else {
                cardcheckbox.setVisibility(View.VISIBLE);
                cardcheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        myLog("cardcheckbox = " + isChecked + " position = " + position);
                        // A change updates the chosen flags and the base price, then posts a list
                        // refresh and a new total in that order. Both run on later handler turns.
                        sum = setPaymentGroup(list.get(position).paymentGroup, isChecked);
                        sendingmessagetothishandler(CGlobalHandlerTypes.refresh_demo);
                        sendingmessagetothishandler(CGlobalHandlerTypes.show_sum);
                    }
                });
            }
            int image_id = itemname.get(position).image_id;
            ListviewCardsTypes cardsTypes = itemname.get(position).cardsTypes;
            myLog("id = " + image_id + " cardsTypes = " + cardsTypes);
            //price
            PaymentGroups paymentGroup = itemname.get(position).paymentGroup;
            TextView price = rowView.findViewById(R.id.price);
            // Per-row price text from GetPrice for the country, auto-sized between 4 and 60 dip in
            // 1 dip steps to fit the field.
            price.setText(GetPrice.getprice(paymentGroup, CGlobalDatas.LocalCountry));
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(price,4,60,1,TypedValue.COMPLEX_UNIT_DIP);
            //icon
            if (image_id <= 0) image_id = R.drawable.minimanager_icon_96;
            ImageView card_image = (ImageView) rowView.findViewById(R.id.card_image);
            if (card_image != null) {
                // Tapping the image acts by card type. Card reading opens a choice dialog,
                // tachograph download opens a tutorial video, order posts the order message, and
                // emails shows either the login greeting or the registration prompt. Types without
                // a case do nothing.
                card_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myLog("onClick something" + " + cardsTypes = " + cardsTypes);
                        switch (cardsTypes) {
                            case cardreading:
                                try {
                                    sendingmessagetoservive(CGlobalHandlerTypes.Statistic, "Demo cardreading");
                                    CharSequence[] menuchoices = new CharSequence[]{getString(R.string.Reading_driver_card).concat(" (").concat(getString(R.string.Ltutorial_videos)).concat(")"), getString(R.string.order)};
                                    orderstatement = Orderstatement.Null;
                                    AlertDialog.Builder menu = new AlertDialog.Builder(SubscriberActivity.this);
                                    // No item is preselected (-1), so pressing Next before picking
                                    // leaves orderstatement Null. In this dialog, index 0 selects
                                    // the tutorial and index 1 selects ordering.
                                    menu.setTitle("Choose").setIcon(R.drawable.minimanager_icon_96).setCancelable(true).setSingleChoiceItems(menuchoices, -1, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            switch (i) {
                                                case 0:
                                                    orderstatement = Orderstatement.readdrivercard;
                                                    break;
                                                case 1:
                                                case 2:
                                                    orderstatement = Orderstatement.order;
                                                    break;
                                            }
                                        }
                                    }).setPositiveButton(R.string.Next, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Next acts on the last pick: it opens the tutorial
                                            // video, or the web shop's device page in the language
                                            // Changeorderlanguage returns.
                                            switch (orderstatement) {
                                                case readdrivercard:
                                                    myLog("readdrivercard");

                                                    sendingmessagetoservive(CGlobalHandlerTypes.Statistic, "Demo youtube");

                                                    Intent i2 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://youtu.be/cfYt-wS6hBw"));
                                                    startActivity(i2);
                                                    break;
                                                case readtachoghraph:
                                                    myLog("readtachoghraph");

                                                    sendingmessagetoservive(CGlobalHandlerTypes.Statistic, "Demo youtube");

                                                    Intent i3 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://youtu.be/cfYt-wS6hBw"));
                                                    startActivity(i3);
                                                    break;
                                                case order:
                                                    myLog("order");
                                                    sendingmessagetoservive(CGlobalHandlerTypes.Statistic, "Demo tools");
                                                    String language = Changeorderlanguage(MSettings.LocalLanguage);
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/".concat(language).concat("/termekek/#devices")));
                                                    startActivity(intent);
                                                    break;
                                            }
                                        }
                                    }).setNeutralButton(getString(R.string.LCancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    });
                                    AlertDialog dialog = menu.create();
                                    dialog.show();
                                } catch (Exception e) { }
                                break;
                            case downloadtachograph:
                                try {
                                    // The video link comes from YoutubeSwitcherTools for the
                                    // current language, and a null result falls back to a fixed
                                    // link. Any failure, for example no app able to open the link,
                                    // is swallowed.
                                    String youtubelink = YoutubeSwitcherTools.GetSwitcher(MSettings.YoutubeSwitcher, "TachographDownloading", MSettings.LocalLanguage);
                                    myLog("youtube link = " + youtubelink);
                                    if (youtubelink == null) {
                                        youtubelink = "https://youtu.be/icc9PbQEb00";
                                    }
                                    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(youtubelink));
                                    startActivity(i);
                                } catch (Exception e) {/**/}
                                break;
                            case order:
                                sendingmessagetoservive(CGlobalHandlerTypes.Statistic, "Demo tools");
                                sendingmessagetothishandler(CGlobalHandlerTypes.order);
                                break;
                            case emails:
                                sendingmessagetoservive(CGlobalHandlerTypes.Statistic, "Demo emails");
                                // Any user state other than Null counts as registered. The
                                // greeting puts the surname first when the language is "hu" and
                                // the first name first otherwise.
                                if (!CGlobalDatas.userStatement.equals(UserStatement.Null)) {//Registered Ok
                                    String messagetxt = MSettings.DriverFirstName.concat(" ").concat(MSettings.DriverLastName);
                                    if (MSettings.LocalLanguage.toLowerCase().equals("hu")) messagetxt = MSettings.DriverLastName.concat(" ").concat(MSettings.DriverFirstName);
                                    // The dialog is built on the adapter's activity context. Its
                                    // positive button opens the web shop's product page in the
                                    // mapped language.
                                    AlertDialog.Builder marki = new AlertDialog.Builder(context);
                                    AlertDialog alertDialog = marki.setMessage(
                                                    messagetxt.concat(" ").concat(getString(R.string.has_been_registered)).concat("\n\r")
                                                            .concat(getString(R.string.order))
                                            )
                                            .setTitle(getString(R.string.Login)).setIcon(R.drawable.minimanager_icon_96).setCancelable(true).setNegativeButton(getString(R.string.LCancel), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).setPositiveButton(
                                                    getString(R.string.webshop), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            sendingmessagetoservive(CGlobalHandlerTypes.Statistic, "Demo termekek");
                                                            String language = Changeorderlanguage(MSettings.LocalLanguage);
                                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/".concat(language).concat("/termekek/")));
                                                            startActivity(intent);
                                                        }
                                                    }).create();
                                    alertDialog.show();
                                } else {//Please Registered
                                    // An unregistered user gets a login prompt instead, and OK
                                    // opens registration with RegistrationMessage set to true.
                                    AlertDialog.Builder marki = new AlertDialog.Builder(context);
                                    AlertDialog alertDialog = marki.setMessage(
                                                    R.string.Services_are_available_only_after_logging_in
                                            ).setTitle("Belépés").setIcon(R.drawable.minimanager_icon_96).setCancelable(true).setNegativeButton(
                                                    getString(R.string.LCancel), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    }
                                            ).setPositiveButton(
                                                    getString(R.string.OK), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            myLog("registration", "StartRegistration 1.");
                                                            Intent intent = new Intent(SubscriberActivity.this, eu.renvirel.wtcd.minimanager.Settings.registration.class);
                                                            intent.putExtra("RegistrationMessage", true);
                                                            startActivity(intent);
                                                        }
                                                    }
                                            ).create();
                                    alertDialog.show();
                                }
                                break;
                        }
                    }});
                // The title listener is attached only inside the image check, so a row without an
                // image view gets neither listener. Its branches match the image ones, except that
                // order opens the web shop's packages page directly and entry opens registration.
                if (cardtitle!=null) {
                    cardtitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myLog("onClick something" + " + cardsTypes = " + cardsTypes);
                            switch (cardsTypes) {
                                case cardreading:
                                    try {
                                        CharSequence[] menuchoices = new CharSequence[]{getString(R.string.Reading_driver_card).concat(" (").concat(getString(R.string.Ltutorial_videos)).concat(")"), getString(R.string.order)};
                                        orderstatement = Orderstatement.Null;
                                        AlertDialog.Builder menu = new AlertDialog.Builder(SubscriberActivity.this);
                                        // Here index 1 selects readtachoghraph, where the image
                                        // dialog maps it to ordering. As there, nothing is
                                        // preselected.
                                        menu.setTitle("Choose").setIcon(R.drawable.minimanager_icon_96).setCancelable(true).setSingleChoiceItems(menuchoices, -1, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                switch (i) {
                                                    case 0:
                                                        orderstatement = Orderstatement.readdrivercard;
                                                        break;
                                                    case 1:
                                                        orderstatement = Orderstatement.readtachoghraph;
                                                        break;
                                                    case 2:
                                                        orderstatement = Orderstatement.order;
                                                        break;
                                                }
                                            }
                                        }).setPositiveButton(R.string.Next, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                switch (orderstatement) {
                                                    case readdrivercard:
                                                        Intent i2 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://youtu.be/cfYt-wS6hBw"));
                                                        startActivity(i2);
                                                        break;
                                                    case readtachoghraph:
                                                        Intent i3 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://youtu.be/cfYt-wS6hBw"));
                                                        startActivity(i3);
                                                        break;
                                                    case order:
                                                        sendingmessagetoservive(CGlobalHandlerTypes.Statistic, "tools");
                                                        String language = Changeorderlanguage(MSettings.LocalLanguage);
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/".concat(language).concat("/termekek/#devices")));
                                                        startActivity(intent);
                                                        break;
                                                }
                                            }
                                        }).setNeutralButton(getString(R.string.LCancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        });
                                        AlertDialog dialog = menu.create();
                                        dialog.show();
                                    } catch (Exception e) { }
                                    break;
                                case order:
                                    sendingmessagetoservive(CGlobalHandlerTypes.Statistic, "tools");
                                    String language = Changeorderlanguage(MSettings.LocalLanguage);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/".concat(language).concat("/packages/#devices")));
                                    startActivity(intent);
                                    break;
                                case emails:
                                    // Same registered test and name order as in the image branch.
                                    if (!CGlobalDatas.userStatement.equals(UserStatement.Null)) {//Registered Ok
                                        String messagetxt = MSettings.DriverFirstName.concat(" ").concat(MSettings.DriverLastName);
                                        if (MSettings.LocalLanguage.toLowerCase().equals("hu")) messagetxt = MSettings.DriverLastName.concat(" ").concat(MSettings.DriverFirstName);
                                        AlertDialog.Builder marki = new AlertDialog.Builder(context);
                                        AlertDialog alertDialog = marki.setMessage(
                                                        messagetxt.concat(" ").concat(getString(R.string.has_been_registered)).concat("\n\r")
                                                                .concat(getString(R.string.order))
                                                ).setTitle("Belépés").setIcon(R.drawable.minimanager_icon_96).setCancelable(true)
                                                .setNegativeButton(getString(R.string.LCancel), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }).setPositiveButton(
                                                        getString(R.string.webshop), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                sendingmessagetoservive(CGlobalHandlerTypes.Statistic, "termekek");
                                                                String language = Changeorderlanguage(MSettings.LocalLanguage);
                                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/".concat(language).concat("/termekek/")));
                                                                startActivity(intent);
                                                            }
                                                        }).create();
                                        alertDialog.show();
                                    } else {//Please Registered
                                        AlertDialog.Builder marki = new AlertDialog.Builder(context);
                                        AlertDialog alertDialog = marki.setMessage(
                                                        R.string.Services_are_available_only_after_logging_in
                                                ).setTitle("Belépés").setIcon(R.drawable.minimanager_icon_96).setCancelable(true).setNegativeButton(
                                                        getString(R.string.LCancel), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        }
                                                ).setPositiveButton(
                                                        getString(R.string.OK), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                myLog("registration", "StartRegistration 1.");
                                                                Intent intent = new Intent(SubscriberActivity.this, eu.renvirel.wtcd.minimanager.Settings.registration.class);
                                                                intent.putExtra("RegistrationMessage", true);
                                                                startActivity(intent);
                                                            }
                                                        }
                                                ).create();
                                        alertDialog.show();
                                    }
                                    break;
                                // Entry opens registration directly, without the login prompt.
                                case entry:
                                    Intent intent1 = new Intent(SubscriberActivity.this, eu.renvirel.wtcd.minimanager.Settings.registration.class);
                                    intent1.putExtra("RegistrationMessage", true);
                                    startActivity(intent1);
                                    break;
                            }
                        }
                    });
                }
                myLog("card_image!=null");
                // CENTER_INSIDE shrinks the icon uniformly when it is larger than the view, and
                // never enlarges it.
                card_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                card_image.setImageDrawable(ContextCompat.getDrawable(context, image_id));
            } else myLog("card_image==null");
            // Keeps ordereditems in step with the box. Checking adds the group, and checking full
            // also drops basic. Unchecking removes the group, and unchecking full first puts basic
            // back. For example, [basic] plus a tick on full gives [full], and removing that tick
            // gives [basic] again.
            cardcheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cardcheckbox.isChecked()) {
                        ordereditems.add(paymentGroup);
                        if (paymentGroup.equals(PaymentGroups.full)) {
                            removepayment(PaymentGroups.basic);
                        }
                    } else {
                        if (paymentGroup.equals(PaymentGroups.full)) {
                            ordereditems.add(PaymentGroups.basic);
                        }
                        removepayment(paymentGroup);
                    }
                    // The tachograph box also sets the vehicle count, 1 when ticked and 0 when
                    // not, so its per-vehicle price counts for one vehicle or for none.
                    if (paymentGroup.equals(PaymentGroups.tachographDownload)) {
                        TextView nodriver = findViewById(R.id.novehicles);
                        if (cardcheckbox.isChecked()) nodriver.setText("1");
                        else nodriver.setText("0");
                    }
                    sendingmessagetothishandler(CGlobalHandlerTypes.show_sum);
                }
            });
            return rowView;
        }

        /**
         * Removes every occurrence of the group, walking backward so that a removal does not shift
         * an index still to be checked. For example, [full, basic, full] with full gives [basic].
         * A null list is left alone.
         */
        void removepayment(PaymentGroups paymentGroup) {
            if (ordereditems == null) return;
            for (int i = ordereditems.size()-1 ; i >= 0; i -- ) {
                if (paymentGroup.equals(ordereditems.get(i))) ordereditems.remove(i);
            }
        }
    }

    /**
     * Error-level log line, written only while debug is true.
     */
    static private void myLoge(String tag, String msg) {
        if (debug) Log.e(tag, msg);
    }

    static private void myLoge(String msg) {
        if (debug) myLoge(group, msg);
    }

    /**
     * Sends each message both to LAccessories.myLog and to the error log, under the same tag.
     */
    static private void myLog(String tag, String msg) {
        if (debug) {
            LAccessories.myLog(tag, msg);
            myLoge(tag, msg);
        }
    }

    /**
     * Uses the class group name as the tag.
     */
    static private void myLog(String msg) {
        if (debug) myLog(group, msg);
    }

    /**
     * Logs an order item as one line. The enum, name and id fields appear only when set, and the
     * counts, currency, prices and VAT always appear. A null item logs a short note instead.
     */
    static private void myLog(ItemStr item) {
        if (!debug) return;
        if (item == null) {
            myLog( "item is empty");
            return;
        }
        String msg = "";
        if (item.itemtype != null) msg = msg.concat( "itemtype = ").concat(item.itemtype.name());
        if (item.paymentGroup != null) msg = msg.concat(" paymentGroup = ").concat(item.paymentGroup.name());
        if (item.payment_type != null) msg = msg.concat(" payment_type = ").concat(item.payment_type.name());
        if (item.payment_method != null) msg = msg.concat(" payment_method = ").concat(item.payment_method.name());
        if (item.item_name != null) msg = msg.concat(" item_name = ").concat(item.item_name);
        if (item.item_id != null) msg = msg.concat(" item_id = ").concat(item.item_id);
        msg = msg.concat(" no_drivers_vehicles = ").concat(String.valueOf(item.no_drivers_vehicles))
        .concat(" no_month = ").concat(String.valueOf(item.no_month))
        .concat(" Quantity = ").concat(String.valueOf(item.Quantity))
        .concat(" currency = ").concat(String.valueOf(item.currency))
        .concat(" price_exclude_vat_huf = ").concat(String.valueOf(item.price_exclude_vat_huf))
        .concat(" price_exclude_vat = ").concat(String.valueOf(item.price_exclude_vat))
        .concat(" vat = ").concat(String.valueOf(item.vat));
        myLog("item => " + msg);
    }
}
