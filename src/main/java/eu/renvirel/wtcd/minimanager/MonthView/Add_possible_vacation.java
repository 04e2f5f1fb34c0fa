package eu.renvirel.wtcd.minimanager.MonthView;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.nation_holiday;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fills the gaps between consecutive work periods with extra periods, one per working day or one
 * spanning the whole gap, and keeps the combined list sorted in Result.
 */
public class Add_possible_vacation {


    /**
     * Fixed 24 hours (86,400,000 ms), so gap sizes are counted in elapsed time, not in calendar
     * days.
     */
    final long day_millisec = 86400 * 1000;
    final long day_sec = 86400;
    @Nullable
    public List<WorkPeriod> Result = null;
    private ArrayList<nation_holiday> nation_holidays = null;
    Boolean was_weekend = false;

    Boolean debug = CGlobalDatas.Debug_version;
    String group = "Add_possible_vacation";

    /**
     * Result stays null for a null or empty list and is the caller's own list when it has one
     * entry. Longer lists are sorted in place, so the caller sees the new order.
     */
    public Add_possible_vacation(@Nullable final List<WorkPeriod> workPeriods, @Nullable ArrayList<nation_holiday> nation_holidays) {
        if (workPeriods == null) return;
        if (workPeriods.size() == 0) return;
        if (workPeriods.size() == 1) {
            Result = workPeriods;
            return;
        }
        // Only excludes other code that also locks on this list object.
        synchronized (workPeriods) {
            Collections.sort(workPeriods, new Comparator<WorkPeriod>() {
                @Override
                public int compare(WorkPeriod lhs, WorkPeriod rhs) {
                    return lhs.startTime.compareTo(rhs.startTime);
                }
            });
        }

        this.nation_holidays = nation_holidays;

        myLog_workPeriods("start", workPeriods);

        Result = new ArrayList<>();
        WorkPeriod lastWorkPeriod = workPeriods.get(0);
        Result.add(workPeriods.get(0));

        synchronized (workPeriods) {

            for (int i = 1; i < workPeriods.size(); i++) {
                WorkPeriod nextWP = workPeriods.get(i);
                myLog("workPeriod last:" + CAccessories.DatetoyyyyMMddHHmmss_ownlocale(lastWorkPeriod.endTime) + " now:" + CAccessories.DatetoyyyyMMddHHmmss_ownlocale(nextWP.startTime));
                // Example: end Mon 18:00, next start Thu 08:00 gives 2 days 14 h, so the whole-day
                // count below is 2.
                long end_beginn_diff = nextWP.startTime.getTimeInMillis() - lastWorkPeriod.endTime.getTimeInMillis();
                // Gaps shorter than one day get nothing inserted; only nextWP is added below.
                if (end_beginn_diff < day_millisec) {
                    myLog("startTime - endTime < day_millisec");
                } else {
                    // next_work_days sets this flag when it steps over a day off, so it must be
                    // cleared before each call.
                    was_weekend = false;
                    ArrayList<WorkPeriod> next_work_days = next_work_days(lastWorkPeriod.endTime, nextWP.startTime);
                    if (next_work_days != null) {
                        // Runs when the whole-day count differs from the number of working days
                        // found and no day off lay in between. Example: end Mon 06:00, start Wed
                        // 20:00 gives 2 whole days but only Tuesday as a working day.
                        if (end_beginn_diff / day_millisec != next_work_days.size() && was_weekend == false) {

                            int number_of_days_to_insert = (int) (end_beginn_diff / day_millisec);
                            // Leftover part of the gap in seconds; it is only logged.
                            int rested_time = (int) ((end_beginn_diff % day_millisec)) / 1000;
                            myLog("number_of_days_to_insert:" + number_of_days_to_insert + " startTime TimeZone:" + nextWP.startTime.getTimeZone().getDisplayName() + " rested_time:" + CAccessories.SecToTime(rested_time));

                            // Result is written only in the else branch of this test.
                            if ((day_sec - lastWorkPeriod.endSecond) > nextWP.startSecond) {
                                myLog("Firts_day");
                            } else {
                                myLog("Last Day");
                                // Walk backwards day by day from the day before the next period
                                Calendar tmpCalendar = (Calendar) nextWP.startTime.clone();
                                tmpCalendar.setTimeZone(nextWP.startTime.getTimeZone());
                                tmpCalendar.add(Calendar.DATE, -1);
                                next_work_days = new ArrayList<WorkPeriod>();
                                do {
                                    Calendar tmpCalendar_end = (Calendar) tmpCalendar.clone();
                                    tmpCalendar_end.setTimeZone(tmpCalendar.getTimeZone());
                                    // Each inserted period starts at nextWP's time of day and
                                    // lasts 23 hours.
                                    tmpCalendar_end.add(Calendar.HOUR_OF_DAY, 23);

                                    next_work_days.add(new WorkPeriod(tmpCalendar, tmpCalendar_end));
                                    myLog("StartTime:" + CAccessories.DatetoyyyyMMddHHmmss_ownlocale(tmpCalendar) + " Endtime:" + CAccessories.DatetoyyyyMMddHHmmss_ownlocale(tmpCalendar_end));
                                    tmpCalendar.add(Calendar.DATE, -1);
                                }
                                while (tmpCalendar.after(lastWorkPeriod.endTime));
                                if (next_work_days.size() != 0) Result.addAll(next_work_days);
                            }

                            myLog_workPeriods("plusz one day", next_work_days);

                        } else {
                            myLog(" Result.addAll(next_work_days);");
                            Result.addAll(next_work_days);
                        }
                        myLog("next_work_days size:" + next_work_days.size());
                    } else {
                        // Reached when both times fall on the same day or no working day lies
                        // between them. Example: end Mon 10:00, start Tue 12:00 with no day off
                        // between gives one period from Mon 10:00 to Tue 12:00.
                        if (was_weekend == false) {
                            myLog("!was_weekend");

                            WorkPeriod workPeriod = new WorkPeriod(lastWorkPeriod.endTime, nextWP.startTime);

                            Result.add(workPeriod);
                        }
                    }
                }
                Result.add(nextWP);
                lastWorkPeriod = nextWP;
            }

            // The backward walk adds days newest first, so the final list is sorted again by start
            // time.
            Collections.sort(Result, new Comparator<WorkPeriod>() {
                @Override
                public int compare(WorkPeriod lhs, WorkPeriod rhs) {
                    return lhs.startTime.compareTo(rhs.startTime);
                }
            });
        }
        myLog_workPeriods("Result", Result);
    }

    @Nullable
    private ArrayList<WorkPeriod> next_work_days(final Calendar lastWorkPeriod_endTime, final Calendar startTime) {
        if (lastWorkPeriod_endTime == null) return null;
        if (startTime == null) return null;
        if (same_day(lastWorkPeriod_endTime, startTime))
            return null;

        Calendar next = (Calendar) lastWorkPeriod_endTime.clone();
        myLog("next_work_days");
        // The loop begins at the day after the end day. Advancing by DATE keeps the time of day.
        next.add(Calendar.DATE, 1);

        ArrayList<WorkPeriod> result = new ArrayList<>();
        while (same_day(next, startTime) == false) {
            if (Is_Day_off(next) == false) {
                result.add(new WorkPeriod(Start_day(next), End_day(next)));
            } else {
                was_weekend = true;
            }

            next.add(Calendar.DATE, 1);
        }
        if (result.size() == 0) return null;

        return result;
    }

    /**
     * Saturday and Sunday are always days off. A holiday entry counts only when its dayofnoofweek
     * is above 5.
     */
    private Boolean Is_Day_off(@NonNull Calendar next) {
        int DayOfWeek = next.get(Calendar.DAY_OF_WEEK);

        if (nation_holidays != null) {
            if (nation_holidays.size() > 0) {
                for (nation_holiday nation_holiday : nation_holidays) {
                    if (nation_holiday.Same_day(next) && nation_holiday.dayofnoofweek > 5)
                        return true;
                }
            }
        }


        if ((DayOfWeek == Calendar.SUNDAY) || (DayOfWeek == Calendar.SATURDAY))
            return true;

        return false;
    }

    /**
     * Compares year, month and date, each in its own Calendar's time zone. Two nulls count as the
     * same day.
     */
    private Boolean same_day(@Nullable Calendar a, @Nullable Calendar b) {

        if ((a == null) && (b == null)) return true;
        if (a == null) return false;
        if (b == null) return false;

        if (a.get(Calendar.YEAR) != b.get(Calendar.YEAR)) return false;
        if (a.get(Calendar.MONTH) != b.get(Calendar.MONTH)) return false;
        if (a.get(Calendar.DATE) != b.get(Calendar.DATE)) return false;
        return true;
    }

    @NonNull
    private Calendar Start_day(@NonNull Calendar next) {
        Calendar target = (Calendar) next.clone();
        target.setTimeZone(next.getTimeZone());
        target.set(Calendar.HOUR_OF_DAY, 0);
        target.set(Calendar.MINUTE, 0);
        target.set(Calendar.SECOND, 0);
        target.set(Calendar.MILLISECOND, 0);
        return target;
    }

    @NonNull
    private Calendar End_day(@NonNull Calendar next) {
        Calendar target = (Calendar) next.clone();
        target.setTimeZone(next.getTimeZone());
        target.set(Calendar.HOUR_OF_DAY, 23);
        target.set(Calendar.MINUTE, 59);
        target.set(Calendar.SECOND, 59);
        target.set(Calendar.MILLISECOND, 999);
        return target;
    }

    private void myLoge(@Nullable String myText) {
        if (!debug) return;
        String group = this.group;

        myLoge(group, myText);
    }

    private void myLog(@Nullable String myText) {
        if (!debug) return;
        String group = this.group;
        if (myText == null) myText = "null";
        myLoge(group, myText);

        CAccessories.myLog(group, myText);
    }

    /**
     * Logs even when debug is off.
     */
    private void myLogAlways(@Nullable String myText) {
        String group = this.group;
        if (myText == null) myText = "null";
        Log.e(group, myText);

        CAccessories.myLog(group, myText);
    }

    private void myLoge(@Nullable String group, @Nullable String myText) {
        if (!debug) return;
        Log.e(group, myText);

    }

    private void myLog(@Nullable String group, @Nullable String myText) {
        if (!debug) return;
        Log.e(group, myText);

        CAccessories.myLog(group, myText);
    }

    /**
     * An empty list is logged as "null", the same as a null list.
     */
    private void myLog_workPeriods(@Nullable String text, @Nullable List<WorkPeriod> workPeriods) {
        if (!debug) return;
        if (text == null) text = "";
        text += ": workPeriods:\r\n";

        if (workPeriods == null) {
            myLog(text + "null");
        } else if (workPeriods.size() == 0) {
            myLog(text + "null");
        } else {
            myLog(text);
            synchronized (workPeriods) {
                for (WorkPeriod lastWorkPeriod : workPeriods) {
                    myLog("startTime:" + CAccessories.DatetoyyyyMMddHHmmss_ownlocale(lastWorkPeriod.startTime) + " startTimeTimeZone:" + lastWorkPeriod.startTime.getTimeZone().getDisplayName() + " endTime:" + CAccessories.DatetoyyyyMMddHHmmss_ownlocale(lastWorkPeriod.endTime) + " endTimeTimeZone:" + lastWorkPeriod.endTime.getTimeZone().getDisplayName() + " absence_type:" + lastWorkPeriod.absence_type.name() + "\r\n");
                }
            }
        }
    }
}
