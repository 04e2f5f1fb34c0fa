/*
 * Collects a driver's first and last name, email address, driving licence number and birth date,
 * checks them, and asks a service to join the driver to a company. onclickJoin_to_company checks
 * the fields in order and stores each accepted value in the static MSettings fields, saving it
 * when a database exists. A failed check posts a missingdata message to the screen's own handler,
 * whose MyCallback shows a dialog. After the user confirms the email address, a waiting popup
 * opens and StartRegistration is passed on to MiniGlobalDatas.handlerMiniManagerService. Replies
 * arrive through the same handler, which is shared as MiniGlobalDatas.handlertoenduser; each reply
 * sets WaitingForInternetCommunicationPopup.stopthisactivity to true.
 */
package eu.renvirel.wtcd.minimanager.Settings;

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
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.DecodeJsons;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.JoinToCompanyStr;
import eu.renvirel.stygy.commonlibrary.MikiDrawer.html.ActivityHtml;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.Calendar;
import java.util.Locale;

/**
 * Returns RESULT_OK to the caller only when the user presses Correct on the dialog that shows the
 * company name.
 */
public class JoinToCompany extends FragmentActivity {

    /**
     * Names the field that failed a check; it travels in msg.obj of a missingdata message and
     * picks the dialog to show. birthday means the entry is not eight digits, and birthdayyear,
     * birthdaymonth and birthdayday mean that part is out of range.
     */
    enum Missingdataypes {
        firstname,
        lastname,
        emailaddress,
        driving_license_number,
        birthday,
        birthdayyear,
        birthdaymonth,
        birthdayday;
    }

    /**
     * Handles both the messages this screen posts to itself and the replies that reach
     * MiniGlobalDatas.handlertoenduser, on the looper the handler was built on in createhandler.
     */
    class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            boolean ret = false;

            // Uses msg.what as an index into CGlobalHandlerTypes.values; the senders in this class
            // put ordinal() into what, and an index outside the array throws
            // ArrayIndexOutOfBoundsException before any case runs.
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];

            myLog("handlerTypes = " + handlerTypes.name());

            // Message types with no case here reach default and are dropped without any dialog.
            switch (handlerTypes) {

                // msg.obj must be the JSON reply as a String; any exception, such as a failed
                // cast, is swallowed and nothing is shown.
                case Join_to_company_registration_was_succeed:

                    try {
                        // Set before decoding, so the waiting popup is told to stop even when
                        // decoding fails or the reply carries an error code.
                        WaitingForInternetCommunicationPopup.stopthisactivity = true;
                        String strdata = (String) msg.obj;

                        JoinToCompanyStr joinToCompanyStr = DecodeJsons.GetJoinToCompany(strdata);

                        // The screen only reacts when the reply decodes, errorcode is 0 and a
                        // company name is present; otherwise the only visible effect is that the
                        // popup stops.
                        if (joinToCompanyStr != null) {
                            if (joinToCompanyStr.errorcode == 0) {
                                if (joinToCompanyStr.company_name != null) {
                                    // Writes the company name into the form first, so it is
                                    // already there behind the dialog and stays if the user
                                    // presses Incorrect.
                                    TextView tcompanyname = (TextView) findViewById(R.id.company);
                                    tcompanyname.setText(joinToCompanyStr.company_name);

                                    if (MiniGlobalDatas.database != null) {
                                        // Without a database the result is only shown, not stored.
                                        MiniGlobalDatas.database.SAVE_Join_To_Company(joinToCompanyStr);
                                    }

                                    // The dialog cannot be cancelled, so the user must pick one
                                    // button: Correct closes the screen with RESULT_OK, and
                                    // Incorrect only closes the dialog and leaves the form open.
                                    new AlertDialog.Builder(JoinToCompany.this)
                                            .setMessage(joinToCompanyStr.company_name)
                                            .setTitle(R.string.Join_to_company_was_successful)
                                            .setIcon(R.drawable.icon_email_96)
                                            .setPositiveButton(R.string.Correct, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent data = new Intent();

                                                    setResult(RESULT_OK, data);

                                                    finish();
                                                }
                                            })
                                            .setNegativeButton(R.string.Incorrect, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            })
                                            .setCancelable(false)
                                            .create()
                                            .show();

                                }
                            }
                        }

                        // Logged after the dialog is built, and also when decoding returned null.
                        myLog("answer = " + strdata);
                    }catch (Exception e) {}

                    break;

                // The service refused the licence number or the birth-date password; both stored
                // values are shown so the user can see what was sent.
                case USER_OR_PWD_INVALID:
                    WaitingForInternetCommunicationPopup.stopthisactivity = true;
                    try {
                        new AlertDialog.Builder(JoinToCompany.this)
                                .setMessage(MSettings.driver_s_license_number
                                        .concat(" ")
                                        .concat("or")
                                        .concat(" ")
                                        .concat(MSettings.PasswordfromBirthday))
                                .setTitle("Invalid data."
                                        .concat(" ")
                                        .concat("Please change it!"))
                                .setIcon(R.drawable.minimanager_icon_96)
                                .setPositiveButton(R.string.Yes_I_see, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }catch (Exception e){}

                    break;

                // Shows the stored MSettings.EmailAddress that the service rejected.
                case InvalidEmailAddress:
                    WaitingForInternetCommunicationPopup.stopthisactivity = true;
                    try {
                        new AlertDialog.Builder(JoinToCompany.this)
                                .setMessage(MSettings.EmailAddress)
                                .setTitle("Invalid email address"
                                        .concat(" ")
                                        .concat("Please change it"))
                                .setIcon(R.drawable.icon_email_96)
                                .setPositiveButton(R.string.Yes_I_see, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }catch (Exception e) {}

                    break;

                // Posted by this screen after the email is confirmed, which has already opened the
                // waiting popup; forwards the start request to the service.
                case StartRegistration:
                    // Without a service handler nothing can be sent, so the popup is only told to
                    // stop and no dialog explains it.
                    if (MiniGlobalDatas.handlerMiniManagerService != null) {
                        sendingmessagetoservive(CGlobalHandlerTypes.Start_Join_to_company_registration);
                    } else {
                        WaitingForInternetCommunicationPopup.stopthisactivity = true;
                    }
                    break;

                // msg.obj is the Missingdataypes value set by sendingmessagetohandler; each branch
                // shows a one-button dialog, and the form keeps what was typed so the user can
                // correct it.
                case missingdata:
                    Missingdataypes missingdataypes = (Missingdataypes) msg.obj;
                    myLog("missingdata = " + missingdataypes.name());

                    switch (missingdataypes) {
                        case firstname:
                            try {
                                new AlertDialog.Builder(JoinToCompany.this)
                                        .setMessage(R.string.firstname)
                                        .setTitle(R.string.Missing_data)
                                        .setIcon(R.drawable.minimanager_icon_96)
                                        .setPositiveButton(R.string.Yes_I_see, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .setCancelable(false)
                                        .create()
                                        .show();
                            }catch (Exception e) {}
                            break;

                        case lastname:
                            try {
                                new AlertDialog.Builder(JoinToCompany.this)
                                        .setMessage(R.string.lastname)
                                        .setTitle(R.string.Missing_data)
                                        .setIcon(R.drawable.minimanager_icon_96)
                                        .setPositiveButton(R.string.Yes_I_see, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .setCancelable(false)
                                        .create()
                                        .show();
                            }catch (Exception e) {}
                            break;

                        case emailaddress:
                            try {
                                new AlertDialog.Builder(JoinToCompany.this)
                                        .setMessage(R.string.email_address)
                                        .setTitle(R.string.Missing_data)
                                        .setIcon(R.drawable.minimanager_icon_96)
                                        .setPositiveButton(R.string.Yes_I_see, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .setCancelable(false)
                                        .create()
                                        .show();
                            }catch (Exception e) {}
                            break;

                        case driving_license_number:
                            try {
                                new AlertDialog.Builder(JoinToCompany.this)
                                        .setMessage("Driving license number:")
                                        .setTitle(R.string.Missing_data)
                                        .setIcon(R.drawable.minimanager_icon_96)
                                        .setPositiveButton(R.string.Yes_I_see, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .setCancelable(false)
                                        .create()
                                        .show();
                            }catch (Exception e) {}
                            break;

                        case birthday:
                            try {
                                new AlertDialog.Builder(JoinToCompany.this)
                                        .setMessage("Birthday")
                                        .setTitle(R.string.Missing_data)
                                        .setIcon(R.drawable.minimanager_icon_96)
                                        .setPositiveButton(R.string.Yes_I_see, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .setCancelable(false)
                                        .create()
                                        .show();
                            }catch (Exception e) {

                            }
                            break;

                        // The title adds the stripped entry from the last Join click with no
                        // space, for example "Incorrect year:19000101".
                        case birthdayyear:
                            try {
                                new AlertDialog.Builder(JoinToCompany.this)
                                        .setMessage("Your birth date in the format: yyyymmdd.")
                                        .setTitle("Incorrect year:".concat(Birthday))
                                        .setIcon(R.drawable.minimanager_icon_96)
                                        .setPositiveButton(R.string.Yes_I_see, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .setCancelable(false)
                                        .create()
                                        .show();
                            }catch (Exception e) {

                            }
                            break;

                        case birthdaymonth:
                            try {
                                new AlertDialog.Builder(JoinToCompany.this)
                                        .setMessage("Your birth date in the format: yyyymmdd.")
                                        .setTitle("Incorrect month:".concat(Birthday))
                                        .setIcon(R.drawable.minimanager_icon_96)
                                        .setPositiveButton(R.string.Yes_I_see, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .setCancelable(false)
                                        .create()
                                        .show();
                            }catch (Exception e) {}
                            break;

                        case birthdayday:
                            try {
                                new AlertDialog.Builder(JoinToCompany.this)
                                        .setMessage("Your birth date in the format: yyyymmdd.")
                                        .setTitle("Incorrect day:".concat(Birthday))
                                        .setIcon(R.drawable.minimanager_icon_96)
                                        .setPositiveButton(R.string.Yes_I_see, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .setCancelable(false)
                                        .create()
                                        .show();
                            }catch (Exception e) {

                            }
                            break;

                        default:
                            break;
                    }

                    break;

                default:
                    break;
            }

            // Reports every message as handled, including unknown types, so the Handler's own
            // handleMessage is never called.
            ret = true;


            return ret;
        }

    }

    /**
     * Shared through MiniGlobalDatas.handlertoenduser so code outside this class can post to the
     * screen; onDestroy clears that reference only while it still points here.
     */
    public Handler handler = null;
    /**
     * The birth-date entry after spaces, dots, hyphens and slashes are removed; it is set before
     * validation so error titles show what was checked, and stays null until the first Join click.
     */
    String Birthday = null;
    /**
     * Read once when the activity is built; every myLog and myLoge call checks it.
     */
    Boolean debug = CGlobalDatas.Debug_version.booleanValue();
    /**
     * Tag used by the one-argument logging overloads.
     */
    String group = "JoinToCompany";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createhandler();

        setContentView(R.layout.activity_join_to_company);

        EditText et = null;

        if ( (MSettings.DriverFirstName != null) && (!MSettings.DriverFirstName.trim().equals("")) ) {
            et = (EditText) findViewById(R.id.firstname);
            et.setText(MSettings.DriverFirstName);
        }

        if ( (MSettings.DriverLastName != null) && (!MSettings.DriverLastName.trim().equals("")) ) {
            et = (EditText) findViewById(R.id.lastname);
            et.setText(MSettings.DriverLastName);
        }

        if ( (MSettings.EmailAddress != null) && (!MSettings.EmailAddress.trim().equals("")) ) {
            et = (EditText) findViewById(R.id.emailaddress);
            et.setText(MSettings.EmailAddress);
        }

        if ( (MSettings.Company_name != null) && (!MSettings.Company_name.trim().equals("")) ) {
            TextView tv = (TextView) findViewById(R.id.company);
            tv.setText(MSettings.Company_name);
        }

        final EditText driving_license_number = (EditText) findViewById(R.id.driving_license_number);

        if ( (MSettings.driver_s_license_number != null) && (!MSettings.driver_s_license_number.trim().equals("")) ) {
            driving_license_number.setText(MSettings.driver_s_license_number);
        }

        // On Enter key-down, removes spaces and upper-cases the licence number in place and
        // consumes the key, so no newline is added; all other key events are passed on.
        driving_license_number.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;

                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    myLog("leave driving_license_number text = " + driving_license_number.getText()
                            .toString().replace(" ", "").toUpperCase());

                    // onclickJoin_to_company applies the same cleanup again, so the Join check
                    // does not rely on the user pressing Enter here.
                    driving_license_number.setText(driving_license_number.getText()
                            .toString().replace(" ", "").toUpperCase());

                    ret = true;
                }

                return ret;
            }
        });

        final EditText birthday = (EditText) findViewById(R.id.birthday);

        // PasswordfromBirthday is set by onclickJoin_to_company to the checked eight-digit birth
        // date, so a later visit shows that form.
        if ( (MSettings.PasswordfromBirthday != null) && (!MSettings.PasswordfromBirthday.trim().equals("")) ) {
            birthday.setText(MSettings.PasswordfromBirthday);
        }

        // On Enter, strips separators so that "1990-05-17" or "17.05.1990" loses its dots and
        // hyphens; the second becomes "17051990", which still fails the year check on Join because
        // characters 0 to 3 are read as the year.
        birthday.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;

                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    myLog("leave birthday text = " + birthday.getText()
                            .toString().replace(" ", "").replace(".", "").replace("-", "")
                            .replace("/", "").toUpperCase());

                    birthday.setText(birthday.getText()
                            .toString().replace(" ", "").replace(".", "").replace("-", "")
                            .replace("/", "").toUpperCase());

                    ret = true;
                }

                return ret;
            }
        });

        CheckBox checkBox = (CheckBox)findViewById(R.id.registrationcheckbox);

        // The GDPR box starts from the stored consent; clickGDPRcheckbox writes changes back.
        checkBox.setChecked(MSettings.AcceptGDPR);

        // The newsletter check box mirrors the stored consent; the stored value changes only
        // through onclickenabledEmail.
        ((CheckBox) findViewById(R.id.enablesendingcheckbox)).setChecked(MSettings.AcceptNewsLetters);

        // Saves the newsletter consent as loaded each time the screen is created.
        if (MiniGlobalDatas.database != null) {
            MiniGlobalDatas.database.SAVE_AcceptNewsLetters();
        }
    }

    private void myLoge(String TAG, String msg) {
        if (debug) {
            Log.e(TAG, msg);
        }
    }

    private void myLoge(String msg) {
        if (debug) {
            myLoge(group, msg);
        }
    }

    /**
     * Each message goes to LAccessories.myLog and also to Log.e under the same tag, and only when
     * debug is true.
     */
    private void myLog(String TAG, String msg) {
        if (debug) {

            LAccessories.myLog(TAG, msg);

            myLoge(TAG, msg);
        }
    }

    private void myLog(String msg) {
        if (debug) {
            myLog(group, msg);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent data = new Intent();

        setResult(RESULT_CANCELED, data);

        finish();
    }

    @Override
    protected void onDestroy() {
        // The check keeps an older instance that is being destroyed from clearing a handler that a
        // newer JoinToCompany has already registered.
        if (MiniGlobalDatas.handlertoenduser == handler) {
            MiniGlobalDatas.handlertoenduser = null;
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(updateBaseContextLocale(base));
    }

    private Context updateBaseContextLocale(Context context) {
        //Use previously selected locale
        String language = MSettings.LocalLanguage;
        // With no stored language, the device language is used and stored, so later screens pick
        // the same one; Locale.setDefault changes the default for the whole process, including
        // number and date formatting.
        if (language == null) {
            //Use default locale as a fallback
            language = Locale.getDefault().getLanguage();
            MSettings.LocalLanguage = language;
        }

        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // Returns a new Context whose resources use the locale; the activity is attached to that
        // context instead of the one passed in.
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
     * month is 1-based and Calendar months are 0-based, hence month - 1; clear() drops the current
     * time so only the date is set, and getActualMaximum counts leap years: (2000, 2) gives 29,
     * and (1900, 2) gives 28.
     */
    private int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void createhandler() {
        // Creates the handler only once per instance; new Handler(callback) binds to the calling
        // thread's looper, which is the main thread in onCreate, and any handler already in
        // MiniGlobalDatas.handlertoenduser is replaced.
        if (handler == null) {
            MyCallback handlerCallback = new MyCallback();
            handler = MiniGlobalDatas.handlertoenduser = new Handler(handlerCallback);
        }
    }

    /**
     * Puts the ordinal in both what and arg1; there is no null check here, so callers must first
     * check that handlerMiniManagerService is not null, as the StartRegistration case does.
     */
    private void sendingmessagetoservive(CGlobalHandlerTypes globalhandlertypes) {
        Message msg = null;

        msg = Message.obtain(null, globalhandlertypes.ordinal());
        msg.arg1 = globalhandlertypes.ordinal();
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);

        myLog("message has been sent");
    }

    /**
     * Queues the message instead of showing the dialog at once, so the dialog appears on a later
     * looper pass, after onclickJoin_to_company has returned.
     */
    private void sendingmessagetohandler(CGlobalHandlerTypes globalhandlertypes, Missingdataypes missingdataypes) {
        Message msg = null;
        // The message goes to this screen's own handler, so it is posted whenever that handler
        // exists.
        if (handler == null) {
            return;
        }

        msg = Message.obtain(null, globalhandlertypes.ordinal());
        msg.what = globalhandlertypes.ordinal();
        msg.obj = missingdataypes;
        handler.sendMessage(msg);

        myLog("message has been sent");
    }

    /**
     * Sends only the type, with no obj; StartRegistration is posted this way from the email
     * dialog.
     */
    private void sendingmessagetohandler(CGlobalHandlerTypes globalhandlertypes) {
        Message msg = null;
        if (handler == null) {
            return;
        }

        msg = Message.obtain(null, globalhandlertypes.ordinal());
        msg.what = globalhandlertypes.ordinal();
        handler.sendMessage(msg);
    }

    public void clickGDPRcheckbox(View view) {
        CheckBox checkBox = (CheckBox)findViewById(R.id.registrationcheckbox);

        // Copies the box state into the stored consent; without a database it is kept only in
        // MSettings.
        MSettings.AcceptGDPR = checkBox.isChecked();

        if (MiniGlobalDatas.database != null) {
            MiniGlobalDatas.database.SAVE_AcceptGDPR();
        }
    }

    public void onclickreadGDPR(View view) {
        if (CGlobalDatas.GDPRhtml != null) {
            Intent intent = new Intent(this, ActivityHtml.class);
            // Passes the GDPR HTML to ActivityHtml as bytes in the "htmldata" extra; nothing opens
            // while GDPRhtml is null.
            intent.putExtra("htmldata", CGlobalDatas.GDPRhtml.getBytes());
            startActivity(intent);
        }
    }

    public void onclickenabledEmail(View view) {
        CheckBox checkBox = (CheckBox)findViewById(R.id.enablesendingcheckbox);

        // The only place in this class that changes AcceptNewsLetters.
        MSettings.AcceptNewsLetters = checkBox.isChecked();

        if (MiniGlobalDatas.database != null) {
            MiniGlobalDatas.database.SAVE_AcceptNewsLetters();
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure; each accepted value is
     * already in MSettings and saved before the next check, so a later failure does not undo the
     * earlier fields.
     */
    public void onclickJoin_to_company(View view) {
        EditText et = (EditText)findViewById(R.id.firstname);
        String stringdata = et.getText().toString().trim();

        if (stringdata.equals("")) {
            sendingmessagetohandler(CGlobalHandlerTypes.missingdata, Missingdataypes.firstname);
            return;
        }else {
            MSettings.DriverFirstName = stringdata;
        }

        et = (EditText)findViewById(R.id.lastname);
        stringdata = et.getText().toString().trim();

        if (stringdata.equals("")) {
            sendingmessagetohandler(CGlobalHandlerTypes.missingdata, Missingdataypes.lastname);
            return;
        }else {
            MSettings.DriverLastName = stringdata;
        }

        // First and last name are saved together, only after both are non-empty.
        if (MiniGlobalDatas.database != null) {
            MiniGlobalDatas.database.SAVE_Name();
        }

        et = (EditText)findViewById(R.id.emailaddress);
        stringdata = et.getText().toString().trim();

        if (stringdata.equals("")) {
            sendingmessagetohandler(CGlobalHandlerTypes.missingdata, Missingdataypes.emailaddress);
            return;
        }else {
            MSettings.EmailAddress = stringdata;
        }

        if (MiniGlobalDatas.database != null) {
            MiniGlobalDatas.database.SAVE_EmailAddress();
        }

        et = (EditText)findViewById(R.id.driving_license_number);
        // Cleaned like the Enter listener does, but the cleaned text is not written back into the
        // field.
        stringdata = et.getText().toString().trim().replace(" ", "").toUpperCase();

        if (stringdata.equals("")) {
            sendingmessagetohandler(CGlobalHandlerTypes.missingdata, Missingdataypes.driving_license_number);
            return;
        }else {
            MSettings.driver_s_license_number = stringdata;
        }

        if (MiniGlobalDatas.database != null) {
            MiniGlobalDatas.database.SAVE_driver_s_license_number();
        }

        et = (EditText)findViewById(R.id.birthday);
        // Strips the same separators as the birthday Enter listener.
        stringdata = et.getText().toString().trim().replace(" ", "").replace(".", "")
                .replace("-", "").replace("/", "").toUpperCase();

        Birthday = stringdata;

        // Requires exactly 8 digits after stripping, read as yyyymmdd: characters 0-3 are the
        // year, 4-5 the month, 6-7 the day. An empty string also fails the length test.
        if (stringdata.equals("") || (stringdata.length() != 8) || !stringdata.matches("[0-9]{8}")) {
            sendingmessagetohandler(CGlobalHandlerTypes.missingdata, Missingdataypes.birthday);
            return;
        }else {
            // Only digits reach this branch, so the Integer.valueOf calls below cannot throw
            // NumberFormatException.
            myLog("Birthday = "  + stringdata.substring(0, 4));

            myLog("Birthday = "  + stringdata.substring(4, 6));

            // Only the year is compared, using the current UTC year Y: a year at or below Y-80, or
            // above Y-18, fails. With Y = 2000, births from 1921 to 1982 pass, whatever the month
            // and day.
            if ((Integer.valueOf(stringdata.substring(0, 4)) <=
                    (CAccessories.CalendarNowUTC().get(Calendar.YEAR) - 80)) ||
                    (Integer.valueOf(stringdata.substring(0, 4)) >
                            (CAccessories.CalendarNowUTC().get(Calendar.YEAR) - 18)) ) {
                sendingmessagetohandler(CGlobalHandlerTypes.missingdata, Missingdataypes.birthdayyear);
                return;
            }

            // Month "00" or "13" fails here, before the day check needs a valid month for
            // daysInMonth.
            if ( (Integer.valueOf(stringdata.substring(4, 6)) < 1) ||
                    (Integer.valueOf(stringdata.substring(4, 6)) > 12) ) {
                sendingmessagetohandler(CGlobalHandlerTypes.missingdata, Missingdataypes.birthdaymonth);
                return;
            }

            // Example: "19990229" gives daysInMonth(1999, 2) = 28, so day 29 posts birthdayday,
            // while "20000229" passes.
            myLog("Birthday = "  + stringdata.substring(6, 8));

            // The day is checked against 1 and the length of the given month in the given year.
            if ( (Integer.valueOf(stringdata.substring(6, 8)) < 1) ||
                    (Integer.valueOf(stringdata.substring(6, 8)) > daysInMonth(Integer.valueOf(stringdata.substring(0, 4)),
                            Integer.valueOf(stringdata.substring(4, 6)))) ) {
                sendingmessagetohandler(CGlobalHandlerTypes.missingdata, Missingdataypes.birthdayday);
                return;
            }

            // The checked eight-digit string serves as the stored password, and DriverBirthday is
            // parsed from Birthday, which equals stringdata at this point.
            MSettings.PasswordfromBirthday = stringdata;

            MSettings.DriverBirthday = CAccessories.StringToUTCCalendar(Birthday);

            myLog("MSettings.DriverBirthday = " + CAccessories.DatetoyyyyMMdd(MSettings.DriverBirthday));

            if (MiniGlobalDatas.database != null) {
                MiniGlobalDatas.database.SAVE_Birthday();
            }
        }

        // Nothing is sent until the user confirms the email address; Incorrect closes the dialog
        // and leaves every saved field in place for editing.
        try {
            new AlertDialog.Builder(this)
                    .setMessage(MSettings.EmailAddress
                                .concat(" ")
                                .concat(getString(R.string.Is_Email_address_right)))
                    .setTitle(R.string.Please_check_your_email_address)
                    .setIcon(R.drawable.icon_email_96)
                    .setPositiveButton(R.string.Correct, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reset before the popup starts, so a true value left by an earlier
                            // reply does not carry over to this attempt.
                            WaitingForInternetCommunicationPopup.stopthisactivity = false;
                            startActivity(new Intent(JoinToCompany.this, WaitingForInternetCommunicationPopup.class));
                            // Posted to this screen's handler, so the request reaches the service
                            // in the StartRegistration case on a later looper pass, after the
                            // popup has been started.
                            sendingmessagetohandler(CGlobalHandlerTypes.StartRegistration);
                        }
                    })
                    .setNegativeButton(R.string.Incorrect, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }catch (Exception e) {}
    }
}
