/*
 * Fills a list view with one row per PlanStr from a list the caller supplies. Each getView call
 * inflates a fresh row and shows the entry's deadline as a date and a time. It adds a suffix and
 * an icon chosen from the entry's weekly_rest_type and stay statement, and colours the row. The
 * deadline uses a country time zone when CGlobalDatas.createdrivereventlist has a positive
 * CountryCode, and the device zone otherwise. Tapping a row whose international_noninternational
 * flag is true posts its index to the caller's Handler, then ignores further taps for two seconds.
 */
package eu.renvirel.wtcd.minimanager.overview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolUtc;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.PlanStr;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class International_Adapter extends BaseAdapter{
	
	ArrayList<PlanStr> Internationalinterface;
	Activity activity;
	Handler handler;
	/**
	 * Shared by all rows of this adapter. A click sets it and a background thread clears it after
	 * two seconds, so it is read and written from two threads, hence volatile.
	 */
	volatile boolean InformationAboutFinePrell = false;
	static Boolean debug = CGlobalDatas.Debug_version;
	static String group = "International_Adapter";


	/**
	 * The list is kept by reference, so the caller's later changes to it are seen on the next
	 * getCount and getView calls. The handler may be null, in which case taps send nothing.
	 */
	public International_Adapter(Activity activity, ArrayList<PlanStr> positioninterface, Handler handler) {
		super();
		this.handler = handler;
		this.activity = activity;
		Internationalinterface= positioninterface; 
		
	}
	
 
	@Override
	public int getCount() {
		return Internationalinterface.size();
	}
 
	@Override
	public Object getItem(int position) {
		return Internationalinterface.get(position);
		
	}
 
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * getView inflates a new row on every call and ignores convertView, so each holder only groups
	 * the view lookups for its own row.
	 */
	static class ViewHolder {
		ImageView internationaltype;
		TextView internationaldate;
		TextView international_time;
		TextView international_added_information;
		LinearLayout international_new_week;
		ImageView line_info;
	}
 
	public View getView(final int index, View convertView, ViewGroup parent) {
		View view = null;
		LayoutInflater inflater = activity.getLayoutInflater();
		view = inflater.inflate(R.layout.list_line_international, null);
 
 		
		final ViewHolder holder = new ViewHolder();
		holder.internationaltype = (ImageView) view.findViewById(R.id.internationaltype);
		holder.internationaldate = (TextView) view.findViewById(R.id.internationaldate);
		holder.international_time = (TextView) view.findViewById(R.id.international_time);
		holder.international_added_information = (TextView) view.findViewById(R.id.international_added_information);
		holder.international_new_week = (LinearLayout) view.findViewById(R.id.international_new_week);
		holder.line_info =(ImageView) view.findViewById(R.id.line_info);
	    view.setTag(holder);

		LinearLayout list_line_international_container = (LinearLayout) view.findViewById(R.id.list_line_international_container);
 
		if(Internationalinterface!=null){
			PlanStr Partinterface=Internationalinterface.get(index);
			if(Partinterface!=null){
				final Boolean international_noninternational;
				ViewHolder holder_ = (ViewHolder) view.getTag();
				international_noninternational = Partinterface.international_noninternational;
				// Rows not marked international hide the info icon. Their click listener also
				// returns at once.
				if(!international_noninternational){
					holder_.line_info.setVisibility(View.INVISIBLE);
				}
				// A positive CountryCode selects that country's zone through CToolUtc.GetTimeZone,
				// so the MMdd date and HHmm time show local time there. Otherwise both use the
				// device zone.
				if(CGlobalDatas.createdrivereventlist != null && CGlobalDatas.createdrivereventlist.CountryCode>0){
					holder_.internationaldate.setText(CAccessories.DatetoMMdd(Partinterface.deadline,Locale.getDefault(),CToolUtc.GetTimeZone(CGlobalDatas.createdrivereventlist.CountryCode)));
					holder_.international_time.setText(CAccessories.DatetoHHmm(Partinterface.deadline,Locale.getDefault(),CToolUtc.GetTimeZone(CGlobalDatas.createdrivereventlist.CountryCode)));
				}else {
					holder_.internationaldate.setText(CAccessories.DatetoMMdd(Partinterface.deadline,Locale.getDefault(), TimeZone.getDefault()));
					holder_.international_time.setText(CAccessories.DatetoHHmm(Partinterface.deadline,Locale.getDefault(), TimeZone.getDefault()));
				}

				// Reduced rests of either kind show "/24-44" and hide the type icon. Normal rests
				// of either kind show "/45" and pick an icon from possible_stay_statement. A
				// compensation shows "/" followed by the duration that SecToTime produces from
				// last.
				switch (Partinterface.weekly_rest_type){
					case reduced_weekly_rest:
						holder_.international_added_information.setText("/24-44");
						holder_.internationaltype.setVisibility(View.INVISIBLE);
						break;
					case pressured_reduced_weekly_rest:
						holder_.international_added_information.setText("/24-44");
						holder_.internationaltype.setVisibility(View.INVISIBLE);
						break;
					case normal_weekly_rest:
					case pressured_normal_weekly_rest:
						holder_.international_added_information.setText("/45");
						// Only in_abroad and return_to_home make the icon visible. Each of them
						// uses its own drawable.
						switch ( Partinterface.possible_stay_statement){
							case in_abroad:
								holder_.internationaltype.setVisibility(View.VISIBLE);
								holder_.internationaltype.setImageResource(R.drawable.motel_128);
								break;
							case return_to_home:
								holder_.internationaltype.setVisibility(View.VISIBLE);
								holder_. internationaltype.setImageResource(R.drawable.return_to_home_128);
								break;
							case home_abroad:
								holder_.internationaltype.setVisibility(View.INVISIBLE);
								break;
							case alternately_home_abroad:
								holder_.internationaltype.setVisibility(View.INVISIBLE);
								break;
							case at_home:
								holder_.internationaltype.setVisibility(View.INVISIBLE);
								break;
						}
						break;
					case compensation:
						String time = "/";
						time = time.concat(CAccessories.SecToTime(Partinterface.last));
						holder_.international_added_information.setText(time);
						// A compensation entry with fact_plan true uses its own icon and draws the
						// date, time and suffix text in #3d6281. Otherwise only the icon differs.
						if(Partinterface.fact_plan){
							holder_.internationaltype.setImageResource(R.drawable.fact_compensation_128);
							holder_.internationaldate.setTextColor(Color.parseColor("#3d6281"));
							holder_.international_added_information.setTextColor(Color.parseColor("#3d6281"));
							holder_.international_time.setTextColor(Color.parseColor("#3d6281"));
						}
						else holder_.internationaltype.setImageResource(R.drawable.possible_compensation_128);
						break;
				}
				if(Partinterface.Change_week){
					holder_.international_new_week.setVisibility(View.VISIBLE);
				}
				else{
					holder_.international_new_week.setVisibility(View.INVISIBLE);
				}
				holder_.internationaltype.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// Entries with fact_plan true get the #d8f8f9 background. Other entries alternate
				// by index, odd rows #ffffff and even rows #ecebeb, so index 3 is #ffffff and
				// index 4 is #ecebeb.
				if(Partinterface.fact_plan){
					view.setBackgroundColor(Color.parseColor("#d8f8f9"));
				}else{
					if(index % 2 == 1)view.setBackgroundColor(Color.parseColor("#ffffff"));
					else view.setBackgroundColor(Color.parseColor("#ecebeb"));
				}
				// The listener is attached to the row container. The final
				// international_noninternational captured above gives each click the value for its
				// own row.
				list_line_international_container.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick (View v)
					{
						if(!international_noninternational)return;
						// ignore repeated taps for two seconds
						if(InformationAboutFinePrell)return;
						// Raised before the message is sent. The thread below clears it after
						// sleeping 2000 ms, so any tap on any row of this adapter within that
						// window returns early.
						InformationAboutFinePrell = true;
						myLog("ReUploaddddFile index =  "+ index);
						sendmessagetohandler(CGlobalHandlerTypes.ListViewPosition, index, international_noninternational);
						Thread bthread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
								} catch (Exception e) {
									myLog("ListViewAdapter exception = "+ e.getLocalizedMessage());
								}
								// Cleared after the try block, so the flag is reset even when the
								// sleep throws.
								InformationAboutFinePrell = false;
							}
						});
						bthread.start();
					}
				});
				
			}
		}
		
		return view;
	}

	/**
	 * what carries the ordinal of the handler type, so the receiver must compare against the same
	 * enum order. arg1 carries the row index, and arg2 is 1 for international rows and 0
	 * otherwise. Example: a tap on row 4 gives arg1 4 and arg2 1. Since the only caller returns
	 * early for non-international rows, arg2 is 1 on every message it sends.
	 */
	private void sendmessagetohandler(CGlobalHandlerTypes hTypeinterface, int index, Boolean international_noninternational) {
		if(handler == null)return;
		Message msg = handler.obtainMessage();
		msg.what = hTypeinterface.ordinal();
		msg.arg1=index;
		if(international_noninternational) msg.arg2 = 1;
		else msg.arg2 = 0;
		handler.sendMessage(msg);
	}

	private static void myLoge(String group, String sss) {
		if (!debug) return;
		Log.e(group,sss);
	}

	private static void myLoge(String sss) {
		if (!debug) return;
		myLoge(group,sss);
	}

	/**
	 * When debug is true, writes the message through LAccessories.myLog and then to logcat.
	 */
	private static void myLog(String group, String sss) {
		if (!debug) return;
		LAccessories.myLog(group, sss);
		myLoge(group,sss);
	}

	private static void myLog(String sss) {
		if (!debug) return;
		myLog(group,sss);
	}

}
