/*
 * Parses one product-details JSON string and keeps the whole parsed object, reading only productId
 * out of it; an absent productId gives "".
 */
package com.bp.sdkplatform.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商店返回的一个商品的详情（本地化价格、名称等）。
 */
public class SkuDetails {
    String mSku;
    JSONObject mProductInfo;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mProductInfo = new JSONObject(jsonSkuDetails);
        mSku = mProductInfo.optString("productId");
    }

    String getSku() {
        return mSku;
    }

    /**
     * Returns the held object itself, so a change made by one caller is seen by every later
     * caller.
     */
    public JSONObject getProductInfo() {
        return mProductInfo;
    }
}
