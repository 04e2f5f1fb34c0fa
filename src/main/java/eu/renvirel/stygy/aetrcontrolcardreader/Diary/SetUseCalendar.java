/*
 * Shows and saves the calendar option and four warning day counts, all held in static fields of
 * CGlobalDatas. onCreate copies those fields into the views, shows defaults for unset values, and
 * asks for calendar permissions if either is missing. onBackPressed reads the views back, stores
 * each changed value and persists it when LGlobalData.DataBase exists. If the option is on, it
 * then sends a check request to the service through its handler. The two methods share no instance
 * state and look the views up again by id.
 */
package eu.renvirel.stygy.aetrcontrolcardreader.Diary;

import CalleTec.LGlobalData;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import eu.renvirel.stygy.aetrcontrolcardreader.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.TriState;

public class SetUseCalendar extends Activity {

    /**
     * Request code sent with the permission request and compared in onRequestPermissionsResult to
     * recognise its answer.
     */
    final int permissionaccescode = 5401;
    /**
     * Gates every logging helper; while true, each myLog call writes both to LAccessories and to
     * the Android error log.
     */
    Boolean debug = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_use_calendar);

        CheckBox set_use_calendar = (CheckBox) findViewById(R.id.Set_use_calendar);
        // Both yes and the unset Null state tick the box, so calendar writing looks on until the
        // user explicitly chose no.
        if (CGlobalDatas.Deadline_is_written_into_Google_Calendar.equals(TriState.yes)) {
            set_use_calendar.setChecked(true);
        } else if (CGlobalDatas.Deadline_is_written_into_Google_Calendar.equals(TriState.Null)) {
            set_use_calendar.setChecked(true);
        } else if (CGlobalDatas.Deadline_is_written_into_Google_Calendar.equals(TriState.no)) {
            set_use_calendar.setChecked(false);
        }

        EditText set_deadline_of_tachograph_download = (EditText) findViewById(R.id.set_deadline_of_tachograph_download);
        EditText set_next_driver_card_download = (EditText) findViewById(R.id.set_next_driver_card_download);
        EditText set_next_tachograph_service = (EditText) findViewById(R.id.set_next_tachograph_service);
        EditText set_renew_driver_card = (EditText) findViewById(R.id.set_renew_driver_card);

        // A negative count means no value yet and a default is shown instead: 7 days for the two
        // download warnings, 60 for service and card renewal. Zero is shown as stored.
        if (CGlobalDatas.warning_before_nextcardreading < 0) {
            set_next_driver_card_download.setText(String.valueOf(7));
        } else {
            set_next_driver_card_download.setText(String.valueOf(CGlobalDatas.warning_before_nextcardreading));
        }

        if (CGlobalDatas.warning_before_nexttachographdownloading < 0) {
            set_deadline_of_tachograph_download.setText(String.valueOf(7));
        } else {
            set_deadline_of_tachograph_download.setText(String.valueOf(CGlobalDatas.warning_before_nexttachographdownloading));
        }

        if (CGlobalDatas.warning_before_nextservice < 0) {
            set_next_tachograph_service.setText(String.valueOf(60));
        } else {
            set_next_tachograph_service.setText(String.valueOf(CGlobalDatas.warning_before_nextservice));
        }

        if (CGlobalDatas.warning_before_renewalcard < 0) {
            set_renew_driver_card.setText(String.valueOf(60));
        } else {
            set_renew_driver_card.setText(String.valueOf(CGlobalDatas.warning_before_renewalcard));
        }

        //The application asks permissions
        myLog("permissionCheck");

        final int permissionWriteCalendar = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CALENDAR);
        final int permissionReadCalendar = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALENDAR);
        //testing permission
        if (permissionWriteCalendar == PackageManager.PERMISSION_GRANTED && permissionReadCalendar == PackageManager.PERMISSION_GRANTED) {
            //already has permission
            myLog("it has permission");
        } else {
            //requesting permission
            myLog("permission request");
            // The request is asynchronous: onCreate returns at once and the answer arrives later
            // in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{android.Manifest.permission.WRITE_CALENDAR, android.Manifest.permission.READ_CALENDAR},
                    permissionaccescode);
        }

    }

    /**
     * Values are committed only when the user leaves with back; leaving any other way skips this
     * method and the edits are not stored.
     */
    @Override
    public void onBackPressed() {
        CheckBox set_use_calendar = (CheckBox) findViewById(R.id.Set_use_calendar);
        // The box always maps to yes or no, so a Null value becomes yes on the first back press.
        // It is persisted whether or not it changed.
        if (set_use_calendar.isChecked()) {
            CGlobalDatas.Deadline_is_written_into_Google_Calendar = TriState.yes;
        } else {
            CGlobalDatas.Deadline_is_written_into_Google_Calendar = TriState.no;
        }

        if (LGlobalData.DataBase != null) {
            LGlobalData.DataBase.SAVE_Deadline_is_written_into_Google_Calendar();
        }

        EditText set_deadline_of_tachograph_download = (EditText) findViewById(R.id.set_deadline_of_tachograph_download);
        EditText set_next_driver_card_download = (EditText) findViewById(R.id.set_next_driver_card_download);
        EditText set_next_tachograph_service = (EditText) findViewById(R.id.set_next_tachograph_service);
        EditText set_renew_driver_card = (EditText) findViewById(R.id.set_renew_driver_card);

        //did the user modify the deadline of the downloading tachography data?
        try {
            // Integer.valueOf throws for empty or non-numeric text such as "" or "7d"; the empty
            // catch keeps the old value and goes on to the next field. Negative input such as -3
            // parses and is stored, and the next onCreate shows the default 7 for it.
            int days = Integer.valueOf(set_deadline_of_tachograph_download.getText().toString());
            myLog("set_deadline_of_tachograph_download days = " + days);
            // Saving only on change skips the database write when the number was left alone. A
            // shown default still counts as a change: stored -1, shown 7, saves 7.
            if (days != CGlobalDatas.warning_before_nexttachographdownloading) {
                CGlobalDatas.warning_before_nexttachographdownloading = days;
                if (LGlobalData.DataBase != null) {
                    LGlobalData.DataBase.SAVE_warning_before_nexttachographdownloading();
                }
            }
        } catch (Exception e) {

        }

        //did the user modify the deadline of nextcardreading?
        try {
            // Same parse, compare and save steps as above; each field has its own try, so one bad
            // entry does not stop the others.
            int days = Integer.valueOf(set_next_driver_card_download.getText().toString());
            if (days != CGlobalDatas.warning_before_nextcardreading) {
                CGlobalDatas.warning_before_nextcardreading = days;
                if (LGlobalData.DataBase != null) {
                    LGlobalData.DataBase.SAVE_warning_before_nextcardreading();
                }
            }
        } catch (Exception e) {

        }
        //did the user modify the deadline of nextservice?
        try {
            int days = Integer.valueOf(set_next_tachograph_service.getText().toString());
            if (days != CGlobalDatas.warning_before_nextservice) {
                CGlobalDatas.warning_before_nextservice = days;
                if (LGlobalData.DataBase != null) {
                    LGlobalData.DataBase.SAVE_warning_before_nextservice();
                }
            }
        } catch (Exception e) {

        }
        //did the user modify the deadline of card renewal?
        try {
            int days = Integer.valueOf(set_renew_driver_card.getText().toString());
            if (days != CGlobalDatas.warning_before_renewalcard) {
                CGlobalDatas.warning_before_renewalcard = days;
                if (LGlobalData.DataBase != null) {
                    LGlobalData.DataBase.SAVE_warning_before_renewalcard();
                }
            }
        } catch (Exception e) {

        }


        //If the use of the calendar is activated, the service is asked to check the deadlines in the calendar.
        if (CGlobalDatas.Deadline_is_written_into_Google_Calendar.equals(TriState.yes)) {
            // Sent after all values are stored, so the static fields already hold the new day
            // counts when the service gets the request.
            sendingmessagetoservive(CGlobalHandlerTypes.Check_AllDeadlinesIswrittenIntoGoogleCalendar);

        }

        super.onBackPressed();//Should be the last one.
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the request code is compared; the grantResults array is not read, so grant and
        // denial both just log.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // note if the request is cancelled, the result arrays are empty.
        if (requestCode == permissionaccescode) {
            myLog("it has permission x");
        }
    }

    private void sendingmessagetoservive(final CGlobalHandlerTypes actualmessage) {
        //to communicate with the service; waits until the service handler exists
        Thread tService = new Thread(new Runnable() {
            public void run() {

                // Polls every 50 ms until the service has published its handler in CGlobalDatas,
                // with no time limit. An interrupt is printed and the wait goes on.
                while (CGlobalDatas.handlerMyService == null) {
                    myLog("handlerMyService == null");
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The enum ordinal is the message code, so the receiving handler must decode by
                // the same order; reordering or inserting CGlobalHandlerTypes constants changes
                // the code each value sends.
                Message actualmsg = Message.obtain(null, actualmessage.ordinal());
                actualmsg.what = actualmessage.ordinal();
                CGlobalDatas.handlerMyService.sendMessage(actualmsg);
                myLog("message has been sent = " + actualmessage.name());

            }
        });
        tService.start();
    }

    /**
     * Error log
     */
    private void myLoge(String text, String me) {
        if (debug) {
            Log.e(text, me);
        }

    }
    String group = "SetUseCalendar";

    private void myLoge(String me) {
        if (debug) {
            myLoge(group, me);
        }
    }
    private void myLog(String text, String me) {

        if (debug) {
            LAccessories.myLog(text, me);
            myLoge(text, me);
        }
    }

    /**
     * Log
     */
    private void myLog(String me) {
        if (debug) {
            myLog(group, me);
        }
    }

}
