/*
 * Lists the fine kinds, each carrying a fixed int code that getCode reads and Compare matches;
 * MFineStr starts at Non and uses MissingHandwriting.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools;

public enum Mtype_of_Fine {

    Non(0),
    Fine_break(1),
    Fine_break3h(2),
    Fine_daydriving_9(3),
    Fine_daydriving_10(4),
    Fine_weekdriving_one(5),
    Fine_weekdriving_two(6),
    Fine_dailyrest_normal(7),
    Fine_dailyrest_reduced(8),
    Fine_dailyrest_divided(9),
    Fine_dailyrest_staff(10),
    Fine_weeklyrest_reduced(11),
    Fine_weeklyrest_normal(12),
    Fine_manage_tacho_false_availability(13),
    Fine_manage_tacho_false_driving(14),
    Fine_manage_tacho_false_working(15),
    Fine_weeklyrest_start_over_144(16),
    Fine_bus_weeklyrest_start_over_288(17),
    Fine_bus_weeklyrest(18),
    Fine_weekly_worktime_48(19),
    Fine_weekly_worktime_60(20),
    Fine_work_time_6_9(21),
    Fine_worktime_over_9(22),
    Fine_night_working(23),
    RegularWeeklyRestInsideVehicle(24),
    /**
     * Code 26 follows 24, so from here on ordinal and code differ: this constant's ordinal is 25.
     */
    MissingHandwriting(26),
    Fine_missing_symbol_of_country(27),
    Fine_missing_symbol_of_country_neighbourhood(28),
    /**
     * From here on, codes leave declaration order: 100, then 501, then 201 to 205, then 101 to
     * 107.
     */
    Fine_be_take_in_a_vehicle(100),
    FINE_SPENT_IN_ABROAD_OVER_THAN_4_WEEKS(501),
    Fine_exceptional_circumstances_dailydriving_10(201),
    Fine_exceptional_circumstances_dailydriving_11(202),
    Fine_exceptional_circumstances_dailydriving_12(203),
    Fine_exceptional_circumstances_weeklydriving_1(204),
    Fine_exceptional_circumstances_weeklydriving_2(205),
    original_fine_daydriving_9(101),
    original_fine_daydriving_10(102),
    original_fine_weekdriving_one(103),
    original_fine_dailyrest_normal(104),
    original_fine_dailyrest_reduced(105),
    original_fine_dailyrest_divided(106),
    original_fine_dailyrest_staff(107),
    Fine(28);

    /**
     * Set once by the constructor and never changed afterwards.
     */
    private final int code;

    Mtype_of_Fine(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Matches against the stored code, not the ordinal; for example,
     * MissingHandwriting.Compare(26) is true and Compare(25) is false.
     */
    public boolean Compare(int code) {
        return this.code == code;
    }
};
