/*
 * Displays a driver's continuous-driving figures: possible and remaining drive time, recommended
 * break, what limits the day, and a distance estimate from an editable average speed. All updates
 * go through one Handler on the UI thread, published as PlanningOverview.enduserhandler so other
 * code can message this screen. A refresh message redraws the page from MGlobalDriverData and
 * starts a background thread. That thread averages MSettings.Odometers and posts the result back
 * as an AverageSpeed message. The handler must exist before any message is sent.
 */
package eu.renvirel.wtcd.minimanager.overview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.CountAverageSpeed;
import eu.renvirel.stygy.commonlibrary.Miki.WaterMarkLinearLayout;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRConstants;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_break;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;

import java.util.Locale;

public class continuosly_drivingtime extends Activity {
    /**
     * Created lazily by createhandlerforthis and null until onCreate; while it is null,
     * sendmessagetohandler drops messages.
     */
    Handler handler=null;

    /**
     * Read once when the activity object is built, so later changes to CGlobalDatas.Debug_version
     * do not reach this screen's logging.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    String  group = "continuosly_drivingtime";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_continuosly_drivingtime);
        WaterMarkLinearLayout linearLayout=findViewById(R.id.continuously_drivingtime_container);
        if(CGlobalDatas.DemoMode &&!CGlobalDatas.showdebugtext) CGlobalDatas.DemoMode=false;
        linearLayout.EnableShowDemo(CGlobalDatas.DemoMode);
        // Publishes this screen's handler through PlanningOverview.enduserhandler. It is set back
        // to null on back, on close and when this screen is destroyed.
        PlanningOverview.enduserhandler=createhandlerforthis();
        sendmessagetohandler(CGlobalHandlerTypes.REFRESH_PAGES_Planning);
        // Touching outside the window finishes the activity without onCloseActivity, so in that
        // path the shared handler is cleared only in onDestroy.
        setFinishOnTouchOutside(true);
        // The refresh is queued twice; each run redraws the page and starts its own averaging
        // thread, so the speed field can be written twice.
        sendmessagetohandler(CGlobalHandlerTypes.REFRESH_PAGES_Planning);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale((newBase)));
    }
    @Override
    public void onBackPressed() {
        PlanningOverview.enduserhandler=null;
        super.onBackPressed();
    }
    public void onCloseActivity(View view) {
        PlanningOverview.enduserhandler=null;
        finish();
    }
    @Override
    protected void onDestroy() {
        // Clears the shared reference only if it still points at this instance's handler, so a
        // handler registered by a newer instance is kept. Pending messages are then dropped.
        if(PlanningOverview.enduserhandler==handler) PlanningOverview.enduserhandler=null;
        if(handler!=null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    //----- Multilanguage support function------
    private Context updateBaseContextLocale(Context context){
        if(MSettings.LocalLanguage==null){
            MSettings.LocalLanguage= Locale.getDefault().getLanguage();}

        Locale locale=new Locale(MSettings.LocalLanguage);
        // Locale.setDefault changes the process-wide default, which later String.format and date
        // formatting use.
        Locale.setDefault(locale);
        return updateResourcesLocale(context,locale);
    }
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration =context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return  context.createConfigurationContext(configuration);
    }
    private Context updateResourcesLocaleLegacy(Context context, Locale locale)
    {
        Resources res =context.getResources();
        Configuration configuration = res.getConfiguration();
        configuration.locale = locale;
        res.updateConfiguration(configuration, res.getDisplayMetrics());
        return context;
    }
   private Handler createhandlerforthis(){
       if(handler!=null) return handler;
        Handler.Callback callback= new MyCallback();
       // Handler(Callback) binds to the looper of the calling thread, here the UI thread of
       // onCreate, so handleMessage may touch views.
       handler=new Handler(callback);
       return handler;
    }

    class MyCallback implements Handler.Callback {
        @Override
        public boolean  handleMessage(Message msg) {
            // msg.what holds the enum ordinal written by sendmessagetohandler and is mapped back
            // through the values array. A value outside that array throws before the switch. Types
            // not listed fall through and are still reported handled by returning true.
            CGlobalHandlerTypes handlerTypes=CGlobalHandlerTypes.values[msg.what];
            myLog("handlerTypes = " + handlerTypes.name());
            switch (handlerTypes){
                case REFRESH_PAGES_Planning:
                    try {
                        REFRESH_PAGE();
                    } catch (Exception e) {
                        myLogAlways( "REFRESH_PAGES_Planning exception = " + e.getMessage());
                    }
                    // Averaging runs off the UI thread and its result comes back through the
                    // handler, so the EditText is written only on the UI thread. Nothing is posted
                    // when Odometers is null.
                    Thread thread=new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (MSettings.Odometers!=null) {
                                double average_speed_in_lastblock = CountAverageSpeed.countAverageSpeed(MSettings.Odometers);
                                myLog("average_speed_in_lastblock = " + average_speed_in_lastblock);
                                sendmessagetohandler(CGlobalHandlerTypes.AverageSpeed, average_speed_in_lastblock);
                            }
                        }
                    });
                    thread.start();
                    break;
                case AverageSpeed:
                    try {
                        // Unboxes the Double that the two-argument sendmessagetohandler boxed into
                        // obj. Writing the field does not recompute the distance, which reads it
                        // only inside REFRESH_PAGE.
                        double average_speed_in_lastblock=(double)msg.obj;
                        EditText avgspeed = (EditText)findViewById(R.id.averagespeed);
                        avgspeed.setText(String.valueOf(average_speed_in_lastblock)) ;
                    } catch (Exception e) {
                        myLogAlways( "REFRESH_PAGES_Planning exception = " + e.getMessage());
                    }
                    break;
            }


            return true;
        }
    }
    void REFRESH_PAGE(){
        myLog("case_of_continuous_driving_limit = " + MGlobalDriverData.case_of_continuous_driving_limit.name() + " daily_rest_start = " + MAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.daily_rest_start));
        int max_rezerve_allowed= MAETRConstants.continuously_driving_max;
        // Time left before the continuous-driving maximum. For example, a maximum of 600 with 200
        // driven shows 400 through SecToTime. It is not clamped, so driving past the maximum gives
        // a negative value.
        int possible_continuous_driving=max_rezerve_allowed-MGlobalDriverData.event.continuously_driving;


        TextView text;
        //  continously possible driving
        text = (TextView)findViewById(R.id.overview_continuosly_drivingtime);
        text.setText(MAccessories.SecToTime(possible_continuous_driving));

        // remaining continuos_diving
        int remaining_continuous_driving_time= MGlobalDriverData.event.continuously_driving;
        // Chooses the time used for the distance. It takes the global remaining time when that is
        // zero or more. Otherwise, for a non-staff bus driver after night driving, it takes the
        // night counter clamped to 0; in all other cases it is 0. The initial value is always
        // overwritten.
        if (MGlobalDriverData.remaining_continuous_driving_time>=0){
            remaining_continuous_driving_time = MGlobalDriverData.remaining_continuous_driving_time;
        }else if (!MGlobalDriverData.event.staff && MGlobalDriverData.event.was_night_driving && MSettings.ISBUS){
            remaining_continuous_driving_time = MGlobalDriverData.event.continuously_driving_night;
            if(MGlobalDriverData.event.continuously_driving_night<0)
                remaining_continuous_driving_time = 0;
        }else
        {
            remaining_continuous_driving_time = 0;
        }


        // recommended break
        text = (TextView)findViewById(R.id.overview_break_time);
        // During a break or rest the field shows the availability time. Otherwise it shows 15
        // minutes when the next minimum break is min30, and zero for any other break type.
        if (MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break)||MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest)){
            myLog("availability_time = " + MAccessories.SecToTime(MGlobalDriverData.event.availability_time));
            text.setText(MAccessories.SecToTime(MGlobalDriverData.event.availability_time));
        }else {
            if(MGlobalDriverData.event.break_history.next_minbreak.equals(Mtype_of_break.min30))
                text.setText(MAccessories.SecToTime(15*60));
            else
                text.setText(MAccessories.SecToTime(0));

            }
        //  Limited information
        text=(TextView)findViewById(R.id.limited);
        // The reason is written only when the event lies before the daily rest start. Otherwise,
        // or for a case the switch does not list, the view keeps its current text.
        if(MGlobalDriverData.event.date != null){
            if(MGlobalDriverData.event.date.before(MGlobalDriverData.daily_rest_start)){
                switch (MGlobalDriverData.case_of_continuous_driving_limit){
                    case ContinuouslyWorkingTime: text.setText(getString(R.string.Continuously_working_time)); break;
                    case drivingtill22hours: text.setText(R.string.limited_by_22_hour); break;
                    case driving_until_eof_day: text.setText(getString(R.string.MLimited_by_start_rest)); break;
                    case normal: text.setText(getString(R.string.daily_driving_time)); break;
                    case extended_driving: text.setText(getString(R.string.daily_driving_time)); break;
                }
                // Lets the reason text scale between 4 and 60 dip in 1 dip steps to fit the view.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(text, 4, 60, 1, TypedValue.COMPLEX_UNIT_DIP);
            }
        }


        // distance
        double dist=0;
        text=(TextView)findViewById(R.id.distance);
        EditText avgspeed = (EditText)findViewById(R.id.averagespeed);
        Double spd = 70.0;
        try {

            // Takes whatever the field holds now, typed by the user or written by an earlier
            // AverageSpeed message. String.valueOf(double) output parses back here.
            spd = Double.valueOf(avgspeed.getText().toString().trim());

        }catch (Exception e)
        {
            spd = 70.0;
        }
 		// Parse failures and speeds below 10 both fall back to 70.0.
 		if ( spd < 10 ) spd = 70.0;

        double seconds = Double.valueOf(remaining_continuous_driving_time);
        double hours = seconds / 3600;
        // For example, 80 and 5400 seconds give 1.5 hours and a distance of 120.0. format uses the
        // default Locale set in updateBaseContextLocale, so the decimal separator follows the
        // chosen language.
        dist = spd * hours;
        text.setText(String.format("%.1f", dist));

    }
    //------------------ Handler send ---------------------------
    private void sendmessagetohandler(CGlobalHandlerTypes globalHandlerTypes){
        // Copies the field so the null check and the send use the same reference, and returns
        // silently before the handler exists. The averaging thread calls this too, since
        // Handler.sendMessage may be used from any thread.
        Handler handler=this.handler;
        if (handler==null) return;
        Message message=handler.obtainMessage();
        message.what=globalHandlerTypes.ordinal();
        handler.sendMessage(message);
    }
    private void sendmessagetohandler(CGlobalHandlerTypes globalHandlerTypes, double obj){
        Handler handler=this.handler;
        if (handler==null) return;
        Message message=handler.obtainMessage();
        message.what=globalHandlerTypes.ordinal();
        message.obj=obj;
        handler.sendMessage(message);
    }
    //------------------ Debug ---------------------------
    private void myLoge(String info){
        if(!debug)return;
        myLoge(group,info);
    }
    /**
     * Each debug line goes to Logcat at error level and also to CAccessories.myLog.
     */
    private void myLog(String info){
        if(!debug)return;
        if(info==null )info="null";
        myLoge(group,info);
        CAccessories.myLog(group,info);

    }
    /**
     * Logs whatever the debug flag says; the handler uses it for caught exceptions.
     */
    private void myLogAlways(String info){
        if(info==null )info="null";
        Log.e(group,info);
        CAccessories.myLog(group,info);
    }
    private void myLoge(String group, String info){
        if(!debug)return;
        Log.e(group,info);
    }
    private void myLog(String group, String info){
        if(!debug)return;
        Log.e(group,info);
        CAccessories.myLog(group,info);

    }
    private void myLog(String group, TachographTimeEventStr s) {
        if(!debug)return;
        // A null event logs only the group text, through myLog(String).
        if(s==null) {myLog(group);return;}
        String info= group.concat(" driver_id = ").concat(String.valueOf(s.DriverId));
        info = info.concat(" tachographtime =").concat(LAccessories.DatetoyyyyMMddHHmmss(s.tachographtime));
        info = info.concat(" card_statement = ").concat(s.cardStatements.name());
        info = info.concat(" driverEventType = ").concat(String.valueOf(s.driverEventType.name()));
        info = info.concat(" duration = ").concat(String.valueOf(s.duration));

        myLog(info);
    }
    private void myLog(String group, MAETRstr s) {
        if(!debug)return;
        // Passes this screen's tag together with the caller's group label to MAccessories.myLog.
        MAccessories.myLog(this.group,group,s);
    }
    public void onNoThing(View v) {
        // do nothing
    }
}
