/*
 * Holds a driver's login input, normalizes it on construction and turns it into the JSON body of a
 * login request tagged with a terminal id.
 */
package eu.renvirel.stygy.commonlibrary.Minimumwage;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverLoginStr {

    public String driving_license_number= null;
    public String birthday_password= null;
    public Calendar   birthday= null;
    public String numberplate= null;

    public DriverLoginStr() {

    }

    public DriverLoginStr(String driving_license_number, String birthday_password, String numberplate)
    {

        // Example: " ab 12 3" becomes "AB123".
        this.driving_license_number=driving_license_number.toUpperCase().trim().replace(" ","");
        this.birthday_password=birthday_password.replace(" ","");
        if(birthday_password!=null) {
            // birthday_password is expected in yyyyMMdd form
            if (this.birthday_password.length() == 8) {
                String tmpyy = this.birthday_password.substring(0, 4);
                String tmpMM = this.birthday_password.substring(4, 6);
                String tmpdd = this.birthday_password.substring(6, 8);
                this.birthday = CAccessories.ToCalendar(Integer.parseInt(tmpyy), Integer.parseInt(tmpMM), Integer.parseInt(tmpdd));
            }
        }
        this.numberplate=numberplate.toUpperCase().replace(" ","");
    }

   public String getRequest(String terminal_id)
    {
        // Returns null until all three login fields are set, as happens after the no-argument
        // constructor. The birthday goes out as the digit string, not as the parsed Calendar.
        if(driving_license_number==null)return null;
        if(birthday_password==null)return null;
        if(numberplate==null)return null;
        JSONObject json=null;
        try {
         json=new JSONObject();
         json.put("terminal_id",terminal_id);
         json.put("driving_license_number",this.driving_license_number);
         json.put("birthday",this.birthday_password);
         json.put("numberplate",this.numberplate);
         json.put("all_companies",true);
        } catch (JSONException e) {
          Log.e("getRequest",e.getMessage());
            return null;
        }

        return json.toString();
    }

}
