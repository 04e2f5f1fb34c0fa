package eu.renvirel.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Play store's billing service, which Robolectric does not have: the service
 * that the Play billing library (com.android.billingclient) binds with the action
 * com.android.vending.billing.InAppBillingService.BIND in the package com.android.vending, and
 * talks to through the binder interface com.android.vending.billing.IInAppBillingService.
 * It plays the store's side of that interface in this process: billing is supported for
 * subscriptions and in-app products; the product details asked for are answered from the
 * store's catalogue (the products a test puts into it, priced in micros and formatted as the
 * store formats them); the buyer owns nothing; and every purchase flow ends cancelled by the
 * buyer (USER_CANCELED), so no purchase is ever made or paid. What it was asked for is kept
 * (asked(), buyRequests()).
 *
 * {@link #install(Application)} makes the package manager resolve the billing service to it and
 * Robolectric's bindService hand it to the binding client.
 */
public final class PlayStoreStandIn extends Binder {
    public static final String PACKAGE = "com.android.vending";
    public static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    static final ComponentName SERVICE = new ComponentName(PACKAGE, "com.android.vending.billing.InAppBillingService");

    // response codes of the billing interface
    static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5;

    // transaction codes of the billing interface
    static final int IS_BILLING_SUPPORTED = 1, GET_SKU_DETAILS = 2, GET_BUY_INTENT = 3, GET_PURCHASES = 4,
            GET_BUY_INTENT_EXTRA_PARAMS = 8, GET_PURCHASE_HISTORY = 9, IS_BILLING_SUPPORTED_EXTRA_PARAMS = 10,
            GET_PURCHASES_EXTRA_PARAMS = 11, GET_SKU_DETAILS_EXTRA_PARAMS = 901;

    /** The highest version of the billing interface this store answers. */
    static final int API_VERSION = 16;

    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private final List<String> buyRequests = new CopyOnWriteArrayList<>();

    /** Registers the store's billing service in Robolectric's package manager and binding. */
    public static PlayStoreStandIn install(Application app) {
        PlayStoreStandIn store = new PlayStoreStandIn();
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(SERVICE);
        shadowOf(app.getPackageManager()).addIntentFilterForService(SERVICE, new IntentFilter(BIND));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage(PACKAGE).setComponent(SERVICE), SERVICE, store);
        return store;
    }

    /**
     * Puts a product into the store's catalogue: its id (sku), type ("subs" or "inapp"), price in
     * micros of the currency (ISO 4217), title and, for a subscription, its period (ISO 8601, e.g.
     * P1M).
     */
    public synchronized void addProduct(String sku, String type, long priceMicros, String currency, String title, String period) {
        try {
            JSONObject p = new JSONObject();
            p.put("productId", sku);
            p.put("type", type);
            p.put("title", title);
            p.put("description", title);
            p.put("price_amount_micros", priceMicros);
            p.put("price_currency_code", currency);
            p.put("price", price(priceMicros, currency));
            if (period != null) p.put("subscriptionPeriod", period);
            p.put("skuDetailsToken", token(sku + "/" + type + "/" + priceMicros + "/" + currency));
            catalogue.put(sku, p);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The product ids the client asked details of, in order. */
    public List<String> asked() {
        return new ArrayList<>(asked);
    }

    /** The product ids whose purchase flow the client started, in order (each ended cancelled). */
    public List<String> buyRequests() {
        return new ArrayList<>(buyRequests);
    }

    /** The price as the store shows it in the buyer's language, e.g. "€4.99". */
    static String price(long micros, String currency) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(Currency.getInstance(currency));
        return format.format(BigDecimal.valueOf(micros, 6));
    }

    static String token(String s) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"))) out.append(String.format("%02x", b & 0xff));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case IS_BILLING_SUPPORTED:
            case IS_BILLING_SUPPORTED_EXTRA_PARAMS: {
                data.enforceInterface(DESCRIPTOR);
                int api = data.readInt();
                data.readString();
                String type = data.readString();
                reply.writeNoException();
                reply.writeInt(api <= API_VERSION && ("subs".equals(type) || "inapp".equals(type)) ? OK : BILLING_UNAVAILABLE);
                return true;
            }
            case GET_SKU_DETAILS:
            case GET_SKU_DETAILS_EXTRA_PARAMS: {
                data.enforceInterface(DESCRIPTOR);
                data.readInt();
                data.readString();
                String type = data.readString();
                Bundle skus = readBundle(data);
                writeBundle(reply, skuDetails(type, skus == null ? null : skus.getStringArrayList("ITEM_ID_LIST")));
                return true;
            }
            case GET_BUY_INTENT:
            case GET_BUY_INTENT_EXTRA_PARAMS: {
                data.enforceInterface(DESCRIPTOR);
                data.readInt();
                data.readString();
                String sku = data.readString();
                buyRequests.add(sku);
                Bundle answer = new Bundle();
                // the buyer leaves the store's purchase screen without buying
                answer.putInt("RESPONSE_CODE", catalogue.containsKey(sku) ? USER_CANCELED : ITEM_UNAVAILABLE);
                answer.putString("DEBUG_MESSAGE", catalogue.containsKey(sku) ? "The buyer cancelled the purchase of " + sku : "No product " + sku);
                writeBundle(reply, answer);
                return true;
            }
            case GET_PURCHASES:
            case GET_PURCHASE_HISTORY:
            case GET_PURCHASES_EXTRA_PARAMS: {
                data.enforceInterface(DESCRIPTOR);
                // the buyer owns nothing
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", OK);
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
                writeBundle(reply, answer);
                return true;
            }
            default:
                return false;
        }
    }

    private synchronized Bundle skuDetails(String type, ArrayList<String> skus) {
        Bundle answer = new Bundle();
        if (skus == null) {
            answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            answer.putString("DEBUG_MESSAGE", "ITEM_ID_LIST is missing");
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            asked.add(sku);
            JSONObject p = catalogue.get(sku);
            if (p != null && type != null && type.equals(p.optString("type"))) details.add(p.toString());
        }
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
    }

    private static void writeBundle(Parcel reply, Bundle bundle) {
        reply.writeNoException();
        reply.writeInt(1);
        bundle.writeToParcel(reply, 0);
    }
}
