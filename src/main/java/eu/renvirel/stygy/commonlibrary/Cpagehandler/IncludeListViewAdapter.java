/*
 * Adapts a list of string maps to list rows, each showing date, name and statement text, with
 * alternating row colors. Rows are recycled through a view holder stored in each row's tag.
 */
package eu.renvirel.stygy.commonlibrary.Cpagehandler;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.renvirel.stygy.commonlibrary.R;

import java.util.ArrayList;
import java.util.HashMap;

public class IncludeListViewAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<HashMap<String, String>> listviewinterface;

    public IncludeListViewAdapter(Activity a, ArrayList<HashMap<String, String>> c) {
        activity = a;
        // The caller's list is kept by reference, so changes to it are read on later calls.
        listviewinterface = c;
    }

    @Override
    public int getCount() {

        return listviewinterface.size();

    }

    @Override
    public Object getItem(int position) {
        return listviewinterface.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids do not stay with items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolder holder;

        if (convertView == null) {
            // Inflated with no parent, so the row root's layout_ attributes from XML are not
            // applied.
            vi = activity.getLayoutInflater().inflate(R.layout.include_list_view_adapter, null);

            holder = new ViewHolder();
            holder.txtFirst = (TextView) vi.findViewById(R.id.include_date);
            holder.txtSecond = (TextView) vi.findViewById(R.id.include_name);
            holder.txtThird = (TextView) vi.findViewById(R.id.include_statement);

            vi.setTag(holder);
        } else {

            holder = (ViewHolder) vi.getTag();
        }

        HashMap<String, String> ltm = new HashMap<String, String>();

        ltm = listviewinterface.get(position);

        // Keys must match exactly; a missing key yields null from the map.
        holder.txtFirst.setText(ltm.get("Date"));
        holder.txtSecond.setText(ltm.get("Name"));
        holder.txtThird.setText(ltm.get("Statement"));

        // Set on every bind because a recycled row keeps its old color: position 0 is grey,
        // position 1 white.
        if ((position % 2) == 1) {
            vi.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            vi.setBackgroundColor(Color.parseColor("#ecebeb"));
        }
        return vi;
    }

    /**
     * Caches the three text views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView txtFirst;
        TextView txtSecond;
        TextView txtThird;
    }
}
