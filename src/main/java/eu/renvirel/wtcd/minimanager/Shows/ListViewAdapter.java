/*
 * Binds a list of string maps to the rows of a list view, showing each map's "Date", "Name" and
 * "Statement" values in three text views on alternating white and light grey backgrounds. Tapping
 * a row's column_row layout posts a ReUploaddddFile message carrying the row index to the handler
 * given to the constructor, so the owning screen decides what happens. One shared flag then
 * ignores taps on every row for two seconds, and a background thread clears it. Static helpers do
 * the logging, gated by the debug flag.
 */
package eu.renvirel.wtcd.minimanager.Shows;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter extends BaseAdapter
{
	Handler               handler             ;
	Activity              activity            ;
	/**
	 * Held by reference and read directly by getCount, getItem and getView, so the caller must
	 * notify the adapter after changing it.
	 */
	ArrayList<HashMap<String, String>> listviewinterface;
	
    static Boolean debug = true;
    static String group = "ListViewAdapter";
    /**
     * Shared by every row's listener, so one accepted tap locks out taps on all rows; volatile
     * because a background thread clears it while the UI thread reads it.
     */
    private volatile Boolean InformationAboutFinePrell =  false;


    public ListViewAdapter(Activity a, ArrayList<HashMap<String, String>> d, Handler handler)
    {
		activity 		  = a                                     ;
		listviewinterface = d 								      ;
		this.handler      = handler;

    }

    public int getCount()
    {
    	return listviewinterface.size();
    }

    public Object getItem(int position)
    {
    	return listviewinterface.get(position);
    }

    public long getItemId(int position)
    {
        // The position doubles as the ID, so IDs follow list order rather than the entries
        // themselves.
        return position;
    }
    
    @Override
    public View getView(final int index, View convertView, ViewGroup parent)
    {
    	ViewHolder hL = null;
 		View vi       = null;

 		// A new row is inflated only when no recycled view is offered; the holder caches the three
 		// text views in the tag so reused rows skip the lookups.
 		if (convertView == null)
    	{
        	LayoutInflater inflater = activity.getLayoutInflater();
        	vi = inflater.inflate(R.layout.fragment_list_view_adapter, null);
        	hL = new ViewHolder();
        	hL.txtFirst  = (TextView)vi.findViewById(R.id.date     );
        	hL.txtSecond = (TextView)vi.findViewById(R.id.name);
        	hL.txtThird  = (TextView)vi.findViewById(R.id.statement );
        	
        	vi.setTag(hL);
    	}
    	else
    	{
        	vi = convertView;	 
         	hL = (ViewHolder) vi.getTag();
    	}
      
        HashMap<String, String> User;
        
        User = listviewinterface.get(index);


        hL.txtFirst.setText(User.get("Date"));
        hL.txtSecond.setText(User.get("Name"));
        hL.txtThird.setText(User.get("Statement"));
 
        LinearLayout linLayt     = (LinearLayout) vi.findViewById(R.id.column_row);
		
        // Set on every bind because a recycled view may carry the other colour; index 0 is grey,
        // index 1 white, index 2 grey again.
        if(index % 2 == 1)
        {
        	vi.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        else
        {
        	vi.setBackgroundColor(Color.parseColor("#ecebeb"));
        }
        
        // Replaced on every bind so that a recycled row's listener captures the index it now
        // shows, not the one it was first built for.
        linLayt.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View view)
			{
				if (InformationAboutFinePrell == true) return;
				InformationAboutFinePrell = true;
				myLog("ReUploaddddFile index =  " + index);
				sendmessagetohandler(CGlobalHandlerTypes.ReUploaddddFile, index);
				
 
				// Ignore further clicks for two seconds.
				new Thread (new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							Thread.sleep(2000);
						}
						catch (Exception e)
						{
							myLog("ListViewAdapter exception = " + e.getLocalizedMessage());
						}
						// Cleared even when the sleep is interrupted, so the lockout always ends.
						InformationAboutFinePrell  = false;
					}
				}).start();
			}
		});
    
        return vi;
   }
      
      static class ViewHolder
      {
          TextView  txtFirst ;
          TextView  txtSecond ;
          TextView  txtThird  ;
      }
      
      private void sendmessagetohandler(CGlobalHandlerTypes type,  int pos)
      {
      	// Without a handler the tap is dropped silently.
      	if (handler == null) return;
      	myLog("sendmessagetohandler = " + type.name());
      	Message message = handler.obtainMessage();
      	// The receiver must map the ordinal back through the same enum order; arg1 holds the row
      	// index.
      	message.what    = type.ordinal();
      	message.arg1 	 = pos;
      	
      	
      	handler.sendMessage(message);
      }
      
 
     
     private static void myLoge(String tag, String m)
     {
         if (debug)
         {
             Log.e(tag, m);
         }
     }

     private static void myLoge(String m)
     {
         if (debug)
         {
         	myLoge(group, m);
         }
     }

     /**
      * Each debug line goes both to LAccessories.myLog and to Log.e under the same tag.
      */
     private static void myLog(String tag, String m)
     {
         if (debug)
         {
         	LAccessories.myLog(tag, m);
         	myLoge(tag, m);
         }
     }

     private static void myLog(String m)
     {
         if (debug)
         {
         	myLog(group, m);
         } 
     }  
 
 
}
