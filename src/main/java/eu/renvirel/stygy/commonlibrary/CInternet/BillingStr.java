/*
 * Mutable record of one billing product's token, id, type and price text, alongside the billing
 * library's SkuDetails object.
 */
package eu.renvirel.stygy.commonlibrary.CInternet;

import com.android.billingclient.api.SkuDetails;

public class BillingStr {
    public String skuDetailsToken = null;
    public String productId = null;
    public String type = null;
    public String price = null;
    public SkuDetails skuDetail = null;
}
