package eu.renvirel.wtcd.minimanager.introductions.Step_by_step;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

/**
 * Step of Step_by_step_introduce shown after a successful registration, while the driver unplugs
 * the card reader and plugs it in again. It only shows its layout; the host speaks the request, and
 * its next step replaces this fragment.
 */
public class Step_by_step_wait_usb_device_remove_and_insert_again extends Fragment {

    Boolean debug = CGlobalDatas.Debug_version;
    String group = "Step_by_step_wait_usb_device_remove_and_insert_again";

    public Step_by_step_wait_usb_device_remove_and_insert_again() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myLog("onCreateView");
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_step_by_step_wait_usb_device_remove_and_insert_again, container, false);
    }

    ////////////////////////////////////////////////////
    ///////////// logs /////////////////////
    ////////////////////////////////////////////////////
    private void myLoge(String group, String msg) {
        if (debug) {
            Log.e(group, msg);
        }
    }

    private void myLog(String msg) {
        if (debug) {
            LAccessories.myLog(group, msg);
            myLoge(group, msg);
        }
    }

}
