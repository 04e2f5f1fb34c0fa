/*
 * Works out a driver's previous weekly rest, next planned weekly rest and next planned
 * international compensation from the shared MGlobalDriverData.RESTINFOS list, and publishes the
 * results into static fields of CGlobalDatas. All the work happens in the constructor: one pass
 * sorts the entries into those references and a list of past compensations, then the next-rest
 * window and its length in seconds are written out. Other code reads the CGlobalDatas fields, so
 * creating an instance is what refreshes them.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Plannner_parts;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Compensation_type;
import eu.renvirel.stygy.commonlibrary.CGlobals.RestInfoClass;
import eu.renvirel.stygy.commonlibrary.CGlobals.TypePossibilities;
import eu.renvirel.stygy.commonlibrary.CGlobals.TypeRest;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;

import java.util.ArrayList;

public class Count_next_weekly_rest {

    /**
     * Copied once when the class is initialised, so a later change to CGlobalDatas.Debug_version
     * does not switch logging here.
     */
    static Boolean debug = CGlobalDatas.Debug_version;
    static String group="Count_next_weekly_rest";



    /**
     * Stays null unless a Fact entry with a compensation type is found; it holds the list entries
     * themselves, not clones.
     */
    public ArrayList<RestInfoClass.RestInfo> compensations=null;

    /**
     * Clone of the last Fact or FactGhostable entry without a compensation type, because each
     * later match overwrites the earlier one.
     */
    public RestInfoClass.RestInfo previous_weekly_rest = null;
    /**
     * reference to next weekly rest
     */
    public RestInfoClass.RestInfo next_weekly_rest = null;

    /**
     * reference to next internation compensation
     */
    public RestInfoClass.RestInfo next_internation_compensation = null;

    /**
     * Running it once recomputes every published next-weekly-rest value; the constructor is the
     * only entry point.
     */
    public Count_next_weekly_rest(){
        // Returning here skips the publishing below, so every CGlobalDatas value keeps what an
        // earlier run left.
        if(MGlobalDriverData.RESTINFOS == null)return;
        if(MGlobalDriverData.RESTINFOS.size()!=0) {
            //get all reference for laboring
            for ( int i=0; i < MGlobalDriverData.RESTINFOS.size(); i++) {
                RestInfoClass.RestInfo restInfo = MGlobalDriverData.RESTINFOS.get(i);
                if(restInfo==null)continue;
                if((restInfo.typePossibilitie.equals(TypePossibilities.Fact) || restInfo.typePossibilitie.equals(TypePossibilities.FactGhostable))&& (restInfo.compensation_type==null)){
                    // A FactGhostable entry with a compensation type matches none of the branches
                    // and is ignored.
                    this.previous_weekly_rest = (RestInfoClass.RestInfo) restInfo.clone();
                } else
                if (restInfo.typePossibilitie.equals(TypePossibilities.Fact) && (restInfo.compensation_type!=null)){
                    // Created lazily, so an empty result is null rather than an empty list.
                    if(compensations==null)compensations =new ArrayList<>();
                    compensations.add(restInfo);
                } else
                if (restInfo.typePossibilitie.equals(TypePossibilities.Plan) && (!restInfo.typeRest .equals( TypeRest.Compensation))){
                    // Only the first planned Regular or Reduced rest in list order is kept;
                    // planned entries of other non-compensation types are passed over without
                    // ending the search.
                    if(this.next_weekly_rest==null){
                        if ((restInfo.typeRest .equals( TypeRest.Regular)) || (restInfo.typeRest .equals( TypeRest.Reduced))){
                            this.next_weekly_rest = (RestInfoClass.RestInfo) restInfo.clone();
                        }
                    }
                }else
                if(restInfo.typePossibilitie.equals(TypePossibilities.Plan)&& (restInfo.typeRest .equals( TypeRest.Compensation))){
                    if(this.next_internation_compensation==null){
                            // Only an international compensation qualifies, and only the first one
                            // in list order.
                            if ((restInfo.typeRest .equals( TypeRest.Compensation)) && (restInfo.compensation_type != null)
                             && (restInfo.compensation_type.equals(Compensation_type.international))){
                                this.next_internation_compensation = (RestInfoClass.RestInfo) restInfo.clone();
                        }
                    }
                }
            }//for ( int i=0; i < MGlobalDriverData.RESTINFOS.size() ; i++)
        }

        // When no past weekly rest is found, the global end time is left unchanged, not cleared.
        if(this.previous_weekly_rest!=null)
            if(this.previous_weekly_rest.timeEnd !=null){
                CGlobalDatas.previous_weekly_rest_timeEnd = this.previous_weekly_rest.timeEnd;
            }

        // Reset on every run so the flag is true only when the compensation branch below is taken.
        CGlobalDatas.next_weekly_rest_based_on_mobility = false;
        if((this.next_weekly_rest!=null)&&(this.next_internation_compensation!=null)){
            // If the compensation begins Saturday 10:00 and the weekly rest Sunday 06:00, the
            // published window runs from Saturday 10:00 to the weekly rest's end. Equal begin
            // times take the else branch.
            if(this.next_internation_compensation.timeBegin.before(this.next_weekly_rest.timeBegin)){
                CGlobalDatas.next_weekly_rest_timeBegin = this.next_internation_compensation.timeBegin;
                CGlobalDatas.next_weekly_rest_timeEnd = this.next_weekly_rest.timeEnd;
                CGlobalDatas.next_weekly_rest_based_on_mobility = true;
            }else{
                CGlobalDatas.next_weekly_rest_timeBegin = this.next_weekly_rest.timeBegin;
                CGlobalDatas.next_weekly_rest_timeEnd = this.next_weekly_rest.timeEnd;
            }
        }else
        if(this.next_weekly_rest!=null){
            CGlobalDatas.next_weekly_rest_timeBegin = this.next_weekly_rest.timeBegin;
            CGlobalDatas.next_weekly_rest_timeEnd = this.next_weekly_rest.timeEnd;
        }else{
            CGlobalDatas.next_weekly_rest_timeBegin = null;
            CGlobalDatas.next_weekly_rest_timeEnd = null;
            // Set to zero only here; when a rest exists but lacks a begin or end time, the length
            // keeps its previous value.
            CGlobalDatas.last_of_next_weekly_rest = 0;
        }

        // These are null if this run found no weekly rest.
        if((CGlobalDatas.next_weekly_rest_timeBegin != null) && (CGlobalDatas.next_weekly_rest_timeEnd  != null)){
            // Integer division truncates partial seconds. For example, a 45-hour window is
            // 162,000,000 ms, which gives 162,000 seconds before the cast to int.
            long l = (CGlobalDatas.next_weekly_rest_timeEnd.getTimeInMillis() - CGlobalDatas.next_weekly_rest_timeBegin.getTimeInMillis())/1000;//miliseconds to seconds
            CGlobalDatas.last_of_next_weekly_rest = (int) l;
        }
    }




    /**
     * Logs under the class name as tag, and only in debug builds.
     */
    private static void myLoge(String s){
        if(!debug)return;
        myLoge("Count_next_weekly_rest",s);
    }

    /**
     * A null message is logged as the text "null". The message goes both to the Android log and to
     * CAccessories.myLog.
     */
    private static void myLog(String s){
        if(!debug)return;
        if(s == null) s = "null";
        myLoge(group,s);
        CAccessories.myLog(group,s);
    }
    private static void myLoge(String group,String s){
        if(!debug)return;
        Log.e(group,s);
    }
}
