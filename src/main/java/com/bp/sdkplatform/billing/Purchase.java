/*
 * Parses one store purchase JSON string into fields when constructed and exposes them through
 * getters. The raw string is kept unchanged so it can be passed on as-is, and toString prints the
 * item type followed by that raw JSON.
 */
package com.bp.sdkplatform.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔谷歌商店购买记录，由商店返回的购买数据(JSON)解析而来。
 */
public class Purchase {
    String mItemType;
    String mOriginalJson;
    String mOrderId;
    String mSku;
    String mDeveloperPayload;
    String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // Malformed JSON throws JSONException out of the constructor, so no half-filled Purchase
        // is ever built; optString yields "" for any absent key, never null.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + mItemType + "):" + mOriginalJson;
    }
}
