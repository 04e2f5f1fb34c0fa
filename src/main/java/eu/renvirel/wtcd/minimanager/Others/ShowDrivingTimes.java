/*
 * Shows a driver's working days from the global list vehicles_base_on_events, newest first, with a
 * summary row of the first start, last end and summed driving time. onCreate drops adjacent
 * entries that share start_work and end_of_workday, hands the result to ShowDrivingTimes_Adapter,
 * and stores the first start and last end as the bounds for the date-range picker. A picked range
 * is not applied directly. It is posted to this activity's own Handler, and MyCallback filters the
 * global list again and rebuilds both the list and the summary. The handler must exist before any
 * message is sent, and onDestroy sets it to null so that later sends are dropped.
 */
package eu.renvirel.wtcd.minimanager.Others;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CGlobals.Start_EndTermStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.Used_vehicleStr;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolUtc;
import eu.renvirel.stygy.commonlibrary.Miki.WaterMarkLinearLayout;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ShowDrivingTimes extends AppCompatActivity {

    /**
     * These are the bounds of the whole list: the start_work of the first global entry and the
     * end_of_workday of the last. They stay null when the global list is null, and then
     * clickfromto does nothing.
     */
    Calendar startterm = null;
    Calendar endterm = null;

    /**
     * The handler is created in onCreate and cleared in onDestroy. While it is null, both
     * sendmessagetohandler overloads return without sending.
     */
    Handler handler = null;
    Context context = null;
    Text_To_Google_Voice text_to_google_voice = null;

    /**
     * Every log helper except myLogAlways checks this flag.
     */
    Boolean debug = true;
    String group = "ShowDrivingTimes";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_show_driving_times);
        this.getSupportActionBar().hide();

        context = this;

        // This must run before any sendmessagetohandler call. It returns the existing handler if
        // there is one, so a second call would not replace it.
        handler = createhandlerforthis();
        WaterMarkLinearLayout layout = (WaterMarkLinearLayout)findViewById(R.id.drivingtimes_container);
        // Demo mode is forced off unless showdebugtext is set. Both the watermark and the
        // automatic spoken introduction at the end of onCreate follow this flag.
        if (!CGlobalDatas.showdebugtext) CGlobalDatas.DemoMode = false;
        layout.EnableShowDemo(CGlobalDatas.DemoMode);

        myLog("ShowDrivingtimes onCreate");

        // A null or empty global list gives null here, and the activity then closes at once.
        ArrayList used_vehicles = reorder_vehicles_base_on_events(MGlobalDriverData.vehicles_base_on_events);

        if (used_vehicles == null) {
            myLog("ShowDrivingtimes drivingtimes == null");
            finish();
            return;
        }

        ShowDrivingTimes_Adapter showDrivingTimes_adapter = new ShowDrivingTimes_Adapter(this,used_vehicles);

        ListView listView = (ListView)findViewById(R.id.drivingtimes_ListView);

        // The adapter gets the collapsed list, so each row is one distinct working day rather than
        // one raw entry.
        if ((listView != null) && (MGlobalDriverData.vehicles_base_on_events != null)) {
            listView.setAdapter(showDrivingTimes_adapter);
            showDrivingTimes_adapter.notifyDataSetChanged();
            showDrivingTimes_adapter.notifyDataSetInvalidated();;
            listView.invalidate();
        }
        if (MGlobalDriverData.vehicles_base_on_events == null) return;

        // The bounds come from the raw global list, so its first and last entries are taken as the
        // earliest start and the latest end. For example, entries starting 03-01 and ending 03-28
        // give startterm 03-01 and endterm 03-28.
        startterm = ((Used_vehicleStr) MGlobalDriverData.vehicles_base_on_events.get(0)).start_work;
        endterm = ((Used_vehicleStr) MGlobalDriverData.vehicles_base_on_events.get(MGlobalDriverData.vehicles_base_on_events.size() -1)).end_of_workday;

        // The summary sums DailyDrivingTime over the collapsed list, so a day that repeats in
        // adjacent entries is counted once.
        showsumkm(used_vehicles,startterm,endterm);

        // The introduction is spoken automatically only in demo mode. Otherwise it plays only
        // through onclickintroduce.
        if (CGlobalDatas.DemoMode){
            sendmessagetohandler(CGlobalHandlerTypes.Introduce);
        }
    }

    @Override
    protected void onDestroy() {
        // The close is reported to the service first. Pending messages are then removed, so a
        // queued UsedVehicleIntervall or Introduce does not run after teardown.
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"onDestroy ShowDrivingTimes");
        if (text_to_google_voice != null) text_to_google_voice.onDestroy();
        text_to_google_voice = null;
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    /**
     * Opens a range picker limited to startterm through endterm. The choice is posted as a
     * UsedVehicleIntervall message, and the handler checks and applies it.
     */
    public void clickfromto(View view) {

        if (startterm == null) return;
        if (endterm == null) return;

        myLog("clickfromto");
        MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();

        // Limit the selectable range to the known working days
        CalendarConstraints.Builder builderc = new CalendarConstraints.Builder();

        builderc.setStart(startterm.getTimeInMillis());
        builderc.setEnd(endterm.getTimeInMillis());

        builder.setCalendarConstraints(builderc.build());

        // Change the title
        builder.setTitleText(getString(R.string.Select_a_date_range).toUpperCase());

        final MaterialDatePicker<Pair<Long, Long>> picker = builder.build();
        picker.addOnPositiveButtonClickListener(
                new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
                    @Override
                    public void onPositiveButtonClick(Pair<Long,Long> selection) {
                        Date startDate = new Date(selection.first);
                        Date endDate = new Date(selection.second);
                        DateFormat sdf = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
                        myLog("result = " + sdf.format(startDate.getTime()) +" - " + sdf.format(endDate.getTime()));
                        // Both dates are turned into Calendars so the handler can compare them
                        // with startterm and endterm using before and after.
                        Start_EndTermStr start_endTerm = new Start_EndTermStr(CAccessories.DateToCalendar(startDate),CAccessories.DateToCalendar(endDate)) ;
                        sendmessagetohandler(CGlobalHandlerTypes.UsedVehicleIntervall,start_endTerm);
                    }
                });

        picker.show(getSupportFragmentManager(), picker.toString());

    }

    public void onclickintroduce(View view) {
        sendmessagetohandler(CGlobalHandlerTypes.Introduce);
    }

    /**
     * Returns RESULT_OK with the extra message start_web_service to the calling activity and
     * closes this one.
     */
    public void clickwebservice(View view) {

        Intent returnIntent = new Intent();
        returnIntent.putExtra("message","start_web_service");
        setResult(RESULT_OK,returnIntent);
        finish();

    }

    /**
     * An entry is kept only when its start_work or end_of_workday differs from the entry just
     * before it, so only adjacent duplicates are removed. For example, days A, A, B, A give A, B,
     * A. The first entry is always kept, so the result is null only for null or empty input.
     */
    ArrayList<Used_vehicleStr> reorder_vehicles_base_on_events(ArrayList<Used_vehicleStr> used_vehicles) {

        ArrayList<Used_vehicleStr> result = null;
        if (used_vehicles == null) return null;
        if (used_vehicles.size() == 0) return null;
        Used_vehicleStr lastused_vehicle = null;
        for(int i = 0;i < used_vehicles.size();i++) {
            Used_vehicleStr used_vehicle = used_vehicles.get(i);
            if (lastused_vehicle == null) {
                myLog("used_vehicle = " + CAccessories.DatetoyyyyMMddHHmm(used_vehicle.start_work));
                if (result == null) result = new ArrayList<Used_vehicleStr>();
                result.add(used_vehicle);
            }
            else if ((!lastused_vehicle.start_work.equals(used_vehicle.start_work)) || (!lastused_vehicle.end_of_workday.equals(used_vehicle.end_of_workday))) {
                if (result == null) result = new ArrayList<Used_vehicleStr>();
                result.add(used_vehicle);
                myLog("used_vehicle = " + CAccessories.DatetoyyyyMMddHHmm(used_vehicle.start_work));
            }
            // The next entry is compared with a clone of this one.
            lastused_vehicle = (Used_vehicleStr) used_vehicle.clone();
        }
        return result;
    }

    /**
     * Handler(callback) binds to the looper of the calling thread. Here that is the main thread
     * from onCreate, so handleMessage may touch views.
     */
    private Handler createhandlerforthis() {
        myLog("createhandlerforthis");
        if (handler != null) return handler;
        Handler.Callback callback = new MyCallback();
        return new Handler(callback);
    }
    class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what holds an enum ordinal set by the send helpers, which is mapped back through
            // the values array.
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
            myLog("handlerTypes = " + handlerTypes.name());
            try {
                switch (handlerTypes) {
                    case UsedVehicleIntervall: {
                        Start_EndTermStr start_endTerm = (Start_EndTermStr) msg.obj;
                        myLog("start_endTerm startterm = " + CAccessories.DatetoyyyyMMddHHmmss(start_endTerm.startterm) +
                                " endterm =" + CAccessories.DatetoyyyyMMddHHmmss(start_endTerm.endterm));
                        myLog("startterm = " + CAccessories.DatetoyyyyMMddHHmmss(startterm) +
                                " endterm =" + CAccessories.DatetoyyyyMMddHHmmss(endterm));
                        // In demo mode, a range that reaches outside the bounds is clamped to them
                        // instead of being ignored.
                        if (CGlobalDatas.DemoMode) {
                            if (start_endTerm.startterm.before(startterm))
                                start_endTerm.startterm = startterm;
                            if (start_endTerm.endterm.after(endterm))
                                start_endTerm.endterm = endterm;
                        }
                        // Outside demo mode, a range that reaches past either bound is ignored and
                        // the list stays as it is. The picker gives midnight UTC, so the range may
                        // start on the first day from its midnight.
                        if ((start_endTerm.startterm.getTimeInMillis() >= startterm.getTimeInMillis() / 86400000L * 86400000L) && (!start_endTerm.endterm.after(endterm))) {
                            myLog("!start_endTerm.startterm.before");
                            ArrayList<Used_vehicleStr> vehicles = new ArrayList<Used_vehicleStr>();
                            // The walk goes through the raw global list in order. An entry is
                            // added when it starts at or after the range start. The walk stops
                            // after the first entry that ends past the range end, and that entry
                            // is still added if it starts in range.
                            for (int i = 0; i < MGlobalDriverData.vehicles_base_on_events.size(); i++) {
                                Used_vehicleStr used_vheicle = (Used_vehicleStr) MGlobalDriverData.vehicles_base_on_events.get(i);
                                if (!used_vheicle.start_work.before(start_endTerm.startterm))
                                    vehicles.add(used_vheicle);
                                if (used_vheicle.end_of_workday.after(start_endTerm.endterm))
                                    break;
                            }
                            // If nothing matches, the list and summary stay as they are. Otherwise
                            // the summary shows the picked range as its bounds, not the first and
                            // last listed days.
                            if (vehicles.size() != 0) {
                                vehicles = reorder_vehicles_base_on_events(vehicles);
                                showsumkm(vehicles, start_endTerm.startterm, start_endTerm.endterm);
                                // A new adapter replaces the old one on the same ListView.
                                ShowDrivingTimes_Adapter showDrivingTimes_adapter = new ShowDrivingTimes_Adapter(ShowDrivingTimes.this, vehicles);

                                ListView listView = (ListView) findViewById(R.id.drivingtimes_ListView);

                                if ((listView != null) && (vehicles != null)) {
                                    listView.setAdapter(showDrivingTimes_adapter);
                                    showDrivingTimes_adapter.notifyDataSetChanged();
                                    showDrivingTimes_adapter.notifyDataSetInvalidated();
                                    ;
                                    listView.invalidate();
                                }
                            }
                        }
                    }
                    break;
                    case Introduce: {
                        // Any earlier voice is destroyed first, so repeated Introduce messages
                        // keep only one voice instance alive.
                        if (text_to_google_voice != null) text_to_google_voice.onDestroy();
                        text_to_google_voice = null;

                        text_to_google_voice = new Text_To_Google_Voice(context,
                                handler,
                                MiniGlobalDatas.database,
                                MiniGlobalDatas.handlerMiniManagerService);

                        // Speech runs off the main thread. The voice is read once, and the second
                        // call is skipped once onDestroy has cleared or replaced the field.
                        new Thread(new Runnable() {
                            public void run() {
                                Text_To_Google_Voice voice = text_to_google_voice;
                                if (voice != null)
                                    voice.text_to_speech(getString(R.string.Driving_times_in_the_last_28_days_or_in_the_set_time_interval), Locale.getDefault().getLanguage(), Gender.female, 100);
                                if ((voice != null) && (voice == text_to_google_voice))
                                    voice.text_to_speech(getString(R.string.Driving_times_are_linked_to_working_days), Locale.getDefault().getLanguage(), Gender.female, 100, true);
                            };
                        }).start();
                    }
                    break;
                    default:
                        break;
                 }
            } catch (Exception ex) {
                // errors while handling a message are ignored
            };
            // Every message is reported as handled, including unknown types and messages whose
            // handling threw.
            return true;
        }
    }



    //---------------------------Hemfixade rutiner ------------------------------------------------------

    private void showsumkm(ArrayList<Used_vehicleStr> used_vehicles, Calendar startterm, Calendar endterm) {

        if (used_vehicles == null) return;

        // This holds the total passed to SecToTime. For example, days of 32400 and 14400 sum to
        // 46800.
        int DailyDrivingTime_sum = 0;

        for(int i = 0;i < used_vehicles.size(); i++) {
            Used_vehicleStr used_vehicle = used_vehicles.get(i);
            DailyDrivingTime_sum+= used_vehicle.DailyDrivingTime;
        }

        myLog("startterm = " + CAccessories.DatetoyyyyMMddHHmmss(startterm), " endterm = " + CAccessories.DatetoyyyyMMddHHmmss(endterm));

        // 24 is the fallback used when no driver event list exists, the same fallback the adapter
        // uses. The code chosen sets the time zone for both summary times.
        int countrycode = 24;
        if (CGlobalDatas.createdrivereventlist != null) countrycode = CGlobalDatas.createdrivereventlist.CountryCode;

        TextView start_work = (TextView)findViewById(R.id.sumstart_work);
        String text = CAccessories.DatetoMMdd(startterm, Locale.getDefault(), CToolUtc.GetTimeZone(countrycode)).concat(" ").concat(CAccessories.DatetoHHmm(startterm, Locale.getDefault(), CToolUtc.GetTimeZone(countrycode)));
        start_work.setText(text);

        TextView end_of_workday = (TextView)findViewById(R.id.sumend_of_workday);
        text = CAccessories.DatetoMMdd(endterm, Locale.getDefault(), CToolUtc.GetTimeZone(countrycode)).concat(" ").concat(CAccessories.DatetoHHmm(endterm, Locale.getDefault(), CToolUtc.GetTimeZone(countrycode)));
        end_of_workday.setText(text);

        TextView daily_drivingtime = (TextView)findViewById(R.id.sumdaily_drivingtimes);
        text = CAccessories.SecToTime(DailyDrivingTime_sum);
        daily_drivingtime.setText(text);

    }

    /**
     * msg.what carries the ordinal that MyCallback maps back to the enum.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes handlerTypes) {
        if (handler == null) return;
        Message msg = handler.obtainMessage();
        msg.what = handlerTypes.ordinal();
        handler.sendMessage(msg);
    }

    private void sendmessagetohandler(CGlobalHandlerTypes handlerTypes, Start_EndTermStr start_endTerm) {
        if (handler == null) return;
        Message msg = handler.obtainMessage();
        msg.what = handlerTypes.ordinal();
        msg.obj = start_endTerm;
        handler.sendMessage(msg);
    }

    /**
     * The service handler lives in MiniGlobalDatas. When it is absent, nothing is sent.
     */
    private void sendmessagetoservicehandler(CGlobalHandlerTypes handlerTypes, String logstr) {
        if (MiniGlobalDatas.handlerMiniManagerService == null) return;
        Message msg = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        msg.what = handlerTypes.ordinal();
        msg.obj = logstr;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
    }

    /**
     * This logs only to Log.e, while myLog also writes through CAccessories.myLog.
     */
    private void myLoge(String text) {
        if (!debug) return;
        myLoge(group, text);
    }

    private void myLog(String text) {
        if (!debug) return;
        if (text == null) text = "null";
        myLoge(group,text);
        CAccessories.myLog(group, text);
    }

    /**
     * Unlike the other helpers, this one logs even when debug is false.
     */
    private void myLogAlways(String text) {
        if (text == null) text = "null";
        Log.e(group,text);
        CAccessories.myLog(group, text);
    }

    private void myLoge(String group, String text) {
        if (!debug) return;
        Log.e(group,text);
    }

    private void myLog(String group, String text) {
        if (!debug) return;
        Log.e(group,text);
        CAccessories.myLog(group, text);
    }

    private void myLog(String group, TachographTimeEventStr tachographTimeEventStr) {
        if (!debug) return;
        // A null event logs just the group string through the one-argument myLog.
        if (tachographTimeEventStr == null) {myLog(group); return;}
        myLog(group.concat(" driver_id = ").concat(String.valueOf(tachographTimeEventStr.DriverId)).concat(" tachographtime =").concat(LAccessories.DatetoyyyyMMddHHmmss(tachographTimeEventStr.tachographtime)).concat(" card_statement = ").concat(tachographTimeEventStr.cardStatements.name()).concat(" driverEventType = ").concat(String.valueOf(tachographTimeEventStr.driverEventType.name())).concat(" duration = ").concat(String.valueOf(tachographTimeEventStr.duration)));
    }

    /**
     * This class's tag goes first and the caller's group second.
     */
    private void myLog(String group, MAETRstr aetrLog) {
        if (!debug) return;
        MAccessories.myLog(this.group,group,aetrLog);
    }


}
