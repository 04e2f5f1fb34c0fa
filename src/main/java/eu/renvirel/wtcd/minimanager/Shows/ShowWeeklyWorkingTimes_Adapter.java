/*
 * Fills each row of a list with one weekly working-time summary: the week number, the start and
 * end dates of the local week, and the summed working time. The list passed to the constructor
 * backs both the ArrayAdapter and the Items field, and getView reads rows by position from Items.
 * Rows reuse the recycled card view when one is given and alternate their background colour by
 * position. Each week's bounds are shifted before they are formatted in the time zone for
 * MSettings.VehicleHostCountryCode. Debug output goes through the private logging helpers.
 */
package eu.renvirel.wtcd.minimanager.Shows;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.Ctools.SumWeeklyWorkingTimeReal_in_8_weeksStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolUtc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ShowWeeklyWorkingTimes_Adapter extends ArrayAdapter<SumWeeklyWorkingTimeReal_in_8_weeksStr> {


    Context context;

    /**
     * This is the same list instance given to super, so the bounds check in getView uses the same
     * size that the adapter reports as its count.
     */
    ArrayList<SumWeeklyWorkingTimeReal_in_8_weeksStr> Items;
    private Boolean InformationAboutPrell = false;

    /**
     * Every myLog and myLoge call checks this flag; myLogAlways ignores it.
     */
    Boolean debug = true;
    String group = "ShowWeeklyWorkingTimes_Adapter";


    public ShowWeeklyWorkingTimes_Adapter(Context context, ArrayList<SumWeeklyWorkingTimeReal_in_8_weeksStr> items) {
        super(context, R.layout.weekly_working_time_card, items);
        this.context = context;
        this.Items = items;
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        myLog("getView position = "+position);

        // When the list supplies a recycled view it is reused. Otherwise a new card is inflated
        // without being attached, because the list attaches the returned view itself.
        View cardView = convertView;
        if (convertView == null) {
            cardView = LayoutInflater.from(getContext()).inflate(
                    R.layout.weekly_working_time_card, parent, false);
        }


        // For a position out of range or a null list, the card comes back untouched, so a recycled
        // view keeps the previous row's contents.
        if (position >= 0 && Items!= null && position < Items.size()) {
            // If filling the card fails, the failure is logged and the card is returned with only
            // the fields set before the failure.
            try {

                SumWeeklyWorkingTimeReal_in_8_weeksStr Sum_no_weekly_working_time_real = Items.get(position);

                myLog("item.No_week = "+Sum_no_weekly_working_time_real.No_week);

                int no_week = Sum_no_weekly_working_time_real.No_week;
                int working_time = Sum_no_weekly_working_time_real.SumWeeklyWorkingTimeReal;

                CardView cardview = (CardView) cardView.findViewById(R.id.working_times_cardview);
                // Odd positions get a white card and even positions get the second colour, so
                // neighbouring rows differ. Both branches set a colour because a recycled card
                // still carries the colour of its previous row.
                if (position%2 == 1) {
                    cardview.setCardBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    cardview.setCardBackgroundColor(Color.parseColor("#ecebeb"));
                }

                TextView weekly_working_time_no_week = (TextView) cardView.findViewById(R.id.no_week_weeklyworkingtime);
                weekly_working_time_no_week.setText(String.valueOf(no_week).concat("."));
                // Week bounds shifted by one hour inwards
                Calendar End_calendar = CAccessories.DatesAddSec(MAccessories.EndOfLocalWeekDateInUTC(no_week), -3600);
                // The start is derived from the already shifted end, so End_calendar must be built
                // first. For example, if the week ends at E, the shown end is E minus 3600 s, and
                // the shown start is the start of the local week containing that moment plus 3600
                // s.
                Calendar Start_calendar = CAccessories.DatesAddSec(MAccessories.StarOfLocalWeekDateInUTC(End_calendar), 3600);

                // The log and both text views format with the same locale and time zone, so the
                // logged dates match the shown ones.
                myLog("start_week:" +  CAccessories.DatetoyyyyMMdd_short(Start_calendar, Locale.getDefault(), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)) + "-stop_week:" +  CAccessories.DatetoyyyyMMdd_short(End_calendar, Locale.getDefault(), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
                TextView week_start = (TextView) cardView.findViewById(R.id.start_week_weeklyworkingtime);
                week_start.setText(CAccessories.DatetoyyyyMMdd_short(Start_calendar, Locale.getDefault(), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
                TextView week_stop = (TextView) cardView.findViewById(R.id.stop_week_weeklyworkingtime);
                week_stop.setText(CAccessories.DatetoyyyyMMdd_short(End_calendar, Locale.getDefault(), MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));


                TextView weekly_working_time_last = (TextView) cardView.findViewById(R.id.weekly_workingtime_last);
                // The row's SumWeeklyWorkingTimeReal value is shown as formatted by SecToTime.
                weekly_working_time_last.setText(CAccessories.SecToTime(working_time));
            } catch (Exception ex) {
                myLog("getView exception:"+ex.getLocalizedMessage());
            }
        }

        return cardView;
    }



    private void myLoge(String val) {
        if (debug) {
            myLoge(group,val);
        }
    }

    private void myLoge(String tag, String val) {
        if (debug) {
            Log.e(tag,val);
        }
    }


    private void myLog(String val) {
        if (debug) {
            myLog(group,val);
        }
    }

    /**
     * Writes the same text twice: to the Android log at error level through myLoge, and to
     * LAccessories.myLog. The one-argument form above uses group as the tag.
     */
    private void myLog(String tag, String val) {
        if (debug) {
            myLoge(tag,val);
            LAccessories.myLog(tag,val);
        }
    }
    /**
     * Writes to the error log and to LAccessories whatever the value of debug.
     */
    private void myLogAlways(String val) {
        Log.e(group,val);
        LAccessories.myLog(group,val);
    }
}
