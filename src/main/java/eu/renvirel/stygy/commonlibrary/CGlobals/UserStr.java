/*
 * Builds a user record from a JSON string: card_id comes from the top level and every other field
 * from the nested "user" object, with names first-letter capitalised in the default locale. A
 * JSONException is caught and printed, so a failed parse keeps the fields filled so far and
 * defaults for the rest.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

import eu.renvirel.stygy.commonlibrary.CAccessories;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStr {
    public String name = null;

    public String card_id = null;

    public String email = null;
    public int is_active = -1;
    public String username = null;
    public String transl_langs = null;
    public String first_name = null;
    public String last_name = null;
    public String imei = null;
    public String locale = null;
    public Calendar purchaseTime = null;

    public UserStr(String userString){

        try {
            JSONObject json = new JSONObject(userString);

            card_id = json.optString("card_id", null);
            // getJSONObject throws when "user" is missing or not an object, so card_id may be set
            // while every user field keeps its default.
            JSONObject json2 = json.getJSONObject("user");

            // Read as Unix seconds. When the key is absent, the fallback is now minus one day in
            // UTC, with its milliseconds divided by 1000.
            purchaseTime = CAccessories.UnixTimestampToCalendar(json2.optLong("purchaseTime", CAccessories.CalendarNowUTCAddDays(-1).getTimeInMillis() / 1000L));

            name = json2.optString("name",null);

            if(name != null){
                name = CAccessories.onlyFirstCharacterCapitalise(name, Locale.getDefault());

            }

            email = json2.optString("email",null);
            is_active = json2.optInt("is_active",-1);

            username = json2.optString("username",null);
            transl_langs = json2.optString("transl_langs",null);
            first_name = json2.optString("first_name",null);
            last_name = json2.optString("last_name",null);
            imei = json2.optString("imei",null);

            locale = json2.optString("locale",null);

            if(first_name != null){
                first_name = CAccessories.onlyFirstCharacterCapitalise(first_name, Locale.getDefault());

            }
            if(last_name != null){
                last_name = CAccessories.onlyFirstCharacterCapitalise(last_name, Locale.getDefault());

            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }
}
