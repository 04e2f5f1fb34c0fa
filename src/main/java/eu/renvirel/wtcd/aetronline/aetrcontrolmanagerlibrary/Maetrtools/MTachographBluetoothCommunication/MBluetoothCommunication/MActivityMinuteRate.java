/*
 * Turns a stream of driver activity events into one activity per minute: the one that filled most
 * seconds of that minute. The constructor looks back from a start position in an event list for
 * the latest driving, working, rest or availability event and takes it as the activity in
 * progress. SetActivity is then fed events in order. Within one minute it credits the seconds
 * since baseTime to the activity in progress. When an event falls in a later minute, it closes the
 * open minute and returns a new event stamped with that minute's start. Events of any other type
 * are collected in specialevents instead of being counted.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;

import android.util.Log;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MConcurrentArrayList;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent.DriverEventType;

import java.util.Calendar;

import static eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories.DatesAddRealSec;
import static eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories.DatesAddSec;
import static eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories.DatesSubtructInRealSec;
import static eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories.DatetoyyyyMMddHHmmss;
import static eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories.TruncateToMinute;

// Sums the seconds spent in each driver activity within the current minute and,
// when a new minute starts, returns the activity that took most of that minute.
public class MActivityMinuteRate {
    /**
     * Position in the event list of the next event to feed. It grows by one for each event
     * SetActivity consumes, but not on the call that returns a finished minute.
     */
    public int index=0;
    /**
     * Seconds credited to each activity within the open minute. Nothing in this class resets them.
     */
    int driving = 0;
    int working = 0;
    int rest = 0;
    int availability = 0;
    /**
     * Time up to which seconds have already been credited. It starts at the first counted event's
     * minute start and then follows the latest event time.
     */
    Calendar baseTime=null;
    Boolean staff=false;
    /**
     * Activity in progress, which receives the seconds up to the next event. While it is null,
     * SetActivity counts nothing.
     */
    MDriverEvent.DriverEventType LastActivityType=null;
    MDynamicEventStr Lastactivity=null;
    MDynamicEventStr StartActivity=null;
    /**
     * Copy of the previous activity moved to the minute after its own time. It is set when the gap
     * before the new event's minute exceeds 60 seconds and is left for the caller to read.
     */
    public MDynamicEventStr NextDriverActivity=null;
    /**
     * Events whose activity is none of the four counted types. The constructor adds them newest
     * first; SetActivity adds them in arrival order.
     */
    public MConcurrentArrayList<MDynamicEventStr> specialevents= new MConcurrentArrayList<>();
    /**
     * While false, every myLog overload writes nothing.
     */
    private Boolean debug=false;
    private String group="MActivityMinuteRate";


    /**
     * StartIndex is the position of the first event that SetActivity will receive. The events
     * before it are scanned only to find the activity already in progress.
     */
    public MActivityMinuteRate(MConcurrentArrayList<MDynamicEventStr> dynamicdatas,int StartIndex) {
        myLog("MActivityMinuteRate pointer = "+StartIndex);
        index=StartIndex;
       // An out-of-range start or an empty list leaves no activity in progress. The first
       // SetActivity call then only starts the count.
       if (index-1 >= dynamicdatas.size()) return;
        if (dynamicdatas.size() < 1) return;
        // Walks backwards, so the nearest counted event before StartIndex wins. Any special events
        // passed on the way are collected. With StartIndex 0 the loop does not run.
        for (int i = index - 1; i >=0; i--) {
            MDynamicEventStr dynamicEvent = dynamicdatas.get(i);
            myLog("MDynamicEventStr = ",i,  dynamicEvent);
            if (!dynamicEvent.driver_activity.equals(DriverEventType.Driving) &&
                    !dynamicEvent.driver_activity.equals(DriverEventType.Working) &&
                    !dynamicEvent.driver_activity.equals(DriverEventType.Rest) &&
                    !dynamicEvent.driver_activity.equals(DriverEventType.Availability)) {
                myLog("specialevents",0,  dynamicEvent);
                specialevents.add(dynamicEvent);
                continue;
            }
            myLog("dynamicEvent.tachograph_time = " + MAccessories.DatetoyyyyMMddHHmmss(dynamicEvent.tachograph_time) + " driver_activity = " + dynamicEvent.driver_activity.name());
            LastActivityType = dynamicEvent.driver_activity;
            staff=dynamicEvent.staff;
            // Cloned so that later changes to the list entry do not alter the stored start.
            StartActivity = (MDynamicEventStr) dynamicEvent.clone();
            Lastactivity = (MDynamicEventStr) dynamicEvent.clone();

            break;
        }

    }


    /**
     * Returns null while the minute is still open, or on a special event, a null event or any
     * exception. Otherwise it returns the dominant activity of the minute that just closed,
     * stamped with that minute's start. Odometer, plate, ids and source are copied from the
     * incoming event.
     */
    public MDynamicEventStr SetActivity(MDynamicEventStr dynamicEvent) {
        try {
            myLog("MDynamicEventStr = ",0,  dynamicEvent);
            if (dynamicEvent == null) return null;
            // Special events touch neither the counters nor baseTime. Only index advances, so they
            // are skipped in the minute count.
            if (!dynamicEvent.driver_activity.equals(DriverEventType.Driving) && !dynamicEvent.driver_activity.equals(DriverEventType.Working) && !dynamicEvent.driver_activity.equals(DriverEventType.Rest) && !dynamicEvent.driver_activity.equals(DriverEventType.Availability)) {
                myLog("specialevents.add");
                specialevents.add(dynamicEvent);
                index=index+1;
                return null;
            }

            // With the first counted event at 10:05:20, baseTime becomes 10:05:00. The activity in
            // progress found by the constructor is then credited 20 seconds.
            if (baseTime==null) {
                baseTime = TruncateToMinute(dynamicEvent.tachograph_time);
                myLog("baseTime = " + MAccessories.DatetoyyyyMMddHHmmss(baseTime)+" index = "+index);
            }
            myLog("SetActivity dynamicEvent.tachograph_time = " + MAccessories.DatetoyyyyMMddHHmmss(dynamicEvent.tachograph_time) + " driver_activity = " + dynamicEvent.driver_activity.name());

            myLog("SetActivity dynamicEvent = ",0,  dynamicEvent);
            // Without a known earlier activity, the first event only sets the activity in
            // progress. Its seconds begin counting from the next event.
            if (LastActivityType != null) {
                myLog(" if (LastActivityType != null) ");
                // The new event lies in a later minute than baseTime, so the open minute is
                // closed.
                if (!TruncateToMinute(baseTime).equals(TruncateToMinute(dynamicEvent.tachograph_time))) {
                    switch (LastActivityType) {
                        case Driving:
                            // Credits the rest of baseTime's minute. For example, baseTime
                            // 10:05:20 adds 40 seconds, reaching 10:06:00.
                            this.driving = this.driving + DatesSubtructInRealSec(DatesAddSec(TruncateToMinute(this.baseTime),60), this.baseTime);

                            myLog("2.driving = " + this.driving);
                            break;
                        case Working:
                            this.working = this.working + DatesSubtructInRealSec(DatesAddSec(TruncateToMinute(this.baseTime),60), this.baseTime);

                            myLog("2.Working = " + this.working);
                            break;
                        case Availability:
                            this.availability = this.availability + DatesSubtructInRealSec(DatesAddSec(TruncateToMinute(this.baseTime),60), this.baseTime);

                            myLog("2.Availability = " + this.availability);
                            break;
                        case Rest:
                            this.rest = this.rest + DatesSubtructInRealSec(DatesAddSec(TruncateToMinute(this.baseTime),60), this.baseTime);

                            myLog("2.Rest = " + this.rest);
                            break;
                    }
                    myLog("dynamicEvent.tachograph_time = " + MAccessories.DatetoyyyyMMddHHmmss(dynamicEvent.tachograph_time) + " Lastactivity.tachograph_time = " + MAccessories.DatetoyyyyMMddHHmmss(this.Lastactivity.tachograph_time));
                    // Example: last activity at 10:03:40, new event at 10:06:10. From 10:06:00
                    // back to 10:03:40 is 140 seconds, which is over 60. So the last activity is
                    // copied with its time moved to 10:04:00.
                    if (DatesSubtructInRealSec(TruncateToMinute(dynamicEvent.tachograph_time), Lastactivity.tachograph_time) > 60 ) {
                        this.NextDriverActivity = (MDynamicEventStr) this.Lastactivity.clone();
                        NextDriverActivity.tachograph_time=TruncateToMinute(DatesAddRealSec(NextDriverActivity.tachograph_time,60));
                        myLog("NextDriverActivity time = " + MAccessories.DatetoyyyyMMddHHmmss(this.NextDriverActivity.tachograph_time) + " driver_activity = " + this.NextDriverActivity.driver_activity.toString());
                        myLog("NextDriverActivity = ",0,  NextDriverActivity);
                    }
                    // The branches are tested in order, so driving wins any tie. Rest wins a tie
                    // with working or availability. Availability wins a tie with working. Working
                    // wins only when strictly above rest and availability. Some branch always
                    // matches, because the largest value passes its own test or one later in the
                    // order.
                    if ((this.driving >= this.working) && (this.driving >= this.rest) && (this.driving >= this.availability)) {
                        // The minute carrying the chosen activity is dropped from the
                        // carried-forward copy when the two activities match.
                        if (this.NextDriverActivity != null && this.NextDriverActivity.driver_activity.equals(DriverEventType.Driving)) {
                            myLog("NextDriverActivity = null");
                            this.NextDriverActivity = null;
                        }
                        myLog("end driving index = "+index);
                        // Counters, baseTime, Lastactivity and index are left unchanged on this
                        // path. So this event is not counted here.
                        return new MDynamicEventStr(dynamicEvent.Id, dynamicEvent.driver_id, dynamicEvent.staff, dynamicEvent.driver_type, dynamicEvent.slot_number, dynamicEvent.card_statement, TruncateToMinute(baseTime),  DriverEventType.Driving, dynamicEvent.Odometer, dynamicEvent.Numberplate, dynamicEvent.Source);
                    }
                    // Example: driving 20 and working 40 in the minute starting at 10:05. This
                    // returns Working at 10:05:00.
                    if ((this.working >= this.driving) && (this.working > this.rest) && (this.working > this.availability)) {
                        if (this.NextDriverActivity != null && this.NextDriverActivity.driver_activity.equals(DriverEventType.Working)) {
                            myLog("NextDriverActivity = null");
                            this.NextDriverActivity = null;
                        }
                        myLog("end working index = "+index);
                        myLog("end working index = ",0,dynamicEvent);
                       return new MDynamicEventStr(dynamicEvent.Id, dynamicEvent.driver_id, dynamicEvent.staff, dynamicEvent.driver_type, dynamicEvent.slot_number, dynamicEvent.card_statement, TruncateToMinute(baseTime),  DriverEventType.Working, dynamicEvent.Odometer, dynamicEvent.Numberplate, dynamicEvent.Source);
                    }
                    if ((this.rest >= this.driving) && (this.rest >= this.working) && (this.rest >= this.availability)) {
                        if (this.NextDriverActivity != null && this.NextDriverActivity.driver_activity.equals(DriverEventType.Rest)) {
                            myLog("NextDriverActivity = null");
                            this.NextDriverActivity = null;
                        }
                        myLog("end rest index = "+index);
                       return new MDynamicEventStr(dynamicEvent.Id, dynamicEvent.driver_id, dynamicEvent.staff, dynamicEvent.driver_type, dynamicEvent.slot_number, dynamicEvent.card_statement, TruncateToMinute(baseTime),  DriverEventType.Rest, dynamicEvent.Odometer, dynamicEvent.Numberplate, dynamicEvent.Source);
                    }
                    if ((this.availability >= this.working) && (this.availability >= this.rest) && (this.availability >= this.driving)) {
                        if (this.NextDriverActivity != null && this.NextDriverActivity.driver_activity.equals(DriverEventType.Availability)) {
                            myLog("NextDriverActivity = null");
                            this.NextDriverActivity = null;
                        }
                        myLog("end availability index = "+index);
                        return new MDynamicEventStr(dynamicEvent.Id, dynamicEvent.driver_id, dynamicEvent.staff, dynamicEvent.driver_type, dynamicEvent.slot_number, dynamicEvent.card_statement, TruncateToMinute(baseTime),  DriverEventType.Availability, dynamicEvent.Odometer, dynamicEvent.Numberplate, dynamicEvent.Source);
                    }
                }
                myLog("dynamicEvent.tachograph_time = " + MAccessories.DatetoyyyyMMddHHmmss(dynamicEvent.tachograph_time) + " baseTime = " + MAccessories.DatetoyyyyMMddHHmmss(baseTime));

                // Same minute: the activity in progress is credited up to this event. With
                // baseTime 10:05:00, Driving in progress and an event at 10:05:20, driving grows
                // by 20.
                switch (LastActivityType) {
                    case Driving:
                        this.driving = this.driving + DatesSubtructInRealSec(dynamicEvent.tachograph_time, this.baseTime);
                        myLog("driving = " + this.driving);
                        break;
                    case Working:
                        this.working = this.working + DatesSubtructInRealSec(dynamicEvent.tachograph_time, this.baseTime);
                        myLog("Working = " + this.working);
                        break;
                    case Availability:
                        this.availability = this.availability + DatesSubtructInRealSec(dynamicEvent.tachograph_time, this.baseTime);
                        myLog("Availability = " + this.availability);
                        break;
                    case Rest:
                        this.rest = this.rest + DatesSubtructInRealSec(dynamicEvent.tachograph_time, this.baseTime);
                        myLog("Rest = " + this.rest);
                        break;
                }
            }else{myLog(" if (LastActivityType == null)");}

            // baseTime only moves forward. An event earlier than baseTime leaves it unchanged.
            if (this.baseTime.before(dynamicEvent.tachograph_time)
            ) {
                this.baseTime = (Calendar) dynamicEvent.tachograph_time.clone();
            }

            // The incoming event becomes the activity in progress, credited from baseTime onwards.
            this.LastActivityType = dynamicEvent.driver_activity;
            this.Lastactivity = (MDynamicEventStr) dynamicEvent.clone();
            index=index+1;
            myLog("finish SetActivity");
            return null;

        } catch (Exception ex) {
            // Any failure is logged and reported as null, the same result as a minute still in
            // progress.
            MAccessories.myLogError(group, "SetActivity Exception = " + ex.getLocalizedMessage());
        }
        return null;

    }

    /**
     * Output needs both this instance's debug flag and the global MSettings.debug.
     */
    private void myLog(String message) {
        if (debug) {
            myLog(group,message);
        }
    }
    private void myLog(String tag,String message) {
        if (debug) {
            if (MSettings.debug) Log.e(tag, message);
            if (MSettings.debug) MAccessories.myLog(tag, message);
        }
    }
    /**
     * Formats an MDriverEvent, which uses time and type instead of tachograph_time and
     * driver_activity. The debug gate applies through the two-argument overload.
     */
    private void myLog(String prompt,MDriverEvent Event) {
        if (Event != null) {
            myLog(group, prompt + "\";\" tachograph_time = " + MAccessories.DatetoyyyyMMddHHmmss(Event.time) + "\";\" staff = " + Event.staff + "\";\" card_statement = " + Event.card_statement.name() + "\";\" driver_id = " + "" + "\";\" driver_activity = " + Event.type.name() + "\";\" Numberplate = " + Event.Numberplate + "\";\" Odometer = " + Event.Odometer);
        };
    }

    private void myLog(String message,int index, MDynamicEventStr dynamicEvent) {
        if (debug) {
            // A null event logs only the message with a fixed suffix, avoiding field access on
            // null.
            if (dynamicEvent== null) {myLog(message.concat(" üres"));return;}
            myLog(message.concat(" + index = ").concat(String.valueOf(index)).concat("\";\"  time =").concat(DatetoyyyyMMddHHmmss(dynamicEvent.tachograph_time)).concat("\";\"  card_statement = ").concat(dynamicEvent.card_statement.name()).concat("\";\"  type = ").concat(String.valueOf(dynamicEvent.driver_type)).concat("\";\"  staff = ").concat(dynamicEvent.staff.toString()).concat("\";\"  driver_activity = ").concat(dynamicEvent.driver_activity.name()).concat("\";\"  slot_number = ").concat(String.valueOf(dynamicEvent.slot_number)).concat("\";\"  driver_id = ").concat(String.valueOf(dynamicEvent.driver_id)).concat("\";\"  Odometer = ").concat(String.valueOf(dynamicEvent.Odometer)).concat("\";\"  Numberplate = ").concat(String.valueOf(dynamicEvent.Numberplate)).concat("\";\" Source = ").concat(dynamicEvent.Source));
        }
    }
}
