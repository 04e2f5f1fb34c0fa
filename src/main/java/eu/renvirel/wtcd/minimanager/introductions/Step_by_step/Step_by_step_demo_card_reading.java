package eu.renvirel.wtcd.minimanager.introductions.Step_by_step;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

/**
 * Demonstration step of the card reading. It uses the layout of Step_by_step_card_reading, but no
 * reader sends positions in the demo, so its progress bar only runs without a value until the host
 * moves on to the upload demo.
 */
public class Step_by_step_demo_card_reading extends Fragment {

    Boolean debug = CGlobalDatas.Debug_version;
    String group = "Step_by_step_demo_card_reading";

    public Step_by_step_demo_card_reading() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myLog("onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_step_by_step_card_reading, container, false);
        try {
            ProgressBar Progressbar = ((ProgressBar) view.findViewById(R.id.step_by_step_usbproressbar));
            Progressbar.setIndeterminate(true);
        } catch (Exception e) {

        }
        return view;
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
