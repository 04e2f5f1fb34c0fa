/*
 * Holds one purchase record and fills it from a JSON string; the no-argument constructor keeps the
 * field defaults.
 */
package eu.renvirel.stygy.commonlibrary.CInternet.WebShop;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseStr {


    public String type = "";
    public String orderId = "";
    public String packageName = "";
    public String productId = "";
    public long purchaseTime = 0;
    public int purchaseState = 0;
    public String purchaseToken = "";
    public Boolean autoRenewing = false;
    public Boolean acknowledged = false;

    public PurchaseStr() {

    }

    /**
     * Missing keys come back from the opt getters as an empty string, 0 or false instead of
     * throwing. Text that is not valid JSON makes the JSONObject constructor throw before any
     * field is set, so the stack trace is printed and every field keeps its default.
     */
    public PurchaseStr(String purchaseStr) {
        try {
            JSONObject jo = new JSONObject(purchaseStr);
            type = jo.optString("type");
            orderId = jo.optString("orderId");
            packageName = jo.optString("packageName");
            productId = jo.optString("productId");
            purchaseTime = jo.optLong("purchaseTime");
            purchaseState = jo.optInt("purchaseState");
            purchaseToken = jo.optString("purchaseToken");
            autoRenewing = jo.optBoolean("autoRenewing");
            acknowledged  = jo.optBoolean("acknowledged");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
