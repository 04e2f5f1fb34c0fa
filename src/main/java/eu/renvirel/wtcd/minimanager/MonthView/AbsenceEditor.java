/*
 * Shows a month calendar of work periods and absences, lets the user pick a day, edits the absence
 * for that day through Set_Day_off, and writes the returned range into the global holiday list.
 * onCreate builds the period list from vehicle events, passes it through Add_possible_vacation and
 * creates the first MonthView. Arrow clicks and other events are posted as CGlobalHandlerTypes
 * ordinals to one main-looper handler, which rebuilds the MonthView or opens Set_Day_off.
 * onActivityResult updates CGlobalDatas.Holidays day by day, forwards each change to the service
 * handler, then posts Show_prg_closed_data so the merged periods come back as Set_workPeriods.
 */
package eu.renvirel.wtcd.minimanager.MonthView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatTextView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Used_vehicleStr;
import eu.renvirel.stygy.commonlibrary.CInternet.Prg_closed_Str;
import eu.renvirel.stygy.commonlibrary.MonthView.Absence_type;
import eu.renvirel.stygy.commonlibrary.MonthView.HolidayStr;
import eu.renvirel.stygy.commonlibrary.nation_holiday;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AbsenceEditor extends Activity {
    /**
     * Passed to startActivityForResult and matched in onActivityResult to recognise the
     * Set_Day_off result.
     */
    public static final int REQUEST_CODE_DAY_OFF = 5476;


    /**
     * Static, so it outlives a single activity instance; createhandler reuses it while non-null
     * and onDestroy clears it.
     */
    public static Handler AbsenceEditor_handler = null;
    /**
     * Click debounce flag shared by both month arrows: it is set on a click and cleared by a
     * helper thread one second later, and clicks in between are ignored.
     */
    private Boolean Prell = false;


    private MonthView monthView;
    private FrameLayout monthViewContainer;
    /**
     * Periods drawn by MonthView; it can be null when no vehicle event qualifies, and
     * Set_workPeriods replaces it.
     */
    private List<WorkPeriod> workPeriods = null;
    private Context context = null;
    /**
     * Private copy of CGlobalDatas.nation_holidays taken in onCreate; it stays null when the
     * global list is null, and Is_Day_off and Add_possible_vacation read it.
     */
    private ArrayList<nation_holiday> nation_holidays = null;


    /**
     * Gates every logging helper except myLogAlways.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    String group = "AbsenceEditor";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absence_editor);

        // Locks the screen to the orientation the activity started in, while still allowing the
        // sensor to flip it upside down; onDestroy releases the lock.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        context = this;
        if (CGlobalDatas.nation_holidays != null) {
            nation_holidays = new ArrayList<nation_holiday>(CGlobalDatas.nation_holidays);
        }
        // Publishes this screen's handler globally so other components can post messages to it.
        MiniGlobalDatas.handlertoenduser = createhandler();
        ImageView current_month_left = findViewById(R.id.id_current_month_left);
        current_month_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap within the debounce second returns here, so one burst of taps moves
                // only one month.
                if (Prell) return;
                Prell = true;
                sendmessagetohandler(CGlobalHandlerTypes.Current_month_left);
                // The helper thread only waits and resets the flag; the month change itself runs
                // on the main thread through the handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                }).start();

            }
        });
        ImageView current_month_right = findViewById(R.id.id_current_month_right);
        current_month_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Prell) return;
                Prell = true;
                sendmessagetohandler(CGlobalHandlerTypes.Current_month_right);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        Prell = false;
                    }
                }).start();
            }

        });

        // The spinner holds fixed placeholder options, and a selection is only logged.
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        String[] items = new String[]{"Option 1", "Option 2", "Option 3"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Az aktuálisan választott elem
                String selectedItem = parent.getItemAtPosition(position).toString();
                myLog("selectedItem:" + selectedItem);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
// Nem történt választás
                myLog("selectedItem onNothingSelected");
            }
        });

        spinner.setAdapter(adapter);

        LinearLayout set_new_absence_layout = findViewById(R.id.set_new_absence);
        // The new-absence panel starts hidden, and nothing in this class shows it again.
        set_new_absence_layout.setVisibility(View.GONE);

        Locale locale = Locale.getDefault();
        // Changes the process-wide default time zone, so every later Calendar.getInstance()
        // without an explicit zone uses it, including the ones in onActivityResult.
        TimeZone time_zone = TimeZone.getTimeZone("Europe/Budapest");
        TimeZone.setDefault(time_zone);
        monthViewContainer = findViewById(R.id.monthViewContainer);
        // The vehicle-based list, possibly null, is handed to Add_possible_vacation together with
        // the national holidays, and its Result becomes the list shown.
        workPeriods = Add_vehicles_base_on_events(MGlobalDriverData.vehicles_base_on_events);
        workPeriods = new Add_possible_vacation(workPeriods, nation_holidays).Result;


        // The current instant in UTC decides the first month displayed, while the header text is
        // formatted in the Budapest zone.
        Calendar currentCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), locale);
        String indulo = CAccessories.Year_Month(currentCalendar, time_zone);


        AppCompatTextView current_month = findViewById(R.id.id_current_month);
        current_month.setText(indulo);


        // MonthView keeps this Calendar as its month; navigation later clones that field instead
        // of changing it.
        monthView = new MonthView(this, currentCalendar, workPeriods);


        monthViewContainer.addView(monthView);

    }//public void onCreate(Bundle savedInstanceState)

    @Override
    protected void onDestroy() {
        // Dropping queued messages keeps a pending month change or Set_workPeriods from touching
        // views of a destroyed activity.
        if (AbsenceEditor_handler != null) {
            AbsenceEditor_handler.removeCallbacksAndMessages(null);
        }
        // Clearing both references makes createhandler build a new handler next time and makes the
        // send helpers drop later messages.
        AbsenceEditor_handler = null;
        MiniGlobalDatas.handlertoenduser = null;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onDestroy();
    }

    /**
     * Returns null for a null or empty list. Otherwise it keeps only vehicles whose start_work
     * lies strictly between the two fixed instants built below, so the result can be an empty
     * list. Calendar months are zero-based, so MONTH 6 is the seventh month.
     */
    List<WorkPeriod> Add_vehicles_base_on_events(ArrayList<Used_vehicleStr> vehicles) {
        if ((vehicles == null) || (vehicles.size() <= 0)) {
            return null;
        }
        List<WorkPeriod> workPeriods = new ArrayList<WorkPeriod>();
        // Only the listed fields are set, so MILLISECOND keeps the value taken from the current
        // time when the calendar was created.
        Calendar version = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        version.set(Calendar.YEAR, 2023);
        version.set(Calendar.MONTH, 6);
        version.set(Calendar.DAY_OF_MONTH, 30);
        version.set(Calendar.HOUR_OF_DAY, 10);
        version.set(Calendar.MINUTE, 1);
        version.set(Calendar.SECOND, 0);

        Calendar last_version = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        last_version.set(Calendar.YEAR, 2023);
        last_version.set(Calendar.MONTH, 5);
        last_version.set(Calendar.DAY_OF_MONTH, 1);
        last_version.set(Calendar.HOUR_OF_DAY, 1);
        last_version.set(Calendar.MINUTE, 1);
        last_version.set(Calendar.SECOND, 0);
        for (int i = 0; i < vehicles.size(); i++) {
            Used_vehicleStr v = vehicles.get(i);
            if ((v.start_work.before(version)) && (v.start_work.after(last_version))) {

                workPeriods.add(new WorkPeriod(vehicles.get(i)));
            }
        }
        return workPeriods;
    }

    /**
     * Returns the existing static handler if there is one; otherwise it creates a handler bound to
     * the main looper, so every case may touch views directly.
     */
    private Handler createhandler() {

        if (AbsenceEditor_handler != null) {
            return AbsenceEditor_handler;
        }
        AbsenceEditor_handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.what carries the ordinal set by the send helpers, and it is mapped back to
                // the enum constant here.
                CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
                myLog("handlerTypes = " + handlerTypes.name());

                switch (handlerTypes) {
                    // The merge runs on a background thread, and its result comes back as a
                    // Set_workPeriods message, so the field swap and view rebuild happen on the
                    // main thread. merge_workPeriods_closed_days modifies the current list object
                    // in place.
                    case Show_prg_closed_data:
                        try {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    sendmessagetohandler(CGlobalHandlerTypes.Set_workPeriods,
                                            new Add_possible_vacation(merge_workPeriods_closed_days(workPeriods, CGlobalDatas.prg_closeds),
                                                    nation_holidays).Result);
                                }

                            }).start();

                        } catch (Exception e) {

                        }
                        break;
                    // Shows a warning that only has a confirm button, and that button does nothing
                    // beyond closing the dialog.
                    case Show_Prg_closed_warning:
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AbsenceEditor.this);
                            builder.setTitle(getString(R.string.warnings))
                                    .setMessage(R.string.please_read_your_card_so_we_can_provide_information)
                                    .setIcon(R.drawable.minimanager_icon96)
                                    .setCancelable(true)
                                    .setPositiveButton(R.string.Yes_I_see, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } catch (Exception e) {

                        }
                        break;
                    case Set_workPeriods:
                        try {
                            workPeriods = (List<WorkPeriod>) msg.obj;
                            if (monthView != null) {
                                // The month is cloned so the new view does not share its Calendar
                                // with the view being discarded.
                                Calendar month = (Calendar) monthView.month.clone();
                                monthView = new MonthView(context, month, workPeriods);
                                monthViewContainer.removeAllViews();
                                monthViewContainer.addView(monthView);
                            }
                        } catch (Exception e) {

                        }
                        break;
                    // msg.obj is the chosen day. A null day ends handling without dimming or
                    // opening anything.
                    case Send_display_position:
                        try {
                            Calendar selected_dt = (Calendar) msg.obj;
                            if (selected_dt == null) {
                                return;
                            }
                            if (monthView != null) {
                                Calendar currentCalendar = Calendar.getInstance();

                                Calendar calenadar;
                                synchronized (monthView.month) {
                                    calenadar = monthView.month;
                                }
                                // Only days of the displayed month are editable
                                if ((selected_dt.get(Calendar.YEAR) != calenadar.get(Calendar.YEAR)) ||
                                        (selected_dt.get(Calendar.MONTH) != calenadar.get(Calendar.MONTH))) {
                                    return;
                                }


                            }

                            LinearLayout container = findViewById(R.id.absence_editor_container);
                            // Dims the editor while Set_Day_off is open; onActivityResult restores
                            // full opacity, and the catch below does the same if opening fails.
                            container.setAlpha(.2f);

                            Intent intent = new Intent(AbsenceEditor.this, Set_Day_off.class);
                            // The day travels as epoch milliseconds, and the current absence type
                            // travels as its enum name; when there is no holiday list the name is
                            // the text NULL, which is also what Get_type returns for an unmatched
                            // day.
                            intent.putExtra("date", selected_dt.getTimeInMillis());
                            if (CGlobalDatas.Holidays == null) {
                                intent.putExtra("type", "NULL");
                            } else {
                                Absence_type type = Get_type(selected_dt);
                                myLog("Send_display_position type:" + type.name());
                                intent.putExtra("type", type.name());

                            }


                            startActivityForResult(intent, REQUEST_CODE_DAY_OFF);
                            myLog("Send_display_position:" + CAccessories.DatetoyyyyMMddHHmmss_ownlocale(selected_dt));

                        } catch (Exception e) {
                            View dimmed_container = findViewById(R.id.absence_editor_container);
                            if (dimmed_container != null) dimmed_container.setAlpha(1f);
                            myLogAlways("Send_display_position failed: " + e);
                        }
                        break;

                    case Current_month_left:
                        try {

                            if (monthView != null) {
                                // The clone is shifted rather than monthView.month itself.
                                // Subtracting one month from January gives December of the
                                // previous year.
                                Calendar current_month = (Calendar) monthView.month.clone();
                                current_month.add(Calendar.MONTH, -1);
                                myLog("current_month:" + CAccessories.DatetoyyyyMMddHHmmss_ownlocale(current_month) + " current_month_TimeZone:" + current_month.getTimeZone().getDisplayName());
                                AppCompatTextView current_month_text = findViewById(R.id.id_current_month);
                                current_month_text.setText(CAccessories.Year_Month(current_month, current_month.getTimeZone()));
                                monthView = new MonthView(context, current_month, workPeriods);
                                monthViewContainer.removeAllViews();
                                monthViewContainer.addView(monthView);
                            }
                        } catch (Exception e) {

                        }
                        break;
                    case Current_month_right:
                        try {
                            if (monthView != null) {
                                Calendar current_month = (Calendar) monthView.month.clone();
                                current_month.add(Calendar.MONTH, 1);
                                AppCompatTextView current_month_text = findViewById(R.id.id_current_month);
                                current_month_text.setText(CAccessories.Year_Month(current_month, current_month.getTimeZone()));

                                monthView = new MonthView(context, current_month, workPeriods);
                                monthViewContainer.removeAllViews();
                                monthViewContainer.addView(monthView);
                            }
                        } catch (Exception e) {

                        }
                        break;
                    // Redraws the same month with the current list, for example after the list has
                    // changed.
                    case Current_month:
                        try {
                            if (monthView != null) {
                                Calendar current_month = (Calendar) monthView.month.clone();
                                myLog("current_month:" + CAccessories.DatetoyyyyMMddHHmmss_ownlocale(current_month) + " current_month_TimeZone:" + current_month.getTimeZone().getDisplayName());
                                AppCompatTextView current_month_text = findViewById(R.id.id_current_month);
                                current_month_text.setText(CAccessories.Year_Month(current_month, current_month.getTimeZone()));
                                monthView = new MonthView(context, current_month, workPeriods);
                                monthViewContainer.removeAllViews();
                                monthViewContainer.addView(monthView);
                            }
                        } catch (Exception e) {

                        }
                        break;
                }


            } //public void handleMessage(@NonNull Message msg) {

        };
        return AbsenceEditor_handler;
    }

    /**
     * With no closed records, the input is returned unchanged, even if it is null. Otherwise each
     * record whose actual_dt is not 162000 becomes a WorkPeriod and is appended unless contains(),
     * which relies on WorkPeriod.equals, already finds it. The list is then sorted by ascending
     * startTime. The same list object that was passed in is modified and returned, so a non-null
     * field list changes in place.
     */
    List<WorkPeriod> merge_workPeriods_closed_days(List<WorkPeriod> workPeriods, ArrayList<Prg_closed_Str> prg_closeds) {
        if (prg_closeds == null) {
            return workPeriods;
        }
        if (workPeriods == null) {
            workPeriods = new ArrayList<>();
        }

            synchronized (workPeriods) {
                for (int i = 0; i < prg_closeds.size(); i++) {
                    if (prg_closeds.get(i).actual_dt != 162000) {//az 45 óra óta vett adat!
                        WorkPeriod closed_workPeriod = new WorkPeriod(prg_closeds.get(i));
                        if (workPeriods.contains(closed_workPeriod) == false) {
                            workPeriods.add(closed_workPeriod);
                        }
                    }
                }

                Collections.sort(workPeriods, new Comparator<WorkPeriod>() {
                    @Override
                    public int compare(WorkPeriod o1, WorkPeriod o2) {
                        return o1.startTime.compareTo(o2.startTime);
                    }
                });
            }

        return workPeriods;
    }


    /**
     * Scans CGlobalDatas.Holidays in order and returns the type of the first entry on the same
     * year and day of year. Each field is read in its own calendar's time zone. It returns NULL
     * for a null date, a null list or no match.
     */
    Absence_type Get_type(Calendar datum) {
        if (datum == null) {
            return Absence_type.NULL;
        }

        if (CGlobalDatas.Holidays == null) {
            return Absence_type.NULL;
        }
        for (int i = 0; i < CGlobalDatas.Holidays.size(); i++) {
            HolidayStr holiday = CGlobalDatas.Holidays.get(i);
            if ((datum.get(Calendar.YEAR) == holiday.datum.get(Calendar.YEAR)) &&
                    (datum.get(Calendar.DAY_OF_YEAR) == holiday.datum.get(Calendar.DAY_OF_YEAR))) {
                return holiday.szab_type;
            }
        }
        return Absence_type.NULL;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ellenőrizzük, hogy a visszaadott kódot azonosítja-e megfelelőként
        if (requestCode == REQUEST_CODE_DAY_OFF) {
            // Opacity is restored for any result code, so cancelling Set_Day_off also undims the
            // screen.
            LinearLayout container = findViewById(R.id.absence_editor_container);
            container.setAlpha(1f);
            // Ellenőrizzük, hogy az eredmény OK-e
            if (resultCode == RESULT_OK) {
                // A missing date or date_to extra defaults to the current instant.
                long date_lnglong = data.getLongExtra("date", Calendar.getInstance().getTimeInMillis());
                Calendar date = Calendar.getInstance();
                date.setTimeInMillis(date_lnglong);
                date_lnglong = data.getLongExtra("date_to", Calendar.getInstance().getTimeInMillis());
                Calendar date_to = Calendar.getInstance();
                date_to.setTimeInMillis(date_lnglong);

                myLog("Get_holidays", "Date:" + CAccessories.DatetoyyyyMMddToDatabase_ownlocale(date) + " Date_to:" + CAccessories.DatetoyyyyMMddToDatabase_ownlocale(date_to));
                // valueOf throws when the extra is missing or names no constant. The NULL type
                // ends handling without any change.
                Absence_type type = Absence_type.valueOf(data.getStringExtra("type"));
                myLog("Get_holidays", "absence_type:" + type.name());
                if (type.equals(Absence_type.NULL)) return;
                // Walks from date to date_to one calendar day at a time, comparing full instants,
                // so the time of day in both extras decides whether the last day is included. For
                // example, date on Monday 10:00 and date_to on Wednesday 08:00 give Monday and
                // Tuesday. If date is already after date_to, no day is processed.
                while (date.after(date_to) == false) {
                    myLog("Get_holidays", "calendar.after:" + CAccessories.DatetoyyyyMMddToDatabase_ownlocale(date));
                    // Weekends and matching national days off get no entry and no service message.
                    if (Is_Day_off(date) == false) {
                        HolidayStr new_holidayStr = new HolidayStr(date, type);
                        if (type.equals(Absence_type.delete)) {
                            new_holidayStr.set_Deleted();
                        }

                        myLog("Get_holidays", "onActivityResult" + new_holidayStr.to_debug());
                        // Finds an existing entry for this day using Calendar.equals, which needs
                        // the same instant and calendar settings, not just the same date.
                        int del_index = -1;
                        if (CGlobalDatas.Holidays != null) {
                            for (int i = 0; i < CGlobalDatas.Holidays.size(); i++) {
                                if ((CGlobalDatas.Holidays.get(i).datum != null) && (CGlobalDatas.Holidays.get(i).datum.equals(new_holidayStr.datum))) {
                                    del_index = i;
                                    break;
                                }
                            }
                        }
                        // The old entry is removed before the new one is added, so each matched
                        // day holds one record; a missing list is created on first use.
                        if (CGlobalDatas.Holidays != null) {
                            if ((del_index >= 0) && (del_index < CGlobalDatas.Holidays.size())) {
                                synchronized (CGlobalDatas.Holidays) {
                                    CGlobalDatas.Holidays.remove(del_index);
                                }
                            }
                        } else {
                            CGlobalDatas.Holidays = new ArrayList<>();
                        }

                        // A deletion removes the entry without re-adding it, but the record marked
                        // deleted is still sent to the service.
                        if (new_holidayStr.deleted != true) {
                            CGlobalDatas.Holidays.add(new_holidayStr);
                        }
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Save_holiday, new_holidayStr);

                    }
                    date.add(Calendar.DATE, 1);
                }//while (date.after(date_to) == false) {
                // Posted once after the loop, this rebuilds the period list and redraws the view.
                sendmessagetohandler(CGlobalHandlerTypes.Show_prg_closed_data);

            }//if (resultCode == RESULT_OK) {
        }//if (requestCode == REQUEST_CODE_DAY_OFF) {
    }

    /**
     * Returns true when a national holiday on that day has dayofnoofweek above 5, or when the day
     * is a Saturday or Sunday. A matching holiday with a lower value falls through to the weekday
     * check.
     */
    private Boolean Is_Day_off(Calendar day) {
        int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
        if ((nation_holidays != null) && (nation_holidays.size() > 0)) {
            for (nation_holiday nh : nation_holidays) {
                if (nh.Same_day(day)) {
                    if (nh.dayofnoofweek > 5) return true;

                }
            }

        }
        if ((dayOfWeek == Calendar.SATURDAY) || (dayOfWeek == Calendar.SUNDAY)) {
            return (true);
        } else {
            return false;
        }
    }

    /**
     * Messages are silently dropped once onDestroy has cleared the handler, including the
     * Set_workPeriods posted by a background merge that finishes late.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes messageType) {
        Handler handler;
        if (AbsenceEditor_handler == null) {
            return;
        } else {
            handler = AbsenceEditor_handler;
        }
        Message message = handler.obtainMessage();
        message.what = messageType.ordinal();
        handler.sendMessage(message);
    }

    /**
     * Carries a period list in obj; Set_workPeriods is read back from there.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes messageType, List<WorkPeriod> parameter) {
        Handler handler;
        if (AbsenceEditor_handler == null) {
            return;
        } else {
            handler = AbsenceEditor_handler;
        }
        Message message = handler.obtainMessage();
        message.what = messageType.ordinal();
        message.obj = parameter;
        handler.sendMessage(message);
    }

    /**
     * Forwards a holiday change to the service's handler; nothing is sent while that handler is
     * not registered.
     */
    private void sendmessagetoservicehandler(CGlobalHandlerTypes messageType, HolidayStr holidayStr) {
        if (MiniGlobalDatas.handlerMiniManagerService == null) {
            return;
        }

        Message message = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        message.what = messageType.ordinal();
        message.obj = holidayStr;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(message);
    }


    private void myLoge(String message) {
        if (debug == false) return;
        myLoge(group, message);

    }

    /**
     * Writes to Logcat at error level and also through CAccessories.myLog, both only in debug
     * builds. A null message is logged as the text null.
     */
    private void myLog(String message) {
        if (debug == false) return;
        if (message == null) message = "null";
        myLoge(group, message);
        CAccessories.myLog(group, message);
    }

    /**
     * Logs regardless of the debug flag, so failures are recorded in release builds too.
     */
    private void myLogAlways(String message) {

        if (message == null) message = "null";
        Log.e(group, message);

        CAccessories.myLog(group, message);

    }

    /**
     * Logs one line per period with its start, end and absence type; a null or empty list is
     * logged as null.
     */
    private void myLog_workPeriods(List<WorkPeriod> workPeriods) {
        if (debug == false) return;
        if ((workPeriods == null) || (workPeriods.size() == 0)) {
            myLog("workPeriods:\r\nnull");
            return;
        }
        for (WorkPeriod workPeriod : workPeriods) {
            myLog("startTime:" + CAccessories.DatetoyyyyMMddHHmmss(workPeriod.startTime) +
                    " endTime:" + CAccessories.DatetoyyyyMMddHHmmss(workPeriod.endTime) +
                    " absence_type" + workPeriod.absence_type.name() + "\r\n");
        }

    }

    private void myLoge(String group_parameter, String msg) {
        if (debug == false) return;
        Log.e(group_parameter, msg);

    }

    /**
     * Same as myLog but with a caller-chosen tag, and with no null replacement for the message.
     */
    private void myLog(String group_parameter, String msg) {
        if (debug == false) return;
        Log.e(group_parameter, msg);
        CAccessories.myLog(group_parameter, msg);
    }

}
