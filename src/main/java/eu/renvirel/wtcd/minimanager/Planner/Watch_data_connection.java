/*
 * Collects the driver's current working-time state from shared static data (MSettings,
 * MGlobalDriverData and a freshly built Count_next_weekly_rest) and sends it two ways: to a local
 * Handler through a watch_interface_Str object, and to connected wearable nodes as an urgent data
 * item at path /mini_watch. The constructor starts one background thread that does all the work.
 * That thread fills the interface object and a DataMap with matching values side by side, hands
 * the object to the handler, and then puts the data item. Times travel as epoch milliseconds and
 * durations as seconds. The private myLog and myLoge overloads send diagnostics to Logcat and to
 * the shared log helpers while debug is true.
 */
package eu.renvirel.wtcd.minimanager.Planner;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.RestInfoClass;
import eu.renvirel.stygy.commonlibrary.CGlobals.TypeModification;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRConstants;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Plannner_parts.Count_next_weekly_rest;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds no state of its own beyond the logging switch and tag; each construction triggers exactly
 * one send attempt.
 */
public class Watch_data_connection {

    /**
     * Every String and MAETRstr logging helper checks this first; when it is false they return
     * before writing, though myLog(RestInfo) still builds its whole string first.
     */
    static Boolean debug = true;
    /**
     * Tag for Logcat and the group name passed to the shared log helpers.
     */
    static String group = "Watch_data_connection";

    /**
     * Constructing the object is the whole API: it starts the send and returns at once, before any
     * data is read. The handler is passed on to watch_interface_Str, and the context is only used
     * to obtain the Wearable data client.
     */
    public Watch_data_connection(final Context context, final Handler handler) {
        try {

            // Without a context nothing is sent, neither to the watch nor to the handler.
            if (context == null) {
                myLog("abort Watch_data_connection");
                return;
            }

            // The globals are read when this thread runs, not at construction time, so the values
            // sent are whatever they hold at that moment.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        DataMap dataMap = new DataMap();

                        // Receives the same values as the DataMap, field by field. Keys whose
                        // source is null are left out of both, so readers must allow for absent
                        // keys.
                        watch_interface_Str watch_interface = new watch_interface_Str(handler);

                        if (MSettings.DriverLastName != null) {
                            watch_interface.driver_last_name = MSettings.DriverLastName;
                            dataMap.putString("driver_last_name", MSettings.DriverLastName);
                            myLog("DriverLastName:" + MSettings.DriverLastName);
                        }
                        if (MSettings.DriverFirstName != null) {
                            watch_interface.driver_first_name = MSettings.DriverFirstName;
                            dataMap.putString("driver_first_name", MSettings.DriverFirstName);
                            myLog("DriverFirstName:" + MSettings.DriverFirstName);
                        }
                        // With no current event, every key from event_staff through
                        // break_history_next_break_time is absent, and so are daily_driving_time
                        // and possible_no_of_extended_daily_drives further down.
                        if (MGlobalDriverData.event != null) {

                            myLog("event_staff:" + MGlobalDriverData.event.staff.toString());
                            watch_interface.event_staff = MGlobalDriverData.event.staff;
                            dataMap.putBoolean("event_staff", MGlobalDriverData.event.staff);

                            myLog("event_code:" + MGlobalDriverData.event.event_code.name());
                            watch_interface.event_code = MGlobalDriverData.event.event_code;
                            dataMap.putString("event_code", MGlobalDriverData.event.event_code.name());

                            // Day length in seconds: 24 h, or 30 h for staff
                            Calendar End_of_lastrest = CAccessories.DatesAddSec(MGlobalDriverData.event.date, -(MAETRConstants.daily_rest_max - MGlobalDriverData.event.oneday_rest));
                            // For staff, the staff maximum and staff rest counter replace the
                            // normal ones, and the value computed just above is discarded.
                            // Example: if the chosen difference is 3600 s, the end of the last
                            // rest is set one hour before event.date.
                            if (MGlobalDriverData.event.staff) {
                                End_of_lastrest = CAccessories.DatesAddSec(MGlobalDriverData.event.date, -(MAETRConstants.staff_daily_rest_max - MGlobalDriverData.event.staff_oneday_rest));
                            }
                            watch_interface.end_of_lastrest = End_of_lastrest;
                            dataMap.putLong("end_of_lastrest", End_of_lastrest.getTimeInMillis());
                            myLog("End_of_lastrest:" + CAccessories.DatetoyyyyMMddHHmmss(End_of_lastrest));

                            watch_interface.event_date = MGlobalDriverData.event.date;
                            dataMap.putLong("event_date", MGlobalDriverData.event.date.getTimeInMillis());
                            myLog("event_date:" + CAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.event.date));

                            watch_interface.start_main = MGlobalDriverData.event.start_main;
                            dataMap.putLong("start_main", MGlobalDriverData.event.start_main.getTimeInMillis());
                            myLog("start_main:" + CAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.event.start_main));

                            // Remaining continuous driving out of 4.5 h (seconds)
                            watch_interface.continuously_driving = 16200 - MGlobalDriverData.event.continuously_driving;
                            // Example: with 3600 s of continuous driving recorded, 12600 s (3:30)
                            // is sent. Above 16200 s the value goes negative, so 17000 gives -800.
                            dataMap.putInt("continuously_driving", 16200 - MGlobalDriverData.event.continuously_driving);
                            myLog("continuously_driving:" + CAccessories.SecToTime(16200 - MGlobalDriverData.event.continuously_driving));

                            // The two break fields are sent only together, and only when a next
                            // minimum break type is known.
                            if (MGlobalDriverData.event.break_history != null) {
                                if (MGlobalDriverData.event.break_history.next_minbreak != null) {
                                    watch_interface.break_history_next_minbreak = MGlobalDriverData.event.break_history.next_minbreak;
                                    dataMap.putString("break_history_next_minbreak", MGlobalDriverData.event.break_history.next_minbreak.name());
                                    myLog("break_history_next_minbreak:" + MGlobalDriverData.event.break_history.next_minbreak.name());

                                    watch_interface.break_history_next_break_time = MGlobalDriverData.event.break_history.next_break_time;
                                    dataMap.putInt("break_history_next_break_time", MGlobalDriverData.event.break_history.next_break_time);
                                    myLog("break_history_next_break_time:" + CAccessories.SecToTime(MGlobalDriverData.event.break_history.next_break_time));
                                }
                            }
                        }
                        // Independent of the event; sent whenever a daily rest start is recorded.
                        if (MGlobalDriverData.daily_rest_start != null) {
                            myLog("daily_rest_start:" + CAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.daily_rest_start));

                            watch_interface.daily_rest_start = MGlobalDriverData.daily_rest_start;
                            dataMap.putLong("daily_rest_start", MGlobalDriverData.daily_rest_start.getTimeInMillis());
                        }

                        // Sent on every run, even when there is no current event.
                        watch_interface.next_mini_daily_rest = MGlobalDriverData.next_mini_daily_rest;
                        dataMap.putInt("next_mini_daily_rest", MGlobalDriverData.next_mini_daily_rest);
                        myLog("next_mini_daily_rest:" + CAccessories.SecToTime(MGlobalDriverData.next_mini_daily_rest));

                        // Only its fields are used, read right after construction; nothing is
                        // passed in here.
                        Count_next_weekly_rest Res_Count_next_weekly_rest = new Count_next_weekly_rest();

                        // Only the end time of the previous weekly rest is sent.
                        if (Res_Count_next_weekly_rest.previous_weekly_rest != null && Res_Count_next_weekly_rest.previous_weekly_rest.timeEnd != null) {
                            myLog("previous_weekly_rest" + CAccessories.DatetoyyyyMMddHHmmss(Res_Count_next_weekly_rest.previous_weekly_rest.timeEnd));

                            watch_interface.previous_weekly_rest = Res_Count_next_weekly_rest.previous_weekly_rest.timeEnd;
                            dataMap.putLong("previous_weekly_rest", Res_Count_next_weekly_rest.previous_weekly_rest.timeEnd.getTimeInMillis());
                        }

                        // Chooses the weekly rest window. If an international compensation begins
                        // before the next weekly rest, the window runs from the compensation's
                        // start to the weekly rest's end, with mobility true. Otherwise the weekly
                        // rest's own begin and end are used, with mobility false. With no next
                        // weekly rest, none of the three keys is sent. Both timeBegin values must
                        // be non-null here because before() is called on them.
                        if (Res_Count_next_weekly_rest.next_weekly_rest != null &&
                                Res_Count_next_weekly_rest.next_internation_compensation != null
                                && Res_Count_next_weekly_rest.next_internation_compensation.timeBegin.before(Res_Count_next_weekly_rest.next_weekly_rest.timeBegin)) {
                            myLog("before");
                            myLog(Res_Count_next_weekly_rest.next_internation_compensation);
                            myLog(Res_Count_next_weekly_rest.next_weekly_rest);
                            watch_interface.start_weekly_rest = Res_Count_next_weekly_rest.next_internation_compensation.timeBegin;
                            dataMap.putLong("start_weekly_rest", Res_Count_next_weekly_rest.next_internation_compensation.timeBegin.getTimeInMillis());

                            watch_interface.stop_weekly_rest = Res_Count_next_weekly_rest.next_weekly_rest.timeEnd;
                            dataMap.putLong("stop_weekly_rest", Res_Count_next_weekly_rest.next_weekly_rest.timeEnd.getTimeInMillis());

                            watch_interface.mobility = true;
                            dataMap.putBoolean("mobility", true);

                        } else if (Res_Count_next_weekly_rest.next_weekly_rest != null) {
                            myLog(Res_Count_next_weekly_rest.next_weekly_rest);

                            watch_interface.start_weekly_rest = Res_Count_next_weekly_rest.next_weekly_rest.timeBegin;
                            dataMap.putLong("start_weekly_rest", Res_Count_next_weekly_rest.next_weekly_rest.timeBegin.getTimeInMillis());

                            watch_interface.stop_weekly_rest = Res_Count_next_weekly_rest.next_weekly_rest.timeEnd;
                            dataMap.putLong("stop_weekly_rest", Res_Count_next_weekly_rest.next_weekly_rest.timeEnd.getTimeInMillis());

                            watch_interface.mobility = false;
                            dataMap.putBoolean("mobility", false);
                        }

                        if (MGlobalDriverData.event != null) {
                            // Remaining daily driving out of 10 h (seconds)
                            watch_interface.daily_driving_time = 36000 - MGlobalDriverData.event.meghosszabbitott_napivezetesiido;
                            // Example: if 30000 s of daily driving are recorded, 6000 s are sent
                            // as remaining.
                            dataMap.putInt("daily_driving_time", 36000 - MGlobalDriverData.event.meghosszabbitott_napivezetesiido);
                        }

                        if (MGlobalDriverData.event != null) {
                            watch_interface.possible_no_of_extended_daily_drives = MGlobalDriverData.event.lehetseges_meghosszabbitott_napivezetesiido_szama;
                            dataMap.putInt("possible_no_of_extended_daily_drives", MGlobalDriverData.event.lehetseges_meghosszabbitott_napivezetesiido_szama);
                        }

                        // The handler is notified before the wearable request is built, so a
                        // failure in that later step still leaves the local side updated.
                        watch_interface.sendmessagetoenduserhandler();

                        // Uses one fixed path, so each send replaces the previous data item at
                        // /mini_watch. setUrgent asks for immediate delivery instead of batched
                        // sync.
                        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/mini_watch").setUrgent();
                        putDataMapReq.getDataMap().putAll(dataMap);
                        PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
                        // putDataItem is asynchronous; the task completes later, usually after
                        // run() has returned.
                        Task<DataItem> putDataTask = Wearable.getDataClient(context).putDataItem(putDataReq);
                        // Both listeners are empty, so the outcome of the send is neither logged
                        // nor acted on.
                        putDataTask
                                .addOnSuccessListener(new OnSuccessListener<DataItem>() {
                                    @Override
                                    public void onSuccess(DataItem dataItem) {
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                    }
                                });

                    } catch (Exception ex) {
                        // Any exception ends the run where it occurred. Depending on the point,
                        // the handler, the watch, or both receive nothing.
                        myLog("ServerTime DecodeServertime exception = " + ex.getLocalizedMessage());
                    }
                }
            }).start();

        } catch (Exception ex) {

        }
    }

    /**
     * Writes one message at error level under this class's tag, with no copy to the shared helper.
     */
    private static void myLoge(String msg) {
        if (!debug) return;
        myLoge(group, msg);
    }

    /**
     * Main logging path: replaces a null message with the text null, then writes it to Logcat at
     * error level and to CAccessories.myLog under the same group.
     */
    private static void myLog(String msg) {
        if (!debug) return;
        if (msg == null) msg="null";
        myLoge(group, msg);
        CAccessories.myLog(group, msg);
    }

    private static void myLoge(String group, String msg) {
        if (!debug) return;
        Log.e(group, msg);
    }

    /**
     * Same as the single-argument version but with a caller-chosen tag and without the null
     * replacement.
     */
    private static void myLog(String group, String msg) {
        if (!debug) return;
        Log.e(group, msg);
        CAccessories.myLog(group, msg);
    }

    private static void myLog(MAETRstr msg) {
        if (!debug) return;
        myLog(group, msg);
    }

    /**
     * The parameter named group shadows the field, so the class tag is passed explicitly as the
     * first argument and the caller's group as the second.
     */
    private static void myLog(String group, MAETRstr msg) {
        if (!debug) return;
        MAccessories.myLog(Watch_data_connection.group, group, msg);
    }

    /**
     * Logs each rest as its own entry, in list order. A null list logs a note instead, and an
     * empty list logs nothing.
     */
    private void myLog(ArrayList<RestInfoClass.RestInfo> RESTINFOS) {
        if (RESTINFOS == null) {
            myLog("RESTINFOS is empty");
            return;
        }
        for (int i = 0; i < RESTINFOS.size(); i++) {
            myLog(RESTINFOS.get(i));
        }
    }

    /**
     * Renders one rest as a semicolon-separated run of quoted label and value pairs. Nullable
     * fields are written as the word null in quotes, and dates go through the yyyyMMddHHmmss
     * helper.
     */
    private void myLog(RestInfoClass.RestInfo Rest) {
        if (Rest == null) {
            myLog("is empty");
            return;
        }
        String msg = "";
        msg += "\"id:\";" + "\"" + Rest.id + "\"";
        msg += ";" + "\"country:\";" + "\"" + Rest.country + "\"";

        msg += ";\"typePossibilitie:\";";
        if (Rest.typePossibilitie != null) {
            msg += "\"" + Rest.typePossibilitie.name() + "\"";
        } else {
            msg += "\"" + "null" + "\"";
        }
        msg += ";\"typeRest:\";";
        if (Rest.typeRest != null) {
            msg += "\"" + Rest.typeRest.name() + "\"";
        } else {
            msg += "\"" + "null" + "\"";
        }
        msg += ";\"compensation_type:\";";
        if (Rest.compensation_type != null) {
            msg += "\"" + Rest.compensation_type.name() + "\"";
        } else {
            msg += "\"" + "null" + "\"";
        }

        msg += ";\"timeBegin:\";";
        if (Rest.timeBegin != null) {
            msg += "\"" + CAccessories.DatetoyyyyMMddHHmmss(Rest.timeBegin) + "\"";
        } else {
            msg += "\"" + "null" + "\"";
        }
        msg += ";\"timeEnd:\";";
        if (Rest.timeEnd != null) {
            msg += "\"" + CAccessories.DatetoyyyyMMddHHmmss(Rest.timeEnd) + "\";";
        } else {
            msg += "\"" + "null" + "\";";
        }
        msg += "\"Ghost:\";" + "\"" + Rest.Ghost + "\";";
        msg += "\"Home:\";" + "\"" + Rest.Home + "\";";
        msg += "\"noweek:\";" + "\"" + Rest.noweek + "\"";

        msg += ";\"timeLimitBegin:\";";
        if (Rest.timeLimitBegin != null) {
            msg += "\"" + CAccessories.DatetoyyyyMMddHHmmss(Rest.timeLimitBegin) + "\";";
        } else {
            msg += "\"" + "null" + "\";";
        }
        msg += "\"lengthLimit:\";" + "\"" + Rest.lengthLimit + "\";";
        msg += "\"compensation:\";" + "\"" + CAccessories.SecToTime(Rest.compensation) + "\";";
        msg += "\"modified:\";" + "\"" + Rest.modified + "\";";
        // Only the four modification kinds checked below are written, each as a label only; any
        // other kind in the set adds nothing.
        if (Rest.modifications != null && !Rest.modifications.isEmpty()) {
            msg += ";\"modifications:\";";
            msg += "\"";
            if (Rest.modifications.contains(TypeModification.begin)) msg += ";" + "\"begin:\";" + "\"";
            if (Rest.modifications.contains(TypeModification.end)) msg += ";" + "\"end:\";" + "\"";
            if (Rest.modifications.contains(TypeModification.country)) msg += ";" + "\"country:\";" + "\"";
            if (Rest.modifications.contains(TypeModification.ghost)) msg += ";" + "\"ghost:\";" + "\"";
        }
        // The trailing newline becomes part of the logged text.
        myLog(msg + "\n");
    }

}
