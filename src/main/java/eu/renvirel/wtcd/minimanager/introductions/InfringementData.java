/*
 * Builds the fixed catalogue of infringement groups for the introduction screen. Each group is a
 * titled InfringementDataStr holding infringement_cardStr cards. getData creates eight groups in a
 * set order, taking their titles from string resources of the given Context. Each card is built by
 * wrapping an Mtype_of_Fine constant and a number in MFineStr and then FineToString. The result is
 * kept in a field so that getTitlesList can return the titles in the same order, which is why
 * getData must run before getTitlesList. The two lists are meant to be used side by side, index
 * for index.
 */
package eu.renvirel.wtcd.minimanager.introductions;

import android.content.Context;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MFineStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_Fine;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.FineToString;

import java.util.ArrayList;

public class InfringementData {
    /**
     * Last list returned by getData. It stays null until getData is first called, and
     * getTitlesList reads it.
     */
    ArrayList<InfringementDataStr> InfringementData;

    /**
     * Used only to resolve the group titles. The constructor stores whatever it is given, so a
     * null Context makes getData throw at its first getString call.
     */
    Context context = null;

    public InfringementData(Context context){
        super();
        this.context = context;
    }


    /**
     * Builds a fresh list on every call and replaces the stored one. A caller holding an earlier
     * list keeps that list, while getTitlesList follows the newest. The order in which groups are
     * added here is the order in which their titles are later listed.
     */
    public ArrayList<InfringementDataStr> getData(){

        InfringementData = new ArrayList<InfringementDataStr>();

        InfringementDataStr daily = new InfringementDataStr(context.getString(R.string.driving_periods));
        // Cards are added in display order. Several fine types appear more than once with a
        // different second argument to MFineStr, and each such pair becomes its own card, so this
        // group ends with eleven cards.
        daily.infringements.add(new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_daydriving_9,100))));
        daily.infringements.add(new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_daydriving_9,300000))));
        daily.infringements.add(new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_daydriving_9,0))));
        daily.infringements.add(new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_daydriving_10,100))));
        daily.infringements.add(new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_daydriving_10,300000))));
        daily.infringements.add(new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_daydriving_10,0))));
        daily.infringements.add(new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_weekdriving_one,100))));
        daily.infringements.add(new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_weekdriving_one,300000))));
        daily.infringements.add(new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_weekdriving_one,0))));
        daily.infringements.add(new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_weekdriving_two,100))));
        daily.infringements.add(new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_weekdriving_two,300000))));
        // The group is added only after its cards are filled; its position in the outer list
        // becomes its group index, here 0.
        InfringementData.add(daily);

        InfringementDataStr breaks = new InfringementDataStr(context.getString(R.string.breaks));
        breaks.infringements.add(new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_break,100))));
        breaks.infringements.add(new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_break,0))));
        InfringementData.add(breaks);


        InfringementDataStr rest = new InfringementDataStr(context.getString(R.string.Rest_Periods));
        // Resource lookups happen once per group at build time, so the titles follow the Context's
        // locale as it was when getData ran.
        rest.infringements.add( new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_dailyrest_normal,100))));
        rest.infringements.add( new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_dailyrest_normal,0))));
        rest.infringements.add( new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_dailyrest_reduced,10))));
        rest.infringements.add( new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_dailyrest_divided,10))));
        rest.infringements.add( new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_dailyrest_staff,10))));
        rest.infringements.add( new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_weeklyrest_reduced,10))));
        rest.infringements.add( new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_weeklyrest_reduced,0))));
        rest.infringements.add( new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_weeklyrest_normal,10))));
        rest.infringements.add( new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_weeklyrest_normal,0))));
        rest.infringements.add( new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_weeklyrest_start_over_144,10))));
        rest.infringements.add( new infringement_cardStr( new FineToString(new  MFineStr(Mtype_of_Fine.Fine_weeklyrest_start_over_144,0))));
        InfringementData.add(rest);


        // Fourth group, index 3, with three cards of different fine types.
        InfringementDataStr days_derogation = new InfringementDataStr(context.getString(R.string._12_day_rule_derogation));
        days_derogation.infringements.add(new infringement_cardStr( new FineToString(new MFineStr(Mtype_of_Fine.Fine_bus_weeklyrest_start_over_288,10))));
        days_derogation.infringements.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_bus_weeklyrest,10))));
        days_derogation.infringements.add(new infringement_cardStr( new FineToString(new MFineStr(Mtype_of_Fine.Fine_break3h,100))));
        InfringementData.add(days_derogation );

        InfringementDataStr weekly = new InfringementDataStr(context.getString(R.string.Maximum_weekly_working_time));
        weekly.infringements.add(new infringement_cardStr(new FineToString( new MFineStr(Mtype_of_Fine.Fine_weekly_worktime_48,10))));
        weekly.infringements.add(new infringement_cardStr( new FineToString( new MFineStr(Mtype_of_Fine.Fine_weekly_worktime_60,10))));
        InfringementData.add(weekly);

        InfringementDataStr worktime = new InfringementDataStr(context.getString(R.string.breaks));
        worktime.infringements.add(new infringement_cardStr(new FineToString( new MFineStr(Mtype_of_Fine.Fine_work_time_6_9,10)) ));
        worktime.infringements.add(new infringement_cardStr(new FineToString( new MFineStr(Mtype_of_Fine.Fine_worktime_over_9,10)) ));
        InfringementData.add(worktime);

        InfringementDataStr nights = new InfringementDataStr(context.getString(R.string.Night_work));
        nights.infringements.add(new infringement_cardStr(new FineToString( new MFineStr(Mtype_of_Fine.Fine_night_working,10)) ));
        InfringementData.add(nights);

        // Last group, index 7, with five cards of different fine types that share the same second
        // argument.
        InfringementDataStr miss = new InfringementDataStr(context.getString(R.string.others));
        miss.infringements.add(new infringement_cardStr(new FineToString( new MFineStr(Mtype_of_Fine.RegularWeeklyRestInsideVehicle,10))));
        miss.infringements.add(new infringement_cardStr(new FineToString( new MFineStr(Mtype_of_Fine.MissingHandwriting,10))));
        miss.infringements.add(new infringement_cardStr(new FineToString( new MFineStr(Mtype_of_Fine.Fine_missing_symbol_of_country,10))));
        miss.infringements.add(new infringement_cardStr(new FineToString( new MFineStr(Mtype_of_Fine.Fine_missing_symbol_of_country_neighbourhood,10))));
        miss.infringements.add(new infringement_cardStr(new FineToString( new MFineStr(Mtype_of_Fine.FINE_SPENT_IN_ABROAD_OVER_THAN_4_WEEKS,10))));
        InfringementData.add(miss);


        // Returns the same list object that is now stored in the field, so changes a caller makes
        // to it are seen by getTitlesList.
        return InfringementData;
    }

    public ArrayList<String> getTitlesList(){
        // Returns null, not an empty list, when getData has not yet been called.
        if (InfringementData==null) return null;
        ArrayList<String> list = new ArrayList<String>();
        // Copies each group's Name in list order, so index i of the titles matches index i of
        // getData's list.
        for (int i=0; i<InfringementData.size(); i++){
            list.add(InfringementData.get(i).Name);
        }
        return list;
    }
}
