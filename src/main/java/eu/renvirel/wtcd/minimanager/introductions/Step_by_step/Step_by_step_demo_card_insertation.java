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
 * Step of Step_by_step_introduce that asks the driver to insert the card. It only shows its
 * layout; the host sets the header text and moves on when the card reading starts.
 */
public class Step_by_step_demo_card_insertation extends Fragment {

    Boolean debug = CGlobalDatas.Debug_version;
    String group = "Step_by_step_demo_card_insertation";

    public Step_by_step_demo_card_insertation() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myLog("onCreateView");
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_step_by_step_demo_card_insertation, container, false);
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
