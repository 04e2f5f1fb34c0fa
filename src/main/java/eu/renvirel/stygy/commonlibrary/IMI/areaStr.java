package eu.renvirel.stygy.commonlibrary.IMI;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;

import org.json.JSONObject;

public class areaStr{

    String posting="Posting";
     Boolean debug=true;



    public String country_code = null;
    public String language_code = null;// string;

    /**
     * json_data must not be null. Absent keys leave both codes null. While debug is true, each
     * construction logs both codes.
     */
    public areaStr(JSONObject json_data) {


        country_code = json_data.optString("country_code", null);
        language_code = json_data.optString("language_code", null);
        myLog("country_code:"+country_code +" ; language_code:"+language_code);
    }

    /**
     * Output a debug string to the exception debuger error stream
     *
     * @param message - the string to output
     */
    private void myLoge(String message) {
        if (!debug) return;
        myLoge(posting, message);
    }

    /**
     * Output a debug string to the output debuger stream
     *
     * @param message - the string to output
     */
    private void myLog(String message) {
        // The message goes out twice: through Log.e under the Posting tag, and through
        // CAccessories.myLog.
        if (!debug) return;
        myLoge(posting, message);
        CAccessories.myLog(posting, message);
    }
    /**
     * Output a debug string to the exception debuger error stream
     *
     * @param tag     - the error
     * @param message - the string to output
     */
    private void myLoge(String tag, String message) {
        // Every log call in this class ends here and is silenced when debug is false.
        if (!debug) return;
        Log.e(tag, message);
    }
}
