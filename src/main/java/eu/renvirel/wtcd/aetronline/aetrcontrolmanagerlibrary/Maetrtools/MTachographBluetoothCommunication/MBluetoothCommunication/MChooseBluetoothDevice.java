/*
 * Runs a screen where the user picks a Bluetooth tachograph interface, working with other
 * components only through broadcasts. onCreate unbonds any saved device, asks for discovery to
 * start, snapshots the bonded devices and, until an interface type has been chosen once, shows a
 * front/back dialog. While the activity is resumed, a receiver takes discovered-device broadcasts,
 * keeps those with accepted names in two parallel lists and rebuilds the ListView. A tap stores
 * the MAC address, name and firmware type in MSettings, bonds the device if needed, sends save
 * broadcasts and finishes. The tapped position indexes both lists, so they must grow together.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolTextMetric;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class MChooseBluetoothDevice extends FragmentActivity implements DialogInterface.OnClickListener {

    /**
     * Set to this activity in onCreate; the receiver is registered and unregistered on it, and the
     * device-type broadcast is sent through it.
     */
    Context context = null;

    ImageView bluetoothimagine = null;

    /**
     * Static, and reassigned from the layout on every ManageList call.
     */
    static ListView listView;

    /**
     * Devices behind the names in list, at the same index. Static, but replaced with a new empty
     * list on each onCreate.
     */
    static ArrayList<MBluetoothDevicesStr> arrayForBlueToothDevice = new ArrayList<MBluetoothDevicesStr>();
    /**
     * Names shown in the ListView. They also serve as the duplicate check for incoming devices.
     */
    final ArrayList<String> list = new ArrayList<String>();
    /**
     * Snapshot of the adapter's bonded devices, taken once in onCreate; it is only compared by MAC
     * address.
     */
    static ArrayList<MBluetoothDevicesStr> PairedBlueToothDevice = new ArrayList<MBluetoothDevicesStr>();


    /**
     * Static, so once a button in the type dialog is pressed, later instances in the same process
     * skip the dialog.
     */
    static Boolean BluetoothTypeIsChoosen = false;

    /**
     * While false, every myLog and myLoge call returns at once.
     */
    Boolean debug = false;
    String group = "ChooseBluetoothDevice";
    /**
     * Bound to the main looper, so the delayed discovery restart runs on the UI thread; onDestroy
     * drops anything still pending.
     */
    private final Handler discoveryRestartHandler = new Handler(Looper.getMainLooper());

    /***
     *           Receiving added bluetooth devices
     *
     */
    private final BroadcastReceiver AddDiscoveredDevices = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception while handling a broadcast is caught and logged, so one bad device
            // stops only its own broadcast.
            try {
                String action = intent.getAction();
                myLog("intent.getAction()=" + action);
                // Action names are matched exactly, spelling included, against the filter
                // registered in onResume.
                if (action.equals("discovered_bluetooth_device")) {
                    //             Bluetooth eszközök felfedezése
                    BluetoothDevice bluetoothDevice = intent.getParcelableExtra("Device");
                    myLog("BluetoothDevice = " + bluetoothDevice.getName());
                    // Listed names are matched against the trimmed device name; a match returns
                    // before the list is rebuilt.
                    if (IsDeviceInList(bluetoothDevice))
                        return;
                    MBluetoothDevicesStr bluetoothdevice1 = new MBluetoothDevicesStr();
                    bluetoothdevice1.name = bluetoothDevice.getName();
                    myLog("bluetoothDevice.name =" + bluetoothdevice1.name);
                    bluetoothdevice1.device = bluetoothDevice;

                    String str = bluetoothDevice.getName();
                    myLog("name substring = " + str.substring(0, 3));


                    // Only names longer than three characters pass, and then only with a BC_ or
                    // AC_ prefix or a trimmed value of exactly Dual-SPP. For example, BC_0042 is
                    // added and XY_1 is dropped. Name and device are added together, so both lists
                    // keep the same index.
                    if (str.length() > 3) {
                        if (str.substring(0, 3).equals("BC_"))
                        {
                            // Compares the untrimmed name, whereas IsDeviceInList trims it first.
                            if (!IsDeviceExsited(str)) {
                                list.add(bluetoothdevice1.name);
                                arrayForBlueToothDevice.add(bluetoothdevice1);
                            }
                        } else if (str.substring(0, 3).equals("AC_"))
                        {
                            if (!IsDeviceExsited(str)) {
                                list.add(bluetoothdevice1.name);
                                arrayForBlueToothDevice.add(bluetoothdevice1);
                            }
                        } else if (str.trim().equals("Dual-SPP")) {
                            if (!IsDeviceExsited(str)){
                                list.add(bluetoothdevice1.name);
                                arrayForBlueToothDevice.add(bluetoothdevice1);
                            }
                        }
                    }

                    // Rebuilds the adapter even when nothing was added.
                    ManageList();

                } else if (action.equals("finish_dsicovery_bluetooth")) {
                    // Ha a keresés végén nincs eszköz, újraindítjuk a keresést
                    myLog("FinishDiscoveryBluetooth");
                    // If discovery ended with nothing accepted, a new search starts 10 seconds
                    // later, posted to the main thread. When devices were found, no restart happens.
                    if (arrayForBlueToothDevice.size() == 0) {
                        // Example: discovery ends and no device has been accepted, so
                        // StartBluetoothDiscovery runs 10000 ms later. Each later empty finish
                        // schedules one more restart.
                        discoveryRestartHandler.postDelayed(new Runnable() {
                            public void run() {
                                StartBluetoothDiscovery();
                            }
                        }, 10 * 1000);
                    }
                }
            } catch (Exception ex) {
                MAccessories.myLogError(
                        group,
                        "Remotedevicediscovered permisionReceiver Exception="
                                + ex.getLocalizedMessage());
            }
        }
    };


    /*** Creating activity
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        myLog("ChooseBluetoothDevice");

        // Ha korábban bluetooth eszköz volt beállítva,
        // akkor itt feloldjuk a párosítását
        if (!MSettings.BluetoothMacAddress.equals("")) {
            // Removes the bond of the previously saved device before a new one is picked; on
            // success unpairDevice also broadcasts DeleteBluetoothDevice.
            unpairDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MSettings.BluetoothMacAddress));
        }

        setContentView(R.layout.activity_mchoose_bluetooth_device);

        // The static device list is replaced and the name list cleared, so both start empty and
        // aligned.
        arrayForBlueToothDevice = new ArrayList<MBluetoothDevicesStr>();
        list.clear();

        // Discovery results are handled only by the receiver registered in onResume. The paired
        // snapshot is taken right after the start request.
        StartBluetoothDiscovery();
        CollectPairedBluetoothDecices();

        // Attaches the still-empty adapter and the tap handler before any device arrives.
        ManageList();

        RelativeLayout myLayout = (RelativeLayout) findViewById(R.id.choosebluetoothdevice_page);
        myLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {

//  A képernyő minden egyes méretváltozására lefut az eljárás
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    if (left == right || top == bottom)
                        return;

                    TextView textView5 = (TextView) findViewById(R.id.choosetextView);

                    bluetoothimagine = (ImageView) findViewById(R.id.frontimagine);

                    // A firmware type beginning with BACK, in any case, shows the card-insert
                    // image instead of the default.
                    if (MSettings.FirmwareType.toUpperCase().indexOf("BACK") == 0)
                        bluetoothimagine.setImageResource(R.drawable.fronwaitforcardinsertation);

                    ListView chooseStyListView = (ListView) findViewById(R.id.chooseStyListView);

                    int screenWidth = right - left;
                    int screenHeight = bottom - top;

                    int oszto2 = 72;

                    // The block is 10% of the larger side. Example for 1080x1920: blockheight 192,
                    // padding 19, imageheight (1920-384)/2-19 = 749. The image sits at 38, the
                    // text at 825 with height 153, and the list at 1017 with height 749.
                    int blockheight = (int) (screenHeight * 0.100);
                    if (screenWidth > screenHeight)
                        blockheight = (int) (screenWidth * 0.100);

                    int unit = blockheight * 1;
                    int padding = (int) ((unit) * 0.100);
                    int imageblockheight = blockheight * oszto2 / oszto2;

                    int marginleft = 0;
                    int margintop = 0;

                    int actualheight = margintop + padding * 2;


                    int imageheight = (screenHeight - blockheight * 2) / 2 - padding;
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, imageheight);
                    layoutParams.setMargins(marginleft + padding, actualheight, 0 + padding, 0);
                    bluetoothimagine.setLayoutParams(layoutParams);

                    bluetoothimagine.setPadding(0, 0, 0, 0);
                    actualheight = actualheight + imageheight + padding * 2;

                    layoutParams = new RelativeLayout.LayoutParams(screenWidth, (int) (blockheight * 0.8));
                    layoutParams.setMargins(0, actualheight, 0, 0);
                    textView5.setLayoutParams(layoutParams);
                    textView5.setPadding(padding, 0, 0, 0);

                    layoutParams = new RelativeLayout.LayoutParams(screenWidth, imageheight);
                    layoutParams.setMargins(marginleft + padding, actualheight + unit, 0 + padding, 0);
                    chooseStyListView.setLayoutParams(layoutParams);
                    chooseStyListView.setPadding(0, 0, 0, 0);


                    // Font size in pixels comes from CalcMaxFontSize for a box of screenWidth
                    // minus both paddings by one unit of height.
                    textView5.setTextSize(TypedValue.COMPLEX_UNIT_PX, MToolTextMetric.CalcMaxFontSize(textView5, screenWidth - padding * 2, unit, 0.6f));

                }
            }
        });

        // The dialog can't be cancelled, so one of the two buttons must be pressed; both call
        // onClick of this activity.
        if (!BluetoothTypeIsChoosen)
        {
            ImageView imageview75 = new ImageView(this);
            imageview75.setImageResource(R.drawable.frontdevice);

            AlertDialog Alert1 = new AlertDialog.Builder(context).setMessage(R.string.MPlease_choose_the_tachograph_interface_device_)
                    .setTitle(R.string.MInterface_choosing_).setPositiveButton(R.string.MFront_device, this).setNegativeButton(R.string.MBack_device, this)
                    .setIcon(R.drawable.aetrcontrolmobile).setCancelable(false).setView(imageview75).create();

            Alert1.show();
        }
    }

/**
 *          The user has chosen an device
 * @param dialog
 * @param which
 */
    @Override
	public void onClick(DialogInterface dialog, int which) {
		bluetoothimagine = (ImageView) findViewById(R.id.frontimagine);
		// Positive selects front003 and keeps the current image; negative selects back001 and
		// shows the card-insert image.
		switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                myLog("BUTTON_POSITIVE");
                MSettings.FirmwareType="front003";
                bluetoothimagine = (ImageView) findViewById(R.id.frontimagine);
                BluetoothTypeIsChoosen = true;
            }
            break;
            case DialogInterface.BUTTON_NEGATIVE: {
                myLog("BUTTON_NEGATIVE");
                MSettings.FirmwareType="back001";
                bluetoothimagine.setImageResource(R.drawable.fronwaitforcardinsertation);
                BluetoothTypeIsChoosen = true;
            }
            break;
		}

		// Runs after the switch, so the current FirmwareType is broadcast even for a button value
		// that neither case handles.
		Save_Actual_device_type(MSettings.FirmwareType);
		myLog("Save_Actual_device_type = " + MSettings.FirmwareType);
	}

    /***
     *              Closing activity
     */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
            // Throws when onPause has already unregistered; the empty catch ignores that.
            unregisterReceiver(AddDiscoveredDevices);
		} catch (Exception ex) {
		}
		// Drops a pending discovery restart, so no search is requested after the screen is gone.
		discoveryRestartHandler.removeCallbacksAndMessages(null);
	}

	private void ManageList() {
		// A new adapter over the same name list is built on each call, so the view always shows
		// the list's current contents.
		StyListAdapter adapter1 = new StyListAdapter(this, list);
		;

		listView = (ListView) findViewById(R.id.chooseStyListView);
		listView.setAdapter(adapter1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MBluetoothDevicesStr bluetoothdevice1;

				myLog("position=" + position + " arrayForBlueToothDevice ="
						+ arrayForBlueToothDevice.size());

				if (arrayForBlueToothDevice == null)
					return;
				// A position with no matching device entry is ignored, so the tap saves nothing.
				if (position >= arrayForBlueToothDevice.size())
					return;

				bluetoothdevice1 = arrayForBlueToothDevice.get(position);

				// The MAC address is what is stored.
				MSettings.BluetoothMacAddress = bluetoothdevice1.device
						.getAddress();

				myLog("MSettings.BluetoothMacAddress = "
						+ MSettings.BluetoothMacAddress);

				MSettings.BluetoothMacAddressName = bluetoothdevice1.name;

				// The name prefix overrides the dialog choice: BC_ gives back001 and AC_ gives
				// front003. Any other name, Dual-SPP included, keeps the current type.
				if (MSettings.BluetoothMacAddressName.length() >= 3) {
					if (MSettings.BluetoothMacAddressName.substring(0, 3)
							.equals("BC_"))
                        MSettings.FirmwareType="back001";
					else if (MSettings.BluetoothMacAddressName.substring(0, 3)
							.equals("AC_"))
                        MSettings.FirmwareType="front003";
				}

				myLog("MSettings.FrimwareType = " + MSettings.FirmwareType);
				myLog("MSettings.BluetoothMacAddressName = "
						+ MSettings.BluetoothMacAddressName);

				// Bonds only when the address is not in the onCreate snapshot; PAIR logs its own
				// failures, so the save still goes ahead.
				if (!IsPairedBluetoothDevice(bluetoothdevice1.device)) {
					myLog("device hasn't paired ="
							+ bluetoothdevice1.device.toString());
					PAIR(bluetoothdevice1.device);
				}
				;

				// All MSettings fields are set before these four broadcasts go out on
				// MSettings.context, in this order.
				Intent intent = new Intent("Bluetooth_MacAddress_Chosen");
				MSettings.context.sendBroadcast(intent);

				intent = new Intent("save_bluetooth_macaddress");
				MSettings.context.sendBroadcast(intent);

				intent = new Intent("Bluetooth_MacAddress_Name_Chosen");
				MSettings.context.sendBroadcast(intent);

				intent = new Intent("save_bluetooth_macaddress_name");
				MSettings.context.sendBroadcast(intent);

				MSettings.BluetoothWasSet = true;

				// BluetoothWasSet is set before the activity closes, so it is set for every
				// completed choice.
				finish();
			}
		});
	}

	/**
	 * getView inflates a new row on every call, ignoring the recycled view, and shows the name at
	 * that position.
	 */
	private class StyListAdapter extends ArrayAdapter<String> {
		private final Activity context;
		private final ArrayList<String> itemname;

		public StyListAdapter(Activity context, ArrayList<String> itemname1) {
			super(context, R.layout.activity_choose_bluetooth_device_line, itemname1);

			this.context = context;
			this.itemname = itemname1;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			View rowView = inflater.inflate(
					R.layout.activity_choose_bluetooth_device_line, null, true);

			TextView txtTitle = (TextView) rowView
					.findViewById(R.id.choosebluetoothdevice_textView);
			txtTitle.setText(itemname.get(position));
			return rowView;
		};
	}

	/**
	 * Linear scan for an exact, case-sensitive name match against the shown names.
	 */
	private Boolean IsDeviceExsited(String Name) {
		int i;

		for (i = 0; i < list.size(); i++) {
			if (list.get(i).equals(Name)) {
				myLog("IsDeviceExsited true = " + Name);
				return true;
			}
		}

		myLog("IsDeviceExsited false = " + Name);
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Listens only for these two action names. From API 33 the receiver is registered as not
        // exported; below that, senders must hold a permission named after this package.
        IntentFilter filter = new IntentFilter("discovered_bluetooth_device");
        filter.addAction("finish_dsicovery_bluetooth");
        // Registered on every resume, since onPause unregisters. onDestroy unregisters too; after
        // a pause that second unregister throws, and the exception is swallowed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) context.registerReceiver(AddDiscoveredDevices, filter, Context.RECEIVER_NOT_EXPORTED);
        else context.registerReceiver(AddDiscoveredDevices, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
            context.unregisterReceiver(AddDiscoveredDevices);
        } catch (Exception ex) {
		}
	}

	/**
	 * An empty list returns false; only the incoming name is trimmed, not the stored ones.
	 */
	private Boolean IsDeviceInList(BluetoothDevice bluetoothDevice) {
		if (list == null)
			return false;
		if (list.size() == 0)
			return false;
		for (int i = 0; i < list.size(); i++) {
			if (bluetoothDevice.getName().trim().equals(list.get(i)))
				return true;

		}

		return false;
	}

	/**
	 * Devices are matched by MAC address. An empty snapshot returns false, so every tapped device
	 * is then bonded.
	 */
	private boolean IsPairedBluetoothDevice(BluetoothDevice bluetoothDevice) {
		if (PairedBlueToothDevice == null)
			return false;
		if (PairedBlueToothDevice.size() == 0)
			return false;
		for (int i = 0; i < PairedBlueToothDevice.size(); i++) {
			if (PairedBlueToothDevice.get(i).device.getAddress().equals(
					bluetoothDevice.getAddress()))
				return true;

		}

		return false;
	}

	private void CollectPairedBluetoothDecices() {

        MBluetoothDevicesStr bluetoothdevice1;
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

        // The static list is emptied first, so a device unpaired since an earlier instance of the
        // screen is not taken as paired. An empty bonded set adds nothing.
        PairedBlueToothDevice.clear();
        if (pairedDevices.size() > 0) {
            Iterator<BluetoothDevice> iterat = pairedDevices.iterator();
            while (iterat.hasNext()) {
                BluetoothDevice bluetoothdevice = iterat.next();
                bluetoothdevice1 = new MBluetoothDevicesStr();
                bluetoothdevice1.name = bluetoothdevice.getName();
                myLog("bluetoothDevice.name =" + bluetoothdevice1.name);
                bluetoothdevice1.device = bluetoothdevice;

                PairedBlueToothDevice.add(bluetoothdevice1);
            }
        }
    }

	/***
	 * Bluetooth eszköz keresésének elindítása
     */
    private void StartBluetoothDiscovery() {
        // The request is sent only when MSettings.context is set; otherwise nothing is sent.
        myLog("StartBluetoothDiscovery");
        Intent intent = new Intent();
        intent.setAction("start_dsicovery_bluetooth");

        if (MSettings.context != null)
            MSettings.context.sendBroadcast(intent);
    }

	/***
	 * Bluetooth eszköz keresésének végetetetése
     */
    private void FinishDiscoveryProcessBluetooth() {
        // Sends the FinishDiscoveryProcessBluetooth action, with the same MSettings.context guard
        // as the start request.
        myLog("FinishDiscoveryProcessBluetooth");
        Intent intent = new Intent();
        intent.setAction("FinishDiscoveryProcessBluetooth");

        if (MSettings.context != null)
            MSettings.context.sendBroadcast(intent);
    }

	private void Save_Actual_device_type(String str) {
		// Sent on the activity context with the type in the extra Actual_device_type, unlike the
		// MSettings.context broadcasts above.
		myLog("Save_Actual_device_type = " + str);
		Intent intent = new Intent();
		intent.setAction("Save_Actual_device_type");
		intent.putExtra("Actual_device_type", str);
		if (context != null)
			context.sendBroadcast(intent);
	}
/**
 *      Párosítás elkészítése
 * @param bluetoothDevice
 */
	public void PAIR(BluetoothDevice bluetoothDevice) {
        // A null device is ignored.
        if (bluetoothDevice == null) {
            return;
        }
        try {
            myLog("PAIR = " + bluetoothDevice.getName());
            // Exceptions from either call are logged and not rethrown, so a tap still saves the
            // device when bonding fails. The confirmation needs a privileged permission; its
            // SecurityException is logged on its own so that createBond still runs.
            try {
                bluetoothDevice.setPairingConfirmation(true);
            } catch (SecurityException se) {
                MAccessories.myLogError(group, "PAIR confirmation exception = " + se.getLocalizedMessage());
            }
            bluetoothDevice.createBond();
        } catch (Exception ex) {
            MAccessories.myLogError(group, "PAIR exception = " + ex.getLocalizedMessage());
        }
    }

	/***
	 *          UNPAIR device
	 */

	private void unpairDevice(BluetoothDevice device) {
		try {
			myLog("unpairDevice = " + device.toString());
			// removeBond is looked up by reflection and called with no arguments.
			// DeleteBluetoothDevice runs only if that call returns without throwing.
			Method method = device.getClass().getMethod("removeBond",
					(Class[]) null);
			method.invoke(device, (Object[]) null);
            DeleteBluetoothDevice();

		} catch (Exception e) {
			MAccessories.myLogError(group, "unpairDevice Exception = " + e.getMessage());
		}
	}

	/***
	 *         A bluetooth eszköz törlésének kérése
     */

    private void DeleteBluetoothDevice() {
        // Unlike the other senders, there is no null check on MSettings.context; an exception here
        // lands in the catch of unpairDevice.
        myLog("DeleteBluetoothDevice");
        Intent intent = new Intent();
        intent.setAction("DeleteBluetoothDevice");
        MSettings.context.sendBroadcast(intent);
    }

	/***
	 * error log
     */

	private void myLoge(String str1) {
		// The error-log variants write to Log.e under group, and only while debug is true.
		if (!debug)
			return;

		myLoge(group, str1);
	}

	private void myLoge(String str1, String str2) {

		if (!debug)
			return;

		Log.e(str1, str2);
	}
	/***
	 * log kimenet
     */

	private void myLog(String str1) {

		if (!debug)
			return;

		// Writes each message twice: to Log.e through myLoge and to MAccessories.myLog.
		myLoge(group, str1);
		MAccessories.myLog(group, str1);
	}

	private void myLog(String str1, String str2) {
		if (!debug)
			return;

		// This variant writes only when both the local debug flag and MSettings.debug are true.
		if (MSettings.debug) {

			Log.e(str1, str2);
			MAccessories.myLog(str1, str2);
		}
	}

}
