/*
 * Collects billing and shipping details for a web-shop order into the shared
 * CGlobalDatas.webShopUser object, saves it through MiniGlobalDatas.database, and then opens the
 * bank-details screen or asks the service to send the order. onCreate builds a local Handler and
 * publishes it as MiniGlobalDatas.handlertoenduser, then queues showwebuserdata, so
 * MyCallback.ShowWebuserData fills and wires the form on the main thread. Edits to first name,
 * last name or email can start an email confirmation dialog. Its "Yes" sends ValidateEmailAddress
 * to the service handler, and replies such as UserWasRegistered or InvalidEmailAddress come back
 * to the same local handler. While the shipping checkbox is ticked, billing edits are mirrored
 * into the shipping fields, and static finishthisactivity flags coordinate closing with CheckGDPR
 * and CheckOrder.
 */
package eu.renvirel.wtcd.minimanager.Settings.WebShop;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.CCheckInternet;
import eu.renvirel.stygy.commonlibrary.CInternet.CRegistrationdataStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.CountriesAndCodes;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.WebShopUserStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.community_tax_numberStr;
import eu.renvirel.stygy.commonlibrary.CProgramStatement;
import eu.renvirel.stygy.commonlibrary.Miki.PopUpSpinner;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.ArrayList;
import java.util.Locale;

public class BillingInformation extends FragmentActivity {
    /**
     * Read in onResume and again right after BankDetails is started. When it is true, this
     * activity finishes itself and sets the matching flag on CheckGDPR or CheckOrder; this class
     * never sets it to true itself.
     */
    public static Boolean finishthisactivity=false;
    /**
     * Static guard for Registring and the email watcher. It is set just before a
     * checkusernameemail is queued and cleared by UserWasRegistered, InvalidEmailAddress, a "No"
     * answer or a fresh onCreate, so repeated edits do not stack confirmation dialogs.
     */
    static Boolean RegistryProccessIsWorking=false;
    /**
     * Gates every logging helper at the bottom of the class. While true, each myLog call writes to
     * both LAccessories.myLog and Log.e.
     */
    static Boolean debug=true;
    static String group="BillingInformation";
    /**
     * Captured once in onCreate from MiniGlobalDatas.handlerMiniManagerService. All three
     * sendingmessagetoServicehandler overloads return without sending when it is null, so a null
     * at that moment silently drops every later service request from this screen.
     */
    Handler Servicehandler;
    /**
     * Created once by createHandler_for_activity and published as
     * MiniGlobalDatas.handlertoenduser. Both service replies and this class's own
     * sendingmessagetothishandler calls are therefore dispatched through MyCallback.
     */
    Handler handler=null;
    /**
     * Built with a 1000 value and the end-user handler. It is destroyed in onDestroy and replaced
     * after the device-change dialog is confirmed.
     */
    CCheckInternet checkInternet=null;
    /**
     * Set when the user answers "Yes" to the email confirmation and cleared by UserWasRegistered.
     * While it is true, onNextBankDetail only shows the "wait for email validation" dialog.
     */
    Boolean validating=false;
    /**
     * Allows exactly one 3-second deferral of onNextBankDetail while CGlobalDatas.banksenabled is
     * still null. It is cleared as soon as the method gets past that check.
     */
    private boolean waitedforbanks=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The guard is static and keeps its value across instances, so a fresh screen starts with
        // it cleared and can ask for email confirmation again.
        RegistryProccessIsWorking=false;
        // Captured before any message is sent. If the global is still null here, the service
        // overloads below stay disabled for this instance even if the global is filled later.
        Servicehandler= MiniGlobalDatas.handlerMiniManagerService;
        setContentView(R.layout.activity_billinginformation);
        // Must run before handlertoenduser is published and before any sendingmessagetothishandler
        // call, because those helpers use handler without a null check.
        createHandler_for_activity();
        MiniGlobalDatas.handlertoenduser=handler;
        // Goes through sendingmessagetoservive, which reads the global service handler directly
        // rather than the captured Servicehandler.
        sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"BillingInformation start");

        // Form population is queued instead of called directly, so ShowWebuserData runs after
        // onCreate returns, when the main looper handles the message.
        sendingmessagetothishandler(CGlobalHandlerTypes.showwebuserdata);
        // Created after handlertoenduser is set, so the checker receives this activity's live
        // handler rather than a stale or null one.
        checkInternet=new CCheckInternet(this,1000, MiniGlobalDatas.handlertoenduser);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A pending finish request is honoured when the screen returns to the foreground. It is
        // handed on by setting CheckGDPR.finishthisactivity before this activity closes.
        if(finishthisactivity){
            myLog("finishthisactivity");
            CheckGDPR.finishthisactivity=true;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the global reference first, then stops the internet checker. Removing all
        // callbacks and messages also cancels a pending 3-second retry of onNextBankDetail, which
        // would otherwise run on a destroyed activity.
        MiniGlobalDatas.handlertoenduser=null;
        if(checkInternet != null){
            checkInternet.onDestroy();
            checkInternet = null;
        }
        if(handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Going back saves whatever is in webShopUser, even if required fields are empty. It also
        // resets CheckGDPR.finishthisactivity to false before the default back handling.
        sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"BillingInformation onBackPressed");
        if(MiniGlobalDatas.database != null)MiniGlobalDatas.database.Save_WebShopUser(CGlobalDatas.webShopUser);
        CheckGDPR.finishthisactivity=false;
        super.onBackPressed();
    }

    /**
     * Checks run in a fixed order: email validation pending, no user object, any required field
     * blank, then bank data not yet known. Each early exit except the bank wait posts a message
     * that MyCallback turns into a dialog.
     */
    public void onNextBankDetail(final View view) {
        if(validating){
               sendingmessagetothishandler(CGlobalHandlerTypes.waitingforemailvaildation);
                return;
        }
        if(CGlobalDatas.webShopUser == null){
            sendingmessagetothishandler(CGlobalHandlerTypes.missingdatafromwebshopuser);
            return;
        }
        // Required fields are email, last name, first name, country, zip code, street address,
        // town and phone number. Each must be non-null and non-blank after trim. For example, a
        // town of "  " fails and shows the Please_fill_all_boxes dialog. An email nulled by
        // InvalidEmailAddress also fails here until a new address is typed.
        if(CGlobalDatas.webShopUser.email == null || CGlobalDatas.webShopUser.email.trim().equals("")
           || CGlobalDatas.webShopUser.last_name == null || CGlobalDatas.webShopUser.last_name.trim().equals("")
           || CGlobalDatas.webShopUser.first_name == null || CGlobalDatas.webShopUser.first_name.trim().equals("")
           || CGlobalDatas.webShopUser.country == null || CGlobalDatas.webShopUser.country.trim().equals("")
           || CGlobalDatas.webShopUser.zip_code == null || CGlobalDatas.webShopUser.zip_code.trim().equals("")
           || CGlobalDatas.webShopUser.street_address == null || CGlobalDatas.webShopUser.street_address.trim().equals("")
           || CGlobalDatas.webShopUser.town == null || CGlobalDatas.webShopUser.town.trim().equals("")
           || CGlobalDatas.webShopUser.phone_number == null || CGlobalDatas.webShopUser.phone_number.trim().equals("")){
                sendingmessagetothishandler(CGlobalHandlerTypes.missingdatafromwebshopuser);
                return;
        }
        // When the bank flag is still unknown, the same view is retried after 3000 ms. On the
        // retry waitedforbanks is already true, so the method proceeds even if banksenabled is
        // still null.
        if(CGlobalDatas.banksenabled == null && !waitedforbanks) {
            waitedforbanks = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onNextBankDetail(view);
                }
            }, 3000);
            return;
        }
        // Reset so that a later tap can wait for bank data once more.
        waitedforbanks = false;
        try {
            // Persists the form before the next screen starts. Any exception in this block is
            // swallowed, and the user sees nothing.
            if (MiniGlobalDatas.database != null) MiniGlobalDatas.database.Save_WebShopUser(CGlobalDatas.webShopUser);
            sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"BillingInformation onNextBankDetail");
            myLog("onNextBankDetail");
            // The intent is built from the shared CGlobalDatas.context rather than from this
            // activity.
            Intent intent = new Intent(CGlobalDatas.context, BankDetails.class);
            startActivity(intent);
            myLog("after startActivity(intent);");
            // Checked after startActivity. If set, CheckOrder.finishthisactivity is raised and
            // this screen closes behind BankDetails.
            if(finishthisactivity){
                myLog("finishthisactivity");
                CheckOrder.finishthisactivity=true;
                finish();
            }
        }catch (Exception e){

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced before the activity inflates anything, so every string and
        // layout resolves in the chosen language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * The language is MSettings.LocalLanguage when it is non-null, otherwise the current default
     * language. Locale.setDefault changes the process-wide default, which the Country picker later
     * reads through Locale.getDefault().
     */
    private Context updateBaseContextLocale(Context context) {
        String language = Locale.getDefault().getLanguage();
        if(MSettings.LocalLanguage != null){
            language = MSettings.LocalLanguage;
            myLog("reCreatedemo","updateBaseContextLocale LocalLanguage = "+MSettings.LocalLanguage);
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }
    /**
     * Sets the locale on the resources' configuration and returns a new context from
     * createConfigurationContext. Callers must use the returned context, not the one passed in.
     */
    private Context updateResourcesLocale(Context context, Locale locale) {
        myLog("reCreatedemo","updateResourcesLocale");
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
    /**
     * Older approach: assigns configuration.locale and pushes it with updateConfiguration on the
     * existing resources, then returns the same context object instead of a new one.
     */
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        myLog("reCreatedemo","updateResourcesLocaleLegacy");
        return context;
    }

    /**
     * Copies the globally chosen payment method and type into webShopUser, saves it, and asks the
     * service to send the order. Unlike onNextBankDetail, it checks no required fields and returns
     * silently only when webShopUser is null.
     */
    public void onNextClicked(View view) {
        myLog("onNextClicked");
        if(CGlobalDatas.webShopUser == null)return;
        CGlobalDatas.webShopUser.payment_method = CGlobalDatas.payment_method;
        CGlobalDatas.webShopUser.payment_type = CGlobalDatas.payment_type;
        myLog("payment_method = "+CGlobalDatas.payment_method+" payment_type = "+CGlobalDatas.payment_type);
        if(MiniGlobalDatas.database != null)MiniGlobalDatas.database.Save_WebShopUser(CGlobalDatas.webShopUser);

        sendingmessagetoServicehandler(CGlobalHandlerTypes.sendingorder);
    }

    private void createHandler_for_activity()
    {
        // Makes the method idempotent, so handlertoenduser always refers to the single handler
        // created for this instance.
        if(handler!=null) return;
        MyCallback mCallback = new MyCallback();
        handler=new Handler(mCallback);
    }

    /**
     * Turns message codes into UI actions on the main thread. Senders put the enum ordinal into
     * msg.what through Message.obtain, and handleMessage maps it back. Every message, including
     * unknown ones, is reported as consumed.
     */
    class MyCallback implements Handler.Callback
    {
        @Override
        public boolean handleMessage( Message msg)
        {
            Boolean consumed=true;
            // msg.what must be a valid CGlobalHandlerTypes ordinal, because it indexes the enum's
            // values array directly.
            CGlobalHandlerTypes handlerTypes=CGlobalHandlerTypes.values[msg.what];
            myLog("handlerTypes = "+handlerTypes.name());
            switch(handlerTypes)
            {
                // A database-ready notice re-runs the full form fill, which re-reads every stored
                // field into the views.
                case Database_is_ready :    ShowWebuserData();
                                            break;
                // Fills the form only when a user object already exists. Otherwise it posts
                // getwebshopuser, whose worker thread posts showwebuserdatasecond again, so
                // loading repeats until webShopUser becomes non-null.
                case showwebuserdatasecond: if(CGlobalDatas.webShopUser != null)ShowWebuserData();
                                            else {
                                                sendingmessagetothishandler(CGlobalHandlerTypes.getwebshopuser);
                                             }
                                            break;
                case showwebuserdata :      ShowWebuserData();
                                            break;
                // Acknowledged and ignored.
                case webshopuserready :     break;
                // The dialog shows the address followed by the confirmation question. It is not
                // cancelable, so one button must be pressed. Only "No" clears
                // RegistryProccessIsWorking; "Yes" leaves it set until UserWasRegistered or
                // InvalidEmailAddress arrives.
                case checkusernameemail :
                    try {
                        final CRegistrationdataStr registrationdata = (CRegistrationdataStr) msg.obj;

                        new AlertDialog.Builder(BillingInformation.this)
                                .setMessage(registrationdata.emailaddress.concat(" ").concat(getString(R.string.Is_Email_address_right)))
                                .setTitle(R.string.Please_check_your_email_address)
                                .setIcon(R.drawable.minimanager_icon_96)
                                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The names are copied only when the stored driver first
                                        // name is exactly "" (not null) and both web-shop names
                                        // are non-empty. For example, a DriverFirstName of "" is
                                        // replaced and saved through SAVE_Name, while a null one
                                        // is left untouched.
                                        if((MSettings.DriverFirstName != null && MSettings.DriverFirstName.equals(""))
                                           && MiniGlobalDatas.database != null && CGlobalDatas.webShopUser.first_name != null
                                           && CGlobalDatas.webShopUser.last_name != null && !CGlobalDatas.webShopUser.first_name.equals("")
                                           && !CGlobalDatas.webShopUser.last_name.equals("")){
                                            MSettings.DriverFirstName=CGlobalDatas.webShopUser.first_name;
                                            MSettings.DriverLastName=CGlobalDatas.webShopUser.last_name;
                                            MiniGlobalDatas.database.SAVE_Name();
                                        }
                                        // Validation is handed to the service with the same
                                        // registration data. validating is raised afterwards and
                                        // blocks onNextBankDetail until UserWasRegistered clears
                                        // it.
                                        sendingmessagetoServicehandler(CGlobalHandlerTypes.ValidateEmailAddress,registrationdata);
                                        validating=true;
                                    }
                                })
                                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                                    // "No" clears RegistryProccessIsWorking, so a corrected
                                    // email or name can ask again.
                                    public void onClick(DialogInterface dialog, int which) { RegistryProccessIsWorking=false; }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }catch (Exception e){}
                    break;
                // Informational only. The OK button does nothing, and onNextBankDetail posts this
                // each time it is tapped during validation.
                case waitingforemailvaildation:
                    new AlertDialog.Builder(BillingInformation.this)
                            .setMessage(R.string.The_next_step_will_be_after_email_validation_Please_wait_about_10_seconds)
                            .setTitle(R.string.Email_validation)
                            .setIcon(R.drawable.minimanager_icon96)
                            .setPositiveButton(R.string.OK,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {

                                        }
                                    }
                            )
                            .setCancelable(false)
                            .create()
                            .show();
                    break;
                // Clears both guards, which lets onNextBankDetail proceed and lets a later edit
                // ask for confirmation again.
                case UserWasRegistered:
                    RegistryProccessIsWorking=false;
                    validating=false;
                    break;
                case DeviceWasChanged:
                    // Not cancelable. Only OK continues the device-change flow.
                    new AlertDialog.Builder(BillingInformation.this)
                            .setMessage(R.string.You_ll_get_an_email_to_confirm_device_change_Please_confirm_it)
                            .setTitle(R.string.Confirm_device_change)
                            .setIcon(R.drawable.minimanager_icon96)
                            .setCancelable(false)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The old checker is stopped before a new one is made, so two
                                    // checkers never run at once. System.gc is only a request to
                                    // the runtime.
                                    if(checkInternet != null){
                                        checkInternet.onDestroy();
                                        checkInternet = null;
                                        System.gc();
                                    }
                                    // Asks the service to recheck registration, then builds a new
                                    // checker on CGlobalDatas.context with whatever
                                    // handlertoenduser is current. programStatement is then set to
                                    // dataregistration_is_ready.
                                    sendingmessagetoServicehandler(CGlobalHandlerTypes.IsRegisteredAfterChangedDevice);
                                    checkInternet = new CCheckInternet(CGlobalDatas.context,1000, MiniGlobalDatas.handlertoenduser);
                                    MiniGlobalDatas.programStatement=CProgramStatement.dataregistration_is_ready;
                                }
                            })
                            .create()
                            .show();
                    break;
                // A rejected address is cleared from webShopUser and MSettings and the cleared
                // value is saved, so the required-field check in onNextBankDetail fails until a
                // new address is typed, which may ask again. The text in the field itself is left
                // as it was.
                case InvalidEmailAddress:
                    RegistryProccessIsWorking=false;
                    if(CGlobalDatas.webShopUser != null){
                        CGlobalDatas.webShopUser.email = null;
                        MSettings.EmailAddress=null;
                        if(MiniGlobalDatas.database != null)MiniGlobalDatas.database.SAVE_EmailAddress();
                    }
                    new AlertDialog.Builder(BillingInformation.this)
                            .setMessage(R.string.Please_enter_a_valid_email_address)
                            .setTitle(R.string.Invalid_email_address)
                            .setIcon(R.drawable.icon_email_96)
                            .setCancelable(false)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create()
                            .show();
                    break;

                // Shown by onNextBankDetail for a null user object or any blank required field.
                case missingdatafromwebshopuser:
                    new AlertDialog.Builder(BillingInformation.this)
                            .setMessage(R.string.Please_fill_all_boxes)
                            .setTitle(R.string.Incomplete_data_fill)
                            .setIcon(R.drawable.order_128)
                            .setCancelable(false)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create()
                            .show();
                    break;
                // The service reports the tax-number check result by colouring the field red or
                // green. A failure to find or cast the view is ignored.
                case community_tax_number_invalid:
                     try {
                        ((EditText) findViewById(R.id.community_tax_number)).setBackgroundColor(Color.RED);
                    }catch (Exception e){}
                    break;
                case community_tax_number_validated:
                    try {
                        ((EditText) findViewById(R.id.community_tax_number)).setBackgroundColor(Color.GREEN);
                    }catch (Exception e){}
                    break;

                // The database read happens on a new worker thread, and the result is passed back
                // by posting showwebuserdatasecond, so the views are touched only on the main
                // thread.
                case getwebshopuser :
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            myLog("Check Get_WebShopUser");
                            if(MiniGlobalDatas.database != null){
                                // Replaces the shared user object from the worker thread, possibly
                                // with null when nothing is stored.
                                CGlobalDatas.webShopUser =MiniGlobalDatas.database.Get_WebShopUser();
                                sendingmessagetothishandler(CGlobalHandlerTypes.showwebuserdatasecond);
                            }
                            // Runs even after a database load, so the service is asked as well
                            // whenever the load produced null or no database exists.
                            if( CGlobalDatas.webShopUser == null) sendingmessagetoServicehandler(CGlobalHandlerTypes.getwebshopuser);
                        }
                    }).start();
                    break;
                default:
                    break;
             }
            return consumed;
        }
        /**
         * For each field, a TextWatcher that writes into webShopUser is attached first, and then
         * the stored value is put into the view. Because setText fires the watcher just attached,
         * stored values are written back into the model on fill. Some are trimmed on the way, and
         * the name watchers call Registring.
         */
        void ShowWebuserData() {
            myLog("ShowWebuserData");
            if(CGlobalDatas.webShopUser == null) {
                // With no stored user, a new object is built from CGlobalDatas.LocalCountry, so
                // every field below can be dereferenced.
                CGlobalDatas.webShopUser = new WebShopUserStr(CGlobalDatas.LocalCountry);
                myLog("webShopUser = new WebShopUserStr();");
            }

            CheckBox shippingsame = findViewById(R.id.shippingsame);
            // Taken once for the prefill decisions below, while the billing watchers read
            // shippingsame.isChecked() at edit time. Nothing here listens to the checkbox, so
            // ticking it later mirrors only subsequent billing edits.
            Boolean sameAsBilling = shippingsame.isChecked();
            EditText shipping_first_name = findViewById(R.id.shippingfirstname);
            shipping_first_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {   }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void afterTextChanged(Editable s) {
                    // Shipping watchers store the raw text without trimming, so clearing a field
                    // stores "" rather than null. Only the shipping apartment watcher trims.
                    CGlobalDatas.webShopUser.shipping_first_name = shipping_first_name.getText().toString();
                    myLog("shipping_first_name = "+CGlobalDatas.webShopUser.shipping_first_name);
                }
            });
            // Prefill rule for each shipping field: a stored shipping value wins. Otherwise, when
            // the box is ticked and the billing value exists, the billing value is copied into the
            // model and the view. For example, with shipping_town null, town "X" and the box
            // ticked, shipping_town becomes "X".
            if(CGlobalDatas.webShopUser.shipping_first_name != null){
                shipping_first_name.setText(CGlobalDatas.webShopUser.shipping_first_name);
            }else{
                if(sameAsBilling && CGlobalDatas.webShopUser.first_name != null) {
                    CGlobalDatas.webShopUser.shipping_first_name = CGlobalDatas.webShopUser.first_name;
                    shipping_first_name.setText(CGlobalDatas.webShopUser.shipping_first_name);
                }
            }
            EditText shipping_last_name = findViewById(R.id.shipping_last_name);
            shipping_last_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {   }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void afterTextChanged(Editable s) {
                    CGlobalDatas.webShopUser.shipping_last_name = shipping_last_name.getText().toString();
                    myLog("shipping_last_name = "+CGlobalDatas.webShopUser.shipping_last_name);
                }
            });
            if(CGlobalDatas.webShopUser.shipping_last_name != null){
                shipping_last_name.setText(CGlobalDatas.webShopUser.shipping_last_name);
            }else{
                if(sameAsBilling && CGlobalDatas.webShopUser.last_name != null){
                    CGlobalDatas.webShopUser.shipping_last_name = CGlobalDatas.webShopUser.last_name;
                    shipping_last_name.setText(CGlobalDatas.webShopUser.shipping_last_name);
                }
            }
            EditText shipping_company = findViewById(R.id.shipping_company);
            shipping_company.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {   }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void afterTextChanged(Editable s) {
                    CGlobalDatas.webShopUser.shipping_company = shipping_company.getText().toString();
                    myLog("shipping_company = "+CGlobalDatas.webShopUser.shipping_company);
                }
            });
            if(CGlobalDatas.webShopUser.shipping_company != null){
                shipping_company.setText(CGlobalDatas.webShopUser.shipping_company);
            }else{
                if(sameAsBilling && CGlobalDatas.webShopUser.company != null) {
                    CGlobalDatas.webShopUser.shipping_company = CGlobalDatas.webShopUser.company;
                    shipping_company.setText(CGlobalDatas.webShopUser.shipping_company);
                }
            }
            EditText shipping_country = findViewById(R.id.shipping_country);
            shipping_country.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {   }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void afterTextChanged(Editable s) {
                    CGlobalDatas.webShopUser.shipping_country = shipping_country.getText().toString();
                    myLog("shipping_country = "+CGlobalDatas.webShopUser.shipping_country);
                }
            });
            if(CGlobalDatas.webShopUser.shipping_country != null){
                shipping_country.setText(CGlobalDatas.webShopUser.shipping_country);
            }else {
                if(sameAsBilling && CGlobalDatas.webShopUser.country != null){
                    CGlobalDatas.webShopUser.shipping_country = CGlobalDatas.webShopUser.country;
                    shipping_country.setText(CGlobalDatas.webShopUser.shipping_country);

                }
            }
            EditText shipping_zip_code = findViewById(R.id.shipping_zip_code);
            shipping_zip_code.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {   }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void afterTextChanged(Editable s) {
                    CGlobalDatas.webShopUser.shipping_zip_code = shipping_zip_code.getText().toString();
                    myLog("shipping_zip_code = "+CGlobalDatas.webShopUser.shipping_zip_code);
                }
            });
            if(CGlobalDatas.webShopUser.shipping_zip_code != null){
                shipping_zip_code.setText(CGlobalDatas.webShopUser.shipping_zip_code);
            }else{
                if(sameAsBilling && CGlobalDatas.webShopUser.zip_code != null) {
                    CGlobalDatas.webShopUser.shipping_zip_code = CGlobalDatas.webShopUser.zip_code;
                    shipping_zip_code.setText(CGlobalDatas.webShopUser.shipping_zip_code);
                }
            }
            EditText shipping_street_address = findViewById(R.id.shipping_street_address);
            shipping_street_address.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {   }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void afterTextChanged(Editable s) {
                    CGlobalDatas.webShopUser.shipping_street_address = shipping_street_address.getText().toString();
                    myLog("shipping_street_address = "+CGlobalDatas.webShopUser.shipping_street_address);
                }
            });
            if(CGlobalDatas.webShopUser.shipping_street_address != null) {
                shipping_street_address.setText(CGlobalDatas.webShopUser.shipping_street_address);
            }else{
                if(sameAsBilling && CGlobalDatas.webShopUser.street_address != null) {
                    CGlobalDatas.webShopUser.shipping_street_address = CGlobalDatas.webShopUser.street_address;
                    shipping_street_address.setText(CGlobalDatas.webShopUser.shipping_street_address);
                }
            }
            EditText shipping_apartment_suite_unit = findViewById(R.id.shipping_apartment_suite_unit);
            shipping_apartment_suite_unit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void afterTextChanged(Editable s) {
                    CGlobalDatas.webShopUser.shipping_apartment_suite_unit = shipping_apartment_suite_unit.getText().toString().trim();
                    myLog("shipping_apartment_suite_unit = "+ CGlobalDatas.webShopUser.shipping_apartment_suite_unit);
                }
            });
            if(CGlobalDatas.webShopUser.shipping_apartment_suite_unit != null) {
                shipping_apartment_suite_unit.setText(CGlobalDatas.webShopUser.shipping_apartment_suite_unit);
            }else{
                if(sameAsBilling && CGlobalDatas.webShopUser.apartment_suite_unit != null) {
                    CGlobalDatas.webShopUser.shipping_apartment_suite_unit = CGlobalDatas.webShopUser.apartment_suite_unit;
                    shipping_apartment_suite_unit.setText(CGlobalDatas.webShopUser.shipping_apartment_suite_unit);
                }
            }
            EditText shipping_town = findViewById(R.id.shipping_town);
            shipping_town.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {   }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void afterTextChanged(Editable s) {
                    CGlobalDatas.webShopUser.shipping_town = shipping_town.getText().toString();
                    myLog("shipping_town = "+CGlobalDatas.webShopUser.shipping_town);
                }
            });
            if(CGlobalDatas.webShopUser.shipping_town != null) {
                shipping_town.setText(CGlobalDatas.webShopUser.shipping_town);
            }else{
                if(sameAsBilling && CGlobalDatas.webShopUser.town != null) {
                    CGlobalDatas.webShopUser.shipping_town = CGlobalDatas.webShopUser.town;
                    shipping_town.setText(CGlobalDatas.webShopUser.shipping_town);
                }
            }
            EditText shipping_order_notes = findViewById(R.id.shipping_order_notes);
            shipping_order_notes.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {   }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void afterTextChanged(Editable s) {
                    CGlobalDatas.webShopUser.shipping_order_notes = shipping_order_notes.getText().toString();
                    myLog("shipping_order_notes = "+CGlobalDatas.webShopUser.shipping_order_notes);
                }
            });
            // Order notes have no billing counterpart, so only a stored value is restored.
            if(CGlobalDatas.webShopUser.shipping_order_notes != null) shipping_order_notes.setText(CGlobalDatas.webShopUser.shipping_order_notes);
            EditText firstname      = findViewById(R.id.firstname);
            firstname.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {   }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void afterTextChanged(Editable s) {
                    // The first name is trimmed, and a blank value becomes null, so Registring and
                    // the required-field check treat it as missing. When it is mirrored as null,
                    // shipping_first_name is set to null, but setText("") then fires the shipping
                    // watcher, which stores "".
                    CGlobalDatas.webShopUser.first_name=firstname.getText().toString().trim();
                    myLog("first_name = "+CGlobalDatas.webShopUser.first_name);
                    if(CGlobalDatas.webShopUser.first_name != null && CGlobalDatas.webShopUser.first_name.trim().equals("")) CGlobalDatas.webShopUser.first_name=null;
                    if(shippingsame.isChecked()){
                        CGlobalDatas.webShopUser.shipping_first_name = CGlobalDatas.webShopUser.first_name;
                        if(CGlobalDatas.webShopUser.shipping_first_name == null)shipping_first_name.setText("");
                        else{
                            shipping_first_name.setText(CGlobalDatas.webShopUser.shipping_first_name);
                        }
                    }
                    // Every edit to the first name may start the confirmation dialog once the last
                    // name and email are also present.
                    Registring();
                }
            });
            // This setText fires the watcher above. If a stored email and last name already exist
            // and the user is not registered, opening the screen can show the confirmation dialog
            // at once.
            if(CGlobalDatas.webShopUser.first_name != null)firstname.setText(CGlobalDatas.webShopUser.first_name);

            EditText lastname      = findViewById(R.id.lastname);
            lastname.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {   }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void afterTextChanged(Editable s) {
                    // Same handling as the first name: trimmed, blank becomes null, optionally
                    // mirrored, then Registring.
                    CGlobalDatas.webShopUser.last_name=lastname.getText().toString().trim();
                    myLog("last_name = " + CGlobalDatas.webShopUser.last_name);
                    if (CGlobalDatas.webShopUser.last_name != null && CGlobalDatas.webShopUser.last_name.trim().equals(""))CGlobalDatas.webShopUser.last_name = null;
                    if(shippingsame.isChecked()){
                        CGlobalDatas.webShopUser.shipping_last_name = CGlobalDatas.webShopUser.last_name;
                        if(CGlobalDatas.webShopUser.shipping_last_name == null)shipping_last_name.setText("");
                        else{
                            shipping_last_name.setText(CGlobalDatas.webShopUser.shipping_last_name);
                        }
                    }
                    Registring();
                }
            });
            if(CGlobalDatas.webShopUser.last_name != null)lastname.setText(CGlobalDatas.webShopUser.last_name);
            EditText emailaddress2      = findViewById(R.id.emailaddress);

            // With no stored email, the account chooser is launched, and its result lands in
            // onActivityResult. The email watcher is attached only after this setText, so
            // restoring a stored address does not run it.
            if(CGlobalDatas.webShopUser.email != null)emailaddress2.setText(CGlobalDatas.webShopUser.email);
            else{
                SELECTACCOUNT();
            }

            // The original background is kept so it can be restored after the field was marked red
            // for being blank.
            Drawable originalbackground = emailaddress2.getBackground();
            emailaddress2.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {   }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void afterTextChanged(Editable s) {
                    // Erasing the field only turns it red. webShopUser.email keeps the last
                    // non-blank address, because only non-blank text is assigned.
                    if(!emailaddress2.getText().toString().trim().equals("")){
                        CGlobalDatas.webShopUser.email = emailaddress2.getText().toString().trim();
                        myLog("emailaddress2 = emailaddress email = " + CGlobalDatas.webShopUser.email);
                        emailaddress2.setBackground(originalbackground);
                    }else{
                        emailaddress2.setBackgroundColor(Color.RED);
                    }
                    if (CGlobalDatas.webShopUser.email != null && CGlobalDatas.webShopUser.email.trim().equals("")) CGlobalDatas.webShopUser.email = null;
                    // Like Registring, this path checks and sets RegistryProccessIsWorking, so
                    // only one confirmation dialog is pending at a time.
                    if (!RegistryProccessIsWorking && CGlobalDatas.webShopUser.first_name != null && CGlobalDatas.webShopUser.last_name != null && CGlobalDatas.webShopUser.email != null) {
                        myLog("RegisteredUser = " + CGlobalDatas.RegisteredUser);
                        if (!CGlobalDatas.RegisteredUser) {
                            CRegistrationdataStr registrationdata = new CRegistrationdataStr();
                            registrationdata.firstname = CGlobalDatas.webShopUser.first_name;
                            registrationdata.lastname = CGlobalDatas.webShopUser.last_name;
                            registrationdata.emailaddress = CGlobalDatas.webShopUser.email;
                            registrationdata.accept = true;
                            registrationdata.newsletter = CGlobalDatas.AcceptNewsLetters;
                            registrationdata.IMEI = MSettings.IMEI;
                            registrationdata.locale = CGlobalDatas.LocalLanguage;
                            RegistryProccessIsWorking = true;
                            sendingmessagetothishandler(CGlobalHandlerTypes.checkusernameemail, registrationdata);
                        }
                    }

                }
            });

            EditText companyname    = findViewById(R.id.companyname);
            companyname.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {   }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void afterTextChanged(Editable s) {
                    // The company is trimmed but a blank value is not turned into null, so the
                    // model and the mirrored shipping company hold "".
                    CGlobalDatas.webShopUser.company=companyname.getText().toString().trim();
                    myLog("company = "+CGlobalDatas.webShopUser.company);
                    if(shippingsame.isChecked()){
                        CGlobalDatas.webShopUser.shipping_company = CGlobalDatas.webShopUser.company;
                        if(CGlobalDatas.webShopUser.shipping_company == null)shipping_company.setText("");
                        else{
                            shipping_company.setText(CGlobalDatas.webShopUser.shipping_company);
                        }
                    }
                }
            });
            if(CGlobalDatas.webShopUser.company != null)companyname.setText(CGlobalDatas.webShopUser.company);
            // The country is picked from a popup list rather than typed, so it has a click
            // listener instead of a TextWatcher.
            TextView Country        = findViewById(R.id.Country);
            Country.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The preselected entry comes from the current default language through
                    // language_to_country. Any exception leaves it as "".
                    String country=""; try {
                        myLog("Locale.getDefault().getLanguage() = "+Locale.getDefault().getLanguage());
                        country= CountriesAndCodes.language_to_country(Locale.getDefault().getLanguage());
                    }catch (Exception e){}
                    ArrayList<String> Countries = new ArrayList<>();
                    // The list shows column 0 of each row of ContriesandCodes, in table order.
                    for(int i = 0; i< CountriesAndCodes.ContriesandCodes.length; i++){
                        Countries.add(CountriesAndCodes.ContriesandCodes[i][0]);
                    }

                    PopUpSpinner popUpSpinner = new PopUpSpinner(BillingInformation.this,Country.getWidth(),96,Countries,country);
                    popUpSpinner.SetOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The picked row's text becomes the country in the view and the model,
                            // and it is mirrored to the shipping country when the box is ticked.
                            // Then the popup is dismissed, and autosize is reapplied between 4 and
                            // 60 dip in steps of 1.
                            Country.setText(((TextView)view).getText());
                            CGlobalDatas.webShopUser.country = Country.getText().toString().trim();
                            myLog("webShopUser.country = "+CGlobalDatas.webShopUser.country);
                            if(shippingsame.isChecked()){
                                CGlobalDatas.webShopUser.shipping_country = CGlobalDatas.webShopUser.country;
                                shipping_country.setText(CGlobalDatas.webShopUser.shipping_country);
                            }
                            popUpSpinner.Dismiss();
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                                    Country, 4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);
                        }
                    });
                    // The popup is anchored to the Country view, offset upward by the view's
                    // height.
                    popUpSpinner.Show(Country,0,-Country.getHeight());
                }
            });
            // Restoring the country does not go through any watcher, so nothing is mirrored at
            // fill time apart from the shipping prefill above.
            if(CGlobalDatas.webShopUser.country != null)Country.setText(CGlobalDatas.webShopUser.country);
            EditText zipcode        = findViewById(R.id.zipcode);
            zipcode.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {   }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void afterTextChanged(Editable s) {
                    // The zip code is trimmed but kept as "" when blank, and it is mirrored into
                    // the shipping zip code while the box is ticked.
                    CGlobalDatas.webShopUser.zip_code=zipcode.getText().toString().trim();
                    myLog("zip_code = "+CGlobalDatas.webShopUser.zip_code);
                    if(shippingsame.isChecked()){
                        CGlobalDatas.webShopUser.shipping_zip_code = CGlobalDatas.webShopUser.zip_code;
                        if(CGlobalDatas.webShopUser.shipping_zip_code == null)shipping_zip_code.setText("");
                        else{
                            shipping_zip_code.setText(CGlobalDatas.webShopUser.shipping_zip_code);
                        }
                    }
                }
            });
            if(CGlobalDatas.webShopUser.zip_code != null)zipcode.setText(CGlobalDatas.webShopUser.zip_code);
            EditText street_address = findViewById(R.id.street_address);
            street_address.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {   }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void afterTextChanged(Editable s) {
                    // The street address follows the same rule as the zip code: trimmed, not
                    // nulled, mirrored when ticked.
                    CGlobalDatas.webShopUser.street_address=street_address.getText().toString().trim();
                    myLog("street_address = "+CGlobalDatas.webShopUser.street_address);
                    if(shippingsame.isChecked()){
                        CGlobalDatas.webShopUser.shipping_street_address = CGlobalDatas.webShopUser.street_address;
                        if(CGlobalDatas.webShopUser.shipping_street_address == null)shipping_street_address.setText("");
                        else{
                            shipping_street_address.setText(CGlobalDatas.webShopUser.shipping_street_address);
                        }
                    }
                }
            });
            if(CGlobalDatas.webShopUser.street_address != null)street_address.setText(CGlobalDatas.webShopUser.street_address);
            EditText apartment_suite_unit = findViewById(R.id.apartment_suite_unit);
            apartment_suite_unit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {   }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void afterTextChanged(Editable s) {
                    // The billing apartment is stored untrimmed, while the mirrored shipping
                    // watcher trims it when setText fires it.
                    CGlobalDatas.webShopUser.apartment_suite_unit=apartment_suite_unit.getText().toString();
                    myLog("apartment_suite_unit = "+CGlobalDatas.webShopUser.apartment_suite_unit);
                    if(shippingsame.isChecked()){
                        CGlobalDatas.webShopUser.shipping_apartment_suite_unit = CGlobalDatas.webShopUser.apartment_suite_unit;
                        if(CGlobalDatas.webShopUser.shipping_apartment_suite_unit == null)shipping_apartment_suite_unit.setText("");
                        else{
                            shipping_apartment_suite_unit.setText(CGlobalDatas.webShopUser.shipping_apartment_suite_unit);
                        }
                    }
                }
            });
            if(CGlobalDatas.webShopUser.apartment_suite_unit != null) apartment_suite_unit.setText(CGlobalDatas.webShopUser.apartment_suite_unit);
            EditText town           = findViewById(R.id.town);
            town.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {   }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void afterTextChanged(Editable s) {
                    // The town is trimmed, not nulled, and mirrored while the box is ticked.
                    CGlobalDatas.webShopUser.town=town.getText().toString().trim();
                    myLog("town = "+CGlobalDatas.webShopUser.town);
                    if(shippingsame.isChecked()){
                        CGlobalDatas.webShopUser.shipping_town = CGlobalDatas.webShopUser.town;
                        if(CGlobalDatas.webShopUser.shipping_town == null)shipping_town.setText("");
                        else{
                            shipping_town.setText(CGlobalDatas.webShopUser.shipping_town);
                        }
                    }
                }
            });
            if(CGlobalDatas.webShopUser.town != null)town.setText(CGlobalDatas.webShopUser.town);
            EditText phone_number   = findViewById(R.id.phone_number);
            phone_number.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {   }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void afterTextChanged(Editable s) {
                    // The phone number is stored untrimmed and has no shipping counterpart. The
                    // required-field check still trims it before testing for blank.
                    CGlobalDatas.webShopUser.phone_number=phone_number.getText().toString();
                    myLog("phone_number = "+CGlobalDatas.webShopUser.phone_number);
                }
            });
            if(CGlobalDatas.webShopUser.phone_number != null)phone_number.setText(CGlobalDatas.webShopUser.phone_number);

            // The tax number has no TextWatcher, so the model changes only when Enter is pressed.
            // A stored non-blank number is sent for validation together with the current country
            // on every fill, and the reply colours the field.
            EditText community_tax_number   = findViewById(R.id.community_tax_number);
            if(CGlobalDatas.webShopUser.community_tax_number != null){
                community_tax_number.setText(CGlobalDatas.webShopUser.community_tax_number);
                if(!CGlobalDatas.webShopUser.community_tax_number.trim().equals("")){
                    sendingmessagetoServicehandler(CGlobalHandlerTypes.get_community_tax_number,new community_tax_numberStr(CGlobalDatas.webShopUser.community_tax_number,CGlobalDatas.webShopUser.country));
                }
            }
            community_tax_number.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down of Enter is consumed. Every other key returns false, so
                    // normal typing continues. For example, "  " trims to "", becomes null, and
                    // sends no request.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                myLog("leave cummunity_tax_number text = "+community_tax_number.getText().toString()+" webShopUser.country = "+CGlobalDatas.webShopUser.country);
                                CGlobalDatas.webShopUser.community_tax_number=community_tax_number.getText().toString().trim();
                                if(CGlobalDatas.webShopUser.community_tax_number.equals(""))CGlobalDatas.webShopUser.community_tax_number=null;
                                if(CGlobalDatas.webShopUser.community_tax_number != null && !CGlobalDatas.webShopUser.community_tax_number.trim().equals("")){
                                    sendingmessagetoServicehandler(CGlobalHandlerTypes.get_community_tax_number,new community_tax_numberStr(CGlobalDatas.webShopUser.community_tax_number,CGlobalDatas.webShopUser.country));
                                }
                                return true;

                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Returns at once while a confirmation is pending. Otherwise a blank email becomes null, and
     * when first name, last name and email are all present and the user is not yet registered, the
     * registration data is built. Then the guard is set and checkusernameemail is posted, so
     * MyCallback shows the confirmation dialog.
     */
    void Registring(){
        if(RegistryProccessIsWorking)return;
        if(CGlobalDatas.webShopUser.email != null && CGlobalDatas.webShopUser.email.trim().equals(""))CGlobalDatas.webShopUser.email=null;
        if(CGlobalDatas.webShopUser.first_name != null && CGlobalDatas.webShopUser.last_name != null && CGlobalDatas.webShopUser.email != null){
            myLog("RegisteredUser = "+CGlobalDatas.RegisteredUser);
            if(!CGlobalDatas.RegisteredUser) {
                CRegistrationdataStr registrationdata = new CRegistrationdataStr();
                registrationdata.firstname = CGlobalDatas.webShopUser.first_name;
                registrationdata.lastname = CGlobalDatas.webShopUser.last_name;
                registrationdata.emailaddress = CGlobalDatas.webShopUser.email;
                registrationdata.accept = true;
                registrationdata.newsletter = CGlobalDatas.AcceptNewsLetters;
                registrationdata.IMEI = MSettings.IMEI;
                registrationdata.locale = CGlobalDatas.LocalLanguage;
                RegistryProccessIsWorking = true;
                sendingmessagetothishandler(CGlobalHandlerTypes.checkusernameemail, registrationdata);
            }
        }
    }
    /**
     * Acts only when the model email is null or blank and the second field is non-blank. The two
     * texts must also be equal exactly as typed, before trimming. The trimmed address then goes
     * into webShopUser and MSettings.EmailAddress, and checkusernameemail is posted without
     * checking or setting RegistryProccessIsWorking.
     */
    void RegistryByEmail2(EditText emailaddress,EditText emailaddress2){
        myLog("RegistryByEmail2 webShopUser.email = "+CGlobalDatas.webShopUser.email);
        if(CGlobalDatas.webShopUser.email == null || CGlobalDatas.webShopUser.email.trim().equals("")){
            myLog("webShopUser.email == null || webShopUser.email.trim().equals(\"\")");

            if(!emailaddress2.getText().toString().trim().equals("")){
                myLog("!emailaddress2.getText().toString().trim().equals(\"\")");

                if(emailaddress2.getText().toString().equals(emailaddress.getText().toString())){
                    myLog("Should set email address");

                    CGlobalDatas.webShopUser.email=emailaddress.getText().toString().trim();
                    if (CGlobalDatas.webShopUser.first_name != null && CGlobalDatas.webShopUser.last_name != null && CGlobalDatas.webShopUser.email != null) {
                        myLog("RegisteredUser = " + CGlobalDatas.RegisteredUser);
                        if (!CGlobalDatas.RegisteredUser) {
                            CRegistrationdataStr registrationdata = new CRegistrationdataStr();
                            registrationdata.firstname = CGlobalDatas.webShopUser.first_name;
                            registrationdata.lastname = CGlobalDatas.webShopUser.last_name;
                            registrationdata.emailaddress = CGlobalDatas.webShopUser.email;
                            MSettings.EmailAddress=registrationdata.emailaddress;
                            registrationdata.accept = true;
                            registrationdata.newsletter = CGlobalDatas.AcceptNewsLetters;
                            registrationdata.IMEI = MSettings.IMEI;
                            registrationdata.locale = CGlobalDatas.LocalLanguage;
                            sendingmessagetothishandler(CGlobalHandlerTypes.checkusernameemail, registrationdata);
                        }
                    }
                }
            }
        }

    }
    void SELECTACCOUNT(){
        SELECTACCOUNT23();
    }

    /**
     * Only the allowed account types are given to newChooseAccountIntent, and every other argument
     * is null. The chosen account comes back to onActivityResult under PICK_ACCOUNT_REQUEST.
     */
    void SELECTACCOUNT23(){
        Intent intent = AccountManager.newChooseAccountIntent(null,
                null,
                new String[]{"com.google"},	// show only google accounts
                null,
                null,
                null,
                null
        );
        startActivityForResult(intent, PICK_ACCOUNT_REQUEST);
    }
    /**
     * Request code matched in onActivityResult to recognise the account-chooser result.
     */
    static final int PICK_ACCOUNT_REQUEST = 7000;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Only a successful result for this request is handled. A cancelled chooser leaves the
        // email field empty and the model untouched.
        if (requestCode == PICK_ACCOUNT_REQUEST
                && resultCode == Activity.RESULT_OK) {
            String googleemail = data
                    .getStringExtra(AccountManager.KEY_ACCOUNT_NAME).trim();
            myLog("accountName = " + googleemail);
            String accountType = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
            myLog("accountType = "+accountType);
            EditText emailaddress = findViewById(R.id.emailaddress);
            // setText fires the email watcher from ShowWebuserData, which stores the address and
            // may post checkusernameemail. The address is then also written to MSettings and
            // saved, and focus moves to the first-name field.
            emailaddress.setText(googleemail);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    emailaddress, 4, 60, 1,
                    TypedValue.COMPLEX_UNIT_DIP);
            MSettings.EmailAddress=googleemail;
            CGlobalDatas.webShopUser.email=googleemail;
            if(MiniGlobalDatas.database != null)MiniGlobalDatas.database.SAVE_EmailAddress();
            EditText firstname = findViewById(R.id.firstname);
            firstname.requestFocus();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Local messages carry the ordinal in both what and arg1. handler must already exist, so these
     * helpers are only valid after createHandler_for_activity.
     */
    private void sendingmessagetothishandler(CGlobalHandlerTypes message)
    {
        Message msg = Message.obtain(null,message.ordinal());
        msg.arg1=message.ordinal();
        handler.sendMessage(msg);
        myLog("message has been sent");
    }

    /**
     * Same as the plain variant, but the registration data rides in msg.obj, where the
     * checkusernameemail case casts it back.
     */
    private void sendingmessagetothishandler(CGlobalHandlerTypes message, CRegistrationdataStr obj)
    {
        Message msg = Message.obtain(null,message.ordinal());
        msg.arg1=message.ordinal();
        msg.obj=obj;
        handler.sendMessage(msg);
        myLog("message has been sent");
    }
    /**
     * Sends to the service handler captured in onCreate, with the registration data in msg.obj.
     * Nothing is sent when that handler is null.
     */
    public void sendingmessagetoServicehandler(CGlobalHandlerTypes actualMessage,CRegistrationdataStr registrationdata)
    {
        if(Servicehandler == null) return;
        myLog("sendingmessagetoServicehandler actualmessage = "+actualMessage.name());
        Message msg = Message.obtain(null,actualMessage.ordinal());
        msg.what=actualMessage.ordinal();
        msg.obj=registrationdata;
        Servicehandler.sendMessage(msg);
    }
    /**
     * Same as the variant above, but without a payload.
     */
    public void sendingmessagetoServicehandler(CGlobalHandlerTypes actualMessage)
    {
        if(Servicehandler == null) return;
        myLog("sendingmessagetoServicehandler actualmessage = "+actualMessage.name());
        Message msg = Message.obtain(null,actualMessage.ordinal());
        msg.what=actualMessage.ordinal();
        Servicehandler.sendMessage(msg);
    }
    /**
     * Carries the tax number and country for the service's get_community_tax_number request.
     */
    public void sendingmessagetoServicehandler(CGlobalHandlerTypes actualMessage,community_tax_numberStr obj)
    {
        if(Servicehandler == null) return;
        myLog("sendingmessagetoServicehandler actualmessage = "+actualMessage.name());
        Message msg = Message.obtain(null,actualMessage.ordinal());
        msg.what=actualMessage.ordinal();
        msg.obj=obj;
        Servicehandler.sendMessage(msg);
    }
    /**
     * Unlike the overloads above, this reads the global service handler on every call, so
     * statistics still go out even when Servicehandler was captured as null.
     */
    private void sendingmessagetoservive(CGlobalHandlerTypes actualMessage,String obj){
        if(MiniGlobalDatas.handlerMiniManagerService == null) return;
        myLog("sendingmessagetoServicehandler actualmessage = "+actualMessage.name());
        Message msg = Message.obtain(null,actualMessage.ordinal());
        msg.what=actualMessage.ordinal();
        msg.obj=obj;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
    }
    /**
     * Error-level logging under the given tag, active only while debug is true.
     */
    private static void myLoge(String group,String aMessage) {
        if (debug) Log.e(group, aMessage);
    }
    private static void myLoge(String aMessage) {
        if (debug) myLoge(group, aMessage);
    }
    /**
     * Writes each message to both LAccessories and Log.e. The single-argument versions use the
     * "BillingInformation" tag.
     */
    private static void myLog(String group,String aMessage) {
        if (debug) {
            LAccessories.myLog(group,aMessage);
            myLoge(group, aMessage);
        }
    }
    private static void myLog(String aMessage) {
        if (debug) myLog(group, aMessage);
    }

}
