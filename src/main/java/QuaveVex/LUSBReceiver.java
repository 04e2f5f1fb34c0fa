/*
 * Reacts to USB broadcast intents for card readers. On attach it hands the device to
 * LManageUSBCradReader, calling permissionGranted or deviceAttached depending on the permission
 * extra, then signals that the reader waits for a card. On detach it clears global device state,
 * broadcasts StopStartDevice and signals that a reader is awaited. Each signal goes to the Handler
 * as a message if one was supplied, and otherwise goes out as an intent through LIntents. The
 * permission action is only logged.
 */
package QuaveVex;

import CalleTec.LGlobalData;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LApplicationStatement;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LIntents;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;

public class LUSBReceiver extends BroadcastReceiver {
	
	LManageUSBCradReader manageUSBCradReader = null;
	
	Handler handler = null;
	/**
	 * Action string for permission replies; receiving it does nothing beyond logging.
	 */
	public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	Boolean debug = false;
	String group = "USBBReceiver";
	
	/**
	 * With no handler, every state change is announced as a broadcast intent.
	 */
	public LUSBReceiver(LManageUSBCradReader manageUSBCradReader){
		this.manageUSBCradReader = manageUSBCradReader;
	}
	
	public LUSBReceiver(LManageUSBCradReader manageUSBCradReader, Handler handler){
		myLog("USBReceiver", "USBReceiver");
		this.manageUSBCradReader = manageUSBCradReader;
		this.handler = handler;
	}
	
	@Override
	public void onReceive(Context context, Intent intent){
		UsbDevice  device;
		
		// Any exception thrown while handling, such as a null action or missing extras, is caught
		// and logged, so onReceive does not throw.
		try {
			myLog("onReceive");
			String action = intent.getAction();
			myLog("action = "+action);
			
			
			if (action.equals(ACTION_USB_PERMISSION)){
				myLog("ACTION_USB_PERMISSION");
			}
			else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED) || intent.getAction().equals(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)){
					myLog("ACTION_USB_DEVICE_ATTACHED");
					device = (UsbDevice) intent.getExtras().get("device");
				
					myLog("getInterfaceCount = "+device.getInterfaceCount());
					myLog("getDeviceId = "+device.getDeviceId());
					
					final int vendorId = device.getVendorId();
					final int productId = device.getProductId();
	
					int value = 0;
					// Packs the vendor id into the upper 16 bits and the product id into the lower
					// 16 bits, used only for logging. Example: vendor 0x1234 and product 0x0001
					// give 0x12340001.
					value = vendorId << 16 | productId;
					myLog("vendorId = "+value);
		
					// The default is true, so an attach intent without the permission extra counts
					// as granted.
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true)){
						// permission granted
						manageUSBCradReader.permissionGranted(device);
						if (handler == null)
							LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.WaitForCardInsertation.name());
						else
							sendmessagetohandler(CGlobalHandlerTypes.WaitForCardInsertation);
					}else{
						// permission not granted
						manageUSBCradReader.deviceAttached(device);
						// Only the not-granted branch sets the global attached flag.
						LGlobalData.usbattached = true;
						if (handler == null)
							LIntents.SendIntent(context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.WaitForCardInsertation.name());
						else
							sendmessagetohandler(CGlobalHandlerTypes.WaitForCardInsertation);
					}
			} else if(action.trim().toUpperCase().equals(UsbManager.ACTION_USB_DEVICE_DETACHED.toUpperCase())){
				myLog("ACTION_USB_DEVICE_DETACHED");
				device = (UsbDevice) intent.getExtras().get("device");
				manageUSBCradReader.deviceDeattached(device);
				LGlobalData.usbattached = false;
				// Clears the static device reference, so later code sees no reader.
				LCardReadManager.usbdevice = null;
				stopStartDevice();
				myLog("BroadcastReceiver SendIntent WaitForCardReader");
				if (handler == null)
					LIntents.SendIntent(LGlobalData.context, "CardReaderEvent", "CardReaderAction", LApplicationStatement.CardReaderStatement.WaitForCardReader.name());
				else
					sendmessagetohandler(CGlobalHandlerTypes.WaitForCardReader);
			}
		}catch (Exception e){
			LAccessories.myLogError("onReceive",e.getLocalizedMessage());
		}
	}
	
	/**
	 * The message carries only the enum ordinal, so the handler decodes it by position, and
	 * reordering CGlobalHandlerTypes changes what it receives.
	 */
	private void sendmessagetohandler(CGlobalHandlerTypes whattosend){
		if (handler == null)
			return;
		
		Message msg = null;
		msg = handler.obtainMessage();
		msg.what = whattosend.ordinal();
		handler.sendMessage(msg);
		
	}
	
	/**
	 * Asks whatever listens for the StopStartDevice action to restart; this runs before the
	 * WaitForCardReader signal.
	 */
	private void stopStartDevice() {
		
		myLoge("stopStartDevice");
		Intent mIntent =new Intent();
		mIntent.setAction("StopStartDevice");
		LGlobalData.context.sendBroadcast(mIntent);
		
	}
	
	/**
	 * Every helper except myLogAlways returns immediately unless debug is set.
	 */
	private void myLoge(String tag, String msg){ if (!debug) return; Log.e(tag, msg); }
	private void myLoge(String msg) { if (!debug) return; myLoge(group,msg); }
	private void myLog(String tag, String msg){ if (!debug) return; LAccessories.myLog(tag, msg); myLoge(tag,msg); }
	private void myLog(String msg) { if (!debug) return; myLog(group,msg); }
	
	private void myLogAlways(String x) { LAccessories.myLog(group, x); Log.e(group, x); }
	
}
