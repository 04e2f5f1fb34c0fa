/*
 * Shows order lines, each a map of strings, as rows with item name, quantity, price without VAT,
 * VAT and price with VAT. getView inflates the row layout only when the list offers no recycled
 * view and keeps the five text views in a ViewHolder stored as the view's tag. It then fills them
 * from the map at that position and shades alternate rows.
 */
package eu.renvirel.wtcd.minimanager.Settings.WebShop;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckOrderListviewAdapter extends BaseAdapter {
	 Activity activity;
	 /**
	  * Each map is one row, and getView reads the keys ItemName, Quantity, PriceExcludeVat, Vat
	  * and PriceInludeVat; a missing key passes null to setText.
	  */
	 ArrayList<HashMap<String, String>> listviewinterface;

	    public CheckOrderListviewAdapter(Activity activity,ArrayList<HashMap<String, String>> listviewinterface) {
	        this.activity = activity;
	        this.listviewinterface = listviewinterface;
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
		return position;
	}

	static class ViewHolder {
		TextView txtItemName;
		TextView txtQuantity;
		TextView txtPriceExcludeVat;
		TextView txtVat;
		TextView txtPriceInludeVat;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 View vi = convertView;
	        ViewHolder holder;
	        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only
	        // once per inflated row.
	        if (convertView == null) {
	            vi = activity.getLayoutInflater().inflate(R.layout.checkorder_listviewadapter, null);
	            holder = new ViewHolder();
	 
	  		holder.txtItemName = (TextView) vi.findViewById(R.id.itemname);
	  		holder.txtQuantity = (TextView) vi.findViewById(R.id.itemquantity);
	  		holder.txtPriceExcludeVat = (TextView) vi.findViewById(R.id.itempriceexcludevat);
	  		holder.txtVat = (TextView) vi.findViewById(R.id.itemvat);
	  		holder.txtPriceInludeVat = (TextView) vi.findViewById(R.id.itemsumprice);
	  		
	  		vi.setTag(holder);
	        } else {
	            holder = (ViewHolder) vi.getTag();
	        }

	        HashMap<String, String> drivers = listviewinterface.get(position);
	 
	        // Setting all values in listview

	        holder.txtItemName.setText(drivers.get("ItemName"));

	        holder.txtQuantity.setText(drivers.get("Quantity"));
	        holder.txtPriceExcludeVat.setText(drivers.get("PriceExcludeVat"));
	        holder.txtVat.setText(drivers.get("Vat"));
	        holder.txtPriceInludeVat.setText(drivers.get("PriceInludeVat"));
	        
	        // Position 0 gets grey #ecebeb, position 1 white, and so on; both branches set a
	        // colour, so a recycled row never keeps the shade of its old position.
	        if(position % 2 == 1)
	  			vi.setBackgroundColor(Color.parseColor("#ffffff"));
	  		else
	  			vi.setBackgroundColor(Color.parseColor("#ecebeb"));
	        
	        return vi;
	}

}
