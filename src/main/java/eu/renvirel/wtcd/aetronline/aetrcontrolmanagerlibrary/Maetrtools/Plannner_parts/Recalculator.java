/*
 * Recalculates a time-ordered list of weekly, reduced, daily and compensation rests after one
 * entry is marked modified, so the later entries again meet the weekly-rest counting rules of
 * Eu561, Brexit or AETR. Do keeps the unmodified prefix and re-types the modified entry. It then
 * sends each later entry through After_Modification to the law-specific calculators, which judge
 * regularity with Count_No_weeks over a two- or four-week window. Finally Do repositions
 * zero-length entries, rebuilds planned compensations and trims entries past the planning horizon.
 * EndofWatching4WeeksBlock and future_international_noninternational are scratch fields rewritten
 * during a run; Do restores the block end that the constructor captured.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Plannner_parts;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Compensation_type;
import eu.renvirel.stygy.commonlibrary.CGlobals.RestInfoClass.RestInfo;
import eu.renvirel.stygy.commonlibrary.CGlobals.TypeModification;
import eu.renvirel.stygy.commonlibrary.CGlobals.TypePossibilities;
import eu.renvirel.stygy.commonlibrary.CGlobals.TypeRest;
import eu.renvirel.stygy.commonlibrary.CGlobals.Type_of_qualification_of_rest;
import eu.renvirel.stygy.commonlibrary.CGlobals.target_planning_processStr;
import eu.renvirel.stygy.commonlibrary.Ctools.Used_laws;
import eu.renvirel.stygy.commonlibrary.Ctools.type_of_rest;
import eu.renvirel.stygy.commonlibrary.Ctools.type_of_used_law;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRConstants;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.PlanStr;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Holds the driver context passed to the constructor plus scratch fields that Do and its helpers
 * rewrite. One instance can serve repeated Do calls because Do resets EndofWatching4WeeksBlock and
 * future_international_noninternational at its start. Ids act as markers throughout: many checks
 * count only ids below 100 or below 200, generated compensations take the id of their rest plus
 * 100, and a split-off regular part takes the id plus 80.
 */
public class Recalculator {


	//planner_data
	ArrayList<PlanStr> plans=null;
	/**
	 * Rests ending before this instant are not re-typed by the weekly-rest checks in Do. A rest
	 * that starts before it and ends after it gets last_place_country as its place. The initial
	 * value is replaced by the constructor argument.
	 */
	Calendar earliest_planning_time=CAccessories.CalendarNowUTC();
	/**
	 * End of the period for returning to the residence or operations centre: the global leave time
	 * plus 28 days, or null when no leave time is known. Null lets the regular-to-reduced change
	 * in non_pressured_weekly_rest happen without a date limit.
	 */
	Calendar ShoudCommeBackToResidenceOrOperationsCentre=null;
	/**
	 * CountryCode and cardIssuingMemberState both count as home in homecountry(). CountryCode is
	 * also written into rests placed at home, and when its law is AETR, get_used_law returns AETR
	 * for every rest. The initial value is always replaced by the constructor.
	 */
	int CountryCode=24;
	/**
	 * Written into any rest that straddles earliest_planning_time and into some planned rests, so
	 * the current position overrides a planned country.
	 */
	int last_place_country=24;
	int cardIssuingMemberState=24;
	int no_reducedweeklyrest_in_abroad=0;
	/**
	 * Working end of the four-week watching block. It is compared with rest begins to decide
	 * international counting, and it is rewritten by
	 * was_only_only_two_international_reduced_weekly_rest_before and by the assignment from
	 * Get_EndofWatching4WeeksBlock. Do resets it from original_EndofWatching4WeeksBlock at the
	 * start of every call. Calendar.before(null) returns false, so null means no block is in
	 * force.
	 */
	Calendar EndofWatching4WeeksBlock=null;
	Calendar original_EndofWatching4WeeksBlock=null;
	int fact_max_id=0;
	int no_actual_week=0;
	/**
	 * Country code written into rests whose place is set somewhere other than home. homecountry()
	 * treats it as home only if one of the home codes has the same value.
	 */
	final int European_Community=253;
	int no_normal_weekly_rest_in_two_weeks=0;
	int no_reduced_weekly_rest_in_two_weeks=0;
	int no_normal_weekly_rest_in_four_weeks=0;
	int no_reduced_weekly_rest_in_four_weeks=0;
	/**
	 * Scratch result of get_future_international_noninternational. Do sets it to false before each
	 * run, the calculators overwrite it before use, and several branches set it back to false
	 * after turning a rest into a regular one. It is not a persistent setting.
	 */
	Boolean future_international_noninternational=false;
	/**
	 * When true, a ghost modification on the first modified entry toggles the Ghost flag of the
	 * nearby FactGhostable entries instead of restoring the snapshot.
	 */
	Boolean Ghosts_Alternately=false;
	/**
	 * Copied from the global setting in the constructor. True tightens the reduced-abroad limits:
	 * for example, a 24 h rest abroad is allowed only with fewer than two earlier reduced rests
	 * abroad instead of fewer than three.
	 */
	public Boolean reduced_rest_strict=false;

	type_of_used_law last_used_law=null;
	/**
	 * Snapshot of the input list, taken at construction or by setoriginal. ArrayList.clone copies
	 * only the list, so the RestInfo objects are shared with the caller and later edits to them
	 * show up here too. Do returns a further list copy of it when a ghost is switched on.
	 */
	public ArrayList<RestInfo> original_RESTINFOS=null;

	/**
	 * Gates every log helper except myLogAlways. With false, the myLog calls cost only the string
	 * building their callers do before the call.
	 */
	Boolean debug=false;
	String group="Recalculator";

	/**
	 * Captures the driver context and a snapshot of RESTINFOS, which must not be null because it
	 * is cloned here. The block end given here is kept as original_EndofWatching4WeeksBlock and
	 * restored on every Do call.
	 */
	public Recalculator(Calendar earliest_planning_time, int CountryCode, int last_place_country, int cardIssuingMemberState, int no_reducedweeklyrest_in_abroad, Calendar EndofWatching4WeeksBlock, Boolean Ghosts_Alternately, int max_id_in_range, int no_actual_week, int no_normal_weekly_rest_in_two_weeks, int no_reduced_weekly_rest_in_two_weeks, int no_normal_weekly_rest_in_four_weeks, int no_reduced_weekly_rest_in_four_weeks, type_of_used_law last_used_law, ArrayList<PlanStr> plans, ArrayList<RestInfo> RESTINFOS) {

		super();
		this.earliest_planning_time = earliest_planning_time;
		myLog("earliest_planning_time = "+CAccessories.DatetoyyyyMMddHHmmss(this.earliest_planning_time));
		this.CountryCode = CountryCode;
		this.last_place_country = last_place_country;
		myLog("last_place_country = "+last_place_country);
		this.cardIssuingMemberState = cardIssuingMemberState;
		this.no_reducedweeklyrest_in_abroad = no_reducedweeklyrest_in_abroad;
		this.EndofWatching4WeeksBlock = EndofWatching4WeeksBlock;
		this.Ghosts_Alternately=Ghosts_Alternately;

		this.fact_max_id = max_id_in_range;
		this.no_actual_week = no_actual_week;

		this.no_normal_weekly_rest_in_two_weeks=no_normal_weekly_rest_in_two_weeks; // the number of normal weekly rests in past 2 weeks
		this.no_reduced_weekly_rest_in_two_weeks=no_reduced_weekly_rest_in_two_weeks;// the number of reduced weekly rests in past 2 weeks


		this.no_normal_weekly_rest_in_four_weeks=no_normal_weekly_rest_in_four_weeks; // the number of normal weekly rests in past 4 weeks
		this.no_reduced_weekly_rest_in_four_weeks=no_reduced_weekly_rest_in_four_weeks;// the number of reduced weekly rests in past 4 weeks


		this.last_used_law = last_used_law;
		this.plans = plans;

		myLogPlans(plans);

		original_RESTINFOS=(ArrayList<RestInfo>) RESTINFOS.clone();

		if(this.EndofWatching4WeeksBlock!=null) { myLog("this.EndofWatching4WeeksBlock = "+CAccessories.DatetoyyyyMMddHHmmss(this.EndofWatching4WeeksBlock));}else {
			myLog("this.EndofWatching4WeeksBlock == null");
		}

		myLog(" start restinfo", RESTINFOS);
		myLog("reduced_rest_strict = "+CGlobalDatas.reduced_rest_strict);
		// Count_No_weeks reads CGlobalDatas.reduced_rest_strict again on every call, while this
		// field keeps the value seen at construction.
		this.reduced_rest_strict= CGlobalDatas.reduced_rest_strict;

		original_EndofWatching4WeeksBlock= this.EndofWatching4WeeksBlock;
		// If the global leave time is null, the return deadline stays null.
		if(MGlobalDriverData.LeaveResidenceOrOperationsCentre !=null) {ShoudCommeBackToResidenceOrOperationsCentre = CAccessories.DatesAddDay(MGlobalDriverData.LeaveResidenceOrOperationsCentre, 28);}
	}




	/**
	 * Replaces the snapshot that Do hands back when a ghost is switched on. The list is copied,
	 * but its RestInfo elements are shared.
	 */
	public void setoriginal(ArrayList<RestInfo> org_RESTINFOS) {
		this.original_RESTINFOS=(ArrayList<RestInfo>) org_RESTINFOS.clone();
	}
	/**
	 * Recalculates the rests following the first modified one.
	 * @param RESTINFOS the rests in time order
	 * @return the recalculated rests
	 */
	public ArrayList<RestInfo> Do(ArrayList<RestInfo> RESTINFOS){

		// A null list, or one with at most two entries, is returned as the same object with
		// nothing removed or recalculated.
		if(RESTINFOS==null){ return RESTINFOS; }
		if(RESTINFOS.size()<=2) { return RESTINFOS; }
		// For one hard-coded company name combined with the twoweeks target process, the first
		// Plan entry is forced to count as modified and gets last_place_country. Recalculation
		// then always starts at the first planned rest.
		if( CGlobalDatas.Company_name!=null && CGlobalDatas.target_planning_process!=null && CGlobalDatas.Company_name.equals("Waberers") && CGlobalDatas.target_planning_process.equals(target_planning_processStr.twoweeks)) {
			myLog("Waberers" + CGlobalDatas.target_planning_process.name());
			for (int i = 0; i < RESTINFOS.size(); i++) {
				RestInfo plan=RESTINFOS.get(i);

				if (plan.typePossibilitie.equals(TypePossibilities.Plan)) {
					plan.modified = true;
					plan.country=last_place_country;
					break;
				}
			}
		}


		// Restoring the block end keeps each call independent of block changes made by earlier
		// runs on this instance.
		EndofWatching4WeeksBlock= original_EndofWatching4WeeksBlock;
		myLog("start RESTINFOS", RESTINFOS);
		myLog("reduced_rest_strict = "+CGlobalDatas.reduced_rest_strict);
		future_international_noninternational=false;//to make safe

		myLog("fact_max_id = "+fact_max_id);
		myLog("Start do process RESTINFOS.size = "+RESTINFOS.size());
		myLog("Start do process RESTINFOS = ", RESTINFOS);
		// restinfos is the result list, built in time order. RESTINFOS is the input, which this
		// method also edits in place.
		ArrayList<RestInfo> restinfos=new ArrayList<>();

		//remove the planned compensations, they are inserted again later
		for(int i=RESTINFOS.size()-1; i>=0; i--){
			// Walking backwards keeps the indexes valid while removing. Only planned compensations
			// are removed; factual ones stay. insert_compensations later creates the planned ones
			// anew from the final weekly rests.
			RestInfo plan=RESTINFOS.get(i);
			if(plan.typeRest.equals(TypeRest.Compensation) && plan.typePossibilitie.equals(TypePossibilities.Plan)){ RESTINFOS.remove(i); }
		}
		myLog("after RESTINFOS = ", RESTINFOS);
		//1. take over the rests before the first modified one
		int pointer=0;
		RestInfo restinfo=RESTINFOS.get(pointer);
		// Copies the entries before the first modified one unchanged; the input and the result
		// share the same objects.
		while(pointer<RESTINFOS.size() && !restinfo.modified){
			restinfos.add(restinfo);
			pointer++; if(pointer>=RESTINFOS.size()) break;
			restinfo=RESTINFOS.get(pointer);
		}
		// With no modified entry, the whole input, now without its planned compensations, is
		// returned, and insert_compensations is not run.
		if(pointer>=RESTINFOS.size()) {
			myLog("End do process 1. restinfos.size = " + restinfos.size());
			return restinfos;
		}

		myLog(restinfo);
		if(restinfo.id==6){
			myLog("6");
		}

		//change the Ghost
		if(restinfo.modifications!=null){
			//Ghost on?
			if( restinfo.modifications.contains(TypeModification.ghost) && restinfo.Ghost){
				myLog("switch on ghost");
				restinfo.modifications=new HashSet<TypeModification>();
				restinfo.modified=false;
				return (ArrayList<RestInfo>) original_RESTINFOS.clone();//the complete modification should happen
			}
			//Ghost off?
			if( restinfo.modifications.contains(TypeModification.ghost) && Ghosts_Alternately){
				myLog("switch off ghost");
				change_Ghosts_Alternately_statement(pointer+1, RESTINFOS);
				myLog("RESTINFOS", RESTINFOS);
				change_Ghosts_Alternately_statement(0, restinfos);
				myLog("restinfos", restinfos);

			}
		}

		// Kept so that, if an entry was modified, the flags of the last dependent rest are cleared
		// before returning.
		int modified_id=restinfo.id;
		No_weekStr no_week_modified=null;
		// Factual entries are re-evaluated only for a ghost modification; planned ones always are.
		// The outcome is kept in no_week_modified, which later tells default_process that the
		// following weekly rest is under pressure.
		if(!restinfo.typePossibilitie.equals(TypePossibilities.Fact) || restinfo.modifications.contains(TypeModification.ghost)){

			myLog("modified_id = "+modified_id);
			type_of_used_law used_law=get_used_law (restinfo.country, pointer, RESTINFOS);

			myLog("used_law = "+used_law.name());
			int modified_length=CAccessories.DatesSubtructInRealSec(restinfo.timeEnd,restinfo.timeBegin);

			//split a very long weekly rest into a regular weekly rest and the remaining part
			if(modified_length>=324000){
				RestInfo new_restInfo=(RestInfo) restinfo.clone();
				new_restInfo.noweek=MAccessories.NoWeekByUTCFromLocal(new_restInfo.timeBegin);
				new_restInfo.id=new_restInfo.id+80;
				new_restInfo.timeEnd=CAccessories.DatesAddRealSec(new_restInfo.timeBegin,MAETRConstants.weekly_rest_t);
				new_restInfo.compensation=0;
				new_restInfo.typeRest=TypeRest.Regular;
				// lengthLimit is in minutes here; 2700 minutes is 45 h.
				new_restInfo.lengthLimit=2700;//minute

				myLog("new_restInfo");
				myLog(new_restInfo);

				restinfos.add(new_restInfo);

				restinfo.timeBegin=restinfo.timeLimitBegin=new_restInfo.timeEnd;
				restinfo.noweek=MAccessories.NoWeekByUTCFromLocal(restinfo.timeBegin);
				restinfo.together_with_previous=true;
				modified_length=CAccessories.DatesSubtructInRealSec(restinfo.timeEnd,restinfo.timeBegin)   ;
				restinfo.lengthLimit=2700;//minute

				myLog("should divide the long weekly rest");
				myLog(restinfo);
			}

			int no_week=restinfo.noweek;
			// compensation is the length minus weekly_rest_t. It is negative for a reduced rest
			// and records the deficit that insert_compensations later turns into a compensation
			// rest. Ghosts, compensations and ids of 200 or more keep their value.
			if( !restinfo.typeRest.equals(TypeRest.Compensation) && !restinfo.Ghost && restinfo.id<200 ) {
				restinfo.compensation=modified_length-MAETRConstants.weekly_rest_t;
			}

			if(used_law!=null)
				switch (used_law) {
					case Eu561:
					case Brexit:
						myLog("modified_length = "+CAccessories.SecToTime(modified_length));
						// Both flags feed Count_No_weeks: if either is true the rest is judged
						// over a four-week cycle, otherwise over two weeks.
						Boolean international_noninternational_by_past=get_international_noninternational_by_past(restinfos);

						future_international_noninternational= get_future_international_noninternational(restinfo, restinfos);
						//not propose a fact restinfo caused by weekly rest condition
						if( !restinfo.typeRest.equals(TypeRest.Compensation) && !restinfo.Ghost && restinfo.country!=CountryCode && restinfo.country!=cardIssuingMemberState && modified_length>= MAETRConstants.weekly_rest_t){
							if(international_noninternational_by_past || future_international_noninternational){
								restinfo.Home=true;
								restinfo.Motel=false;
								restinfo.typeRest=TypeRest.Regular;
								restinfo.country=CountryCode;

							}else{
								restinfo.Home=false;
								restinfo.Motel=true;
								restinfo.typeRest=TypeRest.Regular;
							}

						}else if( !restinfo.typeRest.equals(TypeRest.Compensation) && !restinfo.Ghost && (restinfo.country==CountryCode || restinfo.country==cardIssuingMemberState)  && modified_length>= MAETRConstants.weekly_rest_t){ //home country
							restinfo.Home=true;
							restinfo.Motel=false;
							restinfo.typeRest=TypeRest.Regular;

						}else if(!restinfo.typeRest.equals(TypeRest.Compensation) && !restinfo.Ghost && restinfo.id< 200 && modified_length< MAETRConstants.weekly_rest_t ){ //normal case
							restinfo.Home=false;
							restinfo.Motel=false;
							restinfo.typeRest=TypeRest.Reduced;
						}

						// A rest ending before the earliest planning time lies in the past and
						// leaves no_week_modified null, so the following rests are planned without
						// pressure.
						if(earliest_planning_time.after(restinfo.timeEnd)) {
							myLog("earliest_planning_time = "+CAccessories.DatetoyyyyMMddHHmmss(earliest_planning_time)+CAccessories.DatetoyyyyMMddHHmmss(restinfo.timeEnd));
							break;
						}

						myLog("1. _international_noninternational = "+ future_international_noninternational);

						// The four-week cycle is used when either the past or the future looks
						// international. The returned counts decide whether the next rests must be
						// pulled forward.
						no_week_modified= Count_No_weeks((future_international_noninternational||international_noninternational_by_past), restinfo, RESTINFOS,restinfos);

						myLog("no_week_modified ");
						myLog(no_week_modified);

						if(no_week_modified!=null){
							// A regular result never puts pressure on later rests, so
							// no_week_modified is cleared. The only change: with two or more
							// reduced rests abroad in a four-week cycle, a long rest becomes a
							// regular rest at home with no compensation.
							if(no_week_modified.regular == true){

								if(no_week_modified.cycle==4 && no_week_modified.no_reducedweeklyrest_in_abroad>=2 && modified_length>= MAETRConstants.weekly_rest_t)
								{
									restinfo.typeRest=TypeRest.Regular;
									restinfo.compensation=0;
									restinfo.Motel=false;
									restinfo.Home=true;
									future_international_noninternational=false; //default
								}

								myLog("clear no_week_modified 3");
								no_week_modified=null;

							}else {

								// Irregular and international. With fewer than two normal weekly
								// rests in the window, the rest is stretched to exactly
								// weekly_rest_t in a motel and the pressure is cleared. Otherwise,
								// after two reduced rests abroad, a reduced rest at home is turned
								// into a regular one at home, and the pressure is kept.
								if(future_international_noninternational || international_noninternational_by_past) {
									if( no_week_modified.no_normal_weekly_rest< 2) {
										restinfo.timeEnd=CAccessories.DatesAddRealSec(restinfo.timeBegin,MAETRConstants.weekly_rest_t);
										restinfo.typeRest=TypeRest.Regular;
										restinfo.compensation=0;
										restinfo.Motel=true;
										restinfo.Home=false;
										future_international_noninternational=false; //default
										myLog("change to regurlar imediately");
										myLog("clear no_week_modified 1");
										no_week_modified=null;
									}else {
										if( no_week_modified.cycle==4 && no_week_modified.no_reducedweeklyrest_in_abroad>=2 && homecountry(restinfo.country) && restinfo.typeRest.equals(TypeRest.Reduced) ) {
											myLog("only normal weekly rest");
											restinfo.timeEnd=CAccessories.DatesAddRealSec(restinfo.timeBegin,MAETRConstants.weekly_rest_t);
											restinfo.typeRest=TypeRest.Regular;
											restinfo.compensation=0;
											restinfo.Motel=false;
											restinfo.Home=true;
											future_international_noninternational=false; //default
										}
									}
								}else {
									// Irregular and non-international. A rest ending less than 9 h
									// before the end of its local week already fills that week, so
									// the pressure is cleared. Otherwise no_week_modified stays
									// set, and default_process pulls the next weekly rest back
									// toward the end of the previous week.
									if(CAccessories.DatesSubtructInRealSec(MAccessories.EndOfLocalWeekDateInUTC(restinfo.timeEnd),restinfo.timeEnd)<9*60*60){ //if the weekly rest was ok then it can't be changed
										no_week_modified=null;
										myLog("clear no_week_modified 2");
									}
								}
							}
						}
						break;
					// AETR always uses a two-week window. A rest that begins and ends in the same
					// local week gets that week as its number; one spanning two weeks keeps its
					// number. Its type follows from length alone: reduced with no place below
					// weekly_rest_t, otherwise regular in a motel.
					case AETR:
						myLog("AETR");
						No_weekStr no_week_aetr= Count_No_weeks(false, restinfo.noweek, null, RESTINFOS, restinfos, 0);
						if( MAccessories.NoWeekByUTCFromLocal(restinfo.timeBegin) != MAccessories.NoWeekByUTCFromLocal(restinfo.timeEnd)){
							if(no_week_aetr.regular) {
								myLog(no_week_aetr);
							}
						}else {
							restinfo.noweek=MAccessories.NoWeekByUTCFromLocal(restinfo.timeBegin);
						}
						restinfo.compensation=modified_length-MAETRConstants.weekly_rest_t;
						if(!no_week_aetr.regular   ) {
							myLog("the result is wrong");
						}else{
							myLog("result is right");
						}

						if(modified_length<MAETRConstants.weekly_rest_t) {
							restinfo.typeRest=TypeRest.Reduced; restinfo.Motel=false; restinfo.Home=false;
						}else {
							restinfo.typeRest=TypeRest.Regular; restinfo.Home=false;restinfo.Motel=true;

						}
						myLog("AETR");
						break;

					default:
						break;
				}


		}

		// The modified entry goes in after the copied prefix and any split-off regular part.
		restinfos.add(restinfo);

		//2. make modification in the remaining part
		myLog("end modified process");
		pointer++;
		// When the modified entry was the last one, the run ends here. The last dependent rest has
		// its flags cleared, and neither compensation insertion nor horizon trimming is done.
		if(pointer>= RESTINFOS.size()){
			myLog("End do process 2. restinfos.size = "+restinfos.size());
			if(modified_id>0){
				RestInfo actual_restinfo=getrestinfo_by_dependence(restinfos);
				if(actual_restinfo!=null) {
					actual_restinfo.modifications=new HashSet<TypeModification>();
					actual_restinfo.modified=false;
				}
			}
			return restinfos;
		}//modified to the end

		// Clearing the flags keeps a later Do call from starting at this entry again.
		restinfo.modified=false;
		restinfo.modifications=new HashSet<TypeModification>();
		restinfo.modified=false;
		restinfo=RESTINFOS.get(pointer);
		myLog("next restinfo");
		myLog(restinfo);
		//3. make other modifications.
		while(pointer<RESTINFOS.size()) {
			if(restinfo.id==6){
				myLog("6");
			}
			// FactGhostable entries and the remainder of a split rest are copied as they are.
			// Every other entry is recalculated against the last rest already in the result.
			if(restinfo.typePossibilitie.equals(TypePossibilities.FactGhostable)){//Ghost
				restinfos.add(restinfo);
			}else {
				//the remaining part of a divided weekly rest is taken over unchanged
				if (restinfo.together_with_previous) {
					restinfos.add(restinfo);
				} else {
					After_Modification(pointer, no_week_modified, restinfo, restinfos, RESTINFOS);
				}
				if (restinfo.id == 16) {
					myLog("19");
					myLog("restinfos", restinfos);
				}
			}
			// The list is sorted after every entry because the calculators may append extra rests
			// out of order, and the next entry's dependence is the last suitable element. Order is
			// by begin time; for equal begins a compensation comes first. Entries with different
			// begins never compare equal.
			Collections.sort(restinfos, new Comparator<RestInfo>() {
				@Override
				public int compare(RestInfo o1, RestInfo o2) {
					//the compensation must be before the other
					if(o1.timeBegin.equals(o2.timeBegin) ){
						if(o1.typeRest.equals(TypeRest.Compensation) == o2.typeRest.equals(TypeRest.Compensation)) {
							return 0;
						}
						if(o1.typeRest.equals(TypeRest.Compensation) ) {
							return -1;
						}
						return 1;
					}
					if (o1.timeBegin.before(o2.timeBegin)) {
						return -1;
					}
					return 1;
				}
			});

			pointer++;
			if(pointer<RESTINFOS.size()) restinfo=RESTINFOS.get(pointer);
		}

		// Clears the modified state of the last dependent rest so the result carries no pending
		// modification.
		if(modified_id>0){
			RestInfo actual_restinfo=getrestinfo_by_dependence(restinfos);
			if(actual_restinfo!=null) {
				actual_restinfo.modifications=new HashSet<TypeModification>();
				actual_restinfo.modified=false;
			}
		}


		//the zero length rests after the last real one get consecutive times
		int last_index=restinfos.size()-1;
		for(;last_index>=0;last_index--){
			if(CAccessories.DatesSubtructInRealSec(restinfos.get(last_index).timeEnd,restinfos.get(last_index).timeBegin)==0){
				continue;
			}
			break;
		}
		Calendar timeEnd=CAccessories.DatesAddRealSec((Calendar) restinfos.get(last_index).timeEnd.clone(),2*60);
		last_index++;
		while(last_index<restinfos.size()){
			RestInfo restinfo2=restinfos.get(last_index);
			if(restinfo2.timeBegin.equals(restinfo2.timeEnd)){
				restinfo2.timeEnd=timeEnd;
				restinfo2.timeLimitBegin=timeEnd;
				restinfo2.timeBegin=timeEnd;

			}
			timeEnd=CAccessories.DatesAddRealSec(timeEnd,2*60);
			last_index++;
		}
		myLog("End do process 4.restinfo", restinfos);
		myLog("End do process 4. restinfos.size = "+restinfos.size());
		//sort the rests together with compensation
		Collections.sort(restinfos, new Comparator<RestInfo>() {
			@Override
			public int compare(RestInfo o1, RestInfo o2) {
				//the compensation must be before the other
				if(o1.timeBegin.equals(o2.timeBegin) ){
					if(o1.typeRest.equals(TypeRest.Compensation) == o2.typeRest.equals(TypeRest.Compensation)) {
						return 0;
					}
					if(o1.typeRest.equals(TypeRest.Compensation) ) {
						return -1;
					}
					return 1;
				}else{
					if(o1.timeBegin.before(o2.timeBegin)){ return  -1;	}else{return 1;}

				}

			}
		});

		myLog("end restinfos", restinfos);
		//iterate and count the weekly rests and count the compensations and insert it.
		insert_compensations(restinfos);

		// New compensations are appended at the end. A second sort puts each one before the rest
		// that starts at the same time.
		Collections.sort(restinfos, new Comparator<RestInfo>() {
			@Override
			public int compare(RestInfo o1, RestInfo o2) {
				//the compensation must be before the other
				if(o1.timeBegin.equals(o2.timeBegin) ){
					if(o1.typeRest.equals(TypeRest.Compensation) == o2.typeRest.equals(TypeRest.Compensation)) {
						return 0;
					}
					if(o1.typeRest.equals(TypeRest.Compensation) ) {
						return -1;
					}
					return 1;
				}else{
					if(o1.timeBegin.before(o2.timeBegin)){ return  -1;	}else{return 1;}

				}

			}
		});
		//delete the restinfos out of the planning period

		myLog("earliest_planning_time = "+CAccessories.DatetoyyyyMMdd(earliest_planning_time)+" max_week_of_planning = 5");
		// The horizon is the end of the local week containing earliest_planning_time plus 35 days.
		// It is extended to the watching block end when that is later.
		Calendar max_date_of_Recalculator= MAccessories.EndOfLocalWeekDateInUTC(CAccessories.datesAddDay(earliest_planning_time, 35));//set the planning until the end of 5 weeks
		if(EndofWatching4WeeksBlock!=null){
			if(EndofWatching4WeeksBlock.after(max_date_of_Recalculator))
			{max_date_of_Recalculator=EndofWatching4WeeksBlock;}
		}
		myLog("stop_planing = "+CAccessories.DatetoyyyyMMddHHmmss(max_date_of_Recalculator)+"  this.EndofWatching4WeeksBlock = "+CAccessories.DatetoyyyyMMddHHmmss(EndofWatching4WeeksBlock));
		// Trims from the end only. Entries starting after the horizon, or having zero length, are
		// removed until the first entry that is kept. The first entry of the list is never
		// removed.
		for(int i=restinfos.size()-1;i>0;i--){
			RestInfo plan=restinfos.get(i);
			if(max_date_of_Recalculator.before(plan.timeBegin)|| plan.timeBegin.equals(plan.timeEnd)){
				myLog("remove timeBegin = "+CAccessories.DatetoyyyyMMddHHmmss(plan.timeBegin));
				restinfos.remove(i);
			}
			else
			{
				myLog("not remove");
				myLog(plan);
				break;
			}
		}


		myLog("End do process 5.restinfo", restinfos);
		return restinfos;
	}

	/**
	 * Toggles Ghost on each FactGhostable entry from index from onwards and stops at the first
	 * Plan entry, so only the factual run next to the modification changes. A null list does
	 * nothing.
	 */
	void change_Ghosts_Alternately_statement(int from, ArrayList<RestInfo> restinfos){
		if(restinfos==null) { return; }
		for(int i=from; i<restinfos.size(); i++){
			RestInfo plan=restinfos.get(i);
			if(plan.typePossibilitie.equals(TypePossibilities.Plan)){ return; }
			if(plan.typePossibilitie.equals(TypePossibilities.FactGhostable)){
				plan.Ghost=!plan.Ghost;
			}
		}
	}

	/**
	 * True when a factual compensation in RESTINFOS begins exactly at the plan's deadline.
	 */
	Boolean is_compensations_exist(PlanStr plan, ArrayList<RestInfo> RESTINFOS){
		for(int i=0; i<RESTINFOS.size(); i++){
			RestInfo restInfo=RESTINFOS.get(i);
			if(restInfo.timeBegin.equals(plan.deadline) && restInfo.typeRest.equals(TypeRest.Compensation) && restInfo.typePossibilitie.equals(TypePossibilities.Fact) ) return true;
		}

		return false;
	}

	/**
	 * Adds planned compensation rests for reduced weekly rests when the next regular weekly rest
	 * is reached. Compensations are appended unsorted, so Do sorts afterwards. Lists with fewer
	 * than two entries are left alone.
	 */
	void insert_compensations(ArrayList<RestInfo> restInfos){
		if(restInfos == null ) {return; }
		if(restInfos.size() < 2 ) {return; }	myLog("restInfos = ", restInfos);
		ArrayList<RestInfo> past_restinfos=new ArrayList<>();

		int index=0;

		//1.search in past
		while(index<restInfos.size() && ( restInfos.get(index).typePossibilitie.equals(TypePossibilities.Fact)  || restInfos.get(index).typePossibilitie.equals(TypePossibilities.FactGhostable) )  ){
			past_restinfos.add(restInfos.get(index)); index++;
		}

		for(; index<restInfos.size(); index++){
			RestInfo restinfo=restInfos.get(index);

			// Only planned, non-ghost regular rests trigger insertion, and the reduced rests
			// before each one are the ones compensated. Every visited entry joins past_restinfos,
			// so later counts include earlier planned rests.
			if(!restinfo.typePossibilitie.equals(TypePossibilities.Fact) && !restinfo.Ghost ) {

				type_of_used_law used_law=get_used_law(restinfo.country, index, restInfos );
				myLog("used_law = "+used_law.name());

				if(restinfo.typeRest.equals(TypeRest.Regular) ) {
					No_weekStr no_week= Count_No_weeks(!homecountry(restinfo.country), restinfo, restInfos, past_restinfos);

					myLog(restinfo);
					myLog("no_week");
					myLog(no_week);

					// restPointer starts at the entry just before the regular rest and moves back
					// over the rests whose deficits have been compensated.
					int restPointer=index-1;//last with modification corection
					int last_no_week=-1;

					switch (used_law){
						case Eu561:
						case Brexit:
							myLog("Eu561");
							//control if it were international
							if(restinfo.qualification_of_rest==null) {restinfo.qualification_of_rest= Type_of_qualification_of_rest.non_international;}

							// Four-week international cycle with exactly two reduced rests abroad:
							// one compensation covers both deficits and ends where the regular
							// rest begins. With deficits of -5 h and -3 h, it lasts 8 h and starts
							// 8 h before the regular rest.
							if( no_week.cycle==4 && restinfo.qualification_of_rest.equals(Type_of_qualification_of_rest.international)){
								myLog("international");
								if(no_week.no_reducedweeklyrest_in_abroad==2){
									myLog("strict");
									int must_compensation=-restInfos.get(restPointer).compensation-restInfos.get(restPointer-1).compensation;
									RestInfo compnsationRestinfo=new RestInfo();
									compnsationRestinfo.typeRest=TypeRest.Compensation;
									compnsationRestinfo.typePossibilitie=TypePossibilities.Plan;
									compnsationRestinfo.compensation_type= Compensation_type.international;
									compnsationRestinfo.country=0;
									compnsationRestinfo.id=restinfo.id+100;
									compnsationRestinfo.Ghost=false;
									compnsationRestinfo.Home=false;
									compnsationRestinfo.Motel=false;
									compnsationRestinfo.timeEnd=restinfo.timeBegin;
									compnsationRestinfo.timeBegin=compnsationRestinfo.timeLimitBegin=CAccessories.DatesAddRealSec(compnsationRestinfo.timeEnd,-must_compensation);
									compnsationRestinfo.lengthLimit=must_compensation;
									restInfos.add(compnsationRestinfo);
									restPointer=restPointer-2;
								}else if(no_week.no_reducedweeklyrest_in_abroad>2){ //2 compensations
									myLog("more");
									{
										int must_compensation=-restInfos.get(restPointer-1).compensation-restInfos.get(restPointer-2).compensation;
										RestInfo compnsationRestinfo=new RestInfo();
										compnsationRestinfo.typeRest=TypeRest.Compensation;
										compnsationRestinfo.typePossibilitie=TypePossibilities.Plan;
										compnsationRestinfo.compensation_type= Compensation_type.international;
										compnsationRestinfo.country=0;
										compnsationRestinfo.id=restinfo.id+100;
										compnsationRestinfo.Ghost=false;
										compnsationRestinfo.Home=false;
										compnsationRestinfo.Motel=false;
										compnsationRestinfo.timeEnd=restinfo.timeBegin;
										compnsationRestinfo.timeBegin=compnsationRestinfo.timeLimitBegin=CAccessories.DatesAddRealSec(compnsationRestinfo.timeEnd,-must_compensation);
										compnsationRestinfo.lengthLimit=must_compensation;
										restInfos.add(compnsationRestinfo);
									}
									{
										int must_compensation=-restInfos.get(restPointer).compensation;
										RestInfo restinfo_last= restInfos.get(restPointer);
										RestInfo compnsationRestinfo=new RestInfo();
										Calendar deadline_start2_end= MAccessories.EndOfLocalWeekDateInUTC(  MAccessories.NoWeekByUTCFromLocal(restinfo_last.timeEnd)+3);
										compnsationRestinfo.typeRest=TypeRest.Compensation;
										compnsationRestinfo.typePossibilitie=TypePossibilities.Plan;
										compnsationRestinfo.compensation_type= Compensation_type.international;
										compnsationRestinfo.country=0;
										compnsationRestinfo.id=restinfo_last.id+100;
										compnsationRestinfo.Ghost=false;
										compnsationRestinfo.Home=false;
										compnsationRestinfo.Motel=false;
										compnsationRestinfo.timeEnd=CAccessories.DatesAddRealSec(deadline_start2_end,-2*60);
										compnsationRestinfo.timeBegin=compnsationRestinfo.timeLimitBegin=CAccessories.DatesAddRealSec(compnsationRestinfo.timeEnd,-must_compensation);
										compnsationRestinfo.lengthLimit=must_compensation;
										restInfos.add(compnsationRestinfo);
									}
									// restPointer moves past the three reduced rests handled here,
									// so the trailing check below sees only an older reduced rest.
									restPointer=restPointer-3;
								}
								else if( no_week.no_reducedweeklyrest_in_abroad<2){
									myLog("less");

								}
							}
							else
							{
								// Non-international case: consecutive planned reduced rests before
								// the regular rest are grouped by the local week in which they
								// end. Each group gets one compensation ending 2 minutes before
								// the end of the week three weeks later.
								while(restPointer>=0 && restInfos.get(restPointer).typeRest.equals(TypeRest.Reduced) && restInfos.get(restPointer).typePossibilitie.equals(TypePossibilities.Plan) ){
									//insert the compensation of the reduced weekly rests of one week
									if(restInfos.get(restPointer).typePossibilitie.equals(TypePossibilities.Plan))
									{
										int last_modification=0;
										int week_of_reduced=-1;
										while(restPointer>=0 && restInfos.get(restPointer).typeRest.equals(TypeRest.Reduced)){
											RestInfo restInfo_pointer= restInfos.get(restPointer);
											// The first rest sets the week, and rests in the same
											// week add their deficit. A rest from another week
											// stops the inner loop without being consumed, so the
											// outer loop starts a new group with it. Deficits of
											// -2 h and -1 h ending in week 11 give a 3 h
											// compensation ending before week 14 ends.
											if(week_of_reduced==MAccessories.NoWeekByUTCFromLocal(restInfo_pointer.timeEnd) && week_of_reduced>0) {
												last_modification=last_modification + (-restInfo_pointer.compensation) ;
											}
											else {
												if(week_of_reduced>=0) break;
												else	last_modification= -restInfo_pointer.compensation;
											}

											week_of_reduced=MAccessories.NoWeekByUTCFromLocal(restInfo_pointer.timeEnd);
											restPointer--;
										}

										if(week_of_reduced>0 ) {
											week_of_reduced=week_of_reduced+3;
											Calendar deadline_start2_end= MAccessories.EndOfLocalWeekDateInUTC(week_of_reduced);
											RestInfo compensation=new RestInfo();
											compensation.typeRest=TypeRest.Compensation;
											compensation.typePossibilitie=TypePossibilities.Plan;
											compensation.compensation_type=Compensation_type.normal;
											compensation.country=0;
											compensation.id=restinfo.id+100;
											compensation.Ghost=false;
											compensation.Home=false;
											compensation.Motel=false;
											compensation.timeEnd=CAccessories.DatesAddRealSec(deadline_start2_end,-2*60);
											compensation.timeBegin=compensation.timeLimitBegin=CAccessories.DatesAddRealSec(compensation.timeEnd,-last_modification);
											compensation.lengthLimit=last_modification;
											restInfos.add(compensation);
										}

										myLog("non international");
									}
								}
							}
							//last reduced before a regular
							if(restPointer>=0 && restInfos.get(restPointer).typeRest.equals(TypeRest.Reduced) ) {
								myLog("reduced");
								int must_compensation=-restInfos.get(restPointer).compensation;
								RestInfo restinfo3=restInfos.get(restPointer);
								RestInfo compnsationRestinfo=new RestInfo();
								Calendar deadline_start2_end= MAccessories.EndOfLocalWeekDateInUTC(  MAccessories.NoWeekByUTCFromLocal(restinfo3.timeEnd)+3);
								compnsationRestinfo.typeRest=TypeRest.Compensation;
								compnsationRestinfo.typePossibilitie=TypePossibilities.Plan;
								compnsationRestinfo.compensation_type= Compensation_type.normal;
								compnsationRestinfo.country=0;
								compnsationRestinfo.id=restinfo3.id+100;
								compnsationRestinfo.Ghost=false;
								compnsationRestinfo.Home=false;
								compnsationRestinfo.Motel=false;
								compnsationRestinfo.timeEnd=CAccessories.DatesAddRealSec(deadline_start2_end,-2*60);
								compnsationRestinfo.timeBegin=compnsationRestinfo.timeLimitBegin=CAccessories.DatesAddRealSec(compnsationRestinfo.timeEnd,-must_compensation);
								compnsationRestinfo.lengthLimit=must_compensation;
								restInfos.add(compnsationRestinfo);
							}
							break;
						// AETR: walks back over consecutive reduced rests, and the sum restarts
						// whenever the week changes, so only the earliest week visited is
						// compensated. With -1 h and -2 h in week 11 and -4 h in week 10, the walk
						// ends with 4 h for week 10, ending 2 minutes before week 13 ends.
						case AETR:
							myLog("AETR");
							if(!( restPointer<0 || restPointer>=restInfos.size() ) && restInfos.get(restPointer).typeRest.equals(TypeRest.Reduced) && restInfos.get(restPointer).typePossibilitie.equals(TypePossibilities.Plan) ) {
								//find the right week of the compensation
								int last_modification=0;
								while(restPointer>=0 && restInfos.get(restPointer).typeRest.equals(TypeRest.Reduced)){
									RestInfo restInfo_pointer= restInfos.get(restPointer);
									if(last_no_week==MAccessories.NoWeekByUTCFromLocal(restInfo_pointer.timeEnd)) {
										last_modification=last_modification + (-restInfo_pointer.compensation) ;
									}
									else {
										last_modification= -restInfo_pointer.compensation;
									}
									last_no_week=MAccessories.NoWeekByUTCFromLocal(restInfo_pointer.timeEnd);
									restPointer--;
								}

								if(last_no_week>0 ) {
									last_no_week=last_no_week+3;
									Calendar deadline_start2_end= MAccessories.EndOfLocalWeekDateInUTC(last_no_week);
									myLog("EndOfLocalWeekDateInUTC = "+CAccessories.DatetoyyyyMMddHHmmss(deadline_start2_end));
									RestInfo compensation=new RestInfo();
									compensation.typeRest=TypeRest.Compensation;
									compensation.typePossibilitie=TypePossibilities.Plan;
									compensation.compensation_type= Compensation_type.normal;
									compensation.country=0;
									compensation.id=restinfo.id+100;
									compensation.Ghost=false;
									compensation.Home=false;
									compensation.Motel=false;
									compensation.timeEnd=CAccessories.DatesAddRealSec(deadline_start2_end,-2*60);
									compensation.timeBegin=compensation.timeLimitBegin=CAccessories.DatesAddRealSec(compensation.timeEnd,-last_modification);
									compensation.lengthLimit=last_modification;
									restInfos.add(compensation);
								}
							}
							break;
						default:break;
					}
				}
			}
			past_restinfos.add(restinfo);
		}
	}



	/**
	 * Recalculates one later entry against the last rest already in the result and appends it
	 * there. Ghosts and entries with id 200 or more are appended unchanged; the others go to the
	 * calculator for the law found by get_used_law.
	 */
	void After_Modification(int pointer, No_weekStr no_week, RestInfo restinfo,
							ArrayList<RestInfo> restinfos,
							ArrayList<RestInfo> RESTINFOS){
		myLog("After_Modification restInfo");
		if(restinfo.id==6){
			myLog("6");
		}
		myLog(restinfo);
		if( restinfo.id<200 && !restinfo.Ghost ) {
			type_of_used_law used_law=get_used_law(restinfo.country, pointer, RESTINFOS );
			myLog("used_law = "+used_law.name());
			int modified_length=CAccessories.DatesSubtructInRealSec(restinfo.timeEnd,restinfo.timeBegin);
			myLog("pointer = "+pointer + " RESTINFOS.size() = "+RESTINFOS.size());
			// The dependence is the last rest in the result that is not a compensation, daily or
			// ghost. New placements are counted from its end.
			RestInfo dependece_restinfo=getrestinfo_by_dependence(restinfos);
			myLog("dependece_restinfo 1");
			myLog(dependece_restinfo);
			switch (used_law){
				case Eu561:
				case Brexit:
					Calculate_based_on_Eu561_Brexit(used_law, modified_length, dependece_restinfo,pointer, no_week,restinfo,restinfos,RESTINFOS);
					break;
				case AETR:
					Calculate_based_on_AETR(used_law, modified_length, dependece_restinfo,pointer, no_week,restinfo,restinfos,RESTINFOS);
					break;
				default:break;
			}
		}else {
			restinfos.add(restinfo);
		}

		// Regular rests with id below 100 end with exactly one of Motel or Home set: neither
		// becomes Motel only, both becomes Home only.
		if( restinfo.id<100 && !restinfo.Ghost && restinfo.typeRest.equals(TypeRest.Regular) ) {
			if( !restinfo.Motel && !restinfo.Home) { restinfo.Motel=true; }
			if(  restinfo.Motel &&  restinfo.Home) { restinfo.Motel=false; }
		}

	}




	/**
	 * Eu561/Brexit calculator; plan is the dependence rest. Compensations are repositioned from
	 * that dependence, factual entries stay as they are, and other rests go through
	 * default_process before lengthLimit is set. The entry is appended to restinfos at the end,
	 * also when no dependence exists.
	 */
	void  Calculate_based_on_Eu561_Brexit(type_of_used_law used_law, int modified_length, RestInfo plan, int pointer,
										  No_weekStr no_week, RestInfo restinfo,
										  ArrayList<RestInfo> restinfos,
										  ArrayList<RestInfo> RESTINFOS){
		try {
			if (restinfo.id == 6) {
				myLog("6");
			}
			myLog("Calculate_based_on_Eu561_Brexit");

			Boolean international_noninternational_past = get_international_noninternational_by_past(restinfos);
			myLog("international_noninternational_past = " + international_noninternational_past);
			if (plan != null) {
				myLog("restinfo actual");
				myLog(restinfo);
				myLog("dependece_restinfo");
				myLog(plan);
				switch (restinfo.typeRest) {
					case Compensation:
						try {
							myLog("Compensation plan");
							future_international_noninternational = get_future_international_noninternational(null, restinfos);
							myLog("restInfo.compensation_type normal");
							myLog("2. future_international_noninternational = " + future_international_noninternational + " international_noninternational_past = " + international_noninternational_past);
							// In a fully non-international context a compensation is placed again.
							// If either flag is international, only normal-type compensations
							// change, collapsing to zero length at their begin.
							if (!future_international_noninternational && !international_noninternational_past) {
								RestInfo compen_restinfo = restinfo;

								recalculate_restinfo_by_dependence(compen_restinfo.timeBegin, restinfos);
								// An international-type compensation collapses to zero length at
								// its begin, and the latest entry with id 200 or more is collapsed
								// to that same instant. Do later spreads out or trims such
								// zero-length entries.
								if (compen_restinfo.compensation_type.equals(Compensation_type.international)) {

									compen_restinfo.timeLimitBegin = compen_restinfo.timeEnd = compen_restinfo.timeBegin;//original time
									myLog("restInfo.compensation_type international");
									int lastdaily_last = restinfos.size() - 1;
									while (lastdaily_last >= 0 && restinfos.get(lastdaily_last).id < 200) {
										lastdaily_last--;
									}
									if (lastdaily_last >= 0 && restinfos.get(lastdaily_last).id >= 200) {
										RestInfo lastdaily = restinfos.get(lastdaily_last);
										Calendar timeLimitBegin = compen_restinfo.timeLimitBegin;
										lastdaily.timeEnd = timeLimitBegin;
										lastdaily.timeLimitBegin = timeLimitBegin;
										lastdaily.timeBegin = timeLimitBegin;
									}
									break;
								}

								// If the dependence was an international rest abroad, the
								// compensation collapses. Otherwise it lasts the dependence's
								// deficit and ends 2 minutes before the end of the week three
								// weeks after the dependence's week. A -4 h deficit in week 20
								// gives 4 h ending before week 23 ends.
								if (!homecountry(plan.country) && Type_of_qualification_of_rest.international.equals(plan.qualification_of_rest)) {
									compen_restinfo.timeLimitBegin = compen_restinfo.timeEnd = compen_restinfo.timeBegin;//original time
								} else {
									int compensation_sec = -plan.compensation;
									compen_restinfo.timeEnd = CAccessories.DatesAddRealSec(MAccessories.EndOfLocalWeekDateInUTC(MAccessories.NoWeekByUTCFromLocal(plan.timeEnd) + 3), -2 * 60);
									myLog("Compensation timeEnd = " + CAccessories.DatetoyyyyMMddHHmmss(compen_restinfo.timeEnd));
									compen_restinfo.timeLimitBegin = compen_restinfo.timeBegin = CAccessories.DatesAddRealSec(compen_restinfo.timeEnd, -compensation_sec);
									myLog("Compensation timeBegin = " + CAccessories.DatetoyyyyMMddHHmmss(compen_restinfo.timeEnd));
								}
								myLog(compen_restinfo);
								break;
							}

							if (restinfo.compensation_type.equals(Compensation_type.normal)) {
								restinfo.timeLimitBegin = restinfo.timeEnd = restinfo.timeBegin;
								myLog("restInfo.compensation_type normal");
							}
							break;
						}catch (Exception e){
							myLog("exception = "+e.getMessage());
							break;
						}
					default:
						// Factual rests are appended without change.
						if (restinfo.typePossibilitie.equals(TypePossibilities.Fact)) {
							break;
						}
						default_process(international_noninternational_past, used_law, modified_length, plan, pointer, no_week, restinfo, restinfos, RESTINFOS);

						// lengthLimit is in minutes: 0 for a zero-length rest, and 1440 for a rest
						// of at least weekly_rest_t or at least 24 h. Shorter rests keep their
						// previous limit.
						int length=CAccessories.DatesSubtructInRealSec(restinfo.timeEnd, restinfo.timeBegin);
						if(length==0) restinfo.lengthLimit=0; //0:00
						else
						if (length >= MAETRConstants.weekly_rest_t) restinfo.lengthLimit=24*60; //24:00 In minutes
						else
						if (length >= 86400)  restinfo.lengthLimit=24*60;
						break;
				}
			} else {
				myLog("plan == null || dependece_restinfo == null");
			}
			restinfos.add(restinfo);
		}catch (Exception e){

		}
	}


	/**
	 * Chooses between pressured and unpressured placement of the next weekly rest. When no_week
	 * from the modified entry is set, the rest must follow closely. It goes 2 minutes before the
	 * end of the week preceding its current week if that end is within 6 days of the dependence
	 * end, else exactly 6 days after it. It lasts at least weekly_rest_t.
	 */
	void default_process(Boolean international_noninternational_past, type_of_used_law used_law, int modified_length,  RestInfo plan, int pointer,
						 No_weekStr no_week, RestInfo restInfo,
						 ArrayList<RestInfo> restinfos,
						 ArrayList<RestInfo> RESTINFOS){
		try {
			if(restInfo.typeRest!=null) myLog("restInfo.typeRest = "+restInfo.typeRest.name());
			if (restInfo.id == 6) {
				myLog("6");
			}
			myLog("default");

			future_international_noninternational = get_future_international_noninternational(restInfo, restinfos);
			myLog("3. future_international_noninternational = " + future_international_noninternational + " international_noninternational_past = " + international_noninternational_past);
			if (no_week != null) {
				myLog("no_week_modified !=null");
				// If the dependence ends on Monday 08:00 and that previous week ends 5 days 16 h
				// later, the rest begins 2 minutes before that week end. Had the week end been 7
				// days later, the rest would begin 6 days after Monday 08:00.
				Calendar Endprevious= MAccessories.EndOfLocalWeekDateInUTC( CAccessories.DatesAddDay(restInfo.timeBegin, -7));//end of the previous week
				myLog("EndOfLocalWeekDateInUTC = "+CAccessories.DatetoyyyyMMddHHmmss(Endprevious));
				if(CAccessories.DatesSubtructInRealSec(Endprevious, plan.timeEnd) <=6*24*60*60  ) {
					restInfo.timeBegin = restInfo.timeLimitBegin = CAccessories.DatesAddRealSec(Endprevious, -2*60);
				}
				else {
					restInfo.timeBegin = restInfo.timeLimitBegin = CAccessories.DatesAddRealSec(plan.timeEnd, 6*24*60*60);
				}
				int length=modified_length<MAETRConstants.weekly_rest_t?MAETRConstants.weekly_rest_t:modified_length;
				restInfo.timeEnd = CAccessories.DatesAddRealSec(restInfo.timeBegin, length);
				restInfo.noweek=MAccessories.NoWeekByUTCFromLocal(restInfo.timeBegin);
				restInfo.typeRest=TypeRest.Regular;
				myLog("no_week_modified.cyle = "+no_week.cycle);
				// A four-week cycle puts the rest at home with CountryCode; otherwise it goes in a
				// motel with the European_Community code.
				if (no_week.cycle==4) {
					myLog("international");
					restInfo.Home = true;
					restInfo.Motel = false;
					restInfo.country = CountryCode;
				}else  {
					myLog("non international");
					restInfo.Home = false;
					restInfo.Motel = true;
					restInfo.country=European_Community;
				}
			} else {
				non_pressured_weekly_rest(international_noninternational_past,used_law,modified_length,plan,pointer,no_week,restInfo,restinfos,RESTINFOS);

				if(restInfo.typeRest.equals(TypeRest.Reduced)){
					myLog("check place of Compensation");
				}
			}

		}catch (Exception e){

		}
	}


	/**
	 * Places a weekly rest that no earlier change forces. It starts 6 days after the dependence
	 * end and then checks the counts of its own week, the week before and the final week. restInfo
	 * and final_restInfo are the same object; dependece_restinfo starts as plan but is replaced
	 * when a new regular rest is inserted in front. Several branches return early after their own
	 * placement.
	 */
	void non_pressured_weekly_rest(Boolean international_noninternational_past, type_of_used_law used_law, int modified_length,  RestInfo plan, int pointer,
								   No_weekStr no_week, RestInfo restInfo,
								   ArrayList<RestInfo> restinfos,
								   ArrayList<RestInfo> RESTINFOS){
		RestInfo dependece_restinfo=plan;
		RestInfo final_restInfo=restInfo;
		if (restInfo.id == 6) {
			myLog("restInfo.id = "+restInfo.id);
			myLog("restInfo.id = "+restInfo.id, restinfos);
		}

		myLog("ShoudComeBackToResidenceOrOperationsCentre = "+CAccessories.DatetoyyyyMMddHHmmss(ShoudCommeBackToResidenceOrOperationsCentre));
		myLog("last_place_country = "+last_place_country);
		myLog("earliest_planning_time = "+CAccessories.DatetoyyyyMMddHHmmss(earliest_planning_time));


		myLog("non_pressured_weekly_rest");
		myLog(restInfo);

		myLog("EndofWatching4WeeksBlock = "+CAccessories.DatetoyyyyMMddHHmmss(EndofWatching4WeeksBlock));
		myLog("dependece_restinfo");
		myLog(plan);


		// When the dependence is itself planned, its own week is checked first. If that week lacks
		// a valid weekly-rest count and ends after earliest_planning_time, this rest moves to 2
		// minutes before the end of that week.
		if(plan.typePossibilitie.equals(TypePossibilities.Plan))
		{
			No_weekStr no_week_last_week= Count_No_weeks(future_international_noninternational, plan.noweek, null, RESTINFOS, restinfos, 0);
			myLog("last_week_no_week");
			myLog(no_week_last_week);
			//control that there is a weekly rest between
			if( !no_week_last_week.regular )
			{
				Calendar End_of_plan_week= MAccessories.EndOfLocalWeekDateInUTC( plan.timeEnd );

				if(  earliest_planning_time.before(End_of_plan_week)  ) {
					myLog( "before earliest_planning_time = "+CAccessories.DatetoyyyyMMddHHmmss(earliest_planning_time)+ " EndOfLocalWeekDateInUTC = "+CAccessories.DatetoyyyyMMddHHmmss(End_of_plan_week));
					restInfo.timeBegin=restInfo.timeLimitBegin=CAccessories.DatesAddRealSec(End_of_plan_week, -2*60);
					// The four-week case ends here. With fewer than two normal rests counted, this
					// becomes a regular rest of weekly_rest_t: at home after two reduced rests
					// abroad, else in a motel. Otherwise it becomes a 24 h reduced rest.
					if( no_week_last_week.cycle==4 ) {
						int corrected_length;
						if( no_week_last_week.no_normal_weekly_rest<2) {
							restInfo.typeRest=TypeRest.Regular;
							if( no_week_last_week.no_reducedweeklyrest_in_abroad>=2) {
								restInfo.Home=true;
								restInfo.Motel=false;
								restInfo.country=CountryCode;
								myLog("should move compensation");
							}else {
								restInfo.Home=false;
								restInfo.Motel=true;
								restInfo.country=European_Community;
							}
							myLog("add normal");
							corrected_length=MAETRConstants.weekly_rest_t;
						}
						else {
							restInfo.typeRest=TypeRest.Reduced; myLog("add reduced");
							corrected_length=86400;
						}
						restInfo.timeEnd=CAccessories.DatesAddRealSec(restInfo.timeBegin, corrected_length );
						restInfo.noweek=MAccessories.NoWeekByUTCFromLocal(restInfo.timeBegin);
						myLog("international");
						if(!restInfo.typeRest.equals(TypeRest.Compensation) && restInfo.timeBegin.before(earliest_planning_time) && restInfo.timeEnd.after(earliest_planning_time))
							restInfo.country=last_place_country;
						return;
					}
					myLog("non international");
					// Two-week case. If the dependence already ends within 9 h of its week end, it
					// is stretched into a regular motel rest. Otherwise a new regular rest is
					// inserted at the week end and becomes the dependence. 45*60 minutes is 45 h.
					if(CAccessories.DatesSubtructInRealSec( End_of_plan_week, plan.timeEnd )<9*60*60){
						plan.typeRest=TypeRest.Regular;
						plan.timeEnd = CAccessories.DatesAddRealSec(plan.timeBegin, MAETRConstants.weekly_rest_t);
						plan.compensation=0;
						plan.Motel=true;
						plan.Home=false;
						plan.lengthLimit=45*60;
						plan.country=last_place_country;
					}else
					{
						myLog("insert a normal weekloy rest");
						dependece_restinfo=new  RestInfo();
						// get_next_id returns one above the highest id below 100 in both lists.
						dependece_restinfo.id=get_next_id(restinfos,RESTINFOS);
						dependece_restinfo.typePossibilitie= TypePossibilities.Plan;
						dependece_restinfo.timeLimitBegin=dependece_restinfo.timeBegin=CAccessories.DatesAddRealSec(End_of_plan_week, -2*60);
						dependece_restinfo.timeEnd=CAccessories.DatesAddRealSec(dependece_restinfo.timeBegin, MAETRConstants.weekly_rest_t);
						dependece_restinfo.typeRest=TypeRest.Regular;
						dependece_restinfo.compensation=0;
						dependece_restinfo.noweek=MAccessories.NoWeekByUTCFromLocal(dependece_restinfo.timeBegin);
						dependece_restinfo.Motel=true;
						dependece_restinfo.Home=false;
						dependece_restinfo.lengthLimit=45*60;
						dependece_restinfo.country=last_place_country;
						myLog(dependece_restinfo);
						restinfos.add(dependece_restinfo);
						myLog("inserted", restinfos);
					}
				}else {
					myLog("after earliest_planning_time = "+CAccessories.DatetoyyyyMMddHHmmss(earliest_planning_time)+ " EndOfLocalWeekDateInUTC = "+CAccessories.DatetoyyyyMMddHHmmss(End_of_plan_week));

				}
			}
		}

		// A week number other than the dependence's own week or the next week is set to the next
		// week.
		if(restInfo.noweek!=dependece_restinfo.noweek){
			if(dependece_restinfo.noweek+1!=restInfo.noweek) { restInfo.noweek=dependece_restinfo.noweek+1;}
		}


		// The block end is recomputed from the rests placed so far, so later international checks
		// see the latest run of reduced rests abroad.
		EndofWatching4WeeksBlock=Get_EndofWatching4WeeksBlock(restinfos);
		No_weekStr no_week_modified= Count_No_weeks((future_international_noninternational || international_noninternational_past), restInfo,RESTINFOS, restinfos);
		// When the week is irregular but could count as international, a week number that differs
		// from the week of the begin is corrected and the count is repeated.
		if( !no_week_modified.regular && no_week_modified.possible_international ) {
			if(restInfo.noweek!=MAccessories.NoWeekByUTCFromLocal(restInfo.timeBegin)) {
				restInfo.noweek=MAccessories.NoWeekByUTCFromLocal(restInfo.timeBegin);
				no_week_modified= Count_No_weeks((future_international_noninternational || international_noninternational_past), restInfo,RESTINFOS, restinfos);
			}
		}
		myLog("no_week");
		myLog(no_week_modified);
		// The qualification is written only in an international context: international for a
		// four-week count, non_international otherwise.
		if(future_international_noninternational || international_noninternational_past) {
			if(no_week_modified.cycle==4) {
				restInfo.qualification_of_rest=Type_of_qualification_of_rest.international;
			}else {
				restInfo.qualification_of_rest=Type_of_qualification_of_rest.non_international;
			}
		}

		if(no_week_modified!=null){
			if(no_week_modified.regular == true){
				// Applies to a regular four-week window with two reduced rests abroad and more
				// than two normal rests, outside strict mode, before the return deadline. The rest
				// then becomes a 24 h reduced rest, 6 days after the dependence end, with a fixed
				// deficit of 75600 s (21 h).
				if( (ShoudCommeBackToResidenceOrOperationsCentre==null || ShoudCommeBackToResidenceOrOperationsCentre.after(restInfo.timeEnd))
						&& no_week_modified.cycle==4 && no_week_modified.no_reducedweeklyrest_in_abroad==2 && no_week_modified.no_normal_weekly_rest>2
						&& !no_week_modified.reduced_rest_strict && restInfo.typeRest.equals(TypeRest.Regular) && modified_length>=MAETRConstants.weekly_rest_t) {
					restInfo.typeRest=TypeRest.Reduced;
					restInfo.compensation=-75600;
					restInfo.country=European_Community;
					restInfo.Motel=false;
					restInfo.Home=false;
					restInfo.timeLimitBegin=restInfo.timeBegin=CAccessories.DatesAddRealSec(dependece_restinfo.timeEnd, 518400);
					restInfo.timeEnd=CAccessories.DatesAddRealSec(restInfo.timeBegin, 86400);
					restInfo.noweek=MAccessories.NoWeekByUTCFromLocal(restInfo.timeBegin);
					if(!restInfo.typeRest.equals(TypeRest.Compensation) && restInfo.timeBegin.before(earliest_planning_time) && restInfo.timeEnd.after(earliest_planning_time))
						restInfo.country=last_place_country;
					return;
				}
				myLog("restInfo");
				myLog(restInfo);
				myLog("dependece_restinfo");
				myLog(dependece_restinfo);
				myLog("no_week.regular");
				// In a two-week window that already has more than one normal rest, a long regular
				// rest is cut to 24 h as reduced. The compensation set here is replaced by the
				// recomputation near the end of the method.
				if(no_week_modified.cycle==2 && no_week_modified.no_normal_weekly_rest>1 && restInfo.typeRest.equals(TypeRest.Regular) && modified_length>=MAETRConstants.weekly_rest_t) {
					restInfo.typeRest=TypeRest.Reduced;
					restInfo.compensation=75600;
					modified_length=86400;
				}
				int noweek=restInfo.noweek;
				// A short rest may stay abroad at last_place_country as a 24 h reduced rest only
				// while the reduced-abroad count is under the limit: under 2 in strict mode, under
				// 3 otherwise.
				if(no_week_modified.possible_international && !homecountry(last_place_country) && modified_length<MAETRConstants.weekly_rest_t
						&& (no_week_modified.reduced_rest_strict && no_week_modified.no_reducedweeklyrest_in_abroad<2
						|| !no_week_modified.reduced_rest_strict && no_week_modified.no_reducedweeklyrest_in_abroad<3)) {
					restInfo.country=last_place_country;
					modified_length=86400;
				}
				// Default placement: the rest begins 518400 s (6 days) after the dependence end,
				// so a dependence ending Monday 08:00 gives a begin on Sunday 08:00.
				restInfo.timeLimitBegin=restInfo.timeBegin=CAccessories.DatesAddRealSec(dependece_restinfo.timeEnd, 518400);
				restInfo.timeEnd=CAccessories.DatesAddRealSec(restInfo.timeBegin, modified_length);
				restInfo.noweek=MAccessories.NoWeekByUTCFromLocal(restInfo.timeBegin);
				myLog("timeBegin = "+CAccessories.DatetoyyyyMMddHHmmss(restInfo.timeBegin)+" timeEnd = "+CAccessories.DatetoyyyyMMddHHmmss(restInfo.timeEnd));
				// If neither end lies in the recorded week, the week of the begin is taken.
				if(MAccessories.NoWeekByUTCFromLocal(restInfo.timeBegin)!=restInfo.noweek && MAccessories.NoWeekByUTCFromLocal(restInfo.timeEnd)!=restInfo.noweek) {
					if(MAccessories.NoWeekByUTCFromLocal(restInfo.timeBegin)==MAccessories.NoWeekByUTCFromLocal(restInfo.timeEnd)) {
						restInfo.noweek=MAccessories.NoWeekByUTCFromLocal(restInfo.timeBegin);
						myLog("new noweek = "+restInfo.noweek);
					}else {
						restInfo.noweek=MAccessories.NoWeekByUTCFromLocal(restInfo.timeBegin);
					}
				}else if(MAccessories.NoWeekByUTCFromLocal(restInfo.timeEnd)!=restInfo.noweek) {
					myLog("decide the right week");
				}
				// When regularity holds only because of rests later in the same week, a rest
				// ending less than 9 h before the week end is stretched to weekly_rest_t if a
				// normal rest follows.
				if(!no_week_modified.regular_without_after) {
					Calendar End_of_week=MAccessories.EndOfLocalWeekDateInUTC(restInfo.noweek);
					myLog("EndOfLocalWeekDateInUTC = "+CAccessories.DatetoyyyyMMddHHmmss(End_of_week)+" timeEnd = "+CAccessories.DatetoyyyyMMddHHmmss(restInfo.timeEnd));
					if(restInfo.timeEnd.before(End_of_week) && CAccessories.DatesSubtructInRealSec(End_of_week, restInfo.timeEnd)<9*60*60) {
						if(no_week_modified.no_normal_weekly_rest_after>0) {
							restInfo.timeEnd=CAccessories.DatesAddRealSec(restInfo.timeBegin, MAETRConstants.weekly_rest_t);
							restInfo.typeRest=TypeRest.Regular;
							restInfo.lengthLimit=86400;
							restInfo.Motel=true;
							restInfo.Home=false;
							modified_length=MAETRConstants.weekly_rest_t;
						}else {
							myLog("fault by no_reduced weekly rest");
						}
					}
				}
				myLog("restInfo regular = EndofWatching4WeeksBlock = "+CAccessories.DatetoyyyyMMddHHmmss(EndofWatching4WeeksBlock));
				myLog(restInfo);
				// The earlier of the old and new week numbers is checked, so moving the rest does
				// not leave the earlier week uncounted.
				int first_noweek= noweek>restInfo.noweek ? restInfo.noweek : noweek;
				No_weekStr no_week2=Count_No_weeks(future_international_noninternational, first_noweek, restInfo, RESTINFOS, restinfos, 0);
				myLog("no_week 2");
				myLog(no_week2);
				// Still irregular. A short rest in a two-week window with no normal rest is first
				// stretched to weekly_rest_t and kept if that makes the window regular. Otherwise
				// it moves to 2 minutes before the end of the previous week, or to 6 days after
				// the dependence when that week end is more than 6 days away.
				if(!no_week2.regular) {
					if(no_week2.cycle==2 && no_week2.no_normal_weekly_rest==0 && modified_length<MAETRConstants.weekly_rest_t) {
						restInfo.timeEnd=CAccessories.DatesAddRealSec(restInfo.timeBegin, MAETRConstants.weekly_rest_t);
						restInfo.typeRest=TypeRest.Regular;
						if(Count_No_weeks(future_international_noninternational, first_noweek, restInfo, RESTINFOS, restinfos, 0).regular) {
							return;
						}
						modified_length=MAETRConstants.weekly_rest_t;
					}
					Calendar Endprevious=MAccessories.EndOfLocalWeekDateInUTC(CAccessories.DatesAddDay(restInfo.timeBegin, -7));
					myLog("EndOfLocalWeekDateInUTC = "+CAccessories.DatetoyyyyMMddHHmmss(Endprevious));
					if(CAccessories.DatesSubtructInRealSec(Endprevious, dependece_restinfo.timeEnd)<=518400) {
						restInfo.timeBegin=restInfo.timeLimitBegin=CAccessories.DatesAddRealSec(Endprevious, -2*60);
					}else {
						restInfo.timeBegin=restInfo.timeLimitBegin=CAccessories.DatesAddRealSec(dependece_restinfo.timeEnd, 518400);
					}
					restInfo.timeEnd=CAccessories.DatesAddRealSec(restInfo.timeBegin, modified_length);
					restInfo.noweek=MAccessories.NoWeekByUTCFromLocal(restInfo.timeBegin);
					myLog("timeBegin = "+CAccessories.DatetoyyyyMMddHHmmss(restInfo.timeBegin)+" timeEnd = "+CAccessories.DatetoyyyyMMddHHmmss(restInfo.timeEnd));
					myLog("should modify !no_week.regular");
				}else {
					// A regular four-week window with more than two normal rests, and room for
					// another reduced rest abroad (under 3, or under 2 in strict mode), turns a
					// long rest into a 24 h reduced rest abroad, 6 days after the dependence.
					if(no_week2.cycle==4 && no_week2.no_normal_weekly_rest>2
							&& ((no_week2.no_reducedweeklyrest_in_abroad<3 && !reduced_rest_strict || no_week2.no_reducedweeklyrest_in_abroad<2 && reduced_rest_strict)
							&& (modified_length>=MAETRConstants.weekly_rest_t && !reduced_rest_strict || modified_length>=MAETRConstants.weekly_rest_t && reduced_rest_strict && no_week2.no_reducedweeklyrest_in_abroad<2))) {
						myLog("change type");
						restInfo.typeRest=TypeRest.Reduced;
						restInfo.timeBegin=restInfo.timeLimitBegin=CAccessories.DatesAddRealSec(dependece_restinfo.timeEnd, 518400);
						restInfo.timeEnd=CAccessories.DatesAddRealSec(restInfo.timeBegin, 86400);
						restInfo.Motel=false;
						restInfo.Home=false;
						restInfo.country=European_Community;
						modified_length=86400;
					}
					// A long rest in a two-week window with two or more normal rests is tried as a
					// 24 h reduced rest. The backup restores the earlier values if that would make
					// the window irregular.
					if(modified_length>=MAETRConstants.weekly_rest_t) {
						No_weekStr no_week3=Count_No_weeks(future_international_noninternational, restInfo.noweek, restInfo, RESTINFOS, restinfos, 0);
						myLog("length >= weekly_rest_t");
						myLog(no_week3);
						RestInfo backup_restInfo=(RestInfo) restInfo.clone();
						if(no_week3.cycle==2) {
							myLog("no_week.cyle == 2 no_reduced_weekly_rest = "+no_week3.no_reduced_weekly_rest+" no_normal_weekly_rest = "+no_week3.no_normal_weekly_rest);
							if(no_week3.no_normal_weekly_rest>=2) {
								myLog("modify to reduced weekly rest");
								myLog(restInfo);
								restInfo.timeEnd=CAccessories.DatesAddRealSec(restInfo.timeBegin, 86400);
								restInfo.typeRest=TypeRest.Reduced;
								restInfo.Home=false;
								restInfo.Motel=false;
								restInfo.country=European_Community;
								if(!Count_No_weeks((future_international_noninternational || international_noninternational_past), restInfo, RESTINFOS, restinfos).regular) {
									restInfo.timeEnd=backup_restInfo.timeEnd;
									restInfo.typeRest=backup_restInfo.typeRest;
									restInfo.Home=backup_restInfo.Home;
									restInfo.Motel=backup_restInfo.Motel;
									restInfo.country=backup_restInfo.country;
								}
								myLog("no_week.cyle == 2 restInfo");
								myLog(final_restInfo);
								modified_length=CAccessories.DatesSubtructInRealSec(restInfo.timeEnd, restInfo.timeBegin);
							}
						}
					}else if(no_week2.cycle==2) {
						int previous=pointer-1;
						while(previous>=0 && !restinfos.get(previous).typeRest.equals(TypeRest.Compensation) && restinfos.get(previous).Ghost) {previous--;}
						if(previous>=0) {
							RestInfo previous_restinfo=restinfos.get(previous);
							if(previous_restinfo.typeRest.equals(TypeRest.Reduced) && homecountry(previous_restinfo.country)) {
								restInfo.country=European_Community;
							}
						}
					}
				}
				myLog("end restinfo");
				myLog(final_restInfo);

			}else{
				myLog("m\u00e1r ez sem j\u00f3");
				myLog(no_week_modified);
				// Irregular window, four-week cycle. The cases are checked in order: no reduced
				// rest abroad with one normal rest, too many reduced abroad, one normal with a
				// regular rest, one normal with a reduced rest, then the position relative to the
				// week end. A two-week window without a normal rest just gets weekly_rest_t.
				if(no_week_modified.cycle==4) {
					// The rest becomes a fixed regular rest at home, 6 days after the dependence
					// or 2 minutes before the week end, whichever is earlier. If that skips a week
					// and the skipped week is irregular, the rest moves to the end of the week
					// after the dependence and the method returns.
					if(no_week_modified.no_reducedweeklyrest_in_abroad==0 && no_week_modified.no_normal_weekly_rest==1) {
						Calendar start=CAccessories.DatesAddRealSec(dependece_restinfo.timeEnd, 518400);
						Calendar End_of_week=CAccessories.DatesAddRealSec(MAccessories.EndOfLocalWeekDateInUTC(restInfo.timeBegin), -2*60);
						myLog("timeBegin = "+CAccessories.DatetoyyyyMMddHHmmss(start)+" EndOfLocalWeekDateInUTC = "+CAccessories.DatetoyyyyMMddHHmmss(End_of_week));
						if(start.before(End_of_week)) {
							myLog("before");
							restInfo.timeBegin=start;
							restInfo.timeLimitBegin=start;
						}else {
							myLog("after");
							restInfo.timeBegin=End_of_week;
							restInfo.timeLimitBegin=End_of_week;
						}
						restInfo.typeRest=TypeRest.Regular;
						restInfo.Home=true;
						restInfo.Motel=false;
						restInfo.country=CountryCode;
						restInfo.fixed=true;
						restInfo.timeEnd=CAccessories.DatesAddRealSec(restInfo.timeBegin, MAETRConstants.weekly_rest_t);
						restInfo.noweek=MAccessories.NoWeekByUTCFromLocal(restInfo.timeBegin);
						if(dependece_restinfo.noweek+1!=restInfo.noweek) {
							No_weekStr no_week_previous=Count_No_weeks(future_international_noninternational, restInfo.noweek-1, null, RESTINFOS, restinfos, 0);
							myLog(no_week_previous);
							if(!no_week_previous.regular) {
								restInfo.timeBegin=restInfo.timeLimitBegin=CAccessories.DatesAddRealSec(MAccessories.EndOfLocalWeekDateInUTC(dependece_restinfo.noweek+1), -2*60);
								restInfo.timeEnd=CAccessories.DatesAddRealSec(restInfo.timeBegin, MAETRConstants.weekly_rest_t);
								return;
							}
						}
						myLog(Count_No_weeks(future_international_noninternational, restInfo, RESTINFOS, restinfos));
						myLog("EndofWatching4WeeksBlock = "+CAccessories.DatetoyyyyMMddHHmm(EndofWatching4WeeksBlock)+" timeBegin = "+CAccessories.DatetoyyyyMMddHHmmss(restInfo.timeBegin));
						myLog("");
						modified_length=MAETRConstants.weekly_rest_t;
					}else if((no_week_modified.no_reducedweeklyrest_in_abroad>2 && no_week_modified.reduced_rest_strict
							|| no_week_modified.no_reducedweeklyrest_in_abroad>3 && !no_week_modified.reduced_rest_strict)
							&& restInfo.typeRest.equals(TypeRest.Reduced)) {
						myLog("should change to regular");
						modified_length=MAETRConstants.weekly_rest_t;
					}else if(no_week_modified.no_normal_weekly_rest==1 && restInfo.typeRest.equals(TypeRest.Regular)) {
						myLog("restInfo");
						myLog(restInfo);
						myLog("dependece_restinfo");
						myLog(dependece_restinfo);
						Calendar End_of_week=CAccessories.DatesAddRealSec(MAccessories.EndOfLocalWeekDateInUTC(restInfo.timeBegin), -2*60);
						Calendar endlastWeeklyrest=CAccessories.DatesAddRealSec(End_of_week, -MAETRConstants.weekly_rest_t);
						myLog("insert a new weekly rest EndOfLocalWeekDateInUTC = "+CAccessories.DatetoyyyyMMddHHmmss(End_of_week)+" endlastWeeklyrest = "+CAccessories.DatetoyyyyMMddHHmmss(endlastWeeklyrest));
						// The rest begins 6 days after the dependence when the latest weekly rest
						// that still fits before the week end would start later. Otherwise it is
						// placed to end 2 minutes before the week end.
						if(endlastWeeklyrest.after(CAccessories.DatesAddRealSec(dependece_restinfo.timeEnd, 518400))) {
							myLog("after");
							restInfo.timeLimitBegin=restInfo.timeBegin=CAccessories.DatesAddRealSec(dependece_restinfo.timeEnd, 518400);
							restInfo.timeEnd=CAccessories.DatesAddRealSec(restInfo.timeBegin, modified_length);
						}else {
							myLog("before");
							restInfo.timeLimitBegin=restInfo.timeBegin=CAccessories.DatesAddRealSec(End_of_week, -modified_length);
							restInfo.timeEnd=CAccessories.DatesAddRealSec(restInfo.timeBegin, modified_length);
						}
						restInfo.typeRest=TypeRest.Regular;
						restInfo.Home=true;
						restInfo.Motel=false;
						restInfo.country=CountryCode;
						restInfo.fixed=true;
						// If no weekly rest follows in the input, a regular plan whose deadline is
						// this rest's end is appended to RESTINFOS. Do's walk reaches it because
						// it rereads the size on every step.
						if(!is_there_next_weekly_rest(pointer, RESTINFOS)) {
							myLog("Insert regular weekly rest");
							PlanStr new_plan=new PlanStr(get_next_id(restinfos, RESTINFOS), type_of_rest.normal_weekly_rest, MAETRConstants.weekly_rest_t, restInfo.timeEnd, Boolean.valueOf(false), MAccessories.NoWeekByUTCFromLocal(restInfo.timeEnd));
							RESTINFOS.add(new RestInfo(new_plan.id, CountryCode, TypePossibilities.Plan, TypeRest.Regular, Type_of_qualification_of_rest.non_international,
									Compensation_type.international, false, true, false, new_plan.no_week_start2, new_plan.deadline, CAccessories.DatesAddRealSec(new_plan.deadline, MAETRConstants.weekly_rest_t), null, 0, 0,
									null, null, false));
						}
					}else if(no_week_modified.no_normal_weekly_rest==1 && restInfo.typeRest.equals(TypeRest.Reduced)) {
						myLog("restInfo");
						myLog(restInfo);
						myLog("dependece_restinfo");
						myLog(dependece_restinfo);
						// A reduced rest becomes a fixed regular rest at home, 6 days after the
						// dependence, and a following regular rest is appended the same way when
						// none exists.
						restInfo.timeLimitBegin=restInfo.timeBegin=CAccessories.DatesAddRealSec(dependece_restinfo.timeEnd, 518400);
						restInfo.timeEnd=CAccessories.DatesAddRealSec(restInfo.timeBegin, MAETRConstants.weekly_rest_t);
						restInfo.typeRest=TypeRest.Regular;
						restInfo.Home=true;
						restInfo.Motel=false;
						restInfo.country=CountryCode;
						restInfo.fixed=true;
						if(!is_there_next_weekly_rest(pointer, RESTINFOS)) {
							myLog("Insert regular weekly rest");
							PlanStr new_plan=new PlanStr(get_next_id(restinfos, RESTINFOS), type_of_rest.normal_weekly_rest, MAETRConstants.weekly_rest_t, restInfo.timeEnd, Boolean.valueOf(false), MAccessories.NoWeekByUTCFromLocal(restInfo.timeEnd));
							RESTINFOS.add(new RestInfo(new_plan.id, CountryCode, TypePossibilities.Plan, TypeRest.Regular, Type_of_qualification_of_rest.non_international,
									Compensation_type.international, false, true, false, new_plan.no_week_start2, new_plan.deadline, CAccessories.DatesAddRealSec(new_plan.deadline, MAETRConstants.weekly_rest_t), null, 0, 0,
									null, null, false));
						}
						modified_length=MAETRConstants.weekly_rest_t;
					}else {
						// A long rest, or one ending at or after 9 h before its week end, is
						// stretched according to the counts. A shorter rest ending earlier stays
						// as it is and the method returns when it is abroad; at home it becomes a
						// regular rest.
						Calendar End_of_week=MAccessories.EndOfLocalWeekDateInUTC(restInfo.timeEnd);
						Calendar end_of_reduced_weekly_rest=CAccessories.DatesAddRealSec(End_of_week, -9*60*60);
						myLog("EndOfLocalWeekDateInUTC = "+CAccessories.DatetoyyyyMMddHHmmss(End_of_week)+" end_of_reduced_weekly_rest = "+CAccessories.DatetoyyyyMMddHHmmss(end_of_reduced_weekly_rest)+" timeEnd = "+CAccessories.DatetoyyyyMMddHHmmss(restInfo.timeEnd));
						if(modified_length>=MAETRConstants.weekly_rest_t || !restInfo.timeEnd.before(end_of_reduced_weekly_rest)) {
							if(no_week_modified.no_normal_weekly_rest<2 && restInfo.timeEnd.after(end_of_reduced_weekly_rest)) {
								if(modified_length<=MAETRConstants.weekly_rest_t) {
									modified_length=MAETRConstants.weekly_rest_t;
								}
							}else if(no_week_modified.no_reducedweeklyrest_in_abroad>2) {
								if(modified_length<=MAETRConstants.weekly_rest_t) {
									restInfo.country=CountryCode;
									modified_length=MAETRConstants.weekly_rest_t;
								}
							}else if(no_week_modified.no_reducedweeklyrest_in_abroad==2 && modified_length<MAETRConstants.weekly_rest_t && modified_length<=MAETRConstants.weekly_rest_t) {
								restInfo.country=CountryCode;
								modified_length=MAETRConstants.weekly_rest_t;
							}
						}else {
							if(!homecountry(restInfo.country)) {
								if(!restInfo.typeRest.equals(TypeRest.Compensation) && restInfo.timeBegin.before(earliest_planning_time) && restInfo.timeEnd.after(earliest_planning_time))
									restInfo.country=last_place_country;
								return;
							}
							restInfo.typeRest=TypeRest.Regular;
							restInfo.Home=true;
							restInfo.Motel=false;
							modified_length=MAETRConstants.weekly_rest_t;
						}
					}
				}else if(no_week_modified.no_normal_weekly_rest<=0 && modified_length<=MAETRConstants.weekly_rest_t) {
					modified_length=MAETRConstants.weekly_rest_t;
				}
				// Fixed rests keep the time already chosen. The others start again 6 days after
				// the dependence with the chosen length.
				if(!restInfo.fixed) {
					restInfo.timeLimitBegin=restInfo.timeBegin=CAccessories.DatesAddRealSec(dependece_restinfo.timeEnd, 518400);
					restInfo.timeEnd=CAccessories.DatesAddRealSec(restInfo.timeBegin, modified_length);
				}
				restInfo.compensation=modified_length-MAETRConstants.weekly_rest_t;
				restInfo.noweek=MAccessories.NoWeekByUTCFromLocal(restInfo.timeBegin);
				myLog(" restInfo.noweek= "+restInfo.noweek);
				if(modified_length>=MAETRConstants.weekly_rest_t) {
					restInfo.typeRest=TypeRest.Regular;
				}else {
					restInfo.typeRest=TypeRest.Reduced;
				}
				// If the recount does not keep a four-week cycle, the rest counts as
				// European_Community. When more than 9 h remain to the week end and that end is
				// within 6 days of the dependence, the next regular rest in the input moves to 2
				// minutes before the week end, keeping its length. Otherwise this rest is
				// stretched to regular.
				No_weekStr no_week_changed=Count_No_weeks((future_international_noninternational || international_noninternational_past), restInfo, RESTINFOS, restinfos);
				myLog("no_week changed the situation");
				myLog(no_week_changed);
				if(no_week_changed.cycle!=4) {
					restInfo.country=European_Community;
					Calendar End_of_week=MAccessories.EndOfLocalWeekDateInUTC(restInfo.timeEnd);
					if(CAccessories.DatesSubtructInRealSec(End_of_week, restInfo.timeEnd)>9*60*60 && CAccessories.DatesSubtructInRealSec(End_of_week, dependece_restinfo.timeEnd)<=518400) {
						int next=pointer;
						while(next<RESTINFOS.size() && !RESTINFOS.get(next).typeRest.equals(TypeRest.Regular)) {next++;}
						if(next<RESTINFOS.size()) {
							RestInfo next_regular=RESTINFOS.get(next);
							int length=CAccessories.DatesSubtructInRealSec(next_regular.timeEnd, next_regular.timeBegin);
							next_regular.timeLimitBegin=next_regular.timeBegin=CAccessories.DatesAddRealSec(End_of_week, -2*60);
							next_regular.timeEnd=CAccessories.DatesAddRealSec(next_regular.timeBegin, length);
							myLog("next_regular.timeLimitBegin = "+CAccessories.DatetoyyyyMMddHHmmss(next_regular.timeLimitBegin)+" next_regular.timeEnd = "+CAccessories.DatetoyyyyMMddHHmmss(next_regular.timeEnd));
							next_regular.noweek=MAccessories.NoWeekByUTCFromLocal(next_regular.timeBegin);
						}
					}else {
						restInfo.timeEnd=CAccessories.DatesAddRealSec(restInfo.timeBegin, MAETRConstants.weekly_rest_t);
						restInfo.typeRest=TypeRest.Regular;
					}
				}
			}
		} else {
			myLog("no_week == null");
		}

		// From here on the deficit follows the final times, so a 24 h rest gets 86400 minus
		// weekly_rest_t.
		final_restInfo.compensation=CAccessories.DatesSubtructInRealSec(final_restInfo.timeEnd, final_restInfo.timeBegin)-MAETRConstants.weekly_rest_t;
		// If the previous week ends after earliest_planning_time, it is still planned, so it is
		// checked with this rest included. If that week is irregular, the rest moves to the end of
		// that week.
		Calendar EndofLastWeek=MAccessories.EndOfLocalWeekDateInUTC(final_restInfo.noweek-1);
		Boolean after_earliest_planning_time=EndofLastWeek.after(earliest_planning_time);
		if(after_earliest_planning_time) {
			myLog("EndofLastWeek = "+CAccessories.DatetoyyyyMMddHHmmss(EndofLastWeek)+" after_earliest_planning_time = "+after_earliest_planning_time);
			myLog("after_earliest_planning_time restinfos", restinfos);
			No_weekStr no_week_past=Count_No_weeks(future_international_noninternational, final_restInfo.noweek-1, final_restInfo, RESTINFOS, restinfos, 0);
			myLog("no_week past week");
			myLog(no_week_past);
			if(!no_week_past.regular) {
				myLog("!no_week.regular");
				if(no_week_past.cycle==4) {
					myLog("international fault");
					modified_length=CAccessories.DatesSubtructInRealSec(final_restInfo.timeEnd, final_restInfo.timeBegin);
					final_restInfo.timeLimitBegin=final_restInfo.timeBegin=CAccessories.DatesAddRealSec(EndofLastWeek, -2*60);
					final_restInfo.timeEnd=CAccessories.DatesAddRealSec(final_restInfo.timeBegin, modified_length);
					final_restInfo.noweek=MAccessories.NoWeekByUTCFromLocal(final_restInfo.timeBegin);
				}else {
					myLog("pressured");
					Calendar Endprevious=MAccessories.EndOfLocalWeekDateInUTC(CAccessories.DatesAddDay(final_restInfo.timeBegin, -7));
					myLog("EndOfLocalWeekDateInUTC = "+CAccessories.DatetoyyyyMMddHHmmss(Endprevious));
					if(CAccessories.DatesSubtructInRealSec(Endprevious, dependece_restinfo.timeEnd)<=518400) {
						final_restInfo.timeBegin=final_restInfo.timeLimitBegin=CAccessories.DatesAddRealSec(Endprevious, -2*60);
					}else {
						final_restInfo.timeBegin=final_restInfo.timeLimitBegin=CAccessories.DatesAddRealSec(dependece_restinfo.timeEnd, 518400);
					}
					final_restInfo.timeEnd=CAccessories.DatesAddRealSec(final_restInfo.timeBegin, modified_length);
					final_restInfo.noweek=MAccessories.NoWeekByUTCFromLocal(final_restInfo.timeBegin);
					myLog("timeBegin = "+CAccessories.DatetoyyyyMMddHHmmss(final_restInfo.timeBegin)+" timeEnd = "+CAccessories.DatetoyyyyMMddHHmmss(final_restInfo.timeEnd));
					myLog("should modify !no_week.regular");
				}
			}
		}
		// Last check: if the rest's own week is irregular, the rest is stretched to a regular
		// weekly rest without deficit, even if the recount still fails.
		No_weekStr no_week_final=Count_No_weeks(future_international_noninternational, final_restInfo.noweek, final_restInfo, RESTINFOS, restinfos, 0);
		if(!no_week_final.regular) {
			myLog("the result is wrong");
			final_restInfo.timeEnd=CAccessories.DatesAddRealSec(final_restInfo.timeBegin, MAETRConstants.weekly_rest_t);
			final_restInfo.typeRest=TypeRest.Regular;
			final_restInfo.compensation=0;
			no_week_final=Count_No_weeks(future_international_noninternational, final_restInfo.noweek, final_restInfo, RESTINFOS, restinfos, 0);
			if(!no_week_final.regular) {
				myLog("it still is wrong");
			}
			modified_length=MAETRConstants.weekly_rest_t;
		}
		// In an international context after two reduced rests abroad, a long rest following a
		// reduced dependence is taken at home, and with pointer 3 or less the method returns at
		// this point. Otherwise, in a non-international context, a long rest is cut to 24 h if the
		// shortened end lies more than 9 h and at most 6 days before its week end.
		if(!future_international_noninternational && !international_noninternational_past || modified_length<MAETRConstants.weekly_rest_t || !dependece_restinfo.typeRest.equals(TypeRest.Reduced)
				|| !was_only_only_two_international_reduced_weekly_rest_before(null, restinfos)) {
			if(!future_international_noninternational && !international_noninternational_past && modified_length>=MAETRConstants.weekly_rest_t) {
				Calendar End_of_week=MAccessories.EndOfLocalWeekDateInUTC(final_restInfo.timeBegin);
				Calendar end_of_reduced=CAccessories.DatesAddRealSec(final_restInfo.timeBegin, 86400);
				if(end_of_reduced.before(End_of_week) && CAccessories.DatesSubtructInRealSec(End_of_week, end_of_reduced)>9*60*60
						&& CAccessories.DatesSubtructInRealSec(End_of_week, end_of_reduced)<=518400) {
					myLog("Should change to reduced weekly rest");
					final_restInfo.timeEnd=CAccessories.DatesAddRealSec(final_restInfo.timeBegin, 86400);
					final_restInfo.compensation=-75600;
					final_restInfo.typeRest=TypeRest.Reduced;
					final_restInfo.Motel=false;
					final_restInfo.Home=false;
					final_restInfo.country=CountryCode;
					modified_length=86400;
				}
			}
		}else {
			final_restInfo.Home=true;
			final_restInfo.Motel=false;
			final_restInfo.country=CountryCode;
			if(pointer<=3) {
				if(!final_restInfo.typeRest.equals(TypeRest.Compensation) && final_restInfo.timeBegin.before(earliest_planning_time) && final_restInfo.timeEnd.after(earliest_planning_time))
					final_restInfo.country=last_place_country;
				return;
			}
		}
		if(modified_length>=MAETRConstants.weekly_rest_t) {
			final_restInfo.Motel=true;
		}
		Calendar End_of_week=MAccessories.EndOfLocalWeekDateInUTC(final_restInfo.noweek);
		// A four-week window that stays regular, with more than two normal rests and at most two
		// reduced abroad, has its regular rest cut to a 24 h reduced rest abroad outside strict
		// mode.
		if(no_week_final.cycle==4 && no_week_final.no_normal_weekly_rest>2 && no_week_final.regular
				&& no_week_final.no_reducedweeklyrest_in_abroad<=2 && final_restInfo.typeRest.equals(TypeRest.Regular)
				&& !reduced_rest_strict) {
			final_restInfo.timeEnd=CAccessories.DatesAddRealSec(final_restInfo.timeBegin, 86400);
			final_restInfo.compensation=-75600;
			final_restInfo.typeRest=TypeRest.Reduced;
			final_restInfo.country=European_Community;
			final_restInfo.Motel=false;
			final_restInfo.Home=false;
			MAccessories.EndOfLocalWeekDateInUTC(MAccessories.NoWeekByUTCFromLocal(final_restInfo.timeEnd)+3);
			no_week_final=Count_No_weeks(future_international_noninternational, final_restInfo.noweek, final_restInfo, RESTINFOS, restinfos, 0);
		}
		// In a four-week window without reduced rests abroad, a regular rest ending more than 9 h
		// before its week end is cut to 24 h. A new regular rest is then added to the result at
		// that week end when no regular rest follows in the input.
		if(no_week_final.cycle==4 && no_week_final.regular && no_week_final.no_reducedweeklyrest_in_abroad==0
				&& final_restInfo.typeRest.equals(TypeRest.Regular) && final_restInfo.timeEnd.before(End_of_week)
				&& CAccessories.DatesSubtructInRealSec(End_of_week, final_restInfo.timeEnd)>9*60*60) {
			final_restInfo.timeEnd=CAccessories.DatesAddRealSec(final_restInfo.timeBegin, 86400);
			final_restInfo.compensation=-75600;
			final_restInfo.typeRest=TypeRest.Reduced;
			final_restInfo.country=European_Community;
			final_restInfo.Motel=false;
			final_restInfo.Home=false;
			if(Should_insert_a_new_item(pointer+1, RESTINFOS)) {
				myLog("Insert a new item");
				RestInfo new_restInfo=new RestInfo();
				new_restInfo.id=get_next_id(restinfos, RESTINFOS);
				new_restInfo.timeBegin=new_restInfo.timeLimitBegin=CAccessories.DatesAddRealSec(End_of_week, -2*60);
				new_restInfo.timeEnd=CAccessories.DatesAddRealSec(new_restInfo.timeBegin, MAETRConstants.weekly_rest_t);
				new_restInfo.noweek=MAccessories.NoWeekByUTCFromLocal(new_restInfo.timeBegin);
				new_restInfo.typeRest=TypeRest.Regular;
				new_restInfo.typePossibilitie=TypePossibilities.Plan;
				new_restInfo.compensation=0;
				new_restInfo.Home=false;
				new_restInfo.country=CountryCode;
				new_restInfo.Motel=true;
				restinfos.add(new_restInfo);
			}
		}
		// A rest spanning the earliest planning time is where the driver is now, so it takes
		// last_place_country.
		if(!final_restInfo.typeRest.equals(TypeRest.Compensation) && final_restInfo.timeBegin.before(earliest_planning_time) && final_restInfo.timeEnd.after(earliest_planning_time)) {
			final_restInfo.country=last_place_country;
		}

		myLog("end of non_pressured_weekly_rest");


	}

	/**
	 * Returns the block end implied by the rests: the end of the local week three weeks after the
	 * latest reduced rest that was the second in a row abroad in a non-AETR country. When none is
	 * found, the current field value is returned; this method does not change the field itself.
	 */
	Calendar Get_EndofWatching4WeeksBlock(ArrayList<RestInfo> restinfos){
		Calendar temp_EndofWatching4WeeksBlock=this.EndofWatching4WeeksBlock;

		if(restinfos==null) return temp_EndofWatching4WeeksBlock;
		myLog("Get_EndofWatching4WeeksBlock restinfos", restinfos);
		ArrayList<reduced_pointer> reducedPointers=new ArrayList<>();
		int i=0;
		int no_reducedweeklyrest_in_abroad=0;
		for (;i<restinfos.size(); i++) {
			RestInfo plan=restinfos.get(i);
			switch (plan.typeRest) {
				// Reduced rests abroad extend the run. A reduced rest at home or in an AETR
				// country falls through to Regular and restarts the count. Country codes index
				// Used_laws.used_laws directly.
				case Reduced:
					if( !homecountry(plan.country)
							&& !Used_laws.used_laws[plan.country].equals(type_of_used_law.AETR) ) { //abroad and not AETR
						no_reducedweeklyrest_in_abroad++;
						reducedPointers.add(new reduced_pointer(i, no_reducedweeklyrest_in_abroad, true));
						break;
					}
					reducedPointers.add(new reduced_pointer(i, 0,false));
					//a reduced rest at home or in an AETR country also restarts the counting
				case Regular:
					no_reducedweeklyrest_in_abroad=0;
					break;
				default:
					break;

			}
		}

		i=reducedPointers.size()-1;
		reduced_pointer reducedPointer =null;
		while(i>=0) {
			reduced_pointer temp_pointer =reducedPointers.get(i);
			// The search runs from the latest entry, so the most recent second reduced rest abroad
			// decides. Reduced rests abroad in weeks 10 and 11 give the end of week 14.
			if(temp_pointer.abroad && temp_pointer.no_reducedweeklyrest_in_abroad ==2){
				reducedPointer=temp_pointer;
				break;
			}
			i--;
		}

		if(reducedPointer!=null) {
			myLog("I found solution");
			Calendar end= MAccessories.EndOfLocalWeekDateInUTC(restinfos.get(reducedPointer.pointer).noweek+3);
			myLog("(RestInfo)restinfos.get(reducedPointer.pointer)).noweek = "+restinfos.get(reducedPointer.pointer).noweek);
			temp_EndofWatching4WeeksBlock=end;
			myLog("Get_EndofWatching4WeeksBlock EndofWatching4WeeksBlock = "+CAccessories.DatetoyyyyMMddHHmm(temp_EndofWatching4WeeksBlock));
		}else {
			myLog("Found");
		}


		return  temp_EndofWatching4WeeksBlock;
	}

	/**
	 * True when any entry after pointer is a regular or reduced weekly rest.
	 */
	boolean is_there_next_weekly_rest(int pointer, ArrayList<RestInfo> restinfos){
		for(int i=pointer+1; i<restinfos.size(); i++) {
			RestInfo plan=restinfos.get(i);
			if	(plan.typeRest.equals(TypeRest.Regular)  || plan.typeRest.equals(TypeRest.Reduced) ) {return true;}
		}
		return false;
	}

	/**
	 * New ids are one above the largest id under 100 in both lists, since larger ids are derived
	 * ids. Ids 3, 7, 105 and 210 give 8; empty lists give 1.
	 */
	int get_next_id(ArrayList<RestInfo> restinfos, ArrayList<RestInfo> RESTINFOS){
		int max_id=0;
		if(restinfos!=null) {
			for(int i=0; i<restinfos.size(); i++){
				if(restinfos.get(i).id>max_id && restinfos.get(i).id<100){ max_id=restinfos.get(i).id; }
			}
		}

		if(RESTINFOS==null) { return ++max_id;}

		for(int i=0; i<RESTINFOS.size(); i++){
			if(RESTINFOS.get(i).id>max_id && RESTINFOS.get(i).id<100){ max_id=RESTINFOS.get(i).id; }
		}
		return ++max_id;
	}

	/**
	 * True when no regular rest exists from pointer onwards, including when pointer is past the
	 * end; false for a null list.
	 */
	boolean Should_insert_a_new_item(int pointer, ArrayList<RestInfo> restinfos){
		if(restinfos==null) {return false;}
		if(pointer>=restinfos.size()) {return true;}

		for(int i=pointer; i<restinfos.size(); i++){
			RestInfo plan=restinfos.get(i);
			if	(plan.typeRest.equals(TypeRest.Regular)      ) {return false;}
		}
		return true;

	}

	/**
	 * AETR calculator; plan is the dependence rest. Compensations are repositioned and daily rests
	 * collapse to zero length at their end. Weekly rests are placed 6 days after the dependence or
	 * at the end of the previous week, then cut to 24 h when the window allows. The entry is
	 * appended to restinfos at the end.
	 */
	void  Calculate_based_on_AETR(type_of_used_law used_law, int modified_length, RestInfo plan, int pointer,
								  No_weekStr no_week, RestInfo restinfo,
								  ArrayList<RestInfo> restinfos,
								  ArrayList<RestInfo> RESTINFOS ){
		try {
			if(restinfo.id==2){
				myLog("2");
			}
			myLog("AETR orsz\u00e1g");
			switch (restinfo.typeRest){
				case Compensation:
					myLog("AETR dependece_restinfo");
					myLog(plan);
					myLog("AETR restInfo");
					myLog(restinfo);
					restinfo.country=0;
					if(restinfo.compensation_type!=null ){
						myLog("compensation_type = "+restinfo.compensation_type.name());
						// An international-type compensation collapses to zero length at its end,
						// and so does the previous entry with id 200 or more.
						if( restinfo.compensation_type.equals(Compensation_type.international) ){
							restinfo.timeBegin=restinfo.timeLimitBegin=restinfo.timeEnd; //original time
							int daily_id=pointer-1;
							while (daily_id>=0 && restinfos.get(daily_id).id<200){daily_id--;}
							if(daily_id>=0) {
								RestInfo dailyRestInfo= restinfos.get(daily_id);
								dailyRestInfo.timeBegin=dailyRestInfo.timeLimitBegin=dailyRestInfo.timeEnd;
							}
							break;
						}

						// A normal compensation ends 2 minutes before the end of its own week. It
						// lasts the total deficit of the non-regular, non-compensation rests with
						// id under 100 in the week three weeks earlier, so one beginning in week
						// 20 sums week 17.
						Calendar deadline=CAccessories.DatesAddRealSec(MAccessories.EndOfLocalWeekDateInUTC(restinfo.timeBegin),-2*60);
						myLog("EndOfLocalWeekDateInUTC = "+CAccessories.DatetoyyyyMMddHHmmss(deadline));
						int corrected_compensation=recalculate_restinfo_by_dependence(restinfo.timeBegin, restinfos);


						restinfo.timeEnd=deadline;
						restinfo.timeBegin=restinfo.timeLimitBegin=CAccessories.DatesAddRealSec(deadline,-corrected_compensation);
						myLog("Compensation restInfo = ");
						myLog(restinfo);
					}
					break;
				case Daily: restinfo.timeBegin=restinfo.timeLimitBegin=restinfo.timeEnd;
					break;
				default:
				{
					myLog("default");
					if(restinfo.id==12){
						myLog("12");
					}
					myLog("AETR dependece_restinfo");
					myLog(plan);
					myLog("AETR restInfo");
					myLog(restinfo);
					No_weekStr no_week_last_week=Count_No_weeks(false, plan.noweek, null, RESTINFOS, restinfos, 0);
					myLog("no_week_last_week");
					myLog(no_week_last_week);
					// The dependence week is irregular. If the dependence ended at least 9 h
					// before the previous week's end, this rest becomes regular at that week end.
					// Otherwise the dependence itself moves there: 24 h when its week already has
					// a normal rest, else a full regular rest. This rest then follows 6 days later
					// as a 24 h reduced rest.
					if(!no_week_last_week.regular) {
						Calendar Endprevious=MAccessories.EndOfLocalWeekDateInUTC(CAccessories.DatesAddDay(restinfo.timeBegin, -7));
						myLog("EndOfLocalWeekDateInUTC = "+CAccessories.DatetoyyyyMMddHHmmss(Endprevious)+" timeEnd = "+CAccessories.DatetoyyyyMMddHHmmss(plan.timeEnd));
						if(CAccessories.DatesSubtructInRealSec(Endprevious, plan.timeEnd)>=9*60*60 && !plan.timeEnd.after(Endprevious)) {
							if(modified_length<MAETRConstants.weekly_rest_t) {
								modified_length=MAETRConstants.weekly_rest_t;
							}
							restinfo.timeLimitBegin=restinfo.timeBegin=CAccessories.DatesAddRealSec(Endprevious, -2*60);
							if(modified_length<MAETRConstants.weekly_rest_t) {
								modified_length=MAETRConstants.weekly_rest_t;
							}
							restinfo.timeEnd=CAccessories.DatesAddRealSec(restinfo.timeBegin, modified_length);
							restinfo.noweek=MAccessories.NoWeekByUTCFromLocal(restinfo.timeLimitBegin);
							restinfo.typeRest=TypeRest.Regular;
							restinfo.compensation=0;
							myLog("!no_week_last_week.regular");
							myLog(restinfo);
							myLog("last week was wrong");
						}else {
							plan.timeLimitBegin=plan.timeBegin=CAccessories.DatesAddRealSec(Endprevious, -2*60);
							CAccessories.DatesSubtructInRealSec(plan.timeEnd, plan.timeBegin);
							int plan_length;
							if(no_week_last_week.no_normal_weekly_rest>=1) {
								plan_length=86400;
							}else {
								plan_length=MAETRConstants.weekly_rest_t;
							}
							plan.timeEnd=CAccessories.DatesAddRealSec(plan.timeBegin, plan_length);
							plan.noweek=MAccessories.NoWeekByUTCFromLocal(plan.timeLimitBegin);
							plan.compensation=plan_length-MAETRConstants.weekly_rest_t;
							if(plan_length>=MAETRConstants.weekly_rest_t) {
								plan.typeRest=TypeRest.Regular;
								plan.Motel=true;
								plan.Home=false;
							}else {
								plan.typeRest=TypeRest.Reduced;
								plan.Motel=false;
								plan.Home=false;
							}
							myLog("!no_week_last_week.regular");
							myLog(plan);
							myLog("last week was wrong");
							restinfo.timeLimitBegin=restinfo.timeBegin=CAccessories.DatesAddRealSec(plan.timeEnd, 518400);
							if(modified_length>=MAETRConstants.weekly_rest_t) {
								modified_length=86400;
							}
							restinfo.timeEnd=CAccessories.DatesAddRealSec(restinfo.timeBegin, modified_length);
							restinfo.noweek=MAccessories.NoWeekByUTCFromLocal(restinfo.timeLimitBegin);
							restinfo.typeRest=TypeRest.Reduced;
							restinfo.compensation=-75600;
							restinfo.Motel=false;
							restinfo.Home=false;
							myLog("!no_week_last_week.regula 2");
							myLog(restinfo);
						}
					}else {
						// Regular dependence week: the rest starts 6 days after the dependence. If
						// the week before it is irregular, the rest moves to 2 minutes before that
						// week's end; if two normal rests are then counted, it becomes a 24 h
						// reduced rest.
						RestInfo restinfo_copy=(RestInfo) restinfo.clone();
						restinfo.timeLimitBegin=restinfo.timeBegin=CAccessories.DatesAddRealSec(plan.timeEnd, 518400);
						restinfo.timeEnd=CAccessories.DatesAddRealSec(restinfo.timeBegin, modified_length);
						restinfo.noweek=MAccessories.NoWeekByUTCFromLocal(restinfo.timeLimitBegin);
						myLog("AETR restInfo 2 length = "+CAccessories.SecToTime(modified_length));
						myLog(restinfo);
						no_week_last_week=Count_No_weeks(false, restinfo.noweek-1, restinfo, RESTINFOS, restinfos, 0);
						myLog("no_week_last_week");
						myLog(no_week_last_week);
						if(!no_week_last_week.regular) {
							restinfo.timeBegin=restinfo.timeLimitBegin=CAccessories.DatesAddRealSec(MAccessories.EndOfLocalWeekDateInUTC(restinfo.noweek-1), -2*60);
							restinfo.timeEnd=CAccessories.DatesAddRealSec(restinfo.timeBegin, modified_length);
							restinfo.noweek=MAccessories.NoWeekByUTCFromLocal(restinfo.timeLimitBegin);
							no_week_last_week=Count_No_weeks(false, restinfo.noweek, restinfo, RESTINFOS, restinfos, 0);
							myLog("no_week_last_week");
							myLog(no_week_last_week);
							if(no_week_last_week.regular && no_week_last_week.no_normal_weekly_rest>=2 && modified_length>=MAETRConstants.weekly_rest_t) {
								restinfo.typeRest=TypeRest.Reduced;
								restinfo.timeEnd=CAccessories.DatesAddRealSec(restinfo.timeBegin, 86400);
								modified_length=86400;
							}
						}
					}
					// Own-week check. If irregular and more than one week after the last checked
					// week, the rest moves to the end of the preceding week. Otherwise, a rest
					// ending within 9 h of its week end, or after it, becomes regular at the week
					// end or 6 days after the dependence. A regular week with two normal rests
					// cuts a long rest to 24 h.
					No_weekStr no_week_actual=Count_No_weeks(false, restinfo, RESTINFOS, restinfos);
					myLog("no_week");
					myLog(no_week_actual);
					if(no_week_actual!=null) {
						if(!no_week_actual.regular) {
							if(no_week_actual.no_week-no_week_last_week.no_week>1) {
								restinfo.timeBegin=restinfo.timeLimitBegin=CAccessories.DatesAddRealSec(MAccessories.EndOfLocalWeekDateInUTC(CAccessories.DatesAddDay(restinfo.timeBegin, -7)), -2*60);
								restinfo.timeEnd=CAccessories.DatesAddRealSec(restinfo.timeBegin, modified_length);
								restinfo.noweek=MAccessories.NoWeekByUTCFromLocal(restinfo.timeBegin);
								if(modified_length>MAETRConstants.weekly_rest_t) {
									restinfo.typeRest=TypeRest.Regular;
									restinfo.Home=false;
									restinfo.Motel=true;
								}else {
									restinfo.typeRest=TypeRest.Reduced;
									restinfo.Home=false;
									restinfo.Motel=false;
								}
								restinfo.compensation=modified_length-MAETRConstants.weekly_rest_t;
							}else {
								Calendar End_of_week=MAccessories.EndOfLocalWeekDateInUTC(restinfo.timeBegin);
								myLog("EndOfLocalWeekDateInUTC = "+CAccessories.DatetoyyyyMMddHHmmss(End_of_week)+" timeEnd = "+CAccessories.DatetoyyyyMMddHHmmss(restinfo.timeEnd));
								if(CAccessories.DatesSubtructInRealSec(End_of_week, restinfo.timeEnd)<9*60*60 || restinfo.timeEnd.after(End_of_week)) {
									if(CAccessories.DatesSubtructInRealSec(End_of_week, plan.timeEnd)<=518400) {
										restinfo.timeBegin=restinfo.timeLimitBegin=CAccessories.DatesAddRealSec(End_of_week, -2*60);
									}else {
										restinfo.timeBegin=restinfo.timeLimitBegin=CAccessories.DatesAddRealSec(plan.timeEnd, 518400);
									}
									if(modified_length<MAETRConstants.weekly_rest_t) {
										modified_length=MAETRConstants.weekly_rest_t;
									}
									restinfo.timeEnd=CAccessories.DatesAddRealSec(restinfo.timeBegin, modified_length);
									restinfo.noweek=MAccessories.NoWeekByUTCFromLocal(restinfo.timeBegin);
									restinfo.typeRest=TypeRest.Regular;
									restinfo.compensation=0;
								}
							}
						}else if(no_week_actual.no_normal_weekly_rest>=2) {
							myLog("reduce quality");
							if(modified_length>=MAETRConstants.weekly_rest_t) {
								restinfo.timeEnd=CAccessories.DatesAddRealSec(restinfo.timeBegin, 86400);
								restinfo.noweek=MAccessories.NoWeekByUTCFromLocal(restinfo.timeBegin);
								restinfo.typeRest=TypeRest.Reduced;
								restinfo.compensation=-75600;
								restinfo.Motel=false;
								restinfo.Home=false;
								myLog("reduce quality");
								myLog(restinfo);
								modified_length=86400;
							}
						}
					}
					// A long rest ending more than 9 h before its week end leaves room, so it is
					// cut to a 24 h reduced rest with a 75600 s deficit.
					if(modified_length>=MAETRConstants.weekly_rest_t) {
						Calendar End_of_week=MAccessories.EndOfLocalWeekDateInUTC(restinfo.timeBegin);
						myLog("length >= weekly_rest_t EndOfLocalWeekDateInUTC = "+CAccessories.DatetoyyyyMMddHHmmss(End_of_week)
								+"  restInfo.timeEn = "+CAccessories.DatetoyyyyMMddHHmmss(restinfo.timeEnd)
								+" restInfo.timeEnd.after(EndOfLocalWeekDateInUTC) = "+String.valueOf(!restinfo.timeEnd.after(End_of_week)));
						if(CAccessories.DatesSubtructInRealSec(End_of_week, restinfo.timeEnd)>9*60*60 && !restinfo.timeEnd.after(End_of_week)) {
							myLog("change to reduced");
							restinfo.timeEnd=CAccessories.DatesAddRealSec(restinfo.timeBegin, 86400);
							restinfo.compensation=-75600;
							restinfo.Motel=false;
							restinfo.Home=false;
							restinfo.typeRest=TypeRest.Reduced;
							myLog("change to reduced restInfo");
							myLog(restinfo);
							modified_length=86400;
						}
					}
					if(modified_length>=MAETRConstants.weekly_rest_t) {
						restinfo.Motel=true;
						restinfo.Home=false;
					}
					// A rest whose own place and whose dependence are both away from home, and
					// whose place is not another AETR country, gets CountryCode.
					if(!otherAETRCountry(restinfo.country) && !homecountry(plan.country) && !homecountry(restinfo.country)) {
						restinfo.country=CountryCode;
					}
					int length=CAccessories.DatesSubtructInRealSec(restinfo.timeEnd, restinfo.timeBegin);
					if(length==0) restinfo.lengthLimit=0; //0:00
					else
					if (length >= MAETRConstants.weekly_rest_t) restinfo.lengthLimit=24*60; //24:00 In minutes
					else
					if (length >= 86400)  restinfo.lengthLimit=24*60;
					break;
				}
			}
			myLog("restInfo x");
			myLog(restinfo);
			restinfos.add(restinfo);
		} catch (Exception e){
			myLog("Calculate_based_on_AETR exception = "+e.getMessage());
		}
	}

	/**
	 * Joins the deficits of the two reduced rests abroad found by
	 * getJoinedInternationalReducedWeekly_rests into one rest ending where plan begins. The latest
	 * entry with id 200 or more then ends at the joined rest's start and lasts 9 h. With more than
	 * two reduced rests abroad, the latest one gets a compensation 2 minutes before the end of the
	 * week three weeks after it.
	 */
	void insertInternational_compensation(int pointer, No_weekStr no_week, RestInfo plan, RestInfo restinfo,
										  ArrayList<RestInfo> restinfos,
										  ArrayList<RestInfo> RESTINFOS){

		RestInfo joined_restinfo_first=new RestInfo();
		RestInfo joined_restinfo_last=new RestInfo();
		RestInfo joined_restinfo_2=new RestInfo();

		//check if 2 or more reduced weekly rest joined together or in 3 or more
		myLog("no_week");
		myLog(no_week);

		getJoinedInternationalReducedWeekly_rests(joined_restinfo_first,joined_restinfo_last,joined_restinfo_2,restinfos,no_week.no_reducedweeklyrest_in_abroad);

		if( no_week.no_reducedweeklyrest_in_abroad < 3 ){
			joined_restinfo_2=null;
		}

		// Absolute values are taken because deficits are stored as negative compensation, so -5 h
		// and -3 h give an 8 h rest.
		int lenght_of_joined=Math.abs(joined_restinfo_first.compensation) + Math.abs(joined_restinfo_last.compensation);
		myLog("lenght_of_joined = "+CAccessories.SecToTime(lenght_of_joined));
		restinfo.timeEnd= plan.timeBegin;
		restinfo.timeLimitBegin=restinfo.timeBegin=CAccessories.DatesAddRealSec(  restinfo.timeEnd, -lenght_of_joined);

		myLog("joined_restinfo");
		myLog(restinfo);

		//deschedule next daily
		int pointer_next_daily=restinfos.size()-1;
		while(pointer_next_daily>=0 && restinfos.get(pointer_next_daily).id< 200){pointer_next_daily--;}
		if(pointer_next_daily>=0 && restinfos.get(pointer_next_daily).id>= 200) {
			RestInfo next_deily=restinfos.get(pointer_next_daily);
			next_deily.timeEnd=restinfo.timeLimitBegin;
			next_deily.timeBegin=next_deily.timeLimitBegin=CAccessories.DatesAddRealSec(next_deily.timeEnd  , -9*60*60 );
		}

		if(joined_restinfo_2!=null) {
			myLog(joined_restinfo_2);
			myLog("RESTINFOS", RESTINFOS);
			Calendar deadline=MAccessories.EndOfLocalWeekDateInUTC(MAccessories.NoWeekByUTCFromLocal(joined_restinfo_2.timeEnd)+3);
			myLog("EndOfLocalWeekDateInUTC = "+CAccessories.DatetoyyyyMMddHHmmss(deadline));

			int next_compensation;
			try{
				next_compensation=RESTINFOS.size()-1;
				myLog("RESTINFOS next_compensation = "+next_compensation+" EndOfLocalWeekDateInUTC_3 = "+CAccessories.DatetoyyyyMMddHHmmss(deadline), RESTINFOS);
				// Searches back from the end of RESTINFOS, not going below pointer, over
				// non-compensation entries that end after the deadline. If it stops at a
				// non-compensation entry, a new compensation is appended and the list resorted;
				// otherwise the compensation found is moved.
				while (next_compensation<RESTINFOS.size() && next_compensation>pointer && (!RESTINFOS.get(next_compensation).typeRest.equals(TypeRest.Compensation) && RESTINFOS.get(next_compensation).timeEnd.after(deadline))){next_compensation--;}
				if(!RESTINFOS.get(next_compensation).typeRest.equals(TypeRest.Compensation)){ //you should insert
					// The compensation id is one above the largest id under 100, plus 100. Its
					// begin is its end plus the negative deficit, so it lasts the deficit.
					PlanStr compensation_plan= new PlanStr(get_next_id(restinfos, RESTINFOS)+100, type_of_rest.compensation, -joined_restinfo_2.compensation,
							CAccessories.DatesAddRealSec(deadline,joined_restinfo_2.compensation), Boolean.valueOf(false), MAccessories.NoWeekByUTCFromLocal(deadline));
					RESTINFOS.add(new RestInfo(compensation_plan.id, CountryCode, TypePossibilities.Plan, TypeRest.Compensation,
							Type_of_qualification_of_rest.non_international, Compensation_type.international, false, false, false,
							compensation_plan.no_week_start2, compensation_plan.deadline, deadline, null, 0, 0, joined_restinfo_2.timeBegin, null, false));
					RestInfo compensation_restinfo=RESTINFOS.get(RESTINFOS.size()-1);
					compensation_restinfo.timeEnd=CAccessories.DatesAddRealSec(deadline,-2*60);
					compensation_restinfo.timeBegin=compensation_restinfo.timeLimitBegin=CAccessories.DatesAddRealSec(  compensation_restinfo.timeEnd, joined_restinfo_2.compensation);
					compensation_restinfo.compensation_type=Compensation_type.international;
					Collections.sort(RESTINFOS, new Comparator<RestInfo>() {
						@Override
						public int compare(RestInfo o1, RestInfo o2) {
							//the compensation must be before the other
							if(o1.timeBegin.equals(o2.timeBegin) ){
								if(o1.typeRest.equals(TypeRest.Compensation) == o2.typeRest.equals(TypeRest.Compensation)) {
									return 0;
								}
								if(o1.typeRest.equals(TypeRest.Compensation) ) {
									return -1;
								}
								return 1;
							}
							if(o1.timeBegin.before(o2.timeBegin)){ return  -1;	}
							return 1;
						}
					});
					myLog("new RESTINFOS", RESTINFOS);
					if(!plan.typeRest.equals(TypeRest.Compensation) && plan.timeBegin.before(earliest_planning_time) && plan.timeEnd.after(earliest_planning_time)) {
						plan.country=last_place_country;
					}
					return;
				}
				myLog("ready");
				RestInfo compensation_restinfo=RESTINFOS.get(next_compensation);
				compensation_restinfo.timeEnd=CAccessories.DatesAddRealSec(deadline,-2*60);
				compensation_restinfo.timeBegin=compensation_restinfo.timeLimitBegin=CAccessories.DatesAddRealSec(  compensation_restinfo.timeEnd, joined_restinfo_2.compensation);
				compensation_restinfo.compensation_type=Compensation_type.international;

			}catch (Exception e){
				myLogAlways("next_compensation exception = "+e.getLocalizedMessage());
			}
		}
	}





	/**
	 * Copies fields from the latest reduced weekly rests abroad into the three objects the caller
	 * supplies. Only rests with id under 100, at least 24 h long and shorter than weekly_rest_t
	 * qualify. With more than two abroad, the latest goes into joined_restinfo_2 and the next two
	 * into first and last; otherwise the latest two go into first and last. Objects not reached
	 * keep their defaults.
	 */
	void getJoinedInternationalReducedWeekly_rests(RestInfo joined_restinfo_first, RestInfo joined_restinfo_last, RestInfo joined_restinfo_2, ArrayList<RestInfo> restinfos, int no_reducedweeklyrest_in_abroad){
		if( restinfos==null ) {return;}
		int plan_number=0;
		Boolean first=false;
		for(int pointer=restinfos.size()-1; pointer>=0; pointer--){
			RestInfo plan=restinfos.get(pointer);
			if( plan.id<100 && !plan.typeRest.equals(TypeRest.Compensation) && !plan.typeRest.equals(TypeRest.Daily) && !plan.Ghost)  {
				int weekly_rest_length=CAccessories.DatesSubtructInRealSec(plan.timeEnd, plan.timeBegin);
				if(weekly_rest_length<MAETRConstants.weekly_rest_t && weekly_rest_length>=86400 && !homecountry(plan.country)) {
					// first ensures that only one entry is taken for joined_restinfo_2.
					if (plan_number==0 && no_reducedweeklyrest_in_abroad>2 && !first) {
						joined_restinfo_2.id = plan.id;
						joined_restinfo_2.noweek = plan.noweek;
						joined_restinfo_2.compensation=plan.compensation;
						joined_restinfo_2.country=plan.country;
						joined_restinfo_2.typePossibilitie=plan.typePossibilitie;
						joined_restinfo_2.typeRest=plan.typeRest;
						joined_restinfo_2.compensation_type=plan.compensation_type;
						joined_restinfo_2.Ghost=plan.Ghost;
						joined_restinfo_2.Home=plan.Home;
						joined_restinfo_2.Motel=plan.Motel;
						joined_restinfo_2.timeBegin=plan.timeBegin;
						joined_restinfo_2.timeEnd=plan.timeEnd;
						joined_restinfo_2.timeLimitBegin=plan.timeLimitBegin;
						joined_restinfo_2.lengthLimit=plan.lengthLimit;
						joined_restinfo_2.modified=plan.modified;
						joined_restinfo_2.modifications=plan.modifications;
						first=true;
						continue;
					}
					if(plan_number!=0) {
						joined_restinfo_last.id=plan.id;
						joined_restinfo_last.noweek=plan.noweek;
						joined_restinfo_last.compensation=plan.compensation;
						joined_restinfo_last.country=plan.country;
						joined_restinfo_last.typePossibilitie=plan.typePossibilitie;
						joined_restinfo_last.typeRest=plan.typeRest;
						joined_restinfo_last.compensation_type=plan.compensation_type;
						joined_restinfo_last.Ghost=plan.Ghost;
						joined_restinfo_last.Home=plan.Home;
						joined_restinfo_last.Motel=plan.Motel;
						joined_restinfo_last.timeBegin=plan.timeBegin;
						joined_restinfo_last.timeEnd=plan.timeEnd;
						joined_restinfo_last.timeLimitBegin=plan.timeLimitBegin;
						joined_restinfo_last.lengthLimit=plan.lengthLimit;
						joined_restinfo_last.modified=plan.modified;
						joined_restinfo_last.modifications=plan.modifications;
						return;
					}
					joined_restinfo_first.id=plan.id;
					joined_restinfo_first.noweek=plan.noweek;
					joined_restinfo_first.compensation=plan.compensation;
					joined_restinfo_first.country=plan.country;
					joined_restinfo_first.typePossibilitie=plan.typePossibilitie;
					joined_restinfo_first.typeRest=plan.typeRest;
					joined_restinfo_first.compensation_type=plan.compensation_type;
					joined_restinfo_first.Ghost=plan.Ghost;
					joined_restinfo_first.Home=plan.Home;
					joined_restinfo_first.Motel=plan.Motel;
					joined_restinfo_first.timeBegin=plan.timeBegin;
					joined_restinfo_first.timeEnd=plan.timeEnd;
					joined_restinfo_first.timeLimitBegin=plan.timeLimitBegin;
					joined_restinfo_first.lengthLimit=plan.lengthLimit;
					joined_restinfo_first.modified=plan.modified;
					joined_restinfo_first.modifications=plan.modifications;
					plan_number++;
				}
			}
		}
	}

	/**
	 * Walks back from the latest weekly rest, counting reduced rests abroad in Eu561 or Brexit
	 * countries until a long rest, or a rest at home or under another law, ends the run. The count
	 * goes into no_week; the result is true for exactly two in strict mode, two or more otherwise.
	 * Reduced abroad, reduced abroad, then a regular rest gives true.
	 */
	Boolean was_only_only_two_international_reduced_weekly_rest_before(No_weekStr no_week, ArrayList<RestInfo> restinfos ){
		int pointer= restinfos.size()-1;

		if(no_week==null) no_week=new No_weekStr();

		int no_reducedweeklyrest_in_abroad=0;
		for(;  pointer>=0; pointer--){
			RestInfo plan=restinfos.get(pointer);
			if( !plan.Ghost && !plan.typeRest.equals(TypeRest.Compensation) && plan.id<100 ){

				int weekly_rest_length=CAccessories.DatesSubtructInRealSec(plan.timeEnd, plan.timeBegin);
				if(weekly_rest_length>=MAETRConstants.weekly_rest_t) {
					no_week.no_reducedweeklyrest_in_abroad=no_reducedweeklyrest_in_abroad;
					// A run of two or more that ends at a long rest also moves
					// EndofWatching4WeeksBlock to the end of the week three weeks after the second
					// entry abroad that follows that long rest.
					if ( no_reducedweeklyrest_in_abroad>=2){
						//the watching block ends 3 weeks after the week of the second reduced rest abroad
						int nr=0;
						for(int i=pointer+1; i<restinfos.size(); i++ ) {
							RestInfo plan2=restinfos.get(i);
							if( !homecountry(plan2.country)
									&& (Used_laws.used_laws[plan2.country].equals(type_of_used_law.Eu561) || Used_laws.used_laws[plan2.country].equals(type_of_used_law.Brexit))
									&& ++nr==2) {
								EndofWatching4WeeksBlock=MAccessories.EndOfLocalWeekDateInUTC(plan2.noweek+3);
								myLog("change this.EndofWatching4WeeksBlock = "+CAccessories.DatetoyyyyMMddHHmmss(EndofWatching4WeeksBlock)+" restInfo.noweek = "+plan.noweek);
								myLog(plan); myLog("end change this.EndofWatching4WeeksBlock"); break;
							}
						}
					}

					if(no_week.reduced_rest_strict) {
						return no_reducedweeklyrest_in_abroad==2;
					}
					return no_reducedweeklyrest_in_abroad>=2;
				}
				if( homecountry(plan.country)
						|| !Used_laws.used_laws[plan.country].equals(type_of_used_law.Eu561) && !Used_laws.used_laws[plan.country].equals(type_of_used_law.Brexit) ) {
					no_week.no_reducedweeklyrest_in_abroad=no_reducedweeklyrest_in_abroad;
					if(no_week.reduced_rest_strict) {
						return no_reducedweeklyrest_in_abroad==2;
					}
					return no_reducedweeklyrest_in_abroad>=2;
				}
				no_reducedweeklyrest_in_abroad++;
			}
		}

		no_week.no_reducedweeklyrest_in_abroad=no_reducedweeklyrest_in_abroad;
		if(no_week.reduced_rest_strict) {
			return no_reducedweeklyrest_in_abroad ==2;
		}
		return no_reducedweeklyrest_in_abroad >=2;
	}

	/**
	 * Returns the latest entry that is not a compensation, daily or ghost, or null for a null or
	 * empty list. The calculators place the next weekly rest relative to it.
	 */
	RestInfo getrestinfo_by_dependence(ArrayList<RestInfo> restinfos) {
		if( restinfos==null ) {return null;}
		if( restinfos.size()<1 ) {return null;}

		myLog("getrestinfo_by_dependence", restinfos);
		for(int i=restinfos.size()-1; i>=0; i--){
			RestInfo plan=restinfos.get(i);
			if(!plan.typeRest.equals(TypeRest.Compensation) && !plan.typeRest.equals(TypeRest.Daily) && plan.Ghost!=true) return plan;
		}
		return null;
	}


	/**
	 * Only non-ghost entries with id under 100 that are neither compensation nor regular count, by
	 * absolute deficit. A start in week 20 with -3 h and -2 h in week 17 gives 18000 s; a null or
	 * empty list gives 0.
	 */
	int  recalculate_restinfo_by_dependence (Calendar start, ArrayList<RestInfo> restinfos){
		//sums the compensations of the reduced rests in the week 3 weeks before start

		int corrected_compensation_sec=0;
		if( restinfos==null ) {return 0;}
		if( restinfos.size()<1 ) {return 0;}

		int noweek=MAccessories.NoWeekByUTCFromLocal(start)-3;
		for(int i=0; i<restinfos.size(); i++){
			RestInfo plan=restinfos.get(i);
			if( plan.noweek==noweek && plan.Ghost!=true && plan.id<100 && !plan.typeRest.equals(TypeRest.Compensation) && !plan.typeRest.equals(TypeRest.Regular)  ) {
				corrected_compensation_sec=corrected_compensation_sec+ Math.abs(plan.compensation);}
		}
		return corrected_compensation_sec;
	}

	/**
	 * Chooses the law: AETR when the home CountryCode or the given country is AETR. Otherwise it
	 * is the law of the nearest non-ghost entry before pointer, with Brexit reported as Eu561. A
	 * null list, no such entry, or a country code outside the table gives Eu561.
	 */
	type_of_used_law get_used_law(int country, int pointer,ArrayList<RestInfo> RESTINFOS){

		if(RESTINFOS==null) return type_of_used_law.Eu561;
		type_of_used_law used_law=null;

		if(  CountryCode <Used_laws.used_laws.length ){
			used_law=Used_laws.used_laws[CountryCode];
			if(used_law.equals(type_of_used_law.AETR)) return used_law;
		}

		if(     country     <Used_laws.used_laws.length  ){
			used_law=Used_laws.used_laws[country];
			if(used_law.equals(type_of_used_law.AETR)) return used_law;
		}

		//the law of the last not ghost rest before the pointer
		while( --pointer>=0 && RESTINFOS.get(pointer).Ghost){}

		if( pointer>=0 && pointer<RESTINFOS.size() ){
			if( RESTINFOS.get(pointer).country>=0 && RESTINFOS.get(pointer).country <Used_laws.used_laws.length  ){
				used_law= Used_laws.used_laws[ RESTINFOS.get(pointer).country];
				if( used_law.equals(type_of_used_law.AETR) )  {return used_law;}

				if(used_law.equals(type_of_used_law.Brexit) ) {return  type_of_used_law.Eu561;}
				return used_law;
			}else{

				return type_of_used_law.Eu561;
			}
		}else{return type_of_used_law.Eu561;}

	}


	/**
	 * Decides whether the past forces four-week international counting. False for an empty list,
	 * or for one hard-coded company name with the twoweeks process when no block end is set; true
	 * if the latest rest begins before the block end. Scanning back, two long rests in a row give
	 * false, two reduced rests abroad in a row give true, and reaching the start gives true.
	 */
	Boolean get_international_noninternational_by_past(ArrayList<RestInfo> restinfos){
		if( restinfos==null ) return false;
		if( restinfos.size()==0 ) return false;
		if( this.EndofWatching4WeeksBlock==null 	&&
				CGlobalDatas.Company_name!=null && CGlobalDatas.target_planning_process!=null	&&
				CGlobalDatas.Company_name.equals("Waberers") &&
				CGlobalDatas.target_planning_process.equals(target_planning_processStr.twoweeks)
		) {
			return false;
		}
		// Calendar.before returns false for a null argument, so with no block end this test never
		// holds.
		if( restinfos.get(restinfos.size()-1).timeBegin.before(EndofWatching4WeeksBlock) ) return true;

		myLog("get_international_noninternational_by_past RESTINFOS = ",  restinfos) ;
		int count=0;int reduced_count=0;
		for(int i=restinfos.size()-1; i>=0; i-- ){
			RestInfo restinfo=restinfos.get(i);
			int weekly_rest_length=CAccessories.DatesSubtructInRealSec(restinfo.timeEnd, restinfo.timeBegin);

			if( !restinfo.Ghost &&
					restinfo.id<100 &&
					!restinfo.typeRest.equals(TypeRest.Compensation) &&
					!restinfo.typeRest.equals(TypeRest.Daily)
			){
				if(weekly_rest_length>=MAETRConstants.weekly_rest_t ){
					count++;
					if(count>=2) { return false; }
				}else {
					count=0;
				}

				if( !homecountry(restinfo.country) && (Used_laws.used_laws[restinfo.country].equals(type_of_used_law.Eu561)
						|| Used_laws.used_laws[restinfo.country].equals(type_of_used_law.Brexit)) && weekly_rest_length<MAETRConstants.weekly_rest_t ) {
					reduced_count++; //reduced weekly rest in abroad
					if(reduced_count>=2) return true;
				}else {
					reduced_count=0;
				}
			}
		}

		return true;

	}


	/**
	 * Predicts whether the coming rests must be counted as international. An AETR place, or the
	 * company/process case, gives false, and a rest beginning before the block end gives true. A
	 * long actual rest gives false. Otherwise reduced rests abroad are counted back, the actual
	 * one included: two in a row give true, while two long rests in a row give false.
	 */
	Boolean get_future_international_noninternational(RestInfo  actual_restinfo, ArrayList<RestInfo> restinfos){

		try {
			if( actual_restinfo!=null && !actual_restinfo.typeRest.equals(TypeRest.Compensation) && actual_restinfo.id<200 ){
				type_of_used_law used_law=Used_laws.used_laws[actual_restinfo.country];
				if(used_law.equals(type_of_used_law.AETR))
				{
					myLog("x used_law = "+used_law.name());
					return false;
				}
			}
		} catch (Exception e){
			myLog("exception");
		}
		if( CGlobalDatas.Company_name!=null && CGlobalDatas.target_planning_process!=null	&&
				CGlobalDatas.Company_name.equals("Waberers") &&
				CGlobalDatas.target_planning_process.equals(target_planning_processStr.twoweeks)
		) {
			return false;
		}
		myLog("EndofWatching4WeeksBlock = "+CAccessories.DatetoyyyyMMddHHmmss(EndofWatching4WeeksBlock));
		myLog("actual_restinfo");
		myLog(actual_restinfo);

		if( actual_restinfo!=null && actual_restinfo.timeBegin.before(EndofWatching4WeeksBlock) ) {return true;}


		if( restinfos==null              ) {return false;}
		if( restinfos.size()<2 ) {return false;}


		//check actual_restinfo
		myLog("Check actual_restinfo");
		int reduced_count;
		if( actual_restinfo!=null &&
				!actual_restinfo.Ghost &&
				!actual_restinfo.typeRest.equals(TypeRest.Compensation) &&
				actual_restinfo.id<200
		) {
			if(CAccessories.DatesSubtructInRealSec(actual_restinfo.timeEnd, actual_restinfo.timeBegin)>=MAETRConstants.weekly_rest_t ){ return false; }
			reduced_count=!homecountry(actual_restinfo.country) ? 1 : 0;
			if(reduced_count>=2)  return true;
		}else {
			reduced_count=0;
		}

		int count=0;
		for(int i=restinfos.size()-1; i>=0; i-- ) {
			RestInfo restinfo=restinfos.get(i);

			if(  restinfo != null &&
					!restinfo.Ghost &&
					!restinfo.typeRest.equals(TypeRest.Compensation) &&
					restinfo.id<200){

				type_of_used_law used_law=Used_laws.used_laws[restinfo.country];
				if(used_law.equals(type_of_used_law.AETR))
				{
					myLog("y used_law = "+used_law.name());
					return false;
				}

				if(CAccessories.DatesSubtructInRealSec(restinfo.timeEnd, restinfo.timeBegin)>=MAETRConstants.weekly_rest_t) {
					count++;
					if(count>=2) return false;
				}else {
					count=0;
				}

				// The actual rest is skipped if it is already in the list, so it is not counted
				// twice.
				if( actual_restinfo==null || actual_restinfo.id!=restinfo.id){
					if( !homecountry(restinfo.country) && restinfo.typeRest.equals(TypeRest.Reduced) ){
						reduced_count++;
					}
					else {
						reduced_count=0;
					}
				}
				if (reduced_count >= 2)  return true;
			}
		}

		myLog("finsih get_future_international_noninternational");
		return false;

	}


	/**
	 * Home means either the registration country or the card-issuing member state.
	 */
	Boolean homecountry(int country){
		if(CountryCode == country) return true;
		if(cardIssuingMemberState == country) return true;

		return false;
	}

	/**
	 * True only for a non-home country whose law is AETR; codes outside the table give false.
	 */
	Boolean	otherAETRCountry( int country){

		if(homecountry( country )==true) return false;

		if(     country     <Used_laws.used_laws.length && Used_laws.used_laws[country].equals(type_of_used_law.AETR)){
			return true;
		}else {return false;

		}


	}


	/**
	 * Counts the window ending at the rest's own week.
	 */
	No_weekStr Count_No_weeks(Boolean international_noninternational, RestInfo before_restinfo, ArrayList<RestInfo> _RESTINFOS, ArrayList<RestInfo> past_restinfos){
		return Count_No_weeks(international_noninternational, before_restinfo.noweek, before_restinfo, _RESTINFOS, past_restinfos, 0);
	}

	/**
	 * Counts normal and reduced weekly rests in a window of cycle weeks ending at before_no_weeek
	 * and judges whether it is regular. past_restinfos must not be null and must be the leading
	 * part of _RESTINFOS, because counting continues in _RESTINFOS from index
	 * past_restinfos.size(). no_recursion limits the recount to one level.
	 */
	No_weekStr Count_No_weeks(Boolean international_noninternational, int before_no_weeek, RestInfo before_restinfo, ArrayList<RestInfo> _RESTINFOS, ArrayList<RestInfo> past_restinfos, int no_recursion ){
		No_weekStr no_week=new No_weekStr();
		type_of_used_law used_law=type_of_used_law.Eu561;
		myLog("no_recursion = "+no_recursion);

		no_week.no_week=before_no_weeek;
		no_week.reduced_rest_strict=CGlobalDatas.reduced_rest_strict;
		// The window covers weeks before_no_weeek - cycle + 1 up to before_no_weeek; week 12 with
		// cycle 4 covers weeks 9 to 12.
		if( international_noninternational){	no_week.cycle=4; }

		//count the weekly rests of the cycle ending with before_no_weeek
		Calendar lastChangedRestinfoEnd=null;
		if( before_restinfo!=null ){
			lastChangedRestinfoEnd=(Calendar)before_restinfo.timeEnd.clone();
			// before_restinfo is counted once here, and the loops skip entries with its id.
			if( !before_restinfo.Ghost && !before_restinfo.typeRest.equals(TypeRest.Compensation) && before_restinfo.id<200
					&& before_restinfo.noweek<=before_no_weeek && before_restinfo.noweek>before_no_weeek-no_week.cycle ) {
				if(CAccessories.DatesSubtructInRealSec(before_restinfo.timeEnd, before_restinfo.timeBegin)>=MAETRConstants.weekly_rest_t) {
					no_week.no_normal_weekly_rest++;
				}else {
					no_week.no_reduced_weekly_rest++;
				}
			}
		}
		if(lastChangedRestinfoEnd==null && past_restinfos!=null && past_restinfos.size()>0 ) lastChangedRestinfoEnd=(Calendar) past_restinfos.get(past_restinfos.size()-1).timeEnd.clone();

		for(int index=past_restinfos.size()-1; index>=0; index--){
			RestInfo restInfo= past_restinfos.get(index);
			if( (before_restinfo==null || before_restinfo.id!=restInfo.id) && !restInfo.Ghost && !restInfo.typeRest.equals(TypeRest.Compensation)
					&& restInfo.id<200 && restInfo.noweek<=before_no_weeek && restInfo.noweek>before_no_weeek-no_week.cycle ) {
				if(CAccessories.DatesSubtructInRealSec(restInfo.timeEnd, restInfo.timeBegin)>=MAETRConstants.weekly_rest_t) {
					no_week.no_normal_weekly_rest++;
				}else {
					no_week.no_reduced_weekly_rest++;
				}
			}
		}
		// Also writes the reduced-abroad run into no_week and may move the block end. A true
		// result means the abroad limit is already reached.
		Boolean reduced_abroad_allowed=!was_only_only_two_international_reduced_weekly_rest_before(no_week, past_restinfos);
		myLog("after regular no_reducedweeklyrest_in_abroad = "+no_week.no_reducedweeklyrest_in_abroad);
		// The rest being checked adds one more reduced rest abroad when it is reduced in an Eu561
		// or Brexit country.
		if( before_restinfo!=null && before_restinfo.typeRest.equals(TypeRest.Reduced) ) {
			type_of_used_law before_law=Used_laws.used_laws[before_restinfo.country];
			if( (before_law.equals(type_of_used_law.Brexit) || before_law.equals(type_of_used_law.Eu561)) && !homecountry(before_restinfo.country) ) {
				no_week.no_reducedweeklyrest_in_abroad++;
			}
		}
		myLog("after regular 2 no_reducedweeklyrest_in_abroad = "+no_week.no_reducedweeklyrest_in_abroad);
		// The limit is waived when there is no rest being checked, when that rest is long, or,
		// outside strict mode, when it is abroad.
		if( !reduced_abroad_allowed ) {
			if( before_restinfo==null ) {
				reduced_abroad_allowed=true;
			}else if( before_restinfo.id<100 && !before_restinfo.typeRest.equals(TypeRest.Compensation) && !before_restinfo.typeRest.equals(TypeRest.Daily) ) {
				if(CAccessories.DatesSubtructInRealSec(before_restinfo.timeEnd, before_restinfo.timeBegin)>=MAETRConstants.weekly_rest_t) {
					reduced_abroad_allowed=true;
				}else if( !no_week.reduced_rest_strict && !homecountry(before_restinfo.country) ) {
					reduced_abroad_allowed=true;
				}
			}
		}
		//the rests of the same week after the past ones
		int index=past_restinfos.size();
		// For two-week counting only: later entries of the same week that do not overlap the
		// checked rest are added and also tallied as _after, so callers can tell when regularity
		// depends on future rests.
		if( _RESTINFOS!=null && !international_noninternational && index<_RESTINFOS.size() ) {
			for(; index<_RESTINFOS.size() && _RESTINFOS.get(index).noweek==before_no_weeek; index++) {
				RestInfo restInfo=_RESTINFOS.get(index);
				if( (before_restinfo==null || !restInfo.timeEnd.after(before_restinfo.timeBegin) || !restInfo.timeBegin.before(before_restinfo.timeEnd))
						&& (before_restinfo==null || before_restinfo.id!=restInfo.id) && !restInfo.Ghost
						&& !restInfo.typeRest.equals(TypeRest.Compensation) && restInfo.id<200 ) {
					if(CAccessories.DatesSubtructInRealSec(restInfo.timeEnd, restInfo.timeBegin)>=MAETRConstants.weekly_rest_t) {
						no_week.no_normal_weekly_rest++;
						no_week.no_normal_weekly_rest_after++;
					}else {
						no_week.no_reduced_weekly_rest++;
						no_week.no_reduced_weekly_rest_after++;
					}
				}
			}
		}
		// Two or more reduced rests abroad in a two-week count means the window must be four
		// weeks.
		if( no_week.no_reducedweeklyrest_in_abroad>=2 && no_week.cycle==2 && no_recursion==0 ) {
			myLog("should manage as international no_reducedweeklyrest_in_abroad = "+no_week.no_reducedweeklyrest_in_abroad+" cycle ="+no_week.cycle+" no_recursion = "+no_recursion);
			return Count_No_weeks(true, before_no_weeek, before_restinfo, _RESTINFOS, past_restinfos, no_recursion+1);
		}
		// A regular rest with exactly two normal rests and fewer than two abroad in a four-week
		// count is recounted over two weeks.
		if( before_restinfo!=null && before_restinfo.typeRest.equals(TypeRest.Regular) && no_week.no_normal_weekly_rest==2
				&& no_week.no_reducedweeklyrest_in_abroad<2 && no_week.cycle==4 && no_recursion==0 ) {
			myLog("count as non international no_reducedweeklyrest_in_abroad "+no_week.no_reducedweeklyrest_in_abroad);
			return Count_No_weeks(false, before_no_weeek, before_restinfo, _RESTINFOS, past_restinfos, no_recursion+1);
		}
		// When the block ended before the last counted rest, or no block exists, a window with
		// fewer than two reduced abroad and fewer than four rests falls back to two weeks and the
		// two-week rule. With no block, fewer than two normal rests also triggers the fallback.
		Calendar end_of_block=EndofWatching4WeeksBlock;
		Boolean counted_international;
		if( end_of_block!=null && lastChangedRestinfoEnd!=null ) {
			if( end_of_block.before(lastChangedRestinfoEnd) && no_week.no_reducedweeklyrest_in_abroad<2
					&& no_week.no_reduced_weekly_rest+no_week.no_normal_weekly_rest<4 ) {
				no_week.cycle=2;
				counted_international=false;
			}else {
				counted_international=international_noninternational;
			}
		}else if( end_of_block==null ) {
			if( no_week.no_reducedweeklyrest_in_abroad<2 && no_week.no_reduced_weekly_rest+no_week.no_normal_weekly_rest<4 ) {
				no_week.cycle=2;
				counted_international=false;
			}else if( no_week.no_reducedweeklyrest_in_abroad<2 && no_week.no_normal_weekly_rest<2 ) {
				no_week.cycle=2;
				counted_international=false;
			}else {
				counted_international=international_noninternational;
			}
		}else {
			counted_international=international_noninternational;
		}
		// regular_without_after applies the same rule with the later same-week rests removed.
		int normal_without_after=no_week.no_normal_weekly_rest-no_week.no_normal_weekly_rest_after;
		int reduced_without_after=no_week.no_reduced_weekly_rest-no_week.no_reduced_weekly_rest_after;
		// Four-week rule: the window is regular with 2 normal and at least 2 reduced, 3 normal and
		// at least 1 reduced, or 4 normal, within the reduced-abroad limit; strict mode also
		// requires at most two reduced abroad. So 3 normal and 1 reduced is regular.
		if( counted_international && no_week.reduced_rest_strict ) {
			no_week.regular=(no_week.no_normal_weekly_rest==2 && no_week.no_reduced_weekly_rest>=2
					|| no_week.no_normal_weekly_rest==3 && no_week.no_reduced_weekly_rest>=1
					|| no_week.no_normal_weekly_rest>=4) && no_week.no_reducedweeklyrest_in_abroad<=2 && reduced_abroad_allowed;
			no_week.regular_without_after=(normal_without_after==2 && reduced_without_after>=2
					|| normal_without_after==3 && reduced_without_after>=1
					|| normal_without_after>=4)
					&& no_week.no_reducedweeklyrest_in_abroad-no_week.no_reduced_weekly_rest_after<=2 && reduced_abroad_allowed;
		}else if( counted_international && !no_week.reduced_rest_strict ) {
			no_week.regular=(no_week.no_normal_weekly_rest==2 && no_week.no_reduced_weekly_rest>=2
					|| no_week.no_normal_weekly_rest==3 && no_week.no_reduced_weekly_rest>=1
					|| no_week.no_normal_weekly_rest>=4) && reduced_abroad_allowed;
			no_week.regular_without_after=(normal_without_after==2 && reduced_without_after>=2
					|| normal_without_after==3 && reduced_without_after>=1
					|| normal_without_after>=4) && reduced_abroad_allowed;
		}else {
			// Two-week rule: one normal with at least one reduced, or two normal. When reduced
			// rests abroad exist, possible_international records whether a four-week count finds
			// more than one normal rest. If not, the two-week count is redone and replaces
			// no_week.
			if( no_week.no_reducedweeklyrest_in_abroad>0 && no_recursion==0 ) {
				myLog("check possible international no_reducedweeklyrest_in_abroad = "+no_week.no_reducedweeklyrest_in_abroad);
				no_week.possible_international=Count_No_weeks(true, before_no_weeek, before_restinfo, _RESTINFOS, past_restinfos, no_recursion+1).no_normal_weekly_rest>1;
				if( !no_week.possible_international ) {
					no_week=Count_No_weeks(false, before_no_weeek, before_restinfo, _RESTINFOS, past_restinfos, no_recursion+1);
				}
			}
			no_week.regular=no_week.no_normal_weekly_rest==1 && no_week.no_reduced_weekly_rest>=1
					|| no_week.no_normal_weekly_rest>=2;
			no_week.regular_without_after=(no_week.no_normal_weekly_rest-no_week.no_normal_weekly_rest_after==1
					&& no_week.no_reduced_weekly_rest-no_week.no_reduced_weekly_rest_after>=1)
					|| no_week.no_normal_weekly_rest-no_week.no_normal_weekly_rest_after>=2;
		}
		myLog("Result");
		myLog(no_week);
		return  no_week;

	}


	/**
	 * Result of Count_No_weeks; the counts include the rest being checked when it falls in the
	 * window.
	 */
	class No_weekStr{

		public int no_normal_weekly_rest=0;
		public int no_reduced_weekly_rest=0;

		public int no_normal_weekly_rest_after=0;
		public int no_reduced_weekly_rest_after=0;

		public int no_reducedweeklyrest_in_abroad=0; //used also to decide the regular or not
		public Boolean regular=false;
		public Boolean regular_without_after=false;//without the rests after the last plan
		public Boolean possible_international=false;
		/**
		 * Window length in weeks: 2 by default, 4 when counted as international.
		 */
		public int cycle=2;
		/**
		 * Last week of the counted window.
		 */
		public int no_week=0;
		public Boolean reduced_rest_strict=false;
	}

	/**
	 * Records the index of a reduced rest in the scanned list, its position in the current run
	 * abroad (0 when not abroad) and whether it was abroad. Used by Get_EndofWatching4WeeksBlock.
	 */
	class reduced_pointer {
		public int pointer=-1;
		public int no_reducedweeklyrest_in_abroad =-1;
		public Boolean abroad= false;

		public reduced_pointer(int pointer, int no_reducedweeklyrest_in_abroad, Boolean abroad) {
			super();
			this.pointer = pointer;
			this.no_reducedweeklyrest_in_abroad = no_reducedweeklyrest_in_abroad;
			this.abroad = abroad;
		}
	}

	/**
	 * Formats the counts as semicolon-separated, quoted label/value pairs; a null result logs a
	 * marker instead.
	 */
	private void myLog(No_weekStr result) {

		if(result==null){
			myLog("no_week == null");
			return;
		}
		String temp="";
		temp=temp.concat("\"no_week:\";\"").concat(result.no_week+"").concat("\";")
				.concat("\"no_normal_weekly_rest:\";\"").concat(result.no_normal_weekly_rest+"").concat("\";")
				.concat("\"no_reduced_weekly_rest:\";\"").concat(result.no_reduced_weekly_rest+"").concat("\";")
				.concat("\"no_normal_weekly_rest_after:\";\"").concat(result.no_normal_weekly_rest_after+"").concat("\";")
				.concat("\"no_reduced_weekly_rest_after:\";\"").concat(result.no_reduced_weekly_rest_after+"").concat("\";")
				.concat("\"no_reducedweeklyrest_in_abroad:\";\"").concat(result.no_reducedweeklyrest_in_abroad+"").concat("\";")
				.concat("\"possible_international:\";\"").concat(result.possible_international+"").concat("\";")
				.concat("\"regular:\";\"").concat(result.regular+"").concat("\";")
				.concat("\"regular_without_after:\";\"").concat(result.regular_without_after+"").concat("\";")
				.concat("\"cyle:\";\"").concat(result.cycle+"").concat("\";\n")
				.concat("\"reduced_rest_strict:\";\"").concat(result.reduced_rest_strict+"").concat("\";\n")
		;
		myLog(temp);

	}

	/**
	 * Logs a heading and then each element, which must be a RestInfo because the raw list is cast
	 * element by element.
	 */
	private void myLog(String text, ArrayList restinfos) {
		if(restinfos==null){	myLog(text.concat(" is empty"));		return; }
		myLog(text);
		for (int i=0; i<restinfos.size(); i++ ) myLog((RestInfo) restinfos.get(i));

	}

	/**
	 * Plan logging runs only when debug is set.
	 */
	private void myLogPlans(ArrayList<PlanStr> plans) {
		if(!debug) return;

		if(plans==null){	myLog("plans is empty");		return; }

		for (int i=0; i<plans.size(); i++ ) myLogPlans(plans.get(i));

	}

	private void myLogPlans(PlanStr plan) {
		if(!debug) return;

		if(plan==null){	myLog("plans is empty");		return; }
		String temp="";

		temp=temp.concat("\"id:\";\"").concat(plan.id+"").concat("\";");
		temp=temp.concat("\"dependence:\";\"").concat(plan.dependence+"").concat("\";");
		temp=temp.concat("\"dependence2:\";\"").concat(plan.dependence2+"").concat("\";");
		temp=temp.concat("\"weekly_rest_type\";\"");

		if(plan.weekly_rest_type!=null) temp=temp.concat(plan.weekly_rest_type.name()).concat("\";");
		else temp=temp.concat( " ").concat("\";");

		temp=temp.concat("\"possible_stay_statement\";\"");
		if(plan.possible_stay_statement!=null) temp=temp.concat(plan.possible_stay_statement.name()).concat("\";");
		else temp=temp.concat( " ").concat("\";");

		temp=temp.concat("\"international_noninternational\";\"").concat(plan.international_noninternational+"").concat("\";");
		temp=temp.concat("\"last\";\"").concat(CAccessories.SecToTime(plan.last)).concat("\";");
		temp=temp.concat("\"part__last\";\"").concat(CAccessories.SecToTime(plan.part__last)).concat("\";");

		temp=temp.concat("\"deadline\";\"");
		if(plan.deadline!=null) temp=temp.concat(CAccessories.DatetoyyyyMMddHHmmss(plan.deadline)).concat("\";");
		else temp=temp.concat( " ").concat("\";");

		temp=temp.concat("\"join_compensation1\";\"");
		if(plan.join_compensation1!=null) temp=temp.concat(CAccessories.DatetoyyyyMMddHHmmss(plan.join_compensation1)).concat("\";");
		else temp=temp.concat( " ").concat("\";");

		temp=temp.concat("\"join_compensation2\";\"");
		if(plan.join_compensation2!=null) temp=temp.concat(CAccessories.DatetoyyyyMMddHHmmss(plan.join_compensation2)).concat("\";");
		else temp=temp.concat( " ").concat("\";");

		temp=temp.concat("\"fact_plan\";\"").concat(plan.fact_plan+"").concat("\";");
		temp=temp.concat("\"no_week_start2\";\"").concat(plan.no_week_start2+"").concat("\";");
		temp=temp.concat("\"Change_week\";\"").concat(plan.Change_week+"").concat("\";");

		temp=temp.concat("\"compensation_type\";\"");

		if(plan.compensation_type!=null) temp=temp.concat(plan.compensation_type.name()).concat("\";");
		else temp=temp.concat( " ").concat("\";");

		temp=temp.concat("\n");

		myLog(temp);
	}

	/**
	 * Formats a rest as quoted label/value pairs; null fields print as null, and the modification
	 * kinds are listed only when present.
	 */
	private void myLog(RestInfo plan) {
		if( plan==null){	myLog("is empty");		return; }
		String temp="";
		temp=temp.concat("\"id:\";\"").concat(plan.id+"").concat("\"").concat(";")
				.concat("\"country:\";\"").concat(plan.country+"").concat("\"").concat(";")

				.concat("\"typePossibilitie:\";\"");
		if(plan.typePossibilitie!=null) temp=temp.concat(plan.typePossibilitie.name()).concat("\"");
		else temp=temp.concat("null").concat("\"");
		temp=temp.concat(";")
				.concat("\"typeRest:\";\"");
		if(plan.typeRest!=null) temp=temp.concat(plan.typeRest.name()).concat("\"");
		else temp=temp.concat("null").concat("\"");
		temp=temp.concat(";")
				.concat("\"qualification_of_rest:\";\"");
		if(plan.qualification_of_rest!=null) temp=temp.concat(plan.qualification_of_rest.name()).concat("\"");
		else temp=temp.concat("null").concat("\"");
		temp=temp.concat(";")
				.concat("\"compensation_type:\";\"");
		if(plan.compensation_type!=null) temp=temp.concat(plan.compensation_type.name()).concat("\"");
		else temp=temp.concat("null").concat("\"");
		temp=temp.concat(";")


				.concat("\"timeBegin:\";\"");
		if(plan.timeBegin!=null) temp=temp.concat(CAccessories.DatetoyyyyMMddHHmmss(plan.timeBegin)).concat("\"");
		else temp=temp.concat("null").concat("\"");
		temp=temp.concat(";")
				.concat("\"timeEnd:\";\"");
		if(plan.timeEnd!=null) temp=temp.concat(CAccessories.DatetoyyyyMMddHHmmss(plan.timeEnd)).concat("\";");
		else temp=temp.concat("null").concat("\";");

		temp=temp.concat("\"Ghost:\";\"").concat(plan.Ghost+"").concat("\";")

				.concat("\"Home:\";\"").concat(plan.Home+"").concat("\";")
				.concat("\"noweek:\";\"").concat(plan.noweek+"").concat("\"").concat(";")
				.concat("\"timeLimitBegin:\";\"");

		if(plan.timeLimitBegin!=null) temp=temp.concat(CAccessories.DatetoyyyyMMddHHmmss(plan.timeLimitBegin)).concat("\";");
		else temp=temp.concat("null").concat("\";");


		temp=temp.concat("\"lengthLimit:\";\"").concat(plan.lengthLimit+"").concat("\";")
				.concat("\"compensation:\";\"").concat(CAccessories.SecToTime(plan.compensation)).concat("\";")


				.concat("\"modified:\";\"").concat(plan.modified+"").concat("\";");
		if(plan.modified && plan.modifications!=null && !plan.modifications.isEmpty()) {

			if(plan.modifications.contains(TypeModification.ghost))    temp=temp.concat("\"modified:\";\"").concat("Ghost").concat("\";") ;
			if(plan.modifications.contains(TypeModification.begin))    temp=temp.concat("\"modified:\";\"").concat("begin").concat("\";") ;
			if(plan.modifications.contains(TypeModification.end))      temp=temp.concat("\"modified:\";\"").concat("end").concat("\";") ;
			if(plan.modifications.contains(TypeModification.country))  temp=temp.concat("\"modified:\";\"").concat("country").concat("\";") ;
		}

		if(plan.modifications!=null && !plan.modifications.isEmpty() ){
			temp=temp.concat(";")
					.concat("\"modifications:\";\"");

			if(plan.modifications.contains(TypeModification.begin))    	temp=temp.concat(";").concat("\"begin:\";\"")  ;
			if(plan.modifications.contains(TypeModification.end))    	temp=temp.concat(";").concat("\"end:\";\"")  ;
			if(plan.modifications.contains(TypeModification.country))   temp=temp.concat(";").concat("\"country:\";\"")  ;
			if(plan.modifications.contains(TypeModification.ghost))   	temp=temp.concat(";").concat("\"ghost:\";\"")  ;
		}
		temp=temp.concat("\n");
		myLog(temp);
	}

	private void myLoge(String text){
		if(!debug) return;
		myLoge(group, text);
	}

	/**
	 * With debug set, writes to the Android error log and to the shared CAccessories log; a null
	 * text is logged as the word null.
	 */
	private void myLog(String text){
		if(!debug) return;
		if(text==null ) text="null";
		myLoge(group, text);
		CAccessories.myLog(group, text);
	}

	/**
	 * Logs regardless of debug; called only when the compensation lookup in
	 * insertInternational_compensation fails.
	 */
	private void myLogAlways(String text){
		if(text==null ) text="null";
		Log.e(group, text);
		CAccessories.myLog(group, text);
	}

	private void myLoge(String group,String text){        if(!debug) return;

		Log.e(group, text);
	}

	private void myLog(String group ,String text){        if(!debug) return;
		Log.e(group, text);
		CAccessories.myLog(group, text);
	}



}
