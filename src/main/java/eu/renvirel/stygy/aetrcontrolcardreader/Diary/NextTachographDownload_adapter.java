/*
 * Feeds a ListView from a list of row maps, showing each map's "Date" and "Name" values in two
 * text views. A tap on either text sends a NextTachographDownload_adapter_onclick_position message
 * with the row position to the handler supplied by the owning activity, which decides what the tap
 * does. Row backgrounds alternate by position.
 */
package eu.renvirel.stygy.aetrcontrolcardreader.Diary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.renvirel.stygy.aetrcontrolcardreader.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import java.util.ArrayList;
import java.util.HashMap;

public class NextTachographDownload_adapter extends BaseAdapter {

    Activity activity;
    /**
     * Receives row taps; while it is null, taps are ignored.
     */
    Handler myhandler;
    static String group = "NextTachographDownload_adapter";
    static Boolean debug = CGlobalDatas.Debug_version;


    /**
     * Row maps read by the keys "Date" and "Name"; the list may be null, which shows as an empty
     * list.
     */
    ArrayList<HashMap<String, String>> listviewinterface;

    public NextTachographDownload_adapter(Activity activity, ArrayList<HashMap<String, String>> listviewinterface, Handler mhandl) {
        this.activity = activity;
        this.listviewinterface = listviewinterface;
        myhandler = mhandl;

    }

    @Override
    public int getCount() {
        if (listviewinterface == null) return 0;
        return listviewinterface.size();
    }

    @Override
    public Object getItem(int position) {
        return listviewinterface.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever the list is rebuilt.
        return position;
    }

    @Override
    public View getView(final int pposition, View convertView, ViewGroup parent) {
        // A row view is inflated only when the list has none to recycle. The ViewHolder stored in
        // its tag spares the findViewById calls when the view is reused.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.next_tachograph_download_adapter, null);
            final ViewHolder holder = new ViewHolder();

            holder.txtFirst = (TextView) convertView.findViewById(R.id.next_download_date);
            holder.txtSecond = (TextView) convertView.findViewById(R.id.nextdownload_name);

            convertView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        HashMap<String, String> map = listviewinterface.get(pposition);

        holder.txtFirst.setText(map.get("Date"));
        // Listeners are set on every bind because a recycled view may have been bound to another
        // position; each listener captures the position it was bound for.
        holder.txtFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myLog("onClick txtFirst" + " + pposition = " + pposition);
                sendmessagetomyhandler(CGlobalHandlerTypes.NextTachographDownload_adapter_onclick_position, pposition);
            }
        });

        holder.txtSecond.setText(map.get("Name"));

        holder.txtSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myLog("onClick txtSecond" + " + pposition = " + pposition);
                sendmessagetomyhandler(CGlobalHandlerTypes.NextTachographDownload_adapter_onclick_position, pposition);
            }
        });

        myLog("position = " + pposition);
        //Change backcolor
        if (pposition % 2 == 1) {
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#ecebeb"));
        }

        return convertView;
    }

    static class ViewHolder {
        TextView txtFirst;
        TextView txtSecond;
    }

    /**
     * what is the enum ordinal and arg1 the row position, matching how the activities decode the
     * message.
     */
    private void sendmessagetomyhandler(CGlobalHandlerTypes msgtext, int arg1) {
        if (myhandler == null) return;
        Message msg = myhandler.obtainMessage();
        msg.what = msgtext.ordinal();
        msg.arg1 = arg1;
        myhandler.sendMessage(msg);
    }

    private static void myLoge(String group, String mess) {
        if (debug) Log.e(group, mess);
    }

    private static void myLoge(String mess) {
        if (debug) myLoge(group, mess);
    }

    private static void myLog(String group, String Mess) {
        if (debug) {
            LAccessories.myLog(group, Mess);
            myLoge(group, Mess);
        }
    }

    private static void myLog(String Mess) {
        if (debug) myLog(group, Mess);
    }
}
