/*
 * Feeds a ListView from a list of string maps, one map per row. Each row shows the map's Date,
 * Name and Statement values. When the Warning value is exactly "True", the row also shows a
 * warning label and uses a different pair of background colors. Row views are recycled through a
 * ViewHolder stored as the view's tag, so the four findViewById lookups happen only when a row is
 * first inflated.
 */
package eu.renvirel.stygy.aetrcontrolcardreader;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter extends BaseAdapter
{
    ArrayList<HashMap<String,String>> listviewinterface;
    Activity activity;

    /**
     * Leaves both fields null. getCount and getView read them, so only the two-argument
     * constructor yields a usable adapter.
     */
    public ListViewAdapter(){}

    public ListViewAdapter(Activity a, ArrayList<HashMap<String,String>> d){
        activity = a;
        listviewinterface = d;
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
        // The position itself is the id, so an id follows the slot and not the row's data when the
        // list changes.
        return position;
    }

    /**
     * Caches the four TextViews of one inflated row so that reusing the row skips the view
     * lookups.
     */
    static class ViewHolder
    {
        TextView txtFirst;
        TextView txtSecond;
        TextView txtThird;
        TextView txtwarning;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView=inflater.inflate(R.layout.fragment_list_view_adapter, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.txtFirst = (TextView)convertView.findViewById(R.id.date);
            viewHolder.txtSecond = (TextView)convertView.findViewById(R.id.name);
            viewHolder.txtThird = (TextView)convertView.findViewById(R.id.statement);
            viewHolder.txtwarning = (TextView)convertView.findViewById(R.id.statement_warning);

            // The holder stored as the tag is what every later call casts back, for new and
            // recycled views alike.
            convertView.setTag(viewHolder);
        }

        ViewHolder holder=(ViewHolder)convertView.getTag();
        // Each map must contain a Warning key, because its value is compared with "True" directly.
        HashMap<String, String> commandinterface=listviewinterface.get(position);
        holder.txtFirst.setText(commandinterface.get("Date"));
        holder.txtSecond.setText(commandinterface.get("Name"));
        holder.txtThird.setText(commandinterface.get("Statement"));
        // Backgrounds alternate by position parity within each pair. For example, position 3 is
        // odd and gets the first color, and position 4 gets the second.
        if (commandinterface.get("Warning").equals("True")){
            holder.txtwarning.setVisibility(View.VISIBLE);
            if((position % 2)==1)
                convertView.setBackgroundColor(Color.parseColor("#fddddd"));
            else
                convertView.setBackgroundColor(Color.parseColor("#fdc8c8"));
        }
        else{
            // INVISIBLE rather than GONE keeps the label's space in the layout, so warned and
            // unwarned rows are laid out alike.
            holder.txtwarning.setVisibility(View.INVISIBLE);
            if((position % 2)==1)
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            else
                convertView.setBackgroundColor(Color.parseColor("#ecebeb"));
        }
        return convertView;
    }
}
