package eu.renvirel.stygy.commonlibrary.CGlobals;

import java.util.Calendar;

/**
 * One working day in one vehicle, as the server answers it (vehicles_base_on_events and the used
 * vehicles answer): the trimmed registration number, the start of the work and the end of the
 * working day, the odometer at start and stop, the kilometres of the day (with the server's note
 * when they are doubtful) and the driving time of the day in seconds. Filled by MToolJson and
 * DecodeJsons, shown by ShowDrivingTimes, UsedVehicles and the month view.
 */
public class Used_vehicleStr implements Cloneable {
    public String VehicleRegistrationNumber_trimmed = "";
    public Calendar start_work = null;
    public Calendar end_of_workday = null;
    public int startodometer = 0;
    public int stopodomeret = 0;
    public int daily_km = 0;
    public int DailyDrivingTime = 0;
    public String daily_kmfault = "";

    public Used_vehicleStr() {
    }

    /**
     * Copy with its own Calendars, so changing the copy's times leaves this entry as it is.
     */
    @Override
    public Object clone() {
        Used_vehicleStr copy;
        try {
            copy = (Used_vehicleStr) super.clone();
        } catch (CloneNotSupportedException e) {
            copy = new Used_vehicleStr();
            copy.VehicleRegistrationNumber_trimmed = VehicleRegistrationNumber_trimmed;
            copy.startodometer = startodometer;
            copy.stopodomeret = stopodomeret;
            copy.daily_km = daily_km;
            copy.DailyDrivingTime = DailyDrivingTime;
            copy.daily_kmfault = daily_kmfault;
        }
        copy.start_work = (start_work == null) ? null : (Calendar) start_work.clone();
        copy.end_of_workday = (end_of_workday == null) ? null : (Calendar) end_of_workday.clone();
        return copy;
    }
}
