/*
 * Settings screen for whether deadlines are written to Google Calendar and for four warning lead
 * values, all kept in shared static fields of CGlobalDatas. onCreate copies those fields into a
 * checkbox and four number fields, and shows defaults where a stored value is negative. Pressing
 * back writes the checkbox and each changed, parseable number back into the fields, and saves each
 * one through MiniGlobalDatas.database when that exists. When calendar use is on, both calendar
 * permissions must be held before a check message goes to the service handler. Otherwise the
 * permission dialog is shown and onRequestPermissionsResult sends the message and closes the
 * screen. The interface language comes from MSettings.LocalLanguage and is applied in
 * attachBaseContext.
 */
package eu.renvirel.wtcd.minimanager.Settings.GoogleCalendar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.TriState;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.Locale;

public class SetUseCalendar extends Activity {

    /**
     * Request code that links the request made in onBackPressed to its case in
     * onRequestPermissionsResult; results with any other code are ignored there.
     */
    final int permissionaccescode = 5401;

    /**
     * Turns all four log helpers on or off; while true, every myLog call writes both to Logcat and
     * to LAccessories.
     */
    Boolean debug    = true;
    String  group    = "SetUseCalendar";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_use_calendar);

        CheckBox Set_use_calendar = (CheckBox)findViewById(R.id.Set_use_calendar);
        // TriState.Null, the state before anything was saved, shows as checked, so calendar use
        // starts out as on.
        if( CGlobalDatas.Deadline_is_written_into_Google_Calendar.equals(TriState.yes)){
            Set_use_calendar.setChecked(true);
        }else if( CGlobalDatas.Deadline_is_written_into_Google_Calendar.equals(TriState.Null)) {
            Set_use_calendar.setChecked(true);
        }else if( CGlobalDatas.Deadline_is_written_into_Google_Calendar.equals(TriState.no)){
            Set_use_calendar.setChecked(false);
        }

        EditText set_deadline_of_tachograph_download = (EditText)findViewById(R.id.set_deadline_of_tachograph_download);
        EditText set_next_driver_card_download = (EditText)findViewById(R.id.set_next_driver_card_download);
        EditText set_next_tachograph_service = (EditText)findViewById(R.id.set_next_tachograph_service);
        EditText set_renew_driver_card = (EditText)findViewById(R.id.set_renew_driver_card);

        // A negative stored value means no setting yet, so the default is shown. It is only
        // written back on back press, for example stored -1, shown 7, and 7 != -1 saves 7.
        if( CGlobalDatas.warning_before_nextcardreading < 0){
            set_next_driver_card_download.setText(String.valueOf(7));
        }else{ set_next_driver_card_download.setText(String.valueOf(CGlobalDatas.warning_before_nextcardreading)); }

        if( CGlobalDatas.warning_before_nexttachographdownloading < 0){
            set_deadline_of_tachograph_download.setText(String.valueOf(7));
        }else{ set_deadline_of_tachograph_download.setText(String.valueOf(CGlobalDatas.warning_before_nexttachographdownloading)); }

        // Service and card renewal warnings default to 60 instead of 7.
        if( CGlobalDatas.warning_before_nextservice < 0){
            set_next_tachograph_service.setText(String.valueOf(60));
        }else{ set_next_tachograph_service.setText(String.valueOf(CGlobalDatas.warning_before_nextservice)); }

        if( CGlobalDatas.warning_before_renewalcard < 0){
            set_renew_driver_card.setText(String.valueOf(60));
        }else{ set_renew_driver_card.setText(String.valueOf(CGlobalDatas.warning_before_renewalcard)); }
    }

    /**
     * Saves the screen's values when the user leaves; the screen closes at the end of this method,
     * or later from onRequestPermissionsResult when permissions must be asked for.
     */
    @Override
    public void onBackPressed() {

        CheckBox Set_use_calendar = (CheckBox)findViewById(R.id.Set_use_calendar);
        // The checkbox only gives yes or no, so after the first back press the Null state is gone
        // for good.
        if( Set_use_calendar.isChecked() ){
            CGlobalDatas.Deadline_is_written_into_Google_Calendar = TriState.yes;
        }else{
            CGlobalDatas.Deadline_is_written_into_Google_Calendar = TriState.no;
        }
        // With no database the value is kept only in memory in CGlobalDatas.
        if( MiniGlobalDatas.database != null ) {
            MiniGlobalDatas.database.SAVE_Deadline_is_written_into_Google_Calendar();
        }

        int valPParam = 0;
        EditText set_deadline_of_tachograph_download = (EditText)findViewById(R.id.set_deadline_of_tachograph_download);
        EditText set_next_driver_card_download = (EditText)findViewById(R.id.set_next_driver_card_download);
        EditText set_next_tachograph_service = (EditText)findViewById(R.id.set_next_tachograph_service);
        EditText set_renew_driver_card = (EditText)findViewById(R.id.set_renew_driver_card);

        // Each field is parsed in its own try block. Empty text, letters or a number outside int
        // range is skipped without a message, keeps the old value and does not stop the other
        // fields. A value is saved only when it differs from the stored one.
        try {
            valPParam = Integer.valueOf(set_deadline_of_tachograph_download.getText().toString());
            if(valPParam != CGlobalDatas.warning_before_nexttachographdownloading){
                CGlobalDatas.warning_before_nexttachographdownloading = valPParam;
                if( MiniGlobalDatas.database != null ) {
                    MiniGlobalDatas.database.SAVE_warning_before_nexttachographdownloading();
                }
            }
        } catch (Exception ex) { }

        try {
            valPParam = Integer.valueOf(set_next_driver_card_download.getText().toString());
            if(valPParam != CGlobalDatas.warning_before_nextcardreading){
                CGlobalDatas.warning_before_nextcardreading = valPParam;
                if( MiniGlobalDatas.database != null ) {
                    MiniGlobalDatas.database.SAVE_warning_before_nextcardreading();
                }
            }
        } catch (Exception ex) { }

        try {
            valPParam = Integer.valueOf(set_next_tachograph_service.getText().toString());
            if(valPParam != CGlobalDatas.warning_before_nextservice){
                CGlobalDatas.warning_before_nextservice = valPParam;
                if( MiniGlobalDatas.database != null ) {
                    MiniGlobalDatas.database.SAVE_warning_before_nextservice();
                }
            }
        } catch (Exception ex) { }

        try {
            valPParam = Integer.valueOf(set_renew_driver_card.getText().toString());
            if(valPParam != CGlobalDatas.warning_before_renewalcard){
                CGlobalDatas.warning_before_renewalcard = valPParam;
                if( MiniGlobalDatas.database != null ) {
                    MiniGlobalDatas.database.SAVE_warning_before_renewalcard();
                }
            }
        } catch (Exception ex) { }


        // Permissions are only checked when calendar use is on; with it off the screen closes
        // without asking.
        if( CGlobalDatas.Deadline_is_written_into_Google_Calendar.equals(TriState.yes)){
            myLog("permissionCheck");
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR);
            int permissionCheck_R = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR);

            // If either permission is missing, both are requested and super.onBackPressed is
            // skipped. The screen stays open until the dialog answers, and the calendar check is
            // sent from onRequestPermissionsResult if both are granted.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED || permissionCheck_R != PackageManager.PERMISSION_GRANTED) {
                myLog("permission request");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, permissionaccescode);
                return;
            }else{
                myLog("it has permission");
            }
        }
        // Reached only when calendar use is off or both permissions are already granted.
        if( CGlobalDatas.Deadline_is_written_into_Google_Calendar.equals(TriState.yes)) {
            sendingmessagetoservive(CGlobalHandlerTypes.Check_AllDeadlinesIswrittenIntoGoogleCalendar);
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case permissionaccescode: {
                // Closes the screen whatever the user answered
                myLog("it has permission x");
                // After the permission dialog the calendar check message is sent only if every
                // requested permission was granted.
                boolean granted = grantResults.length > 0;
                // One denied permission clears the flag, and an empty result array, which comes
                // from a cancelled dialog, counts as not granted because of the length check
                // above.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) { granted = false; }
                }
                if (granted) {
                    sendingmessagetoservive(CGlobalHandlerTypes.Check_AllDeadlinesIswrittenIntoGoogleCalendar);
                }
                // finish is used here because onBackPressed returned before calling super.
                finish();
                return;
            }
        }
    }

    /**
     * The base context is wrapped before the activity loads its resources, so layouts and strings
     * use the chosen language.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(updateBaseContextLocale(base));
    }
    /**
     * When no language has been chosen, the device language is written into
     * MSettings.LocalLanguage so later screens reuse it. Locale.setDefault also changes the
     * default for the whole process.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = MSettings.LocalLanguage;
        if (language == null){
            language = Locale.getDefault().getLanguage();
            MSettings.LocalLanguage = language;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    /**
     * Builds a new context from the configuration with the locale set, and the activity then uses
     * it as its base.
     */
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Changes the resources of the given context in place and returns that same context, instead
     * of creating a new one.
     */
    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * Runs on a new thread because it may have to wait for the service. It polls every 50 ms with
     * no limit until CGlobalDatas.handlerforservice is set.
     */
    private void sendingmessagetoservive(CGlobalHandlerTypes act_CGlobalHandlerTypes){
        new Thread(new Runnable() {
            final CGlobalHandlerTypes actualmessage = act_CGlobalHandlerTypes;
            @Override
            public void run() {
                // Waits until the service has published its handler
                while (CGlobalDatas.handlerforservice == null) {
                    myLog("handrlerforservice == null");
                    try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }
                }
                // The enum's ordinal is sent as what, so sender and receiver must use the same
                // order of CGlobalHandlerTypes constants.
                Message msg = Message.obtain(null, actualmessage.ordinal());
                msg.what = actualmessage.ordinal();
                CGlobalDatas.handlerforservice.sendMessage(msg);
                myLog("message has been sent = "+actualmessage.name());
            }
        }).start();
    }

    /**
     * myLoge writes to Logcat at error level only; myLog also forwards to LAccessories.myLog.
     */
    private void myLoge(String group , String msg){ if(  debug ) Log.e( group , msg); }
    private void myLoge( String msg){ if(  debug ) { myLoge(this.group, msg);  } }
    private void myLog( String group , String msg){ if(  debug ) { LAccessories.myLog( group,  msg); myLoge( group , msg);} }
    private void myLog( String msg){ if(  debug ) { myLog(this.group, msg);  } }
}
