/*
 * Feeds a list view with odometer cards built from a list of Used_vehicleStr records, in reverse
 * list order so the last element appears at the top. getCount and getItem read the list the
 * constructor received. getView maps each display position to the mirrored list index, inflates an
 * odometer_card layout and fills in the start and end time, registration, start and stop odometer,
 * and daily distance. Rows alternate between two grey backgrounds, and demo mode replaces the
 * registration with a fixed string resource.
 */
package eu.renvirel.wtcd.minimanager.Others;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Used_vehicleStr;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class UsedVehiclesAdapter extends BaseAdapter {

    Activity activity;
    /**
     * Held by reference, not copied, so changes the caller makes to the list and the stop-odometer
     * correction in getView are seen by both sides.
     */
    ArrayList<Used_vehicleStr> used_vehicles;
    Handler handler;

    public UsedVehiclesAdapter(final Activity activity, final ArrayList<Used_vehicleStr> used_vehicles, final Handler handler) {
        this.handler = handler;
        this.activity = activity;
        this.used_vehicles = used_vehicles;
    }

    @Override
    public int getCount() {
        if (this.used_vehicles == null) {
            return 0;
        } else {
            return this.used_vehicles.size();
        }
    }

    @Override
    public Object getItem(final int position) {
        // Mirrors the position: with five records, position 0 returns index 4 and position 4
        // returns index 0.
        return this.used_vehicles.get(this.used_vehicles.size() - position - 1);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        int mirrored_index;
        View view;
        ViewHolder viewHolder;

        // Each call inflates a new card and caches its child views in a ViewHolder stored as the
        // view's tag.
        view = this.activity.getLayoutInflater().inflate(R.layout.odometer_card, null);
        viewHolder = new ViewHolder();
        viewHolder.card_container = (LinearLayout) view.findViewById(R.id.card_container);
        viewHolder.start_work = (TextView) view.findViewById(R.id.start_work);
        viewHolder.VehicleRegistrationNumber_trimmed = (TextView) view.findViewById(R.id.VehicleRegistrationNumber_trimmed);
        viewHolder.startodometer = (TextView) view.findViewById(R.id.startodometer);
        viewHolder.end_of_workday = (TextView) view.findViewById(R.id.end_of_workday);
        viewHolder.stopodomeret = (TextView) view.findViewById(R.id.stopodomeret);
        viewHolder.daily_km = (TextView) view.findViewById(R.id.daily_km);
        view.setTag(viewHolder);

        if (this.used_vehicles != null) {
            final Used_vehicleStr used_vehicle_info;

            // Uses the same mirroring as getItem, so the row shown at a position matches the
            // object getItem returns for it.
            mirrored_index = this.used_vehicles.size() - position - 1;
            used_vehicle_info = this.used_vehicles.get(mirrored_index);
            viewHolder = (ViewHolder) view.getTag();

            if (used_vehicle_info.start_work != null) {
                // Joins the CAccessories.DatetoMMdd and DatetoHHmm results with a space, both
                // using the device's default locale and time zone; a null start time leaves the
                // layout's own text.
                viewHolder.start_work.setText(CAccessories.DatetoMMdd(used_vehicle_info.start_work, Locale.getDefault(), TimeZone.getDefault())
                        .concat(" ").concat(CAccessories.DatetoHHmm(used_vehicle_info.start_work, Locale.getDefault(), TimeZone.getDefault())));
            }

            // Stripes follow the display position, not the list index, so colours alternate down
            // the screen whatever the list order.
            if (position % 2 == 0) {
                viewHolder.card_container.setBackgroundColor(Color.parseColor("#EBECEC"));
            } else {
                viewHolder.card_container.setBackgroundColor(Color.parseColor("#F5F5F5"));
            }

            if (CGlobalDatas.DemoMode == true) {
                viewHolder.VehicleRegistrationNumber_trimmed.setText(R.string.Numberplate);
            } else {
                if (used_vehicle_info.VehicleRegistrationNumber_trimmed != null) {
                    viewHolder.VehicleRegistrationNumber_trimmed.setText(used_vehicle_info.VehicleRegistrationNumber_trimmed);
                }
            }

            final DecimalFormat decimalFormat;
            // Groups digits by three with no decimals, using the default locale's separator;
            // 1234567 becomes 1,234,567 in an English locale.
            decimalFormat = new DecimalFormat("#,###,###");

            // Values of zero or below leave the layout's text in place, just as null dates do.
            if (used_vehicle_info.startodometer > 0) {
                final String startodometer;

                startodometer = decimalFormat.format(used_vehicle_info.startodometer);
                viewHolder.startodometer.setText(startodometer);
            }

            if (used_vehicle_info.end_of_workday != null) {
                viewHolder.end_of_workday.setText(CAccessories.DatetoMMdd(used_vehicle_info.end_of_workday, Locale.getDefault(), TimeZone.getDefault())
                        .concat(" ").concat(CAccessories.DatetoHHmm(used_vehicle_info.end_of_workday, Locale.getDefault(), TimeZone.getDefault())));
            }

            if (used_vehicle_info.stopodomeret > 0) {
                // When stop equals start, stop is replaced by start plus daily_km and written back
                // into the shared record: start 120000 with daily 350 gives stop 120350. The
                // values then differ, so later redraws do not add daily_km again; with daily_km 0
                // nothing changes.
                if (used_vehicle_info.startodometer == used_vehicle_info.stopodomeret) {
                    used_vehicle_info.stopodomeret = used_vehicle_info.startodometer + used_vehicle_info.daily_km;
                }
                final String stopodometer;
                stopodometer = decimalFormat.format(used_vehicle_info.stopodomeret);
                viewHolder.stopodomeret.setText(stopodometer);
            }

            if (used_vehicle_info.daily_km > 0) {
                final String daily_km;

                daily_km = decimalFormat.format(used_vehicle_info.daily_km);
                viewHolder.daily_km.setText(daily_km);
            }

        }
        return view;
    }

    static class ViewHolder {
        TextView VehicleRegistrationNumber_trimmed;
        TextView daily_km;
        TextView end_of_workday;
        LinearLayout card_container;
        TextView start_work;
        TextView startodometer;
        TextView stopodomeret;
    }
}
