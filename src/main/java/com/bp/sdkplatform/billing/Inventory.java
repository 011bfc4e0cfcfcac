/*
 * Holds the purchases and sku details found by a query, each keyed by sku in insertion order.
 * IabHelper fills it through the package-private add methods.
 */
package com.bp.sdkplatform.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询商店得到的结果：用户已拥有（未消耗）的购买和所查商品的详情。
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    /**
     * Filters on the item type recorded when each purchase was parsed, such as "inapp" or "subs".
     */
    public List<Purchase> getAllPurchases(String itemType) {
        List<Purchase> result = new ArrayList<Purchase>();
        for (Purchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType)) {
                result.add(p);
            }
        }
        return result;
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        // A second purchase with the same sku replaces the first while keeping the first one's
        // place in iteration order.
        mPurchaseMap.put(p.getSku(), p);
    }
}
