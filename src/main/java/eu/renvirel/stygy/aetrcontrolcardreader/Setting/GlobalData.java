/*
 * Holds static visibility flags and a warning text. ResetGlobalData recomputes the button
 * visibility from two version values in LGlobalData and hides the warning and the progress bar.
 */
package eu.renvirel.stygy.aetrcontrolcardreader.Setting;

import CalleTec.LGlobalData;

import android.view.View;

public class GlobalData {

    public static int buttonVisible = View.INVISIBLE;
    public static int warningVisible = View.INVISIBLE;
    public static String warningText = "";
    public static int progressBarVisible = View.INVISIBLE;


    public static void ResetGlobalData()
    {
        // String.compareTo is lexicographic: "1.9" sorts after "1.10" because '9' > '1'. The
        // button is shown only when the module version sorts lower.
        if(LGlobalData.BluetoothModuleSoftwareVersionNumber != null
                && LGlobalData.BluetoothModuleSoftwareVersionNumber.compareTo(LGlobalData.Downloaded_firmware_version) < 0)
        {
            buttonVisible = View.VISIBLE;
        }
        else
        {
            buttonVisible = View.INVISIBLE;
        }
        warningVisible = View.INVISIBLE;
        warningText = "";
        progressBarVisible  = View.INVISIBLE;
    }
}
