/*
 * Shows a narrow pop-up form where the driver enters a licence number, a birthday and the current
 * number plate, and then asks the mini manager service to identify the driver. onCreate fills the
 * three fields from the last posting confirmation, from debug placeholders or from saved settings.
 * It also publishes this screen's handler in MiniGlobalDatas.handlertoenduser so the service can
 * answer. The confirmation button packs the trimmed entries into a Posting_ConfirmationStr and
 * posts a Driver_login message to MiniGlobalDatas.handlerMiniManagerService. Replies run on the
 * main-thread handler, where a failed identification shows an alert.
 */
package eu.renvirel.wtcd.minimanager.Posting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.Popup_waiting_for_endofprocess;
import eu.renvirel.stygy.commonlibrary.IMI.Posting_ConfirmationStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

public class NumberPlateInput extends Activity
{
    /**
     * Copied from CGlobalDatas.Debug_version when the instance is built, so a later change to the
     * global does not affect this screen's logging. Every log helper except myLogAlways checks
     * this flag.
     */
    Boolean debug= CGlobalDatas.Debug_version;
    String group="NumberPlateInput";
    /**
     * Static, so other code can reach it. Each new instance of this activity replaces it in
     * onCreate, so it always refers to the current screen.
     */
    public static Handler handler=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Button confirmation_button;
        EditText driving_license_number;
        EditText driver_birthday;
        EditText actual_numberplate;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_plate_input);
        // Cleared first so that createhandler builds a fresh handler bound to this instance.
        // Otherwise createhandler would return the handler of an earlier screen, whose alerts
        // would use that screen as their context.
        handler=null;
        // The service replies through this reference, so it is set before the user can press the
        // confirmation button.
        MiniGlobalDatas.handlertoenduser=createhandler();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        myLog("Start NumberPlateInput");
        // The window takes 80% of the display width and only as much height as its content needs;
        // for example, a display 1080 pixels wide gives a window 864 pixels wide.
        getWindow().setLayout((int) (width * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        // A touch outside the window closes the form without sending anything.
        this.setFinishOnTouchOutside(true);

        driving_license_number=(EditText) this.findViewById(R.id.driving_license_number);
        // In each field, a value from a previous confirmation wins over the placeholder, and
        // placeholders appear only in debug builds. In non-debug builds, the block after the
        // button lookup can overwrite these values again.
        if (CGlobalDatas.posting_confirmation!=null && CGlobalDatas.posting_confirmation.licence_number!=null) {
            driving_license_number.setText(CGlobalDatas.posting_confirmation.licence_number);
        } else {
            if (CGlobalDatas.Debug_version) {
                driving_license_number.setText("AB000000");
            }
        }
        // Focus turns the text and hint blue, and losing focus turns them white; the other two
        // fields repeat this pattern.
        driving_license_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    driving_license_number.setTextColor(Color.parseColor("#3F83A3"));
                    driving_license_number.setHintTextColor(Color.parseColor("#3F83A3"));
                } else {
                    driving_license_number.setTextColor(Color.parseColor("#ffffff"));
                    driving_license_number.setHintTextColor(Color.parseColor("#ffffff"));
                }
            }
        });

        driver_birthday=(EditText) this.findViewById(R.id.driver_birthday);
        if (CGlobalDatas.posting_confirmation!=null && CGlobalDatas.posting_confirmation.birthday!=null) {
            driver_birthday.setText(CGlobalDatas.posting_confirmation.birthday);
        } else {
            if (CGlobalDatas.Debug_version) {
                driver_birthday.setText("1980-01-01");
            }
        }
        driver_birthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    driver_birthday.setTextColor(Color.parseColor("#3F83A3"));
                    driver_birthday.setHintTextColor(Color.parseColor("#3F83A3"));
                } else {
                    driver_birthday.setTextColor(Color.parseColor("#ffffff"));
                    driver_birthday.setHintTextColor(Color.parseColor("#ffffff"));
                }
            }
        });

        actual_numberplate=(EditText) this.findViewById(R.id.actual_numberplate);
        if (CGlobalDatas.posting_confirmation!=null && CGlobalDatas.posting_confirmation.Numberplate!=null) {
            actual_numberplate.setText(CGlobalDatas.posting_confirmation.Numberplate);
        } else {
            if (CGlobalDatas.Debug_version) {
                actual_numberplate.setText("ABC123");
            }
        }
        actual_numberplate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    actual_numberplate.setTextColor(Color.parseColor("#3F83A3"));
                    actual_numberplate.setHintTextColor(Color.parseColor("#3F83A3"));
                } else {
                    actual_numberplate.setTextColor(Color.parseColor("#ffffff"));
                    actual_numberplate.setHintTextColor(Color.parseColor("#ffffff"));
                }
            }
        });

        confirmation_button=(Button) this.findViewById(R.id.confirmation);
        // Outside debug builds, saved values replace whatever was prefilled above. So a non-null
        // last number plate, settings birthday or settings licence number takes priority over
        // posting_confirmation.
        if (!CGlobalDatas.Debug_version) {
            if (CGlobalDatas.Last_NumberPlate!=null) {
                myLog("Last_NumberPlate:"+CGlobalDatas.Last_NumberPlate);
                actual_numberplate.setText(CGlobalDatas.Last_NumberPlate);
            }
            if (MSettings.DriverBirthday!=null){
                myLog("MSettings.DriverBirthday:"+CAccessories.DatetoyyyyMMdd(MSettings.DriverBirthday));
                // The date is formatted by DatetoyyyyMMdd and any dots become dashes. If that
                // formatting gives 1980.01.01, the field shows 1980-01-01.
                driver_birthday.setText(CAccessories.DatetoyyyyMMdd(MSettings.DriverBirthday).replace(".","-"));
            }
            if (MSettings.driver_s_license_number!=null){
                myLog("driver_s_license_number:"+MSettings.driver_s_license_number);
                driving_license_number.setText(MSettings.driver_s_license_number);
            }
        }
        // The confirmation hands the three entries to the service, which identifies the driver.
        confirmation_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entries are trimmed but not checked, so empty fields are sent as empty
                // strings.
                Posting_ConfirmationStr posting_confirmation = new Posting_ConfirmationStr(driving_license_number.getText().toString().trim(),
                        driver_birthday.getText().toString().trim(), actual_numberplate.getText().toString().trim());
                myLog(posting_confirmation);
                // If the service has not yet set its handler, sendmessagetoservicehandler returns
                // and the press does nothing.
                sendmessagetoservicehandler(CGlobalHandlerTypes.Driver_login, posting_confirmation);
            }
        });
    }


    /**
     * Builds a handler only while the field is null, on the main looper, so service replies run on
     * the UI thread and may show dialogs.
     */
    private Handler createhandler () {
        if (handler==null) {
            myLog("createhandler");
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    final CGlobalHandlerTypes handlerTypes;
                    // msg.what must be a CGlobalHandlerTypes ordinal, as the send helpers here
                    // write it. A value outside the array would throw here, before any try block.
                    handlerTypes=CGlobalHandlerTypes.values[msg.what];
                    myLog("handlerTypes = "+handlerTypes.name());
                    switch (handlerTypes) {
                        case jsonErrors:
                            try {
                                // An obj that is not a CJsonErrors throws on this cast and is
                                // swallowed by the catch, so no alert appears and the flag is not
                                // set.
                                final CJsonErrors error=(CJsonErrors) msg.obj ;
                                // Any JSON error sets this flag before its kind is examined. Only
                                // Json_driver_does_not_exist also shows an alert; other kinds end
                                // here with nothing shown.
                                Popup_waiting_for_endofprocess.stopthisactivity=true;
                                switch (error) {
                                    case Json_driver_does_not_exist:
                                        new AlertDialog.Builder(NumberPlateInput.this)
                                                .setTitle(getString(R.string.License_plate_input))
                                                .setMessage(getString(R.string.Identification_unsuccessful))
                                                .setIcon(R.drawable.imi_logo)
                                                .setCancelable(true)
                                                .setPositiveButton(R.string.Yes_I_see, new DialogInterface.OnClickListener() {
                                                    // The button only dismisses the alert, leaving the
                                                    // form open for a corrected entry.
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                })
                                                .create().show();
                                        break;

                                }
                                break;
                            } catch (Exception ignored) {}
                    } // end of switch
                } // end of handleMessage
            };
        }
        return handler;
    } // end of createhandler



    // send message to Handler
    private void sendmessagetohandler (CGlobalHandlerTypes Hfunction) {
        // Posts a bare message of the given type to this screen's own handler, and drops it when
        // no handler exists.
        Message message;
        if  ((handler==null)){
            return;
        }
        message=handler.obtainMessage();
        message.what=Hfunction.ordinal();
        handler.sendMessage(message);
    }

    /**
     * Sends the type's ordinal, with the confirmation as obj, to the service handler. The message
     * is dropped without notice while the service has not published a handler.
     */
    private void sendmessagetoservicehandler (CGlobalHandlerTypes Hfunction, Posting_ConfirmationStr posting_confirmation) {
        Message message;
        if  ((MiniGlobalDatas.handlerMiniManagerService==null)){
            return;
        }
        message=MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        message.what=Hfunction.ordinal();
        message.obj=posting_confirmation;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(message);
    }

    /**
     * Same as the overload above, but no obj is attached.
     */
    private void sendmessagetoservicehandler (CGlobalHandlerTypes Hfunction) {
        Message message;
        if  ((MiniGlobalDatas.handlerMiniManagerService==null)){
            return;
        }
        message=MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        message.what=Hfunction.ordinal();
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(message);
    }

    private void myLoge(String logging) {
        if (!debug){
            return;
        }
        myLoge(group,logging);
    }

    /**
     * Null text is logged as the word null. The text goes to Logcat at error level and to
     * CAccessories.myLog.
     */
    private void myLog(String logging) {
        if (!debug){
            return;
        }
        if (logging==null) {
            logging="null";
        }
        myLoge(group,logging);
        CAccessories.myLog(group,logging);
    }

    /**
     * Unlike the other helpers, this one logs even when debug is off.
     */
    private void myLogAlways(String logging){
        if (logging==null) {
            logging="null";
        }
        Log.e(group,logging);
        CAccessories.myLog(group,logging);
    }

    private void myLoge(String group, String logging) {
        if (!debug){
            return;
        }
        Log.e(group,logging);
    }

    private void myLog(String group, String logging) {
        if (!debug){
            return;
        }
        Log.e(group,logging);
        CAccessories.myLog(group,logging);
    }
    /**
     * Passes the title and array through to MAccessories under this screen's group.
     */
    private void myLog(String title, MAETRstr package_array) {
        if (!debug){
            return;
        }
        MAccessories.myLog(group,title,package_array);
    }

    /**
     * Builds one line such as licence_number:AB1;birthday is empty;Numberplate:X. Every branch
     * appends text, so the trim checks always pass and both separators are always added.
     */
    private void myLog(Posting_ConfirmationStr posting_confirmation) {
        String logstring;
        if (!debug){
            return;
        }
        if (posting_confirmation==null) {
            myLog("posting_confirmation is empty");
            return;
        }
        logstring = "";

        if (posting_confirmation.licence_number==null) {
            logstring = logstring.concat("licence_number is empty");
        } else {
            logstring = logstring.concat("licence_number:").concat(posting_confirmation.licence_number);
        }
        if (!logstring.trim().equals("")) logstring = logstring.concat(";");
        if (posting_confirmation.birthday==null) {
            logstring = logstring.concat("birthday is empty");
        } else {
            logstring = logstring.concat("birthday:").concat(posting_confirmation.birthday);
        }
        if (!logstring.trim().equals("")) logstring = logstring.concat(";");
        if (posting_confirmation.Numberplate==null) {
            logstring = logstring.concat("Numberplate is empty");
        } else {
            logstring = logstring.concat("Numberplate:").concat(posting_confirmation.Numberplate);
        }
        myLog(logstring);
    }
}
