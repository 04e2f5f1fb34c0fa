/*
 * Adapter that shows the working days it is given in reverse order, so the last list element
 * appears as the first row. Each getView call inflates a new card, fills in the start, end and
 * driving time using the country time zone of the driver event list, and alternates the background
 * colour by position. It keeps a reference to the list, not a copy of it.
 */
package eu.renvirel.wtcd.minimanager.Others;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Used_vehicleStr;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolUtc;

import java.util.ArrayList;
import java.util.Locale;

public class ShowDrivingTimes_Adapter extends BaseAdapter {
    Activity activity;
    ArrayList<Used_vehicleStr> used_vehicles;


    public ShowDrivingTimes_Adapter(Activity activity, ArrayList<Used_vehicleStr> used_vehicles) {
        this.activity = activity;
        this.used_vehicles = used_vehicles;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        if (used_vehicles == null) return 0;
        return used_vehicles.size();
    }

    @Override
    public Object getItem(int i) {
        // This mirrors the reversed index in getView. With 5 days, position 0 returns index 4 and
        // position 4 returns index 0.
        return used_vehicles.get(used_vehicles.size() - i - 1);
    }

    @Override
    public long getItemId(int i) {
        // The id is the screen position, not the index into the list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView;
        // The recycled view argument is not reused, so a new card is inflated for every row.
        rowView = activity.getLayoutInflater().inflate(R.layout.drivingtimes_card,null);
        ShowDrivingTimes_Adapter.ViewHolder viewHolder = new  ShowDrivingTimes_Adapter.ViewHolder();
        viewHolder.card_container = (LinearLayout)rowView.findViewById(R.id.card_container);
        viewHolder.start_work = (TextView)rowView.findViewById(R.id.start_work);
        viewHolder.end_of_workday = (TextView)rowView.findViewById(R.id.end_of_workday);
        viewHolder.daily_drivingtime = (TextView)rowView.findViewById(R.id.daily_drivingtime);
        rowView.setTag(viewHolder);

        if (used_vehicles == null) return rowView;

        // Items are shown in reverse order, newest first
        Used_vehicleStr used_vehicle = used_vehicles.get(used_vehicles.size() -i - 1);

        ShowDrivingTimes_Adapter.ViewHolder holder = (ShowDrivingTimes_Adapter.ViewHolder)rowView.getTag();

        // This uses the same fallback of 24 as the activity's summary row, so the rows and the
        // summary use one time zone.
        int country = 24;
        if (CGlobalDatas.createdrivereventlist != null) country = CGlobalDatas.createdrivereventlist.CountryCode;

        // A null start leaves this text view as it was inflated from the layout. The end field is
        // handled the same way.
        if (used_vehicle.start_work != null) {
            holder.start_work.setText(CAccessories.DatetoMMdd(used_vehicle.start_work, Locale.getDefault(), CToolUtc.GetTimeZone(country)).concat(" ").concat(CAccessories.DatetoHHmm(used_vehicle.start_work, Locale.getDefault(), CToolUtc.GetTimeZone(country))));
        }

        // The stripe follows the screen position, not the list index, so the colours alternate
        // down the reversed list.
        if (i % 2 == 0) {
            viewHolder.card_container.setBackgroundColor(Color.parseColor("#EBECEC")) ;
        } else {
            viewHolder.card_container.setBackgroundColor(Color.parseColor("#F5F5F5")) ;
        };

        if (used_vehicle.end_of_workday != null) {
            holder.end_of_workday.setText(CAccessories.DatetoMMdd(used_vehicle.end_of_workday, Locale.getDefault(), CToolUtc.GetTimeZone(country)).concat(" ").concat(CAccessories.DatetoHHmm(used_vehicle.end_of_workday, Locale.getDefault(), CToolUtc.GetTimeZone(country))));
        }
        holder.daily_drivingtime.setText(CAccessories.SecToTime(used_vehicle.DailyDrivingTime));

        return rowView;
    }

    static class ViewHolder {
        LinearLayout card_container;
        TextView start_work;
        TextView end_of_workday;
        TextView daily_drivingtime;

    }

}
