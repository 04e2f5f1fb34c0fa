/*
 * Parses a driver login response into company and driver fields. It accepts either raw JSON text
 * or an already parsed object whose error code and message the caller supplies. A nonzero error
 * code is mapped to a CJsonErrors value, posted to the given Handler, and ends parsing. Fields
 * left unfilled keep their defaults: -1 for company_id and nation, null for the strings.
 */
package eu.renvirel.stygy.commonlibrary.Minimumwage;

import android.os.Handler;
import android.os.Message;

import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors;

import org.json.JSONException;
import org.json.JSONObject;

public class Driver_to_CompanyStr {
    //{"error_code":0,"error_message":"Sikeres lekérdezés!","company":{"id":null,"name":null,"nation":null},"driver":{"id":null,"first_name":null,"last_name":null}}

    public int error_code=0;
    public String error_message=null;

    public int company_id=-1;
    public String company_name=null;
    public String company_timezone=null;
    public int nation=-1;

    public String numberplate=null;

    public String driver_id=null;
    public String driver_first_name=null;
    public String driver_last_name=null;

    /**
     * Set only as the last step of a complete parse, so a non-null value means both the company
     * and the driver objects were read.
     */
    public DriverLoginStr driverLogin=null;

    public Driver_to_CompanyStr() {
    }

    public Driver_to_CompanyStr(String jsonstr, DriverLoginStr driverLogin,Handler mHandler)
    {

        if(jsonstr==null)return;
        if(driverLogin==null)return;
        // The plate is copied from the login before parsing, so it is set even when the response
        // carries an error.
        this.numberplate=driverLogin.numberplate;
        try {

            JSONObject json = new JSONObject(jsonstr);
            // A missing error_code counts as 0, meaning success.
            error_code=json.optInt("error_code",0);
            error_message= json.optString("error_message","");
            if(error_code!=0){
                CJsonErrors cJsonErrors = CJsonErrors.GetValue(error_code);
                sendmessagetoservicehandler(mHandler, CGlobalHandlerTypes.jsonErrors,cJsonErrors);
                return;
            }
            // getJSONObject throws when company or driver is absent. The empty catch then leaves
            // the remaining fields at their defaults and driverLogin null.
            JSONObject jsoncompany = json.getJSONObject("company");

            this.company_id         =  jsoncompany.optInt("id",-1);
            // The isNull test turns a JSON null into a Java null, since optString would otherwise
            // return the text "null".
            this.company_name       =  jsoncompany.isNull("name") ? null : jsoncompany.optString("name",null);
            this.company_timezone   =  jsoncompany.isNull("timezone") ? null : jsoncompany.optString("timezone",null);
            this.nation             =  jsoncompany.optInt("nation",-1);

            JSONObject jsondriver = json.getJSONObject("driver");

            this.driver_id               =  jsondriver.isNull("id") ? null : jsondriver.optString("id",null);
            this.driver_first_name       =  jsondriver.isNull("first_name") ? null : jsondriver.optString("first_name",null);
            this.driver_last_name        =  jsondriver.isNull("last_name") ? null : jsondriver.optString("last_name",null);

            this.driverLogin=driverLogin;

        } catch (JSONException e) {

        }

    }
    public Driver_to_CompanyStr(JSONObject json,int error_code,String error_message, DriverLoginStr driverLogin,Handler mHandler)
    {

        if(json==null)return;
        if(driverLogin==null)return;
        this.numberplate=driverLogin.numberplate;
        try {


            this.error_code=error_code;
            this.error_message=error_message;
            // Handled the same way as in the string constructor, except that the code and message
            // come from the caller rather than from json.
            if(error_code!=0){
                CJsonErrors cJsonErrors = CJsonErrors.GetValue(error_code);
                sendmessagetoservicehandler(mHandler, CGlobalHandlerTypes.jsonErrors,cJsonErrors);
                return;
            }

            JSONObject jsoncompany = json.getJSONObject("company");

            this.company_id         =  jsoncompany.optInt("id",-1);
            this.company_name       =  jsoncompany.isNull("name") ? null : jsoncompany.optString("name",null);
            this.company_timezone   =  jsoncompany.isNull("timezone") ? null : jsoncompany.optString("timezone",null);
            this.nation             =  jsoncompany.optInt("nation",-1);

            JSONObject jsondriver = json.getJSONObject("driver");

            this.driver_id               =  jsondriver.isNull("id") ? null : jsondriver.optString("id",null);
            this.driver_first_name       =  jsondriver.isNull("first_name") ? null : jsondriver.optString("first_name",null);
            this.driver_last_name        =  jsondriver.isNull("last_name") ? null : jsondriver.optString("last_name",null);

            this.driverLogin=driverLogin;



        } catch (JSONException e) {

        }

    }
    private void sendmessagetoservicehandler(Handler mHandler, CGlobalHandlerTypes what,CJsonErrors cJsonErrors)
    {

        // With no handler the error is not reported, but error_code and error_message still hold
        // it.
        if(  mHandler==null)  return;

        // The Message is obtained without a target; sendMessage on mHandler sets it. obj carries
        // the CJsonErrors value to the receiver.
        Message mesg= Message.obtain(null, what.ordinal());
        mesg.what=what.ordinal();
        mesg.obj=cJsonErrors;
        mHandler.sendMessage(mesg);

    }
}
