/*
 * Shows the vehicles a driver used, day by day, with the total kilometres and the first and last
 * times of the shown period, and lets the user narrow or widen that period. Data comes from the
 * shared list MGlobalDriverData.vehicles_base_on_events in onCreate, and later through messages on
 * one Handler whose callback runs every list update; that handler is also published in
 * MiniGlobalDatas.handlertoenduser so code outside this class can post to it. A picked date range
 * inside the loaded span is filtered locally, while a range reaching beyond it is sent to the
 * service handler and a waiting popup is shown until UsedVehiclesReady arrives. An introduction
 * can be spoken on a background thread, and the activity's resources are forced to the language
 * kept in MSettings.
 */
package eu.renvirel.wtcd.minimanager.Others;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import eu.renvirel.stygy.commonlibrary.Cpagehandler.Popup_waiting_for_endofprocess;
import eu.renvirel.stygy.commonlibrary.Miki.WaterMarkLinearLayout;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UsedVehicles  extends AppCompatActivity {
    /**
     * The activity's only message handler, created once in onCreate and cleared in onDestroy.
     * Every send helper does nothing once it is null, so no message is queued after the activity
     * is gone.
     */
    Handler handler = null;
    /**
     * Span of the data loaded in onCreate: the first entry's start_work and the last entry's
     * end_of_workday. The date picker is bounded by it, and UsedVehicleIntervall uses it to choose
     * between local filtering and a server request. UsedVehiclesReady does not update it.
     */
    Calendar startterm = null;
    Calendar endterm = null;
    Context context = null;
    /**
     * Current speaker for the introduction. It is replaced on each Introduce and released in
     * onDestroy, and the speech thread compares against it to stop early.
     */
    Text_To_Google_Voice text_to_google_voice = null;

    /**
     * Gates most of the logging below; the value is copied once, when the activity object is
     * built.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    String group = "UsedVehicles";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();//hide the title bar
        setContentView(R.layout.activity_used_vehicles);
        WaterMarkLinearLayout mWaterMarkRelativeLayout = findViewById(R.id.usedvehicles_container);
        // Demo mode stays on only while debug text display is enabled. Otherwise it is switched
        // off globally here, before the watermark and the Introduce check below read it.
        if(!CGlobalDatas.showdebugtext){
            CGlobalDatas.DemoMode = false;
        }
        mWaterMarkRelativeLayout.EnableShowDemo(CGlobalDatas.DemoMode);
        context = this;
        // The handler must exist before the adapter below is built, because the adapter receives
        // the handler field and would otherwise get null.
        MiniGlobalDatas.handlertoenduser = createhandlerforthis();

        if (MGlobalDriverData.vehicles_base_on_events != null) {

            UsedVehiclesAdapter usedVehiclesAdapter = new UsedVehiclesAdapter(this, MGlobalDriverData.vehicles_base_on_events, handler);

            ListView lsvlist = findViewById(R.id.usedvehicles_ListView);
            if (lsvlist != null) {
                if (MGlobalDriverData.vehicles_base_on_events != null) {
                    lsvlist.setAdapter(usedVehiclesAdapter);
                    usedVehiclesAdapter.notifyDataSetChanged();
                    usedVehiclesAdapter.notifyDataSetInvalidated();
                    lsvlist.invalidate();
                }
            }

            // Only dumps every entry to the log when debug is on.
            myLog_Used_vehicleStr(MGlobalDriverData.vehicles_base_on_events);
            if (MGlobalDriverData.vehicles_base_on_events == null) {
                return;
            }
            // Reading get(0) needs at least one entry, and the span is only correct when the
            // entries run in time order.
            startterm = ((Used_vehicleStr) MGlobalDriverData.vehicles_base_on_events.get(0)).start_work;
            endterm = ((Used_vehicleStr) MGlobalDriverData.vehicles_base_on_events.get(MGlobalDriverData.vehicles_base_on_events.size() - 1)).end_of_workday;

            myLog("startterm = " + CAccessories.DatetoyyyyMMddHHmmss(startterm) + " endterm = " + CAccessories.DatetoyyyyMMddHHmmss(endterm));
            showsumkm(MGlobalDriverData.vehicles_base_on_events, startterm, endterm);
            // In demo mode the spoken introduction starts by itself as soon as the screen opens.
            if (CGlobalDatas.DemoMode) {
                sendmessagetohandler(CGlobalHandlerTypes.Introduce);
            }

        }

    }

    /**
     * Totals daily_km over all given entries and writes the total and the two bounds to the
     * summary row. The bounds are shown as passed, so after local filtering they are the requested
     * dates rather than the entries' own times.
     */
    private void showsumkm(ArrayList vehicles_base_on_events, Calendar startterm2, Calendar endterm2) {
        if (vehicles_base_on_events == null) {
            return;
        }
        double sumkm = 0;
        for (int i = 0; i < vehicles_base_on_events.size(); i++) {
            sumkm += ((Used_vehicleStr) vehicles_base_on_events.get(i)).daily_km;
        }
        myLog("startterm = " + CAccessories.DatetoyyyyMMddHHmmss(startterm2) + " endterm = " + CAccessories.DatetoyyyyMMddHHmmss(endterm2));

        // Whole numbers with grouping: a total of 1234.6 km is shown as 1,235, with the separator
        // following the default locale.
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String sumkmString = formatter.format(sumkm);

        TextView tv1 = findViewById(R.id.sumstart_work);
        String dates = CAccessories.DatetoMMdd(startterm2, Locale.getDefault(), TimeZone.getDefault()) + " " + CAccessories.DatetoHHmm(startterm2, Locale.getDefault(), TimeZone.getDefault());
        tv1.setText(dates);

        TextView tv2 = findViewById(R.id.sumend_of_workday);
        String dates2 = CAccessories.DatetoMMdd(endterm2, Locale.getDefault(), TimeZone.getDefault()) + " " + CAccessories.DatetoHHmm(endterm2, Locale.getDefault(), TimeZone.getDefault());
        tv2.setText(dates2);

        TextView tv3 = findViewById(R.id.sumdaily_km);
        tv3.setText(sumkmString);

    }

    /**
     * Returns at once when onCreate loaded no data, since the picker needs both bounds.
     */
    public void clickfromto(View view) {
        if (startterm == null || endterm == null) {
            return;
        }
        myLog("clickfromto");

        MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();

        CalendarConstraints.Builder mcCalendarConstraints = new CalendarConstraints.Builder();
        // These limits bound the months the picker can scroll to. Days outside the span but within
        // those months can still be chosen, so the handler checks the range again.
        mcCalendarConstraints.setStart(startterm.getTimeInMillis());
        mcCalendarConstraints.setEnd(endterm.getTimeInMillis());
        builder.setCalendarConstraints(mcCalendarConstraints.build());

        String salectdateInterval =
                getString(eu.renvirel.aetrcontrolminimanagerlibrary.R.string.Select_a_date_range).toUpperCase();

        builder.setTitleText(salectdateInterval);
        final MaterialDatePicker<Pair<Long, Long>> materialDatePicker = builder.build();
        materialDatePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
            @Override
            public void onPositiveButtonClick(Pair<Long, Long> selection) {

                // The picker returns the chosen days as millisecond instants. They are turned into
                // Calendars and posted to this activity's own handler, so all list updates run in
                // MyCallback.
                Date dateStartFormat = new Date(selection.first);
                Date dateFinishFormat = new Date(selection.second);

                DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
                myLog("result = " + df.format(dateStartFormat.getTime()) + " - " + df.format(dateFinishFormat.getTime()));

                Start_EndTermStr start_endTermStr = new Start_EndTermStr(CAccessories.DateToCalendar(dateStartFormat), CAccessories.DateToCalendar(dateFinishFormat));
                sendmessagetohandler(CGlobalHandlerTypes.UsedVehicleIntervall, start_endTermStr);

            }

        });
        materialDatePicker.show(getSupportFragmentManager(), materialDatePicker.toString());

    }

    /**
     * Posts Introduce instead of speaking directly, so any earlier speaker is released along the
     * same path.
     */
    public void onclickintroduce(View view) {
        sendmessagetohandler(CGlobalHandlerTypes.Introduce);
    }

    /**
     * Ends the activity with RESULT_OK and the extra message set to start_web_service. The
     * activity that started this one for a result decides what to do with it.
     */
    public void clickwebservice(View view) {
        Intent intent = new Intent();
        intent.putExtra("message", "start_web_service");
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    protected void onDestroy() {
        // Releases the speaker first. Nulling the field also makes a running speech thread skip
        // its remaining sentences.
        if (text_to_google_voice != null) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;
        // When this activity has a handler, the global reference is cleared so code outside no
        // longer posts into the destroyed activity.
        if (handler != null) {
            if (MiniGlobalDatas.handlertoenduser != null) {
                MiniGlobalDatas.handlertoenduser = null;
            }
        }
        if (handler != null) {
            // Drops queued messages, such as a pending Introduce or range request, before the
            // handler is nulled.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        System.gc();
        super.onDestroy();
    }

    /**
     * Handles every message of this activity on the handler's thread. That is the main thread,
     * because the handler is created in onCreate without a Looper argument.
     */
    class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            CGlobalHandlerTypes handlerTypes;
            // msg.what must be an ordinal of CGlobalHandlerTypes, as every send helper here sets
            // it. Any other value would throw out of the array lookup.
            handlerTypes = CGlobalHandlerTypes.values[msg.what];

            myLog("handlerTypes = " + handlerTypes.name());
            ArrayList<Used_vehicleStr> used_vehicles = null;
            UsedVehiclesAdapter usedVehiclesAdapter = null;
            ListView lsvlist = null;
            // Types not listed fall through to the final return true, so every message counts as
            // handled.
            switch (handlerTypes) {
                case Introduce:
                    try {
                        // Releasing the earlier speaker first makes an earlier introduction stop
                        // at its next sentence check.
                        if (text_to_google_voice != null) {
                            text_to_google_voice.onDestroy();
                        }
                        text_to_google_voice = null;
                        text_to_google_voice = new Text_To_Google_Voice(context, handler, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);

                        // Speech runs on a separate thread. It keeps its own speaker and every call
                        // checks that the field still holds it, because onDestroy or a new
                        // Introduce can null or replace it while the thread is running.
                        final Text_To_Google_Voice speaker = text_to_google_voice;
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                // Each sentence is spoken only while this thread's speaker is
                                // still the current one. The last call passes an extra true flag
                                // that the other four do not.
                                Integer messagedelay = 100;
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.List_of_vehicles_used_in_the_last_28_days_or_in_the_set_time_interval), Locale.getDefault().getLanguage(), Gender.female, messagedelay);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.On_working_days_when_which_vehicle_was_used_and_how_much_was_driven), Locale.getDefault().getLanguage(), Gender.female, messagedelay);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.The_information_on_your_driver_card_may_limit_the_accuracy_of_the_statement), Locale.getDefault().getLanguage(), Gender.female, messagedelay);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.Keeping_your_card_in_the_tachograph_for_several_days_and_not_entering_the_country_code_at_the_end_of_the_working_day_will_prevent_accurate_reporting), Locale.getDefault().getLanguage(), Gender.female, messagedelay);
                                }
                                if (text_to_google_voice == speaker) {
                                    speaker.text_to_speech(getString(R.string.It_is_not_possible_to_determine_the_mileage_only_on_the_basis_of_the_driver_card_in_the_case_of_staff_driving), Locale.getDefault().getLanguage(), Gender.female, messagedelay, true);
                                }
                            }
                        };
                        Thread mythread = new Thread(r);
                        mythread.start();
                    } catch (Exception ex) {
                        // ignored
                    }
                    return true;
                case UsedVehiclesReady:
                    try {
                        // Tells the waiting popup it may close. It is set before the empty check,
                        // so the popup also ends when the request returned nothing.
                        Popup_waiting_for_endofprocess.stopthisactivity = true;

                        used_vehicles = (ArrayList<Used_vehicleStr>) msg.obj;
                        if (used_vehicles == null || used_vehicles.size() == 0) {
                            return true;
                        }
                        // These locals shadow the fields, so the fields keep the span loaded in
                        // onCreate and later range checks still compare against it.
                        Calendar startterm = used_vehicles.get(0).start_work;
                        Calendar endterm = used_vehicles.get(used_vehicles.size() - 1).end_of_workday;
                        showsumkm(used_vehicles, startterm, endterm);

                        usedVehiclesAdapter = new UsedVehiclesAdapter(UsedVehicles.this, used_vehicles, handler);

                        lsvlist = findViewById(R.id.usedvehicles_ListView);
                        if (lsvlist != null) {
                            // The adapter is attached only while the shared list from onCreate
                            // exists, even though it shows the list received in the message.
                            if (MGlobalDriverData.vehicles_base_on_events != null) {
                                lsvlist.setAdapter(usedVehiclesAdapter);
                                usedVehiclesAdapter.notifyDataSetChanged();
                                usedVehiclesAdapter.notifyDataSetInvalidated();
                                lsvlist.invalidate();
                            }
                        }

                    } catch (Exception ex) {
                        // ignored
                    }
                    return true;
                case UsedVehicleIntervall:
                    try {

                        Start_EndTermStr start_endTerm = (Start_EndTermStr) msg.obj;
                        myLog("start_endTerm startterm = " + CAccessories.DatetoyyyyMMddHHmmss(start_endTerm.startterm) + " endterm =" + CAccessories.DatetoyyyyMMddHHmmss(start_endTerm.endterm));
                        myLog("startterm = " + CAccessories.DatetoyyyyMMddHHmmss(startterm) + " endterm =" + CAccessories.DatetoyyyyMMddHHmmss(endterm));
                        // In demo mode the requested range is clamped to the loaded span. A
                        // request from the 1st to the 30th over data from the 5th to the 20th
                        // becomes the 5th to the 20th, so the next check is false and no server
                        // request is made.
                        if (CGlobalDatas.DemoMode) {
                            if (start_endTerm.startterm.before(startterm)) {
                                start_endTerm.startterm = startterm;
                            }
                            if (start_endTerm.endterm.after(endterm)) {
                                start_endTerm.endterm = endterm;
                            }
                        }

                        // A range reaching outside the loaded span in either direction is fetched
                        // from the service. The list is emptied with a null adapter and the popup
                        // flag is cleared before the popup starts; UsedVehiclesReady later fills
                        // the list and sets the flag again.
                        if (start_endTerm.startterm.before(startterm) || start_endTerm.endterm.after(endterm)) {
                            myLog("data from server");

                            sendmessagetohandlerMiniManagerService(CGlobalHandlerTypes.UsedVehicleIntervall, start_endTerm);
                            usedVehiclesAdapter = new UsedVehiclesAdapter(UsedVehicles.this, null, handler);

                            lsvlist = findViewById(R.id.usedvehicles_ListView);
                            if (lsvlist != null) {
                                if (MGlobalDriverData.vehicles_base_on_events != null) {
                                    lsvlist.setAdapter(usedVehiclesAdapter);
                                    usedVehiclesAdapter.notifyDataSetChanged();
                                    usedVehiclesAdapter.notifyDataSetInvalidated();
                                    lsvlist.invalidate();
                                }
                            }
                            Popup_waiting_for_endofprocess.stopthisactivity = false;

                            Intent intent = new Intent(UsedVehicles.this, Popup_waiting_for_endofprocess.class);
                            startActivity(intent);

                        } else {

                            myLog("!start_endTerm.startterm.before");

                            // Local filter: entries starting before the requested start are
                            // skipped, and the loop stops after the first entry ending past the
                            // requested end. That entry is still kept if it passed the start test.
                            // For entries on days 1 to 5 and a request from day 2 00:00 to day 3
                            // 00:00, day 1 is skipped, days 2 and 3 are kept, and day 3 ends after
                            // the limit, so the loop stops there.
                            used_vehicles = new ArrayList<Used_vehicleStr>();
                            for (int i = 0; i < MGlobalDriverData.vehicles_base_on_events.size(); i++) {
                                Used_vehicleStr used_vehicle = (Used_vehicleStr) MGlobalDriverData.vehicles_base_on_events.get(i);
                                if (!used_vehicle.start_work.before(start_endTerm.startterm)) {
                                    used_vehicles.add(used_vehicle);
                                }
                                if (used_vehicle.end_of_workday.after(start_endTerm.endterm)) {
                                    break;
                                }

                            }
                            // An empty result leaves the previous list and totals on screen.
                            if (used_vehicles.size() == 0) {
                                return true;
                            }

                            showsumkm(used_vehicles, start_endTerm.startterm, start_endTerm.endterm);

                            usedVehiclesAdapter = new UsedVehiclesAdapter(UsedVehicles.this, used_vehicles, handler);

                            lsvlist = findViewById(R.id.usedvehicles_ListView);
                            if (lsvlist != null) {
                                if (MGlobalDriverData.vehicles_base_on_events != null) {
                                    lsvlist.setAdapter(usedVehiclesAdapter);
                                    usedVehiclesAdapter.notifyDataSetChanged();
                                    usedVehiclesAdapter.notifyDataSetInvalidated();
                                    lsvlist.invalidate();
                                }
                            }
                        }

                    } catch (Exception ex) {
                        // ignored
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Returns the existing handler when there is one, so repeated calls never create a second
     * handler.
     */
    private Handler createhandlerforthis() {
        myLog("createhandlerforthis");
        if (handler != null) {
            return handler;
        }
        MyCallback callback = new MyCallback();
        handler = new Handler(callback);

        return handler;
    }

    /**
     * Both overloads post to this activity's own handler. The ordinal of the type goes in what,
     * matching the lookup in MyCallback.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes handlerTypes) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = handlerTypes.ordinal();
        handler.sendMessage(msg);
    }

    private void sendmessagetohandler(CGlobalHandlerTypes handlerTypes, Start_EndTermStr start_endTerm) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = handlerTypes.ordinal();
        msg.obj = start_endTerm;
        handler.sendMessage(msg);
    }

    /**
     * The service senders check this activity's handler, not the service's, so nothing is sent
     * after onDestroy. They need MiniGlobalDatas.handlerMiniManagerService to be set.
     */
    private void sendmessagetohandlerMiniManagerService(CGlobalHandlerTypes handlerTypes) {
        if (handler == null) {
            return;
        }
        Message msg = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        msg.what = handlerTypes.ordinal();
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
    }

    private void sendmessagetohandlerMiniManagerService(CGlobalHandlerTypes handlerTypes, Start_EndTermStr start_endTerm) {
        if (handler == null) {
            return;
        }
        Message msg = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        msg.what = handlerTypes.ordinal();
        msg.obj = start_endTerm;

        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
    }

    /**
     * Wraps the base context before the activity uses it, so string and layout resources resolve
     * in the language chosen in MSettings.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(updateBaseContextLocale(base));
    }

    /**
     * When no language is stored, the device language is used and stored so later screens pick the
     * same one. Locale.setDefault changes the default for the whole process, which also affects
     * the Locale.getDefault() calls in this class.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = MSettings.LocalLanguage;
        if (language == null) {
            language = Locale.getDefault().getLanguage();
            MSettings.LocalLanguage = language;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        // Copies the current configuration and builds a new context from it; the original
        // context's resources are left as they were.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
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
     * Logs to Logcat only, under the group tag.
     */
    private void myLoge(String functionsname) {
        if (debug == false) {
            return;
        }
        myLoge(group, functionsname);
    }

    /**
     * Writes to Logcat under the group tag and also passes the line to CAccessories.myLog. A null
     * text is logged as the word null.
     */
    private void myLog(String functionsname) {
        if (debug == false) {
            return;
        }
        if (functionsname == null) {
            functionsname = "null";
        }
        myLoge(group, functionsname);
        CAccessories.myLog(group, functionsname);
    }

    /**
     * Logs even when debug is off.
     */
    private void myLogAlways(String functionsname) {
        if (functionsname == null) {
            functionsname = "null";
        }
        Log.e(group, functionsname);
        CAccessories.myLog(group, functionsname);
    }

    private void myLoge(String TAG, String functionsname) {
        if (debug == false) {
            return;
        }
        Log.e(TAG, functionsname);
    }

    private void myLog(String TAG, String functionsname) {
        if (debug == false) {
            return;
        }
        Log.e(TAG, functionsname);
        CAccessories.myLog(TAG, functionsname);
    }

    /**
     * Logs each entry with its index as the label; a null list logs a notice instead.
     */
    private void myLog_Used_vehicleStr(ArrayList used_vehicles) {
        if (used_vehicles == null) {
            myLog("Used_vehicles is empty");
            return;
        }
        for (int i = 0; i < used_vehicles.size(); i++) {
            Used_vehicleStr used_vehicle = (Used_vehicleStr) used_vehicles.get(i);
            myLog(String.valueOf(i), used_vehicle);
        }
    }

    /**
     * Builds one line per entry and skips the fields that are null. It does not check debug
     * itself, but the final myLog call drops the line when debug is off.
     */
    private void myLog(String TAG, Used_vehicleStr used_vehicleStr) {
        String Used_vehicle = "Used_vehicle_";
        Used_vehicle = Used_vehicle.concat(TAG).concat(":");
        if (used_vehicleStr.start_work != null) {
            Used_vehicle = Used_vehicle.concat(" start_work:").concat(CAccessories.DatetoyyyyMMddHHmmss(used_vehicleStr.start_work));
        }
        if (used_vehicleStr.VehicleRegistrationNumber_trimmed != null) {
            Used_vehicle = Used_vehicle.concat(" VehicleRegistrationNumber_trimmed:").concat(used_vehicleStr.VehicleRegistrationNumber_trimmed);
        }
        Used_vehicle = Used_vehicle.concat(" startodometer:").concat(String.valueOf(used_vehicleStr.startodometer));
        if (used_vehicleStr.end_of_workday != null) {
            Used_vehicle = Used_vehicle.concat(" end_of_workday:").concat(CAccessories.DatetoyyyyMMddHHmmss(used_vehicleStr.end_of_workday));
        }
        Used_vehicle = Used_vehicle.concat(" stopodomeret:").concat(String.valueOf(used_vehicleStr.stopodomeret));
        Used_vehicle = Used_vehicle.concat(" daily_km:").concat(String.valueOf(used_vehicleStr.daily_km));
        Used_vehicle = Used_vehicle.concat(" DailyDrivingTime:").concat(String.valueOf(CAccessories.SecToTime(used_vehicleStr.DailyDrivingTime)));

        if (used_vehicleStr.daily_kmfault != null) {
            Used_vehicle = Used_vehicle.concat(" daily_kmfault:").concat(used_vehicleStr.daily_kmfault);
        }
        Used_vehicle = Used_vehicle.concat("\t\n");

        myLog(Used_vehicle);
    }

    /**
     * A null event logs only the label.
     */
    private void myLog(String TAG, TachographTimeEventStr tachographTimeEvent) {
        if (debug == false) {
            return;
        }
        if (tachographTimeEvent == null) {
            myLog(TAG);
            return;
        }
        String line = TAG;
        line = line.concat(" driver_id = ").concat(String.valueOf(tachographTimeEvent.DriverId));
        line = line.concat(" tachographtime =").concat(LAccessories.DatetoyyyyMMddHHmmss(tachographTimeEvent.tachographtime));
        line = line.concat(" card_statement = ").concat(tachographTimeEvent.cardStatements.name());
        line = line.concat(" driverEventType = ").concat(String.valueOf(tachographTimeEvent.driverEventType.name()));
        line = line.concat(" duration = ").concat(String.valueOf(tachographTimeEvent.duration));
        myLog(line);
    }

    /**
     * Hands the record and both labels to MAccessories.myLog.
     */
    private void myLog(String TAG, MAETRstr maetRstr) {
        if (debug == false) {
            return;
        }
        MAccessories.myLog(group, TAG, maetRstr);
    }

}
