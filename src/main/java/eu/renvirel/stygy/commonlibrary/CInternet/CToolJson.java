package eu.renvirel.stygy.commonlibrary.CInternet;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request bodies of the common library for the back end, built as JSON strings the way MToolJson
 * and LCreateJson build theirs (the terminal is named by terminal_id), and the firmware holder
 * that ManageDataBase saves. The card-reader service sends the terminal check and the YouTube
 * switcher request with them.
 */
public class CToolJson {

    static String group = "CToolJson";
    static Boolean debug = CGlobalDatas.Debug_version;

    /**
     * Request of api/terminal-check: has this terminal joined a company. The answer carries only
     * the error code that CJsonInterpreter reads.
     */
    public static String join_to_companyJson(String IMEI) {
        myLog("join_to_companyJson");
        JSONObject json = new JSONObject();
        try {
            json.put("terminal_id", IMEI);
        } catch (JSONException e) {
            CAccessories.myLogError(group, "join_to_companyJson JSONException = " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Request of api/youtube-switcher for the card-reader program's videos. The answer's results
     * (name, link, language) are decoded by MToolJson.DecodeYoutubeSwitcher and saved with the
     * type "Cardreader".
     */
    public static String getYoutubeSwitcherCardreader() {
        myLog("getYoutubeSwitcherCardreader");
        JSONObject json = new JSONObject();
        try {
            json.put("type", "Cardreader");
        } catch (JSONException e) {
            CAccessories.myLogError(group, "getYoutubeSwitcherCardreader JSONException = " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * A firmware image: version and device type as text, and data that stays null until it is set.
     */
    public static class FirmwareStr {
        public String version = "";
        public String device_type = "";
        public byte[] data = null;
    }

    private static void myLog(String content) {
        if (debug) {
            Log.e(group, content);
            CAccessories.myLog(group, content);
        }
    }
}
