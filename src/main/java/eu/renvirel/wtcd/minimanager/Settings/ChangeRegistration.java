/*
 * Screen where the driver edits the first name, last name and email address held in MSettings. The
 * email is confirmed in a dialog, the values are saved through MiniGlobalDatas.database, and
 * ShowDataSendingToInternet is opened to send them. The screen replaces the shared
 * MiniGlobalDatas.handlertoenduser with a handler whose MyCallback shows the result of the send
 * and the internet state reported by CCheckInternet. The flow ends when
 * MiniGlobalDatas.programStatement reads dataregistration_is_ready, either on return from the
 * sending screen or on resume; the statement is then moved to showdatasendingtointernet and the
 * activity finishes.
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
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.CCheckInternet;
import eu.renvirel.stygy.commonlibrary.CProgramStatement;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.CAetrActionBarWithIcon;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.CGlobalViewData;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolSystem;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.Locale;

public class ChangeRegistration extends FragmentActivity {
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    static Context context;
    CCheckInternet checkInternet = null;
    CAetrActionBarWithIcon cAetrActionBar = null;
    /**
     * Request code given to startActivityForResult and matched again in onActivityResult.
     */
    final int ShowDataSendingToInternet_activity=1954;
    /**
     * Gates every logging helper at the end of the class.
     */
    Boolean debug= CGlobalDatas.Debug_version;
    /**
     * Default log tag used by the one-argument logging helpers.
     */
    String group="changeregistration";
    boolean fieldsfilled=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fields keep the text restored by Android.
        fieldsfilled=(savedInstanceState!=null);


        setContentView(R.layout.activity_change_registration);
        context=ChangeRegistration.this;
        // destroyhandler must run first: createhandler only builds a handler when the global one
        // is null, so without clearing it the callback of an earlier screen would stay in place.
        destroyhandler(); createhandler();
        // The checker gets the handler created on the line before, so its reports reach MyCallback
        // of this instance.
        checkInternet= new CCheckInternet(ChangeRegistration.this,1000,MiniGlobalDatas.handlertoenduser);
        LinearLayout main=(LinearLayout) findViewById(R.id.changeregistration_container_main);
        main.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Acts only when the bounds really changed and the container has a non-zero width
                // and height.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    if((left!=right) && ((top!=bottom))){
                        RelativeLayout container_actionbar=(RelativeLayout)findViewById(R.id.changeregistration_container_actionbar);
                        // In portrait (height >= width) the action bar takes PercentActionBarTall
                        // of the container height. Otherwise the factor is PERCENT(DisplayWidth,
                        // PercentActionBarTall) divided by DisplayHeight. For example, a factor of
                        // 0.1 on a 1000 px container gives 100 px; the int cast drops any
                        // fraction.
                        int ActionBarHigh=(int)((bottom - top)*((CToolSystem.DisplayHeight>=CToolSystem.DisplayWidth)?(float) CGlobalViewData.PercentActionBarTall:(float)CGlobalViewData.PERCENT(CToolSystem.DisplayWidth, CGlobalViewData.PercentActionBarTall)/CToolSystem.DisplayHeight));
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container_actionbar.getLayoutParams();
                        params.height=ActionBarHigh;
                        container_actionbar.setLayoutParams(params);

                        // Only the first change of bounds fills the fields from MSettings, so text
                        // typed later is kept; each change builds a new action bar.
                        EditText firstname=(EditText)findViewById(R.id.changeregistration_firstname);
                        // A stored value equal to the empty string leaves the field as it is.
                        if(!fieldsfilled && !MSettings.DriverFirstName.equals("")){firstname.setText(MSettings.DriverFirstName);}
                        EditText lastname=(EditText)findViewById(R.id.changeregistration_lastname);
                        if(!fieldsfilled && !MSettings.DriverLastName.equals("")){lastname.setText(MSettings.DriverLastName);}
                        EditText emailaddress=(EditText)findViewById(R.id.changeregistration_emailaddress);
                        if(!fieldsfilled && !MSettings.EmailAddress.equals("")){emailaddress.setText(MSettings.EmailAddress);}
                        fieldsfilled=true;

                        // toUpperCase uses the default locale, which updateBaseContextLocale has
                        // already set.
                        cAetrActionBar=new CAetrActionBarWithIcon(container_actionbar,"Change data of registration".toUpperCase());

                    }
                }
            }});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onActivityResult. Whichever of the two first sees
        // dataregistration_is_ready advances the statement, so the other does not act a second
        // time.
        if(MiniGlobalDatas.programStatement.equals(CProgramStatement.dataregistration_is_ready)){
            MiniGlobalDatas.programStatement=CProgramStatement.showdatasendingtointernet;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The checker's thread would otherwise keep reporting to this screen after it is gone.
        if (checkInternet != null) checkInternet.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not looked at; only the shared program statement decides whether to close.
        if(requestCode==ShowDataSendingToInternet_activity && MiniGlobalDatas.programStatement.equals(CProgramStatement.dataregistration_is_ready)){
            MiniGlobalDatas.programStatement=CProgramStatement.showdatasendingtointernet;
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the layout and strings loaded there already
        // use the chosen language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        String language=MSettings.LocalLanguage;
        // With no stored language the device language is used and written back to MSettings, so
        // later calls reuse it.
        if(null==language){
            language = Locale.getDefault().getLanguage();
            MSettings.LocalLanguage=language;
        }
        Locale locale = new Locale(language);
        // Changes the default locale for the whole process, not only this screen.
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // Returns a new context whose resources use the given locale; the caller installs it as
        // the base context.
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
    public void onclickchangeregistration(View V){
        myLog("onclickchangeregistration");
        // Read here only for the dialog text; the Yes handler reads all three fields again.
        String ema=((EditText)findViewById(R.id.changeregistration_emailaddress)).getText().toString().trim();
        ChangeRegistration thiscontext=ChangeRegistration.this;

        new AlertDialog.Builder(ChangeRegistration.this)
                .setMessage(ema.concat(" ").concat(getString(R.string.Is_Email_address_right)))
                .setTitle(R.string.Please_check_your_email_address)
                .setIcon(R.drawable.minimanager_icon_96)
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    // Yes button was clicked
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are copied into MSettings before the checks. A blank field
                        // therefore still changes the in-memory settings, but nothing is saved or
                        // sent.
                        MSettings.DriverFirstName=((EditText)findViewById(R.id.changeregistration_firstname)).getText().toString().trim();
                        MSettings.DriverLastName=((EditText)findViewById(R.id.changeregistration_lastname)).getText().toString().trim();
                        MSettings.EmailAddress = ((EditText) findViewById(R.id.changeregistration_emailaddress)).getText().toString().trim();
                        // Any blank field ends the handler silently; the dialog simply closes.
                        if (MSettings.DriverFirstName.trim().equals("")) {
                            return;
                        }
                        if (MSettings.DriverLastName.trim().equals("")) {
                            return;
                        }
                        if (MSettings.EmailAddress.trim().equals("")) {
                            return;
                        }
                        // Without a database nothing is saved and the sending screen is not
                        // opened.
                        if(MiniGlobalDatas.database==null){return;}
                        MiniGlobalDatas.database.SAVE_Name();
                        MiniGlobalDatas.database.SAVE_EmailAddress();
                        Intent intent = new Intent(thiscontext, ShowDataSendingToInternet.class);
                        // Tells the sending screen that this is a change of an existing
                        // registration.
                        intent.putExtra("registration", "changeregistration");
                        startActivityForResult(intent, ShowDataSendingToInternet_activity);
                    }
                })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    // No button was clicked
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })

                .setCancelable(false)
                .create()
                .show();
    }
    private void destroyhandler(){
        try{
            // Sends StartDevice to the service before the handler is dropped.
            // sendingmessagetoservive does nothing while the service handler is null.
            sendingmessagetoservive(CGlobalHandlerTypes.StartDevice);
            if(MiniGlobalDatas.handlertoenduser!=null){
                MiniGlobalDatas.handlertoenduser.removeCallbacks(null);
            }
            MiniGlobalDatas.handlertoenduser=null;
            System.gc();
        }catch (Exception ex){

        }
    }
    /**
     * Handler(Callback) binds to the looper of the thread that creates it, here the UI thread in
     * onCreate, so these dialogs are shown on that thread.
     */
    class MyCallback  implements Handler.Callback{

        @Override
        public boolean handleMessage(Message msg) {
            // msg.what is used directly as an index into CGlobalHandlerTypes.values; message types
            // without a case below are ignored.
            CGlobalHandlerTypes messagetype=CGlobalHandlerTypes.values[msg.what];
            switch (messagetype){
                case Registrationwassent:
                    myLog("Registrationwassent = " + msg.arg1);
                    // Only arg1 == 0 shows the success dialog; any other value is logged and
                    // nothing else happens.
                    if(msg.arg1==0) {
                        new AlertDialog.Builder(ChangeRegistration.this)
                                .setMessage(MSettings.EmailAddress.concat(" ").concat(getString(R.string.registration_was_sucessfull)))
                                .setTitle(R.string.Registration)
                                .setIcon(R.drawable.minimanager_icon_96)
                                .setCancelable(false)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    // OK button was clicked
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The service is told to start the device before the
                                        // screen closes.
                                        sendingmessagetoservive(CGlobalHandlerTypes.StartDevice);
                                        finish();
                                    }
                                })
                                .create()
                                .show();
                    }
                    break;
                case Internetstatement:
                    // arg1 == 1 means connected; every other value shows the dialog that asks the
                    // user to switch the connection on.
                    Boolean internetstate=(msg.arg1==1);
                    if(!internetstate){
                        new AlertDialog.Builder(ChangeRegistration.this)
                                .setMessage(R.string.Internet_connection_is_not_working_Please_switch_it_on)
                                .setTitle(R.string.Internet_connection)
                                .setIcon(R.drawable.internet)
                                .setCancelable(false)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    // OK button was clicked: restart the internet check
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The old checker is stopped before the new one starts, so
                                        // two checkers never report to the same handler at once.
                                        if (checkInternet != null) {
                                            checkInternet.onDestroy();
                                            checkInternet = null;
                                            System.gc();
                                        }
                                        // The new checker reports to the handler current at the
                                        // moment OK is pressed.
                                        checkInternet = new CCheckInternet(ChangeRegistration.this,1000, MiniGlobalDatas.handlertoenduser);
                                    }
                                })
                                .create()
                                .show();
                    }
                    break;
            }
            return true;
        }
    }
    private void createhandler(){
        // Keeps an existing handler untouched, which is why onCreate clears it with destroyhandler
        // first.
        if(MiniGlobalDatas.handlertoenduser==null){
            MyCallback handlerCallBack=new MyCallback();
            MiniGlobalDatas.handlertoenduser=new Handler(handlerCallBack);
        }
    }
    private void sendingmessagetoservive(CGlobalHandlerTypes  messagetoserivce){
        // With no service handler registered, the message is dropped.
        if(MiniGlobalDatas.handlerMiniManagerService==null){return;}
        Message msg = Message.obtain(null, messagetoserivce.ordinal());
        msg.what=messagetoserivce.ordinal();
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
    }
    /**
     * Writes to Logcat at error level, only in the debug version.
     */
    private void myLoge(String TAG,String MSG){
        if(debug){  Log.e(TAG,MSG); }
    }
    private void myLoge(String MSG){
        if(debug){myLoge(group,MSG);}
    }
    /**
     * Sends the message both to LAccessories.myLog and to Logcat, only when debug is set.
     */
    private void myLog(String TAG,String MSG){
        if(debug){ LAccessories.myLog(TAG,MSG);myLoge(TAG,MSG);}
    }
    private void myLog(String MSG){
        if(debug){myLog(group,MSG);}
    }
}
