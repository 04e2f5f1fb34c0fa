/*
 * Holds a driver's company, card id, names, language code and token as parsed from a JSON object,
 * with company_id -1 and each string null when a key is absent.
 */
package eu.renvirel.stygy.commonlibrary.IMI;

import org.json.JSONObject;

public class Driver_TokenStr {
    public int company_id=-1;//: number;
    public String company_name=null;//: string;
    public String driver_card_id=null;//: string;
    public String driver_first_name=null;//: string;
    public String driver_last_name =null;//: string;
    public String native_language_code=null;//: string;
    public String token = null;//: string;

    public Driver_TokenStr() {
    }
    /**
     * Only the JSONObject constructor can throw here, because the opt calls return fallbacks
     * instead of throwing. So if json_request is null or not valid JSON, the exception is
     * swallowed before any field is set, and every field keeps its initial value.
     */
    public Driver_TokenStr(String json_request) {
        try {
            JSONObject json = new JSONObject(json_request);
            company_id =json.optInt("company_id",-1);
            company_name=json.optString("company_name",null)  ;
            driver_card_id=json.optString("driver_card_id",null);
            driver_first_name=json.optString("driver_first_name",null);
            driver_last_name =json.optString("driver_last_name",null);
            native_language_code=json.optString("native_language_code",null);
            token = json.optString("token",null);
        } catch (Exception ex) {
        }
    }
}
