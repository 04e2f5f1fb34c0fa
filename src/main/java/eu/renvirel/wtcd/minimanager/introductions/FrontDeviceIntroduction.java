/*
 * Shows the front device's price for the current language and, once a warning dialog is accepted,
 * opens the shop's checkout in a browser with that device added to the cart. attachBaseContext
 * applies the stored app language before onCreate runs, so the layout strings and the Locale
 * default used for the price lookup both follow MSettings.LocalLanguage.
 */
package eu.renvirel.wtcd.minimanager.introductions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.GetPrice;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.PaymentGroups;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;

import java.util.Locale;

public class FrontDeviceIntroduction extends Activity {
	/**
	 * Gates both myLog and myLoge.
	 */
	Boolean debug = CGlobalDatas.Debug_version;
	String group="FrontDeviceIntroduction";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_front_device_introduction);
		// The language passed here is the default that updateBaseContextLocale set earlier.
		String prices=GetPrice.getdevicePrice(Locale.getDefault().getLanguage(),PaymentGroups.frontdevice);
		TextView frontdeviceprice = (TextView)findViewById(R.id.frontdeviceprice);
		// Cleared first so the field stays empty when the price lookup returns null.
		frontdeviceprice.setText("");
		
		if (prices!=null)
		{
			frontdeviceprice.setText(prices);
			// Lets the price string shrink or grow between 4 and 60 dip in 1-dip steps to fit the
			// view.
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
					frontdeviceprice,
			        4, 
					60, 
					1, 
			        TypedValue.COMPLEX_UNIT_DIP
				);
		
		}
	}
	
	public void onclickpurchasebutton(View view)
	{
		
			// Purchase goes through a cancellable confirmation; dismissing it or pressing Cancel
			// leaves the user on this screen.
			AlertDialog aleAlertDialog=new AlertDialog.Builder(FrontDeviceIntroduction.this)
		    .setTitle(R.string.warnings)
		    .setMessage(getString(R.string.This_device_works_only_with_RenviRel_services))
		    .setIcon(R.drawable.frontdevice)
		    .setCancelable(true)
		    .setPositiveButton(R.string.Yes_I_see, new DialogInterface.OnClickListener(){
		        @Override
		        public void onClick(DialogInterface dialog, int which) {

		        	String language =MSettings.LocalLanguage;
		        	String item_id=GetPrice.getitemId(PaymentGroups.frontdevice);
		    		
		        	// With no stored language, the shop path falls back to English rather than the
		        	// device language.
		        	if (language==null)
		        		language="en";
		        		
		        	// The shop path is built from the language segment and an add-to-cart query
		        	// carrying the item id, and handed to any app that handles ACTION_VIEW.
		        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://webshop.example/".concat(language).concat("/penztar/?add-to-cart=").concat(item_id)));
		        	startActivity(browserIntent);
		        	
		        }
		     })
		    .setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		                        // Do nothing
		        }
		    }).create();
			aleAlertDialog.show();
			
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Runs before onCreate, so every resource lookup in this screen uses the chosen locale.
		super.attachBaseContext(updateBaseContextLocale(base));
	}
	
	private Context updateBaseContextLocale(Context context)
	{
		String language=MSettings.LocalLanguage;
		
		if (language==null)
		{
			language=Locale.getDefault().getLanguage();
			// The detected device language is stored so later screens and the purchase path reuse
			// it.
			MSettings.LocalLanguage=language;
		}
		Locale locale = new Locale(language);
		// Setting the default also steers the price lookup in onCreate, which reads
		// Locale.getDefault().
		Locale.setDefault(locale);

		return updateResourcesLocale(context,locale);
	}
	
	private Context updateResourcesLocale(Context context, Locale locale)
	{
		Configuration configuration = context.getResources().getConfiguration();
		configuration.setLocale(locale);
		// Returns a new context with the locale applied, replacing the original base.
		return context.createConfigurationContext(configuration);
	}

	@SuppressWarnings("deprecation")
	private Context updateResourcesLocaleLegacy(Context context, Locale locale)
	{
		Resources resources =  context.getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.locale = locale;
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		return context;
	}

	private void myLoge(String error)
	{
		if (debug==true)
			myLoge(group, error);
	}
	
	private void myLoge(String tag,String error)
	{
		if (debug==true)
			Log.e(tag,error);
	}
	
	private void myLog(String message)
	{
		if (debug==true)
			myLog(group, message);
	}
	
	private void myLog(String tag,String message)
	{
		// Sends the message to LAccessories and then to logcat at error level through myLoge.
		if (debug==true)
		{
			LAccessories.myLog(tag, message);
			myLoge(tag, message);
		}
	}
}
