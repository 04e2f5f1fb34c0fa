/*
 * Turns JSON response strings from the server into the app's data objects: planning entries,
 * timestamps, web shop users and products, payment methods, downloaded files, company membership,
 * geocoding results, card details, used vehicles, work-time settings, closed-program records,
 * voice data and driver card checks. Each public method parses its input with org.json and reads
 * fields with opt* defaults. On a parse failure it falls back to null, false, zero, a
 * caller-supplied value or a default or partly filled object. The product decoder also merges
 * entries that share a payment group. The used-vehicle decoder joins consecutive segments of one
 * workday. Logging happens only when the debug flag was set at class load.
 */
package eu.renvirel.stygy.commonlibrary.CInternet;

import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Card_Info_Str;
import eu.renvirel.stygy.commonlibrary.CGlobals.GeocodeStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.Planning_data_str;
import eu.renvirel.stygy.commonlibrary.CGlobals.Used_vehicleStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.ActivePaymentMethodSTR;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.DownloadDddStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.ItemStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.ItemVariationStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Itemtypes;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.JoinToCompanyStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.PaymentGroups;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Payment_methods;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.Payment_types;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.WebShopUserStr;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecodeJsons {
    /**
     * Log tag used by the one-argument logging helpers.
     */
    static String group = "DecodeJsons";
    /**
     * The value is copied from CGlobalDatas.Debug_version once, when the class initialises, so
     * later changes to the global do not turn logging on or off here.
     */
    static Boolean debug = CGlobalDatas.Debug_version;

    /**
     * Writes only to the Android error log, while myLog also forwards the message to
     * CAccessories.myLog.
     */
    private static void myLoge(String content) {
        if (debug) {
            myLoge(group, content);
        }
    }

    private static void myLoge(String group, String content) {
        if (debug) {
            Log.e(group, content);
        }
    }

    private static void myLog(String content) {
        if (debug) {
            myLog(group, content);
        }
    }

    /**
     * Uses Log.e rather than a lower level, so these debug messages appear at error priority as
     * well as in the CAccessories log.
     */
    private static void myLog(String group, String content) {
        if (debug) {
            Log.e(group, content);
            CAccessories.myLog(group, content);
        }
    }

    /**
     * Builds one Planning_data_str per element of "results", each constructed straight from its
     * JSON object. It returns null when the array is missing, empty or malformed, never an empty
     * list. rcv_handler is not used here.
     */
    public static ArrayList<Planning_data_str> Decode_planning_data(String request, Handler rcv_handler) {
        int i=0;

        try {
            JSONObject JsonReceive = new JSONObject(request);
            JsonReceive.optInt("error_code", 0); //result not used
            JsonReceive.optString("error_message", "");


            // getJSONArray throws JSONException when "results" is absent or not an array, so that
            // case reaches the catch below and yields null.
            JSONArray jsonArray = JsonReceive.getJSONArray("results");
            if(jsonArray==null)return null;
            if (jsonArray.length() == 0) return null;
            ArrayList<Planning_data_str> out = new ArrayList<Planning_data_str>();

            while(i<jsonArray.length()){
                JSONObject vele = jsonArray.getJSONObject(i);
                out.add(new Planning_data_str(vele));
                i++;
            }
            return out;
        }catch(JSONException e){
            myLog("Decode_planning_data jsonException = " + e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Reads the required "created" field. Any failure, including a missing key or a parse error,
     * is swallowed and gives null.
     */
    public static Calendar getCreated_From_JsonResponse(String request){
        String utcTimeString=null;
        try {
            JSONObject JsonReceive = new JSONObject(request);
            utcTimeString = JsonReceive.getString("created");
            return CAccessories.StringToUTCCalendar(utcTimeString);
        }catch(Exception e){
        }
        return null;
    }

    /**
     * Same as getCreated_From_JsonResponse but reads "date", and returns the caller's orajel value
     * instead of null when anything fails.
     */
    public static Calendar get_date_From_JsonResponse(String request,Calendar orajel){
        String utcTimeString=null;
        try {
            JSONObject JsonReceive = new JSONObject(request);
            utcTimeString = JsonReceive.getString("date");
            return CAccessories.StringToUTCCalendar(utcTimeString);
        }catch(Exception e){
        }
        return orajel;
    }


    /**
     * Returns the "last_read_time" timestamp only when the response's "vehicle_id" equals the
     * given registration number. A mismatch, a null number or a parse failure gives null.
     */
    public static Calendar DecoderVehicleData(String request, String MVehicleRegistrationNumber) {
        String last_read_time = "";
        Calendar vissza = null;
        try {
            JSONObject JsonReceive = new JSONObject(request);



            // optString returns an empty string for a missing key, so a response without
            // "vehicle_id" never matches a non-empty registration number.
            if (JsonReceive.optString("vehicle_id").equals(MVehicleRegistrationNumber)) {
                last_read_time = JsonReceive.getString("last_read_time");
                vissza = CAccessories.StringToUTCCalendar(last_read_time);
                return vissza;
            }

        } catch (Exception ex) {
        }
        return null;
    }


    /**
     * The returned user object is built from the token before parsing, so it is never null. Fields
     * are filled in order, and an exception stops the filling and leaves later fields at their
     * constructor values.
     */
    public static WebShopUserStr DecodeWebShopUser(String data,String token){
        WebShopUserStr out = new WebShopUserStr(token);
        try{
            JSONObject receive = new JSONObject(data);
            out.terminal_id= receive.optString("terminal_id");
            out.email= receive.optString("email");
            out.created_at= JsonStringTodate(receive.optString("created_at"));
            out.first_name= receive.optString("first_name");
            out.last_name= receive.optString("last_name");
            out.company= receive.optString("company");
            out.country= receive.optString("country");
            out.street_address= receive.optString("street_address");
            out.apartment_suite_unit= receive.optString("apartment_suite_unit");
            out.town= receive.optString("town");
            out.county= receive.optString("county");
            out.zip_code= receive.optString("zip_code");
            out.phone_number= receive.optString("phone_number");
            out.community_tax_number= receive.optString("community_tax_number");
            out.shipping_first_name= receive.optString("shipping_first_name");
            out.shipping_last_name= receive.optString("shipping_last_name");
            out.shipping_company= receive.optString("shipping_company");
            out.shipping_country= receive.optString("shipping_country");
            out.shipping_street_address= receive.optString("shipping_street_address");
            out.shipping_apartment_suite_unit= receive.optString("shipping_apartment_suite_unit");
            out.shipping_town= receive.optString("shipping_town");
            out.shipping_county= receive.optString("shipping_county");
            out.shipping_zip_code= receive.optString("shipping_zip_code");
            out.shipping_order_notes= receive.optString("shipping_order_notes");

            // Enum valueOf throws IllegalArgumentException for an empty or unknown name. The broad
            // catch swallows it, so the contact fields above stay set while payment_type, and then
            // payment_method, keep their defaults.
            out.payment_type = Payment_types.valueOf(receive.optString("payment_type"));
            out.payment_method = Payment_methods.valueOf(receive.optString("payment_method"));



        }catch (Exception e){
        }


        return out;
    }

    /**
     * Returns null for null input and otherwise leaves the conversion to
     * CAccessories.StringToUTCCalendar.
     */
    public static Calendar JsonStringTodate(String data){
        if(data==null)return null;
        Calendar out = CAccessories.StringToUTCCalendar(data);
        return out;
    }

    /**
     * Decodes the web shop product list into ItemStr entries with display names and payment groups
     * chosen by product id. Entries of the same payment group are then merged by MergesamItems. It
     * returns null for null input, a non-zero "errorcode", invalid JSON, or when no products
     * survive.
     */
    public static ArrayList<ItemStr> Getproducts(String Data) {
        String Dataedited;
        if (Data == null) return null;

        // Every dash in the whole text, values included, becomes an underscore before parsing.
        // This runs first so the two attribute keys, written with underscores, match and are
        // renamed to the shared key "nomonth" read by the variation loop.
        Dataedited=Data.replace("-","_");
        Dataedited=Dataedited.replace("attribute_elofizetni_kivant_honapok_szama","nomonth");
        Dataedited=Dataedited.replace("attribute_honapok_szama","nomonth");

        myLog("Getproducts = " + Dataedited);
        try {
            JSONObject receive = new JSONObject(Dataedited);
            // A missing "errorcode" counts as 0, that is success; any other value stops decoding
            // before the product list is read.
            if(receive.optInt("errorcode",0)!=0){
                return null;
            }
            ArrayList<ItemStr> out= new ArrayList<ItemStr>();
            // a parse error in the product list keeps the products decoded so far
            try {
                JSONArray jsonArray = receive.getJSONArray("products");
                if(jsonArray!=null) {

                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject vele = jsonArray.getJSONObject(i);
                        ItemStr AdditY = new ItemStr();

                        // A product without "id" gets "0", which matches no case and falls to the
                        // "No name" default.
                        AdditY.item_id=vele.optString("id","0");
                        myLog("item_id = "+AdditY.item_id );
                        // the debug server and the production server use different product ids
                        if (CGlobalDatas.debugserver) {
                            // Paired case labels give two ids the same name and group.
                            // Subscription ids set no_month to 1, while hardware ids set Quantity
                            // to 1 instead.
                            switch (AdditY.item_id) {
                                case "3790": //SERVICE
                                case "4179": //SERVICE
                                    AdditY.item_name = "Download tachograph";
                                    AdditY.paymentGroup= PaymentGroups.tachographDownload;
                                    AdditY.no_month=1;
                                    break;
                                case "579": //SERVICE
                                case "4197": //SERVICE
                                    AdditY.item_name = "Basic subscription";
                                    AdditY.paymentGroup= PaymentGroups.basic;
                                    AdditY.no_month=1;
                                    break;
                                case "2920":
                                case "4191":
                                    AdditY.item_name = "Full subscription";
                                    AdditY.paymentGroup= PaymentGroups.full;
                                    AdditY.no_month=1;
                                    break;


                                case "516": //WARE
                                    AdditY.item_name = "Front device";
                                    AdditY.paymentGroup= PaymentGroups.frontdevice;
                                    AdditY.Quantity=1;
                                    break;

                                case "517": //WARE
                                    AdditY.item_name = "Bluetooth card reader";
                                    AdditY.paymentGroup= PaymentGroups.bluetoothcardreader;
                                    AdditY.Quantity=1;
                                    break;

                                case "428": //WARE
                                    AdditY.item_name = "USB-C card reader";
                                    AdditY.paymentGroup= PaymentGroups.microusb;
                                    AdditY.Quantity=1;
                                    break;

                                case "433": //WARE
                                    AdditY.item_name = "Micro USB card reader";
                                    AdditY.paymentGroup= PaymentGroups.usbc;
                                    AdditY.Quantity=1;
                                    break;


                                // Unknown ids all share PaymentGroups.Null, so MergesamItems
                                // treats them as one group as well.
                                default:
                                    AdditY.item_name="No name";
                                    AdditY.paymentGroup= PaymentGroups.Null;
                                    break;
                            }
                        } else {
                            switch (AdditY.item_id) {
                                case "3605": //SERVICE
                                case "3606": //SERVICE
                                    AdditY.item_name = "Download tachograph";
                                    AdditY.paymentGroup= PaymentGroups.tachographDownload;
                                    AdditY.no_month=1;
                                    break;
                                case "579": //SERVICE
                                case "3614": //SERVICE
                                    AdditY.item_name = "Basic subscription";
                                    AdditY.paymentGroup= PaymentGroups.basic;
                                    AdditY.no_month=1;
                                    break;
                                case "444":
                                case "3610":
                                    AdditY.item_name = "Full subscription";
                                    AdditY.paymentGroup= PaymentGroups.full;
                                    AdditY.no_month=1;
                                    break;


                                case "516": //WARE
                                    AdditY.item_name = "Front device";
                                    AdditY.paymentGroup= PaymentGroups.frontdevice;
                                    AdditY.Quantity=1;
                                    break;

                                case "517": //WARE
                                    AdditY.item_name = "Bluetooth card reader";
                                    AdditY.paymentGroup= PaymentGroups.bluetoothcardreader;
                                    AdditY.Quantity=1;
                                    break;

                                case "428": //WARE
                                    AdditY.item_name = "USB-C card reader";
                                    AdditY.paymentGroup= PaymentGroups.microusb;
                                    AdditY.Quantity=1;
                                    break;

                                case "433": //WARE
                                    AdditY.item_name = "Micro USB card reader";
                                    AdditY.paymentGroup= PaymentGroups.usbc;
                                    AdditY.Quantity=1;
                                    break;


                                default:
                                    AdditY.item_name="No name";
                                    AdditY.paymentGroup= PaymentGroups.Null;
                                    break;
                            }
                        }


                        try {
                            // A missing "type" passes "0" to valueOf. Any name that is not an
                            // Itemtypes constant throws and is swallowed, leaving itemtype unset,
                            // while the rest of the item is still decoded.
                            AdditY.itemtype = Itemtypes.valueOf(vele.optString("type", "0").replace("product","device").trim());
                            myLog("itemtype = " + AdditY.itemtype.name());
                        } catch (Exception exs) {}


                        // "price" is stored in price_exclude_vat_huf and "price_eur" in
                        // price_exclude_vat, each defaulting to 0 when absent or not numeric.
                        AdditY.price_exclude_vat_huf=vele.optDouble("price",0);
                        AdditY.price_exclude_vat=(vele.optDouble("price_eur",0));

                        try {

                            // A product without a "variations" array makes getJSONArray throw. The
                            // catch below only logs it, so the item is still added, with
                            // variations left as they were.
                            JSONArray other_pricesjsonArray = vele.getJSONArray("variations");
                            int j=0;
                            if(other_pricesjsonArray==null) {
                                myLog("other_pricesjsonArray==null");
                            }else {
                                myLog("other_pricesjsonArray!=null item_id ="+AdditY.item_id);
                                while (j < other_pricesjsonArray.length()) {
                                    ItemVariationStr new_Variation = new ItemVariationStr();
                                    JSONObject itemprice = other_pricesjsonArray.getJSONObject(j);
                                    new_Variation.id = itemprice.optString("id", "0");
                                    myLog("itemVariation.id = " + new_Variation.id);
                                    try {
                                        // A "nomonth" value that is not an integer falls back to
                                        // the index plus 3. For example, the third variation (j =
                                        // 2) with a bad value gets 5 months.
                                        new_Variation.nomonth = Integer.valueOf(itemprice.optString("nomonth", "1"));
                                    }catch (Exception e){
                                        new_Variation.nomonth = (j+3);
                                    }

                                    myLog("itemVariation.nomonth = " + new_Variation.nomonth);
                                    new_Variation.price_exclude_vat_huf = itemprice.optDouble ("price", 0);
                                    myLog("itemVariation.price_exclude_vat_huf = " + new_Variation.price_exclude_vat_huf);
                                    new_Variation.price_exclude_vat = (itemprice.optDouble ("price_eur", 0));
                                    myLog("itemVariation.price_exclude_vat = " + new_Variation.price_exclude_vat);
                                    // The list is created lazily, so an item whose variations
                                    // array is empty keeps variations as null, and MergesamItems
                                    // relies on that null check.
                                    if(AdditY.variations==null){
                                        AdditY.variations = new ArrayList<ItemVariationStr>();
                                    }
                                    AdditY.variations.add(new_Variation);
                                    j++;

                                }
                            }
                        }catch(JSONException jsonException){
                            myLog("jsonException = " + jsonException.getMessage());
                        }


                        myLog("price_exclude_vat_huf = "+AdditY.price_exclude_vat_huf);
                        // Items are added in response order; the merge below depends on that order
                        // to decide which of two matching entries survives.
                        out.add(AdditY);

                    }
                }
            } catch (JSONException listException) {
            }
            myLog("1.products.size() = "+out.size());
            // MergesamItems returns null for an empty list, so a response with no decodable
            // products comes back as null, not as an empty list.
            out=MergesamItems(out);
            myLog("2.products.size() = "+(out==null?0:out.size()));
            return out;
        }catch(JSONException e){
            myLog("Getproducts JSONException = " + e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Collapses entries that share a payment group: getVariations runs once for each index and
     * marks the redundant entry as deleted, and a second pass removes the marked ones. Null or
     * empty input gives null; otherwise the same list object is changed in place and returned.
     */
    private static ArrayList<ItemStr> MergesamItems(ArrayList<ItemStr> products) {
        if(products==null)return null;
        if(products.size()==0)return null;
        int i=0;
        while(i<products.size()){
            ItemStr search=products.get(i);
            getVariations(products,search, i);
            i++;
        }
        // Removal runs from the end so that deleting an entry does not shift the indices of
        // entries not yet checked.
        i=products.size()-1;
        while(i>=0){
            if(products.get(i).deleted){
                products.remove(i);
            }
            i--;
        }
        return products;

    }

    /**
     * Finds the first other non-deleted item in search's payment group and moves the variations
     * onto one of the pair. For example, with ids 3790 (no variations) and 4179 (with variations)
     * in one group, searching from 3790 copies 4179's list to it and deletes 4179. search_index is
     * not used.
     */
    private static void getVariations(ArrayList<ItemStr> products, ItemStr search, int search_index) {
        int i=0;
        while (i<products.size()){
            ItemStr finditem = products.get(i);

            // The reference comparison of the two id strings excludes the search item itself,
            // which is the same object in the list. Items from other groups and items already
            // deleted are skipped too.
            if(!finditem.paymentGroup.equals(search.paymentGroup) || (finditem.item_id==search.item_id) || finditem.deleted) {
            }else{
                myLog("finditem.paymentGroup = "+search.paymentGroup.name()+" finditem.item_id = "+search.item_id+"item.item_id = "+finditem.item_id);
                // If search has variations, the other item takes them and search is deleted. If
                // only the other item has them, the roles swap. If neither has any, both stay.
                if(search.variations!=null){
                    finditem.variations = search.variations;
                    search.deleted=true;
                }else if(finditem.variations!=null){
                    search.variations = finditem.variations;
                    finditem.deleted=true;
                }
                // Only the first match is handled on each call; a third item of the same group is
                // met when the outer loop reaches it as search.
                break;
            }
            i++;
        }
    }

    /**
     * Returns the "payment_link" string, or null when the input is null, "errorcode" is non-zero,
     * the key is absent or the JSON is invalid.
     */
    public static String GetPaymentLink(String Data) {
        String payment_link=null;
        if (Data == null) return null;
        myLog("GetPaymentLink = " + Data);
        try {
            JSONObject receive = new JSONObject(Data);
            if(receive.optInt("errorcode",0)!=0){
                return null;
            }
            payment_link=receive.optString("payment_link",null);


        }catch(JSONException e){

        }

        return payment_link;
    }

    /**
     * A missing "errorcode" defaults to 0 and counts as a registered user; only null input,
     * invalid JSON or a non-zero code give false.
     */
    public static Boolean GetRegisteredUser(String Data) {
        if(Data==null)return false;
        try {
            JSONObject receive = new JSONObject(Data);
            if(receive.optInt("errorcode",0)==0){
                return true;
            }

        }catch(JSONException e){

        }

        return false;
    }

    /**
     * True only when "errorcode" is 0 or absent and "result" equals "valid" in any letter case. A
     * missing result defaults to "no" and gives false.
     */
    public static Boolean Community_tax_number_validated(String Data) {
        if(Data==null)return false;
        try {
            JSONObject receive = new JSONObject(Data);
            if(receive.optInt("errorcode",0)!=0){
                return false;
            }

            String data=receive.optString("result","no").toString();
            return data.toLowerCase().equals("valid");

        }catch(JSONException e){
        }
        return false;
    }


    /**
     * Collects the enabled payment methods from the "bank" field of each "result" entry into an
     * ActivePaymentMethodSTR. Null input or invalid JSON gives an empty object, but a non-zero
     * "errorcode" gives null, so callers must handle both.
     */
    public static ActivePaymentMethodSTR Paymentmethodreceived(String Data) {
        ActivePaymentMethodSTR out = new ActivePaymentMethodSTR();
        if (Data == null) return out;
        JSONObject receive;
        try {
            receive = new JSONObject(Data);
            if(receive.optInt("errorcode",0)!=0){
                return null;
            }
            ArrayList<ItemStr> out1= new ArrayList<ItemStr>();
        }catch(JSONException e){
            myLog("Getproducts JSONException = " + e.getLocalizedMessage());
            myLog(out);
            return out;
        }
        try {
            // A missing or non-array "result" throws here and is swallowed, returning whatever was
            // set so far, which at this point is nothing.
            JSONArray jsonArray = receive.getJSONArray("result");
            if(jsonArray!=null) {

                for(int i=0;i<jsonArray.length();i++){
                    JSONObject vele = jsonArray.getJSONObject(i);
                    ItemStr AdditY = new ItemStr();


                    // valueOf throws IllegalArgumentException for a name that is not a
                    // Payment_methods constant; such an entry is skipped.
                    try {
                        out.SetItem(Payment_methods.valueOf(vele.optString("bank","Null")));
                    } catch (IllegalArgumentException unknownMethod) {
                        myLog("Unknown payment method = " + vele.optString("bank","Null"));
                    }

                }
            }
        }catch(JSONException e){
        }
        myLog(out);
        return out;
    }

    /**
     * Logs a comma-separated list of the method flags that are set, checked in a fixed order.
     */
    private static void myLog(ActivePaymentMethodSTR out) {
        String subject="ActivePaymentMethod = ";
        if(out.simple)subject=subject.concat("simple,");
        if(out.barion)subject=subject.concat("barion,");
        if(out.paypal)subject=subject.concat("paypal,");
        if(out.barion)subject=subject.concat("bacs");
        myLog(subject);

    }

    /**
     * Returns null for null or unparseable input. Otherwise returns a DownloadDddStr whose
     * "errorcode" defaults to 0 and whose text fields default to null. The "data" field holds
     * base64 and is decoded to bytes with the default flags.
     */
    public static DownloadDddStr GetDownloadedDdd(String Data) {
        DownloadDddStr vissza = null;

        if(Data==null)return null;
        try {
            JSONObject JsonReceive = new JSONObject(Data);
            vissza = new DownloadDddStr();
            vissza.errorcode= JsonReceive.optInt("errorcode",0);
            vissza.errormsg= JsonReceive.optString("errormsg",null);
            vissza.time= CAccessories.StringToUTCCalendar(JsonReceive.optString("time",null));
            vissza.filename= JsonReceive.optString("filename",null);
            vissza.processStatus= JsonReceive.optString("processStatus",null);
            vissza.company_id= JsonReceive.optInt("company_id", 0);
            String data= JsonReceive.optString("data",null);
            // Base64.decode throws IllegalArgumentException on malformed input; the JSONException
            // catch does not handle it, so it reaches the caller.
            if(data!=null)vissza.data= Base64.decode(data,0);
        }catch(JSONException e){
        }
        return vissza;
    }


    /**
     * Copies the join-to-company fields into a new JoinToCompanyStr, with null text, 0 ids and
     * false for the newsletter flag when absent. It returns null only for null or unparseable
     * input.
     */
    public static JoinToCompanyStr GetJoinToCompany(String Data) {
        JoinToCompanyStr vissza = null;

        if(Data==null)return null;
        try {
            JSONObject JsonReceive = new JSONObject(Data);
            vissza = new JoinToCompanyStr();
            vissza.errorcode= JsonReceive.optInt("errorcode",0);
            vissza.errormsg= JsonReceive.optString("errormsg",null);
            vissza.firstname= JsonReceive.optString("firstname",null);
            vissza.lastname= JsonReceive.optString("lastname",null);
            vissza.emailaddress= JsonReceive.optString("emailaddress",null);
            vissza.imei= JsonReceive.optString("imei",null);
            vissza.locale= JsonReceive.optString("locale",null);
            vissza.added_to_newsletter_list= JsonReceive.optBoolean("added_to_newsletter_list",false);
            vissza.company_id= JsonReceive.optInt("company_id",0);
            vissza.company_name= JsonReceive.optString("company_name",null);
            vissza.card_id= JsonReceive.optString("card_id",null);
            vissza.card_expires_at= CAccessories.StringToUTCCalendar(JsonReceive.optString("card_expires_at",null));
        }catch(JSONException e){
        }
        return vissza;
    }

    /**
     * Returns "company_id" (0 when absent, null or unparseable) and, as a side effect, updates the
     * shared CGlobalDatas.company_group_message. Invalid JSON returns 0 and leaves that global
     * unchanged.
     */
    public static int GetJoinToCompany_by_IMEI(String Data) {
        int card_id=0;

        if(Data==null)return 0;
        try {
            JSONObject JsonReceive = new JSONObject(Data);
            card_id = JsonReceive.optInt("company_id",0);
            // The boolean flag sets the global message to a fixed group label when true and clears
            // it to null when false or missing.
            Boolean waberers= JsonReceive.optBoolean("waberers",false);
            if(waberers){
                CGlobalDatas.company_group_message="Waberers";
            }else {
                CGlobalDatas.company_group_message=null;
            }
        }catch(JSONException e){
        }
        return card_id;
    }

    /**
     * Builds one GeocodeStr per entry of "positions". Null is returned for a missing, empty or
     * malformed array.
     */
    public static ArrayList<GeocodeStr> DecodeGoecodeResponse(String request) {
        try {
            myLog("DecodeGoecodeResponse request = "+request);
            JSONObject JsonReceive = new JSONObject(request);
            JSONArray jsonArray = JsonReceive.getJSONArray("positions");
            if(jsonArray==null)return null;
            if (jsonArray.length() == 0) return null;
            ArrayList<GeocodeStr> out = new ArrayList<GeocodeStr>();

            int i=0;
            while(i<jsonArray.length()){
                JSONObject object = jsonArray.getJSONObject(i);
                GeocodeStr geocode = new GeocodeStr();
                // Numeric ids default to -1 when absent, but "lon" and "lat" are read with
                // getDouble, so an entry missing either one throws and the whole call returns
                // null.
                geocode.placeid=object.optInt("placeid",-1);
                geocode.osmid=object.optInt("osmid",-1);
                geocode.osmtype=object.optString("osmtype",null);
                geocode.lon = object.getDouble("lon");
                geocode.lat = object.getDouble("lat");
                geocode.placename = object.optString("placename",null);
                myLog("placename = "+geocode.placename);
                geocode.Class = object.optString("class",null);
                geocode.type = object.optString("type",null);
                // optDouble without a fallback gives NaN when "importance" is absent or not
                // numeric.
                geocode.importance = object.optDouble("importance");

                out.add(geocode);

                i++;
            }
            return out;
        }catch(JSONException e){
            myLog("DecodeGoecodeResponse jsonException = " + e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Reads the card validity and certificate end dates through StringToUTCCalendar. It returns
     * null only when the input is null or not valid JSON.
     */
    public static Card_Info_Str Decode_Card_info(String Data) {
        Card_Info_Str vissza = null;

        if(Data==null)return null;
        try {
            JSONObject JsonReceive = new JSONObject(Data);
            vissza = new Card_Info_Str();
            vissza.errorcode= JsonReceive.optInt("errorcode",0);
            vissza.errormsg= JsonReceive.optString("errormsg",null);
            vissza.cardValidityStop= CAccessories.StringToUTCCalendar(JsonReceive.optString("cardValidityStop",null));
            vissza.memberStateCertificateEOV= CAccessories.StringToUTCCalendar(JsonReceive.optString("memberStateCertificateEOV",null));
            vissza.cardCertificateEOV= CAccessories.StringToUTCCalendar(JsonReceive.optString("cardCertificateEOV",null));
        }catch(JSONException e){
        }
        return vissza;
    }

    /**
     * Decodes the "results" array of used-vehicle segments, then merges adjacent segments that
     * continue one another on the same workday. It returns null for a missing, empty or malformed
     * array.
     */
    public static ArrayList<Used_vehicleStr> DecodeUse_Vehicles_Response(String request) {
        try {
            myLog("DecodeGoecodeResponse request = "+request);
            JSONObject JsonReceive = new JSONObject(request);
            JSONArray jsonArray = JsonReceive.getJSONArray("results");
            if(jsonArray==null)return null;
            if (jsonArray.length() == 0) return null;
            ArrayList<Used_vehicleStr> out = new ArrayList<Used_vehicleStr>();

            int i=0;
            while(i<jsonArray.length()){
                JSONObject object = jsonArray.getJSONObject(i);
                Used_vehicleStr Used_vehicle = new Used_vehicleStr();
                Used_vehicle.VehicleRegistrationNumber_trimmed = object.optString("VehicleRegistrationNumber_trimmed");
                // Missing workday times are replaced by a fixed default date string before
                // conversion, so the equals checks in the merge below compare converted values,
                // not absent ones.
                Used_vehicle.start_work = CAccessories.StringToUTCCalendar(object.optString("start_work", "0000.01.01 00:00:00"));
                Used_vehicle.end_of_workday = CAccessories.StringToUTCCalendar(object.optString("end_of_workday", "0000.01.01 00:00:00"));
                Used_vehicle.startodometer = object.optInt("startodometer", 0);
                Used_vehicle.stopodomeret = object.optInt("stopodomeret", 0);
                Used_vehicle.daily_km = object.optInt("daily_km", 0);

                out.add(Used_vehicle);

                i++;
            }
            // merge consecutive entries of the same vehicle and workday whose odometer readings connect

            Used_vehicleStr old=null;
            // The merge walks backwards, comparing each entry with a copy of the entry after it,
            // so removing index i+1 does not disturb entries still to be visited.
            i=out.size()-1;

            while(i>=0){
                Used_vehicleStr current = out.get(i);
                // An entry whose odometer did not move but reports daily_km has its stop value
                // derived. For example, start 1000, stop 1000 and daily_km 150 become stop 1150.
                if(current.startodometer==current.stopodomeret && current.daily_km>0){

                    current.stopodomeret = current.startodometer+current.daily_km;
                }
                // Two neighbours merge when the vehicle, workday start and workday end match and
                // the current stop equals the next start. For example, 1000→1150 (150 km) followed
                // by 1150→1300 (150 km) becomes 1000→1300 (300 km).
                if(old!=null && current!=null && old.VehicleRegistrationNumber_trimmed.equals(current.VehicleRegistrationNumber_trimmed)
                        && current.start_work.equals(old.start_work) && current.end_of_workday.equals(old.end_of_workday)
                        && current.stopodomeret==old.startodometer){
                    current.stopodomeret=old.stopodomeret;
                    current.daily_km=current.daily_km+old.daily_km;
                    // The later entry's data now lives in current, so the later entry is dropped
                    // from the list.
                    out.remove(i+1);
                    myLog(" MGlobalDriverData.vehicles_base_on_events.remove index = "+i);
                }
                // The clone keeps the merged values, so a chain of three or more connected
                // segments collapses into the earliest one.
                old=(Used_vehicleStr) current.clone();
                i--;
            }

            return out;
        }catch(JSONException e){
            myLog("DecodeGoecodeResponse jsonException = " + e.getLocalizedMessage());
        }

        return null;
    }


    /**
     * Night-shift and legal night limits are read as seconds after midnight into a WorkTimeStr.
     * Null or unparseable input returns the object with its constructor defaults; missing keys use
     * the defaults written here.
     */
    public static WorkTimeStr WorktimeDef(String Data) {
        WorkTimeStr vissza = new WorkTimeStr();
        if(Data==null)return vissza;
        try{

            JSONObject receive = new JSONObject(Data);
             // The default 22*3600 = 79200 seconds is 22:00. A value of 24*3600 = 86400 is folded
             // to 0 on the next line, so midnight has only one representation.
             vissza.StartNight22= (receive.optInt("night_shift_starts_at",22*3600));
            if(vissza.StartNight22==24*3600)vissza.StartNight22=0;
             vissza.StopNinght06= (receive.optInt("night_shift_ends_at",6*3600));
             // "deviation_from_2002" selects the check: 0 turns on CheckNightWorking, 1 turns on
             // CheckBaseOfWorkingTime, and any other value leaves both false.
             vissza.CheckNightWorking=(receive.optInt("deviation_from_2002",0)==0);
            vissza.CheckBaseOfWorkingTime=(receive.optInt("deviation_from_2002",0)==1);

            vissza.Law_night_start=(receive.optInt("law_night_shift_starts_at",0));
            if(vissza.Law_night_start==24*3600)vissza.Law_night_start=0;
            // The legal night window defaults to 0 to 4*3600 = 14400 seconds, that is midnight to
            // 04:00.
            vissza.Law_night_stop=(receive.optInt("law_night_shift_ends_at",4*3600));

        }catch(JSONException e){
        }
        return vissza;
    }


    /**
     * True only when the response carries "errorcode" equal to 0.
     */
    public static Boolean upload_worktime_response(String Data){
        if(Data==null)return false;
        try{
            JSONObject receive = new JSONObject(Data);
            // The fallback here is 1, so a response without "errorcode" counts as a failure,
            // unlike GetRegisteredUser, where a missing code counts as success.
            if(receive.optInt("errorcode",1)==0){
                return true;
            }
        }catch(JSONException e){

        }
        return false;
    }

    /**
     * Same pattern as Decode_planning_data: one Prg_closed_Str is built from each "results"
     * element, and null is returned for a missing, empty or malformed array.
     */
    public static ArrayList<Prg_closed_Str> Decode_Prg_closed(String request) {
        int i=0;

        try {
            JSONObject JsonReceive = new JSONObject(request);
            JsonReceive.optInt("error_code", 0); //result not used
            JsonReceive.optString("error_message", null);


            JSONArray jsonArray = JsonReceive.getJSONArray("results");
            if(jsonArray==null)return null;
            if (jsonArray.length() == 0) return null;
            ArrayList<Prg_closed_Str> out = new ArrayList<Prg_closed_Str>();

            while(i<jsonArray.length()){
                JSONObject vele = jsonArray.getJSONObject(i);
                out.add(new Prg_closed_Str(vele));
                i++;
            }
            return out;
        }catch(JSONException e){
            myLog("Decode_Prg_closed jsonException = " + e.getLocalizedMessage());
        }

        return null;
    }



    /**
     * Returns the "data" field exactly as received, still base64 text, unlike GetDownloadedDdd,
     * which decodes it. Null is returned when the key is absent or the JSON is invalid.
     */
    public static String Decode_voice_base64EncodedString(String request) {

        try {
            JSONObject JsonReceive = new JSONObject(request);
            JsonReceive.optInt("error_code", 0); //result not used
            JsonReceive.optString("error_message", null);


            return JsonReceive.optString("data",null);

        }catch(JSONException e){
            myLog("Decode_Prg_closed jsonException = " + e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Flattens the nested card object and then reads the driver card fields into a Driver_dataStr.
     * The error code comes from "error_code" while the message comes from "errormsg".
     */
    public static Driver_dataStr Decode_waberers_check(String request) {

        try {
            // Textual rewrite before parsing: `"card":{"id":"X"}}` becomes `"card_id":"X"}`,
            // turning the nested id into a top-level key. The second replace shortens every "}}"
            // in the text, not just this one.
            request=request.replace("\"card\":{\"id\"","\"card_id\"");
            request=request.replace("}}","}");
            JSONObject JsonReceive = new JSONObject(request);

            Driver_dataStr data = new Driver_dataStr();

            data.errorcode=JsonReceive.optInt("error_code", 0);
            data.errormsg=JsonReceive.optString("errormsg", null);
            data.card_id=JsonReceive.optString("card_id", null);
            data.CardValidityStop= CAccessories.StringToUTCCalendar(JsonReceive.optString("CardValidityStop", null));
            data.CardCertificateEOV= CAccessories.StringToUTCCalendar(JsonReceive.optString("CardCertificateEOV", null));
            data.MemberStateCertificateEOV= CAccessories.StringToUTCCalendar(JsonReceive.optString("MemberStateCertificateEOV", null));
            data.CardOwnerFirstName=JsonReceive.optString("CardOwnerFirstName", null);
            data.CardOwnerLastName=JsonReceive.optString("CardOwnerLastName", null);
            data.CardOwnerAlias=JsonReceive.optString("CardOwnerAlias", null);
            // optString returns the text "null" for an explicit JSON null, so the alias is reset
            // to a real null in that case.
            if("null".equals(data.CardOwnerAlias))data.CardOwnerAlias=null;
            data.CardOwnerBirthday= CAccessories.StringToUTCCalendar(JsonReceive.optString("CardOwnerBirthday", null));
            data.CardOwnerNative=JsonReceive.optString("CardOwnerNative", null);
            data.driver_s_license_number=JsonReceive.optString("drivingLicenseNumber", null);
            return data;

        }catch(JSONException e){
            myLog("Decode_Prg_closed jsonException = " + e.getLocalizedMessage());
        }

        return null;
    }




}
