/*
 * Stand-in for the Google Play Store's in-app billing service (the Play Store app,
 * com.android.vending), which cannot run here. com.bp.sdkplatform.billing.IabHelper talks to it.
 * It keeps a small catalogue of products with their prices (the localized-price query reads it)
 * and the purchases each app owns until the app consumes them.
 * Its purchase screen (BuyScreen) answers "not paid": the user backs out. Only test code may set
 * testPaid, so that the screen completes the purchase instead.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    /** Set only by test code: the purchase screen then pays instead of backing out. */
    public static boolean testPaid = false;

    /** sku, type, price, price in micros, currency, title */
    private static final String[][] CATALOGUE = {
        {"gold_60", "inapp", "$0.99", "990000", "USD", "60 Gold"},
        {"gold_300", "inapp", "$4.99", "4990000", "USD", "300 Gold"},
        {"vip_month", "subs", "$9.99", "9990000", "USD", "VIP Month"},
    };

    /** purchase token -> {package, item type, purchase data} */
    private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private static int orders = 0;

    public static int isBillingSupported(String packageName, String itemType) {
        return "inapp".equals(itemType) || "subs".equals(itemType) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /** Details (JSON) of those skus that the catalogue holds with this item type. */
    public static List<String> getSkuDetails(String packageName, String itemType, List<String> skus) {
        List<String> details = new ArrayList<String>();
        for (String sku : skus) {
            String[] p = product(sku, itemType);
            if (p == null) continue;
            try {
                details.add(new JSONObject().put("productId", p[0]).put("type", p[1]).put("price", p[2])
                        .put("price_amount_micros", Long.parseLong(p[3])).put("price_currency_code", p[4])
                        .put("title", p[5]).put("description", p[5]).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return details;
    }

    /** RESPONSE_CODE, and when it is RESULT_OK the BUY_INTENT that opens the purchase screen. */
    public static Bundle getBuyIntent(Context ctx, String sku, String itemType, String developerPayload) {
        Bundle b = new Bundle();
        String pkg = ctx.getPackageName();
        if (product(sku, itemType) == null) {
            b.putInt(RESPONSE_CODE, RESULT_ITEM_UNAVAILABLE);
        } else if (ownedToken(pkg, sku) != null) {
            b.putInt(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
        } else {
            Intent buy = new Intent(ctx, BuyScreen.class);
            buy.putExtra("packageName", pkg);
            buy.putExtra("sku", sku);
            buy.putExtra("itemType", itemType);
            buy.putExtra("developerPayload", developerPayload);
            b.putInt(RESPONSE_CODE, RESULT_OK);
            b.putParcelable(BUY_INTENT, buy);
        }
        return b;
    }

    /** Purchase data (JSON) of what the app owns of this item type. */
    public static synchronized List<String> getPurchases(String packageName, String itemType) {
        List<String> list = new ArrayList<String>();
        for (String[] o : owned.values()) {
            if (o[0].equals(packageName) && o[1].equals(itemType)) list.add(o[2]);
        }
        return list;
    }

    public static synchronized int consumePurchase(String packageName, String purchaseToken) {
        String[] o = owned.get(purchaseToken);
        if (o == null || !o[0].equals(packageName)) return RESULT_ITEM_NOT_OWNED;
        owned.remove(purchaseToken);
        return RESULT_OK;
    }

    private static String[] product(String sku, String itemType) {
        for (String[] p : CATALOGUE) {
            if (p[0].equals(sku) && p[1].equals(itemType)) return p;
        }
        return null;
    }

    private static synchronized String ownedToken(String pkg, String sku) {
        for (Map.Entry<String, String[]> e : owned.entrySet()) {
            try {
                if (e.getValue()[0].equals(pkg) && sku.equals(new JSONObject(e.getValue()[2]).getString("productId"))) {
                    return e.getKey();
                }
            } catch (JSONException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return null;
    }

    private static synchronized String buy(String pkg, String sku, String itemType, String payload) throws JSONException {
        String token = UUID.randomUUID().toString();
        orders++;
        String data = new JSONObject().put("orderId", String.format("GPA.0000-%04d", orders)).put("packageName", pkg)
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", payload == null ? "" : payload).put("purchaseToken", token).toString();
        owned.put(token, new String[] {pkg, itemType, data});
        return data;
    }

    /** The Play Store's purchase screen: backs out unless test code set testPaid. */
    public static class BuyScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent in = getIntent();
            Intent data = new Intent();
            if (testPaid) {
                try {
                    String json = buy(in.getStringExtra("packageName"), in.getStringExtra("sku"),
                            in.getStringExtra("itemType"), in.getStringExtra("developerPayload"));
                    data.putExtra(RESPONSE_CODE, InAppBillingService.RESULT_OK);
                    data.putExtra(INAPP_PURCHASE_DATA, json);
                    setResult(Activity.RESULT_OK, data);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                data.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
                setResult(Activity.RESULT_CANCELED, data);
            }
            finish();
        }
    }
}
