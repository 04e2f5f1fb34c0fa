package eu.renvirel.stygy.commonlibrary.CInternet;

import org.json.JSONObject;

public class DecodeBillingJson {
    /**
     * Returns null for null input and for any failure, including a missing key, because getString
     * throws when a key is absent.
     */
    public static BillingStr decodeBillingJson(String json) {
        if (json == null) return null;

        BillingStr billingStr = new BillingStr();


        try {
            String temmp = json;
            // Drops escaped newlines, unescapes quotes and removes the "SkuDetails: " prefix so
            // that the rest parses as one JSON object.
            temmp = temmp.replace("\\n", "");
            temmp = temmp.replace("\\\"", "\"");
            temmp = temmp.replace("SkuDetails: ", "");
            //skuDetailsToken, productId,type, price
            JSONObject json_obj = null;
            json_obj = new JSONObject(temmp);
            billingStr.skuDetailsToken = json_obj.getString("skuDetailsToken");
            billingStr.productId = json_obj.getString("productId");
            billingStr.type = json_obj.getString("type");
            billingStr.price = json_obj.getString("price");
            return billingStr;
        } catch (Exception exception) {
            return null;
        }
    }
}
