/*
 * Decides which tachograph reading request to send next, and sends each request as a broadcast
 * limited to this app's package. The constructor registers a receiver for five actions. The
 * "ChangeTachoTime" broadcast and CheckTaskList both run strategy, which picks a path from
 * MSettings.FirmwareType: the front types handle the card in slot 0, firmware updates and the
 * subscription check, and back001 starts reading events 1, 2, 3 and 5. Most state is shared
 * through static MSettings and MGlobalDriverData fields. A read request sets
 * MSettings.lockthestategy and starts a WatchdogTimer, and a completion broadcast or the
 * watchdog's timeout clears that lock again. OnDestroy unregisters the receiver.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MReadtrepStrategy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication.MBluetoothmodule;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

import java.util.Calendar;

public class MTrepsReadingStrategy {

    /**
     * Copied from MSettings.context when the object is built. If that was null, the constructor
     * returns early and no receiver is registered.
     */
    Context context = null;
    /**
     * The watchdog for the request in progress. StopStartWatchdog replaces it and StopWatchdog
     * clears it, so this field references at most one watchdog at a time.
     */
    WatchdogTimer watchdogTimer = null;
    /**
     * Once true it is never reset, so each instance sends the vehicle unit last read date request
     * at most once.
     */
    Boolean GetVehicleUnitLastReadDateFromDataBaseWasSent = false;
    Boolean DriverCard_has_to_be_read = false;
    Boolean Cardwasread = false;

    private Calendar DurationwasChecked = null;
    /**
     * Time of the last front strategy run or of Set_DriverCard_has_to_be_read. While an event is
     * known, strategy uses it to allow at most one front run every 4 minutes.
     */
    private Calendar LastChecking = null;
    private MBluetoothmodule bluetoothmodule = null;
    /**
     * Routes each broadcast by its action string. Every exception, including the one action.equals
     * throws for an intent with a null action, is caught and logged so it never leaves onReceive.
     */
    private final BroadcastReceiver StrategyBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                myLog("action = " + action);

                if (action.equals("Json_response_Saved")) {
                    // With front001 or front002 firmware a saved JSON response starts no read.
                    // Other firmware types go on to request trep 02 events.
                    if (MSettings.FirmwareType.equals("front001") || MSettings.FirmwareType.equals("front002")) {
                        return;
                    }
                    // The extra holds epoch milliseconds. When it is missing, the default 0 gives
                    // the epoch start as the read-from date.
                    Calendar source = MAccessories.calendarUTC(intent.getLongExtra("Json_response_Saved_From", 0));
                    myLog("Json_response_Saved date = " + MAccessories.DatetoyyyyMMddHHmmss(source));

                    // Upload is false here. StartReadTrep02events also takes the lock and restarts
                    // the watchdog.
                    StartReadTrep02events(source, false);
                } else {
                    if (action.equals("ChangeTachoTime")) {
                        // A change of tachograph time re-runs the strategy directly on the
                        // receiver's thread, not on a new thread as CheckTaskList does.
                        strategy("BroadcastReceiver");
                    } else {
                        if (action.equals("GetFullMfileWasReadAndUploadedTime_Ready")) {
                            // Completion signals: stopping the watchdog also clears
                            // lockthestategy, so the next authentication run may start a new read.
                            StopWatchdog();
                            myLog("GetFullMfileWasReadAndUploadedTime_Ready");
                        } else {
                            if (action.equals("DddFileHasBeenSaved")) {
                                StopWatchdog();
                                myLog("DddFileHasBeenSaved");
                            } else {
                                if (action.equals("DedicatedCardIsSlot0")) {
                                    StopWatchdog();
                                    myLog("DedicatedCardIsSlot0");
                                    // True when at least JsonReCreateDeadline seconds of
                                    // tachograph time have passed since the last JSON. For
                                    // example, with a deadline of 86400 and 90000 seconds elapsed,
                                    // the slot 0 read is requested with upload.
                                    Boolean Upload24HoursM = MAccessories.DatesSubtructInRealSec(MSettings.tachotime, MSettings.LastJsontachographTime) >= MSettings.JsonReCreateDeadline;
                                    ReceiveSlot0ViaFront(Upload24HoursM);
                                }
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                MAccessories.myLogError(group, "StrategyBroadcastReceiver Exception=" + ex.getLocalizedMessage());
            }

        }

    };
    Boolean debug = false;
    String group = "MTrepsReadingStrategy";

    /**
     * Keeps the module and registers the receiver. The actions listed below are the only
     * broadcasts this object reacts to.
     */
    public MTrepsReadingStrategy(MBluetoothmodule BluetoothmoduleIn) {
        try {
            myLog("Start");
            context = MSettings.context;
            // Without a context, nothing is registered, and the later unregister in OnDestroy
            // fails inside its catch.
            if (context == null) {
                return;
            }
            bluetoothmodule = BluetoothmoduleIn;

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("Json_response_Saved");
            intentFilter.addAction("ChangeTachoTime");
            intentFilter.addAction("DddFileHasBeenSaved");
            intentFilter.addAction("DedicatedCardIsSlot0");
            intentFilter.addAction("GetFullMfileWasReadAndUploadedTime_Ready");
            // From Android 13 (API 33) on, RECEIVER_NOT_EXPORTED keeps out broadcasts from other
            // apps. Older versions instead require senders to hold the app's
            // DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(StrategyBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(StrategyBroadcastReceiver, intentFilter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        } catch (Exception ex) {
            MAccessories.myLogError(group, "MTrepsReadingStrategy exception = " + ex.getMessage());
        }
    }

    /**
     * Each call starts a new thread so the caller is not blocked. Runs from two calls can overlap;
     * only AutheticationStrategy is synchronized against that.
     */
    public void CheckTaskList() {
        Thread th = new Thread(new Runnable() {
            public void run() {
                myLog("CheckTaskList");
                strategy("CheckTaskList");
            }
        });
        th.start();
    }

    /**
     * Call it once per instance. A second unregister makes unregisterReceiver throw
     * IllegalArgumentException, which is caught and logged here.
     */
    public void OnDestroy() {
        try {
            myLog("OnDestroy");
            context.unregisterReceiver(StrategyBroadcastReceiver);
        } catch (Exception ex) {
            MAccessories.myLogError("MTrepsReadingStrategy OnDestroy", "exception = " + ex.getLocalizedMessage());
        }
    }

    public void Set_DriverCard_has_to_be_read() {
        myLog("Set_DriverCard_has_to_be_read");
        DriverCard_has_to_be_read = true;
        // Besides setting the flag, this resets the throttle, so a front strategy run within the
        // next 4 minutes is skipped while an event is known.
        LastChecking = MAccessories.CalendarNowUTC();
    }

    private void strategy(String CalledF) {
        // All three front firmware types take the throttled front path and never reach the
        // authentication path.
        if (MSettings.FirmwareType.equals("front001") || MSettings.FirmwareType.equals("front002") || MSettings.FirmwareType.equals("front003")) {
            if (MGlobalDriverData.event != null) {
                myLog("event.event_code = " + MGlobalDriverData.event.event_code);
            }
            if (MGlobalDriverData.event != null) {
                if (LastChecking != null) {
                    // Example: the last check was 3 minutes ago, so 180 < 240 and the run is
                    // skipped. With no event or no earlier check, the run always goes ahead.
                    int DatesSubtructInSec = MAccessories.DatesSubtructInSec(MAccessories.CalendarNowUTC(), LastChecking);
                    if (DatesSubtructInSec < 4 * 60)
                        return;
                }
            }
            FrontStrategy(CalledF);
            // Set after every front run, even one that returned early inside FrontStrategy, so the
            // 4 minute spacing counts from any attempt.
            LastChecking = MAccessories.CalendarNowUTC();
            return;
        }
        // Only back001 reaches the authentication path. Any other firmware type makes strategy do
        // nothing.
        if (MSettings.FirmwareType.equals("back001")) {
            AutheticationStrategy(CalledF);
        }
    }

    private void FrontStrategy(String CalledF) {
        try {
            myLog("FrontStrategy");

            // Runs before the card checks, so the subscription is checked even when no card is
            // inserted.
            subscription_check();


            //In a case that no one card is inserted
            if (MSettings.DriverId.trim().equals("")) {
                return;
            }

            //There are two cards in the slot 0 and 1
            if ((MSettings.DriverCradInSlot0.equals("") == false) && (MSettings.DriverCardInSlot1.equals("") == false)) {
                myLog("There are two cards");
                return;
            }


            //If the vehicle unit last read date is unknown then request it
            myLog("VehicleId = " + MSettings.VehicleId);
            // The last read date is requested only when a vehicle id is known and the date is
            // still null.
            if (!MSettings.VehicleId.trim().equals("")) {
                myLog("VehicleUnitLastReadData = " + MAccessories.DatetoyyyyMMdd(MSettings.VehicleUnitLastReadData));
                if (MSettings.VehicleUnitLastReadData == null) {
                    GetVehicleUnitLastReadDateFromDataBase();
                }
            }
            myLog("DriverId = " + MSettings.DriverId + " DriverCradInSlot0 = " + MSettings.DriverCradInSlot0);

            //Only the driver whose card is in slot 0 is handled
            if (MSettings.DriverId.trim().equals(MSettings.DriverCradInSlot0) == false) {
                return;
            }

            ////// Check a firmware version//////
            Boolean CheckNewVersion = (MSettings.Checked_device_firmware_time == null);
            if (CheckNewVersion == false) {
                CheckNewVersion = (MAccessories.DatesSubtructInDays(MSettings.Checked_device_firmware_time) >= 1);
            }
            myLog("CheckNewVersion = " + CheckNewVersion.toString());

            // Stamps the first run. CheckNewFirmwareVersion stamps the time again after it sends
            // its request.
            if (MSettings.Checked_device_firmware_time == null) {
                MSettings.Checked_device_firmware_time = MAccessories.CalendarNowUTC();
            }

            if (CheckNewVersion) {
                CheckNewFirmwareVersion();
            }

            myLog("BluetoothModuleSoftwareVersionNumber = " + MSettings.BluetoothModuleSoftwareVersionNumber + " Downloaded_firmware_version = " + MSettings.Downloaded_firmware_version);
            // Versions are compared as strings, case-insensitively and character by character, not
            // as numbers.
            myLog("Compare = " + MSettings.Downloaded_firmware_version.compareToIgnoreCase(MSettings.BluetoothModuleSoftwareVersionNumber));

            // Both branches need a known module version and a current event, because they read the
            // event code and its times.
            if ((MSettings.BluetoothModuleSoftwareVersionNumber.trim().equals("") == false) && (MGlobalDriverData.event != null)) {
                myLog("MGlobalDriverData.event.event_code = " + MGlobalDriverData.event.event_code.name());
                myLog("MSettings.Downloaded_firmware_version.compareToIgnoreCase(MSettings.BluetoothModuleSoftwareVersionNumber)  = " + MSettings.Downloaded_firmware_version.compareToIgnoreCase(MSettings.BluetoothModuleSoftwareVersionNumber));

                // The update branch is taken only when the downloaded version sorts after the
                // installed one and the installed one sorts after the fixed version string.
                if (MSettings.Downloaded_firmware_version.compareToIgnoreCase(MSettings.BluetoothModuleSoftwareVersionNumber) > 0 && MSettings.BluetoothModuleSoftwareVersionNumber.compareToIgnoreCase("17.03.17.00") > 0) {

                    if (MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.driving) || MSettings.BluetoothModuleSoftwareVersionNumber.equals("16.")) {

                        // The event duration is event.date minus start_main in seconds, and it
                        // must exceed MinimumDrivingTime.
                        if ((MAccessories.DatesSubtructInSec(MGlobalDriverData.event.date, MGlobalDriverData.event.start_main) > MSettings.MinimumDrivingTime) || MSettings.BluetoothModuleSoftwareVersionNumber.equals("16.")) {
                            // The firmware change is sent only when a JSON response exists, so a
                            // long drive without one changes nothing.
                            if (!MGlobalDriverData.JsonResponse.trim().equals("")) {
                                MChangingFirmware();
                            }
                            myLog("Driving over MinimumDrivingTime");
                        }
                    }
                } else {

                    //////Check for 24 hours Json//////
                    ///Driving or 24 hours since the last Json, and the event is longer than 5 minutes or the longest rest reached 7 hours
                    myLog("event_code = " + MGlobalDriverData.event.event_code.name() + "LongestRest = " + MAccessories.SecToTime(true, MSettings.LongestRest) + " tachotime =  " + MAccessories.DatetoyyyyMMddHHmm(MSettings.tachotime) + " LastJsontachographTime = " + MAccessories.DatetoyyyyMMddHHmm(MSettings.LastJsontachographTime) + " JsonReCreateDeadline = " + MAccessories.DatetoyyyyMMddHHmm(MSettings.LastJsontachographTime));

                    // Otherwise a JSON rebuild is considered while driving, or once the JSON
                    // deadline has passed in tachograph time.
                    if ((MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.driving) || MAccessories.DatesSubtructInRealSec(MSettings.tachotime, MSettings.LastJsontachographTime) >= MSettings.JsonReCreateDeadline)) {

                        // It also needs the current event to be longer than MinimumDrivingTime, or
                        // the longest rest to have reached the rest threshold.
                        if ((MAccessories.DatesSubtructInSec(MGlobalDriverData.event.date, MGlobalDriverData.event.start_main) > MSettings.MinimumDrivingTime) || (MSettings.LongestRest >= MSettings.JsonReCreateDeadlineByRest)) {

                            //////Check for 6 hours of Mreading FrontStrategy//////
                            Boolean LastMReadWasOverThanDeadline = (MAccessories.DatesSubtructInSec(MSettings.tachotime, MSettings.LasttachographReadTime) >= MSettings.TachographReReadingDeadline) || (MSettings.LongestRest >= MSettings.JsonReCreateDeadlineByRest);
                            myLog("MSettings.LasttachographReadTime = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.LasttachographReadTime));
                            myLog("MSettings.TachographReReadingDeadline = " + MAccessories.SecToTime(MSettings.TachographReReadingDeadline) + " LastMReadWasOverThanDeadline = " + LastMReadWasOverThanDeadline.toString());

                            if (LastMReadWasOverThanDeadline) {
                                // Example: driving for longer than the minimum, last read older
                                // than TachographReReadingDeadline, JSON only 2 hours old and a
                                // short rest. Slot 0 is then read with upload false.
                                Boolean Upload24HoursM = (MSettings.LongestRest >= MSettings.JsonReCreateDeadlineByRest) || (MAccessories.DatesSubtructInRealSec(MSettings.tachotime, MSettings.LastJsontachographTime) >= MSettings.JsonReCreateDeadline);
                                ReceiveSlot0ViaFront(Upload24HoursM);
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            MAccessories.myLogError(group, "FrontStrategy exception = " + ex.getMessage());
        }

    }

    ///////***************** Authentication Strategy **************
    private synchronized void AutheticationStrategy(String CalledF) {
        //If Strategy process was locked then return
        if (MSettings.ReCounted == false) {
            myLog("Strategy decition is blocked");
            return;
        }
        // Being synchronized, this path runs on one thread at a time, whether called from
        // CheckTaskList threads or the receiver. ReCounted false stops it before any request is
        // sent.
        subscription_check();


        myLog(CalledF + " MSettings.LasttachographReadTime = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.LasttachographReadTime) + " MSettings.LastJsontachographTime = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.LastJsontachographTime) + " tachotime = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.tachotime));

        // Without a current event, nothing below runs, not even the firmware check.
        if (MGlobalDriverData.event == null) {
            myLog("MGlobalDriverData.event == null");
            return;
        } else {
            myLog("statement = " + MGlobalDriverData.event.event_code.name() + " Start this event = " + MAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.event.start_main));
        }

////// Check a firmware version//////
        Boolean CheckNewVersion = (MSettings.Checked_device_firmware_time == null);
        if (!CheckNewVersion) {
            CheckNewVersion = (MAccessories.DatesSubtructInDays(MSettings.Checked_device_firmware_time) >= 1);
        }
        if (CheckNewVersion) {
            CheckNewFirmwareVersion();
        }


//////Check for 6 hours of Mreading//////
        Boolean LastMReadWasOverThanDeadline = MAccessories.DatesSubtructInSec(MSettings.tachotime, MSettings.LasttachographReadTime) >= MSettings.TachographReReadingDeadline;
        myLog("MSettings.TachographReReadingDeadline = " + MAccessories.SecToTime(MSettings.TachographReReadingDeadline) + " LastMReadWasOverThanDeadline = " + LastMReadWasOverThanDeadline.toString());


//////Check for 24 Json//////
        Boolean LastJsonWasReadIsOverThenDeadline = MAccessories.DatesSubtructInSec(MSettings.tachotime, MSettings.LastJsontachographTime) >= MSettings.JsonReCreateDeadline;
        myLog("MSettings.JsonReCreateDeadline = " + MAccessories.SecToTime(MSettings.JsonReCreateDeadline) + " tachotime = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.tachotime));

//////Check for 7 hours of rest time//////
        Boolean JsonShouldReCreate = MSettings.LongestRest >= MSettings.JsonReCreateDeadlineByRest;
        myLog("MSettings.JsonReCreateDeadlineByRest = " + MAccessories.SecToTime(MSettings.JsonReCreateDeadlineByRest));
        myLog("LastMReadWasOverThanDeadline = " + LastMReadWasOverThanDeadline.toString() + " LastJsonWasReadIsOverThenDeadline = " + LastJsonWasReadIsOverThenDeadline.toString());
        myLog("MSettings.LongestRest = " + MAccessories.SecToTime(MSettings.LongestRest) + " JsonShouldReCreate = " + JsonShouldReCreate.toString() + " Numberplate = " + MSettings.Numberplate);


//////Check for events 1,2,3,5/////////

        myLog("LastTrep_1_2_3_5_ReadingTime = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.LastTrep_1_2_3_5_ReadingTime) + " FullReadingTime_1_2_3_5_Treps = 90");
        myLog("FullReadingTime_1_2_3_5_Treps_Deadline = 10");
        Boolean FullReadingTime_1_2_3_5_TrepsIsNeaded = false;
        if (MSettings.LastTrep_1_2_3_5_ReadingTime == null || MSettings.tachotime == null) {
            FullReadingTime_1_2_3_5_TrepsIsNeaded = false;
        } else {
            FullReadingTime_1_2_3_5_TrepsIsNeaded = MSettings.LastTrep_1_2_3_5_ReadingTime.before(MAccessories.DatesAddDay(MSettings.tachotime, -10));
        }

//////Start all events//////
        if (MSettings.lockthestategy == true) {
            return;
        }
        // Taken before sending. StartReadTrep_1_2_3_5 takes it again through StopStartWatchdog.
        MSettings.lockthestategy = true;

        // Requests events 1, 2, 3 and 5 from a fixed start date, with upload on.
        StartReadTrep_1_2_3_5(MAccessories.StringToUTCCalendar("2016.11.15 10:20:30"), true);


    }

    /**
     * The old watchdog is stopped first, so there is only one at a time. StopWatchdog clears the
     * lock, which is why the lock is set again right after.
     */
    private void StopStartWatchdog() {
        StopWatchdog();
        MSettings.lockthestategy = true;

        // A new thread is needed for each request, because a finished Java Thread cannot be
        // started again.
        watchdogTimer = new WatchdogTimer();
        watchdogTimer.start();
    }

    private void StopWatchdog() {
        // Cleared even when no watchdog exists, so any completion broadcast releases the lock.
        MSettings.lockthestategy = false;

        if (watchdogTimer != null) {
            // The overridden interrupt clears WatchdogIsWorking and wakes the sleep, so the
            // stopped watchdog returns without touching the lock.
            watchdogTimer.interrupt();
            watchdogTimer = null;
            System.gc();
        }
    }

    private byte[] CreatePeterFrame(byte Data) {
        byte[] ByteArray = {(byte) 0x5B, 0x44, 0x00, 0x5D};
        ByteArray[1] = Data;
        ByteArray[2] = 0x00;
        return ByteArray;
    }

    /// <summary>
    /// Get a new events from the tachograph
    /// </summary>
    private void ReceiveTrep02_Events(Calendar ReadMFileFrom) {
        myLog("ReceiveTrep02_Events From = " + MAccessories.DatetoyyyyMMddHHmmss(ReadMFileFrom));
        Intent newintent = new Intent("ReceiveTrep02_Events");
        newintent.putExtra("ReceiveTrep02_Events_From", ReadMFileFrom.getTimeInMillis());
        newintent.putExtra("ReceiveTrep02_Events_Upload", false);

        myLog("MSettings.context.sendBroadcast(intent)");
        newintent.setPackage(context.getPackageName());
        context.sendBroadcast(newintent);
    }

    /**
     * Uses the same extra keys as the trep 02 request, with a different action. From is sent as
     * epoch milliseconds.
     */
    private void StartReadTrep_1_2_3_5(Calendar From, Boolean Upload) {
        myLog("StartReadTrep_1_2_3_5 From = " + MAccessories.DatetoyyyyMMddHHmmss(From) + " Upload = " + Upload.toString());
        StopStartWatchdog();

        Intent intent = new Intent();
        intent.setAction("ReceiveTrep_1_2_3_5");
        intent.setPackage(context.getPackageName());
        intent.putExtra("ReceiveTrep02_Events_From", From.getTimeInMillis());
        intent.putExtra("ReceiveTrep02_Events_Upload", Upload);
        context.sendBroadcast(intent);
    }

    /**
     * Starts a trep 02 event read. The lock and the watchdog guard it the same way as the events
     * 1, 2, 3 and 5 read.
     */
    private void StartReadTrep02events(Calendar From, Boolean Upload) {
        myLog("StartReadTrep02events From = " + MAccessories.DatetoyyyyMMddHHmmss(From) + " Upload = " + Upload.toString());
        StopStartWatchdog();

        Intent intent = new Intent();
        intent.setAction("ReceiveTrep02_Events");
        intent.setPackage(context.getPackageName());
        intent.putExtra("ReceiveTrep02_Events_From", From.getTimeInMillis());
        intent.putExtra("ReceiveTrep02_Events_Upload", Upload);
        context.sendBroadcast(intent);
    }

    private void CheckNewFirmwareVersion() {
        myLog("CheckNewFirmwareVersion ");
        Intent intent = new Intent();
        intent.setAction("CheckingFirmWareNewVersion");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        // Stamped after sending, whatever the result, so the next check is due one day later.
        MSettings.Checked_device_firmware_time = MAccessories.CalendarNowUTC();
    }

    private void GetFullMfileWasReadAndUploadedTime() {
        myLog("GetFullMfileWasReadAndUploadedTime ");
        Intent intent = new Intent();
        intent.setAction("GetFullMfileWasReadAndUploadedTime");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    //Start Driver card reading
    private void StartReadSlot() {
        myLog("StartReadSlot");
        if ((MSettings.DriverCradInSlot0.trim().equals("")) && (MSettings.DriverCardInSlot1.trim().equals(""))) {
            return;
        }

        if ((MSettings.DriverCradInSlot0.trim().equals(MSettings.DriverId) == false) && (MSettings.DriverCardInSlot1.trim().equals(MSettings.DriverId) == false)) {
            return;
        }

        Intent intent = new Intent();

        if (MSettings.DriverCradInSlot0.trim().equals(MSettings.DriverId)) {
            myLog("ReceiveSlot0");
            intent.setAction("receive_slot0");
        } else if (MSettings.DriverCardInSlot1.trim().equals(MSettings.DriverId)) {
            myLog("ReceiveSlot1");
            intent.setAction("receive_slot1");
        }

        StopStartWatchdog();
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    ///<summary>
    ///Send a request for a subscription
    ///</summary>
    private void subscription_check() {
        myLog("Subscription_check");
        // While the subscription expiry is in the future, no request is sent.
        if (MSettings.expires_at != null) {
            if (MSettings.expires_at.after(MAccessories.CalendarNowUTC())) {
                myLog("MSettings.expires_at = " + MAccessories.DatetoyyyyMMdd(MSettings.expires_at));
                return;
            }
        }

//Last request time < 24 hours
        if (MSettings.Last_requestexpires_at != null) {
            // At most one request per 86400 seconds since Last_requestexpires_at. For example, 23
            // hours gives 82800 <= 86400, so no request. This method does not update that field.
            if (MAccessories.DatesSubtructInSec(MAccessories.CalendarNowUTC(), MSettings.Last_requestexpires_at) <= 86400) {
                return;
            }
        }

        Intent intent = new Intent();
        intent.setAction("Subscription_check");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    //Starting of firmware changing
    private void MChangingFirmware() {
        myLog("GetFirmware");
        // The user sees a toast before the firmware request is broadcast.
        MAccessories.toast(context.getString(R.string.MDownloaded_firmware_version));
        Intent intent = new Intent();
        intent.setAction("GetFirmware");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        // The installed version is set to the downloaded one right away, so the comparison in
        // FrontStrategy no longer passes and the request is not sent again on the next run.
        MSettings.BluetoothModuleSoftwareVersionNumber = MSettings.Downloaded_firmware_version;
    }

    //Receive slot 0
    private void ReceiveSlot0ViaFront(Boolean Upload24HoursM) {
        // Only the three front types broadcast here. back001 and any other type send nothing.
        if (MSettings.FirmwareType.equals("back001")) {
            return;
        }
        if (MSettings.FirmwareType.equals("front001") || MSettings.FirmwareType.equals("front002") || MSettings.FirmwareType.equals("front003")) {
            myLog("ReceiveSlots by front001 Upload = " + Upload24HoursM.toString());
            Intent ii = new Intent();
            // The "Upload" extra tells the receiving side whether the read data should be
            // uploaded.
            ii.putExtra("Upload", Upload24HoursM);
            ii.setAction("ReceiveSlot0ViaFront");
            ii.setPackage(context.getPackageName());
            context.sendBroadcast(ii);
        }

    }

    // Requests the vehicle unit last read date, only once
    private void GetVehicleUnitLastReadDateFromDataBase() {
        if (GetVehicleUnitLastReadDateFromDataBaseWasSent) {
            return;
        }
        GetVehicleUnitLastReadDateFromDataBaseWasSent = true;
        myLog("GetVehicleUnitLastReadDatefromDataBase");
        Intent intent = new Intent();
        intent.setAction("GetVehicleUnitLastReadDate");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }


    /**
     * Releases lockthestategy after a timeout, so a lost completion broadcast cannot block the
     * authentication strategy for good.
     */
    class WatchdogTimer extends Thread {


        /**
         * Volatile because the thread calling interrupt writes it and the watchdog thread reads
         * it.
         */
        volatile Boolean WatchdogIsWorking = true;

        @Override
        public void interrupt() {
            WatchdogIsWorking = false;
            super.interrupt();
        }

        @Override
        public void run() {
            try {
                // Sleeps five times WatchdogTimerPeriod in milliseconds. For example, a period of
                // 60000 gives 300000 ms, which is 5 minutes.
                Thread.sleep(MSettings.WatchdogTimerPeriod.longValue() * 5L);
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the thread and leaves the lock as
                // StopWatchdog set it.
                return;
            }
            // Also covers an interrupt that arrives just after the sleep ends, which sets the flag
            // without throwing.
            if (WatchdogIsWorking) {
                MSettings.lockthestategy = false;
            }

        }
    }






    ////////////////////////////
    ////Debug functions//////////////
    ///////////////////////////
private void myLoge(String Tag, String Message) {
    // Nothing is written while debug is false. The same guard appears in every log helper below.
    if (debug == false) {
        return;
    }
    Log.e(Tag, Message);
}

    private void myLoge(String Message) {
        if (debug == false) {
            return;
        }
        myLoge(group, Message);
    }



    /**
     * Sends each message both to MAccessories.myLog and to the Android error log.
     */
    private void myLog(String Tag, String Message) {
        if (debug == false) {
            return;
        }
        MAccessories.myLog(Tag, Message);
        myLoge(Tag, Message);
    }


    /**
     * Uses the class tag kept in the group field.
     */
    private void myLog(String Message) {
        if (debug == false) {
            return;
        }
        myLog(group, Message);
    }



}
