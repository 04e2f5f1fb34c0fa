/*
 * Collects a destination from typed text (Enter key or search button) or from speech recognition
 * and passes it to the mini manager service as a geocode request. It also shows the driver's
 * remaining driving time from shared driver data. onCreate builds a private handler and publishes
 * it in the static SearchParkingPlace.enduserhandler field; onDestroy withdraws it. The handler
 * serialises all work. Local sends always go through it first, and it forwards searches to
 * MiniGlobalDatas.handlerMiniManagerService. Every send is silently dropped while its target
 * handler is null, so the handler must exist before the first local message is posted.
 */
package eu.renvirel.wtcd.minimanager.searchparking;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.DestinationStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.GeocodeStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.ArrayList;

public class GetDestination extends Activity
{
    /**
     * Request codes that tell the permission callback apart from the speech-recognition result;
     * the two values must stay different.
     */
    final int RecordAudioRequestCode = 5401;
    final int REQUEST_CODE = 5402;
    /**
     * Null until createhandlerforthis runs in onCreate; the local send helpers drop messages while
     * it is null.
     */
    Handler handler = null;
    Context context = null;

    /**
     * Read once when the instance is built; it gates every logging helper except myLogAlways.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    String group = "GetDestination";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_destination);
        context = this;
        // The permission is requested only when it is missing, and the answer is only logged.
        // Speech recognition is started later whether or not it was granted.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED)
        {
            checkPermission();
        }

        // A touch outside the window finishes the activity.
        setFinishOnTouchOutside(true);
        // The handler has to exist before the next line, because sendmessagetohandler returns
        // silently on a null handler. The REFRESH_PAGES message is queued, not run inline, so it
        // is handled after onCreate has returned and the layout is in place.
        SearchParkingPlace.enduserhandler = createhandlerforthis();
        sendmessagetohandler(CGlobalHandlerTypes.REFRESH_PAGES);
        this.myLog("GetDestination");
        // Asks the service for the night mode status; nothing is sent if the service handler is
        // not yet set.
        sendmessagetohandlerMiniManagerService(CGlobalHandlerTypes.Get_Night_Mode_status);

        EditText text = findViewById(R.id.text);
        text.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Filtering on ACTION_DOWN makes one Enter press (down plus up) start a single
                // search. Returning true consumes that event.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    myLog("Ready");
                    sendmessagetohandler(CGlobalHandlerTypes.SearchParkingPlaces,
                            text.getText().toString());
                    return true;
                }
                return false;
            }
        });

    }


    @Override
    protected void onDestroy()
    {
        // The static field is cleared only if it still holds this instance's handler, so a handler
        // registered later by another instance is left in place.
        if (SearchParkingPlace.enduserhandler == this.handler)
        {
            SearchParkingPlace.enduserhandler = null;
        }
        if (this.handler != null)
        {
            // Dropping every pending message and callback stops queued work from touching the
            // views of a destroyed activity.
            this.handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void checkPermission()
    {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.RECORD_AUDIO},RecordAudioRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result is only logged; a denial changes nothing here.
        if(requestCode == RecordAudioRequestCode)
        {
            Log.e("MainActivity", "RecordAudioRequestCode ok");
        }
    }

    public void CloseActivity(View v)
    {
        finish();
    }

    public void onClick(View v)
    {
        myLog("start speech recognisation");
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        // If no app can handle speech recognition, the exception is swallowed and the tap has no
        // effect.
        try {
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException a)
        {
        }
    }


    public void minimize(View v)
    {
        myLog("start minimize");
        // Returns RESULT_OK with the extra DATA set to "minimize" to whoever started this
        // activity, then closes it.
        Intent intent = new Intent();
        intent.putExtra("DATA", "minimize");
        setResult(RESULT_OK, intent);
        finish();
    }

    public void SearchParkingClick(View v)
    {
        myLog("SearchParkingClick");
        // The text is sent as typed, so an empty field still produces a search message with an
        // empty string.
        EditText text = findViewById(R.id.text);
        sendmessagetohandler(CGlobalHandlerTypes.SearchParkingPlaces, text.getText().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the speech request is handled; any other request code is ignored.
        if(requestCode == REQUEST_CODE)
        {
            Log.e("MainActivity", "onActivityResult ok");
            if(resultCode == RESULT_OK && data != null)
            {
                // The recognizer returns its candidates as a list, and only the first entry is
                // used.
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                EditText text = findViewById(R.id.text);
                text.setText(result.get(0));
                // The search string is read back from the field, so the search matches what the
                // user sees.
                sendmessagetohandler(CGlobalHandlerTypes.SearchParkingPlaces,
                        text.getText().toString());
            }
        }
    }

   /**
     * Handler
     */

    private Handler createhandlerforthis() {
        // Returning the existing handler keeps one handler per instance even if this is called
        // again.
        if (this.handler != null)
        {
            return this.handler;
        }
        Handler.Callback callback = new MyCallback();
        this.handler = new Handler(callback);
        return this.handler;
    }

    class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg)
        {
            // msg.what carries an ordinal of CGlobalHandlerTypes, written by the send helpers with
            // ordinal(). Senders and this lookup must use the same enum order. A type without a
            // case still returns true and does nothing.
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
            myLog ("handlerTypes = " + handlerTypes.name());
            switch (handlerTypes)
            {
                case REFRESH_PAGES:
                    try
                    {
                        // With no current event nothing is shown, and the previous text and icon
                        // stay.
                        if (MGlobalDriverData.event == null)
                        {
                            break;
                        }
                        TextView continuouslydriving_text = findViewById(R.id.overview_limited_continuosly_drivingtime);
                        ImageView drivimgevent_img = findViewById(R.id.drivintimeevent);
                        int seconds = MGlobalDriverData.event.continuously_driving;
                        // While driving, the display counts down to the next break. Otherwise it
                        // counts down to the end of the daily driving allowance.
                        if (MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.driving))
                        {
                            drivimgevent_img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.drivingtobreak));
                            // Zero still counts as valid here, so 0 seconds is formatted as a time
                            // rather than shown as "-".
                            if (MGlobalDriverData.remaining_continuous_driving_time >= 0)
                            {
                                continuouslydriving_text.setText(MAccessories.SecToTime(MGlobalDriverData.remaining_continuous_driving_time));
                                seconds = MGlobalDriverData.remaining_continuous_driving_time;
                            } else if (!MGlobalDriverData.event.staff && MGlobalDriverData.event.was_night_driving && MSettings.ISBUS)
                            {
                                continuouslydriving_text.setText(MAccessories.SecToTime(MGlobalDriverData.event.continuously_driving_night));
                                seconds = MGlobalDriverData.event.continuously_driving_night;
                                if (MGlobalDriverData.event.continuously_driving_night < 0)
                                {
                                    continuouslydriving_text.setText("-");
                                }
                            } else
                            {
                                continuouslydriving_text.setText("-");
                            }
                        } else
                        {
                            drivimgevent_img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.drivingtoendofworkday));
                            // Unlike the branch above, zero falls through here. With
                            // remaining_daily_driving_time equal to 0, the real remaining value is
                            // shown instead, and a negative real value is shown as "-".
                            if (MGlobalDriverData.remaining_daily_driving_time > 0)
                            {
                                continuouslydriving_text.setText(MAccessories.SecToTime(MGlobalDriverData.remaining_daily_driving_time));
                            } else
                            {
                                continuouslydriving_text.setText(MAccessories.SecToTime(MGlobalDriverData.real_remaining_daily_driving_time));
                                if (MGlobalDriverData.real_remaining_daily_driving_time < 0)
                                {
                                    continuouslydriving_text.setText("-");
                                }
                            }
                        }
                    } catch (Exception ex)
                    {
                        // Any failure while reading the shared data or the views is logged even in
                        // non-debug builds, and the message is still consumed.
                        myLogAlways("REFRESH_PAGES_Planning exception = "+ ex.getMessage());
                    }
                    break;
                // Night mode only recolours the remaining-time text; failures in both colour
                // branches are silently ignored.
                case Night_Mode_SwitchedOn:
                    try {
                        TextView remaining_all_time_text = findViewById(R.id.overview_limited_continuosly_drivingtime);
                        remaining_all_time_text.setTextColor(ContextCompat.getColor(GetDestination.this,R.color.overview_nightblueletter));
                    }catch (Exception e)
                    {

                    }
                    break;
                case Night_Mode_SwitchedOff:
                    try {
                        TextView remaining_all_time_text = findViewById(R.id.overview_limited_continuosly_drivingtime);
                        remaining_all_time_text.setTextColor(ContextCompat.getColor(GetDestination.this,R.color.overview_dailyblueletter));
                    }catch (Exception e){}
                    break;
                case SearchParkingPlaces:
                    try {
                        // msg.obj holds the destination string put there by sendmessagetohandler.
                        // A null value stops the search, but an empty string is still forwarded.
                        String Aim = (String) msg.obj;
                        if (Aim == null)
                        {
                            break;
                        }
                        myLog("aim = " + Aim);
                        // Forwarded as a GetGeocode request carrying the same string.
                        sendmessagetohandlerMiniManagerService(CGlobalHandlerTypes.GetGeocode,Aim);
                    }catch (Exception ex) { myLogAlways("SearchParkingPlaces exception = " + ex.getMessage());}
                    break;
                case Geocode:
                    try {
                        // The geocode results are only logged by place name; nothing in the view
                        // is updated. A null list ends the case early.
                        ArrayList<GeocodeStr> Geocode = (ArrayList<GeocodeStr>) msg.obj;
                        if (Geocode == null)
                        {
                            break;
                        }
                        for(int i = 0; i < Geocode.size(); i++)
                        {
                            GeocodeStr tmp = Geocode.get(i);
                            myLog("geocode = " + tmp.placename);
                        }
                    }catch (Exception ex) { myLogAlways("Geocode exception = " + ex.getMessage());}
                    break;
            }
            return true;
        }
    }

    /**
     * Posting to the own handler, instead of acting directly, runs the work later in the handler's
     * queue, in the order it was sent.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes Command) {
        if (this.handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = Command.ordinal();
        handler.sendMessage(msg);
    }
    /**
     * Same as above, with the string carried in msg.obj for the SearchParkingPlaces case to read.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes Command, String message) {
        if (this.handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = Command.ordinal();
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * The three service overloads differ only in the payload: a DestinationStr, nothing, or a
     * String in msg.obj. Each one returns silently when the shared service handler is null.
     */
    private void sendmessagetohandlerMiniManagerService(CGlobalHandlerTypes Command, DestinationStr _Destination)
    {
        if (MiniGlobalDatas.handlerMiniManagerService == null) {
            return;
        }
        Message msg = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        msg.what = Command.ordinal();
        this.myLog("sendmessagetohandlerMiniManagerService actualmessage = " + Command.name());
        msg.obj = _Destination;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
    }
    private void sendmessagetohandlerMiniManagerService(CGlobalHandlerTypes Command)
    {
        if (MiniGlobalDatas.handlerMiniManagerService == null) {
            return;
        }
        Message msg = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        msg.what = Command.ordinal();
        this.myLog("sendmessagetohandlerMiniManagerService actualmessage = " + Command.name());
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
    }
    private void sendmessagetohandlerMiniManagerService(CGlobalHandlerTypes Command, String message) {
        if (MiniGlobalDatas.handlerMiniManagerService == null) {
            return;
        }
        Message msg = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        msg.what = Command.ordinal();
        msg.obj = message;
        this.myLog("sendmessagetohandlerMiniManagerService actualmessage = " + Command.name());
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
    }

    /*
    *       MYLOG
    */

    private void myLoge(String LOG) {
        // Delegates to the two-argument form, which checks the debug flag again and writes only to
        // Log.e.
        if (!debug) {
            return;
        }
        myLoge(group, LOG);
    }
    /**
     * Writes the same text to Log.e and to CAccessories.myLog under this class's group tag; a null
     * text is logged as "null".
     */
    private void myLog(String LOG) {
        if (!debug) {
            return;
        }
        if (LOG == null)
        {
            LOG = "null";
        }
        myLoge(group, LOG);
        CAccessories.myLog(group,LOG);
    }

    /**
     * Ignores the debug flag, so errors are recorded in every build.
     */
    private void myLogAlways (String LOG)
    {
        if (LOG == null)
        {
            LOG = "null";
        }
        Log.e(group, LOG);
        CAccessories.myLog(group,LOG);
    }

    private void myLoge(String group ,String LOG) {
        if (!debug) {
            return;
        }
        Log.e(group, LOG);
    }

    private void myLog(String group, String LOG) {
        if (!debug) {
            return;
        }
        Log.e(group, LOG);
        CAccessories.myLog(group,LOG);
    }

    /**
     * The group parameter hides the field. It becomes the start of the message, and the message is
     * logged under the field's tag. A null event logs just that text.
     */
    private void myLog(String group, TachographTimeEventStr event) {
        if (!debug) {
            return;
        }
        if (event == null) {
            myLog(group);
            return;
        }
        // Builds one line holding the driver id, tachograph time, card statement, event type and
        // duration.
        String str = group.concat(" driver_id = ").concat(String.valueOf(event.DriverId));
        str = str.concat(" tachographtime =").concat(LAccessories.DatetoyyyyMMddHHmmss(event.tachographtime));
        str = str.concat(" card_statement = ").concat(event.cardStatements.name());
        str = str.concat(" driverEventType = ").concat(String.valueOf(event.driverEventType.name()));
        str = str.concat(" duration = ").concat(String.valueOf(event.duration));
        myLog(str);
    }
    /**
     * Hands both the field tag and the passed label to MAccessories.myLog together with the data.
     */
    private void myLog(String group, MAETRstr Data) {
        if (!debug) {
            return;
        }
        MAccessories.myLog(this.group,group,Data);

    }



}
