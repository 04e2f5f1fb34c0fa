/*
 * Runs the settings screen where the user picks one of five card-reader connection types and sets
 * two on/off options. The five checkboxes behave like radio buttons: setRadiobuttons only sets
 * their states, while setradiobuttons (lower-case r, called from onResume) also attaches the
 * listeners that react when the user changes them. Choosing a Bluetooth-based type asks for
 * confirmation and then opens ChooseBluetoothDevice. onActivityResult records the chosen type, MAC
 * address and name in fields, and saveandclose copies them into LGlobalData. Devices are stopped
 * through the service handler in onCreate and restarted in onDestroy. The static onResult flag
 * keeps restoring the saved selection from running a listener's dialog step.
 */
package eu.renvirel.stygy.aetrcontrolcardreader.Setting;

import CalleTec.LGlobalData;

import MelsaTec.LBluetoothDevicesStr;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.stygy.aetrcontrolcardreader.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LIntents;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;

public class SettingActivity extends FragmentActivity {
    /**
     * Static, so it outlives the instance. It is set only while the saved selection is restored
     * after the device chooser is cancelled or a dialog is answered No, and cleared afterwards.
     * The next checkbox listener that reaches its onResult check clears it and returns early, so
     * restoring the saved selection does not run that listener's dialog step.
     */
    static Boolean onResult = false;
    /**
     * Read once, when the class is loaded; every logging helper below checks it.
     */
    static Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Log tag used by the one-argument myLog and myLoge helpers.
     */
    static String group = "SettingActivity";
    /**
     * Set to this activity in onCreate; used for the change intent in onDestroy and for the
     * progress dialog in saveandclose.
     */
    Context context = null;
    /**
     * Stays null until the chooser returns RESULT_OK. onResume uses it to pick which selection to
     * show, and saveandclose uses it to decide whether macAddress and bluetoothDeviceName are
     * copied.
     */
    CDevice_types device = null;
    String macAddress = null;
    String bluetoothDeviceName = null;
    /**
     * Taken from the chooser's result (false if the extra is absent) and passed to
     * DataBase.SAVE_bleissupported.
     */
    Boolean bleissupported=false;

    /**
     * Request code for ChooseBluetoothDevice. onActivityResult handles only results carrying this
     * code.
     */
    final int ChooseBluetoothDevice_activity = 10802;
    private final ArrayList<LBluetoothDevicesStr> uninterestingBlueToothDevice = null;
    private Timer uninterestingdevicestimer = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is static, so a value left over from an earlier instance is cleared before any
        // listener can see it.
        onResult = false;
        context = this;
        // Settings are loaded before LGlobalData.device is read below.
        if (LGlobalData.DataBase != null)
            LGlobalData.DataBase.GetSettings();
        // Paired with StartDevice in onDestroy, so the service's devices are stopped while this
        // screen is open. Both calls do nothing if no service handler is registered.
        StopDevices();
        // When no device type is set yet (NULL), USB becomes the default and the DataBase is asked
        // to add the USB device.
        if (LGlobalData.device.equals(CDevice_types.NULL)) {
            LGlobalData.device = CDevice_types.usb;
            if (LGlobalData.DataBase != null)
                LGlobalData.DataBase.addUSBDevice();
        }

        // Android requires requestWindowFeature to be called before setContentView, so these two
        // lines must stay in this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.container_settingsmain);

        // No checkbox listeners are attached yet (onResume attaches them), so these setChecked
        // calls trigger no dialogs.
        setRadiobuttons(LGlobalData.device);
        ((CheckBox) findViewById(R.id.setting_frequent_notification)).setChecked(LGlobalData.FrequentlyNotification);
    }

    @Override
    protected void onPause() {
        super.onPause();
        myLoge("onPause()");
    }

    @Override
    protected void onDestroy() {
        // The change intent is sent on every destroy, whether or not anything was saved.
        LIntents.SendIntent(context, "settingswaschanged");
        super.onDestroy();
        myLoge("onDestroy");
        // Restarts devices with whatever LGlobalData.device now holds. After saveandclose, that is
        // the newly saved type.
        StartDevice();
        // Closes the progress dialog that saveandclose opens just before finish().
        LAccessories.dismissProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        myLoge("onResume");
        // Android calls onActivityResult just before onResume when this screen comes back from the
        // chooser. That lets a device picked there win over the saved one here. Each call replaces
        // the listeners, but the states are set while the previous listeners are still attached.
        if (device == null) {
            setradiobuttons(LGlobalData.device);
        } else {
            setradiobuttons(device);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        myLog("onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        if (requestCode == ChooseBluetoothDevice_activity) {
            if (resultCode == RESULT_OK) {
                // Enum.valueOf throws if the extra is missing or is not a CDevice_types constant
                // name.
                device = CDevice_types.valueOf(data.getStringExtra(CGlobalHandlerTypes.DiscoveredBluetoothDevice.name()));
                macAddress = data.getStringExtra(CGlobalHandlerTypes.MacAddress.name());
                bluetoothDeviceName = data.getStringExtra(CGlobalHandlerTypes.BluetoothDeviceName.name());
                myLog("device = " + device.name() + " macAddress = " + macAddress + " bluetoothDeviceName = " + bluetoothDeviceName);
                // The chosen type's box is normally already checked by its listener, so this
                // usually changes nothing and shows no second dialog.
                setRadiobuttons(device);
                bleissupported=data.getBooleanExtra(CGlobalHandlerTypes.ble_is_supported.name(),false);
                if(LGlobalData.DataBase!=null)
                    LGlobalData.DataBase.SAVE_bleissupported(bleissupported);
            } else if (resultCode == RESULT_CANCELED) {
                myLog("RESULT_CANCELED");
                // Cancelling restores the saved selection. The flag makes the first listener fired
                // by that restore return early, so no dialog reopens. For example, with front
                // saved and acs picked, front's listener fires first, sees the flag and returns
                // without asking.
                onResult = true;
                setRadiobuttons(LGlobalData.device);
                onResult = false;
            }
        }
    }

    /**
     * Sets the box states for the given type, then attaches one listener per box. Each listener
     * keeps at least one box checked and, for the four Bluetooth-based types, asks whether to open
     * the device chooser.
     */
    private void setradiobuttons(CDevice_types device) {
        myLoge("device = " + device.name());
        final CheckBox bluetooth_cardreader = (CheckBox) findViewById(R.id.bluetooth_cardreader);
        final CheckBox acs_bluetooth_cardreader = (CheckBox) findViewById(R.id.renvirel_acs_bluetooth);
        final CheckBox usb_cardreader = (CheckBox) findViewById(R.id.usb_cardreader);
        final CheckBox renvirel_front = (CheckBox) findViewById(R.id.renvirel_front);
        final CheckBox renvirel_tachograph = (CheckBox) findViewById(R.id.renvirel_tachograph);
        // Runs before the new listeners are attached, so only listeners from an earlier onResume
        // can react to these changes.
        setRadiobuttons(device);

        bluetooth_cardreader.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, boolean b) {
                // If unchecking this box left all five clear, it is checked again and treated as
                // newly chosen. setChecked(true) runs this listener once more, nested. Without
                // this the user could leave no reader selected.
                if (!renvirel_front.isChecked() && !usb_cardreader.isChecked() && !acs_bluetooth_cardreader.isChecked() && !bluetooth_cardreader.isChecked() && !renvirel_tachograph.isChecked()) {
                    bluetooth_cardreader.setChecked(true);
                    b = true;
                }
                // The flag is tested after the re-check, so even during a restore the boxes never
                // end up all clear.
                if (onResult) {
                    onResult = false;
                    return;
                }
                if (b) {
                    myLog("bluetooth_cardreader change statement bluetooth_cardreader = " + bluetooth_cardreader.isChecked());
                    // Clearing the other four boxes fires their listeners with false. Those do
                    // nothing further, because this box is already checked.
                    setRadiobuttons(CDevice_types.bluetooth);
                    // The dialog cannot be dismissed with the back button, so the user must
                    // choose. Yes opens the chooser tagged with this box's type, and the answer
                    // comes back to onActivityResult. No restores the saved selection.
                    new AlertDialog.Builder(SettingActivity.this)
                            .setMessage(getString(R.string.Do_you_want_to_change_the_Bluetooth_setting))
                            .setTitle(getString(R.string.Bluetooth_setting_changes))
                            .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    final Intent bluetooth = new Intent(SettingActivity.this, ChooseBluetoothDevice.class);
                                    bluetooth.putExtra(CGlobalHandlerTypes.DiscoveredBluetoothDevice.name(), CDevice_types.bluetooth.name());
                                    startActivityForResult(bluetooth, ChooseBluetoothDevice_activity);
                                }
                            })
                            .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    // Same guarded restore as a cancelled chooser. The flag is
                                    // cleared afterwards even if no listener consumed it.
                                    onResult = true;
                                    setRadiobuttons(LGlobalData.device);
                                    onResult = false;
                                }
                            })
                            .setIcon(R.drawable.minimanager_icon_96)
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }
        });
        // Same flow as the Bluetooth reader box, but tags the chooser with acs_bluetooth.
        acs_bluetooth_cardreader.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, boolean b) {
                if (!renvirel_front.isChecked() && !usb_cardreader.isChecked() && !acs_bluetooth_cardreader.isChecked() && !bluetooth_cardreader.isChecked() && !renvirel_tachograph.isChecked()) {
                    acs_bluetooth_cardreader.setChecked(true);
                    b = true;
                }
                if (onResult) {
                    onResult = false;
                    return;
                }
                if (b) {
                    myLog("acs_bluetooth_cardreader change statement acs_bluetooth_cardreader = " + acs_bluetooth_cardreader.isChecked());
                    setRadiobuttons(CDevice_types.acs_bluetooth);
                    new AlertDialog.Builder(SettingActivity.this)
                            .setMessage(getString(R.string.Do_you_want_to_change_the_Bluetooth_setting))
                            .setTitle(getString(R.string.Bluetooth_setting_changes))
                            .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    final Intent bluetooth = new Intent(SettingActivity.this, ChooseBluetoothDevice.class);
                                    bluetooth.putExtra(CGlobalHandlerTypes.DiscoveredBluetoothDevice.name(), CDevice_types.acs_bluetooth.name());
                                    startActivityForResult(bluetooth, ChooseBluetoothDevice_activity);
                                }
                            })
                            .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    onResult = true;
                                    setRadiobuttons(LGlobalData.device);
                                    onResult = false;
                                }
                            })
                            .setIcon(R.drawable.minimanager_icon_96)
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }
        });
        usb_cardreader.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, boolean b) {
                // USB needs no device choice, so checking this box only clears the others and
                // shows no dialog.
                if (b) {
                    myLog("usb_cardreader change statement usb_cardreader = " + usb_cardreader.isChecked());
                    setRadiobuttons(CDevice_types.usb);
                } else if (!renvirel_front.isChecked() && !usb_cardreader.isChecked() && !acs_bluetooth_cardreader.isChecked() && !bluetooth_cardreader.isChecked() && !renvirel_tachograph.isChecked()) {
                    myLog(" usb_cardreader.setChecked(true);");
                    usb_cardreader.setChecked(true);
                }
                // Nothing follows this check; it only consumes the flag. In a restore to USB,
                // however, a box cleared by the nested setRadiobuttons call has usually consumed
                // it first.
                if (onResult) {
                    onResult = false;
                    return;
                }
            }
        });
        // Confirms and opens the chooser tagged front. setRadiobuttons maps both front and
        // front005 to this box.
        renvirel_front.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, boolean b) {
                if (!b && !renvirel_front.isChecked() && !usb_cardreader.isChecked() && !acs_bluetooth_cardreader.isChecked() && !bluetooth_cardreader.isChecked() && !renvirel_tachograph.isChecked()) {
                    renvirel_front.setChecked(true);
                    b = true;
                }

                if (onResult) {
                    onResult = false;
                    return;
                }
                if (b) {
                    myLog("renvirel_front change statement renvirel_front = " + renvirel_front.isChecked());
                    setRadiobuttons(CDevice_types.front);
                    new AlertDialog.Builder(SettingActivity.this)
                            .setMessage(getString(R.string.Do_you_want_to_change_the_Bluetooth_setting))
                            .setTitle(getString(R.string.Bluetooth_setting_changes))
                            .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    final Intent bluetooth = new Intent(SettingActivity.this, ChooseBluetoothDevice.class);
                                    bluetooth.putExtra(CGlobalHandlerTypes.DiscoveredBluetoothDevice.name(), CDevice_types.front.name());
                                    startActivityForResult(bluetooth, ChooseBluetoothDevice_activity);
                                }
                            })
                            .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    onResult = true;
                                    setRadiobuttons(LGlobalData.device);
                                    onResult = false;
                                }
                            })
                            .setIcon(R.drawable.minimanager_icon_96)
                            .setCancelable(false)
                            .create()
                            .show();
                }

            }
        });
        // Like the other Bluetooth boxes, but shows the tachograph-specific message and sets the
        // tachograph selection again before starting the chooser.
        renvirel_tachograph.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, boolean isChecked) {
                myLoge("renvirel_tachograph isChecked:" + isChecked);
                if (!isChecked && !renvirel_front.isChecked() && !usb_cardreader.isChecked() && !acs_bluetooth_cardreader.isChecked() && !bluetooth_cardreader.isChecked() && !renvirel_tachograph.isChecked()) {
                    renvirel_tachograph.setChecked(true);
                    isChecked = true;
                }
                if (onResult) {
                    onResult = false;
                    return;
                }
                if (isChecked) {
                    myLog("renvirel_tachograph change statement renvirel_tachograph = " + renvirel_tachograph.isChecked());
                    setRadiobuttons(CDevice_types.tachograph_bluetooth);
                    new AlertDialog.Builder(SettingActivity.this)
                            .setMessage(R.string.connecting_to_the_tachograph_via_bluetooth)
                            .setTitle(getString(R.string.Bluetooth_setting_changes))
                            .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    setRadiobuttons(CDevice_types.tachograph_bluetooth);
                                    final Intent bluetooth = new Intent(SettingActivity.this, ChooseBluetoothDevice.class);
                                    bluetooth.putExtra(CGlobalHandlerTypes.DiscoveredBluetoothDevice.name(), CDevice_types.tachograph_bluetooth.name());
                                    startActivityForResult(bluetooth, ChooseBluetoothDevice_activity);
                                }
                            })
                            .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    onResult = true;
                                    setRadiobuttons(LGlobalData.device);
                                    onResult = false;
                                }
                            })
                            .setIcon(R.drawable.minimanager_icon_96)
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }
        });

    }

    /**
     * Makes the given type's box the only checked one. The chosen box is checked before the others
     * are cleared. That way, no listener fired by a clear ever sees all five empty and re-checks
     * itself. A type with no case here, such as NULL, leaves every box as it was.
     */
    private void setRadiobuttons(CDevice_types device) {
        myLoge("setRadiobuttons device = " + device.name());
        final CheckBox bluetooth_cardreader = (CheckBox) findViewById(R.id.bluetooth_cardreader);
        final CheckBox acs_bluetooth_cardreader = (CheckBox) findViewById(R.id.renvirel_acs_bluetooth);
        final CheckBox usb_cardreader = (CheckBox) findViewById(R.id.usb_cardreader);
        final CheckBox renvirel_front = (CheckBox) findViewById(R.id.renvirel_front);
        final CheckBox renvirel_tachograph = (CheckBox) findViewById(R.id.renvirel_tachograph);

        switch (device) {
            case usb:
                usb_cardreader.setChecked(true);
                acs_bluetooth_cardreader.setChecked(false);
                bluetooth_cardreader.setChecked(false);
                renvirel_front.setChecked(false);
                renvirel_tachograph.setChecked(false);
                break;
            case bluetooth:
                bluetooth_cardreader.setChecked(true);
                acs_bluetooth_cardreader.setChecked(false);
                usb_cardreader.setChecked(false);
                renvirel_front.setChecked(false);
                renvirel_tachograph.setChecked(false);
                break;
            case acs_bluetooth:
                acs_bluetooth_cardreader.setChecked(true);
                usb_cardreader.setChecked(false);
                bluetooth_cardreader.setChecked(false);
                renvirel_front.setChecked(false);
                renvirel_tachograph.setChecked(false);
                break;
            case front005:
            case front:
                renvirel_front.setChecked(true);
                acs_bluetooth_cardreader.setChecked(false);
                usb_cardreader.setChecked(false);
                bluetooth_cardreader.setChecked(false);
                renvirel_tachograph.setChecked(false);
                break;
            case tachograph_bluetooth:
                myLog("case tachograph_bluetooth");
                renvirel_tachograph.setChecked(true);
                acs_bluetooth_cardreader.setChecked(false);
                usb_cardreader.setChecked(false);
                bluetooth_cardreader.setChecked(false);
                renvirel_front.setChecked(false);
                break;
        }
        // Asks each box to be redrawn after the state changes.
        acs_bluetooth_cardreader.invalidate();
        usb_cardreader.invalidate();
        bluetooth_cardreader.invalidate();
        renvirel_front.invalidate();
        renvirel_tachograph.invalidate();
        myLog("usb_cardreader:" + usb_cardreader.isChecked() + " acs_bluetooth_cardreader:" + acs_bluetooth_cardreader.isChecked() + " bluetooth_cardreader:" + bluetooth_cardreader.isChecked() + " renvirel_front:" + renvirel_front.isChecked() + " renvirel_tachograph:" + renvirel_tachograph.isChecked());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action_settings item is consumed with no further action; other items go to the
        // superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the checked selection into LGlobalData, shows a progress dialog and finishes with the
     * device name as the result. Without a DataBase the globals are left untouched, and the result
     * carries the previous type.
     */
    public void saveandclose(final View view) {
        if (LGlobalData.DataBase != null) {
            final CheckBox bluetooth_cardreader = (CheckBox) findViewById(R.id.bluetooth_cardreader);
            final CheckBox acs_bluetooth_cardreader = (CheckBox) findViewById(R.id.renvirel_acs_bluetooth);
            final CheckBox usb_cardreader = (CheckBox) findViewById(R.id.usb_cardreader);
            final CheckBox renvirel_front = (CheckBox) findViewById(R.id.renvirel_front);
            final CheckBox renvirel_tachograph = (CheckBox) findViewById(R.id.renvirel_tachograph);

            // macAddress and bluetoothDeviceName stay null unless a device was picked during this
            // visit, and they are copied only then.
            if (bluetooth_cardreader.isChecked()) {
                // The Bluetooth reader type is saved even when no device was picked during this
                // visit, keeping the previous address and name.
                LGlobalData.device = CDevice_types.bluetooth;
                if (device != null) {
                    LGlobalData.usablecradreadermacaddress = macAddress;
                    LGlobalData.usablecradreadername = bluetoothDeviceName;
                }
            } else if (acs_bluetooth_cardreader.isChecked()) {
                // Unlike the other branches, the acs type itself is saved only if a device was
                // picked. Otherwise the previously saved type stays.
                if(device != null) {
                    LGlobalData.device = CDevice_types.acs_bluetooth;
                    LGlobalData.BluetoothMacAddress = macAddress;
                    LGlobalData.usablecradreadermacaddress = macAddress;
                    LGlobalData.usablecradreadername = bluetoothDeviceName;
                }
            } else if (usb_cardreader.isChecked()) {
                LGlobalData.device = CDevice_types.usb;
            } else if (renvirel_front.isChecked()) {
                // The front box is always saved as front005, never front.
                LGlobalData.device = CDevice_types.front005;
                if (device != null) {
                    LGlobalData.BluetoothMacAddress = macAddress;
                    LGlobalData.usablecradreadermacaddress = macAddress;
                    LGlobalData.usablecradreadername = bluetoothDeviceName;
                }
            } else if (renvirel_tachograph.isChecked()) {
                LGlobalData.device = CDevice_types.tachograph_bluetooth;
                if (device != null) {
                    LGlobalData.BluetoothMacAddress = macAddress;
                    LGlobalData.usablecradreadermacaddress = macAddress;
                    LGlobalData.usablecradreadername = bluetoothDeviceName;
                }
            }
        }
        LAccessories.showProgressDialog(context);
        myLog("saveandclose device = " + LGlobalData.device.name());
        Intent returnIntent = new Intent();
        // The result's "message" extra holds the saved type's enum name, for example "usb".
        returnIntent.putExtra("message", LGlobalData.device.name());
        setResult(RESULT_OK, returnIntent);
        // finish() leads to onDestroy, which restarts the devices and closes the progress dialog
        // shown above.
        finish();

    }

    /**
     * The View passed in must be a CheckBox, or the cast throws ClassCastException. The state is
     * stored as "TRUE"/"FALSE" under "enabled3G". The global is updated even when there is no
     * DataBase.
     */
    public void changestatementofusemobilinternet(View view) {
        if (LGlobalData.DataBase != null)
            LGlobalData.DataBase.ReplaceSettings("enabled3G", BooleanToString(((CheckBox) view).isChecked()));
        LGlobalData.enabled3G = ((CheckBox) view).isChecked();
    }

    /**
     * Same pattern as the mobile-internet option, under the key "FrequentlyNotification".
     */
    public void changestatementoffrequentlynotification(View view) {
        if (LGlobalData.DataBase != null)
            LGlobalData.DataBase.ReplaceSettings("FrequentlyNotification", BooleanToString(((CheckBox) view).isChecked()));
        LGlobalData.FrequentlyNotification = ((CheckBox) view).isChecked();
    }

    /**
     * removeBond is not part of the public BluetoothDevice API, so it is looked up and invoked by
     * reflection. Any failure, such as a missing method or an invocation error, is printed and
     * swallowed.
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects uninterestingdevicestimer to be non-null. It is cancelled and cleared before pairing
     * starts.
     */
    private void finishcollectunintesetingdevices() {
        uninterestingdevicestimer.cancel();
        uninterestingdevicestimer = null;
        Devicepairing();
    }

    private void Devicepairing() {
        // getDefaultAdapter returns null when the hardware has no Bluetooth.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            BluetoothAdapterIsNotSupported();
        }
    }

    private void BluetoothAdapterIsNotSupported() {
    }

    /**
     * Devices are matched by their address, not by object identity. A null list means
     * nothing is uninteresting.
     */
    private boolean IsUnintrestingBluetoothDevices(final BluetoothDevice device) {
        if (uninterestingBlueToothDevice == null)
            return false;
        for (int i = 0; i < uninterestingBlueToothDevice.size(); i++) {
            // Compares hardware address strings, so two BluetoothDevice objects for the same
            // address count as equal.
            if (uninterestingBlueToothDevice.get(i).device.getAddress().equals(device.getAddress())) {
                return true;
            }
        }
        return false;
    }

    private void StopDevices() {
        sendingmessagetoservive(CGlobalHandlerTypes.StopDevices);
    }

    private void StartDevice() {
        myLoge("StartDevice = " + LGlobalData.device.name());
        sendingmessagetoservive(CGlobalHandlerTypes.StartDevice);
    }

    private void sendingmessagetoservive(CGlobalHandlerTypes handlerTypes) {
        // With no service handler registered, the request is dropped silently.
        if (CGlobalDatas.handlerMyService == null)
            return;
        // Both what and arg1 carry the enum's ordinal. Reordering CGlobalHandlerTypes constants
        // therefore changes the number sent.
        final android.os.Message message = android.os.Message.obtain(null, handlerTypes.ordinal());
        message.arg1 = handlerTypes.ordinal();
        CGlobalDatas.handlerMyService.sendMessage(message);
        myLog("message has been sent");
    }

    /**
     * Logs at error level under the given tag, only in debug builds.
     */
    private static void myLoge(final String group, final String str) {
        if (debug)
            Log.e(group, str);
    }

    private static void myLoge(final String str) {
        if (debug)
            myLoge(group, str);
    }

    /**
     * Debug only: writes through LAccessories.myLog and also to the error log.
     */
    private static void myLog(final String group, final String str) {
        if (debug) {
            LAccessories.myLog(group, str);
            myLoge(group, str);
        }
    }

    private static void myLog(final String str) {
        if (debug)
            myLog(group, str);
    }

    /**
     * Produces the upper-case "TRUE"/"FALSE" strings that the settings handlers store.
     */
    private String BooleanToString(boolean bool) {
        if (bool)
            return "TRUE";
        return "FALSE";
    }
}
