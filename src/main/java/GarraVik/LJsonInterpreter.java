/*
 * Holds the status fields of one server JSON reply and decodes specific reply payloads: the last
 * read time of the current vehicle unit, a version string, and a firmware package. The firmware's
 * base64 body is checked against an MD5 hash before it is decoded. The JSONObject constructor
 * fills errorcode, errormsg and processed, which LSendHttp reads after each upload, while the
 * no-argument constructor leaves them at 0, empty and 0. DecoderVehicleData reads and writes
 * shared state in LGlobalData, so its result depends on the vehicle id set there beforehand. The
 * logging helpers do nothing unless the static debug flag is true.
 */
package GarraVik;

import CalleTec.LGlobalData;

import android.util.Base64;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LJsonInterpreter {
    static Boolean debug =false ;
    static String group = "MJsonInterpreter";
    public int errorcode =0;
    public String errormsg="";
    public int processed =0;
    /**
     * Missing keys fall back to 0, empty and 0, and a server errormsg of "0" becomes "Undefined
     * error". The opt getters don't throw, so the catch only logs cases such as a null jsonObject,
     * leaving the defaults in place.
     */
    public LJsonInterpreter (JSONObject jsonObject)
    {
        try
        {
            errorcode = jsonObject.optInt("errorcode", 0);
            errormsg = jsonObject.optString("errormsg", "");
            if (errormsg.equals("0"))
                errormsg = "Undefined error";
            processed = jsonObject.optInt("processed", 0);
        }catch (Exception e)
        {
            LAccessories.myLogError(group,"Exception="+e.getLocalizedMessage());
        }
    }
    public LJsonInterpreter (){

    }

    /**
     * Returns null when no vehicle id is set globally, or when the text isn't valid JSON, which
     * also clears LGlobalData.expires_at. Only when vehicle_id matches LGlobalData.VehicleId after
     * trimming is last_read_time parsed and stored. Otherwise the previously stored date is
     * returned unchanged, so a reply for another vehicle yields the old value.
     */
    public Calendar DecoderVehicleData (String Json)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(Json);
            String VehicleId = jsonObject.optString("vehicle_id");
            if (LGlobalData.VehicleId==null)
                return null;

            if (VehicleId.trim().equals(LGlobalData.VehicleId.trim()))
            {
                LGlobalData.VehicleUnitLastReadDate = JsonStringTodate(jsonObject.optString("last_read_time"));
                myLog( "LGlobalData.VehicleUnitLastReadDate = " + LAccessories.DatetoyyyyMMdd(LGlobalData.VehicleUnitLastReadDate));
            }
            myLog( " LGlobalData.VehicleUnitLastReadData = " + LAccessories.DatetoyyyyMMddHHmmss(LGlobalData.VehicleUnitLastReadDate));
            jsonObject.optInt("error-code", 0);
            return LGlobalData.VehicleUnitLastReadDate;

        } catch (JSONException e)
        {
            LAccessories.myLogError(group, "1.DecoderVehicleData exception = " + e.getMessage());
            LGlobalData.expires_at =null;
        } catch (Exception e)
        {
            LAccessories.myLogError(group, "2.DecoderVehicleData exception = " + e.getMessage());
        }

        return null;
    }

    private Calendar JsonStringTodate(String str)
    {
        return LAccessories.StringToUTCCalendar(str);
    }

    /**
     * Blank input and invalid JSON give null, while valid JSON without a version key gives an
     * empty string. A null argument throws from trim before the try is entered.
     */
    public String JsonNewVersionDecode (String Json)
    {
        String version="";
        if (Json.trim().equals(""))
            return null;
        try {
            JSONObject jsonObject = new JSONObject(Json);
            version = jsonObject.optString("version", "");
            return version;
        } catch (JSONException e) {
            LAccessories.myLogError(group, "JsonNewVersionDecode exception = " + e.getMessage());
        }
        return null;
    }


    /**
     * The hash must equal the lowercase hex MD5 of the base64 text itself, not of the decoded
     * bytes. On a mismatch, blank input or invalid JSON the result is null, so no partial record
     * escapes. Only JSONException is caught, so a base64 decoding failure propagates to the
     * caller.
     */
    public LFirmwareStr JsonNewProgramVersionDecode (String Json)
    {
        if (Json.trim().equals(""))
            return null;

        try {
            JSONObject jsonObject = new JSONObject(Json);
            LFirmwareStr rec = new LFirmwareStr();
            rec.version = jsonObject.optString("version", "");
            rec.device_type = jsonObject.optString("device_type", "");
            String firmware = jsonObject.optString("firmware", "");
            String hash = jsonObject.optString("hash", "");
            String md5 = MD5(firmware);

            if (hash.equals(md5))
            {
                //decode string to data
                rec.data = Base64.decode(firmware, android.util.Base64.DEFAULT);
                myLog("data size = "+rec.data.length);
                return rec;
            }
        } catch (JSONException e) {
            LAccessories.myLogError(group, "JsonNewProgramVersionDecode exception = " + e.getMessage());
        }
        return null;

    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * digits. It returns null if MD5 is unavailable, and then the comparison with hash fails.
     */
    private static String MD5(String md5)
    {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing in 0x100 forces three hex digits, so substring(1,3) keeps two with a
                // leading zero: byte 0x0A becomes 0x10A, then "10a", then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            LAccessories.myLogError(group, "MD5 Exception = " + e.getLocalizedMessage());
        }
        return null;
    }

    private static void myLoge(String str)
    {
        if (debug)
        {
            myLoge(group,str);
        }
    }
    private static void myLoge(String TAG, String str)
    {
        if (debug)
        {
            Log.e(TAG, str);
        }
    }
    /**
     * Writes to both the Android error log and LAccessories, but only while debug is true; debug
     * starts as false in this class.
     */
    private static void myLog(String str)
    {
        if (debug)
        {
            myLoge(group,str);
            LAccessories.myLog(group,str);
        }
    }
    private static void myLog(String TAG, String str)
    {
        if (debug)
        {
            Log.e(TAG, str);
            LAccessories.myLog(TAG,str);
        }
    }
}
