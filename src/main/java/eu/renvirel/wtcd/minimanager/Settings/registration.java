/*
 * Runs the registration screen, which collects an email address and two consent checkboxes, stores
 * them in the MSettings fields and the shared database, and then opens ShowDataSendingToInternet
 * to do the upload. Spoken guidance, dialogs and status reports all pass through one Handler
 * driven by MyCallback. That handler is published as MiniGlobalDatas.handlertoenduser and is also
 * given to CCheckInternet and Text_To_Google_Voice. Lifecycle methods rebuild and release the
 * handler and the internet checker. MiniGlobalDatas.programStatement records the current stage,
 * and every exit reports to the caller through setResult with a "message" extra.
 */
package eu.renvirel.wtcd.minimanager.Settings;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CInternet.CCheckInternet;
import eu.renvirel.stygy.commonlibrary.CProgramStatement;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.CAetrActionBarWithIcon;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolSystem;
import eu.renvirel.stygy.commonlibrary.MikiDrawer.html.ActivityHtml;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.Locale;

/**
 * The activity is also the click listener for the email confirmation dialog, and onClick uses
 * alertstatement to tell which dialog fired.
 */
public class registration extends FragmentActivity implements DialogInterface.OnClickListener {

    /**
     * Request code for the system account chooser; onActivityResult matches it to read the picked
     * account name.
     */
    static final int PICK_ACCOUNT_REQUEST = 7000;
    /**
     * Static reference to the latest instance, set in onCreate; dialogs, speakers and internet
     * checkers built later in callbacks use it as their Context.
     */
    static Context context;

    CAetrActionBarWithIcon cAetrActionBar = null;
    CCheckInternet checkInternet = null;


    /**
     * Filled in onCreate from the RegistrationMessage extra or from the restored state bundle, and
     * false when the launching intent has no extras.
     */
    Boolean registrationagainwarning=false;

    /**
     * This instance's handler; it is null when another instance already owns
     * MiniGlobalDatas.handlertoenduser, and then sendmessagetohandler drops every message.
     */
    Handler handler=null;

    /**
     * Current speaker; each spoken text replaces it, and speaking threads compare against it to
     * learn whether they are still the current one.
     */
    Text_To_Google_Voice text_to_google_voice=null;


    /**
     * Request code for ShowDataSendingToInternet, matched in onActivityResult to read the outcome
     * message.
     */
    final int ShowDataSendingToInternet_activity=1954;
    View AlertView=null;

    /**
     * Tells the shared onClick which dialog answered; onclicksaveregistration sets
     * checkemailaddress just before it shows the email confirmation.
     */
    private enum AlertStr{Null,checkemailaddress,permissionrequest,registrationOk}
    AlertStr alertstatement=AlertStr.Null;


    /**
     * Read once when the instance is built; when it is false, every myLog and myLoge call does
     * nothing.
     */
    Boolean debug= CGlobalDatas.Debug_version;
    String group="registration";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        context=this;

        // destroyhandler runs first. It nulls the local field and tells the service StartDevice,
        // and it clears MiniGlobalDatas.handlertoenduser only when that is the local field.
        destroyhandler();
        handler=createhandler();

        // An already registered user gets RESULT_CANCELED and the rest of the setup is skipped.
        if(CGlobalDatas.RegisteredUser){
            Intent intent = new Intent();
            intent.putExtra("message", "calcel");
            setResult(RESULT_CANCELED, intent);
            finish();
            return;
        }

        // Queues the spoken introduction, which plays only if createhandler returned a handler.
        sendmessagetohandler(CGlobalHandlerTypes.introducevoice);

        if(MiniGlobalDatas.database==null) {
            myLog("database==null");
        }
        else{
            myLog("database!=null");
        }


        // The checker is given the shared end-user handler, so its Internetstatement reports reach
        // MyCallback whenever this instance owns that handler.
        checkInternet=new CCheckInternet(this,1000, MiniGlobalDatas.handlertoenduser);

        CToolSystem cToolSystem=new CToolSystem(this);

        myLog("Start registration");

        // attachBaseContext has already set the default locale from the stored language, so the
        // same language is written back here; a stored "de" gives Locale("de") there and "de" in
        // both fields here.
        CGlobalDatas.LocalLanguage= MSettings.LocalLanguage=Locale.getDefault().getLanguage();


        // Marks the registration stage. Back or destroy may move it to finish, and the confirm
        // step moves it to showdatasendingtointernet.
        MiniGlobalDatas.programStatement= CProgramStatement.registration;


        final EditText emailaddress=(EditText)findViewById(R.id.emailaddress);
        // A saved address takes priority. The Google account chooser opens only when no address is
        // saved and the field is blank, and its result fills the field in onActivityResult.
        if(!MSettings.EmailAddress.equals("")){
            emailaddress.setText(MSettings.EmailAddress);
        }
        else if (emailaddress.getText().toString().trim().equals("")){
            SELECTACCOUNT();
        }
        // Focus swaps the colour scheme: a focused field gets a white background with blue text
        // and hint, an unfocused one a blue background with white text and hint. Both name fields
        // repeat the same pattern.
        emailaddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    myLog("hasFocus");

                    emailaddress.setAlpha((float) 1.0);
                    emailaddress.setBackgroundColor(Color.parseColor("#ffffff"));
                    emailaddress.setTextColor(Color.parseColor("#3F83A3"));
                    emailaddress.setHintTextColor(Color.parseColor("#3F83A3"));
                }
                else{
                    myLog("no hasFocus");

                    emailaddress.setAlpha((float) 1.0);
                    emailaddress.setBackgroundColor(Color.parseColor("#3F83A3"));
                    emailaddress.setTextColor(Color.parseColor("#ffffff"));
                    emailaddress.setHintTextColor(Color.parseColor("#ffffff"));
                }
            }
        });


        final TextView firstname=(TextView)findViewById(R.id.firstname);
        // The names are only prefilled from MSettings; the confirm step stores the email and
        // checkboxes but not these fields.
        if(!MSettings.DriverFirstName.equals(""))
            firstname.setText(MSettings.DriverFirstName);
        firstname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    firstname.setAlpha((float) 1.0);
                    firstname.setBackgroundColor(Color.parseColor("#ffffff"));
                    firstname.setTextColor(Color.parseColor("#3F83A3"));
                    firstname.setHintTextColor(Color.parseColor("#3F83A3"));
                }
                else{
                    firstname.setAlpha((float) 1.0);
                    firstname.setBackgroundColor(Color.parseColor("#3F83A3"));
                    firstname.setTextColor(Color.parseColor("#ffffff"));
                    firstname.setHintTextColor(Color.parseColor("#ffffff"));
                }
            }
        });

        final TextView lastname=(TextView)findViewById(R.id.lastname);
        if(!MSettings.DriverLastName.equals(""))
            lastname.setText(MSettings.DriverLastName);
        lastname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    lastname.setAlpha((float) 1.0);
                    lastname.setBackgroundColor(Color.parseColor("#ffffff"));
                    lastname.setTextColor(Color.parseColor("#3F83A3"));
                    lastname.setHintTextColor(Color.parseColor("#3F83A3"));
                }
                else{
                    lastname.setAlpha((float) 1.0);
                    lastname.setBackgroundColor(Color.parseColor("#3F83A3"));
                    lastname.setTextColor(Color.parseColor("#ffffff"));
                    lastname.setHintTextColor(Color.parseColor("#ffffff"));
                }
            }
        });

        // A fresh start reads the flag from the launching intent, and a recreated activity reads
        // it from its saved state, both under RegistrationMessage with false as the default.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                registrationagainwarning= extras.getBoolean("RegistrationMessage");
            }
            else{
                registrationagainwarning=false;
            }
        }
        else{
            registrationagainwarning= savedInstanceState.getBoolean("RegistrationMessage");
        }
    }

    @Override
    public void onBackPressed() {

        // Before leaving, speech is stopped and the handler and checker are released; releasing
        // the handler also sends StartDevice to the service.
        if(text_to_google_voice!=null)
            text_to_google_voice.onDestroy();
        text_to_google_voice=null;

        destroyhandler();

        if(checkInternet!=null)
            checkInternet.onDestroy();

        // Without GDPR consent or a non-blank address, the stage becomes finish. For example,
        // AcceptGDPR true with an email of " " trims to empty and still gives finish.
        if(!MSettings.AcceptGDPR || MSettings.EmailAddress.trim().equals(""))
            MiniGlobalDatas.programStatement= CProgramStatement.finish;

        Intent returnIntent = new Intent();
        returnIntent.putExtra("message", "onBackPressed");
        // Back also returns RESULT_OK, so callers tell the cases apart only by the message extra,
        // which is onBackPressed here.
        setResult(RESULT_OK, returnIntent);

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if(text_to_google_voice!=null)
            text_to_google_voice.onDestroy();
        text_to_google_voice=null;

        // Repeats the back-press cleanup so any other way of closing leaves the same stage;
        // destroyhandler sends StartDevice again on each run.
        super.onDestroy();

        destroyhandler();

        if(checkInternet!=null)
            checkInternet.onDestroy();

        if(!MSettings.AcceptGDPR || MSettings.EmailAddress.trim().equals(""))
            MiniGlobalDatas.programStatement= CProgramStatement.finish;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause dropped the handler, so resuming makes a new one, again only when the shared
        // slot is free.
        if(handler==null)
            handler=createhandler();

        // If the stage reached dataregistration_is_ready while this screen was in the background,
        // the stage moves on to showdatasendingtointernet and the screen closes with RESULT_OK and
        // no message extra.
        if(MiniGlobalDatas.programStatement.equals(CProgramStatement.dataregistration_is_ready)){
            MiniGlobalDatas.programStatement= CProgramStatement.showdatasendingtointernet;
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
            return;
        }

        // A new checker is made on every resume, and any previous one is destroyed first.
        if(checkInternet!=null)
            checkInternet.onDestroy();
        checkInternet=new CCheckInternet(this,1000, MiniGlobalDatas.handlertoenduser);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing releases the handler and stops internet checks, and onResume rebuilds both.
        destroyhandler();

        if(checkInternet!=null)
            checkInternet.onDestroy();

    }



    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so layouts and strings load in the stored language from the start.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        myLog("updateBaseContextLocale");

        // A stored CGlobalDatas.LocalLanguage overrides the device language and also becomes the
        // process-wide default locale.
        String language = Locale.getDefault().getLanguage();
        if(CGlobalDatas.LocalLanguage!=null)
            language=CGlobalDatas.LocalLanguage;
        myLog("language = "+language);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        // Returns a new context whose resources use the given locale, built with
        // createConfigurationContext; the caller then uses that context as the base.
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        // Changes the locale of the given context's own Resources in place, through
        // Configuration.locale and updateConfiguration, and returns that same context.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }


    void SELECTACCOUNT(){
        SELECTACCOUNT23();
    }

    void SELECTACCOUNT23(){
        // Limits the chooser to accounts of type com.google; the pick arrives in onActivityResult
        // under PICK_ACCOUNT_REQUEST.
        Intent intent=AccountManager.newChooseAccountIntent(null,null,new String[]{"com.google"},null, null, null, null);
        startActivityForResult(intent, PICK_ACCOUNT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result without a data intent skips both branches and is only passed on to super.
        if(data!=null)
        {

            switch (requestCode){
                case ShowDataSendingToInternet_activity:
                    String message=data.getStringExtra("message");

                    // Only dataregistration_is_ready counts as success. Any other message,
                    // including Registration_was_unsuccessful, clears RegisteredUser and is
                    // returned to the caller as Registration_was_unsuccessful.
                    switch (message){
                        case "dataregistration_is_ready":
                            try{
                                // With this global flag set, a later onCreate returns
                                // RESULT_CANCELED at once.
                                CGlobalDatas.RegisteredUser=true;

                                myLog("dataregistration_is_ready");

                                Intent intent = new Intent();
                                intent.putExtra("message", "dataregistration_is_ready");
                                setResult(RESULT_OK, intent);
                                finish();

                            }catch (Exception e){ }
                            break;
                        case "Registration_was_unsuccessful":
                        default:
                            try{
                                CGlobalDatas.RegisteredUser=false;

                                Intent intent = new Intent();
                                intent.putExtra("message", "Registration_was_unsuccessful");
                                setResult(RESULT_OK, intent);
                                finish();

                            }catch (Exception e){ }
                            break;
                    }

                    break;
            }

            // The chooser gives the account name under authAccount and the type under accountType.
            // The trimmed name becomes both the field text and MSettings.EmailAddress, and it is
            // saved when a database exists.
            if (requestCode == PICK_ACCOUNT_REQUEST) {
                if (requestCode == PICK_ACCOUNT_REQUEST && resultCode == RESULT_OK) {

                    String accountName=data.getStringExtra("authAccount").trim();
                    myLog("accountName = "+accountName );
                    String accountType=data.getStringExtra("accountType");
                    myLog("accountType = "+accountType);

                    EditText emailaddress=(EditText)findViewById(R.id.emailaddress);
                    emailaddress.setText(accountName);
                    MSettings.EmailAddress = accountName;
                    if (MiniGlobalDatas.database!= null)
                        MiniGlobalDatas.database.SAVE_EmailAddress();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Layout click handler. Both checkbox states are read on every click, whichever box was
     * tapped, and each is saved separately when a database exists.
     */
    public void clickcheckbox(View v){

        CheckBox checkbox=(CheckBox)findViewById(R.id.registrationcheckbox);
        MSettings.AcceptGDPR=checkbox.isChecked();

        if (MiniGlobalDatas.database!= null)
            MiniGlobalDatas.database.SAVE_AcceptGDPR();

        checkbox=(CheckBox)findViewById(R.id.enablesendingcheckbox);
        MSettings.AcceptNewsLetters=checkbox.isChecked();

        if (MiniGlobalDatas.database!= null)
            MiniGlobalDatas.database.SAVE_AcceptNewsLetters();
    }

    public void onclickreadGDPR(View view){
        // The tap is reported to the service as a Statistic message tagged onclickreadGDPR, even
        // when no text is available to show.
        sendingmessagetoservive(CGlobalHandlerTypes.Statistic, "onclickreadGDPR");

        myLog("onclickreadGDPR = " + CGlobalDatas.GDPRhtml);
        // The HTML goes to ActivityHtml as bytes in the platform default charset under htmldata.
        // With no text, nothing opens.
        if(CGlobalDatas.GDPRhtml!=null) {
            Intent intent = new Intent(context, ActivityHtml.class);
            intent.putExtra("htmldata", CGlobalDatas.GDPRhtml.getBytes());

            startActivity(intent);
        }
    }

    public void onclicksaveregistration(View v){
        final CheckBox checkbox=(CheckBox)findViewById(R.id.registrationcheckbox);
        MSettings.AcceptGDPR=checkbox.isChecked();

        myLog("onclicksaveregistration MSettings.AcceptGDPR = " + MSettings.AcceptGDPR);

        // Without consent, the user hears and sees the GDPR notice and the method stops. Its OK
        // button also destroys the internet checker, so checks stay off until the next onResume.
        if(!MSettings.AcceptGDPR) {
            sendmessagetohandler(CGlobalHandlerTypes.explain, this.getString(R.string.You_have_to_accept_Data_Protection_Regulation));

            // A dialog is shown only while the activity is not finishing, and the same guard comes
            // before every dialog in this class.
            if(!((FragmentActivity) context).isFinishing()) {
                (new AlertDialog.Builder(context)
                        .setMessage(R.string.You_have_to_accept_Data_Protection_Regulation)
                        .setTitle(R.string.GDPR)
                        .setIcon(R.drawable.minimanager_icon_96)
                        .setCancelable(false)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (checkInternet != null) {
                                    checkInternet.onDestroy();
                                    checkInternet = null;
                                    System.gc();
                                }
                            }
                        }
                        )).create().
                        show();
            }
            return;
        }
        myLog("AcceptGDPR ok");


        EditText emailaddress=(EditText)findViewById(R.id.emailaddress);
        String emailaddressTxt=emailaddress.getText().toString().trim();

        // Set before the dialog appears, so onClick treats both of its buttons as answers to the
        // email check.
        alertstatement = AlertStr.checkemailaddress;

        sendmessagetohandler(CGlobalHandlerTypes.explain,this.getString(R.string.Please_check_your_email_address));

        // The dialog shows the trimmed address followed by the question; both Yes and No call
        // onClick on this activity.
        if(!((FragmentActivity) context).isFinishing()) {
            (new AlertDialog.Builder(this)
                    .setMessage(emailaddressTxt.
                            concat(" ").
                            concat(this.getString(R.string.Is_Email_address_right)))
                    .setTitle(R.string.Please_check_your_email_address)
                    .setIcon(R.drawable.icon_email_96)
                    .setPositiveButton(R.string.Yes, this)
                    .setNegativeButton(R.string.No, this)
                    .setCancelable(false)
                    .create()).
                    show();
        }

    }

    public void emailaddress_click(View view){

    }

    public void onClick_explanation_reg(View view){

        // Replays the spoken introduction, and introducevoice replaces any speaker that is already
        // talking.
        sendmessagetohandler(CGlobalHandlerTypes.introducevoice);

    }

    /**
     * Posts to the service handler with the text in obj. When that handler is null, the message is
     * dropped and nothing is logged.
     */
    private void sendingmessagetoservive(CGlobalHandlerTypes type, String message){
        if(MiniGlobalDatas.handlerMiniManagerService==null){
            return;
        }
        Message msg = Message.obtain(null, type.ordinal());
        msg.what = type.ordinal();
        msg.obj=message;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);

        myLog("message has been sent = " + type.name());
    }

    private void sendingmessagetoservive(CGlobalHandlerTypes type){
        if(MiniGlobalDatas.handlerMiniManagerService==null){
            return;
        }
        Message msg = Message.obtain(null, type.ordinal());
        msg.what = type.ordinal();
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);

        myLog("message has been sent = " + type.name());
    }

    /**
     * Posts to this activity's own handler, so MyCallback runs on the looper of the thread that
     * created it; with no handler, the message is dropped.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes type) {
        if(handler==null){
            return;
        }
        Message msg = Message.obtain(null, type.ordinal());
        msg.what = type.ordinal();
        handler.sendMessage(msg);

        myLog("message has been sent = " + type.name());
    }

    private void sendmessagetohandler(CGlobalHandlerTypes type,String str) {
        if(handler==null){
            return;
        }
        Message msg = Message.obtain(null, type.ordinal());
        msg.what = type.ordinal();
        msg.obj=str;
        handler.sendMessage(msg);

        myLog("message has been sent = " + type.name());
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any BadTokenException from the window work below is caught, logged and ignored.
        try {
            myLog("onClick DialogInterface");
            // Dispatches on the dialog that was shown; permissionrequest asks for READ_PHONE_STATE
            // and registrationOk does nothing.
            switch (alertstatement) {
                case checkemailaddress:
                    // No only closes the dialog and leaves the fields open for editing.
                    if (which != dialog.BUTTON_POSITIVE) {
                        return;
                    }

                    // Values are read again from the views into MSettings before the checks run,
                    // so a check that fails returns quietly with MSettings already updated. For
                    // example, an unticked GDPR box stores AcceptGDPR false and stops here.
                    MSettings.EmailAddress = ((EditText) findViewById(R.id.emailaddress)).getText().toString().trim();
                    MSettings.AcceptGDPR = (((CheckBox) findViewById(R.id.registrationcheckbox)).isChecked());
                    MSettings.AcceptNewsLetters = (((CheckBox) findViewById(R.id.enablesendingcheckbox)).isChecked());

                    if (MSettings.EmailAddress.trim().equals("")) {
                        return;
                    }
                    if (!MSettings.AcceptGDPR) {
                        return;
                    }
                    if (MiniGlobalDatas.database == null) {
                        myLog("database == null");
                        return;
                    }

                    // All four settings are saved before the speaker is stopped and the upload
                    // screen opens.
                    MiniGlobalDatas.database.SAVE_AcceptNewsLetters();

                    MiniGlobalDatas.database.SAVE_AcceptGDPR();

                    MiniGlobalDatas.database.SAVE_EmailAddress();

                    MiniGlobalDatas.database.SAVE_LocalLanguage();

                    // Speech is stopped so it does not go on over the upload screen.
                    if (text_to_google_voice != null)
                        text_to_google_voice.onDestroy();
                    text_to_google_voice = null;

                    Intent intent = new Intent(this, ShowDataSendingToInternet.class);
                    intent.putExtra("registration", "registration");
                    // The outcome comes back to onActivityResult under
                    // ShowDataSendingToInternet_activity.
                    startActivityForResult(intent, ShowDataSendingToInternet_activity);

                    myLog("SendingRegitrationData");

                    // The stage is set right after the launch; onResume later closes this screen
                    // if the stage has become dataregistration_is_ready.
                    MiniGlobalDatas.programStatement = CProgramStatement.showdatasendingtointernet;

                    break;
                case permissionrequest:
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, CAccessories.RequestCode_READ_PHONE_STATE);

                    break;
                case registrationOk:
                    break;
                default:
            }
        }
        catch (WindowManager.BadTokenException badTokenException){
            myLog("BadTokenException = "+badTokenException.getLocalizedMessage());
        }
    }


    /**
     * Callback for the end-user handler; every branch returns true, so each message counts as
     * handled.
     */
    class MyCallback implements Handler.Callback {

        public boolean handleMessage(Message msg) {
            // Senders put the enum ordinal in what, and values[what] maps it back; for example, a
            // message built from explain's ordinal selects explain again.
            CGlobalHandlerTypes handlerTypes=CGlobalHandlerTypes.values[msg.what];

            myLog("handlerTypes = " + handlerTypes.name());

            switch (handlerTypes) {
                case Registrationwassent:

                    myLog("Registrationwassent = " + msg.arg1);
                    // An arg1 of 0 means success; any other value is only logged.
                    if(msg.arg1 == 0){
                        sendmessagetohandler(CGlobalHandlerTypes.explain, getString(R.string.registration_was_sucessfull));
                        if(!((FragmentActivity) context).isFinishing()) {
                            (new AlertDialog.Builder(context)
                                    .setMessage(MSettings.EmailAddress.
                                            concat(" ").
                                            concat(getString(R.string.registration_was_sucessfull)))
                                    .setTitle(R.string.Registration)
                                    .setIcon(R.drawable.minimanager_icon_96)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // OK sends StartDevice to the service first, then
                                            // returns RESULT_OK to the caller with
                                            // registration_was_sucessfull.
                                            sendingmessagetoservive(CGlobalHandlerTypes.StartDevice);

                                            myLog("registration_was_sucessfull");

                                            Intent intent = new Intent();
                                            intent.putExtra("message", "registration_was_sucessfull");
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }
                                    )).create()
                                    .show();
                        }
                    }

                    break;
                case RegistrationWasUnsuccessfull:

                    sendmessagetohandler(CGlobalHandlerTypes.explain, getString(R.string.Registration_was_unsuccessfull_Your_internet_does_not_work_well_));
                    if(!((FragmentActivity) context).isFinishing()) {
                        (new AlertDialog.Builder(context)
                                .setMessage(R.string.Registration_was_unsuccessfull_Your_internet_does_not_work_well_)
                                .setTitle(R.string.Registration)
                                .setIcon(R.drawable.minimanager_icon_96)
                                .setCancelable(false)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The failure path also sends StartDevice and returns
                                        // RESULT_OK, so the caller learns of the failure only from
                                        // the message extra.
                                        sendingmessagetoservive(CGlobalHandlerTypes.StartDevice);

                                        myLog("registration_was_unsuccessfull");

                                        Intent intent = new Intent();
                                        intent.putExtra("message", "registration_was_unsuccessfull");
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }
                                )).create()
                                .show();
                    }

                    break;
                case InvalidEmailAddress:

                    sendmessagetohandler(CGlobalHandlerTypes.explain, getString(R.string.Please_enter_a_valid_email_address));
                    if(!((FragmentActivity) context).isFinishing()) {
                        (new AlertDialog.Builder(registration.this)
                                .setMessage(R.string.Please_enter_a_valid_email_address)
                                .setTitle(R.string.Invalid_email_address)
                                .setIcon(R.drawable.icon_email_96)
                                .setCancelable(false)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    // OK only closes the dialog, leaving the user on this screen
                                    // to correct the address.
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }
                                )).create()
                                .show();
                    }

                    break;
                case Internetstatement:
                    Boolean internetstatement=false;
                    // An arg1 of 1 means connected; any other value, such as 0, counts as offline
                    // and shows the dialog.
                    if(msg.arg1==1)
                        internetstatement=true;
                    else
                        internetstatement=false;

                    if(!internetstatement) {

                        if(!((FragmentActivity) context).isFinishing()) {
                            (new AlertDialog.Builder(context)
                                    .setMessage(R.string.Internet_connection_is_not_working_Please_switch_it_on)
                                    .setTitle(R.string.Internet_connection)
                                    .setIcon(R.drawable.internet)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // OK replaces the checker with a fresh one, so
                                            // checking starts again after the user turns the
                                            // connection on.
                                            if (checkInternet != null) {
                                                checkInternet.onDestroy();
                                                checkInternet = null;
                                                System.gc();
                                            }
                                            checkInternet=new CCheckInternet(context,1000, MiniGlobalDatas.handlertoenduser);
                                        }
                                    }
                                    )).create()
                                    .show();
                        }
                    }

                    myLog("InternetStatement = "+ internetstatement.toString());
                    break;
                case onDestroy_text_to_google_voice:
                    // Lets other code holding the handler stop speech without touching the field
                    // directly.
                    if(text_to_google_voice!=null)
                        text_to_google_voice.onDestroy();
                    text_to_google_voice=null;
                    break;
                case explain:
                    try{
                        // The text to speak travels in obj; a non-String obj throws, and the catch
                        // below swallows it.
                        final String say=(String)msg.obj;

                        // Each explain replaces the previous speaker, so a new text cuts off the
                        // one already in progress.
                        if(text_to_google_voice!=null)
                            text_to_google_voice.onDestroy();
                        text_to_google_voice=null;

                        text_to_google_voice=new Text_To_Google_Voice(context,
                                registration.this.handler,MiniGlobalDatas.database,MiniGlobalDatas.handlerMiniManagerService);
                        final Text_To_Google_Voice speaker=text_to_google_voice;

                        // Speech runs on its own thread so the UI thread is not blocked while it
                        // talks; it speaks only while the field still holds its own speaker.
                        Thread thread=new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if(text_to_google_voice==speaker) speaker.text_to_speech(say,Locale.getDefault().getLanguage(),Gender.female,100,true);
                            }
                        });
                        thread.start();
                    } catch (Exception ex) { }

                    break;
                case introducevoice:

                    try{
                        if (text_to_google_voice != null)
                            text_to_google_voice.onDestroy();
                        text_to_google_voice = null;

                        // The new speaker receives this handler, the database and the service
                        // handler.
                        text_to_google_voice = new Text_To_Google_Voice(context,
                                registration.this.handler,MiniGlobalDatas.database,MiniGlobalDatas.handlerMiniManagerService);
                        final Text_To_Google_Voice voice = text_to_google_voice;

                        Thread thread=new Thread(new Runnable() {
                            @Override
                            public void run() {
                            String say = "";
                            // Before each sentence the field must still hold this thread's speaker.
                            // Once it is nulled or replaced, the remaining sentence is skipped.
                            if (text_to_google_voice == voice){
                                say = registration.this.getString(R.string.You_must_register_with_your_Email_address_because_the_application_will_send_you_the_reports_);
                                voice.text_to_speech(say, Locale.getDefault().getLanguage(), Gender.female, 100);
                            }
                                if (text_to_google_voice == voice){
                                    say = registration.this.getString(R.string.If_you_give_an_invalid_email_address_the_system_won_t_be_able_to_give_you_right_information);
                                    voice.text_to_speech(say, Locale.getDefault().getLanguage(), Gender.female, 100, true);
                                }
                            }
                        });
                        thread.start();
                    } catch (Exception ex) { }
                    break;
                default:
            }

            return true;
        }
    }

    // Creates the shared end-user handler only when none exists yet
    private Handler createhandler() {
        // When another instance still holds the shared slot, this returns null and leaves handler
        // null. After that instance's destroyhandler frees the slot, a later onResume can claim
        // it.
        if(MiniGlobalDatas.handlertoenduser==null){
            MyCallback callback = new MyCallback();
            MiniGlobalDatas.handlertoenduser = new Handler(callback);

            return MiniGlobalDatas.handlertoenduser;
        }
        else
            return null;
    }

    private void destroyhandler(){
        try{
            // The service receives StartDevice on every release, whether it comes from onCreate,
            // onPause, back or destroy.
            sendingmessagetoservive(CGlobalHandlerTypes.StartDevice);

            if(handler!=null)
                handler.removeCallbacks(null);
            // Only the slot this instance owns is cleared, so a handler published by another
            // instance stays in place.
            if(MiniGlobalDatas.handlertoenduser==handler)
                MiniGlobalDatas.handlertoenduser=null;
            handler=null;
            System.gc();

        }
        catch (Exception e){ }
    }

    /**
     * Error-level log, written only when debug is true.
     */
    private void myLoge(String className,String text)
    {
        if(debug) {
            Log.e(className, text);
        }
    }

    private void myLoge(String text)
    {
        if(debug) {
            myLoge(group, text);

        }
    }

    /**
     * Writes through LAccessories.myLog and also at error level, both only when debug is true; the
     * one-argument form below uses group, "registration", as the tag.
     */
    private void myLog(String className,String text)
    {
        if(debug) {
            LAccessories.myLog(className, text);
            myLoge(className, text);

        }
    }

    private void myLog(String text)
    {
        if(debug) {
            myLog(group, text);

        }
    }

}
