/*
 * Builds, within one constructor run, a time-ordered list of weekly-rest records and a
 * deadline-ordered list of planned rests, then hands both to a Recalculator. The constructor
 * copies the shared driver lists from MGlobalDriverData element by element. It counts recent
 * normal and reduced weekly rests and tracks when a four-week watching block ends. It chooses the
 * international or non-international plan set and extends it to 28 days past the earliest planning
 * time. It turns the plans into RestInfo entries with ids, dependences and countries, drops
 * entries that share a start time, and runs the recalculator. A static one-permit semaphore lets
 * only one constructor run at a time.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Plannner_parts;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.RestInfoClass;
import eu.renvirel.stygy.commonlibrary.CGlobals.TypeModification;
import eu.renvirel.stygy.commonlibrary.CGlobals.TypePossibilities;
import eu.renvirel.stygy.commonlibrary.CGlobals.TypeRest;
import eu.renvirel.stygy.commonlibrary.CGlobals.Type_of_qualification_of_rest;
import eu.renvirel.stygy.commonlibrary.CGlobals.target_planning_processStr;
import eu.renvirel.stygy.commonlibrary.Ctools.Used_laws;
import eu.renvirel.stygy.commonlibrary.Ctools.type_of_rest;
import eu.renvirel.stygy.commonlibrary.Ctools.type_of_used_law;
import eu.renvirel.stygy.commonlibrary.Ctools.weeklyrets_in_28_daysStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.GhostStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.PlanStr;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * All work happens in the constructor. Callers read the results afterwards from the public fields
 * plans, RESTINFOS, recalculator and EndofWatching4WeeksBlock. The constructor can return early,
 * leaving recalculator null.
 */
public class Plan_weekly_rests {

    /**
     * It starts with one permit. Every run takes it before the try and releases it in the finally.
     */
    static public Semaphore WaitforEnd_of_Plan_weekly_rests = new Semaphore(1);
    /**
     * Set to true right after the permit is taken, and set back to false in the finally just
     * before the permit is released. It therefore reads true while a constructor run holds the
     * permit.
     */
    static public Boolean weekly_rests_lock = false;

    /**
     * Never reassigned in this class. homecountry treats it as a home code, the abroad test skips
     * rests that start in it, and at_home and return_to_home plans get it as their country.
     */
    int CountryCode = 24;
    /**
     * Set to true when the fact list has at least two entries and its first entry was given a
     * country modification. If it is still false near the end, that mark is applied to the first
     * entry then.
     */
    boolean modified = false;
    /**
     * Overwritten by the constructor argument. It is used as an index into Used_laws.used_laws, so
     * it must be a valid index into that array.
     */
    int last_place_country = 24;
    /**
     * The second code that homecountry accepts. A reduced rest that starts in it does not count as
     * abroad.
     */
    int cardIssuingMemberState = 24;
    /**
     * Counts the reduced-type rests abroad met since the last normal-type rest, scanning from the
     * last list element down to the first. Any normal-type rest resets it to 0. Its final value
     * goes to the Recalculator.
     */
    int no_reducedweeklyrest_in_abroad = 0;
    /**
     * Holds the latest week end computed when the abroad counter reaches 2. If none is found, it
     * is set to one day before now. It is set to null at the end if it already lies in the past.
     */
    public  Calendar EndofWatching4WeeksBlock = null;
    /**
     * The fixed country code given to plans placed abroad when the last place is not kept.
     */
    final int European_Community = 253;
    /**
     * Created near the end of the constructor from the collected counters, plans and entries. It
     * stays null if the constructor returns early.
     */
    public  Recalculator recalculator = null;

    /**
     * Becomes true only when exactly two alternately ghosts exist and the second one is added as
     * an entry.
     */
    Boolean Ghosts_Alternately = false;
    /**
     * A per-run copy of MGlobalDriverData's list: a fresh list filled with clones of each element.
     * Adding or removing items here leaves the shared list as it is.
     */
    ArrayList<weeklyrets_in_28_daysStr> last_weeklyrets_in_28_days  = null;
    public ArrayList<PlanStr> possible_weeklyrets_internation = null;
    public ArrayList<PlanStr> possible_weeklyrets_non_internation = null;
    ArrayList<GhostStr> ghosts = null;
    ArrayList<GhostStr> ghosts_Alternately = null;
    /**
     * The main result. The constructor appends facts, plans and ghosts to it, then replaces it
     * with the de-duplicated list and with the result of recalculator.Do.
     */
    public ArrayList<RestInfoClass.RestInfo> RESTINFOS  = new ArrayList<>();
    /**
     * A raw list that holds PlanStr objects. RemoveSametimeEvent replaces it and can set it to
     * null.
     */
    public ArrayList plans  = new ArrayList();
    /**
     * Captured when the object is created. Plans are extended until their last deadline reaches 28
     * days after this moment.
     */
    Calendar earliest_planning_time = CAccessories.CalendarNowUTC();
    /**
     * When false, every logging helper except myLogAlways returns without writing.
     */
    Boolean debug = false;
    String group = "Plan_weekly_rests";

    /**
     * last_place_country selects the branch of the plan-set choice and the country of the first
     * in_abroad plan. It must be a valid index into Used_laws.used_laws whenever those checks read
     * the array.
     */
    public Plan_weekly_rests(int last_place_country) {

        // Each run waits until the previous run has released the permit in its finally.
        WaitforEnd_of_Plan_weekly_rests.acquireUninterruptibly();
        weekly_rests_lock = true;
        // Id counter for fact entries. Each normal-type fact advances it by two and each
        // reduced-type fact by one. Its final value seeds RESTINFOS_ID and is passed to the
        // Recalculator.
        int week_no = 0;
        try {
            this.last_place_country = last_place_country;
            myLog(" this.last_place_country = "+last_place_country);
            // Each shared list that is present is copied into a new list of element clones. A null
            // shared list leaves the matching field null, and later steps check for that.
            if(MGlobalDriverData.last_weeklyrets_in_28_days != null) {
                this.last_weeklyrets_in_28_days = new ArrayList<>();
                for (int i = 0; i < MGlobalDriverData.last_weeklyrets_in_28_days.size(); i++) {
                    weeklyrets_in_28_daysStr rest = (weeklyrets_in_28_daysStr) MGlobalDriverData.last_weeklyrets_in_28_days.get(i);
                    this.last_weeklyrets_in_28_days.add((weeklyrets_in_28_daysStr) rest.clone());
                }
            }
            if(MGlobalDriverData.possible_weeklyrets_internation != null) {
                this.possible_weeklyrets_internation = new ArrayList<>();
                for (int i = 0; i < MGlobalDriverData.possible_weeklyrets_internation.size(); i++) {
                    PlanStr rest = (PlanStr) MGlobalDriverData.possible_weeklyrets_internation.get(i);
                    this.possible_weeklyrets_internation.add((PlanStr) rest.clone());
                }
            }
            if(MGlobalDriverData.possible_weeklyrets_non_internation != null) {
                this.possible_weeklyrets_non_internation = new ArrayList<>();
                for (int i = 0; i < MGlobalDriverData.possible_weeklyrets_non_internation.size(); i++) {
                    PlanStr rest = (PlanStr) MGlobalDriverData.possible_weeklyrets_non_internation.get(i);
                    this.possible_weeklyrets_non_internation.add((PlanStr) rest.clone());
                }

            }
            if(MGlobalDriverData.ghosts != null) {
                this.ghosts = (ArrayList<GhostStr>) MGlobalDriverData.ghosts.clone();
                this.ghosts = new ArrayList<>();
                for (int i = 0; i < MGlobalDriverData.ghosts.size(); i++) {
                    GhostStr rest = (GhostStr) MGlobalDriverData.ghosts.get(i);
                    this.ghosts.add((GhostStr) rest.clone());
                }
            }
            if(MGlobalDriverData.ghosts_Alternately != null) {
                this.ghosts_Alternately = (ArrayList<GhostStr>) MGlobalDriverData.ghosts_Alternately.clone();
                this.ghosts_Alternately = new ArrayList<>();
                for (int i = 0; i < MGlobalDriverData.ghosts_Alternately.size(); i++) {
                    GhostStr rest = (GhostStr) MGlobalDriverData.ghosts_Alternately.get(i);
                    this.ghosts_Alternately.add((GhostStr) rest.clone());
                }
            }
            myLog("after = "+ CAccessories.DatetoyyyyMMddHHmm(CAccessories.DatesAddDay(MGlobalDriverData.LeaveResidenceOrOperationsCentre,28)));
            // The current week number is the reference for every recent-week window below.
            // Example: in week 20, "week - 1" covers weeks 19 and 20, "week - 3" covers weeks 17
            // to 20, and "week - 4" covers weeks 16 to 20.
            int week_no_from_last_no_week_start2 = MAccessories.NoWeekByUTCFromLocal(CAccessories.CalendarNowUTC());
            boolean check_abroad = true;
            // Each "2 weeks" counter counts finished rests with noweek of at least current week -
            // 1. Each "4 weeks" counter uses current week - 3. Only rests whose stop is before now
            // are counted, so a rest still running adds to neither.
            int normal_weekly_rests_older_4_weeks = 0,normal_weekly_rests_older_2_weeks = 0,reduced_weekly_rests_older_4_weeks = 0,reduced_weekly_rests_older_2_weeks = 0;

            type_of_used_law last_used_law = null;
            if(this.last_weeklyrets_in_28_days != null) {
                // Walks the list from its last element down to the first. The abroad counter
                // depends on this order, because a normal-type rest resets it for the elements met
                // after it.
                for (int i = this.last_weeklyrets_in_28_days.size() - 1; i >= 0; i--) {
                    weeklyrets_in_28_daysStr last_rest = this.last_weeklyrets_in_28_days.get(i);
                    myLog("weeklyrest start = " + CAccessories.DatetoyyyyMMddHHmmss(last_rest.start) + " EndofWatching4WeeksBlock = " + CAccessories.DatetoyyyyMMddHHmmss(EndofWatching4WeeksBlock));
                    // forced_normal_weekly_rest is grouped with the reduced types here. In the
                    // plan-conversion switch further down it is treated as a normal rest. Types
                    // that are not listed are ignored.
                    switch (last_rest.type_of_res_of_day) {
                        case normal_weekly_rest:
                        case pressured_normal_weekly_rest:
                        case bus_normal_normal_weeklyrest:
                            no_reducedweeklyrest_in_abroad = 0;
                            if (last_rest.stop.before(CAccessories.CalendarNowUTC())) {
                                if (last_rest.noweek >= week_no_from_last_no_week_start2 - 1) {
                                    normal_weekly_rests_older_2_weeks++;
                                }
                                if (last_rest.noweek >= week_no_from_last_no_week_start2 - 3) {
                                    normal_weekly_rests_older_4_weeks++;
                                }
                            }
                            break;
                        case forced_normal_weekly_rest:
                        case reduced_weekly_rest:
                        case forced_reduced_weekly_rest:
                        case pressured_reduced_weekly_rest:
                        case postponed_reduced_weekly_rest:
                        case bus_normal_reduced_weeklyrest:
                            // A rest counts as abroad when its start country differs from both
                            // CountryCode and cardIssuingMemberState. check_abroad is set to true
                            // above and never changed.
                            if(check_abroad && (last_rest.startrestcountry != CountryCode && last_rest.startrestcountry!=cardIssuingMemberState)){
                                no_reducedweeklyrest_in_abroad = no_reducedweeklyrest_in_abroad + 1;
                                // the second reduced weekly rest abroad opens a 4 week watching block
                                if(no_reducedweeklyrest_in_abroad == 2) {
                                    // The block ends at the end of the local week three weeks
                                    // after the rest's week, so it covers that week and the three
                                    // that follow. Example: a second abroad rest in week 10 gives
                                    // the end of week 13.
                                    Calendar end4weeks = MAccessories.EndOfLocalWeekDateInUTC(last_rest.noweek + 3);
                                    myLog(" EndofWatching4WeeksBlock =" + CAccessories.DatetoyyyyMMddHHmmss(end4weeks));
                                    // When the counter reaches 2 more than once, the latest
                                    // computed end is kept.
                                    if(EndofWatching4WeeksBlock == null){
                                        EndofWatching4WeeksBlock = end4weeks;
                                    }
                                    else{
                                        if(EndofWatching4WeeksBlock.before(end4weeks)) {
                                            EndofWatching4WeeksBlock = end4weeks;
                                        }
                                    }
                                }
                            }
                            if (last_rest.stop.before(CAccessories.CalendarNowUTC())) {
                                if (last_rest.noweek >= week_no_from_last_no_week_start2 - 1) {
                                    reduced_weekly_rests_older_2_weeks++;
                                }
                                if (last_rest.noweek >= week_no_from_last_no_week_start2 - 3) {
                                    reduced_weekly_rests_older_4_weeks++;
                                }
                            }
                            break;
                    }
                }
                // The law of element 0 is used. A non-null but empty list leaves it null.
                if (!this.last_weeklyrets_in_28_days.isEmpty()) {
                    // The law value comes from element 0, even though the scan above runs
                    // backwards.
                    last_used_law = this.last_weeklyrets_in_28_days.get(0).Used_law;
                }
            }

            // A second backward pass turns recent rests into fact entries. The window is wider
            // than the counters' window: noweek must be at least current week - 4, so in week 20
            // this covers weeks 16 to 20.
            if( this.last_weeklyrets_in_28_days != null){
                for (int i = this.last_weeklyrets_in_28_days.size() - 1; i >= 0; i--) {
                    weeklyrets_in_28_daysStr last_rest = this.last_weeklyrets_in_28_days.get(i);
                    if (last_rest.noweek >= week_no_from_last_no_week_start2 - 4) {
                        switch (last_rest.type_of_res_of_day) {

                            case normal_weekly_rest:
                            case pressured_normal_weekly_rest:
                            case bus_normal_normal_weeklyrest:
                                myLog("normal_weekly_rest weeklyrest start " + CAccessories.DatetoyyyyMMddHHmmss(last_rest.start));
                                // A normal-type fact entry takes id week_no with compensation 0.
                                // The id then advances by two, so consecutive ids leave gaps after
                                // normal rests.
                                RESTINFOS.add(new RestInfoClass.RestInfo(week_no, last_rest.startrestcountry, TypePossibilities.Fact, TypeRest.Regular, Type_of_qualification_of_rest.non_international, null, false, false, false, last_rest.noweek, last_rest.start, last_rest.stop, null, 24 * 60, 0, null, null,false));
                                week_no++;
                                week_no++;
                                break;
                            case forced_normal_weekly_rest:
                            case reduced_weekly_rest:
                            case forced_reduced_weekly_rest:
                            case pressured_reduced_weekly_rest:
                            case postponed_reduced_weekly_rest:
                            case bus_normal_reduced_weeklyrest:
                                myLog("reduced_weekly_rest weeklyrest start " + CAccessories.DatetoyyyyMMddHHmmss(last_rest.start));
                                // Compensation here is the real length in seconds minus 45 hours
                                // (162000 s). Example: a 24-hour rest gives 86400 - 162000 =
                                // -75600. The id then advances by one.
                                RESTINFOS.add(new RestInfoClass.RestInfo(week_no, last_rest.startrestcountry, TypePossibilities.Fact, TypeRest.Reduced, Type_of_qualification_of_rest.non_international, null, false, false, false, last_rest.noweek, last_rest.start, last_rest.stop, null,24 * 60, CAccessories.DatesSubtructInRealSec(last_rest.stop, last_rest.start) - 45 * 60 * 60, null, null, false));//1440
                                week_no++;
                                break;
                        }
                    }
                }
            }

            if(RESTINFOS != null) {
                // Entries are in backward-scan order, so "last" and "previous" here are the final
                // two entries added. If the final one is Reduced, the one before it is Regular,
                // and that Regular ended less than 6*86400 - 19800 = 498600 s (138.5 h) ago, the
                // Reduced entry becomes FactGhostable. A matching PlanStr with the same id, begin
                // and real length is then added.
                if (RESTINFOS.size() >= 2) {
                    RestInfoClass.RestInfo last_rest = RESTINFOS.get(RESTINFOS.size() - 1);
                    if (last_rest.typeRest.equals(TypeRest.Reduced)) {
                        RestInfoClass.RestInfo previous_last_rest;
                        previous_last_rest = RESTINFOS.get(RESTINFOS.size() - 2);
                        if (previous_last_rest.typeRest.equals(TypeRest.Regular)) {
                            if (CAccessories.DatesSubtructInRealSec(CAccessories.CalendarNowUTC(), previous_last_rest.timeEnd) < 6 * 24 * 60 * 60 - 330 * 60) {
                                last_rest.typePossibilitie = TypePossibilities.FactGhostable;
                                plans.add(new PlanStr(last_rest.id, type_of_rest.reduced_weekly_rest, CAccessories.DatesSubtructInRealSec(last_rest.timeEnd, last_rest.timeBegin), last_rest.timeBegin, true, last_rest.noweek));
                            }
                        }
                    }
                    // With two or more fact entries, the first entry always gets a country
                    // modification and the instance flag is set. That flag stops the same step
                    // from being repeated near the end.
                    RestInfoClass.RestInfo rest = RESTINFOS.get(0);
                    rest.modified = true;
                    modified = true;
                    rest.modifications.add(TypeModification.country);
                }
            }

            // A default end one day in the past makes the "block still running" test fail. It also
            // makes the end-of-run check clear the field to null.
            if(EndofWatching4WeeksBlock == null) {
                EndofWatching4WeeksBlock = CAccessories.CalendarNowUTCAddDays(-1);
            }
            // Ghost plans and entries are kept aside and merged only after numbering. Otherwise
            // the numbering loop would skip plans that match their start times, or would link
            // dependences to them.
            ArrayList<PlanStr> last_rests = new ArrayList<>();
            ArrayList<RestInfoClass.RestInfo> ghosts1 = new ArrayList<>();
            // Ghost ids continue from week_no and advance by two per ghost. Plan ids then continue
            // from wherever the ghosts stopped.
            int RESTINFOS_ID = week_no;
            if(this.ghosts != null){
                for(int i = this.ghosts.size()-1; i>=0;i--) {
                    GhostStr elem = this.ghosts.get(i);
                    myLog("FactGhostable end_of_workday =  " + CAccessories.DatetoyyyyMMddHHmmss(elem.end_of_workday)+" end_rest = "+CAccessories.DatetoyyyyMMddHHmmss(elem.end_rest));
                    // Each ghost becomes a FactGhostable Reduced entry that spans from its
                    // end_of_workday to its end_rest.
                    ghosts1.add(new RestInfoClass.RestInfo(RESTINFOS_ID, elem.startrestcountry, TypePossibilities.FactGhostable, TypeRest.Reduced, Type_of_qualification_of_rest.non_international, null, true, false, false, elem.no_week_start2, elem.end_of_workday, elem.end_rest, null,0, 0, null, null,false));
                    // The matching plan uses the ghost's own rest_last as its length and its
                    // end_of_workday as its deadline.
                    last_rests.add(new PlanStr(RESTINFOS_ID, type_of_rest.reduced_weekly_rest, elem.rest_last, elem.end_of_workday, true, elem.no_week_start2));
                    RESTINFOS_ID++;
                    RESTINFOS_ID++;
                }
            }
            myLog("this.EndofWatching4WeeksBlock = "+CAccessories.DatetoyyyyMMddHHmmss(this.EndofWatching4WeeksBlock));
            // Only logs: neither branch changes the plans.
            if (CGlobalDatas.target_planning_process != null) {
                if (CGlobalDatas.target_planning_process.equals(target_planning_processStr.twoweeks)) {
                    myLog("twoweeks startegy");
                }
            }
            // The international set is used when it has more than one entry and either the
            // watching block ends after now, or the last place is not home and its law is Eu561 or
            // Brexit. Otherwise the non-international set is used if it is present, and the
            // international set only if the non-international set is null. If both are null, plans
            // stays empty.
            if(!(this.possible_weeklyrets_internation != null && (this.possible_weeklyrets_internation.size() > 1 && this.EndofWatching4WeeksBlock.after(CAccessories.CalendarNowUTC()) || this.possible_weeklyrets_internation.size() > 1 && !homecountry(last_place_country) && (Used_laws.used_laws[last_place_country].equals(type_of_used_law.Eu561) || Used_laws.used_laws[last_place_country].equals(type_of_used_law.Brexit)) ))){
                if(this.possible_weeklyrets_non_internation != null){
                    if(this.possible_weeklyrets_non_internation != null) {
                        if (this.possible_weeklyrets_non_internation != null) {
                            this.plans.addAll(this.possible_weeklyrets_non_internation);
                        }
                    }
                }
                else
                {
                    if(this.possible_weeklyrets_internation != null) {
                        this.plans.addAll(this.possible_weeklyrets_internation);
                    }
                    myLog("Plans 1");
                    myLogPlans(this.plans);
                }
            }
            else
            {
                this.plans.addAll(this.possible_weeklyrets_internation);
                myLog("Plans 1");
                myLogPlans(this.plans);
            }
            if(this.plans != null){
                // Sorting by ascending deadline puts plans with equal deadlines next to each
                // other, which RemoveSametimeEvent relies on.
                Collections.sort(this.plans, new Comparator<PlanStr>() {
                    @Override
                    public int compare(PlanStr o1, PlanStr o2) {
                        if (o1.deadline.before(o2.deadline)) {
                            return -1;
                        }
                        return 1;
                    }
                });
            }
            // If nothing is left, the result is null and the next null check returns from the
            // constructor. The finally still releases the permit, and recalculator stays null.
            this.plans = RemoveSametimeEvent(this.plans);
            Calendar minimum_planning_deadline = CAccessories.DatesAddDay(this.earliest_planning_time,28);
            if(this.plans == null) return;
            PlanStr last_plan = null;
            Calendar last_deadline = minimum_planning_deadline;
            // only the latest non-compensation plan is checked against the minimum planning deadline
            for (int i = this.plans.size() - 1; i >= 0; i--) {
                // Scans back to the latest plan that is not a compensation. Only if its deadline
                // is not after the 28-day limit does it become the starting point for extension.
                // If every plan is a compensation, last_plan ends as the first plan and no
                // extension happens.
                last_plan = (PlanStr) this.plans.get(i);
                if(!last_plan.weekly_rest_type.equals(type_of_rest.compensation)) {
                    myLog("plan.deadline = " +CAccessories.DatetoyyyyMMddHHmmss(last_plan.deadline) + " minimum_planning_deadline = "+CAccessories.DatetoyyyyMMddHHmmss(minimum_planning_deadline));
                    if(!last_plan.deadline.after(minimum_planning_deadline)){
                        last_deadline = (Calendar) last_plan.deadline.clone();
                        myLog("last_plan = " +CAccessories.DatetoyyyyMMddHHmmss(last_deadline) + " minimum_planning_deadline = "+CAccessories.DatetoyyyyMMddHHmmss(minimum_planning_deadline));
                    }
                    break;
                }
            }
            if(last_plan != null) {
                // Each added plan is a 24-hour (86400 s) reduced rest with id 0. Its deadline is
                // the previous deadline plus the previous length plus six days. Example: a 24-hour
                // plan due on day 0 gives the next one on day 7, then day 14, until the limit is
                // passed.
                while (last_deadline.before(minimum_planning_deadline)) {
                    myLogPlans(last_plan);
                    type_of_rest weekly_rest_type = type_of_rest.reduced_weekly_rest;
                    Calendar deadline = CAccessories.DatesAddRealSec(last_plan.deadline, last_plan.last + 6 * 24 * 60 * 60);
                    int last = 24 * 60 * 60;
                    int plan_week_no = MAccessories.NoWeekByUTCFromLocal(CAccessories.DatesAddRealSec(last_plan.deadline, last_plan.last + 6 * 24 * 60 * 60));
                    last_plan = (new PlanStr(0,weekly_rest_type, last, deadline, false, plan_week_no));
                    myLogPlans(last_plan);
                    this.plans.add((last_plan));
                    myLog("add new items");
                    last_deadline = (Calendar) last_plan.deadline.clone();
                }
            }

            // This is the same list object as RESTINFOS, not a copy. Entries added for earlier
            // plans in the loop below are therefore visible to the existence check and
            // set_dependence for later plans.
            ArrayList<RestInfoClass.RestInfo> source_RESTINFOS = RESTINFOS;
            if(plans != null){
                Collections.sort(plans, new Comparator<PlanStr>() {
                    @Override
                    public int compare(PlanStr o1, PlanStr o2) {
                        if (o1.deadline.before(o2.deadline)) {
                            return -1;
                        }
                        return 1;
                    }
                });
            }


            if(plans != null) {
                    Collections.sort(plans, new Comparator<PlanStr>() {
                        @Override
                        public int compare(PlanStr o1, PlanStr o2) {
                            if (o1.deadline.before(o2.deadline)) {
                                return -1;
                            }
                            return 1;
                        }
                    });
                }
            // Carries the country chosen for the previous plan into the next one. It starts at
            // CountryCode.
            int last_place_country1 = CountryCode;//24
            if(this.plans != null) {
                // Holds the country given to the previous plan. It starts from last_place_country
                // and drives the alternation for home_abroad and alternately_home_abroad.
                int compesation1 = last_place_country;
                for (int i = 0; i < plans.size(); i++) {
                    PlanStr plan = (PlanStr) plans.get(i);
                    // A plan whose deadline equals the start of an existing entry is not
                    // converted. This happens, for example, to the FactGhostable plan added
                    // earlier with its fact rest's start.
                    if (plan_time_has_been_existed_in_RESTINFOS(plan, source_RESTINFOS)) {
                        continue;
                    }
                    // Only plans with id 0 get a new id and an entry. These include the extension
                    // plans; plans that arrive with an id are left as they are.
                    if(plan.id != 0) {
                        continue;
                    }
                    plan.id = RESTINFOS_ID;
                    plan = set_dependence(plan, this.plans, source_RESTINFOS);
                    if(plan.possible_stay_statement != null) {
                        // For in_abroad, the first plan keeps last_place_country if it is home or
                        // under Eu561, Brexit or AETR; later plans, and a first plan under any
                        // other law, get European_Community. For the two alternating statements
                        // the plan is home unless the previous plan was home. Example: previous
                        // CountryCode gives European_Community, and previous European_Community
                        // gives CountryCode.
                        switch (plan.possible_stay_statement) {
                            case at_home:
                                last_place_country1 = CountryCode;//24
                                break;
                            case in_abroad:
                                if (i == 0 && (homecountry(last_place_country) || Used_laws.used_laws[last_place_country].equals(type_of_used_law.Eu561)|| Used_laws.used_laws[last_place_country].equals(type_of_used_law.Brexit))) {
                                    last_place_country1 = last_place_country;
                                } else {
                                    if (i > 0) {
                                        last_place_country1 = European_Community;//253
                                    } else {
                                        if (Used_laws.used_laws[last_place_country].equals(type_of_used_law.AETR)) {
                                            last_place_country1 = last_place_country;
                                        } else {
                                            last_place_country1 = European_Community;//253
                                        }
                                    }
                                }
                                break;
                            case alternately_home_abroad:
                                last_place_country1 = CountryCode;//24
                                if(compesation1 == last_place_country1){
                                    last_place_country1 = European_Community;//253
                                }
                                break;
                            case home_abroad:
                                last_place_country1 = CountryCode;//24
                                if(compesation1 == last_place_country1) {
                                    last_place_country1 = European_Community;//253
                                }
                                break;
                            case return_to_home:
                                last_place_country1 = CountryCode;//24
                                break;
                        }
                        // Updated only when the plan has a stay statement. A plan without one
                        // keeps the previous plan's country.
                        compesation1 = last_place_country1;
                    }
                    myLog("country = " + last_place_country1);
                    // A fact_plan plan already has its id but gets no entry and does not consume
                    // RESTINFOS_ID.
                    if (!plan.fact_plan) {
                        switch (plan.weekly_rest_type) {
                            case normal_weekly_rest:
                            case pressured_normal_weekly_rest:
                            case bus_normal_normal_weeklyrest:
                            case forced_normal_weekly_rest:
                                myLog("plan normal_weekly_rest end_of_workday =  " + CAccessories.DatetoyyyyMMddHHmmss(plan.deadline));
                                // The length is reset to the measured span from the deadline to 45
                                // hours later, and the entry covers that span. The compensation
                                // passed is plan.last minus 45 hours, which is 0 when the span is
                                // exactly 162000 s.
                                plan.last = CAccessories.DatesSubtructInRealSec(CAccessories.DatesAddSec(plan.deadline, 45 * 60 * 60), plan.deadline);
                                RESTINFOS.add(new RestInfoClass.RestInfo(RESTINFOS_ID, last_place_country1, TypePossibilities.Plan, TypeRest.Regular, Type_of_qualification_of_rest.non_international, null, false, true, false, plan.no_week_start2, plan.deadline, CAccessories.DatesAddSec(plan.deadline, 45 * 60 * 60), plan.deadline, 45 * 60, plan.last - 45 * 60 * 60, null, null,false));
                                break;
                            case reduced_weekly_rest:
                            case forced_reduced_weekly_rest:
                            case pressured_reduced_weekly_rest:
                            case postponed_reduced_weekly_rest:
                            case bus_normal_reduced_weeklyrest:
                                myLog("plan reduced_weekly_rest end_of_workday =  " + CAccessories.DatetoyyyyMMddHHmmss(plan.deadline));
                                // The length is reset to a 24-hour span. The compensation passed
                                // is plan.last minus 45 hours: with 86400 s this gives 86400 -
                                // 162000 = -75600.
                                plan.last = CAccessories.DatesSubtructInRealSec(CAccessories.DatesAddSec(plan.deadline, 24 * 60 * 60), plan.deadline);
                                myLog("plan.last = " + CAccessories.SecToTime(plan.last));
                                RESTINFOS.add(new RestInfoClass.RestInfo(RESTINFOS_ID, last_place_country1, TypePossibilities.Plan, TypeRest.Reduced, Type_of_qualification_of_rest.non_international, null, false, false, false, plan.no_week_start2, plan.deadline, CAccessories.DatesAddSec(plan.deadline, 24 * 60 * 60), plan.deadline, 24 * 60, plan.last - 45 * 60 * 60, null, null,false));// 1440
                                myLog("Compensation = " + CAccessories.SecToTime(RESTINFOS.get(RESTINFOS.size() - 1).compensation));
                                break;
                            // A compensation entry gets country 0, runs for plan.last seconds from
                            // the deadline, and passes plan.last / 60 as minutes. It also carries
                            // both join times.
                            case compensation:
                                myLog("plan compensation end_of_workday =  " + CAccessories.DatetoyyyyMMddHHmmss(plan.deadline));
                                if (!plan.fact_plan)
                                    RESTINFOS.add(new RestInfoClass.RestInfo(RESTINFOS_ID, 0, TypePossibilities.Plan, TypeRest.Compensation, Type_of_qualification_of_rest.non_international, plan.compensation_type, false, false, false, plan.no_week_start2, plan.deadline, CAccessories.DatesAddSec(plan.deadline, plan.last), plan.deadline, plan.last / 60, 0, plan.join_compensation1, plan.join_compensation2,false));
                                else
                                    RESTINFOS.add(new RestInfoClass.RestInfo(RESTINFOS_ID, 0, TypePossibilities.Plan, TypeRest.Compensation, Type_of_qualification_of_rest.non_international, plan.compensation_type, false, false, false, plan.no_week_start2, plan.deadline, CAccessories.DatesAddSec(plan.deadline, plan.last), plan.deadline, plan.last / 60, 0, plan.join_compensation1, plan.join_compensation2,false));
                                break;
                            // Any other type is skipped without an entry, and the id is not
                            // advanced.
                            default:
                                continue;
                        }
                        // Each converted plan uses one id, so plan entries get consecutive ids.
                        RESTINFOS_ID++;
                    }
                }
            }
            // Ghost plans and ghost entries join only now, after numbering and dependence linking
            // are done.
            if(last_rests.size() > 0){
                plans.addAll(last_rests);
            }
            if(ghosts1.size() > 0){
                RESTINFOS.addAll(ghosts1);
            }
            if(plans != null) {
                Collections.sort(plans, new Comparator<PlanStr>() {
                    @Override
                    public int compare(PlanStr o1, PlanStr o2) {
                        if (o1.deadline.before(o2.deadline)) {
                            return -1;
                        }
                        return 1;
                    }
                });
            }
            if(RESTINFOS != null) {
                // Orders entries by start time. When two start together, a compensation comes
                // before a non-compensation.
                Collections.sort(RESTINFOS, new Comparator<RestInfoClass.RestInfo>() {
                    @Override
                    public int compare(RestInfoClass.RestInfo o1, RestInfoClass.RestInfo o2) {
                        if (o1.timeBegin.equals(o2.timeBegin)) {
                            if (o1.typeRest.equals(TypeRest.Compensation) == o2.typeRest.equals(TypeRest.Compensation)) {
                                return 0;
                            }
                            if (o1.typeRest.equals(TypeRest.Compensation)) {
                                return -1;
                            } else {
                                return 1;
                            }
                        }
                        if (o1.timeBegin.before(o2.timeBegin)) {
                            return -1;
                        }
                        return 1;
                    }
                });
            }
            myLog(RESTINFOS);
            myLogPlans(this.plans);
            if(plans != null) {
                Collections.sort(plans, new Comparator<PlanStr>() {
                    @Override
                    public int compare(PlanStr o1, PlanStr o2) {
                        if (o1.deadline.before(o2.deadline)) {
                            return -1;
                        }
                        return 1;
                    }
                });
            }
            myLogPlans(this.plans);
            if(RESTINFOS != null) {
                // Removes entries that start at the same time as the one before them, but always
                // keeps compensations and entries with id 100 or more.
                RESTINFOS = RemoveSametimeEvent_from_RestInfo(RESTINFOS);
            }
            myLog(" EndofWatching4WeeksBlock = " + CAccessories.DatetoyyyyMMddHHmmss(this.EndofWatching4WeeksBlock));
            // A watching block whose end is already past is reported as null to callers and to the
            // Recalculator.
            if(EndofWatching4WeeksBlock.before(CAccessories.CalendarNowUTC()))
            {
                this.EndofWatching4WeeksBlock = null;
            }
            Collections.sort(RESTINFOS, new Comparator<RestInfoClass.RestInfo>() {
                @Override
                public int compare(RestInfoClass.RestInfo o1, RestInfoClass.RestInfo o2) {
                    if (o1.timeBegin.equals(o2.timeBegin)) {
                        if (o1.typeRest.equals(TypeRest.Compensation) == o2.typeRest.equals(TypeRest.Compensation)) {
                            return 0;
                        }
                        if (o1.typeRest.equals(TypeRest.Compensation)) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                    if (o1.timeBegin.before(o2.timeBegin)) {
                        return -1;
                    }
                    return 1;
                }
            });
            myLog("RESTINFOS");
            myLog(RESTINFOS);

            // Sorts the alternately ghosts by end_of_workday, so the earlier one is treated as an
            // existing entry and the later one is added.
            if(ghosts_Alternately != null){
                Collections.sort(ghosts_Alternately, new Comparator<GhostStr>() {
                    @Override
                    public int compare(GhostStr o1, GhostStr o2) {
                        if(o1.end_of_workday.before(o2.end_of_workday)){
                            return -1;
                        }
                        return 1;
                    }
                });
            }
            // This step runs only with exactly two ghosts. The earlier ghost only re-marks the
            // first entry that starts at its end_of_workday. The later ghost is added as an
            // international FactGhostable Reduced entry with the current RESTINFOS_ID, which is
            // not advanced afterwards.
            if(ghosts_Alternately != null && ghosts_Alternately.size() == 2){
                GhostStr elem1 = ghosts_Alternately.get(0);
                set_FactGhostable(RESTINFOS, elem1.end_of_workday);
                myLog("FactGhostable ghosts_Alternately =  " + CAccessories.DatetoyyyyMMddHHmmss(elem1.end_of_workday)+" end_rest = "+CAccessories.DatetoyyyyMMddHHmmss(elem1.end_rest));

                GhostStr elem2 = ghosts_Alternately.get(1);
                myLog("FactGhostable ghosts_Alternately =  " + CAccessories.DatetoyyyyMMddHHmmss(elem2.end_of_workday)+" end_rest = "+CAccessories.DatetoyyyyMMddHHmmss(elem2.end_rest));
                RESTINFOS.add(new RestInfoClass.RestInfo(RESTINFOS_ID, elem2.startrestcountry,  TypePossibilities.FactGhostable, TypeRest.Reduced, Type_of_qualification_of_rest.international, null, true, false, false, elem2.no_week_start2, elem2.end_of_workday, elem2.end_rest, null, 0, 0, null, null,false));
                Ghosts_Alternately = true;
                Collections.sort(RESTINFOS, new Comparator<RestInfoClass.RestInfo>() {
                    @Override
                    public int compare(RestInfoClass.RestInfo o1, RestInfoClass.RestInfo o2) {
                        if(o1.timeBegin.equals(o2.timeBegin))
                        {
                            if(o1.typeRest.equals(TypeRest.Compensation) == o2.typeRest.equals(TypeRest.Compensation))
                            {
                                return 0;
                            }
                            if(o1.typeRest.equals(TypeRest.Compensation))
                            {
                                return -1;
                            }
                            else
                            {
                                return 1;
                            }
                        }
                        if(o1.timeBegin.before(o2.timeBegin)){
                            return -1;
                        }
                        return 1;
                    }
                });
                myLog("RESTINFOS");
                myLog(RESTINFOS);
            }
            // An entry lasting 24 hours or more gets a length limit of 24*60. A zero-length entry
            // gets 0. Shorter positive entries keep the limit they were built with.
            for (int i = 0; i < RESTINFOS.size(); i++) {
                RestInfoClass.RestInfo rest = RESTINFOS.get(i);
                int last = CAccessories.DatesSubtructInRealSec(rest.timeEnd, rest.timeBegin);
                if (last == 0)
                    rest.lengthLimit = 0;
                else if (last >= 45 * 60 * 60)
                    rest.lengthLimit = 24 * 60;
                else if (last >= 24 * 60 * 60)
                    rest.lengthLimit = 24 * 60;
            }
            // Passes every counter, the watching-block end, the law taken from element 0, and the
            // final plans and entries. The Recalculator receives the same list objects that this
            // instance holds.
            recalculator = new Recalculator(earliest_planning_time,CountryCode,last_place_country,cardIssuingMemberState,no_reducedweeklyrest_in_abroad,EndofWatching4WeeksBlock,Ghosts_Alternately,week_no,week_no_from_last_no_week_start2,normal_weekly_rests_older_2_weeks,reduced_weekly_rests_older_2_weeks,normal_weekly_rests_older_4_weeks,reduced_weekly_rests_older_4_weeks,last_used_law,this.plans,RESTINFOS);
            // Makes sure the first entry carries a country modification when the earlier step did
            // not run because there were fewer than two facts.
            if(modified == false){
                if (RESTINFOS != null & RESTINFOS.size() > 0) {
                    RestInfoClass.RestInfo rest = RESTINFOS.get(0);
                    rest.modified = true;
                    rest.modifications.add(TypeModification.country);
                }
            }
            try {
                // If Do or setoriginal throws, the exception is dropped and RESTINFOS keeps
                // whatever it held at that point.
                RESTINFOS = recalculator.Do(RESTINFOS);
                recalculator.setoriginal(RESTINFOS);
            } catch(Exception e){}
            myLog("RESULT");
            myLog(RESTINFOS);
        } finally {
            // Runs on the early return, on exceptions and on normal completion, so the flag is
            // cleared and the permit released exactly once per run.
            try {
                weekly_rests_lock = false;
                WaitforEnd_of_Plan_weekly_rests.release();
            } catch(Exception e){}
        }
    }

    /**
     * Marks only the first entry whose start equals the given time. If no entry matches, nothing
     * changes, and a null list is ignored.
     */
    private void set_FactGhostable(ArrayList<RestInfoClass.RestInfo> RESTINFOS, Calendar end_of_workday) {
        if(RESTINFOS == null) return;

        for (int i = 0; i < RESTINFOS.size(); i++) {
            RestInfoClass.RestInfo rest = RESTINFOS.get(i);
            if((rest.timeBegin).equals(end_of_workday)) {
                rest.typePossibilitie = TypePossibilities.FactGhostable;
                break;
            }
        }
    }

    /**
     * Compares the plan's deadline with each entry's start and stops at the first match. A null
     * list gives false.
     */
    private Boolean plan_time_has_been_existed_in_RESTINFOS(PlanStr plan, ArrayList<RestInfoClass.RestInfo> RESTINFOS) {
        if(RESTINFOS == null) return false;

        for (int i = 0; i < RESTINFOS.size(); i++) {
            RestInfoClass.RestInfo rest = RESTINFOS.get(i);
            if(rest.timeBegin.equals(plan.deadline)) return true;
        }
        return false;
    }

    /**
     * A code counts as home when it equals either CountryCode or cardIssuingMemberState.
     */
    private Boolean homecountry(int last_place_country) {
        if(CountryCode == last_place_country) return true;
        if(last_place_country == cardIssuingMemberState) return true;
        return false;
    }

    /**
     * Mutates and returns the same plan. A normal compensation depends on the first entry that
     * starts at join_compensation1. An international compensation also sets dependence2, but only
     * if join_compensation2 equals that same entry's start. Any other non-null type depends on the
     * last entry in the list, which during numbering is the previously converted plan. Null or
     * empty inputs return the plan unchanged.
     */
    private PlanStr set_dependence(PlanStr plan, ArrayList<PlanStr> plans, ArrayList<RestInfoClass.RestInfo> RESTINFOS){
        if(plan == null)return null;
        if(plans == null)return plan;
        if(RESTINFOS == null)return plan;
        if(RESTINFOS.size() == 0)return plan;
        RestInfoClass.RestInfo last_rest = RESTINFOS.get(RESTINFOS.size()-1);
        if(plan.weekly_rest_type != null) {
            switch (plan.weekly_rest_type) {
                case compensation:
                    if(plan.compensation_type != null){
                        switch (plan.compensation_type) {
                            case normal:
                                myLog("normal");
                                for (int i = 0; i < RESTINFOS.size(); i++) {
                                    if(plan.join_compensation1 != null && plan.join_compensation1.equals(RESTINFOS.get(i).timeBegin)) {
                                        plan.dependence = RESTINFOS.get(i).id;
                                        break;
                                    }
                                }
                                break;
                            case international:
                                myLog("international");
                                for (int i = 0; i < RESTINFOS.size(); i++) {
                                    if(plan.join_compensation1 != null && plan.join_compensation1.equals(RESTINFOS.get(i).timeBegin)) {
                                        plan.dependence = RESTINFOS.get(i).id;
                                        if(plan.join_compensation2 != null && plan.join_compensation2.equals(RESTINFOS.get(i).timeBegin)) {
                                            plan.dependence2 = RESTINFOS.get(i).id;
                                        }
                                        break;
                                    }
                                }
                                break;
                        }

                    }
                    break;
                default:
                    plan.dependence = last_rest.id;
                    break;
            }
        }
        return plan;
    }

    /**
     * Expects plans sorted by deadline. It drops a plan whose deadline equals the previous plan's
     * deadline, starting from a sentinel 365 days before now. Example: deadlines A, A, B give A,
     * B. An empty result becomes null.
     */
    private ArrayList<PlanStr> RemoveSametimeEvent(ArrayList<PlanStr> plans){
        if(plans == null) return null;
        ArrayList<PlanStr> result = new ArrayList<>();
        Calendar last = CAccessories.CalendarNowUTCAddDays(-365);
        for (int i = 0; i < plans.size(); i++) {
            PlanStr plan = plans.get(i);
            if(!last.equals(plan.deadline)) {
                result.add(plan);
            }
            last = plan.deadline;
        }
        if(result.size() == 0)return null;
        return result;
    }

    /**
     * Keeps every entry with id 100 or more and every compensation. Any other entry is dropped
     * when it starts at the same time as the entry before it, whether or not that earlier entry
     * was kept. Example: ids 5 and 6 both starting at T keep only 5. An empty result becomes null.
     */
    private ArrayList<RestInfoClass.RestInfo> RemoveSametimeEvent_from_RestInfo(ArrayList<RestInfoClass.RestInfo> plans){
        if(plans == null) return null;
        ArrayList<RestInfoClass.RestInfo> result = new ArrayList<>();
        Calendar last = CAccessories.CalendarNowUTCAddDays(-365);
        for (int i = 0; i < plans.size(); i++) {
            RestInfoClass.RestInfo plan = plans.get(i);
            if(plan.id >= 100 || plan.typeRest.equals(TypeRest.Compensation))result.add(plan);
            else if(!last.equals(plan.timeBegin)) {
                result.add(plan);
            }

            last = plan.timeBegin;
        }
        if(result.size() == 0)return null;
        return result;
    }

    /**
     * Forwards to the two-argument myLoge with this instance's group as the tag.
     */
    private void myLoge(String log){
        if(!debug)return;
        myLoge(group,log);
    }

    /**
     * A null message is logged as "null". With debug on, it writes to both the Android error log
     * and CAccessories.myLog.
     */
    private void myLog(String log){
        if(!debug)return;
        if(log == null) log = "null";
        myLoge(group, log);
        CAccessories.myLog(group, log);
    }

    /**
     * Ignores the debug flag and always writes to both logs.
     */
    private void myLogAlways(String log){
        if(log == null) log = "null";
        Log.e(group, log);
        CAccessories.myLog(group, log);
    }

    private void myLoge(String group, String log){
        if(!debug)return;
        Log.e(group,log);
    }

    private void myLog(String group, String log){
        if(!debug)return;
        Log.e(group,log);
        CAccessories.myLog(group,log);
    }

    /**
     * Writes one line per entry through the RestInfo overload. A null list logs a single notice
     * instead.
     */
    private void myLog(ArrayList<RestInfoClass.RestInfo> RESTINFOS)
    {
        if(RESTINFOS == null)
        {
            myLog("RESTINFOS is empty");
            return;
        }
        for(int i = 0; i< RESTINFOS.size();i++)
        {
            RestInfoClass.RestInfo rest = RESTINFOS.get(i);
            myLog(rest);
        }
    }

    /**
     * Also replaces this instance's group, which changes the tag for all later logging from this
     * object.
     */
    public void myLog(String group, ArrayList<RestInfoClass.RestInfo> RESTINFOS)
    {
        this.group = group;
        if(RESTINFOS == null)
        {
            myLog("RESTINFOS is empty");
            return;
        }
        for(int i = 0; i< RESTINFOS.size();i++)
        {
            RestInfoClass.RestInfo rest = RESTINFOS.get(i);
            myLog(rest);
        }
    }

    /**
     * Builds one semicolon-separated line of quoted label and value pairs. Null values print as
     * null, and compensation is shown through SecToTime.
     */
    private void myLog(RestInfoClass.RestInfo rest)
    {
        String mess_file = "";
        if(rest == null) {mess_file = "is empty";myLog(mess_file); return;}
        mess_file = mess_file.concat("\""+"id:"+"\""+";"+"\""+ rest.id + "\""+";");
        mess_file = mess_file.concat("\""+"country:"+"\""+";"+"\""+ rest.country + "\""+";");
        mess_file = mess_file.concat("\""+"typePossibilitie:"+"\""+";"+"\""+ ((rest.typePossibilitie != null) ? rest.typePossibilitie.name()+"\""+";" : "null" + "\""+";"));
        mess_file = mess_file.concat("\""+"typeRest:"+"\""+";"+"\""+ ((rest.typeRest != null) ? rest.typeRest.name()+"\""+";" : "null" + "\""+";"));
        mess_file = mess_file.concat("\""+"compensation_type:"+"\""+";"+"\""+ ((rest.compensation_type != null) ? rest.compensation_type.name()+"\""+";" : "null" + "\""+";"));
        mess_file = mess_file.concat("\""+"timeBegin:"+"\""+";"+"\""+ ((rest.timeBegin != null) ? CAccessories.DatetoyyyyMMddHHmmss(rest.timeBegin)+"\""+";" : "null"+"\""+";"));
        mess_file = mess_file.concat("\""+"timeEnd:"+"\""+";"+"\""+ ((rest.timeEnd != null) ? CAccessories.DatetoyyyyMMddHHmmss(rest.timeEnd)+"\""+";" : "null"+"\";"));
        mess_file = mess_file.concat("\""+"Ghost:"+"\""+";"+"\""+ rest.Ghost + "\""+";");
        mess_file = mess_file.concat("\""+"Home:"+"\""+";"+"\""+ rest.Home + "\""+";");
        mess_file = mess_file.concat("\""+"noweek:"+"\""+";"+"\""+ rest.noweek + "\""+";");
        mess_file = mess_file.concat("\""+"timeLimitBegin:"+"\""+";"+"\""+ ((rest.timeLimitBegin != null) ? CAccessories.DatetoyyyyMMddHHmmss(rest.timeLimitBegin)+"\""+";" : "null"+"\";"));
        mess_file = mess_file.concat("\""+"lengthLimit:"+"\""+";"+"\""+ rest.lengthLimit + "\""+";");
        mess_file = mess_file.concat("\""+"compensation:"+"\""+";"+"\""+ CAccessories.SecToTime(rest.compensation) + "\""+";");
        mess_file = mess_file.concat("\""+"modified:"+"\""+";"+"\""+ rest.modified + "\""+";");
        if(rest.modifications != null && !rest.modifications.isEmpty()) {
            mess_file = mess_file.concat(";\"modifications:\";\"");
            if(rest.modifications.contains(TypeModification.begin))mess_file = mess_file.concat(";\"begin:\";\"");
            if(rest.modifications.contains(TypeModification.end))mess_file = mess_file.concat(";\"end:\";\"");
            if(rest.modifications.contains(TypeModification.country))mess_file = mess_file.concat(";\"country:\";\"");
            if(rest.modifications.contains(TypeModification.ghost))mess_file = mess_file.concat(";\"ghost:\";\"");
        }
        myLog(mess_file + "\n");
    }

    /**
     * Writes one line per plan. A null list logs a notice.
     */
    private void myLogPlans(ArrayList<PlanStr> plans)
    {
        if(!debug)return;
        if(plans == null)
        {
            myLog("plans is empty");
            return;
        }
        for(int i = 0; i< plans.size();i++)
        {
            myLogPlans(plans.get(i));
        }
    }
    /**
     * Builds one semicolon-separated line of the plan's fields. Null enums and dates print as a
     * blank, and lengths are shown through SecToTime.
     */
    private void myLogPlans(PlanStr plan)
    {
        if(!debug)return;
        if(plan == null)
        {
            myLog("plans is empty");
            return;
        }
        String mess_file = "";
        mess_file = mess_file.concat("\""+"id:"+"\""+";"+"\""+ plan.id + "\""+";");
        mess_file = mess_file.concat("\""+"dependence:"+"\""+";"+"\""+ plan.dependence + "\""+";");
        mess_file = mess_file.concat("\""+"dependence2:"+"\""+";"+"\""+ plan.dependence2 + "\""+";");
        mess_file = mess_file.concat("\""+"weekly_rest_type"+"\""+";"+"\""+ ((plan.weekly_rest_type != null) ? plan.weekly_rest_type.name()+"\""+";" : " "+ "\""+";"));
        mess_file = mess_file.concat("\""+"possible_stay_statement"+"\""+";"+"\""+ ((plan.possible_stay_statement != null) ? plan.possible_stay_statement.name()+"\""+";" : " "+ "\""+";"));
        mess_file = mess_file.concat("\""+"international_noninternational"+"\""+";"+"\""+ plan.international_noninternational + "\""+";");
        mess_file = mess_file.concat("\""+"last"+"\""+";"+"\""+ CAccessories.SecToTime(plan.last) + "\""+";");
        mess_file = mess_file.concat("\""+"part__last"+"\""+";"+"\""+ CAccessories.SecToTime(plan.part__last) + "\""+";");
        mess_file = mess_file.concat("\""+"deadline"+"\""+";"+"\""+ ((plan.deadline != null) ? CAccessories.DatetoyyyyMMddHHmmss( plan.deadline)+"\""+";" : " "+"\""+";"));
        mess_file = mess_file.concat("\""+"join_compensation1"+"\""+";"+"\""+ ((plan.join_compensation1 != null) ? CAccessories.DatetoyyyyMMddHHmmss( plan.join_compensation1)+"\""+";" : " "+"\""+";"));
        mess_file = mess_file.concat("\""+"join_compensation2"+"\""+";"+"\""+ ((plan.join_compensation2 != null) ? CAccessories.DatetoyyyyMMddHHmmss( plan.join_compensation2)+"\""+";" : " "+"\""+";"));
        mess_file = mess_file.concat("\""+"fact_plan"+"\""+";"+"\""+ plan.fact_plan + "\""+";");
        mess_file = mess_file.concat("\""+"no_week_start2"+"\""+";"+"\""+ plan.no_week_start2 + "\""+";");
        mess_file = mess_file.concat("\""+"Change_week"+"\""+";"+"\""+ plan.Change_week + "\""+";");
        mess_file = mess_file.concat("\""+"compensation_type"+"\""+";"+"\""+ ((plan.compensation_type != null) ? plan.compensation_type.name()+"\""+";" : " "+ "\""+";"));
        myLog(mess_file + "\n");
    }
   }
