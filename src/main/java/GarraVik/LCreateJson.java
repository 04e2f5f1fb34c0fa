/*
 * Builds the JSON request bodies, returned as strings, for server commands. These cover DDD file
 * upload, subscription, firmware version and download, vehicle data, product lookup, parking
 * places, geocoding, web shop users and orders, driver-company checks and tax number lookup. Most
 * builders read identifiers from LGlobalData. GetRequested_by picks the device identifier sent as
 * terminal, imei or requested_by. The DDD upload path records failures in error and EncodingError
 * and returns an empty string. The other builders log a JSONException and return whatever keys
 * were already added.
 */
package GarraVik;

import LDatabase.LDddDataStr;

import CalleTec.LGlobalData;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobals.DestinationStr;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.CountriesAndCodes;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.ItemStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.WebShopUserStr;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCreateJson {

    /**
     * Hold the last upload failure message and a failure count. They are reset at the start of
     * each byte-array upload.
     */
    public String EncodingError = "";
    public int error = 0;
    /**
     * Always false here, so every myLog and myLoge call in this class produces no output.
     */
    Boolean debug = false;
    String group = "CreateJson";

    public LCreateJson() {
        EncodingError = "";
        error = 0;
    }

    /**
     * Decompresses the stored file back to its original size and builds the name from FileName, a
     * dot and Extension, so "card" and "ddd" give "card.ddd". A decompression IOException sets
     * error to -1 and returns "".
     */
    public String UploadDddJson(LDddDataStr DddDataStr, String CardNumber) {

        try {
            return UploadDddJson(CCompressData.DecompessData(DddDataStr.file, DddDataStr.OriginalFileSize), DddDataStr.FileName.concat(".").concat(DddDataStr.Extension), CardNumber);
        } catch (IOException e) {
            error = -1;
            EncodingError = e.getMessage();
            LAccessories.myLogError(group, "UploadDddJson EncodingError = " + EncodingError);
            return "";
        }
    }

    /**
     * requested_by is the card reader MAC when it is not blank. Otherwise it is the identifier
     * from GetRequested_by, which is also always sent as terminal_id.
     */
    public String UploadDddJson(byte[] filedata, String FileName, String CardNumber) {

        String IMEI = GetRequested_by();
        String usablecradreadermacaddress = LGlobalData.usablecradreadermacaddress;
        // Trimming makes a whitespace-only address count as empty.
        if (usablecradreadermacaddress.trim().equals("")) usablecradreadermacaddress = IMEI;

        myLog("CardNumber = " + CardNumber + " Filename = " + FileName + " reuqted_by = " + usablecradreadermacaddress);

        EncodingError = "";
        error = 0;

        String encodedDDDfile = "";
        try {
            // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the JSON
            // string value.
            encodedDDDfile = Base64.encodeToString(filedata, Base64.NO_WRAP);
        } catch (Exception e) {
            LAccessories.myLogError("UploadDdd", "encodedDDDfile Exception=" + e.getLocalizedMessage());
            EncodingError = e.getLocalizedMessage();
            error++;
            myLoge("abort 1");
            return "";
        }

        // An empty byte array encodes to an empty string. The method then returns "" while error
        // stays 0, so an empty result alone does not mean a failure was recorded.
        if (encodedDDDfile.length() <= 0) {
            return "";
        } else {

            try {
                JSONObject jsonobj = new JSONObject();

                jsonobj.put("terminal_id", IMEI);
                jsonobj.put("driver_id", CardNumber);
                jsonobj.put("filename", FileName);  //The file name which will be upload.
                jsonobj.put("filedata", encodedDDDfile); // The file has to be converted to base64, then to string
                jsonobj.put("requested_by", usablecradreadermacaddress); // card reader MAC address, or the terminal id if there is none
                return jsonobj.toString();
            } catch (JSONException e) {
                LAccessories.myLogError("UploadDdd", "JSONException=" + e.getLocalizedMessage());
                EncodingError = e.getLocalizedMessage();
                error++;
                myLoge("abort  2");
                return "";
            }
        }
    }

    /**
     * Any JSONException is only logged, and the returned string holds whichever keys were put
     * before it. The other Command builders below follow the same pattern.
     */
    public String CommandSubscriptionRequest(String CardNumber, String productionnumber) {
        myLog("CommandSubscriptionRequest");
        JSONObject jsonobj = new JSONObject();

        try {
            jsonobj.put("product", productionnumber);
            jsonobj.put("driver_id", CardNumber);
            jsonobj.put("requested_by", GetRequested_by());
        } catch (JSONException e) {
            LAccessories.myLogError(group, "CommandSubscriptionRequest JSONException = " + e.getMessage());
        }
        return jsonobj.toString();
    }

    /**
     * Chooses the identifier in this order. First, the Bluetooth MAC on a front device when it is
     * not blank. Next, the cached LGlobalData.IMEI. Then the telephony IMEI, when READ_PHONE_STATE
     * is granted. Last, android_id. The value read from telephony is not stored back into
     * LGlobalData.IMEI, so each call without a cached IMEI queries again.
     */
    public String GetRequested_by() {
        String IMEI = null;

        if (LGlobalData.device.equals(CDevice_types.front) && !LGlobalData.BluetoothMacAddress.trim().equals("")) {
            IMEI = LGlobalData.BluetoothMacAddress;
            return IMEI;
        }
        if (LGlobalData.IMEI != null) {
            IMEI = LGlobalData.IMEI;
            return IMEI;
        }
        TelephonyManager telephonyManager = (TelephonyManager) LGlobalData.context.getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony identifier calls require this permission, so they are attempted only when
        // it is granted. Otherwise the method falls through to android_id.
        int readPhoneStatePermission = ContextCompat.checkSelfPermission(LGlobalData.context, Manifest.permission.READ_PHONE_STATE);
        if (readPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
            try {
                // getImei exists from API 26 (Android O). Earlier versions only provide
                // getDeviceId.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    IMEI = telephonyManager.getImei();
                } else {
                    IMEI = telephonyManager.getDeviceId();
                }
            } catch (SecurityException e) {
                LAccessories.myLogError(group, "GetRequested_by SecurityException = " + e.getMessage());
                IMEI = null;
            }
        }
        // This catches a denied permission, a SecurityException or a null result from telephony.
        if (IMEI == null) {
            IMEI = LGlobalData.android_id;
        }
        myLog("UploadDdd", "IMEI=" + IMEI);
        return IMEI;
    }

    /**
     * FrimwareType is sent as both product and device_type. The Bluetooth MAC serves as card_id,
     * and stability is always "stable".
     */
    public String CommandVersionNumberRequest() {
        myLog("CommandVersionNumberRequest");
        JSONObject jsonobj = new JSONObject();

        try {
            jsonobj.put("card_id", LGlobalData.BluetoothMacAddress);
            jsonobj.put("product", LGlobalData.FrimwareType);
            jsonobj.put("current_version", LGlobalData.BluetoothModuleSoftwareVersionNumber);
            jsonobj.put("device_type", LGlobalData.FrimwareType);
            jsonobj.put("stability", "stable");
        } catch (JSONException e) {
            LAccessories.myLogError(group, "CommandVersionNumberRequest JSONException = " + e.getMessage());
        }
        return jsonobj.toString();
    }

    public String CommandGetVehicleUnitData(String VinNumber) {
        myLog("CommandGetVehicleUnitData");
        JSONObject jsonobj = new JSONObject();

        try {
            jsonobj.put("vehicle_id", VinNumber);
        } catch (JSONException e) {
            LAccessories.myLogError(group, "CommandGetVehicleUnitData JSONException = " + e.getMessage());
        }
        return jsonobj.toString();
    }

    public String CommandGetGetProduct(String IMEI) {
        myLog("CommandGetGetProduct");
        JSONObject jsonobj = new JSONObject();

        try {
            jsonobj.put("terminal_id", IMEI);
        } catch (JSONException e) {
            LAccessories.myLogError(group, "CommandGetGetProduct JSONException = " + e.getMessage());
        }
        return jsonobj.toString();
    }

    /**
     * from and to are each one-element arrays holding a {lon, lat} object taken from the
     * destination. distance, scope and deviation are copied as they are.
     */
    public String CommandGetParkingPlaces(String IMEI, String CardNumber, DestinationStr destination) {
        String usablecradreadermacaddress = LGlobalData.usablecradreadermacaddress;
        // A blank or whitespace-only reader address is normalised to an empty string for
        // requested_by.
        if (usablecradreadermacaddress.trim().equals(""))
            usablecradreadermacaddress = "";

        myLog("CommandGetParkingPlaces");
        JSONObject jsonobj = new JSONObject();

        try {
            JSONArray jsonArray = null;

            jsonobj.put("terminal_id", IMEI);
            jsonobj.put("driver_id", CardNumber);

            jsonArray = new JSONArray();
            jsonArray.put(Fromdestination(destination));
            jsonobj.put("from", jsonArray);

            jsonArray = new JSONArray();
            jsonArray.put(Todestination(destination));
            jsonobj.put("to", jsonArray);

            jsonobj.put("distance", destination.distance);

            jsonobj.put("scope", destination.scope);
            jsonobj.put("deviation", destination.deviation);
            jsonobj.put("requested_by", usablecradreadermacaddress);

        } catch (JSONException e) {
            LAccessories.myLogError(group, "CommandGetParkingPlaces JSONException = " + e.getMessage());
        }

        return jsonobj.toString();
    }

    /**
     * A JSONException is only printed. The object is returned with whatever coordinates were set.
     */
    private JSONObject Fromdestination(DestinationStr destination) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("lon", destination.fromlon);
            jsonobj.put("lat", destination.fromlat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobj;
    }

    private JSONObject Todestination(DestinationStr destination) {
        JSONObject jsonobj = new JSONObject();
        try {
            myLog("Todestination lon = " + destination.tolon);

            jsonobj.put("lon", destination.tolon);
            jsonobj.put("lat", destination.tolat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobj;
    }

    public String CommandGeGeocode(String IMEI, String searchaddres) {
        myLog("CommandGeGeocode");
        JSONObject jsonobj = new JSONObject();

        try {
            jsonobj.put("terminal_id", IMEI);
            jsonobj.put("place", searchaddres);
        } catch (JSONException e) {
            LAccessories.myLogError(group, "CommandGeGeocode JSONException = " + e.getMessage());
        }
        return jsonobj.toString();
    }

    public String CommandGetWebShopUser(String IMEI, String email) {
        myLog("CommandGetWebShopUser");
        JSONObject jsonobj = new JSONObject();

        try {
            jsonobj.put("terminal_id", IMEI);
            jsonobj.put("email", email);
        } catch (JSONException e) {
            LAccessories.myLogError(group, "CommandGetWebShopUser JSONException = " + e.getMessage());
        }
        return jsonobj.toString();
    }

    /**
     * Produces exactly the same terminal_id and email body as CommandGetWebShopUser.
     */
    public String CommandGetSubscriptionInfoFromWebshop(String IMEI, String email) {
        myLog("CommandGetWebShopUser");
        JSONObject jsonobj = new JSONObject();

        try {
            jsonobj.put("terminal_id", IMEI);
            jsonobj.put("email", email);

        } catch (JSONException e) {
            LAccessories.myLogError(group, "CommandGetWebShopUser JSONException = " + e.getMessage());
        }
        return jsonobj.toString();
    }

    /**
     * created_at is the current UTC time, formatted by CAccessories. Billing and shipping
     * countries are mapped by country_toWoocommerce_code and uppercased, currency is uppercased,
     * and payment_method is sent as its enum name. Each ordered item is serialised by jsonitem
     * into ordered_items.
     */
    public String CommandOrder(String IMEI, String email, WebShopUserStr webShopUser, ArrayList<ItemStr> items, String language) {
        myLog("CommandOrder");
        JSONObject jsonobj = new JSONObject();

        try {
            jsonobj.put("terminal_id", IMEI);
            jsonobj.put("email", email);

            jsonobj.put("created_at", CAccessories.DatetoyyyyMMddHHmmsstoDatabase(CAccessories.calendarnowUTC()));

            jsonobj.put("first_name", webShopUser.first_name);
            jsonobj.put("last_name", webShopUser.last_name);
            jsonobj.put("company_name", webShopUser.company);
            jsonobj.put("street_address", webShopUser.street_address);
            jsonobj.put("apartment_suite_unit", webShopUser.apartment_suite_unit);
            jsonobj.put("town", webShopUser.town);
            jsonobj.put("country", CountriesAndCodes.country_toWoocommerce_code(webShopUser.country).toUpperCase());
            jsonobj.put("zip_code", webShopUser.zip_code);
            jsonobj.put("phone_number", webShopUser.phone_number);
            // The tax number key is left out entirely when the value is null or blank, rather than
            // sent empty.
            if (webShopUser.community_tax_number != null && !webShopUser.community_tax_number.trim().equals(""))
                jsonobj.put("community_tax_number", webShopUser.community_tax_number);
            jsonobj.put("shipping_first_name", webShopUser.shipping_first_name);
            jsonobj.put("shipping_last_name", webShopUser.shipping_last_name);
            jsonobj.put("shipping_company_name", webShopUser.shipping_company);
            jsonobj.put("shipping_country", CountriesAndCodes.country_toWoocommerce_code(webShopUser.shipping_country).toUpperCase());
            jsonobj.put("shipping_street_address", webShopUser.shipping_street_address);
            jsonobj.put("shipping_town", webShopUser.shipping_town);
            jsonobj.put("shipping_zip_code", webShopUser.shipping_zip_code);
            jsonobj.put("shipping_order_notes", webShopUser.shipping_order_notes);
            jsonobj.put("language", language);
            jsonobj.put("currency", webShopUser.currency.toUpperCase());
            jsonobj.put("payment_method", webShopUser.payment_method.name());

            JSONArray jsonarr_parkingpalces = new JSONArray();
            for (int i = 0; i < items.size(); i++) {
                jsonarr_parkingpalces.put(jsonitem(items.get(i)));
            }
            jsonobj.put("ordered_items", jsonarr_parkingpalces);
        } catch (JSONException e) {
            LAccessories.myLogError(group, "CommandOrder JSONException = " + e.getMessage());
        }
        return jsonobj.toString();
    }

    /**
     * Serialises an item with its type as the enum name and no_month as period. It returns null if
     * any put fails.
     */
    private JSONObject jsonitem(ItemStr itemStr) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("itemtype", itemStr.itemtype.name());
            jsonobj.put("id", itemStr.item_id);
            jsonobj.put("item_name", itemStr.item_name);
            jsonobj.put("period", itemStr.no_month);
            jsonobj.put("no_drivers_vehicles", itemStr.no_drivers_vehicles);
            jsonobj.put("quantity", itemStr.Quantity);
            jsonobj.put("price_exclude_vat", itemStr.price_exclude_vat);
            jsonobj.put("vat", itemStr.vat);
        } catch (JSONException e) {
            myLog("jsonitems exception = " + e.getLocalizedMessage());
            return null;
        }
        return jsonobj;
    }

    /**
     * Unlike the version check, this sends the requested version and no stability field.
     */
    public String CommandDownloadVersionRequest(String versionnumber) {
        myLog("CommandVersionNumberRequest");
        JSONObject jsonobj = new JSONObject();

        try {
            jsonobj.put("card_id", LGlobalData.BluetoothMacAddress);
            jsonobj.put("product", LGlobalData.FrimwareType);
            jsonobj.put("version", versionnumber);
            jsonobj.put("device_type", LGlobalData.FrimwareType);
        } catch (JSONException e) {
            LAccessories.myLogError(group, "CommandVersionNumberRequest JSONException = " + e.getMessage());
        }
        return jsonobj.toString();
    }

    /**
     * imei carries whatever GetRequested_by returns, which can be a Bluetooth MAC or android_id
     * rather than a phone IMEI.
     */
    public String CheckDriverIdIsExsitedInaCompany(String CardNumber) {
        String IMEI = GetRequested_by();
        JSONObject jsonobj = new JSONObject();
        try {

            jsonobj.put("driver_id", CardNumber);
            jsonobj.put("imei", IMEI);
        } catch (JSONException e) {
            LAccessories.myLogError(group, "CheckDriverIdIsExsitedInaCompany JSONException = " + e.getMessage());
        }
        return jsonobj.toString();
    }

    public String Get_cummunity_tax_number(String CummunityTaxNumber, String country) {
        JSONObject jsonobj = new JSONObject();
        try {

            jsonobj.put("community_tax_number", CummunityTaxNumber);
            jsonobj.put("country", country.toUpperCase());
        } catch (JSONException e) {
            LAccessories.myLogError(group, "CheckDriverIdIsExsitedInaCompany JSONException = " + e.getMessage());
        }
        return jsonobj.toString();
    }

    private void myLoge(String text) {
        if (debug) myLoge(group, text);
    }

    private void myLoge(String group, String text) {
        if (debug) Log.e(group, text);
    }

    /**
     * The one-argument form tags entries with the fixed string "ManageDDDDataBase", not with
     * group.
     */
    private void myLog(String text) {
        if (debug) myLog("ManageDDDDataBase", text);
    }

    private void myLog(String group, String text) {
        if (debug) {
            Log.e(group, text);
            LAccessories.myLog(group, text);
        }
    }
}
