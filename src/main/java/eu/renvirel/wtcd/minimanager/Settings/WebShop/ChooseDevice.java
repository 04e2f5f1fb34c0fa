/*
 * Lets the user pick which device to order: it builds a list of device cards for the device type
 * passed in the launching intent, and ticking a card rebuilds CGlobalDatas.Items from every ticked
 * card. The order button checks that something is chosen and that products exist, then opens
 * CheckGDPR. A Handler, also published as MiniGlobalDatas.handlertoenduser, takes messages that
 * rebuild the list when products arrive and that start or stop spoken guidance read on a
 * background thread. A static finishthisactivity flag, checked in onResume, closes this activity
 * and raises the same flag on OrderDevices.
 */
package eu.renvirel.wtcd.minimanager.Settings.WebShop;

import CalleTec.LGlobalData;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.DeviceTypeVariations;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.GetPrice;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.ItemStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.PaymentGroups;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Payment_types;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Settings.CardStr;
import eu.renvirel.wtcd.minimanager.Settings.ListviewCardsTypes;

import java.util.ArrayList;
import java.util.Locale;

public class ChooseDevice extends FragmentActivity{
	
	/**
	 * Being public and static, it can be set from outside; onResume finishes this activity
	 * whenever it is true.
	 */
	public static Boolean finishthisactivity = false;
	
	static Boolean debug = true;
	static String group = "ChooseDevice";
	
	/**
	 * Read from the intent extra devicetype in onCreate; it selects which cards createlist builds
	 * and which spoken message it posts.
	 */
	DeviceTypeVariations deviceTypeVariation = null;

	/**
	 * The adapter holds this same list object, so ticks written through the adapter are seen by
	 * CollectItems, which reads this field.
	 */
	ArrayList<CardStr> list = new ArrayList<CardStr>();
	ListView listView = null; 
	CardListAdapter adapter = null;
	/**
	 * Created once by createHandler_for_activity and cleared in onDestroy; other code can reach it
	 * through MiniGlobalDatas.handlertoenduser.
	 */
	Handler handler = null;
	/**
	 * Created by the introducevoice or explain message only while it is null, and released by
	 * onDestroy or the onDestroy_text_to_google_voice message.
	 */
	Text_To_Google_Voice text_to_google_voice = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_device);
		
		Intent received_at_end_of_this_activity = getIntent();
		// The launching intent must carry a DeviceTypeVariations under devicetype, because the log
		// line below calls name() on it.
		deviceTypeVariation = (DeviceTypeVariations) received_at_end_of_this_activity.getSerializableExtra("devicetype");
		myLog("deviceTypeVariation = " + deviceTypeVariation.name());

		// The handler must exist before createlist, which posts introducevoice or explain to it;
		// with no handler that post is silently dropped and no speech starts. The post is queued,
		// so speech begins only after onCreate returns.
		createHandler_for_activity();
			
		sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"ChooseDevice");
		
		createlist();

		// Clears any earlier payment choice and selection, so onOrderClicked shows the
		// choose-an-item dialog until a checkbox is ticked on this screen.
		if(CGlobalDatas.webShopUser != null)
			CGlobalDatas.webShopUser.payment_type = Payment_types.Null;
		CGlobalDatas.Items = null;
		
	}
	@Override
	public void onBackPressed() {
		// Resets OrderDevices' finish flag so that screen is not closed after the user backs out
		// of this one.
		sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"ChooseDevice onBackPressed");
		OrderDevices.finishthisactivity = false;
		super.onBackPressed();
	}
	
	public void onOrderClicked(View v){
		
		myLog("onOrderClicked");
		
        // Items is null when nothing is ticked, since CollectItems returns null for an empty
        // selection, and also after onCreate or a productreceived message cleared it.
        if(CGlobalDatas.Items == null) {
            try {
                myLog("AlertDialog");

                AlertDialog alertDialog = new AlertDialog.Builder(ChooseDevice.this)
                        .setMessage(R.string.Please_choose_an_item)
                        .setTitle(R.string.Selection)
                        .setIcon(R.drawable.order_32)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.OK),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }

                                })

                        .create();
                alertDialog.show();

            } catch (Exception e) {

            }

            return;
        }

        // Only a null check: ordering is held back with a wait dialog until Products has been
        // filled in.
        if(CGlobalDatas.Products == null) {
            try {
                myLog("waiting");

                String message = getString(R.string.The_prices_have_not_been_downloaded_yet);
                message = message.concat("\r\n");
                message = message.concat(getString(R.string.LPlease_wait));

                AlertDialog alertDialog = new AlertDialog.Builder(ChooseDevice.this)
                        .setMessage(message)
                        .setTitle(R.string.Waiting_for_prices)
                        .setIcon(R.drawable.order_128)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.OK),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }

                                })

                        .create();
                alertDialog.show();

            } catch (Exception e) {

            }

            return;
        }


        sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"ChooseDevice CheckGDPR start");
		// Cleared before CheckGDPR starts, so a value left from an earlier pass does not carry
		// over.
		CheckGDPR.finishthisactivity = false;
        Intent intent = new Intent(CGlobalDatas.context,CheckGDPR.class);
        startActivity(intent);
		return;


		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Passes the flag on to OrderDevices before finishing.
		if(finishthisactivity == true) {
			OrderDevices.finishthisactivity = true;
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		
		sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"onDestroy OrderDevices");
		
		if(text_to_google_voice != null)
			text_to_google_voice.onDestroy();
		text_to_google_voice = null;
		
		
		// Pending messages are removed first so no queued speech or list message runs after
		// destroy; the global reference is cleared only if it still points to this handler, since
		// another screen may have replaced it.
		if(handler != null)
			handler.removeCallbacksAndMessages(null);
		if(MiniGlobalDatas.handlertoenduser == handler)
			MiniGlobalDatas.handlertoenduser = null;
		handler = null;
		
		super.onDestroy();
	}
	
	@Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));

    }

    /**
     * Uses MSettings.LocalLanguage when set, else the device language; for example LocalLanguage
     * "de" gives new Locale("de"). Locale.setDefault also changes the process default, which the
     * speech calls read through Locale.getDefault().
     */
    private Context updateBaseContextLocale(Context context) {
        String language = Locale.getDefault().getLanguage();

        if(MSettings.LocalLanguage != null) {
            language = MSettings.LocalLanguage;
            myLog("reCreatedemo","updateBaseContextLocale LocalLanguage = " + MSettings.LocalLanguage);
        }

        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    /**
     * Sets the locale on the resources' configuration and returns a context created from it;
     * attachBaseContext installs that as the base context so string lookups use the chosen locale.
     */
    private Context updateResourcesLocale(Context context, Locale locale) {

        myLog("reCreatedemo","updateResourcesLocale");
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        myLog("reCreatedemo","updateResourcesLocaleLegacy");
        return context;
    }

    /**
     * Returns without touching the list when no device type was received. Each call replaces list
     * with fresh cards, so ticks made before a rebuild are dropped.
     */
    private void createlist(){
		
		if(deviceTypeVariation == null)
			return;
		
		list = new ArrayList<CardStr>();
				
		switch(deviceTypeVariation){
		
		// Micro USB offers three cards: micro USB reader, USB-C reader and front device, each with
		// its own PaymentGroups value for the price lookup in getView.
		case microusb:
			
			sendingmessagetothishandler(CGlobalHandlerTypes.introducevoice);
			
			list.add(new CardStr
					(ListviewCardsTypes.microusbDevice,
					R.drawable.card_reader_usb_micor_96,
					getString(R.string.Micro_USB_card_reader),
					"" + 
					getString(R.string.Check_the_type_of_connector_on_your_mobile_phone) + "\r\n" + 
					getString(R.string.Works_with_second_generation_driver_card_smart_tachograph_as_well),
					PaymentGroups.microusb));
			
			list.add(new CardStr
					(ListviewCardsTypes.microusbCdevice,
					R.drawable.card_reader_usb_c_96,
					getString(R.string.USB_C_card_reader),
					"" + 
					getString(R.string.Check_the_type_of_connector_on_your_mobile_phone) + "\r\n" + 
					getString(R.string.Works_with_second_generation_driver_card_smart_tachograph_as_well),
					PaymentGroups.usbc));
			
			list.add(new CardStr
					(ListviewCardsTypes.frontdevice,
					R.drawable.frontdevice,
					getString(R.string.Front_device),
					getString(R.string.Download_driver_card_via_tachograph) + "\r\n" + 
					getString(R.string.You_can_watch_the_driving_time_and_rest_time_limits__on_the_real_time) + "\r\n" + 
					getString(R.string.Works_with_second_generation_tachograph_smart_tachograph_as_well) + getString(R.string.This_device_works_only_with_RenviRel_services),
					PaymentGroups.frontdevice));
			
			break;
			
			
		// The front device type offers only the front device card, with text about downloading the
		// tachograph and reading the driver card.
		case frontdevice:
			
			sendingmessagetothishandler(CGlobalHandlerTypes.explain);
			
			list.add(new CardStr
					(ListviewCardsTypes.frontdevice,
					R.drawable.frontdevice,
					getString(R.string.Front_device),
					getString(R.string.Download_tachograph) + ", " + getString(R.string.Read_driver_card) + "\r\n" + 
					getString(R.string.You_can_watch_the_driving_time_and_rest_time_limits__on_the_real_time) + "\r\n" + 
					getString(R.string.Works_with_second_generation_tachograph_smart_tachograph_as_well) + getString(R.string.This_device_works_only_with_RenviRel_services),
					PaymentGroups.frontdevice));
					
			
			break;
			
		}
		
		ManageList();
		
	}
	private void ManageList(){
		
		// A new adapter wraps the current list on each call, which is how a rebuild after
		// productreceived redraws the cards and their prices.
		adapter = new CardListAdapter(ChooseDevice.this, list);
		listView = (ListView)findViewById(R.id.choosedevicecardlist);
		listView.setAdapter(adapter);
	}
	
	private void createHandler_for_activity(){
		
		// Repeated calls keep the first handler.
		if(handler != null)
			return;
		
		MyCallback mCallback = new MyCallback();
		handler = new Handler(mCallback);
		
		MiniGlobalDatas.handlertoenduser = handler;

	}
	
	private void sendingmessagetoservive(CGlobalHandlerTypes what,String data) {

		if(MiniGlobalDatas.handlerMiniManagerService == null)
			return;

		// Message.obtain with a what value already sets msg.what; the text travels in obj, and
		// nothing is sent while the service handler is absent.
		Message msg = Message.obtain(null,what.ordinal());
		msg.what = what.ordinal();
		msg.obj = data;
		MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
		myLog("message has been sent");
	}
	
private void sendingmessagetothishandler(CGlobalHandlerTypes what) {
		
		if(handler == null)
			return;

		Message msg = Message.obtain(null, what.ordinal());
		// MyCallback picks its case from what, not from arg1.
		msg.arg1 = what.ordinal();
		handler.sendMessage(msg);
		myLog("message has been sent");
	}
	
	/**
	 * None of the log helpers does anything unless debug is true; myLog writes to
	 * LAccessories.myLog and also to Log.e under the same tag, with group as the default tag.
	 */
	private static void myLoge(String tag,String msg){
		
		if(debug)
			Log.e(tag,msg);
		
	}
	
	
	private static void myLoge(String msg){
		if(debug)
			myLoge(group,msg);
	}
	
	private static void myLog(String tag,String msg){
		
		if(debug){
			LAccessories.myLog(tag, msg);
			myLoge(tag, msg);
		}
			
	}
	private static void myLog(String msg){
		
		if(debug)
			myLog(group, msg);
		
	}
	
	class MyCallback implements Handler.Callback {
		
		@Override
		public boolean handleMessage(Message msg) {
				
			// what holds the ordinal set by the senders, mapped back through
			// CGlobalHandlerTypes.values; a what outside that range would throw here.
			CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
			myLog("handlerTypes = " + handlerTypes.name());
				
			switch(handlerTypes) {
			
			// A product update rebuilds the cards and clears Items, since the rebuilt cards carry
			// none of the earlier ticks.
			case productreceived:
				createlist();
				CGlobalDatas.Items = null;
				
				break;
				
			case introducevoice:
				
				try {
					
					
					// Leaves the switch, so a voice that already exists is neither recreated nor
					// asked to speak again.
					if(text_to_google_voice != null)
						break;
					
					text_to_google_voice = new Text_To_Google_Voice(LGlobalData.context,handler,MiniGlobalDatas.database,MiniGlobalDatas.handlerMiniManagerService);
				
				    // A local final copy lets the background thread keep using the instance even
				    // if onDestroy later sets the field to null.
				    final Text_To_Google_Voice text_to_google_voice = ChooseDevice.this.text_to_google_voice;
				    // The three phrases are spoken in order on a new thread, keeping the UI thread
				    // free while text_to_speech runs; only the last call passes the extra true
				    // argument.
				    new Thread(new Runnable() {
				          public void run() {
				        	  
				        	  text_to_google_voice.text_to_speech(
					                		  getString(R.string.With_the_Front_Device_it_is_also_possible_to_view_actuation_data_even_if_the_driver_card_is_in_the_tachograph_for_tachographs_manufactured_after_2011_)
					        		  		  ,Locale.getDefault().getLanguage(),Gender.female,100);

									  	
				        	  
				        	  text_to_google_voice.text_to_speech(
							                getString(R.string.The_card_readers_and_the_download_device_work_with_both_smart_tachograph_and_driver_card_)
					        		  		  ,Locale.getDefault().getLanguage(),Gender.female,100);		
				        	  
				        	  text_to_google_voice.text_to_speech(
						                getString(R.string.please_choose_and_tick_it)
								  		  ,Locale.getDefault().getLanguage(),Gender.female,100,true);	


				          }
				    }).start();
					
					
				}catch (Exception e){
					
				}
				
				break;
				
			// Same as introducevoice but with two phrases; createlist posts it for the front
			// device list.
			case explain:
				
				try {
					
					
					if(text_to_google_voice != null)
						break;
					
					text_to_google_voice = new Text_To_Google_Voice(LGlobalData.context,handler,MiniGlobalDatas.database,MiniGlobalDatas.handlerMiniManagerService);
				
				    final Text_To_Google_Voice text_to_google_voice = ChooseDevice.this.text_to_google_voice;
				    new Thread(new Runnable() {
				          public void run() {
				        	  
				        	  text_to_google_voice.text_to_speech(
					                getString(R.string.With_the_Front_Device_it_is_also_possible_to_view_actuation_data_even_if_the_driver_card_is_in_the_tachograph_for_tachographs_manufactured_after_2011_)
					        		  		  ,Locale.getDefault().getLanguage(),Gender.female,100);
				        	  
				        	  text_to_google_voice.text_to_speech(
						                getString(R.string.please_choose_and_tick_it)
								  		  ,Locale.getDefault().getLanguage(),Gender.female,100,true);	


				          }
				    }).start();
					
					
				}catch (Exception e){
					
				}
				
				break;
				
				
				
			// Releases the voice through a message, so anything holding this handler can ask for
			// it.
			case onDestroy_text_to_google_voice:
				
				if(text_to_google_voice != null)
					text_to_google_voice.onDestroy();
				text_to_google_voice = null;
				
				break;
				
			}
			
			// Every message is reported as handled.
			return true;
		}
		   
	   }
	
	
	 /**
	  * Shows the device cards; it holds the activity's list, and each tick updates
	  * CGlobalDatas.Items.
	  */
	 private class CardListAdapter extends ArrayAdapter<CardStr> {
	    	
			private final Activity context;
			private final ArrayList<CardStr> itemname;

			public CardListAdapter(Activity context, ArrayList<CardStr> itemname) {
				super(context, R.layout.driver_card_price, itemname);
					this.context = context;
					this.itemname = itemname;
		    }

			/**
			 * Builds one ItemStr per ticked card, mapping card type to payment group, with the
			 * same arguments 1 and 0.27 and LocalCountry for all three. For example, ticking the
			 * micro USB and front device cards gives two items, microusb and frontdevice. Returns
			 * null for a null or empty list or when nothing is ticked, never an empty list.
			 */
			private ArrayList<ItemStr> CollectItems(){
				
				ArrayList<ItemStr> ItemList = new ArrayList<ItemStr>();
				
				if(list == null){
					myLog("list == null");
					return null;
				}
				
				if(list.size() == 0){
					myLog("list.size() == 0");
					return null;
				}
						
				for (int i = 0;i < list.size(); i++) {
					
					if(list.get(i).choosen == true){
						
						myLog("set basic index = " + i);
								
						switch(list.get(i).cardsTypes){
							
							case frontdevice:	
								
								ItemList.add(new ItemStr(
										PaymentGroups.frontdevice,
										1,
										0.27d,
										CGlobalDatas.LocalCountry	
										));
								
								break;
								
							case microusbDevice:		
								
								ItemList.add(new ItemStr(
										PaymentGroups.microusb,
										1,
										0.27d,
										CGlobalDatas.LocalCountry	
										));
								
								break;
								
							case microusbCdevice:
							
							ItemList.add(new ItemStr(
									PaymentGroups.usbc,
									1,
									0.27d,
									CGlobalDatas.LocalCountry	
									));

							break;
								
						}
						
					}
					
				}
				
				if(ItemList.size() == 0)
					return null;
				
				return ItemList;
			}
			
			@Override
		    public View getView(int pposition, View view, ViewGroup parent) {
				
		    	// A fresh row is inflated on every call and the recycled view is ignored, so each
		    	// row's listeners are bound to the current position only.
		    	View rowView = context.getLayoutInflater().inflate(R.layout.driver_card_price, null, true);
		    	
		    	TextView txtTitle = (TextView) rowView.findViewById(R.id.cardcontent);
		    	myLog("content = " + itemname.get(pposition).content);
		    	txtTitle.setText(itemname.get(pposition).content);
		    	
		    	TextView cardtitle = (TextView) rowView.findViewById(R.id.cardtitle);
		    	myLog("content = " + itemname.get(pposition).tiltle);
		    	cardtitle.setText(itemname.get(pposition).tiltle);
		    	
		    	PaymentGroups paymentGroups = itemname.get(pposition).paymentGroup;
		    	
		    	TextView txtprice = (TextView) rowView.findViewById(R.id.price);
		    	
		    	// The price text comes from GetPrice for the card's payment group and the local
		    	// country; auto-size fits it between 4 and 60 dip in steps of 1.
		    	txtprice.setText(GetPrice.getprice(paymentGroups, CGlobalDatas.LocalCountry));
		    	TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(txtprice, 4, 60, 1, 1);
		    	
		    	CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.cardcheckbox);
		    	
		    	// The checked state is set before the listener is attached, so restoring it does
		    	// not run CollectItems.
		    	checkBox.setChecked(itemname.get(pposition).choosen);
		    	
		    	// Cards with showtick false keep an invisible checkbox and get no listener, so
		    	// they cannot be ticked.
		    	if(itemname.get(pposition).showtick == false)
		    		checkBox.setVisibility(View.INVISIBLE);
		    	else {
		    		checkBox.setVisibility(View.VISIBLE);

		    		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    			@Override
		    			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    				myLog("cardcheckbox = " + isChecked + " position = " + pposition);
		    				// Writes the tick back to the card and recomputes the whole selection,
		    				// so Items holds every ticked card, or null when none is ticked.
		    				itemname.get(pposition).choosen = checkBox.isChecked();
		    				
		    				CGlobalDatas.Items = CollectItems();
		    				
		    			}
		    		});

		    	}
		    	
		    	int id = itemname.get(pposition).image_id;
		    	final ListviewCardsTypes cardsTypes = itemname.get(pposition).cardsTypes;
		    	
		    	myLog("id = " + id + " cardsTypes = " + cardsTypes);

		    	// fall back to the default icon when the card has no image
		    	if(id <= 0)
		    		id = R.drawable.minimanager_icon_96;

		    	ImageView imageView = (ImageView) rowView.findViewById(R.id.card_image);		    	
		    	// The image click only logs, and the title gets its click listener only when the
		    	// image view exists.
		    	if (imageView != null) {
		    		
		    		imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	
                        	myLog("onClick something + cardsTypes = " + cardsTypes);
                        	
                        }
                    });
                    if (cardtitle != null) {
                        cardtitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	
                            	myLog("onClick something + cardsTypes = " + cardsTypes);
                            	
                            	switch(cardsTypes){
                     		    			
	                     		    		case frontdevice:
	                     		    				
	                     		    				break;
	                     		    				
	                     		    			}
                            	
                            	
                            }
                        });
                    }
			    	
		    		myLog("card_image!=null");
		    		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		    		
		    		imageView.setImageDrawable(ContextCompat.getDrawable(context,id));
			    		
		    		
		    		
		    	}else{
		    		myLog("card_image==null");
		    	}
		    	// The title is auto-sized between 8 and 60 dip in steps of 1.
		    	TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(cardtitle, 8, 60, 1, 1);
		    	
		    	return rowView;
		    	
		    };


		}
	
	
	
	

}
